/*
 * Drives the default double-window stock page from the first watch-list row and checks that what a
 * user reads is drawn and readable. The test opens 1101 and its technical chart, toggles the
 * chart's extra frequency row with taps, and opens the full-screen chart from that row and comes
 * back. It then checks that the four chart buttons do not touch, opens the analysis sub-tabs,
 * moves to 8069 with the action bar's right key, and walks the detail, five-level and chart tabs.
 * Each wait uses until with a timeout and falls back to fail(state()). The newestTotal and
 * quotedVolume helpers read drawn text for the tick-detail check.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.finance.chart.ChartView;

import org.junit.Test;

/**
 * 雙視窗模式 (預設)：未選的頁籤看得見它的字，技術圖的頻率鈕 (1分…月線，點主圖疊上的另一列也是) 在畫面內排成一列、字看得清，查價、設定、全螢幕、旋轉各自分開，五檔夠大，K 線畫出，個股分析的分頁 (籌碼分析、財務分析、基本分析) 未點之前字看得清，標題列的下一檔換到 8069，
 * 之後點明細、五檔、技術圖仍是 8069；明細再點一次展開下半，即時/全部/首筆在畫面內、字看得清；
 * 技術圖上手指點主圖，疊上的頻率列末端的全圖鍵整個在畫面上、字看得清，點它開全螢幕技術圖，返回回到雙視窗
 */
public class DoubleWindowReadableByUseTest extends ShowModeUse {

