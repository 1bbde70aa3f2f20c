/*
 * Signs in once with an account that has overseas futures access and chains every check on that
 * session. The test opens the overseas option T quote, places an overseas futures order, an
 * overseas option order and a third futures order whose report pops up. The server keeps the
 * orders in server.orders(), so each step reads the next index (0, 1, 2) and the next book number
 * (A0001 to A0003). The steps therefore must run in this order. openOrder, pick, containing and
 * shownWith locate targets inside the order dialog, list pickers and the series popup.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.securities.message.ActivePopMsgContentView;
import com.drateto.securities.object.ACCInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * 選單的「海外選擇權」(MENU_I204)：有海外期貨帳號的使用者 (替身的 B223456789) 登入後連上海外報價主機 (E)，
 * 點選後開啟歐台選的 T 字報價，履約價與標的來自替身。
 */
public class OverseaOptionByUseTest extends SignedInScreens {

    /**
     * Supplies the account pair the base class signs in with. The overseas order menus used below
     * depend on this account.
     */
    @Override
    protected String[] account() {
        return new String[]{"B223456789", "5678"};
    }

    @Test
    public void overseaOptionMenuOpensTheTQuote() throws Exception {
        menu("MENU_I204", "海外選擇權");
        // The pattern requires, in order, the underlying 臺股期貨(TXF), strikes 17400 and 17500, a
        // later 18400, and a series name 歐台選 followed by six digits and 月. Each must appear as a
        // separate |-delimited piece of texts' output.
        assertTrue(texts(activity.getWindow().getDecorView()), until(() -> texts(activity.getWindow().getDecorView()).matches(".*\\|臺股期貨\\(TXF\\)\\|.*\\|17400\\|17500\\|.*\\|18400\\|.*歐台選\\d{6}月.*"), 30000));
        // The T quote must have requested the GETOPTEX data for series FTXO.
        assertTrue(server.received.toString(), server.received.toString().contains("FUN=GETOPTEX;S=FTXO;"));
        screenshot("oversea-option");
        // 同一次登入 (替身的 B223456789 只登入一次)：海外期貨下單一筆、海外選擇權下單一筆
        overseaFuturesOrderIsStoredAndListed();
        overseaOptionOrderFormLoadsTheSeries();
        overseaFuturesDealPopsAndOpensItsOrderList();
    }

