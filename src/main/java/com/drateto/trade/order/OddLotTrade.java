/*
 * Runs an odd-lot stock order screen: it looks up a stock, fills the price, quantity, best-five
 * and tick views, fetches margin and warning data, and builds, signs and sends the order telegram.
 * A lookup goes out in two steps, first for the plain code and then for the code with ".OD"; the
 * second reply reaches callback(), which parses replies by function ID and passes screen work to
 * messageHandler as numbered messages. A prefilled order row in spareNames is applied once by
 * doData after the stock loads, when spareFlag0 is set. An order runs doConfirm,
 * validateOrderInput and buildTradeInfo, then a confirmation dialog or the password checks, then
 * SendOrder, RunSignData and SendTPCommand, and it ends with the W1001 or W1101 reply. The price
 * field's tag carries its meaning: "M1" marks a typed number, and "#9", "#1" or "#5" mark the 漲停,
 * 跌停 and 平盤 words, which transferFlagPrice maps to upPrice, downPrice and yClose.
 */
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.AdapterView;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;
import java.math.BigDecimal;
import android.view.KeyEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import android.text.Html;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.widget.DratetoWebView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.drateto.variable.utility.MathUtility;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Calendar;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import com.drateto.telegram.utility.FunctionTelegram;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.Button;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import android.widget.CompoundButton;
import com.drateto.network.NetworkStatus;

