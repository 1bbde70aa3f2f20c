/*
 * Builds a title bar from a merged layout and finds its children by tag: a draggable name view,
 * left and right arrow images, and a list icon. Touches on the name view are fed to a
 * GestureDetector. A press records the X position, and each scroll moves the name view's left
 * margin within bounds through setPosition. Lifting or cancelling calls setOnUp, which tells the
 * listener to go to the next or previous item and then recentres the view. A confirmed single tap
 * flips mIsClickTitleName, restyles the bar and reports the new state through clickName.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SlidingView extends RelativeLayout {
	private static final String TAG = "SlidingView";
	private static final boolean DEBUG = false;
	private ImageView imageList;
	private ImageView imageLeft;
	private ImageView imageRight;
	private View viewName;
	private DratetoTextView textName;
	private OnSlidingViewListener listener;
	/**
	 * X of the last touch point, used as the base for the next scroll delta. onDown sets it, and
	 * setPosition updates it after every move.
	 */
	private float quoteDownX;
	private GestureDetector mGesture;
	/**
	 * Selected state, flipped by a single tap. init reads it while it is still false, so the bar
	 * starts unselected: white text, visible arrows and the normal list icon.
	 */
	private boolean mIsClickTitleName = false;
	/**
	 * Makes the margin setup in onMeasure run only on the first measure pass, so later passes do
	 * not undo a drag in progress.
	 */
	private boolean mIsInitLayout = false;
	/**
	 * When false, the name view's touch listener returns false and never feeds the gesture
	 * detector, so dragging and tapping stop.
	 */
	private boolean mEnableSliding= true;

	private Context context;

	public SlidingView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.merge_sliding_view, this);
		this.setBackgroundResource(R.drawable.img_bg_title);

		// The layout must contain a view tagged ViewName. It is dereferenced directly here and in
		// onMeasure, setOnUp and both enable methods.
		viewName = findViewWithTag("ViewName");
		viewName.setContentDescription("ViewName");
		
		// findViewWithTag returns null when no child has the tag. The setContentDescription call
		// then throws, the catch leaves the field null, and finally styles the view only if it
		// exists.
		try {
			this.imageList = (ImageView) findViewWithTag("ImageList");
			this.imageList.setContentDescription("ImageList");
		} catch (NullPointerException e) {			
			this.imageList = null;
		}finally{
			if (imageList != null)
				imageList.setImageResource(mIsClickTitleName ? R.drawable.icon_list_v_selected : R.drawable.icon_list_v_normal);
		}
		

		try {
			this.imageLeft = (ImageView) findViewWithTag("ImageLeft");
			this.imageLeft.setContentDescription("ImageLeft");
		} catch (NullPointerException e) {		
			this.imageLeft= null;

		}finally{
			if (imageLeft != null) {
				// Arrow taps go straight to the listener: left asks for the previous item and
				// right for the next.
				imageLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null)
							listener.onPreviousItem();
					}
				});
				imageLeft.setVisibility(mIsClickTitleName ? View.INVISIBLE : View.VISIBLE);
			}
		}
		try {
			this.imageRight = (ImageView) findViewWithTag("ImageRight");
			this.imageRight.setContentDescription("ImageRight");

		} catch (NullPointerException e) {	
			this.imageRight = null;
		}finally{
			if (imageRight != null) {
				imageRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null)
							listener.onNextItem();
					}
				});
				imageRight.setVisibility(mIsClickTitleName ? View.INVISIBLE : View.VISIBLE);
			}
		}
		try {
			this.textName = (DratetoTextView) findViewWithTag("TextName");
			this.textName.setContentDescription("TextName");

		} catch (NullPointerException e) {	
			this.textName = null;
		}finally{
			if (textName != null) {
				textName.setTextColor(mIsClickTitleName ? Color.BLACK : Color.WHITE);
				textName.setGravity(Gravity.CENTER);
				// getDimensionPixelSize returns pixels, the unit DratetoTextView's setTextSize takes.
				textName.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.actionbar_stock_name_text_size));
			}
		}
	
		mGesture = new GestureDetector(context, new GestureTitleName());
		if (viewName != null) {
			viewName.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(!mEnableSliding) return false;
					// ACTION_DOWN is left to the detector. Up, cancel and outside first snap the
					// view back through setOnUp, and the event is still passed on so the detector
					// can confirm a tap.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						setOnUp();
						break;
					}
					// onDown in GestureTitleName returns true, so the name view keeps receiving
					// the rest of the gesture.
					return mGesture.onTouchEvent(event);
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Below 200dp of width, the bar forces its measured width to 200dp and uses a 25dp margin.
		// Otherwise it centres a 158dp slot. For example, at density 2 and 720px, the margin is
		// (720 - 316) / 2 = 202.
		if (!mIsInitLayout) {
			mIsInitLayout = true;
			int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			LayoutParams params = (LayoutParams) viewName.getLayoutParams();
			if (totalWidth < 200 * dm.density) {
				setMeasuredDimension((int) (200 * dm.density), MeasureSpec.getSize(heightMeasureSpec));
				if (viewName != null && params != null) {
					params.leftMargin = (int) (50 * dm.density) / 2;

					viewName.setLayoutParams(params);
				}
			} else {
				if (viewName != null && params != null) {
					params.leftMargin = (totalWidth - (int) (158 * dm.density)) / 2;
					viewName.setLayoutParams(params);
				}
			}
		}
	}

	public void setDownX(float x) {
		quoteDownX = x;
	}
	
	/**
	 * Disabling clears the name view's background and hides the three images, and INVISIBLE keeps
	 * their space. Enabling restores the normal background whatever the selection state is.
	 */
	public void setEnableSliding(boolean isEnableSliding){
		this.mEnableSliding = isEnableSliding;
		if(this.mEnableSliding){
			viewName.setBackgroundResource(R.drawable.img_btn_title_normal);
			if(imageList != null)
				imageList.setVisibility(View.VISIBLE);
			
			if (imageLeft != null)
				imageLeft.setVisibility(View.VISIBLE);

			if (imageRight != null)
				imageRight.setVisibility(View.VISIBLE);
		}else{
			viewName.setBackgroundResource(0);
			if(imageList != null)
				imageList.setVisibility(View.INVISIBLE);
			
			if (imageLeft != null)
				imageLeft.setVisibility(View.INVISIBLE);

			if (imageRight != null)
				imageRight.setVisibility(View.INVISIBLE);
		}
	}

	public void setOnSlidingViewListener(OnSlidingViewListener listener) {
		this.listener = listener;
	}

	// Snaps the name view back to the centre; a drag of more than 10dp switches to the next or previous item
	public void setOnUp() {
		LayoutParams params = (LayoutParams) viewName.getLayoutParams();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The centred margin uses the same formula as onMeasure's wide case, taken from the
		// current width. For example, at 720px and density 2 it is 202. A margin of 230 gives 28 >
		// 20, so onNextItem fires: dragging right means next.
		int lastLeftMargin = (int) (getWidth() - 158 * dm.density) / 2;
		int leftMarginCount = params.leftMargin - lastLeftMargin;
		if (leftMarginCount > 0 && leftMarginCount > 10 * dm.density) {
			if (listener != null)
				listener.onNextItem();
		} else if (leftMarginCount < 0 && Math.abs(leftMarginCount) > 10 * dm.density) {
			if (listener != null)
				listener.onPreviousItem();
		}
		params.leftMargin = lastLeftMargin;
		viewName.setLayoutParams(params);
	}

	public void setPosition(float x, float y) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		View view = findViewWithTag("ViewName");
		if (view == null) {
			return;
		}
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		if (params == null) {
			return;
		}
		// Right limit for the margin. At 720px and density 2 it is 720 - 300 = 420. A rightward
		// move is clamped to 420, and a leftward move is clamped to 0.
		int lastRightMargin = (int) (getWidth() - 150 * dm.density);
		int oldLeftMargin = params.leftMargin;
		if (x > quoteDownX && params.leftMargin < lastRightMargin) {
			int offSet = (int) (x - quoteDownX);
			params.leftMargin += offSet;
			if (params.leftMargin > lastRightMargin) {
				params.leftMargin = lastRightMargin;
			}
			view.setLayoutParams(params);
		} else if (x < quoteDownX && params.leftMargin > 0) {
			int offSet = (int) (quoteDownX - x);
			params.leftMargin -= offSet;
			if (params.leftMargin < 0) {
				params.leftMargin = 0;
			}
			view.setLayoutParams(params);
		}
		// Stores the current point, less the shift just applied because x is relative to the
		// moved view, so the next scroll event adds only its own delta.
		quoteDownX = x - (params.leftMargin - oldLeftMargin);

	}
	
	/**
	 * Same as setEnableSliding, except that disabling also clears the bar background that init
	 * set.
	 */
	public void setSmartEnableSliding(boolean isEnableSliding){
		this.mEnableSliding = isEnableSliding;
		if(mEnableSliding){
			viewName.setBackgroundResource(R.drawable.img_btn_title_normal);
			if(imageList != null)
				imageList.setVisibility(View.VISIBLE);
			
			if (imageLeft != null)
				imageLeft.setVisibility(View.VISIBLE);

			if (imageRight != null)
				imageRight.setVisibility(View.VISIBLE);
		}else{
			setBackgroundResource(0);
			viewName.setBackgroundResource(0);
			if(imageList != null)
				imageList.setVisibility(View.INVISIBLE);
			
			if (imageLeft != null)
				imageLeft.setVisibility(View.INVISIBLE);

			if (imageRight != null)
				imageRight.setVisibility(View.INVISIBLE);
		}
	}

	public void setTextName(String text) {
		if (textName != null) {
			textName.setText(text);
			// Reapplies the text colour that matches the current selection state: black when
			// selected, white otherwise.
			textName.setTextColor(mIsClickTitleName ? Color.BLACK : Color.WHITE);
			textName.invalidate();
		}
	}

	public void setTextSubName(String subName, String title) {
		if (textName != null) {
			textName.setVisibility(View.INVISIBLE);

		}
	}

	public void switchSlidingView() {
		// Selected shows the selected background and list icon, hides the arrows and turns the
		// text black. Unselected reverses all of these. The listener then receives the new state.
		mIsClickTitleName = !mIsClickTitleName;
		if (viewName != null)
			viewName.setBackgroundResource(mIsClickTitleName ? R.drawable.img_btn_title_selected : R.drawable.img_btn_title_normal);

		if (imageList != null)
			imageList.setImageResource(mIsClickTitleName ? R.drawable.icon_list_v_selected : R.drawable.icon_list_v_normal);

		if (imageLeft != null)
			imageLeft.setVisibility(mIsClickTitleName ? View.INVISIBLE : View.VISIBLE);

		if (imageRight != null)
			imageRight.setVisibility(mIsClickTitleName ? View.INVISIBLE : View.VISIBLE);

		if (textName != null) {
			textName.setTextColor(mIsClickTitleName ? Color.BLACK : Color.WHITE);
			textName.invalidate();
		}

		if (listener != null)
			listener.clickName(mIsClickTitleName);
	}

	public interface OnSlidingViewListener {
		void onNextItem();

		void onPreviousItem();

		void clickName(boolean click);
	}
	
	/**
	 * Bridges detector callbacks to the view's drag and tap methods. Each callback returns true so
	 * the detector keeps delivering later events.
	 */
	private class GestureTitleName extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			setDownX(e.getX());
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Uses e2, the current event, so the margin follows the finger rather than the
			// original press.
			setPosition(e2.getX(), e2.getY());
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			switchSlidingView();
			return true;
		}
	}
}
