/*
 * Walks the app as a user would: it opens the index option T quote and checks that its title and
 * the trade headers on both sides fit on screen, then taps the first call to reach the detail
 * page, its minute-price tab and its tab strips. After that it opens a Hong Kong main-board
 * stock's K-line, the ETF list, and the Hong Kong and mainland searches. detailDrawn combines
 * trendDrawn and fiveNumbers, which draw views onto throwaway bitmaps through Canvas subclasses
 * that record draw calls instead of reading pixels. search and tapRow act on the current fragment,
 * so each step depends on the screen the previous one left open.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveView;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoTextView;

import org.junit.Test;

/**
 * 選單「選擇權」點「臺指選擇權」：T 字報價的標題看得見，買權與賣權兩側的欄位標題都在畫面內；點一檔的買權，個股頁畫出走勢與五檔的價量，分價量列出分價。
 * 港股報價的主板點德港置業也是，技術圖畫出 K 線；ETF專區只列 ETF (德瑞五十)；港股報價、陸股報價的搜尋各找到該市場的商品
 */
public class OptionTQuoteByUseTest extends ShowModeUse {

    /**
     * The blocks run in sequence on one activity, and every find or tap searches the current
     * fragment, so moving a block changes which screen it inspects.
     */
    @Test
    public void optionTQuoteShowsItsTitleAndBothSidesHeaders() throws Exception {
        menu("MENU_I5", "選擇權");
        frames(1000);
        tap(find(activity.getCurrentFragment().getView(), "臺指選擇權"));
        frames(3000);
        // The failure message is the current fragment's toString, so a wrong screen names itself
        // in the report.
        assertTrue(activity.getCurrentFragment().toString(), activity.getCurrentFragment() instanceof OptionTFrameV2);
        final TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        // Only the prefix is compared, so extra text after the product name in the title does not
        // fail the check.
        assertTrue(until(() -> title.getText().toString().startsWith("臺指選擇權"), 30000));
        assertEquals("the title's words are drawn on its bar", 2, colours(title));
        View root = activity.getCurrentFragment().getView();
        // Each header tagged left_11 or right_11 must be seen, start at x ≥ 0 and end within the
        // root width. For example, a 120 px header at x 650 in a 720 px root ends at 770 and
        // fails. Its text must also be 成交.
        for (String side : new String[]{"left_11", "right_11"}) { // 兩側緊鄰履約價的「成交」
            View header = root.findViewWithTag(side);
            int[] at = new int[2];
            header.getLocationInWindow(at);
            assertTrue(side + " at " + at[0], seen(header) && at[0] >= 0 && at[0] + header.getWidth() <= root.getWidth()
                    && "成交".contentEquals(((TextView) header).getText()));
        }
        screenshot("option-t-quote");
        // findViewById returns the first view with this id, which is the first strike's call cell.
        root.findViewById(R.id.llist_item_option_t_left_data_textview).performClick(); // 第一檔履約價的買權
        detailDrawn();
        noOddLotAsked();
        screenshot("option-detail");
        tapText("分價量"); // 分價統計：成交價與量 (不是錯誤訊息)
        // The right side of || runs only when the wait ends without a match, so the failure
        // carries state(). The pattern accepts "123" or "12.5" but not "--" or an empty cell.
        assertTrue(until(() -> all(DratetoTextView.class).stream().anyMatch(t -> t.getId() == R.id.minute_price_dealText && t.getText().matches("\\d+(\\.\\d+)?")), 60000) || fail(state()));
        screenshot("option-minute-price");
        // In both strips, every tab's measured text must fit between its left and right total
        // padding. For example, a 200 px tab with 20 and 40 px padding leaves 140 px for the text.
        // The selected tab must also carry a right compound drawable.
        for (int strip : new int[]{R.id.slidingUpTabLayout, R.id.slidingDownTabLayout}) { // 兩列頁籤的字都整個在格內，選到的 (走勢圖、分價量) 不被字旁的展開圖示蓋住
            DratetoTabLayout tabs = activity.getCurrentFragment().getView().findViewById(strip);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TextView tab = (TextView) tabs.getTabAt(i).getCustomView();
                assertTrue(tab.getText() + " in " + tab.getWidth() + " px, icon " + tab.getTotalPaddingRight(), tab.getPaint().measureText(tab.getText().toString()) <= tab.getWidth() - tab.getTotalPaddingLeft() - tab.getTotalPaddingRight()
                        && (i != tabs.getSelectedTabPosition() || tab.getCompoundDrawables()[2] != null));
            }
        }
        tap(find(menu("MENU_I202", "港股報價").getView(), "主板"));
        tapRow("德港置業");
        detailDrawn();
        noOddLotAsked();
        tapText("技術圖");
        assertTrue(until(this::kLine, 60000) || fail(state()));
        screenshot("hk-k-line");
        // The ETF list passes only when it settles to exactly one group and that group is 德瑞五十.
        final ExpandableListView etf = menu("MENU_I38", "ETF專區").getView().findViewById(R.id.expanablelistview);
        assertTrue(until(() -> etf.getExpandableListAdapter().getGroupCount() == 1 && "德瑞五十".equals(((STKItem) etf.getExpandableListAdapter().getGroup(0)).name), 60000));
        // 港股報價的搜尋找港股：代碼 00101 只找到德港置業，名稱「德港」找到兩檔；台股的 2330 找不到，寫出無搜尋結果
        menu("MENU_I202", "港股報價");
        search("00101");
        assertTrue(state(), until(() -> find(activity.getCurrentFragment().getView(), "德港置業") != null, 60000));
        // Checked right after 德港置業 appears, so a code search that also returns the other stock
        // sharing the name prefix fails.
        assertTrue(state(), find(activity.getCurrentFragment().getView(), "德港電訊") == null);
        search("德港");
        assertTrue(state(), until(() -> find(activity.getCurrentFragment().getView(), "德港電訊") != null && find(activity.getCurrentFragment().getView(), "德港置業") != null, 60000));
        screenshot("hk-search");
        search("2330");
        assertTrue(state(), until(() -> find(activity.getCurrentFragment().getView(), "無搜尋結果") != null, 60000));
        TextView none = (TextView) find(activity.getCurrentFragment().getView(), "無搜尋結果");
        assertTrue(ink(none), readable(none));
        screenshot("hk-search-none");
        // 陸股報價的搜尋找陸股 (滬市、深市)：代碼 600101 只找到德滬銀行，名稱「德深」找到兩檔；台股的 2330 找不到，寫出無搜尋結果
        menu("MENU_I206", "陸股報價");
        search("600101");
        assertTrue(state(), until(() -> find(activity.getCurrentFragment().getView(), "德滬銀行") != null, 60000));
        assertTrue(state(), find(activity.getCurrentFragment().getView(), "德滬酒業") == null);
        search("德深");
        assertTrue(state(), until(() -> find(activity.getCurrentFragment().getView(), "德深電子") != null && find(activity.getCurrentFragment().getView(), "德深紡B") != null, 60000));
        // A name search for 德深 must leave out the 滬 stock found by the earlier code search, which
        // shows the list was replaced rather than appended to.
        assertTrue(state(), find(activity.getCurrentFragment().getView(), "德滬銀行") == null);
        screenshot("cn-search");
        search("2330");
        assertTrue(state(), until(() -> find(activity.getCurrentFragment().getView(), "無搜尋結果") != null, 60000));
        none = (TextView) find(activity.getCurrentFragment().getView(), "無搜尋結果");
        assertTrue(ink(none), readable(none));
        screenshot("cn-search-none");
    }

    /** 在搜尋欄打入 typed，點搜尋 */
    private void search(String typed) throws Exception {
        View page = activity.getCurrentFragment().getView();
        ((TextView) page.findViewById(R.id.search_edittext)).setText(typed);
        page.findViewById(R.id.search_btn).performClick();
        frames(1000);
    }

    /** 清單中名稱為 name 的列：等它出現，點它 */
    private void tapRow(String name) throws Exception {
        final ExpandableListView[] rows = new ExpandableListView[1];
        final int[] at = {-1};
        assertTrue(name + " " + state(), until(() -> {
            rows[0] = activity.getCurrentFragment().getView().findViewById(R.id.expanablelistview);
            // The loop stops at the smaller of laid-out children and groups, so getChildAt(at)
            // below finds a view. When names repeat, the last match wins. The one-element arrays
            // carry results out of the lambda.
            for (int i = 0; i < Math.min(rows[0].getChildCount(), rows[0].getExpandableListAdapter().getGroupCount()); i++) if (name.equals(((STKItem) rows[0].getExpandableListAdapter().getGroup(i)).name)) at[0] = i;
            return at[0] >= 0;
        }, 60000));
        rows[0].getChildAt(at[0]).performClick();
    }

    /** 個股頁的走勢圖畫出走勢，五檔畫出買賣各五檔的價與量 */
    private void detailDrawn() throws Exception {
        // fiveNumbers ≥ 20 means five bid and five ask levels, each drawn with both a price and a
        // volume.
        assertTrue(until(() -> activity.getCurrentFragment() instanceof StockDetailFrameDouble && trend() && bestFive() && trendDrawn() && fiveNumbers() >= 20, 60000) || fail(state()));
    }

    /** 看得見的走勢圖畫了線下的漸層 (有走勢時才畫) */
    private boolean trendDrawn() {
        final boolean[] shaded = {false};
        // Views are matched by the content description RTDiagramChart. String.valueOf turns a
        // missing description into "null", which never matches.
        for (View v : all(View.class)) if ("RTDiagramChart".contentEquals(String.valueOf(v.getContentDescription()))) v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                // Only drawPath is intercepted: a path drawn with a shader, that is, the gradient
                // under the line, marks the chart as drawn.
                shaded[0] |= paint.getShader() != null;
            }
        });
        return shaded[0];
    }

    /** 看得見的五檔畫出的數字個數 (畫了 -- 時為 0) */
    private int fiveNumbers() {
        final int[] n = {0};
        final boolean[] dash = {false};
        for (BestFiveView b : all(BestFiveView.class)) b.draw(new Canvas(Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only whole numbers or decimals are counted. Labels such as 買 or 賣 are ignored.
                if (text.matches("\\d+(\\.\\d+)?")) n[0]++;
                dash[0] |= text.equals("--");
            }
        });
        // A single "--" placeholder anywhere makes the result 0. For example, 20 numbers plus one
        // "--" return 0, so detailDrawn keeps waiting.
        return dash[0] ? 0 : n[0];
    }
}
