/*
 * Contract for reacting to pushed ORDER or DEAL messages: a reload by command and account, and two
 * separate alert paths.
 */
package com.drateto.securities.accounts;

public interface IActiveMessage {

	enum ActiveType {
		ORDER,
		DEAL
	}

	void onActiveMessageReload(String command, String account, String signCode, Object obj);
	void onMsgAlert(ActiveType type, Object obj);
	void onMsgAlertImmediately(ActiveType type, Object obj);
	boolean isAccountsDetailPage();
}
