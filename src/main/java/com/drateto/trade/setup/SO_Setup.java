/*
 * Shared singleton of flags for the stock order screens. init derives isOrderQuery and isFirstETF
 * from the product ID set earlier with setPID; the other flags change only through their setters.
 * clear drops the instance, so the next getInstance starts from field defaults.
 */
package com.drateto.trade.setup;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class SO_Setup {
    private static SO_Setup instance = null;

    public static boolean isTWCA_GENKEY = false;

    /** 排序單 */
    public boolean isOrderQuery = false;
    private String PID = "";
    private boolean isFirstETF = false;

    // 當沖下單畫面造型
    private boolean isDayTradeStyle = false;
    // 借券
    private boolean isStockLending = false;
    // 資券查詢可查詢交割數量
    /** 資券查詢查詢交割數量是否顯示 */
    private boolean isSearch = false;

    private SO_Setup() {
    }

    public static void clear() {
        instance = null;
    }

    public static synchronized SO_Setup getInstance() {
        if (instance == null) {
            instance = new SO_Setup();
        }
        return instance;
    }

    /**
     * Only turns flags on. With the default empty PID nothing changes, and a later PID change on
     * the same instance keeps earlier true values until clear.
     */
    public void init() {
        if (PID.equals("SLS")) {
            isOrderQuery = true;
        }

        if (PID.equals("CAP")) {
            isFirstETF = true;
        }
    }

    public boolean isDayTradeStyle() {
        return isDayTradeStyle;
    }

    public boolean isFirstETF() {
        return isFirstETF;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public boolean isStockLending() {
        return isStockLending;
    }

    public void setDayTradeStyle(boolean isDayTradeStyle) {
        this.isDayTradeStyle = isDayTradeStyle;
    }

    public void setFirstETF(boolean isFirstETF) {
        this.isFirstETF = isFirstETF;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public void setSearchFlag(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public void setStockLending(boolean isStockLending) {
        this.isStockLending = isStockLending;
    }

    /**
     * 設置底線文字
     *
     * @param textView
     * @param text
     */
    public void setTextSpan(TextView textView, String text) {
        // Covers the whole text with one UnderlineSpan, from 0 to its length, before setting it on
        // the view.
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        textView.setText(spannableString);
    }
}
