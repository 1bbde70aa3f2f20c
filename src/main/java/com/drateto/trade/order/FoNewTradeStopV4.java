/*
 * Builds and drives the stop-order screen for futures and options. bindViews runs once: it
 * prepares the price detail view and a hidden seek bar, binds the inputs and listeners, picks an
 * initial contract from spareNames, and finishes by setting the price buttons and the order
 * condition radios. After that, stopMode, priceMode and stockItem, all inherited, decide the
 * screen's state. refreshPriceButtons reads stopMode to show the price-type buttons, set
 * priceMenuFlags and attach or clear their listeners. onPriceTypeSelected and switchLayout set
 * priceMode and then call initialOrderCondition, so the order condition radios always follow the
 * current price mode.
 */
package com.drateto.trade.order;

import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.PriceSeekBar;

public class FoNewTradeStopV4 extends FoTradeStopV4 {

    /**
     * Stays null until initPriceView runs from bindViews, so every later use checks it for null
     * first.
     */
    protected PriceDetailView priceDetailView = null;
    /**
     * These three buttons are looked up again on every refreshPriceButtons call rather than once
     * in bindViews.
     */
    Button btnPriceLimit;
    Button btnPriceMarket;
    Button btnPriceMarketRange;

    /**
     * Keeps the buy/sell radios, the order view's background colour and the selected item's BS
     * mode ("B", "S" or "") in step whenever the rg_bs group changes.
     */
    private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == R.id.f_rb_buy) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(FoNewTradeStopV4.this.backgroundBuyColor));
                setSelectedItemBSMode("B");
            } else if (checkedId == R.id.f_rb_sell) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(FoNewTradeStopV4.this.backgroundSellColor));
                setSelectedItemBSMode("S");
            } else if (checkedId == -1) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(false);
                orderView.setBackgroundColor(getResources().getColor(FoNewTradeStopV4.this.backgroundNoneColor));
                setSelectedItemBSMode("");
            }
        }
    };

    /**
     * Both info buttons show the same alert text, read from resources at click time.
     */
    private void showORCNINFO() {
        ImageButton ibOrcn1 = (ImageButton) orderView.findViewById(R.id.ib_info);
        ibOrcn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strORCN = activity.getResources().getString(R.string.orcn_message_context);
                showAlert(strORCN);
            }
        });

        ImageButton ibOrcn2 = (ImageButton) orderView.findViewById(R.id.ib_info2);
        ibOrcn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strORCN = activity.getResources().getString(R.string.orcn_message_context);
                showAlert(strORCN);
            }
        });
    }

    /**
     * Order matters here. The price view and seek bar are set up before the fields below are
     * bound. refreshPriceButtons and initialOrderCondition run last, because they read
     * movePriceButton, moveBaseInput and orcnGroup, which are assigned above them.
     */
    @Override
    protected View bindViews(View view) {
        initView();
        setBest5View();
        initPriceView();
        setPriceSeekbar();

        typeLayout = (RelativeLayout) view.findViewById(R.id.fo_layout_type);
        typeLayout.setOnClickListener(typeClickListener);

        ((TextView) view.findViewById(R.id.fo_tv_type)).setText(typeMenuTexts[0]);
        ((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.getMessage("FO_TRADE_STOP_TITLE"));

        productText = (TextView) view.findViewById(R.id.tv_item);
        productText.setOnClickListener(contractSelectListener);

        buyPriceText = (TextView) view.findViewById(R.id.TV_PriceBuy);
        sellPriceText = (TextView) view.findViewById(R.id.TV_PriceSell);
        dealPriceText = (TextView) view.findViewById(R.id.TV_PriceDeal);
        selectButton = (ImageView) view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(contractSelectListener);
        monthText = (TextView) view.findViewById(R.id.tv_month);
        monthText.setOnClickListener(monthClickListener);
        month2Text = (TextView) view.findViewById(R.id.tv_month2);
        month2Text.setOnClickListener(monthClickListener);
        ((RadioGroup) view.findViewById(R.id.rg_bs)).setOnCheckedChangeListener(rg_BS);
        ((RadioGroup) view.findViewById(R.id.rg_bs1)).setOnCheckedChangeListener(bs1ChangeListener);
        ((RadioGroup) view.findViewById(R.id.rg_bs2)).setOnCheckedChangeListener(bs2ChangeListener);
        dealPriceText = (TextView) view.findViewById(R.id.TV_PriceDeal);
        buyPriceText = (TextView) view.findViewById(R.id.TV_PriceBuy);
        sellPriceText = (TextView) view.findViewById(R.id.TV_PriceSell);
        optionDateText = (TextView) view.findViewById(R.id.tv_date);
        strikePriceText = (TextView) view.findViewById(R.id.tv_stprice);
        callPutText = (TextView) view.findViewById(R.id.tv_cp);
        optionBsText = (TextView) view.findViewById(R.id.tv_bs);
        orcnGroup = ((RadioGroup) view.findViewById(R.id.rg_orcn));
        otradeGroup = ((RadioGroup) view.findViewById(R.id.rg_otrade));
        otradeButtons[0] = ((RadioButton) view.findViewById(R.id.f_rb_otrade1));
        otradeButtons[1] = ((RadioButton) view.findViewById(R.id.f_rb_otrade2));
        otradeButtons[2] = ((RadioButton) view.findViewById(R.id.f_rb_otrade3));
        otradeButtons[3] = (RadioButton) view.findViewById(R.id.f_rb_otrade4);
        tradeTypeSetup.setOtradeRadioButton(otradeButtons);
        tradeTypeSetup.setRadioGroupOtrade(getOtradeGroupIndex());
        otradeGroup2 = (RadioGroup) view.findViewById(R.id.rg_otrade2);
        otradeButtons2[0] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_1);
        otradeButtons2[1] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_2);
        otradeButtons2[2] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_3);
        otradeButtons2[3] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_4);
        tradeTypeSetup.setOtradeRadioButton2(otradeButtons2);
        tradeTypeSetup.setRadioGroupOtrade2(6);
        price1Button = (Button) view.findViewById(R.id.btn_price1);
        price1Button.setOnClickListener(price1MenuListener);
        price2Button = (Button) view.findViewById(R.id.btn_price2);
        price2Button.setOnClickListener(price2MenuListener);
        stopPriceInput = (EditText) view.findViewById(R.id.ET_PRICE_FUTURE);
        movePointInput = (EditText) view.findViewById(R.id.ET_PRICE_MOVE);
        moveBaseInput = (EditText) view.findViewById(R.id.ET_PRICE_MOVE_BASE);
        moveBaseInput.setTag("M1");
        twoPriceInput1 = (EditText) view.findViewById(R.id.ET_PRICE_TWO_1);
        twoPriceInput2 = (EditText) view.findViewById(R.id.ET_PRICE_TWO_2);
        priceInput = ((EditText) view.findViewById(R.id.ET_Price));

        // Only when rangeItems is set is the price seeded from its first entry's deal and the
        // price watcher attached. A non-null but empty list would throw in get(0).
        if (rangeItems != null) {
            priceInput.setText(rangeItems.get(0).deal);
            SetupPrePrice();
            priceInput.addTextChangedListener(priceWatcher);
        }

        // Tapping the price field empties it, so the user starts typing from a blank value.
        priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceInput.setText("");
            }
        });
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        priceDecButton = ((ImageButton) view.findViewById(R.id.Price_Dec));
        priceDecButton.setOnClickListener(priceDecListener);
        priceAddButton = ((ImageButton) view.findViewById(R.id.Price_In));
        priceAddButton.setOnClickListener(priceAddListener);
        view.findViewById(R.id.iv_fo_stop_add).setOnClickListener(stopPriceAddListener);
        view.findViewById(R.id.iv_fo_stop_dec).setOnClickListener(stopPriceDecListener);
        view.findViewById(R.id.iv_fo_stop_move_add).setOnClickListener(movePointAddListener);
        view.findViewById(R.id.iv_fo_stop_move_dec).setOnClickListener(movePointDecListener);
        movePriceButton = (Button) view.findViewById(R.id.btn_f_move_price);
        movePriceButton.setOnClickListener(moveBaseMenuListener);
        moveBaseAddButton = ((ImageButton) view.findViewById(R.id.iv_base_fo_stop_move_add));
        moveBaseAddButton.setOnClickListener(moveBaseAddListener);
        moveBaseDecButton = ((ImageButton) view.findViewById(R.id.iv_base_fo_stop_move_dec));
        moveBaseDecButton.setOnClickListener(moveBaseDecListener);
        orderTypeGroup = ((RadioGroup) view.findViewById(R.id.rg_order_type));
        orderTypeGroup.setOnCheckedChangeListener(orderTypeChangeListener);

        twoPrice1AddButton = ((ImageButton) view.findViewById(R.id.iv_fo_stop_two_add1));
        twoPrice1AddButton.setOnClickListener(twoPrice1AddListener);
        twoPrice1DecButton = ((ImageButton) view.findViewById(R.id.iv_fo_stop_two_dec1));
        twoPrice1DecButton.setOnClickListener(twoPrice1DecListener);
        twoPrice2AddButton = ((ImageButton) view.findViewById(R.id.iv_fo_stop_two_add2));
        twoPrice2AddButton.setOnClickListener(twoPrice2AddListener);
        twoPrice2DecButton = ((ImageButton) view.findViewById(R.id.iv_fo_stop_two_dec2));
        twoPrice2DecButton.setOnClickListener(twoPrice2DecListener);

        // Sets the starting buy/sell state from the account's BSMODE; see setupDefBS for the
        // accepted values.
        setupDefBS(accInfo.getBSMODE());
        quantityInput = (EditText) view.findViewById(R.id.ET_VOL);
        quantityInput2 = ((EditText) view.findViewById(R.id.ET_VOL2));
        view.findViewById(R.id.IV_VOL_DEC).setOnClickListener(volDecListener);
        view.findViewById(R.id.IV_VOL_ADD).setOnClickListener(volAddListener);
        quantity2DecButton = ((ImageButton) view.findViewById(R.id.IV_VOL_DEC2));
        quantity2DecButton.setOnClickListener(vol2DecListener);
        quantity2AddButton = ((ImageButton) view.findViewById(R.id.IV_VOL_ADD2));
        quantity2AddButton.setOnClickListener(vol2AddListener);

        showORCNINFO();
        TextView orderAmuoVale = (TextView) view.findViewById(R.id.order_amuount_vale);

        initFutureItemData();
        initOptionItemData();
        // With spareNames present, the contract code in spareNames[2] is searched in futureCodes
        // or optionCodes, depending on the type in spareNames[0]. Without it, the first range is
        // requested unless spareFlag1 is set.
        if (spareNames != null) {
            String gid2 = spareNames[2];
            if (isFutureMode(spareNames[0])) {
                // There is no break, so sendStkRange runs for every index whose code matches gid2.
                for (int i = 0; i < futureCodes.length; i++) {
                    if (futureCodes[i].equals(gid2))
                        sendStkRange(i);
                }
            } else {
                for (int i = 0; i < optionCodes.length; i++) {
                    if (optionCodes[i].equals(gid2)) {
                        sendStkRange(i);
                        String gid = TradeUtility.getInstance().ReplaceOption(gid2, spareNames[3]);
                        // strike price is left-padded with zeros to five digits
                        StringBuilder strikePrice = new StringBuilder(spareNames[5]);
                        while (strikePrice.length() < 5)
                            strikePrice.insert(0, '0');
                        // The option code is built as base code + padded strike + date part + year
                        // part. The date part comes from characters 4–5 of spareNames[3] together
                        // with whether spareNames[9] is "C". The year part comes from characters
                        // 0–3 of spareNames[3]. For example, a strike of "850" is padded to
                        // "00850" first.
                        gid = gid + strikePrice + TradeUtility.getOptionDate(spareNames[3].substring(4, 6), spareNames[9].equals("C"))
                                + tradeUtility.getOptionYear(spareNames[3].substring(0, 4));
                        fullCode = gid;
                        // fullCode is assigned before message 6 is posted, so the handler can read
                        // the completed option code.
                        uiHandler.sendEmptyMessage(6);
                    }
                }
            }
        } else {
            if (!spareFlag1)
                sendStkRange(0);
        }
        refreshPriceButtons(true);
        initialOrderCondition(priceMode);
        return view;
    }

    @Override
    protected void initPriceView() {
        // Builds the detail view's layout and then empties it, so no stale quote shows before data
        // arrives.
        priceDetailView = (PriceDetailView) orderView.findViewById(R.id.PriceView);
        priceDetailView.createLayout();
        priceDetailView.clearUpData();
    }

    @Override
    protected void registerStockPush(String gid) {
        // Once the superclass has handled the push registration, the detail view is redrawn from
        // the current stockItem.
        super.registerStockPush(gid);
        if (priceDetailView != null)
            priceDetailView.settingUpData(stockItem, null);
    }

    /**
     * Applies the saved order condition from orderBox, but only when orderSetupEnabled is true.
     */
    protected void SetupORCN() {
        if (orderSetupEnabled) {
            int InitOrcn = orderBox.getFOORCN();
            checkOrcnRadio(InitOrcn);
        }
    }

    /**
     * Maps 0, 1 and 2 to the ROD, IOC and FOK radios. Any other value leaves the group's current
     * selection unchanged.
     */
    protected void checkOrcnRadio(int i) {
        if (0 == i)
            orcnGroup.check(R.id.f_rb_rod);
        else if (1 == i)
            orcnGroup.check(R.id.f_rb_ioc);
        else if (2 == i)
            orcnGroup.check(R.id.f_rb_fok);
    }

    @Override
    protected void UpdateItemData() {
        // If the item carries an error, an alert is shown, the detail view is cleared and the
        // price buttons are forced off. Otherwise the buttons are enabled and the detail view is
        // filled.
        super.UpdateItemData();
        if (stockItem != null && !TextUtils.isEmpty(stockItem.error)) {
            showAlert(stockItem.error);
            clearPriceDetailView();
            refreshPriceButtons(true);
        } else {
            refreshPriceButtons(false);
            if (priceDetailView != null) {
                // With no tick data yet, a tick query is sent instead of drawing an incomplete
                // view.
                if (stockItem != null && stockItem.tick == null)
                    querryTick();
                else
                    priceDetailView.settingUpData(stockItem, null);
            }
        }
    }

    protected void clearPriceDetailView() {
        if (priceDetailView != null) {
            priceDetailView.clearUpData();
        }
    }

    @Override
    protected void clearViewData() {
        super.clearViewData();
        clearPriceDetailView();
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fo_new_trade_order_stop_v4, container, false);
        return v;
    }

    /**
     * For price modes 1 and 2 the ROD radio is hidden and IOC is checked. Mode 0 shows and checks
     * ROD. Any other value also checks ROD, and then SetupORCN may replace it with the saved
     * condition.
     */
    protected void initialOrderCondition(int pMode) {
        switch (pMode) {
            case 0: // 限價
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
                orcnGroup.check(R.id.f_rb_rod);
                break;
            case 1: // 市價
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(R.id.f_rb_ioc);
                break;
            case 2: // 範圍市價
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(R.id.f_rb_ioc);
                break;
            default:
                orderView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
                orcnGroup.check(R.id.f_rb_rod);
                SetupORCN();
                break;
        }

    }

    @Override
    protected void refreshPriceButtons(boolean forceDisable) {
        // Each call resets all three buttons to visible with their labels and clears
        // priceMenuFlags. The stopMode branches below then hide buttons and OR bits back in, so
        // the result depends only on the current stopMode.
        btnPriceLimit = (Button) orderView.findViewById(R.id.btn_price_limit);
        btnPriceMarket = (Button) orderView.findViewById(R.id.btn_price_market);
        btnPriceMarketRange = (Button) orderView.findViewById(R.id.btn_price_market_range);
        View ibDummy = orderView.findViewById(R.id.btn_Right_dummy_view);

        priceMenuFlags = 0;

        String strLimitBtn = accInfo.getMessage("LIMIT_PRICE", "限價");
        String strRangeBtn = accInfo.getMessage("RANGE_MARKET", "範圍市價");
        String strMarketBtn = accInfo.getMessage("MARKET_PRICE", "市價");

        btnPriceLimit.setText(strLimitBtn);
        btnPriceLimit.setVisibility(View.VISIBLE);

        btnPriceMarketRange.setText(strRangeBtn);
        btnPriceMarketRange.setVisibility(View.VISIBLE);

        btnPriceMarket.setText(strMarketBtn);
        btnPriceMarket.setVisibility(View.VISIBLE);

        ibDummy.setVisibility(View.GONE);

        // Worked values: stopMode 0 gives 7 (1|2|4), stopMode 1 gives 3 (1|2) and stopMode 3 gives
        // 6 (2|4). Every other stopMode leaves priceMenuFlags at 0.
        if (stopMode == 0) {

            priceMenuFlags |= 7;

        } else if (stopMode == 1) {

            // With the move-range property on, the limit button is hidden and the move base is
            // fixed to a coloured, non-editable "市價" text tagged "M". This replaces the "M1" tag
            // set in bindViews, and the base add/dec buttons are disabled.
            if (com.drateto.securities.object.Properties.getInstance().enableFOTradeStopMoveRange) {
                btnPriceMarketRange.setVisibility(View.VISIBLE);
                btnPriceLimit.setVisibility(View.GONE);
                ibDummy.setVisibility(View.INVISIBLE);
                movePriceButton.setVisibility(View.GONE);
                movePointInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                TextView tmp = (TextView) orderView.findViewById(R.id.TV_Move_TouchPrice);
                tmp.setText("移動停損點");

                moveBaseInput.setText(ACCInfo.getMessage("MARKET_PRICE"));
                StringBuffer price = new StringBuffer("市價");
                moveBaseInput.setText(price, TextView.BufferType.EDITABLE);
                ForegroundColorSpan span = new ForegroundColorSpan(0xFFFF00FF);
                moveBaseInput.getEditableText().setSpan(span, 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                moveBaseInput.setEnabled(false);
                moveBaseInput.setTag("M");
                moveBaseAddButton.setEnabled(false);
                moveBaseDecButton.setEnabled(false);
                moveBaseInput.setInputType(InputType.TYPE_NULL);
                moveBaseInput.postInvalidate();
            } else {
                btnPriceMarketRange.setVisibility(View.GONE);
                ibDummy.setVisibility(View.INVISIBLE);
            }

            priceMenuFlags |= 1 | 2;

        } else if (stopMode == 3) {

            btnPriceLimit.setVisibility(View.INVISIBLE);
            btnPriceMarketRange.setVisibility(View.INVISIBLE);
            btnPriceMarket.setVisibility(View.INVISIBLE);
            ibDummy.setVisibility(View.GONE);

            priceMenuFlags |= 2 | 4;
        }

        // A listener is attached only when a button has none, so repeated enabled calls don't
        // stack or replace listeners. Each button passes its price type to
        // OnGetPriceClickListener: limit 0, market 1, range 2.
        if (!forceDisable && stockItem != null) {
            if (btnPriceLimit != null && !btnPriceLimit.hasOnClickListeners()) {
                btnPriceLimit.setEnabled(true);
                btnPriceLimit.setOnClickListener(new OnGetPriceClickListener(0));
            }

            if (btnPriceMarket != null && !btnPriceMarket.hasOnClickListeners()) {
                btnPriceMarket.setEnabled(true);
                btnPriceMarket.setOnClickListener(new OnGetPriceClickListener(1));
            }

            if (btnPriceMarketRange != null && !btnPriceMarketRange.hasOnClickListeners()) {
                btnPriceMarketRange.setEnabled(true);
                btnPriceMarketRange.setOnClickListener(new OnGetPriceClickListener(2));
            }
        } else {
            if (btnPriceLimit != null) {
                btnPriceLimit.setEnabled(false);
                btnPriceLimit.setOnClickListener(null);
            }

            if (btnPriceMarket != null) {
                btnPriceMarket.setEnabled(false);
                btnPriceMarket.setOnClickListener(null);
            }

            if (btnPriceMarketRange != null) {
                btnPriceMarketRange.setEnabled(false);
                btnPriceMarketRange.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onHandlerGetPush() {
        super.onHandlerGetPush();

        if (priceDetailView != null) {
            priceDetailView.settingUpData(stockItem, null);
        }
    }

    @Override
    protected void onPriceTypeSelected(int type) {
        // Sets priceMode from the chosen type and updates the price text and the dec/add buttons.
        // Case 0 also resets the order condition through initialOrderCondition.
        switch (type) {
            case 0:
                priceMode = 0;
                initialOrderCondition(0);

                StringBuffer price = new StringBuffer("");

                if (stockItem != null) {
                    // In signed price mode, the deal price is used, or yClose when deal is null or
                    // empty. Otherwise TradeUtility picks a default from deal, buy, sell and
                    // yClose. If stockItem is null the price stays empty.
                    if (signedPriceMode) {
                        if (stockItem.deal != null && !stockItem.deal.equals("")) {
                            price.append(stockItem.deal);
                        } else {
                            price.append(stockItem.yClose);
                        }
                    } else {
                        String bprice = tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox);
                        price.append(bprice);
                    }
                }

                setPriceText(false, price);

                priceInput.setTextColor(0xFFFFFFFF);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                break;
            case 1:
                priceMode = 1;
                setPriceText(true, new StringBuffer("市價"));
                // Market mode sets input type TYPE_NULL, so the soft keyboard cannot edit the
                // market text. Case 2 does not change the input type.
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
                break;
            case 2:
                priceMode = 2;
                setPriceText(true, new StringBuffer("範圍市價"));
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
                break;
            default:
                // Any other type returns to mode 0 with an empty, enabled field that accepts
                // signed decimal numbers.
                priceMode = 0;
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setTextColor(0xFFFFFFFF);
                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                priceInput.postInvalidate();
                break;
        }
    }

    @Override
    protected void setOrderCondition(int flag) {
        // The same flag is passed on as the price mode, so the ORCN radios are realigned after the
        // superclass handles the condition.
        super.setOrderCondition(flag);
        initialOrderCondition(flag);
    }

    @Override
    protected void setPriceSeekbar() {
        // The seek bar is initialised but both its layout and the bar itself are hidden and
        // disabled on this screen.
        orderView.findViewById(R.id.layout_priceseekbar).setVisibility(View.GONE);
        priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
        priceSeekBar.init(1);
        priceSeekBar.setEnable(false);
        priceSeekBar.setShowPriceSeekBar(View.GONE);
    }

    /**
     * The item's BS mode is written back to futureList only outside trade modes 2 and 5. A null
     * selectItem leaves everything unchanged.
     */
    @Override
    protected void setSelectedItemBSMode(String BSMode) {
        if (selectItem != null) {
            selectItem.bsstr = BSMode;

            if (stopMode != 2 &&
                    stopMode != 5) {

                // Precondition: selectItem.index must be a valid position in futureList.
                futureList.get(selectItem.index).selectedBsMode = BSMode;
            }
        }

    }

    @Override
    public void SetupPrePrice() {

    }

    /**
     * "1" selects buy and "2" selects sell. Any other value, including an empty one, clears both
     * radios and uses the neutral background. Unlike rg_BS, this does not update the item's BS
     * mode.
     */
    protected void setupDefBS(String strbs) {
        RadioButton RBbuy = ((RadioButton) orderView.findViewById(R.id.f_rb_buy));
        RadioButton RBsell = ((RadioButton) orderView.findViewById(R.id.f_rb_sell));
        switch (strbs) {
            case "1":
                RBbuy.setChecked(true);
                RBsell.setChecked(false);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                break;
            case "2":
                RBbuy.setChecked(false);
                RBsell.setChecked(true);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                break;
            default:
                RBbuy.setChecked(false);
                RBsell.setChecked(false);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
                return;
        }
    }

    @Override
    protected void switchLayout() {
        super.switchLayout();

        // The get-price buttons are made visible and refreshed before the stopMode branches, which
        // may hide them again for modes 3 and 7.
        orderView.findViewById(R.id.fo_layout_get_price_button).setVisibility(View.VISIBLE);
        refreshPriceButtons(false);

        // Stop modes 0–2 use limit pricing (priceMode 0). Modes 3, 6 and 7 use priceMode 1. Any
        // other stopMode keeps the previous priceMode.
        if (stopMode == 0) {

            priceMode = 0;

        } else if (stopMode == 1) {

            priceMode = 0;

        } else if (stopMode == 2) {

            priceMode = 0;

        } else if (stopMode == 3) {

            orderView.findViewById(R.id.fo_layout_get_price_button).setVisibility(View.GONE);
            priceMode = 1;

        } else if (stopMode == 6) {
            orderView.findViewById(R.id.layout_stprice).setVisibility(View.VISIBLE);
            priceMode = 1;

        } else if (stopMode == 7) {
            orderView.findViewById(R.id.layout_stprice).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.fo_layout_get_price_button).setVisibility(View.GONE);
            priceMode = 1;
        }

        // Runs last so that the ORCN radios match whichever priceMode the branches above selected.
        initialOrderCondition(priceMode);
    }


}
