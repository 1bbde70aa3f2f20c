/*
 * Defines the string keys that name the fields of a stock item: codes and prices, volumes, buy and
 * sell counts, up, flat and down counts, LAND and GRID variants, and the ODD_INTRA set. The class
 * has no state and no methods. Each key is a public static final String set from a literal, so the
 * compiler copies the value into every caller, and a changed value only takes effect where callers
 * are recompiled. Most values repeat their identifier, but not all: UPDN_FLAG holds
 * STKITEM_UPDN_FLAG, the two names ending in AND_RANGE hold values ending in PRICE_RANGE, and each
 * FINANCE_ODD_INTRA key holds the same value as an ODD_INTRA key.
 */
package com.drateto.variable.object;

/**
 * Declares no constructor, so Java supplies a public no-argument one, though an instance would
 * carry no data; keys are read statically, as in STKItemKey.NAME.
 */
public class STKItemKey {

	/** 股票代號 **/
	public static final String CODE = "CODE";
	/** 股票名稱 **/
	public static final String NAME = "NAME";
	/** 錯誤碼 **/
	public static final String ERROR = "ERROR";
	/** 成交價 **/
	public static final String DEAL = "DEAL";
	/**
	 * Holds its own value, separate from DEAL, so a lookup by one of these two keys never matches
	 * the other.
	 */
	public static final String LAST = "LAST";
	/** 開盤 **/
	public static final String OPEN = "OPEN";
	/** 昨收盤 **/
	public static final String YCLOSE = "YCLOSE";
	/** 參考價 **/
	public static final String FORECAST = "FORECAST";
	/** 虛擬 **/
	public static final String FICTITIOUS = "FICTITIOUS";
	/** 昨日 **/
	public static final String YCLOSE_2 = "YCLOSE_2";

	/** 漲價 **/
	public static final String UP_PRICE = "UP_PRICE";
	/** 跌價 **/
	public static final String DOWN_PRICE = "DOWN_PRICE";
	/** 近月 **/
	public static final String NEAR_MONTH = "NEAR_MONTH";

	/** 預估內容價 **/
	public static final String INSIDE = "INSIDE";
	/** 預估外盤價 **/
	public static final String OUTSIDE = "OUTSIDE";

	/** 委託量(DOT) **/
	public static final String ORDER_VOLUME = "ORDER_VOLUME";
	/** 成交量 **/
	public static final String DEAL_VOLUME = "DEAL_VOLUME";
	/**
	 * Separate from DEAL_VOLUME, TOTAL_VOLUME and the _ZZ volume keys; each string differs, so
	 * none of them matches another.
	 */
	public static final String VOLUME = "VOLUME";
	/** 現量 **/
	public static final String TICK = "TICK";
	/** 現量總量 (機構專用) **/
	public static final String CB_VOLUME = "CB_VOLUME";
	/** 賣進量 (機構專用) **/
	public static final String CS_VOLUME = "CS_VOLUME";

	/** 現量總量 (機構專用) 盤後包含零股 **/
	public static final String CB_VOLUME_ZZ = "CB_VOLUME_ZZ";
	/** 成交量 (盤後包含零股) **/
	public static final String DEAL_VOLUME_ZZ = "DEAL_VOLUME_ZZ";
	/** 委買張數 (機構專用)*/
	public static final String CB_ORDER_ZZ = "CB_ORDER_ZZ";
	/** 現賣張數 (機構專用)*/
	public static final String CS_ORDER_ZZ = "CS_ORDER_ZZ";
	/** 賣進量 (機構專用 )盤後包含零股 **/
	public static final String CS_VOLUME_ZZ = "CS_VOLUME_ZZ";

