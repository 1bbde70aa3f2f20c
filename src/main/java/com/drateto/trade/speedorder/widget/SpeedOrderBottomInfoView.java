/*
 * Shows, in a five-column bar, each side's order and deal volumes for the current speed order,
 * plus either the market buy and sell totals or the average deal prices. updateData folds a pushed
 * ActiveReport (or, with none, a full snapshot) into counters kept both in this view and in the
 * presenter's IOrderDealReportData, and parses the totals from an STKItem. updateView then writes
 * those counters into columns 1, 2, 4 and 5 for the current displayMode.
 * changeOrderInfoDisplayMode sets the mode and also rewrites the labels and label visibility,
 * which updateView leaves alone. Every constructor runs initialLayout; setPresenter must come
 * before updateData and changeOrderInfoDisplayMode, since both dereference the presenter.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.tpparser.speedorder.IOrderDealReportData;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.speedorder.helper.NumberUtil;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderInfoView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;

public class SpeedOrderBottomInfoView extends LinearLayout implements SpeedOrderInfoView {

    /**
     * Supplies the order report data, the price-list emptiness check and mCurrentSTKItem; it stays
     * null until setPresenter is called.
     */
    SpeedOrderHelper presenter;
    /**
     * Mode 0 shows deal volumes and market totals, mode 1 shows order and deal volumes per side
     * with totals, and mode 2 shows the same per-side volumes with average deal prices in the
     * middle columns; the switches have no case for other values, so they leave the text
     * unchanged. The field starts at 0.
     */
    int displayMode;
    /**
     * Remaining order volume and dealt volume per side, kept in step with the same values in
     * IOrderDealReportData by updateData.
     */
    int bidOrderVolume, askOrderVolume, bidDealVolume, askDealVolume;
    int buyVolumeTotal, sellVolumeTotal;
    /**
     * Filled from the report data's stored averages, and only while displayMode is 2.
     */
    float bidAvgPrice, askAvgPrice;
    SpeedOrderInfoView.OnCenterClick centerClickListener;

    /**
     * Every constructor inflates the layout straight away, so the findViewById lookups in the
     * other methods can rely on the child views existing.
     */
    public SpeedOrderBottomInfoView(Context context) {
        super(context);
        initialLayout();
    }

    public SpeedOrderBottomInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialLayout();
    }

    public SpeedOrderBottomInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialLayout();
    }

    public SpeedOrderBottomInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialLayout();
    }

    @Override
    public boolean isAllDeal(BSMode vMode) {
        // True only when the side's remaining order volume is exactly zero; a negative count gives
        // false, as does any mode other than ASK or BID.
        if (vMode == BSMode.ASK) {
            return !(askOrderVolume != 0);
        } else if (vMode == BSMode.BID) {
            return !(bidOrderVolume != 0);
        }

        return false;
    }

    @Override
    public void initial() {
        // Only the counters are cleared; displayMode, the presenter, the listener and the views on
        // screen stay as they are until the next update.
        bidOrderVolume = 0;
        askOrderVolume = 0;
        bidDealVolume = 0;
        askDealVolume = 0;

        buyVolumeTotal = 0;
        sellVolumeTotal = 0;
        bidAvgPrice = 0.0f;
        askAvgPrice = 0.0f;
    }

    /**
     * 目前單一成交量
     */
    @Override
    public int getCurrentDealVol(BSMode vBSMode) {
        // Any mode other than BID, null included, reads the ask side.
        int volume = (vBSMode == BSMode.BID) ? bidDealVolume : askDealVolume;
        return volume;
    }

    @Override
    public int getCurrentOrderVol(BSMode vBSMode) {
        // As with deal volume, anything other than BID reads the ask side.
        int volume = (vBSMode == BSMode.BID) ? bidOrderVolume : askOrderVolume;
        return volume;
    }

    @Override
    public void setPresenter(SpeedOrderHelper presenter) {
        this.presenter = presenter;
    }

    @Override
    public OnCenterClick getOnCenterClickListener() {
        return centerClickListener;
    }

    @Override
    public void setOnCenterClickListener(OnCenterClick l) {
        this.centerClickListener = l;

        // Each call installs a new click handler, and the handler reads the field when the click
        // happens, so setting a null listener later makes clicks do nothing.
        findViewById(R.id.speedorder_main_position_center).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centerClickListener != null) {
                    centerClickListener.onClick();
                }
            }
        });
    }

    /**
     * Synchronized so that two reports cannot interleave their read-modify-write of the counters.
     * With a non-empty price list and report data, a null report resyncs all four volumes from the
     * report data; otherwise the report is applied as a delta. The STKItem totals are parsed even
     * when that block is skipped.
     */
    @Override
    public synchronized void updateData(STKItem vSTKItem, ActiveReport vReport) {
        IOrderDealReportData vData = presenter.getOrderReportData();
        // With an empty price list or no report data, the volume counters and averages keep their
        // old values.
        if (!presenter.isPriceListEmpty() && vData != null) {
            // No report means a full snapshot: all four volumes are copied from the report data
            // rather than adjusted.
            if (vReport == null) {
                Logger.debug("【BottomInfo Update data By 3085】");
                bidOrderVolume = vData.getOrderVolume("B");
                bidDealVolume = vData.getDealVolume("B");
                askOrderVolume = vData.getOrderVolume("S");
                askDealVolume = vData.getDealVolume("S");
            } else {
                Logger.debug("【BottomInfo Update data】 == " + vReport);
                Logger.debug("【Before】bid= " + bidOrderVolume + ", ask=" + askOrderVolume +
                        ", bidSuccessVol=" + bidDealVolume + ", askSuccessVol=" + askDealVolume);
                // For ORDER reports, the local count and the report data move by the same delta; a
                // new buy order of 5 raises both bidOrderVolume and the stored "B" order volume by
                // 5.
                if (vReport.activeType.equals("ORDER")) {
                    int orderVol = vReport.getOrderVolume();
                    if (vReport.isNewOrder()) {
                        if (vReport.bsMode.equals("B")) {
                            bidOrderVolume += orderVol;
                            vData.updateOrderVolume("B", orderVol);
                        } else {
                            askOrderVolume += orderVol;
                            vData.updateOrderVolume("S", orderVol);
                        }
                    } else if (vReport.isCancel()) { // 刪單
                        int cancelVolume = vReport.getCancelVolume();
                        if (vReport.bsMode.equals("B")) {
                            bidOrderVolume -= cancelVolume;
                            vData.updateOrderVolume("B", cancelVolume * -1);
                        } else {
                            askOrderVolume -= cancelVolume;
                            vData.updateOrderVolume("S", cancelVolume * -1);
                        }
                    } else if (vReport.isAlterPrice()) {
                        // nothing to do
                    } else if (vReport.isAlterVolume()) {
                        // A volume change reduces the order volume by getCancelVolume, just as a
                        // cancel does; a price change leaves the volumes alone.
                        int cancelVolume = vReport.getCancelVolume();
                        if (vReport.bsMode.equals("B")) {
                            bidOrderVolume -= cancelVolume;
                            vData.updateOrderVolume("B", cancelVolume * -1);
                        } else {
                            askOrderVolume -= cancelVolume;
                            vData.updateOrderVolume("S", cancelVolume * -1);
                        }
                    }
                    // Deal volumes are reloaded from the report data rather than kept locally, so
                    // an ORDER report also picks up whatever deal volume is stored there.
                    bidDealVolume = vData.getDealVolume("B");
                    askDealVolume = vData.getDealVolume("S");

                } else if (vReport.activeType.equals("DEAL")) {
                    // The average is recomputed before this fill's volume is added to the report
                    // data, because calculationAvgPrice weights the stored average by the stored
                    // deal volume; doing it after would count the fill twice. Empty push prices
                    // and prices that Price.isMarketPrice accepts are skipped.
                    if (!TextUtils.isEmpty(vReport.getPushPrice()) && !Price.isMarketPrice(vReport.getPushPrice())) {
                        float avgPrice = calculationAvgPrice(vData, vReport);
                        Logger.debug("{成交均價 == " + avgPrice + "}");
                        String avgStr = format(avgPrice);
                        // format gives "--" for zero, so "0" is stored instead, keeping the value
                        // parseable by Float.parseFloat and by BigDecimal in mode 2.
                        avgStr = avgStr.equals("--") ? "0" : avgStr;
                        vData.updateAverageDealPrice(vReport.bsMode, avgStr);
                    }

                    // A fill moves volume from order to deal: with stored "B" order 5 and deal 1,
                    // a buy fill of 2 leaves order 3 and deal 3.
                    int dealVol = vReport.getDealVolume();
                    if (vReport.bsMode.equals("B")) {
                        bidDealVolume += dealVol;
                        vData.updateOrderVolume("B", dealVol * -1);
                        vData.updateDealVolume("B", dealVol);
                    } else {
                        askDealVolume += dealVol;
                        vData.updateOrderVolume("S", dealVol * -1);
                        vData.updateDealVolume("S", dealVol);
                    }

                    // Order volumes are then taken from the report data, so after a fill the local
                    // order counts follow the stored ones.
                    bidOrderVolume = vData.getOrderVolume("B");
                    askOrderVolume = vData.getOrderVolume("S");

                }
                Logger.debug("【After】bid= " + bidOrderVolume + ", ask=" + askOrderVolume +
                        ", bidSuccessVol=" + bidDealVolume + ", askSuccessVol=" + askDealVolume);
            }

            // Blank averages count as 0; the returned strings are trimmed before the emptiness
            // check, so these calls are expected to return non-null values.
            if (displayMode == 2) {
                String buyAvgStr = vData.getAverageDealPrice("B");
                String sellAvgStr = vData.getAverageDealPrice("S");
                buyAvgStr = TextUtils.isEmpty(buyAvgStr.trim()) ? "0" : buyAvgStr.trim();
                sellAvgStr = TextUtils.isEmpty(sellAvgStr.trim()) ? "0" : sellAvgStr.trim();

                // Parsing goes through BigDecimal before narrowing to float: "12.35" becomes
                // 12.35f.
                BigDecimal bd = new BigDecimal(buyAvgStr);
                bidAvgPrice = bd.floatValue();

                bd = new BigDecimal(sellAvgStr);
                askAvgPrice = bd.floatValue();
            }
        }

        // Empty or "--" totals become 0; any other text is passed to Integer.parseInt, which
        // throws NumberFormatException unless the text is a plain integer.
        String buyTotal = TextUtils.isEmpty(vSTKItem.buyVolumeTotal) || vSTKItem.buyVolumeTotal.equals("--")
                ? "0" : vSTKItem.buyVolumeTotal;

        String sellTotal = TextUtils.isEmpty(vSTKItem.sellVolumeTotal) || vSTKItem.sellVolumeTotal.equals("--")
                ? "0" : vSTKItem.sellVolumeTotal;

        buyVolumeTotal = Integer.parseInt(buyTotal);
        sellVolumeTotal = Integer.parseInt(sellTotal);


        // Both price views get the same STKItem that was passed in.
        leftPriceTextView.setSTKItem(vSTKItem);
        rightPriceTextView.setSTKItem(vSTKItem);

    }

    /**
     * Redraws only the value text for the current mode and leaves column 3 untouched. The mode-0
     * labels, label visibility and the price views' stkItemKey are set only by
     * changeOrderInfoDisplayMode, so a mode change must go through that method.
     */
    @Override
    public void updateView() {
        updateColumn1View(displayMode);
        updateColumn2View(displayMode);
        updateColumn4View(displayMode);
        updateColumn5View(displayMode);
    }

    @Override
    public void changeOrderInfoDisplayMode(int vMode) {
        // Each column's text, labels and visibility are rewritten here from the current counters,
        // without calling updateData.
        this.displayMode = vMode;

        TextView buyOrderType = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column1_view1);
        TextView buyVolumeView = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column1_view2);
        switch (vMode) {
            case 0: {
                buyOrderType.setText("買入成交");
                buyVolumeView.setText(formatDisplay(bidDealVolume));
                break;
            }
            case 1:
            case 2: {
                buyOrderType.setText("委　" + formatDisplay((bidOrderVolume < 0) ? 0 : bidOrderVolume));
                buyVolumeView.setText("成　" + formatDisplay(bidDealVolume));
                break;
            }
        }

        TextView buyTotalType = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column2_view1);
        leftPriceTextView.setSTKItem(presenter.mCurrentSTKItem);
        // The color is reset to white before the switch, so red from an earlier mode 2 does not
        // carry over; red returns only when the average is above zero.
        leftPriceTextView.setTextColor(Color.WHITE);
        switch (vMode) {
            case 0: {
                buyTotalType.setVisibility(View.GONE);
                // Modes 0 and 1 use the "TEXT" key and the formatted buy total; mode 2 uses
                // "SIMPLE_PRICE_TEXT", the same key initialLayout sets.
                leftPriceTextView.setStkItemKey("TEXT");
                leftPriceTextView.setText(formatDisplay(buyVolumeTotal));
                break;
            }
            case 1: {
                buyTotalType.setVisibility(View.GONE);
                leftPriceTextView.setStkItemKey("TEXT");
                leftPriceTextView.setText(formatDisplay(buyVolumeTotal));
                break;
            }
            case 2: {
                buyTotalType.setVisibility(View.VISIBLE);
                buyTotalType.setText("買入均價");
                leftPriceTextView.setStkItemKey("SIMPLE_PRICE_TEXT");
                leftPriceTextView.setText(format(bidAvgPrice));
                if (bidAvgPrice > 0) {
                    leftPriceTextView.setTextColor(Color.RED);
                }
                break;
            }
        }
        leftPriceTextView.invalidate();


        TextView sellTotalType = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column4_view1);
        rightPriceTextView.setSTKItem(presenter.mCurrentSTKItem);
        // Mirrors the buy side: white by default, green only in mode 2 with a sell average above
        // zero.
        rightPriceTextView.setTextColor(Color.WHITE);

        switch (vMode) {
            case 0: {
                sellTotalType.setVisibility(View.GONE);
                rightPriceTextView.setStkItemKey("TEXT");
                rightPriceTextView.setText(formatDisplay(sellVolumeTotal));
                break;
            }
            case 1: {
                sellTotalType.setVisibility(View.GONE);
                rightPriceTextView.setStkItemKey("TEXT");
                rightPriceTextView.setText(formatDisplay(sellVolumeTotal));
                break;
            }
            case 2: {
                sellTotalType.setText("賣出均價");
                sellTotalType.setVisibility(View.VISIBLE);
                rightPriceTextView.setText(format(askAvgPrice));
                rightPriceTextView.setStkItemKey("SIMPLE_PRICE_TEXT");

                if (askAvgPrice > 0) {
                    rightPriceTextView.setTextColor(Color.GREEN);
                }
                break;
            }
        }
        rightPriceTextView.invalidate();


        TextView sellOrderType = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column5_view1);
        TextView sellVolumeView = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column5_view2);
        switch (vMode) {
            case 0: {
                sellOrderType.setText("賣出成交");
                sellVolumeView.setText(formatDisplay(askDealVolume));
                break;
            }
            case 1:
            case 2: {
                // Negative ask order volumes are clamped to 0 for display, the same as the buy
                // side.
                sellOrderType.setText("委　" + formatDisplay((askOrderVolume < 0) ? 0 : askOrderVolume));
                sellVolumeView.setText("成　" + formatDisplay(askDealVolume));
                break;
            }
        }
    }

    /**
     * Unlike changeOrderInfoDisplayMode, mode 0 rewrites only the volume and keeps the existing
     * label.
     */
    private void updateColumn1View(int vMode) {
        TextView buyOrderType = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column1_view1);
        TextView buyVolumeView = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column1_view2);
        switch (vMode) {
            case 0: {
                buyVolumeView.setText(formatDisplay(bidDealVolume));
                break;
            }
            case 1:
            case 2: {
                buyOrderType.setText("委　" + formatDisplay((bidOrderVolume < 0) ? 0 : bidOrderVolume));
                buyVolumeView.setText("成　" + formatDisplay(bidDealVolume));
                break;
            }
        }
        buyOrderType.requestLayout();
        buyVolumeView.requestLayout();
    }

    private void updateColumn2View(int vMode) {

        TextView buyType = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column2_view1);
        DratetoTextView buyVolumeView = (DratetoTextView) findViewById(R.id.speedorder_stock_orderinfo_column2_view2);

        // The color is reset on every redraw, so red appears only while mode 2 has a positive buy
        // average.
        buyVolumeView.setTextColor(Color.WHITE);

        switch (vMode) {
            case 0:
            case 1: {
                buyVolumeView.setText(formatDisplay(buyVolumeTotal));
                break;
            }
            case 2: {
                // The average is shown through format, so 0.0f shows as "--" instead of "0.0".
                buyVolumeView.setText(format(bidAvgPrice));
                if (bidAvgPrice > 0) {
                    buyVolumeView.setTextColor(Color.RED);
                }
                break;
            }
        }
        buyType.requestLayout();
        buyVolumeView.requestLayout();
        buyVolumeView.invalidate();
    }

    private void updateColumn4View(int vMode) {
        TextView buyType = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column4_view1);
        DratetoTextView buyVolumeView = (DratetoTextView) findViewById(R.id.speedorder_stock_orderinfo_column4_view2);

        // Despite the buy-side variable names, this fills column 4 with the sell total or sell
        // average.
        buyVolumeView.setTextColor(Color.WHITE);

        switch (vMode) {
            case 0:
            case 1: {
                buyVolumeView.setText(formatDisplay(sellVolumeTotal));
                break;
            }
            case 2: {
                buyVolumeView.setText(format(askAvgPrice));
                if (askAvgPrice > 0) {
                    buyVolumeView.setTextColor(Color.GREEN);
                }
                break;
            }
        }
        buyType.requestLayout();
        buyVolumeView.requestLayout();
        buyVolumeView.invalidate();
    }

    private void updateColumn5View(int vMode) {
        TextView sellOrderType = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column5_view1);
        TextView sellVolumeView = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column5_view2);
        switch (vMode) {
            case 0: {
                // Uses formatDisplay, as the buy side does, so the sell deal volume shows as an
                // integer.
                sellVolumeView.setText(formatDisplay(askDealVolume));
                break;
            }
            case 1:
            case 2: {
                sellOrderType.setText("委　" + formatDisplay((askOrderVolume < 0) ? 0 : askOrderVolume));
                sellVolumeView.setText("成　" + formatDisplay(askDealVolume));
                break;
            }
        }

        sellOrderType.requestLayout();
        sellVolumeView.requestLayout();
    }

    /**
     * Zero returns "--" straight away; otherwise the text form of the float goes through
     * NumberUtil.formatFloatValue with 2, and that result is checked again, so a value that
     * formats to zero also comes back as "--".
     */
    private String format(float value) {
        String formatValue = formatDisplay(value);
        if (formatValue.equals("--")) {
            return formatValue;
        } else {
            formatValue = NumberUtil.formatFloatValue(formatValue, 2);
        }
        return formatDisplay(formatValue);
    }

    private String format(int value) {
        String formatValue = formatDisplay(value);
        if (formatValue.equals("--")) {
            return formatValue;
        } else {
            formatValue = NumberUtil.formatFloatValue(formatValue, 2);
        }
        return formatDisplay(formatValue);
    }

    /**
     * Only Float, Integer, Long, Double and String are handled. Any zero value returns "--";
     * otherwise the original value's String.valueOf is returned, not the BigDecimal, so 1200 gives
     * "1200", 12.5f gives "12.5" and a negative number keeps its sign.
     */
    private String formatDisplay(Object value) {
        BigDecimal bd = null;
        if (value instanceof Float) {
            bd = new BigDecimal((float) value);
        } else if (value instanceof Integer) {
            bd = new BigDecimal((Integer) value);
        } else if (value instanceof Long) {
            bd = new BigDecimal((Long) value);
        } else if (value instanceof Double) {
            bd = new BigDecimal((double) value);
        } else if (value instanceof String) {
            String no = value == null ? "0" : value.toString();
            bd = new BigDecimal(no);
        }

        // The zero test goes through doubleValue, so "0.00" and 0.0f both count as zero.
        if (bd.doubleValue() == 0.0) {
            return "--";
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Weighted average of the stored average and this fill: a stored average of 10.0 over 3 lots
     * plus a fill of 1 at 14.0 gives (30 + 14) / 4 = 11.0. It returns 0 when the combined volume
     * or combined amount is zero; stored or pushed prices that are not numeric make
     * Float.parseFloat throw.
     */
    private float calculationAvgPrice(final IOrderDealReportData vData, ActiveReport vReport) {
        int totalVolume;
        float totalPrice;

        String dealAvgPriceStr;
        if (vReport.bsMode.equals("B")) {
            dealAvgPriceStr = vData.getAverageDealPrice("B");
        } else {
            dealAvgPriceStr = vData.getAverageDealPrice("S");
        }


        float dealAvgPrice = TextUtils.isEmpty(dealAvgPriceStr) ? 0.0f : Float.parseFloat(dealAvgPriceStr);
        // The stored deal volume is read before updateData adds this fill to it, which is what
        // makes the weighting correct.
        int dealBS = vData.getDealVolume(vReport.bsMode);
        float reportDealPrice = TextUtils.isEmpty(vReport.getPushPrice()) ? 0.0f : Float.parseFloat(vReport.getPushPrice());

        int reportDealVolume = vReport.getDealVolume();
        totalVolume = dealBS + reportDealVolume;
        totalPrice = (dealAvgPrice * dealBS) + (reportDealPrice * reportDealVolume);

        if (totalVolume == 0 || totalPrice == 0.0) {
            return 0;
        } else {
            return totalPrice / totalVolume;
        }
    }

    /**
     * Assigned in initialLayout to the column 2 and column 4 value views; the column update
     * methods look the same views up again by id.
     */
    private DratetoTextView leftPriceTextView;
    private DratetoTextView rightPriceTextView;

    private void initialLayout() {
        // The layout is inflated into this view, so the ids below are found among its own
        // children.
        inflate(this.getContext(), R.layout.speedorder_stock_orderinfo, this);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        // getRealMetrics reports the full physical display size, so the columns are sized from the
        // whole screen width rather than the window's.
        display.getRealMetrics(dm);
        int screenWidth = dm.widthPixels;

        // Outer columns take 15% and inner columns 20% per side, and the center takes the rest: on
        // a 1080-pixel screen that is 162, 216 and 1080 - 324 - 432 = 324 pixels.
        int column_left_1 = (int) (screenWidth * 0.15);
        int column_left_2 = (int) (screenWidth * 0.20);
        int column_right_1 = column_left_1;
        int column_right_2 = column_left_2;

        // The widths are written into LayoutParams right after inflation, before the first layout
        // pass, so they take effect then.
        findViewById(R.id.speedorder_stock_orderinfo_column_left1).getLayoutParams().width = column_left_1;
        findViewById(R.id.speedorder_stock_orderinfo_column_left2).getLayoutParams().width = column_left_2;
        findViewById(R.id.speedorder_stock_orderinfo_column_right1).getLayoutParams().width = column_right_1;
        findViewById(R.id.speedorder_stock_orderinfo_column_right2).getLayoutParams().width = column_right_2;

        findViewById(R.id.speedorder_main_position_center).getLayoutParams().width = screenWidth
                - (column_left_1 * 2) - (column_left_2 * 2);


        // The row height is the scaled text size plus 10 pixels; a text size of 36 gives 46-pixel
        // rows and a 92-pixel center spanning two rows.
        float textSize = UICalculator.getRatioWidth(getContext(), 12);
        float rowHeight = textSize + 10.0f;

        TextView buyOrderType = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column1_view1);
        TextView buyVolumeView = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column1_view2);

        TextView buyTotalType = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column2_view1);
        leftPriceTextView = (DratetoTextView) findViewById(R.id.speedorder_stock_orderinfo_column2_view2);

        TextView sellTotalType = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column4_view1);
        rightPriceTextView = (DratetoTextView) findViewById(R.id.speedorder_stock_orderinfo_column4_view2);

        TextView sellOrderType = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column5_view1);
        TextView sellVolumeView = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column5_view2);

        buyOrderType.getLayoutParams().height = (int) (rowHeight);
        buyVolumeView.getLayoutParams().height = (int) (rowHeight);
        buyTotalType.getLayoutParams().height = (int) (rowHeight);
        leftPriceTextView.getLayoutParams().height = (int) (rowHeight);
        leftPriceTextView.getLayoutParams().width = column_left_2;
        sellTotalType.getLayoutParams().height = (int) (rowHeight);
        rightPriceTextView.getLayoutParams().height = (int) (rowHeight);
        rightPriceTextView.getLayoutParams().width = column_left_2;
        sellOrderType.getLayoutParams().height = (int) (rowHeight);
        sellVolumeView.getLayoutParams().height = (int) (rowHeight);

        findViewById(R.id.speedorder_main_position_center).getLayoutParams().height = (int) (rowHeight * 2);


        // Both price views start with the "SIMPLE_PRICE_TEXT" key and centered text;
        // changeOrderInfoDisplayMode switches the key to "TEXT" in modes 0 and 1.
        leftPriceTextView.setStkItemKey("SIMPLE_PRICE_TEXT");
        leftPriceTextView.setTextSize(textSize);
        leftPriceTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        rightPriceTextView.setStkItemKey("SIMPLE_PRICE_TEXT");
        rightPriceTextView.setTextSize(textSize);
        rightPriceTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }
}
