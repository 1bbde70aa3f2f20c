/*
 * Vertical picker wheel that draws a list of strings around a fixed selected index, with text
 * scaled and faded by distance from the centre row. Dragging builds an offset, mMoveLen. Once the
 * offset passes half a step, the list itself is rotated by moving its tail to the head or its head
 * to the tail, so the wheel wraps round while mCurrentSelected stays put. On release, a Timer task
 * fires every 10 ms and posts to scrollHandler, which steps the offset back to zero on the UI
 * thread, then reports the centre string to the listener. The timer is recreated on attach and
 * cancelled on detach.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NativePickerView extends View {
    public static final float MARGIN_ALPHA = 1.5f;
    public static final float MARGIN_BETA = 1.2f;
    /**
     * Pixels the settling animation removes from the offset on each 10 ms tick.
     */
    public static final float SPEED = 5;
    public static final String TAG = "PickerView";

    private List<String> mDataList;
    private int mCurrentSelected;
    private Paint mPaint;

    private float mMaxTextSize =  UICalculator.getRatioWidth(getContext(), 24);
    private float mMinTextSize =  UICalculator.getRatioWidth(getContext(), 16);
    private float mMaxTextAlpha = 255;
    private float mMinTextAlpha = 120;

    private int mViewHeight;
    private int mViewWidth;

    private float mLastDownY;
    private float mMoveLen = 0;
    private boolean isInit = false;
    private onSelectListener mSelectListener;

    private int mColorText = 0x333333;

    private Timer timer;
    private MyTimerTask mTask;
    private boolean isRight = false;
    private float mWidthCenter;

    /**
     * Moves the offset SPEED closer to zero while keeping its sign: 12 -> 7 -> 2, then below 5 it
     * snaps to 0. The task is then cancelled and the selection reported. The callback fires only
     * while a task exists, so a snap with no running task reports nothing.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(mMoveLen) < SPEED) {
                mMoveLen = 0;
                if (mTask != null) {
                    mTask.cancel();
                    mTask = null;
                    performSelect();
                }
            } else{
                // 这里mMoveLen / Math.abs(mMoveLen)是为了保有mMoveLen的正负号，以实现上滚或下滚
                mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;
            }
            invalidate();
        }
    };

    public NativePickerView(Context context) {
        super(context);
        init();
    }

    public NativePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the timer is null, so a new one is made. A settle that was cut off by the
        // detach resumes if an offset remains.
        if (timer == null) {
            timer = new Timer();
            if (Math.abs(mMoveLen) >= 0.0001) {
                mTask = new MyTimerTask(scrollHandler);
                timer.schedule(mTask, 0, 10);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops ticks already queued so that no message touches the view after detach.
        scrollHandler.removeCallbacksAndMessages(null);
    }

    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    private void init() {
        timer = new Timer();
        mDataList = new ArrayList<String>();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mColorText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A measured height of 700 gives mViewHeight 300, so the text sizes become 100 and 50.
        // These replace the scaled defaults from the field initialisers.
        mViewHeight = getMeasuredHeight() *6/14;
        mViewWidth = getMeasuredWidth() / 2;
        // 按照View的高度计算字体大小
        mMaxTextSize = mViewHeight / 3.0f;
        mMinTextSize = mMaxTextSize / 2f;
        isInit = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInit)
            drawData(canvas);
    }

    private void drawData(Canvas canvas) {
        // 先绘制选中的text再往上往下绘制其余的text
        float scale = parabola(mViewHeight / 3.0f, mMoveLen);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setColor(0xffE1E1E1);
        // Anchor x for all rows: left of the half-width for right-aligned use, right of it
        // otherwise. It depends on the current text size.
        if(isRight)
        mWidthCenter = mViewWidth - size *2;
        else
        mWidthCenter = (float) (mViewWidth + size * 1.5);
        // text居中绘制，注意baseline的计算才能达到居中，y值是text中心坐标
		float y = (float) (mViewHeight * 5/7.0 + mMoveLen*2);
        float Upper_Y = mViewHeight * 7.5f / 7.0f +  mMaxTextSize * 0.6f;
        float Lower_Y = mViewHeight * 7.5f / 7.0f -  mMaxTextSize * 0.5f;
        float Right_X = getMeasuredWidth();
        float Middle_Y = mViewHeight * 7.5f / 7.0f ;
        // Both ends of each line share the same y, so they are horizontal rules 0.6 and 0.5 of the
        // max text size below and above the guide height, bracketing the selected row.
        canvas.drawLine(0,Upper_Y ,Right_X,Middle_Y +  mMaxTextSize * 0.6f,mPaint);
        canvas.drawLine(0,Lower_Y ,Right_X,Middle_Y -  mMaxTextSize * 0.5f,mPaint);
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        // Subtracts the midpoint of top and bottom to centre the glyphs on y, then adds y/2.
        // drawOtherText uses the same formula so every row lines up.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0) + y/2);

        // No text is drawn until setData has supplied a non-empty list, because mCurrentSelected
        // is used as an index.
        if (mDataList.isEmpty()) {
            return;
        }
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
        canvas.drawText(mDataList.get(mCurrentSelected), mWidthCenter, baseline, mPaint);

        // 绘制上方data
        for (int i = 1; (mCurrentSelected - i) >= 0; i++) {
            drawOtherText(canvas, i, -1);
        }

        // 绘制下方data

        int SDSize = mDataList.size();
        // Rows below the selection are drawn only up to index 5. With the default selection of 3
        // in a long list, two rows appear below it.
        if(mDataList.size() >=6)
            SDSize = 6;
        for (int i = 1;mCurrentSelected + i < SDSize; i++) {
            drawOtherText(canvas, i, 1);
        }

    }



    /**
     * @param canvas
     * @param position 距离mCurrentSelected的差值
     * @param type     1表示向下绘制，-1表示向上绘制
     */
    private void drawOtherText(Canvas canvas, int position, int type) {
        // Distance of a row from the centre. With mMinTextSize 50, position 1 and an offset of 10,
        // a row above (type -1) gets d = 75-10 = 65 and is drawn 65 px above the centre y.
        float d = (1.5f) * mMinTextSize * position + type * mMoveLen;
        float scale = parabola(mViewHeight / 4.0f, d);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
        // text居中绘制，注意baseline的计算才能达到居中，y值是text中心坐标
		float y = (float) (mViewHeight * 5/7.0 + type * d);
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0)) + y/2;
        canvas.drawText(mDataList.get(mCurrentSelected + type * position), mWidthCenter, baseline, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                doDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                doMove(event);
                break;
            case MotionEvent.ACTION_UP:
                doUp(event);
                break;
        }
        return true;
    }

    private void doDown(MotionEvent event) {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        mLastDownY = event.getY();

    }

    private void doMove(MotionEvent event) {
        // 单次移动距离限制在mMinTextSize以内
        if ((event.getY() - mLastDownY)/2 > mMinTextSize) {
            mMoveLen += mMinTextSize;
        } else if ((event.getY() - mLastDownY)/2 < -1 * mMinTextSize) {
            mMoveLen -= mMinTextSize;
        } else {
            mMoveLen += (event.getY() - mLastDownY)/2;
        }

        // With mMinTextSize 50 the step is 60 and the threshold is 30. An offset of 35 rotates the
        // list and becomes -25, so the drawn position stays continuous.
        if (mMoveLen > mMinTextSize*1.2f/2) {
            // 往下滑超过离开距离
            moveTailToHead();
            mMoveLen = mMoveLen - mMinTextSize *1.2f;
        } else if (mMoveLen < -mMinTextSize *1.2f/2) {
            // 往上滑超过离开距离
            moveHeadToTail();
            mMoveLen = mMoveLen + mMinTextSize*1.2f;
        }

        mLastDownY = event.getY();
        invalidate();
    }

    private void doUp(MotionEvent event) {
        // 抬起手后mCurrentSelected的位置由当前位置move到中间选中位置
            if (Math.abs(mMoveLen) < 0.0001) {
                mMoveLen = 0;
                return;
            }
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            // Any old task is cancelled first so that only one task steps the offset.
            mTask = new MyTimerTask(scrollHandler);
            timer.schedule(mTask, 0, 10);

    }

    private float parabola(float zero, float x) {
        float f = (float) (1 - Math.pow(x / zero, 2));
        return f < 0 ? 0 : f;
    }

    /**
     * The list is kept by reference, so the rotations made while dragging reorder the caller's
     * list. The start index is 3 for lists over five entries, otherwise the middle, for example 2
     * for five entries.
     */
    public void setData(List<String> datas) {
        if (datas == null){
            return;
        }
        mDataList = datas;
        if (datas.size() > 5) {
            mCurrentSelected = 3;
        } else {
            mCurrentSelected = mDataList.size() / 2;
        }
        invalidate();
    }

    /**
     * Sets the index without redrawing; it takes effect on the next draw and must be a valid index
     * once the list has data.
     */
    public void setSelected(int selected) {
        mCurrentSelected = selected;
    }

    /**
     * 选中回调
     */
    private void performSelect() {
        if (mSelectListener != null)
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
    }

    /**
     * 选择移动tail的data到head
     */
    private void moveTailToHead() {
        String last = mDataList.get(mDataList.size() - 1);
        mDataList.remove(mDataList.size() - 1);
        mDataList.add(0, last);
    }

    /**
     * 选择移动head的data到tail
     */
    private void moveHeadToTail() {
        String first = mDataList.get(0);
        mDataList.remove(0);
        mDataList.add(first);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setSelectItem(int select){
        mCurrentSelected = select;
    }

    public interface onSelectListener {
        void onSelect(String data);
    }
    public void setRL(boolean right ){
        isRight = right;
    }
}
