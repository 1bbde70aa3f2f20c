/*
 * Shows a run of small round page dots, one ImageView per page, with one dot drawn in the active
 * color and the rest in the inactive color. initialization builds the two oval drawables from
 * theme colors, rebuilds the dots through setPages and then marks the stored index. It runs from
 * the one-argument constructor, from onFinishInflate and from resetDefault. Tapping a dot passes
 * its zero-based position to the registered OnIndicatorClickListener, if there is one.
 */
package com.drateto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PageContorller extends LinearLayout {
    private Context mContext;
    /**
     * indicator顏色
     */
    private Drawable activeDrawable, inactiveDrawable;
    /**
     * indicator顯示面積
     */
    private int mIndicatorSize = 7;
    /**
     * 這個變數裝indicator的實體
     */
    private ArrayList<ImageView> mIndicators = new ArrayList<ImageView>();
    /**
     * indicator數量
     */
    private int mPages = 1;
    /**
     * 初始Indicator位置
     */
    private int mIndicatorIndex = 0;
    /**
     * indicator點擊事件
     */
    private OnIndicatorClickListener onIndicatorClickListener;

    public PageContorller(Context context) {
        super(context);
        mContext = context;
        initialization();
    }

    /**
     * 建立指定數量的indicator
     */
    private void createIndicatorDrawable(int pages) {
        // A page count of zero or below leaves the indicator list empty, matching the child
        // views that setPages has already removed.
        mIndicators.clear();
        if (pages <= 0) return;

        // Each dot gets the same density-scaled size and half that size as a margin on every side,
        // starts inactive, and captures its loop index for the click handler.
        for (int i = 0; i < pages; i++) {
            ImageView iv = new ImageView(mContext);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(measureWidth(mIndicatorSize), measureHeight(mIndicatorSize));
            ll.gravity = Gravity.CENTER;
            int margin = measureWidth(mIndicatorSize) / 2;
            ll.setMargins(margin, margin, margin, margin);
            iv.setLayoutParams(ll);
            iv.setBackgroundDrawable(inactiveDrawable);
            iv.setOnClickListener(new OnIndicatorClickEventhandler(i));
            addView(iv);
            mIndicators.add(iv);
        }
    }

    private void initialDrawable() {
        activeDrawable = new ShapeDrawable();
        inactiveDrawable = new ShapeDrawable();
        // 始狀態下
        activeDrawable.setBounds(0, 0, mIndicatorSize, mIndicatorSize);
        inactiveDrawable.setBounds(0, 0, mIndicatorSize, mIndicatorSize);
        Shape activeShape = new OvalShape();
        activeShape.resize(mIndicatorSize, mIndicatorSize);
        Shape inactiveShape = new OvalShape();
        inactiveShape.resize(mIndicatorSize, mIndicatorSize);

        // 取得顏色
        int[] colorAttributes = new int[]{
                android.R.attr.textColorSecondary, // idx 0
                android.R.attr.textColorSecondaryInverse // idx 1
        };

        // Both theme colors are read in one pass; if the theme lacks either, dark gray or light
        // gray is used in its place.
        TypedArray ta = mContext.getTheme().obtainStyledAttributes(colorAttributes);
        ((ShapeDrawable) activeDrawable).getPaint().setColor(ta.getColor(0, Color.DKGRAY));
        ((ShapeDrawable) inactiveDrawable).getPaint().setColor(ta.getColor(1, Color.LTGRAY));
        ((ShapeDrawable) activeDrawable).setShape(activeShape);
        ((ShapeDrawable) inactiveDrawable).setShape(inactiveShape);
        // Recycled only after both colors have been read.
        ta.recycle();
    }

    private void initialization() {
        initialDrawable();
        // The dots must be rebuilt first, because setCurrentIndicator ignores any index not
        // smaller than the current dot count.
        setPages(mPages);
        setCurrentIndicator(mIndicatorIndex);
    }

    private int measureHeight(int pHeightMeasureSpec) {
        // Converts dp to px by density and truncates, so 7 dp at density 1.5 gives 10.
        return (int) (pHeightMeasureSpec * getResources().getDisplayMetrics().density);
    }

    private int measureWidth(int pWidthMeasureSpec) {
        return (int) (pWidthMeasureSpec * getResources().getDisplayMetrics().density);
    }

    public int getIndicatorIndex() {
        return mIndicatorIndex;
    }

    /**
     * return indicator數量
     */
    public int getPages() {
        return mPages;
    }

    @Override
    protected void onFinishInflate() {
        // Running initialization here again rebuilds the drawables and indicators.
        initialization();
    }

    public void resetDefault() {
        // The index is cleared before rebuilding so that dot 0 becomes the active one.
        this.mIndicatorIndex = 0;
        initialization();
    }

    public void setCurrentIndicator(int index) {
        // Callers must pass a non-negative index; an index at or beyond the dot count leaves
        // everything unchanged.
        if (index < mIndicators.size()) {
            // The previous dot is cleared only if it still exists, which matters after setPages
            // has shrunk the count.
            if (mIndicatorIndex < mIndicators.size())
                mIndicators.get(mIndicatorIndex).setBackgroundDrawable(inactiveDrawable);
            mIndicators.get(index).setBackgroundDrawable(activeDrawable);
            mIndicatorIndex = index;
        }
    }

    public void setIndicatorIndex(int index) {
        setCurrentIndicator(index);
        // Stores the index even when setCurrentIndicator ignored it, so getIndicatorIndex can
        // return a value that has no matching dot.
        mIndicatorIndex = index;
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        onIndicatorClickListener = listener;
    }

    /**
     * 設定indicator數量
     */
    public void setPages(int pages) {
        // Removes every child, not only dots; the new dots all start inactive until
        // setCurrentIndicator runs.
        removeAllViewsInLayout();
        mPages = pages;
        createIndicatorDrawable(mPages);
    }

    public PageContorller(Context context, AttributeSet attrs) {
        // Reads the page count and start index from XML, defaulting to 1 and 0, but builds
        // nothing; onFinishInflate later runs initialization with these values.
        super(context, attrs);
        mContext = context;
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.PageController);

        mPages = styled.getInt(R.styleable.PageController_pages, 1);
        mIndicatorIndex = styled.getInt(R.styleable.PageController_indicatorIndex, 0);

        styled.recycle();
    }

    public interface OnIndicatorClickListener {
        void OnClick(View iv, int position);
    }

    class OnIndicatorClickEventhandler implements OnClickListener {
        private int position;

        public OnIndicatorClickEventhandler(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no listener is set.
            if (onIndicatorClickListener != null)
                onIndicatorClickListener.OnClick(v, position);
        }

    }
}
