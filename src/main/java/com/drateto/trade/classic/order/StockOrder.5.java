package com.drateto.trade.classic.order;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import java.text.NumberFormat;

public class StockOrder extends BaseFragment implements ICallback, IObserver {

    private LayoutInflater localInflater;
    private STKItem stk;
    private String PriceStatus;
    private View orderView = null;
    private boolean isOrdering = false, isComfirm = false;

    private String OPTYPE = "";
    private boolean isAlert = false;
    private ACCInfo accInfo;
    private UserGroup group;
    private TradeInfo ti;
    private View ComfirmView;
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;
    private ImageView imageView;
    private boolean tradeWarningFlag = false;
    boolean ctyFlag = false;
    private boolean isEmergingStock = false;
    private boolean isSellDayTrade = false;


    private void SetupComfirmView(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        // If the soft keyboard is still open, the user is asked to repeat the action after it
        // closes; nothing else in the order flow runs on this call.
        if (imm.isActive(view)) {
            showSimpleAlertDialog("請再次執行動作!" + "\n" + "程式關閉虛擬鍵盤,避免系統錯誤");
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            return;
        }
        // isOrdering guards against a second tap while an order is being prepared; every early
        // return below resets it so the next attempt is not blocked.
        if (!isOrdering) {
            isOrdering = true;
            if (checkInput() == false) {
                isOrdering = false;
                return;
            }
            if (checkCACODE() == false) {
                isOrdering = false;
                return;
            }
            ti = checkTradeData();

            // When the selected user needs a CA signature and the account requires it, an empty or
            // null signature stops the order before any dialog is built.
            if (getSelectedUser().getSelectSCUserDetailInfo().isNeedCA() && accInfo.isSIGNSPACE()
                    && (ti.getSignCA() == null || ti.getSignCA().equals(""))) {
                showSimpleAlertDialog(ACCInfo.getMessage("SNP_CASIGN_MSG"));
                isOrdering = false;
                return;
            }

            if (isPad()) {
                ComfirmView = localInflater.inflate(R.layout.pad_accounts_check, null);
            } else {
                ComfirmView = localInflater.inflate(R.layout.accounts_check, null);
            }
            boolean isBuy = false;
            // Buy and sell use the same background colours as the order form in SetupDefBS, so the
            // confirmation matches the chosen side.
            if (ti.getBS().trim().equals("B")) {
                ComfirmView.setBackgroundColor(0xfffee2e3);
                isBuy = true;
            } else if (ti.getBS().trim().equals("S")) {
                ComfirmView.setBackgroundColor(0xffe3ffd2);
            }
            ((TextView) ComfirmView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
            // partial day trade warning
            if (true == tradeWarningFlag) {

                // With the day-trade warning flag set, a W4001 telegram is sent and its reply is
                // handled through this fragment's callback; otherwise the fourth data line is
                // hidden.
                String telegram = TPTelegram.getW4001(getSelectedUser(), ti, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), accInfo.getTPProdID());
                PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegram, StockOrder.this);
            } else {
                ((TextView) ComfirmView.findViewById(R.id.TV_Data4)).setVisibility(View.GONE);
            }


            // For GCSC the trade is always marked with STOP "Y" before the confirmation is built.
            if (accInfo.getTPProdID().equals("GCSC")) {
                ti.setSTOP("Y");
            }

            if (OPTYPE.equals("$SY")) {

                // For the $SY type, a failed volume check aborts and releases the ordering lock.
                if (!checkSYVOL(ti.getVol())) {
                    isOrdering = false;
                    return;
                }
            }

            StringBuffer s = new StringBuffer();

            String displayProductName = ti.getText_Stock();
            
            //是否顯示當沖資訊
			if(stk != null && accInfo.getShowDayTradeInConfirm()){
				// productStatus is a bit field; bit 128 is what this code uses to add the
				// day-trade text to the product name, and it is parsed as a long, so a non-numeric
				// status throws here.
				long productStatus = Long.valueOf(stk.productStatus);
				if((productStatus & 128) > 0){
					displayProductName = ti.getText_Stock().concat(" ").concat(accInfo.getDayTradeMsgInConfirm());
				}
			}
            // The foreign-currency label is shown only when bit 1024 is set and both currency code
            // and name are present; otherwise the price line gets no suffix.
            boolean isForeignCurrency = (stk != null && (Long.valueOf(stk.productStatus) & 1024) > 0 && !TextUtils.isEmpty(stk.currencyCode) && !TextUtils.isEmpty(stk.currencyName));
            String foreignCurrencyName = isForeignCurrency ? "(" + stk.currencyName + ")" : "";
            // stk is dereferenced without the null check used above, so this path requires a
            // loaded stock item.
            if (this.stk.type.toUpperCase().equals("GD")) {
                s.append("帳號：" + ti.getText_Account() + "\n" +
                        "商品：" + displayProductName + "\n" +
                        "委託：" + ti.getText_Trust() + "\n" +
                        "價格：" + ti.getText_Price() + "(元/1台錢)" + "\n" +
                        "數量：" + ti.getText_Vol() + "單位(1單位=10台錢)");
            } else {
                s.append("帳號：" + ti.getText_Account() + '\n' +
                        "商品：" + displayProductName + '\n' +
                        "委託：" + ti.getText_Trust() + '\n' +
                        "價格：" + ti.getText_Price() + foreignCurrencyName + '\n' +
                        "數量：" + ti.getText_Vol() + (ti.getText_Trust().indexOf("零") != -1 ? "股" : (accInfo.getTPProdID().equals("TISC") ? "張" : "單位")) + (ti.getText_Trust().indexOf("零") != -1 ? "" : ("(1單位" + ti.getUnit() + "股)")));
            }
            
            //興櫃股票顯示推薦券商名稱
            if (accInfo.getSECOPTION()) {
                if (isEmergingStock)
                    s.append("\n推薦券商：" + ti.getRECOM_NAME());
            }
            
            ((TextView) ComfirmView.findViewById(R.id.TV_Data)).setText(s.toString());
            if (isPad())
                ((TextView) ComfirmView.findViewById(R.id.TV_Data)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));

