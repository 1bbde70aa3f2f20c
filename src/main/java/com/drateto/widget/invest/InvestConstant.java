/*
 * Shared integer and string codes for the invest widget: screen ids, caps on how many holding and
 * history rows are kept, row view types, buy/sell toggle states and swipe gesture thresholds.
 */
package com.drateto.widget.invest;

public class InvestConstant {

    public static final int VIEW_ID_MAIN = 0;

    public static final int VIEW_ID_ADD_PRODUCT = 1;

    public static final int VIEW_ID_CLOSE_POSITION = 2;

    public static final int VIEW_ID_SEARCH_PRODUCT = 3;

    public static final int MAX_UNREALIZED_COUNTS = 20;//庫存最多筆數

    public static final int MAX_REALIZED_COUNTS = 50;//歷史最多筆數

    /**
     * These row types reuse the values of the profit view types (1 appears in both groups), so a
     * bare value does not tell which group it came from.
     */
    public static final int VIEW_TYPE_ADD_PRODUCT = 1;

    public static final int VIEW_TYPE_CLOSE_POSITION_BUY = 2;

    public static final int VIEW_TYPE_CLOSE_POSITION_SELL = 3;

    public static final int VIEW_TYPE_UNREALIZED_PROFIT = 0; //未實現損益

    public static final int VIEW_TYPE_REALIZED_PROFIT = 1;   //歷史結算

    /**
     * String forms of the profit view types; InvestProductDataObject.compareTo matches
     * calculateType against these, "1" for closed history and "0" for holdings.
     */
    public static final String VIEW_TYPE_STR_UNREALIZED_PROFIT = "0"; //庫存

    public static final String VIEW_TYPE_STR_REALIZED_PROFIT = "1";   //歷史

    public static final int TOGGLE_STATUS_BUY = 1;          //買進

    public static final int TOGGLE_STATUS_SELL = 2;         //賣出

    /**
     * String forms of the buy/sell toggle states, with the same digits as the int constants above.
     */
    public static final String TOGGLE_STATUS_STR_BUY = "1";   //買進

    public static final String TOGGLE_STATUS_STR_SELL = "2";  //賣出

    public static final int SWIPE_MIN_DISTANCE = 100;

    public static final int SWIPE_MAX_OFF_PATH = 200;

    public static final int SWIPE_THRESHOLD_VELOCITY = 200;

}
