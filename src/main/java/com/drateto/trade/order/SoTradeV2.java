/*
 * Stock order-entry screen: it loads a quote for a typed stock code, fills the order form (side,
 * session, payment type, price, quantity), checks it, shows a confirmation and then signs and
 * sends the order. Server replies reach callback(), which parses each telegram by function ID,
 * stores the results in fields such as stockItem, loanData and loanInfo, and posts message codes
 * to messageHandler; the handler then updates the views. The usual order is getStkData, the GETSTK
 * reply, handler code 2 and UpdateItemData, then doConfirm, SendOrder, RunSignData and
 * SendTPCommand, with the order reply coming back as W1001 or W1101. Preset order data can arrive
 * in spareNames from fragment arguments, from a tick row or from an activity result. It is applied
 * once, after the quote loads.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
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
import com.drateto.widget.DratetoCheckBox;
import java.util.ArrayList;
import java.util.Hashtable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ImageButton;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.utility.FinanceFormat;
import java.math.BigDecimal;
import java.util.Calendar;
import android.text.Spannable;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;
import android.text.Html;
import android.webkit.WebView;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.DratetoWebView;
import java.math.RoundingMode;
import android.view.LayoutInflater;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.trade.account.TPParse;
import com.drateto.securities.object.Properties;
import java.text.NumberFormat;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import android.widget.CompoundButton;
import com.drateto.network.NetworkStatus;

/**
 * Order fragment for stocks. As ICallback it receives server telegrams and timeouts. As
 * IStockEditText it is called back by the stock code input widget. The protected methods at the
 * end of the class do nothing here or return fixed values, and several flows call them at fixed
 * points, such as after every side or payment change.
 */
