package com.drateto.trade.classic.order;

import android.text.InputType;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.STKItem;

public class FOOrder extends BaseFragment implements ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {

    private Spinner FO_ACCOUNT;        //期貨、選擇權帳號 SPINNER
    private Spinner FO_ORDERKIND;    //期貨單式、複式 SPINNER
    private int MODE = 0;

    private int PRICE = -1;
    private ACCInfo accInfo;
    private UserGroup group;
    private STKItem[] stk;
    private EditText FO_ED_PRICE;

    private View SubFOView = null;

    private ScrollView SV_FO;
    private String[] fo_data = {"期貨單式", "期貨價差", "選擇權單式", "選擇權複式"};
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;

    private Spinner FO_SELECT;        //委託條件 SPINNER

    /**
     * 依委託種類組成期貨、選擇權委託的確認訊息
     *
     * @return String
     */
    private String createInfoString(TradeInfo tInfo) {
        // The spinner position indexes fo_data directly, so the order-kind spinner must list its
        // entries in the same order as fo_data; a position past index 3 throws
        // ArrayIndexOutOfBoundsException.
        int orderKind = FO_ORDERKIND.getSelectedItemPosition();
        StringBuffer data = new StringBuffer();

        if (fo_data[orderKind].equals("期貨單式")) {
            data.append("帳號：" + tInfo.getText_Account() + "\n"
                    + "商品：" + tInfo.getText_Stock() + "\n"
                    + "月份：" + tInfo.getText_FDate1() + "\n"
                    + "買賣：" + tInfo.getText_FBS1() + "\n"
                    + "條件：" + tInfo.getText_FSELECT() + "\n"
                    + "倉別：" + tInfo.getText_FKIND() + "\n"
                    + "價格：" + tInfo.getText_Price()
            );
            // Bit 0x400 of productStatus gates the currency suffix on the price line;
            // productStatus goes through Long.valueOf, so it must be parseable as a long or this
            // throws NumberFormatException.
            if (stk[0] != null && (Long.valueOf(stk[0].productStatus) & 0x400L) > 0L) {
                if (stk[0].currencyName != null)
                    data.append("(" + stk[0].currencyName + ")");
            }
            // The quantity goes on its own line after the optional currency suffix, so the suffix
            // stays attached to the price.
            data.append("\n數量：" + tInfo.getVol() + "\u3000口");
        } else if (fo_data[orderKind].equals("期貨價差")) {
            data.append("帳號：" + tInfo.getText_Account() + "\n"
                    + "商品：" + tInfo.getText_Stock() + "\n"
                    + "月份：" + tInfo.getText_FDate1() + " 及 " + tInfo.getText_FDate2() + "\n"
                    + "買賣：" + tInfo.getText_FBS1() + " / " + tInfo.getText_FBS2() + "\n"
                    + "條件：" + tInfo.getText_FSELECT() + "\n"
                    + "倉別：" + tInfo.getText_FKIND() + "\n"
                    + "價格：" + tInfo.getText_Price()
            );
            // Same currency-suffix rule as the single futures branch: only when stk[0] exists, bit
            // 0x400 is set and currencyName is non-null.
            if (stk[0] != null && (Long.valueOf(stk[0].productStatus) & 0x400L) > 0L) {
                if (stk[0].currencyName != null)
                    data.append("(" + stk[0].currencyName + ")");
            }
            data.append("\n數量：" + tInfo.getVol() + "\u3000口");
        } else if (fo_data[orderKind].equals("選擇權單式")) {
            data.append("帳號：" + tInfo.getText_Account() + "\n"
                    + "商品：" + tInfo.getText_Stock() + "\n" + "---------------------------------"
                    + "\n買賣：" + tInfo.getText_FBS1() + "\n"
                    + "月份：" + tInfo.getText_FDate1() + "(履約價格:" + tInfo.getText_FPrice1() + ")\n"
                    + "C／P：" + tInfo.getText_FCP1() + "\n" + "---------------------------------"
                    + "\n條件：" + tInfo.getText_FSELECT() + "\n" + "倉別：" + tInfo.getText_FKIND() + "\n"
                    + "價格：" + tInfo.getText_Price() + "\n"
                    + "數量：" + tInfo.getVol() + "\u3000口"
            );
        } else if (fo_data[orderKind].equals("選擇權複式")) {
            data.append("帳號：" + tInfo.getText_Account() + "\n"
                    + "商品：" + tInfo.getText_Stock() + "\n" + "---------------------------------"
                    + "\n買賣1：" + tInfo.getText_FBS1() + "\n"
                    + "月份1：" + tInfo.getText_FDate1() + " (履約價格:" + tInfo.getText_FPrice1() + ")\n"
                    + "C／P1：" + tInfo.getText_FCP1() + "\n"
                    + "買賣2：" + tInfo.getText_FBS2() + "\n"
                    + "月份2：" + tInfo.getText_FDate2() + " (履約價格:" + tInfo.getText_FPrice2() + ")\n"
                    + "C／P2：" + tInfo.getText_FCP2() + "\n" + "---------------------------------"
                    + "\n條件：" + tInfo.getText_FSELECT() + "   倉別：" + tInfo.getText_FKIND() + "\n"
                    + "價格：" + tInfo.getText_Price() + "   數量：" + tInfo.getVol() + "\u3000口"
            );
        }
        // If the selected kind matches none of the four labels, the message is an empty string.
        return data.toString();
    }

