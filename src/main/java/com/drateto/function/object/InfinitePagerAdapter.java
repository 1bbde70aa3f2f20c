/*
 * Wraps another PagerAdapter so a ViewPager can report more pages than the wrapped adapter holds
 * and cycle through them. getCount returns the value given at construction or through setCount.
 * instantiateItem and destroyItem fold each position onto the wrapped adapter with a modulo of
 * getRealCount, while the other lifecycle and state calls pass straight through. Page titles are
 * looked up in the message properties using the tab name at the same index, so setTabName must be
 * called before any title is requested.
 */
package com.drateto.function.object;

import android.app.Activity;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.CommonUtility;

public class InfinitePagerAdapter extends PagerAdapter {
    private static final String TAG = "InfinitePagerAdapter";
    /**
     * Debug logs 輸出開關
     */
    private static final boolean DEBUG = false;
    /**
     * 原來的 adapter
     */
    private PagerAdapter adapter;
    /**
     * 數目
     */
    private int count;
    /**
     * Property keys for page titles, indexed by the unfolded page position; null until setTabName
     * is called.
     */
    private CharSequence[] tabName;
    private Activity activity;

    public InfinitePagerAdapter(Activity activity,PagerAdapter adapter, int count) {
        this.adapter = adapter;
        this.count = count;
        this.activity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Example: with 3 real pages, position 7 maps to 7 % 3 = 1. If the wrapped adapter has
        // zero pages, this modulo throws ArithmeticException.
        int virtualPos = position % getRealCount();
        debug("destroyItem: real position: " + position);
        debug("destroyItem: virtual position: " + virtualPos);
        adapter.destroyItem(container, virtualPos, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public int getCount() {
        // This is the virtual count and need not match the wrapped adapter's size, which
        // getRealCount returns.
        return count;
    }

    public BaseFragment getCurrentDownFragment(FragmentManager fragmentManager, int pos) {
        // Looks up the fragment by the tag FragmentPagerAdapter assigns, built from the down
        // pager's view id and pos; the result is null if no fragment with that tag is attached.
        BaseFragment baseFragment = (BaseFragment) fragmentManager
                .findFragmentByTag("android:switcher:"
                        + R.id.comprehensive_view_page_down + ":" + pos);
        return baseFragment;
    }

    /**
     * Same tag lookup as getCurrentDownFragment, but against the up pager's view id.
     */
    public BaseFragment getCurrentUpFragment(FragmentManager fragmentManager, int pos) {
        BaseFragment baseFragment = (BaseFragment) fragmentManager
                .findFragmentByTag("android:switcher:"
                        + R.id.comprehensive_view_page_up + ":" + pos);
        return baseFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every item as changed, so notifyDataSetChanged
        // destroys and re-creates all pages.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes tabName with the raw position, not the folded one, so position must be below
        // tabName.length. The title is the property value for that key, or null when the key is
        // absent.
        return CommonUtility.getMessageProperties(activity).getProperty((String) tabName[position]);
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Uses the same modulo as destroyItem, so the wrapped adapter only sees positions 0 to
        // getRealCount() - 1.
        int virtualPos = position % getRealCount();
        debug("instantiateItem: real position: " + position);
        debug("instantiateItem: virtual position: " + virtualPos);
        return adapter.instantiateItem(container, virtualPos);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        adapter.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTabName(CharSequence[] Name) {
        this.tabName = Name;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    private void debug(String message) {
        // DEBUG is a constant false, so these logs are never written unless the constant is
        // changed.
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }
}
