package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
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

/**
 * Stock order form: keeps the buy/sell choice, the pay type, the price seek bar and the loan state
 * in step, and routes background results to the UI thread through messageHandler.
 */
public class SoTradeV2 extends BaseTrade implements ICallback, IStockEditText {
    /**
     * Index constants for the DATA_ fields, numbered 0 to 8.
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
     * Private message codes for messageHandler, used beside its literal codes.
     */
    private static final int DO_W1000 = 17;
    private static final int SHOW_CHECKCODE_ERROR = 15;
    private static final int SHOW_HTML_DIALOG = 16;
    private static final int SHOW_STOCKWARNING = 14;
    protected LinearLayout errorLayout;
    protected TextView bottomTextView;
    protected String loanTimeText;
    protected boolean alertEnabled;
    protected SO_Setup setup;
    protected Hashtable<String, String> loanData;
    protected Hashtable<String, String> loanInfo;
    protected TextView unitLabel;
    protected TextView loanInfoText;
    protected ImageView changeButton;
    protected ImageView matchingIcon;
    protected CustomGetPriceSpinner priceSpinner;
    protected ViewGroup itemContainer;
    protected String[] confirmMessages;
    protected String confirmFuncKey;
    protected DratetoCheckBox dayTradeCheckBox;
    protected boolean dayTradeChecked;
    private View.OnFocusChangeListener inputFocusChangeListener;
    private String inputString;
    protected Hashtable<String, String> dayTradeCheckData;
    protected TextView stockWarningText;
    protected String loanMessage;
    protected boolean loanTicketRequested;
    protected StockEditText stockInput;
    private boolean setSearchText;
    protected RadioGroup payTypeGroup;
    protected DratetoCheckBox sellDayTradeCheckBox;
    protected boolean allowAfterHours;
    protected boolean changeRequested;
    protected boolean loanDataReady = false;
    protected String lastStockCode = "";
    protected boolean showAlert = false;
    protected String[] extraFields = null;
    protected boolean buyChecked = false;
    protected boolean bfsaEnabled = false;
    protected boolean estimateShown = false;
    protected boolean loanMode = false;
    protected boolean isInLst4001 = false;
    protected boolean currencyVisible = false;
    public boolean isSY = false;
    protected boolean currencyToggled = false;
    protected boolean codeChanged = false;
    protected String pendingText = "";
    protected boolean priceAlertShown = false;
    protected boolean firstEtfLimitFlag = false;
    protected boolean dayTradeFlag = false;
    protected boolean nowBuyFlag = true;
    /**
     * -1 means nothing is selected.
     */
    protected int selectedIndex = -1;
    /**
     * Limit-up button: sets the price, moves the bar to its maximum, then rechecks the ETF item on
     * the buy side (true).
     */
    private View.OnClickListener price_orderUP = new View.OnClickListener() {
        public void onClick(View v) {
            SoTradeV2.this.limitUp();
            SoTradeV2.this.priceSeekBar.setSeerBartoMAX();
            SoTradeV2.this.checkETFItem(true);
        }
    };
    /**
     * Limit-down counterpart: moves the bar to its minimum and rechecks the ETF item with false.
     */
    private View.OnClickListener price_orderDN = new View.OnClickListener() {
        public void onClick(View v) {
            SoTradeV2.this.limitDown();
            SoTradeV2.this.priceSeekBar.setSeerBartoMIN();
            SoTradeV2.this.checkETFItem(false);
        }
    };
    protected SeekBar.OnSeekBarChangeListener priceSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // When the drag ends, the typed price snaps the bar back to a valid position.
        public void onStopTrackingTouch(SeekBar seekBar) {
            SoTradeV2.this.priceSeekBar.SetPrice_to_Progress(SoTradeV2.this.priceInput.getText().toString());
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags write a price. Programmatic progress changes leave the field alone,
            // so moving the bar in code does not overwrite a typed price.
            if (fromUser) {
                SoTradeV2.this.priceSeekBar.SetProgress_to_Price((EditText) SoTradeV2.this.orderView.findViewById(R.id.ET_Price));
                // The "M1" tag marks the price field as set from the seek bar.
                SoTradeV2.this.orderView.findViewById(R.id.ET_Price).setTag("M1");
            }
        }
    };
    @SuppressLint("HandlerLeak")
    protected Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message is dropped once the view is destroyed, so no branch below touches
            // widgets that no longer exist.
            if (!SoTradeV2.this.viewDestroyed) {
                // What 2 means stock data has arrived. Loading is ended and the item data
                // refreshed before any deferred doData runs, so that call works on the new stock.
                if (msg.what == 2) {
                    SoTradeV2.this.setSellDayTradeCheckVisible(false);
                    SoTradeV2.this.setStockLoading(false);
                    SoTradeV2.this.updateTickRows(SoTradeV2.this.stockItem.tick);
                    SoTradeV2.this.UpdateItemData();
                    // The flag is cleared before doData is called, so a re-entrant path cannot run
                    // the deferred work twice.
                    if (SoTradeV2.this.pendingDoData) {
                        SoTradeV2.this.pendingDoData = false;
                        SoTradeV2.this.doData();
                    }
                    SoTradeV2.this.updateDayTradeMsg();
                    SoTradeV2.this.setWarrantTrade();
                    SoTradeV2.this.orderPush();
                    if (SoTradeV2.this.dayTradeShown) {
                        SoTradeV2.this.setDayTradeMessage(true, "");
                    }
                    // The stock alert is posted as its own message (13) instead of being called
                    // directly, so it runs only after this refresh has finished.
                    SoTradeV2.this.messageHandler.sendEmptyMessage(13);
                    // A price that was held back while the stock loaded is applied only after the
                    // item data is in place.
                    if (!TextUtils.isEmpty(SoTradeV2.this.pendingPriceText)) {
                        SoTradeV2.this.applyPendingPrice();
                    }
                    SoTradeV2.this.onPageRefresh();
                } else if (msg.what == 0) {
                    SoTradeV2.this.setupBestFiveView();
                } else if (msg.what == 99) {
                    SoTradeV2.this.updateTickData((ArrayList) msg.obj);
                } else if (msg.what == 1) {
                    SoTradeV2.this.changeLoanData();
                } else if (msg.what == 4) {
                    SoTradeV2.this.queryLoanData();
                } else if (msg.what == 3) {
                    SoTradeV2.this.CheckDLG((AccountsObject) msg.obj);
                } else if (msg.what == 5) {
                    SoTradeV2.this.JumpOrder((String) msg.obj);
                } else if (msg.what == 16) {
                    AccountDetailHelper.showHtmlDialog(SoTradeV2.this.functionHost, (String) msg.obj);
                } else if (msg.what == 6) {
                    SoTradeV2.this.ClearViewData();
                    SoTradeV2.this.clearflag();
                    SoTradeV2.this.changeRequested = false;
                } else if (msg.what == 7) {
                    ((IFunction) SoTradeV2.this.activity).openSearchPage(new CommonSearchInterface() {
                        public void onStkItem(STKItem stkItem, int currentPage) {
                            // Before switching stocks, onAfterSend runs only when order setup is
                            // enabled, the switch is on and no doData is waiting.
                            if (SoTradeV2.this.orderSetupEnabled && SoTradeV2.this.switchView.getSwitchStatu() && !SoTradeV2.this.pendingDoData) {
                                SoTradeV2.this.onAfterSend();
                            }
                            SoTradeV2.this.getStkData(stkItem.code);
                        }

                        public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail spPdasn2sid2Detail, int currentPage) {
                            // This overload never handles the item; the two-argument form above
                            // does the work.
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
                } else if (msg.what == 14) {
                    SoTradeV2.this.ShowStockWarningMessage();
                } else if (msg.what == 15) {
                    TPUtil.ShowCheckCodeErrorDialog(SoTradeV2.this.activity);
                } else if (msg.what == 18) {
                    TradeInfo info = (TradeInfo) msg.obj;
                    View view = SoTradeV2.this.getHeaderView();
                    SoTradeV2.this.onTradeInfoResult(info, view);
                } else if (msg.what == 17) {
                    SoTradeV2.this.onDataReceived(msg.obj);
                }
            }
        }
    };
    protected boolean marginQueryPending = false;
    /**
     * Buy/sell listener. The three flags and both button colours are reset first, so each branch
     * starts from a neutral state before painting its own side.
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
            // The checkedId alone is not trusted: the button's isChecked is read again, and if it
            // is off the form falls back to the neutral background.
            if (checkedId == R.id.s_rb_buy) {
                if (((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_buy)).isChecked()) {
                    SoTradeV2.this.orderView.setBackgroundColor(SoTradeV2.this.activity.getResources().getColor(backgroundBuyColor));
                    if (SoTradeV2.this.priceSeekBar != null) {
                        // The first argument of setBackGroundDrawable matches the side: 1 for buy,
                        // 2 for sell, 0 for none.
                        SoTradeV2.this.priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                    }
                    ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                    ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_buy)).setTextColor(-1);
                } else {
                    if (SoTradeV2.this.priceSeekBar != null) {
                        SoTradeV2.this.priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
                    }
                    SoTradeV2.this.orderView.setBackgroundColor(SoTradeV2.this.activity.getResources().getColor(backgroundNoneColor));
                    ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_buy)).setTextColor(-6050126);
                }
                SoTradeV2.this.displayOrHideSellDayTradeCheckBox();
                // Only the buy branch hides the sell day-trade check; the sell branch leaves its
                // visibility to displayOrHideSellDayTradeCheckBox.
                SoTradeV2.this.setSellDayTradeCheckVisible(false);
                SoTradeV2.this.onTradeReset();
            } else if (checkedId == R.id.s_rb_sell) {
                if (((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_sell)).isChecked()) {
                    SoTradeV2.this.orderView.setBackgroundColor(SoTradeV2.this.activity.getResources().getColor(backgroundSellColor));
                    if (SoTradeV2.this.priceSeekBar != null) {
                        SoTradeV2.this.priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
                    }
                    ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                    ((RadioButton) SoTradeV2.this.orderView.findViewById(R.id.s_rb_sell)).setTextColor(-1);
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
            // All three branches end in the day-trade warning and the estimate, so both always
            // match the final side.
            SoTradeV2.this.checkDayTradeWarning();
            SoTradeV2.this.setEstimate();
        }
    };
    /**
     * Pay type listener. Focus is taken off the stock input first so an unfinished code entry does
     * not race the changes below.
     */
    protected RadioGroup.OnCheckedChangeListener payTypeCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (SoTradeV2.this.stockInput != null) {
                SoTradeV2.this.stockInput.clearFocus();
            }
            if (checkedId == R.id.RB_PayAll) {
                // With cash payment the loan text is cleared, except when getType3007 is 2 or loan
                // mode is on.
                if (!(SoTradeV2.this.tpParameters.getType3007() == 2 || SoTradeV2.this.loanMode)) {
                    SoTradeV2.this.setLoanInfoText(null);
                }
                // Loan data is requested only when it is missing, loan mode is on, the selected
                // user can take a loan, Trade3007 is 1 and no earlier reply has filled it. In
                // every other case the form works without that data.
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
                if (SoTradeV2.this.show_stock_msg()) {
                    // Message 1 runs changeLoanData on the handler, after this listener has
                    // returned.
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
            // These steps run for every pay type, so the day-trade checkbox, the warning and the
            // estimate always follow the new selection.
            SoTradeV2.this.displayOrHideSellDayTradeCheckBox();
            SoTradeV2.this.onTradeReset();
            SoTradeV2.this.checkDayTradeWarning();
            SoTradeV2.this.setEstimate();
        }
    };
}
