/*
 * A ListView that sorts each touch gesture into a horizontal slide or a vertical pull, and hands
 * horizontal movement to a listener so other code can scroll columns sideways. dispatchTouchEvent
 * sees every event first: it feeds the velocity tracker, records the down point and sets isSliding
 * or isPulling once movement in screen coordinates passes a slop. onInterceptTouchEvent then
 * claims MOVE and UP events from child rows once either flag is set. onTouchEvent reports each
 * move as onSliding and ends a slide with onFling. setOnListener sets both slops to 30; until it
 * runs they are 0, so any movement at all classifies the gesture, and setUnlockTouch(true)
 * bypasses all of this.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class FinanceTickListView extends ListView {

    private Activity activity;

    private RelativeLayout.LayoutParams headerLayoutParam;
    private int mColumnNameWidth;
    private final String TAG = "FinanceTickListView";
    private final boolean DEBUG = false;

    private FinanceTickListViewListener mListener;
    private VelocityTracker mVelocityTracker;
    private int distanceY;
    /**
     * Down and move positions are raw screen coordinates from getRawX/getRawY, so they stay steady
     * while the list scrolls; xUp and yUp hold view-local getX/getY values.
     */
    private float xDown, yDown, xUp, yUp, xMove, yMove;
    private int touchXSlop,touchYSlop;
    private boolean isTouchName;

    /**
     * Passed as overX in every fling; setOnListener resets it to 50.
     */
    private int REBOUND_DISTANCE_X = 50;

    /**
     * isSliding and isPulling are cleared on each ACTION_DOWN and set at most once per gesture;
     * unlockTouch makes every touch override defer straight to ListView.
     */
    private boolean
            isSliding,
            isPulling,
            isRefreshing,
            canPullUpDown,
            enablePullDown,
            unlockTouch;

    public FinanceTickListView(Context context) {
        super(context);
    }

    public FinanceTickListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Created lazily, so each gesture after a recycle obtains a fresh tracker.
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
    }

    /**
     * computeCurrentVelocity(1000) gives pixels per second; only the X component is used.
     */
    private int getScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        return (int) mVelocityTracker.getXVelocity();
    }

    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(unlockTouch)
            return super.dispatchTouchEvent(ev);
        // Every event is added before classification, so the velocity read at release covers the
        // whole gesture.
        createVelocityTracker(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = ev.getRawX();
                yDown = ev.getRawY();
                xMove = xDown;
                yMove = yDown;
                isSliding = false;
                isPulling = false;
                if (mListener != null) {
                    mListener.onTouchDown(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The vertical test runs first, and the horizontal test below is skipped once
                // pulling, so the first axis to pass its slop wins; with slops of 30, one move of
                // 40 down and 35 across gives a pull, not a slide.
                if (!isSliding && Math.abs(yDown - ev.getRawY())>=touchYSlop) {
                    isSliding = false;
                    isPulling = true;
                }

                if (! isPulling && Math.abs(xDown-ev.getRawX())>=touchXSlop) {
                    isSliding = true;
                    isPulling = false;
                }
                break;

        }
        // Always forwarded, so child views and onInterceptTouchEvent still see the event.
        return super.dispatchTouchEvent(ev);
    }

    public int getTouchXSlop() {
        return touchXSlop;
    }

    public int getTouchYSlop() {
        return touchYSlop;
    }

    /**
     * Returning true on MOVE or UP steals the rest of the gesture from the touched child row and
     * routes it to onTouchEvent below.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(unlockTouch)
            return super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (isSliding && !isPulling)
                    return true;

                if (isPulling && !isSliding)
                    return true;

                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                if (isSliding && !isPulling)
                    return true;

                if (isPulling && !isSliding)
                    return true;

                return super.onInterceptTouchEvent(ev);
            default:
                return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(unlockTouch)
            return super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Previous minus current position, so a finger moving left gives a positive value:
                // xMove 200 and raw X 190 give deltaX 10.
                int deltaX = (int) (xMove-ev.getRawX());
                distanceY = (int) (yMove - ev.getRawY());
                xMove = ev.getRawX();
                yMove = ev.getRawY();
                // A slide is reported only if it began right of the name column's width and
                // isTouchName is false, so touches on the fixed name column never scroll sideways.
                if(mListener != null && isSliding && !isPulling && xDown > mColumnNameWidth && !isTouchName) {
                    mListener.onSliding(deltaX);
                    return true;
                }

                if(mListener != null && isPulling && !isSliding) {
                    if(!enablePullDown)
                        return super.onTouchEvent(ev);
                    if(isRefreshing && !canPullUpDown)
                        return super.onTouchEvent(ev);
                    if(ev.getRawY() - yDown < 0)
                        return super.onTouchEvent(ev);

                    return super.onTouchEvent(ev);
                } else
                    return super.onTouchEvent(ev);
            // There is no break, so after reporting touch-up, control falls into the cancel
            // handling to finish any slide with a fling.
            case MotionEvent.ACTION_UP:
                xUp = ev.getX();
                yUp = ev.getY();
                if (mListener != null) {
                    mListener.onTouchUp(xUp, yUp);
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if(mListener != null && isSliding && xDown > mColumnNameWidth && !isTouchName) {
                    int startX = 0;
                    // Negated to match the deltaX sign convention and scaled to two-thirds: a
                    // tracker value of -900 px/s gives 900 * 2 / 3 = 600.
                    int velocityX = -getScrollVelocity() * 2 / 3;
                    int velocityY = 0;
                    int minX = 0;
                    int maxX = 0;
                    int minY = 0;
                    int maxY = 0;
                    // Start and all bounds are 0, so the only range the listener gets is the
                    // overshoot allowance.
                    int overX = REBOUND_DISTANCE_X;
                    int overY = 0;
                    mListener.onFling(startX, 0, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
                    isSliding = false;
                    isPulling = false;
                    // The tracker is released only here; a slide ending outside this branch keeps
                    // its tracker for the next gesture.
                    recycleVelocityTracker();
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return true;
        }
    }

    public void setColumnNameWidth(int mColumnNameWidth) {
        this.mColumnNameWidth = mColumnNameWidth;
    }

    public void setIsTouchName(boolean isTouchName) {
        this.isTouchName = isTouchName;
    }

    /**
     * Also resets the slops to 30, so any setTouchXSlop or setTouchYSlop call must come after this
     * one or it is overwritten.
     */
    public void setOnListener(Activity activity,FinanceTickListViewListener listener) {
        touchXSlop = 30;
        touchYSlop = 30;
        this.REBOUND_DISTANCE_X = 50;
        mListener = listener;
        enablePullDown = false;
        this.activity = activity;
        isTouchName = false;

    }

    public void setTouchXSlop(int touchXSlop) {
        this.touchXSlop = touchXSlop;
    }

    public void setTouchYSlop(int touchYSlop) {
        this.touchYSlop = touchYSlop;
    }

    public void setUnlockTouch(boolean unlockTouch) {
        this.unlockTouch = unlockTouch;
    }

    /**
     * onSliding fires for each MOVE of a slide, onFling once per slide at release, and onTouchDown
     * and onTouchUp use view-local coordinates.
     */
    public interface FinanceTickListViewListener {


        /**
         * 回傳滑動時候所需數據
         * @param rawDeltaX X軸滑動的距離(正負表示方向)
         */
        public void onSliding(int rawDeltaX);

        public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
                             int maxY, int overX, int overY);

        public void onTouchDown(float downX, float downY);

        public void onTouchUp(float upX, float upY);

    }

}
