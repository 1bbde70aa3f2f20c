/*
 * Shows queued trade messages (ActiveMessage) one at a time as a sliding banner at the top of an
 * activity. On phones the banner lives in a PopupWindow; on pads it is a FrameLayout added
 * straight to the WindowManager. init builds a ViewFlipper with three rotating content views, and
 * showMsgV2 or showMsgPad appends to dataList and flips the first message in. Each finished
 * in-animation schedules mRunnable, which reports the head to the listener, drops it, flips to the
 * next one and closes once the queue is empty. Taps and swipes restart mRunnable at once, so the
 * current message is consumed early.
 */
package com.drateto.securities.message;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.drateto.securities.R;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.utility.TPUtil;

import java.util.ArrayList;

public class ActivePopMsgBase implements IActivePopMsg {
	// view's
	private Activity activity;
	/**
	 * Used only on the pad path, to add and remove popWindowWrap.
	 */
	private WindowManager mWindowManager;
	/**
	 * Pad container for contentView; null means it has not been built yet or was removed by close
	 * or removeViewOnRotate.
	 */
	private FrameLayout popWindowWrap;
	/**
	 * Phone host for contentView; close sets it to null, so the next init on a phone builds it
	 * again.
	 */
	private PopupWindow popWindow;
	/**
	 * close sets this to null, so init must run again before anything else touches the flipper.
	 */
	private ViewFlipper contentView;
	private View parentView;

	private IActivePopMsgListener activePopMsgListener;
	private VelocityTracker velocityTracker; // 手指速度追踪
	private Handler mHandler;

	/**
	 * The head is the message being displayed; mRunnable removes it once its display time has
	 * passed.
	 */
	private ArrayList<ActiveMessage> dataList = new ArrayList<>();

	/**
	 * downX and downY hold the touch-down point for the tap threshold; downMoveX is the last x
	 * seen, so each move scrolls only by the new delta.
	 */
	private int downX = 0, downY = 0, downMoveX = 0;
	private int screenWidth;
	private int popWindowMarginLeft;
	private int defaultTextSize = 15;
	private int textLength = 20;
	private float textSize = defaultTextSize; // 動態設定文字大小
	protected long singleDataDurationTime = 2500; // 單一行動訊息秒數，只有一筆行動訊息
	/**
	 * currentDataDurationTime holds the last delay given to startRunnableWithDelay. mRunnable
	 * checks it to flag the last message, and the show methods check it so they don't reschedule
	 * at a delay already in use.
	 */
	private long multiDataDurationTime = 400, currentDataDurationTime; // 多筆行動訊息秒數，有排隊的行動訊息
	/**
	 * continueToRun is the gate mRunnable reads, so after stopRunnable a run that still executes
	 * does nothing. isPad must be set before init because it picks the branch there and in close.
	 */
	private boolean isClick = true, isUserSlideOut = false, continueToRun = true, isPad = false;
	private String customMessage;

