/*
 * Holds the short string keys that name quote fields, such as prices, volumes, best-five depth,
 * and futures, warrant and product details. The fields are public static but not final, so any
 * code can reassign a key at run time, and every later lookup sees the new value. Keys are
 * case-sensitive: "c" for DEAL and "C" for FICTITIOUS are different keys.
 */
package com.drateto.variable.object;

public class PeterColumn {
	
	/**
	 * The header keys are the digits "0" to "4". Every data key below is made of letters, so the
	 * two groups never share a key.
	 */
	public static String CODE = "0";
	public static String MARKET = "1";
	public static String TYPE = "2";
	public static String NAME = "3";
	public static String DATE = "4";

	// *********************************//
	// ***** ***** Stock Data ***** *****//
	// *********************************//

	public static String STARTDAY = "p";

	// Bid BidV Ask AskV Deal
	public static String BUY = "b";
	public static String SELL = "a";
	public static String DEAL = "c";

	public static String HI = "d";
	public static String LOW = "e";
	public static String VOLUME = "f";
	public static String YCLOSE = "g";
	public static String UP_PRICE = "h";
	public static String DOWN_PRICE = "i";
	public static String OPEN = "j";

	public static String CB_VOLUME = "m";
	public static String CS_VOLUME = "n";

	public static String NOFFSET = "t";
	
	public static String RECKON = "u";

	// Best Five
	public static String BESTFIVE = "y";
	public static String BUY_FIVE = "r";
	public static String SELL_FIVE = "s";
	public static String TICK = "x";
	// Real Time extend
	public static String EXTEND_TICK = "xHX";
	
	/**
	 * INSIDE and OUTSIDE share the key "G", so a lookup by either one reads the same entry.
	 */
	public static String INSIDE = "G";
	public static String OUTSIDE = "G";
	
	public static String STATUS = "v";
	
	// *********************************//
	// ****** Future Data ***** *****//
	// *********************************//

	public static String CAPITAL = "q";
	public static String CLASS = "o";

	public static String FICTITIOUS = "C";
	public static String IO_DISH_FLAG = "E";
	public static String FUTURE_DV = "D";

//增單、減單
	public static String CBUY = "k";
	public static String CSELL = "l";
	
	
	public static String ERROR = "B";
	public static String SMALL_DIAGRAM = "A";

	// *********************************//
	// ****** Warrant Data ***** *****//
	// *********************************//

	/**
	 * 原權證代號
	 * **/
	public static String WARRANT_CODE = "M";
	/**
	 * 權證名稱
	 * **/
	public static String WARRANT_NAME = "M";

	// ************************************//
	// ****** Product Futures Data ***** *****//
	// ************************************//
	/**
	 * 商品國際期貨 交易時間
	 * **/
	public static String PRODUCT_DEAL_DATE_TIME = "W";
	
	/**
	 * 商品國際期貨 訊息
	 * **/
	public static String PRODUCT_MESSAGE = "S";
	
	/**
	 * 商品國際期貨 產品狀態
	 * **/
	public static String PRODUCT_STATUS = "R";
	
	/**
	 * Upper-case "K" is a separate key from CBUY's lower-case "k".
	 */
	public static String UNIT = "K";
	
	/**
	 * 商品國際期貨 進出序列率
	 * **/
	public static String IN_OUT_SEQUENCE_RATE = "F";
	
	public static String DIGIT_FORMAT = "L";
}
