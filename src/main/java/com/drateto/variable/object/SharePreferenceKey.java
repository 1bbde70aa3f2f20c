/*
 * Defines string keys as static String fields of a class with no methods and no instance state.
 * Any lookup matches on a field's string value, not its name, so the value is what must stay
 * stable. Fields declared final with a literal are compile-time constants. The rest are ordinary
 * static fields that any code in the process can reassign.
 */
package com.drateto.variable.object;

/**
 * Holds only static members, so callers use the fields through the class name, and an instance
 * would carry nothing.
 */
public class SharePreferenceKey {

	/**
	 * A final String field with a literal value is a compile-time constant that javac copies into
	 * each class using it, so changing a value here also needs those classes recompiled.
	 */
	public static final String WATCH_TRADE_ACCOUNT = "WatchTradeAccount";
	public static final String ADD_WATCH_TRADE_ACCOUNT = "AddWatchTradeAccount";
	/**
	 * This field and the next four are not final. They are not compile-time constants, cannot
	 * serve as switch case labels, and an assignment anywhere changes the key that every later
	 * reader in the process sees.
	 */
	public static String SMART_CHOOSE_MAIN_TAB_V3 = "SMART_CHOOSE_MAIN_TAB_V3";
	public static String SMART_CHOOSE_MAIN_ONE_SUB_TAB_V3 = "SMART_CHOOSE_MAIN_ONE_SUB_TAB_V3";
	public static String SMART_CHOOSE_MAIN_TWO_SUB_TAB_V3 = "SMART_CHOOSE_MAIN_TWO_SUB_TAB_V3";
	public static String SMART_CHOOSE_MAIN_THREE_SUB_TAB_V3 = "SMART_CHOOSE_MAIN_THREE_SUB_TAB_V3";
	public static String SMART_CHOOSE_MAIN_FOUR_SUB_TAB_V3 = "SMART_CHOOSE_MAIN_FOUR_SUB_TAB_V3";


    /**
     * Values are case-sensitive and each value in this class is distinct. A new key must not reuse
     * an existing value, or two features would read and write the same entry.
     */
    public static final String SMART_CHOOSE_STOCK_TAB_INDEX = "SMART_CHOOSE_STOCK_TAB_INDEX";
	public static final String DECISION_TAB_INDEX = "DECISION_TAB_INDEX";
	public static final String PERSONAL_MESSAGE_TAB_INDEX = "PERSONAL_MESSAGE_TAB_INDEX";
	public static final String INTERNATION_TAB_INDEX = "INTERNATION_TAB_INDEX";
	public static final String AFTER_MARKET_INFO_TAB_INDEX = "AFTER_MARKET_INFO_TAB_INDEX";
	public static final String STOCK_OPTION_TAB_INDEX = "STOCK_OPTION_TAB_INDEX";

	/**
	 * Values mix camel case and upper snake case. Matching needs exact string equality, so a key's
	 * case and spelling must be copied exactly.
	 */
	public static final String FINANCE_IN_OUT = "FinanceInOut";
	public static final String FINANCE_LIST_MODE = "FinanceListMode";
	public static final String FINANCE_LIST_MODE_SWITCH_BOOLEAN_TO_INT = "FinanceListModeSwitchBooleanToInt";

	public static final String FINANCE_LIST_VIEW_PAGER_CURRENT_PAGE = "FinanceListViewPagerCurrentPage";
	public static final String FINANCE_K_BAR = "FinanceKBar";
	public static final String FINANCE_LIST_COLUMN = "FinanceListColumn";
	public static final String FINANCE_LIST_TAB = "FinanceListTab";

	public static final String OfflinePushDescription = "OfflinePushDescription";
	public static final String OFFLINE_PUSH_SETTING = "OfflinePushSetting";

