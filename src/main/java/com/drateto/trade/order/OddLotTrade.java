package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.DratetoCheckBox;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Trading screen for odd-lot orders. All view updates are funnelled through messageHandler, so
 * callbacks from other threads post a message code instead of touching views directly.
 */
public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText,
        CustomGetPriceSpinner.OnSpinnerEventsListener {
    public static final int DATA_ACCOUNT_AC = 7;
    public static final int DATA_ACCOUNT_BID = 6;
    public static final int DATA_DEFAULT_VOLUMN = 1;
    public static final int DATA_IDCODE = 0;
    public static final int DATA_MARKET_TYPE = 8;
    public static final int DATA_PRODUCT_PRICE = 5;
    public static final int DATA_PRODUCT_TYPE = 3;
    public static final int DATA_TRANSACTION_TYPE = 4;
    public static final int DATA_UNIT = 2;
    /**
     * These message codes share one number space with the literal codes handled in messageHandler
     * (0 to 8, 10, 12, 13, 18, 19, 99). A new code must not reuse any of them, or one branch will
     * hide the other.
     */
    private static final int SHOW_STOCKWARNING = 14;
    private static final int SHOW_CHECKCODE_ERROR = 15;
    private static final int SHOW_HTML_DIALOG = 16;
    private static final int DO_W1000 = 17;
    protected SharePreferenceManager iShare;
    protected SO_Setup setup;
    protected Hashtable<String, String> loanInfo;
    protected Hashtable<String, String> dayTradeLoanInfo;
    protected TextView unitLabel;
    protected TextView limitLabel;
    protected ImageView changeButton;
    protected CustomGetPriceSpinner priceSpinner;
    protected String[] confirmMessages;
    protected String funcCommandKey;
    protected DratetoCheckBox firstSellCheckBox;
    protected Hashtable<String, String> lastPriceTable;
    protected TextView loanInfoView;
    private View.OnFocusChangeListener inputFocusChangeListener;
    private String inputString;
    protected String lastOrderNo;
    protected boolean etfChecked;
    protected String extraMessage;
    private GetPriceSpinnerAdapter mGetPriceAdapter;
    protected StockEditText stockCodeInput;
    protected DratetoCheckBox sellDayTradeCheckBox;
    protected boolean loanDataLoaded;
    private boolean setSearchText;
    protected boolean viewCleared;
    private int tickPackageNo;
    protected LinearLayout alertLayout;
    protected TextView alertLabel;
    protected String lastStockCode;
    protected boolean alertEnabled;
    protected String currentStockName = "";
    protected boolean showStockAlert = false;
    protected String[] extraItems = null;
    protected boolean bsDefaultPending = false;
    protected boolean bfsaFlag = false;
    protected boolean dayTradeEnabled = false;
    protected boolean marginEnabled = false;
    protected boolean firstSellChecked = false;
    public boolean isSY = false;
    protected boolean isOddLotLimit = false;
    protected boolean clearedState = false;
    protected boolean currFlag = false;
    protected boolean changeClicked = false;
    protected boolean dayTradeChecked = false;
    protected boolean autoFillVolume = true;
    private Boolean isFirst = Boolean.TRUE;
    protected boolean loanQueryInProgress = false;

    @SuppressLint("HandlerLeak")
    protected Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive after the view is torn down. Handling them then would
            // touch released views, so they are dropped.
            if (viewDestroyed)
                return;

            // A full quote refresh. Odd-lot mode shows the intraday odd-lot ticks rather than the
            // board-lot ticks. The order matters: the item data must be in place before doData,
            // the warrant and day-trade checks, and the push. Saved input is restored before
            // resetInputs runs.
            if (msg.what == 2) {
                setSellDayTradeCheckVisible(false);
                setEstimateVisible(false);
                if (oddLot) {
                    updateTickRows(stockItem.oddIntraTick);
                } else {
                    updateTickRows(stockItem.tick);
                }
                UpdateItemData();

                // spareFlag0 is a one-shot request. It is cleared before doData so that a later
                // refresh does not run doData again.
                if (spareFlag0) {
                    spareFlag0 = false;
                    doData();
                }
                updateDayTradeMsg();

                setWarrantTrade();

                orderPush();

                if (dayTradeShown)
                    setDayTradeMessage(true, "");

                // The stock alert is posted as its own message, so it runs after this refresh has
                // finished rather than in the middle of it.
                messageHandler.sendEmptyMessage(13);
                if (!TextUtils.isEmpty(spareText2)) {
                    restoreSavedInput();
                }
                resetInputs();
            }
            else if (msg.what == 0) {
                setupBestFiveView();
            }
            else if (msg.what == 99) {
                updateTickData((ArrayList<String[]>) msg.obj);
            }
            else if (msg.what == 1) {
                changeLoanData();
            }
            else if (msg.what == 4) {
                queryLoanData();
            }
            else if (msg.what == 3) {
                CheckDLG((AccountsObject) msg.obj);
            }
            else if (msg.what == 5) {
                JumpOrder((String) msg.obj);
            }
            else if (msg.what == 16) {
                String x = (String) msg.obj;
                AccountDetailHelper.showHtmlDialog(functionHost, x);
            }
            else if (msg.what == 6) {
                // viewCleared is reset only after the clear and the flag reset have both run.
                ClearViewData();
                clearflag();
                viewCleared = false;

            }
            else if (msg.what == 7) {
                IFunction function = (IFunction) activity;
                function.openSearchPage(new CommonSearchInterface() {
                        @Override
                        public void onStkItem(STKItem item, int executeType) {
                            // The post-send hook runs only when order setup is on, its switch is
                            // on, and no spareFlag0 request is pending. The chosen stock is loaded
                            // in every case.
                            if (orderSetupEnabled) {
                                if (tradeSetup.getSwitchStatu()) {
                                    if (!spareFlag0) {
                                        onAfterSend();
                                    }
                                }
                            }
                            getStkData(item.code);
                        }

                        @Override
                        public boolean onStkItem(STKItem item, final SpPdasn2sid2Detail detail, int flag) {
                            return false;
                        }
                    },(String) msg.obj,1
                );
            }
            else if (msg.what == 10) {
                showWarningText();
            }
            else if (msg.what == 12) {
                Query3007("0");
            }
            else if (msg.what == 13) {
                ShowStockAlert();
            }
            else if (msg.what == 8) {
                changeLoanData(true);
            }
            else if (msg.what == SHOW_STOCKWARNING) {
                ShowStockWarningMessage();
            }
            else if (msg.what == SHOW_CHECKCODE_ERROR) {
                TPUtil.ShowCheckCodeErrorDialog(activity);
            }
            else if (msg.what == 18) {
                TradeInfo info = (TradeInfo) msg.obj;
                View view = getOddLotView();
                onTradeInfoUpdated(info, view);
            }
            else if (msg.what == DO_W1000) {
                onDataChanged(msg.obj);
            }
            else if (msg.what == 19) {
                showInfoDialog(ACCInfo.getMessage("MSG_TITLE"),
                        ACCInfo.getMessage("CANT_TRADE"),
                        ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"));
            }

        }
    };


    /**
     * Changing sides always drops the pending default, the bfsa flag and the day-trade choice, so
     * nothing carries over from the other side. Both labels start in the unselected colour, and
     * only the checked side is recoloured.
     */
    protected RadioGroup.OnCheckedChangeListener sideCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (stockCodeInput != null) {
                stockCodeInput.clearFocus();
            }

            bsDefaultPending = false;
            bfsaFlag = false;
            dayTradeChecked = false;

            ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setTextColor(-6050126);
            ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setTextColor(-6050126);

            if (checkedId == R.id.s_rb_buy) {
                if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked()) {
                    orderView.setBackgroundColor(activity.getResources()
                            .getColor(backgroundBuyColor));
                    ((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                            .setChecked(true);
                    ((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                            .setTextColor(-1);
                } else {
                    orderView.setBackgroundColor(activity.getResources()
                            .getColor(backgroundNoneColor));
                    ((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                            .setTextColor(-6050126);
                }

                displayOrHideSellDayTradeCheckBox();
                setSellDayTradeCheckVisible(false);
                onTradeReset();

            } else if (checkedId == R.id.s_rb_sell) {
                if (((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                        .isChecked()) {
                    orderView.setBackgroundColor(activity.getResources()
                            .getColor(backgroundSellColor));
                    ((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                            .setChecked(true);
                    ((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                            .setTextColor(-1);
                } else {
                    orderView.setBackgroundColor(activity.getResources()
                            .getColor(backgroundNoneColor));
                    ((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                            .setTextColor(-6050126);
                }
                displayOrHideSellDayTradeCheckBox();
                setEstimateVisible(false);
                onTradeReset();

            } else if (checkedId == -1) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                        .setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                        .setChecked(false);
                orderView.setBackgroundColor(activity.getResources().getColor(
                        backgroundNoneColor));
                setSellDayTradeCheckVisible(false);
                setEstimateVisible(false);
                setPriceEditable(false);
            }
            // This runs for every outcome, including a cleared selection, so the warning and the
            // estimate always match the current side.
            checkDayTradeWarning();

            setEstimate();
        }
    };


    protected RadioGroup.OnCheckedChangeListener stockPriceListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (stockCodeInput != null) {
                stockCodeInput.clearFocus();
            }
            // With no stock loaded, only the price step buttons are re-enabled. Nothing that needs
            // unit or price data runs.
            if (stockItem == null) {
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                return;
            }

            // Choosing a price type puts the price spinner back on its first entry.
            priceSpinner.setSelection(0);


            if (stockItem != null) {
                unitLabel.setText("單位:股");
                // The limit is one share below the board lot. For example, a unit of "1000" gives
                // "上限999". A unit that is not numeric throws NumberFormatException here.
                String ul = "上限" + (Integer.parseInt(stockItem.unit) - 1);
                limitLabel.setText(ul);
            }

            // odd-lot volume stays below one board lot
            if (orderSetupEnabled && stockItem != null) {
                // An empty default volume leaves the quantity blank. Otherwise the default is
                // capped at unit minus 1. For example, a default of "1500" with a unit of 1000
                // fills in 999, while a default of "200" is kept as it is.
                if (tradeSetup.getStockZeroDefaultVol().length() == 0) {
                    quantityInput.setText("");
                } else {
                    int data1 = Integer.parseInt(tradeSetup.getStockZeroDefaultVol());
                    if (data1 < (Integer.parseInt(stockItem.unit) - 1)) {
                        quantityInput.setText(tradeSetup.getStockZeroDefaultVol());
                    } else if (data1 >= (Integer.parseInt(stockItem.unit) - 1)) {
                        quantityInput.setText(String.valueOf(Integer.parseInt(stockItem.unit) - 1));
                    }
                }
            } else {
                quantityInput.setText("1");
            }

            ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
            ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);

            // With setup enabled, the default price comes from the setup rule, applied to the
            // odd-lot deal, bid, ask and previous close. Otherwise the last odd-lot deal price is
            // used.
            if (orderSetupEnabled) {
                if (stockItem != null) {
                    String price =
                            tradeUtility.SetupDefaulePrice(stockItem.oddIntraDeal,
                                    stockItem.oddIntraBuy, stockItem.oddIntraSell,
                                    stockItem.yClose, tradeSetup);
                    priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price));
                } else {
                    priceInput.setText("");
                }
            } else {
                priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.oddIntraDeal));
            }
            priceInput.setTextColor(Color.WHITE);
            // The "M1" tag is set every time the price is filled from the quote, the same as in
            // the current-price button handler.
            priceInput.setTag("M1");
            priceInput.setEnabled(true);
            updatePriceButtons(false);
            // For SY, the intraday odd-lot option is disabled once a price type is chosen.
            if (isSY) {
                orderView.findViewById(R.id.RB_Intraday_Odd_lot).setEnabled(false);
            }
            displayOrHideSellDayTradeCheckBox();

            // The day-trade warning is checked after the reset, so it sees the new quantity and
            // price.
            onTradeReset();
            checkDayTradeWarning();
        }
    };

    private View.OnClickListener onGetCurrentPriceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {

            if (stockItem == null)
                return;

            // An empty odd-lot deal price leaves the price field blank instead of formatting an
            // empty value.
            if (stockItem != null && !TextUtils.isEmpty(stockItem.oddIntraDeal)) {
                priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.oddIntraDeal));
            } else {
                priceInput.setText("");
            }

            priceInput.setTag("M1");
            priceInput.setTextColor(Color.WHITE);
            // Focus moves to the quantity field, since the price has just been filled in.
            quantityInput.requestFocus();

            // The ETF flag is cleared only when CheckFirstETF returns true.
            if(CheckFirstETF()) {
                etfChecked = false;
            }
        }
    };

    private String[] menu = {"現價", "漲停", "平盤", "跌停"};

    private View.OnClickListener price_orderUP = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            limitUp();
            // The limit-up price is set first, and then the ETF item is checked. true marks the up
            // direction and false the down direction.
            checkETFItem(true);
        }
    };

    private View.OnClickListener price_orderDN = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            limitDown();
            checkETFItem(false);

        }
    };

}
