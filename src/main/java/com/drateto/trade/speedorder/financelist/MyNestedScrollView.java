/*
 * A NestedScrollView that logs the action code and y coordinate of each touch event it sees, both
 * when deciding whether to intercept and when handling the event. In each case it then returns the
 * parent class's result unchanged, so scrolling works exactly as in a plain NestedScrollView.
 */
package com.drateto.trade.speedorder.financelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import com.drateto.securities.utility.Logger;

public class MyNestedScrollView extends NestedScrollView {
    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept logging also sees events that are headed for child views.
        Logger.debug("onInterceptTouchEvent === " + ev.getAction() + " , position y = " + ev.getY());
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        Logger.debug("onTouch === " + ev.getAction() + " , position y = " + ev.getY());


        return super.onTouchEvent(ev);
    }
}
