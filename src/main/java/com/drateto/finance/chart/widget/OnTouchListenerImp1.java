/*
 * Turns raw touch events on a view into gesture callbacks on an OnTouchEventListener: press, long
 * press, click, double click, drag and fling with one finger, and zoom in or out with two. onTouch
 * keeps a small state machine in mode. A down enters MODE_ONE_TOUCH, moving past the touch slop
 * enters MODE_ONE_DRAG, and the up then reports a fling or a click depending on that mode. A
 * CheckForLongPress runnable posted on the view reports the long press if the finger neither moved
 * nor lifted first. With two fingers it scales a snapshot of how many units a ChartView shows by
 * the change in finger spread, and asks the listener to zoom to the new count; init must run
 * before any event is handled.
 */
package com.drateto.finance.chart.widget;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.drateto.finance.chart.ChartView;

/**
 * 
 * 
 *         圖形畫面點選事件處理，實作onTouch事件處理。
 * 
 *         事件觸發順序： onPress > onLongPress； onPress > onClick && onDoubleClick；
 *         onPress > onDrag(拖曳) && onFling
 * 
 *         單指觸碰時，快速放開觸發 onClick，連續快速點選兩次觸發 onDoubleClick；
 *         雙指觸碰時，依兩指距離變化觸發 onZoomIn 或 onZoomOut。
 * 
 */
public class OnTouchListenerImp1 implements View.OnTouchListener {

	/**
	 * Told false while two fingers are down, and true when a single-finger gesture ends or a
	 * long-press check is cancelled, unless chartState is 3.
	 */
	public interface OnViewMove {
		public void onMove(boolean enable);
	}

	/**
	 * 觸發事件。
	 * 
	 */
	public enum Event {
		/**
		 * 點選事件。
		 */
		Click,
		/**
		 * 單指拖曳。
		 */
		Drag,
		/**
		 * 雙指拖曳。
		 */
		DragTwo,
		/**
		 * 單指任意方向拖曳事件，通常是位移後放開觸發。
		 */
		Fling,
		/**
		 * 雙指任意方向拖曳事件，通常是位移後放開觸發。
		 */
		FlingTwo,
		/**
		 * 單指長壓事件。
		 */
		LongClick,
		/**
		 * 單指長壓事件。
		 */
		LongPress,
		/**
		 * 單指按下事件。
		 */
		Press,
		/**
		 * 三指圖形旋轉。
		 */
		RotationThree,
		/**
		 * 雙指圖形旋轉。
		 */
		RotationTwo,
		/**
		 * 雙指縮小。
		 */
		ZoomIn,
		/**
		 * 雙指放大。
		 */
		ZoomOut
	}

	/**
	 * 觸控模式
	 * 
	 */
	public enum TouchMode {
		/**
		 * 沒有狀態，無
		 */
		MODE_NONE,
		/**
		 * 單一狀態，拖曳
		 */
		MODE_ONE_DRAG,
		/**
		 * 單一狀態，拖曳
		 */
		MODE_ONE_FLING,
		/**
		 * 單一狀態，點選
		 */
		MODE_ONE_TOUCH,
		/**
		 * 雙指狀態，觸碰事件
		 */
		MODE_TWO_TOUCH,
		/**
		 * 雙指觸控，縮小
		 */
		MODE_TWO_ZOOM_IN,
		/**
		 * 雙指觸控，放大
		 */
		MODE_TWO_ZOOM_OUT,
	}

	/**
	 * 觸控事件
	 * 
	 * 
	 */
	public interface OnTouchEventListener {

		/**
		 * 點選事件
		 * 
		 * @param v
		 * @param x
		 * @param y
		 * @return
		 */
		public boolean onClick(View v, float x, float y);

		/**
		 * Called when a second quick tap arrives before the first tap's delayed click has run;
		 * that pending click is then skipped because clickCount is no longer 1.
		 */
		public boolean onDoubleClick(View v, float x, float y);

		/**
		 * 拖曳事件
		 * 
		 * @param v
		 * @param x1
		 * @param y1
		 * @param x2
		 * @param y2
		 * @return
		 */
		public boolean onDrag(View v, float x1, float y1, float x2, float y2);