	public static final String PUSH_MESSAGE_SETTING = "PushMessageSetting";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final String PROD_ID = "PROD_ID";
	public static final String SYSTEM_VERSION = "SYSTEM_VERSION";
	public static final String SYSTEM_AGREEMENT = "SYSTEM_AGREEMENT";
	/**
	 * The value is spelled differently from the field name. Lookups use the value, so it must be
	 * kept as written, or entries written under it are no longer found.
	 */
	public static final String ADD_CUSTOM_LIST_SELECTED_GROUP = "AddCustonListSelectedGroup";

	public static final String NOTEBOOK_STOCK_CODE_GROUP = "NotebookStockCodeGroup";
	public static final String NOTEBOOK_STOCK_NAME_GROUP = "NotebookStockNameGroup";

	public static final String FINGER_TOUCH_ACCOUNT = "FingerTouchAccount";
	public static final String ALERT_SETTING_CURRENT_COMMAND = "AlertSettingCurrentCommand";
	public static final String ALERT_SETTING_SEARCH_COMMAND = "AlertSettingSearchCommand";
	public static final String ALERT_SETTING_DEFAULT_PAGE = "AlertSettingDefaultPage";
	public static final String ALERT_SETTING_CUSTOM_GID = "AlertSettingCustomGid";
	/**
	 * These two values leave out the word Current that the field names carry. When tracing where
	 * an entry is used, search by the value text, not the field name.
	 */
	public static final String ALERT_SETTING_CURRENT_CUSTOM_LAYER = "AlertSettingCustomLayer";
	public static final String ALERT_SETTING_CURRENT_CATEGORY_LAYER = "AlertSettingCategoryLayer";
	public static final String ALERT_SETTING_SUB_CATEGORY_LAYER_ONE_POSITION = "AlertSettingSubCategoryLayerOnePosition";
	public static final String ALERT_SETTING_SUB_CATEGORY_LAYER_TWO_POSITION = "AlertSettingSubCategoryLayerTwoPosition";
	/**
	 * Not final, so unlike its final neighbours it is read from this field at run time rather than
	 * inlined into callers.
	 */
	public static String AUTO_LOGOUT = "AutoLogout";


	public static final String LAST_NOTIFICATION_ID = "LastNotificationId";

	/**
	 * This field and FINGER_TOUCH_SHOW below are static but not final, so either can be reassigned
	 * at run time, and neither is inlined into calling classes.
	 */
	public static String FINANCE_LIST_V3_GROUP_TITLE_X = "FINANCE_LIST_V3_GROUP_TITLE_X";

	public static final String FINANCE_TOOL_EXCLUDE_TAB_RECORD_V3 = "FINANCE_TOOL_EXCLUDE_TAB_RECORD_V3";
	public static final String FINANCE_TOOL_INVEST_TAB_RECORD_V3 = "FINANCE_TOOL_INVEST_TAB_RECORD_V3";
	public static final String FINANCE_TOOL_TAB_INDEX = "FINANCE_TOOL_TAB_INDEX";

	public static String FINGER_TOUCH_SHOW =  "FINGER_TOUCH_SHOW";

	public static final String FLASHING_ITEM_NAME_SETTING = "FlashingItemNameSetting";
	public static final String NEWS_DETAIL_STAGE3_TEXTSIZE = "NewsDetailStage3Textsize";
	public static final String STOCK_DESCRIPTION_TAG_SETTING = "StockDescriptionTagSetting";
	public static final String CLOUD_LIST_SETTING = "CloudListSetting";
	public static final String ACTIVE_BACK = "ActiveBack";
	/**
	 * Only the value DownloadSystem takes part in matching. The differently spelled field name
	 * does not.
	 */
	public static final String DWONLOADSYSTEM = "DownloadSystem";
	public static final String PATENT = "PATENT";
	/**
	 * The two values differ only in their last digit, so a one-character slip would silently read
	 * the other key's entry.
	 */
	public static final String L_MB_MTK1 = "L_MB_MTK1";
	public static final String L_MB_MTK2 = "L_MB_MTK2";
	public static final String ORDERSETUP = "OrderSetup";
	public static final String CHARGE = "Charge";

