/*
 * Holds the shared state and setup for the after-market detail fragments. It reads the group
 * position, page index, detail flags and stock item from the arguments on first creation, or from
 * the saved state after re-creation, and onSaveInstanceState writes the same keys back. Int and
 * boolean settings go through one preference store that is opened on first use, so any getter or
 * putter can be the first call.
 */
package com.drateto.function.nativeAfter;

import android.os.Bundle;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

public class NativeAfterBaseFragment extends BaseFragment {

	protected SharePreferenceManager preferenceManager;
	/**
	 * Name of the preference store that initPreference loads; every get and put here works inside
	 * it.
	 */
	public final String sharePreferenceTag = "NativeAfterSP";

	protected int nativeGroupPos = -1;
	protected int pageIndex = -1;
	protected int itemLimit = 12;
	protected STKItem stockItem;
	protected boolean dataValid = true;
	protected boolean newStockDetail = false;
	protected TextView noDataText;
	protected boolean seeMore = false;

	protected boolean getBooleanPref(String key, boolean dv) {
		if (preferenceManager == null) {
			initPreference();
		}

		return preferenceManager.getBoolean(key, dv);
	}

	protected int getIntPref(String key, int dv) {
		return getIntPrefLimited(key, dv, 99999);
	}

	/**
	 * Rejects stored values above limit. With the default limit 99999, a stored 120000 is
	 * overwritten with dv and dv is returned, while 99999 itself is kept. dv is returned as is,
	 * even if it is above limit.
	 */
	protected int getIntPrefLimited(String key, int dv, int limit) {
		if (preferenceManager == null) {
			initPreference();
		}

		int value = preferenceManager.getInt(key, dv);
		// 儲存值超過 limit 時，改回預設值
		if (value > limit) {
			putIntPref(key, dv);
			value = dv;
		}

		return value;
	}

	/**
	 * 存入 Boolean 值到 SharePreference
	 * 
	 * @param key
	 * @param value
	 */
	protected void putBooleanPref(String key, boolean value) {
		if (preferenceManager == null) {
			initPreference();
		}

		preferenceManager.putBoolean(key, value);
	}

	/**
	 * 存入 Integer 值到 SharPreference
	 * 
	 * @param key
	 * @param value
	 */
	protected void putIntPref(String key, int value) {
		if (preferenceManager == null) {
			initPreference();
		}

		preferenceManager.putInt(key, value);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only pages inside the new stock detail act here. In the old show mode they hide their
		// own action bar, and in every mode they pass request code 101 to the parent fragment.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && newStockDetail) {
			getFragmentActionBar().hide();
		}

		if (newStockDetail)
			getParentFragment().onActivityResult(101, 0, null);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the arguments must be present. The key "PAGE " includes a trailing
		// space and must match the key written in onSaveInstanceState.
		if (savedInstanceState == null) {
			nativeGroupPos = getArguments().getInt("NativeGroupPos",
					0);
			pageIndex = getArguments().getInt("PAGE ",
					0);
			// Here the default is the field's current value, while the saved-state branch defaults
			// to false.
			newStockDetail = getArguments().getBoolean(
					"NewStockDetail", newStockDetail);
			isComposite = getArguments().getBoolean("isComposite", true);
			seeMore = getArguments().getBoolean("isSeeMore", false);
			stockItem = getArguments().getParcelable(
					"stkItem");

		} else {
			nativeGroupPos = savedInstanceState.getInt(
					"NativeGroupPos", 0);
			pageIndex = savedInstanceState.getInt("PAGE ",
					0);
			newStockDetail = savedInstanceState.getBoolean(
					"NewStockDetail", false);
			isComposite = savedInstanceState.getBoolean("isComposite",
					true);
			seeMore = savedInstanceState.getBoolean("isSeeMore", false);
			stockItem = savedInstanceState.getParcelable("stkItem");

		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Properties are loaded only while still null, so values that a subclass set earlier are
		// kept.
		if (messageProperties == null)
			messageProperties = CommonUtility.getMessageProperties(activity);

		if (configProperties == null)
			configProperties = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Group position, page index, isComposite and isSeeMore are saved from the current
		// fields, so after re-creation they come back as they were.
		outState.putInt("NativeGroupPos",
				nativeGroupPos);
		outState.putInt("PAGE ", pageIndex);
		outState.putBoolean("NewStockDetail",
				newStockDetail);
		outState.putBoolean("isComposite", isComposite);
		outState.putBoolean("isSeeMore", seeMore);
		outState.putParcelable("stkItem", stockItem);

	}

	/**
	 * 初始化 SharePreference
	 */
	protected void initPreference() {
		// Needs activity to be set, because the getters and putters call this lazily on their
		// first use.
		preferenceManager = new SharePreferenceManager(activity);
		preferenceManager.loadPreference(sharePreferenceTag);
	}

	@Override
	public void setSTKItem(STKItem item) {

		super.setSTKItem(item);

		// Keeps stockItem in step with the base fragment, so the next saved state holds the latest
		// item.
		stockItem = item;
		
	}

}
