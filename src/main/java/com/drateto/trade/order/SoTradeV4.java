/*
 * Drives a securities order-entry screen on top of SoTradeV2: it inflates the so_order_v4 layout
 * and wires the price, quantity, buy/sell, trade-type, pay-type and order-condition controls. It
 * keeps the price field's text and tag in step with the chosen price mode. When
 * accInfo.isOpenStockMatching() is true, a price-picker spinner, limit/market price-type radios
 * and s_rb_rod/s_rb_ioc/s_rb_fok condition radios come into play, and limitUp, limitDown,
 * SetupPrePrice and buildTradeInfo take their own paths; otherwise most of these defer to the
 * superclass. Stock data reaches the screen through UpdateItemData, which reconfigures the
 * controls for the stock's market type, and ClearViewData reverses that. Shared fields such as
 * stockItem, selectedIndex, boundaryMode and the priceInput tag tie the handlers together.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TextView.OnEditorActionListener;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.R;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;

/**
 * Implements CustomGetPriceSpinner.OnSpinnerEventsListener so the price spinner reports when it
 * opens and closes; onSpinnerOpened and onSpinnerClosed use these calls to swap the spinner
 * background and the adapter text color.
 */
public class SoTradeV4 extends SoTradeV2 implements ICallback, IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener {

    /**
     * Stays true until the current-price entry of the spinner is first handled with a stock loaded
     * and order setup enabled. On that first pass the configured default price is not applied; in
     * the positional path stockItem.deal is used instead.
     */
    private Boolean isFirst = true;

    /**
     * Wraps the ArrayAdapter built from menu. getPriceListener reads labels back with
     * getItem(selectPos + 1), and the spinner open and close callbacks toggle its text color.
     */
    private GetPriceSpinnerAdapter mGetPriceAdapter;


    private int tickPackageNo;

    /**
     * Default spinner labels, in the order the positional switch in getPriceListener expects:
     * index 0 current price, 1 漲停, 2 平盤, 3 跌停. onCreateView may replace the array with the
     * SOPRICEFLAG_NAME list or with a shorter list chosen by SOLIMIT.
     */
    private String[] menu = {"現價", "漲停", "平盤", "跌停"};

    /**
     * Bound to btn_limit_up by onLoanVisibilityChanged outside after-hours mode. It fills the
     * limit-up price first and then lets checkETFItem apply its rule for the upward direction.
     */
    private OnClickListener price_orderUP = new OnClickListener() {

        @Override
        public void onClick(View v) {


            limitUp();
            checkETFItem(true);
        }
    };

    /**
     * Counterpart of price_orderUP for btn_limit_down: it fills the limit-down price, then calls
     * checkETFItem with false.
     */
    private OnClickListener price_orderDN = new OnClickListener() {

        @Override
        public void onClick(View v) {


            limitDown();
            checkETFItem(false);
        }
    };


