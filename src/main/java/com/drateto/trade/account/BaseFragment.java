/*
 * Base for trade fragments. onAttach captures the activity, its support action bar and the
 * IFunction host, and onCreate loads the config, message and icon properties, restores the config
 * bundle and sets the soft input mode. onSaveInstanceState writes that bundle back so that it
 * survives recreation. Subclasses can override empty hooks such as onNetworkChanged,
 * setupTendyView, setBackData and softKeyBoardLockScreen. Events reach the host through
 * sendFunctionEvent, and a floating overlay button is added by initTendyView and removed in
 * onPause.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.ITradeFragmentEvent;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;

import java.util.Properties;

public class BaseFragment extends Fragment implements ITradeFragmentEvent {

	/**
	 * Defaults to true; nothing in this class reads it apart from its getter.
	 */
	private boolean isActiveReportEnable = true;
	/**
	 * True from onDestroyView until the next onCreateView, so subclasses can check it before
	 * touching views.
	 */
	protected boolean viewDestroyed;

	/**
	 * True from onStop until onStart or onCreateView.
	 */
	protected boolean stopped = false;
	protected Fragment fragment;
	protected Activity activity;
	protected ActionBar actionBar;
	protected IFunction function;
	protected SharePreferenceManager preferenceManager;
	protected Bundle configBundle;
	protected Properties configProperties, messageProperties, tradeIconProperties;
	/**
	 * Must be set before onCreateView, the only place that registers the listener.
	 */
	protected boolean needsNetworkListener;
	protected INetworkListener networkListener;

	/**
	 * Non-null only while the overlay button is attached; onPause treats it as the flag to remove
	 * that button.
	 */
	protected WindowManager windowManager;

	/**
	 * function is null when the host is not an IFunction, and this then throws.
	 */
	public void ShowBottomMenu(boolean isShow) {
		if (isShow)
			function.setBottomMenuEnable(true);
		else
			function.setBottomMenuEnable(false);
	}

	public void setUseCustomLeftMenu(boolean isCustomLeftMenu) {

		// Unlike onAttach, this cast is not guarded. Because onCreate calls this method, the host
		// activity must implement IFunction.
		IFunction func = (IFunction) getActivity();
		func.setUseCustomLeftMenu(isCustomLeftMenu);
	}

	/**
	 * Shortcut code of this page; none by default.
	 */
	public String getShortCutCode() {
		return null;
	}

	/**
	 * Whether the page should be switched to the add-stock page; false by default.
	 */
	public boolean isNeedChangeAddStockPage() {
		return false;
	}

	protected void sendEventToManager(String event, Bundle config) {

		sendFunctionEvent(EVENT_MANAGER, event, config);
	}

	/**
	 * For example, sendEventToManager("X", cfg) sends FunctionType "EventManager", FunctionEvent
	 * "X" and Config cfg.
	 */
	protected void sendFunctionEvent(String type, String event, Bundle config) {

		Bundle result = new Bundle();
		result.putString(BUNDLE_FUNCTION_TYPE, type);
		result.putString(BUNDLE_FUNCTION_EVENT, event);
		result.putBundle(BUNDLE_CONFIG, config);

		function.doFunctionEvent(result);
	}

	/**
	 * Receives data passed back to this fragment; does nothing by default.
	 * 
	 * @param requestCode
	 * @param data
	 */
	public void setBackData(int requestCode, Bundle data) {
	}

	/** Whether the window should not adjust for the soft keyboard; false by default. */
	public boolean softKeyBoardLockScreen() {

		return false;
	}

	private void setActionBarDefault(ActionBar bar) {
		bar.setDisplayShowTitleEnabled(false);
	}

	protected void onNetworkChanged(NetworkStatus status) {
	}

	/**
	 * Any earlier listener is dropped first so that repeated onCreateView calls keep one. The key
	 * is toString(), which removeNetworkStatusListener must reuse.
	 */
	protected void registerNetworkListener() {
		removeNetworkStatusListener();

		networkListener = new INetworkListener() {
			@Override
			public void onNetworkStatusChanged(NetworkStatus status) {
				onNetworkChanged(status);
			}
		};
		NetworkManager.getInstance().appendNetworkListener(toString(),
				networkListener);
	}

	/**
	 * Reloads the properties when onDetach has cleared them.
	 */
	protected String[] getConfigValues(String key) {
		if (configProperties == null)
			configProperties = CommonUtility.getConfigProperties(activity);

		String[] values = null;

		// A string value is split on commas, so "a,b,c" gives {"a","b","c"}. Otherwise the raw
		// stored object is cast to String[], and an absent key yields null. Any failure, such as a
		// value that is not an array, also returns null.
		try {
			values = (configProperties.getProperty(key) == null) ? (String[]) configProperties
					.get(key) : configProperties.getProperty(key).split(",");
		} catch (Exception ex) {
		}

		return values;
	}

	/**
	 * If the cast fails or there is no bar, setActionBarDefault throws and the field stays null,
	 * so the next call tries again.
	 */
	protected ActionBar getActionBarCompat() {
		if (actionBar == null) {
			try {
				actionBar = ((AppCompatActivity) activity).getSupportActionBar();
				setActionBarDefault(actionBar);
			} catch (Exception e) {
				actionBar = null;
			}
		}

		return actionBar;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The popup is shifted by the toolbar height when a visible button menu exists, or by 0
		// when the menu is missing or GONE; the other arguments are passed as -1.
		if (ACCInfo.getInstance().isActiveBackNew) {
			if (activity instanceof ITradeDrateto) {

				ITradeDrateto drateto = (ITradeDrateto) activity;
				ActiveBackNew activeBack = drateto.getActiveBack(activity);
				if (activeBack.isShowing()) {
					int statusBarHeight = function.getButtonMenu() == null ? 0 : function.getButtonMenu().getVisibility() == View.GONE ? 0 : getResources().getDimensionPixelSize(
							R.dimen.toolbar_height);
					activeBack.movePopupWindow(-1, statusBarHeight, -1, -1);
				}
			}
		}
	}

	/**
	 * Runs before onCreate, which depends on the activity and function captured here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;

		try {
			actionBar = ((AppCompatActivity) activity).getSupportActionBar();
			setActionBarDefault(actionBar);
		} catch (Exception e) {
			actionBar = null;
		}

		// Retain reference to IFunction implement to use its methods
		try {
			// A host that is not an IFunction leaves function null, and methods that call it then
			// throw.
			function = (IFunction) activity;
		} catch (ClassCastException e) {

			function = null;
		}

		// The arguments replace configBundle only when they exist.
		if (getArguments() != null) {
			configBundle = getArguments();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		setUseCustomLeftMenu(false);

		fragment = this;

		preferenceManager = TradeUtility.getSharedPreferences(activity);

		configProperties = CommonUtility.getConfigProperties(activity);

		messageProperties = CommonUtility.getMessageProperties(activity);

		tradeIconProperties = CommonUtility.getTradeIconProperties(activity);

		if (savedInstanceState == null) {
			if (configBundle != null) {

				boolean isComposite = (configBundle
						.containsKey("Composite")) ? configBundle
						.getBoolean("Composite") : false;

				boolean isCompositeChild = configBundle
						.getBoolean("CompositeChild");
			}

		} else {

			// After recreation, fills any references that onAttach did not set.
			if (activity == null) {
				activity = getActivity();
			}

			if (fragment == null) {
				fragment = this;
			}

			// Retain reference to IFunction implement to use its methods
			if (function == null) {
				try {
					function = (IFunction) activity;
				} catch (ClassCastException e) {

					function = null;
				}
			}
			// recover bundle , because this fragment has been killed and
			// recovered
			if (savedInstanceState.containsKey(BUNDLE_CONFIG)) {
				// Saved state takes precedence over the arguments copied in onAttach.
				configBundle = savedInstanceState.getBundle(BUNDLE_CONFIG);

				boolean isComposite = configBundle
						.containsKey("Composite") ? configBundle
						.getBoolean("Composite") : false;

				boolean isCompositeChild = configBundle
						.getBoolean("CompositeChild");
			}

		}

		// On SDK 11 and later, softKeyBoardLockScreen picks ADJUST_NOTHING instead of ADJUST_PAN;
		// older SDKs always use ADJUST_PAN.
		if (PhoneInfo.sdkVersionCode >= 11) {
			if (softKeyBoardLockScreen()) {
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			} else {
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		} else {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewDestroyed = false;
		// Pairs with the removal in onDestroyView.
		if (true == needsNetworkListener) {
			registerNetworkListener();
		}

		if (getActionBarCompat() != null) {
			getActionBarCompat().show();
		}
		stopped = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		viewDestroyed = true;
		removeNetworkStatusListener();
		if (getActionBarCompat() != null) {
			getActionBarCompat().show();
		}
	}

	@Override
	public void onDetach() {
		// Clears the cached properties; getConfigValues reloads them on demand.
		super.onDetach();

		messageProperties = null;
		configProperties = null;
		tradeIconProperties = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Removes the button added by initTendyView and clears the manager, so a second onPause
		// does nothing and initTendyView must run again to show the button.
		if (windowManager != null) {
			windowManager.removeView(TendyButton);
			windowManager = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("BaseFragment: " + this.getClass().getSimpleName());

		TradeImpl.change.notifyFloatIconChangeView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate under the same key.
		if (configBundle != null) {
			outState.putBundle(BUNDLE_CONFIG, configBundle);
		}
	}

	// Tendy Methods--Start
	protected void setupTendyView() {
	}

	/**
	 * Adds a 64 by 64 pixel ImageView overlay at 0,0. It does not take focus and is not
	 * touch-modal, so touches outside it reach the windows behind. Calling this again before
	 * onPause replaces windowManager and TendyButton, and only the newest button is then removed
	 * in onPause.
	 */
	public void initTendyView() {
		windowManager = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		tendyLayoutParams = new WindowManager.LayoutParams();

		tendyLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

		tendyLayoutParams.format = PixelFormat.RGBA_8888;

		tendyLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		tendyLayoutParams.x = 0;
		tendyLayoutParams.y = 0;

		tendyLayoutParams.width = 64;
		tendyLayoutParams.height = 64;

		TendyButton = new ImageView(activity);

		// The hook runs after the ImageView exists and before it is added, so subclasses set its
		// image and listeners here.
		setupTendyView();

		windowManager.addView(TendyButton, tendyLayoutParams);
	}

	public boolean isActiveReportEnable() {
		return isActiveReportEnable;
	}

	protected WindowManager.LayoutParams tendyLayoutParams = null;

	public ImageView TendyButton;

	/**
	 * True only in single-window show mode.
	 */
	public boolean isShowOldMode() {
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW)
			return true;
		else
			return false;
	}

	@Override
	public void onStart() {
		super.onStart();

		stopped = false;

	}

	@Override
	public void onStop() {
		super.onStop();

		stopped = true;

	}

	// TendyMethods--End

	public static final String BUNDLE_CONFIG = "Config";

	/**
	 * Keys of the Bundle built by sendFunctionEvent; BUNDLE_CONFIG also keys the saved config
	 * bundle.
	 */
	public static final String BUNDLE_FUNCTION_TYPE = "FunctionType";

	public static final String BUNDLE_BACK = "Back";

	public static final String EVENT_MANAGER = "EventManager";

	public static final String BUNDLE_FUNCTION_EVENT = "FunctionEvent";

	@Override
	public void refreshAll(String name) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Returns true only when a listener was registered and has now been removed.
	 */
	public boolean removeNetworkStatusListener() {
		boolean isRemoved = false;

		if (networkListener != null) {
			NetworkManager.getInstance()
					.removeNetworkListener(toString());

			networkListener = null;

			isRemoved = true;
		}

		return isRemoved;
	}

	public void setActiveReportEnable(boolean isActiveReportEnable) {
		this.isActiveReportEnable = isActiveReportEnable;
	}

	/**
	 * Forwards to the host only in single-window show mode.
	 */
	public void setBottomMenu() {
		boolean isSettingBottomMenu = false;
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
			isSettingBottomMenu = true;
		}

		if (isSettingBottomMenu) {
			function.setBottomMenu();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
	}

}
