/*
 * Adds nothing to TouchInterceptor; its three constructors only forward, so it can be used under
 * its own name, including in XML layouts.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自選股/群組編輯用的拖曳排序清單，行為同 TouchInterceptor
 */
public class TouchInterceptorListView extends TouchInterceptor
{
	public TouchInterceptorListView(Context context)
	{
		super(context);
	}

	public TouchInterceptorListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TouchInterceptorListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
