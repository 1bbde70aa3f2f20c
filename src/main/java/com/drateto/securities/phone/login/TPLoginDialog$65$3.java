/*
 * Keeps the account field in step with the branch spinner, whose entries come from the branch list
 * and can outnumber the account names. Otherwise, outside ESUN, the field changes only while
 * retryCount is 1 and the position is in range.
 */
package com.drateto.securities.phone.login;

import android.view.View;
import android.widget.AdapterView;

class AccountSelectedListener implements AdapterView.OnItemSelectedListener {
	final TPLoginMessageHandler messageHandler;
	final String[] accountNames;

	AccountSelectedListener(final TPLoginMessageHandler messageHandler, final String[] accountNames) {
		this.messageHandler = messageHandler;
		this.accountNames = accountNames;
	}

	@Override
	public void onItemSelected(final AdapterView<?> arg0, final View arg1,
			final int arg2, final long arg3) {
		// Under the ESUN product id every selection writes a name: a position past the end, e.g.
		// position 4 with three names, falls back to the first name.
		if (this.messageHandler.dialog.accInfo.getTPProdID().equals("ESUN")) {
			if (arg2 < this.accountNames.length) {
				this.messageHandler.dialog.accountInput.setText(this.accountNames[arg2]);
			} else {
				this.messageHandler.dialog.accountInput.setText(this.accountNames[0]);
			}
		} else if (this.messageHandler.dialog.retryCount == 1 && arg2 < this.accountNames.length) {
			this.messageHandler.dialog.accountInput.setText(this.accountNames[arg2]);
		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> arg0) {

	}
}
