/*
 * Extends HorizontalScrollView so that every scroll position change reaches an optional
 * ScrollViewListener, and adds delayed jumps to the left or right edge. The other overrides pass
 * straight to the superclass.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.drateto.widget.object.ScrollViewListener;

public class ObservableHScrollView extends HorizontalScrollView
{
	private ScrollViewListener scrollViewListener;
	public ObservableHScrollView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		scrollViewListener = null;
	}

	public ObservableHScrollView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		scrollViewListener = null;
	}
	
	public ObservableHScrollView(Context context)
	{
		super(context);
		scrollViewListener = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
	    return super.dispatchTouchEvent(ev );
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
	    return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onScrollChanged(int l,int t,int oldl,int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		
		// With no listener set, scrolling behaves like a plain HorizontalScrollView.
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this,l, t, oldl, oldt);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		try
		{
			// Whatever the first child is, the event ends up in the superclass. A failed cast or
			// lookup is caught and handled the same way.
			RenewableTableLayout rtl = (RenewableTableLayout)this.getChildAt(0);
			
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
	 * Waiting 25 ms on the view's queue gives pending layout a chance to finish, so the jump
	 * reaches the right edge of newly added content.
	 */
	public void scrollToEndWhenAvailable()
	{
		postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				fullScroll(FOCUS_RIGHT);	
			}
		}, 25);
	}
	
	/**
	 * Jumps to the left edge, not the right, after the same 25 ms delay.
	 */
	public void scrollToEndWhenAvailableLeft()
	{
		postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				fullScroll(FOCUS_LEFT);	
			}
		}, 25);
	}
	/**
	 * Passing null stops the callbacks.
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener)
	{
	    this.scrollViewListener = scrollViewListener;
	}
	
	
}
