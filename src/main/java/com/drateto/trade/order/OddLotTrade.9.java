package com.drateto.trade.order;
import android.app.AlertDialog;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoWebView;
import java.util.Hashtable;

public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener {
    protected boolean loanQueryInProgress = false;
    protected boolean alertEnabled;
    protected boolean firstSellChecked = false;
    protected StockEditText stockCodeInput;// 股票代碼
    protected DratetoCheckBox firstSellCheckBox;// 先賣後買
    protected DratetoCheckBox sellDayTradeCheckBox;
    protected TextView loanInfoView;
    protected Hashtable<String, String> loanInfo;
    protected Hashtable<String, String> dayTradeLoanInfo;
    protected boolean marginEnabled = false;
    protected boolean loanDataLoaded;
    protected boolean bsDefaultPending = false;
    protected boolean bfsaFlag = false;

    protected void initFirstSellCheckBox() {
        firstSellCheckBox = (DratetoCheckBox) orderView.findViewById(R.id.CKB_FirstSell);
        firstSellCheckBox.setStyle(2);
        // setStyle is already called above, so a missing view fails there before this check.
        if (firstSellCheckBox != null) {
            firstSellCheckBox.setText(ACCInfo.getMessage("STOCK_ORDER_FIRST_SELL"));
            firstSellCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    firstSellChecked = isChecked;
                    // Checking first-sell marks the default side as pending and unchecks sell
                    // day-trade, since the two options are exclusive; loan data then has to be
                    // fetched again.
                    bsDefaultPending = isChecked;
                    if (isChecked && sellDayTradeCheckBox != null) {
                        sellDayTradeCheckBox.setChecked(false);
                        loanDataLoaded = false;
                    }
                    // Day-trade loan info is queried only when 3007 trading is on with type 3: it
                    // is requested once and reused via message 8 after that.
                    if (tpParameters.getTrade3007() == 1 && tpParameters.getType3007() == 3) {
                        // Unchecking, or a change while the box is hidden, hides the loan line and
                        // clears its text.
                        if (buttonView.isShown() && isChecked) {
                            if (dayTradeLoanInfo == null)
                                TPQuery3007("0", "3");
                            else
                                messageHandler.sendEmptyMessage(8);
                        } else {
                            if (loanInfoView != null && loanInfoView.getVisibility() == TextView.VISIBLE)
                                loanInfoView.setVisibility(TextView.GONE);
                            setLoanInfoText(null);
                        }
                    }
                    checkDayTradeWarning();
                }
            });
        }
    }

    /**
     * Current code, price and quantity are kept in spare fields so they can be restored later; the
     * code comes from the tag, not the typed text.
     */
    protected void saveInputs() {
        if (stockCodeInput != null && stockCodeInput.getTag() != null)
            spareText = stockCodeInput.getTag().toString();
        if (priceInput != null)
            spareText2 = priceInput.getText().toString();
        if (quantityInput != null)
            spareText3 = quantityInput.getText().toString();
    }

    @Override
    protected void onNetworkStatusChanged2(NetworkStatus result) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        if (result.status == 0) {
            if (!pendingFlag) {
                // A reconnect of the server that serves spareText4 replays a query that was
                // pending, then clears it so it runs once.
                if (result.serverName.equals(publishTelegram.getServerName(spareText4, true))) {
                    if (spareFlag1 && !spareText4.equals("")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (actionBar != null)
                                    actionBar.show();
                                stockCodeInput.setTag(spareText4);
                                getStkData(spareText4, false);
                            }
                        });
                        spareFlag1 = false;
                        spareText4 = "";
                    }
                    // spareFlag3 and spareFlag2 record that the stock server and "P" have both
                    // come back; only when both are set is the stock reloaded.
                    spareFlag3 = true;
                } else if (result.serverName.equals("P")) {
                    spareFlag2 = true;
                    boolean bS = NetworkManager.getInstance().isConnect("S");
                    // Push is re-subscribed only for a valid item while "S" is also connected.
                    if (stockItem != null && TextUtils.isEmpty(stockItem.error) && bS) {
                        PushStock(stockItem.code);
                    }
                }
                if (spareFlag3 && spareFlag2) {
                    if (!TextUtils.isEmpty(spareText4)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stockCodeInput.setTag(spareText4);
                                getStkData(spareText4, false);
                            }
                        });
                    }
                    spareFlag3 = false;
                    spareFlag2 = false;
                }
            }
        } else if (result.status == 1) {
            // A drop of "S" or "P" resets both flags, so a later reload waits for both servers
            // again.
            if (result.serverName.equals("S") || result.serverName.equals("P")) {
                spareFlag3 = false;
                spareFlag2 = false;
            }
        }
    }

    protected void changeLoanData(boolean bDayTrade) {
        // Regular loan info applies when not day trading; the day-trade set is shown only for type
        // 3 with the sell day-trade box checked, and every other case clears the text.
        if (!bDayTrade && loanInfo != null) {
            String strSimple = loanInfo.get("SIMPLE");
            if (alertEnabled) {
                String strAlert = loanInfo.get("ALERT");
                DratetoWebView wv;
                wv = new DratetoWebView(activity);
                wv.loadDataWithBaseURL("about:blank", wrapHtml(ReadCSS(), strAlert), "text/html", "utf-8", null);
                AlertDialog.Builder adb = new AlertDialog.Builder(activity).setTitle("個股狀態提示").setView(wv).setPositiveButton("確定", null);
                adb.show();
            }
            // The loan summary is shown when stock messages are enabled or margin is enabled.
            if (show_stock_msg()) {
                showLoanInfo(loanInfo, false, strSimple);
            } else {
                if (marginEnabled) {
                    showLoanInfo(loanInfo, false, strSimple);
                } else {
                    setLoanInfoText(null);
                }
            }
        } else if (bDayTrade && dayTradeLoanInfo != null) {
            if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
                showLoanInfo(dayTradeLoanInfo, true, null);
            } else {
                setLoanInfoText(null);
            }
        } else {
            setLoanInfoText(null);
        }
        // The loan view is redrawn and the warning and estimate refreshed after every branch,
        // since each may change the text.
        orderView.findViewById(R.id.TV_Loan).postInvalidate();
        checkDayTradeWarning();
        setEstimate();
    }

    protected void checkDayTradeWarning() {

    }

    public void getStkData(String code, boolean clearOldData) {
        // Loan data of the previous stock is dropped first, so changeLoanData shows nothing until
        // fresh data arrives.
        setLoanInfoText(null);
        loanInfo = null;
        dayTradeLoanInfo = null;

        // With clearOldData the sell and estimate states are reset; otherwise the pending
        // day-trade and estimate flags carry over to the new stock.
        bsDefaultPending = clearOldData ? false : bsDefaultPending;
        bfsaFlag = clearOldData ? false : bfsaFlag;
        setSellDayTradeCheckVisible(clearOldData ? false : bsDefaultPending);
        setEstimateVisible(clearOldData ? false : bfsaFlag);
        showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
        // The telegram observer is detached before a new query so replies from the previous stock
        // are not processed against this one.
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }
        final PublishTelegram publishTelegram = PublishTelegram.getInstance();
        // A plain code is first checked as a regular listing; only a code already ending in ".OD"
        // is sent straight through with this object as callback.
        if (!code.endsWith(".OD")) {
            publishTelegram.send("S", FunctionTelegram.getInstance().getSTKFull(code), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    STKItem tempItem = new STKItem();
                    STKItemArray sta = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));
                    tempItem = sta.list.get(0);

                    // Only market types 01, 02 and 06 with a non-"ZZ" type pass; anything else, or
                    // a missing field, ends the load here.
                    if (tempItem == null || tempItem.marketType == null || tempItem.type == null || tempItem.type.equals("ZZ") ||
                            !(tempItem.marketType.equals("01") || tempItem.marketType.equals("02") || tempItem.marketType.equals("06"))) {
                        // Without an error text the item is only reported as unavailable; the
                        // progress dialog must still be closed before returning.
                        if (tempItem.error == null) {
                            showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            stopProgressDialog();
                            return;
                        }
                        // A "no product" error goes to the handler as message 7 with the typed
                        // code, so the UI can report the input itself.
                        if (tempItem.error.contains(messageProperties.getProperty("NO_PRODUCT", "無此商品"))) {
                            // 無此商品
                            Message msg = new Message();
                            msg.what = 7;
                            msg.obj = stockCodeInput.getText().toString();
                            messageHandler.sendMessage(msg);
                            stockItem = null;
                        } else {
                            showToast(tempItem.error);
                        }
                        stopProgressDialog();
                        return;
                    }

                    stockItem = new STKItem();
                    stockItem = sta.list.get(0);

                    // Without the 0x4000 product status flag the item goes on to the odd-lot query
                    if (stockItem != null && stockItem.error == null && (isRTYPE() || (tempItem.productStatus != null && ((Long.valueOf(tempItem.productStatus) & 0x4000L) == 0L)))) {
                        messageHandler.sendEmptyMessage(19);
                        stopProgressDialog();
                        stockItem = null;
                        messageHandler.sendEmptyMessage(6);
                        return;
                    }

                    // Re-entry with the ".OD" suffix takes the else branch, so the second query
                    // uses this class as callback and does not loop back here.
                    getStkData(stockItem.code + ".OD");
                }

                @Override
                public void callbackTimeout() {
                    clearflag();
                    loanQueryInProgress = false;
                    stopProgressDialog();
                    showAlert("伺服器回應逾時,請重新確認您設定的股票。");
                }
            });
        } else {
            unsetValue = publishTelegram.send("S", FunctionTelegram.getInstance().getSTKFull(code), this);
            // The code is remembered so a reconnect of its server can repeat this query in
            // onNetworkStatusChanged2.
            spareText4 = code;
            if (stockCodeInput != null)
                CommonUtility.hiddenKeyboard(activity, stockCodeInput);
        }
    }

    /**
     * 證金資料查詢
     */
    protected void queryLoanData() {
        tpParameters.getTrade3007();
        // loanInfo must be loaded before this is called; its "HTML" entry is shown in a dialog.
        String strHtml = loanInfo.get("HTML");
        DratetoWebView wv = new DratetoWebView(activity);
        wv.setDefaultItemHideZoom();
        wv.loadDataWithBaseURL("about:blank", wrapHtml(ReadCSS(), strHtml), "text/html", "utf-8", null);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN"))
                .setView(wv).setPositiveButton("關　閉", null);
        adb.show();
    }

    private void onGetPriceChangeFinish(int position) {
    }

    protected void onTradeInfoUpdated(TradeInfo info, View layout) {
    }

    @Override
    public int getAccountType() {
        return 0;
    }

    protected boolean isSellDayTradeCheckBoxVisible() {
        return false;
    }

    protected void onTradeReset() {
    }

    protected void onDataChanged(Object reportObject) {
    }

    protected void resetInputs() {
    }

    protected void setEstimateVisible(boolean isVisible) {
    }

    protected void refreshLayout() {
    }

    protected void setPriceEditable(boolean isEditable) {
    }

}