	/** 委買 **/
	public static final String BUY = "BUY";
	/** 委賣 **/
	public static final String SELL = "SELL";
	/**買進2*/
	public static final String BUY_2 = "BUY_2";
	/**賣出2*/
	public static final String SELL_2 = "SELL_2";
	/** 買進 (庫存餘量) **/
	public static final String C_BUY = "C_BUY";
	/** 賣出 (庫存餘量) **/
	public static final String C_SELL = "C_SELL";
	/** 外盤量 **/
	public static final String BUY_ADV = "BUY_ADV";
	/** 內盤量 **/
	public static final String SELL_ADV = "SELL_ADV";
	/** 外盤價 **/
	public static final String BUY_FIVE = "BUY_FIVE";
	/** 內盤價 **/
	public static final String SELL_FIVE = "SELL_FIVE";
	/**
	 * ADV_PRICE, BEST_PRICE and PRICE_DIFF each use their identifier as the value. They are
	 * distinct from BUY_FIVE and SELL_FIVE, and from ODD_INTRA_ADV_PRICE, which is a separate key
	 * in the ODD_INTRA set.
	 */
	public static final String ADV_PRICE = "ADV_PRICE";
	public static final String BEST_PRICE = "BEST_PRICE";
	public static final String PRICE_DIFF = "PRICE_DIFF";
	/** 資本額 **/
	public static final String CAPITAL = "CAPITAL";
	/** 特殊處理 **/
	public static final String FLAP = "FLAP";
	/** 日期 **/
	public static final String DATE = "DATE";
	/** 時間 **/
	public static final String TIME = "TIME";
	/**
	 * The value repeats the identifier letter for letter. The three RDX keys are distinct strings,
	 * so status, status code and error code never share a key.
	 */
	public static final String RDX_STATUS_ATIVITE = "RDX_STATUS_ATIVITE";

	public static final String RDX_STATUS_CODE = "RDX_STATUS_CODE";

	public static final String RDX_ERROR_CODE = "RDX_ERROR_CODE";
	/** 樓空 **/
	public static final String RECKON = "RECKON";
	/** 最高價 **/
	public static final String HI = "HI";
	/** 最低價 **/
	public static final String LOW = "LOW";
	/**
	 * Distinct from NAME and WARRANT_NAME, so it is a separate key rather than an alias of NAME.
	 */
	public static final String NAME2 = "NAME2";
	/** 總量 **/
	public static final String TOTAL_VOLUME = "TOTAL_VOLUME";
	/** 漲家數 **/
	public static final String INDEX_UP_COUNT = "INDEX_UP_COUNT";
	/** 不變家數 **/
	public static final String INDEX_FLAT_COUNT = "INDEX_FLAT_COUNT";
	/** 跌家數 **/
	public static final String INDEX_DN_COUNT = "INDEX_DN_COUNT";
	/** 外匯即時交易時間 **/
	public static final String TRADE_TIME = "TRADE_TIME";
	/** 漲停數 **/
	public static final String UP_LIMIT_STOCK_COUNT = "UP_LIMIT_STOCK_COUNT";
	/** 平盤數 **/
	public static final String FLAT_STOCK_COUNT = "FLAT_STOCK_COUNT";
	/** 跌停數 **/
	public static final String DOWN_LIMIT_STOCK_COUNT = "DOWN_LIMIT_STOCK_COUNT";
	/** 上漲家數（股票) **/
	public static final String UP_STOCK_COUNT = "UP_STOCK_COUNT";
	/** 下跌家數（股票) **/
	public static final String DOWN_STOCK_COUNT = "DOWN_STOCK_COUNT";

	/**
	 * The value equals the identifier, and no other key in this class uses it.
	 */
	public static final String RECOMMEND_NOTE = "RECOMMEND_NOTE";

	/** 類別 **/
	public static final String TYPE = "TYPE";
	/** 幣別 **/
	public static final String UNIT = "UNIT";
	/**
	 * STATUS, TEXT, DESCRIPTION and DNO hold short generic values. STATUS differs from
	 * PRODUCT_STATUS and ODD_INTRA_PRODUCT_STATUS, so the three status keys stay apart.
	 */
	public static final String STATUS = "STATUS";
	public static final String TEXT = "TEXT";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String DNO = "DNO";
	/** 更新旗標 **/
	public static final String UPDN_FLAG = "STKITEM_UPDN_FLAG";
	/** 漲跌 **/
	public static final String RANGE = "RANGE";
	/**
	 * Holds the plain value UPDN_PRICE. UPDN_PRICE_LAND, UPDN_PRICE_LAND_GRID,
	 * UPDN_PRICE_AND_RANGE (value UPDN_PRICE_RANGE) and TRIANGLE_AND_UPDN_PRICE all use different
	 * strings, so each is its own key.
	 */
	public static final String UPDN_PRICE = "UPDN_PRICE";
	/** 借貸買賣 **/
	public static final String IO_DISH_FLAG = "IO_DISH_FLAG";
    /** 價差1 外匯用 (原:均量) **/
    public static final String EXTEND_TICK = "EXTEND_TICK";
	/** intra架構用的Date*/
	public static final String ODD_INTRA_DATE = "ODD_INTRA_DATE";
	/** intra架構用的Deal*/
	public static final String ODD_INTRA_DEAL = "ODD_INTRA_DEAL";
	/**議價成交*/
	public static final String DEAL_ADV = "DEAL_ADV";
	/**市場別*/
	public static final String MARKET_TYPE = "MARKET_TYPE";

