/*
 * Shows a ten-cell quote panel for one STKItem, with a title and a value view in each cell, and
 * keeps the values current from pushed and refreshed data. onCreate picks the item from a shared
 * composite bundle or from the fragment arguments. onCreateView measures the screen, inflates the
 * layout and runs initView, which sizes every cell and binds titles and data keys. Pushes, refresh
 * requests and network recovery are posted to one Handler, so all view work runs on the Handler's
 * thread. A push or refresh rebinds the current item and repaints, and a network recovery re-runs
 * the whole initView setup.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * Fragment that shows a grid of ten title/value pairs for one STKItem: start day, volume, average
 * (or forecast / nOffset), range, high, low, open, yesterday close, and inside/outside (or near
 * month / price diff for POW00). Values are drawn by DratetoTextView from the item via a key
 * string, so most updates only re-bind the item and invalidate.
 */
public class TVDetailQuote extends BaseFragment
{
    /**
     * The item currently shown. It is replaced by pushStock and setSTKItem and read by
     * setDefaultVal and updateData; null means no item was available.
     */
    private STKItem stkItem;
    /**
     * The list the shown item is taken from; only the entry at mPosition is used.
     */
    private ArrayList<STKItem> stkItems;
    private final String TAG="TVDetailQuote";
    private final boolean DEBUG = false;
    /**
     * Root of the inflated layout. It stays null until onCreateView, and initView, setDefaultVal
     * and updateData all return early while it is null, so pushes that arrive before the view
     * exists are dropped.
     */
    private View layout_2;
    /**
     * Screen size in pixels, read once in onCreateView and used by refreshView to work out every
     * cell's size.
     */
    private int mHeight, mWidth;
    private DratetoTextView simpleTitle, simplePrice, totalTitle, totalPrice, averageTitle, averagePrice, rangeTitle,
            rangePrice, highestTitle, highestPrice, lowestTitle, lowestPrice, openTitle, openPrice, yesterdayTitle,
            yesterdayPrice, innerTitle, innerPrice, outerTitle, outerPrice;

    /**
     * Index into stkItems of the item to show. It must be a valid index when the list is
     * non-empty, because onCreate reads stkItems.get(mPosition) without a bounds check.
     */
    private int mPosition = 0;
    /**
     * Base font size. Every text view gets UICalculator.getRatioWidth(activity, quotePriceFontSize
     * / 4), which with 40 passes 10 after integer division.
     */
    private int quotePriceFontSize;

    /**
     * Copies of the item's deal, change, range, yesterday close and sign flag, set by updateData.
     * range becomes "--" when the item's value is null or "0".
     */
    private String deal = "";
    private String upDn = "";
    private String range = "";
    private String yclose = "";
    private String symbol = "";

    /**
     * Message codes for the Handler: a push rebinds data, an update rebinds data, and a network
     * status change rebuilds the whole panel through initView.
     */
    private final int HANDLER_PUSH_DATA = 0;
    private final int HANDLER_UPDATE_DATA = 1;
    private final int HANDLER_NETWORK_STATUS_CHANGE = 2;

    /**
     * Finds all twenty title and value views, then sizes and fills them. It runs on first view
     * creation and again when the item's server reports recovery, so calling it twice re-applies
     * the same titles, keys and sizes.
     */
    private void initView()
    {
        // Nothing can be found before onCreateView has inflated the layout.
        if (layout_2 == null) return;
        simpleTitle = (DratetoTextView) layout_2.findViewById(R.id.tv_simple_txt);
        simplePrice = (DratetoTextView) layout_2.findViewById(R.id.tv_simple_value);

        totalTitle = (DratetoTextView) layout_2.findViewById(R.id.tv_total_txt);
        totalPrice = (DratetoTextView) layout_2.findViewById(R.id.tv_total_value);

        averageTitle = (DratetoTextView) layout_2.findViewById(R.id.tv_average_txt);
        averagePrice = (DratetoTextView) layout_2.findViewById(R.id.tv_average_value);

        rangeTitle = (DratetoTextView) layout_2.findViewById(R.id.tv_range_txt);
        rangePrice = (DratetoTextView) layout_2.findViewById(R.id.tv_range_value);

        highestTitle = (DratetoTextView) layout_2.findViewById(R.id.tv_highest_txt);
        highestPrice = (DratetoTextView) layout_2.findViewById(R.id.tv_highest_value);

        lowestTitle = (DratetoTextView) layout_2.findViewById(R.id.tv_lowest_txt);
        lowestPrice = (DratetoTextView) layout_2.findViewById(R.id.tv_lowest_value);

        openTitle = (DratetoTextView) layout_2.findViewById(R.id.tv_open_txt);
        openPrice = (DratetoTextView) layout_2.findViewById(R.id.tv_open_value);

        yesterdayTitle = (DratetoTextView) layout_2.findViewById(R.id.tv_yesterday_txt);
        yesterdayPrice = (DratetoTextView) layout_2.findViewById(R.id.tv_yesterday_value);

        innerTitle = (DratetoTextView) layout_2.findViewById(R.id.tv_inner_txt);
        innerPrice = (DratetoTextView) layout_2.findViewById(R.id.tv_inner_value);

        outerTitle = (DratetoTextView) layout_2.findViewById(R.id.tv_outer_txt);
        outerPrice = (DratetoTextView) layout_2.findViewById(R.id.tv_outer_value);

        // Sizing comes before setDefaultVal, so each cell has its final layout params before text
        // and keys are set and the view is invalidated.
        refreshView();
        setDefaultVal();
    }