    @Test
    public void doubleWindowDetailIsReadableAndMovesOn() throws Exception {
        Fragment detail = watchListRow(0);
        assertTrue(detail.toString(), detail instanceof StockDetailFrameDouble);
        // Java's || evaluates fail(state()) only when until returns false after its 30000 ms wait,
        // so the screen state is gathered only for a failed run; all three conditions must hold on
        // the same poll.
        assertTrue(until(() -> quoted("1101") && trend() && bestFive(), 30000) || fail(state()));
        View tab = find(detail.getView(), "技術圖");
        assertNotNull(tab);
        // Before it is tapped, the unselected tab is expected to report exactly two colours from
        // colours(tab).
        assertEquals("the unselected tab's word is drawn", 2, colours(tab));
        tapText("技術圖");
        assertTrue(until(this::kLine, 30000) || fail(state()));
        // Before any chart tap exactly one frequency row is counted; the taps below move that
        // count to 2 and back.
        assertEquals("the frequency keys 1分…月線", 1, frequencyRows());
        ChartView chart = null;
        // Keeps the last ChartView whose id is chart_main; if none has that id, chart stays null
        // and the dispatch below throws.
        for (ChartView c : all(ChartView.class)) if (c.getId() == R.id.chart_main) chart = c;
        // A tap is built by hand from an ACTION_DOWN at event time 0 and an ACTION_UP at 50 ms,
        // both at one third of the width and half the height, and is sent to the chart directly.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() / 3f, chart.getHeight() / 2f, 0)); // 點主圖：疊上另一列頻率鈕
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, chart.getWidth() / 3f, chart.getHeight() / 2f, 0));
        frames(1000);
        assertEquals("the chart's tap shows the other frequency row", 2, frequencyRows());
        screenshot("double-k-line-frequencies");
        // The same tap again hides the extra row, so the fingerTap below starts from one row and
        // brings it back to two.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() / 3f, chart.getHeight() / 2f, 0)); // 再點一次收起
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, chart.getWidth() / 3f, chart.getHeight() / 2f, 0));
        frames(1000);
        // 手指點主圖疊上的頻率列末端有全圖鍵 (整個在畫面上、字看得清)；點它收起這列、開 1101 的全螢幕技術圖，返回回到雙視窗
        LaidOut.fingerTap(chart);
        frames(1000);
        assertEquals("the chart's tap shows the other frequency row", 2, frequencyRows());
        // Both views are looked up in the detail fragment's own view tree; row is kept so the test
        // can check that tapping full hides it.
        TextView full = detail.getView().findViewById(R.id.btnZoomToFullStage2);
        View row = detail.getView().findViewById(R.id.frequencySelectLayoutStage2);
        LaidOut.onScreen(full);
        // The key must read exactly the two-character label on a single line and pass readable;
        // ink(full) is only the assertion message.
        assertTrue(ink(full), "全圖".contentEquals(full.getText()) && full.getLineCount() == 1 && readable(full));
        screenshot("double-k-line-full-key");
        LaidOut.fingerTap(full);
        // Tapping the full key hides the stage-two frequency row before the full-screen chart is
        // checked.
        assertEquals(View.GONE, row.getVisibility());
        // The full-screen chart counts as open only when the current fragment is a
        // TechniqueDiagram, a K line is drawn and state() holds the first stock's name between
        // bars.
        assertTrue(until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && kLine() && state().contains("|德泥|"), 30000) || fail(state()));
        screenshot("double-full-chart");
        activity.onBackPressed();
        // Back must return to the very same detail fragment instance, compared with ==, still
        // quoting 1101 with its K line.
        assertTrue(until(() -> activity.getCurrentFragment() == detail && quoted("1101") && kLine(), 30000) || fail(state()));
        String[] buttons = {"查價", "設定", "全螢幕", "旋轉"};
        // Checks the buttons pairwise in order, three comparisons for four buttons: the left one's
        // right edge, x plus width in window coordinates, must be strictly less than the right
        // one's x, so buttons that touch (edge equal to x) fail.
        for (int i = 1; i < buttons.length; i++) {
            View left = find(detail.getView(), buttons[i - 1]), right = find(detail.getView(), buttons[i]);
            int[] a = new int[2], b = new int[2];
            left.getLocationInWindow(a);
            right.getLocationInWindow(b);
            assertTrue(buttons[i - 1] + " apart from " + buttons[i], a[0] + left.getWidth() < b[0]);
        }
        screenshot("double-k-line");
        // 個股分析頁的分頁列 (籌碼分析、財務分析、基本分析)：未點之前三個都看得清
        tapText("個股分析");
        for (String group : new String[]{"籌碼分析", "財務分析", "基本分析"}) {
            // Each sub-tab name is awaited separately because the analysis page may add its tabs
            // after the tap; seen and readable must both hold.
            assertTrue(group + " " + state(), until(() -> find(detail.getView(), group) != null, 30000));
            TextView t = (TextView) find(detail.getView(), group);
            assertTrue(ink(t), seen(t) && readable(t));
        }
        screenshot("double-stock-info-menu");
        // The action bar's custom view holds the key tagged ImageRight, and clicking it moves the
        // page from 1101 to 8069.
        activity.getSupportActionBar().getCustomView().findViewWithTag("ImageRight").performClick();
        frames(2000);
        assertTrue(until(() -> quoted("8069"), 30000) || fail(state()));
        for (String page : new String[]{"明細", "五檔", "技術圖"}) { // 換到 8069 後點各頁籤：個股頁仍是 8069
            tapText(page);
            // For each tab the page must show 8069 and no 1101 anywhere in the detail view, so a
            // tab that reopens with the previous stock fails.
            assertTrue(page, until(() -> find(detail.getView(), "8069") != null && find(detail.getView(), "1101") == null && quoted("8069"), 30000) || fail(state()));
            if (page.equals("明細")) {
                screenshot("double-ticks");
                // 開著的明細收進替身之後的成交：最新一列的總量離開開頁時的值，跟上報價的總量
                assertTrue(state(), until(() -> !newestTotal().isEmpty(), 30000));
                String opened = newestTotal();
                // Passes only once the newest row's total has both changed from the baseline and
                // equals the quoted volume, both without commas; for example, a quote of 12,345
                // must meet a row total of 12,345, both read as 12345.
                assertTrue(opened + " / " + quotedVolume() + " " + state(), until(() -> !newestTotal().equals(opened) && newestTotal().equals(quotedVolume()), 45000));
                screenshot("double-ticks-later");
                // 上下分割時明細不列即時/全部/首筆 (TransactionDetail：視窗狀態 2 收起這列並用即時)；再點選中的明細頁籤展開下半，這列在畫面內
                tapText("明細");
                for (String word : new String[]{"即時", "全部", "首筆"}) {
                    assertTrue(word + " " + state(), until(() -> find(detail.getView(), word) != null, 30000));
                    TextView b = (TextView) find(detail.getView(), word);
                    Rect shown = new Rect();
                    // The word is fully on screen only when getGlobalVisibleRect succeeds and the
                    // visible rectangle is exactly as tall and wide as the view; the text layout
                    // must also fit on one line within the height left after top and bottom
                    // padding.
                    assertTrue(ink(b) + " shown " + shown, b.getGlobalVisibleRect(shown) && shown.height() == b.getHeight() && shown.width() == b.getWidth()
                            && b.getLineCount() == 1 && b.getLayout().getHeight() <= b.getHeight() - b.getPaddingTop() - b.getPaddingBottom() && readable(b));
                }
                screenshot("double-ticks-expanded");
                tapText("明細"); // 再點一次回到上下分割
            }
        }
    }

    /** 明細清單畫出的第一列 (最新一筆) 的最後一格：總量 */
    private String newestTotal() {
        // Scans every ListView and uses the first whose adapter has at least one item, a String[]
        // first item and at least one drawn child, taking child 0 as the newest row.
        for (android.widget.ListView l : all(android.widget.ListView.class))
            if (l.getAdapter() != null && l.getAdapter().getCount() > 0 && l.getAdapter().getItem(0) instanceof String[] && l.getChildCount() > 0) {
                java.util.List<String> cells = drawnTexts(l.getChildAt(0));
                // The last drawn cell is the total; commas are stripped so 1,234 becomes 1234, and
                // a row with no drawn text gives an empty string.
                return cells.isEmpty() ? "" : cells.get(cells.size() - 1).replace(",", "");
            }
        // Empty when no list qualifies, which is a different fallback from quotedVolume's.
        return "";
    }

    /** 上方報價畫出的 8069 總量 */
    private String quotedVolume() {
        // Only a VOLUME field bound to stock 8069 that is visible on screen and has drawn text
        // counts.
        for (com.drateto.widget.DratetoTextView t : all(com.drateto.widget.DratetoTextView.class))
            if ("VOLUME".equals(t.getStkItemKey()) && t.getStkItem() != null && "8069".equals(t.getStkItem().code) && t.getGlobalVisibleRect(new Rect()) && !drawnTexts(t).isEmpty())
                return drawnTexts(t).get(0).replace(",", "");
        // The fallback is ? rather than empty, so when neither value can be read, newestTotal's
        // empty string never equals it in the comparison.
        return "?";
    }
}