	public static final String STOCK_DETAIL_FRAME_UP_CURRENT_PAGE = "StockDetailFrameUpCurrentPage";
	public static final String STOCK_DETAIL_FRAME_DOWN_CURRENT_PAGE = "StockDetailFrameDownCurrentPage";
	public static final String STOCK_DETAIL_FRAME_WINDOW_STATUS = "StockDetailFrameWindowStatus";

	/**
	 * These two differ only by the _2 suffix, and each names a separate entry.
	 */
	public static final String SHORT_CUT_LIST = "SHORT_CUT_LIST";
	public static final String SHORT_CUT_LIST_2 = "SHORT_CUT_LIST_2";

	/**
	 * Four keys share one pattern with region numbers 1 to 4 in the value. Code that builds one by
	 * number must produce exactly these strings; for example, region 3 gives
	 * StockDetailLayoutEditRegion_3_DefaultFunctions.
	 */
	public static final String STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS = "StockDetailLayoutEditRegion_1_DefaultFunctions";
	public static final String STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS = "StockDetailLayoutEditRegion_2_DefaultFunctions";
	public static final String STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS = "StockDetailLayoutEditRegion_3_DefaultFunctions";
	public static final String STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS = "StockDetailLayoutEditRegion_4_DefaultFunctions";

	public static final String SYSTEM_SETTING_INVEST_REALIZE = "InvestRealizeColumn";
	public static final String SYSTEM_SETTING_INVEST_UNREALIZE = "InvestUnrealizeColumn";
	public static final String SYSTEM_SETTING_THEME = "SystemSettingTheme";
	public static final String SYSTEM_SETTING_PREFERENCE_TAB_GROUPS = "SYSTEM_SETTING_PREFERENCE_TAB_GROUPS";

	public static final String SCREEN = "Screen";
	public static final String SHOW_MODE = "ShowMode";
	public static final String SHOW_MODE_SETTING = "ShowModeSetting";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";

	public static final String CS_TEL = "CSTel";
	public static final String ORDER_TEL = "OrderTel";
    public static final String SALE_TEL = "SaleTel";
    public static final String ALERT_SETTING_IS_NORMAL_EXIT = "AlertSettingIsNormalExit";
    /**
     * PROMOTION_ID, PRIVACYPOLICY and THEME_ID are non-final, while ALERT_SETTING_IS_NORMAL_EXIT
     * and LOGIN_HTML around them are final. Only the final ones may appear as switch case labels.
     */
    public static String PROMOTION_ID = "Promotionid";
    public static String PRIVACYPOLICY = "PrivacyPolicy";
    public static String THEME_ID = "THEME_ID";
	public static final String LOGIN_HTML = "LoginHtml";

	public static final String PHONE = "Phone";
	public static final String MOBILE_AUTHORIZE = "MobileAuthorize";
	public static final String IMEI = "IMEI";

	public static String LOGIN_VAR_CHECK = "LOGIN_VAR_CHECK";

	/**
	 * Both values spell V3 as Three, and the second inserts CN, so the value cannot be guessed
	 * from the field name.
	 */
	public static final String TYPE_QUOTE_V3_MARKET_CLICK_POSITION = "TypeQuoteThreeMarketClickPosition";
	public static final String TYPE_QUOTE_V3_CN_MARKET_CLICK_POSITION = "TypeQuoteThreeCNMarketClickPosition";
	/**
	 * 點買點賣定義，使用者定義資料夾索引紀錄
	 * **/
	public static String BUY_SELL_ABILITY_TOP_TAB_INDEX_RECORD = "BUY_SELL_ABILITY_TOP_TAB_INDEX_RECORD";
	/**
	 * This field, the one above it and every field below down to SCREENSHOT are static but not
	 * final, except the two APP_EXCUTE prefixes.
	 */
	public static String BUY_SELL_ABILITY_SPINNER_INDEX_RECORD = "BUY_SELL_ABILITY_SPINNER_INDEX_RECORD";

