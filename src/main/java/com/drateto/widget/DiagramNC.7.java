package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;
import com.drateto.widget.utility.GraphUtility;

import java.math.BigDecimal;

public class DiagramNC extends View{



    /**
     * Corner coordinates of a rectangular area, in view pixels, with each corner stored as a
     * separate x and y.
     */
    class Vertex{
        public float topLeftX;
        public float topLeftY;
        public float topRightX;
        public float topRightY;
        public float bottomLeftX;
        public float bottomLeftY;
        public float bottomRightX;
        public float bottomRightY;
    }

    /**
     * Where the volume chart sits relative to the price area. VOLUME_OUT makes the crosshair also
     * cross vertexVolume.
     */
    public enum VolumeType {
        VOLUME_IN,
        VOLUME_OUT
    };





    /**
     * When true, prices are drawn through DrawTextUtility's fraction layout, which uses a
     * different row height and x placement.
     */
    private boolean isFraction;  //小數點後是否顯示小格數
    private NCData ncData;
    private NCData ncData2;
    private Paint paint,textPaint, textTitlePaint;
    private Rect bounds;
    private int width, height, priceWidth, priceHeight,distancePrice;
    private float textSize, padding, fakeTop, fakeBottom, textThickness;
    private int mQueryPriceLineIndex; // 在繪圖時的Index
    private float mQueryPriceLinePosition;
    private float mQueryPriceLineRealXPosition;
    private float mQueryPriceLineIndexY;
    private STKItem stk;
    private boolean isOddView;
    private boolean isShowSpread; // 是否要顯示零股價差
    private boolean isShowOddViewMainDeal;
    private Vertex priceLineBox, vertexVolume, vertexPrice;
    private BigDecimal centerPrice, hundred;
    private String queryPriceLinePrice;
    private String queryPriceLineVolume;
    private String queryPriceLineTime;
    /**
     * Index into ncData2 used when the sub line is selected. -1 makes the round-lot value show as
     * "--".
     */
    private int mQueryPriceLineSubIndex; // 零股換算的整股Index
    private FractionRect fractionRect;
    private VolumeType volumeType;
    private boolean mQueryPriceLineIsSubLine;
    private boolean isShowPrice;
    public static boolean DEBUG;

