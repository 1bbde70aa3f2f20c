/*
 * Wraps an Activity so callers can get and set its requested orientation. It also builds a session
 * id from CommonInfo and hands byte decoding and keyed storage to Utility and DBUtility.
 */
package com.drateto.function.td;

import android.app.Activity;
import android.content.Context;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DBUtility;

public class Agent {

	private Activity mActivity = null;

	public Agent() {

	}

	public Agent(Activity activity) {

		mActivity = activity;

	}

	/**
	 * Joins prodID and uniqueID with an underscore, so "A" and "42" give "A_42".
	 */
	public static String getSid() {
		return CommonInfo.prodID + "_" + CommonInfo.uniqueID;
	}

	/**
	 * Needs the Activity constructor; after the no-argument constructor mActivity is null and this
	 * throws NullPointerException.
	 */
	public int getRequestedOrientation() {
		return mActivity.getRequestedOrientation();
	}

	public String readString(byte[] bytes) {
		return Utility.readString(bytes);
	}

	public void saveDataToSQLlite(Context context, String key, byte[] data) {
		DBUtility.saveData(context, key, data);
	}

	public void setRequestedOrientation(int requestedOrientation) {
		mActivity.setRequestedOrientation(requestedOrientation);
	}

}
