/*
 * Makes the inherited protected tab setters public and takes text size and padding in pixels,
 * where the base class's public setter uses dp. Otherwise it behaves like PagerSlidingTabStrip.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * ViewPager 的頁籤列(簡易版、個股詳細頁)：與 PagerSlidingTabStrip 相同，字級與內距以像素指定
 */
public class SlidingTabLayout extends PagerSlidingTabStrip
{
	public SlidingTabLayout(Context context)
	{
		super(context);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * @param textSize 頁籤文字大小(像素)
	 */
	public void setTabViewTextSize(float textSize)
	{
		// COMPLEX_UNIT_PX makes the value exact pixels, so no density scaling is applied.
		setTabTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * @param isFillScreen true:頁籤平分整個寬度 false:依文字寬度排列，可左右捲動
	 */
	public void setIsFillScreen(boolean isFillScreen)
	{
		// Rebuilds all tabs, because tab layout params are fixed when the tabs are created.
		setFillScreen(isFillScreen);
	}

	/**
	 * 頁籤內距(像素)
	 */
	public void setTabViewPadding(int left, int top, int right, int bottom)
	{
		setTabPadding(left, top, right, bottom);
	}
}