            //第一上市或上櫃ETF委託價相較參考價超過±30%時提示
            if (CheckFirstETF()) {
                ((TextView) ComfirmView.findViewById(R.id.TV_Data2)).setVisibility(View.VISIBLE);
                // The reference falls back to the previous close when there is no deal yet, shown
                // as "0" or empty, and always for CAP.
                String riceI = stk.deal.equals("0") || stk.deal.equals("") || accInfo.getTPProdID().toUpperCase().equals("CAP") ? stk.yClose : stk.deal;
                if (isBuy && riceI != null) {
                    // Buy side warns only when the order price is more than 30% above the
                    // reference; with a reference of 10 the price must exceed 13 before the
                    // message appears.
                    if ((Double.valueOf(riceI) * 1.3 < Double.valueOf(transcodingOfPrice(ti.getPrice())))) {
                        TextView tv = (TextView) ComfirmView.findViewById(R.id.TV_Data2);
                        tv.setTextColor(Color.RED);
                        String nmber1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
                        if (stk.upPrice.startsWith("9999"))
                            nmber1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");

                        // Prices starting with "#" are codes, not numbers, so they are transcoded
                        // before the arithmetic; plain prices are used as typed.
                        String priceI = ti.getPrice().startsWith("#") ? transcodingOfPrice(ti.getPrice()) : ti.getPrice();
                        // The difference is order price minus reference here but reference minus
                        // order price on the sell side, so both percentages come out positive when
                        // the warning fires; 13.5 against 10 gives 0.5 / 10 = 5.00% with two
                        // fraction digits.
                        Double percent = Double.parseDouble(TradeUtility.getInstance().Math_BigDecimal("-", priceI, riceI));//價差
                        percent = percent / Double.parseDouble(riceI);//漲跌
                        NumberFormat format = NumberFormat.getPercentInstance();
                        format.setMinimumFractionDigits(2);//輸出到小數後2位
                        nmber1 = nmber1.replace("[0]", riceI).replace("[1]", format.format(percent));
                        tv.setText(nmber1);
                    }
                } else if ((!isBuy && riceI != null)) {
                    // Sell side mirrors the buy check: with a reference of 10 the warning appears
                    // only for prices below 7.
                    if ((Double.valueOf(riceI) * 0.7 > Double.valueOf(transcodingOfPrice(ti.getPrice())))) {
                        TextView tv = (TextView) ComfirmView.findViewById(R.id.TV_Data2);
                        tv.setTextColor(Color.RED);
                        String nmber1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
                        if (stk.upPrice.startsWith("9999"))
                            nmber1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");

                        String priceI = ti.getPrice().startsWith("#") ? transcodingOfPrice(ti.getPrice()) : ti.getPrice();
                        Double percent = Double.parseDouble(TradeUtility.getInstance().Math_BigDecimal("-", riceI, priceI));//價差
                        percent = percent / Double.parseDouble(riceI);//漲跌
                        NumberFormat format = NumberFormat.getPercentInstance();
                        format.setMinimumFractionDigits(2);//輸出到小數後2位
                        nmber1 = nmber1.replace("[0]", riceI).replace("[1]", format.format(percent));
                        tv.setText(nmber1);
                    }
                }
                if (accInfo.isFirst_ETF_limit) {
                    // These exact price values are compared with ==, so only prices that parse to
                    // exactly these doubles match.
                    if ((Double.valueOf(transcodingOfPrice(ti.getPrice())) == 0.01 || Double.valueOf(transcodingOfPrice(ti.getPrice())) == 9999.95 || Double.valueOf(transcodingOfPrice(ti.getPrice())) == 9995.0)) {
                        String nmber1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
                        TextView tv = (TextView) ComfirmView.findViewById(R.id.TV_Data2);
                        tv.setTextColor(Color.RED);
                        if (accInfo.getTPProdID().toUpperCase().equals("CTY") && ctyFlag) {
                            nmber1 = nmber1.replace("[0]", PriceStatus);
                            tv.setText(nmber1);
                        }
                    }
                }
            } else if (stk.upPrice.startsWith("9999") || (stk.upPrice.startsWith("9995") && stk.downPrice.equals("0.01"))) {
                if (ti.getPrice().equals("#1") || ti.getPrice().equals("#3") || ti.getPrice().equals("#5") || ti.getPrice().equals("#9")) {
                    ((TextView) ComfirmView.findViewById(R.id.TV_Data2)).setVisibility(View.GONE);
                } else if (!CheckFirstETF()) {
                    ((TextView) ComfirmView.findViewById(R.id.TV_Data2)).setVisibility(View.VISIBLE);
                    String number = "";
                    if ((stk.deal.equals("0") || stk.deal.equals(""))) {
                        number = stk.yClose;
                    }
                    String nmber1 = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
                    // The message is shown only when a real text exists; an empty result or the
                    // key echoed back counts as missing.
                    if (!TextUtils.isEmpty(nmber1) && !nmber1.equals("EMERGING_STOCK_LIMIT")) {
                        TextView tv = (TextView) ComfirmView.findViewById(R.id.TV_Data2);
                        tv.setTextColor(Color.RED);

                        tv.setText(nmber1);
                    }
                } else {
                    ((TextView) ComfirmView.findViewById(R.id.TV_Data2)).setVisibility(View.GONE);
                }
            } else {
                ((TextView) ComfirmView.findViewById(R.id.TV_Data2)).setVisibility(View.GONE);
            }
            
