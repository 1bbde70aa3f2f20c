/*
 * Drives three screens after sign-in. Electronic voting without a certificate must show the prompt
 * to apply for one. System settings must open the watch trading account manager and its add page,
 * which lists the masked ID. The accounts tab must open stock speed order, where a search for 1101
 * shows the server's name and a price inside its limit range. financeListPicksAStock continues on
 * that same speed order page afterwards.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 電子投票、交易手錶帳號與證券閃電下單：登入後由選單、系統設定與帳務開啟。
 */
public class TradeScreensTest extends SignedInScreens {

    /**
     * 電子投票 (MENU_VOTE) 對沒有憑證的使用者提示先申請憑證；系統設定的交易手錶帳號 → 新增，帳號選單列出替身使用者的身分證 (遮蔽)；
     * 帳務的證券閃電下單 (INFO.txt 的 ENABLE_SPEED_ORDER) 以商品搜尋選 1101，顯示替身報價的名稱與價格；再由自訂清單的編輯頁以手指加入 2330，清單中手指點選它
     */
    @Test
    public void voteWatchAccountAndStockSpeedOrderOpen() throws Exception {
        // The decor view is searched throughout, so views both in the current fragment and in the
        // activity's frame are found.
        View decor = activity.getWindow().getDecorView();
        menu("MENU_VOTE", "電子投票");
        assertTrue(until(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("|尚未安裝憑證，請先申請憑證|"), 30000));
        ShadowDialog.getLatestDialog().dismiss();
        menu("MENU_I12", "系統設定");
        // tap returns the fragment shown after the tap, and its class name identifies the screen
        // that opened.
        assertEquals("WatchAccountManager", tap(decor.findViewWithTag("WatchTradeAccount")).getClass().getSimpleName());
        assertEquals("WatchAccountAdd", tap(find(decor, "新增")).getClass().getSimpleName());
        assertTrue(texts(decor), texts(decor).contains("|A12****789|") && texts(decor).contains("|新增交易登入帳號|"));

        menu("MENU_I1", "國內指數");
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        final View[] shown = new View[1]; // 帳務畫面與它的項目出現後
        assertTrue(until(() -> (shown[0] = find(decor, "證券閃電下單")) != null, 30000));
        final Fragment accounts = activity.getCurrentFragment();
        View row = shown[0];
        while (!row.performClick()) row = (View) row.getParent();
        // The loop above climbs from the matched text to the first ancestor whose performClick
        // returns true, which Android does only when a click listener ran.
        assertTrue(until(() -> activity.getCurrentFragment() != accounts, 30000));
        View speed = activity.getCurrentFragment().getView();
        assertEquals("StockSpeedOrder", activity.getCurrentFragment().getClass().getSimpleName());
        // 商品鈕開啟搜尋頁 (彈出視窗)，台股頁搜尋 1101 並點選結果
        android.widget.Button product = speed.findViewById(R.id.speedorder_func_title_menu_button);
        // Clicking the product button opens the search page as a popup window.
        product.performClick();
        // This wait is not asserted; if the popup never shows, the lookups below fail instead.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.viewpager) != null, 30000);
        View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup content is measured and laid out at 720 by 1280 so the pager gives its pages
        // real positions.
        search.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        search.layout(0, 0, 720, 1280);
        ViewGroup pager = search.findViewById(R.id.viewpager);
        View page = null;
        // The pager lays its pages side by side, so the child whose left edge equals the pager's
        // left padding is the page in view; page stays null if none lines up.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getPaddingLeft()) page = pager.getChildAt(i);
        ((EditText) page.findViewById(R.id.edittext_search)).setText("1101");
        page.findViewById(R.id.button_search_confirm).performClick();
        ListView list = page.findViewById(R.id.search_listview);
        // The list's adapter is a HeaderViewListAdapter, so results are counted on the wrapped
        // adapter, which leaves out header rows.
        assertTrue(until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0, 30000));
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
        // The click above on the first result picks 1101 for the speed order page.
        com.drateto.widget.DratetoTextView price = speed.findViewById(R.id.speedorder_function_stock_current_price);
        // The right side of || runs only when the wait timed out, and it passes the page's texts
        // to fail.
        assertTrue(until(() -> "德泥".contentEquals(product.getText()) && !price.getText().equals("--"), 30000) || fail(texts(speed)));
        // 替身的 1101 昨收 45，價格在漲跌停 (±10%) 內
        double deal = Double.parseDouble(price.getText());
        // With a previous close of 45, the ±10% limits are 45 × 0.9 = 40.5 and 45 × 1.1 = 49.5.
        assertTrue(price.getText(), deal >= 40.5 && deal <= 49.5);
        financeListPicksAStock();
    }

    /**
     * 閃電下單的自訂清單 (證券頁) 由手指建立：動作列的清單鈕 → 編輯自訂列表清單 → 新增商品，搜尋 2330 點選，清單列出德瑞電；
     * 返回後清單鈕列出它與替身的報價，手指點那一列，商品換成 2330
     */
    private void financeListPicksAStock() throws Exception {
        // The list button sits in the action bar's custom view and not in the fragment's view.
        LaidOut.fingerTap(activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_item_list));
        // The latest popup is the list menu opened by this tap; it is captured once and later
        // checked through isShowing.
        PopupWindow empty = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(until(() -> empty.isShowing() && find(empty.getContentView(), "編輯自訂列表清單") != null, 30000));
        // speedPage is kept so the test can detect leaving the page and later returning to the
        // same fragment instance.
        final Fragment speedPage = activity.getCurrentFragment();
        LaidOut.fingerTap(find(empty.getContentView(), "編輯自訂列表清單"));
        assertTrue(until(() -> activity.getCurrentFragment() != speedPage && activity.getCurrentFragment().getView() != null, 30000));
        View editor = activity.getCurrentFragment().getView();
        // 新增鈕有字、一行、看得見，手指點它開啟商品搜尋
        assertTrue(until(() -> find(editor, "新增商品") != null && find(editor, "新增商品").getHeight() > 0, 30000) || fail(texts(editor)));
        android.widget.TextView add = (android.widget.TextView) find(editor, "新增商品");
        // A single line means the label fits without wrapping.
        assertEquals(1, add.getLineCount());
        LaidOut.fingerTap(editor.findViewById(R.id.speedorder_finance_edit_add_button));
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.viewpager) != null, 30000));
        PopupWindow searching = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup pager = searching.getContentView().findViewById(R.id.viewpager);
        final View[] page = new View[1];
        assertTrue(until(() -> {
            // This uses the same current-page rule as the first search, but in on-screen
            // coordinates from LaidOut.at, so the pager's own left is added to its padding.
            for (int i = 0; i < pager.getChildCount(); i++) if (LaidOut.at(pager.getChildAt(i)).left == LaidOut.at(pager).left + pager.getPaddingLeft()) page[0] = pager.getChildAt(i);
            return page[0] != null && page[0].findViewById(R.id.button_search_confirm).isShown();
        }, 30000));
        ((EditText) page[0].findViewById(R.id.edittext_search)).setText("2330");
        // Confirm is tapped only after it reports enabled with the typed text present.
        assertTrue(until(() -> page[0].findViewById(R.id.button_search_confirm).isEnabled(), 30000));
        LaidOut.fingerTap(page[0].findViewById(R.id.button_search_confirm));
        ListView found = page[0].findViewById(R.id.search_listview);
        final View[] hit = new View[1];
        assertTrue(until(() -> (hit[0] = find(found, "德瑞電")) != null && hit[0].getHeight() > 0, 30000) || fail(texts(found)));
        View hitRow = hit[0];
        while (hitRow.getParent() != found) hitRow = (View) hitRow.getParent();
        // The loop above climbs to the ListView's direct child, so the tap lands on the whole
        // result row.
        LaidOut.fingerTap(hitRow);
        androidx.recyclerview.widget.RecyclerView online = editor.findViewById(R.id.speedorder_finance_edit_online_item_list);
        // Exactly one child in the editor's list means the stock was added once.
        assertTrue(until(() -> online.getChildCount() == 1 && find(online, "德瑞電") != null && find(online, "德瑞電").getHeight() > 0, 30000) || fail(texts(online)));
        // 搜尋頁留著可再加，使用者點它的關閉鍵回到編輯頁
        LaidOut.fingerTap(searching.getContentView().findViewById(R.id.actionbar_back));
        // The search popup stays open after an add, so closing it explicitly is what returns to
        // the editor.
        assertTrue(until(() -> !searching.isShowing(), 30000));
        LaidOut.onScreen(find(online, "德瑞電"));
        screenshot("speed-order-finance-list-editor");
        LaidOut.fingerTap(activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_order_back));
        // isResumed confirms that the page has fully come back and is not just current.
        assertTrue(until(() -> activity.getCurrentFragment() == speedPage && speedPage.isResumed(), 30000));
        frames(500);
        // 返回時閃電下單頁重建其畫面，商品鈕取新的
        android.widget.Button product = speedPage.getView().findViewById(R.id.speedorder_func_title_menu_button);
        LaidOut.fingerTap(activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_item_list));
        // This tap opens a new popup, so the latest one is read again instead of reusing the
        // earlier reference.
        PopupWindow lists = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = lists.getContentView().findViewById(R.id.listview01);
        assertTrue(until(() -> lists.isShowing() && rows.getChildCount() > 0 && texts(rows).contains("德瑞電"), 30000) || fail(texts(lists.getContentView()) + " " + rows.getHeight()));
        screenshot(lists.getContentView().getRootView(), "speed-order-finance-list");
        // The first visible row is tapped; the check below requires that row to be the stock just
        // added.
        LaidOut.fingerTap(rows.getChildAt(0));
        // Picking a row must both close the popup and put the chosen stock's name on the product
        // button taken above.
        assertTrue(until(() -> !lists.isShowing() && "德瑞電".contentEquals(product.getText()), 30000) || fail(product.getText() + " " + lists.isShowing()));
        screenshot("speed-order-finance-list-picked");
    }
}
