/*
 * Plain holder for the login inputs captured when the telegram is sent, together with the views
 * and notifiers that reply handling reports back to. Every field is public and mutable, with no
 * validation.
 */
package com.drateto.securities.phone.login;

/**
 * 登入電文送出時保存的輸入資料，登入回覆（TPLoginCallback）依此處理
 */
public class TPLoginCallbackData {
	/** 0: 登入, 1: 新增帳號 */
	public int loginMode = 0;
	/** 以帳號（分公司+帳號）登入 */
	public boolean isAccountLogin = false;

	public String userKeyInBID = "";
	public String userKeyInUID = "";
	public String userKeyInPWD = "";
	/**
	 * Left empty by TPLoginDialog.sendTelegram and passed as the password type of the W7003 and
	 * sub-user telegrams.
	 */
	public String userKeyInPWDType = "";
	/** 多帳號切換時暫存的輸入 */
	public String userKeyInUIDTemp = "";
	public String userKeyInPWDTemp = "";
	public String userKeyInRealUIDTemp = "";

	/** 記住帳號 */
	public boolean userKeyInChecked = false;
	/** 記住密碼 */
	public boolean loginPWChecked = false;

	/** 外部帶入的參數（如 "#EACCHK"） */
	public String[] foreignParm;

	public ITPView previousView;
	public ITPNotification notification;
	public ITPNotification tpLoginResultNotification;
}
