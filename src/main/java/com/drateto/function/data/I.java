/*
 * Holds public int constants that other code uses as keys and codes, grouped as icon size keys, a
 * back-key code, a text size, item codes and a dialog progress signal. The class has no behavior
 * of its own.
 */
package com.drateto.function.data;

public class I {

    // 上方的按鈕圖片之像素寬
    public static final int TOP_ICON_WIDTH = 300001;
    // 上方的按鈕圖片之像素高
    public static final int TOP_ICON_HEIGHT = 300002;
    // 下方的按鈕圖片之像素寬度
    public static final int BUTTOM_ICON_WIDTH = 300003;
    // 下方的按鈕圖片之像素高度
    public static final int BUTTOM_ICON_HEIGHT = 300004;

    public static final int KEYCODE_BACK = 400002;
    // 細部字體大小設定
    public static final int TEXT_SIZE = 0;

    /**
     * 項目代號
     */

    // 新聞
    public static final int NEWS = 100022;
    // 即時圖表
    public static final int RT_DIAGRAM = 100024;

    public static final int GO_ORDER = 100115;
    public static final int EO_ORDER = 100116;

    // start a dialog progress
    public static final int DIALOG_PROGRESS_START = 22;

}