    /**
     * Sets the base font size that setDefaultVal scales for every title and value.
     */
    private void loadRes()
    {
        quotePriceFontSize = 40;
    }

    /**
     * Gives all twenty cells the same width and height. It takes a fixed share of the screen (set
     * by AppInfo.isAtMain), subtracts a scaled margin, and divides that space into 4 columns and 5
     * rows.
     */
    private void refreshView()
    {
        // The main-screen layout uses a 403/1280 by 216/768 share of the screen; the other layout
        // uses 489/1280 by 172/768.
        if (AppInfo.isAtMain)
        {
            ViewGroup.LayoutParams layoutParams = simpleTitle.getLayoutParams();
            // The multiplication happens before the division, so the only truncation is at the
            // end. For example, on a 1280x768 screen with a ratio that returns 28 unchanged, the
            // width is (403 - 28) / 4 = 93 pixels.
            layoutParams.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            // On the same 1280x768 screen with the ratio returning 14, the height is (216 - 14) /
            // 5 = 40 pixels. The subtracted margin comes from getRatioWidth for height as well as
            // for width.
            layoutParams.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            simpleTitle.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams111 = simplePrice.getLayoutParams();
            layoutParams111.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams111.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            simplePrice.setLayoutParams(layoutParams111);

            ViewGroup.LayoutParams layoutParams2 = totalTitle.getLayoutParams();
            layoutParams2.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams2.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            totalTitle.setLayoutParams(layoutParams2);

            ViewGroup.LayoutParams layoutParams22 = totalPrice.getLayoutParams();
            layoutParams22.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams22.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            totalPrice.setLayoutParams(layoutParams22);

            ViewGroup.LayoutParams layoutParams3 = averageTitle.getLayoutParams();
            layoutParams3.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams3.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            averageTitle.setLayoutParams(layoutParams3);

            ViewGroup.LayoutParams layoutParams33 = averagePrice.getLayoutParams();
            layoutParams33.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams33.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            averagePrice.setLayoutParams(layoutParams33);

            ViewGroup.LayoutParams layoutParams4 = rangeTitle.getLayoutParams();
            layoutParams4.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams4.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            rangeTitle.setLayoutParams(layoutParams4);

            ViewGroup.LayoutParams layoutParams44 = rangePrice.getLayoutParams();
            layoutParams44.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams44.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            rangePrice.setLayoutParams(layoutParams44);

            ViewGroup.LayoutParams layoutParams5 = highestTitle.getLayoutParams();
            layoutParams5.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams5.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            highestTitle.setLayoutParams(layoutParams5);

            ViewGroup.LayoutParams layoutParams55 = highestPrice.getLayoutParams();
            layoutParams55.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams55.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            highestPrice.setLayoutParams(layoutParams55);

            ViewGroup.LayoutParams layoutParams6 = lowestTitle.getLayoutParams();
            layoutParams6.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams6.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            lowestTitle.setLayoutParams(layoutParams6);

            ViewGroup.LayoutParams layoutParams66 = lowestPrice.getLayoutParams();
            layoutParams66.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams66.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            lowestPrice.setLayoutParams(layoutParams66);

            ViewGroup.LayoutParams layoutParams7 = openTitle.getLayoutParams();
            layoutParams7.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams7.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            openTitle.setLayoutParams(layoutParams7);

            ViewGroup.LayoutParams layoutParams77 = openPrice.getLayoutParams();
            layoutParams77.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams77.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            openPrice.setLayoutParams(layoutParams77);

            ViewGroup.LayoutParams layoutParams8 = yesterdayTitle.getLayoutParams();
            layoutParams8.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams8.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            yesterdayTitle.setLayoutParams(layoutParams8);

            ViewGroup.LayoutParams layoutParams88 = yesterdayPrice.getLayoutParams();
            layoutParams88.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams88.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            yesterdayPrice.setLayoutParams(layoutParams88);

            ViewGroup.LayoutParams layoutParams9 = innerTitle.getLayoutParams();
            layoutParams9.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams9.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            innerTitle.setLayoutParams(layoutParams9);

            ViewGroup.LayoutParams layoutParams99 = innerPrice.getLayoutParams();
            layoutParams99.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams99.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            innerPrice.setLayoutParams(layoutParams99);

            ViewGroup.LayoutParams layoutParams999 = outerTitle.getLayoutParams();
            layoutParams999.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams999.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            outerTitle.setLayoutParams(layoutParams999);

            ViewGroup.LayoutParams layoutParams10 = outerPrice.getLayoutParams();
            layoutParams10.width = (mWidth * 403 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams10.height = (mHeight * 216 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            outerPrice.setLayoutParams(layoutParams10);
        }
        else
        {
            ViewGroup.LayoutParams layoutParams = simpleTitle.getLayoutParams();
            // On a 1280x768 screen with a ratio that returns 28 unchanged, this gives (489 - 28) /
            // 4 = 115 pixels, which is wider than the main-screen cell.
            layoutParams.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            // With the same assumptions, the height is (172 - 14) / 5 = 31 pixels, which is
            // shorter than the 40 pixels used on the main screen.
            layoutParams.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            simpleTitle.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams111 = simplePrice.getLayoutParams();
            layoutParams111.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams111.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            simplePrice.setLayoutParams(layoutParams111);

            ViewGroup.LayoutParams layoutParams2 = totalTitle.getLayoutParams();
            layoutParams2.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams2.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            totalTitle.setLayoutParams(layoutParams2);

            ViewGroup.LayoutParams layoutParams22 = totalPrice.getLayoutParams();
            layoutParams22.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams22.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            totalPrice.setLayoutParams(layoutParams22);

            ViewGroup.LayoutParams layoutParams3 = averageTitle.getLayoutParams();
            layoutParams3.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams3.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            averageTitle.setLayoutParams(layoutParams3);

            ViewGroup.LayoutParams layoutParams33 = averagePrice.getLayoutParams();
            layoutParams33.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams33.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            averagePrice.setLayoutParams(layoutParams33);

            ViewGroup.LayoutParams layoutParams4 = rangeTitle.getLayoutParams();
            layoutParams4.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams4.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            rangeTitle.setLayoutParams(layoutParams4);

            ViewGroup.LayoutParams layoutParams44 = rangePrice.getLayoutParams();
            layoutParams44.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams44.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            rangePrice.setLayoutParams(layoutParams44);

            ViewGroup.LayoutParams layoutParams5 = highestTitle.getLayoutParams();
            layoutParams5.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams5.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            highestTitle.setLayoutParams(layoutParams5);

            ViewGroup.LayoutParams layoutParams55 = highestPrice.getLayoutParams();
            layoutParams55.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams55.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            highestPrice.setLayoutParams(layoutParams55);

            ViewGroup.LayoutParams layoutParams6 = lowestTitle.getLayoutParams();
            layoutParams6.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams6.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            lowestTitle.setLayoutParams(layoutParams6);

            ViewGroup.LayoutParams layoutParams66 = lowestPrice.getLayoutParams();
            layoutParams66.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams66.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            lowestPrice.setLayoutParams(layoutParams66);

            ViewGroup.LayoutParams layoutParams7 = openTitle.getLayoutParams();
            layoutParams7.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams7.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            openTitle.setLayoutParams(layoutParams7);

            ViewGroup.LayoutParams layoutParams77 = openPrice.getLayoutParams();
            layoutParams77.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams77.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            openPrice.setLayoutParams(layoutParams77);

            ViewGroup.LayoutParams layoutParams8 = yesterdayTitle.getLayoutParams();
            layoutParams8.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams8.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            yesterdayTitle.setLayoutParams(layoutParams8);

            ViewGroup.LayoutParams layoutParams88 = yesterdayPrice.getLayoutParams();
            layoutParams88.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams88.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            yesterdayPrice.setLayoutParams(layoutParams88);

            ViewGroup.LayoutParams layoutParams9 = innerTitle.getLayoutParams();
            layoutParams9.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams9.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            innerTitle.setLayoutParams(layoutParams9);

            ViewGroup.LayoutParams layoutParams99 = innerPrice.getLayoutParams();
            layoutParams99.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams99.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            innerPrice.setLayoutParams(layoutParams99);

            ViewGroup.LayoutParams layoutParams999 = outerTitle.getLayoutParams();
            layoutParams999.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams999.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            outerTitle.setLayoutParams(layoutParams999);

            ViewGroup.LayoutParams layoutParams10 = outerPrice.getLayoutParams();
            layoutParams10.width = (mWidth * 489 / 1280 - (int) UICalculator.getRatioWidth(activity, 28)) / 4;
            layoutParams10.height = (mHeight * 172 / 768 - (int) UICalculator.getRatioWidth(activity, 14)) / 5;
            outerPrice.setLayoutParams(layoutParams10);
        }
    }

    /**
     * Sets each title's text, colour and size, and tells each value view which STKItem key to
     * draw. The choices it makes here (average, forecast or nOffset, and inside/outside or near
     * month/price diff) stay in effect for later updateData calls, which only rebind the item.
     */
    private void setDefaultVal()
    {
        // Guards calls made before the layout exists.
        if (layout_2 == null) return;
        // With no item, the views keep whatever the layout and refreshView gave them.
        if (stkItem != null)
        {
            // simple : STARTDAY
            simpleTitle.setGravity(Gravity.LEFT);
            // Title strings come from the message properties loaded in onCreate under fixed keys.
            // A missing key would pass null to setText.
            simpleTitle.setText(messageProperties.getProperty("TV_QUOTE_PRICE_SIMPLE"));
            simpleTitle.setTextColor(Color.WHITE);
            simpleTitle.setTextMargin(0);
            // Titles use no margin, while values use a scaled margin of 2. Both use the same
            // scaled size based on quotePriceFontSize.
            simpleTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            simpleTitle.invalidate();

            // The key is set before the item, so the view knows which field to draw when
            // setSTKItem and invalidate run.
            simplePrice.setStkItemKey("STARTDAY");
            // Only this value gets an explicit colour. The other key-driven values keep whatever
            // colour DratetoTextView picks for them.
            simplePrice.setTextColor(Color.YELLOW);
            simplePrice.setSTKItem(stkItem);
            simplePrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
            simplePrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            simplePrice.invalidate();

            // total : VOLUME
            totalTitle.setGravity(Gravity.LEFT);
            totalTitle.setText(messageProperties.getProperty("TV_QUOTE_PRICE_TOTAL"));
            totalTitle.setTextColor(Color.WHITE);
            totalTitle.setTextMargin(0);
            totalTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            totalTitle.invalidate();

            totalPrice.setStkItemKey("VOLUME");
            totalPrice.setSTKItem(stkItem);
            totalPrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
            totalPrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            totalPrice.invalidate();

            // The POW00 and "03" cases are only reached when marketType is non-null. A null
            // marketType falls through to the average price key in the else branch below.
            if (stkItem.marketType != null)
            {
                // POW00 is checked inside this test, so it takes this branch whatever its market
                // type is, provided that market type is non-null.
                if (stkItem.marketType.equals("03") || stkItem.code.equals("POW00"))
                {
                    // POW00 shows the forecast value
                    if (stkItem.code.equals("POW00"))
                    {
                        averageTitle.setGravity(Gravity.LEFT);
                        averageTitle.setText(messageProperties.getProperty("TV_QUOTE_CALCOUNT"));
                        averageTitle.setTextColor(Color.WHITE);
                        averageTitle.setTextMargin(0);
                        averageTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                        averageTitle.invalidate();
                        // The forecast is computed on the item before it is read on the next line,
                        // so the text reflects the item's current fields.
                        STKItemUtility.calForecastValue(activity, stkItem);
                        // This is plain text rather than a key binding, so updateData has to
                        // recompute it and set it again on every refresh.
                        averagePrice.setText(FinanceFormat.formatVolume(activity, stkItem.marketType, stkItem.forecast));
                        averagePrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
                        averagePrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                        averagePrice.invalidate();
                    }
                    // market type "03" shows nOffset
                    else
                    {
                        averageTitle.setGravity(Gravity.LEFT);
                        averageTitle.setText(messageProperties.getProperty("TV_QUOTE_NO_EQ"));
                        averageTitle.setTextColor(Color.WHITE);
                        averageTitle.setTextMargin(0);
                        averageTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                        averageTitle.invalidate();
                        Log.d("", " STKItemKey.NOFFSET ");
                        // A missing nOffset shows as "--" in white, the same colour as an nOffset
                        // that is already "--".
                        if (stkItem.nOffset == null)
                        {
                            averagePrice.setText("--");
                            averagePrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                            averagePrice.setTextColor(Color.WHITE);
                        }
                        else
                        {
                            // This slot takes plain text, so later updateData calls set it again
                            // from nOffset.
                            averagePrice.setText(stkItem.nOffset);
                            averagePrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                            // A real nOffset value is shown in yellow; "--" stays white so that an
                            // empty cell looks like the other empty cells.
                            averagePrice.setTextColor(stkItem.nOffset.equals("--") ? Color.WHITE : Color.YELLOW);
                        }
                    }
                }
                else
                {
                    // For ordinary items the value view draws the item's ADV_PRICE field, so
                    // refreshes only need to rebind the item.
                    averageTitle.setGravity(Gravity.LEFT);
                    averageTitle.setText(messageProperties.getProperty("TV_QUOTE_AVERAGE"));
                    averageTitle.setTextColor(Color.WHITE);
                    averageTitle.setTextMargin(0);
                    averageTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                    averageTitle.invalidate();
                    averagePrice.setStkItemKey("ADV_PRICE");
                    averagePrice.setSTKItem(stkItem);
                    averagePrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
                    averagePrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                    averagePrice.invalidate();
                }
            }
            else
            {
                // This repeats the ordinary-item setup for items whose market type is null.
                averageTitle.setGravity(Gravity.LEFT);
                averageTitle.setText(messageProperties.getProperty("TV_QUOTE_AVERAGE"));
                averageTitle.setTextColor(Color.WHITE);
                averageTitle.setTextMargin(0);
                averageTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                averageTitle.invalidate();
                averagePrice.setStkItemKey("ADV_PRICE");
                averagePrice.setSTKItem(stkItem);
                averagePrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
                averagePrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                averagePrice.invalidate();
            }

            // range : FLAP
            rangeTitle.setGravity(Gravity.LEFT);
            rangeTitle.setText(messageProperties.getProperty("TV_QUOTE_RANGE"));
            rangeTitle.setTextColor(Color.WHITE);
            rangeTitle.setTextMargin(0);
            rangeTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            rangeTitle.invalidate();

            // The range cell always draws the FLAP key. The range field that updateData normalises
            // to "--" is not the source of this view's text.
            rangePrice.setStkItemKey("FLAP");
            rangePrice.setSTKItem(stkItem);
            rangePrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
            rangePrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            rangePrice.invalidate();

            // highest : HI
            highestTitle.setGravity(Gravity.LEFT);
            highestTitle.setText(messageProperties.getProperty("TV_QUOTE_HIGHEST"));
            highestTitle.setTextColor(Color.WHITE);
            highestTitle.setTextMargin(0);
            highestTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            highestTitle.invalidate();

            highestPrice.setStkItemKey("HI");
            highestPrice.setSTKItem(stkItem);
            highestPrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
            highestPrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            highestPrice.invalidate();

            // lowest : LOW
            lowestTitle.setGravity(Gravity.LEFT);
            lowestTitle.setText(messageProperties.getProperty("TV_QUOTE_LOWEST"));
            lowestTitle.setTextColor(Color.WHITE);
            lowestTitle.setTextMargin(0);
            lowestTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            lowestTitle.invalidate();

            lowestPrice.setStkItemKey("LOW");
            lowestPrice.setSTKItem(stkItem);
            lowestPrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
            lowestPrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            lowestPrice.invalidate();

            // open : OPEN
            openTitle.setGravity(Gravity.LEFT);
            openTitle.setText(messageProperties.getProperty("TV_QUOTE_OPEN"));
            openTitle.setTextColor(Color.WHITE);
            openTitle.setTextMargin(0);
            openTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            openTitle.invalidate();

            openPrice.setStkItemKey("OPEN");
            openPrice.setSTKItem(stkItem);
            openPrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
            openPrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            openPrice.invalidate();

            // yesterday : YCLOSE
            yesterdayTitle.setGravity(Gravity.LEFT);
            yesterdayTitle.setText(messageProperties.getProperty("TV_QUOTE_YESTERDAY"));
            yesterdayTitle.setTextColor(Color.WHITE);
            yesterdayTitle.setTextMargin(0);
            yesterdayTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            yesterdayTitle.invalidate();

            yesterdayPrice.setStkItemKey("YCLOSE");
            yesterdayPrice.setSTKItem(stkItem);
            yesterdayPrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
            yesterdayPrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
            yesterdayPrice.invalidate();

            // POW00 swaps the inside/outside cells for near-month and price-difference keys.
            // Because these key choices persist, a later change of item code shows up only after
            // setDefaultVal runs again through initView.
            if (!stkItem.code.equals("POW00"))
            {
                // inner : INSIDE
                innerTitle.setGravity(Gravity.LEFT);
                innerTitle.setText(messageProperties.getProperty("TV_QUOTE_INNER"));
                innerTitle.setTextColor(Color.WHITE);
                innerTitle.setTextMargin(0);
                innerTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                innerTitle.invalidate();

                innerPrice.setStkItemKey("INSIDE");
                innerPrice.setSTKItem(stkItem);
                innerPrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
                innerPrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                innerPrice.invalidate();
            }
            else
            {
                // near month : NEAR_MONTH
                innerTitle.setGravity(Gravity.LEFT);
                innerTitle.setText(messageProperties.getProperty("TV_QUOTE_NEAR_MON"));
                innerTitle.setTextColor(Color.WHITE);
                innerTitle.setTextMargin(0);
                innerTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                innerTitle.invalidate();

                // Only the key and the title change; the cell's position and size are the same as
                // for INSIDE.
                innerPrice.setStkItemKey("NEAR_MONTH");
                innerPrice.setSTKItem(stkItem);
                innerPrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
                innerPrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                innerPrice.invalidate();
            }

            if (!stkItem.code.equals("POW00"))
            {
                // outer : OUTSIDE
                outerTitle.setGravity(Gravity.LEFT);
                outerTitle.setText(messageProperties.getProperty("TV_QUOTE_OUTER"));
                outerTitle.setTextColor(Color.WHITE);
                outerTitle.setTextMargin(0);
                outerTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                outerTitle.invalidate();

                outerPrice.setStkItemKey("OUTSIDE");
                outerPrice.setSTKItem(stkItem);
                outerPrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
                outerPrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                outerPrice.invalidate();
            }
            else
            {
                // price difference : PRICE_DIFF
                outerTitle.setGravity(Gravity.LEFT);
                outerTitle.setText(messageProperties.getProperty("TV_PRICE_DIFF"));
                outerTitle.setTextColor(Color.WHITE);
                outerTitle.setTextMargin(0);
                outerTitle.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                outerTitle.invalidate();
                // This is set the same way as the OUTSIDE cell, except for the key and the title.
                outerPrice.setStkItemKey("PRICE_DIFF");
                outerPrice.setSTKItem(stkItem);
                outerPrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 2));
                outerPrice.setTextSize(UICalculator.getRatioWidth(activity, quotePriceFontSize / 4));
                outerPrice.invalidate();
            }
        }
    }

