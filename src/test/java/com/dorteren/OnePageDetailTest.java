/*
 * Drives the one-page stock detail screen in a signed-in session. The test opens the first
 * watchlist row and checks the quote row, the chart and order-book tabs, and the alert area. It
 * then opens the right-hand drawer and uses its rows and its search, through the private helpers
 * rangeKeys and byType, to reach other detail pages. The helpers depend on the drawer or popup
 * left showing by the step before them, so the call order in the test matters. The helper drawn
 * steps the main looper until a condition holds. The static view-tree searches return the first
 * match in depth-first order. addAlertByFinger is public and static so other tests can add an
 * alert the same way.
 */
package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drateto.function.LaidOut;
import com.drateto.function.R;
import com.drateto.function.StockDetailFrameV3;
import com.drateto.variable.object.CommonInfo;
import com.drateto.widget.DiagramChart;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SimpleSideDrawer;

import org.junit.Test;

import java.time.Duration;

/** 一頁式模式 (顯示模式 3) 的使用者：自選清單點一列，一頁式個股頁在標題列下顯示報價、走勢圖、五檔與明細 (替身的資料) */
public class OnePageDetailTest extends SignedInUse {

    /**
     * The detail page checked below comes up as StockDetailFrameV3 under the
     * SHOW_MODE_MULTIPLE_WINDOW constant, so this hook hands that mode to the shared signed-in
     * setup.
     */
    @Override
    protected int chosenMode() {
        return CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
    }