    /**
     * Bound to btn_current_price. Copies the last deal price, formatted for the stock's market
     * type, into the price field, or clears the field when there is no deal. It then tags the
     * field M1 and moves focus to quantity so typing can continue there.
     */
    private OnClickListener onGetCurrentPriceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stockItem == null) {
                return;
            }
            if (stockItem == null || TextUtils.isEmpty(stockItem.deal)) {
                priceInput.setText("");
            } else {
                priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.deal));
            }
            priceInput.setTag("M1");
            priceInput.setTextColor(Color.WHITE);
            quantityInput.requestFocus();
            // For a stock that CheckFirstETF accepts, picking a plain current price clears
            // firstEtfLimitFlag, which getPriceListener sets when a 漲停 or 跌停 entry is chosen.
            if (CheckFirstETF()) {
                firstEtfLimitFlag = false;
            }
        }
    };

    /**
     * RadioGroup of order price type: limit price or market price
     */
    protected RadioGroup.OnCheckedChangeListener priceTypeListener = new RadioGroup.OnCheckedChangeListener() {
        // Attached only when stock matching is open. Stock-code focus is dropped before the mode
        // changes. s_rb_price_type1 maps to limit mode 0 and s_rb_price_type2 to market mode 1 in
        // setOrderPriceType. Any other id is ignored, including -1 when the group is cleared.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (stockInput != null) {
                stockInput.clearFocus();
            }

            if (checkedId == R.id.s_rb_price_type1) {
                setOrderPriceType(0);
            } else if (checkedId == R.id.s_rb_price_type2) {
                setOrderPriceType(1);
            }

        }
    };

    /**
     * RadioGroup of order condition
     */
    protected RadioGroup.OnCheckedChangeListener conditionListener = new RadioGroup.OnCheckedChangeListener() {
        // Choosing a condition radio only drops stock-code focus, and only outside after-hours
        // mode. buildTradeInfo reads the chosen condition later, when the order is built.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (stockInput != null && !allowAfterHours) {
                stockInput.clearFocus();
            }

        }
    };

    /**
     * Resolves a price keyword to a number and moves it one tick in the current boundary mode
     */
    private String measurePrice(String price) {
        // Returns the input untouched when no stock is loaded or the text is empty, so the numeric
        // work below only sees a stock with tick data.
        if (stockItem == null) {
            return price;
        }
        if (price.equals("")) {
            return price;
        }
        // For keyword text, boundary mode 0 returns an empty string. In modes 1 and 2 the keyword
        // is replaced by upPrice, downPrice or yClose before stepping; 定價 and 平盤 both resolve to
        // yClose whether or not there has been a deal. The price field is re-enabled in white.
        if (price.contains("漲停") || price.contains("跌停") || price.contains("定價") || price.contains("平盤")) {
            if (boundaryMode == 0) {
                return "";
            }
            if (boundaryMode == 1 || boundaryMode == 2) {
                if (price.contains("漲停")) {
                    price = stockItem.upPrice;
                } else if (price.contains("跌停")) {
                    price = stockItem.downPrice;
                } else if (price.contains("定價") || price.contains("平盤")) {
                    String yClose = stockItem.yClose;
                    if (!stockItem.deal.equals("0") && !stockItem.deal.equals("")) {
                        price = yClose;
                    } else {
                        price = stockItem.yClose;
                    }
                }
            }
            priceInput.setTextColor(Color.WHITE);
            priceInput.setEnabled(true);
        }
        // Tick size depends on the price level, so it is looked up for the resolved numeric price
        // under the key market type plus stock type. It is only used in the no-price-limit branch.
        TickInfo currentTick = TickInfoUtil.getInstance()
                .getCurrentTick(stockItem.marketType, stockItem.marketType + stockItem.type, price);
        // Stocks that hasPriceLimit accepts step through getNextTickPrice in the current boundary
        // mode; all others snap to the tick grid in the code below.
        if (hasPriceLimit(stockItem)) {
            price = getNextTickPrice(price, boundaryMode);
        } else {
            BigDecimal value = new BigDecimal(price);
            BigDecimal tick = new BigDecimal(currentTick.tick);
            BigDecimal remainder = value.remainder(tick);
            // onTick is true when the remainder is zero. The pattern accepts "0" as well as a zero
            // with a fractional part such as "0.00".
            boolean onTick = remainder.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
            // Mode 1 steps up. An off-grid price drops to the grid and then adds one tick: with
            // tick 0.05, 10.03 becomes 10.00 + 0.05 = 10.05, and an on-grid 10.05 becomes 10.10. A
            // price already at the tick table's top boundary is returned unchanged. toPlainString
            // keeps exponent notation out of the text.
            if (boundaryMode == 1) {
                if (currentTick.isMaxBoundaryValue(price)) {
                    return price;
                }
                price = (!onTick ? value.subtract(remainder) : value).add(tick).toPlainString();
            } else if (boundaryMode == 2 && !currentTick.isMinBoundaryValue(price)) {
                if (!onTick) {
                    price = value.subtract(remainder).toPlainString();
                } else {
                    price = value.subtract(tick).toPlainString();
                }
            }
        }
        return price;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs the SoTradeV2 setup first; the lookups below go through orderView and
        // actionBarView, which this method never assigns itself.
        super.onCreateView(inflater, container, savedInstanceState);

        // isSecuritiesTabEnabled returns true in this class, so the tab preference is set and the
        // stock order button shown unless a subclass overrides that method.
        if (isSecuritiesTabEnabled()) {
            setTabPreference("證券");
            showStockOrderBtn();
        }


        stockNameView = (TextView) orderView.findViewById(R.id.StockNameTextView);

        // setBest5View attaches the best-five click handlers, which write into priceInput. They
        // only run on user clicks, after priceInput has been looked up further down.
        initView();
        setBest5View();
        initPriceView();

        ((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.getMessage("SO_TRADE_TITLE"));

        changeButton = ((ImageView) orderView.findViewById(R.id.But_Change));

        changeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeRequested = true;
                // changeRequested is set before the isOrderAllowed check, so it stays set even
                // when a subclass refuses the order. isOrderAllowed returns true in this class.
                if (!isOrderAllowed()) {
                    return;
                }

                // The lookup runs only when the code changed or no stock is loaded, and the typed
                // code is 1 to 6 characters long. Otherwise a message with what = 7 and an empty
                // payload is sent to messageHandler.
                if ((codeChanged || !codeChanged && stockItem == null) && stockInput != null
                        && stockInput.getText().toString().length() <= 6 && stockInput.getText().toString().length() >= 1) {

                    // A code that fails the KEY_IN_RULE4/INPUT_RULE4 input rule turns the Z11 skin
                    // color and shows the error layout. The early return also skips hiding the
                    // keyboard, so the user can correct the code at once.
                    if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(),
                            configProperties.getProperty("KEY_IN_RULE4"),
                            configProperties.getProperty("INPUT_RULE4"))) {
                        stockInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                        errorLayout.setVisibility(View.VISIBLE);
                        return;
                    }

                    CheckStockData(stockInput.getText().toString());
                    // Clearing codeChanged after starting the lookup means a second press without
                    // editing the code, while a stock is loaded, sends the what = 7 message
                    // instead of looking the code up again.
                    codeChanged = false;
                } else {
                    Message ms = new Message();
                    ms.what = 7;
                    ms.obj = "";
                    messageHandler.sendMessage(ms);
                }
                if (stockInput != null) {
                    CommonUtility.hiddenKeyboard(activity);
                }
            }
        });

        priceInput = ((EditText) orderView.findViewById(R.id.ET_Price));

        // Leaving the price field validates the typed price range, except on a cancel-order
        // screen, where the price is not checked.
        priceInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isCancelOrder())
                    return;

                if (!hasFocus) {
                    validatePriceRange(priceInput.getText());
                }
            }
        });
        // Text that Float cannot parse, such as the keyword 漲停 or 市價, is cleared on touch so the
        // user types into an empty field. The tag returns to M1, and with matching open the
        // spinner goes back to position 0, which getPriceListener ignores. Returning false lets
        // the EditText still take focus and place the cursor.
        priceInput.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    Float.valueOf(priceInput.getText().toString());
                } catch (Exception e) {
                    priceInput.setText("");
                    priceInput.setTextColor(Color.WHITE);
                    priceInput.setTag("M1");
                    if (accInfo.isOpenStockMatching())
                        priceSpinner.setSelection(0);
                }
                return false;
            }
        });


        payTypeGroup = (RadioGroup) orderView.findViewById(R.id.SO_SRG_TRADETYPE);

        // Only when orderBox enables result 3 at index 0 does checkMarginType set the margin
        // state: 1 sets SMFLAG true with loanMode false, 2 sets both false, and 3 sets SMFLAG
        // false with loanMode true. Any other value leaves both as they were.
        if (orderBox != null && orderBox.isEnableResult3(0)) {
            int marginType = checkMarginType();
            if (marginType == 1) {
                accInfo.setSMFLAG(true);
                loanMode = false;
            } else if (marginType == 2) {
                accInfo.setSMFLAG(false);
                loanMode = false;
            } else if (marginType == 3) {
                accInfo.setSMFLAG(false);
                loanMode = true;
            }
        }
        // Looks up matchingIcon and its parent container, which enableLoanButton and
        // UpdateItemData use later.
        initSmQueryView();

        // Passing true when no stock is loaded disables and unbinds the limit-up, limit-down and
        // current-price buttons; a loaded stock gets them bound.
        onLoanVisibilityChanged(stockItem == null);

        // Market type "06" is handled apart from all others. In after-hours mode the view toggled
        // by ShowEmergingStockView is hidden and RB_Share is shown except for type GD. Otherwise
        // that view is shown and the loan and ticket pay types and RB_After are disabled.
        // UpdateItemData repeats this for each newly loaded stock.
        if ((stockItem != null) && (stockItem.marketType != null) && (stockItem.marketType.equals("06"))) {
            if (allowAfterHours) {

                ShowEmergingStockView(false);

                if (stockItem.type.toUpperCase().equals("GD")) {
                    orderView.findViewById(R.id.RB_Share).setVisibility(View.GONE);
                } else {
                    orderView.findViewById(R.id.RB_Share).setVisibility(View.VISIBLE);
                }

            } else {
                ShowEmergingStockView(true);

                orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);

                orderView.findViewById(R.id.RB_After).setEnabled(false);
            }
        }

        // Restores the trade type from spareNames only when it has more than eight entries and a
        // nonempty market-type entry: "0" selects RB_Normal, "1" RB_Share, "2" RB_After, and
        // anything else clears the group. onTradeTypeChanged then runs with the resulting id,
        // which is -1 after a clear.
        if (spareNames != null && spareNames.length > 8 && !TextUtils.isEmpty(spareNames[DATA_MARKET_TYPE])) {
            if (spareNames[DATA_MARKET_TYPE].equals("0")) {
                ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
            } else if (spareNames[DATA_MARKET_TYPE].equals("1")) {
                ((RadioButton) orderView.findViewById(R.id.RB_Share)).setChecked(true);
            } else if (spareNames[DATA_MARKET_TYPE].equals("2")) {
                ((RadioButton) orderView.findViewById(R.id.RB_After)).setChecked(true);
            } else {
                ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).clearCheck();
            }

            onTradeTypeChanged(((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).getCheckedRadioButtonId());
        }

        setupBestFiveView();

        ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(buySellCheckedListener);

        // The pay-type listener is attached only when isRTYPE() is false, so in that mode pay-type
        // changes trigger no handler from this screen.
        if (!isRTYPE()) {
            payTypeGroup.setOnCheckedChangeListener(payTypeCheckedListener);
        }

        loanInfoText = ((TextView) orderView.findViewById(R.id.TV_Loan));
        dayTradeTextView = (TextView) orderView.findViewById(R.id.TV_DATTRADE);

        // 數量 edittext
        quantityInput = ((EditText) orderView.findViewById(R.id.ET_VOL));

        unitLabel = ((TextView) orderView.findViewById(R.id.TV_Unit));
        commentView = ((TextView) orderView.findViewById(R.id.TV_Comment));

        // Unit labels need both stockItem and its unit, because updateUnitLabels parses unit as an
        // integer for GD items.
        if (stockItem != null && stockItem.unit != null) {
            updateUnitLabels();
        }

        ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).setOnCheckedChangeListener(tradeTypeListener);

        // The price is prefilled from the last deal and tagged through SetupPrePrice before
        // priceWatcher is attached, so the prefill itself never reaches the watcher.
        if (stockItem != null) {
            priceInput.setText(stockItem.deal);
            SetupPrePrice();
            priceInput.addTextChangedListener(priceWatcher);
        }

        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The IME done action validates the price range, except for cancel orders. Returning false
        // keeps the default done handling, which closes the keyboard.
        priceInput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isCancelOrder())
                    return false;

                validatePriceRange(priceInput.getText());
                return false;
            }
        });

        ButtonListener buttonListener = new ButtonListener();

        ((ImageButton) orderView.findViewById(R.id.Price_In)).setOnTouchListener(buttonListener);
        ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setOnTouchListener(buttonListener);

        // The scroll layout is tagged "background" and shares one ButtonListener with the price
        // and volume ± buttons.
        LinearLayout scroll_view_layout = ((LinearLayout) orderView.findViewById(R.id.scroll_view_layout));
        scroll_view_layout.setTag("background");
        scroll_view_layout.setOnTouchListener(buttonListener);

        // The default buy/sell side from accInfo is applied unless order setup is enabled and both
        // spareNames and stockItem are present. In that case the side restored with the passed-in
        // order is kept.
        if (orderSetupEnabled) {
            if (spareNames == null) {
                SetupDefBS(accInfo.getBSMODE());
            } else if (stockItem == null) {
                SetupDefBS(accInfo.getBSMODE());
            }
        } else {
            SetupDefBS(accInfo.getBSMODE());
        }

        initFirstSellCheckBox();

        if (showAlert)
            ShowStockAlert();


        ((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(buttonListener);

        ((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(buttonListener);

        SetupOSSData();

        // A code passed in spareNames takes priority. Otherwise, when stock order buttons are on,
        // the code remembered in spareText by saveInputFields is looked up.
        if (spareNames != null && !TextUtils.isEmpty(spareNames[DATA_IDCODE])) {
            CheckStockData(spareNames[DATA_IDCODE]);
        } else if (accInfo.isSTOCK_ORDER_BUTTONS() && !TextUtils.isEmpty(spareText)) {
            CheckStockData(spareText);
        }

        setStockInputView();

        priceSpinner = (CustomGetPriceSpinner) orderView.findViewById(R.id.Btn_GetPrice);

        // A configured SOPRICEFLAG_NAME list replaces the spinner labels. Without it, SOLIMIT 1
        // offers current price plus only the limit on the checked side (漲停 for buy, 跌停 otherwise),
        // SOLIMIT 2 offers current price alone, and any other value keeps the four defaults.
        if (accInfo.isOpenStockMatching()) {
            if (tpParameters.getSOPRICEFLAG_NAME() != null) {
                menu = tpParameters.getSOPRICEFLAG_NAME();
            } else {
                if (TPParameters.getInstance().getSOLIMIT() == 1) {
                    if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).getCheckedRadioButtonId() == R.id.s_rb_buy) {
                        menu = new String[]{"現價", "漲停"};
                    } else {
                        menu = new String[]{"現價", "跌停"};
                    }
                } else if (TPParameters.getInstance().getSOLIMIT() == 2) {
                    menu = new String[]{"現價"};
                }
            }

            // Items use order_get_price_spinner_item for the closed view and the dropdown resource
            // for the list; GetPriceSpinnerAdapter wraps the plain adapter so its text color can
            // be switched on open and close.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.order_get_price_spinner_item, R.id.text1, menu);
            adapter.setDropDownViewResource(R.layout.order_get_price_spinner_dropdown_item);
            mGetPriceAdapter = new GetPriceSpinnerAdapter(adapter, R.layout.order_get_price_spinner_item,  activity);

            priceSpinner.setAdapter(mGetPriceAdapter);
            priceSpinner.setOnItemSelectedListener(getPriceListener);

            priceSpinner.setSpinnerEventsListener(this);

            // The spinner is usable only for a loaded stock whose market type is known and not
            // "06". The price bar layout is hidden in both cases.
            if (stockItem == null || stockItem.marketType == null || stockItem.marketType.equals("06")) {
                priceSpinner.setClickable(false);
                priceSpinner.setEnabled(false);
                orderView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);
            } else {
                priceSpinner.setEnabled(true);
                priceSpinner.setClickable(true);

                orderView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);
            }

            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_CONDITION)).setOnCheckedChangeListener(conditionListener);
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_PRICE_TYPE)).setOnCheckedChangeListener(priceTypeListener);

            orderView.findViewById(R.id.so_layout_getprice_button).setVisibility(View.GONE);
            // In after-hours mode the condition and price-type layouts are hidden, because only
            // the fixed-price flow applies there.
            if (allowAfterHours) {
                orderView.findViewById(R.id.layout_condition).setVisibility(View.GONE);
                orderView.findViewById(R.id.layout_type).setVisibility(View.GONE);
            } else {
                orderView.findViewById(R.id.layout_condition).setVisibility(View.VISIBLE);
                orderView.findViewById(R.id.layout_type).setVisibility(View.VISIBLE);
            }

            // 版面完成後將下拉選單移到取價按鈕下方
            priceSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Spinner spinner = priceSpinner;
                    spinner.setDropDownVerticalOffset(spinner.getDropDownVerticalOffset() + priceSpinner.getHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        priceSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        priceSpinner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

        } else {
            // Without stock matching there is no spinner, condition or price-type section; the
            // plain get-price button layout is shown instead.
            orderView.findViewById(R.id.layout_condition).setVisibility(View.GONE);
            orderView.findViewById(R.id.layout_type).setVisibility(View.GONE);
            orderView.findViewById(R.id.so_layout_getprice_button).setVisibility(View.VISIBLE);
        }

        // The cursor goes to the end of the quantity text only for a fresh screen, not when an
        // order is restored from spareNames.
        if (spareNames == null) {
            quantityInput.setSelection(quantityInput.getText().length());
        }

        return orderView;
    }


    private void setOrderCondition(int checkedId) {
        // Ids 0 and 1 leave the condition as it is; any other value reapplies the configured
        // default condition through setupORCN.
        if (checkedId != 0 && checkedId != 1) {
            setupORCN();
        }
    }

    /**
     * 0: limit price, 1: market price, other: reset to limit price
     */
    private void setOrderPriceType(int checkedId) {
        // Limit mode: selectedIndex 0 and a signed decimal keyboard. With a stock and a normal or
        // RB_Share trade type, the spinner is enabled and the price comes from tradeUtility's
        // default when order setup is on; a default equal to MarketType.MarketPrice falls back to
        // the deal price, since this mode needs a number.
        if (checkedId == 0) {
            selectedIndex = 0;
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            if (stockItem != null) {

                if ((((RadioButton) orderView.findViewById(R.id.RB_Normal)).isChecked()) || ((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
                    priceSpinner.setEnabled(true);
                    priceSpinner.setClickable(true);
                    if (orderSetupEnabled && stockItem != null) {
                        priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));

                        if (priceInput.getText().toString().equals(MarketType.MarketPrice)) {
                            priceInput.setText(stockItem.deal);
                        }
                    } else {
                        priceInput.setText(stockItem.deal);
                    }
                    priceInput.setEnabled(true);
                    ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                    ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                }

                // For an RB_After order the price is the fixed keyword 定價 and the ± buttons are
                // disabled. For other trade types, neither block changes the price text.
                if ((((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked())) {
                    priceInput.setText("定價");
                    ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
                    ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
                }
            } else {
                // With no stock loaded the price is cleared into an editable buffer and the
                // spinner is disabled, since there is nothing to pick a price from.
                priceInput.setText("", BufferType.EDITABLE);
                priceSpinner.setEnabled(false);
                priceSpinner.setClickable(false);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                priceInput.setEnabled(true);
            }
            priceInput.setTextColor(Color.WHITE);
            priceInput.postInvalidate();
        } else if (checkedId == 1) {
            // Market mode: selectedIndex 1 is what buildTradeInfo, the best-five handlers and
            // onTradeTypeChanged test. TYPE_NULL keeps the soft keyboard from editing the 市價 text,
            // and the ± buttons and spinner are disabled.
            selectedIndex = 1;
            setPriceText(true, new StringBuffer("市價"));
            priceSpinner.setSelection(0);

            priceInput.setInputType(InputType.TYPE_NULL);
            priceInput.setTag("M");

            priceInput.postInvalidate();
            ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
            ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
            priceSpinner.setEnabled(false);
            priceSpinner.setClickable(false);
            // Checking s_rb_price_type2 re-enters priceTypeListener once when it was not already
            // checked. When it was already checked, as on the listener's own path, setChecked
            // causes no further callback.
            if (orderView != null && orderView.findViewById(R.id.s_rb_price_type2) != null)
                ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setChecked(true);
        } else {
            // Any other id, such as the -1 passed by resetPriceTypeIfNeeded, returns to an empty
            // limit price. Checking s_rb_price_type1 then fires priceTypeListener, and through it
            // setOrderPriceType(0), when that radio was not already checked.
            selectedIndex = 0;
            priceInput.setText("", BufferType.EDITABLE);
            priceInput.setTextColor(Color.WHITE);
            priceInput.setEnabled(true);

            ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
            ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
            priceInput.postInvalidate();
            ((RadioButton) orderView.findViewById(R.id.s_rb_price_type1)).setChecked(true);
            priceSpinner.setEnabled(true);
            priceSpinner.setClickable(true);
        }
    }

    private void setupORCN() {
        // Applies the configured order condition from orderBox.getSOORCNResult through
        // onStockCodeInput. Does nothing unless order setup is enabled and orderBox exists.
        if (orderSetupEnabled && orderBox != null) {
            this.onStockCodeInput(orderBox.getSOORCNResult());
        }
    }

    /**
     * 取價選單
     */
    private AdapterView.OnItemSelectedListener getPriceListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // Positions are offset by one from the menu array: position pos shows menu[pos - 1],
            // and position 0 returns early. This is also why the setSelection(0) resets elsewhere
            // trigger no price change.
            int selectPos = pos - 1;
            if (selectPos == -1) {
                return;
            }


            // With a configured label list, entries are matched by the keywords they contain
            // rather than by position. Any label without 跌停, 平盤 or 漲停 is treated as the
            // current-price entry.
            if (tpParameters.getSOPRICEFLAG_NAME() != null) {
                String[] menu = tpParameters.getSOPRICEFLAG_NAME();

                if (menu[selectPos].contains("跌停")) {

                    limitDown();
                    quantityInput.requestFocus();
                } else if (menu[selectPos].contains("平盤")) {
                    // 平盤 stays as text with tag #5 and a fixed ARGB color; SetupPrePrice resolves
                    // 平盤 text to yClose.
                    priceInput.setText("平盤");
                    priceInput.setTextColor(0xffffd700);
                    priceInput.setTag("#5");
                    quantityInput.requestFocus();
                } else if (menu[selectPos].contains("漲停")) {

                    limitUp();
                    quantityInput.requestFocus();
                } else {
                    // Current-price entry: after the first pass, and outside RB_After with a
                    // nonempty price, the price becomes tradeUtility's default. Without a stock
                    // the field is cleared, and with order setup off the deal price is used.
                    if (orderSetupEnabled) {
                        if (stockItem != null) {
                            if (!isFirst) {
                                if (!((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked() && !TextUtils.isEmpty(priceInput.getText().toString()))
                                    priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));
                            } else {
                                isFirst = false;
                            }
                        } else {
                            priceInput.setText("");
                        }
                    } else {
                        priceInput.setText(stockItem.deal);
                    }

                    // The current-price entry re-enables manual entry with tag M1, except for
                    // RB_After orders, which are forced back to the disabled fixed-price 定價 with
                    // tag #3.
                    if (!((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                        priceInput.setEnabled(true);
                        priceInput.setTextColor(Color.WHITE);
                        priceInput.setTag("M1");
                    } else {
                        priceInput.setText("定價");
                        priceInput.setTextColor(Color.WHITE);
                        priceInput.setTag("#3");
                        priceInput.setEnabled(false);
                    }
                }
            } else {
                // Without a configured list the switch follows the default menu order: 3 limit
                // down, 2 平盤, 1 limit up, 0 current price.
                switch (selectPos) {
                    case 3:
                        limitDown();
                        quantityInput.requestFocus();
                        break;
                    case 2:
                        priceInput.setText("平盤");
                        priceInput.setTextColor(0xffffd700);
                        priceInput.setTag("#5");
                        quantityInput.requestFocus();
                        break;
                    case 1:
                        // Position 1 depends on how onCreateView built the menu. SOLIMIT 0 (four
                        // defaults) means limit up. SOLIMIT 1 (two entries) follows the checked
                        // side, buy giving limit up and sell limit down. Under SOLIMIT 2 there is
                        // only one entry, so this case does nothing.
                        if (TPParameters.getInstance().getSOLIMIT() == 0) {
                            limitUp();
                            quantityInput.requestFocus();
                        } else if (TPParameters.getInstance().getSOLIMIT() == 1) {
                            if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).getCheckedRadioButtonId() == R.id.s_rb_buy) {
                                limitUp();
                                quantityInput.requestFocus();
                            } else {
                                limitDown();
                                quantityInput.requestFocus();
                            }
                        }
                        break;
                    case 0:
                        if (orderSetupEnabled) {
                            if (stockItem != null) {
                                if (!isFirst) {
                                    if (!((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked() && !TextUtils.isEmpty(priceInput.getText().toString()))
                                        priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));
                                } else {
                                    // On the first pass the deal price is used directly and
                                    // isFirst is cleared, so later picks switch to the configured
                                    // default.
                                    isFirst = false;
                                    priceInput.setText(stockItem.deal);
                                }
                            } else {
                                priceInput.setText("");
                            }
                        } else {
                            priceInput.setText(stockItem.deal);
                        }
                        priceInput.setEnabled(true);
                        priceInput.setTextColor(Color.WHITE);
                        // The tag follows the resolved text: M if the default price came back as
                        // the market-price text, otherwise M1.
                        if (priceInput.getText().toString().equals("市價")) {
                            priceInput.setTag("M");
                        } else {
                            priceInput.setTag("M1");
                        }
                        break;
                    default:
                        priceInput.setText("");
                        priceInput.setEnabled(true);
                        priceInput.setTag(null);
                }

                // When the first-ETF limit rule is on and CheckFirstETF accepts the stock, picking
                // a label with 漲停 or 跌停 sets firstEtfLimitFlag, stores the direction in
                // loanMessage and shows the limit dialog. Any other pick clears the flag. This
                // check runs only in the positional path.
                if (stockItem != null && accInfo.isFirst_ETF_limit) {
                    ///  取得選擇訊息文字
                    String message = (String) mGetPriceAdapter.getItem(selectPos + 1);

                    if (message != null && CheckFirstETF() && (message.contains("漲停") || message.contains("跌停"))) {

                        firstEtfLimitFlag = true;

                        if (message.contains("漲停")) {
                            loanMessage = "漲停";
                        } else if (message.contains("跌停")) {
                            loanMessage = "跌停";
                        }

                        showFirstEtfLimitDialog();
                        return;
                    }
                    firstEtfLimitFlag = false;
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private OnClickListener btn_price_drop_down = new OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    private void onGetPriceChangeFinish(int position) {
    }

    protected void saveInputFields() {
        // Saves the stock code from the input's tag rather than its text, plus the raw price and
        // quantity text, into spareText, spareText2 and spareText3; each field is skipped when its
        // view is null.
        if (stockInput != null && stockInput.getTag() != null)
            spareText = stockInput.getTag().toString();
        if (priceInput != null)
            spareText2 = priceInput.getText().toString();
        if (quantityInput != null)
            spareText3 = quantityInput.getText().toString();
    }


    @Override
    protected void ClearViewData() {
        // The telegram observer is removed first, so quotes still arriving for the old stock
        // cannot refill the views being cleared below.
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        stockItem = null;
        spareNames = null;

        if (dayTradeImageView != null) {
            dayTradeImageView.setVisibility(View.GONE);
        }

        stockInput.setText("");
        stockInput.setTag("");
        stockNameView.setText("");

        if (nameAnimationLayout != null) {
            nameAnimationLayout.clearAnimation();
            nameAnimationLayout.setVisibility(View.GONE);
        }

        unitLabel.setText("");
        commentView.setText("");
        // Passing true disables and unbinds the limit and current-price buttons now that no stock
        // is loaded.
        this.onLoanVisibilityChanged(true);
        orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);

        ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
        // clearPrice and onAccountChanged run after the trade type is reset to normal.
        clearPrice();
        onAccountChanged();

        resetDefaultKind();
        if (orderSetupEnabled) {
            // Buy/sell, trade type and pay types are reset only when orderBox's switch status is
            // on and spareFlag0 is false. onTickRow sets spareFlag0 to true, so an order restored
            // there keeps its side.
            if (orderBox.getSwitchStatu() && !spareFlag0) {
                resetDefaultBS();
                ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(true);
                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(true);
            }
        }

        // With matching open the screen returns to an empty limit price, a disabled spinner at
        // position 0, the configured condition with all conditions enabled, a hidden price bar and
        // the market-price type disabled.
        if (accInfo.isOpenStockMatching()) {
            resetPriceTypeIfNeeded(true);
            priceSpinner.setEnabled(false);
            priceSpinner.setSelection(0);
            setupORCN();
            setRodConditionOnly(false);
            orderView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);
            setPriceType2Enabled(false);
        }

        resetDefaultVOL();
        setLoanInfoText(null);
        orderView.findViewById(R.id.tv_curr).setVisibility(View.GONE);
        orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);

        resetBestFiveView();

        resetDefaultTick();

        // Notifies priceDetailAdapter so its list redraws after the tick data is reset.
        priceDetailAdapter.notifyDataSetChanged();

        buyChecked = false;
        changeRequested = false;
        // Setting codeChanged makes the next change-button press or background tap look the code
        // up again, and codeChanged is also what lets onBackgroundTap run its lookup.
        codeChanged = true;
        bfsaEnabled = false;
        setSellDayTradeCheckVisible(false);
        setStockLoading(false);
        spareText = "";

        // Focus returns to the stock code so the next code can be typed straight away.
        stockInput.requestFocus();
    }

    protected void setRodConditionOnly(boolean isOnlyRod) {
        // true forces ROD and disables FOK and IOC, as used for RB_Share and RB_After. false only
        // re-enables FOK and IOC; the current choice is kept.
        if (isOnlyRod) {
            ((RadioButton) orderView.findViewById(R.id.s_rb_rod)).setChecked(true);
            ((RadioButton) orderView.findViewById(R.id.s_rb_fok)).setEnabled(false);
            ((RadioButton) orderView.findViewById(R.id.s_rb_ioc)).setEnabled(false);
        } else {
            ((RadioButton) orderView.findViewById(R.id.s_rb_fok)).setEnabled(true);
            ((RadioButton) orderView.findViewById(R.id.s_rb_ioc)).setEnabled(true);
        }
    }

    protected void initSmQueryView() {
        matchingIcon = (ImageView) orderView.findViewById(R.id.IV_QuerySM);

        // itemContainer is the icon's parent, which enableLoanButton shows or hides. A failed
        // lookup or cast is swallowed, leaving itemContainer unchanged, and enableLoanButton
        // checks it for null.
        try {
            itemContainer = (ViewGroup) matchingIcon.getParent();
        } catch (Exception e) {

        }

        initQueryIcon(orderView);
    }

    protected void resetPriceTypeIfNeeded(boolean needReset) {
        // Resets to an empty limit price when asked to, and also whenever no stock is loaded.
        if (needReset || stockItem == null) {
            setOrderPriceType(-1);
        }
    }

    protected void updateUnitLabels() {
        // GD items (case-insensitive) express the unit in 台兩 using integer division by 10: unit
        // "100" gives "1單位=10台兩" with comment "(100台錢)", and "105" also gives 10. Other items show
        // "1單位" with the unit in shares.
        if (stockItem.type.toUpperCase().equals("GD")) {
            unitLabel.setText("1單位=" + (Integer.parseInt(stockItem.unit) / 10) + "台兩");
            commentView.setText("(" + stockItem.unit + "台錢)");
        } else {
            unitLabel.setText("1單位");
            commentView.setText(stockItem.unit + "股");
        }
        unitLabel.setSingleLine(true);
    }



    protected void showFirstEtfLimitDialog() {
        // Shows the configured CAP_FIRST5_ETF_LIMIT_MSG text in a simple alert; getPriceListener
        // calls it after a limit pick on a first-ETF stock.
        DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG")).show();
    }

    @Override
    protected void onTickRow(String[] data) {
        // Given row data, the screen is reset by onAfterSend and the data is copied before it
        // becomes spareNames, so later edits to the caller's array do not leak in.
        if (data != null) {
            onAfterSend();
            stockItem = null;
            spareNames = data.clone();
        } else {
            // Without row data, the current inputs are packed into six entries: 0 code, 1 and 2
            // quantity, 3 pay type (C pay-all, D loan, G otherwise), 4 side (B, S or empty) and 5
            // price. They are read before onAfterSend resets the screen.
            data = new String[6];
            data[0] = stockInput.getText().toString();

            data[2] = quantityInput.getText().toString();
            data[1] = quantityInput.getText().toString();

            data[5] = priceInput.getText().toString();

            if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked()) {
                data[4] = "B";
            } else if (((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked()) {
                data[4] = "S";
            } else {
                data[4] = "";
            }

            if (((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked()) {
                data[3] = "C";
            } else if (((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).isChecked()) {
                data[3] = "D";
            } else {
                data[3] = "G";
            }
            onAfterSend();
            spareNames = data;
        }

        // spareFlag0 stops ClearViewData from resetting buy/sell and the trade type for this
        // restored order, and the old observer is dropped before the new search.
        spareFlag0 = true;
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        stockInput.setText(spareNames[DATA_IDCODE]);

        // The side from spareNames is checked and then passed to SetupDefBS, which also colors the
        // background; any value other than B or S clears the side.
        if (spareNames[DATA_TRANSACTION_TYPE].equals("B")) {
            ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
            SetupDefBS("1");
        } else if (spareNames[DATA_TRANSACTION_TYPE].equals("S")) {
            ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
            SetupDefBS("2");
        } else {
            SetupDefBS("0");
        }

        searchStockEvent();
    }

    /**
     * 設定預設買賣
     *
     * @param bsmode 0:無、1:買、2:賣
     */
    @Override
    protected void SetupDefBS(String bsmode) {
        RadioButton buy = ((RadioButton) orderView.findViewById(R.id.s_rb_buy));
        RadioButton sell = ((RadioButton) orderView.findViewById(R.id.s_rb_sell));

        // "1" checks buy, "2" checks sell, and each also sets the matching background color. Any
        // other value clears the group with the listener detached, so buySellCheckedListener does
        // not react to the clear, then reattaches it and applies the neutral background.
        if (bsmode.equals("1")) {
            buy.setChecked(true);
            sell.setChecked(false);
            orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
        } else if (bsmode.equals("2")) {
            buy.setChecked(false);
            sell.setChecked(true);
            orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
        } else {
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(null);
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(buySellCheckedListener);
            orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
        }
    }

    @Override
    protected void SetupOSSData() {
        super.SetupOSSData();

        // After the superclass setup, matching mode also applies the configured order condition.
        if (accInfo.isOpenStockMatching()) {
            setupORCN();
        }
    }

    @Override
    public void SetupPrePrice() {
        // With matching open, only the tag is derived from the price text: 漲停 gives #9, 跌停 gives
        // #1, 市價 gives M and checks the market-price radio, and other text gives M1 with the
        // spinner reset to position 0. 定價 and 平盤 keep their current tag.
        if (accInfo.isOpenStockMatching()) {

            String phyPrice = priceInput.getText().toString();// 取得當前價錢

            if (stockItem != null) {

                // The yClose looked up for 定價 and 平盤 stays in the local phyPrice; the field's text
                // and tag are not changed.
                if (phyPrice.equals("定價")) {
                    ////設定定價
                    if (stockItem.deal.equals("0") || stockItem.deal.equals("")) {
                        phyPrice = stockItem.yClose;
                    }

                } else if (phyPrice.contains("平盤")) {
                    ///設定平盤
                    phyPrice = stockItem.yClose;
                } else if (phyPrice.contains("漲停")) {
                    //─ 設定漲停
                    phyPrice = stockItem.upPrice;
                    priceInput.setTag("#9");// 設定上盤參數
                } else if (phyPrice.contains("跌停")) {
                    ///設定跌停
                    phyPrice = stockItem.downPrice;
                    priceInput.setTag("#1");// 設定下盤參數
                } else if (phyPrice.contains("市價")) {

                    //╭─ 設定市價
                    priceInput.setTag("M");// 設定參數
                    // 當為市價時，自動選取市價
                    if (orderView != null && orderView.findViewById(R.id.s_rb_price_type2) != null)
                        ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setChecked(true);

                } else if (phyPrice.contains("跌停")) {
                    priceInput.setTag("#1");// 設定下盤參數
                } else if (phyPrice.contains("漲停")) {
                    priceInput.setTag("#9");// 設定上盤參數
                } else {
                    priceInput.setTag("M1");// 一般情況下設定為現價
                    priceSpinner.setSelection(0);
                }

            }
        } else {
            // Without stock matching the superclass decides the tag.
            super.SetupPrePrice();
        }
    }

    @Override
    protected void UpdateItemData() {
        // Runs for each loaded stock. It refreshes the stock views and unit labels, configures
        // controls for market type "06" or other markets, sets the price for the trade type and
        // order setup, then restores the spinner, the market-price radio and the trade-type state.
        if (stockItem != null) {
            refreshStockView();
            updateUnitLabels();
            if (stockItem.marketType != null && stockItem.marketType.equals("06")) {

                if (allowAfterHours && stockItem.marketType.equals("06")) {

                    // For "06" in after-hours mode with matching open, the spinner, condition and
                    // price-type layouts, info button and matching icon are all hidden, and
                    // selectedIndex returns to 0 (limit mode).
                    if (accInfo.isOpenStockMatching()) {
                        priceSpinner.setEnabled(false);
                        priceSpinner.setClickable(false);
                        orderView.findViewById(R.id.layout_condition).setVisibility(View.GONE);
                        orderView.findViewById(R.id.layout_type).setVisibility(View.GONE);
                        orderView.findViewById(R.id.ib_info).setVisibility(View.GONE);
                        priceSpinner.setVisibility(View.INVISIBLE);
                        updateInfoIcon(false);
                        matchingIcon.setVisibility(View.GONE);
                        selectedIndex = 0;
                    } else {
                        matchingIcon.setVisibility(View.GONE);
                    }

                    // Limit and current-price buttons are bound here, but onLoanVisibilityChanged
                    // leaves the limit buttons disabled in after-hours mode.
                    onLoanVisibilityChanged(false);
                    ShowEmergingStockView(false);
                    CheckSecOption();

                    if (stockItem.type.toUpperCase().equals("GD")) {
                        orderView.findViewById(R.id.RB_Share).setVisibility(View.GONE);
                    } else {
                        orderView.findViewById(R.id.RB_Share).setVisibility(View.VISIBLE);
                    }

                } else {
                    // For "06" outside after-hours, the loan and ticket pay types and RB_After are
                    // disabled; GD items also lose RB_Share.
                    ShowEmergingStockView(true);

                    orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                    orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);

                    orderView.findViewById(R.id.RB_After).setEnabled(false);

                    if (stockItem.type.toUpperCase().equals("GD")) {
                        orderView.findViewById(R.id.RB_Share).setEnabled(false);
                    }
                }
            } else {
                priceSpinner.setVisibility(View.VISIBLE);
                // 1 when only the matching icon should show; the info button then replaces that
                // icon only when this stays 0 under matching.
                int onlyShowPriceGetter = 0;
                if (allowAfterHours) {
                    matchingIcon.setVisibility(View.GONE);
                    onlyShowPriceGetter = 0;
                } else if (!show_stock_msg() && accInfo.getSMFLAG()) {
                    matchingIcon.setVisibility(View.VISIBLE);
                    onlyShowPriceGetter = accInfo.isOpenStockMatching() ? 0 : 1;
                } else {
                    matchingIcon.setVisibility(View.GONE);
                    onlyShowPriceGetter = 0;
                }

                if (accInfo.isOpenStockMatching()) {
                    orderView.findViewById(R.id.layout_condition).setVisibility(View.VISIBLE);
                    orderView.findViewById(R.id.layout_type).setVisibility(View.VISIBLE);
                    if (onlyShowPriceGetter == 0) {
                        orderView.findViewById(R.id.ib_info).setVisibility(View.VISIBLE);
                        matchingIcon.setVisibility(View.GONE);
                    }
                }

                ShowEmergingStockView(true);
                orderView.findViewById(R.id.RB_After).setEnabled(true);
                orderView.findViewById(R.id.RB_PayLoan).setEnabled(true);
                orderView.findViewById(R.id.RB_PayTicket).setEnabled(true);

                orderView.findViewById(R.id.RB_Share).setEnabled(true);
            }

            // RB_After orders get the disabled fixed-price 定價 with tag #3; the loan flag passed as
            // true disables the limit buttons.
            if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).getCheckedRadioButtonId() == R.id.RB_After) {
                priceInput.setText("定價");
                priceInput.setTextColor(Color.WHITE);
                priceInput.setTag("#3");
                priceInput.setEnabled(false);

                onLoanVisibilityChanged(true);
                if (accInfo.isOpenStockMatching())
                    priceSpinner.setEnabled(false);
            } else {
                // With orderBox's switch off and the market-price radio checked, the existing 市價
                // text is kept; otherwise the formatted deal price is filled in.
                if (!orderBox.getSwitchStatu()) {
                    if (((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).isChecked()) {

                    } else {
                        priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.deal));
                    }

                } else {
                    priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.deal));
                }


                // When order setup enables index 1 on orderBox, the configured default price
                // replaces the deal price, and a default equal to MarketType.MarketPrice switches
                // to market mode. With the switch off and the market radio checked, the screen
                // instead returns to the limit radio with tag M1.
                if (orderSetupEnabled && orderBox.isEnable(1)) {
                    if (stockItem != null) {
                        String priceTemp = tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox);
                        if (!orderBox.getSwitchStatu()) {
                            if (!((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).isChecked()) {
                                if (priceTemp.equals(MarketType.MarketPrice)) {
                                    setOrderPriceType(1);
                                } else {
                                    priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, priceTemp));
                                }
                            } else {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_price_type1)).setChecked(true);
                                priceInput.setTag("M1");
                            }
                        } else {
                            if (((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).isChecked()) {
                                setOrderPriceType(1);
                            } else {
                                if (priceTemp.equals(MarketType.MarketPrice)) {
                                    setOrderPriceType(1);
                                } else {
                                    priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, priceTemp));
                                }
                            }
                        }
                    } else {
                        priceInput.setText("");
                    }
                } else {
                    // Without that setup, the price is the deal when it is nonempty and not "0",
                    // otherwise yClose under the same test, otherwise empty.
                    String price_tmp = "";
                    if (stockItem.deal != null && !stockItem.deal.equals("") && !stockItem.deal.equals("0")) {
                        price_tmp = stockItem.deal;
                    } else if (!(stockItem.yClose == null) && !stockItem.yClose.equals("") && !stockItem.yClose.equals("0")) {
                        price_tmp = stockItem.yClose;
                    }
                    priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price_tmp));
                }

                // This M1 tag is set even after a switch to market mode above; SetupPrePrice,
                // called next, restores M when the text contains 市價.
                priceInput.setTag("M1");
                priceInput.setTextColor(Color.WHITE);

                SetupPrePrice();

                // Removing before adding keeps priceWatcher registered once, since UpdateItemData
                // runs for each loaded stock.
                priceInput.removeTextChangedListener(priceWatcher);
                priceInput.addTextChangedListener(priceWatcher);
                if (stockItem.marketType != null && !stockItem.marketType.equals("06")) {

                    onLoanVisibilityChanged(false);
                    // The spinner is re-enabled for non-"06" stocks only outside market mode,
                    // where a picked price would not apply.
                    if (accInfo.isOpenStockMatching() && selectedIndex != 1) {
                        priceSpinner.setEnabled(true);
                        priceSpinner.setClickable(true);
                    }
                }
            }

            checkCurr();

            setupBestFiveView();

            // In after-hours mode an RB_After order resets the screen through onAfterSend and puts
            // the stock code back without focus.
            if (allowAfterHours) {
                if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).getCheckedRadioButtonId() == R.id.RB_After) {
                    String code = stockItem.code;
                    onAfterSend();

                    stockInput.setText(code);
                    stockInput.clearFocus();
                }
            }

            if (accInfo.isOpenStockMatching() && stockItem != null) {
                if (priceSpinner != null) {
                    // When isPriceLimitUnavailable is true, the limit radio is checked and market
                    // price stays selectable. Otherwise market price is allowed only for RB_Share
                    // and RB_After orders.
                    if (isPriceLimitUnavailable()) {
                        priceSpinner.setEnabled(true);
                        if (orderView != null && orderView.findViewById(R.id.s_rb_price_type1) != null)
                            ((RadioButton) orderView.findViewById(R.id.s_rb_price_type1)).setChecked(true);

                        setPriceType2Enabled(true);
                    } else {
                        if (selectedIndex != 1) {
                            priceSpinner.setEnabled(true);
                        }
                        if (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked() || ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                            setPriceType2Enabled(true);
                        } else {
                            setPriceType2Enabled(false);
                        }
                    }
                }
            }

            onTradeReset();

            // Re-applies the trade-type rules, such as ROD-only and the pay-type limits, for the
            // newly loaded stock.
            if (accInfo.isOpenStockMatching())
                onTradeTypeChanged(((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).getCheckedRadioButtonId());
        }
    }

    @Override
    public void buttonEventPriceAdd() {
        // Keyword prices are turned into numbers before stepping: 平盤 becomes yClose and 跌停
        // downPrice. 漲停 is passed as it is. boundaryMode 1 records the upward step, and
        // SetupPrePrice then re-derives the tag from the new text.
        String phyPrice = priceInput.getText().toString();// 取得當前價錢
        if (phyPrice.contains("平盤")) {
            phyPrice = stockItem.yClose;
        } else if (phyPrice.contains("跌停")) {
            phyPrice = stockItem.downPrice;
        }
        if (checkPriceStyle()) {
            boundaryMode = 1;
            priceInput.setText(adjustPriceToLimit(phyPrice, true));// 加
            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("M1");
            SetupPrePrice();
        }
    }

    @Override
    public void buttonEventPriceDec() {
        // Mirrors buttonEventPriceAdd downward: 平盤 becomes yClose, 漲停 becomes upPrice, and
        // boundaryMode is set to 2 before adjustPriceToLimit runs.
        String phyPrice = priceInput.getText().toString();// 取得當前價錢
        if (phyPrice.contains("平盤")) {
            phyPrice = stockItem.yClose;
        } else if (phyPrice.contains("漲停")) {
            phyPrice = stockItem.upPrice;
        }
        if (checkPriceStyle()) {
            boundaryMode = 2;
            priceInput.setText(adjustPriceToLimit(phyPrice, false));// 減
            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("M1");
            SetupPrePrice();
        }
    }

    @Override
    protected void onStockCodeInput(String ORCN) {
        if (orderView != null) {
            // Maps ORCN to a condition radio: "1" ROD, "2" IOC, "3" FOK, and any other value,
            // including empty, ROD. Each radio is null-checked in case the layout lacks it.
            if (ORCN.equals("1")) {
                if (orderView.findViewById(R.id.s_rb_rod) != null)
                    ((RadioButton) orderView.findViewById(R.id.s_rb_rod)).setChecked(true);
            } else if (ORCN.equals("2")) {
                if (orderView.findViewById(R.id.s_rb_ioc) != null)
                    ((RadioButton) orderView.findViewById(R.id.s_rb_ioc)).setChecked(true);
            } else if (ORCN.equals("3")) {
                if (orderView.findViewById(R.id.s_rb_fok) != null)
                    ((RadioButton) orderView.findViewById(R.id.s_rb_fok)).setChecked(true);
            } else {
                if (orderView.findViewById(R.id.s_rb_rod) != null)
                    ((RadioButton) orderView.findViewById(R.id.s_rb_rod)).setChecked(true);
            }
        }

    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        // The inflated so_order_v4 layout is not attached to the container; the host decides where
        // it goes.
        return inflater.inflate(R.layout.so_order_v4, container, false);
    }

    /**
     * Returns true in this class; the change-button handler consults it before looking up a code.
     */
    protected boolean isOrderAllowed() {
        return true;
    }

    protected boolean isSecuritiesTabEnabled() {
        return true;
    }

    public void enableLoanButton(boolean isEnabled) {
        // Shows or hides the matching icon's parent container; does nothing when initSmQueryView
        // could not find it.
        if (itemContainer != null) {
            itemContainer.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onBackgroundTap() {
        // Same lookup rule as the change button (code changed or no stock, 1 to 6 characters), but
        // changeRequested is set only after the input rule passes, and a code of the wrong length
        // skips the what = 7 message.
        if (codeChanged || !codeChanged && stockItem == null) {
            if (stockInput != null && stockInput.getText().toString().length() <= 6 && stockInput.getText().toString().length() >= 1) {

                if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(),
                        configProperties.getProperty("KEY_IN_RULE4"),
                        configProperties.getProperty("INPUT_RULE4"))) {
                    stockInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                    errorLayout.setVisibility(View.VISIBLE);
                    return;
                }

                changeRequested = true;
                CheckStockData(stockInput.getText().toString());
                codeChanged = false;
            }
        }

        if (stockInput != null) {
            CommonUtility.hiddenKeyboard(activity);
        }
    }

    @Override
    protected TradeInfo buildTradeInfo(View orderView) {
        // With matching open, market mode sends price M together with the visible text. The
        // condition maps ROD and no selection to empty, IOC to "2" and FOK to "1".
        TradeInfo info = super.buildTradeInfo(orderView);

        if (accInfo.isOpenStockMatching()) {
            if(selectedIndex == 1) {
                info.setPrice("M");
                info.setText_Price(priceInput.getText().toString().trim());
            }

            if (((RadioButton) orderView.findViewById(R.id.s_rb_rod)).isChecked()) {
                info.setORCN("");
            } else if (((RadioButton) orderView.findViewById(R.id.s_rb_ioc)).isChecked()) {
                info.setORCN("2");
            } else if (((RadioButton) orderView.findViewById(R.id.s_rb_fok)).isChecked()) {
                info.setORCN("1");
            } else {
                info.setORCN("");
            }
        }

        return info;
    }

    @Override
    protected void limitDown() {
        // With matching open, the price holds the keyword 跌停 with tag #1 in a fixed ARGB color,
        // leaving the number to be resolved later. Otherwise the superclass fills the price.
        if (accInfo.isOpenStockMatching()) {
            priceInput.setText("跌停");
            quantityInput.requestFocus();
            priceInput.setTextColor(0xff006600);
            priceInput.setTag("#1");
            showUpDownMessage();
        } else {
            super.limitDown();
        }
    }

    @Override
    protected void limitUp() {
        // Same as limitDown with keyword 漲停, tag #9 and red text.
        if (accInfo.isOpenStockMatching()) {
            priceInput.setText("漲停");
            quantityInput.requestFocus();
            priceInput.setTextColor(Color.RED);
            priceInput.setTag("#9");
            showUpDownMessage();
        } else {
            super.limitUp();
        }
    }

    @Override
    public void onSpinnerClosed() {
        // Restores the closed-state background and text color. The Theme-taking getDrawable
        // overload needs API 21, so older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            priceSpinner.setBackground(activity.getResources().getDrawable(R.drawable.order_get_price_spinner_selector, null));
        } else {
            priceSpinner.setBackground(activity.getResources().getDrawable(R.drawable.order_get_price_spinner_selector));
        }
        mGetPriceAdapter.setSpinnerTextViewColor(false);
    }

    @Override
    public void onSpinnerOpened() {
        // Switches to the open-state background and text color and hides the soft keyboard so it
        // does not cover the drop-down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            priceSpinner.setBackground(activity.getResources().getDrawable(R.drawable.order_get_price_spinner_selector2, null));
        } else {
            priceSpinner.setBackground(activity.getResources().getDrawable(R.drawable.order_get_price_spinner_selector2));
        }
        mGetPriceAdapter.setSpinnerTextViewColor(true);

        CommonUtility.hiddenKeyboard(activity);
    }

    @Override
    protected View inflateActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.actionbar_trade_order_v2, container, false);
    }

    @Override
    protected void onLoanVisibilityChanged(boolean isLoanVisible) {
        // Despite its parameter name, true disables and unbinds all three price buttons. false
        // binds them only when a stock is loaded; with no stock the buttons are disabled as well.
        Button btn_limit_up = (Button) orderView.findViewById(R.id.btn_limit_up);
        Button btn_limit_down = (Button) orderView.findViewById(R.id.btn_limit_down);
        Button btn_current_price = (Button) orderView.findViewById(R.id.btn_current_price);
        if (!isLoanVisible && stockItem != null) {

            if (btn_limit_up != null) {
                btn_limit_up.setEnabled(true);

                // In after-hours mode the limit buttons are enabled and then immediately disabled
                // and unbound, because limit prices do not apply to the fixed-price flow.
                if (allowAfterHours) {
                    btn_limit_up.setOnClickListener(null);
                    btn_limit_up.setEnabled(false);
                } else {
                    btn_limit_up.setOnClickListener(price_orderUP);
                }
            }

            if (btn_limit_down != null) {
                btn_limit_down.setEnabled(true);

                if (allowAfterHours) {
                    btn_limit_down.setOnClickListener(null);
                    btn_limit_down.setEnabled(false);
                } else {
                    btn_limit_down.setOnClickListener(price_orderDN);
                }

            }

            if (btn_current_price != null) {
                // The current-price button is bound only when it has no click listener yet, so
                // repeated calls keep a single binding. hasOnClickListeners needs API 15.
                if (!btn_current_price.hasOnClickListeners()) {
                    btn_current_price.setEnabled(true);

                    btn_current_price.setOnClickListener(onGetCurrentPriceClickListener);
                }
            }

        } else {
            if (btn_limit_up != null) {
                btn_limit_up.setOnClickListener(null);
                btn_limit_up.setEnabled(false);
            }
            if (btn_limit_down != null) {
                btn_limit_down.setOnClickListener(null);
                btn_limit_down.setEnabled(false);
            }
            if (btn_current_price != null) {
                btn_current_price.setOnClickListener(null);
                btn_current_price.setEnabled(false);
            }
        }
    }



    @Override
    public void setBest5View() {

        // Configures the best-five view for the order page, with stage mode 2, not virtual, and
        // text sizes scaled to screen width. The click handlers attached below copy a clicked
        // quote into the price field.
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
            public void clickSell(STKItem item, int btnNum, String p) {
                // A click counts only for a price that is not null, empty or "--", and only in
                // after-hours mode or when RB_After exists and is unchecked.
                if (p != null && !p.equals("") && !p.equals("--") && (allowAfterHours || (orderView.findViewById(R.id.RB_After) != null && ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked() == false))) {
                    // In market mode a clicked price is ignored, since the 市價 text must not be
                    // replaced.
                    if (selectedIndex == 1) {
                        return;
                    }

                    String price = p;
                    // Button 0 runs the price through formatPriceCheckMarketPrice for the sell
                    // side; other buttons use the raw quote.
                    if (btnNum == 0) {
                        price = FinanceFormat.formatPriceCheckMarketPrice(item, p, "sell");
                    }

                    // Proceeds only when the formatted price is nonempty and has no 市價 text, and
                    // the raw quote is not "0". The raw quote p, not the formatted one, is then
                    // written into the field with tag M1.
                    if (!TextUtils.isEmpty(price) && !price.contains("市價") && (price.contains("市價") || !p.equals("0"))) {
                        if (accInfo.isOpenStockMatching()) {
                            priceSpinner.setSelection(0);
                        }

                        // When orderBox enables index 2, touch mode 2 selects the clicked side
                        // (sell here) and mode 3 selects the opposite side, each with its
                        // background color.
                        if (orderSetupEnabled && orderBox.isEnable(2)) {
                            if (orderBox.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                            } else if (orderBox.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                            }
                        }

                        if (price != null && price.contains("市價")) {
                            ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setChecked(true);
                            priceInput.setText(price);
                            priceInput.setTag("M");
                            priceInput.setTextColor(Color.WHITE);
                        } else {
                            priceInput.setText(p);
                            priceInput.setTag("M1");
                            priceInput.setTextColor(Color.WHITE);
                        }

                        // Outside RTYPE mode, a clicked quote turns an RB_After order back into a
                        // normal one.
                        if (!isRTYPE() && ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                            ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                        }

                        // Puts the cursor after the copied price so editing continues at its end.
                        priceInput.setSelection(priceInput.getText().length());

                    }
                }
            }

            @Override
            public void clickBuy(STKItem item, int btnNum, String p) {
                // Mirror of clickSell for the buy column. Button 0 is formatted for the buy side,
                // and touch mode 2 selects buy while mode 3 selects sell.
                if (p != null && !p.equals("") && !p.equals("--") && (allowAfterHours || (orderView.findViewById(R.id.RB_After) != null && ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked() == false))) {
                    if (selectedIndex == 1) {
                        return;
                    }
                    String price = p;
                    if (btnNum == 0) {
                        price = FinanceFormat.formatPriceCheckMarketPrice(item, p, "buy");
                    }
                    if (!TextUtils.isEmpty(price) && !price.contains("市價") && (price.contains("市價") || !p.equals("0"))) {
                        if (accInfo.isOpenStockMatching()) {
                            priceSpinner.setSelection(0);
                        }

                        if (orderSetupEnabled && orderBox.isEnable(2)) {
                            if (orderBox.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                            } else if (orderBox.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                            }
                        }

                        if (price != null && price.contains("市價")) {
                            ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setChecked(true);
                            priceInput.setText(price);
                            priceInput.setTag("M");
                            priceInput.setTextColor(Color.WHITE);
                        } else {
                            priceInput.setText(p);
                            priceInput.setTag("M1");
                            priceInput.setTextColor(Color.WHITE);
                        }

                        if (!isRTYPE() && ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                            ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                        }

                        priceInput.setSelection(priceInput.getText().length());

                    }
                }
            }

        });

    }

    @Override
    protected void onTradeTypeChanged(int checkedId) {
        // RB_Share and RB_After allow ROD only. RB_After disables the spinner and enables all pay
        // types; RB_Share keeps the spinner enabled, disables loan and ticket pay types and checks
        // pay-all.
        if (checkedId == R.id.RB_Share || checkedId == R.id.RB_After) {
            setRodConditionOnly(true);
            if (priceSpinner != null && checkedId == R.id.RB_After) {
                priceSpinner.setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(true);
                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(true);
                ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setEnabled(true);
            } else if (priceSpinner != null && checkedId == R.id.RB_Share) {

                if (isPriceLimitUnavailable()) {
                    priceSpinner.setEnabled(true);
                } else {
                    priceSpinner.setEnabled(true);
                }

                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            }
            ((RadioButton) orderView.findViewById(R.id.s_rb_price_type1)).setChecked(true);
            // Both RB_Share and RB_After allow market price. When matching is open, the
            // s_rb_price_type1 check above fires priceTypeListener if that radio was not already
            // checked, which resets selectedIndex to 0 before the market-mode test below.
            setPriceType2Enabled(true);
        } else {
            // Other trade types re-enable every condition and pay type. Market price is allowed
            // only when isPriceLimitUnavailable is true, and the spinner is enabled then or
            // whenever the screen is not in market mode.
            setRodConditionOnly(false);
            ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(true);
            ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(true);
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setEnabled(true);

            if (isPriceLimitUnavailable()) {
                setPriceType2Enabled(true);
            } else {
                setPriceType2Enabled(false);
            }
            if (priceSpinner != null) {
                if (isPriceLimitUnavailable()) {
                    priceSpinner.setEnabled(true);
                } else if (selectedIndex != 1) {
                    priceSpinner.setEnabled(true);
                }
            }
        }

        //市價時委託價格不能修改
        if (selectedIndex == 1) {
            ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
            ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
            // Market mode locks the price to the 市價 text with tag M and the market radio checked,
            // with the ± buttons disabled.
            setPriceText(true, new StringBuffer("市價"));
            priceInput.setTag("M");
            if (orderView != null && orderView.findViewById(R.id.s_rb_price_type2) != null)
                ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setChecked(true);
        } else {
            // In limit mode RB_After gets the disabled fixed-price 定價 with tag #3; other trade
            // types re-enable the ± buttons.
            if (checkedId == R.id.RB_After) {
                priceInput.setText("定價");
                priceInput.setTextColor(Color.WHITE);
                priceInput.setTag("#3");
                priceInput.setEnabled(false);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
            } else {
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
            }
        }

        // Market type "06" disables the spinner last, overriding whatever the branches above
        // enabled.
        if (priceSpinner != null && stockItem != null && "06".equals(stockItem.marketType)) {
            priceSpinner.setEnabled(false);
        }
    }

}
