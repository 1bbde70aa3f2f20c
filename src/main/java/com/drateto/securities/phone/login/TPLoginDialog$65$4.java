/*
 * Runs when the admin-password prompt is dismissed without a button. Outside multi-securities mode
 * it opens the exit dialog; in multi-securities mode it resets the login dialog's state instead.
 */
package com.drateto.securities.phone.login;

import android.content.DialogInterface;

import com.drateto.securities.object.ACCInfo;

class LoginCancelListener implements DialogInterface.OnCancelListener {
	final TPLoginMessageHandler messageHandler;

	LoginCancelListener(final TPLoginMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	@Override
	public void onCancel(final DialogInterface arg0) {
		if (!this.messageHandler.dialog.accInfo.isMultiSecurities()) {
			this.messageHandler.dialog.loginHelper.showDialogMessage(
					"DIALOG_EXIT", ACCInfo.getMessage(
							"LOGIN_EXIT"));
		} else {
			this.messageHandler.dialog.resetLoginState();
		}
	}
}
