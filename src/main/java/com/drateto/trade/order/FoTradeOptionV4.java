/*
 * Runs the option order screen: it builds the layout, wires the price, quantity, mode and
 * order-condition controls, and keeps the price field in step with quote data. onTickRow takes a
 * row of preset values and picks single or two-leg mode (signedPriceMode) from it, then requests
 * option and quote data; UpdateItemData and setOptionDateView fill the fields once stockItem or a
 * strategy result arrives. The price step buttons go through checkPriceStyle and then
 * measurePrice, which steps or snaps a price using TickInfoUtil tick ranges and BigDecimal
 * arithmetic; isPriceInRange uses the same remainder test on typed prices. saveInputState keeps
 * field text and flags before account pages open, so onCreateView skips reloading and cleanView
 * can restore the two-leg view.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.finance.chart.widget.SegmentedRadioGroup;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.UICalculator;

import java.math.BigDecimal;

/**
 * No fields are declared here, so every field it reads or writes (priceInput, stockItem,
 * signedPriceMode, pendingPriceStep and the rest) is inherited through FoTradeOptionV2, and the
 * parent's lifecycle decides when these overrides run.
 */
public class FoTradeOptionV4 extends FoTradeOptionV2 implements ICallback {

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        // Passing false keeps the inflated view detached from container; it is returned for the
        // caller to place.
        return inflater.inflate(R.layout.fo_order_option_v4, container, false);
    }

    @Override
    protected View inflateActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.actionbar_trade_order_v2, container, false);
    }

    /**
     * Called from each account button before navigating away. It copies field text into the saved*
     * fields; the two-leg fields are copied only in signedPriceMode, so in single mode the
     * saved*1/saved*2 values keep whatever they held before. spareFlag1 = true makes onCreateView
     * skip getOptionFile(0), and needReload = true lets cleanView call restoreMultiView.
     */
    protected void saveInputState() {
        if (idInputView!= null) {
            savedIdText = idInputView.getText().toString();
            // The tag is optional; when it is null, savedIdTag keeps its earlier value.
            if (idInputView.getTag() != null) {
                savedIdTag = idInputView.getTag().toString();
            }
        }
        savedPrice = priceInput.getText().toString();
        savedStPrice = priceView2.getText().toString();
        savedMonth = dateView.getText().toString();
        savedOrcnState = getOrcnIndex();
        restoredIdCode = spareText4;

        if (signedPriceMode) {
            savedStPrice1 = stPriceView1.getText().toString();
            savedStPrice2 = stPriceView2.getText().toString();
            savedMonth1 = dateView1.getText().toString();
            savedMonth2 = dateView2.getText().toString();
            savedCp1 = cpView1.getText().toString();
            savedCp2 = cpView2.getText().toString();
            savedBs1 = bsView1.getText().toString();
            savedBs2 = bsView2.getText().toString();
        }
        spareFlag1 = true;
        needReload = true;
    }

    @Override
    protected void onTickRow(String[] tickRow) {
        // Dropping stockItem makes UpdateItemData do nothing until a new quote sets it again. The
        // row is cloned so later writes to the caller's array do not change spareNames. The row
        // must have at least 11 entries, since index 10 and index 3 are read.
        clearViewData();
        stockItem = null;
        spareNames = tickRow.clone();
        spareFlag0 = true;
        spareFlag5 = true;
        quantityInput.setText(spareNames[10]);
        // hasObserver is checked first, so removeObserver is only called for a registered
        // observer.
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        // A non-empty entry at index 3 selects the two-leg mode button; an empty one selects
        // single mode. The same rule is used in onCreateView.
        if (!spareNames[3].equals("")) {
            signedPriceMode = true;
            final RadioGroup mpRg = (RadioGroup) this.orderView.findViewById(R.id.o_rg_mode);
            mpRg.check(R.id.o_rb_mult);
        }
        else {
            signedPriceMode = false;
            final RadioGroup mpRg = (RadioGroup) this.orderView.findViewById(R.id.o_rg_mode);
            mpRg.check(R.id.o_rb_single);
        }
        // A getFO value of 1 disables the two-leg button; nothing here enables it again for other
        // values.
        foFlag = tpParameters.getFO();
        if (foFlag == 1) {
            this.orderView.findViewById(R.id.o_rb_mult).setEnabled(false);
        }
        getOptionFile(0);
        // spareNames has just been set to a clone, so this condition holds and doDataID runs on
        // every call.
        if (spareNames != null || !TextUtils.isEmpty(targetIdCode)) {
            doDataID();
        }
        if (spareFlag0) {
            doData();
        }
        // Requests quote data for the current id; its arrival is what sets stockItem for
        // UpdateItemData.
        getStkData(getIdCode());
    }

    @Override
    protected void UpdateItemData() {
        if (stockItem != null) {
            priceInput.setText(stockItem.deal);
            if (orderSetupEnabled) {
                if (stockItem != null) {
                    // Same view id as the priceInput field assigned in onCreateView, so these
                    // writes reach the same widget.
                    final EditText priceInput = this.orderView.findViewById(R.id.ET_Price);
                    priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));
                }
                else{
                    final EditText priceInput = this.orderView.findViewById(R.id.ET_Price);
                    priceInput.setText("");
                }
            }
            else {
                final EditText priceInput = this.orderView.findViewById(R.id.ET_Price);
                priceInput.setText(stockItem.deal);
            }

            // The five-price value is used once: it is cleared right after being applied, so the
            // next update does not apply it again.
            if (tpParameters.getFivePrice() != null && !tpParameters.getFivePrice().equals("")) {
                priceInput.setText(tpParameters.getFivePrice());
                tpParameters.setFivePrice("");
            }
            // Two-leg mode forces the IOC condition, and the spread price is only filled once the
            // second leg's quote (secondStockItem) is loaded.
            if (signedPriceMode) {
                orcnGroup.check(R.id.o_rb_ioc);
                if (secondStockItem != null) {
                    setMultiPrice();
                }
            }
            checkCurr();
            setupBestFiveView();

            this.SetupPrePrice();
            setOptionCallPut(stockItem);
            refreshPriceButtons(false);

            // priceType 0 is a typed limit price; types 1 and 2 are set by getPrice for market
            // orders, and their label replaces the number.
            boolean bNoPrice = priceType == 0 ? true : false;
            if (bNoPrice == false) {
                priceInput.setText(getPriceTypeName());
            }
            // Any earlier registration is removed first, so repeated updates keep a single listener
            // on the same field.
            priceInput.removeTextChangedListener(priceWatcher);
            priceInput.addTextChangedListener(priceWatcher);
        }
    }

    @Override
    protected void cleanView() {
        priceInput.setText("");
        if(signedPriceMode == true){
            this.resetTextView(dateView1);
            this.resetTextView(stPriceView1);
            this.resetTextView(cpView1);
            this.resetTextView(bsView1);
            this.resetTextView(dateView2);
            this.resetTextView(stPriceView2);
            this.resetTextView(cpView2);
            this.resetTextView(bsView2);
            multiPriceView.clearUpData();
        }
        else {
            this.resetTextView(dateView);
            this.resetTextView(priceView2);
            this.resetTextView(cpView);
            // The listener is removed around clearCheck so clearing the selection does not fire
            // bsChangeListener; it is attached again right after.
            this.bsGroup.setOnCheckedChangeListener(null);
            this.bsGroup.clearCheck();
            this.bsGroup.setOnCheckedChangeListener(bsChangeListener);
        }
        this.orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
        resetDefaultTick();
        priceDetailAdapter.notifyDataSetChanged();
        resetBestFiveView();
        // needReload is set by saveInputState, so restoreMultiView only runs after a trip to an
        // account page while in two-leg mode.
        if (needReload && signedPriceMode)
            restoreMultiView();
    }

    @Override
    protected void setOptionDateView(StrategyResult mStrategyResult) {
        if (mStrategyResult == null)
            cleanView();
        else {
            priceType = 0;
            onPriceTypeSelected(0);
            priceInput.setEnabled(true);
            if (signedPriceMode == true) { // 多單
                dateView1.setText(mStrategyResult.StrDate1);
                stPriceView1.setText(mStrategyResult.StrPrice1);

                if (mStrategyResult.CP1) { // Call
                    cpView1.setText(getString(R.string.option_text_call));
                    cpView1.setTag("C");
                    cpView1.setTextColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
                }
                else {
                    cpView1.setText(getString(R.string.option_text_put));
                    cpView1.setTag("P");
                    cpView1.setTextColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
                }

                if (mStrategyResult.BS1) { // Buy
                    bsView1.setText(activity.getResources().getString(R.string.option_text_buy));
                    bsView1.setTextColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
                    orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
                }
                else {
                    bsView1.setText(activity.getResources().getString(R.string.option_text_sell));
                    bsView1.setTextColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
                    orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
                }

                dateView2.setText(mStrategyResult.StrDate2);
                stPriceView2.setText(mStrategyResult.StrPrice2);

                if (mStrategyResult.CP2) { // Call
                    cpView2.setText(getString(R.string.option_text_call));
                    cpView2.setTextColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
                    cpView2.setTag("C");
                }
                else {
                    cpView2.setText(getString(R.string.option_text_put));
                    cpView2.setTag("P");
                    cpView2.setTextColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
                }

                // The background was already set from leg 1; this block sets it again, so the
                // final background follows leg 2's buy/sell side.
                if (mStrategyResult.BS2) { // Buy
                    bsView2.setText(activity.getResources().getString(R.string.option_text_buy));
                    bsView2.setTextColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
                    orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
                }
                else {
                    bsView2.setText(activity.getResources().getString(R.string.option_text_sell));
                    bsView2.setTextColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
                    orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
                }

            }
            else { // 單一單
                dateView.setText(mStrategyResult.StrDate1);
                priceView2.setText(mStrategyResult.StrPrice1);

                if (mStrategyResult.CP1) { // Call
                    cpView.setText(getString(R.string.option_text_call));
                    cpView.setTag("C");
                    cpView.setTextColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
                }
                else {
                    cpView.setText(getString(R.string.option_text_put));
                    cpView.setTag("P");
                    cpView.setTextColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
                }

                if (mStrategyResult.BS1){ // Buy
                    ((RadioButton) orderView.findViewById(R.id.rb_buy)).setChecked(true);
                    orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
                }
                else {
                    ((RadioButton) orderView.findViewById(R.id.rb_sell)).setChecked(true);
                    orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
                }
            }
            orderView.invalidate();
        }
    }

    @Override
    protected void getPrice(int type) {
        switch (type) {

            case 0: {

                priceType = 0;
                // In two-leg mode the price comes from setMultiPrice once a quote is loaded; in
                // single mode it is the first stkItems deal price, or empty if there is none.
                if (signedPriceMode) {
                    if (stockItem != null) {
                        setMultiPrice();
                    }
                    else {
                        priceInput.setText("", TextView.BufferType.EDITABLE);
                    }
                }
                else {
                    StringBuffer sb = new StringBuffer("");

                    if (stkItems != null && stkItems.size() > 0) {
                        sb.append(stkItems.get(0).deal);
                    }
                    priceInput.setText(sb, TextView.BufferType.EDITABLE);
                }

                priceInput.setEnabled(true);
                // The signed flag lets the keyboard enter the optional leading minus that
                // isPriceInRange's pattern accepts.
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceInput.postInvalidate();
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);

                break;
            }
            case 1: {

                priceType = 1;
                StringBuffer sb = new StringBuffer("市價");
                priceInput.setText(sb, TextView.BufferType.EDITABLE);
                // The label is coloured white; the field is disabled and set to TYPE_NULL so no
                // keyboard opens, and the step buttons are disabled because there is no number to
                // step.
                priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceInput.setEnabled(false);
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();


                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);

                break;
            }
            case 2: {
                priceType = 2;
                StringBuffer sb = new StringBuffer("範圍市價");
                priceInput.setText(sb, TextView.BufferType.EDITABLE);
                priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceInput.setEnabled(false);
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();

                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
                break;
            }
            default:

                // Unlike case 0, this branch leaves the Price_Dec and Price_In buttons as they
                // were.
                priceType = 0;
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceInput.postInvalidate();
        }
    }

    @Override
    protected void setOrderCondition(int orderCondition) {
        // Delegates to initialOrderCondition.
        initialOrderCondition(orderCondition);
    }

    @Override
    protected void showStockOrderBtn() {
        // The button bar is shown and wired only when the account enables it. Each button saves
        // the input state before AccountDetailHelper runs its command with "FOLIST". The activity
        // is cast to IFunction, so an activity that does not implement it throws
        // ClassCastException.
        if(accInfo.isSTOCK_FO_OPTION_ORDER_BUTTONS()){
            orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);

            orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveInputState();
                    AccountDetailHelper.create((IFunction) activity)
                            .doFuncCommand("Btn_Fo_Account_entrust","FOLIST");
                }
            });

            orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveInputState();
                    AccountDetailHelper.create((IFunction) activity)
                            .doFuncCommand("Btn_Fo_Account_deal","FOLIST");
                }
            });

            orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveInputState();
                    AccountDetailHelper.create((IFunction) activity)
                            .doFuncCommand("Btn_Fo_Account_modify","FOLIST");
                }
            });
        }
    }

    @Override
    public void SetupPrePrice(){
    }

    @Override
    public void setBest5View() {
        // After the parent's setup, stage mode 2 and virtual off are applied, then invalidate
        // redraws the view.
        super.setBest5View();
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.invalidate();
    }

    // Fallback tick info when no tick range matches the current price
    private TickInfo getMinMaxTick() {
        // Depends on the pendingPriceStep left by the last price button: 1 picks the max tick
        // info, 2 the min, and any other value the max. stockItem must be non-null here.
        if(pendingPriceStep == 1){
            return TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType, productCode);
        }else if(pendingPriceStep == 2){
            return TickInfoUtil.getInstance().getMinTickInfo(stockItem.marketType, productCode);
        }else{
            return TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType, productCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the parent creates the views, the helpers run next, and the radio
        // groups, price field and buttons are wired after them.
        super.onCreateView(inflater, container, savedInstanceState);

        setTabPreference("期權");
        this.showStockOrderBtn();
        this.initView();
        this.setBest5View();
        this.initPriceView();


        otradeGroup = (RadioGroup) this.orderView.findViewById(R.id.o_rg_otrade);
        otradeButtons[0] = (RadioButton) this.orderView.findViewById(R.id.o_rb_otrade1);
        otradeButtons[1] = (RadioButton) this.orderView.findViewById(R.id.o_rb_otrade2);
        otradeButtons[2] = (RadioButton) this.orderView.findViewById(R.id.o_rb_otrade3);

        // Each button gets 1.5/7 of the screen width, truncated to an int: at 1080 px that is 1080
        // × 1.5 / 7 = 231.43, so 231 px.
        otradeButtons[0].getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);
        otradeButtons[1].getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);
        otradeButtons[2].getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);
        tradeTypeSetup.setOtradeRadioButton(otradeButtons);
        tradeTypeSetup.setRadioGroupOtrade(2);

        bsGroup = (SegmentedRadioGroup) this.orderView.findViewById(R.id.RadioGroup_BS);
        bsGroup.setOnCheckedChangeListener(bsChangeListener);

        TextView TV = (TextView) actionBarView.findViewById(R.id.tv_function_title);
        TV.setText(ACCInfo.getMessage("FO_TRADE_OPTION_TITLE"));

        RadioGroup mpRg = (RadioGroup) this.orderView.findViewById(R.id.o_rg_mode);
        mpRg.setOnCheckedChangeListener(modeChangeListener);
        setItemTextView();
        refreshPriceButtons(true);
        priceInput = (EditText) this.orderView.findViewById(R.id.ET_Price);
        // setFilters replaces any filters the field already had with a single 15-character limit.
        priceInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });

        // Uses the same index 3 rule as onTickRow, but only when spareFlag0 says a preset row is
        // present.
        if (spareFlag0 && !spareNames[3].equals("")) {
            signedPriceMode = true;
            RadioGroup single = (RadioGroup) this.orderView.findViewById(R.id.o_rg_mode);
            single.check(R.id.o_rb_mult);
        }
        foFlag = tpParameters.getFO();
        if (foFlag == 1) {
            this.orderView.findViewById(R.id.o_rb_mult).setEnabled(false);
        }
        orcnGroup = (RadioGroup) this.orderView.findViewById(R.id.o_rg_orcn);

        ((RadioButton) this.orderView.findViewById(R.id.o_rb_rod)).getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);
        ((RadioButton) this.orderView.findViewById(R.id.o_rb_ioc)).getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);
        ((RadioButton) this.orderView.findViewById(R.id.o_rb_fok)).getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);
        ((ImageButton) this.orderView.findViewById(R.id.ib_info)).getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);

        SetupORCN();
        priceInput = (EditText) this.orderView.findViewById(R.id.ET_Price);
        // The price listener is attached here only when stkItems exists; UpdateItemData removes
        // and adds it again later.
        if (stkItems != null) {

            if (!signedPriceMode && stkItems.size() > 0) {
                priceInput.setText(stkItems.get(0).deal);
            }

            this.SetupPrePrice();
            priceInput.addTextChangedListener(priceWatcher);
        }

        // Gives the keyboard a Done action, which is handled by the editor action listener below.
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);


        ButtonListener buttonListener = new ButtonListener();
        ImageButton button = (ImageButton) this.orderView.findViewById(R.id.Price_In);
        button.setOnTouchListener(buttonListener);
        button = (ImageButton) this.orderView.findViewById(R.id.Price_Dec);
        button.setOnTouchListener(buttonListener);
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Validation is skipped while isCancelOrder is true. Returning false in both paths
                // leaves the event unconsumed, so the default handling of the action still runs.
                boolean bFlag = isCancelOrder();
                if(bFlag){
                    return false;
                }
                checkPriceStyle();
                return false;
            }
        });

        // Leaving the field validates the typed price, except while isCancelOrder is true.
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean bFlag = isCancelOrder();
                if(bFlag){
                    return;
                }
                if (!hasFocus) {
                    checkPriceStyle();
                }
            }
        });


        // A BSMODE of "1" preselects buy and "2" preselects sell; any other value leaves no side
        // chosen and shows the neutral background.
        if (!TextUtils.isEmpty(accInfo.getBSMODE()) && TextUtils.equals(accInfo.getBSMODE(), "1")) {
            bsGroup.check(R.id.rb_buy);
        } else if (!TextUtils.isEmpty(accInfo.getBSMODE()) && TextUtils.equals(accInfo.getBSMODE(), "2")) {
            bsGroup.check(R.id.rb_sell);
        } else {
            orderView.setBackgroundColor(activity.getResources().getColor(this.backgroundNoneColor));
        }

        quantityInput = (EditText) this.orderView.findViewById(R.id.ET_VOL);

        // With order setup enabled, the default quantity comes from orderBox; otherwise it is "1".
        String rel1 = orderSetupEnabled ? orderBox.getOptionDefaultVol() : "1";
        quantityInput.setText(rel1);
        button = (ImageButton) this.orderView.findViewById(R.id.IV_VOL_ADD);
        button.setOnTouchListener(buttonListener);
        button = (ImageButton) this.orderView.findViewById(R.id.IV_VOL_DEC);
        button.setOnTouchListener(buttonListener);
        SetupOSSData();
        showORCNINFO();
        initOptionItemData();
        addKeyboardListener();
        // saveInputState sets spareFlag1, so after a trip to an account page the option file is
        // not requested again here.
        if (!spareFlag1)
            getOptionFile(0);

        return orderView;
    }

    @Override
    protected void onPriceTypeSelected(int selected) {
        this.getPrice(selected);
    }

    @Override
    protected boolean isPriceInRange(String price) {

        if (stockItem == null) {
            return true;
        }
        if (signedPriceMode) {
            return true;
        }

        if (price.equals(""))
            return true;

        if (price.matches("^[-]?\\d+(\\.\\d+)?$") == false) {
            return true;
        }
        if (price.equals(accInfo.getMessage("MARKET_PRICE", "市價")))
            return true;
        if (price.equals(accInfo.getMessage("RANGE_MARKET", "範圍市價")))
            return true;

        if (!TextUtils.isEmpty(getPriceValidateErrorString(price))) {
            return false;
        }

        // The tick range is looked up by getTickPrice(price); when no range matches, getMinMaxTick
        // falls back on the last pendingPriceStep.
        String milestone = getTickPrice(price);
        TickInfo tickItem = TickInfoUtil.getInstance().getCurrentTick(stockItem.marketType, productCode, milestone);
        if(tickItem == null){
            tickItem = getMinMaxTick();
        }
        BigDecimal priceValue = new BigDecimal(price);
        BigDecimal tickFormat = new BigDecimal(tickItem.tick);
        BigDecimal remainder = priceValue.remainder(tickFormat);

        // The pattern accepts a zero in both the "0" and "0.0" forms. With tick 0.5, 12.5 leaves
        // remainder 0.0 and passes; 12.3 leaves 0.3 and fails.
        String remainderMatch = remainder.stripTrailingZeros().toString();

        if (remainderMatch.matches("^[0]+(\\.[0]+)?$")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean checkPriceStyle() {
        // Validates only when a quote is loaded and the price type is 0; otherwise it returns
        // false, so the step buttons do nothing for market types or before a quote arrives.
        if (stockItem != null && priceType == 0) {

            return priceValidateAndToastMessage(priceInput.getText().toString());

        }
        return false;
    }

    @Override
    public void buttonEventPriceAdd() {

        String price = priceInput.getText().toString();
        if (TextUtils.isEmpty(price)) {
            return;
        }

        if (this.checkPriceStyle()) {

            String finalPrice;
            if (price.contains("漲停")) {
                finalPrice = stockItem.upPrice;
            } else if (price.contains("跌停")) {
                finalPrice = stockItem.downPrice;
            } else {
                pendingPriceStep = 1;
                String adjustedPrice = measurePrice(price);
                finalPrice = adjustedPrice;
            }

            priceInput.setText(finalPrice);
            priceInput.setTextColor(Color.WHITE);
            this.SetupPrePrice();
        }
    }

    // Moves the price one tick up (pendingPriceStep 1) or down (2), snapping off-grid prices to the tick grid
    public String measurePrice(String price) {
        // The price comes back unchanged when stkItems is null or the text is empty.
        if (stkItems == null) {
            return price;
        }

        if (price.equals(""))
            return price;
        if (signedPriceMode) {
            // In two-leg mode the tick range is looked up by getTickPrice(price). With price
            // limits the next price comes from getNextTickPrice, using the extra true argument.
            String milestone = getTickPrice(price);
            String _currTick = price;
            TickInfo tickItem = TickInfoUtil.getInstance().getCurrentTick(stockItem.marketType, productCode, milestone);

            if (hasPriceLimit(stockItem)) {
                String addTick = getNextTickPrice(price, pendingPriceStep, productCode, true);
                _currTick = addTick;
            } else {
                if(tickItem == null){
                    tickItem = getMinMaxTick();
                }
                BigDecimal priceValue = new BigDecimal(_currTick);
                BigDecimal tickFormat = new BigDecimal(tickItem.tick);
                BigDecimal remainder = priceValue.remainder(tickFormat);

                String remainderMatch = remainder.stripTrailingZeros().toString();

                // An off-grid price is first floored to the grid. Going up, one tick is then
                // added; going down, the floored value is returned at once. With tick 0.5, 12.3
                // goes up to 12.5 and down to 12. A negative price has a negative remainder, so
                // subtracting it moves toward zero: -12.3 becomes -12.0.
                if (!remainderMatch.matches("^[0]+(\\.[0]+)?$")) {
                    if (pendingPriceStep == 1) {
                        priceValue = priceValue.subtract(remainder);
                        _currTick = priceValue.stripTrailingZeros().toPlainString();
                    } else {
                        priceValue = priceValue.subtract(remainder);
                        _currTick = priceValue.stripTrailingZeros().toPlainString();
                        return _currTick;
                    }
                }

                if (pendingPriceStep == 1) {
                    priceValue = priceValue.add(tickFormat);
                    _currTick = priceValue.stripTrailingZeros().toPlainString();
                } else {
                    priceValue = priceValue.subtract(tickFormat);
                    _currTick = priceValue.stripTrailingZeros().toPlainString();
                }
            }

            return _currTick;
        } else {
            String _currTick = price;
            // In single mode the tick range is looked up with the raw price instead of
            // getTickPrice. With price limits, getNextTickPrice is called without the extra flag.
            TickInfo tickItem = TickInfoUtil.getInstance().getCurrentTick(stockItem.marketType, productCode, price);
            if (hasPriceLimit(stockItem)) {
                String addTick = getNextTickPrice(price, pendingPriceStep, productCode);
                _currTick = addTick;

            } else {
                if(tickItem == null){
                    tickItem = getMinMaxTick();
                }
                BigDecimal priceValue = new BigDecimal(_currTick);
                BigDecimal tickFormat = new BigDecimal(tickItem.tick);
                BigDecimal remainder = priceValue.remainder(tickFormat);
                String remainderMatch = remainder.stripTrailingZeros().toString();
                boolean bClearEnd = remainderMatch.matches("^[0]+(\\.[0]+)?$");

                // At the max boundary an upward step returns the price unchanged. Otherwise an
                // on-grid price gets one tick added, and an off-grid one is floored and then gets
                // one tick added. toPlainString keeps the scale here: 12.50 + 0.5 gives "13.00".
                if (pendingPriceStep == 1) {
                    if(tickItem.isMaxBoundaryValue(_currTick)){
                        return _currTick;
                    }
                    if(bClearEnd){
                        priceValue = priceValue.add(tickFormat);
                        _currTick = priceValue.toPlainString();
                    }else{
                        priceValue = priceValue.subtract(remainder);
                        priceValue = priceValue.add(tickFormat);
                        _currTick = priceValue.toPlainString();
                    }
                } else if (pendingPriceStep == 2) {
                    if(tickItem.isMinBoundaryValue(_currTick)){
                        return _currTick;
                    }
                    if(bClearEnd){
                        priceValue = priceValue.subtract(tickFormat);
                        _currTick = priceValue.stripTrailingZeros().toPlainString();
                    }else{
                        priceValue = priceValue.subtract(remainder);
                        _currTick = priceValue.stripTrailingZeros().toPlainString();
                    }
                }
            }
            return _currTick;
        }
    }

    @Override
    public void buttonEventPriceDec() {
        String price = priceInput.getText().toString();
        if (TextUtils.isEmpty(price)) {
            return;
        }
        if (this.checkPriceStyle()) {

            String finalPrice;
            if (price.contains("漲停")) {
                finalPrice = stockItem.upPrice;
            } else if (price.contains("跌停")) {
                finalPrice = stockItem.downPrice;
            } else {
                pendingPriceStep = 2;
                String adjustedPrice = measurePrice(price);
                finalPrice = adjustedPrice;

            }
            priceInput.setText(finalPrice);
            priceInput.setTextColor(Color.WHITE);
            this.SetupPrePrice();
        }
    }
}
