/*
 * A ViewPager adapter whose pages are views built in advance. Each page is attached on demand and
 * detached when the pager releases it, and the view itself acts as the page key.
 */
package com.drateto.trade.widget.slidemenu;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 滑動選單的分頁：每一頁是一個已建好的選項 View。
 */
public class SlideMenuAdapter extends PagerAdapter {

    /**
     * Kept by reference and not copied, so getCount reflects later changes to the list once the
     * pager is told the data changed.
     */
    private final ArrayList<View> views;

    public SlideMenuAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // Detaches the view from any other parent first, because a view can be attached to only
        // one container.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in the list for reuse.
        container.removeView((View) object);
    }
}
