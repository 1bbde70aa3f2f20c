/*
 * Maps each EventType to a screen and opens that screen in a container view. getFragment first
 * asks TradeImpl.change for a screen. If that gives none, it looks the type up in the static
 * SCREENS table, picks one of two or five class names by CommonInfo.showMode, and builds the class
 * by reflection. changeFragment attaches the screen's arguments and the link to whoever asked for
 * it, then runs a replace transaction tagged and stacked under the type's name. That name is what
 * CheckFragmentinBackstack later searches for, while the static requester and requestKey fields
 * carry the most recent request over to the opened screen.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.function.util.DratetoLogger;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.trade.TradeImpl;

import java.util.HashMap;

/**
 * Turns an event type into its screen and shows it in a container. Trade screens come from
 * TradeImpl.change; the others are named in SCREENS, by simple name inside com.drateto.function or
 * by full name, with a second name for the one-page mode (showMode 3) where that mode has its own
 * screen (the stock detail has one screen for each show mode). A screen whose class is not in the build opens nothing.
 */
public class EventCenter {

	/**
	 * Prefix for entries that do not begin with "com.": "ChargeFragment" becomes
	 * com.drateto.function.ChargeFragment, and "network.LoginManager" becomes
	 * com.drateto.function.network.LoginManager; the trailing dot is what joins them.
	 */
	private static final String PACKAGE = "com.drateto.function.";

	/** 事件 -> {畫面, 一頁式(showMode 3)畫面} */
	private static final HashMap<EventType, String[]> SCREENS = new HashMap<EventType, String[]>();

	/** The last requester that was not in the opening manager, and its request code. */
	public static Fragment requester;
	/**
	 * Every changeFragment call with a non-null fragment rewrites both fields, so they describe
	 * only the most recent opening. requester goes back to null when there is no requester or it
	 * shares the opening manager. requestKey takes the key even then, so the short overload leaves
	 * it at 0.
	 */
	public static int requestKey;

	/**
	 * Stores the same name twice, so the mode choice in getFragment has no effect for this type.
	 */
	private static void put(EventType type, String screen) {
		SCREENS.put(type, new String[]{screen, screen});
	}

	/**
	 * getFragment takes onePageScreen only when CommonInfo.showMode equals
	 * SHOW_MODE_MULTIPLE_WINDOW, and screen in every other mode.
	 */
	private static void put(EventType type, String screen, String onePageScreen) {
		SCREENS.put(type, new String[]{screen, onePageScreen});
	}

