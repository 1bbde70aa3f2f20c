/*
 * Runs an order-entry page for foreign-market stock orders: the user picks a market, enters an
 * item code, and the page queries the item, fills in default price and volume, shows quotes, and
 * builds, signs and sends an order telegram. Network replies reach callback, which parses them by
 * function ID and posts numbered messages to uiHandler, so view updates happen on the handler's
 * thread; message 0 queries an item, 1 lays out item data, 2 applies a quote and 3 clears the
 * form. Static fields carry passed-in order data and a saved item query between page instances.
 * GO_Setup modes decide which layout blocks initCustomizedView wires up, and every later method
 * assumes that wiring. An order runs doConfirm, then checkInput and buildTradeInfo, then a confirm
 * dialog or Order_Comfirm, then SendOrder, RunSignData and SendTPCommand.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.setup.DateUtility;
import com.drateto.trade.setup.GO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IGoPrice;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Order page built on BaseTrade's fragment lifecycle. It is also the telegram reply callback
 * (ICallback) and the stock-code input callback (IStockEditText), so both network and input events
 * land in this object.
 */
public class GoTradeV2 extends BaseTrade implements ICallback, IStockEditText {

    /**
     * Message code for replies of function W6603; uiHandler extracts the text between the markers
     * and shows it in the spreadsheet line.
     */
    private static final int HANDLER_GO_SPREADSHEET = 7;

    /**
     * Message code posted for W6604 replies, with the reply message as the payload.
     */
    private static final int HANDLER_GO_PURCHASINGPOWER = 10;

    /**
     * Order data handed in through setGoOrderData before the view exists. onCreateView copies it
     * into spareNames once, sets fromOrderBox, and then nulls it, so it never applies to a second
     * page.
     */
    protected static String[] pendingGoData;
    /**
     * Item query telegram stored by extraAction.saveCommand. setMarket resends it once, provided
     * savedMarketPosition is also set, and then resets it to an empty string.
     */
    protected static String savedCommand = "";
    /**
     * Market position stored together with savedCommand; -1 means nothing is saved. setMarket
     * resets it to -1 after it replays the command.
     */
    protected static int savedMarketPosition = -1;

    /**
     * Shared GO_Setup instance, initialised in onCreate. Its mode getters decide which layout
     * blocks exist, so many fields are only assigned under matching modes.
     */
    protected GO_Setup setup;
    protected GOItem goItem;
    /**
     * Current market code. onCreate replaces the default with the first TPParameters MARK entry or
     * the saved bundle value. isHKMark, isUSMark and isCNMark compare mark codes against it.
     */
    protected String marketCode = "HK";
    /**
     * Display name of the market chosen when the trade info was last built. It is set in
     * buildTradeInfo only when MARK_SHOW is present and is read by the confirm text and the US
     * warning check.
     */
    protected String marketLabel = "";
    protected String accountTypeLabel = "";
    /**
     * Swallows the first selection event of the currency dialog's spinner, which fires when its
     * adapter is set. It is reset to false each time the dialog opens, so only real user picks
     * fill a currency slot.
     */
    protected boolean currencySpinnerReady = false;
    /**
     * Set in doData for one particular product ID when exactly four order entries were passed and
     * the side is B. It lets checkMARKLIST load saved currencies even though spareNames is
     * present.
     */
    protected boolean capBuyMode = false;

    protected Button marketButton = null;
    protected Button specialAccountButton = null;

    protected TextView yClosePrice = null;
    protected TextView yCloseDate = null;
    protected TextView nowPriceText = null;
    protected TextView dealPriceText = null;
    protected TextView bidPriceText = null;
    protected TextView askPriceText = null;

    protected ImageButton priceDecButton = null;
    protected ImageButton priceIncButton = null;
    protected TextView priceIntervalText = null;

    protected ImageButton volDecButton = null;
    protected ImageButton volIncButton = null;
    protected TextView unitIntervalText = null;

    protected EditText currencyEdit1;
    protected EditText currencyEdit2;
    protected EditText currencyEdit3;

    protected TextView currencyText1;
    protected TextView currencyText2;
    protected TextView currencyText3;

    protected TextView preAmountText1;
    protected TextView preAmountText2;

    protected ImageView currencySettingButton;
    protected Spinner currencySpinner;

    protected Button findBalanceButton;
    protected Button findInStockButton;

    protected TextView itemNameText;
    protected StockEditText stockInput;
    protected RadioGroup bsRadioGroup;

    /**
     * Price panel used when setup.isPriceView() is true; it stays null otherwise, and setPrice
     * then falls back to the three price text views.
     */
    protected IGoPrice goPriceView = null;
    protected LinearLayout unitHintLayout = null;
    protected LinearLayout priceHintLayout = null;

    /**
     * True only while the AON choice is offered (the configured fourth mode on a US market);
     * getConfirmText adds the AON/ANY line only then.
     */
    protected boolean aonEnabled = false;
    /**
     * Tracks the AON radio group: true when the AON button is checked. checkInput uses it to apply
     * the minimum AON volume.
     */
    protected boolean aonSelected;

    /**
     * Index into marketNames of the chosen market. It is restored from the bundle, set by the
     * market popup and doData, and saved in onSaveInstanceState.
     */
    protected int marketIndex = 0;

    /**
     * Last accepted GTC expiry date. onCreate sets it to now; the date picker replaces it only
     * with dates inside the allowed range.
     */
    protected Calendar gtcCalendar;

    protected PopupWindow marketPopup;
    protected PopupWindow specialAccountPopup;

    /**
     * Item code registered for quote pushes, kept so stopPush can deregister the same code.
     */
    protected String pushCode;
    /**
     * Labels of the special account types, taken from CURRACC_SHOW or a two-entry default.
     * Positions match tpParameters.getCURRACC(), so an index chosen in the popup maps to a code.
     */
    protected String[] specialAccountLabels;
    /**
     * Labels listed in the market popup. setMarket replaces the defaults with MARK_SHOW, and index
     * i lines up with tpParameters.getMARK()[i].
     */
    protected String[] marketNames = new String[]{"香港股市", "美國股市"};
    protected String[] accountTypeNames = new String[]{"台幣專戶", "外幣專戶"};
    /**
     * Currency list used by the currency dialog. It is reassigned to currencyNamesHk or
     * currencyNamesUs depending on the market, and initCurrShow takes element 0 as the first
     * deduction currency.
     */
    protected String[] currencyNames = new String[]{"HKD", "NTD", "USD", "JPY", "SGD", "EUR", "AUD"};
    protected String[] currencyNamesHk = new String[]{"HKD", "NTD", "USD", "JPY", "SGD", "EUR", "AUD"};
    protected String[] currencyNamesUs = new String[]{"USD", "NTD", "HKD", "JPY", "SGD", "EUR", "AUD"};

    /**
     * Whether the loaded item has a quote ID. When false, handler message 1 closes the progress
     * dialog itself because no quote reply will follow.
     */
    protected boolean hasQuoteId;
    /**
     * Item code for the next message-0 query. CheckStockData, doData and onNetworkStatusChanged2
     * set it; it is also saved as IDCODE.
     */
    protected String pendingItemCode = "";

    protected EditText priceEditCache;
    protected String priceText;
    /**
     * Most recent item query telegram, kept so extraAction.saveCommand can store it for replay.
     */
    protected String lastTelegram = "";

    /**
     * Initial trade-unit text shown by setValues until item data supplies the real unit.
     */
    int unitInterval = 1;
    /**
     * Initial tick text shown by setValues; setupMinTick later replaces it with the item's tick.
     */
    double priceInterval = 0.001;
    /**
     * Price and volume restored from the bundle. setSaveDataView writes them back after a quote
     * arrives, so they win over the quote defaults.
     */
    protected String savedPrice = "", savedVol = "";

    /**
     * Set when onCreate restored state from a bundle; setMarket then keeps the restored
     * marketIndex instead of reading AccountDialog's index.
     */
    protected boolean restoredFromBundle = false;
    /**
     * Marks order data that arrived through pendingGoData. setupMinTradeUnit then applies the
     * order-box volume rule once to the passed volume and clears the flag.
     */
    protected boolean fromOrderBox = false;
    /**
     * Set when the user explicitly searches or edits the code; it stops the focus-loss listener
     * from searching again. clearViewData resets it.
     */
    protected boolean userInputFlag = false;

    /**
     * Listener kept in a field so the same instance is attached to the stock input; it
     * auto-searches when the input loses focus.
     */
    private View.OnFocusChangeListener inputFocusChangeListener;

    /**
     * Whether the best-five panel and quote pushes are active. showHideBest5 derives it from
     * real-time availability and setupGoItemView overrides it for delayed quotes.
     */
    boolean bestFiveVisible;