	/**
	 * Distinct from VOLUME and TOTAL_VOLUME despite the shared suffix.
	 */
	public static final String HOLD_VOLUME = "HOLD_VOLUME";

	/**日期時間(產品訊息)*/
	public static final String PRODUCT_DEAL_DATE_TIME = "PRODUCT_DEAL_DATE_TIME";
	/**商品訊息*/
	public static final String PRODUCT_MESSAGE = "PRODUCT_MESSAGE";
	/**產品狀態*/
	public static final String PRODUCT_STATUS = "PRODUCT_STATUS";

	/**數製(十進位)*/
	public static final String DIGIT_FORMAT = "DIGIT_FORMAT";
	/**最佳五檔*/
	public static final String BESTFIVE = "BESTFIVE";
	/**產品解說*/
	public static final String PRODUCT_EXPLAIN = "PRODUCT_EXPLAIN";
	/** 複委託 - 國家 */
	public static final String CLASS = "CLASS";
	/** 複委託 - 市場 */
	public static final String NOFFSET = "NOFFSET";
	/** 複委託 - 用來存不同環境下的股票價位表 */
	public static final String NAME_TABLE = "NAME_TABLE";

	/** 現股次商品中文名稱**/
	public static final String WARRANT_NAME = "WARRANT_NAME";
	/** 現股次商品代碼 **/
	public static final String WARRANT_CODE = "WARRANT_CODE";
	/** 現股次連結代碼 **/
	public static final String SINGLE_NAME = "SINGLE_NAME";
	/** 現股次預計交易日期 **/
	public static final String STARTDAY = "STARTDAY";

	
	/** 現股次即時成交價 **/
	public static final String SIMPLE_PRICE = "SIMPLE_PRICE";
	/** 現股次即時漲跌價格  **/
	public static final String SIMPLE_UPDN_PRICE = "SIMPLE_UPDN_PRICE";
	/** 現股次即時成交量  **/
	public static final String SIMPLE_VOLUME = "SIMPLE_VOLUME";
	/** 現股次即時成交時間  **/
	public static final String SIMPLE_PRICE_TEXT = "SIMPLE_PRICE_TEXT";
	
	/** 現股次交易日期 **/
	public static final String ODD_INTRA_STARTDAY = "ODD_INTRA_STARTDAY";
	/** 現股次昨收價 **/
	public static final String ODD_INTRA_ADV_PRICE = "ODD_INTRA_ADV_PRICE";
	/** 現股次開盤價 **/
	public static final String ODD_INTRA_OPEN = "ODD_INTRA_OPEN";
	/** 現股次最高價 **/
	public static final String ODD_INTRA_HI = "ODD_INTRA_HI";
	/** 現股次最低價 **/
	public static final String ODD_INTRA_LOW = "ODD_INTRA_LOW";
	/** 現股次成交量 **/
	public static final String ODD_INTRA_VOLUME ="ODD_INTRA_VOLUME" ;
	/** 現股次買進數量 **/
	public static final String ODD_INTRA_BUY ="ODD_INTRA_BUY" ;
	/** 現股次賣出數量 **/
	public static final String ODD_INTRA_SELL ="ODD_INTRA_SELL" ;
	/**
	 * These three mirror INSIDE, OUTSIDE and FLAP with an ODD_INTRA_ prefix, so the ODD_INTRA
	 * values never match the unprefixed keys.
	 */
	public static final String ODD_INTRA_INSIDE = "ODD_INTRA_INSIDE";
	public static final String ODD_INTRA_OUTSIDE = "ODD_INTRA_OUTSIDE";
	public static final String ODD_INTRA_FLAP = "ODD_INTRA_FLAP";
	/** 現股次狀態 **/
	public static final String ODD_INTRA_PRODUCT_STATUS ="ODD_INTRA_PRODUCT_STATUS" ;
	/** 現股次漲跌 **/
	public static final String ODD_INTRA_UPDN_PRICE ="ODD_INTRA_UPDN_PRICE" ;
	/** 現股次漲跌(grid) **/
	public static final String ODD_INTRA_UPDN_PRICE_LAND ="ODD_INTRA_UPDN_PRICE_LAND" ;
	/** 現股次漲跌幅 **/
	public static final String ODD_INTRA_RANGE ="ODD_INTRA_RANGE" ;
	/** 現股次漲跌 和漲跌幅 **/
	public static final String ODD_INTRA_UPDN_PRICE_AND_RANGE ="ODD_INTRA_UPDN_PRICE_RANGE" ;
	/** 現股次價差 **/
	public static final String ODD_INTRA_SPREAD ="ODD_INTRA_SPREAD" ;
	/** 現股次價差比 **/
	public static final String ODD_INTRA_SPREAD_RATE ="ODD_INTRA_SPREAD_RATE" ;

