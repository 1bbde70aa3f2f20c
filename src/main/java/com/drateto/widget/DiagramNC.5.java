package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DiagramNC extends View {

    private Paint paint;
    private Paint textPaint;

    private Vertex vertexPrice;

    private int distance;//標點間的距離
    private int distancePrice;
    private float rangeDistance;//標點漲跌顯示與文字的距離

    private BigDecimal maxPrice;//畫面上的最高價
    private BigDecimal minPrice;//畫面上的最低價
    private BigDecimal centerPrice;//畫面上的中間價

    private int priceWidth;//快顯字體Bounds的寬度
    private int priceHeight;//快顯字體Bounds的高度

    private int width;
    private int height;

    private Rect bounds;
    private boolean mIsRealUpDown;
    private boolean isShowPrice;
    private boolean isShowRange;
    private boolean isShowSpread;
    private boolean isOddView;
    private OddViewType oddViewType;
    private STKItem stk;

    private BigDecimal zero;
    private BigDecimal two;
    private BigDecimal hundred;
    private BigDecimal maxSpread, minSpread, maxSpreadShow, minSpreadShow;
    private FractionRect fractionRect;
    private boolean isFraction;
    private float textSize;
    private int mpadding;

    public enum OddViewType {ODD_FULL, ODD_SMALL}

    /**
     * Corner coordinates of the plot area that all labels and lines are positioned against.
     */
    class Vertex{
        public float topLeftX, topLeftY;
        public float topRightX, topRightY;
        public float bottomLeftX, bottomLeftY;
        public float bottomRightX, bottomRightY;
    }

    /**
     * Draws five evenly spaced price levels between vertexPrice top and bottom: max, midpoint
     * above centre, centre, midpoint below centre, and min. Prices sit left of the plot, and
     * percent change or spread labels sit right of it.
     */
    private void drawPriceLine(Canvas canvas) {

        // Clears any style or colour left from the previous draw, because the same Paint serves
        // for fills and lines.
        paint.reset();

        // Right alignment lets price labels end just left of the plot. The odd-view footer
        // switches to LEFT and back to RIGHT before leaving.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);

        if (mIsRealUpDown) {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);//最高價與字體為白色
            if (isShowPrice()){
                if(isFraction){
                    DrawTextUtility.calculateFractionSize(maxPrice.toPlainString(),stk,textSize,textPaint,fractionRect,null);
                    // For fraction prices the box is sized from fractionRect, which
                    // calculateFractionSize fills, rather than from the text bounds.
                    canvas.drawRect(vertexPrice.topLeftX - distancePrice -fractionRect.width, vertexPrice.topLeftY, vertexPrice.topLeftX - distancePrice, vertexPrice.topLeftY +fractionRect.height, paint);
                }else {
                    textPaint.getTextBounds(maxPrice.toPlainString(), 0, maxPrice.toPlainString().length(), bounds);
                    // The red background is the text bounds padded by 2 px on each side, with its
                    // right edge distancePrice left of the plot.
                    canvas.drawRect(vertexPrice.topLeftX - distancePrice - bounds.width() - 2, vertexPrice.topLeftY - 2, vertexPrice.topLeftX - distancePrice + 2, vertexPrice.topLeftY + bounds.height() + 2, paint);
                }
            }
        } else {
            textPaint.setColor(Color.RED);//最高價與字體為紅色
        }
        textPaint.setTextSize(textSize);
        if(isShowPrice()){
            if(isFraction){
                DrawTextUtility.drawFraction(canvas, FinanceFormat.formatPrice(stk.marketType,maxPrice.toPlainString()), stk, vertexPrice.topLeftX - distancePrice - priceWidth, vertexPrice.topLeftY, priceWidth, priceHeight, textSize, textPaint, Gravity.RIGHT);
            }else{
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topLeftX - distancePrice - priceWidth, vertexPrice.topLeftY - 2, vertexPrice.topLeftX - distancePrice + 2, vertexPrice.topLeftY + priceHeight + 2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType,maxPrice.toPlainString()), Gravity.RIGHT);
            }
        }
        if (isShowRange) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.RED);
            // Percent change from centerPrice is truncated twice. For max 11, centre 10: 1/10
            // gives 0.1000, times 100 gives 10.0000, giving "+10.00%". A centerPrice of zero makes
            // divide throw ArithmeticException.
            String limitUp = "+"+maxPrice.subtract(centerPrice).divide(centerPrice,4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString() + "%";
            DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, vertexPrice.topRightY - 2, vertexPrice.topRightX + rangeDistance + distance, vertexPrice.topRightY + priceHeight + 2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType,limitUp), Gravity.RIGHT);
        }
        // Earlier steps may have left the text white, for the filled background. Intermediate
        // labels above centre must be red again.
        textPaint.setColor(Color.RED);//最高價與字體為紅色

        // Switches from the fill used for the max background to outline for the grid lines.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF343434);//深灰色

        int targetLine = 1;
        // With targetLine 1 this halves the max–centre distance at maxPrice's scale, rounding
        // down. For 11.00 and 10.00 the gap is 0.50, so the line reads 10.50. At scale 0, 11 and
        // 10 give a gap of 0, and the line repeats 11.
        BigDecimal gap = maxPrice.subtract(centerPrice).divide(BigDecimal.valueOf(targetLine+1),maxPrice.scale(), RoundingMode.DOWN);
        BigDecimal price = maxPrice;
        float y = vertexPrice.topLeftY;

        // Each half of the plot is cut into extraLine steps, so the single intermediate line lands
        // at a quarter of the height. Raising targetLine without raising extraLine would push
        // lines past the centre.
        float upAndDownLine = (vertexPrice.bottomLeftY - vertexPrice.topLeftY)/2;
        int extraLine = 2;
        float intervalLine = upAndDownLine/extraLine;
        //最高價與最中間價間的線
        for (int i = 0 ;i < targetLine; i ++){
            textPaint.setTextSize(textSize);
            price = price.subtract(gap);
            y+=intervalLine;
            if(isShowPrice()){
                if(isFraction){
                    DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType, price.toPlainString()), stk, vertexPrice.topLeftX - distancePrice - priceWidth, y - priceHeight/2, priceWidth, priceHeight, textSize, textPaint, Gravity.RIGHT);
                }else{
                    DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topLeftX - distancePrice - priceWidth, y - priceHeight/2, vertexPrice.topLeftX - distancePrice + 2, y+priceHeight/2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType,price.toPlainString()), Gravity.RIGHT);
                }
                // Grid lines are drawn only together with price labels, so hiding prices also
                // hides the lines.
                canvas.drawLine(vertexPrice.topLeftX, y, vertexPrice.topRightX, y, paint);
            }
            if (isShowRange){
                textPaint.setTextSize(textSize);
                String limitUp = "+"+price.subtract(centerPrice).divide(centerPrice,4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString() + "%";
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, y - priceHeight/2, distance + vertexPrice.topRightX + rangeDistance, y+priceHeight/2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType,limitUp), Gravity.RIGHT);
            }

        }
        //最高價與最中間價間的線~

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        paint.setColor(0xFF3F9AC1);
        // The centre line is drawn from the vertex midpoint, not from centerPrice, so it stays
        // centred whatever the price range.
        float centerY = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
        if (isShowPrice()){
            if(isFraction){
                DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType, centerPrice.toPlainString()), stk, vertexPrice.topLeftX - distancePrice - priceWidth , centerY - priceHeight/2, priceWidth,priceHeight,textSize,textPaint,Gravity.RIGHT);
            }else{
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topLeftX - distancePrice - priceWidth, centerY - priceHeight/2, vertexPrice.topLeftX - distancePrice + 2, centerY + priceHeight/2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType,centerPrice.toPlainString()), Gravity.RIGHT);
            }
            canvas.drawLine(vertexPrice.topLeftX, centerY, vertexPrice.topRightX, centerY, paint);
        }
        textPaint.setColor(0xFF00FF00);
        paint.setColor(0xFF343434);//深灰色

        // Same halving below the centre, at centerPrice's scale. This keeps the lower midpoint
        // symmetric with the upper one when both ends are equally far from centre.
        gap = centerPrice.subtract(minPrice).divide(BigDecimal.valueOf(targetLine+1),centerPrice.scale(), RoundingMode.DOWN);
        price= centerPrice;
        y = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
        //最中間價與最底價間的線
        for (int i = 0 ;i < targetLine; i ++){
            textPaint.setTextSize(textSize);
            price = price.subtract(gap);
            y+=intervalLine;
            if (isShowPrice()){
                if(isFraction){
                    DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType, price.toPlainString()), stk, vertexPrice.topLeftX - distancePrice - priceWidth , y - priceHeight/2, priceWidth,priceHeight,textSize,textPaint,Gravity.RIGHT);
                }else{
                    DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topLeftX - distancePrice - priceWidth, y - priceHeight/2, vertexPrice.topLeftX - distancePrice + 2, y + priceHeight/2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType,price.toPlainString()), Gravity.RIGHT);
                }
                canvas.drawLine(vertexPrice.topLeftX, y, vertexPrice.topRightX, y, paint);
            }
            if (isShowRange){
                textPaint.setTextSize(textSize);
                // The difference is taken as centre minus price so it stays positive, and the
                // minus sign is prepended by hand.
                String limitUp = "-"+centerPrice.subtract(price).divide(centerPrice,4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString() + "%";
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, y - priceHeight/2, distance + vertexPrice.topRightX + rangeDistance,y + priceHeight/2 , canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType,limitUp), Gravity.RIGHT);
            }

        }
        //最中間價與最底價間的線~

        //最底價
        if (mIsRealUpDown) {
            paint.setColor(0xFF008000);//深綠色
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            if (isShowPrice()){
                textPaint.getTextBounds(minPrice.toPlainString(), 0, minPrice.toPlainString().length(), bounds);
                // The green box is measured from minPrice's raw string, which is sized with the
                // textSize set at the top. It is anchored upward from bottomLeftY.
                canvas.drawRect(vertexPrice.bottomLeftX - distancePrice - bounds.width() - 2, vertexPrice.bottomLeftY - bounds.height() - 2, vertexPrice.bottomLeftX - distancePrice + 2, vertexPrice.bottomLeftY + 2, paint);
            }
        } else {
            textPaint.setColor(Color.GREEN);
        }


        textPaint.setTextSize(textSize);
        if (isShowPrice()){
            if(isFraction){
                DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString()), stk, vertexPrice.bottomLeftX - distancePrice - priceWidth, vertexPrice.bottomLeftY - priceHeight, priceWidth,priceHeight, textSize, textPaint, Gravity.RIGHT);
            }else{
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.bottomLeftX - distancePrice - priceWidth, vertexPrice.bottomLeftY - priceHeight, vertexPrice.bottomLeftX - distancePrice + 2, vertexPrice.bottomLeftY + 2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType,minPrice.toPlainString()), Gravity.RIGHT);
            }
        }
        if (isShowRange) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.GREEN);
            String limitdown = "-"+centerPrice.subtract(minPrice).divide(centerPrice,4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString() + "%";
            // The right edge here adds distancePrice where the other range labels add distance, so
            // this box can differ in width.
            DrawTextUtility.drawSimpleText(getContext(), vertexPrice.bottomRightX + distance, vertexPrice.bottomLeftY - priceHeight, vertexPrice.bottomRightX + distancePrice + rangeDistance, vertexPrice.bottomLeftY +2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType,limitdown), Gravity.RIGHT);
        }

        //價差區塊
        if (!isShowRange && isShowSpread){
            // BigDecimal.equals also compares scale, so a spread such as 0.00 does not match zero
            // unless the scales agree. It then falls to the five-label branch.
            if (maxSpread == null || minSpread == null || maxSpread.equals(zero) || minSpread.equals(zero)){
                //這邊只畫0
                textPaint.setColor(0xFFDADADA);
                // The right column is split into quarters, and labels are placed at 0 to 4
                // quarters. In this branch only the centre slot, two quarters down, is filled.
                float length = (vertexPrice.bottomRightY - vertexPrice.topRightY)/4;
                //0
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, vertexPrice.topRightY - 2 + length * 2, vertexPrice.topRightX + priceWidth + distancePrice, vertexPrice.topRightY + priceHeight + 2 + length * 2, canvas, textSize, textPaint, "0", Gravity.RIGHT);
            }else{
                textPaint.setColor(Color.RED);
                float length = (vertexPrice.bottomRightY - vertexPrice.topRightY)/4;
                //最大
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, vertexPrice.topRightY - 2, vertexPrice.topRightX + priceWidth + distancePrice, vertexPrice.topRightY + priceHeight + 2, canvas, textSize, textPaint, maxSpreadShow.toPlainString(), Gravity.RIGHT);
                //最大的一半
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, vertexPrice.topRightY - 2 + length, vertexPrice.topRightX + priceWidth + distancePrice, vertexPrice.topRightY + priceHeight + 2 + length, canvas, textSize, textPaint, maxSpreadShow.divide(two).setScale(2,BigDecimal.ROUND_DOWN).toPlainString(), Gravity.RIGHT);
                textPaint.setColor(0xFFDADADA);
                //0
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, vertexPrice.topRightY - 2 + length * 2, vertexPrice.topRightX + priceWidth + distancePrice, vertexPrice.topRightY + priceHeight + 2 + length * 2, canvas, textSize, textPaint, "0", Gravity.RIGHT);
                textPaint.setColor(0xFF00C800);
                //最小的一半
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, vertexPrice.topRightY - 2 + length * 3, vertexPrice.topRightX + priceWidth + distancePrice, vertexPrice.topRightY + priceHeight + 2 + length * 3, canvas, textSize, textPaint, minSpreadShow.divide(two).setScale(2,BigDecimal.ROUND_DOWN).toPlainString(), Gravity.RIGHT);
                //最小
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, vertexPrice.topRightY - 2 + length * 4, vertexPrice.topRightX + priceWidth + distancePrice, vertexPrice.topRightY + priceHeight + 2 + length * 4, canvas, textSize, textPaint, minSpreadShow.toPlainString(), Gravity.RIGHT);
            }
        }
        //價差區塊~

        if (isOddView && oddViewType == OddViewType.ODD_FULL){
            textPaint.setColor(0xFFA3AEB2);
            textPaint.setTextSize(UICalculator.getRatioWidth(getContext(), 9));
            textPaint.setTextAlign(Paint.Align.LEFT);
            // Footer captions are drawn on a baseline 2 × mpadding above the view bottom, at a
            // separate 9-unit ratio text size.
            canvas.drawText("成交價",distance,height - mpadding*2,textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            if(isShowSpread) {
                canvas.drawText("價 差", width - distance, height - mpadding * 2, textPaint);
            }
        }
    }

}