    /**
     * Handler built without a Looper, so it binds to the looper of the thread that constructs the
     * page. Network callbacks post here instead of touching views directly.
     */
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);

            switch (m.what) {
                // Case 0 starts a new item query. The push for the previous item is dropped first
                // so its updates stop arriving for the old code.
                case 0: {
                    if (bestFiveVisible) {
                        stopPush();
                    }

                    // The pending code wins over passed-in data; getGOItemData sends whatever
                    // remains, even an empty string.
                    String itemId = pendingItemCode;

                    // With no pending code, the second entry of the passed-in order data is the
                    // fallback item code. It is only read when that array has at least two entries.
                    if (TextUtils.isEmpty(itemId)) {
                        if (spareNames != null && spareNames.length > 1) {
                            itemId = spareNames[1];
                        }
                    }

                    getGOItemData(itemId);
                }
                break;

                // Case 1 runs after a W6600 reply stored goItem. It lays out item data and enables
                // or disables the steppers according to the unit and tick data.
                case 1: {
                    hasQuoteId = false;

                    if (goItem != null) {
                        hasQuoteId = !TextUtils.isEmpty(goItem.dratetoQuoteID);
                        setupGoItemView(hasQuoteId);

                        // An empty or "0" trade unit disables volume stepping and hides the unit
                        // hint, because the steppers add and subtract that unit.
                        if (TextUtils.isEmpty(goItem.TRADEUNIT) || goItem.TRADEUNIT.equals("0")) {
                            volDecButton.setEnabled(false);
                            volIncButton.setEnabled(false);
                            unitHintLayout = (LinearLayout) orderView.findViewById(R.id.go_layout_unit_hint);
                            unitHintLayout.setVisibility(View.INVISIBLE);
                        } else {
                            volDecButton.setEnabled(true);
                            volIncButton.setEnabled(true);
                            unitHintLayout = (LinearLayout) orderView.findViewById(R.id.go_layout_unit_hint);
                            unitHintLayout.setVisibility(View.VISIBLE);
                        }

                        boolean hasTickInfo = goItem.hasTickInfo();
                        // True when JPOS is non-empty and not an all-zero value such as "0" or
                        // "0.000".
                        boolean hasJoPs = !TextUtils.isEmpty(goItem.JPOS) && !goItem.JPOS.matches("^[0]+(\\.[0]+)?$");

                        if (!hasTickInfo && !hasJoPs) {
                            priceDecButton.setEnabled(false);
                            priceIncButton.setEnabled(false);
                            priceHintLayout = (LinearLayout) orderView.findViewById(R.id.go_layout_price_hint2);
                            priceHintLayout.setVisibility(View.INVISIBLE);
                        } else {
                            // With a tick table, JPOS becomes the tick of whichever end of the
                            // table is smaller, so the getTick fallback uses the finest step.
                            // Example: first tick "0.001" and last "0.05" give JPOS "0.001".
                            if (goItem.hasTickInfo()) {
                                String min = goItem.tickInfoGroup.get(0).tick;
                                String max = goItem.tickInfoGroup.get(goItem.tickInfoGroup.size() - 1).tick;
                                if (Float.valueOf(min) < Float.valueOf(max)) {
                                    goItem.JPOS = goItem.tickInfoGroup.get(0).tick;
                                } else {
                                    goItem.JPOS = goItem.tickInfoGroup.get(goItem.tickInfoGroup.size() - 1).tick;
                                }
                            } else {
                                if (goItem.JPOS.isEmpty())
                                    goItem.JPOS = "0.01";
                            }

                            priceDecButton.setEnabled(true);
                            priceIncButton.setEnabled(true);
                            priceHintLayout = (LinearLayout) orderView.findViewById(R.id.go_layout_price_hint2);
                            priceHintLayout.setVisibility(View.VISIBLE);

                            setupMinTick(goItem);
                        }
                    }

                    // Hook call after the layout is refreshed; it is empty in this class.
                    refreshOrderView();

                    // With a quote ID, the GETSTK reply (case 2) stops the progress dialog
                    // instead, so it stays up until quote data arrives.
                    if (!hasQuoteId) {
                        stopProgressDialog();
                    }
                }
                break;

                // Case 2 applies a GETSTK quote: it sets prices, restores the saved price and
                // volume, recomputes the tick, and starts the best-five and push display when
                // enabled.
                case 2: {
                    if (stockItem != null) {
                        setPrice(stockItem, false);
                        // Runs after setPrice so saved bundle values overwrite the quote defaults.
                        setSaveDataView();
                        setupMinTick(goItem);

                        if (bestFiveVisible) {
                            setBestFiveData();
                            sendPush(stockItem);

                            if (orderView.findViewById(R.id.detial_layout_PriceView) != null) {
                                orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.VISIBLE);
                            }

                            if (stockItem != null) {
                                updateTickRows(stockItem.tick);
                            }
                        }

                        // The tick table is registered under the item's market unless the quote's
                        // marketType is a known mark, which then takes precedence.
                        String tickMark = goItem.MARKET;

                        if (stockItem != null) {
                            if (tpParameters.hasMark(stockItem.marketType)) {
                                tickMark = stockItem.marketType;
                            }
                        }

                        TickInfoUtil.getInstance().addGOTickInfo(tickMark, goItem.tickStr);

                        SetupPrePrice();
                        LinearLayout nowPriceLayout1 = ((LinearLayout) orderView.findViewById(R.id.go_layout_nowprice1));

                        // The previous-close text is refreshed only while that layout is visible,
                        // which setMarketView controls through the delay and real-time checks.
                        if (nowPriceLayout1.getVisibility() == View.VISIBLE) {
                            yClosePrice = (TextView) nowPriceLayout1.findViewById(R.id.go_nowprice1_TV_YCLOSE);

                            if (!TextUtils.isEmpty(stockItem.yClose)) {
                                yClosePrice.setText(stockItem.yClose);
                            } else {
                                yClosePrice.setText(messageProperties.getProperty("GO_NO_YCLOSE", "無提供昨收價"));
                            }
                        }
                    }

                    stopProgressDialog();
                }
                break;

                // Case 3 resets the whole form, the order flags and, when the panel is in use, the
                // best-five view and trade detail rows.
                case 3: {
                    clearViewData();
                    clearflag(); // 清理下單flag
                    if (bestFiveVisible) {
                        if (bestFiveView != null) {
                            resetBestFiveView();
                        }
                        clearQuoteData();
                    }
                }
                break;

                // Case 5 handles a push merged by pushStockData. setPrice is called with isPush
                // true so the user's price input is left alone.
                case 5: {
                    setBestFiveData();
                    setPrice(stockItem, true);

                    if (orderView.findViewById(R.id.detial_layout_PriceView) != null) {
                        orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.VISIBLE);
                    }

                    if (stockItem != null) {
                        updateTickRows(stockItem.tick);
                    }
                }
                break;

                // Case 99 receives tick rows routed through updateTickRows, so updateTickData runs
                // on the handler's thread.
                case 99: {
                    ArrayList<String[]> tickData = (ArrayList<String[]>) m.obj;
                    updateTickData(tickData);
                }
                break;

                case 6: {
                    goToSearch();
                }
                break;
                // Keeps only the text between the first "|>0" marker and the last "|>". Example:
                // "x|>0ABC|>y" starts at the index after "|>0" and ends before the final "|>",
                // giving "ABC". Content without the markers is shown as is.
                case HANDLER_GO_SPREADSHEET: {
                    String content = (String) m.obj;
                    if (content.indexOf("|>0") != -1 && content.indexOf("|>") != -1) {
                        content = content.substring(content.indexOf("|>0") + 3, content.lastIndexOf("|>"));
                    }
                    TextView info = (TextView) orderView.findViewById(R.id.tv_spreadsheet);
                    info.setText(content);
                }
                break;

                // Case 8 reports a W6600 check code that differs from the server check code stored
                // in accInfo.
                case 8: {
                    TPUtil.ShowCheckCodeErrorDialog(activity);
                }
                break;
                // Case 9 lets other code start the confirm flow through the handler.
                case 9:
                    doConfirm();
                    break;

            }
        }
    };

    /**
     * Copies a tapped price label into the price input. Empty text, "--" and the no-previous-close
     * message are ignored, so only real prices are copied.
     */
    protected View.OnClickListener copyPriceClick = new View.OnClickListener() {

        public void onClick(View v) {
            String yClose = ((TextView) v).getText().toString().trim();

            if (!yClose.equals("") && !yClose.equals("--")) {
                if (!yClose.equals(accInfo.getMessage("GO_NO_YCLOSE"))) {
                    priceInput.setText(yClose);
                    priceInput.setSelection(yClose.length());
                }
            }
        }
    };

    /**
     * Recomputes the estimated amount whenever the settlement currency spinner changes.
     */
    protected AdapterView.OnItemSelectedListener currencySelectListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            SetupEstimatedText();
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Keeps the estimated amount in step with the price. onTextChanged calls SetupPrePrice and
     * afterTextChanged recomputes the estimate.
     */
    protected TextWatcher priceWatcher2 = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            SetupEstimatedText();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            SetupPrePrice();
        }
    };

    /**
     * Recomputes the estimate after each volume edit.
     */
    protected TextWatcher volWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            SetupEstimatedText();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Shows the US warning block and line only when the market label is exactly "美國"; any other
     * label hides both.
     */
    private void addWarning_US(View v, String marketName) {
        if (marketName.equals("美國")) {
            v.findViewById(R.id.line).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.warning_US)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.warning_US)).setText(accInfo.getMessage("GO_WARNING_US"));
        } else {
            v.findViewById(R.id.line).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.warning_US)).setVisibility(View.GONE);
        }
    }

    /**
     * Static setter used before the page is created; the data is consumed in onCreateView.
     */
    public static void setGoOrderData(String[] goData) {
        pendingGoData = goData;
    }

    /**
     * Syncs the look with the chosen side. Both labels are greyed first, then the chosen one turns
     * white and the background takes the buy or sell color. The estimate row appears only for buy.
     * An id of -1 comes from clearCheck and resets to the neutral color.
     */
    protected RadioGroup.OnCheckedChangeListener bsChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            stockInput.clearFocus();
            ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setTextColor(0xFFA3AEB2);
            ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setTextColor(0xFFA3AEB2);

            if (checkedId == R.id.g_rb_buy) {
                orderView.setBackgroundColor(activity.getResources()
                    .getColor(backgroundBuyColor));
                ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
                ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setTextColor(Color.WHITE);

                if (setup.isShowPreamount()) {
                    orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
                    SetupEstimatedText();
                }
            } else if (checkedId == R.id.g_rb_sell) {
                orderView.setBackgroundColor(activity.getResources()
                    .getColor(backgroundSellColor));
                ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
                ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setTextColor(Color.WHITE);

                if (setup.isShowPreamount()) {
                    orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
                }
            } else if (checkedId == -1) {
                ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(false);
                orderView.setBackgroundColor(activity.getResources()
                    .getColor(backgroundNoneColor));

                if (setup.isShowPreamount()) {
                    orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Opens a dialog for up to three deduction currencies. Existing labels are copied in except
     * the "--" placeholder, the spinner fills the first empty slot, and the clear buttons shift
     * later slots up so the filled slots stay contiguous.
     */
    @SuppressLint("InflateParams")
    protected View.OnClickListener currencySettingClick = new View.OnClickListener() {

        public void onClick(View v) {
            currencySpinnerReady = false;
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.order_go_setupcurr, null);

            Spinner spinner = (Spinner) dialogView.findViewById(R.id.SP_CURR);

            // The currency list follows the current market, so the spinner offers the US order for
            // a US mark and the HK order otherwise.
            if (isUSMark()) {
                currencyNames = currencyNamesUs;
            } else {
                currencyNames = currencyNamesHk;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, currencyNames);

            spinner.setAdapter(adapter);
            spinner.setFocusable(false);
            spinner.setOnItemSelectedListener(currencySpinnerListener);
            currencyEdit1 = (EditText) dialogView.findViewById(R.id.ET_CURR1);

            // "--" marks an unset slot and is not copied into the edit box.
            if (!currencyText1.getText().toString().equals("--")) {
                currencyEdit1.setText(currencyText1.getText().toString());
            }

            currencyEdit1.setSelection(currencyText1.getText().toString().length());
            currencyEdit2 = (EditText) dialogView.findViewById(R.id.ET_CURR2);

            if (!currencyText2.getText().toString().equals("--")) {
                currencyEdit2.setText(currencyText2.getText().toString());
                currencyEdit2.setSelection(currencyText2.getText().toString().length());
            } else {
                currencyEdit2.setText("");
            }

            currencyEdit2.setSelection(0);
            currencyEdit3 = (EditText) dialogView.findViewById(R.id.ET_CURR3);

            if (!currencyText3.getText().toString().equals("--")) {
                currencyEdit3.setText(currencyText3.getText().toString());
                currencyEdit3.setSelection(currencyText3.getText().toString().length());
            } else {
                currencyEdit3.setText("");
            }

            currencyEdit3.setSelection(0);
            // Clearing slot 1 moves slot 2 into slot 1 and slot 3 into slot 2. Example: HKD, USD,
            // JPY becomes USD, JPY and an empty slot 3. If slot 2 is empty, slot 3 moves straight
            // into slot 1.
            dialogView.findViewById(R.id.B_CURR1).setOnClickListener(new View.OnClickListener() {

                public void onClick(View b) {
                    currencyEdit1.setText("");
                    currencyEdit1.setSelection(0);

                    if (!currencyEdit2.getText().toString().equals("")) {
                        currencyEdit1.setText(currencyEdit2.getText().toString());
                        currencyEdit1.setSelection(currencyEdit2.getText().toString().length());
                        currencyEdit2.setText("");
                        currencyEdit2.setSelection(0);

                        if (!currencyEdit3.getText().toString().equals("")) {
                            currencyEdit2.setText(currencyEdit3.getText().toString());
                            currencyEdit2.setSelection(currencyEdit3.getText().toString().length());
                            currencyEdit3.setText("");
                            currencyEdit3.setSelection(0);
                        }
                    } else if (!currencyEdit3.getText().toString().equals("")) {
                        currencyEdit1.setText(currencyEdit3.getText().toString());
                        currencyEdit1.setSelection(currencyEdit3.getText().toString().length());
                        currencyEdit3.setText("");
                        currencyEdit3.setSelection(0);
                    }
                }
            });
            // Clearing slot 2 pulls slot 3 up and empties slot 3.
            dialogView.findViewById(R.id.B_CURR2).setOnClickListener(new View.OnClickListener() {

                public void onClick(View b) {
                    currencyEdit2.setText("");
                    currencyEdit2.setSelection(0);

                    if (!currencyEdit3.getText().toString().equals("")) {
                        currencyEdit2.setText(currencyEdit3.getText().toString());
                    }

                    currencyEdit2.setSelection(currencyEdit3.getText().toString().length());
                    currencyEdit3.setText("");
                    currencyEdit3.setSelection(0);
                }
            });
            // Slot 3 is last, so clearing it shifts nothing.
            dialogView.findViewById(R.id.B_CURR3).setOnClickListener(new View.OnClickListener() {

                public void onClick(View b) {
                    currencyEdit3.setText("");
                    currencyEdit3.setSelection(0);
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(accInfo.getMessage("ORDER_GO_SETUPCURR_TITLE"))
                .setView(dialogView)
                .setPositiveButton("關　閉",
                    new DialogInterface.OnClickListener() {

                        // Slot 1 is written back only when non-empty, so an emptied first slot
                        // keeps its old label. Slots 2 and 3 are always written, and an empty
                        // string clears them.
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            if (currencyEdit1.getText().toString().length() > 0) {
                                setChargeCurrency(0, currencyEdit1.getText().toString());
                            }

                            setChargeCurrency(1, currencyEdit2.getText().toString());
                            setChargeCurrency(2, currencyEdit3.getText().toString());
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    /**
     * Fills the first empty slot with the picked currency. A currency already in an earlier slot
     * raises GO_CURRSET_ERROR and the slot stays empty. When all three are filled, the pick is
     * ignored.
     */
    protected AdapterView.OnItemSelectedListener currencySpinnerListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (currencySpinnerReady) {
                if (currencyEdit1.getText().toString().length() == 0) {
                    currencyEdit1.setText(currencyNames[pos]);
                    currencyEdit1.setSelection(currencyNames[pos].length());
                } else if (currencyEdit2.getText().toString().length() == 0) {
                    if (currencyNames[pos].equals(currencyEdit1.getText()
                        .toString())) {
                        showAlert(accInfo
                            .getMessage("GO_CURRSET_ERROR"));
                    } else {
                        currencyEdit2.setText(currencyNames[pos]);
                    }

                    currencyEdit2.setSelection(currencyEdit2.getText().length());
                } else if (currencyEdit3.getText().toString().length() == 0) {
                    if (currencyNames[pos].equals(currencyEdit1.getText()
                        .toString())) {
                        showAlert(accInfo
                            .getMessage("GO_CURRSET_ERROR"));
                    } else if (currencyNames[pos].equals(currencyEdit2.getText()
                        .toString())) {
                        showAlert(accInfo
                            .getMessage("GO_CURRSET_ERROR"));
                    } else {
                        currencyEdit3.setText(currencyNames[pos]);
                    }

                    currencyEdit3.setSelection(currencyEdit3.getText().length());
                }
            } else {
                // The first callback after the adapter is set is the spinner's initial selection;
                // it only arms the listener.
                currencySpinnerReady = true;
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Opens a date picker at the current GTC date and validates the pick. Dates before today and,
     * with a positive expiry limit, dates after the limit are refused with a toast.
     */
    protected View.OnClickListener gtcDateClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Month count from getDefaultExpiryMonth; 0 or less means no upper bound.
            final int expiryInterval = getDefaultExpiryMonth();

            if (gtcCalendar == null) {
                // gtcCalendar is set in onCreate, so this only covers a page where it was never
                // set.
                setDefaultCalendar(expiryInterval);
            }

            int year = gtcCalendar.get(Calendar.YEAR);
            int monthOfYear = gtcCalendar.get(Calendar.MONTH);
            int dayOfMonth = gtcCalendar.get(Calendar.DAY_OF_MONTH);
            DratetoCustomDatePickerDialog dialog = new DratetoCustomDatePickerDialog(
                getActivity(),
                new DratetoCustomDatePickerDialog.OnDateSetListener() {

                    public void onDateSet(CustomDatePicker view, int year, int month, int day) {
                        TextView dateText = (TextView) orderView.findViewById(R.id.go_tv_gtc_date);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",
                            Locale.TAIWAN);
                        Calendar calendar = Calendar.getInstance();

                        // Only the date is set here, so the picked calendar keeps the current time
                        // of day; before is computed against midnight today.
                        calendar.set(year, month, day);

                        Calendar afterCalendar = Calendar.getInstance();
                        afterCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        afterCalendar.set(Calendar.MINUTE, 0);
                        afterCalendar.set(Calendar.SECOND, 0);
                        afterCalendar.set(Calendar.MILLISECOND, 0);
                        Date afterDate = null;

                        // A selection later than the expiry limit, or before today, is refused
                        // and the previous GTC date is redisplayed. A positive interval gives the
                        // upper bound.
                        if (expiryInterval > 0) {
                            afterDate = DateUtility
                                .after(expiryInterval);
                        }

                        Date nowDate = afterCalendar.getTime();
                        Date selectDate = calendar.getTime();
                        boolean over = false;
                        boolean before = false;

                        if (afterDate != null) {
                            over = selectDate.after(afterDate);
                        }

                        // The comparison uses the start of today, so picking today is allowed.
                        before = nowDate.after(selectDate);

                        String dateString = null;

                        if ((!over) && (!before)) {
                            dateString = sdf.format(calendar.getTime());
                            gtcCalendar = calendar;
                        } else {
                            if (over) {
                                // The message assumes 30 days a month. Example: a limit of 6
                                // months reports "180".
                                String limitDays =
                                    String.valueOf((30 * expiryInterval));

                                showToast(accInfo.getMessage(
                                    "GO_GTC_DATE_LIMIT_MSG", limitDays));
                            } else if (before) {
                                showToast(accInfo.getMessage("GO_GTC_DATE_ERROR"));
                            }

                            // On rejection gtcCalendar is left unchanged, so the label shows the
                            // last accepted date again.
                            dateString = sdf
                                .format(gtcCalendar.getTime());
                        }

                        dateText.setText(dateString);
                    }
                }, year, monthOfYear, dayOfMonth);

            dialog.show();
        }
    };

    /**
     * Mirror of the three deduction currency slots, keyed 0 to 2, filled by setChargeCurrency.
     */
    protected SparseArray<String> currencyValues = new SparseArray<String>();

    /**
     * Bound to the change button. If the typed code differs from the tag (the last code queried),
     * it queries that code. Otherwise it opens the item search page in the accounts screen under
     * account type 2 and the current market index.
     */
    protected View.OnClickListener stockSearchClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Marks an explicit search so the focus-loss listener does not query again.
            userInputFlag = true;

            if (isCancelOrder2()) {
                return;
            }

            CommonUtility.hiddenKeyboard(activity, v);

            String itemId = stockInput.getText().toString();
            // A missing or empty tag counts as "nothing queried yet", so any non-empty typed code
            // triggers a query.
            String tagId = stockInput.getTag() != null && !stockInput.getTag().toString().isEmpty()
                ? stockInput.getTag().toString() : "";

            if (!TextUtils.isEmpty(itemId) && !itemId.equals(tagId)) {
                CheckStockData(itemId);
            } else {
                UserGroup ug = UserGroup.getInstance();
                ug.getMapUserInfo().setSelectDetailInfo(2, ug.getMapUserInfo().getSelectGCUserDetailInfo());
                tradeUtility.changeAccountsDetail(activity, "@QRYGSTK", functionHost, 2, marketIndex);
            }
        }
    };

    /**
     * Opens the balance query for the selected account type 2 account. extraAction is passed so
     * that page can clear this form or save the current query.
     */
    protected View.OnClickListener findBalanceClick = new View.OnClickListener() {

        public void onClick(View v) {
            CommonUtility.hiddenKeyboard(activity, v);

            String balanceCode = setup.getBalanceCode();
            UserGroup ug = UserGroup.getInstance();
            ug.getMapUserInfo().setSelectDetailInfo(2, ug.getMapUserInfo().getSelectGCUserDetailInfo());
            tradeUtility.changeAccountsDetail(activity, balanceCode, functionHost, 2, extraAction, marketIndex);
        }
    };

    /**
     * Same flow as findBalanceClick, with the holdings query code from setup.
     */
    protected View.OnClickListener findInStockClick = new View.OnClickListener() {

        public void onClick(View v) {
            CommonUtility.hiddenKeyboard(activity, v);

            String inStockCode = setup.getInStockCode();
            UserGroup ug = UserGroup.getInstance();
            ug.getMapUserInfo().setSelectDetailInfo(2, ug.getMapUserInfo().getSelectGCUserDetailInfo());
            tradeUtility.changeAccountsDetail(activity, inStockCode, functionHost, 2, extraAction, marketIndex);
        }
    };

    /**
     * Copies a tapped price from the price panel into the price input and moves the cursor to the
     * end.
     */
    protected View.OnClickListener orderPriceClick = new View.OnClickListener() {

        public void onClick(View v) {
            String price = ((TextView) v).getText().toString();
            priceInput.setText(price);
            priceInput.setSelection(priceInput.getText().length());
        }
    };

    /** 委託確認視窗 */
    protected DratetoDialog confirmDialog;

    /**
     * Shows the order confirmation dialog around headerView. OK starts the password path; Cancel
     * and the back key clear the order flags.
     */
    protected void ComfirmDialog() {
        confirmDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity)
            .setView(headerView)
            .setTitle("委託確認")
            .setCancelable(false)
            .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // confirming guards against a double tap on OK. It is cleared again by
                    // clearflag or by a signing failure.
                    if (!confirming) {
                        // The order-box option 14 path checks the order password first. With TPWD
                        // set to 1, a stored "hide dialog" preference means the saved password is
                        // reused; otherwise the password dialog opens. A non-zero CAPWD asks for
                        // the certificate password; with neither, the order is sent directly.
                        confirming = true;

                        if (orderBox != null && orderBox.isEnable(14)) {
                            checkOrderPasswordAndSend();
                        } else if (TPParameters.getInstance().getTPWD() == 1) {
                            String hideKey = TPUtil.getSQLiteKey("HideTradeDialog",
                                userGroup.getMapUserInfo().getID());

                            // The hide-dialog key is per user ID, so each user's saved choice and
                            // saved password are separate.
                            if (DB_Utility.getPreference(activity, hideKey) != null) {
                                byte[] tpPassword = DB_Utility.getPreference(activity,
                                    TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                tradeInfo.setTPpwd(IOUtility.readString(tpPassword));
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
            })
            .setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    clearflag();
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {

                // Returning false lets the dialog still handle the back key itself after the flags
                // are cleared.
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        clearflag();
                    }

                    return false;
                }
            })
            .create(true, tradeInfo.getBS().trim().equals("B"));
        confirmDialog.show();
    }

    /**
     * Runs the same password ladder as the dialog's OK button but skips the dialog when order
     * settings are on and their confirm view is off. Without order settings the dialog is always
     * shown. confirming blocks a second run until clearflag.
     */
    protected void Order_Comfirm() {
        if (orderSetupEnabled) {
            if (orderBox.getComfirmStatu() && orderBox.isOrderConfrimViewEnable()) {
                ComfirmDialog();
            } else if (!confirming) {
                confirming = true;

                if (TPParameters.getInstance().getTPWD() == 1) {
                    String hideKey = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());

                    if (DB_Utility.getPreference(activity, hideKey) != null) {
                        byte[] tpPassword = DB_Utility.getPreference(activity,
                            TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                        tradeInfo.setTPpwd(IOUtility.readString(tpPassword));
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
        } else {
            ComfirmDialog();
        }
    }

    /**
     * Fills the signature fields of tradeInfo before sending. When signing is required, a RAWGO
     * template is built and signed as a string; without a template, a RawDataObj is filled and
     * passed through RawDataExceptions. When signing is not required but a template exists, only
     * unsigned raw data is set. A signing exception resets confirming, which makes SendTPCommand
     * reject the order.
     */
    @Override
    public void RunSignData() {
        // A customization hook returning true has already handled signing.
        if (customizationRawDataAndSignCA()) {
            return;
        }

        boolean needCA = userInfo.getSelectGCUserDetailInfo().isNeedCA();
        boolean signFlag = accInfo.isSIGNFLAG();

        if (signFlag || needCA) {
            if (tpParameters.getRAWGO() != null) {
                // Raw data for type 2 from the RAWGO template, filled from the current order by
                // buildRawData.
                String rawData = buildRawData(2, tpParameters.getRAWGO());

                // Certificate serial, common name and OU are read before building the sign source,
                // so the template can include them.
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, accInfo.getTPProdID(), userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userGroup.getMapUserInfo().getID()));

                // A non-zero CAZERO adds a terminating NUL character to the signed text.
                String signSource = tpParameters.getCAZERO() != 0 ? rawData + '\0' : rawData;
                String signData = TradeHelper.setupRawDataFromString(tradeInfo, signSource);

                FS_DB_Utility.setOldGCCAbyID(activity, accInfo.getTPProdID(), userInfo.getID());

                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(), userInfo.getID(),
                        signData, TPParameters.getInstance().getP7() == 1));
                } catch (Exception e) {
                    confirming = false;
                }
            } else {
                RawDataObj rawDataObj = new RawDataObj();

                rawDataObj.setAccount_type(userInfo.getSelectGCUserDetailInfo().getTYPE());
                rawDataObj.setAccount_BID(userInfo.getSelectGCUserDetailInfo().getBID());
                rawDataObj.setAccount_AC(userInfo.getSelectGCUserDetailInfo().getAC());
                rawDataObj.setAccount_ID(userInfo.getID());
                rawDataObj.setMarket(tradeInfo.getMARK());
                rawDataObj.setStock_action(1);
                rawDataObj.setStock_id(tradeInfo.getStockID());
                rawDataObj.setStock_bs(tradeInfo.getBS().equals("B") ? 65 : 66);
                rawDataObj.setAccount_ip(userInfo.getIP());
                rawDataObj.setFo_Vol(tradeInfo.getVol());
                rawDataObj.setFo_Price(tradeInfo.getPrice());
                rawDataObj.setFo_BS1(tradeInfo.getBS());
                rawDataObj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
                // Stored in a static field that RawDataExceptions.getRawData reads, so it must be
                // set right before that call.
                RawDataExceptions.raw_data = rawDataObj;

                String[] rawData = RawDataExceptions.getRawData(getContext(), accInfo.getTPProdID(), "14",
                    CommonUtility.getMargin());

                new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, accInfo.getTPProdID(), userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userGroup.getMapUserInfo().getID()));
                // The first element is replaced with the filled raw data, and that is what gets
                // signed.
                rawData[0] = TradeHelper.setupRawData(tradeInfo, rawData);
                signRawData(rawData[0]);
            }
        } else if (tpParameters.getRAWGO() != null) {
            String rawData = buildRawData(2, tpParameters.getRAWGO());
            // Raw data is wrapped with the SIGN setting without a certificate.
            tradeInfo.setRawData(tradeUtility.getRawData_SIGN(tpParameters.getSIGN(), rawData));
        }
    }

    @Override
    public void SendOrder() {
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        // Signing runs before the password check. A signing failure resets confirming, which
        // then makes SendTPCommand report the certificate error.
        RunSignData();

        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            clearflag();
            stopProgressDialog();
            return;
        }

        SendTPCommand();
    }

    /**
     * Sends the order telegram only while confirming is still set and the volume is non-empty. The
     * quote observer is removed first, so pushes stop during the send. On failure it reports an
     * account mismatch or a certificate problem and resets the flags.
     */
    protected void SendTPCommand() {
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        // Compares the last type-2 account number with the account title captured in tradeInfo; a
        // title that no longer contains it means the user switched accounts.
        String account = userGroup.getLastMapAccount(2).getAC();
        boolean sameAccount = tradeInfo.getText_Account().contains(account);

        if (confirming && !tradeInfo.getVol().equals("")) {
            String telegram = TPTelegram.doGOTradeNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei,
                CommonUtility.getMargin(), accInfo.getTPProdID());

            // Volume is cleared right after the telegram is built, so a repeated call fails the
            // non-empty check and cannot send the same order twice.
            tradeInfo.setVol("");
            unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegram, this);
        } else {
            if (!sameAccount) {
                showAlert("下單程序失敗,下單帳號[" + account + "]");
            } else {
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            }

            clearflag();
            stopProgressDialog();
        }
    }

    /**
     * Signs the prepared raw data; an exception resets confirming so SendTPCommand refuses the
     * order.
     */
    protected void signRawData(String rawData) {
        try {
            tradeInfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(), userInfo.getID(), rawData));
        } catch (Exception e) {
            confirming = false;
        }
    }

    /**
     * Stores the market position and typed text in accInfo so the search page can start from them,
     * then opens it.
     */
    protected void goToSearch() {
        UserGroup ug = UserGroup.getInstance();

        ug.getMapUserInfo().setSelectDetailInfo(2, ug.getMapUserInfo().getSelectGCUserDetailInfo());

        int marketIndex = getMarketSelectedPosition();

        accInfo.goSearchMarketSelect = marketIndex;
        accInfo.goSearchItemText = stockInput.getText().toString();
        String telegram = "@QRYGSTK";
        tradeUtility.changeAccountsDetail(activity,
            telegram, functionHost);
    }

    /**
     * Lays out a loaded item. It sets the name (with a scrolling copy when the name is wider than
     * its container), the code and its tag, the default volume and price, and the quote mode. Then
     * it either requests a live quote or shows the item's own price, and finally updates the
     * currency and side options.
     */
    @SuppressLint("RtlHardcoded")
    protected void setupGoItemView(boolean hasQuoteId) {
        if (goItem != null) {
            if (goItem.GSTOCKID != null) {
                itemNameText = (TextView) orderView.findViewById(R.id.tv_item_name);
                itemNameText.setText(goItem.GSTOCKNAME);
                itemNameText.setGravity(Gravity.LEFT);
                itemNameText.setVisibility(View.INVISIBLE);

                final TextView animationName1 = (TextView) orderView.findViewById(R.id.tv_item_name_animation1);
                animationName1.setText(goItem.GSTOCKNAME);
                animationName1.setGravity(Gravity.LEFT);

                TextView animationName2 = (TextView) orderView.findViewById(R.id.tv_item_name_animation2);
                animationName2.setText(goItem.GSTOCKNAME);
                animationName2.setGravity(Gravity.LEFT);

                final LinearLayout animationLayout = (LinearLayout) orderView.findViewById(R.id.item_name_animation_layout);
                animationLayout.setVisibility(View.GONE);

                // The listener removes itself first, so the width check runs once, after the name
                // has been measured.
                animationName1.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    animationName1.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(
                                            this);
                                } else {
                                    animationName1.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(
                                            this);
                                }

                                // Scrolling is used only when the measured name is wider than the
                                // horizontal scroll container.
                                if (itemNameText.getWidth() > orderView.findViewById(R.id.hsv_item_name).getWidth()) {
                                    if (!animating) {
                                        animationLayout.setVisibility(View.VISIBLE);
                                        animationLayout.clearAnimation();

                                        float fromX = animationLayout.getX();
                                        // The scrolled copy moves left by the name width plus 25
                                        // pixels, so the text fully leaves the view.
                                        float toX =
                                            animationLayout.getX()
                                                - itemNameText.getWidth() - 25.0F;
                                        TranslateAnimation trans =
                                            new TranslateAnimation(
                                                Animation.ABSOLUTE, fromX,
                                                Animation.ABSOLUTE, toX,
                                                Animation.ABSOLUTE, 0,
                                                Animation.ABSOLUTE, 0);
                                        // The duration grows with distance: up to 30 px is 1 s,
                                        // under 100 px is 2 s, and beyond that (2 + floor(d/100))
                                        // s. Example: d = 250 gives 4000 ms.
                                        float time = Math.abs(toX);

                                        if (time <= 30.0F) {
                                            trans.setDuration(1000);
                                        } else if (time > 30.0F
                                            && time < 100.0F) {
                                            trans.setDuration(2000);
                                        } else if (time >= 100.0F) {
                                            trans.setDuration(1000 * (2 + (int) Math
                                                .floor(time / 100.0F)));
                                        }

                                        animationLayout.startAnimation
                                            (trans);
                                        animationLayout.getAnimation()
                                            .setAnimationListener(
                                                new Animation.AnimationListener() {

                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                        animating = true;
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation arg0) {
                                                        activity.runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                animationLayout.setVisibility(View.GONE);
                                                                itemNameText.setVisibility(View.VISIBLE);
                                                                // Clearing animating at the end lets a later layout
                                                                // pass start a new scroll.
                                                                animating = false;
                                                            }
                                                        });
                                                    }
                                                });
                                    }

                                    // A touch stops the scroll and shows the static name.
                                    // Returning true consumes the touch.
                                    animationLayout.setOnTouchListener(new View.OnTouchListener() {

                                        @Override
                                        public boolean onTouch(
                                            View view, MotionEvent event) {
                                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                animationLayout.clearAnimation();
                                                activity.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        animationLayout.setVisibility(View.GONE);
                                                        itemNameText.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                            }

                                            return true;
                                        }
                                    });
                                } else {
                                    animationLayout.setVisibility(View.GONE);
                                    itemNameText.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                itemNameText.postInvalidate();

                stockInput.setText(goItem.GSTOCKID);
                stockInput.setSelection(goItem.GSTOCKID.length());
                // The tag records the code as loaded; stockSearchClick and checkInput rely on it.
                stockInput.setTag(goItem.GSTOCKID);
            }

            setupMinTradeUnit(goItem);
            setInputEditorPrice();
            // Remove-then-add keeps a single priceWatcher when items are loaded again.
            priceInput.removeTextChangedListener(priceWatcher);
            priceInput.addTextChangedListener(priceWatcher);

            // Picks the quote server key from the market's quote type. A type of "0" means no
            // quote; "1" picks the first key; any other value picks the D-prefixed key. A market
            // that is not HK, US or CN gets no quote.
            String quoteKey = "S";
            boolean hasQuoteKeyValue = hasQuoteId;

            if (hasQuoteKeyValue) {
                if (isHKMark()) {
                    hasQuoteKeyValue = !CommonInfo.HKType
                        .equals("0");

                    if (hasQuoteKeyValue) {
                        quoteKey = CommonInfo.HKType
                            .equals("1") ? "HKQ" : "DHKQ";
                    }
                } else if (isUSMark()) {
                    hasQuoteKeyValue = !CommonInfo.USType
                        .equals("0");

                    if (hasQuoteKeyValue) {
                        quoteKey = CommonInfo.USType
                            .equals("1") ? "USQ" : "DUSQ";
                    }
                } else if (isCNMark()) {
                    hasQuoteKeyValue = !CommonInfo.CNType
                        .equals("0");

                    if (hasQuoteKeyValue) {
                        quoteKey = CommonInfo.CNType
                            .equals("1") ? "SSQ" : "DSSQ";
                    }
                } else {
                    hasQuoteKeyValue = false;
                }
            }

            if (!setup.isPriceView()) {
                setDratetoQuoteView(hasQuoteKeyValue);
            }

            if (hasQuoteKeyValue) {
                // Delayed quotes use the simple price view, and real-time ones use the best-five
                // panel; bestFiveVisible follows that choice.
                if (isSTKDelay()) {
                    orderView.findViewById(
                        R.id.go_layout_price_view)
                        .setVisibility(View.VISIBLE);
                    orderView.findViewById(R.id.bestfive_go)
                        .setVisibility(View.GONE);
                    bestFiveVisible = false;
                } else {
                    orderView.findViewById(
                        R.id.go_layout_price_view)
                        .setVisibility(View.GONE);
                    orderView.findViewById(R.id.bestfive_go)
                        .setVisibility(View.VISIBLE);
                    bestFiveVisible = true;
                }
            } else {
                orderView.findViewById(R.id.go_layout_price_view)
                    .setVisibility(View.GONE);
                orderView.findViewById(R.id.bestfive_go)
                    .setVisibility(View.GONE);
            }

            setDratetoQuoteView(hasQuoteKeyValue);
            showYCloseInfo(goItem, orderView, hasQuoteKeyValue);

            // With a quote key, the GETSTK reply continues the layout in handler case 2. Without
            // one, the item's price and tick table are applied here at once.
            if (hasQuoteKeyValue) {
                getStkData(goItem.dratetoQuoteID, quoteKey);
            } else {
                setupCurrentPrice(goItem, orderView);

                String tickMark = goItem.MARKET;

                if (stockItem != null) {
                    if (tpParameters.hasMark(stockItem.marketType)) {
                        tickMark = stockItem.marketType;
                    }
                }

                TickInfoUtil.getInstance().addGOTickInfo(tickMark, goItem.tickStr);

                SetupPrePrice();
            }

            // The spinner is rebuilt from the item's own currency names before the estimate is
            // recomputed.
            if (setup.getCustomizeTwoShowMode() == 1) {
                ArrayAdapter<String> spinnerArrayAdapter = setupAdapter(goItem.CURRNAME_USED);
                currencySpinner.setAdapter(spinnerArrayAdapter);
                SetupEstimatedText();
            }

            // Runs after the spinner is rebuilt so the locked selection indexes the new list.
            SetCurrSelect();
            setupBSByTType();
        }
    }

    /**
     * Chooses the initial price in order: passed order price (spareNames[7]), the item's non-zero
     * PRICE, a numeric YCLOSE, or else YCLOSE text as is. In the last case YCLOSE is set to "0" so
     * later checks treat it as absent. Any exception leaves the price empty.
     */
    protected void setInputEditorPrice() {
        try {
            if (spareNames != null && spareNames.length > 7 &&
                !TextUtils.isEmpty(spareNames[7])) {
                priceInput.setText(spareNames[7]);
            } else {
                if (goItem.PRICE != null && goItem.PRICE.length() > 0
                    && !goItem.PRICE.equals("0")) {
                    // Prices are formatted with four decimals by formatPriceRoundFloor.
                    priceInput.setText(tradeUtility
                        .formatPriceRoundFloor(4,
                            goItem.PRICE));
                } else if (goItem.YCLOSE.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    priceInput
                        .setText(tradeUtility.formatPriceRoundFloor(
                            4, goItem.YCLOSE));
                } else {
                    priceInput.setText(goItem.YCLOSE);
                    goItem.YCLOSE = "0";
                }
            }

            priceInput.setSelection(priceInput.getText().length());
        } catch (Exception e) {
            priceInput.setText("");
            priceInput.setSelection(0);
        }
    }

    /**
     * Shows the item's trade unit and sets the default volume. A passed volume (spareNames[2]) is
     * used once and then blanked, so later item loads fall back to the trade unit.
     */
    protected void setupMinTradeUnit(GOItem goItem) {
        ((TextView) orderView.findViewById(R.id.TV_UNIT_INTERVAL))
            .setText(goItem.TRADEUNIT);
        if (spareNames != null && spareNames.length > 2 && !TextUtils.isEmpty(spareNames[2])) {
            String vol = spareNames[2];
            quantityInput.setText(vol);
            quantityInput.setSelection(vol.length());
            spareNames[2] = "";

            // Only order data from pendingGoData scales the passed volume, and only once.
            if (fromOrderBox) {
                adjustUnitForOrderBox(vol);
                fromOrderBox = false;
            }
        } else {
            quantityInput.setText(goItem.TRADEUNIT);
            quantityInput.setSelection(goItem.TRADEUNIT.length());

            adjustUnitForOrderBox(goItem.TRADEUNIT);
        }
    }

    /**
     * With the order-box default volume on, HK volumes become unit times the default count, and
     * other markets take the default count as is. Example: unit "100" and default "3" give 300 on
     * HK. An unparsable unit counts as 1.
     */
    protected void adjustUnitForOrderBox(String input) {
        if (orderSetupEnabled && orderBox.isEnableGoDefaultVol()) {
            int vol;

            try {
                vol = Integer.parseInt(input);
            } catch (Exception e) {
                e.printStackTrace();
                vol = 1;
            }

            if (isHKMark()) {
                vol *= (!TextUtils.isEmpty(orderBox.getGODefaultVol()) ?
                    Integer.parseInt(orderBox.getGODefaultVol()) : 1);
                quantityInput.setText(String.valueOf(vol));
                quantityInput.setSelection(String.valueOf(vol).length());
            } else {
                quantityInput.setText(orderBox.getGODefaultVol());
                quantityInput.setSelection(orderBox.getGODefaultVol().length());
            }
        }
    }

    /**
     * HK is the market whose mark code is registered under "09". With no such code, nothing is HK.
     */
    protected boolean isHKMark() {
        String mark = TPParameters.getInstance().getMarkCode("09");

        if (TextUtils.isEmpty(mark)) {
            return false;
        } else {
            return marketCode.equals(mark);
        }
    }

    /**
     * Finds the US mark code: "11" first, then "12" if that is empty or names another market, then
     * "13". Example: a market code equal to the code under "12" returns true. A null result means
     * false.
     */
    protected boolean isUSMark() {
        String mark = TPParameters.getInstance().getMarkCode("11");

        if (TextUtils.isEmpty(mark) || isMarketChanged(mark)) {
            mark = TPParameters.getInstance().getMarkCode("12");
        }

        if (TextUtils.isEmpty(mark) || isMarketChanged(mark)) {
            mark = TPParameters.getInstance().getMarkCode("13");
        }

        if (mark == null) {
            return false;
        } else {
            return marketCode.equals(mark);
        }
    }

    /**
     * CN mark lookup: "07", then "08" when empty or different.
     */
    protected boolean isCNMark() {
        String mark = TPParameters.getInstance().getMarkCode("07");

        if (TextUtils.isEmpty(mark) || isMarketChanged(mark)) {
            mark = TPParameters.getInstance().getMarkCode("08");
        }

        if (mark == null) {
            return false;
        } else {
            return marketCode.equals(mark);
        }
    }

    /**
     * Real-time availability for the current market only. It decides whether the best-five panel
     * is shown.
     */
    protected boolean isBestBisAskEnable() {
        return (isHKMark() && CommonInfo.isHKSTKRealTime())
            || (isUSMark() && CommonInfo.isUSSTKRealTime())
            || (isCNMark() && CommonInfo.isCNSTKRealTime());
    }

    /**
     * The market can be traded only when its code appears among the values of the mark group;
     * doConfirm rejects orders otherwise.
     */
    protected boolean isTradable() {
        HashMap<String, String> map = tpParameters.getMarkGroup();
        boolean tradable = false;

        if (map != null && !map.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet()
                .iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> mapEntry = iterator.next();
                String code = mapEntry.getValue();

                if (marketCode.equals(code)) {
                    tradable = true;
                    break;
                }
            }
        }

        return tradable;
    }

    /**
     * Any market that is neither US nor HK uses the CN delay setting.
     */
    protected boolean isSTKDelay() {
        if (isUSMark()) {
            return CommonInfo.isUSSTKDelay();
        } else if (isHKMark()) {
            return CommonInfo.isHKSTKDelay();
        } else {
            return CommonInfo.isCNSTKDelay();
        }
    }

    /**
     * An empty code never counts as a change, so the lookup chains in isUSMark and isCNMark move
     * on only for empty codes or codes of another market.
     */
    protected boolean isMarketChanged(String markCode) {
        return TextUtils.isEmpty(markCode) ? false : !marketCode.equals(markCode);
    }

    /**
     * Builds the market drop-down. Rows are inflated on each getView, the current market is
     * highlighted, and picking a different market clears the form before the label changes.
     */
    protected void createMarketPopupWindow() {
        View marketPopupView = LayoutInflater.from(activity).inflate(
            R.layout.market_pop_window, null);

        marketPopup = new PopupWindow(marketPopupView,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marketPopup.setOutsideTouchable(true);
        marketPopup.setBackgroundDrawable(new ColorDrawable(getContext()
            .getResources().getColor(android.R.color.transparent)));

        final ListView marketListView = (ListView) marketPopupView
            .findViewById(R.id.listView1);

        marketListView.setAdapter(new BaseAdapter() {

            public int getCount() {
                return marketNames.length;
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                View marketPopupView = LayoutInflater.from(activity)
                    .inflate(R.layout.market_pop_window_textview, null);
                final TextView label = (TextView) marketPopupView
                    .findViewById(R.id.textview);

                label.setText(marketNames[position]);

                if (setup.getCurrencySelectMode() == 1) {
                    label.setGravity(Gravity.CENTER);
                    label.setPadding(0, 0, 0, 0);
                }

                if (marketButton.getText().toString()
                    .equals(marketNames[position])) {
                    marketPopupView.setBackgroundColor(Color
                        .parseColor("#0C8BCF"));
                    label.setTextColor(Color.WHITE);
                } else {
                    marketPopupView.setBackgroundColor(Color
                        .parseColor("#D8D8D8"));
                    label.setTextColor(Color.BLACK);
                }

                marketPopupView
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (!TextUtils.equals(label.getText()
                                .toString(), marketButton
                                .getText().toString())) {
                                // The clear is posted before the button text changes, which also
                                // triggers the market text watcher.
                                uiHandler.sendEmptyMessage(3);
                            }

                            marketButton.setText(label.getText());
                            marketIndex = position;
                            marketPopup.dismiss();

                            // Position 1 with US quotes off hides the price view; every other
                            // choice shows it.
                            if ((marketIndex == 1)
                                && (CommonInfo.USType.equals("0"))) {
                                orderView
                                    .findViewById(R.id.go_layout_price_view)
                                    .setVisibility(View.GONE);
                            } else {
                                orderView
                                    .findViewById(R.id.go_layout_price_view)
                                    .setVisibility(View.VISIBLE);
                            }
                        }
                    });

                return marketPopupView;
            }
        });
    }

    /**
     * Builds the special account drop-down like the market one. Labels are auto-sized to a third
     * of the screen width, and a pick updates the currency lock and the estimate.
     */
    protected void createSpecialAccountPopupWindow() {
        View accountPopupView = LayoutInflater.from(activity).inflate(
            R.layout.market_pop_window, null);

        specialAccountPopup = new PopupWindow(accountPopupView,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        specialAccountPopup.setOutsideTouchable(true);
        specialAccountPopup.setBackgroundDrawable(new ColorDrawable(
            getContext().getResources().getColor(
                android.R.color.transparent)));

        final ListView marketListView = (ListView) accountPopupView
            .findViewById(R.id.listView1);

        marketListView.setAdapter(new BaseAdapter() {

            public int getCount() {
                // getCount reads specialAccountLabels, so it must be filled before the list is
                // shown.
                return specialAccountLabels.length;
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return 0;
            }

            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                View accountPopupView = LayoutInflater.from(activity)
                    .inflate(R.layout.market_pop_window_textview, null);
                final TextView label = (TextView) accountPopupView
                    .findViewById(R.id.textview);

                label.setText(specialAccountLabels[position]);

                int width = (int) UICalculator.getWidth(activity) / 3;

                label.setTextSize(UICalculator.getAutoTextSize(label,
                    specialAccountLabels[position], width, 14));
                label.setGravity(Gravity.CENTER);
                label.setPadding(0, 0, 0, 0);

                if (specialAccountButton.getText().toString()
                    .equals(specialAccountLabels[position])) {
                    accountPopupView.setBackgroundColor(Color
                        .parseColor("#0C8BCF"));
                    label.setTextColor(Color.WHITE);
                } else {
                    accountPopupView.setBackgroundColor(Color
                        .parseColor("#D8D8D8"));
                    label.setTextColor(Color.BLACK);
                }

                accountPopupView
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            specialAccountButton.setText(label.getText());

                            int newWidth = (int) UICalculator.getWidth(activity) / 3;
                            specialAccountButton.setTextSize(UICalculator.getAutoTextSize(
                                specialAccountButton, label.getText().toString(), newWidth, 14));
                            specialAccountPopup.dismiss();
                            // The currency lock and the estimate depend on the account type, so
                            // both run again after a pick.
                            SetCurrSelect();
                            SetupEstimatedText();
                        }
                    });

                return accountPopupView;
            }
        });
    }

    /**
     * Sets market labels and buttons for the selected mode, wires the popups, and watches the
     * market button text. Then it replays a saved query or sets the starting market, which fires
     * the watcher once.
     */
    protected void setMarket() {
        if (tpParameters.getMARK_SHOW() != null) {
            marketNames = tpParameters.getMARK_SHOW();
        } else {
            marketNames = new String[]{"港股", "美股"};
        }

        if (setup.getCurrencySelectMode() == 0) {
            marketButton = (Button) orderView
                .findViewById(R.id.go_market_market_text);
            specialAccountButton = null;
        } else if (setup.getCurrencySelectMode() == 1) {
            marketButton = (Button) orderView
                .findViewById(R.id.go_market_and_currency_market_text);
            specialAccountButton = (Button) orderView
                .findViewById(R.id.go_market_and_currency_currency_text);

            if (tpParameters.getCURRACC_SHOW() != null) {
                specialAccountLabels = tpParameters.getCURRACC_SHOW();
            } else {
                specialAccountLabels = new String[]{"外幣專戶", "台幣交割戶"};
            }

            // The account type names become the special account labels, so the estimate and
            // confirm text see the same strings.
            accountTypeNames = specialAccountLabels;
            specialAccountButton.setText(specialAccountLabels[0]);

            int width = (int) UICalculator.getWidth(activity) / 3;

            specialAccountButton.setTextSize(UICalculator.getAutoTextSize(
                specialAccountButton, specialAccountLabels[0], width, 14));
            createSpecialAccountPopupWindow();
            specialAccountButton
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (specialAccountPopup != null) {
                            specialAccountPopup.dismiss();
                            specialAccountPopup.showAsDropDown(specialAccountButton, 0, 10);
                        }
                    }
                });
        } else {
            setup.getCurrencySelectMode();
        }

        createMarketPopupWindow();
        marketButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (marketPopup != null) {
                    marketPopup.dismiss();
                    marketPopup.showAsDropDown(marketButton, 0, 10);
                }
            }
        });
        marketButton.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A text change clears the form unless the passed order data still holds a side in
                // spareNames[3]; in both cases setMarketView then applies the market.
                if (spareNames == null || spareNames.length < 4 ||
                    spareNames[3] == null) {
                    uiHandler.sendEmptyMessage(3);
                }

                setMarketView();
            }
        });

        // Replays a query saved by extraAction. The market label is restored first and the old
        // telegram is resent, so the item comes back without retyping.
        if ((savedMarketPosition != -1) && (!TextUtils.isEmpty(savedCommand))) {
            marketButton.setText(marketNames[savedMarketPosition]);
            savedMarketPosition = -1;
            PublishTelegram.getInstance().send("p", "TP_SERVER",
                accInfo.getTPProdID(), savedCommand,
                this);
            lastTelegram = savedCommand;
            savedCommand = "";
        } else {
            // A fresh page takes the market index from AccountDialog, and -1 maps to 0; a restored
            // page keeps the bundle index.
            if (!restoredFromBundle) {
                restoredFromBundle = false;
                int goMarketIndex = AccountDialog.getGoMarketIndex();

                marketIndex = goMarketIndex != -1 ? goMarketIndex : 0;
            }

            marketButton.setText(marketNames[marketIndex]);
        }
    }

    /**
     * Applies the chosen market for the current mode. Mode 0 updates the code only when MARK_CURR
     * exists and the current code is non-empty. Mode 1 sets the code unconditionally and shows the
     * delegate type for position 1 with AON. Mode 2 also resets the currency description to the
     * market's currency and reloads saved currencies.
     */
    protected void setMarketView() {
        if (setup.getCurrencySelectMode() == 0) {
            int selectedIndex = getMarketSelectedPosition();

            if (tpParameters.getMARK_CURR() != null) {
                String[] marks = TPParameters.getInstance().getMARK();

                if (!marketCode.equals(marks[selectedIndex]) && !marketCode.equals("")) {
                    marketCode = marks[selectedIndex];
                }
            }

            if (setup.isCNMarketCurrencyMUT()) {
                // With CN multi-currency mode, CN forces the foreign currency choice and disables
                // the NT option.
                if (isCNMark()) {
                    orderView.findViewById(R.id.RB_CURRENCY_NT).setEnabled(false);
                    ((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).setChecked(true);
                } else {
                    orderView.findViewById(R.id.RB_CURRENCY_NT).setEnabled(true);
                }
            }
        } else if (setup.getCurrencySelectMode() == 1) {
            View delegateTypeLayout = orderView.findViewById(R.id.go_layout_customize2_delegate_type);
            int selectedIndex = getMarketSelectedPosition();

            marketCode = tpParameters.getMARK()[selectedIndex];

            if (setup.isTypeAON() && selectedIndex == 1) {
                delegateTypeLayout.setVisibility(View.VISIBLE);
            } else {
                delegateTypeLayout.setVisibility(View.GONE);
            }

            if (setup.getCustomizeThreeShowMode() == 1) {
                initCurrShow(selectedIndex);
            }
        } else if (setup.getCurrencySelectMode() == 2) {
            int selectedIndex = getMarketSelectedPosition();
            String currency = "--";
            boolean marketChanged = false;

            if (tpParameters.getMARK_CURR() != null) {
                String[] markCurrs = TPParameters.getInstance().getMARK_CURR();
                String[] marks = TPParameters.getInstance().getMARK();

                if (!marketCode.equals(marks[selectedIndex]) && !marketCode.equals("")) {
                    marketCode = marks[selectedIndex];
                    currency = markCurrs[selectedIndex];
                    marketChanged = true;
                }
            }

            if (marketChanged) {
                if (tpParameters.getTCURR_SHOW() != null && setup.getCustomizeThreeShowMode() == 1) {
                    orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.VISIBLE);
                    ((TextView) orderView.findViewById(R.id.tv_curr_show1)).setText(currency);
                    ((TextView) orderView.findViewById(R.id.tv_curr_show2)).setText("--");
                    ((TextView) orderView.findViewById(R.id.tv_curr_show3)).setText("--");
                    checkMARKLIST();
                } else {
                    orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
                }

                checkAonAndGTC();
            }
        }

        // The best-five panel and the now-price row depend on the new market's delay and real-time
        // settings.
        showHideBest5();

        View nowPriceLayout = orderView.findViewById(R.id.go_layout_nowprice1);

        if (isSTKDelay()) {
            nowPriceLayout.setVisibility(View.VISIBLE);
        } else if (isBestBisAskEnable()) {
            nowPriceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Index of the current special account label; 0 when nothing matches.
     */
    protected int getSpecialAccountSelectedPosition() {
        int position = 0;

        for (int i = 0; i < specialAccountLabels.length; ++i) {
            if (specialAccountButton.getText().toString()
                .equals(specialAccountLabels[i])) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Index of the current market label in marketNames; 0 when nothing matches, so an unknown
     * label is treated as the first market.
     */
    protected int getMarketSelectedPosition() {
        int position = 0;

        for (int i = 0; i < marketNames.length; ++i) {
            if (marketButton.getText().toString().equals(marketNames[i])) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Index of the first currency name that contains the given text, or -1 when goItem or its list
     * is absent or nothing matches.
     */
    protected int getCurrIndex(String currName) {
        if ((goItem != null) && (goItem.CURRNAME_USED != null)) {
            for (int i = 0; i < goItem.CURRNAME_USED.length; ++i) {
                if (goItem.CURRNAME_USED[i].contains(currName)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * In spinner mode, an account whose label contains "台" locks the spinner to the market's
     * currency: for "港" markets the "人民" entry, or "港" when that is missing; for "美" markets the
     * "美" entry. Otherwise the spinner is enabled unless sell is checked.
     */
    protected void SetCurrSelect() {
        if (setup.getCustomizeTwoShowMode() == 1) {
            if (accountTypeNames[getSpecialAccountSelectedPosition()]
                .contains("台")) {
                if (marketButton.getText().toString().contains("港")) {
                    int index = 0;

                    if (getCurrIndex("人民") != -1) {
                        index = getCurrIndex("人民");
                    } else {
                        index = getCurrIndex("港");
                    }

                    currencySpinner.setSelection(index);
                    currencySpinner.setEnabled(false);
                } else if (marketButton.getText().toString().contains("美")) {
                    currencySpinner.setSelection(getCurrIndex("美"));
                    currencySpinner.setEnabled(false);
                } else {
                    if (!((RadioButton) orderView.findViewById(R.id.g_rb_sell))
                        .isChecked()) {
                        currencySpinner.setEnabled(true);
                    }
                }
            } else {
                if (!((RadioButton) orderView.findViewById(R.id.g_rb_sell))
                    .isChecked()) {
                    currencySpinner.setEnabled(true);
                }
            }
        }
    }

    /**
     * In the third mode 2 with an item loaded, shows estimates only for buy orders. The amount is
     * price times volume at four decimals plus tax. Example: price 10.5 and volume 200 give 2100;
     * a rate of 0.001 gives 2.1, raised to a minimum of 5, so the total is 2105. Foreign accounts
     * convert to the spinner currency; "台" accounts also get a TWD line.
     */
    protected void SetupEstimatedText() {
        if (setup.getCustomizeThreeShowMode() == 2 && goItem != null) {
            if (((RadioGroup) orderView.findViewById(R.id.go_SRG_BS)).getCheckedRadioButtonId() == R.id.g_rb_buy) {
                ShowEstimatedLayout(true);

                StringBuilder foreignAmount = new StringBuilder();
                String accountType = accountTypeNames[getSpecialAccountSelectedPosition()];
                String price = priceInput.getText().toString().trim();
                String vol = quantityInput.getText().toString().trim();

                if (goItem != null && !price.equals("") && !price.equals("--") && !vol.equals("")) {
                    String amount = tradeUtility.Math_Mult(4, price, vol);
                    String totalTax = getTotalTax(4, amount, goItem.TAX_RATE, goItem.TAX_MIN);
                    String total = tradeUtility.Math_Add(amount, totalTax);

                    if (accountType.contains("外")) {
                        String currency = goItem.CURRID_USED[currencySpinner.getSelectedItemPosition()];
                        String transPrice = getTransPrice(6, goItem.CURR, currency, total, false);

                        foreignAmount.append(currency);
                        foreignAmount.append(" ");
                        foreignAmount.append(transPrice);
                    } else {
                        foreignAmount.append(goItem.CURR);
                        // Accounts that are not foreign show the item currency, with the total
                        // rounded down to four decimals.
                        String rounded = tradeUtility.formatStrFloat_Down(4, total);
                        foreignAmount.append(" ");
                        foreignAmount.append(rounded);
                    }
                } else {
                    foreignAmount.append(" ");
                    foreignAmount.append("");
                }

                preAmountText1.setText(foreignAmount.toString());

                StringBuilder twdAmount = new StringBuilder();

                if (accountType.contains("台")) {
                    if (goItem != null && !price.equals("") && !price.equals("--") && !vol.equals("")) {
                        String amount = tradeUtility.Math_Mult(4, price, vol);
                        String totalTax = getTotalTax(4, amount, goItem.TAX_RATE, goItem.TAX_MIN);
                        String transPrice = getTransPrice(6, goItem.CURRID_USED[currencySpinner.getSelectedItemPosition()],
                            "TWD", tradeUtility.Math_Add(amount, totalTax), true);

                        twdAmount.append("TWD");
                        twdAmount.append(" ");
                        twdAmount.append(transPrice);
                    } else {
                        twdAmount.append(" ");
                        twdAmount.append("");
                    }
                } else {
                    twdAmount.append("");
                }

                preAmountText2.setText(twdAmount.toString());
            } else {
                ShowEstimatedLayout(false);
            }
        }
    }

    @Override
    public void SetupPrePrice() {
        priceInput.getText().toString();
    }

    /**
     * Shown when CheckLimit is reached. OK continues to Order_Comfirm, and Cancel clears sending
     * so a new order can start.
     */
    protected void ShowCurrLimit() {
        if (goItem != null && goItem.CURR != null) {
            new AlertDialog.Builder(activity)
                .setTitle("下單提示")
                .setMessage(goItem.LIMIT_SHOW)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Order_Comfirm();
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        sending = false;
                    }
                }).show();
        }
    }

    /**
     * Shows or hides the estimate row; a layout without the row is ignored.
     */
    protected void ShowEstimatedLayout(boolean show) {
        LinearLayout preAmountLayout = (LinearLayout) orderView.findViewById(R.id.go_layout_customize3_preamount);

        if (show) {
            if (preAmountLayout != null) {
                preAmountLayout.setVisibility(View.VISIBLE);
            }
        } else if (preAmountLayout != null) {
            preAmountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A positive expiry limit shows the last allowed date by default; otherwise today.
     */
    protected void setDefaultGtcDate(TextView gtcDateTextView) {
        int expiryInterval = getDefaultExpiryMonth();

        if (expiryInterval > 0) {
            gtcDateTextView.setText(getOverDateString(expiryInterval));
        } else {
            gtcDateTextView.setText(getCurrentDateString());
        }
    }

    /**
     * Month limit for GTC dates, taken from the GO_GTC_DATE_LIMIT message as an integer. If that
     * text does not parse, the product-based default stays: 6 for one particular product ID, 0 for
     * others.
     */
    protected int getDefaultExpiryMonth() {
        ACCInfo.getInstance();
        String limit = ACCInfo.getMessage("GO_GTC_DATE_LIMIT");
        int tpId = 0;

        if (accInfo.getTPProdID().equals("SNP")) {
            tpId = 6;
        } else {
            tpId = 0;
        }

        try {
            tpId = Integer
                .parseInt(limit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tpId;
    }

    /**
     * Reformats an eight-character yyyyMMdd system date as yyyy/MM/dd; any other length is
     * returned unchanged.
     */
    protected String getCurrentDateString() {
        String dateString = PhoneUtility.getSystemDate("yyyyMMdd");

        if (dateString.length() == 8) {
            dateString = dateString.substring(0, 4) + "/" +
                dateString.substring(4, 6) + "/" +
                dateString.substring(6, 8);
        }

        return dateString;
    }

    /**
     * Starts the picker default at now plus the month limit, or now when the limit is not
     * positive.
     */
    protected void setDefaultCalendar(int month) {
        gtcCalendar = Calendar.getInstance();

        if (month > 0) {
            gtcCalendar.add(Calendar.MONTH, month);
        }
    }

    protected String getOverDateString(int gtcExpiryMonthLimit) {
        return DateUtility.formatDate("yyyy/MM/dd",
            DateUtility.after(gtcExpiryMonthLimit));
    }

    /**
     * Writes a currency label into slot 0, 1 or 2 and stores it in currencyValues. Null becomes
     * "--". Other slot numbers are only stored, with no label update.
     */
    protected void setChargeCurrency(int number, String currency) {
        if (currency == null) {
            currency = "--";
        }

        if (number == 0) {
            currencyText1.setText(currency);
        } else if (number == 1) {
            currencyText2.setText(currency);
        } else if (number == 2) {
            currencyText3.setText(currency);
        }

        currencyValues.put(number, currency);
    }

    /**
     * Index 0 selects the HK order and 1 the US order; other indexes keep the current list. The
     * first entry fills slot 1 and the other slots reset to "--".
     */
    protected void initCurrShow(int currencyIndex) {
        if (currencyIndex == 0) {
            currencyNames = currencyNamesHk;
        } else if (currencyIndex == 1) {
            currencyNames = currencyNamesUs;
        }

        setChargeCurrency(0, currencyNames[0]);
        setChargeCurrency(1, "--");
        setChargeCurrency(2, "--");
    }

    /**
     * Loads saved deduction currencies from a file named product ID plus market code plus
     * "CURRSET", only for pages without passed data or in capBuyMode. Entries are "@"-separated.
     * Example: "HKD@USD" fills slots 0 and 1. Entries past the third are only stored.
     */
    protected void checkMARKLIST() {
        if ((spareNames == null || capBuyMode)
            && IOUtility.checkFileExist(getActivity(), ACCInfo.getInstance().getTPProdID() + marketCode + "CURRSET")) {
            byte[] data = CommonUtility.loadFile(getActivity(), ACCInfo.getInstance().getTPProdID() + marketCode + "CURRSET");

            if (data != null) {
                String[] currencies = CommonUtility.readString(data, 0, data.length).split("@");

                for (int i = 0; i < currencies.length; i++) {
                    setChargeCurrency(i, currencies[i]);
                }
            }
        }
    }

    /**
     * Wires the layout blocks chosen by the GO_Setup modes: market and account buttons, the
     * previous-close row, the price and volume controls, the query buttons, the currency spinner
     * or description, the estimate row and the price panel. Fields of blocks that are not selected
     * stay unassigned.
     */
    protected void initCustomizedView() {
        if (setup.getCurrencySelectMode() == 0) {
            View marketLayout = orderView.findViewById(R.id.go_layout_market);
            marketLayout.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_market_and_currency).setVisibility(View.GONE);
            marketButton = (Button) marketLayout.findViewById(R.id.go_market_market_text);
            specialAccountButton = null;
            orderView.findViewById(R.id.go_layout_currency).setVisibility(View.VISIBLE);
        } else if (setup.getCurrencySelectMode() == 1) {
            View marketLayout = orderView.findViewById(R.id.go_layout_market_and_currency);
            marketLayout.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_market).setVisibility(View.GONE);
            marketButton = (Button) marketLayout.findViewById(R.id.go_market_and_currency_market_text);
            specialAccountButton = (Button) marketLayout.findViewById(R.id.go_market_and_currency_currency_text);
            orderView.findViewById(R.id.go_layout_currency).setVisibility(View.GONE);
        } else if (setup.getCurrencySelectMode() == 2) {
            // Mode 2 uses the combined market and account layout only when CURRACC codes exist;
            // otherwise it falls back to the plain market layout.
            if (tpParameters.getCURRACC() != null && tpParameters.getCURRACC().length > 0) {
                orderView.findViewById(R.id.go_layout_market_and_currency).setVisibility(View.VISIBLE);
                orderView.findViewById(R.id.go_layout_market).setVisibility(View.GONE);
                marketButton = (Button) orderView.findViewById(R.id.go_market_and_currency_market_text);
                specialAccountButton = (Button) orderView.findViewById(R.id.go_market_and_currency_currency_text);

                if (tpParameters.getCURRACC_SHOW() != null) {
                    specialAccountLabels = tpParameters.getCURRACC_SHOW();
                } else {
                    specialAccountLabels = new String[]{"外幣專戶", "台幣交割戶"};
                }

                accountTypeNames = specialAccountLabels;
                specialAccountButton.setText(specialAccountLabels[0]);

                int width = (int) UICalculator.getWidth(activity) / 3;

                specialAccountButton.setTextSize(UICalculator.getAutoTextSize(
                    specialAccountButton, specialAccountLabels[0], width, 14));
                createSpecialAccountPopupWindow();
                specialAccountButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (specialAccountPopup != null) {
                            specialAccountPopup.dismiss();
                            specialAccountPopup.showAsDropDown(specialAccountButton, 0, 10);
                        }
                    }
                });
            } else {
                View marketLayout = orderView.findViewById(R.id.go_layout_market);
                marketLayout.setVisibility(View.VISIBLE);
                orderView.findViewById(R.id.go_layout_market_and_currency).setVisibility(View.GONE);
                marketButton = (Button) marketLayout.findViewById(R.id.go_market_market_text);
                specialAccountButton = null;
            }
        }

        nowPriceText = null;

        View nowPriceLayout = orderView.findViewById(R.id.go_layout_nowprice1);

        setYCloseTitle();
        yClosePrice = (TextView) nowPriceLayout.findViewById(R.id.go_nowprice1_TV_YCLOSE);
        yClosePrice.setOnClickListener(copyPriceClick);
        yCloseDate = (TextView) nowPriceLayout.findViewById(R.id.go_nowprice1_TV_YCLOSE_DATE);

        // Without real-time quotes, the previous-close row stays visible as the only price
        // information.
        if (!isBestBisAskEnable()) {
            nowPriceLayout.setVisibility(View.VISIBLE);
        }

        // Mode 0 and mode 1 differ only in which price layout is used; both cap the price at 15
        // characters and share the volume layout.
        if (setup.getVolAndPriceOrderMode() == 0) {
            orderView.findViewById(R.id.go_layout_price2).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_price1).setVisibility(View.VISIBLE);

            View priceLayout = orderView.findViewById(R.id.go_layout_price1);
            View volLayout = orderView.findViewById(R.id.go_layout_vol);

            priceDecButton = (ImageButton) priceLayout.findViewById(R.id.Price_Dec);
            priceInput = (EditText) priceLayout.findViewById(R.id.ET_Price);
            priceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            priceIncButton = (ImageButton) priceLayout.findViewById(R.id.Price_In);
            priceIntervalText = (TextView) priceLayout.findViewById(R.id.TV_PRICE_INTERVAL);
            volDecButton = (ImageButton) volLayout.findViewById(R.id.IV_VOL_DEC);
            quantityInput = (EditText) volLayout.findViewById(R.id.ET_VOL);
            volIncButton = (ImageButton) volLayout.findViewById(R.id.IV_VOL_ADD);
            unitIntervalText = (TextView) volLayout.findViewById(R.id.TV_UNIT_INTERVAL);
        } else if (setup.getVolAndPriceOrderMode() == 1) {
            orderView.findViewById(R.id.go_layout_price1).setVisibility(View.GONE);

            View priceLayout = orderView.findViewById(R.id.go_layout_price2);
            View volLayout = orderView.findViewById(R.id.go_layout_vol);

            priceDecButton = (ImageButton) priceLayout.findViewById(R.id.Price_Dec2);
            priceInput = (EditText) priceLayout.findViewById(R.id.ET_Price2);
            priceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            priceIncButton = (ImageButton) priceLayout.findViewById(R.id.Price_In2);
            priceIntervalText = (TextView) priceLayout.findViewById(R.id.TV_PRICE_INTERVAL2);
            volDecButton = (ImageButton) volLayout.findViewById(R.id.IV_VOL_DEC);
            quantityInput = (EditText) volLayout.findViewById(R.id.ET_VOL);
            volIncButton = (ImageButton) volLayout.findViewById(R.id.IV_VOL_ADD);
            unitIntervalText = (TextView) volLayout.findViewById(R.id.TV_UNIT_INTERVAL);
        }

        if (setup.getCustomizeOneShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize1_find_balance_and__in_stock).setVisibility(View.GONE);
        } else if (setup.getCustomizeOneShowMode() == 1) {
            orderView.findViewById(R.id.go_layout_customize1_find_balance_and__in_stock).setVisibility(View.VISIBLE);
            findBalanceButton = (Button) orderView.findViewById(R.id.go_customize1_find_balance);
            findInStockButton = (Button) orderView.findViewById(R.id.go_customize1_find_in_stock);
            findBalanceButton.setOnClickListener(findBalanceClick);
            findInStockButton.setOnClickListener(findInStockClick);
        }

        if (setup.getCustomizeTwoShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize2_curr).setVisibility(View.GONE);
        } else if (setup.getCustomizeTwoShowMode() == 1) {
            orderView.findViewById(R.id.go_layout_customize2_curr).setVisibility(View.VISIBLE);
            currencySpinner = (Spinner) orderView.findViewById(R.id.go_sp_curr);

            // Starts with TCURR_SHOW labels or a four-entry default. setupGoItemView later swaps
            // in the item's own list.
            ArrayAdapter<String> spinnerArrayAdapter = setupAdapter(tpParameters.getTCURR_SHOW() != null
                ? tpParameters.getTCURR_SHOW()
                : new String[]{"港幣", "美金", "日元", "人民幣"});

            currencySpinner.setAdapter(spinnerArrayAdapter);
            currencySpinner.setSelection(0);
            currencySpinner.setOnItemSelectedListener(currencySelectListener);
        }

        if (setup.getCustomizeThreeShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
        } else if (setup.getCustomizeThreeShowMode() == 1) {
            View descriptionLayout = orderView.findViewById(R.id.go_layout_customize3_currency_description);
            descriptionLayout.setVisibility(View.VISIBLE);
            currencyText1 = (TextView) orderView.findViewById(R.id.tv_curr_show1);
            currencyText2 = (TextView) orderView.findViewById(R.id.tv_curr_show2);
            currencyText3 = (TextView) orderView.findViewById(R.id.tv_curr_show3);
            // The description starts from the HK currency order until the market is applied.
            initCurrShow(0);

            ImageView settingView = (ImageView) descriptionLayout.findViewById(R.id.go_currency_setting);
            settingView.setVisibility(View.VISIBLE);
            settingView.setOnClickListener(currencySettingClick);
        } else if (setup.getCustomizeThreeShowMode() == 2) {
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
            preAmountText1 = (TextView) orderView.findViewById(R.id.go_tv_preamount1);
            preAmountText2 = (TextView) orderView.findViewById(R.id.go_tv_preamount2);
        }

        // When the price panel is used, the now-price rows are hidden and the panel's price taps
        // fill the input.
        if (setup.isPriceView()) {
            orderView.findViewById(R.id.go_layout_nowprice_all).setVisibility(View.GONE);
            IGoPrice price = (IGoPrice) orderView.findViewById(R.id.GoPriceView);
            goPriceView = price;

            if (price != null) {
                price.setOrderPriceListener(orderPriceClick);
                goPriceView.clearUpData();
            }
        }

        // AON and GTC rows depend on the market, so they are set up once here and again on market
        // changes in mode 2.
        checkAonAndGTC();
    }

    /**
     * Writes the interval labels and shows either the currency description or the estimate row,
     * according to the third mode.
     */
    protected void setValues() {
        priceIntervalText.setText(String.valueOf(priceInterval));
        unitIntervalText.setText(String.valueOf(unitInterval));

        if (setup.getCustomizeThreeShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
        } else if (setup.getCustomizeThreeShowMode() == 1) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
        } else if (setup.getCustomizeThreeShowMode() == 2) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes each popup to its button's width after the first layout pass and then removes the
     * listener. It returns early when the market button was never wired.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (marketButton == null) {
            return;
        }
        marketButton.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                marketPopup.setWidth(marketButton.getWidth());

                if (marketButton.getViewTreeObserver()
                    .isAlive()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        marketButton.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                    } else {
                        marketButton.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        // Only mode 1 sets up the special account popup in setMarket, so only then is its width
        // set.
        if (setup.getCurrencySelectMode() == 1) {
            specialAccountButton.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        specialAccountPopup
                            .setWidth(specialAccountButton
                                .getWidth());

                        if (specialAccountButton
                            .getViewTreeObserver().isAlive()) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                specialAccountButton
                                    .getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(
                                        this);
                            } else {
                                specialAccountButton
                                    .getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(
                                        this);
                            }
                        }
                    }
                });
        }
    }

    /**
     * Loads setup for the product and the type 2 account, picks the starting market code, and
     * reads passed order data from the GODATA argument. A bundle restores the code, price, volume
     * and market; without one, AccountDialog's market index is reset to 0.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setup = GO_Setup.getInstance();
        setup.setPID(tpProdId);
        setup.init();

        gtcCalendar = Calendar.getInstance();
        userInfo = loadAccountInfo(
            defaultVisible, 2);

        TPParameters tpParameters = TPParameters.getInstance();

        if ((tpParameters.getMARK() != null) && (tpParameters.getMARK().length > 0)) {
            marketCode = tpParameters.getMARK()[0];
        } else {
            marketCode = "HK";
        }

        if (getArguments() != null) {
            spareNames = getArguments().getStringArray("GODATA");
            if (spareNames != null)
                spareFlag0 = true;
        }

        // spareFlag1 and spareText4 drive a one-time re-query in onNetworkStatusChanged2 after a
        // restore.
        if (bundle == null) {
            spareFlag1 = false;
            spareText4 = "";
            AccountDialog.setGOMarketIndex(0);
        } else {
            spareText4 = bundle.getString("IDCODE", "");
            savedPrice = bundle.getString("PRICE");
            savedVol = bundle.getString("VOL");
            marketIndex = bundle.getInt("POSITION", 0);
            // A missing MARKET entry falls back to the first configured mark, or "HK".
            marketCode = bundle.getString("MARKET",
                (tpParameters.getMARK() != null) && (tpParameters.getMARK().length > 0) ?
                    tpParameters.getMARK()[0] : "HK");
            restoredFromBundle = true;
            spareFlag1 = true;
        }
    }

    /**
     * Builds this page only in trade mode 2; other modes use the base view. The order matters:
     * initView and the best-five setup come before initCustomizedView assigns the inputs, the
     * listeners follow, and setMarket runs after the stock input exists because its watcher may
     * clear it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (CommonInfo.tradeMode != 2) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        super.onCreateView(inflater, container, savedInstanceState);

        // Data from setGoOrderData replaces any arguments, and it is consumed here so later pages
        // do not see it.
        if (pendingGoData != null) {
            spareNames = pendingGoData;

            if (spareNames.length > 0) {
                spareFlag0 = true;
            } else {
                spareFlag0 = false;
            }

            fromOrderBox = true;
            pendingGoData = null;
        }

        initView();
        setBest5View();

        String title = ACCInfo.getMessage("ACCOUNT_TAB_GO_NAME") + "交易";

        ((TextView) actionBarView.findViewById(R.id.tv_function_title))
            .setText(title);
        currencySettingButton = (ImageView) orderView
            .findViewById(R.id.But_Change);
        // The change button runs the stock search, not the currency dialog.
        currencySettingButton.setOnClickListener(stockSearchClick);
        initCustomizedView();
        setValues();
        bindBsRadioGroup();

        BaseTrade.ButtonListener bl = new BaseTrade.ButtonListener();

        volIncButton.setOnTouchListener(bl);
        volDecButton.setOnTouchListener(bl);
        priceIncButton.setOnTouchListener(bl);
        priceDecButton.setOnTouchListener(bl);
        itemNameText = (TextView) orderView.findViewById(R.id.tv_item_name);
        setStockInputView();
        setMarket();

        // The default side comes from the passed side (with a quote present), then the order-box
        // default, then the account setting. "1" is buy and "2" is sell; getDefaultBS() minus 1
        // turns the order-box value into those codes.
        if (orderSetupEnabled && spareNames != null && spareNames.length >= 4 &&
            stockItem != null && !TextUtils.isEmpty(spareNames[3])) {
            SetupDefBS(TextUtils.equals(spareNames[3], "B") ? "1" : "2");
        } else {
            if (orderSetupEnabled && orderBox.isEnable(0)) {
                SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
            } else {
                SetupDefBS(accInfo.getBSMODE());
            }
        }
        priceInput.addTextChangedListener(priceWatcher2);
        // Tapping the price clears any non-numeric text such as a no-previous-close message, so
        // typing starts from empty.
        priceInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TextUtils.isEmpty(priceInput.getText())) return;

                if (!(priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))) {
                    priceInput.setText("");
                }
            }
        });
        quantityInput.addTextChangedListener(volWatcher);

        // Passed order data is applied after all views and listeners exist, since doData sets the
        // market, side and volume and starts a query.
        if (spareFlag0) {
            doData();
        }

        if (activity instanceof ITradeDrateto) {
            ((ITradeDrateto) activity).customizeTransactionView(orderView, spareNames
                , stockItem, null, 2);

        }

        return orderView;
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.go_order_v2, container, false);
    }

    /**
     * Dismisses open popups so they do not outlive the page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (marketPopup != null) {
            marketPopup.dismiss();
        }

        if (specialAccountPopup != null) {
            specialAccountPopup.dismiss();
        }
    }

    /**
     * -1 tells the next setMarket to fall back to market 0.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        AccountDialog.setGOMarketIndex(-1);
    }

    /**
     * Push registration is dropped while paused; onStart registers it again for the current quote.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (bestFiveVisible) {
            stopPush();
        }
    }

    /**
     * Saves the keys onCreate reads back. IDCODE holds pendingItemCode, and only after a code has
     * been tagged.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (stockInput != null && stockInput.getTag() != null) {
            outState.putString("IDCODE", pendingItemCode);
        }

        if (priceInput != null) {
            outState.putString("PRICE", priceInput.getText().toString());
        }

        if (quantityInput != null) {
            outState.putString("VOL", quantityInput.getText()
                .toString());
        }

        if (stockInput != null &&
            !TextUtils.isEmpty(stockInput.getText().toString())) {
            outState.putString("CMD_NAME", stockInput.getText().toString());
        }

        outState.putInt("POSITION", marketIndex);
        outState.putString("MARKET", marketCode);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (bestFiveVisible && (stockItem != null)) {
            sendPush(stockItem);
        }
    }

    /**
     * Deregisters the pushed code and detaches the observer. Both steps are skipped when nothing
     * was registered.
     */
    protected void stopPush() {
        if (!TextUtils.isEmpty(registrationId)) {
            PublishTelegram.getInstance().deregister(
                registrationId, pushCode);
        }

        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(
                telegramObserver);
        }
    }

    /**
     * Registers pushes for the quoted code only when the market has a push server type, and adds
     * the observer just once.
     */
    protected void sendPush(STKItem itemData) {
        registrationId = getPushServerType();

        if (!TextUtils.isEmpty(registrationId)) {
            pushCode = itemData.code;
            PublishTelegram.getInstance().register(registrationId,
                pushCode);

            if (!NetworkManager.getInstance().hasObserver(
                telegramObserver)) {
                NetworkManager.getInstance().addObserver(
                    telegramObserver);
            }
        }
    }

    /**
     * Push server per market: "HKP", "USP" or "SSP" when the quote type is "1"; an empty string
     * otherwise, which disables pushes.
     */
    protected String getPushServerType() {
        if (isHKMark()) {
            return CommonInfo.HKType.equals("1") ? "HKP" : "";
        } else if (isUSMark()) {
            return CommonInfo.USType.equals("1") ? "USP" : "";
        } else if (isCNMark()) {
            return CommonInfo.CNType.equals("1") ? "SSP" : "";
        }

        return "";
    }

    /**
     * Requests the quote for the item's quote ID; the GETSTK reply reaches callback and then
     * handler case 2.
     */
    protected void getStkData(String quoteId, String serverType) {
        showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
        unsetValue = PublishTelegram.getInstance().send(serverType,
            FunctionTelegram.getInstance().getGOSTK(quoteId), this);
    }

    /**
     * Returns the tick of the first table range that matches the price. An empty price or no match
     * falls back to goItem's JPOS, or "0.01" when JPOS is empty.
     */
    protected String getTick(String price, GOItem item) {
        String defaultTick = "0.01";

        if (price != null && !price.trim().equals("")) {
            for (TickInfo info : item.tickInfoGroup) {
                if (info.match(price, true)) {
                    return info.tick;
                }
            }
        }

        return !goItem.JPOS.equals("") ? goItem.JPOS : defaultTick;
    }

    /**
     * Picks a reference price to size the tick: the quote's non-zero deal, else a non-zero numeric
     * YCLOSE, else the typed price. It shows and returns that tick.
     */
    protected String changeTickValue() {
        String price = priceInput.getText().toString().trim();

        if ((stockItem != null)
            && (!TextUtils.isEmpty(stockItem.deal))
            && (!stockItem.deal.equals("0"))) {
            price = stockItem.deal;
        } else {
            if ((!TextUtils.isEmpty(goItem.YCLOSE))
                && (!goItem.YCLOSE.equals("0"))) {
                if (goItem.YCLOSE.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    price = goItem.YCLOSE;
                }
            }
        }

        String tick = getTick(price, goItem);

        priceIntervalText.setText(tick);
        return tick;
    }

    /**
     * Rounds the price toward zero to a multiple of its tick. Example: 10.27 with tick 0.05 leaves
     * a remainder of 0.02 and gives "10.25". Prices already on a tick are returned unchanged.
     */
    protected String measurePrice(String price) {
        String priceJpos = getTick(price, goItem);
        BigDecimal interval = new BigDecimal(priceJpos);
        BigDecimal nowPrice = new BigDecimal(price);
        BigDecimal restPrice = nowPrice.remainder(interval);

        if (!restPrice.stripTrailingZeros().toPlainString()
            .matches("^[0]+(\\.[0]+)?$")) {
            nowPrice = nowPrice.subtract(restPrice);
            price = nowPrice.stripTrailingZeros().toPlainString();
        }

        return price;
    }

    /**
     * Validates the price, snaps it to its tick, and adds one tick. The tick is looked up again at
     * the new price because table ranges can change size. Example: 10.27 with tick 0.05 becomes
     * 10.25, then 10.30. Without item data it adds 0.01.
     */
    protected void increasePrice(EditText editText) {
        if (editText != null) {
            if (editText.getText() == null) return;
            String price = editText.getText().toString().trim();

            if (TextUtils.isEmpty(price)) return;

            if(!(price.matches("^[-]?\\d+(\\.\\d+)?$"))){
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                editText.setText("");
                editText.setSelection(0);
                return;
            }

            if(!priceValidateAndToastMessage(price)) return;

            if (!price.equals("") && (goItem != null)) {
                price = measurePrice(price);

                BigDecimal nowPrice = new BigDecimal(price);

                if (nowPrice.floatValue() >= 0F) {
                    String priceJpos = getTick(price, goItem);

                    price = tradeUtility.Math_Add(price, priceJpos);

                    priceJpos = getTick(price, goItem);
                    priceIntervalText.setText(priceJpos);
                    editText.setText(price);
                    editText.setSelection(price.length());
                }
            } else if ((goItem == null) && (!price.equals(""))) {
                editText.setText(tradeUtility.Math_Add(price, "0.01"));
                editText.setSelection(tradeUtility.Math_Add(price, "0.01").length());
            }
        }
    }

    /**
     * Steps the price down one tick, but not at or below the minimum: the first table range's min,
     * or JPOS when there is no table. Example: with JPOS "0.01", a price of 0.01 is left
     * unchanged. The tick comes from the snapped price before subtracting.
     */
    protected void decreasePrice(EditText editText) {
        if (editText != null) {
            if (editText.getText() == null) return;
            if(!(editText.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))){
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                editText.setText("");
                editText.setSelection(0);
                return;
            }
            String price = editText.getText().toString().trim();

            if (TextUtils.isEmpty(price)) return;
            if(!priceValidateAndToastMessage(price)) return;

            String min = "0";

            if (!price.equals("") && (goItem != null)) {
                price = measurePrice(price);

                BigDecimal nowPrice = new BigDecimal(price);

                if (goItem.hasTickInfo()) {
                    TickInfo tickInfo = goItem.tickInfoGroup.get(0);
                    Float.parseFloat(tickInfo.tick);
                    min = tickInfo.min;
                } else {
                    if (!TextUtils.isEmpty(goItem.JPOS)) {
                        min = goItem.JPOS;
                    }
                }

                String priceJpos = getTick(price, goItem);

                if (nowPrice.floatValue() > Float.parseFloat(min)) {
                    if (goItem != null) {
                        price = tradeUtility.Math_Sub(price, priceJpos);
                        priceJpos = getTick(price, goItem);
                    } else {
                        price = tradeUtility.Math_Sub(price, priceJpos);
                    }
                } else if (nowPrice.floatValue() <= Float.parseFloat(min)) {
                    return;
                }

                priceIntervalText.setText(priceJpos);
                editText.setText(price);
                editText.setSelection(price.length());
            } else if ((goItem == null) && (!price.equals(""))) {
                editText.setText(tradeUtility.Math_Sub(price, "0.01"));
                editText.setSelection(tradeUtility.Math_Sub(price, "0.01").length());
            }
        }
    }

    /**
     * Tax is consideration times rate, raised to the minimum. An empty rate or minimum gives "0".
     * Example: 2100 × 0.001 = 2.1 with minimum "5" returns "5".
     */
    protected String getTotalTax(int len, String consid, String taxRate,
                                 String taxRateMin) {
        if ((taxRate.equals("")) || (taxRateMin.equals(""))) {
            return "0";
        }

        String tax = tradeUtility.Math_Mult(len, consid, taxRate);

        if (tradeUtility.formatStrFloat(tax) < tradeUtility
            .formatStrFloat(taxRateMin)) {
            tax = taxRateMin;
        }

        return tax;
    }

    /**
     * Converts between currencies using the first CURR_DATA entry containing "dest,source,". The
     * rest of the entry is the divisor, with "0" added before a leading dot. Example: data 1000
     * and entry "TWD,HKD,0.25" give 1000 / 0.25 = 4000. The result is rounded down to 0 decimals
     * when RoundDownFl is set, else 4. The same currency returns the data unrounded.
     */
    protected String getTransPrice(int len, String sourCur, String descCur,
                                   String data, boolean RoundDownFl) {
        if (sourCur.equals(descCur)) {
            return data;
        }

        String currData = descCur + "," + sourCur + ",";

        for (int i = 0; i < goItem.CURR_DATA.length; ++i) {
            if (goItem.CURR_DATA[i].contains(currData)) {
                String currDada = goItem.CURR_DATA[i].replace(currData, "");

                if (currDada.indexOf(".") == 0) {
                    currDada = "0" + currDada;
                }

                data = tradeUtility.Math_Div_Zero(len, data, currDada);
                break;
            }
        }

        if (RoundDownFl) {
            data = tradeUtility.formatStrFloat_Down(0, data);
        } else {
            data = tradeUtility.formatStrFloat_Down(4, data);
        }

        return data;
    }

    /**
     * Shows the item's price with four decimals. An empty or all-zero price shows "--".
     */
    protected void setupCurrentPrice(GOItem goItem, View orderView) {
        String now = "--";

        if ((goItem.PRICE == null) || (goItem.PRICE.trim().equals(""))) {
            if (nowPriceText != null) {
                nowPriceText.setText("--");
            }

            return;
        }

        if (!goItem.PRICE.matches("^[0]+(\\.[0]+)?$")) {
            now = tradeUtility.formatPriceRoundFloor(4,
                goItem.PRICE);
        }

        if (nowPriceText != null) {
            nowPriceText.setText(now);
        }
    }

    /**
     * Shows the previous close with four decimals, or the no-previous-close message for "0" or
     * empty. Without a live quote, it also shows the date, reformatting an eight-character
     * yyyyMMdd value as yyyy/MM/dd.
     */
    protected void showYCloseInfo(GOItem goItem, View orderView,
                                  boolean hasQuoteKeyValue) {
        String string = tradeUtility.formatPriceRoundFloor(4,
            goItem.YCLOSE);

        if ((goItem.YCLOSE.equals("0")) || (goItem.YCLOSE.equals(""))) {
            string = accInfo.getMessage("GO_NO_YCLOSE");
        }

        String dateString = "";

        if (!TextUtils.isEmpty(goItem.DATE)) {
            dateString = goItem.DATE;

            if (dateString.length() == 8) {
                dateString = goItem.DATE.substring(0, 4) + "/" +
                    goItem.DATE.substring(4, 6) + "/" +
                    goItem.DATE.substring(6, 8);
            }
        }

        yClosePrice.setText(string);

        if (!hasQuoteKeyValue) {
            orderView.findViewById(R.id.go_layout_nowprice1)
                .setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(dateString)) {
                yCloseDate.setVisibility(View.VISIBLE);
                yCloseDate.setText(dateString);
            } else {
                yCloseDate.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void setYCloseTitle() {
        ((TextView) orderView.findViewById(R.id.go_nowprice1_yclose_price_title))
            .setText(messageProperties.getProperty("GO_YCLOSE_TITLE", "昨收"));
    }

    /**
     * Colors a price against the previous close: red above, dark green below, orange when equal or
     * absent. A missing or "0" close counts as 0, so any positive price shows red. A shown price
     * becomes tappable to copy into the input.
     */
    protected void setupPriceTextAndColor(String yclose, String data,
                                          TextView dealTV) {
        if (dealTV == null) {
            return;
        }

        float yCloseFl = 0f;

        try {
            if ((yclose != null) && !yclose.equals("") && !yclose.equals("0")) {
                yCloseFl = Float.parseFloat(yclose);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        float dataFl = 0f;

        if ((data != null) && (!data.equals("")) && (!data.equals("0"))) {
            try {
                dataFl = Float.parseFloat(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (yCloseFl < dataFl) {
                dealTV.setTextColor(Color.rgb(255, 0, 0));
            } else if (yCloseFl > dataFl) {
                dealTV.setTextColor(Color.rgb(0, 100, 0));
            } else {
                dealTV.setTextColor(Color.rgb(255, 165, 0));
            }

            dealTV.setText(data);
            dealTV.setOnClickListener(copyPriceClick);
        } else {
            dealTV.setTextColor(Color.rgb(255, 165, 0));
            dealTV.setText(" -- ");
        }
    }

    /**
     * Gives the price panel the quote and item data when quotes are available; delayed quotes also
     * show the price view.
     */
    protected void setDratetoQuoteView(boolean hasQuoteKeyValue) {
        if (hasQuoteKeyValue) {
            if (isSTKDelay()) {
                orderView.findViewById(R.id.go_layout_price_view)
                    .setVisibility(View.VISIBLE);
            }

            if (goPriceView != null) {
                goPriceView.settingUpData(stockItem, goItem);
            }
        }
    }

    /**
     * Shows quote prices in the panel or the three text views. For a non-push update it also sets
     * the previous close and a default price: passed price once, then the order-box default, then
     * the deal, the quote's previous close and the item's YCLOSE.
     */
    protected void setPrice(STKItem stockItem, boolean isPush) {
        if (goPriceView != null) {
            if (!((LinearLayout) goPriceView).isShown()) {
                ((LinearLayout) goPriceView).setVisibility(View.VISIBLE);
            }

            goPriceView.settingUpData(stockItem, goItem);
        } else {
            setupPriceTextAndColor(stockItem.yClose, stockItem.deal,
                dealPriceText);
            setupPriceTextAndColor(stockItem.yClose, stockItem.buy,
                bidPriceText);
            setupPriceTextAndColor(stockItem.yClose, stockItem.sell,
                askPriceText);
        }

        if (!isPush) {
            if (yClosePrice != null) {
                if (!TextUtils.isEmpty(this.stockItem.yClose)) {
                    yClosePrice.setText(this.stockItem.yClose);
                } else {
                    yClosePrice.setText(messageProperties.getProperty("GO_NO_YCLOSE", "無提供昨收價"));
                }
            }

            if ((spareNames != null) && (spareNames.length > 7) && (!spareNames[7].equals(""))) {
                priceInput.setText(spareNames[7]);
                priceInput.setSelection(spareNames[7].length());
                // The passed price is blanked after use, so later quotes fall back to the
                // defaults.
                spareNames[7] = "";
            } else {
                boolean enableOrderBox = orderSetupEnabled && orderBox.isEnableOrderBox();
                if (enableOrderBox) {
                    priceInput.setText(tradeUtility.SetupDefaulePrice(
                        stockItem.deal, stockItem.buy, stockItem.sell,
                        stockItem.yClose, orderBox));

                    priceInput.setSelection(tradeUtility.SetupDefaulePrice(
                        stockItem.deal, stockItem.buy, stockItem.sell,
                        stockItem.yClose, orderBox).length());
                    refreshOrderView();
                    setupMinTick(goItem);
                } else if ((stockItem.deal != null) && (!stockItem.deal.equals("")) && (!stockItem.deal.equals("0"))) {
                    priceInput.setText(stockItem.deal);
                    priceInput.setSelection(stockItem.deal.length());
                } else {
                    if ((stockItem.yClose != null) && (!stockItem.yClose.equals(""))
                        && (!stockItem.yClose.equals("0"))) {
                        priceInput.setText(stockItem.yClose);
                        priceInput.setSelection(stockItem.yClose.length());
                    } else {
                        priceInput.setText(goItem.YCLOSE);
                        priceInput.setSelection(goItem.YCLOSE.length());
                    }
                }
            }
        }
    }

    /**
     * Shows the tick from the table when present, else a non-zero JPOS. With neither, the price is
     * cleared because it cannot be stepped or checked.
     */
    protected void setupMinTick(GOItem goItem) {
        if (goItem.hasTickInfo()) {
            changeTickValue();
        } else if (!TextUtils.isEmpty(goItem.JPOS) &&
            !goItem.JPOS.matches("^[0]+(\\.[0]+)?$")) {
            priceIntervalText.setText(goItem.JPOS);
        } else {
            priceInput.setText("");
            priceInput.setSelection(0);
        }
    }

    /**
     * Restored values win over defaults; empty strings mean nothing was saved.
     */
    protected void setSaveDataView() {
        if (!savedPrice.equals("")) {
            priceInput.setText(savedPrice);
            priceInput.setSelection(savedPrice.length());
        }

        if (!savedVol.equals("")) {
            quantityInput.setText(savedVol);
            quantityInput.setSelection(savedVol.length());
        }
    }

    /**
     * Resets every input and price label, drops the quote observer, and nulls stockItem and
     * goItem, so later handlers see no item. The volume falls back to the order-box default, or
     * empty.
     */
    protected void clearViewData() {
        Logger.debug("clearViewData");
        SetupDefBS(accInfo.getBSMODE());

        String goDefaultVol = "";

        if (orderSetupEnabled && orderBox.isEnableGoDefaultVol()) {
            goDefaultVol = orderBox.getGODefaultVol();
        }

        yClosePrice.setText("--");
        yClosePrice.setTextColor(Color.WHITE);

        if (yCloseDate != null) {
            yCloseDate.setText("");
            yCloseDate.setTextColor(Color.WHITE);
        }

        if (nowPriceText != null) {
            nowPriceText.setText("--");
        }

        if (bidPriceText != null) {
            bidPriceText.setText("--");
            bidPriceText.setTextColor(Color.WHITE);
        }

        if (askPriceText != null) {
            askPriceText.setText("--");
            askPriceText.setTextColor(Color.WHITE);
        }

        if (dealPriceText != null) {
            dealPriceText.setText("--");
            dealPriceText.setTextColor(Color.WHITE);
        }

        stockInput.setText("");
        stockInput.setSelection(0);
        itemNameText.setText("");
        itemNameText.postInvalidate();
        priceInput.setText("");
        priceInput.setSelection(0);
        quantityInput.setText(goDefaultVol);
        quantityInput.setSelection(goDefaultVol.length());

        if (bestFiveView != null) {
            resetBestFiveView();
        }

        if (bestFiveVisible) {
            if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
                NetworkManager.getInstance().removeObserver(
                    telegramObserver);
            }
        }

        stockItem = null;
        goItem = null;

        if (goPriceView != null) {
            goPriceView.clearUpData();
        }

        clearQuoteData();
        setValues();
        ((TextView) orderView.findViewById(R.id.tv_spreadsheet)).setText("");
        userInputFlag = false;
    }

    /** 清除觀盤室的成交明細，回到預設的空白列 */
    protected void clearQuoteData() {
        if (priceDetailAdapter != null) {
            resetDefaultTick();
        }
    }

    /**
     * Sends the item query for the current market and remembers it in lastTelegram for a possible
     * replay. The W6600 reply continues in callback.
     */
    protected void getGOItemData(String itemId) {
        showProgressDialog("商品資料查詢中...");

        String telegram = TPTelegram.searchGOItem(userInfo,
            marketCode, itemId, CommonInfo.getSN(),
            PhoneInfo.imei, CommonUtility.getMargin());

        unsetValue = PublishTelegram.getInstance().send("p",
            "TP_SERVER", accInfo.getTPProdID(), telegram, this);
        lastTelegram = telegram;
    }

    /**
     * Passed to account query pages: clearView clears this form through the handler, and
     * saveCommand stores the last query and market so setMarket can replay them.
     */
    protected TradeUtility.ExtraActionInterface extraAction = new TradeUtility.ExtraActionInterface() {

        public void clearView() {
            uiHandler.sendEmptyMessage(3);
        }

        public void saveCommand() {
            savedCommand = lastTelegram;
            savedMarketPosition = getMarketSelectedPosition();
        }
    };

    /**
     * Sets up the best-five panel with ratio-based sizes and ten price levels. A tapped price
     * fills the price input; with order-box option 2, touch mode 2 selects the tapped side and
     * mode 3 selects the opposite side.
     */
    @Override
    public void setBest5View() {
        bestFiveView = (BestFiveOrderView) orderView.findViewById(R.id.bestfive_go);
        bestFiveView.setStageMode(3);
        bestFiveView.setIsOrderPage(true);

        bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
        bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.setShowTenPrice(true);

        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {

            public void clickBuy(STKItem stockItem, int type, final String price) {
                if (price != null && !price.equals("") && !price.equals("--")) {

                    if (orderSetupEnabled && orderBox.isEnable(2)) {
                        if (orderBox.getTouchBS() == 2) {
                            ((RadioButton) orderView.findViewById(R.id.g_rb_buy))
                                .setChecked(true);
                            orderView.setBackgroundColor(activity.getResources()
                                .getColor(backgroundBuyColor));
                        } else if (orderBox.getTouchBS() == 3) {
                            ((RadioButton) orderView.findViewById(R.id.g_rb_sell))
                                .setChecked(true);
                            orderView.setBackgroundColor(activity.getResources()
                                .getColor(backgroundSellColor));
                        }
                    }

                    priceInput.setText(price);
                    priceInput.setSelection(priceInput.getText().length());
                }
            }

            public void clickSell(STKItem stockItem, int type, String price) {
                if (price != null && !price.equals("") && !price.equals("--")) {

                    if (orderSetupEnabled && orderBox.isEnable(2)) {
                        if (orderBox.getTouchBS() == 2) {
                            ((RadioButton) orderView.findViewById(R.id.g_rb_sell))
                                .setChecked(true);
                            orderView.setBackgroundColor(activity.getResources()
                                .getColor(backgroundSellColor));
                        } else if (orderBox.getTouchBS() == 3) {
                            ((RadioButton) orderView.findViewById(R.id.g_rb_buy))
                                .setChecked(true);
                            orderView.setBackgroundColor(activity.getResources()
                                .getColor(backgroundBuyColor));
                        }
                    }

                    priceInput.setText(price);
                    priceInput.setSelection(priceInput.getText().length());
                }
            }
        });
        showHideBest5();
    }

    /**
     * Shows and refreshes the panel with the current quote; market type "03" is shown in virtual
     * mode.
     */
    public void setBestFiveData() {
        if (bestFiveView != null) {
            bestFiveView.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_bestfive)
                .setVisibility(View.VISIBLE);
            bestFiveView.setItemData(stockItem);
            bestFiveView
                .setVirtual((stockItem != null) && (stockItem.marketType != null)
                    && (stockItem.marketType.equals("03")));
            bestFiveView.invalidate();
            bestFiveView.requestLayout();
        }
    }

    /**
     * Shows the panel only with real-time quotes for the market, and hides it again when that
     * market's quote type is "0".
     */
    protected void showHideBest5() {
        bestFiveVisible = isBestBisAskEnable();

        if (bestFiveVisible) {
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.VISIBLE);
            bestFiveView.setVisibility(View.VISIBLE);
        } else {
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
            bestFiveView.setVisibility(View.GONE);
        }

        if (((isHKMark()) && (CommonInfo.HKType.equals("0"))) ||
            ((isUSMark()) && (CommonInfo.USType.equals("0"))) ||
            ((isCNMark()) && (CommonInfo.CNType.equals("0")))) {
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
            bestFiveView.setVisibility(View.GONE);
        }

        resetBestFiveView();
        bestFiveView.requestLayout();
    }

    /**
     * Limits the sides to the item's TTYPE: "BS" enables both, "B" or "S" force that side, and any
     * other value disables both. Without an item nothing changes.
     */
    protected void setupBSByTType() {
        RadioButton buyRadioButton = (RadioButton) orderView.findViewById(R.id.g_rb_buy);
        RadioButton sellRadioButton = (RadioButton) orderView.findViewById(R.id.g_rb_sell);

        if (goItem != null) {
            String TTYPE = goItem.TTYPE;
            switch (TTYPE) {
                case "BS":
                    buyRadioButton.setEnabled(true);
                    sellRadioButton.setEnabled(true);
                    break;
                case "B":
                    buyRadioButton.setEnabled(true);
                    buyRadioButton.setChecked(true);
                    sellRadioButton.setEnabled(false);
                    sellRadioButton.setChecked(false);
                    break;
                case "S":
                    buyRadioButton.setEnabled(false);
                    buyRadioButton.setChecked(false);
                    sellRadioButton.setEnabled(true);
                    sellRadioButton.setChecked(true);
                    break;
                default:
                    buyRadioButton.setEnabled(false);
                    buyRadioButton.setChecked(false);
                    sellRadioButton.setEnabled(false);
                    sellRadioButton.setChecked(false);
                    break;
            }
        }
    }

    /**
     * "1" checks buy and "2" checks sell, each only if that button is enabled. Any other code
     * clears the group with the listener detached, so bsChangeListener does not run, and sets the
     * neutral background directly.
     */
    protected void SetupDefBS(String mode) {
        RadioButton buyRadioButton = (RadioButton) orderView.findViewById(R.id.g_rb_buy);
        RadioButton sellRadioButton = (RadioButton) orderView.findViewById(R.id.g_rb_sell);

        switch (mode) {
            default:
                bsRadioGroup.setOnCheckedChangeListener(null);
                bsRadioGroup.clearCheck();
                bsRadioGroup.setOnCheckedChangeListener(bsChangeListener);
                orderView.setBackgroundColor(activity.getResources()
                    .getColor(backgroundNoneColor));
                break;
            case "1":
                if (buyRadioButton.isEnabled()) {
                    buyRadioButton.setChecked(true);
                    orderView.setBackgroundColor(activity.getResources()
                        .getColor(backgroundBuyColor));
                }

                if (sellRadioButton.isEnabled()) {
                    sellRadioButton.setChecked(false);
                }
                break;
            case "2":
                if (buyRadioButton.isEnabled()) {
                    buyRadioButton.setChecked(false);
                }

                if (sellRadioButton.isEnabled()) {
                    sellRadioButton.setChecked(true);
                    orderView.setBackgroundColor(activity.getResources()
                        .getColor(backgroundSellColor));
                }
                break;
        }
    }

    /**
     * Maps an account code to its label through CURRACC and CURRACC_SHOW, the last match winning,
     * then selects that label's index in the spinner and on the account button.
     */
    protected void SetCURRACC_StoreData(String currAcc) {
        String[] currAccs = tpParameters.getCURRACC();
        String[] currAccShows = tpParameters.getCURRACC_SHOW();
        String text = "";

        for (int i = 0; i < currAccs.length; ++i) {
            if (currAccs[i].equals(currAcc)) {
                text = currAccShows[i];
            }
        }

        for (int i = 0; i < accountTypeNames.length; ++i) {
            if (accountTypeNames[i].equals(text)) {
                ((Spinner) orderView.findViewById(R.id.go_sp_curr)).setSelection(i);

                if (specialAccountButton != null) {
                    specialAccountButton.setText(text);
                }
            }
        }
    }

    /**
     * Opens the stock search when asked to.
     */
    @Override
    public void getImmAction(boolean openSearch) {
        if (openSearch) {
            searchStockEvent();
        }
    }

    /**
     * Market type of the quote when one is loaded; otherwise the mark group key whose value equals
     * marketCode, or null.
     */
    @Override
    public String getMarketType() {
        if (stockItem != null) {
            return stockItem.marketType;
        }

        Map<String, String> map = TPParameters.getInstance().getMarkGroup();

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> mapEntry : map.entrySet()) {
                String marketType = mapEntry.getKey();
                String code = mapEntry.getValue();

                if (code.equals(marketCode)) {
                    return marketType;
                }
            }
        }

        return null;
    }

    @Override
    protected void refreshStockView() {
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.SubBrokerage;
    }

    /**
     * Reacts to servers coming up (status 0). The server serving the restored code triggers one
     * re-query of that code. Another server triggers a push re-registration when a quoted item is
     * loaded.
     */
    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();

        if (status.status == 0) {
            if (status.serverName.equals(publishTelegram.getServerName(
                spareText4, true))) {
                if (spareFlag1 && !spareText4.equals("")) {
                    pendingItemCode = spareText4;
                    uiHandler.sendEmptyMessage(0);
                    spareFlag1 = false;
                    spareText4 = "";
                }
            } else if ((status.serverName.equals(publishTelegram.getServerName(
                spareText4, false))) && (stockItem != null) && (goItem != null) &&
                (!TextUtils.isEmpty(goItem.dratetoQuoteID))) {
                sendPush(stockItem);
            }
        }
    }

    /**
     * Handles network replies. With both result codes 0, it parses by function: W6600 item data,
     * W6603 spreadsheet text, W6604 message, GETSTK quote, W1601 order result. Other codes show
     * the message and clear flags. The progress dialog is stopped on every path.
     */
    @Override
    public void callback(final TelegramData data) {
        try {
            if ((data.peterCode == 0) && (data.gatewayCode == 0)) {
                TPTelegramData tpData = TPParse.parseTelegram(activity, data);

                switch (tpData.funcID) {
                    case "W6600": {
                        // A check code that differs from the stored server code clears the stored
                        // code, stops the flow and shows the error dialog instead of loading the
                        // item.
                        if (!TextUtils.isEmpty(tpData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)) {
                            if (!tpData.checkCode.equals(accInfo.ServerCHKCODE)) {
                                accInfo.ServerCHKCODE = "";
                                stopProgressDialog();
                                clearflag();
                                CommonUtility.hiddenKeyboard(activity);
                                uiHandler.sendEmptyMessage(8);
                                return;
                            }
                        }

                        goItem = tpData.goitem;
                        uiHandler.sendEmptyMessage(1);
                        break;
                    }
                    case "W6603": {
                        byte[] content = data.content;
                        // The body text starts at byte offset 3 of the raw content.
                        byte[] body = IOUtility.readBytes(content, 3, content.length - 7);

                        String msg = IOUtility.readString(body);
                        Handler handler = uiHandler;
                        Message msg1 = handler.obtainMessage(HANDLER_GO_SPREADSHEET, msg);
                        uiHandler.sendMessage(msg1);
                        break;
                    }
                    case "W6604": {
                        String str = tpData.message;
                        Handler handler = uiHandler;
                        Message msg = handler.obtainMessage(HANDLER_GO_PURCHASINGPOWER, str);
                        uiHandler.sendMessage(msg);
                        break;
                    }
                    case "GETSTK": {
                        stockItem = new STKItem();
                        // Only the first parsed quote is used; a quote with an error text shows an
                        // alert instead of updating the form.
                        stockItem = ParserTelegram.parseSTK(
                            ParserTelegram.ParserType.QUERY, CommonUtility
                                .copyByteArray(data.content)).list.get(0);

                        if ((stockItem == null)
                            || (TextUtils.isEmpty(stockItem.error))) {
                            uiHandler.sendEmptyMessage(2);
                        } else {
                            showAlert(stockItem.error);
                        }
                        break;
                    }
                    case "W1601": {
                        AccountsObject accInfo = (AccountsObject) tpData.tp;
                        String message = tpData.message;

                        // Alert precedence: reply message, active pop-up handling, the account
                        // object's MSG, then the generic done message.
                        if (message != null) {
                            showAlert(message);
                        } else if (this.accInfo.isACTIVE_POP_MSG()) {
                            sendActiveMsg(accInfo);
                        } else if (accInfo.getMSG() != null) {
                            showAlert(accInfo.getMSG());
                        } else {
                            showAlert(ACCInfo.getMessage("O_DONE"));
                        }

                        // Passed-in order data is dropped after an order so later loads do not
                        // reuse it.
                        spareNames = null;

                        if (clearDataAfterOrder()) {
                            uiHandler.sendEmptyMessage(3);
                        } else {
                            clearflag();
                        }
                        break;
                    }
                }

                stopProgressDialog();
            } else {
                String msg = data.message;

                if ((msg != null) && (msg.length() > 0)) {
                    showAlert(data.message);
                }

                stopProgressDialog();
                clearflag();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showAlert("電文處理異常");
        } finally {
            stopProgressDialog();
        }

        CommonUtility.hiddenKeyboard(activity);
    }

    /**
     * Tick rows may arrive off the UI thread, so they are routed through handler message 99.
     */
    @Override
    protected void updateTickRows(ArrayList<String[]> tickRows) {
        Message msg = new Message();
        msg.what = 99;
        msg.obj = tickRows;
        uiHandler.sendMessage(msg);
    }

    /**
     * A timeout resets the order flags and tells the user, so a new order can be started.
     */
    @Override
    public void callbackTimeout() {
        clearflag();
        stopProgressDialog();
        ToastUtility.showMessage(activity, ACCInfo.getInstance()
            .getMessageWithDefaultString("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "伺服器交換資料回應逾時!"));
    }

    /**
     * Merges a push into the current quote only when the codes match, then refreshes through
     * message 5.
     */
    @Override
    public void pushStockData(STKItem itemData) {
        if (stockItem.code.equals(itemData.code)) {
            STKItemUtility.updateItem(stockItem, itemData);
            uiHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Wires the stock input: a restored code is shown, a touch may clear the form, editor actions
     * search, and losing focus can search automatically.
     */
    protected void setStockInputView() {
        stockInput = (StockEditText) orderView.findViewById(R.id.ET_ITEMID_INPUT);
        stockInput.setActivity(activity);
        stockInput.iStockEditText = this;

        LinearLayout stockLayout = (LinearLayout) orderView.findViewById(R.id.layout_comfirm);

        stockInput.setActivityRootView(stockLayout);

        // A restored code is written back to the input.
        if (!TextUtils.isEmpty(spareText4)) {
            stockInput.setText(spareText4);
        }

        stockInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.GONE);
                }

                // Clears the form on touch when clearDataAfterSwitchItem says switching items
                // should start fresh.
                if (clearDataAfterSwitchItem()) {
                    uiHandler.sendEmptyMessage(3);
                }

                return false;
            }
        });
        // Search, next, done, IME_NULL and Enter all search; previous does nothing. Returning
        // false keeps the default IME handling.
        stockInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                userInputFlag = true;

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
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            searchStockEvent();
                        }
                        break;
                }

                return false;
            }
        });
        inputFocusChangeListener = new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // Searches on focus loss only when the user has not searched explicitly, a code is
                // typed and the price is still empty.
                if (isCancelOrder()) return;
                if (!hasFocus && !userInputFlag) {
                    if ((v.getId() == R.id.ET_ITEMID_INPUT)) {
                        String priceInput1 = priceInput.getText().toString().trim();

                        if (!TextUtils.isEmpty(stockInput.getText().toString().trim()) && priceInput1.equals("")) {
                            searchStockEvent();
                        }
                    }
                }
            }
        };
        stockInput.setOnFocusChangeListener(inputFocusChangeListener);
    }

    /**
     * Queries the typed code; empty input is ignored.
     */
    protected void searchStockEvent() {
        String itemId = stockInput.getText().toString();

        if (!TextUtils.isEmpty(itemId) && itemId.length() >= 1) {
            CheckStockData(stockInput.getText().toString());
        }
    }

    @Override
    public void buttonEventPriceAdd() {
        increasePrice(priceInput);
    }

    @Override
    public void buttonEventPriceDec() {
        decreasePrice(priceInput);
    }

    /**
     * Steps the volume up. Without an item, it adds 1 with a minimum of 1. With an item, it moves
     * to the next trade-unit multiple. Example with unit 100: 250 becomes 300 and 300 becomes 400.
     */
    @Override
    public void buttonEventVolAdd() {
        stockInput.clearFocus();

        if (quantityInput.getText() == null) return;
        String vol = quantityInput.getText().toString().trim();

        if (goItem == null) {
            if (vol.equals("")) {
                quantityInput.setText("1");
                quantityInput.setSelection(1);
            } else {
                int volInt = 0;

                try {
                    volInt = Integer.parseInt(vol);
                } catch (NumberFormatException nfe) {
                    volInt = 0;
                }

                if (volInt < 1) {
                    quantityInput.setText("1");
                    quantityInput.setSelection(1);
                } else {
                    quantityInput.setText(String.valueOf(volInt + 1));
                    quantityInput.setSelection(String.valueOf(volInt + 1).length());
                }
            }
        } else {
            if (vol.equals("")) {
                quantityInput.setText(goItem.TRADEUNIT);
                quantityInput.setSelection(goItem.TRADEUNIT.length());
            } else {
                int volInt = 0;

                try {
                    volInt = Integer.parseInt(vol);
                } catch (NumberFormatException nfe) {
                    volInt = 0;
                }

                // Any volume below one trade unit, including unparsable text (read as 0), snaps up
                // to exactly one unit. The parse throws here if TRADEUNIT is empty or not a
                // number.
                if (volInt < new BigDecimal(goItem.TRADEUNIT).intValue()) {
                    quantityInput.setText(goItem.TRADEUNIT);
                    quantityInput.setSelection(goItem.TRADEUNIT.length());
                } else {
                    if (!TextUtils.isEmpty(goItem.TRADEUNIT)) {
                        // divRemainder returns the quotient and the remainder. A non-zero
                        // remainder rounds up to (quotient + 1) × unit.
                        String remainderVol[] = MathUtility.divRemainder(vol, goItem.TRADEUNIT);

                        if (remainderVol[1].equals("0")) {
                            int tempVol = volInt;
                            volInt = tempVol + new BigDecimal(goItem.TRADEUNIT).intValue();
                            quantityInput.setText(String.valueOf(volInt));
                            quantityInput.setSelection(String.valueOf(volInt).length());
                        } else {
                            vol = MathUtility.add(remainderVol[0], "1");
                            vol = MathUtility.mul(vol, goItem.TRADEUNIT);
                            quantityInput.setText(vol);
                            quantityInput.setSelection(vol.length());
                        }
                    }
                }
            }
        }
    }

    /**
     * Steps the volume down. Without an item, it subtracts 1 with a floor of 1. With an item, it
     * moves to the previous unit multiple with a floor of one unit. Example with unit 100: 250
     * becomes 200, 300 becomes 200, and anything up to 100 becomes 100.
     */
    @Override
    public void buttonEventVolDec() {
        stockInput.clearFocus();

        if (quantityInput.getText() == null) return;
        String vol = quantityInput.getText().toString().trim();

        if (goItem == null) {
            if (vol.equals("")) {
                quantityInput.setText("1");
                quantityInput.setSelection(1);
            } else {
                int volInt = 0;

                try {
                    volInt = Integer.parseInt(vol);
                } catch (NumberFormatException nfe) {
                    volInt = 0;
                }

                if (volInt <= 1) {
                    quantityInput.setText("1");
                    quantityInput.setSelection(1);
                } else {
                    quantityInput.setText(String.valueOf(volInt - 1));
                    quantityInput.setSelection(String.valueOf(volInt - 1).length());
                }
            }
        } else {
            if (vol.equals("")) {
                quantityInput.setText(goItem.TRADEUNIT);
                quantityInput.setSelection(goItem.TRADEUNIT.length());
            } else {
                int volInt = 0;

                try {
                    volInt = Integer.parseInt(vol);
                } catch (NumberFormatException nfe) {
                    volInt = 0;
                }

                if (volInt <= new BigDecimal(goItem.TRADEUNIT).intValue()) {
                    quantityInput.setText(goItem.TRADEUNIT);
                    quantityInput.setSelection(goItem.TRADEUNIT.length());
                } else {
                    if (!TextUtils.isEmpty(goItem.TRADEUNIT)) {
                        String remainderVol[] = MathUtility.divRemainder(vol, goItem.TRADEUNIT);

                        if (remainderVol[1].equals("0")) {
                            int tempVol = volInt;
                            volInt = tempVol - new BigDecimal(goItem.TRADEUNIT).intValue();
                            quantityInput.setText(String.valueOf(volInt));
                            quantityInput.setSelection(String.valueOf(volInt).length());
                        } else {
                            vol = MathUtility.mul(remainderVol[0], goItem.TRADEUNIT);
                            quantityInput.setText(vol);
                            quantityInput.setSelection(vol.length());
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies passed order data. Index 0 is the market code, 1 the item code, 2 the volume, 3 the
     * side, 4 the special account code, and a length over 5 triggers the CN currency lock. It ends
     * by querying the item code.
     */
    public void doData() {
        for (int i = 0; i < tpParameters.getMARK().length; ++i) {
            // Each MARK entry equal to the passed market sets the label, code and index. The query
            // below uses this market.
            if (tpParameters.getMARK()[i].equals(spareNames[0])) {
                marketButton.setText(marketNames[i]);
                marketCode = spareNames[0];
                marketIndex = i;
                AccountDialog.setGOMarketIndex(i);
            }
        }

        int len = spareNames == null ? 0 : spareNames.length;

        if (len > 1) {
            pendingItemCode = spareNames[1] != null ? spareNames[1] : "";
        }

        if (len > 2) {
            if (!TextUtils.isEmpty(spareNames[2])) {
                quantityInput.setText(spareNames[2]);
                quantityInput.setSelection(spareNames[2].length());
            }
        }

        if (len > 3) {
            if (accInfo.getTPProdID().equals("CAP")) {
                // Set only for that product ID with exactly four entries and a buy side.
                capBuyMode = (len == 4) && spareNames[3].equals("B");
            }

            if (TextUtils.isEmpty(spareNames[3])) {
                SetupDefBS("0");
            } else {
                if (spareNames[3].equals("B")) {
                    ((RadioButton) orderView.findViewById(R.id.g_rb_buy))
                        .setChecked(true);
                } else if (spareNames[3].equals("S")) {
                    ((RadioButton) orderView.findViewById(R.id.g_rb_sell))
                        .setChecked(true);
                } else SetupDefBS("0");
            }

            if (setup.getCustomizeThreeShowMode() == 2) {
                if (spareNames[3].equals("S")) {
                    currencySpinner.setEnabled(false);
                }
            }
            // Used entries are blanked, so repeated passes and the market watcher do not apply
            // them again.
            spareNames[3] = "";
        }

        if (len > 4) {
            if ((tpParameters.getCURRACC_SHOW() != null) &&
                (spareNames[4].length() > 0)) {
                SetCURRACC_StoreData(spareNames[4]);
            }

            spareNames[4] = "";
        }

        if (len > 5) {
            if ((setup.getCurrencySelectMode() == 0) &&
                (setup.isCNMarketCurrencyMUT()) && (isCNMark())) {
                orderView.findViewById(R.id.RB_CURRENCY_NT).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).setChecked(true);
            }
        }

        if (len > 1 && spareNames[1] != null) {
            stockInput.setText(spareNames[1]);
            stockInput.setSelection(spareNames[1].length());
            CheckStockData(spareNames[1]);
        }

        spareFlag0 = false;
        quantityInput.setSelection(quantityInput.getText().length());
    }

    /**
     * True when price times volume reaches the item's LIMIT. Example: 10.5 × 1000 = 10500 against
     * "10000" is true. An empty LIMIT means no limit.
     */
    protected boolean CheckLimit() {
        Double transdata = Double.parseDouble(tradeInfo.getPrice());
        Double vol = Double.parseDouble(tradeInfo.getVol());
        Double limit = transdata * vol;

        if (TextUtils.isEmpty(goItem.LIMIT)) {
            return false;
        }

        return limit >= Double.parseDouble(goItem.LIMIT);
    }

    /**
     * Resolves the market from the button, reads the typed code, and for HK with isTrimZero
     * normalizes it. Then it starts the query through message 0. The tag keeps the argument as
     * passed, not the normalized code.
     */
    @Override
    public void CheckStockData(String itemid) {
        if (userInfo == null) {
            showAlert(accInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            return;
        }

        int marketIndex = getMarketSelectedPosition();

        if (tpParameters.getMARK() != null) {
            marketCode = tpParameters.getMARK()[marketIndex];
        }

        String itemid2 = stockInput.getText().toString();

        if (itemid2.equals("")) {
            showAlert(accInfo.getMessage("GO_GITEM_W"));
        } else {
            // HK normalization strips the leading run of the tested character and left-pads
            // numeric codes shorter than five digits to five. Example: "700" becomes "00700".
            // Non-numeric codes stay stripped but unpadded.
            if (accInfo.isTrimZero && (tpParameters.getMARK() != null)) {
                if (isHKMark()) {
                    int index = 0;

                    for (int i = 0; i < itemid2.length(); i++) {
                        if (itemid2.charAt(i) == 48) {
                            index++;
                        } else {
                            break;
                        }
                    }

                    // a code made only of zeros is kept as typed
                    if (index >= itemid2.length()) {
                        index = 0;
                    }

                    itemid2 = itemid2.substring(index);

                    if (itemid2.length() < 5) {
                        try {
                            int tempInt = Integer.parseInt(itemid2);
                            String tempString = String.format("%05d", tempInt);
                            itemid2 = tempString;
                        } catch (NumberFormatException nfe) { }
                    }
                }
            }
            pendingItemCode = itemid2;
            uiHandler.sendEmptyMessage(0);
        }

        stockInput.setTag(itemid);
    }

    /**
     * Checks the order in a fixed sequence and stops at the first failure with an alert: item
     * loaded, code tagged, non-zero numeric price, volume of at least 1, unit multiple, currency
     * chosen, side chosen, AON minimum, and certificate presence.
     */
    protected boolean checkInput() {
        priceEditCache = priceInput;
        priceText = priceEditCache.getText().toString().trim();

        if (goItem == null) {
            showAlert(ACCInfo.getMessage("GO_NO_GITEM"));
            return false;
        }

        if (stockInput.getTag() == null) {
            showAlert(ACCInfo.getMessage("GO_GITEM_W"));
            return false;
        }

        String itemId = stockInput.getTag().toString();

        if (itemId == null || itemId.equals("")) {
            showAlert(ACCInfo.getMessage("GO_GITEM_W"));
            return false;
        }

        if (priceText.equals("") || priceText.matches("^[0]+(\\.[0]+)?$")) {
            showAlert(ACCInfo.getMessage("O_P_EMPTY"));
            return false;
        }

        // Only plain unsigned decimals pass, so negative or exponent forms are rejected here.
        if (!priceText.matches("^\\d+(\\.\\d+)?$")) {
            showAlert(ACCInfo.getMessage("FO_P_EMPTY"));
            return false;
        }

        if (!priceValidateAndToastMessage(priceText)) {
            return false;
        }

        String vol = quantityInput.getText().toString().trim();

        if (TextUtils.isEmpty(vol)) {
            showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        }

        int volInt = Integer.parseInt(vol);
        boolean passed = true;

        if (volInt < 1) {
            showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        }

        boolean ignoreCheckVolume = false;

        // Any failure in the ignore-volume lookup leaves the unit check on.
        try {
            ignoreCheckVolume = TradeImpl.order.isIgnoreCheckVolume(tpParameters.getMARK()[getMarketSelectedPosition()],
                ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).isChecked(),
                ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked(), stockItem);
        } catch (Exception e) {
        }

        // Applies only to integral units such as "100" or "100.00". Example: 250 % 100 = 50 is
        // rejected.
        if (!ignoreCheckVolume && !TextUtils.isEmpty(goItem.TRADEUNIT) && !goItem.TRADEUNIT.equals("0")
            && goItem.TRADEUNIT.matches("^\\d+(\\.[0]+)?$")
            && volInt % new BigDecimal(goItem.TRADEUNIT).intValue() > 0) {
            showAlert("委託數量需為" + goItem.TRADEUNIT + "的倍數");
            return false;
        }

        if (tpParameters.getTCURR_SHOW() != null && setup.getCustomizeThreeShowMode() == 1
            && currencyText1.getText().toString().equals("")) {
            showAlert(ACCInfo.getMessage("O_CURR_EMPTY"));
            return false;
        }

        if (setup.getCurrencySelectMode() == 0
            && ((RadioGroup) orderView.findViewById(R.id.go_SRG_currency)).getCheckedRadioButtonId() == -1) {
            showAlert(ACCInfo.getMessage("GO_NO_CURR"));
            return false;
        }

        if (!((RadioButton) orderView.findViewById(R.id.g_rb_buy)).isChecked()
            && !((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked()) {
            showAlert(ACCInfo.getMessage("請選擇買賣別!!"));
            return false;
        }

        if (setup.getCustomizeFourShowMode() == 1 && aonSelected
            && tpLibAdapter.TLHelper.getFinanceItem("AON_LIMIT") != null) {
            String aonLimit = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("AON_LIMIT"))[0];
            int limit;

            try {
                limit = Integer.parseInt(aonLimit);
            } catch (Exception e) {
                e.printStackTrace();
                limit = 0;
            }

            // A positive limit from the AON_LIMIT finance item sets the minimum volume for AON
            // orders; 0 or an unparsable limit disables the check.
            if (limit > 0 && Integer.parseInt(vol) < limit) {
                showAlert(accInfo.getMessage("GO_ORDER_AMOUNT_UNDER_AON_LIMIT", aonLimit));
                return false;
            }
        }

        // A missing certificate either starts the CA check through the login callback, when
        // REDIRECT_CAAPPLY is "Y", or offers the download dialog. Either way the result is false.
        if (userInfo.getSelectGCUserDetailInfo().isNeedCA()) {
            passed = CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), userInfo.getID());

            if (!passed) {
                String redirect = null;

                if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                    redirect = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
                }

                if (redirect != null && redirect.equals("Y")) {
                    TPLoginInfo info = new TPLoginInfo();
                    info.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                    info.TimeMargin = CommonUtility.getMargin();
                    info.PhoneModel = PhoneInfo.model;
                    info.PhoneIMEI = PhoneInfo.imei;

                    TPLibAdapter adapter = tpLibAdapter;
                    new TPLoginCallback(adapter.TLHelper, info, adapter.fingerTouchHelper).checkCAStatus();
                } else {
                    showDownloadCADialog();
                }
            }
        }

        return passed;
    }

    /**
     * Starts an order. The sending flag blocks concurrent orders and the market must be tradable.
     * If the inputs pass, it builds tradeInfo and the confirm header, then routes through the
     * limit dialog or Order_Comfirm. sending is reset on failed input; otherwise the later flow
     * resets it.
     */
    @Override
    @SuppressLint("InflateParams")
    public void doConfirm() {
        if (sending) {
            ToastUtility.showMessage(activity, accInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
            return;
        }

        if (!isTradable()) {
            showAlert(accInfo.getMessage("ERROR_SUBBROKERAGE_ORDER_REJECT"));
            return;
        }

        sending = true;

        if (checkInput()) {
            tradeInfo = buildTradeInfo(orderView);
            headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
            if (tradeInfo.getBS().trim().equals("B")) {
                headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
            } else if (tradeInfo.getBS().trim().equals("S")) {
                headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
            }
            ((TextView) headerView.findViewById(R.id.TV_Data))
                .setTextColor(Color.BLACK);

            // Currency mode 0 takes the checked radio label; spinner mode takes the selected
            // spinner label.
            if (setup.getCurrencySelectMode() == 0) {
                if (((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT))
                    .isChecked()) {
                    tradeInfo.setText_TCURR(((RadioButton) orderView
                        .findViewById(R.id.RB_CURRENCY_NT)).getText()
                        .toString());
                } else if (((RadioButton) orderView
                    .findViewById(R.id.RB_CURRENCY_MUT)).isChecked()) {
                    tradeInfo.setText_TCURR(((RadioButton) orderView
                        .findViewById(R.id.RB_CURRENCY_MUT))
                        .getText().toString());
                }
            } else if (setup.getCustomizeThreeShowMode() == 2) {
                String currency = ((Spinner) orderView
                    .findViewById(R.id.go_sp_curr)).getSelectedItem()
                    .toString();

                tradeInfo.setText_TCURR(currency);
            }

            String confirmString = getConfirmText();
            ((TextView) headerView.findViewById(R.id.TV_Data))
                .setText(confirmString);

            LinearLayout ll = (LinearLayout) headerView
                .findViewById(R.id.LinearLayout02);
            ((ViewGroup) ll.getParent()).removeView(ll);

            if (setup.isOrderLimit() && CheckLimit()) {
                ShowCurrLimit();
            } else {
                Order_Comfirm();
            }

            if (accInfo.needShowWarning_US()) {
                addWarning_US(headerView, marketLabel);
            }
        } else {
            sending = false;
        }
    }

    /**
     * Builds the confirm text in one of three styles, with deduction currencies in the default
     * style with the third mode 1. It adds AON/ANY and the GTC date when enabled. showAccountInfo
     * fills the header first.
     */
    protected String getConfirmText() {
        showAccountInfo(headerView);

        String tailString = null;
        String confirm = "市場：" + marketLabel + "\n";
        String head;

        if (tpParameters.getCURRACC_SHOW() != null) {
            confirm = confirm + "專戶別：" + accountTypeLabel + "\n";
        }

        if (setup.getConfirmViewStyle() == 1) {
            head = confirm + "代碼：" + tradeInfo.getText_Code() + "\n";
            head += "商品：" + tradeInfo.getText_Stock() + "\n";
            head += "買賣：" + tradeInfo.getText_BS() + "\n";
            head += "幣別：" + tradeInfo.getText_TCURR() + "\n";
            head += "數量：" + tradeInfo.getText_Vol() + "股\n";
            if (tradeInfo.getBS().trim().equals("B")) {
                tailString = head + "買價：" + tradeInfo.getText_Price();
            } else {
                tailString = head + "賣價：" + tradeInfo.getText_Price();
            }
        } else if (setup.getConfirmViewStyle() == 2) {
            head = "買賣：" + tradeInfo.getText_BS() + "\n";
            head += "市場：" + marketLabel + "\n";
            head += "股名：" + tradeInfo.getStockID() + " "
                + tradeInfo.getText_Stock() + "\n";
            head += "股數：" + tradeInfo.getText_Vol() + "股\n";
            head += "幣別：" + tradeInfo.getTCURR()
                + " " + tradeInfo.getText_TCURR() + "\n";
            if (tradeInfo.getBS().trim().equals("B")) {
                tailString = head + "買價："
                    + goItem.CURR + " " + tradeInfo.getText_Price();
            } else {
                tailString = head + "賣價："
                    + goItem.CURR + " " + tradeInfo.getText_Price();
            }
        } else {
            head = confirm + "代碼：" + tradeInfo.getText_Code() + "\n";
            head += "商品：" + tradeInfo.getText_Stock() + "\n";
            head += "買賣：" + tradeInfo.getText_BS() + "\n";
            head += "股數：" + tradeInfo.getText_Vol() + "股\n";

            if (setup.getCustomizeThreeShowMode() == 1) {
                StringBuilder appendReg = new StringBuilder();

                if ((!currencyText1.getText().toString().equals("--")) &&
                    (!currencyText1.getText().toString().equals(""))) {
                    appendReg.append("1.").append(currencyText1.getText().toString()).append(" ");
                }

                if ((!currencyText2.getText().toString().equals("--")) &&
                    (!currencyText2.getText().toString().equals(""))) {
                    appendReg.append("2.").append(currencyText2.getText().toString()).append(" ");
                }

                if ((!currencyText3.getText().toString().equals("--")) &&
                    (!currencyText3.getText().toString().equals(""))) {
                    appendReg.append("3.").append(currencyText3.getText().toString()).append(" ");
                }

                head += "扣款幣別：" + appendReg + "\n";
                if (tradeInfo.getBS().trim().equals("B")) {
                    tailString = head + "買價：" + tradeInfo.getText_Price();
                } else {
                    tailString = head + "賣價：" + tradeInfo.getText_Price();
                }
            } else {
                if (tradeInfo.getBS().trim().equals("B")) {
                    tailString = head + "買價：" + tradeInfo.getText_Price();
                } else {
                    tailString = head + "賣價：" + tradeInfo.getText_Price();
                }
            }
        }

        if (setup.getCustomizeFourShowMode() == 1) {
            if (aonEnabled) {
                tailString += "\n類別：" + (aonSelected ? "限定整筆成交(AON)" : "接受部分成交(ANY)");
                if ((tradeInfo.getGTC() != null) && (tradeInfo.getGTC().equals("Y"))) {
                    tailString += "\nGTC長效單截止日：" + tradeInfo.getGTCDATE();
                }
            }
        }

        return tailString;
    }

    /**
     * AON and GTC rows appear only for US markets with the fourth mode 1. A DO_NOT_NEED_AON value
     * of "Y" in the config hides AON but keeps GTC.
     */
    protected void checkAonAndGTC() {
        if ((setup.getCustomizeFourShowMode() == 1) && (isUSMark())) {
            orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_customize4_gtc).setVisibility(View.VISIBLE);
            TextView gtcDateTextView = (TextView) orderView.findViewById(R.id.go_tv_gtc_date);
            setDefaultGtcDate(gtcDateTextView);
            gtcDateTextView.setOnClickListener(gtcDateClick);

            String hide = CommonUtility.getConfigProperties(
                getActivity()).getProperty("DO_NOT_NEED_AON");
            boolean aon = TextUtils.isEmpty(hide) || !hide.equalsIgnoreCase("Y");

            if (aon) {
                setupAonView(true);
                aonEnabled = true;
            } else {
                setupAonView(false);
                aonEnabled = false;
            }
        } else {
            orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_customize4_gtc).setVisibility(View.GONE);
            aonEnabled = false;
        }
    }

    /**
     * Defaults to AON checked and keeps aonSelected in step with the group.
     */
    protected void setupAonView(boolean show) {
        if (show) {
            if (!orderView.findViewById(R.id.go_layout_customize4_aon).isShown()) {
                orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.VISIBLE);
            }

            RadioButton aonRadioButton = (RadioButton) orderView.findViewById(R.id.go_rb_aon);
            RadioButton anyRadioButton = (RadioButton) orderView.findViewById(R.id.go_rb_any);

            aonRadioButton.setText(accInfo.getMessage("GO_DELEGATE_TYPE_CNAME_AON"));
            anyRadioButton.setText(accInfo.getMessage("GO_DELEGATE_TYPE_CNAME_ANY"));

            aonRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            anyRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

            RadioGroup aonRadioGroup = (RadioGroup) orderView.findViewById(R.id.go_rg_aon);

            aonRadioGroup.check(R.id.go_rb_aon);
            aonRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    aonSelected = checkedId == R.id.go_rb_aon;
                }
            });
            aonSelected = (aonRadioGroup.getCheckedRadioButtonId() == R.id.go_rb_aon);
        } else {
            if (orderView.findViewById(R.id.go_layout_customize4_aon).isShown()) {
                orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the form into a new TradeInfo: market and account codes by index, code and name,
     * deduction currency per mode, side, price, volume, AON and GTC. It also updates marketLabel
     * and accountTypeLabel. It assumes checkInput passed.
     */
    protected TradeInfo buildTradeInfo(View orderView) {
        TradeInfo info = new TradeInfo();
        TPParameters parameters = TPParameters.getInstance();

        info.setText_Account(accountTitleView.getText().toString());

        if (parameters.getMARK_SHOW() != null) {
            String[] marks = parameters.getMARK();
            int selectedIndex = getMarketSelectedPosition();
            info.setMARK(marks[selectedIndex]);
            marketLabel = marketNames[selectedIndex];
        }

        if ((parameters.getCURRACC() != null)) {
            String[] ases = parameters.getCURRACC();
            int selectedIndex = getSpecialAccountSelectedPosition();

            info.setCURRACC(ases[selectedIndex]);
            accountTypeLabel = accountTypeNames[selectedIndex];
        }

        info.setText_Code(stockInput.getText().toString());
        info.setText_Stock(stockInput.getText().toString() + " " + itemNameText.getText().toString());
        info.setStockID(stockInput.getTag().toString());

        if (tpParameters.getTCURR_SHOW() != null && setup.getCustomizeThreeShowMode() == 1) {
            // Currencies are joined with "@", skipping unset slots. Example: HKD, USD and "--"
            // give "HKD@USD".
            StringBuilder sb = new StringBuilder(currencyText1.getText().toString());
            String currency2 = currencyText2.getText().toString();

            if (!currency2.equals("--") && !currency2.equals("")) {
                sb.append("@");
                sb.append(currency2);
            }

            String currency3 = currencyText3.getText().toString();

            if (!currency3.equals("--") && !currency3.equals("")) {
                sb.append("@");
                sb.append(currency3);
            }

            sb.toString();

            info.setTCURR(sb.toString());
        } else if (setup.getCurrencySelectMode() == 0) {
            int selectedIndex = ((RadioGroup) orderView.findViewById(R.id.go_SRG_currency)).
                getCheckedRadioButtonId() == R.id.RB_CURRENCY_MUT ? 1 : 0;

            String[] currMap = tpParameters.getTCURR_SHOW();
            info.setTCURR(tpParameters.getTCURR().get(currMap[selectedIndex]));
        } else if (setup.getCustomizeThreeShowMode() == 2) {
            int selectedIndex = ((Spinner) orderView.findViewById(R.id.go_sp_curr)).getSelectedItemPosition();

            info.setTCURR(goItem.CURRID_USED[selectedIndex]);
        }

        if (((RadioButton) orderView.findViewById(R.id.g_rb_buy)).isChecked()) {
            info.setBS("B");
            info.setText_BS(((RadioButton) orderView.findViewById(R.id.g_rb_buy)).getText().toString());
        } else {
            info.setBS("S");
            info.setText_BS(((RadioButton) orderView.findViewById(R.id.g_rb_sell)).getText().toString());
        }

        // Parsing as a double normalizes the price text. Example: "10" is stored as "10.0".
        info.setText_Price(String.valueOf(Double.parseDouble(priceInput.getText().toString().trim())));
        info.setPrice(String.valueOf(Double.parseDouble(priceInput.getText().toString().trim())));
        info.setText_Vol(String.valueOf(Integer.parseInt(quantityInput.getText().toString().trim())));

        if (setup.isTypeAON()) {
            if (orderView.findViewById(R.id.go_rg_aon) != null) {
                RadioGroup aonRadioGroup = (RadioGroup) orderView.findViewById(R.id.go_rg_aon);
                int checkedId = aonRadioGroup.getCheckedRadioButtonId();

                if (checkedId == R.id.go_rb_aon) {
                    info.setAON("Y");
                } else if (checkedId == R.id.go_rb_any) {
                    info.setAON("N");
                } else {
                    info.setAON("");
                }
            }
        }
        if (setup.getCustomizeFourShowMode() == 1) {
            boolean isGtc = ((CheckBox) orderView.findViewById(R.id.go_cb_gtc)).isChecked();

            if (isGtc) {
                info.setGTC("Y");
                String gtcDate = ((TextView) orderView.findViewById(R.id.go_tv_gtc_date)).getText().toString();

                // Slashes are removed, so a yyyy/MM/dd label is sent as yyyyMMdd.
                if (!TextUtils.isEmpty(gtcDate)) gtcDate = gtcDate.replaceAll("/", "");

                info.setGTCDATE(gtcDate);
            } else if (!((CheckBox) orderView.findViewById(R.id.go_cb_gtc)).isChecked()) {
                info.setGTC("N");
                info.setGTCDATE("");
            } else {
                info.setGTC("");
                info.setGTCDATE("");
            }
        }

        info.setUnit(goItem.TRADEUNIT);

        info.setVol(quantityInput.getText().toString().trim());
        return info;
    }

    @Override
    public int getAccountType() {
        return 2;
    }

    /**
     * Attaches the side listener, which SetupDefBS briefly detaches when clearing.
     */
    protected void bindBsRadioGroup() {
        bsRadioGroup = (RadioGroup) orderView.findViewById(R.id.go_SRG_BS);
        bsRadioGroup.setOnCheckedChangeListener
            (bsChangeListener);
    }

    /**
     * Empty here; it is called after item data and order-box default prices are applied.
     */
    protected void refreshOrderView() {
    }

    /**
     * Returns false here, so stockSearchClick always goes on to search or open the query page.
     */
    protected boolean isCancelOrder2() {
        return false;
    }
}
