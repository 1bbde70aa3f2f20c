/*
 * Maps a market type code string to the kind of tick table used for it, returning null for empty
 * or unrecognised codes.
 */
package com.drateto.securities.object;

import android.text.TextUtils;

public enum TickType {
    STOCK,
    FUTURES,
    OPTIONS,
    OVERSEAS_FUTURES,
    GOTICK,
    REGEX;

    /**
     * Exact, case-sensitive comparisons; several codes share one kind, so "01", "02" and "06" all
     * give STOCK, while "REGEX" maps by its own name.
     */
    public static TickType asTickType(String type) {
        if(TextUtils.isEmpty(type)) {
            return null;
        }
        if (type.equals("01") || type.equals("02") || type.equals("06"))
            return STOCK;
        if (type.equals("03"))
            return FUTURES;
        if (type.equals("04"))
            return OPTIONS;
        if (type.equals("10"))
            return OVERSEAS_FUTURES;
        if(type.equals("HK") ||
                type.equals("US") ||
                type.equals("07") ||
                type.equals("08") ||
                type.equals("09") ||
                type.equals("11") ||
                type.equals("12") ||
                type.equals("13"))
            return GOTICK;
        if(type.equals("REGEX")) {
            return REGEX;
        }
        return null;
    }
}
