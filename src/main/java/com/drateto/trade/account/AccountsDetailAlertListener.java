/*
 * Alert button handler: a command starting with "$", such as "$X", goes to do$Action with false,
 * and any other command sets RELOAD and is sent as a sub-page command. The dialog is dismissed in
 * both cases.
 */
package com.drateto.trade.account;

import android.content.DialogInterface;

@SuppressWarnings("deprecation")
class AccountsDetailAlertListener implements DialogInterface.OnClickListener {

	final AccountsDetailAlert outer;

	AccountsDetailAlertListener(AccountsDetailAlert outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (outer.command.startsWith("$")) {

			outer.detail.actionHandler.do$Action(outer.command, false);
		} else {
			outer.detail.actionHandler.setRELOAD(true);

			outer.detail.sendSubPageCommand(outer.command, null, false);
		}
		dialog.dismiss();
	}
}
