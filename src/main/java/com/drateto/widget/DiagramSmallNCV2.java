/*
 * Draws a compact intraday price chart on an Android View: a filled frame, a horizontal line at
 * the center (reference) price, hour grid lines with labels along the bottom, and the close-price
 * line colored red above the center, green below it and yellow on it. setItem supplies the STKItem
 * and setSmallNCData supplies the series; the latter runs calculateValue, which derives a price
 * band symmetric around the center price, and then requests a redraw. onDraw calls drawFrameLine,
 * which fills vertexPrice and fakeTop/fakeBottom, then drawTimeLine, which sets pixel (pixels per
 * minute), then drawPriceVertex, which reads both, so that order must hold. Without index data, or
 * when the item reports an error, drawEmpty draws only the frame, the center line and a time axis.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmallNCData;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.object.FractionRect;

import java.math.BigDecimal;

/**
 * Every draw recomputes geometry from the current size, so fields such as vertexPrice, pixel and
 * fakeBottom are scratch state passed between the draw helpers.
 */
public class DiagramSmallNCV2 extends View {

    /**
     * Shared paints, reset at the start of onDraw; paint is reused for the frame, center line and
     * price path, textPaint for every time label.
     */
    private Paint paint, textPaint;
    private int width, height, distance;
    private STKItem stk;
    private final int frameColor = 0xE9A3AEB2;
    private final int timelineColor = 0xCC777E81;
    private final int bgColor = 0xFF040505;
    private final int GreenLine = 0xFF00F000;
    private final int RedLine = 0xFFF00000;
    private final int YellowLine = 0xFFF0F000;
    private final int CenterLine = 0xCC0C8BCF;
    private final String TAG = "DiagramSmallNCV2";

    private int textSize = 7;

    private boolean mIsDrawMinPrice ,mIsDrawMaxPrice;
    /**
     * Horizontal pixels per minute of trading time, written by drawTimeLine or drawEmpty and read
     * by drawPriceVertex to place each point, so it is only valid after a time axis has been drawn
     * in the same pass.
     */
    private float pixel;
    /**
     * Holds the last positive height of the price band seen by drawPriceVertex.
     */
    private float mDiffPixel;

    /**
     * Current series; calculateValue sets it to null when the center price cannot be parsed, which
     * makes onDraw fall back to drawEmpty.
     */
    private SmallNCData SmallNCData;
    private BigDecimal yClose , hi , low , open, centerPrice, maxPrice, minPrice;
    /**
     * dot is the 10% fraction used to widen a band whose high and low both equal the center price.
     */
    private BigDecimal zero = BigDecimal.valueOf(0), one = BigDecimal.valueOf(1) , two = BigDecimal.valueOf(2), dot = BigDecimal.valueOf(0.1) , hundred = BigDecimal.valueOf(100);
    private boolean mIsRealUpDown;
    /**
     * Reused for every text measurement; its width and height are read right after each
     * getTextBounds call.
     */
    private Rect bounds;
    private FractionRect fractionRect;
    private boolean isFraction;
    /**
     * Float copies of the BigDecimal prices, compared directly against float closes while drawing.
     */
    private float maxPriceF, minPriceF, centerPriceF;
    /**
     * One Path shared by the frame outline and the price line; each user resets it before
     * building.
     */
    private Path path;

    /**
     * Margin in pixels on every side of the frame; hour labels are baselined at height minus half
     * of it.
     */
    private float padding = 15f;

    /**
     * Size of the text "00", measured in calculateValue or drawEmpty; timeHeight reserves the
     * strip below the frame for hour labels, and timeWidth spaces single-session labels.
     */
    private int timeWidth , timeHeight;
    private int timeDistance;


    /**
     * Corners of the price band; drawFrameLine sets them so the band sits inside the frame, inset
     * by one fifteenth of the frame height at top and bottom.
     */
    class Vertex {
        public float topLeftX, topLeftY, topRightX, topRightY, bottomLeftX, bottomLeftY, bottomRightX, bottomRightY;
    }
    private Vertex vertexPrice; //縱軸的區間

    /**
     * Stroke width of the price line; the separator between the first two sessions of a "*" code
     * uses 1.5 times it.
     */
    private float textThickness = 2.0f;
    /**
     * Top and bottom edges of the filled frame; price Y values are clamped into this span and grid
     * lines run between them.
     */
    private float fakeTop, fakeBottom;
    private int scale;
    /**
     * Label color for the default axis in drawEmpty, read from the skin key Z06.
     */
    private int timeTextColor;

    public enum PriceType{
        PRICE_HIGH_LOW,
        PRICE_UP_DOWN
    }

    /**
     * When true, the drawing steps log their intermediate values.
     */
    public static boolean DEBUG;

    /**
     * Each constructor ends in init, so views built in code and from layout XML get the same
     * paints and defaults.
     */
    public DiagramSmallNCV2(Context context) {
        super(context);
        init();
    }

