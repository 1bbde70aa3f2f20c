/*
 * OK handler for the notice shown after the admin password is accepted; it always opens the exit
 * dialog, whatever the multi-securities setting.
 */
package com.drateto.securities.phone.login;

import android.content.DialogInterface;

import com.drateto.securities.object.ACCInfo;

class ExitConfirmListener implements DialogInterface.OnClickListener {
	final TPLoginMessageHandler messageHandler;

	ExitConfirmListener(final TPLoginMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		this.messageHandler.dialog.loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
	}
}
