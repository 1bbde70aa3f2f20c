package com.drateto.trade.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.widget.IBestQuote;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.widget.DratetoTextView;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EoTrade extends BaseTrade implements ICallback {
    private static String FILE_NAME = "";
    private static String FILE_NAME_DETAIL = "";
    private static int STYLE;
    private EditText ET_PRICE;
    private EditText ET_PRICE_MEMBER;
    private EditText ET_TOUCH_PRICE;
    private EditText ET_TOUCH_PRICE_MEMBER;
    private String OVERSEAS_FUTURES;
    private String OVERSEAS_OPTIONS;
    private RadioGroup RG_BS;
    private Spinner SP_EOTRADE;
    private Spinner SP_KIND;
    private Spinner SP_PRICETYPE;
    private TextView TV_BS;
    private TextView TV_CP;
    private TextView TV_DATE;
    private TextView TV_MONTH;
    private DratetoTextView TV_PRICE_BUY;
    private DratetoTextView TV_PRICE_DEAL;
    private DratetoTextView TV_PRICE_SELL;
    private TextView TV_STPRICE;
    private SelectItem mSelectItem;
    private String selected_order_mode;
    private ArrayList<STKItem> stk;
    private String[] pricetype_list = {"限價", "市價", "停損限價", "停損市價"};
    private String[] eotrade_list = {"自動", "新倉", "平倉"};
    private String BS = "";
    private String BSText = "";
    private String ITEMID = "";
    private boolean MCHECK = false;
    private String tmpSelectID = "";
    private String SelectID = "";
    private String StoreID = "";
    private int INIT_STATE = 0;
    private boolean isDayTradable; // 是否可當沖
    private IBestQuote bestTen = null;

    private void SetupDefBS(String tag) {
        RadioButton rb_buy = (RadioButton) orderView.findViewById(R.id.eo_rb_buy);
        RadioButton rb_sell = (RadioButton) orderView.findViewById(R.id.eo_rb_sell);
        if (tag.equals("1")) {// buy
            rb_buy.setChecked(true);
            rb_sell.setChecked(false);
            orderView.setBackgroundColor(this.getResources().getColor(backgroundBuyColor));

        } else if (tag.equals("2")) {
            rb_buy.setChecked(false);
            rb_sell.setChecked(true);
            orderView.setBackgroundColor(this.getResources().getColor(backgroundSellColor));

        } else {
            RG_BS.setOnCheckedChangeListener(null);
            RG_BS.clearCheck();
            RG_BS.setOnCheckedChangeListener(rg_BS);
            orderView.setBackgroundColor(this.getResources().getColor(backgroundNoneColor));
        }
    }


    /**
     * Takes the two characters before the first '.' as the year code and the one character before
     * those as the month code, so the string needs at least three characters ahead of the dot. A
     * year code containing "FF" falls back to the current system year. Example: "ABC.X" gives
     * month code "A" and year code "BC".
     */
    private String TransDate(String dd) {
        String result = "";
        String Y, M;
        int pos = dd.indexOf(".");
        Y = dd.substring(pos - 2, pos);
        M = dd.substring(pos - 3, pos - 2);
        M = tradeUtility.getFutureDate(M);
        if (Y.contains("FF")) {
            Y = String.valueOf(PhoneUtility.getSystemDate("yyyy"));
        } else
            Y = tradeUtility.getEOYear(Y);
        result = Y + M;
        return result;
    }

    private EOItem EItem;
    private EOCatalogHelper eoHelp;

    /**
     * Builds a new EItem from a quote row. The order price comes from the defaults only when order
     * setup is enabled and a current stockItem exists. A non-empty spareNames[5] overrides the
     * price once and then clears spareNames.
     */
    private void TransSTKDATA(STKItem stkitem) {
        Logger.debug("TransSTKDATA()");
        EItem = new EOItem();

        // 商品代號
        ITEMID = (String) stkitem.specialTag.get("I_1");

        // When the quote carries no I_1 tag, the item id is SelectID minus its last six
        // characters. Example: "ABCD202406" gives "ABCD". It stays null when SelectID has six
        // characters or fewer.
        if (ITEMID == null) {
            if (this.SelectID != null && this.SelectID.length() > 6) {
                ITEMID = this.SelectID.substring(0, this.SelectID.length() - 6);
            }
        }

        if (this.orderSetupEnabled) {
            // 委託價
            if (this.stockItem != null) {
                EItem.PRICE = tradeUtility.SetupDefaulePrice(stkitem.deal, stkitem.buy, stkitem.sell, stkitem.yClose, eoDefaults);
            } else {
                EItem.PRICE = "";
            }
        } else {
            EItem.PRICE = stkitem.deal;
        }

        if (spareNames != null && spareNames.length > 5 && !TextUtils.isEmpty(spareNames[5])) {
            EItem.PRICE = spareNames[5];
            spareNames = null;
        }

        // cSell is read as a size and cBuy as a multiplier. Fractional multipliers scale the size,
        // so cSell "2" with cBuy "0.5" gives "1.0", which is trimmed to "1".
        EItem.JPOS = stkitem.cSell;
        EItem.MPRICE = stkitem.cBuy;
        if (CommonUtility.isShowFractionNumber(EItem.MPRICE)) {
            EItem.JPOS = MathUtility.mul(stkitem.cSell, EItem.MPRICE);
            if (EItem.JPOS.matches("^\\d+\\.[0]+$")) {
                EItem.JPOS = EItem.JPOS.substring(0, EItem.JPOS.indexOf("."));
            }
        }
        if (!TextUtils.isEmpty(EItem.JPOS)) {
            // Going through float normalizes values like "05" to "5.0" before the trailing ".0" is
            // stripped. A non-numeric JPOS throws NumberFormatException here.
            float floatNumber = Float.valueOf(EItem.JPOS);
            EItem.JPOS = String.valueOf(floatNumber);
            if (EItem.JPOS.matches("^\\d+\\.[0]+$")) {
                EItem.JPOS = EItem.JPOS.substring(0, EItem.JPOS.indexOf("."));
            }
        }

        // (OOTYPE)
        EItem.OTYPE = (String) stkitem.specialTag.get("I_E0");
        // (DayTradable)
        EItem.DAYTRADE = (String) stkitem.specialTag.get("I_E1");
        // (交易種類)
        EItem.TTYPE = (String) stkitem.specialTag.get("I_0");

        // The spinner adapter must be replaced on the UI thread, so the rebuild is posted. The
        // runnable reads EItem when it runs, not when it is posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appendEoTradeList(EItem.DAYTRADE);
            }
        });
    }

    /**
     * Expects at least six characters: positions 4–5 are a numeric month and positions 2–3 are
     * appended after the converted month. A shorter code throws, and a non-numeric month throws
     * NumberFormatException.
     */
    private void Trans_StoreID(String code) {
        String month = code.substring(4, 6);
        StoreID = tradeUtility.revFutureDate(Integer.parseInt(month)) + code.substring(2, 4) + ".IF";
    }

    private void UpdateItemData() {
        Logger.debug("UpdateItemData()");
        SetPRICETYPE();
        SetAddMPRICE(SP_PRICETYPE.getSelectedItemPosition());
        if (this.stockItem != null) {
            runPushData();
            isDayTradable = true;
            STKItem item = this.stockItem;
            if (item != null) {
                // 不可當沖時隱藏當沖勾選
                if (item.specialTag.containsKey("I_E1") && ((String) item.specialTag.get("I_E1")).equals("N")) {
                    if (orderView.findViewById(R.id.cb_daytrade) != null) {
                        orderView.findViewById(R.id.cb_daytrade).setVisibility(View.INVISIBLE);
                    }
                    isDayTradable = false;
                }
                // spareNames[9] preselects the trade kind once and is then blanked, so later
                // refreshes do not override the user's choice. In futures mode the EOTRADE map is
                // fetched but no selection is made.
                if (spareNames != null && spareNames.length > 9 && !TextUtils.isEmpty(spareNames[9]) && isEO_KindAvailable()) {
                    if (selected_order_mode.equals(OVERSEAS_FUTURES)) {
                        TPParameters.getInstance().getEOTRADE();
                    } else {
                        LinkedHashMap<String, String> eootrade = TPParameters.getInstance().getEOOTRADE();
                        int position = ((ArrayAdapter) SP_KIND.getAdapter())
                                .getPosition(findMapKeyByValue(eootrade, spareNames[9]));
                        SP_KIND.setSelection(position);
                    }
                    spareNames[9] = "";
                    // Choosing the close-position kind empties both price fields.
                    if (SP_KIND.getSelectedItem().toString().equals("平倉")) {
                        ET_PRICE.setText("");
                        ET_PRICE_MEMBER.setText("");
                    }
                }
            }
        }
    }

    /**
     * 依是否可當沖重建交易類別選單
     */
    private void appendEoTradeList(String dd) {
        Logger.debug("appendEoTradeList(" + dd + ")");

        // Only style 1 rebuilds the list. "當沖" is appended only when the item is day-tradable
        // ("Y"), and dd must not be null. If EOTRADE_SHOW is null, the list is just "當沖" or stays
        // as it was.
        if (STYLE == 1) {
            if (dd.equals("Y")) {
                List<String> eoTradeList = new ArrayList<String>();
                int len = 0;
                if (tpParameters.getEOTRADE_SHOW() != null) {
                    len = tpParameters.getEOTRADE_SHOW().length;
                    for (int i = 0; i < len; i++) {
                        eoTradeList.add(tpParameters.getEOTRADE_SHOW()[i]);
                    }
                }
                eoTradeList.add("當沖");
                eotrade_list = new String[len + 1];
                eotrade_list = eoTradeList.toArray(eotrade_list);
            } else {
                if (tpParameters.getEOTRADE_SHOW() != null) {
                    eotrade_list = new String[tpParameters.getEOTRADE_SHOW().length];
                    eotrade_list = tpParameters.getEOTRADE_SHOW();

                }
            }

            SP_EOTRADE.setAdapter(createStringAdapter(eotrade_list));
        }
    }

    /**
     * 價格類別不是限價時切換為限價
     */
    private void changePriceType() {
        int pos = SP_PRICETYPE.getSelectedItemPosition();

        int limitOrderPos = getLimitPricePosition();
        // If "限價" is not in the price-type list, the selection is left unchanged.
        if (limitOrderPos == -1) return;

        if (pos != limitOrderPos) {
            SP_PRICETYPE.setSelection(limitOrderPos, true);
        }
    }

    private int getLimitPricePosition() {
        for (int index = 0; index < pricetype_list.length; ++index) {
            if (pricetype_list[index].equals("限價")) {
                return index;
            }
        }
        return -1;
    }

    private boolean checkInput() {
        String PRICE = ET_PRICE.getText().toString().trim();
        String MPRICE = ET_PRICE_MEMBER.getText().toString().trim();
        String PRICETYPE = pricetype_list[SP_PRICETYPE.getSelectedItemPosition()];
        // A price of "0" is accepted only when the member price field is in use, and then both
        // must not be "0". The numeric format is enforced only for limit and stop-limit types.
        if (PRICE.equals("") || (PRICE.equals("0") && !MCHECK)) {
            showAlert(ACCInfo.getMessage("O_P_EMPTY"));
            return false;
        }

        if (MCHECK && (PRICE.equals("") || MPRICE.equals(""))) {
            showAlert(ACCInfo.getMessage("O_P_EMPTY"));
            return false;
        }
        if (PRICE.equals("0") && MPRICE.equals("0")) {
            showAlert(ACCInfo.getMessage("O_P_EMPTY"));
            return false;
        }
        if (PRICETYPE.equals("限價") || PRICETYPE.equals("停損限價")) {
            if (!PRICE.matches("^\\d+(\\.\\d+)?$")) {
                showAlert(ACCInfo.getMessage("EO_PRICE_FORMAT_ERROR"));
                return false;
            }
            if (MCHECK && !MPRICE.matches("^\\d+(\\.\\d+)?$")) {
                showAlert(ACCInfo.getMessage("EO_PRICE_FORMAT_ERROR"));
                return false;
            }
        }


        // BS is reset on every check, so a stale side from an earlier call cannot pass. Futures
        // read the side from the radio group and options read it from the TV_BS tag. In any other
        // mode BS stays empty and the check fails.
        BS = "";
        if (selected_order_mode.equals(OVERSEAS_FUTURES)) {
            if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_buy) {
                BS = "B";
                BSText = "買進";
            } else if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_sell) {
                BS = "S";
                BSText = "賣出";
            }
        } else if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {

            if (TV_BS.getTag() != null) {
                BS = TV_BS.getTag().toString().trim();
                if (BS.equals("B")) {
                    BSText = "買進";
                } else {
                    BSText = "賣出";
                }
            } else {
                BS = "";
            }
        }


        if (BS.equals("") || BS.equals("--")) {

            showAlert("請選擇買賣別!!");
            return false;

        }

        // Stop types also need a non-zero numeric trigger price. The member trigger is checked
        // only when it is non-empty.
        if ((PRICETYPE.equals("停損限價") || PRICETYPE.equals("停損市價"))) {
            String TPRICE = ET_TOUCH_PRICE.getText().toString().trim();
            String MTPRICE = ET_TOUCH_PRICE_MEMBER.getText().toString().trim();
            if (TPRICE.equals("") || TPRICE.equals("0")) {
                showAlert(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
            if (!TPRICE.matches("^\\d+(\\.\\d+)?$")) {
                showAlert(ACCInfo.getMessage("EO_PRICE_FORMAT_ERROR"));
                return false;
            }
            if (MCHECK && !TextUtils.isEmpty(MTPRICE) && !MTPRICE.matches("^\\d+(\\.\\d+)?$")) {
                showAlert(ACCInfo.getMessage("EO_PRICE_FORMAT_ERROR"));
                return false;
            }

        }

        String quantity = quantityInput.getText().toString().trim();

        String orderLimt = ACCInfo.getMessage("EO_ORDER_LIMIT");
        if (quantity.equals("") || quantity.equals("0")) {
            showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        }
        // The quantity and the EO_ORDER_LIMIT message are both parsed as int, so a non-numeric
        // value in either throws.
        if (Integer.parseInt(quantity) > Integer.parseInt(orderLimt)) {
            showAlert(ACCInfo.getMessage("EO_ORDER_OUT_OF_RANGE").replaceFirst("[0]", String.valueOf(orderLimt)));
            return false;
        }

        boolean isCAOrderVaild = true;
        String Q_Month = "";
        // 海外期貨
        if (selected_order_mode.equals(OVERSEAS_FUTURES)) {
            Q_Month = TV_MONTH.getText().toString().trim();
            //海外選擇權
        } else if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
            Q_Month = TV_DATE.getText().toString().trim();
        }
        if (Q_Month.equals("") || Q_Month.equals("--")) {
            showAlert(ACCInfo.getMessage("GO_DATESET_ERROR"));
            return false;
        }
        // A missing certificate starts either the CA status flow or the download dialog, as
        // REDIRECT_CAAPPLY decides. The check then returns false without any alert of its own.
        if (userInfo.getSelectECUserDetailInfo().isNeedCA()) {
            isCAOrderVaild = CertificateUtility.checkCertSerialExit(activity, tpProdId, userInfo.getID());
            if (!isCAOrderVaild) {
                String REDIRECT_CAAPPLY = null;
                if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                    REDIRECT_CAAPPLY = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
                }
                if (REDIRECT_CAAPPLY != null && REDIRECT_CAAPPLY.equals("Y")) {
                    TPLoginInfo loginInfo = new TPLoginInfo();
                    loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                    loginInfo.TimeMargin = CommonUtility.getMargin();
                    loginInfo.PhoneModel = PhoneInfo.model;
                    loginInfo.PhoneIMEI = PhoneInfo.imei;

                    TPLoginCallback tpLoginCallback = new TPLoginCallback(tpLibAdapter.TLHelper, loginInfo, tpLibAdapter.fingerTouchHelper);
                    tpLoginCallback.checkCAStatus();
                } else {
                    showDownloadCADialog();
                }
            }

        }

        // For MLS stop orders the trigger is compared with the last deal price, or with yClose
        // when there is no deal. A buy trigger must be at or above that price and a sell trigger
        // at or below it. For stop-limit orders the limit must also be above a buy trigger and
        // below a sell trigger. This requires stk to be non-empty.
        if (accInfo.getTPProdID().toUpperCase().equals("MLS") && (PRICETYPE.equals("停損限價") || PRICETYPE.equals("停損市價"))) {
            if (BS.equals("B")) {
                String tprice = getTPRICE();
                String price;
                if (stk.get(0).deal == null || stk.get(0).deal.equals("") || stk.get(0).deal.equals("0")) {
                    price = stk.get(0).yClose;
                } else {
                    price = stk.get(0).deal;
                }

                if (!(Double.parseDouble(tprice) >= Double.parseDouble(price))) {
                    showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
                    return false;
                }
                if (PRICETYPE.equals("停損限價") && (Double.parseDouble(this.getPRICE()) <= Double.parseDouble(getTPRICE()))) {
                    showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
                    return false;
                }
            } else if (BS.equals("S")) {
                String tprice = getTPRICE();
                String price;
                if (stk.get(0).deal == null || stk.get(0).deal.equals("") || stk.get(0).deal.equals("0")) {
                    price = stk.get(0).yClose;
                } else {
                    price = stk.get(0).deal;
                }

                if (!(Double.parseDouble(tprice) <= Double.parseDouble(price))) {
                    showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
                    return false;
                }
                if (PRICETYPE.equals("停損限價") && (Double.parseDouble(this.getPRICE()) >= Double.parseDouble(getTPRICE()))) {
                    showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
                    return false;
                }
            }
        }

        return isCAOrderVaild;
    }

    private void clearPriceAndPushOrder() {
        clearPushView();
        ET_PRICE.setText("");
        ET_PRICE.setTextColor(-1);
        ET_PRICE_MEMBER.setText("");
        ET_TOUCH_PRICE.setText("");
        ET_TOUCH_PRICE_MEMBER.setText("");
        orderView.findViewById(R.id.eo_layout_touch_price).setVisibility(View.GONE);
        orderView.findViewById(R.id.eo_layout_price_member).setVisibility(View.INVISIBLE);
    }

    private void clearPushView() {
        // 取消目前商品的推播
        if (NetworkManager.getInstance().hasObserver(pushObserver)) {
            PublishTelegram.getInstance().deregister("e", stockItem.code);
            NetworkManager.getInstance().removeObserver(pushObserver);
        }
        stockItem = null;
        TV_PRICE_BUY.setText("--");
        TV_PRICE_BUY.setTextColor(-1);
        TV_PRICE_BUY.postInvalidate();
        TV_PRICE_DEAL.setText("--");
        TV_PRICE_DEAL.setTextColor(-1);
        TV_PRICE_DEAL.postInvalidate();
        TV_PRICE_SELL.setText("--");
        TV_PRICE_SELL.setTextColor(-1);
        TV_PRICE_SELL.postInvalidate();
    }

    private void clearViewData(boolean resetBS) {
        Logger.debug("ClearViewData(" + resetBS + ")");
        clearPriceAndPushOrder();
        stk = null;
        EItem = null;
        mSelectItem = null;
        TV_MONTH.setText("--");
        SP_PRICETYPE.setSelection(0);
        quantityInput.setText("1");
        if (orderSetupEnabled) {
            quantityInput.setText(eoDefaults.getEODefaultVol());
        }
        if (resetBS) {
            SetupDefBS("");
        }
        TV_DATE.setText("--");
        TV_STPRICE.setText("--");
        TV_CP.setText("--");
        TV_BS.setText("--");
        TV_CP.setText("--");
        if (SP_KIND.isShown()) {
            SP_KIND.setSelection(0);
        }
        bestTen.clearUpData();
    }

    private void eo_futures_getfile() {
        boolean getEListFile = true;
        // ELIST is fetched only once per process, tracked by the static flag, and only at
        // INIT_STATE 0. When the file is already loaded, startup advances to state 2; later calls
        // just switch the current file and reload the market.
        if (FILE_NAME.equals("ELIST") && EOCatalogHelper.hasDownloadEList == true) {
            getEListFile = false;
        }
        Logger.debug("eo_options_getfile(getEListFile=" + getEListFile + "" +
                ",INIT_STATE=" + INIT_STATE + ")");

        if (getEListFile && INIT_STATE == 0) {
            FILE_NAME = "ELIST";
            String path = "PCOMS\\" + accInfo.getTPProdID();
            String tmsg = FunctionTelegram.getInstance().getFile(FILE_NAME, eoHelp.getFileVersion(FILE_NAME), path, ".txt");
            unsetValue = PublishTelegram.getInstance().send("E", tmsg, this);

        } else {

            if (INIT_STATE == 0) {

                INIT_STATE = 2;
                init_handler.sendEmptyMessage(INIT_STATE);

            } else {
                eoHelp.setCurrentEOFile("ELIST");
                initMarket();
            }
        }
    }

    private void eo_options_getfile() {

        boolean getOListFile = true;
        if (FILE_NAME.equals("OLIST") && EOCatalogHelper.hasDownloadOList == true) {
            getOListFile = false;
        }


        Logger.debug("eo_options_getfile(getOListFile=" + getOListFile + "" +
                ",INIT_STATE=" + INIT_STATE + ")");

        // Mirrors the futures flow, but OLIST is requested at INIT_STATE 1.
        if (getOListFile && INIT_STATE == 1) {
            FILE_NAME = "OLIST";
            String path = "PCOMS\\" + accInfo.getTPProdID();

            String tmsg = FunctionTelegram.getInstance().getFile(FILE_NAME, eoHelp.getFileVersion(FILE_NAME), path, ".txt");
            unsetValue = PublishTelegram.getInstance().send("E", tmsg, this);
        } else {
            if (INIT_STATE == 1) {
                eoHelp.setCurrentEOFile(FILE_NAME);
                INIT_STATE = 2;

                init_handler.sendEmptyMessage(INIT_STATE);
            } else {
                eoHelp.setCurrentEOFile("OLIST");
                initMarket();
            }
        }
    }


    private void eo_futures_getrange(String file_name) {
        // Requests only the first 100 entries of the range.
        String msg = FunctionTelegram.getInstance().getSTKRange(file_name, 0, 100);
        unsetValue = PublishTelegram.getInstance().send("E", msg, this);
    }

    private void eo_options_getrange(String file_name) {
        showProgressDialog("取得商品資料中...");
        FILE_NAME_DETAIL = file_name;
        String path = "PCOMS\\" + this.tpProdId;
        this.tmpSelectID = FILE_NAME_DETAIL;
        // The all-zero version asks for the detail file unconditionally. tmpSelectID records which
        // file the reply belongs to.
        String tmsg = FunctionTelegram.getInstance().getFile(FILE_NAME_DETAIL, "00000000000000", path, ".txt");

        unsetValue = PublishTelegram.getInstance().send("E", tmsg, this);
    }

    /**
     * Returns the first key whose value matches, or "" when none matches. A null value in the map
     * throws.
     */
    private String findMapKeyByValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if (entry.getValue().equals(value)) {
                return key;
            }
        }
        return "";
    }

}
