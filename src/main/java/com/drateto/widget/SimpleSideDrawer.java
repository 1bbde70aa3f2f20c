/*
 * A full-screen overlay holding a shadow view and two side panels, added to the activity's content
 * view the first time a side opens. Opening a side first closes the other side, then makes the
 * overlay, shadow and panel visible and slides the panel in. Closing hides the panel and, once
 * both sides are closed, the shadow and overlay as well. The open and close methods consult only
 * leftOpened and rightOpened, so these flags must be updated before close runs its check.
 */
package com.drateto.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 畫面左右兩側的抽屜選單：蓋在 Activity 內容之上，開啟時側邊選單滑入、其餘區域變暗，
 * 點暗處關閉。選單內容由 setLeftBehindContentView / setRightBehindContentView 指定。
 */
public class SimpleSideDrawer extends FrameLayout
{
	/**
	 * Slide-in time in milliseconds; closing is not animated.
	 */
	private static final int DURATION = 250;

	private Activity activity;
	private View shadow;
	private FrameLayout leftBehind;
	private FrameLayout rightBehind;
	private boolean leftOpened = false;
	private boolean rightOpened = false;
	/** 右側抽屜關上時 (點暗處、點選單列) 通知放了這份選單的畫面 */
	private Runnable onRightClosed;

	public SimpleSideDrawer(Activity activity)
	{
		super(activity);
		this.activity = activity;

		shadow = new View(activity);
		// The shadow is the first child, so the panels added after it are drawn on top of it.
		shadow.setBackgroundColor(0x99000000);
		shadow.setVisibility(View.GONE);
		// Tapping outside the panel closes whichever side is open; each close method returns early
		// for a side that is already closed.
		shadow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				closeLeftSide();
				closeRightSide();
			}
		});
		addView(shadow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		leftBehind = new FrameLayout(activity);
		leftBehind.setVisibility(View.GONE);
		// Clickable panels consume their own touches, so taps inside a panel never reach the
		// shadow and close it.
		leftBehind.setClickable(true);
		addView(leftBehind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));

		rightBehind = new FrameLayout(activity);
		rightBehind.setVisibility(View.GONE);
		rightBehind.setClickable(true);
		addView(rightBehind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		// Hidden until a side is opened.
		setVisibility(View.GONE);
	}

	/**
	 * 蓋到 Activity 的內容上(第一次開啟時)
	 */
	private void attach()
	{
		// Added only once; later opens reuse the same parent.
		if (getParent() == null)
		{
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Raises the overlay above any views added to the content after it.
		bringToFront();
	}

	public View setLeftBehindContentView(int layoutId)
	{
		return setBehindContentView(leftBehind, layoutId);
	}

	public View setRightBehindContentView(int layoutId)
	{
		return setBehindContentView(rightBehind, layoutId);
	}

	/** 右側抽屜每次關上時執行 listener，直到右側換上別的內容 */
	public void setOnRightClosedListener(Runnable listener)
	{
		onRightClosed = listener;
	}

	private View setBehindContentView(FrameLayout behind, int layoutId)
	{
		// Replacing the right content drops the old close listener, which belonged to the previous
		// menu.
		if (behind == rightBehind)
			onRightClosed = null;
		behind.removeAllViews();
		// Inflating against the panel with attachToRoot false lets the layout's root keep
		// FrameLayout params built from its XML.
		View view = LayoutInflater.from(activity).inflate(layoutId, behind, false);
		// 選單寬度由呼叫端調整 view 的 LayoutParams
		behind.addView(view);
		return view;
	}

	public void openLeftSide()
	{
		if (leftOpened)
			return;
		// Only one side is open at a time; closing the right side here can run onRightClosed
		// before the left side opens.
		closeRightSide();
		attach();
		open(leftBehind, -1);
		// Set after open so that repeated calls return early.
		leftOpened = true;
	}

	public void openRightSide()
	{
		if (rightOpened)
			return;
		closeLeftSide();
		attach();
		open(rightBehind, 1);
		rightOpened = true;
	}

	public void closeLeftSide()
	{
		if (!leftOpened)
			return;
		// Cleared before close so that isClosed inside close sees the final state of both sides.
		leftOpened = false;
		close(leftBehind);
	}

	public void closeRightSide()
	{
		if (!rightOpened)
			return;
		rightOpened = false;
		close(rightBehind);
		// Runs after the panel is hidden and the flag is cleared, on every close path, including
		// taps on the shadow.
		if (onRightClosed != null)
			onRightClosed.run();
	}

	public void toggleLeftDrawer()
	{
		if (leftOpened)
			closeLeftSide();
		else
			openLeftSide();
	}

	public void toggleRightDrawer()
	{
		if (rightOpened)
			closeRightSide();
		else
			openRightSide();
	}

	public boolean isLeftSideOpened()
	{
		return leftOpened;
	}

	public boolean isRightSideOpened()
	{
		return rightOpened;
	}

	public boolean isClosed()
	{
		return !leftOpened && !rightOpened;
	}

	/**
	 * @param side -1:由左滑入 1:由右滑入
	 */
	private void open(View behind, int side)
	{
		setVisibility(View.VISIBLE);
		shadow.setVisibility(View.VISIBLE);
		behind.setVisibility(View.VISIBLE);
		// The panel starts shifted by its own full width toward its side (-1 to the left, 1 to the
		// right) and slides to its laid-out position.
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, side, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		animation.setDuration(DURATION);
		behind.startAnimation(animation);
	}

	private void close(View behind)
	{
		behind.setVisibility(View.GONE);
		// While the other side is still open, the shadow and overlay stay visible.
		if (isClosed())
		{
			shadow.setVisibility(View.GONE);
			setVisibility(View.GONE);
		}
	}
}
