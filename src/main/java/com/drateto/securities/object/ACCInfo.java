/*
 * Holds the process-wide trading settings and session values in one lazily created instance, plus
 * a few static lookup tables; login code writes these through setters and screens read them back.
 * Message lookups pass straight to the Message singleton, which is loaded when an activity is set
 * or when resetMessage runs. For screen rebuilds, createBundle turns the non-static fields into
 * one JSON string by reflection, and restoreData writes values back by field name and type.
 * xorEncrypt and the getSubscribeAccount builders turn UserInfo and UserGroup accounts into
 * subscription text. clear resets only a small set of account-scoped values.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.securities.phone.login.CheckCAobserver;
import com.drateto.securities.utility.JsonUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 交易設定：登入時由 TP 設定檔（FinanceItem）與 W7003/W7005 電文填入，各畫面讀取。
 * 訊息文字由 Message（R.raw.acc_message）提供。
 */
public class ACCInfo {
	/**
	 * Assigned only by getInstance, and only while still null.
	 */
	private static ACCInfo instance;

	/** 價格檔位（市場別 -> "價位區間;..."），由 PriceScale.txt 載入 */
	public static Hashtable<String, String> PriceScale = new Hashtable<String, String>();
	/** 帳務查詢條件的選取記錄（查詢代碼 -> 選取值） */
	public static HashMap<String, String> ACCOUNTS_SAVE_SELECT = new HashMap<String, String>();
	/**
	 * Unlike ACCOUNTS_SAVE_SELECT, this map is emptied by clear(). As static fields, all of these
	 * tables are skipped by createJson and restoreJson.
	 */
	public static HashMap<String, Integer> ACCOUNTS_SAVE_SELECT_OLD = new HashMap<String, Integer>();
	/** 券商代號表（代號 -> 名稱），由 SECCODE.txt 載入 */
	public static Hashtable<String, String> SEC_CODE = new Hashtable<String, String>();
	/** 預估成本設定，TP 設定檔第 2 到 9 欄 */
	public int[] estimateSetting = new int[8];

	/**
	 * A non-null context set through setActivity also triggers loading of the message file.
	 * restoreJson has no branch for Context, so this field is never set from a bundle.
	 */
	private Context mActivity;
	private String[] mIPXConnectMap;
	/**
	 * Both are set together by setXOREncrypt. The key is the product ID string held at that
	 * moment, so a later setTPProdID does not change it.
	 */
	private boolean mXOREncrypt = false;
	private String mXORKey = "";
	/**
	 * Final Hashtable of query start and end dates. restoreJson has no Hashtable branch, so saved
	 * dates exist only in memory, and clear() empties them.
	 */
	private final Hashtable<String, String> mAccountsSavedDate = new Hashtable<String, String>();
	private final Hashtable<String, String[][]> mSecuritiesBranchInfo = new Hashtable<String, String[][]>();
	private String mMenuCode = "";
	private String mMenuName = "";
	/**
	 * Kept free of duplicates by registerDataSetObserver and dropped all at once by clear().
	 */
	private final List<CheckCAobserver> mCheckCAobservers = new ArrayList<CheckCAobserver>();

