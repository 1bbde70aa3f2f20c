/*
 * OK handler of the password-error notice; like dismissing it, this posts NO_BUTTON (3), so the
 * handler reopens the admin-password prompt.
 */
package com.drateto.securities.phone.login;

import static com.drateto.securities.phone.login.TPLoginVariable.NO_BUTTON;

import android.content.DialogInterface;

class OkMessageListener implements DialogInterface.OnClickListener {
	final TPLoginMessageHandler messageHandler;

	OkMessageListener(final TPLoginMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		this.messageHandler.sendEmptyMessage(NO_BUTTON);
	}
}