	static {
		// The table is filled once, when the class initialises, and a HashMap keeps one value per
		// key. Several types share a class, such as FUTURE_SEARCH and OPTION_SEARCH, yet stay
		// apart on the back stack because changeFragment tags by type name, not by class.
		put(EventType.CHARGE, "ChargeFragment");
		// A dotted name is a subpackage of com.drateto.function, so this loads
		// com.drateto.function.network.LoginWebView.
		put(EventType.LOGIN_WEBVIEW, "network.LoginWebView");
		put(EventType.LOGIN_MANAGER, "network.LoginManager");
		// 個股主頁依顯示模式：0 經典、1 單視窗 (新版一頁式為 StockDetailFrameSingle)、2 雙視窗、3 一頁式
		SCREENS.put(EventType.STOCK_DETAIL, new String[]{"classical.ClassicalStockMainFragment", "StockDetailFrameV1",
				"StockDetailFrameDouble", "StockDetailFrameV3", "StockDetailFrameSingle"});
		put(EventType.ODD_LOT_DETAIL, "OddLotFrame");
		put(EventType.MARKET_INFO, "AfterMarketInfoFrame");
		put(EventType.NATIVE_AFTER_VIEW_V2, "NewStockDetail_NativeAfterViewV2");
		put(EventType.SYSTEM_SETTING_OFFLINEPUSH_SCREEN_INOUT_KBAR, "SystemSettingCustom", "SystemSettingCustomV2");
		put(EventType.SYSTEM_INFO, "SystemVersionFrame");
		// 經典版 (showMode 0) 的分價量為 MinutePriceClassic (黑底、經典欄位標題；ClassicalStockMainFragment 依此在返回時回到個股盤中)
		SCREENS.put(EventType.MINUTE_PRICE, new String[]{"MinutePriceClassic", "MinutePrice", "MinutePrice", "MinutePriceStage3", "MinutePrice"});
		put(EventType.TREND_ANALYSIS, "TrendAnalysis", "TrendAnalysisV2");
		put(EventType.FINANCE_ANALYSIS, "FinanceAnalysis", "FinanceAnalysisV2");
		put(EventType.QUOTE_PRICE, "QuotePriceFrame", "QuotePriceFrameV2");
		put(EventType.ALERT_NOTIFICATION, "AlertNotification", "AlertNotificationV3");
		put(EventType.ALERT_CONDITION, "AlertCondition");
		put(EventType.ALERT_CONDITION_SETTING, "AlertConditionSettingV3");
		put(EventType.SYSTEM_SETTING, "SystemSettingFrame");
		put(EventType.INDEX_QUOTE, "IndexQuoteFrameV2", "IndexQuoteFrameV3");
		put(EventType.INTERNATIONAL, "InternationalFrame");
		put(EventType.NEWS, "NewsFrame", "NewsFrameV3");
		put(EventType.PATENT, "PatentFrame");
		put(EventType.SYSTEM_VERSION, "SystemVersionFrame");
		put(EventType.OFFLINE_PUSH_DESCRIPTION, "OfflinePushDescriptionFrame");
		put(EventType.FUTURE, "FutureFrameV2", "FutureFrameV3");
		put(EventType.OPTION, "OptionFrameListV2", "OptionFrameListV3");
		put(EventType.OPTION_T, "OptionTFrameV2", "OptionTFrameV3");
		put(EventType.FUTURE_SEARCH, "ProductSearchFrame");
		put(EventType.OPTION_SEARCH, "ProductSearchFrame");
		put(EventType.FINANCE_LIST_MANAGERV2, "FinanceListManagerV2");
		put(EventType.FINANCE_LIST_MANAGER_V3, "FinanceListManagerV3");
		put(EventType.FINANCE_LIST_MANAGER_SIMPLE_V3, "FinanceListManagerSimpleV3");
		put(EventType.FINANCE_LIST_MANAGER_BIG_QUOTE_V3, "FinanceListManagerBigQuoteV3");
		put(EventType.FINANCE_LIST_EDIT_MANAGER, "FinanceListEditManagerV3");
		put(EventType.INTERNATIONAL_LIST_EDIT_MANAGER, "InternationalListEditManager");
		put(EventType.QUOTE_COLUMN_SETTING, "FinanceListColumnSetting", "FinanceListColumnSettingV3");
		put(EventType.WEB_AFTER_VIEW, "WebAfterView", "WebAfterViewV3");
		put(EventType.WEB_AFTER_VIEW_V2, "WebAfterViewV2", "WebAfterViewV4");
		put(EventType.DECISION, "DecisionFrameV2", "DecisionFrameV3");
		put(EventType.TYPE_QUOTE, "TypeQuoteV2", "TypeQuoteV3");
		put(EventType.TYPE_QUOTE_STAGE_THREE, "TypeQuoteV3");
		put(EventType.TYPE_QUOTE_LIST, "TypeQuoteListFrame");
		put(EventType.TYPE_QUOTE_LIST_KIND, "TypeQuoteListFrameKind");
		put(EventType.TYPE_QUOTE_US, "TypeQuoteUSV2", "TypeQuoteUSV3");
		put(EventType.TYPE_QUOTE_HK, "TypeQuoteHKV2", "TypeQuoteHKV3");
		put(EventType.TYPE_QUOTE_CN, "TypeQuoteCN_V2", "TypeQuoteCN_V3");
		put(EventType.INDEX_FUNDS_FLOW_PORTRAIT, "IndexFundsFlowPortrait");
		put(EventType.INDEX_FUNDS_FLOW_LANDSCAPE, "IndexFundsFlowLandscape");
		put(EventType.JIANG_BO_DIAGRAM, "JiangBoDiagram");
		put(EventType.L_MB_MTK, "L_MB_MTK");
		put(EventType.L_MB_MTK_CONTENT, "L_MB_MTK_Content");
		put(EventType.UNDERWRITING_BALLOT, "UnderwritingBallot");
		put(EventType.SYSTEM_SETTING_PUSH_MESSAGE_SETTING, "PushMessageSetting");
		put(EventType.PHONE_INFO, "PhoneInfoFrame");
		put(EventType.CHARGE_SETTING, "ChargeSettingFrame");
		put(EventType.MOBILE_AUTHORIZE_SETTING, "MobileAuthorizeSetting");
		put(EventType.MOBILE_AUTHORIZE_CHANGE_NUMBER, "MobileAuthorizeChangeNumber");
		put(EventType.MOBILE_AUTHORIZE_DELETE, "Precautions");
		put(EventType.ALERT_SETTING, "AlertSetting");
		put(EventType.APP_WIDGET_UPDATE_CYCLE, "WidgetUpdateSetting");
		put(EventType.FINANCE_NEWS_LIST, "FinanceNewsList");
		put(EventType.FINANCE_NEWS_DETAIL, "FinanceNewsDetail");
		put(EventType.PERSONAL_MESSAGE_LIST, "PersonalMessageList", "PersonalMessageListV3");
		put(EventType.PERSONAL_MESSAGE_DETAIL, "PersonalMessageDetail");
		put(EventType.SHOW_WEB_VIEW, "ShowWebView");
		put(EventType.SHOW_WEB_URL, "ShowWebUrl");
		put(EventType.TECHNIQUE_DIAGRAM, "TechniqueDiagram");
		put(EventType.SYSTEM_SETTING_CUSTOM, "SystemSettingCustom", "SystemSettingCustomV2");
		put(EventType.STOCK_OPTION, "StockOptionV2", "StockOptionV3");
		put(EventType.STOCK_OPTION_LIST_V2, "StockOptionListV2", "StockOptionListV3");
		put(EventType.STOCK_OPTION_TARGET, "StockOptionTarget");
		put(EventType.STICK_OPTION_SOS, "StockOptionSOS");
		put(EventType.WARRANT_FILTER, "WarrantFilter", "WarrantFilterV3");
		put(EventType.WARRANT_POPULAR_RANK, "WarrantPopularRank", "WarrantPopularRankV3");
		put(EventType.STOCK_OPTION_CACULATOR, "StockOptionCalculator", "StockOptionCalculatorV3");
		put(EventType.STOCK_OPTION_CACULATOR_RESULT, "StockOptonCalculateResult", "StockOptonCalculateResultV3");
		put(EventType.RT_DIAGRAM, "RTDiagram");
		put(EventType.OVER_SEA_MENU, "OverSeaMenu");
		put(EventType.OVER_SEA_SUB_MENU, "OverSeaSubMenu");
		put(EventType.OVER_SEA_OPTION_MENU, "OverSeaOptionMenu");
		put(EventType.OVER_SEA_OPTION_SUB_MENU, "OverSeaOptionSubMenu");
		put(EventType.OVER_SEA_OPTION_T, "OverseaOptionTFrameV2");
		put(EventType.STOCK_NEWS_LIST, "StockNewsList");
		put(EventType.STOCK_NEWS_DETAIL, "StockNewsDetail");
		put(EventType.FINANCE_INVESTMENT, "FinanceInvestment");
		put(EventType.EXCLUDE_DR_CALCULATOR, "ExcludeDRCalculator");
		put(EventType.INVEST_CALCULATOR, "InvestCalculatingV2", "InvestCalculatingV3");
		put(EventType.INVEST_ADD_PRODUCT, "InvestAddProductV2", "InvestAddProductV3");
		put(EventType.INVEST_CLOSE_POSITION, "InvestClosePosition");
		put(EventType.INVEST_SEARCH, "InvestSearch");
		put(EventType.INVEST_UNREALIZE_COLUMN, "InvestUnrealizeColumn");
		put(EventType.INVEST_REALIZE_COLUMN, "InvestRealizeColumn");
		put(EventType.STOCK_INFO_MENU, "StockInfoMenu");
		put(EventType.NEW_STOCKDETAIL_STOCK_INFO_MENU, "NewStockDetail_StockInfoMenu");
		put(EventType.DETAIL_QUOTE_FRAME, "DetailQuoteFrame");
		put(EventType.BEST_FIVE_FRAME, "BestFiveFrame");
		// 經典版 (showMode 0) 個股頁的明細為 TransactionDetailOld (ClassicalStockMainFragment 依此等它回報 105)
		SCREENS.put(EventType.TRANSACTIONDETAIL, new String[]{"TransactionDetailOld", "TransactionDetail", "TransactionDetail", "TransactionDetail", "TransactionDetail"});
		put(EventType.TRANSACTIONDETAIL_COLUMN_SETTING, "classical.ClassicTransactionDetailColumnSetting");
		put(EventType.CROSS_EXCHANGEV2, "CrossExchangeV2");
		put(EventType.RULE_CONFIRM, "RuleConfirm");
		put(EventType.RULE_CONFIRMV2, "RuleConfirmV2");
		put(EventType.STOCK_DETAIL_LAYOUT_EDIT, "StockDetailLayoutEdit");
		put(EventType.STOCK_NOTE, "StockNote");
		put(EventType.SHORT_CUT_EDIT_MANAGER, "ShortCutEditManager", "ShortCutEditManagerV2");
		put(EventType.APP_EXCUTE_SETTING, "AppExcuteSetting");
		put(EventType.APP_EXCUTE_SETTING_SUB, "AppExcuteSettingSub");
		put(EventType.STOCK_DETAIL_V3_PAGE, "StockDetailFrameV3Page");
		put(EventType.RANKING_FRAME, "RankingFrame");
		put(EventType.F10, "F10");
		put(EventType.SUBSCRIPTION_PREFECTURE, "SubscriptionPrefectureV2");
		put(EventType.SUBSCRIPTION_PREFECTURE_DETAIL, "SubscriptionPrefectureDetailV2", "SubscriptionPrefectureDetailV3");
		put(EventType.SUBSCRIPTION_PREFECTURE_ALERT, "SubscriptionPrefectureAlertV2", "SubscriptionPrefectureAlertV3");
		put(EventType.PIECEMEAL_DEAL, "PiecemealDeal");
		put(EventType.SECURITIES_MANAGE, "VideoPlatform");
		put(EventType.VIDEO_PLATFORM, "VideoPlatform");
		put(EventType.EMPTY_FRAME, "MainFragment");
		put(EventType.TVMAIN_MENU, "STVFrameMenu");
		put(EventType.TV_STOCK_OFFERS, "TVStockOffers");
		put(EventType.TV_SELF_CHOOSE, "TVChooseSelfFrame");
		put(EventType.TV_FINANCE_LIST, "TVFinanceListFram");
		put(EventType.TV_LEFT_MAIN, "TVLeftMainFragment");
		put(EventType.TV_LEFT_CHILD, "TVLeftChildChooseFram");
		put(EventType.TV_STOCK_DETAIL, "TVDetailQuoteFrame");
		put(EventType.TV_TECH_DIAGRAM, "TVTechniqueDiagram");
		put(EventType.TV_TRANSACTION_DERTAIL, "TVTransactionDetail");
		put(EventType.TV_COMPLEX_PRICE, "TVComplexFram");
		put(EventType.TV_COMPLEX_CHOOSE, "TV_ComplexChoose");
		put(EventType.TV_FINANCENEWS_LIST, "TVFinanceNewsList");
		put(EventType.TV_FINANCENEWS_DETAIL, "TVFinanceNewsDetail");
		put(EventType.TV_BEST_FIVE, "TVBestFive");
		put(EventType.TV_MINUTES_PRICE, "TVMinutePrice");
		put(EventType.TV_STOCK_NEWS, "TVStockNewsList");
		put(EventType.TV_STOCK_NEWS_DETAIL, "TVStockNewaDetail");
		put(EventType.TV_ADD_STOCKS, "TVAddStockSoftBoard");
		put(EventType.TV_FINANCE_LIST_EDIT, "TVFinanceListEdit");
		put(EventType.TV_SYSTEN_SETTINGS, "TVSetting");
		put(EventType.TV_RULE_CONFIRM, "TVRuleConfirm");
		put(EventType.TV_MOBILEAUTHORIZECHANGENUMBER, "TvMobileAuthorizeChangeNumber");
		put(EventType.FUND, "Fund");
		put(EventType.FINANCE_ANALYSIS_V2, "FinanceAnalysisV2");
		put(EventType.TREND_ANALYSIS_V2, "TrendAnalysisV2");
		put(EventType.SYSTEM_SETTING_MODE_SWITCH, "StockDetalModeSwitch");
		put(EventType.MENU, "Menu");
		put(EventType.COOPERATION_AREA_MENU, "CooperationAreaMenu");
		put(EventType.COOPERATION_AREA_SUB_MENU, "CooperationAreaSubMenu");
		put(EventType.COOPERATION_AREA_DETAIL, "CooperationAreaDetail");
		put(EventType.DECLARATION, "DeclarationFrame");
		put(EventType.GUBA_HOME, "GubaHomeFragment");
		put(EventType.GUBA_STOCK, "GubaFragment");
		put(EventType.GUBA_HOT, "GubaHomeHotFragment");
		put(EventType.GUBA_CONTENT, "GubaContentFragment");
		put(EventType.GUBA_REGISTER, "Guba_Register");
		put(EventType.GUBA_SIGN, "Guba_Login");
		put(EventType.GUBA_POST, "GubaPostFragment");
		put(EventType.GUBA_HOT_BAR, "GubaHotTopicList");
		put(EventType.GUBA_SEARCH, "GubaSearchListFragment");
		put(EventType.GUBA_USER, "GubaUserSelBar");
		put(EventType.GUBA_USER_DETIAL, "GubaUserDataEdit");
		put(EventType.TRADERISKAGREEMENT, "TradeRiskAgreement");
		// This entry starts with "com.", so getFragment loads the name exactly as given, outside
		// com.drateto.function.
		put(EventType.USAGE_PERMISSION_DESCRIPTION, "com.dorteren.UsagePermissionDescription");
		put(EventType.EASY_HOMEPAGE, "mtkeasy.EasyHomePageFragment");
		put(EventType.EASY_SELFCHOOSE, "mtkeasy.EasySelfChooseFragment");
		put(EventType.EASY_PRICE, "mtkeasy.EasyPriceFragment");
		put(EventType.EASY_INFORMATION, "mtkeasy.EasyInformationFragment");
		put(EventType.EASY_ABOUTME, "mtkeasy.EasyAboutMeFragment");
		put(EventType.NEW_EASY_MENU, "mtkeasy.EasyMenu");
		put(EventType.NEW_EASY_EDIT, "mtkeasy.EditManagerFragment");
		put(EventType.NEW_SELF_EDIT, "mtkeasy.SelfEditManagerFragment");
		put(EventType.NEW_SYSTEM_SETTING, "SystemSettingCustomV2");
		put(EventType.NOTICEINFO, "view.NoticeInfo");
		put(EventType.CS_CENTER, "view.subscription.CSCenter");
		put(EventType.SMART_EDIT_CONDITION_GROUP, "mtksmart.SmartEditGroup");
		put(EventType.SMART_ADD_CONDITION_GROUP, "mtksmart.SmartAddNewGroup");
		put(EventType.SMART_CONTENT_CHOOSE_PAGE, "mtksmart.SmartGroupContentFragment");
		put(EventType.SMART_HOME_PAGE, "mtksmart.SmartChooseHomePage");
		put(EventType.SMART_ALREADY_CORSSDAY_DEL, "mtksmart.SmartCrossDayAlreadyDel");
		put(EventType.SMART_GROUP_HISTORY, "mtksmart.SmartGroupHistoryFragment");
		put(EventType.SMART_GROUP_CHANGE_FRAM, "mtksmart.SmartGroupChangeFrame");
		put(EventType.NEW_STOCK_DETAIL, "NewStockDetailFrame");
		put(EventType.NEW_STOCK_DETAIL_SETTING, "NewStockDetailSetting");
		put(EventType.NEWSTOCKDETAIL_NATIVE_AFTER_VIEW_V2, "NewStockDetail_NativeAfterViewV2");
		put(EventType.AUTO_LOGOUT_SETTING, "AutoLogoutSettingFrame");
		put(EventType.ACTIVE_BACK_SETTING, "ActiveBackSetting");
		put(EventType.CERTIFICATION_NOTICE_MESSAGE_SETTING, "CertificationNoticeMessageSettingFrame");
		put(EventType.RISK_HEDGING, "StockWarrantRiskHedging");
		put(EventType.RISK_HEDGING_TABLE, "StockWarrantRiskHedgingTable");
		put(EventType.NATIVE_SP_NEWCORP, "nativeAfter.NativeSpNewCorp");
		put(EventType.NATIVE_SP_NEW_MDEALER, "nativeAfter.NativeSpNewMDealer");
		put(EventType.NATIVE_BROKERAGE_BUYSELL, "nativeAfter.NativeBrokerageBuySell");
		put(EventType.NEWSTOCKDETAIL_NATIVESTOCKINFO_V2, "nativeAfter.NewStockDetail_NativeStockInfo_V2");
		put(EventType.NEWSTOCKDETAIL_NATIVESPCORP, "nativeAfter.NewStockDetail_NativeSpCorp");
		put(EventType.NEWSTOCKDETAIL_NATIVESPBROKER, "nativeAfter.NewStockDetail_NativeSpBroker");
		put(EventType.ODD_SECTION, "OddQuoteTabPageFrame");
		put(EventType.ODD_FINANCE_LIST, "OddFinanceListManager");
		put(EventType.FINANCE_LIST_MANAGER_VIEWPAGER, "classical.FinanceListManagerViewPager");
		put(EventType.SMART_CHOOSE_STOCK, "BaseSmartChooseStock");
		// Only a "com." start skips the prefix, so this loads
		// com.drateto.function.kotlin.subbrokerage.SubBrokerageOrder.
		put(EventType.SUB_BROKERAGE_ORDER, "kotlin.subbrokerage.SubBrokerageOrder");
	}

