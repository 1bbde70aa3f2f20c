package com.drateto.trade.order;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DrawTextUtility;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoTrade extends BaseTrade implements ICallback {

    private boolean isQuery = false;

    private boolean isSellDayTrade = false;
    private boolean isEmergingStock = false;
    private CheckBox cb_fstsell;

    private Hashtable<String, String> loanData;
    private Hashtable<String, String> loanData_fstSell;

    private Handler stk_handler;

    private void resetDefaultKind() {
        // The stored kind selects cash ("1"), margin ("2") or short ("3"). Any other value leaves
        // the current radio selection unchanged.
        if (orderSetupEnabled && defaultOrderConfig.isEnable(6)) {
            if (defaultOrderConfig.getStockDefaultKind().equals("1")) {
                ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            } else if (defaultOrderConfig.getStockDefaultKind().equals("2")) {
                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setChecked(true);
            } else if (defaultOrderConfig.getStockDefaultKind().equals("3")) {
                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setChecked(true);
            }
        } else {
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
        }
    }

    private void resetDefaultBS() {
        // Mode 1 clears both sides and uses the neutral background. Modes 2 and 3 preselect buy or
        // sell and tint the view to match.
        if (orderSetupEnabled && defaultOrderConfig.isEnable(0)) {
            if (defaultOrderConfig.getDefaultBS() == 1) {
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNoneColor));
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(false);
            } else if (defaultOrderConfig.getDefaultBS() == 2) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
            } else if (defaultOrderConfig.getDefaultBS() == 3) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
            }
        } else {
            // Without an enabled saved setup, the account's own buy/sell mode decides the default.
            SetupDefBS(accInfo.getBSMODE());
        }
    }


    private void resetDefaultVOL() {
        // The saved volume is used as text just as stored. Without it, the quantity defaults to 1.
        if (orderSetupEnabled && defaultOrderConfig.isEnable(8)) {
            quantityInput.setText(defaultOrderConfig.getStockDefaultVol());
        } else {
            quantityInput.setText("1");
        }
    }

    private boolean isSellDayTradeCheckBoxVisible() {
        // First-sell day trading is offered only for a normal-session cash sell.
        return ((RadioButton) orderView.findViewById(R.id.RB_Normal)).isChecked()
                && ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked()
                && ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked();
    }

    private boolean isSellDayTradeCheckBoxChecked() {
        // A tick counts only while the checkbox is on screen. A ticked box inside a hidden row
        // reads as unchecked.
        return cb_fstsell != null && cb_fstsell.isShown() && cb_fstsell.isChecked();
    }

    private void setSellDayTradeCheckVisible(boolean visible) {
        View firstSellLayout = orderView.findViewById(R.id.so_layout_firstsell);

        if (firstSellLayout == null || cb_fstsell == null) {
            return;
        }

        // When the account forces first-sell, the checkbox is ticked but its row stays hidden. The
        // day-trade flag is then set without any user choice.
        if (visible) {
            if (accInfo.getForceFirstSellFlag()) {
                firstSellLayout.setVisibility(View.GONE);
                cb_fstsell.setChecked(true);
                isSellDayTrade = true;
            } else {
                firstSellLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding the row also clears the tick and the flag, so no stale day-trade sell
            // survives a change to buy, margin or odd orders.
            firstSellLayout.setVisibility(View.GONE);
            cb_fstsell.setChecked(false);
            isSellDayTrade = false;
        }
    }

    private void setLoanInfoText(String text) {
        LinearLayout layout = (LinearLayout) orderView.findViewById(R.id.so_layout_loan);
        TextView loanTextView = (TextView) orderView.findViewById(R.id.TV_Loan);
        // Loan text is shown only when the text is non-empty and the account enables it. Otherwise
        // the row is hidden and emptied.
        if (!TextUtils.isEmpty(text) && accInfo.isShowSOTradeLoanInfo) {
            layout.setVisibility(View.VISIBLE);
            loanTextView.setText(text);
            loanTextView.setOnClickListener(null);
            loanTextView.setVisibility(View.VISIBLE);
            layout.requestLayout();
        } else {
            layout.setVisibility(View.GONE);
            loanTextView.setText("");
            loanTextView.setOnClickListener(null);
            loanTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 0 wires click and seek listeners. Any other mode wires the press-and-hold add and
     * subtract listeners.
     */
    private void setPriceSeekbar(int mode) {
        priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
        priceSeekBar.init(0);
        if (stockItem != null && priceSeekBar != null) {
            if (mode == 0) {
                priceSeekBar.setOrderUPListener(price_orderUP);
                priceSeekBar.setOrderDNListener(price_orderDN);
                priceSeekBar.setOrderSeekListener(price_seekbar_listen);
            } else {
                priceSeekBar.setPriceOnTouchAddListener(new BaseTrade.PriceAddOnTouchListener());
                priceSeekBar.setPriceOnTouchDecListener(new BaseTrade.PriceDecOnTouchListener());
            }
            if (orderSetupEnabled && defaultOrderConfig.getSwitchStatu()) {
                resetDefaultBS();
            }
            // Emerging stocks skip SetInfo because their steps come from TickInfoUtil in
            // measurePrice, not from the seek bar range.
            if (isEmergingStock) {
                return;
            }
            // The range is set only when the limit prices and market type are all known. Otherwise
            // the bar keeps the state that init(0) gave it.
            if (stockItem.upPrice != null && stockItem.downPrice != null && stockItem.marketType != null) {
                priceSeekBar.SetInfo(stockItem.marketType, stockItem.type, stockItem.yClose,
                        stockItem.upPrice, stockItem.downPrice, stockItem.code);
            }
        } else {
            priceSeekBar.SetProgressCenter();
        }
    }

    private void searchStock() {
        // Spare names are cleared before the quote search, so results from an earlier search
        // cannot mix into the new one.
        spareNames = null; // clear spare data first
        Bundle dataBundle = new Bundle();
        dataBundle.putString("FunctionType", "EventManager");
        dataBundle.putString("FunctionEvent", "TypeQuoteFrame");
        Bundle configBundle = new Bundle();
        configBundle.putBoolean("IsTrade", true);

        if (getArguments() != null) {
            configBundle.putString("TargetEventTypeName",
                    getArguments().getString("EventTypeName"));
        }
        dataBundle.putBundle("Config", configBundle);
        // Request code 100 identifies this stock search when the result comes back to this
        // callback.
        functionHost.doFunctionEvent(dataBundle, 100, SoTrade.this);
    }

    /**
     * Queries margin information when the account may trade on margin; otherwise switches back to cash.
     */
    private void querySimpleLoanInfo() {
        // Accounts without margin rights are switched back to cash and the loan text is cleared.
        // This keeps a margin choice from staying selected.
        boolean isAvailableLoan = UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan();
        if (!isAvailableLoan) {
            ToastUtility.showMessage(activity, "此帳號不可信用交易!");
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            setLoanInfoText(null);
            return;
        }
        // Mode 1 queries once with "0" until isQuery is set. Cached data is reused through the
        // handler, except for the MEGA product, which always queries again.
        if (tpParameters.getTrade3007() == 1 && !isQuery) {
            if (loanData != null && !accInfo.getTPProdID().toUpperCase().equals("MEGA")) {
                stk_handler.sendEmptyMessage(1);
            } else {
                Query3007("0");
            }
        } else if (tpParameters.getTrade3007() == 2) {
            if (loanData == null) {
                Query3007("1");
            } else {
                isQuery = false;
                stk_handler.sendEmptyMessage(1);
            }
        }

        if (dayTradeTextView != null) {
            dayTradeTextView.setVisibility(View.GONE);
        }
    }

    private void queryLoanData(boolean isFirstSell) {
        AlertDialog.Builder builder;
        String loanDataStr = "";
        // In mode 2 the query flag is cleared when the dialog opens, so the next margin choice is
        // allowed to query again.
        if (tpParameters.getTrade3007() == 2) {
            isQuery = false;
        }
        if (!isFirstSell) {
            // The normal and first-sell tables each keep their own HTML. The table chosen must
            // have been loaded, or this lookup fails.
            loanDataStr = loanData.get("HTML");
        } else {
            loanDataStr = loanData_fstSell.get("HTML");
        }
        WebView webView = new DratetoWebView(activity);
        StringBuffer sb = new StringBuffer();
        // The CSS from ReadCSS goes between the opening html tag and the data. The body is closed
        // here.
        sb.append("<html>");
        sb.append(ReadCSS());
        sb.append(loanDataStr);
        sb.append("</body></html>");
        webView.loadDataWithBaseURL("about:blank", sb.toString(), "text/html", "utf-8", null);
        builder = new AlertDialog.Builder(activity);
        builder.setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN")).setView(webView).setPositiveButton("關　閉",
                null);
        builder.show();
    }

    private String[] getSeMmenu(int mode) {
        // Each recommended-securities row gives column 1 when mode is 1 and column 0 otherwise.
        // The result has one entry per row.
        String[] temp = new String[stockItem.emergingRecommendSecurities.length];

        for (int i = 0; i < stockItem.emergingRecommendSecurities.length; i++) {
            if (mode == 1) {
                temp[i] = stockItem.emergingRecommendSecurities[i][1];
            } else {
                temp[i] = stockItem.emergingRecommendSecurities[i][0];
            }
        }

        return temp;
    }

    private String loadFileByAssets(Context context, String file) {
        // null is returned when the asset cannot be read. The whole file is sized by available()
        // and read in one call, then decoded with the platform charset.
        String str = null;
        try {
            InputStream is = context.getAssets().open(file);
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            str = new String(buffer);
        } catch (IOException e) {
            str = null;
        }

        return str;
    }


    private View.OnClickListener price_orderUP;


    private View.OnClickListener price_orderDN;


    private SeekBar.OnSeekBarChangeListener price_seekbar_listen;


    private View.OnClickListener price_touch;


    /**
     * Any failure while filling the quote fields is swallowed. Fields set before the failure keep
     * their new values.
     */
    private void getPrice() {
        try {
            ((TextView) orderView.findViewById(R.id.TV_PriceDeal)).setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.deal));
            ((TextView) orderView.findViewById(R.id.TV_PriceDeal)).setOnClickListener(price_touch);

            String BuyPrice = getBuyPrice(stockItem);
            ((TextView) orderView.findViewById(R.id.TV_PriceBuy)).setText(FinanceFormat.formatPrice(stockItem.marketType, BuyPrice));
            ((TextView) orderView.findViewById(R.id.TV_PriceBuy)).setOnClickListener(price_touch);

            String SellPrice = getSellPrice(stockItem);
            ((TextView) orderView.findViewById(R.id.TV_PriceSell)).setText(FinanceFormat.formatPrice(stockItem.marketType, SellPrice));
            ((TextView) orderView.findViewById(R.id.TV_PriceSell)).setOnClickListener(price_touch);

            String buyVolume = stockItem.cBVolume;
            String sellVolume = stockItem.cSVolume;

            buyVolume = DrawTextUtility.formatVolume(activity, buyVolume, stockItem.marketType, stockItem.type, stockItem.unit);
            sellVolume = DrawTextUtility.formatVolume(activity, sellVolume, stockItem.marketType, stockItem.type, stockItem.unit);

            ((TextView) orderView.findViewById(R.id.tv_buy_vol)).setText(buyVolume);
            ((TextView) orderView.findViewById(R.id.tv_sell_vol)).setText(sellVolume);
            // The best-five data is cleared before being refilled, so levels from the previous
            // stock do not remain.
            if (bestQuote != null) {
                bestQuote.clearUpData();
                bestFivePopMenu.settingUpData(stockItem, ((BestFive) bestQuote).MODE_SO);
            }

        } catch (Exception e) {
        }
    }

    private boolean isFlagPrice(EditText editText) {
        // Only a non-empty box is checked. Its tag, such as "#9" or "#1" from the limit buttons,
        // then decides the result.
        if (editText != null && !editText.getText().toString().isEmpty()) {
            return checkFlag(editText.getTag().toString());
        }
        return false;
    }

    private boolean isRTYPE() {
        // True only when emerging-stock trading is enabled for the account and the market type is
        // "06".
        return (stockItem != null && stockItem.marketType != null && accInfo.getEMSTATE() && stockItem.marketType.equals("06"));
    }

    /**
     * Moves the price one step up (boundaryMode 1) or down (boundaryMode 2); with boundaryMode 0 it returns the step size.
     */
    private String measurePrice(String priceValue) {
        if (stockItem == null) {
            return priceValue;
        }
        if (priceValue.equals("")) {
            return priceValue;
        }
        if (isEmergingStock) {
            TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stockItem.marketType, stockItem.marketType + stockItem.type, priceValue);
            // Emerging-stock prices are stepped with BigDecimal on the tick for the current price,
            // not with the seek bar list. For example, price 10.03 with tick 0.05 leaves remainder
            // 0.03. Stepping up snaps to 10.00 and adds a tick, giving 10.05. Stepping down only
            // snaps, giving 10.00.
            BigDecimal priceBigDecimal = new BigDecimal(priceValue);
            BigDecimal tickBigDecimal = new BigDecimal(tickInfo.tick);
            BigDecimal remainBigDecimal = priceBigDecimal.remainder(tickBigDecimal);
            String remainStr = remainBigDecimal.stripTrailingZeros().toString();
            // A remainder such as "0" or "0.00" means the price is already on a tick. In that case
            // a step up adds one tick and a step down subtracts one, so 10.05 becomes 10.10 or
            // 10.00.
            boolean isInt = remainStr.matches("^[0]+(\\.[0]+)?$");
            String outputPrice = priceValue;
            if (boundaryMode == 1) {
                // At the upper boundary the price is returned unchanged instead of moving past the
                // limit.
                if (tickInfo.isMaxBoundaryValue(outputPrice)) {
                    return outputPrice;
                } else {
                    BigDecimal nextInt;
                    if (!isInt) {
                        nextInt = priceBigDecimal.subtract(remainBigDecimal);
                    } else {
                        nextInt = priceBigDecimal;
                    }
                    BigDecimal nextNum = nextInt.add(tickBigDecimal);
                    outputPrice = nextNum.toPlainString();
                }
            } else if (boundaryMode == 2) {
                if (!tickInfo.isMinBoundaryValue(priceValue)) {
                    if (!isInt) {
                        outputPrice = priceBigDecimal.subtract(remainBigDecimal).toPlainString();
                    } else {
                        outputPrice = priceBigDecimal.subtract(tickBigDecimal).toPlainString();
                    }
                }
            }
            // This branch returns without resetting boundaryMode, unlike the seek bar branches
            // below.
            return outputPrice;

        }
        // Limit and reference keywords in the price box are replaced by a numeric price before
        // stepping. With boundaryMode 0 no step size can be given for a keyword, so an empty
        // string is returned.
        if (priceValue.equals("漲停價") || priceValue.equals("跌停價")
                || priceValue.equals("定價") || priceValue.equals("平盤價")) {
            if (boundaryMode == 0) {
                return "";
            } else if (boundaryMode == 1 || boundaryMode == 2) {
                if (priceValue.equals("漲停價")) {
                    priceValue = stockItem.upPrice;
                } else if (priceValue.equals("跌停價")) {
                    priceValue = stockItem.downPrice;
                } else if (priceValue.equals("定價") || priceValue.equals("平盤價")) {
                    String stockPrice = stockItem.yClose;
                    if (stockItem.deal.equals("0") || stockItem.deal.equals("")) {
                        priceValue = stockItem.yClose;
                    } else {
                        priceValue = stockPrice;
                    }
                }

            }
            // Once a keyword has been resolved to a number, the box is re-enabled and recoloured,
            // undoing what limitUp and limitDown set.
            priceInput.setTextColor(Color.WHITE);
            priceInput.setEnabled(true);
        }
        String nextPriceValue = "";

        if (priceSeekBar.getLimitUpDown() && priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
            // This builds one ascending ladder: the lower prices reversed, then the reference
            // close, then the upper prices. For example, lower [9.9, 9.8], close 10, upper [10.1,
            // 10.2] gives [9.8, 9.9, 10, 10.1, 10.2].
            List<String> priceList = new ArrayList<String>();
            for (int x = 0; x < priceSeekBar.lowerPrice.size(); x++) {
                priceList.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - x));
            }
            priceList.add(stockItem.yClose);
            priceList.addAll(priceSeekBar.upperPrice);
            List<Float> priceFloatList = new ArrayList<Float>();
            for (String price : priceList) {
                priceFloatList.add(Float.valueOf(price));
            }
            float offsetPrice = priceFloatList.get(0) - Float.valueOf(priceValue);
            offsetPrice = Math.abs(offsetPrice);
            int nearestIndex = 0;
            // This finds the ladder entry closest to the typed price. The strict ">" keeps the
            // first of two equally close entries, so 9.95 maps to 9.9.
            for (int i = 0; i < priceFloatList.size(); i++) {
                float nearestPrice = priceFloatList.get(i);
                float newOffsetPrice = nearestPrice - Float.valueOf(priceValue);
                newOffsetPrice = Math.abs(newOffsetPrice);
                if (offsetPrice > newOffsetPrice) {
                    offsetPrice = newOffsetPrice;
                    nearestIndex = i;
                }
            }
            // With boundaryMode 0 the gap to each neighbour is reported. One number means the step
            // is symmetric. Otherwise the text gives separate up and down steps, for example 0.1
            // up and 0.05 down at a tick-size change.
            if (boundaryMode == 0) {
                int nextIndex = nearestIndex + 1;
                try {
                    float upder = priceFloatList.get(nextIndex) - priceFloatList.get(nearestIndex);
                    float downer = priceFloatList.get(nearestIndex) - priceFloatList.get(nearestIndex - 1);
                    if (upder == downer) {
                        nextPriceValue = Float.toString(upder);
                    } else {
                        nextPriceValue = "向上:" + Float.toString(upder) + "向下" + Float.toString(downer);
                    }
                } catch (IndexOutOfBoundsException e) {
                    // At either end of the ladder a neighbour is missing. The step text then stays
                    // empty.
                    e.printStackTrace();
                }
            } else {
                try {
                    if (boundaryMode == 1) {
                        nextPriceValue = priceList.get(nearestIndex + 1);
                    } else if (boundaryMode == 2) {
                        nextPriceValue = priceList.get(nearestIndex - 1);
                    }
                } catch (IndexOutOfBoundsException e) {
                    // Stepping past either end of the ladder keeps the current price.
                    nextPriceValue = priceValue;
                }
            }
            // boundaryMode is reset after every ladder lookup. Each up or down request therefore
            // applies to one call only.
            boundaryMode = 0;
            return nextPriceValue;
        } else if (!priceSeekBar.getLimitUpDown() && priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
            List<String> priceList = new ArrayList<String>();
            for (int x = 0; x < priceSeekBar.lowerPrice.size(); x++) {

                priceList.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - x));
            }
            priceList.add(stockItem.yClose);
            priceList.addAll(priceSeekBar.upperPrice);
            List<Float> priceFloatList = new ArrayList<Float>();
            for (String price : priceList) {
                priceFloatList.add(Float.valueOf(price));
            }
            float offsetPrice = priceFloatList.get(0) - Float.valueOf(priceValue);
            offsetPrice = Math.abs(offsetPrice);
            int nearestIndex = 0;
            for (int i = 0; i < priceFloatList.size(); i++) {
                float nearestPrice = priceFloatList.get(i);
                float newOffsetPrice = nearestPrice - Float.valueOf(priceValue);
                newOffsetPrice = Math.abs(newOffsetPrice);
                if (offsetPrice > newOffsetPrice) {
                    offsetPrice = newOffsetPrice;
                    nearestIndex = i;
                }
            }
            String defaultTick = "0.01";
            try {
                defaultTick = priceSeekBar.getTick(stockItem.marketType, priceSeekBar.getKey(),
                        priceValue).tick;
            } catch (NullPointerException e) {
            }
            if (boundaryMode == 0) {
                int nextIndex = nearestIndex + 1;
                try {
                    float upder = priceFloatList.get(nextIndex) - priceFloatList.get(nearestIndex);
                    float downer;
                    // The lowest rung has no lower neighbour, so 0.01 is used as the down step.
                    if (nearestIndex == 0) {
                        downer = 0.01f;
                    } else {
                        downer = priceFloatList.get(nearestIndex) - priceFloatList.get(nearestIndex - 1);
                    }
                    if (upder == downer) {
                        nextPriceValue = Float.toString(upder);
                    } else {
                        nextPriceValue = "向上:" + Float.toString(upder) + "向下" + Float.toString(downer);
                    }
                } catch (IndexOutOfBoundsException e) {
                    nextPriceValue = nextPriceValue + defaultTick;
                }
            } else if (boundaryMode == 1) {
                try {
                    // nearestIndex is always below the list size here. Stepping up from the top
                    // rung therefore reaches the catch and adds one tick.
                    if (nearestIndex < priceList.size()) {
                        nextPriceValue = priceList.get(nearestIndex + 1);
                    } else {
                        nextPriceValue = priceValue;
                    }
                } catch (IndexOutOfBoundsException e) {
                    nextPriceValue = MathUtility.add(priceValue, defaultTick);
                }
            } else if (boundaryMode == 2) {
                int nextIndex = nearestIndex - 1;
                try {
                    nextPriceValue = priceList.get(nextIndex);
                } catch (IndexOutOfBoundsException e) {
                    // Stepping below the bottom rung subtracts one tick only while the price is
                    // above 0.01. This keeps the result from going down to zero or below.
                    if (Float.valueOf(priceValue) > 0.01) {
                        nextPriceValue = MathUtility.sub(priceValue, defaultTick);
                    } else {
                        nextPriceValue = priceValue;
                    }
                }
            }
            boundaryMode = 0;
            return nextPriceValue;
        }

        return priceValue;
    }

    private void orderPush() {
        if (stockItem != null) {
            PushStock(stockItem.code);
        }
    }

    private void limitUp() {
        // A limit order puts a keyword into the box and locks it. measurePrice resolves the
        // keyword back to a number when the user steps.
        priceInput.setText("漲停價");
        priceInput.setEnabled(false);
        priceInput.setTextColor(Color.RED);
        priceInput.setTag("#9");
        showUpDownMessage();
    }

    private void limitDown() {
        priceInput.setText("跌停價");
        priceInput.setEnabled(false);
        priceInput.setTextColor(-16751104);
        priceInput.setTag("#1");
        showUpDownMessage();
    }

    private View obtainConfirmView(TradeInfo tradeInfo) {
        View view = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
        // Any side other than "B", after trimming, uses the sell confirmation colours.
        if (tradeInfo.getBS().trim().equals("B")) {
            view.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
        } else {
            view.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        }
        ((TextView) view.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
        return view;
    }

}
