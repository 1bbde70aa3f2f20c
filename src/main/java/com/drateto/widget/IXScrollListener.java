package com.drateto.widget;

import android.view.View;

/**
 * Signature of a scroll interface
 */
public interface IXScrollListener {
    /**
     * X軸滑動
     */
    public void onXScrolling(View view);
}