    @Test
    public void onePageDetailShowsTheQuoteBelowItsBar() throws Exception {
        Fragment detail = detailFromList(0);
        assertTrue(detail.toString(), detail instanceof StockDetailFrameV3);
        // 報價列 (替身 2330 的成交價，隨替身的撮合變動)、走勢圖與五檔、明細的分頁在標題列之下看得見
        ViewGroup quote = detail.getView().findViewById(R.id.viewpager_list);
        // The first child of the first row of viewpager_list is cast to DratetoTextView, so a
        // different quote-row layout fails here with a ClassCastException before any assertion
        // runs.
        DratetoTextView first = (DratetoTextView) ((ViewGroup) quote.getChildAt(0)).getChildAt(0);
        // The deal field must be digits and dots only, so parseDouble cannot throw inside the
        // wait. It must also lie within 58 of 580, a band of 522 to 638. For example, a deal of
        // "601.5" passes, because |601.5 - 580| = 21.5.
        assertTrue(seen(), until(() -> seen().contains("走勢圖|技術圖|") && seen().contains("RTDiagramChart") && seen().contains("五檔|詳細報價|")
                && "DEAL".equals(first.getStkItemKey()) && first.getStkItem().deal != null && first.getStkItem().deal.matches("[0-9.]+")
                && Math.abs(Double.parseDouble(first.getStkItem().deal) - 580) <= 58)); // 替身 2330 昨收 580，成交價在漲跌停內
        // Checked after the wait because the pager is only measured once the quote data has
        // arrived; a zero height would mean the bar still covers it.
        assertTrue(quote.isShown() && quote.getHeight() > 0);
        screenshot("one-page-detail.png");
        // 第四區的警示通知：警示條件列與刪除、新增鍵在畫面上 (報價列只有字高)
        final View tabs4 = detail.getView().findViewById(R.id.tabs4);
        // Scrolls the fourth area fully into view with immediate=true, so findText can reach its
        // tab row before the tab is clicked.
        tabs4.requestRectangleOnScreen(new Rect(0, 0, tabs4.getWidth(), tabs4.getHeight()), true);
        assertTrue(tabs4.isShown() + " " + tabs4.getHeight() + " " + seen(), until(() -> AppStartTest.findText(tabs4, "警示通知") != null));
        AppStartTest.findText(tabs4, "警示通知").performClick();
        // A one-element array lets the lambda store the view it finds, since lambdas may only
        // capture effectively final locals; the same pattern recurs below for menu, page, found
        // and other.
        final View[] add = new View[1];
        assertTrue(seen(), until(() -> (add[0] = detail.getView().findViewWithTag("BtnAdd")) != null && add[0].isShown()));
        // The parent of the ViewShowAlert view holds the condition header and the delete and add
        // keys. It is scrolled on screen, and the looper then runs 500 ms so the scroll settles
        // before the screenshot and the on-screen checks.
        View alert = (View) detail.getView().findViewWithTag("ViewShowAlert").getParent();
        alert.requestRectangleOnScreen(new Rect(0, 0, alert.getWidth(), alert.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screenshot("one-page-alert.png");
        for (String key : new String[]{"警示條件", "刪除", "新增"}) LaidOut.onScreen(AppStartTest.findText(alert, key));
        // An empty name keeps the helper's screenshot names unsuffixed, e.g.
        // "one-page-alert-add-panel.png"; the alert is for 2330 at 600.
        addAlertByFinger(activity, detail, add[0], state.getRoot(), "2330", "600", "");
        // 標題列的「選單」鍵開右側抽屜：抽屜靠視窗右緣，左側留下至少返回鍵寬的暗處，點暗處關上抽屜
        View bar = activity.getSupportActionBar().getCustomView();
        final android.widget.TextView back = (android.widget.TextView) AppStartTest.findText(bar, "返回");
        // The back label must fit on one line inside its paddings. For example, with a width of
        // 120 and compound paddings of 10 and 10, the laid-out line may be at most 100 pixels
        // wide.
        assertTrue("返回 " + back.getWidth() + " lines " + back.getLineCount(), back.getLineCount() == 1
                && back.getLayout().getLineWidth(0) <= back.getWidth() - back.getCompoundPaddingLeft() - back.getCompoundPaddingRight());
        AppStartTest.findText(bar, "選單").performClick();
        final ListView[] menu = new ListView[1];
        assertTrue(seen(), until(() -> (menu[0] = drawerList(activity.getWindow().getDecorView())) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // 滑入的動畫走完
        // LaidOut.at gives the drawer's rectangle on screen, taken from the ListView's parent,
        // after the 500 ms slide-in has finished.
        Rect drawer = LaidOut.at((View) menu[0].getParent());
        int window = activity.getWindow().getDecorView().getWidth();
        screenshot("one-page-right-menu.png");
        // The drawer must touch the right edge of the window and leave at least the back key's
        // width uncovered on the left, so the dim strip the next touch hits really exists.
        assertTrue("drawer " + drawer + " back " + back.getWidth() + " window " + window, drawer.right == window && back.getWidth() > 0 && drawer.left >= back.getWidth());
        long now = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        // The tap goes to the decor view at half the drawer's left edge, the middle of the dim
        // strip. For example, drawer.left = 300 gives x = 150. DOWN and UP are at the same point,
        // 50 ms apart.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, drawer.left / 2f, drawer.centerY(), 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, drawer.left / 2f, drawer.centerY(), 0));
        assertTrue("closed", until(() -> !menu[0].isShown()));
        // 抽屜列出一頁式各區的功能；點技術圖，抽屜關上，第一區翻到技術圖
        AppStartTest.findText(bar, "選單").performClick();
        // The drawer is looked up again after reopening, because the ListView held from the first
        // opening may have been replaced.
        assertTrue(seen(), until(() -> (menu[0] = drawerList(activity.getWindow().getDecorView())) != null && menu[0].getChildCount() == 5));
        StringBuilder rows = new StringBuilder();
        // Each row's text comes from its child tagged "Text", joined with '|' so the order of all
        // five rows is compared in one string.
        for (int i = 0; i < menu[0].getChildCount(); i++) rows.append(((android.widget.TextView) menu[0].getChildAt(i).findViewWithTag("Text")).getText()).append('|');
        assertEquals("走勢圖|技術圖|走勢分析|基本資料|警示通知|", rows.toString());
        // Position 1 is the technical-chart row. The wait below expects the drawer to close and
        // the first area's pager to turn to page 1.
        menu[0].performItemClick(menu[0].getChildAt(1), 1, 0);
        androidx.viewpager.widget.ViewPager area1 = detail.getView().findViewById(R.id.viewpager1);
        assertTrue("area 1 at " + area1.getCurrentItem(), until(() -> !menu[0].isShown() && area1.getCurrentItem() == 1));
        // 再開抽屜點走勢分析：抽屜關上，內容區開出 2330 的走勢分析 (技術趨勢的指標表)，向替身查 2330 的趨勢
        AppStartTest.findText(bar, "選單").performClick();
        assertTrue(seen(), until(() -> (menu[0] = drawerList(activity.getWindow().getDecorView())) != null && menu[0].getChildCount() == 5));
        menu[0].performItemClick(menu[0].getChildAt(2), 2, 0);
        // The trailing space in "AAmatrix?stk=2330 " keeps a longer code such as 23301 from
        // matching the logged request.
        assertTrue(seen(), until(() -> !menu[0].isShown() && seen().contains("技術趨勢|") && seen().contains("|均線|")
                && server.received.toString().contains("AAmatrix?stk=2330 ")));
        screenshot("one-page-trend-analysis.png");
        // 走勢圖、基本資料兩列也開出它們的頁 (換掉內容區的頁，不丟例外)
        for (int row : new int[]{0, 3}) {
            AppStartTest.findText(bar, "選單").performClick();
            assertTrue(seen(), until(() -> (menu[0] = drawerList(activity.getWindow().getDecorView())) != null && menu[0].getChildCount() == 5));
            menu[0].performItemClick(menu[0].getChildAt(row), row, 0);
            String page = row == 0 ? "RTDiagram" : "FinanceAnalysisV2";
            // page is a new final local in each iteration, so the lambda can capture it.
            assertTrue(page + " " + seen(), until(() -> !menu[0].isShown() && page.equals(shownPage(detail))));
        }
        // 選單 → 走勢圖：區間鍵 走勢、三月 並排整個看得見，手指點三月換成三月的日線 (2330)
        rangeKeys(detail, "2330");
        // 抽屜的搜尋打 1101，手指點結果：一頁式開 1101，走勢圖的區間鍵一樣
        LaidOut.fingerTap(AppStartTest.findText(activity.getSupportActionBar().getCustomView(), "選單"));
        // From here on, waits use drawn, which advances looper time in 100 ms steps so animations
        // and delayed posts started by finger taps can run.
        assertTrue(seen(), drawn(() -> drawerList(activity.getWindow().getDecorView()) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // 滑入的動畫走完
        LaidOut.fingerTap(AppStartTest.findText(activity.getWindow().getDecorView(), "搜尋"));
        final View[] page = new View[1];
        assertTrue(seen(), drawn(() -> {
            android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ViewGroup pager = popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(R.id.viewpager);
            // The visible page of the search popup's pager is the child whose left edge equals
            // scrollX plus paddingLeft. For example, with scrollX 720 and no padding, the child
            // laid out at left 720 is current.
            for (int i = 0; pager != null && i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX() + pager.getPaddingLeft()) page[0] = pager.getChildAt(i);
            return page[0] != null && page[0].findViewById(R.id.button_search_confirm).isShown() && page[0].findViewById(R.id.button_search_confirm).getWidth() > 0;
        }));
        ((android.widget.EditText) page[0].findViewById(R.id.edittext_search)).setText("1101");
        // setText alone does not tap confirm. The wait lets the app's text watcher enable the key
        // before fingerTap, since a tap on a disabled key would do nothing.
        assertTrue("確定", drawn(() -> page[0].findViewById(R.id.button_search_confirm).isEnabled())); // 打了兩個字以上才能按
        LaidOut.fingerTap(page[0].findViewById(R.id.button_search_confirm));
        final View[] found = new View[1];
        // The result row must have a width before it is tapped, because fingerTap targets the
        // view's on-screen position.
        assertTrue(seen(), drawn(() -> (found[0] = AppStartTest.findText(page[0].findViewById(R.id.search_listview), "1101")) != null && found[0].getWidth() > 0));
        LaidOut.fingerTap(found[0]);
        final Fragment[] other = new Fragment[1];
        // Requires a different, resumed StockDetailFrameV3 instance, so the old detail still
        // showing would not satisfy the wait.
        assertTrue(seen(), drawn(() -> (other[0] = activity.getCurrentFragment()) instanceof StockDetailFrameV3 && other[0] != detail && other[0].isResumed()
                && seen().contains("德泥")));
        rangeKeys(other[0], "1101");
        byType(other[0]);
    }

    /** 抽屜的搜尋 → 分類：手指點一類的列，類裡 (有細類時再點細類) 點一檔，一頁式開那一檔 */
    private void byType(Fragment before) throws Exception {
        // Reopens the drawer from the action bar, since the search popup from the previous step
        // has closed.
        LaidOut.fingerTap(AppStartTest.findText(activity.getSupportActionBar().getCustomView(), "選單"));
        assertTrue(seen(), drawn(() -> drawerList(activity.getWindow().getDecorView()) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LaidOut.fingerTap(AppStartTest.findText(activity.getWindow().getDecorView(), "搜尋"));
        final View[] at = new View[1];
        assertTrue(seen(), drawn(() -> (at[0] = popupView(R.id.tab_type)) != null));
        LaidOut.fingerTap(at[0]);
        final Rect tabs = LaidOut.at(at[0]);
        final android.widget.TextView[] code = new android.widget.TextView[1];
        // Taps one first row per level until a row carries R.id.code, which marks a stock rather
        // than a category. The step < 3 check allows category, subcategory and stock, and fails on
        // a fourth level.
        for (int step = 0; code[0] == null; step++) {
            View popup = latest();
            assertTrue("step " + step, step < 3 && drawn(() -> (at[0] = firstRow(latest())) != null));
            screenshot(at[0].getRootView(), "search-type-" + step + ".png");
            code[0] = at[0].findViewById(R.id.code);
            // 類 (細類) 的列：箭頭在名稱右邊、同一行、整個在列內；第一頁的第一列就在頁籤下 (沒有空的遮罩帶)
            Rect row = LaidOut.at(at[0]), name = LaidOut.at(at[0].findViewById(R.id.name)), arrow = code[0] != null ? null : LaidOut.at(at[0].findViewById(R.id.arrow));
            assertTrue(tabs + " " + row + " " + name + " " + arrow, arrow == null || (arrow.width() > 0 && row.contains(arrow) && name.right <= arrow.left
                    && arrow.top < name.centerY() && name.centerY() < arrow.bottom && ((android.widget.TextView) at[0].findViewById(R.id.name)).getLineCount() == 1));
            // Only on step 0, the first row must start within half a row height below the tabs.
            // For example, with tabs ending at 300 and a row height of 100, row.top must be below
            // 350.
            assertTrue(tabs + " " + row, step > 0 || row.top - tabs.bottom < row.height() / 2);
            LaidOut.fingerTap(at[0]);
            // After tapping a category, waits until either a new popup is showing or the first
            // visible row of the old one is a different view.
            if (code[0] == null) assertTrue("step " + step, drawn(() -> latest() != popup || firstRow(popup) != at[0]));
        }
        // The stock's name is read from the row just tapped and must later appear in the newly
        // opened detail page.
        final String stock = ((android.widget.TextView) at[0].findViewById(R.id.name)).getText().toString();
        assertTrue(code[0].getText() + stock + " " + seen(), drawn(() -> activity.getCurrentFragment() instanceof StockDetailFrameV3 && activity.getCurrentFragment() != before
                && activity.getCurrentFragment().isResumed() && seen().contains(stock)));
    }

    /** 最後開的彈出視窗 (顯示中時) 的內容 */
    private static View latest() {
        // Returns null when no popup was ever shown or the latest one has been dismissed, so
        // callers never look inside a closed window.
        android.widget.PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null || !p.isShowing() ? null : p.getContentView();
    }

    /** 顯示中的彈出視窗裡整個看得見的 id */
    private static View popupView(int id) {
        View v = latest() == null ? null : latest().findViewById(id);
        // getGlobalVisibleRect returns false when the view is clipped away entirely, so a laid-out
        // but hidden tab is rejected.
        return v != null && v.isShown() && v.getWidth() > 0 && v.getGlobalVisibleRect(new Rect()) ? v : null;
    }

    /** v 之下整個在畫面上的清單的第一列 (類別、細類或商品) */
    private static View firstRow(View v) {
        // Depth-first search. A ListView counts only when its first child is fully visible, with
        // its visible rect the same size as the row. Otherwise the search goes on into the
        // children, including that ListView's own rows.
        if (v == null) return null;
        if (v instanceof ListView && v.isShown() && ((ListView) v).getChildCount() > 0) {
            View row = ((ListView) v).getChildAt(0);
            Rect r = new Rect();
            if (row.getGlobalVisibleRect(r) && r.width() == row.getWidth() && r.height() == row.getHeight() && row.getHeight() > 0) return row;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = firstRow(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * 一頁式的 選單 → 走勢圖 (手指點)：內容區的區間鍵 走勢、三月 各一行整個看得見、並排、不在圖上；
     * 手指點三月，走勢換成 code 三月的日線 (替身 GETCHART2 的 K 棒，畫出價位)
     */
    private void rangeKeys(Fragment detail, String code) throws Exception {
        LaidOut.fingerTap(AppStartTest.findText(activity.getSupportActionBar().getCustomView(), "選單"));
        final ListView[] menu = new ListView[1];
        assertTrue(seen(), drawn(() -> (menu[0] = drawerList(activity.getWindow().getDecorView())) != null && menu[0].getChildCount() == 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // 滑入的動畫走完
        // Row 0 of the drawer is the trend chart; fingerTap is used instead of performItemClick,
        // so the tap goes through the list's touch handling.
        LaidOut.fingerTap(menu[0].getChildAt(0));
        final ViewGroup content = detail.getView().findViewById(R.id.layout_content);
        final android.widget.TextView[] keys = new android.widget.TextView[2];
        // Accepts either the intraday DiagramNC or the daily DiagramChart, because a previous call
        // may have left the three-month range selected.
        assertTrue(seen(), drawn(() -> !menu[0].isShown() && (keys[0] = shownKey(content, "走勢")) != null && (keys[1] = shownKey(content, "三月")) != null
                && (shown(content, DiagramNC.class) != null || shown(content, DiagramChart.class) != null)));
        // When DiagramNC is missing, the three-month chart is up, and tapping the trend key brings
        // the intraday chart back so the later tap on three months causes a change.
        if (shown(content, DiagramNC.class) == null) LaidOut.fingerTap(keys[0]); // 上次選了三月：先回到走勢
        assertTrue(seen(), drawn(() -> shown(content, DiagramNC.class) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screenshot("one-page-range-keys-" + code + ".png");
        Rect trend = LaidOut.at(keys[0]), months = LaidOut.at(keys[1]), chart = LaidOut.at(shown(content, DiagramNC.class));
        for (android.widget.TextView key : keys) {
            LaidOut.onScreen(key);
            // Each range key must hold its text on one line that fits both the width and the
            // height inside its compound paddings, and must not overlap the chart's rectangle.
            assertTrue(key.getText() + " " + LaidOut.at(key) + " lines " + key.getLineCount() + " chart " + chart, key.getLineCount() == 1
                    && key.getLayout().getLineWidth(0) <= key.getWidth() - key.getCompoundPaddingLeft() - key.getCompoundPaddingRight()
                    && key.getLayout().getHeight() <= key.getHeight() - key.getCompoundPaddingTop() - key.getCompoundPaddingBottom()
                    && !Rect.intersects(LaidOut.at(key), chart));
        }
        // The three-month key must start at or right of the trend key's right edge on the same
        // top, i.e. side by side in one row.
        assertTrue(trend + " " + months, months.left >= trend.right && months.top == trend.top);
        // Recording the count first lets skip(before) look only at requests sent after the tap, so
        // an earlier GETCHART2 for the same code cannot satisfy the wait.
        final int before = server.received.size();
        LaidOut.fingerTap(keys[1]);
        // Passes only when the daily chart has replaced the intraday one, the GETCHART2 request
        // for this code was sent, and the chart draws at least one decimal price label.
        assertTrue(server.received.toString(), drawn(() -> shown(content, DiagramNC.class) == null && shown(content, DiagramChart.class) != null
                && server.received.stream().skip(before).anyMatch(r -> r.contains("GETCHART2") && r.contains(code))
                && pricesDrawn(shown(content, DiagramChart.class)) > 0));
        screenshot("one-page-range-three-months-" + code + ".png");
    }


    /** v 之下看得見 (有寬高) 、字為 word 的鍵 */
    private static android.widget.TextView shownKey(View v, String word) {
        // Only Buttons count, with exactly the given text and a width; the Button is returned as a
        // TextView so callers can read its layout.
        if (v instanceof android.widget.Button && v.isShown() && v.getWidth() > 0 && word.contentEquals(((android.widget.Button) v).getText())) return (android.widget.TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.TextView found = shownKey(((ViewGroup) v).getChildAt(i), word);
            if (found != null) return found;
        }
        return null;
    }

    /** chart 畫出的價位數字個數 (沒有資料時只畫空白的字) */
    private static int pricesDrawn(View chart) {
        final int[] n = {0};
        // Draws the chart into an offscreen bitmap of its own size through a Canvas whose
        // drawText(String, float, float, Paint) only counts texts of the form digits.digits. For
        // example, "45.20" counts, while "45" and "" do not. createBitmap throws on a zero width
        // or height, so callers pass a chart that shown() found with both sizes above zero.
        chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                if (text.matches("\\d+\\.\\d+")) n[0]++;
            }
        });
        return n[0];
    }

    /** v 之下看得見 (有寬高) 的 type 元件 */
    private static View shown(View v, Class<?> type) {
        // Returns the first view of the given class in depth-first order that is shown and has
        // both a width and a height.
        if (type.isInstance(v) && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * 一頁式個股頁 detail 第四區的警示通知 (add 是它的新增鍵)：手指點新增，新增列在畫面上，選成交價大於等於，輸入 value，加入：
     * 替身存下 code 的條件，關閉後區內清單列出它；畫面存為 target/one-page-alert-*name.png
     */
    public static void addAlertByFinger(MyDrateto activity, Fragment detail, View add, java.io.File stateRoot, String code, String value, String name) throws Exception {
        // 手指點新增 → 新增列在畫面上 (有高度)，新增條件、關閉、加入與各欄的字整個在畫面內、亮字在黑底上
        LaidOut.fingerTap(add);
        final View[] at = new View[1];
        // The TextConditionSelect view appears only once the add panel opens. Its grandparent is
        // taken as the panel that is scrolled on screen and measured.
        assertTrue(code + " " + activity.getCurrentFragment(), drawn(() -> (at[0] = detail.getView().findViewWithTag("TextConditionSelect")) != null && at[0].isShown()));
        View panel = (View) at[0].getParent().getParent();
        panel.requestRectangleOnScreen(new Rect(0, 0, panel.getWidth(), panel.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screenshot(activity, "one-page-alert-add-panel" + name + ".png");
        assertTrue("add panel " + panel.getHeight(), panel.getHeight() > 0);
        for (String key : new String[]{"新增條件", "關閉", "加入", "警示條件", "通知次數"}) LaidOut.onScreen(AppStartTest.findText(panel, key));
        // Checks that each label of the add panel is on screen and has bright text.
        for (String tag : new String[]{"TextNotificationCondition", "TextConditionSelect", "TextNotificationCount", "TextConditionCountSelect"}) light(panel.findViewWithTag(tag));
        // 手指點條件選「成交價大於等於」→ 回到個股頁輸入 value → 加入：替身存下 code 的條件，區內清單列出它
        LaidOut.fingerTap(at[0]);
        // The condition choice opens outside the detail view, so the option is looked up from the
        // window's decor view.
        assertTrue(code + " " + activity.getCurrentFragment(), drawn(() -> (at[0] = AppStartTest.findText(activity.getWindow().getDecorView(), "成交價大於等於")) != null && at[0].getHeight() > 0));
        LaidOut.fingerTap(at[0]);
        // 回到個股頁：第四區正顯示的頁 (警示通知) 帶著選好的條件，捲進畫面，輸入 value 點加入
        final View[] shown = new View[1];
        assertTrue(code + " " + activity.getCurrentFragment(), drawn(() -> {
            androidx.viewpager.widget.ViewPager area4 = detail.getView() == null ? null : detail.getView().findViewById(R.id.viewpager4);
            for (int i = 0; area4 != null && i < area4.getChildCount(); i++) if (area4.getChildAt(i).getLeft() == area4.getScrollX()) shown[0] = area4.getChildAt(i);
            return shown[0] != null && shown[0].findViewWithTag("EditConditionValue") != null && shown[0].findViewWithTag("EditConditionValue").isShown()
                    && AppStartTest.findText(shown[0], "成交價大於等於") != null;
        }));
        shown[0].requestRectangleOnScreen(new Rect(0, 0, shown[0].getWidth(), shown[0].getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (String tag : new String[]{"TextNotificationValue", "TextConditionSelect", "TextConditionUnit"}) light(shown[0].findViewWithTag(tag));
        LaidOut.fingerTap(shown[0].findViewWithTag("EditConditionValue"));
        ((android.widget.EditText) shown[0].findViewWithTag("EditConditionValue")).setText(value);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        screenshot(activity, "one-page-alert-value" + name + ".png");
        LaidOut.fingerTap(shown[0].findViewWithTag("BtnJoin"));
        java.io.File stored = new java.io.File(stateRoot, "stockalerts.txt");
        // Waits for stockalerts.txt under stateRoot to hold the code and the value between '|'
        // separators. (?s) lets the match cross line breaks. For example, a line containing
        // "|2330|" and later "|600|" satisfies code "2330" and value "600".
        assertTrue(code + " not stored", drawn(() -> stored.exists() && new String(java.nio.file.Files.readAllBytes(stored.toPath()), "UTF-8").matches("(?s).*\\|" + code + "\\|.*\\|" + value + "\\|.*")));
        // 關閉新增列，條件清單列出 成交價大於等於 value
        LaidOut.fingerTap(shown[0].findViewWithTag("BtnClose"));
        final ListView listed = shown[0].findViewWithTag("Listview");
        // The list must show exactly one row, so the alert must not be added twice. The row's
        // TextConditionValue text must start with the value entered.
        assertTrue(code + " " + activity.getCurrentFragment(), drawn(() -> listed.isShown() && listed.getChildCount() == 1 && AppStartTest.findText(listed, "成交價大於等於") != null
                && ((android.widget.TextView) listed.getChildAt(0).findViewWithTag("TextConditionValue")).getText().toString().startsWith(value)));
        listed.requestRectangleOnScreen(new Rect(0, 0, listed.getWidth(), listed.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LaidOut.onScreen(listed.getChildAt(0));
        screenshot(activity, "one-page-alert-added" + name + ".png");
    }



    /** label 整個在畫面上，字 (空時提示字) 是亮的，在黑底上看得清 */
    private static void light(android.widget.TextView label) {
        LaidOut.onScreen(label);
        // The hint colour is used when the field is empty, since that is what is drawn. The
        // colour's red, green and blue must sum to at least 3 × 0x99 = 459. For example, #999999
        // gives exactly 459 and passes, while pure red #FF0000 gives 255 and fails.
        int c = label.length() > 0 ? label.getCurrentTextColor() : label.getCurrentHintTextColor();
        assertTrue(label.getTag() + " " + label.getText() + " colour " + Integer.toHexString(c), android.graphics.Color.red(c) + android.graphics.Color.green(c) + android.graphics.Color.blue(c) >= 3 * 0x99);
    }

    /** 畫面一格格畫下去 (每步 100 ms) 直到條件成立，最多 60 秒 */
    private static boolean drawn(java.util.concurrent.Callable<Boolean> check) throws Exception {
        // Up to 600 rounds, each advancing looper time by 100 ms (60 s in all) and sleeping 50 ms
        // of real time so background threads can deliver. An exception thrown by check is not
        // caught and ends the test.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (check.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** 一頁式內容區 (抽屜開的頁) 正顯示的功能頁的類別名 */
    private static String shownPage(Fragment detail) {
        // Looks among the child fragments of the fragment in layout_content for one that is
        // resumed, user-visible and shown. It returns "" when none qualifies.
        for (Fragment f : detail.getChildFragmentManager().findFragmentById(R.id.layout_content).getChildFragmentManager().getFragments()) {
            if (f.isResumed() && f.getUserVisibleHint() && f.getView() != null && f.getView().isShown()) return f.getClass().getSimpleName();
        }
        return "";
    }

    /** 看得見的右側抽屜 (SimpleSideDrawer) 裡的清單 */
    private static ListView drawerList(View v) {
        // A shown ListView with a width qualifies once any view on its ancestor chain, starting
        // with itself, has a SimpleSideDrawer as its parent. Otherwise the search continues
        // depth-first through the children.
        if (v instanceof ListView && v.isShown() && v.getWidth() > 0) {
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                if (p.getParent() instanceof SimpleSideDrawer) return (ListView) v;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = drawerList(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
