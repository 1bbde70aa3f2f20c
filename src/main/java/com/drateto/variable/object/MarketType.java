/*
 * Defines market-type codes as string constants, plus static checks that classify a market-type
 * code, a quote-center product code or an STKItem by comparing against those constants. Some
 * constants share a value: WARRANT and SHANGHAI_STOCK are both "07", and OVERSEAS_FUTURES and
 * OVERSEAS_OPTION are both "10", so a check on one also accepts the other. Most string checks go
 * through isValidateString, so null or blank input gives false. The warrant list is loaded from
 * configuration properties on first use and kept in a static field.
 */
package com.drateto.variable.object;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.variable.utility.CommonUtility;

/**
 * 市場的種類
 * 
 * 
 */
public class MarketType {

	public static final String LISTED_COMPANY = "01"; // 上市
	public static final String OTC = "02"; // 上櫃
	public static final String TW_FUTURES = "03"; // 國內期貨
	public static final String TW_OPTIONS = "04"; // 國內選擇權
	public static final String INTERNATIONAL = "05"; // 國際
	public static final String EMERGING_STOCK = "06"; // 興櫃
	public static final String WARRANT = "07"; // 權證
	public static final String SHANGHAI_STOCK = "07"; // 上海
	public static final String SHENZHEN_STOCK = "08"; // 深圳
	public static final String HONGKANG_STOCK = "09"; // 港股
	public static final String OVERSEAS_FUTURES = "10"; // 海外期貨
	public static final String OVERSEAS_OPTION = "10"; // 海外選擇權
	public static final String US_STOCK = "11"; // 美股
	public static final String USA_CATALOG = "US"; // 美股目錄
	public static final String CN_CATALOG = "CN"; // 中國目錄
	public static final String US_STOCK_2 = "12"; // 美股
	public static final String US_STOCK_3 = "13"; // 美股
	public static final String USA_11 = "11";
	public static final String USA_12 = "12";
	public static final String USA_13 = "13";
	public static final String USA_STOCK = "20";
	public static final String US_MARKET = "USA";

	public static final String RECENT_MONTH = "ZZ";

	public final static String NO_UP_PRICE = "9995";
	public final static String NO_DOWN_PRICE = "0.01";

	/**
	 * Not final, so reassigning it changes what isMarketPrice and isMarketBuySellPrice treat as a
	 * market-price quote.
	 */
	public static String MarketPrice = "99999.9999";

	/**
	 * 設定檔 WARRANT_ITEM 中的權證商品清單
	 */
	private static String[] warrantItem;

	/**
	 * 此商品是否需要算漲跌
	 * 
	 * @param item
	 * @return
	 */
	public static boolean hasUpAndDownPrice(STKItem item) {
		if (item == null) {
			return false;
		}

		if (item.marketType == null) {
			return false;
		}

		// An item whose type is RECENT_MONTH gets false before its market is examined, even for
		// futures or options. isTWIndexItem accepts exactly such items when they are listed or
		// OTC.
		if (item.type != null && item.type.equals(RECENT_MONTH)) {
			return false;
		}

		// Futures and options skip the price checks, so they report true even with empty limits.
		if (item.marketType.equals(MarketType.TW_FUTURES)
				|| item.marketType
						.equals(MarketType.TW_OPTIONS)) {
			return true;	
		}else if (item.upPrice != null && item.downPrice != null
				&& !item.upPrice.equals("")
				&& !item.downPrice.equals("")
				&& !item.upPrice.equals(NO_UP_PRICE)
				&& !item.downPrice.equals(NO_DOWN_PRICE)
				&& !item.upPrice.equals("-")
				&& !item.downPrice.equals("-")
				&& Float.parseFloat(item.upPrice) != 0
				&& Float.parseFloat(item.downPrice) != 0) {
			// Reached only when both limits are present, are neither sentinels nor "-", and parse
			// to nonzero floats. For example, upPrice "105.5" with downPrice "86.5" gives true,
			// while downPrice "0.01" gives false. A non-numeric limit that passes the string tests
			// makes Float.parseFloat throw NumberFormatException out of this method.
			return true;

		}

		return false;
	}

