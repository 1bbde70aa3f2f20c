/*
 * Tracks whether the app is in the foreground by listening to every activity's lifecycle, and
 * tells the latest IFunction activity to add or remove its share view on each transition. A pause
 * starts a 500 ms check and a resume inside that window cancels it, so moving from one activity to
 * another never counts as leaving the app.
 */
package com.drateto.function.kernal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.CommonUtility;

/**
 * Controls the share view: it is shown when the application comes back to the foreground
 * (e.g. pressing the home button and reopening the application) and removed when it goes to the background.
 */
public class BaseApplication extends MultiDexApplication implements
		Application.ActivityLifecycleCallbacks {
	/**
	 * foreground is the app-level state; paused is true between a pause and the next resume.
	 */
	private boolean foreground = false, paused = true;
	private Handler handler = new Handler();
	private Runnable check;
	private IFunction function;

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (activity instanceof IFunction)
			function = (IFunction) activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		paused = true;

		if (check != null)
			handler.removeCallbacks(check);

		// The delayed check only marks the app as backgrounded if no resume has cleared paused
		// within 500 ms.
		handler.postDelayed(check = new Runnable() {
			@Override
			public void run() {
				if (foreground && paused) {
					foreground = false;
					if (function != null) {
						function.removeShareView();
					}
				}
			}
		}, 500);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		paused = false;
		boolean wasBackground = !foreground;
		foreground = true;
		if (activity instanceof IFunction)
			function = (IFunction) activity;
		if (check != null)
			handler.removeCallbacks(check);

		// Only a background-to-foreground transition touches the share view; a resume after an
		// in-app switch leaves it as it is.
		if (wasBackground && function != null) {
			if (CommonUtility.checkShareEnable(this)) {
				function.addShareView();
			} else {
				function.removeShareView();
			}
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Drops the reference when its own activity is destroyed so a dead activity is not called
		// later.
		if (function == activity)
			function = null;
	}
}
