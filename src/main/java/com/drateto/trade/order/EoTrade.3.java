package com.drateto.trade.order;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;

public class EoTrade extends BaseTrade implements ICallback {
    private static int STYLE = 0;
    private EOItem EItem;
    private EOITEMLIST EItemList;
    private EditText ET_PRICE, ET_PRICE_MEMBER, ET_TOUCH_PRICE,
            ET_TOUCH_PRICE_MEMBER;
    private String OVERSEAS_FUTURES, OVERSEAS_OPTIONS;
    private String[] pricetype_list = {"限價", "市價", "停損限價", "停損市價"};
    private String[] pricetype_list_source = {"限價", "市價", "停損限價", "停損市價"};
    private String[] pricetype_o_list_source = {"限價", "市價"};
    private boolean isClearOrderParams;
    private boolean MCHECK = false;
    private String[] month_list;
    private String selected_order_mode;
    private String[] item_list;
    private String ITEMID = "";
    private ArrayList<STKItem> stk;
    private ArrayList<FutureListItem> fo_f_list;
    private Spinner SP_PRICETYPE;
    private String SelectID = "";
    private String StoreID = "";

    private class FutureListItem {
        public String code = "", date = "", deal = "", yclose = "";
        public boolean isBuy = false, isSell = false;
        public String cBuy = "", marketType = "";
        public Bundle specTag;
    }

    /**
     * Returns the position in item_list whose bracketed code matches str, or 0 when none does.
     */
    private int GetItemSelect(String str) {
        String str2 = "";
        for (int i = 0; i < this.EItemList.ITEMID.length; i++) {
            if (this.EItemList.ITEMID[i].equals(str)) {
                str2 = this.EItemList.ITEMNAME[i];
            }
        }
        // When the ID has no name in EItemList, a suffix is stripped before matching. For "FF.IF"
        // IDs that suffix is 5 characters; otherwise it is 6 characters, and only if the ID is
        // longer than 6.
        if (str2.equals("")) {
            if (str.contains("FF.IF")) {
                str = str.substring(0, str.length() - 5);
            } else if (str.length() > 6) {
                str = str.substring(0, str.length() - 6);
            }
        }
        int i2 = 0;
        int i3 = 0;
        // The last matching entry wins, since i3 is overwritten on every hit. If nothing matches,
        // the method returns 0, which selects the first entry.
        if (this.item_list.length > 0) {
            while (true) {
                String[] strArr = this.item_list;
                if (i2 >= strArr.length) {
                    break;
                }
                // Each item_list entry must contain "[" and "]"; the text between them is compared
                // to str, e.g. "Gold [GC]" yields "GC". An entry with no "]" makes substring
                // throw.
                if (strArr[i2].substring(strArr[i2].indexOf("[") + 1, this.item_list[i2].indexOf("]")).equals(str)) {
                    i3 = i2;
                }
                i2++;
            }
        }
        return i3;
    }

