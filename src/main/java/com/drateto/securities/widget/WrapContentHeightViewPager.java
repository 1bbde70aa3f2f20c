/*
 * ViewPager that, when its parent leaves the height open (UNSPECIFIED or AT_MOST), sizes itself to
 * its tallest child so wrap_content works. Paging can be switched off, which makes both touch
 * handlers return false so swipes do nothing. reMeasureCurrentPage stores a position and requests
 * layout, which runs onMeasure again.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/** 動態調整支援wrap_content功能的ViewPager物件 */
public class WrapContentHeightViewPager extends ViewPager {
    private final String TAG = "WrapContentHeightViewPager";
    private int mCurrentPagePosition = 0;
    private int[] heightArr = new int[3];
    private boolean isPagingEnabled = true;

    private void init() {
        isPagingEnabled = true;
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }

    public WrapContentHeightViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WrapContentHeightViewPager(@NonNull Context context) {
        super(context);
        init();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging on, an IllegalArgumentException from the base touch handling is swallowed
        // and the event counts as not intercepted.
        if (this.isPagingEnabled) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {

                return false;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isPagingEnabled) {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        return false;
    }

    public void reMeasureCurrentPage(int position) {
        mCurrentPagePosition = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first base pass runs in every mode; with an EXACTLY height it is the only one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // Unspecified means that the ViewPager is in a ScrollView WRAP_CONTENT.
            // At Most means that the ViewPager is not in a ScrollView WRAP_CONTENT.
            if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
                // 將所有 view (viewpager頁數) 都一起做測量，取最高的高度
                int height = 0;
                int tempWidthMeasureSpec = 0;
                // Children get the parent width less horizontal padding, never below 0, e.g. 1080
                // with 16 + 16 padding gives 1048.
                tempWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(
                                0,
                                MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()),
                        MeasureSpec.getMode(widthMeasureSpec));
                for (int i = 0; i < getChildCount(); i++) {
                    View view = getChildAt(i);
                    // An UNSPECIFIED height lets each child report its natural height, and the
                    // tallest one wins.
                    view.measure(tempWidthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    int childHeight = view.getMeasuredHeight();
                    if (childHeight > height) {
                        height = childHeight;
                    }
                }

                // 設定viewpager的高度
                int specHeight = 0;
                if (height != 0) {
                    specHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                } else {
                    // With no children, or all of zero height, the parent's own spec is kept.
                    specHeight = heightMeasureSpec;
                }
                // The second pass fixes the pager to the chosen height.
                super.onMeasure(widthMeasureSpec, specHeight);
            }
        } catch (Exception e) {
            // Any exception is printed and the result of the first pass stays in place.
            e.printStackTrace();
        }

    }
}