	/**
	 * Installed as the popup's touch interceptor: returning true for ACTION_OUTSIDE consumes the
	 * outside touch, so the outside-touchable popup is not dismissed by it.
	 */
	private View.OnTouchListener popWindowTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) { // 點擊視窗外部時攔截觸控事件
				// 外面被點擊後，不執行任何動作
				return true;
			}
			return false;
		}
	};
	/**
	 * Set on every content view. A drag scrolls the view sideways under the finger, release
	 * decides between slide-out and spring-back, and a release within 20 px of the down point
	 * counts as a tap.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain(); // velocityTracker是当前View里引用的一个VelocityTracker对象
			}
			// 往VelocityTracker添加event，我们之后可以通过getXVelocity和getYVelocity去获取速度的值了。
			velocityTracker.addMovement(event);
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = (int) event.getX();
					downY = (int) event.getY();
					downMoveX = (int) event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					// Moving the finger left gives a positive distance and scrolls the content
					// left. For example, downMoveX 300 and x 260 gives 40, so scrollX grows by 40.
					int distance = (int) (downMoveX - event.getX());
					if (v.getScrollX() >= 0) {
						v.scrollBy(distance, 0);
						downMoveX = (int) event.getX();
					}
					if (Math.abs(downX - event.getX()) > 20 || Math.abs(downY - event.getY()) > 20) {
						isClick = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Runs before the tap check, so a wide swipe is treated as a slide-out and
					// never reaches onClickContentView.
					scrollByDistanceX(v); // 获得划动的距离后，根据大小来弹回或关闭窗口
					if (isClick) { // 滑動距離未超過20才視為點擊
						onClickContentView(v);
					}
					isClick = true;
					break;
			}
			return true;
		}
	};

	/**
	 * Consumes the head of dataList, then prepares the next item in the child after the displayed
	 * one and flips to it. The old first child is moved to the end so the three views keep
	 * rotating. If dataList has been emptied in the meantime, the popup is closed instead.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (continueToRun) {
				if (dataList.isEmpty()) {
					close();
					return;
				}
				ActiveMessage msg = dataList.get(0);
				if (activePopMsgListener != null && !msg.isUserClick()) { // 使用者已點擊過的訊息不再通知
					// Only a message scheduled with the single-item delay, meaning nothing was
					// queued behind it, is marked as the last one.
					if (currentDataDurationTime == singleDataDurationTime) {
						msg.setIsLastMsg(true);
					}
					// The slide-out flag set by doSlideOutViewEvent applies to this one message
					// only and is cleared straight after.
					if (isUserSlideOut) {
						msg.setUserSlideOut(true);
						isUserSlideOut = false;
					}
					msg.setIsUserClick(false);
					activePopMsgListener.onMsgClick(msg);
				}
				dataList.remove(0);
				if (!dataList.isEmpty()) {
					setDataToMsgContentView(dataList.get(0));
					contentView.showNext();
					// Moving the old first child to the end keeps a spare child after the
					// displayed one for setDataToMsgContentView to fill next time.
					ActivePopMsgContentView view = (ActivePopMsgContentView) contentView.getChildAt(0);
					contentView.removeViewAt(0);
					contentView.addView(view);
				} else {
					close();
				}
			}
		}
	};

	/**
	 * Package-private; init must be called before any show method, since the views and handler are
	 * created there.
	 */
	ActivePopMsgBase() {
	}

	/**
	 * Posts mRunnable at once, so the swiped message is reported with userSlideOut set and removed
	 * without waiting out its delay.
	 */
	private void doSlideOutViewEvent() {
		isUserSlideOut = true;
		stopRunnable();
		startRunnable();
	}

	/**
	 * Looks up the platform status_bar_height dimension and returns 0 if the lookup finds nothing;
	 * the pad window uses it as its top offset.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Requires a non-empty dataList. startRunnable only posts, so the listener call and the
	 * isUserClick flag below happen first; mRunnable then sees the flag, skips a second
	 * notification and removes the message.
	 */
	private void onClickContentView(View view) {
		stopRunnable();
		startRunnable();
		if (activePopMsgListener != null) {
			dataList.get(0).setIsUserClick(true);
			activePopMsgListener.onMsgClick(dataList.get(0));
		}
	}

	/**
	 * The close threshold is a fifth of the screen width: on a 1080 px screen, a scrollX of 216 or
	 * more slides the message out.
	 */
	private void scrollByDistanceX(View view) {
		if (view.getScrollX() >= screenWidth / 5) {
			// 往左移动一定距离直接关闭此窗口
			doSlideOutViewEvent();
		} else {
			// 如果距离不到屏幕五分之一，则让窗口弹回去
			view.scrollTo(0, 0);
		}
	}

	/**
	 * Fills the child after the one displayed, so that child must exist; the three-child rotation
	 * guarantees it. The background starts at default and is replaced only for buy or sell
	 * messages that are orders or deals.
	 */
	private void setDataToMsgContentView(ActiveMessage msg) {
		final ActivePopMsgContentView contentView = (ActivePopMsgContentView) this.contentView.getChildAt(this.contentView.getDisplayedChild() + 1); // 取得彈出訊息內容view
		contentView.scrollTo(0, 0);
		contentView.setTextSize(textSize);
		contentView.setMsgTextLength(textLength);
		contentView.setMsgText(msg.message);
		contentView.setMarketType(msg.marketType);
		contentView.setBS(msg.BS);
		if (msg.isDeal()) {
			contentView.setOrderType(msg.type, "成");
		} else if (msg.isOrder()) {
			contentView.setOrderType(msg.type, "委");
		}
		contentView.setBackgroundRes(R.drawable.active_pop_msg_default);
		if (msg.isBuy()) {
			if (msg.isOrder()) {
				contentView.setBackgroundRes(R.drawable.active_pop_msg_buy_order);
			} else if (msg.isDeal()) {
				contentView.setBackgroundRes(R.drawable.active_pop_msg_buy_deal);
			}
		} else if (msg.isSell()) {
			if (msg.isOrder()) {
				contentView.setBackgroundRes(R.drawable.active_pop_msg_sell_order);
			} else if (msg.isDeal()) {
				contentView.setBackgroundRes(R.drawable.active_pop_msg_sell_deal);
			}
		}
		contentView.setOnTouchListener(touchListener);
		contentView.setActiveMessage(msg);
	}

	/**
	 * Scales from a 320 x 568 reference. For portrait 1080 x 1920, the margin is round(16.875) =
	 * 17, the width is 1046 and the height is round(155.49) = 155. Phone landscape sizes from
	 * screenHeight, so the banner keeps its portrait width.
	 */
	private void setPopWindowSize() {
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 直向螢幕
			popWindowMarginLeft = Math.round(screenWidth / 320f * 5);
			popWindow.setWidth(screenWidth - (popWindowMarginLeft * 2));
			int height = Math.round(screenHeight / 568f * 46);
			popWindow.setHeight(height);
		} else { // 橫向螢幕
			if (isPad) {
				popWindowMarginLeft = Math.round(screenWidth / 320f * 5);
				popWindow.setWidth(screenWidth - popWindowMarginLeft);
				int height = Math.round(screenHeight / 568f * 65);
				popWindow.setHeight(height);
			} else {
				popWindowMarginLeft = Math.round(screenHeight / 320f * 5);
				popWindow.setWidth(screenHeight - (popWindowMarginLeft * 2));
				int height = Math.round(screenHeight / 568f * 46);
				popWindow.setHeight(height);
			}
		}
	}

	/**
	 * Posts with no delay and leaves currentDataDurationTime unchanged.
	 */
	private void startRunnable() {
		continueToRun = true;
		mHandler.post(mRunnable);
	}

	private void startRunnableWithDelay(long time) {
		currentDataDurationTime = time;
		continueToRun = true;
		mHandler.postDelayed(mRunnable, time);
	}

	/**
	 * 清除排隊中的行動訊息
	 */
	public void clearDataList() {
		if (dataList != null) {
			dataList.clear();
		}
	}

	/**
	 * Clears the queue, releases the views and sets the handler to null, so init is needed again
	 * afterwards. Errors while removing the pad view are swallowed and the reference is dropped
	 * anyway.
	 */
	public void close() {
		stopRunnable();
		isUserSlideOut = false;
		dataList.clear();
		contentView = null;
		if (isPad) {
			try {
				if (popWindowWrap != null) {
					mWindowManager.removeView(popWindowWrap);
					popWindowWrap = null;
				}
			} catch (Exception e) {
				if (popWindowWrap != null) {
					popWindowWrap = null;
				}
			}
		} else {
			popWindow.dismiss();
			popWindow = null;
		}
		customMessage = null;
		mHandler = null;
	}

	/**
	 * Returns the live list, so changes made by callers change the queue.
	 */
	public ArrayList<ActiveMessage> getActMsgData() {
		return dataList;
	}

	public boolean hasDataInQueue() {
		return dataList != null && !dataList.isEmpty();
	}

	public void init(Activity activity, View view) {
		init(activity, view, 0);
	}

	/**
	 * Phone path only; needs popWindow to exist, so it must not be called after close.
	 */
	public boolean isShowing() {
		return popWindow.isShowing();
	}

	public void removeListenerOnRotate() {
		if (activePopMsgListener != null) {
			activePopMsgListener = null;
		}
	}

	/**
	 * Detaches the pad window before a rotation and sets popWindowWrap to null, so the next pad
	 * init rebuilds it for the new orientation.
	 */
	public void removeViewOnRotate() {
		if (contentView != null) {
			contentView.clearAnimation();
		}
		if (popWindowWrap != null) {
			if (mWindowManager == null) {
				mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			}
			mWindowManager.removeView(popWindowWrap);
			popWindowWrap = null;
		}
	}

	/**
	 * 若dataList已有資料，則將新的行動訊息陣列加入原本的dataList<br/>
	 */
	public void setActiveMessageArray(ArrayList<ActiveMessage> activeMessageArray) {
		// Only appends; nothing is shown or scheduled until a show method runs.
		if (dataList != null) {
			int activeMessageSize = activeMessageArray.size();
			for (int i = 0; i < activeMessageSize; i++) {
				dataList.add(activeMessageArray.get(i));
			}
		} else {
			dataList = activeMessageArray;
		}
	}

	/**
	 * The first listener stays; later calls are ignored until removeListenerOnRotate clears it.
	 */
	public void setActivePopMsgListener(IActivePopMsgListener listener) {
		if (activePopMsgListener == null) {
			activePopMsgListener = listener;
		}
	}

	@Override
	public void setAnimationStyle(int style) {
		popWindow.setAnimationStyle(style);
	}

	@Override
	public void setMsg(String msg) {
		customMessage = msg;
	}

	@Override
	public void showMsgPad(ActiveMessage msg) {
		if (popWindowWrap != null) {
			if (popWindowWrap.getParent() == null) {
				mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				try {
					mWindowManager.addView(popWindowWrap, popWindowWrap.getLayoutParams());
				} catch (Exception e) {
					mWindowManager.removeView(popWindowWrap);
					mWindowManager.addView(popWindowWrap, popWindowWrap.getLayoutParams());
				}
			}
		}

		if (msg != null) {
			dataList.add(msg);
		}

		if (!dataList.isEmpty()) {
			// With a message already showing, the queue just switches to the faster delay. When
			// msg is null, for example after a rotation, the head is loaded into the next child
			// and flipped in.
			if (dataList.size() > 1) {
				if (msg == null) {
					stopRunnable();
					setDataToMsgContentView(dataList.get(0));
					contentView.showNext();
				} else if (currentDataDurationTime != multiDataDurationTime) { // 若目前的秒數與多數據一般秒數不同才執行
					stopRunnable();
					startRunnableWithDelay(multiDataDurationTime); // 用較快的秒數去顯示或代入訊息
				}
			} else if (dataList.size() == 1) {
				// A lone message is loaded and flipped in; the animation-end listener then
				// schedules its single-item delay.
				setDataToMsgContentView((msg == null) ? dataList.get(0) : msg);
				contentView.showNext();
			} else {
				close();
			}
		}
	}

	@Override
	public void showMsgV2(ActiveMessage msg) {
		if (!this.isShowing()) {
			popWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
		}

		dataList.add(msg);

		if (dataList.size() > 1) {
			if (currentDataDurationTime != multiDataDurationTime) { // 若目前的秒數與多數據一般秒數不同才執行
				stopRunnable();
				startRunnableWithDelay(multiDataDurationTime); // 用較快的秒數去顯示或代入訊息
			}
		} else if (dataList.size() == 1) {
			setDataToMsgContentView(msg);
			contentView.showNext();
		}
	}

	/**
	 * Skips callback removal after close, because mHandler is null then.
	 */
	public void stopRunnable() {
		continueToRun = false;
		if (mHandler != null) {
			mHandler.removeCallbacks(mRunnable);
		}
	}

	/**
	 * Sets isPad before delegating, so init takes the pad branch and close later removes the pad
	 * window.
	 */
	public void init(Activity activity, View view, boolean isPad) {
		this.isPad = isPad;
		init(activity, view, 0);
	}

	/**
	 * Each branch runs only while its window object is null, so calling init again on a live
	 * banner does nothing.
	 */
	public void init(Activity activity, View view, int selectedItem) {
		if (popWindow == null && !isPad) { // for phone
			this.activity = activity;
			parentView = view;

			mHandler = new Handler();
			LayoutInflater inflate = LayoutInflater.from(activity);
			contentView = (ViewFlipper) inflate.inflate(R.layout.active_pop_msg_view, null);
			contentView.setBackgroundResource(0);
			contentView.setBackgroundColor(Color.TRANSPARENT);
			contentView.removeAllViews();
			contentView.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_right));
			contentView.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_left));
			contentView.setFlipInterval((int) singleDataDurationTime);
			// Ties scheduling to the end of the slide-in: the display time counts from when a
			// message is fully visible, 400 ms if more are waiting, else 2500 ms.
			contentView.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					stopRunnable();
					if (dataList.size() > 1) {
						startRunnableWithDelay(multiDataDurationTime);
					} else {
						startRunnableWithDelay(singleDataDurationTime);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			popWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			popWindow.setAnimationStyle(R.style.ActivePopMsg_Animation_RightIn_LeftOut);
			setPopWindowSize();
			popWindow.setFocusable(false);
			popWindow.setOutsideTouchable(true);
			popWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popWindow.setTouchInterceptor(popWindowTouchListener);

			// 建立三個輪替使用的內容view
			for (int i = 0; i < 3; i++) {
				ActivePopMsgContentView contentView = new ActivePopMsgContentView(activity, false);
				this.contentView.addView(contentView);
			}

			textSize = TPUtil.getRatioWidth(activity, defaultTextSize);
		} else if (popWindowWrap == null && isPad) {
			this.activity = activity;
			parentView = view;

			LayoutInflater inflate = LayoutInflater.from(activity);
			contentView = (ViewFlipper) inflate.inflate(R.layout.active_pop_msg_view, null);
			contentView.setBackgroundResource(0);
			contentView.setBackgroundColor(Color.TRANSPARENT);
			contentView.removeAllViews();
			contentView.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_right));
			contentView.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_left));
			contentView.setFlipInterval((int) singleDataDurationTime);
			contentView.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					stopRunnable();
					if (dataList.size() > 1) {
						startRunnableWithDelay(multiDataDurationTime);
					} else {
						startRunnableWithDelay(singleDataDurationTime);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			// 建立三個輪替使用的內容view
			for (int i = 0; i < 3; i++) {
				ActivePopMsgContentView contentView = new ActivePopMsgContentView(activity, true);
				this.contentView.addView(contentView);
			}

			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < textLength; i++) {
				buffer.append("難");
			}

			textSize = TPUtil.getRatioWidth(activity, defaultTextSize);

			popWindowWrap = new FrameLayout(activity);

			LayoutParams params = new LayoutParams();
			params.gravity = Gravity.TOP;
			// FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE let touches outside the banner and key
			// input reach the activity underneath.
			params.flags = params.flags | LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | LayoutParams.FLAG_NOT_TOUCH_MODAL
					| LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 直向螢幕
				popWindowMarginLeft = Math.round(screenWidth / 320f * 5);
				params.width = screenWidth - (popWindowMarginLeft * 2);
				int height = Math.round(screenHeight / 568f * 46);
				params.height = height;
			} else { // 橫向螢幕
				popWindowMarginLeft = Math.round(screenWidth / 320f * 5);
				params.width = screenWidth - popWindowMarginLeft;
				int height = Math.round(screenHeight / 568f * 65);
				params.height = height;
			}
			params.format = PixelFormat.TRANSLUCENT; // 背景透明
			params.type = LayoutParams.TYPE_APPLICATION;
			// Places the banner 5 px below the status bar.
			params.y = getStatusBarHeight() + 5;

			params.windowAnimations = R.style.ActivePopMsg_Animation_RightIn_LeftOut;
			popWindowWrap.setLayoutParams(params);
			popWindowWrap.addView(contentView);

			if (mHandler == null) {
				mHandler = new Handler();
			}
		}
	}
}
