package com.drateto.trade.order;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.DratetoCheckBox;

import java.math.BigDecimal;
import java.util.Hashtable;

public class SoTradeV2 extends BaseTrade implements ICallback, IStockEditText {


    protected String lastStockCode = "";

    protected boolean isInLst4001 = false;
    protected boolean allowAfterHours;

    protected Hashtable<String, String> loanInfo;

    protected Hashtable<String, String> loanData;
    protected Hashtable<String, String> dayTradeCheckData;

    protected String[] confirmMessages;
    private View.OnFocusChangeListener inputFocusChangeListener;
    protected StockEditText stockInput;
    protected RadioGroup payTypeGroup;

    protected boolean loanMode = false;
    public boolean isSY = false;
    protected boolean loanTicketRequested = false;
    protected boolean alertEnabled;
    protected boolean currencyVisible = false;
    protected boolean changeRequested = false;

    protected boolean marginQueryPending = false;
    protected DratetoCheckBox sellDayTradeCheckBox;

    @Override
    public void callback(TelegramData imtgRecvData) {
        if (imtgRecvData.peterCode == 0 && imtgRecvData.gatewayCode == 0) {
            TPTelegramData TPData = TPParse.parseTelegram(activity, imtgRecvData);
            switch (TPData.funcID) {
                case "W4001":
                    // If the server check code differs from the one held for this session, the
                    // stored code is cleared, the order flags are reset, and message 15 is posted.
                    // The reply data is then dropped. The same guard runs for W3007 and WARN.
                    if (!TextUtils.isEmpty(TPData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !TPData.checkCode.equals(accInfo.ServerCHKCODE)) {
                        accInfo.ServerCHKCODE = "";
                        stopProgressDialog();
                        clearflag();
                        messageHandler.sendEmptyMessage(15);
                        return;
                    }
                    loanInfo = (Hashtable) TPData.tp;
                    messageHandler.sendEmptyMessage(10);
                    break;
                case "GETSTK":


                    STKItemArray parser = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(imtgRecvData.content));
                    STKItem stock_tmp = null;
                    if (parser.list != null && !parser.list.isEmpty()) {
                        stock_tmp = parser.list.get(0);
                    }
                    // Only markets 01, 02 and 06 with a type other than "ZZ" become the current
                    // stock. Otherwise the reply's error text decides between a generic
                    // unavailable alert, the no-product message 7 carrying the typed code, and a
                    // toast.
                    if (stock_tmp != null && stock_tmp.marketType != null && stock_tmp.type != null && !stock_tmp.type.equals("ZZ") && (stock_tmp.marketType.equals("01") || stock_tmp.marketType.equals("02") || stock_tmp.marketType.equals("06"))) {
                        this.stockItem = new STKItem();
                        this.stockItem = parser.list.get(0);
                    }
                    else if (stock_tmp == null || stock_tmp.error == null) {
                        showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                        stopProgressDialog();
                        return;
                    }
                    else if (stock_tmp.error.contains(messageProperties.getProperty("NO_PRODUCT", "無此商品"))) {
                        Message msg = new Message();
                        msg.what = 7;
                        msg.obj = stockInput.getText().toString();
                        messageHandler.sendMessage(msg);
                        this.stockItem = null;
                        stopProgressDialog();
                    }
                    else {
                        showToast(stock_tmp.error);
                        stopProgressDialog();
                    }

                    if (this.stockItem != null) {
                        if (this.stockItem.alarmProductExplain != null && !this.stockItem.alarmProductExplain.equals("")) {
                            showAlert(this.stockItem.alarmProductExplain);
                        }
                    }
                    boolean isCantTrade = false;
                    if (this.stockItem != null && this.stockItem.error == null) {
                        allowAfterHours = isRTYPE();
                        // A market missing from the trade list blocks further setup for this
                        // stock. The break skips the loan, warning and lastStockCode steps below.
                        if (!tpParameters.getTradeList().contains(this.stockItem.marketType)) {
                            showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            isCantTrade = true;
                        }
                        if (accInfo.getORDER_STOP_MARKETTYPE() != null) {
                            if (AccountUtility.Check_Order_Stop(this.stockItem.marketType + this.stockItem.type)) {
                                showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            }
                            isCantTrade = true;
                        }
                        if (isCantTrade) {
                            break;
                        }
                        loanMode = isShowMargin();
                        messageHandler.sendEmptyMessage(2);
                        // Loan and ticket pay types need margin data for the new stock, except
                        // during after-hours trading.
                        if (!allowAfterHours && (payTypeGroup.getCheckedRadioButtonId() == R.id.RB_PayLoan || payTypeGroup.getCheckedRadioButtonId() == R.id.RB_PayTicket)) {
                            doLoanAction();
                        }
                        stopProgressDialog();
                    }

                    // Message 12 is posted for a margin-mode stock or a stock with a notice, both
                    // only outside after-hours. The day-trade warning runs only when neither
                    // applies and the stock is not in margin mode.
                    if (loanMode && !allowAfterHours) {
                        messageHandler.sendEmptyMessage(12);
                    } else if (!allowAfterHours && show_stock_msg()) {
                        messageHandler.sendEmptyMessage(12);
                    } else if (!loanMode) {
                        checkDayTradeWarning();
                    }

                    // This records whether the stock's market has an entry in the LST4001 table.
                    // It is false when there is no table or no stock.
                    isInLst4001 = (TPParameters.getInstance().getLST4001() != null) && this.stockItem != null && (TPParameters.getInstance().getLST4001().containsKey(this.stockItem.marketType));
                    // A per-stock warning query is sent only when GET_STOCK_WARNING is exactly
                    // "Y". Its reply arrives here as the WARN case.
                    if (tradeConfigProperties.containsKey("GET_STOCK_WARNING") && tradeConfigProperties.getProperty("GET_STOCK_WARNING").equals("Y") && this.stockItem != null) {
                        String warn = TPTelegram.getWARN(userGroup.getMapUserInfo(), this.stockItem.code,
                                CommonInfo.getSN(), PhoneInfo.imei,
                                CommonUtility.getMargin(), tpProdId);
                        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), warn, this);
                    }

                    // lastStockCode is reset to "" when no stock is held, so the next lookup of
                    // the same code is not taken as a repeat.
                    changeRequested = false;
                    if (stockItem != null && stockItem.code != null) {
                        lastStockCode = stockItem.code;
                    } else {
                        lastStockCode = "";
                    }
                    break;
                case "W1000":
                    if (TPData.tp != null) {
                        Message msg17 = new Message();
                        msg17.obj = (TPData.tp);
                        msg17.what = 17;
                        messageHandler.sendMessage(msg17);
                    }
                    break;
                case "W3007":
                    if (!TextUtils.isEmpty(TPData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !TPData.checkCode.equals(accInfo.ServerCHKCODE)) {
                        accInfo.ServerCHKCODE = "";
                        marginQueryPending = false;
                        stopProgressDialog();
                        clearflag();
                        messageHandler.sendEmptyMessage(15);
                        return;
                    }
                    marginQueryPending = false;
                    {
                        // An ALERT field with any text enables the alert.
                        alertEnabled = !TextUtils.isEmpty((String) ((Hashtable) TPData.tp).get("ALERT"));
                        // When type3007 is 3 and the sell-day-trade box is ticked, this reply is
                        // the day-trade check and not margin data. It is kept apart from loanData
                        // and the handler stops here.
                        if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
                            dayTradeCheckData = (Hashtable<String, String>) TPData.tp;
                            messageHandler.sendEmptyMessage(8);
                            break;
                        } else {
                            loanData = (Hashtable<String, String>) TPData.tp;
                        }
                        if (accInfo.isEstimateCost) {
                            double finance = 0, bearish = 0;
                            boolean isFinanceStop = false;
                            boolean isBearishStop = false;
                            if (loanData.get("FINANCE") != null && !loanData.get("FINANCE").equals("")) {
                                finance = Double.parseDouble(loanData.get("FINANCE"));
                            }
                            if (loanData.get("BEARISH") != null && !loanData.get("BEARISH").equals("")) {
                                bearish = Double.parseDouble(loanData.get("BEARISH"));
                            }
                            if (loanData.get("STOP_FINANCE") != null) {
                                isFinanceStop = loanData.get("STOP_FINANCE").contains("Y");
                            }
                            if (loanData.get("STOP_BEARISH") != null) {
                                isBearishStop = loanData.get("STOP_BEARISH").contains("Y");
                            }
                            boolean isSimple = false;
                            if (loanData.get("SIMPLE") != null) {
                                isSimple = loanData.get("SIMPLE").contains("查無資券");
                            }
                        }

                        // A reply requested for the loan ticket posts message 4 once and clears
                        // the request. Any other reply posts message 1.
                        if (loanTicketRequested) {
                            loanTicketRequested = false;
                            messageHandler.sendEmptyMessage(4);

                        } else {
                            messageHandler.sendEmptyMessage(1);
                            break;
                        }
                    }
                    break;
                case "W1001":
                case "W1101":
                    // Reply precedence is: MSG, then DLG confirmation prompts, then HTML, then the
                    // plain success message. The stock field's focus listener is restored in every
                    // case.
                    AccountsObject orderInfo = (AccountsObject) TPData.tp;
                    if (orderInfo.getMSG() != null) {
                        // With forward query enabled, the result message goes through handler
                        // message 5 and the form is not cleared here.
                        if (com.drateto.securities.object.Properties.getInstance().isStockOrderForwardQueryResult) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(5, orderInfo.getMSG()));
                        } else {
                            showOrderSuccessMessage(orderInfo, true);
                            clearAfterOrder();
                        }
                    } else if (orderInfo.getDLG() != null) {
                        this.confirmMessages = orderInfo.getDLG();
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, orderInfo));
                    } else if (!TextUtils.isEmpty(orderInfo.getHTML())) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(16, orderInfo.getHTML()));
                        clearAfterOrder();
                    } else {
                        showOrderSuccessMessage(orderInfo, false);
                        clearAfterOrder();
                    }
                    stockInput.setOnFocusChangeListener(inputFocusChangeListener);
                    isSY = false;

                    break;
                case "WARN":
                    if (!TextUtils.isEmpty(TPData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !TPData.checkCode.equals(accInfo.ServerCHKCODE)) {
                        accInfo.ServerCHKCODE = "";
                        stopProgressDialog();
                        clearflag();
                        messageHandler.sendEmptyMessage(15);
                        return;
                    }
                    loanInfo = (Hashtable) TPData.tp;
                    messageHandler.sendEmptyMessage(14);
                    break;
                default:
                    System.out.print("so Trade TPData.funcID : " + TPData.funcID);
                    break;
            }
            // The progress dialog is closed after every successful reply, even when a case has
            // already closed it.
            stopProgressDialog();
        } else {
            // A peter or gateway error shows the server message when one is present. It always
            // releases the pending margin query and the order flags.
            if (imtgRecvData.message != null && imtgRecvData.message.length() > 0) {
                showAlert(imtgRecvData.message);
            }
            marginQueryPending = false;
            stopProgressDialog();
            clearflag();
        }
    }

    @Override
    public void callbackTimeout() {
        clearflag();
        marginQueryPending = false;
        stopProgressDialog();
        showAlert("伺服器回應逾時,請重新確認您設定的股票。");
    }

    protected void changeLoanData() {
        changeLoanData(false);
    }

    protected void clearPrice() {
        ((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(Color.WHITE);
        ((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
        orderView.findViewById(R.id.ET_Price).setEnabled(true);
        orderView.findViewById(R.id.ET_Price).setTag("");
    }

    protected void checkETFItem(boolean isWS) {
        if (stockItem != null && (accInfo.getTPProdID().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit)) {
            CheckFirstETF();
        }
    }

    protected void checkCurr() {
        TextView tv_curr = (TextView) orderView.findViewById(R.id.tv_curr);
        if (tv_curr == null) return;

        // bit 0x400 of the product status marks a product quoted in a foreign currency
        if (TextUtils.isEmpty(stockItem.productStatus) || TextUtils.equals("null", stockItem.productStatus) || (Long.parseLong(stockItem.productStatus) & 0x400L) <= 0) {
            if (tv_curr.getVisibility() == View.VISIBLE) {
                tv_curr.setVisibility(View.GONE);
                currencyVisible = false;
            }
            return;
        }

        String currencyCode = stockItem.currencyCode;
        String currencyName = stockItem.currencyName;
        // The label is shown only when both the code and the name are non-empty. The code is
        // stored in the tag for later use.
        if (currencyCode == null || currencyName == null) return;

        if (!currencyCode.equals("") && !currencyName.equals("")) {
            tv_curr.setVisibility(View.VISIBLE);
            tv_curr.setText("(" + currencyName + ")");
            tv_curr.setTag(currencyCode);
            currencyVisible = true;
        }


    }

    protected boolean checkFlag(String flag) {
        if (TextUtils.isEmpty(flag)) return false;
        // Only #1, #3, #5, #9 and M count as flags. Null or empty never does.
        if (flag.equals("#1") || flag.equals("#3") || flag.equals("#5") || flag.equals("#9") || flag.equals("M")) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean checkOrderSaftyRestrict(String volume, String price, boolean isUncheckUnit) {
        // With order setup disabled or no checker present, every order passes. Limit 16 is checked
        // even when the overall safety switch is off, but limit 15 is not.
        if (!orderSetupEnabled || orderSaftyChecker == null) {
            return true;
        }
        String maxValue;
        // When isUncheckUnit is set, the entered price is divided by the stock's unit first, so
        // limit 15 always compares a per-share price, truncated to float precision.
        float _doublePrice = Float.parseFloat(isUncheckUnit ? MathUtility.div(price, stockItem.unit) : price) ;
        if (orderSaftyChecker.isOrderSaftyEnabled() && orderSetupEnabled) {
            if (orderSaftyChecker.isEnable(15)) {
                maxValue = orderSaftyChecker.getResultByType(15, "0");
                if (!maxValue.equals("0")) {
                    if (_doublePrice > Integer.parseInt(maxValue)) {
                        showAlert(accInfo.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", maxValue));
                        return false;
                    }
                }
            }
        }
        if (orderSaftyChecker.isEnable(16)) {
            boolean is_flag_stock = isFlagPrice(priceInput);
            // Flag-priced orders skip the amount check when the price limit is unavailable,
            // because no price exists to multiply by.
            if (is_flag_stock && isPriceLimitUnavailable()) {
                return true;
            }
            maxValue = orderSaftyChecker.getResultByType(16, "0");
            if (!maxValue.equals("0")) {
                // The order amount is volume times per-share price times unit. Flag prices convert
                // the volume through transferFlagPrice first. For example, 2 lots at 10.5 with
                // unit 1000 give 21000.
                float doubleAmount = Float.parseFloat(MathUtility.mulCompare(is_flag_stock ? transferFlagPrice(volume) : volume, String.valueOf(_doublePrice * Integer.parseInt(stockItem.unit))));
                // the limit is given in units of ten thousand
                if (doubleAmount > Float.parseFloat(MathUtility.mulCompare(maxValue, "10000"))) {
                    showAlert(accInfo.getMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", maxValue));
                    return false;
                }
            }
        }
        return true;
    }


    protected boolean checkPriceStyle() {

        String price = priceInput.getText().toString();
        // The fixed-price keyword and an empty price both fail the style check without a toast.
        if (!price.equals("定價") && !price.equals("")) {
            return priceValidateAndToastMessage(priceInput.getText().toString());
        } else {
            return false;
        }

    }


    protected boolean checkSYVOL(String finance) {
        // Without both spare values there is nothing to compare against, so the order passes. The
        // limit is integer division. For example, 5000 and 1000 give 5, so an order of 6 is
        // refused.
        if (spareNames[1].equals("") || spareNames[2].equals("")) {
            return true;
        }
        int spareLimit = Integer.parseInt(spareNames[1]) / Integer.parseInt(spareNames[2]);
        if (Integer.parseInt(finance) > spareLimit) {
            showAlert("下單數量不可大於可沖銷量!");
            return false;
        }
        return true;
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.so_order_v2, container, false);
    }

    @Override
    protected void clearflag() {
        super.clearflag();
        // The confirm button is re-enabled on the UI thread, because network callbacks may arrive
        // on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!confirmButton.isEnabled()) {
                    confirmButton.setEnabled(true);
                }
            }
        });
    }

    protected int checkMarginType() {
        byte bytes[] = DB_Utility.getPreference(activity, accInfo.getTPProdID() + "_margin_type");
        // The default margin type is 2. A stored first entry of "1" or "3" overrides it. The
        // account parameter is used only when nothing is stored.
        int result = 2;
        String[] types = IOUtility.readString(bytes).split(",");
        if (bytes == null && accInfo.getMARGIN_TYPE_PARAM() != null)
            types = accInfo.getMARGIN_TYPE_PARAM();

        if (types != null && types.length > 0) {
            if (types[0].equals("1")) {
                result = 1;
            } else if (types[0].equals("3")) {
                result = 3;
            }
        }

        return result;

    }

    @Override
    protected void displayOrHideSellDayTradeCheckBox() {
        // bit 0x200 of the product status allows selling before buying on the same day
        if (stockItem == null || stockItem.productStatus == null) {
            setSellDayTradeCheckVisible(false);
        } else if (sellDayTradeCheckBox != null && (Long.parseLong(stockItem.productStatus) & 0x200L) > 0 && accInfo.getFirstSellFlag() && ACCCanFistSell()) {
            if (isSellDayTradeCheckBoxVisible()) {
                setSellDayTradeCheckVisible(true);
            } else {
                setSellDayTradeCheckVisible(false);
            }
        } else {
            setSellDayTradeCheckVisible(false);
        }
    }

    protected boolean checkMasurePrice(String price) {
        if (stockItem == null) {
            return true;
        }

        // An empty price, or no stock selected yet, counts as valid here. Other checks decide
        // whether a price is required.
        if (TextUtils.isEmpty(price)) {
            return true;
        }

        // A minus sign anywhere rejects the price before parseFloat can accept a negative value.
        if (price.indexOf("-") > -1) {
            return false;
        }

        // Limit-up, limit-down, fixed, market and flat keywords carry no number, so they are
        // accepted before any numeric parsing.
        if (price.contains("漲停") || price.contains("跌停")
                || price.contains("定價") || price.contains("市價") || price.contains("平盤")) {
            return true;
        }

        // Prices above 99999 are rejected before any tick lookup.
        if (Float.parseFloat(price) > 99999){
            return false;
        }

        TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stockItem.code, stockItem.marketType, stockItem.marketType + stockItem.type, price, true);
        if (tickInfo != null) {
            BigDecimal b1 = new BigDecimal(price);
            BigDecimal b2 = new BigDecimal(tickInfo.tick);
            // A price is on the tick grid only when price mod tick is zero. For example, 10.55
            // with tick 0.05 leaves 0 and passes, while 10.53 leaves 0.03 and fails. BigDecimal is
            // used so that decimal ticks leave no binary rounding remainder.
            String result = b1.remainder(b2).stripTrailingZeros().toString();
            return result.matches("^[0]+(\\.[0]+)?$");
        } else {
            // When no tick matches this price, boundaryMode picks the largest (1, and any other
            // value) or smallest (2) tick for the market.
            TickInfo tickInfo1;
            if (boundaryMode == 1) {
                tickInfo1 = TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType,
                        stockItem.marketType + stockItem.type);
            } else if (boundaryMode == 2) {
                tickInfo1 = TickInfoUtil.getInstance().getMinTickInfo(stockItem.marketType,
                        stockItem.marketType + stockItem.type);
            } else {
                tickInfo1 = TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType,
                        stockItem.marketType + stockItem.type);
            }
            BigDecimal b1 = new BigDecimal(price);
            BigDecimal b2 = new BigDecimal(tickInfo1.tick);
            String result = b1.remainder(b2).stripTrailingZeros().toString();
            return result.matches("^[0]+(\\.[0]+)?$");
        }
    }

    @Override
    public void doBackFunction() {
        super.doBackFunction();
        // Leaving the screen stops the "P" push registration that is used for quotes here.
        PublishTelegram.getInstance().deregister("P");
    }
}
