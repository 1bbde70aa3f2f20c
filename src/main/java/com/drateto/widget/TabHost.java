/*
 * A platform TabHost whose touch-mode handler does nothing, so a change of touch mode no longer
 * moves focus to the current tab. The nested interfaces only extend the platform ones, so they can
 * be imported from here and still be passed to platform methods.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 頁籤容器：與 android.widget.TabHost 相同，但切換觸控模式時不把焦點搶回目前的頁籤，
 * 頁籤內的輸入框才不會在鍵盤出現時失去焦點。
 */
public class TabHost extends android.widget.TabHost
{
	/**
	 * 與 android.widget.TabHost.OnTabChangeListener 相同(可 import com.drateto.widget.TabHost.OnTabChangeListener)
	 */
	public interface OnTabChangeListener extends android.widget.TabHost.OnTabChangeListener
	{
	}

	/**
	 * 與 android.widget.TabHost.TabContentFactory 相同
	 */
	public interface TabContentFactory extends android.widget.TabHost.TabContentFactory
	{
	}

	public TabHost(Context context)
	{
		super(context);
	}

	public TabHost(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onTouchModeChanged(boolean isInTouchMode)
	{
		// 不呼叫 super：android.widget.TabHost 在此會讓目前頁籤取得焦點
	}
}