	/**
	 * Each FINANCE_ODD_INTRA key below holds exactly the value of its ODD_INTRA counterpart; for
	 * example, FINANCE_ODD_INTRA_DATE and ODD_INTRA_DATE are both "ODD_INTRA_DATE". So equals()
	 * treats each pair as one key, and a map keyed by one name also answers to the other. Because
	 * they are equal compile-time constants, using both names as labels in one switch is a
	 * duplicate-label compile error. Changing one value without its partner would split the pair.
	 */
	public static final String FINANCE_ODD_INTRA_DATE = "ODD_INTRA_DATE";
	public static final String FINANCE_ODD_INTRA_DEAL = "ODD_INTRA_DEAL";
	public static final String FINANCE_ODD_INTRA_RANGE = "ODD_INTRA_RANGE";
	public static final String FINANCE_ODD_INTRA_SPREAD = "ODD_INTRA_SPREAD";
	public static final String FINANCE_ODD_INTRA_SPREAD_RATE = "ODD_INTRA_SPREAD_RATE";
	public static final String FINANCE_ODD_INTRA_STARTDAY = "ODD_INTRA_STARTDAY";
	public static final String FINANCE_ODD_INTRA_UPDN_PRICE = "ODD_INTRA_UPDN_PRICE";
	public static final String FINANCE_ODD_INTRA_VOLUME = "ODD_INTRA_VOLUME";
	    /** 進出貨成交率 **/
	    public static final String IN_OUT_SEQUENCE_RATE = "IN_OUT_SEQUENCE_RATE";
	   /** 均量-進**/
	public static final String ALL_VOLUME_SINGLE = "ALL_VOLUME_SINGLE" ;
	/**內在價值*/
	public static final String FUTURE_DV = "FUTURE_DV" ;
	/**漲跌(含顏色更新)/跌漲(文字)*/
	public static final String UPDN_PRICE_LAND = "UPDN_PRICE_LAND" ;

	/** 漲跌停 **/
	public static final String UPDN_PRICE_AND_RANGE = "UPDN_PRICE_RANGE";
	/** 漲跌停 (grid) **/
	public static final String UPDN_PRICE_LAND_GRID = "UPDN_PRICE_LAND_GRID";
	/** 最後成交 **/
	public static final String DEAL_LAND = "DEAL_LAND";
	/** 最後成交(grid) **/
	public static final String DEAL_LAND_GRID = "DEAL_LAND_GRID";
	/** 小哥 - 委匯 **/
	public static final String SMALL_NC = "SMALL_NC";
	/** 一般成交 **/
	public static final String DEAL_COUNT = "DEAL_COUNT" ;
	
	/**
	 * Differs from DEAL, DEAL_LAND, DEAL_COUNT and DEAL_ADV, so it is a separate key.
	 */
	public static final String DEAL_MINUTE = "DEAL_MINUTE";
    
    // 漲跌和漲跌%
    public static final String TRIANGLE_AND_UPDN_PRICE = "TRIANGLE_AND_UPDN_PRICE";
}
