package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

/**
 * 一頁式 (同 OnePageMenusByUseTest，每個類別只能登入一次)：第一次點底部工具列的空格開啟快捷列編輯，不拖任何格就按完成，
 * 工具列是編輯器給的那一列；「更多」在收起時看得見的下面一列，點它出現上面一列 (國內指數)，再點收起
 */
public class OnePageShortCutBarByUseTest extends ShowModeUse {

    @Test
    public void finishingTheEditorKeepsItsBarAndMoreShowsTheUpperRow() throws Exception {
        chooseShowMode("一頁式模式");
        activity.onBackPressed();
        menu("MENU_I2", "類股報價");
        ViewGroup cells = activity.findViewById(R.id.content_bottom_menu_v2);
        assertTrue(until(() -> find(cells, "快捷新增") != null, 30000) || fail(state()));
        tapWord(cells, "快捷新增");
        assertTrue(until(() -> activity.getCurrentFragment() instanceof ShortCutEditManagerV2 && activity.getCurrentFragment().isResumed(), 30000) || fail(state()));
        // 選單的格子捲得到最後一列 (證券會員專區)
        View grid = activity.getCurrentFragment().getView().findViewById(R.id.cell_layout);
        ((android.widget.ScrollView) grid.getParent()).fullScroll(View.FOCUS_DOWN);
        frames(1000);
        View last = find(grid, "證券會員專區");
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(texts(grid), last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());
        screenshot("one-page-shortcut-editor-end");
        tapWord(activity.getSupportActionBar().getCustomView(), "完成");
        assertTrue(until(() -> OnePageMenusByUseTest.cell(cells, "更多") != null, 30000) || fail(texts(cells)));
        assertTrue(texts(cells), find(cells, "快捷新增") == null && OnePageMenusByUseTest.cell(cells, "國內指數") == null);
        tapWord(OnePageMenusByUseTest.cell(cells, "更多"), "更多");
        assertTrue(until(() -> OnePageMenusByUseTest.cell(cells, "國內指數") != null && OnePageMenusByUseTest.cell(cells, "更多") != null, 30000) || fail(texts(cells)));
        screenshot("one-page-bar-more");
        tapWord(OnePageMenusByUseTest.cell(cells, "更多"), "更多");
        assertTrue(until(() -> OnePageMenusByUseTest.cell(cells, "國內指數") == null && OnePageMenusByUseTest.cell(cells, "更多") != null, 30000) || fail(texts(cells)));
    }

    /** 如使用者點 in 之中文字為 word 的格子 (包著它、可點的元件)，走 1 秒 */
    private void tapWord(View in, String word) throws Exception {
        View v = find(in, word);
        assertTrue(word + " " + state(), v != null);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        frames(1000);
    }
}
