/*
 * Keeps application-wide settings and session state in static fields shared across the process,
 * with getters that turn null into "" for most String fields. Two separate save paths exist.
 * createBundle and restoreData copy a hand-picked set of fields to and from an Android Bundle
 * under explicit keys. createJson and restoreJson walk every declared field by reflection and use
 * the Java field name as the JSON key. The remaining helpers compare HKType, CNType and USType
 * against DELAY and REALTIME to decide whether a market's quotes are delayed and whether
 * pull-to-refresh applies.
 */
package com.drateto.variable.object;

import android.graphics.Color;
import android.os.Bundle;

import com.drateto.variable.utility.CommonUtility;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Covers the raw Class variable used while restoring fields from JSON.
 */
@SuppressWarnings("rawtypes")
public class CommonInfo {

	public static boolean hasAppWidget;
	public static boolean isJNI = false;
	public static String prodID;
	public static String uniqueID;
	public static String uniqueToken;
	public static boolean hasUnique;
	private static String packageName;
	private static String versionName;
	private static int versionCode;
	private static String userAgent;
	private static String sn;
	public static int productType;
	public static String productName;
	public static String settingDirectory;
	public static final int VERSION_SECURITIES = 100001;
	public static final int VERSION_CHINA = 100002; // 中國版
	public static final int VERSION_TELECOM = 100003; // 電信版
	public static final int VERSION_MTK = 100004;
	public static final int VERSION_FET_BOSS = 100005;
	public static final int VERSION_ANDROID_TV = 100015; // Android TV版
	public static final int VERSION_NEW_EASY = 100016; // 簡單版
	public static int finance_mode;

	private static String gsn;
	private static String gstks;
	private static String smartTimeStamp;

	/**
	 * Nested Bundle that both save paths carry as a whole; when restored from JSON its entries
	 * come back only as int, String, boolean or String[] values.
	 */
	public static Bundle FOE_Bundle;

