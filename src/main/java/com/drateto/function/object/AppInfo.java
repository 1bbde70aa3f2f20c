/*
 * Holds app-wide settings and navigation flags as static fields, and saves and restores them in
 * two ways. createBundle copies a fixed list of fields into a Bundle under keys equal to the field
 * names, and restoreData reads the same keys back, so the two lists must stay in step. createJson
 * and restoreJson instead walk every declared field by reflection, and restoreJson picks how to
 * read each JSON value from the field's declared type. Because all state is static, every restore
 * overwrites what the whole process sees.
 */
package com.drateto.function.object;

import android.os.Bundle;

import com.drateto.function.ObserverCenter;
import com.drateto.variable.utility.CommonUtility;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and there is no instance state, so each value here is shared by all code
 * in the process and a restore replaces it for everyone.
 */
public class AppInfo {

    public static String mailACT = "01";// 01 => default
    public static String webViewURL = "";
    public static String webViewHeader = "";
    public static String webViewMessage = "";
    public static int webViewMessageColor = -1;
    public static boolean openExceptionAutoBackData;
    public static int echoYear;
    public static String allData = ""; // widget要顯示的資料
    public static int widgetCustomPos;
    public static String defaultGID = "1";
    public static String loginRegistMessage;

    public static int phoneCallState;

	public static boolean isPlayListEmpty;
	
	public static String appWidgetIDCode;
	public static String appWidgetMarketType;
	public static String appWidgetEventType;
	public static boolean appWidgetShowAddCustomList;
	public static String appWidgetGroupID;
	/**
	 * These three are boxed Boolean; createBundle unboxes them for putBoolean, so none may be null
	 * when it runs or a NullPointerException is thrown.
	 */
	public static Boolean isEnterToCustom = false;
	public static Boolean isWidgetToDetail = false;
	public static Boolean isEnterToEdit = false;
	public static boolean isMenuFirstLoad;
	public static boolean isWaitForDeclaration;
	public static boolean isWaitForSecuritiesWebView;
    public static boolean isWaitForNoLoginPushMessage;
	/**
	 * Neither menu array is carried by createBundle; only restoreJson can refill them, and only
	 * from a non-empty JSON array.
	 */
	public static String[] appSystemSettingMenuNameItem;
	public static String[] appSystemSettingMenuCodeItem;
	public static String dratetoLoginOrigin;
	public static String registrationID;
	/**
	 * Unlike registrationID, this one is left out of the Bundle round trip.
	 */
	public static String fcmRegistrationID;
	public static boolean sendSetPushCommand;
	public static int LeftCount;
	/*TV Key user*/
	public static boolean TVOpenApp=false;
	public static int TVFocusCurrentWhere=0;
	public static boolean TVBackButtonFocused=false;
	public static boolean TVCenterItemClick=false;
	public static boolean TVPageUpDwon=false;
	public static boolean TVisAddKeyboard=false;
	public static boolean TVisFinanceListEdit=false;
	/**
	 * A mutable Bundle shared by every caller; createBundle and restoreData skip it, while
	 * restoreJson replaces it wholesale with a Bundle rebuilt from a JSON object.
	 */
	public static Bundle selfGroup = new Bundle();
	public static boolean TVisInTech = false;
	/* end */
	public static boolean isAtMain =true;
	public static boolean isEditToCenter =false;
	public static boolean isEditFocusSort =false;
	public static boolean openCustomerEdit;
	public static boolean isFirstMobileAuthorize;
	public static boolean isFromeSystemSettingToAuthorize;
	public static String GCMErrorMessage;

	public static String senderID1 = "YOUR_SENDER_ID_1";
	public static String senderID2 = "YOUR_SENDER_ID_2";
	
	/**
	 * Skipped by both restore paths: restoreData never reads it and restoreJson has no branch for
	 * its type, so it keeps the instance created here.
	 */
	public static ObserverCenter observer = new ObserverCenter();

	public static int count = 0;

