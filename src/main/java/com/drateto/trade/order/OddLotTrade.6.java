package com.drateto.trade.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.trade.R;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoCheckBox;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener
{
    protected String[] extraItems = null;

    protected StockEditText stockCodeInput;

    protected DratetoCheckBox firstSellCheckBox;
    protected LinearLayout alertLayout;
    protected boolean bsDefaultPending = false;
    protected boolean bfsaFlag = false;
    public boolean isSY = false;
    protected boolean currFlag = false;
    protected boolean clearedState = false;
    protected boolean changeClicked = false;
    protected boolean dayTradeChecked = false;
    protected boolean autoFillVolume = true;

    /**
     * Shows the odd-lot price warning. The deviation is |trustPrice - price| / trustPrice, cut to
     * 2 decimals and then scaled to a whole percent. For example, trust 100 and price 103.5 give
     * 3.5 / 100 = 0.035, which becomes 0.03 and then 3.
     */
    protected void showPriceDeviationAlert(View v, TradeInfo tradeInfo, STKItem item)
    {
        // With no usable odd-lot trust price, the user is told to check the price. The deviation
        // math below then fails on parsing and falls into the catch block, which hides the
        // percentage alert.
        if (TextUtils.isEmpty(item.oddIntraDeal) || item.oddIntraDeal.equals("--") || item.oddIntraDeal.equals("0"))
        {
            v.findViewById(R.id.line1).setVisibility(0);
            ((TextView)v.findViewById(R.id.deal_price)).setVisibility(0);
            ((TextView)v.findViewById(R.id.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
        }

        String price = tradeInfo.getPrice();
        // Flag prices "#3", "#5" and "M" have no fixed number to compare against, so no deviation
        // is shown. Other flags are first turned into their numeric price.
        if (checkFlag(price))
        {
            if (price.equals("#3"))
                return;

            if (price.equals("#5"))
                return;

            if (price.equals("M")) {
                return;
            }
            price = transferFlagPrice(price);
        }
        String trustPrice = item.oddIntraDeal;
        try
        {
            String unit = String.valueOf(Math.abs(Float.parseFloat(MathUtility.sub(trustPrice, price))));
            unit = MathUtility.div_down(unit, trustPrice, 2);

            BigDecimal value = MathUtility.mul(new BigDecimal(unit), new BigDecimal("100"), 0, RoundingMode.DOWN);
            // A warning is shown only when the deviation is above 2 percent, after the rounding
            // down. So 2.9% truncates to 2 and stays hidden.
            if (value.floatValue() > 2.0F)
            {
                v.findViewById(R.id.line1).setVisibility(0);
                ((TextView)v.findViewById(R.id.three_percent_alert)).setVisibility(0);
                v.findViewById(R.id.line1).setVisibility(0);

                // The shown percentage is capped at 99, so a deviation of 150% reads as 99.
                if (value.floatValue() > 99.0F)
                {
                    String alertText = accInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", new String[] { "99" });
                    ((TextView)v.findViewById(R.id.three_percent_alert)).setText(alertText);
                }
                else
                {
                    String alertText = accInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", new String[] { value.toPlainString() });
                    ((TextView)v.findViewById(R.id.three_percent_alert)).setText(alertText);
                }
            }
            else
            {
                v.findViewById(R.id.line1).setVisibility(8);
                ((TextView)v.findViewById(R.id.three_percent_alert)).setVisibility(8);
            }
        }
        catch (Exception ex)
        {
            // Any parse or arithmetic failure hides the alert rather than showing a stale value.
            ex.printStackTrace();
            v.findViewById(R.id.line1).setVisibility(8);
            ((TextView)v.findViewById(R.id.three_percent_alert)).setVisibility(8);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one message at a
     * time. The order is stock, price, buy/sell side, quantity, safety limits, and then the
     * certificate (only when fromSend is true).
     */
    protected boolean validateOrderInput(boolean fromSend)
    {
        if ((stockCodeInput.getTag() == null) || (stockItem == null) || (!checkStockIdInput()))
        {
            showAlert(ACCInfo.getMessage("O_STKID_W"));

            return false;
        }

        boolean isFlagPrice = false;

        // A tagged price must be a flag price or a plain number
        if ((priceInput.getTag() != null) && (!priceInput.getTag().equals("#1")) && (!priceInput.getTag().equals("#5")) && (!priceInput.getTag().equals("#9")) && (!priceInput.getTag().equals("M")) && (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")))
        {
            showAlert(ACCInfo.getMessage("FO_P_EMPTY"));

            return false;
        }

        if (priceInput.getTag() != null) {
            isFlagPrice = this.isFlagPrice(this.priceInput);
        }

        if (!isFlagPrice) {
            String s = this.priceInput.getText().toString().trim();
            float price = s.equals("") ? 0.0F : Float.parseFloat(s);

            // An untagged price is tagged "M1" here, as a typed price. buildTradeInfo relies on
            // this tag being present.
            if (this.priceInput.getTag() == null) {
                this.priceInput.setTag("M1");
            }

            if (s.equals("")) {
                this.showAlert(ACCInfo.getMessage("O_P_EMPTY"));

                return false;
            }

            // A price that parses to zero, such as "0.00", is rejected with the same message as an
            // empty price.
            if (price == 0.0F) {
                this.showAlert(ACCInfo.getMessage("O_P_EMPTY"));

                return false;
            }

            // updatePriceValidity always returns true in this class, so an unusual price only
            // turns off the automatic volume fill and never blocks the order.
            if (!this.updatePriceValidity(this.checkMasurePrice(s))) {
                return false;
            }

            String priceValidateResult = this.getPriceValidateErrorString(s);

            if (!TextUtils.isEmpty(priceValidateResult)) {
                this.showAlert(priceValidateResult);

                return false;
            }
        }

        if (!((RadioButton)this.orderView.findViewById(R.id.s_rb_buy)).isChecked()) {
            if (!((RadioButton)this.orderView.findViewById(R.id.s_rb_sell)).isChecked()) {
                this.showAlert("請選擇買賣別!!");

                return false;
            }
        }

        String qtyStr = ((EditText)this.orderView.findViewById(R.id.ET_VOL)).getText().toString().trim();
        // An empty quantity is reported as empty, not as zero. Parsing happens before the empty
        // test, so the empty case must map to 0 to avoid a NumberFormatException.
        int qty = qtyStr.equals("") ? 0 : Integer.parseInt(qtyStr);
        if (qtyStr.equals("")) {
            this.showAlert(ACCInfo.getMessage("O_Q_EMPTY"));

            return false;
        }

        if (qty <= 0) {
            this.showAlert(ACCInfo.getMessage("O_Q_IS_ZERO"));

            return false;
        }

        // An odd lot is less than one board lot
        int unit = Integer.parseInt(this.stockItem.unit) - 1;
        // The quantity must stay below one board lot and within the configured O_Q_S_LIMIT. With
        // unit "1000", the largest accepted quantity is 999, and the message quotes that lot
        // bound.
        if ((qty > unit) || (qty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT")))) {
            this.showAlert(this.accInfo.getMessage("O_Q_S_OUT_OF_RANGE", new String[] { "\n", String.valueOf(unit) }));

            return false;
        }

        if (qty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
            this.showAlert(this.accInfo.getMessage("O_Q_S_OUT_OF_RANGE", new String[] { "\n", ACCInfo.getMessage("O_Q_S_LIMIT") }));

            return false;
        }

        // Flag prices are converted to their numeric value so the amount limit can be checked
        // against a real number.
        if (!this.checkOrderSafety(isFlagPrice ? this.transferFlagPrice(this.priceInput.getTag().toString()) : this.priceInput.getText().toString(), qtyStr)) {
            return false;
        }

        // The certificate check runs only when the order is actually sent. Both branches return
        // false: one redirects to CA status checking when REDIRECT_CAAPPLY is "Y", and the other
        // offers the certificate download.
        if ((fromSend) && 
          ((this.userInfo = this.userGroup.getMapUserInfo()).getSelectSCUserDetailInfo().isNeedCA()) && 
          (!CertificateUtility.checkCertSerialExit(this.activity, this.tpProdId, this.userInfo.getID()))) {
            String needCAApplyDirect = null;

            if (true == this.tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
                needCAApplyDirect = ((String[])this.tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
            if ((needCAApplyDirect != null) && (needCAApplyDirect.equals("Y")))
            {
                TPLoginInfo loginInfo = new TPLoginInfo();

                loginInfo.SN = ("G:" + this.accInfo.getTPProdID() + CommonInfo.getSimpleSN());
                loginInfo.TimeMargin = CommonUtility.getMargin();
                loginInfo.PhoneModel = PhoneInfo.model;
                loginInfo.PhoneIMEI = PhoneInfo.imei;

                new TPLoginCallback(this.tpLibAdapter.TLHelper, loginInfo, this.tpLibAdapter.fingerTouchHelper).checkCAStatus();
                return false;
            }

            showDownloadCADialog();

            return false;
        }

        return true;
    }

    /**
     * Returns whether validation may continue. An invalid price only stops volume auto-fill.
     */
    protected boolean updatePriceValidity(boolean priceValid)
    {
        if (!priceValid)
            this.autoFillVolume = false;
        return true;
    }

    /**
     * Applies values passed in through spareNames. Index 1 holds the volume, index 2 the lot size,
     * index 4 the side "B"/"S", and index 5 a price or extra items. Consumed entries are blanked
     * so a later refresh does not apply them again.
     */
    public void doData()
    {
        if (this.spareNames != null) {
            if ((!this.spareNames[1].equals("")) && (!this.spareNames[2].equals(""))) {
                // A volume of at least one lot is shown as whole lots, so 2500 with a lot size of
                // 1000 gives 2. A smaller volume switches to intraday odd lot and is shown as it
                // is.
                if (Integer.parseInt(this.spareNames[1]) >= Integer.parseInt(this.spareNames[2])) {
                    this.quantityInput.setText(String.valueOf(Integer.parseInt(this.spareNames[1]) / Integer.parseInt(this.spareNames[2])));
                } else {
                    ((RadioButton)this.orderView.findViewById(R.id.RB_Intraday_Odd_lot)).setChecked(true);
                    this.quantityInput.setText(this.spareNames[1]);
                }
                this.spareNames[1] = "";
            } else if ((!this.spareNames[1].equals("")) && (this.spareNames[2].equals(""))) {
                this.quantityInput.setText(this.spareNames[1]);
            } else if (this.spareNames[1].equals("")) {
                // With no volume passed, the default is the configured zero-volume default, or 1.
                if (this.orderSetupEnabled)
                    this.quantityInput.setText(this.orderConfig.getStockZeroDefaultVol());
                else {
                    this.quantityInput.setText("1");
                }
            }

            if ((this.spareNames.length > 4) && (this.spareNames[4] != null)) {
                if (this.spareNames[4].equals("B")) {
                    ((RadioButton)this.orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                } else if (this.spareNames[4].equals("S")) {
                    ((RadioButton)this.orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                } else {
                    SetupDefBS("0");
                }

                // In SY mode the side passed in is fixed by disabling the opposite button.
                if ((this.isSY) && (this.spareNames[4].equals("B")))
                    this.orderView.findViewById(R.id.s_rb_sell).setEnabled(false);
                else if ((this.isSY) && (this.spareNames[4].equals("S")))
                    this.orderView.findViewById(R.id.s_rb_buy).setEnabled(false);
            }
            else {
                ((RadioGroup)this.orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
            }

            if (this.spareNames.length > 5) {
                // For PNUM accounts, a long value at index 5 marks extra items rather than a
                // price. Everything from index 5 on is kept in extraItems.
                if ((this.accInfo.isPNUM()) && (this.spareNames[5].length() > 10)) {
                    this.extraItems = new String[this.spareNames.length - 5];
                    for (int i = 5; i < this.spareNames.length; i++)
                        this.extraItems[(i - 5)] = this.spareNames[i];
                }
                else if ((!this.spareNames[5].equals("")) && (!this.spareNames[5].equals("--"))) {
                    // "#9" and "#1" are the limit-up and limit-down flags. Their label is shown
                    // and the flag is kept as the tag. Any other value is treated as a typed
                    // price.
                    if ("#9".equals(this.spareNames[5])) {
                        this.priceInput.setText("漲停價");
                        this.priceInput.setTag("#9");
                    } else if ("#1".equals(this.spareNames[5])) {
                        this.priceInput.setText("跌停價");
                        this.priceInput.setTag("#1");
                    } else {
                        this.priceInput.setText(this.spareNames[5]);
                        this.priceInput.setTag("M1");
                    }
                    this.spareNames[5] = "";
                }
            }

            this.quantityInput.setSelection(this.quantityInput.getText().length());
        }
    }

    /**
     * Checks the optional safety limits. It returns true when order setup or its config is absent.
     */
    protected boolean checkOrderSafety(String price, String vol)
    {
        if (!this.orderSetupEnabled)
        {
            return true;
        }

        if (this.orderConfig == null) {
            return true;
        }

        BigDecimal volDec = new BigDecimal(vol);
        BigDecimal unitDec = new BigDecimal(this.stockItem.unit);

        // Lots in the order equal vol / unit, so 500 shares with a unit of 1000 give 0.5 lots.
        float unitF = volDec.divide(unitDec).floatValue();

        // Type 15: limit on board lots per order
        if ((this.orderConfig.isOrderSaftyEnabled()) && (this.orderSetupEnabled) && 
          (this.orderConfig.isEnable(15))) {
            String unitLimitStr = this.orderConfig.getResultByType(15, "0");
            if ((!unitLimitStr.equals("0")) && (unitF > Integer.parseInt(unitLimitStr))) {
                showAlert(this.accInfo.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", new String[] { unitLimitStr }));

                return false;
            }
        }

        // Type 16: limit on order amount, in units of 10000
        if (this.orderConfig.isEnable(16)) {

            boolean isFlagPrice = isFlagPrice(this.priceInput);

            // When a flag price has no price limit, no amount can be computed, so the amount check
            // is skipped.
            if ((isFlagPrice) && (isNoPriceLimit()))
                return true;
            if (isFlagPrice) {
                price = transferFlagPrice(price);
            }

            String amountLimitStr = this.orderConfig.getResultByType(16, "0");
            if (!amountLimitStr.equals("0")) {
                // The limit is given in units of 10000. A limit of "50" allows price * vol up to
                // 500000.
                if (Float.parseFloat(MathUtility.mulCompare(price, vol)) > Float.parseFloat(MathUtility.mulCompare(amountLimitStr, "10000"))) {
                    showAlert(this.accInfo.getMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", new String[] { amountLimitStr }));

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Drops a zero fraction, so "12.0" becomes "12" while "12.5" stays "12.5".
     */
    public String fmt(String str)
    {
        double v = Double.valueOf(str).doubleValue();
        int v1 = (int)v;
        return String.valueOf(v == v1 ? String.valueOf(v1) : String.valueOf(v));
    }

    /**
     * Estimated cost is price * volume, truncated to an int. Flags map to the up price, the down
     * price or yClose. For example, 25.5 * 300 gives 7650.
     */
    public String getCostPrice()
    {
        String signedTradePrice = this.tradeInfo.getPrice();
        double priceValue;
        if (signedTradePrice != null)
            priceValue = signedTradePrice.equals("#9") ? Double.parseDouble(this.stockItem.upPrice) : signedTradePrice.equals("#1") ? Double.parseDouble(this.stockItem.downPrice) : signedTradePrice.equals("#5") ? Double.parseDouble(this.stockItem.yClose) : Double.parseDouble(signedTradePrice);
        else
            priceValue = Double.parseDouble(signedTradePrice);


        int signedVolume = Integer.parseInt(this.tradeInfo.getVol());
        int amount = (int)(priceValue * signedVolume);
        return String.valueOf(amount);
    }

    @Override
    public void getImmAction(boolean isImmediate)
    {
        // While the invalid-code alert is visible, no search is started.
        if (this.alertLayout.getVisibility() == 0)
            return;
        if (isImmediate)
            searchStockEvent();
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType()
    {
        return BaseTrade.PageOrderType.Stock;
    }

    /**
     * Returns column 1 of each recommended security when type is 1, and column 0 otherwise.
     */
    protected String[] getSeMmenu(int type)
    {
        String[] result = new String[this.stockItem.emergingRecommendSecurities.length];

        for (int i = 0; i < this.stockItem.emergingRecommendSecurities.length; i++) {
            if (type == 1)
                result[i] = this.stockItem.emergingRecommendSecurities[i][1];
            else {
                result[i] = this.stockItem.emergingRecommendSecurities[i][0];
            }

        }

        return result;
    }

    public void getStkData(String stockId)
    {
        getStkData(stockId, true);
    }

    protected boolean checkStockIdInput()
    {
        String s0 = this.stockCodeInput.getText().toString();
        if ((TextUtils.isEmpty(s0)) || (s0.length() < 1)) {
            return false;
        }

        if (!((IFunction)this.activity).checkInputWord(this.stockCodeInput.getText().toString().trim(), this.configProperties
                .getProperty("KEY_IN_RULE4"), this.configProperties
                .getProperty("INPUT_RULE4")))
            return false;
        return true;
    }

    @Override
    protected void onBackgroundTap()
    {
        // A lookup starts only for codes of 1 to 6 characters, and only after a clear or while no
        // stock is loaded. A code failing the input rule is coloured and the alert is shown
        // instead.
        if (((this.clearedState) || ((!this.clearedState) && (this.stockItem == null))) && 
          (this.stockCodeInput != null) && (this.stockCodeInput.getText().toString().length() <= 6) && 
          (this.stockCodeInput.getText().toString().length() >= 1)) {
            if (!((IFunction)this.activity).checkInputWord(this.stockCodeInput.getText().toString().trim(), this.configProperties
                    .getProperty("KEY_IN_RULE4"), this.configProperties
                    .getProperty("INPUT_RULE4"))) {
                this.stockCodeInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                this.alertLayout.setVisibility(0);

                return;
            }

            this.changeClicked = true;
            CheckStockData(this.stockCodeInput.getText().toString());
            this.clearedState = false;
        }

        if (this.stockCodeInput != null)
            CommonUtility.hiddenKeyboard(this.activity);
    }

    protected View getOddLotView()
    {
        return this.headerView;
    }

    /**
     * An empty box counts as not a flag price, before its tag is read.
     */
    protected boolean isFlagPrice(EditText box)
    {
        if ((box == null) || (box.getText().toString().isEmpty()))
            return false;

        return checkFlag(box.getTag().toString());
    }

    protected boolean isRTYPE()
    {
        // Market type "06" is treated as RTYPE only when the account's EMSTATE is on.
        return (this.stockItem != null) && (this.stockItem.marketType != null) && (this.accInfo.getEMSTATE()) && (this.stockItem.marketType.equals("06"));
    }

    protected boolean isSellDayTradeCheckBoxChecked()
    {
        return (this.firstSellCheckBox != null) && (this.firstSellCheckBox.isShown()) && (this.firstSellCheckBox.isChecked());
    }

    protected boolean isShowMargin()
    {
        return checkMarginType() == 3;
    }

    protected TradeInfo buildTradeInfo(View tradeView)
    {
        TradeInfo tradeInfo = new TradeInfo();

        tradeInfo.setText_Account(this.accountTitleView.getText().toString());

        tradeInfo.setText_Stock(this.stockCodeInput.getText().toString() + this.stockNameView.getText().toString());

        tradeInfo.setStockID(this.stockCodeInput.getTag().toString());

        tradeInfo.setMT(this.stockItem.marketType);

        tradeInfo.setSTKTYPE(this.stockItem.type);
        RawDataObj.stock_type = this.stockItem.type;
        String bsCode;
        if (((RadioButton)tradeView.findViewById(R.id.s_rb_buy)).isChecked()) {
            tradeInfo.setBS("B");
            tradeInfo.setText_BS(((RadioButton)tradeView.findViewById(R.id.s_rb_buy)).getText().toString());
            bsCode = "0";
        } else {
            tradeInfo.setBS("S");
            tradeInfo.setText_BS(((RadioButton)tradeView.findViewById(R.id.s_rb_sell)).getText().toString());
            bsCode = "1";
        }

        tradeInfo.setType("C");

        if (bsCode.equals("0")) {
            if (((RadioButton)tradeView.findViewById(R.id.RB_After_Odd_lot)).isChecked())
                tradeInfo.setText_Trust(ACCInfo.getMessage("AFTER_BUY"));
            else
                tradeInfo.setText_Trust(ACCInfo.getMessage("INTRADAY_BUY"));
        } else if (((RadioButton)tradeView.findViewById(R.id.RB_After_Odd_lot)).isChecked())
            tradeInfo.setText_Trust(ACCInfo.getMessage("AFTER_SELL"));
        else {
            tradeInfo.setText_Trust(ACCInfo.getMessage("INTRADAY_SELL"));
        }

        // Market "1" means after-hours odd lot, and "3" means intraday odd lot.
        tradeInfo.setMarket(((RadioButton)tradeView.findViewById(R.id.RB_After_Odd_lot)).isChecked() ? "1" : "3");

        String pText = this.priceInput.getText().toString().trim();
        // A typed price ("M1") is sent as text. For a limit-up, limit-down or flat label, the flag
        // tag is sent as the price and the label is only displayed.
        if (this.priceInput.getTag().equals("M1")) {
            tradeInfo.setPrice(this.priceInput.getText().toString().trim());
            tradeInfo.setText_Price(this.priceInput.getText().toString().trim());
        } else if ((pText.contains("漲停")) || (pText.contains("跌停")) || (pText.contains("平盤"))) {
            tradeInfo.setPrice(this.priceInput.getTag().toString().trim());
            tradeInfo.setText_Price(this.priceInput.getText().toString().trim());
        } else {
            tradeInfo.setPrice(this.priceInput.getText().toString().trim());
            tradeInfo.setText_Price(this.priceInput.getText().toString().trim());
        }

        tradeInfo.setVol(((EditText)tradeView.findViewById(R.id.ET_VOL)).getText().toString().trim());
        tradeInfo.setText_Vol(tradeInfo.getVol());
        tradeInfo.setUnit(String.valueOf(this.stockItem.unit));

        if (this.accInfo.isPNUM()) {
            SetP0_P9(tradeInfo);
        }

        this.userInfo = this.userGroup.getMapUserInfo();

        if (this.tpParameters.isCERT64()) {
            tradeInfo.setCERT64(AccountUtility.getCERT64(this.activity, this.userInfo));
        }

        tradeInfo.setOU(FS_DB_Utility.getFSOU(this.activity, this.tpProdId, this.userGroup.getMapUserInfo().getID()));

        // Flags are sent as "Y"/"N" strings.
        tradeInfo.setSFBA(this.bsDefaultPending ? "Y" : "N");

        tradeInfo.setBFSA(this.bfsaFlag ? "Y" : "N");

        tradeInfo.setSSR(this.dayTradeChecked ? "Y" : "N");

        if (this.currFlag) {
            TextView tv_curr = (TextView)tradeView.findViewById(R.id.tv_curr);

            if ((tv_curr != null) && (tv_curr.getTag() != null)) {
                tradeInfo.curr = (String)tv_curr.getTag();
            }
        }
        tradeInfo.setORCN("");
        return tradeInfo;
    }

    protected void limitDown()
    {
        this.priceInput.setText("跌停");

        this.quantityInput.requestFocus();
        // The colours are ARGB: 0xFF006600 is green for limit down, and 0xFF0000 with full alpha
        // is red for limit up. The tag, not the text, carries the flag used when sending.
        this.priceInput.setTextColor(-16751104);
        this.priceInput.setTag("#1");
        showUpDownMessage();
    }

    protected void limitUp()
    {
        this.priceInput.setText("漲停");

        this.quantityInput.requestFocus();
        this.priceInput.setTextColor(-65536);
        this.priceInput.setTag("#9");
        showUpDownMessage();
    }

    @Override
    protected void onAfterSend()
    {
        ClearViewData();
        clearflag();
    }

    /**
     * There is no price limit when both limits are empty, when the up price starts with 9999/9995
     * and the down price is 0.01, when both are "0", or when the market type is "06".
     */
    protected boolean isNoPriceLimit()
    {
        boolean result = false;

        if (this.stockItem != null) {
            String upStr = this.stockItem.upPrice;
            String downStr = this.stockItem.downPrice;
            if (((TextUtils.isEmpty(upStr)) && (TextUtils.isEmpty(downStr))) || 
                    ((((upStr.startsWith("9999")) || (upStr.startsWith("9995"))) && (downStr.equals("0.01"))) || (((upStr.equals("0")) && (downStr.equals("0"))) || (this.stockItem.marketType.equals("06"))))) {
                result = true;
            }
        }

        return result;
    }
}