	//股票分析页面 融资当前选中哪个栏目
	public static String SECURITIES_STOCK_TOP_TAB_INDEX_RECORD ="SECURITIES_STOCK_TOP_TAB_INDEX_RECORD";
	/**
	 * Each lettered variant is a separate value from the unlettered key above, so each keeps its
	 * own entry.
	 */
	public static String SECURITIES_STOCK_A_TOP_TAB_INDEX_RECORD ="SECURITIES_STOCK_A_TOP_TAB_INDEX_RECORD";
	public static String SECURITIES_STOCK_B_TOP_TAB_INDEX_RECORD ="SECURITIES_STOCK_B_TOP_TAB_INDEX_RECORD";
	public static String SECURITIES_STOCK_C_TOP_TAB_INDEX_RECORD ="SECURITIES_STOCK_C_TOP_TAB_INDEX_RECORD";
	public static String SECURITIES_STOCK_D_TOP_TAB_INDEX_RECORD ="SECURITIES_STOCK_D_TOP_TAB_INDEX_RECORD";
	public static String LEGAL_PERSON_TOP_TAB_INDEX_RECORD ="LEGAL_PERSON_TOP_TAB_INDEX_RECORD";
	public static String LEGAL_PERSON_IN_OUT_TOP_TAB_INDEX_RECORD ="LEGAL_PERSON_IN_OUT_TOP_TAB_INDEX_RECORD";
	public static String LEGAL_PERSON_HOLD_TOP_TAB_INDEX_RECORD ="LEGAL_PERSON_HOLD_TOP_TAB_INDEX_RECORD";

	public static String SECURITIES_INDEX_TOP_TAB_INDEX_RECORD ="SECURITIES_INDEX_TOP_TAB_INDEX_RECORD";
	public static String SECURITIES_INDEX_A_TOP_TAB_INDEX_RECORD ="SECURITIES_INDEX_A_TOP_TAB_INDEX_RECORD";
	public static String SECURITIES_INDEX_B_TOP_TAB_INDEX_RECORD ="SECURITIES_INDEX_B_TOP_TAB_INDEX_RECORD";
	public static String SECURITIES_INDEX_C_TOP_TAB_INDEX_RECORD ="SECURITIES_INDEX_C_TOP_TAB_INDEX_RECORD";
	public static String NEWS_FRAME_V3_CN_TAB_RECORD = "NEWS_FRAME_V3_CN_TAB_RECORD";
	public static String NEWS_FRAME_V3_TW_TAB_RECORD = "NEWS_FRAME_V3_TW_TAB_RECORD";
	public static String NEWS_FRAME_V3_MESSAGE_TAB_RECORD = "NEWS_FRAME_V3_MESSAGE_TAB_RECORD";

	public static String SINGLE_NEW_FUNCTION = "Single_newfunction"; //搓合明细使用
	/**
	 * Each NEW_FUNCTION key has a matching _CODE key. The two values differ in case and wording,
	 * so neither can be derived from the other.
	 */
	public static String SINGLE_NEW_FUNCTION_CODE = "SINGLE_NEW_FUNCTION_CODE";
	public static String DOUBLE_NEW_FUNCTION = "Double_newfunction"; //搓合明细使用
	public static String DOUBLE_NEW_FUNCTION_CODE = "DOUBLE_NEW_FUNCTION_CODE";
	public static String NEW_ACCOUNT_DIALOG_SHOW_DETAIL = "NEW_ACCOUNT_DIALOG_SHOW_DETAIL";
	public static String NEW_STOCK_DETAIL_ORDER = "StockDetailOrder";
	public static String RANKING_TAB = "RANKING_TAB"; //证券条件选股：把Tab的Index存放
	public static String SECURITIES_DECLARATION = "SecuritiesDeclaration"; //个股操作页面的证券宣告首选项记忆
	public static String NOTICEINFORMATION = "Noticeinformation";
	public static String WEAR_MSG_TEXT = "INFO_MSG";//穿戴手表信息
	public static String WEAR_INFO_TEXT = "INFO_TEXT";//穿戴手表选中的股
	public static String ODD_LOT_NC_SPREAD = "ODD_LOT_NC_SPREAD";
	public static String ODD_LOT_NC_MAIN_DEAL = "ODD_LOT_NC_MAIN_DEAL";
	public static String ODD_LOT_TAB_POS = "ODD_LOT_TAB_POS";
	public static String ODD_LOT_TRANSACTION_TITLE_INDEX = "ODD_LOT_TRANSACTION_TITLE_INDEX";   //零股交易选中TAB
	public static String NEED_ODD_LOT_GUIDE_VIEW = "NEED_ODD_LOT_GUIDE_VIEW";  //开户成功以后的零股引导界面，为true时第一次跳到此界面

