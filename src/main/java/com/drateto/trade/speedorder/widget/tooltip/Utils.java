/*
 * Static geometry and unit helpers: they turn a view's position plus its measured size into a
 * rectangle, and convert between dp and pixels using the system display density.
 */
package com.drateto.trade.speedorder.widget.tooltip;

import android.content.res.Resources;
import android.graphics.RectF;
import android.view.View;

final class Utils {

    /**
     * Top-left comes from getLocationInWindow and the size from the measured width and height, so
     * the result only makes sense after measuring; e.g. a view at (10,20) measuring 100x50 gives
     * (10,20,110,70).
     */
    public static RectF calculateRectInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new RectF(
                location[0],
                location[1],
                location[0] + view.getMeasuredWidth(),
                location[1] + view.getMeasuredHeight()
        );
    }

    /**
     * Same construction as the window variant but with screen coordinates, so it differs whenever
     * the window is not at the screen origin.
     */
    public static RectF calculateRectOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(
                location[0],
                location[1],
                location[0] + view.getMeasuredWidth(),
                location[1] + view.getMeasuredHeight()
        );
    }


    public static float dpToPx(float dp) {
        // Uses system resources instead of a Context's; e.g. 8dp at density 2.0 gives 16px, and
        // pxToDp divides by the same factor.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return dp * scale;
    }

    public static float pxToDp(float px) {
      final float scale = Resources.getSystem().getDisplayMetrics().density;
      return px / scale;
    }

}
