package com.drateto.trade.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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

public class SoTrade extends BaseTrade implements ICallback {

    public static final int DATA_IDCODE = 0;
    public static final int DATA_DEFAULT_VOLUMN = 1;
    public static final int DATA_UNIT = 2;
    public static final int DATA_PRODUCT_TYPE = 3;
    public static final int DATA_TRANSACTION_TYPE = 4;
    public static final int DATA_PRODUCT_PRICE = 5;

    private static final String TAG = "so_trade";

    private String[] DLG;

    private final int RESULT_OK = 100;
    private boolean isQuery = false;
    private boolean isAlert = false;

    private TextView TV_Loan;
    private TextView TV_LoanTime;

    private Hashtable<String, String> loanData;
    private Hashtable<String, String> loanData_fstSell;
    private CheckBox cb_fstsell;
    private RadioGroup SO_SRG_TRADETYPE;
    private ImageView BTN_SEARCH;
    private ImageView BTN_QuerySM;
    private Button BTN_GetPrice;
    private TextView TV_UNIT;
    private TextView TV_COMMENT;
    private String[] PNUM = null;
    private boolean SFBA = false;
    private String SEC_CODE = "";
    private String PriceStatus;
    boolean isFirstEtfLimit;

    private boolean tradeWarningFlag = false;
    private Hashtable<String, String> TradeWarningTable;
    private String YMSG;
    private String NMSG;
    private boolean isEmergingStock;
    private boolean isShowMargin = false;
    private boolean isSellDayTrade = false;
    private boolean isSY = false;
    private boolean isDialogLoan = false;
    private boolean isShowCurr = false;
    private boolean isInputFocus = false;
    private SO_Setup so;

    private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {

        // Runs whenever the buy/sell group changes, including when it is cleared to no selection
        // (-1); each branch resets background, seek bar colour and day-trade checkbox so the
        // screen matches the side.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            itemIdInput.clearFocus();
            // If a stock id of at least four characters is entered but no quote has been loaded
            // (deal shows "--") and the price is still empty, trigger a search first so later
            // price logic has stock data.
            if (((TextView) orderView.findViewById(R.id.TV_PriceDeal)).getText()
                    .toString().equals("--")
                    && !itemIdInput.getText().toString().equals("")
                    && itemIdInput.getText().toString().length() >= 4
                    && priceInput.getText().toString().equals("")) {
                BTN_SEARCH.performClick();
            }
            if (checkedId == R.id.s_rb_buy) {
                orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                // Day-trade sell option applies only to sells, so it is hidden on the buy side.
                setSellDayTradeCheckVisible(false);
            } else if (checkedId == R.id.s_rb_sell) {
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
            // Seek bar limits depend on the chosen side, so they are recomputed after every side
            // change.
            SeekBarFlagSetting();
            // For this product id a side change wipes any chosen price back to manual entry,
            // except for the fixed-price state shown as "定價".
            if (tpProdId.equals("TCS") && !priceInput.getText().toString().equals("定價")) {
                priceInput.setEnabled(true);
                priceInput.setText("");
                priceInput.setTag(null);
                BTN_GetPrice.setText("現價");
            }
        }
    };