    /**
     * Shows the order confirmation. OK chooses between the trade password, the certificate
     * password or a direct send. Cancel and Back both reset the order flags.
     */
    private void ComfirmDialog() {
        caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity)
                .setView(headerView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TradeUtility.getInstance();
                        // A fast second tap clears the flags instead of sending, so one
                        // confirmation cannot send the order twice.
                        if (TradeUtility.isFastDoubleClick()) {
                            // 重複點擊
                            clearflag();
                        } else {
                            // confirming is set before any password dialog or send. Further taps
                            // are ignored until clearflag resets it.
                            if (!confirming) {
                                confirming = true;
                                // When the trade password is required and a "HideTradeDialog"
                                // preference exists for this user, the stored password is applied
                                // and the prompt is skipped.
                                if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
                                    String id = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                                    byte[] d = DB_Utility.getPreference(activity, id);
                                    if (d != null) {
                                        byte[] twpd = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                        tradeInfo.setTPpwd(IOUtility.readString(twpd));
                                        SendOrder();
                                    } else {
                                        TPPWD_Dialog();
                                    }
                                } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                    CAPWD_Dialog();
                                } else {
                                    SendOrder();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearflag();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // Returning false lets the dialog still handle Back normally after the flags
                    // are cleared.
                    public boolean onKey(DialogInterface arg0, int arg1,
                                         KeyEvent arg2) {
                        if (arg1 == KeyEvent.KEYCODE_BACK) {
                            clearflag();
                        }
                        return false;
                    }
                }).create();
        caDialog.show();
    }


    /**
     * Rebuilds month_list and fo_f_list from stk, keeping both in the same order as stk. It does
     * nothing when stk is null.
     */
    private void ParseRangeData() {
        int i = 0;
        if (stk == null) {
            return;
        }
        fo_f_list = new ArrayList<FutureListItem>();
        // month_list is sized to stk, so each index i matches fo_f_list.get(i).
        month_list = new String[stk.size()];
        boolean z = false;
        while (i < stk.size()) {
            String TransDate = TransDate(stk.get(i).code);
            month_list[i] = TransDate;
            FutureListItem futureListItem = new FutureListItem();
            futureListItem.code = stk.get(i).code;
            futureListItem.deal = stk.get(i).deal;
            futureListItem.yclose = stk.get(i).yClose;
            futureListItem.cBuy = stk.get(i).cBuy;
            futureListItem.specTag = stk.get(i).specialTag;
            futureListItem.marketType = stk.get(i).marketType;
            futureListItem.date = TransDate;
            fo_f_list.add(i, futureListItem);
            // z ensures only the first qualifying row sets SelectID. Rows after that are still
            // added to the month and contract lists.
            if (!StoreID.equals("") && z == false) {
                String str2 = (String) stk.get(i).specialTag.get("I_1");
                if (str2 != null && !str2.trim().equals("")) {
                    if (ITEMID.equals((String) stk.get(i).specialTag.get("I_1"))) {
                        // ITEMID is current I_1
                        if (stk.get(i).code.contains(StoreID)) {
                            // Drops the last 6 characters of the contract code and appends
                            // StoreID. For example, "ABC202306" with StoreID "202312" gives
                            // "ABC202312".
                            SelectID = stk.get(i).code.substring(0, stk.get(i).code.length() - 6);
                            SelectID += StoreID;
                            z = true;
                        }
                    }
                } else {
                    // Rows without an I_1 tag are used only when the row carries no error text.
                    if (stk.get(i).error == null || stk.get(i).error.trim().equals("")) {
                        // ITEMID with the "FF.IF" suffix loses its last 5 characters before
                        // StoreID is appended. An ID without a dot gets StoreID appended directly.
                        // Any other dotted ID is used as is.
                        if (ITEMID.contains("FF.IF")) {
                            SelectID = ITEMID.substring(0, ITEMID.length() - 5);
                            SelectID += StoreID;
                        } else if (ITEMID.contains(".") == false) {
                            SelectID = ITEMID;
                            SelectID += StoreID;
                        } else {
                            SelectID = ITEMID;
                        }
                        z = true;
                    }
                }
            }
            i++;
        }
        // spareText4 takes precedence over any SelectID chosen above, and the method returns
        // before StoreID is cleared.
        if (!spareText4.equals("")) {
            SelectID = spareText4;
            stk_handler.sendEmptyMessage(5);
            return;
        }
        // StoreID is consumed once here, so the next parse will not reapply the stored month.
        if (!StoreID.equals("")) {
            StoreID = "";
            stk_handler.sendEmptyMessage(5);
        }
    }

    private void PushStock(String str) {
        PublishTelegram.getInstance().register("e", str);
        // The observer is added only once, so repeated subscriptions do not deliver duplicate
        // telegrams.
        if (!NetworkManager.getInstance().hasObserver(this.telegramObserver)) {
            NetworkManager.getInstance().addObserver(this.telegramObserver);
        }
    }

    private void SendTPCommand() {
        String ac = userInfo.getSelectECUserDetailInfo().getAC();
        // Sends only when the order account contains the selected AC, a confirmation is in
        // progress and a volume is set. Otherwise it alerts, clears the flags and hides the
        // progress dialog.
        if (tradeInfo.getText_Account().contains(ac) && confirming &&
                !tradeInfo.getVol().equals("")) {
            String str = TPTelegram.doEOTradeNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), "G:" + tpProdId);

            // The volume is cleared right after the telegram is built, so a repeated call fails
            // the empty-volume check above instead of sending again.
            tradeInfo.setVol("");
            unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), str, this);
            return;
        }
        if (!tradeInfo.getText_Account().contains(ac)) {
            showAlert("下單程序失敗,下單帳號[" + ac + "]");
        } else {
            showAlert("下單程序失敗,請確認您的憑證是否正常!!");
        }
        clearflag();
        stopProgressDialog();
    }


    /**
     * Sets up the price and stop-price fields for the price type at index i. i must be a valid
     * index into pricetype_list.
     */
    private void SetAddMPRICE(int i) {
        String str;
        LinearLayout linearLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_member);
        LinearLayout linearLayout2 = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price);
        if (this.pricetype_list != null) {
            str = this.pricetype_list[i];
        } else {
            str = "";
        }
        if (this.EItem != null) {
            boolean z = false;
            // When MPRICE is not a fraction denominator, whole prices are shown and the fraction
            // fields stay hidden (MCHECK false).
            if (!CommonUtility.isShowFractionNumber(EItem.MPRICE)) {
                z = true;
            }
            if (str.equals("限價") || str.equals("市價")) {
                linearLayout2.setVisibility(View.GONE);
            } else {
                linearLayout2.setVisibility(View.VISIBLE);
            }
            if (z) {
                this.MCHECK = false;
                orderView.findViewById(R.id.eo_layout_price_member).setVisibility(View.INVISIBLE);
                if (str.equals("限價") || str.equals("市價")) {
                    if (str.equals("限價")) {
                        this.ET_PRICE.setEnabled(true);
                        // With isClearOrderParams set, a limit order keeps whatever price is
                        // already typed instead of being refilled.
                        if (isClearOrderParams) {
                            return;
                        }
                        this.ET_PRICE.setText(EItem.PRICE);
                        return;
                    }
                    this.ET_PRICE.setEnabled(false);
                    this.ET_PRICE.setText("市價");
                } else if (str.equals("停損市價") || str.equals("停損限價")) {
                    if (str.equals("停損限價")) {
                        this.ET_PRICE.setEnabled(true);
                        this.ET_PRICE.setText(EItem.PRICE);
                    } else {
                        this.ET_PRICE.setEnabled(false);
                        this.ET_PRICE.setText("市價");
                    }
                    this.ET_TOUCH_PRICE.setText(EItem.PRICE);
                    orderView.findViewById(R.id.eo_layout_touch_price_member).setVisibility(View.INVISIBLE);
                }
            } else {
                this.MCHECK = true;
                linearLayout.setVisibility(View.VISIBLE);
                if (str.equals("停損限價") || str.equals("停損市價")) {
                    orderView.findViewById(R.id.eo_layout_touch_price_edit_layout).setVisibility(View.VISIBLE);
                    orderView.findViewById(R.id.eo_layout_touch_price_member).setVisibility(View.VISIBLE);
                }
                String numerator;
                if (!TextUtils.isEmpty(this.EItem.PRICE)) {
                    // For market type "10" with a fractional cBuy, the numerator is derived from
                    // PRICE and cBuy. Otherwise it comes from the displayed value. With no PRICE,
                    // the last deal is used.
                    numerator = stockItem.marketType.equals("10") && CommonUtility.isShowFractionNumber(stockItem.cBuy) ? TradeUtility.getNumerator(this.EItem.PRICE, stockItem.cBuy) : getDratetoTextViewValue(1, stockItem, this.EItem.PRICE);
                } else {
                    numerator = getDratetoTextViewValue(1, stockItem, "DEAL");
                }
                if (str.equals("限價")) {
                    this.ET_PRICE.setEnabled(true);
                    // The integer part of PRICE goes in the whole-number field and the fraction
                    // goes in the member field. For example, "12.50" becomes 12 after trailing
                    // zeros are trimmed. A non-numeric PRICE throws here.
                    String valueOf = TextUtils.isEmpty(this.EItem.PRICE) ? getDratetoTextViewValue(0, stockItem, "DEAL") : String.valueOf((int) Float.parseFloat(TradeUtility.trimTailZero(this.EItem.PRICE)));
                    this.ET_PRICE.setText(valueOf);
                    ((TextView) orderView.findViewById(R.id.eo_tv_price_member)).setText(EItem.MPRICE);
                    this.ET_PRICE_MEMBER.setText(numerator);
                } else if (str.equals("市價")) {
                    this.ET_PRICE.setText("市價");
                    this.ET_PRICE.setEnabled(false);
                    linearLayout.setVisibility(View.INVISIBLE);
                } else if (str.equals("停損限價")) {
                    this.ET_PRICE.setEnabled(true);
                    String text = getDratetoTextViewValue(0, stockItem, "DEAL");
                    this.ET_PRICE.setText(text);
                    this.ET_PRICE_MEMBER.setText(numerator);
                    String valueOf2 = getDratetoTextViewValue(0, stockItem, "DEAL");
                    this.ET_TOUCH_PRICE.setText(valueOf2);
                    this.ET_TOUCH_PRICE_MEMBER.setText("0");
                    ((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member)).setText(EItem.MPRICE);
                } else if (str.equals("停損市價")) {
                    this.ET_PRICE.setText("市價");
                    this.ET_PRICE.setEnabled(false);
                    linearLayout.setVisibility(View.INVISIBLE);
                    String text = getDratetoTextViewValue(0, stockItem, "DEAL");
                    this.ET_TOUCH_PRICE.setText(text);
                    FuturesNumberView futuresNumberView = new FuturesNumberView(activity.getBaseContext());
                    futuresNumberView.setText(FinanceFormat.formatOSFPrice(activity, EItem.PRICE, EItem.MPRICE));
                    this.ET_TOUCH_PRICE_MEMBER.setText(futuresNumberView.getNumeratorString());
                    ((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member)).setText(EItem.MPRICE);
                }
            }
        } else {
            linearLayout.setVisibility(View.INVISIBLE);
            linearLayout2.setVisibility(View.GONE);
        }
    }

    private void SetPRICETYPE() {
        if (this.EItem != null && this.EItem.OTYPE != null) {
            // OTYPE codes are mapped to display labels. Unknown codes stay as raw text, so later
            // label comparisons will not match them.
            String[] split = this.EItem.OTYPE.split(",");
            for (int i = 0; i < split.length; i++) {
                if (split[i].equals("LMT")) {
                    split[i] = "限價";
                } else if (split[i].equals("MKT")) {
                    split[i] = "市價";
                } else if (split[i].equals("STL")) {
                    split[i] = "停損限價";
                } else if (split[i].equals("STP")) {
                    split[i] = "停損市價";
                }
            }
            this.pricetype_list = split;
        } else if (this.selected_order_mode.equals(OVERSEAS_FUTURES)) {
            this.pricetype_list = pricetype_list_source;
        } else if (this.selected_order_mode.equals(OVERSEAS_OPTIONS)) {
            this.pricetype_list = pricetype_o_list_source;
        }
        // Only the futures and options modes bind a spinner. In any other mode SP_PRICETYPE keeps
        // its earlier value.
        if (this.selected_order_mode.equals(OVERSEAS_FUTURES)) {
            if (STYLE == 1) {
                this.SP_PRICETYPE = (Spinner) orderView.findViewById(R.id.eo_sp_type2);
            } else {
                this.SP_PRICETYPE = (Spinner) orderView.findViewById(R.id.eo_sp_type);
            }
            ArrayAdapter<String> createStringAdapter = createStringAdapter(pricetype_list);
            this.SP_PRICETYPE.setAdapter(createStringAdapter);
            this.SP_PRICETYPE.setOnItemSelectedListener(this.listenr_pricetype);
        } else if (this.selected_order_mode.equals(OVERSEAS_OPTIONS)) {
            this.SP_PRICETYPE = (Spinner) orderView.findViewById(R.id.eo_sp_type_option);

            ArrayAdapter<String> createStringAdapter2 = createStringAdapter(pricetype_list);
            this.SP_PRICETYPE.setAdapter(createStringAdapter2);
            this.SP_PRICETYPE.setOnItemSelectedListener(this.listenr_pricetype);
        }
    }

    private void SetPriceColor(FuturesNumberView futuresNumberView, int i) {
        if (stockItem == null) {
            return;
        }
        // Colors are red above yesterday's close, green below and a neutral color when equal or
        // when a price fails to parse. i selects buy (0), sell (1) or deal (2); any other i
        // compares against 0.
        try {
            float parseFloat = Float.parseFloat(stockItem.yClose);
            float f = 0.0f;
            if (i == 0) {
                f = Float.parseFloat(stockItem.buy);
            } else if (i == 1) {
                f = Float.parseFloat(stockItem.sell);
            } else if (i == 2) {
                f = Float.parseFloat(stockItem.deal);
            }
            if (parseFloat < f) {
                futuresNumberView.setTextColor(-65536);
            } else if (parseFloat > f) {
                futuresNumberView.setTextColor(-16751616);
            } else {
                futuresNumberView.setTextColor(-2448096);
            }
        } catch (Exception unused) {
            futuresNumberView.setTextColor(-2448096);
        }
    }

    private void SetPriceView() {
        String str;
        Logger.debug("SetPriceView()");
        if (this.pricetype_list != null) {
            // SP_PRICETYPE must already be bound by SetPRICETYPE, and its position must index
            // pricetype_list.
            int selectedItemPosition = this.SP_PRICETYPE.getSelectedItemPosition();
            str = pricetype_list[selectedItemPosition];
        } else {
            str = "";
        }
        LinearLayout linearLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_member);
        LinearLayout linearLayout2 = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price);
        LinearLayout linearLayout3 = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price_member);
        if (EItem != null) {
            // An MPRICE of "1" means whole prices only, so the fraction member fields are hidden.
            if (EItem.MPRICE.equals("1")) {
                MCHECK = false;
                if (str.equals("限價") || str.equals("市價")) {
                    if (str.equals("限價")) {
                        ET_PRICE.setEnabled(true);
                        ET_PRICE.setText(EItem.PRICE);
                    } else {
                        ET_PRICE.setEnabled(false);
                        ET_PRICE.setText("市價");
                    }
                    linearLayout.setVisibility(View.INVISIBLE);
                } else if (str.equals("停損市價") || str.equals("停損限價")) {
                    if (str.equals("停損限價")) {
                        ET_PRICE.setEnabled(true);
                        ET_PRICE.setText(EItem.PRICE);
                    } else {
                        ET_PRICE.setEnabled(false);
                        ET_PRICE.setText("市價");
                    }
                    linearLayout2.setVisibility(View.VISIBLE);
                    // The stop price is cleared here so the user must enter it for whole-price
                    // contracts.
                    ET_TOUCH_PRICE.setText("");
                    linearLayout3.setVisibility(View.INVISIBLE);
                }
            } else {
                MCHECK = true;
                String mprice = getMPRICE(EItem.PRICE, EItem.MPRICE);
                if (str.equals("限價")) {
                    ET_PRICE.setEnabled(true);
                    // Only the part of PRICE before the decimal point goes in the whole-number
                    // field. The fraction is shown separately through getMPRICE, e.g. "98.25"
                    // gives "98".
                    if (EItem.PRICE.contains(".")) {
                        ET_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
                    } else {
                        ET_PRICE.setText(EItem.PRICE);
                    }
                    linearLayout.setVisibility(View.VISIBLE);
                    ((TextView) orderView.findViewById(R.id.eo_tv_price_member)).setText(EItem.MPRICE);
                    ET_PRICE_MEMBER.setText(mprice);
                    linearLayout2.setVisibility(View.GONE);
                } else if (str.equals("市價")) {
                    ET_PRICE.setText("市價");
                    ET_PRICE.setEnabled(false);
                    linearLayout.setVisibility(View.INVISIBLE);
                    linearLayout2.setVisibility(View.GONE);
                } else if (str.equals("停損限價")) {
                    ET_PRICE.setEnabled(true);
                    if (EItem.PRICE.contains(".")) {
                        ET_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
                    } else {
                        ET_PRICE.setText(EItem.PRICE);
                    }
                    linearLayout.setVisibility(View.VISIBLE);
                    ET_PRICE_MEMBER.setText(mprice);
                    linearLayout2.setVisibility(View.VISIBLE);
                    if (EItem.PRICE.contains(".")) {
                        ET_TOUCH_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
                    } else {
                        ET_TOUCH_PRICE.setText(EItem.PRICE);
                    }
                    linearLayout3.setVisibility(View.VISIBLE);
                    ET_TOUCH_PRICE_MEMBER.setText("0");
                    ((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member)).setText(EItem.MPRICE);
                } else if (str.equals("停損市價")) {
                    ET_PRICE.setText("市價");
                    ET_PRICE.setEnabled(false);
                    linearLayout.setVisibility(View.INVISIBLE);
                    linearLayout2.setVisibility(View.VISIBLE);
                    if (EItem.PRICE.contains(".")) {
                        ET_TOUCH_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
                    } else {
                        ET_TOUCH_PRICE.setText(EItem.PRICE);
                    }
                    linearLayout3.setVisibility(View.VISIBLE);
                    ET_TOUCH_PRICE_MEMBER.setText("0");
                    ((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member)).setText(EItem.MPRICE);
                }
            }
        } else {
            linearLayout2.setVisibility(View.GONE);
            linearLayout.setVisibility(View.INVISIBLE);
        }
    }
}
