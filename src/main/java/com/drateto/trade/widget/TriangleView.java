/*
 * Draws a filled triangle that fills the view, pointing up or down, with a colour that depends on
 * the direction. setUp switches the direction and requests a redraw.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 漲跌停標記：畫一個實心三角形（漲停朝上紅色，跌停朝下綠色）。
 */
public class TriangleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Defaults to pointing up until setUp(false) is called.
     */
    private boolean up = true;

    public TriangleView(Context context) {
        super(context);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** true：漲停（朝上、紅）；false：跌停（朝下、綠） */
    public void setUp(boolean up) {
        this.up = up;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        path.reset();
        // Up: apex at the top centre and base along the bottom. Down: base along the top and apex
        // at the bottom centre.
        if (up) {
            path.moveTo(w / 2f, 0);
            path.lineTo(w, h);
            path.lineTo(0, h);
        } else {
            path.moveTo(0, 0);
            path.lineTo(w, 0);
            path.lineTo(w / 2f, h);
        }
        path.close();
        // The colour is chosen from the same flag as the shape, so direction and colour always
        // change together.
        paint.setColor(up ? 0xffe02020 : 0xff00a030);
        canvas.drawPath(path, paint);
    }
}
