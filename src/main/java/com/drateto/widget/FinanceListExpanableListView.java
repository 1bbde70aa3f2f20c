/*
 * A list view that sorts each touch gesture into a vertical pull or a horizontal slide, then takes
 * over that gesture and reports it to a listener instead of scrolling normally. dispatchTouchEvent
 * records the down point and picks the gesture kind once the finger passes a slop.
 * onInterceptTouchEvent claims the event stream after that choice. onTouchEvent turns moves into
 * onSliding or onPulling calls, and on release it chooses among refresh or close header, opening
 * or closing the left menu, and a fling. setOnListener derives the thresholds from screen height,
 * and setUnlockTouch(true) bypasses all of this handling.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.drateto.variable.utility.UICalculator;

public class FinanceListExpanableListView extends ExpandableListView {
	private final String TAG = "FinanceListExpanableListView";
	private final boolean DEBUG = false;
	private FinanceListExpandableListViewListener mListener;
	/** 就是刷新中那個高度 用來算是否滑行過臨界點 */
	private int MAX_PULL_DOWN_DISTANCE = 0;
	/**
	 * Distance handed to onRefreshing; setOnListener sets it to screen height / 30, while
	 * setRefreshReboundDistance makes it relative to MAX_PULL_DOWN_DISTANCE.
	 */
	private int PULL_DOWN_REFRESH_REBOUND_DISTANCE = 0;
	private RelativeLayout.LayoutParams headerLayoutParam;
	/** 拉至此高度之後就可以換文字或做其他動作 */
	private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = 0;
	/**
	 * Passed as overX to onFling, so the sliding content may overshoot by this many pixels.
	 */
	private int REBOUND_DISTANCE_X = 50;

	private boolean enablePullDown;
	/**
	 * isSliding and isPulling are never both set by dispatchTouchEvent; both are cleared on every
	 * ACTION_DOWN.
	 */
	private boolean isSliding;
	private boolean isPulling;
	private float xDown;
	private float yDown;
	private float xMove;
	private float yMove;
	private float xUp;
	private float yUp;
	/**
	 * When true, all three touch methods defer straight to ExpandableListView.
	 */
	private boolean unlockTouch;
	private boolean isRefreshing;
	/**
	 * Cleared when a pull starts and set again when the header closes without refreshing; while
	 * refreshing, a new pull is accepted only when this is true.
	 */
	private boolean canPullUpDown;
	/**
	 * Per-move delta, positive when the finger moves up, since it is yMove minus the new raw Y.
	 */
	private int distanceY;
	private Activity activity;
	private int touchXSlop;
	private int touchYSlop;
	private boolean isTouchName;
	/**
	 * Screen X boundary separating the name column from the data columns; down points left of it
	 * drive the left menu, points right of it drive sliding.
	 */
	private int mColumnNameWidth;
	private VelocityTracker mVelocityTracker;
	/**
	 * Set when a release closes the left menu, so that the same release skips the fling below.
	 */
	private boolean CloseingLeftMenu = false;
	
	public interface FinanceListExpandableListViewListener {
		public void onTouchDown(float x, float y);

		public void onTouchUp(float x, float y);

		public void onPulling(int distanceY, String text);

		public void onRefreshing(int distanceY, String text);

		public void onFling(int startScrollX, int startScrollY, int velocityX,
				int velocityY, int minX, int maxX, int minY, int maxY,
				int overX, int overY);

		public void onSliding(int distanceX);

		public void onCloseHeader();

		public void onOpenLeftMenu();

		public void onCloseLeftMenu();
	}

	public FinanceListExpanableListView(Context context) {
		super(context);
	}

	public FinanceListExpanableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * Units of 1000 give pixels per second; only the X velocity is returned. The tracker must
	 * already exist, which dispatchTouchEvent ensures.
	 */
	private int getScrollVelocity() {
		// 求1秒內的速度
		mVelocityTracker.computeCurrentVelocity(1000);
		return (int) mVelocityTracker.getXVelocity();
	}

	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (unlockTouch) {
			return super.dispatchTouchEvent(ev);
		}

		createVelocityTracker(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used so the deltas stay stable while the view itself
			// scrolls; the listener receives view-local coordinates.
			xMove = xDown = ev.getRawX();
			yMove = yDown = ev.getRawY();
			isSliding = false;
			isPulling = false;
			if (mListener != null)
				mListener.onTouchDown(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Vertical is tested first, so if both slops are crossed on the same event the gesture
			// becomes a pull. With slop 30, a move from y 100 to 135 (35 px) starts pulling. Once
			// sliding, vertical is no longer checked.
			if (!isSliding && Math.abs(yDown - ev.getRawY()) >= touchYSlop) {
				isSliding = false;
				isPulling = true;
			}

			if (!isPulling && Math.abs(xDown - ev.getRawX()) >= touchXSlop) {
				isSliding = true;
				isPulling = false;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (unlockTouch) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return super.onInterceptTouchEvent(ev);
		case MotionEvent.ACTION_MOVE:
			if (isSliding && !isPulling) {
				return true;
			}
			if (isPulling && !isSliding) {
				return true;
			}
			return super.onInterceptTouchEvent(ev);

		case MotionEvent.ACTION_UP:
			if (isSliding && !isPulling) {
				return true;
			}
			if (isPulling && !isSliding) {
				return true;
			}

			return super.onInterceptTouchEvent(ev);
		default:
			// Every other action is intercepted.
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (unlockTouch) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left; xMove is then updated so each move reports only
			// its own increment.
			int distanceX = (int) (xMove - ev.getRawX());
			distanceY = (int) (yMove - ev.getRawY());

			xMove = ev.getRawX();
			yMove = ev.getRawY();

			// Horizontal slide outside the name column scrolls the row contents
			if (mListener != null && isSliding && !isPulling
					&& xDown > mColumnNameWidth && !isTouchName) {
				mListener.onSliding(distanceX);
				return true;
			}

			if (mListener != null && isPulling && !isSliding) {
				if (!enablePullDown) {
					return super.onTouchEvent(ev);
				}
				if (isRefreshing && !canPullUpDown) {
					return super.onTouchEvent(ev);
				}
				
				// A finger above its down point is not a pull-down, so the list scrolls normally.
				if ((ev.getRawY() - yDown)<0){
					return super.onTouchEvent(ev);
				}
				
				// Pull handling starts only when the list sits at its very top: first item visible
				// with its top edge at zero. If the list is empty, getChildAt(0) returns null and
				// the list gets normal handling.
				if (getFirstVisiblePosition() == 0 && getChildAt(0) != null
						&& getChildAt(0).getTop() == 0) {
				} else{
					return super.onTouchEvent(ev);
				}
				
				// Marks a pull in progress so the release path evaluates the header.
				canPullUpDown = false;

				// Both branches pick the text the same way: "pull" while the header's bottomMargin
				// is below both MAX_PULL_DOWN_DISTANCE and the text distance, otherwise "release".
				// With a 1920 px screen (MAX 128, text 80), a margin of 70 gives "pull" and 90
				// gives "release".
				if (distanceY >= 0) {
					if (headerLayoutParam.bottomMargin < MAX_PULL_DOWN_DISTANCE
							&& headerLayoutParam.bottomMargin < PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE) {
						mListener.onPulling(distanceY, getResources()
								.getString(R.string.pull_to_refresh));
					} else {
						mListener.onPulling(distanceY, getResources()
								.getString(R.string.release_to_refresh));
					}
				} else {
					if (mListener != null) {
						if (headerLayoutParam.bottomMargin < MAX_PULL_DOWN_DISTANCE
								&& headerLayoutParam.bottomMargin < PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE) {
							mListener.onPulling(distanceY, getResources()
									.getString(R.string.pull_to_refresh));
						} else {
							mListener.onPulling(distanceY, getResources()
									.getString(R.string.release_to_refresh));
						}
					}
				}
				return true;
			}
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_UP:
			xUp = ev.getRawX();
			yUp = ev.getRawY();
			if (mListener != null) {
				mListener.onTouchUp(ev.getX(), ev.getY());
			}
			// A down point in the name column opens the menu only after a rightward slide of more
			// than half the column width, e.g. over 100 px for a 200 px column.
			if (xDown < mColumnNameWidth && !isTouchName) {
				if (isSliding && xUp - xDown > (mColumnNameWidth / 2)) {
					if (mListener != null)
						mListener.onOpenLeftMenu();
				}
			} else {
				// A leftward release while the name area is flagged as touched closes the left
				// menu.
				if (xUp - xDown < 0) {
					if (mListener != null && isTouchName && isSliding) {
						mListener.onCloseLeftMenu();
						CloseingLeftMenu = true;
					}
				}
			}
			break;
		// Cancel skips the menu checks but still reaches the refresh decision below.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_DOWN:
			return super.onTouchEvent(ev);
		default:
			return true;
		}
		// Decide on release whether the pulled header triggers a refresh or closes
		if (mListener != null) {
			// Runs only when no refresh is underway and canPullUpDown is false; without header
			// params, no refresh starts.
			if (!isRefreshing && !canPullUpDown) {
				if (headerLayoutParam != null) {
					if (headerLayoutParam.bottomMargin < MAX_PULL_DOWN_DISTANCE
							&& headerLayoutParam.bottomMargin < PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE) {
						isRefreshing = false;
					} else {
						// A refresh starts once the margin reaches either threshold, e.g. 90
						// against a text distance of 80.
						isRefreshing = true;
					}
				} else {
					isRefreshing = false;
				}

				if (isRefreshing) {
					mListener.onRefreshing(PULL_DOWN_REFRESH_REBOUND_DISTANCE,
							getResources().getString(R.string.refreshing));
				} else {
					canPullUpDown = true;
					mListener.onCloseHeader();
				}
			}
		}
		
		if (mListener != null && isSliding && xDown > mColumnNameWidth
				&& !isTouchName) {
			if (CloseingLeftMenu) {
				CloseingLeftMenu = false;
				return true;
			}
			// The X velocity is negated and scaled to two thirds, so -1200 px/s becomes 800.
			mListener.onFling(0, 0, -getScrollVelocity() * 2 / 3, 0, 0, 0, 0,
					0, REBOUND_DISTANCE_X, 0);
			isSliding = false;
			isPulling = false;
			// The tracker is released here; the next event obtains a new one through
			// createVelocityTracker.
			recycleVelocityTracker();
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	public void setReboundXDistance(int s) {
		REBOUND_DISTANCE_X = s;
	}

	public int getReboundXDistance() {
		return REBOUND_DISTANCE_X;
	}

	public void setRefreshReboundDistance(int s) {
		// Reads MAX_PULL_DOWN_DISTANCE, so call it after setOnListener or setMaxPullDownDistance;
		// MAX 128 with s 40 gives 88.
		PULL_DOWN_REFRESH_REBOUND_DISTANCE = MAX_PULL_DOWN_DISTANCE - s;
	}

	public int getRefreshDistance() {
		return PULL_DOWN_REFRESH_REBOUND_DISTANCE;
	}

	public void setChangeTextDistance(int d) {
		PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = d;
	}

	public int getChangeTextDistance() {
		return PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE;
	}

	public boolean getRefreshingStatus() {
		return isRefreshing;
	}

	public void setRefreshingStatus(boolean s) {
		isRefreshing = s;
	}

	public void setOnListener(Activity activity,
			FinanceListExpandableListViewListener l) {
		// With a 1920 px screen height this gives 128, 64 and 80. The call also resets the slops,
		// the X rebound and pull-down enabling, overwriting setters called before it.
		MAX_PULL_DOWN_DISTANCE = (int) (UICalculator.getHeight(activity) / 15f);
		PULL_DOWN_REFRESH_REBOUND_DISTANCE = (int) (UICalculator
				.getHeight(activity) / 30f);
		PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = (int) (UICalculator
				.getHeight(activity) / 24f);
		REBOUND_DISTANCE_X = 50;
		touchXSlop = 30;
		touchYSlop = 30;
		mListener = l;
		enablePullDown = false;
		this.activity = activity;
		isTouchName = false;
	}

	public FinanceListExpandableListViewListener getListener() {
		return mListener;
	}

	/**
	 * Any change of the setting also asks the listener to close the header.
	 */
	public void setPullDownEnable(boolean enablePullDown) {
		this.enablePullDown = enablePullDown;

		if (mListener != null) {
			mListener.onCloseHeader();
		}
	}

	public void setPullDownHeaderLayoutParams(
			RelativeLayout.LayoutParams headerLayoutParam) {
		this.headerLayoutParam = headerLayoutParam;
	}

	/** 最大下拉值 */
	public int getMaxPullDownDistance() {
		return MAX_PULL_DOWN_DISTANCE;
	}

	/** 最大下拉值 */
	public void setMaxPullDownDistance(int distance) {
		MAX_PULL_DOWN_DISTANCE = distance;
	}

	public void setUnlockTouch(boolean unlockTouch) {
		this.unlockTouch = unlockTouch;
	}

	public void setTouchXSlop(int s) {
		touchXSlop = s;
	}

	public int getTouchXSlop() {
		return touchXSlop;
	}

	public void setTouchYSlop(int s) {
		touchYSlop = s;
	}

	public int getTouchYSlop() {
		return touchYSlop;
	}

	public void setIsTouchName(boolean s) {
		isTouchName = s;
	}

	public void setColumnNameWidth(int s) {
		mColumnNameWidth = s;
	}
}
