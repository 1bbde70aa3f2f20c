package com.drateto.trade.order;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.DratetoWebView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

public class SoTradeV2 extends BaseTrade implements ICallback, IStockEditText {
    protected ImageView matchingIcon;
    protected TextView unitLabel;
    protected TextView commentView;
    protected CustomGetPriceSpinner priceSpinner;
    protected StockEditText stockInput;
    protected boolean allowAfterHours;
    protected boolean showAlert = false;
    protected Hashtable<String, String> loanInfo;
    protected String[] extraFields = null;
    protected boolean marginQueryPending = false;

    protected void SetP0_P9(TradeInfo tradeinfo) {
        if (extraFields == null) {
            return;
        }

        // Only the first ten extra fields are copied, to P0 through P9 in order. Indexes from 10
        // up are ignored, and a shorter array leaves the remaining P fields unchanged.
        for (int i = 0; i < extraFields.length; i++) {
            switch (i) {
            case 0:
                tradeinfo.setP0(extraFields[i]);
                break;
            case 1:
                tradeinfo.setP1(extraFields[i]);
                break;
            case 2:
                tradeinfo.setP2(extraFields[i]);
                break;
            case 3:
                tradeinfo.setP3(extraFields[i]);
                break;
            case 4:
                tradeinfo.setP4(extraFields[i]);
                break;
            case 5:
                tradeinfo.setP5(extraFields[i]);
                break;
            case 6:
                tradeinfo.setP6(extraFields[i]);
                break;
            case 7:
                tradeinfo.setP7(extraFields[i]);
                break;
            case 8:
                tradeinfo.setP8(extraFields[i]);
                break;
            case 9:
                tradeinfo.setP9(extraFields[i]);
                break;
            }
        }
    }

