/*
 * Declares what an activity supplies to shared code: adding and removing a shared view, a custom
 * view dialog, uploading a CBS group with a Bundle, building a TPLoginDialog from login helper,
 * view, notification, info and finger touch objects, extra menu actions with a refresh listener,
 * and an order menu per account whose selection is handled by onOrderMenuAction with the menu IDs
 * and chosen index.
 */
package com.drateto.securities.model;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;

public interface ISecuritiesActivity {
	public View addShareView();
	public void removeShareView();
	public Dialog getCustomViewDialog();
	public void uploadCBSGroup(Context context, Bundle bundle);
	public TPLoginDialog getTPLoginDialog(ITPLoginHelper tpLoginHelper, ITPView tpView, ITPNotification tpCallBack, TPLoginInfo tpLoginInfo, IFingerTouchHelper fingerTouchHelper);
	public boolean doExtraAction(int menuID, String cmdID, RefreshPageListener refreshPageListener);
	public String[] getOrderMenu(AccountsObject acc);
	public boolean onOrderMenuAction(DialogInterface dialog, String[] orderMenuIDs, int index);
}
