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
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.ToastUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Hashtable;

public class SoTradeV3 extends BaseTrade implements ICallback, IStockEditText {

    private Hashtable<String, String> loanData_fstSell;
    protected boolean isLoanQueried = false;
    protected Hashtable<String, String> loanData;
    private String PriceStatus;
    private boolean isEmergingStock;
    private String[] PNUM = null;

    /* 定義重要物件參考 */
    private RadioGroup SO_SRG_TRADETYPE;// 資款券

    protected boolean isLimitUpClicked = false;
    protected boolean isBfsaOrder = false;
    protected String confirmFuncCode;
    boolean isItemLoading = false;
    public boolean isSY = false;

    boolean etfLimitHit = false;
    @SuppressLint("InflateParams")
    @Override
    public void doConfirm() {
        if (stockItem == null)showAlert("請輸入股票代碼");
        else if (sending)
            showAlert(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
        else {
            // sending is set before the checks and reset on every early return, so repeated taps
            // are rejected while a confirmation is being built.
            sending = true;
            if (!checkCACODE()) {
                sending = false;
                return;
            }
            if (!validateOrderInput(true)) {
                sending = false;
                return;
            }
            tradeInfo = buildTradeInfo(orderView);
            headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null, false);
            boolean isBuy = tradeInfo.getBS().trim().equals("B");
            if (isBuy)
                headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
            else
                headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());

            ((TextView) headerView.findViewById(R.id.TV_Data))
                    .setTextColor(Color.BLACK);

            // TV_Data4 is hidden unless item data is still loading, in which case the W4001 query
            // fills it in.
            if(isItemLoading) TPQueryW4001();
            else  headerView.findViewById(R.id.TV_Data4).setVisibility(View.GONE);

            if(isSY && !checkSYVOL(tradeInfo.getVol())) {
                sending = false;
                return;
            }

            StringBuilder sb = new StringBuilder();
            long productStatus = 0 ;
            // productStatus is a bit field: 0x0080 marks day-trade eligibility shown in the
            // confirmation, and 0x0400 marks a foreign-currency product.
            if(!TextUtils.isEmpty(stockItem.productStatus)) productStatus = Long.parseLong(stockItem.productStatus);

            String styleName = tradeInfo.getText_Stock();
            if (stockItem != null && accInfo.getShowDayTradeInConfirm() && (productStatus & 0x0080)>0)
                styleName = tradeInfo.getText_Stock().concat(" ").concat(accInfo.getDayTradeMsgInConfirm());

            // The currency name is shown only when the foreign bit is set and both currency fields
            // are present, so a partly filled item shows no currency suffix.
            boolean isForeignStock = stockItem!=null && (productStatus & 0x0400)>0 && !TextUtils.isEmpty(stockItem.currencyCode) && !TextUtils.isEmpty(stockItem.currencyName);
            String foreignStock = isForeignStock ? "(" + stockItem.currencyName + ")" : "";
            showAccountInfo(headerView);

            if (stockItem.type.toUpperCase().equals("GD")) {
                sb.append("商品：").append(styleName).append('\n');
                sb.append("委託：").append(tradeInfo.getText_Trust()).append('\n');
                // For the GD type, the price is per 1 tael and the quantity is in units of 10
                // taels, so these labels differ from the share labels used for stocks.
                sb.append("價格：").append(tradeInfo.getText_Price()).append("(元/1台錢)").append('\n');
                sb.append("數量：").append(tradeInfo.getText_Vol()).append("單位(1單位=10台錢)").append('\n');
            } else {
                sb.append("商品：").append(styleName).append('\n');
                sb.append("委託：").append(tradeInfo.getText_Trust()).append('\n');
                sb.append("價格：").append(tradeInfo.getText_Price()).append(foreignStock).append('\n');
                // Odd-lot orders, whose trust text contains 零, are counted in shares with no unit
                // note; all others are counted in units with the share count per unit.
                sb.append("數量：").append(tradeInfo.getText_Vol())
                        .append(tradeInfo.getText_Trust().contains("零") ? "股" : "單位")
                        .append(!tradeInfo.getText_Trust().contains("零") ? "(1單位" + tradeInfo.getUnit() + "股)": "")
                        .append('\n');

            }
            if (accInfo.getSECOPTION() && isEmergingStock) {
                sb.append('\n');
                sb.append("推薦券商：").append(tradeInfo.getRECOM_NAME());

            }

            ((TextView) headerView.findViewById(R.id.TV_Data)).setText(sb.toString());

            // A ceiling price starting with 9999 or 9995 together with a 0.01 floor marks a
            // product without a normal price band; the two prefixes separate the limit-up and
            // limit-down variants.
            boolean isKind_Limit_Up = stockItem.upPrice.startsWith("9999") && stockItem.downPrice.equals("0.01");
            boolean isKind_Limit_Down = stockItem.upPrice.startsWith("9995") && stockItem.downPrice.equals("0.01");
            boolean isFirst5ETF = CheckFirstETF();
            boolean isSpecial = tradeInfo.getPrice().equals("#1") || tradeInfo.getPrice().equals("#3") || tradeInfo.getPrice().equals("#5") || tradeInfo.getPrice().equals("#9");
            boolean isWrant = TPUtil.checkWarrantProduct(stockItem.type);

            if (isFirst5ETF) {
                headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
                String yPrice = stockItem.yClose;
                if (!TextUtils.isEmpty(yPrice)) {
                    if (isBuy) {
                        // Buy orders warn when the price is more than 30% above the previous
                        // close, e.g. close 10 gives a threshold of 13, so a price of 13.5
                        // triggers the message.
                        if (Double.valueOf(yPrice) * 1.3 < Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()))) {
                            String msg1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
                            if (isKind_Limit_Up) msg1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");
                            TextView TVmsg = (TextView) headerView.findViewById(R.id.TV_Data2);
                            TVmsg.setTextColor(Color.RED);
                            String tradePrice = tradeInfo.getPrice();
                            if(tradePrice.startsWith("#")) tradePrice = transcodingOfPrice(tradeInfo.getPrice());
                            // The overshoot is (price - close) / close, truncated to 4 decimals,
                            // e.g. (13.5 - 10) / 10 = 0.35, shown by the percent formatter as
                            // 35.00%.
                            String ans = MathUtility.div_down(tradeUtility.Math_BigDecimal("-", tradePrice, yPrice), yPrice, 4);
                            NumberFormat format = NumberFormat.getPercentInstance();
                            format.setMinimumFractionDigits(2);
                            // An empty division result falls back to 0 so the message still
                            // formats as 0.00% instead of throwing.
                            double formatVal = Double.parseDouble(TextUtils.isEmpty(ans) ? "0" : ans);
                            msg1 = msg1.replace("[0]", yPrice);
                            msg1 = msg1.replace("[1]", format.format(formatVal));
                            TVmsg.setText(msg1);
                        }
                    }else {
                        // Sell orders warn when the price is more than 30% below the previous
                        // close, e.g. close 10 gives a threshold of 7.
                        if (Double.valueOf(yPrice) * 0.7 > Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()))) {
                            String msg1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
                            // Sells check the limit-up flag as well, so the same MSG2 variant is
                            // chosen for both directions.
                            if (isKind_Limit_Up) msg1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");
                            TextView TVmsg = (TextView) headerView.findViewById(R.id.TV_Data2);
                            TVmsg.setTextColor(Color.RED);
                            String tradePrice = tradeInfo.getPrice();
                            if(tradePrice.startsWith("#")) tradePrice = transcodingOfPrice(tradeInfo.getPrice());
                            // For sells the gap is measured downward as (close - price) / close,
                            // so the percentage stays positive.
                            String ans = MathUtility.div_down(tradeUtility.Math_BigDecimal("-", yPrice, tradePrice), yPrice, 4);
                            NumberFormat format = NumberFormat.getPercentInstance();
                            format.setMinimumFractionDigits(2);
                            double formatVal = Double.parseDouble(TextUtils.isEmpty(ans) ? "0" : ans);
                            msg1 = msg1.replace("[0]", yPrice);
                            msg1 = msg1.replace("[1]", format.format(formatVal));
                            TVmsg.setText(msg1);
                        }
                    }
                }
                if (accInfo.isFirst_ETF_limit && (isKind_Limit_Up || isKind_Limit_Down)) {
                    String msg3 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
                    TextView TVmsg = (TextView) headerView.findViewById(R.id.TV_Data2);
                    TVmsg.setTextColor(Color.RED);
                    // The MSG3 limit notice is filled in only for the CTY product and only after
                    // the price status was flagged; otherwise the text set above stays as it was.
                    if (accInfo.getTPProdID().toUpperCase().equals("CTY")) {
                        if(etfLimitHit) {
                            msg3 = msg3.replace("[0]", PriceStatus);
                            TVmsg.setText(msg3);
                        }
                    }
                }
            } else if ((isKind_Limit_Up || isWrant) && !isSpecial) {
                headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
                StringBuilder warningMsg = new StringBuilder();
                Properties properties = Properties.getInstance();
                if (isWrant && properties.showWarrantOrderAlert) {
                    // A missing previous close counts as 0, which makes the division below divide
                    // by zero.
                    float close = TextUtils.isEmpty(stockItem.yClose) ? 0 : Float.parseFloat(stockItem.yClose);
                    float price = Float.parseFloat(tradeInfo.getPrice());
                    float percent = MathUtility.div(Math.abs(price - close), close, 6);
                    // The change ratio is rounded up to two decimals of a percent, e.g. 0.123451
                    // becomes 12.35.
                    float ceil = MathUtility.mul(new BigDecimal(percent), new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();
                    String symble = "";

                    if (price > close) symble = "+";
                    else if (price < close) symble = "-";

                    warningMsg.append(accInfo.getMessage("ORDER_NONLIMIT_WARRANT_ALERT", symble, String.valueOf(ceil)));
                    warningMsg.append("\r\n");
                }

                String eStockHint = ACCInfo.getMessage("EMERGING_STOCK_LIMIT" );
                // When a message key is not configured, the lookup returns the key itself, so both
                // the empty result and the literal key count as no hint.
                boolean isEmergingStock = !TextUtils.isEmpty(eStockHint)
                        && !eStockHint.equals("EMERGING_STOCK_LIMIT")
                        && stockItem.marketType.equals("06");

                if(isEmergingStock)
                    warningMsg.append(eStockHint);

                if (warningMsg.length() > 0) {
                    TextView TVmsg = (TextView) headerView.findViewById(R.id.TV_Data2);
                    TVmsg.setTextColor(Color.RED);
                    TVmsg.setText(warningMsg.toString());
                }
            } else {
                headerView.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
            }

            if (accInfo.getCostPrice()) {
                if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked()&&!((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked()) {
                    String COST_PRICE = "成本預估(不含費用):" + getCostPrice() + "元";
                    ((TextView) headerView.findViewById(R.id.COST_PRICE)).setText(COST_PRICE);
                    headerView.findViewById(R.id.COST_PRICE).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) headerView.findViewById(R.id.COST_PRICE)).setText("");
                    headerView.findViewById(R.id.COST_PRICE).setVisibility(View.GONE);
                }
            }

            if (isBuy && isForeignStock) {
                TextView workingNotice = (TextView) headerView.findViewById(R.id.TV_Data3);
                workingNotice.setVisibility(View.VISIBLE);
                StringBuilder msg = new StringBuilder();
                msg.append("--------------------").append('\n');
                msg.append(accInfo.getMessage("ORDER_FOREIGNMONEY_NITICE", stockItem.currencyName));
                SpannableStringBuilder style = new SpannableStringBuilder(msg.toString());
                // The first 20 characters are the dashed separator line plus its newline, so the
                // separator is drawn black and only the currency notice after it turns red;
                // changing the separator length shifts this split.
                style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.RED), 20, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                workingNotice.setText(style);
            }

            showFirstSellAlert();

            LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
            ViewGroup parent = (ViewGroup) layout.getParent();
            // LinearLayout02 is removed from the header before the header is shown, so the account
            // block it holds never appears in the confirmation.
            parent.removeView(layout);

            if (orderSetupEnabled) {// 簡單下單設定集
                if (orderBox.getComfirmStatu()) {
                    ComfirmDialog();
                } else {
                    // confirming guards the no-dialog path, so the order is sent or a password
                    // prompt is shown only once per confirmation.
                    if (!confirming) {
                        confirming = true;
                        // 機構設定密碼檢查
                        if (orderBox.isEnable(14)) {
                            // Password status 1 sends at once, 2 always asks for the order
                            // password, and 3 asks only when the one-time flag is set; any other
                            // value does nothing.
                            if (orderBox.getOrderPasswordStatus().equals("1"))
                                SendOrder();
                            else if (orderBox.getOrderPasswordStatus().equals("2"))
                                ORDER_PASSWORD_Dialog();
                            else if (orderBox.getOrderPasswordStatus().equals("3")) {
                                if (OrderBoxV2.isORDER_PASSWORD_STATUS_one)
                                    ORDER_PASSWORD_Dialog();
                                else
                                    SendOrder();
                            }
                        } else { // 未設定密碼
                            int TPWD = TPParameters.getInstance().getTPWD();
                            if (TPWD == 1) {
                                // With TPWD set to 1, a stored HideTradeDialog preference means
                                // the saved trade password is reused and no prompt is shown.
                                String key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                                byte[] value = DB_Utility.getPreference(activity, key);
                                if (value != null) {
                                    key = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
                                    byte[] value1 = DB_Utility.getPreference(activity, key);
                                    String tpPwd = IOUtility.readString(value1);
                                    tradeInfo.setTPpwd(tpPwd);
                                    SendOrder();
                                } else
                                    TPPWD_Dialog();
                            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                if (tradeUtility.isCheckCAPW() && !userInfo.getCAPWD().equals(""))
                                    SendOrder();
                                else
                                    CAPWD_Dialog();
                            } else
                                SendOrder();
                        }
                    }
                }
            } else
                ComfirmDialog();
        }

    }

    public void doData() {

        if (spareNames != null) {
            if(spareNames[1].equals("") || spareNames[2].equals("")){
            	if(!spareNames[1].equals("") && spareNames[2].equals("")){
                	quantityInput.setText(spareNames[1]);
                }else if(spareNames[1].equals("")){
                	if (orderSetupEnabled) {// 簡單下單設定集
                		quantityInput.setText(orderBox.getStockDefaultVol());
                	} else {
                		quantityInput.setText("1");
                	}
                }
                
            }else{
            	// When both the volume and the unit size are given, a volume of at least one unit
            	// is converted to whole units (for example 2500 shares with a unit size of 1000
            	// gives 2); a smaller volume switches to share mode and keeps the raw share count.
            	if (Integer.parseInt(spareNames[1]) >= Integer.parseInt(spareNames[2])) {
            		quantityInput.setText(String.valueOf(Integer.parseInt(spareNames[1]) / Integer.parseInt(spareNames[2])));
                } else {
                    ((RadioButton) orderView.findViewById(R.id.RB_Share)).setChecked(true);
                    quantityInput.setText(spareNames[1]);
                }
                // The carried-in volume is cleared after use so a later refresh does not apply it
                // again.
                spareNames[1] = "";
            }
            
            if (isSY) {
                ((TextView) orderView.findViewById(R.id.tv_function_title)).setText("當沖交易");
                orderView.findViewById(R.id.RB_Share).setEnabled(false);
                orderView.findViewById(R.id.But_Change).setEnabled(false);
            }

            if (spareNames.length > 3 && spareNames[3] != null && !isEmergingStock) {
                // 3:資款，4:買賣，5:價格

                switch (spareNames[3]) {
                    case "C":
                        ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
                        break;
                    case "D":
                        ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setChecked(true);
                        break;
                    case "G":
                        ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setChecked(true);
                        break;
                    default: {
                        if (orderSetupEnabled) {// 簡單下單設定集
                            if (orderBox.getStockDefaultKind().equals("1"))  // 現股
                                ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
                            else if (orderBox.getStockDefaultKind().equals("2"))// 融資
                                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setChecked(true);
                            else if (orderBox.getStockDefaultKind().equals("3"))// 融券
                                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setChecked(true);
                        } else
                            SO_SRG_TRADETYPE.clearCheck();
                    }
                    break;
                }
                // 當沖模式：停用現股及另一種信用類別
                if(isSY){
                    orderView.findViewById(R.id.RB_PayAll).setEnabled(false);
                    if(spareNames[3].equals("D")){
                        orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    }else if(spareNames[3].equals("G")){
                        orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                    }

                }
            } else if (!isEmergingStock) {
                SO_SRG_TRADETYPE.clearCheck();
            }

            // This re-applies the carried-in trade type through the group; any value other than C
            // or D, including unknown codes, selects the short-sale button.
            if (spareNames != null && spareNames.length > 3 && spareNames[3] != null && !spareNames[3].equals("")) {
                if (spareNames[3].equals("C"))
                    SO_SRG_TRADETYPE.check(R.id.RB_PayAll);
                else if (spareNames[3].equals("D"))
                    SO_SRG_TRADETYPE.check(R.id.RB_PayLoan);
                else
                    SO_SRG_TRADETYPE.check(R.id.RB_PayTicket);
            }

            if (spareNames.length > 4 && spareNames[4] != null) {// 買賣
                if (spareNames[4].equals("B")) // B:買    S:賣
                    ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                else if (spareNames[4].equals("S"))
                    ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                else
                    SetupDefBS("0");

                // 當沖模式：只允許帶入的買賣方向
                if(isSY){
                    if(spareNames[4].equals("B")){
                        orderView.findViewById(R.id.s_rb_sell).setEnabled(false);
                    }else if(spareNames[4].equals("S")){
                        orderView.findViewById(R.id.s_rb_buy).setEnabled(false);
                    }
                }

                // The carried-in direction is cleared after use so later refreshes leave the
                // user's choice alone.
                spareNames[4] = null;
            } else {
                ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();

            }

            if (spareNames.length > 5) {
                // When PNUM is enabled, a value longer than 10 characters at index 5 marks the
                // rest of the array as PNUM data rather than a price.
                if (accInfo.isPNUM() && spareNames[5].length() > 10) {
                    PNUM = new String[spareNames.length - 5];
                    for (int i = 5; i < spareNames.length; i++)
                        PNUM[i - 5] = spareNames[i];
                } else if ((spareNames[5].equals("") || spareNames[5].equals("--"))) {

                } else {
                    priceInput.setText(spareNames[5]);
                    // The M1 tag marks the price as carried in rather than typed by the user.
                    priceInput.setTag("M1");
                    spareNames[5] = "";
                }
            }
        }
    }

    protected void doLoanAction() {
    	if(UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan()){
    		if (tpParameters.getTrade3007() == 1) {// 開啟融資查詢開關

                // When result option 0 is set to 2, loan data is queried every time it is missing,
                // without the isLoanQueried check used below.
                if (orderBox != null && orderBox.isEnableResult3(0) == true && orderBox.getResult3Value(0).equals("2")) {

                    if (loanData == null)
                        Query3007("0");
                    else
                        messageHandler.sendEmptyMessage(1);
                } else {
                    // Type 2 turns off the automatic financing query on this path.
                    if (tpParameters.getType3007() != 2) {

                        if (!isLoanQueried) {
                            if (loanData == null)
                                Query3007("0");
                            else
                                messageHandler.sendEmptyMessage(1);
                        }
                    }
                }
    		} else if (tpParameters.getTrade3007() == 2) {// 開啟融券查詢開關
                if (loanData == null)
                    Query3007("1");
                else {
                    // For short selling with cached data, the queried flag is reset before the
                    // cached data is shown again.
                    isLoanQueried = false;
                    messageHandler.sendEmptyMessage(1);
                }
    		}
            if (dayTradeTextView != null) {
                dayTradeTextView.setVisibility(View.GONE);
            }
    	} else {
            ToastUtility.showMessage(activity, "此帳號不可信用交易!");
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            setLoanInfoText(null);
    		return;
    	}
    }

    /**
     * Whole values are printed without a decimal part, e.g. "12.0" gives "12", while "12.5" stays
     * "12.5".
     */
    public String fmt(String d) {
        double db = Double.valueOf(d);
        int iint = (int) db;

        if (db == iint) {
            int whole = (int) db;
            return String.valueOf(whole);
        }
        return String.valueOf(db);
    }

    public String getCostPrice() {
        View view = orderView;

        double cPrice;
        String price = tradeInfo.getPrice();

        // #1 prices at the floor price, #3 at the last deal (falling back to the previous close
        // when there is none), #5 at the previous close; #9 and plain prices parse the price text
        // directly.
        switch (price) {
            case "#1":
                cPrice = Double.parseDouble(stockItem.downPrice);
                break;
            case "#3":
                if(stockItem.deal.equals("0")||stockItem.deal.equals("")){
                    cPrice = Double.parseDouble(stockItem.yClose);
                }else{
                    cPrice = Double.parseDouble(stockItem.deal);
                }
                break;
            case "#5":
                cPrice = Double.parseDouble(stockItem.yClose);
                break;
            case "#9":
                // #9 is not numeric, so this parse throws NumberFormatException.
                cPrice = Double.parseDouble(price);
                break;
            default:
                cPrice = Double.parseDouble(price);
                break;
        }
        int amount;
        // In share mode the cost is price times shares; in unit mode it is price times units times
        // the unit size, e.g. 50 × 2 × 1000 = 100000.
        if(((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()){
            amount = Integer.parseInt(tradeInfo.getVol());
        }else {
            cPrice = cPrice * Integer.parseInt(tradeInfo.getVol());
            amount = Integer.parseInt(stockItem.unit);
        }
        // The estimate is truncated toward zero, not rounded.
        return String.valueOf((int)(cPrice * amount));
    }

    @Override
    public void getImmAction(boolean isVol) {
        if (isVol)
            searchStockEvent();
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {return BaseTrade.PageOrderType.Stock;}
    public void getStkData(String etfID){
        // All per-stock loan state is cleared before requesting the new item, so data from the
        // previous stock never carries over to it.
        setLoanInfoText(null);
        loanData =  null;
        loanData_fstSell = null; // 清除所以借券
    	isLimitUpClicked = false;
    	isBfsaOrder = false;
        setSellDayTradeCheckVisible(false);
        onLoanDataChanged(false);
        showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
        // An existing telegram observer is removed before sending, so it is not registered twice
        // for the same responses.
        if(NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().removeObserver(telegramObserver);
        unsetValue = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKFull(etfID), SoTradeV3.this);
        spareText4 = etfID;
    }
}
