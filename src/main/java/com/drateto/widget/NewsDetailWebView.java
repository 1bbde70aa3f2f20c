/*
 * WebView for news detail pages that reports left and right navigation to a listener. Left and
 * right D-pad keys always go to the listener; touch gestures are inspected only after
 * setUnlockTouch(true), and otherwise every touch method defers straight to WebView. With touch
 * unlocked, the ACTION_DOWN and ACTION_UP positions form a swipe. It counts as a fling when it
 * lies within 30 degrees of horizontal and its horizontal length exceeds one twentieth of the
 * screen height. setOnListener must supply the listener and the Activity used for the screen
 * height before key or gesture events arrive.
 */
package com.drateto.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.drateto.variable.utility.UICalculator;

public class NewsDetailWebView extends android.webkit.WebView {

    private final String TAG = "NewsDetailWebView";
    private final boolean DEBUG = false;

    public interface NewsDetailWebViewListener {
        void keyDownLeft();

        void keyDownRight();

        void flingLeft();

        void flingRight();
    }

    private float xDown;
    private float yDown;
    private float xUp;
    private float yUp;

    private NewsDetailWebViewListener mListener;
    private Activity activity;

    private boolean unlockTouch;

    public NewsDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsDetailWebView(Context context) {
        super(context);
    }

    /**
     * 監聽touch event
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!unlockTouch) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Records raw screen coordinates; when onTouchEvent also receives this ACTION_DOWN, it
            // overwrites them with view-relative ones.
            xDown = ev.getRawX();
            yDown = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!unlockTouch) {
            return super.onInterceptTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                return super.onInterceptTouchEvent(ev);
            default:
                break;
        }
        // Reached only for actions other than down, move and up, such as cancel or pointer events,
        // which are then intercepted from child views.
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled whatever unlockTouch is set to; both keys are consumed, so WebView never sees
        // them.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            mListener.keyDownLeft();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            mListener.keyDownRight();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!unlockTouch) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = ev.getX();
                yDown = ev.getY();
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                xUp = ev.getX();
                yUp = ev.getY();

                float xDiff = Math.abs(xUp - xDown);
                float yDiff = Math.abs(yUp - yDown);
                double distance = Math.sqrt(xDiff * xDiff + yDiff * yDiff);
                float screenHigh = UICalculator.getHeight(activity);

                // Angle from horizontal in degrees, taken as asin of the vertical over the
                // straight-line distance. A tap with no movement gives 0/0, so NaN, which
                // Math.round turns into 0; xDiff is then 0, so no fling fires.
                int angle = Math.round((float) (Math.asin(yDiff / distance) / Math.PI * 180));

                // With a screen height of 1920 the threshold is 96 px; down (500,300) and up
                // (300,340) give xDiff 200, yDiff 40, distance about 204 and angle 11, so
                // flingLeft fires.
                if (angle < 30 && Math.abs(xDiff) > screenHigh / 20) {
                    if (xUp < xDown) {
                        mListener.flingLeft();
                    } else {
                        mListener.flingRight();
                    }
                }
                // The event still reaches WebView after a fling, so page scrolling and clicks
                // carry on as usual.
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                return super.onTouchEvent(ev);
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }


    public void setOnListener(Activity activity, NewsDetailWebViewListener mListener) {
        this.mListener = mListener;
        this.activity = activity;
    }

    public void setUnlockTouch(boolean unlockTouch) {
        this.unlockTouch = unlockTouch;
    }
}
