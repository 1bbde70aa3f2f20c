/*
 * Walks the investment calculator as a signed-in user, reached through the finance tools menu, and
 * checks that its rows are readable on the drawn screen, not only present in the view tree. Calls
 * such as menu, tap, until, colours, drawnTexts and frames come from SignedInScreens; the helpers
 * here send real touch sequences to the activity window and compare window positions of column
 * heads, values and totals. The single test adds a position, slides its columns, opens the edit
 * and close pages, closes the position and then checks the realized-profit tab the same way.
 * inks() tells whether a view's drawn area holds more than one colour.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/** 投資試算的列看得清楚 */
public class InvestRowsTest extends SignedInScreens {
    /**
     * 投資試算 (理財工具)：新增 2330 一張後，列上的名稱 (白字) 看得到，欄名在各自的欄上；手指在列上往左滑，
     * 成交均價 (打入的 500)…報酬率捲進畫面，在各自的欄名之下；點該筆、修改，庫存調整框的標題、名稱看得到，
     * 兩欄上有欄名，股數打 0 不收；平倉後點已實現損益頁籤，列出平倉的一筆，也可往左滑
     */
    @Test
    public void investCalculatorRowsCanBeRead() throws Exception {
        // The finance tools menu is opened by its code and the calculator by tapping its label.
        Fragment tools = menu("MENU_I22", "理財工具");
        tap(find(tools.getView(), "投資試算"));
        Fragment add = tap(activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right));
        add.getView().findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.androidcht_ui_input_type_alert_dialog_edittext)).setText("2330");
        input.findViewById(R.id.dialog_button_confirm).performClick();
        final View form = add.getView();
        // The name field must show the server's name for 2330 within the 30000 given to until.
        assertTrue(until(() -> "德瑞電".equals(((TextView) form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodname)).getText().toString()), 30000));
        ((EditText) form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price)).setText("500");
        ((EditText) form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText("1000");
        Fragment calc = tap(form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button));
        assertTrue("current: " + calc, calc instanceof InvestCalculatingV2);
        // A one-element array lets the lambda store the found view, since captured locals must be
        // effectively final.
        final View[] name = new View[1];
        assertTrue(until(() -> (name[0] = find(calc.getView(), "德瑞電")) != null && name[0].getWidth() > 0, 30000));
        assertTrue("row name readable", colours(name[0]) > 1);
        screenshot("invest-calculator");
        // Seven heads for open positions, in the order their values are drawn.
        slideAndRead(name[0], new String[]{"買賣", "股數", "現價", "成交均價", "成本", "損益", "報酬率"}, "invest-calculator-slid");
        java.util.List<String> drawn = drawnTexts(((View) name[0].getParent()).findViewById(R.id.right_data_textview));
        // Index 3 of the drawn values matches 成交均價, the fourth head, so the typed 500 must be
        // drawn there as 500.0.
        assertTrue("成交均價 over the typed price: " + drawn, drawn.indexOf("500.0") == 3);

        // 點該筆，選單的 修改 開庫存調整框：標題、名稱看得到，兩欄各有欄名 (股數、成交均價)；取消
        View row = rowOf(name[0]);
        // A tap one eighth of the row width from its left edge, not a slide, opens the row's
        // action menu as the latest dialog.
        touch(row, row.getWidth() / 8f);
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(until(edit::isShowing, 30000));
        find(edit.getWindow().getDecorView(), "修改").performClick();
        // The adjust dialog is picked out by its title view being present.
        android.app.Dialog adj = dialog(d -> d.findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_title) != null);
        View title = adj.findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_title), product = adj.findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_productname);
        assertTrue(until(() -> drawnTexts(title).contains("庫存調整") && drawnTexts(product).contains("德瑞電"), 30000));
        assertTrue("title and name readable", inks(title) > 1 && inks(product) > 1);
        // Each field must already hold the position's values: 1000 shares and 500.0 as the average
        // price.
        labelled(adj, "股數", R.id.androidcht_ui_invest_calculating_adjust_stocks_amount, "1000");
        labelled(adj, "成交均價", R.id.androidcht_ui_invest_calculating_adjust_stocks_net_price, "500.0");
        screenshot(adj.getWindow().getDecorView(), "invest-adjust");
        // 股數改成 0 按確定：提示股數限制，框仍開著
        ((EditText) adj.findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_amount)).setText("0");
        adj.findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_btn_confirm).performClick();
        // 0 is outside the allowed 1 to 9999000 shares, so the limit prompt is expected and the
        // dialog is then cancelled.
        confirm("股數限制介於 1~9999000");
        find(adj.getWindow().getDecorView(), "取消").performClick();

        // 點該筆，選單的 平倉 開平倉頁，股數打 2000 (多於庫存)：不平倉，回到清單，該筆的股數仍是 1000
        touch(row, row.getWidth() / 8f);
        android.app.Dialog over = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(until(over::isShowing, 30000));
        Fragment tooMany = tap(find(over.getWindow().getDecorView(), "平倉"));
        assertTrue("current: " + tooMany, tooMany instanceof InvestClosePosition);
        ((EditText) tooMany.getView().findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText("2000");
        // 2000 is more than the 1000 held. If the tap leaves the same close page current, the
        // prompt is answered and back is pressed; otherwise the page has already left. In both
        // cases the calculator must show the row again.
        if (tap(tooMany.getView().findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button)) == tooMany) {
            confirm("請輸入股數");
            activity.onBackPressed();
        }
        final View[] held = new View[1];
        assertTrue(until(() -> activity.getCurrentFragment() instanceof InvestCalculatingV2
                && (held[0] = find(activity.getCurrentFragment().getView(), "德瑞電")) != null && held[0].getWidth() > 0, 30000));
        // Lets the list redraw before its drawn values are read.
        frames(1000);
        drawn = drawnTexts(((View) held[0].getParent()).findViewById(R.id.right_data_textview));
        // Index 1 is the 股數 column, which must still read 1000.
        assertTrue("股數 still 1000: " + drawn, drawn.size() > 1 && "1000".equals(drawn.get(1)));

        // 點該筆，選單的 平倉 開平倉頁，全數賣出
        row = rowOf(held[0]);
        touch(row, row.getWidth() / 8f);
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(until(menu::isShowing, 30000));
        Fragment close = tap(find(menu.getWindow().getDecorView(), "平倉"));
        assertTrue("current: " + close, close instanceof InvestClosePosition);
        // Confirmed without changing the amount field; the page must hand back to
        // InvestCalculatingV2.
        final Fragment back = tap(close.getView().findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button));
        assertTrue("current: " + back, back instanceof InvestCalculatingV2);

        // 已實現損益頁籤看得到，點它
        final View[] tab = new View[1];
        assertTrue(until(() -> (tab[0] = find(back.getView(), "已實現損益")) != null, 30000));
        int[] at = new int[2];
        tab[0].getLocationInWindow(at);
        // The tab needs a height and its bottom within the window, so it is not pushed below the
        // screen.
        assertTrue("tab height " + tab[0].getHeight() + " at " + at[1], tab[0].getHeight() > 0 && at[1] + tab[0].getHeight() <= activity.getWindow().getDecorView().getHeight());
        assertTrue("tab readable", colours(tab[0]) > 1);
        touch(tab[0], tab[0].getWidth() / 2f);
        final View[] closed = new View[1];
        // The closed row must lie wholly inside the window after the tab switch.
        assertTrue("realized row", until(() -> (closed[0] = find(back.getView(), "德瑞電")) != null && onScreen(closed[0]), 30000));
        // Six heads for the realized tab, one fewer than for open positions.
        slideAndRead(closed[0], new String[]{"原買賣", "股數", "買價", "賣價", "損益", "報酬率"}, "invest-calculator-realized");
    }

    /**
     * 名稱 name 的列：欄名「商品」在名稱之上；手指在列上一次約一欄往左滑到底，每個整欄滑進欄名區的欄名
     * heads 都在列上畫出的那一欄之上，欄下有字；頁底的合計 損益、報酬率 各與其值同一行，值在其右
     */
    private void slideAndRead(View name, String[] heads, String png) throws Exception {
        // Climbs from the name to the ViewPager's child, the page holding both the head row and
        // the totals.
        View page = name;
        while (!(page.getParent() instanceof androidx.viewpager.widget.ViewPager)) page = (View) page.getParent();
        // For both pairs, profit and rate, label and value must share a top y, the label must end
        // at or before the value's left edge, and both must be drawn in more than one colour.
        for (int[] total : new int[][]{{R.id.androidcht_ui_invest_calculating_title_totalprofitloss, R.id.androidcht_ui_invest_calculating_totalprofitloss},
                {R.id.androidcht_ui_invest_calculating_title_totalprofitlossrate, R.id.androidcht_ui_invest_calculating_totalprofitlossrate}}) {
            View label = page.findViewById(total[0]), value = page.findViewById(total[1]);
            int[] l = new int[2], v = new int[2];
            label.getLocationInWindow(l);
            value.getLocationInWindow(v);
            assertTrue(drawnTexts(label) + " beside " + drawnTexts(value) + ": " + l[0] + "," + l[1] + " vs " + v[0] + "," + v[1],
                    l[1] == v[1] && l[0] + label.getWidth() <= v[0] && colours(label) > 1 && colours(value) > 1);
        }
        View titles = page.findViewById(R.id.main_title);
        View firstHead = find(titles, "商品");
        assertTrue("商品 among the heads", firstHead != null);
        int[] head = new int[2], row = new int[2], area = new int[2];
        firstHead.getLocationInWindow(head);
        name.getLocationInWindow(row);
        // 商品 must sit above the name and span it horizontally, with 1 pixel of slack at the right
        // edge.
        assertTrue("商品 over the names", head[1] < row[1] && head[0] <= row[0] && row[0] + name.getWidth() <= head[0] + firstHead.getWidth() + 1);
        View values = ((View) name.getParent()).findViewById(R.id.right_data_textview);
        java.util.Set<String> seen = new java.util.LinkedHashSet<>();
        // Eight slides of 1.2 name widths each; on every pass only heads lying wholly inside their
        // parent's visible area are checked.
        for (int swipe = 0; swipe < 8; swipe++) {
            for (int i = 0; i < heads.length; i++) {
                View h = find(titles, heads[i]);
                h.getLocationInWindow(head);
                values.getLocationInWindow(row);
                ((View) h.getParent()).getLocationInWindow(area);
                if (head[0] < area[0] || head[0] + h.getWidth() > area[0] + ((View) h.getParent()).getWidth()) continue;
                // Columns are taken to be as wide as their heads, so head i must start within 1
                // pixel of the values' left edge plus i widths; with values at x = 300 and heads
                // 150 wide, 成交均價 at index 3 must be at 750.
                assertTrue(heads[i] + " over its column: " + head[0] + " vs " + (row[0] + i * h.getWidth()), Math.abs(head[0] - (row[0] + i * h.getWidth())) <= 1);
                // The strip under the head, as tall as the values view, must hold more than one
                // colour, meaning a value is drawn there.
                assertTrue(heads[i] + " has a value under it", colours(head[0], row[1], h.getWidth(), values.getHeight()) > 1);
                seen.add(heads[i]);
            }
            // The screenshot is taken after the second slide.
            if (swipe == 1) screenshot(png);
            slide(rowOf(name), name.getWidth() * 1.2f);
        }
        // Each head must have been checked on at least one slide.
        assertTrue("seen " + seen, seen.size() == heads.length);
    }

    /** 對話框 d 中欄名 head 看得到，在其欄 (內容 value) 正上方 */
    private void labelled(android.app.Dialog d, String head, int field, String value) {
        // The head must end above the field's top with a gap smaller than one head height, the
        // field must hold value, and the head must be drawn in more than one colour.
        View h = find(d.getWindow().getDecorView(), head);
        EditText f = d.findViewById(field);
        assertTrue(head + " above " + f.getText(), h != null && value.equals(f.getText().toString()) && h.getBottom() <= f.getTop() && f.getTop() - h.getBottom() < h.getHeight() && inks(h) > 1);
    }

    /** 畫出 v 所在的視窗 (對話框的也可)，v 的區域有幾種顏色 (至多 2) */
    private static int inks(View v) {
        // Draws the whole root view, so dialog windows work too, into a bitmap and compares each
        // pixel in v's area with its top-left pixel; the first difference returns 2, otherwise 1.
        View decor = v.getRootView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int y = at[1]; y < at[1] + v.getHeight(); y++)
            for (int x = at[0]; x < at[0] + v.getWidth(); x++)
                if (bitmap.getPixel(x, y) != bitmap.getPixel(at[0], at[1])) return 2;
        return 1;
    }

    /** 手指點 v (距其左緣 x) */
    private void touch(View v, float x) throws Exception {
        // Down and up 80 ms apart, x from v's left edge and at its vertical middle, sent to the
        // activity's decor view, so v must be in the activity window; then 700 ms of frames let
        // the response show.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + v.getHeight() / 2f, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, at[0] + x, at[1] + v.getHeight() / 2f, 0));
        frames(700);
    }

    /** 清單中 v 所在的列 */
    private static View rowOf(View v) {
        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        // Returns the ancestor whose parent is an AdapterView, that is, the row view holding v.
        return v;
    }

    /** 手指在列 row 上由右緣往左滑 dx，停住再放開 */
    private void slide(View row, float dx) throws Exception {
        // Starts 10 px inside the row's right edge at mid height and moves dx in ten equal steps
        // 30 ms apart. It then repeats the end point at 600 ms and lifts at 610 ms, so the finger
        // rests before release and the gesture ends without speed. For example, dx = 240 moves 24
        // px per step.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        View decor = activity.getWindow().getDecorView();
        float from = at[0] + row.getWidth() - 10, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, from - dx * i / 10, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, from - dx, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 610, MotionEvent.ACTION_UP, from - dx, y, 0));
        frames(700);
    }

    /**
     * True only when v has a width and lies wholly within the activity decor view's bounds.
     */
    private boolean onScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View decor = activity.getWindow().getDecorView();
        return v.getWidth() > 0 && at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= decor.getWidth() && at[1] + v.getHeight() <= decor.getHeight();
    }
}
