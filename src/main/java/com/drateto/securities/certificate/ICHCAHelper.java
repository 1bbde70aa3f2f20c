/*
 * Contract for the CHT certificate helper. Server calls for applying and updating receive the
 * record, order info, user and account objects together with ICAHelper and a network callback.
 * Other methods read or save a CaInfo for a pid and user ID, generate keys, and check a Base64
 * PKCS#12 certificate with its password against a URL, with or without P7.
 */
package com.drateto.securities.certificate;

import android.content.Context;

import com.drateto.securities.model.INetCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserInfo;

/**
 * helper layer for CHT certificate
 */
public interface ICHCAHelper {


    // CA update connect server
    public void caUpdate(String pid, String userID, CaInfo caInfo,
                         CAOrderInfo caOrderInfo, UserInfo userInfo, ACCInfo accInfo, ICAHelper caHelper, INetCommand.INetCommandCallback caCallback, Context context);

    //取得憑證啟動日
    public String getCHCAStartDate(String pid, String userID);

    /**
     * Takes the caller's CaInfo object and reports the outcome only as a boolean.
     */
    public boolean GetCaInfo(String pid, String userID,
                             CaInfo caInfo);

    //驗證CA密碼
    public String CHTsignIn(String p12Base64, String password, String url);

    //驗證CA密碼 使用P7
    public String CHTsignInP7(Context context, String p12Base64, String password, String url);

    /**
     * Receives the CHCAOrder itself along with the helper, so the implementation works against
     * that specific order.
     */
    public boolean GenKey(CHCAOrder chcaOrder, String pid, String userID, CaInfo caInfo, ICAHelper caHelper);

    // CA Apply Connect Server
    public void CaApply(String pid, String userID, CaInfo caInfo,
                        CAOrderInfo caOrderInfo, UserInfo userInfo, ACCInfo accInfo, ICAHelper caHelper, INetCommand.INetCommandCallback caCallback, Context context);

    //儲存CHCA憑證資料至DB
    public boolean saveCHCAData(Context context, String pid, String userID, CaInfo caInfo);

    public String fixCHCA(Context context, CaInfo caInfo, String password);
}