	/**
	 * Copies a fixed subset of the static fields into a new Bundle. Every key written here must be
	 * read back with the same key and type in restoreData, or that value is lost on restore. Some
	 * keys differ from the field names, for example adsCount is stored as mdsCount. Fields not
	 * listed, such as soundMap, tradeMode or isMultipleColumn, are not carried. Arrays and nested
	 * Bundles are put as the same objects the fields hold, not copies.
	 */
	public static Bundle createBundle() {
		Bundle b = new Bundle();
		b.putBoolean("HasAppWidget", hasAppWidget);
		b.putString("ProdID", prodID);
		b.putString("UniqueID", uniqueID);
		b.putBoolean("HasUnique", hasUnique);
		b.putString("PackageName", packageName);
		b.putString("VersionName", versionName);
		b.putInt("VersionCode", versionCode);
		b.putString("UserAgent", userAgent);
		b.putString("SN", sn);
		b.putInt("ProductType", productType);
		b.putString("ProductName", productName);
		b.putString("SettingDirectory", settingDirectory);
		b.putString("Gsn", gsn);
		b.putString("Gstks", gstks);
		b.putString("SmartTimeStamp", smartTimeStamp);
		b.putBoolean("useRDX", useRDX);

		b.putBundle("marketCodeRules", marketCodeRules);
		b.putString("MarketInfoWebViewJSON", marketInfoWebViewJSON);
		b.putString("ProgramStartDateTime", programStartDateTime);
		b.putString("CommunicatorTelegram", CommonInfo.communicatorTelegram);
		b.putString("MarketInfoWebViewMode", marketInfoWebViewMode);
		b.putStringArray("Market", market);
		b.putStringArray("OriginalMarket", originalMarket);

		b.putBoolean("KeepScreenOn", keepScreenOn);
		b.putBoolean("WakeLocked", wakeLocked);
		b.putBoolean("IsFront", isFront);
		b.putBoolean("IsPhone", isPhone);
		b.putString("TelecomProxyIp", telecomProxyIp);
		b.putBoolean("ManualServerIP", isManualServerIP);
		b.putBoolean("VideoShow", VideoShow);
		b.putBoolean("VideoVoice", VideoVoice);
		b.putBoolean("dayTradeIconOFF", dayTradeIconOFF);
		b.putString("HKType", HKType);
		b.putString("CNType", CNType);
		b.putString("USType", USType);
		b.putInt("Status", status);
		b.putInt("ShowMode", showMode);
		b.putIntArray("showMultiMode", showMultiMode);
		b.putInt("skinMode", skinMode);
		b.putBoolean("IsSoundPlayOn", isSoundPlayOn);
		b.putBoolean("IsSoundSettingChanged", isSoundSettingChanged);
		b.putBoolean("IsOpenSoundPlay", isOpenSoundPlay);

		b.putLong("Margin", margin);
		b.putBoolean("IsAppExcuteDefult", isAppExcuteDefult);
		b.putBoolean("isSupportGoogleMap", isSupportGoogleMap);
		b.putInt("DebugMode", debugMode);
		b.putString("userId", userId);
		b.putString("fetUserId", fetUserId);
		b.putBoolean("isNewOneMode", isNewOneMode);
		b.putString("developShowMode", developShowMode);
		b.putString("productORG", productORG);
		// The ad fields go under md-prefixed keys, and restoreData reads those same keys back.
		b.putInt("mdsCount", adsCount);
		b.putInt("mdsPos", adsPos);
		b.putStringArray("mdsActiveList", adsActiveList);
		b.putStringArray("mdsActiveMIdList", adsActiveMIdList);
		b.putBoolean("mdIsReady", adIsReady);
		b.putInt("finance_mode", finance_mode);

		b.putBundle("FOE_Bundle", FOE_Bundle);
		b.putBoolean("enableAfterService", enableAfterService);
		b.putBoolean("isCertificatePinning", isCertificatePinning);
		b.putBoolean("enableOddQuote", enableOddQuote);
		b.putBoolean("enableOddLotDayTrading", enableOddLotDayTrading);
		b.putBoolean("clouldDownloadCTY", clouldDownloadCTY);
		b.putBoolean("enableRootDetect", enableRootDetect);
		b.putBoolean("enableUsbDebugDetect", enableUsbDebugDetect);
		b.putBoolean("skipSecuritiesWebNotification", skipSecuritiesWebNotification);
		b.putString("qac", qac);
		b.putBundle("SubBrokerageReason", subBrokerageReason);
		b.putString("UrlToApp", urlToApp);

		return b;
	}

