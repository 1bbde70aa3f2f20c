/*
 * Horizontal pager that lays its children side by side and moves between them one screen width at
 * a time, either by drag or by a timed auto-advance. Child 0 is a RelativeLayout created at
 * construction that holds the first image, and setImageView adds each later image as a direct
 * child, so the child count matches the image count. While dragging, touch handling changes the
 * scroll directly, then it snaps to a page with the Scroller, whose animation computeScroll plays
 * out. A Handler repeats the auto-advance, and the currentWhat token, shared with the touch and
 * stop paths, makes stale timer messages do nothing.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.bumptech.glide.Glide;
import com.drateto.securities.object.ACCInfo;

public class BannerLayout extends ViewGroup {
	private RelativeLayout BannerRLayout;
	private Scroller scroller;
	private int currentScreenIndex = 0;
	private int downScreenIndex = 0;
	private float mLastMotionX;
	private boolean moving = false;
	private boolean autoScroll = false;
	private int scrollTime = 4000;
	private int mhigh = 0;
	private OnBannerItemClickListener onItemClickListener;
	private OnBannerChangeListener onChangeListener;
	/**
	 * Message code of the live timer. Raising it makes any message already queued under the old
	 * code be ignored.
	 */
	private int currentWhat = 0;
	/**
	 * Advances one screen with wrap-around, so with 3 children index 2 goes to 0. It then reposts
	 * itself while autoScroll is still on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (autoScroll && currentWhat == msg.what) {
				currentScreenIndex = (currentScreenIndex + 1)
						% getChildCount();
				scrollToScreen(currentScreenIndex);
				if (onChangeListener != null)
					onChangeListener.onChange(currentScreenIndex);
				if (autoScroll)
					handler.sendEmptyMessageDelayed(currentWhat, scrollTime);
			}
		};
	};
    /**
     * Raw X at touch-down and the signed drag distance since then, which is positive when the
     * finger moved left.
     */
    float downRawX = 0;
	int dragDistance = 0;
	private Context context;
	private ACCInfo accInfo;
	
	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		accInfo = ACCInfo.getInstance();
		initView(context);
	}

	public BannerLayout(Context context) {
		super(context);
		this.context = context;
		accInfo = ACCInfo.getInstance();
		initView(context);
	}

	public BannerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		accInfo = ACCInfo.getInstance();
		initView(context);
	}

	private void initLayout(){
		BannerRLayout = new RelativeLayout(context);        
		BannerRLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(BannerRLayout);
	}
	
	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator(4.0f));
		initLayout();
	}
	
	/**
	 * Clamps the index to the last child and animates from the current scroll to index times width
	 * over 1500 ms. The index is recorded at once, before the animation ends.
	 */
	private void scrollToScreen(int index) {
		if (index >= getChildCount())
			index = getChildCount() - 1;
		int newX = index * getWidth();
		int dx = newX - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, 1500);
		invalidate();
		currentScreenIndex = index;
	}

	/**
	 * A drag longer than a fifth of the width moves one page from the page where the touch began,
	 * so with width 1000 a 250-pixel drag to the left from page 1 goes to page 2. Shorter drags,
	 * and drags past either end, snap to the page nearest the current scroll.
	 */
	private void snapToDestination(int dis) {
		final int screenWidth = getWidth();
		if ((dis > 0)&&(Math.abs(dis) > screenWidth / 5)&&(downScreenIndex < (imageViews.length - 1))) {
			scrollToScreen(downScreenIndex + 1);
		} else if ((dis < 0)&&(Math.abs(dis) > screenWidth / 5)&&(downScreenIndex > 0)) {
			scrollToScreen(downScreenIndex - 1);
		} else {
			scrollToScreen(getCurrentScreenIndex());
		}
	}
	
	public void clearBackground(){
		this.setBackgroundResource(0);
		BannerRLayout.setBackgroundResource(0);
	}
	
	/**
	 * Copies the Scroller position into the scroll and asks for another frame until the animation
	 * finishes.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public int getCurrentScreenIndex() {
		return currentScreenIndex;
	}

	public int getHigh() {
		return mhigh;
	}

	public OnBannerChangeListener getOnBannerChangeListener() {
		return onChangeListener;
	}

	public OnBannerItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public boolean isScrolling() {
		return autoScroll;
	}
	
	/**
	 * Places visible children left to right at their measured widths; GONE children get no space.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int vCount = getChildCount();
		int offset = 0;
		for (int i = 0; i < vCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int width = child.getMeasuredWidth();
			child.layout(offset, 0, offset + width, child.getMeasuredHeight());
			offset += width;
		}
	}

	protected ImageView[] imageViews;
	
	/**
	 * Measures each child with the parent's specs. The height is the tallest child capped at the
	 * spec size, and the width is the spec size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width, high = -1;

		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
			int h = getChildAt(i).getMeasuredHeight();
			high = Math.max(high, h);
		}
		high = Math.min(high, MeasureSpec.getSize(heightMeasureSpec));
		mhigh = high;
		width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, high);
	}
	
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		if (getChildCount() == 0) {
			return false;
		}
		int action = event.getAction();
		float x = event.getX();
		switch (action) {
		// Raising currentWhat drops any pending auto-advance, and stopping the Scroller leaves the
		// content where the finger caught it.
		case MotionEvent.ACTION_DOWN:
			currentWhat++;
			mLastMotionX = x;
			downRawX = event.getRawX();
			dragDistance = 0;
			downScreenIndex = currentScreenIndex;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			moving = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			// Movements of 4 pixels or less are ignored until a drag begins, so a tap stays a tap.
			boolean xMoved = Math.abs(deltaX) > 4;
			if (moving || xMoved) {
				mLastMotionX = x;
				// At the first or last page, a drag toward the edge moves at a quarter speed as
				// resistance.
				if ((currentScreenIndex == 0 && deltaX < 0)|| (getChildCount() - 1 == currentScreenIndex && deltaX > 0)) {
					scrollBy(deltaX / 4, 0);
				} else {
					scrollBy(deltaX, 0);
				}
				moving = true;
				int width = getWidth();
				// Rounds to the nearest page, for example width 1000 and scroll 1600 give (1600 +
				// 500) / 1000 = 2.
				currentScreenIndex = (getScrollX() + width / 2) / width;
			} else {
				break;
			}
            dragDistance = (int) (downRawX - event.getRawX());
			return true;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination(dragDistance);
			if (autoScroll)
				startScroll();
			break;
		case MotionEvent.ACTION_UP:
            snapToDestination(dragDistance);
			if (onChangeListener != null)
				onChangeListener.onChange(currentScreenIndex);
			if (autoScroll)
				startScroll();
			// Only a touch without a drag counts as a click. The index is the tapped x plus the
			// scroll, divided by the width.
			if (!moving && onItemClickListener != null) {
				int width = getWidth();
				int index = (int) (((getScrollX() + x) / width));
				onItemClickListener.onClick(index);
			}
			break;
		}
		return false;
	}
	
	/**
	 * Loads each URL into its own ImageView through Glide. The first image goes into the holder
	 * RelativeLayout and the rest become direct children.
	 */
	public void setImageView(String[] url, ViewGroup.LayoutParams layoutParams) {
		imageViews = new ImageView[url.length];
		for (int i = 0; i < imageViews.length; i++) {

			imageViews[i] = new ImageView(context);
			imageViews[i].setLayoutParams(layoutParams);

			Glide.with(context).load(url[i]).into(imageViews[i]);

			if (accInfo.getTPProdID().equals("OSC")) {
				imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
			}

			if(i==0) {
				BannerRLayout.addView(imageViews[i]);
			}else {
				addView(imageViews[i]);
			}
		}
	}

	public void setImageView(Drawable[] drawables, ViewGroup.LayoutParams layoutParams) {
		imageViews = new ImageView[drawables.length];
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i] = new ImageView(context);
			imageViews[i].setLayoutParams(layoutParams);
			imageViews[i].setImageDrawable(drawables[i]);
			if (accInfo.getTPProdID().equals("OSC"))
				imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
            if(i==0) {
                BannerRLayout.addView(imageViews[i]);
            }else {
                addView(imageViews[i]);
            }
		}
	}

	public void setOnBannerChangeListener(OnBannerChangeListener listener) {
		onChangeListener = listener;
	}

	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setScrollTime(int time) {
		scrollTime = time;
	}

	/**
	 * Posts under the current token, so if a touch-down or stopScroll raises the token first, this
	 * message does nothing when it arrives.
	 */
	public void startScroll() {
		autoScroll = true;
		handler.sendEmptyMessageDelayed(currentWhat, scrollTime);
	}

	public void stopScroll() {
		autoScroll = false;
		currentWhat++;
	}
	
	public interface OnBannerChangeListener {
		public void onChange(int index);
	}

	public interface OnBannerItemClickListener {
		public void onClick(int index);
	}

}
