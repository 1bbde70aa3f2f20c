/*
 * Back-cancel handler of the password-error notice: posts NO_BUTTON, code 3, which makes the
 * handler show the admin-password prompt again.
 */
package com.drateto.securities.phone.login;

import static com.drateto.securities.phone.login.TPLoginVariable.NO_BUTTON;

import android.content.DialogInterface;

class CancelMessageListener implements DialogInterface.OnCancelListener {
	final TPLoginMessageHandler messageHandler;

	CancelMessageListener(final TPLoginMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	@Override
	public void onCancel(final DialogInterface arg0) {
		this.messageHandler.sendEmptyMessage(NO_BUTTON);
	}
}
