/*
 * Drives the single-window display mode through one detail fragment: it opens the first watch-list
 * row, steps through the quote, technical-chart and best-five tabs, and moves to 8069 and back to
 * 1101 with the title-bar arrows. It then passes that same fragment to RightMenuUse for the grid
 * and right-menu checks. The helpers read the tick list two ways: from its adapter, whose rows are
 * String[], and from its drawn child views. Each check sits inside until with a 30-second limit,
 * and fail supplies the state text when the check times out.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.widget.DratetoTextView;

import org.junit.Test;


/** 單視窗模式：上方報價與走勢圖，技術圖與五檔分頁，標題列的下一檔換到 8069，之後點明細 (只列真的成交，幅度與漲跌同號，下方的即時/全部/首筆整個看得見)、五檔、技術圖仍是 8069，標題列 (名稱與 ◀/▶) 一直在，◀ 回到 1101 */
public class SingleWindowDetailByUseTest extends ShowModeUse {

    @Test
    public void singleWindowDetailShowsQuoteChartsBestFiveAndMovesOn() throws Exception {
        chooseShowMode("單視窗模式");
        Fragment detail = watchListRow(0);
        // The `detail` reference kept here is searched for every later stock, so the test counts
        // on the same fragment staying in place when the title bar switches stocks.
        assertTrue(detail.toString(), detail instanceof StockDetailFrameSingle);
        assertTrue(until(() -> quoted("1101") && trend(), 30000) || fail(state()));
        screenshot("single-detail");
        tapText("　技術圖　");
        assertTrue(until(this::kLine, 30000) || fail(state()));
        tapText("　五檔　");
        assertTrue(until(this::bestFive, 30000) || fail(state()));
        screenshot("single-best-five");
        // tapTitle waits until the title bar is visible before clicking, because the arrow keys
        // can only be tapped once they are seen.
        tapTitle("ImageRight"); // 標題列的下一檔
        assertTrue(until(() -> quoted("8069"), 30000) || fail(state()));
        for (String page : new String[]{"　明細　", "　五檔　", "　技術圖　"}) { // 換到 8069 後點各頁籤：個股頁仍是 8069
            tapText(page);
            // Each tab must show 8069 and show no 1101 anywhere in the detail view, so a view left
            // over from the previous stock makes the check fail.
            assertTrue(page, until(() -> find(detail.getView(), "8069") != null && find(detail.getView(), "1101") == null && quoted("8069") && titled("德太電子"), 30000) || fail(state()));
            if (page.equals("　明細　")) {
                assertTrue(until(this::realTicks, 30000) || fail(rows()));
                assertTrue(until(this::rangeSignedAsChange, 30000) || fail(drawnRows()));
                for (String word : new String[]{"即時", "全部", "首筆"}) { // 明細下的模式鈕：字整個看得見 (一行、放得進鈕的高)
                    TextView b = (TextView) find(detail.getView(), word);
                    assertTrue(word + " " + state(), b != null);
                    // The button text must fit on one line, and its layout height must fit inside
                    // the view's inner height: a 60-pixel button with 10 pixels of padding top and
                    // bottom leaves 40 pixels for the text.
                    assertTrue(ink(b), b.getLineCount() == 1 && b.getLayout().getHeight() <= b.getHeight() - b.getPaddingTop() - b.getPaddingBottom() && readable(b));
                }
                screenshot("single-ticks");
            }
        }
        screenshot("single-next");
        tapTitle("ImageLeft"); // 標題列的上一檔：回到 1101
        // Going back must reverse everything checked for 8069: 1101 shown, no 8069, and a title
        // containing 德泥.
        assertTrue(until(() -> find(detail.getView(), "1101") != null && find(detail.getView(), "8069") == null && quoted("1101") && titled("德泥"), 30000) || fail(state()));
        tapText("　個股分析　"); // 個股分析的格子一格一行高，第一列之下還畫出別列
        assertTrue(until(() -> RightMenuUse.gridRows(detail.getView()), 30000) || fail(RightMenuUse.grids(detail.getView()) + state()));
        screenshot("single-stock-info-grid");
        // 標題列的股名開右側選單：六個功能列在抽屜的暗底上，點各列開 1101 的頁
        RightMenuUse.drawnInOrder(RightMenuUse.open(activity));
        screenshot("single-right-menu");
        RightMenuUse.opensEachItem(activity, detail, "德泥", "single", server.received, "1101");
    }