	/**
	 * Public fields like this one are read and written directly by callers, and they are saved and
	 * restored by name just like the private ones.
	 */
	public int AC_Mode = 2;
	public boolean BTN_CADOWNLOAD_STATE = false;
	public boolean BTN_CAUPLOAD_STATE = false;
	/**
	 * Reset to empty by clear(), together with ServerCHKCODE and TPUniqueAccount.
	 */
	public String CHKCODE = "";
	public String CSKEY = "";
	public int FSCA_UPLOAD_PassLengthLimit = 0;
	public boolean FUNTINVEST_ENABLE = false;
	public int HIDEID_COUNT = 4;
	public boolean HIDEID_REMOVE_ALL = false;
	public boolean LOGIN_PW_LIMIT = false;
	public int LOGIN_PW_LIMIT_MAX = 0;
	public int LOGIN_PW_LIMIT_MIN = 0;
	public int Login_7005_Mode = 0;
	public boolean MatchWithCHKCODE = true;
	public int MinCharge = 0;
	public boolean SCREEN_ON = false;
	public String ServerCHKCODE = "";
	public String TPUniqueAccount = "";
	public boolean USE_SUN_NEW_FIRST_LOGIN = false;
	public boolean accountListUseNewIcon = false;
	/**
	 * The only double field; restoreJson reads it back through its double branch.
	 */
	public double charge = 0;
	public int dateShowMode = 0;
	public boolean enableFakeAppValidate = false;
	public boolean forceCleanGOFault = false;
	public int getNewsCount = 0;
	public String goSearchItemText = "";
	public int goSearchMarketSelect = 0;
	public boolean hideUnusePersonalList = false;
	public boolean isAccountsToPersonalInfo = false;
	public boolean isActiveBackNew = false;
	public boolean isCGIgnoreBase64 = false;
	public boolean isCHTCANOGK = false;
	public boolean isEstimateCost = false;
	public boolean isFSCAState = false;
	public boolean isFirst_ETF_limit = false;
	public boolean isGenkeyMode = false;
	public boolean isInSystem = false;
	public boolean isLongTouchShowPw = false;
	public boolean isMergeOverseasFutureAndOptionList = false;
	public boolean isMessageAddAccount = false;
	public boolean isORDER_PASSWORD_STATUS_CHANGE = false;
	public boolean isOnlyShowPersonalInfo = false;
	public boolean isOrderPwShow = false;
	public boolean isPayExplain = false;
	public boolean isPwShow = false;
	public boolean isROC_CA_BIRTHDAY = false;
	public boolean isShowCustomList = true;
	public boolean isShowMPMsg = false;
	public boolean isShowSOTradeLoanInfo = false;
	public boolean isTrail = false;
	public boolean isTrimZero = false;
	public boolean isUSE_W9907_AUTOSYNC = false;
	public boolean isUSE_W9907_SYNC = false;
	public boolean isUpdateGenkeyBirthday = false;
	public boolean isUsingAccountsV2 = false;
	public boolean isV3Map = false;
	public boolean isVoteDebug = false;
	public boolean isVoteWeb = false;
	public boolean isW7006 = false;
	public boolean is_ETF_Goup = false;
	/**
	 * Array, Hashtable and String[][] settings from here on are stored and returned by reference.
	 * restoreJson rebuilds String[], int[] and long[] from JSON arrays but leaves Hashtable and
	 * String[][] fields as they are.
	 */
	private String[] mACCOUNT_AUTO_REQUERY = null;
	private String[] mACC_QUERY_SAVE = null;
	private boolean mACTIVE = false;
	private boolean mACTIVE_MSG_DEAL = false;
	private boolean mACTIVE_MSG_ORDER = false;
	private boolean mACTIVE_POP_MSG = false;
	private int mACTIVE_POP_MSG_DURATION = 0;
	private boolean mAC_SEQUENCE = false;
	private String mAPID = "";
	private String mAPSOURCE = "";
	private boolean mAccountSaveDatePeriod = false;
	private boolean mAccount_TradeMenu = false;
	private String mActionCallbackStatus = "";
	private String[] mActionCallbackStatus1 = null;
	private Hashtable<String, String> mAreaList = null;
	private boolean mAutoGetCA = false;
	private String[] mAutoLogoutItem = null;
	private long[] mAutoLogoutTime = null;
	private Hashtable<String, String[][]> mBIDList = null;
	private String mBSMODE = "0";
	private boolean mBTN_CADEL_STATE = false;
	private boolean mBTN_CAPW_STATE = false;
	private boolean mCAEX = false;
	private boolean mCAPW = false;
	private String mCATYPE = "";
	private boolean mCA_ACTIVE_MSG = false;
	private boolean mCA_BIRTHDAY = false;
	private int mCA_GENKEY_INPUT_MODE = 0;
	/**
	 * Defaults such as 2048 here, 5000 and 8000 for the half-transparent times, 1000 for the
	 * fast-click interval and 5 for the account maximum hold until a setter or restoreJson
	 * overwrites them.
	 */
	private int mCA_KEY_SIZE = 2048;
	private int mCA_PW_INPUT_TYPE = 0;
	private boolean mCA_PW_LIMIT = false;
	private int mCA_PW_LIMIT_MAX = 0;
	private int mCA_PW_LIMIT_MIN = 0;
	private boolean mCHTCAGenKey = false;
	private String mCTY_ELECBILL_URL = "";
	private String mCTY_EditProfileUrl = "";
	private String mCTY_OrderServiceUrl = "";
	private String mCTY_SignOnlineUrl = "";
	private String mCaTypeForOrder = "";
	private String mChangePassWordState = null;
	private String mClientIP = "";
	private boolean mCostPrice = false;
	private int mDEFAULT_AUTO_LOGOUT_INDEX = 0;
	private boolean mDELETE_OVER_MAX_ACCOUNTS = false;
	private boolean mDayTradeAnotherTextFlag = false;
	private String mDayTradeFirstSellPic = "";
	private String mDayTradeMsgInConfirm = "";
	private String mDayTradePic = "";
	private boolean mDealTurnOn = false;
	private boolean mDealVibrateTurnOn = false;
	private boolean mDealVideoTurnOn = false;
	private String[] mDontConnectOSFList = null;
	private boolean mEMORDER_ESTIMATE = false;
	private boolean mEMSTATE = false;
	private boolean mEOUseTPWD = false;
	private String mESUN_NewsUrl = "";
	private String mESUN_forgetMPUrl = "";
	private boolean mEnableVIP = false;
	private boolean mEnforceLoginType = false;
	private boolean mFBSInfo = false;
	private boolean mFBSOTP = false;
	private String mFBS_robot_url = "";
	private boolean mFINGER_TOUCH = false;
	private boolean mFINGER_TOUCH_Samsung = false;
	private Hashtable<String, String> mFOIDTRAN = null;
	private boolean mFO_POPULAR = false;
	private boolean mFO_STOP = false;
	private boolean mFO_TOUCH = false;
	private boolean mFO_TOUCH_FUTURES = false;
	private boolean mFO_TOUCH_OPTION = false;
	private int mFSCA_GENKEY_HASH = 0;
	private int mFSCA_GENKEY_MODE = 0;
	private String mFTIME = "";
	private boolean mFirstBuyAlertFlag = false;
	private boolean mFirstBuyFlag = false;
	private boolean mFirstSellAlertFlag = false;
	private boolean mFirstSellFlag = false;
	private boolean mFoOpenAccountSmartorder = false;
	private boolean mForceFirstSellFlag = false;
	private String mForwardFuncId = "";
	private boolean mFuture_Short = false;
	private String mGOSaveMarketype = "";
	private boolean mGO_SAVE_TEMP = false;
	private boolean mGetCAStatus = false;
	private int mHALF_TRANSPARENT_TIME = 5000;
	private int mHALF_TRANSPARENT_TIME_DEAL = 8000;
	private boolean mHIDEID = false;
	private String[] mHIDE_ACC_QUERY = null;
	private boolean mHIDE_PERSONAL_ID = false;
	private boolean mHNSOTP = false;
	private String mHNS_ECounter_URL = "";
	private String mHNS_FC_URL = "";
	private boolean mHasOverseasAccounts = false;
	private boolean mHideBirthday = false;
	private boolean mIS_SHOW_ALERT_ROOT_MSG = false;
	private String mInputUserID = "";
	private boolean mIntoBG = false;
	private long mIntoBGTime = 0;
	private boolean mIntoInputOrderMode = false;
	private boolean mIsVIPconnect = false;
	private boolean mKEEP_ORDER = false;
	private String mKeyInAC = "";
	private String mKeyInBID = "";
	private int mLASTMYVIEW = 0;
	private boolean mLOGIN_COMBINE_ACCOUNT_ID = false;
	private String[] mLOGIN_OPTION_DATA = null;
	private boolean mLOGIN_TRY_SHOW = false;
	private String mLOGIN_TRY_URL = "";
	private int mLoginMode = 0;
	private boolean mLoginOpenAPP = false;
	private boolean mLoginPwdExpired = false;
	private int mLoginType = 0;
	private boolean mLogin_7005 = false;
	private boolean mMAM = false;
	private boolean mMAM_CAP = false;
	private boolean mMAM_SINGLE = false;
	private String[] mMARGIN_TYPE_ENABLE = null;
	private String[] mMARGIN_TYPE_PARAM = null;
	private boolean mMOVE_OLD_CATALBE_TO_NEW_CATABLE = false;
	private int mMULTI_ACCOUNTS_MAX = 5;
	private boolean mMuitiFinger = false;
	private boolean mMultiAccountLoginProcess = false;
	private boolean mMultiSecurities = false;
	private boolean mNEWCG = false;
	private boolean mNEWCGNoGK = false;
	private boolean mNewAccountPopupWindow = false;
	private boolean mNewActiveMessage = false;
	private boolean mNoIntoMenu = false;
	private boolean mOPENCA = false;
	private String[] mORDER_SETUP_ENABLE = null;
	private boolean mORDER_SETUP_FLAG = false;
	private String mORDER_SETUP_MODE = "0";
	private String[] mORDER_SETUP_PARAM = null;
	private String[] mORDER_STOP_MARKETTYPE = null;
	private boolean mORDER_VOICE = false;
	private boolean mOVERDAY = false;
	private boolean mOldGCCA = false;
	private boolean mOpenAutoLogout = false;
	private boolean mOpenOddLotTrading = false;
	private boolean mOpenStockMatching = false;
	private String mOrderSetupStatus = "";
	private boolean mOrderTurnOn = false;
	private boolean mOrderVibrateTurnOn = false;
	private boolean mOrderVideoTurnOn = false;
	private String mOtpAuthNotesText = "";
	private boolean mPNUM = false;
	private boolean mPRSInfo = false;
	private boolean mPWDMD5 = false;
	private boolean mPW_KEY_LIMIT = false;
	private boolean mPW_KEY_UNLIMIT_OLD = false;
	private boolean mPW_LIMIT = false;
	private int mPW_LIMIT_MAX = 0;
	private int mPW_LIMIT_MIN = 0;
	private String mPW_RULE = "";
	private boolean mPW_RULE_BTN_GONE = false;
	private boolean mPassMothed = false;
	private String mPhoneIP = "";
	private String mPortalMode = "";
	private int mPreventFastClickInterval = 1000;
	private String mProductName = "";
	private boolean mPwdCenterStatus = false;
	private String mRE_QUERY = "";
	private boolean mRelogin = false;
	private boolean mSALE_TEL_ORDER = false;
	private boolean mSAVEPW = false;
	private boolean mSECOPTION = false;
	private String mSERVICE_SETUP_TEL = "";
	private boolean mSIGNFLAG = false;
	private boolean mSIGNSPACE = false;
	private boolean mSMFLAG = false;
	private boolean mSTOCK_EO_ORDER_BUTTONS = false;
	private boolean mSTOCK_FO_FUTURE_ORDER_BUTTONS = false;
	private boolean mSTOCK_FO_OPTION_ORDER_BUTTONS = false;
	private boolean mSTOCK_GO_ORDER_BUTTONS = false;
	private boolean mSTOCK_HIDE_INPUT = false;
	private boolean mSTOCK_ORDER_BUTTONS = false;
	private int mSecuritiesAccountLength = 0;
	private String[][] mSecuritiesBranchCity = null;
	private String mSecuritiesName = "";
	private String mSecuritySingle = "";
	private boolean mSendCostExplanationLog = false;
	private boolean mShowAccName = false;
	private boolean mShowBranchName = false;
	private boolean mShowConfirmViewSwitch = false;
	private boolean mShowDayTradeInConfirm = false;
	private boolean mShowDayTradeMsg = false;
	private boolean mShowMsgBySymbol = false;
	private boolean mShow_withdraw_MSG = false;
	private String mSignDoubleAuth = "";
	private String mSimpleSN = "";
	private String mSingle_AC = "";
	private String mSingle_BID = "";
	private boolean mSoOpenAccountSmartorder = false;
	private String mSubscribeAccount = "";
	private String[] mTEMPDATA = null;
	private boolean mTPHttpsProtocol = false;
	private String mTPProdID = "";
	private String mTPUniqueID = "";
	private boolean mTWCAMode = false;
	private boolean mTWCA_GENKEY = false;
	private boolean mTWCA_GENKEY_LOGINPW = false;
	private boolean mTWCA_GENKEY_LOGINPW_BIRTHDAY = false;
	private boolean mTWCA_REG = false;
	private boolean mTWCA_SINGLE = false;
	private boolean mTWGETCA = false;
	private boolean mTW_GENKEY_ACCOUNT_HIDE = false;
	private boolean mTendyInfo = false;
	private String[] mURL_ORDER_DATA = null;
	private String mURL_ORDER_TYPE = "";
	private boolean mUseCustomFonts = false;
	private boolean mUseNewFSCADB = false;
	private String mVAR = "";
	private String mVARCOMM = "";
	private String[] mVOICE_ORDER_NAME = null;
	private String[] mVOICE_ORDER_TEL = null;
	private String mW9904 = "";
	private String mW9905 = "";
	private String m_MCDefault = "";
	private boolean mcanGetCA = false;
	private boolean mcheckOverseasConnectionWithAccount = false;
	private boolean mdontCheckCADate = false;
	private String mgeturlcallappCode = "";
	private String mgeturlcallappPARAM = "";
	private boolean mhasOverseasAccounts = false;
	private boolean mhasSellStockForRepayment = false;
	private boolean mneedShowAlertText = false;
	private boolean mneedShowPriceText = false;
	private boolean mneedShowWarning_US = false;
	private boolean mopenGetCA = false;
	public boolean showPersonalInfo = false;
	public boolean subscription_caaply = false;
	public boolean use7003Name = false;
	public boolean use7005Name = false;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private ACCInfo() {
	}

