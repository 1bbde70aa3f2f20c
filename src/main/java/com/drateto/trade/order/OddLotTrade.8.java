package com.drateto.trade.order;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DialogUtility;
import java.util.Hashtable;

public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText,
        CustomGetPriceSpinner.OnSpinnerEventsListener {

    protected TextView unitLabel;
    protected TextView limitLabel;
    protected ImageView changeButton;
    protected Hashtable<String, String> loanInfo;
    protected Hashtable<String, String> dayTradeLoanInfo;
    protected Hashtable<String, String> lastPriceTable;

    protected CustomGetPriceSpinner priceSpinner;
    protected DratetoCheckBox firstSellCheckBox;
    protected StockEditText stockCodeInput;

    protected LinearLayout alertLayout;
    protected TextView alertLabel;

    protected boolean alertEnabled;
    protected boolean firstSellChecked = false;
    protected boolean clearedState = false;
    protected boolean changeClicked = false;
    private View.OnFocusChangeListener inputFocusChangeListener;
    protected String currentStockName = "";

    private View.OnClickListener price_orderUP = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            limitUp();
            checkETFItem(true);
        }
    };

    private View.OnClickListener price_orderDN = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            limitDown();
            checkETFItem(false);
        }
    };

    protected void updatePriceButtons(boolean forceDisable) {
        Button buttonUp = (Button) orderView.findViewById(R.id.btn_limit_up);
        Button buttonDown = (Button) orderView.findViewById(R.id.btn_limit_down);
        Button buttonCurrent = (Button) orderView.findViewById(R.id.btn_current_price);

        // With no stock item the price buttons can have no limit prices, so they are disabled and
        // lose their listeners.
        if (forceDisable == true || stockItem == null) {
            if (buttonUp != null) {
                buttonUp.setOnClickListener(null);
                buttonUp.setEnabled(false);
            }

            if (buttonDown != null) {
                buttonDown.setOnClickListener(null);
                buttonDown.setEnabled(false);
            }

            if (buttonCurrent != null) {
                buttonCurrent.setOnClickListener(null);
                buttonCurrent.setEnabled(false);
            }
        } else {
            if (buttonUp != null) {
                buttonUp.setEnabled(true);
                buttonUp.setOnClickListener(price_orderUP);
            }

            if (buttonDown != null) {
                buttonDown.setEnabled(true);
                buttonDown.setOnClickListener(price_orderDN);
            }

            if (buttonCurrent != null) {
                // The current-price listener is set only when none is present, so an existing
                // handler is not replaced.
                if (!buttonCurrent.hasOnClickListeners()) {
                    buttonCurrent.setEnabled(true);
                    buttonCurrent.setOnClickListener(onGetCurrentPriceClickListener);
                }
            }
        }
    }

    /**
     * 檢視融資資訊, 顯示於 dialog
     * */
    protected void queryLoanData(boolean drade) {
        tpParameters.getTrade3007();
        // The day-trade table is used when drade is true, the normal loan table otherwise.
        String html = !drade ? loanInfo.get("HTML") : dayTradeLoanInfo.get("HTML");
        WebView wv = new DratetoWebView(activity);
        String data = wrapHtml(ReadCSS(), html);
        wv.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8", null);

        new AlertDialog.Builder(activity)
                .setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN"))
                .setView(wv)
                .setPositiveButton("關　閉", null).show();
    }

    /**
     * 還原預設的委託型態
     * */
    protected void resetOrderPriceType(boolean clear) {
        // Keeps the current price type while a stock item is loaded, unless clear is asked for; -1
        // restores the default.
        if (!clear && stockItem != null) {
            return;
        }
        setOrderPriceType(-1);
    }

    /**
     * 還原預設的買賣別
     * */
    protected void resetDefaultBS() {
        // With order setup option 0 on, buy and sell both start unchecked with the neutral
        // background; otherwise the account's default side is applied.
        if (orderSetupEnabled && orderBox.isEnable(0)) {
            orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);
            RadioButton radioBuy = (RadioButton) orderView.findViewById(R.id.s_rb_buy);
            RadioButton radioSell = (RadioButton) orderView.findViewById(R.id.s_rb_sell);
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
            radioBuy.setChecked(false);
            radioSell.setChecked(false);
            orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
        } else {
            SetupDefBS(accInfo.getBSMODE());
        }
    }

    protected void resetDefaultVOL() {
        // Option 9 supplies the default odd-lot quantity; otherwise 1 is used. The cursor then
        // goes to the end.
        if (orderSetupEnabled && orderBox.isEnable(9)) {
            this.quantityInput.setText(orderBox.getStockZeroDefaultVol());
        } else {
            this.quantityInput.setText("1");
        }
        this.quantityInput.setSelection(this.quantityInput.getText().length());
    }

    protected void onOrderCleared() {
        if (clearDataAfterOrder()) {
            messageHandler.sendEmptyMessage(6);
        } else {
            clearflag();
        }
    }

    protected void searchStockEvent() {
        // Stops on a blank code; only a code that passes the configured input rule goes on to the
        // change button.
        String checkquantity = stockCodeInput.getText().toString();
        if (TextUtils.isEmpty(checkquantity) || checkquantity.length() < 1)
            return;

        boolean isStockNumber = ((IFunction) activity).checkInputWord(
                stockCodeInput.getText().toString().trim(),
                configProperties.getProperty("KEY_IN_RULE4"),
                configProperties.getProperty("INPUT_RULE4"));
        // An invalid code turns the text to the alert colour and shows the alert row; the text
        // watcher clears both on the next edit.
        if (!isStockNumber) {
            stockCodeInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
            alertLayout.setVisibility(View.VISIBLE);
            return;
        }
        // The search runs through the change button's own click handler, so typing, editor actions
        // and focus loss share one path.
        changeButton.performClick();
    }

    @Override
    public void setBest5View() {
        bestFiveView = (BestFiveOrderView) orderView.findViewById(R.id.BestFive);
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
        bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.invalidate();
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
            @Override
            public void clickBuy(STKItem stkItem, int negativeOne, String s) {
                // Empty and "--" quote cells are ignored; for a quote cell (negativeOne 0) the
                // price must also pass the odd-lot market-price format check.
                if (s != null && !"".equals(s) && !("--").equals(s)) {
                    if (!TextUtils.isEmpty(
                            (negativeOne == 0)
                                ? FinanceFormat.formatPriceCheckMarketPrice(stkItem, s, "oddbuy")
                                : s))
                    {
                        // A zero price is never copied into the order.
                        if (!"0".equals(s)) {
                            // Selecting spinner entry 0 goes back to a typed limit price before
                            // the tapped price is filled in.
                            priceSpinner.setSelection(0);
                            if (orderSetupEnabled && orderBox.isEnable(2)) {
                                // Touch mode 2 makes a bid-side tap a buy; mode 3 reverses it, so
                                // the same tap means the opposite side.
                                if (orderBox.getTouchBS() == 2) {
                                    ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                    orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                                } else if (orderBox.getTouchBS() == 3) {
                                    ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                    orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                                }
                            }

                            priceInput.setText(s);
                            // Tag "M1" marks the price as taken from the best-five view, not from
                            // a limit-up/down flag.
                            priceInput.setTag("M1");
                            priceInput.setTextColor(Color.WHITE);
                            priceInput.setSelection(priceInput.getText().length());
                        }
                    }
                }
            }

            @Override
            public void clickSell(STKItem stkItem, int negativeOne, String s) {
                if (s != null && !"".equals(s) && !("--").equals(s)) {
                    if (!TextUtils.isEmpty(
                            (negativeOne == 0)
                                ? FinanceFormat.formatPriceCheckMarketPrice(stkItem, s, "oddsell")
                                : s))
                    {
                        if (!"0".equals(s)) {
                            priceSpinner.setSelection(0);
                            if (orderSetupEnabled && orderBox.isEnable(2)) {
                                // Reverse of clickBuy: in mode 2 an ask-side tap sells, in mode 3
                                // it buys.
                                if (orderBox.getTouchBS() == 2) {
                                    ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                    orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                                } else if (orderBox.getTouchBS() == 3) {
                                    ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                    orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                                }
                            }

                            priceInput.setText(s);
                            priceInput.setTag("M1");
                            priceInput.setTextColor(Color.WHITE);
                            priceInput.setSelection(priceInput.getText().length());
                        }
                    }
                }
            }
        });
    }

    protected void setLoanInfoText(final String text) {
        // The text can arrive off the UI thread, so views are changed only inside runOnUiThread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Text containing "@@" is styled by applyLoanTextStyle instead of being shown as
                // plain text.
                if (!TextUtils.isEmpty(text) && text.contains("@@")) {

                    applyLoanTextStyle();

                } else {
                    TextView txtVw = (TextView) orderView.findViewById(R.id.TV_Loan);
                    // A null or blank text hides the loan label and drops its click handler, so no
                    // stale dialog can open.
                    if (text != null && !text.trim().equals("")) {
                        txtVw.setText(text);
                        txtVw.setOnClickListener(null);
                        txtVw.setVisibility(View.VISIBLE);
                    } else {
                        txtVw.setVisibility(View.GONE);
                        txtVw.setText("");
                        txtVw.setOnClickListener(null);
                        txtVw.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    protected void setSellDayTradeCheckVisible(boolean visible) {
        View firstsell = orderView.findViewById(R.id.so_layout_firstsell);
        if (firstsell != null && firstSellCheckBox != null) {
            if (visible) {
                // When the account forces sell-first, the box is checked and its row hidden so it
                // cannot be unchecked.
                if(accInfo.getForceFirstSellFlag()){
                    firstsell.setVisibility(View.GONE);
                    firstSellCheckBox.setChecked(true);
                    this.firstSellChecked = true;
                }
                else{
                    firstsell.setVisibility(View.VISIBLE);
                }
            } else {
                firstsell.setVisibility(View.GONE);
                firstSellCheckBox.setChecked(false);
                this.firstSellChecked = false;
            }
        }
    }

    protected void setStockInputView() {
        alertLayout = (LinearLayout) orderView.findViewById(R.id.error_layout);
        alertLabel = (TextView) orderView.findViewById(R.id.error_text);
        alertLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 10));

        stockCodeInput = (StockEditText) orderView.findViewById(R.id.ET_ITEMID_INPUT);
        stockCodeInput.setActivity(activity);
        stockCodeInput.iStockEditText = this;

        LinearLayout layoutView = (LinearLayout) orderView.findViewById(R.id.layout_comfirm);
        stockCodeInput.setActivityRootView(layoutView);
        stockCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearedState = true;
                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.GONE);
                }
                // After a switch of item, clearing goes through handler message 6; otherwise focus
                // stays here with the cursor at the end.
                if (clearDataAfterSwitchItem()) {
                    messageHandler.sendEmptyMessage(6);
                } else {
                    stockCodeInput.requestFocus();
                    stockCodeInput.setSelection(stockCodeInput.getText().length());
                }
                // Returning false leaves the touch to the field itself, so cursor placement and
                // the keyboard still work.
                return false;
            }
        });

        stockCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Set before the search so the focus listener skips a second lookup when the
                // keyboard action moves focus away.
                changeClicked = true;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        searchStockEvent();
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        break;
                    default:
                        // For any other action the key code decides; a plain Enter still searches.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            searchStockEvent();
                        }
                }
                // Returning false lets the default editor action run as well, such as closing the
                // keyboard.
                return false;
            }
        });

        inputFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isCancelOrder()) {
                    return;
                }
                // While the alert row is visible, losing focus starts no new search, so a rejected
                // code is not looked up again on every focus change.
                if (alertLayout.getVisibility() == View.VISIBLE){
                    return;
                }

                // when losing focus
                if (!hasFocus && !changeClicked && v.getId() == R.id.ET_ITEMID_INPUT) {
                    String price = priceInput.getText().toString().trim();
                    String stockNum = stockCodeInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(stockNum) &&
                            (TextUtils.isEmpty(currentStockName) ||
                            !TextUtils.equals(currentStockName, stockNum) ||
                            TextUtils.equals(price, ""))) {
                        searchStockEvent();
                    }
                }
            }
        };
        stockCodeInput.setOnFocusChangeListener(inputFocusChangeListener);
        stockCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (alertLayout.getVisibility() == View.VISIBLE) {
                    alertLayout.setVisibility(View.GONE);
                    stockCodeInput.setTextColor(SkinUtility.getColor(SkinKey.Z05));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    protected void setWarrantTrade(){
        String unit = "單位:" + "股";
        unitLabel.setText(unit);
        // The limit is one less than the stock's unit, so an odd-lot quantity stays below a whole
        // board lot; a unit of 1000 gives 999. unit must parse as an integer.
        unit = "上限" + (Integer.parseInt(stockItem.unit) - 1);
        limitLabel.setText(unit);
        // A saved quantity (spareNames set) is kept; only a fresh entry gets the default.
        if (orderSetupEnabled && spareNames == null) {
            this.quantityInput.setText(orderBox.getStockZeroDefaultVol());
        } else if (spareNames == null) {
            this.quantityInput.setText("1");
        }
    }

    @Override
    public void setupBestFiveView() {
        if (bestFiveView != null) {
            bestFiveView.setVisibility(View.VISIBLE);
            bestFiveView.setIsOrderPage(true);
            bestFiveView.setItemData(stockItem, oddLot);
            bestFiveView.setVirtual(false);
            bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
            bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
            bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
            bestFiveView.invalidate();
        }
    }

    /**
     * A handler is set only when the table holds non-empty HTML, so queryLoanData always has
     * content to show.
     */
    protected void setupLoanInfoTextOnClickListener(final Hashtable<String, String> loanInfo, final boolean dayTrade) {
        if (loanInfo.get("HTML") != null && !loanInfo.get("HTML").equals("")) {
            TextView loan = (TextView) orderView.findViewById(R.id.TV_Loan);
            loan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While alerts are on and trade flag 3007 equals 2, a tap on the loan text
                    // opens no dialog.
                    if (alertEnabled && tpParameters.getTrade3007() == 2) {
                        return ;
                    }
                    queryLoanData(dayTrade);
                }
            });
        }
    }

    protected void showLoanInfo(Hashtable<String, String> loanInfo, boolean dayTrade, String loanInfoText) {
        // An empty loanInfoText falls back to the table's "SIMPLE" entry.
        setLoanInfoText(TextUtils.isEmpty(loanInfoText) ? loanInfo.get("SIMPLE") : loanInfoText);
        setupLoanInfoTextOnClickListener(loanInfo, dayTrade);
    }

    protected void showOrderSuccessMessage(AccountsObject oAcc, boolean isServerMsg) {
        // With active pop messages on, success goes through sendActiveMsg; otherwise the server
        // message or the standard done text is shown.
        if (accInfo.isACTIVE_POP_MSG()) {
            sendActiveMsg(oAcc);
        } else {
            if (isServerMsg) {
                showAlert(oAcc.getMSG());
            } else {
                showAlert(ACCInfo.getMessage("O_DONE"));
            }
        }
    }

    protected void showStockOrderBtn() {
        // The quick buttons show for the KGI product outside product type 100003, or when the
        // account turns them on.
        if (
                (accInfo.getTPProdID().equals("KGI") && CommonInfo.productType != 100003)
                || accInfo.isSTOCK_ORDER_BUTTONS()
                ) {
            orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
            TextView btnEntrust = (TextView) orderView.findViewById(R.id.Btn_Account_entrust);
            TextView btnDeal = (TextView) orderView.findViewById(R.id.Btn_Account_deal);
            TextView btnChange = (TextView) orderView.findViewById(R.id.Btn_Account_modify);

            btnEntrust.setText(accInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN1", "委託回報"));
            btnDeal.setText(accInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN2", "成交回報"));
            btnChange.setText(accInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN3", "刪改"));

            btnEntrust.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity)
                            .doFuncCommand("Btn_Account_entrust", "LIST");
                }
            });

            btnDeal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity)
                            .doFuncCommand("Btn_Account_deal", "LIST");
                }
            });

            btnChange.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity)
                            .doFuncCommand("Btn_Account_modify", "LIST");
                }
            });

        }
    }

    /**
     * 顯示 ETF 漲跌限制訊息
     */
    protected void showUpDownMessage(){
        if (CheckFirstETF()){
            ACCInfo.getInstance();
            String message = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogUtility.showSimpleAlertDialog(activity, message).show();
        }
    }

    public void showWarningText() {
        String text = null;

        if (lastPriceTable.get("SIMPLE") != null && !lastPriceTable.get("SIMPLE").equals(""))
            text = lastPriceTable.get("SIMPLE");

        if (text != null){
            headerView.findViewById(R.id.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView) headerView.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(text));
        }
    }

    protected boolean show_stock_msg(){
        // True when SHOW_STOCK_MSG is "Y", or when 3007 is set with type 2 and order option 3
        // result 0 is not on (or there is no order box).
        boolean a = tpLibAdapter.TLHelper.containsFinanceItemKey("SHOW_STOCK_MSG") && ((String[]) tpLibAdapter.TLHelper.getFinanceItem("SHOW_STOCK_MSG"))[0].equals("Y");
        boolean b = tpParameters.getTrade3007() != 0 && tpParameters.getType3007()==2;

        OrderBoxV2 orderBoxV2 = orderBox;
        boolean c = orderBoxV2 == null || !orderBoxV2.isEnableResult3(0);
        return (c && b) || a;
    }

    protected void restoreSavedInput() {
        priceInput.setText(spareText2);
        // The saved price text sets the flag tag: limit up "#9" red, limit down "#1" green, flat
        // "#5" white. Both saved texts are then cleared so they are restored only once.
        if (spareText2.contains("漲停")){
            priceInput.setTextColor(Color.RED);
            priceInput.setTag("#9");
        }else if (spareText2.contains("跌停")){
            priceInput.setTag("#1");
            priceInput.setTextColor(Color.rgb(0x00,0x66,0x00));
        }else if (spareText2.contains("平盤")){
            priceInput.setTag("#5");
            priceInput.setTextColor(Color.WHITE);
        }
        quantityInput.setText(spareText3);
        quantityInput.setSelection(quantityInput.getText().length());

        spareText2 = "";
        spareText3 = "";
    }

    /**
     * Maps "#9", "#1" and "#5" to the item's up, down and previous close prices; any other text,
     * or no item, is returned as it is.
     */
    protected String transcodingOfPrice(String price) {
        if(stockItem == null){
            return price;
        }
        if (price.equals(""))
            return price;
        // The checks run one after another, but a replaced price no longer matches a later flag
        // unless the quote field itself holds one.
        if (price.equals("#9") || price.equals("#1") || price.equals("#5")) {
            if (price.equals("#9")) {
                price = stockItem.upPrice;
            }
            if (price.equals("#1")) {
                price = stockItem.downPrice;
            }
            if (price.equals("#5")) {
                price = stockItem.yClose;
            }
        }
        return price;
    }
    /**
     * Same mapping as transcodingOfPrice, written as an else-if chain so only one replacement can
     * happen.
     */
    protected String transferFlagPrice(String price) {
        if(stockItem == null){
            return price;
        }
        if (price.equals(""))
            return price;
        if (price.equals("#9") || price.equals("#1") || price.equals("#5")) {
            if (price.equals("#9")) {
                price = stockItem.upPrice;
            } else if (price.equals("#1")) {
                price = stockItem.downPrice;
            } else if (price.equals("#5")) {
                price = stockItem.yClose;
            }
        }
        return price;
    }

    protected boolean validatePriceRange(CharSequence text) {
        // An abnormal price still shows the alert here; the caller decides from the returned flag
        // whether to go on.
        boolean isMeasurePriceNormal = checkMasurePrice(text.toString());
        if (!isMeasurePriceNormal) {
            showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }

        return isMeasurePriceNormal;
    }
}
