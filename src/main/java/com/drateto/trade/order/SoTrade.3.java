package com.drateto.trade.order;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoWebView;
import java.util.Hashtable;

public class SoTrade extends BaseTrade implements ICallback {

    private boolean isQuery = false;
    private boolean isAlert = false;

    private Button BTN_GetPrice;
    private ImageView BTN_QuerySM;
    private TextView TV_COMMENT;

    private boolean tradeWarningFlag = false;
    private Hashtable<String, String> TradeWarningTable;

    private boolean isSY = false;

    private TextView TV_UNIT;
    private boolean isShowCurr = false;

    private boolean isEmergingStock;

    private Hashtable<String, String> loanData;
    private Handler stk_handler;
    private View.OnClickListener btn_price;

    private void ShowStockAlert() {
        // isAlert is cleared before showing, so each raised alert appears only once.
        if (isAlert) {
            isAlert = false;
            WebView alertView = new DratetoWebView(activity);
            String ALARMdata = "<html>" + ReadCSS() + stockItem.alarmProductExplain + "</body></html>";
            alertView.loadDataWithBaseURL("about:blank", ALARMdata, "text/html", "utf-8", null);
            new AlertDialog.Builder(activity)
                    .setTitle("個股狀態提示")
                    .setView(alertView)
                    .setPositiveButton("確定", null)
                    .show();
        }
    }

    private void ShowStockWarningMessage() {
        // The warning dialog needs both a non-empty TITLE and a non-empty MESSAGE. The message is
        // rendered as HTML.
        if (TradeWarningTable != null && !TextUtils.isEmpty(TradeWarningTable.get("TITLE")) &&
                !TextUtils.isEmpty(TradeWarningTable.get("MESSAGE"))) {
            DialogHelper.showAlertDialog(getActivity(), TradeWarningTable.get("TITLE"), Html.fromHtml(TradeWarningTable.get("MESSAGE")));
        }
    }