            //成本預估
            if (accInfo.getCostPrice()) {
                // The cost estimate is shown only for a buy, read from the order form's radio
                // buttons rather than ti.
                if (((RadioButton) orderView.findViewById(R.id.RB_BUY)).isChecked() && !((RadioButton) orderView.findViewById(R.id.RB_SELL)).isChecked()) {
                    ((TextView) ComfirmView.findViewById(R.id.COST_PRICE)).setText("成本預估(不含費用):" + getCostPrice() + "元");
                    ((TextView) ComfirmView.findViewById(R.id.COST_PRICE)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) ComfirmView.findViewById(R.id.COST_PRICE)).setText("");
                    ((TextView) ComfirmView.findViewById(R.id.COST_PRICE)).setVisibility(View.GONE);
                }
            }
			
            //買進外幣商品時以紅字顯示外幣提醒訊息
            if (isBuy && isForeignCurrency) {
                TextView tvData3 = (TextView) ComfirmView.findViewById(R.id.TV_Data3);
                tvData3.setVisibility(View.VISIBLE);
                StringBuffer buffer = new StringBuffer();
                buffer.append("--------------------\n");
                buffer.append(accInfo.getMessage("ORDER_FOREIGNMONEY_NITICE", stk.currencyName));
                SpannableStringBuilder builder = new SpannableStringBuilder(buffer.toString());
                ForegroundColorSpan forgroundColorSpan1 = new ForegroundColorSpan(Color.BLACK);
                ForegroundColorSpan forgroundColorSpan2 = new ForegroundColorSpan(Color.RED);
                // The first 20 characters are exactly the dashed separator line plus its newline,
                // so they stay black and only the notice after them turns red; changing the
                // separator length without changing this offset would recolour the wrong text.
                builder.setSpan(forgroundColorSpan1, 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(forgroundColorSpan2, 20, buffer.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvData3.setText(builder);
            } else if (accInfo.getFirstSellFlag() && isSellDayTrade) {
                TextView tvData3 = (TextView) ComfirmView.findViewById(R.id.TV_Data3);
                if (isPad())
                    tvData3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
                if (tvData3 != null && accInfo.getFirstSellAlertFlag()) {
                    tvData3.setVisibility(View.VISIBLE);
                    StringBuffer buffer = new StringBuffer();
                    if (!accInfo.getTPProdID().equalsIgnoreCase("MLS")) {
                        buffer.append("--------------------\n");
                    }
                    buffer.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
                    SpannableStringBuilder builder = new SpannableStringBuilder(buffer.toString());
                    if (accInfo.getTPProdID().equalsIgnoreCase("MLS")) {
                        ForegroundColorSpan forgroundColorSpan = new ForegroundColorSpan(Color.RED);
                        builder.setSpan(forgroundColorSpan, 0, buffer.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        ForegroundColorSpan forgroundColorSpan1 = new ForegroundColorSpan(Color.BLACK);
                        ForegroundColorSpan forgroundColorSpan2 = new ForegroundColorSpan(Color.RED);
                        // Same 20-character split as the foreign-currency notice; it holds only
                        // because the separator is appended in this branch, which MLS skips and
                        // instead colours the whole text red.
                        builder.setSpan(forgroundColorSpan1, 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        builder.setSpan(forgroundColorSpan2, 20, buffer.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    tvData3.setText(builder);
                }
            }

            // This layout block is removed from the confirmation view before it is shown or the
            // order is sent.
            LinearLayout parent = (LinearLayout) ComfirmView.findViewById(R.id.LinearLayout02);
            ((ViewGroup) parent.getParent()).removeView(parent);

            if (isOSS) {

                // With an order box, a confirmation status of true shows the dialog; otherwise the
                // order is sent directly, possibly after a password prompt.
                if (true == oss.getComfirmStatu()) {
                    ComfirmDialog();
                } else {
                    // isComfirm makes the direct-send path run once; later calls skip sending.
                    if (!isComfirm) {
                        isComfirm = true;
                        ACCInfo.getInstance();
                        if (oss != null && (oss.isEnable(14))) {
                            // Password status "1" sends at once, "2" always asks, and "3" asks
                            // only when the shared one-time flag is set; any other value does
                            // nothing.
                            if (oss.getOrderPasswordStatus().equals("1")) {
                                SendOrder();
                            } else if (oss.getOrderPasswordStatus().equals("2")) {
                                ORDER_PASSWORD_Dialog();
                            } else if (oss.getOrderPasswordStatus().equals("3")) {
                                if (true == OrderBoxV2.isORDER_PASSWORD_STATUS_one) {
                                    ORDER_PASSWORD_Dialog();
                                } else {
                                    SendOrder();
                                }
                            }
                        } else {
                            if (TPParameters.getInstance().getTPWD() == 1) {//下單前密碼
                                String prefName = TPUtil.getSQLiteKey("HideTradeDialog", group.getMapUserInfo().getID());
                                byte[] ret = DB_Utility.getPreference(activity, prefName);

                                // A stored "HideTradeDialog" preference for this user skips the
                                // trade-password dialog and uses the saved password.
                                if (ret != null) {
                                    byte[] s1 = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID()));
                                    ti.setTPpwd(IOUtility.readString(s1));
                                    SendOrder();
                                } else {
                                    TPPWD_Dialog();
                                }
                            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                // ESUN with a CA password already on the selected user sends
                                // without asking again.
                                if (accInfo.getTPProdID().equals("ESUN") && (!getSelectedUser().getCAPWD().equals(""))) {
                                    SendOrder();
                                } else {
                                    CAPWD_Dialog();
                                }
                            } else {
                                SendOrder();
                            }
                        }

                    }
                }
            } else {
                ComfirmDialog();
            }

        } else {
            showToast(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
        }
    }

    //Set up Default
    private void SetupDefBS(String s) {


        RadioButton RadioButton01, RadioButton02;

        RadioButton01 = (RadioButton) orderView.findViewById(R.id.RB_BUY);
        RadioButton02 = (RadioButton) orderView.findViewById(R.id.RB_SELL);

        // "1" selects buy, "2" selects sell, and anything else clears both and resets the
        // background to white.
        if (s.equals("1")) {
            RadioButton01.setChecked(true);
            RadioButton02.setChecked(false);

            orderView.setBackgroundColor(0xfffee2e3);
        } else if (s.equals("2")) {
            RadioButton01.setChecked(false);
            RadioButton02.setChecked(true);

            orderView.setBackgroundColor(0xffe3ffd2);
        } else {
            RadioButton01.setChecked(false);
            RadioButton02.setChecked(false);

            orderView.setBackgroundColor(Color.WHITE);
        }
    }

    private void SetupOSSData() {
        if (isOSS) {
            ((EditText) orderView.findViewById(R.id.ET_UNIT)).setText(oss.getStockDefaultVol());
            // For market type "06", pay-all is preset only when the stock is not emerging;
            // otherwise the box's default kind of "1", "2" or "3" picks the payment option.
            if (stk != null && stk.marketType.equals("06")) {
                if (!isEmergingStock)
                    ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            } else {
                if (oss.getStockDefaultKind().equals("1")) {
                    ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
                } else if (oss.getStockDefaultKind().equals("2")) {
                    ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setChecked(true);
                } else if (oss.getStockDefaultKind().equals("3")) {
                    ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setChecked(true);
                }
            }
        } else {
            ((EditText) orderView.findViewById(R.id.ET_UNIT)).setText("1");
        }
    }

    /**
     * 依據傳入條件，決定當沖提示訊息顯示或不顯示
     */
    private void ShowDayTradeMsg(Boolean isAbleDayTrade) {
        UserInfo user = getSelectedUser();
        TextView tvProdDayTradeMsg;
        tvProdDayTradeMsg = (TextView) orderView.findViewById(R.id.StockDayTradeMsg);
        //初始化 全隱藏
        if (null != tvProdDayTradeMsg)
            tvProdDayTradeMsg.setVisibility(View.GONE);
        if (isAbleDayTrade) {
            //商品可當沖
            if (null != stk && ((Long.valueOf(stk.productStatus) & 128) > 0) && (null != tvProdDayTradeMsg)) {
                tvProdDayTradeMsg.setVisibility(View.VISIBLE);
                tvProdDayTradeMsg.setText(user.getSelectSCUserDetailInfo().getStockDT_Msg());
                // The colour string comes from user detail info and is passed to Color.parseColor,
                // which throws on an unparseable value.
                tvProdDayTradeMsg.setTextColor(Color.parseColor(user.getSelectSCUserDetailInfo().getStockDT_MsgColor()));
            }
        } else {
            //商品不可當沖
            if (null != tvProdDayTradeMsg) {
                tvProdDayTradeMsg.setVisibility(View.VISIBLE);
                tvProdDayTradeMsg.setText(user.getSelectSCUserDetailInfo().getStockDT_Msg());
                tvProdDayTradeMsg.setTextColor(Color.parseColor(user.getSelectSCUserDetailInfo().getStockDT_MsgColor()));
            }
        }
    }

    private void ShowStockAlert() {
        // The alert is shown once per set flag; it is cleared before the dialog is built.
        if (isAlert) {
            isAlert = false;

            DratetoWebView webView = new DratetoWebView(activity);
            StringBuffer msgContent = new StringBuffer();
            msgContent.append("<html>");
            msgContent.append(ReadCSS());
            msgContent.append("");
            msgContent.append("</body></html>");

            webView.loadDataWithBaseURL("about:blank", msgContent.toString(), "text/html", "utf-8", null);

            AlertDialog.Builder ab = new AlertDialog.Builder(activity);
            ab.setTitle("個股狀態提示");
            ab.setView(webView);
            ab.setPositiveButton("確定", null);
            ab.show();
        }
    }

}