    /**
     * 下單 → 海外期貨下單：交易所 IDX、商品 ES、月份 (替身的各月契約) 後報價列出；口數空著按確認得 App 的提示，
     * 1 口以現價送出，替身存下 (W1701，海外帳號 F003-0098767)；帳務 → 海外期貨 → 海外期貨委託查詢列出它；
     * 同一次登入再開海外期貨下單，帶出的報價在價格欄上看得清，交易所仍可選
     */
    private void overseaFuturesOrderIsStoredAndListed() throws Exception {
        menu("MENU_I1", "國內指數");
        openOrder("海外期貨下單");
        View order = activity.getCurrentFragment().getView();
        pick(order.findViewById(R.id.tv_market), "IDX");
        pick(order.findViewById(R.id.tv_item), "ES");
        String month = pick(order.findViewById(R.id.tv_month), "20");
        // Builds the contract code from the picked month. For example, "202406" gives month 6,
        // then "FGHJKMNQUVXZ".charAt(5) = 'M' and year "24", so the code is "ESM24.IF".
        String code = "ES" + "FGHJKMNQUVXZ".charAt(Integer.parseInt(month.substring(4)) - 1) + month.substring(2, 4) + ".IF";
        // Waits until the quote request for that code has gone out and the price field has been
        // filled from the reply.
        assertTrue(server.received.toString(), until(() -> server.received.toString().contains("FUN=GETSTK;S=" + code)
                && !((TextView) order.findViewById(R.id.eo_et_price)).getText().toString().isEmpty(), 30000));
        ((TextView) order.findViewById(R.id.eo_rb_buy)).performClick();
        EditText price = order.findViewById(R.id.eo_et_price), vol = order.findViewById(R.id.eo_et_vol);
        String deal = price.getText().toString();
        // An empty volume followed by Confirm must produce the app's 請輸入委託數量 prompt and not a
        // submitted order.
        vol.setText("");
        order.findViewById(R.id.But_Confirm).performClick();
        confirm("請輸入委託數量");
        vol.setText("1");
        // Re-sets the price while something keeps overwriting it within 1100 ms. Incoming quotes
        // are outlasted this way, so the screenshot and the order both use deal.
        do price.setText(deal);
        while (until(() -> !deal.contentEquals(price.getText()), 1100));
        screenshot("oversea-futures-order");
        order.findViewById(R.id.But_Confirm).performClick();
        // The confirm dialog is told apart from other dialogs by its TV_Data view.
        Dialog confirm = dialog(v -> v.findViewById(R.id.TV_Data) != null);
        confirm.findViewById(R.id.dialog_button_confirm).performClick();
        assertTrue(until(() -> server.orders().size() == 1, 30000));
        confirm("委託成功 書號 A0001");
        // Fields 2 to 7 of the stored order must be overseas branch, account, code, side B, price
        // and quantity, for example "F003;0098767;ESM24.IF;B;<deal>;1".
        assertEquals("F003;0098767;" + code + ";B;" + deal + ";1", String.join(";", java.util.Arrays.copyOfRange(server.orders().get(0), 2, 8)));

        // The bottom tab tagged BUTTOM_B11 leads to the accounts menu. tapLast then follows 海外期貨
        // and 海外期貨委託查詢.
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        tapLast("海外期貨");
        tapLast("海外期貨委託查詢");
        assertTrue(until(() -> html(activity.getCurrentFragment().getView()).contains("A0001"), 30000));
        String html = html(activity.getCurrentFragment().getView());
        // The listed order must show the same code and a quantity cell of exactly 1.
        assertTrue(html, html.contains(code) && html.contains("<td>1</td>"));

        // Reopening the form in the same session must bring back the last product and quote it
        // without any user input.
        openOrder("海外期貨下單");
        // 再開時帶出上次的商品並報價：使用者輸入之前，價格欄的報價在深色欄上看得清
        EditText quoted = activity.getCurrentFragment().getView().findViewById(R.id.eo_et_price);
        assertTrue(until(() -> quoted.getText().length() > 0, 30000));
        screenshot("oversea-futures-quoted");
        // Text and background contrast must be at least 4.5, the WCAG ratio for normal text. The
        // cast requires the price field's background to be a plain ColorDrawable.
        assertTrue(quoted.getText() + " " + Integer.toHexString(quoted.getCurrentTextColor()),
                contrast(quoted.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) quoted.getBackground()).getColor()) >= 4.5);
        // The market must still be pickable after the form is refilled.
        pick(activity.getCurrentFragment().getView().findViewById(R.id.tv_market), "IDX");
    }

    /**
     * 下單 → 海外選擇權下單：表單 (有海外帳號時顯示) 列出替身 OLIST 的市場與商品 (指數選擇權、歐台選[FTXO])，
     * 向替身要該系列的月份與履約價檔 (FTXO) 與 T 字報價 (GETOPTEX;S=FTXO)；買賣、價格、口數與確認在第一屏。
     * 點月份列在系列選單 (策略檔於登入前下載) 選近月買權，報價帶入價格，1 口買進：替身存下 (W1701，商品 FTXO、履約價、C)，
     * 帳務 → 海外期貨 → 海外期貨委託查詢列出它與先前的海外期貨委託
     */
    private void overseaOptionOrderFormLoadsTheSeries() throws Exception {
        openOrder("海外選擇權下單");
        View order = activity.getCurrentFragment().getView();
        // Waits until the form shows the series 歐台選[FTXO] and the T quote request for FTXO has
        // been sent.
        assertTrue(texts(activity.getWindow().getDecorView()) + server.received, until(() -> "歐台選[FTXO]".contentEquals(((TextView) order.findViewById(R.id.tv_item)).getText())
                && server.received.toString().contains("FUN=GETOPTEX;S=FTXO;"), 30000));
        assertEquals("指數選擇權", ((TextView) order.findViewById(R.id.tv_market)).getText().toString());
        // The series' month and strike file must have been fetched with GETFILE.
        assertTrue(server.received.toString(), server.received.toString().contains("FUN=GETFILE;FTXO;"));
        // Each of the six controls must be shown with its bottom edge at or above y 1280, that is,
        // on the first screen.
        for (View v : new View[]{order.findViewById(R.id.eo_option_tr_item1), order.findViewById(R.id.eo_rb_buy), order.findViewById(R.id.eo_rb_sell),
                order.findViewById(R.id.eo_et_price), order.findViewById(R.id.eo_et_vol), order.findViewById(R.id.But_Confirm)}) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            assertTrue(texts(order), v.isShown() && at[1] + v.getHeight() <= 1280);
        }
        // The buy button must sit directly in the eo_rg_bs radio group, so buy and sell remain
        // mutually exclusive.
        assertEquals(R.id.eo_rg_bs, ((View) order.findViewById(R.id.eo_rb_buy).getParent()).getId());
        screenshot("oversea-option-order");
        // 點月份/履約價列開出系列選單 (月份為替身 FTXO 檔的各月，履約價為其列)，點第一列近月買權的買 (買權在左，近月靠履約價：最右的「買」)，按確定
        order.findViewById(R.id.eo_option_tr_item1).performClick();
        assertTrue(until(() -> ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.PRICE_Group)).getChildCount() > 0
                && ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.CALL_BSGroup)).getChildCount() > 0, 30000));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // 系列選單頂端的標題列 (未選過戰略)：首次所選的第一頁與其戰略
        assertTrue(texts(pop), pop.findViewById(R.id.tv_option_state).isShown() && RuntimeEnvironment.getApplication().getString(R.string.option_tactics_name1)
                .contentEquals(((TextView) pop.findViewById(R.id.tv_option_state)).getText()) && ((TextView) pop.findViewById(R.id.tv_option_tactics_select)).getText().length() > 0);
        screenshot(pop, "oversea-option-picker");
        // The first strike row's text with the | separators stripped gives the strike, for example
        // "17500".
        String strike = texts(((ViewGroup) pop.findViewById(R.id.PRICE_Group)).getChildAt(0)).replace("|", "");
        java.util.List<View> buys = new java.util.ArrayList<>();
        // Collects every shown 買 view in the first call row. Calls sit on the left with the near
        // month next to the strike, so the rightmost 買 by LaidOut left edge is the near-month call
        // buy.
        shownWith(((ViewGroup) pop.findViewById(R.id.CALL_BSGroup)).getChildAt(0), "買", buys);
        View buy = buys.get(0);
        for (View b : buys) if (LaidOut.at(b).left > LaidOut.at(buy).left) buy = b;
        buy.performClick();
        pop.findViewById(R.id.o_btn_ok).performClick();
        // 表單列出月份、履約價與買權，查其報價 (系列+履約價+月份碼+年尾數.IO)，價格帶替身的現價
        TextView date = order.findViewById(R.id.tv_date);
        EditText price = order.findViewById(R.id.eo_et_price);
        assertTrue(texts(order), until(() -> date.getText().toString().matches("20\\d\\d(0[1-9]|1[0-2])") && price.getText().length() > 0, 30000));
        String month = date.getText().toString();
        // Builds the option code from series, strike, month letter and year digit. For example,
        // month "202406" gives 'A' + 6 − 1 = 'F' and charAt(3) = '4', so strike 17500 yields
        // "FTXO17500F4", queried as "FTXO17500F4.IO".
        String code = "FTXO" + strike + (char) ('A' + Integer.parseInt(month.substring(4)) - 1) + month.charAt(3);
        assertEquals(strike, ((TextView) order.findViewById(R.id.tv_stprice)).getText().toString());
        // The call/put field marks the choice through its tag, and "C" means call.
        assertEquals("C", order.findViewById(R.id.tv_cp).getTag());
        assertTrue(server.received.toString(), server.received.stream().anyMatch(r -> r.contains("FUN=GETSTK;S=" + code + ".IO")));
        // 1 口以現價買進，按確認並於確認窗按確定：替身存下這筆選擇權委託 (W1701)，帳務 → 海外期貨 → 海外期貨委託查詢列出它
        ((EditText) order.findViewById(R.id.eo_et_vol)).setText("1");
        String deal = price.getText().toString();
        // 確認下的報價區：成交明細的第一列 (最新一筆) 是該契約的成交 (替身報價的 x)，價格欄帶的也是它
        ViewGroup ticks = order.findViewById(R.id.PriceView);
        final java.util.List<String> cells = new java.util.ArrayList<>();
        assertTrue(until(() -> {
            // Each poll advances the main looper by 50 ms so the tick list can lay out its rows
            // before they are read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // 一幀：列表排出列
            cells.clear();
            ViewGroup row = (ViewGroup) ticks.getChildAt(0);
            for (int i = 0; row != null && i < row.getChildCount(); i++) cells.add(((com.drateto.widget.DratetoTextView) row.getChildAt(i)).getText());
            // The newest tick row must start with an HH:mm time and have a second cell equal to
            // the price carried into the form.
            return cells.size() > 1 && cells.get(0).matches("\\d\\d:\\d\\d") && deal.equals(cells.get(1));
        }, 30000) || fail(deal + " " + cells));
        screenshot("oversea-option-series");
        order.findViewById(R.id.But_Confirm).performClick();
        // The dialog must also mention the strike, which sets it apart from any dialog left from
        // the futures order.
        Dialog confirm = dialog(v -> v.findViewById(R.id.TV_Data) != null && texts(v).contains(strike));
        confirm.findViewById(R.id.dialog_button_confirm).performClick();
        // On timeout, the message lists the W1701 requests the server received and the text of
        // every dialog still showing.
        assertTrue(server.received.stream().filter(r -> r.contains("W1701")).collect(java.util.stream.Collectors.toList()) + " " + org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(Dialog::isShowing).map(d -> texts(d.getWindow().getDecorView())).collect(java.util.stream.Collectors.toList()), until(() -> server.orders().size() == 2, 30000));
        confirm("委託成功 書號 A0002");
        // Index 1 is this option order, placed after the futures order at index 0.
        assertEquals("F003;0098767;" + code + ";B;" + deal + ";1", String.join(";", java.util.Arrays.copyOfRange(server.orders().get(1), 2, 8)));

        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        tapLast("海外期貨");
        tapLast("海外期貨委託查詢");
        assertTrue(until(() -> html(activity.getCurrentFragment().getView()).contains("A0002"), 30000));
        String html = html(activity.getCurrentFragment().getView());
        // The list must hold this option order's code and the earlier A0001 futures order.
        assertTrue(html, html.contains(code) && html.contains("A0001"));
    }

    /**
     * 登入參數 ACTIVE_POP_MSG;Y (回報在畫面上方彈出)：手指開海外期貨下單，高於帶出的報價買 1 口成交，彈出委託與成交回報 (書號 A0003)；
     * 手指點彈出中的那則訊息，開啟海外期貨委託查詢 (ActivePopMsg_E_ORDER / _E_DEAL)，列出這筆
     */
    private void overseaFuturesDealPopsAndOpensItsOrderList() throws Exception {
        // Turns on popup reports for orders and deals before the order is placed, so the reports
        // for this order pop up.
        ACCInfo.getInstance().setACTIVE_POP_MSG(true);
        LaidOut.fingerTap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B51"));
        LaidOut.fingerTap(find(dialog(v -> find(v, "海外期貨下單") != null).getWindow().getDecorView(), "海外期貨下單"));
        // Waits until the order fragment is resumed and its price has been filled, so the price
        // read below is the quoted one.
        assertTrue(until(() -> activity.getCurrentFragment().isResumed() && ((TextView) activity.getCurrentFragment().getView().findViewById(R.id.eo_et_price)).length() > 0, 30000));
        View order = activity.getCurrentFragment().getView();
        EditText price = order.findViewById(R.id.eo_et_price), vol = order.findViewById(R.id.eo_et_vol);
        LaidOut.fingerTap(order.findViewById(R.id.eo_rb_buy));
        vol.setText("1");
        // 比帶出的報價高 100 點 (替身的報價每 2 秒至多走兩檔 10 點)：買得到
        String bid = new java.math.BigDecimal(price.getText().toString()).add(java.math.BigDecimal.valueOf(100)).toPlainString();
        do price.setText(bid);
        while (until(() -> !bid.contentEquals(price.getText()), 1100));
        LaidOut.fingerTap(order.findViewById(R.id.But_Confirm));
        LaidOut.fingerTap(dialog(v -> v.findViewById(R.id.TV_Data) != null).findViewById(R.id.dialog_button_confirm));
        assertTrue(until(() -> server.orders().size() == 3, 30000));
        String[] stored = server.orders().get(2);
        // The third stored order must carry book A0003 in field 0 and a field 8 starting with 成交@,
        // which shows it was filled.
        assertTrue(String.join(";", stored), stored[0].equals("A0003") && stored[8].startsWith("成交@"));
        java.util.List<String> seen = new java.util.ArrayList<>();
        // 委託與成交回報緊接著到 (TPMessage 把後到的排在最前，成交回報可能先彈出、排在後面的委託回報一到就換掉)：點彈出中任一則 A0003 的回報
        ActivePopMsgContentView shown = LaidOut.popped(v -> {
            if (!seen.contains(texts(v))) seen.add(texts(v));
            return (texts(v).startsWith("成|") || texts(v).startsWith("委|")) && texts(v).contains("A0003");
        });
        assertTrue("A0003 popped up, not " + seen, shown != null);
        TextView line = shown.findViewById(R.id.active_pop_msg1);
        screenshot(shown.getRootView(), "oversea-futures-pop-msg-deal");
        // stored[4] is the contract code, the same field index 4 that the joined order string
        // above places after the two account fields.
        assertTrue(line.getText().toString(), (line.getText().toString().startsWith("成交 ") || line.getText().toString().startsWith("委託成功 ")) && line.getText().toString().contains("(" + stored[4] + ") 買進 1口 @"));
        // Tapping the popup line must switch to 海外期貨委託查詢, and that list must show A0003.
        LaidOut.fingerTap(line);
        assertTrue(html(activity.getCurrentFragment().getView()), until(() -> find(activity.getSupportActionBar().getCustomView(), "海外期貨委託查詢") != null
                && html(activity.getCurrentFragment().getView()).contains("A0003"), 30000));
        String html = html(activity.getCurrentFragment().getView());
        assertTrue(html, html.contains(stored[4]));
        screenshot("oversea-futures-pop-msg-order-list");
    }

    /** v 之下看得見、字為 text 的 view */
    private static void shownWith(View v, String text, java.util.List<View> found) {
        // Depth-first and pre-order, so found lists matches in layout tree order. A parent whose
        // own text matches is listed before its children.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) shownWith(((ViewGroup) v).getChildAt(i), text, found);
    }

    /** 底部列的下單選 name */
    private void openOrder(String name) throws Exception {
        // The bottom tab tagged BUTTOM_B51 opens a dialog of order types. The dialog containing
        // name is chosen, and its item is tapped.
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B51"));
        tap(find(dialog(v -> find(v, name) != null).getWindow().getDecorView(), name));
    }

    /** 點 field 開出挑選框，點含 part 的一列，回傳該列的字 */
    private String pick(View field, String part) throws Exception {
        // 挑選框列出畫面已備妥的選項 (交易所待目錄、月份待契約)
        assertTrue(texts(activity.getWindow().getDecorView()), until(() -> ((TextView) field).getText().length() > 0, 30000));
        // The field must already hold text before it is clicked, so the picker opens with its
        // options loaded.
        field.performClick();
        final TextView[] row = new TextView[1];
        assertTrue(part, until(() -> {
            // The assignment inside the condition keeps the matching row from the first showing
            // dialog that has one.
            for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (d.isShowing() && (row[0] = containing(d.getWindow().getDecorView(), part)) != null) return true;
            return false;
        }, 30000) || fail(texts(activity.getWindow().getDecorView()) + " " + org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().map(d -> texts(d.getWindow().getDecorView())).collect(java.util.stream.Collectors.toList()) + " " + server.received));
        View item = row[0];
        while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        String picked = row[0].getText().toString();
        // The field must then show the picked text up to any "(" or "[". For example, "歐台選[FTXO]"
        // is checked as "歐台選".
        assertTrue(picked, until(() -> ((TextView) field).getText().toString().contains(picked.replaceAll("\\(.*", "").replaceAll("\\[.*", "")), 30000));
        return picked;
    }

    /** v 之下字含 part 的列 (挑選框的列) */
    private static TextView containing(View v, String part) {
        // A match needs a parent and a grandparent, and some ancestor must be the direct child of
        // an AdapterView. Stray labels in a dialog are skipped this way, and only list rows are
        // returned.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(part) && v.getParent() != null
                && ((View) v.getParent()).getParent() != null) {
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) if (p.getParent() instanceof AdapterView) return (TextView) v;
        }
        // Children are searched in order, and the first match found returns at once.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            TextView found = containing(((android.view.ViewGroup) v).getChildAt(i), part);
            if (found != null) return found;
        }
        return null;
    }
}
