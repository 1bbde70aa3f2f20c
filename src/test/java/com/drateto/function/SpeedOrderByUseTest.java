/*
 * Walks through three speed-order price ladders reached from the bottom menu's BUTTOM_B11 button:
 * futures, then stock, then options. The futures and stock ladders each take a buy through
 * buyOnTheLadder, which finds it in server.orders() and deletes it; entries there hold the code at
 * index 4, the price at 6 and the status at 8. Only the futures ladder also runs the working-count
 * resync and the hot-key tooltips. ladderRow, bidCell, price, tick and scrollTo all work from the
 * ladder's visible children: a row's price is its price cell's content description, one tick is
 * the gap between neighbouring rows, and scrolling moves in whole row heights. Each stage leaves
 * with onBackPressed and waits for the fragment to change before opening the next one, so the
 * order of stages matters.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.trade.speedorder.model.SpeedOrderInfoView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 閃電下單：替身的 C198765432 (申請憑證後) 由底部列的帳務開啟期貨、證券與選擇權閃電下單 */
public class SpeedOrderByUseTest extends SignedInScreens {

    @Override
    protected String[] account() {
        // Supplies the account pair this test runs under in place of the superclass's default;
        // every order checked below is placed with it.
        return new String[]{"C198765432", "2468"};
    }

    /**
     * 帳務 → 期權 → 期貨閃電下單：第一次使用先出說明，按關閉後是價格階梯，選商品後列出替身的報價；
     * 帳務 → 證券 → 證券閃電下單直接是階梯，商品鈕的搜尋頁 (按鈕字完整) 搜 1101 (結果列代碼與名稱並排) 點結果後關閉，階梯換成 1101；
     * 兩個階梯上各下一筆買單再刪掉 (期貨的再以手指點上方三個帳務鍵，各開出提示框)，最後到選擇權閃電下單選履約價下單
     */
    @Test
    public void speedOrdersOpenOnTheirLadder() throws Exception {
        menu("MENU_I1", "國內指數");
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        tapLast("期權");
        tapLast("期貨閃電下單");
        // The result of until is not checked here; the assertEquals that follows gives the failure
        // message with the actual fragment class.
        until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("FuturesSpeedOrder"), 30000);
        assertEquals("FuturesSpeedOrder", activity.getCurrentFragment().getClass().getSimpleName());
        // On first use the futures ladder opens with a help dialog, which is found by its 關閉
        // button and must be closed before the ladder is used.
        Dialog manual = dialog(v -> find(v, "關閉") != null);
        assertTrue(manual.isShowing());
        screenshot(manual.getWindow().getDecorView(), "speed-order-manual");
        find(manual.getWindow().getDecorView(), "關閉").performClick();
        until(() -> !manual.isShowing(), 30000);
        assertFalse(manual.isShowing());
        View speed = activity.getCurrentFragment().getView();
        speed.findViewById(R.id.speedorder_func_title_menu_button).performClick();
        // 商品選擇 (分類、商品、替身的近月契約) 列出契約後按確定
        dialog(v -> v.findViewById(R.id.select3) != null && ((TextView) v.findViewById(R.id.select3)).getText().length() > 0).findViewById(R.id.button1).performClick();
        // 商品鈕換成替身的近月契約名，階梯列出其價格
        TextView contract = speed.findViewById(R.id.speedorder_func_title_menu_button);
        ListView ladder = speed.findViewById(R.id.speedorder_main_listview);
        // The contract text must look like 臺股期貨 followed by digits and 月, for example 臺股期貨6月, and
        // the ladder must already have rows.
        assertTrue(until(() -> contract.getText().toString().matches("臺股期貨\\d+月") && ladder.getAdapter().getCount() > 0, 30000) || fail(contract.getText().toString()));
        // The condition never holds, so this call only lets 500 ms pass so the ladder can settle
        // before the dialog check and the screenshot.
        until(() -> false, 500);
        // No dialog may still be showing once the contract is picked; any dialog that is still up
        // puts its text in the message.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(texts(d.getWindow().getDecorView()), d.isShowing());
        screenshot("speed-order-futures");
        buyOnTheLadder(speed, true);
        workingCountsAfterAResync();
        hotKeyTooltips();

