/*
 * Declares the actions a command source can trigger: $ actions and TP commands by string, exiting
 * the app, dialing a phone number, opening new web pages, scan and EDDA telegrams with a callback,
 * TP command parameters from AccountWebView, and forwarding to a ForwardId target with an extra
 * object.
 */
package com.drateto.securities.model;

import com.drateto.securities.accounts.AccountWebView;

public interface TpCommandAction {
	public void do$Action(String cmd);

	public void doTpCommandAction(String commandString);

	public void onExitApp();

	public void dialPhone(String phone);

	public void showNewWebPage(String[] args);

	public void onSendScanTelegram(String filter_code,
			IWebViewClientTelegram telegramCallback);

	public void onSendEddaTelegram(String filter_code,
			IWebViewClientTelegram telegramCallback);

	public void sendTelegramCommand(AccountWebView.AccountWebViewCallback.TPCommandParameter tpCmdParameter);
	
	public void onForward(ForwardId forwardId,Object obj);


}