    /** 等標題列的 tag 鍵看得見 (使用者看得見才點得到)，點它 */
    private void tapTitle(String tag) throws Exception {
        // Any name contains the empty string, so titled("") only waits for the action bar, the bar
        // view and both arrow keys to be visible.
        assertTrue(tag + " " + state(), until(() -> titled(""), 30000));
        activity.getSupportActionBar().getCustomView().findViewWithTag(tag).performClick();
        frames(2000);
    }

    /** 標題列看得見：名稱含 name，◀ 與 ▶ 都在 */
    private boolean titled(String name) {
        // All four parts must hold together: the action bar is showing, the bar and both arrow
        // tags are seen, and the TextName view contains `name`.
        View bar = activity.getSupportActionBar().getCustomView();
        return activity.getSupportActionBar().isShowing() && seen(bar) && seen(bar.findViewWithTag("ImageLeft")) && seen(bar.findViewWithTag("ImageRight"))
                && ((DratetoTextView) bar.findViewWithTag("TextName")).getText().contains(name);
    }

    /** 明細的清單 (列是 String[] 的明細) */
    private ListView ticks() {
        // The tick list is the first ListView whose adapter holds at least one item and whose
        // first item is a String[]. It returns null while no such list exists, and callers treat
        // that as not ready yet.
        for (ListView l : all(ListView.class)) if (l.getAdapter() != null && l.getAdapter().getCount() > 0 && l.getAdapter().getItem(0) instanceof String[]) return l;
        return null;
    }

    /** 明細只列真的成交：每列時間 HH:mm，單量是一筆的量 (或 NO：由總量推得)，新的在前、總量遞減不重複 */
    private boolean realTicks() {
        ListView l = ticks();
        if (l == null) return false;
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            String[] t = (String[]) l.getAdapter().getItem(i);
            // Field 0 must read like 09:05, and field 6 must be NO or one to four digits.
            if (!t[0].matches("\\d\\d:\\d\\d") || !t[6].matches("NO|\\d{1,4}")) return false;
            // Field 4 must strictly fall from each row to the next, so totals of 1500 then 1200
            // pass, while 1200 then 1200 fails as a duplicate.
            if (i > 0 && Long.parseLong(t[4]) >= Long.parseLong(((String[]) l.getAdapter().getItem(i - 1))[4])) return false;
        }
        return true;
    }

    /** 明細各列的幅度與漲跌同號 (跌時幅度是 -x.xx%)；至少一列有漲跌 */
    private boolean rangeSignedAsChange() {
        ListView l = ticks();
        int compared = 0;
        // Only the drawn child rows are read here, not the whole adapter, because the sign check
        // is about the text actually painted.
        for (int i = 0; l != null && i < l.getChildCount(); i++) {
            String change = null, range = null;
            for (String s : drawnTexts(l.getChildAt(i))) {
                // A text ending in % is taken as the range, and a signed number such as -0.35 is
                // taken as the change. If a row has several of either, the last one wins.
                if (s.endsWith("%")) range = s;
                else if (s.matches("[+-]\\d+(\\.\\d+)?")) change = s;
            }
            // A row with no signed change, such as an unchanged price, is skipped. A change of
            // +1.5 needs a range that starts with +.
            if (change == null) continue;
            if (range == null || range.charAt(0) != change.charAt(0)) return false;
            compared++;
        }
        // The check only passes once at least one row was compared, so an empty or all-unchanged
        // list keeps the wait going.
        return compared > 0;
    }

    /**
     * Builds the failure message from the drawn text of each visible row.
     */
    private String drawnRows() {
        StringBuilder b = new StringBuilder();
        ListView l = ticks();
        for (int i = 0; l != null && i < l.getChildCount(); i++) b.append(drawnTexts(l.getChildAt(i)));
        return b.toString();
    }

    /**
     * Builds the failure message from every adapter row, including rows not drawn.
     */
    private String rows() {
        StringBuilder b = new StringBuilder();
        ListView l = ticks();
        for (int i = 0; l != null && i < l.getAdapter().getCount(); i++) b.append(java.util.Arrays.toString((String[]) l.getAdapter().getItem(i)));
        return b.toString();
    }
}