	/**
	 * A new screen for the event type: the trade module's first, then the one SCREENS names for the
	 * current show mode; null when neither has one in the build.
	 */
	public static Fragment getFragment(Activity activity, EventType type) {
		// The trade module wins for any type it answers, even one that also has a SCREENS entry;
		// SCREENS is consulted only when it returns null.
		Fragment fragment = TradeImpl.change.getFragment(activity, type);
		if (fragment != null) {
			return fragment;
		}
		// A type with no entry gives null, which the changeFragment overloads turn into no change
		// at all.
		String[] names = SCREENS.get(type);
		if (names == null) {
			return null;
		}
		String name;
		// Five-name entries are indexed directly by showMode, so for them showMode must lie
		// between 0 and 4. For STOCK_DETAIL, showMode 2 gives StockDetailFrameDouble.
		// SHOW_MODE_SINGLE_WINDOW together with isNewOneMode overrides the index and gives
		// StockDetailFrameSingle.
		if (names.length > 2) {
			// 依顯示模式各有畫面；單視窗的新版一頁式模式用最後一個
			name = (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) ? names[4] : names[CommonInfo.showMode];
		} else {
			// For QUOTE_PRICE this yields QuotePriceFrameV2 when showMode equals
			// SHOW_MODE_MULTIPLE_WINDOW, and QuotePriceFrame in every other mode.
			name = names[CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW ? 1 : 0];
		}
		try {
			// Each call builds a fresh instance through the public no-argument constructor. A
			// missing class, one that cannot be instantiated or one that is not a Fragment all
			// land in the catch below.
			return (Fragment) Class.forName(name.startsWith("com.") ? name : PACKAGE + name).newInstance();
		} catch (Exception e) {
			// The failure is logged with the resolved name and the type, and the caller gets null
			// instead of an exception.
			DratetoLogger.log("EventCenter: no screen " + name + " for " + type.name());
			return null;
		}
	}

