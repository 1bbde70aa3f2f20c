/*
 * Maps setting names to int modes and supplies each mode's default value from a configuration
 * Properties object. getMODE turns a name into one of the int constants, and getDefault or
 * getDefault_Bool switches on that int. Each getter reads a key from the properties and falls back
 * to a built-in default when the key is absent. Both getters share one lazily loaded properties
 * field, so the Context given on the first call decides which configuration every later call
 * reads. A mode a getter does not handle yields "" or false.
 */
package com.drateto.variable.object;

import android.content.Context;

import com.drateto.variable.R;
import com.drateto.variable.utility.CommonUtility;

import java.util.Properties;

public class SystemSettingMode {
	/**
	 * Mode ids run from 0 to 36, one per setting. getMODE returns these ids and both getters
	 * switch on them.
	 */
	public static final int CSTEL = 0;
	public static final int ORDERTEL = 1;
	public static final int SALETEL = 2;
	public static final int OFFLINEPUSHSETTING = 3;
	public static final int PUSHMESSAGESETTING = 4;
	public static final int DWONLOADSYSTEM = 5;
	public static final int PHONE = 6;
	public static final int SCREEN = 7;
	public static final int CHARGE = 8;
	public static final int FINANCELISTCOLUMN = 9;
	public static final int FINANCEINOUT = 10;
	public static final int FINANCEKBAR = 11;
	public static final int MOBILEAUTHORIZE = 12;
	public static final int FLASHINGITEMNAMESETTING = 13;
	public static final int FINANCELISTMODE = 14;
	public static final int SHOWMODESETTING = 15;
	public static final int STOCK_DESCRIPTION_TAG_SETTING = 16;
	public static final int SYSTEM_SETTING_THEME = 17;
	public static final int SYSTEM_SETTING_INVEST_UNREALIZE = 18;
	public static final int SYSTEM_SETTING_INVEST_REALIZE = 19;
	public static final int SYSTEM_SETTING_L_MB_MTK1 = 20;
	public static final int SYSTEM_SETTING_L_MB_MTK2 = 21;
	public static final int SYSTEM_SETTING_PATENT = 22;
	public static final int SYSTEM_SETTING_SYSTEM_VERSION = 23;
	public static final int SYSTEM_SETTING_SYSTEM_OFFLINE_PUSH_DESCRIPTION = 24;
	public static final int ORDERSETUP = 25;
	public static final int ACTIVE_BACK = 26;
	public static final int LOGIN_HTML = 27;
	public static final int WEAR_SUPPORT_CHECK = 28;
	public static final int FINGER_TOUCH_ACCOUNT = 29;
	public static final int CLOUD_LIST_SETTING = 30;
	public static final int SECURITIES_DECLARATION = 31;
	public static final int COMMUNITY_SHARE = 32;
	public static final int NOTICEINFORMATION = 33;
	public static final int VARMODE = 34;
	public static final int PRIVACYPOLICY = 35;
	public static final int SCREENSHOT = 36;
	
	/**
	 * Loaded on the first call to either getter and then kept for the life of this instance.
	 * Because the field is protected, a subclass may set it beforehand, and then neither getter
	 * loads the configuration.
	 */
	protected Properties properties;

