/*
 * Hooks that let a customization filter group names for a stock and take over cloud download,
 * upload and failure handling, reporting back through ICloudSyncListener.
 */
package com.drateto.variable.object.trade;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public interface ITradeCloud {
    ArrayList<String> filterCustomGroup(ArrayList<String> originGroupList, STKItem stkObj);
    boolean onCustomizeCloudDownload(final String groupName, ICloudSyncListener callBack);
    boolean onCustomizeCloudUpload(final String groupId, boolean isMessageEmpty, ICloudSyncListener callBack);
    /**
     * groupId is an int here but a String in onCustomizeCloudUpload. The final modifiers on these
     * parameters do not bind implementations.
     */
    boolean onOfficialCloudDownloadFailed(int errorCode, int groupId, String message, ICloudSyncListener callBack);

    /** 共有的Action */
    boolean doExtraAction(String name, ICloudSyncListener.ActionType callFunc, ICloudSyncListener callBack);
    /** 客戶端特有流程功能 */
    void doExtraAction(IExtraCallBack callback);
}
