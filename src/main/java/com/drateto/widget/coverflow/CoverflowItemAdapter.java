/*
 * Abstract adapter that caches each item view by index behind a SoftReference, reusing a built
 * view until the garbage collector clears it, then asking the subclass to build it again through
 * createItemContentView. It also holds an optional set of layout resource ids for multi-view items
 * and a view count.
 */
package com.drateto.widget.coverflow;

import android.content.Context;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CoverflowItemAdapter extends AbstractCoverflowAdapter
{
    protected Map<Integer, SoftReference<View>> viewCache;

    private boolean useMultiViewItem;

    private int[] mResourceId;
    private int mViewCount;

    public int[] getResourcesId()
    {
        return mResourceId;
    }

    public int getViewCount()
    {
        return mViewCount;
    }

    public void setViewCount(int viewCount)
    {
        mViewCount = viewCount;
    }

    public CoverflowItemAdapter(Context context)
    {
        super(context);
        useMultiViewItem = false;
        mViewCount = 1;
        viewCache = new LinkedHashMap<Integer, SoftReference<View>>();
    }

    @Override
    protected View createItemView(int index)
    {
        SoftReference<View> reference = viewCache.get(index);
        View view = null;
        
        if (reference != null)
        {
            view = reference.get();
            
            if (view != null)
                return view;
		}

        view = createItemContentView(index);
        viewCache.put(index, new SoftReference<View>(view));

        return view;
    }

    protected abstract View createItemContentView(int index);

    /**
     * A null or empty array throws. The cache is cleared because cached views were built from the
     * previous layouts.
     */
    public void setMultiViewResources(int[] resId)
    {
        if (resId == null || resId.length == 0)
            throw new NullPointerException("Layout resources id can not be null or empty");

        mResourceId = resId;

        if (!useMultiViewItem)
            useMultiViewItem = true;

        viewCache.clear();

		notifyDataSetChanged();
    }
}
