package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the enums shared across the app for observers, events and custom list kinds.
 */
public class EnumSet {
	public static enum ObserverType {
		WINDOW_CHANGE, STOCK_CHANGE, NOTIFICATION_WINDOW_CHANGE, NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, STOCK_PUSH, PAGE_CHANGE, WINDOW_TOUCH, NOTIFICATION_RECEIVER, ALERT_NOTIFICATION, RTD_CHANGE, CALL_CHANGE;
	}

	public static enum BackEventType {
		STOCK_CHANGE;
	}

	/**
	 * Travels through a Parcel as its ordinal, so the order of these constants is part of the
	 * parcel format. Adding, removing or reordering constants breaks values already written and
	 * read across versions.
	 */
	public static enum EventType implements Parcelable {
		CHARGE, // 行情報價服務 費用收取設定
		LOGIN_WEBVIEW, // 登錄
		CHANGE, // 更換網址
		STOCK_DETAIL, // 個股資訊
		DEAL_VOL, // 盤中揭示
		MINUTE_PRICE, // 即時走勢圖
		TREND_ANALYSIS, // 技術分析
		FINANCE_ANALYSIS, // 基本分析
		QUOTE_PRICE, // 國內指數成交價量表
		ALERT_NOTIFICATION, // 警示通知
		ALERT_CONDITION, // 警示通知設定
		LOGIN_MANAGER, // 登入管理
		SYSTEM_SETTING, // 系統設定
		INDEX_QUOTE, // 國內指數報價
		INTERNATIONAL, // 國際資訊
		INTERNATIONAL_LIST, // 國際資訊列表
		NEWS, // 市場新聞
		SYSTEM_INFO, // 系統訊息
		PATENT, // 專利聲明
		SYSTEM_VERSION, // 系統版本
		SYSTEM_AGREEMENT, // 隱私保護說明
		OFFLINE_PUSH_DESCRIPTION, // 離線推播說明
		FUTURE, // 期貨
		OPTION, // 選擇權
		MARKET_INFO, // 個股大盤
		FINANCE_LIST_MANAGERV2, // 個股列表V2 註冊使用 不觸碰到看盤E
		FINANCE_LIST_MANAGER_VIEWPAGER, // 個股列表ViewPager 註冊使用 不觸碰到看盤E
		WEB_AFTER_VIEW_V2, // 全景web後UI
		QUOTE_COLUMN_SETTING, // 盤中揭示欄位設定
		DECISION, // 臨櫃鎖單
		WEB_AFTER_VIEW, // 全景web後UI
		// Quote
		TYPE_QUOTE, // 報價V2
		TYPE_QUOTE_STAGE_THREE, // 台股報價
		FUTURE_SEARCH, // 期貨商品查詢
		OPTION_SEARCH, // 選擇權商品查詢
		TYPE_QUOTE_LIST, // 報價列表V2
		TYPE_QUOTE_LIST_KIND, // 報價列表V2
		OPTION_T, // 選擇權T字報價
		FINANCE_LIST_EDIT_MANAGER, // 財經資訊列表分類管理
		INTERNATIONAL_LIST_EDIT_MANAGER, // 國際資訊列表分類管理
		INDEX_FUNDS_FLOW_PORTRAIT, // 交易指數
		INDEX_FUNDS_FLOW_LANDSCAPE, // 交易指數
		JIANG_BO_DIAGRAM, // 強弱指標圖
		L_MB_MTK, // 證券的 推播項目列表
		L_MB_MTK_CONTENT, // 證券的 推播項目列表內容
		SMART_CHOOSE_STOCK, // 推啊選股
		FUNDATION_INFO, // 基金資訊
		UNDERWRITING_BALLOT, // 承銷抽籤結果
		SYSTEM_SETTING_OFFLINEPUSH_SCREEN_INOUT_KBAR, // 設定離線推播-行情設定-進出場提醒走勢K線－啟動走勢K線功能/關閉走勢K線功能
		SYSTEM_SETTING_PUSH_MESSAGE_SETTING, // 設定離線推播-訊息設定-推播項目設定－啟動訊息功能/停用訊息功能
		PHONE_INFO, // 電話服務清單
		CHARGE_SETTING, // 收費設定
		MOBILE_AUTHORIZE_SETTING, // 手機認證設定
		MOBILE_AUTHORIZE_CHANGE_NUMBER, // 手機認證變更號碼
		MOBILE_AUTHORIZE_DELETE, // 手機認證刪除
		ALERT_SETTING, // 警示設定
		APP_WIDGET_UPDATE_CYCLE, // 桌面更新周期
		FINANCE_NEWS_LIST, // 財經新聞
		FINANCE_NEWS_DETAIL, // 財經新聞內文
		OPTION_T_LANDSCAPE, // 選擇權T字報價橫向
		PERSONAL_MESSAGE_LIST, // 個人訊息
		SHOW_WEB_VIEW, // 顯示element to h5
		SHOW_WEB_URL, // 顯示個人網址
		TECHNIQUE_DIAGRAM, // 技術圖
		ALERT_CONDITION_SETTING, // 新增警示設定
		SYSTEM_SETTING_CUSTOM, // 個人使用自定義符號
		STOCK_OPTION, // 認購認售
		STOCK_OPTION_LIST_V2,
		STOCK_OPTION_TARGET, // 認購認售標的
		WARRANT_FILTER, // 條件搜尋
		WARRANT_POPULAR_RANK, // 熱門商品排行
		STOCK_OPTION_CACULATOR, // 購股力道計算器
		STOCK_OPTION_CACULATOR_RESULT, // 計算結果
		FINANCE_LIST_VIEWPAGERV2, // 由金融超圖連出來的新聞
		RT_DIAGRAM, // 雙壓力圖
		OVER_SEA_MENU, // 海外報價
		OVER_SEA_SUB_MENU, // 海外報價次頁
		OVER_SEA_OPTION_MENU, // 海外期權
		OVER_SEA_OPTION_SUB_MENU, // 海外期權次頁
		OVER_SEA_OPTION_T, // 海外期權選擇權T字報價
		STOCK_NEWS_LIST, // 新聞公告
		STOCK_NEWS_DETAIL, // 新聞公告
		FINANCE_INVESTMENT, // 全球商品
		EXCLUDE_DR_CALCULATOR, // 除權試算
		INVEST_CALCULATOR, // 投資複利
		INVEST_ADD_PRODUCT, // 利差試算
		INVEST_CLOSE_POSITION, // 利差平盤
		INVEST_SEARCH, // 搜尋條件
		STOCK_INFO_MENU, // 台股個股主頁 的左欄位
		NEW_STOCKDETAIL_STOCK_INFO_MENU, // 新個股主頁 個股主頁左側單
		DETAIL_QUOTE_FRAME, // 五檔報價框,
		BEST_FIVE_FRAME, // 揭示框
		TRANSACTIONDETAIL, // 成交明細
		TRANSACTIONDETAIL_COLUMN_SETTING, // 成交明細欄位設定
		CROSS_EXCHANGEV2, // 海外交易頁
		RULE_CONFIRM, // 風險免責
		RULE_CONFIRMV2, // 風險免責
		ADD_CUSTOM_LIST, // 加入自選
		PERSONAL_MESSAGE_DETAIL, // 個人訊息內容頁面
		FINANCE_LIST_MANAGER_SIMPLE_V3,// 台股個股主頁 報價 簡化盤 switch flag
		FINANCE_LIST_MANAGER_V3,// 台股個股主頁 報價 switch flag
		FINANCE_LIST_MANAGER_BIG_QUOTE_V3,// 台股個股主頁 報價 大報價盤 switch flag
		STOCK_DETAIL_LAYOUT_EDIT, // 個股主頁版面配置
		INVEST_UNREALIZE_COLUMN, // 未實現欄位設定
		INVEST_REALIZE_COLUMN, // 已實現欄位設定
		STOCK_NOTE, // 個股主頁行事曆並生成txt
		SHORT_CUT_EDIT_MANAGER, // 自選清單設定
		APP_EXCUTE_SETTING, // 程式啟動設定
		APP_EXCUTE_SETTING_SUB, // 程式啟動設定
		SO_ORDER, // 現貨限價單
		ODDLOT_ORDER, // 現貨零股限價單
		FO_ORDER_FUTURE, // 期貨下單
		FO_ORDER_OPTION, // 選擇權下單
		FO_ORDER_STOP, // 選擇權或期貨停損單
		FO_ORDER_TOUCH, // 選擇權或期貨觸價單
		GO_ORDER, // 海外下單列表頁
		EO_ORDER, // 海外下單頁
		EO_ORDER_FUTURE, // 海外期貨下單頁
		EO_ORDER_OPTION, // 海外選擇權下單頁
		STICK_OPTION_SOS, // 認購條件有找
		STOCK_DETAIL_V3_PAGE, // 個股主頁
		RANKING_FRAME, // 使用者頻繁使用框
		F10, // F10
		SUBSCRIPTION_PREFECTURE, // 新股專區
		SUBSCRIPTION_PREFECTURE_DETAIL, // 新股專區子頁
		SUBSCRIPTION_PREFECTURE_ALERT, // 公開徵求
		PIECEMEAL_DEAL, // 即時訊息
		CUSTOM_FUNCTION, // 認購證備註
		ACCOUNT_MANAGER,
		PERSONAL_INFO,
		ACCOUNT_EDITOR, // 帳戶管理設定
		ACCOUNT_SEQUENCE, // 帳戶順序設定
		SHOW_HTML_PAGE,// 公告頁
		ACCOUNTS, // 自選帳戶功能
		ACCOUNTS_DETAIL, // 自選帳戶詳細功能
		ACTIVE_BACK_SETTING, // 會背景切換
		BRANCH_MAP_LIST, // 分行查詢
		WEB_GOOGLE_MAP, // google地圖
		TYPE_QUOTE_US, // 美股
		TYPE_QUOTE_HK, // 港股
		TYPE_QUOTE_CN, // 陸股
		SECURITIES_NOTIFICATION,
		SECURITIES_MANAGE,
		ELEC_VOTE,
		EMPTY_FRAME, // 空白frame只用manage 不應該有其他擁有顯示
		TVMAIN_MENU,
		TV_LEFT_MAIN,
		TV_CENTER_MAIN, // 中間
		TV_LEFT_CHILD,
		TV_FINANCE_LIST, /* 財經資訊 */
		TV_STOCK_OFFERS, /* 認購認售 */
		TV_SELF_CHOOSE, /* 自選資訊 - 報價列表 */
		TV_STOCK_DETAIL, /* 個股資訊 */
		TV_TECH_DIAGRAM, /* 技術線圖 */
		TV_RIGHT_MAIN,
		TV_TRANSACTION_DERTAIL, /* 成交明細 */
		TV_COMPLEX_PRICE, /* 國內指數報價 */
		TV_COMPLEX_CHOOSE, /* 國內指數成交價量表 */
		TV_FINANCENEWS_LIST, /* 消息面新聞清單 */
		TV_FINANCENEWS_DETAIL, /* 個股主頁新聞內頁. */
		TV_BEST_FIVE, /* 揭示明細. */
		TV_MINUTES_PRICE, /* 即時走勢. */
		TV_STOCK_NEWS, /* 新聞公告 */
		TV_STOCK_NEWS_DETAIL, /* 新聞公告內頁 */
		FUND, // 基金交易代碼查詢
		FINANCE_ANALYSIS_V2, // 金融分析
		TREND_ANALYSIS_V2, // 技術分析
		TV_ADD_STOCKS, /* 新增明細 */
		TV_FINANCE_LIST_EDIT, /* 編輯自選報價 */
		TV_SYSTEN_SETTINGS, /* 系統設定 */
		SYSTEM_SETTING_MODE_SWITCH, // 模式切換 系统设定
		TV_RULE_CONFIRM, // 風險免責
		TV_MOBILEAUTHORIZECHANGENUMBER, /* 變換驗證手機號碼 */
		FINGER_TOUCH, // 指紋登入
		FINGER_TOUCH_ACCOUNT, // 帳號設定
		VIDEO_PLATFORM,// 影音專區
		FINANCE_LIST_MANAGER,
		MENU, // H5的menu
		WEB_AUCTION, // h5 集合競價 頁面
		COOPERATION_AREA_MENU, // 地区合作母頁
		COOPERATION_AREA_SUB_MENU, // 地区合作子頁
		COOPERATION_AREA_DETAIL, // 地区合作内文頁
		DECLARATION, // 靴是設定免責聲明
		GUBA_HOME, // 股吧
		GUBA_STOCK, // 股吧個股推薦
		GUBA_CONTENT, // 發文內容
		GUBA_REGISTER, // 新使用者條款
		GUBA_SIGN, // 推薦個股收藏選股頁面
		GUBA_POST, // 股吧發文頁
		GUBA_REPOST, // 股吧回復頁
		GUBA_HOT_BAR, // 股吧熱門章
		GUBA_SEARCH, // 股吧搜尋
		GUBA_USER, // 股吧我的
		GUBA_USER_DETIAL,
		GUBA_HOT, // 股吧熱門
		TRADERISKAGREEMENT, // 風險預告
		USAGE_PERMISSION_DESCRIPTION, // 權限使用說明
		DRATETO_CHANNEL, // 正航頻道
		EASY_HOMEPAGE, // (簡易版)首頁
		EASY_SELFCHOOSE, // (簡易版)自選股
		EASY_PRICE, // (簡易版)盤勢
		EASY_INFORMATION, // (簡易版)資訊
		EASY_ABOUTME, // (簡易版)關於我
		NEW_EASY_MENU, // (簡易版)页新版选单
		NEW_EASY_EDIT, // 新簡單版自选设定编辑
		NEW_SELF_EDIT, // 新標準版自选设定编辑
		NEW_SYSTEM_SETTING, // 新設定頁
		NOTICEINFO, // 公告頁
		PROMOTION_AREA, // 促銷訊息
		PROMOTION_AREA_DETAIL, // 促銷訊息詳文頁
		CS_CENTER, // 客服中心
		SMART_EDIT_CONDITION_GROUP, // 修改 產生條件
		SMART_ADD_CONDITION_GROUP, // 新增產生條件頁
		SMART_CONTENT_CHOOSE_PAGE, // 根據已選產生條件去選定股票
		SMART_HOME_PAGE, // 一指賽半首頁
		SMART_ALREADY_CORSSDAY_DEL,
		SMART_GROUP_HISTORY, // 歷史
		SMART_GROUP_CHANGE_FRAM, // 賽局
		WATCH_TRADE_ACCOUNT, // 觀察交易帳戶
		ADD_WATCH_TRADE_ACCOUNT, // 新增觀察交易帳戶頁面
		NEW_STOCK_DETAIL,
		NEW_STOCK_DETAIL_SETTING,
		NATIVE_AFTER_VIEW_V2, // 全景native後UI
		NEWSTOCKDETAIL_NATIVE_AFTER_VIEW_V2, // 新個股主頁 全景native後UI
		AUTO_LOGOUT_SETTING, // 自動登出設定
		CERTIFICATION_NOTICE_MESSAGE_SETTING, // 憑證到期通知設定
		RISK_HEDGING, // 風控專區
		RISK_HEDGING_TABLE, // 風控專區表格
		FO_ORDER_TOUCH_FUTURES, // FO 期貨選項
		FO_ORDER_TOUCH_OPTION, // FO 期貨選項
		NATIVE_SP_NEWCORP,// 集和競價新股
		NATIVE_SP_NEW_MDEALER, // 集和競價新市價
		NATIVE_BROKERAGE_BUYSELL, // 券商買賣明細者
		NEWSTOCKDETAIL_NATIVESTOCKINFO_V2, // 新的個股主頁報價
		NEWSTOCKDETAIL_NATIVESPCORP, // 新的個股主頁集合競價新股
		NEWSTOCKDETAIL_NATIVESPBROKER, // 新的個股主頁券商買賣明細
		SHOW_TRADE_WEBURL, // 顯示網址
		SPEED_ORDER_STOCK, // 速單 股票
		SPEED_ORDER_FUTURES,// 速單 期貨
		SPEED_ORDER_OPTION,// 速單 選擇權
		SPEED_ORDER_OVERSEAS_FUTURES,// 速單 海外期貨
		SPEED_ORDER_PREFERENCE,// 速單交易偏好
		SPEED_ORDER_FINANCE_LIST_EDIT, // 速單交易:報價類別編輯
		ODD_LOT_DETAIL,// 盤後零股主頁
		ODD_SECTION,// 盤後零股主頁盤後分頁
		ODD_FINANCE_LIST,// 盤後零股主頁報價分頁
		SUB_BROKERAGE_ORDER;// 證券業下單

		/**
		 * Rebuilds a constant from its ordinal; an int outside the range of values() throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public final static Parcelable.Creator<EventType> CREATOR = new Parcelable.Creator<EventType>() {

			public EventType createFromParcel(Parcel pc) {
				return EventType.values()[pc.readInt()];
			}

			public EventType[] newArray(int i) {
				return new EventType[i];
			}
		};

		public int describeContents() {
			return 0;
		}

		/**
		 * Only the ordinal is written, which is why CREATOR must read exactly one int back.
		 */
		public void writeToParcel(Parcel pc, int flag) {
			pc.writeInt(this.ordinal());
		}
	}

	/**
	 * Kinds of custom list; DRATETO_SECURITIES is the mix of stock picks and account data.
	 */
	public static enum CustomListType {
		DRATETO, // 選股清單
		SECURITIES, // 帳務資訊
		ALL, // 全部資料
		OSF, // 海期
		DRATETO_SECURITIES;// 選股帳務混和資料
	}
}
