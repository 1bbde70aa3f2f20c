/*
 * Layout assertions and finger-like input for Robolectric screen tests; every position is taken in
 * window coordinates through at. cells lists the visible, non-empty TextViews in layout order.
 * head, underHead, underHeads and valueBesideLabel use that list to match row cells to column
 * headings by position. fingerTap and fingerScrollTo send MotionEvents to the root view and then
 * advance the main looper, and popped polls the latest popup window.
 */
package com.drateto.function;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/**
 * 盤後頁的版面：一列的各格並排在一條線上，各在自己的欄名下；圖整個在視窗內
 */
public final class LaidOut {

    private LaidOut() {
    }

    /** v 之下看得見且有字的 TextView，依版面順序 */
    public static List<TextView> cells(View v) {
        List<TextView> found = new ArrayList<>();
        // isShown also checks ancestors, so a hidden view returns an empty list and its whole
        // subtree is skipped.
        if (!v.isShown()) return found;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) found.add((TextView) v);
        // Walks depth-first in child index order, the order that cells(row).get(0) relies on when
        // it takes a row's first cell.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(cells(((ViewGroup) v).getChildAt(i)));
        return found;
    }

    /** 等清單畫出列，回其所在的頁 (ViewPager 的一頁；欄名在頁內找，不會找到下一頁的同名欄) */
    public static View drawnPage(AdapterView<?> rows) {
        // Advances the main looper 50 ms at a time, at most 100 times (5 s of looper time), until
        // the list has a child row, and goes on after that either way.
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View page = rows;
        while (!(page.getParent() instanceof ViewPager)) page = (View) page.getParent();
        return page;
    }

    /** v 或其上層中第一個含 id 的 (頁的鍵、欄名與清單所在) */
    public static View pageWith(View v, int id) {
        View page = v;
        while (page.findViewById(id) == null) page = (View) page.getParent();
        return page;
    }

    /** 在視窗中的位置 */
    public static Rect at(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        return new Rect(xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight());
    }

    /** root 之下 (row 之外) 看得見、字為 text 的第一個 TextView */
    public static TextView head(View root, View row, String text) {
        // Skips matches inside row, so a cell whose text equals a heading is not taken for that
        // heading.
        for (TextView t : cells(root)) if (t.getText().toString().equals(text) && !within(t, row)) return t;
        return null;
    }

    private static boolean within(View v, View row) {
        // Walks up the parent chain and stops at the first parent that is not a View, at the top
        // of the hierarchy.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p == row) return true;
        return false;
    }

    /** cell 與 row 的第一格在同一條線上，中點在欄名 head (root 之下，row 之外) 的左右之間，欄名在其上；回欄名的位置 */
    public static Rect underHead(View root, View row, TextView cell, String head) {
        TextView over = head(root, row, head);
        assertNotNull(head, over);
        Rect first = at(cells(row).get(0)), at = at(cell), h = at(over);
        // Three checks. The first cell's vertical centre must lie within cell's top and bottom.
        // Cell's horizontal centre must be strictly between the heading's left and right: a
        // heading spanning 100..300 passes a centre at 200 and fails one at 300. The heading's
        // bottom must be at or above cell's top.
        assertTrue(cell.getText() + " " + at + " on the line of " + first + ", under " + head + " " + h,
                at.top <= first.centerY() && first.centerY() <= at.bottom && at.centerX() > h.left && at.centerX() < h.right && h.bottom <= at.top);
        return h;
    }

    /**
     * row 的前幾格 (看得見、有字) 在同一條線上，第 i 格的中點在第 i 個欄名 (root 之下，row 之外) 的左右之間，欄名也在同一條線上
     */
    public static void underHeads(View root, View row, String... heads) {
        List<TextView> cells = cells(row);
        assertTrue(cells.size() + " cells for " + heads.length + " heads", cells.size() >= heads.length);
        Rect firstHead = null;
        for (int i = 0; i < heads.length; i++) {
            Rect over = underHead(root, row, cells.get(i), heads[i]);
            if (firstHead == null) firstHead = over;
            // Each heading must span the first heading's vertical centre, which keeps all headings
            // on one line.
            assertTrue(heads[i] + " " + over + " on the line of " + firstHead, over.top <= firstHead.centerY() && firstHead.centerY() <= over.bottom);
        }
    }

    /** row 畫出項目與值兩格：值在項目的右邊，同一條線上 */
    public static void valueBesideLabel(View row) {
        List<TextView> cells = cells(row);
        Rect label = at(cells.get(0)), value = at(cells.get(cells.size() - 1));
        // Requires exactly two visible text cells. The value may touch the label but not overlap
        // it, and its vertical centre must lie within the label.
        assertTrue(cells.size() + " cells, " + label + " " + value, cells.size() == 2 && value.left >= label.right
                && label.top <= value.centerY() && value.centerY() <= label.bottom);
    }

    /** v 整個在視窗之內 */
    public static void onScreen(View v) {
        assertTrue(v + " " + at(v), v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && whole(v));
    }

    /** 手指點 v：v 整個在畫面上，在它畫出的位置 (它的視窗座標) 按下、放開，畫面走 300 ms (清單列按下的顯示時間過後才算點選) */
    public static void fingerTap(View v) {
        onScreen(v);
        Rect r = at(v);
        long now = android.os.SystemClock.uptimeMillis();
        // DOWN and UP go to the same centre point, with UP 50 ms later in event time, so the
        // gesture reads as a tap and not a drag.
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** 手指在 v 所在的 (v 之上的) 捲動框上慢慢往上推、停住再放開 (不甩動)，直到 v 整個看得見 (最多 10 次) */
    public static void fingerScrollTo(View v) {
        View box = (View) v.getParent();
        while (!(box instanceof android.widget.ScrollView)) box = (View) box.getParent();
        for (int i = 0; i < 10 && !whole(v); i++) {
            Rect r = at(box);
            // Drags from 75% to 25% of the box height. For an 800 px box at top 0 that is y 600 to
            // 200, 40 px per move step.
            float x = r.exactCenterX(), from = r.top + r.height() * 0.75f, to = r.top + r.height() * 0.25f;
            long now = android.os.SystemClock.uptimeMillis();
            for (int step = 0; step <= 12; step++) {
                int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : step == 12 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                // Steps 1 to 10 move the finger. min(step, 10) keeps steps 11 and 12 at the end
                // point, and their extra 500 ms delay brings the release velocity near zero, so
                // the box does not fling.
                float y = from + (to - from) * Math.min(step, 10) / 10f;
                box.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + step * 50L + (step > 10 ? 500 : 0), action, x, y, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        onScreen(v);
    }

    private static boolean whole(View v) {
        Rect shown = new Rect();
        // Equal visible and full sizes mean no part of v is clipped; getGlobalVisibleRect returns
        // false when none of v is visible.
        return v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight();
    }

    /** 等畫面上方彈出的主動回報 (帶市場別的委託、成交回報；下單的回覆也在這裡彈出，沒有市場別，不算) 中 is 認得的一則 (時間前進 50 ms 一次、彈出視窗畫出，其換頁動畫走完，排隊的回報依序換上)，至多 60 秒；沒有則 null */
    public static com.drateto.securities.message.ActivePopMsgContentView popped(java.util.function.Predicate<com.drateto.securities.message.ActivePopMsgContentView> is) throws InterruptedException {
        // Uses a 60 s real-time limit; each round advances the looper 50 ms and sleeps 50 ms.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            android.widget.PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Skips the round until a popup is showing and its root has been laid out with a
            // width.
            if (pop == null || !pop.isShowing() || pop.getContentView().getRootView().getWidth() == 0) continue;
            View root = pop.getContentView().getRootView();
            // Drawing into a throwaway bitmap runs the popup's draw pass, so the flipper's page
            // animations advance.
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            View shown = pop.getContentView() instanceof android.widget.ViewFlipper ? ((android.widget.ViewFlipper) pop.getContentView()).getCurrentView() : null;
            // Only the ViewFlipper's current child counts, and requiring a non-empty market type
            // leaves out order replies.
            if (shown instanceof com.drateto.securities.message.ActivePopMsgContentView && !android.text.TextUtils.isEmpty(((com.drateto.securities.message.ActivePopMsgContentView) shown).getMarketType()) && is.test((com.drateto.securities.message.ActivePopMsgContentView) shown)) return (com.drateto.securities.message.ActivePopMsgContentView) shown;
        }
        return null;
    }
}
