/*
 * Market-type codes, plus helpers that group those codes by region. Each is*(String) helper first
 * rejects null or blank input, then compares with equals against the constants. Codes must
 * therefore match exactly: " 11" passes the blank check but is not counted as US.
 */
package com.drateto.appwidget.object;

public class MarketType
{
	public static final String LISTED_COMPANY = "1";
	public static final String OTC = "2";
	public static final String TW_FUTURES = "3";
	public static final String TW_OPTIONS = "4";
	public static final String INTERNATIONAL = "5";
	public static final String EMERGING_STOCK = "6";
	public static final String SHANGHAI_STOCK = "7";
	public static final String SHENZHEN_STOCK = "8";
	public static final String HONGKANG_STOCK = "9";
	public static final String OVERSEAS_FUTURES = "10";
	public static final String US_STOCK = "11";
	public static final String NO_UP_PRICE = "9995";
	public static final String NO_DOWN_PRICE = "0.01";
	public static final String CN_CATALOG = "CN";
	public static final String USA_CATALOG = "US";
	public static final String US_STOCK_2 = "12";
	public static final String US_STOCK_3 = "13";
	public static final String WARRANT = "07";
	public static final String RECENT_MONTH = "ZZ";

	public static boolean isUSA(String marketType)
	{
		if (!(isValidateString(marketType)))
			return false;
		// Three codes count as US: 11, 12 and 13.
		return (marketType.equals(MarketType.US_STOCK_2)
				|| marketType.equals(MarketType.US_STOCK)
				|| marketType.equals(MarketType.US_STOCK_3));
	}

	public static boolean isChina(String marketType)
	{
		if (!(isValidateString(marketType)))
			return false;
		return (marketType.equals(MarketType.SHANGHAI_STOCK) || marketType
				.equals(MarketType.SHENZHEN_STOCK));
	}

	public static boolean isHongKang(String marketType)
	{
		if (!(isValidateString(marketType)))
			return false;
		return (marketType.equals(MarketType.HONGKANG_STOCK));
	}

	public static boolean isOSF(String marketType)
	{
		if (!(isValidateString(marketType)))
			return false;
		return (marketType.equals(MarketType.OVERSEAS_FUTURES));
	}

	/**
	 * Blank means empty after trim, so a code made only of whitespace is rejected.
	 */
	private static boolean isValidateString(String str)
	{
		if (str == null)
			return false;
		if (str.trim().equals(""))
			return false;
		return true;
	}
}
