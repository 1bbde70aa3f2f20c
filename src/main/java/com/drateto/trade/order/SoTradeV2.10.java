package com.drateto.trade.order;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoWebView;
import java.util.Hashtable;

public class SoTradeV2 extends BaseTrade implements ICallback, IStockEditText {
    protected StockEditText stockInput;
    protected DratetoCheckBox dayTradeCheckBox;
    protected boolean dayTradeChecked;
    protected boolean allowAfterHours;
    protected TextView loanInfoText;
    protected RadioGroup payTypeGroup;
    protected Hashtable<String, String> dayTradeCheckData;
    protected Hashtable<String, String> loanData;
    protected boolean loanDataReady = false;
    protected DratetoCheckBox sellDayTradeCheckBox;
    protected boolean buyChecked = false;
    protected boolean bfsaEnabled = false;
    protected boolean loanMode = false;
    protected boolean alertEnabled;
    protected boolean estimateShown = false;
    protected ImageView matchingIcon;
    protected boolean loanTicketRequested = false;

    protected void initFirstSellCheckBox() {
        sellDayTradeCheckBox = (DratetoCheckBox) orderView.findViewById(R.id.CKB_FirstSell);
        // setStyle is called before the null check, so a layout without CKB_FirstSell fails here
        // rather than skipping the block.
        sellDayTradeCheckBox.setStyle(2);
        if (sellDayTradeCheckBox != null) {
            sellDayTradeCheckBox.setText(ACCInfo.getMessage("STOCK_ORDER_FIRST_SELL"));
            sellDayTradeCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            estimateShown = isChecked;
                            buyChecked = isChecked;
                            // First-sell and the normal day-trade option are mutually exclusive;
                            // checking this one clears the other box and its flag.
                            if (isChecked && dayTradeCheckBox != null) {
                                dayTradeCheckBox.setChecked(false);
                                dayTradeChecked = false;
                            }
                            // Only when parameter set 3007 is enabled with type 3: a visible,
                            // checked box queries 3007 once and reuses cached dayTradeCheckData
                            // afterwards through message 8.
                            if (tpParameters.getTrade3007() == 1 && tpParameters.getType3007() == 3) {
                                if (buttonView.isShown() && isChecked) {
                                    if (dayTradeCheckData == null) {
                                        TPQuery3007("0", "3");
                                    } else {
                                        messageHandler.sendEmptyMessage(8);
                                    }
                                } else {
                                    // Unchecking, or the box being hidden, removes any loan info
                                    // text that was shown for the first-sell query.
                                    if (loanInfoText != null && loanInfoText.getVisibility() == View.VISIBLE) {
                                        loanInfoText.setVisibility(View.GONE);
                                    }
                                    setLoanInfoText(null);
                                }
                            }
                            checkDayTradeWarning();
                        }
                    });
        }
    }

    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        switch (status.status) {
            case 0:
                if (!pendingFlag) {
                    // Reconnect handling only runs when the quote server tied to the current stock
                    // code has come back; spareFlag1 marks a stock whose reload was deferred until
                    // that server returned.
                    if (status.serverName.equals(publishTelegram.getServerName(stockCode, true))) {
                        if (spareFlag1 && !stockCode.equals("")) {
                            // View work is posted to the UI thread because network status
                            // callbacks are not assumed to arrive on it. The runnable reads the
                            // stockCode field when it runs, after the reset below has already set
                            // it to empty.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != actionBar)
                                        actionBar.show();

                                    ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
                                    payTypeGroup.check(R.id.RB_PayAll);
                                    stockInput.setTag(stockCode);
                                    getStkData(stockCode, false);
                                }
                            });
                            // Cleared right after posting so a later reconnect does not reload the
                            // same stock twice.
                            spareFlag1 = false;
                            stockCode = "";
                        }
                        // spareFlag3 records that the stock server is back; together with
                        // spareFlag2 for the "P" server, both must be set before the combined
                        // reload further down runs.
                        spareFlag3 = true;
                    } else if (status.serverName.equals("P")) {
                        spareFlag2 = true;
                        // Pushing is only resent when the "S" connection is also up and the last
                        // stock lookup produced no error.
                        boolean isPConnected = NetworkManager.getInstance().isConnect("S");
                        if (stockItem != null) {
                            if (TextUtils.isEmpty(stockItem.error) && isPConnected) {
                                PushStock(stockItem.code);
                            }
                        }
                    }
                    // Both flags are reset after use so the next reconnect of both servers
                    // triggers one fresh reload.
                    if (spareFlag3 && spareFlag2) {
                        if (!TextUtils.isEmpty(stockCode)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stockInput.setTag(stockCode);
                                    getStkData(stockCode, false);
                                }
                            });
                        }
                        spareFlag3 = false;
                        spareFlag2 = false;
                    }
                }
                break;
            case 1:
                // Losing either server drops both flags, so a reload waits until both have
                // reconnected again.
                if (status.serverName.equals("S") || status.serverName.equals("P")) {
                    spareFlag3 = false;
                    spareFlag2 = false;
                }
                break;
        }
    }

    protected void initQueryIcon(View view) {
        matchingIcon = (ImageView) view.findViewById(R.id.IV_QuerySM);
        if (matchingIcon == null) return;


        // After-hours mode never shows the matching icon, whatever the other settings.
        if (allowAfterHours) {
            matchingIcon.setVisibility(View.GONE);
            return;
        }

        boolean hasOwnIcon = false;
        if (checkStockMessageRequired()) {
            matchingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loanTicketRequested = true;
                    QueryLoanTicket();
                }
            });
            matchingIcon.setVisibility(View.VISIBLE);
            // The icon counts as owned by the loan ticket query only when stock matching is off;
            // otherwise the matching feature decides its visibility below.
            hasOwnIcon = !accInfo.isOpenStockMatching();
        } else {
            matchingIcon.setVisibility(View.INVISIBLE);
        }

        if (accInfo.isOpenStockMatching()) {
            if (!hasOwnIcon) {
                matchingIcon.setVisibility(View.GONE);
            }

            // The info icon is hidden for R-type accounts or when the query icon is already in
            // use.
            boolean hideInfo = isRTYPE() || hasOwnIcon;
            updateInfoIcon(!hideInfo);
        }
    }

    protected void changeLoanData(boolean isLoanType) {
        // Non-loan path: the "SIMPLE" entry is the default style, replaced by "loanStyle" or
        // "STOCK_MSG" depending on the checked payment radio button.
        if (!isLoanType && loanData != null) {
            String style = loanData.get("SIMPLE");

            if (alertEnabled) {
                String alert = loanData.get("ALERT");
                WebView web = new DratetoWebView(activity);
                web.loadDataWithBaseURL("about:blank",
                        wrapHtml(ReadCSS(), alert), "text/html", "utf-8", null);
                new AlertDialog.Builder(activity)
                        .setTitle("個股狀態提示").setView(web).setPositiveButton("確定", null).show();
            }

            if (show_stock_msg()) {
                showLoanInfo(loanData, false, style);
            } else if (loanMode) {
                showLoanInfo(loanData, false, style);
            } else if (((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked() && loanData.containsKey("STOCK_MSG")) {
                if (loanData.containsKey("loanStyle"))
                    style = loanData.get("loanStyle");
                else
                    style = loanData.get("STOCK_MSG");
                showLoanInfo(loanData, false, style);
            } else if (((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).isChecked()) {
                if (loanData.containsKey("loanStyle"))
                    style = loanData.get("loanStyle");
                showLoanInfo(loanData, false, style);
            } else if (((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).isChecked()) {
                if (loanData.containsKey("loanStyle"))
                    style = loanData.get("loanStyle");
                showLoanInfo(loanData, false, style);
            } else {
                setLoanInfoText(null);
            }

        } else if (isLoanType && dayTradeCheckData != null) {
            if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
                showLoanInfo(dayTradeCheckData, true, null);
            } else {
                setLoanInfoText(null);
            }
        } else {
            setLoanInfoText(null);
        }

        // Every branch ends by refreshing TV_Loan, the day-trade warning and the estimate so they
        // match the new loan text.
        orderView.findViewById(R.id.TV_Loan).postInvalidate();
        checkDayTradeWarning();
        setEstimate();
    }

    /**
     * Clears both cached loan and day-trade data first so replies for a previous stock are not
     * shown with the new one. On resume the first-sell and loading states are forced off;
     * otherwise current values are kept.
     */
    public void getStkData(String stkID, boolean isOnResume) {
        setLoanInfoText(null);
        loanData = null;
        dayTradeCheckData = null;
        buyChecked = isOnResume ? false : buyChecked;
        bfsaEnabled = isOnResume ? false : bfsaEnabled;
        setSellDayTradeCheckVisible(isOnResume ? false : buyChecked);
        setStockLoading(isOnResume ? false : bfsaEnabled);
        showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));

        PublishTelegram pt = PublishTelegram.getInstance();
        NetworkManager nm = NetworkManager.getInstance();
        // The old telegram observer is removed before sending a new full-stock request so only
        // this request's reply is handled.
        if (nm.hasObserver(telegramObserver))
            nm.removeObserver(telegramObserver);

        String packet = FunctionTelegram.getInstance().getSTKFull(stkID);
        unsetValue = pt.send("S", packet, this);

        // stockCode is stored after sending, so it always names the most recently requested stock.
        this.stockCode = stkID;
        if (stockInput != null)
            CommonUtility.hiddenKeyboard(activity, stockInput);
    }

    protected void queryLoanData() {
        // With 3007 mode 2, loan data is marked not ready so it is fetched again before reuse.
        if (tpParameters.getTrade3007() == 2) {
            loanDataReady = false;
        }
        // Requires loanData to be loaded; this method does not check it for null.
        String html = loanData.get("HTML");
        WebView web = new DratetoWebView(activity);
        ((DratetoWebView) web).setDefaultItemHideZoom();
        web.loadDataWithBaseURL("about:blank",
                wrapHtml(ReadCSS(), html), "text/html", "utf-8", null);
        new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN"))
                .setView(web).setPositiveButton("關　閉", null).show();
    }

    protected void onFirstSellChanged(boolean checkDayTrade) {
    }

    protected void onTradeInfoResult(TradeInfo info, View view) {
    }

    protected boolean isFirstSellAllowed() {
        return false;
    }

    protected void onStockCodeInput(String code) {
    }

    protected void checkDayTradeWarning() {
    }

    protected boolean isWarningShown() {
        return false;
    }

    @Override
    public int getAccountType() {
        return 0;
    }

    protected void clearLoanData() {
    }

    protected void onDataReceived(Object telegram) {
    }

    protected boolean isLoanShown() {
        return false;
    }

    protected void onLoanVisibilityChanged(boolean hasMultipleTypes) {
    }

    protected void onPageRefresh() {
    }

    protected void setStockLoading(boolean toLoadingState) {
    }

    protected void onTradeTypeChanged(int type) {
    }

    protected void onTradeReset() {
    }
}
