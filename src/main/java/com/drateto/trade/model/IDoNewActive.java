/*
 * Callback contract that takes an activity, an action name and a raw metadata map.
 */
package com.drateto.trade.model;

import android.app.Activity;

import java.util.HashMap;

public interface IDoNewActive {
	public void  doNewActiveEvent(Activity activity,String act,HashMap meta);
}
