/*
 * String keys that identify app menu entries, named as constants so menu code can refer to entries
 * by name. Most follow "MENU_I" plus a number, and the rest are free-form keys.
 */
package com.drateto.variable.object.trade;

public class MenuCode {

    /**
     * Each value is a compile-time constant, so Java inlines it into any class that reads it.
     * Changing a string means recompiling those callers, and every value here must stay distinct
     * for entries to be told apart.
     */
    public static final String INDEX                = "MENU_I1";
    public static final String STOCK_TYPE           = "MENU_I2";
    public static final String CUSTOM_LIST          = "MENU_I3";
    public static final String FUTURES              = "MENU_I4";
    public static final String OPTIONS              = "MENU_I5";
    public static final String INTERNATIONAL        = "MENU_I6";
    public static final String FINANCE_NEWS         = "MENU_I7";
    public static final String STOCK_NEWS           = "MENU_I8";
    public static final String AFTER_HOURS_INFO     = "MENU_I9";
    public static final String MAKING_ORDER         = "MENU_I10";
    public static final String BILLING_INQUIRE      = "MENU_I11";
    public static final String SYSTEM_SETTING       = "MENU_I12";
    public static final String SYSTEM_INFO          = "MENU_I13";
    public static final String EXIT                 = "MENU_I14";
    public static final String DECISION             = "MENU_I15";
    public static final String FUND                 = "MENU_I16";
    public static final String ACCOUNT_HKSTOCK_LIST = "MENU_I17";
    public static final String STOCK_OPTION         = "MENU_I18";
    public static final String ALERT                = "MENU_I19";
    public static final String SERVICE_LOCATION     = "MENU_I20";
    public static final String EMAIL                = "MENU_I21";
    public static final String MANAGE_MONEY_TOOL    = "MENU_I22";
    /**
     * MENU_DRATETO_FOUND (I23) and DRATETO_FUND (I36) are separate keys despite their similar
     * names.
     */
    public static final String MENU_DRATETO_FOUND    = "MENU_I23";
    public static final String MENU_NEW_STOCK_OPTION = "MENU_I24";
    public static final String SMART_CHOICE_STOCK   = "MENU_I25";
    /**
     * 公募股權的action
     */
    public static final String UNDERWRITING_BALLOT = "MENU_I29";
    /**
     * 信件专区的action
     */
    public static final String MAIL_CENTER = "MENU_I30";
    /**
     * No constant here uses the numbers I26–I28 or I34.
     */
    public static final String CERTIFICATE_REQUIRE = "MENU_I31";
    /**
     * HKSTOCK_LIST (I32) is a different key from ACCOUNT_HKSTOCK_LIST (I17).
     */
    public static final String HKSTOCK_LIST         = "MENU_I32";
    public static final String VIDEO                = "MENU_I33";
    public static final String FET_ENTRY            = "MENU_I37";
    /**
     * DRATETO_FUND (I36) is listed after FET_ENTRY (I37); order in the file has no meaning, only
     * the string does.
     */
    public static final String DRATETO_FUND          = "MENU_I36";

	/**
	 * The I2xx keys (I201–I205) are declared out of numeric order: 202, 201, 205, 203, then 204.
	 * Only the strings matter.
	 */
	public static final String HK_STOCK             = "MENU_I202";
    public static final String OVERSEAS_FUTURES      = "MENU_I201";
    public static final String CN_STOCK             = "MENU_I205";
    public static final String US_STOCK             = "MENU_I203";
    /**
     *  海外选择权
     */
    public static final String OVERSEAS_OPTIONS     = "MENU_I204";

    /**
     * I38 is declared here, while I39 appears later as the subscription key.
     */
    public static final String FBS_MARKET_INFO      = "MENU_I38";
    
    /**
     * From here on, keys mostly drop the MENU_I numbering.
     */
    public static final String FBS_STOCK_DOG        = "MENU_STOCK_DOG";

    public static final String SMS_NOTIFY           = "MENU_I35";

    /**
     *	复委托key
     */
    public static final String CTY_ORDER            = "MENU_CTY_ORDER";
    /**
     * The value is "MENU_PASSWORD", not "MENU_CTY_PASSWORD", so match on the string, not the
     * constant name.
     */
    public static final String CTY_PASSWORD         = "MENU_PASSWORD";

    /**
     * WEB_AUCTION and SEC_CLUB ("SECURITIES_CLUB") are the only keys without a MENU_ prefix.
     */
    public static final String WEB_AUCTION          = "WEB_AUCTION";
    /**
     * 线上服务
     */
    public static final String SLS_ONLINE           = "MENU_ONLINE";

    public static final String ELEC_VOTE           = "MENU_VOTE";

    public static final String SEC_CLUB            = "SECURITIES_CLUB";

    /**
     * US order
     */
    public static final String UKUS_ORDER = "MENU_UKUS";


    public static final String OPEN_ACTION_VIEW = "MENU_ACTION_VIEW";

    public static final String MENU_SUB_FUNCTION = "MENU_SUB_FUNCTION";

    /**
     * 公共投顾
     */
    public static final String INVESTMENT_ADVISER = "MENU_INVESTMENT_ADVISER";

    /**
     *	订阅设定
     */
    public static final String SUBSCRIPTION_PREFERENCE = "MENU_I39";

    /**
     * Smart Order
     */
    public static final String SMART_ORDER = "MENU_SMART_ORDER";
}