	/**
	 * Returns the trimmed text for a mode, using the built-in default when the configuration lacks
	 * the key. For example, CSTEL with no SYSTEM_SETTING_DEFAULT_CSTEL entry yields "0200000000".
	 * Modes with no case here, such as SCREEN or CLOUD_LIST_SETTING, fall through and give "".
	 */
	public String getDefault(final int Mode, final Context context) {

		if (null == properties) {
			properties = CommonUtility.getConfigProperties(context);
		}

		switch (Mode) {
		case CSTEL:
			return properties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL", "0200000000").trim();
		case ORDERTEL:
			// The IsNewSystemSetting resource flag picks the key and its default. When the flag is
			// set, the key ending in 2 and its shorter default are used; otherwise the original
			// key and a different default message are used.
			if (context.getResources().getBoolean(R.bool.IsNewSystemSetting)) {
				return properties.getProperty("SYSTEM_SETTING_DEFAULT_ORDERTEL2", "未設定").trim();
			} else {
				return properties.getProperty("SYSTEM_SETTING_DEFAULT_ORDERTEL", "語音下單尚未設定").trim();
			}

		// Same flag-based choice of key and default as ORDERTEL.
		case SALETEL:
			if (context.getResources().getBoolean(R.bool.IsNewSystemSetting)) {
				return properties.getProperty("SYSTEM_SETTING_DEFAULT_SALETEL2", "未設定").trim();
			} else {
				return properties.getProperty("SYSTEM_SETTING_DEFAULT_SALETEL", "營業員電話尚未設定").trim();
			}
		case DWONLOADSYSTEM:
			return properties.getProperty("SYSTEM_SETTING_DEFAULT_DWONLOAD_SYSTEM", "1.0").trim();
		// Reads the same key as the PUSHMESSAGESETTING case of getDefault_Bool, but with default
		// "" instead of "true". A missing entry therefore gives "" here and true there.
		case PUSHMESSAGESETTING:
			return properties.getProperty("SYSTEM_SETTING_DEFAULT_PUSHMESSAGESETTING", "").trim();
		case CHARGE:
			return properties.getProperty("SYSTEM_SETTING_DEFAULT_CHARGE", "INTERNET").trim();
		case MOBILEAUTHORIZE:
			return properties.getProperty("SYSTEM_SETTING_DEFAULT_MOBILEAUTHORIZE", "").trim();
		case FINANCELISTCOLUMN:
			return properties.getProperty("SYSTEM_SETTING_DEFAULT_FINANCELISTCOLUMN", "").trim();
		case PHONE:
			return properties.getProperty("SYSTEM_SETTING_DEFAULT_PHONE", "").trim();
		case FINANCELISTMODE:
			return properties.getProperty("SYSTEM_SETTING_DEFAULT_FINANCELISTMODE", "0").trim();
		case SHOWMODESETTING:
			return properties.getProperty("SYSTEM_SETTING_DEFAULT_SHOWMODESETTING", "1").trim();
		case SYSTEM_SETTING_THEME:
			return properties.getProperty("SYSTEM_SETTING_DEFAULT_THEME", "0").trim();
		case SYSTEM_SETTING_INVEST_UNREALIZE:
			return properties.getProperty("SYSTEM_SETTING_DEFAULT_INVEST_UNREALIZE", "").trim();
		case SYSTEM_SETTING_INVEST_REALIZE:
			return properties.getProperty("SYSTEM_SETTING_DEFAULT_INVEST_REALIZE", "").trim();
		case SYSTEM_SETTING_L_MB_MTK1:
			return properties.getProperty("SYSTEM_SETTING_L_MB_MTK1", "").trim();
		case SYSTEM_SETTING_L_MB_MTK2:
			return properties.getProperty("SYSTEM_SETTING_L_MB_MTK2", "").trim();
		case SYSTEM_SETTING_PATENT:
			return properties.getProperty("SYSTEM_SETTING_PATENT", "").trim();
		case SYSTEM_SETTING_SYSTEM_VERSION:
			return properties.getProperty("SYSTEM_SETTING_SYSTEM_VERSION", "").trim();
		case SYSTEM_SETTING_SYSTEM_OFFLINE_PUSH_DESCRIPTION:
			return properties.getProperty("SYSTEM_SETTING_SYSTEM_OFFLINE_PUSH_DESCRIPTION", "").trim();
		case ORDERSETUP:
			return properties.getProperty("SYSTEM_SETTING_SYSTEM_ORDER_SETUP", "").trim();
		case ACTIVE_BACK:
			return properties.getProperty("SYSTEM_SETTING_SYSTEM_ACTIVE_BACK", "").trim();
		case LOGIN_HTML:
			return properties.getProperty("SYSTEM_SETTING_SYSTEM_LOGIN_HTML", "").trim();
		}

		// Reached for any mode without a case above, including values outside 0 to 36.
		return "";
	}

	/**
	 * Boolean counterpart of getDefault. Boolean.parseBoolean gives true only for "true" in any
	 * letter case, so a configured "yes" or "1" reads as false. Modes with no case here return
	 * false.
	 */
	public boolean getDefault_Bool(final int Mode, final Context context) {
		if (null == properties) {
			properties = CommonUtility.getConfigProperties(context);
		}

		switch (Mode) {
		case CLOUD_LIST_SETTING:
			return Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_CLOUD_LIST", "true").toString().trim());
		case SCREENSHOT:
			return Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_SCREENSHOT", "true").toString().trim());
		case COMMUNITY_SHARE:
			// This value comes from the CommunityShare boolean resource, not from the properties,
			// though the properties were still loaded above.
			return context.getResources().getBoolean(R.bool.CommunityShare);
		case FINANCEINOUT:
			return Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_FINANCEINOUT", "true").toString().trim());
		case FINANCEKBAR:
			return Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_FINANCEKBAR", "false").toString().trim());
		case OFFLINEPUSHSETTING:
			return Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_OFFLINEPUSHSETTING", "false").toString().trim());
		case PUSHMESSAGESETTING:
			return Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_PUSHMESSAGESETTING", "true").toString().trim());
		case FLASHINGITEMNAMESETTING:
			return Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_FLASHINGITEMNAMESETTING", "false").toString().trim());
		case STOCK_DESCRIPTION_TAG_SETTING:
			return Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_STOCK_DESCRIPTION_TAG_SETTING", "false").toString().trim());
		case SCREEN:
			return Boolean.parseBoolean(properties.getProperty("SYSTEM_SETTING_DEFAULT_SCREEN", "true").toString().trim());
		}

		return false;
	}

