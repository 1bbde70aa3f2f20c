/*
 * Broad contract for trade-side helpers: UI templates and drawables, the ActiveBack popup, menu
 * caching, AES string encryption, SQLite and preference byte storage, fingerprint checks,
 * watch-list (自選股) copying, and securities actions. Many calls come in pairs, one taking an
 * Activity and one without, so implementers supply both forms.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.drateto.variable.object.STKItem;

public interface ITradeOther {

	public void getTPTemplate();
	
	public void getTPTemplate(Activity activity);
	
	public boolean getUseCustomFonts();
	
	public Drawable getBackgroundDrawable(String resourcesName);
	
	public Drawable getBackgroundDrawable(Activity activity, String resourcesName);
		
	/**
	 * ActiveBack 顯示狀態與移動
	 */
	public boolean activeBackNewIsShowing(Object ab);
	
	/**
	 * ab is typed Object, the same type getActiveBack returns, so the compiler cannot check that a
	 * matching popup object is passed here.
	 */
	public void activeBackNewMovePopupWindow(Object ab, int x, int y, int xOffset, int yOffset);
	
	
	public void doMenuCache(Activity activity);
	
	public void doMenuCache();
	
	public Object getActiveBack();

	public Object getActiveBack(Activity activity);

	public boolean receiverThirdpartyData(Activity activity);
	
	public boolean receiverThirdpartyData();

	public Bitmap getActiveMessageGuideView(Activity activity);
	
	
	public int[] getActiveMessageGuideViewList(Activity activity);

	/**
	 * Both directions are String in, String out.
	 */
	public String decryptByAES(String txt);
	
	public String encryptByAES(String txt);
	
	
	public int getMaxGroupNameLength();
	
	public int getMaxGroupNameLength(Activity activity);
	
	/**
	 * The securities properties mode and WebView URL are plain String setter/getter pairs.
	 */
	public void setSecuritiesPropertiesMode(String path);
	
	public String getSecuritiesPropertiesMode();
	
	public void setSecuritiesPropertiesWVURL(String path);
	
	public String getSecuritiesPropertiesWVURL();
	
	public boolean isUseCustomizedSaltedId();
	
	public String getCustomizedSaltedId();
	
	/**
	 * The debug mode is a bare int, and the interface puts no range on it.
	 */
	public void setDebug(int mode);
	
	public int getDebugMode();
	
	/**
	 * 儲存資料到SQLite
	 */
	public void saveDataToSQLlite(Context context, String key, byte[] data);
	
	/**
	 * 從SQLite讀取資料
	 */
	public byte[] loadDataFromSQLlite(Context context, String key);
	
	
	public void setTendy(Context context, int tendyType, String data);

	
	/**
	 * Fingerprint support, setup with a Context, and registration state are three separate calls.
	 */
	public boolean isFingerprintSupport();
	
	public void initFingerprint(Context context);

	public boolean isSecuritiesGroup(String name);
	
	public boolean hasRegisteredFinger();

	/**
	 * Like the SQLite pair above, preferences store raw byte[] values under a String key, so
	 * callers convert to and from bytes themselves.
	 */
	public void setPreference(Context context, String key, byte[] value);
	
	public byte[] getPreference(Context context, String key);

	public boolean customOverrideUrlLoad(String url);
	
	public boolean isFastDoubleClick();
	
	/**
	 * 自選股儲存到後台
	 */
	public String[] copySTKToCloud(Activity activity, String input);
	
	/**
	 * Both copySTKToCloud overloads return a String[], while copySTK returns a single String for
	 * one group name.
	 */
	public String[] copySTKToCloud(String input);
	
	public String copySTK(Activity activity, String groupName);

	public boolean canAddProduction(String acc, String branch, STKItem[] items);
	
	/**
	 * flag, action, and ui are passed loosely, with ui typed Object, and the boolean result
	 * reports the outcome.
	 */
	public boolean doSecuritiesAction(String flag, String action, Object ui);
	
	public boolean doSecuritiesAction(Activity activity, String flag, String action, Object ui);
	
	public boolean doIntentPage();
	
	public boolean doIntentPage(Activity activity);
	
	public void uploadCBSGroup(String groupName, String groupID);

	public String getFullGstks(String gstks);
}