	public static int customerListCount = 30;// 個股自選股清單
	public static int secListCount = 30;// 產業類股清單
	
	public static String currentCustomerGroupCode;//目前主畫面群組
	public static String currentCustomerGroupName;//目前主畫面群組
	public static boolean openAlarmSetting = true;
	public static int gotoFuncID = -1;

	public static int financeInfoVersion = 2;

	public static String pushProduct = "";
    public static String[] centerPushProduct = null;
	public static boolean isBackFromPopupWindow = false;

	public static boolean stocknameTostatue = false;
	/*new GetFiles*/
	public static boolean new_getFiles = true;

	/**
	 * Like selfGroup, this is restored only by restoreJson, which swaps in a new Bundle rather
	 * than merging keys.
	 */
	public static Bundle info = new Bundle();

	// 隱私權政策網址
	public static String privacypolicyUrl = "https://vendor.example/privacy/policy.html";
	/**
	 * Builds a new Bundle of the fixed field list; each key is the exact field name and each put
	 * matches the field's type, which restoreData relies on when it reads with the matching
	 * getter. The menu arrays, fcmRegistrationID, selfGroup, info and observer are not included.
	 */
	public static Bundle createBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("senderID1", senderID1);
		bundle.putString("senderID2", senderID2);
		bundle.putString("registrationID", registrationID);
		bundle.putString("GCMErrorMessage", GCMErrorMessage);

		bundle.putInt("count", count);

		bundle.putString("mailACT", mailACT);

		bundle.putString("webViewURL", webViewURL);
		bundle.putString("webViewHeader", webViewHeader);
		bundle.putString("webViewMessage", webViewMessage);
		bundle.putInt("webViewMessageColor", webViewMessageColor);

		bundle.putBoolean("openExceptionAutoBackData", openExceptionAutoBackData);
		bundle.putInt("echoYear", echoYear);

		bundle.putString("loginRegistMessage", loginRegistMessage);

		bundle.putInt("phoneCallState", phoneCallState);

		bundle.putBoolean("isPlayListEmpty", isPlayListEmpty);

		bundle.putString("appWidgetIDCode", appWidgetIDCode);
		bundle.putString("appWidgetMarketType", appWidgetMarketType);
		bundle.putString("appWidgetEventType", appWidgetEventType);

		bundle.putBoolean("isEnterToCustom", isEnterToCustom);
		bundle.putBoolean("isWidgetToDetail", isWidgetToDetail);
		bundle.putBoolean("isEnterToEdit", isEnterToEdit);
		bundle.putString("defaultGID", defaultGID);
		bundle.putString("allData", allData);
		bundle.putInt("widgetCustomPos", widgetCustomPos);
		bundle.putBoolean("appWidgetShowAddCustomList", appWidgetShowAddCustomList);
		bundle.putString("appWidgetGroupID", appWidgetGroupID);
		
		bundle.putInt("customerListCount", customerListCount);
		bundle.putInt("secListCount", secListCount);
		bundle.putString("currentCustomerGroupCode", currentCustomerGroupCode);
		bundle.putString("currentCustomerGroupName", currentCustomerGroupName);

		bundle.putBoolean("openAlarmSetting", openAlarmSetting);

		bundle.putBoolean("openCustomerEdit", openCustomerEdit);

		bundle.putInt("gotoFuncID", gotoFuncID);
		bundle.putString("dratetoLoginOrigin", dratetoLoginOrigin);
		bundle.putBoolean("sendSetPushCommand", sendSetPushCommand);
		bundle.putInt("financeInfoVersion", financeInfoVersion);
		bundle.putBoolean("isMenuFirstLoad", isMenuFirstLoad);
		bundle.putBoolean("isFromeSystemSettingToAuthorize", isFromeSystemSettingToAuthorize);
		bundle.putBoolean("isFirstMobileAuthorize", isFirstMobileAuthorize);
		bundle.putBoolean("isWaitForNoLoginPushMessage", isWaitForNoLoginPushMessage);
		bundle.putBoolean("isWaitForSecuritiesWebView", isWaitForSecuritiesWebView);
		bundle.putBoolean("isWaitForDeclaration", isWaitForDeclaration);