    protected void SetupDefBS(String BS) {
        RadioButton rbBuy = (RadioButton) orderView.findViewById(R.id.s_rb_buy);
        RadioButton rbSell = (RadioButton) orderView.findViewById(R.id.s_rb_sell);

        // "1" selects buy and "2" selects sell. Any other value clears both and uses the neutral
        // background and seek-bar style.
        if (BS.equals("1")) {
            rbBuy.setChecked(true);
            rbSell.setChecked(false);
            orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuyColor));
            priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
        } else if (BS.equals("2")) {
            rbBuy.setChecked(false);
            rbSell.setChecked(true);
            orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSellColor));
            priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
        } else {//number 0
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
                    .setOnCheckedChangeListener(null);
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();//洗掉checked
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
                    .setOnCheckedChangeListener(buySellCheckedListener);

            orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNoneColor));
            priceSeekBar.setBackGroundDrawable(0, BaseTrade.backgroundNoneColor);
        }

    }

    protected void SetupOSSData() {
        if (orderSetupEnabled) {
            resetDefaultVOL();

            STKItem item = this.stockItem;
            // Only emerging-market stocks (marketType "06") keep their trade kind. Without
            // after-hours support they are forced to the cash option. Every other stock, or a
            // missing item, resets to the default kind.
            if (item == null || item.marketType == null || !item.marketType.equals("06")) {
                resetDefaultKind();
            } else if (!allowAfterHours) {
                ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            }
        } else {
            ((EditText) orderView.findViewById(R.id.ET_VOL)).setText("1");
        }

    }

    @Override
    public void SetupPrePrice() {
        String price = priceInput.getText().toString();
        if (this.stockItem != null) {
            // Named prices in the input ("定價", flat, limit up, limit down) are replaced with the
            // matching quote value so the seek bar can be placed. Any other text is taken as a
            // typed price and tagged "M1".
            if (price.equals("定價")) {
                price = this.stockItem.deal;
                // When there is no deal yet ("0" or empty), the reference price is used instead.
                if (price.equals("0") || this.stockItem.deal.equals("")) {
                    price = this.stockItem.yClose;
                }
            } else if (price.contains("平盤")) {
                price = this.stockItem.yClose;
            } else if (price.contains("漲停")) {
                price = this.stockItem.upPrice;
            } else if (price.contains("跌停")) {
                price = this.stockItem.downPrice;
            } else {
                priceInput.setTag("M1");
            }
        }
        if (!TextUtils.isEmpty(price) && priceSeekBar != null) {
            if (this.stockItem == null || (!price.equals(this.stockItem.yClose) || !price.equals(this.stockItem.downPrice)))
                priceSeekBar.SetPrice_to_Progress(price);
            else
                priceSeekBar.setSeerBarProgress(0);
        }
    }

    @Override
    protected void ShowDayTradeMsg(Boolean IsNormalRate) {
        TextView tvDayTradeMsg;
        UserInfo mUserInfo = userGroup.getMapUserInfo();
        tvDayTradeMsg = (TextView) orderView.findViewById(R.id.StockDayTradeMsg);

        if(tvDayTradeMsg != null) {
            tvDayTradeMsg.setVisibility(View.GONE);
        }

        // At a non-normal rate the message is shown even when its text is empty. At the normal
        // rate it depends on the stock status flag below.
        if (!IsNormalRate) {
            if(tvDayTradeMsg != null) {
                tvDayTradeMsg.setVisibility(View.VISIBLE);
                tvDayTradeMsg.setText(mUserInfo.getSelectSCUserDetailInfo().getStockDT_Msg());
            }
        } else {
            if (this.stockItem != null) {
                long priceFlag = 0;
                if (!TextUtils.isEmpty(this.stockItem.productStatus)) {//股票狀態
                    priceFlag = Long.parseLong(this.stockItem.productStatus);
                }

                // Bit 0x80 of productStatus selects the day-trade message even at the normal rate.
                // The message is shown only when the account supplies non-empty text. An empty
                // productStatus counts as 0, so nothing is shown.
                if ((priceFlag & 0x80) > 0) {
                    if (tvDayTradeMsg != null && !TextUtils.isEmpty(mUserInfo.getSelectSCUserDetailInfo().getStockDT_Msg())) {
                        tvDayTradeMsg.setVisibility(View.VISIBLE);
                        tvDayTradeMsg.setText(mUserInfo.getSelectSCUserDetailInfo().getStockDT_Msg());
                    }
                }
            }
        }
    }

    protected void ShowEmergingStockView(boolean showEmergingOption) {


        LinearLayout tradeLayout = (LinearLayout) orderView.findViewById(R.id.so_layout_trade);
        LinearLayout layoutCondition = (LinearLayout) orderView.findViewById(R.id.layout_condition);
        RadioButton afterButton = (RadioButton) orderView.findViewById(R.id.RB_After);
        RadioButton plOTC = (RadioButton) orderView.findViewById(R.id.RB_Share);

        if (showEmergingOption) {
            if (plOTC.isChecked()) {
                tradeLayout.setVisibility(View.GONE);
                layoutCondition.setVisibility(View.GONE);
                RadioGroup rg = (RadioGroup) orderView.findViewById(R.id.SO_SRG_PRICE_TYPE);
                rg.getBackground().setAlpha(50);
                ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setTextColor(Color.parseColor("#1AFFFFFF"));
            } else {
                tradeLayout.setVisibility(View.VISIBLE);
                layoutCondition.setVisibility(View.VISIBLE);
                RadioGroup rg = (RadioGroup) orderView.findViewById(R.id.SO_SRG_PRICE_TYPE);
                rg.getBackground().setAlpha(255);
                ((RadioButton) orderView.findViewById(R.id.s_rb_price_type2)).setTextColor(getResources().getColorStateList(R.color.segment_radio_text));
            }
            afterButton.setVisibility(View.VISIBLE);
            plOTC.setVisibility(View.VISIBLE);
            plOTC.setText(activity.getString(R.string.part_stock));
        } else {
            tradeLayout.setVisibility(View.GONE);
            afterButton.setVisibility(View.GONE);
            plOTC.setVisibility(View.GONE);
            plOTC.setText("零股");
        }
    }

    protected void ShowStockAlert() {
        if (showAlert) {
            showAlert = false;
            WebView tvStockAlert = new DratetoWebView(activity);

            String stockStatus = this.stockItem.alarmProductExplain;

            String stock_abnormal_msg = stockStatus;

            tvStockAlert
                    .loadDataWithBaseURL(
                            "about:blank",
                            wrapHtml(ReadCSS(), stock_abnormal_msg),
                            "text/html", "utf-8", null);

            new AlertDialog.Builder(activity)
                    .setTitle("個股狀態提示")
                    .setView(tvStockAlert)
                    .setPositiveButton("確定", null)
                    .show();
        }
    }

    protected void ShowStockWarningMessage() {
        if (this.loanInfo != null &&
                !TextUtils.isEmpty(this.loanInfo.get("TITLE")) &&
                !TextUtils.isEmpty(this.loanInfo.get("MESSAGE"))) {
            DialogHelper.showAlertDialog(
                    getActivity(),
                    this.loanInfo.get("TITLE"),
                    Html.fromHtml(this.loanInfo.get("MESSAGE")));
        }

    }


    protected void TPQuery3007(String QueryType, String Order) {
        // Only one margin query may be in flight. The pending flag is set after the send, and it
        // is expected to be cleared by the callback. While it is set, later calls are dropped.
        if (stockItem == null || marginQueryPending) {
            return;
        }

        showProgressDialog("取得融資券資料中...");
        UserInfo mUserInfo = userGroup.getMapUserInfo();
        String telegram = null;
        String isDPTstock = "0";
        // The last argument to searchLoan is "1" only when order setup and real-time margin status
        // are both enabled. Otherwise it is "0".
        if (orderSetupEnabled && tradeSetting.getRealtimeMarginStatus()) {
            isDPTstock = "1";
        } else if (orderSetupEnabled) {
            tradeSetting.getRealtimeMarginStatus();
        }

        telegram = TPTelegram.searchLoan(
                mUserInfo.getID(),
                mUserInfo.getPWD(),
                mUserInfo.getSelectSCUserDetailInfo().getBID(),
                mUserInfo.getSelectSCUserDetailInfo().getAC(),
                stockItem.code, mUserInfo.getKEY(),
                QueryType, Order, CommonInfo.getSN(),
                ACCInfo.getInstance().getPhoneIP(),
                PhoneInfo.imei, CommonUtility.getMargin(), tpProdId, isDPTstock);

        unsetValue = PublishTelegram.getInstance().send(
                "p", "TP_SERVER",
                accInfo.getTPProdID(), telegram, this);

        marginQueryPending = true;

    }

    protected void TPQueryW4001() {
        if (stockItem == null)
            return;
        String telegram = null;
        UserInfo mUserInfo = userGroup.getMapUserInfo();
        telegram = TPTelegram.getW4001(mUserInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId);

        unsetValue = PublishTelegram.getInstance().send(
                "p", "TP_SERVER",
                accInfo.getTPProdID(), telegram, this);
    }


    protected void UpdateItemData() {
        if (this.stockItem == null) return;
        refreshStockView();

        // Gold items ("GD") show units in 台兩, taking the integer part of unit/10. A unit of 375
        // shows "1單位=37台兩" with "(375台錢)". Other items show the unit in shares.
        if (this.stockItem.type.toUpperCase().equals("GD")) {
            String unit = "1單位=" + Integer.parseInt(this.stockItem.unit)/10  + "台兩";
            unitLabel.setText(unit);

            String comment = "(" + this.stockItem.unit + "台錢)";
            commentView.setText(comment);

        } else {
            unitLabel.setText("1單位");
            String comment = this.stockItem.unit + "股";
            commentView.setText(comment);
        }

        if (this.stockItem.marketType != null && this.stockItem.marketType.equals("06")) {//興櫃
            matchingIcon.setVisibility(View.INVISIBLE);//搓合中icon
            setPriceSeekbar(1);

            // Emerging stocks in after-hours mode lock the price spinner and hide the emerging
            // layout. The odd-lot option is hidden only for gold. Without after-hours mode, the
            // margin, short and after-hours kinds are disabled.
            if (this.allowAfterHours && this.stockItem.marketType.equals("06")) {
                priceSpinner.setEnabled(false);
                priceSpinner.setClickable(false);
                ShowEmergingStockView(false);
                CheckSecOption();
                if(this.stockItem.type.toUpperCase().equals("GD"))
                    orderView.findViewById(R.id.RB_Share).setVisibility(View.GONE);
                else
                    orderView.findViewById(R.id.RB_Share).setVisibility(View.VISIBLE);
            } else {
                ShowEmergingStockView(true);
                orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                orderView.findViewById(R.id.RB_After).setEnabled(false);
                if(this.stockItem.type.toUpperCase().equals("GD"))
                    orderView.findViewById(R.id.RB_Share).setEnabled(false);
            }
        } else {
            setPriceSeekbar(0);

            if (this.allowAfterHours) {
                matchingIcon.setVisibility(View.INVISIBLE);//搓合中icon
            } else {
                if (!show_stock_msg() && accInfo.getSMFLAG()) {
                    if (accInfo.isOpenStockMatching()) {
                        matchingIcon.setVisibility(View.INVISIBLE);
                    } else {
                        matchingIcon.setVisibility(View.VISIBLE);//搓合中icon
                    }
                } else {
                    matchingIcon.setVisibility(View.INVISIBLE);//搓合中icon
                }
            }

            ShowEmergingStockView(true);
            orderView.findViewById(R.id.RB_After).setEnabled(true);
            orderView.findViewById(R.id.RB_PayLoan).setEnabled(true);
            orderView.findViewById(R.id.RB_PayTicket).setEnabled(true);
            orderView.findViewById(R.id.RB_Share).setEnabled(true);
        }

        // Except for the after-hours type, the price is prefilled. Either the configured default
        // price is used, or the deal price, then the reference price, then empty. A value of "0"
        // counts as no price.
        if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
                .getCheckedRadioButtonId() != R.id.RB_After) {

            priceInput.setText(FinanceFormat.formatPrice(
                    this.stockItem.marketType,
                    this.stockItem.deal));

            // auto populate order price
            if (orderSetupEnabled && tradeSetting.isEnable(1)) {
                if (this.stockItem != null) {
                    String priceData = tradeUtility.SetupDefaulePrice(
                            this.stockItem.deal,
                            this.stockItem.buy, this.stockItem.sell,
                            this.stockItem.yClose, tradeSetting);
                    priceInput.setText(FinanceFormat.formatPrice(
                            this.stockItem.marketType, priceData));
                } else {
                    priceInput.setText("");
                }
            } else {
                String price;
                if (this.stockItem.deal != null
                        && !this.stockItem.deal.equals("")
                        && !this.stockItem.deal.equals("0")) {
                    price = this.stockItem.deal;
                } else if (this.stockItem.yClose != null
                        && !this.stockItem.yClose.equals("")
                        && !this.stockItem.yClose.equals("0")) {
                    price = this.stockItem.yClose;
                } else {
                    price = "";
                }

                priceInput
                        .setText(FinanceFormat
                                .formatPrice(this.stockItem.marketType,
                                        price));
            }

            priceInput.setTag("M1");
            priceInput.setTextColor(Color.WHITE); //set to white
            SetupPrePrice();
            // The text watcher is added after the programmatic setText calls, so those calls do
            // not trigger priceWatcher.
            priceInput.addTextChangedListener(priceWatcher);

            if (this.stockItem.marketType != null && !this.stockItem.marketType.equals("06")) {//非興櫃
                priceSpinner.setEnabled(true);//價格單位
                priceSpinner.setClickable(true);
            }

        } else {
            // An after-hours order trades at the fixed price. The field shows "定價" with tag "#3",
            // and the input, spinner and seek bar are all disabled.
            priceSeekBar.SetProgressCenter();
            priceInput.setText("定價");
            priceInput.setTextColor(Color.WHITE); //set to white
            priceInput.setTag("#3");
            priceInput.setEnabled(false);

            //disable price spinner
            priceSpinner.setEnabled(false);

            //disable price seekbar
            priceSeekBar.setEnable(false);

        }

        checkCurr();
        setupBestFiveView();

        // In after-hours mode onAfterSend may reset the form. The code is saved first and written
        // back afterwards so the selected stock stays in the input.
        if (this.allowAfterHours && ((RadioGroup) orderView
                .findViewById(R.id.SO_SRG_TYPE)).getCheckedRadioButtonId() == R.id.RB_After) {
            String code = this.stockItem.code;

            onAfterSend();

            this.stockInput.setText(code);
            this.stockInput.clearFocus();
        }

        onTradeReset();

        // With stock matching open, price type 2 is enabled when the price limit is unavailable,
        // and otherwise only for odd-lot or after-hours orders.
        if(accInfo.isOpenStockMatching() && priceSpinner != null){
            if(isPriceLimitUnavailable()) {
                priceSpinner.setEnabled(true);
                if (null != orderView && null != orderView.findViewById(R.id.s_rb_price_type1))
                    ((RadioButton) (orderView.findViewById(R.id.s_rb_price_type1))).setChecked(true);

                setPriceType2Enabled(true);
            } else  {
                priceSpinner.setEnabled(true);
                if(((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked() || ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked())
                    setPriceType2Enabled(true);
                else
                    setPriceType2Enabled(false);
            }
        }

    }

    protected void updateDealPriceView(View v, TradeInfo tradeinfo, STKItem item){
        // With no usable deal price (empty, "--" or "0") a percent cannot be worked out, and
        // dividing by "0" would fail. The view asks the user to check the order price instead.
        if (TextUtils.isEmpty(item.deal) || item.deal.equals("--") || item.deal.equals("0")) {
            TextView alert = (TextView) v.findViewById(R.id.deal_price);
            alert.setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
            return;
        }
        String tp = tradeinfo.getPrice();
        String od = "";
        // Flag prices such as "#3", "#5" and "M" have no number to compare, so no gap check is
        // made for them. Other flag prices are first turned into a number by transferFlagPrice.
        if (checkFlag(tp)) {
            if (tp.equals("#3") || tp.equals("#5") || tp.equals("M")) {
                return;
            }
            tp = transferFlagPrice(tp);
        }
        od = item.deal;

        try{
            // Relative gap between the last deal price and the order price, in whole percent. For
            // deal 100 and order 97: |100-97| = 3, 3/100 = 0.03 (cut to two decimals), times 100 =
            // 3, which is above 2, so the deal-price line is shown. An order at 98 gives 2 and
            // keeps it hidden.
            String mul = MathUtility.div_down(String.valueOf(Math.abs(Float.parseFloat(MathUtility.sub(od, tp)))), od, 2);
            BigDecimal bigMul = MathUtility.mul(new BigDecimal(mul), new BigDecimal("100"), 0, RoundingMode.DOWN);
            float min1 = bigMul.floatValue();
            if (min1 > 2) {
                v.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                v.findViewById(R.id.deal_price).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.deal_price)).setText("現價：" + item.deal);
            } else {
                v.findViewById(R.id.line1).setVisibility(View.GONE);
                v.findViewById(R.id.deal_price).setVisibility(View.GONE);
            }

        } catch (Exception e){
            e.printStackTrace();
            v.findViewById(R.id.line1).setVisibility(View.GONE);
            v.findViewById(R.id.deal_price).setVisibility(View.GONE);
        }


    }

    protected void updateThreePercentAlert(View v, TradeInfo tradeinfo, STKItem item) {
        // Unlike updateDealPriceView, this does not return after showing the check-price message.
        // The gap calculation still runs, and with no usable deal it lands in the catch block,
        // which hides line1 again.
        if (TextUtils.isEmpty(item.deal) || item.deal.equals("--") || item.deal.equals("0")) {
            v.findViewById(R.id.line1).setVisibility(View.VISIBLE);
            v.findViewById(R.id.deal_price).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
        }
        String tp = tradeinfo.getPrice();
        String od = "";

        if (checkFlag(tp)) {
            if (tp.equals("#3") || tp.equals("#5") || tp.equals("M")) {
                return;
            }
            tp = transferFlagPrice(tp);
        }
        od = item.deal;

        try{
            // Same percent as in updateDealPriceView. For deal 50 and order 45: |50-45| = 5, 5/50
            // = 0.10, times 100 = 10, so the alert reads 10. Because the ratio is cut to two
            // decimals before scaling, 2.9% becomes 2 and does not show the alert.
            String mul = MathUtility.div_down(String.valueOf(Math.abs(Float.parseFloat(MathUtility.sub(od, tp)))), od, 2);
            BigDecimal bigMul = MathUtility.mul(new BigDecimal(mul), new BigDecimal("100"), 0, RoundingMode.DOWN);
            float min1 = bigMul.floatValue();
            if (min1 > 2) {
                v.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                v.findViewById(R.id.three_percent_alert).setVisibility(View.VISIBLE);
                v.findViewById(R.id.line1).setVisibility(View.VISIBLE);

                // The displayed percent is capped at 99. An order at 300 against a deal of 100
                // gives 200, but the alert text shows 99.
                if(bigMul.floatValue() > 99)
                    ((TextView) v.findViewById(R.id.three_percent_alert)).setText(accInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", "99"));
                else
                    ((TextView) v.findViewById(R.id.three_percent_alert)).setText(accInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", bigMul.toPlainString()));
            } else {
                v.findViewById(R.id.line1).setVisibility(View.GONE);
                v.findViewById(R.id.three_percent_alert).setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
            v.findViewById(R.id.line1).setVisibility(View.GONE);
            v.findViewById(R.id.three_percent_alert).setVisibility(View.GONE);
        }
    }

    @Override
    public void buttonEventPriceAdd() {
        if (this.stockItem == null) {
            return;
        }
        String p = priceInput.getText().toString();
        if (TextUtils.isEmpty(p)) return;

        // A limit price of "0" means the stock has no usable limit. The input is set to "0" and no
        // stepping is done.
        if(this.stockItem.upPrice.equals("0")) {
            priceInput.setText("0");
            return;
        }
        // Stepping only applies when checkPriceStyle allows it. boundaryMode records the
        // direction, 1 for up and 2 for down, before adjustPriceToLimit runs.
        if (checkPriceStyle()) {
            boundaryMode = 1;
            priceInput.setText(adjustPriceToLimit(p, true));
            priceInput.setTextColor(Color.WHITE); //set to white
            priceInput.setTag("M1");
            SetupPrePrice();
        }
    }

    @Override
    public void buttonEventPriceDec() {
        if (this.stockItem == null) {
            return;
        }
        String p = priceInput.getText().toString();
        if (TextUtils.isEmpty(p))
            return;

        if(this.stockItem.downPrice.equals("0")) {
            priceInput.setText("0");
            return;
        }
        if (checkPriceStyle()) {
            boundaryMode = 2;
            priceInput.setText(adjustPriceToLimit(p, false));
            priceInput.setTextColor(Color.WHITE); //set to white
            priceInput.setTag("M1");
            SetupPrePrice();
        }
    }

    @Override
    public void buttonEventVolAdd() {
        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        if (quantityInput.getText() == null) {
            return;
        }

        if (quantityInput.getText().toString().trim().equals("")) {
            quantityInput.setText("1");
            return;
        }

        // Integer.parseInt throws on text that is not a plain integer. Values below 1 are raised
        // to 1.
        int vol = Integer.parseInt(quantityInput.getText().toString());
        if (vol < 1) {
            quantityInput.setText("1");
        } else {
            vol++;
            quantityInput.setText(String.valueOf(vol));
        }
    }

    @Override
    public void buttonEventVolDec() {
        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        if (quantityInput.getText() == null) {
            return;
        }
        if (quantityInput.getText().toString().trim().equals("")) {
            quantityInput.setText("1");
            return;
        }

        int vol = Integer.parseInt(quantityInput.getText().toString());
        // The volume never goes below 1. Decrementing 1 or less sets it to 1.
        if (vol <= 1) {
            quantityInput.setText("1");
        } else {
            quantityInput.setText(String.valueOf(--vol));
        }

    }
}
