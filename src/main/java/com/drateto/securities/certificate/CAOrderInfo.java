package com.drateto.securities.certificate;

/**
 * Plain data holder passed to ICAOrder.initial; fields carry no defaults.
 */
public class CAOrderInfo {
    // 業者代號
    public String TPProdID;
    // 時間差
    public long TimeMargin;
    // 手機機碼
    public String PhoneIMEI;
    // 手機型號
    public String PhoneModel;
    // 序號
    public String SN;
    // TP 唯一識別
    public String TPUnique;
}
