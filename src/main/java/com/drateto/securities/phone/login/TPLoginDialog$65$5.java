/*
 * Cancel-button handler of the admin-password prompt, with the same outcome as dismissing it: a
 * single-securities setup gets the exit dialog, and a multi-securities setup has its login state
 * reset.
 */
package com.drateto.securities.phone.login;

import android.content.DialogInterface;

import com.drateto.securities.object.ACCInfo;

class ExitClickListener implements DialogInterface.OnClickListener {
	final TPLoginMessageHandler messageHandler;

	ExitClickListener(final TPLoginMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		if (!this.messageHandler.dialog.accInfo.isMultiSecurities()) {
			this.messageHandler.dialog.loginHelper.showDialogMessage(
					"DIALOG_EXIT", ACCInfo.getMessage(
							"LOGIN_EXIT"));
		} else {
			this.messageHandler.dialog.resetLoginState();
		}
	}
}