	public static String ACTIVE_MESSAGE_GUIDE_VIEW = "active_message_guide_view";  //准备进入动态消息界面true，准备跳出false
	/**
	 * The value Show_guideview shares almost no words with the field name. Use the value when
	 * searching for uses.
	 */
	public static String NEED_GUIDE_VIEW = "Show_guideview";
	public static String STOCK_GUIDE_VIEW = "stock_guide_view";
	//首次进入程序的时候默认的mode
	public static String FIRST_DEFAULT_MODE = "FIRST_DEFAULT_MODE";
	public static String BASE_COMMON_SEARCH_VIEW_V2_RECORD = "BASE_COMMON_SEARCH_VIEW_V2_RECORD";// 自定义版股票搜索记录紀錄

	/**
	 * 自选股默认组------------------
	 */
	public static String SELFGROUP_NAME = "SelfGroupName";

	/** 在系统设定里面点击”版本公告” 判断是否跳出更新版本公告页面 */
	public static String IS_FIRST_INTO_APP_COME_TO_SYSTEM_SETTING = "IS_FIRST_INTO_APP_COME_TO_SYSTEM_SETTING";
	/** 自定義版首次安裝時刷碼，將後台返回的guid暫時存起來，待登入時判斷推薦人用。 */
	public static String LAST_GIFT_ID = "Last_Gift_ID";

	/** 社群分享 */
	public static String COMMUNITY_SHARE = "CommunityShare";
	/** 已经是第二种模式，首次跳跃进入三合一页面*/
	public static String FIRST_TWOMODE_UPDATE_TO_THREEINONE = "FIRST_TWOMODE_UPDATE_TO_THREEINONE";
	/** 经常处理，紀錄列表順序*/
	public static String OFTEN__SECURITY = "OFTEN__SECURITY";

    /**
     * The value is lower snake case, unlike most keys here, and matching is exact, so the case
     * must be kept.
     */
    public static String CHANGE_TIMES = "mode_change_times";

	/** Prefixes of the app execute code keys */
	public static final String APP_EXCUTE_CODE = "APP_EXCUTE_CODE_";
	/**
	 * A full key is a prefix plus a suffix the caller supplies. The trailing underscore belongs to
	 * the prefix, so appending 2 gives APP_EXCUTE_SUB_CODE_2. A scan for keys starting with
	 * APP_EXCUTE_CODE_ does not match the SUB keys.
	 */
	public static final String APP_EXCUTE_SUB_CODE = "APP_EXCUTE_SUB_CODE_";
	public static String CERTIFICATION_NOTICE_MESSAGE = "CertificationNoticeMessage";
	public static String FIRST_INTO_MOBILE_AUTHORIZE = "FirstIntoMobileAuthorize";
	public static String FUTURE_FRAME_LIST_TAB_INDEX_RECORD = "FUTURE_FRAME_LIST_TAB_INDEX_RECORD";
	public static String OPTION_FRAME_LIST_TAB_INDEX_RECORD = "OPTION_FRAME_LIST_TAB_INDEX_RECORD";
	public static String MAIL_CENTER_DEFAULT = "MAIL_CENTER_DEFAULT";
	public static String SCREENSHOT = "ScreenshotSetting";

}
