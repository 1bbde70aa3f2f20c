package com.drateto.trade.classic.order;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Order screen for futures and options; it mirrors the chosen strategy into the summary view and
 * sends the built contract symbol to stk_handler.
 */
public class FOOrder extends BaseFragment implements ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {

    private String[] fo_products_code;
    private ACCInfo accInfo;
    private TradeUtility tu;
    private String[] fo_o_list;
    private View SubFOView = null;
    private ScrollView SV_FO;
    private Spinner FO_PRODUCTS;
    private Spinner FO_ORDERKIND;
    private String[] fo_data = { "期貨單式", "期貨價差", "選擇權單式", "選擇權複式" };
    private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
    private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
    private LinkedHashMap<String, String> f_date1_code = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, ArrayList<String>> f_date2_code = new LinkedHashMap<String, ArrayList<String>>();
    private View strategyView;
    private String[] POPULAR_ODATA = null;

    /**
     * 設定委託內容
     */
    private void checkOrder() {
        // Nothing happens until the strategy view exists, since every step below reads its radio
        // buttons and spinners.
        if (strategyView != null) {
            Message m = new Message();
            Bundle bundle = new Bundle();
            StringBuffer sb = new StringBuffer();
            // The selected position indexes fo_data, so the order kind spinner must list the same
            // four entries in the same order.
            int selitem = FO_ORDERKIND.getSelectedItemPosition();
            if (fo_data[selitem].equals("期貨單式")) {
                if (((RadioButton) strategyView.findViewById(R.id.RB_B1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The background follows the buy or sell choice; when neither is checked the
                    // neutral colour is used.
                    SV_FO.setBackgroundColor(0xFFFEE2E3);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_S1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A sell on a PLS account uses a different background from other accounts; a
                    // buy stays on the red background in this branch.
                    if (accInfo.getTPProdID().equals("PLS")) {
                        SV_FO.setBackgroundColor(0xFF6AD2FF);
                    } else {
                        SV_FO.setBackgroundColor(0xFFE3FFD2);
                    }
                } else {
                    SV_FO.setBackgroundColor(0xFFF2F1D7);
                }

                Spinner Date = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
                SetSelItem(Date.getSelectedItemPosition(), 0);

                String key = Date.getSelectedItem().toString();
                String date = f_date1_code.get(key);
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setText(Date.getSelectedItem().toString());
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setHint(date);

                // The symbol is the product code followed by the month code; if the selected label
                // has no entry in f_date1_code the text "null" is appended.
                bundle.putString("STK", sb.append(fo_products_code[FO_PRODUCTS.getSelectedItemPosition()])
                        .append(date).toString());

                // putString has just stored a non-null string, so this check always passes and the
                // message is always sent.
                if (bundle.get("STK") != null) {
                    m.setData(bundle);
                    stk_handler.sendMessage(m);
                }
            } else if (fo_data[selitem].equals("期貨價差")) {
                if (((RadioButton) strategyView.findViewById(R.id.RB_B1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // In the spread order the colours are swapped against the single future order:
                    // a buy takes the green or PLS background and a sell takes the red one.
                    if (accInfo.getTPProdID().equals("PLS")) {
                        SV_FO.setBackgroundColor(0xFF6AD2FF);
                    } else {
                        SV_FO.setBackgroundColor(0xFFE3FFD2);
                    }

                } else if (((RadioButton) strategyView.findViewById(R.id.RB_S1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SV_FO.setBackgroundColor(0xFFFEE2E3);
                } else {
                    SV_FO.setBackgroundColor(0xFFF2F1D7);
                }

                if (((RadioButton) strategyView.findViewById(R.id.RB_B2)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("買", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_S2)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("賣", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Returns before any spinner position is recorded when the first month has no
                // selection, since the lookups below need a key.
                if (((Spinner) strategyView.findViewById(R.id.Spinner_M1)).getSelectedItem() == null) {
                    return;
                }

                Spinner Month = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
                Spinner Month2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
                SetSelItem(Month.getSelectedItemPosition(), Month2.getSelectedItemPosition());
                String key = Month.getSelectedItem().toString();
                String MonthCode = f_date1_code.get(key);
                ArrayList<String> c = f_date2_code.get(key);
                // The second leg's code comes from the list stored under the first month's key,
                // indexed by the second spinner's position, so the two lists must stay aligned.
                String Month2Code = c.get(Month2.getSelectedItemPosition());

                ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setText(Month.getSelectedItem().toString());
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setHint(MonthCode);
                ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setText(Month2.getSelectedItem().toString());
                ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setHint(Month2Code);

                sb.append(fo_products_code[FO_PRODUCTS.getSelectedItemPosition()]);
                // A month code of exactly three characters on either leg makes the second leg
                // repeat the product code, e.g. product "TX" with "201" and "202" gives
                // "TX201/TX202"; otherwise the legs are joined bare, giving "TX201812/201901".
                if (MonthCode.length() != 3 && Month2Code.length() != 3) {
                    sb.append(MonthCode + "/" + Month2Code);
                } else {
                    sb.append(MonthCode + "/"
                            + fo_products_code[FO_PRODUCTS.getSelectedItemPosition()] + Month2Code);
                }
                bundle.putString("STK", sb.toString());
                if (bundle.get("STK") != null) {
                    m.setData(bundle);
                    stk_handler.sendMessage(m);
                }
            } else if (fo_data[selitem].equals("選擇權單式")) {
                if (((RadioButton) strategyView.findViewById(R.id.RB_B1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    SV_FO.setBackgroundColor(0xFFFEE2E3);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_S1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (accInfo.getTPProdID().equals("PLS")) {
                        SV_FO.setBackgroundColor(0xFF6AD2FF);
                    } else {
                        SV_FO.setBackgroundColor(0xFFE3FFD2);
                    }
                } else {
                    SV_FO.setBackgroundColor(0xFFF2F1D7);
                }

                if (((RadioButton) strategyView.findViewById(R.id.RB_C1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("Call", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("C");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_P1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("Put", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("P");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                Spinner Date = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
                int pos = Date.getSelectedItemPosition();
                // When the product list carries any entry containing "W", the selected month
                // position is shifted down by one, but never below zero, before it is passed to
                // SetSelItem.
                if (accInfo.isFO_POPULAR() && fo_o_list != null) {
                    boolean isWeekly = false;
                    for (int i = 0; i < fo_o_list.length; i++) {
                        if (fo_o_list[i].contains("W")) {
                            isWeekly = true;
                        }
                    }
                    // 清單中有含 W 的項目時，pos 要減 1
                    if (isWeekly && pos > 0) {
                        pos--;
                    }
                }
                SetSelItem(pos, 0);
                String key = Date.getSelectedItem().toString();
                // toString never yields null, so this check always passes; the slashes are removed
                // so the key matches the keys of fo_o_price and fo_o_price_code.
                if (key != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setText(key);
                    // The slash-stripped form is what the price maps and the option symbol use,
                    // while the display text keeps the slashes.
                    key = key.replace("/", "");
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setHint(key);
                }

                Spinner P1 = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
                int posp = P1.getSelectedItemPosition();
                // -1 means no strike is selected; the display is then left unchanged, but the
                // symbol below still indexes with it.
                if (posp != -1) {
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setText(fo_o_price.get(key)[posp]
                            .toString());
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setHint(fo_o_price_code.get(key)[posp]);
                }
                String proudct = fo_products_code[FO_PRODUCTS.getSelectedItemPosition()];

                // The option symbol is built from the slash-stripped date key: characters 4 to 6
                // pick the code from getOptionDate together with the Call choice, and character 3
                // is appended last, so key must hold at least six characters.
                bundle.putString(
                        "STK",
                        sb.append(tu.ReplaceOption(proudct, key))
                                .append(fo_o_price_code.get(key)[posp])
                                .append(TradeUtility.getOptionDate(key.substring(4, 6),
                                        (((RadioButton) strategyView.findViewById(R.id.RB_C1)).isChecked())))
                                .append(key.substring(3, 4)).toString());
                if (bundle.get("STK") != null) {
                    m.setData(bundle);
                    stk_handler.sendMessage(m);
                }
            } else if (fo_data[selitem].equals("選擇權複式")) {
                if (((RadioButton) strategyView.findViewById(R.id.RB_B1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SV_FO.setBackgroundColor(0xFFFEE2E3);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_S1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (accInfo.getTPProdID().equals("PLS")) {
                        SV_FO.setBackgroundColor(0xFF6AD2FF);
                    } else {
                        SV_FO.setBackgroundColor(0xFFE3FFD2);
                    }

                } else {
                    SV_FO.setBackgroundColor(0xFFF2F1D7);
                }

                if (((RadioButton) strategyView.findViewById(R.id.RB_B2)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("買", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_S2)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("賣", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (((RadioButton) strategyView.findViewById(R.id.RB_C1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("Call", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("C");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_P1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("Put", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("P");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (((RadioButton) strategyView.findViewById(R.id.RB_C2)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2)).setText("Call", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2)).setHint("C");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_P2)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2)).setText("Put", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2)).setHint("P");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                Spinner Date = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
                Spinner Date2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
                int pos1 = Date.getSelectedItemPosition();
                int pos2 = Date2.getSelectedItemPosition();
                // The same shift as the single option order, applied to both legs; here SetSelItem
                // runs only inside this branch, so without the popular flag no selection is
                // recorded for the combined order.
                if (accInfo.isFO_POPULAR() && fo_o_list != null) {
                    boolean isWeekly = false;
                    for (int i = 0; i < fo_o_list.length; i++) {
                        if (fo_o_list[i].contains("W")) {
                            isWeekly = true;
                        }
                    }
                    if (isWeekly) {
                        if (pos1 > 0) {
                            pos1--;
                        }
                        if (pos2 > 0) {
                            pos2--;
                        }
                    }
                    SetSelItem(pos1, pos2);
                }
                String key1 = Date.getSelectedItem().toString();
                if (key1 != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setText(key1);
                    key1 = key1.replace("/", "");
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setHint(key1);
                }

                String key2 = Date2.getSelectedItem().toString();
                if (key2 != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setText(key2);
                    key2 = key2.replace("/", "");
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setHint(key2);

                }

                Spinner P1 = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
                int posp = P1.getSelectedItemPosition();
                if (posp != -1) {
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setText(fo_o_price.get(key1)[posp]
                            .toString());
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setHint(fo_o_price_code.get(key1)[posp]);
                }
                // The second strike spinner is read into the same variable, so from here posp
                // refers to the second leg.
                P1 = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
                posp = P1.getSelectedItemPosition();
                if (posp != -1) {
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY2)).setText(fo_o_price.get(key2)[posp]
                            .toString());
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY2)).setHint(fo_o_price_code.get(key2)[posp]);
                }

                // The combined option order asks the handler for message 7 while POPULAR_ODATA has
                // not been loaded and 8 once it has; it sends no symbol message itself.
                if (accInfo.isFO_POPULAR()) {
                    if (POPULAR_ODATA == null) {
                        handler.sendEmptyMessage(7);
                    } else {
                        handler.sendEmptyMessage(8);
                    }
                }
            }
        }
    }

    @Override
    public void pushMessage(String key, String value) {
    }

    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        private int OPTION = 0;
        private String[] OptionName;
        private String[] SelectOption;
        private String[] SelectOptionCode;
        private LinkedHashMap<String, BigDecimal[]> OptionPrice;
        private LinkedHashMap<String, String[]> OptionPriceCode;
        private int straIndex = 0;
        private int kindIndex = 0;
        private ExpandableListView eView;
        private String[][] OptionCell;
        private String[][] OptionCodeCell;

    }

}