	/**
	 * Passes every declared field, private fields and constants included, to
	 * CommonUtility.createJson with its static value, its type, the target object and its name, so
	 * the JSON keys are the Java field names. A field whose handling throws is printed and
	 * skipped, and the remaining fields are still processed.
	 */
	public static JSONObject createJson() {

		JSONObject json = new JSONObject();

		Field[] filed = CommonInfo.class.getDeclaredFields();
		for (int i = 0; i < filed.length; i++) {
			Field f = filed[i];
			try {
				CommonUtility.createJson(f.get(null), f.getType(), json, f.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * Like most String getters here, maps an unset (null) value to "" so callers need no null
	 * check.
	 */
	public static String getGSN() {
		return gsn == null ? "" : gsn;
	}

	public static String getGSTKS() {
		return gstks == null ? "" : gstks;
	}

	/**
	 * Returns the stored array itself, not a copy, and returns null when no market list has been
	 * set or restored.
	 */
	public static String[] getMarket() {
		return market;
	}

	public static Bundle getMarketCodeRules() {
		return marketCodeRules;
	}

	/**
	 * Joins market with commas and adds no trailing separator, so {"A","B","C"} gives "A,B,C". A
	 * null or empty array gives "".
	 */
	public static String getMarketString() {

		if (market == null) {
			return "";
		}

		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < market.length; i++) {

			builder.append(market[i]);

			if (i != market.length - 1) {
				builder.append(",");
			}
		}

		return builder.toString();
	}

	public static String getPackageName() {
		return packageName == null ? "" : packageName;
	}

	public static String getProdId() {
		return prodID == null ? "" : prodID;
	}

	/**
	 * Builds "G:", then the raw prodID field, then getSimpleSN(). For example, prodID "P1" and sn
	 * "42" give "G:P142". A null sn adds nothing.
	 */
	public static String getSN() {
		return "G:" + prodID + getSimpleSN();
	}

	public static String getSimpleSN() {
		return sn == null ? "" : sn;
	}

	public static int getSkinMode() {
		return skinMode;
	}

	public static String getSmartTimeStamp() {
		return smartTimeStamp == null ? "" : smartTimeStamp;
	}

	public static int getStatus() {
		return status;
	}

	/**
	 * Unlike the neighbouring getters, this returns the field as it is, so the result can be null.
	 */
	public static String getTelecomProxyIp() {
		return telecomProxyIp;
	}

	public static String getUserAgent() {
		return userAgent == null ? "" : userAgent;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getVersionName() {
		return versionName == null ? "" : versionName;
	}

	/**
	 * The null check matters because restoreData sets CNType to null when its Bundle has no CNType
	 * key. The comparison with DELAY ("2") is case-sensitive here, unlike in isDelayItem.
	 */
	public static boolean isCNSTKDelay() {

		return CommonInfo.CNType != null && CommonInfo.CNType.equals(CommonInfo.DELAY);
	}

	public static boolean isCNSTKRealTime() {

		return CommonInfo.CNType != null && CommonInfo.CNType.equals(CommonInfo.REALTIME);
	}

	/**
	 * Returns true when STKItem's isHkItem, isUSItem or isChinaItem accepts the item and that
	 * market's type string equals DELAY, ignoring case. Because of the && short-circuit, only the
	 * type for the matching market is read. That type is used without a null check, so it must be
	 * non-null; all three start as NO_CONNECTION.
	 */
	public static boolean isDelayItem(STKItem stkItem) {

		if ((STKItem.isHkItem(stkItem) && HKType.equalsIgnoreCase(DELAY))
				|| (STKItem.isUSItem(stkItem) && USType.equalsIgnoreCase(DELAY))
				|| (STKItem.isChinaItem(stkItem) && CNType.equalsIgnoreCase(DELAY))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isHKSTKDelay() {

		return CommonInfo.HKType != null && CommonInfo.HKType.equals(CommonInfo.DELAY);
	}

	public static boolean isHKSTKRealTime() {

		return CommonInfo.HKType != null && CommonInfo.HKType.equals(CommonInfo.REALTIME);

	}

	/**
	 * Reports the useRDX flag, which is set directly or by restoreData or restoreJson.
	 */
	public static boolean isRDX() {
		if (useRDX) {
			return true;
		}
		return false;
	}

	public static boolean isUSSTKDelay() {

		return CommonInfo.USType != null && CommonInfo.USType.equals(CommonInfo.DELAY);
	}

	public static boolean isUSSTKRealTime() {

		return CommonInfo.USType != null && CommonInfo.USType.equals(CommonInfo.REALTIME);
	}

	/**
	 * Returns true when HK or US quotes are delayed; unlike the per-item overload, the China type
	 * is not considered. HKType is always dereferenced, and USType only when HKType is not DELAY,
	 * so both must be non-null.
	 */
	public static boolean pullRefreshOn() {

		return (HKType.equalsIgnoreCase(DELAY)) || (USType.equalsIgnoreCase(DELAY));

	}

	/**
	 * Uses the same market test as isDelayItem, so a delayed source for the item's market turns
	 * pull-to-refresh on.
	 */
	public static boolean pullRefreshOn(STKItem stkItem) {

		if ((STKItem.isHkItem(stkItem) && HKType.equalsIgnoreCase(DELAY))
				|| (STKItem.isUSItem(stkItem) && USType.equalsIgnoreCase(DELAY))
				|| (STKItem.isChinaItem(stkItem) && CNType.equalsIgnoreCase(DELAY))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reverses createBundle key by key; b must not be null. A key missing from b yields the Bundle
	 * default of false, 0 or null. That default overwrites field initializers such as isPhone =
	 * true, HKType = NO_CONNECTION or productORG = "GPHONE". Fields that createBundle does not
	 * write, such as soundMap or FEAType, keep their current values.
	 */
	public static void restoreData(Bundle b) {
		hasAppWidget = b.getBoolean("HasAppWidget");
		prodID = b.getString("ProdID");
		uniqueID = b.getString("UniqueID");
		hasUnique = b.getBoolean("HasUnique");
		packageName = b.getString("PackageName");
		versionName = b.getString("VersionName");
		versionCode = b.getInt("VersionCode");
		userAgent = b.getString("UserAgent");
		sn = b.getString("SN");
		productType = b.getInt("ProductType");
		productName = b.getString("ProductName");
		settingDirectory = b.getString("SettingDirectory");
		gsn = b.getString("Gsn");
		gstks = b.getString("Gstks");
		smartTimeStamp = b.getString("SmartTimeStamp");
		marketCodeRules = b.getBundle("marketCodeRules");

		marketInfoWebViewJSON = b.getString("MarketInfoWebViewJSON");
		programStartDateTime = b.getString("ProgramStartDateTime");
		communicatorTelegram = b.getString("CommunicatorTelegram");
		marketInfoWebViewMode = b.getString("MarketInfoWebViewMode");
		market = b.getStringArray("Market");
		originalMarket = b.getStringArray("OriginalMarket");

		keepScreenOn = b.getBoolean("KeepScreenOn");
		wakeLocked = b.getBoolean("WakeLocked");
		isFront = b.getBoolean("IsFront");
		isPhone = b.getBoolean("IsPhone");
		telecomProxyIp = b.getString("TelecomProxyIp");
		isManualServerIP = b.getBoolean("ManualServerIP");
		VideoShow = b.getBoolean("VideoShow");
		VideoVoice = b.getBoolean("VideoVoice");
		dayTradeIconOFF = b.getBoolean("dayTradeIconOFF");

		HKType = b.getString("HKType");
		CNType = b.getString("CNType");
		USType = b.getString("USType");
		status = b.getInt("Status");
		showMode = b.getInt("ShowMode");
		useRDX = b.getBoolean("useRDX");

		showMultiMode = b.getIntArray("showMultiMode");
		skinMode = b.getInt("skinMode");
		isSoundPlayOn = b.getBoolean("IsSoundPlayOn");
		isSoundSettingChanged = b.getBoolean("IsSoundSettingChanged");
		isOpenSoundPlay = b.getBoolean("IsOpenSoundPlay");

		isAppExcuteDefult = b.getBoolean("IsAppExcuteDefult");
		isSupportGoogleMap = b.getBoolean("isSupportGoogleMap");
		margin = b.getLong("Margin");
		debugMode = b.getInt("DebugMode");
		userId = b.getString("userId");
		fetUserId = b.getString("fetUserId");
		isNewOneMode = b.getBoolean("isNewOneMode");
		developShowMode = b.getString("developShowMode");
		productORG = b.getString("productORG");
		adsCount = b.getInt("mdsCount");
		adsPos = b.getInt("mdsPos");
		adsActiveList = b.getStringArray("mdsActiveList");
		adsActiveMIdList = b.getStringArray("mdsActiveMIdList");
		adIsReady = b.getBoolean("mdIsReady");
		finance_mode = b.getInt("finance_mode");

		FOE_Bundle = b.getBundle("FOE_Bundle");
		enableAfterService = b.getBoolean("enableAfterService");
		isCertificatePinning = b.getBoolean("isCertificatePinning");
		enableOddQuote = b.getBoolean("enableOddQuote");
		enableOddLotDayTrading = b.getBoolean("enableOddLotDayTrading");
		clouldDownloadCTY = b.getBoolean("clouldDownloadCTY");
		enableRootDetect = b.getBoolean("enableRootDetect");
		enableUsbDebugDetect = b.getBoolean("enableUsbDebugDetect");
		qac = b.getString("qac");
		subBrokerageReason = b.getBundle("SubBrokerageReason");
		urlToApp = b.getString("UrlToApp");

		skipSecuritiesWebNotification = b.getBoolean("skipSecuritiesWebNotification");
	}

	/**
	 * Fills static fields from a JSON object whose keys are the Java field names, as createJson
	 * writes them. Each field is handled by its type: String, int, float, double, long, boolean,
	 * String/int/long arrays, HashMap or Bundle. A missing key, a value of the wrong kind, or a
	 * final constant makes the read or set throw, and that field keeps its value. Fields of other
	 * types, such as officialAccount and function, are skipped.
	 */
	public static void restoreJson(JSONObject json) {

		Field[] filed = CommonInfo.class.getDeclaredFields();
		for (int i = 0; i < filed.length; i++) {
			Field f = filed[i];
			String fName = f.getName();
			Class fType = f.getType();

			// A missing or empty JSON array leaves the field as it was. Array fields whose element
			// type is not String, int or long are not set.
			if (fType.isArray()) {

				JSONArray jArray;
				try {
					jArray = json.getJSONArray(fName);
					f.setAccessible(true);
					if (jArray != null && jArray.length() > 0) {
						f.setAccessible(true);
						if (fType.getSimpleName().equals("String[]")) {
							String[] tempJArray = new String[jArray.length()];
							for (int j = 0; j < jArray.length(); j++) {
								tempJArray[j] = jArray.getString(j);
							}
							f.set(null, tempJArray);
						} else if (fType.getSimpleName().equals("int[]")) {
							int[] tempJArray = new int[jArray.length()];
							for (int j = 0; j < jArray.length(); j++) {
								tempJArray[j] = jArray.getInt(j);
							}
							f.set(null, tempJArray);
						} else if (fType.getSimpleName().equals("long[]")) {
							long[] tempJArray = new long[jArray.length()];
							for (int j = 0; j < jArray.length(); j++) {
								tempJArray[j] = jArray.getLong(j);
							}
							f.set(null, tempJArray);
						}
					}
				} catch (Exception e) {
					// missing or unsettable fields keep their current value
				}

			} else if (fType.equals(String.class)) {
				try {
					f.set(null, json.getString(fName));
				} catch (Exception e) {
					// missing or unsettable fields keep their current value
				}
			} else if (fType.equals(int.class)) {
				try {
					f.setInt(null, json.getInt(fName));
				} catch (Exception e) {
					// missing or unsettable fields keep their current value
				}
			} else if (fType.equals(float.class)) {
				try {
					// JSON numbers are read as double and then narrowed, so precision beyond float
					// is dropped.
					f.setFloat(null, (float) json.getDouble(fName));
				} catch (Exception e) {
					// missing or unsettable fields keep their current value
				}
			} else if (fType.equals(double.class)) {
				try {
					f.setDouble(null, json.getDouble(fName));
				} catch (Exception e) {
					// missing or unsettable fields keep their current value
				}
			} else if (fType.equals(long.class)) {
				try {
					f.setLong(null, json.getLong(fName));
				} catch (Exception e) {
					// missing or unsettable fields keep their current value
				}
			} else if (fType.equals(boolean.class)) {
				try {
					f.setBoolean(null, json.getBoolean(fName));
				} catch (Exception e) {
					// missing or unsettable fields keep their current value
				}
			} else if (fType.equals(HashMap.class)) {
				// The data always goes to soundMap, the only HashMap field declared here. soundMap
				// is replaced by a new map keyed by the first character of each JSON key, so keys
				// that share a first character keep only the last value iterated. A JSONException
				// is printed; if it occurs midway, soundMap is left partly filled.
				try {
					JSONObject mJsonObject = json.getJSONObject(fName);
					@SuppressWarnings("unchecked")
					Iterator<String> jsonKeys = mJsonObject.keys();
					soundMap = new HashMap<Character, String>();
					for (; jsonKeys.hasNext();) {
						String key = jsonKeys.next();
						String value = mJsonObject.getString(key);
						soundMap.put(key.charAt(0), value);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (fType.equals(Bundle.class)) {
				// Rebuilds a Bundle from the JSON object. Integer, String and Boolean values keep
				// their type, and a JSON array becomes a String[] with each element read as a
				// string. Other values, such as longs, doubles or nested objects, are dropped. The
				// field is replaced only after every key has been read.
				try {
					JSONObject mJsonObject = json.getJSONObject(fName);
					Bundle modes = new Bundle();
					Iterator<String> jsonKeys = mJsonObject.keys();

					for (; jsonKeys.hasNext();) {
						String key = jsonKeys.next();
						Object value = mJsonObject.get(key);
						if (value instanceof Integer) {
							modes.putInt(key, (Integer) value);
						} else if(value instanceof String){
							modes.putString(key, (String) value);
						} else if (value instanceof Boolean) {
							modes.putBoolean(key, (Boolean) value);
						} else if (value instanceof JSONArray) {
							JSONArray jArray = (JSONArray) value;
							String[] tempJArray = new String[jArray.length()];
							for (int j = 0; j < jArray.length(); j++) {
								tempJArray[j] = jArray.getString(j);
							}
							modes.putStringArray(key, tempJArray);
						}
					}
					f.set(null, modes);
				} catch (Exception e) {
					// missing or unsettable fields keep their current value
				}
			}
		}
		return;
	}

	public static void setGSN(String gsn) {
		CommonInfo.gsn = gsn;
	}

	public static void setGSTKS(String gstks) {
		CommonInfo.gstks = gstks;
	}

	/**
	 * Stores the caller's array as it is, so later changes to that array show through getMarket
	 * and getMarketString.
	 */
	public static void setMarket(String[] market) {
		CommonInfo.market = market;
	}

	public static void setMarketCodeRules(Bundle marketCodeRules) {
		CommonInfo.marketCodeRules = marketCodeRules;
	}

	public static void setPackageName(String packageName) {
		CommonInfo.packageName = packageName;
	}

	public static void setProdID(String prodID) {
		CommonInfo.prodID = prodID;
	}

	public static void setSN(String sn) {
		CommonInfo.sn = sn;
	}

	public static void setSkinMode(int skinMode) {
		CommonInfo.skinMode = skinMode;
	}

	public static void setSmartTimeStamp(String smartTimeStamp) {
		CommonInfo.smartTimeStamp = smartTimeStamp;
	}

	public static void setStatus(int status) {
		CommonInfo.status = status;
	}

	public static void setTelecomProxyIp(String ip) {
		CommonInfo.telecomProxyIp = ip;
	}

	public static void setUserAgent(String userAgent) {
		CommonInfo.userAgent = userAgent;
	}

	public static void setVersionCode(int versionCode) {
		CommonInfo.versionCode = versionCode;
	}

	public static void setVersionName(String versionName) {
		CommonInfo.versionName = versionName;
	}

	public static final int SCREEN_TYPE_PHONE_SCREEN = 320;
	public static final int SCREEN_TYPE_TABLET_TWEENER = 480;
	public static final int SCREEN_TYPE_TABLE_7INCH = 600;
	public static final int SCREEN_TYPE_TABLE_10INCH = 720;
	/**
	 * String values held by HKType, CNType and USType and tested by the delay and real-time
	 * checks; FEAType and OPTType start at REALTIME.
	 */
	public static final String DELAY = "2";
	public static final String REALTIME = "1";
	public static final String NO_CONNECTION = "0";
	private static int status;

	public static final int SHOW_MODE_OLD_VERSION = 0;
	public static final int SHOW_MODE_SINGLE_WINDOW = 1;
	public static final int SHOW_MODE_DOUBLE_WINDOW = 2;
	public static final int SHOW_MODE_MULTIPLE_WINDOW = 3;

	private static String telecomProxyIp;
	/**
	 * market is the array that getMarketString joins; originalMarket is saved and restored with it
	 * but not read in this class.
	 */
	public static String[] market, originalMarket;

	public static int adsCount;
	public static int adsPos = -2;
	public static String[] adsActiveList;
	public static String[] adsActiveMIdList;
	public static boolean adIsReady;

	public static boolean useRDX;

	public static boolean isMultipleColumn;
	public static boolean isFront;
	public static boolean isPhone = true;
	public static boolean isManualServerIP;

	public static int mixShowMode;
	public static int showModeDefault = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
	public static int detailViewModeDefault = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
	public static int showMode;
	public static int showMultiMode[];

	public static int skinMode;
	public static boolean isSoundPlayOn;
	public static boolean isSoundSettingChanged;
	public static boolean isOpenSoundPlay = true;

	/**
	 * Keyed by a single character; restoreJson fills it from the first character of each JSON key,
	 * and the Bundle path does not carry it.
	 */
	public static HashMap<Character, String> soundMap;

	public static boolean dayTradeIconOFF = true;

	public static boolean VideoShow;
	public static boolean VideoVoice;
	public static boolean NewStockDetailMode;
	public static String communicatorTelegram;
	public static String marketInfoWebViewJSON;
	public static String marketInfoWebViewMode;

	/**
	 * These start as NO_CONNECTION, but restoreData sets them to null when its Bundle lacks the
	 * keys.
	 */
	public static String HKType = NO_CONNECTION;
	public static String CNType = NO_CONNECTION;
	public static String USType = NO_CONNECTION;
	public static String FEAType = REALTIME;
	public static String OPTType = REALTIME;
	public static int ActionbarColor = Color.BLACK;
	private static Bundle marketCodeRules;
	public static long margin = 0;

	public static String programStartDateTime;
	public static int tradeMode = 4;
	public static final int ENTRANCE_MENU = 100010;
	public static int entranceMenuStatus;
	public static int internalLoginStatus;
	public static boolean keepScreenOn;
	public static boolean wakeLocked;

	public static String fetUserId = "";
	public static boolean isAppExcuteDefult = true;
	public static boolean isSupportGoogleMap;

	public static final int GET_FILES_COMPLETE = 100009;
	public static int getFileCompleteStatus;

	public static boolean isNewOneMode = true;
	public static String userId = "";

	public static String developShowMode;
	public static String productORG = "GPHONE";

	public static boolean isUsingAccountsV2;
	public static boolean isUsingOrderScreenV2;
	public static boolean isUsingFOAccount;
	public static IOfficialAccount officialAccount;

	public static int debugMode;
	public static boolean enableAfterService;
	public static boolean isCertificatePinning;
	public static boolean enableOddQuote;
	public static boolean enableOddLotDayTrading;
	public static boolean clouldDownloadCTY;
	public static boolean isMUMOwner = true;
	public static boolean enableRootDetect;
	public static boolean enableUsbDebugDetect;
	public static boolean isEoTradeFuture;
	public static boolean isEoTradeOption;
	public static boolean skipSecuritiesWebNotification;
	public static String qac;
	public static Bundle subBrokerageReason;
	public static boolean isNewLaw = true;

	public static String urlToApp;

	public static boolean isLoginInTelecom;
	public static boolean isNeedChangeNotificationIcon;

	public static boolean isTrade;
	public static IFunction function;
}