	public static void changeFragment(Activity activity, FragmentManager fm, EventType type, Bundle config, int containerViewId) {
		// Passes no requester and key 0, so afterwards requester is null and requestKey is 0.
		changeFragment(activity, fm, type, config, null, 0, containerViewId);
	}

	public static void changeFragment(Activity activity, FragmentManager fm, EventType type, Bundle config,
									  Fragment requestEventListener, int key, int containerViewId) {
		// The screen is built before any transaction starts; a null from getFragment reaches the
		// next overload, which returns at once.
		changeFragment(activity, fm, type, getFragment(activity, type), config, requestEventListener, key, containerViewId);
	}

	/**
	 * Shows fragment in the container, tagged with the event type's name. The config becomes its
	 * arguments, with "EventType" set to the type's ordinal. It goes on the back stack under the
	 * type's name unless config says "Back" false. A requestEventListener becomes its target
	 * fragment with key as request code. A null fragment changes nothing.
	 */
	public static void changeFragment(Activity activity, FragmentManager fm, EventType type, Fragment fragment, Bundle config,
									  Fragment requestEventListener, int key, int containerViewId) {
		// Returning here also leaves requester, requestKey and the caller's config untouched.
		if (fragment == null) {
			return;
		}
		// A null config is replaced so the ordinal always has a Bundle to go in. A non-null config
		// is changed in place, so the caller's own Bundle gains the EventType key.
		if (config == null) {
			config = new Bundle();
		}
		// The enum ordinal is stored rather than the name, so its value follows the declaration
		// order of EventType.
		config.putInt("EventType", type.ordinal());
		fragment.setArguments(config);
		// A requester inside another manager (a region page of the one-page detail) cannot be the
		// target fragment (AndroidX throws); it is kept here and the opened screen answers it.
		requester = requestEventListener != null && requestEventListener.getFragmentManager() != null
				&& requestEventListener.getFragmentManager() != fm ? requestEventListener : null;
		requestKey = key;
		// A requester in the same manager as fm, or one with no manager, becomes the target
		// fragment. A requester in a different manager is kept only in the static requester field.
		if (requestEventListener != null && requester == null) {
			fragment.setTargetFragment(requestEventListener, key);
		}

		FragmentTransaction ft = fm.beginTransaction();
		// replace removes whatever the container holds and tags the new screen with the type name,
		// so findFragmentByTag(type.name()) finds it.
		ft.replace(containerViewId, fragment, type.name());
		// Back defaults to true when absent. With false, no entry is added, so popBackStack passes
		// over this screen and CheckFragmentinBackstack does not see it.
		if (config.getBoolean("Back", true)) {
			ft.addToBackStack(type.name());
		}
		// commitAllowingStateLoss lets the change go through even after the activity has saved its
		// state, but the change can then be lost if that saved state is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Whether the back stack holds an entry named after the event type.
	 */
	public static boolean CheckFragmentinBackstack(FragmentManager fm, EventType type) {
		// Scans every entry, bottom first. Entries added by changeFragment carry the type name
		// unless Back was false.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			// Calling equals on type.name() rather than on the entry name means unnamed entries,
			// whose getName is null, cannot throw.
			if (type.name().equals(fm.getBackStackEntryAt(i).getName())) {
				return true;
			}
		}
		return false;
	}
}
