package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        View menu = drawer.setRightBehindContentView(R.layout.drateto_dialog_listview_item);

        assertTrue(drawer.isClosed());
        drawer.openRightSide();
        assertTrue(drawer.isRightSideOpened());
        assertEquals(View.VISIBLE, ((View) menu.getParent()).getVisibility());
        assertEquals(activity.findViewById(android.R.id.content), drawer.getParent());

        drawer.getChildAt(0).performClick();	// 暗處
        assertTrue(drawer.isClosed());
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
        list.setPullLoadEnable(() -> loads[0]++);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.drateto_dialog_listview_item, Arrays.asList("a", "b")));
        activity.setContentView(list);
        // header + 2 列 + footer
        View footer = list.getAdapter().getView(3, null, list);

        footer.performClick();
        footer.performClick();
        assertEquals(1, loads[0]);
        assertTrue(list.isLoadingMore());
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads[0]);

        list.stopLoadMore();
        list.disablePullLoad();
        assertEquals(View.GONE, footer.getVisibility());
        footer.performClick();
        assertEquals(2, loads[0]);
    }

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
        root.addView(list, new FrameLayout.LayoutParams(400, 800));
        activity.setContentView(root);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        final List<String> steps = new ArrayList<>();
        list.setDragListener((from, to) -> steps.add(from + ">" + to));
        list.setDropListener((from, to) -> steps.add("drop " + from + ">" + to));
        int rowHeight = list.getChildAt(0).getHeight();
        float x = 390;

        assertTrue(list.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, x, rowHeight / 2f)));
        list.onTouchEvent(event(MotionEvent.ACTION_MOVE, x, rowHeight * 2.5f));
        list.onTouchEvent(event(MotionEvent.ACTION_UP, x, rowHeight * 2.5f));

        assertEquals("[0>1, 1>2, drop 0>2]", steps.toString());
        assertFalse(list.isDragging());
    }
}
