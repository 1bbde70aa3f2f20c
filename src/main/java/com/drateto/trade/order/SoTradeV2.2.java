package com.drateto.trade.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.utility.FinanceFormat;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Hashtable;

public class SoTradeV2 extends BaseTrade implements ICallback, IStockEditText {

    protected String[] confirmMessages;
    protected String confirmFuncKey;
    protected boolean allowAfterHours;
    protected TextView unitLabel;
    protected TextView commentView;
    protected CustomGetPriceSpinner priceSpinner;
    protected SO_Setup setup;
    protected Hashtable<String, String> loanData;
    public boolean isSY = false;
    protected StockEditText stockInput;
    protected String pendingText = "";

    /**
     * Returns true only when the current server-adjusted time falls strictly between startTime and
     * endTime on today's date. Both bounds are "HHmm" strings, so equal to start or end counts as
     * outside. A bound that is not exactly 4 characters is never set and keeps the current device
     * time.
     */
    private boolean checkTime(String startTime, String endTime) {
        // The time is adjusted by the network time margin so that the window check follows server
        // time rather than a skewed phone clock.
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

        // year, month and day are only set when the timestamp has 14 digits. If it does not and a
        // bound has 4 characters, Integer.parseInt(null) below throws NumberFormatException.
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
            // Seconds and milliseconds are zeroed on all three calendars so the comparison works
            // at minute resolution.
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


    /**
     * Builds the styled loan text from loanData. "loanString" is the plain text and "loanStyle" is
     * an "@@"-separated list of directives. Index 0 of the split is skipped, so a leading "@@" is
     * expected. C and B set the font and background colour from the next six hex digits, S sets
     * flags, and each D applies the current style to the first occurrence of its text. Colours and
     * flags carry over to later D entries until they are overwritten.
     */
    protected void showLoanStyle() {
        TextView tv_loan = (TextView) orderView.findViewById(R.id.TV_Loan);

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
                    if (newString.contains("N")) {
                        isBold = false;
                        isItalic = false;
                    }
                } else if (style_code == 'D') {
                    // The span end uses indexOf on the original text, so D text that is absent
                    // gives -1 and setSpan throws. Only the first occurrence is styled. Flag 33 is
                    // SPAN_EXCLUSIVE_INCLUSIVE.
                    if (!TextUtils.isEmpty(fontColor))
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#" + fontColor)), orignalString.indexOf(newString), (orignalString.indexOf(newString) + String.valueOf(newString).length()), 33);
                    if (!TextUtils.isEmpty(bgColor))
                        ssb.setSpan(new BackgroundColorSpan(Color.parseColor("#" + bgColor)), orignalString.indexOf(newString), (orignalString.indexOf(newString) + String.valueOf(newString).length()), 33);
                    StyleSpan type = null;
                    if (isBold && isItalic)
                        type = new StyleSpan(Typeface.BOLD_ITALIC);
                    else if (isBold)
                        type = new StyleSpan(Typeface.BOLD);
                    else if (isItalic)
                        type = new StyleSpan(Typeface.ITALIC);
                    if (type != null)
                        ssb.setSpan(type, orignalString.indexOf(newString), (orignalString.indexOf(newString) + String.valueOf(newString).length()), 33);
                }
            }
        }

        tv_loan.setText(ssb);
        tv_loan.setOnClickListener(null);

        tv_loan.setVisibility(View.VISIBLE);
        tv_loan.requestLayout();
    }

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
     * Reconfigures the order form when the trade type changes. With allowAfterHours, only
     * quantity, unit and the price spinner are touched. Otherwise layout, payment options, price
     * defaults and day-trade checks are reset as well.
     */
    protected RadioGroup.OnCheckedChangeListener tradeTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (stockInput != null) {
                stockInput.clearFocus();
            }

            // With no stock selected, only the price step buttons are re-enabled and nothing that
            // needs stockItem is run.
            if (stockItem == null) {
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                return;
            }

            if (allowAfterHours) {
                // Odd-lot (share) orders must stay below one board lot. A configured default of
                // unit or more is clamped to unit-1. For example, unit 1000 with default 1500
                // gives 999, and the comment shows "上限999". An empty default leaves the quantity
                // blank.
                if (checkedId == R.id.RB_Share) {
                    if (orderSetupEnabled) {
                        if (volumeDefaults.getStockZeroDefaultVol().length() == 0) {
                            quantityInput.setText("");
                        } else {
                            int qty = Integer.parseInt(volumeDefaults.getStockZeroDefaultVol());
                            if (qty < Integer.parseInt(stockItem.unit))
                                quantityInput.setText(volumeDefaults.getStockZeroDefaultVol());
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
                    if (orderSetupEnabled)
                        quantityInput.setText(volumeDefaults.getStockDefaultVol());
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

                if (priceSpinner != null)
                    priceSpinner.setEnabled(false);
            } else {
                // priceSpinner is dereferenced here without a null check, unlike in the
                // allowAfterHours branch.
                if (accInfo.isOpenStockMatching()) {
                    priceSpinner.setSelection(0);
                    if (checkedId == R.id.RB_Share || checkedId == R.id.RB_After)
                        setPriceType2Enabled(true);
                }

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

                    // Odd-lot orders allow only the pay-all option, so loan and ticket are
                    // disabled and PayAll is forced checked.
                    orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                    orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);


                    if (orderSetupEnabled && stockItem != null) {
                        if (volumeDefaults.getStockZeroDefaultVol().length() == 0) {
                            quantityInput.setText("");
                        } else {
                            int qty = Integer.parseInt(volumeDefaults.getStockZeroDefaultVol());
                            if (qty < Integer.parseInt(stockItem.unit))
                                quantityInput.setText(volumeDefaults.getStockZeroDefaultVol());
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
                        quantityInput.setText(volumeDefaults.getStockDefaultVol());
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

                // After-hours orders use a fixed price. The price field shows "定價", is tagged "#3"
                // and is locked. Every other type is tagged "M1" and gets an editable default
                // price.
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
                    if (orderSetupEnabled) {
                        if (stockItem != null) {
                            String defaultPrice = tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell,
                                    stockItem.yClose, volumeDefaults);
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
                // For isSY accounts, all three payment options are disabled after the per-type
                // enabling above, so this overrides it.
                if (isSY) {
                    orderView.findViewById(R.id.RB_PayAll).setEnabled(false);
                    orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);

                }


                // Normal orders in market "06" cannot use loan, ticket or after-hours options.
                if ((checkedId == R.id.RB_Normal) && (stockItem.marketType.equals("06"))) {
                    orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                    orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    orderView.findViewById(R.id.RB_After).setEnabled(false);

                }

                // These run after every field has been set, so the day-trade checkbox, reset and
                // warning see the final state.
                displayOrHideSellDayTradeCheckBox();
                onTradeReset();

                checkDayTradeWarning();

                if (accInfo.isOpenStockMatching())
                    onTradeTypeChanged(checkedId);
            }
        }

    };

    /**
     * Lets the user choose from emergingRecommendSecurities. Column 0 of the chosen row is stored
     * in pendingText and column 1 is shown in TV_Sec. Nothing happens when the list is null.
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
     * Shows a non-cancellable confirmation parsed from confirmMessages[0] in the format
     * "message:okLabel,funcKey;cancelLabel,func". Any missing separator throws
     * ArrayIndexOutOfBoundsException. The cancel func field is parsed but not used. OK sends the
     * account's link for funcKey only when the account has that command.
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
                                        (String) account.getLink_Func().get(confirmFuncKey),
                                        SoTradeV2.this);
                                // The telegram observer is removed right after sending, so this
                                // order's reply comes only through this class's callback.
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
     * A stock is treated as a first-day ETF when the setup or account flag is on, the limit-up
     * price starts with 9999 or 9995, the limit-down is exactly "0.01", and the market is 01 or
     * 02.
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
     * Steps a price by one tick. boundaryMode 1 moves up and 2 moves down, and any other mode
     * returns the input unchanged. The tick comes from TickInfoUtil for this stock's code, market
     * and market+type. If no tick is found, the input is returned as is. The input must parse as a
     * BigDecimal, or the constructor throws NumberFormatException.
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


        // The remainder is the distance above the nearest lower tick boundary. For example, input
        // 10.23 with tick 0.05 gives remainder 0.03.
        BigDecimal remainder = mInput.remainder(mTick);
        String result = remainder.stripTrailingZeros().toString();

        // true when the input is already a whole multiple of the tick size
        boolean isMultiple = result.matches("^[0]+(\\.[0]+)?$");

        // Going up from an off-tick price snaps down to the boundary first and then adds one tick,
        // so 10.23 becomes 10.20 + 0.05 = 10.25. An on-tick price simply gains one tick. At the
        // upper boundary the value is left unchanged.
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
     * First-sell, meaning selling before buying for day trading, is allowed only when the selected
     * sub-account's day-trade flag is "2" or "3". A null flag throws NullPointerException.
     */
    protected boolean ACCCanFistSell() {
        boolean ret = false;
        mapUserInfo = userInfo.getMapUserInfo();
        String flag = mapUserInfo.getSelectSCUserDetailInfo().getSTKDayTradeFlag();
        if (flag.equals("2") || flag.equals("3"))
            ret = true;

        return ret;
    }
}
