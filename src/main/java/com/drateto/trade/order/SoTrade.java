/*
 * Runs the stock order-entry screen: it takes a stock code, loads its quote, lets the user set
 * side, trade kind, market session, price and volume, then validates, confirms, signs and sends
 * the order. A typed code goes through CheckStockData and getStkData to a GETSTK telegram;
 * callback parses the STKItem and posts message 2 to stk_handler, which redraws the form, applies
 * any passed-in spare data once and subscribes to price pushes that later arrive through
 * pushStockData. Confirming runs doConfirm, validateOrder, buildTradeInfo and createConfirmView,
 * then a confirm or password dialog, then SendOrder, RunSignData and SendTPCommand, and the W1001
 * reply ends in callback. Margin data comes from W3007 queries cached in loanData and
 * loanData_fstSell. The tag on priceInput carries the price kind across all of these: "M1" for a
 * typed number, or "#1", "#3", "#5", "#9" for the limit-down, fixed, flat and limit-up prices.
 */
package com.drateto.trade.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.utility.DialogUtility;
import java.util.Hashtable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.Toast;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.classic.Utility;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoWebView;
import android.content.Context;
import android.os.Bundle;
import com.drateto.securities.object.TickInfo;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.widget.utility.DrawTextUtility;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.variable.utility.PhoneUtility;
import java.math.RoundingMode;
import java.text.NumberFormat;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import android.content.Intent;
import com.drateto.network.TelegramData;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.account.TPParse;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import com.drateto.network.NetworkStatus;
import com.drateto.trade.widget.PopMenuFive;
import com.drateto.variable.utility.STKItemUtility;

public class SoTrade extends BaseTrade implements ICallback {

    /**
     * Index constants into spareNames, the array that arrives under SODATA or SYDATA or comes back
     * from the quote picker. doData reads slots 1 to 5 in this order, and when isPNUM is on and
     * slot 5 is longer than 10 characters, every slot from 5 onward is copied into PNUM instead.
     */
    public static final int DATA_IDCODE = 0;
    public static final int DATA_DEFAULT_VOLUMN = 1;
    public static final int DATA_UNIT = 2;
    public static final int DATA_PRODUCT_TYPE = 3;
    public static final int DATA_TRANSACTION_TYPE = 4;
    public static final int DATA_PRODUCT_PRICE = 5;

    private static final String TAG = "so_trade";

    /**
     * Second-round dialog spec from a W1001 reply. CheckDLG reads only DLG[0], in the shape
     * "message:yesLabel,yesKey;noLabel,noKey".
     */
    private String[] DLG;

    private final int RESULT_OK = 100;
    /**
     * Set by the loan-query click when Trade3007 is 2, cleared again when the loan dialog opens in
     * that mode; querySimpleLoanInfo and doLoanAction only reuse or query in mode 1 while it is
     * false.
     */
    private boolean isQuery = false;
    private boolean isAlert = false;

    private TextView TV_Loan;
    private TextView TV_LoanTime;

    /**
     * Latest W3007 reply table, read by key (SIMPLE, HTML, ALERT, STOCK_MSG). It is null until a
     * reply arrives and is reset to null by getStkData for every new stock, so cached loan text
     * never crosses stocks.
     */
    private Hashtable<String, String> loanData;
    /**
     * W3007 reply for the sell-first query sent with guarantee type "3". It is kept apart from
     * loanData so that checking the sell-first box does not overwrite the ordinary margin summary.
     */
    private Hashtable<String, String> loanData_fstSell;
    private CheckBox cb_fstsell;
    private RadioGroup SO_SRG_TRADETYPE;
    private ImageView BTN_SEARCH;
    private ImageView BTN_QuerySM;
    private Button BTN_GetPrice;
    private TextView TV_UNIT;
    private TextView TV_COMMENT;
    /**
     * Extra price fields split out of spareNames from index 5 on; SetP0_P9 copies at most the
     * first ten into the TradeInfo when isPNUM is on.
     */
    private String[] PNUM = null;
    /**
     * Follows the sell-first check box. buildTradeInfo writes it as "Y" or "N", and the
     * client-side raw data in RunSignData maps "Y" to trade type '$'.
     */
    private boolean SFBA = false;
    /**
     * Code of the recommended securities firm chosen in CheckSecOption or the selection dialog;
     * buildTradeInfo sends it as RECOM for emerging stocks when SECOPTION is on.
     */
    private String SEC_CODE = "";
    /**
     * Set to the limit-up or limit-down menu text when a first-ETF limit price is picked, and
     * substituted into a confirm message for one product ID.
     */
    private String PriceStatus;
    boolean isFirstEtfLimit;

    /**
     * Recomputed on every GETSTK reply: true when the LST4001 map contains the stock's market
     * type. When true, checkTradeWarningMsg sends a W4001 query for the confirm view instead of
     * hiding its warning line.
     */
    private boolean tradeWarningFlag = false;
    private Hashtable<String, String> TradeWarningTable;
    private String YMSG;
    private String NMSG;
    /**
     * Result of isRTYPE captured when the last GETSTK reply was parsed. It switches volume
     * defaults, tick stepping, price-menu availability and the trade-kind controls for the whole
     * screen until the next lookup.
     */
    private boolean isEmergingStock = false;

    /** 憑證簽章失敗時設為 false */
    private boolean isFoundCA = true;
    private boolean isShowMargin = false;
    /**
     * Mirrors the sell-first check box. It is set by the box's listener and cleared whenever
     * setSellDayTradeCheckVisible hides the box, and it selects the sell-first trust text and
     * confirm alert.
     */
    private boolean isSellDayTrade = false;
    /**
     * Set in onCreate when arguments carry SYDATA. It locks several controls in doData, makes
     * SendOrder mark OPTYPE "Y" and makes checkDayTrade cap the volume; every W1001 reply clears
     * it.
     */
    private boolean isSY = false;
    /**
     * Set by the query button so the next W3007 reply opens the full HTML dialog (message 4)
     * instead of the inline summary (message 1); it is cleared when that reply is consumed.
     */
    private boolean isDialogLoan = false;
    /**
     * True while the currency row is shown by checkCurr; buildTradeInfo then copies the currency
     * code from the row's tag into the trade.
     */
    private boolean isShowCurr = false;
    private boolean isInputFocus = false;
    private SO_Setup so;