	/**
	 * Turns a setting name into its mode int. mode must not be null, because the first check calls
	 * equals on it. Checks run top to bottom and the first match wins, and every check except
	 * VARMODE is case-sensitive. Unknown names fall through to CSTEL, so "Unknown" and "CSTel"
	 * both give 0.
	 */
	public int getMODE(String mode) {
		// BLACK_THEME and WHITE_THEME below both map to SYSTEM_SETTING_THEME. The L_MB checks
		// accept either the literal MTK name or one built from CommonInfo.prodID; a prodID of X
		// makes "L_MB_X1" map to SYSTEM_SETTING_L_MB_MTK1.
		if (mode.equals("CSTel"))
			return CSTEL;
		else if (mode.equals("OrderTel"))
			return ORDERTEL;
		else if (mode.equals("SaleTel"))
			return SALETEL;
		else if (mode.equals("OfflinePushSetting"))
			return OFFLINEPUSHSETTING;
		else if (mode.equals("PushMessageSetting"))
			return PUSHMESSAGESETTING;
		else if (mode.equals("DownloadSystem"))
			return DWONLOADSYSTEM;
		else if (mode.equals("Phone"))
			return PHONE;
		else if (mode.equals("Screen"))
			return SCREEN;
		else if (mode.equals("Charge"))
			return CHARGE;
		else if (mode.equals("FinanceListColumn"))
			return FINANCELISTCOLUMN;
		else if (mode.equals("FinanceInOut"))
			return FINANCEINOUT;
		else if (mode.equals("FinanceKBar"))
			return FINANCEKBAR;
		else if (mode.equals("MobileAuthorize"))
			return MOBILEAUTHORIZE;
		else if (mode.equals("FlashingItemNameSetting"))
			return FLASHINGITEMNAMESETTING;
		else if (mode.equals("ShowMode"))
			return SHOWMODESETTING;
		else if (mode.equals("FinanceListMode"))
			return FINANCELISTMODE;
		else if (mode.equals("StockDescriptionTagSetting"))
			return STOCK_DESCRIPTION_TAG_SETTING;
		else if (mode.equals("BLACK_THEME"))
			return SYSTEM_SETTING_THEME;
		else if (mode.equals("WHITE_THEME"))
			return SYSTEM_SETTING_THEME;
		else if (mode.equals("InvestUnrealizeColumn"))
			return SYSTEM_SETTING_INVEST_UNREALIZE;
		else if (mode.equals("InvestRealizeColumn"))
			return SYSTEM_SETTING_INVEST_REALIZE;
		else if (mode.equals("L_MB_MTK1") || mode.equals("L_MB_" + CommonInfo.prodID + "1"))
			return SYSTEM_SETTING_L_MB_MTK1;
		else if (mode.equals("L_MB_MTK2") || mode.equals("L_MB_" + CommonInfo.prodID + "2"))
			return SYSTEM_SETTING_L_MB_MTK2;
		else if (mode.equals("PATENT"))
			return SYSTEM_SETTING_PATENT;
		else if (mode.equals("SYSTEM_VERSION"))
			return SYSTEM_SETTING_SYSTEM_VERSION;
		else if (mode.equals("OfflinePushDescription"))
			return SYSTEM_SETTING_SYSTEM_OFFLINE_PUSH_DESCRIPTION;
		else if (mode.equals("OrderSetup"))
			return ORDERSETUP;
		else if (mode.equals("ActiveBack"))
			return ACTIVE_BACK;
		else if (mode.equals("LoginHtml"))
			return LOGIN_HTML;
		else if (mode.equals("WEARSUPPORTCHECK"))
			return WEAR_SUPPORT_CHECK;
		else if (mode.equals("FingerTouchAccount"))
			return FINGER_TOUCH_ACCOUNT;
		else if (mode.equals("CloudListSetting"))
			return CLOUD_LIST_SETTING;
		else if (mode.equals(SharePreferenceKey.SECURITIES_DECLARATION)) {
			// These two names are matched against SharePreferenceKey constants rather than
			// literals, so changing those constants changes what matches here.
			return SECURITIES_DECLARATION;
		} else if (mode.equals(SharePreferenceKey.COMMUNITY_SHARE)) {
			return COMMUNITY_SHARE;
		} else if (mode.equals("Noticeinformation")) {
			// NOTICEINFORMATION, VARMODE, PRIVACYPOLICY and SCREENSHOT have no case in getDefault,
			// which returns "" for them. SCREENSHOT is handled only by getDefault_Bool.
			return NOTICEINFORMATION;
		} else if(mode.equalsIgnoreCase("VARMODE")){
			// Case-insensitive, so "varmode" also matches.
			return VARMODE;
		} else if(mode.equals("PrivacyPolicy")){
			return PRIVACYPOLICY;
		} else if(mode.equals("ScreenshotSetting")){
			return SCREENSHOT;
		}

		// Fallback for unmatched names, indistinguishable from a real CSTel match.
		return CSTEL;
	}
}
