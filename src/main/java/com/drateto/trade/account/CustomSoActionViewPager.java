/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch methods
 * return false, so swipes neither change pages nor get intercepted from child views, and only code
 * such as setCurrentItem moves pages.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 刪改單視窗的分頁：可關掉手勢滑動，只能用上方的頁籤換頁。
 */
public class CustomSoActionViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public CustomSoActionViewPager(Context context) {
		super(context);
	}

	public CustomSoActionViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}
}