    public DiagramSmallNCV2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public DiagramSmallNCV2(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    /**
     * Allocates the paints, measurement rect, fraction rect, path and vertex once per view; onDraw
     * resets and reuses them.
     */
    private void init() {
        paint = new Paint();
        textPaint = new Paint();
        bounds = new Rect();
        fractionRect = new FractionRect();
        path = new Path();
        timeDistance = 5;

        vertexPrice = new Vertex();
        //預設值
        timeTextColor = SkinUtility.getColor(SkinKey.Z06);
        // Scaled through UICalculator.getRatioWidth from the base textSize; onDraw and
        // drawTimeLine apply the same size again after textPaint is reset.
        textPaint.setTextSize(UICalculator.getRatioWidth(getContext(), textSize));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw because the bound item can change between draws.
        isFraction = CommonUtility.isShowFraction(getContext() , stk);
        // Both paints are reset so color, style and alignment left by the previous frame do not
        // carry over; the text size is applied again right after.
        paint.reset();
        textPaint.reset();
        //畫底圖與背景線
        width = getWidth();
        height = getHeight();

        textPaint.setTextSize(UICalculator.getRatioWidth(getContext(), textSize));
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);

        // The stk.error check is reached only when the series has index data, so stk must already
        // be set by then; any of these conditions routes to the placeholder chart.
        if (SmallNCData == null || SmallNCData.idx == null || SmallNCData.idx.isEmpty() || stk.error != null) {
            //無資料時畫空白圖
            timeWidth = 10;
            drawEmpty(canvas);
            return;
        }

        //畫出背景底框線
        drawFrameLine(canvas);
        drawTimeLine(canvas);
        // Y midpoint of the price band, where the center price maps; this local is a screen
        // coordinate, unlike the BigDecimal field of the same name.
        float centerPrice = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;

        paint.setStrokeWidth(UICalculator.getRatioWidth(getContext(), 1));
        paint.setColor(CenterLine);
        canvas.drawLine(vertexPrice.topLeftX, centerPrice, vertexPrice.topRightX, centerPrice, paint);
        //畫出交易線

        drawPriceVertex(canvas);
    }


    private void drawEmpty(Canvas canvas) {
        // Measured before drawFrameLine because fakeBottom subtracts timeHeight to leave room for
        // the labels.
        textPaint.getTextBounds("00", 0, 2, bounds);
        timeWidth = bounds.width();
        timeHeight = bounds.height();
        //畫出背景底框線
        drawFrameLine(canvas);
        float centerY = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;

        //中線
        paint.reset();
        paint.setStrokeWidth(UICalculator.getRatioWidth(getContext(), 1));
        paint.setColor(CenterLine);
        canvas.drawLine(vertexPrice.topLeftX, centerY, vertexPrice.topRightX, centerY, paint);

        //時間線區間
        Paint p = new Paint();
        p.setColor(timelineColor);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2.0f);

        // Market type "10" gets hour labels only; other markets also get a vertical grid line at
        // each labelled hour.
        boolean isCodeTypeTW = stk != null && stk.marketType != null && stk.marketType.equals("10");

