package com.drateto.trade.order;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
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
import com.drateto.widget.DratetoCheckBox;
import java.util.Hashtable;

public class SoTradeV3 extends BaseTrade implements ICallback, IStockEditText {

    protected DratetoCheckBox sellDayTradeCheckBox;
    private RadioGroup SO_SRG_TRADETYPE;
    protected Hashtable<String, String> loanData;
    private Hashtable<String, String> loanData_fstSell;
    protected String[] confirmMessages;
    private String preStkId = "";
    boolean isItemLoading = false;
    private boolean isShowMargin = false;
    private boolean isEmergingStock;
    public boolean isSY = false;
    private boolean isDialogLoan = false;
    private boolean isInput = false;
    private boolean isWaitingForTPQuery3007Callback = false;
    private Hashtable<String, String> TradeWarningTable;
    private StockEditText ET_ITEM_INPUT;

    @Override
    public void doBackFunction() {
        super.doBackFunction();
        // On back, the "P" publish registration is removed after the base handling.
        PublishTelegram.getInstance().deregister("P");
    }

    @Override
    public void buttonEventPriceAdd() {
        String rtnStr = priceInput.getText().toString();
        // An empty price is first seeded from downPrice, then from low, before the step is
        // applied.
        if (rtnStr.equals("")) {
            if (stockItem != null) {
                if (!TextUtils.isEmpty(stockItem.downPrice) &&
                        !stockItem.equals("")) {
                    rtnStr = stockItem.downPrice;
                } else if (!TextUtils.isEmpty(stockItem.low)) {
                    rtnStr = stockItem.low;
                } else if (!TextUtils.isEmpty(stockItem.yClose)) {
                }
            }
        }
        //階梯式價格調整
        if (checkPriceStyle()) {
            // boundaryMode must be set before masurePrice runs; 1 steps the price up and 2 steps
            // it down.
            boundaryMode = 1;
            priceInput.setText(masurePrice(rtnStr));
            priceInput.setTextColor(Color.WHITE);
            // Each step turns the text white and sets the tag to "M1" before the previous price is
            // recorded.
            priceInput.setTag("M1");
            SetupPrePrice();
        }
    }

    @Override
    public void buttonEventPriceDec() {
        String rtnStr = priceInput.getText().toString();
        //階梯式價格調整
        if (checkPriceStyle()) {
            boundaryMode = 2;
            priceInput.setText(masurePrice(rtnStr));
            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("M1");
            SetupPrePrice();
        }
    }

