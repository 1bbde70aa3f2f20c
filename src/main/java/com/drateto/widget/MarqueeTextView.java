package com.drateto.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Marquee: startMarquee posts STAND_BY, then GO_AHEAD after one second, which starts the first
 * scroll; after that, computeScroll restarts the scroll each time it finishes.
 */
public class MarqueeTextView extends TextView
{
	private Scroller scroller;
	private int speed = 10;
	public int duration = 600000;
	private String content = "";
	private boolean isFirstRun = true;

	private final int STAND_BY = 9001;
	private final int GO_AHEAD = 9002;
	private final int RENEW_AND_RUN = 9003;
	private final int STOP_IT = 9004;

	private int calMaxMovement()
	{
		// get the value of textviewWidth and textWidth
		TextPaint tp = this.getPaint();
		Rect rect_ = new Rect();
		String strTxt = this.getText().toString();
		tp.getTextBounds(strTxt, 0, strTxt.length(), rect_);
		// max movement
		return rect_.width() + this.getWidth();
	}

	private void firstScrolling()
	{
		// some settings for marquee scrolling
		isFirstRun = false;
		int maxMovement = calMaxMovement();
		// A duration set by the caller (e.g. from the marquee settings file) is kept; one left at
		// zero by an empty text and width at construction is computed from the current text.
		if (duration <= 0)
			duration = maxMovement*speed;
		scroller.startScroll(0, 0, maxMovement, 0, duration);
		invalidate();
	}

	private void initScroller(Context context)
	{
		// marquee scrolling needs a single line without ellipsis
		this.setSingleLine();
		this.setEllipsize(null);
		// At this point the text is usually empty, so the duration is based roughly on the view
		// width times speed.
		duration = calMaxMovement()*speed;
		scroller = new Scroller(context, new LinearInterpolator());
		this.setScroller(scroller);
	}

	private void keepScrolling()
	{
		// same as the first run, but start with the content outside the right side of the view
		scroller.startScroll(-this.getWidth(), 0, calMaxMovement(), 0, duration);
		invalidate();
	}

	private void preparedMarquee()
	{
		setText(content);
		marqueeHandler.sendEmptyMessageDelayed(GO_AHEAD, 1000);
	}

	private Handler marqueeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case STAND_BY:
					preparedMarquee();
					break;
				case GO_AHEAD:
					firstScrolling();
					break;
				case RENEW_AND_RUN:
					keepScrolling();
					break;
			}//switch
		}//handleMessage
	};//marqueeHandler

	public MarqueeTextView(Context context)
	{
		super(context);
		initScroller(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initScroller(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initScroller(context);
	}

	@Override
	public void computeScroll()
	{
		super.computeScroll();

		if(scroller == null)
		{
			return;
		}
		if(scroller.isFinished() != true)
		{
			//do nothing while it is still scrolling
		}
		else
		{
			// Before the first run starts, a finished scroller must not trigger a restart.
			if(isFirstRun == true)
			{
				// do nothing when it is the first time run
				return;
			}
			//the marquee is finished, start the marquee scrolling again
			keepScrolling();
		}
	}

	public String getContent()
	{
		return content;
	}

	public int getSpeed()
	{
		return speed;
	}

	public void renewAndRun()
	{
		setText(content);
		marqueeHandler.sendEmptyMessage(RENEW_AND_RUN);
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void startMarquee()
	{
		marqueeHandler.sendEmptyMessage(STAND_BY);
	}
}
