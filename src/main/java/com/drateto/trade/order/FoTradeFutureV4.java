/*
 * An order-entry screen for futures and options that builds on FoTradeFutureV2 and receives
 * network replies through ICallback. onCreateView builds the form: the buy/sell groups, the month
 * pickers, the open/close buttons, and the price and quantity inputs. It then applies any preset
 * held in spareNames, which onTickRow fills from a quote row. getStkData asks for quote data, and
 * callback handles order replies (W1011), downloaded lists (GETFILE) and quotes (GETSTK), passing
 * follow-up work to messageHandler as numbered messages. measurePrice and isPriceInRange step and
 * check prices against tick sizes from TickInfoUtil. saveOrderData stores the form before the
 * account buttons switch screens, so that the next view build and restoreSavedOrder can bring it
 * back.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;

import java.math.BigDecimal;

public class FoTradeFutureV4 extends FoTradeFutureV2 implements ICallback {
    /**
     * Set to true at the end of onTickRow, once a quote row has been applied to the form.
     */
    private boolean isChangeTab = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to container, so the caller decides where the returned view
        // is placed.
        return inflater.inflate(R.layout.fo_order_future_v4, container, false);
    }

    @Override
    protected View inflateActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.actionbar_trade_order_v2, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        // The parent builds its views first; its returned view is ignored, and orderView is what
        // this method returns.
        super.onCreateView(inflater, container, bundle);
        setTabPreference("期權");
        // 按鈕
        showStockOrderBtn();
        initView();
        setBest5View();
        initPriceView();
        modeGroup = (RadioGroup) orderView.findViewById(R.id.SRG_MODE);
        // The whole mode group starts disabled; below, only the checked button is changed by code.
        modeGroup.setEnabled(false);
        TextView tvTitle = (TextView) actionBarView.findViewById(R.id.tv_function_title);
        tvTitle.setText(ACCInfo.getMessage("FO_TRADE_FUTURE_TITLE"));
        foType = tpParameters.getFO();
        // When getFO() is 1, the multi-leg mode button is disabled and the price field accepts
        // signed decimal input.
        if (foType == 1) {
            orderView.findViewById(R.id.RB_MULT).setEnabled(false);
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        monthInput = (TextView) orderView.findViewById(R.id.tv_month);
        monthInput.setOnClickListener(monthClick);
        monthInput2 = (TextView) orderView.findViewById(R.id.tv_month2);
        monthInput2.setOnClickListener(monthClick);
        bsGroup = (RadioGroup) orderView.findViewById(R.id.FO_SRG_BS);
        bsGroup.setOnCheckedChangeListener(bsChangeListener);
        bsGroup2 = (RadioGroup) orderView.findViewById(R.id.FO_SRG_BS2);
        bsGroup2.setOnCheckedChangeListener(bs2ChangeListener);
        otradeGroup = (RadioGroup) orderView.findViewById(R.id.SRG_OTRADE);
        // The four open/close buttons are handed to otradeSetup; mode 0 is the single-leg layout,
        // and initMultView switches to 1 for dual-leg.
        otradeButtons[0] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade1);
        otradeButtons[1] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade2);
        otradeButtons[2] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade3);
        otradeButtons[3] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade4);
        otradeSetup.setOtradeRadioButton(otradeButtons);
        otradeSetup.setRadioGroupOtrade(0);
        orcnGroup = (RadioGroup) orderView.findViewById(R.id.SRG_ORCN);
        // Order conditions are set up only when order setup is enabled for this account.
        if (orderSetupEnabled)
            SetupORCN();

        refreshPriceButtons(true);

        priceInput = (EditText) orderView.findViewById(R.id.ET_Price);
        // The price is seeded from the first item's deal price, and priceWatcher is attached after
        // setText so this first value does not trigger it.
        if (stkItems != null) {
            priceInput.setText(stkItems.get(0).deal);
            SetupPrePrice();
            priceInput.addTextChangedListener(priceWatcher);
        }
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ButtonListener buttonListener = new ButtonListener();
        ((ImageButton) orderView.findViewById(R.id.Price_In)).setOnTouchListener(buttonListener);
        ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setOnTouchListener(buttonListener);
        // Pressing Done checks the price format unless a cancel order is in progress; returning
        // false lets the keyboard's default Done handling go on.
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isCancelOrder())
                    return false;
                checkPriceStyle();
                return false;
            }
        });

        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isCancelOrder())
                    return;
                // Leaving the price field runs the same format check as the Done key.
                if (!hasFocus)
                    checkPriceStyle();
            }
        });

        // With no preset to apply, the default direction comes from order setup when slot 0 is
        // enabled (2 = buy, 3 = sell), and otherwise from the account's BSMODE ("1" = buy, "2" =
        // sell); with no spareNames at all, the direction is cleared.
        if (!spareFlag0 && spareNames != null && spareNames.length != 0) {
            if (orderBox.isEnable(0)) {
                int defBS = orderBox.getDefaultBS();
                if (defBS == 2) {
                    bsGroup.check(R.id.f_rb_buy);
                } else if (defBS == 3) {
                    bsGroup.check(R.id.f_rb_sell);
                }
            } else if (!TextUtils.isEmpty(accInfo.getBSMODE())
                    && TextUtils.equals(accInfo.getBSMODE(), "1")) {
                bsGroup.check(R.id.f_rb_buy);
            } else if (!TextUtils.isEmpty(accInfo.getBSMODE())
                    && TextUtils.equals(accInfo.getBSMODE(), "2")) {
                bsGroup.check(R.id.f_rb_sell);
            }
        } else if (spareNames == null || spareNames.length == 0) {
            SetupDefBS("0");
        }

        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        // The quantity defaults to 1 and is replaced by the futures default volume when order
        // setup is on; emptyWatcher is attached only after both writes.
        quantityInput.setText("1");
        if (orderSetupEnabled)
            quantityInput.setText(orderBox.getFutureDefaultVol());
        quantityInput.addTextChangedListener(emptyWatcher);
        ((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(buttonListener);
        ((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(buttonListener);

        SetupOSSData();
        showORCNINFO();
        initFutureItemData();
        // A preset with a non-empty index 3 (a second leg) switches the form to dual-leg mode with
        // signed price input.
        if (spareFlag0) {
            if (!spareNames[3].equals("")) {
                signedPriceMode = true;
                modeGroup.check(R.id.RB_MULT);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                initMultView();
            }
            // When spareFlag5 is set, the open/close button whose tag equals index 0 of the preset
            // is checked, but only among buttons that otradeSetup shows; if none match, a toast is
            // shown and the first button is checked.
            if (spareFlag5) {
                boolean bo = false;
                for (int i = 0; i < otradeButtons.length; i++) {
                    if (otradeSetup.isTrade2ButtonShow(i)) {
                        if (otradeButtons[i].getTag().equals(spareNames[0])) {
                            otradeButtons[i].setChecked(true);
                            bo = true;
                            break;
                        }
                    }
                }
                if (!bo) {
                    ToastUtility.showMessage(getActivity(), "無法判斷選擇權下單倉別");
                    otradeButtons[0].setChecked(true);
                }
            }
        } else if (restoring && signedPriceMode) {
            modeGroup.check(R.id.RB_MULT);
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            initMultView();
        }
        // Attached last, so the check() calls above never fire modeChangeListener.
        modeGroup.setOnCheckedChangeListener(modeChangeListener);

        addKeyboardListener();
        return orderView;
    }

    @Override
    public void setBest5View() {
        super.setBest5View();
        // The five-level quote view is set to stage mode 2 with virtual display off, then redrawn
        // with the new settings.
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.invalidate();
    }

    @Override
    public void callback(TelegramData td) {
        // A reply counts as a success only when both peterCode and gatewayCode are 0; anything
        // else goes to the error branch below.
        if (td.peterCode == 0 && td.gatewayCode == 0) {
            TPTelegramData tpTelegram_In = TPParse.parseTelegram(activity, td);
            switch (tpTelegram_In.funcID) {
                case "W1011":
                    // W1011 is the order reply: a popup message when the account asks for it,
                    // otherwise the server's MSG, otherwise the default done text.
                    AccountsObject accountsObject_In = (AccountsObject) tpTelegram_In.tp;
                    if (accInfo.isACTIVE_POP_MSG()) {
                        sendActiveMsg(accountsObject_In);
                    } else if (accountsObject_In != null && accountsObject_In.getMSG() != null) {
                        showAlert(accountsObject_In.getMSG());
                    } else {
                        showAlert(ACCInfo.getMessage("FO_DONE"));
                    }
                    // After an order, the form is either fully reset through message 7 or only has
                    // its flags cleared, as clearDataAfterOrder decides.
                    if (clearDataAfterOrder())
                        messageHandler.sendEmptyMessage(7);
                    else
                        clearflag();
                    break;

                default:
                    if (tpTelegram_In.funcID.equals("GETFILE")) {
                        // The DATA bytes are decoded to text and split into CRLF-separated lines.
                        Bundle bundle = ParserTelegram.parseFile(td.content);
                        if (bundle != null) {
                            byte[] data = bundle.getByteArray("DATA");
                            String trandata=CommonUtility.readString(data);
                            // While the popular list is loading, each line must read key=value;
                            // because split cuts on every '=', the value is only the text between
                            // the first and second '='. For example, "A=5" stores A→5. Otherwise
                            // the lines are kept as transIdLines.
                            if(loadingPopular && accInfo.isFO_POPULAR()) {
                                popularLines = trandata.split("\r\n");
                                for (String line : popularLines) {
                                    String[] tran_code = line.split("=");
                                    String key = tran_code[0];
                                    String value = tran_code[1];
                                    popularLimits.put(key, value);
                                }
                            }else{
                            transIdLines = trandata.split("\r\n");
                            }
                        }
                    } else if (tpTelegram_In.funcID.equals("GETSTK")) {
                        stockItem = new STKItem();
                        // Only the first quote entry is used, and it is parsed from a copy of the
                        // content bytes.
                        STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
                                CommonUtility.copyByteArray(td.content)).list.get(0);
                        stockItem = item;
                        if (stockItem != null) {

                            boolean isCanBuy = false;
                            // The item is buyable only when its special tag I_2 equals "Y",
                            // ignoring case.
                            String tagValue = getSTKItemSpecialTagValue(item, "I_2");

                            if (!TextUtils.isEmpty(tagValue)
                                    && tagValue.equalsIgnoreCase("Y"))
                                isCanBuy = true;
                            // The first quote of a buyable item starts a second request for
                            // "*"+code and sets spareFlag4. When that second reply arrives,
                            // spareFlag4 is already true, so it takes this branch: message 3 now,
                            // message 8 after 1000 ms, then message 4 for a futures trans-ID item
                            // in market 03, or message 5 or 6 depending on whether the popular
                            // list has arrived.
                            if (spareFlag4 || !isCanBuy) {
                                stopProgressDialog();
                                messageHandler.sendEmptyMessage(3);
                                messageHandler.sendEmptyMessageDelayed(8, 1000L);
                                if(otradeSetup.isFutureTransID && stockItem.marketType.equals("03"))
                                    messageHandler.sendEmptyMessage(4);
                                else if(accInfo.isFO_POPULAR()){
                                    /*如果熱門商品的檔案還沒收到下載 */
                                    if(popularLines==null)
                                        messageHandler.sendEmptyMessage(5);
                                    else
                                        messageHandler.sendEmptyMessage(6);
                                }
                            } else {
                                getStkData("*" + stockItem.code);
                                spareFlag4 = true;
                                updateFoeFile(0, productCode);
                            }
                            // onPrepareTrade runs on every GETSTK reply that yields a quote, on
                            // both paths.
                            onPrepareTrade();
                        } else {
                            stopProgressDialog();
                        }
                        // A saved order price that has not been restored yet posts message 12;
                        // restoreSavedOrder empties it, so this stops after the restore.
                        if (!TextUtils.isEmpty(savedOrderPrice)) {
                            messageHandler.sendEmptyMessage(12);
                        }
                    }
                    break;
            }
        } else {
            // On failure, the server message is shown only when it is non-empty, and the form is
            // then reset or its flags cleared, as after a successful order.
            if (td.message != null && td.message.length() > 0) {
                showAlert(td.message);
            }
            if (clearDataAfterOrder())
                messageHandler.sendEmptyMessage(7);
            else
                clearflag();
        }
        // The progress dialog is closed after every reply, whatever the branch.
        stopProgressDialog();
    }

    @Override
    public void callbackTimeout() {
        // On timeout, flags are cleared and the dialog closed before the alert is shown, so the
        // form can take input again.
        clearflag();
        stopProgressDialog();
        showAlert("伺服器回應逾時,請重新確認您設定的期貨商品。");
    }

    @Override
    public void getStkData(String stkcode) {
        // The telegram observer is removed before the request so it does not also handle this
        // quote's data.
        if (NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().removeObserver(telegramObserver);
        messageHandler.sendEmptyMessage(10);
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        String server = publishTelegram.getServerName(stkcode, true);
        // Passing this routes the reply to callback; spareText4 records which code was requested.
        unsetValue = publishTelegram.send(server, FunctionTelegram.getInstance().getSTKFull(stkcode), this);
        spareText4 = stkcode;
    }


    @Override
    protected void UpdateItemData() {
        // With no quote there is nothing to fill, so the price field is left alone.
        if (stockItem == null)
            return;

        // priceWatcher is removed while the price is set by code and attached again at the end, so
        // these writes never look like user edits.
        priceInput.removeTextChangedListener(priceWatcher);
        priceInput.setText(stockItem.deal);
        // With order setup on, dual-leg mode uses the deal price, or the previous close when there
        // is no deal; single-leg mode takes the default price that tradeUtility picks from deal,
        // bid, ask and previous close.
        if (orderSetupEnabled) {// 委託設定啟動
            if (stockItem != null) {
                if (signedPriceMode) {// 期權雙盤
                    if (stockItem.deal != null && !stockItem.deal.equals("")) {
                        priceInput.setText(stockItem.deal);
                    } else {
                        priceInput.setText(stockItem.yClose);
                    }
                } else {
                    priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.deal,
                            stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));
                }
            } else
                priceInput.setText("");
        } else {
            setDealPrice(priceInput, stockItem);
        }
        // A price chosen from the five-level view overrides everything once and is then cleared,
        // so it applies to a single update only.
        if (!TextUtils.isEmpty(tpParameters.getFivePrice())) {
            priceInput.setText(tpParameters.getFivePrice());
            tpParameters.setFivePrice("");
        }
        checkCurr();
        setupBestFiveView();

        boolean isChecked = priceType == 0 ? true : false;
        // For market or range-market orders, the field shows the price type's name instead of a
        // number.
        if (!isChecked) {
            priceInput.setText(getPriceTypeName());
        }

        refreshPriceButtons(false);
        quantityInput.setSelection(quantityInput.getText().length());
        priceInput.addTextChangedListener(priceWatcher);

    }

    /* 選擇權雙盤報價：帶入傳進來的資料 */
    @Override
    protected void onTickRow(String[] str) {
        // The quote row is applied to a clean form; the row is cloned so later changes to the
        // caller's array do not reach spareNames. Index 10 is the quantity.
        clearViewData();
        stockItem = null;
        spareNames = str.clone();
        spareFlag0 = true;
        spareFlag5 = true;
        quantityInput.setText(spareNames[10]);
        // The observer is removed, and sendStkRange(0) is called to begin the quote fetch for the
        // new item.
        if (NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().removeObserver(telegramObserver);
        initFutureItemData();
        sendStkRange(0);

        // spareFlag0 was set true just above, so this block always runs; a non-empty index 3 picks
        // dual-leg mode, and an empty one picks single-leg mode.
        if (spareFlag0)/*有帶值進來，才處理*/
        {
            if (!spareNames[3].equals("")) {
                signedPriceMode = true;
                modeGroup.check(R.id.RB_MULT);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                initMultView();
            } else {
                signedPriceMode = false;
                modeGroup.check(R.id.RB_SINGLE);
                initMultView();
            }
            if (spareFlag5) {
                boolean bo = false;
                for (int i = 0; i < otradeButtons.length; i++) {
                    // Unlike onCreateView, the match here is limited to buttons that are actually
                    // on screen (isShown); with no match, the first button is checked without a
                    // toast.
                    if (otradeButtons[i].isShown()) {
                        if (otradeButtons[i].getTag().equals(spareNames[0])) {
                            otradeButtons[i].setChecked(true);
                            bo = true;
                            break;
                        }
                    }
                }
                if (!bo) {
                    // 無法判斷選擇權下單倉別
                    otradeButtons[0].setChecked(true);
                }
            }
        }

        isChangeTab = true;

    }


    @Override
    public void buttonEventPriceAdd() {
        if (!checkPriceStyle())
            return;
        // boundaryMode 1 makes measurePrice step up one tick; stepping happens only when the
        // current text passes checkPriceStyle.
        boundaryMode = 1;
        priceInput.setText(measurePrice(priceInput.getText().toString()));
        priceInput.setTextColor(Color.WHITE);
        SetupPrePrice();
    }

    @Override
    public void doData() {
        // The preset is applied only once: spareFlag0 is cleared first, and spareNames is set to
        // null at the end.
        spareFlag0 = false;/* 單次的 */
        if (spareNames == null)
            return;

        if (!TextUtils.isEmpty(spareNames[10])) // 股數
        {
            quantityInput.setText(spareNames[10]);
        }
        // Index 6 holds the first leg's direction (B or S) and sets the buy/sell button and the
        // background color; when it is empty, the group is cleared with its listener detached so
        // the clear does not fire bsChangeListener.
        if (!TextUtils.isEmpty(spareNames[6])) // BS
        {
            if (spareNames[6].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
            } else if (spareNames[6].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
            }
        } else if (spareNames[6].equals("")) {
            bsGroup.setOnCheckedChangeListener(null);
            bsGroup.clearCheck();
            bsGroup.setOnCheckedChangeListener(bsChangeListener);
            orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
        }

        /* 選擇權雙盤下單 */
        if (!TextUtils.isEmpty(spareNames[7])) {
            signedPriceMode = true;
            ((RadioGroup) orderView.findViewById(R.id.SRG_MODE)).check(R.id.RB_MULT);

            if (spareNames[7].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
            } else if (spareNames[7].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
                orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
            }
        } else
            if (spareNames[6].equals("") && spareNames[7].equals("")) {
                bsGroup2.setOnCheckedChangeListener(null);
                bsGroup2.clearCheck();
                bsGroup2.setOnCheckedChangeListener(bs2ChangeListener);
            }

        spareNames = null;
        quantityInput.setSelection(quantityInput.getText().length());
    }

    @Override
    public void buttonEventPriceDec() {
        if (!checkPriceStyle())
            return;
        // boundaryMode 2 makes measurePrice step down one tick.
        boundaryMode = 2;
        priceInput.setText(measurePrice(priceInput.getText().toString()));
        priceInput.setTextColor(Color.WHITE);
        SetupPrePrice();
    }

    @Override
    protected void setOrderPriceType(int priceType) {
        switch (priceType) {

            case 0:
                // Limit price (0): if no quote is ready yet, the order condition is reset to a
                // normal order; the price is then refilled with the same rules UpdateItemData
                // uses, or left empty when there is no quote.
                this.priceType = 0;
                if (!quoteReady)
                    initialOrderCondition(0); // 預設一般單
                StringBuffer sbMessage = new StringBuffer("");
                if (stockItem != null) {
                    if (signedPriceMode) {// 期權雙盤
                        if (stockItem.deal != null && !stockItem.deal.equals("")) {
                            sbMessage.append(stockItem.deal);
                        } else {
                            sbMessage.append(stockItem.yClose);
                        }
                    } else {
                        sbMessage.append(tradeUtility.SetupDefaulePrice(stockItem.deal,
                                stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));
                    }
                }
                setPriceText(false, sbMessage);
                priceInput.setTextColor(Color.WHITE);
                // 開啟加給按鈕
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                break;

            case 1: // 市價
                // Market price (1): the field shows a label, TYPE_NULL stops keyboard input, and
                // the step buttons are disabled.
                this.priceType = 1;
                setPriceText(true, new StringBuffer("市價"));
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();
                // 關閉加給按鈕
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
                break;

            case 2: // 範圍市價
                // Range market (2) disables the step buttons but, unlike market price, leaves the
                // input type as it was.
                this.priceType = 2;
                setPriceText(true, new StringBuffer("範圍市價"));
                // 關閉加給按鈕
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
                break;

            default:
                // Any other value falls back to limit price with an empty, enabled field that
                // takes signed decimals.
                this.priceType = 0;
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setTextColor(Color.WHITE);
                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                priceInput.postInvalidate();
                break;
        }
    }

    @Override
    protected void setOrderCondition(int orderCondition) {
        initialOrderCondition(orderCondition);
    }

    @Override
    protected void setSelectItemView() {
        // Posted to the UI thread; the viewDestroyed check stops it from touching views that were
        // torn down before it ran.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed)
                    return;

                setOrderPriceType(0);
                priceInput.setEnabled(true);
                // Month text and tag saved by saveOrderData replace the selected item's values
                // once and are then emptied, so they are used a single time.
                if (!TextUtils.isEmpty(savedMonthText)) {
                    firstSelectItem.date = savedMonthText;
                    savedMonthText = "";
                }
                if (!TextUtils.isEmpty(savedMonthTag)) {
                    firstSelectItem.idcode = savedMonthTag;
                    savedMonthTag = "";
                }
                monthInput.setText(firstSelectItem.date);
                monthInput.setTag(firstSelectItem.idcode);
                if (firstSelectItem.bsstr.equals("B")) {
                    ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
                    orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                } else if (firstSelectItem.bsstr.equals("S")) {
                    ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
                    orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                }
                // The second leg is filled only in dual-leg mode; because it is set last, its
                // direction decides the background color.
                if (signedPriceMode) {
                    if (!TextUtils.isEmpty(savedMonth2Text)) {
                        secondSelectItem.date = savedMonth2Text;
                        savedMonth2Text = "";
                    }
                    if (!TextUtils.isEmpty(savedMonth2Tag)) {
                        secondSelectItem.idcode = savedMonth2Tag;
                        savedMonth2Tag = "";
                    }
                    monthInput2.setText(secondSelectItem.date);
                    monthInput2.setTag(secondSelectItem.idcode);
                    if (secondSelectItem.bsstr.equals("B")) {
                        ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
                        orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                    } else if (secondSelectItem.bsstr.equals("S")) {
                        ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
                        orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
                    }

                }
            }
        });

    }

    @Override
    protected boolean isPriceInRange(String inputPrice) {
        // There is nothing to check against when there is no quote, no price, or a non-numeric
        // price such as a market label; all of these pass.
        if (stockItem == null)
            return true;
        if (inputPrice.equals("")) {
            return true;
        } else if (inputPrice.matches("^[-]?\\d+(\\.\\d+)?$")
                && !inputPrice
                .equals(accInfo.getMessage("MARKET_PRICE", "市價"))
                && !inputPrice
                .equals(accInfo.getMessage("RANGE_MARKET", "範圍市價"))) {
            TickInfo currentTick = null;
            // ETF items look up ticks under the product code "ETF" instead of productCode.
            String pCode = productCode;
            if (isEtfItem()) {
                pCode = "ETF";
            }

            currentTick = TickInfoUtil.getInstance().getCurrentTick(
                    stockItem.marketType, pCode, inputPrice);
            // When no tick band covers the price, the largest or smallest tick is used, depending
            // on boundaryMode.
            TickInfo curTick = (currentTick == null) ? getMinMaxTick()
                    : currentTick;
            // 價格須為跳動單位的整數倍
            BigDecimal lower = new BigDecimal(inputPrice);
            BigDecimal buy = new BigDecimal(curTick.tick);
            BigDecimal halfDown = lower.remainder(buy);
            if (halfDown.stripTrailingZeros().toString()
                    .matches("^[0]+(\\.[0]+)?$"))
                return true;
            else
                return false;

        } else
            return true;
    }

    /* 依 boundaryMode 將價格加或減一個跳動單位 */
    public String measurePrice(String price) {
        // With no quote or an empty price, the text is returned unchanged.
        if (stockItem == null) {
            return price;
        }

        if (price.equals("")) {
            return price;
        }
        String pCode = isEtfItem()?"ETF":productCode;
        if (signedPriceMode) {
            // In dual-leg mode the tick is looked up for getTickPrice(price), and the lookup is
            // told whether the step goes up.
            String codeprice = getTickPrice(price);
            TickInfo currentTick = TickInfoUtil.getInstance().getCurrentTick(
                    stockItem.marketType, pCode, codeprice,
                    boundaryMode == 1);
            TickInfo curTick = (currentTick == null) ? getMinMaxTick() : currentTick;
            BigDecimal lower = new BigDecimal(price);
            BigDecimal buy = new BigDecimal(curTick.tick);
            BigDecimal halfDown = lower.remainder(buy);
            // A negative remainder has the tick added, so off-grid prices always round toward
            // negative infinity. For example, -0.3 with tick 0.2 leaves -0.1, which becomes 0.1.
            if (halfDown.signum() < 0)
                halfDown = halfDown.add(buy);
            if (!halfDown.stripTrailingZeros().toString()
                    .matches("^[0]+(\\.[0]+)?$")) {// 不是跳動單位的整數倍
                // Stepping down from an off-grid price only snaps it down (-0.3 becomes -0.4).
                // Stepping up snaps first and then adds one tick (-0.3 becomes -0.4, then -0.2).
                if (boundaryMode != 1) {
                    return lower.subtract(halfDown)
                            .stripTrailingZeros().toPlainString();
                } else {
                    price = lower.subtract(halfDown)
                            .stripTrailingZeros().toPlainString();
                    lower = new BigDecimal(price);
                }
            }
            // Prices already on the grid move by one tick; with tick 0.2, 1.0 becomes 1.2 going up
            // or 0.8 going down.
            if (boundaryMode == 1) { // 加
                price = lower.add(buy).stripTrailingZeros()
                        .toPlainString();
            } else { // 減
                price = lower.subtract(buy).stripTrailingZeros()
                        .toPlainString();
            }
        } else { // 單盤模式
            TickInfo currentTick = TickInfoUtil.getInstance().getCurrentTick(
                    stockItem.marketType, pCode, price);
            // Items with a price limit are stepped by getNextTickPrice; the tick lookup just above
            // is then not used.
            if (hasPriceLimit(stockItem)) {
                price = getNextTickPrice(price, boundaryMode, pCode);
            } else {
                TickInfo curTick = (currentTick == null) ? getMinMaxTick()
                        : currentTick;
                BigDecimal lower = new BigDecimal(price);
                BigDecimal buy = new BigDecimal(curTick.tick);
                BigDecimal halfDown = lower.remainder(buy);
                boolean isCorrect = halfDown.stripTrailingZeros().toString()
                        .matches("^[0]+(\\.[0]+)?$");

                if (boundaryMode == 1) {
                    // Going up, a price at the maximum boundary is returned unchanged; an off-grid
                    // price is snapped down and then raised one tick. For example, 10.27 with tick
                    // 0.05 becomes 10.30, and since trailing zeros are not stripped here, the text
                    // reads "10.30".
                    if (curTick.isMaxBoundaryValue(price)) {
                        return price;
                    }
                    if (!isCorrect) {
                        price = lower.subtract(halfDown).toPlainString();
                        lower = new BigDecimal(price);
                    }
                    BigDecimal temp = lower.add(buy);
                    price = temp.toPlainString();
                } else if (boundaryMode == 2) {
                    // Going down, nothing changes at the minimum boundary; an off-grid price only
                    // snaps down (10.27 becomes 10.25), and an on-grid price drops one tick. Any
                    // boundaryMode other than 1 or 2 returns the price unchanged.
                    if (!curTick.isMinBoundaryValue(price)) {
                        if (!isCorrect) {
                            price = lower.subtract(halfDown)
                                    .stripTrailingZeros().toPlainString();
                        } else {
                            BigDecimal temp = lower.subtract(buy);
                            price = temp.stripTrailingZeros().toPlainString();
                        }
                    }
                }
            }
        }
        return price;
    }

    /* "1" 買, "2" 賣, 其他清除買賣別 */
    private void SetupDefBS(String bs) {
        RadioButton buyButton = (RadioButton) orderView.findViewById(R.id.f_rb_buy);
        RadioButton sellButton = (RadioButton) orderView.findViewById(R.id.f_rb_sell);
        if (bs.equals("1")) {
            buyButton.setChecked(true);
            sellButton.setChecked(false);
            orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
        } else if (bs.equals("2")) {
            buyButton.setChecked(false);
            sellButton.setChecked(true);
            orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
        } else {
            // Any code other than "1" or "2" clears the direction; the listener is detached so the
            // clear does not fire bsChangeListener, and the background gets the no-direction
            // color.
            bsGroup.setOnCheckedChangeListener(null);
            bsGroup.clearCheck();
            bsGroup.setOnCheckedChangeListener(bsChangeListener);
            orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
        }
    }

    /**
     * The fallback tick for prices outside every band: the max tick when stepping up or for any
     * unknown mode, the min tick when stepping down. It always uses productCode, even for ETF
     * items.
     */
    private TickInfo getMinMaxTick() {
        int mode = boundaryMode;
        if (mode == 1)
            return TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType, productCode);
        if (mode == 2)
            return TickInfoUtil.getInstance().getMinTickInfo(stockItem.marketType, productCode);
        return TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType, productCode);
    }

    @Override
    protected void restoreSavedOrder() {
        // Price, volume, price type and order condition go back to their saved values, and the
        // seek bar is moved to match the price. Only price and volume are emptied afterwards,
        // which also stops callback from posting message 12 again.
        refreshPriceButtons(false);
        priceInput.setText(savedOrderPrice);
        quantityInput.setText(savedOrderVolume);
        priceType = savedPriceType;
        setOrcnByIndex(savedOrcnIndex);
        PriceSeekBar seekBar = priceSeekBar;
        if (seekBar != null) {
            seekBar.SetPrice_to_Progress(savedOrderPrice);
        }
        savedOrderPrice = "";
        savedOrderVolume = "";
    }

    protected void saveOrderData() {
        // The form is captured before another screen opens. restoring lets onCreateView bring back
        // dual-leg mode, and clearing spareNames and spareFlag0 keeps an old preset from
        // overwriting the saved values.
        savedOrderPrice = priceInput.getText().toString();
        savedOrderVolume = quantityInput.getText().toString();
        savedOrcnIndex = getOrcnIndex();
        savedPriceType = priceType;
        // Month text and tags are saved only for month views that exist; a null tag leaves the
        // previously saved tag unchanged.
        if (monthInput != null) {
            savedMonthText = monthInput.getText().toString();
            if (monthInput.getTag() != null) {
                savedMonthTag = monthInput.getTag().toString();
            }
        }
        if (monthInput2 != null) {
            savedMonth2Text = monthInput2.getText().toString();
            if (monthInput2.getTag() != null) {
                savedMonth2Tag = monthInput2.getTag().toString();
            }
        }
        restoring = true;
        spareNames = null;
        spareFlag0 = false;
    }

    @Override
    protected void cleanView() {
        resetBestFiveView();
        resetDefaultTick();
    }

    @Override
    protected void initMultView() {
        // Dual-leg mode shows the second month row, uses open/close setup 1 and gives the month
        // title a smaller font. Single-leg mode removes the row from the layout with GONE and goes
        // back to setup 0. Sizes are read in pixels and converted with px2dip before setTextSize.
        LinearLayout month2Layout = (LinearLayout) orderView.findViewById(R.id.layout_month2);
        TextView tvTitleMonth = (TextView) orderView.findViewById(R.id.tv_title_month);
        if (signedPriceMode) {
            otradeSetup.setRadioGroupOtrade(1);
            month2Layout.setVisibility(View.VISIBLE);
            tvTitleMonth.setText(R.string.fo_title_text_month1);
            tvTitleMonth.setTextSize(CommonUtility.px2dip(activity,
                    activity.getResources().getDimensionPixelSize(R.dimen.title_font_size_small)));
            tvTitleMonth.invalidate();
        } else {
            otradeSetup.setRadioGroupOtrade(0);
            month2Layout.setVisibility(View.GONE);
            tvTitleMonth.setText(R.string.fo_title_text_month);
            tvTitleMonth.setTextSize(CommonUtility.px2dip(activity,
                    activity.getResources().getDimensionPixelSize(R.dimen.title_font_size)));
            tvTitleMonth.invalidate();
        }
    }

    @Override
    protected void onPriceTypeSelected(int priceType) {
        setOrderPriceType(priceType);
    }

    @Override
    protected void showStockOrderBtn() {
        // The account shortcut buttons appear only when the account enables them; each one saves
        // the form before opening its FOLIST screen, so the order can be restored on return.
        if (accInfo.isSTOCK_FO_FUTURE_ORDER_BUTTONS()) {
            orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveOrderData();
                    AccountDetailHelper.create((IFunction) activity)
                            .doFuncCommand("Btn_Fo_Account_entrust", "FOLIST");
                }
            });
            orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveOrderData();
                    AccountDetailHelper.create((IFunction) activity)
                            .doFuncCommand("Btn_Fo_Account_deal", "FOLIST");
                }
            });
            orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveOrderData();
                    AccountDetailHelper.create((IFunction) activity)
                            .doFuncCommand("Btn_Fo_Account_modify", "FOLIST");
                }
            });
        }
    }
}
