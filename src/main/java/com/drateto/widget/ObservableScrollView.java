/*
 * Vertical ScrollView that reports each scroll position change to an optional ScrollViewListener
 * and offers a delayed, animated scroll to a y position. Its touch and intercept overrides defer
 * to the superclass.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.drateto.widget.object.ScrollViewListener;

public class ObservableScrollView extends ScrollView
{
	private ScrollViewListener scrollViewListener;
	public ObservableScrollView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		scrollViewListener = null;
	}

	public ObservableScrollView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		scrollViewListener = null;
	}
	
	public ObservableScrollView(Context context)
	{
		super(context);
		scrollViewListener = null;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept)
	{
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
	    return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
	    return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	protected void onScrollChanged(int l,int t,int oldl,int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		
		// When no listener is set, scroll changes are simply not reported.
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this,l, t, oldl, oldt);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		try
		{
			// Expects an ObservableHScrollView as the first child, holding the table. A missing
			// child or wrong type throws, is caught, and the event still goes to the superclass.
			RenewableTableLayout rtl = (RenewableTableLayout) ((ObservableHScrollView)this.getChildAt(0)).getChildAt(0);
			
			if (ev.getAction() == MotionEvent.ACTION_MOVE && rtl != null)
			{
			}
			else if (ev.getAction() == MotionEvent.ACTION_UP)
			{
			}
		}
		catch (Exception e)
		{
			return super.onTouchEvent(ev);
		}
		 
		return super.onTouchEvent(ev);
	}
	
	/**
	 * The 50 ms delay lets layout settle before smoothScrollTo animates to (0, y). The x position
	 * is always reset to 0.
	 */
	public void scrollToWhenAvailable(final int y)
	{
		postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				smoothScrollTo(0, y);	
			}
		}, 50);
	}
	
	public void setScrollViewListener(ScrollViewListener scrollViewListener)
	{
	    this.scrollViewListener = scrollViewListener;
	}
	
	
}