    private View.OnClickListener rg_Loan_query = new View.OnClickListener() {

        // Refreshes the user info before querying so the 3007 request uses the currently selected
        // account.
        public void onClick(View v) {
            userInfo = userGroup.getMapUserInfo();
            // Mode 1 only queries once data is flagged as queried; cached loanData is shown
            // through handler message 4 instead of a new request.
            if (tpParameters.getTrade3007() == 1 && isQuery) {
                if (loanData == null)
                    TPQuery3007("0", "");
                else
                    stk_handler.sendEmptyMessage(4);
            } else if (tpParameters.getTrade3007() == 2) {
                // Mode 2 always issues a fresh "2" query and marks the data as queried.
                isQuery = true;
                TPQuery3007("2", "");
            }

        }
    };
    private RadioGroup.OnCheckedChangeListener rg_trade = new RadioGroup.OnCheckedChangeListener() {

        // Handles the payment-type group (full cash, loan, ticket); it updates loan info and
        // day-trade text to match the selection.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            itemIdInput.clearFocus();
            // Same pre-search rule as the side listener: fetch the quote before acting if only the
            // id has been typed.
            if (((TextView) orderView.findViewById(R.id.TV_PriceDeal)).getText()
                    .toString().equals("--")
                    && !itemIdInput.getText().toString().equals("")
                    && itemIdInput.getText().toString().length() >= 4
                    && priceInput.getText().toString().equals("")) {
                BTN_SEARCH.performClick();
            }
            if (checkedId == R.id.RB_PayAll) {
                // When loan info is not shown, paying in full hides the loan time row and clears
                // the loan text.
                if (tpParameters.getType3007() != 2) {
                    if (!isShowMargin) {
                        if (TV_LoanTime != null && TV_LoanTime.getVisibility() == View.VISIBLE) {
                            ((LinearLayout) TV_LoanTime.getParent()).setVisibility(View.GONE);
                        }
                        setLoanInfoText(null);
                    }
                }
                if (isShowMargin) {
                    // Margin accounts only query 3007 if the selected account can take loans, and
                    // only when no query is already done.
                    if(UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan()) {
                        if (tpParameters.getTrade3007() == 1 && !isQuery) {
                            Query3007("0");
                        }
                    } else {
                        setLoanInfoText(null);
                    }
                }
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
            // Payment type affects whether the day-trade sell checkbox is offered, so it is
            // refreshed after every change.
            displayOrHideSellDayTradeCheckBox();
        }
    };
    private RadioGroup.OnCheckedChangeListener rg_type = new RadioGroup.OnCheckedChangeListener() {

        // Handles the order-type group (odd lot, normal, after-hours); it resets quantity, unit
        // labels, price and allowed payment types.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            itemIdInput.clearFocus();
            if (((TextView) orderView.findViewById(R.id.TV_PriceDeal)).getText()
                    .toString().equals("--")
                    && !itemIdInput.getText().toString().equals("")
                    && itemIdInput.getText().toString().length() >= 4
                    && priceInput.getText().toString().equals("")) {
                BTN_SEARCH.performClick();
            }
            // Nothing below can work without a loaded stock, so the change is ignored until one
            // exists.
            if (stockItem == null)
                return;
            if (isEmergingStock) {
                if (checkedId == R.id.RB_Share) {
                    if (orderSetupEnabled) {
                        // Odd-lot quantity must stay below one board lot; the default is clamped
                        // to unit minus one. Example: unit 1000, default 2000 gives 999. Assumes
                        // unit and the default are numeric strings, or parseInt throws.
                        int stockVolume = Integer.parseInt(priceSetting.getStockZeroDefaultVol());
                        if (stockVolume < Integer.parseInt(stockItem.unit)) {
                            quantityInput.setText(priceSetting.getStockZeroDefaultVol());
                        } else if (stockVolume >= Integer.parseInt(stockItem.unit)) {
                            quantityInput.setText(String.valueOf(Integer.parseInt(stockItem.unit) - 1));
                        }
                    } else {
                        quantityInput.setText("1");
                    }
                    TV_UNIT.setText("單位:股");
                    // The shown limit is one less than the lot size, e.g. "上限999" for a 1000-share
                    // unit.
                    TV_COMMENT.setText("上限" + (Integer.parseInt(stockItem.unit) - 1));
                } else {
                    if (orderSetupEnabled) {
                        quantityInput.setText(priceSetting.getStockDefaultVol());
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
                // Odd-lot orders allow only full-cash payment, so loan and ticket are disabled and
                // full cash is forced.
                if (checkedId == R.id.RB_Share) {
                    ((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
                            .setEnabled(false);
                    ((RadioButton) orderView.findViewById(R.id.RB_PayTicket))
                            .setEnabled(false);
                    ((RadioButton) orderView.findViewById(R.id.RB_PayAll))
                            .setChecked(true);
                    if (orderSetupEnabled && stockItem != null) {
                        int stockVolume = Integer.parseInt(priceSetting.getStockZeroDefaultVol());
                        if (stockVolume < Integer.parseInt(stockItem.unit)) {
                            quantityInput.setText(priceSetting.getStockZeroDefaultVol());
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
                        quantityInput.setText(priceSetting.getStockDefaultVol());
                    } else {
                        quantityInput.setText("1");
                    }
                    if (stockItem != null) {
                        TV_UNIT.setText("1單位");
                        TV_COMMENT.setText(stockItem.unit + "股");
                    }
                }

                // After-hours orders use a fixed price: the field shows "定價", is tagged "#3" and
                // every price control is locked.
                if (checkedId == R.id.RB_After) {
                    priceSeekBar.SetProgressCenter();
                    priceInput.setText("定價");
                    priceInput.setTextColor(Color.MAGENTA);
                    priceInput.setTag("#3");
                    priceInput.setEnabled(false);
                    BTN_GetPrice.setEnabled(false);
                    priceSeekBar.setEnable(false);

                } else {
                    if (orderSetupEnabled) {
                        if (stockItem != null) {
                            // With order setup on, the starting price comes from the setup rule
                            // applied to deal, bid, ask and previous close.
                            String setupResult = tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, priceSetting);
                            priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, setupResult));
                        } else {
                            priceInput.setText("");
                        }
                    } else {
                        priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.deal));
                    }
                    priceSeekBar.setEnable(true);
                    priceInput.setTextColor(Color.WHITE);
                    // Tag "M1" marks a manually set price; other code reads the tag, so it must
                    // match the text shown.
                    priceInput.setTag("M1");
                    priceInput.setEnabled(true);

                    // Market type "06" has no quick-price menu, so the price button is disabled
                    // for it.
                    if (!stockItem.marketType.equals("06")) {
                        BTN_GetPrice.setEnabled(true);
                    } else {
                        BTN_GetPrice.setEnabled(false);
                    }
                    SeekBarFlagSetting();
                }
                // When isSY is set, no payment type may be chosen, overriding the enables above.
                if (isSY) {
                    ((RadioButton) orderView
                            .findViewById(R.id.RB_PayAll)).setEnabled(false);
                    ((RadioButton) orderView
                            .findViewById(R.id.RB_PayTicket)).setEnabled(false);
                    ((RadioButton) orderView
                            .findViewById(R.id.RB_PayLoan)).setEnabled(false);
                }

                // Normal orders in market type "06" allow neither loan, ticket nor after-hours
                // types.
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
    private View.OnClickListener btn_price = new Button.OnClickListener() {

        // Opens the quick-price menu. If the parameters give custom flag names, items are matched
        // by text; otherwise a fixed list is cut down by the SOLIMIT setting.
        public void onClick(View v) {
            String[] PriceInfo = {"現價", "漲停", "平盤", "跌停"};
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
                                // Text matching means the order of the custom names does not
                                // matter, but a name holding none of the keywords falls to the
                                // current-price branch.
                                if (flagNames[position].contains("跌停")) {
                                    limitDown();
                                    quantityInput.requestFocus();
                                } else if (flagNames[position].contains("平盤")) {
                                    priceInput.setText("平盤價");
                                    priceInput.setEnabled(false);
                                    priceInput.setTextColor(0xFFFFD700);
                                    // Tag "#5" marks a flat (previous close) price order; the
                                    // field is locked since no numeric price is sent.
                                    priceInput.setTag("#5");
                                    quantityInput.requestFocus();
                                } else if (flagNames[position].contains("漲停")) {
                                    limitUp();
                                    quantityInput.requestFocus();
                                } else {
                                    if (orderSetupEnabled) {
                                        if (stockItem != null) {
                                            priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, priceSetting));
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
                // SOLIMIT 1 offers only the limit on the chosen side (up for buy, down for sell);
                // SOLIMIT 2 offers only the current price.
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
                                // Positions refer to the fixed four-item list; under SOLIMIT 1
                                // position 1 is the side's limit, so the side is checked again
                                // here.
                                switch (position) {
                                    case 0:
                                        if (orderSetupEnabled) {
                                            if (stockItem != null) {
                                                priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, priceSetting));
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
                                // For the "CAP" product or accounts with the first-ETF limit,
                                // limit prices on a first ETF raise a warning and record the
                                // status in PriceStatus.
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
                                            // Returning skips caDialog.cancel() so the menu stays
                                            // open behind the warning.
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
    private View.OnClickListener btn_selectsec = new Button.OnClickListener() {

        public void onClick(View v) {
            // Only emerging stocks with recommended securities firms get the firm picker; each
            // entry holds [code, name], and the chosen code goes to SEC_CODE.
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
    private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            accountIndex = position;
            accountPopMenu.dismiss();
        }
    };
    /**
     * Routes work to the UI thread by message code. Code 2 refreshes item data, runs doData once
     * when spareFlag0 is set, then queues the stock alert (13).
     */
    private Handler stk_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    UpdateItemData();
                    if (spareFlag0) {
                        spareFlag0 = false;
                        doData();
                    }
                    orderPush();
                    stk_handler.sendEmptyMessage(13);
                    break;
                case 0:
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
                    // Code 16 expects a TradeInfo in msg.obj; codes 3 and 5 expect an
                    // AccountsObject and a String.
                    TradeInfo info = (TradeInfo) msg.obj;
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

            // Only user drags move the price, so setting progress from code does not feed back
            // into the price field.
            if (fromUser) {
                priceSeekBar.SetProgress_to_Price((EditText) orderView.findViewById(R.id.ET_Price));
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // When the drag ends the bar snaps to match the text, keeping the two in sync.
            priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
        }
    };
    private View.OnClickListener price_orderB = new View.OnClickListener() {

        // Tapping a quote price copies it into the price field. For non-emerging stocks it does
        // nothing while after-hours is chosen or the after-hours button is missing.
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
                    if (priceSetting.isEnable(2)) {
                        // Touch mode 2 switches to the side matching the tapped quote, mode 3 to
                        // the opposite side; the sell listener swaps them.
                        if (priceSetting.getTouchBS() == 1) {
                            // touch mode 1 keeps the current side
                        } else if (priceSetting.getTouchBS() == 2) {
                            ((RadioButton) orderView
                                    .findViewById(R.id.s_rb_buy))
                                    .setChecked(true);
                            orderView
                                    .setBackgroundColor(getResources()
                                            .getColor(backgroundBuyColor));
                        } else if (priceSetting.getTouchBS() == 3) {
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

                // For non-R types a tapped price leaves after-hours and goes back to normal, since
                // after-hours takes a fixed price.
                if (!isRTYPE()) {
                    if (((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                        ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                    }
                }
            }
        }
    };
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
                    if (priceSetting.isEnable(2)) {
                        if (priceSetting.getTouchBS() == 1) {
                            // touch mode 1 keeps the current side
                        } else if (priceSetting.getTouchBS() == 2) {
                            ((RadioButton) orderView
                                    .findViewById(R.id.s_rb_sell))
                                    .setChecked(true);
                            orderView
                                    .setBackgroundColor(getResources()
                                            .getColor(backgroundSellColor));
                        } else if (priceSetting.getTouchBS() == 3) {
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
    private View.OnClickListener btn_vol_add = new Button.OnClickListener() {

        // Empty or non-positive quantity resets to 1; text that is not a number throws
        // NumberFormatException.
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
                    // Quantity never goes below 1.
                    if (vol > 1) {
                        quantityInput.setText(String.valueOf(vol - 1));
                    } else {
                        quantityInput.setText("1");
                    }
                }
            }
        }
    };
    private View.OnClickListener price_touch = new View.OnClickListener() {

        public void onClick(View v) {
            // In after-hours mode price taps are ignored, keeping the fixed price.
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
}