public class SoTradeV2 extends BaseTrade implements ICallback, IStockEditText {
    /**
     * Indexes into the spareNames preset array. Slot 0 is the stock code, slot 1 the quantity,
     * slot 2 the shares per lot, slot 3 the payment type ("C", "D" or "G"), slot 4 the side ("B"
     * or "S"), slot 5 the price and slot 8 the session. Slots 6 and 7 are not read here. onTickRow
     * fills slots 0 to 5, and doData and onCreateView consume them.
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
     * Private messageHandler codes. Most codes are plain literals in the handler; only these four
     * have names.
     */
    private static final int DO_W1000 = 17;
    private static final int SHOW_CHECKCODE_ERROR = 15;
    private static final int SHOW_HTML_DIALOG = 16;
    private static final int SHOW_STOCKWARNING = 14;
    protected LinearLayout errorLayout;
    protected TextView bottomTextView;
    /**
     * When non-empty, doConfirm shows this text in the W1000 view of the confirmation header;
     * otherwise it hides that view.
     */
    protected String loanTimeText;
    /**
     * Set from each W3007 reply when its "ALERT" entry is non-empty. changeLoanData then opens the
     * alert as an HTML dialog. When Trade3007 is 2, a tap on the loan text also stops opening the
     * HTML detail.
     */
    protected boolean alertEnabled;
    protected SO_Setup setup;
    /**
     * Margin data table from the last W3007 reply. Null means nothing has been fetched for the
     * current stock; getStkData resets it, so each new stock needs a fresh query before loan text
     * can show.
     */
    protected Hashtable<String, String> loanData;
    /**
     * Table from the W4001 or WARN reply. showWarningText reads "SIMPLE"; ShowStockWarningMessage
     * needs both "TITLE" and "MESSAGE" to be non-empty.
     */
    protected Hashtable<String, String> loanInfo;
    protected TextView unitLabel;
    protected TextView loanInfoText;
    protected ImageView changeButton;
    protected ImageView matchingIcon;
    protected CustomGetPriceSpinner priceSpinner;
    protected ViewGroup itemContainer;
    /**
     * DLG array from an order reply. CheckDLG reads only element 0, in the form
     * "text:okLabel,funcKey;cancelLabel,func".
     */
    protected String[] confirmMessages;
    protected String confirmFuncKey;
    protected DratetoCheckBox dayTradeCheckBox;
    protected boolean dayTradeChecked;
    /**
     * Kept in a field so ComfirmDialog can detach it while an order is sent and callback() can
     * attach it again once the order reply arrives.
     */
    private View.OnFocusChangeListener inputFocusChangeListener;
    private String inputString;
    /**
     * W3007 reply used when Type3007 is 3 and the sell day-trade box is checked. It is held apart
     * from loanData so that the two queries do not overwrite each other.
     */
    protected Hashtable<String, String> dayTradeCheckData;
    protected TextView stockWarningText;
    protected String loanMessage;
    /**
     * Set by a tap on the matching icon. The next W3007 reply then opens the full HTML detail
     * (handler code 4) instead of refreshing the short loan text (code 1), and is cleared at that
     * point.
     */
    protected boolean loanTicketRequested = false;
    protected StockEditText stockInput;
    private boolean setSearchText;
    protected RadioGroup payTypeGroup;
    protected DratetoCheckBox sellDayTradeCheckBox;
    /**
     * Recomputed by isRTYPE on every accepted GETSTK reply. It is true only for market type "06"
     * when EMSTATE is on, and it switches the session, price and order-type logic to a separate
     * branch throughout the class.
     */
    protected boolean allowAfterHours;
    /**
     * True while the change button or an editor action is starting a lookup. The stock input's
     * focus listener then skips its own search, so one code is not requested twice. It is reset
     * when a GETSTK reply finishes or an activity result returns.
     */
    protected boolean changeRequested = false;
    protected boolean loanDataReady = false;
    /**
     * Code of the most recently requested stock. getStkData sets it on each send and the GETSTK
     * reply sets it again. The focus listener compares it with the typed code, and the
     * network-status handler reloads it.
     */
    protected String lastStockCode = "";
    /**
     * One-shot flag read by ShowStockAlert and onCreateView; ShowStockAlert clears it before
     * showing, so the alert opens at most once per set.
     */
    protected boolean showAlert = false;
    /**
     * Values copied into the P0 to P9 order fields by SetP0_P9. doData fills it from spareNames
     * slots 5 and up when PNUM is on and slot 5 is longer than 10 characters.
     */
    protected String[] extraFields = null;
    /**
     * Copied into the order as SFBA "Y" or "N". It follows the sell day-trade box and is reset on
     * every side change, and RunSignData gives it first priority when picking the trade-type code.
     */
    protected boolean buyChecked = false;
    /**
     * Copied into the order as BFSA "Y" or "N"; it is reset on every side change and in
     * ClearViewData.
     */
    protected boolean bfsaEnabled = false;
    /**
     * True while the sell day-trade option is in effect. buildTradeInfo then uses the
     * STOCK_ORDER_NOW_SELL label for a sell, and showFirstSellAlert adds its notice to the
     * confirmation.
     */
    protected boolean estimateShown = false;
    /**
     * True when checkMarginType returns 3. In this mode the W3007 loan text is shown whatever
     * payment type is picked, and a GETSTK reply starts a margin query.
     */
    protected boolean loanMode = false;
    /**
     * Set on each GETSTK reply when the stock's market type is a key of the LST4001 table.
     * doConfirm then sends a W4001 query whose reply fills TV_Data4.
     */
    protected boolean isInLst4001 = false;
    protected boolean currencyVisible = false;
    /**
     * Set in onCreate when the arguments carry "SYDATA" instead of "SODATA". While it is true,
     * SendOrder marks OPTYPE "Y", doConfirm limits the quantity with checkSYVOL, and doData locks
     * the preset side and payment type. It is cleared once an order reply arrives.
     */
    public boolean isSY = false;
    protected boolean currencyToggled = false;
    /**
     * Set when the stock input is touched. It tells the change button to look up the typed code
     * instead of opening the search page.
     */
    protected boolean codeChanged = false;
    /**
     * Code of the chosen recommending securities firm (column 0 of emergingRecommendSecurities).
     * buildTradeInfo sends it as RECOM when SECOPTION is on for the after-hours branch.
     */
    protected String pendingText = "";
    /**
     * Starts true. validateOrder sets it false through updatePriceValid when the price is not on a
     * tick step, and doConfirm then shows the tick alert once, after the order has been
     * dispatched, and sets it true again.
     */
    protected boolean priceAlertShown = true;
    protected boolean firstEtfLimitFlag = false;
    protected boolean dayTradeFlag = false;
    /**
     * Chooses the STOCK_ORDER_NOW_BUY label over the plain buy label for cash buys when
     * FirstBuyFlag is on. It is true at start and not changed in this class.
     */
    protected boolean nowBuyFlag = true;
    protected int selectedIndex = -1;
    /**
     * Seek bar "max" action: sets the limit-up flag price (tag "#9"), moves the bar to its
     * maximum, then runs the ETF check.
     */
    private View.OnClickListener price_orderUP = new View.OnClickListener() {
        public void onClick(View v) {
            SoTradeV2.this.limitUp();
            SoTradeV2.this.priceSeekBar.setSeerBartoMAX();
            SoTradeV2.this.checkETFItem(true);
        }
    };
    /**
     * Seek bar "min" action: sets the limit-down flag price (tag "#1") and moves the bar to its
     * minimum.
     */
    private View.OnClickListener price_orderDN = new View.OnClickListener() {
        public void onClick(View v) {
            SoTradeV2.this.limitDown();
            SoTradeV2.this.priceSeekBar.setSeerBartoMIN();
            SoTradeV2.this.checkETFItem(false);
        }
    };
    /**
     * Links the price seek bar with ET_Price. A drag writes the price into the field and tags it
     * "M1", a plain numeric price. Releasing the bar sets the bar again from the field text, so
     * the bar ends where the text says.
     */
    protected SeekBar.OnSeekBarChangeListener priceSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            SoTradeV2.this.priceSeekBar.SetPrice_to_Progress(SoTradeV2.this.priceInput.getText().toString());
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags write back. Progress changes made in code, such as
            // SetPrice_to_Progress, would otherwise overwrite the field and start a loop.
            if (fromUser) {
                SoTradeV2.this.priceSeekBar.SetProgress_to_Price((EditText) SoTradeV2.this.orderView.findViewById(R.id.ET_Price));
                SoTradeV2.this.orderView.findViewById(R.id.ET_Price).setTag("M1");
            }
        }
    };
    /**
     * Runs view updates for network callbacks and other flows, each selected by msg.what. Codes in
     * use: 0 best five, 1 refresh loan text, 2 full refresh after a stock loads, 3 confirm dialog,
     * 4 margin HTML, 5 order result with a query shortcut, 6 clear form, 7 search page, 8
     * day-trade loan text, 10 W4001 text, 12 margin query, 13 stock alert, 14 warning, 15
     * check-code error, 16 HTML result, 17 W1000 data, 18 trade info, 99 tick rows.
     */
    @SuppressLint("HandlerLeak")
    protected Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive after the view is destroyed are dropped, because every branch
            // touches views.
            if (!SoTradeV2.this.viewDestroyed) {
                // Code 2 follows an accepted GETSTK reply. doData runs after UpdateItemData, so
                // preset price and quantity overwrite the defaults that UpdateItemData has just
                // written from the quote.
                if (msg.what == 2) {
                    SoTradeV2.this.setSellDayTradeCheckVisible(false);
                    SoTradeV2.this.setStockLoading(false);
                    SoTradeV2.this.updateTickRows(SoTradeV2.this.stockItem.tick);
                    SoTradeV2.this.UpdateItemData();
                    // spareFlag0 marks preset data as pending. It is cleared before doData so the
                    // preset is applied only once, even if another code-2 message follows.
                    if (SoTradeV2.this.spareFlag0) {
                        SoTradeV2.this.spareFlag0 = false;
                        SoTradeV2.this.doData();
                    }
                    SoTradeV2.this.updateDayTradeMsg();
                    SoTradeV2.this.setWarrantTrade();
                    SoTradeV2.this.orderPush();
                    if (SoTradeV2.this.dayTradeShown) {
                        SoTradeV2.this.setDayTradeMessage(true, "");
                    }
                    // Queued, not called directly, so the stock alert dialog opens after this
                    // refresh has finished.
                    SoTradeV2.this.messageHandler.sendEmptyMessage(13);
                    // spareText2 holds a price saved by onSaveInstanceState and read back in
                    // onCreate. It is applied after the quote so the restored entry wins over the
                    // quote defaults.
                    if (!TextUtils.isEmpty(SoTradeV2.this.spareText2)) {
                        SoTradeV2.this.applyPendingPrice();
                    }
                    SoTradeV2.this.onPageRefresh();
                } else if (msg.what == 0) {
                    SoTradeV2.this.setupBestFiveView();
                } else if (msg.what == 99) {
                    // Code 99 comes from updateTickRows and carries the rows to apply on this
                    // handler's thread.
                    SoTradeV2.this.updateTickData((ArrayList) msg.obj);
                } else if (msg.what == 1) {
                    SoTradeV2.this.changeLoanData();
                } else if (msg.what == 4) {
                    SoTradeV2.this.queryLoanData();
                } else if (msg.what == 3) {
                    SoTradeV2.this.CheckDLG((AccountsObject) msg.obj);
                } else if (msg.what == 5) {
                    SoTradeV2.this.JumpOrder((String) msg.obj);
                } else if (msg.what == SHOW_HTML_DIALOG) {
                    AccountDetailHelper.showHtmlDialog(SoTradeV2.this.functionHost, (String) msg.obj);
                } else if (msg.what == 6) {
                    SoTradeV2.this.ClearViewData();
                    SoTradeV2.this.clearflag();
                    SoTradeV2.this.changeRequested = false;
                } else if (msg.what == 7) {
                    ((IFunction) SoTradeV2.this.activity).openSearchPage(new CommonSearchInterface() {
                        public void onStkItem(STKItem stkItem, int currentPage) {
                            if (SoTradeV2.this.orderSetupEnabled && SoTradeV2.this.orderBox.getSwitchStatu() && !SoTradeV2.this.spareFlag0) {
                                SoTradeV2.this.onAfterSend();
                            }
                            SoTradeV2.this.getStkData(stkItem.code);
                        }

                        public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail spPdasn2sid2Detail, int currentPage) {
                            return false;
                        }
                    }, (String) msg.obj, 1);
                } else if (msg.what == 10) {
                    SoTradeV2.this.showWarningText();
                } else if (msg.what == 12) {
                    SoTradeV2.this.Query3007("0");
                } else if (msg.what == 13) {
                    SoTradeV2.this.ShowStockAlert();
                } else if (msg.what == 8) {
                    SoTradeV2.this.changeLoanData(true);
                } else if (msg.what == SHOW_STOCKWARNING) {
                    SoTradeV2.this.ShowStockWarningMessage();
                } else if (msg.what == SHOW_CHECKCODE_ERROR) {
                    TPUtil.ShowCheckCodeErrorDialog(SoTradeV2.this.activity);
                } else if (msg.what == 18) {
                    // Code 18 passes a TradeInfo and the current confirmation header to
                    // onTradeInfoResult, which does nothing in this class.
                    TradeInfo info = (TradeInfo) msg.obj;
                    View view = SoTradeV2.this.getHeaderView();
                    SoTradeV2.this.onTradeInfoResult(info, view);
                } else if (msg.what == DO_W1000) {
                    SoTradeV2.this.onDataReceived(msg.obj);
                }
            }
        }
    };
    protected boolean marginQueryPending = false;
    /**
     * Buy and sell selection. Every change first clears the SFBA, BFSA and SSR flags, dims both
     * labels and then styles only the picked side. A checkedId of -1 comes from clearCheck
     * (SetupDefBS("0") or resetDefaultBS) and restores the neutral look.
     */
    protected RadioGroup.OnCheckedChangeListener buySellCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (SoTradeV2.this.stockInput != null) {
                SoTradeV2.this.stockInput.clearFocus();
            }
            SoTradeV2.this.buyChecked = false;
            SoTradeV2.this.bfsaEnabled = false;
            SoTradeV2.this.dayTradeFlag = false;
            ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_sell)).setTextColor(-6050126);
            ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_buy)).setTextColor(-6050126);
            if (checkedId == R.id.s_rb_buy) {
                // The background and seek bar colors follow the button's real checked state, so a
                // callback for a button that is not actually checked gets the neutral style.
                if (((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_buy)).isChecked()) {
                    SoTradeV2.this.orderView.setBackgroundColor(SoTradeV2.this.activity.getResources().getColor(backgroundBuyColor));
                    if (SoTradeV2.this.priceSeekBar != null) {
                        SoTradeV2.this.priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                    }
                    ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                    ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_buy)).setTextColor(Color.WHITE);
                } else {
                    if (SoTradeV2.this.priceSeekBar != null) {
                        SoTradeV2.this.priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                    }
                    SoTradeV2.this.orderView.setBackgroundColor(SoTradeV2.this.activity.getResources().getColor(backgroundNoneColor));
                    ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_buy)).setTextColor(-6050126);
                }
                SoTradeV2.this.displayOrHideSellDayTradeCheckBox();
                SoTradeV2.this.setSellDayTradeCheckVisible(false);
                SoTradeV2.this.onTradeReset();
            } else if (checkedId == R.id.s_rb_sell) {
                if (((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_sell)).isChecked()) {
                    SoTradeV2.this.orderView.setBackgroundColor(SoTradeV2.this.activity.getResources().getColor(backgroundSellColor));
                    if (SoTradeV2.this.priceSeekBar != null) {
                        SoTradeV2.this.priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                    }
                    ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                    ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_sell)).setTextColor(Color.WHITE);
                } else {
                    if (SoTradeV2.this.priceSeekBar != null) {
                        SoTradeV2.this.priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                    }
                    SoTradeV2.this.orderView.setBackgroundColor(SoTradeV2.this.activity.getResources().getColor(backgroundNoneColor));
                    ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_sell)).setTextColor(-6050126);
                }
                SoTradeV2.this.displayOrHideSellDayTradeCheckBox();
                SoTradeV2.this.setStockLoading(false);
                SoTradeV2.this.onTradeReset();
            } else if (checkedId == -1) {
                if (SoTradeV2.this.priceSeekBar != null) {
                    SoTradeV2.this.priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                }
                ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_buy)).setChecked(false);
                ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_sell)).setChecked(false);
                SoTradeV2.this.orderView.setBackgroundColor(SoTradeV2.this.activity.getResources().getColor(backgroundNoneColor));
                SoTradeV2.this.setSellDayTradeCheckVisible(false);
                SoTradeV2.this.setStockLoading(false);
                SoTradeV2.this.onFirstSellChanged(false);
            }
            // Run after every change, including the cleared case, so warnings and the estimate
            // always match the new side.
            SoTradeV2.this.checkDayTradeWarning();
            SoTradeV2.this.setEstimate();
        }
    };
    /**
     * Payment type: cash (RB_PayAll), margin loan (RB_PayLoan) or short ticket (RB_PayTicket).
     * Loan and ticket go through doLoanAction; cash may still need loan text for the stock when
     * loan mode or Type3007 2 applies; anything else hides the loan text and the day-trade text.
     */
    protected RadioGroup.OnCheckedChangeListener payTypeCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (SoTradeV2.this.stockInput != null) {
                SoTradeV2.this.stockInput.clearFocus();
            }
            if (checkedId == R.id.RB_PayAll) {
                // The loan text stays when Type3007 is 2 or loan mode is on, because it then
                // describes the stock and not the payment type.
                if (!(SoTradeV2.this.tpParameters.getType3007() == 2 || SoTradeV2.this.loanMode)) {
                    SoTradeV2.this.setLoanInfoText(null);
                }
                // In loan mode with no data yet, one margin query ("0") is started, but only for
                // an account that may trade on credit and when Trade3007 is 1. The loan text is
                // cleared for any other account.
                if (SoTradeV2.this.loanData == null && SoTradeV2.this.loanMode) {
                    if (UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan()) {
                        if (SoTradeV2.this.tpParameters.getTrade3007() == 1 && !SoTradeV2.this.loanDataReady) {
                            SoTradeV2.this.Query3007("0");
                        }
                    } else {
                        SoTradeV2.this.setLoanInfoText(null);
                    }
                }
                if (SoTradeV2.this.dayTradeShown) {
                    SoTradeV2.this.setDayTradeMessage(true, "");
                }
                // When show_stock_msg is true, the cached loanData is shown again through handler
                // code 1; changeLoanData returns at once if loanData is still null.
                if (SoTradeV2.this.show_stock_msg()) {
                    SoTradeV2.this.messageHandler.sendEmptyMessage(1);
                }
            } else if (checkedId == R.id.RB_PayLoan || checkedId == R.id.RB_PayTicket) {
                SoTradeV2.this.doLoanAction();
            } else {
                SoTradeV2.this.setLoanInfoText(null);
                if (SoTradeV2.this.dayTradeTextView != null) {
                    SoTradeV2.this.dayTradeTextView.setVisibility(View.GONE);
                }
            }
            SoTradeV2.this.displayOrHideSellDayTradeCheckBox();
            SoTradeV2.this.onTradeReset();
            SoTradeV2.this.checkDayTradeWarning();
            SoTradeV2.this.setEstimate();
        }
    };
    protected TextView commentView;

    /**
     * Returns true when the phone clock, shifted by the server time margin, lies strictly between
     * two "HHmm" times of today. The current date comes from the 14-digit yyyyMMddHHmmss string,
     * and seconds are set to zero on all three calendars. Example: "0900" to "1330" at 10:15 gives
     * true; at 09:00 exactly the strict after() gives false.
     */
    private boolean checkTime(String startTime, String endTime) {
        String ntpTime = TPUtil.getPhoneDateTime(NetworkManager.getInstance()
                .getDataTimeMargin()); // yyyymmddhhmmss
        Calendar systemCal = Calendar.getInstance();
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        String year = null;
        String month = null;
        String day = null;
        String hour;
        String minute;

        // Only a 14-character timestamp fills year, month and day, and the start and end calendars
        // below reuse these values.
        if (ntpTime.length() == 14) {
            year = ntpTime.substring(0, 4);
            month = ntpTime.substring(4, 6);
            day = ntpTime.substring(6, 8);
            hour = ntpTime.substring(8, 10);
            minute = ntpTime.substring(10, 12);

            systemCal.set(Calendar.YEAR, Integer.parseInt(year));
            systemCal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            systemCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            systemCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            systemCal.set(Calendar.MINUTE, Integer.parseInt(minute));
            systemCal.set(Calendar.MILLISECOND, 0);
            systemCal.set(Calendar.SECOND, 0);
        }

        if (startTime.length() == 4) {
            hour = startTime.substring(0, 2);
            minute = startTime.substring(2, 4);

            startCal.set(Calendar.YEAR, Integer.parseInt(year));
            startCal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            startCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            startCal.set(Calendar.MINUTE, Integer.parseInt(minute));
            startCal.set(Calendar.SECOND, 0);
            startCal.set(Calendar.MILLISECOND, 0);
        }

        if (endTime.length() == 4) {
            hour = endTime.substring(0, 2);
            minute = endTime.substring(2, 4);

            endCal.set(Calendar.YEAR, Integer.parseInt(year));
            endCal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            endCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            endCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            endCal.set(Calendar.MINUTE, Integer.parseInt(minute));
            endCal.set(Calendar.SECOND, 0);
            endCal.set(Calendar.MILLISECOND, 0);
        }

        if (systemCal.after(startCal) && systemCal.before(endCal))
            return true;

        return false;
    }


    protected void showLoanStyle() {
        TextView tv_loan = (TextView) orderView.findViewById(R.id.TV_Loan);

        // The loop starts at index 1, so whatever comes before the first "@@" is ignored.
        final String[] styleString = (loanData.get("loanStyle")).split("@@");

        final String orignalString = loanData.get("loanString");
        SpannableStringBuilder ssb = new SpannableStringBuilder(orignalString);
        String fontColor = null;
        String bgColor = null;
        boolean isBold = false;
        boolean isItalic = false;

        // Each style entry starts with a code: C = font color, B = background color, S = style flags, D = text to apply to
        for (int i = 1; i < styleString.length; i++) {
            if (styleString[i].length() > 0) {
                String newString = "";
                char style_code;
                if (styleString[i].length() > 1) {
                    newString = styleString[i].substring(1, styleString[i].length());
                }
                style_code = styleString[i].charAt(0);
                if (style_code == 'C') {
                    // A color keeps only its first six characters, read as RRGGBB hex after "#" in
                    // Color.parseColor.
                    if (newString.length() > 6)
                        fontColor = newString.substring(0, 6);
                    else
                        fontColor = newString;

                } else if (style_code == 'B') {
                    if (newString.length() > 6)
                        bgColor = newString.substring(0, 6);
                    else
                        bgColor = newString;
                } else if (style_code == 'S') {
                    isBold = newString.contains("B");
                    isItalic = newString.contains("I");
                    // "N" cancels bold and italic even when "B" or "I" are in the same entry.
                    if (newString.contains("N")) {
                        isBold = false;
                        isItalic = false;
                    }
                } else if (style_code == 'D') {
                    // The D text must occur in loanString. indexOf gives -1 for missing text, and
                    // setSpan rejects that start.
                    if (!TextUtils.isEmpty(fontColor))
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#" + fontColor)), orignalString.indexOf(newString), (orignalString.indexOf(newString) + String.valueOf(newString).length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (!TextUtils.isEmpty(bgColor))
                        ssb.setSpan(new BackgroundColorSpan(Color.parseColor("#" + bgColor)), orignalString.indexOf(newString), (orignalString.indexOf(newString) + String.valueOf(newString).length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    StyleSpan type = null;
                    if (isBold && isItalic)
                        type = new StyleSpan(Typeface.BOLD_ITALIC);
                    else if (isBold)
                        type = new StyleSpan(Typeface.BOLD);
                    else if (isItalic)
                        type = new StyleSpan(Typeface.ITALIC);
                    if (type != null)
                        ssb.setSpan(type, orignalString.indexOf(newString), (orignalString.indexOf(newString) + String.valueOf(newString).length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        tv_loan.setText(ssb);
        // The listener is removed here; setupLoanInfoTextOnClickListener adds one again when HTML
        // detail exists.
        tv_loan.setOnClickListener(null);

        tv_loan.setVisibility(View.VISIBLE);
        tv_loan.requestLayout();
    }

    /**
     * Shows or hides the after-order hint and its separator line in a confirmation header;
     * doConfirm calls it for odd-lot orders depending on the time of day.
     */
    protected void setAfterOrderHint(View view, boolean needSet) {
        if (needSet) {
            view.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.after_order_time)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.after_order_time)).setText(ACCInfo.getMessage("AFTER_ORDER_ALERT"));
        } else {
            view.findViewById(R.id.line2).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.after_order_time)).setVisibility(View.GONE);
        }
    }

    /**
     * Session selection: normal (RB_Normal), odd lot (RB_Share) or fixed-price after-hours
     * (RB_After). It resets the quantity default, unit labels, allowed payment types and price
     * mode. Branches with allowAfterHours set handle only quantity and labels, and turn off the
     * price spinner.
     */
    protected RadioGroup.OnCheckedChangeListener tradeTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (stockInput != null) {
                stockInput.clearFocus();
            }

            // With no stock loaded only the price step buttons are re-enabled, since the rest
            // needs the stock's unit and prices.
            if (stockItem == null) {
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                return;
            }

            if (allowAfterHours) {
                if (checkedId == R.id.RB_Share) {
                    if (orderSetupEnabled) {
                        // An odd-lot default quantity must stay below one lot. With unit "1000", a
                        // default of "1500" becomes "999" and "200" stays "200"; an empty default
                        // leaves the field blank. parseInt throws on a non-numeric default.
                        if (orderBox.getStockZeroDefaultVol().length() == 0) {
                            quantityInput.setText("");
                        } else {
                            int qty = Integer.parseInt(orderBox.getStockZeroDefaultVol());
                            if (qty < Integer.parseInt(stockItem.unit))
                                quantityInput.setText(orderBox.getStockZeroDefaultVol());
                            else {
                                if (qty >= Integer.parseInt(stockItem.unit)) {
                                    quantityInput.setText(String.valueOf((Integer.parseInt(stockItem.unit) - 1)));
                                }
                            }
                        }
                    } else {
                        quantityInput.setText("1");
                    }
                    // Odd lots are counted in shares, so the comment shows the maximum, unit minus
                    // one, e.g. 999 for a 1000-share lot.
                    unitLabel.setText("單位:股");
                    String comment = "上限" + (Integer.parseInt(stockItem.unit) - 1);
                    commentView.setText(comment);
                } else {
                    if (orderSetupEnabled)
                        quantityInput.setText(orderBox.getStockDefaultVol());
                    else
                        quantityInput.setText("1");

                    if (stockItem != null) {
                        // Type "GD" shows the unit with its own measure word and not as a share
                        // count.
                        if (stockItem.type.toUpperCase().equals("GD")) {
                            unitLabel.setText("1單位");
                            String comment = stockItem.unit + "台錢";
                            commentView.setText(comment);
                        } else {
                            unitLabel.setText("1單位");
                            String comment = stockItem.unit + "股";
                            commentView.setText(comment);
                        }
                    }
                }

                if (priceSpinner != null)
                    priceSpinner.setEnabled(false);
            } else {
                // With stock matching, the price spinner goes back to its first item, and odd-lot
                // and after-hours sessions disable the second price type.
                // setPriceType2Enabled(true) disables that button.
                if (accInfo.isOpenStockMatching()) {
                    priceSpinner.setSelection(0);
                    if (checkedId == R.id.RB_Share || checkedId == R.id.RB_After)
                        setPriceType2Enabled(true);
                }

                // Odd lots have no condition or credit choices: those rows are hidden, the
                // price-type group is dimmed, and the payment type is forced to cash.
                if (checkedId == R.id.RB_Share) {
                    ((LinearLayout) orderView.findViewById(R.id.so_layout_trade)).setVisibility(View.GONE);
                    ((LinearLayout) orderView.findViewById(R.id.layout_condition)).setVisibility(
                            View.GONE);
                    ((TextView) orderView.findViewById(R.id.TV_Loan))
                            .setVisibility(View.GONE);

                    ((RadioGroup) orderView.findViewById(R.id.SO_SRG_PRICE_TYPE)).getBackground()
                            .setAlpha(50);

                    ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setTextColor(
                            Color.parseColor("#1AFFFFFF"));

                    updateInfoIcon(false);

                    orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                    orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);


                    if (orderSetupEnabled && stockItem != null) {
                        if (orderBox.getStockZeroDefaultVol().length() == 0) {
                            quantityInput.setText("");
                        } else {
                            int qty = Integer.parseInt(orderBox.getStockZeroDefaultVol());
                            if (qty < Integer.parseInt(stockItem.unit))
                                quantityInput.setText(orderBox.getStockZeroDefaultVol());
                            else {
                                if (qty >= Integer.parseInt(stockItem.unit)) {
                                    quantityInput.setText(String.valueOf((Integer.parseInt(stockItem.unit) - 1)));
                                }
                            }
                        }
                    } else {
                        quantityInput.setText("1");
                    }
                    unitLabel.setText("單位:股");
                    String comment = "上限" + (Integer.parseInt(stockItem.unit) - 1);
                    commentView.setText(comment);
                } else {
                    ((LinearLayout) orderView.findViewById(R.id.so_layout_trade)).setVisibility(View.VISIBLE);
                    ((LinearLayout) orderView.findViewById(R.id.layout_condition)).setVisibility(
                            View.VISIBLE);
                    ((RadioGroup) orderView.findViewById(R.id.SO_SRG_PRICE_TYPE)).getBackground()
                            .setAlpha(255);

                    ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setTextColor(
                            getResources().getColorStateList(R.color.segment_radio_text));

                    updateInfoIcon(true);

                    orderView.findViewById(R.id.RB_PayLoan).setEnabled(true);
                    orderView.findViewById(R.id.RB_PayTicket).setEnabled(true);

                    if (orderSetupEnabled)
                        quantityInput.setText(orderBox.getStockDefaultVol());
                    else
                        quantityInput.setText("1");

                    if (stockItem != null) {
                        if (stockItem.type.toUpperCase().equals("GD")) {
                            unitLabel.setText("1單位");
                            String comment = stockItem.unit + "台錢";
                            commentView.setText(comment);
                        } else {
                            unitLabel.setText("1單位");
                            String comment = stockItem.unit + "股";
                            commentView.setText(comment);
                        }
                    }
                }

                // After-hours uses the fixed-price label with tag "#3"; the field, seek bar and
                // step buttons are locked so no other price can be entered.
                if (checkedId == R.id.RB_After) {
                    priceInput.setText("定價");
                    priceInput.setTextColor(Color.WHITE);
                    priceInput.setTag("#3");
                    priceInput.setEnabled(false);
                    if (priceSeekBar != null) {
                        priceSeekBar.SetProgressCenter();
                        priceSeekBar.setEnable(false);
                    }
                    onLoanVisibilityChanged(true);

                    ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
                    ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
                } else {
                    ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                    ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                    // Leaving fixed price brings back a default price: from the order setup rule
                    // when it is enabled, else the last deal price.
                    if (orderSetupEnabled) {
                        if (stockItem != null) {
                            String defaultPrice = tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell,
                                    stockItem.yClose, orderBox);
                            priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, defaultPrice));
                        } else {
                            priceInput.setText("");
                        }
                    } else {
                        priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType,
                                stockItem.deal));
                    }
                    if (priceSeekBar != null) {
                        priceSeekBar.setEnable(true);
                    }
                    priceInput.setTextColor(Color.WHITE);
                    priceInput.setTag("M1");
                    priceInput.setEnabled(true);
                    onLoanVisibilityChanged(false);
                }
                // Preset day-trade orders (isSY) may not change the payment type, so all three
                // payment buttons are disabled after the session change.
                if (isSY) {
                    orderView.findViewById(R.id.RB_PayAll).setEnabled(false);
                    orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);

                }


                // Market type "06" in the normal session allows no credit and no after-hours
                // session, so those buttons are disabled.
                if ((checkedId == R.id.RB_Normal) && (stockItem.marketType.equals("06"))) {
                    orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                    orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    orderView.findViewById(R.id.RB_After).setEnabled(false);

                }

                // These steps run on every session change in this branch, so the day-trade option
                // and warnings follow the new session.
                displayOrHideSellDayTradeCheckBox();
                onTradeReset();

                checkDayTradeWarning();

                if (accInfo.isOpenStockMatching())
                    onTradeTypeChanged(checkedId);
            }
        }

    };

    /**
     * Lets the user pick a recommending firm from the stock's list. The dialog lists column 1
     * (names); the pick stores column 0 in pendingText and shows the name in TV_Sec.
     */
    protected View.OnClickListener secSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stockItem.emergingRecommendSecurities != null) {
                final String[] recommend_se_menu = getSeMmenu(1);

                new AlertDialog.Builder(activity)
                        .setTitle(ACCInfo.getMessage("MSG_SEC"))
                        .setItems(recommend_se_menu, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                TextView secTV = (TextView) orderView.findViewById(R.id.TV_Sec);

                                pendingText = stockItem.emergingRecommendSecurities[which][0];

                                if (secTV != null)
                                    secTV.setText(stockItem.emergingRecommendSecurities[which][1]);
                            }
                        }).show();
            }
        }
    };

    /**
     * Shows a server-supplied confirm dialog. Example: "Go on?:Yes,K1;No,K2" gives the text "Go
     * on?", buttons "Yes" and "No", and confirmFuncKey "K1". Yes sends the account's link command
     * for that key, if it has one, and removes the push observer. No resets the flags. A DLG
     * string of any other shape throws ArrayIndexOutOfBoundsException.
     */
    protected void CheckDLG(final AccountsObject account) {
        if (confirmMessages != null) {
            String[] strTempMessages = confirmMessages[0].split(":");
            String strCheckMsg = strTempMessages[0];
            String[] strFuncMsg = strTempMessages[1].split(";");

            String[] strMsg0 = strFuncMsg[0].split(",");
            String strMsg0_str = strMsg0[0];
            confirmFuncKey = strMsg0[1];

            String[] strMsg1 = strFuncMsg[1].split(",");
            String strMsg1_str = strMsg1[0];
            String strMsg1_func = strMsg1[1];

            new AlertDialog.Builder(activity).setTitle("確認訊息")
                    .setMessage(strCheckMsg)
                    .setPositiveButton(strMsg0_str, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (account.hasFuncCommand(confirmFuncKey)) {
                                showProgressDialog("委託單送出處理中...");
                                unsetValue = PublishTelegram.getInstance().send(
                                        "p", "TP_SERVER",
                                        accInfo.getTPProdID(),
                                        account.getLink_Func().get(confirmFuncKey),
                                        SoTradeV2.this);
                                NetworkManager.getInstance().removeObserver(telegramObserver);
                            }
                        }
                    })
                    .setNegativeButton(strMsg1_str, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearflag();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * True when the first-ETF rule is on (from the setup or the account) and the stock is market
     * "01" or "02" with an upper limit starting with "9999" or "9995" and a lower limit of "0.01".
     * Callers use it to add limit warnings to the confirmation and to the limit-price buttons.
     */
    protected boolean CheckFirstETF() {
        if (setup.isFirstETF() || accInfo.isFirst_ETF_limit) {
            if (stockItem != null &&
                    (stockItem.upPrice.startsWith("9999") || stockItem.upPrice.startsWith("9995"))
                    && stockItem.downPrice.equals("0.01") &&
                    (stockItem.marketType.equals("01") || stockItem.marketType.equals("02"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves a price one tick up (boundaryMode 1) or down (boundaryMode 2), using the tick size
     * that TickInfoUtil gives for that price. An off-grid price first snaps to the lower grid
     * step. With tick 0.05, 10.12 goes up to 10.15 and down to 10.10, and 10.10 goes to 10.15 or
     * 10.05. Prices at the top or bottom of the tick table are kept. Any other mode, or no tick
     * info, returns the input unchanged.
     */
    private String calculatorPirce(String input, boolean dec) {
        TickInfoUtil tickInfoUtil = TickInfoUtil.getInstance();
        TickInfo currentTick = tickInfoUtil.getCurrentTick(stockItem.code, stockItem.marketType,
                stockItem.marketType + stockItem.type, input, dec);

        if (currentTick == null) {
            return input;
        }

        String value = input;
        BigDecimal mInput = new BigDecimal(value);
        BigDecimal mTick = new BigDecimal(currentTick.tick);


        // The remainder is kept because the off-grid case subtracts it to reach the lower grid
        // step.
        BigDecimal remainder = mInput.remainder(mTick);
        String result = remainder.stripTrailingZeros().toString();

        // true when the input is already a whole multiple of the tick size
        boolean isMultiple = result.matches("^[0]+(\\.[0]+)?$");

        // Up: an on-grid price gets one tick; an off-grid price rounds down first and then gets
        // one tick, which lands on the next grid step above.
        if (boundaryMode == 1) {
            if (currentTick.isMaxBoundaryValue(input)) {
                return value;
            }

            BigDecimal base = mInput;
            if (!isMultiple)
                base = mInput.subtract(remainder);

            BigDecimal add = base.add(mTick);
            value = add.toPlainString();
        } else if (boundaryMode == 2) {
            if (currentTick.isMinBoundaryValue(input)) {
                return value;
            }
            if (!isMultiple) {
                value = mInput.subtract(remainder).toPlainString();
            } else {
                BigDecimal subtract = mInput.subtract(mTick);
                value = subtract.toPlainString();
            }
        }

        return value;
    }

    /**
     * True when the selected account's stock day-trade flag is "2" or "3". It also reloads the
     * userInfo field from userGroup as a side effect.
     */
    protected boolean ACCCanFistSell() {
        boolean ret = false;
        userInfo = userGroup.getMapUserInfo();
        String flag = userInfo.getSelectSCUserDetailInfo().getSTKDayTradeFlag();
        if (flag.equals("2") || flag.equals("3"))
            ret = true;

        return ret;
    }

	/**
	 * Shows the recommending-firm row when SECOPTION is on. The default pick is the first entry
	 * when the ORDER_EM_SEC message is empty, otherwise the first entry whose name contains that
	 * message. If none matches, the shown name stays empty and pendingText keeps its old value.
	 */
	protected void CheckSecOption() {
		String oneText = "";

		LinearLayout Layout_SEC = (LinearLayout) orderView
				.findViewById(R.id.Layout_SEC);

		if (accInfo.getSECOPTION()) {
			if (stockItem.emergingRecommendSecurities != null) {

				String isreturn = ACCInfo.getMessage("ORDER_EM_SEC");
				String[] s1 = getSeMmenu(1);
				String[] s2 = getSeMmenu(0);
				if (isreturn.length() == 0) {
					oneText = s1[0];
					pendingText = s2[0];
				} else {
					for (int i = 0; i < s1.length; i++) {
						if (isreturn.length() > 0 && s1[i].contains(isreturn)) {
							oneText = s1[i];
							pendingText = s2[i];
							break;
						}
					}
				}
			}

			// 非預設證券商切換
			if (Layout_SEC != null) {
				Layout_SEC.setVisibility(View.VISIBLE);
				TextView tv_Sec = (TextView) orderView.findViewById(R.id.TV_Sec);
				if (tv_Sec != null)
					tv_Sec.setText(oneText);

				Button but_SelectSec = (Button) orderView
						.findViewById(R.id.But_SelectSEC);
				if (but_SelectSec != null)
					but_SelectSec.setOnClickListener(secSelectListener);
			}

		} else {
			if (Layout_SEC != null) {
				Layout_SEC.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void CheckStockData(String _stockData) {
		if (userInfo == null) {
			showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
		} else if (_stockData.equals("")) {
			showAlert(ACCInfo.getMessage("O_STKID_W"));
		} else {
			this.getStkData(_stockData);
		}
	}

	/**
	 * Resets the form to defaults after an order or a stock change. The push observer is removed
	 * first so late quote pushes cannot write into the cleared fields. The default side is reset
	 * only when the order-setup switch is on and no preset is pending, so a preset side is not
	 * lost.
	 */
	protected void ClearViewData() {
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}

		stockItem = null;
		spareNames = null;
		if (dayTradeImageView != null)
			dayTradeImageView.setVisibility(View.GONE);
		stockInput.setText("");
		stockInput.setTag("");
		stockNameView.setText("");
		unitLabel.setText("");
		commentView.setText("");
		// The price spinner is turned off and the seek bar on until UpdateItemData sets them up
		// for the next stock.
		priceSpinner.setEnabled(false);
		priceSeekBar.setEnable(true);
		((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
				.check(R.id.RB_Normal);
		clearPrice();
		onAccountChanged();
		// 預設盤別
		resetDefaultKind();
		// 預設買賣別
		if (orderSetupEnabled && orderBox.getSwitchStatu() && !spareFlag0) {
			resetDefaultBS();
			((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
					.check(R.id.RB_Normal);
			((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
					.setEnabled(true);
			((RadioButton) orderView.findViewById(R.id.RB_PayTicket))
					.setEnabled(true);
		}

		resetDefaultVOL();

		setLoanInfoText(null);

		priceSpinner.setSelection(0);

		orderView.findViewById(R.id.tv_curr).setVisibility(View.GONE);
		orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);

		// 清除五檔試搓內容
		resetBestFiveView();
		resetDefaultTick();
		// The first-sell flags go back to false, matching the hidden day-trade option.
		buyChecked = false;
		bfsaEnabled = false;
		setSellDayTradeCheckVisible(false);
		setStockLoading(false);
		spareText = "";
	}

	/** 委託送出前詳列 **/
	protected void ComfirmDialog() {
		// Opens the order confirmation built in headerView. The OK button follows the password
		// path: the order-setup password check when option 14 is on; with TPWD 1, a stored
		// password if the user chose to skip the dialog, else a password dialog; then a CA
		// password dialog when CAPWD is set; else a direct send. Cancel and Back both reset the
		// flags.
		caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity)
				.setView(headerView).setTitle("\u59d4\u8a17\u78ba\u8a8d")
				.setCancelable(false)
				.setPositiveButton(ACCInfo.getMessage("ORDER_OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The focus listener is removed so focus changes while the order
								// is sent cannot start a stock search. callback() attaches it
								// again when the order reply comes.
								stockInput.setOnFocusChangeListener(null);

								if (TradeUtility.getInstance()
										.isFastDoubleClick()) {
									clearflag();
									return;
								}

								// confirming guards against a second send from the same dialog;
								// clearflag resets it on cancel, failure or timeout.
								if (confirming)
									return;
								confirming = true;

								if (orderBox != null
										&& orderBox.isEnable(14)) {
									checkOrderPasswordAndSend();
								} else {
									if (TPParameters.getInstance().getTPWD() == 1) {
										// 不跳對話框
										String basekey = TPUtil.getSQLiteKey(
												"HideTradeDialog", userGroup
														.getMapUserInfo()
														.getID());
										byte[] hided = DB_Utility
												.getPreference(
														activity,
														basekey);
										// A saved "HideTradeDialog" preference means the user
										// chose not to retype the trade password, so the stored
										// "TWPD" value is used.
										if (hided != null) {
											byte[] tp = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo()
													.getID()));
											tradeInfo.setTPpwd(IOUtility.readString(tp));
											SendOrder();

										} else {
											TPPWD_Dialog();
										}
									} else if (TPParameters.getInstance()
											.getCAPWD() != 0) {
										CAPWD_Dialog();
									} else {
										SendOrder();
									}

								}
							}
						})
				.setNegativeButton(
						messageProperties.getProperty("CANCEL", ""),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								clearflag();
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back resets the flags, and returning false leaves the default
						// dismissal in place.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							clearflag();
						}
						return false;
					}
				})
				.create(true, tradeInfo.getBS().trim().equals("B"))
		;

		caDialog.show();
	}

	/**
	 * 首賣提示
	 */
	protected void showFirstSellAlert() {
		// Adds the sell day-trade notice to TV_Data3 of the confirmation when the first-sell
		// option is in effect. In day-trade style the whole text is red. Otherwise a separator of
		// 20 dashes comes first: span 0 to 20 (the dashes) is black, and the rest, from the
		// newline on, is red.
		if (accInfo.getFirstSellFlag() && estimateShown) {
			TextView tv = (TextView) headerView
					.findViewById(R.id.TV_Data3);

			if (tv != null && accInfo.getFirstSellAlertFlag()) {

				tv.setVisibility(View.VISIBLE);
				StringBuilder txt = new StringBuilder();
				if (!setup.isDayTradeStyle()) {
					txt.append("--------------------").append('\n');
				}
				txt.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT")
						.replace("\\n", "\n"));

				SpannableStringBuilder ssb = new SpannableStringBuilder(
						txt.toString());
				if (setup.isDayTradeStyle()) {
					ssb.setSpan(new ForegroundColorSpan(Color.RED), 0,
							txt.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				} else {
					ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(Color.RED), 20,
							txt.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				tv.setText(ssb);
			}
		}
	}

	/**
	 * Shows the condition info icon, or hides it: INVISIBLE keeps its space for market "06", GONE
	 * removes it otherwise. With no stock loaded a hide request leaves it as it is. The icon's tap
	 * shows the text from orcn_message_context.
	 */
	protected void updateInfoIcon(boolean show) {
		ImageView infoIcon = (ImageView) orderView
				.findViewById(R.id.ib_info);
		if (show)
			infoIcon.setVisibility(View.VISIBLE);
		else {
			if (stockItem != null) {
				if (stockItem.marketType.equals("06"))
					infoIcon.setVisibility(View.INVISIBLE);

				else
					infoIcon.setVisibility(View.GONE);
			}
		}

		infoIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = activity.getResources().getString(
						R.string.orcn_message_context);
				showAlert(text);
			}
		});
	}

	protected void JumpOrder(String m) {

		Logger.debug("DOTradeV2::JumpOrder(" + m + ")");

		new AlertDialog.Builder(activity)
				.setMessage(m)
				.setPositiveButton(ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								clearAfterOrder();
							}
						})
				.setNegativeButton("\u67e5\u8a62\u59d4\u8a17",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								AccountsDetail.LISTMODE = 0;
								AccountsDetail.GOFUNCSTR = "@W3005";
								AccountDetailHelper.create(functionHost)
										.forward(100121, "@W3005");
							}

						}).show();
	}

	// 推送
	protected void PushStock(String stockid) {
		PublishTelegram.getInstance().register("P", stockid);
		if (!NetworkManager.getInstance().hasObserver(telegramObserver))
			NetworkManager.getInstance().addObserver(telegramObserver);
	}

	/**
	 * Query 3007
	 * 
	 * @param MobileTag
	 */
	protected void Query3007(String MobileTag) {
		TPQuery3007(MobileTag, "");
	}

	/** 信用交易查詢 融資 融券 信用分戶額度資料 **/

	protected void QueryLoanTicket() {
		userInfo = userGroup.getMapUserInfo();
		if (userInfo != null
				&& userInfo.getSelectSCUserDetailInfo().isAvailableLoan())
			TPQuery3007("2", "");
		else {
			Toast.makeText(activity, "\u6b64\u5e33\u865f\u4e0d\u53ef\u4fe1\u7528\u4ea4\u6613!", Toast.LENGTH_LONG).show();
			((RadioButton) orderView.findViewById(R.id.RB_PayAll))
					.setChecked(true);
		}
	}

	@Override
	protected void updateTickRows(ArrayList<String[]> rows) {
		Message msg = new Message();
		msg.what = 99;
		msg.obj = rows;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void RunSignData() {
		if (customizationRawDataAndSignCA()) {
			return;
		}
		if (userInfo.getSelectSCUserDetailInfo().isNeedCA() || accInfo.isSIGNFLAG()) {
			if (TPParameters.getInstance().getRAWSO() != null) {
				String rawData = buildRawData(0, TPParameters.getInstance()
						.getRAWSO());
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
						tpProdId, userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId,
						userInfo.getID()));

				// One product ID uses MD5 mode 0 and takes the CASN from the device's unique ID
				// instead of the user ID.
				if (tpProdId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);
					tradeInfo.setCASN(CertificateUtility.getCertSerial(
							activity, tpProdId, accInfo.getTPUniqueID()));
				}

				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId,
						userInfo.getID()));
				// When CAZERO is set, a NUL character is added to the raw data before it is
				// signed.
				if (TPParameters.getInstance().getCAZERO() != 0)
					rawData += '\0';
				rawData = TradeHelper.setupRawDataFromString(tradeInfo, rawData);
				FS_DB_Utility.setOldGCCAbyID(activity, tpProdId,
						userInfo.getID());
				try {
					tradeInfo.setSignCA(CertificateUtility.signIn(activity,
							tpProdId, userInfo.getID(), rawData, tpParameters
							.getP7() == 1));
				} catch (Exception e) {
					confirming = false;
				}
			} else {
				RawDataObj obj = new RawDataObj();
				obj.setAccount_type(userInfo.getSelectSCUserDetailInfo().getTYPE());
				obj.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
				obj.setAccount_PW(userInfo.getPWD());
				obj.setORDER_SIGN(userInfo.getSelectSCUserDetailInfo().isNeedCA());
				obj.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
				obj.setAccount_ID(userInfo.getID());
				obj.setMarket(tradeInfo.getMT());
				obj.setStock_action(1);
				obj.setStock_id(tradeInfo.getStockID());
				// Buy maps to code 65, sell to 66.
				obj.setStock_bs(tradeInfo.getBS().equals("B") ? 65 : 66);
				// Trade-type code, in order of priority: SFBA "Y" gives 36, else SSR "Y" gives 37,
				// else type "C" 33, "D" 34, anything else 35.
				obj.setStock_tradetype((tradeInfo.getSFBA().equals("Y")) ? 36
						: (tradeInfo.getSSR().equals("Y")) ? 37
								: (tradeInfo.getType().equals("C")) ? 33
										: (tradeInfo.getType().equals("D")) ? 34
												: 35);

				// Market "0" is the normal session and "1" odd lot; any other value, such as "2",
				// becomes the after-hours constant.
				obj.setStock_market(tradeInfo.getMarket().equals("0") ? "S_MARKET_NORMAL"
						: tradeInfo.getMarket().equals("1") ? "S_MARKET_SHARE"
								// 盤後
								: "S_MARKET_AFTER");
				obj.setTrade_date(PhoneUtility
						.getSystemDate("yyyyMMddHHmmss"));
				obj.setAccount_ip(userInfo.getIP());
				obj.setstock_unit(stockItem.unit + "");
				String tag = orderView.findViewById(R.id.ET_Price).getTag()
						.toString();
				// 價格類別依價格欄位的 tag 決定
				if (tag.equals("M1")) {
					obj.setStock_pricetype(52);
					obj.setStock_pricce(((EditText) orderView
							.findViewById(R.id.ET_Price)).getText().toString()
							.trim());
				} else {
					if (tag.equals("#1")) {
						obj.setStock_pricetype(51);
					}
					if (tag.equals("#3")) {
						obj.setStock_pricetype(53);
					}
					if (tag.equals("#5"))
						obj.setStock_pricetype(50);
					else if (tag.equals("#9"))
						obj.setStock_pricetype(49);
					else if (tag.equals("M"))
						obj.setStock_pricetype(55);
					obj.setStock_pricce("0");
				}

				if (obj.getStock_market().equals("S_MARKET_SHARE")) {
					// Odd-lot orders ("S_MARKET_SHARE") send the entered volume as the share
					// count. Every other session multiplies lots by the stock's unit, so 3 lots
					// with a unit of "1000" becomes 3000 shares, unless OUNIT 0 already stored
					// shares in Vol. Both Integer.parseInt calls throw
					// NumberFormatException on an empty or non-numeric volume or unit.
					obj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
				} else {
					obj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol())
							* (TPParameters.getInstance().getOUNIT() == 0 ? 1 : Integer.parseInt(stockItem.unit)));
				}

				// For one product ID the order sum is always the raw volume. When the preset has
				// exactly nine slots the order channel is also marked "k".
				if (tpProdId.equals("MLS")) {
					obj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
					if (spareNames != null
							&& spareNames.length == 9) {
						com.drateto.securities.object.Properties.getInstance().OutLinkOrderChannel = "k";
					}
				}

				obj.setAccount_ENumber(userInfo.getSelectSCUserDetailInfo().getENumber());
				if (ACCInfo.getInstance().isOpenStockMatching()) {
					obj.setSo_Orcn(tradeInfo.getORCN());
				}
				// The filled object is passed through the static raw_data field, which
				// RawDataExceptions.getRawData reads.
				RawDataExceptions.raw_data = obj;
				String[] rd = RawDataExceptions.getRawData(getContext(),
						tpProdId, "1", CommonUtility.getMargin());
				Base64 enc = new Base64();
				// This product ID sends rd[1] Base64-encoded as the raw data and signs rd[0] with
				// certificates found by the device's unique ID.
				if (tpProdId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);
					tradeInfo.setCertID(CertificateUtility.getCN(activity,
							tpProdId, accInfo.getTPUniqueID()));
					tradeInfo.setCASN(CertificateUtility.getCertSerial(
							activity, tpProdId, accInfo.getTPUniqueID()));
					tradeInfo
							.setRawData(enc.encode(IOUtility.readBytes(rd[1])));
					FS_DB_Utility.setOldGCCAbyID(activity, tpProdId,
							userInfo.getID());
					try {
						tradeInfo.setSignCA(CertificateUtility.signIn(activity,
								tpProdId, userInfo.getID(), rd[0]));
					} catch (Exception e) {
						confirming = false;
					}
				} else {
					tradeInfo.setCertID(CertificateUtility.getCertSerial(
							activity, tpProdId, userInfo.getID()));
					tradeInfo.setCACN(CertificateUtility.getCN(activity,
							tpProdId, userInfo.getID()));
					tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId,
							userInfo.getID()));
					// Other products merge the trade fields into rd[0] through
					// TradeHelper.setupRawData before signing it with P7 mode when P7 is 1.
					rd[0] = TradeHelper.setupRawData(tradeInfo, rd);
					FS_DB_Utility.setOldGCCAbyID(activity, tpProdId,
							userInfo.getID());
					try {
						tradeInfo.setSignCA(CertificateUtility.signIn(activity,
								tpProdId, userInfo.getID(), rd[0],
								tpParameters.getP7() == 1));
					} catch (Exception e) {
						e.printStackTrace();
						confirming = false;
					}
				}
			}
		} else {
			if (TPParameters.getInstance().getRAWSO() != null) {
				String rawData = buildRawData(0, TPParameters.getInstance()
						.getRAWSO());
				tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawData));
			}
		}

	}

	@Override
	protected void onTickRow(String[] row) {
		if (row != null) {
			onAfterSend();
			stockItem = null;
			spareNames = row.clone();
		} else {
			// 以畫面上目前的輸入內容重建
			String[] ss = new String[6];
			ss[0] = stockInput.getText().toString();
			ss[2] = quantityInput.getText().toString();
			ss[1] = quantityInput.getText().toString();
			ss[5] = priceInput.getText().toString();
			if (((RadioButton) orderView.findViewById(R.id.s_rb_buy))
					.isChecked())
				ss[4] = "B";
			else if (((RadioButton) orderView.findViewById(R.id.s_rb_sell))
					.isChecked())
				ss[4] = "S";
			else
				ss[4] = "";

			if (((RadioButton) orderView.findViewById(R.id.RB_PayAll))
					.isChecked())
				ss[3] = "C";
			else if (((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
					.isChecked())
				ss[3] = "D";
			else
				ss[3] = "G";

			onAfterSend();
			spareNames = ss.clone();
		}
		// The preset is marked pending and the push observer removed, so no push writes into the
		// form before the reload.
		spareFlag0 = true;
		if (NetworkManager.getInstance().hasObserver(telegramObserver))
			NetworkManager.getInstance().removeObserver(telegramObserver);
		stockInput.setText(spareNames[DATA_IDCODE]);

		// 買賣
		if (spareNames[DATA_TRANSACTION_TYPE].equals("B")) {
			((RadioButton) orderView.findViewById(R.id.s_rb_buy))
					.setChecked(true);
			SetupDefBS("1");
		} else if (spareNames[DATA_TRANSACTION_TYPE].equals("S")) {
			((RadioButton) orderView.findViewById(R.id.s_rb_sell))
					.setChecked(true);
			SetupDefBS("2");
		} else {
			SetupDefBS("0");
		}
		// 開始查詢
		searchStockEvent();
	}

	// 委託交易
	@Override
	public void SendOrder() {
		showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
		confirmButton.setEnabled(false);// 將確認設為無法按
		if (isSY) {
			tradeInfo.setOPTYPE("Y");
		}

		RunSignData();

		// 無 key 值時，取第一個帳號的 key 值
		if (TextUtils.isEmpty(userInfo.getKEY())) {
			userInfo.setKEY(userGroup.getUser(0).getKEY());
		}
		if (userInfo.getPWD().equals("")) {
			ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
			clearflag();
			stopProgressDialog();
			return;
		}

		SendTPCommand();
	}

	/**
	 * Sends the order telegram only while confirming is true and Vol is non-empty. Vol is cleared
	 * right after the message is built, so a second call in the same flow fails the check. On
	 * failure the alert names the account when the account text does not contain the last mapped
	 * account number; otherwise a second alert text is shown.
	 */
	protected void SendTPCommand() {
		String account = userGroup.getLastMapAccount(0).getAC();
		boolean accountMatched = tradeInfo.getText_Account().contains(account);

		if (confirming && !tradeInfo.getVol().equals("")) {
			String message = TPTelegram.doTradeNew(userInfo, tradeInfo,
					CommonInfo.getSN(), PhoneInfo.imei,
					CommonUtility.getMargin(), "G:" + tpProdId);
			tradeInfo.setVol("");
			unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER",
					accInfo.getTPProdID(), message, this);
		} else {
			if (!accountMatched)
				showAlert("\u4e0b\u55ae\u7a0b\u5e8f\u5931\u6557,\u4e0b\u55ae\u5e33\u865f[" + account + "]");
			else
				showAlert("\u4e0b\u55ae\u7a0b\u5e8f\u5931\u6557,\u8acb\u78ba\u8a8d\u60a8\u7684\u6191\u8b49\u662f\u5426\u6b63\u5e38!!");
			clearflag();
			stopProgressDialog();
		}
	}

    /**
     * Copies extraFields into P0 to P9 by position; entries after index 9 are ignored.
     */
    protected void SetP0_P9(TradeInfo tradeinfo) {
        if (extraFields == null) {
            return;
        }

        for (int i = 0; i < extraFields.length; i++) {
            switch (i) {
            case 0:
                tradeinfo.setP0(extraFields[i]);
                break;
            case 1:
                tradeinfo.setP1(extraFields[i]);
                break;
            case 2:
                tradeinfo.setP2(extraFields[i]);
                break;
            case 3:
                tradeinfo.setP3(extraFields[i]);
                break;
            case 4:
                tradeinfo.setP4(extraFields[i]);
                break;
            case 5:
                tradeinfo.setP5(extraFields[i]);
                break;
            case 6:
                tradeinfo.setP6(extraFields[i]);
                break;
            case 7:
                tradeinfo.setP7(extraFields[i]);
                break;
            case 8:
                tradeinfo.setP8(extraFields[i]);
                break;
            case 9:
                tradeinfo.setP9(extraFields[i]);
                break;
            }
        }
    }

    /**
     * Sets the default side: "1" buy, "2" sell, any other value none. The buy and sell branches
     * fire buySellCheckedListener through the radio group.
     */
    protected void SetupDefBS(String BS) {
        RadioButton rbBuy = (RadioButton) orderView.findViewById(R.id.s_rb_buy);
        RadioButton rbSell = (RadioButton) orderView.findViewById(R.id.s_rb_sell);

        if (BS.equals("1")) {
            rbBuy.setChecked(true);
            rbSell.setChecked(false);
            orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
            priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
        } else if (BS.equals("2")) {
            rbBuy.setChecked(false);
            rbSell.setChecked(true);
            orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
            priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
        } else {//number 0
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
                    .setOnCheckedChangeListener(null);
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();//洗掉checked
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
                    .setOnCheckedChangeListener(buySellCheckedListener);

            orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNoneColor));
            priceSeekBar.setBackGroundDrawable(0, BaseTrade.backgroundNoneColor);
        }

    }

    /**
     * Sets the default quantity and payment type. With order setup on, market "06" keeps its
     * payment type unless allowAfterHours is false, in which case cash is forced. Without order
     * setup the quantity becomes "1" and the payment type is left alone.
     */
    protected void SetupOSSData() {
        if (orderSetupEnabled) {
            resetDefaultVOL();

            STKItem item = this.stockItem;
            if (item == null || item.marketType == null || !item.marketType.equals("06")) {
                resetDefaultKind();
            } else if (!allowAfterHours) {
                ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            }
        } else {
            ((EditText) orderView.findViewById(R.id.ET_VOL)).setText("1");
        }

    }

    @Override
    public void SetupPrePrice() {
        String price = priceInput.getText().toString();
        if (this.stockItem != null) {
            if (price.equals("定價")) {
                price = this.stockItem.deal;
                if (price.equals("0") || this.stockItem.deal.equals("")) {
                    price = this.stockItem.yClose;
                }
            } else if (price.contains("平盤")) {
                price = this.stockItem.yClose;
            } else if (price.contains("漲停")) {
                price = this.stockItem.upPrice;
            } else if (price.contains("跌停")) {
                price = this.stockItem.downPrice;
            } else {
                priceInput.setTag("M1");
            }
        }
        if (!TextUtils.isEmpty(price) && priceSeekBar != null) {
            if (this.stockItem == null || (!price.equals(this.stockItem.yClose) || !price.equals(this.stockItem.downPrice)))
                priceSeekBar.SetPrice_to_Progress(price);
            else
                priceSeekBar.setSeerBarProgress(0);
        }
    }

    @Override
    protected void ShowDayTradeMsg(Boolean IsNormalRate) {
        TextView tvDayTradeMsg;
        UserInfo mUserInfo = userGroup.getMapUserInfo();
        tvDayTradeMsg = (TextView) orderView.findViewById(R.id.StockDayTradeMsg);

        if(tvDayTradeMsg != null) {
            tvDayTradeMsg.setVisibility(View.GONE);
        }

        if (!IsNormalRate) {
            if(tvDayTradeMsg != null) {
                tvDayTradeMsg.setVisibility(View.VISIBLE);
                tvDayTradeMsg.setText(mUserInfo.getSelectSCUserDetailInfo().getStockDT_Msg());
            }
        } else {
            if (this.stockItem != null) {
                long priceFlag = 0;
                if (!TextUtils.isEmpty(this.stockItem.productStatus)) {//股票狀態
                    priceFlag = Long.parseLong(this.stockItem.productStatus);
                }

                if ((priceFlag & 0x80) > 0) {
                    if (tvDayTradeMsg != null && !TextUtils.isEmpty(mUserInfo.getSelectSCUserDetailInfo().getStockDT_Msg())) {
                        tvDayTradeMsg.setVisibility(View.VISIBLE);
                        tvDayTradeMsg.setText(mUserInfo.getSelectSCUserDetailInfo().getStockDT_Msg());
                    }
                }
            }
        }
    }

    /**
     * Sets which session controls are visible. With showEmergingOption, the after-hours and
     * odd-lot buttons show, and the trade and condition rows are hidden only while odd lot is
     * selected. Without it, those buttons and the trade row are hidden and the odd-lot label is
     * reset.
     */
    protected void ShowEmergingStockView(boolean showEmergingOption) {


        LinearLayout tradeLayout = (LinearLayout) orderView.findViewById(R.id.so_layout_trade);
        LinearLayout layoutCondition = (LinearLayout) orderView.findViewById(R.id.layout_condition);
        RadioButton afterButton = (RadioButton) orderView.findViewById(R.id.RB_After);
        RadioButton plOTC = (RadioButton) orderView.findViewById(R.id.RB_Share);

        if (showEmergingOption) {
            if (plOTC.isChecked()) {
                tradeLayout.setVisibility(View.GONE);
                layoutCondition.setVisibility(View.GONE);
                RadioGroup rg = (RadioGroup) orderView.findViewById(R.id.SO_SRG_PRICE_TYPE);
                rg.getBackground().setAlpha(50);
                ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setTextColor(Color.parseColor("#1AFFFFFF"));
            } else {
                tradeLayout.setVisibility(View.VISIBLE);
                layoutCondition.setVisibility(View.VISIBLE);
                RadioGroup rg = (RadioGroup) orderView.findViewById(R.id.SO_SRG_PRICE_TYPE);
                rg.getBackground().setAlpha(255);
                ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setTextColor(getResources().getColorStateList(R.color.segment_radio_text));
            }
            afterButton.setVisibility(View.VISIBLE);
            plOTC.setVisibility(View.VISIBLE);
            plOTC.setText(activity.getString(R.string.part_stock));
        } else {
            tradeLayout.setVisibility(View.GONE);
            afterButton.setVisibility(View.GONE);
            plOTC.setVisibility(View.GONE);
            plOTC.setText("零股");
        }
    }

    /**
     * Shows the stock's alarm text as HTML in a web view with the style sheet from ReadCSS.
     * showAlert is cleared first, so it opens once per set.
     */
    protected void ShowStockAlert() {
        if (showAlert) {
            showAlert = false;
            WebView tvStockAlert = new DratetoWebView(activity);

            String stockStatus = this.stockItem.alarmProductExplain;

            String stock_abnormal_msg = stockStatus;

            tvStockAlert
                    .loadDataWithBaseURL(
                            "about:blank",
                            wrapHtml(ReadCSS(), stock_abnormal_msg),
                            "text/html", "utf-8", null);

            new AlertDialog.Builder(activity)
                    .setTitle("個股狀態提示")
                    .setView(tvStockAlert)
                    .setPositiveButton("確定", null)
                    .show();
        }
    }

    /**
     * Shows the WARN reply from loanInfo as a dialog with an HTML body, only when both title and
     * message are non-empty.
     */
    protected void ShowStockWarningMessage() {
        if (this.loanInfo != null &&
                !TextUtils.isEmpty(this.loanInfo.get("TITLE")) &&
                !TextUtils.isEmpty(this.loanInfo.get("MESSAGE"))) {
            DialogHelper.showAlertDialog(
                    getActivity(),
                    this.loanInfo.get("TITLE"),
                    Html.fromHtml(this.loanInfo.get("MESSAGE")));
        }

    }


    /**
     * Sends a margin query for the current stock. marginQueryPending blocks overlapping queries;
     * it is cleared by the W3007 reply, a server error or a timeout. isDPTstock is "1" only when
     * order setup is on with real-time margin status.
     */
    protected void TPQuery3007(String QueryType, String Order) {
        if (stockItem == null || marginQueryPending) {
            return;
        }

        showProgressDialog("取得融資券資料中...");
        UserInfo mUserInfo = userGroup.getMapUserInfo();
        String telegram = null;
        String isDPTstock = "0";
        if (orderSetupEnabled && orderBox.getRealtimeMarginStatus()) {
            isDPTstock = "1";
        } else if (orderSetupEnabled) {
            orderBox.getRealtimeMarginStatus();
        }

        telegram = TPTelegram.searchLoan(
                mUserInfo.getID(),
                mUserInfo.getPWD(),
                mUserInfo.getSelectSCUserDetailInfo().getBID(),
                mUserInfo.getSelectSCUserDetailInfo().getAC(),
                stockItem.code, mUserInfo.getKEY(),
                QueryType, Order, CommonInfo.getSN(),
                ACCInfo.getInstance().getPhoneIP(),
                PhoneInfo.imei, CommonUtility.getMargin(), tpProdId, isDPTstock);

        unsetValue = PublishTelegram.getInstance().send(
                "p", "TP_SERVER",
                accInfo.getTPProdID(), telegram, this);

        // Set after the send, so a reply path that clears it cannot run before it is set.
        marginQueryPending = true;

    }

    /**
     * Sends W4001 for the trade being confirmed; the reply goes to loanInfo and then to
     * showWarningText through handler code 10.
     */
    protected void TPQueryW4001() {
        if (stockItem == null)
            return;
        String telegram = null;
        UserInfo mUserInfo = userGroup.getMapUserInfo();
        telegram = TPTelegram.getW4001(mUserInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId);

        unsetValue = PublishTelegram.getInstance().send(
                "p", "TP_SERVER",
                accInfo.getTPProdID(), telegram, this);
    }


    /**
     * Sets up the form for the stock just loaded. It sets unit labels, the emerging-market layout
     * (market "06"), the matching icon, the default price and price controls, currency and
     * best-five. It ends by setting the price-type options for stock matching.
     */
    protected void UpdateItemData() {
        if (this.stockItem == null) return;
        refreshStockView();

        if (this.stockItem.type.toUpperCase().equals("GD")) {
            // Type "GD" shows units divided by 10 with integer division, so a unit of "100" gives
            // "10".
            String unit = "1單位=" + Integer.parseInt(this.stockItem.unit)/10  + "台兩";
            unitLabel.setText(unit);

            String comment = "(" + this.stockItem.unit + "台錢)";
            commentView.setText(comment);

        } else {
            unitLabel.setText("1單位");
            String comment = this.stockItem.unit + "股";
            commentView.setText(comment);
        }

        if (this.stockItem.marketType != null && this.stockItem.marketType.equals("06")) {//興櫃
            matchingIcon.setVisibility(View.INVISIBLE);//搓合中icon
            setPriceSeekbar(1);

            // Market "06" with allowAfterHours hides the session options and shows the
            // recommending-firm row; without allowAfterHours credit and after-hours are turned
            // off.
            if (this.allowAfterHours && this.stockItem.marketType.equals("06")) {
                priceSpinner.setEnabled(false);
                priceSpinner.setClickable(false);
                ShowEmergingStockView(false);
                CheckSecOption();
                if(this.stockItem.type.toUpperCase().equals("GD"))
                    orderView.findViewById(R.id.RB_Share).setVisibility(View.GONE);
                else
                    orderView.findViewById(R.id.RB_Share).setVisibility(View.VISIBLE);
            } else {
                ShowEmergingStockView(true);
                orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                orderView.findViewById(R.id.RB_After).setEnabled(false);
                if(this.stockItem.type.toUpperCase().equals("GD"))
                    orderView.findViewById(R.id.RB_Share).setEnabled(false);
            }
        } else {
            setPriceSeekbar(0);

            if (this.allowAfterHours) {
                matchingIcon.setVisibility(View.INVISIBLE);//搓合中icon
            } else {
                // The matching icon shows only when SMFLAG is on, show_stock_msg is false and
                // stock matching is off.
                if (!show_stock_msg() && accInfo.getSMFLAG()) {
                    if (accInfo.isOpenStockMatching()) {
                        matchingIcon.setVisibility(View.INVISIBLE);
                    } else {
                        matchingIcon.setVisibility(View.VISIBLE);//搓合中icon
                    }
                } else {
                    matchingIcon.setVisibility(View.INVISIBLE);//搓合中icon
                }
            }

            ShowEmergingStockView(true);
            orderView.findViewById(R.id.RB_After).setEnabled(true);
            orderView.findViewById(R.id.RB_PayLoan).setEnabled(true);
            orderView.findViewById(R.id.RB_PayTicket).setEnabled(true);
            orderView.findViewById(R.id.RB_Share).setEnabled(true);
        }

        if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
                .getCheckedRadioButtonId() != R.id.RB_After) {

            // Not in the after-hours session: the price is the setup default when option 1 is on,
            // else the deal price, else yClose when the deal is empty or "0", else blank.
            priceInput.setText(FinanceFormat.formatPrice(
                    this.stockItem.marketType,
                    this.stockItem.deal));

            // auto populate order price
            if (orderSetupEnabled && orderBox.isEnable(1)) {
                if (this.stockItem != null) {
                    String priceData = tradeUtility.SetupDefaulePrice(
                            this.stockItem.deal,
                            this.stockItem.buy, this.stockItem.sell,
                            this.stockItem.yClose, orderBox);
                    priceInput.setText(FinanceFormat.formatPrice(
                            this.stockItem.marketType, priceData));
                } else {
                    priceInput.setText("");
                }
            } else {
                String price;
                if (this.stockItem.deal != null
                        && !this.stockItem.deal.equals("")
                        && !this.stockItem.deal.equals("0")) {
                    price = this.stockItem.deal;
                } else if (this.stockItem.yClose != null
                        && !this.stockItem.yClose.equals("")
                        && !this.stockItem.yClose.equals("0")) {
                    price = this.stockItem.yClose;
                } else {
                    price = "";
                }

                priceInput
                        .setText(FinanceFormat
                                .formatPrice(this.stockItem.marketType,
                                        price));
            }

            priceInput.setTag("M1");
            priceInput.setTextColor(Color.WHITE); //set to white
            SetupPrePrice();
            // The watcher is removed before it is added, so repeated loads do not register it more
            // than once.
            priceInput.removeTextChangedListener(priceWatcher);
            priceInput.addTextChangedListener(priceWatcher);

            if (this.stockItem.marketType != null && !this.stockItem.marketType.equals("06")) {//非興櫃
                priceSpinner.setEnabled(true);//價格單位
                priceSpinner.setClickable(true);
            }

        } else {
            priceSeekBar.SetProgressCenter();
            priceInput.setText("定價");
            priceInput.setTextColor(Color.WHITE); //set to white
            priceInput.setTag("#3");
            priceInput.setEnabled(false);

            //disable price spinner
            priceSpinner.setEnabled(false);

            //disable price seekbar
            priceSeekBar.setEnable(false);

        }

        checkCurr();
        setupBestFiveView();

        // With allowAfterHours and the after-hours session, the form is cleared and only the stock
        // code is written back, without a new lookup.
        if (this.allowAfterHours && ((RadioGroup) orderView
                .findViewById(R.id.SO_SRG_TYPE)).getCheckedRadioButtonId() == R.id.RB_After) {
            String code = this.stockItem.code;

            onAfterSend();

            this.stockInput.setText(code);
            this.stockInput.clearFocus();
        }

        onTradeReset();

        if(accInfo.isOpenStockMatching() && priceSpinner != null){
            // With no usable price limit the first price type is selected; otherwise the second
            // type is disabled only for odd-lot and after-hours sessions.
            if(isPriceLimitUnavailable()) {
                priceSpinner.setEnabled(true);
                if (null != orderView && null != orderView.findViewById(R.id.s_rb_price_type1))
                    ((RadioButton) (orderView.findViewById(R.id.s_rb_price_type1))).setChecked(true);

                setPriceType2Enabled(true);
            } else  {
                priceSpinner.setEnabled(true);
                if(((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked() || ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked())
                    setPriceType2Enabled(true);
                else
                    setPriceType2Enabled(false);
            }
        }

    }

    /**
     * Shows the current deal price in the confirmation when the order price is more than 2% away
     * from it. Example: deal 100 and price 97 give |100−97|/100 = 0.03, floored at 2 decimals and
     * times 100 = 3 > 2, so it shows; 98 gives 2 and hides it. Flags #3, #5 and M skip the check;
     * #1 and #9 are converted to the limit prices first. An empty, "--" or "0" deal shows
     * NEED_CHECK_INTRUST_PRICE instead.
     */
    protected void updateDealPriceView(View v, TradeInfo tradeinfo, STKItem item){
        if (TextUtils.isEmpty(item.deal) || item.deal.equals("--") || item.deal.equals("0")) {
            TextView alert = (TextView) v.findViewById(R.id.deal_price);
            alert.setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
            return;
        }
        String tp = tradeinfo.getPrice();
        String od = "";
        if (checkFlag(tp)) {
            if (tp.equals("#3") || tp.equals("#5") || tp.equals("M")) {
                return;
            }
            tp = transferFlagPrice(tp);
        }
        od = item.deal;

        try{
            String mul = MathUtility.div_down(String.valueOf(Math.abs(Float.parseFloat(MathUtility.sub(od, tp)))), od, 2);
            BigDecimal bigMul = MathUtility.mul(new BigDecimal(mul), new BigDecimal("100"), 0, RoundingMode.DOWN);
            float min1 = bigMul.floatValue();
            if (min1 > 2) {
                v.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                v.findViewById(R.id.deal_price).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.deal_price)).setText("現價：" + item.deal);
            } else {
                v.findViewById(R.id.line1).setVisibility(View.GONE);
                v.findViewById(R.id.deal_price).setVisibility(View.GONE);
            }

        } catch (Exception e){
            e.printStackTrace();
            v.findViewById(R.id.line1).setVisibility(View.GONE);
            v.findViewById(R.id.deal_price).setVisibility(View.GONE);
        }


    }

    /**
     * Same percentage as updateDealPriceView, shown as the out-of-range alert text, with values
     * over 99 shown as 99. Example: deal 50 and price 60 give 20, so the alert shows 20. Parse
     * errors hide the alert.
     */
    protected void updateThreePercentAlert(View v, TradeInfo tradeinfo, STKItem item) {
        if (TextUtils.isEmpty(item.deal) || item.deal.equals("--") || item.deal.equals("0")) {
            v.findViewById(R.id.line1).setVisibility(View.VISIBLE);
            v.findViewById(R.id.deal_price).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
        }
        String tp = tradeinfo.getPrice();
        String od = "";

        if (checkFlag(tp)) {
            if (tp.equals("#3") || tp.equals("#5") || tp.equals("M")) {
                return;
            }
            tp = transferFlagPrice(tp);
        }
        od = item.deal;

        try{
            String mul = MathUtility.div_down(String.valueOf(Math.abs(Float.parseFloat(MathUtility.sub(od, tp)))), od, 2);
            BigDecimal bigMul = MathUtility.mul(new BigDecimal(mul), new BigDecimal("100"), 0, RoundingMode.DOWN);
            float min1 = bigMul.floatValue();
            if (min1 > 2) {
                v.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                v.findViewById(R.id.three_percent_alert).setVisibility(View.VISIBLE);
                v.findViewById(R.id.line1).setVisibility(View.VISIBLE);

                if(bigMul.floatValue() > 99)
                    ((TextView) v.findViewById(R.id.three_percent_alert)).setText(accInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", "99"));
                else
                    ((TextView) v.findViewById(R.id.three_percent_alert)).setText(accInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", bigMul.toPlainString()));
            } else {
                v.findViewById(R.id.line1).setVisibility(View.GONE);
                v.findViewById(R.id.three_percent_alert).setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
            v.findViewById(R.id.line1).setVisibility(View.GONE);
            v.findViewById(R.id.three_percent_alert).setVisibility(View.GONE);
        }
    }

    @Override
    public void buttonEventPriceAdd() {
        if (this.stockItem == null) {
            return;
        }
        String p = priceInput.getText().toString();
        if (TextUtils.isEmpty(p)) return;

        if(this.stockItem.upPrice.equals("0")) {
            priceInput.setText("0");
            return;
        }
        if (checkPriceStyle()) {
            boundaryMode = 1;
            priceInput.setText(adjustPriceToLimit(p, true));
            priceInput.setTextColor(Color.WHITE); //set to white
            priceInput.setTag("M1");
            SetupPrePrice();
        }
    }

    @Override
    public void buttonEventPriceDec() {
        if (this.stockItem == null) {
            return;
        }
        String p = priceInput.getText().toString();
        if (TextUtils.isEmpty(p))
            return;

        if(this.stockItem.downPrice.equals("0")) {
            priceInput.setText("0");
            return;
        }
        if (checkPriceStyle()) {
            boundaryMode = 2;
            priceInput.setText(adjustPriceToLimit(p, false));
            priceInput.setTextColor(Color.WHITE); //set to white
            priceInput.setTag("M1");
            SetupPrePrice();
        }
    }

    @Override
    public void buttonEventVolAdd() {
        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        if (quantityInput.getText() == null) {
            return;
        }

        if (quantityInput.getText().toString().trim().equals("")) {
            quantityInput.setText("1");
            return;
        }

        int vol = Integer.parseInt(quantityInput.getText().toString());
        if (vol < 1) {
            quantityInput.setText("1");
        } else {
            vol++;
            quantityInput.setText(String.valueOf(vol));
        }
    }

    @Override
    public void buttonEventVolDec() {
        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        if (quantityInput.getText() == null) {
            return;
        }
        if (quantityInput.getText().toString().trim().equals("")) {
            quantityInput.setText("1");
            return;
        }

        int vol = Integer.parseInt(quantityInput.getText().toString());
        if (vol <= 1) {
            quantityInput.setText("1");
        } else {
            quantityInput.setText(String.valueOf(--vol));
        }

    }

    @Override
    public void callback(TelegramData imtgRecvData) {
        if (imtgRecvData.peterCode == 0 && imtgRecvData.gatewayCode == 0) {
            TPTelegramData TPData = TPParse.parseTelegram(activity, imtgRecvData);
            switch (TPData.funcID) {
                case "W4001":
                    if (!TextUtils.isEmpty(TPData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !TPData.checkCode.equals(accInfo.ServerCHKCODE)) {
                        accInfo.ServerCHKCODE = "";
                        stopProgressDialog();
                        clearflag();
                        messageHandler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
                        return;
                    }
                    loanInfo = (Hashtable) TPData.tp;
                    messageHandler.sendEmptyMessage(10);
                    break;
                // GETSTK is the quote lookup. It is accepted only for market "01", "02" or "06"
                // with a type other than "ZZ".
                case "GETSTK":


                    STKItemArray parser = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(imtgRecvData.content));
                    STKItem stock_tmp = null;
                    if (parser.list != null && !parser.list.isEmpty()) {
                        stock_tmp = parser.list.get(0);
                    }
                    if (stock_tmp != null && stock_tmp.marketType != null && stock_tmp.type != null && !stock_tmp.type.equals("ZZ") && (stock_tmp.marketType.equals("01") || stock_tmp.marketType.equals("02") || stock_tmp.marketType.equals("06"))) {
                        this.stockItem = new STKItem();
                        this.stockItem = parser.list.get(0);
                    }
                    else if (stock_tmp == null || stock_tmp.error == null) {
                        showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                        stopProgressDialog();
                        return;
                    }
                    else if (stock_tmp.error.contains(messageProperties.getProperty("NO_PRODUCT", "無此商品"))) {
                        Message msg = new Message();
                        msg.what = 7;
                        msg.obj = stockInput.getText().toString();
                        messageHandler.sendMessage(msg);
                        this.stockItem = null;
                        stopProgressDialog();
                    }
                    else {
                        showToast(stock_tmp.error);
                        stopProgressDialog();
                    }

                    if (this.stockItem != null) {
                        if (this.stockItem.alarmProductExplain != null && !this.stockItem.alarmProductExplain.equals("")) {
                            showAlert(this.stockItem.alarmProductExplain);
                        }
                    }
                    // A market missing from the trade list, or stopped for this market and type,
                    // blocks trading. The break skips the loan query and the code bookkeeping
                    // below; the progress dialog still closes after the switch.
                    boolean isCantTrade = false;
                    if (this.stockItem != null && this.stockItem.error == null) {
                        allowAfterHours = isRTYPE();
                        if (!tpParameters.getTradeList().contains(this.stockItem.marketType)) {
                            showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            isCantTrade = true;
                        }
                        if (accInfo.getORDER_STOP_MARKETTYPE() != null) {
                            if (AccountUtility.Check_Order_Stop(this.stockItem.marketType + this.stockItem.type)) {
                                showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                isCantTrade = true;
                            }
                        }
                        if (isCantTrade) {
                            break;
                        }
                        // Loan mode is set before handler code 2 so the refresh already knows it;
                        // a preselected loan or ticket payment starts its margin query at once.
                        loanMode = isShowMargin();
                        messageHandler.sendEmptyMessage(2);
                        if (!allowAfterHours && (payTypeGroup.getCheckedRadioButtonId() == R.id.RB_PayLoan || payTypeGroup.getCheckedRadioButtonId() == R.id.RB_PayTicket)) {
                            doLoanAction();
                        }
                        stopProgressDialog();
                    }

                    // Margin data is queued as handler code 12, after the code 2 refresh, when
                    // loan mode is on or show_stock_msg is true outside allowAfterHours.
                    if (loanMode && !allowAfterHours) {
                        messageHandler.sendEmptyMessage(12);
                    } else if (!allowAfterHours && show_stock_msg()) {
                        messageHandler.sendEmptyMessage(12);
                    } else if (!loanMode) {
                        checkDayTradeWarning();
                    }

                    isInLst4001 = (TPParameters.getInstance().getLST4001() != null) && this.stockItem != null && (TPParameters.getInstance().getLST4001().containsKey(this.stockItem.marketType));
                    if (tradeConfigProperties.containsKey("GET_STOCK_WARNING") && tradeConfigProperties.getProperty("GET_STOCK_WARNING").equals("Y") && this.stockItem != null) {
                        String warn = TPTelegram.getWARN(userGroup.getMapUserInfo(), this.stockItem.code,
                                CommonInfo.getSN(), PhoneInfo.imei,
                                CommonUtility.getMargin(), tpProdId);
                        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), warn, this);
                    }

                    // The lookup is finished, so focus-loss searches are allowed again and
                    // lastStockCode records the loaded code.
                    changeRequested = false;
                    if (stockItem != null && stockItem.code != null) {
                        lastStockCode = stockItem.code;
                    } else {
                        lastStockCode = "";
                    }
                    break;
                case "W1000":
                    if (TPData.tp != null) {
                        Message msg17 = new Message();
                        msg17.obj = (TPData.tp);
                        msg17.what = DO_W1000;
                        messageHandler.sendMessage(msg17);
                    }
                    break;
                // W3007 margin reply. In sell day-trade mode (Type3007 3 with the box checked) it
                // fills dayTradeCheckData and shows it as code 8. Otherwise it fills loanData; a
                // request from the matching icon opens the HTML detail (code 4), and any other
                // request refreshes the loan text (code 1).
                case "W3007":
                    if (!TextUtils.isEmpty(TPData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !TPData.checkCode.equals(accInfo.ServerCHKCODE)) {
                        accInfo.ServerCHKCODE = "";
                        marginQueryPending = false;
                        stopProgressDialog();
                        clearflag();
                        messageHandler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
                        return;
                    }
                    marginQueryPending = false;
                    {
                        alertEnabled = !TextUtils.isEmpty((String) ((Hashtable) TPData.tp).get("ALERT"));
                        if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
                            dayTradeCheckData = (Hashtable<String, String>) TPData.tp;
                            messageHandler.sendEmptyMessage(8);
                            break;
                        } else {
                            loanData = (Hashtable<String, String>) TPData.tp;
                        }
                        if (accInfo.isEstimateCost) {
                            double finance = 0, bearish = 0;
                            boolean isFinanceStop = false;
                            boolean isBearishStop = false;
                            if (loanData.get("FINANCE") != null && !loanData.get("FINANCE").equals("")) {
                                finance = Double.parseDouble(loanData.get("FINANCE"));
                            }
                            if (loanData.get("BEARISH") != null && !loanData.get("BEARISH").equals("")) {
                                bearish = Double.parseDouble(loanData.get("BEARISH"));
                            }
                            if (loanData.get("STOP_FINANCE") != null) {
                                isFinanceStop = loanData.get("STOP_FINANCE").contains("Y");
                            }
                            if (loanData.get("STOP_BEARISH") != null) {
                                isBearishStop = loanData.get("STOP_BEARISH").contains("Y");
                            }
                            boolean isSimple = false;
                            if (loanData.get("SIMPLE") != null) {
                                isSimple = loanData.get("SIMPLE").contains("查無資券");
                            }
                        }

                        if (loanTicketRequested) {
                            loanTicketRequested = false;
                            messageHandler.sendEmptyMessage(4);

                        } else {
                            messageHandler.sendEmptyMessage(1);
                            break;
                        }
                    }
                    break;
                // Order reply. A MSG text either offers the order query shortcut (code 5) or
                // reports success and clears the form. A DLG array opens CheckDLG (code 3). HTML
                // shows a dialog (code 16). Otherwise plain success is shown. In every case the
                // stock field's focus listener is attached again and isSY is cleared.
                case "W1001":
                case "W1101":
                    AccountsObject orderInfo = (AccountsObject) TPData.tp;
                    if (orderInfo.getMSG() != null) {
                        if (com.drateto.securities.object.Properties.getInstance().isStockOrderForwardQueryResult) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(5, orderInfo.getMSG()));
                        } else {
                            showOrderSuccessMessage(orderInfo, true);
                            clearAfterOrder();
                        }
                    } else if (orderInfo.getDLG() != null) {
                        this.confirmMessages = orderInfo.getDLG();
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, orderInfo));
                    } else if (!TextUtils.isEmpty(orderInfo.getHTML())) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(SHOW_HTML_DIALOG, orderInfo.getHTML()));
                        clearAfterOrder();
                    } else {
                        showOrderSuccessMessage(orderInfo, false);
                        clearAfterOrder();
                    }
                    stockInput.setOnFocusChangeListener(inputFocusChangeListener);
                    isSY = false;

                    break;
                case "WARN":
                    if (!TextUtils.isEmpty(TPData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !TPData.checkCode.equals(accInfo.ServerCHKCODE)) {
                        accInfo.ServerCHKCODE = "";
                        stopProgressDialog();
                        clearflag();
                        messageHandler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
                        return;
                    }
                    loanInfo = (Hashtable) TPData.tp;
                    messageHandler.sendEmptyMessage(SHOW_STOCKWARNING);
                    break;
                default:
                    System.out.print("so Trade TPData.funcID : " + TPData.funcID);
                    break;
            }
            // Success branches close the progress dialog here; the early returns above close it
            // themselves.
            stopProgressDialog();
        } else {
            if (imtgRecvData.message != null && imtgRecvData.message.length() > 0) {
                showAlert(imtgRecvData.message);
            }
            marginQueryPending = false;
            stopProgressDialog();
            clearflag();
        }
    }

    @Override
    public void callbackTimeout() {
        clearflag();
        marginQueryPending = false;
        stopProgressDialog();
        showAlert("伺服器回應逾時,請重新確認您設定的股票。");
    }

    protected void changeLoanData() {
        changeLoanData(false);
    }

    /**
     * Empties the price with an empty tag; it is not "M1", so a price must be entered or picked
     * again.
     */
    protected void clearPrice() {
        ((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(Color.WHITE);
        ((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
        orderView.findViewById(R.id.ET_Price).setEnabled(true);
        orderView.findViewById(R.id.ET_Price).setTag("");
    }

    protected void checkETFItem(boolean isWS) {
        if (stockItem != null && (accInfo.getTPProdID().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit)) {
            CheckFirstETF();
        }
    }

    /**
     * Shows the currency name next to the stock when bit 0x400 of productStatus is set and both
     * code and name are non-empty. The code is kept in the view's tag for buildTradeInfo. Needs
     * stockItem to be non-null.
     */
    protected void checkCurr() {
        TextView tv_curr = (TextView) orderView.findViewById(R.id.tv_curr);
        if (tv_curr == null) return;

        // bit 0x400 of the product status marks a product quoted in a foreign currency
        if (TextUtils.isEmpty(stockItem.productStatus) || TextUtils.equals("null", stockItem.productStatus) || (Long.parseLong(stockItem.productStatus) & 0x400L) <= 0) {
            if (tv_curr.getVisibility() == View.VISIBLE) {
                tv_curr.setVisibility(View.GONE);
                currencyVisible = false;
            }
            return;
        }

        String currencyCode = stockItem.currencyCode;
        String currencyName = stockItem.currencyName;
        if (currencyCode == null || currencyName == null) return;

        if (!currencyCode.equals("") && !currencyName.equals("")) {
            tv_curr.setVisibility(View.VISIBLE);
            tv_curr.setText("(" + currencyName + ")");
            tv_curr.setTag(currencyCode);
            currencyVisible = true;
        }


    }

    /**
     * True only for the flag price tags #1, #3, #5, #9 and M; empty or null is false.
     */
    protected boolean checkFlag(String flag) {
        if (TextUtils.isEmpty(flag)) return false;
        if (flag.equals("#1") || flag.equals("#3") || flag.equals("#5") || flag.equals("#9") || flag.equals("M")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Order-setup limits. validateOrder passes the price first and the quantity second. Rule 15
     * compares the quantity in lots (odd lots divided by the unit) with a maximum. Rule 16
     * compares price × lots × unit with the maximum × 10000. Example: price 50, 3 lots, unit 1000
     * gives 150000, which is over a maximum of "10" (100000), so the order is refused. A maximum
     * of "0" turns a rule off.
     */
    protected boolean checkOrderSaftyRestrict(String volume, String price, boolean isUncheckUnit) {
        if (!orderSetupEnabled || orderBox == null) {
            return true;
        }
        String maxValue;
        float _doublePrice = Float.parseFloat(isUncheckUnit ? MathUtility.div(price, stockItem.unit) : price) ;
        if (orderBox.isOrderSaftyEnabled() && orderSetupEnabled) {
            if (orderBox.isEnable(15)) {
                maxValue = orderBox.getResultByType(15, "0");
                if (!maxValue.equals("0")) {
                    if (_doublePrice > Integer.parseInt(maxValue)) {
                        showAlert(accInfo.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", maxValue));
                        return false;
                    }
                }
            }
        }
        if (orderBox.isEnable(16)) {
            boolean is_flag_stock = isFlagPrice(priceInput);
            // A flag price on a stock with no price limit has no amount to check, so it passes.
            if (is_flag_stock && isPriceLimitUnavailable()) {
                return true;
            }
            maxValue = orderBox.getResultByType(16, "0");
            if (!maxValue.equals("0")) {
                float doubleAmount = Float.parseFloat(MathUtility.mulCompare(is_flag_stock ? transferFlagPrice(volume) : volume, String.valueOf(_doublePrice * Integer.parseInt(stockItem.unit))));
                // the limit is given in units of ten thousand
                if (doubleAmount > Float.parseFloat(MathUtility.mulCompare(maxValue, "10000"))) {
                    showAlert(accInfo.getMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", maxValue));
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * A typed price that is neither empty nor the fixed-price label must pass
     * priceValidateAndToastMessage before a step change; flag and empty prices never step.
     */
    protected boolean checkPriceStyle() {

        String price = priceInput.getText().toString();
        if (!price.equals("定價") && !price.equals("")) {
            return priceValidateAndToastMessage(priceInput.getText().toString());
        } else {
            return false;
        }

    }


    /**
     * For preset day-trade orders the quantity may not exceed slot 1 divided by slot 2. Example:
     * "5000" and "1000" allow 5, so "6" is refused. If either slot is empty the check passes.
     */
    protected boolean checkSYVOL(String finance) {
        if (spareNames[DATA_DEFAULT_VOLUMN].equals("") || spareNames[DATA_UNIT].equals("")) {
            return true;
        }
        int spareLimit = Integer.parseInt(spareNames[DATA_DEFAULT_VOLUMN]) / Integer.parseInt(spareNames[DATA_UNIT]);
        if (Integer.parseInt(finance) > spareLimit) {
            showAlert("下單數量不可大於可沖銷量!");
            return false;
        }
        return true;
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.so_order_v2, container, false);
    }

    @Override
    protected void clearflag() {
        super.clearflag();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!confirmButton.isEnabled()) {
                    confirmButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Reads the margin display type from the "<prodID>_margin_type" preference, or from
     * MARGIN_TYPE_PARAM when there is no preference. The first comma-separated value "1" or "3" is
     * returned; anything else gives 2. onCreateView maps 1 to SMFLAG and 3 to loan mode.
     */
    protected int checkMarginType() {
        byte bytes[] = DB_Utility.getPreference(activity, accInfo.getTPProdID() + "_margin_type");
        int result = 2;
        String[] types = IOUtility.readString(bytes).split(",");
        if (bytes == null && accInfo.getMARGIN_TYPE_PARAM() != null)
            types = accInfo.getMARGIN_TYPE_PARAM();

        if (types != null && types.length > 0) {
            if (types[0].equals("1")) {
                result = 1;
            } else if (types[0].equals("3")) {
                result = 3;
            }
        }

        return result;

    }

    @Override
    protected void displayOrHideSellDayTradeCheckBox() {
        // bit 0x200 of the product status allows selling before buying on the same day
        if (stockItem == null || stockItem.productStatus == null) {
            // Shown only when the product allows it, FirstSellFlag is on, the account flag allows
            // it and the form is set to normal session, cash and sell; otherwise it is hidden and
            // unchecked.
            setSellDayTradeCheckVisible(false);
        } else if (sellDayTradeCheckBox != null && (Long.parseLong(stockItem.productStatus) & 0x200L) > 0 && accInfo.getFirstSellFlag() && ACCCanFistSell()) {
            if (isSellDayTradeCheckBoxVisible()) {
                setSellDayTradeCheckVisible(true);
            } else {
                setSellDayTradeCheckVisible(false);
            }
        } else {
            setSellDayTradeCheckVisible(false);
        }
    }

    /**
     * Checks that a price is a whole number of ticks. No stock, an empty price and flag labels
     * pass; a minus sign or a value above 99999 fails. Otherwise the remainder against the tick is
     * tested. Example: tick 0.5 and price 10.3 leave 0.3, so it fails; 10.5 passes. Without tick
     * info for that price the largest tick is used, or the smallest when boundaryMode is 2.
     */
    protected boolean checkMasurePrice(String price) {
        if (stockItem == null) {
            return true;
        }

        if (TextUtils.isEmpty(price)) {
            return true;
        }

        if (price.indexOf("-") > -1) {
            return false;
        }

        if (price.contains("漲停") || price.contains("跌停")
                || price.contains("定價") || price.contains("市價") || price.contains("平盤")) {
            return true;
        }

        if (Float.parseFloat(price) > 99999){
            return false;
        }

        TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stockItem.code, stockItem.marketType, stockItem.marketType + stockItem.type, price, true);
        if (tickInfo != null) {
            BigDecimal b1 = new BigDecimal(price);
            BigDecimal b2 = new BigDecimal(tickInfo.tick);
            String result = b1.remainder(b2).stripTrailingZeros().toString();
            return result.matches("^[0]+(\\.[0]+)?$");
        } else {
            TickInfo tickInfo1;
            if (boundaryMode == 1) {
                tickInfo1 = TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType,
                        stockItem.marketType + stockItem.type);
            } else if (boundaryMode == 2) {
                tickInfo1 = TickInfoUtil.getInstance().getMinTickInfo(stockItem.marketType,
                        stockItem.marketType + stockItem.type);
            } else {
                tickInfo1 = TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType,
                        stockItem.marketType + stockItem.type);
            }
            BigDecimal b1 = new BigDecimal(price);
            BigDecimal b2 = new BigDecimal(tickInfo1.tick);
            String result = b1.remainder(b2).stripTrailingZeros().toString();
            return result.matches("^[0]+(\\.[0]+)?$");
        }
    }

    @Override
    public void doBackFunction() {
        super.doBackFunction();
        PublishTelegram.getInstance().deregister("P");
    }
    protected StockEditText stockEditText;

    @Override
    @SuppressLint("InflateParams")
    public void doConfirm() {
        // 下單
        if (stockItem == null) {
            showAlert("請輸入股票代碼");
            return;
        }
        if (sending) {
            showAlert(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
            return;
        }
        // sending is set before the checks and reset on each early return here.
        sending = true;
        if (!checkCACODE()) {
            sending = false;
            return;
        }
        // 檢查委託內容
        boolean b=validateOrder(true);
        if(!b){
            sending=false;
            return;
        }
        tradeInfo = buildTradeInfo(orderView);
       
        headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null, false);
        boolean isBuy = tradeInfo.getBS().trim().equals("B");
        if (isBuy) {
            headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
        } else {
            headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        }
        ((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
        // W4001 is asynchronous. Its reply reaches TV_Data4 of this headerView through handler
        // code 10 after the dialog may already be open.
        if (isInLst4001) {
            TPQueryW4001();
        } else {
            headerView.findViewById(R.id.TV_Data4).setVisibility(View.GONE);
        }

        if (isSY && !checkSYVOL(tradeInfo.getVol())) {
            sending = false;
            return;
        }

        StringBuilder confirmMsg = new StringBuilder();
        long status = 0;
        // productStatus is a decimal bit field; bit 0x80 adds the day-trade note to the name and
        // bit 0x400 marks a foreign-currency product.
        if (!TextUtils.isEmpty(stockItem.productStatus))//商品狀態
        {
            status = Long.parseLong(stockItem.productStatus);
        }
        String name = tradeInfo.getText_Stock();
        if (stockItem != null && accInfo.getShowDayTradeInConfirm() && (status & 0x80L) > 0) {
            name = tradeInfo.getText_Stock().concat(" ").concat(accInfo.getDayTradeMsgInConfirm());
        }
        boolean showCurrencyName = (null != stockItem && ((status & 0x400L) > 0)
                && !TextUtils.isEmpty(stockItem.currencyCode) && !TextUtils.isEmpty(stockItem.currencyName));
        String coin = "";//幣別
        if (showCurrencyName) {
            coin = "(" + stockItem.currencyName + ")";
        }
        showAccountInfo(headerView);
        confirmMsg.append("商品：").append(name).append('\n');
        confirmMsg.append("委託：").append(tradeInfo.getText_Trust()).append('\n');

        // Type "GD" uses its own quantity and price lines and skips the condition line.
        if (stockItem.type.toUpperCase().equals("GD")) {
            confirmMsg.append("數量：").append(tradeInfo.getText_Vol()).append("單位(1單位=10台錢)").append('\n');

            if (tradeInfo.getBS().trim().equals("B")) {
                confirmMsg.append("買價：").append(tradeInfo.getText_Price()).append("(元/1台錢)").append('\n');
            } else {
                confirmMsg.append("賣價：").append(tradeInfo.getText_Price()).append("(元/1台錢)").append('\n');
            }
        } else {
            if (isWarningShown()) {
                if (accInfo.isOpenStockMatching() && !allowAfterHours)//非零股委託顯示條件
                {
                    if (!((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
                        confirmMsg.append("條件：").append(tradeInfo.getSOORCN_Text()).append('\n');
                    }
                }
                confirmMsg.append("價格：").append(tradeInfo.getText_Price()).append(coin).append('\n');
            } else if (!((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked() && accInfo.isOpenStockMatching() && !allowAfterHours) {
                //非零股委託顯示條件
                if (isFirstSellAllowed()) {
                    String s_SOORCN_Text = tradeInfo.getSOORCN_Text();
                    if (s_SOORCN_Text.equals("ROD")) {
                        s_SOORCN_Text = s_SOORCN_Text + "(當日有效單)";
                    } else if (s_SOORCN_Text.equals("IOC")) {
                        s_SOORCN_Text = s_SOORCN_Text + "(立即成交否則取消)";
                    } else if (s_SOORCN_Text.equals("FOK")) {
                        s_SOORCN_Text = s_SOORCN_Text + "(全部成交否則取消)";
                    } else {
                        s_SOORCN_Text = "";
                    }
                    confirmMsg.append("條件：").append(s_SOORCN_Text).append('\n');
                } else {
                    confirmMsg.append("條件：").append(tradeInfo.getSOORCN_Text()).append('\n');
                }

            }
            confirmMsg.append("數量：").append(tradeInfo.getText_Vol());
            // 非零股委託時，數量單位後面加上一個括號來註明一個單位的股數

            // 委託內容包含 "零" 這個字時以股為單位且不顯示括號
            confirmMsg.append(
                    isLoanShown() ? (tradeInfo.getText_Trust().contains("零") ? "股" : "張") : (tradeInfo.getText_Trust().contains("零") ? "股" : "單位"))
                    .append(
                            isLoanShown() ? (tradeInfo.getText_Trust().contains("零") ? "" : ("(1張" + tradeInfo.getUnit() + "股)")) : (tradeInfo.getText_Trust().contains("零") ? ""
                                    : ("(1單位" + tradeInfo.getUnit() + "股)"))).append('\n');
            if (!isWarningShown()) {
                if (tradeInfo.getBS().trim().equals("B")) {
                    confirmMsg.append("買價：").append(
                            tradeInfo.getText_Price()).append(coin);
                } else {
                    confirmMsg.append("賣價：").append(tradeInfo.getText_Price()).append(coin);
                }
            }
        }
        // 試算價格
        if (accInfo.needShowPriceText()) {
            updateDealPriceView(headerView, tradeInfo, stockItem);
        }
        // 提醒文字
        if (accInfo.needShowAlertText()) {
            updateThreePercentAlert(headerView, tradeInfo, stockItem);
        }

        // Odd-lot orders outside allowAfterHours get the after-order hint only between 09:00 and
        // 13:30, both ends excluded by checkTime.
        if (!allowAfterHours && ((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
            // 0900~1330 之間的零股委託顯示提示文字
            if (checkTime("0900", "1330")) {
                setAfterOrderHint(headerView, true);
            } else {
                setAfterOrderHint(headerView, false);
            }
        } else {
            setAfterOrderHint(headerView, false);
        }
        if (accInfo.getSECOPTION() && allowAfterHours) {
            confirmMsg.append('\n');
            confirmMsg.append("推薦券商：").append(tradeInfo.getRECOM_NAME());
        }

        // 零股交易確認內容以醒目文字顯示
        if (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked() && !allowAfterHours) {
            SpannableStringBuilder builder = highlightOrderText(confirmMsg.toString());
            ((TextView) headerView.findViewById(R.id.TV_Data)).setText(builder);
        } else {
            ((TextView) headerView.findViewById(R.id.TV_Data)).setText(confirmMsg.toString());
        }

        // 判斷是否有前5日ETF的選項,如果有則跳出提示文字
        final boolean isFirstETF = CheckFirstETF();
        // 漲跌停等特殊價格不顯示提示訊息
        boolean flagPrice = false;
        // Limit and flat flag prices (#1, #3, #5, #9) hide the limit and warrant warnings; "M" is
        // not in this list.
        if (tradeInfo.getPrice().equals("#1") || tradeInfo.getPrice().equals("#3") || tradeInfo.getPrice().equals("#5") || tradeInfo.getPrice().equals("#9")) {
            flagPrice = true;
        }
        boolean isWarrantProduct = TPUtil.checkWarrantProduct(stockItem.type);
        // First-ETF warning. A buy above yClose × 1.3 or a sell below yClose × 0.7 shows the gap
        // in red as a percentage with two decimals. Example: yClose 20 and a buy at 27 give 26 <
        // 27, then (27−20)/20 = 0.35, shown as 35.00%.
        if (isFirstETF) {
            headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
            String s_yPrice = stockItem.yClose;
            double d_yPrice = 0;
            if (!TextUtils.isEmpty(s_yPrice)) {
                if (isBuy) {
                    d_yPrice = Double.valueOf(s_yPrice) * 1.3;
                    if (d_yPrice < Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()))) {
                        TextView tView = ((TextView) headerView.findViewById(R.id.TV_Data2));
                        tView.setTextColor(Color.RED);
                        String tempPrice = tradeInfo.getPrice();
                        if (tempPrice.startsWith("#")) {
                            tempPrice = transcodingOfPrice(tradeInfo.getPrice());
                        }
                        String message = tradeUtility.Math_BigDecimal("-", tempPrice, s_yPrice);
                        String pricePercent = MathUtility.div_down(message, s_yPrice, 4);
                        NumberFormat per = NumberFormat.getPercentInstance();
                        per.setMinimumFractionDigits(2);
                        double percent = Double.parseDouble(TextUtils.isEmpty(pricePercent) ? "0" : pricePercent);

                        tView.setText(com.drateto.securities.object.Message.getInstance().getMessage(
                                            isPriceLimitUnavailable() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1",
                                            s_yPrice, per.format(percent)));
                    }
                } else {
                    d_yPrice = Double.valueOf(s_yPrice) * 0.7;
                    if (d_yPrice > Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()))) {
                        TextView tView = ((TextView) headerView.findViewById(R.id.TV_Data2));
                        tView.setTextColor(Color.RED);
                        String tempPrice = tradeInfo.getPrice();
                        if (tempPrice.startsWith("#")) {
                            tempPrice = transcodingOfPrice(tradeInfo.getPrice());
                        }
                        String message = tradeUtility.Math_BigDecimal("-", s_yPrice, tempPrice);
                        String pricePercent = MathUtility.div_down(message, s_yPrice, 4);
                        NumberFormat per = NumberFormat.getPercentInstance();
                        per.setMinimumFractionDigits(2);
                        double percent = Double.parseDouble(TextUtils.isEmpty(pricePercent) ? "0" : pricePercent);

                        tView.setText(com.drateto.securities.object.Message.getInstance().getMessage(
                                            isPriceLimitUnavailable() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1",
                                            s_yPrice, per.format(percent)));
                    }
                }
            }

            if (accInfo.isFirst_ETF_limit &&
                    isPriceLimitUnavailable()) {
                setLimitMessageColor();
            }
        } else {
            // Because && binds before ||, the warning row is hidden for a flag price, or when the
            // stock has a price limit and is not a warrant.
            if (!isPriceLimitUnavailable() && !isWarrantProduct || flagPrice) {
                headerView.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
            } else {
                headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                Properties properties = Properties.getInstance();

                // Warrant warning: the gap to yClose as a percent, rounded up at 2 decimals, with
                // a sign. Example: yClose 1.00 and price 1.25 give "+" and 25.0.
                if (isWarrantProduct && properties.showWarrantOrderAlert) {
                    float yclose = TextUtils.isEmpty(stockItem.yClose) ?
                            0 : Float.parseFloat(stockItem.yClose);
                    float inputPrice = Float.parseFloat(tradeInfo.getPrice());
                    float ratio = MathUtility.div(Math.abs(inputPrice - yclose), yclose, 6);
                    float differPsent = MathUtility.mul(new BigDecimal(ratio), new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();

                    String sign = "";
                    if (inputPrice > yclose) {
                        sign = "+";
                    } else if (inputPrice < yclose) {
                        sign = "-";
                    }

                    String message = accInfo.getMessage("ORDER_NONLIMIT_WARRANT_ALERT", sign, String.valueOf(differPsent));
                    sb.append(message).append("\r\n");
                }

                String emergingStockLimitMessage = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
                // The emerging-market note shows only for market "06" and only when the message
                // lookup gives something other than its own key.
                boolean showLimitEmerging = !TextUtils.isEmpty(emergingStockLimitMessage) && !emergingStockLimitMessage.equals("EMERGING_STOCK_LIMIT")
                        && stockItem.marketType.equals("06");

                if (showLimitEmerging) {
                    sb.append(emergingStockLimitMessage);
                }
                if (sb.length() > 0) {
                    TextView tView = ((TextView) headerView.findViewById(R.id.TV_Data2));
                    tView.setTextColor(Color.RED);
                    tView.setText(sb.toString());
                }
            }
        }
        // The cost estimate shows only for a buy; a sell, or no side, clears and hides it.
        if (accInfo.getCostPrice()) {
            if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked() && !((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked()) {
                String costprice = "成本預估(不含費用):" + getCostPrice() + "元";
                ((TextView) headerView.findViewById(R.id.COST_PRICE)).setText(costprice);
                headerView.findViewById(R.id.COST_PRICE).setVisibility(View.VISIBLE);
            } else {//賣出與全選不顯示
                ((TextView) headerView.findViewById(R.id.COST_PRICE)).setText("");
                headerView.findViewById(R.id.COST_PRICE).setVisibility(View.GONE);
            }
        }

        // 買進外幣計價商品時顯示外幣提醒
        if (isBuy && showCurrencyName) {
            TextView tView = ((TextView) headerView.findViewById(R.id.TV_Data3));
            tView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append("--------------------").append('\n');
            sb.append(accInfo.getMessage("ORDER_FOREIGNMONEY_NITICE", stockItem.currencyName));
            SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
            builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.RED), 20, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tView.setText(builder);
        }

        showFirstSellAlert();
        LinearLayout lLayout = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
        ((ViewGroup) lLayout.getParent()).removeView(lLayout);
        if (TextUtils.isEmpty(loanTimeText)) {
            headerView.findViewById(R.id.W1000).setVisibility(View.GONE);
        } else {
            ((TextView) headerView.findViewById(R.id.W1000)).setText(loanTimeText);
            headerView.findViewById(R.id.W1000).setVisibility(View.VISIBLE);
        }

        // Order setup can skip the confirmation dialog. The same password order as in
        // ComfirmDialog then runs at once; a saved CA password skips its dialog when isCheckCAPW
        // is on and the password is non-empty.
        if (orderSetupEnabled) {
            if (orderBox.getComfirmStatu() && orderBox.isOrderConfrimViewEnable()) {
                ComfirmDialog();
            } else {
                if (!confirming) {
                    confirming = true;
                    if (orderBox != null && orderBox.isEnable(14)) {
                        checkOrderPasswordAndSend();
                    } else if (TPParameters.getInstance().getTPWD() == 1) {

                        String key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                        if (DB_Utility.getPreference(activity, key) != null) {
                            key = TPUtil.getSQLiteKey("TWPD",
                                    userGroup.getMapUserInfo().getID());
                            byte[] value = DB_Utility.getPreference(activity, key);
                            tradeInfo.setTPpwd(IOUtility.readString(value));
                            SendOrder();
                        } else {
                            TPPWD_Dialog();
                        }
                    } else {
                        if (TPParameters.getInstance().getCAPWD() != 0) {
                            if (!tradeUtility.isCheckCAPW() || userInfo.getCAPWD().equals("")) {
                                CAPWD_Dialog();
                            } else {
                                SendOrder(); //有憑證執行
                            }
                        } else {
                            SendOrder();            //無憑證執行
                        }
                    }
                }
            }
        } else {
            ComfirmDialog();
        }
        // A tick mismatch found by validateOrder does not block the order; the alert is shown here
        // after dispatch and the flag is set again.
        if (!priceAlertShown) {
            String alertPrice = accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n");
            showAlert(alertPrice);
            priceAlertShown = true;
        }
    }

    public void doData() {
        // 帶入預設委託資料
        if (spareNames != null) {
            // spareNames[DATA_DEFAULT_VOLUMN] holds the quantity in shares and
            // spareNames[DATA_UNIT] the shares per lot. If both are present, whole lots are filled
            // in when quantity ≥ lot size, for example 3000/1000 gives 3. Otherwise the form
            // switches to odd lot with the raw share count. The quantity slot is then cleared so
            // the value is not applied again.
            if (spareNames[DATA_DEFAULT_VOLUMN].equals("") || spareNames[DATA_UNIT].equals("")) {
                if (!spareNames[DATA_DEFAULT_VOLUMN].equals("") && spareNames[DATA_UNIT].equals("")) {
                    quantityInput.setText(spareNames[DATA_DEFAULT_VOLUMN]);
                } else if (spareNames[DATA_DEFAULT_VOLUMN].equals("")) {
                    if (orderSetupEnabled) {
                        quantityInput.setText(orderBox
                                .getStockDefaultVol());
                    } else {
                        quantityInput.setText("1");
                    }
                }
            } else {
                if (Integer.parseInt(spareNames[DATA_DEFAULT_VOLUMN]) >= Integer
                        .parseInt(spareNames[DATA_UNIT])) {
                    quantityInput.setText(String.valueOf(Integer
                            .parseInt(spareNames[DATA_DEFAULT_VOLUMN])
                            / Integer.parseInt(spareNames[DATA_UNIT])));
                } else {
                    ((RadioButton) orderView
                            .findViewById(R.id.RB_Share))
                            .setChecked(true);
                    quantityInput.setText(spareNames[DATA_DEFAULT_VOLUMN]);
                }
                spareNames[DATA_DEFAULT_VOLUMN] = "";
            }
            // Preset day-trade orders change the title and lock the odd-lot and stock change
            // controls.
            if (isSY) {
                ((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText("當沖交易");
                orderView.findViewById(R.id.RB_Share)
                        .setEnabled(false);
                orderView.findViewById(R.id.But_Change)
                        .setEnabled(false);
            }
            // The preset payment type sets the radio button: C cash, D loan, G ticket. Any other
            // value falls back to the setup default kind, or clears the group. For isSY the other
            // two payment types are then disabled.
            if (spareNames.length > 3 && spareNames[DATA_PRODUCT_TYPE] != null) {
                if (!allowAfterHours) {
                    switch (spareNames[DATA_PRODUCT_TYPE]) {
                        case "C":
                            ((RadioButton) orderView
                                    .findViewById(R.id.RB_PayAll))
                                    .setChecked(true);
                            break;          // 全部自備款
                        case "D":
                            ((RadioButton) orderView
                                    .findViewById(R.id.RB_PayLoan))
                                    .setChecked(true);
                            break;          // 融資
                        case "G":
                            ((RadioButton) orderView
                                    .findViewById(R.id.RB_PayTicket))
                                    .setChecked(true);
                            break;          // 融券
                        default:
                            if (orderSetupEnabled) {
                                if (orderBox.getStockDefaultKind().equals("1")) {
                                    ((RadioButton) orderView
                                            .findViewById(R.id.RB_PayAll))
                                            .setChecked(true);
                                } else if (orderBox.getStockDefaultKind().equals(
                                        "2")) {
                                    ((RadioButton) orderView
                                            .findViewById(R.id.RB_PayLoan))
                                            .setChecked(true);
                                } else if (orderBox.getStockDefaultKind().equals(
                                        "3")) {
                                    ((RadioButton) orderView
                                            .findViewById(R.id.RB_PayTicket))
                                            .setChecked(true);
                                }
                            } else {
                                payTypeGroup.clearCheck();
                            }
                            break;
                    }
                    if (isSY) {
                        if (spareNames[DATA_PRODUCT_TYPE].equals("C")) {
                            orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                            orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                        } else if (spareNames[DATA_PRODUCT_TYPE].equals("D")) {
                            orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                            orderView.findViewById(R.id.RB_PayAll).setEnabled(false);
                        } else if (spareNames[DATA_PRODUCT_TYPE].equals("G")) {
                            orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                            orderView.findViewById(R.id.RB_PayAll).setEnabled(false);
                        }
                    }
                }
            } else {
                if (!allowAfterHours) {
                    payTypeGroup.clearCheck();
                }
            }


            // A second pass through payTypeGroup.check fires payTypeCheckedListener for the
            // preset; any non-empty code other than C or D selects the ticket type.
            if (spareNames != null && spareNames.length > 3
                    && spareNames[DATA_PRODUCT_TYPE] != null && !spareNames[DATA_PRODUCT_TYPE].equals("")) {
                if (spareNames[DATA_PRODUCT_TYPE].equals("C"))
                    payTypeGroup.check(R.id.RB_PayAll);
                else if (spareNames[DATA_PRODUCT_TYPE].equals("D"))
                    payTypeGroup.check(R.id.RB_PayLoan);
                else
                    payTypeGroup.check(R.id.RB_PayTicket);
            }

            // A preset side is applied and, for isSY, the other side is disabled; an unknown side
            // clears the selection with no listener callback.
            if (spareNames.length > 4 && spareNames[DATA_TRANSACTION_TYPE] != null) {

                if (spareNames[DATA_TRANSACTION_TYPE].equals("B")) {
                    ((RadioButton) orderView
                            .findViewById(R.id.s_rb_buy))
                            .setChecked(true);
                } else if (spareNames[DATA_TRANSACTION_TYPE].equals("S")) {
                    ((RadioButton) orderView
                            .findViewById(R.id.s_rb_sell))
                            .setChecked(true);
                } else {
                    SetupDefBS("0");
                }
                if (isSY) {
                    if (spareNames[DATA_TRANSACTION_TYPE].equals("B")) {
                        orderView.findViewById(R.id.s_rb_sell).setEnabled(false);
                    } else if (spareNames[DATA_TRANSACTION_TYPE].equals("S")) {
                        orderView.findViewById(R.id.s_rb_buy).setEnabled(false);
                    }
                }
            } else {
                ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
                        .clearCheck();
            }
            // Slot 5 is either the start of the extra P fields (PNUM on and longer than 10
            // characters) or a price: "#9" and "#1" become limit labels, the market-price text
            // becomes tag "M", and anything else is a typed "M1" price. The slot is cleared after
            // use so later refreshes keep user edits.
            if (spareNames.length > 5) {
                if(accInfo.isPNUM() && spareNames[DATA_PRODUCT_PRICE].length()>10){
                    extraFields = new String[spareNames.length-5];
                    for(int i=5;i<spareNames.length;i++){
                        extraFields[i-5]=spareNames[i];
                    }
                } else if (!spareNames[DATA_PRODUCT_PRICE].equals("") && !spareNames[DATA_PRODUCT_PRICE].equals("--")) {
                    if("#9".equals(spareNames[DATA_PRODUCT_PRICE])){
                        priceInput.setText("漲停價");
                        priceInput.setTag("#9");
                    }else if ("#1".equals(spareNames[DATA_PRODUCT_PRICE])){
                        priceInput.setText("跌停價");
                        priceInput.setTag("#1");
                    }else if("市價".equals(spareNames[DATA_PRODUCT_PRICE])){
                        priceInput.setText("市價");
                        priceInput.setTag("M");
                    }else{
                        priceInput.setText(spareNames[DATA_PRODUCT_PRICE]);
                        priceInput.setTag("M1");
                    }
                    spareNames[DATA_PRODUCT_PRICE] = "";
                }
            }
            quantityInput.setSelection(quantityInput.getText().length());
        }
    }

    /**
     * Loads or shows margin data when loan or ticket payment is picked. With Trade3007 1 and setup
     * Result3 value "2", data is queried if missing else shown; otherwise only when Type3007 is
     * not 2 and the data is not marked ready. With Trade3007 2 query type "1" is used and the
     * ready flag is cleared. Accounts that may not trade on credit go back to cash.
     */
    protected void doLoanAction() {
        if (UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan()) {
            if (tpParameters.getTrade3007() == 1) {
                if (orderBox != null && orderBox.isEnableResult3(0) && orderBox.getResult3Value(0).equals("2")) {
                    if (loanData == null) {
                        Query3007("0");
                    } else {
                        messageHandler.sendEmptyMessage(1);
                    }
                } else {
                    if (tpParameters.getType3007() != 2 && !loanDataReady) {
                        if (loanData == null) {
                            Query3007("0");
                        } else {
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                }
            } else if (tpParameters.getTrade3007() == 2) {
                if (loanData == null) {
                    Query3007("1");
                } else {
                    loanDataReady = false;
                    messageHandler.sendEmptyMessage(1);
                }
            }

            if (dayTradeTextView != null) {
                dayTradeTextView.setVisibility(View.GONE);
            }
        } else {
            ToastUtility.showMessage(activity, "此帳號不可信用交易!");

            RadioButton rad = orderView.findViewById(R.id.RB_PayAll);
            rad.setChecked(true);
            setLoanInfoText(null);
        }
    }


    /**
     * Checks the form before building the order, showing an alert and returning false at the first
     * failure. Order of checks: stock code, price format, price value and ticks, side, quantity
     * range, order-setup limits, then the certificate when checkCA is true.
     */
    protected boolean validateOrder(boolean checkCA)
    {
        if (stockInput.getTag() == null || stockItem == null || !checkStockIdInput())
        {
            showAlert(ACCInfo.getMessage("O_STKID_W"));
            return false;
        }
        boolean isFlag = false;
        // A non-flag price must match an optional minus sign, digits and optional decimals, e.g.
        // "12.5"; "12." fails.
        if (priceInput.getTag() != null && !priceInput.getTag().equals("#1") && !priceInput.getTag().equals("#3") && !priceInput.getTag().equals("#5") && !priceInput.getTag().equals("#9")
                && !priceInput.getTag().equals("M") && !priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
            showAlert(ACCInfo.getMessage("FO_P_EMPTY"));
            return false;
        }
        if (priceInput.getTag() != null) {
            // 判別是否為旗標價
            if (isFlagPrice(priceInput)) {
                isFlag = true;
            }
        }

        if (!isFlag) {
            String price = priceInput.getText().toString().trim();
            float priP;
            if (price.equals("")) {
                priP = 0;
            }
            else {
                priP = Float.parseFloat(price);
            }
            if (priceInput.getTag() == null) {
                priceInput.setTag("M1");
            }
            // 檢查是否空白 & 為零
            if (price.equals("")) {
                showAlert(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            } else if (priP == 0) {
                showAlert(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            } else if (!updatePriceValid(checkMasurePrice(price))) {
                return false;
            } else {
                // 檢查價格合法性
                String errStr = getPriceValidateErrorString(price);
                if (!TextUtils.isEmpty(errStr)) {
                    showAlert(errStr);
                    return false;
                }
            }
        }
        // 檢查買賣別
        if (!((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked()
                && !((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked())
        {
            showAlert("請選擇買賣別!!");
            return false;
        }

        String quantity_str = ((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim();
        Integer quantity;

        if (quantity_str.equals(""))
        {
            quantity = Integer.valueOf(0);
        }
        else
        {
            quantity = Integer.parseInt(quantity_str);
        }

        boolean isShare = ((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked();

        // 檢查數量
        // 數量空白
        if (quantity_str.equals(""))
        {
            showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        }
        // 數量為零
        else if (quantity <= 0)
        {
            showAlert(ACCInfo.getMessage("O_Q_IS_ZERO"));
            return false;
        }
        else if (isShare)
        {
            // Odd lots are limited to unit − 1 shares and to the O_Q_S_LIMIT message value; other
            // sessions are limited by O_Q_LIMIT. A non-numeric limit text makes parseInt throw.
            int maxLimit = Integer.parseInt(stockItem.unit);

            // max = unit - 1
            maxLimit--;

            if (quantity > maxLimit || quantity > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT")))
            {
                String message = accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(maxLimit));
                showAlert(message);
                return false;
            }
            else if (quantity > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT")))
            {
                String data = ACCInfo.getMessage("O_Q_S_LIMIT");

                String message = accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", data);
                showAlert(message);
                return false;
            }
        } else if (quantity > Integer.parseInt(ACCInfo.getMessage("O_Q_LIMIT"))) {
            String data = ACCInfo.getMessage("O_Q_LIMIT");
            String message = accInfo.getMessage("O_Q_OUT_OF_RANGE", "\n", data);
            showAlert(message);
            return false;
        }
        if (!checkOrderSaftyRestrict(isFlag ? transferFlagPrice(priceInput.getTag().toString()) : priceInput.getText().toString(),
                quantity_str, isShare)) {
            return false;
        }

        else if (checkCA) {
            // If the account needs a certificate but none is stored, the user is sent to the CA
            // flow, or to the download dialog when REDIRECT_CAAPPLY is not "Y", and the order
            // stops.
            userInfo = userGroup.getMapUserInfo();
            if (userInfo.getSelectSCUserDetailInfo().isNeedCA()) {
                if (!CertificateUtility.checkCertSerialExit(activity, tpProdId, userInfo.getID()))
                {
                    String GW = null;
                    if (true == tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
                        GW = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
                    if (GW != null && GW.equals("Y")) {
                        TPLoginInfo loginInfo = new TPLoginInfo();
                        loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                        loginInfo.TimeMargin = CommonUtility.getMargin();
                        loginInfo.PhoneModel = PhoneInfo.model;
                        loginInfo.PhoneIMEI = PhoneInfo.imei;

                        TPLoginCallback TPLoginCallback = new TPLoginCallback(tpLibAdapter.TLHelper, loginInfo, tpLibAdapter.fingerTouchHelper);
                        TPLoginCallback.checkCAStatus();
                    }
                    else {
                        showDownloadCADialog();
                    }
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Decides whether the matching icon opens the margin query. Only when Trade3007 > 0: with
     * SMFLAG it is the opposite of show_stock_msg; otherwise Trade3007 2 or Type3007 1 says yes.
     */
    protected boolean checkStockMessageRequired() {
        if (tpParameters.getTrade3007() > 0) {
            if (accInfo.getSMFLAG()) {
                return !show_stock_msg();
            }
            else if (tpParameters.getTrade3007() == 2) {
                return true;
            } else if (tpParameters.getType3007() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops a zero fraction: "12.0" gives "12" and "12.5" gives "12.5". A non-numeric string
     * throws.
     */
    public String fmt(String d) {
        double dDouble = Double.valueOf(d);
        int intVal = (int) dDouble;
        if (dDouble == intVal) {
            return String.valueOf(intVal);
        }
        return String.valueOf(dDouble);
    }

    /**
     * True when the typed code is non-empty and passes the activity's KEY_IN_RULE4 and INPUT_RULE4
     * check.
     */
    protected boolean checkStockIdInput()
    {
        String stockID = stockInput.getText().toString();
        if (TextUtils.isEmpty(stockID)) {
            return false;
        }
        if (stockID.length() < 1)
        {
            return false;
        }
        else
        {
            if(!(((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(),
                    configProperties.getProperty("KEY_IN_RULE4"),
                    configProperties.getProperty("INPUT_RULE4")))){
                return false;
            }else{
                return true;
            }
        }
    }

    /**
     * Cost estimate without fees. Flag prices become limit, deal or yClose values. Odd lots give
     * price × Vol; other sessions give price × Vol × unit. Example: Vol "3", price 50 and unit
     * 1000 give 150000. The result is cut to an int.
     */
    public String getCostPrice()
    {
        double costPrice = 0;

        switch (tradeInfo.getPrice())
        {
            case "#1":
                costPrice = Double.parseDouble(stockItem.downPrice);
                break;
            case "#3":
                if (stockItem.deal.equals("0") || stockItem.deal.equals(""))
                {
                    costPrice = Double.parseDouble(stockItem.yClose);
                }
                else
                {
                    costPrice = Double.parseDouble(stockItem.deal);
                }
                break;
            case "#5":
                costPrice = Double.parseDouble(stockItem.yClose);
                break;
            case "#9":
                costPrice = Double.parseDouble(stockItem.upPrice);
                break;
            default:
                costPrice = Double.parseDouble(tradeInfo.getPrice());
                break;
        }

        int quantity =0;
        if (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked())
        {
            quantity = Integer.parseInt(tradeInfo.getVol());
        }
        else
        {
            costPrice = costPrice * Integer.parseInt(tradeInfo.getVol());
            quantity = Integer.parseInt(stockItem.unit);
        }

        return String.valueOf((int) (costPrice * quantity));
    }

    @Override
    public void getImmAction(boolean isAlertIDChange)
    {
        if (errorLayout.getVisibility() == View.VISIBLE) return ;

        if (isAlertIDChange)
        {
            searchStockEvent();
        }
    }

    @Override
    public PageOrderType getPageOrderType()
    {
        return PageOrderType.Stock;
    }
    /**
     * Column 1 of the recommending-firm list when flag is 1, column 0 otherwise.
     */
    protected String[] getSeMmenu(int flag)
    {
        String[] data = new String[stockItem.emergingRecommendSecurities.length];

        for (int i = 0; i < stockItem.emergingRecommendSecurities.length; i++)
        {
            if (flag == 1)
            {
                data[i] = stockItem.emergingRecommendSecurities[i][1];
            }
            else
            {
                data[i] = stockItem.emergingRecommendSecurities[i][0];
            }
        }

        return data;
    }

    /**
     * A true isOnResume also clears the first-sell state.
     */
    public void getStkData(String symbol) {
        getStkData(symbol,true);
    }

    protected View getHeaderView() {
        return headerView;
    }

    /**
     * Builds the order from the form. The session and payment radios set the type (C cash, D loan,
     * G ticket) and the market ("0" normal, "1" odd lot, "2" when the price tag is fixed-price
     * "#3"), plus the trust label. Price, volume, unit, extra P fields, CERT64, OU, the SFBA, BFSA
     * and SSR flags and the currency come after.
     */
    protected TradeInfo buildTradeInfo(View view) {
        TradeInfo info = new TradeInfo();
        info.setText_Account(accountTitleView.getText().toString());
        info.setText_Stock(stockInput.getText().toString() + stockNameView.getText().toString());
        info.setStockID(stockInput.getTag().toString());
        info.setMT(stockItem.marketType);
        info.setSTKTYPE(stockItem.type);
        RawDataObj.stock_type = stockItem.type;

        String bsFlag;

        if (((RadioButton) view.findViewById(R.id.s_rb_buy)).isChecked()) {
            info.setBS("B");
            info.setText_BS(((RadioButton) view.findViewById(R.id.s_rb_buy)).getText().toString());
            bsFlag = "0";
        }
        else {
            info.setBS("S");
            info.setText_BS(((RadioButton) view.findViewById(R.id.s_rb_sell)).getText().toString());
            bsFlag = "1";
        }

        // With allowAfterHours only odd lot and normal are possible, and the chosen recommending
        // firm is attached when SECOPTION is on.
        if (allowAfterHours) {
            if (accInfo.getSECOPTION()) {
                info.setRECOM(pendingText);
            }

            if (((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()) {
                info.setType("C");
                info.setMarket("1");

                if (bsFlag.equals("0")) {
                    info.setText_Trust(ACCInfo.getMessage("SO_ODD_BUY"));
                }
                else {
                    info.setText_Trust(ACCInfo.getMessage("SO_ODD_SELL"));
                }
            } else if (((RadioButton) view.findViewById(R.id.RB_Normal)).isChecked()) {
                info.setType("C");
                info.setMarket("0");

                if (bsFlag.equals("0")) {
                    info.setText_Trust("現買");
                }
                else {
                    info.setText_Trust("現賣");
                }
            }
            else {
                info.setType("");
                info.setMarket("");
                info.setText_Trust("");
            }


        } else {
            if (((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()) {
                info.setType("C");
                info.setMarket("1");
                if (bsFlag.equals("0")) {
                    info.setText_Trust(ACCInfo.getMessage("AFTER_BUY"));
                }
                else {
                    info.setText_Trust(ACCInfo.getMessage("AFTER_SELL"));
                }
            } else if (((RadioButton) view.findViewById(R.id.RB_PayLoan)).isChecked()) {
                if (view.findViewById(R.id.ET_Price).getTag().equals("#3")) {
                    info.setType("D");
                    info.setMarket("2");
                    if (bsFlag.equals("0")) {
                        info.setText_Trust("資買");
                    }
                    else {
                        info.setText_Trust("資賣");
                    }
                }
                else {
                    info.setType("D");
                    info.setMarket("0");
                    if (bsFlag.equals("0")) {
                        info.setText_Trust("資買");
                    }
                    else {
                        info.setText_Trust("資賣");
                    }
                }
            } else if (((RadioButton) view.findViewById(R.id.RB_PayTicket)).isChecked()) {
                if (view.findViewById(R.id.ET_Price).getTag().equals("#3")) {
                    info.setType("G");
                    info.setMarket("2");
                    if (bsFlag.equals("0")) {
                        info.setText_Trust("券買");
                    }
                    else {
                        info.setText_Trust("券賣");
                    }
                }
                else {
                    info.setType("G");
                    info.setMarket("0");
                    if (bsFlag.equals("0")) {
                        info.setText_Trust("券買");
                    }
                    else {
                        info.setText_Trust("券賣");
                    }
                }
            } else if (((RadioButton) view.findViewById(R.id.RB_PayAll)).isChecked()) {
                if (view.findViewById(R.id.ET_Price).getTag().equals("#3")) {
                    info.setType("C");
                    info.setMarket("2");

                    if (bsFlag.equals("0")) {
                        // A cash buy uses the STOCK_ORDER_NOW_BUY label only when FirstBuyFlag is
                        // on and nowBuyFlag is true.
                        if (accInfo.getFirstBuyFlag()) {
                            if (nowBuyFlag) {
                                info.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_BUY"));
                            } else {
                                info.setText_Trust("現買");
                            }
                        } else {
                            info.setText_Trust("現買");
                        }
                    } else {
                        // A cash sell uses the now-sell label while the sell day-trade option is
                        // in effect, the borrow label when the day-trade box is checked, else the
                        // plain sell label.
                        if (accInfo.getFirstSellFlag() || accInfo.hasSellStockForRepayment()) {
                            if (estimateShown) {
                                info.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
                            } else {
                                if (dayTradeCheckBox != null && dayTradeCheckBox.isChecked()) {
                                    info.setText_Trust("借貸");
                                } else {
                                    info.setText_Trust("現賣");
                                }
                            }
                        } else {
                            info.setText_Trust("現賣");
                        }
                    }
                }
                else {
                    info.setType("C");
                    info.setMarket("0");

                    if (bsFlag.equals("0")) {
                        if (accInfo.getFirstBuyFlag()) {
                            if (nowBuyFlag) {
                                info.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_BUY"));
                            } else {
                                info.setText_Trust("現買");
                            }
                        } else {
                            info.setText_Trust("現買");
                        }
                    } else {
                        if (accInfo.getFirstSellFlag() || accInfo.hasSellStockForRepayment()) {
                            if (estimateShown) {
                                info.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
                            } else {
                                if (dayTradeCheckBox != null && dayTradeCheckBox.isChecked()) {
                                    info.setText_Trust("借貸");
                                } else {
                                    info.setText_Trust("現賣");
                                }
                            }
                        } else {
                            info.setText_Trust("現賣");
                        }
                    }

                }
            } else {
                info.setType("");
                info.setMarket("");
                info.setText_Trust("");
            }
        }

        String priceStr = priceInput.getText().toString().trim();

        // An "M1" tag sends the typed price; a flag label sends its tag code, such as "#9", as the
        // price while the label stays the display text.
        if (priceInput.getTag().equals("M1"))
        {
            info.setPrice(priceInput.getText().toString().trim());
            info.setText_Price(priceInput.getText().toString().trim());
        }
        else if (priceStr.contains("漲停") || priceStr.contains("跌停") || priceStr.contains("平盤") || priceStr.contains("定價") || priceStr.contains("市價"))
        {
            info.setPrice(priceInput.getTag().toString().trim());
            info.setText_Price(priceInput.getText().toString().trim());
        }
        else
        {
            info.setPrice(priceInput.getText().toString().trim());
            info.setText_Price(priceInput.getText().toString().trim());
        }

        if (!((RadioButton) view.findViewById(R.id.RB_Share)).isChecked())
        {
            // OUNIT 為 0 時,輸入數量以張計,換算為股數
            if(TPParameters.getInstance().getOUNIT()==0 ){
                int quantity = Integer.parseInt(((EditText) view.findViewById(R.id.ET_VOL)).getText().toString().trim());
                info.setText_Vol(String.valueOf(quantity));
                info.setVol(String.valueOf(quantity * Integer.parseInt(stockItem.unit)));
            } else {
                info.setVol(((EditText) view.findViewById(R.id.ET_VOL)).getText().toString().trim());
                info.setText_Vol(info.getVol());
            }

        }
        else
        {
            info.setVol(((EditText) view.findViewById(R.id.ET_VOL)).getText().toString().trim());
            info.setText_Vol(info.getVol());
        }

        info.setUnit(String.valueOf(stockItem.unit));

        if (accInfo.isPNUM())
        {
            SetP0_P9(info);
        }

        userInfo = userGroup.getMapUserInfo();

        if (tpParameters.isCERT64())
        {
            String cert64 = AccountUtility.getCERT64(activity, userInfo);
            info.setCERT64(cert64);
        }

        String ou = FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID());
        info.setOU(ou);

        if (buyChecked) {
            info.setSFBA("Y");
        }
        else {
            info.setSFBA("N");
        }

        if (bfsaEnabled) {
            info.setBFSA("Y");
        }
        else {
            info.setBFSA("N");
        }

        if (dayTradeFlag) {
            info.setSSR("Y");
        } else {
            info.setSSR("N");
        }

        // The currency code comes from the tag set by checkCurr, and only while it shows.
        if (currencyVisible) {
            TextView currText = view.findViewById(R.id.tv_curr);
            if (currText != null) {
                if (currText.getTag() != null) {
                    info.curr = (String) currText.getTag();
                }
            }
        }

        return info;
    }

    /**
     *
     * @param priceInput 輸入之edittext
     */
    protected boolean isFlagPrice(EditText priceInput) {
        if (priceInput != null && !priceInput.getText().toString().isEmpty()) {
            return checkFlag(priceInput.getTag().toString());
        }

        return false;
    }

    /**
     * True only for market "06" with EMSTATE on. With stock matching on, it also calls
     * onStockCodeInput("1") on the UI thread every time it is checked.
     */
    protected boolean isRTYPE()
    {
        boolean isRType = false;
        if (stockItem != null && stockItem.marketType != null && accInfo.getEMSTATE())
        {
            if (stockItem.marketType.equals("06")) // RTYPE
            {
                isRType = true;

                if (accInfo.isOpenStockMatching())
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onStockCodeInput("1");
                        }
                    });
                }
            }
        }

        return isRType;
    }

    protected boolean isSellDayTradeCheckBoxChecked() {
        return sellDayTradeCheckBox != null && sellDayTradeCheckBox.isShown() && sellDayTradeCheckBox.isChecked();
    }

    /**
     * The sell day-trade option belongs to a normal-session cash sell only.
     */
    protected boolean isSellDayTradeCheckBoxVisible() {
        return ((RadioButton) orderView.findViewById(R.id.RB_Normal)).isChecked() && ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked() && ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked();
    }

    protected boolean isShowMargin() {
        return checkMarginType() == 3;
    }

    /**
     * Marks a failed tick check for doConfirm's later alert and always returns true.
     */
    protected boolean updatePriceValid(boolean valid) {
        if (!valid) {
            priceAlertShown = false;
        }
        return true;
    }

    /**
     * Sets the limit-down flag price: label, dark green text, tag "#1", with focus moved to
     * quantity and the ETF notice shown when it applies.
     */
    protected void limitDown() {
        priceInput.setText("跌停價");
        quantityInput.requestFocus();
        priceInput.setTextColor(-16751104);
        priceInput.setTag("#1");
        showUpDownMessage();
    }

    /**
     * Sets the limit-up flag price: label, red text, tag "#9", with focus moved to quantity.
     */
    protected void limitUp() {
        priceInput.setText("漲停價");
        quantityInput.requestFocus();
        priceInput.setTextColor(Color.RED);
        priceInput.setTag("#9");
        showUpDownMessage();
    }

    /**
     * The argument is the reverse of the result: true disables the second price type and false
     * enables it.
     */
    protected void setPriceType2Enabled(boolean status) {
        if (status) {
            ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setEnabled(false);
        }
        else {
            ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setEnabled(true);
        }
    }

    @Override
    protected void onAfterSend() {
        ClearViewData();
        clearflag();
    }
    /**
     * 無漲跌停價、漲跌停價為極值或為 0,或市場別為 06 時回傳 true
     */
    protected boolean isPriceLimitUnavailable() {
        boolean underPriceLimit = false;
        if (stockItem != null) {
            String upPriLimit = stockItem.upPrice;
            String downPriLimit = stockItem.downPrice;
            if ((TextUtils.isEmpty(upPriLimit) && TextUtils.isEmpty(downPriLimit)) || ((upPriLimit.startsWith("9999") || upPriLimit.startsWith("9995")) && downPriLimit.equals("0.01")) || (upPriLimit.equals("0") && downPriLimit.equals("0")) || stockItem.marketType.equals("06")) {
                underPriceLimit = true;
            }
        }
        return underPriceLimit;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		changeRequested = false;
		if (requestCode == 100 && data != null)
			spareNames = data.getStringArrayExtra("sodata");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup = SO_Setup.getInstance();
		setup.setPID(CommonInfo.prodID);
		setup.init();
		userInfo = loadAccountInfo(defaultVisible, 0);
		if (getArguments() != null) {
			spareNames = getArguments().getStringArray("SODATA");
			if (spareNames == null) {
				spareNames = getArguments().getStringArray("SYDATA");
				if (spareNames != null)
					isSY = true;
			}
			spareFlag0 = spareNames != null;
		}
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		if (savedInstanceState == null) {
			spareFlag1 = false;
			spareText4 = "";
		} else {
			spareText4 = savedInstanceState.getString("IDCODE");
			spareText = spareText4;
			spareFlag1 = true;
			spareFlag5 = true;
			spareText2 = savedInstanceState.getString("oldPrice");
			spareText3 = savedInstanceState.getString("oldVol");
		}
		tickRowLimit = 5;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (CommonInfo.tradeMode != 2) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		super.onCreateView(inflater, container, savedInstanceState);
		setTabPreference("證券");
		showStockOrderBtn();
		initView();
		setBest5View();
		setPriceSeekbar(0);

		((TextView) actionBarView.findViewById(R.id.tv_function_title))
				.setText(ACCInfo.getMessage("SO_TRADE_TITLE"));
		stockNameView = (TextView) orderView
				.findViewById(R.id.StockNameTextView);
		changeButton = (ImageView) orderView.findViewById(
				R.id.But_Change);
		// Looks up the typed code when it was edited, or when no stock is loaded yet, and is 1 to
		// 6 characters long; otherwise it opens the search page. A code that breaks the input rule
		// turns red and shows the error text instead.
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRequested = true;
				if ((codeChanged
						|| (!codeChanged && stockItem == null))
						&& stockInput != null
						&& stockInput.getText().toString()
						.length() <= 6
						&& stockInput.getText().toString()
						.length() >= 1) {
					if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(),
							configProperties.getProperty("KEY_IN_RULE4"),
							configProperties.getProperty("INPUT_RULE4"))) {
						stockInput.setTextColor(SkinUtility
								.getColor(SkinKey.Z11));
						bottomTextView.setVisibility(View.VISIBLE);
						return;
					}

					CheckStockData(stockInput.getText()
							.toString());
					codeChanged = false;
				} else {
					Message msg = new Message();
					msg.what = 7;
					msg.obj = "";
					messageHandler.sendMessage(msg);
				}
				if (stockInput != null) {
					CommonUtility.hiddenKeyboard(activity);
				}
			}
		});

		priceInput = (EditText) orderView
				.findViewById(R.id.ET_Price);
		// When focus leaves the price field the price is checked against the tick grid, unless the
		// order is being cancelled.
		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (isCancelOrder())
					return;
				if (!hasFocus) {
					validatePriceRange(priceInput.getText());
				}
			}
		});

		// On touch, text that is not a number, such as a flag label, is cleared so the user can
		// type a price. Returning false lets the normal touch handling go on.
		priceInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					Float.valueOf(priceInput.getText().toString());
				} catch (Exception e) {
					priceInput.setText("");
					priceInput.setTextColor(Color.WHITE);
				}
				return false;
			}
		});

		payTypeGroup = (RadioGroup) orderView.findViewById(
				R.id.SO_SRG_TRADETYPE);

		// Maps the margin type to flags: 1 turns SMFLAG on, 2 turns both off, 3 turns on loan
		// mode.
		if (orderBox != null && orderBox.isEnableResult3(0)) {
			switch (checkMarginType()) {
				case 1:
					accInfo.setSMFLAG(true);
					loanMode = false;
					break;
				case 2:
					accInfo.setSMFLAG(false);
					loanMode = false;
					break;
				case 3:
					accInfo.setSMFLAG(false);
					loanMode = true;
					break;
			}
		}

		matchingIcon = (ImageView) orderView
				.findViewById(R.id.IV_QuerySM);

		initQueryIcon(orderView);

		priceSpinner = (CustomGetPriceSpinner) orderView
				.findViewById(R.id.Btn_GetPrice);
		if (stockItem != null) {
			if (stockItem.marketType != null
					&& stockItem.marketType.equals("06")) {
				if (!allowAfterHours) {
					ShowEmergingStockView(true);
					orderView.findViewById(R.id.RB_PayLoan)
							.setEnabled(false);
					orderView.findViewById(R.id.RB_PayTicket)
							.setEnabled(false);
					orderView.findViewById(R.id.RB_After)
							.setEnabled(false);
				} else {
					priceSpinner.setClickable(false);
					ShowEmergingStockView(false);
				}
			}
		}

		// Preset slot 8 picks the session: "0" normal, "1" odd lot, "2" after-hours, anything else
		// none.
		if (spareNames != null && spareNames.length > 8
				&& !TextUtils.isEmpty(spareNames[DATA_MARKET_TYPE])) {
			if (spareNames[DATA_MARKET_TYPE].equals("0")) {
				((RadioButton) orderView
						.findViewById(R.id.RB_Normal)).setChecked(true);
			} else if (spareNames[DATA_MARKET_TYPE].equals("1")) {
				((RadioButton) orderView
						.findViewById(R.id.RB_Share)).setChecked(true);
			} else if (spareNames[DATA_MARKET_TYPE].equals("2")) {
				((RadioButton) orderView
						.findViewById(R.id.RB_After)).setChecked(true);
			} else {
				((RadioGroup) orderView.findViewById(
						R.id.SO_SRG_TYPE)).clearCheck();
			}
		}

		setupBestFiveView();

		((RadioGroup) orderView.findViewById(
				R.id.SO_SRG_BS)).setOnCheckedChangeListener(buySellCheckedListener);

		// For market "06" with EMSTATE on, the payment type listener is not attached.
		if (!isRTYPE()) {
			payTypeGroup
					.setOnCheckedChangeListener(payTypeCheckedListener);
		}


		loanInfoText = (TextView) orderView
				.findViewById(R.id.TV_Loan);
		dayTradeTextView = (TextView) orderView
				.findViewById(R.id.TV_DATTRADE);
		quantityInput = (EditText) orderView
				.findViewById(R.id.ET_VOL);

		unitLabel = (TextView) orderView
				.findViewById(R.id.TV_Unit);
		commentView = (TextView) orderView
				.findViewById(R.id.TV_Comment);
		if (stockItem != null && stockItem.unit != null) {
			String unit = stockItem.unit + "股";
			((TextView) orderView
					.findViewById(R.id.TV_Comment)).setText(unit);
			if (((RadioButton) orderView
					.findViewById(R.id.RB_Share)).isChecked()) {
				unitLabel.setText("單位:股");
			} else {
				unitLabel.setText("1單位");
			}
		}

		((RadioGroup) orderView.findViewById(
				R.id.SO_SRG_TYPE)).setOnCheckedChangeListener(tradeTypeListener);

		if (stockItem != null) {
			priceInput.setText(stockItem.deal);
			SetupPrePrice();
			priceInput.addTextChangedListener(priceWatcher);
		}
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		priceInput
				.setOnEditorActionListener(new EditText.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (isCancelOrder())
							return false;
						validatePriceRange(priceInput.getText());
						return false;
					}
				});

		ButtonListener bl = new ButtonListener();
		((ImageButton) orderView
				.findViewById(R.id.Price_In))
				.setOnTouchListener(bl);
		((ImageButton) orderView
				.findViewById(R.id.Price_Dec))
				.setOnTouchListener(bl);
		// Default side: when there is no preset, setup option 0 gives getDefaultBS() − 1 (2
		// becomes "1", buy), otherwise the account's BS mode is used; a preset with no stock
		// loaded also uses the BS mode.
		if (orderSetupEnabled) {
			if (spareNames == null) {
				if (orderBox.isEnable(0)) {
					SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
				} else {
					SetupDefBS(accInfo.getBSMODE());
				}
			} else {
				if (stockItem == null) {
					SetupDefBS(accInfo.getBSMODE());
				}
			}
		} else {
			SetupDefBS(accInfo.getBSMODE());
		}
		initFirstSellCheckBox();

		if (stockItem != null && stockItem.marketType != null &&
				!stockItem.marketType.equals("06")) {
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		} else {
			priceSpinner.setClickable(false);
		}

		if (showAlert) {
			ShowStockAlert();
		}

		((ImageButton) orderView
				.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(bl);
		((ImageButton) orderView
				.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(bl);
		SetupOSSData();
		// The preset code starts the lookup; getStkData checks stockInput for null because
		// setStockInputView runs only after this.
		if (spareNames != null) {
			CheckStockData(spareNames[DATA_IDCODE]);
		}

		setStockInputView();
		clearLoanData();
		return orderView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (priceInput != null)
			priceInput.setOnFocusChangeListener(null);
		if (stockInput != null) {
			CommonUtility.hiddenKeyboard(activity, stockInput);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (priceInput != null && priceInput.getText().length() > 0) {
			String text = priceInput.getText().toString();
			if (text.contains("跌停")) {
				priceInput.setTextColor(0xff006600);
				priceInput.setTag("#1");
			} else if (text.contains("平盤")) {
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("#5");
			} else if (text.contains("漲停")) {
				priceInput.setTextColor(0xffff0000);
				priceInput.setTag("#9");
			} else if (text.contains("定價")) {
				priceInput.setText("定價");
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("#3");
				priceInput.setEnabled(false);
			} else if (text.contains("市價")) {
				priceInput.setText("市價");
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("M");
				priceInput.setEnabled(false);
				if (orderView != null && orderView.findViewById(R.id.s_rb_price_type2) != null) {
					((RadioButton)orderView.findViewById(R.id.s_rb_price_type2)).setChecked(true);
				}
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
		if (stockInput != null && stockInput.getTag() != null) {
			outState.putString("IDCODE", stockInput.getTag()
					.toString());
		}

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
	 * With setup option 0 the side is cleared and the sell day-trade row hidden; otherwise the
	 * account's BS mode is applied.
	 */
	protected void resetDefaultBS() {
		if (orderSetupEnabled && orderBox.isEnable(0)) {
			orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);
			((RadioGroup) orderView
					.findViewById(R.id.SO_SRG_BS)).clearCheck();
			((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(false);
			((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(false);

			orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
		} else {
			SetupDefBS(accInfo.getBSMODE());
		}
	}

	/**
	 * With setup option 6, kind "1", "2" or "3" picks cash, loan or ticket; otherwise cash.
	 */
	protected void resetDefaultKind() {
		if (orderSetupEnabled && orderBox.isEnable(6)) {
			if (orderBox.getStockDefaultKind().equals("1")) {
				((RadioButton) orderView
						.findViewById(R.id.RB_PayAll)).setChecked(true);
			} else if (orderBox.getStockDefaultKind().equals("2")) {
				((RadioButton) orderView
						.findViewById(R.id.RB_PayLoan)).setChecked(true);
			} else if (orderBox.getStockDefaultKind().equals("3")) {
				((RadioButton) orderView
						.findViewById(R.id.RB_PayTicket)).setChecked(true);
			}
		} else {
			((RadioButton) orderView
					.findViewById(R.id.RB_PayAll)).setChecked(true);
		}
	}

	/**
	 * With setup option 8 the default volume is used, otherwise "1", and the cursor goes to the
	 * end of the field.
	 */
	protected void resetDefaultVOL() {
		if (orderSetupEnabled && orderBox.isEnable(8)) {
			quantityInput.setText(orderBox.getStockDefaultVol());
		} else {
			quantityInput.setText("1");
		}
		quantityInput.setSelection(quantityInput.getText().length());
	}

	@Override
	public void onStart() {
		super.onStart();
		if (spareFlag5) {
			unsetValue = PublishTelegram.getInstance().send("S",
					FunctionTelegram.getInstance().getSTKFull(spareText), this);
			spareFlag5 = false;
		}
	}

	protected void orderPush() {
		if (stockItem != null)
			PushStock(stockItem.code);
	}

	@Override
	public void pushStockData(STKItem item) {
		STKItemUtility.updateItem(stockItem, item);
		updateTickRows(stockItem.tick);
		messageHandler.sendEmptyMessage(0);
	}

	/**
	 * Moves or clamps a price for the step buttons. allowAfterHours moves one tick with no limits.
	 * A flag label becomes blank with boundaryMode 0, or its numeric price with modes 1 and 2. A
	 * typed price inside limits moves one tick; at or past a limit it is clamped. Example: limits
	 * 90 to 110 in mode 1 give 110 for 110 and 90 for 85.
	 */
	protected String adjustPriceToLimit(String price, boolean first) {
		if (stockItem == null || TextUtils.isEmpty(price))
			return price;
		if (allowAfterHours) {
			return calculatorPirce(price, first);
		} else {
			if (price.contains("漲停") || price.contains("跌停")
					|| price.contains("定價") || price.contains("平盤")) {

				if (boundaryMode == 0) {
					price = "";
					return price;
				} else if (boundaryMode == 1 || boundaryMode == 2) {
					if (price.contains("漲停"))
						price = stockItem.upPrice;
					else if (price.contains("跌停"))
						price = stockItem.downPrice;
					else if (price.contains("定價")
							|| price.contains("平盤")) {
						String strYesPrice = stockItem.yClose;
						if (stockItem.deal.equals("0")
								|| stockItem.deal.equals("")) {
							price = stockItem.yClose;
						} else {
							price = strYesPrice;
						}
					}
				}

				priceInput.setTextColor(Color.WHITE);
				priceInput.setEnabled(true);
			} else {
				if (hasPriceLimit(stockItem)) {
					BigDecimal upPrice = new BigDecimal(stockItem.upPrice);
					BigDecimal downPrice = new BigDecimal(stockItem.downPrice);
					BigDecimal userPrice = new BigDecimal(price);
					if (boundaryMode == 1) {
						if (userPrice.compareTo(upPrice) >= 0) {
							price = FinanceFormat.formatPrice(
                                    stockItem.marketType, stockItem.upPrice);
						} else if (userPrice.compareTo(downPrice) < 0) {
							price = FinanceFormat.formatPrice(
                                    stockItem.marketType, stockItem.downPrice);
						} else {
							price = calculatorPirce(price, first);
						}
					} else if (boundaryMode == 2) {
						if (userPrice.compareTo(upPrice) > 0) {
							price = FinanceFormat.formatPrice(
                                    stockItem.marketType, stockItem.upPrice);
						} else if (userPrice.compareTo(downPrice) <= 0) {
							price = FinanceFormat.formatPrice(
                                    stockItem.marketType, stockItem.downPrice);
						} else {
							price = calculatorPirce(price, first);
						}
					} else {
						price = calculatorPirce(price, first);
					}
				} else {
					price = calculatorPirce(price, first);
				}
			}
		}
		return price;
	}

	protected void setLimitMessageColor() {
		ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
		((TextView) headerView
				.findViewById(R.id.TV_Data2))
				.setTextColor(Color.RED);
	}

	/**
	 * Shows the margin HTML in a dialog: from loanData, or from dayTradeCheckData when sh is true.
	 * With Trade3007 2 the ready flag is cleared.
	 */
	protected void queryLoanData(boolean sh) {
		if (tpParameters.getTrade3007() == 2) {
			loanDataReady = false;
		}

		String result = null;

		if (!sh) {
			result = loanData.get("HTML");
		} else {
			result = dayTradeCheckData.get("HTML");
		}

		WebView myWebView = new DratetoWebView(activity);
		myWebView.loadDataWithBaseURL(
				"about:blank",
				wrapHtml(ReadCSS(), result), "text/html",
				"utf-8", null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity).setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN"));
		alertDialogBuilder.setView(myWebView);
		alertDialogBuilder.setPositiveButton("關　閉", null).show();
	}

	/**
	 * Clears the form after an order when clearDataAfterOrder says so (handler code 6); otherwise
	 * only the send flags are reset.
	 */
	protected void clearAfterOrder() {
		if (clearDataAfterOrder()) {
			messageHandler.sendEmptyMessage(6);
		} else {
			clearflag();
		}
	}

	/**
	 * Checks the typed code and then clicks the change button in code, so both paths use the same
	 * lookup logic.
	 */
	protected void searchStockEvent() {
		String text = stockInput.getText().toString();
		if (TextUtils.isEmpty(text))
			return;
		if (text.length() >= 1) {
			if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(),
					configProperties.getProperty("KEY_IN_RULE4"),
					configProperties.getProperty("INPUT_RULE4"))) {
				stockInput.setTextColor(SkinUtility
						.getColor(SkinKey.Z11));
				errorLayout.setVisibility(View.VISIBLE);
				return;
			}
			changeButton.performClick();
		}
	}

    @Override
    public void setBest5View() {
        bestFiveView = (BestFiveOrderView) orderView.findViewById(R.id.BestFive);
        bestFiveView.setStageMode(3);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
        bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.invalidate();

        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {

            @Override
            public void clickBuy(STKItem item, int index, String price) {
                if ((price != null) && !price.equals("") &&
                        !price.equals("--")) {
                    if (!allowAfterHours) {
                        if ((orderView.findViewById(R.id.RB_After) == null)
                                || ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                            return;
                        }
                    }

                    // 調整會連動帶動顏色切換
                    if (SoTradeV2.this.orderSetupEnabled) {
                        if (orderBox.isEnable(2)) {
                            if (orderBox.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
                            } else if (orderBox.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
                            }
                        }
                    }
                    priceInput.setText(price);
                    priceInput.setTag("M1");
                    priceInput.setTextColor(Color.WHITE);

                    // A tapped price cannot apply to the fixed-price session, so after-hours is
                    // switched back to normal.
                    if (!isRTYPE()) {
                        if (((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                            ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                        }
                    }

                    if (CheckFirstETF()) {
                        // 上下5檔不觸發
                        firstEtfLimitFlag = false;
                    }

                    // 設定游標
                    priceInput.setSelection(priceInput.getText().length());
                }
            }

            @Override
            public void clickSell(STKItem item, int index, String price) {
                if ((price != null) && !price.equals("") &&
                        !price.equals("--")) {
                    if (!allowAfterHours) {
                        if ((orderView.findViewById(R.id.RB_After) == null)
                                || ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                            return;
                        }
                    }

                    if (SoTradeV2.this.orderSetupEnabled) {
                        if (orderBox.isEnable(2)) {
                            if (orderBox.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
                            } else if (orderBox.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
                            }
                        }
                    }

                    priceInput.setText(price);
                    priceInput.setTag("M1");
                    priceInput.setTextColor(Color.WHITE);

                    if (!isRTYPE()) {
                        if (((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                            ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                        }
                    }

                    if (CheckFirstETF()) {
                        // 上下5檔不觸發
                        firstEtfLimitFlag = false;
                    }

                    // 設定游標
                    priceInput.setSelection(priceInput.getText().length());
                }
            }

        });
    }

    /**
     * Text containing "@@" makes showLoanStyle render the "loanStyle" entry of loanData, not the
     * text passed in; empty or null hides the loan view.
     */
    protected void setLoanInfoText(String loanInfo) {

        if (!TextUtils.isEmpty(loanInfo) && loanInfo.contains("@@")) {
            showLoanStyle();
        } else {
            TextView TV_LoanInfo = (TextView) orderView.findViewById(R.id.TV_Loan);

            if ((loanInfo == null) || loanInfo.trim().equals("")) {
                TV_LoanInfo.setVisibility(View.GONE);
                TV_LoanInfo.setText("");
                TV_LoanInfo.setOnClickListener(null);
                TV_LoanInfo.setVisibility(View.GONE);
            } else {

                TV_LoanInfo.setVisibility(View.VISIBLE);
                TV_LoanInfo.setText(loanInfo);
                TV_LoanInfo.setOnClickListener(null);
                TV_LoanInfo.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Finds and sets up the seek bar. Type 0 uses the limit-up and limit-down actions; other types
     * use step-by-touch listeners. Limits are passed only when the stock has both limits and a
     * market type.
     */
    protected void setPriceSeekbar(int proType) {
        priceSeekBar = null;
        priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
        priceSeekBar.init(proType);
        if ((this.stockItem != null) && (priceSeekBar != null)) {
            if (proType == 0) {
                priceSeekBar.setOrderUPListener(price_orderUP);
                priceSeekBar.setOrderDNListener(price_orderDN);
            } else {
                priceSeekBar.setPriceOnTouchAddListener(new PriceAddOnTouchListener());
                priceSeekBar.setPriceOnTouchDecListener(new PriceDecOnTouchListener());
            }

            priceSeekBar.setOrderSeekListener(priceSeekBarListener);

            if ((this.stockItem.upPrice == null) || (this.stockItem.downPrice == null)) {
                return;
            }
            if (this.stockItem.marketType != null) {
                priceSeekBar.SetInfo(this.stockItem.marketType, this.stockItem.type, this.stockItem.yClose, this.stockItem.upPrice, this.stockItem.downPrice, this.stockItem.code);
            }
        } else if (priceSeekBar != null) {
            priceSeekBar.SetProgressCenter();
        }
    }

    /**
     * With ForceFirstSellFlag the option is checked and hidden, not shown. Hiding always unchecks
     * it and clears estimateShown.
     */
    protected void setSellDayTradeCheckVisible(boolean isVisible) {
        View sellDayTradeCheckLayout = orderView.findViewById(R.id.so_layout_firstsell);
        if ((sellDayTradeCheckLayout != null) && (sellDayTradeCheckBox != null)) {
            if (isVisible) {
                if (accInfo.getForceFirstSellFlag()) {
                    sellDayTradeCheckLayout.setVisibility(View.GONE);
                    sellDayTradeCheckBox.setChecked(true);
                    estimateShown = true;
                } else {
                    sellDayTradeCheckLayout.setVisibility(View.VISIBLE);
                }
            } else {
                sellDayTradeCheckLayout.setVisibility(View.GONE);
                sellDayTradeCheckBox.setChecked(false);
                estimateShown = false;
            }
        }
    }

    /**
     * Wires the stock code input. Touch marks the code as edited and either clears the form or
     * puts the cursor at the end. Editor actions search. Focus loss searches unless a lookup is
     * already requested or the error row is showing. Typing hides the error row.
     */
    protected void setStockInputView() {
        errorLayout = (LinearLayout) orderView.findViewById(R.id.error_layout);
        bottomTextView = (TextView) orderView.findViewById(R.id.error_text);
        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 10));
        stockInput = (StockEditText) orderView.findViewById(R.id.ET_ITEMID_INPUT);
        stockInput.setActivity(activity);
        stockInput.iStockEditText = this;
        LinearLayout layoutConfirm = (LinearLayout) orderView.findViewById(R.id.layout_comfirm);
        stockInput.setActivityRootView(layoutConfirm);
        stockInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                codeChanged = true;

                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.GONE);
                }

                if (clearDataAfterSwitchItem()) {
                    messageHandler.sendEmptyMessage(6);
                } else {
                    stockInput.requestFocus();
                    stockInput.setSelection(stockInput.getText().length());
                }

                return false;
            }
        });

        stockInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                changeRequested = true;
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

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (isCancelOrder()) {
                    return;
                }

                if (errorLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (!hasFocus && !changeRequested) {
                    if (v.getId() == R.id.ET_ITEMID_INPUT) {
                        String stockPrice = priceInput.getText().toString().trim();
                        String inputText = stockInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(inputText)) {
                            // Focus loss searches only when the code differs from the last
                            // requested one, or no price is shown yet.
                            if ((TextUtils.isEmpty(lastStockCode) || !TextUtils.equals(lastStockCode, inputText)) || TextUtils.equals(stockPrice, "")) {
                                searchStockEvent();
                            }
                        }
                    }
                }
            }
        };
        stockInput.setOnFocusChangeListener(inputFocusChangeListener);
        stockInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    stockInput.setTextColor(SkinUtility.getColor(SkinKey.Z05));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

    }

    /**
     * Applies session rules after a stock loads. A visible, selected odd lot locks cash outside
     * market "06" and sets share labels and default volume. Market "06" forces the normal session
     * with a typed price. Default volumes are skipped when a preset exists.
     */
    protected void setWarrantTrade() {
        if (!isRTYPE() && (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) && (((RadioButton) orderView.findViewById(R.id.RB_Share)).getVisibility() == View.VISIBLE)) {
            orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
            orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            unitLabel.setText("單位:股");

            String unitLimit = "上限" + (Integer.parseInt(stockItem.unit) - 1);
            commentView.setText(unitLimit);
            if (this.orderSetupEnabled) {
                if (this.spareNames == null) {
                    quantityInput.setText(orderBox.getStockZeroDefaultVol());
                }
            } else if (this.spareNames == null) {
                quantityInput.setText("1");
            }

            // 設定游標
            quantityInput.setSelection(quantityInput.getText().length());
            return;
        }

        if (isRTYPE() && (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) && (((RadioButton) orderView.findViewById(R.id.RB_Share)).getVisibility() == View.VISIBLE)) {
            unitLabel.setText("單位:股");

            String unitLimit = "上限" + (Integer.parseInt(stockItem.unit) - 1);
            commentView.setText(unitLimit);
            if (this.orderSetupEnabled) {
                if (this.spareNames == null) {
                    quantityInput.setText(orderBox.getStockZeroDefaultVol());
                }
            } else if (this.spareNames == null) {
                quantityInput.setText("1");
            }

            // 設定游標
            quantityInput.setSelection(quantityInput.getText().length());
            return;
        }

        if (isRTYPE()) {
            if (this.orderSetupEnabled) {
                if (this.spareNames == null) {
                    quantityInput.setText(orderBox.getStockDefaultVol());
                }
            } else if (this.spareNames == null) {
                this.quantityInput.setText("1");
            }

            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
            ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);

            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("M1");

            priceInput.setEnabled(true);
            ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
            ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
            if (priceSeekBar != null) {
                priceSeekBar.setEnable(true);
            }

            // 設定游標
            quantityInput.setSelection(quantityInput.getText().length());
        }
    }

    /**
     * Adds a tap on the loan text that opens the margin HTML when the data has "HTML". The tap is
     * ignored while the alert is on and Trade3007 is 2.
     */
    protected void setupLoanInfoTextOnClickListener(Hashtable<String, String> loanInfo, boolean showBorrowEntrance) {
        if ((loanInfo.get("HTML") != null) && !loanInfo.get("HTML").equals("")) {
            ((TextView) orderView.findViewById(R.id.TV_Loan)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertEnabled && (tpParameters.getTrade3007() == 2)) {
                        return;
                    }
                    queryLoanData(showBorrowEntrance);

                }
            });
        }
    }

    /**
     * Shows the given message, or the "SIMPLE" entry when the message is empty, and wires the
     * detail tap.
     */
    protected void showLoanInfo(Hashtable<String, String> loanInfo, boolean showBorrowEntrance, String loanInfoMsg) {
        setLoanInfoText(TextUtils.isEmpty(loanInfoMsg) ? loanInfo.get("SIMPLE") : loanInfoMsg);
        setupLoanInfoTextOnClickListener(loanInfo, showBorrowEntrance);
    }

    /**
     * ACTIVE_POP_MSG sends the reply as an active message. Otherwise the alert shows the reply
     * text when showBorrowEntrance is true, or the generic done text.
     */
    protected void showOrderSuccessMessage(AccountsObject oObject, boolean showBorrowEntrance) {
        if (accInfo.isACTIVE_POP_MSG()) {
            sendActiveMsg(oObject);
        } else {
            showAlert(showBorrowEntrance ? oObject.getMSG() : ACCInfo.getMessage("O_DONE"));
        }
    }

    /**
     * Shows the three quick buttons (order list, fills, modify) when the product ID and product
     * type match a fixed check, or when STOCK_ORDER_BUTTONS is set.
     */
    protected void showStockOrderBtn() {
        if (!(accInfo.getTPProdID().equals("KGI") && (CommonInfo.productType != CommonInfo.VERSION_TELECOM)) && !accInfo.isSTOCK_ORDER_BUTTONS()) {
            return;
        }

        orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
        TextView orderQuery = (TextView) orderView.findViewById(R.id.Btn_Account_entrust);
        TextView settlementQuery = (TextView) orderView.findViewById(R.id.Btn_Account_deal);
        TextView orderModify = (TextView) orderView.findViewById(R.id.Btn_Account_modify);

        orderQuery.setText(accInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN1" , "委託回報"));
        settlementQuery.setText(accInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN2" , "成交回報"));
        orderModify.setText(accInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN3" , "刪改"));

        orderQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_entrust", "LIST");
            }
        });
        settlementQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_deal", "LIST");
            }
        });
        orderModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_modify", "LIST");
            }
        });
    }

    protected void showUpDownMessage() {
        if (CheckFirstETF()) {
            ACCInfo.getInstance();
            String message = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogUtility.showSimpleAlertDialog(activity, message).show();
        }
    }

    /**
     * Needs the current headerView from doConfirm, since the W4001 reply lands in its TV_Data4.
     */
    public void showWarningText() {
        if ((loanInfo.get("SIMPLE") != null) && !loanInfo.get("SIMPLE").equals("")) {
            headerView.findViewById(R.id.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView) headerView.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(loanInfo.get("SIMPLE")));
        }
    }

    /**
     * True when the finance item SHOW_STOCK_MSG is "Y". It is also true when Trade3007 is not 0,
     * Type3007 is 2 and there is no order setup or its Result3 is off.
     */
    protected boolean show_stock_msg() {
        boolean show_stock_msg = false;
        boolean b_3007 = false;
        if (tpLibAdapter.TLHelper.containsFinanceItemKey("SHOW_STOCK_MSG")) {
            String temp[] = (String[]) tpLibAdapter.TLHelper.getFinanceItem("SHOW_STOCK_MSG");
            if (temp[0].equals("Y")) {
                show_stock_msg = true;
            }
        }

        if (tpParameters.getTrade3007() != 0) {
            if (tpParameters.getType3007() == 2) {
                b_3007 = true;
            }
        }

        // 注單不存在或未啟用 Result3 時才依 3007 設定顯示
        boolean isOrderBoxNull = true;
        if (orderBox != null) {
            isOrderBoxNull = orderBox.isEnableResult3(0) ? false : true;
        }

        return (isOrderBoxNull && b_3007) || show_stock_msg;
    }

    /**
     * Restores a saved price and volume after recreation. Flag labels get their tags and colors
     * again; a plain number keeps the current tag. Both saved values are cleared afterwards.
     */
    protected void applyPendingPrice() {

        priceInput.setText(spareText2);

        if (spareText2.contains("漲停")) {
            priceInput.setTextColor(Color.RED);
            priceInput.setTag("#9");
        } else if (spareText2.contains("跌停")) {
            priceInput.setTag("#1");
            priceInput.setTextColor(0xFF006600);
        } else if (spareText2.contains("定價")) {
            priceInput.setTag("#3");
            priceInput.setTextColor(Color.WHITE);
        } else if (spareText2.contains("平盤")) {
            priceInput.setTag("#5");
            priceInput.setTextColor(Color.WHITE);
        } else if (spareText2.contains("市價")) {
            priceInput.setTag("M");
            priceInput.setTextColor(Color.WHITE);
        }

        quantityInput.setText(spareText3);

        // 設定游標
        quantityInput.setSelection(quantityInput.getText().length());
        spareText2 = "";
        spareText3 = "";
    }

    /**
     * #9 maps to upPrice, #1 to downPrice, #3 and #5 to yClose; any other value, including "M", is
     * returned unchanged.
     */
    protected String transcodingOfPrice(String price) {
        if (stockItem == null) {
            return price;
        }
        if (price.equals("")) {
            return price;
        }
        if (price.equals("#9") || price.equals("#1") || price.equals("#3") || price.equals("#5")) {
            if (price.equals("#9")) {
                price = stockItem.upPrice;

            }

            if (price.equals("#1"))
            {
                price = stockItem.downPrice;
            }
            if (price.equals("#3") || price.equals("#5"))
            {
                price = stockItem.yClose;
            }
        }

        return price;
    }

    protected String transferFlagPrice(String price) {
        if (stockItem == null) {
            return price;
        }
        if (price.equals("")) {
            return price;
        }
        if (price.equals("#9") || price.equals("#1") || price.equals("#3") || price.equals("#5")) {
            if (price.equals("#9")) {// #9 = 漲停
                price = stockItem.upPrice;
            } else if (price.equals("#1"))// #1 = 跌停
            {
                price = stockItem.downPrice;
            } else if (price.equals("#3") || price.equals("#5"))// #3、#5 = 平盤、定價
            {
                price = stockItem.yClose;
            }
        }

        return price;
    }

    /**
     * Runs checkMasurePrice and shows the tick alert when it fails.
     */
    protected boolean validatePriceRange(CharSequence inputPrice) {
        boolean checkMeasurePrice = checkMasurePrice(inputPrice.toString());
        if (!checkMeasurePrice) {
            showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return checkMeasurePrice;
    }

    /**
     * Wires the sell day-trade box. Checking it sets estimateShown and SFBA and unchecks the
     * day-trade box. With Trade3007 1 and Type3007 3, a visible check loads day-trade margin data
     * ("0", "3") or shows the cached data (code 8); unchecking hides the loan text.
     */
    protected void initFirstSellCheckBox() {
        sellDayTradeCheckBox = (DratetoCheckBox) orderView.findViewById(R.id.CKB_FirstSell);
        sellDayTradeCheckBox.setStyle(2);
        if (sellDayTradeCheckBox != null) {
            sellDayTradeCheckBox.setText(ACCInfo.getMessage("STOCK_ORDER_FIRST_SELL"));
            sellDayTradeCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            estimateShown = isChecked;
                            buyChecked = isChecked;
                            if (isChecked && dayTradeCheckBox != null) {
                                dayTradeCheckBox.setChecked(false);
                                dayTradeChecked = false;
                            }
                            if (tpParameters.getTrade3007() == 1 && tpParameters.getType3007() == 3) {
                                if (buttonView.isShown() && isChecked) {
                                    if (dayTradeCheckData == null) {
                                        TPQuery3007("0", "3");
                                    } else {
                                        messageHandler.sendEmptyMessage(8);
                                    }
                                } else {
                                    if (loanInfoText != null && loanInfoText.getVisibility() == View.VISIBLE) {
                                        loanInfoText.setVisibility(View.GONE);
                                    }
                                    setLoanInfoText(null);
                                }
                            }
                            checkDayTradeWarning();
                        }
                    });
        }
    }

    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        switch (status.status) {
            case 0:
                if (!pendingFlag) {
                    if (status.serverName.equals(publishTelegram.getServerName(lastStockCode, true))) {
                        if (spareFlag1 && !lastStockCode.equals("")) {
                            // View work is posted to the UI thread because network status
                            // callbacks are not assumed to arrive on it. The runnable uses a copy
                            // of lastStockCode taken before the reset below sets the field to
                            // empty.
                            final String reloadCode = lastStockCode;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != actionBar)
                                        actionBar.show();

                                    ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
                                    payTypeGroup.check(R.id.RB_PayAll);
                                    stockInput.setTag(reloadCode);
                                    getStkData(reloadCode, false);
                                }
                            });
                            spareFlag1 = false;
                            lastStockCode = "";
                        }
                        spareFlag3 = true;
                    } else if (status.serverName.equals("P")) {
                        spareFlag2 = true;
                        boolean isPConnected = NetworkManager.getInstance().isConnect("S");
                        if (stockItem != null) {
                            if (TextUtils.isEmpty(stockItem.error) && isPConnected) {
                                PushStock(stockItem.code);
                            }
                        }
                    }
                    if (spareFlag3 && spareFlag2) {
                        if (!TextUtils.isEmpty(lastStockCode)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stockInput.setTag(lastStockCode);
                                    getStkData(lastStockCode, false);
                                }
                            });
                        }
                        spareFlag3 = false;
                        spareFlag2 = false;
                    }
                }
                break;
            case 1:
                if (status.serverName.equals("S") || status.serverName.equals("P")) {
                    spareFlag3 = false;
                    spareFlag2 = false;
                }
                break;
        }
    }

    /**
     * Sets up the matching icon. It is hidden with allowAfterHours; when the stock message is
     * required, a tap starts the ticket margin query. With stock matching the icon is shown only
     * when it has its own action, and the info icon shows in its place otherwise.
     */
    protected void initQueryIcon(View view) {
        matchingIcon = (ImageView) view.findViewById(R.id.IV_QuerySM);
        if (matchingIcon == null) return;


        if (allowAfterHours) {
            matchingIcon.setVisibility(View.GONE);
            return;
        }

        boolean hasOwnIcon = false;
        if (checkStockMessageRequired()) {
            matchingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loanTicketRequested = true;
                    QueryLoanTicket();
                }
            });
            matchingIcon.setVisibility(View.VISIBLE);
            hasOwnIcon = !accInfo.isOpenStockMatching();
        } else {
            matchingIcon.setVisibility(View.INVISIBLE);
        }

        if (accInfo.isOpenStockMatching()) {
            if (!hasOwnIcon) {
                matchingIcon.setVisibility(View.GONE);
            }

            boolean hideInfo = isRTYPE() || hasOwnIcon;
            updateInfoIcon(!hideInfo);
        }
    }

    /**
     * Shows margin text after a W3007 reply. In normal mode it opens the alert when enabled and
     * picks the text by mode and payment type, using "loanStyle" when present. In day-trade mode
     * it uses dayTradeCheckData only while the sell day-trade box is checked. It ends by updating
     * warnings and the estimate.
     */
    protected void changeLoanData(boolean isLoanType) {
        if (!isLoanType && loanData != null) {
            String style = loanData.get("SIMPLE");

            if (alertEnabled) {
                String alert = loanData.get("ALERT");
                WebView web = new DratetoWebView(activity);
                web.loadDataWithBaseURL("about:blank",
                        wrapHtml(ReadCSS(), alert), "text/html", "utf-8", null);
                new AlertDialog.Builder(activity)
                        .setTitle("個股狀態提示").setView(web).setPositiveButton("確定", null).show();
            }

            if (show_stock_msg()) {
                showLoanInfo(loanData, false, style);
            } else if (loanMode) {
                showLoanInfo(loanData, false, style);
            } else if (((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked() && loanData.containsKey("STOCK_MSG")) {
                if (loanData.containsKey("loanStyle"))
                    style = loanData.get("loanStyle");
                else
                    style = loanData.get("STOCK_MSG");
                showLoanInfo(loanData, false, style);
            } else if (((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).isChecked()) {
                if (loanData.containsKey("loanStyle"))
                    style = loanData.get("loanStyle");
                showLoanInfo(loanData, false, style);
            } else if (((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).isChecked()) {
                if (loanData.containsKey("loanStyle"))
                    style = loanData.get("loanStyle");
                showLoanInfo(loanData, false, style);
            } else {
                setLoanInfoText(null);
            }

        } else if (isLoanType && dayTradeCheckData != null) {
            if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
                showLoanInfo(dayTradeCheckData, true, null);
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
     * Requests the full quote for stkID on channel "S"; the reply arrives as GETSTK in callback().
     * Loan data and the push observer are dropped first, so old margin data and pushes cannot mix
     * with the new stock.
     */
    public void getStkData(String stkID, boolean isOnResume) {
        setLoanInfoText(null);
        loanData = null;
        dayTradeCheckData = null;
        // A true isOnResume resets the first-sell flags and hides their controls; false keeps
        // them.
        buyChecked = isOnResume ? false : buyChecked;
        bfsaEnabled = isOnResume ? false : bfsaEnabled;
        setSellDayTradeCheckVisible(isOnResume ? false : buyChecked);
        setStockLoading(isOnResume ? false : bfsaEnabled);
        showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));

        PublishTelegram pt = PublishTelegram.getInstance();
        NetworkManager nm = NetworkManager.getInstance();
        if (nm.hasObserver(telegramObserver))
            nm.removeObserver(telegramObserver);

        String packet = FunctionTelegram.getInstance().getSTKFull(stkID);
        unsetValue = pt.send("S", packet, this);

        // lastStockCode is stored after sending, so it always names the most recently requested stock.
        this.lastStockCode = stkID;
        if (stockInput != null)
            CommonUtility.hiddenKeyboard(activity, stockInput);
    }

    /**
     * Opens the margin HTML from loanData in a zoomless web view; loanData must be non-null.
     */
    protected void queryLoanData() {
        if (tpParameters.getTrade3007() == 2) {
            loanDataReady = false;
        }
        String html = loanData.get("HTML");
        WebView web = new DratetoWebView(activity);
        ((DratetoWebView) web).setDefaultItemHideZoom();
        web.loadDataWithBaseURL("about:blank",
                wrapHtml(ReadCSS(), html), "text/html", "utf-8", null);
        new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN"))
                .setView(web).setPositiveButton("關　閉", null).show();
    }

    /**
     * Called with false when the side is cleared; does nothing in this class.
     */
    protected void onFirstSellChanged(boolean checkDayTrade) {
    }

    protected void onTradeInfoResult(TradeInfo info, View view) {
    }

    /**
     * Returning false makes doConfirm show the raw condition text without the ROD, IOC or FOK
     * explanation.
     */
    protected boolean isFirstSellAllowed() {
        return false;
    }

    protected void onStockCodeInput(String code) {
    }

    /**
     * Called after side, payment, session and loan changes; does nothing in this class.
     */
    protected void checkDayTradeWarning() {
    }

    /**
     * Returning false makes doConfirm show the price on its own buy or sell line.
     */
    protected boolean isWarningShown() {
        return false;
    }

    @Override
    public int getAccountType() {
        return 0;
    }

    protected void clearLoanData() {
    }

    protected void onDataReceived(Object telegram) {
    }

    /**
     * Returning false makes doConfirm use the unit wording and not the lot wording for quantities.
     */
    protected boolean isLoanShown() {
        return false;
    }

    protected void onLoanVisibilityChanged(boolean hasMultipleTypes) {
    }

    protected void onPageRefresh() {
    }

    protected void setStockLoading(boolean toLoadingState) {
    }

    protected void onTradeTypeChanged(int type) {
    }

    /**
     * Called after every session, side and payment change and after each item refresh; does
     * nothing in this class.
     */
    protected void onTradeReset() {
    }
}