	/**
	 * 判斷是否為中國
	 * 
	 * @param marketType
	 * @return
	 */
	public static boolean isChina(String marketType) {
		if (!isValidateString(marketType)) {
			return false;
		}

		// Because SHANGHAI_STOCK equals WARRANT, a market type of "07" counts as China here and as
		// Taiwan stock in isTWStock.
		if (marketType.equals(SHANGHAI_STOCK)
				|| marketType.equals(SHENZHEN_STOCK)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判斷行情中心商品代碼為中國股票
	 * 
	 * @param Code
	 * @return
	 */
	public static boolean isChinaByCode(String Code) {
		if (!isValidateString(Code)) {
			return false;
		}

		if ((Code.contains(".SH") || Code.contains(".SZ"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否為期貨開盤前使用
	 * 
	 * @param marketType
	 * @param price
	 * @return
	 */
	public static boolean isFuturesPreOpenPrice(String marketType, String price) {
		// Only "03" and "04" qualify, and the price must match exactly, so "999999999.0" gives
		// false.
		if (marketType != null
				&& (marketType.equals(TW_FUTURES) || marketType
						.equals(TW_OPTIONS)) && price != null
				&& (price.equals("999999999") || price.equals("-999999999"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判斷是否為港股
	 * 
	 * @param marketType
	 * @return
	 */
	public static boolean isHongKang(String marketType) {
		if (!isValidateString(marketType)) {
			return false;
		}
		if (marketType.equals(HONGKANG_STOCK)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判斷行情中心商品代碼是否為港股
	 * 
	 * @param Code
	 * @return
	 */
	public static boolean isHongKongByCode(String Code) {
		if (!isValidateString(Code)) {
			return false;
		}
		// This is a substring match, so ".HK" anywhere in the code counts, as the other ByCode
		// checks do.
		if (Code.contains(".HK")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 市價
	 * 
	 * 
	 * @param item
	 * @param value
	 * @return
	 */
	public static boolean isMarketBuySellPrice(STKItem item, String value) {

		if (item == null) {
			return false;
		}

		// && binds tighter than ||, so each prefix pairs with its own field. For example, value
		// "sell2" with item.sell "99999.9999" falls to the second branch and gives true.
		if (value.startsWith("oddbuy") && isMarketPrice(item.oddIntraBuy)
				|| value.startsWith("oddsell")
				&& isMarketPrice(item.oddIntraSell)) {
			return true;
		}

		else if (value.startsWith("buy") && isMarketPrice(item.buy)
				|| value.startsWith("sell") && isMarketPrice(item.sell)) {
			return true;
		}

		return false;
	}

	/**
	 * 是否為市價
	 * 
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isMarketPrice(String value) {
		if (TextUtils.isEmpty(value)) {
			return false;
		}

		// This is an exact string comparison, so "99999.99990" is not a market price.
		if (value.equals(MarketPrice)) {
			return true;
		}

		else {
			return false;
		}
	}

	/**
	 * 判斷是否為海期
	 * 
	 * @param marketType
	 * @return
	 */
	public static boolean isOSF(String marketType) {
		if (!isValidateString(marketType)) {
			return false;
		}

		if (marketType.equals(OVERSEAS_FUTURES)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判斷是否為期貨
	 * 
	 * @param marketType
	 * @return
	 */
	public static boolean isTWFutures(String marketType) {
		if (!isValidateString(marketType)) {
			return false;
		}

		if (marketType.equals(TW_FUTURES)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判斷是否為臺灣指數商品
	 * 
	 * @return
	 */
	public static boolean isTWIndexItem(STKItem item) {
		if (item == null || item.marketType == null) {
			return false;
		}
		// The market alone is not enough: the RECENT_MONTH type marker must accompany a listed or
		// OTC market type.
		if (item.type == null
				|| !item.type.equals(RECENT_MONTH)) {
			return false;
		}

		if (item.marketType.equals(MarketType.LISTED_COMPANY)
				|| item.marketType.equals(MarketType.OTC)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 判斷是否為臺股選擇權
	 * 
	 * @param marketType
	 * @return
	 */
	public static boolean isTWOption(String marketType) {
		if (!isValidateString(marketType)) {
			return false;
		}
		if (marketType.equals(TW_OPTIONS)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判斷是否為臺股
	 * 
	 * @param marketType
	 * @return
	 */
	public static boolean isTWStock(String marketType) {
		if (!isValidateString(marketType)) {
			return false;
		}

		if (marketType.equals(MarketType.LISTED_COMPANY)
				|| marketType.equals(MarketType.OTC)
				|| marketType.equals(MarketType.EMERGING_STOCK)
				|| marketType.equals(MarketType.WARRANT)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判斷是否為美股
	 * 
	 * @param marketType
	 * @return
	 */
	public static boolean isUSA(String marketType) {
		if (!isValidateString(marketType)) {
			return false;
		}
		// The non-numeric "USA" is accepted as well, but USA_STOCK ("20") is not.
		if (marketType.equals(MarketType.US_STOCK)
				|| marketType.equals(MarketType.US_STOCK_2)
				|| marketType.equals(MarketType.US_STOCK_3)
				|| marketType.equals(MarketType.US_MARKET)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判斷行情中心商品代碼為美股
	 * 
	 * @param Code
	 * @return
	 */
	public static boolean isUSAByCode(String Code) {
		if (!isValidateString(Code)) {
			return false;
		}
		if (Code.contains(".US")) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isValidateString(String value) {
		// Whitespace-only strings count as empty, so "  " gives false.
		if (value == null || value.trim().equals("")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 此商品是否為權證商品
	 * 
	 * @param context
	 * @param itemName
	 * @return
	 */
	public static boolean isWarrantItem(Context context, String itemName) {

		if (itemName == null) {
			return false;
		}

		// The list is read once and cached. While the configuration lacks WARRANT_ITEM it stays
		// null, and the properties are queried again on every call.
		if (warrantItem == null) {
			if (CommonUtility.getConfigProperties(context).containsKey(
					"WARRANT_ITEM")) {
				// The split keeps surrounding spaces, so "A, B" yields " B", which only matches an
				// itemName with that leading space.
				warrantItem = CommonUtility.getConfigProperties(context)
						.getProperty("WARRANT_ITEM").split(",");
			}
		}

		// 設定檔沒有 WARRANT_ITEM 時清單仍為 null
		if (warrantItem == null) {
			return false;
		}

		for (int i = 0; i < warrantItem.length; i++) {
			// Matching is exact and case-sensitive, and the first hit returns.
			if (warrantItem[i].equals(itemName)) {
				return true;
			}
		}
		return false;
	}
}
