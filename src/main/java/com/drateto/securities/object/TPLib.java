package com.drateto.securities.object;

import android.content.Context;

import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.IUpLoadPicture;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginCallback;

/**
 * ClassName：TPLib<br>
 * Function：對TP團隊提供縮窄SRC的方法
 */
public interface TPLib {
    /**
     * 檢查是否需要EOA, 且對Expired limit時間進行active action
     * @return boolean
     */
    boolean handlerCaStatus(android.os.Message msg, Object broker);

    /**
     * 檢查是否需要有CA, 或EOA
     * @return boolean
     */
    boolean checkCaStatus(Context context, TPLoginCallback cb);

    void activeMessage(Object broker,String ACC,String Message);

    /**
     * 即時存取帳號最新的XML CA資料
     * @param ID String
     * @param PWD String
     * return Boolean
     */
    boolean saveGCCAData(Context context, byte[] xmlCADATA, String ID, String PWD);

    /**
     * 即時存取帳號最新的FS-CA資料
     * @param ID String
     * @param PWD String
     * return Boolean
     */
    boolean saveFSCAData(Context context, byte[] decCaFile, String ID, String PWD);

    /**
     * 取得ProdID
     * @return String
     */
    String getProdID();

    /**
     * 取得Post的CA資料
     * @param userId String
     * @param password String
     * @param url String
     */
    void getCA(String userId, String password, String url);

    /**
     * 取得Post的CA資料
     * @param userId String
     * @param password String
     * @param telegramToSite String
     * @param url String
     */
    void getCA(String userId, String password, String telegramToSite, String url);

    /**
     * 取得證券公會16碼憑證狀態錯誤資訊
     */
    void getGCErrorState(int HSMMapState, String errMsg);

    /**
     * 檢查快速備援帳號是否登入成功
     * @param tpAccInfo
     * @param msg
     * @return boolean
     */
    boolean showAddAccountComplete(UserInfo tpAccInfo, int msg);

    /**
     *  取得憑證狀態
     * @return ICAOrder.OnCaOrderStatus
     */
    ICAOrder.OnCaOrderStatus getCaOrderStatus();

    /**
     * 回傳宣告錯誤回傳
     * @return OnCaOrderCallback
     */
    ICAOrder.OnCAOrderCallback getCaOrderCallback();

    /**
     * 共用參數設定
     * @param key String
     * @param value String
     */
    void setParamInfo(String key, String value);

    /**
     * 判斷是否有某個共用參數正存在中
     * @param key String
     * @return Boolean
     */
    boolean hasParamInfoKey(String key);

    /**
     * 取得共用參數內容
     * @param key String
     * @return String
     */
    String getParamInfoValue(String key);

    /**
     * 取得共用參數內容
     * @param key String
     * @return Object
     */
    Object getParamInfo(String key);

    /**
     * 取得tp helper
     * @return ITPLoginHelper
     */
    ITPLoginHelper getTpLoginHelper();

    IFingerTouchHelper getFingerTouchHelper();

    TPLoginAction getTpLoginAction();

    /**
     * 傳入上圖功能拍照取得圖 Uri，須實作下列 interface
     * @param iUpLoadPicture
     */
    void setUploadPicture(IUpLoadPicture iUpLoadPicture);
}
