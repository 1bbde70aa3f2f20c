package com.drateto.trade.order;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoCheckBox;
import java.util.Hashtable;

public class SoTradeV2 extends BaseTrade implements ICallback, IStockEditText
{
    protected StockEditText stockInput;
    protected LinearLayout errorLayout;
    protected boolean loanDataReady = false;
    protected boolean buyChecked = false;
    protected boolean bfsaEnabled = false;
    protected boolean estimateShown = false;
    protected boolean nowBuyFlag = false;
    protected boolean currencyVisible = false;
    protected String pendingText = "";
    protected boolean dayTradeFlag = false;
    protected DratetoCheckBox dayTradeCheckBox;
    protected DratetoCheckBox sellDayTradeCheckBox;
    protected boolean allowAfterHours;
    protected Hashtable<String, String> loanData;
    protected boolean priceAlertShown = true;

    protected void doLoanAction() {
        // Credit trading is only offered when the selected account allows loans. Otherwise the
        // payment choice is forced back to RB_PayAll and the loan info text is cleared.
        if (UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan()) {
            if (tpParameters.getTrade3007() == 1) {
                // In Trade3007 mode 1, once result 3 slot 0 reads "2", 3007 is queried (type "0")
                // whenever loanData is missing. Otherwise it happens only when Type3007 is not 2
                // and the loan data is not yet marked ready.
                if (orderBox != null && orderBox.isEnableResult3(0) && orderBox.getResult3Value(0).equals("2")) {
                    if (loanData == null) {
                        Query3007("0");
                    } else {
                        messageHandler.sendEmptyMessage(1);
                    }
                } else {
                    if (tpParameters.getType3007() != 2 && !loanDataReady) {
                        if (loanData == null) {
                            Query3007("0");
                        } else {
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                }
            } else if (tpParameters.getTrade3007() == 2) {
                if (loanData == null) {
                    // Mode 2 queries with type "1". Reusing the cache resets loanDataReady first.
                    Query3007("1");
                } else {
                    loanDataReady = false;
                    messageHandler.sendEmptyMessage(1);
                }
            }

            if (dayTradeTextView != null) {
                dayTradeTextView.setVisibility(View.GONE);
            }
        } else {
            ToastUtility.showMessage(activity, "此帳號不可信用交易!");

            RadioButton rad = orderView.findViewById(R.id.RB_PayAll);
            rad.setChecked(true);
            setLoanInfoText(null);
        }
    }


    protected boolean validateOrder(boolean checkCA)
    {
        if (stockInput.getTag() == null || stockItem == null || !checkStockIdInput())
        {
            showAlert(ACCInfo.getMessage("O_STKID_W"));
            return false;
        }
        boolean isFlag = false;
        // Flag tags (#1, #3, #5, #9, M) skip the numeric pattern check. Any other tag needs plain
        // text matching an optional minus sign, digits and an optional decimal part, such as
        // "-12.5" or "30".
        if (priceInput.getTag() != null && !priceInput.getTag().equals("#1") && !priceInput.getTag().equals("#3") && !priceInput.getTag().equals("#5") && !priceInput.getTag().equals("#9")
                && !priceInput.getTag().equals("M") && !priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
            showAlert(ACCInfo.getMessage("FO_P_EMPTY"));
            return false;
        }
        if (priceInput.getTag() != null) {
            // 判別是否為旗標價
            if (isFlagPrice(priceInput)) {
                isFlag = true;
            }
        }

        if (!isFlag) {
            String price = priceInput.getText().toString().trim();
            float priP;
            if (price.equals("")) {
                priP = 0;
            }
            else {
                // This only runs when the text passed the pattern above or the tag was null. With
                // a null tag, unparseable text throws here before any alert is shown.
                priP = Float.parseFloat(price);
            }
            if (priceInput.getTag() == null) {
                // A null tag is treated as a manually typed price. buildTradeInfo relies on the
                // tag being non-null and compares it with "M1".
                priceInput.setTag("M1");
            }
            // 檢查是否空白 & 為零
            if (price.equals("")) {
                showAlert(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            } else if (priP == 0) {
                showAlert(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            } else if (!updatePriceValid(checkMasurePrice(price))) {
                return false;
            } else {
                // 檢查價格合法性
                String errStr = getPriceValidateErrorString(price);
                if (!TextUtils.isEmpty(errStr)) {
                    showAlert(errStr);
                    return false;
                }
            }
        }
        // 檢查買賣別
        if (!((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked()
                && !((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked())
        {
            showAlert("請選擇買賣別!!");
            return false;
        }

        String quantity_str = ((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim();
        Integer quantity;

        if (quantity_str.equals(""))
        {
            quantity = Integer.valueOf(0);
        }
        else
        {
            // Integer.parseInt throws on non-digit or overflowing input. An empty string is
            // handled separately just below.
            quantity = Integer.parseInt(quantity_str);
        }

        boolean isShare = ((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked();

        // 檢查數量
        // 數量空白
        if (quantity_str.equals(""))
        {
            showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        }
        // 數量為零
        else if (quantity <= 0)
        {
            showAlert(ACCInfo.getMessage("O_Q_IS_ZERO"));
            return false;
        }
        else if (isShare)
        {
            int maxLimit = Integer.parseInt(stockItem.unit);

            // max = unit - 1
            maxLimit--;

            // This check already rejects anything above O_Q_S_LIMIT, so the next branch can never
            // be reached. The message only reports maxLimit, not the configured limit.
            if (quantity > maxLimit || quantity > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT")))
            {
                String message = accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(maxLimit));
                showAlert(message);
                return false;
            }
            else if (quantity > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT")))
            {
                String data = ACCInfo.getMessage("O_Q_S_LIMIT");

                String message = accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", data);
                showAlert(message);
                return false;
            }
        } else if (quantity > Integer.parseInt(ACCInfo.getMessage("O_Q_LIMIT"))) {
            String data = ACCInfo.getMessage("O_Q_LIMIT");
            String message = accInfo.getMessage("O_Q_OUT_OF_RANGE", "\n", data);
            showAlert(message);
            return false;
        }
        // Flag prices are turned into a concrete price through transferFlagPrice before the safety
        // check. Typed prices are passed as raw text.
        if (!checkOrderSaftyRestrict(isFlag ? transferFlagPrice(priceInput.getTag().toString()) : priceInput.getText().toString(),
                quantity_str, isShare)) {
            return false;
        }

        else if (checkCA) {
            userInfo = userGroup.getMapUserInfo();
            if (userInfo.getSelectSCUserDetailInfo().isNeedCA()) {
                // When CA is required but no certificate serial exists, the order is always
                // refused. Depending on the REDIRECT_CAAPPLY finance item, the user is sent to a
                // CA status check or shown the download dialog.
                if (!CertificateUtility.checkCertSerialExit(activity, tpProdId, userInfo.getID()))
                {
                    String GW = null;
                    if (true == tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
                        GW = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
                    if (GW != null && GW.equals("Y")) {
                        TPLoginInfo loginInfo = new TPLoginInfo();
                        // The SN is "G:" followed by the product id and the simple SN.
                        loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                        loginInfo.TimeMargin = CommonUtility.getMargin();
                        loginInfo.PhoneModel = PhoneInfo.model;
                        loginInfo.PhoneIMEI = PhoneInfo.imei;

                        TPLoginCallback TPLoginCallback = new TPLoginCallback(tpLibAdapter.TLHelper, loginInfo, tpLibAdapter.fingerTouchHelper);
                        TPLoginCallback.checkCAStatus();
                    }
                    else {
                        showDownloadCADialog();
                    }
                    return false;
                }
            }
        }
        return true;
    }


    protected boolean checkStockMessageRequired() {
        // When SMFLAG is set, the stock message is required only if show_stock_msg() returns
        // false. Otherwise, 3007 mode 2 or Type3007 1 always requires it.
        if (tpParameters.getTrade3007() > 0) {
            if (accInfo.getSMFLAG()) {
                return !show_stock_msg();
            }
            else if (tpParameters.getTrade3007() == 2) {
                return true;
            } else if (tpParameters.getType3007() == 1) {
                return true;
            }
        }
        return false;
    }

    public String fmt(String d) {
        // This drops a trailing ".0" from whole numbers, so "12.0" becomes "12" while "12.5" stays
        // "12.5". Values beyond the int range saturate on the cast and come back as the double
        // string. Unparseable input throws.
        double dDouble = Double.valueOf(d);
        int intVal = (int) dDouble;
        if (dDouble == intVal) {
            return String.valueOf(intVal);
        }
        return String.valueOf(dDouble);
    }

    protected boolean checkStockIdInput()
    {
        String stockID = stockInput.getText().toString();
        if (TextUtils.isEmpty(stockID)) {
            return false;
        }
        // This length check is already covered by the isEmpty check above.
        if (stockID.length() < 1)
        {
            return false;
        }
        else
        {
            if(!(((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(),
                    configProperties.getProperty("KEY_IN_RULE4"),
                    configProperties.getProperty("INPUT_RULE4")))){
                return false;
            }else{
                return true;
            }
        }
    }

    public String getCostPrice()
    {
        double costPrice = 0;

        switch (tradeInfo.getPrice())
        {
            case "#1":
                costPrice = Double.parseDouble(stockItem.downPrice);
                break;
            case "#3":
                // The "#3" flag uses the last deal price. When there has been no deal ("0" or
                // empty), it falls back to the previous close.
                if (stockItem.deal.equals("0") || stockItem.deal.equals(""))
                {
                    costPrice = Double.parseDouble(stockItem.yClose);
                }
                else
                {
                    costPrice = Double.parseDouble(stockItem.deal);
                }
                break;
            case "#5":
                costPrice = Double.parseDouble(stockItem.yClose);
                break;
            case "#9":
                costPrice = Double.parseDouble(stockItem.upPrice);
                break;
            default:
                // Any tag other than the four flag codes is parsed as a literal number. A
                // non-numeric price here throws NumberFormatException.
                costPrice = Double.parseDouble(tradeInfo.getPrice());
                break;
        }

        int quantity =0;
        if (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked())
        {
            quantity = Integer.parseInt(tradeInfo.getVol());
        }
        else
        {
            costPrice = costPrice * Integer.parseInt(tradeInfo.getVol());
            quantity = Integer.parseInt(stockItem.unit);
        }

        // Board lots multiply twice: the price is first scaled by the entered vol, then by unit.
        // For example, price 10.5 with vol 2 and unit 1000 gives 10.5*2 = 21, then 21*1000 =
        // 21000. For odd lots it is price times vol, so 10.5*300 gives 3150. The cast truncates
        // toward zero instead of rounding.
        return String.valueOf((int) (costPrice * quantity));
    }

    @Override
    public void getImmAction(boolean isAlertIDChange)
    {
        // While the error layout is visible, no stock search is triggered.
        if (errorLayout.getVisibility() == View.VISIBLE) return ;

        if (isAlertIDChange)
        {
            searchStockEvent();
        }
    }

    @Override
    public PageOrderType getPageOrderType()
    {
        return PageOrderType.Stock;
    }
    protected String[] getSeMmenu(int flag)
    {
        // Flag 1 takes column 1 of each recommend-securities row, and any other flag takes column
        // 0.
        String[] data = new String[stockItem.emergingRecommendSecurities.length];

        for (int i = 0; i < stockItem.emergingRecommendSecurities.length; i++)
        {
            if (flag == 1)
            {
                data[i] = stockItem.emergingRecommendSecurities[i][1];
            }
            else
            {
                data[i] = stockItem.emergingRecommendSecurities[i][0];
            }
        }

        return data;
    }

    public void getStkData(String symbol) {
        getStkData(symbol,true);
    }

    protected View getHeaderView() {
        return headerView;
    }

    protected TradeInfo buildTradeInfo(View view) {
        TradeInfo info = new TradeInfo();
        info.setText_Account(accountTitleView.getText().toString());
        info.setText_Stock(stockInput.getText().toString() + stockNameView.getText().toString());
        info.setStockID(stockInput.getTag().toString());
        info.setMT(stockItem.marketType);
        info.setSTKTYPE(stockItem.type);
        RawDataObj.stock_type = stockItem.type;

        String bsFlag;

        if (((RadioButton) view.findViewById(R.id.s_rb_buy)).isChecked()) {
            info.setBS("B");
            info.setText_BS(((RadioButton) view.findViewById(R.id.s_rb_buy)).getText().toString());
            bsFlag = "0";
        }
        else {
            info.setBS("S");
            info.setText_BS(((RadioButton) view.findViewById(R.id.s_rb_sell)).getText().toString());
            bsFlag = "1";
        }

        // When allowAfterHours is set, only odd lot (market "1") and normal (market "0") cash
        // orders are built. Any other selection leaves the type, market and trust text empty.
        if (allowAfterHours) {
            if (accInfo.getSECOPTION()) {
                info.setRECOM(pendingText);
            }

            if (((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()) {
                info.setType("C");
                info.setMarket("1");

                if (bsFlag.equals("0")) {
                    info.setText_Trust(ACCInfo.getMessage("SO_ODD_BUY"));
                }
                else {
                    info.setText_Trust(ACCInfo.getMessage("SO_ODD_SELL"));
                }
            } else if (((RadioButton) view.findViewById(R.id.RB_Normal)).isChecked()) {
                info.setType("C");
                info.setMarket("0");

                if (bsFlag.equals("0")) {
                    info.setText_Trust("現買");
                }
                else {
                    info.setText_Trust("現賣");
                }
            }
            else {
                info.setType("");
                info.setMarket("");
                info.setText_Trust("");
            }


        } else {
            if (((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()) {
                info.setType("C");
                info.setMarket("1");
                if (bsFlag.equals("0")) {
                    info.setText_Trust(ACCInfo.getMessage("AFTER_BUY"));
                }
                else {
                    info.setText_Trust(ACCInfo.getMessage("AFTER_SELL"));
                }
            } else if (((RadioButton) view.findViewById(R.id.RB_PayLoan)).isChecked()) {
                // For loan and ticket orders, the "#3" price tag selects market "2". Any other tag
                // selects market "0".
                if (view.findViewById(R.id.ET_Price).getTag().equals("#3")) {
                    info.setType("D");
                    info.setMarket("2");
                    if (bsFlag.equals("0")) {
                        info.setText_Trust("資買");
                    }
                    else {
                        info.setText_Trust("資賣");
                    }
                }
                else {
                    info.setType("D");
                    info.setMarket("0");
                    if (bsFlag.equals("0")) {
                        info.setText_Trust("資買");
                    }
                    else {
                        info.setText_Trust("資賣");
                    }
                }
            } else if (((RadioButton) view.findViewById(R.id.RB_PayTicket)).isChecked()) {
                if (view.findViewById(R.id.ET_Price).getTag().equals("#3")) {
                    info.setType("G");
                    info.setMarket("2");
                    if (bsFlag.equals("0")) {
                        info.setText_Trust("券買");
                    }
                    else {
                        info.setText_Trust("券賣");
                    }
                }
                else {
                    info.setType("G");
                    info.setMarket("0");
                    if (bsFlag.equals("0")) {
                        info.setText_Trust("券買");
                    }
                    else {
                        info.setText_Trust("券賣");
                    }
                }
            } else if (((RadioButton) view.findViewById(R.id.RB_PayAll)).isChecked()) {
                if (view.findViewById(R.id.ET_Price).getTag().equals("#3")) {
                    info.setType("C");
                    info.setMarket("2");

                    if (bsFlag.equals("0")) {
                        if (accInfo.getFirstBuyFlag()) {
                            if (nowBuyFlag) {
                                info.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_BUY"));
                            } else {
                                info.setText_Trust("現買");
                            }
                        } else {
                            info.setText_Trust("現買");
                        }
                    } else {
                        if (accInfo.getFirstSellFlag() || accInfo.hasSellStockForRepayment()) {
                            if (estimateShown) {
                                info.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
                            } else {
                                // On a cash sell with the first-sell or repayment flag, the trust
                                // text is "借貸" only when the estimate is not shown and the
                                // day-trade box is checked.
                                if (dayTradeCheckBox != null && dayTradeCheckBox.isChecked()) {
                                    info.setText_Trust("借貸");
                                } else {
                                    info.setText_Trust("現賣");
                                }
                            }
                        } else {
                            info.setText_Trust("現賣");
                        }
                    }
                }
                else {
                    info.setType("C");
                    info.setMarket("0");

                    if (bsFlag.equals("0")) {
                        if (accInfo.getFirstBuyFlag()) {
                            if (nowBuyFlag) {
                                info.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_BUY"));
                            } else {
                                info.setText_Trust("現買");
                            }
                        } else {
                            info.setText_Trust("現買");
                        }
                    } else {
                        if (accInfo.getFirstSellFlag() || accInfo.hasSellStockForRepayment()) {
                            if (estimateShown) {
                                info.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
                            } else {
                                if (dayTradeCheckBox != null && dayTradeCheckBox.isChecked()) {
                                    info.setText_Trust("借貸");
                                } else {
                                    info.setText_Trust("現賣");
                                }
                            }
                        } else {
                            info.setText_Trust("現賣");
                        }
                    }

                }
            } else {
                info.setType("");
                info.setMarket("");
                info.setText_Trust("");
            }
        }

        String priceStr = priceInput.getText().toString().trim();

        // "M1" tags and typed numbers send the text as the price. Flag labels send the tag code
        // instead, while the label text is still shown.
        if (priceInput.getTag().equals("M1"))
        {
            info.setPrice(priceInput.getText().toString().trim());
            info.setText_Price(priceInput.getText().toString().trim());
        }
        else if (priceStr.contains("漲停") || priceStr.contains("跌停") || priceStr.contains("平盤") || priceStr.contains("定價") || priceStr.contains("市價"))
        {
            info.setPrice(priceInput.getTag().toString().trim());
            info.setText_Price(priceInput.getText().toString().trim());
        }
        else
        {
            info.setPrice(priceInput.getText().toString().trim());
            info.setText_Price(priceInput.getText().toString().trim());
        }

        if (!((RadioButton) view.findViewById(R.id.RB_Share)).isChecked())
        {
            // OUNIT 為 0 時,輸入數量以張計,換算為股數
            if(TPParameters.getInstance().getOUNIT()==0 ){
                // When OUNIT is 0, the entered quantity counts lots, so the volume is converted to
                // shares. For example, 3 lots with unit 1000 gives vol 3000, and the display still
                // reads 3.
                int quantity = Integer.parseInt(((EditText) view.findViewById(R.id.ET_VOL)).getText().toString().trim());
                info.setText_Vol(String.valueOf(quantity));
                info.setVol(String.valueOf(quantity * Integer.parseInt(stockItem.unit)));
            } else {
                info.setVol(((EditText) view.findViewById(R.id.ET_VOL)).getText().toString().trim());
                info.setText_Vol(info.getVol());
            }

        }
        else
        {
            info.setVol(((EditText) view.findViewById(R.id.ET_VOL)).getText().toString().trim());
            info.setText_Vol(info.getVol());
        }

        info.setUnit(String.valueOf(stockItem.unit));

        if (accInfo.isPNUM())
        {
            SetP0_P9(info);
        }

        userInfo = userGroup.getMapUserInfo();

        if (tpParameters.isCERT64())
        {
            String cert64 = AccountUtility.getCERT64(activity, userInfo);
            info.setCERT64(cert64);
        }

        String ou = FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID());
        info.setOU(ou);

        // Each of these flags is always sent explicitly as "Y" or "N".
        if (buyChecked) {
            info.setSFBA("Y");
        }
        else {
            info.setSFBA("N");
        }

        if (bfsaEnabled) {
            info.setBFSA("Y");
        }
        else {
            info.setBFSA("N");
        }

        if (dayTradeFlag) {
            info.setSSR("Y");
        } else {
            info.setSSR("N");
        }

        if (currencyVisible) {
            TextView currText = view.findViewById(R.id.tv_curr);
            if (currText != null) {
                // The currency is copied only when it is visible and the view carries a tag.
                if (currText.getTag() != null) {
                    info.curr = (String) currText.getTag();
                }
            }
        }

        return info;
    }

    /**
     *
     * @param priceInput 輸入之edittext
     */
    protected boolean isFlagPrice(EditText priceInput) {
        if (priceInput != null && !priceInput.getText().toString().isEmpty()) {
            // An empty price text counts as not a flag. Otherwise the tag must be non-null, or
            // toString throws.
            return checkFlag(priceInput.getTag().toString());
        }

        return false;
    }

    protected boolean isRTYPE()
    {
        boolean isRType = false;
        if (stockItem != null && stockItem.marketType != null && accInfo.getEMSTATE())
        {
            // Market type "06" marks an R type. With stock matching open, onStockCodeInput("1") is
            // posted to the UI thread, so this method can be called off that thread.
            if (stockItem.marketType.equals("06")) // RTYPE
            {
                isRType = true;

                if (accInfo.isOpenStockMatching())
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onStockCodeInput("1");
                        }
                    });
                }
            }
        }

        return isRType;
    }

    protected boolean isSellDayTradeCheckBoxChecked() {
        // This counts as checked only while the box exists and is shown on screen.
        return sellDayTradeCheckBox != null && sellDayTradeCheckBox.isShown() && sellDayTradeCheckBox.isChecked();
    }

    protected boolean isSellDayTradeCheckBoxVisible() {
        // All three radio buttons must be checked: normal, pay all, and sell.
        return ((RadioButton) orderView.findViewById(R.id.RB_Normal)).isChecked() && ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked() && ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked();
    }

    protected boolean isShowMargin() {
        return checkMarginType() == 3;
    }

    protected boolean updatePriceValid(boolean valid) {
        if (!valid) {
            priceAlertShown = false;
        }
        // This always returns true, so it never blocks validation.
        return true;
    }

    protected void limitDown() {
        priceInput.setText("跌停價");
        quantityInput.requestFocus();
        // These are ARGB ints. Limit down is drawn in green, and limit up in red (0xFFFF0000).
        priceInput.setTextColor(-16751104);
        priceInput.setTag("#1");
        showUpDownMessage();
    }

    protected void limitUp() {
        priceInput.setText("漲停價");
        quantityInput.requestFocus();
        priceInput.setTextColor(-65536);
        priceInput.setTag("#9");
        showUpDownMessage();
    }

    protected void setPriceType2Enabled(boolean status) {
        // The meaning is inverted: true disables the radio button and false enables it.
        if (status) {
            ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setEnabled(false);
        }
        else {
            ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setEnabled(true);
        }
    }

    @Override
    protected void onAfterSend() {
        ClearViewData();
        clearflag();
    }
    /**
     * 無漲跌停價、漲跌停價為極值或為 0,或市場別為 06 時回傳 true
     */
    protected boolean isPriceLimitUnavailable() {
        boolean underPriceLimit = false;
        if (stockItem != null) {
            String upPriLimit = stockItem.upPrice;
            String downPriLimit = stockItem.downPrice;
            // An empty up price with a non-empty down price reaches startsWith and throws
            // NullPointerException only if the value is null. Empty strings pass through to the
            // equality checks. A null marketType throws here.
            if ((TextUtils.isEmpty(upPriLimit) && TextUtils.isEmpty(downPriLimit)) || ((upPriLimit.startsWith("9999") || upPriLimit.startsWith("9995")) && downPriLimit.equals("0.01")) || (upPriLimit.equals("0") && downPriLimit.equals("0")) || stockItem.marketType.equals("06")) {
                underPriceLimit = true;
            }
        }
        return underPriceLimit;
    }

}