	public static ACCInfo getInstance() {
		// Double-checked: the unsynchronised test skips the lock once the instance exists, and the
		// second test under the class lock stops two threads from both constructing one.
		if (instance == null) {
			synchronized (ACCInfo.class) {
				if (instance == null) {
					instance = new ACCInfo();
				}
			}
		}
		return instance;
	}

	// ---- 訊息 ----

	public static String getMessage(String key) {
		// Message lookups delegate to the Message singleton. Unlike getMessageWithDefaultString,
		// these overloads do not call ensureMessageLoaded first.
		return Message.getInstance().getMessage(key);
	}

	public static String getMessage(String key, String M0) {
		return Message.getInstance().getMessage(key, M0);
	}

	public static String getMessage(String key, String M0, String M1) {
		return Message.getInstance().getMessage(key, M0, M1);
	}

	/** M[0]、M[1] 依序填入訊息的 [M0]、[M1] */
	public static String getMessage(String key, String[] M) {
		// Only the first two entries are used, and missing ones are passed as null; for example
		// {"A"} becomes getMessage(key, "A", null). A null array throws NullPointerException.
		return Message.getInstance().getMessage(key, M.length > 0 ? M[0] : null, M.length > 1 ? M[1] : null);
	}

	public String getMessageWithDefaultString(String key, String defaultString) {
		// Unlike the other lookups, this one first asks Message to ensure its file is loaded.
		Message.getInstance().ensureMessageLoaded();
		return Message.getInstance().getMessageWithDefaultString(key, defaultString);
	}

	public boolean containMessageKey(String key) {
		return Message.getInstance().containMessageKey(key);
	}

	public void loadMessage(String fileName) {
		// Loads the named file into Message. setActivity and resetMessage both use
		// acc_message.properties.
		Message.getInstance().loadMessage(fileName);
	}

	public void clearMessage() {
		Message.getInstance().clearMessage();
	}

	/** 清除後重新載入訊息檔 */
	public void resetMessage() {
		Message.getInstance().clearMessage();
		Message.getInstance().loadMessage("acc_message.properties");
	}

	public void replaceMessage(String key, String value) {
		Message.getInstance().replaceMessage(key, value);
	}

	// ---- Context ----

	public void setActivity(Context activity) {
		mActivity = activity;
		// A null context only clears the reference, while each non-null call reloads
		// acc_message.properties.
		if (activity != null) {
			Message.getInstance().loadMessage("acc_message.properties");
		}
	}

	public Context getActivity() {
		// Null until setActivity runs, and again after setActivity(null).
		return mActivity;
	}

	// ---- 查詢日期 ----

	/** type: "S" 起日, "E" 迄日 */
	public void setAccountsSavedDate(String type, String date) {
		// A null date removes the entry because Hashtable cannot hold null values. A null type
		// throws NullPointerException on either path.
		if (date == null) {
			mAccountsSavedDate.remove(type);
		} else {
			mAccountsSavedDate.put(type, date);
		}
	}

	public String getAccountsSavedDate(String type) {
		// Returns null for a type never stored, or for one removed by a null date.
		return mAccountsSavedDate.get(type);
	}

	// ---- 分公司 ----

	public void setSecuritiesBranchInfo(String city, String[][] branches) {
		// Replaces any earlier entry for the city. A null city or branch array throws
		// NullPointerException, since Hashtable rejects nulls.
		mSecuritiesBranchInfo.put(city, branches);
	}

	public String[][] getSecuritiesBranchInfo(String city) {
		return mSecuritiesBranchInfo.get(city);
	}

	/** 產品的分公司清單：[i][0] 代號, [i][1] 名稱 */
	public String[][] getBIDList(String prodID) {
		// Both checks are needed: the table may not be set yet, and Hashtable.get(null) throws
		// NullPointerException.
		return mBIDList == null || prodID == null ? null : mBIDList.get(prodID);
	}

	/** 券商專區選取的功能代碼與名稱 */
	public void setName(String code, String name) {
		mMenuCode = code;
		mMenuName = name;
	}

	/** 競價拍賣使用的券商代號：代號表中名稱等於券商名稱（沒有時為產品代碼）者 */
	public String getMAP_AUCTION(String prodID) {
		// Falls back to prodID only when the securities name is null or empty.
		String name = TextUtils.isEmpty(mSecuritiesName) ? prodID : mSecuritiesName;
		for (java.util.Map.Entry<String, String> entry : SEC_CODE.entrySet()) {
			// Matches on either the name or the code and returns the first hit in Hashtable order,
			// which is unspecified. For example, with SEC_CODE {"1234" -> "Alpha"}, a securities
			// name of "Alpha", or an empty name with prodID "1234", both give "1234".
			if (entry.getValue().equals(name) || entry.getKey().equals(name)) {
				return entry.getKey();
			}
		}
		// No match returns an empty string, not null.
		return "";
	}

	// ---- IPX ----

	public void setIPXConnectMap(String[] map) {
		mIPXConnectMap = map;
	}

	public String[] getIpxMap() {
		return mIPXConnectMap;
	}

	// ---- XOR 加密（推播帳號） ----

	/** 開啟帳號 XOR 加密，金鑰為產品代碼 */
	public void setXOREncrypt(Context context) {
		// The key is taken from the product ID at this moment, so call this after setTPProdID. An
		// empty product ID leaves xorEncrypt and xorDecrypt returning their input unchanged.
		mXOREncrypt = true;
		mXORKey = getTPProdID();
	}

