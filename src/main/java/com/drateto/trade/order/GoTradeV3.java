/*
 * Order-entry screen for overseas-market orders: the user picks a market, types an item id, sets
 * side, price and quantity, and sends a signed order telegram. Item searches, quote requests and
 * order sends all go out through PublishTelegram with this object as the callback. callback()
 * turns each reply into a stk_handler message, so the view updates run on the handler's thread.
 * The fields currentItem (the searched item), stockItem (its quote) and spareNames (order data
 * handed in from outside) are shared by most methods and are cleared together by clearViewData.
 * The order path is doConfirm, then checkInput, buildTradeInfo, Order_Comfirm, SendOrder,
 * RunSignData and SendTPCommand, with the sending and confirming flags stopping a second order
 * while one is in flight.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.drateto.trade.account.TPParse;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.setup.DateUtility;
import com.drateto.trade.setup.GO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IGoPrice;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("deprecation")
public class GoTradeV3 extends BaseTrade implements ICallback, IStockEditText {

    /**
     * Message codes for stk_handler. callback() posts these instead of touching views itself, so
     * the switch in handleMessage is where every reply ends up on screen.
     */
    private static final int HANDLE_SEARCH_ITEM = 0; // 查商品
    private static final int HANDLE_SET_ITEM_VIEW = 1; // 送出電文->更新商品資料
    private static final int HANDLE_SHOW_DRATETO_QUOTE = 2; // 送出電文->更新Mitake報價資料
    private static final int HANDLE_CLEAR_DATA = 3; // 清除資料
    private static final int HANDLER_UPDATE_PUSH = 5;
    private static final int HANDLER_GOTO_ACCOUNT = 6;
    private static final int HANDLER_GO_SPREADSHEET = 7;

    /**
     * Indexes into spareNames, the order data that arrives through the GODATA argument,
     * setGoOrderData or onTickRow. onTickRow builds an array of DATA_PRICE + 1 = 8 slots, so every
     * index up to DATA_PRICE exists in that case; other sources are length-checked before the
     * higher slots are read.
     */
    private static final int DATA_MARKET_ID = 0;
    private static final int DATA_STOCKID = 1;
    private static final int DATA_VOL = 2;
    private static final int DATA_BS = 3;
    private static final int DATA_CURR_ACC = 4;
    private static final int DATA_CURR = 5;
    private static final int DATA_PRICE = 7;

    /**
     * Set only when go.isPriceView() is true in initCustomizedView. Every use checks for null, and
     * setPrice then falls back to the TV_Deal, TV_Buy and TV_Sell text views.
     */
    private IGoPrice priceView = null;
    protected PriceDetailView priceDetailView = null;
    /**
     * Item from the last W6600 reply. It is null until a search succeeds and is set back to null
     * by clearViewData, so the tick, unit and estimate helpers that read it run only after
     * HANDLE_SET_ITEM_VIEW or behind a null check.
     */
    protected GOItem currentItem;

    private GO_Setup go;
    /**
     * idCode is the id last sent for search; searchStockEvent and onBackgroundTap compare against
     * it to avoid searching the same id twice. MARKET is the market code put into the search
     * telegram and matched by isHKMark, isUSMark and isCNMark.
     */
    private String idCode = "", MARKET = "HK";
    /**
     * Default labels, replaced in setMarket by TPParameters.getMARK_SHOW(). A label's position is
     * also the index used into getMARK() for the market code.
     */
    private String[] market_list = new String[]{"香港股市", "美國股市"};
    private String[] curracc_list = new String[]{"台幣專戶", "外幣專戶"};
    /**
     * curr_list points at one of the two lists below. They hold the same codes, but each puts its
     * own market's home currency first, and initCurrShow uses element 0 as the default first
     * charge currency.
     */
    private String[] curr_list = new String[]{"HKD", "NTD", "USD", "JPY", "SGD", "EUR", "AUD"};
    private String[] curr_list_HK = new String[]{"HKD", "NTD", "USD", "JPY", "SGD", "EUR", "AUD"};
    private String[] curr_list_US = new String[]{"USD", "NTD", "HKD", "JPY", "SGD", "EUR", "AUD"};
    private String exname = "", currname = "";
    /**
     * It is reset to false each time the currency dialog opens because attaching an adapter makes
     * the Spinner report position 0 once on its own.
     */
    private boolean accpet = false;    // 略過幣別選單第一次觸發的選取
    /**
     * Only doData sets this to true, for product id "CAP" with exactly four order-data entries and
     * a buy side. checkMARKLIST loads the saved currency list when there is no order data or when
     * this flag is set.
     */
    private boolean SaveCurr = false;    // 存了幣別
    private Button marketSpinner = null;
    private Button accountSpinner = null;
    private TextView TV_YClose = null,
            TV_YCloseDate = null,
            TV_NowPrice = null,
            TV_Deal = null,
            TV_Buy = null,
            TV_Sell = null;

    private ImageButton orderPriceDecreaseButton = null,
            orderPriceIncreaseButton = null,
            orderVolDecreaseButton = null,
            orderVolIncreaseButton = null;

    private TextView orderPriceIntervalTextView = null, orderVolIntervalTextView = null;

    private TextView CURR1_SHOW, CURR2_SHOW, CURR3_SHOW,
            TV_ESTIMATED1, TV_ESTIMATED2;
    private EditText ETC1, ETC2, ETC3;
    private Spinner SP_CURR_ESTIMATED;
    private RadioGroup RG_BS;
    private Button find_balance, find_in_stock;
    /**
     * Starting values that setValues shows in the two interval labels. The price label is later
     * overwritten with the item's tick by setupMinTick and the price buttons.
     */
    int volInterval = 1;
    double priceInterval = 0.001;

    private DratetoTextView tv_item_name;
    boolean bestFiveEnabled;
    /**
     * The accepted GTC expiry date. onCreate sets it to now; the date picker opens on it and falls
     * back to it when a choice is rejected.
     */
    private Calendar gtcCalendar;

    protected ImageView changeButton;
    /**
     * Price and quantity restored from saved state in onCreate. setSaveDataView writes them back
     * after the quote arrives, so they win over the price worked out from the quote.
     */
    private String savePrice = "", saveVol = "";
    /**
     * isAON follows the AON radio group. enableAONMode is true only while checkAonAndGTC shows the
     * AON layout, and getConfirmText adds the AON line only in that case.
     */
    private boolean isAON;
    private boolean enableAONMode = false;
    /**
     * The item code last registered for push, kept so stopPush can deregister the same code.
     */
    private String pushIdCode;

    /**
     * The last search telegram sent. saveCommand copies it into staticLastCommand, and setMarket
     * re-sends that copy when the screen is built again.
     */
    private String lastCommand = "";
    private String[] accountItemStrings;

    protected StockEditText stockIdInput;

    private int viewBestFiveHeigh = -1;

    /**
     * Passed to changeAccountsDetail by the balance and holdings buttons. clearView posts a clear
     * through the handler. saveCommand stores the last search and the market position in static
     * fields, which setMarket reads on the next creation to restore the market and repeat the
     * search.
     */
    private TradeUtility.ExtraActionInterface mExtraActionInterface = new TradeUtility.ExtraActionInterface() {
        @Override
        public void clearView() {
            stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
        }

        @Override
        public void saveCommand() {
            staticLastCommand = lastCommand;
            staticLastMarket = getMarketSelectedPosition();
        }
    };

    /**
     * Set in onCreate when state is restored. setMarket then keeps the restored marketIndex
     * instead of taking AccountDialog.GO_MARKET_INDEX.
     */
    private boolean isSave = false;

    /**
     * Both popups are built in setMarket and sized to their buttons in onActivityCreated;
     * onDestroy dismisses them.
     */
    private PopupWindow PopupWindowForMarketList;
    private PopupWindow PopupWindowForSpecialAccount;

    /**
     * Position in market_list, saved as POSITION. When it is 1 and CommonInfo.USType is "0", the
     * price view layout is hidden.
     */
    protected int marketIndex = 0;
    /**
     * Set when onCreateView takes the static orderData. setupMinTradeUnit then scales the passed
     * volume with adjustUnitForOrderBox once and clears the flag.
     */
    private boolean isQRYSTKCallBack = false;
    /**
     * Static, so these outlive this instance. staticLastCommand and staticLastMarket are written
     * by saveCommand and consumed and reset by setMarket. orderData is written by setGoOrderData
     * and consumed and set to null in onCreateView.
     */
    private static String staticLastCommand = "";
    private static int staticLastMarket = -1;
    private static String[] orderData;

    public GoTradeV3() {
    }

    @SuppressLint("HandlerLeak")
    private Handler stk_handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_SEARCH_ITEM:
                    // Push for the previous item is stopped before the new search, so updates for
                    // the old code no longer reach stockItem.
                    if (bestFiveEnabled) stopPush();
                    getGOItemData(idCode);
                    break;
                // The item arrived in callback(); setItemView fills the views from currentItem and
                // may send the quote request.
                case HANDLE_SET_ITEM_VIEW:
                    setItemView();
                    // Without a Drateto quote id no quote request follows, so the progress dialog
                    // closes here. Otherwise it closes when the quote arrives.
                    if (TextUtils.isEmpty(currentItem.dratetoQuoteID)) {
                        stopProgressDialog();
                    }
                    break;
                case HANDLE_SHOW_DRATETO_QUOTE:
                    // Quote arrived. setPrice fills the price input first, then setSaveDataView
                    // lets restored price and quantity override it, then the best-five view and
                    // push start.
                    if (stockItem != null) {
                        setPrice(stockItem, false);
                        setSaveDataView();
                        if (bestFiveEnabled) {
                            setBestFiveData();
                            sendPush(stockItem);
                            orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.VISIBLE);
                            priceDetailView.settingUpData(stockItem, null);

                        }

                    /*
                    设置Tick
                     */
                        String marketId = currentItem.MARKET;
                        // The item's tick string is registered under the quote's market type when
                        // TPParameters knows that type, and under the item's own MARKET otherwise.
                        if (stockItem != null && tpParameters.hasMark(stockItem.marketType)) {
                            marketId = stockItem.marketType;
                        }

                        TickInfoUtil.getInstance().addGOTickInfo(marketId, currentItem.tickStr);
                        SetupPrePrice();
                    /*
                        昨收与现价
                     */

                        LinearLayout layout = (LinearLayout) orderView.findViewById(R.id.go_layout_nowprice2);
                        // The now-price block is filled only when visible. TV_YClose and
                        // TV_NowPrice are pointed at this block's views here, replacing the views
                        // chosen in initCustomizedView.
                        if (layout.getVisibility() == View.VISIBLE) {
                            TV_YClose = (TextView) layout.findViewById(R.id.go_nowprice2_TV_YCLOSE);
                            TV_NowPrice = (TextView) layout.findViewById(R.id.go_nowprice2_TV_NOWPRICE);
                            TV_YClose.setText(stockItem.yClose);
                            if (!TextUtils.isEmpty(currentItem.PRICE)) {
                                TV_NowPrice.setText(tradeUtility.formatPriceRoundFloor(4, currentItem.PRICE));
                            } else {
                                TV_NowPrice.setText("--");
                            }
                        }
                    }
                    // Runs even when stockItem is null, so the dialog opened by getStkData always
                    // closes.
                    stopProgressDialog();
                    break;
                case HANDLE_CLEAR_DATA:
                    // Full reset. The best-five and detail views get an empty item so they stop
                    // showing the previous quote.
                    clearViewData();
                    clearflag();
                    if(bestFiveEnabled){
                        if(bestFiveView != null) {
                            bestFiveView.setItemData(new STKItem());
                            bestFiveView.invalidate();
                        }
                        if(priceDetailView != null)
                    	priceDetailView.clearUpData();
                    }
                    break;
                case HANDLER_UPDATE_PUSH:
                    setBestFiveData();
                    // isUpdate is true, so a push refreshes the quote views without overwriting
                    // the price the user typed.
                    setPrice(stockItem, true);
                    orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.VISIBLE);
                    priceDetailView.settingUpData(stockItem, null);
                    break;
                case HANDLER_GOTO_ACCOUNT:
                    // Posted by callback() when an error reply contains "無法取得"; it opens the item
                    // search page.
                    goToSearch();
                    break;
                case HANDLER_GO_SPREADSHEET:
                    // Shows the text between the first "|>0" and the last "|>". For "AB|>0hello|>"
                    // the start is 2 + 3 = 5 and the end is 10, giving "hello". Without the marker
                    // the whole reply is shown.
                    String result = (String) msg.obj;
                    if (result.indexOf("|>0") != -1 && result.indexOf("|>") != -1) {
                        result = result.substring(result.indexOf("|>0") + 3, result.lastIndexOf("|>"));
                    }
                    TextView tv_spreadsheet = (TextView) orderView.findViewById(R.id.tv_spreadsheet);
                    tv_spreadsheet.setText(result);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Attached to the deal, bid and ask views by setupPriceTextAndColor. A tap copies that price
     * into the price input, except for empty or "--" text.
     */
    private OnClickListener price_touch = new OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView priceView = (TextView) v;
            String stock_price = priceView.getText().toString().trim();
            if (!stock_price.equals("") && !stock_price.equals("--")) {
                priceInput.setText(stock_price);
            }
        }
    };

    /**
     * Changing the estimate currency recomputes the estimated amount.
     */
    private OnItemSelectedListener listenr_estimated = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            SetupEstimatedText();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Watches the price input: the estimate is recomputed after each change.
     */
    private TextWatcher tw1 = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            SetupEstimatedText();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            SetupPrePrice();
        }
    };

    /**
     * Watches the quantity input, so the estimate follows quantity changes too.
     */
    private TextWatcher tw2 = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) {
            SetupEstimatedText();
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }
    };

    /**
     * Side selection. Both buttons are first given the same text colour, then the chosen side is
     * set to white and the page background follows the side. The preamount block is shown only for
     * buys, and only when GO_Setup enables it.
     */
    private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int checkedId) {

            // Focus leaves the item input so a pending id edit does not stay in focus while the
            // side changes.
            stockIdInput.clearFocus();

            // reset text color
            ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setTextColor(-6050126);
            ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setTextColor(-6050126);

            if (checkedId == R.id.g_rb_buy) {
                // order view change color
                orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));

                ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
                ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setTextColor(Color.WHITE);

                if (go.isShowPreamount()) {
                    orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
                    SetupEstimatedText();
                }
            } else if (checkedId == R.id.g_rb_sell) {
                // order view change color
                orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));

                ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
                ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setTextColor(Color.WHITE);

                if (go.isShowPreamount()) {
                    orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
                }
            } else if (checkedId == -1) {
                ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(false);

                // order view change color
                orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));

                if (go.isShowPreamount()) {
                    orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
                }

            }
        }
    };

    /**
     * Both price listeners just call the same step methods used by the price buttons.
     */
    private OnClickListener btn_price_add = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            buttonEventPriceAdd();
        }
    };

    private OnClickListener btn_price_dec = new OnClickListener() {
        @Override
        public void onClick(View v) {
            buttonEventPriceDec();
        }
    };

    @SuppressLint("InflateParams")
    private OnClickListener btn_setup_curr = new OnClickListener() {
        @Override
        public void onClick(View v) {
            accpet = false;
            View view = LayoutInflater.from(activity).inflate(R.layout.order_go_setupcurr, null);
            Spinner SPcurr = (Spinner) view.findViewById(R.id.SP_CURR);
            // The list follows the market so its home currency is listed first.
            if (isUSMark()) {
                curr_list = curr_list_US;
            } else {
                curr_list = curr_list_HK;
            }
            SPcurr.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, curr_list));
            SPcurr.setFocusable(false);
            SPcurr.setOnItemSelectedListener(listenr_curr_select);

            ETC1 = (EditText) view.findViewById(R.id.ET_CURR1);
            if (!CURR1_SHOW.getText().toString().equals("--")) {
                ETC1.setText(CURR1_SHOW.getText().toString());
            }
            ETC2 = (EditText) view.findViewById(R.id.ET_CURR2);
            if (!CURR2_SHOW.getText().toString().equals("--")) {
                ETC2.setText(CURR2_SHOW.getText().toString());
            } else {
                ETC2.setText("");
            }
            ETC3 = (EditText) view.findViewById(R.id.ET_CURR3);
            if (!CURR3_SHOW.getText().toString().equals("--")) {
                ETC3.setText(CURR3_SHOW.getText().toString());
            } else {
                ETC3.setText("");
            }

            // Clears rank 1 and moves the others up. For HKD, USD, JPY the result is USD, JPY,
            // empty. With rank 2 empty, rank 3 moves straight to rank 1.
            view.findViewById(R.id.B_CURR1).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ETC1.setText("");
                    if (!ETC2.getText().toString().equals("")) {
                        ETC1.setText(ETC2.getText().toString());
                        ETC2.setText("");
                        if (!ETC3.getText().toString().equals("")) {
                            ETC2.setText(ETC3.getText().toString());
                            ETC3.setText("");
                        }
                    } else {
                        if (!ETC3.getText().toString().equals("")) {
                            ETC1.setText(ETC3.getText().toString());
                            ETC3.setText("");
                        }
                    }
                }

            });

            // Clears rank 2 and moves rank 3 into it; rank 3 always ends empty.
            view.findViewById(R.id.B_CURR2).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ETC2.setText("");
                    if (!ETC3.getText().toString().equals("")) {
                        ETC2.setText(ETC3.getText().toString());
                    }
                    ETC3.setText("");
                }

            });

            view.findViewById(R.id.B_CURR3).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ETC3.setText("");
                }

            });

            new AlertDialog.Builder(activity)
                    .setTitle(ACCInfo.getMessage("ORDER_GO_SETUPCURR_TITLE"))
                    .setView(view)
                    .setPositiveButton("關　閉", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rank 1 is written only when not empty, so the first charge currency
                            // is never cleared here. Ranks 2 and 3 are written even when empty,
                            // and the later checks treat "" the same as "--".
                            if (ETC1.getText().toString().length() > 0) {
                                setChargeCurrency(0, ETC1.getText().toString());
                            }

                            setChargeCurrency(1, ETC2.getText().toString());
                            setChargeCurrency(2, ETC3.getText().toString());

                            dialog.dismiss();
                        }
                    }).show();

        }

    };

    /**
     * Fills the first empty rank with the picked currency. The call that comes from attaching the
     * adapter is skipped through accpet. A currency already in a higher rank is refused with an
     * alert, and when all three ranks are full the pick is ignored. For example, with HKD in rank
     * 1, picking HKD alerts and picking USD fills rank 2.
     */
    private OnItemSelectedListener listenr_curr_select = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (accpet) {
                if (ETC1.getText().toString().length() == 0) {
                    ETC1.setText(curr_list[arg2]);
                } else {
                    if (ETC2.getText().toString().length() == 0) {
                        if (curr_list[arg2].equals(ETC1.getText().toString())) {
                            showAlert(ACCInfo.getMessage("GO_CURRSET_ERROR"));
                        } else {
                            ETC2.setText(curr_list[arg2]);
                        }
                    } else {
                        if (ETC3.getText().toString().length() == 0) {
                            if (curr_list[arg2].equals(ETC1.getText().toString())) {
                                showAlert(ACCInfo.getMessage("GO_CURRSET_ERROR"));
                            } else if (curr_list[arg2].equals(ETC2.getText().toString())) {
                                showAlert(ACCInfo.getMessage("GO_CURRSET_ERROR"));
                            } else {
                                ETC3.setText(curr_list[arg2]);
                            }
                        }
                    }
                }
            } else {
                accpet = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * GTC date picker. A pick is accepted only if it is not before today and, when an expiry month
     * count is configured, not after the limit date DateUtility.after gives for it. An accepted
     * pick is shown and stored in gtcCalendar; a rejected one shows a toast and leaves the
     * previous date.
     */
    private View.OnClickListener listen_gtc_date = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int expiryMonth = getDefaultExpiryMonth();
            // onCreate already sets gtcCalendar, so this default is used only if it is still null.
            if (gtcCalendar == null)
                setDefaultCalendar(expiryMonth);
            int year = gtcCalendar.get(Calendar.YEAR);
            int monthOfYear = gtcCalendar.get(Calendar.MONTH);
            int dayOfMonth = gtcCalendar.get(Calendar.DAY_OF_MONTH);
            DratetoCustomDatePickerDialog drateto = new DratetoCustomDatePickerDialog(getActivity(), new DratetoCustomDatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(CustomDatePicker customDatePicker, int year, int monthOfYear, int dayOfMonth) {
                    TextView textView = ((TextView) orderView.findViewById(R.id.go_tv_gtc_date));
                    SimpleDateFormat dFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
                    boolean isOverYear = false;
                    boolean isBeforeToday = false;
                    Calendar temp = Calendar.getInstance();
                    temp.set(Calendar.YEAR, year);
                    temp.set(Calendar.MONTH, monthOfYear);
                    temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // Today is cut to midnight while the picked date keeps the current time of
                    // day, so picking today is never counted as before today.
                    Calendar today = Calendar.getInstance();
                    today.set(Calendar.HOUR_OF_DAY, 0);
                    today.set(Calendar.MINUTE, 0);
                    today.set(Calendar.SECOND, 0);
                    today.set(Calendar.MILLISECOND, 0);
                    Date limitDate = null;
                    if (expiryMonth > 0) {
                        limitDate = DateUtility.after(expiryMonth);
                    }
                    Date nowDate = today.getTime();
                    Date selectDate = temp.getTime();

                    if (limitDate != null) {
                        if (selectDate.after(limitDate)) {
                            isOverYear = true;
                        }
                    }

                    if (nowDate.after(selectDate)) {
                        isBeforeToday = true;
                    }

                    if (!isOverYear && !isBeforeToday) {
                        textView.setText(dFormat.format(temp.getTime()));
                        gtcCalendar = temp;
                    } else {
                        if (isOverYear) {
                            // The toast shows the limit in days as months times 30, so 6 months
                            // shows 180.
                            String limitMsg = String.valueOf(expiryMonth * 30);
                            showToast(accInfo.getMessage("GO_GTC_DATE_LIMIT_MSG", limitMsg));
                        } else {
                            showToast(ACCInfo.getMessage("GO_GTC_DATE_ERROR"));
                        }
                        // A rejected pick puts back the text of the last accepted date.
                        textView.setText(dFormat.format(gtcCalendar.getTime()));
                    }
                }
            }, year, monthOfYear, dayOfMonth);
            drateto.show();
        }
    };

    /**
     * Mirror of the three charge currency ranks, keyed 0 to 2 and written only through
     * setChargeCurrency.
     */
    private SparseArray<String> currencyChargeMap = new SparseArray<>();

    private OnClickListener btn_option = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            CommonUtility.hiddenKeyboard(activity, v);

            String stockId = stockIdInput.getText().toString();
            if (TextUtils.isEmpty(stockId)) {
                UserGroup userGroup = UserGroup.getInstance();
                userGroup.getMapUserInfo().setSelectDetailInfo(
                        2, userGroup.getMapUserInfo().getSelectGCUserDetailInfo());
                tradeUtility.changeAccountsDetail(activity,
                        "@QRYGSTK", functionHost, 2, marketIndex);
            } else {
                CheckStockData(stockId);
            }
        }
    };

    /**
     * Opens the balance query whose telegram code comes from GO_Setup. The extra action interface
     * lets that page clear this view and save the last search.
     */
    private OnClickListener btn_balance = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            CommonUtility.hiddenKeyboard(activity, v);
            String ms_idbalance = go.getBalanceCode();
            UserGroup userGroup = UserGroup.getInstance();
            userGroup.getMapUserInfo().setSelectDetailInfo(
                    2, userGroup.getMapUserInfo().getSelectGCUserDetailInfo());
            tradeUtility.changeAccountsDetail(activity,
                    ms_idbalance, functionHost, 2, mExtraActionInterface, marketIndex);
        }
    };

    /**
     * The same flow as the balance button, using the holdings code from GO_Setup.
     */
    private OnClickListener btn_stock = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            CommonUtility.hiddenKeyboard(activity, v);
            String ms_idinstock = go.getInStockCode();
            UserGroup userGroup = UserGroup.getInstance();
            userGroup.getMapUserInfo().setSelectDetailInfo(
                    2, userGroup.getMapUserInfo().getSelectGCUserDetailInfo());
            tradeUtility.changeAccountsDetail(activity,
                    ms_idinstock, functionHost, 2, mExtraActionInterface, marketIndex);
        }
    };

    /**
     * Attached to priceView. Unlike price_touch, it copies the tapped text as it is, without
     * filtering empty or "--".
     */
    private OnClickListener price_order = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView price = (TextView) v;
            String stock_price = price.getText().toString();
            priceInput.setText(stock_price);
        }
    };

    /**
     * Applies the order box default volume, and only when the order box enables it. For HK the
     * value is multiplied by the default volume: val "100" with default "2" gives 200, and an
     * empty default counts as 1. Other markets take the default volume directly. A value that
     * cannot be parsed counts as 1.
     */
    private void adjustUnitForOrderBox(String val) {
        if (orderSetupEnabled && orderBox.isEnableGoDefaultVol()) {
            int v = 1;
            try {
                v = Integer.parseInt(val);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isHKMark()) {
                int unit = !TextUtils.isEmpty(orderBox.getGODefaultVol()) ?
                    Integer.parseInt(orderBox.getGODefaultVol()) : 1;
                quantityInput.setText(String.valueOf(v * unit));
            } else {
                quantityInput.setText(orderBox.getGODefaultVol());
            }
        }
    }

    /**
     * True when the current market has real-time quotes switched on in CommonInfo; this decides
     * whether the best-five view is shown.
     */
    private boolean isBestBisAskEnable() {
        if ((isHKMark() && CommonInfo.isHKSTKRealTime()) || (isUSMark() && CommonInfo
            .isUSSTKRealTime()) || (isCNMark() && CommonInfo.isCNSTKRealTime())) {
            return true;
        }
        return false;
    }

    /**
     * Takes the first non-empty market code of "11", "12" and "13" in that order and compares only
     * that one with MARKET. When "11" is set, "12" and "13" are never compared.
     */
    private boolean isUSMark() {

        String marketCode = TPParameters.getInstance().getMarkCode("11");
        if (TextUtils.isEmpty(marketCode)) {
            marketCode = TPParameters.getInstance().getMarkCode("12");
        }
        if (TextUtils.isEmpty(marketCode)) {
            marketCode = TPParameters.getInstance().getMarkCode("13");
        }

        if (marketCode == null) {
            return false;
        }

        return this.MARKET.equals(marketCode);
    }

    /**
     * HK is a single code, "09"; with no code configured the answer is false.
     */
    private boolean isHKMark() {

        String marketCode = TPParameters.getInstance().getMarkCode("09");
        if (TextUtils.isEmpty(marketCode)) {
            return false;
        }

        return this.MARKET.equals(marketCode);
    }

    /**
     * Code "07" is kept when it equals MARKET; otherwise code "08" is compared. So MARKET equal to
     * either code gives true.
     */
    private boolean isCNMark() {
        String marketCode = TPParameters.getInstance().getMarkCode("07");
        if (TextUtils.isEmpty(marketCode) || !this.MARKET.equals(marketCode)) {
            marketCode = TPParameters.getInstance().getMarkCode("08");
        }
        if (marketCode == null) {
            return false;
        }

        return this.MARKET.equals(marketCode);
    }

    /**
     * Resets the form to an empty state. The side goes back to the order box default when enabled,
     * and the quantity to the default volume or empty. The push observer is removed, but the
     * server registration is only undone by stopPush. setValues then reapplies the customization
     * visibility.
     */
    private void clearViewData() {
        Logger.debug("clearViewData");
        if (orderSetupEnabled && orderBox.isEnableDefaultBS()) {
            SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
        }
        String ev = "";
        if (orderSetupEnabled && orderBox.isEnableGoDefaultVol()) {
            ev = orderBox.getGODefaultVol();
        }

        TV_YClose.setText("--");
        TV_YClose.setTextColor(Color.WHITE);

        if (TV_YCloseDate != null) {
            TV_YCloseDate.setText("----");
            TV_YCloseDate.setTextColor(Color.WHITE);
        }

        if (TV_NowPrice != null) {
            TV_NowPrice.setText("--");
        }
        if (TV_Buy != null) {
            TV_Buy.setText("--");
            TV_Buy.setTextColor(Color.WHITE);
        }
        if (TV_Sell != null) {
            TV_Sell.setText("--");
            TV_Sell.setTextColor(Color.WHITE);
        }
        if (TV_Deal != null) {
            TV_Deal.setText("--");
            TV_Deal.setTextColor(Color.WHITE);
        }

        stockIdInput.setText("");
        idCode = "";
        tv_item_name.setText("");
        tv_item_name.postInvalidate();
        priceInput.setText("");
        quantityInput.setText(ev);

        if(bestFiveView != null) {
            bestFiveView.setItemData(new STKItem());
            bestFiveView.invalidate();
        }

        if (bestFiveEnabled) {
            if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
                NetworkManager.getInstance().removeObserver(telegramObserver);
            }
        }
        // Both items become null, and the later handlers and button methods check for this.
        stockItem = null;
        currentItem = null;
        if (priceView != null) {
            priceView.clearUpData();
        }
        setValues();
        ((TextView) orderView.findViewById(R.id.tv_spreadsheet)).setText("");

    }

    /**
     * Market list popup. Each row is rebuilt on every getView call. The row whose label equals the
     * button text is highlighted. A tap sets the button text, which also fires the TextWatcher set
     * in setMarket.
     */
    private void createMarketPopupWindow() {
        View view = LayoutInflater.from(activity).inflate(R.layout.market_pop_window, null);
        PopupWindowForMarketList = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        PopupWindowForMarketList.setOutsideTouchable(true);
        PopupWindowForMarketList.setBackgroundDrawable(new ColorDrawable(getContext()
            .getResources().getColor(android.R.color.transparent)));

        ListView viewList = (ListView) view.findViewById(R.id.listView1);
        viewList.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return market_list.length;
            }

            @Override
            public Object getItem(int arg0) {
                return null;
            }

            @Override
            public long getItemId(int arg0) {
                return arg0;
            }

            @SuppressLint("ResourceType")
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = LayoutInflater.from(activity).inflate(
                    R.layout.market_pop_window_textview, null);
                final TextView label = (TextView) v.findViewById(R.id.textview);
                label.setText(market_list[position]);
                if (go.getCurrencySelectMode() == 1) {
                    label.setGravity(Gravity.CENTER);
                    label.setPadding(0, 0, 0, 0);
                }

                if (marketSpinner.getText().toString().equals(market_list[position])) {
                    v.setBackgroundColor(Color.parseColor("#0C8BCF"));
                    label.setTextColor(Color.WHITE);
                } else {
                    v.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    label.setTextColor(Color.BLACK);
                }

                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compared before the text changes, so only a real market change posts a
                        // clear.
                        if (!TextUtils.equals(label.getText().toString(),marketSpinner.getText().toString())) {
                            stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
                        }
                        marketSpinner.setText(label.getText());
                        marketIndex = position;
                        PopupWindowForMarketList.dismiss();
                        // For market position 1 with CommonInfo.USType "0", the price view is
                        // hidden; any other choice shows it.
                        if (marketIndex == 1
                            && CommonInfo.USType.equals("0")) {
                            orderView.findViewById(R.id.go_layout_price_view)
                                .setVisibility(View.GONE);
                        } else {
                            orderView.findViewById(R.id.go_layout_price_view)
                                .setVisibility(View.VISIBLE);
                        }
                    }
                });
                return v;
            }
        });
    }

    /**
     * Account type popup used only in currency select mode 1. A pick updates the button text, then
     * re-locks the estimate currency and recomputes the estimate.
     */
    private void createSpecialAccountPopupWindow() {
        View view = LayoutInflater.from(activity).inflate(R.layout.market_pop_window, null);
        PopupWindowForSpecialAccount = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        PopupWindowForSpecialAccount.setOutsideTouchable(true);
        PopupWindowForSpecialAccount.setBackgroundDrawable(new ColorDrawable(getContext()
            .getResources().getColor(android.R.color.transparent)));

        ListView viewList = (ListView) view.findViewById(R.id.listView1);
        viewList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return accountItemStrings.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = LayoutInflater.from(activity).inflate(
                    R.layout.market_pop_window_textview, null);
                final TextView label = (TextView) v.findViewById(R.id.textview);
                label.setText(accountItemStrings[position]);
                label.setGravity(Gravity.CENTER);
                label.setPadding(0, 0, 0, 0);

                if (accountSpinner.getText().toString().equals(accountItemStrings[position])) {
                    v.setBackgroundColor(Color.parseColor("#0C8BCF"));
                    label.setTextColor(Color.WHITE);
                } else {
                    v.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    label.setTextColor(Color.BLACK);
                }

                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accountSpinner.setText(label.getText());
                        PopupWindowForSpecialAccount.dismiss();
                        SetCurrSelect();
                        SetupEstimatedText();
                    }
                });
                return v;
            }
        });
    }

    /**
     * Hides the go_layout_nowprice_all block; initCustomizedView calls it for show mode 3.
     */
    private void displayDratetoQuoteView(boolean show) {
        orderView.findViewById(R.id.go_layout_nowprice_all).setVisibility(View.GONE);
    }

    /**
     * Builds the confirm dialog text from tradeInfo and the screen, after showAccountInfo has
     * filled headerView. Style 1 adds a currency line, style 2 lists side, market, item id with
     * name, price prefixed by the market currency, and currency code, and the default style can
     * list the ranked charge currencies. AON and GTC lines follow when AON mode is on.
     */
    private String getConfirmText() {
        showAccountInfo(headerView);
        String text = "市場：" + exname + "\n";
        if (tpParameters.getCURRACC_SHOW() != null) {
            text = text + "專戶別：" + currname + "\n";
        }
        String result;
        if (go.getConfirmViewStyle() == 1) {
            result = text + "商品：" + tradeInfo.getText_Stock() + "\n買賣：" + tradeInfo.getText_BS()
                    + "\n幣別：" + tradeInfo.getText_TCURR() + "\n價格：" + tradeInfo.getText_Price()
                    + "\n數量：" + tradeInfo.getText_Vol() + "股";
        } else if (go.getConfirmViewStyle() == 2) {
            // The currency spinner position is used as the index into getMARK_CURR() for the price
            // prefix.
            int selection = ((Spinner) orderView.findViewById(R.id.go_sp_curr)).getSelectedItemPosition();
            result = "買賣：" + tradeInfo.getText_BS() + "\n";
            result = result + "市場：" + exname + "\n";
            result = result + "股名：" + tradeInfo.getStockID() + " " + tradeInfo.getText_Stock() + "\n";
            result = result + "價格：" + tpParameters.getMARK_CURR()[selection] + " "
                    + tradeInfo.getText_Price() + "\n";
            result = result + "股數：" + tradeInfo.getText_Vol() + "股\n";
            result = result + "幣別：" + tradeInfo.getTCURR() + " " + tradeInfo.getText_TCURR() + "\n";
        } else {
            result = text + "商品：" + tradeInfo.getText_Stock() + "\n買賣：" + tradeInfo.getText_BS()
                    + "\n價格：" + tradeInfo.getText_Price() + "\n股數：" + tradeInfo.getText_Vol() + "股";
            // Ranks showing "--" or "" are skipped. HKD, "--", USD gives "1.HKD 3.USD ".
            if (go.getCustomizeThreeShowMode() == 1) {
                StringBuilder currencies = new StringBuilder();
                if (!CURR1_SHOW.getText().toString().equals("--") && !CURR1_SHOW.getText().toString().equals("")) {
                    currencies.append("1.");
                    currencies.append(CURR1_SHOW.getText().toString());
                    currencies.append(" ");
                }
                if (!CURR2_SHOW.getText().toString().equals("--") && !CURR2_SHOW.getText().toString().equals("")) {
                    currencies.append("2.");
                    currencies.append(CURR2_SHOW.getText().toString());
                    currencies.append(" ");
                }
                if (!CURR3_SHOW.getText().toString().equals("--") && !CURR3_SHOW.getText().toString().equals("")) {
                    currencies.append("3.");
                    currencies.append(CURR3_SHOW.getText().toString());
                    currencies.append(" ");
                }
                result = result + "\n扣款幣別：" + currencies;
            }
        }
        if (go.getCustomizeFourShowMode() == 1 && enableAONMode) {
            result = result + "\n類別：" + (isAON ? "限定整筆成交(AON)" : "接受部分成交(ANY)");
            if (tradeInfo.getGTC() != null && tradeInfo.getGTC().equals("Y")) {
                result = result + "\nGTC長效單截止日：" + tradeInfo.getGTCDATE();
            }
        }
        return result;
    }

    /**
     * An eight-digit yyyyMMdd value becomes yyyy/MM/dd; any other length is returned as it is.
     */
    private String getCurrentDateString() {
        String date = PhoneUtility.getSystemDate("yyyyMMdd");
        if (date.length() == 8) {
            return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
        }
        return date;
    }

    /**
     * Returns the push server name for the current market, but only when that market's type flag
     * is "1". An empty result makes sendPush register nothing. An HK market with another flag
     * returns "" without trying the US or CN checks.
     */
    private String getPushServerType() {
        if (isHKMark()) {
            if (CommonInfo.HKType.equals("1")) {
                return "HKP";
            }
        } else if (isUSMark()) {
            if (CommonInfo.USType.equals("1")) {
                return "USP";
            }
        } else if (isCNMark() && CommonInfo.CNType.equals("1")) {
            return "SSP";
        }
        return "";
    }

    /**
     * Returns the tick of the first TickInfo in item.tickInfoGroup that matches the price. With no
     * price or no match it falls back to currentItem.JPOS, or "0.01" when JPOS is empty.
     */
    private String getTick(String price, GOItem item) {
        String defaultTick = "0.01";
        if (price != null && !price.trim().equals("")) {
            for (TickInfo info : item.tickInfoGroup) {
                if (info.match(price, true)) {
                    return info.tick;
                }
            }
        }
        return !currentItem.JPOS.equals("") ? currentItem.JPOS : defaultTick;
    }

    /**
     * Sends the item search for ITEMID in MARKET to TP_SERVER; the reply comes back as W6600. The
     * telegram is kept in lastCommand so saveCommand can repeat it later.
     */
    private void getGOItemData(String ITEMID) {
        showProgressDialog("商品資料查詢中...");
        String TC = TPTelegram.searchGOItem(userInfo, MARKET, ITEMID, CommonInfo.getSN(),
            PhoneInfo.imei, CommonUtility.getMargin());
        unsetValue = PublishTelegram.getInstance().send("p",
                "TP_SERVER", accInfo.getTPProdID(), TC, this);
        lastCommand = TC;
    }

    /**
     * Matches the market button text against market_list and falls back to 0 when nothing matches.
     */
    private int getMarketSelectedPosition() {
        int result = 0;
        for (int i = 0; i < market_list.length; i++) {
            if (marketSpinner.getText().toString().equals(market_list[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * The same lookup for the account type button, also falling back to 0.
     */
    private int getSpecialAccountSelectedPosition() {
        int result = 0;
        for (int i = 0; i < accountItemStrings.length; i++) {
            if (accountSpinner.getText().toString().equals(accountItemStrings[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Requests the quote from the server chosen in setItemView; the reply comes back as GETSTK.
     */
    private void getStkData(String id, String serverName) {
    	showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
        String tc = FunctionTelegram.getInstance().getGOSTK(id);
        unsetValue = PublishTelegram.getInstance().send(serverName, tc, this);
    }

    /**
     * Stores the market position and the typed id in accInfo so the search page can start with
     * them, then opens it.
     */
    private void goToSearch() {
        UserGroup userGroup = UserGroup.getInstance();
        userGroup.getMapUserInfo().setSelectDetailInfo(
            2, userGroup.getMapUserInfo().getSelectGCUserDetailInfo());
        int marketSelect = getMarketSelectedPosition();
        accInfo.goSearchMarketSelect = marketSelect;
        accInfo.goSearchItemText = stockIdInput.getText().toString();
        tradeUtility.changeAccountsDetail(activity,
                "@QRYGSTK", functionHost);
    }

    /**
     * Position 0 picks the HK list and 1 the US list; any other value keeps the current list. Rank
     * 1 becomes that list's first code and ranks 2 and 3 become "--". For example, position 1
     * gives USD, "--", "--".
     */
    private void initCurrShow(int tag_item) {
        if (tag_item == 0) {
            curr_list = curr_list_HK;
        } else if (tag_item == 1) {
            curr_list = curr_list_US;
        }
        setChargeCurrency(0, curr_list[0]);
        setChargeCurrency(1, "--");
        setChargeCurrency(2, "--");
    }

    // 依目前市場判斷報價是否延遲
    private boolean isSTKDelay() {

        // An unrecognized market falls into the CN delay flag.
        if (isUSMark()) {
            return CommonInfo.isUSSTKDelay();
        } else if (isHKMark()) {
            return CommonInfo.isHKSTKDelay();
        } else {
            return CommonInfo.isCNSTKDelay();
        }
    }

    /**
     * True only when MARKET is one of the values in TPParameters.getMarkGroup(). A null or empty
     * map gives false, and doConfirm then rejects the order.
     */
    private boolean isTradable() {
        boolean isBelong = false;
        HashMap<String, String> marketGroupMap = tpParameters.getMarkGroup();
        if (marketGroupMap == null || marketGroupMap.isEmpty()) {
            return false;
        }

        Iterator it = marketGroupMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            String marketId = (String) pairs.getValue();
            if (MARKET.equals(marketId)) {
                isBelong = true;
                break;
            }
        }

        return isBelong;
    }

    /**
     * Snaps a price down to a multiple of its tick. For 10.237 with tick 0.01 the remainder is
     * 0.007, so the result is "10.23". An exact multiple has an all-zero remainder and the input
     * string is returned untouched, so "10.20" stays "10.20".
     */
    private String measurePrice(String oldPrice) {
        String tick = getTick(oldPrice, currentItem);
        BigDecimal bigTick = new BigDecimal(tick);
        BigDecimal bigPrice = new BigDecimal(oldPrice);
        BigDecimal result = bigPrice.remainder(bigTick);
        String res = result.stripTrailingZeros().toPlainString();
        if (!res.matches("^[0]+(\\.[0]+)?$")) {
            bigPrice = bigPrice.subtract(result);
        } else {
            return oldPrice;
        }
        return bigPrice.stripTrailingZeros().toPlainString();
    }

    private String getOverDateString(int expiryMonth) {
        Date date = DateUtility.after(expiryMonth);
        return DateUtility.formatDate("yyyy/MM/dd", date);
    }

    /**
     * Reads the GTC month limit from the messages. If it cannot be parsed the result is 6 for
     * product SNP and 0 otherwise. A result of 0 means no upper limit, and the default GTC date is
     * today.
     */
    private int getDefaultExpiryMonth() {
        String strExpiryMonth = ACCInfo.getMessage("GO_GTC_DATE_LIMIT");
        int expiryMonth = 0;
        if (accInfo.getTPProdID().equals("SNP"))
            expiryMonth = 6;
        try {
            expiryMonth = Integer.parseInt(strExpiryMonth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expiryMonth;
    }

    /**
     * Searches only for a non-empty id that differs from idCode, so pressing Enter again on the
     * loaded item sends nothing.
     */
    private void searchStockEvent() {
        String stockId = stockIdInput.getText().toString();
        if (!TextUtils.isEmpty(stockId) && stockId.length() >= 1 && !TextUtils.equals(stockId, idCode)) {
            CheckStockData(stockIdInput.getText().toString());
        }
    }

    /**
     * Registers the item code for push on the server from getPushServerType. The observer is added
     * only when missing, so repeated calls from onStart and quote replies do not add it twice.
     */
    private void sendPush(STKItem stockItem) {
        registrationId = getPushServerType();
        if (!TextUtils.isEmpty(registrationId)) {
            pushIdCode = stockItem.code;
            PublishTelegram.getInstance().register(registrationId, pushIdCode);

            if (!NetworkManager.getInstance().hasObserver(telegramObserver)) {
                NetworkManager.getInstance().addObserver(telegramObserver);
            }

        }
    }

    /**
     * A null currency is shown as "--". An index outside 0 to 2 changes no view but is still
     * stored in currencyChargeMap; checkMARKLIST can pass such indexes when the saved list has
     * more than three entries.
     */
    private void setChargeCurrency(int index, String currency) {
        if (currency == null) {
            currency = "--";
        }

        if (index == 0) {
            CURR1_SHOW.setText(currency);
        } else if (index == 1) {
            CURR2_SHOW.setText(currency);
        } else if (index == 2) {
            CURR3_SHOW.setText(currency);
        }

        currencyChargeMap.put(index, currency);
    }

    /**
     * The default GTC date is now plus the month limit, or now when there is no limit.
     */
    private void setDefaultCalendar(int expiryMonth) {
        gtcCalendar = Calendar.getInstance();
        if (expiryMonth > 0) {
            gtcCalendar.add(Calendar.MONTH, expiryMonth);
        }
    }

    private void setDefaultGtcDate(TextView textView) {
        int expiryMonth = getDefaultExpiryMonth();
        if (expiryMonth > 0) {
            textView.setText(getOverDateString(expiryMonth));
        } else {
            textView.setText(getCurrentDateString());
        }
    }

    /**
     * Static hand-off: the next onCreateView copies this into spareNames and sets it back to null.
     */
    public static void setGoOrderData(String[] aOrderData) {
        orderData = aOrderData;
    }

    /**
     * Uses the item's current price when it is present and not "0", otherwise the previous close,
     * rounded down to four decimals. A formatting failure leaves the input empty.
     */
    private void setInputEditorPrice() {
        try {
            if (currentItem.PRICE != null && currentItem.PRICE.length() > 0
                            && !currentItem.PRICE.equals("0")) {
                priceInput.setText(tradeUtility.formatPriceRoundFloor(
                    4, currentItem.PRICE));
            } else {
                priceInput.setText(tradeUtility.formatPriceRoundFloor(
                    4, currentItem.YCLOSE));
            }
        } catch (Exception e) {
            priceInput.setText("");
        }
    }

    /**
     * Chooses the market and account buttons for the currency select mode, builds the popups and
     * watches the market text. It then sets the starting market: a saved static command is re-sent
     * with its market, otherwise the market comes from AccountDialog.GO_MARKET_INDEX, or from the
     * restored marketIndex when isSave is set.
     */
    private void setMarket() {
        if (tpParameters.getMARK_SHOW() != null) {
            market_list = tpParameters.getMARK_SHOW();
        } else {
            market_list = new String[]{"港股", "美股"};
        }

        if (go.getCurrencySelectMode() == 0) {
            // market
            marketSpinner = (Button) orderView.findViewById(R.id.go_market_market_text);
            accountSpinner = null;
        } else if (go.getCurrencySelectMode() == 1) {
            marketSpinner = (Button) orderView.findViewById(R.id.go_market_and_currency_market_text);
            accountSpinner = (Button) orderView.findViewById(R.id.go_market_and_currency_currency_text);

            if (tpParameters.getCURRACC_SHOW() != null) {
                accountItemStrings = tpParameters.getCURRACC_SHOW();
            } else {
                accountItemStrings = new String[]{"外幣專戶", "台幣交割戶"};
            }

            curracc_list = accountItemStrings;
            accountSpinner.setText(curracc_list[0]);
            createSpecialAccountPopupWindow();
            accountSpinner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PopupWindowForSpecialAccount != null) {
                        PopupWindowForSpecialAccount.dismiss();
                        PopupWindowForSpecialAccount.showAsDropDown(accountSpinner, 0, 10);
                    }
                }
            });
        } else if (go.getCurrencySelectMode() == 2) {
            marketSpinner = (Button) orderView.findViewById(R.id.go_market_market_text);
            accountSpinner = null;
        }

        createMarketPopupWindow();
        marketSpinner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PopupWindowForMarketList != null) {
                    PopupWindowForMarketList.dismiss();
                    PopupWindowForMarketList.showAsDropDown(marketSpinner, 0, 10);
                }
            }
        });

        // Each market text change clears the form unless order data with a side is pending, then
        // refreshes the market-dependent views. doData relies on this so its own market change
        // does not wipe the order data.
        marketSpinner.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (spareNames == null || spareNames[DATA_BS] == null) {
                    stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
                }
                setMarketView();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        // The static values are reset as they are used, so a later creation does not send the same
        // command again.
        if (staticLastMarket != -1 && !TextUtils.isEmpty(staticLastCommand)) {
            marketSpinner.setText(market_list[staticLastMarket]);
            staticLastMarket = -1;
            PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), staticLastCommand, this);
            lastCommand = staticLastCommand;
            staticLastCommand = "";
        } else {
            int tag_market = 0;
            if (!isSave) {
                isSave = false;
                tag_market = AccountDialog.GO_MARKET_INDEX;
                // onDetach sets the index to -1, which is treated as the first market.
                if (tag_market == -1) tag_market = 0;
                marketIndex = tag_market;
            }
            marketSpinner.setText(market_list[marketIndex]);
        }


    }

    /**
     * Updates MARKET and the views that depend on it after a market change. Mode 0 does nothing.
     * Mode 1 takes MARKET from the selected position, shows the delegate type only for position 1
     * with AON on, and resets the charge currencies. Mode 2 acts only when the market really
     * changes from a non-empty one: it sets the default charge currency from getMARK_CURR(), loads
     * any saved list and refreshes AON and GTC.
     */
    private void setMarketView() {
        int tag_item;
        if (go.getCurrencySelectMode() == 0) {

        } else if (go.getCurrencySelectMode() == 1) {
            View v = orderView.findViewById(R.id.go_layout_customize2_delegate_type);
            tag_item = getMarketSelectedPosition();
            MARKET = tpParameters.getMARK()[tag_item];

            if (go.isTypeAON() && (tag_item == 1)) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }

            if (go.getCustomizeThreeShowMode() == 1) {
                initCurrShow(tag_item);
            }
        } else if (go.getCurrencySelectMode() == 2) {
            tag_item = getMarketSelectedPosition();
            String curr = "--";
            boolean selected = false;
            if (tpParameters.getMARK_CURR() != null) {
                String[] MARK_CURR = TPParameters.getInstance().getMARK_CURR();
                String[] MARK = TPParameters.getInstance().getMARK();
                if (!MARKET.equals(MARK[tag_item]) && !MARKET.equals("")) {
                    selected = true;
                    MARKET = MARK[tag_item];
                    curr = MARK_CURR[tag_item];
                }
            }

            if (selected) {

                if (tpParameters.getTCURR_SHOW() != null
                                && (go.getCustomizeThreeShowMode() == 1)) {
                    orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(
                        View.VISIBLE);
                    ((TextView) orderView.findViewById(R.id.tv_curr_show1)).setText(curr);
                    ((TextView) orderView.findViewById(R.id.tv_curr_show2)).setText("--");
                    ((TextView) orderView.findViewById(R.id.tv_curr_show3)).setText("--");
                    // A saved currency list for this market may replace the defaults written just
                    // above.
                    checkMARKLIST();
                } else {
                    orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(
                        View.GONE);
                }

                checkAonAndGTC();
            }
        }
    }

    /**
     * With a quote id, or in show mode 2, and delayed quotes, it swaps the best-five and detail
     * views for the price view. priceView is refreshed with the current quote and item in either
     * case.
     */
    private void setDratetoQuoteView(boolean _hasDratetoQuoteId) {
        if (_hasDratetoQuoteId || go.getYCloseAndNowPriceShowMode() == 2) {
            if (isSTKDelay()) { // 关闭最优买卖
                orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.VISIBLE);
                orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
                orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.GONE);
            }
            if (priceView != null) {
                priceView.settingUpData(stockItem, currentItem);
            }
        }

    }

    /**
     * Shows the quote's deal, bid and ask prices. When isUpdate is false (first quote, not push)
     * it also sets the quote time and close and fills the price input. The price input order is:
     * the order-data price, used once; the order box default; the deal price; the quote's close;
     * and last the item's close. A "0" or empty value skips to the next.
     */
    private void setPrice(STKItem item, boolean isUpdate) {
        if (priceView != null) {
            if (!((LinearLayout) priceView).isShown()) {
                ((LinearLayout) priceView).setVisibility(View.VISIBLE);
            }
            priceView.settingUpData(item, currentItem);
        } else {
            if (TV_Deal != null) setupPriceTextAndColor(item.yClose, item.deal, TV_Deal);
            if (TV_Buy != null) setupPriceTextAndColor(item.yClose, item.buy, TV_Buy);
            if (TV_Sell != null) setupPriceTextAndColor(item.yClose, item.sell, TV_Sell);
        }

        if (!isUpdate) {
        /*
            昨收
           */
            if (TV_YCloseDate != null) {
                String time = "";
                try {
                    // A missing time field throws, which is caught, leaving the time text empty.
                    time = item.hour.concat(":").concat(item.minute).concat(":")
                        .concat(item.second);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TV_YCloseDate.setTextColor(Color.WHITE);
                TV_YCloseDate.setText(time);
            }
            if (TV_YClose != null && !TextUtils.isEmpty(stockItem.yClose)) {
                TV_YClose.setText(stockItem.yClose);
            }

            // Length above 7 is needed to read DATA_PRICE. The slot is emptied after use so later
            // quotes do not apply it again.
            if (spareNames != null && spareNames.length > 7
                            && !spareNames[DATA_PRICE].equals("")) {
                priceInput.setText(spareNames[DATA_PRICE]);
                spareNames[DATA_PRICE] = "";
            } else {
                if (orderSetupEnabled && orderBox.isEnableOrderBox()) {
                    priceInput.setText(tradeUtility.SetupDefaulePrice(
                        item.deal, item.buy, item.sell, item.yClose, orderBox));
                } else {
                    if (item.deal != null && !item.deal.equals("")
                                    && !item.deal.equals("0")) {
                        priceInput.setText(item.deal);
                    } else if (item.yClose != null && !item.yClose.equals("")
                                    && !item.yClose.equals("0")) {
                        priceInput.setText(item.yClose);
                    } else {
                        priceInput.setText(currentItem.YCLOSE);
                    }
                }
            }
        }
    }

    /**
     * Empty saved values are skipped, so only restored fields override the quote price.
     */
    private void setSaveDataView() {
        if (!savePrice.equals("")) {
            priceInput.setText(savePrice);
        }
        if (!saveVol.equals("")) {
            quantityInput.setText(saveVol);
        }
    }

    /**
     * Sets up the item id input and fills it with the restored id. A touch hides the day-trade
     * icon and may clear the form. Done, Next, Search and the null action start a search, Previous
     * is ignored, and other actions search only on the Enter key. The listener returns false, so
     * the default editor handling still runs.
     */
    private void setStockInputView() {
        stockIdInput = (StockEditText) orderView.findViewById(R.id.ET_ITEMID_INPUT);
        stockIdInput.setActivity(activity);
        stockIdInput.iStockEditText = this;
        LinearLayout layout = (LinearLayout) orderView.findViewById(R.id.layout_comfirm);
        stockIdInput.setActivityRootView(layout);
        if (!TextUtils.isEmpty(spareText4)) {
            stockIdInput.setText(spareText4);
        }

        stockIdInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.GONE);
                }
                if (clearDataAfterSwitchItem()) {
                    stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
                }
                return false;
            }
        });
        stockIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_NULL:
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

    }

    /**
     * In now-price show mode 0 the TV_NowPrice reference is dropped, so later null checks skip it.
     * Customize-three mode 0 hides both currency blocks, mode 1 shows the charge currencies and
     * mode 2 shows the estimate.
     */
    private void setValues() {
        if (go.getYCloseAndNowPriceShowMode() == 0) {
            TV_NowPrice = null;
        }
        orderPriceIntervalTextView.setText(String.valueOf(priceInterval));
        orderVolIntervalTextView.setText(String.valueOf(volInterval));
        if (go.getCustomizeThreeShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
        } else if (go.getCustomizeThreeShowMode() == 1) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
        } else if (go.getCustomizeThreeShowMode() == 2) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the AON and ANY choice with AON checked, or hides it.
     */
    private void setupAonView(boolean visible) {
        if (visible) {
            if (!orderView.findViewById(R.id.go_layout_customize4_aon).isShown()) {
                orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.VISIBLE);
            }

            RadioButton aonButton = (RadioButton) orderView.findViewById(R.id.go_rb_aon);
            RadioButton anyButton = (RadioButton) orderView.findViewById(R.id.go_rb_any);
            aonButton.setText(ACCInfo.getMessage("GO_DELEGATE_TYPE_CNAME_AON"));
            anyButton.setText(ACCInfo.getMessage("GO_DELEGATE_TYPE_CNAME_ANY"));

            aonButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            anyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

            RadioGroup group = (RadioGroup) orderView.findViewById(R.id.go_rg_aon);
            group.check(aonButton.getId());

            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    isAON = checkedId == R.id.go_rb_aon;
                }
            });

            // check() ran before the listener was attached, so the listener did not see it and
            // isAON is set here.
            isAON = group.getCheckedRadioButtonId() == R.id.go_rb_aon;

        } else {
            if (orderView.findViewById(R.id.go_layout_customize4_aon).isShown()) {
                orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The item's trade type limits the sides. "BS" enables both; "B" and "S" enable and check only
     * that side; any other value disables and unchecks both. A null item leaves the buttons as
     * they are.
     */
    private void setupBSByTType() {
        RadioButton rbBuy = (RadioButton) orderView.findViewById(R.id.g_rb_buy);
        RadioButton rbSell = (RadioButton) orderView.findViewById(R.id.g_rb_sell);

        if (currentItem == null) {
            return;
        }

        switch (currentItem.TTYPE) {
            case "BS":
                rbBuy.setEnabled(true);
                rbSell.setEnabled(true);
                break;
            case "B":
                rbBuy.setEnabled(true);
                rbBuy.setChecked(true);
                rbSell.setEnabled(false);
                rbSell.setChecked(false);
                break;
            case "S":
                rbBuy.setEnabled(false);
                rbBuy.setChecked(false);
                rbSell.setEnabled(true);
                rbSell.setChecked(true);
                break;

            default:
                rbBuy.setEnabled(false);
                rbBuy.setChecked(false);
                rbSell.setEnabled(false);
                rbSell.setChecked(false);
                break;
        }
    }

    /**
     * An empty price shows "--". An all-zero price such as "0.00" also stays "--". Anything else
     * is rounded down to four decimals.
     */
    private void setupCurrentPrice(GOItem item, View orderView) {
        String currentPrice = "--";

        if (item.PRICE == null || item.PRICE.trim().equals("")) {
            if (TV_NowPrice != null) {
                TV_NowPrice.setText(currentPrice);
            }
            return;
        }

        if (!item.PRICE.matches("^[0]+(\\.[0]+)?$")) {
            currentPrice = tradeUtility.formatStrFloat_Down(4, item.PRICE);
        }

        if (TV_NowPrice != null) {
            TV_NowPrice.setText(currentPrice);
        }
    }

    /**
     * With a tick table the interval label shows the tick for the current price. Otherwise it
     * shows JPOS, and with neither the price input is cleared.
     */
    private void setupMinTick(GOItem item) {
        if (item.hasTickInfo()) {
            changeTickValue();
        } else if (!TextUtils.isEmpty(item.JPOS)) {
            orderPriceIntervalTextView.setText(item.JPOS);
        } else {
            priceInput.setText("");
        }
    }

    /**
     * The unit label shows TRADEUNIT. A volume from order data is used once and then emptied, and
     * it is scaled by the order box only when it came through setGoOrderData. Without one the
     * quantity becomes the trade unit, scaled the same way.
     */
    private void setupMinTradeUnit(GOItem item) {
        ((TextView) orderView.findViewById(R.id.TV_UNIT_INTERVAL))
            .setText(item.TRADEUNIT);
        if (spareNames != null && !TextUtils.isEmpty(spareNames[DATA_VOL])) {
            String volume = spareNames[DATA_VOL];
            quantityInput.setText(volume);

            spareNames[DATA_VOL] = "";
            if (isQRYSTKCallBack) {
                adjustUnitForOrderBox(volume);
                isQRYSTKCallBack = false;
            }
        } else {
            quantityInput.setText(item.TRADEUNIT);
            adjustUnitForOrderBox(item.TRADEUNIT);
        }
    }

    /**
     * Shows currentPrice coloured against the previous close: above the close gets red, below gets
     * another colour, and equal gets the same colour as a missing price, shown as " -- ". A
     * missing or "0" close counts as 0, so any positive price shows red. For example, close 10.5
     * and price 10.6 shows red. Shown prices also become tappable.
     */
    private void setupPriceTextAndColor(String pPreClosePrice, String currentPrice,
        TextView priceTextView) {
        float closePrice = 0;
        float price = 0;
        try {
            if (pPreClosePrice != null) {
                if (!pPreClosePrice.equals("") && !pPreClosePrice.equals("0")) {
                    closePrice = Float.parseFloat(pPreClosePrice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (currentPrice == null || currentPrice.equals("") || currentPrice.equals("0")) {
            priceTextView.setTextColor(-23296);
            priceTextView.setText(" -- ");
            return;
        }

        try {
            price = Float.parseFloat(currentPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (closePrice < price) {
            priceTextView.setTextColor(Color.RED);
        } else if (closePrice > price) {
            priceTextView.setTextColor(-16751104);
        } else {
            priceTextView.setTextColor(-23296);
        }
        priceTextView.setText(currentPrice);
        priceTextView.setOnClickListener(price_touch);
    }

    /**
     * The close is rounded down to four decimals; "0" or empty shows the GO_NO_YCLOSE message
     * instead. An eight-digit date gets slashes. The date is written only in show mode 2, because
     * mode 1 sets TV_YCloseDate to null.
     */
    private void setupYCloseView(GOItem item, View orderView) {
        String close = tradeUtility
            .formatPriceRoundFloor(4, item.YCLOSE);
        if (item.YCLOSE.equals("0") || item.YCLOSE.equals("")) {
            close = ACCInfo.getMessage("GO_NO_YCLOSE");
        }

        String date = "----";
        if (item.DATE != null && !item.DATE.equals("")) {
            date = item.DATE;
            if (date.length() == 8) {
                date = item.DATE.substring(0, 4) + "/" + item.DATE.substring(4, 6) + "/"
                    + item.DATE.substring(6, 8);
            }
        }

        TV_YClose.setText(close);

        if (go.getYCloseAndNowPriceShowMode() == 2) {
            TV_YCloseDate.setText(date);
        }
    }

    /**
     * Shows either the best-five and detail views or the price view, depending on the current
     * market's real-time flag, and empties the best-five view.
     */
    private void showHideBest5() {
        bestFiveEnabled = isBestBisAskEnable();
        if (bestFiveEnabled) {
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.VISIBLE);
            bestFiveView.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
        } else {
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
            bestFiveView.setVisibility(View.GONE);
            orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.VISIBLE);
        }
        bestFiveView.setItemData(new STKItem());
        bestFiveView.invalidate();
        bestFiveView.requestLayout();
    }

    /**
     * Undoes sendPush: the code is deregistered and the observer removed, each only when present.
     */
    private void stopPush() {
        if (!TextUtils.isEmpty(registrationId)) {
            PublishTelegram.getInstance().deregister(registrationId, pushIdCode);
        }

        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }
    }

    /**
     * Tick for the price now in the input, shown as the price step.
     */
    private String changeTickValue() {
        String jpos = getTick(priceInput.getText().toString(), currentItem);
        orderPriceIntervalTextView.setText(jpos);
        return jpos;
    }

    /**
     * Starts an item search. It needs a loaded account, refreshes MARKET from the market button
     * and searches the input text, not stockTag. stockTag is stored as the input's tag, which
     * buildTradeInfo sends as the stock id until setItemView replaces it with GSTOCKID.
     */
    @Override
    public void CheckStockData(String stockTag) {
        if (userInfo == null) {
            showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            return;
        }
        int pos = getMarketSelectedPosition();
        if (tpParameters.getMARK() != null) {
            MARKET = tpParameters.getMARK()[pos];
        }
        String stockId = stockIdInput.getText().toString();
        if (stockId.equals("")) {
            showAlert(ACCInfo.getMessage("GO_GITEM_W"));
        } else {
            idCode = stockId;
            stk_handler.sendEmptyMessage(HANDLE_SEARCH_ITEM);
        }
        stockIdInput.setTag(stockTag);
    }

    /**
     * Signs the order when the product sign flag or the account's CA need is set. With a RAWGO
     * template the raw data is built, gets a trailing NUL when CAZERO is non-zero, and is signed
     * in P7 mode when getP7() is 1. Without a template a RawDataObj supplies the fields. A signing
     * failure sets confirming to false, and SendTPCommand then refuses to send. Without signing
     * but with a template, the raw data is stored unsigned.
     */
    @Override
    public void RunSignData() {
        if (customizationRawDataAndSignCA()) {
            return;
        }
        boolean needCA = userInfo.getSelectGCUserDetailInfo().isNeedCA();
        boolean signFlag = accInfo.isSIGNFLAG();
        if (signFlag || needCA) {
            if (tpParameters.getRAWGO() != null) {
                String rawData = buildRawData(2, tpParameters.getRAWGO());
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, accInfo.getTPProdID(), userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userGroup.getMapUserInfo().getID()));
                if (tpParameters.getCAZERO() != 0) {
                    rawData = rawData + '\0';
                }
                String signData = TradeHelper.setupRawDataFromString(tradeInfo, rawData);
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
                rawDataObj.setMarket(tradeInfo.getMT());
                rawDataObj.setStock_action(1);
                rawDataObj.setStock_id(tradeInfo.getStockID());
                // A buy maps to 65 and a sell to 66.
                rawDataObj.setStock_bs(tradeInfo.getBS().equals("B") ? 65 : 66);
                rawDataObj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
                RawDataExceptions.raw_data = rawDataObj;
                String[] rawData = RawDataExceptions.getRawData(getContext(), accInfo.getTPProdID(), "14",
                        CommonUtility.getMargin());
                new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, accInfo.getTPProdID(), userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userGroup.getMapUserInfo().getID()));
                rawData[0] = TradeHelper.setupRawData(tradeInfo, rawData);
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(), userInfo.getID(), rawData[0]));
                } catch (Exception e) {
                    confirming = false;
                }
            }
        } else if (tpParameters.getRAWGO() != null) {
            String rawData = buildRawData(2, tpParameters.getRAWGO());
            tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawData));
        }
    }

    @Override
    public void SetupPrePrice() {
        priceInput.getText().toString();
    }

    /**
     * Copies the screen into a new TradeInfo. It assumes checkInput passed, because the price and
     * quantity are parsed without guards. Market and account type come from the button positions.
     * The stock id comes from the input's tag. The currency comes from one of three places: the
     * charge ranks joined with "@" (HKD, "--", USD gives "HKD@USD"), the currency radio in mode 0,
     * or the item's currency list.
     */
    protected TradeInfo buildTradeInfo(View orderView) {
        final TradeInfo result = new TradeInfo();
        TPParameters parameters = TPParameters.getInstance();
        result.setText_Account(accountTitleView.getText().toString());

        if (parameters.getMARK_SHOW() != null) {
            String[] MARK = parameters.getMARK();
            int pos = getMarketSelectedPosition();
            result.setMARK(MARK[pos]);
            exname = market_list[pos];
        }

        if (go.getCurrencySelectMode() == 1 && parameters.getCURRACC() != null) {
            String[] CURRACC = parameters.getCURRACC();
            int pos = getSpecialAccountSelectedPosition();
            result.setCURRACC(CURRACC[pos]);
            currname = curracc_list[pos];
        }

        result.setText_Stock(stockIdInput.getText().toString() + " "
                        + tv_item_name.getText());

        // The id comes from the tag set by a successful search, not from the text the user may
        // have edited since.
        result.setStockID(stockIdInput.getTag().toString());

        if (tpParameters.getTCURR_SHOW() != null
                        && (go.getCustomizeThreeShowMode() == 1)) {
            StringBuilder curString = new StringBuilder(CURR1_SHOW.getText().toString());
            String tmp = CURR2_SHOW.getText().toString();
            if (!tmp.equals("--") && !tmp.equals("")) {
                curString.append("@");
                curString.append(tmp);
            }

            tmp = CURR3_SHOW.getText().toString();
            if (!tmp.equals("--") && !tmp.equals("")) {
                curString.append("@");
                curString.append(tmp);
            }
            curString.toString();
            result.setTCURR(curString.toString());

        } else {
            if (go.getCurrencySelectMode() == 0) {
                boolean ntd = ((RadioGroup) orderView.findViewById(R.id.go_SRG_currency)).getCheckedRadioButtonId() == R.id.RB_CURRENCY_MUT;
                String[] tcurrNames = tpParameters.getTCURR_SHOW();
                result.setTCURR(tpParameters.getTCURR().get(tcurrNames[ntd ? 1 : 0]));
            } else if (go.getCustomizeThreeShowMode() == 2) {
                int selection = ((Spinner) orderView.findViewById(R.id.go_sp_curr))
                                .getSelectedItemPosition();
                result.setTCURR(currentItem.CURRID_USED[selection]);
            }
        }

        if (((RadioButton) orderView.findViewById(R.id.g_rb_buy)).isChecked()) {
            result.setBS("B");
            result.setText_BS(((RadioButton) orderView.findViewById(R.id.g_rb_buy)).getText()
                                            .toString());
        } else {
            result.setBS("S");
            result.setText_BS(((RadioButton) orderView.findViewById(R.id.g_rb_sell)).getText()
                                            .toString());
        }

        // Parsing normalizes the text: "012.50" becomes "12.5" and quantity "0100" becomes "100".
        // setVol further down keeps the trimmed raw text.
        result.setText_Price(String.valueOf(Double.parseDouble(priceInput.getText().toString()
                .trim())));
        result.setPrice(String.valueOf(Double.parseDouble(priceInput.getText().toString().trim())));
        result.setText_Vol(String.valueOf(Integer.parseInt(quantityInput.getText().toString()
                .trim())));

        // AON is "Y" or "N" from the radio group, and "" when neither is checked.
        if (go.isTypeAON()) {
            if (orderView.findViewById(R.id.go_rg_aon) != null) {
                int aon = ((RadioGroup) orderView.findViewById(R.id.go_rg_aon))
                                .getCheckedRadioButtonId();

                if (aon == R.id.go_rb_aon) {
                    result.setAON("Y");
                } else if (aon == R.id.go_rb_any) {
                    result.setAON("N");
                } else {
                    result.setAON("");
                }
            }
        }
        if (go.getCustomizeFourShowMode() == 1) {
            if (((CheckBox) orderView.findViewById(R.id.go_cb_gtc)).isChecked()) {
                result.setGTC("Y");
                // The shown yyyy/MM/dd date is sent without slashes, as eight digits.
                String gtcString = ((TextView) orderView.findViewById(R.id.go_tv_gtc_date)).getText()
                    .toString();
                if (!TextUtils.isEmpty(gtcString)) {
                    gtcString = gtcString.replaceAll("/", "");
                }
                result.setGTCDATE(gtcString);
            } else if (!((CheckBox) orderView.findViewById(R.id.go_cb_gtc)).isChecked()) {
                result.setGTC("N");
                result.setGTCDATE("");
            } else {
                result.setGTC("");
                result.setGTCDATE("");
            }

        }

        // The unit comes from the loaded item, so a null currentItem would fail here; doConfirm
        // reaches this only after checkInput has rejected that case.
        result.setUnit(currentItem.TRADEUNIT);

        result.setVol(quantityInput.getText().toString().trim());

        return result;
    }

    /**
     * Steps the price up one tick. A non-numeric price is cleared with a toast. With an item, the
     * price is first snapped down to the tick, then one tick is added, and the label shows the
     * tick for the new price, since tick bands can change at a boundary. For example, 10.237 with
     * tick 0.01 becomes 10.24. Without an item it adds 0.01.
     */
    @Override
    public void buttonEventPriceAdd() {
        if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
            Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            priceInput.setText("");
            return;
        }
        String price = priceInput.getText().toString().trim();
        if (!price.equals("") && currentItem != null) {
            String measured = measurePrice(price);
            if (!(new BigDecimal(measured).floatValue() >= 0.0F)) {
                return;
            }
            String tick = getTick(measured, currentItem);
            String newPrice = tradeUtility.Math_Add(measured, tick);
            String newTick = getTick(newPrice, currentItem);
            orderPriceIntervalTextView.setText(newTick);
            priceInput.setText(newPrice);
        } else if (currentItem == null && !price.equals("")) {
            priceInput.setText(tradeUtility.Math_Add(price, "0.01"));
        }
    }

    /**
     * Steps the price down one tick after snapping. Prices from 0.01 up subtract the tick for the
     * snapped price. Prices between 0 and 0.01 subtract 0.01. A zero price is left alone. Without
     * an item it subtracts 0.01 directly.
     */
    @Override
    public void buttonEventPriceDec() {
        if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
            Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            priceInput.setText("");
            return;
        }
        String price = priceInput.getText().toString().trim();
        String tick = "0.01";
        if (!price.equals("") && currentItem != null) {
            String measured = measurePrice(price);
            float value = new BigDecimal(measured).floatValue();
            String newPrice;
            if (value >= 0.01) {
                if (currentItem != null) {
                    newPrice = tradeUtility.Math_Sub(measured, getTick(measured, currentItem));
                    tick = getTick(newPrice, currentItem);
                } else {
                    newPrice = tradeUtility.Math_Sub(measured, "0.01");
                }
            } else {
                if (!(value > 0.0F)) {
                    return;
                }
                newPrice = tradeUtility.Math_Sub(measured, "0.01");
            }
            orderPriceIntervalTextView.setText(tick);
            priceInput.setText(newPrice);
        } else if (currentItem == null && !price.equals("")) {
            priceInput.setText(tradeUtility.Math_Sub(price, "0.01"));
        }
    }

    /**
     * Steps the quantity up. Without an item it adds 1, with 1 as the minimum. With an item, a
     * quantity below the trade unit becomes the unit and a multiple gains one unit. Anything else
     * rounds up to the next multiple using the quotient and remainder from
     * MathUtility.divRemainder. With unit 100, 300 becomes 400 and 250 becomes 300.
     */
    @Override
    public void buttonEventVolAdd() {
        stockIdInput.clearFocus();
        if (quantityInput.getText() != null) {
            String vol = quantityInput.getText().toString().trim();
            if (currentItem == null) {
                if (vol.equals("")) {
                    quantityInput.setText("1");
                } else {
                    int value = 0;
                    try {
                        value = Integer.parseInt(vol);
                    } catch (NumberFormatException e) {
                    }
                    if (value < 1) {
                        quantityInput.setText("1");
                    } else {
                        quantityInput.setText(String.valueOf(value + 1));
                    }
                }
            } else if (vol.equals("")) {
                quantityInput.setText(currentItem.TRADEUNIT);
            } else {
                int value = 0;
                try {
                    value = Integer.parseInt(vol);
                } catch (NumberFormatException e) {
                }
                if (value < new BigDecimal(currentItem.TRADEUNIT).intValue()) {
                    quantityInput.setText(currentItem.TRADEUNIT);
                } else if (!TextUtils.isEmpty(currentItem.TRADEUNIT)) {
                    String[] divResult = MathUtility.divRemainder(vol, currentItem.TRADEUNIT);
                    if (divResult[1].equals("0")) {
                        quantityInput.setText(String.valueOf(value + new BigDecimal(currentItem.TRADEUNIT).intValue()));
                    } else {
                        quantityInput.setText(MathUtility.mul(MathUtility.add(divResult[0], "1"), currentItem.TRADEUNIT));
                    }
                }
            }
        }
    }

    /**
     * Steps the quantity down. Without an item it subtracts 1, with 1 as the minimum. With an
     * item, a quantity up to one unit becomes the unit and a multiple loses one unit. Anything
     * else rounds down to a multiple. With unit 100, 300 becomes 200 and 250 becomes 200.
     */
    @Override
    public void buttonEventVolDec() {
        stockIdInput.clearFocus();
        if (quantityInput.getText() != null) {
            String vol = quantityInput.getText().toString().trim();
            if (currentItem == null) {
                if (vol.equals("")) {
                    quantityInput.setText("1");
                } else {
                    int value = 0;
                    try {
                        value = Integer.parseInt(vol);
                    } catch (NumberFormatException e) {
                    }
                    if (value <= 1) {
                        quantityInput.setText("1");
                    } else {
                        quantityInput.setText(String.valueOf(value - 1));
                    }
                }
            } else if (vol.equals("")) {
                quantityInput.setText(currentItem.TRADEUNIT);
            } else {
                int value = 0;
                try {
                    value = Integer.parseInt(vol);
                } catch (NumberFormatException e) {
                }
                if (value <= new BigDecimal(currentItem.TRADEUNIT).intValue()) {
                    quantityInput.setText(currentItem.TRADEUNIT);
                } else if (!TextUtils.isEmpty(currentItem.TRADEUNIT)) {
                    String[] divResult = MathUtility.divRemainder(vol, currentItem.TRADEUNIT);
                    if (divResult[1].equals("0")) {
                        quantityInput.setText(String.valueOf(value - new BigDecimal(currentItem.TRADEUNIT).intValue()));
                    } else {
                        quantityInput.setText(MathUtility.mul(divResult[0], currentItem.TRADEUNIT));
                    }
                }
            }
        }
    }

    /**
     * After the first layout each popup's width is set to its button's width, which is not known
     * earlier. The listener then removes itself, using the older method name below Jelly Bean.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // popupWindow 準備完成後，將寬度設為市場欄位寬度
        marketSpinner.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    PopupWindowForMarketList.setWidth(marketSpinner.getWidth());
                    if (marketSpinner.getViewTreeObserver().isAlive()) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            marketSpinner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            marketSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });

        if (go.getCurrencySelectMode() == 1) {
            accountSpinner.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        PopupWindowForSpecialAccount.setWidth(accountSpinner.getWidth());
                        if (accountSpinner.getViewTreeObserver().isAlive()) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                accountSpinner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                accountSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });
        }
    }

    /**
     * Sets up GO_Setup for this product and loads the account. MARKET defaults to the first
     * configured code or "HK". GODATA arguments become spareNames. A fresh start resets the shared
     * market index. A restore brings back id, price, quantity, position and market, and sets
     * spareFlag1 so onNetworkStatusChanged2 repeats the search once the server connects.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        go = GO_Setup.getInstance();
        go.setPID(tpProdId);
        go.init();
        gtcCalendar = Calendar.getInstance();
        userInfo = loadAccountInfo(defaultVisible, 2);
        TPParameters tpParameters = TPParameters.getInstance();
        MARKET = tpParameters.getMARK() != null && tpParameters.getMARK().length > 0 ? tpParameters.getMARK()[0] : "HK";

        if (getArguments() != null && (spareNames = getArguments().getStringArray("GODATA")) != null) {
            spareFlag0 = true;
        }

        if (savedInstanceState == null) {
            spareFlag1 = false;
            spareText4 = "";
            AccountDialog.GO_MARKET_INDEX = 0;
        } else {
            spareText4 = savedInstanceState.getString("IDCODE", "");
            savePrice = savedInstanceState.getString("PRICE");
            saveVol = savedInstanceState.getString("VOL");
            marketIndex = savedInstanceState.getInt("POSITION", 0);
            MARKET = savedInstanceState.getString("MARKET", tpParameters
                .getMARK() != null && tpParameters.getMARK().length > 0 ?
                                            tpParameters.getMARK()[0] :
                                            "HK");
            isSave = true;
            spareFlag1 = true;
        }
    }

    /**
     * Builds the page in a fixed order. Static order data is taken first and replaces any GODATA
     * arguments. initCustomizedView must run before setValues and setMarket because it assigns the
     * inputs, labels and buttons they use. doData runs last among the setup steps, once the market
     * button and inputs exist.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (orderData != null) {
            spareNames = orderData;
            spareFlag0 = orderData.length > 0;
            isQRYSTKCallBack = true;
            orderData = null;
        }

        initView();
        initPriceView();
        setBest5View();

        String gotrade = ACCInfo.getMessage("ACCOUNT_TAB_GO_NAME") + "交易";
        ((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(gotrade);

        changeButton = (ImageView) orderView.findViewById(R.id.But_Change);
        changeButton.setOnClickListener(btn_option);

        initCustomizedView();

        setValues();

        RG_BS = (RadioGroup) orderView.findViewById(R.id.go_SRG_BS);
        RG_BS.setOnCheckedChangeListener(rg_BS);

        BaseTrade.ButtonListener bl = new BaseTrade.ButtonListener();
        orderVolIncreaseButton.setOnTouchListener(bl);
        orderVolDecreaseButton.setOnTouchListener(bl);
        orderPriceIncreaseButton.setOnTouchListener(bl);
        orderPriceDecreaseButton.setOnTouchListener(bl);
        tv_item_name = (DratetoTextView) orderView.findViewById(R.id.tv_item_name);
        LinearLayout quotationLayout = (LinearLayout) orderView.findViewById(R.id.scroll_view_layout);
        quotationLayout.setTag("background");
        quotationLayout.setOnTouchListener(bl);

        setStockInputView();
        setMarket();

        // 設定預設買賣進
        if (orderSetupEnabled) {
            // Without order data the side comes from the order box when its side setting is on,
            // otherwise from the account's BS mode. With order data, its "B" means buy and
            // anything else non-empty means sell.
            if (spareNames == null) {
                if (orderBox.isEnable(0)) {
                    SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
                } else {
                    SetupDefBS(accInfo.getBSMODE());
                }
            } else {
                if (stockItem == null && TextUtils.isEmpty(spareNames[DATA_BS])) {
                    SetupDefBS(accInfo.getBSMODE());
                } else {
                    SetupDefBS(TextUtils.equals(spareNames[DATA_BS], "B") ? "1" : "2");
                }
            }
        } else {
            SetupDefBS(accInfo.getBSMODE());
        }

        priceInput.addTextChangedListener(tw1);
        quantityInput.addTextChangedListener(tw2);

        if (spareFlag0) {
            doData();
        }

        final TextView title = (TextView) orderView.findViewById(R.id.go_nowprice1_yclose_price_title);
        title.setText(messageProperties.getProperty("GO_YCLOSE_TITLE", "收盤價"));

        if (activity instanceof ITradeDrateto) {
            ((ITradeDrateto) activity).customizeTransactionView(orderView, spareNames, stockItem, null, 2);
        }

        return orderView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (PopupWindowForMarketList != null) {
            PopupWindowForMarketList.dismiss();
        }

        if (PopupWindowForSpecialAccount != null) {
            PopupWindowForSpecialAccount.dismiss();
        }

    }

    /**
     * -1 tells the next setMarket to fall back to the first market.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        AccountDialog.GO_MARKET_INDEX = -1;

    }

    /**
     * Push stops while paused; onStart registers again when a quote is loaded.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bestFiveEnabled) {
            stopPush();
        }
    }

    /**
     * IDCODE is saved only after a search has tagged the input, and onCreate uses it to repeat the
     * search. Price, quantity, market position and market code are always saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stockIdInput != null && stockIdInput.getTag() != null) {
            outState.putString("IDCODE", idCode);
        }
        if (priceInput != null) {
            outState.putString("PRICE", priceInput.getText().toString());
        }
        if (quantityInput != null) {
            outState.putString("VOL", quantityInput.getText().toString());
        }
        if (stockIdInput != null
            && !TextUtils.isEmpty(stockIdInput.getText().toString())) {
            outState.putString("CMD_NAME", stockIdInput.getText().toString());
        }
        outState.putInt("POSITION", marketIndex);
        outState.putString("MARKET", MARKET);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bestFiveEnabled && stockItem != null) {
            sendPush(stockItem);
        }
    }

    /**
     * Pushes for other codes are ignored. A matching push is merged into stockItem, and the views
     * refresh on the handler.
     */
    @Override
    public void pushStockData(STKItem item) {
        if (stockItem.code.equals(item.code)) {
            STKItemUtility.updateItem(stockItem, item);
            stk_handler.sendEmptyMessage(HANDLER_UPDATE_PUSH);
        }
    }

    /**
     * Configures the best-five view for the order page, showing ten prices. Tapping a bid or ask
     * copies a non-empty, non-"--" price into the price input.
     */
    @Override
    public void setBest5View() {
        bestFiveView = (BestFiveOrderView) orderView.findViewById(R.id.bestfive_go);
        bestFiveView.setStageMode(3);
        bestFiveView.setVirtual(false);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 16));
        bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 16));
        bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.setShowTenPrice(true);
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
            @Override
            public void clickBuy(STKItem item, int position, String price) {
                if (price != null && !price.equals("") && !price.equals("--")) {
                    priceInput.setText(price);
                }
            }

            @Override
            public void clickSell(STKItem item, int position, String price) {
                if (price != null && !price.equals("") && !price.equals("--")) {
                    priceInput.setText(price);
                }
            }
        });
        showHideBest5();
    }

    /**
     * Shows the best-five block in place of the price view and redraws it from stockItem.
     */
    public void setBestFiveData() {
        if (bestFiveView != null) {
            bestFiveView.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
            bestFiveView.setItemData(stockItem);
            bestFiveView.invalidate();
            bestFiveView.requestLayout();
        }
    }

    /**
     * Fills the form from currentItem: name and id, close and current price, trade unit, price and
     * tick. It then picks the quote source and either requests a quote or shows the item's own
     * prices, and finally sets up the currency spinner and the allowed sides. setInputEditorPrice
     * runs before setupMinTick because the tick depends on the price text.
     */
    @SuppressLint("RtlHardcoded")
    protected void setItemView() {
        if (currentItem == null) {
            return;
        }
        if (currentItem.GSTOCKID != null) {
            tv_item_name = (DratetoTextView) orderView.findViewById(R.id.tv_item_name);
            tv_item_name.setNormalText(currentItem.GSTOCKNAME);
            tv_item_name.setGravity(Gravity.LEFT);
            tv_item_name.setTextSize(UICalculator.getRatioWidth(activity, 16));
            tv_item_name.postInvalidate();
            stockIdInput.setText(currentItem.GSTOCKID);
            stockIdInput.setTag(currentItem.GSTOCKID);
        }
        if (go.getYCloseAndNowPriceShowMode() == 1) {
            setupCurrentPrice(currentItem, orderView);
        }
        setupYCloseView(currentItem, orderView);
        setupMinTradeUnit(currentItem);
        setInputEditorPrice();
        setupMinTick(currentItem);
        // An earlier priceWatcher is removed first, so repeated item loads keep one listener.
        priceInput.removeTextChangedListener(priceWatcher);
        priceInput.addTextChangedListener(priceWatcher);

        // A quote id is used only when the market's type flag is not "0". A flag of "1" picks one
        // server name and any other non-zero flag the D-prefixed one, so HK with "1" uses HKQ and
        // with "2" uses DHKQ. A market that is none of the three sends no quote request.
        boolean hasDratetoQuoteId = !TextUtils.isEmpty(currentItem.dratetoQuoteID);
        String serverName = "S";
        if (hasDratetoQuoteId) {
            if (isHKMark()) {
                hasDratetoQuoteId = !CommonInfo.HKType.equals("0");
                if (hasDratetoQuoteId) {
                    serverName = CommonInfo.HKType.equals("1") ? "HKQ" : "DHKQ";
                }
            } else if (isUSMark()) {
                hasDratetoQuoteId = !CommonInfo.USType.equals("0");
                if (hasDratetoQuoteId) {
                    serverName = CommonInfo.USType.equals("1") ? "USQ" : "DUSQ";
                }
            } else if (isCNMark()) {
                hasDratetoQuoteId = !CommonInfo.CNType.equals("0");
                if (hasDratetoQuoteId) {
                    serverName = CommonInfo.CNType.equals("1") ? "SSQ" : "DSSQ";
                }
            } else {
                hasDratetoQuoteId = false;
            }
        }

        if (!go.isPriceView()) {
            setDratetoQuoteView(hasDratetoQuoteId);
        }

        // Delayed quotes use the price view and turn bestFiveEnabled off; otherwise the best-five
        // views are used. This overrides the value showHideBest5 set from the real-time flag.
        if (isSTKDelay()) {
            orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.bestfive_go).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
            orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.GONE);
            bestFiveEnabled = false;
            orderView.findViewById(R.id.go_layout_nowprice2).setVisibility(View.VISIBLE);
        } else {
            orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
            orderView.findViewById(R.id.bestfive_go).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.VISIBLE);
            bestFiveEnabled = true;
            orderView.findViewById(R.id.go_layout_nowprice2).setVisibility(View.GONE);
        }

        setDratetoQuoteView(hasDratetoQuoteId);

        if (hasDratetoQuoteId) {
            getStkData(currentItem.dratetoQuoteID, serverName);
        } else {
            setupCurrentPrice(currentItem, orderView);
            setupYCloseView(currentItem, orderView);
            String marketId = currentItem.MARKET;
            if (stockItem != null && tpParameters.hasMark(stockItem.marketType)) {
                marketId = stockItem.marketType;
            }
            TickInfoUtil.getInstance().addGOTickInfo(marketId, currentItem.tickStr);
            SetupPrePrice();
        }

        // The estimate currency list is replaced with the names of the currencies the item allows.
        if (go.getCustomizeTwoShowMode() == 1) {
            ArrayAdapter<String> spinnerAdapter = setupAdapter(currentItem.CURRNAME_USED);
            SP_CURR_ESTIMATED.setAdapter(spinnerAdapter);
            SetupEstimatedText();
        }
        SetCurrSelect();
        setupBSByTType();
    }

    /**
     * Handles every reply. On success it branches on the function id: W6600 holds the item, W1601
     * the order result, W6603 the spreadsheet text and GETSTK the quote. Each posts a handler
     * message where views change. A failed reply shows its message, or opens the search page for a
     * "無法取得" message, and resets the order flags.
     */
    @Override
    public void callback(TelegramData response) {
        try {
            if (response.peterCode == 0 && response.gatewayCode == 0) {
                TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, response);
                switch (tpTelegramData.funcID) {
                    case "W6600":
                        currentItem = tpTelegramData.goitem;
                        stk_handler.sendEmptyMessage(HANDLE_SET_ITEM_VIEW);
                        break;
                    case "W1601":
                        AccountsObject objects = (AccountsObject) tpTelegramData.tp;
                        // The reply's message, the active message popup, the object's message and
                        // the default done text are tried in that order.
                        if (tpTelegramData.message != null) {
                            showAlert(tpTelegramData.message);
                        } else if (accInfo.isACTIVE_POP_MSG()) {
                            sendActiveMsg(objects);
                        } else if (objects.getMSG() != null) {
                            showAlert(objects.getMSG());
                        } else {
                            showAlert(ACCInfo.getMessage("O_DONE"));
                        }
                        // The order data is dropped after an order, then the form is cleared or
                        // only the flags are reset, depending on clearDataAfterOrder().
                        spareNames = null;
                        if (clearDataAfterOrder()) {
                            stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
                        } else {
                            clearflag();
                        }
                        break;
                    case "W6603":
                        byte[] content = response.content;
                        // IOUtility.readBytes is given offset 3 and length content.length - 7, and
                        // only that part of the content is read as text.
                        String result = IOUtility.readString(IOUtility.readBytes(content, 3, content.length - 7));

                        stk_handler.sendMessage(stk_handler.obtainMessage(HANDLER_GO_SPREADSHEET, result));
                        break;
                    case "GETSTK":
                        stockItem = new STKItem();
                        // Only the first parsed item is used. A non-empty error field is shown
                        // instead of the quote.
                        STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
                                CommonUtility.copyByteArray(response.content)).list.get(0);
                        stockItem = item;

                        if (stockItem != null && !TextUtils.isEmpty(stockItem.error)) {
                            showAlert(stockItem.error);
                        } else {
                            stk_handler.sendEmptyMessage(HANDLE_SHOW_DRATETO_QUOTE);
                        }
                        break;
                }
                stopProgressDialog();
            } else {
                if ((response.message != null) && (response.message.length() > 0)) {
                    if (response.message.contains("無法取得")) {
                        stk_handler.sendEmptyMessage(HANDLER_GOTO_ACCOUNT);
                    } else {
                        showAlert(response.message);
                    }
                }
                stopProgressDialog();
                clearflag();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showAlert("電文處理異常");
        } finally {
            // Also in finally, so the progress dialog closes when parsing throws.
            stopProgressDialog();
        }
        CommonUtility.hiddenKeyboard(activity);
    }

    /**
     * A timeout resets the order flags and closes the progress dialog, so another order can be
     * started.
     */
    @Override
    public void callbackTimeout() {
        clearflag();
        stopProgressDialog();
        ToastUtility.showMessage(activity, "callbackTimeout !! ");
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.go_order_v3, container, false);
    }

    /**
     * Starts the confirm flow. The sending flag blocks a second tap and is reset when the market
     * is refused or the inputs are invalid. The header is coloured by side, the currency text is
     * filled, and the text from getConfirmText is shown. LinearLayout02 is removed from the
     * header. Orders at or over the item's limit get a warning first.
     */
    @Override
    @SuppressLint("InflateParams")
    public void doConfirm() {
        if (!sending) {
            if (!isTradable()) {
                showAlert(ACCInfo.getMessage("ERROR_SUBBROKERAGE_ORDER_REJECT"));
                return;
            }
            this.sending = true;

            if (!checkInput()) {
                this.sending = false;
                return;
            }

            this.tradeInfo = buildTradeInfo(orderView);

            headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
            if (tradeInfo.getBS().trim().equals("B")) {
                headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
            } else if (tradeInfo.getBS().trim().equals("S")) {
                headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
            }

            ((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

            if (go.getCurrencySelectMode() == 0) {
                if (((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT)).isChecked()) {
                    tradeInfo.setText_TCURR(((RadioButton) orderView
                        .findViewById(R.id.RB_CURRENCY_NT)).getText().toString());
                } else if (((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).isChecked()) {
                    tradeInfo.setText_TCURR(((RadioButton) orderView
                        .findViewById(R.id.RB_CURRENCY_MUT)).getText().toString());
                }
            } else if (go.getCustomizeThreeShowMode() == 2) {
                String currency = ((Spinner) orderView.findViewById(R.id.go_sp_curr)).getSelectedItem()
                    .toString();
                tradeInfo.setText_TCURR(currency);
            }

            String text = getConfirmText();
            ((TextView) headerView.findViewById(R.id.TV_Data)).setText(text);
            LinearLayout ln = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
            ((ViewGroup) ln.getParent()).removeView(ln);

            // For example, price 12.5 times quantity 1000 is 12500, which is at least a limit of
            // 10000, so ShowCurrLimit is shown before the confirm dialog.
            if (go.isOrderLimit() && CheckLimit()) {
                ShowCurrLimit(headerView);
            } else {
                Order_Comfirm(headerView);
            }

        } else {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
        }
    }

    /**
     * Applies the order data in spareNames in slot order: the market code is mapped to its
     * position, then item id, quantity, side, account type and currency are set, and finally the
     * id is put in the input and searched. Setting the market text fires the watcher while DATA_BS
     * is still set, so the watcher does not clear the form.
     */
    public void doData() {
        for (int i = 0; i < tpParameters.getMARK().length; i++) {
            if (tpParameters.getMARK()[i].equals(spareNames[DATA_MARKET_ID])) {
                marketSpinner.setText(market_list[i]);
                MARKET = spareNames[DATA_MARKET_ID];
                AccountDialog.GO_MARKET_INDEX = i;
                marketIndex = i;
            }
        }

        int length = spareNames == null ? 0 : spareNames.length;

        if (length > 1) {
            if (spareNames[DATA_STOCKID] != null) {
                idCode = spareNames[DATA_STOCKID];
            } else {
                idCode = "";
            }
        }

        if (length > 2 && !TextUtils.isEmpty(spareNames[DATA_VOL])) {
            quantityInput.setText(spareNames[DATA_VOL]);
        }

        if (length > 3) { /* 買賣別 */
            if (ACCInfo.getInstance().getTPProdID().equals("CAP")) {
                if (length == 4) {
                    if (spareNames[DATA_BS].equals("B")) {
                        SaveCurr = true;
                    } else {
                        SaveCurr = false;
                    }
                } else {
                    SaveCurr = false;
                }
            }
            if (TextUtils.isEmpty(spareNames[DATA_BS])) {
                SetupDefBS("0");
            } else {
                if (spareNames[DATA_BS].equals("B")) {
                    ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
                } else if (spareNames[DATA_BS].equals("S")) {
                    ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
                } else {
                    SetupDefBS("0");
                }
            }

            // A sell from order data locks the estimate currency spinner.
            if (go.getCustomizeThreeShowMode() == 2 && spareNames[DATA_BS].equals("S")) {
                SP_CURR_ESTIMATED.setEnabled(false);
            }
            // Side and account slots are emptied once applied, so a later pass does not reapply
            // them.
            spareNames[DATA_BS] = "";
        }

        if (length > 4) { /* 專戶 */
            if (tpParameters.getCURRACC_SHOW() != null) {
                if (spareNames[DATA_CURR_ACC].length() > 0) {
                    SetCURRACC_StoreData(spareNames[DATA_CURR_ACC]);
                }
            }
            spareNames[DATA_CURR_ACC] = "";
        }

        if (length > 5) { /* 幣別 */
            if (go.getCurrencySelectMode() == 0 && spareNames.length > 5
                            && spareNames[DATA_CURR] != null) {
                if (spareNames[DATA_CURR].equals("MUT")) {
                    ((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).setChecked(true);
                } else {
                    ((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT)).setChecked(true);
                }
            }
        }

        if (spareNames != null) {
            stockIdInput.setText(spareNames[DATA_STOCKID]);
            CheckStockData(spareNames[DATA_STOCKID]);
        }
        spareFlag0 = false;
    }

    @Override
    public void getImmAction(boolean intImmAction) {
        if (intImmAction) {
            searchStockEvent();
        }
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return PageOrderType.SubBrokerage;
    }

    /**
     * A background tap searches the typed id when it differs from idCode, ignoring case.
     */
    @Override
    protected void onBackgroundTap() {
        String stockIdTag = stockIdInput.getText().toString();
        if (!TextUtils.isEmpty(stockIdTag) &&
            !stockIdTag.equalsIgnoreCase(idCode) &&
            stockIdTag.length() >= 1) {
            CheckStockData(stockIdInput.getText().toString());
        }
    }

    /**
     * Picks the layouts and binds the view fields for each GO_Setup show mode: market and currency
     * area, close and now-price block, price and quantity rows, query buttons, estimate currency,
     * charge currencies and price view. Fields for modes not chosen stay null, which is why later
     * code null-checks TV_NowPrice and the others.
     */
    protected void initCustomizedView() {
        View marketLayout;
        if (go.getCurrencySelectMode() == 0) {
            marketLayout = orderView.findViewById(R.id.go_layout_market);
            marketLayout.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_market_and_currency).setVisibility(View.GONE);
            marketSpinner = (Button) marketLayout.findViewById(R.id.go_market_market_text);
            accountSpinner = null;
            orderView.findViewById(R.id.go_layout_currency).setVisibility(View.VISIBLE);
        } else if (go.getCurrencySelectMode() == 1) {
            marketLayout = orderView.findViewById(R.id.go_layout_market_and_currency);
            marketLayout.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_market).setVisibility(View.GONE);
            marketSpinner = (Button) marketLayout.findViewById(R.id.go_market_and_currency_market_text);
            accountSpinner = (Button) marketLayout.findViewById(R.id.go_market_and_currency_currency_text);
            orderView.findViewById(R.id.go_layout_currency).setVisibility(View.GONE);
        } else if (go.getCurrencySelectMode() == 2) {
            marketLayout = orderView.findViewById(R.id.go_layout_market);
            marketLayout.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_market_and_currency).setVisibility(View.GONE);
            marketSpinner = (Button) marketLayout.findViewById(R.id.go_market_market_text);
            accountSpinner = null;
        }

        View yCloseLayout;
        // Modes 0 and 2 use the close-with-date block, and modes 1 and 3 the close-and-now-price
        // block. TV_NowPrice or TV_YCloseDate is nulled in the modes where it is not shown.
        if (go.getYCloseAndNowPriceShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_nowprice2).setVisibility(View.GONE);
            TV_NowPrice = null;

            yCloseLayout = orderView.findViewById(R.id.go_layout_nowprice1);
            yCloseLayout.setVisibility(View.VISIBLE);
            TV_YClose = (TextView) yCloseLayout.findViewById(R.id.go_nowprice1_TV_YCLOSE);
            TV_YCloseDate = (TextView) yCloseLayout.findViewById(R.id.go_nowprice1_TV_YCLOSE_DATE);
        } else if (go.getYCloseAndNowPriceShowMode() == 1) {
            orderView.findViewById(R.id.go_layout_nowprice1).setVisibility(View.GONE);
            TV_YCloseDate = null;

            yCloseLayout = orderView.findViewById(R.id.go_layout_nowprice2);
            yCloseLayout.setVisibility(View.VISIBLE);
            TV_YClose = (TextView) yCloseLayout.findViewById(R.id.go_nowprice2_TV_YCLOSE);
            TV_NowPrice = (TextView) yCloseLayout.findViewById(R.id.go_nowprice2_TV_NOWPRICE);
        } else if (go.getYCloseAndNowPriceShowMode() == 2) {
            orderView.findViewById(R.id.go_layout_nowprice2).setVisibility(View.GONE);
            TV_NowPrice = null;

            yCloseLayout = orderView.findViewById(R.id.go_layout_nowprice1);
            yCloseLayout.setVisibility(View.VISIBLE);
            TV_YClose = (TextView) yCloseLayout.findViewById(R.id.go_nowprice1_TV_YCLOSE);
            TV_YCloseDate = (TextView) yCloseLayout.findViewById(R.id.go_nowprice1_TV_YCLOSE_DATE);
            setDratetoQuoteView(false);
        } else if (go.getYCloseAndNowPriceShowMode() == 3) {
            orderView.findViewById(R.id.go_layout_nowprice1).setVisibility(View.GONE);
            yCloseLayout = orderView.findViewById(R.id.go_layout_nowprice2);
            yCloseLayout.setVisibility(View.VISIBLE);
            yCloseLayout = orderView.findViewById(R.id.go_layout_nowprice2);
            TV_YClose = (TextView) yCloseLayout.findViewById(R.id.go_nowprice2_TV_YCLOSE);
            TV_NowPrice = (TextView) yCloseLayout.findViewById(R.id.go_nowprice2_TV_NOWPRICE);
            displayDratetoQuoteView(false);
        }

        View priceLayout;
        View volumeLayout;

        // The two modes differ only in the price row and its view ids; the quantity row is the
        // same.
        if (go.getVolAndPriceOrderMode() == 0) {
            orderView.findViewById(R.id.go_layout_price2).setVisibility(View.GONE);
            priceLayout = orderView.findViewById(R.id.go_layout_price1);
            priceLayout.setVisibility(View.VISIBLE);
            volumeLayout = orderView.findViewById(R.id.go_layout_vol);

            orderPriceDecreaseButton = (ImageButton) priceLayout.findViewById(R.id.Price_Dec);
            priceInput = (EditText) priceLayout.findViewById(R.id.ET_Price);
            orderPriceIncreaseButton = (ImageButton) priceLayout.findViewById(R.id.Price_In);
            orderPriceIntervalTextView = (TextView) priceLayout.findViewById(R.id.TV_PRICE_INTERVAL);

            orderVolDecreaseButton = (ImageButton) volumeLayout.findViewById(R.id.IV_VOL_DEC);
            quantityInput = (EditText) volumeLayout.findViewById(R.id.ET_VOL);
            orderVolIncreaseButton = (ImageButton) volumeLayout.findViewById(R.id.IV_VOL_ADD);
            orderVolIntervalTextView = (TextView) volumeLayout.findViewById(R.id.TV_UNIT_INTERVAL);
        } else if (go.getVolAndPriceOrderMode() == 1) {
            orderView.findViewById(R.id.go_layout_price1).setVisibility(View.GONE);
            priceLayout = orderView.findViewById(R.id.go_layout_price2);
            volumeLayout = orderView.findViewById(R.id.go_layout_vol);

            orderPriceDecreaseButton = (ImageButton) priceLayout.findViewById(R.id.Price_Dec2);
            priceInput = (EditText) priceLayout.findViewById(R.id.ET_Price2);
            orderPriceIncreaseButton = (ImageButton) priceLayout.findViewById(R.id.Price_In2);
            orderPriceIntervalTextView = (TextView) priceLayout.findViewById(R.id.TV_PRICE_INTERVAL2);

            orderVolDecreaseButton = (ImageButton) volumeLayout.findViewById(R.id.IV_VOL_DEC);
            quantityInput = (EditText) volumeLayout.findViewById(R.id.ET_VOL);
            orderVolIncreaseButton = (ImageButton) volumeLayout.findViewById(R.id.IV_VOL_ADD);
            orderVolIntervalTextView = (TextView) volumeLayout.findViewById(R.id.TV_UNIT_INTERVAL);
        }

        if (go.getCustomizeOneShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize1_find_balance_and__in_stock)
                .setVisibility(View.GONE);
        } else if (go.getCustomizeOneShowMode() == 1) {
            orderView.findViewById(R.id.go_layout_customize1_find_balance_and__in_stock)
                .setVisibility(View.VISIBLE);
            find_balance = (Button) orderView.findViewById(R.id.go_customize1_find_balance);
            find_in_stock = (Button) orderView.findViewById(R.id.go_customize1_find_in_stock);
            find_balance.setOnClickListener(btn_balance);
            find_in_stock.setOnClickListener(btn_stock);
        }

        if (go.getCustomizeTwoShowMode() == 0) {

            orderView.findViewById(R.id.go_layout_customize2_curr).setVisibility(View.GONE);
        } else if (go.getCustomizeTwoShowMode() == 1) {

            orderView.findViewById(R.id.go_layout_customize2_curr).setVisibility(View.VISIBLE);
            SP_CURR_ESTIMATED = (Spinner) orderView.findViewById(R.id.go_sp_curr);
            String[] curr = tpParameters.getTCURR_SHOW() != null
                            ? tpParameters.getTCURR_SHOW()
                            : new String[]{"港幣", "美金", "日元", "人民幣"};

            // Configured currency names are used when present, otherwise a fixed list of four
            // names.
            ArrayAdapter<String> spinnerAdapter = setupAdapter(curr);
            SP_CURR_ESTIMATED.setAdapter(spinnerAdapter);
            SP_CURR_ESTIMATED.setSelection(0);
            SP_CURR_ESTIMATED.setOnItemSelectedListener(listenr_estimated);

        }
        // 幣別設定
        if (go.getCustomizeThreeShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
        } else if (go.getCustomizeThreeShowMode() == 1) {
            View view = orderView.findViewById(R.id.go_layout_customize3_currency_description);
            view.setVisibility(View.VISIBLE);
            CURR1_SHOW = (TextView) orderView.findViewById(R.id.tv_curr_show1);
            CURR2_SHOW = (TextView) orderView.findViewById(R.id.tv_curr_show2);
            CURR3_SHOW = (TextView) orderView.findViewById(R.id.tv_curr_show3);

            // Charge ranks start from the first market's list until setMarketView resets them for
            // the chosen market.
            initCurrShow(0);
            ImageView currencySetting = (ImageView) view.findViewById(R.id.go_currency_setting);
            currencySetting.setVisibility(View.VISIBLE);
            currencySetting.setOnClickListener(btn_setup_curr);
        } else if (go.getCustomizeThreeShowMode() == 2) {
            // estimated
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
            TV_ESTIMATED1 = (TextView) orderView.findViewById(R.id.go_tv_preamount1);
            TV_ESTIMATED2 = (TextView) orderView.findViewById(R.id.go_tv_preamount2);

        }

        if (go.isPriceView()) {

            orderView.findViewById(R.id.go_layout_nowprice1).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_nowprice_all).setVisibility(View.GONE);

            priceView = (IGoPrice) orderView.findViewById(R.id.PriceView);
            priceView.setOrderPriceListener(price_order);
            priceView.clearUpData();
            // This is the same rule as the market popup: position 1 with USType "0" hides the
            // price view.
            if (marketIndex == 1
                            && CommonInfo.USType.equals("0")) {
                orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
            } else {
                orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.VISIBLE);
            }
        } else {
            orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.VISIBLE);
        }

        checkAonAndGTC();

    }

    /**
     * AON and GTC apply only to US markets when customize-four mode is 1. The GTC date gets its
     * default and picker there. The config key DO_NOT_NEED_AON set to "Y" hides the AON choice and
     * turns AON mode off. Elsewhere both blocks are hidden.
     */
    private void checkAonAndGTC() {
        if (go.getCustomizeFourShowMode() == 1 && isUSMark()) {
            orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_customize4_gtc).setVisibility(View.VISIBLE);
            TextView textView = (TextView) orderView.findViewById(R.id.go_tv_gtc_date);
            setDefaultGtcDate(textView);
            textView.setOnClickListener(listen_gtc_date);

            String value = CommonUtility.getConfigProperties(getActivity()).getProperty("DO_NOT_NEED_AON");
            boolean noAon = !TextUtils.isEmpty(value) && value.equalsIgnoreCase("Y");
            if (noAon) {
                setupAonView(false);
                enableAONMode = false;
            } else {
                setupAonView(true);
                enableAONMode = true;
            }

        } else {
            orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_customize4_gtc).setVisibility(View.GONE);
            enableAONMode = false;
        }
    }

    @Override
    protected void initPriceView() {
        // Binds the detail view and starts it empty.
        priceDetailView = (PriceDetailView) orderView.findViewById(R.id.PriceDetailView);
        priceDetailView.clearUpData();
    }

    /**
     * Finishes a restore once the server is back. When the server serving the saved id reports
     * status 0, the saved id is searched once and the restore fields are reset so it does not run
     * again.
     */
    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {
        PublishTelegram tp = PublishTelegram.getInstance();
        if ((status.status == 0)
            && status.serverName
            .equals(tp.getServerName(spareText4, true))
            && spareFlag1
            && !spareText4.equals("")) {

            idCode = spareText4;
            stk_handler.sendEmptyMessage(HANDLE_SEARCH_ITEM);
            spareFlag1 = false;
            spareText4 = "";
        }
    }

    /**
     * Loads a row chosen elsewhere, or, with null, re-runs the current form. A null snapshot
     * copies id, quantity, price and side into an 8-slot array, leaving the market slot null. The
     * copy is cloned so later clearing of spareNames does not change the source array. The side is
     * then applied and the id searched.
     */
    @Override
    protected void onTickRow(String[] strArray) {
        if (strArray != null) {
            onAfterSend();
            stockItem = null;
            spareNames = strArray.clone();
        } else {
            // 需容納到 DATA_PRICE 的索引
            String[] rawDataNames = new String[DATA_PRICE + 1];

            rawDataNames[DATA_STOCKID] = stockIdInput.getText().toString();
            rawDataNames[DATA_VOL] = quantityInput.getText().toString();
            rawDataNames[DATA_PRICE] = priceInput.getText().toString();

            RadioButton buyButton = (RadioButton) orderView.findViewById(R.id.g_rb_buy);
            RadioButton sellButton = (RadioButton) orderView.findViewById(R.id.g_rb_sell);

            if (buyButton.isChecked()) {
                rawDataNames[DATA_BS] = "B";
            } else if (sellButton.isChecked()) {
                rawDataNames[DATA_BS] = "S";
            } else {
                rawDataNames[DATA_BS] = "";
            }

            onAfterSend();

            spareNames = rawDataNames.clone();
        }

        spareFlag0 = true;
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        stockIdInput.setText(spareNames[DATA_STOCKID]);

        if (spareNames[DATA_BS].equals("B")) {
            ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
            SetupDefBS("1");
        } else if (spareNames[DATA_BS].equals("S")) {
            ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
            SetupDefBS("2");
        } else {
            SetupDefBS("0");
        }

        searchStockEvent();
    }
    @Override
    protected void refreshStockView() {
    }

    @Override
    public int getAccountType() {
        return 2;
    }

    /**
     * Shows progress, signs, and stops with a toast when the account has no password; otherwise it
     * sends.
     */
    @Override
    public void SendOrder() {
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));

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
     * Sends the order only if the shown account text contains the selected account, confirming is
     * still true and a quantity is present. The quantity is emptied right after the telegram is
     * built, so a second call with the same tradeInfo takes the failure branch. The failure alert
     * names the account, or asks to check the certificate.
     */
    private void SendTPCommand() {
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        String ac = userInfo.getSelectGCUserDetailInfo().getAC();
        boolean check = tradeInfo.getText_Account().contains(ac);

        if (check && confirming && !tradeInfo.getVol().equals("")) {
            final String data = TPTelegram.doGOTradeNew(userInfo, tradeInfo, CommonInfo.getSN(),
                PhoneInfo.imei, CommonUtility.getMargin(), accInfo.getTPProdID());
            tradeInfo.setVol("");
            unsetValue = PublishTelegram.getInstance().send("p",
                    "TP_SERVER", accInfo.getTPProdID(), data, this);
        } else {
            if (!check) {
                showAlert("下單程序失敗,下單帳號[" + ac + "]");
            } else {
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            }

            clearflag();
            stopProgressDialog();
        }
    }

    /**
     * Maps an account type code to its display name through the CURRACC and CURRACC_SHOW arrays,
     * then selects that name on the button. When several entries match, the last one wins.
     */
    private void SetCURRACC_StoreData(String data) {

        String[] mark_curr = tpParameters.getCURRACC();
        String[] mark_curr_show = tpParameters.getCURRACC_SHOW();
        String find = "";
        for (int i = 0; i < mark_curr.length; i++) {
            if (mark_curr[i].equals(data)) {
                find = mark_curr_show[i];
            }
        }

        for (int i = 0; i < curracc_list.length; i++) {
            if (curracc_list[i].equals(find)) {
                if (accountSpinner != null) {
                    accountSpinner.setText(curracc_list[i]);
                }
            }
        }
    }

    /**
     * Loads the saved charge currencies for this product and market from the file "<product>" +
     * MARKET + "CURRSET", split on "@". "HKD@USD" fills rank 1 with HKD and rank 2 with USD and
     * leaves rank 3 unchanged.
     */
    private void checkMARKLIST() {
        if ((spareNames == null || SaveCurr)
                        && IOUtility.checkFileExist(getActivity(), ACCInfo
                        .getInstance().getTPProdID() + MARKET + "CURRSET")) {
            byte[] data = CommonUtility.loadFile(getActivity(), ACCInfo
                            .getInstance().getTPProdID() + MARKET + "CURRSET");
            if (data != null) {
                String list[] = CommonUtility.readString(data, 0, data.length)
                                .split("@");
                for (int i = 0; i < list.length; i++) {
                    setChargeCurrency(i, list[i]);
                }
            }
        }
    }

    /**
     * For an account type containing "台", the estimate currency is fixed by market. An HK market
     * prefers a name containing "人民", else "港", and a US market uses "美". Both lock the spinner.
     * Otherwise the spinner is enabled unless sell is checked.
     */
    private void SetCurrSelect() {
        if (go.getCustomizeTwoShowMode() == 1) {
            if (curracc_list[getSpecialAccountSelectedPosition()].contains("台")) {
                if (marketSpinner.getText().toString().contains("港")) {
                    int currIndex = getCurrIndex("人民") != -1 ? getCurrIndex("人民")
                        : getCurrIndex("港");
                    SP_CURR_ESTIMATED.setSelection(currIndex);
                    SP_CURR_ESTIMATED.setEnabled(false);
                } else if (marketSpinner.getText().toString().contains("美")) {
                    SP_CURR_ESTIMATED.setSelection(getCurrIndex("美"));
                    SP_CURR_ESTIMATED.setEnabled(false);
                } else {
                    if (!((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked()) {
                        SP_CURR_ESTIMATED.setEnabled(true);
                    }
                }
            } else {
                if (!((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked()) {
                    SP_CURR_ESTIMATED.setEnabled(true);
                }
            }
        }
    }

    /**
     * "1" checks buy and "2" checks sell, each only on enabled buttons, so a side disabled by the
     * trade type stays as it is. The background changes only when the wanted side is enabled. Any
     * other value clears both.
     */
    private void SetupDefBS(String BSMode) {
        RadioButton RBbuy = (RadioButton) orderView.findViewById(R.id.g_rb_buy);
        RadioButton RBsell = (RadioButton) orderView.findViewById(R.id.g_rb_sell);
        switch (BSMode) {
            case "1": // Buy
                if (RBbuy.isEnabled()) {
                    RBbuy.setChecked(true);
                    orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                }
                if (RBsell.isEnabled()) {
                    RBsell.setChecked(false);
                }
                break;
            case "2": // Sell
                if (RBbuy.isEnabled()) {
                    RBbuy.setChecked(false);
                }
                if (RBsell.isEnabled()) {
                    RBsell.setChecked(true);
                    orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                }
                break;
            default:
                // clear selection without triggering the listener
                RG_BS.setOnCheckedChangeListener(null);
                RG_BS.clearCheck();
                RG_BS.setOnCheckedChangeListener(rg_BS);
                // reset background color
                orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
                break;
        }
    }

    /**
     * Shows the estimated buy cost: price times quantity plus tax. A foreign account ("外")
     * converts it into the selected currency; otherwise it is the item currency rounded down to
     * four decimals. A "台" account adds a second line in TWD rounded down to a whole number. For
     * example, 10 x 100 = 1000, tax 1000 x 0.001 = 1 is raised to a minimum of 5, giving 1005.
     * Sells hide the block.
     */
    private void SetupEstimatedText() {
        if (go.getCustomizeThreeShowMode() == 2 && currentItem != null) {
            int order = ((RadioGroup) orderView.findViewById(R.id.go_SRG_BS)).getCheckedRadioButtonId();
            if (order == R.id.g_rb_buy) {
                ShowEstimatedLayout(true);

                StringBuilder text = new StringBuilder();
                String acc = curracc_list[getSpecialAccountSelectedPosition()];

                String price = priceInput.getText().toString().trim();
                String vol = quantityInput.getText().toString().trim();

                // currentItem was checked on entry, so this branch covers an empty or "--" price
                // or an empty quantity; it leaves only a space.
                if (currentItem == null || price.equals("") || price.equals("--") || vol.equals("")) {
                    text.append(" ");
                    text.append("");
                } else {
                    String amount = tradeUtility.Math_Mult(4, price, vol);
                    String tax = getTotalTax(4,
                                    amount, currentItem.TAX_RATE, currentItem.TAX_MIN);
                    amount = tradeUtility.Math_Add(amount, tax);

                    if (acc.contains("外")) {
                        int pos = SP_CURR_ESTIMATED.getSelectedItemPosition();
                        String show = currentItem.CURRID_USED[pos];
                        amount = getTransPrice(6,
                                        currentItem.CURR, show, amount, false);

                        text.append(show);
                        text.append(" ");
                        text.append(amount);
                    } else {
                        text.append(currentItem.CURR);
                        amount = tradeUtility.formatStrFloat_Down(4, amount);
                        text.append(" ");
                        text.append(amount);
                    }
                }
                TV_ESTIMATED1.setText(text.toString());

                text = new StringBuilder();
                if (acc.contains("台")) {
                    if (currentItem == null || price.equals("") || price.equals("--") || vol.equals("")) {
                        text.append(" ");
                        text.append("");
                    } else {
                        String amount = tradeUtility.Math_Mult(
                            4, price, vol);
                        String tax = getTotalTax(4,
                                        amount, currentItem.TAX_RATE, currentItem.TAX_MIN);

                        String show = "TWD"; // FIXME 硬寫
                        amount = tradeUtility.Math_Add(amount, tax);
                        int pos = SP_CURR_ESTIMATED.getSelectedItemPosition();
                        String tmpshow = currentItem.CURRID_USED[pos];
                        amount = getTransPrice(6,
                                        tmpshow, show, amount, true);
                        text.append(show);
                        text.append(" ");
                        text.append(amount);
                    }
                } else {
                    text.append("");
                }
                TV_ESTIMATED2.setText(text.toString());

            } else {
                ShowEstimatedLayout(false);
            }
        }
    }

    private void ShowEstimatedLayout(boolean isShow) {
        LinearLayout custom3_preamount = (LinearLayout) orderView.findViewById(R.id.go_layout_customize3_preamount);
        if (isShow) {
            if (custom3_preamount != null) {
                custom3_preamount.setVisibility(View.VISIBLE);
            }
        } else {
            if (custom3_preamount != null) {
                custom3_preamount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the item's limit text. OK continues to the confirm dialog and Cancel releases the
     * sending flag.
     */
    private void ShowCurrLimit(final View v) {
        if (currentItem == null || currentItem.CURR == null) {
            return;
        }
        new AlertDialog.Builder(activity)
            .setTitle("下單提示")
            .setMessage(currentItem.LIMIT_SHOW)
            .setPositiveButton(ACCInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Order_Comfirm(v);
                    }
                })
            .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        sending = false;
                    }
                }).show();
    }

    /**
     * True when price times quantity reaches the item's LIMIT.
     */
    private boolean CheckLimit() {
        double price = Double.parseDouble(tradeInfo.getPrice());
        double vol = Double.parseDouble(tradeInfo.getVol());
        double total = price * vol;

        double LIMIT = Double.parseDouble(currentItem.LIMIT);

        return total >= LIMIT;
    }

    /**
     * Final confirm dialog. The confirming flag lets only the first OK through. With trade
     * passwords on, a stored "HideTradeDialog" preference means the saved trade password is used;
     * without it, a prompt asks for one. Otherwise a CA password prompt comes first when
     * configured. Cancel or Back resets the flags.
     */
    private void Order_Comfirm(final View v) {
        caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity)
            .setView(v)
            .setTitle("委託確認")
            .setCancelable(false)
            .setPositiveButton(ACCInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (!confirming) {
                            confirming = true;
                            if (TPParameters.getInstance().getTPWD() == 1) {
                                String key = TPUtil.getSQLiteKey("HideTradeDialog",
                                    userGroup.getMapUserInfo().getID());
                                byte[] data = DB_Utility.getPreference(activity, key);
                                if (data != null) {
                                    data = DB_Utility.getPreference(activity,
                                        TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                    tradeInfo.setTPpwd(IOUtility.readString(data));
                                    SendOrder();
                                } else {
                                    TPPWD_Dialog();
                                }
                            } else {
                                if (TPParameters.getInstance().getCAPWD() != 0) {
                                    CAPWD_Dialog();
                                } else {
                                    SendOrder();
                                }
                            }
                        }
                    }
                })
            .setNegativeButton(messageProperties.getProperty("CANCEL", ""),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        clearflag();
                    }
                })
            .setOnKeyListener(
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int arg1,
                        android.view.KeyEvent arg2) {
                        if (arg1 == android.view.KeyEvent.KEYCODE_BACK) {
                            clearflag();
                        }
                        return false;
                    }
                }).create();
        caDialog.show();
    }

    /**
     * Returns the first currency name containing stName, or -1 when none does or no item is
     * loaded.
     */
    private int getCurrIndex(String stName) {
        if (currentItem == null || currentItem.CURRNAME_USED == null) {
            return -1;
        }
        for (int i = 0; i < currentItem.CURRNAME_USED.length; i++) {
            if (currentItem.CURRNAME_USED[i].contains(stName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks the form in this order: item, id tag, price, quantity, trade-unit multiple, charge
     * currency, currency radio, side, AON minimum and certificate. It stops at the first failure
     * with an alert. With unit 100, quantity 250 fails because 250 % 100 = 50. A missing
     * certificate either starts the CA status check or offers a download, and returns false.
     */
    private boolean checkInput() {
        String stock_price = priceInput.getText().toString().trim();
        int vol2 = 0;

        String stock_id;
        if (currentItem == null) {
            showAlert(ACCInfo.getMessage("GO_NO_GITEM"));
            return false;
        }

        if (stockIdInput.getTag() != null) {
            stock_id = stockIdInput.getTag().toString();
            if (stock_id == null || stock_id.equals("")) {
                showAlert(ACCInfo.getMessage("GO_GITEM_W"));
                return false;
            }

            if (stock_price.equals("")
                            || stock_price.matches("^[0]+(\\.[0]+)?$")) {
                showAlert(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }

            if (!stock_price.matches("^\\d+(\\.\\d+)?$")) {
                showAlert(ACCInfo.getMessage("FO_P_EMPTY"));
                return false;
            }

            String vol = quantityInput.getText().toString().trim();
            if (vol.equals("")) {
                showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
                return false;
            } else {
                vol2 = Integer.parseInt(vol);
                if (vol2 < 1) {
                    showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
                    return false;
                } else {
                    // Only a whole-number unit, such as "100" or "100.00", is used for the
                    // multiple check.
                    if (!TextUtils.isEmpty(currentItem.TRADEUNIT) && currentItem.TRADEUNIT.matches("^\\d+(\\.[0]+)?$")) {
                        if (vol2 % new BigDecimal(currentItem.TRADEUNIT).intValue() > 0) {
                            showAlert("委託數量需為" + currentItem.TRADEUNIT + "的倍數");
                            return false;
                        }
                    }
                }
            }

            if ((tpParameters.getTCURR_SHOW() != null)
                            && (go.getCustomizeThreeShowMode() == 1)
                            && CURR1_SHOW.getText().toString().equals("")) {
                showAlert(ACCInfo.getMessage("O_CURR_EMPTY"));
                return false;
            }

            if (go.getCurrencySelectMode() == 0
                    && ((RadioGroup) orderView.findViewById(R.id.go_SRG_currency))
                    .getCheckedRadioButtonId() == -1) {
                showAlert(ACCInfo.getMessage("GO_NO_CURR"));
                return false;
            }

            if (!((RadioButton) orderView.findViewById(R.id.g_rb_buy)).isChecked()
                && !((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked()) {
                showAlert(ACCInfo.getMessage("請選擇買賣別!!"));
                return false;
            }

            // For AON orders a configured AON_LIMIT sets a minimum quantity; a limit of 0 or one
            // that cannot be parsed does not apply.
            if (go.getCustomizeFourShowMode() == 1 && isAON) {
                if (tpLibAdapter.TLHelper.getFinanceItem("AON_LIMIT") != null) {
                    String limitString = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("AON_LIMIT"))[0];
                    int limit = 0;
                    try {
                        limit = Integer.parseInt(limitString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (limit > 0 && Integer.parseInt(vol) < limit) {
                        showAlert(accInfo.getMessage("GO_ORDER_AMOUNT_UNDER_AON_LIMIT", limitString));
                        return false;
                    }
                }
            }

            boolean hasCA = true;
            if (userInfo.getSelectGCUserDetailInfo().isNeedCA()) {
                hasCA = CertificateUtility.checkCertSerialExit(activity,
                    accInfo.getTPProdID(), userInfo.getID());
                if (!hasCA) {
                    String param = null;
                    if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                        param = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
                    }
                    if (param != null && param.equals("Y")) {
                        TPLoginInfo info = new TPLoginInfo();
                        info.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                        info.TimeMargin = CommonUtility.getMargin();
                        info.PhoneModel = PhoneInfo.model;
                        info.PhoneIMEI = PhoneInfo.imei;
                        TPLoginCallback loginCallback = new TPLoginCallback(
                            tpLibAdapter.TLHelper, info,
                            tpLibAdapter.fingerTouchHelper);
                        loginCallback.checkCAStatus();
                    } else {
                        showDownloadCADialog();
                    }
                }
            }
            return hasCA;
        } else {
            showAlert(ACCInfo.getMessage("GO_GITEM_W"));
            return false;
        }
    }

    /**
     * Tax is amount times rate, raised to the minimum when lower. 1000 x 0.001 = 1 with minimum 5
     * gives 5. An empty rate or minimum gives "0".
     */
    private String getTotalTax(int scallDown, String price, String tAX_RATE,
        String tAX_MIN) {
        if (tAX_RATE.equals("") || tAX_MIN.equals("")) {
            return "0";
        }

        String tax = tradeUtility.Math_Mult(scallDown, price, tAX_RATE);
        if (tradeUtility.formatStrFloat(tax) < tradeUtility
            .formatStrFloat(tAX_MIN)) {
            tax = tAX_MIN;
        }
        return tax;
    }

    /**
     * Same currencies return the amount unchanged. Otherwise it finds the CURR_DATA entry
     * containing "target,base,", takes the rest of it as the rate and divides the amount by it. A
     * rate of ".25" becomes "0.25", so 1005 gives 4020. No matching entry leaves the amount
     * unconverted but still rounded: down to an integer when isDown is set, else to four decimals.
     */
    private String getTransPrice(int scallDown, String currencyBase,
        String currencyTarget, String price, boolean isDown) {
        if (currencyBase.equals(currencyTarget)) {
            return price;
        }

        String finds = currencyTarget + "," + currencyBase + ",";
        for (int i = 0; i < currentItem.CURR_DATA.length; i++) {
            if (currentItem.CURR_DATA[i].contains(finds)) {
                String rate = currentItem.CURR_DATA[i].replace(finds, "");
                if (rate.indexOf(".") == 0) {
                    rate = "0" + rate;
                }
                price = tradeUtility.Math_Div_Zero(scallDown, price, rate);
                break;
            }
        }

        if (isDown) {
            return tradeUtility.formatStrFloat_Down(0, price);
        } else {
            return tradeUtility.formatStrFloat_Down(4, price);
        }
    }

}