    /**
     * Created when the field is initialised, so the Handler is tied to the Looper of the thread
     * that builds the fragment. Posting here moves work from any calling thread (pushStock,
     * refreshData, onNetworkStatus) onto that thread.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Each known code is handled and returns true. An unknown code returns false, which
            // lets Handler fall back to its own handleMessage.
            switch (msg.what)
            {
                // Both data codes call the same update path; the push flag does not change which
                // views are touched.
                case HANDLER_PUSH_DATA:
                    updateData(true);
                    return true;
                case HANDLER_UPDATE_DATA:
                    updateData();
                    return true;
                // A full rebuild re-runs the view lookup, sizing and key setup, not just the data
                // binding.
                case HANDLER_NETWORK_STATUS_CHANGE:
                    initView();
                    return true;
            }
            return false;
        }
    });

    /**
     * Chooses the item list, loads the property sets that setDefaultVal and the title texts depend
     * on, and picks the current item. All of this happens before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The shared composite bundle, when present, overrides the fragment arguments and also
        // supplies the starting position.
        if (Utility.getCompositeData() != null)
        {
            Bundle bundle = Utility.getCompositeData();
            stkItems = bundle.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            mPosition = bundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
        }
        else
        {
            // Without composite data, the list comes from the "stkItem" argument and the first
            // entry is shown. The arguments must be set and the list must be non-null.
            stkItems = (ArrayList<STKItem>) getArguments().getSerializable("stkItem");
            mPosition = 0;
        }
        // These must be loaded before initView, because setDefaultVal reads every title from
        // messageProperties.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // An empty list leaves stkItem null, so setDefaultVal and the item-specific branches of
        // updateData do nothing until an item is pushed or set.
        if (stkItems.size() > 0)
        {
            stkItem = stkItems.get(mPosition);
        }
        // Runs last; its only job is to fix the base font size that initView will use.
        loadRes();
    }

    /**
     * Measures the screen first, because initView calls refreshView, which needs mWidth and
     * mHeight to size every cell.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mWidth = (int) UICalculator.getWidth(activity);
        mHeight = (int) UICalculator.getHeight(activity);
        layout_2 = inflater.inflate(R.layout.tv_each_detail_quotes_layout, container, false);
        // The opaque colour is applied to the root view, so every cell sits on the same
        // background.
        layout_2.setBackgroundColor(0xff202020);
        // Views are found, sized and filled before the root is returned, so the first frame
        // already shows the item.
        initView();
        return layout_2;
    }

    /**
     * Stores the new item and asks the Handler to repaint; the previous item is not used here.
     * Because this only swaps a reference, it is fine to call from a non-UI thread.
     */
    @Override
    public void pushStock(STKItem stkItem, STKItem old)
    {
        this.stkItem = stkItem;
        // Message.obtain reuses a pooled message that targets this handler, and sendToTarget
        // queues it.
        Message msg = Message.obtain(handler, HANDLER_PUSH_DATA);
        msg.sendToTarget();
    }