		/**
		 * 快速移動事件，通常在拖曳後離開觸發。
		 * 
		 * @param v
		 * @param velocityX
		 * @param velocityY
		 * @return
		 */
		public boolean onFling(View v, float velocityX, float velocityY);

		/**
		 * 觸控結束
		 * 
		 * @param v
		 * @return
		 */
		public boolean onFinish(View v);

		/**
		 * 長壓事件
		 * 
		 * @param v
		 * @param x
		 * @param y
		 * @return
		 */
		public boolean onLongPress(View v, float x, float y);

		/**
		 * 觸碰事件
		 * 
		 * @param v
		 * @param x
		 * @param y
		 * @return
		 */
		public boolean onPress(View v, float x, float y);

		/**
		 * 放大
		 * 
		 * @param v
		 * @return
		 */
		public boolean onZoomIn(View v);

		/**
		 * 放大事件
		 * 
		 * @param v
		 * @param fleXY
		 * @param zoom
		 * @return
		 */
		public boolean onZoomIn(View v, float fleXY, int zoom);

		/**
		 * 縮小
		 * 
		 * @param v
		 * @return
		 */
		public boolean onZoomOut(View v);

		/**
		 * 縮小事件
		 * 
		 * @param v
		 * @param fleXY
		 * @param zoom
		 * @return
		 */
		public boolean onZoomOut(View v, float fleXY, int zoom);
	}

	/**
	 * Delayed runnable that reports a long press; one instance is reused, and posting it again
	 * first removes any pending post, so at most one check waits at a time.
	 */
	class CheckForLongPress implements Runnable {
		private boolean checking = false;

		private View v = null;

		private float x = 0;

		private float y = 0;

		/**
		 * 取消長壓舉動
		 */
		private void cancel() {
			// v stays null until the first post, so there is nothing to remove before then.
			if (v != null) {
				v.removeCallbacks(this);
				checking = false;
			}

			// 圖形狀態 3 時不通知移動
			if (onViewMove != null && chartState != 3)
				onViewMove.onMove(true);
		}

		/**
		 * 啟動長壓執行緒
		 * 
		 * @param v
		 * @param x
		 * @param y
		 */
		private void postCheckForLongClick(View v, float x, float y) {
			if (checking) {
				v.removeCallbacks(this);
			}

			// These coordinates already include the view's scroll offset, as passed from the DOWN
			// handler.
			this.x = x;
			this.y = y;
			this.v = v;
			v.postDelayed(this, long_press_timeout);

			checking = true;
		}

		@Override
		public void run() {

			// Reports only while the gesture is still a plain touch; a drag changes mode first.
			// Setting MODE_NONE afterwards keeps the following UP from also producing a click.
			if (mode == TouchMode.MODE_ONE_TOUCH) {
				listener.onLongPress(v, x, y);
				mode = TouchMode.MODE_NONE;
			}

			checking = false;
		}
	}

	/**
	 * Read once when the class loads; setLongPressTimeout changes the per-instance value used both
	 * for posting the check and for the quick-tap limit.
	 */
	private static final long DEFAULT_LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

	private static final int EVENT_CLICK = 1;

	/**
	 * 上次移動的座標
	 */
	private float mLastMotionX;
	private float mLastMotionY;

	/**
	 * Time in milliseconds of the last single-finger DOWN, used on UP to tell a quick tap from a
	 * slower press.
	 */
	private long mLastMotionTime;

	/**
	 * Quick taps waiting to become a click or double click; 1 means a delayed click is pending.
	 */
	private int clickCount = 0;

	private long long_press_timeout = DEFAULT_LONG_PRESS_TIMEOUT;

	private VelocityTracker mVelocityTracker;

	private Scroller mScroller;

	private int mTouchSlop;

	private int mMinimumVelocity;

	private int mMaximumVelocity;

	/**
	 * False until init runs; onTouch ignores every event while it is false.
	 */
	private boolean isOk = false;

	private OnTouchEventListener listener;