    /**
     * 組成新商品或冷門商品下單前的提醒訊息
     *
     * @param tInfo TradeInfo
     * @return String
     */
    private String createPopuString(TradeInfo tInfo) {
        String stk = tInfo.getText_Stock() + tInfo.getText_FDate1();
        // MODE 1 names the product with the second contract month instead of the first.
        if (MODE == 1) stk = tInfo.getText_Stock() + tInfo.getText_FDate2();
        StringBuffer sb = new StringBuffer();
        sb.append("親愛的客戶您好\n");
        sb.append("提醒您 " + stk + " 為新商品或冷門商品，若下市價單可能因流動性不足，而增加交易風險。\n");
        sb.append("請問是否繼續完成本次下單?");
        return sb.toString();
    }

    /**
     * 點選的找到該五分的內容並將其帶回
     *
     * @param view normal cell
     */
    private void doOrderAsk(View view) {
        String data = ((TextView) view).getText().toString();
        // Empty cells and the "--" placeholder are ignored, so tapping a quote row with no price
        // changes nothing.
        if (!data.equals("") && !data.equals("--")) {
            // The tapped price is copied only while the price type is a limit price (PRICE 0);
            // market and range-market modes leave the field untouched.
            if (PRICE == 0) {
                // getPrice(0) first fills the field with the last deal price and resets IOC/FOK,
                // then the tapped price overwrites the field.
                getPrice(0);
                ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                // Touch-to-set buy/sell runs only with OSS enabled, option 2 on and touch mode
                // other than 1; mode 2 and mode 3 pick opposite sides for the same tap.
                if (isOSS && oss.isEnable(2) && oss.getTouchBS() != 1) {
                    if (oss.getTouchBS() == 2) {
                        //價差商品：同時設定兩邊的買賣別
                        if (stk[0].code.indexOf("/") > -1 && stk[0].marketType.equals("03")) {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xffff0000);

                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("賣");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setTextColor(0xff00aa00);
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                        } else {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xff00aa00);
                        }
                        // Products with TPProdID "PLS" use a different sell-side background
                        // colour; all others use the light green.
                        if (accInfo.getTPProdID().equals("PLS"))
                            SV_FO.setBackgroundColor(0xff6ad2ff);
                        else
                            SV_FO.setBackgroundColor(0xffe3ffd2);
                    } else if (oss.getTouchBS() == 3) {
                        if (stk[0].code.indexOf("/") > -1 && stk[0].marketType.equals("03")) {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xff006666);

                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("買");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setTextColor(0xffff0000);
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                        } else {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xffff0000);
                        }
                        // The red-tinted background marks the buy side on the first leg.
                        SV_FO.setBackgroundColor(0xfffee2e3);
                    }
                }
            }
        }
    }

    /**
     * 點選買方五檔價格並帶入委託價格
     *
     * @param view normal cell
     */
    private void doOrderBid(View view) {
        String data = ((TextView) view).getText().toString();
        if (!data.equals("") && !data.equals("--")) {
            if (PRICE == 0) {
                getPrice(0);
                ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                // Mirror of doOrderAsk: for a bid tap, touch mode 2 sets buy and mode 3 sets sell,
                // the reverse of the ask side.
                if (isOSS && oss.isEnable(2) && oss.getTouchBS() != 1) {
                    if (oss.getTouchBS() == 2) {
                        //價差商品：同時設定兩邊的買賣別
                        if (stk[0].code.indexOf("/") > -1 && stk[0].marketType.equals("03")) {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xff006666);

                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("買");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setTextColor(0xffff0000);
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                        } else {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xffff0000);
                        }
                        // The buy side always gets the red-tinted background, with no per-product
                        // variant.
                        SV_FO.setBackgroundColor(0xfffee2e3);
                    } else if (oss.getTouchBS() == 3) {
                        if (stk[0].code.indexOf("/") > -1 && stk[0].marketType.equals("03")) {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xffff0000);

                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("賣");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setTextColor(0xff00aa00);
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                        } else {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xff00aa00);
                        }
                        // The sell background again depends on whether TPProdID is "PLS".
                        if (accInfo.getTPProdID().equals("PLS"))
                            SV_FO.setBackgroundColor(0xff6ad2ff);
                        else
                            SV_FO.setBackgroundColor(0xffe3ffd2);
                    }
                }
            }
        }
    }


    /**
     * 設定价格顯示
     *
     * @param value int
     */
    private void getPrice(int value) {
        switch (value) {
            // Limit price: the field is prefilled with the last deal price, except for option
            // combos, which start empty because there is no single reference price.
            case 0:        //取得或設定為選擇為一般時
                PRICE = 0;
                int orderKind = FO_ORDERKIND.getSelectedItemPosition();
                StringBuffer price = new StringBuffer("");
                // The null check covers stk but not stk[0]; an empty array throws here.
                if (stk != null) {
                    if (!fo_data[orderKind].equals("選擇權複式"))
                        price.append(stk[0].deal);
                }
                FO_ED_PRICE.setText(price, TextView.BufferType.EDITABLE);
                FO_ED_PRICE.setEnabled(true);
                FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_TEXT);
                FO_ED_PRICE.postInvalidate();
                // IOC and FOK are reset to the first condition for kinds below index 3; option
                // combos keep their condition.
                if (FO_SELECT != null && (FO_SELECT.getSelectedItem().toString().equals("IOC") || FO_SELECT.getSelectedItem().toString().equals("FOK"))) {
                    if (FO_ORDERKIND.getSelectedItemPosition() < 3)
                        FO_SELECT.setSelection(0);
                }
                break;
            // Market price shows a fixed label and disables editing, so no typed price can be
            // sent.
            case 1:        //市價
                PRICE = 1;
                StringBuffer sb = new StringBuffer("市價");
                FO_ED_PRICE.setText(sb, TextView.BufferType.EDITABLE);
                FO_ED_PRICE.getEditableText().setSpan(new ForegroundColorSpan(0xffff00ff), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                FO_ED_PRICE.setEnabled(false);
                FO_ED_PRICE.setInputType(InputType.TYPE_NULL);
                FO_ED_PRICE.postInvalidate();
                // ROD is switched to the second condition, so ROD is never left paired with a
                // market price.
                if (FO_SELECT != null && FO_SELECT.getSelectedItem().toString().equals("ROD"))
                    FO_SELECT.setSelection(1);
                break;
            // Range market follows the same rules as market: a locked label and ROD moved off.
            case 2:        //範圍市價
                PRICE = 2;
                StringBuffer sb2 = new StringBuffer("範圍市價");
                FO_ED_PRICE.setText(sb2, TextView.BufferType.EDITABLE);
                FO_ED_PRICE.getEditableText().setSpan(new ForegroundColorSpan(0xffff00ff), 0, sb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                FO_ED_PRICE.setEnabled(false);
                FO_ED_PRICE.setInputType(InputType.TYPE_NULL);
                FO_ED_PRICE.postInvalidate();
                if (FO_SELECT != null && FO_SELECT.getSelectedItem().toString().equals("ROD"))
                    FO_SELECT.setSelection(1);
                break;
            // Any other value clears the field back to an editable limit price and rebuilds the
            // condition list.
            default:
                PRICE = 0;
                FO_ED_PRICE.setText("", TextView.BufferType.EDITABLE);
                FO_ED_PRICE.setEnabled(true);
                FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_TEXT);
                FO_ED_PRICE.postInvalidate();
                if (FO_SELECT != null)
                    SetupORCN();
        }
    }

    /**
     * 取得目前所選的期貨帳號之內容
     */
    private UserInfo getSelectedUser() {
        //目前選擇使用者
        String fo_account = group.getUserAccount(activity, 1)[FO_ACCOUNT.getSelectedItemPosition()].toString();
        // The account entry is expected as "account-prodID"; without a "-" the [1] index throws
        // ArrayIndexOutOfBoundsException, and any extra segments after the second are dropped.
        String accString = fo_account.split("-")[0];
        String prodID = fo_account.split("-")[1];
        // mapUser changes the group's current mapped user, so getMapUserInfo has to be called
        // after it.
        group.mapUser(1, accString, prodID);
        return group.getMapUserInfo();
    }
}
