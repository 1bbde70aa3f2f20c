/*
 * Walks one stock through the one-page detail screen StockDetailFrameV3 with helpers inherited
 * from ShowModeUse. It opens the first watch-list row, waits for quote, trend and best-five data
 * for 1101, then taps the technical-chart, price-volume, basic-data and note tabs in turn,
 * checking text sizing and saving screenshots. A note written in Public_Note_Add must appear back
 * on the same detail fragment instance. The test then adds a 1101 alert through
 * OnePageDetailTest.addAlertByFinger and switches to 8069 through its stock tab. Each step waits
 * with until before reading views, because the data and screen changes arrive asynchronously.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

/** 一頁式模式：報價、走勢圖與五檔，技術圖分頁畫出 K 線 (頻率鍵的字看得清)，警示通知以手指新增 1101 的條件，點個股列的 8069 換股並查它的報價 */
public class OnePageTechniqueByUseTest extends ShowModeUse {

    @Test
    public void onePageDetailShowsQuoteChartsBestFiveAndMovesOn() throws Exception {
        chooseShowMode("一頁式模式");
        // Kept final so the note step can later check, by identity, that the app returned to this
        // very fragment.
        final Fragment detail = watchListRow(0);
        assertTrue(detail.toString(), detail instanceof StockDetailFrameV3);
        // Waits until the quote for 1101, the trend chart and the best-five book are all present
        // before any tab is touched.
        assertTrue(until(() -> quoted("1101") && trend() && bestFive(), 30000) || fail(state()));
        tapText("技術圖");
        assertTrue(until(this::kLine, 30000) || fail(state()));
        // 技術圖的頻率鍵：日線、週線、月線 (不還原的 K 線) 以看得清的字高畫在鍵內
        for (String name : new String[]{"日線", "週線", "月線"}) {
            TextView key = (TextView) find(detail.getView(), name);
            // The threshold is 10 dp in pixels, for example 20 px at density 2; a key also fails
            // if its label wraps to a second line.
            assertTrue(name, key != null && key.getTextSize() >= 10 * key.getResources().getDisplayMetrics().density && key.getLineCount() == 1);
        }
        screenshot("one-page-k-line");
        // 分價量分頁：壓力、現價、支撐各一行，價與量畫在替身的分價量的長條旁
        tapText("分價量");
        assertTrue(until(() -> find(detail.getView(), "現價") != null && seen(detail.getView().findViewById(R.id.MinutePriceView)), 30000) || fail(state()));
        View bars = detail.getView().findViewById(R.id.MinutePriceView);
        // With immediate set to true the rectangle is scrolled into view at once, and frames(1000)
        // lets it draw before the screenshot.
        bars.requestRectangleOnScreen(new android.graphics.Rect(0, 0, bars.getWidth(), bars.getHeight()), true);
        frames(1000);
        screenshot("one-page-deal-vol");
        // 基本資料分頁：個股診斷、財務、同類股的字整個畫在 66 px 高的頁籤列裡
        tapText("基本資料");
        assertTrue(until(() -> find(detail.getView(), "同類股") != null, 30000) || fail(state()));
        for (String name : new String[]{"個股診斷", "財務", "同類股"}) {
            TextView key = (TextView) find(detail.getView(), name);
            // The text layout must fit in the view minus its padding; for a 66 px tab with 10 px
            // padding top and bottom, the layout may be at most 46 px high.
            assertTrue(name + " " + key.getLineCount() + " lines in " + key.getHeight(), key.getLineCount() == 1
                    && key.getLayout().getHeight() <= key.getHeight() - key.getTotalPaddingTop() - key.getTotalPaddingBottom());
        }
        // The parent of the 財務 key is taken as the tab row that is scrolled into view.
        View keys = (View) find(detail.getView(), "財務").getParent();
        keys.requestRectangleOnScreen(new android.graphics.Rect(0, 0, keys.getWidth(), keys.getHeight()), true);
        frames(1000);
        screenshot("one-page-finance-analysis");
        // 筆記分頁：新增開啟寫筆記的畫面；寫下一則按完成，回到個股頁，筆記列出它
        tapText("筆記");
        assertTrue(until(() -> find(detail.getView(), "筆記本") != null, 30000) || fail(state()));
        tapText("新增");
        assertTrue(until(() -> activity.getCurrentFragment() instanceof Public_Note_Add && activity.getCurrentFragment().isResumed(), 30000) || fail(state()));
        final android.widget.EditText note = activity.getCurrentFragment().getView().findViewById(R.id.edit_content);
        note.requestFocus();
        note.setText("德泥法說會後再看");
        frames(1000);
        screenshot("one-page-note-add");
        View done = find(activity.getSupportActionBar().getCustomView(), "完成");
        assertTrue(state(), done != null);
        done.performClick();
        // Requires the same detail instance to be current and resumed again, with the new note
        // listed on it.
        assertTrue(until(() -> activity.getCurrentFragment() == detail && detail.isResumed() && find(detail.getView(), "德泥法說會後再看") != null, 30000) || fail(state()));
        View written = find(detail.getView(), "德泥法說會後再看");
        written.requestRectangleOnScreen(new android.graphics.Rect(0, 0, written.getWidth(), written.getHeight()), true);
        frames(1000);
        screenshot("one-page-note-listed");
        // 第四區的警示通知：手指點新增、選成交價大於等於、輸入 48、加入：替身存下 1101 的條件，區內清單列出它
        View tabs4 = detail.getView().findViewById(R.id.tabs4);
        tabs4.requestRectangleOnScreen(new android.graphics.Rect(0, 0, tabs4.getWidth(), tabs4.getHeight()), true);
        tapWord(tabs4, "警示通知");
        // A one-element array lets the lambda store the button it finds for use after the wait.
        final View[] add = new View[1];
        assertTrue(until(() -> (add[0] = detail.getView().findViewWithTag("BtnAdd")) != null && add[0].isShown(), 30000) || fail(state()));
        // The alert area is the parent of the view tagged ViewShowAlert; it is scrolled into view
        // before the finger steps.
        View alert = (View) detail.getView().findViewWithTag("ViewShowAlert").getParent();
        alert.requestRectangleOnScreen(new android.graphics.Rect(0, 0, alert.getWidth(), alert.getHeight()), true);
        frames(500);
        // Hands the add button and the test's state folder root to the shared helper along with
        // the code and price to enter.
        com.dorteren.OnePageDetailTest.addAlertByFinger(activity, detail, add[0], state.getRoot(), "1101", "48", "-1101");
        // 個股列的 8069 頁籤 (頁籤寫建立當時的名稱：已查得的寫德太電子，否則是代碼 8069)：換到 8069，查它的報價，標題換成替身的名稱
        final View decor = activity.getWindow().getDecorView();
        // The tab may show either the name or the bare code depending on whether the name had been
        // fetched when it was built, so either text is accepted, with a 60 s limit.
        assertTrue(until(() -> find(decor, "德太電子") != null || find(decor, "8069") != null, 60000) || fail(state()));
        tapText(find(decor, "德太電子") != null ? "德太電子" : "8069");
        // The title must contain the new name, the stock pager must be on page 1, and 8069's
        // quote, K line and book must all be ready.
        assertTrue(until(() -> texts(activity.getSupportActionBar().getCustomView()).contains("德太電子")
                && ((ViewPager) detail.getView().findViewById(R.id.viewpager_list)).getCurrentItem() == 1
                && quoted("8069") && kLine() && bestFive(), 30000) || fail(state()));
        screenshot("one-page-next");
    }
}