	private TouchMode mode = TouchMode.MODE_NONE;

	private CheckForLongPress mPendingCheckForLongPress = new CheckForLongPress();

	private boolean mDisallowInterceptTouchEvent = false;

	/**
	 * 是否為雙指狀態
	 */
	private boolean isTwoFinger = false;

	/**
	 * 雙指觸碰時，圖形可顯示的單位數量
	 */
	private int originalUnitCount = -1;

	/**
	 * 雙指觸碰時，第一觸點
	 */
	private float originalLeftX = -1;

	/**
	 * 雙指觸碰時，第二觸點
	 */
	private float originalRightX = -1;

	/**
	 * 觸碰物件目前狀態
	 */
	private int chartState = -1;

	/**
	 * Two-finger distance at the pointer down or at the last zoom step, the baseline the current
	 * distance is compared against.
	 */
	private double last_dis;

	public OnViewMove onViewMove;

	/**
	 * Leaves the object unready; init must be called before onTouch handles anything.
	 */
	public OnTouchListenerImp1() {
	}

	public OnTouchListenerImp1(Context context, OnTouchEventListener listener) {
		init(context, listener);
	}

	/**
	 * 取得長壓等待時間
	 * 
	 * @return
	 */
	public long getLongPressTimeout() {
		return long_press_timeout;
	}

	/**
	 * 取得目前觸碰模式
	 * 
	 * @return
	 */
	public TouchMode getMode() {
		return mode;
	}

	/**
	 * 取得觸碰事件
	 * 
	 * @return
	 */
	public OnTouchEventListener getOnTouchEventListener() {
		return listener;
	}

	public void init(Context context, OnTouchEventListener listener) {
		isOk = true;
		mScroller = new Scroller(context);

		// Values are scaled for screen density: slop in pixels before a touch becomes a drag,
		// fling velocities in pixels per second.
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		this.listener = listener;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (!isOk) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// With the flag on, the parent is asked not to intercept the rest of this gesture.
			if (mDisallowInterceptTouchEvent && v.getParent() != null)
				v.getParent().requestDisallowInterceptTouchEvent(true);
		}

		/**
		 * 單指觸碰
		 */
		if (event.getPointerCount() == 1) {
			// Created on demand for each gesture and recycled on UP or cancel.
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops any scroll animation still running.
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}

				/**
				 * 觸碰開始
				 */

				mLastMotionX = event.getX();
				mLastMotionY = event.getY();
				mLastMotionTime = System.currentTimeMillis();
				// Press and long-press coordinates include the view's scroll, while mLastMotionX/Y
				// stay in view coordinates for drag deltas.
				mPendingCheckForLongPress.postCheckForLongClick(v, event.getX() + v.getScrollX(), event.getY() + v.getScrollY());
				mode = TouchMode.MODE_ONE_TOUCH;

				listener.onPress(v, event.getX() + v.getScrollX(), event.getY() + v.getScrollY());

				break;

			case MotionEvent.ACTION_UP:

				/**
				 * 雙指事件結束
				 */
				if (isTwoFinger) {
					isTwoFinger = false;
					originalUnitCount = -1;
					originalLeftX = -1;
					originalRightX = -1;
				}

				// cancel also sends onMove(true) unless chartState is 3, and the same notice is
				// sent again below.
				mPendingCheckForLongPress.cancel();