public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText,
        CustomGetPriceSpinner.OnSpinnerEventsListener {
    /**
     * Indexes into a spareNames order row. Entry 0 is the stock code, which may carry ".OD" and is
     * stripped before lookup. Entry 1 is the volume and entry 2 the unit that doData and
     * checkSYVOL divide it by. Entry 4 is the side as "B" or "S", and entry 5 is the price, or a
     * flag such as "#9". The snapshot row built by onTickRow sets entry 3 to "G".
     */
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
     * messageHandler also dispatches these named codes. Each code, named or bare, is explained at
     * its branch.
     */
    private static final int SHOW_STOCKWARNING = 14;
    private static final int SHOW_CHECKCODE_ERROR = 15;
    private static final int SHOW_HTML_DIALOG = 16;
    private static final int DO_W1000 = 17;
    protected SharePreferenceManager iShare;
    protected SO_Setup setup;
    /**
     * Plain 3007 margin reply for the current stock, stored under W3007 in callback.
     * changeLoanData, queryLoanData and applyLoanTextStyle read it, and getStkData nulls it at the
     * start of each lookup.
     */
    protected Hashtable<String, String> loanInfo;
    /**
     * Day-trade variant of the 3007 reply, kept apart when the 3007 type is 3 and the sell
     * day-trade box is checked. changeLoanData(true) and queryLoanData(true) show it.
     */
    protected Hashtable<String, String> dayTradeLoanInfo;
    protected TextView unitLabel;
    protected TextView limitLabel;
    protected ImageView changeButton;
    protected CustomGetPriceSpinner priceSpinner;
    /**
     * DLG entries from an order reply that asks for a second confirmation. CheckDLG reads only the
     * first entry.
     */
    protected String[] confirmMessages;
    /**
     * Key taken from the DLG text. When the user accepts the second confirmation, it picks the
     * follow-up telegram from the reply's link table.
     */
    protected String funcCommandKey;
    protected DratetoCheckBox firstSellCheckBox;
    /**
     * The WARN and W4001 replies share this table, so the later reply overwrites the earlier one.
     * ShowStockWarningMessage reads TITLE and MESSAGE, and showWarningText reads SIMPLE.
     */
    protected Hashtable<String, String> lastPriceTable;
    protected TextView loanInfoView;
    /**
     * Kept in a field because ComfirmDialog detaches it from the code input on OK, and the
     * W1001/W1101 reply attaches it again.
     */
    private View.OnFocusChangeListener inputFocusChangeListener;
    private String inputString;
    protected String lastOrderNo;
    /**
     * Set when a limit word is chosen on a first-ETF item; the current-price button clears it
     * again.
     */
    protected boolean etfChecked;
    /**
     * Text for the W1000 row of the confirmation header; when it is empty, doConfirm hides that
     * row.
     */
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
    /**
     * Records which limit word, 漲停 or 跌停, triggered the first-ETF alert in the price spinner.
     */
    protected String lastStockCode;
    /**
     * True when the last plain 3007 reply had a non-empty ALERT. changeLoanData then shows that
     * HTML, and the loan-text click is ignored when getTrade3007() is 2.
     */
    protected boolean alertEnabled;
    /**
     * Loaded code without ".OD". The code input's focus-loss handler compares the typed code
     * against it to decide whether a new lookup is needed.
     */
    protected String currentStockName = "";
    protected boolean showStockAlert = false;
    /**
     * Trailing spareNames entries from index 5 on. doData collects them when isPNUM is set and the
     * price entry is longer than 10 characters, and SetP0_P9 copies them into P0 to P9.
     */
    protected String[] extraItems = null;
    /**
     * Mirrors the first-sell check box and is sent as SFBA "Y" or "N". A side change or a stock
     * lookup with clearOldData resets it.
     */
    protected boolean bsDefaultPending = false;
    /**
     * Sent as BFSA "Y" or "N". It is reset together with bsDefaultPending.
     */
    protected boolean bfsaFlag = false;
    /**
     * True when the LST4001 table lists the stock's market type. doConfirm then sends W4001, whose
     * reply fills the confirmation header.
     */
    protected boolean dayTradeEnabled = false;
    /**
     * Set from checkMarginType when the view is created, and again through isShowMargin after each
     * lookup. It decides whether the 3007 query is queued and whether its SIMPLE text is shown.
     */
    protected boolean marginEnabled = false;
    /**
     * Tracks the first-sell box. showFirstSellAlert adds its red notice to the confirmation only
     * while this is true.
     */
    protected boolean firstSellChecked = false;
    /**
     * Set when the page opens with SYDATA arguments. It disables the opposite side in doData, caps
     * the volume through checkSYVOL and marks OPTYPE "Y" in SendOrder. It is cleared after each
     * order reply.
     */
    public boolean isSY = false;
    /**
     * One-shot flag: when true, the next plain 3007 reply opens the margin dialog (message 4)
     * instead of updating the loan text (message 1), and the flag resets.
     */
    protected boolean isOddLotLimit = false;
    /**
     * True after the form is cleared or the code input is touched. In that state the change button
     * and a background tap start a lookup instead of opening the search page.
     */
    protected boolean clearedState = false;
    /**
     * Set by checkCurr when the stock is shown with a currency name. While it is true,
     * buildTradeInfo copies the currency code from the tv_curr tag.
     */
    protected boolean currFlag = false;
    /**
     * Set before an explicit lookup (change button, editor action, background tap) so that the
     * focus-loss handler on the code input does not start a second lookup. It is cleared by the
     * GETSTK reply and by onActivityResult.
     */
    protected boolean changeClicked = false;
    /**
     * Sent as SSR "Y" or "N". A side change clears it.
     */
    protected boolean dayTradeChecked = false;
    /**
     * Cleared by updatePriceValidity when the price is off the tick grid. doConfirm then shows the
     * tick warning after the order path has started and sets the flag back to true.
     */
    protected boolean autoFillVolume = true;
    /**
     * The first current-price choice in the spinner copies the raw odd-lot deal price. Later
     * choices go through SetupDefaulePrice.
     */
    private Boolean isFirst = Boolean.TRUE;
    /**
     * Blocks a second 3007 query while one is in flight. It is cleared by the W3007 reply, by any
     * failed reply and by timeouts.
     */
    protected boolean loanQueryInProgress = false;

    /**
     * Runs the UI work that callbacks and listeners request. Each message code selects one action,
     * and nothing runs once viewDestroyed is set.
     */
    @SuppressLint("HandlerLeak")
    protected Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (viewDestroyed)
                return;

            // Message 2 follows a successful GETSTK reply and refreshes the form in a fixed order.
            // Ticks and stock data come first, then the one-time prefilled row, labels and default
            // volume, push registration and the stock alert. The values saved across recreation
            // come last, so each later step can override what an earlier one wrote.
            if (msg.what == 2) {
                setSellDayTradeCheckVisible(false);
                setEstimateVisible(false);
                if (oddLot) {
                    // Odd-lot mode uses the intraday odd-lot ticks; otherwise the regular tick
                    // list is used.
                    updateTickRows(stockItem.oddIntraTick);
                } else {
                    updateTickRows(stockItem.tick);
                }
                UpdateItemData();

                // The flag is cleared before doData runs, so the row is applied only once. doData
                // runs after UpdateItemData, so the row's volume, side and price replace the
                // defaults just written. setWarrantTrade below leaves the volume alone while
                // spareNames exists.
                if (spareFlag0) {
                    spareFlag0 = false;
                    doData();
                }
                updateDayTradeMsg();

                setWarrantTrade();

                orderPush();

                if (dayTradeShown)
                    setDayTradeMessage(true, "");

                // Queued rather than called directly, so ShowStockAlert runs after this message
                // has finished.
                messageHandler.sendEmptyMessage(13);
                // spareText2 holds the price restored in onCreate. restoreSavedInput clears
                // spareText2 and spareText3, so the saved values apply only once.
                if (!TextUtils.isEmpty(spareText2)) {
                    restoreSavedInput();
                }
                resetInputs();
            }
            else if (msg.what == 0) {
                // Message 0 comes from pushStockData after each pushed quote and redraws the
                // best-five view.
                setupBestFiveView();
            }
            else if (msg.what == 99) {
                // Message 99 carries the tick list posted by updateTickRows.
                updateTickData((ArrayList<String[]>) msg.obj);
            }
            else if (msg.what == 1) {
                // Messages 1 and 8 follow a W3007 reply and redraw the loan row from loanInfo or
                // dayTradeLoanInfo. Message 4 opens the full margin HTML dialog instead.
                changeLoanData();
            }
            else if (msg.what == 4) {
                queryLoanData();
            }
            else if (msg.what == 3) {
                // Message 3 carries an order reply that asks for a second confirmation. CheckDLG
                // reads its text from confirmMessages.
                CheckDLG((AccountsObject) msg.obj);
            }
            else if (msg.what == 5) {
                // Message 5 carries the success text when order results are set to forward to the
                // order query.
                JumpOrder((String) msg.obj);
            }
            else if (msg.what == SHOW_HTML_DIALOG) {
                String x = (String) msg.obj;
                AccountDetailHelper.showHtmlDialog(functionHost, x);
            }
            else if (msg.what == 6) {
                // Message 6 resets the whole form after an order, a stock switch or a cannot-trade
                // result.
                ClearViewData();
                clearflag();
                viewCleared = false;

            }
            else if (msg.what == 7) {
                // Message 7 opens the stock search page. msg.obj is the initial text: the typed
                // code after a no-product reply, or empty from the change button. The picked item
                // goes straight to getStkData.
                IFunction function = (IFunction) activity;
                function.openSearchPage(new CommonSearchInterface() {
                        @Override
                        public void onStkItem(STKItem item, int executeType) {
                            // With order settings enabled and their switch on, the form is cleared
                            // before the picked item loads, unless a prefilled row is still
                            // waiting for doData.
                            if (orderSetupEnabled) {
                                if (orderBox.getSwitchStatu()) {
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
                // Message 10 shows the W4001 text in the confirmation header. Message 12 starts
                // the 3007 margin query with start date "0".
                showWarningText();
            }
            else if (msg.what == 12) {
                Query3007("0");
            }
            else if (msg.what == 13) {
                // Message 13 shows the product alarm HTML, at most once per flag set.
                ShowStockAlert();
            }
            else if (msg.what == 8) {
                changeLoanData(true);
            }
            else if (msg.what == SHOW_STOCKWARNING) {
                // SHOW_STOCKWARNING shows the WARN title and message. SHOW_CHECKCODE_ERROR follows
                // a check-code mismatch found in a WARN, W4001 or W3007 reply.
                ShowStockWarningMessage();
            }
            else if (msg.what == SHOW_CHECKCODE_ERROR) {
                TPUtil.ShowCheckCodeErrorDialog(activity);
            }
            else if (msg.what == 18) {
                // Message 18 hands a TradeInfo and the confirmation header to onTradeInfoUpdated.
                TradeInfo info = (TradeInfo) msg.obj;
                View view = getOddLotView();
                onTradeInfoUpdated(info, view);
            }
            else if (msg.what == DO_W1000) {
                // DO_W1000 passes the parsed W1000 payload to onDataChanged.
                onDataChanged(msg.obj);
            }
            else if (msg.what == 19) {
                // Message 19 tells the user the stock cannot be traded on this page. getStkData
                // sends it for market 06 under EMSTATE and when the product status has bit 0x4000
                // clear; GETSTK sends it for the market 06 case.
                showInfoDialog(ACCInfo.getMessage("MSG_TITLE"),
                        ACCInfo.getMessage("CANT_TRADE"),
                        ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"));
            }

        }
    };


    /**
     * Reacts to the buy/sell group. It clears the per-side order flags, recolors both buttons and
     * the order background, and after any change reruns the day-trade warning and estimate hooks.
     */
    protected RadioGroup.OnCheckedChangeListener sideCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (stockCodeInput != null) {
                stockCodeInput.clearFocus();
            }

            // A side change cancels the first-sell, BFSA and day-trade choices. The next order
            // therefore sends SFBA, BFSA and SSR as "N" unless they are chosen again.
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
                            .setTextColor(Color.WHITE);
                } else {
                    orderView.setBackgroundColor(activity.getResources()
                            .getColor(backgroundNoneColor));
                    ((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                            .setTextColor(-6050126);
                }

                // Buy re-evaluates the first-sell box and then always hides it. Sell leaves the
                // box as displayOrHideSellDayTradeCheckBox decided and only hides the estimate.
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
                            .setTextColor(Color.WHITE);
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
                // checkedId -1 arrives when the group is cleared while this listener is attached,
                // as resetDefaultBS does. SetupDefBS detaches the listener before clearing, so its
                // clear never reaches this branch.
                orderView.setBackgroundColor(activity.getResources().getColor(
                        backgroundNoneColor));
                setSellDayTradeCheckVisible(false);
                setEstimateVisible(false);
                setPriceEditable(false);
            }
            // Runs for every side change, including the cleared case.
            checkDayTradeWarning();

            setEstimate();
        }
    };


    /**
     * Runs when the odd-lot session (intraday or after-market) changes. It resets the price
     * choice, unit labels and default volume to match the loaded stock.
     */
    protected RadioGroup.OnCheckedChangeListener stockPriceListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (stockCodeInput != null) {
                stockCodeInput.clearFocus();
            }
            // With no stock loaded, only the price step buttons are re-enabled.
            if (stockItem == null) {
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                return;
            }

            priceSpinner.setSelection(0);


            if (stockItem != null) {
                unitLabel.setText("單位:股");
                String ul = "上限" + (Integer.parseInt(stockItem.unit) - 1);
                limitLabel.setText(ul);
            }

            // odd-lot volume stays below one board lot
            if (orderSetupEnabled && stockItem != null) {
                // The configured odd-lot default volume is capped at one below the board lot. With
                // unit 1000, a default of 50 stays 50, while 1000 or 2000 become 999. No default
                // leaves the field empty, and without order settings the volume is 1.
                if (orderBox.getStockZeroDefaultVol().length() == 0) {
                    quantityInput.setText("");
                } else {
                    int data1 = Integer.parseInt(orderBox.getStockZeroDefaultVol());
                    if (data1 < (Integer.parseInt(stockItem.unit) - 1)) {
                        quantityInput.setText(orderBox.getStockZeroDefaultVol());
                    } else if (data1 >= (Integer.parseInt(stockItem.unit) - 1)) {
                        quantityInput.setText(String.valueOf(Integer.parseInt(stockItem.unit) - 1));
                    }
                }
            } else {
                quantityInput.setText("1");
            }

            ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
            ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);

            // With order settings on, the price becomes SetupDefaulePrice's choice from the
            // odd-lot deal, bid, ask and previous close. Otherwise it is the odd-lot deal price.
            // Either way it is tagged M1 as a typed number.
            if (orderSetupEnabled) {
                if (stockItem != null) {
                    String price =
                            tradeUtility.SetupDefaulePrice(stockItem.oddIntraDeal,
                                    stockItem.oddIntraBuy, stockItem.oddIntraSell,
                                    stockItem.yClose, orderBox);
                    priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price));
                } else {
                    priceInput.setText("");
                }
            } else {
                priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.oddIntraDeal));
            }
            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("M1");
            priceInput.setEnabled(true);
            updatePriceButtons(false);
            // In SY mode the intraday odd-lot option is disabled after a session change.
            if (isSY) {
                orderView.findViewById(R.id.RB_Intraday_Odd_lot).setEnabled(false);
            }
            displayOrHideSellDayTradeCheckBox();

            onTradeReset();
            checkDayTradeWarning();
        }
    };

    /**
     * Fills the price from the odd-lot deal price, or clears it when there is none. It marks the
     * value as typed, moves focus to the quantity and clears etfChecked for first-ETF items.
     */
    private View.OnClickListener onGetCurrentPriceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {

            if (stockItem == null)
                return;

            if (stockItem != null && !TextUtils.isEmpty(stockItem.oddIntraDeal)) {
                priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.oddIntraDeal));
            } else {
                priceInput.setText("");
            }

            priceInput.setTag("M1");
            priceInput.setTextColor(Color.WHITE);
            quantityInput.requestFocus();

            if(CheckFirstETF()) {
                etfChecked = false;
            }
        }
    };

    /**
     * Default spinner labels. onCreateView may replace them from SOPRICEFLAG_NAME or according to
     * SOLIMIT.
     */
    private String[] menu = {"現價", "漲停", "平盤", "跌停"};

    /**
     * The limit-up and limit-down buttons set the word and its flag tag through limitUp or
     * limitDown, then run the ETF item check.
     */
    private View.OnClickListener price_orderUP = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            limitUp();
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
	protected boolean changeChecked = false;

	/**
	 * Steps a price by one tick, using the tick size TickInfoUtil gives for the price's band. Mode
	 * 1 snaps down to the grid and adds a tick. Mode 2 snaps down, or subtracts a tick if already
	 * on the grid. Any other mode returns the input. With tick 0.05, 10.07 gives 10.10 in mode 1
	 * and 10.05 in mode 2, and 10.05 gives 10.10 and 10.00. Missing tick info, or a price at the
	 * band's max (mode 1) or min (mode 2), returns the price unchanged.
	 */
	private String calculatorPirce(String Price, boolean isShift) {
		final TickInfoUtil tickInfoUtil = TickInfoUtil.getInstance();
		TickInfo info = tickInfoUtil.getCurrentTick(stockItem.code, stockItem.marketType, stockItem.marketType + stockItem.type, Price, isShift);
		if (null == info)
			return Price;

		BigDecimal BPrice = new BigDecimal(Price);
		BigDecimal Tick = new BigDecimal(info.tick);
		// 餘數
		BigDecimal Reminder = BPrice.remainder(Tick);
		String s = Reminder.stripTrailingZeros().toString();
		// The remainder counts as zero when its stripped text is all zeros, such as "0" or "0.00".
		boolean isZero = s.matches("^[0]+(\\.[0]+)?$");
		// (整數部分 - 餘數)
		if (boundaryMode == 1) {
			if (info.isMaxBoundaryValue(Price)) {
				return Price;
			}
			if (!isZero)
				Price = BPrice.subtract(Reminder).toPlainString();
			else
				Price = BPrice.toPlainString();
			Price = new BigDecimal(Price).add(Tick).toPlainString();

		} else if (boundaryMode == 2) {
			if (info.isMinBoundaryValue(Price)) {
				return Price;
			}
			if (!isZero)
				Price = BPrice.subtract(Reminder).toPlainString();
			else
				Price = BPrice.subtract(Tick).toPlainString();
		}
		return Price;

	}

	/**
	 * True when the selected account's STKDayTradeFlag is "2" or "3"; the first-sell box needs
	 * this. As a side effect it refreshes userInfo from the user group.
	 */
	protected boolean ACCCanFistSell() {
		userInfo = userGroup.getMapUserInfo();
		String mSellFirstFlag = userInfo.getSelectSCUserDetailInfo().getSTKDayTradeFlag();
		if (mSellFirstFlag.equals("2") || mSellFirstFlag.equals("3")) {
			return true;
		}
		return false;
	}

	/**
	 * Turns a limit word into upPrice, downPrice or yClose; boundaryMode 0 turns it into an empty
	 * string. The price is then stepped: through getNextTickPrice for limited stocks, otherwise
	 * with the same tick arithmetic as calculatorPirce.
	 */
	private String measurePrice(String Price) {
		if (stockItem == null) {
			return Price;
		}
		if (Price.equals("")) {
			return Price;
		}
		if (Price.contains("漲停") || Price.contains("跌停") || Price.contains("平盤")) {
			if (boundaryMode == 0) {
				return "";
			} else if (boundaryMode == 1 || boundaryMode == 2) {
				if (Price.contains("漲停")) {
					Price = stockItem.upPrice;
				} else if (Price.contains("跌停")) {
					Price = stockItem.downPrice;
				} else if (Price.contains("平盤")) {
					if (stockItem.oddIntraDeal.equals("0") || stockItem.oddIntraDeal.equals("")) {
						Price = stockItem.yClose;
					} else {
						Price = stockItem.yClose;
					}
				}
			}
			priceInput.setTextColor(Color.WHITE);
			priceInput.setEnabled(true);
		}

		TickInfoUtil tickInfoUtil = TickInfoUtil.getInstance();
		TickInfo info = tickInfoUtil.getCurrentTick(stockItem.marketType, stockItem.marketType + stockItem.type, Price);

		if (hasPriceLimit(stockItem)) {
			return getNextTickPrice(Price, boundaryMode);
		} else {
			BigDecimal BPrice = new BigDecimal(Price);
			BigDecimal Tick = new BigDecimal(info.tick);
			// 餘數
			BigDecimal Reminder = BPrice.remainder(Tick);
			String s = Reminder.stripTrailingZeros().toString();
			boolean isZero = s.matches("^[0]+(\\.[0]+)?$");
			// (整數部分 - 餘數)
			if (boundaryMode == 1) {
				if (info.isMaxBoundaryValue(Price)) {
					return Price;
				}
				if (!isZero)
					Price = BPrice.subtract(Reminder).toPlainString();
				else
					Price = BPrice.toPlainString();

				Price = new BigDecimal(Price).add(Tick).toPlainString();
			} else if (boundaryMode == 2) {
				if (info.isMinBoundaryValue(Price)) {
					return Price;
				}
				if (!isZero) {
					Price = BPrice.subtract(Reminder).toPlainString();
				} else {
					Price = BPrice.subtract(Tick).toPlainString();
				}

			}
		}

		return Price;
	}

	/**
	 * Sends W9000 with the account, session details, cost-explanation text and time margin. The
	 * reply and any timeout are ignored.
	 */
	private void sendW9000() {
		long money = CommonUtility.getMargin();
		String s = TPTelegram.W9000(userInfo.getID(), userInfo.getSelectSCUserDetailInfo().getAC(), // ac
				userInfo.getSelectSCUserDetailInfo().getBID(), // bid
				userInfo.getPWD(), // pwd
				userInfo.getIP(), // ip
				CommonInfo.getSN(), // sn
				PhoneInfo.imei, // imei
				ACCInfo.getMessage("COST_EXPLANATION"), // 成本費說明文字
				money, // 資金水位
				"1"
		);
		PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), s,
				new ICallback() {
					@Override
					public void callbackTimeout() {

					}

					@Override
					public void callback(TelegramData telData) {
					}
				});
	}

	// 確認後送出委託
	protected void CheckDLG(AccountsObject info) {
		// The first DLG entry has the form "message:okLabel,okKey;cancelLabel,cancelCommand". For
		// "Send anyway?:Yes,K1;No,C1" the dialog shows "Send anyway?" with buttons Yes and No and
		// stores K1 in funcCommandKey. Cancel calls clearflag.
		if (confirmMessages != null) {
			String msg = confirmMessages[0].split(":")[0];
			String[] sendOrder = confirmMessages[0].split(":")[1].split(";");
			String orderButton = sendOrder[0].split(",")[0];
			funcCommandKey = sendOrder[0].split(",")[1];
			String cancelButton = sendOrder[1].split(",")[0];
			String cancelCommand = sendOrder[1].split(",")[1];

			new AlertDialog.Builder(activity).setTitle("確認訊息").setMessage(msg)
					.setPositiveButton(orderButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Accepting sends the telegram that the reply links to funcCommandKey,
							// with this class as callback, so the next W1001/W1101 reply is
							// handled the same way. The quote observer is removed while this
							// happens. If the reply has no such key, nothing is sent.
							if (info.hasFuncCommand(funcCommandKey)) {
								showProgressDialog("委託單送出處理中...");
								unsetValue = PublishTelegram.getInstance()
										.send("p", "TP_SERVER", accInfo.getTPProdID(),
												info.getLink_Func().get(funcCommandKey), OddLotTrade.this);
								NetworkManager.getInstance().removeObserver(telegramObserver);
							}
						}
					}).setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearflag();

						}
					}).setCancelable(false).show();
		}

	}

	/**
	 * 檢查帳號與股號後取得股票資料
	 */
	@Override
	public void CheckStockData(final String strSTKID) {

		if (this.userInfo == null) {
			showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
		} else {
			if (strSTKID.equals(""))
				showAlert(ACCInfo.getMessage("O_STKID_W"));
			else {
				getStkData(strSTKID);
			}
		}
	}

	/**
	 * 清除股票資料
	 */
	protected void ClearViewData() {
		// Resets the form to its no-stock state. It detaches telegramObserver, drops stockItem and
		// spareNames, clears the code, name, labels and price, and selects intraday odd lot. It
		// then resets the side, price type, volume, loan row, best five and ticks, and the
		// per-order flags. It ends with clearedState true and focus in the code input, so the next
		// change-button press or background tap starts a lookup.
		if(NetworkManager.getInstance().hasObserver(telegramObserver))
			NetworkManager.getInstance().removeObserver(telegramObserver);
		// 股票相關訊息
		this.stockItem = null;
		this.spareNames = null;
		if(this.dayTradeImageView != null)
			this.dayTradeImageView.setVisibility(View.GONE);
		// == 基本訊息 ==
		this.stockCodeInput.setText("");
		this.stockCodeInput.setTag("");
		this.stockNameView.setText("");
		if(this.nameAnimationLayout != null){
			this.nameAnimationLayout.clearAnimation();
			this.nameAnimationLayout.setVisibility(View.GONE);
		}
		this.unitLabel.setText("");
		this.limitLabel.setText("");
		this.updatePriceButtons(true);
		// == 現股賣出初資當沖類別 ==
		this.orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);
		// == 交易類別 ==
		// 預設為盤中零股
		((RadioGroup) this.orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Intraday_Odd_lot);
		// == 委託資訊 ==
		// 清空價格相關資訊
		this.clearPrice();

		this.onAccountChanged();

		// == 其它資訊 ==
		if (this.orderSetupEnabled && orderBox.getSwitchStatu() && !this.spareFlag0) {
			// The side is reset only when order settings and their switch are on and no prefilled
			// row is pending; otherwise the current side is kept.
			this.resetDefaultBS();
		}
		this.resetOrderPriceType(true);
		// 委託價格
		this.priceSpinner.setEnabled(false);
		this.priceSpinner.setSelection(0);
		// 委託檔
		this.orderView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);

		// == 預設委託數量 ==
		this.resetDefaultVOL();

		this.setLoanInfoText(null);
		this.orderView.findViewById(R.id.tv_curr).setVisibility(View.GONE);
		this.orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);
		this.resetBestFiveView();
		this.resetDefaultTick();
		this.priceDetailAdapter.notifyDataSetChanged();
		// == 旗標恢復預設值 ==
		this.bsDefaultPending = false;
		this.changeClicked = false;
		this.clearedState = true;
		this.bfsaFlag = false;
		this.setSellDayTradeCheckVisible(false);

		this.setEstimateVisible(false);
		this.spareText = "";

		this.stockCodeInput.requestFocus();
	}

	/**
	 * 設定單位與上限的訊息
	 */
	protected void updateUnitLabels() {
		// Shows the unit as shares and the odd-lot cap as one below the board lot. For example,
		// unit "1000" gives 上限999.
		this.unitLabel.setText("單位:股");
		final String msg = "上限" + (Integer.parseInt(this.stockItem.unit) - 1);
		this.limitLabel.setText(msg);
		this.unitLabel.setSingleLine(true);
	}

	/** 依 loanStyle 設定 TV_Loan 文字的顏色與字型 */
	protected void applyLoanTextStyle() {
		// Styles loanInfo's loanString using loanStyle, split on "@@" with the first piece
		// skipped. Each later piece starts with a letter. C sets a text color and B a background,
		// each from up to six hex digits. S sets bold (B) and italic (I), and N turns both off. D
		// applies the current settings to the first occurrence of the rest of the piece in
		// loanString. Settings carry over to later D pieces, so C, B and S must come before the D
		// they affect. For example, "x@@CFF0000@@SB@@D停資" shows 停資 in red bold.
		TextView tVLoan = (TextView) orderView.findViewById(R.id.TV_Loan);
		String[] str_loanStyle = this.loanInfo.get("loanStyle").split("@@");
		String loanString = this.loanInfo.get("loanString");
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(loanString);
		String str_C = null;
		String str_B = null;
		String str_D = null;
		boolean s_B = false, s_I = false;
		for (int i = 1; i < str_loanStyle.length; i++) {
			if (str_loanStyle[i].length() > 0) {
				String tmp = "";
				if (str_loanStyle[i].length() > 1) {
					tmp = str_loanStyle[i].substring(1, str_loanStyle[i].length());
				}
				char firstWord = str_loanStyle[i].charAt(0);
				switch (firstWord) {
					case 'C':
						if (tmp.length() > 6) {
							str_C = tmp.substring(0, 6);
						} else {
							str_C = tmp;
						}

						break;
					case 'B':
						if (tmp.length() > 6) {
							str_B = tmp.substring(0, 6);
						} else {
							str_B = tmp;
						}
						break;
					case 'S':
						s_B = tmp.contains("B");
						s_I = tmp.contains("I");
						if (tmp.contains("N")) {
							s_B = false;
							s_I = false;
						}
						break;
					case 'D':
						str_D = tmp;
						if (str_C != null && !TextUtils.isEmpty(str_C)) {
							spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#" + str_C)),
									loanString.indexOf(str_D),
									loanString.indexOf(str_D) + String.valueOf(str_D).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						if (str_B != null && !TextUtils.isEmpty(str_B)) {
							spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#" + str_B)),
									loanString.indexOf(str_D),
									loanString.indexOf(str_D) + String.valueOf(str_D).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						StyleSpan style = null;
						if (s_B && s_I) {
							style = new StyleSpan(Typeface.BOLD_ITALIC);
						} else if (s_B) {
							style = new StyleSpan(Typeface.BOLD);
						} else if (s_I) {
							style = new StyleSpan(Typeface.ITALIC);
						}
						if (style != null) {
							spannableStringBuilder.setSpan(style,
									loanString.indexOf(str_D),
									loanString.indexOf(str_D) + String.valueOf(str_D).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						break;
				}
			}
		}
		tVLoan.setText(spannableStringBuilder);
		tVLoan.setOnClickListener(null);
		tVLoan.setVisibility(View.VISIBLE);
		tVLoan.requestLayout();
	}

	/** 重新檢查是否為盤後零股並更新提示 */
	protected void refreshAfterMarketOddLot() {
		// Shows the after-market notice in the confirmation header only when the after-market
		// odd-lot option is chosen and the server-adjusted time is strictly between 09:00 and
		// 13:30.
		RadioButton afterMarketOddLot = (RadioButton) orderView.findViewById(R.id.RB_After_Odd_lot);
		if (afterMarketOddLot.isChecked()) {
			if (checkTime("0900", "1330")) {
				showAfterOrderAlert(headerView, true);

			} else {
				showAfterOrderAlert(headerView, false);
			}
		} else {
			showAfterOrderAlert(headerView, false);
		}
	}


	/**
	 * Applies the price spinner choice. Adapter position 0 is skipped, so positions shift down by
	 * one. With SOPRICEFLAG_NAME labels, the choice is matched by the word it contains. Otherwise
	 * index 0 is the current price, 1 limit up (or, with SOLIMIT 1, up for buy and down for sell),
	 * 2 the flat word 平盤 with tag #5, and 3 limit down.
	 */
	private AdapterView.OnItemSelectedListener getPriceListener= new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// 轉成不含第 0 項的索引
			position = position - 1;


			if(position == -1){
				return;
			}
			if (tpParameters.getSOPRICEFLAG_NAME() != null) {
				String[] strFlag = tpParameters.getSOPRICEFLAG_NAME();
				if (strFlag[position].contains("跌停")) {
					limitDown();
					quantityInput.requestFocus();
				} else if (strFlag[position].contains("平盤")) {
					priceInput.setText("平盤");
					priceInput.setTextColor(0xFFFFD700);
					priceInput.setTag("#5");
					quantityInput.requestFocus();
				} else if (strFlag[position].contains("漲停")) {

					limitUp();
					quantityInput.requestFocus();
				} else {
					// The first current-price choice copies the raw odd-lot deal price and clears
					// isFirst. Later choices recompute the default price, but only while the field
					// is not empty.
					if (orderSetupEnabled) {
						if (stockItem != null) {
							if (!isFirst) {
								// 不能等於空值
								if (!TextUtils.isEmpty(priceInput.getText().toString())) {
									priceInput.setText(tradeUtility.SetupDefaulePrice(
											stockItem.oddIntraDeal, stockItem.oddIntraBuy,
											stockItem.oddIntraSell, stockItem.yClose, orderBox));
								}
							} else {
								isFirst = false;
								priceInput.setText(stockItem.oddIntraDeal);
							}
						} else {
							priceInput.setText("");
						}
					} else {
						priceInput.setText(stockItem.oddIntraDeal);
					}
					priceInput.setEnabled(true);
					priceInput.setTextColor(Color.WHITE);
					priceInput.setTag("M1");
				}
			} else {
				switch (position) {
					case 0:
						if (orderSetupEnabled) {
							if (stockItem != null) {
								if (!isFirst) {
									// 不能等於空值
									if (!TextUtils.isEmpty(priceInput.getText().toString())) {
										priceInput.setText(tradeUtility.SetupDefaulePrice(
												stockItem.oddIntraDeal, stockItem.oddIntraBuy,
												stockItem.oddIntraSell, stockItem.yClose, orderBox));
									}
								} else {
									isFirst = false;
									priceInput.setText(stockItem.oddIntraDeal);
								}
							} else {
								priceInput.setText("");
							}
						} else {
							priceInput.setText(stockItem.oddIntraDeal);
						}
						priceInput.setEnabled(true);
						priceInput.setTextColor(Color.WHITE);
						priceInput.setTag("M1");
						break;
					case 1:
						if (TPParameters.getInstance().getSOLIMIT() == 0) {
							limitUp();
							quantityInput.requestFocus();
						} else if (TPParameters.getInstance().getSOLIMIT() == 1) {
							int radioButtonID = ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).getCheckedRadioButtonId();
							if (radioButtonID == R.id.s_rb_buy) {
								limitUp();
								quantityInput.requestFocus();
							} else {
								limitDown();
								quantityInput.requestFocus();
							}
						}
						break;
					case 2:
						priceInput.setText("平盤");
						priceInput.setTextColor(0xFFFFD700);
						priceInput.setTag("#5");
						quantityInput.requestFocus();
						break;
					case 3:
						limitDown();
						quantityInput.requestFocus();
						break;
					default:
						priceInput.setText("");
						priceInput.setEnabled(true);
						priceInput.setTag(null);
						break;
				}

				// For one product ID, or accounts with the first-ETF limit, choosing a limit word
				// on a first-ETF item records the word, sets etfChecked and shows the first-ETF
				// alert. limitUp or limitDown above has already set the price.
				if (stockItem != null) {
					if (accInfo.getTPProdID().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit) {

						String stkCode = (String) mGetPriceAdapter.getItem(position + 1);
						if (stkCode != null && CheckFirstETF() == true
								&& (stkCode.contains("漲停") || stkCode.contains("跌停"))) {
							etfChecked = true;
							if (stkCode.contains("漲停")) {
								lastStockCode = "漲停";
							} else if (stkCode.contains("跌停")) {
								lastStockCode = "跌停";
							}

							DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG")).show();
							return;
						}
						etfChecked = false;
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * 設定委託類型
	 */
	private void setOrderPriceType(int position) {
		// Position 0 enables the spinner and refills the default price when a stock is loaded, or
		// clears the price and disables the spinner when none is. Any other position clears the
		// price, selects the first price type and enables the spinner. Both paths leave the price
		// editable with a signed decimal keyboard.
		if (position == 0) {
			if (stockItem != null) {
				priceSpinner.setEnabled(true);
				priceSpinner.setClickable(true);
				if (orderSetupEnabled) {
					if (stockItem != null) {
						priceInput.setText(tradeUtility.SetupDefaulePrice(
								stockItem.oddIntraDeal, stockItem.oddIntraBuy,
								stockItem.oddIntraSell, stockItem.yClose, orderBox));
					} else {
						priceInput.setText("");
					}
				} else {
					priceInput.setText(stockItem.oddIntraDeal);
				}
				priceInput.setEnabled(true);
				((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
				((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
			} else {
				priceInput.setText("", TextView.BufferType.EDITABLE);
				priceSpinner.setEnabled(false);
				priceSpinner.setClickable(false);
				(((ImageButton) orderView.findViewById(R.id.Price_Dec))).setEnabled(true);
				(((ImageButton) orderView.findViewById(R.id.Price_In))).setEnabled(true);
				priceInput.setEnabled(true);
			}
			priceInput.setTextColor(Color.WHITE);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
			priceInput.postInvalidate();
		} else {

			priceInput.setText("", TextView.BufferType.EDITABLE);
			priceInput.setTextColor(Color.WHITE);
			priceInput.setEnabled(true);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
			((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
			((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
			priceInput.postInvalidate();
			((RadioButton) orderView.findViewById(R.id.s_rb_price_type1)).setChecked(true);
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		}
	}

	/**
	 * Treats the item as a first-ETF case when all of these hold: the setup or the account has the
	 * first-ETF flag, the stock is in market 01 or 02, upPrice starts with 9999 or 9995, and
	 * downPrice is exactly "0.01". The same up/down pattern also counts as having no price limit
	 * in isNoPriceLimit.
	 */
	protected boolean CheckFirstETF() {
		boolean ISFirstETF = false;
		if (setup.isFirstETF() || accInfo.isFirst_ETF_limit) {
			if (stockItem != null) {
				if (stockItem.upPrice.startsWith("9999") || stockItem.upPrice.startsWith("9995")) {
					if (stockItem.downPrice.equals("0.01")) {
						if (stockItem.marketType.equals("01") || stockItem.marketType.equals("02"))
							ISFirstETF = true;
					}
				}
			}
		}
		return ISFirstETF;
	}

    /**
     * Holds the KNOW_AFTER flag. Once the cost explanation has been acknowledged it is true, and
     * onCreateView stops opening that dialog on entry.
     */
    protected SharePreferenceManager preferenceManager;

    protected void ComfirmDialog() {
        // Shows the confirmation built in doConfirm and, on OK, decides how the order password is
        // obtained before SendOrder runs. Cancel and the back key both call clearflag so the form
        // can be used again.
        caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity)
                .setView(headerView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code input's focus listener is detached while the order is in
                        // flight, so losing focus cannot start a lookup. The W1001/W1101 reply
                        // attaches it again.
                        stockCodeInput.setOnFocusChangeListener(null);
                        TradeUtility tu = TradeUtility.getInstance();
                        // A second tap within TradeUtility's double-click window is dropped and
                        // the flags are cleared.
                        if (tu.isFastDoubleClick()) {
                            clearflag();
                            return;
                        }

                        // confirming prevents a second send. SendTPCommand also refuses to send
                        // unless it is true.
                        if (confirming == false) {
                            confirming = true;
                            // Flag 14 on the order box sends the order through checkOrderPasswordAndSend(), so
                            // none of the password dialogs below are shown.
                            if (orderBox != null && orderBox.isEnable(14)) {
                                checkOrderPasswordAndSend();
                            } else {
                                // With TPWD 1 and a HideTradeDialog preference stored for the
                                // user, the saved TWPD preference becomes the trade password and
                                // the order is sent. Without that preference, the trade password
                                // dialog opens. A non-zero CAPWD opens the certificate password
                                // dialog; otherwise the order is sent directly.
                                if (TPParameters.getInstance().getTPWD() == 1) {
                                    String memberEvery = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                                    byte[] show = DB_Utility.getPreference(activity, memberEvery);
                                    if (show != null) {
                                        byte[] encryptPinBytes = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                        tradeInfo.setTPpwd(IOUtility.readString(encryptPinBytes));
                                        SendOrder();
                                    } else {
                                        TPPWD_Dialog();
                                    }
                                } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                    CAPWD_Dialog();
                                } else {
                                    SendOrder();
                                }
                            }
                        }

                    }
                }).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearflag();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            clearflag();
                        }
                        return false;
                    }
                })
                .create(true, tradeInfo.getBS().trim().equals("B"));
        caDialog.show();
    }

    protected void showAfterOrderAlert(View view, boolean isAfterOpen) {
        if (isAfterOpen) {
            view.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.after_order_time).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.after_order_time)).setText(ACCInfo.getMessage("AFTER_ORDER_ALERT"));
        } else {
            view.findViewById(R.id.line2).setVisibility(View.GONE);
            view.findViewById(R.id.after_order_time).setVisibility(View.GONE);
        }
    }

    /**
     * Adds the red first-sell notice to TV_Data3 only when the account allows first sell, has the
     * alert flag and the box is checked. Outside the day-trade style, a 20-dash separator is
     * prefixed and its characters are colored black.
     */
    protected void showFirstSellAlert() {
        if (accInfo.getFirstSellFlag() && firstSellChecked == true) {
            TextView tv = (TextView) headerView.findViewById(R.id.TV_Data3);
            if (tv != null && accInfo.getFirstSellAlertFlag()) {
                tv.setVisibility(View.VISIBLE);

                StringBuilder txt = new StringBuilder();
                if (setup.isDayTradeStyle() == false) {
                    txt.append("--------------------").append('\n');
                }
                txt.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
                SpannableStringBuilder ssb = new SpannableStringBuilder(txt.toString());

                if (setup.isDayTradeStyle()) {
                    ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    // The first 20 characters are the separator line
                    ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.RED), 20, txt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                tv.setText(ssb);
            }
        }
    }

    /**
     * Sends the cost-explanation title to showCostExplanationDialog so that acknowledging it is
     * recorded. Any other title gets a plain one-button dialog.
     */
    protected void showInfoDialog(String title, String messageText, String okBtnString) {
        if (title.equals(ACCInfo.getMessage("COST_EXPLANATION_TITLE"))) {
            showCostExplanationDialog(title, messageText, okBtnString, true);
        } else {
            DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage((messageText == null) ? "" : messageText);
            builder.setPositiveButton(okBtnString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            DratetoDialog dialogBuilder = (DratetoDialog) builder.create();
            dialogBuilder.setCanceledOnTouchOutside(false);
            dialogBuilder.show();
        }
    }

    /**
     * The OK button records KNOW_AFTER and, for the cost-explanation title when logging is
     * enabled, sends W9000. Touching outside the dialog does not close it.
     */
    protected void showCostExplanationDialog(final String title, String messageText, String okBtnString, boolean cancelable) {
        DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage((messageText == null) ? "" : messageText);
        builder.setPositiveButton(okBtnString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!preferenceManager.getBoolean("KNOW_AFTER", false)) {
                    preferenceManager.putBoolean("KNOW_AFTER", true);
                }
                if (title.equals(ACCInfo.getMessage("COST_EXPLANATION_TITLE")) && accInfo.SendCostExplanationLog()) {
                    sendW9000();
                }
                dialog.dismiss();
            }
        });

        DratetoDialog dialogBuilder = (DratetoDialog) builder.create();
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();

    }

    @Override
    protected void initConfirmButtons() {
        super.initConfirmButtons();
        confirmButton.setText(ACCInfo.getMessage("ODDLOT_TRADE"));

    }

    /**
     * 顯示錯誤訊息並且詢問是否跳轉至查詢委託
     */
    protected void JumpOrder(String message) {
        // Shows an order result with two choices. OK runs onOrderCleared. The query button sets
        // AccountsDetail to list mode 0 with @W3005 and forwards to that page.
        Logger.debug("DOTradeV2::JumpOrder(" + message + ")");

        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOrderCleared();
            }

        }).setNegativeButton("查詢委託", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountsDetail.LISTMODE = 0;
                AccountsDetail.GOFUNCSTR = "@W3005";
                AccountDetailHelper.create(functionHost).forward(100121, "@W3005");

            }

        }).show();

    }

    /**
     * Subscribes to pushed quotes for a code on the P channel and attaches telegramObserver once.
     * orderPush calls it for both the plain code and the .OD code.
     */
    protected void PushStock(String code) {
        PublishTelegram.getInstance().register("P", code);
        if (NetworkManager.getInstance().hasObserver(telegramObserver) == false) {
            NetworkManager.getInstance().addObserver(telegramObserver);
        }
    }

    @Override
    protected void initPriceView() {
        // Sets up the tick table as a non-scrolling odd-lot list of tickRowLimit rows. It shows
        // the stock's ticks when one is loaded and default rows otherwise.
        priceView = (RecyclerView) orderView.findViewById(R.id.PriceView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        priceView.setLayoutManager(linearLayoutManager);

        priceDetailAdapter = new PriceDetailViewAdapter(activity, tickData);
        priceDetailAdapter.setTickRowLimit(tickRowLimit);
        priceDetailAdapter.isOddLot(true);
        if (stockItem != null) {
            priceDetailAdapter.setStkitem(stockItem);
            updateTickRows(stockItem.tick);
        } else {
            priceDetailAdapter.setDefaultTick();
        }
        priceView.setAdapter(priceDetailAdapter);
    }

    protected void Query3007(String code) {
        // Runs the 3007 query with code as the start date and no end date, only when the account
        // is not flagged isOpenOddLotTrading.
        if (accInfo.isOpenOddLotTrading() == false) {
            TPQuery3007(code, "");
        }
    }

    @Override
    protected void updateTickRows(ArrayList<String[]> tick) {
        // Posted instead of applied directly, so tick updates, including those from pushed quotes,
        // reach updateTickData through messageHandler.
        Message msg = new Message();
        msg.what = 99;
        msg.obj = tick;
        messageHandler.sendMessage(msg);
    }


    @Override
    public void RunSignData() {
        // Prepares the signature fields on tradeInfo before SendTPCommand;
        // customizationRawDataAndSignCA can handle this instead. When the account needs a
        // certificate or SIGNFLAG is set, the raw data comes from the RAWSO template if present,
        // otherwise from a RawDataObj filled from the account and order, and it is then signed. A
        // signing exception sets confirming to false, so SendTPCommand shows the certificate
        // message instead of sending. Without signing, a RAWSO template still produces unsigned
        // raw data.
        if (customizationRawDataAndSignCA()) {
            return;
        }

        String rawData[] = null;

        boolean needCA = userInfo.getSelectSCUserDetailInfo().isNeedCA();
        boolean signFlag = accInfo.isSIGNFLAG();
        if (needCA || signFlag) {
            if (TPParameters.getInstance().getRAWSO() != null) {

                rawData = new String[]{buildRawData(0, TPParameters.getInstance().getRAWSO())};
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
                if (tpProdId.equals("DCN")) {
                    TPParameters.getInstance().setMD5(0);
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, tpProdId, accInfo.getTPUniqueID()));
                }
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
                if (TPParameters.getInstance().getCAZERO() != 0) {
                    // With CAZERO set, a NUL character is appended to the raw text before it is
                    // signed.
                    rawData[0] += '\0';
                }

                String raw = TradeHelper.setupRawDataFromString(tradeInfo, rawData[0]);
                FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), raw, (tpParameters.getP7() == 1) ? true : false));

                } catch (Exception e) {
                    confirming = false;
                }

            } else {
                RawDataObj rdo = new RawDataObj();
                rdo.setAccount_type(userInfo.getSelectSCUserDetailInfo().getTYPE());
                rdo.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
                rdo.setAccount_PW(userInfo.getPWD());
                rdo.setORDER_SIGN(userInfo.getSelectSCUserDetailInfo().isNeedCA());
                rdo.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());

                rdo.setAccount_ID(userInfo.getID());
                rdo.setMarket(tradeInfo.getMT());

                rdo.setStock_action(1);
                rdo.setStock_id(tradeInfo.getStockID());
                // Buy maps to 'A' and sell to 'B' in the raw record.
                rdo.setStock_bs(tradeInfo.getBS().equals("B") == true ? 'A' : 'B');

                // The trade-type character checks SFBA first, then SSR, then the order type.
                // buildTradeInfo always sets type "C", so its orders give '$' when
                // bsDefaultPending was set, '%' when dayTradeChecked was set, and '!' otherwise.
                int sftype = tradeInfo.getSFBA().equals("Y") ? '$' : tradeInfo.getSSR().equals("Y") ? '%' : tradeInfo.getType().equals("C") ? '!' : tradeInfo.getType().equals("D") ? '\"' : '#';
                rdo.setStock_tradetype(sftype);

                // Market "1", which buildTradeInfo uses for after-market odd lot, maps to
                // S_MARKET_SHARE; anything else maps to S_MARKET_INTRADAY.
                rdo.setStock_market(tradeInfo.getMarket().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_INTRADAY");
                rdo.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
                rdo.setAccount_ip(userInfo.getIP());

                rdo.setstock_unit(String.valueOf(Integer.parseInt(stockItem.unit)));

                // The price tag selects the price type. M1 sends '4' with the typed price. #1, #5,
                // #9 and M send '3', '2', '1' and '7' with price "0".
                String pt = orderView.findViewById(R.id.ET_Price).getTag().toString();
                if (pt.equals("M1")) {
                    rdo.setStock_pricetype('4');
                    rdo.setStock_pricce(((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim());
                } else {
                    if (pt.equals("#1"))
                        rdo.setStock_pricetype('3');
                    if (pt.equals("#5"))
                        rdo.setStock_pricetype('2');
                    if (pt.equals("#9"))
                        rdo.setStock_pricetype('1');
                    if (pt.equals("M"))
                        rdo.setStock_pricetype('7');

                    rdo.setStock_pricce("0");
                }

                rdo.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
                // For one product ID, a nine-element spareNames row sets the out-link order
                // channel to "k".
                if (tpProdId.equals("MLS")) {
                    rdo.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
                    if (spareNames != null && spareNames.length == 9) {
                        com.drateto.securities.object.Properties.getInstance().OutLinkOrderChannel = "k";
                    }
                }

                rdo.setAccount_ENumber(userInfo.getSelectSCUserDetailInfo().getENumber());
                rdo.setSo_Orcn("");
                RawDataExceptions.raw_data = rdo;
                rawData = RawDataExceptions.getRawData(getContext(), tpProdId, "1", CommonUtility.getMargin());
                Base64 b64 = new Base64();
                // For one product ID, the certificate fields come from the unique ID, the second
                // raw element is Base64-encoded into RawData, and the first element is signed as
                // is. Other products merge the raw elements with setupRawData and sign the result.
                if (tpProdId.equals("DCN")) {
                    TPParameters.getInstance().setMD5(0);
                    tradeInfo.setCertID(CertificateUtility.getCN(activity, tpProdId, accInfo.getTPUniqueID()));
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, tpProdId, accInfo.getTPUniqueID()));

                    tradeInfo.setRawData(b64.encode(IOUtility.readBytes(rawData[1])));

                    FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), rawData[0]));
                    } catch (Exception e) {
                        confirming = false;
                    }

                } else {
                    tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
                    tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
                    tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
                    rawData[0] = TradeHelper.setupRawData(tradeInfo, rawData);

                    FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), rawData[0], (tpParameters.getP7() == 1) ? true : false));
                    } catch (Exception e) {
                        confirming = false;
                    }

                }
            }
        } else {
            if (TPParameters.getInstance().getRAWSO() != null) {
                rawData = new String[]{buildRawData(0, TPParameters.getInstance().getRAWSO())};
                tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawData[0]));
            }
        }

    }

    @Override
    protected void onTickRow(String[] data) {
        // With a row, it loads that row directly: the form is cleared, the row is copied into
        // spareNames, its code is looked up without .OD, and its volume and side are applied at
        // once. With null, it snapshots the form into a row, clears the form and searches the code
        // again with spareFlag0 set, so doData reapplies the row once the stock loads.
        if (data != null) {
            onAfterSend();
            stockItem = null;
            spareNames = data.clone();
            if (spareNames != null && !TextUtils.isEmpty(spareNames[DATA_IDCODE]))
                CheckStockData(spareNames[DATA_IDCODE].replaceAll(".OD" , ""));

            quantityInput.setText(spareNames[DATA_DEFAULT_VOLUMN]);

            if (spareNames[DATA_TRANSACTION_TYPE].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                SetupDefBS("1");
            } else if (spareNames[DATA_TRANSACTION_TYPE].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                SetupDefBS("2");
            } else {
                SetupDefBS("0");
            }

        } else {

            // The snapshot follows the DATA_* layout: entry 0 the code, entries 1 and 2 the
            // quantity text, 3 "G", 4 "B", "S" or empty, and 5 the price text.
            String[] names = new String[6];
            names[0] = stockCodeInput.getText().toString();
            names[2] = quantityInput.getText().toString();
            names[1] = quantityInput.getText().toString();
            names[5] = priceInput.getText().toString();
            if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked())
                names[4] = "B";
            else if (((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked())
                names[4] = "S";
            else
                names[4] = "";
            names[3] = "G";
            onAfterSend();
            spareNames = names;
            spareFlag0 = true;

            // Quote updates stop here until the new lookup registers them again.
            if (NetworkManager.getInstance().hasObserver(telegramObserver) == true)
                NetworkManager.getInstance().removeObserver(telegramObserver);


            stockCodeInput.setText(spareNames[DATA_IDCODE]);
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
    }

    @Override
    public void SendOrder() {
        // Shows progress and disables the confirm button, which clearflag later re-enables; SY
        // orders are marked OPTYPE "Y". It then signs through RunSignData and fills a missing
        // session key from the first user. An empty login password stops the order with a toast.
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        if (isSY) tradeInfo.setOPTYPE("Y");
        RunSignData();

        if (TextUtils.isEmpty(userInfo.getKEY())) {
            userInfo.setKEY(userGroup.getUser(0).getKEY());
        }
        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            clearflag();
            stopProgressDialog();
        } else {
            SendTPCommand();
        }
    }

    protected void SendTPCommand() {
        // Sends the order only while confirming is true and the volume is set. The volume is
        // blanked right after the telegram is built, so a repeated call on the same tradeInfo
        // takes the failure branch. On failure, the message names the account when the order's
        // account title does not contain the last mapped account; otherwise it asks the user to
        // check the certificate.
        String account = userGroup.getLastMapAccount(0).getAC();
        boolean acnodcheck = tradeInfo.getText_Account().contains(account);
        if (confirming && !tradeInfo.getVol().equals("")) {
            String mBloclID = CommonInfo.getSN();
            String cTel = TPTelegram.doTradeNew(userInfo, tradeInfo, mBloclID, PhoneInfo.imei, CommonUtility.getMargin(), "G:" + tpProdId);
            tradeInfo.setVol("");
            unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), cTel, this);
        } else {

            if (!acnodcheck)
                showAlert("下單程序失敗,下單帳號[" + account + "]");
            else
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            clearflag();
            stopProgressDialog();
        }
    }

    protected void SetP0_P9(TradeInfo obj) {
        // Copies extraItems into P0 to P9 by position. Entries after the tenth are ignored, and a
        // null array leaves the fields unchanged.
        if (extraItems == null) {
            return;
        }
        for (int i = 0; i < extraItems.length; i++) {
            switch (i) {
                case 0:
                    obj.setP0(extraItems[i]);
                    break;
                case 1:
                    obj.setP1(extraItems[i]);
                    break;
                case 2:
                    obj.setP2(extraItems[i]);
                    break;
                case 3:
                    obj.setP3(extraItems[i]);
                    break;
                case 4:
                    obj.setP4(extraItems[i]);
                    break;
                case 5:
                    obj.setP5(extraItems[i]);
                    break;
                case 6:
                    obj.setP6(extraItems[i]);
                    break;
                case 7:
                    obj.setP7(extraItems[i]);
                    break;
                case 8:
                    obj.setP8(extraItems[i]);
                    break;
                case 9:
                    obj.setP9(extraItems[i]);
                    break;
            }
        }
    }

    /**
     * "1" selects buy and "2" selects sell, each with its background. Any other value clears the
     * group with sideCheckListener detached, so the clear does not run the listener's -1 branch,
     * and the neutral background is set here instead.
     */
    protected void SetupDefBS(String default_action) {
        // 設定預設買賣方向
        final RadioButton BS_buy = (RadioButton) orderView.findViewById(R.id.s_rb_buy);
        final RadioButton BS_sell = (RadioButton) orderView.findViewById(R.id.s_rb_sell);
        if (default_action.equals("1")) {
            // 買
			BS_buy.setChecked(true);
			BS_sell.setChecked(false);
			orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
        } else if(default_action.equals("2")) {
            // 賣
			BS_buy.setChecked(false);
            BS_sell.setChecked(true);
			orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
        } else {
			((RadioGroup)orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(null);
			((RadioGroup)orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
			((RadioGroup)orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(sideCheckListener);

            orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
        }
    }

    /**
     * 設定預設委託量
     */
    protected void SetupOSSData() {
        // Without order settings the volume is 1; with them, resetDefaultVOL applies the
        // configured default.
        if (orderSetupEnabled) {
            resetDefaultVOL();
        } else {
            ((EditText) orderView.findViewById(R.id.ET_VOL)).setText("1");
        }
    }

	/**
	 * 顯示不同的當沖訊息
	 */
	@Override
	protected void ShowDayTradeMsg(Boolean porF) {
		// The view starts hidden. With porF false, the account's day-trade message is shown. With
		// true, it is shown only when bit 0x80 of the stock's odd-lot product status is set and
		// the message is non-empty.
		UserInfo userInfo = userGroup.getMapUserInfo();
		TextView tv = (TextView)orderView.findViewById(R.id.StockDayTradeMsg);
		if(tv != null) {
			tv.setVisibility(View.GONE);
		}
		if(porF == false) {
			if(tv != null) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(userInfo.getSelectSCUserDetailInfo().getStockDT_Msg());
			}
		} else {
			if(stockItem != null) {
				// 當沖訊息
				long _dt = 0x0;
				if(!TextUtils.isEmpty(stockItem.oddIntraProductStatus))
					_dt = Long.parseLong(stockItem.oddIntraProductStatus);
				if((_dt & 0x80L) > 0 && tv != null && !TextUtils.isEmpty(userInfo.getSelectSCUserDetailInfo().getStockDT_Msg())) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(userInfo.getSelectSCUserDetailInfo().getStockDT_Msg());
				}
			}
		}
	}

	/**
	 * 顯示個股狀態提示
	 */
	protected void ShowStockAlert() {
		// Shows the stock's alarm HTML once, in a web view dialog wrapped with the ReadCSS
		// stylesheet. The flag is cleared first, so a repeated call does nothing.
		if(showStockAlert == true) {
			showStockAlert = false;
			DratetoWebView wv = new DratetoWebView(activity);
			String html = stockItem.alarmProductExplain;
			html = wrapHtml(ReadCSS(), html);
			wv.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle("個股狀態提示").setView(wv);
			dialog.setPositiveButton("確定", null);
			dialog.show();
		}
	}

	/**
	 * 顯示個股警示訊息
	 */
	protected void ShowStockWarningMessage() {
		// Shows the WARN reply as a dialog only when both TITLE and MESSAGE are non-empty; MESSAGE
		// is rendered as HTML.
		if (lastPriceTable != null
				&& !TextUtils.isEmpty(lastPriceTable.get("TITLE"))
				&& !TextUtils.isEmpty(lastPriceTable.get("MESSAGE"))) {
			DialogHelper.showAlertDialog(getActivity(), lastPriceTable.get("TITLE"), Html.fromHtml(lastPriceTable.get("MESSAGE")));
		}
	}

	/**
	 * 傳送融資融券查詢 (3007)
	 */
	protected void TPQuery3007(String startDate, String endDate) {
		// Sends the 3007 query for the loaded stock unless the account is flagged
		// isOpenOddLotTrading, no stock is loaded, or a query is already in flight. The in-flight
		// flag is set after the send.
		if (accInfo.isOpenOddLotTrading() || stockItem == null || loanQueryInProgress) return;

		showProgressDialog("取得融資融券資料中...");
		UserInfo userInfo = userGroup.getMapUserInfo();
		String orderRush = "0"; // 現拍註記
		// orderRush is "1" only when order settings have real-time margin enabled; the other
		// branch just reads the status.
		if (orderSetupEnabled && orderBox.getRealtimeMarginStatus()) {
			orderRush = "1";
		} else if (orderSetupEnabled) {
			orderBox.getRealtimeMarginStatus();
		}

		// 產生欲傳送的電文,
		String sndMsg = TPTelegram.searchLoan(userInfo.getID(), userInfo.getPWD(), userInfo.getSelectSCUserDetailInfo().getBID(),
				userInfo.getSelectSCUserDetailInfo().getAC(), stockItem.code, userInfo.getKEY(), startDate,
				endDate, CommonInfo.getSN(), ACCInfo.getInstance().getPhoneIP(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId, orderRush);
		unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), sndMsg, this);
		loanQueryInProgress = true;
	}

	/**
	 * 傳送W4001查詢電文
	 */
	protected void TPQueryW4001() {
		// Sends W4001 built from the current tradeInfo. Its reply fills TV_Data4 in the
		// confirmation header through message 10.
		if (stockItem == null) return;
		UserInfo userInfo = userGroup.getMapUserInfo();
		// 產生欲傳送的電文,
		String ifm = TPTelegram.getW4001(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId);
		unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), ifm, this);
	}

	// 更新股票資料
	protected void UpdateItemData() {
		// Refreshes the form for the loaded stock. The final price is SetupDefaulePrice's choice
		// when order settings enable flag 1. Otherwise it is the odd-lot deal price, then yClose
		// when the deal is empty or "0", then empty. For example, deal "0" and yClose "45.5" give
		// 45.5.
		if (stockItem != null) {
			updateStockView(true);
			updateUnitLabels();

			if (orderBox.getSwitchStatu() == false) {
				String price = stockItem.oddIntraDeal;
				priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price));
			} else {
				String price = stockItem.oddIntraDeal;
				priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price));
			}

			if (orderSetupEnabled && orderBox.isEnable(1)) {// 委託設定-交易控制
				if (stockItem != null) {
					String price = tradeUtility.SetupDefaulePrice(stockItem.oddIntraDeal, stockItem.oddIntraBuy, stockItem.oddIntraSell,
							stockItem.yClose, orderBox);
					if (orderBox.getSwitchStatu() == false) {
						priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price));
					} else {
						priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price));
					}
				} else {
					priceInput.setText("");
				}
			} else {
				String price = "";
				if (stockItem.oddIntraDeal != null && !stockItem.oddIntraDeal.equals("") && !stockItem.oddIntraDeal.equals("0")) {
					price = stockItem.oddIntraDeal;
				} else if(stockItem.yClose != null && !stockItem.yClose.equals("") && !stockItem.yClose.equals("0")){
					price = stockItem.yClose;
				}

				priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price));
			}

			priceInput.setTag("M1");
			priceInput.setTextColor(Color.WHITE);
			priceSpinner.setSelection(0);
			// The watcher is removed before it is added, so repeated loads never attach it twice.
			priceInput.removeTextChangedListener(priceWatcher);
			priceInput.addTextChangedListener(priceWatcher);

			// For market type 06 the limit and current-price buttons are not enabled here.
			if (stockItem.marketType != null && !stockItem.marketType.equals("06")) {
				updatePriceButtons(false);
				priceSpinner.setEnabled(true);
				priceSpinner.setClickable(true);
			}

			// 表態是否為外幣
			checkCurr();
			setupBestFiveView();
			// For items without a price limit, the first price type is selected.
			if (isNoPriceLimit()) {
				priceSpinner.setEnabled(true);
				if (orderView != null && orderView.findViewById(R.id.s_rb_price_type1) != null) {
					((RadioButton) orderView.findViewById(R.id.s_rb_price_type1)).setChecked(true);// 限定價格
				}

			} else {
				priceSpinner.setEnabled(true);
			}

			onTradeReset();
		}
	}

	@Override
	public void buttonEventPriceAdd() {
		// Raises the price one step. An upPrice of "0" forces the price to "0". 平盤 and 跌停 first
		// become yClose and downPrice, and resolveLimitPrice turns 漲停 into upPrice. Numbers are
		// clamped or stepped in mode 1; with tick 0.05, 10.05 becomes 10.10. Nothing changes when
		// checkPriceStyle rejects the text.
		if (stockItem == null) return;
		String price = priceInput.getText().toString();
		if (TextUtils.isEmpty(price)) return;

		if (stockItem.upPrice.equals("0")) {
			priceInput.setText("0");
			return;
		}


		if (price.contains("平盤")) {
			price = stockItem.yClose;
		} else if (price.contains("跌停")) {
			price = stockItem.downPrice;
		}

		if (checkPriceStyle()) {
			boundaryMode = 1; //按了加一個檔位
			price = resolveLimitPrice(price, true);
			priceInput.setText(price);
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			priceSpinner.setSelection(0);
		}
	}

	@Override
	public void buttonEventPriceDec() {
		// Lowers the price one step the same way in mode 2. 漲停 becomes upPrice first and 跌停
		// resolves to downPrice; with tick 0.05, 10.05 becomes 10.00.
		if (stockItem == null) return;
		String price = priceInput.getText().toString();
		if (TextUtils.isEmpty(price)) return;

		if (stockItem.downPrice.equals("0")) {
			priceInput.setText("0");
			return;
		}

		if (price.contains("平盤")) {
			price = stockItem.yClose;
		} else if (price.contains("漲停")) {
			price = stockItem.upPrice;
		}

		if (checkPriceStyle()) {
			boundaryMode =2; //按了減一個檔位
			price = resolveLimitPrice(price, false);
			priceInput.setText(price);
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			priceSpinner.setSelection(0);
		}
	}

	@Override
	public void buttonEventVolAdd() {
		// Adds one share; an empty field or a value below 1 becomes 1. There is no upper cap here,
		// so validateOrderInput is what rejects a volume at or above the board lot.
		quantityInput = (EditText)orderView.findViewById(R.id.ET_VOL);
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int Vol = Integer.parseInt(quantityInput.getText().toString());
				if (Vol < 1) {
					quantityInput.setText("1");
				} else {
					quantityInput.setText(String.valueOf(Vol + 1));
				}
			}
		}
	}

	@Override
	public void buttonEventVolDec() {
		// Subtracts one share but never goes below 1; an empty field becomes 1.
		quantityInput = (EditText)orderView.findViewById(R.id.ET_VOL);
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int Vol = Integer.parseInt(quantityInput.getText().toString());
				if (Vol <= 1) {
					quantityInput.setText("1");
				} else {
					quantityInput.setText(String.valueOf(Vol - 1));
				}
			}
		}
	}


	@Override
	public void callback(TelegramData data) {
		// Handles replies to telegrams sent with this class as callback, dispatching on the parsed
		// function ID. A non-zero peter or gateway code instead shows the server message and
		// clears the in-flight and order flags.
		if (data.peterCode == 0 && data.gatewayCode == 0) {
			TPTelegramData parsedData = TPParse.parseTelegram(activity, data);
			switch (parsedData.funcID) {
				case "GETSTK":
					STKItem errorData = new STKItem();
                    // GETSTK is the .OD lookup. Only market types 01, 02 and 06 with a product
                    // type other than ZZ are merged into stockItem, which the first lookup step
                    // already set.
                    STKItemArray infos = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
					errorData = infos.list.get(0);
					if (errorData != null && errorData.marketType != null && errorData.type != null &&
							!errorData.type.equals("ZZ") && (errorData.marketType.equals("01") || errorData.marketType.equals("02")
							|| errorData.marketType.equals("06"))) { // 市場別是01,02,06,而且商品類別不是ZZ
                        STKItem iteminfo = new STKItem();
                        iteminfo = infos.list.get(0);
						STKItemUtility.updateItem(this.stockItem, iteminfo);
					} else {
						// No error text shows the unavailable message. The no-product text opens
						// the search page with the typed code and drops stockItem. Any other error
						// is shown as a toast.
						if (errorData.error == null) {
							showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
							stopProgressDialog();
							return;
						} else if (errorData.error.contains(messageProperties.getProperty("NO_PRODUCT", "無此商品"))) {
							// 無此商品
							Message message = new Message();
							message.what = 7;
							message.obj = stockCodeInput.getText().toString();
							messageHandler.sendMessage(message);

							stockItem = null;
						} else {
							showToast(errorData.error);
						}
						stopProgressDialog();
					}

					// The product's alarm text, if any, is shown as a plain alert.
					if (stockItem != null && stockItem.alarmProductExplain != null && !stockItem.alarmProductExplain.equals("")) {
						showAlert(stockItem.alarmProductExplain);
					}

					// Checks, in order: market 06 under EMSTATE, a market type missing from the
					// trade list, and an order-stop match on market plus type. Any hit shows its
					// message and breaks out of the switch, which skips the form refresh, margin
					// hint, day-trade flag, warning query and currentStockName update; the
					// progress dialog still stops after the switch.
					if (stockItem != null && stockItem.error == null) {
						boolean isReturn = false;
						if (isRTYPE()) {
							messageHandler.sendEmptyMessage(19);
							isReturn = true;
						}

						if (!tpParameters.getTradeList().contains(stockItem.marketType)) {
							showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
							isReturn = true;
						}
						if (accInfo.getORDER_STOP_MARKETTYPE() != null) {
							if (AccountUtility.Check_Order_Stop(stockItem.marketType + stockItem.type)) {
								showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
								isReturn = true;
							}
						}
						if (isReturn) {
							break;
						}
						// Margin display is decided per stock before the form refresh is queued as
						// message 2.
						marginEnabled = isShowMargin();
						messageHandler.sendEmptyMessage(2);
						stopProgressDialog();
					}

					// 有融資融券時，才顯示融資融券的提示說明
					if (marginEnabled && !isRTYPE()) {
						messageHandler.sendEmptyMessage(12);
					} else if (!isRTYPE() && show_stock_msg()) {
						messageHandler.sendEmptyMessage(12);
					} else if (!marginEnabled) {
						// 當沖訊息提示
						checkDayTradeWarning();
					}

					// dayTradeEnabled is true only when LST4001 exists and lists this market type.
					if (TPParameters.getInstance().getLST4001() != null) {
						dayTradeEnabled = stockItem != null && TPParameters.getInstance().getLST4001().containsKey(stockItem.marketType);
					} else {
						dayTradeEnabled = false;
					}

					// With GET_STOCK_WARNING "Y" in the trade config, a WARN query follows each
					// lookup.
					if (stockItem != null && tradeConfigProperties.containsKey("GET_STOCK_WARNING") && tradeConfigProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
						String ifm = TPTelegram.getWARN(userGroup.getMapUserInfo(), stockItem.code,
								CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId);
						PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), ifm, this);
					}
					changeClicked = false;

					// currentStockName keeps the code without .OD for the code input's focus
					// check.
					if (stockItem != null && stockItem.code != null) {
						if (stockItem.code.contains(".OD")) { // 零股代碼需去掉.OD
							currentStockName = stockItem.code.replaceAll(".OD", "");
						} else {
							currentStockName = stockItem.code;
						}
					} else {
						currentStockName = "";
					}
					break;
				case "W1000":
					if (parsedData.tp != null) {
						Message message = new Message();
						message.obj = parsedData.tp;
						message.what = DO_W1000;
						messageHandler.sendMessage(message);
					}
					break;
                case "W1001":
                case "W1101":
					// Order replies: MSG means success, DLG asks for a second confirmation, HTML
					// is shown as a dialog, and anything else is reported without the server text.
					// Except for DLG and forwarded successes, which wait for the JumpOrder dialog,
					// each case ends in onOrderCleared. In every case the focus listener is
					// attached again and isSY is cleared.
					AccountsObject _AccountsObject = ((AccountsObject) parsedData.tp);
					if (_AccountsObject.getMSG() != null) {// 委託成功
						if (com.drateto.securities.object.Properties.getInstance().isStockOrderForwardQueryResult) {
							String msg = _AccountsObject.getMSG();
							messageHandler.sendMessage(messageHandler.obtainMessage(5, msg));
						} else {
							showOrderSuccessMessage(_AccountsObject, true);
							onOrderCleared();
						}
					} else if (_AccountsObject.getDLG() != null) {
						// 詢問是否下單
						confirmMessages = ((AccountsObject) parsedData.tp).getDLG();
						messageHandler.sendMessage(messageHandler.obtainMessage(3, parsedData.tp));
					} else if(!TextUtils.isEmpty(_AccountsObject.getHTML())) {
						messageHandler.sendMessage(messageHandler.obtainMessage(SHOW_HTML_DIALOG, _AccountsObject.getHTML()));
						onOrderCleared();
					} else { // ERROR
						showOrderSuccessMessage(_AccountsObject, false);
						onOrderCleared();
					}

					stockCodeInput.setOnFocusChangeListener(inputFocusChangeListener);
					isSY = false;
					break;
				case "WARN":
					// A reply check code that differs from the stored server check code, when both
					// are non-empty, clears the stored code and shows the check-code error instead
					// of the data. W4001 and W3007 use the same test.
					final String _tpChkCode = parsedData.checkCode;
					if (!TextUtils.isEmpty(_tpChkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !_tpChkCode.equals(accInfo.ServerCHKCODE)) {
						accInfo.ServerCHKCODE = "";
						stopProgressDialog();
						clearflag();
						messageHandler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
						return;
					}
					lastPriceTable = (Hashtable<String, String>) parsedData.tp;
					messageHandler.sendEmptyMessage(SHOW_STOCKWARNING);
					break;
				case "W4001":
					final String _tpChkCode2 = parsedData.checkCode;
					if (!TextUtils.isEmpty(_tpChkCode2) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !_tpChkCode2.equals(accInfo.ServerCHKCODE)) {
						accInfo.ServerCHKCODE = "";
						stopProgressDialog();
						clearflag();
						messageHandler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
						return;
					}
					lastPriceTable = (Hashtable<String, String>) parsedData.tp;
					messageHandler.sendEmptyMessage(10);
					break;
				case "W3007":
					final String _tpChkCode3 = parsedData.checkCode;
					if (!TextUtils.isEmpty(_tpChkCode3) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !_tpChkCode3.equals(accInfo.ServerCHKCODE)) {
						accInfo.ServerCHKCODE = "";
						loanQueryInProgress = false;
						stopProgressDialog();
						clearflag();
						messageHandler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
						return;
					}
					loanQueryInProgress = false;
					// Records whether this reply carries ALERT text for changeLoanData.
					alertEnabled = !TextUtils.isEmpty(((Hashtable<String, String>) parsedData.tp).get("ALERT"));
					// With 3007 type 3 and the sell day-trade box checked, the reply goes to
					// dayTradeLoanInfo and message 8; otherwise it replaces loanInfo.
					if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
						dayTradeLoanInfo = (Hashtable<String, String>) parsedData.tp;
						messageHandler.sendEmptyMessage(8);
					} else {
						loanInfo = (Hashtable<String, String>) parsedData.tp;
						if (accInfo.isEstimateCost) {
							double finance = 0.0;
							double bearish = 0.0;
							if (loanInfo.get("FINANCE") != null && !loanInfo.get("FINANCE").equals("")) {
								finance = Double.parseDouble(loanInfo.get("FINANCE"));
							}
							if (loanInfo.get("BEARISH") != null && !loanInfo.get("BEARISH").equals("")) {
								bearish = Double.parseDouble(loanInfo.get("BEARISH"));
							}
							boolean isFinanceStop = false;
							if (loanInfo.get("STOP_FINANCE") != null) {
								if (loanInfo.get("STOP_FINANCE").contains("Y")) {
									isFinanceStop = true;
								}
							}

							// 融券停止
							boolean isBearishStop = false;
							if (loanInfo.get("STOP_BEARISH") != null) {
								if (loanInfo.get("STOP_BEARISH").contains("Y")) {
									isBearishStop = true;
								}
							}

							boolean isSimple = false;
							if (loanInfo.get("SIMPLE") != null) {
								if (loanInfo.get("SIMPLE").contains("查無資券")) {
									isSimple = true;
								}
							}
						}

						// isOddLotLimit sends this one reply to the margin dialog and is then
						// cleared.
						if (isOddLotLimit) {
							isOddLotLimit = false;
							messageHandler.sendEmptyMessage(4);
						} else {

							messageHandler.sendEmptyMessage(1);// 融資融券資訊
						}
					}

					break;
				default:
					System.out.print("so Trade TPData.funcID : " + parsedData.funcID);
					break;
			}
			stopProgressDialog();
		} else {

			// loanQueryInProgress is cleared on any failed reply, so a new 3007 query can be sent
			// afterwards.
			if (data.message != null && data.message.length() > 0) {
				showAlert(data.message);
			}
			loanQueryInProgress = false;
			stopProgressDialog();
			clearflag();
		}
	}

	@Override
	public void callbackTimeout() {
		clearflag();
		loanQueryInProgress = false;
		stopProgressDialog();
		showAlert("伺服器回應逾時,請重新確認您設定的股票。");
	}

	protected void changeLoanData() {
		changeLoanData(false);
	}

	/**
	 * 表態是否為外幣
	 */
	protected void checkCurr() {
		// When bit 0x400 of the odd-lot product status is set and both currency fields are
		// non-empty, the currency name is shown in tv_curr and the code is stored in its tag.
		// buildTradeInfo reads that tag while currFlag is true. With the bit clear, a visible
		// label is hidden and currFlag is reset.
		TextView tv = (TextView) orderView.findViewById(R.id.tv_curr);
		if (tv == null) return;
		if (!TextUtils.isEmpty(stockItem.oddIntraProductStatus) && !TextUtils.equals("null", stockItem.oddIntraProductStatus) &&
				(Long.parseLong(stockItem.oddIntraProductStatus) & 0x400L) > 0) {
			String code = stockItem.currencyCode;
			String name = stockItem.currencyName;
			if (code == null || name == null) return;
			if (!code.equals("") && !name.equals("")) { //用外幣
				tv.setVisibility(View.VISIBLE);
				tv.setText("(" + name + ")");
				tv.setTag(code);
				currFlag = true;
			}
		} else if (tv.getVisibility() == View.VISIBLE) {
			tv.setVisibility(View.GONE);
			currFlag = false;
		}
	}

	/**
	 * 券商為CAP或有首檔ETF限制時，檢查ETF商品
	 */
	protected void checkETFItem(boolean isStop) {
		if (stockItem != null && (accInfo.getTPProdID().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit)) {
			CheckFirstETF();
		}
	}

	/**
	 * True only for the flag prices #1, #5, #9 and M. The typed tag M1 and empty text give false.
	 */
	protected boolean checkFlag(String price) {
		if(TextUtils.isEmpty(price)){
			return false;
		}
		if (price.equals("#1") || price.equals("#5") || price.equals("#9") || price.equals("M")) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the deal price when the order price is more than 2 percent away from it. The absolute
	 * difference is divided by the deal price with div_down at two decimals, then multiplied by
	 * 100 and rounded down; for example, deal 100 and price 103 give 3, so the hint shows. A
	 * missing, "--" or "0" deal instead asks the user to check the price. #5 and M return early,
	 * and parse errors hide the hint.
	 */
	protected void updateDealPriceHint(View dialog, TradeInfo tradeinfo, STKItem stkItem){
		TextView dealPriceHint = (TextView) dialog.findViewById(R.id.deal_price);
		String oddIntraDeal = stkItem.oddIntraDeal;
		String price = tradeinfo.getPrice();
		if(TextUtils.isEmpty(oddIntraDeal) || oddIntraDeal.equals("--") || oddIntraDeal.equals("0")){
			dealPriceHint.setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
		}else{
			if(checkFlag(price)){
				if (price.equals("#3") || price.equals("#5") || price.equals("M")) {
					return;
				}
				price = transferFlagPrice(price);
			}
			try{
				float differ_price = Math.abs(Float.parseFloat(MathUtility.sub(oddIntraDeal, price)));
				String range = MathUtility.div_down(String.valueOf(differ_price), oddIntraDeal, 2);
				BigDecimal percent = MathUtility.mul(new BigDecimal(range), new BigDecimal("100"), 0, RoundingMode.DOWN);
				if(percent.floatValue() > 2){
					dialog.findViewById(R.id.line1).setVisibility(View.VISIBLE);
					dealPriceHint.setVisibility(View.VISIBLE);
					dealPriceHint.setText("現價："+ stkItem.oddIntraDeal);
				}else{
					dialog.findViewById(R.id.line1).setVisibility(View.GONE);
					dealPriceHint.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
				dialog.findViewById(R.id.line1).setVisibility(View.GONE);
				dealPriceHint.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns whether a typed price lies on the tick grid. Empty text, no stock and limit words
	 * pass; any minus sign or a value over 99999 fails. When no band tick is found, the max tick
	 * is used (modes 1 and 0) or the min tick (mode 2). With tick 0.05, 10.05 passes and 10.03
	 * fails.
	 */
	protected boolean checkMasurePrice(String price) {
		boolean isAdjust = true;
		if(stockItem == null){
			return true;
		}
		if (TextUtils.isEmpty(price)) {
			return true;
		}
		if (price.indexOf("-") > -1) {
			return false;
		}
		if (price.contains("漲停") || price.contains("跌停") || price.contains("平盤")) {
			return true;
		} else {
			if(Float.parseFloat(price) > 99999){
				//委託價不可大於99,999
				return false;
			}
			TickInfoUtil tick = TickInfoUtil.getInstance();
			TickInfo ti = tick.getCurrentTick(stockItem.code, stockItem.marketType, stockItem.marketType + stockItem.type, price,
					true);
			if(ti == null){
				if(boundaryMode == 1){
					ti = TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType,stockItem.marketType + stockItem.type);
				}else if(boundaryMode == 2){
					ti = TickInfoUtil.getInstance().getMinTickInfo(stockItem.marketType,stockItem.marketType + stockItem.type);
				}else{
					ti = TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType,stockItem.marketType + stockItem.type);
				}
			}
			boolean remainder= new BigDecimal(price).remainder(new BigDecimal(ti.tick)).stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");

			if(!remainder){
				isAdjust = false;
			}else {
				isAdjust = true;
			}
		}
		return isAdjust;
	}

	@Override
	@SuppressLint("InflateParams")
	public void doConfirm(){
		// Entry point of the confirm button; sending blocks re-entry and is reset when a check
		// fails. The checks are checkCACODE, then validateOrderInput, which may also start the
		// certificate flow, then the SY volume cap. The header lists product, order type, shares
		// and price, followed by any price hints, ETF or warrant notices, cost estimate and
		// first-sell or currency notes. Then comes the dialog or, when order settings turn it off,
		// the same password choices ComfirmDialog makes.
		if (stockItem != null && !sending) {
			sending = true;
		} else  {
			if (stockItem == null) {
				showAlert("請輸入股票代碼");
			} else {
				showAlert(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
			}
			return;
		}

		if(!checkCACODE()){
			sending = false;
			return;
		}

		if(!validateOrderInput(true)){
			sending=false;
			return;
		}
		// init order info
		tradeInfo = buildTradeInfo(orderView);

		// init dialog
		headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null, false);

		String tab = tradeInfo.getBS();

		tab = tab.trim();

		if (tab.equals("B")) {
			headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
		} else {
			headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
		}

		((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

		// W4001 is sent now and its reply fills TV_Data4 later; otherwise that row is hidden.
		if (dayTradeEnabled) {
			TPQueryW4001();
		} else {
			headerView.findViewById(R.id.TV_Data4).setVisibility(View.GONE);
		}

		// check volume mod
		if (isSY && !checkSYVOL(this.tradeInfo.getVol())) {
			sending = false;
			return;
		}

		// show comfirm dialog
		StringBuilder builder = new StringBuilder();
		// The odd-lot product status is read as bits. Bit 0x80 adds the day-trade note to the
		// product name, and bit 0x400 with both currency fields marks a foreign-currency price.
		long status = 0L;
		if (!TextUtils.isEmpty(stockItem.oddIntraProductStatus)) {
			status = Long.parseLong(stockItem.oddIntraProductStatus);
		}

		String stockName = tradeInfo.getText_Stock();
		if (stockItem != null && accInfo.getShowDayTradeInConfirm() && (status & 0b10000000) > 0) {
			stockName = tradeInfo.getText_Stock().concat(" ").concat(accInfo.getDayTradeMsgInConfirm());
		}

		boolean isForeign = stockItem != null
				&& (status & 0b10000000000) > 0
				&& !TextUtils.isEmpty(stockItem.currencyCode)
				&& !TextUtils.isEmpty(stockItem.currencyName);
		String foreignSuffix = isForeign ? ("(" + stockItem.currencyName + ")") : "";

		showAccountInfo(headerView);
		builder.append("商品：");
		builder.append(stockName).append('\n');
		builder.append("委託：").append(tradeInfo.getText_Trust()).append('\n');
		builder.append("數量：");
		builder.append(tradeInfo.getText_Vol());
		builder.append("股").append("\n");
		if (tradeInfo.getBS().trim().equals("B")) {
			builder.append("買價：").append(tradeInfo.getText_Price())
							.append(foreignSuffix);
		} else {
			builder.append("賣價：").append(tradeInfo.getText_Price())
					.append(foreignSuffix);
		}

		if(accInfo.needShowPriceText()){
			updateDealPriceHint(headerView, tradeInfo, stockItem);
		}
		if(accInfo.needShowAlertText()){
			showPriceDeviationAlert(headerView, tradeInfo, stockItem);
		}
		// Shows or hides the after-market notice in the header just built.
		refreshAfterMarketOddLot();
		SpannableStringBuilder timeBuilder = highlightOrderText(builder.toString());
		((TextView) headerView.findViewById(R.id.TV_Data)).setText(timeBuilder);

		boolean needCheckETF = CheckFirstETF();
		boolean isSpecial;

		// isSpecial is true for #1, #5 and #9; those prices skip the no-limit and warrant notice.
		if ((tradeInfo.getPrice().equals("#1")) || (tradeInfo.getPrice().equals("#5")) || (tradeInfo.getPrice().equals("#9"))) {
			isSpecial = true;
		} else {
			isSpecial = false;
		}
		boolean isWarrantProduct = TPUtil.checkWarrantProduct(stockItem.type);
		StringBuilder productBuilder = new StringBuilder();
		// For first-ETF items, the notice appears when a buy is above 130 percent of yClose or a
		// sell is below 70 percent. For example, yClose 20 warns for a buy above 26 or a sell
		// below 14.
		if (needCheckETF) {
			headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
			// ETF議題
			String priceYesterday = stockItem.yClose;
			if (!TextUtils.isEmpty(priceYesterday)) {
				String percent_down = "-";
				if (tab.equals("B")) {
					if (Double.valueOf(priceYesterday) * 1.3 < Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()))) {
						((TextView) headerView.findViewById(R.id.TV_Data2)).setTextColor(Color.RED);
						String limit;
						if (tradeInfo.getPrice().startsWith("#")) {
							limit = this.transcodingOfPrice(tradeInfo.getPrice());
						} else {
							limit = tradeInfo.getPrice();
						}
						percent_down = MathUtility.div_down(tradeUtility.Math_BigDecimal(percent_down, limit, priceYesterday), priceYesterday, 4);
						NumberFormat format = NumberFormat.getPercentInstance();
						format.setMinimumFractionDigits(2);
						double percentDownDouble = 0.0;
						if(!TextUtils.isEmpty(percent_down)){
							percentDownDouble = Double.parseDouble(percent_down);
						}
						((TextView) headerView.findViewById(R.id.TV_Data2)).setText(com.drateto.securities.object.Message.getInstance()
								.getMessage(!isNoPriceLimit() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2", priceYesterday, format.format(percentDownDouble)));
					}

				} else {
					if (Double.valueOf(priceYesterday) * 0.7 > Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()))) {
						((TextView) headerView.findViewById(R.id.TV_Data2)).setTextColor(Color.RED);
						String limit;
						if (tradeInfo.getPrice().startsWith("#")) {
							limit = this.transcodingOfPrice(tradeInfo.getPrice());
						} else {
							limit = tradeInfo.getPrice();
						}
						percent_down = MathUtility.div_down(tradeUtility.Math_BigDecimal(percent_down, priceYesterday, limit), priceYesterday, 4);
						NumberFormat format = NumberFormat.getPercentInstance();
						format.setMinimumFractionDigits(2);
						double percentDownDouble = 0.0;
						if(!TextUtils.isEmpty(percent_down)){
							percentDownDouble = Double.parseDouble(percent_down);
						}
						((TextView) headerView.findViewById(R.id.TV_Data2)).setText(com.drateto.securities.object.Message.getInstance()
								.getMessage(!isNoPriceLimit() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2", priceYesterday, format.format(percentDownDouble)));
					}
				}
			}
			// With the account-level ETF limit and no price limit, showEtfLimitWarning also colors
			// the notice red.
			if (accInfo.isFirst_ETF_limit && isNoPriceLimit()) {
				showEtfLimitWarning();
			}
		} else if ((isNoPriceLimit() || isWarrantProduct) && !isSpecial) {
			// 限禁註記 (限價、權證)
			headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
			com.drateto.securities.object.Properties proper = com.drateto.securities.object.Properties.getInstance();

			// For warrants with the warrant alert on, the notice shows the signed distance from
			// yClose as a percent, rounded up to two decimals. For example, yClose 2.00 and price
			// 2.50 give +25.0.
			if (isWarrantProduct && proper.showWarrantOrderAlert) {
				float yStockExchange = TextUtils.isEmpty(stockItem.yClose)?0f:Float.parseFloat(stockItem.yClose);
				float stockPrice = Float.parseFloat(tradeInfo.getPrice());

				float diff = stockPrice - yStockExchange;
				float resultF = MathUtility.div(Math.abs(diff), yStockExchange, 6);
				resultF = MathUtility.mul(new BigDecimal(resultF), new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();

				String symbol = "";
				if (stockPrice > yStockExchange) {
					symbol = "+";
					
				} else if (stockPrice < yStockExchange) {
					symbol = "-";
				}
				productBuilder.append(accInfo.getMessage("ORDER_NONLIMIT_WARRANT_ALERT", symbol, String.valueOf(resultF)));
				productBuilder.append("\r\n");
			}

			// The emerging-stock notice is added only for market 06, and only when the message key
			// resolves to text other than its own name.
			String emergingLimit = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
			boolean stockLimit = !TextUtils.isEmpty(emergingLimit) && !emergingLimit.equals("EMERGING_STOCK_LIMIT")
							&& this.stockItem.marketType.equals("06");
			if (stockLimit) {
				productBuilder.append(emergingLimit);
			}

			if (productBuilder.length() > 0) {
				((TextView) headerView.findViewById(R.id.TV_Data2)).setTextColor(Color.RED);
				((TextView) headerView.findViewById(R.id.TV_Data2)).setText(productBuilder.toString());
			}

		} else {
			headerView.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
		}

		// The cost estimate, price times volume without fees, is shown for buys only.
		if(accInfo.getCostPrice()){
			if(((RadioButton)orderView.findViewById(R.id.s_rb_buy)).isChecked()
			&& !((RadioButton)orderView.findViewById(R.id.s_rb_sell)).isChecked()){
				String costPrice = "成本預估(不含費用):" + getCostPrice() + "元";
				((TextView)headerView.findViewById(R.id.COST_PRICE)).setText(costPrice);
				headerView.findViewById(R.id.COST_PRICE).setVisibility(View.VISIBLE);
			}else{
				((TextView)headerView.findViewById(R.id.COST_PRICE)).setText("");
				headerView.findViewById(R.id.COST_PRICE).setVisibility(View.GONE);
			}
		}
		// Foreign-currency buys get a notice below a 20-dash separator, colored like the
		// first-sell notice.
		if(tab.equals("B")&&isForeign){
			TextView mTV_Data3 = (TextView) headerView.findViewById(R.id.TV_Data3);
			mTV_Data3.setVisibility(View.VISIBLE);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("--------------------").append('\n');
			stringBuilder.append(accInfo.getMessage("ORDER_FOREIGNMONEY_NITICE",stockItem.currencyName));

			SpannableStringBuilder sb = new SpannableStringBuilder(stringBuilder.toString());
			sb.setSpan(new ForegroundColorSpan(Color.BLACK),0,20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(Color.RED),20,stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mTV_Data3.setText(sb);
		}

		// add first sell select statement
		showFirstSellAlert();
		// remove the notify monitor section
		LinearLayout view = ((LinearLayout) headerView.findViewById(R.id.LinearLayout02));
		((ViewGroup) view.getParent()).removeView(view);

		// The W1000 row shows extraMessage, or is hidden when that is empty.
		if (TextUtils.isEmpty(this.extraMessage)) {
			headerView.findViewById(R.id.W1000).setVisibility(View.GONE);
		} else {
			((TextView) headerView.findViewById(R.id.W1000)).setText(this.extraMessage);
			headerView.findViewById(R.id.W1000).setVisibility(View.VISIBLE);
		}

		// Without order settings, or with their confirm view enabled, the dialog is shown.
		// Otherwise the order goes out through the same password choices as ComfirmDialog, except
		// that a CAPWD account whose certificate password is already held sends at once.
		if (!orderSetupEnabled) {
			ComfirmDialog();
		} else {
			if (orderBox.getComfirmStatu() && orderBox.isOrderConfrimViewEnable()) {
				ComfirmDialog();
			} else {
				if (!confirming) {
					confirming = true;
					if (orderBox != null && orderBox.isEnable(14)) {
						checkOrderPasswordAndSend();
					} else {
						if (TPParameters.getInstance().getTPWD() == 1) {
							String key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());

							if (DB_Utility.getPreference(activity, key) != null) {
								String key2 = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
								byte[] obj = DB_Utility.getPreference(activity, key2);
								this.tradeInfo.setTPpwd(IOUtility.readString(obj));

								SendOrder();
							} else {
								TPPWD_Dialog();
							}
						} else if (TPParameters.getInstance().getCAPWD() != 0) {
							if (tradeUtility.isCheckCAPW() && !userInfo.getCAPWD().equals("")) {
								SendOrder();
							} else {
								CAPWD_Dialog();
							}
						} else {
							SendOrder();
						}
					}
				}
			}
		}
		// An off-grid price found during validation is reported only now, after sending has
		// started, and the flag is reset for the next order.
		if(!autoFillVolume) {
			showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
			autoFillVolume = true;
		}
	}

	protected int checkMarginType() {
		// Reads the margin type from the "<product>_margin_type" preference, using its first
		// comma-separated field. With no preference, the account's MARGIN_TYPE_PARAM is used. "1"
		// gives 1, "3" gives 3 and anything else gives 2; isShowMargin treats 3 as margin shown.
		byte[] pre = DB_Utility.getPreference(this.activity, this.accInfo.getTPProdID() + "_margin_type");
		String[] specialTag = IOUtility.readString(pre).split(",");

		if (pre == null && accInfo.getMARGIN_TYPE_PARAM() != null) {
			specialTag = accInfo.getMARGIN_TYPE_PARAM();
		}
		if (specialTag != null && specialTag.length > 0) {
			if (specialTag[0].equals("1")) {
				return 1;
			} else if (specialTag[0].equals("3")) {
				return 3;
			} else {
				return 2;
			}
		}
		return 2;
	}

	protected boolean checkPriceStyle() {
		String price = priceInput.getText().toString();
		if (price.equals("")) {
			return false;
		} else {
			if (priceValidateAndToastMessage(price)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Used for SY orders, whose row carries the offsettable amount and the unit.
	 */
	protected boolean checkSYVOL(String quantity) {
		int offsettableVolume;
		if (spareNames[DATA_DEFAULT_VOLUMN].equals("") || spareNames[DATA_UNIT].equals("")) {
		} else {
			// The offsettable volume is spareNames[DATA_DEFAULT_VOLUMN] divided by
			// spareNames[DATA_UNIT] with integer division, e.g. 2500 / 1000 = 2; empty values skip
			// the check.
			offsettableVolume = Integer.parseInt(spareNames[DATA_DEFAULT_VOLUMN]) / Integer.parseInt(spareNames[DATA_UNIT]);
			if (Integer.parseInt(quantity) > offsettableVolume) {
				showAlert("下單數量不可大於可沖銷量!");
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the server-adjusted phone time lies strictly between two HHmm times on the same
	 * day; seconds are zeroed on all three. For 0900 and 1330, 10:15 is inside. 09:00:40 reads as
	 * 09:00, which is not after the start, and 13:30 is not before the end.
	 */
	protected boolean checkTime(String sTime1, String sTime2) {
		// sTime1 格式 : "0510" 即早上五點十分
		String time =  (TPUtil.getPhoneDateTime(NetworkManager.getInstance().getDataTimeMargin()));

		boolean result2 = false;
		String year = null;
		String month = null;
		String day = null;
		int hour;
		int minute;

		Calendar c2 = Calendar.getInstance();
		Calendar c3 = Calendar.getInstance();
		Calendar c4 = Calendar.getInstance();
		if (time.length() == 14) {
			year = time.substring(0, 4);
			month = time.substring(4, 6);
			day = time.substring(6, 8);
			hour = Integer.parseInt(time.substring(8, 10));
			minute = Integer.parseInt(time.substring(10, 12));
			c2.set(Calendar.YEAR, Integer.parseInt(year));
			c2.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			c2.set(Calendar.DATE, Integer.parseInt(day));
			c2.set(Calendar.HOUR_OF_DAY, hour);
			c2.set(Calendar.MINUTE, minute);
			c2.set(Calendar.MILLISECOND, 0);
			c2.set(Calendar.SECOND, 0);
		}
		if (sTime1.length() == 4) {
			hour = Integer.parseInt(sTime1.substring(0, 2));
			minute = Integer.parseInt(sTime1.substring(2, 4));
			c3.set(Calendar.YEAR, Integer.parseInt(year));
			c3.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			c3.set(Calendar.DATE, Integer.parseInt(day));
			c3.set(Calendar.HOUR_OF_DAY, hour);
			c3.set(Calendar.MINUTE, minute);
			c3.set(Calendar.SECOND, 0);
			c3.set(Calendar.MILLISECOND, 0);
		}
		if (sTime2.length() == 4) {
			hour = Integer.parseInt(sTime2.substring(0, 2));
			minute = Integer.parseInt(sTime2.substring(2, 4));
			c4.set(Calendar.YEAR, Integer.parseInt(year));
			c4.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			c4.set(Calendar.DATE, Integer.parseInt(day));
			c4.set(Calendar.HOUR_OF_DAY, hour);
			c4.set(Calendar.MINUTE, minute);
			c4.set(Calendar.SECOND, 0);
			c4.set(Calendar.MILLISECOND, 0);

		}
		if (c2.after(c3) && c2.before(c4)) {
			result2 = true;
		}

		return result2;
	}

	protected void clearPrice() {
		((EditText)orderView.findViewById(R.id.ET_Price)).setTextColor(Color.WHITE);
		((EditText)orderView.findViewById(R.id.ET_Price)).setText("");
		orderView.findViewById(R.id.ET_Price).setEnabled(true);
		orderView.findViewById(R.id.ET_Price).setTag("");	
	}

	@Override
	protected void clearflag(){
		super.clearflag();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(confirmButton.isEnabled() == false)
					confirmButton.setEnabled(true);
			}
		});
	}

	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.odd_lot_order, container,false);
	}

	@Override
	public void doBackFunction() {
		// Leaving the page also drops the P push subscription.
		super.doBackFunction();

		PublishTelegram.getInstance().deregister("P");
	}

	@Override
	protected void displayOrHideSellDayTradeCheckBox() {
		// The first-sell box needs a loaded stock with bit 0x0200 in its odd-lot product status,
		// the account's first-sell flag, and a day-trade flag of 2 or 3. Even then, it is shown
		// only when isSellDayTradeCheckBoxVisible is true, which this class returns as false.
		String productStatus;
		if (stockItem != null && (productStatus = stockItem.oddIntraProductStatus) != null) {
			if (firstSellCheckBox == null || (Long.parseLong(productStatus) & 0x0200) <= 0 ||
					!accInfo.getFirstSellFlag() || !ACCCanFistSell()) {
				setSellDayTradeCheckVisible(false);
				return;
			}
			if (isSellDayTradeCheckBoxVisible()) {
				setSellDayTradeCheckVisible(true);
				return;
			}

			setSellDayTradeCheckVisible(false);
		} else {
			setSellDayTradeCheckVisible(false);
		}
	}

    /**
     * Uses the same deviation test as updateDealPriceHint, written to the three_percent_alert row.
     * Above 2 percent the figure is shown, capped at 99; for example, deal 10 and price 25 give
     * 150 percent, which reads as 99. A missing deal price shows the check-price hint, and #5 and
     * M return early.
     */
    protected void showPriceDeviationAlert(View v, TradeInfo tradeInfo, STKItem item)
    {
        if (TextUtils.isEmpty(item.oddIntraDeal) || item.oddIntraDeal.equals("--") || item.oddIntraDeal.equals("0"))
        {
            v.findViewById(R.id.line1).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.deal_price)).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
        }

        String price = tradeInfo.getPrice();
        if (checkFlag(price))
        {
            if (price.equals("#3"))
                return;

            if (price.equals("#5"))
                return;

            if (price.equals("M")) {
                return;
            }
            price = transferFlagPrice(price);
        }
        String trustPrice = item.oddIntraDeal;
        try
        {
            String unit = String.valueOf(Math.abs(Float.parseFloat(MathUtility.sub(trustPrice, price))));
            unit = MathUtility.div_down(unit, trustPrice, 2);

            BigDecimal value = MathUtility.mul(new BigDecimal(unit), new BigDecimal("100"), 0, RoundingMode.DOWN);
            if (value.floatValue() > 2.0F)
            {
                v.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                ((TextView)v.findViewById(R.id.three_percent_alert)).setVisibility(View.VISIBLE);
                v.findViewById(R.id.line1).setVisibility(View.VISIBLE);

                if (value.floatValue() > 99.0F)
                {
                    String alertText = accInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", new String[] { "99" });
                    ((TextView)v.findViewById(R.id.three_percent_alert)).setText(alertText);
                }
                else
                {
                    String alertText = accInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", new String[] { value.toPlainString() });
                    ((TextView)v.findViewById(R.id.three_percent_alert)).setText(alertText);
                }
            }
            else
            {
                v.findViewById(R.id.line1).setVisibility(View.GONE);
                ((TextView)v.findViewById(R.id.three_percent_alert)).setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            v.findViewById(R.id.line1).setVisibility(View.GONE);
            ((TextView)v.findViewById(R.id.three_percent_alert)).setVisibility(View.GONE);
        }
    }

    /**
     * Checks the form in order and stops at the first failure with an alert. The checks are: a
     * looked-up code and stock; a readable price or flag; a non-empty, non-zero typed price; a
     * side; a quantity from 1 to one below the board lot and within O_Q_S_LIMIT; the
     * order-settings safety limits; and, when sending, a certificate for accounts that need one.
     * Unit 1000 allows 1 to 999. An off-grid price only clears autoFillVolume.
     */
    protected boolean validateOrderInput(boolean fromSend)
    {
        if ((stockCodeInput.getTag() == null) || (stockItem == null) || (!checkStockIdInput()))
        {
            showAlert(ACCInfo.getMessage("O_STKID_W"));

            return false;
        }

        boolean isFlagPrice = false;

        // A tagged price must be a flag price or a plain number
        if ((priceInput.getTag() != null) && (!priceInput.getTag().equals("#1")) && (!priceInput.getTag().equals("#5")) && (!priceInput.getTag().equals("#9")) && (!priceInput.getTag().equals("M")) && (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")))
        {
            showAlert(ACCInfo.getMessage("FO_P_EMPTY"));

            return false;
        }

        if (priceInput.getTag() != null) {
            isFlagPrice = this.isFlagPrice(this.priceInput);
        }

        if (!isFlagPrice) {
            String s = this.priceInput.getText().toString().trim();
            float price = s.equals("") ? 0.0F : Float.parseFloat(s);

            // An untagged price is tagged M1 here, because buildTradeInfo reads the tag.
            if (this.priceInput.getTag() == null) {
                this.priceInput.setTag("M1");
            }

            if (s.equals("")) {
                this.showAlert(ACCInfo.getMessage("O_P_EMPTY"));

                return false;
            }

            if (price == 0.0F) {
                this.showAlert(ACCInfo.getMessage("O_P_EMPTY"));

                return false;
            }

            if (!this.updatePriceValidity(this.checkMasurePrice(s))) {
                return false;
            }

            String priceValidateResult = this.getPriceValidateErrorString(s);

            if (!TextUtils.isEmpty(priceValidateResult)) {
                this.showAlert(priceValidateResult);

                return false;
            }
        }

        if (!((RadioButton)this.orderView.findViewById(R.id.s_rb_buy)).isChecked()) {
            if (!((RadioButton)this.orderView.findViewById(R.id.s_rb_sell)).isChecked()) {
                this.showAlert("請選擇買賣別!!");

                return false;
            }
        }

        String qtyStr = ((EditText)this.orderView.findViewById(R.id.ET_VOL)).getText().toString().trim();
        int qty = qtyStr.equals("") ? 0 : Integer.parseInt(qtyStr);
        if (qtyStr.equals("")) {
            this.showAlert(ACCInfo.getMessage("O_Q_EMPTY"));

            return false;
        }

        if (qty <= 0) {
            this.showAlert(ACCInfo.getMessage("O_Q_IS_ZERO"));

            return false;
        }

        // An odd lot is less than one board lot
        int unit = Integer.parseInt(this.stockItem.unit) - 1;
        if ((qty > unit) || (qty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT")))) {
            this.showAlert(this.accInfo.getMessage("O_Q_S_OUT_OF_RANGE", new String[] { "\n", String.valueOf(unit) }));

            return false;
        }

        if (qty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
            this.showAlert(this.accInfo.getMessage("O_Q_S_OUT_OF_RANGE", new String[] { "\n", ACCInfo.getMessage("O_Q_S_LIMIT") }));

            return false;
        }

        // Flag prices are converted to their real price for the amount check.
        if (!this.checkOrderSafety(isFlagPrice ? this.transferFlagPrice(this.priceInput.getTag().toString()) : this.priceInput.getText().toString(), qtyStr)) {
            return false;
        }

        // When the certificate is missing, REDIRECT_CAAPPLY "Y" hands over to the login callback's
        // certificate check; otherwise the download dialog opens. Either way the order stops.
        if ((fromSend) && 
          ((this.userInfo = this.userGroup.getMapUserInfo()).getSelectSCUserDetailInfo().isNeedCA()) && 
          (!CertificateUtility.checkCertSerialExit(this.activity, this.tpProdId, this.userInfo.getID()))) {
            String needCAApplyDirect = null;

            if (true == this.tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
                needCAApplyDirect = ((String[])this.tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
            if ((needCAApplyDirect != null) && (needCAApplyDirect.equals("Y")))
            {
                TPLoginInfo loginInfo = new TPLoginInfo();

                loginInfo.SN = ("G:" + this.accInfo.getTPProdID() + CommonInfo.getSimpleSN());
                loginInfo.TimeMargin = CommonUtility.getMargin();
                loginInfo.PhoneModel = PhoneInfo.model;
                loginInfo.PhoneIMEI = PhoneInfo.imei;

                new TPLoginCallback(this.tpLibAdapter.TLHelper, loginInfo, this.tpLibAdapter.fingerTouchHelper).checkCAStatus();
                return false;
            }

            showDownloadCADialog();

            return false;
        }

        return true;
    }

    /**
     * Always lets validation continue; an invalid tick only clears autoFillVolume for doConfirm's
     * later warning.
     */
    protected boolean updatePriceValidity(boolean priceValid)
    {
        if (!priceValid)
            this.autoFillVolume = false;
        return true;
    }

    /**
     * Applies a prefilled row to the loaded form once. With both volume and unit, a volume of at
     * least one unit is divided by it (2500 over 1000 gives 2). A smaller volume is used as is,
     * with intraday odd lot selected. A volume alone is used directly, and no volume gives the
     * configured default or 1. Entry 4 sets the side, and SY mode disables the opposite side. From
     * entry 5 on, either extra items are collected or the price is set, with #9 and #1 shown as
     * limit words.
     */
    public void doData()
    {
        if (this.spareNames != null) {
            if ((!this.spareNames[DATA_DEFAULT_VOLUMN].equals("")) && (!this.spareNames[DATA_UNIT].equals(""))) {
                if (Integer.parseInt(this.spareNames[DATA_DEFAULT_VOLUMN]) >= Integer.parseInt(this.spareNames[DATA_UNIT])) {
                    this.quantityInput.setText(String.valueOf(Integer.parseInt(this.spareNames[DATA_DEFAULT_VOLUMN]) / Integer.parseInt(this.spareNames[DATA_UNIT])));
                } else {
                    ((RadioButton)this.orderView.findViewById(R.id.RB_Intraday_Odd_lot)).setChecked(true);
                    this.quantityInput.setText(this.spareNames[DATA_DEFAULT_VOLUMN]);
                }
                this.spareNames[DATA_DEFAULT_VOLUMN] = "";
            } else if ((!this.spareNames[DATA_DEFAULT_VOLUMN].equals("")) && (this.spareNames[DATA_UNIT].equals(""))) {
                this.quantityInput.setText(this.spareNames[DATA_DEFAULT_VOLUMN]);
            } else if (this.spareNames[DATA_DEFAULT_VOLUMN].equals("")) {
                if (this.orderSetupEnabled)
                    this.quantityInput.setText(orderBox.getStockZeroDefaultVol());
                else {
                    this.quantityInput.setText("1");
                }
            }

            if ((this.spareNames.length > 4) && (this.spareNames[DATA_TRANSACTION_TYPE] != null)) {
                if (this.spareNames[DATA_TRANSACTION_TYPE].equals("B")) {
                    ((RadioButton)this.orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                } else if (this.spareNames[DATA_TRANSACTION_TYPE].equals("S")) {
                    ((RadioButton)this.orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                } else {
                    SetupDefBS("0");
                }

                if ((this.isSY) && (this.spareNames[DATA_TRANSACTION_TYPE].equals("B")))
                    this.orderView.findViewById(R.id.s_rb_sell).setEnabled(false);
                else if ((this.isSY) && (this.spareNames[DATA_TRANSACTION_TYPE].equals("S")))
                    this.orderView.findViewById(R.id.s_rb_buy).setEnabled(false);
            }
            else {
                ((RadioGroup)this.orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
            }

            if (this.spareNames.length > 5) {
                if ((this.accInfo.isPNUM()) && (this.spareNames[DATA_PRODUCT_PRICE].length() > 10)) {
                    this.extraItems = new String[this.spareNames.length - 5];
                    for (int i = 5; i < this.spareNames.length; i++)
                        this.extraItems[(i - 5)] = this.spareNames[i];
                }
                else if ((!this.spareNames[DATA_PRODUCT_PRICE].equals("")) && (!this.spareNames[DATA_PRODUCT_PRICE].equals("--"))) {
                    if ("#9".equals(this.spareNames[DATA_PRODUCT_PRICE])) {
                        this.priceInput.setText("漲停價");
                        this.priceInput.setTag("#9");
                    } else if ("#1".equals(this.spareNames[DATA_PRODUCT_PRICE])) {
                        this.priceInput.setText("跌停價");
                        this.priceInput.setTag("#1");
                    } else {
                        this.priceInput.setText(this.spareNames[DATA_PRODUCT_PRICE]);
                        this.priceInput.setTag("M1");
                    }
                    this.spareNames[DATA_PRODUCT_PRICE] = "";
                }
            }

            this.quantityInput.setSelection(this.quantityInput.getText().length());
        }
    }

    /**
     * Applies the order-settings safety limits; a limit of "0" turns either check off. Type 15
     * caps board lots per order, so 500 shares with unit 1000 count as 0.5 lot. Type 16 caps the
     * amount in units of 10000: a limit of 5 allows 50000, so 500 shares at 120 (60000) are
     * refused. Flag prices skip the amount check when the stock has no price limit.
     */
    protected boolean checkOrderSafety(String price, String vol)
    {
        if (!this.orderSetupEnabled)
        {
            return true;
        }

        if (orderBox == null) {
            return true;
        }

        BigDecimal volDec = new BigDecimal(vol);
        BigDecimal unitDec = new BigDecimal(this.stockItem.unit);

        float unitF = volDec.divide(unitDec).floatValue();

        // Type 15: limit on board lots per order
        if ((orderBox.isOrderSaftyEnabled()) && (this.orderSetupEnabled) && 
          (orderBox.isEnable(15))) {
            String unitLimitStr = orderBox.getResultByType(15, "0");
            if ((!unitLimitStr.equals("0")) && (unitF > Integer.parseInt(unitLimitStr))) {
                showAlert(this.accInfo.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", new String[] { unitLimitStr }));

                return false;
            }
        }

        // Type 16: limit on order amount, in units of 10000
        if (orderBox.isEnable(16)) {

            boolean isFlagPrice = isFlagPrice(this.priceInput);

            if ((isFlagPrice) && (isNoPriceLimit()))
                return true;
            if (isFlagPrice) {
                price = transferFlagPrice(price);
            }

            String amountLimitStr = orderBox.getResultByType(16, "0");
            if (!amountLimitStr.equals("0")) {
                if (Float.parseFloat(MathUtility.mulCompare(price, vol)) > Float.parseFloat(MathUtility.mulCompare(amountLimitStr, "10000"))) {
                    showAlert(this.accInfo.getMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", new String[] { amountLimitStr }));

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Drops a zero fraction: "12.0" gives "12", and "12.5" stays "12.5".
     */
    public String fmt(String str)
    {
        double v = Double.valueOf(str).doubleValue();
        int v1 = (int)v;
        return String.valueOf(v == v1 ? String.valueOf(v1) : String.valueOf(v));
    }

    /**
     * Order value without fees for the confirmation. The price, with #9, #1 and #5 replaced by
     * upPrice, downPrice and yClose, is multiplied by the volume and truncated to an int; 25.5
     * times 300 gives 7650.
     */
    public String getCostPrice()
    {
        String signedTradePrice = this.tradeInfo.getPrice();
        double priceValue;
        if (signedTradePrice != null)
            priceValue = signedTradePrice.equals("#9") ? Double.parseDouble(this.stockItem.upPrice) : signedTradePrice.equals("#1") ? Double.parseDouble(this.stockItem.downPrice) : signedTradePrice.equals("#5") ? Double.parseDouble(this.stockItem.yClose) : Double.parseDouble(signedTradePrice);
        else
            priceValue = Double.parseDouble(signedTradePrice);


        int signedVolume = Integer.parseInt(this.tradeInfo.getVol());
        int amount = (int)(priceValue * signedVolume);
        return String.valueOf(amount);
    }

    @Override
    public void getImmAction(boolean isImmediate)
    {
        // Ignored while the code error is showing; otherwise an immediate request searches the
        // typed code.
        if (this.alertLayout.getVisibility() == View.VISIBLE)
            return;
        if (isImmediate)
            searchStockEvent();
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType()
    {
        return BaseTrade.PageOrderType.Stock;
    }

    /**
     * Returns one column of the stock's emergingRecommendSecurities rows: column 1 when type is 1,
     * column 0 otherwise.
     */
    protected String[] getSeMmenu(int type)
    {
        String[] result = new String[this.stockItem.emergingRecommendSecurities.length];

        for (int i = 0; i < this.stockItem.emergingRecommendSecurities.length; i++) {
            if (type == 1)
                result[i] = this.stockItem.emergingRecommendSecurities[i][1];
            else {
                result[i] = this.stockItem.emergingRecommendSecurities[i][0];
            }

        }

        return result;
    }

    public void getStkData(String stockId)
    {
        getStkData(stockId, true);
    }

    /**
     * The code must be non-empty and pass the activity's KEY_IN_RULE4/INPUT_RULE4 input check.
     */
    protected boolean checkStockIdInput()
    {
        String s0 = this.stockCodeInput.getText().toString();
        if ((TextUtils.isEmpty(s0)) || (s0.length() < 1)) {
            return false;
        }

        if (!((IFunction)this.activity).checkInputWord(this.stockCodeInput.getText().toString().trim(), this.configProperties
                .getProperty("KEY_IN_RULE4"), this.configProperties
                .getProperty("INPUT_RULE4")))
            return false;
        return true;
    }

    /**
     * A tap outside the inputs looks up a code of 1 to 6 characters when the form is cleared or
     * has no stock. A code that fails the input rule is colored and the error row shown. The
     * keyboard is hidden whenever the code input exists.
     */
    @Override
    protected void onBackgroundTap()
    {
        if (((this.clearedState) || ((!this.clearedState) && (this.stockItem == null))) && 
          (this.stockCodeInput != null) && (this.stockCodeInput.getText().toString().length() <= 6) && 
          (this.stockCodeInput.getText().toString().length() >= 1)) {
            if (!((IFunction)this.activity).checkInputWord(this.stockCodeInput.getText().toString().trim(), this.configProperties
                    .getProperty("KEY_IN_RULE4"), this.configProperties
                    .getProperty("INPUT_RULE4"))) {
                this.stockCodeInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                this.alertLayout.setVisibility(View.VISIBLE);

                return;
            }

            this.changeClicked = true;
            CheckStockData(this.stockCodeInput.getText().toString());
            this.clearedState = false;
        }

        if (this.stockCodeInput != null)
            CommonUtility.hiddenKeyboard(this.activity);
    }

    /**
     * Returns the confirmation header built by doConfirm, for message 18.
     */
    protected View getOddLotView()
    {
        return this.headerView;
    }

    /**
     * True when the field is non-empty and its tag is #1, #5, #9 or M.
     */
    protected boolean isFlagPrice(EditText box)
    {
        if ((box == null) || (box.getText().toString().isEmpty()))
            return false;

        return checkFlag(box.getTag().toString());
    }

    /**
     * Market type 06 with the account's EMSTATE set. Such stocks get the cannot-trade message and
     * no 3007 query.
     */
    protected boolean isRTYPE()
    {
        return (this.stockItem != null) && (this.stockItem.marketType != null) && (this.accInfo.getEMSTATE()) && (this.stockItem.marketType.equals("06"));
    }

    protected boolean isSellDayTradeCheckBoxChecked()
    {
        return (this.firstSellCheckBox != null) && (this.firstSellCheckBox.isShown()) && (this.firstSellCheckBox.isChecked());
    }

    protected boolean isShowMargin()
    {
        return checkMarginType() == 3;
    }

    /**
     * Builds the order from the form. It takes the account title, the code plus name, the code tag
     * as stock ID, and the market and product type, and sets the side to "B" or "S" and the type
     * to "C". It adds the order text by side and session, market "1" for after-market and "3" for
     * intraday, price, volume and unit, and the SFBA, BFSA and SSR flags. RawDataObj.stock_type is
     * also set as a shared static.
     */
    protected TradeInfo buildTradeInfo(View tradeView)
    {
        TradeInfo tradeInfo = new TradeInfo();

        tradeInfo.setText_Account(this.accountTitleView.getText().toString());

        tradeInfo.setText_Stock(this.stockCodeInput.getText().toString() + this.stockNameView.getText().toString());

        tradeInfo.setStockID(this.stockCodeInput.getTag().toString());

        tradeInfo.setMT(this.stockItem.marketType);

        tradeInfo.setSTKTYPE(this.stockItem.type);
        RawDataObj.stock_type = this.stockItem.type;
        String bsCode;
        if (((RadioButton)tradeView.findViewById(R.id.s_rb_buy)).isChecked()) {
            tradeInfo.setBS("B");
            tradeInfo.setText_BS(((RadioButton)tradeView.findViewById(R.id.s_rb_buy)).getText().toString());
            bsCode = "0";
        } else {
            tradeInfo.setBS("S");
            tradeInfo.setText_BS(((RadioButton)tradeView.findViewById(R.id.s_rb_sell)).getText().toString());
            bsCode = "1";
        }

        tradeInfo.setType("C");

        if (bsCode.equals("0")) {
            if (((RadioButton)tradeView.findViewById(R.id.RB_After_Odd_lot)).isChecked())
                tradeInfo.setText_Trust(ACCInfo.getMessage("AFTER_BUY"));
            else
                tradeInfo.setText_Trust(ACCInfo.getMessage("INTRADAY_BUY"));
        } else if (((RadioButton)tradeView.findViewById(R.id.RB_After_Odd_lot)).isChecked())
            tradeInfo.setText_Trust(ACCInfo.getMessage("AFTER_SELL"));
        else {
            tradeInfo.setText_Trust(ACCInfo.getMessage("INTRADAY_SELL"));
        }

        tradeInfo.setMarket(((RadioButton)tradeView.findViewById(R.id.RB_After_Odd_lot)).isChecked() ? "1" : "3");

        String pText = this.priceInput.getText().toString().trim();
        // An M1 tag sends the typed number. A limit word sends its tag (#9, #1 or #5) and keeps
        // the word as display text.
        if (this.priceInput.getTag().equals("M1")) {
            tradeInfo.setPrice(this.priceInput.getText().toString().trim());
            tradeInfo.setText_Price(this.priceInput.getText().toString().trim());
        } else if ((pText.contains("漲停")) || (pText.contains("跌停")) || (pText.contains("平盤"))) {
            tradeInfo.setPrice(this.priceInput.getTag().toString().trim());
            tradeInfo.setText_Price(this.priceInput.getText().toString().trim());
        } else {
            tradeInfo.setPrice(this.priceInput.getText().toString().trim());
            tradeInfo.setText_Price(this.priceInput.getText().toString().trim());
        }

        tradeInfo.setVol(((EditText)tradeView.findViewById(R.id.ET_VOL)).getText().toString().trim());
        tradeInfo.setText_Vol(tradeInfo.getVol());
        tradeInfo.setUnit(String.valueOf(this.stockItem.unit));

        if (this.accInfo.isPNUM()) {
            SetP0_P9(tradeInfo);
        }

        this.userInfo = this.userGroup.getMapUserInfo();

        if (this.tpParameters.isCERT64()) {
            tradeInfo.setCERT64(AccountUtility.getCERT64(this.activity, this.userInfo));
        }

        tradeInfo.setOU(FS_DB_Utility.getFSOU(this.activity, this.tpProdId, this.userGroup.getMapUserInfo().getID()));

        tradeInfo.setSFBA(this.bsDefaultPending ? "Y" : "N");

        tradeInfo.setBFSA(this.bfsaFlag ? "Y" : "N");

        tradeInfo.setSSR(this.dayTradeChecked ? "Y" : "N");

        if (this.currFlag) {
            TextView tv_curr = (TextView)tradeView.findViewById(R.id.tv_curr);

            if ((tv_curr != null) && (tv_curr.getTag() != null)) {
                tradeInfo.curr = (String)tv_curr.getTag();
            }
        }
        tradeInfo.setORCN("");
        return tradeInfo;
    }

    /**
     * Sets the 跌停 word with tag #1 and shows the first-ETF alert when it applies. limitUp does the
     * same with 漲停, red text and #9.
     */
    protected void limitDown()
    {
        this.priceInput.setText("跌停");

        this.quantityInput.requestFocus();
        this.priceInput.setTextColor(-16751104);
        this.priceInput.setTag("#1");
        showUpDownMessage();
    }

    protected void limitUp()
    {
        this.priceInput.setText("漲停");

        this.quantityInput.requestFocus();
        this.priceInput.setTextColor(Color.RED);
        this.priceInput.setTag("#9");
        showUpDownMessage();
    }

    @Override
    protected void onAfterSend()
    {
        // Clears the form and the order flags.
        ClearViewData();
        clearflag();
    }

    /**
     * True for a loaded stock when both limits are empty, when upPrice starts with 9999 or 9995
     * and downPrice is "0.01", when both limits are "0", or for market 06.
     */
    protected boolean isNoPriceLimit()
    {
        boolean result = false;

        if (this.stockItem != null) {
            String upStr = this.stockItem.upPrice;
            String downStr = this.stockItem.downPrice;
            if (((TextUtils.isEmpty(upStr)) && (TextUtils.isEmpty(downStr))) || 
                    ((((upStr.startsWith("9999")) || (upStr.startsWith("9995"))) && (downStr.equals("0.01"))) || (((upStr.equals("0")) && (downStr.equals("0"))) || (this.stockItem.marketType.equals("06"))))) {
                result = true;
            }
        }

        return result;
    }

    // 將漲停/跌停/平盤字樣轉為價格，數字價格則依 boundaryMode 限制在漲跌停範圍內
    protected String resolveLimitPrice(String price, boolean isSell){
        // Limit words become upPrice, downPrice or yClose without a tick step, and the field is
        // made editable; mode 0 gives an empty string. On a limited stock, a number is clamped
        // first. In mode 1, a price at or above upPrice returns upPrice and one below downPrice
        // returns downPrice; mode 2 mirrors this. With limits 90 to 110 in mode 1, 110 stays 110
        // and 85 becomes 90. Other prices are stepped by calculatorPirce.
        if (stockItem == null || TextUtils.isEmpty(price)) return price;

        if (price.contains("漲停") || price.contains("跌停") || price.contains("平盤")){
            if (boundaryMode == 0) {
                return "";
            }
            if (boundaryMode == 1 || boundaryMode == 2) {
                if (price.contains("漲停")){
                    price = stockItem.upPrice;
                }else if (price.contains("跌停")){
                    price = stockItem.downPrice;
                }else if (price.contains("平盤")) {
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
            BigDecimal up = new BigDecimal(stockItem.upPrice);
            BigDecimal down = new BigDecimal(stockItem.downPrice);
            BigDecimal current = new BigDecimal(price);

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

        String price3 = calculatorPirce(price, isSell);
        return price3;
    }

    /**
     * Request 100 returns an order row in sodata, which replaces spareNames; spareFlag0 is left
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        changeClicked = false;
        if (requestCode == 100 && data != null) {
            spareNames = data.getStringArrayExtra("sodata");
        }
    }

    /**
     * Marks the page as odd lot, loads the setup and account, and reads a prefilled row from
     * ODDDATA, or else from SYDATA, which also sets isSY. spareFlag0 records whether a row exists.
     * After recreation, the saved code, price and volume are kept so that onStart can query the
     * code again and message 2 can restore the inputs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oddLot = true;

        setup = SO_Setup.getInstance();
        setup.setPID(CommonInfo.prodID);
        setup.init();


        userInfo = loadAccountInfo(defaultVisible , 0);

        Bundle args = getArguments();
        if (args != null) {
            spareNames = args.getStringArray("ODDDATA");
            if (spareNames == null) {
                spareNames = args.getStringArray("SYDATA");
                if (spareNames != null) {
                    isSY = true;
                }
            }
            spareFlag0 = spareNames != null;
        }

        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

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

        // Five rows per side in the tick table.
        tickRowLimit = 5;
    }

    /**
     * Wires the form: cost explanation, change button, price checks, margin type, side and session
     * listeners, step buttons, volume default and price spinner. It then starts a lookup for a
     * prefilled code or, with quick buttons on, for a saved code.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        preferenceManager = new SharePreferenceManager(getContext());
        preferenceManager.loadPreference();
        // The cost explanation opens on entry until it has been acknowledged once.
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
                // Looks up a code of 1 to 6 characters when the form is cleared or empty;
                // otherwise it opens the search page with empty text. A code that fails the input
                // rule is colored and its error label shown.
                changeClicked = true;
                if ((clearedState || (!clearedState && stockItem == null))
                        && stockCodeInput != null
                        && stockCodeInput.getText().toString().length() <= 6
                        && stockCodeInput.getText().toString().length() >= 1) {


                    if (!((IFunction) activity).checkInputWord(stockCodeInput.getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE4"), configProperties.getProperty("INPUT_RULE4"))) {
                        stockCodeInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                        alertLabel.setVisibility(View.VISIBLE);
                        return;
                    }

                    CheckStockData(stockCodeInput.getText().toString());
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
        // Leaving the price field checks the tick grid and alerts on an off-grid price;
        // cancel-order mode skips the check.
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

        // Touching a price that does not parse as a number, such as a limit word, empties the
        // field and returns it to a typed price with the spinner on current price.
        priceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    Float.valueOf(priceInput.getText().toString());
                } catch (Exception e) {
                    priceInput.setText("");
                    priceInput.setTextColor(Color.WHITE);
                    priceInput.setTag("M1");
                    priceSpinner.setSelection(0);

                }

                return false;
            }
        });


        // With order settings result 3 flag 0, the margin type sets the flags: type 1 sets SMFLAG
        // only, 2 sets neither, and 3 sets marginEnabled only.
        if (orderBox != null) {
            if (orderBox.isEnableResult3(0)) {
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
            limitLabel.setText("上限" + (Integer.parseInt(stockItem.unit)-1 ));
            unitLabel.setText("單位:" + "股");
        }

        ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
                .setOnCheckedChangeListener(stockPriceListener);

        if (stockItem != null) {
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


        // One ButtonListener instance serves the price step buttons, the background layout tagged
        // "background" and the volume step buttons.
        ButtonListener buttonListener = new ButtonListener();
        ((ImageButton) orderView.findViewById(R.id.Price_In)).setOnTouchListener(buttonListener);
        ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setOnTouchListener(buttonListener);

        LinearLayout background = (LinearLayout) orderView.findViewById(R.id.scroll_view_layout);
        background.setTag("background");
        background.setOnTouchListener(buttonListener);

        // The default side is applied unless order settings are on and a prefilled row exists with
        // a stock already loaded.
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

        // A prefilled code is looked up without .OD, which getStkData adds in its second step.
        if (spareNames != null && !TextUtils.isEmpty(spareNames[DATA_IDCODE])) {
            CheckStockData(spareNames[DATA_IDCODE].replaceAll(".OD", ""));
        } else if (accInfo.isSTOCK_ORDER_BUTTONS() && !TextUtils.isEmpty(spareText)) {
            CheckStockData(spareText);
        }

        setStockInputView();


        priceSpinner = (CustomGetPriceSpinner) orderView.findViewById(R.id.Btn_GetPrice);

        // Spinner labels come from SOPRICEFLAG_NAME if present. Otherwise SOLIMIT 1 offers current
        // price plus the limit that matches the side checked at this moment, and SOLIMIT 2 offers
        // current price only.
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
        // After the first layout, the drop-down is moved down by the spinner's height, and the
        // listener removes itself so the offset is added only once.
        priceSpinner.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        priceSpinner.setDropDownVerticalOffset(priceSpinner.getDropDownVerticalOffset() + priceSpinner.getHeight());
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
            // Rebuilds the tag and color from the displayed text, so a field whose text survived
            // gets a matching tag: 跌停 gives #1, 平盤 #5, 漲停 #9, and anything else M1.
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


    /**
     * Saves the code tag, price text and volume text; onCreate reads them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stockCodeInput != null) {
            if (stockCodeInput.getTag() != null) {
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

    /**
     * The spinner background and item text color change while the drop-down is open; opening it
     * also hides the keyboard.
     */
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



    /**
     * After recreation with a saved code, requests its full quote once with this class as
     * callback, so the GETSTK branch reloads the stock.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(pendingFlag) {
            unsetValue = PublishTelegram.getInstance().send(
                    "S",
                    FunctionTelegram.getInstance().getSTKFull(spareText),
                    this
            );
            pendingFlag = false;
        }
    }

    /**
     * Registers pushes for both the plain code and the .OD code.
     */
    protected void orderPush() {
        if (stockItem != null) {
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

    /**
     * Merges a pushed quote into stockItem, redraws the odd-lot ticks and queues the best-five
     * refresh.
     */
    @Override
    public void pushStockData(STKItem aStock) {
        STKItemUtility.updateItem(stockItem, aStock);
        updateTickRows(stockItem.oddIntraTick);
        messageHandler.sendEmptyMessage(0);

    }

    /**
     * Disabling detaches the listeners, so hasOnClickListeners is false afterwards and the
     * current-price button is wired again on the next enable.
     */
    protected void updatePriceButtons(boolean forceDisable) {
        Button buttonUp = (Button) orderView.findViewById(R.id.btn_limit_up);
        Button buttonDown = (Button) orderView.findViewById(R.id.btn_limit_down);
        Button buttonCurrent = (Button) orderView.findViewById(R.id.btn_current_price);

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
        // drade picks dayTradeLoanInfo over loanInfo as the HTML source.
        tpParameters.getTrade3007();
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
        // Without clear, a loaded stock keeps its price type.
        if (!clear && stockItem != null) {
            return;
        }
        setOrderPriceType(-1);
    }

    /**
     * 還原預設的買賣別
     * */
    protected void resetDefaultBS() {
        // With order settings flag 0, the side is cleared while the listener is attached, so
        // sideCheckListener's -1 branch also runs. Otherwise the account's BSMODE is applied.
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

    /**
     * Order settings flag 9 supplies the default volume; otherwise it is 1. The cursor moves to
     * the end.
     */
    protected void resetDefaultVOL() {
        if (orderSetupEnabled && orderBox.isEnable(9)) {
            this.quantityInput.setText(orderBox.getStockZeroDefaultVol());
        } else {
            this.quantityInput.setText("1");
        }
        this.quantityInput.setSelection(this.quantityInput.getText().length());
    }

    /**
     * clearDataAfterOrder decides whether the whole form resets (message 6) or only the order
     * flags.
     */
    protected void onOrderCleared() {
        if (clearDataAfterOrder()) {
            messageHandler.sendEmptyMessage(6);
        } else {
            clearflag();
        }
    }

    /**
     * Validates the typed code and, if it passes, clicks the change button so its lookup-or-search
     * logic runs.
     */
    protected void searchStockEvent() {
        String checkquantity = stockCodeInput.getText().toString();
        if (TextUtils.isEmpty(checkquantity) || checkquantity.length() < 1)
            return;

        boolean isStockNumber = ((IFunction) activity).checkInputWord(
                stockCodeInput.getText().toString().trim(),
                configProperties.getProperty("KEY_IN_RULE4"),
                configProperties.getProperty("INPUT_RULE4"));
        if (!isStockNumber) {
            stockCodeInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
            alertLayout.setVisibility(View.VISIBLE);
            return;
        }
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
        // A tapped price is copied as a typed price when it is present, not "--" and not "0"; when
        // negativeOne is 0, formatPriceCheckMarketPrice must also return text. With order settings
        // flag 2, TouchBS 2 selects the side matching the tapped column and TouchBS 3 the opposite
        // side.
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
            @Override
            public void clickBuy(STKItem stkItem, int negativeOne, String s) {
                if (s != null && !"".equals(s) && !("--").equals(s)) {
                    if (!TextUtils.isEmpty(
                            (negativeOne == 0)
                                ? FinanceFormat.formatPriceCheckMarketPrice(stkItem, s, "oddbuy")
                                : s))
                    {
                        if (!"0".equals(s)) {
                            priceSpinner.setSelection(0);
                            if (orderSetupEnabled && orderBox.isEnable(2)) {
                                if (orderBox.getTouchBS() == 2) {
                                    ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                    orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
                                } else if (orderBox.getTouchBS() == 3) {
                                    ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                    orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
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

    /**
     * Runs on the UI thread. Text containing "@@" is not shown itself; applyLoanTextStyle renders
     * loanInfo's loanString instead. Other non-blank text is shown plainly, and blank or null text
     * hides the row.
     */
    protected void setLoanInfoText(final String text) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(text) && text.contains("@@")) {

                    applyLoanTextStyle();

                } else {
                    TextView txtVw = (TextView) orderView.findViewById(R.id.TV_Loan);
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

    /**
     * With ForceFirstSellFlag, showing the option checks the box but keeps its row hidden. Hiding
     * always unchecks it.
     */
    protected void setSellDayTradeCheckVisible(boolean visible) {
        View firstsell = orderView.findViewById(R.id.so_layout_firstsell);
        if (firstsell != null && firstSellCheckBox != null) {
            if (visible) {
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

    /**
     * Wires the code input. A touch marks the form cleared and, when clearDataAfterSwitchItem is
     * true, resets it. Editor actions and Enter search the code. Losing focus searches when the
     * code differs from the loaded one or the price is empty, unless changeClicked is set. Typing
     * hides the code error.
     */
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
                if (clearDataAfterSwitchItem()) {
                    messageHandler.sendEmptyMessage(6);
                } else {
                    stockCodeInput.requestFocus();
                    stockCodeInput.setSelection(stockCodeInput.getText().length());
                }
                return false;
            }
        });

        stockCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            searchStockEvent();
                        }
                }
                return false;
            }
        });

        inputFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isCancelOrder()) {
                    return;
                }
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

    /**
     * Sets the unit labels and, only when there is no prefilled row, the default volume from order
     * settings or 1.
     */
    protected void setWarrantTrade(){
        String unit = "單位:" + "股";
        unitLabel.setText(unit);
        unit = "上限" + (Integer.parseInt(stockItem.unit) - 1);
        limitLabel.setText(unit);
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
     * The loan text is clickable only when the reply has HTML. The click is ignored when an alert
     * was present and getTrade3007() is 2.
     */
    protected void setupLoanInfoTextOnClickListener(final Hashtable<String, String> loanInfo, final boolean dayTrade) {
        if (loanInfo.get("HTML") != null && !loanInfo.get("HTML").equals("")) {
            TextView loan = (TextView) orderView.findViewById(R.id.TV_Loan);
            loan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alertEnabled && tpParameters.getTrade3007() == 2) {
                        return ;
                    }
                    queryLoanData(dayTrade);
                }
            });
        }
    }

    /**
     * Shows the given text, or the reply's SIMPLE text when the given text is empty.
     */
    protected void showLoanInfo(Hashtable<String, String> loanInfo, boolean dayTrade, String loanInfoText) {
        setLoanInfoText(TextUtils.isEmpty(loanInfoText) ? loanInfo.get("SIMPLE") : loanInfoText);
        setupLoanInfoTextOnClickListener(loanInfo, dayTrade);
    }

    /**
     * With ACTIVE_POP_MSG the reply goes to sendActiveMsg. Otherwise isServerMsg chooses between
     * the server text and the O_DONE message.
     */
    protected void showOrderSuccessMessage(AccountsObject oAcc, boolean isServerMsg) {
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

    /**
     * The quick buttons for order list, deal list and modify appear for one product ID when
     * productType is not VERSION_TELECOM, or whenever STOCK_ORDER_BUTTONS is set. Their labels
     * fall back to built-in texts.
     */
    protected void showStockOrderBtn() {
        if (
                (accInfo.getTPProdID().equals("KGI") && CommonInfo.productType != CommonInfo.VERSION_TELECOM)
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

    /**
     * Puts the W4001 SIMPLE text, rendered as HTML, in TV_Data4 of the confirmation header.
     */
    public void showWarningText() {
        String text = null;

        if (lastPriceTable.get("SIMPLE") != null && !lastPriceTable.get("SIMPLE").equals(""))
            text = lastPriceTable.get("SIMPLE");

        if (text != null){
            headerView.findViewById(R.id.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView) headerView.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(text));
        }
    }

    /**
     * True when SHOW_STOCK_MSG is "Y", or when 3007 trading is on with type 2 and order settings
     * do not enable result 3 flag 0.
     */
    protected boolean show_stock_msg(){
        boolean a = tpLibAdapter.TLHelper.containsFinanceItemKey("SHOW_STOCK_MSG") && ((String[]) tpLibAdapter.TLHelper.getFinanceItem("SHOW_STOCK_MSG"))[0].equals("Y");
        boolean b = tpParameters.getTrade3007() != 0 && tpParameters.getType3007()==2;

        OrderBoxV2 orderBoxV2 = orderBox;
        boolean c = orderBoxV2 == null || !orderBoxV2.isEnableResult3(0);
        return (c && b) || a;
    }

    /**
     * Restores the saved price and volume. Limit words get their tags and colors back; a number
     * keeps the current tag.
     */
    protected void restoreSavedInput() {
        priceInput.setText(spareText2);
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
     * Both helpers map #9, #1 and #5 to upPrice, downPrice and yClose and return anything else
     * unchanged.
     */
    protected String transcodingOfPrice(String price) {
        if(stockItem == null){
            return price;
        }
        if (price.equals(""))
            return price;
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

    /**
     * Alerts when the price is off the tick grid and returns the check result.
     */
    protected boolean validatePriceRange(CharSequence text) {
        boolean isMeasurePriceNormal = checkMasurePrice(text.toString());
        if (!isMeasurePriceNormal) {
            showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }

        return isMeasurePriceNormal;
    }

    /**
     * The first-sell box drives bsDefaultPending, which is sent as SFBA, and unchecks the sell
     * day-trade box. With 3007 trading 1 and type 3, checking it fetches the day-trade margin data
     * once and reuses it afterwards; unchecking hides the loan text.
     */
    protected void initFirstSellCheckBox() {
        firstSellCheckBox = (DratetoCheckBox) orderView.findViewById(R.id.CKB_FirstSell);
        firstSellCheckBox.setStyle(2);
        if (firstSellCheckBox != null) {
            firstSellCheckBox.setText(ACCInfo.getMessage("STOCK_ORDER_FIRST_SELL"));
            firstSellCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    firstSellChecked = isChecked;
                    bsDefaultPending = isChecked;
                    if (isChecked && sellDayTradeCheckBox != null) {
                        sellDayTradeCheckBox.setChecked(false);
                        loanDataLoaded = false;
                    }
                    if (tpParameters.getTrade3007() == 1 && tpParameters.getType3007() == 3) {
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
     * Stores the code, price and volume in the spare fields that restoreSavedInput and the
     * reconnect logic read.
     */
    protected void saveInputs() {
        if (stockCodeInput != null && stockCodeInput.getTag() != null)
            spareText = stockCodeInput.getTag().toString();
        if (priceInput != null)
            spareText2 = priceInput.getText().toString();
        if (quantityInput != null)
            spareText3 = quantityInput.getText().toString();
    }

    /**
     * Recovers after reconnects and does nothing while onStart's query is pending. A status 0
     * report from the quote server for spareText4 reloads that code if a restore is pending and
     * sets spareFlag3. One from P re-registers pushes and sets spareFlag2. Once both are set,
     * spareText4 is looked up again and both flags reset. A status 1 report from S or P also
     * resets them.
     */
    @Override
    protected void onNetworkStatusChanged2(NetworkStatus result) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        if (result.status == 0) {
            if (!pendingFlag) {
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
                    spareFlag3 = true;
                } else if (result.serverName.equals("P")) {
                    spareFlag2 = true;
                    boolean bS = NetworkManager.getInstance().isConnect("S");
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
            if (result.serverName.equals("S") || result.serverName.equals("P")) {
                spareFlag3 = false;
                spareFlag2 = false;
            }
        }
    }

    /**
     * Redraws the loan row. For the plain reply, the ALERT HTML opens first when alertEnabled is
     * set, and the SIMPLE text is shown when show_stock_msg or marginEnabled allows it. The
     * day-trade reply is shown only while type 3 and the checked sell day-trade box still hold.
     * Any other case hides the row.
     */
    protected void changeLoanData(boolean bDayTrade) {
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
        orderView.findViewById(R.id.TV_Loan).postInvalidate();
        checkDayTradeWarning();
        setEstimate();
    }

    /**
     * Has no body here, so the calls after side, session, checkbox and loan changes take effect
     * only through an override.
     */
    protected void checkDayTradeWarning() {

    }

    /**
     * Two-step lookup. A plain code is queried first. Items outside markets 01, 02 and 06, of type
     * ZZ, or failing the product-status check are rejected. A good item becomes stockItem, and
     * then the .OD code is queried with this class as callback. clearOldData false, as used on
     * reconnect, keeps the first-sell and BFSA state.
     */
    public void getStkData(String code, boolean clearOldData) {
        setLoanInfoText(null);
        loanInfo = null;
        dayTradeLoanInfo = null;

        bsDefaultPending = clearOldData ? false : bsDefaultPending;
        bfsaFlag = clearOldData ? false : bfsaFlag;
        setSellDayTradeCheckVisible(clearOldData ? false : bsDefaultPending);
        setEstimateVisible(clearOldData ? false : bfsaFlag);
        showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }
        final PublishTelegram publishTelegram = PublishTelegram.getInstance();
        if (!code.endsWith(".OD")) {
            publishTelegram.send("S", FunctionTelegram.getInstance().getSTKFull(code), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    STKItem tempItem = new STKItem();
                    STKItemArray sta = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));
                    tempItem = sta.list.get(0);

                    if (tempItem == null || tempItem.marketType == null || tempItem.type == null || tempItem.type.equals("ZZ") ||
                            !(tempItem.marketType.equals("01") || tempItem.marketType.equals("02") || tempItem.marketType.equals("06"))) {
                        if (tempItem.error == null) {
                            showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            stopProgressDialog();
                            return;
                        }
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
            // spareText4 remembers the .OD code so that the reconnect logic can repeat the lookup.
            unsetValue = publishTelegram.send("S", FunctionTelegram.getInstance().getSTKFull(code), this);
            spareText4 = code;
            if (stockCodeInput != null)
                CommonUtility.hiddenKeyboard(activity, stockCodeInput);
        }
    }

    /**
     * 證金資料查詢
     */
    protected void queryLoanData() {
        // Shows loanInfo's HTML in a web view dialog.
        tpParameters.getTrade3007();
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

    /**
     * onTradeReset, resetInputs, setEstimateVisible, refreshLayout, setPriceEditable,
     * onDataChanged and onTradeInfoUpdated have no body here, so the calls to them from the
     * handler and listeners do nothing unless a subclass overrides them.
     */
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