    private void TPQuery3007(String l_Guar_Code, String l_Guar_Type) {
        if (stockItem == null)
            return;

        showProgressDialog("取得融資融券資料中...");
        UserInfo info = userGroup.getMapUserInfo();
        String strOut = TPTelegram.searchLoan(
                info.getID(),
                info.getPWD(),
                info.getSelectSCUserDetailInfo().getBID(),
                info.getSelectSCUserDetailInfo().getAC(),
                stockItem.code,
                info.getKEY(),
                l_Guar_Code,
                l_Guar_Type,
                CommonInfo.getSN(),
                ACCInfo.getInstance().getPhoneIP(),
                PhoneInfo.imei,
                CommonUtility.getMargin(),
                tpProdId);
        // The return value of send is kept in unsetValue; the reply comes back through this
        // ICallback.
        unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), strOut, this);
    }

    private void TPQueryW4001() {
        if (stockItem == null)
            return;

        UserInfo info = userGroup.getMapUserInfo();

        String strOut = TPTelegram.getW4001(info,
                tradeInfo,
                CommonInfo.getSN(),
                PhoneInfo.imei,
                CommonUtility.getMargin(),
                tpProdId);
        unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), strOut, this);
    }

    private void UpdateItemData() {
        if (this.stockItem == null) {
            return;
        }

        refreshStockView();

        if (this.stockItem.type.toUpperCase().equals("GD")) {
            // The unit value is divided by 10 in integer arithmetic, so "20" shows 2, and "25"
            // also shows 2.
            TV_UNIT.setText("1單位=" + Integer.parseInt(this.stockItem.unit) / 10 + "台兩");
            TV_COMMENT.setText("(" + this.stockItem.unit + "台錢)");
        } else {
            TV_UNIT.setText("1單位");
            TV_COMMENT.setText(this.stockItem.unit + "股");
        }

        // Market type 06 uses the emerging-market layout. The seek bar mode, the price bar and the
        // available trade types all differ from the listed-market branch.
        if (this.stockItem.marketType != null && this.stockItem.marketType.equals("06")) {
            BTN_QuerySM.setVisibility(View.INVISIBLE);
            setPriceSeekbar(1);

            // With emerging-stock support, the get-price button is disabled and the odd-lot choice
            // is hidden for gold (GD) items.
            if (isEmergingStock && this.stockItem.marketType.equals("06")) {
                BTN_GetPrice.setEnabled(false);
                BTN_GetPrice.setClickable(false);

                ShowEmergingStockView(false);
                CheckSecOption();

                if (this.stockItem.type.toUpperCase().equals("GD")) {
                    ((RadioButton) orderView.findViewById(R.id.RB_Share)).setVisibility(View.GONE);
                } else {
                    ((RadioButton) orderView.findViewById(R.id.RB_Share)).setVisibility(View.VISIBLE);
                }

            } else {
                // Without emerging-stock support, credit and after-hours choices are disabled for
                // market type 06.
                ShowEmergingStockView(true);

                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_After)).setEnabled(false);

                if (this.stockItem.type.toUpperCase().equals("GD")) {
                    ((RadioButton) orderView.findViewById(R.id.RB_Share)).setEnabled(false);
                }
            }
            ((LinearLayout) orderView.findViewById(R.id.so_layout_pricebar)).setVisibility(View.GONE);
        } else {
            setPriceSeekbar(0);
            ((LinearLayout) orderView.findViewById(R.id.so_layout_pricebar)).setVisibility(View.VISIBLE);

            if (needStockMsgCheck()) {
                BTN_QuerySM.setVisibility(View.VISIBLE);
            } else {
                BTN_QuerySM.setVisibility(View.INVISIBLE);
            }

            ShowEmergingStockView(true);

            ((RadioButton) orderView.findViewById(R.id.RB_After)).setEnabled(true);
            ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(true);
            ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(true);
            ((RadioButton) orderView.findViewById(R.id.RB_Share)).setEnabled(true);
        }


        // Outside the after-hours session the price field is refilled from the quote. In the
        // after-hours session it is locked to the fixed-price tag #3 instead.
        if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).getCheckedRadioButtonId() != R.id.RB_After) {

            priceInput.setText(FinanceFormat.formatPrice(this.stockItem.marketType, this.stockItem.deal));

            // With the default-price safety rule enabled, the initial price comes from the rule
            // applied to the deal, bid, ask and previous close. Otherwise the deal price is used.
            if (orderSetupEnabled && safetyConfig.isEnable(1)) {
                if (stockItem != null) {
                    String price;
                    price = tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, safetyConfig);
                    priceInput.setText(FinanceFormat.formatPrice(this.stockItem.marketType, price));
                } else {
                    priceInput.setText("");
                }
            } else {
                priceInput.setText(FinanceFormat.formatPrice(this.stockItem.marketType, this.stockItem.deal));
            }

            priceInput.setTag("M1");
            SetupPrePrice();

            // The watcher is attached after the programmatic setText calls above, so those calls
            // do not reach it.
            priceInput.addTextChangedListener(priceWatcher);

            // Emerging-market items (market type 06) never get the get-price button enabled here.
            if (this.stockItem.marketType != null && !this.stockItem.marketType.equals("06")) {
                BTN_GetPrice.setEnabled(true);
                BTN_GetPrice.setClickable(true);
                BTN_GetPrice.setOnClickListener(btn_price);
            }
        } else {
            priceSeekBar.SetProgressCenter();
            priceInput.setText("定價");
            priceInput.setTextColor(Color.MAGENTA);
            priceInput.setTag("#3");

            priceInput.setEnabled(false);
            BTN_GetPrice.setEnabled(false);
            priceSeekBar.setEnable(false);
        }

        checkCurr();
        getPrice();

        if (isEmergingStock && ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).getCheckedRadioButtonId() == R.id.RB_After) {
            // The item code is read before onAfterSend and written back to the input afterwards.
            String code = this.stockItem.code;
            onAfterSend();
            itemIdInput.setText(code);
            itemIdInput.clearFocus();
        }

        // 更新當沖勾選框狀態
        displayOrHideSellDayTradeCheckBox();

        // 更新價格欄狀態
        SeekBarFlagSetting();
    }

    private void changeLoanData() {
        changeLoanData(false);
    }

    private void addTickInfo(String tickInfo, String tickType) {
        if (TextUtils.isEmpty(tickInfo)) {
            return;
        }

        // The tick text is split into CRLF lines. Lines starting with # are skipped, as are lines
        // without a key=value pair. Only the text between the first and second = is kept as the
        // value.
        String[] infoArr = tickInfo.split("\r\n");
        String KeyValues[];
        TickInfoUtil util = TickInfoUtil.getInstance();
        for (int i = 0; i < infoArr.length; i++) {
            if (infoArr[i].startsWith("#")) {
                continue;
            }

            KeyValues = infoArr[i].split("=");
            if (KeyValues.length > 1) {
                util.addTickInfo(KeyValues[0], KeyValues[1], TickType.asTickType(tickType));
            }
        }
    }

    /**
     * 依商品狀態顯示或隱藏幣別
     */
    private void checkCurr() {
        LinearLayout layout_curr = (LinearLayout) orderView.findViewById(R.id.so_layout_curr);
        if (layout_curr == null)
            return;

        long status = Long.parseLong(stockItem.productStatus);
        // Bit 10 (value 1024) of productStatus marks a product quoted in a foreign currency.
        // productStatus must be numeric text here, because it is parsed without a guard.
        long CURR_PRODUCT = 1 << 10;
        String currency_code, currency_name;
        if ((status & CURR_PRODUCT) > 0) {
            currency_code = stockItem.currencyCode;
            currency_name = stockItem.currencyName;

            // The currency row is shown only when both the code and the name are non-empty.
            // Otherwise the layout is left as it was.
            if (currency_code == null || currency_name == null) {

            } else if (currency_code.equals("") || currency_name.equals("")) {

            } else {
                ((LinearLayout) orderView.findViewById(R.id.so_layout_curr)).setVisibility(View.VISIBLE);
                TextView tv_curr = ((TextView) orderView
                        .findViewById(R.id.tv_curr));
                tv_curr.setText(currency_name + "(" + currency_code + ")");
                tv_curr.setTag(currency_code);
                isShowCurr = true;
            }

        } else {
            // 如果先前有顯示，現在要隱藏
            if (layout_curr.getVisibility() == View.VISIBLE) {
                layout_curr.setVisibility(View.GONE);
                isShowCurr = false;
            }
        }
    }

    private boolean checkDayTrade() {
        // Only SY orders are limited by offsettable volume; all others pass.
        if (isSY)
            return checkSYVOL(tradeInfo.getVol());
        return true;
    }

    private boolean checkFlag(String flag) {
        if (TextUtils.isEmpty(flag))
            return false;

        // Only these four tags count as flag prices; an empty flag is never one.
        return (flag.equals("#1") || flag.equals("#3") || flag.equals("#5") || flag.equals("#9"));
    }

    /**
     * 處裡單位數量與金額相關的安控
     */
    private boolean checkOrderSaftyRestrict(String price, String unit, boolean isTwBond) {
        // With order safety switched off or no config, every order passes.
        if (!orderSetupEnabled || safetyConfig == null)
            return true;

        // Bond quantities are read as a fraction of a unit, so a unit text of "5" becomes 0.5; for
        // other products the text is parsed as it stands.
        float unitNumber = Float.parseFloat(isTwBond ? "0." + unit : unit);

        if (safetyConfig.isOrderSaftyEnabled() && orderSetupEnabled && safetyConfig.isEnable(15)) {
            String st_unit = safetyConfig.getResultByType(15, "0");
            // A result of "0" means no unit limit is configured.
            if (!st_unit.equals("0")) {
                float secu_unit = Integer.parseInt(st_unit);
                if (unitNumber > secu_unit) {
                    showAlert(accInfo.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", st_unit));
                    return false;
                }
            }
        }

        if (safetyConfig.isEnable(16)) {
            boolean isFlag = false;
            boolean isExtendPrice = false;
            // Emerging-market items, and items whose limits run from 0.01 up to a value starting
            // with 9999, are treated as having an extended price range. Items whose upper limit
            // starts with 9995 are treated the same way.
            boolean isEMG = (stockItem.marketType.equals("06") || (stockItem.upPrice.startsWith("9999") && stockItem.downPrice.equals("0.01")));
            boolean isWarehouse = (stockItem.upPrice.startsWith("9995") && stockItem.downPrice.equals("0.01"));
            if (isEMG || isWarehouse) {
                isExtendPrice = true;
            }
            isFlag = isFlagPrice(priceInput);
            // For an extended price range, an order at a flag price skips the amount limit
            // entirely.
            if (isFlag && isExtendPrice) {
                return true;
            }
            String amount = safetyConfig.getResultByType(16, "0");
            if (!amount.equals("0")) {
                // The amount check works on shares rather than units, e.g. 2 units with
                // stockItem.unit "1000" give 2000.
                unitNumber = unitNumber * Integer.parseInt(stockItem.unit);

                // The order value (price times shares) is compared with the limit, which is given
                // in units of 10000. For example, a limit of "50" allows up to 500000, and a price
                // of 20 for 2000 shares gives 40000, which passes. A flag price is turned into a
                // number before the multiplication.
                if (Float.parseFloat(MathUtility.mulCompare(isFlag ? transferFlagPrice(price) : price, String.valueOf(unitNumber))) >
                        Float.parseFloat(MathUtility.mulCompare(amount, "10000"))) {
                    showAlert(accInfo.getMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", amount));
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkPriceStyle() {
        String price = priceInput.getText().toString();
        // 定價 marks the after-hours fixed price, which has no typed price to check.
        if (price.equals("定價") || price.equals("")) {
            return false;
        } else if (!price.matches("^[-]?\\d+(\\.\\d+)?$") && !(price.contains("漲停") || price.contains("跌停") || price.contains("平盤"))) {
            Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            priceInput.setText("");
            return false;
        } else {
            return true;
        }
    }

    private boolean checkSYVOL(String vol) {
        // The check is skipped when either spare field is empty.
        if (spareNames[1].equals("") || spareNames[2].equals("")) {
            return true;
        }
        int cash = Integer.parseInt(spareNames[1]);
        int price = Integer.parseInt(spareNames[2]);
        // The offsettable volume uses integer division, e.g. cash 10000 and price 300 give 33, and
        // a volume of 34 is refused.
        int canbuy = cash / price;
        if (Integer.parseInt(vol) > canbuy) {
            showAlert("下單數量不可大於可沖銷量!");
            return false;
        }
        return true;
    }

    private void checkTradeWarningMsg(View confrim) {
        // With the warning flag set, W4001 is queried for the confirmation. Otherwise the warning
        // text row is hidden.
        if (true == tradeWarningFlag) {
            TPQueryW4001();
        } else {
            ((TextView) confrim.findViewById(R.id.TV_Data4)).setVisibility(View.GONE);
        }
    }

    private void clearPrice() {
        ((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(Color.WHITE);
        ((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
        ((EditText) orderView.findViewById(R.id.ET_Price)).setEnabled(true);
        ((EditText) orderView.findViewById(R.id.ET_Price)).setTag("");
    }

    private View createConfirmView(TradeInfo info) {
        headerView = obtainConfirmView(info);
        checkTradeWarningMsg(headerView);

        String str = getOrderConfirmMsg(info, headerView);
        ((TextView) headerView.findViewById(R.id.TV_Data)).setText(str);

        setupETFConfirmMsg(info, headerView);
        setupCostPriceMsg(headerView);
        setupExtraMsg(info, headerView);

        LinearLayout confirmLayout = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
        (((ViewGroup) confirmLayout.getParent())).removeView(confirmLayout);

        return headerView;
    }

    private void doLoanAction() {
        if (UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan()) {
            if (tpParameters.getTrade3007() == 1 && isQuery == false) {
                // A cached loan result is reused unless the product ID is MEGA, which always
                // queries again.
                if (loanData != null && !accInfo.getTPProdID().toUpperCase().equals("MEGA")) {
                    stk_handler.sendEmptyMessage(1);
                } else {
                    Query3007("0");
                }
            } else if (tpParameters.getTrade3007() == 2) {
                if (loanData == null) {
                    // 查詢融資額度
                    Query3007("1");
                } else {// 不需要查詢
                    isQuery = false;// 準備再度查詢
                    stk_handler.sendEmptyMessage(1);
                }
            }

            if (this.dayTradeTextView != null) {
                this.dayTradeTextView.setVisibility(View.GONE);
            }
        } else {
            ToastUtility.showMessage(activity, "此帳號不可信用交易!");
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            setLoanInfoText(null);

            if (this.dayTradeTextView != null) {
                this.dayTradeTextView.setVisibility(View.GONE);
            }
        }

        // 更新當沖勾選框狀態
        displayOrHideSellDayTradeCheckBox();
    }

    private String[] getLimitFlag() {
        String[] orderFlag = null;

        // A pre-split flag list from the parameters takes priority over the SOLIMIT modes.
        if (tpParameters.getSOPRICEFLAG_NAME() != null) {
            // 有另外切割過，因此使用切割過後的資料

            orderFlag = tpParameters.getSOPRICEFLAG_NAME();

        } else if (TPParameters.getInstance().getSOLIMIT() == 1) {

            // In SOLIMIT mode 1 a buy offers 漲停 and a sell offers 跌停, each alongside 現價.
            boolean isBuy = ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
                    .getCheckedRadioButtonId() == R.id.s_rb_buy;
            orderFlag = isBuy ? new String[]{"現價", "漲停"}
                    : new String[]{"現價", "跌停"};

        } else if (TPParameters.getInstance().getSOLIMIT() == 2) {
            orderFlag = new String[]{"現價"};
        } else {
            orderFlag = new String[]{"現價", "漲停", "平盤", "跌停"};
        }
        return orderFlag;
    }

    private String getOrderConfirmMsg(TradeInfo info, View view) {
        StringBuffer sb = new StringBuffer();
        long status = 0;
        // An empty productStatus is read as 0, so no status bit is set.
        if(!TextUtils.isEmpty(this.stockItem.productStatus))
        {
            status = Long.parseLong(this.stockItem.productStatus);
        }

        String tmpStr = info.getText_Stock() + "(" + info.getStockID() + ")";
        // Bit 7 (value 128) of productStatus marks a day-trade product. The day-trade text is
        // appended to the item name only when the account asks for it in the confirmation.
        long DAYTRADEMODE = 1 << 7;
        if (this.stockItem != null && accInfo.getShowDayTradeInConfirm() && (status & DAYTRADEMODE) > 0) {
            tmpStr = tmpStr.concat(" ").concat(accInfo.getDayTradeMsgInConfirm());
        }

        String curr_name = "";
        boolean useCurr = false;
        if (this.stockItem != null) {
            long CURR_PRODUCT = 1 << 10;
            if ((status & CURR_PRODUCT) > 0 && !TextUtils.isEmpty(this.stockItem.currencyCode) && !TextUtils.isEmpty(this.stockItem.currencyName)) {
                useCurr = true;
            }
        }

        if (useCurr) {
            curr_name = "(" + this.stockItem.currencyName + ")";
        } else {
            curr_name = "";
        }

        setAccountText(view, info);

        if (this.stockItem.type.toUpperCase().equals("GD")) {
            sb.append("商品：" + tmpStr + "\n");
            sb.append("委託：" + info.getText_Trust() + "\n");
            sb.append("價格：" + info.getText_Price() + "(元/1台錢)" + "\n");
            sb.append("數量：" + info.getText_Vol() + "單位(1單位=10台錢)" + "\n");

        } else {
            sb.append("商品：" + tmpStr + "\n");
            sb.append("委託：" + info.getText_Trust() + "\n");
            sb.append("價格：" + info.getText_Price() + curr_name + "\n");
            sb.append("數量：" + info.getText_Vol());
            // A trust text containing 零 is an odd-lot order counted in shares. Any other order is
            // counted in units and shows the shares per unit.
            sb.append((info.getText_Trust().indexOf("零") != -1 ? "股" : "單位") + (info.getText_Trust().indexOf("零") == -1 ? "(1單位" + info.getUnit() + "股)" : "") + '\n');
        }

        // 有成交價時才顯示
        if (!TextUtils.isEmpty(stockItem.deal) && !stockItem.deal.equals("0")) {
            sb.append("現價：");
            sb.append(stockItem.deal);
        } else {
            sb.append("現價：");
            sb.append("--");
        }

        if (accInfo.needShowAlertText()) {
            showPriceDeviationAlert(headerView, info, stockItem);
        }

        // The recommending broker line is added only for emerging stocks when the account's sec
        // option is on.
        if (accInfo.getSECOPTION() && isEmergingStock) {
            sb.append("\n推薦券商：" + info.getRECOM_NAME());
        }


        return sb.toString();
    }

}
