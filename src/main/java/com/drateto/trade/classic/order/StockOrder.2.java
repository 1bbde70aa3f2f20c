package com.drateto.trade.classic.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import java.util.Hashtable;

public class StockOrder extends BaseFragment implements ICallback, IObserver {
    private View orderView = null;
    private boolean isQuery = false;
    private ImageView imageView;
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;
    private TPParameters param;
    private STKItem stk;
    private ACCInfo accInfo;

    private EditText etPrice;
    private String PriceStatus;
    // 融資資料，尚未取得時以 3007 查詢
    private Hashtable<String, String> loanData;
    private int accindex = 0;
    // 漲跌停價委託被 ETF 限制擋下時為 true
    boolean ctyFlag = false;
    private boolean isSettingDate = false;

    /**
     * Day-trade flag values "2" and "3" allow selling first. Any other value, including an empty
     * one, does not.
     */
    private boolean ACCCanFistSell() {
        String data = getSelectedUser().getSelectSCUserDetailInfo().getSTKDayTradeFlag();
        return data.equals("2") || data.equals("3");
    }

    private AdapterView.OnItemSelectedListener listen_accselect = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // The index is kept so that later steps use the account now selected.
            accindex = position;
            // The day-trade message is shown only when the account enables it. getShowMsgBySymbol
            // chooses between the symbol-based form and the plain form.
            if (accInfo.getShowDayTradeMsg()) {
                if (accInfo.getShowMsgBySymbol()) {
                    ShowDayTradeMsg(true);
                } else
                    ShowDayTradeMsg(false);
            }
            // The sell day-trade checkbox is refreshed on every account change, because
            // ACCCanFistSell depends on the selected user.
            displayOrHideSellDayTradeCheckBox();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    private View.OnClickListener btn_price = new View.OnClickListener() {
        public void onClick(View view) {
            String[] priceArr = new String[]{"現價", "漲停", "平盤", "跌停"};
            // A server-supplied list of price names replaces the fixed list. The entries are then
            // matched by the substrings 跌停, 平盤 and 漲停 instead of by position.
            if (param.getSOPRICEFLAG_NAME() == null) {
                // SOLIMIT 1 offers only the limit on the chosen side: 漲停 for a buy, 跌停 for a sell.
                // SOLIMIT 2 offers only 現價. Any other value keeps all four items.
                if (TPParameters.getInstance().getSOLIMIT() == 1) {
                    final RadioGroup group = (RadioGroup) orderView.findViewById(R.id.RadioGroup01);
                    int check_id = group.getCheckedRadioButtonId();
                    if (check_id == R.id.RB_BUY)
                        priceArr = new String[]{"現價", "漲停"};
                    else
                        priceArr = new String[]{"現價", "跌停"};
                } else if (TPParameters.getInstance().getSOLIMIT() == 2) {
                    priceArr = new String[]{"現價"};
                }
                // The array must be final because the dialog callback reads the label by the
                // clicked index to apply the ETF limit check.
                final String[] priceName = priceArr;
                new AlertDialog.Builder(activity)
                        .setTitle(accInfo.getMessage("MSG_FUNC"))
                        .setItems(priceName, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                switch (i) {
                                    // Any index outside 0 to 3 clears the field, enables it and
                                    // drops its tag, so the order is left without a price type.
                                    default:
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setText("");
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setEnabled(true);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setTag(null);
                                        break;

                                    case 0: //現價
                                        // In OSS mode the default price comes from deal, buy, sell
                                        // and yClose through the OrderBoxV2 settings. In the other
                                        // mode it is the last deal price alone.
                                        if (isOSS) {
                                            if (stk != null) {
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price))
                                                        .setText(AccountUtility
                                                                .SetupDefaulePrice(
                                                                        stk.deal,
                                                                        stk.buy,
                                                                        stk.sell,
                                                                        stk.yClose,
                                                                        oss));
                                            } else {
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price))
                                                        .setText("");
                                            }
                                        } else {
                                            ((EditText) orderView
                                                    .findViewById(R.id.ET_Price))
                                                    .setText(stk.deal);
                                        }
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setEnabled(true);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setTextColor(Color.BLACK);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setTag("M1");
                                        break;
                                    // With SOLIMIT 1 the list is {現價, 漲停} for a buy and {現價, 跌停}
                                    // for a sell, so index 1 means either limit, and the side is
                                    // read again here. With SOLIMIT 2 the list has only 現價, so
                                    // this case does not occur.
                                    case 1://漲停，或依買賣別為漲停/跌停
                                        // With SOLIMIT 0 index 1 is always 漲停 in the full
                                        // four-item list. With any SOLIMIT other than 0 or 1, this
                                        // case leaves the field unchanged.
                                        if (TPParameters.getInstance().getSOLIMIT() == 0) {
                                            ((EditText) orderView
                                                    .findViewById(R.id.ET_Price)).setText("漲停價");
                                            ((EditText) orderView
                                                    .findViewById(R.id.ET_Price)).setEnabled(false);
                                            ((EditText) orderView
                                                    .findViewById(R.id.ET_Price))
                                                    .setTextColor(Color.RED);
                                            ((EditText) orderView
                                                    .findViewById(R.id.ET_Price)).setTag("#9");
                                            ((EditText) orderView
                                                    .findViewById(R.id.ET_UNIT)).requestFocus();
                                        } else if (TPParameters.getInstance().getSOLIMIT() == 1) {
                                            final RadioGroup group = (RadioGroup) orderView.findViewById(R.id.RadioGroup01);
                                            int check_id = group.getCheckedRadioButtonId();
                                            if (check_id == R.id.RB_BUY) {
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price)).setText("漲停價");
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price)).setEnabled(false);
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price))
                                                        .setTextColor(Color.RED);
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price)).setTag("#9");
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_UNIT)).requestFocus();
                                            } else {
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price)).setText("跌停價");
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price)).setEnabled(false);
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price))
                                                        .setTextColor(0xFF006600);
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price)).setTag("#1");
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_UNIT)).requestFocus();
                                            }
                                        }
                                        break;

                                    case 2://平盤
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setText("平盤價");
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setEnabled(false);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price))
                                                .setTextColor(0xFFFFD700);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setTag("#5");
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_UNIT)).requestFocus();
                                        break;
                                    case 3://跌停
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setText("跌停價");
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setEnabled(false);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price))
                                                .setTextColor(0xFF006600);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setTag("#1");
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_UNIT)).requestFocus();
                                        break;
                                }

                                if (stk != null) {
                                    // The limit-price check runs only after the field has been
                                    // filled, so for a first-day ETF under this rule the field
                                    // already shows the limit price when the alert appears;
                                    // ctyFlag and PriceStatus record that state.
                                    if ((accInfo.getTPProdID().toUpperCase()).equals("CAP") || accInfo.isFirst_ETF_limit == true) {
                                        if (CheckFirstETF()
                                                && ((priceName[i]).contains("漲停") || (priceName[i]).contains("跌停"))) {
                                            // ctyFlag stays true until a later choice passes this
                                            // check, which is the only place that resets it to
                                            // false.
                                            ctyFlag = true;
                                            showSimpleAlertDialog(accInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG"));
                                            // 記下被擋下的是漲停或跌停
                                            if ((priceName[i]).contains("漲停")) {
                                                PriceStatus = "漲停";
                                            } else if ((priceName[i]).contains("跌停")) {
                                                PriceStatus = "跌停";
                                            }
                                            // The return only skips resetting ctyFlag; the price
                                            // field keeps what the switch above wrote.
                                            return;
                                        }
                                        // Any accepted choice clears the flag, including 現價 and 平盤
                                        // picked after a blocked limit price.
                                        ctyFlag = false;
                                    }
                                }
                            }
                        }).show();
            } else {
                String[] arrName = param.getSOPRICEFLAG_NAME();
                new AlertDialog.Builder(activity)
                        .setTitle(accInfo.getMessage("MSG_FUNC"))
                        .setItems(arrName, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                // The names are fetched again inside the callback. This assumes
                                // the list is the same as the one the dialog was built from, so
                                // that index i refers to the clicked label.
                                String[] arrName = param.getSOPRICEFLAG_NAME();
                                if (stk != null) {
                                    // The rule applies to CAP accounts, or whenever the account
                                    // sets isFirst_ETF_limit. It is checked before any field is
                                    // touched, so a blocked choice leaves the price as it was.
                                    if ((accInfo.getTPProdID().toUpperCase()).equals("CAP") || accInfo.isFirst_ETF_limit == true) {
                                        if (CheckFirstETF()) {
                                            if ((arrName[i]).contains("漲停") || (arrName[i]).contains("跌停")) {
                                                showSimpleAlertDialog(accInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG"));
                                                return;
                                            }
                                        }
                                    }
                                }


                                // The checks run in the order 跌停, 平盤, 漲停. A name containing more
                                // than one of these words takes the first match.
                                if ((arrName[i]).contains("跌停")) {
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setText("跌停價");
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setEnabled(false);
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price))
                                            .setTextColor(0xFF006600);
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setTag("#1");
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_UNIT)).requestFocus();
                                    return;
                                }

                                if ((arrName[i]).contains("平盤")) {
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setText("平盤價");
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setEnabled(false);
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setTextColor(0xFFFFD700);
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setTag("#5");
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_UNIT)).requestFocus();
                                    return;
                                }

                                if ((arrName[i]).contains("漲停")) {
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setText("漲停價");
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setEnabled(false);
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setTextColor(Color.RED);
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setTag("#9");
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_UNIT)).requestFocus();
                                    return;
                                }


                                // A name matching none of the three words falls through to the
                                // current-price branch and is treated like 現價.
                                if (isOSS) {

                                    if (stk != null) {
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price))
                                                .setText(AccountUtility
                                                        .SetupDefaulePrice(stk.deal,
                                                                stk.buy, stk.sell,
                                                                stk.yClose, oss));

                                    } else {
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setText("");
                                    }
                                } else {
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setText(stk.deal);
                                }
                                ((EditText) orderView
                                        .findViewById(R.id.ET_Price)).setEnabled(true);
                                ((EditText) orderView.findViewById(R.id.ET_Price))
                                        .setTextColor(Color.BLACK);
                                ((EditText) orderView
                                        .findViewById(R.id.ET_Price)).setTag("M1");
                            }
                        }).show();
            }

        }
    };


    private View.OnClickListener btn_comfirm = new View.OnClickListener() {//點選委託下單，把資料帶到確認畫面

        public void onClick(View view) {
            if (stk == null) return;
            // A trailing dot is cut at the last dot, so "12." becomes "12" before the tick check
            // and before confirming.
            if (etPrice.getText().toString().endsWith(".")) {
                etPrice.setText(etPrice.getText().toString().substring(0, etPrice.getText().toString().lastIndexOf(".")));
            }
            // measurePrice returns "" when no tick warning is needed. Otherwise it returns the
            // tick size expected for this price range, which is shown to the user.
            String price = measurePrice(etPrice.getText().toString());
            // An empty tick-size table skips the warning and goes straight to the confirm view.
            if (price.equals("") || ACCInfo.PriceScale.size() <= 0 || ACCInfo.PriceScale == null) {
                SetupComfirmView(view);
            } else {
                //價格不符跳動檔次時，先詢問是否仍要下單
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Confirming despite a tick mismatch still opens the confirm view. Cancel only
                // closes the dialog and keeps the entered values.
                builder.setMessage(etPrice.getText().toString() + "所在價格區間跳動檔次應為" + price + "，是否仍要下單?")
                        .setTitle("提示訊息")
                        .setCancelable(false)
                        .setPositiveButton(accInfo.getMessage("OK"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        SetupComfirmView(view);
                                    }
                                })
                        .setNegativeButton(accInfo.getMessage("CANCEL"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };


    /**
     * This handler carries work from network callbacks onto the UI thread. The message codes are
     * internal and are sent only within this class.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    getPrice();
                    break;

                case 1:
                    // While a query is in flight the loan data is not redrawn, so a newer query
                    // result is not overwritten by older data.
                    if (!isQuery)
                        changeLoanData();

                    break;

                case 9:
                    changeLoanData(true);
                    break;

                case 4:
                    queryLoanData(false);
                    break;

                case 10:
                    // Code 10 queries 3007 only when loan is available and the 3007 type is 2.
                    // Code 12 checks loan availability alone. If the data is already cached, both
                    // paths post code 1 instead of querying again.
                    if (getSelectedUser().getSelectSCUserDetailInfo().isAvailableLoan()
                            && param.getType3007() == 2) {
                        // A null loanData means there has been no 3007 reply yet for this screen.
                        if (loanData == null) {
                            Query3007("0", "2");
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                    break;

                case 12:
                    if (getSelectedUser().getSelectSCUserDetailInfo().isAvailableLoan()) {
                        if (loanData == null) {
                            Query3007("0");
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    break;
                case 2:
                    // The flag is set before refreshView so that the refresh sees a date change.
                    isSettingDate = true;
                    refreshView();
                    break;

                case 16:
                    SetDataView();
                    break;

                case 8:
                    SwitchViewData();
                    break;

                case 3:
                    CheckDLG((AccountsObject) msg.obj);
                    break;
                case 5:
                    JumpOrder();
                    break;
                case 6:
                    stopProgressDialog();
                    break;
                case 7:
                    // In OSS mode clearing happens only when OrderBoxV2 asks for it. Otherwise the
                    // form is always cleared.
                    if (isOSS) {
                        if (oss.getClearStatu()) {
                            ClearViewData();
                        }
                    } else {
                        ClearViewData();
                    }

                    break;
                case 11:
                    showWarningText();
                    break;
                case 13:
                    String errorMessage = (String) msg.obj;
                    AccountDetailHelper.showHtmlDialog((IFunction) activity, errorMessage);
                    break;
                case 14:
                    // The observer is removed only if it is registered, so a repeated code 14 has
                    // no effect.
                    if (NetworkManager.getInstance().hasObserver(StockOrder.this)) {
                        NetworkManager.getInstance().removeObserver(StockOrder.this);
                    }
                    break;
                case 15:
                    final String symbol = (String) msg.obj;
                    // An empty symbol is ignored, so no push subscription starts without a stock.
                    if (!TextUtils.isEmpty(symbol)) {
                        PushStock(symbol);
                    }
                    break;
                case 17:
                    Query3007("0");
                    break;
                case 18:
                    TPUtil.ShowCheckCodeErrorDialog(activity);
                    break;
                default:
                    break;
            }
        }

    };
    private View.OnClickListener price_orderB = new View.OnClickListener() {
        public void onClick(View v) {
            onBidPriceClick(v);
        }
    };

    private View.OnClickListener price_orderS = new View.OnClickListener() {
        public void onClick(View v) {
            onAskPriceClick(v);
        }
    };

    private View.OnClickListener price_touch = new View.OnClickListener() {
        public void onClick(View v) {

            String price = ((TextView) v).getText().toString();
            RadioButton rb = (RadioButton) orderView.findViewById(R.id.RB_After);
            // A quote cell is copied into the price only when it holds a real value and the
            // after-hours option is off or absent. A "--" placeholder is skipped.
            if (!price.equals("") && !price.equals("--")
                    && (rb == null || rb.isChecked() == false)) {
                ((EditText) orderView.findViewById(R.id.ET_Price))
                        .setText(price);
                ((EditText) orderView
                        .findViewById(R.id.ET_Price)).setTag("M1");
                ((EditText) orderView
                        .findViewById(R.id.ET_Price)).setTextColor(Color.BLACK);
                // This is true only if RB_After is checked, which the condition above already
                // ruled out. The switch back to the normal session does not run from this path.
                if (
                        (RadioButton) orderView.findViewById(R.id.RB_After) != null &&
                                ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                    ((RadioButton) orderView
                            .findViewById(R.id.RB_Normal)).setChecked(true);
                }
            }
        }
    };

}
