/*
 * Turns sizes from a 320-pixel-wide design into device pixels and fits text by shrinking its pixel
 * size. getMetrics feeds getWidth and getHeight, which the ratio methods scale against BASE_WIDTH;
 * fitWidth measures with getTextWidth and drives the auto-text setters, and drawTextView scales
 * through getRatioWidth. Every setTextSize call here uses COMPLEX_UNIT_PX, so callers pass pixels,
 * not sp.
 */
package com.drateto.variable.utility;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 畫面尺寸換算：設計稿以 320 像素寬為基準，依實際螢幕等比例放大字型與元件大小，
 * 並在寬度(或高度)不足時自動縮小字型。
 */
public class UICalculator {

    /** 設計稿的基準寬度 */
    public static final float BASE_WIDTH = 320.0F;

    /** drawTextView 的背景色不設定 */
    public static final int NO_SETTING = -999;

    /**
     * Builds new metrics on each call, from the default display when a WindowManager exists and
     * otherwise from resources, so the values follow the current rotation.
     */
    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            dm.setTo(context.getResources().getDisplayMetrics());
        }
        return dm;
    }

    /** 螢幕寬度(像素) */
    public static float getWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    /** 螢幕高度(像素) */
    public static float getHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /** 以螢幕短邊換算，轉向時大小不變 */
    public static float getRatioWidth(Context context, float size) {
        return getRatioWidth(context, size, true);
    }

    /**
     * 把以 320 像素寬為基準的 size 換算成本螢幕的像素。
     * isScreen 為 true 時以短邊換算，否則以目前寬度換算。
     * 例：1080x1920 螢幕，20 → 20 * 1080 / 320 = 67.5
     */
    public static float getRatioWidth(Context context, float size, boolean isScreen) {
        return getRatioWidth(getWidth(context), getHeight(context), size, isScreen);
    }

    /** 同上，寬高由呼叫端給 */
    public static float getRatioWidth(float screenWidth, float screenHeight, float size, boolean isScreen) {
        if (isScreen) {
            // On a 1920x1080 landscape screen, size 20 gives 20*1080/320 = 67.5 here but
            // 20*1920/320 = 120 in the width-only branch.
            return size * Math.min(screenWidth, screenHeight) / BASE_WIDTH;
        } else {
            return size * screenWidth / BASE_WIDTH;
        }
    }

    public static int getRatioWidthInt(Context context, int size) {
        // The cast truncates, so 67.5 becomes 67; the scaling uses the short side.
        return (int) getRatioWidth(context, size);
    }

    /** 設計稿像素依螢幕寬度縮放(平板圖示、按鈕大小) */
    public static float zoomPixelSizeForScreen(Context context, int size) {
        // Uses the current width, so the result follows rotation: 40 gives 240 on a 1920-wide
        // landscape screen and 135 on a 1080-wide portrait one.
        return size * getWidth(context) / BASE_WIDTH;
    }

    /** dp 換成像素 */
    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** dp 換成整數像素 */
    public static int getDimensionPixelSize(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest value for positive inputs: 25dp at
        // density 2.75 is 68.75, which gives 69.
        return (int) (convertDpToPixel(dp, context) + 0.5F);
    }

    /** 狀態列高度，取不到時以 25dp 計 */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and that selects the
        // fallback.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return getDimensionPixelSize(context, 25);
    }

    /** 導覽列高度，沒有時為 0 */
    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // A found resource only means the dimension exists, not that a navigation bar is shown.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /** 文字以 textSize(像素)畫出的寬度(無條件進位) */
    public static int getTextWidth(String text, float textSize) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        // A default Paint uses the default typeface, so a bold or custom-font TextView may draw
        // wider than measured here.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // The ceiling makes 41.2 px count as 42, so text is never judged narrower than it draws.
        return (int) Math.ceil(paint.measureText(text));
    }

    /** 文字以 textSize(像素)畫出的高度 */
    private static float getTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so the difference is the full glyph span; for example ascent -37 and
        // descent 10 give 47, and line spacing is not included.
        return fm.descent - fm.ascent;
    }

    /** 從 textSize 起每次縮小 1 像素，直到文字寬度放得進 width */
    private static float fitWidth(String text, float width, float textSize) {
        // An unmeasured view (width 0) or empty text keeps the full size.
        if (text == null || text.length() == 0 || width <= 0) {
            return textSize;
        }
        // Each 1 px step re-measures the text, so the cost grows with the amount of shrinking:
        // starting at 40 and fitting at 33 takes 8 measurements. The loop stops at 1 even if the
        // text is still too wide, and it never enlarges the size.
        while (textSize > 1 && getTextWidth(text, textSize) > width) {
            textSize -= 1;
        }
        return textSize;
    }

    /** 放得進 width 的字型大小(像素)，並設定給 textView */
    public static float getAutoText(TextView textView, String text, int width, float textSize, int color) {
        float size = fitWidth(text, width, textSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setText(text);
        textView.setTextColor(color);
        return size;
    }

    /** 設定文字，寬度超過 width 時縮小字型 */
    public static void setAutoText(TextView textView, String text, int width, float textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitWidth(text, width, textSize));
        textView.setText(text);
    }

    /** 設定文字及顏色，寬度超過 width 時縮小字型 */
    public static void setAutoText(TextView textView, String text, int width, float textSize, int color) {
        setAutoText(textView, text, width, textSize);
        textView.setTextColor(color);
    }

    /** 設定文字及顏色，文字高度超過 height 時縮小字型 */
    public static void setHeightAutoText(TextView textView, String text, int height, float textSize, int color) {
        // Only font metrics are checked, so the text itself does not matter; a height of 0 or less
        // skips shrinking.
        float size = textSize;
        if (height > 0) {
            while (size > 1 && getTextHeight(size) > height) {
                size -= 1;
            }
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setText(text);
        textView.setTextColor(color);
    }

    /** 在 maxTextSize 以下找出放得進 width 的字型大小並設定文字，傳回該大小 */
    public static float getAutoTextSize(TextView textView, String text, int width, float maxTextSize) {
        float size = fitWidth(text, width, maxTextSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setText(text);
        return size;
    }

    public static TextView drawTextView(Context context, String text, int textSize, int textColor, int backgroundColor, int gravity) {
        // Short form with a ratio-scaled size, one line and normal weight.
        return drawTextView(context, text, textSize, true, 1, textColor, false, backgroundColor, gravity);
    }

    public static TextView drawTextView(Context context, String text, int textSize, boolean isRatio, int textColor, boolean isBold, int backgroundColor, int gravity) {
        // Same as the full form with maxLines fixed at 1.
        return drawTextView(context, text, textSize, isRatio, 1, textColor, isBold, backgroundColor, gravity);
    }

    /**
     * 產生一個 TextView。
     * isRatio 為 true 時 textSize 以 getRatioWidth 換算成像素，否則已是像素；
     * maxLines 為 0 時不限行數；backgroundColor 為 NO_SETTING(-999) 時不設背景。
     */
    public static TextView drawTextView(Context context, String text, int textSize, boolean isRatio, int maxLines, int textColor, boolean isBold, int backgroundColor, int gravity) {
        TextView textView = new TextView(context);
        textView.setText(text);
        if (isRatio) {
            // getRatioWidth uses the short side, so textSize 14 with a 1080-pixel short side
            // becomes 47.25 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRatioWidth(context, textSize));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // A value of 1 uses setSingleLine, which also stops wrapping; 0 or a negative value leaves
        // TextView's default line handling.
        if (maxLines == 1) {
            textView.setSingleLine(true);
        } else if (maxLines > 1) {
            textView.setMaxLines(maxLines);
        }
        textView.setTextColor(textColor);
        if (isBold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Without this call the TextView keeps its default background.
        if (backgroundColor != NO_SETTING) {
            textView.setBackgroundColor(backgroundColor);
        }
        textView.setGravity(gravity);
        return textView;
    }
}
