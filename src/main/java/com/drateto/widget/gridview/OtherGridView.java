/*
 * A GridView that reports the full height of all its rows when measured, so the surrounding
 * ScrollView does the scrolling.
 */
package com.drateto.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 內的 GridView：高度展開到全部項目，不自行捲動
 */
public class OtherGridView extends GridView {

    public OtherGridView(Context context) {
        super(context);
    }

    public OtherGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 stays within the size bits of a MeasureSpec, and AT_MOST with
        // that bound lets the grid size itself to its content instead of to the parent's height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
