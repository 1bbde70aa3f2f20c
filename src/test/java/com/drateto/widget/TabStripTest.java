/*
 * Checks that PagerSlidingTabStrip builds one tab per page title from the ViewPager's adapter, and
 * that tab selection and pager position stay in step in both directions. The strip and the pager
 * share a vertical layout in a real activity, and the strip is bound with setViewPager after the
 * adapter is set. Tab clicks go to the tab listener and move the pager; pager moves reach the page
 * change listener and update the strip's current page.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabStripTest {

    /**
     * Holds both the page titles and the page texts; the adapter count comes from the length of
     * this array.
     */
    private static final String[] TITLES = {"上市", "上櫃", "興櫃"};

    /**
     * A minimal adapter: each page is a TextView added to the container and also serves as its own
     * key object, so isViewFromObject is plain identity.
     */
    private static PagerAdapter adapter() {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText(TITLES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        };
    }

    /**
     * Tabs are the children of the strip's first child and are read by position.
     */
    private static TextView tab(PagerSlidingTabStrip strip, int i) {
        return (TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(i);
    }

    /** 頁籤列：依頁面標題建頁籤；點頁籤換頁並通知；翻頁時選取的頁籤跟著變。 */
    @Test
    public void tabStripFollowsAndSwitchesThePager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity);
        ViewPager pager = new ViewPager(activity);
        // Gives the pager a unique id before it is added to the layout.
        pager.setId(View.generateViewId());
        root.addView(strip, new LinearLayout.LayoutParams(480, 60));
        root.addView(pager, new LinearLayout.LayoutParams(480, 400));
        activity.setContentView(root);
        // The adapter is set before setViewPager, so the pager already has page titles when the
        // strip is bound.
        pager.setAdapter(adapter());

        final List<Integer> clicks = new ArrayList<>();
        final List<Integer> selected = new ArrayList<>();
        strip.setOnTabListener(clicks::add);
        strip.setViewPager(pager);
        // Set after setViewPager; page changes made on the pager must reach this listener through
        // the strip.
        strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        assertEquals(3, strip.getTabCount());
        assertEquals("興櫃", tab(strip, 2).getText().toString());
        // Before any input, the first tab is selected.
        assertTrue(tab(strip, 0).isSelected());

        // A tab click moves the pager to page 2, logs 2 once, and moves the selection from tab 0
        // to tab 2.
        tab(strip, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("[2]", clicks.toString());
        assertTrue(tab(strip, 2).isSelected());
        assertFalse(tab(strip, 0).isSelected());

        // The other direction: a pager change updates the strip's current page and reaches the
        // listener set on the strip.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, strip.getCurrentPage());
        assertTrue(selected.contains(1));
    }
}