    @Override
    public void buttonEventVolAdd() {
        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                // parseInt throws on non-digit text. Values below 1 reset to 1, so "0" becomes "1"
                // and "5" becomes "6".
                int ans = Integer.parseInt(quantityInput.getText().toString());
                if (ans < 1) {
                    quantityInput.setText("1");
                } else {
                    quantityInput.setText(String.valueOf(ans + 1));
                }
            }
        }
    }

    @Override
    public void buttonEventVolDec() {
        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                // The quantity never goes below 1: "1" stays "1" and "3" becomes "2".
                int ans = Integer.parseInt(quantityInput.getText().toString());
                if (ans <= 1) {
                    quantityInput.setText("1");
                } else {
                    quantityInput.setText(String.valueOf(ans - 1));
                }
            }
        }
    }

    @Override
    protected View createOrderView(LayoutInflater inflater,
                                   ViewGroup container) {
        return inflater.inflate(R.layout.so_order_v3, container, false);
    }

    @Override
    public void callback(TelegramData data) {
        if (data.peterCode == 0 && data.gatewayCode == 0) {
            TPTelegramData TPData = TPParse.parseTelegram(activity, data);
            switch (TPData.funcID) {
                case "W3007":
                    // This is cleared as soon as any W3007 reply arrives. The error branch and the
                    // timeout clear it too, so a new query can be sent whatever the outcome.
                    isWaitingForTPQuery3007Callback = false;
                    if (tpParameters.getType3007() == 3) {
                        if (isSellDayTradeCheckBoxChecked()) {
                            // When the 3007 query type is 3 and the sell-day-trade box is checked,
                            // the reply goes to loanData_fstSell only, and the break skips the
                            // shared loanData path below.
                            loanData_fstSell = (Hashtable<String, String>) TPData.tp;
                            messageHandler.sendEmptyMessage(8);
                            break;
                        }
                    }
                    loanData = (Hashtable<String, String>) TPData.tp;
                    // isDialogLoan is one-shot: it is reset here, so the next 3007 reply is routed
                    // to message 1 unless it is set again.
                    if (isDialogLoan) {
                        isDialogLoan = false;
                        messageHandler.sendEmptyMessage(4);
                    } else {
                        messageHandler.sendEmptyMessage(1);
                    }
                    break;
                case "GETSTK":
                    STKItem item = new STKItem();
                    STKItemArray sta = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
                    // Only the first parsed item is used, and the list is taken to hold at least
                    // one entry.
                    item = sta.list.get(0);
                    // An item is accepted only for market types 01, 02 or 06 with a type other
                    // than ZZ. Otherwise stockItem keeps its earlier value, except in the
                    // no-product branch, which sets it to null.
                    if (item != null && item.marketType != null && item.type != null && !item.type.equals("ZZ") &&
                            (item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06"))) {
                        stockItem = new STKItem();
                        stockItem = sta.list.get(0);
                    } else {
                        if (item.error == null) {
                            this.showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            stopProgressDialog();
                            // Returning here skips the later progress-dialog stop after the
                            // switch, the warning request and the preStkId update.
                            return;
                        } else {
                            if (item.error.contains(messageProperties.getProperty("NO_PRODUCT", "無此商品"))) {
                                Message msg = new Message();
                                msg.what = 7;
                                // Message 7 carries the code text the user typed, so the handler
                                // can refer to it.
                                msg.obj = ET_ITEM_INPUT.getText().toString();
                                messageHandler.sendMessage(msg);
                                stockItem = null;
                            } else {
                                this.showToast(item.error);
                            }
                            stopProgressDialog();
                        }
                    }
                    if (stockItem != null) {
                        if (stockItem.alarmProductExplain != null && !stockItem.alarmProductExplain.equals("")) {
                            this.showAlert(stockItem.alarmProductExplain);
                        }
                    }
                    // Market checks run only for an item whose error is null.
                    if (stockItem != null && stockItem.error == null) {
                        isEmergingStock = isRTYPE();
                        boolean hasError = false;

                        if (tpParameters.getTradeList().contains(stockItem.marketType) == false) {
                            this.showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            hasError = true;
                        }
                        //如果有停止單筆功能的交易市場
                        if (accInfo.getORDER_STOP_MARKETTYPE() != null) {
                            String check_string = this.stockItem.marketType + this.stockItem.type;
                            if (AccountUtility.Check_Order_Stop(check_string)) {
                                this.showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            }
                            hasError = true;
                        }
                        // Breaking here leaves the switch before the margin messages, the warning
                        // request and the preStkId update. The progress dialog is still stopped
                        // after the switch.
                        if (hasError) {
                            break;
                        }
                        isShowMargin = isShowMargin();
                        messageHandler.sendEmptyMessage(2);
                        // A loan query is sent only for a non-emerging stock while the pay-loan or
                        // pay-ticket radio button is selected.
                        if (!isEmergingStock && (SO_SRG_TRADETYPE.getCheckedRadioButtonId() == R.id.RB_PayLoan || SO_SRG_TRADETYPE.getCheckedRadioButtonId() == R.id.RB_PayTicket)) {
                            doLoanAction();
                        }
                        stopProgressDialog();
                    }

                    // The checks run in priority order. Margin display comes first, then the stock
                    // message, and the day-trade warning is checked only for the KGI product when
                    // margin is not shown.
                    if (isShowMargin && !isEmergingStock) {
                        messageHandler.sendEmptyMessage(12);
                    } else if (!isEmergingStock && show_stock_msg()) {
                        messageHandler.sendEmptyMessage(12);
                    } else if (!isShowMargin) {
                        if (accInfo.getTPProdID().equals("KGI")) {
                            checkDayTradeWarning();
                        }
                    }
                    // This is true only when the LST4001 map exists and contains the market type
                    // of the loaded stock.
                    isItemLoading = TPParameters.getInstance().getLST4001() != null && TPParameters.getInstance().getLST4001().containsKey(stockItem.marketType);
                    if (tradeConfigProperties.containsKey("GET_STOCK_WARNING") && tradeConfigProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
                        String request_msg = TPTelegram.getWARN(userGroup.getMapUserInfo(), stockItem.code, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId);
                        // The reply to this request comes back through this callback as the "WARN"
                        // case.
                        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), request_msg, this);
                    }
                    isInput = false;
                    // preStkId keeps the last loaded stock code, or an empty string when none is
                    // loaded.
                    if (stockItem != null && stockItem.code != null) {
                        preStkId = stockItem.code;
                    } else {
                        preStkId = "";
                    }
                    break;
                case "W1001":
                    AccountsObject ao = (AccountsObject) TPData.tp;
                    if (ao.getMSG() != null) {
                        // With forward query enabled, the server message goes to the handler as
                        // message 5 instead of being shown here and resetting the form.
                        if (com.drateto.securities.object.Properties.getInstance().isStockOrderForwardQueryResult) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(5, ao.getMSG()));
                        } else {
                            showOrderSuccessMessage(ao, true);
                            resetAfterOrder();
                        }
                    } else if (ao.getDLG() != null) {
                        // The confirmation lines are kept in confirmMessages for the dialog that
                        // message 3 triggers.
                        confirmMessages = ao.getDLG();
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, ao));
                    } else {
                        showOrderSuccessMessage(ao, false);
                        resetAfterOrder();
                    }
                    // isSY is cleared after every W1001 reply, whichever branch ran.
                    this.isSY = false;
                    break;
                case "WARN":
                    TradeWarningTable = (Hashtable<String, String>) TPData.tp;
                    messageHandler.sendEmptyMessage(14);
                    break;
                case "W4001":
                    // WARN and W4001 replies both write TradeWarningTable, so whichever arrives
                    // later replaces the other.
                    TradeWarningTable = (Hashtable<String, String>) TPData.tp;
                    messageHandler.sendEmptyMessage(10);
                    break;
                default:
                    System.out.print("so Trade TPData.funcID" + " : " + TPData.funcID);
                    break;
            }
            // The progress dialog is stopped after every successful reply, including unknown
            // function IDs.
            stopProgressDialog();
        } else {
            if ((data.message != null) && (data.message.length() > 0)) {
                showAlert(data.message);
            }
            isWaitingForTPQuery3007Callback = false;
            stopProgressDialog();
            // Any failed reply also re-enables the confirm button through clearflag.
            clearflag();
        }
    }

    @Override
    public void callbackTimeout() {
        clearflag();
        isWaitingForTPQuery3007Callback = false;
        stopProgressDialog();
        // A timeout performs the same resets as a failed reply, then shows a fixed message.
        showAlert("伺服器回應逾時,請重新確認您設定的股票。");
    }

    @Override
    protected void clearflag() {
        super.clearflag();
        // The button change is posted to the UI thread because this can be reached from a network
        // callback.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!confirmButton.isEnabled()) {
                    confirmButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void displayOrHideSellDayTradeCheckBox() {
        if (stockItem == null || stockItem.productStatus == null || sellDayTradeCheckBox == null) {
            setSellDayTradeCheckVisible(false);
        } else if ((Long.parseLong(stockItem.productStatus) & 0x0200) > 0 && accInfo.getFirstSellFlag()
                && ACCCanFistSell()) {
            if (isSellDayTradeCheckBoxVisible()) {
                setSellDayTradeCheckVisible(true);
            } else {
                setSellDayTradeCheckVisible(false);
            }
        } else {
            setSellDayTradeCheckVisible(false);
        }
    }
}
