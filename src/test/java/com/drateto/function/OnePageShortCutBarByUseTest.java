/*
 * Drives the one-page show mode's bottom toolbar with synthetic touches on the activity inherited
 * from ShowModeUse. The single test first taps the empty 快捷新增 cell to open ShortCutEditManagerV2,
 * checks the group popup and the scrollable menu grid, then finishes and toggles 更多. It then
 * reopens the editor from the toolbar that the first finish left, and drags cells between the
 * toolbar and the menu. drag and touch build MotionEvents in window coordinates and dispatch them
 * to the decor view, pausing with frames so the app's long-press and layout timers get to run.
 * names and wholeIn only read views, for assertion messages and clipping checks.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

/**
 * 一頁式 (同 OnePageMenusByUseTest，每個類別只能登入一次)：第一次點底部工具列的空格開啟快捷列編輯，點自選清單彈出它的群組，
 * 選單的格子捲得到最後一格；不拖任何格就按完成，工具列是編輯器給的那一列；「更多」在收起時看得見的下面一列，點它出現上面一列 (國內指數)，再點收起。
 * 那一列留著空格 (快捷新增)：點它再開啟編輯，工具列的一格拖到選單上就空了，選單的一項放在一格的中間就落在那一格，完成後工具列照樣
 */
public class OnePageShortCutBarByUseTest extends ShowModeUse {

    @Test
    public void finishingTheEditorKeepsItsBarAndMoreShowsTheUpperRow() throws Exception {
        chooseShowMode("一頁式模式");
        activity.onBackPressed();
        menu("MENU_I2", "類股報價");
        ViewGroup cells = activity.findViewById(R.id.content_bottom_menu_v2);
        // until polls for up to 30000 ms, and the right side of || runs only when it returns
        // false, so the failure message carries state() only on a timeout.
        assertTrue(until(() -> find(cells, "快捷新增") != null, 30000) || fail(state()));
        tapWord(cells, "快捷新增");
        // The editor must be resumed, not merely current, before its view is read below.
        assertTrue(until(() -> activity.getCurrentFragment() instanceof ShortCutEditManagerV2 && activity.getCurrentFragment().isResumed(), 30000) || fail(state()));
        // 點自選清單彈出它的群組 (第一個是自選群組一)，關掉
        View grid = activity.getCurrentFragment().getView().findViewById(R.id.cell_layout);
        // A real touch sequence is used here instead of performClick, so the grid's own touch
        // handling decides what opens.
        touch(find(grid, "自選清單"));
        View popup = activity.getCurrentFragment().getView().findViewById(R.id.popupView);
        // The popup is looked up once and may not be visible yet; the wait requires both the popup
        // and its 自選群組一 cell to be seen.
        assertTrue(until(() -> seen(popup) && seen(find(popup.findViewById(R.id.cell_layout_2), "自選群組一")), 30000) || fail(texts(popup)));
        // 每個群組格都有名稱 (海期群組在雲端自選之後)，名稱整個在格子裡
        ViewGroup groups = popup.findViewById(R.id.cell_layout_2);
        for (int i = 0; i < groups.getChildCount(); i++) wholeIn(groups.getChildAt(i).findViewById(R.id.text));
        assertTrue(texts(popup), find(groups, "海期自選二") != null);
        screenshot("one-page-shortcut-groups");
        popup.findViewById(R.id.short_cut_edit_popup_colse).performClick();
        // 選單的格子捲得到最後一列 (證券會員專區)
        ((android.widget.ScrollView) grid.getParent()).fullScroll(View.FOCUS_DOWN);
        frames(1000);
        View last = find(grid, "證券會員專區");
        android.graphics.Rect shown = new android.graphics.Rect();
        // The visible rect height equals the full height only when the last row is not clipped by
        // the scroll viewport.
        assertTrue(texts(grid), last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());
        wholeIn(last);
        screenshot("one-page-shortcut-editor-end");
        tapWord(activity.getSupportActionBar().getCustomView(), "完成");
        assertTrue(until(() -> OnePageMenusByUseTest.cell(cells, "更多") != null, 30000) || fail(texts(cells)));
        // In the collapsed state the empty 快捷新增 cell is present and the upper row's 國内指數 is not.
        assertTrue(texts(cells), OnePageMenusByUseTest.cell(cells, "快捷新增") != null && OnePageMenusByUseTest.cell(cells, "國內指數") == null);
        tapWord(OnePageMenusByUseTest.cell(cells, "更多"), "更多");
        assertTrue(until(() -> OnePageMenusByUseTest.cell(cells, "國內指數") != null && OnePageMenusByUseTest.cell(cells, "更多") != null, 30000) || fail(texts(cells)));
        screenshot("one-page-bar-more");
        tapWord(OnePageMenusByUseTest.cell(cells, "更多"), "更多");
        // A second tap on 更多 collapses the bar again, while 更多 itself stays.
        assertTrue(until(() -> OnePageMenusByUseTest.cell(cells, "國內指數") == null && OnePageMenusByUseTest.cell(cells, "更多") != null, 30000) || fail(texts(cells)));

        // 完成之後工具列留著空格 (快捷新增)：點它再開啟快捷列編輯
        tapWord(OnePageMenusByUseTest.cell(cells, "快捷新增"), "快捷新增");
        assertTrue(until(() -> activity.getCurrentFragment() instanceof ShortCutEditManagerV2 && activity.getCurrentFragment().isResumed(), 30000) || fail(state()));
        View editor = activity.getCurrentFragment().getView();
        ViewGroup bar = editor.findViewById(R.id.main_cell_toolbar);
        View menuGrid = editor.findViewById(R.id.cell_layout);
        // 長按工具列的市場新聞拖到下面的選單放開：程式不停，它的格子空了
        View news = OnePageMenusByUseTest.cell(bar, "市場新聞");
        assertTrue(names(bar), news != null);
        drag(news, find(menuGrid, "類股報價"), 0.5f);
        assertTrue(until(() -> activity.getCurrentFragment() instanceof ShortCutEditManagerV2 && find(bar, "市場新聞") == null, 30000) || fail(names(bar)));
        // find(news, "") matches a child whose text is empty, which is how the emptied cell is
        // recognised.
        assertTrue(names(bar), bar.indexOfChild(news) == 6 && find(news, "") != null && find(bar, "系統設定") != null);
        // 選單的盤後資訊拖到系統設定那格的中間放開：它落在那一格 (不是第一格)
        View setting = OnePageMenusByUseTest.cell(bar, "系統設定");
        drag(find(menuGrid, "盤後資訊"), setting, 0.5f);
        assertTrue(until(() -> find(setting, "盤後資訊") != null, 30000) || fail(names(bar)));
        // Child 0 still holding 國內指數 shows the drop went into the targeted cell rather than the
        // first one.
        assertTrue(names(bar), find(bar.getChildAt(0), "國內指數") != null && find(bar, "系統設定") == null && find(bar, "市場新聞") == null);
        screenshot("one-page-shortcut-editor-dropped");
        // 完成後收起的工具列：國際資訊、空格、盤後資訊、空格、更多
        tapWord(activity.getSupportActionBar().getCustomView(), "完成");
        assertTrue(until(() -> OnePageMenusByUseTest.cell(cells, "盤後資訊") != null, 30000) || fail(names(cells)));
        // After finishing, the collapsed bar must read empty, 盤後資訊, empty at children 6, 7 and 8.
        assertTrue(names(cells), cells.indexOfChild(OnePageMenusByUseTest.cell(cells, "盤後資訊")) == 7 && OnePageMenusByUseTest.cell(cells, "市場新聞") == null
                && find(cells.getChildAt(6), "快捷新增") != null && find(cells.getChildAt(8), "快捷新增") != null);
        screenshot("one-page-bar-edited");
    }

