/*
 * Lays out two children along one axis: index 0 is a handle pinned to one edge, and index 1 is
 * content beside it, sized from the space the handle leaves. Further children are neither measured
 * nor placed. The opened flag drives the content's visibility. open and close change it at once,
 * while animateOpen and animateClose wrap the same change in a slide of the content from or back
 * toward the handle side. The open and close listeners fire only when the flag actually changes.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 可往四個方向拉開的抽屜：第一個子 View 是把手，第二個是內容。
 * Direction 是內容相對把手展開的方向，例如 LEFT：把手靠右，內容在把手左邊展開。
 * 內容的長度 = (抽屜長度 - 把手長度) / contentSize。
 */
public class MultipleOrientationSlidingDrawer extends ViewGroup
{
	public enum Direction
	{
		LEFT, RIGHT, TOP, BOTTOM
	}

	public interface OnDrawerOpenListener
	{
		public void onDrawerOpened();
	}

	public interface OnDrawerCloseListener
	{
		public void onDrawerClosed();
	}

	private static final int ANIMATION_DURATION = 250;

	private Direction direction = Direction.LEFT;
	/**
	 * Divisor used in onMeasure. setContentSize keeps it at least 1, so it never divides by zero.
	 */
	private int contentSize = 1;
	/**
	 * Content starts hidden, and onFinishInflate applies this to the inflated children.
	 */
	private boolean opened = false;
	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;

	public MultipleOrientationSlidingDrawer(Context context)
	{
		super(context);
	}

	public MultipleOrientationSlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MultipleOrientationSlidingDrawer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		View content = getContent();
		if (content != null)
			content.setVisibility(opened ? View.VISIBLE : View.GONE);
	}

	private View getHandle()
	{
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private View getContent()
	{
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	public void setDirection(Direction direction)
	{
		this.direction = direction;
		requestLayout();
	}

	public Direction getDirection()
	{
		return direction;
	}

	/**
	 * @param size 內容佔可用長度的幾分之一(1 為全部)
	 */
	public void setContentSize(int size)
	{
		this.contentSize = size <= 0 ? 1 : size;
		requestLayout();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener)
	{
		this.openListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener)
	{
		this.closeListener = listener;
	}

	public boolean isOpened()
	{
		return opened;
	}

	private boolean isHorizontal()
	{
		return direction == Direction.LEFT || direction == Direction.RIGHT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The spec sizes are used as given whatever the mode, so the drawer always takes the full
		// size offered.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		View handle = getHandle();
		int handleLength = 0;
		if (handle != null && handle.getVisibility() != View.GONE)
		{
			LayoutParams lp = handle.getLayoutParams();
			// A handle with a fixed size gets exactly that size. Otherwise it may grow up to the
			// full length along the axis and it fills the cross axis.
			int hw = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(width, isHorizontal() ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
			int hh = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(height, isHorizontal() ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			handle.measure(hw, hh);
			handleLength = isHorizontal() ? handle.getMeasuredWidth() : handle.getMeasuredHeight();
		}
		View content = getContent();
		if (content != null)
		{
			// Content fills the cross axis. Along the axis it gets the space the handle leaves,
			// divided by contentSize: width 1000, handle 100 and contentSize 2 give 450. A handle
			// longer than the drawer leaves 0.
			if (isHorizontal())
				content.measure(MeasureSpec.makeMeasureSpec(Math.max(width - handleLength, 0) / contentSize, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			else
				content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(Math.max(height - handleLength, 0) / contentSize, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int height = b - t;
		View handle = getHandle();
		View content = getContent();
		// A gone handle counts as size 0, but it is still laid out at zero size.
		int hw = handle == null || handle.getVisibility() == View.GONE ? 0 : handle.getMeasuredWidth();
		int hh = handle == null || handle.getVisibility() == View.GONE ? 0 : handle.getMeasuredHeight();
		int cw = content == null ? 0 : content.getMeasuredWidth();
		int ch = content == null ? 0 : content.getMeasuredHeight();
		switch (direction)
		{
			case LEFT:	// 把手靠右，內容在左
				// With width 1000, handle 100 and content 450, the handle spans 900 to 1000 and
				// the content spans 450 to 900; the strip left of 450 stays empty.
				if (handle != null)
					handle.layout(width - hw, 0, width, hh);
				if (content != null)
					content.layout(width - hw - cw, 0, width - hw, ch);
				break;
			case RIGHT:	// 把手靠左，內容在右
				if (handle != null)
					handle.layout(0, 0, hw, hh);
				if (content != null)
					content.layout(hw, 0, hw + cw, ch);
				break;
			case TOP:	// 把手在下，內容在上
				if (handle != null)
					handle.layout(0, height - hh, hw, height);
				if (content != null)
					content.layout(0, height - hh - ch, cw, height - hh);
				break;
			case BOTTOM:	// 把手在上，內容在下
				if (handle != null)
					handle.layout(0, 0, hw, hh);
				if (content != null)
					content.layout(0, hh, cw, hh + ch);
				break;
		}
	}

	/**
	 * 立即打開
	 */
	public void open()
	{
		setOpened(true);
	}

	/**
	 * 立即關閉
	 */
	public void close()
	{
		setOpened(false);
	}

	private void setOpened(boolean open)
	{
		View content = getContent();
		if (content != null)
		{
			// Stops a running slide before the visibility changes.
			content.clearAnimation();
			content.setVisibility(open ? View.VISIBLE : View.GONE);
		}
		// Listeners fire only on a real change, so repeated open() calls notify once.
		boolean changed = opened != open;
		opened = open;
		if (changed)
		{
			if (open && openListener != null)
				openListener.onDrawerOpened();
			else if (!open && closeListener != null)
				closeListener.onDrawerClosed();
		}
	}

	/**
	 * 內容由把手處滑出
	 */
	public void animateOpen()
	{
		View content = getContent();
		// Visibility is set before the animation starts so the slide is drawn. The open listener
		// fires right away, not after the slide.
		setOpened(true);
		if (content != null)
			content.startAnimation(slide(true));
	}

	/**
	 * 內容滑回把手處後關閉
	 */
	public void animateClose()
	{
		final View content = getContent();
		// With nothing to animate the drawer closes at once, and the close listener is told only
		// if it was open.
		if (content == null || !opened)
		{
			setOpened(false);
			return;
		}
		Animation animation = slide(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// opened stays true during the slide. Only here is the content hidden and the
				// close listener told.
				setOpened(false);
			}
		});
		content.startAnimation(animation);
	}

	/**
	 * @param in true:滑出 false:滑回
	 */
	private Animation slide(boolean in)
	{
		// Offsets are fractions of the content's own size. For LEFT, dx 1 means the content starts
		// or ends one full width to the right, toward the handle.
		float dx = 0, dy = 0;
		switch (direction)
		{
			case LEFT:
				dx = 1;
				break;
			case RIGHT:
				dx = -1;
				break;
			case TOP:
				dy = 1;
				break;
			case BOTTOM:
				dy = -1;
				break;
		}
		// Sliding in moves from that offset to 0; sliding out moves from 0 to it.
		TranslateAnimation animation = in
				? new TranslateAnimation(Animation.RELATIVE_TO_SELF, dx, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, dy, Animation.RELATIVE_TO_SELF, 0)
				: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, dx, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, dy);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}
}