    /**
     * Draws the query crosshair and its info box. It draws a vertical orange line through the
     * price area, plus a horizontal line and a price tag at mQueryPriceLineIndexY. It then draws a
     * black box that lists time, price, change and volume for the queried point. isSubLine reads
     * from ncData2 via mQueryPriceLineSubIndex instead of ncData via mQueryPriceLineIndex.
     * isSubLineEmpty means that sub-line slot has no data, so the time shows "--:--". Paint and
     * textPaint are shared with other drawing, so every colour, size and alignment used here is
     * set again before use.
     */
    private void drawQueryPriceLine(Canvas canvas, boolean isSubLine, boolean isSubLineEmpty) {

        if(DEBUG){
            Log.i("DiagramNC", "--------------------StartDrawQueryPriceLine--------------------");
        }

        paint.reset();
        paint.setStrokeWidth(textThickness);
        paint.setColor(0xFFFFB600); // 桔色
        paint.setStyle(Paint.Style.FILL);

        // A positive snapped x position is preferred. Otherwise the raw touch position is used, so
        // 0 or a negative value falls back to mQueryPriceLinePosition.
        if(mQueryPriceLineRealXPosition > 0){
            canvas.drawLine(mQueryPriceLineRealXPosition, fakeTop, mQueryPriceLineRealXPosition, fakeBottom, paint);
        }else{
            canvas.drawLine(mQueryPriceLinePosition, fakeTop, mQueryPriceLinePosition, fakeBottom, paint);
        }

        // With the volume chart drawn outside the price area, the crosshair is also carried
        // through the volume panel.
        if (volumeType == VolumeType.VOLUME_OUT) {
            if(mQueryPriceLineRealXPosition > 0){
                canvas.drawLine(mQueryPriceLineRealXPosition, vertexVolume.topLeftY, mQueryPriceLineRealXPosition, vertexVolume.bottomLeftY, paint);
            }else{
                canvas.drawLine(mQueryPriceLinePosition, vertexVolume.topLeftY, mQueryPriceLinePosition, vertexVolume.bottomLeftY, paint);
            }

        }

        // Only the lines above are drawn when the selected index is past the end of the chosen
        // series, for example when the finger is beyond the last data point. The box and the
        // horizontal line are skipped in that case. Note that ncData.range, ncData.closeText and
        // others are still read below even when the sub line is selected.
        if((!mQueryPriceLineIsSubLine && mQueryPriceLineIndex < ncData.idx.size())
                || (mQueryPriceLineIsSubLine && mQueryPriceLineSubIndex < ncData2.idx.size())) {

            if(DEBUG){
                Log.i("DiagramNC","QueryPriceLineIndex:" + mQueryPriceLineIndex);
            }

            // These defaults stay when the sub line is empty. closePrice also stays -1 for any sub
            // line, because only the main series supplies a close here.
            int time = -1;
            double closePrice = -1;
            if(isSubLine && isSubLineEmpty){
                time = -1;
            }else {
                if (isSubLine) {
                    time = ncData2.idx.get(mQueryPriceLineSubIndex);
                } else {
                    time = ncData.idx.get(mQueryPriceLineIndex);
                    closePrice = ncData.close.get(mQueryPriceLineIndex);
                }
            }
            // Centre of the price area. It is used to place the box vertically and to choose which
            // half it goes in.
            float boxMiddleX = (vertexPrice.topRightX + vertexPrice.bottomLeftX) / 2, boxMiddleY = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;


            // A negative Y means no horizontal position was chosen, so the horizontal line and the
            // side price tag are skipped.
            if (mQueryPriceLineIndexY >= 0) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.rgb(0, 0, 0));
                // The horizontal line uses the orange paint, which is also the background for the
                // price tag drawn next to the left axis.
                canvas.drawLine(vertexPrice.bottomLeftX, mQueryPriceLineIndexY, vertexPrice.bottomRightX, mQueryPriceLineIndexY, paint);
                paint.setColor(0xFFFFB600); // 桔色
                if(isShowPrice()) {
                    // A sub line has no main-series close, so the tag reads "--".
                    String closeText = isSubLine ? "--" : ncData.closeText.get(mQueryPriceLineIndex);
                    // 十字線旁的價格標籤
                    if (isFraction) {
                        DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, closeText), stk, textSize, textPaint, fractionRect, null);
                        canvas.drawRect(vertexPrice.topLeftX - distancePrice - fractionRect.width, mQueryPriceLineIndexY-padding, vertexPrice.topLeftX - distancePrice + padding, mQueryPriceLineIndexY + fractionRect.height, paint);
                        DrawTextUtility.drawFraction(canvas, FinanceFormat.formatPrice(stk.marketType, closeText), stk,
                                vertexPrice.topLeftX - distancePrice - priceWidth, mQueryPriceLineIndexY, priceWidth, priceHeight, textSize, textPaint, 5);
                    } else {
                        // In plain mode the rect uses the fixed priceWidth and priceHeight fields
                        // rather than the measured text size.
                        canvas.drawRect(vertexPrice.topLeftX - distancePrice - priceWidth, mQueryPriceLineIndexY-padding, vertexPrice.topLeftX - distancePrice + padding, mQueryPriceLineIndexY + priceHeight + 2, paint);
                        DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topLeftX - distancePrice - priceWidth, mQueryPriceLineIndexY, vertexPrice.topLeftX - distancePrice, mQueryPriceLineIndexY + priceHeight, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType, closeText), 5);
                    }
                }
            }


            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(textSize);
            textTitlePaint.setTextAlign(Paint.Align.CENTER);
            textTitlePaint.setColor(Color.WHITE);
            textTitlePaint.setTextSize(textSize);
            // Black fill for the info box background. The same paint is switched to a white stroke
            // afterwards for its border.
            paint.setColor(Color.argb(255, 0, 0, 0));


            // ncData.range.get(0) must start with a four-digit "HHMM" session start, and time is
            // the minute offset from it. For example, "0900" with time 275 gives 9 + 4 = 13 hours
            // and 0 + 35 = 35 minutes, so it shows 13:35. With time -1 for an empty sub line the
            // value is not used, because "--:--" is shown instead.
            int systemHour = Integer.parseInt(ncData.range.get(0).substring(0, 2)), systemMinute = Integer.parseInt(ncData.range.get(0).substring(2, 4));
            systemHour += time / 60;
            systemMinute += time % 60;

            // At most one carry is needed because systemMinute starts below 60 and time % 60 adds
            // below 60, so the sum stays under 120. For example, "0945" with time 30 gives 75
            // minutes, which becomes 10:15.
            if (systemMinute >= 60) {
                systemHour++;
                systemMinute = systemMinute - 60;
            }

            // Wraps sessions that cross midnight, so 23:30 plus 60 minutes shows as 00:30 rather
            // than 24:30.
            if (systemHour >= 24) {
                systemHour = systemHour - 24;
            }

            // Half the height of one CJK glyph, held in temp, is the spacing unit for every gap,
            // margin and marker radius in the box. The glyph width, held in hour, is used to shift
            // the fraction-mode "關閉" text left of centre.
            textPaint.getTextBounds("時", 0, 1, bounds);
            float temp = bounds.height() / 2, hour = bounds.width();
            // labelWidth is measured on the longest label the layout uses, so every value column
            // starts at the same x. For an odd-lot view that label is "零(量) : ".
            if(isOddView){
                textPaint.getTextBounds("零(量) : ", 0, 7, bounds);
            }else{
                textPaint.getTextBounds("時 : ", 0, 4, bounds);
            }
            float labelWidth = bounds.width();

            if(isSubLine && isSubLineEmpty){
                queryPriceLineTime = "--:--";
                // The placeholder is measured as "00:00" so the box keeps the same width as it has
                // when a real time is shown.
                textPaint.getTextBounds("00:00", 0, 5, bounds);
            }else {
                queryPriceLineTime = String.format("%02d:%02d", systemHour, systemMinute);
                textPaint.getTextBounds(queryPriceLineTime, 0, queryPriceLineTime.length(), bounds);
            }
            // maxWidth grows below to the widest value string, so that the box fits time, price,
            // change and volume.
            int maxWidth = bounds.width();
            int timeHeight = bounds.height();
            /**
             * Fraction Set
             */
            String closeText = isSubLine ? "--" : ncData.closeText.get(mQueryPriceLineIndex);
            if(isFraction){
                queryPriceLinePrice = closeText;
            }else {
                queryPriceLinePrice = FinanceFormat.formatPrice(stk.marketType, closeText);
            }
            // This local hides the priceHeight field. In plain mode it is 0 because the height
            // formulas count plain rows as timeHeight each.
            float priceHeight;
            if(isFraction) {
                DrawTextUtility.calculateFractionSize(queryPriceLinePrice, stk, textSize, textPaint, fractionRect, null);
                if(fractionRect.width > maxWidth) {
                    maxWidth = fractionRect.width;
                }
                // A fraction row is at least as tall as a time row.
                if(fractionRect.height > timeHeight) {
                    priceHeight = fractionRect.height;
                }else {
                    priceHeight = timeHeight;
                }

            }else {
                textPaint.getTextBounds(queryPriceLinePrice, 0, queryPriceLinePrice.length(), bounds);
                if (bounds.width() > maxWidth) {
                    maxWidth = bounds.width();

                }
                priceHeight = 0;
            }

            float dealDataHeight;
            String tempDealData;
            int trendStatus;
            int dealPriceColor;
            if (isShowPrice()) {
                // A sub line compares "0" with the centre. That falls through to the last branch,
                // giving "--" in yellow, as long as centerPrice is positive.
                String closeStr = isSubLine ? "0" : ncData.closeText.get(mQueryPriceLineIndex);
                BigDecimal tempDataBigDecimal = new BigDecimal(closeStr);
                // Change is shown as an unsigned amount, with its sign carried by colour and by
                // the triangle drawn later: trendStatus 1 is up and red, 2 is down and green, 0 is
                // flat, a zero price or no data.
                if (tempDataBigDecimal.compareTo(centerPrice) > 0) { // 大過中心
                    tempDealData = FinanceFormat.formatPrice(stk.marketType, tempDataBigDecimal.subtract(centerPrice).toPlainString());
                    if (isOddView) {
                        // This is a percentage relative to centerPrice, truncated twice. For
                        // example, close 105.5 and centre 100 give 5.5 / 100 = 0.0550, times 100
                        // is 5.50, so the text appends "(5.50%)". The divide needs centerPrice to
                        // be non-zero.
                        tempDealData += "(" + tempDataBigDecimal.subtract(centerPrice).divide(centerPrice, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%)";
                    }

                    trendStatus = 1;
                    dealPriceColor = Color.RED;
                } else if (tempDataBigDecimal.compareTo(centerPrice) < 0 && tempDataBigDecimal.compareTo(BigDecimal.ZERO) != 0) {    // 小過中心且成交價不為零
                    tempDealData = FinanceFormat.formatPrice(stk.marketType, centerPrice.subtract(tempDataBigDecimal).toPlainString());
                    if (isOddView) {
                        tempDealData += "(" + centerPrice.subtract(tempDataBigDecimal).divide(centerPrice, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%)";
                    }

                    trendStatus = 2;
                    dealPriceColor = Color.GREEN;
                }else {
                    trendStatus = 0;
                    tempDealData = "--";
                    dealPriceColor = Color.YELLOW;
                }

                if (isFraction) {
                    DrawTextUtility.calculateFractionSize(tempDealData, stk, textSize, textPaint, fractionRect, null);
                    if (fractionRect.width > maxWidth) {
                        maxWidth = fractionRect.width;

                    }
                    if(fractionRect.height > timeHeight) {
                        dealDataHeight = fractionRect.height;
                    }else {
                        dealDataHeight = timeHeight;
                    }
                }else{

                    textPaint.getTextBounds(tempDealData, 0, tempDealData.length(), bounds);

                    if (bounds.width() > maxWidth) {
                        maxWidth = bounds.width();
                    }
                    dealDataHeight = 0;
                }
            }else{
                // When price is hidden, the change row is empty and the trend is neutral.
                tempDealData = "";
                dealPriceColor = Color.WHITE;
                trendStatus = 0;
                dealDataHeight = 0;
            }

            float totalHeight;
            // Volume adds one row and one gap.
            if (ncData.isNeedDrawVolume && true == isShowPrice()) {
                if(isSubLine){
                    queryPriceLineVolume = "--";
                }else {
                    queryPriceLineVolume = ncData.volumeText.get(mQueryPriceLineIndex).equals("0") ? "--" : FinanceFormat.formatVolume(getContext(), stk.marketType, ncData.volumeText.get(mQueryPriceLineIndex));
                }
                textPaint.getTextBounds(queryPriceLineVolume, 0, queryPriceLineVolume.length(), bounds);
                if (bounds.width() > maxWidth) {
                    maxWidth = bounds.width();
                }
                if(isFraction) {
                    // Box height is the row heights plus gaps of temp plus 7/4 of a row for the
                    // "關閉" footer. In plain mode with volume that is 4 rows and 5 gaps, for
                    // example timeHeight 20 and temp 10 give 80 + 50 + 35 = 165. In fraction mode
                    // the price and change rows use their own measured heights. Integer division
                    // applies to timeHeight * 7 / 4, so 21 gives 36.
                    totalHeight = timeHeight * 2 + priceHeight + dealDataHeight + temp * 5 + timeHeight * 7 / 4;
                }else {
                    totalHeight = timeHeight * 4 + temp * 5 + timeHeight * 7 / 4;
                }
            }else {
                if(isFraction) {
                    totalHeight = timeHeight + priceHeight + dealDataHeight + temp * 4 + timeHeight * 7 / 4;
                }else {
                    // Without volume, there are 3 rows and 4 gaps.
                    totalHeight = timeHeight * 3 + temp * 4 + timeHeight * 7 / 4;
                }
            }

            float rectMiddleY = boxMiddleY - (totalHeight / 2);
            float rectLeftX;
            // The box is centred in the half of the price area away from the crosshair, so it does
            // not cover the line being inspected.
            if (mQueryPriceLinePosition < boxMiddleX) {
                rectLeftX = (boxMiddleX + vertexPrice.topRightX) / 2;
            } else {
                rectLeftX = (vertexPrice.topLeftX + boxMiddleX) / 2;
            }
            float contentWidth = maxWidth + labelWidth;
            // priceLineBox keeps the box's inner edges, padded by a quarter of labelWidth on each
            // side. The separator lines above the footer span exactly these x values.
            priceLineBox.topLeftX = rectLeftX - contentWidth / 2 - (labelWidth / 4);
            priceLineBox.topLeftY = rectMiddleY;
            priceLineBox.topRightX = rectLeftX + contentWidth / 2 + (labelWidth / 4);
            priceLineBox.topRightY = rectMiddleY;
            priceLineBox.bottomLeftX = rectLeftX - contentWidth / 2 - (labelWidth / 4);
            priceLineBox.bottomLeftY = rectMiddleY + totalHeight;
            priceLineBox.bottomRightX = rectLeftX + contentWidth / 2 + (labelWidth / 4);
            priceLineBox.bottomRightY = rectMiddleY + totalHeight;
            // The drawn border is contentWidth plus one temp of margin on each side, which is
            // narrower than priceLineBox.
            float borderLeftX = rectLeftX - (temp * 2 + contentWidth) / 2, borderRightX = rectLeftX + (temp * 2 + contentWidth) / 2;
            canvas.drawRect(borderLeftX, rectMiddleY, borderRightX, rectMiddleY + totalHeight, paint);

            // The same rect is filled black first, then outlined white.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(borderLeftX, rectMiddleY, borderRightX, rectMiddleY + totalHeight, paint);

            float textLeftX = borderLeftX + temp;
            float valueX = textLeftX + labelWidth;
            // x for the "關閉" footer, placed left of the box centre by a fifth of the content
            // width.
            float closeTextX = rectLeftX - (maxWidth + labelWidth * 3 / 2) / 5;
            // Odd-lot layouts centre their titles through textTitlePaint at titleX. The regular
            // layout below left-aligns titles at textLeftX.
            if (isOddView) {
                float titleX = textLeftX + labelWidth / 2;
                textPaint.setTextSize(textSize);
                canvas.drawText("時: ",
                        titleX,
                        (rectMiddleY + temp + timeHeight),
                        textTitlePaint);
                textPaint.setColor(0xFFF18427);
                canvas.drawText(queryPriceLineTime,
                        valueX,
                        (rectMiddleY + temp + timeHeight),
                        textPaint);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.WHITE);

                // There are four odd-lot layouts chosen by isShowOddViewMainDeal and isShowSpread:
                // plain, with the round-lot price, with the spread, and with both. Each row sits
                // at rectMiddleY + timeHeight * n + temp * n for row n.
                if(!isShowOddViewMainDeal && !isShowSpread){
                    canvas.drawText("價: ",
                            titleX,
                            (rectMiddleY + timeHeight * 2 + temp * 2),
                            textTitlePaint);

                    if(isSubLine) {
                        textPaint.setColor(Color.WHITE);
                    }else {
                        // Price colour compares the double close with centerPrice as a float: red
                        // above, green below, yellow equal.
                        if(closePrice>centerPrice.floatValue() ){
                            textPaint.setColor(Color.RED);
                        }else if(closePrice<centerPrice.floatValue()){
                            textPaint.setColor(Color.GREEN);
                        }else{
                            textPaint.setColor(Color.YELLOW);
                        }
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(queryPriceLinePrice,
                            valueX,
                            (rectMiddleY + timeHeight * 2 + temp * 2),
                            textPaint);

                    textPaint.setTextSize(textSize);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    // A sub line has no change value, so it shows a yellow dot and "--".
                    if(isSubLine) {
                        paint.setColor(Color.YELLOW);
                        canvas.drawCircle(textLeftX + temp + labelWidth / 2,
                                rectMiddleY + timeHeight * 2 + temp * 3 + temp,
                                temp,
                                paint);

                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("--",
                                valueX,
                                (rectMiddleY + timeHeight * 3 + temp * 3),
                                textPaint);
                    }else {

                        paint.setColor(dealPriceColor);
                        if(trendStatus == 1) {
                            GraphUtility.drawTriangle(textLeftX + temp + labelWidth / 2,
                                    (rectMiddleY + timeHeight * 2 + temp * 3 + temp),
                                    temp, 1, paint, canvas);
                        }else if(trendStatus == 2){
                            GraphUtility.drawTriangle(textLeftX + temp + labelWidth / 2,
                                    (rectMiddleY + timeHeight * 2 + temp * 3 + temp),
                                    temp, 2, paint, canvas);
                        }else{
                            canvas.drawCircle(textLeftX + temp + labelWidth / 2,
                                    rectMiddleY + timeHeight * 2 + temp * 3 + temp,
                                    temp,
                                    paint);
                        }

                        textPaint.setColor(dealPriceColor);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(tempDealData,
                                valueX,
                                (rectMiddleY + timeHeight * 3 + temp * 3),
                                textPaint);
                    }

                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(textSize);
                    textPaint.setColor(Color.WHITE);
                    canvas.drawText("量(股): ",
                            titleX,
                            (rectMiddleY + timeHeight * 4 + temp * 4),
                            textTitlePaint);
                    textPaint.setColor(Color.YELLOW);

                    canvas.drawText(queryPriceLineVolume,
                            valueX,
                            (rectMiddleY + timeHeight * 4 + temp * 4),
                            textPaint);
                    // The separator and footer sit in the space reserved by the 7/4 row in
                    // totalHeight.
                    textPaint.setColor(0xFF636363);
                    canvas.drawLine(priceLineBox.bottomLeftX,
                            rectMiddleY + timeHeight * 4 + temp * 5,
                            priceLineBox.bottomRightX,
                            rectMiddleY + timeHeight * 4 + temp * 5,
                            textPaint);

                    textPaint.setTextSize(textSize - 2);
                    canvas.drawText("關閉",
                            closeTextX,
                            (rectMiddleY + timeHeight * 4 + timeHeight * 7 / 4 + (temp * 17 / 4)),
                            textPaint);

                }else if(isShowOddViewMainDeal && !isShowSpread){
                    canvas.drawText("零: ",
                            titleX,
                            (rectMiddleY + timeHeight * 2 + temp * 2),
                            textTitlePaint);
                    if(isSubLine) {
                        textPaint.setColor(Color.WHITE);
                    }else {
                        if(closePrice>centerPrice.floatValue() ){
                            textPaint.setColor(Color.RED);
                        }else if(closePrice<centerPrice.floatValue()){
                            textPaint.setColor(Color.GREEN);
                        }else{
                            textPaint.setColor(Color.YELLOW);
                        }
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(queryPriceLinePrice,
                            valueX,
                            (rectMiddleY + timeHeight * 2 + temp * 2),
                            textPaint);

                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(textSize);
                    textPaint.setColor(Color.WHITE);
                    canvas.drawText("零(量): ",
                            titleX,
                            (rectMiddleY + timeHeight * 3 + temp * 3),
                            textTitlePaint);
                    textPaint.setColor(Color.YELLOW);

                    canvas.drawText(queryPriceLineVolume,
                            valueX,
                            (rectMiddleY + timeHeight * 3 + temp * 3),
                            textPaint);

                    canvas.drawText("整: ",
                            titleX,
                            (rectMiddleY + timeHeight * 4 + temp * 4),
                            textTitlePaint);

                    // This finds the round-lot entry at the same minute. It relies on ncData2.idx
                    // being ascending, because the scan stops at the first larger time. When the
                    // minute is not found, the value shows "--".
                    int tempMainIdx = -1;
                    if (isSubLineEmpty) {
                        textPaint.setColor(Color.WHITE);
                    } else {
                        // time is -1 only for an empty sub line, and that case skips the search.
                        if (time >= 0) {
                            for (int i = 0; i < ncData2.idx.size(); i++) {
                                if (ncData2.idx.get(i) == time) {
                                    tempMainIdx = i;
                                    break;
                                } else if (ncData2.idx.get(i) > time) {
                                    textPaint.setColor(Color.WHITE);
                                    break;
                                }
                            }
                        }
                        if (tempMainIdx >= 0) {
                            double tempPrice = ncData2.close.get(tempMainIdx);
                            if (tempPrice > centerPrice.floatValue()) {
                                textPaint.setColor(Color.RED);
                            } else if (tempPrice < centerPrice.floatValue()) {
                                textPaint.setColor(Color.GREEN);
                            } else {
                                textPaint.setColor(Color.YELLOW);
                            }

                        }
                    }
                    textPaint.setTextSize(textSize);
                    if (!isSubLineEmpty && mQueryPriceLineSubIndex != -1 && mQueryPriceLineIndex < ncData2.closeText.size() && tempMainIdx>=0) {
                        canvas.drawText(FinanceFormat.formatPrice(stk.marketType, ncData2.closeText.get(tempMainIdx)),
                                valueX,
                                (rectMiddleY + timeHeight * 4 + temp * 4),
                                textPaint);
                    } else {
                        canvas.drawText("--",
                                valueX,
                                (rectMiddleY + timeHeight * 4 + temp * 4),
                                textPaint);

                    }
                    textPaint.setColor(0xFF636363);
                    canvas.drawLine(priceLineBox.bottomLeftX,
                            rectMiddleY + timeHeight * 4 + temp * 5,
                            priceLineBox.bottomRightX,
                            rectMiddleY + timeHeight * 4 + temp * 5,
                            textPaint);

                    textPaint.setTextSize(textSize - 2);
                    canvas.drawText("關閉",
                            closeTextX,
                            (rectMiddleY + timeHeight * 4 + timeHeight * 7 / 4 + (temp * 17 / 4)),
                            textPaint);
                }else if(!isShowOddViewMainDeal && isShowSpread){
                    canvas.drawText("零: ",
                            titleX,
                            (rectMiddleY + timeHeight * 2 + temp * 2),
                            textTitlePaint);
                    if(isSubLine) {
                        textPaint.setColor(Color.WHITE);
                    }else {
                        if(closePrice>centerPrice.floatValue() ){
                            textPaint.setColor(Color.RED);
                        }else if(closePrice<centerPrice.floatValue()){
                            textPaint.setColor(Color.GREEN);
                        }else{
                            textPaint.setColor(Color.YELLOW);
                        }
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(queryPriceLinePrice,
                            valueX,
                            (rectMiddleY + timeHeight * 2 + temp * 2),
                            textPaint);

                    canvas.drawText("價差: ",
                            titleX,
                            (rectMiddleY + timeHeight * 3 + temp * 3),
                            textTitlePaint);

                    double tempSpread = 0;
                    if(!isSubLine) {
                        if(ncData != null && ncData.spread != null){
                            tempSpread = ncData.spread.get(mQueryPriceLineIndex);
                            if(tempSpread > 0){
                                textPaint.setColor(Color.RED);
                            }else if(tempSpread < 0){
                                textPaint.setColor(Color.GREEN);
                            }else{
                                textPaint.setColor(Color.YELLOW);
                            }
                        }else{
                            textPaint.setColor(Color.WHITE);
                        }
                    }else{
                        textPaint.setColor(Color.WHITE);
                    }
                    textPaint.setTextSize(textSize);
                    if (mQueryPriceLineIndex < ncData.closeText.size() && !isSubLine && ncData != null || ncData.spreadText != null && mQueryPriceLineIndex >= 0) {
                        // A positive spread gets an explicit "+". A negative one already carries
                        // its own sign in spreadText.
                        canvas.drawText(tempSpread > 0 ? "+" + ncData.spreadText.get(mQueryPriceLineIndex) : ncData.spreadText.get(mQueryPriceLineIndex) ,
                                valueX,
                                (rectMiddleY + timeHeight * 3 + temp * 3),
                                textPaint);
                    }else{
                        canvas.drawText("--",
                                valueX,
                                (rectMiddleY + timeHeight * 3 + temp * 3),
                                textPaint);
                    }
                    textPaint.setTextAlign(Paint.Align.LEFT);

                    // The footer position follows whether totalHeight reserved a volume row.
                    if(ncData.isNeedDrawVolume && true == isShowPrice()) {
                        textPaint.setColor(0xFF636363);
                        canvas.drawLine(priceLineBox.bottomLeftX,
                                rectMiddleY + timeHeight * 4 + temp * 5,
                                priceLineBox.bottomRightX,
                                rectMiddleY + timeHeight * 4 + temp * 5,
                                textPaint);
                        textPaint.setTextSize(textSize - 2);
                        canvas.drawText("關閉",
                                closeTextX,
                                (rectMiddleY + timeHeight * 4 + timeHeight * 7 / 4 + (temp * 17 / 4)),
                                textPaint);
                    }else{
                        // Without volume, the separator moves up, since the box is one row and one
                        // gap shorter.
                        textPaint.setColor(0xFF636363);
                        canvas.drawLine(priceLineBox.bottomLeftX,
                                rectMiddleY + timeHeight * 4 + temp * 2,
                                priceLineBox.bottomRightX,
                                rectMiddleY + timeHeight * 4 + temp * 2,
                                textPaint);

                        textPaint.setTextSize(textSize - 2);
                        canvas.drawText("關閉",
                                closeTextX,
                                (rectMiddleY + timeHeight * 4 + timeHeight + temp * 5/2),
                                textPaint);
                    }
                }else{
                    canvas.drawText("零: ",
                            titleX,
                            (rectMiddleY + timeHeight * 2 + temp * 2),
                            textTitlePaint);
                    if(isSubLine) {
                        textPaint.setColor(Color.WHITE);
                    }else {
                        if(closePrice>centerPrice.floatValue() ){
                            textPaint.setColor(Color.RED);
                        }else if(closePrice<centerPrice.floatValue()){
                            textPaint.setColor(Color.GREEN);
                        }else{
                            textPaint.setColor(Color.YELLOW);
                        }
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(queryPriceLinePrice,
                            valueX,
                            (rectMiddleY + timeHeight * 2 + temp * 2),
                            textPaint);

                    canvas.drawText("整: ",
                            titleX,
                            (rectMiddleY + timeHeight * 3 + temp * 3),
                            textTitlePaint);

                    int tempMainIdx = -1;
                    if (isSubLineEmpty) {
                        textPaint.setColor(Color.WHITE);
                    } else {
                        if (time >= 0) {
                            for (int i = 0; i < ncData2.idx.size(); i++) {
                                if (ncData2.idx.get(i) == time) {
                                    tempMainIdx = i;
                                    break;
                                } else if (ncData2.idx.get(i) > time) {
                                    textPaint.setColor(Color.WHITE);
                                    break;
                                }
                            }
                        }
                        if (tempMainIdx >= 0) {
                            double tempPrice = ncData2.close.get(tempMainIdx);
                            if (tempPrice > centerPrice.floatValue()) {
                                textPaint.setColor(Color.RED);
                            } else if (tempPrice < centerPrice.floatValue()) {
                                textPaint.setColor(Color.GREEN);
                            } else {
                                textPaint.setColor(Color.YELLOW);
                            }

                        }
                    }
                    textPaint.setTextSize(textSize);
                    if (!isSubLineEmpty && mQueryPriceLineSubIndex != -1 && mQueryPriceLineSubIndex < ncData2.closeText.size() && tempMainIdx>=0) {
                        canvas.drawText(FinanceFormat.formatPrice(stk.marketType, ncData2.closeText.get(tempMainIdx)),
                                valueX,
                                (rectMiddleY + timeHeight * 3 + temp * 3),
                                textPaint);
                    } else {
                        canvas.drawText("--",
                                valueX,
                                (rectMiddleY + timeHeight * 3 + temp * 3),
                                textPaint);
                    }

                    canvas.drawText("價差: ",
                            titleX,
                            (rectMiddleY + timeHeight * 4 + temp * 4),
                            textTitlePaint);

                    double tempSpread = 0;
                    if(isSubLine) {
                        textPaint.setColor(Color.WHITE);
                    }else {
                        // In this layout the spread is read without the null check used in the
                        // spread-only layout.
                        tempSpread = ncData.spread.get(mQueryPriceLineIndex);
                        if(tempSpread > 0){
                            textPaint.setColor(Color.RED);
                        }else if(tempSpread < 0){
                            textPaint.setColor(Color.GREEN);
                        }else{
                            textPaint.setColor(Color.YELLOW);
                        }
                    }
                    textPaint.setTextSize(textSize);
                    // A spread text of "0" is shown as "--" rather than as zero.
                    if (mQueryPriceLineIndex < ncData.spread.size() && !isSubLine && ncData != null && ncData.spreadText != null && mQueryPriceLineIndex >= 0 && !ncData.spreadText.get(mQueryPriceLineIndex).equals("0")) {
                        canvas.drawText(tempSpread > 0 ? "+" + ncData.spreadText.get(mQueryPriceLineIndex) : ncData.spreadText.get(mQueryPriceLineIndex),
                                valueX,
                                (rectMiddleY + timeHeight * 4 + temp * 4),
                                textPaint);
                    }else{
                        canvas.drawText("--",
                                valueX,
                                (rectMiddleY + timeHeight * 4 + temp * 4),
                                textPaint);
                    }
                    textPaint.setColor(0xFF636363);
                    canvas.drawLine(priceLineBox.bottomLeftX,
                            rectMiddleY + timeHeight * 4 + temp * 5,
                            priceLineBox.bottomRightX,
                            rectMiddleY + timeHeight * 4 + temp * 5,
                            textPaint);

                    textPaint.setTextSize(textSize - 2);
                    canvas.drawText("關閉",
                            closeTextX,
                            (rectMiddleY + timeHeight * 4 + timeHeight * 7 / 4 + (temp * 17 / 4)),
                            textPaint);
                }
            } else {//---------------------------------------------ODD VIEW END-----------------------------------------------------//
                // In the regular layout, titles are left-aligned at textLeftX and values start one
                // labelWidth to the right.
                textPaint.setTextSize(textSize);
                canvas.drawText("時: ",
                        textLeftX,
                        (rectMiddleY + temp + timeHeight),
                        textPaint);
                textPaint.setColor(0xFFF18427);
                canvas.drawText(queryPriceLineTime,
                        valueX,
                        (rectMiddleY + temp + timeHeight),
                        textPaint);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.WHITE);
                // In fraction mode, rows below time are stacked by their measured heights instead
                // of fixed timeHeight steps.
                if(isFraction) {
                    canvas.drawText("價: ",
                            textLeftX,
                            (rectMiddleY + timeHeight + priceHeight + temp * 2),
                            textPaint);
                }else {
                    canvas.drawText("價: ",
                            textLeftX,
                            (rectMiddleY + timeHeight * 2 + temp * 2),
                            textPaint);
                }

                if(isSubLine) {
                    textPaint.setColor(Color.WHITE);
                }else {
                    if(closePrice>centerPrice.floatValue() ){
                        textPaint.setColor(Color.RED);
                    }else if(closePrice<centerPrice.floatValue()){
                        textPaint.setColor(Color.GREEN);
                    }else{
                        textPaint.setColor(Color.YELLOW);
                    }
                }
                textPaint.setTextSize(textSize);
                if(isFraction) {
                    // drawFraction takes the row's top y, whereas canvas.drawText takes a
                    // baseline. That is why the y values differ from the "價: " label above.
                    DrawTextUtility.drawFraction(canvas, queryPriceLinePrice, stk, valueX, (rectMiddleY + timeHeight + temp * 2), maxWidth, priceHeight, textSize, textPaint, 3);
                }else{
                    canvas.drawText(queryPriceLinePrice,
                            valueX,
                            (rectMiddleY + timeHeight * 2 + temp * 2),
                            textPaint);
                }

                textPaint.setTextSize(textSize);

                if(isFraction){

                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(dealPriceColor);
                    if(trendStatus == 1) {
                        // The marker is centred on the middle of the change row.
                        GraphUtility.drawTriangle(textLeftX + temp,
                                (rectMiddleY + timeHeight + priceHeight + dealDataHeight / 2 + temp * 3),
                                temp, 1, paint, canvas);
                    }else if(trendStatus == 2){
                        GraphUtility.drawTriangle(textLeftX + temp,
                                (rectMiddleY + timeHeight + priceHeight + dealDataHeight / 2 + temp * 3),
                                temp, 2, paint, canvas);
                    }else{
                        canvas.drawCircle(textLeftX + temp,
                                (rectMiddleY + timeHeight + priceHeight + dealDataHeight / 2 + temp * 3),
                                temp,
                                paint);
                    }
                    textPaint.setColor(dealPriceColor);
                    textPaint.setTextAlign(Paint.Align.LEFT);

                    DrawTextUtility.drawFraction(canvas, tempDealData, stk,
                            valueX,
                            (rectMiddleY + timeHeight + priceHeight + temp * 3),
                            maxWidth,dealDataHeight,textSize, textPaint, 3);

                }else{
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    if(isSubLine) {
                        paint.setColor(Color.YELLOW);
                        canvas.drawCircle(textLeftX + temp,
                                rectMiddleY + timeHeight * 2 + temp * 3 + temp,
                                temp,
                                paint);

                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("--",
                                valueX,
                                (rectMiddleY + timeHeight * 3 + temp * 3),
                                textPaint);
                    }else {
                        paint.setColor(dealPriceColor);
                        if(trendStatus == 1) {
                            GraphUtility.drawTriangle(textLeftX + temp,
                                    (rectMiddleY + timeHeight * 2 + temp * 3 + temp),
                                    temp, 1, paint, canvas);
                        }else if(trendStatus == 2){
                            GraphUtility.drawTriangle(textLeftX + temp,
                                    (rectMiddleY + timeHeight * 2 + temp * 3 + temp),
                                    temp, 2, paint, canvas);
                        }else{
                            canvas.drawCircle(textLeftX + temp,
                                    rectMiddleY + timeHeight * 2 + temp * 3 + temp,
                                    temp,
                                    paint);
                        }
                        textPaint.setColor(dealPriceColor);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(tempDealData,
                                valueX,
                                (rectMiddleY + timeHeight * 3 + temp * 3),
                                textPaint);
                    }
                }

                textPaint.setTextAlign(Paint.Align.LEFT);

                if (ncData.isNeedDrawVolume && true == isShowPrice()) {
                    textPaint.setTextSize(textSize);
                    if(isFraction){
                        textPaint.setColor(Color.WHITE);
                        canvas.drawText("量: ",
                                textLeftX,
                                (rectMiddleY + timeHeight + priceHeight + dealDataHeight + timeHeight + temp * 4),
                                textPaint);
                        textPaint.setColor(Color.YELLOW);
                        canvas.drawText(queryPriceLineVolume,
                                valueX,
                                (rectMiddleY + timeHeight + priceHeight + dealDataHeight + timeHeight + temp * 4),
                                textPaint);
                        textPaint.setColor(0xFF636363);
                        canvas.drawLine(priceLineBox.bottomLeftX,
                                rectMiddleY + timeHeight + priceHeight + dealDataHeight + timeHeight + temp * 5,
                                priceLineBox.bottomRightX,
                                rectMiddleY + timeHeight + priceHeight + dealDataHeight + timeHeight + temp * 5,
                                textPaint);
                        textPaint.setTextSize(textSize-2);
                        // The fraction footer is centred between the border edges, shifted left by
                        // one glyph width.
                        canvas.drawText("關閉 ",
                                (borderRightX + borderLeftX) / 2 - hour,
                                rectMiddleY + timeHeight + priceHeight + dealDataHeight + (timeHeight * 7 / 4) + temp * 6,
                                textPaint);

                    }else {
                        textPaint.setColor(Color.WHITE);
                        canvas.drawText("量: ",
                                textLeftX,
                                (rectMiddleY + timeHeight * 4 + temp * 4),
                                textPaint);
                        textPaint.setColor(Color.YELLOW);
                        canvas.drawText(queryPriceLineVolume,
                                valueX,
                                (rectMiddleY + timeHeight * 4 + temp * 4),
                                textPaint);
                        textPaint.setColor(0xFF636363);
                        canvas.drawLine(priceLineBox.bottomLeftX,
                                rectMiddleY + timeHeight * 4 + temp * 5,
                                priceLineBox.bottomRightX,
                                rectMiddleY + timeHeight * 4 + temp * 5,
                                textPaint);

                        textPaint.setTextSize(textSize - 2);
                        canvas.drawText("關閉",
                                closeTextX,
                                (rectMiddleY + timeHeight * 4 + timeHeight * 7 / 4 + (temp * 17 / 4)),
                                textPaint);
                    }
                } else {
                    if(isFraction){

                        textPaint.setColor(0xFF636363);
                        canvas.drawLine(priceLineBox.bottomLeftX,
                                rectMiddleY + timeHeight + priceHeight + dealDataHeight + timeHeight + temp * 2,
                                priceLineBox.bottomRightX,
                                rectMiddleY + timeHeight + priceHeight + dealDataHeight + timeHeight + temp * 2,
                                textPaint);
                        textPaint.setTextSize(textSize-2);
                        canvas.drawText("關閉 ",
                                closeTextX,
                                rectMiddleY + timeHeight + priceHeight + dealDataHeight + timeHeight + temp * 5 / 2,
                                textPaint);

                    }else {
                        textPaint.setColor(0xFF636363);
                        canvas.drawLine(priceLineBox.bottomLeftX,
                                rectMiddleY + timeHeight * 4 + temp * 2,
                                priceLineBox.bottomRightX,
                                rectMiddleY + timeHeight * 4 + temp * 2,
                                textPaint);

                        textPaint.setTextSize(textSize - 2);
                        canvas.drawText("關閉",
                                closeTextX,
                                (rectMiddleY + timeHeight * 4 + timeHeight + (temp * 5 / 2)),
                                textPaint);
                    }
                }
            }
        }

        if (DEBUG){
            Log.i("DiagramNC", "--------------------EndDrawQueryPriceLine--------------------");
        }
    }
}
