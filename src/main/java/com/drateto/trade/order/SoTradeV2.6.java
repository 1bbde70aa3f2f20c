package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.utility.MathUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Order-entry screen for stock trades. doConfirm builds the confirmation header and then either
 * shows a confirm dialog or sends the order; doData pre-fills the form from spareNames.
 */
public class SoTradeV2 extends BaseTrade implements
        ICallback, IStockEditText {
    protected String loanTimeText;
    protected boolean allowAfterHours;
    protected StockEditText stockEditText;
    protected RadioGroup payTypeGroup;
    protected String[] extraFields = null;
    protected boolean isInLst4001 = false;
    public boolean isSY = false;
    protected boolean priceAlertShown = true;

    @Override
    @SuppressLint("InflateParams")
    public void doConfirm() {
        // 下單
        if (stockItem == null) {
            showAlert("請輸入股票代碼");
            return;
        }
        // The sending flag guards against a second confirm while one is in progress. Every early
        // return after it is set must clear it again, or the screen would refuse all later orders.
        if (sending) {
            showAlert(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
            return;
        }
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
        // tradeInfo is rebuilt from the current form on each confirm, so everything below reflects
        // what is on screen now, not any earlier attempt.
        tradeInfo = buildTradeInfo(orderView);
       
        headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null, false);
        boolean isBuy = tradeInfo.getBS().trim().equals("B");
        if (isBuy) {
            headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
        } else {
            headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        }
        ((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
        if (isInLst4001) {
            TPQueryW4001();
        } else {
            headerView.findViewById(R.id.TV_Data4).setVisibility(View.GONE);
        }

        // This check runs after the header has been inflated and the W4001 query started, so a
        // failed volume check abandons a header that has already been built.
        if (isSY && !checkSYVOL(tradeInfo.getVol())) {
            sending = false;
            return;
        }

        StringBuilder confirmMsg = new StringBuilder();
        long status = 0;
        if (!TextUtils.isEmpty(stockItem.productStatus))//商品狀態
        {
            // productStatus is a decimal number used as a bit field. A non-numeric value throws
            // NumberFormatException here. An empty value leaves status at 0, so no status-driven
            // text is shown.
            status = Long.parseLong(stockItem.productStatus);
        }
        String name = tradeInfo.getText_Stock();
        // Bit 0x80 of the status adds the day-trade note to the product name. This happens only
        // when the account also enables showing it in the confirmation.
        if (stockItem != null && accInfo.getShowDayTradeInConfirm() && (status & 0x80L) > 0) {
            name = tradeInfo.getText_Stock().concat(" ").concat(accInfo.getDayTradeMsgInConfirm());
        }
        // Bit 0x400 marks a product priced in a foreign currency. The currency name is shown only
        // when both its code and its name are present.
        boolean showCurrencyName = (null != stockItem && ((status & 0x400L) > 0)
                && !TextUtils.isEmpty(stockItem.currencyCode) && !TextUtils.isEmpty(stockItem.currencyName));
        String coin = "";//幣別
        if (showCurrencyName) {
            coin = "(" + stockItem.currencyName + ")";
        }
        showAccountInfo(headerView);
        confirmMsg.append("商品：").append(name).append('\n');
        confirmMsg.append("委託：").append(tradeInfo.getText_Trust()).append('\n');

        // GD products are quoted per 台錢, with 1 unit equal to 10 台錢, so they use their own
        // quantity and price lines. The share-based wording in the else branch does not apply to
        // them.
        if (stockItem.type.toUpperCase().equals("GD")) {
            confirmMsg.append("數量：").append(tradeInfo.getText_Vol()).append("單位(1單位=10台錢)").append('\n');

            if (tradeInfo.getBS().trim().equals("B")) {
                confirmMsg.append("買價：").append(tradeInfo.getText_Price()).append("(元/1台錢)").append('\n');
            } else {
                confirmMsg.append("賣價：").append(tradeInfo.getText_Price()).append("(元/1台錢)").append('\n');
            }
        } else {
            // When the warning layout is used, the price is shown as "價格" in this block. The
            // buy/sell price line further down is then skipped, so the price appears only once.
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
                    // ROD, IOC and FOK get a Chinese explanation added. Any other condition text
                    // is replaced by an empty string rather than shown raw.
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
            // The quantity unit depends on whether the trust text contains "零" (odd lot, counted
            // in shares). For example, with unit 1000 a board-lot order reads "5張(1張1000股)" when
            // loans are shown, and "5單位(1單位1000股)" otherwise.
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

        // An odd-lot order during 0900–1330 shows the intraday hint. Every other case explicitly
        // turns the hint off, so a reused header never keeps a stale hint.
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
            // Odd-lot orders outside after-hours mode get the confirmation text highlighted. All
            // other orders get plain text.
            SpannableStringBuilder builder = highlightOrderText(confirmMsg.toString());
            ((TextView) headerView.findViewById(R.id.TV_Data)).setText(builder);
        } else {
            ((TextView) headerView.findViewById(R.id.TV_Data)).setText(confirmMsg.toString());
        }

        // 判斷是否有前5日ETF的選項,如果有則跳出提示文字
        final boolean isFirstETF = CheckFirstETF();
        // 漲跌停等特殊價格不顯示提示訊息
        boolean flagPrice = false;
        // The codes #1, #3, #5 and #9 are special prices, not numbers. They suppress the
        // price-limit warning below, and the warrant branch never parses them with parseFloat.
        if (tradeInfo.getPrice().equals("#1") || tradeInfo.getPrice().equals("#3") || tradeInfo.getPrice().equals("#5") || tradeInfo.getPrice().equals("#9")) {
            flagPrice = true;
        }
        boolean isWarrantProduct = TPUtil.checkWarrantProduct(stockItem.type);
        if (isFirstETF) {
            headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
            // This applies to an ETF in its first days, where the price can go beyond the normal
            // limits. A buy above 130% of the previous close, or a sell below 70% of it, shows a
            // red warning with the deviation. For example, yClose 10 and a buy at 14 give
            // (14-10)/10 = 0.4, shown as "40.00%".
            String s_yPrice = stockItem.yClose;
            double d_yPrice = 0;
            if (!TextUtils.isEmpty(s_yPrice)) {
                if (isBuy) {
                    d_yPrice = Double.valueOf(s_yPrice) * 1.3;
                    // transcodingOfPrice turns codes such as "#9" into a numeric price so they can
                    // be compared. A result that does not parse throws NumberFormatException here.
                    if (d_yPrice < Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()))) {
                        TextView tView = ((TextView) headerView.findViewById(R.id.TV_Data2));
                        tView.setTextColor(Color.RED);
                        String tempPrice = tradeInfo.getPrice();
                        if (tempPrice.startsWith("#")) {
                            tempPrice = transcodingOfPrice(tradeInfo.getPrice());
                        }
                        String message = tradeUtility.Math_BigDecimal("-", tempPrice, s_yPrice);
                        // The deviation is divided by the previous close, rounding down to 4
                        // decimals. That gives a fraction, which the percent formatter multiplies
                        // by 100 and shows with at least 2 decimals.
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
            // The && binds tighter than ||. The extra line is hidden for special prices, or when
            // the product has price limits and is not a warrant.
            if (!isPriceLimitUnavailable() && !isWarrantProduct || flagPrice) {
                headerView.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
            } else {
                headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                Properties properties = Properties.getInstance();

                if (isWarrantProduct && properties.showWarrantOrderAlert) {
                    float yclose = TextUtils.isEmpty(stockItem.yClose) ?
                            0 : Float.parseFloat(stockItem.yClose);
                    float inputPrice = Float.parseFloat(tradeInfo.getPrice());
                    // This is the warrant deviation from the previous close, rounded up to 2
                    // decimals of a percent. For example, yClose 2.00 and price 2.50 give +25.0.
                    // An empty yClose becomes 0, so the division has a zero divisor.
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
                // getMessage returns the key itself when there is no text for it. So the
                // emerging-market note (marketType "06") is added only when real text exists.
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
        if (accInfo.getCostPrice()) {
            // The cost estimate appears only for a plain buy. A sell, or both buttons checked,
            // clears and hides it.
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
            // The first 20 characters are the 20-dash separator and are coloured black. Everything
            // after them, including the newline, is red. Changing the separator length requires
            // changing this offset.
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

        if (orderSetupEnabled) {
            // When order setup is enabled and its confirm view is on, the user must confirm.
            // Otherwise the order is sent directly. The confirming flag stops a second direct
            // send.
            if (orderBox.getComfirmStatu() && orderBox.isOrderConfrimViewEnable()) {
                ComfirmDialog();
            } else {
                if (!confirming) {
                    confirming = true;
                    // A stored trade password is used only when the user previously chose to hide
                    // the trade dialog. Otherwise the password dialog is shown.
                    if (orderBox != null && orderBox.isEnable(14)) {
                        submitOrder();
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
                            // A certificate password is asked for when checking is turned off or
                            // no password is held. Otherwise the order is sent with the stored
                            // one.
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
        // The measure-price alert is shown at most once. priceAlertShown is set back to true after
        // it is displayed.
        if (!priceAlertShown) {
            String alertPrice = accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n");
            showAlert(alertPrice);
            priceAlertShown = true;
        }
    }

    public void doData() {
        // 帶入預設委託資料
        if (spareNames != null) {
            // spareNames[1] holds the quantity in shares and spareNames[2] the shares per lot. If
            // both are present, whole lots are filled in when quantity ≥ lot size, for example
            // 3000/1000 gives 3. Otherwise the form switches to odd lot with the raw share count.
            // Index 1 is then cleared so the value is not applied again.
            if (spareNames[1].equals("") || spareNames[2].equals("")) {
                if (!spareNames[1].equals("") && spareNames[2].equals("")) {
                    quantityInput.setText(spareNames[1]);
                } else if (spareNames[1].equals("")) {
                    if (orderSetupEnabled) {
                        quantityInput.setText(orderBox
                                .getStockDefaultVol());
                    } else {
                        quantityInput.setText("1");
                    }
                }
            } else {
                // Both values are parsed as int. Non-numeric text throws here, and a lot size of
                // "0" divides by zero.
                if (Integer.parseInt(spareNames[1]) >= Integer
                        .parseInt(spareNames[2])) {
                    quantityInput.setText(String.valueOf(Integer
                            .parseInt(spareNames[1])
                            / Integer.parseInt(spareNames[2])));
                } else {
                    ((RadioButton) orderView
                            .findViewById(R.id.RB_Share))
                            .setChecked(true);
                    quantityInput.setText(spareNames[1]);
                }
                spareNames[1] = "";
            }
            // SY mode is day trading. It locks the odd-lot and change buttons and, further down,
            // the opposite pay types and side, so the pre-filled order cannot be altered.
            if (isSY) {
                ((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText("當沖交易");
                orderView.findViewById(R.id.RB_Share)
                        .setEnabled(false);
                orderView.findViewById(R.id.But_Change)
                        .setEnabled(false);
            }
            if (spareNames.length > 3 && spareNames[3] != null) {
                if (!allowAfterHours) {
                    // The codes are C (全部自備款, own funds), D (融資, margin) and G (融券, short). Any
                    // other value falls back to the order-setup default kind, or clears the
                    // choice.
                    switch (spareNames[3]) {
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
                        if (spareNames[3].equals("C")) {
                            orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                            orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                        } else if (spareNames[3].equals("D")) {
                            orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                            orderView.findViewById(R.id.RB_PayAll).setEnabled(false);
                        } else if (spareNames[3].equals("G")) {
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


            // This runs after the switch above, even in after-hours mode. Any non-empty code other
            // than C or D selects 融券.
            if (spareNames != null && spareNames.length > 3
                    && spareNames[3] != null && !spareNames[3].equals("")) {
                if (spareNames[3].equals("C"))
                    payTypeGroup.check(R.id.RB_PayAll);
                else if (spareNames[3].equals("D"))
                    payTypeGroup.check(R.id.RB_PayLoan);
                else
                    payTypeGroup.check(R.id.RB_PayTicket);
            }

            if (spareNames.length > 4 && spareNames[4] != null) {

                // B and S pick the side. Any other value falls back to SetupDefBS("0"), and a
                // missing entry clears the side.
                if (spareNames[4].equals("B")) {
                    ((RadioButton) orderView
                            .findViewById(R.id.s_rb_buy))
                            .setChecked(true);
                } else if (spareNames[4].equals("S")) {
                    ((RadioButton) orderView
                            .findViewById(R.id.s_rb_sell))
                            .setChecked(true);
                } else {
                    SetupDefBS("0");
                }
                if (isSY) {
                    if (spareNames[4].equals("B")) {
                        orderView.findViewById(R.id.s_rb_sell).setEnabled(false);
                    } else if (spareNames[4].equals("S")) {
                        orderView.findViewById(R.id.s_rb_buy).setEnabled(false);
                    }
                }
            } else {
                ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
                        .clearCheck();
            }
            if (spareNames.length > 5) {
                // With PNUM enabled, an index-5 value longer than 10 characters is not a price.
                // That value and everything after it are kept in extraFields instead.
                if(accInfo.isPNUM() && spareNames[5].length()>10){
                    extraFields = new String[spareNames.length-5];
                    for(int i=5;i<spareNames.length;i++){
                        extraFields[i-5]=spareNames[i];
                    }
                } else if (!spareNames[5].equals("") && !spareNames[5].equals("--")) {
                    // #9 and #1 map to the limit-up and limit-down labels. 市價 maps to the
                    // market-price tag M, and any other text is a limit price tagged M1. "--" and
                    // empty values leave the price field untouched.
                    if("#9".equals(spareNames[5])){
                        priceInput.setText("漲停價");
                        priceInput.setTag("#9");
                    }else if ("#1".equals(spareNames[5])){
                        priceInput.setText("跌停價");
                        priceInput.setTag("#1");
                    }else if("市價".equals(spareNames[5])){
                        priceInput.setText("市價");
                        priceInput.setTag("M");
                    }else{
                        priceInput.setText(spareNames[5]);
                        priceInput.setTag("M1");
                    }
                    spareNames[5] = "";
                }
            }
            // The cursor is moved to the end of the quantity so further typing appends to it.
            quantityInput.setSelection(quantityInput.getText().length());
        }
    }

}
