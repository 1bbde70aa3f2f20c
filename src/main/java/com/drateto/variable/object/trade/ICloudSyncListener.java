/*
 * Callback reporting which of five ActionType cloud actions finished, with a boolean result.
 */
package com.drateto.variable.object.trade;

public interface ICloudSyncListener {
    enum ActionType {
        Edit,
        Switch,
        SyncButtonState,
        CtyDownload,
        MlsDownload
    }

    /** 同步完成時使用 */
    void onSyncComplete(ActionType callFunc, boolean result);
}
