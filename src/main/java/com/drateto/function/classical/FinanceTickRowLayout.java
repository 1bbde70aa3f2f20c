/*
 * A LinearLayout row whose horizontal offset follows a ScrollerCompat supplied by other code. The
 * framework calls computeScroll while drawing; each time the scroller is still running, the row
 * jumps to its current X and invalidates itself to request the next frame. Heights set here are
 * scaled through UICalculator and stored together with a title flag.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.widget.ScrollerCompat;

import com.drateto.variable.utility.UICalculator;

public class FinanceTickRowLayout extends LinearLayout{

    /**
     * Null until setScroller runs; computeScroll then does nothing.
     */
    ScrollerCompat scroller;
    private final String TAG = "FinanceTickRowLayout";
    private final boolean DEBUG = false;

    private final int TITLE_HEIGHT = 32;
    private final int DATA_HEIGHT = 48;
    private int mTitleRowHeight = 0;
    private int mDataRowHeight = 0;

    private boolean mIsTitle = false;

    private Context mContext;

    public FinanceTickRowLayout(Context context){
        super(context);
        mContext = context;
    }

    public FinanceTickRowLayout(Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
    }

    /**
     * Vertical offset is pinned to 0, so only horizontal scrolling is ever applied.
     */
    @Override
    public void computeScroll() {
        if (scroller != null) {
            if (scroller.computeScrollOffset()) {
                this.scrollTo(scroller.getCurrX(), 0);
                invalidate();
            }

        }
    }



    public ScrollerCompat getScroller() {
        return this.scroller;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Casts the stored context, so the row must be built with an Activity or this throws
     * ClassCastException.
     */
    public void setDataRowHeight(int height) {
        mDataRowHeight = (int) UICalculator.getRatioWidth((Activity) mContext,height);
    }

    public void setIsTitle(boolean isTitle) {
        this.mIsTitle = isTitle;
    }

    public void setScroller(ScrollerCompat scroller) {
        this.scroller = scroller;
    }

    public void setTitleRowHeight(int height) {
        mTitleRowHeight = (int) UICalculator.getRatioWidth((Activity) mContext,height);
    }

}
