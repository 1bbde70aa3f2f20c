/*
 * Implements BaseImplLogin by driving TPLogin through the TPLibAdapter singleton. The constructor
 * fetches the adapter with its Context cast to Activity, and later calls look it up the same way.
 * runTPLogin fills a TPLoginInfo from ACCInfo, the app_sn resource, CommonInfo and PhoneInfo, then
 * runs a new TPLogin built on the adapter's TLHelper and fingerTouchHelper. Login state is read
 * from UserGroup and from TPLogin's static status.
 */
package com.drateto.trade.model;

import android.app.Activity;
import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginCallbackData;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.BaseImplLogin;
import com.drateto.variable.object.trade.ITradeLoginCallBack;
import com.drateto.variable.object.trade.LoginData;

import java.util.HashMap;

public class TradeImplLogin extends BaseImplLogin {

	Context context = null;

	public TradeImplLogin(Context context) {
		this.context = context;
		// Ensures the adapter exists for this Activity before any other call; a non-Activity
		// Context throws ClassCastException.
		TPLibAdapter.getInstance((Activity) context);
	}

	@Override
	public void setTPLoginCallback(
			ITradeLoginCallBack tradeLoginCallback) {
		TPLibAdapter.getInstance((Activity) context).setLoginCallBack(
				tradeLoginCallback);
	}

	@Override
	public void runTPLogin(Context context) {
		TPLoginInfo info = new TPLoginInfo();

		// The serial is "G:" followed by the product ID and the app_sn string, so product ID "P1"
		// with app_sn "X" gives "G:P1X".
		info.SN = "G:" + ACCInfo.getInstance().getTPProdID()
				+ context.getString(R.string.app_sn);
		info.TimeMargin = CommonInfo.margin;
		info.PhoneModel = PhoneInfo.model;
		info.PhoneIMEI = PhoneInfo.imei;

		TPLibAdapter instance = TPLibAdapter.getInstance((Activity) context);
		TPLogin login = new TPLogin(instance.TLHelper, info,
				instance.fingerTouchHelper);
		login.run(0);

	}

	@Override
	public int getTPLoginStatus() {
		return TPLogin.getTPLoginStatus();
	}

	@Override
	public void sendTelegram(LoginData info) {
		new TPLoginCallbackData();
	}

	@Override
	public boolean isLogin() {
		// Logged in means UserGroup holds a user at index 0.
		return (UserGroup.getInstance().getUser(0) != null);
	}

	@Override
	public boolean needConnectTPFirst() {
		return Properties.getInstance().connectTPFirst;
	}

	@Override
	public String getAccountObjectHtml() {
		UserGroup userGroup = UserGroup.getInstance();
		// Returns null when no ACO is loaded, otherwise its HTML.
		if (userGroup.getACO() != null) {
			return userGroup.getACO().getHTML();
		} else {
			return null;
		}
	}

	@Override
	public HashMap<String, String> setRedirectCommandMap() {
		return TPParameters.getInstance().getRedirectCommandMap();
	}
}
