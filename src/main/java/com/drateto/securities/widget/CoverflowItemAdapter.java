package com.drateto.securities.widget;

import android.content.Context;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adapter that creates and caches a View for each Gallery item.<br/>
 * 
 */
public abstract class CoverflowItemAdapter extends AbstractCoverflowAdapter
{
    /**
     * Each adapter holds its own cache, created in the constructor, so views are never shared
     * between adapters.
     */
    protected Map<Integer, SoftReference<View>> viewCache = null;

    private boolean useMultiViewItem = false;

    private int[] mResourceId;

    private int mViewCount = 1;

    public CoverflowItemAdapter(Context context)
    {
        super(context);

        viewCache = new LinkedHashMap<Integer, SoftReference<View>>();
    }

    protected abstract View createView(int position);

    @Override
    protected View createItemView(int position)
    {
        View view = null;

        // Views are held only softly; once the system reclaims one, the view is built again by
        // createView and cached anew.
        SoftReference<View> ref = viewCache.get(position);
        if (ref != null)
        {
            view = ref.get();
            if (view != null)
            {
                return view;
            }
        }

        view = createView(position);
        viewCache.put(position, new SoftReference<View>(view));

        return view;
    }

    public int[] getResourcesId()
    {
        return this.mResourceId;
    }

    public int getViewCount()
    {
        return mViewCount;
    }

    /**
     * Set the layout resource ids for the adapter and clear the cached views.<br/>
     * 
     * @param resources the layouts, must not be null or empty
     */
    public void setMultiViewResources(int[] resources)
    {
        if ((resources == null) || (resources.length == 0))
        {
            // Null and empty are both reported as NullPointerException so callers see a single
            // failure type.
            throw new NullPointerException("Layout resources id can not be null or empty");
        }

        mResourceId = resources;
        if (!useMultiViewItem)
        {
            useMultiViewItem = true;
        }

        // Cached views were inflated from the previous layouts and must be dropped before the data
        // change is announced.
        viewCache.clear();

        notifyDataSetChanged();
    }

    /**
     * Set the number of view items will be created for each item.<br/>
     * The default value is one.
     * 
     * @param count count of views for each item.
     */
    public void setViewCount(int count)
    {
        mViewCount = count;
    }
}
