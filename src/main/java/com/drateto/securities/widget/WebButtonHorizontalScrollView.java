/*
 * Reports, through an optional callback, which scroll arrows to show as the view scrolls
 * horizontally: at the left edge only the right arrow, at the right edge only the left arrow,
 * otherwise both. The right edge is worked out from the first child's width, the visible width
 * given to setDisplayWidth and the scroll offset, so that width has to be set first; it starts at
 * 0.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class WebButtonHorizontalScrollView extends HorizontalScrollView {
    private int displayWidth;
    public IWebButtonHorizontalScroll iWebButtonHorizontalScroll;

    /**
     * Callback notified when the left or right scroll arrow should be shown or hidden.
     */
    public interface IWebButtonHorizontalScroll {
        public void onLeftArrowChange(boolean isShow);

        public void onRightArrowChange(boolean isShow);
    }

    public WebButtonHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (iWebButtonHorizontalScroll != null) {
            if (l == 0) {
                iWebButtonHorizontalScroll.onLeftArrowChange(false);
                iWebButtonHorizontalScroll.onRightArrowChange(true);
            } else if ((getChildAt(0).getWidth() - displayWidth - l) <= 2) {
                iWebButtonHorizontalScroll.onRightArrowChange(false);
                iWebButtonHorizontalScroll.onLeftArrowChange(true);
            } else {
                iWebButtonHorizontalScroll.onLeftArrowChange(true);
                iWebButtonHorizontalScroll.onRightArrowChange(true);
            }
        }
    }

    public void setiWebButtonHorizontalScroll(IWebButtonHorizontalScroll iWebButtonHorizontalScroll) {
        this.iWebButtonHorizontalScroll = iWebButtonHorizontalScroll;
    }

    public void setDisplayWidth(int width) {
        this.displayWidth = width;
    }
}
