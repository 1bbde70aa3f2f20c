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

import com.drateto.securities.object.UserGroup;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 電子投票、交易手錶帳號與證券閃電下單：登入後由選單、系統設定與帳務開啟。
 */
public class TradeScreensTest extends SignedInScreens {

    /**
     * 電子投票 (MENU_VOTE) 對沒有憑證的使用者提示先申請憑證；系統設定的交易手錶帳號 → 新增，帳號選單列出替身使用者的身分證 (遮蔽)；
     * 帳務的證券閃電下單 (INFO.txt 的 ENABLE_SPEED_ORDER) 以商品搜尋選 1101，顯示替身報價的名稱與價格；再由自訂清單手指點選 2330
     */
    @Test
    public void voteWatchAccountAndStockSpeedOrderOpen() throws Exception {
        View decor = activity.getWindow().getDecorView();
        menu("MENU_VOTE", "電子投票");
        assertTrue(until(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("|尚未安裝憑證，請先申請憑證|"), 30000));
        ShadowDialog.getLatestDialog().dismiss();
        menu("MENU_I12", "系統設定");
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
        assertTrue(until(() -> activity.getCurrentFragment() != accounts, 30000));
        View speed = activity.getCurrentFragment().getView();
        assertEquals("StockSpeedOrder", activity.getCurrentFragment().getClass().getSimpleName());
        // 商品鈕開啟搜尋頁 (彈出視窗)，台股頁搜尋 1101 並點選結果
        android.widget.Button product = speed.findViewById(R.id.speedorder_func_title_menu_button);
        product.performClick();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.viewpager) != null, 30000);
        View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        search.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        search.layout(0, 0, 720, 1280);
        ViewGroup pager = search.findViewById(R.id.viewpager);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getPaddingLeft()) page = pager.getChildAt(i);
        ((EditText) page.findViewById(R.id.edittext_search)).setText("1101");
        page.findViewById(R.id.button_search_confirm).performClick();
        ListView list = page.findViewById(R.id.search_listview);
        assertTrue(until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0, 30000));
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
        com.drateto.widget.DratetoTextView price = speed.findViewById(R.id.speedorder_function_stock_current_price);
        assertTrue(until(() -> "德泥".contentEquals(product.getText()) && !price.getText().equals("--"), 30000) || fail(texts(speed)));
        // 替身的 1101 昨收 45，價格在漲跌停 (±10%) 內
        double deal = Double.parseDouble(price.getText());
        assertTrue(price.getText(), deal >= 40.5 && deal <= 49.5);
        financeListPicksAStock(product);
    }

    /**
     * 使用者先前存下的閃電下單自訂清單有 2330 (證券頁)：動作列的清單鈕列出它與替身的報價，手指點那一列，商品換成 2330
     */
    private void financeListPicksAStock(android.widget.Button product) throws Exception {
        FinanceListHelper.GeneralFinanceListItem saved = new FinanceListHelper.GeneralFinanceListItem();
        saved.onlineItemList.add(new FinanceListHelper.FinanceListItem("2330", "德瑞電", 0));
        FinanceListHelper.saveFinanceListItem(activity, UserGroup.getInstance().getUser(0).getID(),
                new Gson().toJson(saved), SpeedOrderMarket.STOCK);
        LaidOut.fingerTap(activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_item_list));
        PopupWindow lists = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = lists.getContentView().findViewById(R.id.listview01);
        assertTrue(until(() -> lists.isShowing() && rows.getChildCount() > 0 && texts(rows).contains("德瑞電"), 30000) || fail(texts(lists.getContentView()) + " " + rows.getHeight()));
        screenshot(lists.getContentView().getRootView(), "speed-order-finance-list");
        LaidOut.fingerTap(rows.getChildAt(0));
        assertTrue(until(() -> !lists.isShowing() && "德瑞電".contentEquals(product.getText()), 30000) || fail(product.getText() + " " + lists.isShowing()));
        screenshot("speed-order-finance-list-picked");
    }
}
