/*
 * Image view dragged around a window with WindowManager, sharing one static set of layout params.
 * A down press records the raw touch point and the window's position, a move shifts the window by
 * the finger's travel, and a release under 20 pixels in both axes counts as a tap.
 */
package com.drateto.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class DratetoFloatView extends ImageView
{

    /**
     * Static, so every instance reads and writes the same position.
     */
    public static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    private float mTouchStartX;
    private float mTouchStartY;
    private float x;
    private float y;
    private float tempX;
    private float tempY;
    private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(
            Context.WINDOW_SERVICE);
    private View.OnClickListener listener;

    public DratetoFloatView(Context context)
    {
        super(context);
    }

    private void updateViewPosition()
    {

        // New position is the start position plus the finger's travel: down at (100, 200) with
        // params (10, 10), then a move to (130, 260), gives (40, 70).
        wmParams.x = (int) (x - mTouchStartX + tempX);
        wmParams.y = (int) (y - mTouchStartY + tempY);
        wm.updateViewLayout(this, wmParams);// 刷新
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        x = event.getRawX();
        y = event.getRawY();

        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            mTouchStartX = event.getRawX();
            mTouchStartY = event.getRawY();
            tempX = wmParams.x;
            tempY = wmParams.y;
            break;
        case MotionEvent.ACTION_MOVE:
            updateViewPosition();
            break;
        case MotionEvent.ACTION_UP:
            // Under 20 pixels both ways calls the listener instead of moving.
            if (Math.abs(x - mTouchStartX) < 20 && Math.abs(y - mTouchStartY) < 20)
            {
                if (listener != null)
                {
                    listener.onClick(this);
                }
            }
            else
            {
                updateViewPosition();
            }
            mTouchStartX = mTouchStartY = 0;
            break;
        default:
            break;
        }
        // Consumes every event, so ordinary click listeners never fire.
        return true;
    }

    public void setIconOnClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }
}
