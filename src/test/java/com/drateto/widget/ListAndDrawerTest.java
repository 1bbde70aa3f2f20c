/*
 * Checks touch-driven list and drawer widgets by driving them directly under Robolectric. It
 * covers SimpleSideDrawer open, close and toggle state, XListView's load-more footer,
 * TouchInterceptor's drag-to-reorder callbacks, and DratetoViewPagerFinance settling after an edge
 * swipe. Views are attached to a real activity, and where positions matter they are measured and
 * laid out at fixed sizes so touch coordinates map to known rows or pages. Touch sequences are
 * built by hand with MotionEvent.obtain and fed in down, move, up order; animated results are
 * awaited by advancing the main looper clock and drawing frames.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListAndDrawerTest {

    /** 側邊抽屜：右側選單蓋在畫面上，開、關、切換；點暗處關閉。 */
    @Test
    public void sideDrawerOpensAndClosesTheRightMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleSideDrawer drawer = new SimpleSideDrawer(activity);
        // The inflated menu is wrapped by the drawer; its parent is the container whose visibility
        // tracks the right side.
        View menu = drawer.setRightBehindContentView(R.layout.drateto_dialog_listview_item);

        assertTrue(drawer.isClosed());
        drawer.openRightSide();
        assertTrue(drawer.isRightSideOpened());
        assertEquals(View.VISIBLE, ((View) menu.getParent()).getVisibility());
        // The drawer ends up as a child of the activity's content frame.
        assertEquals(activity.findViewById(android.R.id.content), drawer.getParent());

        // The first child is the dark area over the page; clicking it closes the open side.
        drawer.getChildAt(0).performClick();	// 暗處
        assertTrue(drawer.isClosed());
        // From closed, toggling the left drawer opens the left side only; the right side stays
        // closed.
        drawer.toggleLeftDrawer();
        assertTrue(drawer.isLeftSideOpened());
        assertFalse(drawer.isRightSideOpened());
    }

    /** 載入更多：點清單最後的「查看更多」只通知一次，直到 stopLoadMore；沒有更多時收起。 */
    @Test
    public void xListViewLoadsMoreOnceUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        final int[] loads = {0};
        // The listener counts load requests; a one-element array is used because lambdas can only
        // capture effectively final locals.
        list.setPullLoadEnable(() -> loads[0]++);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.drateto_dialog_listview_item, Arrays.asList("a", "b")));
        activity.setContentView(list);
        // header + 2 列 + footer
        View footer = list.getAdapter().getView(3, null, list);

        // Two clicks in a row count as one request: while a load is in progress, further footer
        // clicks are ignored.
        footer.performClick();
        footer.performClick();
        assertEquals(1, loads[0]);
        assertTrue(list.isLoadingMore());
        // Clears the loading state, so the next click requests again and the count goes to 2.
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads[0]);

        list.stopLoadMore();
        list.disablePullLoad();
        // After disablePullLoad the footer is hidden and a click no longer reaches the listener,
        // leaving the count at 2.
        assertEquals(View.GONE, footer.getVisibility());
        footer.performClick();
        assertEquals(2, loads[0]);
    }

    /**
     * Builds a single-pointer event with down time and event time both set to now, and no meta
     * state.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** 拖曳排序：按右側把手往下拖兩列，逐列通知 drag，放開通知 drop(起點, 終點)。 */
    @Test
    public void touchInterceptorReportsEachStepAndTheDrop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchInterceptor list = new TouchInterceptor(activity);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.drateto_dialog_listview_item, Arrays.asList("a", "b", "c", "d")));
        FrameLayout root = new FrameLayout(activity);
        // A fixed 400 by 800 size makes touch coordinates map to known rows.
        root.addView(list, new FrameLayout.LayoutParams(400, 800));
        activity.setContentView(root);
        // Measured and laid out by hand so the rows have heights before the first touch.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        final List<String> steps = new ArrayList<>();
        list.setDragListener((from, to) -> steps.add(from + ">" + to));
        list.setDropListener((from, to) -> steps.add("drop " + from + ">" + to));
        // Every row uses the same layout, so row n spans rowHeight*n to rowHeight*(n+1).
        int rowHeight = list.getChildAt(0).getHeight();
        // Near the right edge of the 400-wide list, where the drag handle sits.
        float x = 390;

        // A down event in the middle of row 0; the intercept must claim it for a drag to start.
        assertTrue(list.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, x, rowHeight / 2f)));
        // A single move to the middle of row 2; the list reports each row crossed, 0>1 then 1>2,
        // rather than one jump.
        list.onTouchEvent(event(MotionEvent.ACTION_MOVE, x, rowHeight * 2.5f));
        // The up event reports the drop from the start row to the final row and ends the drag.
        list.onTouchEvent(event(MotionEvent.ACTION_UP, x, rowHeight * 2.5f));

        assertEquals("[0>1, 1>2, drop 0>2]", steps.toString());
        assertFalse(list.isDragging());
    }

    /** 分頁清單：在第二頁從左緣往右滑到開啟左側選單，放開後頁面回到整頁，不停在半途。 */
    @Test
    public void edgeSwipeThatOpensTheMenuLetsThePageSettle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DratetoViewPagerFinance pager = new DratetoViewPagerFinance(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(pager, new FrameLayout.LayoutParams(400, 800));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // Jumps to page 1 without animation; with 400-pixel pages this puts scrollX at 400.
        pager.setCurrentItem(1, false);
        pager.setColumnNameWidth(300);
        final int[] opened = {0};
        pager.setLeftMenuListener(new DratetoViewPagerFinance.PagerInterface() {
            @Override
            public void onOpenLeftMenu() {
                opened[0]++;
            }

            @Override
            public void onCloseLeftMenu() {
            }
        });
        // Idled so pending layout has run before scrollX is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(400, pager.getScrollX());

        long start = SystemClock.uptimeMillis();
        // Starts 10 pixels from the left edge and moves right 50 pixels per step, 150 pixels in
        // total.
        float[] xs = {10, 60, 110, 160};
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, xs[0], 100, 0));
        for (int i = 1; i < xs.length; i++) {
            // The moves are 300 ms apart, which makes this a slow drag.
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 300 * i, MotionEvent.ACTION_MOVE, xs[i], 100, 0));
        }
        // Mid-gesture the content has followed the finger to the left of page 1.
        assertTrue(pager.getScrollX() < 400);
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 300 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], 100, 0));
        // Releasing after the swipe fires onOpenLeftMenu exactly once.
        assertEquals(1, opened[0]);

        Canvas frame = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        // Advances the clock 16 ms per frame and draws, so the pager's scroller keeps progressing.
        // The loop stops as soon as scrollX is a whole multiple of 400, or after 200 frames.
        for (int i = 0; i < 200 && pager.getScrollX() % 400 != 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(frame);
        }
        // The pager has settled on a page boundary, whichever page, rather than stopping between
        // pages.
        assertEquals(0, pager.getScrollX() % 400);
    }
}