        // With no session ranges a fixed axis is drawn: 270 minutes starting at 09, labelled 09 to
        // 13. For a plot 540 px wide, pixel is 2, so 10 sits 120 px from the left and 13 at 480
        // px, leaving the last 60 px for the half hour after 13.
        if(SmallNCData == null || SmallNCData.rangeCount == 0) {
            textPaint.setColor(timeTextColor);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("09" , vertexPrice.bottomLeftX , fakeBottom+timeHeight+padding / 2, textPaint);
            pixel = (vertexPrice.bottomRightX - vertexPrice.bottomLeftX) / (30 * 9);

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(timeTextColor);

            int hour = 10;
            for(int i = 0 ; i < 4 ; i++) {
                // Each label sits (hour - 9) * 60 minutes from the left edge; the loop covers
                // hours 10 through 13.
                float drawX = vertexPrice.bottomLeftX + (hour - 9) * 60 * pixel;
                if(isCodeTypeTW)
                    canvas.drawText(String.format("%02d" , hour), drawX, fakeBottom+timeHeight+padding / 2, textPaint);
                else {
                    canvas.drawLine(drawX, fakeBottom, drawX, fakeTop, p);
                    canvas.drawText(String.format("%02d", hour), drawX, fakeBottom+timeHeight+padding / 2, textPaint);
                }
                hour++;
            }

        }else
            drawTimeLine(canvas);
    }

    /**
     * Computes the frame and price band from width, height, padding and timeHeight, fills the
     * frame with bgColor and outlines it; the later steps depend on the vertexPrice values set
     * here.
     */
    private void drawFrameLine(Canvas canvas) {
        fakeTop = padding;
        // Leaves padding plus one label height below the frame for the hour labels.
        fakeBottom = height - timeHeight - padding;

        vertexPrice.topLeftX = padding;
        // The band is inset by 1/15 of the frame height at each end. For height 200, timeHeight 10
        // and padding 15, fakeBottom is 175, the frame is 160 tall, and the band runs from about
        // 25.7 to 164.3, filling 13/15 of the frame.
        vertexPrice.topLeftY = padding + ((fakeBottom - padding) / 15f);
        vertexPrice.topRightX = width - padding;
        vertexPrice.topRightY = vertexPrice.topLeftY;
        vertexPrice.bottomLeftX = padding;
        vertexPrice.bottomLeftY = fakeBottom - ((fakeBottom - padding) / 15f);
        vertexPrice.bottomRightX = vertexPrice.topRightX;
        vertexPrice.bottomRightY = vertexPrice.bottomLeftY;

        //-畫背景色块
        paint.reset();
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(
                vertexPrice.bottomLeftX,
                fakeTop,
                vertexPrice.bottomRightX,
                fakeBottom,
                paint
        );

        //畫背景格線
        Paint p = new Paint();
        p.setColor(frameColor);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2.0f);

        //背景線框
        path.reset();
        path.moveTo(vertexPrice.topLeftX, fakeTop);
        path.lineTo(vertexPrice.topRightX, fakeTop);
        path.lineTo(vertexPrice.bottomRightX, fakeBottom);
        path.lineTo(vertexPrice.bottomLeftX, fakeBottom);
        path.close();
        canvas.drawPath(path, p);
    }



    /**
     * Traces the close series session by session. idx holds each point's minute offset counted in
     * clock time from the first session's start, including the breaks between sessions, while x
     * advances only by each session's own minutes, so breaks take no width. Within a session
     * consecutive points are joined, and the stroke is cut and recolored where it crosses or
     * touches the center line: red above, green below, yellow on it.
     */
    private void drawPriceVertex(Canvas canvas) {
        if(DEBUG) Log.i(TAG, "--------------------StartDrawPriceVertex--------------------");
        //中心价格的Y座標
        float centerPriceY = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
        //高度
        float h = vertexPrice.bottomLeftY - vertexPrice.topLeftY;
        //高度的一半
        float halfH = h / 2;
        //價格區間
        float price = maxPrice.subtract(minPrice).floatValue();


        int nowIdx = 0;
        int nowMinute = 0;
        // beforeMinute is the idx of the current session's start and nowMinute that of its end.
        int beforeMinute = 0;   //上一個range的結束minute

        float lastX=0;  //上一個分鐘的X
        float lastY=centerPriceY;  //上一個分鐘的Y

        float nextX;

        path.reset();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(textThickness);

        if(h > 0) {
            if(h != mDiffPixel) mDiffPixel = h;
        }

        //畫交易線
        float startX = vertexPrice.bottomLeftX;

        //最高價與中心點差距
        float highDiff = maxPrice.subtract(centerPrice).floatValue();

        //最低價與中心點差距
        float lowDiff = centerPrice.subtract(minPrice).floatValue();


        // Iterates over range; minute.get(i) must exist for every range entry.
        for(int i=0 ; i< SmallNCData.range.size(); i++) {

            // nowMinute extends the window by this session's length; on later sessions
            // beforeMinute already equals nowMinute from the break step below, so this assignment
            // keeps the same value.
            if(i != 0) beforeMinute = nowMinute;
            nowMinute += SmallNCData.minute.get(i);

            path.reset();

            boolean isStart =  true;
            while(true) {
                // Consumes points while their idx falls at or before the session end; nowIdx
                // carries over, so the next session resumes at the first unconsumed point.
                if(nowIdx >= SmallNCData.idx.size()) break;
                if (SmallNCData.idx.get(nowIdx) > nowMinute) break;
                int idx = SmallNCData.idx.get(nowIdx);
                float close = SmallNCData.close.get(nowIdx).floatValue();

                if (nowIdx > 0) {
                    // A point whose idx is below its predecessor's ends this session's loop;
                    // nowIdx is not advanced, so every later session stops at the same point too.
                    if (idx < SmallNCData.idx.get(nowIdx - 1)) break;
                }

                // Points that fall in the break before this session are skipped.
                if (SmallNCData.idx.get(nowIdx) < beforeMinute) {
                    nowIdx++;
                    continue;
                }

                //成交價的Y座標
                float closeY;
                // With a zero-width band there is no scale, so every branch places the close on
                // the center line, which also avoids dividing by highDiff or lowDiff.
                if(price == 0) {
                    if (close == centerPriceF) {
                        closeY = centerPriceY;
                    } else if (close > centerPriceF) {
                        closeY = centerPriceY;
                    } else {
                        closeY = centerPriceY;
                    }
                } else{
                    if(close == centerPriceF) {
                        closeY = centerPriceY;
                    } else if (close > centerPriceF) {
                        // Distance from the center is scaled so highDiff maps to halfH. Example:
                        // center 100, highDiff 3, halfH 69.3 and centerPriceY 95; a close of 101.5
                        // gives 95 - 1.5 / 3 * 69.3, about 60.3.
                        closeY = centerPriceY - ((close - (centerPriceF)) / (highDiff) * halfH);
                    } else {
                        closeY = centerPriceY + (((centerPriceF) - close) / (lowDiff) * halfH);
                    }
                }

                // Clamped to the frame rather than the band, so a close outside the band still
                // stays visible within the 1/15 margin.
                if(closeY < fakeTop) {
                    closeY = fakeTop;
                }else if(closeY > fakeBottom) {
                    closeY =fakeBottom;
                }

                // First point of a session: the path starts at that point when it is exactly at
                // the session start; otherwise it starts at the session's left edge at the
                // previous session's last level and joins to the point, with lastX kept at the
                // left edge.
                if(isStart){
                    lastX=startX + pixel * (SmallNCData.idx.get(nowIdx) - beforeMinute);
                    if(SmallNCData.idx.get(nowIdx) == beforeMinute) {
                        path.moveTo(lastX, closeY);
                    }else{
                        path.moveTo(startX, lastY);
                        path.lineTo(lastX, closeY);
                        lastX=startX;
                    }

                    // Initial color follows the close against the center price; an exact match
                    // falls back to the side the previous level sat on, and yellow only when that
                    // was on the center line too.
                    if(close > centerPriceF) {
                        paint.setColor(RedLine);
                    }else if(close < centerPriceF) {
                        paint.setColor(GreenLine);
                    }else if(lastY < centerPriceY) {
                        paint.setColor(RedLine);
                    }else if(lastY > centerPriceY) {
                        paint.setColor(GreenLine);
                    }else{
                        paint.setColor(YellowLine);
                    }
                    isStart=false;
                }


                // Last point of the session or of the whole series: the path is finished at this
                // point and drawn in the color of its side, and lastY keeps this level for the
                // start of the next session.
                if (nowIdx == SmallNCData.idx.size()-1 || SmallNCData.idx.get(nowIdx+1) > nowMinute)
                {
                    int nowX = (SmallNCData.idx.get(nowIdx) - beforeMinute);
                    nextX=startX + nowX * pixel;
                    path.lineTo(nextX, closeY);

                    // Smaller Y is higher on screen, so closeY above centerPriceY means a price
                    // above the center and gets red.
                    if(closeY < centerPriceY) {
                        paint.setColor(RedLine);
                    }else if(closeY > centerPriceY) {
                        paint.setColor(GreenLine);
                    }else if(lastY < centerPriceY) {
                        paint.setColor(RedLine);
                    }else if(lastY > centerPriceY) {
                        paint.setColor(GreenLine);
                    }else{
                        paint.setColor(YellowLine);
                    }
                    canvas.drawPath(path, paint);
                    path.lineTo(pixel/2+nextX,centerPriceY);
                    path.lineTo(nextX,centerPriceY);
                    path.lineTo(lastX,centerPriceY);
                    path.close();
                    paint.setStyle(Paint.Style.STROKE);
                    path.reset();
                    lastY=closeY;
                }else{
                    // A later point exists in this session, so the segment toward it decides
                    // whether the stroke must be split at the center line.
                    float nextClose = SmallNCData.close.get(nowIdx + 1).floatValue();

                    int nowX = (SmallNCData.idx.get(nowIdx) - beforeMinute);
                    nextX=startX + nowX * pixel;

                    if (close > centerPriceF) {
                        if (nextClose < centerPriceF) {
                            path.lineTo(nextX, closeY);

                            float crossClose;
                            if(price == 0) {
                                crossClose = centerPriceF;
                            }else{
                                // crossClose is the next point's Y, mapped the same way as closeY
                                // but without clamping.
                                lowDiff = centerPrice.subtract(minPrice).floatValue();
                                crossClose = (centerPriceY) + (((centerPriceF) - nextClose) / (lowDiff) * halfH);
                            }

                            // The segment to the next point crosses the center line, and its
                            // crossing x follows from similar triangles. Example: pixel 2 and
                            // points 2 minutes apart give OrgW 4; with the current point 20 px
                            // above and the next 60 px below the center, the offset is 4 * 20 / 80
                            // = 1 px.
                            float OrgW = pixel * (SmallNCData.idx.get(nowIdx + 1) - SmallNCData.idx.get(nowIdx));
                            float OrgH = Math.abs(closeY - centerPriceY);
                            float crossH = Math.abs(crossClose - centerPriceY);
                            nextX +=(OrgW * OrgH / (OrgH + crossH));

                            // The part up to the crossing is drawn in the current color, then a
                            // new path opens at the crossing and turns green; lastX moves to the
                            // crossing.
                            path.lineTo(nextX, centerPriceY);
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, paint);
                            path.lineTo(lastX, centerPriceY);
                            path.close();
                            paint.setStyle(Paint.Style.STROKE);
                            path.reset();
                            path.moveTo(nextX, centerPriceY);
                            lastX = nextX;
                            paint.setColor(GreenLine);

                        }else if(nextClose == centerPriceF){

                            // Next point sits exactly on the center: the stroke goes to this
                            // point, then down to the center at the next point's x, and is drawn
                            // red; yellow is preset for the flat run that may follow.
                            path.lineTo(nextX, closeY);

                            nextX+= (SmallNCData.idx.get(nowIdx + 1) - SmallNCData.idx.get(nowIdx)) * pixel;

                            path.lineTo(nextX, centerPriceY);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(RedLine);
                            canvas.drawPath(path, paint);
                            paint.setColor(YellowLine);

                        }else{
                            // Both points on the same side: the point is appended and the path
                            // stays pending, so one stroke covers the whole run above the center.
                            path.lineTo(nextX, closeY);
                            paint.setColor(RedLine);
                        }
                        lastY=closeY;
                    } else if (close < centerPriceF) {

                        // Mirror of the branch above for a close below the center: a crossing
                        // upward splits the stroke, with green before and red after.
                        if(nextClose > centerPriceF){

                            path.lineTo(nextX, closeY);

                            float crossClose;
                            if(price == 0) {
                                crossClose = centerPriceF;
                            }else{
                                highDiff =maxPrice.subtract(centerPrice).floatValue();
                                crossClose = (centerPriceY) - ((nextClose - (centerPriceF)) / (highDiff) * halfH);
                            }

                            float OrgW = pixel * (SmallNCData.idx.get(nowIdx + 1) - SmallNCData.idx.get(nowIdx));
                            float OrgH = Math.abs(closeY - centerPriceY);
                            float crossH = Math.abs(crossClose - centerPriceY);
                            nextX +=(OrgW * OrgH / (OrgH + crossH));

                            path.lineTo(nextX, centerPriceY);
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, paint);
                            path.lineTo(lastX, centerPriceY);
                            path.close();
                            paint.setStyle(Paint.Style.STROKE);
                            path.reset();
                            path.moveTo(nextX, centerPriceY);
                            lastX = nextX;
                            paint.setColor(RedLine);

                        }else if(nextClose == centerPriceF){

                            path.lineTo(nextX, closeY);

                            nextX+= (SmallNCData.idx.get(nowIdx + 1) - SmallNCData.idx.get(nowIdx)) *pixel;

                            path.lineTo(nextX, centerPriceY);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(GreenLine);
                            canvas.drawPath(path, paint);
                            paint.setColor(YellowLine);

                        }else{
                            path.lineTo(nextX, closeY);
                            paint.setColor(GreenLine);
                        }
                        lastY=closeY;
                    } else {


                        // Current point is on the center line. When the next close leaves it, the
                        // pending path is closed or, after a flat run on the center, drawn in the
                        // current color, and a new path starts on the center at this point's x,
                        // colored for the side the next close goes to.
                        if(nextClose>centerPriceF){

                            paint.setStyle(Paint.Style.STROKE);

                            if(lastY>centerPriceY){
                                path.lineTo(lastX, centerPriceY);
                                path.close();
                                lastX=nextX;
                            }else if(lastY<centerPriceY){
                                path.lineTo(lastX, centerPriceY);
                                path.close();
                                lastX=nextX;
                            }else{
                                canvas.drawPath(path, paint);
                            }

                            path.reset();
                            path.moveTo(nextX, centerPriceY);

                            paint.setColor(RedLine);

                        }else if(nextClose<centerPriceF){

                            paint.setStyle(Paint.Style.STROKE);

                            if(lastY>centerPriceY){
                                path.lineTo(lastX, centerPriceY);
                                path.close();
                                lastX=nextX;
                            }else if(lastY<centerPriceY){
                                path.lineTo(lastX, centerPriceY);
                                path.close();
                                lastX=nextX;
                            }else{
                                canvas.drawPath(path, paint);
                            }

                            path.reset();
                            path.moveTo(nextX, centerPriceY);

                            paint.setColor(GreenLine);

                        } else {
                            // Both this and the next close equal the center: after a run off the
                            // center a new flat segment to the next point is started; while
                            // already flat, the pending path is extended and kept yellow.
                            if(lastY > centerPriceY) {
                                path.lineTo(lastX,centerPriceY);
                                path.close();

                                path.reset();
                                path.moveTo(nextX,centerPriceY);
                                path.lineTo(nextX + (SmallNCData.idx.get(nowIdx + 1) - SmallNCData.idx.get(nowIdx)) * pixel,centerPriceY);
                                lastX=nextX;

                            }else if(lastY < centerPriceY){
                                path.lineTo(lastX,centerPriceY);
                                path.close();

                                path.reset();
                                path.moveTo(nextX,centerPriceY);
                                path.lineTo(nextX + (SmallNCData.idx.get(nowIdx + 1) - SmallNCData.idx.get(nowIdx)) * pixel,centerPriceY);
                                lastX=nextX;

                            }else {
                                nextX += (SmallNCData.idx.get(nowIdx + 1) - SmallNCData.idx.get(nowIdx)) * pixel;
                                path.lineTo(nextX, centerPriceY);

                                paint.setColor(YellowLine);
                            }
                            // lastY records that the level now sits on the center.
                            lastY=centerPriceY;
                        }
                    }
                }
                nowIdx++;
            }

            // Only sessions with a successor have a break to measure; range strings hold the start
            // as HHmm in characters 0–4 and the end as HHmm in 4–8.
            if(i >= SmallNCData.rangeCount - 1) {
                startX += (pixel * SmallNCData.minute.get(i));
            } else {
                startX += (pixel * SmallNCData.minute.get(i));
                int nowHour = Integer.parseInt(SmallNCData.range.get(i).substring(4, 6));
                int nowMin = Integer.parseInt(SmallNCData.range.get(i).substring(6,8));
                int afterHour = Integer.parseInt(SmallNCData.range.get(i+1).substring(0, 2));
                int afterMin = Integer.parseInt(SmallNCData.range.get(i+1).substring(2,4));

                if(DEBUG) {
                    Log.d(TAG, "NowHour:" + nowHour + " = NowMinute:" + nowMin);
                    Log.d(TAG, "AfterHour:" + afterHour + " = AfterMinute:" + afterMin);
                }

                // Break length in minutes between this session's end and the next one's start,
                // added to nowMinute so the idx window follows clock time. Example: "09001130"
                // then "13301500" with minute values 150 and 90 gives (13 - 11) * 60 + 30 - 30 =
                // 120, so the second session covers idx 270 to 360 and a point at idx 270 lands
                // exactly at the new startX.
                int diff = (afterHour - nowHour) * 60 + afterMin - nowMin;
                if(DEBUG) Log.d(TAG, "Range:" + diff);

                nowMinute += diff;
                // beforeMinute now marks the next session's start, so points in the break are
                // skipped by the check above.
                beforeMinute=nowMinute;

            }
        }

        if(DEBUG) Log.i(TAG, "--------------------EndDrawPriceVertex--------------------");
    }

    /**
     * 画时间线
     * @param canvas
     */
    private void drawTimeLine(Canvas canvas) {

        // Sets pixel from the plot width and totalMinute and draws a vertical grid line with a
        // label at hour marks along the bottom. Labels are skipped when they would overlap the
        // previous one, tracked by drawRecord, the x where the last label's reserved space ends.
        // range must hold at least one entry, since its first entry is parsed right away.
        float setX = vertexPrice.topLeftX;
        int currentHour = 0;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(UICalculator.getRatioWidth(getContext(), textSize));
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);

        //时间线区间
        Paint p = new Paint();
        p.setColor(timelineColor);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2.0f);

        int startHour, startMinute, endHour, endMinute , nowHour , nowMinute, distance=0 ;
        float endX = 0, totalMins = 0;

        // The first range's start hour and minute seed the single-session and fallback layouts.
        currentHour = Integer.parseInt(SmallNCData.range.get(0).substring(0, 2));
        int currentMinute = Integer.parseInt(SmallNCData.range.get(0).substring(2, 4));
        String endText = "";
        //單一區間 使用全區間計算
        if(SmallNCData.rangeCount == 1) {
            // One session: the whole plot width spans totalMinute, and lines fall on each full
            // hour.
            pixel = (vertexPrice.topRightX - vertexPrice.topLeftX) / SmallNCData.totalMinute;

            // drawRecord starts one timeWidth left of the plot so the first label is never
            // blocked.
            float drawRecord = vertexPrice.topLeftX - timeWidth;
            // A start off the full hour moves the first line to the next full hour. Example: start
            // 08:45, totalMinute 300 and width 600 give pixel 2, so the first line, labelled 09,
            // is at 30 px, then one every 120 px, with 13 at 510 px.
            if(currentMinute != 0) {
                currentHour++;
                if(currentHour == 24) currentHour = 0;
                setX += (60 - currentMinute) * pixel;
            }

            while(setX <= vertexPrice.bottomRightX){
                if(setX != vertexPrice.bottomLeftX)
                    canvas.drawLine(setX, fakeTop, setX, fakeBottom, p);

                if(DEBUG) Log.d(TAG, "DrawHour:" + currentHour + " = DrawX:" + setX);

                String drawString = String.format("%02d", currentHour);
                textPaint.getTextBounds(drawString, 0, drawString.length(), bounds);
                distance = bounds.width();
                int distanceHeight = bounds.height();

                // A label is drawn only when it starts at least one timeWidth past where the
                // previous label's space ended; drawRecord then reserves the label width plus half
                // again.
                if((setX - timeWidth) >= drawRecord) {
                    canvas.drawText(drawString, setX - distance / 2, height - padding / 2 , textPaint);
                    drawRecord = setX + distance + (distance / 2);
                }

                //代表畫線已完成 如此可跳出
                if(setX == vertexPrice.bottomRightX) break;

                currentHour++;
                if(currentHour == 24) currentHour = 0;
                //一个小时的间隔
                setX += (pixel * 60);
                // When float steps overshoot the right edge by less than one minute, the position
                // snaps to the edge so the closing hour line is still drawn.
                if(setX > vertexPrice.bottomRightX && Math.abs(setX - vertexPrice.bottomRightX) < pixel) setX = vertexPrice.bottomRightX;
            }
        }else {
            //其他一般交易时间 使用各区间交易时间计算
            //reset
            pixel = 0;
            // Several sessions: setX steps through each range in turn, continuing from where the
            // previous range ended.
            float drawRecord = vertexPrice.topLeftX;
            if (SmallNCData.rangeCount > 1) {
                // pixel again spans totalMinute, so sessions are laid side by side with no width
                // given to breaks.
                pixel = (vertexPrice.bottomRightX - vertexPrice.bottomLeftX) / SmallNCData.totalMinute;

                for (int i = 0; i < SmallNCData.range.size(); i++) {
                    String string = SmallNCData.range.get(i);
                    nowHour = Integer.parseInt(string.substring(0, 2));
                    nowMinute = Integer.parseInt(string.substring(2,4));
                    startHour = Integer.parseInt(string.substring(0, 2));
                    startMinute = Integer.parseInt(string.substring(2,4));
                    endHour = Integer.parseInt(string.substring(4, 6));
                    endMinute = Integer.parseInt(string.substring(6,8));

                    if(DEBUG) Log.d(TAG, "ThisRange:" + string);
                    if(DEBUG) Log.d(TAG, "Hour:" + nowHour + " = Minute:" + nowMinute);
                    if(DEBUG) Log.d(TAG, "StartHour:" + startHour + " = StartMinute:" + startMinute);
                    if(DEBUG) Log.d(TAG, "EndHour:" + endHour + " = EndMinute:" + endMinute);

                    // Codes beginning with "*" store hours past midnight as 24 or more; they are
                    // folded back into 0–23, and the axis uses HH:mm labels and grid lines every
                    // three hours instead of every hour.
                    if(stk.code.startsWith("*")){

                        if(startHour >= 24) startHour-=24;
                        if(endHour>=24) endHour-=24;
                        if(nowHour >= 24) nowHour-=24;

                        if(i == 0) {
                            //畫起始線
                            canvas.drawLine(setX, fakeTop, setX, fakeBottom, p);

                            StringBuilder sb=new StringBuilder();
                            String text1 = String.format("%02d", startHour);
                            String text2 = String.format("%02d", startMinute);
                            sb.append(text1).append(":").append(text2);

                            textPaint.getTextBounds(sb.toString(), 0, sb.toString().length(), bounds);
                            distance = bounds.width();

                            if(setX >= drawRecord) {
                                // A start label that would cross the left edge is drawn from setX
                                // instead of centered on it.
                                if((setX - distance / 2) < 0) {
                                    drawRecord = setX + distance;
                                    canvas.drawText(sb.toString(), setX, height - padding / 2, textPaint);
                                }else {
                                    drawRecord = setX + distance / 2;
                                    canvas.drawText(sb.toString(), setX - distance / 2, height - padding / 2, textPaint);
                                }

                            }
                            // DiagramNC.getTotalMins gets a flag telling whether the session
                            // passes midnight, i.e. its end hour is below its start hour; endX is
                            // where the session ends on the plot.
                            if(endHour<startHour){
                                totalMins= DiagramNC.getTotalMins(true,startHour,startMinute,endHour,endMinute);
                                endX=setX+totalMins*pixel;
                                text1 = String.format("%02d", endHour);
                                text2 = String.format("%02d", endMinute);
                                endText=text1+":"+text2;
                            }else{
                                totalMins= DiagramNC.getTotalMins(false,startHour,startMinute,endHour,endMinute);
                                endX=setX+totalMins*pixel;
                                text1 = String.format("%02d", endHour);
                                text2 = String.format("%02d", endMinute);
                                endText=text1+":"+text2;
                            }
                        } else {
                            endX = 0;
                        }

                        //第二個區間的起始
                        if(i == 1){
                            //畫一根加粗的線
                            Paint p1=new Paint();
                            // The boundary between the first and second sessions is a thicker
                            // frame-colored line, labelled with the first session's end and the
                            // second's start joined by a slash.
                            p1.setColor(frameColor);
                            p1.setStrokeWidth(textThickness*1.5f);
                            canvas.drawLine(setX, fakeTop, setX, fakeBottom, p1);

                            StringBuilder sb=new StringBuilder();
                            String text1 = String.format("%02d", startHour);
                            String text2 = String.format("%02d", startMinute);
                            sb.append(endText).append("/").append(text1).append(":").append(text2);

                            textPaint.getTextBounds(sb.toString(), 0, sb.toString().length(), bounds);
                            distance = bounds.width();

                            if(setX >= drawRecord) {
                                drawRecord = setX + distance / 2;
                                canvas.drawText(sb.toString(), setX - distance / 2, height - padding / 2, textPaint);
                            }
                            if(endHour<startHour){
                                totalMins= DiagramNC.getTotalMins(true,startHour,startMinute,endHour,endMinute);
                                endX=setX+(totalMins*pixel);

                            }else{
                                totalMins= DiagramNC.getTotalMins(false,startHour,startMinute,endHour,endMinute);
                                endX=setX+(totalMins*pixel);

                            }
                        }
                        //每3小時劃一根線
                        nowHour+=3;
                        // Steps in three-hour increments from the session start and draws a line
                        // at each step up to endX; the loop leaves setX at the first step past
                        // endX, or exactly at endX, with nowHour as that step's hour.
                        while(true){
                            setX += pixel*180;
                            if(setX>endX) break;
                            canvas.drawLine(setX, fakeTop, setX, fakeBottom, p);
                            if(setX>=endX) break;
                            nowHour+=3;
                            if(nowHour>=24) nowHour-=24;

                        }

                        //回退至結束時間的位置
                        totalMins=(nowHour*60+nowMinute)-(endHour*60+endMinute);
                        // setX is moved back from that step's clock time to the session's end
                        // time. Example: a session from 17:00 to 23:00 reaches 23:00 exactly at
                        // endX, so the difference is 0 and setX stays.
                        setX-=totalMins*pixel;

                        //結束時間畫刻度
                        if(i == 1) {
                            canvas.drawLine(setX, fakeTop, setX, fakeBottom, p);

                            StringBuilder sb=new StringBuilder();
                            String text1 = String.format("%02d", endHour);
                            String text2 = String.format("%02d", endMinute);
                            sb.append(text1).append(":").append(text2);

                            textPaint.getTextBounds(sb.toString(), 0, sb.toString().length(), bounds);
                            distance = bounds.width();


                            // A closing label that would run past the right edge is right-aligned
                            // to it.
                            if((setX+(float)distance)>vertexPrice.bottomRightX) {
                                canvas.drawText(sb.toString(),(vertexPrice.bottomRightX-(float)distance),  height - padding / 2, textPaint);
                            }else
                                canvas.drawText(sb.toString(), setX - distance / 2, height - padding / 2, textPaint);
                        }

                    }else {
                        // Sessions starting off the full hour: after the first session, the start
                        // hour is labelled at the session's left edge, then x moves on to the next
                        // full hour.
                        if (nowMinute != 0) {
                            if(i != 0) {
                                if(DEBUG) Log.d(TAG, "DrawHour:" + nowHour + " = DrawX:" + setX);

                                String smallTime = String.format("%02d", nowHour % 24);
                                textPaint.getTextBounds(smallTime, 0, smallTime.length(), bounds);
                                distance = bounds.width();
                                int distanceHeight = bounds.height();

                                if(setX >= drawRecord) {
                                    drawRecord = setX + distance;
                                    canvas.drawText(smallTime, setX - distance / 2, height - padding / 2, textPaint);
                                }
                            }
                            //不滿一個小時的時間 往前劃
                            setX += (pixel * (60 - nowMinute));
                            nowHour++;
                            if(nowHour == 24) nowHour = 0;
                        }
                        //將小時加入
                        while(nowHour <= endHour || (nowHour > endHour && nowHour / 12 > 0)) {
                            // Walks full hours up to the session's end hour. The second condition
                            // keeps going while nowHour is 12 or more and past endHour, so a
                            // session crossing midnight, such as 21 to 02, runs on to 23 before
                            // nowHour wraps to 0.
                            if(setX != vertexPrice.bottomLeftX)
                                canvas.drawLine(setX, fakeTop, setX, fakeBottom, p);

                            if(DEBUG) Log.d(TAG, "DrawHour:" + nowHour + " = DrawX:" + setX);

                            String showTime = String.format("%02d", nowHour % 24);
                            textPaint.getTextBounds(showTime, 0, showTime.length(), bounds);
                            distance = bounds.width();
                            int distanceHeight = bounds.height();

                            boolean isDraw = true;
                            // At the end of a session that is not the last and ends on the full
                            // hour, the label is left out, since that x is the next session's
                            // start.
                            if(i != SmallNCData.range.size()-1 && nowHour == endHour && endMinute == 0) {
                                isDraw = false;
                            }

                            if(setX >= drawRecord && isDraw) {
                                drawRecord = setX + distance;
                                // A label that would pass the right edge is placed to end at the
                                // edge, and setX itself is moved there.
                                if(drawRecord > vertexPrice.bottomRightX){
                                    //畫在最右端位置
                                    drawRecord = vertexPrice.bottomRightX;
                                    setX = vertexPrice.bottomRightX - (float)distance;
                                    canvas.drawText(showTime, setX, height - padding / 2 , textPaint);
                                }else {
                                    canvas.drawText(showTime, setX - distance / 2, height - padding / 2 , textPaint);
                                }
                            }

                            if(nowHour == endHour) break;

                            //一个小时的间隔
                            setX += (pixel * 60);
                            nowHour++;
                            // Wraps to 0 after 23 only for sessions that cross midnight.
                            if(nowHour == 24 && endHour < startHour) nowHour = 0;
                            if(DEBUG) Log.d(TAG, "NowHour:" + nowHour + " = EndHour:" + endHour);
                        }

                        // Sessions ending off the full hour: a line is drawn at the last full hour
                        // and x moves on by the leftover minutes to the session end, where the
                        // next range begins. Example: "09001130" then "13301500" with 270 minutes
                        // in total places 13 at 150 minutes, 14 at 180 and 15 at 240.
                        if(endMinute != 0){
                            canvas.drawLine(setX, fakeTop, setX, fakeBottom, p);

                            String endSmallTime = String.format("%02d", nowHour);
                            textPaint.getTextBounds(endSmallTime, 0, endSmallTime.length(), bounds);
                            distance = bounds.width();
                            int distanceHeight = bounds.height();

                            if(setX >= drawRecord) {
                                drawRecord = setX + distance;
                                canvas.drawText(endSmallTime, setX - distance / 2, height - padding / 2, textPaint);
                            }

                            setX += (pixel * endMinute);
                        }

                        if(DEBUG) Log.d(TAG, "DrawEndHour:" + nowHour + " = DrawEndX:" + setX);
                    }
                }
            } else {
                if(DEBUG) Log.d(TAG, "ThisRange:" + SmallNCData.range.get(0));
                // Fallback when rangeCount is neither 1 nor more than 1: the same hourly layout as
                // the single-session case, with labels checked directly against drawRecord.
                pixel = (vertexPrice.bottomRightX - vertexPrice.topLeftX) / SmallNCData.totalMinute;
                if(currentMinute != 0) {
                    setX += (60 - currentMinute) * pixel;
                    currentHour++;
                    if(currentHour == 24) currentHour = 0;
                }

                while(setX <= vertexPrice.bottomRightX){
                    if(setX != vertexPrice.bottomLeftX)
                        canvas.drawLine(setX, fakeTop, setX, fakeBottom, p);

                    String drawString = String.format("%02d", currentHour);
                    textPaint.getTextBounds(drawString, 0, drawString.length(), bounds);
                    distance = bounds.width();
                    int distanceHeight = bounds.height();

                    if(setX >= drawRecord) {
                        canvas.drawText(drawString, setX - distance / 2, height - padding / 2 , textPaint);
                        drawRecord = setX + distance + (distance / 2);
                    }

                    //代表畫線已完成 如此可跳出
                    if(setX == vertexPrice.bottomRightX) break;

                    currentHour++;
                    if(currentHour == 24) currentHour = 0;
                    //一个小时的间隔
                    setX += (pixel * 60);
                    if(setX > vertexPrice.bottomRightX && Math.abs(setX - vertexPrice.bottomRightX) < pixel) setX = vertexPrice.bottomRightX;
                }
            }

        }
        if(DEBUG) Log.d(TAG, "TotalMinute:" + SmallNCData.totalMinute);
        if(DEBUG) Log.d(TAG, "DrawPixel:" + pixel);

        if(DEBUG) Log.i(TAG, "--------------------EndDrawTimeLine--------------------");
    }

    /**
     * setItem
     * 将STKItem绑定进来
     *
     * @param stk
     */
    public void setItem(STKItem stk) {
        // Only stores the item and does not redraw; call it before setSmallNCData, since
        // calculateValue does nothing while no item is set and onDraw reads the item's error field
        // once data exists.
        this.stk = stk;
    }

    /**
     * set SmallNCData
     * 设置交易数据
     *
     * @param SmallNCData
     */
    public void setSmallNCData(SmallNCData SmallNCData) {
        // A null series is stored and returns without a redraw. Otherwise the price band is
        // computed and a redraw requested; an exception from calculateValue is printed and
        // swallowed, and then no redraw is requested.
        this.SmallNCData = SmallNCData;
        if(SmallNCData == null) {
            return;
        }
        try {
            calculateValue();
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 計算價格區間
     */
    private void calculateValue() {
        // Without an item the band fields keep their previous values.
        if (stk == null) {
            return;
        }

        mIsRealUpDown = false;

        // A "-" center price is rewritten to "0" in the passed SmallNCData itself before parsing.
        if (SmallNCData.centerPrice != null && SmallNCData.centerPrice.equals("-")) {
            SmallNCData.centerPrice = "0";
        }
        try {
            // An unparseable center price clears the series so onDraw shows the empty chart.
            yClose = new BigDecimal(SmallNCData.centerPrice);
        } catch (Exception e) {
            SmallNCData = null;
            return;
        }

        try {
            hi = new BigDecimal(SmallNCData.hi);
            low = new BigDecimal(SmallNCData.low);


        } catch (NumberFormatException | NullPointerException e) {
            // A missing or unparseable high or low drops both, selecting the fallback band.
            hi = null;
            low = null;
        }
        // Fallback band runs from 0 to twice the center price, equal distance on both sides.
        if (hi == null || low == null) {
            maxPrice = yClose.multiply(two);
            minPrice = zero;
        } else {

            // The band is made symmetric around the center using the larger of the two distances.
            // Example: center 100, high 103, low 98 give up 3 and down 2, so the band is 97 to
            // 103.
            maxPrice = hi.subtract(yClose);
            minPrice = yClose.subtract(low);

            if(maxPrice.compareTo(minPrice) > 0){
                minPrice = yClose.subtract(maxPrice);
                maxPrice = hi;
            }else if(maxPrice.compareTo(minPrice) < 0){
                maxPrice = yClose.add(minPrice);
                minPrice = low;
            }else{
                /**
                 * 最高價或最低價與昨收價差距為0時
                 * 強制設定與昨收價差10%
                 */
                if (maxPrice.compareTo(zero) == 0) {
                    // Equal distances of zero mean high and low both equal the center, so the band
                    // is widened by 10% of the center each way: 50 becomes 45 to 55. Equal nonzero
                    // distances keep high and low as they are.
                    maxPrice = hi.add(yClose.multiply(dot));
                } else {
                    maxPrice = hi;
                }

                if(minPrice.compareTo(zero) == 0){
                    minPrice = low.subtract(yClose.multiply(dot));
                }else{
                    minPrice = low;
                }
            }
        }

        // Float copies are taken here for the per-point comparisons in drawPriceVertex.
        centerPrice = yClose;
        centerPriceF = centerPrice.floatValue();
        maxPriceF = maxPrice.floatValue();
        minPriceF = minPrice.floatValue();

        if(DEBUG) {
            Log.i(TAG, "IsRealUpDown:" + mIsRealUpDown);
            Log.i(TAG, "MaxPrice:" + (maxPrice) + " = CenterPrice:" + centerPrice + " = MinPrice:" + minPrice);
        }

        // The "00" label size is measured so the next drawFrameLine can reserve timeHeight below
        // the frame.
        textPaint.getTextBounds("00", 0, 2, bounds);
        timeWidth = bounds.width();
        timeHeight = bounds.height();
    }
}
