package com.drateto.trade.classic.order;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.MathUtility;

import java.math.BigDecimal;
import java.util.Hashtable;

public class StockOrder extends BaseFragment implements ICallback, IObserver {
    private static View searchView;
    private UserGroup group;
    private TPParameters param;
    private ACCInfo accInfo;

    private LayoutInflater localInflater;

    private View orderView = null;
    private ImageView imageView;
    private STKItem stk;

    private boolean isQuery = false;
    private boolean SFBA = false;
    private int priceScaleType = 0;
    private EditText etPrice;
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;
    private String[] data;
    private TextView TV_Loan;

    private Hashtable<String, String> loanData, loanData_fstSell;

    private String idcode_tmp = "";
    private int iswitch = 0;
    private boolean isShowMargin = false;
    private boolean stop_finance = false;
    private boolean stop_bearish = false;
    private int orderType = -1, buyorsell = -1, payType = -1;
    private String unitNumber = "";
    private CheckBox cb_fstsell;
    private boolean isSellDayTrade = false;
    private boolean loanbuy, marginsell;
    private boolean isEmergingStock;

    private void getPrice() {
        try {
            setPriceColorAndTextAttribute(((TextView) orderView.findViewById(R.id.TV_PriceDeal)), stk.yClose, stk.deal);
            setPriceColorAndTextAttribute(((TextView) orderView.findViewById(R.id.TV_PriceBuy)), stk.yClose, stk.buy);
            setPriceColorAndTextAttribute(((TextView) orderView.findViewById(R.id.TV_PriceSell)), stk.yClose, stk.sell);
            settingUpData();
            // Any failure while refreshing the quote is swallowed and leaves the old values on
            // screen.
            orderView.findViewById(R.id.TV_Loan).postInvalidate();
        } catch (Exception e) {

        }
    }

    private void settingUpData() {
        OrderBidAskAdapter adapter = ((OrderBestBidAskView) orderView.findViewById(R.id.order_best_bid_ask_layout)).getAdapter();
        adapter.setSTKItem(stk);
        adapter.notifyDataSetChanged();
    }

