package com.drateto.trade.order;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;

import java.math.BigDecimal;

/**
 * 零股交易
 */
public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener{

    protected SharePreferenceManager preferenceManager;
    protected SO_Setup setup;
    protected TextView unitLabel;
    protected TextView limitLabel;
    protected ImageView changeButton;
    protected CustomGetPriceSpinner priceSpinner;
    protected TextView loanInfoView;
    private GetPriceSpinnerAdapter mGetPriceAdapter;


    //以下判斷StockData
    protected StockEditText stockCodeInput;
    protected boolean clearedState = false;
    protected boolean changeClicked = false;
    protected boolean showStockAlert = false;
    protected boolean marginEnabled = false;
    public boolean isSY = false;
    private String[] menu = new String[]{"現價", "漲停", "平盤", "跌停"};
    protected TextView alertLabel;

    // 將漲停/跌停/平盤字樣轉為價格，數字價格則依 boundaryMode 限制在漲跌停範圍內
    protected String resolveLimitPrice(String price, boolean isSell){
        // Null stockItem or empty price returns the input unchanged, with no clamping and no UI
        // change.
        if (stockItem == null || TextUtils.isEmpty(price)) return price;

        // Any price text containing one of the three limit words takes this branch and never
        // reaches the numeric clamp below.
        if (price.contains("漲停") || price.contains("跌停") || price.contains("平盤")){
            // In boundaryMode 0 a limit word resolves to an empty price, and the input field's
            // color and enabled state are left untouched.
            if (boundaryMode == 0) {
                return "";
            }
            // Any boundaryMode other than 0, 1 or 2 returns the original text with the limit word
            // still in it, but the input is still reset to white and enabled below.
            if (boundaryMode == 1 || boundaryMode == 2) {
                if (price.contains("漲停")){
                    price = stockItem.upPrice;
                }else if (price.contains("跌停")){
                    price = stockItem.downPrice;
                }else if (price.contains("平盤")) {
                    // Both branches pick yClose, so the oddIntraDeal test has no effect on the
                    // result. oddIntraDeal must not be null here, or equals throws.
                    if (stockItem.oddIntraDeal.equals("0") || stockItem.oddIntraDeal.equals("")){
                        price = stockItem.yClose;
                    }else{
                        price = stockItem.yClose;
                    }
                }
            }
            priceInput.setTextColor(Color.WHITE);
            priceInput.setEnabled(true);
            return price;
        }

        if (hasPriceLimit(stockItem)){
            // Up, down and the typed price are parsed as BigDecimal, so a non-numeric upPrice,
            // downPrice or price throws NumberFormatException here; only the limit words are
            // screened out above.
            BigDecimal up = new BigDecimal(stockItem.upPrice);
            BigDecimal down = new BigDecimal(stockItem.downPrice);
            BigDecimal current = new BigDecimal(price);

            // boundaryMode 1 clamps a price equal to the up limit, or anything above it, to the
            // formatted up price, and clamps only prices strictly below down. With up 10.5 and
            // down 8.6, 10.5 and 11 both return the formatted 10.5, 8.5 returns 8.6, and 8.6
            // itself falls through to calculatorPirce.
            if (boundaryMode == 1) {
                if (current.compareTo(up) >= 0) {
                    return FinanceFormat.formatPrice(stockItem.marketType, stockItem.upPrice);
                } else if (current.compareTo(down) < 0) {
                    return FinanceFormat.formatPrice(stockItem.marketType, stockItem.downPrice);
                }
            } else if (boundaryMode == 2) {
                if (current.compareTo(up) > 0) {
                    return FinanceFormat.formatPrice(stockItem.marketType, stockItem.upPrice);
                } else if (current.compareTo(down) <= 0) {
                    return FinanceFormat.formatPrice(stockItem.marketType, stockItem.downPrice);
                }
            }
        }

        // Reached for prices inside the limits, for every price when hasPriceLimit is false, and
        // for every boundaryMode other than 1 or 2.
        String price3 = calculatorPirce(price, isSell);
        return price3;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        changeClicked = false;
        if (requestCode == 100 && data != null) {
            spareNames = data.getStringArrayExtra("sodata");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oddLot = true;

        setup = SO_Setup.getInstance();
        setup.setPID(CommonInfo.prodID);
        setup.init();


        // Must run before the arguments are read, because later setup in onCreateView reads the
        // account state loaded here.
        userInfo = loadAccountInfo(defaultVisible , 0);

        Bundle args = getArguments();
        if (args != null) {
            // ODDDATA takes priority. SYDATA is read only when ODDDATA is absent, and only that
            // path sets isSY.
            spareNames = args.getStringArray("ODDDATA");
            if (spareNames == null) {
                spareNames = args.getStringArray("SYDATA");
                if (spareNames != null) {
                    isSY = true;
                }
            }
            // spareFlag0 records whether a preset stock list arrived. Without arguments it keeps
            // its inherited value.
            spareFlag0 = spareNames != null;
        }

        // Removes a leftover registration so the same observer is not notified twice after the
        // fragment is recreated.
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        // On a fresh start the restore fields are cleared. On recreation the saved code, price and
        // volume come back, and pendingFlag asks onStart to request the stock again.
        if (savedInstanceState == null){
            spareFlag1 = false;
            spareText4 = "";
        }else {
            spareText = savedInstanceState.getString("IDCODE");
            spareText4 = spareText;
            spareFlag1 = true;
            pendingFlag = true;
            spareText2 = savedInstanceState.getString("oldPrice");
            spareText3 = savedInstanceState.getString("oldVol");
        }

        tickRowLimit = 5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        preferenceManager = new SharePreferenceManager(getContext());
        preferenceManager.loadPreference();
        if(!preferenceManager.getBoolean("KNOW_AFTER", false)){
            showCostExplanationDialog(ACCInfo.getMessage("COST_EXPLANATION_TITLE"),
                    ACCInfo.getMessage("COST_EXPLANATION"),
                    ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"),false);
        }

        setTabPreference("證券");
        showStockOrderBtn();

        stockNameView = orderView.findViewById(R.id.StockNameTextView);

        initView();
        setBest5View();
        initPriceView();

        //標題
        TextView titledata = (TextView) actionBarView.findViewById(R.id.tv_function_title);
        titledata.setText(ACCInfo.getMessage("ODDLOT_TRADE"));

        //code change
        changeButton = (ImageView) orderView.findViewById(R.id.But_Change);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeClicked = true;
                // Looks the code up only when it is 1 to 6 characters long and either the input
                // was cleared or no stock is loaded yet. Anything else sends message 7 with an
                // empty payload instead.
                if ((clearedState || (!clearedState && stockItem == null))
                        && stockCodeInput != null
                        && stockCodeInput.getText().toString().length() <= 6
                        && stockCodeInput.getText().toString().length() >= 1) {


                    // Input that breaks KEY_IN_RULE4 is colored and the alert is shown. Returning
                    // here also skips the keyboard hide at the end.
                    if (!((IFunction) activity).checkInputWord(stockCodeInput.getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE4"), configProperties.getProperty("INPUT_RULE4"))) {
                        stockCodeInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                        alertLabel.setVisibility(View.VISIBLE);
                        return;
                    }

                    CheckStockData(stockCodeInput.getText().toString());
                    // Reset only after a lookup is started, so a rejected code keeps the cleared
                    // state for the next tap.
                    clearedState = false;
                } else {
                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = "";
                    messageHandler.sendMessage(msg);
                }
                if (stockCodeInput != null) {
                    CommonUtility.hiddenKeyboard(activity);
                }
            }
        });

        //價格輸入
        priceInput = orderView.findViewById(R.id.ET_Price);
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(isCancelOrder()) return;
                if (!hasFocus) {
                    if (!validatePriceRange(priceInput.getText())) {
                        return;
                    }
                }
            }
        });

        priceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // A price that is not a number, such as a limit word, is cleared on the first
                    // touch. The tag goes back to M1 and the spinner to its first entry, so the
                    // user can type a number.
                    Float.valueOf(priceInput.getText().toString());
                } catch (Exception e) {
                    priceInput.setText("");
                    priceInput.setTextColor(Color.WHITE);
                    priceInput.setTag("M1");
                    priceSpinner.setSelection(0);

                }

                // Returning false lets the normal touch handling go on, so the field still gets
                // focus and the cursor.
                return false;
            }
        });


        if (orderBox != null) {
            if (orderBox.isEnableResult3(0)) {
                // Only checkMarginType results 1 to 3 change the flags. Other values leave SMFLAG
                // and marginEnabled as they were.
                int type = checkMarginType();
                if (type == 1) {
                    accInfo.setSMFLAG(true);
                    marginEnabled = false;
                } else if (type == 2) {
                    accInfo.setSMFLAG(false);
                    marginEnabled = false;
                } else if (type == 3) {
                    accInfo.setSMFLAG(false);
                    marginEnabled = true;
                }
            }
        }


        ImageView icon = (ImageView) orderView.findViewById(R.id.ib_info);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCostExplanationDialog(ACCInfo.getMessage("COST_EXPLANATION_TITLE"),
                        ACCInfo.getMessage("COST_EXPLANATION"),
                        ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"),true);
            }
        });

        LinearLayout explanationBar = (LinearLayout) orderView.findViewById(R.id.costexplanation_layout);
        explanationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCostExplanationDialog(ACCInfo.getMessage("COST_EXPLANATION_TITLE"),
                        ACCInfo.getMessage("COST_EXPLANATION"),
                        ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"),true);
            }
        });


        priceSpinner = orderView.findViewById(R.id.Btn_GetPrice);
        setupBestFiveView();

        ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
                .setOnCheckedChangeListener(sideCheckListener);

        loanInfoView = orderView.findViewById(R.id.TV_Loan);

        dayTradeTextView = orderView.findViewById(R.id.TV_DATTRADE);

        quantityInput = orderView.findViewById(R.id.ET_VOL);    // 數量

        unitLabel = orderView.findViewById(R.id.TV_Unit);

        limitLabel = orderView.findViewById(R.id.TV_Comment);
        if (stockItem != null && stockItem.unit != null) {
            // Shows the unit minus one as the upper limit, so a unit of 1000 shows "上限999".
            // parseInt throws if unit is not an integer.
            limitLabel.setText("上限" + (Integer.parseInt(stockItem.unit)-1 ));
            unitLabel.setText("單位:" + "股");
        }

        ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
                .setOnCheckedChangeListener(stockPriceListener);

        if (stockItem != null) {
            // The listener is added after the initial text is set, so filling in the odd-lot deal
            // price does not fire priceWatcher.
            priceInput.setText(stockItem.oddIntraDeal); //update price input
            priceSpinner.setSelection(0);    //現價
            priceInput.addTextChangedListener(priceWatcher);
        }

        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(isCancelOrder()) return false;
                if (!validatePriceRange(priceInput.getText())) {
                    return false;
                }
                return false;
            }
        });


        ButtonListener buttonListener = new ButtonListener();
        ((ImageButton) orderView.findViewById(R.id.Price_In)).setOnTouchListener(buttonListener);
        ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setOnTouchListener(buttonListener);

        LinearLayout background = (LinearLayout) orderView.findViewById(R.id.scroll_view_layout);
        background.setTag("background");
        background.setOnTouchListener(buttonListener);

        // With order setup on and a preset stock list, the default buy/sell side is applied only
        // when no stock is loaded yet, so a passed-in stock keeps its side.
        if (orderSetupEnabled) {
            if (spareNames == null) {
                SetupDefBS(accInfo.getBSMODE());
            } else {
                if (stockItem == null) {
                    SetupDefBS(accInfo.getBSMODE());
                }
            }
        } else {
            SetupDefBS(accInfo.getBSMODE());
        }

        initFirstSellCheckBox();

        // Market type 06 only turns off clicking here. The adapter setup further down enables the
        // spinner again in every case.
        if (stockItem != null && stockItem.marketType != null && !stockItem.marketType.equals("06")) {
            priceSpinner.setEnabled(true);
            priceSpinner.setClickable(true);
        } else {
            priceSpinner.setClickable(false);
        }

        if (showStockAlert) {
            ShowStockAlert();
        }

        ((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(buttonListener);
        ((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(buttonListener);

        SetupOSSData();

        if (spareNames != null && !TextUtils.isEmpty(spareNames[0])) {
            // Strips the odd-lot suffix before the lookup. The pattern is a regular expression, so
            // the dot matches any character before OD.
            CheckStockData(spareNames[0].replaceAll(".OD", ""));
        } else if (accInfo.isSTOCK_ORDER_BUTTONS() && !TextUtils.isEmpty(spareText)) {
            CheckStockData(spareText);
        }

        setStockInputView();


        // Looked up again because setupBestFiveView runs in between. The adapter and listeners
        // below are bound to this reference.
        priceSpinner = (CustomGetPriceSpinner) orderView.findViewById(R.id.Btn_GetPrice);

        // A broker-defined name list wins. Otherwise SOLIMIT 1 offers only the limit that fits the
        // side checked right now, and SOLIMIT 2 offers only 現價.
        if(tpParameters.getSOPRICEFLAG_NAME()!=null){
            menu = tpParameters.getSOPRICEFLAG_NAME();
        }else if((TPParameters.getInstance()).getSOLIMIT() == 1){

            if(((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).getCheckedRadioButtonId() == R.id.s_rb_buy){
                menu = new String[]{"現價", "漲停"};
            }else{
                menu = new String[]{"現價", "跌停"};
            }
        }else if((TPParameters.getInstance()).getSOLIMIT() == 2){
            menu = new String[]{"現價"};
        }

        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.order_get_price_spinner_item, R.id.text1, menu);
        adapter.setDropDownViewResource(R.layout.order_get_price_spinner_dropdown_item);
        mGetPriceAdapter = new GetPriceSpinnerAdapter(
                adapter, R.layout.order_get_price_spinner_item, activity);
        priceSpinner.setAdapter(mGetPriceAdapter);
        priceSpinner.setOnItemSelectedListener(getPriceListener);
        priceSpinner.setSpinnerEventsListener(this);
        priceSpinner.setEnabled(true);
        priceSpinner.setClickable(true);
        // Runs once after the first layout, when the height is known, and moves the dropdown down
        // by the spinner's own height. Removing the listener keeps the offset from growing on each
        // later layout.
        priceSpinner.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        priceSpinner.setDropDownVerticalOffset(priceSpinner.getDropDownVerticalOffset() + priceSpinner.getHeight());
                        // The removal method was renamed in API 16, so older devices need the
                        // deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            priceSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            priceSpinner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });


        orderView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);
        orderView.findViewById(R.id.layout_type).setVisibility(View.VISIBLE);

        if (spareNames == null) {
            quantityInput.setSelection(quantityInput.getText().length());
        }
        
        refreshLayout();

        ((RadioGroup) orderView.findViewById(R.id.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(50);
        ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setTextColor(Color.parseColor("#1AFFFFFF"));

        return orderView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so losing focus while the view is torn down does not run the price range check
        // on views being destroyed.
        priceInput.setOnFocusChangeListener(null);
        if (stockCodeInput != null) {
            CommonUtility.hiddenKeyboard(activity, stockCodeInput);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // 若為跌停填充綠色字體
        if (priceInput != null && priceInput.getText().length() > 0) {
            String price = priceInput.getText().toString();
            if (price.contains("跌停")) {
                priceInput.setTextColor(Color.parseColor("#006600"));
                priceInput.setTag("#1");
            } else if (price.contains("平盤")) {
                priceInput.setTextColor(Color.WHITE);
                priceInput.setTag("#5");
            } else if (price.contains("漲停")) {
                priceInput.setTextColor(Color.RED);
                priceInput.setTag("#9");
            } else {
                priceInput.setEnabled(true);
                priceInput.setTextColor(Color.WHITE);
                priceInput.setTag("M1");
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stockCodeInput != null) {
            if (stockCodeInput.getTag() != null) {
                // Saves the stock code from the tag, not from the typed text. onCreate reads it
                // back as IDCODE.
                outState.putString("IDCODE", stockCodeInput.getTag().toString());
            }
        }
        // save price & vol
        if (priceInput != null) {
            spareText2 = priceInput.getText().toString();
            outState.putString("oldPrice", spareText2);
        }
        if (quantityInput != null) {
            spareText3 = quantityInput.getText().toString();
            outState.putString("oldVol", spareText3);
        }
    }

    @Override
    public void onSpinnerClosed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            priceSpinner.setBackground(activity.getResources().getDrawable(R.drawable.order_get_price_spinner_selector,null));
        } else {
            priceSpinner.setBackground(activity.getResources().getDrawable(R.drawable.order_get_price_spinner_selector));
        }
        mGetPriceAdapter.setSpinnerTextViewColor(false);
    }

    @Override
    public void onSpinnerOpened() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            priceSpinner.setBackground(activity.getResources().getDrawable(R.drawable.order_get_price_spinner_selector2,null));
        } else {
            priceSpinner.setBackground(activity.getResources().getDrawable(R.drawable.order_get_price_spinner_selector2));
        }
        mGetPriceAdapter.setSpinnerTextViewColor(true);

        CommonUtility.hiddenKeyboard(activity);
    }



    @Override
    public void onStart() {
        super.onStart();
        // Sent in onStart rather than onCreate so that a request restored from saved state goes
        // out once the fragment is starting. The flag is cleared so it goes out only once.
        if(pendingFlag) {
            unsetValue = PublishTelegram.getInstance().send(
                    "S",
                    FunctionTelegram.getInstance().getSTKFull(spareText),
                    this
            );
            pendingFlag = false;
        }
    }

    protected void orderPush() {
        if (stockItem != null) {
            // Subscribes to both the board-lot code and its .OD odd-lot code for the same stock.
            PushStock(stockItem.code);
            PushStock(stockItem.code + ".OD");
        }
    }

    @Override
    protected View inflateActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.actionbar_trade_order_v2, container, false);
    }


    // 將 TV_Data2 文字標示為紅色
    protected void showEtfLimitWarning() {
        ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
        TextView functionText = (TextView) headerView.findViewById(R.id.TV_Data2);
        functionText.setTextColor(Color.RED);
    }

    @Override
    public void pushStockData(STKItem aStock) {
        // Merges the pushed fields into the current item before the tick rows are drawn from its
        // odd-lot ticks. The UI refresh then goes through message 0 on the handler.
        STKItemUtility.updateItem(stockItem, aStock);
        updateTickRows(stockItem.oddIntraTick);
        messageHandler.sendEmptyMessage(0);

    }

}