    /**
     * Buy/sell group listener. Before recoloring, it runs a lookup when the quote still shows
     * "--", the code field holds at least 4 characters and no price is entered, so a picked side
     * on a typed-but-unsearched code loads the stock first.
     */
    private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            itemIdInput.clearFocus();
            if (((TextView) orderView.findViewById(R.id.TV_PriceDeal)).getText()
                    .toString().equals("--")
                    && !itemIdInput.getText().toString().equals("")
                    && itemIdInput.getText().toString().length() >= 4
                    && priceInput.getText().toString().equals("")) {
                BTN_SEARCH.performClick();
            }
            if (checkedId == R.id.s_rb_buy) {
                // Buying colors the form and seek bar with background mode 1 and hides the
                // sell-first box, which also unchecks it and clears isSellDayTrade.
                orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                setSellDayTradeCheckVisible(false);
            } else if (checkedId == R.id.s_rb_sell) {
                // Selling uses background mode 2 and lets displayOrHideSellDayTradeCheckBox decide
                // whether the sell-first box applies.
                orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                displayOrHideSellDayTradeCheckBox();
            } else if (checkedId == -1) {
                // neither buy nor sell is selected
                priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(false);
                orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
            }
            // The up and down buttons are recomputed because with SOLIMIT 1 the offered limit
            // depends on the side: buy offers limit up, sell offers limit down.
            SeekBarFlagSetting();
            // For one product ID a side change drops any price except the fixed price, leaving an
            // empty editable field with no tag and resetting the menu label.
            if (tpProdId.equals("TCS") && !priceInput.getText().toString().equals("定價")) {
                priceInput.setEnabled(true);
                priceInput.setText("");
                priceInput.setTag(null);
                BTN_GetPrice.setText("現價");
            }
        }
    };

    private View.OnClickListener rg_Loan_query = new View.OnClickListener() {

        public void onClick(View v) {
            userInfo = userGroup.getMapUserInfo();
            if (tpParameters.getTrade3007() == 1 && isQuery) {
                if (loanData == null)
                    TPQuery3007("0", "");
                else
                    stk_handler.sendEmptyMessage(4);
            } else if (tpParameters.getTrade3007() == 2) {
                isQuery = true;
                TPQuery3007("2", "");
            }

        }
    };
    /**
     * Cash/margin/short group listener. It first runs the same auto-lookup as the side listener,
     * then shows or hides loan information for the new kind, and finally re-evaluates the
     * sell-first box, which needs cash to be checked.
     */
    private RadioGroup.OnCheckedChangeListener rg_trade = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            itemIdInput.clearFocus();
            if (((TextView) orderView.findViewById(R.id.TV_PriceDeal)).getText()
                    .toString().equals("--")
                    && !itemIdInput.getText().toString().equals("")
                    && itemIdInput.getText().toString().length() >= 4
                    && priceInput.getText().toString().equals("")) {
                BTN_SEARCH.performClick();
            }
            if (checkedId == R.id.RB_PayAll) {
                // Outside Type3007 mode 2, switching to cash hides the loan-time row and the loan
                // text, because those only describe margin or short trades.
                if (tpParameters.getType3007() != 2) {
                    if (!isShowMargin) {
                        if (TV_LoanTime != null && TV_LoanTime.getVisibility() == View.VISIBLE) {
                            ((LinearLayout) TV_LoanTime.getParent()).setVisibility(View.GONE);
                        }
                        setLoanInfoText(null);
                    }
                }
                if (isShowMargin) {
                    // Only accounts allowed to trade on margin query W3007 here, and only in
                    // Trade3007 mode 1 while no query is already flagged.
                    if(UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan()) {
                        if (tpParameters.getTrade3007() == 1 && !isQuery) {
                            Query3007("0");
                        }
                    } else {
                        setLoanInfoText(null);
                    }
                }
                // Cash re-shows the day-trade message if one was shown before; the margin and
                // short branches hide it.
                if (dayTradeShown) {
                    setDayTradeMessage(true, "");
                }
                if (show_stock_msg()) {
                    stk_handler.sendEmptyMessage(1);
                }
            } else if (checkedId == R.id.RB_PayLoan || checkedId == R.id.RB_PayTicket) {
                querySimpleLoanInfo();
            } else {
                setLoanInfoText(null);
                if (dayTradeTextView != null) {
                    dayTradeTextView.setVisibility(View.GONE);
                }
            }
            displayOrHideSellDayTradeCheckBox();
        }
    };
    /**
     * Market-session group listener (normal lot, odd lot, fixed-price after-hours). It resets
     * volume, unit labels, price and which trade kinds may be picked. It returns early without a
     * stock because every branch parses stockItem.unit.
     */
    private RadioGroup.OnCheckedChangeListener rg_type = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            itemIdInput.clearFocus();
            if (((TextView) orderView.findViewById(R.id.TV_PriceDeal)).getText()
                    .toString().equals("--")
                    && !itemIdInput.getText().toString().equals("")
                    && itemIdInput.getText().toString().length() >= 4
                    && priceInput.getText().toString().equals("")) {
                BTN_SEARCH.performClick();
            }
            if (stockItem == null)
                return;
            // The emerging-stock branch only changes volume and unit labels; the trade kind, price
            // and menu stay as UpdateItemData set them.
            if (isEmergingStock) {
                if (checkedId == R.id.RB_Share) {
                    if (orderSetupEnabled) {
                        // Odd-lot default volume is capped just below one unit. With unit 1000, a
                        // configured default of 200 stays 200, while 1500 becomes 999.
                        int stockVolume = Integer.parseInt(orderBox.getStockZeroDefaultVol());
                        if (stockVolume < Integer.parseInt(stockItem.unit)) {
                            quantityInput.setText(orderBox.getStockZeroDefaultVol());
                        } else if (stockVolume >= Integer.parseInt(stockItem.unit)) {
                            quantityInput.setText(String.valueOf(Integer.parseInt(stockItem.unit) - 1));
                        }
                    } else {
                        quantityInput.setText("1");
                    }
                    TV_UNIT.setText("單位:股");
                    // Shows the largest odd-lot quantity, unit minus one, e.g. "上限999" for a unit
                    // of 1000.
                    TV_COMMENT.setText("上限" + (Integer.parseInt(stockItem.unit) - 1));
                } else {
                    if (orderSetupEnabled) {
                        quantityInput.setText(orderBox.getStockDefaultVol());
                    } else {
                        quantityInput.setText("1");
                    }
                    if (stockItem != null) {
                        TV_UNIT.setText("1單位");
                        TV_COMMENT.setText(stockItem.unit + "股");
                    }
                }

            }
            else {
                // Odd-lot trades may only be cash, so margin and short are disabled and cash is
                // checked, which also runs rg_trade.
                if (checkedId == R.id.RB_Share) {
                    ((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
                            .setEnabled(false);
                    ((RadioButton) orderView.findViewById(R.id.RB_PayTicket))
                            .setEnabled(false);
                    ((RadioButton) orderView.findViewById(R.id.RB_PayAll))
                            .setChecked(true);
                    // Same cap as the emerging branch: the configured odd-lot default, but never a
                    // full unit or more.
                    if (orderSetupEnabled && stockItem != null) {
                        int stockVolume = Integer.parseInt(orderBox.getStockZeroDefaultVol());
                        if (stockVolume < Integer.parseInt(stockItem.unit)) {
                            quantityInput.setText(orderBox.getStockZeroDefaultVol());
                        } else if (stockVolume >= Integer.parseInt(stockItem.unit)) {
                            quantityInput.setText(String.valueOf(Integer.parseInt(stockItem.unit) - 1));
                        }
                    } else {
                        quantityInput.setText("1");
                    }
                    TV_UNIT.setText("單位:股");
                    TV_COMMENT.setText("上限" + (Integer.parseInt(stockItem.unit) - 1));

                } else {
                    ((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
                            .setEnabled(true);
                    ((RadioButton) orderView.findViewById(R.id.RB_PayTicket))
                            .setEnabled(true);
                    if (orderSetupEnabled) {
                        quantityInput.setText(orderBox.getStockDefaultVol());
                    } else {
                        quantityInput.setText("1");
                    }
                    if (stockItem != null) {
                        TV_UNIT.setText("1單位");
                        TV_COMMENT.setText(stockItem.unit + "股");
                    }
                }

                // After-hours fixed price: the price becomes the text "定價" with tag "#3", centered
                // on the bar, and price editing, the menu and the seek bar are all disabled.
                if (checkedId == R.id.RB_After) {
                    priceSeekBar.SetProgressCenter();
                    priceInput.setText("定價");
                    priceInput.setTextColor(Color.MAGENTA);
                    priceInput.setTag("#3");
                    priceInput.setEnabled(false);
                    BTN_GetPrice.setEnabled(false);
                    priceSeekBar.setEnable(false);

                } else {
                    // Leaving fixed price restores a real number: the order-setup default price
                    // when enabled, else the last deal, both formatted for the market type.
                    if (orderSetupEnabled) {
                        if (stockItem != null) {
                            String setupResult = tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox);
                            priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, setupResult));
                        } else {
                            priceInput.setText("");
                        }
                    } else {
                        priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.deal));
                    }
                    priceSeekBar.setEnable(true);
                    priceInput.setTextColor(Color.WHITE);
                    priceInput.setTag("M1");
                    priceInput.setEnabled(true);

                    // Market type "06" never gets the price menu.
                    if (!stockItem.marketType.equals("06")) {
                        BTN_GetPrice.setEnabled(true);
                    } else {
                        BTN_GetPrice.setEnabled(false);
                    }
                    SeekBarFlagSetting();
                }
                // Day-trade mode (isSY) keeps all three trade kinds locked whatever the session,
                // because doData fixed the kind.
                if (isSY) {
                    ((RadioButton) orderView
                            .findViewById(R.id.RB_PayAll)).setEnabled(false);
                    ((RadioButton) orderView
                            .findViewById(R.id.RB_PayTicket)).setEnabled(false);
                    ((RadioButton) orderView
                            .findViewById(R.id.RB_PayLoan)).setEnabled(false);
                }

                // A normal-lot order on market type "06" is cash only and cannot switch to fixed
                // price.
                if (checkedId == R.id.RB_Normal
                        && stockItem.marketType.equals("06")) {
                    ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(false);
                    ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(false);
                    ((RadioButton) orderView.findViewById(R.id.RB_After)).setEnabled(false);
                }
                displayOrHideSellDayTradeCheckBox();
            }

        }
    };
    /**
     * Price-menu button. It builds a list of price choices and, on a pick, writes either a number
     * with tag "M1" or a flag text with its tag. The chosen label is copied onto the button so
     * SetupPrePrice and the confirm flow see it.
     */
    private View.OnClickListener btn_price = new Button.OnClickListener() {

        public void onClick(View v) {
            String[] PriceInfo = {"現價", "漲停", "平盤", "跌停"};
            // A configured name list replaces the built-in one. Entries are matched by content
            // rather than position, so an entry only needs to contain the limit-down, flat or
            // limit-up word.
            if (tpParameters.getSOPRICEFLAG_NAME() != null) {
                final String[] priceInfo = tpParameters.getSOPRICEFLAG_NAME();
                caDialog = DialogUtility.showMenuAlertDialog(activity,
                        priceInfo,
                        ACCInfo.getMessage("MSG_FUNC"),
                        false,
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                String[] flagNames = tpParameters
                                        .getSOPRICEFLAG_NAME();
                                BTN_GetPrice.setText(flagNames[position]);
                                if (flagNames[position].contains("跌停")) {
                                    limitDown();
                                    quantityInput.requestFocus();
                                } else if (flagNames[position].contains("平盤")) {
                                    // Flat price sets the display text "平盤價" and tag "#5" and
                                    // locks the field; transferFlagPrice later maps "#5" to
                                    // yesterday's close.
                                    priceInput.setText("平盤價");
                                    priceInput.setEnabled(false);
                                    priceInput.setTextColor(0xFFFFD700);
                                    priceInput.setTag("#5");
                                    quantityInput.requestFocus();
                                } else if (flagNames[position].contains("漲停")) {
                                    limitUp();
                                    quantityInput.requestFocus();
                                } else {
                                    if (orderSetupEnabled) {
                                        if (stockItem != null) {
                                            priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));
                                        } else {
                                            priceInput.setText("");
                                        }
                                    } else {
                                        priceInput.setText(stockItem.deal);
                                    }
                                    priceInput.setEnabled(true);
                                    priceInput.setTextColor(Color.WHITE);
                                    priceInput.setTag("M1");
                                }
                                caDialog.cancel();
                            }
                        });
                caDialog.show();
            } else {
                // Built-in list by SOLIMIT: 0 offers all four choices, 1 offers current price plus
                // the limit on the chosen side, 2 offers current price only.
                if (TPParameters.getInstance().getSOLIMIT() == 1) {
                    if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).getCheckedRadioButtonId() == R.id.s_rb_buy) {
                        PriceInfo = new String[]{"現價", "漲停"};
                    } else {
                        PriceInfo = new String[]{"現價", "跌停"};
                    }
                } else if (TPParameters.getInstance().getSOLIMIT() == 2) {
                    PriceInfo = new String[]{"現價"};
                }
                final String[] priceInfo = PriceInfo;
                caDialog = DialogUtility.showMenuAlertDialog(activity,
                        priceInfo,
                        ACCInfo.getMessage("MSG_FUNC"),
                        false,
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                BTN_GetPrice.setText(priceInfo[position]);
                                // Positions follow the list built above, so position 1 means limit
                                // up under SOLIMIT 0, but under SOLIMIT 1 it is limit up for a buy
                                // and limit down for a sell.
                                switch (position) {
                                    case 0:
                                        if (orderSetupEnabled) {
                                            if (stockItem != null) {
                                                priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));
                                            } else {
                                                priceInput.setText("");
                                            }
                                        } else {
                                            priceInput.setText(stockItem.deal);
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
                                            if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).getCheckedRadioButtonId() == R.id.s_rb_buy) {
                                                limitUp();
                                                quantityInput.requestFocus();
                                            } else {
                                                limitDown();
                                                quantityInput.requestFocus();
                                            }
                                        }
                                        break;
                                    case 2:
                                        priceInput.setText("平盤價");
                                        priceInput.setEnabled(false);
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
                                // For one product ID, or when isFirst_ETF_limit is on, a limit
                                // choice on a first-ETF stock records PriceStatus and warns. The
                                // early return leaves the menu open, while the price itself has
                                // already been set by the switch.
                                if (stockItem != null && (accInfo.getTPProdID().toUpperCase().equals("CAP")
                                        || accInfo.isFirst_ETF_limit)) {
                                    if (CheckFirstETF()) {
                                        if (priceInfo[position].contains("漲停") || priceInfo[position].contains("跌停")) {
                                            isFirstEtfLimit = true;
                                            if (priceInfo[position].contains("漲停")) {
                                                PriceStatus = "漲停";
                                            } else if (priceInfo[position].contains("跌停")) {
                                                PriceStatus = "跌停";
                                            }
                                            // the menu stays open while the limit warning is shown
                                            DialogUtility.showSimpleAlertDialog(activity,
                                                    ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG")).show();
                                            return;
                                        } else {
                                            isFirstEtfLimit = false;
                                        }
                                    } else {
                                        isFirstEtfLimit = false;
                                    }
                                }
                                caDialog.cancel();
                            }
                        });
                caDialog.show();
            }

        }
    };
    /**
     * Lets the user pick a recommended securities firm. Each row of emergingRecommendSecurities
     * holds a code at [0] and a display name at [1]; the code goes to SEC_CODE and the name to the
     * TV_Sec label.
     */
    private View.OnClickListener btn_selectsec = new Button.OnClickListener() {

        public void onClick(View v) {
            if (stockItem.emergingRecommendSecurities != null) {
                final String[] Securitie = getSeMmenu(1);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                builder.setTitle(ACCInfo.getMessage("MSG_SEC"))
                        .setItems(
                                Securitie,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int p2) {
                                        TextView TV_SEC = (TextView) orderView
                                                .findViewById(R.id.TV_Sec);
                                        SEC_CODE = stockItem.emergingRecommendSecurities[p2][0];
                                        if (TV_SEC != null) {
                                            TV_SEC.setText(stockItem.emergingRecommendSecurities[p2][1]);
                                        }
                                    }
                                }).show();
            }
        }
    };
    /**
     * Account pop-up pick: only the index is stored before the menu closes.
     */
    private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            accountIndex = position;
            accountPopMenu.dismiss();
        }
    };
    /**
     * Carries callback and listener work onto this handler's queue. 2 follows a fresh GETSTK
     * quote, 0 a price push, 1 and 8 draw the normal and sell-first loan summaries, 4 opens the
     * loan dialog, 3 the second-round dialog, 5 the jump-to-query prompt, 6 clears the form, 7
     * opens stock search; the others show warnings, alerts or the check-code error.
     */
    private Handler stk_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Fresh quote: the form is redrawn first, then the one-time spare data is
                    // applied (spareFlag0 is set in onCreate for SODATA), then pushes are
                    // subscribed and any pending stock alert is shown.
                    UpdateItemData();
                    if (spareFlag0) {
                        spareFlag0 = false;
                        doData();
                    }
                    orderPush();
                    stk_handler.sendEmptyMessage(13);
                    break;
                case 0:
                    // Push update: only the quote fields and best-five rows are redrawn, so the
                    // user's price and volume stay put.
                    getPrice();
                    break;
                case 1:
                    changeLoanData();
                    break;
                case 4:
                    queryLoanData();
                    break;
                case 3:
                    CheckDLG((AccountsObject) msg.obj);
                    break;
                case 5:
                    JumpOrder((String) msg.obj);
                    break;
                case 6:
                    ClearViewData();
                    clearflag();
                    break;
                case 7:
                    searchStock();
                    break;
                case 10:
                    showWarningText(headerView, TradeWarningTable);
                    break;
                case 12:
                    Query3007("0");
                    break;
                case 13:
                    ShowStockAlert();
                    break;
                case 8:
                    changeLoanData(true);

                    break;
                case 14:
                    ShowStockWarningMessage();
                    break;
                case 15:
                    querySimpleLoanInfo();
                    break;
                case 16:
                    TradeInfo info = (TradeInfo) msg.obj;
                    // createConfirmView replaces headerView before fillTradeInfoView is given the
                    // new view.
                    View v = createConfirmView(info);
                    fillTradeInfoView(info, v);
                    break;
                case 17:
                    TPUtil.ShowCheckCodeErrorDialog(activity);
                    break;
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener price_seekbar_listen = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Only drags by the user write a price, so the SetPrice_to_Progress call from this
            // listener and from SetupPrePrice does not feed back into the text.
            if (fromUser) {
                priceSeekBar.SetProgress_to_Price((EditText) orderView.findViewById(R.id.ET_Price));
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // When the drag ends, the bar snaps to the step matching the text it just wrote.
            priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
        }
    };
    /**
     * Tap on a best-five bid row: copies a real price into the field as a manual "M1" price. Empty
     * and "--" cells are ignored.
     */
    private View.OnClickListener price_orderB = new View.OnClickListener() {

        public void onClick(View v) {
            String price = ((TextView) v).getText().toString();
            if (!price.equals("") && !price.equals("--")) {
                // For non-emerging stocks, taps do nothing while the fixed-price session is
                // checked or its button is missing from the layout.
                if (!isEmergingStock) {
                    if (orderView.findViewById(R.id.RB_After) == null
                            || ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                        return;
                    }
                }
                if (orderSetupEnabled) {
                    // Order-setup touch mode (isEnable(2)): 1 keeps the side, 2 picks buy on a bid
                    // tap, 3 picks sell. The ask listener below swaps these, so mode 2 follows the
                    // tapped column and mode 3 takes the opposite side.
                    if (orderBox.isEnable(2)) {
                        if (orderBox.getTouchBS() == 1) {
                            // touch mode 1 keeps the current side
                        } else if (orderBox.getTouchBS() == 2) {
                            ((RadioButton) orderView
                                    .findViewById(R.id.s_rb_buy))
                                    .setChecked(true);
                            orderView
                                    .setBackgroundColor(getResources()
                                            .getColor(backgroundBuyColor));
                        } else if (orderBox.getTouchBS() == 3) {
                            ((RadioButton) orderView
                                    .findViewById(R.id.s_rb_sell))
                                    .setChecked(true);
                            orderView
                                    .setBackgroundColor(getResources()
                                            .getColor(backgroundSellColor));
                        }
                    }
                }
                priceInput.setText(price);
                priceInput.setTag("M1");
                ((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(0xFFFFFFFF);

                if (!isRTYPE()) {
                    if (((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                        ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                    }
                }
            }
        }
    };
    /**
     * Tap on a best-five ask row; same rules as the bid listener, with the side mapping for touch
     * modes 2 and 3 reversed.
     */
    private View.OnClickListener price_orderS = new View.OnClickListener() {

        public void onClick(View v) {
            String price = ((TextView) v).getText().toString();
            if (!price.equals("") && !price.equals("--")) {
                if (!isEmergingStock) {
                    if (orderView.findViewById(R.id.RB_After) == null
                            || ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                        return;
                    }
                }
                if (orderSetupEnabled) {
                    if (orderBox.isEnable(2)) {
                        if (orderBox.getTouchBS() == 1) {
                            // touch mode 1 keeps the current side
                        } else if (orderBox.getTouchBS() == 2) {
                            ((RadioButton) orderView
                                    .findViewById(R.id.s_rb_sell))
                                    .setChecked(true);
                            orderView
                                    .setBackgroundColor(getResources()
                                            .getColor(backgroundSellColor));
                        } else if (orderBox.getTouchBS() == 3) {
                            ((RadioButton) orderView
                                    .findViewById(R.id.s_rb_buy))
                                    .setChecked(true);
                            orderView
                                    .setBackgroundColor(getResources()
                                            .getColor(backgroundBuyColor));
                        }
                    }
                }
                ((EditText) orderView.findViewById(R.id.ET_Price)).setText(price);
                ((EditText) orderView.findViewById(R.id.ET_Price)).setTag("M1");
                ((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(0xFFFFFFFF);
                if (!isRTYPE()) {
                    if (((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                        ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                    }
                }

            }
        }
    };
    /**
     * Limit-up button beside the seek bar: sets the flag price, pins the bar to its maximum and
     * updates the menu label to match.
     */
    private View.OnClickListener price_orderUP = new View.OnClickListener() {

        public void onClick(View v) {
            limitUp();
            priceSeekBar.setSeerBartoMAX();
            BTN_GetPrice.setText("漲停");
        }
    };
    private View.OnClickListener price_orderDN = new View.OnClickListener() {

        public void onClick(View v) {
            limitDown();
            priceSeekBar.setSeerBartoMIN();
            BTN_GetPrice.setText("跌停");
        }
    };
    /**
     * Volume plus: an empty field becomes 1, anything below 1 becomes 1, otherwise one is added,
     * so "0" gives "1" and "5" gives "6". The field is re-found each time, so the shared
     * quantityInput always points at ET_VOL.
     */
    private View.OnClickListener btn_vol_add = new Button.OnClickListener() {

        public void onClick(View v) {
            int vol = 0;
            quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
            if (quantityInput.getText() != null) {
                if (quantityInput.getText().toString().trim().equals("")) {
                    quantityInput.setText("1");
                } else {
                    vol = Integer.parseInt(quantityInput.getText()
                            .toString());
                    if (vol < 1) {
                        quantityInput.setText("1");
                    } else {
                        quantityInput.setText(String.valueOf(vol + 1));
                    }
                }
            }
        }
    };
    /**
     * Volume minus never goes below 1: "3" gives "2", while "1" and "0" both give "1".
     */
    private View.OnClickListener btn_vol_dec = new Button.OnClickListener() {

        public void onClick(View v) {
            int vol = 0;
            quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
            if (quantityInput.getText() != null) {
                if (quantityInput.getText().toString().trim().equals("")) {
                    quantityInput.setText("1");
                } else {
                    vol = Integer.parseInt(quantityInput.getText()
                            .toString());
                    if (vol > 1) {
                        quantityInput.setText(String.valueOf(vol - 1));
                    } else {
                        quantityInput.setText("1");
                    }
                }
            }
        }
    };
    /**
     * Tap on the deal, bid or ask text: copies the shown price as manual "M1", except during the
     * fixed-price session, whose price must stay "定價".
     */
    private View.OnClickListener price_touch = new View.OnClickListener() {

        public void onClick(View v) {
            if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
                    .getCheckedRadioButtonId() == R.id.RB_After) {
                return;
            }

            String price = ((TextView) v).getText().toString();
            if (!price.equals("") && !price.equals("--")) {
                ((EditText) orderView.findViewById(R.id.ET_Price))
                        .setText(price);
                ((EditText) orderView.findViewById(R.id.ET_Price))
                        .setTag("M1");
                if (((RadioButton) orderView.findViewById(R.id.RB_After)) != null) {
                    if (((RadioButton) orderView
                            .findViewById(R.id.RB_After)).isChecked()) {
                        ((RadioButton) orderView
                                .findViewById(R.id.RB_Normal))
                                .setChecked(true);
                    }
                }
            }
        }
    };

    public SoTrade() {
    }

    /**
     * Whether the selected account may sell first: its STK day-trade flag must be "2" or "3". Used
     * with the product bit and config flag in displayOrHideSellDayTradeCheckBox.
     */
    private boolean ACCCanFistSell() {
        this.userInfo = this.userGroup.getMapUserInfo();
        if (this.userInfo.getSelectSCUserDetailInfo().getSTKDayTradeFlag().equals("2") || this.userInfo.getSelectSCUserDetailInfo().getSTKDayTradeFlag().equals("3"))
            return true;
        return false;
    }

    /**
     * Shows the second-round confirmation from a W1001 reply. For example, "Resend?:Yes,k1;No,k2"
     * gives the message "Resend?", buttons Yes and No, and YMSG "k1". Yes sends the account's
     * command mapped to YMSG, only if the account object has one.
     */
    private void CheckDLG(final AccountsObject acc) {
        if (this.DLG == null)
            return;

        final String[] DLGDETAIL = this.DLG[0].split(":");
        final String TMSG = DLGDETAIL[0];
        final String[] subMsgs = DLGDETAIL[1].split(";");

        final String[] subDetail = subMsgs[0].split(",");
        final String YESButton = subDetail[0];
        this.YMSG = subDetail[1];

        final String[] subNdetail = subMsgs[1].split(",");
        final String NOButton = subNdetail[0];
        this.NMSG = subNdetail[1];

        new AlertDialog.Builder(this.activity)
                .setTitle("確認訊息")
                .setMessage(TMSG)
                .setPositiveButton(YESButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (acc.hasFuncCommand(SoTrade.this.YMSG)) {
                                    SoTrade.this.showProgressDialog("委託單送出處理中...");
                                    SoTrade.this.unsetValue = PublishTelegram
                                            .getInstance()
                                            .send("p",
                                                    "TP_SERVER",
                                                    SoTrade.this.accInfo
                                                            .getTPProdID(),
                                                    acc.getLink_Func().get(
                                                            SoTrade.this.YMSG),
                                                    SoTrade.this);

                                    // The push observer is detached while the follow-up command is
                                    // in flight; message 2 reattaches it through orderPush on the
                                    // next quote.
                                    NetworkManager.getInstance().removeObserver(SoTrade.this.telegramObserver);
                                }
                            }
                        })
                .setNegativeButton(NOButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    /**
     * True only when first-ETF checks are on in SO_Setup, the stock has an up price starting with
     * "9999" or "9995", a down price of exactly "0.01", and market type "01" or "02".
     */
    private boolean CheckFirstETF() {
        if (this.so.isFirstETF())
            if ((this.stockItem != null)
                    && ((this.stockItem.upPrice.startsWith("9999")) || (this.stockItem.upPrice.startsWith("9995")))
                    && (this.stockItem.downPrice.equals("0.01")) && ((this.stockItem.marketType.equals("01"))
                    || (this.stockItem.marketType.equals("02"))))
                return true;
        return false;
    }

    /**
     * Shows the recommended-firm row when SECOPTION is on and picks a default. An empty
     * ORDER_EM_SEC keyword takes the first entry; otherwise the first name containing the keyword
     * wins. With no match the label stays empty and SEC_CODE keeps its old value.
     */
    private void CheckSecOption() {
        LinearLayout layout = (LinearLayout) this.orderView.findViewById(R.id.Layout_SEC);
        if (this.accInfo.getSECOPTION()) {
            String showStr = "";
            if (this.stockItem.emergingRecommendSecurities != null) {
                String[] menus = getSeMmenu(1);
                String[] codes = getSeMmenu(0);

                String keyWord = ACCInfo.getMessage("ORDER_EM_SEC");
                if (keyWord.length() == 0) {
                    showStr = menus[0];
                    this.SEC_CODE = codes[0];
                } else {
                    for (int i = 0; i < menus.length; i++) {
                        if (keyWord.length() > 0)
                            if (menus[i].contains(keyWord)) {
                                showStr = menus[i];
                                this.SEC_CODE = codes[i];
                                break;
                            }
                    }
                }
            }
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);

                TextView tv = (TextView) this.orderView.findViewById(R.id.TV_Sec);
                if (tv != null) {
                    tv.setText(showStr);
                }
                Button btn = (Button) this.orderView
                        .findViewById(R.id.But_SelectSEC);
                if (btn != null) {
                    btn.setOnClickListener(this.btn_selectsec);
                }
            }
        } else if (layout != null)
            layout.setVisibility(View.GONE);
    }

    private boolean CheckSwitch() {
        return ((this.orderSetupEnabled) && (!this.orderBox.getSwitchStatu()));
    }

    /**
     * Resets the form to its empty state after an order or a code change. The push observer is
     * detached first, since the stock it follows is being dropped.
     */
    private void ClearViewData() {
        if (NetworkManager.getInstance().hasObserver(this.telegramObserver)) {
            NetworkManager.getInstance().removeObserver(this.telegramObserver);
        }
        this.stockItem = null;
        if (this.dayTradeImageView != null) this.dayTradeImageView.setVisibility(View.GONE);
        this.itemIdInput.setText("");
        this.stockNameView.setText("");
        this.TV_UNIT.setText("");
        this.TV_COMMENT.setText("");
        this.BTN_GetPrice.setEnabled(false);
        this.priceSeekBar.setEnable(true);
        ((RadioGroup) this.orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
        if (this.bestQuote != null) {
            this.bestQuote.clearUpData();
        }
        // After the price is cleared, the defaults for kind, side and volume are re-applied in
        // that order.
        clearPrice();
        onAccountChanged();
        resetDefaultKind();
        resetDefaultBS();
        resetDefaultVOL();
        setLoanInfoText(null);
        this.BTN_GetPrice.setText("現價");
        this.orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);
    }

    /**
     * Confirm dialog around headerView. OK resolves how the password is supplied and then sends;
     * cancel and back both call clearflag to release the confirming state and the confirm button.
     */
    private void ComfirmDialog() {
        this.caDialog = (DratetoDialog) DialogUtility
                .showCustomAlertDialog(this.activity)
                .setView(this.headerView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                TradeUtility.getInstance();
                                // Guards against double taps: a rapid second tap clears the flags
                                // and sends nothing.
                                if (TradeUtility.isFastDoubleClick()) {
                                    SoTrade.this.clearflag();
                                    return;
                                }
                                // confirming stays true until clearflag, so a dialog that is
                                // somehow clicked twice sends once.
                                if (SoTrade.this.confirming) {
                                    return;
                                }
                                SoTrade.this.confirming = true;

                                // TPWD mode 1 reuses the trade password stored under the "TWPD"
                                // key once the HideTradeDialog preference exists for this user;
                                // otherwise it asks for it with TPPWD_Dialog.
                                if (TPParameters.getInstance().getTPWD() == 1) // 交易密碼
                                {
                                    String tpwdKey = TPUtil.getSQLiteKey(
                                            "HideTradeDialog",
                                            SoTrade.this.userGroup.getMapUserInfo()
                                                    .getID());
                                    if (DB_Utility.getPreference(
                                            SoTrade.this.activity,
                                            tpwdKey) != null) {
                                        byte[] tradePwdBytes = DB_Utility
                                                .getPreference(
                                                        SoTrade.this.activity,
                                                        TPUtil.getSQLiteKey(
                                                                "TWPD",
                                                                SoTrade.this.userGroup
                                                                        .getMapUserInfo()
                                                                        .getID()));
                                        SoTrade.this.tradeInfo
                                                .setTPpwd(IOUtility
                                                        .readString(tradePwdBytes));
                                        SoTrade.this.SendOrder();
                                    } else {
                                        SoTrade.this.TPPWD_Dialog();
                                    }
                                } else if (TPParameters.getInstance()
                                        .getCAPWD() != 0)// 憑證
                                {
                                    SoTrade.this.CAPWD_Dialog();
                                } else {
                                    SoTrade.this.SendOrder();
                                }
                            }
                        })
                .setNegativeButton(
                        this.messageProperties.getProperty(
                                "CANCEL", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                SoTrade.this.clearflag();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent arg2) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK: {
                                SoTrade.this.clearflag();
                                break;
                            }
                        }
                        return false;
                    }
                }).create();
        this.caDialog.show();
    }

    private void JumpOrder(String msg) {
        new AlertDialog.Builder(this.activity).setMessage(msg)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        SoTrade.this.finishOrder();
                    }
                }).setNegativeButton("查詢委託", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                AccountsDetail.LISTMODE = 0;
                AccountsDetail.GOFUNCSTR = "@W3005";
                AccountDetailHelper.create(SoTrade.this.functionHost).forward(100121, "@W3005");
            }
        })
                .show();
    }

    /**
     * Order-password dialog used by order-box password status 2 and 3. The typed text is stored as
     * the trade password and compared with the login password; a mismatch or a missing login
     * password shows a toast and reopens the dialog.
     */
    private void ORDER_PASSWORD_Dialog() {

        final View dialogView = LayoutInflater.from(this.activity).inflate(
                R.layout.order_tppwd, null);
        final CheckBox m_CHB_TPWD = (CheckBox) dialogView
                .findViewById(R.id.CB_TPWD);
        m_CHB_TPWD.setVisibility(View.GONE);

        final TextView tw = (TextView) dialogView.findViewById(R.id.TV_TPWD);
        tw.setText(ACCInfo.getMessage("TRANSACTION_PWD_TEXT"));

        final EditText ET_TPWD = (EditText) dialogView.findViewById(R.id.ET_TPWD);
        ET_TPWD.setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));

        // The optional show-password box switches the field between visible and hidden password
        // input. The cursor index is saved and restored around setInputType.
        if (this.accInfo.isOrderPwShow) {
            final CheckBox mCBTPWDShow = new CheckBox(this.activity);
            mCBTPWDShow.setTextColor(Color.WHITE);
            mCBTPWDShow.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getDimensionPixelSize(this.activity, 16));
            mCBTPWDShow.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
            mCBTPWDShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    int idx = ((EditText) dialogView.findViewById(R.id.ET_TPWD))
                            .getSelectionStart();
                    if (isChecked) {
                        ((EditText) dialogView.findViewById(R.id.ET_TPWD)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        ((EditText) dialogView.findViewById(R.id.ET_TPWD)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    ((EditText) dialogView.findViewById(R.id.ET_TPWD)).setSelection(idx);

                }
            });

            final LinearLayout li = new LinearLayout(this.activity);
            li.addView(mCBTPWDShow);
            ((LinearLayout) dialogView.findViewById(R.id.order_tppwd)).addView(li);
        }

        final TextView twe = new TextView(this.activity);
        twe.setTextAppearance(this.activity,
                android.R.style.TextAppearance_Medium);
        twe.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
        twe.setTextColor(Color.YELLOW);
        twe.setGravity(Gravity.CENTER);
        ((LinearLayout) dialogView.findViewById(R.id.order_tppwd)).addView(twe);

        final String tpwdKey = Utility.getSQLiteKey(
                "TWPD", this.userInfo.getID());

        final TextView titleView = new TextView(this.activity);
        titleView.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
        titleView.setTextAppearance(this.activity,
                android.R.style.TextAppearance_Large);
        titleView.setGravity(Gravity.CENTER);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setCustomTitle(titleView);
        builder.setView(dialogView);

        builder.setPositiveButton(ACCInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        EditText edit_password = (EditText) dialogView
                                .findViewById(R.id.ET_TPWD);
                        CheckBox CB_TPWD = (CheckBox) dialogView
                                .findViewById(R.id.CB_TPWD);

                        if (edit_password != null) {
                            SoTrade.this.tradeInfo.setTPpwd(edit_password.getText().toString().trim());
                        }
                        // When TPWD is configured, the save box decides whether the typed password
                        // is written under the TWPD key or removed from it.
                        if (TPParameters.getInstance().getTPWD() != 0)//檢查是否有設定交易密碼ID取代密碼
                        {
                            if (CB_TPWD != null && CB_TPWD.isChecked()) {
                                DB_Utility.setPreference(
                                        SoTrade.this.activity,
                                        tpwdKey, edit_password
                                                .getText().toString()
                                                .getBytes());
                            } else {
                                DB_Utility.deletePreference(
                                        SoTrade.this.activity,
                                        tpwdKey);
                            }
                        }

                        ACCInfo.getInstance();
                        if (SoTrade.this.userInfo.getPWD().equals("")) {

                            SoTrade.this.showToast(ACCInfo.getMessage("O_TPPWD_W"));
                            SoTrade.this.ORDER_PASSWORD_Dialog();
                        } else if (!SoTrade.this.userInfo.getPWD().equals(
                                edit_password.getText().toString()
                                        .trim())) {
                            SoTrade.this.showToast("\u4ea4\u6613\u5bc6\u78bc\u932f\u8aa4");
                            SoTrade.this.ORDER_PASSWORD_Dialog();
                        } else if (SoTrade.this.userInfo.getPWD().equals(
                                edit_password.getText().toString()
                                        .trim())) {
                            // Under status "3", the first correct entry clears
                            // isORDER_PASSWORD_STATUS_one, so doConfirm sends later orders without
                            // asking again.
                            if (true == OrderBoxV2.isORDER_PASSWORD_STATUS_one) {
                                if (SoTrade.this.orderBox.getOrderPasswordStatus().equals("3")) {
                                    OrderBoxV2.isORDER_PASSWORD_STATUS_one = false;
                                }
                            }
                            SoTrade.this.SendOrder();
                        }
                    }
                });

        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        SoTrade.this.clearflag();
                    }
                });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent arg2) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        SoTrade.this.clearflag();
                        break;
                }
                return false;
            }
        });
        builder.show();
    }

    /**
     * Registers the stock for "P" pushes and attaches the observer only if it is missing, so
     * repeated calls after each quote do not stack observers.
     */
    private void PushStock(String stockID) {
        PublishTelegram.getInstance().register("P", stockID);

        if (!NetworkManager.getInstance().hasObserver(this.telegramObserver))
            NetworkManager.getInstance().addObserver(this.telegramObserver);
    }

    private void Query3007(String stockID) {
        TPQuery3007(stockID, "");
    }

    /**
     * Query-button path: accounts that may not trade on margin get a toast and are switched back
     * to cash; otherwise the full loan information is requested with guarantee code "2".
     */
    private void QueryLoanTicket() {
        this.userInfo = this.userGroup.getMapUserInfo();
        if ((this.userInfo == null)
                || (!this.userInfo.getSelectSCUserDetailInfo()
                .isAvailableLoan())) {
            Toast.makeText(this.activity, "此帳號不可信用交易!",
                    android.widget.Toast.LENGTH_LONG).show();
            ((RadioButton) this.orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            return;
        }
        TPQuery3007("2", "");
    }

    /**
     * Enables the seek bar's up and down buttons only for limits the current price menu offers,
     * e.g. SOLIMIT 1 while selling enables down only. Skipped while the price is "定價".
     */
    private void SeekBarFlagSetting() {
        if (!this.priceInput.getText().toString()
                .equals("定價")) {
            String[] limitFlags = getLimitFlag();
            boolean upLimit = false;
            boolean downLimit = false;
            for (int i = 0; i < limitFlags.length; i++) {
                if (limitFlags[i].contains("漲停")) {
                    upLimit = true;
                } else if (limitFlags[i].contains("跌停")) {
                    downLimit = true;
                }
            }
            if (this.priceSeekBar != null) {
                this.priceSeekBar.setUpDnBtnEnable(upLimit, downLimit);
            }
        }
    }

    /**
     * The order is sent only when the account text contains the selected AC, a confirmation is in
     * progress, signing has not failed, and a volume is set. Clearing vol right after building the telegram makes a
     * repeated call fall into the failure branch instead of resending.
     */
    private void SendTPCommand() {
        // The selected account number must appear in the account text captured at build time,
        // which catches an account switch between building and sending.
        String AC = this.userInfo.getSelectSCUserDetailInfo().getAC();
        boolean R1 = this.tradeInfo.getText_Account().contains(AC);

        if ((R1) && (this.confirming) && (this.isFoundCA)
                && (!this.tradeInfo.getVol().equals(""))) {
            String tpCMD = TPTelegram.doTradeNew(
                    this.userInfo, this.tradeInfo, CommonInfo.getSN(),
                    PhoneInfo.imei, CommonUtility
                            .getMargin(), "G:" + this.tpProdId);
            this.tradeInfo.setVol("");
            this.unsetValue = PublishTelegram
                    .getInstance().send("p", "TP_SERVER", this.accInfo.getTPProdID(), tpCMD, this);
        } else {
            // Account mismatch gets its own message; every other refusal, including a failed
            // signature or a volume already cleared, is reported as a certificate problem.
            if (!R1)
                showAlert("下單程序失敗,下單帳號[" + AC + "]");
            else
                showAlert("下單程序失敗,請確認您的憑證是否正常!!");
            clearflag();
            stopProgressDialog();
        }
    }

    /**
     * Copies PNUM entries into P0 to P9 by position; entries past the tenth are ignored, and a
     * null PNUM leaves the trade untouched.
     */
    private void SetP0_P9(TradeInfo T) {
        if (this.PNUM == null)
            return;

        for (int i = 0; i < this.PNUM.length; i++) {
            switch (i) {
                case 0:
                    T.setP0(this.PNUM[i]);
                    break;
                case 1:
                    T.setP1(this.PNUM[i]);
                    break;
                case 2:
                    T.setP2(this.PNUM[i]);
                    break;
                case 3:
                    T.setP3(this.PNUM[i]);
                    break;
                case 4:
                    T.setP4(this.PNUM[i]);
                    break;
                case 5:
                    T.setP5(this.PNUM[i]);
                    break;
                case 6:
                    T.setP6(this.PNUM[i]);
                    break;
                case 7:
                    T.setP7(this.PNUM[i]);
                    break;
                case 8:
                    T.setP8(this.PNUM[i]);
                    break;
                case 9:
                    T.setP9(this.PNUM[i]);
                    break;
            }
        }
    }

    /**
     * Applies a default side code: "1" buy, "2" sell, anything else clears both. onCreateView
     * passes the order box value minus one, so box 2 gives buy, 3 gives sell and 1 gives none.
     */
    private void SetupDefBS(String defBS) {
        RadioButton RB_BUY = (RadioButton) this.orderView.findViewById(R.id.s_rb_buy);
        RadioButton RB_SELL = (RadioButton) this.orderView
                .findViewById(R.id.s_rb_sell);

        if (defBS.equals("1")) {
            RB_BUY.setChecked(true);
            RB_SELL.setChecked(false);

            this.orderView.setBackgroundColor(getResources()
                    .getColor(backgroundBuyColor));
            this.priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
        } else if (defBS.equals("2")) {
            RB_BUY.setChecked(false);
            RB_SELL.setChecked(true);

            this.orderView.setBackgroundColor(getResources()
                    .getColor(backgroundSellColor));
            this.priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
        } else {

            ((RadioGroup) this.orderView
                    .findViewById(R.id.SO_SRG_BS))
                    .setOnCheckedChangeListener(null);
            ((RadioGroup) this.orderView
                    .findViewById(R.id.SO_SRG_BS))
                    .clearCheck();
            ((RadioGroup) this.orderView
                    .findViewById(R.id.SO_SRG_BS))
                    .setOnCheckedChangeListener(this.rg_BS);

            this.orderView.setBackgroundColor(getResources()
                    .getColor(backgroundNoneColor));
            this.priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
        }
    }

    /**
     * Applies order-setup volume and trade-kind defaults. A market type "06" stock that is not
     * treated as emerging is forced to cash instead of the configured kind.
     */
    private void SetupOSSData() {
        if (this.orderSetupEnabled) {
            resetDefaultVOL();
            if ((this.stockItem != null)
                    && (this.stockItem.marketType.equals("06"))) {
                if (!this.isEmergingStock)
                    ((RadioButton) this.orderView
                            .findViewById(R.id.RB_PayAll)).setChecked(true);
            } else {
                resetDefaultKind();
            }
        } else {
            ((EditText) this.orderView.findViewById(R.id.ET_VOL)).setText("1");
        }
    }

    /**
     * Shows or hides the trade-kind row and the fixed-price session button together.
     */
    private void ShowEmergingStockView(boolean showEmergingStockView) {
        LinearLayout so_layout_trade = (LinearLayout) this.orderView.findViewById(R.id.so_layout_trade);
        RadioButton RB_After = (RadioButton) this.orderView.findViewById(R.id.RB_After);
        if (showEmergingStockView) {
            so_layout_trade.setVisibility(View.VISIBLE);
            RB_After.setVisibility(View.VISIBLE);
        } else {
            so_layout_trade.setVisibility(View.GONE);
            RB_After.setVisibility(View.GONE);
        }
    }

    /**
     * One-shot stock notice: clears isAlert and shows alarmProductExplain, wrapped with the
     * stylesheet from ReadCSS, in a web view.
     */
    private void ShowStockAlert() {
        if (isAlert) {
            isAlert = false;
            WebView alertView = new DratetoWebView(activity);
            String ALARMdata = "<html>" + ReadCSS() + stockItem.alarmProductExplain + "</body></html>";
            alertView.loadDataWithBaseURL("about:blank", ALARMdata, "text/html", "utf-8", null);
            new AlertDialog.Builder(activity)
                    .setTitle("個股狀態提示")
                    .setView(alertView)
                    .setPositiveButton("確定", null)
                    .show();
        }
    }

    /**
     * Shows the WARN reply only when both TITLE and MESSAGE are non-empty; MESSAGE is rendered as
     * HTML.
     */
    private void ShowStockWarningMessage() {
        if (TradeWarningTable != null && !TextUtils.isEmpty(TradeWarningTable.get("TITLE")) &&
                !TextUtils.isEmpty(TradeWarningTable.get("MESSAGE"))) {
            DialogHelper.showAlertDialog(getActivity(), TradeWarningTable.get("TITLE"), Html.fromHtml(TradeWarningTable.get("MESSAGE")));
        }
    }

    /**
     * Sends a W3007 margin query for the current stock, with a guarantee code and type chosen by
     * the caller: ("0","") for the summary, ("1","") or ("2","") for the other modes, ("0","3")
     * for sell-first. Nothing is sent without a stock, and the reply lands in callback.
     */
    private void TPQuery3007(String l_Guar_Code, String l_Guar_Type) {
        if (stockItem == null)
            return;

        showProgressDialog("取得融資融券資料中...");
        UserInfo info = userGroup.getMapUserInfo();
        String strOut = TPTelegram.searchLoan(
                info.getID(),
                info.getPWD(),
                info.getSelectSCUserDetailInfo().getBID(),
                info.getSelectSCUserDetailInfo().getAC(),
                stockItem.code,
                info.getKEY(),
                l_Guar_Code,
                l_Guar_Type,
                CommonInfo.getSN(),
                ACCInfo.getInstance().getPhoneIP(),
                PhoneInfo.imei,
                CommonUtility.getMargin(),
                tpProdId);
        unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), strOut, this);
    }

    /**
     * W4001 warning query built from tradeInfo, so it must follow buildTradeInfo;
     * createConfirmView reaches it through checkTradeWarningMsg.
     */
    private void TPQueryW4001() {
        if (stockItem == null)
            return;

        UserInfo info = userGroup.getMapUserInfo();

        String strOut = TPTelegram.getW4001(info,
                tradeInfo,
                CommonInfo.getSN(),
                PhoneInfo.imei,
                CommonUtility.getMargin(),
                tpProdId);
        unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), strOut, this);
    }

    /**
     * Redraws the form for a newly loaded stock: unit labels, which controls market type "06" and
     * emerging stocks allow, the default price and tag, the currency row and the quote fields. The
     * sell-first box and the seek-bar buttons are re-evaluated at the end because they depend on
     * all of these.
     */
    private void UpdateItemData() {
        if (this.stockItem == null) {
            return;
        }

        refreshStockView();

        if (this.stockItem.type.toUpperCase().equals("GD")) {
            // Integer division of the unit by 10: a unit of 100 shows "1單位=10台兩" with "(100台錢)".
            TV_UNIT.setText("1單位=" + Integer.parseInt(this.stockItem.unit) / 10 + "台兩");
            TV_COMMENT.setText("(" + this.stockItem.unit + "台錢)");
        } else {
            TV_UNIT.setText("1單位");
            TV_COMMENT.setText(this.stockItem.unit + "股");
        }

        if (this.stockItem.marketType != null && this.stockItem.marketType.equals("06")) {
            BTN_QuerySM.setVisibility(View.INVISIBLE);
            setPriceSeekbar(1);

            // Emerging stocks have no price menu or trade-kind row. The recommended-firm row is
            // set up, and odd lots are hidden only for type "GD".
            if (isEmergingStock && this.stockItem.marketType.equals("06")) {
                BTN_GetPrice.setEnabled(false);
                BTN_GetPrice.setClickable(false);

                ShowEmergingStockView(false);
                CheckSecOption();

                if (this.stockItem.type.toUpperCase().equals("GD")) {
                    ((RadioButton) orderView.findViewById(R.id.RB_Share)).setVisibility(View.GONE);
                } else {
                    ((RadioButton) orderView.findViewById(R.id.RB_Share)).setVisibility(View.VISIBLE);
                }

            } else {
                // Market "06" without the emerging flag keeps the trade-kind row but is cash-only,
                // with no fixed-price session.
                ShowEmergingStockView(true);

                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_After)).setEnabled(false);

                if (this.stockItem.type.toUpperCase().equals("GD")) {
                    ((RadioButton) orderView.findViewById(R.id.RB_Share)).setEnabled(false);
                }
            }
            ((LinearLayout) orderView.findViewById(R.id.so_layout_pricebar)).setVisibility(View.GONE);
        } else {
            setPriceSeekbar(0);
            ((LinearLayout) orderView.findViewById(R.id.so_layout_pricebar)).setVisibility(View.VISIBLE);

            if (needStockMsgCheck()) {
                BTN_QuerySM.setVisibility(View.VISIBLE);
            } else {
                BTN_QuerySM.setVisibility(View.INVISIBLE);
            }

            ShowEmergingStockView(true);

            ((RadioButton) orderView.findViewById(R.id.RB_After)).setEnabled(true);
            ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(true);
            ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(true);
            ((RadioButton) orderView.findViewById(R.id.RB_Share)).setEnabled(true);
        }


        // Outside the fixed-price session the price is reset to the order-setup default
        // (isEnable(1)) or the last deal and tagged manual "M1".
        if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).getCheckedRadioButtonId() != R.id.RB_After) {

            priceInput.setText(FinanceFormat.formatPrice(this.stockItem.marketType, this.stockItem.deal));

            if (orderSetupEnabled && orderBox.isEnable(1)) {
                if (stockItem != null) {
                    String price;
                    price = tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox);
                    priceInput.setText(FinanceFormat.formatPrice(this.stockItem.marketType, price));
                } else {
                    priceInput.setText("");
                }
            } else {
                priceInput.setText(FinanceFormat.formatPrice(this.stockItem.marketType, this.stockItem.deal));
            }

            priceInput.setTag("M1");
            SetupPrePrice();

            // The watcher is removed before it is added, so repeated quote loads attach it only
            // once.
            priceInput.removeTextChangedListener(priceWatcher);
            priceInput.addTextChangedListener(priceWatcher);

            if (this.stockItem.marketType != null && !this.stockItem.marketType.equals("06")) {
                BTN_GetPrice.setEnabled(true);
                BTN_GetPrice.setClickable(true);
                BTN_GetPrice.setOnClickListener(btn_price);
            }
        } else {
            priceSeekBar.SetProgressCenter();
            priceInput.setText("定價");
            priceInput.setTextColor(Color.MAGENTA);
            priceInput.setTag("#3");

            priceInput.setEnabled(false);
            BTN_GetPrice.setEnabled(false);
            priceSeekBar.setEnable(false);
        }

        checkCurr();
        getPrice();

        // An emerging stock loaded with the fixed-price session checked posts a form clear and
        // writes the code back into the input.
        if (isEmergingStock && ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).getCheckedRadioButtonId() == R.id.RB_After) {
            String code = this.stockItem.code;
            onAfterSend();
            itemIdInput.setText(code);
            itemIdInput.clearFocus();
        }

        // 更新當沖勾選框狀態
        displayOrHideSellDayTradeCheckBox();

        // 更新價格欄狀態
        SeekBarFlagSetting();
    }

    private void changeLoanData() {
        changeLoanData(false);
    }

    /**
     * Loads tick rules from "key=value" lines split on CRLF. Lines starting with "#" and lines
     * without "=" are skipped, and only the text between the first and second "=" is kept, so
     * "A=B=C" stores key "A" with value "B".
     */
    private void addTickInfo(String tickInfo, String tickType) {
        if (TextUtils.isEmpty(tickInfo)) {
            return;
        }

        String[] infoArr = tickInfo.split("\r\n");
        String KeyValues[];
        TickInfoUtil util = TickInfoUtil.getInstance();
        for (int i = 0; i < infoArr.length; i++) {
            if (infoArr[i].startsWith("#")) {
                continue;
            }

            KeyValues = infoArr[i].split("=");
            if (KeyValues.length > 1) {
                util.addTickInfo(KeyValues[0], KeyValues[1], TickType.asTickType(tickType));
            }
        }
    }

    /**
     * 依商品狀態顯示或隱藏幣別
     */
    private void checkCurr() {
        LinearLayout layout_curr = (LinearLayout) orderView.findViewById(R.id.so_layout_curr);
        if (layout_curr == null)
            return;

        // productStatus is parsed as a decimal bit mask. Bit 10 (1024) marks a currency product,
        // which needs a non-empty code and name before the row is shown.
        long status = Long.parseLong(stockItem.productStatus);
        long CURR_PRODUCT = 1 << 10;
        String currency_code, currency_name;
        if ((status & CURR_PRODUCT) > 0) {
            currency_code = stockItem.currencyCode;
            currency_name = stockItem.currencyName;

            // A currency product without a usable code or name leaves the row and isShowCurr as
            // they were.
            if (currency_code == null || currency_name == null) {

            } else if (currency_code.equals("") || currency_name.equals("")) {

            } else {
                ((LinearLayout) orderView.findViewById(R.id.so_layout_curr)).setVisibility(View.VISIBLE);
                TextView tv_curr = ((TextView) orderView
                        .findViewById(R.id.tv_curr));
                tv_curr.setText(currency_name + "(" + currency_code + ")");
                tv_curr.setTag(currency_code);
                isShowCurr = true;
            }

        } else {
            // 如果先前有顯示，現在要隱藏
            if (layout_curr.getVisibility() == View.VISIBLE) {
                layout_curr.setVisibility(View.GONE);
                isShowCurr = false;
            }
        }
    }

    /**
     * Day-trade orders must not exceed the offsettable volume; other orders pass.
     */
    private boolean checkDayTrade() {
        if (isSY)
            return checkSYVOL(tradeInfo.getVol());
        return true;
    }

    /**
     * True for the four flag tags; "M1", an empty tag and null all count as manual.
     */
    private boolean checkFlag(String flag) {
        if (TextUtils.isEmpty(flag))
            return false;

        return (flag.equals("#1") || flag.equals("#3") || flag.equals("#5") || flag.equals("#9"));
    }

    /**
     * 處裡單位數量與金額相關的安控
     */
    private boolean checkOrderSaftyRestrict(String price, String unit, boolean isTwBond) {
        if (!orderSetupEnabled || orderBox == null)
            return true;

        // Odd-lot share quantities are read as a fraction of a unit, so 50 shares with a unit of
        // 1000 become 0.05; for other products the text is parsed as it stands.
        float unitNumber = isTwBond ? Float.parseFloat(unit) / Integer.parseInt(stockItem.unit) : Float.parseFloat(unit);

        if (orderBox.isOrderSaftyEnabled() && orderSetupEnabled && orderBox.isEnable(15)) {
            // A rule-15 value of "50" refuses 60 lots. In odd-lot mode 500 shares of a 1000-share
            // unit count as 0.5 and pass.
            String st_unit = orderBox.getResultByType(15, "0");
            if (!st_unit.equals("0")) {
                float secu_unit = Integer.parseInt(st_unit);
                if (unitNumber > secu_unit) {
                    showAlert(accInfo.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", st_unit));
                    return false;
                }
            }
        }

        if (orderBox.isEnable(16)) {
            boolean isFlag = false;
            boolean isExtendPrice = false;
            // Flag prices on stocks whose limits start with "9999" or "9995" over a "0.01" floor,
            // or on market "06", skip the amount check.
            boolean isEMG = (stockItem.marketType.equals("06") || (stockItem.upPrice.startsWith("9999") && stockItem.downPrice.equals("0.01")));
            boolean isWarehouse = (stockItem.upPrice.startsWith("9995") && stockItem.downPrice.equals("0.01"));
            if (isEMG || isWarehouse) {
                isExtendPrice = true;
            }
            isFlag = isFlagPrice(priceInput);
            if (isFlag && isExtendPrice) {
                return true;
            }
            // The amount is price times shares against the limit times 10000. For a limit of
            // "100": price 50 × 30 lots × 1000 = 1,500,000, which exceeds 1,000,000 and is
            // refused.
            String amount = orderBox.getResultByType(16, "0");
            if (!amount.equals("0")) {
                unitNumber = unitNumber * Integer.parseInt(stockItem.unit);

                if (Float.parseFloat(MathUtility.mulCompare(isFlag ? transferFlagPrice(price) : price, String.valueOf(unitNumber))) >
                        Float.parseFloat(MathUtility.mulCompare(amount, "10000"))) {
                    showAlert(accInfo.getMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", amount));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Accepts an optional minus, digits and an optional fraction, or any text containing the
     * limit-up, limit-down or flat words. "12.5" passes, while ".5" or "1,000" shows a toast and
     * empties the field. "定價" and empty text return false without a toast.
     */
    private boolean checkPriceStyle() {
        String price = priceInput.getText().toString();
        if (price.equals("定價") || price.equals("")) {
            return false;
        } else if (!price.matches("^[-]?\\d+(\\.\\d+)?$") && !(price.contains("漲停") || price.contains("跌停") || price.contains("平盤"))) {
            Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            priceInput.setText("");
            return false;
        } else {
            return true;
        }
    }

    private boolean checkSYVOL(String vol) {
        // Without carried volume or unit in the spare data there is nothing to check, and the
        // order passes.
        if (spareNames[DATA_DEFAULT_VOLUMN].equals("") || spareNames[DATA_UNIT].equals("")) {
            return true;
        }
        int carriedVolume = Integer.parseInt(spareNames[DATA_DEFAULT_VOLUMN]);
        int unit = Integer.parseInt(spareNames[DATA_UNIT]);
        // The offsettable volume uses integer division, e.g. 10000 and a unit of 300 give 33, and
        // a volume of 34 is refused.
        int canbuy = carriedVolume / unit;
        if (Integer.parseInt(vol) > canbuy) {
            showAlert("下單數量不可大於可沖銷量!");
            return false;
        }
        return true;
    }

    /**
     * Either starts the W4001 query that later fills TV_Data4 through message 10, or hides that
     * line at once.
     */
    private void checkTradeWarningMsg(View confrim) {
        if (true == tradeWarningFlag) {
            TPQueryW4001();
        } else {
            ((TextView) confrim.findViewById(R.id.TV_Data4)).setVisibility(View.GONE);
        }
    }

    /**
     * The tag becomes "" rather than null, so validateOrder takes its tagged branch and reports an
     * empty price instead of assuming "M1".
     */
    private void clearPrice() {
        ((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(Color.WHITE);
        ((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
        ((EditText) orderView.findViewById(R.id.ET_Price)).setEnabled(true);
        ((EditText) orderView.findViewById(R.id.ET_Price)).setTag("");
    }

    /**
     * Builds the confirm view into headerView, which ComfirmDialog later displays: summary text,
     * ETF and warrant warnings, cost estimate and extra notices. LinearLayout02 is detached from
     * its parent before the view is used.
     */
    private View createConfirmView(TradeInfo info) {
        headerView = obtainConfirmView(info);
        checkTradeWarningMsg(headerView);

        String str = getOrderConfirmMsg(info, headerView);
        ((TextView) headerView.findViewById(R.id.TV_Data)).setText(str);

        setupETFConfirmMsg(info, headerView);
        setupCostPriceMsg(headerView);
        setupExtraMsg(info, headerView);

        LinearLayout confirmLayout = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
        (((ViewGroup) confirmLayout.getParent())).removeView(confirmLayout);

        return headerView;
    }

    /**
     * Runs when a loaded stock already has margin or short checked. Mode 1 reuses cached loanData
     * except for one product ID, which always re-queries; mode 2 queries with code "1" only when
     * nothing is cached.
     */
    private void doLoanAction() {
        if (UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan()) {
            if (tpParameters.getTrade3007() == 1 && isQuery == false) {
                if (loanData != null && !accInfo.getTPProdID().toUpperCase().equals("MEGA")) {
                    stk_handler.sendEmptyMessage(1);
                } else {
                    Query3007("0");
                }
            } else if (tpParameters.getTrade3007() == 2) {
                if (loanData == null) {
                    // 查詢融資額度
                    Query3007("1");
                } else {// 不需要查詢
                    isQuery = false;// 準備再度查詢
                    stk_handler.sendEmptyMessage(1);
                }
            }

            if (this.dayTradeTextView != null) {
                this.dayTradeTextView.setVisibility(View.GONE);
            }
        } else {
            ToastUtility.showMessage(activity, "此帳號不可信用交易!");
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            setLoanInfoText(null);

            if (this.dayTradeTextView != null) {
                this.dayTradeTextView.setVisibility(View.GONE);
            }
        }

        // 更新當沖勾選框狀態
        displayOrHideSellDayTradeCheckBox();
    }

    /**
     * Returns the same choice list the price menu offers, so the seek-bar buttons always agree
     * with the menu.
     */
    private String[] getLimitFlag() {
        String[] orderFlag = null;

        if (tpParameters.getSOPRICEFLAG_NAME() != null) {
            // 有另外切割過，因此使用切割過後的資料

            orderFlag = tpParameters.getSOPRICEFLAG_NAME();

        } else if (TPParameters.getInstance().getSOLIMIT() == 1) {

            boolean isBuy = ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
                    .getCheckedRadioButtonId() == R.id.s_rb_buy;
            orderFlag = isBuy ? new String[]{"現價", "漲停"}
                    : new String[]{"現價", "跌停"};

        } else if (TPParameters.getInstance().getSOLIMIT() == 2) {
            orderFlag = new String[]{"現價"};
        } else {
            orderFlag = new String[]{"現價", "漲停", "平盤", "跌停"};
        }
        return orderFlag;
    }

    /**
     * Builds the multi-line confirm text. A day-trade note is added when bit 7 (128) of
     * productStatus is set and the config asks for it, and a currency suffix is added for currency
     * products. Gold type "GD" uses its own price and quantity units.
     */
    private String getOrderConfirmMsg(TradeInfo info, View view) {
        StringBuffer sb = new StringBuffer();
        long status = 0;
        if(!TextUtils.isEmpty(this.stockItem.productStatus))
        {
            // An empty status leaves all bits zero, so neither the day-trade note nor the currency
            // suffix appears.
            status = Long.parseLong(this.stockItem.productStatus);
        }

        String tmpStr = info.getText_Stock() + "(" + info.getStockID() + ")";
        long DAYTRADEMODE = 1 << 7;
        if (this.stockItem != null && accInfo.getShowDayTradeInConfirm() && (status & DAYTRADEMODE) > 0) {
            tmpStr = tmpStr.concat(" ").concat(accInfo.getDayTradeMsgInConfirm());
        }

        String curr_name = "";
        boolean useCurr = false;
        if (this.stockItem != null) {
            long CURR_PRODUCT = 1 << 10;
            if ((status & CURR_PRODUCT) > 0 && !TextUtils.isEmpty(this.stockItem.currencyCode) && !TextUtils.isEmpty(this.stockItem.currencyName)) {
                useCurr = true;
            }
        }

        if (useCurr) {
            curr_name = "(" + this.stockItem.currencyName + ")";
        } else {
            curr_name = "";
        }

        setAccountText(view, info);

        if (this.stockItem.type.toUpperCase().equals("GD")) {
            sb.append("商品：" + tmpStr + "\n");
            sb.append("委託：" + info.getText_Trust() + "\n");
            sb.append("價格：" + info.getText_Price() + "(元/1台錢)" + "\n");
            sb.append("數量：" + info.getText_Vol() + "單位(1單位=10台錢)" + "\n");

        } else {
            sb.append("商品：" + tmpStr + "\n");
            sb.append("委託：" + info.getText_Trust() + "\n");
            sb.append("價格：" + info.getText_Price() + curr_name + "\n");
            sb.append("數量：" + info.getText_Vol());
            // Trust text containing "零" marks odd lots and reads in shares; other trusts read in
            // units plus the unit size, e.g. "數量：3單位(1單位1000股)".
            sb.append((info.getText_Trust().indexOf("零") != -1 ? "股" : "單位") + (info.getText_Trust().indexOf("零") == -1 ? "(1單位" + info.getUnit() + "股)" : "") + '\n');
        }

        // 有成交價時才顯示
        if (!TextUtils.isEmpty(stockItem.deal) && !stockItem.deal.equals("0")) {
            sb.append("現價：");
            sb.append(stockItem.deal);
        } else {
            sb.append("現價：");
            sb.append("--");
        }

        if (accInfo.needShowAlertText()) {
            // The deviation alert writes into headerView, which createConfirmView has just set to
            // the same view passed in here.
            showPriceDeviationAlert(headerView, info, stockItem);
        }

        if (accInfo.getSECOPTION() && isEmergingStock) {
            sb.append("\n推薦券商：" + info.getRECOM_NAME());
        }


        return sb.toString();
    }

    /**
     * Order-box kind codes "1", "2" and "3" select cash, margin and short; any other code leaves
     * the group as it is. Without rule 6, cash is checked.
     */
    private void resetDefaultKind() {
        if (orderSetupEnabled && orderBox.isEnable(6)) {
            if (orderBox.getStockDefaultKind().equals("1")) {
                ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            } else if (orderBox.getStockDefaultKind().equals("2")) {
                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setChecked(true);
            } else if (orderBox.getStockDefaultKind().equals("3")) {
                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setChecked(true);
            }
        } else {
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
        }
    }

    /**
     * Order-box side codes: 1 clears both sides, 2 buy, 3 sell. Without rule 0 the account's
     * BSMODE goes through SetupDefBS, whose codes are one lower.
     */
    private void resetDefaultBS() {
        if (orderSetupEnabled && orderBox.isEnable(0)) {
            if (orderBox.getDefaultBS() == 1) {
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNoneColor));
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(false);
            } else if (orderBox.getDefaultBS() == 2) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
            } else if (orderBox.getDefaultBS() == 3) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
            }
        } else {
            SetupDefBS(accInfo.getBSMODE());
        }
    }


    private void resetDefaultVOL() {
        if (orderSetupEnabled && orderBox.isEnable(8)) {
            quantityInput.setText(orderBox.getStockDefaultVol());
        } else {
            quantityInput.setText("1");
        }
    }

    /**
     * The sell-first box only applies to a normal-lot cash sell.
     */
    private boolean isSellDayTradeCheckBoxVisible() {
        return ((RadioButton) orderView.findViewById(R.id.RB_Normal)).isChecked()
                && ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked()
                && ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked();
    }

    /**
     * Counts as checked only while the box is on screen, so a stale hidden check does not route
     * W3007 replies to the sell-first table.
     */
    private boolean isSellDayTradeCheckBoxChecked() {
        return cb_fstsell != null && cb_fstsell.isShown() && cb_fstsell.isChecked();
    }

    private void setSellDayTradeCheckVisible(boolean visible) {
        View firstSellLayout = orderView.findViewById(R.id.so_layout_firstsell);

        if (firstSellLayout == null || cb_fstsell == null) {
            return;
        }

        if (visible) {
            // With the forced flag the box stays hidden but checked. setChecked runs the box
            // listener when the state changes, so SFBA and isSellDayTrade follow.
            if (accInfo.getForceFirstSellFlag()) {
                firstSellLayout.setVisibility(View.GONE);
                cb_fstsell.setChecked(true);
                isSellDayTrade = true;
            } else {
                firstSellLayout.setVisibility(View.VISIBLE);
            }
        } else {
            firstSellLayout.setVisibility(View.GONE);
            cb_fstsell.setChecked(false);
            isSellDayTrade = false;
        }
    }

    /**
     * Loan text is shown only when non-empty and the account config allows it. Either way the
     * click listener is dropped; showLoanInfo re-adds it when HTML is available.
     */
    private void setLoanInfoText(String text) {
        LinearLayout layout = (LinearLayout) orderView.findViewById(R.id.so_layout_loan);
        TextView loanTextView = (TextView) orderView.findViewById(R.id.TV_Loan);
        if (!TextUtils.isEmpty(text) && accInfo.isShowSOTradeLoanInfo) {
            layout.setVisibility(View.VISIBLE);
            loanTextView.setText(text);
            loanTextView.setOnClickListener(null);
            loanTextView.setVisibility(View.VISIBLE);
            layout.requestLayout();
        } else {
            layout.setVisibility(View.GONE);
            loanTextView.setText("");
            loanTextView.setOnClickListener(null);
            loanTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Re-binds the seek bar for the current stock. Mode 0 wires the limit buttons and the drag
     * listener, and any other mode wires the plus and minus touch listeners. Emerging stocks skip
     * SetInfo, because measurePrice takes their ticks from TickInfoUtil.
     */
    private void setPriceSeekbar(int mode) {
        priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
        priceSeekBar.init(0);
        if (stockItem != null && priceSeekBar != null) {
            if (mode == 0) {
                priceSeekBar.setOrderUPListener(price_orderUP);
                priceSeekBar.setOrderDNListener(price_orderDN);
                priceSeekBar.setOrderSeekListener(price_seekbar_listen);
            } else {
                priceSeekBar.setPriceOnTouchAddListener(new BaseTrade.PriceAddOnTouchListener());
                priceSeekBar.setPriceOnTouchDecListener(new BaseTrade.PriceDecOnTouchListener());
            }
            // When the order-box switch status is on, each rebind also resets the side to its
            // default.
            if (orderSetupEnabled && orderBox.getSwitchStatu()) {
                resetDefaultBS();
            }
            if (isEmergingStock) {
                return;
            }
            if (stockItem.upPrice != null && stockItem.downPrice != null && stockItem.marketType != null) {
                priceSeekBar.SetInfo(stockItem.marketType, stockItem.type, stockItem.yClose,
                        stockItem.upPrice, stockItem.downPrice, stockItem.code);
            }
        } else {
            priceSeekBar.SetProgressCenter();
        }
    }

    private void searchStock() {
        // spareNames is dropped before the picker opens; onActivityResult refills it from the
        // "sodata" extra for request code 100.
        spareNames = null; // clear spare data first
        Bundle dataBundle = new Bundle();
        dataBundle.putString("FunctionType", "EventManager");
        dataBundle.putString("FunctionEvent", "TypeQuoteFrame");
        Bundle configBundle = new Bundle();
        configBundle.putBoolean("IsTrade", true);

        if (getArguments() != null) {
            configBundle.putString("TargetEventTypeName",
                    getArguments().getString("EventTypeName"));
        }
        dataBundle.putBundle("Config", configBundle);
        functionHost.doFunctionEvent(dataBundle, 100, SoTrade.this);
    }

    /**
     * Queries margin information when the account may trade on margin; otherwise switches back to cash.
     */
    private void querySimpleLoanInfo() {
        boolean isAvailableLoan = UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan();
        if (!isAvailableLoan) {
            ToastUtility.showMessage(activity, "此帳號不可信用交易!");
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            setLoanInfoText(null);
            return;
        }
        // Mode 1 reuses cached data unless a query is already flagged or the product ID is the
        // excluded one; mode 2 queries with code "1" until a reply is cached.
        if (tpParameters.getTrade3007() == 1 && !isQuery) {
            if (loanData != null && !accInfo.getTPProdID().toUpperCase().equals("MEGA")) {
                stk_handler.sendEmptyMessage(1);
            } else {
                Query3007("0");
            }
        } else if (tpParameters.getTrade3007() == 2) {
            if (loanData == null) {
                Query3007("1");
            } else {
                isQuery = false;
                stk_handler.sendEmptyMessage(1);
            }
        }

        if (dayTradeTextView != null) {
            dayTradeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the HTML part of either the normal or the sell-first loan table in a dialog; ST from
     * setupLoanInfoTextOnClickListener chooses which. Mode 2 also clears isQuery.
     */
    private void queryLoanData(boolean isFirstSell) {
        AlertDialog.Builder builder;
        String loanDataStr = "";
        if (tpParameters.getTrade3007() == 2) {
            isQuery = false;
        }
        if (!isFirstSell) {
            loanDataStr = loanData.get("HTML");
        } else {
            loanDataStr = loanData_fstSell.get("HTML");
        }
        WebView webView = new DratetoWebView(activity);
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        sb.append(ReadCSS());
        sb.append(loanDataStr);
        sb.append("</body></html>");
        webView.loadDataWithBaseURL("about:blank", sb.toString(), "text/html", "utf-8", null);
        builder = new AlertDialog.Builder(activity);
        builder.setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN")).setView(webView).setPositiveButton("關　閉",
                null);
        builder.show();
    }

    /**
     * Mode 1 returns the firm names (column 1), and any other mode returns the codes (column 0),
     * in the same order, so indexes match between the two.
     */
    private String[] getSeMmenu(int mode) {
        String[] temp = new String[stockItem.emergingRecommendSecurities.length];

        for (int i = 0; i < stockItem.emergingRecommendSecurities.length; i++) {
            if (mode == 1) {
                temp[i] = stockItem.emergingRecommendSecurities[i][1];
            } else {
                temp[i] = stockItem.emergingRecommendSecurities[i][0];
            }
        }

        return temp;
    }

    /**
     * Reads a whole asset into a string, sizing the buffer with available() and decoding with the
     * platform default charset. Returns null on IOException.
     */
    private String loadFileByAssets(Context context, String file) {
        String str = null;
        try {
            InputStream is = context.getAssets().open(file);
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            str = new String(buffer);
        } catch (IOException e) {
            str = null;
        }

        return str;
    }


    /**
     * Redraws the deal, bid and ask prices and the volumes, rebinds their tap handlers and refills
     * the best-five pop-up. Any exception is swallowed, so fields that were not reached keep their
     * old values.
     */
    private void getPrice() {
        try {
            ((TextView) orderView.findViewById(R.id.TV_PriceDeal)).setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.deal));
            ((TextView) orderView.findViewById(R.id.TV_PriceDeal)).setOnClickListener(price_touch);

            String BuyPrice = getBuyPrice(stockItem);
            ((TextView) orderView.findViewById(R.id.TV_PriceBuy)).setText(FinanceFormat.formatPrice(stockItem.marketType, BuyPrice));
            ((TextView) orderView.findViewById(R.id.TV_PriceBuy)).setOnClickListener(price_touch);

            String SellPrice = getSellPrice(stockItem);
            ((TextView) orderView.findViewById(R.id.TV_PriceSell)).setText(FinanceFormat.formatPrice(stockItem.marketType, SellPrice));
            ((TextView) orderView.findViewById(R.id.TV_PriceSell)).setOnClickListener(price_touch);

            String buyVolume = stockItem.cBVolume;
            String sellVolume = stockItem.cSVolume;

            buyVolume = DrawTextUtility.formatVolume(activity, buyVolume, stockItem.marketType, stockItem.type, stockItem.unit);
            sellVolume = DrawTextUtility.formatVolume(activity, sellVolume, stockItem.marketType, stockItem.type, stockItem.unit);

            ((TextView) orderView.findViewById(R.id.tv_buy_vol)).setText(buyVolume);
            ((TextView) orderView.findViewById(R.id.tv_sell_vol)).setText(sellVolume);
            if (bestQuote != null) {
                bestQuote.clearUpData();
                bestFivePopMenu.settingUpData(stockItem, ((BestFive) bestQuote).MODE_SO);
            }

        } catch (Exception e) {
        }
    }

    /**
     * A price counts as a flag price only when the field has text and its tag is one of the four
     * flags.
     */
    private boolean isFlagPrice(EditText editText) {
        if (editText != null && !editText.getText().toString().isEmpty()) {
            return checkFlag(editText.getTag().toString());
        }
        return false;
    }

    /**
     * Market type "06" counts as emerging only when the account's EMSTATE is on.
     */
    private boolean isRTYPE() {
        return (stockItem != null && stockItem.marketType != null && accInfo.getEMSTATE() && stockItem.marketType.equals("06"));
    }

    /**
     * Moves the price one step up (boundaryMode 1) or down (boundaryMode 2); with boundaryMode 0 it returns the step size.
     */
    private String measurePrice(String priceValue) {
        if (stockItem == null) {
            return priceValue;
        }
        if (priceValue.equals("")) {
            return priceValue;
        }
        // Emerging stocks step on the tick for the current price. With tick 0.05, 12.37 has
        // remainder 0.02, so up gives 12.40 and down 12.35; from exactly 12.35, up gives 12.40 and
        // down 12.30. Boundary prices are returned unchanged.
        if (isEmergingStock) {
            TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stockItem.marketType, stockItem.marketType + stockItem.type, priceValue);
            BigDecimal priceBigDecimal = new BigDecimal(priceValue);
            BigDecimal tickBigDecimal = new BigDecimal(tickInfo.tick);
            BigDecimal remainBigDecimal = priceBigDecimal.remainder(tickBigDecimal);
            String remainStr = remainBigDecimal.stripTrailingZeros().toString();
            boolean isInt = remainStr.matches("^[0]+(\\.[0]+)?$");
            String outputPrice = priceValue;
            if (boundaryMode == 1) {
                if (tickInfo.isMaxBoundaryValue(outputPrice)) {
                    return outputPrice;
                } else {
                    BigDecimal nextInt;
                    if (!isInt) {
                        nextInt = priceBigDecimal.subtract(remainBigDecimal);
                    } else {
                        nextInt = priceBigDecimal;
                    }
                    BigDecimal nextNum = nextInt.add(tickBigDecimal);
                    outputPrice = nextNum.toPlainString();
                }
            } else if (boundaryMode == 2) {
                if (!tickInfo.isMinBoundaryValue(priceValue)) {
                    if (!isInt) {
                        outputPrice = priceBigDecimal.subtract(remainBigDecimal).toPlainString();
                    } else {
                        outputPrice = priceBigDecimal.subtract(tickBigDecimal).toPlainString();
                    }
                }
            }
            return outputPrice;

        }
        // Flag texts are first turned into numbers: limit up and limit down into their prices,
        // fixed and flat into yesterday's close. In step-size mode an empty string comes back
        // instead.
        if (priceValue.equals("漲停價") || priceValue.equals("跌停價")
                || priceValue.equals("定價") || priceValue.equals("平盤價")) {
            if (boundaryMode == 0) {
                return "";
            } else if (boundaryMode == 1 || boundaryMode == 2) {
                if (priceValue.equals("漲停價")) {
                    priceValue = stockItem.upPrice;
                } else if (priceValue.equals("跌停價")) {
                    priceValue = stockItem.downPrice;
                } else if (priceValue.equals("定價") || priceValue.equals("平盤價")) {
                    String stockPrice = stockItem.yClose;
                    if (stockItem.deal.equals("0") || stockItem.deal.equals("")) {
                        priceValue = stockItem.yClose;
                    } else {
                        priceValue = stockPrice;
                    }
                }

            }
            priceInput.setTextColor(Color.WHITE);
            priceInput.setEnabled(true);
        }
        String nextPriceValue = "";

        // Builds the price ladder from lowerPrice read back to front, then yesterday's close, then
        // upperPrice, and takes the nearest rung by absolute difference, the first one on ties.
        // With rungs 9.8, 9.9, 10, 10.05, 10.1, a price of 10 steps up to 10.05 and down to 9.9.
        if (priceSeekBar.getLimitUpDown() && priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
            List<String> priceList = new ArrayList<String>();
            for (int x = 0; x < priceSeekBar.lowerPrice.size(); x++) {
                priceList.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - x));
            }
            priceList.add(stockItem.yClose);
            priceList.addAll(priceSeekBar.upperPrice);
            List<Float> priceFloatList = new ArrayList<Float>();
            for (String price : priceList) {
                priceFloatList.add(Float.valueOf(price));
            }
            float offsetPrice = priceFloatList.get(0) - Float.valueOf(priceValue);
            offsetPrice = Math.abs(offsetPrice);
            int nearestIndex = 0;
            for (int i = 0; i < priceFloatList.size(); i++) {
                float nearestPrice = priceFloatList.get(i);
                float newOffsetPrice = nearestPrice - Float.valueOf(priceValue);
                newOffsetPrice = Math.abs(newOffsetPrice);
                if (offsetPrice > newOffsetPrice) {
                    offsetPrice = newOffsetPrice;
                    nearestIndex = i;
                }
            }
            if (boundaryMode == 0) {
                // Step-size mode returns the gap above, or "向上:…向下…" when the gaps above and below
                // differ.
                int nextIndex = nearestIndex + 1;
                try {
                    float upder = priceFloatList.get(nextIndex) - priceFloatList.get(nearestIndex);
                    float downer = priceFloatList.get(nearestIndex) - priceFloatList.get(nearestIndex - 1);
                    if (upder == downer) {
                        nextPriceValue = Float.toString(upder);
                    } else {
                        nextPriceValue = "向上:" + Float.toString(upder) + "向下" + Float.toString(downer);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (boundaryMode == 1) {
                        nextPriceValue = priceList.get(nearestIndex + 1);
                    } else if (boundaryMode == 2) {
                        nextPriceValue = priceList.get(nearestIndex - 1);
                    }
                } catch (IndexOutOfBoundsException e) {
                    nextPriceValue = priceValue;
                }
            }
            // boundaryMode goes back to 0 so a later call without a mode set returns the step
            // size.
            boundaryMode = 0;
            return nextPriceValue;
        } else if (!priceSeekBar.getLimitUpDown() && priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
            List<String> priceList = new ArrayList<String>();
            for (int x = 0; x < priceSeekBar.lowerPrice.size(); x++) {

                priceList.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - x));
            }
            priceList.add(stockItem.yClose);
            priceList.addAll(priceSeekBar.upperPrice);
            List<Float> priceFloatList = new ArrayList<Float>();
            for (String price : priceList) {
                priceFloatList.add(Float.valueOf(price));
            }
            float offsetPrice = priceFloatList.get(0) - Float.valueOf(priceValue);
            offsetPrice = Math.abs(offsetPrice);
            int nearestIndex = 0;
            for (int i = 0; i < priceFloatList.size(); i++) {
                float nearestPrice = priceFloatList.get(i);
                float newOffsetPrice = nearestPrice - Float.valueOf(priceValue);
                newOffsetPrice = Math.abs(newOffsetPrice);
                if (offsetPrice > newOffsetPrice) {
                    offsetPrice = newOffsetPrice;
                    nearestIndex = i;
                }
            }
            String defaultTick = "0.01";
            try {
                defaultTick = priceSeekBar.getTick(stockItem.marketType, priceSeekBar.getKey(),
                        priceValue).tick;
            } catch (NullPointerException e) {
            }
            if (boundaryMode == 0) {
                int nextIndex = nearestIndex + 1;
                try {
                    float upder = priceFloatList.get(nextIndex) - priceFloatList.get(nearestIndex);
                    float downer;
                    if (nearestIndex == 0) {
                        // At the bottom rung there is no gap below, so 0.01 is used.
                        downer = 0.01f;
                    } else {
                        downer = priceFloatList.get(nearestIndex) - priceFloatList.get(nearestIndex - 1);
                    }
                    if (upder == downer) {
                        nextPriceValue = Float.toString(upder);
                    } else {
                        nextPriceValue = "向上:" + Float.toString(upder) + "向下" + Float.toString(downer);
                    }
                } catch (IndexOutOfBoundsException e) {
                    nextPriceValue = nextPriceValue + defaultTick;
                }
            } else if (boundaryMode == 1) {
                try {
                    if (nearestIndex < priceList.size()) {
                        nextPriceValue = priceList.get(nearestIndex + 1);
                    } else {
                        nextPriceValue = priceValue;
                    }
                } catch (IndexOutOfBoundsException e) {
                    nextPriceValue = MathUtility.add(priceValue, defaultTick);
                }
            } else if (boundaryMode == 2) {
                int nextIndex = nearestIndex - 1;
                try {
                    nextPriceValue = priceList.get(nextIndex);
                } catch (IndexOutOfBoundsException e) {
                    if (Float.valueOf(priceValue) > 0.01) {
                        nextPriceValue = MathUtility.sub(priceValue, defaultTick);
                    } else {
                        nextPriceValue = priceValue;
                    }
                }
            }
            boundaryMode = 0;
            return nextPriceValue;
        }

        return priceValue;
    }

    private void orderPush() {
        if (stockItem != null) {
            PushStock(stockItem.code);
        }
    }

    /**
     * Limit up: display text "漲停價", tag "#9", field locked; a first-ETF stock also gets the limit
     * warning.
     */
    private void limitUp() {
        priceInput.setText("漲停價");
        priceInput.setEnabled(false);
        priceInput.setTextColor(Color.RED);
        priceInput.setTag("#9");
        showUpDownMessage();
    }

    /**
     * Limit down: display text "跌停價", tag "#1", field locked.
     */
    private void limitDown() {
        priceInput.setText("跌停價");
        priceInput.setEnabled(false);
        priceInput.setTextColor(-16751104);
        priceInput.setTag("#1");
        showUpDownMessage();
    }

    /**
     * Inflates the confirm layout, colored by side; a BS of "B" after trimming means buy.
     */
    private View obtainConfirmView(TradeInfo tradeInfo) {
        View view = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
        if (tradeInfo.getBS().trim().equals("B")) {
            view.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
        } else {
            view.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        }
        ((TextView) view.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
        return view;
    }
	boolean hasPriceStatus;

	/**
	 * 檢查股票代碼的資料
	 */
	@Override
	public void CheckStockData(String s){
		if(userInfo == null){
			showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			return;
		}
		if(s.equals("")){
			showAlert(ACCInfo.getMessage("O_STKID_W"));
			return;
		}
		final String StockID = s;
		getStkData(StockID);
	}

	/**
	 * Sends the built order. Signing runs first because it may clear isFoundCA and fill the
	 * signature fields that SendTPCommand puts into the telegram. The confirm button stays
	 * disabled until clearflag.
	 */
	@Override
	public void SendOrder() {

		showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
		confirmButton.setEnabled(false);
		if (isSY)
			tradeInfo.setOPTYPE("Y");

		/* 數位簽章 */
		isFoundCA = true;
		RunSignData();
		
		if(!userInfo.getPWD().equals("")){
			// 如果密碼存在
			SendTPCommand();
		}else {
			ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
			clearflag();
			stopProgressDialog();
		}
	}

/**
 * Makes the loan text open the full HTML dialog, only when the table has non-empty HTML.
 */
private void setupLoanInfoTextOnClickListener(
			final Hashtable<String, String> LoanData, final boolean ST) {
		if (LoanData.get("HTML") != null && !LoanData.get("HTML").equals("")) {
			((TextView) orderView.findViewById(R.id.TV_Loan)).setOnClickListener( new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							queryLoanData(ST);
						}
					});
		}
	}

	/**
	 * Fills the signature fields of tradeInfo. A broker customization may take over entirely.
	 * Otherwise signing happens when SIGNFLAG is on or the account needs a certificate, using the
	 * RAWSO template when configured or a RawDataObj built on the client. Any signing exception
	 * only clears isFoundCA.
	 */
	@Override
	public void RunSignData() {		
		// 券商客製化簽章
		if (customizationRawDataAndSignCA()) {
			return;
		} else {
			boolean needCA = userInfo.getSelectSCUserDetailInfo().isNeedCA();
			boolean isSignFlag = accInfo.isSIGNFLAG();	
		
			if(isSignFlag ? true : needCA) { // 線上簽章(數位簽章)
				if (TPParameters.getInstance().getRAWSO() != null) {// 使用 client
																	// http request
																	// server
																	// 組 RawData
																	// 、 CA
					String rawdata = buildRawData(0, TPParameters.getInstance().getRAWSO());
					
				    Base64 b = new Base64();
					
					tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
							tpProdId, userInfo.getID()));
					tradeInfo.setCACN(CertificateUtility.getCN( activity,
							tpProdId, userInfo.getID()));
					tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId,
							userInfo.getID()));

					// With CAZERO set, a NUL character is appended to the raw data before it is
					// signed.
					if(TPParameters.getInstance().getCAZERO() != 0){
						rawdata+=(char)0;
					}
					rawdata = TradeHelper.setupRawDataFromString(tradeInfo, rawdata);
					FS_DB_Utility
							.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
					try {
						String sign = CertificateUtility.signIn(activity, tpProdId,
								userInfo.getID(), rawdata ,(tpParameters.getP7() == 1));
						tradeInfo.setSignCA(sign);
					} catch (Exception e) {
						isFoundCA = false;
					}
						
				} else {// 當 client http request server回來時 ,client 組參數進RawData
						// 、CA
					
					RawDataObj rawDataObj = new RawDataObj();

					rawDataObj.setAccount_type(userInfo.getSelectSCUserDetailInfo().getTYPE());
					rawDataObj.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
					rawDataObj.setAccount_PW(userInfo.getPWD());
					rawDataObj.setORDER_SIGN(userInfo.getSelectSCUserDetailInfo().isNeedCA());
					rawDataObj.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
					rawDataObj.setAccount_ID(userInfo.getID());
					rawDataObj.setMarket(tradeInfo.getMT());
					rawDataObj.setStock_action(1);
					rawDataObj.setStock_id(tradeInfo.getStockID());
					// Client-side codes: buy maps to 'A' and sell to 'B'. Trade type is '$' for
					// sell-first, '!' for cash "C", '"' for margin "D" and '#' for everything
					// else.
					rawDataObj.setStock_bs(tradeInfo.getBS().equals("B") ? 'A'
							: 'B');
					rawDataObj
							.setStock_tradetype(tradeInfo.getSFBA().equals("Y") ? '$'
									: (tradeInfo.getType().equals("C") ? '!'
											: (tradeInfo.getType().equals("D") ? '"'
													: '#')));
					rawDataObj
							.setStock_market(tradeInfo.getMarket().equals("0") ? "S_MARKET_NORMAL"
									: (tradeInfo.getMarket().equals("1") ? "S_MARKET_SHARE"
											: "S_MARKET_AFTER"));
					rawDataObj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
					rawDataObj.setAccount_ip(userInfo.getIP());
					rawDataObj.setstock_unit(String.valueOf(stockItem.unit));

					String prType = ((EditText) orderView.findViewById(R.id.ET_Price))
							.getTag().toString();

					// Price type from the field's tag: "M1" sends '4' with the typed price. The
					// flags "#1", "#3", "#5" and "#9" send '3', '5', '2' and '1' with price "0".
					if (prType.equals("M1")) {
						rawDataObj.setStock_pricetype('4');
						rawDataObj.setStock_pricce(((EditText) orderView
								.findViewById(R.id.ET_Price)).getText()
								.toString().trim());
					} else {
						if (prType.equals("#1")) {
							rawDataObj.setStock_pricetype('3');
						} else if (prType.equals("#3")) {
							rawDataObj.setStock_pricetype('5');
						} else if (prType.equals("#5")) {
							rawDataObj.setStock_pricetype('2');
						} else if (prType.equals("#9")) {
							rawDataObj.setStock_pricetype('1');
						}

						rawDataObj.setStock_pricce("0");
					}

					// Odd-lot (share) market volume is already in shares; other markets multiply
					// lots by the unit size, unless OUNIT 0 already stored shares in Vol. MLS
					// always sends the raw volume.
					if (rawDataObj.getStock_market().equals("S_MARKET_SHARE")) {
						// With OUNIT nonzero, Vol "3" and a unit of 1000 give 3000; an odd-lot Vol
						// of "500" stays 500.
						rawDataObj.setStock_ordersum(Integer
								.parseInt(tradeInfo.getVol()));
					} else {
						rawDataObj.setStock_ordersum(Integer
								.parseInt(tradeInfo.getVol())
								* (TPParameters.getInstance().getOUNIT() == 0 ? 1 : Integer.parseInt(stockItem.unit)));
					}
					
					if (tpProdId.equals("MLS")) {
						rawDataObj.setStock_ordersum(Integer
								.parseInt(tradeInfo.getVol()));
					}

					rawDataObj.setAccount_ENumber(userInfo
							.getSelectSCUserDetailInfo().getENumber());
					RawDataExceptions.raw_data = rawDataObj;
					
					String[] setRawData = RawDataExceptions.getRawData(
							getContext(), tpProdId, "1", CommonUtility.getMargin());
					Base64 b = new Base64();
					// One product ID signs differently: MD5 is switched off, the certificate name
					// and serial come from the app's unique ID, and the second raw-data string is
					// sent Base64-encoded while the first is signed.
					if (tpProdId.equals("DCN")) {
						TPParameters.getInstance().setMD5(0);
						tradeInfo.setCertID(CertificateUtility.getCN(
								activity, tpProdId,
								accInfo.getTPUniqueID()));
						tradeInfo.setCASN(CertificateUtility.getCertSerial(
								activity, tpProdId,
								accInfo.getTPUniqueID()));

						tradeInfo.setRawData(b.encode(IOUtility.readBytes(setRawData[1])));

						FS_DB_Utility.setOldGCCAbyID(activity, tpProdId,
								userInfo.getID());
						try {
							String sign = CertificateUtility.signIn(activity,
									tpProdId, userInfo.getID(), setRawData[0] );
							tradeInfo.setSignCA(sign);
						} catch (Exception e) {
							isFoundCA = false;
						}
					} else {
						tradeInfo.setCertID(CertificateUtility.getCertSerial( activity,
								tpProdId, userInfo.getID()));
						tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
						tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));

						setRawData[0] = TradeHelper.setupRawData(tradeInfo, setRawData);
						
						FS_DB_Utility
								.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
						try {
							String sign = CertificateUtility.signIn(activity,
									tpProdId, userInfo.getID(), setRawData[0],
									(tpParameters.getP7() == 1));
							tradeInfo.setSignCA(sign);
						} catch (Exception e) {
							e.printStackTrace();
							isFoundCA = false;
						}
					}
				}
	
			} else {
				// Without signing, raw data is attached only when a RAWSO template exists.
				if (TPParameters.getInstance().getRAWSO() != null) {
					
					String rawdata = buildRawData(0, TPParameters.getInstance().getRAWSO());
					tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawdata));
				}
			}
		}
	}

	/**
	 * Turns the displayed price into a number for the seek bar. Fixed price uses the last deal, or
	 * yesterday's close when there is no deal, and flat, limit-up and limit-down texts map to
	 * their prices. Any other text counts as manual, so the menu label and tag reset to current
	 * price.
	 */
	@Override
	public void SetupPrePrice() {

		String price = priceInput.getText().toString();
		if(stockItem != null){
			if(price.equals("定價")){
				price = stockItem.deal;
				if(stockItem.deal.equals("0") || stockItem.deal.equals(""))
					price = stockItem.yClose;
			}else if(price.equals("平盤價")){
				price = stockItem.yClose;
			}else if(price.equals("漲停價")){
				price = stockItem.upPrice;
			}else if(price.equals("跌停價")){
				price = stockItem.downPrice;
			}else{
				BTN_GetPrice.setText("現價");
				priceInput.setTag("M1");
			}
		}
		
		if (!TextUtils.isEmpty(price)) {
			// A price equal to both yesterday's close and the down limit puts the bar at progress
			// 0 instead of asking SetPrice_to_Progress.
			if(stockItem != null && price.equals(stockItem.yClose) && price.equals(stockItem.downPrice)){
				priceSeekBar.setSeerBarProgress(0);
			}else{
				priceSeekBar.SetPrice_to_Progress(price);
			}
		}
	}

	/**
	 * Shows the given text, or the table's SIMPLE entry when the text is empty, then binds the
	 * HTML dialog for the same table.
	 */
	private void showLoanInfo(Hashtable<String, String> LoanHash, boolean ST, String TV_Loan_Str) {
		if(!TextUtils.isEmpty(TV_Loan_Str))
			setLoanInfoText(TV_Loan_Str);
		else
			setLoanInfoText(LoanHash.get("SIMPLE"));
		setupLoanInfoTextOnClickListener(LoanHash, ST);
	}

	/**
	 * 根據後台配置顯示"確認"交易結果訊息
	 * @param result	查詢成功回應的 AccountsObject
	 */
	private void showOrderSuccessMessage(final AccountsObject result,final boolean isShowConfirm) {
		// With active pop messages on, the reply is pushed as a message; otherwise the server text
		// or a generic done message is shown as an alert.
		if(accInfo.isACTIVE_POP_MSG()){
			sendActiveMsg(result);
		}else{
			if(isShowConfirm)
				showAlert(result.getMSG());
			else
				showAlert(ACCInfo.getMessage("O_DONE"));
		}
	}

	/**
	 * 前5檔漲跌幅提醒
	 */
	private void showUpDownMessage() {
		// Warns on a limit-price pick only for first-ETF stocks.
		if(CheckFirstETF()){
			ACCInfo accInfo = ACCInfo.getInstance();
			String msg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
			DialogUtility.showSimpleAlertDialog(activity, msg).show();
		}
	}

	/**
	 * True when the SHOW_STOCK_MSG item is "Y", or when Trade3007 is on and Type3007 is 2.
	 */
	private boolean show_stock_msg() {
		boolean Show_msg = false, Show_flag = false;

		if (tpLibAdapter.TLHelper.containsFinanceItemKey("SHOW_STOCK_MSG")) {
			Show_msg = ((String[]) tpLibAdapter.TLHelper
					.getFinanceItem("SHOW_STOCK_MSG"))[0].equals("Y");

		}

		if ((tpParameters.getTrade3007() != 0)
				&& (tpParameters.getType3007() == 2))
			Show_flag = true;

		if ((Show_flag || Show_msg))
			return true;
		else
			return false;

	}

	/**
	 * Maps a flag tag to a number: "#9" to the up limit, "#1" to the down limit, "#3" and "#5" to
	 * yesterday's close. Other strings, and any input without a stock, come back unchanged.
	 */
	private String transferFlagPrice(String flagPrice) {
		if (stockItem == null) {
			return flagPrice;
		}

		if (flagPrice.equals("")) {
			return flagPrice;
		}

		if (!(flagPrice.equals("#9") || flagPrice.equals("#1")
				|| flagPrice.equals("#3") || flagPrice.equals("#5"))) {
			return flagPrice;
		}

		String price = "";
		if (flagPrice.equals("#9")) {
			price = stockItem.upPrice;
		} else if (flagPrice.equals("#1")) {
			price = stockItem.downPrice;
		} else if (flagPrice.equals("#3") || flagPrice.equals("#5")) {
			price = stockItem.yClose;
		}

		return price;
	}
	
	/**
	 * Fills the TV_Data2 warning. First-ETF stocks warn about distance from yesterday's close;
	 * otherwise a warrant, or a stock whose up limit starts with "9999", gets the warrant swing
	 * and emerging-limit notes for numeric prices. Everything else hides the line.
	 */
	private void setupETFConfirmMsg(TradeInfo tradeInfo, View view){
		boolean isBuy = tradeInfo.getBS().trim().equals("B"),
		isPrice9999 = (stockItem.upPrice.startsWith("9999") && stockItem.downPrice.equals("0.01"))? true : false,
		isPrice9995 = (stockItem.upPrice.startsWith("9995") && stockItem.downPrice.equals("0.01"))? true : false,
		isFirstEtfLimit = CheckFirstETF(),
		isSpecialPrice = (tradeInfo.getPrice().equals("#1") || tradeInfo.getPrice().equals("#3") || tradeInfo.getPrice().equals("#5") || tradeInfo.getPrice().equals("#9")),
		isWarrant = TPUtil.checkWarrantProduct(stockItem.type);
		
		if(isFirstEtfLimit){							
			view.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
			String yClosePrice = stockItem.yClose;
			if(!TextUtils.isEmpty(yClosePrice)){
				if(isBuy){
					//買單時 當委託價格大於昨收價格的30% 時顯示警語
					double limitUpValue = 0.0;
					// Buy warning above 130% of yesterday's close. Close 20 gives a limit of 26,
					// and a price of 27 shows (27−20)/20 = 0.35 as "35.00%".
					limitUpValue = Double.valueOf(yClosePrice)*1.3;
					if(  limitUpValue < Double.valueOf(transferFlagPrice(tradeInfo.getPrice()))){
						TextView tv = (TextView)view.findViewById(R.id.TV_Data2);
						tv.setTextColor(Color.RED);
						
						String priceLimitPercentMsg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
						//如果是 9999標記 則導入 券商後台震動閥值
						if(isPrice9999){
							priceLimitPercentMsg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");
						}
						
						String limitValue = MathUtility.div_down(
								MathUtility.sub(tradeInfo.getPrice().startsWith("#")? transferFlagPrice(tradeInfo.getPrice()) : tradeInfo.getPrice(), yClosePrice),
								yClosePrice , 4);
						if(TextUtils.isEmpty(limitValue))
							limitValue ="0";
						
						NumberFormat f = NumberFormat.getPercentInstance();
						f.setMinimumFractionDigits(2);
						priceLimitPercentMsg = priceLimitPercentMsg.replace("[0]", yClosePrice);
						priceLimitPercentMsg = priceLimitPercentMsg.replace("[1]", f.format(Double.parseDouble(limitValue)));
						tv.setText(priceLimitPercentMsg);
					}	
				}else{
					//賣單時 當委託價格小於價格的70% 時顯示警語
					double limitDownValue = 0.0;
					// Sell warning below 70% of the close. Close 20 gives 14, and a price of 13
					// shows (20−13)/20 = 0.35 as "35.00%".
					limitDownValue = Double.valueOf(yClosePrice)*0.7;
					if(limitDownValue > Double.valueOf(transferFlagPrice(tradeInfo.getPrice()))){
						TextView tv = (TextView)view.findViewById(R.id.TV_Data2);
						tv.setTextColor(Color.RED);
						
						String priceLimitPercentMsg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
						//如果是 9999標記 則導入 券商後台震動閥值
						if(isPrice9999){
							priceLimitPercentMsg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");
						}
						String limitValue = MathUtility.div_down(
								MathUtility.sub(yClosePrice,
										tradeInfo.getPrice().startsWith("#")? transferFlagPrice(tradeInfo.getPrice()) : tradeInfo.getPrice()),
								yClosePrice , 4);
						if(TextUtils.isEmpty(limitValue))
							limitValue ="0";
						
						NumberFormat f = NumberFormat.getPercentInstance();
						f.setMinimumFractionDigits(2); 
						priceLimitPercentMsg = priceLimitPercentMsg.replace("[0]", yClosePrice);
						priceLimitPercentMsg = priceLimitPercentMsg.replace("[1]", f.format(Double.parseDouble(limitValue)));
						tv.setText(priceLimitPercentMsg);
					}
				}
			}
			
			// 9999 / 9995 標記時 顯示後台設定的 前5檔震動訊息
			if(accInfo.isFirst_ETF_limit && (isPrice9999 || isPrice9995)){
				String priceLimitMsg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
				TextView tv = (TextView)view.findViewById(R.id.TV_Data2);
				tv.setTextColor(Color.RED);
				if (accInfo.getTPProdID().toUpperCase().equals("CTY")){
					if(hasPriceStatus){
						priceLimitMsg = priceLimitMsg.replace("[0]", PriceStatus);
						tv.setText(priceLimitMsg);
					}
				}
			}
		}else if((!isFirstEtfLimit && isPrice9999) || isWarrant){
			if(!isSpecialPrice){
				view.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
				StringBuilder msg = new StringBuilder();
				com.drateto.securities.object.Properties properties = com.drateto.securities.object.Properties.getInstance();
				if(isWarrant && properties.showWarrantOrderAlert){
					// 權證漲跌幅提醒
					String yClose = stockItem.yClose;
					// Warrant swing in percent with its sign: price 1.2 against close 1.0 gives
					// +20.0. An empty close is read as 0.
					float Pyclose = TextUtils.isEmpty(yClose) ? 0: Float.parseFloat(stockItem.yClose);
					float price =Float.parseFloat(tradeInfo.getPrice());

					float wantPrice = Math.abs(price-Pyclose);
					wantPrice = MathUtility.div(wantPrice , Pyclose,6);

					float percent = MathUtility.mul(new BigDecimal(wantPrice),  new BigDecimal(100), 2,
							RoundingMode.CEILING).floatValue();

					String Symbols ="";
					if(price > Pyclose)Symbols = "+";
					else if(price < Pyclose)Symbols = "-";
					msg.append(accInfo.getMessage("ORDER_NONLIMIT_WARRANT_ALERT", Symbols, String.valueOf(percent)));
					msg.append("\r\n");
				}
				String yClose = stockItem.yClose;
				String Run498Money = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
				boolean Is498Run = false;
				// The emerging-limit text is used only when it is non-empty and differs from its
				// own key, and only for market "06".
				if (!TextUtils.isEmpty(Run498Money)) {
					if (!Run498Money.equals("EMERGING_STOCK_LIMIT")) {
						if (stockItem.marketType.equals("06"))
							Is498Run = true;
					}
				}
				if (Is498Run) {
					msg.append(Run498Money);
				}
				if(msg.length() > 0){
					TextView tv = (TextView)view.findViewById(R.id.TV_Data2);
					tv.setTextColor(Color.RED);
					tv.setText(msg.toString());
				}
			}else{
				view.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
			}
		}else{
			view.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills TV_Data3: a foreign-currency notice for buys of currency products (bit 0x0a of
	 * productStatus), or a sell-first alert when that feature, its alert flag and the check box
	 * are all on.
	 */
	private void setupExtraMsg(TradeInfo tradeInfo, View view){
		boolean isBuy = tradeInfo.getBS().trim().equals("B");
		long productStatus = !TextUtils.isEmpty(stockItem.productStatus) ? Long.parseLong(stockItem.productStatus) : 0;
		boolean isForeignStock = (stockItem != null &&
				((productStatus & (1 << 0x0a)) > 0 &&
				!TextUtils.isEmpty(stockItem.currencyCode)) &&
				!TextUtils.isEmpty(stockItem.currencyName));
		if(isBuy && isForeignStock){
			TextView tv = (TextView)view.findViewById(R.id.TV_Data3);
			tv.setVisibility(View.VISIBLE);
			StringBuffer msg = new StringBuffer();
			msg.append("--------------------\n");
			msg.append(accInfo.getMessage("ORDER_FOREIGNMONEY_NITICE",stockItem.currencyName));
			SpannableStringBuilder builder = new SpannableStringBuilder(msg.toString());
			ForegroundColorSpan black = new ForegroundColorSpan(Color.BLACK);
			ForegroundColorSpan color = new ForegroundColorSpan(Color.RED);
			// The first 20 characters are the dash rule, drawn in black; the rest, starting at its
			// newline, is red.
			builder.setSpan(black, 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(color, 20, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			tv.setText(builder);
		}else if(accInfo.getFirstSellFlag() && isSellDayTrade){
			TextView tv = (TextView)view.findViewById(R.id.TV_Data3);
			if (tv!=null && accInfo.getFirstSellAlertFlag()) {
				tv.setVisibility(View.VISIBLE);
				StringBuffer msg = new StringBuffer();
				if (!so.isDayTradeStyle())
				msg.append("--------------------\n");
				msg.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
				SpannableStringBuilder builder = new SpannableStringBuilder(msg.toString());
				if (so.isDayTradeStyle()){
					ForegroundColorSpan color = new ForegroundColorSpan(Color.RED);
					builder.setSpan(color, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}else{
					ForegroundColorSpan black = new ForegroundColorSpan(Color.BLACK);
					ForegroundColorSpan color = new ForegroundColorSpan(Color.RED);
					builder.setSpan(black, 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					builder.setSpan(color, 20, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				tv.setText(builder);
			}
		}
	}

	/**
	 * Shows the estimated cost only for buys, and only when the account config asks for it.
	 */
	private void setupCostPriceMsg(View view){
		if (accInfo.getCostPrice()) {
			if (((RadioButton) orderView.findViewById(R.id.s_rb_buy))
					.isChecked()
					&& !((RadioButton) orderView.findViewById(R.id.s_rb_sell))
							.isChecked()) {
				((TextView) view.findViewById(R.id.COST_PRICE))
						.setText("成本預估(不含費用):" + getCostPrice() + "元");
				((TextView) view.findViewById(R.id.COST_PRICE))
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) view.findViewById(R.id.COST_PRICE)).setText("");
				((TextView) view.findViewById(R.id.COST_PRICE))
						.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adds price notices to the confirm view. A missing deal asks the user to check the price, and
	 * a price more than 2% from the last deal shows the deviation, capped at 99. Fixed and flat
	 * flags skip the deviation check; the limit flags are compared as their prices.
	 */
	protected void showPriceDeviationAlert(View orderView,TradeInfo ti, STKItem item) {
		if (TextUtils.isEmpty(item.deal) || item.deal.equals("--") || item.deal.equals("0")) {
			orderView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
			((TextView) orderView.findViewById(R.id.deal_price)).setVisibility(View.VISIBLE);
			((TextView) orderView.findViewById(R.id.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
		}
		String priceStr = ti.getPrice();
		if (checkFlag(priceStr)) {
			if (priceStr.equals("#3") || priceStr.equals("#5") || priceStr.equals("M")) {
				return;
			} else {
				priceStr = transferFlagPrice(priceStr);
			}
		}
		String dealStr = item.deal;
		try {
			// The ratio is cut to two decimals before being turned into a percent. Deal 100 and
			// price 103 give 3% and show it, while 2.9% becomes 2 and stays hidden. A parse
			// failure, such as a "--" deal, hides the line.
			String f = MathUtility.div_down(String.valueOf(Math.abs(Float.parseFloat(MathUtility.sub(dealStr, priceStr)))), dealStr, 2);
			BigDecimal bigDecimal = MathUtility.mul(new BigDecimal(f), new BigDecimal("100"), 0, RoundingMode.DOWN);

			if (bigDecimal.floatValue() > 2) {
				orderView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
				((TextView) orderView.findViewById(R.id.three_percent_alert)).setVisibility(View.VISIBLE);
				orderView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
				if (bigDecimal.floatValue() > 99) {
					((TextView) orderView.findViewById(R.id.three_percent_alert)).setText(accInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", "99"));
				} else {
					((TextView) orderView.findViewById(R.id.three_percent_alert)).setText(accInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", bigDecimal.toPlainString()));
				}
			} else {
				orderView.findViewById(R.id.line1).setVisibility(View.GONE);
				((TextView) orderView.findViewById(R.id.three_percent_alert)).setVisibility(View.GONE);
			}
		} catch (Exception e){
			e.printStackTrace();
			orderView.findViewById(R.id.line1).setVisibility(View.GONE);
			((TextView) orderView.findViewById(R.id.three_percent_alert)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure: stock loaded, price format and
	 * value, side, volume limits, order-box safety limits, and, when isDo is set, that a required
	 * certificate exists. A missing certificate either starts the certificate-status check or
	 * offers a download, and returns false either way.
	 */
	protected boolean validateOrder(boolean isDo) {
		if (itemIdInput.getTag() == null || stockItem==null) {
			showAlert(ACCInfo.getMessage("O_STKID_W"));
			return false;
		}

		// P9 檢查
		boolean tempFlagPrice= false;
		// A tagged non-flag price must be a plain number. Tag "" from clearPrice fails here for ""
		// or any text that is not a number.
		if (priceInput.getTag() != null
				&& !priceInput.getTag().equals("#1")
				&& !priceInput.getTag().equals("#3")
				&& !priceInput.getTag().equals("#5")
				&& !priceInput.getTag().equals("#9")
				&& !priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
			showAlert(ACCInfo.getMessage("FO_P_EMPTY"));
			return false;
		}
		// P 檢查
		if (priceInput.getTag() != null) {
			tempFlagPrice = isFlagPrice(priceInput);
		}
		if (!tempFlagPrice) {
			String strPrice = priceInput.getText().toString().trim();
			float price = 0;
			if (strPrice.equals("")) {
				price = 0;
			} else {
				price = Float.parseFloat(strPrice);
			}
			// An untagged price is tagged "M1" before its checks, so later steps always see a tag.
			if (priceInput.getTag() == null) {
				priceInput.setTag("M1");
				if (strPrice.equals("")) {
					showAlert(ACCInfo.getMessage("O_P_EMPTY"));
					return false;
				} else if (price == 0){
					showAlert(ACCInfo.getMessage("O_P_EMPTY"));
					return false;
				}
			} else {
				if (strPrice.equals("")) {
					showAlert(ACCInfo.getMessage("O_P_EMPTY"));
					return false;
				} else if (priceInput.getTag().toString().equals("M1")) {
					if (price == 0){
						showAlert(ACCInfo.getMessage("O_P_EMPTY"));
						return false;
					} else if(price > Float.parseFloat(stockItem.upPrice) || price < Float.parseFloat(stockItem.downPrice)) {
						Toast.makeText(activity, "請注意!"+ACCInfo.getMessage("O_P_OUT_OF_RANGE"), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		// check BS
		if (!((RadioButton)orderView.findViewById(R.id.s_rb_buy)).isChecked()
				&& !((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked()) {
			showAlert("請選擇買賣別!!");
			return false;
		}
		// check Qty
		String vol = ((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim();
		Integer intQty = 0;
		if (vol.equals("")) {
			intQty = 0;
		} else {
			intQty = Integer.parseInt(vol);
		}
		
		boolean isShare = ((RadioButton)orderView.findViewById(R.id.RB_Share)).isChecked(); // 1.股 0.張
		if (vol.equals("")) {
			showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		} else if(intQty <= 0) {
			showAlert(ACCInfo.getMessage("O_Q_IS_ZERO"));
			return false;
		} else if(isShare) { // Share
			// Odd lots must stay below one unit and within O_Q_S_LIMIT. With a unit of 1000, 999
			// is the largest allowed.
			int stockUnit = Integer.parseInt(stockItem.unit) - 1;
			if(intQty > stockUnit || intQty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
				showAlert(accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(stockUnit)));
				return false;
			} else if (intQty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
				showAlert(accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_S_LIMIT")));	
				return false;
			}
		} else { // Board
			if(intQty > Integer.parseInt(ACCInfo.getMessage("O_Q_LIMIT"))) {
				showAlert(accInfo.getMessage("O_Q_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_LIMIT")));
				return false;
			}
		}
		// Flag prices are checked as their numeric equivalents, so limit up is counted at the up
		// price.
		boolean isCheckSuccess = checkOrderSaftyRestrict(tempFlagPrice ? transferFlagPrice(priceInput.getTag().toString()): priceInput.getText().toString(), vol,
				isShare);
		if (isCheckSuccess == false) {
			return false;
		}

		// 檢查证书是否存在, 且否需要检查 ca
		if (isDo && (this.userInfo = userGroup.getMapUserInfo()).getSelectSCUserDetailInfo().isNeedCA()
				&& CertificateUtility.checkCertSerialExit(activity,tpProdId, this.userInfo.getID()) == false)
		{
			String str = null;
			if (true == this.tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
				str = ((String[])this.tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
			}
			if ((str != null) && (str.equals("Y"))) {
				TPLoginInfo localTPLoginInfo = new TPLoginInfo();
				localTPLoginInfo.SN = ("G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN());
				localTPLoginInfo.TimeMargin = CommonUtility.getMargin();
				localTPLoginInfo.PhoneModel = PhoneInfo.model;
				localTPLoginInfo.PhoneIMEI = PhoneInfo.imei;
				new TPLoginCallback(this.tpLibAdapter.TLHelper, localTPLoginInfo,this.tpLibAdapter.fingerTouchHelper).checkCAStatus();
			} else {
				showDownloadCADialog();
			}
			return false;
		}

		return true;
	}
	
	/**
	 * Decides whether the margin-query button appears. With SMFLAG on it is shown only when
	 * show_stock_msg is false; otherwise Trade3007 mode 2 or Type3007 mode 1 shows it.
	 */
	protected boolean needStockMsgCheck() {
		if (tpParameters.getTrade3007() > 0 ) { //Trade 3007
			if (accInfo.getSMFLAG()) { //SMFLAG
				return !show_stock_msg();
			} else if (tpParameters.getTrade3007() == 2) {
				return true;
			} else if (tpParameters.getType3007() == 1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Captures the form into a TradeInfo. Type is "C" for cash and odd lots, "D" for margin and
	 * "G" for short. Market is "1" for odd lots, "2" when the price tag is "#3" (fixed price) and
	 * "0" otherwise, and the trust text names each combination.
	 */
	protected TradeInfo buildTradeInfo(View orderView) {
		TradeInfo ti = new TradeInfo();
		ti.setText_Account(accountTitleView.getText().toString());
		ti.setText_Stock(stockItem.name);
		ti.setStockID(stockItem.code);
		ti.setMT(stockItem.marketType);
		ti.setSTKTYPE(stockItem.type);
		// The stock type is also written to a static field of RawDataObj, which the client-side
		// raw-data path reads.
		RawDataObj.stock_type = stockItem.type;
		String bs = "";
		if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked()) {
			bs = "0"; // 買進
			ti.setBS("B");
			ti.setText_BS(((RadioButton) orderView.findViewById(R.id.s_rb_buy)).getText().toString());
		} else {
			bs = "1"; // 賣出
			ti.setBS("S");
			ti.setText_BS(((RadioButton) orderView.findViewById(R.id.s_rb_sell)).getText().toString());
		}

		if (isEmergingStock) {
			if (accInfo.getSECOPTION()) {
				ti.setRECOM(SEC_CODE);
			}
			if (((RadioButton) orderView.findViewById(R.id.RB_Share))
					.isChecked()) {
				ti.setType("C");
				ti.setMarket("1");
				if (bs.equals("0")) {
					ti.setText_Trust("零買");
				} else {
					ti.setText_Trust("零賣");
				}
			} else if (((RadioButton) orderView
					.findViewById(R.id.RB_Normal)).isChecked()) {
				ti.setType("C");
				ti.setMarket("0");
				if (bs.equals("0")) {
					ti.setText_Trust("現買");
				} else {
					ti.setText_Trust("現賣");
				}
			} else {
				ti.setType("");
				ti.setMarket("");
				ti.setText_Trust("");
			}
		} else {
			if (((RadioButton) orderView.findViewById(R.id.RB_Share))
					.isChecked()) {
				ti.setType("C");
				ti.setMarket("1");
				if (bs.equals("0")) {
					ti.setText_Trust("零買");
				} else {
					ti.setText_Trust("零賣");
				}
			} else if (((RadioButton) orderView
					.findViewById(R.id.RB_PayLoan)).isChecked()) {
				if (((EditText) orderView.findViewById(R.id.ET_Price))
						.getTag().equals("#3")) {
					ti.setType("D");
					ti.setMarket("2");
					if (bs.equals("0")) {
						ti.setText_Trust("資買");
					} else {
						ti.setText_Trust("資賣");
					}
				} else {
					ti.setType("D");
					ti.setMarket("0");
					if (bs.equals("0")) {
						ti.setText_Trust("資買");
					} else {
						ti.setText_Trust("資賣");
					}
				}
			} else if ((((RadioButton) orderView
					.findViewById(R.id.RB_PayTicket)).isChecked())) {
				if (((EditText) orderView.findViewById(R.id.ET_Price))
						.getTag().equals("#3")) {
					ti.setType("G");
					ti.setMarket("2");
					if (bs.equals("0")) {
						ti.setText_Trust("券買");
					} else {
						ti.setText_Trust("券賣");
					}
				} else {
					ti.setType("G");
					ti.setMarket("0");
					if (bs.equals("0")) {
						ti.setText_Trust("券買");
					} else {
						ti.setText_Trust("券賣");
					}
				}
			} else if (((RadioButton) orderView.findViewById(R.id.RB_PayAll))
					.isChecked()) {
				if (((EditText) orderView.findViewById(R.id.ET_Price))
						.getTag().equals("#3")) {
					ti.setType("C");
					ti.setMarket("2");
					if (bs.equals("0")) {
						ti.setText_Trust("現買");
					} else {
						// A cash sell shows the sell-first trust text only when the feature is on
						// and the box is checked.
						if (accInfo.getFirstSellFlag()) {
							if (isSellDayTrade) {
								ti.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
							} else {
								ti.setText_Trust("現賣");
							}
						} else {
							ti.setText_Trust("現賣");
						}

					}
				} else {
					ti.setType("C");
					ti.setMarket("0");
					if (bs.equals("0")) {
						ti.setText_Trust("現買");
					} else {
						if (accInfo.getFirstSellFlag()) {
							if (isSellDayTrade) {
								ti.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
							} else {
								ti.setText_Trust("現賣");
							}
						} else {
							ti.setText_Trust("現賣");
						}
					}
				}
			} else {
				ti.setType("");
				ti.setMarket("");
				ti.setText_Trust("");
			}
		}

		String strPrice = priceInput.getText().toString().trim();
		// Manual prices send the text. Flag texts send the tag ("#1", "#3", "#5", "#9") as the
		// price and keep the text for display.
		if (priceInput.getTag().equals("M1")) {
			ti.setPrice(priceInput.getText().toString().trim());
			ti.setText_Price(priceInput.getText().toString().trim());
		} else if (strPrice.contains("漲停") || strPrice.contains("跌停") || strPrice.contains("平盤") || strPrice.contains("定價")) {
			ti.setPrice(priceInput.getTag().toString().trim());
			ti.setText_Price(priceInput.getText().toString().trim());
		} else {
			ti.setPrice(priceInput.getText().toString().trim());
			ti.setText_Price(priceInput.getText().toString().trim());
		}

		if (!((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
			// With OUNIT 0, lot quantities are sent in shares: 3 lots of a 1000-share unit give
			// Vol "3000" and display "3". Odd lots always send the typed number.
			if (TPParameters.getInstance().getOUNIT() == 0) {
				int qty = Integer.parseInt(((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim());
				ti.setText_Vol(String.valueOf(qty));
				ti.setVol(String.valueOf(qty * Integer.parseInt(stockItem.unit)));
			} else {
				ti.setVol(((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim());
				ti.setText_Vol(ti.getVol());
			}
		} else {
			ti.setVol(((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim());
			ti.setText_Vol(ti.getVol());
		}
		ti.setUnit(String.valueOf(stockItem.unit));
		if (accInfo.isPNUM()) {
			SetP0_P9(ti);
		}
		userInfo = userGroup.getMapUserInfo();
		if (tpParameters.isCERT64()) {
			String certSN = AccountUtility.getCERT64(activity, userInfo);
			ti.setCERT64(certSN);
		}
		String OU = FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID());
		ti.setOU(OU);
		ti.setSFBA(SFBA ? "Y" : "N");
		
		if (isShowCurr) {
			TextView tv_curr = (TextView) orderView.findViewById(R.id.tv_curr);
			if (tv_curr != null && tv_curr.getTag() != null) {
				ti.curr = (String)tv_curr.getTag();
			}
		}
		return ti;
	}
	
	/**
	 * Price plus. An empty field is seeded with the down limit, or the day's low when the down
	 * limit is empty, so the first tap starts from the bottom of the range. A seeded value skips
	 * the format check.
	 */
	@Override
	public void buttonEventPriceAdd(){
		// 0:None 1:Plus 2:Minus
		String str = priceInput.getText().toString();
		if (str.equals("")) {
			if (stockItem!=null) {
				if(TextUtils.isEmpty(stockItem.downPrice) || stockItem.equals("")){
					if (!TextUtils.isEmpty(stockItem.low) ) {
						str = stockItem.low;
				    }else if (!TextUtils.isEmpty(stockItem.yClose)) {
				    	
					}
				}else{
					str = stockItem.downPrice;
				}
			}
		}
		if (!str.equals(priceInput.getText().toString()) || checkPriceStyle()) {
			boundaryMode = 1;
			priceInput.setText(measurePrice(str));
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			SetupPrePrice();
		}
	}
	
	/**
	 * Price minus steps only from a valid, non-empty price.
	 */
	@Override
	public void buttonEventPriceDec(){
		// 0:None 1:Plus 2:Minus
		String str = priceInput.getText().toString();
		if (checkPriceStyle()) {
			boundaryMode = 2;
			priceInput.setText(measurePrice(str));
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			SetupPrePrice();
		}
	}
	
	/**
	 * For one product ID outside the telecom version, shows three shortcut buttons to the order,
	 * deal and modify lists.
	 */
	protected void setupAccountButtons(View orderView) {
		if (accInfo.getTPProdID().equals("KGI")
				&& CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
			orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
			((Button)orderView.findViewById(R.id.Btn_Account_entrust)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AccountDetailHelper.create((IFunction)activity).doFuncCommand("Btn_Account_entrust", "LIST");
				}
			});
			((Button)orderView.findViewById(R.id.Btn_Account_deal)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AccountDetailHelper.create((IFunction)activity).doFuncCommand("Btn_Account_deal", "LIST");
				}
			});
			((Button)orderView.findViewById(R.id.Btn_Account_modify)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AccountDetailHelper.create((IFunction)activity).doFuncCommand("Btn_Account_modify", "LIST");
				}
			});
		}
	}
	@Override
	protected void onAfterSend() {
		// Clearing goes through message 6 on the handler rather than running inline.
		stk_handler.sendEmptyMessage(6);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void callback(TelegramData rev) {
		// Both codes must be 0; anything else shows the transport message and releases the flags.
		if ((rev.peterCode == 0) && (rev.gatewayCode == 0)) {
			TPParse parser = new TPParse();
			TPTelegramData tpData = parser.parseTelegram(activity, rev);
			// For W3007, W4001 and WARN replies, a check code that differs from the stored server
			// code clears it, releases the flags and shows the check-code error (message 17)
			// without using the reply.
			if ((tpData.funcID.equals("W3007")
					|| tpData.funcID.equals("W4001") || tpData.funcID
					.equals("WARN"))
					&& !TextUtils.isEmpty(tpData.checkCode)
					&& !TextUtils.isEmpty(accInfo.ServerCHKCODE)
					&& !tpData.checkCode.equals(accInfo.ServerCHKCODE)) {
				accInfo.ServerCHKCODE = "";// 清除檢查碼
				stopProgressDialog();
				clearflag();
				stk_handler.sendEmptyMessage(17);
				return;
			}
			if (tpData.funcID.equals("GETSTK")) {
				stockItem = new STKItem();
				// Only the first parsed item is kept. A product notice is shown before any error
				// check, and an error text, missing market or type, or type "ZZ" all stop the form
				// update.
				stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
						CommonUtility.copyByteArray(rev.content)).list.get(0);
				if (stockItem != null) {
					if (stockItem.alarmProductExplain != null
							&& !stockItem.alarmProductExplain.equals("")) {// 商品注意事項
						showAlert(stockItem.alarmProductExplain);
					}
				}
				if (stockItem != null && stockItem.error != null
						&& !stockItem.error.equals("")) {
					showAlert(stockItem.error);
				} else if (stockItem.marketType == null
						|| stockItem.type == null
						|| stockItem.type.equals("ZZ")) {
					showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
				} else if (stockItem != null) {
					// The emerging flag is fixed here, before message 2 redraws the form with it.
					isEmergingStock = isRTYPE();
					stk_handler.sendEmptyMessage(2);
					if (!isEmergingStock
							&& (SO_SRG_TRADETYPE.getCheckedRadioButtonId() == R.id.RB_PayLoan || SO_SRG_TRADETYPE
									.getCheckedRadioButtonId() == R.id.RB_PayTicket)) {// 融資融券
						doLoanAction();
					}
					stopProgressDialog();
				}
				if(!isEmergingStock&&show_stock_msg())
				stk_handler.sendEmptyMessage(12);
				// tradeWarningFlag is true only when LST4001 exists and contains this market type.
				tradeWarningFlag  = (TPParameters.getInstance().getLST4001() == null||!TPParameters
						.getInstance().getLST4001()
						.containsKey(stockItem.marketType))?false:true;
				if (tradeConfigProperties.containsKey("GET_STOCK_WARNING")&&
						tradeConfigProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
				    String msgSendStr = TPTelegram.getWARN(userGroup.getMapUserInfo(), stockItem.code, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId);
				    PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), msgSendStr, this);
				} 
				// 填入項目與價位
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("M1");
			} else if (tpData.funcID.equals("W3007")) {// 融資
				// In Type3007 mode 3 a reply arriving while the sell-first box is checked is
				// stored as sell-first data; everything else replaces loanData.
				if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {//當沖
					loanData_fstSell = (Hashtable) tpData.tp;
					stk_handler.sendEmptyMessage(8);//當沖查詢
				} else {
					loanData = (Hashtable) tpData.tp;
					if (isDialogLoan) {
						isDialogLoan = false;
						stk_handler.sendEmptyMessage(4);
					} else {
						stk_handler.sendEmptyMessage(1);
					}
				}
			} else if (tpData.funcID.equals("W4001")) {
				TradeWarningTable = (Hashtable<String, String>) tpData.tp;
				stk_handler.sendEmptyMessage(10);
			}else if (tpData.funcID.equals("WARN")) {
				TradeWarningTable = (Hashtable<String, String>) tpData.tp;
				stk_handler.sendEmptyMessage(14);
			}  else if (tpData.funcID.equals("W1001")) {
				AccountsObject buyData = (AccountsObject) tpData.tp;
				// 如果有發送推播的變數並且該筆委託已成功,則發送推播
				if (accInfo.isACTIVE_POP_MSG()
						&& "0".equals(buyData.getCODE())) {
					sendActiveMsg(buyData);
					// 清空下單資料並且回到首頁
					if (clearDataAfterOrder()) {
						stk_handler.sendEmptyMessage(6);
					} else {
						clearflag();
					}
				} else if (buyData.getMSG() != null) {// 成功回應詢問是否轉入預約單
					// 把預約單的回應字訊息取出加入到詢問是否轉入預約單的字串最底部讓user知道這筆預約九是否掛單成功
					if (com.drateto.securities.object.Properties.getInstance().isStockOrderForwardQueryResult) {
						stk_handler.sendMessage(stk_handler.obtainMessage(
								5, buyData.getMSG()));
					} else {
						showOrderSuccessMessage(buyData, true);
						finishOrder();
					}
				} else if (buyData.getDLG() != null) {// 二次回應 //OrderBoxV2
					DLG = buyData.getDLG();
					stk_handler.sendMessage(stk_handler.obtainMessage(
							3, buyData));
				} else {
					showOrderSuccessMessage(buyData, false);
					finishOrder();
				}
				isSY = false;
			}
			stopProgressDialog();
		} else {
			if (rev.message != null && rev.message.length() > 0) {
				showAlert(rev.message);
			}
			stopProgressDialog();
			clearflag();
		}
	}

	/**
	 * Clears the form when the config asks for it after an order; otherwise only releases the
	 * flags.
	 */
	protected void finishOrder() {
		if (clearDataAfterOrder()) {
			stk_handler.sendEmptyMessage(6);
		} else {
			clearflag();
		}
	}

	/**
	 * The sell-first box needs bit 0x0200 (512) of productStatus, the sell-first config flag and
	 * an account flag of "2" or "3". It is then shown only for a normal-lot cash sell, and any
	 * other state hides and unchecks it.
	 */
	@Override
	protected void displayOrHideSellDayTradeCheckBox() {
		if (stockItem != null) {
			if(stockItem.productStatus!=null){
				if (cb_fstsell!=null&&
						((Long.parseLong(stockItem.productStatus, 10) & 0x0200) > 0
							&&(accInfo.getFirstSellFlag()&&ACCCanFistSell()))) {
						if (isSellDayTradeCheckBoxVisible()) {
							setSellDayTradeCheckVisible(true);
							}
						else {
							setSellDayTradeCheckVisible(false);
						}
					} else {
						setSellDayTradeCheckVisible(false);
					}
				return;
			}
	
		}
		setSellDayTradeCheckVisible(false);
	}

	@Override
	protected void clearflag() {
		super.clearflag();
		// The confirm button is re-enabled on the UI thread, since clearflag is also reached from
		// callback and from dialogs.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!confirmButton.isEnabled()) {
					confirmButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void callbackTimeout() {
		stopProgressDialog();
		// A timeout only closes the progress dialog and alerts; the confirming and sending flags
		// are left as they are.
		showAlert("伺服器回應逾時,請重新確認您設定的股票。");
	}

	@Override
	public BaseTrade.PageOrderType getPageOrderType() {
		return PageOrderType.Stock;
	}

	@Override
	public View createOrderView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.so_order, container, false);
	}

	@Override
	public void doBackFunction() {
		super.doBackFunction();
		// Leaving the screen drops the "P" push registration made by PushStock.
		PublishTelegram.getInstance().deregister("P");
	}

	/**
	 * Confirm button handler. sending blocks re-entry while validation runs, then the trade is
	 * built and its confirm view prepared. With order setup on, either the confirm dialog opens or
	 * the order-box password status decides how to send; with order setup off the confirm dialog
	 * always opens.
	 */
	@Override
	public void doConfirm() {
		if (stockItem != null && !sending) {
			sending = true;
			if (!validateOrder(true)) {
				sending = false;
				return;
			}
			// 檢查CACODE
			if (!checkCACODE()) {
				sending = false;
				return;
			}

			tradeInfo = buildTradeInfo(orderView);
			// Day-trade volume is checked on the built trade, so a refusal here happens before any
			// dialog.
			if (!checkDayTrade()) {
				sending = false;
				return;
			}
			createConfirmView(tradeInfo);
			if (orderSetupEnabled) {
				if (orderBox.getComfirmStatu())
					ComfirmDialog();
				else {
					if (!confirming) {
						confirming = true;
						ACCInfo.getInstance();
						// 依下單密碼狀態值決定直接送單或輸入密碼
						if (orderBox != null
								&& orderBox.isEnable(14)) {
							// Password status "1" checks and sends, "2" always asks, and "3" asks
							// only until the first correct entry clears
							// isORDER_PASSWORD_STATUS_one.
							if (orderBox.getOrderPasswordStatus().equals(
									"1"))
								checkOrderPasswordAndSend();
							else if (orderBox.getOrderPasswordStatus().equals(
									"2"))
								ORDER_PASSWORD_Dialog();
							else if (orderBox.getOrderPasswordStatus().equals(
									"3")) {
								if (OrderBoxV2.isORDER_PASSWORD_STATUS_one)
									ORDER_PASSWORD_Dialog();
								else
									SendOrder();
							}
						} else {
							if (TPParameters.getInstance().getTPWD() == 1) {
								String hideDialogTimeKey = TPUtil.getSQLiteKey(
										"HideTradeDialog", userGroup
												.getMapUserInfo().getID());
								if (DB_Utility.getPreference(activity,
										hideDialogTimeKey) != null) {// 非第一次登入,直接讀資料庫
									byte[] bTPPW = DB_Utility
											.getPreference(
													activity,
													TPUtil.getSQLiteKey(
															"TWPD",
															userGroup
																	.getMapUserInfo()
																	.getID()));
									tradeInfo.setTPpwd(IOUtility
											.readString(bTPPW));
									SendOrder();
								} else {
									TPPWD_Dialog();
								}
							} else if (TPParameters.getInstance().getCAPWD() == 0) {
								SendOrder();
							} else {
								// 檢核CAPW是否有正確設定
								if (!tradeUtility.isCheckCAPW()
										|| userInfo.getCAPWD().equals("")) {
									CAPWD_Dialog();
								} else {
									SendOrder();
								}
							}
						}
					}
				}
			} else {
				ComfirmDialog();
			}
		} else {
			if (stockItem == null)
				showAlert("請輸入股票代碼");
			else
				showAlert(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
		}
	}

	/**
	 * Applies the spare data once the first quote is in. Slots are blanked after use so a later
	 * call does not repeat them. A carried volume of 2500 with a unit of 1000 becomes 2 lots,
	 * while 300 becomes an odd-lot order of 300 shares.
	 */
	public void doData() {
		if (spareNames != null) {
			if (spareNames[DATA_DEFAULT_VOLUMN].equals("") == false
					&& spareNames[DATA_UNIT].equals("") == false) {// 零股
				if (Integer.parseInt(spareNames[DATA_DEFAULT_VOLUMN]) >= Integer
						.parseInt(spareNames[DATA_UNIT])) {
					quantityInput.setText(String.valueOf(Integer
							.parseInt(spareNames[DATA_DEFAULT_VOLUMN])
							/ Integer.parseInt(spareNames[DATA_UNIT])));
				} else {
					((RadioButton) orderView.findViewById(R.id.RB_Share))
							.setChecked(true);
					quantityInput.setText(spareNames[DATA_DEFAULT_VOLUMN]);
				}
				spareNames[DATA_DEFAULT_VOLUMN] = "";
			} else if (spareNames[DATA_DEFAULT_VOLUMN].equals("") == false
					&& spareNames[DATA_UNIT].equals("") == true) {
				quantityInput.setText(spareNames[DATA_DEFAULT_VOLUMN]);
			} else if (spareNames[DATA_DEFAULT_VOLUMN].equals("") == true) {
				if (orderSetupEnabled)
					quantityInput.setText(orderBox.getStockDefaultVol());
				else
					quantityInput.setText("1");
			}

			// Day-trade mode retitles the screen and locks odd lots and the search button.
			if (isSY) {// 當沖交易
				((TextView) orderView.findViewById(R.id.tv_function_title))
						.setText("當沖交易");
				((RadioButton) orderView.findViewById(R.id.RB_Share))
						.setEnabled(false);
				((ImageView) orderView.findViewById(R.id.But_Change))
						.setEnabled(false);
			}
			// 交易類別(CASH,LOAN,TICKET)
			if (spareNames.length > 3 && spareNames[DATA_PRODUCT_TYPE] != null && !isEmergingStock) {//興櫃
				if (spareNames[DATA_PRODUCT_TYPE].equals("C")) {
					((RadioButton) orderView.findViewById(R.id.RB_PayAll))
							.setChecked(true);
				} else if (spareNames[DATA_PRODUCT_TYPE].equals("D")) {
					((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
							.setChecked(true);
				} else if (spareNames[DATA_PRODUCT_TYPE].equals("G")) {
					((RadioButton) orderView.findViewById(R.id.RB_PayTicket))
							.setChecked(true);
				} else {
					if (orderSetupEnabled) {
						if (orderBox.getStockDefaultKind().equals("1"))
							((RadioButton) orderView
									.findViewById(R.id.RB_PayAll))
									.setChecked(true);
						else if (orderBox.getStockDefaultKind().equals("2"))
							((RadioButton) orderView
									.findViewById(R.id.RB_PayLoan))
									.setChecked(true);
						else if (orderBox.getStockDefaultKind().equals("3"))
							((RadioButton) orderView
									.findViewById(R.id.RB_PayTicket))
									.setChecked(true);
					} else {
						SO_SRG_TRADETYPE.clearCheck();
					}
				}
				// In day-trade mode cash is locked, and the kind opposite to the carried one is
				// locked too.
				if (isSY) {// 當沖交易(僅顯示現股交易)
					((RadioButton) orderView.findViewById(R.id.RB_PayAll))
							.setEnabled(false);
					if (spareNames[DATA_PRODUCT_TYPE].equals("D")) {// 融資
						((RadioButton) orderView.findViewById(R.id.RB_PayTicket))
								.setEnabled(false);
					} else if (spareNames[DATA_PRODUCT_TYPE].equals("G")) {// 融券
						((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
								.setEnabled(false);
					}
				}
			} else if (!isEmergingStock)
				SO_SRG_TRADETYPE.clearCheck();

			// The kind is checked a second time through the group itself, and any non-empty value
			// other than "C" or "D" selects short.
			if (spareNames.length > 3 && !spareNames[DATA_PRODUCT_TYPE].equals("")) {
				if (spareNames[DATA_PRODUCT_TYPE].equals("C")) {
					SO_SRG_TRADETYPE.check(R.id.RB_PayAll);
				} else if (spareNames[DATA_PRODUCT_TYPE].equals("D")) {
					SO_SRG_TRADETYPE.check(R.id.RB_PayLoan);
				} else {
					SO_SRG_TRADETYPE.check(R.id.RB_PayTicket);
				}
			}

			if (spareNames.length > 4 && spareNames[DATA_TRANSACTION_TYPE] != null) {

				// Side "B" or "S" is checked and locked against the opposite side in day-trade
				// mode; other values clear the side. The slot is set to null so it is applied only
				// once.
				if (spareNames[DATA_TRANSACTION_TYPE].equals("B")) {
					((RadioButton) orderView.findViewById(R.id.s_rb_buy))
							.setChecked(true);
				} else if (spareNames[DATA_TRANSACTION_TYPE].equals("S")) {
					((RadioButton) orderView.findViewById(R.id.s_rb_sell))
							.setChecked(true);
				} else {
					SetupDefBS("0");
				}

				if (isSY) {// 當沖交易(僅顯示現股交易)
					if (spareNames[DATA_TRANSACTION_TYPE].equals("B")) {// 買進
						((RadioButton) orderView.findViewById(R.id.s_rb_sell))
								.setEnabled(false);
					} else if (spareNames[DATA_TRANSACTION_TYPE].equals("S")) {// 賣出
						((RadioButton) orderView.findViewById(R.id.s_rb_buy))
								.setEnabled(false);
					}
				}

				spareNames[DATA_TRANSACTION_TYPE] = null;
			} else {
				((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
						.clearCheck();
			}

			// With isPNUM on and a slot-5 value longer than 10 characters, the tail of spareNames
			// becomes PNUM; otherwise slot 5 is a price tagged "M1".
			if (spareNames.length > 5) {
				if (!accInfo.isPNUM()
						|| spareNames[DATA_PRODUCT_PRICE].length() <= 10) {
					if (spareNames[DATA_PRODUCT_PRICE].equals("") == false) {
						priceInput.setText(spareNames[DATA_PRODUCT_PRICE]);
						priceInput.setTag("M1");
						spareNames[DATA_PRODUCT_PRICE] = "";
					}
				} else {// 拆成各別的PNUM
					PNUM = new String[spareNames.length - 5];
					for (int i = 5; i < spareNames.length; i++) {
						PNUM[i - 5] = spareNames[i];
					}
				}
			}
		}
	}

	/**
	 * Shows the margin-query button when needStockMsgCheck allows it. A tap marks the next W3007
	 * reply for the dialog and then queries.
	 */
	protected void setupQuerySmButton(View orderV) {
		// 查詢融資融券按鈕
		BTN_QuerySM = (ImageView) orderV.findViewById(R.id.IV_QuerySM);
		if (needStockMsgCheck()) {
			BTN_QuerySM.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isDialogLoan = true;
					QueryLoanTicket();
				}

			});
			BTN_QuerySM.setVisibility(View.VISIBLE);

		} else {
			BTN_QuerySM.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 取委託價金
	 * 
	 * @return String
	 */
	public String getCostPrice() {
		double costPrice = 0;
		View view = orderView;
		if (tradeInfo.getPrice().equals("#1")) { // 跌停
			costPrice = Double.parseDouble(stockItem.downPrice);
		} else if (tradeInfo.getPrice().equals("#3")) { // 平盤
			if (stockItem.deal.equals("0") || stockItem.deal.equals("")) {
				costPrice = Double.parseDouble(stockItem.yClose);
			} else {
				costPrice = Double.parseDouble(stockItem.deal);
			}
		} else if (tradeInfo.getPrice().equals("#5")) { // 參考價
			costPrice = Double.parseDouble(stockItem.yClose);
		} else if (tradeInfo.getPrice().equals("#9")) { // 漲停
			costPrice = Double.parseDouble(stockItem.upPrice);
		} else
			costPrice = Double.parseDouble(tradeInfo.getPrice());

		int amount;
		if (!((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()) {
			costPrice = costPrice * Integer.parseInt(tradeInfo.getVol());
			amount = Integer.parseInt(stockItem.unit);
		} else {
			amount = Integer.parseInt(tradeInfo.getVol());
		}
		costPrice = costPrice * amount;
		// 轉成字串
		return String.valueOf((int) costPrice);
	}

	@Override
	protected void onAccountChanged() {
		((TextView) orderView.findViewById(R.id.TV_PriceDeal)).setText("");
		((TextView) orderView.findViewById(R.id.TV_PriceBuy)).setText("");
		((TextView) orderView.findViewById(R.id.TV_PriceSell)).setText("");
		((TextView) orderView.findViewById(R.id.tv_buy_vol)).setText("--");
		((TextView) orderView.findViewById(R.id.tv_sell_vol)).setText("--");
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the stock-picker launch in searchStock; its "sodata" extra replaces
		// spareNames.
		if (requestCode == 100) {
			if (data != null) {
				spareNames = data.getStringArrayExtra("sodata");
			}
		}
	}

	/**
	 * Initializes SO_Setup for the product and loads the account. SODATA arguments set spareFlag0
	 * so the first quote runs doData. SYDATA sets isSY instead and never sets spareFlag0. A saved
	 * IDCODE is kept in spareText4 for reloading after reconnect.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		so = SO_Setup.getInstance();
		so.setPID(CommonInfo.prodID);
		so.init();
		userInfo = loadAccountInfo(defaultVisible, 0);
		Bundle bd = getArguments();
		if (bd != null) {

			if ((spareNames = bd.getStringArray("SODATA")) != null) {
				spareFlag0 = true;
			} else if ((spareNames = bd.getStringArray("SYDATA")) != null) {
				isSY = true;
			}

		}
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		if (savedInstanceState == null) {
			spareText4 = "";
		} else {
			spareText4 = savedInstanceState.getString("IDCODE");
		}
	}
	
	/**
	 * Starts a full quote lookup. Cached loan data and the sell-first flag are reset first, and
	 * the push observer is detached until the reply reattaches it. The code is remembered in
	 * spareText4 so a reconnect can repeat the lookup.
	 */
	public void getStkData(String str) {
		setLoanInfoText(null);
		loanData = null;
		loanData_fstSell = null;
		SFBA = false;
		showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		unsetValue = PublishTelegram.getInstance().send("S",
				FunctionTelegram.getInstance().getSTKFull(str), this);
		spareText4 = str;
	}
	
	/**
	 * Loads the stock tick table from assets under tick type "01".
	 */
	public void loadPriceScaleFile() {
		String content = loadFileByAssets(activity, "PriceScaleStock.txt");
		if (content != null) {
			addTickInfo(content, "01");
		}
	}

    /**
     * Builds the view. The layout is inflated before the base class's onCreateView, and the views
     * are looked up before the listeners that use them are attached. The stock-dependent branches
     * only apply when a stockItem already exists at creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        orderView = createOrderView(inflater, container);
        setupAccountButtons(orderView);

        super.onCreateView(inflater, container, savedInstanceState);

        initView();

        setBest5View();

        setPriceSeekbar(0);

        TextView tvTitle = actionBarView.findViewById(R.id.tv_function_title);
        tvTitle.setText(ACCInfo.getMessage("SO_TRADE_TITLE"));

        stockNameView = orderView.findViewById(R.id.StockNameTextView);
        BTN_SEARCH = orderView.findViewById(R.id.But_Change);
        BTN_SEARCH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOrderValid()) {
                    return;
                }

                // A code of 4 to 6 characters, or any non-empty code for one product ID, is looked
                // up directly; anything else hides the keyboard and opens the stock search
                // (message 7).
                if ((itemIdInput != null && itemIdInput.getText().toString().length() <= 6 && itemIdInput.getText().toString().length() >= 4)
                        || (accInfo.getTPProdID().toUpperCase().equals("CHS") && !TextUtils.isEmpty(itemIdInput.getText().toString()))) {
                    CheckStockData(itemIdInput.getText().toString());

                    InputMethodManager imm = (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && itemIdInput != null) {
                        imm.hideSoftInputFromWindow(itemIdInput.getWindowToken(), 0);
                    }
                } else {
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)
                                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    stk_handler.sendEmptyMessage(7);
                }
            }
        });
        priceInput = orderView.findViewById(R.id.ET_Price);
        SO_SRG_TRADETYPE = orderView.findViewById(R.id.SO_SRG_TRADETYPE);
        BTN_QuerySM = orderView.findViewById(R.id.IV_QuerySM);
        setupQuerySmButton(orderView);
        BTN_GetPrice = orderView.findViewById(R.id.Btn_GetPrice);
        if (stockItem != null && stockItem.marketType != null && stockItem.marketType.equals("06")) {
            if (isEmergingStock) {
                BTN_GetPrice.setClickable(false);
                ShowEmergingStockView(false);
            } else {
                ShowEmergingStockView(true);

                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_After)).setEnabled(false);
            }
        }
        getPrice();
        RadioGroup rg_bs = orderView.findViewById(R.id.SO_SRG_BS);
        rg_bs.setOnCheckedChangeListener(rg_BS);

        if (!isRTYPE()) {
            SO_SRG_TRADETYPE.setOnCheckedChangeListener(rg_trade);
        }
        TV_Loan = orderView.findViewById(R.id.TV_Loan);
        TV_LoanTime = orderView.findViewById(R.id.TV_LoanTime);
        dayTradeTextView = orderView.findViewById(R.id.TV_DATTRADE);
        quantityInput = orderView.findViewById(R.id.ET_VOL);
        TV_UNIT = orderView.findViewById(R.id.TV_Unit);
        TV_COMMENT = orderView.findViewById(R.id.TV_Comment);
        if (stockItem != null)
            ((TextView) orderView.findViewById(R.id.TV_Comment)).setText(stockItem.unit + "股");

        ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).setOnCheckedChangeListener(rg_type);

        if (stockItem != null) {
            priceInput.setText(stockItem.deal);
            SetupPrePrice();
            priceInput.addTextChangedListener(priceWatcher);
        }
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Price minus beside the field. Fixed and flat prices are left alone, malformed
                // text is cleared with a toast, and numbers or limit texts step down and become
                // manual prices.
                if (!priceInput.getText().toString().equals("定價") &&
                        !priceInput.getText().toString().equals("平盤價")) {
                    if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$") &&
                            !priceInput.getText().toString().equals("漲停價") &&
                            !priceInput.getText().toString().equals("跌停價")) {
                        Toast.makeText(getActivity(),
                                "價格欄位格式錯誤!", Toast.LENGTH_SHORT
                        ).show();
                        priceInput.setText("");
                    } else {
                        boundaryMode = 2;
                        priceInput.setText(measurePrice(priceInput.getText().toString()));
                        priceInput.setTextColor(0xFFFFFFFF);
                        priceInput.setTag("M1");
                        SetupPrePrice();
                    }
                }
            }
        });

        ((ImageButton) orderView.findViewById(R.id.Price_In)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!priceInput.getText().toString().equals("定價") &&
                        !priceInput.getText().toString().equals("平盤價")) {
                    if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$") &&
                            !priceInput.getText().toString().equals("漲停價") &&
                            !priceInput.getText().toString().equals("跌停價")) {
                        Toast.makeText(getActivity(),
                                "價格欄位格式錯誤!", Toast.LENGTH_SHORT
                        ).show();
                        priceInput.setText("");
                    } else {
                        boundaryMode = 1;
                        priceInput.setText(measurePrice(priceInput.getText().toString()));
                        if (priceInput.hasFocus()) priceInput.setSelection(priceInput.getText().length());
                        priceInput.setTextColor(0xFFFFFFFF);
                        priceInput.setTag("M1");
                        SetupPrePrice();
                    }
                }
            }
        });
        // Default side: the account BSMODE, or the order-box value minus one when rule 0 is on and
        // no spare data is pending. With spare data and no stock, BSMODE is used, and doData sets
        // the side later.
        if (!orderSetupEnabled) {
            SetupDefBS(accInfo.getBSMODE());
        } else {
            if (spareNames == null) {
                if (orderBox.isEnable(0)) {
                    SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
                } else {
                    SetupDefBS(accInfo.getBSMODE());
                }
            } else if (stockItem == null) {
                SetupDefBS(accInfo.getBSMODE());
            }
        }

        cb_fstsell = orderView.findViewById(R.id.CKB_FirstSell);
        if (cb_fstsell != null) {
            cb_fstsell.setText(ACCInfo.getMessage("STOCK_ORDER_FIRST_SELL"));
            cb_fstsell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton container, boolean isChecked) {
                    isSellDayTrade = isChecked;
                    if (isChecked) {
                        SFBA = true;
                    } else {
                        SFBA = false;
                    }

                    // In Trade3007 mode 1 with Type3007 mode 3, checking the visible box queries
                    // sell-first loan data once and then reuses it (message 8). Unchecking hides
                    // the loan text.
                    if (tpParameters.getTrade3007() == 1 && tpParameters.getType3007() == 3) {
                        if (container.isShown() && isChecked) {
                            if (loanData_fstSell == null) {
                                TPQuery3007("0", "3");
                            } else {
                                stk_handler.sendEmptyMessage(8);
                            }
                        } else {
                            if (TV_LoanTime != null && TV_LoanTime.getVisibility() == View.VISIBLE)
                                ((LinearLayout) TV_LoanTime.getParent()).setVisibility(View.GONE);
                            setLoanInfoText(null);
                        }
                    }
                }
            });
        }
        if (stockItem != null && stockItem.marketType != null && !stockItem.marketType.equals("06")) {
            BTN_GetPrice.setEnabled(true);
            BTN_GetPrice.setClickable(true);
            BTN_GetPrice.setOnClickListener(btn_price);
            orderView.findViewById(R.id.so_layout_pricebar).setVisibility(View.VISIBLE);
        } else {
            BTN_GetPrice.setClickable(false);
            orderView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);
        }
        if (isAlert) ShowStockAlert();
        ((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC)).setOnClickListener(btn_vol_dec);
        ((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD)).setOnClickListener(btn_vol_add);

        SetupOSSData();
        if (spareNames != null) {
            // Spare data starts a lookup for the code in slot 0; doData runs when that quote
            // arrives.
            CheckStockData(spareNames[DATA_IDCODE]);
        }
        itemIdInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.GONE);
                }

                // Touching the code field clears the form when configured, so a new code does not
                // inherit the previous order.
                if (clearDataAfterSwitchItem()) {
                    stk_handler.sendEmptyMessage(6);
                }

                return false;
            }
        });
        itemIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        if (!TextUtils.isEmpty(itemIdInput.getText().toString())) {
                            BTN_SEARCH.performClick();
                        }
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        BTN_SEARCH.performClick();
                        break;
                }

                return false;
            }
        });

        return orderView;
    }

    /**
     * Price tags are not saved, so on resume they are rebuilt from the visible text: limit down
     * "#1", flat "#5", limit up "#9", fixed "#3", and anything else manual "M1".
     */
    @Override
    public void onResume() {
        super.onResume();

        if (priceInput != null && priceInput.getText().length() > 0) {
            String s = priceInput.getText().toString();
            if (s.contains("跌停")) {
                priceInput.setEnabled(false);
                priceInput.setTextColor(0xFF006600);
                priceInput.setTag("#1");
            } else if (s.contains("平盤")) {
                priceInput.setEnabled(false);
                priceInput.setTextColor(0xFFFFD700);
                priceInput.setTag("#5");
            } else if (s.contains("漲停")) {
                priceInput.setEnabled(false);
                priceInput.setTextColor(0xFFFF0000);
                priceInput.setTag("#9");
            } else if (s.contains("定價")) {
                priceInput.setText("定價");
                priceInput.setTextColor(0xFFFF00FF);
                priceInput.setTag("#3");
                priceInput.setEnabled(false);
            } else {
                priceInput.setEnabled(true);
                priceInput.setTextColor(0xFFFFFFFF);
                priceInput.setTag("M1");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the looked-up code from the input's tag; onCreate restores it into spareText4.
        if (itemIdInput != null && itemIdInput.getTag() != null) {
            outState.putString("IDCODE", itemIdInput.getTag().toString());
        }
    }

    protected boolean isOrderValid() {
        return true;
    }

    /**
     * Push updates are merged into the current stockItem, and message 0 redraws only the quote
     * fields.
     */
    @Override
    public void pushStockData(STKItem item) {
        STKItemUtility.updateItem(this.stockItem, item);
        stk_handler.sendEmptyMessage(0);
    }

    /**
     * Creates the best-five pop-up and wires its bid and ask rows to the price-copy listeners.
     */
    @Override
    public void setBest5View() {
        orderView.findViewById(R.id.btn_best).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bestFivePopMenu.showAsDropDown(view);
            }
        });

        bestFivePopMenu = new PopMenuFive(activity);
        bestQuote = bestFivePopMenu.bestQuoteView;
        if (bestQuote != null) {
            bestQuote.setOrderBuyListener(price_orderB);
            bestQuote.setOrderSellListener(price_orderS);
        }
    }

    protected void fillTradeInfoView(TradeInfo trade, View view) {

    }

    /**
     * Shows the SIMPLE entry of a warning table as HTML in TV_Data4; the table passed by message
     * 10 is the W4001 reply.
     */
    public void showWarningText(View view, Hashtable<String, String> loanData) {
        if (!TextUtils.isEmpty(loanData.get("SIMPLE"))) {
            ((TextView) view.findViewById(R.id.TV_Data4)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(loanData.get("SIMPLE")));
        }
    }

    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {
        // A connect on server "S" resets the session and trade kind on the UI thread. Once both
        // "S" and "P" have reported in, the remembered code is looked up again and both flags
        // reset.
        PublishTelegram.getInstance();
        if (status.status == 0) {
            if (status.serverName.equals("S")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (actionBar != null) {
                            actionBar.show();
                        }
                        RadioGroup typeGroup = orderView.findViewById(R.id.SO_SRG_TYPE);
                        typeGroup.check(R.id.RB_Normal);
                        SO_SRG_TRADETYPE.check(R.id.RB_PayAll);
                    }
                });
                spareFlag3 = true;
            } else if (status.serverName.equals("P")) {
                spareFlag2 = true;
            }
            // Load the stock once both servers are connected
            if (spareFlag3 && spareFlag2) {
                if (!TextUtils.isEmpty(spareText4)) {
                    itemIdInput.setTag(spareText4);
                    getStkData(spareText4);
                }
                spareFlag3 = false;
                spareFlag2 = false;
            }
        }
    }

    @Override
    public int getAccountType() {
        return 0;
    }

    /**
     * Draws the loan summary. With isSellFirst false it uses loanData: Type3007 mode 2 also shows
     * any ALERT in a dialog, and otherwise the checked kind picks STOCK_MSG for cash or SIMPLE for
     * margin and short. With isSellFirst true it uses the sell-first table, but only while the box
     * is checked in mode 3.
     */
    private void changeLoanData(boolean isSellFirst) {
        RadioButton RB_PayAll, RB_PayLoan, RB_PayTicket;

        if (TV_LoanTime != null && TV_LoanTime.getVisibility() == View.VISIBLE)
            ((LinearLayout) TV_LoanTime.getParent()).setVisibility(View.GONE);
        if (isSellFirst == false && loanData != null) {
            String simple = loanData.get("SIMPLE");
            if (tpParameters.getType3007() == 2) {
                showLoanInfo(loanData, isSellFirst, simple);
                String alert = loanData.get("ALERT");
                if (alert != null && alert.equals("") == false) {
                    DratetoWebView content = new DratetoWebView(activity);
                    content.loadDataWithBaseURL("about:blank"
                            , new StringBuffer()
                                    .append("<html>")
                                    .append(ReadCSS())
                                    .append(alert)
                                    .append("</body></html>").toString()
                            , "text/html", "utf-8", null);
                    new AlertDialog.Builder(activity)
                            .setTitle("個股狀態提示")
                            .setView(content)
                            .setPositiveButton("確定", null)
                            .show();
                }
            } else if (isShowMargin) {
                showLoanInfo(loanData, isSellFirst, simple);
            } else {
                RB_PayAll = orderView.findViewById(R.id.RB_PayAll);
                RB_PayLoan = orderView.findViewById(R.id.RB_PayLoan);
                RB_PayTicket = orderView.findViewById(R.id.RB_PayTicket);
                if ((RB_PayAll.isChecked() && loanData.containsKey("STOCK_MSG"))) {
                    String stockMsg = loanData.get("STOCK_MSG");
                    showLoanInfo(loanData, isSellFirst, stockMsg);
                } else if (RB_PayLoan.isChecked()) {
                    showLoanInfo(loanData, isSellFirst, simple);
                } else if (RB_PayTicket.isChecked()) {
                    showLoanInfo(loanData, isSellFirst, simple);
                } else if (show_stock_msg()) {
                    showLoanInfo(loanData, isSellFirst, simple);
                } else {
                    if (TV_LoanTime != null && TV_LoanTime.getVisibility() == View.VISIBLE)
                        ((LinearLayout) TV_LoanTime.getParent()).setVisibility(View.GONE);
                    setLoanInfoText(null);
                }
            }
        } else if (isSellFirst == true && loanData_fstSell != null) {
            if ((tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked())) {
                showLoanInfo(loanData_fstSell, isSellFirst, null);
            } else {
                if (TV_LoanTime != null && TV_LoanTime.getVisibility() == View.VISIBLE)
                    ((LinearLayout) TV_LoanTime.getParent()).setVisibility(View.GONE);
                setLoanInfoText(null);
            }
        } else {
            setLoanInfoText(null);
        }

        // The loan text view is redrawn from here.
        orderView.findViewById(R.id.TV_Loan).postInvalidate();
    }

    /**
     * Opens the full HTML of loanData in a zoom-less web view; mode 2 also clears isQuery.
     */
    private void queryLoanData() {
        if (tpParameters.getTrade3007() == 2)
            isQuery = false;
        String html = loanData.get("HTML");
        DratetoWebView content = new DratetoWebView(activity);
        content.setDefaultItemHideZoom();
        content.loadDataWithBaseURL("about:blank"
                , new StringBuffer()
                        .append("<html>")
                        .append(ReadCSS())
                        .append(html)
                        .append("</body></html>").toString()
                , "text/html", "utf-8", null);

        new AlertDialog.Builder(activity)
                .setTitle("資券成數配額")
                .setView(content)
                .setPositiveButton("關　閉", null)
                .show();
    }
}