    private void openInputDialog() {
        searchView = localInflater.inflate(R.layout.search_stock, null);

        new AlertDialog.Builder(activity)
                .setTitle("請輸入股票代號")
                .setView(searchView)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg) {
                        // Each confirmed lookup clears data and bumps iswitch. An empty code only
                        // shows a warning and leaves the dialog's result unused.
                        String id = ((EditText) searchView.findViewById(R.id.ET_SearchInput)).getText().toString().trim();

                        if (!id.equals("")) {
                            data = null;
                            iswitch++;
                            getStockData(id);
                        } else
                            showSimpleAlertDialog(ACCInfo.getMessage("O_STKID_W"));

                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the code dialog leaves the screen, since there is no stock to
                        // order.
                        activity.onBackPressed();
                    }
                })
                .show();

    }

    private void getStockData(String id_code) {
        idcode_tmp = id_code;

        // The reply arrives later through the callback. The loan tables and SFBA are cleared right
        // away, so replies for the old code cannot be mixed with the new one.
        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKFull(id_code), this);
        showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));

        loanData = loanData_fstSell = null;
        SFBA = false;
    }

    /**
     * The fee is amount times the rate, rounded with estimateSetting[2] as the mode and [3] as the
     * digit, but never below MinCharge. When amount times rate is not above the minimum, the
     * minimum is used as it is.
     */
    private double getcharge(double paramDouble) {
        double d2 = this.accInfo.MinCharge;
        double d1;
        if (paramDouble * this.accInfo.charge > d2) {
            d1 = MathUtility.mul(paramDouble, this.accInfo.charge);
            d1 = round(d1, this.accInfo.estimateSetting[2], this.accInfo.estimateSetting[3]);
        } else {
            d1 = d2;
        }
        return d1;
    }


    private boolean isShowMargin() {
        return checkMarginType() == 3;

    }

    // a screen diagonal of 6 inches or more counts as a pad
    private boolean isPad() {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics display_metrics = new DisplayMetrics();
        display.getMetrics(display_metrics);
        int width = display_metrics.widthPixels;
        int height = display_metrics.heightPixels;
        double x = Math.pow(width / display_metrics.xdpi, 2);
        double y = Math.pow(height / display_metrics.ydpi, 2);

        return Math.sqrt(x + y) >= 6;

    }

    private boolean isRTYPE() {
        // This is the "06" market type, and only when the account's EM state is on.
        return stk != null && this.accInfo.getEMSTATE() && this.stk.marketType.equals("06");
    }

    private boolean isSellDayTradeCheckBoxChecked() {
        // The box counts only while it is shown, so a hidden but checked box is ignored.
        return cb_fstsell != null && cb_fstsell.isShown() && cb_fstsell.isChecked();
    }

    /**
     * Maps named prices to the stock's limit or reference price, and fits a number to the tick
     * table for its market. A null stock or empty input is returned unchanged.
     */
    private String measurePrice(String inputPrice) {

        if (this.stk == null)
            return inputPrice;

        String price = "";

        if (inputPrice.equals(""))
            return inputPrice;

        boolean isPriceCase = (inputPrice.equals("漲停價") || inputPrice.equals("跌停價") || inputPrice.equals("定價") || inputPrice.equals("平盤價"));
        if (isPriceCase) {
            // With type 0, a named price gives "", because no direction is chosen to convert it.
            if (this.priceScaleType == 0)
                return "";
            else if (this.priceScaleType == 1 || this.priceScaleType == 2) {
                if (inputPrice.equals("漲停價"))
                    inputPrice = this.stk.upPrice;
                else if (inputPrice.equals("跌停價"))
                    inputPrice = this.stk.downPrice;
                else if (inputPrice.equals("定價") || inputPrice.equals("平盤價")) {
                    inputPrice = this.stk.yClose;

                    if (this.stk.deal.equals("0") || this.stk.deal.equals(""))
                        inputPrice = this.stk.yClose;
                }
            }

            this.etPrice.setTextColor(Color.BLACK);
            this.etPrice.setEnabled(true);
        }

        boolean isCase = false;

        if (ACCInfo.PriceScale.containsKey(this.stk.marketType)) {
            String[] htPriceScale;

            // A key made of market type plus stock type takes priority over the market-type-only
            // key. Each entry is "low,high,step" bands separated by ';', with low inclusive and
            // high exclusive.
            if (ACCInfo.PriceScale.containsKey(this.stk.marketType + this.stk.type))
                htPriceScale = ACCInfo.PriceScale.get(this.stk.marketType + this.stk.type).split(";");
            else
                htPriceScale = ACCInfo.PriceScale.get(this.stk.marketType).split(";");
            // 轉換成數字型態
            BigDecimal bdPrice = new BigDecimal(inputPrice);

            try {
                BigDecimal bdScaleLow = null;
                BigDecimal bdScaleHigh = null;
                BigDecimal bdScaleStep = null;

                // 尋找適當升降單位
                for (int i = 0; i < htPriceScale.length; i++) {
                    if (htPriceScale[i].equals(""))
                        continue;
                    String[] tmpPriceScale = htPriceScale[i].split(",");
                    // Entries that do not have exactly three fields are skipped.
                    if (tmpPriceScale != null && tmpPriceScale.length == 3) {
                        bdScaleLow = new BigDecimal(tmpPriceScale[0]);
                        bdScaleHigh = new BigDecimal(tmpPriceScale[1]);

                        // 將不為升降單位整數倍的價格以選低或選高，轉換成符合升降單位
                        if (priceScaleType == 0) {
                            if (bdPrice.compareTo(bdScaleLow) >= 0 && bdPrice.compareTo(bdScaleHigh) < 0) {
                                bdScaleStep = new BigDecimal(tmpPriceScale[2]);
                                isCase = true;
                                break;
                            }
                        } else if (priceScaleType == 1) {
                            // Type 1 moves up a tick. Adding 0.0001 puts a price that sits exactly
                            // on a band's upper bound into the next band, so its step is the one
                            // used above that price.
                            if (bdPrice.add(BigDecimal.valueOf(0.0001)).compareTo(bdScaleLow) >= 0 && bdPrice.add(BigDecimal.valueOf(0.0001)).compareTo(bdScaleHigh) < 0) {
                                bdScaleStep = new BigDecimal(tmpPriceScale[2]);
                                isCase = true;
                                break;
                            }
                        } else if (priceScaleType == 2) {

                            // Type 2 moves down a tick. Subtracting 0.0001 puts a price that sits
                            // exactly on a band's lower bound into the band below.
                            if (bdPrice.subtract(BigDecimal.valueOf(0.0001)).compareTo(bdScaleLow) >= 0 && bdPrice.subtract(BigDecimal.valueOf(0.0001)).compareTo(bdScaleHigh) < 0) {
                                bdScaleStep = new BigDecimal(tmpPriceScale[2]);
                                isCase = true;
                                break;
                            }
                        }


                    }
                }

                if (isCase) {
                    if (priceScaleType == 0) {
                        // Type 0 only tests whether the price is a whole multiple of its band's
                        // step. The step is returned when it is not, and "" when it is.
                        if (bdPrice.compareTo(bdPrice.divide(bdScaleStep, 0, BigDecimal.ROUND_DOWN).multiply(bdScaleStep)) != 0)
                            price = bdScaleStep.toString();
                    } else if (priceScaleType == 1) {
                        // Rounds up to the next tick, moving a full tick even when the price is
                        // already on a tick. With step 0.05: 10.03 + 0.0001 gives 200.6 steps,
                        // rounded down to 200, plus 1 is 201, so 10.05. 10.05 gives 201.002 steps,
                        // so 202, so 10.10.
                        price = bdPrice.add(BigDecimal.valueOf(0.0001)).divide(bdScaleStep, 0, BigDecimal.ROUND_DOWN).add(BigDecimal.valueOf(1)).multiply(bdScaleStep).toString();
                    } else if (priceScaleType == 2) {
                        // Rounds down to the previous tick. With step 0.05: 10.05 - 0.0001 gives
                        // 200.998 steps, so 200, so 10.00. 10.03 - 0.0001 also gives 200, so
                        // 10.00.
                        price = bdPrice.subtract(BigDecimal.valueOf(0.0001)).divide(bdScaleStep, 0, BigDecimal.ROUND_DOWN).multiply(bdScaleStep).toString();
                    }

                    // The scale type is consumed by one call, so the next call goes back to the
                    // plain check unless it is set again.
                    priceScaleType = 0;

                    return price;

                } else {
                    return inputPrice;
                }


            } catch (Exception e) {

            }
        }

        price = inputPrice;

        return price;
    }

    private void onAskPriceClick(View v) {
        TextView tv = (TextView) v;
        String price = tv.getText().toString();

        if (!price.equals("") && !price.equals("--")) {

            // A quoted price fills the order only for emerging stocks, or when after-hours trading
            // is not selected.
            if (isEmergingStock || (orderView.findViewById(R.id.RB_After) != null && !((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked())) {

                if (isOSS) {
                    if (oss.isEnable(2)) {
                        // Touch mode 2 makes tapping the ask select sell, and mode 3 makes it
                        // select buy. The bid handler below maps them the other way. Mode 1 leaves
                        // the side alone.
                        if (oss.getTouchBS() != 1) {
                            if (oss.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.RB_SELL)).setChecked(true);//sell
                                orderView.setBackgroundColor(0xffe3ffd2);
                                if (accInfo.getTPProdID().equals("PLS")) {
                                    orderView.setBackgroundColor(0xff6ad2ff);
                                }
                            } else if (oss.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.RB_BUY)).setChecked(true);//buy
                                orderView.setBackgroundColor(0xfffee2e3);
                            }
                        }

                    }
                }

                ((EditText) orderView.findViewById(R.id.ET_Price)).setText(price);
                ((EditText) orderView.findViewById(R.id.ET_Price)).setTag("M1");
                ((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(Color.BLACK);

                // Picking a quoted price switches an after-hours order back to normal, except for
                // the "06" emerging-market type.
                if (!isRTYPE()) {
                    if (((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked())
                        ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                }

            }
        }

    }

    private void onBidPriceClick(View v) {
        TextView tv = (TextView) v;
        String price = tv.getText().toString();

        if (!price.equals("") && !price.equals("--")) {

            if (isEmergingStock || (orderView.findViewById(R.id.RB_After) != null && !((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked())) {

                if (isOSS) {
                    if (oss.isEnable(2)) {
                        if (oss.getTouchBS() != 1) {
                            // Touch mode 2 makes tapping the bid select buy, and mode 3 makes it
                            // select sell.
                            if (oss.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.RB_BUY)).setChecked(true);//buy
                                orderView.setBackgroundColor(0xfffee2e3);
                            } else if (oss.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.RB_SELL)).setChecked(true);//sell
                                orderView.setBackgroundColor(0xffe3ffd2);
                                if (accInfo.getTPProdID().equals("PLS")) {
                                    orderView.setBackgroundColor(0xff6ad2ff);
                                }
                            }
                        }
                    }
                }

                ((EditText) orderView.findViewById(R.id.ET_Price)).setText(price);
                ((EditText) orderView.findViewById(R.id.ET_Price)).setTag("M1");
                ((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(Color.BLACK);

                if (!isRTYPE()) {
                    if (((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked())
                        ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                }

            }
        }

    }

    private void queryLoanData(boolean isForecFirstSell) {
        // When trade3007 is 2, opening the loan detail clears isQuery.
        if (param.getTrade3007() == 2)
            isQuery = false;

        String HTML = "";

        // Chooses the HTML for normal margin or for forced first sell. The chosen table must
        // already be loaded.
        if (!isForecFirstSell) {
            HTML = loanData.get("HTML");
        } else {
            HTML = loanData_fstSell.get("HTML");
        }

        WebView loanContentView = new DratetoWebView(activity);
        StringBuffer loanContentHTML = new StringBuffer();
        loanContentHTML.append("<html>").append(ReadCSS()).append(HTML).append("</body></html>");

        loanContentView.loadDataWithBaseURL("about:blank", loanContentHTML.toString(), "text/html", "utf-8", null);

        new AlertDialog.Builder(activity)
                .setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN"))
                .setView(loanContentView)
                .setPositiveButton("關　閉", null)
                .show();
    }

    private UserInfo getSelectedUser() {
        // Spinner entries have the form "a-b". Both parts are needed to map the user, so an entry
        // without '-' fails here.
        String user[] = group.getUserAccount(activity, 0)[((Spinner) orderView.findViewById(R.id.Spinner_Account)).getSelectedItemPosition()].toString().split("-");
        group.mapUser(0, user[0], user[1]);
        return group.getMapUserInfo();
    }

    private void refreshView() {
        // Detaching and reattaching the same fragment rebuilds its view.
        getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
    }

    private void resetScreen() {
        // Message 7 keeps the order screen open for another order. Otherwise the screen is left.
        if (this.accInfo.isKEEP_ORDER())
            handler.sendEmptyMessage(7);
        else
            activity.onBackPressed();
    }

    /**
     * Rounds at 10^point using the type code: 0 down, 1 half up, 2 up, anything else unchanged.
     * With value 1234 and point 1: type 0 gives 1230, type 1 gives 1230, type 2 gives 1240. The
     * int casts cap this at the int range.
     */
    private double round(double value, int type, int point) {
        int tmp = (int) Math.pow(10, point);
        double rtnValue = value / tmp;

        switch (type) {
            case 0: // round down
                rtnValue = (int) rtnValue * tmp;
                break;
            case 1: // round off
                rtnValue = (int) (rtnValue + 0.5) * tmp;
                break;
            case 2: // round up
                int up = (int) rtnValue;
                if (up == rtnValue)
                    rtnValue = up * tmp;
                else
                    rtnValue = (up + 1) * tmp;
                break;
            default: // not round
                rtnValue = value;
                break;
        }

        return rtnValue;
    }

    private void saveSwitchData() {
        // The codes are orderType 0 normal, 1 after-hours, 2 share; buyorsell 0 buy, 1 sell;
        // payType 0 full, 1 loan, 2 ticket. A code keeps its old value when nothing matches.
        if (((RadioGroup) orderView.findViewById(R.id.RadioGroup04)).getCheckedRadioButtonId() == R.id.RB_Normal) {
            orderType = 0;
        } else if (((RadioGroup) orderView.findViewById(R.id.RadioGroup04)).getCheckedRadioButtonId() == R.id.RB_After) {
            orderType = 1;
        } else if (((RadioGroup) orderView.findViewById(R.id.RadioGroup04)).getCheckedRadioButtonId() == R.id.RB_Share) {
            orderType = 2;
        }

        if (((RadioGroup) orderView.findViewById(R.id.RadioGroup01)).getCheckedRadioButtonId() == R.id.RB_BUY) {
            buyorsell = 0;
        } else if (((RadioGroup) orderView.findViewById(R.id.RadioGroup01)).getCheckedRadioButtonId() == R.id.RB_SELL) {
            buyorsell = 1;
        }

        if (orderView.findViewById(R.id.RadioGroup03) != null) {
            if (((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).getCheckedRadioButtonId() == R.id.RB_PayAll) {
                payType = 0;
            } else if (((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).getCheckedRadioButtonId() == R.id.RB_PayLoan) {
                payType = 1;
            } else if (((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).getCheckedRadioButtonId() == R.id.RB_PayTicket) {
                payType = 2;
            }
        }
        unitNumber = ((EditText) orderView.findViewById(R.id.ET_UNIT)).getText().toString();
    }

    /**
     * The day-trade sell box applies only to a normal, full-payment sell.
     */
    private boolean isSellDayTradeCheckBoxVisible() {
        return ((RadioButton) orderView.findViewById(R.id.RB_Normal)).isChecked()
                && ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked()
                && ((RadioButton) orderView.findViewById(R.id.RB_SELL)).isChecked();
    }

    private void setSellDayTradeCheckVisible(boolean isShow) {
        View cb_Layout = orderView.findViewById(R.id.CKB_FirstSell_layout);

        if (cb_Layout != null && cb_fstsell != null) {

            if (isShow) {

                // With the force flag set, the box is hidden but checked, so a day-trade sell is
                // always sent.
                if (accInfo.getForceFirstSellFlag() == true) {
                    cb_Layout.setVisibility(View.GONE);
                    cb_fstsell.setChecked(true);
                    isSellDayTrade = true;
                } else {
                    cb_Layout.setVisibility(View.VISIBLE);
                }

            } else {
                cb_Layout.setVisibility(View.GONE);
                cb_fstsell.setChecked(false);
                isSellDayTrade = false;
            }

        }
    }

    private void setEstimate() {
        if (accInfo.isEstimateCost) {
            // These two flags must be set before estimateCost() and the separator check below read
            // them.
            loanbuy = ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).isChecked() && ((RadioButton) orderView.findViewById(R.id.RB_BUY)).isChecked();
            marginsell = ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).isChecked() && ((RadioButton) orderView.findViewById(R.id.RB_SELL)).isChecked();
            orderView.findViewById(R.id.TV_Estimate).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.VISIBLE);
            ((TextView) orderView.findViewById(R.id.TV_Estimate)).setText(ACCInfo.getMessage("ESTIMATE_COST"));

            // A large double prints in scientific notation, for example "1.2345E7".
            String estimateCost = "" + estimateCost();

            if (estimateCost.contains("E")) {

                // Expands the mantissa by padding its decimals with zeros up to the exponent.
                // "1.2345E7" becomes "1" and "2345", gets 3 zeros, and gives "12345000". Only the
                // case where the mantissa has no more decimals than the exponent is padded.
                String[] estimateCosts = estimateCost.split("E");
                String[] cost = estimateCosts[0].split("\\.");
                int submount = cost[1].length();

                if (submount < Integer.parseInt(estimateCosts[1])) {
                    for (int i = 0; i < Integer.parseInt(estimateCosts[1]) - submount; i++) {
                        cost[1] = cost[1] + "0";
                    }
                }

                estimateCost = cost[0] + cost[1];
            }

            // thousands separators, unless financing or short selling is stopped
            if ((!loanbuy || !stop_finance) && (!marginsell || !stop_bearish)) {
                // Only the integer part is kept. "1234567.8" becomes "1,234,567".
                String temp = "", end = estimateCost.split("\\.")[0];
                while (end.length() > 3) {
                    temp = "," + end.substring(end.length() - 3) + temp;
                    end = end.substring(0, end.length() - 3);
                }
                temp = end + temp;
                estimateCost = temp;
            }

            ((TextView) orderView.findViewById(R.id.TV_Estimate_Cost)).setText(estimateCost);
        } else {
            if (orderView.findViewById(R.id.TV_Estimate) != null || orderView.findViewById(R.id.TV_Estimate_Cost) != null) {
                orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
                orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
            }
        }
    }

    private void setupLoanInfoTextOnClickListener(final Hashtable<String, String> loanInfo, final boolean isForecFirstSell) {
        TextView loanInfoText = (TextView) orderView.findViewById(R.id.TV_Loan);

        // The click handler is only attached when there is HTML to show. setLoanInfoText clears
        // it, so that call must come first.
        if (loanInfo.get("HTML") != null && !loanInfo.get("HTML").equals(""))
            loanInfoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queryLoanData(isForecFirstSell);
                }
            });
    }

    private void setLoanInfoText(String txt) {
        TextView loanInfoText = (TextView) orderView.findViewById(R.id.TV_Loan);

        if (txt == null || txt.trim().equals("")) {
            loanInfoText.setText("");
            loanInfoText.setOnClickListener(null);
            loanInfoText.setVisibility(View.GONE);
        } else {
            loanInfoText.setText(txt);
            loanInfoText.setOnClickListener(null);
            loanInfoText.setVisibility(View.VISIBLE);
        }

        loanInfoText.requestLayout();
    }

    /**
     * Red is above the compared price, dark green below, and orange when equal or when the price
     * is missing. A missing or "0" price shows "--" and gets no tap handler. An unparsable number
     * counts as 0.
     */
    private void setPriceColorAndTextAttribute(TextView textView, String comparedPrice, String price) {
        float comparedPriceFloat = 0, priceFloat = 0;

        try {
            if (comparedPrice == null || comparedPrice.equals("") || comparedPrice.equals("0"))
                comparedPriceFloat = 0;
            else
                comparedPriceFloat = Float.parseFloat(comparedPrice);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (price == null || price.equals("") || price.equals("0")) {
            textView.setTextColor(0xffffa500);
            textView.setText("--");
        } else {
            try {
                priceFloat = Float.parseFloat(price);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (comparedPriceFloat < priceFloat)
                textView.setTextColor(0xffff0000);
            else if (comparedPriceFloat > priceFloat)
                textView.setTextColor(0xff006600);
            else
                textView.setTextColor(0xffffa500);

            textView.setText(price);
            textView.setOnClickListener(price_touch);
        }
    }



}
