/*
 * Uses the app in classic mode as a user would, keeping to portrait orientation. It opens the
 * watch list, then the first stock's page, and checks its quote, charts, best five prices and
 * section titles. It opens the K-line and returns, swipes to the next stock, and reorders the
 * functions by dragging, checking the new order persists. It then opens several pages from the
 * title's function menu. Finally it opens a Hong Kong stock, whose menu must not offer odd lots.
 * The helpers at the end wrap the gestures: opening function order, dragging, choosing a
 * title-menu item, and checking that keys and the range row show their text whole.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.classical.ClassicalStockMainFragment;

import org.junit.Test;

/** 經典模式：自選清單標題列的 返回 看得清；第一列的個股頁有德泥的報價、走勢圖與五檔，各區塊標題看得清 (個股資訊、分價量表的標題列排成一列)，標題列看得見的 K線 鈕開 K 線 (八個頻率鈕在畫面內排成一列，字是一般大小)，左右滑到下一檔 8069，它的 K線 鈕開 8069 的 K 線；個股頁的設定鍵開功能排序，每列一行看得清，拖曳換的次序留著 */
public class ClassicDetailByUseTest extends ShowModeUse {

    @Test
    public void classicDetailShowsQuoteChartsBestFiveAndMovesOn() throws Exception {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 直立拿著手機
        chooseShowMode("經典模式");
        menu("MENU_I3", "自選清單"); // 自選清單標題列的 返回 與標題列的底色分得開
        View back = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_left);
        // The back key must be shown and drawn apart from the title bar's colour.
        assertTrue(state(), seen(back) && drawnApart(back));
        screenshot("classic-list");
        final Fragment detail = watchListRow(0);
        assertTrue(detail.toString(), detail instanceof ClassicalStockMainFragment);
        // All four must hold together within 30 s: quote, trend chart, best five and the stock's
        // name on the page.
        assertTrue(until(() -> quoted("1101") && trend() && bestFive() && find(detail.getView(), "德泥(1101)") != null, 30000) || fail(state()));
        screenshot("classic-detail");
        rangeKeysWhole(detail); // 個股盤中的走勢圖：區間鍵 (走勢、三月…) 的字整個看得見
        // 各區塊的標題列 (走勢圖、詳細報價、成交明細、個股資訊、分價量表…) 的字看得清 (前往》不能前往時刻意暗色，不算)
        for (TextView t : all(TextView.class)) {
            // Walks up from each TextView to one of the six section-title containers, or to null
            // at the root; only text inside a title is checked.
            View p = t;
            while (p != null && p.getId() != R.id.Title_1 && p.getId() != R.id.Title_2 && p.getId() != R.id.Title_3 && p.getId() != R.id.Title_4
                    && p.getId() != R.id.Title_5 && p.getId() != R.id.Title_6) p = p.getParent() instanceof View ? (View) p.getParent() : null;
            // Empty texts and the go button are skipped, since go is dimmed on purpose when it
            // cannot be used.
            if (p != null && t.getId() != R.id.go && t.length() > 0) assertTrue(ink(t), readable(t));
        }
        ((android.widget.ScrollView) detail.getView().findViewById(R.id.StockDetailScrollView)).fullScroll(View.FOCUS_DOWN);
        // Lets the scroll and the layout it triggers settle before positions are read.
        frames(1000);
        for (String name : new String[]{"個股資訊", "分價量表"}) { // 標題列：標題、說明、展開/收合、分隔線、前往》 左到右排在同一列
            View row = (View) find(detail.getView(), name).getParent();
            View[] cells = {row.findViewById(R.id.text), row.findViewById(R.id.text2), row.findViewById(R.id.expand_tv), row.findViewById(R.id.line), row.findViewById(R.id.go)};
            // Each adjacent pair must not overlap horizontally (left.right ≤ right.left), and
            // their vertical spans must overlap, which means they share one row.
            for (int i = 1; i < cells.length; i++)
                assertTrue(name + " " + i, cells[i - 1].getRight() <= cells[i].getLeft() && cells[i].getTop() < cells[i - 1].getBottom() && cells[i - 1].getTop() < cells[i].getBottom());
        }
        screenshot("classic-sections");
        ((android.widget.ScrollView) detail.getView().findViewById(R.id.StockDetailScrollView)).fullScroll(View.FOCUS_UP);

