/*
 * Positive-button handler for the main-login notice: reopens the login dialog through the
 * handler's dialog, then dismisses the notice.
 */
package com.drateto.securities.phone.login;

import android.content.DialogInterface;

class ShowLoginDialogListener implements DialogInterface.OnClickListener {
	final TPLoginMessageHandler messageHandler;

	ShowLoginDialogListener(final TPLoginMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		this.messageHandler.dialog.showTPLoginDialog();
		arg0.dismiss();
	}
}
