package com.drateto.trade.order;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.widget.PopMenuFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.widget.DratetoWebView;
import java.util.Hashtable;

public class SoTrade extends BaseTrade implements ICallback {
    private boolean isQuery = false;
    private boolean isAlert = false;
    private boolean SFBA = false;
    private boolean isShowMargin = false;
    private boolean isSellDayTrade = false;
    private boolean isEmergingStock;

    private Button BTN_GetPrice;
    private ImageView BTN_QuerySM;
    private TextView TV_UNIT;
    private TextView TV_COMMENT;
    private TextView TV_Loan;
    private TextView TV_LoanTime;
    private CheckBox cb_fstsell;
    private RadioGroup SO_SRG_TRADETYPE;
    private ImageView BTN_SEARCH;

    private Hashtable<String, String> loanData;
    private Hashtable<String, String> loanData_fstSell;

    private View.OnClickListener price_orderB;
    private View.OnClickListener price_orderS;
    private Handler stk_handler;
    private View.OnClickListener btn_vol_add;
    private View.OnClickListener btn_vol_dec;
    private RadioGroup.OnCheckedChangeListener rg_BS;
    private RadioGroup.OnCheckedChangeListener rg_trade;
    private RadioGroup.OnCheckedChangeListener rg_type;
    private View.OnClickListener btn_price;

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

                // The search runs for a code of four to six characters, or for any non-empty code
                // when the product ID is "CHS" in any letter case; anything else falls through to
                // message 7 on the stock handler.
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
        // Market type "06" changes the layout before getPrice runs: emerging stocks lock the
        // get-price button, and the others disable the pay-loan, pay-ticket and after-hours
        // options.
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

        // For R-type accounts the trade-type group gets no listener, so changing it has no effect
        // here.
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

