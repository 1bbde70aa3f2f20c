/*
 * Base adapter for a coverflow widget that stores item size, reflection settings and a reflection
 * ratio capped at 1. Subclasses build item views in createItemView. getItem creates and prepares a
 * new view on each call. getView reuses a recycled view when it is given one, then always binds
 * the view to its position through bindItemView.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbstractCoverflowAdapter extends BaseAdapter {

    private float mItemHeight = 0;

    private float mItemWidth = 0;

    private boolean useReflectionImage = false;

    private float mReflectionGap = 10F;

    private float mImageReflectionRatio = 0.5F;

    public AbstractCoverflowAdapter(Context context) {
    }

    public float getImageReflectionRatio() {
        return mImageReflectionRatio;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Always 0 here; subclasses can override it.
     */
    public int isImageVisibile(int i){
        return 0;
    }

    public Object getItem(int i) {
        View view = createItemView(i);
        prepareItemView(view, i);
        return view;
    }

    public float getItemHeight() {
        return mItemHeight;
    }

    public float getItemWidth() {
        return mItemWidth;
    }

    public float getReflectionGap() {
        return mReflectionGap;
    }

    /**
     * Falls back to getItem only when no recycled view is passed. As a result prepareItemView runs
     * once per created view, while bindItemView runs on every call.
     */
    public View getView(int i, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = (View) getItem(i);
        }
        bindItemView(view, i);
        return view;
    }

    public boolean isUseReflectionImage() {
        return useReflectionImage;
    }

    protected abstract View createItemView(int i);

    protected void prepareItemView(View view, int position) {
    }

    protected void bindItemView(View view, int position) {
    }

    /**
     * Only values above 1 are rejected; 1, 0 and negative values are stored as given.
     */
    public void setImageReflectionRatio(float f) {
        if (f > 1.0F) {
            throw new IllegalArgumentException(
                    "Reflection ratio must less or equals to 1.");
        } else {
            mImageReflectionRatio = f;
            return;
        }
    }

    public void setItemHeight(float f) {
        mItemHeight = f;
    }

    public void setItemWidth(float f) {
        mItemWidth = f;
    }

    public void setReflectionGap(float f) {
        mReflectionGap = f;
    }

    public void setUseReflectionImage(boolean flag) {
        useReflectionImage = flag;
    }

}
