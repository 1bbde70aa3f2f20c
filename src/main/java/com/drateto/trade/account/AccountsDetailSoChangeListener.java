/*
 * Dialog click handler that passes its context, view and arguments to owner.doChangeSOStock,
 * whichever button is pressed; owner must be set before a click.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

@SuppressWarnings("deprecation")
class AccountsDetailSoChangeListener implements DialogInterface.OnClickListener {

	View view;
	Context context;
	String[] arguments;
	
	AccountsDetail owner;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		owner.doChangeSOStock(context, view, arguments);
	}
}
