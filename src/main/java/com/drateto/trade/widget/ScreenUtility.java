/*
 * Static helpers that return the status bar and action bar heights in pixels, each with a fallback
 * when the system value is not available.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * 螢幕尺寸工具：狀態列與標題列高度，彈出視窗用來算出下拉的位置。
 */
public class ScreenUtility {

    /** 狀態列高度，取不到時以 25dp 計 */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name; an id of 0 means it does not exist on this
        // device.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        // Adds 0.5 so the cast rounds rather than truncates: at density 1.5, 25 * 1.5 + 0.5 = 38.
        return (int) (25 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 標題列高度：主題的 actionBarSize，沒有時用 R.dimen.actionbar_height */
    public static int getActionBarHeight(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Defaults to 0 when the theme has no actionBarSize, and that 0 triggers the fallback
        // below.
        int height = a.getDimensionPixelSize(0, 0);
        a.recycle();
        if (height == 0) {
            height = context.getResources().getDimensionPixelSize(com.drateto.trade.R.dimen.actionbar_height);
        }
        return height;
    }
}
