/*
 * One callback asking the current screen to refresh after a login or certificate flow.
 */
package com.drateto.securities.phone.login;

/**
 * 登入或憑證流程結束後，通知目前畫面更新內容
 */
public interface ITPView {
	void onViewContentChange();
}