		bundle.putInt("LeftCount", LeftCount);

		/* Tv user define */
		bundle.putBoolean("TVOpenApp", TVOpenApp);
		bundle.putInt("TVFocusCurrentWhere", TVFocusCurrentWhere);
		bundle.putBoolean("TVBackButtonFocused", TVBackButtonFocused);
		bundle.putBoolean("TVCenterItemClick", TVCenterItemClick);
		bundle.putBoolean("TVPageUpDwon", TVPageUpDwon);
		bundle.putBoolean("TVisAddKeyboard", TVisAddKeyboard);
		bundle.putBoolean("TVisFinanceListEdit", TVisFinanceListEdit);
		bundle.putBoolean("TVisInTech", TVisInTech);
		bundle.putBoolean("isAtMain", isAtMain);

		bundle.putBoolean("isEditToCenter", isEditToCenter);
		bundle.putBoolean("isEditFocusSort", isEditFocusSort);

		/* pushProduct */
		bundle.putString("pushProduct", pushProduct);
        /* centerPushProduct */
        bundle.putStringArray("centerPushProduct", centerPushProduct);
        bundle.putBoolean("isBackFromPopupWindow", isBackFromPopupWindow);

		bundle.putBoolean("stocknameTostatue", stocknameTostatue);
		/*GetFiles version*/
		bundle.putBoolean("new_getFiles", new_getFiles);
		bundle.putString("privacypolicyUrl", privacypolicyUrl);
		return bundle;
	}

	/**
	 * Walks every declared field, including the ones createBundle leaves out, and hands each
	 * value, type and name to CommonUtility.createJson together with the shared result object. A
	 * field that cannot be read only has its stack trace printed and the loop moves on, so the
	 * result may lack that key.
	 */
	public static JSONObject createJson() {
		JSONObject result = new JSONObject();

		Field[] fields = AppInfo.class.getDeclaredFields();
		Field field;

		for (int i = 0; i < fields.length; i++) {
			field = fields[i];

			try {
				// Passing null as the instance works only because every field here is static; an
				// instance field would make Field.get throw.
				CommonUtility.createJson(field.get(null), field.getType(), result, field.getName());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Assigns every field createBundle writes, and only those. The bundle must not be null. A
	 * missing key is not skipped: the getter's default (null, 0 or false) overwrites the current
	 * value, so a bundle without webViewMessageColor leaves it 0 rather than -1, and one without
	 * customerListCount leaves it 0 rather than 30.
	 */
	public static void restoreData(Bundle bundle) {

		senderID1 = bundle.getString("senderID1");
		senderID2 = bundle.getString("senderID2");
		registrationID = bundle.getString("registrationID");
		GCMErrorMessage = bundle.getString("GCMErrorMessage");

		count = bundle.getInt("count");

		mailACT = bundle.getString("mailACT");

		webViewURL = bundle.getString("webViewURL");
		webViewHeader = bundle.getString("webViewHeader");
		webViewMessage = bundle.getString("webViewMessage");
		webViewMessageColor = bundle.getInt("webViewMessageColor");

		openExceptionAutoBackData = bundle.getBoolean("openExceptionAutoBackData");
		echoYear = bundle.getInt("echoYear");

		loginRegistMessage = bundle.getString("loginRegistMessage");

		phoneCallState = bundle.getInt("phoneCallState");

		isPlayListEmpty = bundle.getBoolean("isPlayListEmpty");

		appWidgetIDCode = bundle.getString("appWidgetIDCode");
		appWidgetMarketType = bundle.getString("appWidgetMarketType");
		appWidgetEventType = bundle.getString("appWidgetEventType");

		// getBoolean returns a primitive, so after this the three boxed flags hold true or false
		// and are never null.
		isEnterToCustom = bundle.getBoolean("isEnterToCustom");
		isWidgetToDetail = bundle.getBoolean("isWidgetToDetail");
		isEnterToEdit = bundle.getBoolean("isEnterToEdit");
		defaultGID = bundle.getString("defaultGID");
		allData = bundle.getString("allData");
		widgetCustomPos = bundle.getInt("widgetCustomPos");
		appWidgetShowAddCustomList = bundle.getBoolean("appWidgetShowAddCustomList");
		appWidgetGroupID = bundle.getString("appWidgetGroupID");
		
		customerListCount = bundle.getInt("customerListCount");
		secListCount = bundle.getInt("secListCount");
		currentCustomerGroupCode = bundle.getString("currentCustomerGroupCode");
		currentCustomerGroupName = bundle.getString("currentCustomerGroupName");
		openAlarmSetting = bundle.getBoolean("openAlarmSetting");
		openCustomerEdit = bundle.getBoolean("openCustomerEdit");
		gotoFuncID = bundle.getInt("gotoFuncID");
		dratetoLoginOrigin = bundle.getString("dratetoLoginOrigin");
		sendSetPushCommand = bundle.getBoolean("sendSetPushCommand");
		financeInfoVersion = bundle.getInt("financeInfoVersion");
		isMenuFirstLoad = bundle.getBoolean("isMenuFirstLoad");
		isFromeSystemSettingToAuthorize = bundle.getBoolean("isFromeSystemSettingToAuthorize");
		isFirstMobileAuthorize = bundle.getBoolean("isFirstMobileAuthorize");
		isWaitForNoLoginPushMessage = bundle.getBoolean("isWaitForNoLoginPushMessage");
		isWaitForSecuritiesWebView = bundle.getBoolean("isWaitForSecuritiesWebView");
		isWaitForDeclaration = bundle.getBoolean("isWaitForDeclaration");

		LeftCount = bundle.getInt("LeftCount");

		/* Tv user define */
		TVOpenApp = bundle.getBoolean("TVOpenApp");
		TVFocusCurrentWhere = bundle.getInt("TVFocusCurrentWhere");
		TVBackButtonFocused = bundle.getBoolean("TVBackButtonFocused");
		TVCenterItemClick = bundle.getBoolean("TVCenterItemClick");
		TVPageUpDwon = bundle.getBoolean("TVPageUpDwon");
		TVisAddKeyboard = bundle.getBoolean("TVisAddKeyboard");
		TVisFinanceListEdit = bundle.getBoolean("TVisFinanceListEdit");
		TVisInTech = bundle.getBoolean("TVisInTech");
		isAtMain = bundle.getBoolean("isAtMain");

		isEditToCenter = bundle.getBoolean("isEditToCenter");
		isEditFocusSort = bundle.getBoolean("isEditFocusSort");

		/* pushProduct */
		pushProduct = bundle.getString("pushProduct");
        /* centerPushProduct */
        centerPushProduct = bundle.getStringArray("centerPushProduct");
        isBackFromPopupWindow = bundle.getBoolean("isBackFromPopupWindow");

		stocknameTostatue = bundle.getBoolean("stocknameTostatue");
        /*GetFiles version*/
        new_getFiles = bundle.getBoolean("new_getFiles");
		privacypolicyUrl = bundle.getString("privacypolicyUrl");
	}

	/**
	 * For each declared field, picks a JSON getter from the field's declared type and assigns the
	 * value statically. Each branch has its own try with an empty catch, so a missing key or a
	 * value of the wrong shape leaves that field unchanged and the loop goes on; unlike
	 * restoreData, absent keys keep their current values. Field types with no branch, such as the
	 * observer's, are skipped. For example, {"mailACT":"02","count":5} sets those two fields and
	 * touches nothing else.
	 */
	public static void restoreJson(JSONObject restoreData) {

		Field[] fields = AppInfo.class.getDeclaredFields();
		Field field;
		String fieldName;
		Class<?> classzz;

		for (int i = 0; i < fields.length; i++) {

			field = fields[i];
			fieldName = field.getName();
			classzz = field.getType();

			// Only String[], int[] and long[] are rebuilt, matched by simple class name; other
			// array types are ignored. A missing or empty JSON array leaves the field as it was,
			// so an array cannot be cleared this way.
			if (classzz.isArray()) {

                try {
                    JSONArray jsonArray = restoreData.getJSONArray(fieldName);
                    field.setAccessible(true);

                    if (jsonArray != null && jsonArray.length() > 0) {
                        field.setAccessible(true);
                        if (classzz.getSimpleName().equals("String[]")) {
                            // The new array is sized from the JSON, so ["a","b"] gives a
                            // String[2], and it replaces the old one only after every element has
                            // been read.
                            String arrayResult[] = new String[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                arrayResult[j] = jsonArray.getString(j);
                            }
                            field.set(null, arrayResult);
                        } else if (classzz.getSimpleName().equals("int[]")) {
                            int arrayResult[] = new int[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                arrayResult[j] = jsonArray.getInt(j);
                            }
                            field.set(null, arrayResult);
                        } else if (classzz.getSimpleName().equals("long[]")) {
                            long arrayResult[] = new long[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                arrayResult[j] = jsonArray.getLong(j);
                            }
                            field.set(null, arrayResult);
                        }
                    }
                }catch (Exception e){}

			} else if (classzz.equals(String.class)) {
				try {
					field.set(null, restoreData.getString(fieldName));
				}catch (Exception e){}
			} else if (classzz.equals(int.class)) {
				try {
					field.setInt(null, restoreData.getInt(fieldName));
				}catch (Exception e){}
			} else if (classzz.equals(float.class)) {
				try {
					// The JSON number is read as a double and narrowed, so digits beyond float
					// precision are dropped.
					field.setFloat(null, (float) restoreData.getDouble(fieldName));
				}catch (Exception e){}
			} else if (classzz.equals(double.class)) {
				try {
					field.setDouble(null, restoreData.getDouble(fieldName));
				}catch (Exception e){}
			} else if (classzz.equals(boolean.class) || classzz.equals(Boolean.class)) {
				try {
					// Serves both boolean and Boolean fields; Field.set unboxes the value for the
					// primitive ones and stores the boxed value for the wrapper ones.
					field.set(null, restoreData.getBoolean(fieldName));
				}catch (Exception e){}
			} else if (classzz.equals(Bundle.class)) {

				try {
				// Rebuilds a fresh Bundle from the JSON object. Integer values go in with putInt,
				// String with putString, Boolean with putBoolean, and JSONArray as a String[] of
				// its elements read with getString. Values of any other kind, such as a double or
				// a nested object, are dropped. For example, {"n":3,"s":"x","a":["p","q"]} yields
				// int n 3, string s "x" and a string array a of length 2.
				JSONObject json = restoreData.getJSONObject(fieldName);
				Bundle bundle = new Bundle();
				Iterator iter = json.keys();
				while(iter.hasNext()) {
					String key = (String) iter.next();
					Object value = json.get(key);
					if (value instanceof Integer) {
						bundle.putInt(key, (int) value);
					} else if (value instanceof String) {
						bundle.putString(key, (String)value);
					} else if (value instanceof Boolean) {
						bundle.putBoolean(key, (Boolean) value);
					} else if (value instanceof JSONArray) {
						JSONArray array = (JSONArray) value;
						String values[] = new String[array.length()];
						for (int j = 0; j < array.length(); j++) {
							values[j] = array.getString(j);
						}

						bundle.putStringArray(key, values);
					}
				}
				// The field is replaced only after every key has been copied, so a failure midway
				// keeps the old Bundle; keys the old Bundle held but the JSON lacks are not
				// carried over.
				field.set(null, bundle);
				}catch (Exception e){}
			}
		}
	}
}
