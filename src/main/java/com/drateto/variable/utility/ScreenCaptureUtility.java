/*
 * Draws the activity's decor view onto a new ARGB_8888 bitmap; a view not yet laid out is first
 * measured and laid out at the screen size from UICalculator, so capture works before the first
 * layout pass.
 */
package com.drateto.variable.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 擷取目前畫面。
 */
public class ScreenCaptureUtility {

    /** 把 Activity 的整個視窗(含狀態列位置)畫成一張 Bitmap */
    public static Bitmap takeScreenshotBitmap(Activity activity) {
        View view = activity.getWindow().getDecorView();
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            width = (int) UICalculator.getWidth(activity);
            height = (int) UICalculator.getHeight(activity);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        // The caller owns the bitmap; at 4 bytes per pixel, a 1080x1920 capture takes about 8.3
        // MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