        // The watcher is attached after the deal price is written, so that first setText does not
        // fire it.
        if (stockItem != null) {
            priceInput.setText(stockItem.deal);
            SetupPrePrice();
            priceInput.addTextChangedListener(priceWatcher);
        }
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed-price and flat-price text ignore the step buttons. Limit-up and limit-down
                // text are accepted alongside plain numbers, such as "12" or "-3.5", and handed to
                // measurePrice; any other text is rejected and cleared.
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
                        // boundaryMode 2 is set before measurePrice for a step down; the Price_In
                        // button uses 1 for a step up.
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
        // Without order setup, the default buy/sell always comes from the account's BS mode. With
        // it, the configured default is used only when there is no spare-name list and config slot
        // 0 is enabled; getDefaultBS is shifted down by one before it is passed on. With a spare
        // list and a stock already set, no default is applied.
        if (!orderSetupEnabled) {
            SetupDefBS(accInfo.getBSMODE());
        } else {
            if (spareNames == null) {
                if (bsConfig.isEnable(0)) {
                    SetupDefBS(String.valueOf(bsConfig.getDefaultBS() - 1));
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

                    // The sell-first loan info is handled here only when trade 3007 is 1 and type
                    // 3007 is 3. The first check queries with "0" and "3"; once the sell-first
                    // table is filled, message 8 is sent instead, so the query is not repeated.
                    if (tpParameters.getTrade3007() == 1 && tpParameters.getType3007() == 3) {
                        // Unchecking, or a change while the box is not shown, hides the loan-time
                        // row and clears the loan text.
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
        // The price bar and get-price button are active only when the market type is known and is
        // not "06"; a null stock or market type hides the bar.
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
        // A spare-name list loads its first entry at once; the list is assumed to be non-empty
        // when present.
        if (spareNames != null) {
            CheckStockData(spareNames[0]);
        }
        itemIdInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.GONE);
                }

                // Touching the code field hides the day-trade icon and, when the switch clears old
                // data, sends message 6. Returning false lets the field still take focus and open
                // the keyboard.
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
                    // The "next" action searches only when the field has text, while "done" always
                    // clicks search and lets the search handler deal with empty input.
                    case EditorInfo.IME_ACTION_NEXT:
                        if (!TextUtils.isEmpty(itemIdInput.getText().toString())) {
                            BTN_SEARCH.performClick();
                        }
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        BTN_SEARCH.performClick();
                        break;
                }

                // Returning false leaves the default editor action in place after the search.
                return false;
            }
        });

        return orderView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the view comes back, the enabled state, color and tag of the price field are
        // rebuilt from its text. Limit-down, flat, limit-up and fixed-price words lock the field
        // with tags #1, #5, #9 and #3; any other text unlocks it with tag M1. The checks run in
        // that order, so a text containing more than one of these words takes the first match.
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

        // Only the tag, which holds the loaded stock code, is saved; the typed text is not.
        if (itemIdInput != null && itemIdInput.getTag() != null) {
            outState.putString("IDCODE", itemIdInput.getTag().toString());
        }
    }

    /**
     * This always passes here; subclasses can override it to block the search button.
     */
    protected boolean isOrderValid() {
        return true;
    }

    @Override
    public void pushStockData(STKItem item) {
        // The incoming push is merged into the current stock item rather than replacing it. The UI
        // refresh goes through message 0 on the handler, because pushes may arrive off the main
        // thread.
        STKItemUtility.updateItem(this.stockItem, item);
        stk_handler.sendEmptyMessage(0);
    }

    @Override
    public void setBest5View() {
        orderView.findViewById(R.id.btn_best).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bestFivePopMenu.showAsDropDown(view);
            }
        });

        // The pop menu is built after the click listener is set, and the listener reads the field
        // when clicked, so the click uses the new menu.
        bestFivePopMenu = new PopMenuFive(activity);
        bestQuote = bestFivePopMenu.bestQuoteView;
        if (bestQuote != null) {
            bestQuote.setOrderBuyListener(price_orderB);
            bestQuote.setOrderSellListener(price_orderS);
        }
    }

    protected void fillTradeInfoView(TradeInfo trade, View view) {

    }

    public void showWarningText(View view, Hashtable<String, String> loanData) {
        // Only a non-empty SIMPLE entry is shown, rendered as HTML; without one, the TV_Data4 view
        // keeps its current state.
        if (!TextUtils.isEmpty(loanData.get("SIMPLE"))) {
            ((TextView) view.findViewById(R.id.TV_Data4)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(loanData.get("SIMPLE")));
        }
    }

    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {
        // getInstance is called for its side effect only; its result is not kept.
        PublishTelegram.getInstance();
        if (status.status == 0) {
            // Server "S" resets the type to normal and trade type to pay-all on the UI thread,
            // since status callbacks may come from a network thread.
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
     * Shows the loan text that fits the current side and pay type. The loan-time row is hidden at
     * the start, and the TV_Loan view is redrawn at the end.
     */
    private void changeLoanData(boolean isSellFirst) {
        RadioButton RB_PayAll, RB_PayLoan, RB_PayTicket;

        if (TV_LoanTime != null && TV_LoanTime.getVisibility() == View.VISIBLE)
            ((LinearLayout) TV_LoanTime.getParent()).setVisibility(View.GONE);
        // The order of branches decides which loan text is shown: type 3007 equal to 2 wins over
        // the margin flag, which wins over the radio-button checks. Sell-first data is used only
        // when sell-first is requested and its table exists; every other case clears the loan
        // text.
        if (isSellFirst == false && loanData != null) {
            String simple = loanData.get("SIMPLE");
            if (tpParameters.getType3007() == 2) {
                showLoanInfo(loanData, isSellFirst, simple);
                String alert = loanData.get("ALERT");
                // A non-empty ALERT also opens a dialog with that HTML, styled with the shared
                // CSS.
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
                // Pay-all shows the STOCK_MSG text only when the key is present; otherwise it
                // falls through to the later checks rather than showing SIMPLE.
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

        orderView.findViewById(R.id.TV_Loan).postInvalidate();
    }

    private void queryLoanData() {
        // When trade 3007 is 2, the query flag is cleared each time the dialog opens. The HTML
        // entry is wrapped with the shared CSS and a closing body tag.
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