    /**
     * Queues a repaint of the current item on the Handler's thread, without replacing the item.
     */
    @Override
    public void refreshData()
    {
        handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
    }

    /**
     * Only swaps the reference. Nothing is redrawn until the next refreshData, push or network
     * rebuild.
     */
    @Override
    public void setSTKItem(STKItem stkItem)
    {
        this.stkItem = stkItem;
    }

    /**
     * Reacts only to status events for the server that PublishTelegram maps this item's code to.
     * The stkItem null check comes first so that code is never read from a missing item.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus ns)
    {
        super.onNetworkStatus(ns);
        // rebuild the views once this item's server reports status 0
        if (stkItem != null && ns.serverName.equals(PublishTelegram.getInstance().getServerName(stkItem.code, true)) && ns.status == 0)
        {
            // The rebuild is posted instead of run directly, so initView touches the views on the
            // Handler's thread.
            handler.sendEmptyMessage(HANDLER_NETWORK_STATUS_CHANGE);
        }
    }

    /**
     * This is the refresh path; it calls the same routine as a push with the flag set to false.
     */
    private void updateData()
    {
        updateData(false);
    }

    /**
     * Rebinds the current item to every value view and repaints. Key choices made in setDefaultVal
     * stay in place; only the forecast and nOffset slots need their text set again. An item that
     * is missing or carries an error takes the plain rebind path.
     */
    private void updateData(boolean isPush)
    {
        // Data can arrive before onCreateView; without a layout there are no views to update.
        if (layout_2 == null) return;
        // A non-null error, like a null item, skips the special average handling and the
        // empty-value recolouring.
        if (stkItem != null && stkItem.error == null)
        {
            deal = stkItem.deal;
            upDn = stkItem.upDnPrice;
            range = stkItem.range;

            // For example, a range of "0" and a missing range are both stored as "--".
            if (range == null || range.equals("0"))
            {
                range = "--";
            }

            yclose = stkItem.yClose;
            symbol = stkItem.upDnFlag;
            if (symbol.equals("+") || symbol.equals("*"))
            {
                symbol = "+";
            }
            else if (symbol.equals("-") || symbol.equals("/"))
            {
                symbol = "-";
            }
            else if (symbol.equals("="))
            {
                symbol = "";
            }
            symbol = "";

            // The key set in setDefaultVal is kept, so rebinding the item and invalidating is
            // enough for the view to draw the new value.
            simplePrice.setSTKItem(stkItem);
            simplePrice.invalidate();

            totalPrice.setSTKItem(stkItem);
            totalPrice.invalidate();

            // POW00 is checked before the market type, so its forecast is recomputed on every
            // update whatever its marketType is.
            if (stkItem.code.equals("POW00"))
            {
                STKItemUtility.calForecastValue(activity, stkItem);
                averagePrice.setText(FinanceFormat.formatVolume(activity, stkItem.marketType, stkItem.forecast));
                averagePrice.invalidate();
            }
            else if (stkItem.marketType != null && stkItem.marketType.equals("03"))
            {
                // The nOffset text and colour follow the same rule as in setDefaultVal: null
                // becomes "--", and only a real value is yellow.
                averagePrice.setText(stkItem.nOffset == null ? "--" : stkItem.nOffset);
                averagePrice.setTextColor(stkItem.nOffset == null || stkItem.nOffset.equals("--") ? Color.WHITE : Color.YELLOW);
                averagePrice.invalidate();
            }
            else
            {
                // For other items the average cell is key-driven, so rebinding the item is enough.
                averagePrice.setSTKItem(stkItem);
                averagePrice.invalidate();
            }

            rangePrice.setSTKItem(stkItem);
            rangePrice.invalidate();

            highestPrice.setSTKItem(stkItem);
            highestPrice.invalidate();

            lowestPrice.setSTKItem(stkItem);
            lowestPrice.invalidate();

            openPrice.setSTKItem(stkItem);
            openPrice.invalidate();

            yesterdayPrice.setSTKItem(stkItem);
            yesterdayPrice.invalidate();

            innerPrice.setSTKItem(stkItem);
            innerPrice.invalidate();

            outerPrice.setSTKItem(stkItem);
            outerPrice.invalidate();

            // This runs after all views have been rebound, so it checks the text each view reports
            // for the new data.
            updateEmptyValColor();
        }
        else
        {
            // Error or missing item: every value view is rebound to the item, which may be null,
            // and repainted without any recolouring.
            range = "--";
            simplePrice.setSTKItem(stkItem);
            simplePrice.invalidate();

            totalPrice.setSTKItem(stkItem);
            totalPrice.invalidate();

            averagePrice.setSTKItem(stkItem);
            averagePrice.invalidate();

            rangePrice.setSTKItem(stkItem);
            rangePrice.invalidate();

            highestPrice.setSTKItem(stkItem);
            highestPrice.invalidate();

            lowestPrice.setSTKItem(stkItem);
            lowestPrice.invalidate();

            openPrice.setSTKItem(stkItem);
            openPrice.invalidate();

            yesterdayPrice.setSTKItem(stkItem);
            yesterdayPrice.invalidate();

            innerPrice.setSTKItem(stkItem);
            innerPrice.invalidate();

            outerPrice.setSTKItem(stkItem);
            outerPrice.invalidate();
        }
    }

    /**
     * Switches each value view whose text contains "--" anywhere to the skin colour for key Z13.
     * Views with other text keep their current colour.
     */
    private void updateEmptyValColor()
    {
        // indexOf finds "--" anywhere in the string, so a value such as "--%" is recoloured too.
        if (simplePrice.getText().toString().indexOf("--") > -1)
        {
            // The colour is read from SkinUtility on each call, so the current skin is applied.
            simplePrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (totalPrice.getText().toString().indexOf("--") > -1)
        {
            totalPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (averagePrice.getText().toString().indexOf("--") > -1)
        {
            averagePrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (rangePrice.getText().toString().indexOf("--") > -1)
        {
            rangePrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (highestPrice.getText().toString().indexOf("--") > -1)
        {
            highestPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (lowestPrice.getText().toString().indexOf("--") > -1)
        {
            lowestPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (openPrice.getText().toString().indexOf("--") > -1)
        {
            openPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (yesterdayPrice.getText().toString().indexOf("--") > -1)
        {
            yesterdayPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (innerPrice.getText().toString().indexOf("--") > -1)
        {
            innerPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (outerPrice.getText().toString().indexOf("--") > -1)
        {
            outerPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
    }
}