        // The current fragment is kept so the wait after onBackPressed can tell when a different
        // fragment has taken its place.
        Fragment left = activity.getCurrentFragment();
        activity.onBackPressed();
        until(() -> activity.getCurrentFragment() != left, 30000);
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        tapLast("證券");
        tapLast("證券閃電下單");
        until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("StockSpeedOrder"), 30000);
        assertEquals("StockSpeedOrder", activity.getCurrentFragment().getClass().getSimpleName());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(texts(d.getWindow().getDecorView()), d.isShowing());
        View stock = activity.getCurrentFragment().getView();
        TextView product = stock.findViewById(R.id.speedorder_func_title_menu_button);
        product.performClick();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.viewpager) != null, 30000);
        // 搜尋頁 (全螢幕的彈出視窗) 的按鈕字完整：文字高度放得進按鈕
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View search = popup.getContentView();
        // Lays the popup content out at a fixed 720 by 1230 so the heights and positions read
        // below are set before the screenshot and the checks.
        search.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1230, View.MeasureSpec.EXACTLY));
        search.layout(0, 0, 720, 1230);
        screenshot(search, "speed-order-search");
        for (String word : new String[]{"搜尋", "自選", "分類", "紀錄", "確定", "關閉"}) {
            TextView button = (TextView) find(search, word);
            // The button's inner height must hold one text line: a height of 80 with 12 pixels of
            // padding top and bottom leaves 56, which is enough for a line height of 50.
            assertTrue(word + " " + button.getHeight() + " " + button.getLineHeight(), button.getHeight() - button.getPaddingTop() - button.getPaddingBottom() >= button.getLineHeight());
        }
        ViewGroup pager = search.findViewById(R.id.viewpager);
        View page = null;
        // The shown page of the pager is the child whose left edge equals the pager's left
        // padding; the other pages sit to the side.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getPaddingLeft()) page = pager.getChildAt(i);
        ((EditText) page.findViewById(R.id.edittext_search)).setText("1101");
        page.findViewById(R.id.button_search_confirm).performClick();
        ListView list = page.findViewById(R.id.search_listview);
        // The result list wraps its adapter with header views, so the result count is read from
        // the wrapped adapter.
        assertTrue(until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0, 30000));
        // 結果列的代碼與名稱並排在列內
        search.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1230, View.MeasureSpec.EXACTLY));
        // Layout is run again after the results arrive so the new rows have positions to check.
        search.layout(0, 0, 720, 1230);
        // The first result row comes right after the header views.
        View row = list.getChildAt(list.getHeaderViewsCount());
        TextView code = row.findViewById(R.id.code), name = row.findViewById(R.id.name);
        // Code and name must share a top edge, the name must start at or right of the code's right
        // edge, and the name must end within the row's height.
        assertTrue(texts(row) + " " + code.getRight() + " " + name.getLeft() + " " + name.getBottom() + " " + row.getHeight(), "1101".contentEquals(code.getText()) && "德泥".contentEquals(name.getText())
                && code.isShown() && name.isShown() && name.getLeft() >= code.getRight() && name.getTop() == code.getTop() && name.getBottom() <= row.getHeight());
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
        assertTrue(until(() -> !popup.isShowing() && "德泥".contentEquals(product.getText()), 30000));
        ListView stockLadder = stock.findViewById(R.id.speedorder_main_listview);
        assertTrue(until(() -> stockLadder.getAdapter().getCount() > 0, 30000));
        until(() -> false, 500);
        screenshot("speed-order-stock");
        buyOnTheLadder(stock, true);
        optionSpeedOrderPicksAStrike();
    }

    /** 帳務 → 期權 → 選擇權閃電下單：商品鈕開選擇權的商品選擇，點一個履約價的買權按確定，階梯換成該契約，在階梯上下單 */
    private void optionSpeedOrderPicksAStrike() throws Exception {
        Fragment left = activity.getCurrentFragment();
        activity.onBackPressed();
        until(() -> activity.getCurrentFragment() != left, 30000);
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        tapLast("期權");
        tapLast("選擇權閃電下單");
        until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("OptionSpeedOrder"), 30000);
        assertEquals("OptionSpeedOrder", activity.getCurrentFragment().getClass().getSimpleName());
        View close = null;
        // The help dialog may not appear on this ladder, so 關閉 is pressed only if a showing dialog
        // has it.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && find(d.getWindow().getDecorView(), "關閉") != null) close = find(d.getWindow().getDecorView(), "關閉");
        if (close != null) close.performClick();
        View speed = activity.getCurrentFragment().getView();
        TextView product = speed.findViewById(R.id.speedorder_func_title_menu_button);
        product.performClick();
        Dialog search = dialog(v -> v.findViewById(R.id.listview01) != null);
        ListView strikes = search.findViewById(R.id.listview01);
        assertTrue(until(() -> strikes.getChildCount() > 0, 30000) || fail(texts(search.getWindow().getDecorView())));
        // Takes the middle visible row of strikes and selects its call.
        View row = strikes.getChildAt(strikes.getChildCount() / 2);
        row.findViewById(R.id.speedorder_option_search_listitem_call_radiobutton).performClick();
        View window = search.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1230, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1230);
        screenshot(window, "speed-order-option-search");
        find(search.getWindow().getDecorView(), "確定").performClick();
        ListView ladder = speed.findViewById(R.id.speedorder_main_listview);
        assertTrue(until(() -> !search.isShowing() && ladder.getAdapter().getCount() > 0, 30000) || fail(product.getText().toString()));
        until(() -> false, 500);
        screenshot("speed-order-option");
        // 替身存下的是所選履約價的買權 (系列+履約價+買權月份碼+年尾數)
        String strike = product.getText().toString().replaceAll("\\D*\\d+月(\\d+)買", "$1");
        String code = buyOnTheLadder(speed, false)[4];
        // The stored code must be TXO, then the strike, then one letter A to L, then one digit,
        // for example TXO17000F5.
        assertTrue(strike + " " + code, code.matches("TXO" + strike + "[A-L]\\d"));
    }

    /**
     * 階梯往下捲四列，在最下面整列的價格點買量下一筆並確認，回傳替身存下的委託；cancel 時改點畫面上方成交價之下 20 檔的列 (替身的價格怎麼走都還委託中)，
     * 該筆須為委託中，等該列委買格顯示 1
     * (App 的委託查詢)，點該委買格並確認刪單：替身的那筆記為已刪單，委買格清空
     */
    private String[] buyOnTheLadder(View screen, boolean cancel) throws Exception {
        ListView ladder = screen.findViewById(R.id.speedorder_main_listview);
        // With cancel set, the order goes on the row at least 20 ticks below the current price;
        // otherwise the row is found after scrolling.
        View row = cancel ? ladderRow(screen, true, 20) : null;
        if (!cancel) {
            // Scrolls down four row heights, waits 300 ms, then keeps the last row that is fully
            // visible and has a price cell, which is the lowest one.
            ladder.scrollListBy(ladder.getChildAt(0).getHeight() * 4);
            until(() -> false, 300);
            for (int i = 0; i < ladder.getChildCount(); i++)
                if (ladder.getChildAt(i).getBottom() <= ladder.getHeight() && ladder.getChildAt(i).findViewById(R.id.speedorder_listitem_deal_price) != null) row = ladder.getChildAt(i);
        }
        String price = row.findViewById(R.id.speedorder_listitem_deal_price).getContentDescription().toString();
        // The new order's index equals the count taken before the tap.
        int before = server.orders().size();
        row.findViewById(R.id.speedorder_listitem_bestfive_buy_volume).performClick();
        press("下單條件確認", "確定");
        assertTrue(until(() -> server.orders().size() > before, 30000));
        String[] order = server.orders().get(before);
        // Prices are compared as numbers within 1e-9, so 17000 and 17000.0 match.
        assertEquals(Double.parseDouble(price), Double.parseDouble(order[6]), 1e-9);
        if (!cancel) return order;
        assertEquals("委託中", order[8]);
        // Each poll moves the main looper's clock 100 ms ahead so the app's timed queries run. The
        // bid cell must read 1 or 1(0).
        assertTrue(price, until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return bidCell(ladder, price).getText().toString().matches("1(\\(0\\))?");
        }, 60000) || fail(price + " " + texts(ladder)));
        screenshot("speed-order-working-" + order[4]);
        ((View) bidCell(ladder, price).getParent()).performClick();
        press("刪單條件確認", "確定");
        // After the delete, the stored order must read 已刪單 and the bid cell must be empty.
        assertTrue(until(() -> "已刪單".equals(server.orders().get(before)[8]) && bidCell(ladder, price).getText().length() == 0, 60000));
        // 委託回報的訊息框按確定關閉
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && find(d.getWindow().getDecorView(), "確定") != null) find(d.getWindow().getDecorView(), "確定").performClick();
        return order;
    }

    /**
     * 更多 → 設定的底端區域選「最佳委託與報價量」並儲存，回到期貨階梯：成交價之下 20 檔的列買兩筆、之上 20 檔的列賣一筆，都委託中；
     * App 再查委託 (F3085，每 30 秒) 後底端的委買、委賣為這些單的 2 口與 1 口
     */
    private void workingCountsAfterAResync() throws Exception {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_more).performClick();
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView) != null, 30000));
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // Clicks every item whose text is 設定.
        for (int i = 0; i < items.getAdapter().getCount(); i++) if ("設定".equals(items.getAdapter().getItem(i))) items.performItemClick(null, i, i);
        assertTrue(until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("SpeedOrderPreference"), 30000));
        find(activity.getCurrentFragment().getView(), "最佳委託與報價量").performClick();
        activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_text_right).performClick(); // 完成
        confirm("已儲存設定!");
        activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_text_left).performClick(); // 返回
        assertTrue(until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("FuturesSpeedOrder") && activity.getCurrentFragment().isResumed(), 30000));
        View speed = activity.getCurrentFragment().getView();
        ListView ladder = speed.findViewById(R.id.speedorder_main_listview);
        assertTrue(until(() -> ladder.getChildCount() > 4, 30000));
        int before = server.orders().size();
        // Rounds 0 and 1 buy on the row 20 ticks below the price, and round 2 sells on the row 20
        // ticks above. Each round waits for the exact count before + n + 1, so each order is
        // matched to its own tap.
        for (int n = 0; n < 3; n++) {
            View row = ladderRow(speed, n < 2, 20);
            row.findViewById(n < 2 ? R.id.speedorder_listitem_bestfive_buy_volume : R.id.speedorder_listitem_bestfive_sell_volume).performClick();
            press("下單條件確認", "確定");
            int placed = before + n + 1;
            assertTrue(until(() -> server.orders().size() == placed, 30000));
        }
        for (String[] o : server.orders().subList(before, before + 3)) assertEquals(String.join(";", o), "委託中", o[8]);
        // Counts the F3085 messages already received; the wait below passes once a later one
        // arrives.
        long asked = server.received.stream().filter(t -> t.contains("F3085")).count();
        assertTrue(until(() -> { // App 的計時 (主執行緒的時鐘) 每 30 秒再查
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return server.received.stream().filter(t -> t.contains("F3085")).count() > asked;
        }, 60000));
        TextView bid = speed.findViewById(R.id.speedorder_stock_orderinfo_column1_view1), ask = speed.findViewById(R.id.speedorder_stock_orderinfo_column5_view1);
        // The result of until is ignored here; the assertEquals calls below report the actual
        // texts.
        until(() -> { // 替身對再查的回覆到了、底端換上
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "委　2".contentEquals(bid.getText()) && "委　1".contentEquals(ask.getText());
        }, 30000);
        screenshot("speed-order-working-counts");
        assertEquals("委　2", bid.getText().toString());
        assertEquals("委　1", ask.getText().toString());
        com.drateto.function.LaidOut.onScreen(bid);
        com.drateto.function.LaidOut.onScreen(ask);
        View info = bid; // 底端區域：委託中 2 口，成交 0 口
        while (!(info instanceof SpeedOrderInfoView)) info = (View) info.getParent();
        // The two working buys count 2 toward buy orders and 0 toward deals.
        assertEquals(2, ((SpeedOrderInfoView) info).getCurrentOrderVol(SpeedOrderInfoView.BSMode.BID));
        assertEquals(0, ((SpeedOrderInfoView) info).getCurrentDealVol(SpeedOrderInfoView.BSMode.BID));
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && find(d.getWindow().getDecorView(), "確定") != null) find(d.getWindow().getDecorView(), "確定").performClick();
    }

    /**
     * 期貨階梯成交價之上 20 檔的列買一口 (替身以現價成交)，再以手指點上方的未平倉查詢、權益數、沖銷查詢：各開出暗底的提示框，列出替身就此帳號算出的列，
     * 一列的格並排在各自的欄名下 (未平倉：買、賣兩列；權益數：台幣一列，帳戶餘額 1,000,000；沖銷：這一口)；手指點提示框即關上
     */
    private void hotKeyTooltips() throws Exception {
        View speed = activity.getCurrentFragment().getView();
        // A buy 20 ticks above the price fills at once, so the stored status must start with 成交@.
        View top = ladderRow(speed, false, 20);
        int before = server.orders().size();
        top.findViewById(R.id.speedorder_listitem_bestfive_buy_volume).performClick();
        press("下單條件確認", "確定");
        assertTrue(until(() -> server.orders().size() > before && server.orders().get(before)[8].startsWith("成交@"), 30000));
        // First waits for the 成交回報 dialog, then closes every showing dialog that has 確定.
        dialog(v -> find(v, "成交回報") != null); // 委託回報與成交回報的訊息框按確定關閉
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && find(d.getWindow().getDecorView(), "確定") != null) find(d.getWindow().getDecorView(), "確定").performClick();
        View keys = speed.findViewById(R.id.speedorder_main_content_top_hot_key_section);
        int[] hotKeys = {R.id.speedorder_top_hotkey1, R.id.speedorder_top_hotkey2, R.id.speedorder_top_hotkey3};
        String[][] heads = {{"口數", "現價", "均價", "損益"}, {"幣別", "可用餘額", "帳戶餘額", "未實現損益", "實際損益"}, {"口數合計", "未沖銷損益", "未實現損益"}};
        for (int k = 0; k < 3; k++) {
            // The popup that was latest before the tap is kept so the tooltip can be told apart
            // from it.
            PopupWindow earlier = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            LaidOut.fingerTap(keys.findViewById(hotKeys[k]));
            assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != earlier
                    && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 30000));
            PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View content = tip.getContentView();
            until(() -> false, 500);
            screenshot(content.getRootView(), "speed-order-hotkey" + (k + 1));
            // The first cell differs by key: r1c2 for key 0, r1c1_1 for key 1 and r1c1 for key 2.
            TextView first = content.findViewById(k == 1 ? R.id.tetxview_r1c1_1 : k == 0 ? R.id.tetxview_r1c2 : R.id.tetxview_r1c1);
            View row = (View) (k == 1 ? first.getParent().getParent() : first.getParent()); // 權益數的幣別代碼與名稱疊在第一格
            // Key 0 has eight cells over two rows; the heading index i % 4 gives r2c2 the heading
            // 口數 again.
            int[][] ids = {{R.id.tetxview_r1c2, R.id.tetxview_r1c3, R.id.tetxview_r1c4, R.id.tetxview_r1c5, R.id.tetxview_r2c2, R.id.tetxview_r2c3, R.id.tetxview_r2c4, R.id.tetxview_r2c5},
                    {R.id.tetxview_r1c1_1, R.id.tetxview_r1c2, R.id.tetxview_r1c3, R.id.tetxview_r1c4, R.id.tetxview_r1c5}, {R.id.tetxview_r1c1, R.id.tetxview_r1c2, R.id.tetxview_r1c3}};
            for (int i = 0; i < ids[k].length; i++) { // 每格在同列第一格的線上、在其欄名下
                TextView cell = content.findViewById(ids[k][i]);
                // For key 1 the first cell is checked against the row two parents up; every other
                // cell is checked against its direct parent.
                LaidOut.underHead(content, (View) (k == 1 && i == 0 ? row : cell.getParent()), cell, heads[k][i % heads[k].length]);
            }
            // Every cell in the tooltip must be on screen and show one line.
            for (TextView cell : LaidOut.cells(content)) {
                LaidOut.onScreen(cell);
                assertEquals(texts(content), 1, cell.getLineCount());
            }
            if (k == 0) {
                // The open-position tooltip shows 1 in the first row and 0 in the second, after
                // the one filled buy.
                assertEquals("1", ((TextView) content.findViewById(R.id.tetxview_r1c2)).getText().toString());
                assertEquals("0", ((TextView) content.findViewById(R.id.tetxview_r2c2)).getText().toString());
            } else if (k == 1) {
                assertEquals("台幣", ((TextView) content.findViewById(R.id.tetxview_r1c1_2)).getText().toString());
                assertEquals("1,000,000", ((TextView) content.findViewById(R.id.tetxview_r1c3)).getText().toString());
            } else {
                assertEquals("1", ((TextView) content.findViewById(R.id.tetxview_r1c1)).getText().toString());
            }
            // Tapping the first cell must close the tooltip before the next key is tried.
            LaidOut.fingerTap(first);
            assertTrue(until(() -> !tip.isShowing(), 30000));
        }
    }

    /** 階梯上價格為 price 的列的委買格；該列不在畫面上 (置中模式下成交價一變，階梯就捲回成交價) 時把階梯捲過去，回傳 null */
    private static TextView bidCell(ListView ladder, String price) {
        // Rows are matched by the price cell's content description. If no row matches, the ladder
        // is scrolled toward the price and null is returned, so callers must poll again.
        for (int i = 0; i < ladder.getChildCount(); i++)
            if (ladder.getChildAt(i).findViewById(R.id.speedorder_listitem_deal_price) != null
                    && price.contentEquals(ladder.getChildAt(i).findViewById(R.id.speedorder_listitem_deal_price).getContentDescription()))
                return ladder.getChildAt(i).findViewById(R.id.speedorder_listitem_buy_delegate_and_deal_count);
        scrollTo(ladder, Double.parseDouble(price));
        return null;
    }

    /**
     * 階梯上離畫面上方所示成交價至少 ticks 檔 (below 在其下，否則在其上) 的整列，最近那檔；看不到就把階梯捲過去。
     * 找到後主執行緒不再跑 (推播不會把列換掉)，呼叫者隨即點它
     */
    private View ladderRow(View screen, boolean below, int ticks) throws Exception {
        ListView ladder = screen.findViewById(R.id.speedorder_main_listview);
        View[] row = new View[1];
        assertTrue(until(() -> {
            // The target is recomputed on every poll because the price moves: a price of 17000,
            // one tick of 1 and below set give 16980.
            double target = Double.parseDouble(screen.findViewById(R.id.speedorder_function_stock_current_price).getContentDescription().toString()) + (below ? -ticks : ticks) * tick(ladder);
            row[0] = null;
            for (int i = 0; i < ladder.getChildCount(); i++) {
                View r = ladder.getChildAt(i);
                double p = price(r);
                // Only fully visible rows count. NaN prices fail both comparisons and are skipped.
                // Among the rows on the right side of the target, the one nearest to it wins, and
                // 1e-9 allows for rounding.
                if (r.getTop() >= 0 && r.getBottom() <= ladder.getHeight() && (below ? p <= target + 1e-9 : p >= target - 1e-9)
                        && (row[0] == null || Math.abs(p - target) < Math.abs(price(row[0]) - target))) row[0] = r;
            }
            // When no row qualifies, the ladder is scrolled and the next poll tries again.
            if (row[0] == null) scrollTo(ladder, target);
            return row[0] != null;
        }, 60000) || fail(texts(ladder)));
        return row[0];
    }

    /** 階梯列的價格 (市價等非數字列為 NaN) */
    private static double price(View row) {
        View cell = row.findViewById(R.id.speedorder_listitem_deal_price);
        // A missing price cell or missing description becomes an empty string, which then gives
        // NaN.
        String p = cell == null || cell.getContentDescription() == null ? "" : cell.getContentDescription().toString();
        return p.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(p) : Double.NaN;
    }

    /** 階梯上相鄰兩列的價差 (一檔) */
    private static double tick(ListView ladder) {
        for (int i = 1; i < ladder.getChildCount(); i++) {
            // Prices fall down the ladder, so the first positive gap between neighbouring rows is
            // one tick. Gaps involving NaN rows are not positive and are skipped.
            double d = price(ladder.getChildAt(i - 1)) - price(ladder.getChildAt(i));
            if (d > 0) return d;
        }
        throw new IllegalStateException("階梯尚未列出價格");
    }

    /** 把階梯捲到 target 那檔在第二列 (一次至多捲一個階梯高) */
    private static void scrollTo(ListView ladder, double target) {
        View first = null;
        // Uses the first fully visible row that has a numeric price as the reference.
        for (int i = 0; i < ladder.getChildCount() && first == null; i++) if (ladder.getChildAt(i).getTop() >= 0 && !Double.isNaN(price(ladder.getChildAt(i)))) first = ladder.getChildAt(i);
        // With a first price of 17010, a target of 16980 and a tick of 1, this gives 30 - 1 = 29
        // rows down, which leaves the target in the second row. A result of 0 becomes 1 so the
        // ladder always moves, and negative values scroll up.
        long rows = Math.round((price(first) - target) / tick(ladder)) - 1;
        ladder.scrollListBy((int) (rows == 0 ? 1 : rows) * first.getHeight());
    }
}
