/*
 * Forwards screen-on, screen-off and configuration-change broadcasts to two optional listeners
 * while the receiver is registered between start and stop. If a listener is null, its events are
 * dropped.
 */
package com.drateto.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

public class ScreenReceiver extends BroadcastReceiver {

	private OnScreenActionListener mOnScreenActionListener;

	private OnScreenOrientationListener mOnScreenOrientationListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stops here when the intent or its action is missing, so the equals calls below never run
		// on null.
		if (intent == null || intent.getAction() == null) {
			return;
		}

		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// 螢幕亮
			if (mOnScreenActionListener != null) {
				mOnScreenActionListener.onScreenAction(true);
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			// 螢幕暗
			if (mOnScreenActionListener != null) {
				mOnScreenActionListener.onScreenAction(false);
			}
		} else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
			// 螢幕旋轉 landscape:false; portrait:true
			if (mOnScreenOrientationListener != null) {
				// Reads the orientation from the context's current configuration, so any value
				// other than portrait, including undefined, is passed on as false.
				boolean portrait = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
				mOnScreenOrientationListener.onScreenOrientationChanged(portrait);
			}
		}
	}

	public void setOnScreenActionListener(OnScreenActionListener listener) {
		mOnScreenActionListener = listener;
	}

	public void setOnScreenOrientationListener(OnScreenOrientationListener listener) {
		mOnScreenOrientationListener = listener;
	}

	public boolean start(Context context) {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			// registerReceiver returns a sticky broadcast that matches the filter, or null when
			// there is none, so start returns true only in the first case; an exception is logged
			// and returns false.
			Intent intent = context.registerReceiver(this, filter, null, null);
			return (intent != null);
		} catch (Exception ex) {
			WidgetHelper.Log("ScreenReceiver.start error", ex);
		}
		return false;
	}

	public void stop(Context context) {
		// unregisterReceiver throws if this receiver is not registered, so stop may be called only
		// once, and only after start has registered it.
		context.unregisterReceiver(this);
	}

	public interface OnScreenActionListener {
		public void onScreenAction(boolean isScreenOn);
	}

	public interface OnScreenOrientationListener {
		public void onScreenOrientationChanged(boolean isPortrait);
	}
}
