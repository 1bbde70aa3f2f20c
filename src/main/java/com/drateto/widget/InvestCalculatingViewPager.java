/*
 * A ViewPager that ignores all touch input so that swipes reach the tables inside its pages. Pages
 * change only through setCurrentItem, which jumps without animation.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 投資試算的子分頁：頁面內的表格可左右滑動，所以不以手勢換頁，只由頁籤 setCurrentItem 切換
 */
public class InvestCalculatingViewPager extends ViewPager {

    public InvestCalculatingViewPager(Context context) {
        super(context);
    }

    public InvestCalculatingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false from both handlers means the pager never takes or uses a gesture.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Only the one-argument form is overridden; setCurrentItem(int, boolean) can still animate.
     */
    @Override
    public void setCurrentItem(int item) {
        // 換頁不捲動動畫，避免經過中間頁
        super.setCurrentItem(item, false);
    }
}
