package com.drateto.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 個股警示：設定、由替身存下並列出 */
public class StockAlertTest extends SignedInScreens {
    /** 警示設定的「新增」搜尋 2330，在個股警示選「成交價大於等於」600 加入：替身存下，個股警示與警示設定都列出它 */
    @Test
    public void anAlertSetOnAStockIsStoredAndListed() throws Exception {
        Fragment settings = menu("MENU_I19", "警示設定");
        settings.getView().findViewById(R.id.androidcht_ui_alerm_setting_confirm_button).performClick();
        // Runs the main-looper tasks posted by the click, so the popup window exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Measures and lays out the popup content by hand at 720×1280, so the pager's children get
        // real positions for the check below.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ViewGroup pager = root.findViewById(R.id.viewpager);
        View page = null;
        // The page on screen is the pager child whose left edge is at the pager's left padding;
        // other pages are laid out to its sides.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getPaddingLeft()) page = pager.getChildAt(i);
        ((EditText) page.findViewById(R.id.edittext_search)).setText("2330");
        page.findViewById(R.id.button_search_confirm).performClick();
        final android.widget.ListView found = page.findViewById(R.id.search_listview);
        // 清單有「載入中」頁尾：等搜尋結果的列，而不是頁尾
        assertTrue(until(() -> found.getAdapter().getCount() > found.getHeaderViewsCount() + found.getFooterViewsCount(), 30000));
        // 上市的 2330 那一列有「相關」鍵，兩個字一行、整個畫在鍵裡
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // Layout runs again after the results arrive, so the new rows have sizes and text layouts
        // before their line counts are read.
        root.layout(0, 0, 720, 1280);
        // Skips the header views to reach the first result row.
        android.widget.TextView related = found.getChildAt(found.getHeaderViewsCount()).findViewById(R.id.interrelated);
        // The text must fit on one line, and its layout height must not exceed the view height
        // minus top and bottom padding, so no part of the text is clipped.
        assertTrue(related.getLineCount() + " lines, " + related.getLayout().getHeight() + " in " + related.getHeight(), related.getVisibility() == View.VISIBLE && "相關".contentEquals(related.getText())
                && related.getLineCount() == 1 && related.getLayout().getHeight() <= related.getHeight() - related.getTotalPaddingTop() - related.getTotalPaddingBottom());
        screenshot(root, "search-related");
        // Builds a fresh row view from the wrapped adapter at position 0, outside the
        // header/footer wrapper, and taps it. tap returns the fragment that becomes current.
        Fragment alert = tap(((android.widget.HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter().getView(0, null, found));
        assertTrue("current: " + alert, alert instanceof AlertNotification);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Passes when no alert dialog was created or when the latest one is no longer showing.
        assertTrue("no dialog", dialog == null || !dialog.isShowing());
        // 警示項目列的成交價、漲跌、幅度有寬度
        for (int id : new int[]{R.id.view_price, R.id.view_updn_price, R.id.view_range})
            assertTrue(id + " wide", alert.getView().findViewById(id).findViewById(R.id.text_data).getWidth() > 0);
        alert.getView().findViewById(R.id.Btn_Alert_Add).performClick();
        Fragment picker = tap(alert.getView().findViewById(R.id.TextConditionSelect));
        assertTrue("current: " + picker, picker instanceof AlertCondition);
        tap(find(picker.getView(), "成交價大於等於"));
        ((EditText) alert.getView().findViewById(R.id.EditConditionValue)).setText("600");
        alert.getView().findViewWithTag("BtnJoin").performClick();
        final android.widget.ListView listed = alert.getView().findViewWithTag("Listview");
        assertTrue(server.received.toString(), until(() -> listed.getAdapter() != null && listed.getAdapter().getCount() == 1, 30000));
        screenshot("alert-notification");
        settings = menu("MENU_I19", "警示設定");
        final View view = settings.getView();
        // A one-element array lets the lambda keep the ListView it finds, for use after the wait.
        final android.widget.ListView[] rows = new android.widget.ListView[1];
        assertTrue(until(() -> (rows[0] = find(view, android.widget.ListView.class)) != null && rows[0].getAdapter().getCount() == 1, 30000));
        // The single row must show the stock's name.
        assertTrue(texts(rows[0].getAdapter().getView(0, null, rows[0])).contains("德瑞電"));
    }
}