	/** 每個字元與金鑰字元 XOR 後以兩位十六進位輸出；未開啟時原字串傳回 */
	public String xorEncrypt(String text) {
		if (!mXOREncrypt || TextUtils.isEmpty(text) || TextUtils.isEmpty(mXORKey)) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			// The key repeats over the text; for example text "A" (0x41) with key "B" (0x42) gives
			// 0x03 and the output "03". Only the low 8 bits of each XOR are kept, so xorDecrypt
			// restores the text only when text and key characters are below 0x100.
			int c = text.charAt(i) ^ mXORKey.charAt(i % mXORKey.length());
			sb.append(String.format("%02X", c & 0xFF));
		}
		return sb.toString();
	}

	public String xorDecrypt(String text) {
		// Returns the input unchanged when encryption is off, the text or key is empty, the length
		// is odd, or, in the loop below, any pair is not hex.
		if (!mXOREncrypt || TextUtils.isEmpty(text) || TextUtils.isEmpty(mXORKey) || (text.length() % 2) != 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < text.length() / 2; i++) {
				int c = Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
				// Reverses xorEncrypt pair by pair: "03" with key "B" gives 0x03 ^ 0x42 = 0x41,
				// that is "A".
				sb.append((char) (c ^ mXORKey.charAt(i % mXORKey.length())));
			}
		} catch (NumberFormatException e) {
			return text;
		}
		return sb.toString();
	}

	// ---- 推播訂閱 ----

	/**
	 * 推播訂閱電文："MSG\r\n" 之後每行一個訂閱代碼：身分證字號，以及每個帳號的分公司+帳號
	 */
	public String getSubscribeAccount(UserInfo userInfo) {
		// Every line ends with CR LF, and a null userInfo yields just the header. For example,
		// with encryption off, ID "X1" and one account with BID "01" and AC "234" give MSG, X1 and
		// 01234, each on its own line. The result is also cached in mSubscribeAccount.
		StringBuilder sb = new StringBuilder("MSG\r\n");
		if (userInfo != null) {
			// A null or empty ID adds no ID line, while each account in the list adds one line.
			if (!TextUtils.isEmpty(userInfo.getID())) {
				sb.append(xorEncrypt(userInfo.getID())).append("\r\n");
			}
			List<UserDetailInfo> list = userInfo.getAllAccountList();
			if (list != null) {
				for (UserDetailInfo detail : list) {
					// Branch code and account are joined before encryption, so they are encoded as
					// one string.
					sb.append(xorEncrypt(detail.getBID() + detail.getAC())).append("\r\n");
				}
			}
		}
		mSubscribeAccount = sb.toString();
		return mSubscribeAccount;
	}

	/** 最近一次送出的訂閱電文 */
	public String getSubscribeAccount() {
		return mSubscribeAccount;
	}

	/** 所有已登入（isLogin 為 false 時為全部）使用者的訂閱電文 */
	public String getSubscribeAccount(boolean isLogin) {
		StringBuilder sb = new StringBuilder("MSG\r\n");
		// Each inner call also overwrites mSubscribeAccount, which is set again to the combined
		// text once the loop ends.
		for (UserInfo userInfo : UserGroup.getInstance().getAllUserList()) {
			if (isLogin && !userInfo.isLogin()) {
				continue;
			}
			// replaceFirst removes the per-user header so the combined text carries only the one
			// added above. With no users the result is just the header line.
			sb.append(getSubscribeAccount(userInfo).replaceFirst("MSG\r\n", ""));
		}
		mSubscribeAccount = sb.toString();
		return mSubscribeAccount;
	}

	// ---- 憑證檢查 ----

	public void registerDataSetObserver(CheckCAobserver observer) {
		// contains uses equals, so an observer already present is not added twice. Only clear()
		// empties the list.
		if (!mCheckCAobservers.contains(observer)) {
			mCheckCAobservers.add(observer);
		}
	}

	// ---- 保存與還原（畫面重建） ----

	public Bundle createBundle() {
		Bundle bundle = new Bundle();
		// The whole state travels as one JSON string under the key "json", which restoreData reads
		// back.
		bundle.putString("json", createJson(bundle).toString());
		return bundle;
	}

	public JSONObject createJson(Bundle outState) {
		JSONObject json = new JSONObject();
		// getDeclaredFields covers the private and public fields declared in this class, and each
		// JSON key is the field's name. Renaming a field therefore loses its value when a bundle
		// written before the rename is restored.
		Field[] fields = ACCInfo.class.getDeclaredFields();
		for (Field f : fields) {
			// Static tables such as SEC_CODE and PriceScale are skipped here and in restoreJson.
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				f.setAccessible(true);
				// A field whose value JsonUtility cannot write is silently left out, because the
				// exception is swallowed.
				JsonUtility.createJson(f.get(this), f.getType(), json, f.getName());
			} catch (Exception e) {
			}
		}
		return json;
	}

	public void restoreData(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		try {
			// A bundle without "json" falls back to "{}", which restores nothing. A parse failure
			// is swallowed and leaves every field as it was.
			restoreJson(new JSONObject(bundle.getString("json", "{}")), bundle);
		} catch (Exception e) {
		}
	}

	public void restoreJson(JSONObject json, Bundle bundle) {
		Field[] fields = ACCInfo.class.getDeclaredFields();
		for (Field f : fields) {
			// A key absent from the JSON leaves the field at its current value, not at its
			// declared default.
			if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName())) {
				continue;
			}
			// The try is per field, so a type mismatch, such as a string saved where a boolean is
			// now declared, skips only that field.
			try {
				f.setAccessible(true);
				Class<?> c = f.getType();
				String name = f.getName();
				// Only boolean, int, long, double, String, String[], int[] and long[] fields are
				// written back. Other types, such as Hashtable, String[][], List and Context, are
				// skipped.
				if (c == boolean.class) {
					f.setBoolean(this, json.getBoolean(name));
				} else if (c == int.class) {
					f.setInt(this, json.getInt(name));
				} else if (c == long.class) {
					f.setLong(this, json.getLong(name));
				} else if (c == double.class) {
					f.setDouble(this, json.getDouble(name));
				} else if (c == String.class) {
					f.set(this, json.getString(name));
				} else if (c == String[].class) {
					// Arrays are rebuilt element by element from the JSON array, so the restored
					// field is a new array of the same length.
					JSONArray array = json.getJSONArray(name);
					String[] data = new String[array.length()];
					for (int i = 0; i < data.length; i++) {
						data[i] = array.getString(i);
					}
					f.set(this, data);
				} else if (c == int[].class) {
					JSONArray array = json.getJSONArray(name);
					int[] data = new int[array.length()];
					for (int i = 0; i < data.length; i++) {
						data[i] = array.getInt(i);
					}
					f.set(this, data);
				} else if (c == long[].class) {
					JSONArray array = json.getJSONArray(name);
					long[] data = new long[array.length()];
					for (int i = 0; i < data.length; i++) {
						data[i] = array.getLong(i);
					}
					f.set(this, data);
				}
			} catch (Exception e) {
			}
		}
	}

	/** 登出時清除帳號相關暫存 */
	public void clear() {
		// Leaves ACCOUNTS_SAVE_SELECT, the other static tables and the configuration flags
		// untouched. Only these account-scoped values are reset: the strings to empty and the temp
		// data to null.
		mAccountsSavedDate.clear();
		ACCOUNTS_SAVE_SELECT_OLD.clear();
		mCheckCAobservers.clear();
		mTEMPDATA = null;
		mKeyInAC = "";
		mKeyInBID = "";
		TPUniqueAccount = "";
		ServerCHKCODE = "";
		CHKCODE = "";
	}

	// ---- 設定值 ----

	public boolean SendCostExplanationLog() {
		// The getters from here on return the stored value itself. A caller that modifies a
		// returned array or table changes the setting.
		return mSendCostExplanationLog;
	}

	public boolean canGetCA() {
		return mcanGetCA;
	}

	public boolean checkOverseasConnectionWithAccount() {
		return mcheckOverseasConnectionWithAccount;
	}

	public boolean dontCheckCADate() {
		return mdontCheckCADate;
	}

	public String[] getACC_QUERY_SAVE() {
		return mACC_QUERY_SAVE;
	}

	public boolean getACTIVE_MSG_DEAL() {
		return mACTIVE_MSG_DEAL;
	}

	public boolean getACTIVE_MSG_ORDER() {
		return mACTIVE_MSG_ORDER;
	}

	public int getACTIVE_POP_MSG_DURATION() {
		return mACTIVE_POP_MSG_DURATION;
	}

	public boolean getAC_SEQUENCE() {
		return mAC_SEQUENCE;
	}

	public String getAPID() {
		return mAPID;
	}

	public String getAPSOURCE() {
		return mAPSOURCE;
	}

	public boolean getAccountSaveDatePeriod() {
		return mAccountSaveDatePeriod;
	}

	public String[] getAutoLogoutItem() {
		// Returned as stored. restoreJson refills this and the getAutoLogoutTime array from their
		// JSON arrays.
		return mAutoLogoutItem;
	}

	public long[] getAutoLogoutTime() {
		return mAutoLogoutTime;
	}

	public String getBSMODE() {
		return mBSMODE;
	}

	public boolean getBTN_CADEL_STATE() {
		return mBTN_CADEL_STATE;
	}

	public boolean getBTN_CAPW_STATE() {
		return mBTN_CAPW_STATE;
	}

	public boolean getCAEX() {
		return mCAEX;
	}

	public boolean getCAPW() {
		return mCAPW;
	}

	public String getCATYPE() {
		return mCATYPE;
	}

	public boolean getCA_BIRTHDAY() {
		return mCA_BIRTHDAY;
	}

	public int getCA_GENKEY_INPUT_MODE() {
		return mCA_GENKEY_INPUT_MODE;
	}

	public int getCA_KEY_SIZE() {
		return mCA_KEY_SIZE;
	}

	public int getCA_PW_INPUT_TYPE() {
		return mCA_PW_INPUT_TYPE;
	}

	public boolean getCA_PW_LIMIT() {
		return mCA_PW_LIMIT;
	}

	public int getCA_PW_LIMIT_MAX() {
		return mCA_PW_LIMIT_MAX;
	}

	public int getCA_PW_LIMIT_MIN() {
		return mCA_PW_LIMIT_MIN;
	}

	public boolean getCHTCAGenKey() {
		return mCHTCAGenKey;
	}

	public String getCaTypeForOrder() {
		return mCaTypeForOrder;
	}

	public String getChangePassWordState() {
		// Null until setChangePassWordState or restoreJson sets it, unlike most String settings,
		// which start empty.
		return mChangePassWordState;
	}

	public String getClientIP() {
		return mClientIP;
	}

	public boolean getCostPrice() {
		return mCostPrice;
	}

	public int getDEFAULT_AUTO_LOGOUT_INDEX() {
		return mDEFAULT_AUTO_LOGOUT_INDEX;
	}

	public boolean getDayTradeAnotherTextFlag() {
		return mDayTradeAnotherTextFlag;
	}

	public String getDayTradeFirstSellPic() {
		return mDayTradeFirstSellPic;
	}

	public String getDayTradeMsgInConfirm() {
		return mDayTradeMsgInConfirm;
	}

	public String getDayTradePic() {
		return mDayTradePic;
	}

	public String[] getDontConnectOSFList() {
		return mDontConnectOSFList;
	}

	public boolean getEMSTATE() {
		return mEMSTATE;
	}

	public boolean getEnforceLoginType() {
		return mEnforceLoginType;
	}

	public boolean getFINGER_TOUCH() {
		return mFINGER_TOUCH;
	}

	public boolean getFINGER_TOUCH_Samsung() {
		return mFINGER_TOUCH_Samsung;
	}

	public Hashtable<String, String> getFOIDTRAN() {
		return mFOIDTRAN;
	}

	public boolean getFO_STOP() {
		return mFO_STOP;
	}

	public int getFSCA_GENKEY_HASH() {
		return mFSCA_GENKEY_HASH;
	}

	public int getFSCA_GENKEY_MODE() {
		return mFSCA_GENKEY_MODE;
	}

	public String getFTIME() {
		return mFTIME;
	}

	public boolean getFirstBuyFlag() {
		return mFirstBuyFlag;
	}

	public boolean getFirstSellAlertFlag() {
		return mFirstSellAlertFlag;
	}

	public boolean getFirstSellFlag() {
		return mFirstSellFlag;
	}

	public boolean getForceFirstSellFlag() {
		return mForceFirstSellFlag;
	}

	public String getGOSaveMarketype() {
		return mGOSaveMarketype;
	}

	public boolean getGO_SAVE_TEMP() {
		return mGO_SAVE_TEMP;
	}

	public int getHALF_TRANSPARENT_TIME() {
		return mHALF_TRANSPARENT_TIME;
	}

	public int getHALF_TRANSPARENT_TIME_DEAL() {
		return mHALF_TRANSPARENT_TIME_DEAL;
	}

	public boolean getHIDEID() {
		return mHIDEID;
	}

	public String[] getHIDE_ACC_QUERY() {
		return mHIDE_ACC_QUERY;
	}

	public boolean getHIDE_PERSONAL_ID() {
		return mHIDE_PERSONAL_ID;
	}

	public boolean getHideBirthday() {
		return mHideBirthday;
	}

	public String getInputUserID() {
		return mInputUserID;
	}

	public boolean getIntoBG() {
		return mIntoBG;
	}

	public long getIntoBGTime() {
		return mIntoBGTime;
	}

	public boolean getIsVIPconnect() {
		return mIsVIPconnect;
	}

	public String getKeyInAC() {
		// Empty again after clear(), which also resets the value getKeyInBID returns.
		return mKeyInAC;
	}

	public String getKeyInBID() {
		return mKeyInBID;
	}

	public int getLASTMYVIEW() {
		return mLASTMYVIEW;
	}

	public int getLoginType() {
		return mLoginType;
	}

	public boolean getMAM() {
		return mMAM;
	}

	public boolean getMAM_CAP() {
		return mMAM_CAP;
	}

	public String[] getMARGIN_TYPE_ENABLE() {
		return mMARGIN_TYPE_ENABLE;
	}

	public String[] getMARGIN_TYPE_PARAM() {
		return mMARGIN_TYPE_PARAM;
	}

	public boolean getMuitiFinger() {
		return mMuitiFinger;
	}

	public boolean getNEWCG() {
		return mNEWCG;
	}

	public boolean getNEWCGNoGK() {
		return mNEWCGNoGK;
	}

	public boolean getNoIntoMenu() {
		return mNoIntoMenu;
	}

	public boolean getOPENCA() {
		return mOPENCA;
	}

	public String[] getORDER_SETUP_ENABLE() {
		return mORDER_SETUP_ENABLE;
	}

	public boolean getORDER_SETUP_FLAG() {
		return mORDER_SETUP_FLAG;
	}

	public String getORDER_SETUP_MODE() {
		return mORDER_SETUP_MODE;
	}

	public String[] getORDER_SETUP_PARAM() {
		return mORDER_SETUP_PARAM;
	}

	public String[] getORDER_STOP_MARKETTYPE() {
		return mORDER_STOP_MARKETTYPE;
	}

	public boolean getORDER_VOICE() {
		return mORDER_VOICE;
	}

	public boolean getOVERDAY() {
		return mOVERDAY;
	}

	public boolean getOldGCCA() {
		return mOldGCCA;
	}

	public boolean getOpenAutoLogout() {
		return mOpenAutoLogout;
	}

	public boolean getPW_KEY_LIMIT() {
		return mPW_KEY_LIMIT;
	}

	public boolean getPW_KEY_UNLIMIT_OLD() {
		return mPW_KEY_UNLIMIT_OLD;
	}

	public boolean getPW_LIMIT() {
		return mPW_LIMIT;
	}

	public int getPW_LIMIT_MAX() {
		return mPW_LIMIT_MAX;
	}

	public int getPW_LIMIT_MIN() {
		return mPW_LIMIT_MIN;
	}

	public String getPW_RULE() {
		return mPW_RULE;
	}

	public boolean getPW_RULE_BTN_GONE() {
		return mPW_RULE_BTN_GONE;
	}

	public String getPhoneIP() {
		return mPhoneIP;
	}

	public int getPreventFastClickInterval() {
		return mPreventFastClickInterval;
	}

	public String getProductName() {
		return mProductName;
	}

	public boolean getSALE_TEL_ORDER() {
		return mSALE_TEL_ORDER;
	}

	public boolean getSECOPTION() {
		return mSECOPTION;
	}

	public String getSERVICE_SETUP_TEL() {
		return mSERVICE_SETUP_TEL;
	}

	public boolean getSMFLAG() {
		return mSMFLAG;
	}

	public boolean getSTOCK_HIDE_INPUT() {
		return mSTOCK_HIDE_INPUT;
	}

	public int getSecuritiesAccountLength() {
		return mSecuritiesAccountLength;
	}

	public String getSecuritiesName() {
		return mSecuritiesName;
	}

	public String getSecuritySingle() {
		return mSecuritySingle;
	}

	public boolean getShowAccName() {
		return mShowAccName;
	}

	public boolean getShowBranchName() {
		return mShowBranchName;
	}

	public boolean getShowDayTradeInConfirm() {
		return mShowDayTradeInConfirm;
	}

	public boolean getShowDayTradeMsg() {
		return mShowDayTradeMsg;
	}

	public boolean getShowMsgBySymbol() {
		return mShowMsgBySymbol;
	}

	public boolean getShow_withdraw_MSG() {
		return mShow_withdraw_MSG;
	}

	public String getSingle_AC() {
		return mSingle_AC;
	}

	public String getSingle_BID() {
		return mSingle_BID;
	}

	public String[] getTEMPDATA() {
		// Null when unset and again after clear(), so callers must check for null.
		return mTEMPDATA;
	}

	public String getTPProdID() {
		// Also the source of the XOR key, read once by setXOREncrypt.
		return mTPProdID;
	}

	public String getTPUniqueID() {
		return mTPUniqueID;
	}

	public boolean getTWCAMode() {
		return mTWCAMode;
	}

	public boolean getTWGETCA() {
		return mTWGETCA;
	}

	public boolean getTW_GENKEY_ACCOUNT_HIDE() {
		return mTW_GENKEY_ACCOUNT_HIDE;
	}

	public boolean getTendyInfo() {
		return mTendyInfo;
	}

	public String[] getURL_ORDER_DATA() {
		return mURL_ORDER_DATA;
	}

	public String getURL_ORDER_TYPE() {
		return mURL_ORDER_TYPE;
	}

	public boolean getUseNewFSCADB() {
		return mUseNewFSCADB;
	}

	public String getVAR() {
		return mVAR;
	}

	public String[] getVOICE_ORDER_TEL() {
		return mVOICE_ORDER_TEL;
	}

	public String getW9904() {
		return mW9904;
	}

	public String geturlcallappCode() {
		return mgeturlcallappCode;
	}

	public String geturlcallappPARAM() {
		return mgeturlcallappPARAM;
	}

	public boolean hasOverseasAccounts() {
		// Reads mHasOverseasAccounts, the field written by setHasOverseasAccounts.
		return mHasOverseasAccounts;
	}

	public boolean hasSellStockForRepayment() {
		return mhasSellStockForRepayment;
	}

	public boolean isACTIVE_POP_MSG() {
		return mACTIVE_POP_MSG;
	}

	public boolean isAccount_TradeMenu() {
		return mAccount_TradeMenu;
	}

	public boolean isAutoGetCA() {
		return mAutoGetCA;
	}

	public boolean isCA_ACTIVE_MSG() {
		return mCA_ACTIVE_MSG;
	}

	public boolean isDealTurnOn() {
		// The deal and order turn-on flags are derived by setActionCallbackStatus from its eight
		// slots.
		return mDealTurnOn;
	}

	public boolean isDealVibrateTurnOn() {
		return mDealVibrateTurnOn;
	}

	public boolean isDealVideoTurnOn() {
		return mDealVideoTurnOn;
	}

	public boolean isEOUseTPWD() {
		return mEOUseTPWD;
	}

	public boolean isFO_POPULAR() {
		return mFO_POPULAR;
	}

	public boolean isFO_TOUCH() {
		return mFO_TOUCH;
	}

	public boolean isFO_TOUCH_FUTURES() {
		return mFO_TOUCH_FUTURES;
	}

	public boolean isFO_TOUCH_OPTION() {
		return mFO_TOUCH_OPTION;
	}

	public boolean isFuture_Short() {
		return mFuture_Short;
	}

	public boolean isKEEP_ORDER() {
		return mKEEP_ORDER;
	}

	public boolean isLOGIN_COMBINE_ACCOUNT_ID() {
		return mLOGIN_COMBINE_ACCOUNT_ID;
	}

	public boolean isLogin_7005() {
		return mLogin_7005;
	}

	public boolean isMAM_SINGLE() {
		return mMAM_SINGLE;
	}

	public boolean isMultiAccountLoginProcess() {
		return mMultiAccountLoginProcess;
	}

	public boolean isMultiSecurities() {
		// Set through setMULTI_SECURITIES, whose name differs from this getter's.
		return mMultiSecurities;
	}

	/** 交易參數 OGETCA (setGetCAStatus)：須以憑證簽章 */
	public boolean isNeedChackCA() {
		return mGetCAStatus;
	}

	public boolean isNewAccountPopupWindow() {
		return mNewAccountPopupWindow;
	}

	public boolean isNewActiveMessage() {
		return mNewActiveMessage;
	}

	public boolean isOpenOddLotTrading() {
		return mOpenOddLotTrading;
	}

	public boolean isOpenStockMatching() {
		return mOpenStockMatching;
	}

	public boolean isOrderTurnOn() {
		return mOrderTurnOn;
	}

	public boolean isOrderVibrateTurnOn() {
		return mOrderVibrateTurnOn;
	}

	public boolean isOrderVideoTurnOn() {
		return mOrderVideoTurnOn;
	}

	public boolean isPNUM() {
		return mPNUM;
	}

	public boolean isPWDMD5() {
		return mPWDMD5;
	}

	public boolean isPassMothed() {
		return mPassMothed;
	}

	public boolean isSAVEPW() {
		return mSAVEPW;
	}

	public boolean isSIGNFLAG() {
		return mSIGNFLAG;
	}

	public boolean isSIGNSPACE() {
		return mSIGNSPACE;
	}

	public boolean isSTOCK_EO_ORDER_BUTTONS() {
		return mSTOCK_EO_ORDER_BUTTONS;
	}

	public boolean isSTOCK_FO_FUTURE_ORDER_BUTTONS() {
		return mSTOCK_FO_FUTURE_ORDER_BUTTONS;
	}

	public boolean isSTOCK_FO_OPTION_ORDER_BUTTONS() {
		return mSTOCK_FO_OPTION_ORDER_BUTTONS;
	}

	public boolean isSTOCK_GO_ORDER_BUTTONS() {
		return mSTOCK_GO_ORDER_BUTTONS;
	}

	public boolean isSTOCK_ORDER_BUTTONS() {
		return mSTOCK_ORDER_BUTTONS;
	}

	public boolean isShowConfirmViewSwitch() {
		return mShowConfirmViewSwitch;
	}

	public boolean isTPHttpsProtocol() {
		return mTPHttpsProtocol;
	}

	public boolean isTWCA_GENKEY() {
		return mTWCA_GENKEY;
	}

	public boolean isTWCA_GENKEY_LOGINPW() {
		return mTWCA_GENKEY_LOGINPW;
	}

	public boolean isTWCA_GENKEY_LOGINPW_BIRTHDAY() {
		return mTWCA_GENKEY_LOGINPW_BIRTHDAY;
	}

	public boolean isTWCA_REG() {
		return mTWCA_REG;
	}

	public boolean isTWCA_SINGLE() {
		return mTWCA_SINGLE;
	}

	public boolean isUseCustomFonts() {
		return mUseCustomFonts;
	}

	public boolean needShowAlertText() {
		return mneedShowAlertText;
	}

	public boolean needShowPriceText() {
		return mneedShowPriceText;
	}

	public boolean needShowWarning_US() {
		// Set through setWarning_US.
		return mneedShowWarning_US;
	}

	public boolean openGetCA() {
		return mopenGetCA;
	}

	public void setACCOUNT_AUTO_REQUERY(String[] value) {
		mACCOUNT_AUTO_REQUERY = value;
	}

	public void setACC_QUERY_SAVE(String[] value) {
		mACC_QUERY_SAVE = value;
	}

	public void setACTIVE(boolean value) {
		mACTIVE = value;
	}

	public void setACTIVE_MSG_DEAL(boolean value) {
		mACTIVE_MSG_DEAL = value;
	}

	public void setACTIVE_MSG_ORDER(boolean value) {
		mACTIVE_MSG_ORDER = value;
	}

	public void setACTIVE_POP_MSG(boolean value) {
		mACTIVE_POP_MSG = value;
	}

	public void setACTIVE_POP_MSG_DURATION(int value) {
		mACTIVE_POP_MSG_DURATION = value;
	}

	public void setAC_SEQUENCE(boolean value) {
		mAC_SEQUENCE = value;
	}

	public void setAPID(String value) {
		mAPID = value;
	}

	public void setAPSOURCE(String value) {
		mAPSOURCE = value;
	}

	public void setAccountSaveDatePeriod(boolean value) {
		mAccountSaveDatePeriod = value;
	}

	public void setAccount_TradeMenu(boolean value) {
		mAccount_TradeMenu = value;
	}

	/** 主動回報設定 (BaseActiveBack 的八格)：0 委託回報開啟、1 其主動回報、2 音效、3 震動，4–7 成交回報同 */
	public void setActionCallbackStatus(String value) {
		mActionCallbackStatus = value;
		// Needs at least eight comma-separated slots: fewer throw ArrayIndexOutOfBoundsException,
		// and a null value throws NullPointerException. Only an exact "1" counts as on, so " 1" is
		// off.
		String[] slot = value.split(",");
		// Order and deal reports each need both of their first two slots on. For example,
		// "1,1,0,1,1,0,1,1" sets mOrderTurnOn true, mOrderVideoTurnOn false and
		// mOrderVibrateTurnOn true. It leaves mDealTurnOn false because slot 5 is "0", while
		// mDealVideoTurnOn and mDealVibrateTurnOn are true.
		mOrderTurnOn = slot[0].equals("1") && slot[1].equals("1");
		mOrderVideoTurnOn = slot[2].equals("1");
		mOrderVibrateTurnOn = slot[3].equals("1");
		mDealTurnOn = slot[4].equals("1") && slot[5].equals("1");
		mDealVideoTurnOn = slot[6].equals("1");
		mDealVibrateTurnOn = slot[7].equals("1");
	}

	public void setActionCallbackStatus1(String[] value) {
		mActionCallbackStatus1 = value;
	}

	public void setAreaList(Hashtable<String, String> value) {
		// Hashtable settings such as this one, the BID list and FOIDTRAN are not rebuilt by
		// restoreJson.
		mAreaList = value;
	}

	public void setAutoGetCA(boolean value) {
		mAutoGetCA = value;
	}

	public void setAutoLogoutItem(String[] value) {
		mAutoLogoutItem = value;
	}

	public void setAutoLogoutTime(long[] value) {
		mAutoLogoutTime = value;
	}

	public void setBIDList(Hashtable<String, String[][]> value) {
		// getBIDList returns null for a prodID missing here, and also while this table is unset.
		mBIDList = value;
	}

	public void setBSMODE(String value) {
		mBSMODE = value;
	}

	public void setBTN_CADEL_STATE(boolean value) {
		mBTN_CADEL_STATE = value;
	}

	public void setBTN_CAPW_STATE(boolean value) {
		mBTN_CAPW_STATE = value;
	}

	public void setCAEX(boolean value) {
		mCAEX = value;
	}

	public void setCAPW(boolean value) {
		mCAPW = value;
	}

	public void setCATYPE(String value) {
		mCATYPE = value;
	}

	public void setCA_ACTIVE_MSG(boolean value) {
		mCA_ACTIVE_MSG = value;
	}

	public void setCA_BIRTHDAY(boolean value) {
		mCA_BIRTHDAY = value;
	}

	public void setCA_GENKEY_INPUT_MODE(int value) {
		mCA_GENKEY_INPUT_MODE = value;
	}

	public void setCA_KEY_SIZE(int value) {
		mCA_KEY_SIZE = value;
	}

	public void setCA_PW_INPUT_TYPE(int value) {
		mCA_PW_INPUT_TYPE = value;
	}

	public void setCA_PW_LIMIT(boolean value) {
		mCA_PW_LIMIT = value;
	}

	public void setCA_PW_LIMIT_MAX(int value) {
		mCA_PW_LIMIT_MAX = value;
	}

	public void setCA_PW_LIMIT_MIN(int value) {
		mCA_PW_LIMIT_MIN = value;
	}

	public void setCHTCAGenKey(boolean value) {
		mCHTCAGenKey = value;
	}

	public void setCTY_ELECBILL_URL(String value) {
		mCTY_ELECBILL_URL = value;
	}

	public void setCTY_EditProfileUrl(String value) {
		mCTY_EditProfileUrl = value;
	}

	public void setCTY_OrderServiceUrl(String value) {
		mCTY_OrderServiceUrl = value;
	}

	public void setCTY_SignOnlineUrl(String value) {
		mCTY_SignOnlineUrl = value;
	}

	public void setCanGetCA(boolean value) {
		// Sets mcanGetCA, which canGetCA reads. This is a separate flag from the mGetCAStatus
		// value behind isNeedChackCA.
		mcanGetCA = value;
	}

	public void setChangePassWordState(String value) {
		mChangePassWordState = value;
	}

	public void setClientIP(String value) {
		mClientIP = value;
	}

	public void setCostPrice(boolean value) {
		mCostPrice = value;
	}

	public void setDEFAULT_AUTO_LOGOUT_INDEX(int value) {
		mDEFAULT_AUTO_LOGOUT_INDEX = value;
	}

	public void setDELETE_OVER_MAX_ACCOUNTS(boolean value) {
		mDELETE_OVER_MAX_ACCOUNTS = value;
	}

	public void setDayTradeAnotherTextFlag(boolean value) {
		mDayTradeAnotherTextFlag = value;
	}

	public void setDayTradeFirstSellPic(String value) {
		mDayTradeFirstSellPic = value;
	}

	public void setDayTradeMsgInConfirm(String value) {
		mDayTradeMsgInConfirm = value;
	}

	public void setDayTradePic(String value) {
		mDayTradePic = value;
	}

	public void setDontConnectOSFList(String[] value) {
		mDontConnectOSFList = value;
	}

	public void setEMORDER_ESTIMATE(boolean value) {
		mEMORDER_ESTIMATE = value;
	}

	public void setEMSTATE(boolean value) {
		mEMSTATE = value;
	}

	public void setEOUseTPWD(boolean value) {
		mEOUseTPWD = value;
	}

	public void setESUN_NewsUrl(String value) {
		mESUN_NewsUrl = value;
	}

	public void setESUN_forgetMPUrl(String value) {
		mESUN_forgetMPUrl = value;
	}

	public void setEnableVIP(boolean value) {
		mEnableVIP = value;
	}

	public void setFBSInfo(boolean value) {
		mFBSInfo = value;
	}

	public void setFBSOTP(boolean value) {
		mFBSOTP = value;
	}

	public void setFBS_robot_url(String value) {
		mFBS_robot_url = value;
	}

	public void setFINGER_TOUCH(boolean value) {
		mFINGER_TOUCH = value;
	}

	public void setFINGER_TOUCH_Samsung(boolean value) {
		mFINGER_TOUCH_Samsung = value;
	}

	public void setFOIDTRAN(Hashtable<String, String> value) {
		mFOIDTRAN = value;
	}

	public void setFO_POPULAR(boolean value) {
		mFO_POPULAR = value;
	}

	public void setFO_STOP(boolean value) {
		mFO_STOP = value;
	}

	public void setFO_TOUCH(boolean value) {
		mFO_TOUCH = value;
	}

	public void setFSCA_GENKEY_HASH(int value) {
		mFSCA_GENKEY_HASH = value;
	}

	public void setFSCA_GENKEY_MODE(int value) {
		mFSCA_GENKEY_MODE = value;
	}

	public void setFTIME(String value) {
		mFTIME = value;
	}

	public void setFirstBuyAlertFlag(boolean value) {
		mFirstBuyAlertFlag = value;
	}

	public void setFirstBuyFlag(boolean value) {
		mFirstBuyFlag = value;
	}

	public void setFirstSellAlertFlag(boolean value) {
		mFirstSellAlertFlag = value;
	}

	public void setFirstSellFlag(boolean value) {
		mFirstSellFlag = value;
	}

	public void setFoOpenAccountSmartorder(boolean value) {
		mFoOpenAccountSmartorder = value;
	}

	public void setForceFirstSellFlag(boolean value) {
		mForceFirstSellFlag = value;
	}

	public void setForwardFuncId(String value) {
		mForwardFuncId = value;
	}

	public void setGO_SAVE_TEMP(boolean value) {
		mGO_SAVE_TEMP = value;
	}

	public void setGetCAStatus(boolean value) {
		// Supplies the value isNeedChackCA returns.
		mGetCAStatus = value;
	}

	public void setHIDEID(boolean value) {
		mHIDEID = value;
	}

	public void setHIDE_ACC_QUERY(String[] value) {
		mHIDE_ACC_QUERY = value;
	}

	public void setHIDE_PERSONAL_ID(boolean value) {
		mHIDE_PERSONAL_ID = value;
	}

	public void setHNSOTP(boolean value) {
		mHNSOTP = value;
	}

	public void setHNS_ECounter_URL(String value) {
		mHNS_ECounter_URL = value;
	}

	public void setHNS_FC_URL(String value) {
		mHNS_FC_URL = value;
	}

	public void setHasOverseasAccounts(boolean value) {
		// Supplies the value hasOverseasAccounts returns.
		mHasOverseasAccounts = value;
	}

	public void setHasSellStockForRepayment(boolean value) {
		mhasSellStockForRepayment = value;
	}

	public void setHideBirthday(boolean value) {
		mHideBirthday = value;
	}

	public void setIS_SHOW_ALERT_ROOT_MSG(boolean value) {
		mIS_SHOW_ALERT_ROOT_MSG = value;
	}

	public void setInputUserID(String value) {
		mInputUserID = value;
	}

	public void setIntoBG(boolean value) {
		mIntoBG = value;
	}

	public void setIntoBGTime(long value) {
		mIntoBGTime = value;
	}

	public void setIntoInputOrderMode(boolean value) {
		mIntoInputOrderMode = value;
	}

	public void setIsVoteDebug(boolean value) {
		isVoteDebug = value;
	}

	public void setIsVoteWeb(boolean value) {
		isVoteWeb = value;
	}

	public void setKEEP_ORDER(boolean value) {
		mKEEP_ORDER = value;
	}

	public void setKeyInAC(String value) {
		// Reset to "" by clear().
		mKeyInAC = value;
	}

	public void setKeyInBID(String value) {
		mKeyInBID = value;
	}

	public void setLOGIN_COMBINE_ACCOUNT_ID(boolean value) {
		mLOGIN_COMBINE_ACCOUNT_ID = value;
	}

	public void setLOGIN_OPTION_DATA(String[] value) {
		mLOGIN_OPTION_DATA = value;
	}

	public void setLOGIN_TRY_SHOW(boolean value) {
		mLOGIN_TRY_SHOW = value;
	}

	public void setLOGIN_TRY_URL(String value) {
		mLOGIN_TRY_URL = value;
	}

	public void setLoginMode(int value) {
		mLoginMode = value;
	}

	public void setLoginOpenAPP(boolean value) {
		mLoginOpenAPP = value;
	}

	public void setLoginPwdExpired(boolean value) {
		mLoginPwdExpired = value;
	}

	public void setLoginType(int value) {
		mLoginType = value;
	}

	public void setLogin_7005(boolean value) {
		mLogin_7005 = value;
	}

	public void setMAM(boolean value) {
		mMAM = value;
	}

	public void setMAM_CAP(boolean value) {
		mMAM_CAP = value;
	}

	public void setMARGIN_TYPE_ENABLE(String[] value) {
		mMARGIN_TYPE_ENABLE = value;
	}

	public void setMARGIN_TYPE_PARAM(String[] value) {
		mMARGIN_TYPE_PARAM = value;
	}

	public void setMOVE_OLD_CATALBE_TO_NEW_CATABLE(boolean value) {
		mMOVE_OLD_CATALBE_TO_NEW_CATABLE = value;
	}

	public void setMULTI_ACCOUNTS_MAX(int value) {
		mMULTI_ACCOUNTS_MAX = value;
	}

	public void setMULTI_SECURITIES(boolean value) {
		// Supplies the value isMultiSecurities returns.
		mMultiSecurities = value;
	}

	public void setNEWCG(boolean value) {
		mNEWCG = value;
	}

	public void setNEWCGNoGK(boolean value) {
		mNEWCGNoGK = value;
	}

	public void setNewAccountPopupWindow(boolean value) {
		mNewAccountPopupWindow = value;
	}

	public void setNewActiveMessage(boolean value) {
		mNewActiveMessage = value;
	}

	public void setNoIntoMenu(boolean value) {
		mNoIntoMenu = value;
	}

	public void setOPENCA(boolean value) {
		mOPENCA = value;
	}

	public void setORDER_SETUP_ENABLE(String[] value) {
		mORDER_SETUP_ENABLE = value;
	}

	public void setORDER_SETUP_FLAG(boolean value) {
		mORDER_SETUP_FLAG = value;
	}

	public void setORDER_SETUP_PARAM(String[] value) {
		mORDER_SETUP_PARAM = value;
	}

	public void setORDER_STOP_MARKETTYPE(String[] value) {
		mORDER_STOP_MARKETTYPE = value;
	}

	public void setORDER_VOICE(boolean value) {
		mORDER_VOICE = value;
	}

	public void setOVERDAY(boolean value) {
		mOVERDAY = value;
	}

	public void setOldGCCA(boolean value) {
		mOldGCCA = value;
	}

	public void setOpenAutoLogout(boolean value) {
		mOpenAutoLogout = value;
	}

	public void setOpenOddLotTrading(boolean value) {
		mOpenOddLotTrading = value;
	}

	public void setOpenStockMatching(boolean value) {
		mOpenStockMatching = value;
	}

	public void setOrderSetupStatus(String value) {
		mOrderSetupStatus = value;
	}

	public void setOrderTurnOn(boolean value) {
		// Overrides the value derived by setActionCallbackStatus until that method runs again.
		mOrderTurnOn = value;
	}

	public void setOtpAuthNotesText(String value) {
		mOtpAuthNotesText = value;
	}

	public void setPNUM(boolean value) {
		mPNUM = value;
	}

	public void setPRSInfo(boolean value) {
		mPRSInfo = value;
	}

	public void setPWDMD5(boolean value) {
		mPWDMD5 = value;
	}

	public void setPW_KEY_LIMIT(boolean value) {
		mPW_KEY_LIMIT = value;
	}

	public void setPW_KEY_UNLIMIT_OLD(boolean value) {
		mPW_KEY_UNLIMIT_OLD = value;
	}

	public void setPW_LIMIT(boolean value) {
		mPW_LIMIT = value;
	}

	public void setPW_LIMIT_MAX(int value) {
		mPW_LIMIT_MAX = value;
	}

	public void setPW_LIMIT_MIN(int value) {
		mPW_LIMIT_MIN = value;
	}

	public void setPW_RULE(String value) {
		mPW_RULE = value;
	}

	public void setPW_RULE_BTN_GONE(boolean value) {
		mPW_RULE_BTN_GONE = value;
	}

	public void setPassMothed(boolean value) {
		mPassMothed = value;
	}

	public void setPhoneIP(String value) {
		mPhoneIP = value;
	}

	public void setPortalMode(String value) {
		mPortalMode = value;
	}

	public void setPreventFastClickInterval(int value) {
		mPreventFastClickInterval = value;
	}

	public void setProductName(String value) {
		mProductName = value;
	}

	public void setPwdCenterStatus(boolean value) {
		mPwdCenterStatus = value;
	}

	public void setRE_QUERY(String value) {
		mRE_QUERY = value;
	}

	public void setRelogin(boolean value) {
		mRelogin = value;
	}

	public void setSAVEPW(boolean value) {
		mSAVEPW = value;
	}

	public void setSECOPTION(boolean value) {
		mSECOPTION = value;
	}

	public void setSERVICE_SETUP_TEL(String value) {
		mSERVICE_SETUP_TEL = value;
	}

	public void setSIGNSPACE(boolean value) {
		mSIGNSPACE = value;
	}

	public void setSMFLAG(boolean value) {
		mSMFLAG = value;
	}

	public void setSTOCK_EO_ORDER_BUTTONS(boolean value) {
		mSTOCK_EO_ORDER_BUTTONS = value;
	}

	public void setSTOCK_FO_FUTURE_ORDER_BUTTONS(boolean value) {
		mSTOCK_FO_FUTURE_ORDER_BUTTONS = value;
	}

	public void setSTOCK_FO_OPTION_ORDER_BUTTONS(boolean value) {
		mSTOCK_FO_OPTION_ORDER_BUTTONS = value;
	}

	public void setSTOCK_GO_ORDER_BUTTONS(boolean value) {
		mSTOCK_GO_ORDER_BUTTONS = value;
	}

	public void setSTOCK_HIDE_INPUT(boolean value) {
		mSTOCK_HIDE_INPUT = value;
	}

	public void setSTOCK_ORDER_BUTTONS(boolean value) {
		mSTOCK_ORDER_BUTTONS = value;
	}

	public void setSecuritiesAccountLength(int value) {
		mSecuritiesAccountLength = value;
	}

	public void setSecuritiesBranchCity(String[][] value) {
		mSecuritiesBranchCity = value;
	}

	public void setSecuritiesName(String value) {
		// Changing the name changes which code getMAP_AUCTION finds, and an empty name makes it
		// search by product ID.
		mSecuritiesName = value;
	}

	public void setSendCostExplanationLog(boolean value) {
		mSendCostExplanationLog = value;
	}

	public void setShowAccName(boolean value) {
		mShowAccName = value;
	}

	public void setShowBranchName(boolean value) {
		mShowBranchName = value;
	}

	public void setShowDayTradeInConfirm(boolean value) {
		mShowDayTradeInConfirm = value;
	}

	public void setShowDayTradeMsg(boolean value) {
		mShowDayTradeMsg = value;
	}

	public void setShowMsgBySymbol(boolean value) {
		mShowMsgBySymbol = value;
	}

	public void setSignDoubleAuth(String value) {
		mSignDoubleAuth = value;
	}

	public void setSimpleSN(String value) {
		mSimpleSN = value;
	}

	public void setSingle_AC(String value) {
		mSingle_AC = value;
	}

	public void setSingle_BID(String value) {
		mSingle_BID = value;
	}

	public void setSoOpenAccountSmartorder(boolean value) {
		mSoOpenAccountSmartorder = value;
	}

	public void setSubscribeAccount(String value) {
		// Overwrites the cached text that getSubscribeAccount() returns, until either builder runs
		// again.
		mSubscribeAccount = value;
	}

	public void setTEMPDATA(String[] value) {
		// Stored by reference; clear() sets it back to null.
		mTEMPDATA = value;
	}

	public void setTPHttpsProtocol(boolean value) {
		mTPHttpsProtocol = value;
	}

	public void setTPProdID(String value) {
		// Set this before setXOREncrypt, because the XOR key is taken from the product ID only
		// when that method runs.
		mTPProdID = value;
	}

	public void setTPUniqueID(String value) {
		mTPUniqueID = value;
	}

	public void setTWCAMode(boolean value) {
		mTWCAMode = value;
	}

	public void setTWCA_GENKEY(boolean value) {
		mTWCA_GENKEY = value;
	}

	public void setTWCA_GENKEY_LOGINPW(boolean value) {
		mTWCA_GENKEY_LOGINPW = value;
	}

	public void setTWCA_GENKEY_LOGINPW_BIRTHDAY(boolean value) {
		mTWCA_GENKEY_LOGINPW_BIRTHDAY = value;
	}

	public void setTWCA_REG(boolean value) {
		mTWCA_REG = value;
	}

	public void setTWCA_SINGLE(boolean value) {
		mTWCA_SINGLE = value;
	}

	public void setTWGETCA(boolean value) {
		mTWGETCA = value;
	}

	public void setTW_GENKEY_ACCOUNT_HIDE(boolean value) {
		mTW_GENKEY_ACCOUNT_HIDE = value;
	}

	public void setURL_ORDER_DATA(String[] value) {
		// Stored by reference, and rebuilt as a new array by restoreJson.
		mURL_ORDER_DATA = value;
	}

	public void setURL_ORDER_TYPE(String value) {
		mURL_ORDER_TYPE = value;
	}

	public void setUseNewFSCADB(boolean value) {
		mUseNewFSCADB = value;
	}

	public void setVAR(String value) {
		mVAR = value;
	}

	public void setVARCOMM(String value) {
		mVARCOMM = value;
	}

	public void setVOICE_ORDER_NAME(String[] value) {
		mVOICE_ORDER_NAME = value;
	}

	public void setVOICE_ORDER_TEL(String[] value) {
		mVOICE_ORDER_TEL = value;
	}

	public void setW9904(String value) {
		mW9904 = value;
	}

	public void setW9905(String value) {
		mW9905 = value;
	}

	public void setWarning_US(boolean value) {
		// Supplies the value needShowWarning_US returns.
		mneedShowWarning_US = value;
	}

	public void set_MCDefault(String value) {
		m_MCDefault = value;
	}

	public void seturlcallappCode(String value) {
		// Supplies the value geturlcallappCode returns; seturlcallappPARAM below does the same for
		// geturlcallappPARAM.
		mgeturlcallappCode = value;
	}

	public void seturlcallappPARAM(String value) {
		mgeturlcallappPARAM = value;
	}
}
