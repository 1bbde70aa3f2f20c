/*
 * A ViewPager whose swipe paging can be switched off: while paging is disabled both touch hooks
 * return false, so the pager neither intercepts nor handles touches. IllegalArgumentException from
 * the superclass hooks is swallowed and the event is reported as not handled.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可關閉滑動換頁的ViewPager
 */

public class DratetoViewPager extends ViewPager {
    private final String TAG = "DratetoViewPager";
    private final boolean DEBUG = false;

    /**
     * True after construction; setPagingEnabled changes it at any time.
     */
    private boolean isPagingEnabled;

    public DratetoViewPager(Context context) {
        super(context);
        init();
    }

    public DratetoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        isPagingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isPagingEnabled) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        } else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.isPagingEnabled) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        } else
            return false;

    }
    public void setPagingEnabled(boolean v) {
        this.isPagingEnabled = v;
    }
}