				/**
				 * 高速拖曳事件
				 */
				if (mode == TouchMode.MODE_ONE_DRAG) {
					final VelocityTracker velocityTracker = mVelocityTracker;
					// Units of 1000 ms give pixels per second, capped at the system maximum. A
					// fling needs either axis above the minimum: with a minimum of 50, a velocity
					// of (-30, 400) flings and the listener gets (30, -400).
					velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

					final float velocityX = velocityTracker.getXVelocity();
					final float velocityY = velocityTracker.getYVelocity();

					if ((Math.abs(velocityY) > mMinimumVelocity) || (Math.abs(velocityX) > mMinimumVelocity)) {
						listener.onFling(v, -velocityX, -velocityY);
					}

					mode = TouchMode.MODE_NONE;
				} else if (mode == TouchMode.MODE_ONE_TOUCH) {

					/**
					 * 點選事件
					 */

					if (System.currentTimeMillis() - mLastMotionTime < long_press_timeout / 3)

					{
						// A tap is quick if it is shorter than a third of the long-press timeout,
						// e.g. under 166 ms for 500 ms. The first quick tap delays its click by
						// two thirds of the double-tap timeout so that a second quick tap can
						// become a double click instead.
						clickCount++;

						if (clickCount == 1) {
							// A copy is taken because the runnable runs after this call returns;
							// the copy is recycled when the runnable ends.
							final MotionEvent upEvent = MotionEvent.obtain(event);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									if (clickCount == 1) {
										clickCount = 0;
										// Uses a copy of the UP event. sendEvent measures it from
										// the view's screen position, so these coordinates match
										// those given to onPress and onDoubleClick.
										sendEvent(v, EVENT_CLICK, upEvent);
									}
									upEvent.recycle();
								}
							}, 2 * ViewConfiguration.getDoubleTapTimeout() / 3);

						} else {
							clickCount = 0;
							listener.onDoubleClick(v, event.getX() + v.getScrollX(), event.getY() + v.getScrollY());
						}
						mode = TouchMode.MODE_NONE;
					} else {
						// A slower tap, still short of a long press, reports its click at once.
						sendEvent(v, EVENT_CLICK, event);
						mode = TouchMode.MODE_NONE;
					}

				}

				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}

				// onFinish follows every single-finger UP, after any fling or click.
				listener.onFinish(v);

				if (onViewMove != null && chartState != 3)
					onViewMove.onMove(true);

				break;

			case MotionEvent.ACTION_MOVE:

				/**
				 * 觸碰移動事件
				 */
				if (isTwoFinger) {
					// First move after two fingers become one: restarting from the current
					// position keeps the drag from jumping by the distance the fingers moved while
					// zooming.
					mLastMotionX = event.getX();
					mLastMotionY = event.getY();
					originalUnitCount = -1;
					originalLeftX = -1;
					originalRightX = -1;
					isTwoFinger = false;
				}

				// Distances are cut to whole pixels before the slop comparison.
				final int deltaX = (int) Math.abs(event.getX() - mLastMotionX);
				final int deltaY = (int) Math.abs(event.getY() - mLastMotionY);

				if (mode == TouchMode.MODE_ONE_DRAG) {
					// The last position advances only when the listener accepts the step, so a
					// refused step is folded into the start point of the next call. Once dragging,
					// no slop check applies.
					if (listener.onDrag(v, mLastMotionX, mLastMotionY, event.getX(), event.getY())) {
						mPendingCheckForLongPress.cancel();
						mLastMotionX = event.getX();
						mLastMotionY = event.getY();
					}
				} else if (deltaX > mTouchSlop || deltaY > mTouchSlop) {
					if (mode != TouchMode.MODE_ONE_DRAG) {
						mode = TouchMode.MODE_ONE_DRAG;
					}

					if (listener.onDrag(v, mLastMotionX, mLastMotionY, event.getX(), event.getY())) {
						mPendingCheckForLongPress.cancel();
						mLastMotionX = event.getX();
						mLastMotionY = event.getY();
					}
				}

				break;
			default:
				// Handles CANCEL and any other single-pointer action. The long-press check is
				// always cancelled here.
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}

				mPendingCheckForLongPress.cancel();
				break;
			}
		} else if (event.getPointerCount() == 2) {

			// fleX1 always holds the leftmost x and fleX2 the rightmost, whatever the pointer
			// order.
			float fleX1;
			float fleX2;

			if (event.getX(0) <= event.getX(1)) {
				fleX1 = event.getX(0);
				fleX2 = event.getX(1);
			} else {
				fleX1 = event.getX(1);
				fleX2 = event.getX(0);
			}

			// Snapshot taken once per two-finger gesture, as soon as the fingers are more than 100
			// px apart: the unit count the chart shows and both finger positions. Later zoom steps
			// scale from it.
			if (v instanceof ChartView && !isTwoFinger && (fleX2 - fleX1) > 100) {

				isTwoFinger = true;

				ChartView chartView = (ChartView) v;
				originalUnitCount = chartView.layoutChart.width / chartView.timeScale.unitWidth;

				originalLeftX = fleX1;
				originalRightX = fleX2;
			}

			// Horizontal midpoint of the fingers, passed to the listener with each zoom step.
			float fleXY = (fleX1 + fleX2) / 2;

			if (onViewMove != null)
				onViewMove.onMove(false);

			mode = TouchMode.MODE_TWO_TOUCH;

			// The straight-line distance decides the zoom direction; the horizontal spread decides
			// the amount.
			double dis = Math.sqrt(Math.pow(Math.abs(event.getX(0) - event.getX(1)), 2) + Math.pow(Math.abs(event.getY(0) - event.getY(1)), 2));
			switch (event.getActionMasked()) {

			case MotionEvent.ACTION_POINTER_DOWN:
				// The second finger going down sets the baseline for the first zoom step.
				last_dis = dis;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode = TouchMode.MODE_NONE;
				break;

			case MotionEvent.ACTION_MOVE:

				if (!(v instanceof ChartView))
					return true;

				float fleXYDis = (fleX2 - fleX1);
				// Spreads under 100 px are consumed without zooming.
				if (fleXYDis < 100)
					return true;
				// The distance must change by more than the touch slop since the last step;
				// smaller changes add up because last_dis is kept until a step happens.
				if (Math.abs(last_dis - dis) > mTouchSlop * 1) {

					// Count = snapshot count × snapshot spread ÷ current spread: 60 units at 200
					// px, with fingers now 300 px apart, gives 40; closing to 100 px gives 120.
					int resultUnitCount = (int) (originalUnitCount * (originalRightX - originalLeftX) / fleXYDis);

					if (resultUnitCount < 1)
						resultUnitCount = 1;

					if (last_dis < dis) {

						// When the listener declines, the snapshot is retaken from the chart's
						// current state so that the next step scales from here.
						if (!listener.onZoomIn(v, fleXY, resultUnitCount)) {
							ChartView chartView = (ChartView) v;
							originalUnitCount = chartView.layoutChart.width / chartView.timeScale.unitWidth;

							originalLeftX = fleX1;
							originalRightX = fleX2;
						}
					} else if (last_dis > dis) {
						if (!listener.onZoomOut(v, fleXY, resultUnitCount)) {
							ChartView chartView = (ChartView) v;
							originalUnitCount = chartView.layoutChart.width / chartView.timeScale.unitWidth;
							originalLeftX = fleX1;
							originalRightX = fleX2;
						}
					}
					last_dis = dis;
				}
				break;
			}
		}
		// Events with three or more pointers are consumed without any action.
		return true;
	}

	/**
	 * 送出事件。
	 * 
	 * @param v
	 */
	public void sendEvent(View v, int what, MotionEvent event) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);

		// Converts to content coordinates relative to the view's screen position and the view's
		// scroll.
		int x = (int) (event.getRawX() - location[0] + v.getScrollX());
		int y = (int) (event.getRawY() - location[1] + v.getScrollY());
		// Only EVENT_CLICK is dispatched; any other value of what is ignored.
		if (what == EVENT_CLICK) {
			listener.onClick(v, x, y);
		}
	}

	/**
	 * A value of 3 stops the onMove(true) notices.
	 */
	public void setChartState(int chartState) {
		this.chartState = chartState;
	}

	public void setDisallowInterceptTouchEvent(boolean mDisallowInterceptTouchEvent) {
		this.mDisallowInterceptTouchEvent = mDisallowInterceptTouchEvent;
	}

	public void setLongPressTimeout(long milliseconds) {
		long_press_timeout = milliseconds;
	}

	public void setOnTouchEventListener(OnTouchEventListener listener) {
		this.listener = listener;
	}

	public void setOnViewMove(OnViewMove onViewMove) {
		this.onViewMove = onViewMove;
	}
}
