package com.drateto.trade.order;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.utility.DialogUtility;
import java.util.Hashtable;

public class SoTradeV2 extends BaseTrade implements ICallback, IStockEditText {
    protected boolean estimateShown = false;
    protected boolean firstEtfLimitFlag;
    protected boolean allowAfterHours;
    protected boolean alertEnabled;
    protected StockEditText stockInput;
    protected DratetoCheckBox sellDayTradeCheckBox;
    protected TextView bottomTextView;
    protected LinearLayout errorLayout;
    protected String lastStockCode = "";
    protected boolean codeChanged = false;
    protected boolean changeRequested = false;
    protected Hashtable<String, String> loanInfo;
    private View.OnFocusChangeListener inputFocusChangeListener;
    protected TextView commentView;
    protected TextView unitLabel;
    private View.OnClickListener price_orderUP = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            limitUp();
            priceSeekBar.setSeerBartoMAX();
            checkETFItem(true);
        }
    };
    private View.OnClickListener price_orderDN = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            limitDown();
            priceSeekBar.setSeerBartoMIN();
            checkETFItem(false);
        }
    };

    @Override
    public void setBest5View() {
        bestFiveView = (BestFiveOrderView) orderView.findViewById(R.id.BestFive);
        bestFiveView.setStageMode(3);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
        bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.invalidate();

        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {

            @Override
            public void clickBuy(STKItem item, int index, String price) {
                if ((price != null) && !price.equals("") &&
                        !price.equals("--")) {
                    // Unless after-hours is allowed, a tap is ignored when the after-hours button
                    // is missing or currently selected. That keeps a best-five price from being
                    // put into an after-hours order.
                    if (!allowAfterHours) {
                        if ((orderView.findViewById(R.id.RB_After) == null)
                                || ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                            return;
                        }
                    }

                    // 調整會連動帶動顏色切換
                    if (SoTradeV2.this.orderSetupEnabled) {
                        // getTouchBS 2 keeps the tapped side (buy), 3 flips it to sell. clickSell
                        // mirrors this, so the order box decides whether taps follow or oppose the
                        // column tapped.
                        if (orderBox.isEnable(2)) {
                            if (orderBox.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
                            } else if (orderBox.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
                            }
                        }
                    }
                    priceInput.setText(price);
                    // "M1" marks the price as a plain typed or tapped value rather than a tagged
                    // limit or market price.
                    priceInput.setTag("M1");
                    priceInput.setTextColor(Color.WHITE);

                    // Without RTYPE the after-hours choice is dropped back to normal, because a
                    // concrete price was chosen. This lookup casts without a null check, unlike
                    // the one above.
                    if (!isRTYPE()) {
                        if (((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                            ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                        }
                    }

                    if (CheckFirstETF()) {
                        // 上下5檔不觸發
                        firstEtfLimitFlag = false;
                    }

                    // 設定游標
                    priceInput.setSelection(priceInput.getText().length());
                }
            }

            @Override
            public void clickSell(STKItem item, int index, String price) {
                if ((price != null) && !price.equals("") &&
                        !price.equals("--")) {
                    if (!allowAfterHours) {
                        if ((orderView.findViewById(R.id.RB_After) == null)
                                || ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                            return;
                        }
                    }

                    if (SoTradeV2.this.orderSetupEnabled) {
                        if (orderBox.isEnable(2)) {
                            if (orderBox.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
                            } else if (orderBox.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
                            }
                        }
                    }

                    priceInput.setText(price);
                    priceInput.setTag("M1");
                    priceInput.setTextColor(Color.WHITE);

                    if (!isRTYPE()) {
                        if (((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                            ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                        }
                    }

                    if (CheckFirstETF()) {
                        // 上下5檔不觸發
                        firstEtfLimitFlag = false;
                    }

                    // 設定游標
                    priceInput.setSelection(priceInput.getText().length());
                }
            }

        });
    }

    /**
     * Text containing "@@" takes the styled loan layout. Otherwise TV_Loan is hidden and emptied
     * for null or blank text, or shown as plain text. Either way its click listener is cleared,
     * and setupLoanInfoTextOnClickListener must run afterwards to restore it.
     */
    protected void setLoanInfoText(String loanInfo) {

        if (!TextUtils.isEmpty(loanInfo) && loanInfo.contains("@@")) {
            showLoanStyle();
        } else {
            TextView TV_LoanInfo = (TextView) orderView.findViewById(R.id.TV_Loan);

            if ((loanInfo == null) || loanInfo.trim().equals("")) {
                TV_LoanInfo.setVisibility(View.GONE);
                TV_LoanInfo.setText("");
                TV_LoanInfo.setOnClickListener(null);
                TV_LoanInfo.setVisibility(View.GONE);
            } else {

                TV_LoanInfo.setVisibility(View.VISIBLE);
                TV_LoanInfo.setText(loanInfo);
                TV_LoanInfo.setOnClickListener(null);
                TV_LoanInfo.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * proType 0 uses the limit-up and limit-down buttons, and any other value uses press-and-hold
     * add and decrease listeners. SetInfo runs only when up and down prices and marketType exist.
     * With no stockItem the bar is just centred.
     */
    protected void setPriceSeekbar(int proType) {
        priceSeekBar = null;
        priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
        priceSeekBar.init(proType);
        if ((this.stockItem != null) && (priceSeekBar != null)) {
            if (proType == 0) {
                priceSeekBar.setOrderUPListener(price_orderUP);
                priceSeekBar.setOrderDNListener(price_orderDN);
            } else {
                priceSeekBar.setPriceOnTouchAddListener(new PriceAddOnTouchListener());
                priceSeekBar.setPriceOnTouchDecListener(new PriceDecOnTouchListener());
            }

            priceSeekBar.setOrderSeekListener(priceSeekBarListener);

            if ((this.stockItem.upPrice == null) || (this.stockItem.downPrice == null)) {
                return;
            }
            if (this.stockItem.marketType != null) {
                priceSeekBar.SetInfo(this.stockItem.marketType, this.stockItem.type, this.stockItem.yClose, this.stockItem.upPrice, this.stockItem.downPrice, this.stockItem.code);
            }
        } else if (priceSeekBar != null) {
            priceSeekBar.SetProgressCenter();
        }
    }

    protected void setSellDayTradeCheckVisible(boolean isVisible) {
        View sellDayTradeCheckLayout = orderView.findViewById(R.id.so_layout_firstsell);
        if ((sellDayTradeCheckLayout != null) && (sellDayTradeCheckBox != null)) {
            if (isVisible) {
                // A forced first-sell flag hides the option but checks it, so the day-trade sell
                // still applies without user choice. estimateShown follows the checked state.
                if (accInfo.getForceFirstSellFlag()) {
                    sellDayTradeCheckLayout.setVisibility(View.GONE);
                    sellDayTradeCheckBox.setChecked(true);
                    estimateShown = true;
                } else {
                    sellDayTradeCheckLayout.setVisibility(View.VISIBLE);
                }
            } else {
                sellDayTradeCheckLayout.setVisibility(View.GONE);
                sellDayTradeCheckBox.setChecked(false);
                estimateShown = false;
            }
        }
    }

    protected void setStockInputView() {
        errorLayout = (LinearLayout) orderView.findViewById(R.id.error_layout);
        bottomTextView = (TextView) orderView.findViewById(R.id.error_text);
        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 10));
        stockInput = (StockEditText) orderView.findViewById(R.id.ET_ITEMID_INPUT);
        stockInput.setActivity(activity);
        stockInput.iStockEditText = this;
        LinearLayout layoutConfirm = (LinearLayout) orderView.findViewById(R.id.layout_comfirm);
        stockInput.setActivityRootView(layoutConfirm);
        stockInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touching the code field marks the code as edited and hides the day-trade icon.
                // Then it either posts message 6 to clear the old item's data, or keeps focus with
                // the cursor at the end.
                codeChanged = true;

                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.GONE);
                }

                if (clearDataAfterSwitchItem()) {
                    messageHandler.sendEmptyMessage(6);
                } else {
                    stockInput.requestFocus();
                    stockInput.setSelection(stockInput.getText().length());
                }

                // Returning false lets the EditText still handle the touch normally, for focus and
                // the keyboard.
                return false;
            }
        });

        stockInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // changeRequested stops the focus listener from searching a second time after an
                // editor action has already searched.
                changeRequested = true;
                switch (actionId) {
                    case EditorInfo.IME_NULL:
                        searchStockEvent();
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        searchStockEvent();
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        searchStockEvent();
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        searchStockEvent();
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        break;
                    default:
                        // Other action ids search only for Enter. The event can be null for IME
                        // actions, so this branch relies on one being present.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            searchStockEvent();
                        }
                        break;
                }
                return false;
            }
        });

        inputFocusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // No lookup is made while cancelling an order or while the error bar is showing.
                if (isCancelOrder()) {
                    return;
                }

                if (errorLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (!hasFocus && !changeRequested) {
                    if (v.getId() == R.id.ET_ITEMID_INPUT) {
                        String stockPrice = priceInput.getText().toString().trim();
                        String inputText = stockInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(inputText)) {
                            // When focus leaves, a search runs if the code differs from the last
                            // searched code or no price is filled yet. An empty code never
                            // searches.
                            if ((TextUtils.isEmpty(lastStockCode) || !TextUtils.equals(lastStockCode, inputText)) || TextUtils.equals(stockPrice, "")) {
                                searchStockEvent();
                            }
                        }
                    }
                }
            }
        };
        stockInput.setOnFocusChangeListener(inputFocusChangeListener);
        stockInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Any edit after an error hides the error bar and restores the normal text colour.
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    stockInput.setTextColor(SkinUtility.getColor(SkinKey.Z05));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

    }

    /**
     * Three cases. Without RTYPE and with odd-lot shares selected, loan and ticket payment are
     * disabled and cash is forced. With RTYPE and odd-lot, only units and limits are set. With
     * RTYPE otherwise, the order resets to normal with an editable price.
     */
    protected void setWarrantTrade() {
        if (!isRTYPE() && (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) && (((RadioButton) orderView.findViewById(R.id.RB_Share)).getVisibility() == View.VISIBLE)) {
            orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
            orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            unitLabel.setText("單位:股");

            // The odd-lot ceiling is one less than a board lot. A unit of "1000" shows "上限999". A
            // unit that is not a number throws NumberFormatException.
            String unitLimit = "上限" + (Integer.parseInt(stockItem.unit) - 1);
            commentView.setText(unitLimit);
            if (this.orderSetupEnabled) {
                // A quantity passed in through spareNames is kept, and the default applies only
                // when none was given.
                if (this.spareNames == null) {
                    quantityInput.setText(orderBox.getStockZeroDefaultVol());
                }
            } else if (this.spareNames == null) {
                quantityInput.setText("1");
            }

            // 設定游標
            quantityInput.setSelection(quantityInput.getText().length());
            return;
        }

        if (isRTYPE() && (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) && (((RadioButton) orderView.findViewById(R.id.RB_Share)).getVisibility() == View.VISIBLE)) {
            unitLabel.setText("單位:股");

            String unitLimit = "上限" + (Integer.parseInt(stockItem.unit) - 1);
            commentView.setText(unitLimit);
            if (this.orderSetupEnabled) {
                if (this.spareNames == null) {
                    quantityInput.setText(orderBox.getStockZeroDefaultVol());
                }
            } else if (this.spareNames == null) {
                quantityInput.setText("1");
            }

            // 設定游標
            quantityInput.setSelection(quantityInput.getText().length());
            return;
        }

        if (isRTYPE()) {
            if (this.orderSetupEnabled) {
                if (this.spareNames == null) {
                    quantityInput.setText(orderBox.getStockDefaultVol());
                }
            } else if (this.spareNames == null) {
                this.quantityInput.setText("1");
            }

            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
            ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);

            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("M1");

            priceInput.setEnabled(true);
            ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
            ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
            if (priceSeekBar != null) {
                priceSeekBar.setEnable(true);
            }

            // 設定游標
            quantityInput.setSelection(quantityInput.getText().length());
        }
    }

    /**
     * The loan text becomes clickable only when an HTML entry exists. The click is ignored when
     * alerts are enabled and Trade3007 is 2.
     */
    protected void setupLoanInfoTextOnClickListener(Hashtable<String, String> loanInfo, boolean showBorrowEntrance) {
        if ((loanInfo.get("HTML") != null) && !loanInfo.get("HTML").equals("")) {
            ((TextView) orderView.findViewById(R.id.TV_Loan)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertEnabled && (tpParameters.getTrade3007() == 2)) {
                        return;
                    }
                    queryLoanData(showBorrowEntrance);

                }
            });
        }
    }

    protected void showLoanInfo(Hashtable<String, String> loanInfo, boolean showBorrowEntrance, String loanInfoMsg) {
        // An explicit message takes priority over the map's "SIMPLE" text.
        setLoanInfoText(TextUtils.isEmpty(loanInfoMsg) ? loanInfo.get("SIMPLE") : loanInfoMsg);
        setupLoanInfoTextOnClickListener(loanInfo, showBorrowEntrance);
    }

    protected void showOrderSuccessMessage(AccountsObject oObject, boolean showBorrowEntrance) {
        if (accInfo.isACTIVE_POP_MSG()) {
            sendActiveMsg(oObject);
        } else {
            // With showBorrowEntrance, the server's message is shown; otherwise the generic done
            // text.
            showAlert(showBorrowEntrance ? oObject.getMSG() : ACCInfo.getMessage("O_DONE"));
        }
    }

    protected void showStockOrderBtn() {
        // The quick buttons show for KGI outside product type 100003, or when the account enables
        // STOCK_ORDER_BUTTONS.
        if (!(accInfo.getTPProdID().equals("KGI") && (CommonInfo.productType != 100003)) && !accInfo.isSTOCK_ORDER_BUTTONS()) {
            return;
        }

        orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
        TextView orderQuery = (TextView) orderView.findViewById(R.id.Btn_Account_entrust);
        TextView settlementQuery = (TextView) orderView.findViewById(R.id.Btn_Account_deal);
        TextView orderModify = (TextView) orderView.findViewById(R.id.Btn_Account_modify);

        orderQuery.setText(accInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN1" , "委託回報"));
        settlementQuery.setText(accInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN2" , "成交回報"));
        orderModify.setText(accInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN3" , "刪改"));

        orderQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_entrust", "LIST");
            }
        });
        settlementQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_deal", "LIST");
            }
        });
        orderModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_modify", "LIST");
            }
        });
    }

    protected void showUpDownMessage() {
        if (CheckFirstETF()) {
            ACCInfo.getInstance();
            String message = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogUtility.showSimpleAlertDialog(activity, message).show();
        }
    }

    public void showWarningText() {
        // Uses the loanInfo field, which must be set before this is called. SIMPLE text is
        // rendered as HTML.
        if ((loanInfo.get("SIMPLE") != null) && !loanInfo.get("SIMPLE").equals("")) {
            headerView.findViewById(R.id.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView) headerView.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(loanInfo.get("SIMPLE")));
        }
    }

    /**
     * True when the SHOW_STOCK_MSG finance item's first value is "Y". It is also true when
     * Trade3007 is non-zero with Type3007 == 2, and the order box is null or has Result3 slot 0
     * disabled.
     */
    protected boolean show_stock_msg() {
        boolean show_stock_msg = false;
        boolean b_3007 = false;
        if (tpLibAdapter.TLHelper.containsFinanceItemKey("SHOW_STOCK_MSG")) {
            String temp[] = (String[]) tpLibAdapter.TLHelper.getFinanceItem("SHOW_STOCK_MSG");
            // Assumes the stored array has at least one element.
            if (temp[0].equals("Y")) {
                show_stock_msg = true;
            }
        }

        if (tpParameters.getTrade3007() != 0) {
            if (tpParameters.getType3007() == 2) {
                b_3007 = true;
            }
        }

        // 注單不存在或未啟用 Result3 時才依 3007 設定顯示
        boolean isOrderBoxNull = true;
        if (orderBox != null) {
            isOrderBoxNull = orderBox.isEnableResult3(0) ? false : true;
        }

        return (isOrderBoxNull && b_3007) || show_stock_msg;
    }

    /**
     * Fills price and quantity from the pending spareText2/spareText3 values, then clears both so
     * they are applied once. The tag set here ("#9", "#1", "#3", "#5", "M") is the code the
     * transfer methods later turn back into a price. Text that matches none of the keywords keeps
     * the previous tag and colour.
     */
    protected void applyPendingPrice() {

        priceInput.setText(spareText2);

        // Keywords are tested in this order with contains(), so text holding more than one keyword
        // takes the first match.
        if (spareText2.contains("漲停")) {
            priceInput.setTextColor(Color.RED);
            priceInput.setTag("#9");
        } else if (spareText2.contains("跌停")) {
            priceInput.setTag("#1");
            priceInput.setTextColor(0xFF006600);
        } else if (spareText2.contains("定價")) {
            priceInput.setTag("#3");
            priceInput.setTextColor(Color.WHITE);
        } else if (spareText2.contains("平盤")) {
            priceInput.setTag("#5");
            priceInput.setTextColor(Color.WHITE);
        } else if (spareText2.contains("市價")) {
            priceInput.setTag("M");
            priceInput.setTextColor(Color.WHITE);
        }

        quantityInput.setText(spareText3);

        // 設定游標
        quantityInput.setSelection(quantityInput.getText().length());
        spareText2 = "";
        spareText3 = "";
    }

    /**
     * Maps the tag codes from applyPendingPrice to prices: "#9" gives stockItem.upPrice, "#1"
     * gives downPrice, "#3" and "#5" give yClose. Any other text, such as "M" or a typed number,
     * is returned unchanged. With no stockItem or an empty string, the input comes back as is.
     */
    protected String transcodingOfPrice(String price) {
        if (stockItem == null) {
            return price;
        }
        if (price.equals("")) {
            return price;
        }
        if (price.equals("#9") || price.equals("#1") || price.equals("#3") || price.equals("#5")) {
            // Each check below runs on the already replaced value, so the order matters. If
            // upPrice itself were "#3", it would then be replaced by yClose.
            if (price.equals("#9")) {
                price = stockItem.upPrice;

            }

            if (price.equals("#1"))
            {
                price = stockItem.downPrice;
            }
            if (price.equals("#3") || price.equals("#5"))
            {
                price = stockItem.yClose;
            }
        }

        return price;
    }

    /**
     * Same mapping as transcodingOfPrice, but the else-if chain makes it a single replacement. The
     * result never passes through a second check.
     */
    protected String transferFlagPrice(String price) {
        if (stockItem == null) {
            return price;
        }
        if (price.equals("")) {
            return price;
        }
        if (price.equals("#9") || price.equals("#1") || price.equals("#3") || price.equals("#5")) {
            if (price.equals("#9")) {// #9 = 漲停
                price = stockItem.upPrice;
            } else if (price.equals("#1"))// #1 = 跌停
            {
                price = stockItem.downPrice;
            } else if (price.equals("#3") || price.equals("#5"))// #3、#5 = 平盤、定價
            {
                price = stockItem.yClose;
            }
        }

        return price;
    }

    /**
     * Shows the alert when checkMasurePrice rejects the price. The caller gets the same boolean
     * back to decide whether to go on.
     */
    protected boolean validatePriceRange(CharSequence inputPrice) {
        boolean checkMeasurePrice = checkMasurePrice(inputPrice.toString());
        if (!checkMeasurePrice) {
            showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return checkMeasurePrice;
    }

}
