/*
 * Runnable that shows a simple alert on detail's activity, with the HTML message reduced to plain
 * text; the dialog's button hands command to AccountsDetailAlertListener.
 */
package com.drateto.trade.account;

import android.text.Html;

import com.drateto.widget.utility.DialogUtility;

class AccountsDetailAlert implements Runnable {

	final AccountsDetail detail;

	final String message;

	final String command;

	AccountsDetailAlert(AccountsDetail detail, String message, String command) {
		this.detail = detail;
		this.message = message;
		this.command = command;
	}

	@Override
	public void run() {

		DialogUtility.showSimpleAlertDialog(detail.activity,
				Html.fromHtml(message).toString(), new AccountsDetailAlertListener(this)).show();
	}
}
