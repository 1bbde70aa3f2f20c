package com.dorteren;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.function.RightMenuUse;
import com.drateto.function.StockDetailFrameDouble;

import org.junit.Test;

/**
 * 個股頁由使用者的路徑開啟：選單的「自選清單」點一列開雙視窗個股頁，其上的報價、分頁與換股；「國內指數」的指數個股頁。
 */
public class DetailByUseTest extends SignedInUse {

    /**
     * 自選清單點第一列 (德瑞電) 開雙視窗個股頁；下方滑到「個股分析」後，標題列的下一檔換到清單的下一列 (鴻德精密)，
     * 走勢圖跟著換股；「國內指數」的「加權指數」開指數的個股頁，代碼與時間是替身報來的
     */
    @Test
    public void detailOfARowMovesOnAndTheIndexIsQuoted() throws Exception {
        final Fragment detail = detailFromList(0);
        assertTrue(detail.toString(), detail instanceof StockDetailFrameDouble);
        final View root = detail.getView();
        final TextView code = root.findViewById(R.id.comprehensive_view_text_stock_id);
        final TextView time = root.findViewById(R.id.comprehensive_view_text_stock_time);
        // The code field is read again on every poll, so the wait passes only once the quote has
        // filled it, not when the layout first appears.
        assertTrue(seen(), until(() -> seen().contains("德瑞電") && "2330".equals(code.getText().toString())));
        // 上方報價列與上下兩組分頁都有高度，下方五檔頁的五檔 (雙視窗不顯示內外盤比列) 佔它的一半以上
        View quote = root.findViewById(R.id.quotePrice);
        ViewPager up = root.findViewById(R.id.comprehensive_view_page_up);
        ViewPager down = root.findViewById(R.id.comprehensive_view_page_down);
        // The view is looked up again on each poll because the best-five page may not exist yet.
        // Multiplying by two avoids integer division: with a pager 401 high, a view of 201 passes
        // (402 ≥ 401) and one of 200 fails.
        assertTrue(seen(), until(() -> root.findViewById(R.id.best_five_view) != null && root.findViewById(R.id.best_five_view).isShown()
                && root.findViewById(R.id.best_five_view).getHeight() * 2 >= down.getHeight()));
        // This runs only after the poll above, so all three heights come from a finished layout.
        assertTrue("quote " + quote.getHeight() + " up " + up.getHeight() + " down " + down.getHeight(),
                quote.getHeight() > 0 && up.getHeight() > 200 && down.getHeight() > 200);
        screenshot("detail.png");

        // 下方滑到「個股分析」(StockInfoMenu)，再以標題列的下一檔換股
        down.setCurrentItem(down.getAdapter().getCount() - 1);
        until(() -> down.getChildCount() > 2);
        activity.getSupportActionBar().getCustomView().findViewWithTag("ImageRight").performClick();
        assertTrue(seen(), until(() -> "2317".equals(code.getText().toString()) && seen().contains("鴻德精密")));
        // Requests are matched as text over the whole received log, so a request sent for this
        // stock at any earlier point also satisfies this check.
        assertTrue(server.received.toString(), until(() -> server.received.toString().contains("GETNCEX;2317")));
        // 換股後下方的個股分析列出格子：一格一行高，第一列之下還畫出別列
        assertTrue(RightMenuUse.grids(down) + seen(), until(() -> RightMenuUse.gridRows(down)));
        screenshot("detail-stock-info-grid.png");
        // 直式的走勢圖不放它自己的上一檔/下一檔
        assertFalse(up.findViewById(R.id.btn_next).isShown());

        // 選單的「國內指數」點「加權指數」
        View index = AppStartTest.findText(openMenu("國內指數").getView(), "加權指數");
        // Climbs from the matched text to the row that is a direct child of the AdapterView,
        // because performItemClick takes that row view.
        while (!(index.getParent() instanceof AdapterView)) {
            index = (View) index.getParent();
        }
        ((AdapterView<?>) index.getParent()).performItemClick(index, 0, 0);
        // The current fragment is fetched again on each poll because opening the index replaces
        // it. The time text must no longer begin with the dashes shown before a quote arrives.
        assertTrue(seen(), until(() -> seen().contains("加權指數") && activity.getCurrentFragment().getView() != null
                && "POW00".equals(((TextView) activity.getCurrentFragment().getView().findViewById(R.id.comprehensive_view_text_stock_id)).getText().toString())
                && !((TextView) activity.getCurrentFragment().getView().findViewById(R.id.comprehensive_view_text_stock_time)).getText().toString().startsWith("--")));
        // 標題列的股名開右側選單，點走勢圖：指數的走勢在暗底上，三月再走勢，軸與先前一樣
        RightMenuUse.trendPage(activity, activity.getCurrentFragment(), server.received, "POW00", "detail-index");

        // 自選清單再點德瑞電 (2330)：標題列的股名開右側選單，六個功能列在抽屜的暗底上，點各列開 2330 的頁
        final Fragment again = detailFromList(0);
        assertTrue(seen(), until(() -> seen().contains("德瑞電")));
        RightMenuUse.drawnInOrder(RightMenuUse.open(activity));
        screenshot("detail-right-menu.png");
        RightMenuUse.opensEachItem(activity, again, "德瑞電", "detail", server.received, "2330");
    }
}
