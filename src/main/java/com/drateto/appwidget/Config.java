/*
 * Keeps the widget settings in static fields shared by the whole process. readWidget copies them
 * from preferences, and reloadWidget does the same from the default preferences. setNewRate writes
 * a new refresh rate back. The stored rate is in seconds, while the field holds milliseconds.
 */
package com.drateto.appwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drateto.finance.logger.util.DratetoAppWidgetTelegram;

public class Config {
    public static int theme = 0;
    public static long widgetRate = 0;
    public static boolean widgetManualRefresh;
    public static boolean twStockColor;
    public static boolean intStockColor;

    public Config() {
    }

    public static void readWidget(Context _context, SharedPreferences pref) {
        // Default is 30 seconds, so with nothing stored widgetRate becomes 30000 ms.
        widgetRate = (long)(pref.getInt("widgetRefreshRate", 30) * 1000);
        widgetManualRefresh = pref.getBoolean("widgetManualRefresh", true);
        twStockColor = pref.getBoolean("twStockColor", true);
        intStockColor = pref.getBoolean("intStockColor", true);
        // 報價主機由設定讀取，空白時用內建主機
        String quoteHost = _context.getString(R.string.appwidget_quote_host);
        if (quoteHost.length() > 0) DratetoAppWidgetTelegram.host = quoteHost;
    }

    public static void reloadWidget(Context _context) {
        readWidget(_context, PreferenceManager.getDefaultSharedPreferences(_context));
    }

    public static void setNewRate(Context _context, long rate, boolean manual) {
        widgetRate = rate;
        widgetManualRefresh = manual;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
        // Each setting is written and committed separately and at once, so a later readWidget sees
        // both.
        pref.edit().putBoolean("widgetManualRefresh", manual).commit();
        // Milliseconds are truncated to whole seconds, so a rate of 45500 is stored as 45 and
        // reads back as 45000.
        pref.edit().putInt("widgetRefreshRate", (int)(rate / 1000L)).commit();
    }
}