        tapText("K線"); // 標題列的 K線 鈕
        assertTrue(until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && kLine() && state().contains("|德泥|"), 30000) || fail(state()));
        // Exactly one row of frequency buttons.
        assertTrue(state(), frequencyRows() == 1); // 頻率鈕 1分…月線 在畫面內排成一列，字是一般大小 (至少 12 dp)、一行、與底色分得開
        screenshot("classic-k-line");
        activity.onBackPressed();
        // Back must return to the same detail fragment instance, still quoting 1101.
        assertTrue(until(() -> activity.getCurrentFragment() == detail && quoted("1101"), 30000) || fail(state()));

        frames(1000);
        ((ViewPager) detail.getView().findViewById(R.id.viewpager)).setCurrentItem(1, false); // 個股頁左右滑一頁
        // Gives the page change time to load the next stock before polling.
        frames(2000);
        assertTrue(until(() -> quoted("8069") && find(detail.getView(), "德太電子(8069)") != null, 30000) || fail(state()));
        screenshot("classic-next");
        tapText("K線");
        assertTrue(until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && kLine() && state().contains("|德太電子|"), 30000) || fail(state()));
        screenshot("classic-next-k-line");

        // 個股頁的設定鍵 (詳細編輯) 開功能排序：標題讀「功能排序」；每列功能名稱與拖曳鍵在同一行 (名稱在左、整行看得清，拖曳鍵在「移動」之下)；
        // 拖第一列的拖曳鍵到第二列，兩列互換；回個股頁再開，仍是新的次序
        activity.onBackPressed();
        // The current fragment must still be the same detail, now quoting 8069.
        assertTrue(until(() -> activity.getCurrentFragment() == detail && quoted("8069"), 30000) || fail(state()));
        RecyclerView rows = functionOrder(detail);
        // The action bar title is read from drawn texts, because it is checked as it appears on
        // screen.
        assertTrue(drawnTexts(activity.getSupportActionBar().getCustomView()).toString(), drawnTexts(activity.getSupportActionBar().getCustomView()).contains("功能排序"));
        // The 移動 column header; each row's drag handle must sit below it.
        View head = find(activity.getCurrentFragment().getView(), "移動");
        for (int i = 0; i < 2; i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.text);
            ImageView mark = rows.getChildAt(i).findViewById(R.id.image);
            assertTrue(ink(name), name.length() > 0 && readable(name) && name.getLineCount() == 1 && name.getLayout().getHeight() <= name.getHeight());
            // The name must lie left of the handle, and their vertical spans must overlap.
            assertTrue(i + " " + LaidOut.at(name) + " " + LaidOut.at(mark), mark.isShown() && mark.getDrawable() != null && LaidOut.at(name).right <= LaidOut.at(mark).left
                    && LaidOut.at(name).top < LaidOut.at(mark).bottom && LaidOut.at(mark).top < LaidOut.at(name).bottom);
            // The handle's centre x must fall within the header's horizontal span, and its top
            // must be at or below the header's bottom.
            assertTrue(LaidOut.at(head) + " " + LaidOut.at(mark), LaidOut.at(head).left <= LaidOut.at(mark).centerX() && LaidOut.at(mark).centerX() <= LaidOut.at(head).right
                    && LaidOut.at(head).bottom <= LaidOut.at(mark).top);
        }
        screenshot("function-order");
        String first = ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString();
        String second = ((TextView) rows.getChildAt(1).findViewById(R.id.text)).getText().toString();
        // Dragging the first handle past the second row's bottom edge should swap the two rows.
        dragBy(rows.getChildAt(0).findViewById(R.id.image), rows.getChildAt(1).findViewById(R.id.image));
        assertTrue(until(() -> second.equals(((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString())
                && first.equals(((TextView) rows.getChildAt(1).findViewById(R.id.text)).getText().toString()), 30000));
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_left).performClick();
        assertTrue(until(() -> activity.getCurrentFragment() == detail, 30000) || fail(state()));
        // Reopening builds a new list, which must still show the swapped order.
        RecyclerView again = functionOrder(detail);
        assertTrue(until(() -> second.equals(((TextView) again.getChildAt(0).findViewById(R.id.text)).getText().toString())
                && first.equals(((TextView) again.getChildAt(1).findViewById(R.id.text)).getText().toString()), 30000));
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_left).performClick(); // 功能排序回到個股頁 (8069)
        assertTrue(until(() -> activity.getCurrentFragment() == detail && quoted("8069"), 30000) || fail(state()));
        // 標題的功能選單點「客製五檔」：明細、五檔、詳細報價依序排在它的捲動區
        titleMenu("客製五檔");
        // The screenshot is taken before the assert so the picture exists even when the check
        // fails.
        boolean bestFiveShown = until(() -> bestFive() && shownIn(R.id.best_five_frame_view_transaction_detail) && shownIn(R.id.best_five_frame_view_detail_quote), 30000);
        screenshot("classic-best-five");
        assertTrue(bestFiveShown || fail(state()));
        // 即時明細、當日明細：商品列的 設定 (當日明細還有 分頁) 鍵字整個看得見
        titleMenu("即時明細");
        // The real-time ticks page must show its 設定 key whole.
        keysWhole("設定");
        screenshot("classic-ticks");
        titleMenu("當日明細");
        keysWhole("設定", "分頁");
        // 個股分析 (StockInfoMenu) 的白字 (趨勢分析…) 在暗底上看得清
        titleMenu("個股分析");
        // The info menu must be the fragment inside the stock page's classic_stock_main_fragment
        // container.
        assertTrue(until(() -> activity.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment) instanceof StockInfoMenu
                && find(activity.getWindow().getDecorView(), "趨勢分析") != null, 30000) || fail(state()));
        TextView entry = (TextView) find(activity.getWindow().getDecorView(), "趨勢分析");
        assertTrue(ink(entry), readable(entry));
        screenshot("classic-stock-info-menu");
        // 功能選單列出「零股」(8069 可盤中零股交易)：點它，個股頁裡開零股頁，零股成交價的標題看得見
        titleMenu("零股");
        // 8069 can trade odd lots intraday, so the 零股 item must open OddLotFrame inside the stock
        // page.
        assertTrue(until(() -> activity.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment) instanceof OddLotFrame
                && find(activity.getWindow().getDecorView(), "零股成交價(a)") != null, 30000) || fail(state()));
        screenshot("classic-odd-lot");
        // 港股報價的主板點德港置業 (港股，不能盤中零股交易)：它的經典個股頁，標題的功能選單不列「零股」
        tap(find(menu("MENU_I202", "港股報價").getView(), "主板"));
        final android.widget.ExpandableListView hk = activity.getCurrentFragment().getView().findViewById(R.id.expanablelistview);
        assertTrue(state(), until(() -> hk.getChildCount() > 0 && "德港置業".equals(((com.drateto.variable.object.STKItem) hk.getExpandableListAdapter().getGroup(0)).name), 30000));
        hk.getChildAt(0).performClick();
        assertTrue(until(() -> activity.getCurrentFragment() instanceof ClassicalStockMainFragment && find(activity.getCurrentFragment().getView(), "德港置業(00101)") != null, 30000) || fail(state()));
        TextView title = null;
        // The last TextView described as 詳細報價Title is the title that opens the function menu.
        for (TextView t : all(TextView.class)) if ("詳細報價Title".contentEquals(String.valueOf(t.getContentDescription()))) title = t;
        title.performClick();
        View menu = dialog(d -> find(d, "個股分析") != null).getWindow().getDecorView();
        screenshot(menu, "classic-hk-menu");
        // The menu for a stock that cannot trade odd lots must not list 零股.
        assertTrue(texts(menu), find(menu, "零股") == null);
    }

    /** 點個股頁的設定鍵 (詳細編輯)，等功能排序畫出列，回其清單 */
    private RecyclerView functionOrder(Fragment detail) throws Exception {
        // The settings key must be shown before it is tapped; tap() returns the fragment it opens.
        View key = detail.getView().findViewById(R.id.btn_setting);
        assertTrue(state(), key.isShown());
        Fragment order = tap(key);
        assertTrue(order.toString(), order instanceof NewStockDetailSetting);
        RecyclerView rows = order.getView().findViewById(R.id.stock_detail_setting_list);
        // Waits for more than two rows, a laid-out second row and no pending layout, so the
        // positions read by LaidOut are final.
        assertTrue(until(() -> rows.getChildCount() > 2 && rows.getChildAt(1).getHeight() > 0 && !rows.isLayoutRequested(), 30000));
        return rows;
    }

    /** 如使用者：按住 from，拖過 to 的中間 (到它的下緣)，放開 */
    private void dragBy(View from, View to) throws Exception {
        // Screen rectangles of both handles, taken before any movement.
        Rect a = LaidOut.at(from), b = LaidOut.at(to);
        View decor = activity.getWindow().getDecorView();
        // Every event in the gesture carries this same down time.
        long down = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY(), 0));
        frames(300);
        for (int step = 1; step <= 5; step++) {
            // f = min(step / 4, 1). Steps 1 to 4 move to 25, 50, 75 and 100 % of the way, and step
            // 5 lifts at the end point. For example, a centre y of 200 and a target bottom of 400
            // give y = 250, 300, 350, 400, then 400.
            float f = Math.min(step / 4f, 1);
            decor.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    a.centerX(), a.centerY() + (b.bottom - a.centerY()) * f, 0));
            frames(300);
        }
    }

    /** 點標題 (目前的功能名) 開功能選單，點 item 列，等它的頁開在個股頁裡 */
    private void titleMenu(String item) throws Exception {
        // The last TextView described as 詳細報價Title is taken as the page title.
        TextView title = null;
        for (TextView t : all(TextView.class)) if ("詳細報價Title".contentEquals(String.valueOf(t.getContentDescription()))) title = t;
        assertTrue(state(), title != null);
        title.performClick();
        // Waits for the dialog that lists item, then climbs to the row that is a direct child of
        // its AdapterView.
        View row = find(dialog(d -> find(d, item) != null).getWindow().getDecorView(), item);
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // The click goes through the AdapterView with the row's position and id, as a real tap on
        // the list would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Gives the chosen page time to open inside the stock page.
        frames(3000);
    }

    /** 個股頁裡 id 的區塊看得見、有高度 */
    private boolean shownIn(int id) {
        View v = activity.getCurrentFragment().getView().findViewById(id);
        // The block must be seen and taller than 100 px.
        return seen(v) && v.getHeight() > 100;
    }

    /** 看得見的鍵 words 的字整個看得見 (一行、放得進鍵的寬與高) */
    private void keysWhole(String... words) throws Exception {
        for (String word : words) {
            // Waits until the view found for the word is a Button, so the cast and check below
            // apply to the key itself.
            assertTrue(word + " " + state(), until(() -> find(activity.getWindow().getDecorView(), word) instanceof android.widget.Button, 30000));
            TextView key = (TextView) find(activity.getWindow().getDecorView(), word);
            assertTrue(word + " " + key.getWidth() + "x" + key.getHeight() + " pad " + key.getTotalPaddingTop() + "/" + key.getTotalPaddingBottom(), RightMenuUse.whole(key));
        }
    }

    /** 走勢圖的區間鍵 (與「走勢」同列的鍵) 的字整個看得見、不被走勢圖蓋住，股名旁的時間 (顯示時) 有淺色的字 */
    private void rangeKeysWhole(Fragment detail) throws Exception {
        assertTrue(state(), until(() -> find(detail.getView(), "走勢") instanceof android.widget.Button, 30000));
        // The keys are the siblings of 走勢 in the same parent, and each child is cast to TextView.
        android.view.ViewGroup keys = (android.view.ViewGroup) find(detail.getView(), "走勢").getParent();
        for (int i = 0; i < keys.getChildCount(); i++) {
            TextView key = (TextView) keys.getChildAt(i);
            assertTrue(key.getText() + " " + key.getWidth() + "x" + key.getHeight() + " pad " + key.getTotalPaddingTop() + "/" + key.getTotalPaddingBottom(), RightMenuUse.whole(key));
            for (View chart : all(View.class)) // 鍵不在走勢圖 (與它的價位標籤) 之下
                if ("RTDiagramChart".contentEquals(String.valueOf(chart.getContentDescription())))
                    assertTrue(key.getText() + " " + LaidOut.at(key) + " under the chart " + LaidOut.at(chart), !android.graphics.Rect.intersects(LaidOut.at(key), LaidOut.at(chart)));
        }
        // The time view is looked up by the tag TextStockTime.
        RightMenuUse.timeInked((TextView) detail.getView().findViewWithTag("TextStockTime")); // 股名旁的時間 (顯示時) 是淺色的字
    }
}