    /** 如使用者：按住 from 過了長按的時間，拖到 to 之內橫向 fx 處 (0.5 為中間)，放開 */
    private void drag(View from, View to, float fx) throws Exception {
        // Window coordinates of both views; every event below is placed relative to these, not to
        // screen or parent coordinates.
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        View decor = activity.getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        // Presses at the centre of from; the later events reuse down as their downTime so they
        // form one gesture.
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, a[0] + from.getWidth() / 2f, a[1] + from.getHeight() / 2f, 0));
        // Holding a full second without moving lets the view's long-press timeout fire before any
        // move.
        frames(1000);
        for (int step = 1; step <= 4; step++) { // 先移到半路，再到 to 停一下後放開
            // f is 0.5 on step 1 and 1 on steps 2 to 4: halfway, then at the target, a repeated
            // move there as a pause, then ACTION_UP at the target.
            float f = Math.min(step / 2f, 1);
            // Target x is to's left plus fx of its width, and target y is its vertical centre; for
            // from centred at (50,50) and to at (200,400) sized 100x60 with fx 0.5, step 1 lands
            // at (150,240) and the rest at (250,430).
            decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), step == 4 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE,
                    a[0] + from.getWidth() / 2f + (b[0] + to.getWidth() * fx - a[0] - from.getWidth() / 2f) * f, a[1] + from.getHeight() / 2f + (b[1] + to.getHeight() / 2f - a[1] - from.getHeight() / 2f) * f, 0));
            frames(300);
        }
    }

    /** 工具列 bar 各格的名稱 (失敗時的說明) */
    private static String names(ViewGroup bar) {
        StringBuilder b = new StringBuilder();
        // Reads the first ten children, each expected to hold a DratetoTextView with id text,
        // giving a message such as "0:國內指數 1:... ".
        for (int i = 0; i < 10; i++) b.append(i).append(':').append(((com.drateto.widget.DratetoTextView) bar.getChildAt(i).findViewById(R.id.text)).getText()).append(' ');
        return b.toString();
    }

    /** 格子的名稱 name 有字、整個畫在它的格子裡 (不被格子的右緣切掉) */
    private static void wholeIn(View name) {
        String text = ((com.drateto.widget.DratetoTextView) name).getText();
        // getRight is relative to the parent, so comparing it with the parent's width checks the
        // label isn't cut off at the right edge.
        assertTrue(text + " " + name.getRight() + " in " + ((View) name.getParent()).getWidth(), !text.isEmpty() && name.getRight() <= ((View) name.getParent()).getWidth());
    }

    /** 如使用者的手指按下、放開 v 的中間 */
    private void touch(View v) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long down = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        frames(1000);
    }
}
