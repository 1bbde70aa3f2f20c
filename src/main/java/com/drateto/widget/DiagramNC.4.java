package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Draws a price scale beside a chart area: max price on top, min at the bottom, a center price
 * line, and optional intermediate levels with their percentage change from the center price.
 */
public class DiagramNC extends View {

    private Vertex vertexPrice;

    private double maxPriceF;
    private double minPriceF;
    private double centerPriceF;

    private BigDecimal maxPrice;
    private BigDecimal minPrice;
    private BigDecimal centerPrice;

    private int priceWidth;
    private int priceHeight;
    private int distance;
    private int distancePrice;

    private Rect bounds;
    private float textSize;
    private FractionRect fractionRect;

    private Paint paint;
    private Paint textPaint;

    private float padding;
    private BigDecimal hundred;

    private boolean isShowPrice;
    private boolean isShowRange;
    private float rangeDistance;

    private int multiUpDownType;
    private int priceRangeCount;
    private boolean mIsRealUpDown;

    private boolean isFraction;
    private STKItem stk;

    class Vertex {
        public float topLeftX;
        public float topLeftY;
        public float bottomLeftX;
        public float bottomLeftY;

        public float topRightX;
        public float topRightY;
        public float bottomRightX;
        public float bottomRightY;
    }

    /**
     * Relies on vertexPrice, maxPrice, minPrice, centerPrice and stk being set before drawing;
     * maxPriceF must differ from minPriceF or centerPriceY becomes NaN or infinite.
     */
    private void drawMultiPriceLine(Canvas canvas){
        paint.reset();

        float upY = vertexPrice.topLeftY;
        float downY = vertexPrice.bottomLeftY;

        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);

        // Y position of the center price, scaled between the min and max price
        float centerPriceY = vertexPrice.bottomLeftY - (float)(((centerPriceF - minPriceF)/(maxPriceF-minPriceF)) * (vertexPrice.bottomLeftY - vertexPrice.topLeftY));

        // Real up/down mode draws a filled red box behind the max label and writes the text in
        // white; otherwise the label is plain red text.
        if(mIsRealUpDown){
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            if(isShowPrice()){
                if(isFraction){
                    // In fraction mode the box size comes from calculateFractionSize filling
                    // fractionRect, not from plain text bounds.
                    DrawTextUtility.calculateFractionSize(maxPrice.toPlainString(),stk,textSize,textPaint,fractionRect,null);
                    canvas.drawRect(vertexPrice.topLeftX - distancePrice-fractionRect.width,vertexPrice.topLeftY,vertexPrice.topLeftX - distancePrice,vertexPrice.topLeftY + fractionRect.height,paint);
                }else{
                    textPaint.getTextBounds(maxPrice.toPlainString(),0,maxPrice.toPlainString().length(),bounds);
                    canvas.drawRect(vertexPrice.topLeftX - distancePrice - bounds.width() - 2,vertexPrice.topLeftY - 2,vertexPrice.topLeftX - distancePrice + 2,vertexPrice.topLeftY +bounds.height() + 2,paint);
                }
            }
        }else{
            textPaint.setColor(Color.RED);
        }

        textPaint.setTextSize(textSize);
        if(isShowPrice()){
            if(isFraction){
                DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType,maxPrice.toPlainString()),stk,vertexPrice.topLeftX - distancePrice-priceWidth,vertexPrice.topLeftY,priceWidth,priceHeight,textSize,textPaint, 5);
                // upY is moved to the bottom of the max label so the center label check later
                // knows where free space begins.
                upY = vertexPrice.topLeftY + priceHeight;
            }else{
                DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topLeftX - distancePrice - priceWidth,vertexPrice.topLeftY - 2 ,vertexPrice.topLeftX - distancePrice + 2,vertexPrice.topLeftY +priceHeight + 2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,maxPrice.toPlainString()), 5);
                upY = vertexPrice.topLeftY + priceHeight + 2;
            }
        }

        textPaint.setColor(-949209);
        // Percent rise of max over center, truncated to 4 places before multiplying by 100 and set
        // to 2 places, so it always rounds toward zero. Example: max 110, center 100 gives
        // "+10.00%". A zero centerPrice throws ArithmeticException.
        String up = "+"+maxPrice.subtract(centerPrice).divide(centerPrice,4,BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString()+"%";

        // Without a range column, the percent is drawn smaller (two thirds size) just under the
        // max label, and upY moves below it too.
        if(!isShowRange){
            DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topLeftX-rangeDistance - distance,vertexPrice.topRightY + priceHeight + 2,vertexPrice.topLeftX,vertexPrice.topRightY + priceHeight*2 + 2,canvas,textSize*2/3,textPaint,FinanceFormat.formatPrice(stk.marketType,up), 5);
            upY = vertexPrice.topLeftY + priceHeight*2 + 2;
        }

        if(isShowRange){
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.RED);
            DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topRightX+distance,vertexPrice.topRightY-2,vertexPrice.topRightX+rangeDistance+distance,(vertexPrice.topRightY+priceHeight + 2),canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,up), 5);
        }

        textPaint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(-13355980);

        if(multiUpDownType == 1){
            // Splits max minus center into priceRangeCount+1 equal steps, truncated to maxPrice's
            // scale, so only the inner priceRangeCount levels are drawn and the last step lands on
            // the max row. Example: max 110, center 100, count 4 gives steps of 2 at 102, 104,
            // 106, 108.
            BigDecimal PriceDVAL = maxPrice.subtract(centerPrice).divide(BigDecimal.valueOf(priceRangeCount+1),maxPrice.scale(),RoundingMode.DOWN);
            // Pixel step mirrors the price step, so each level sits at its proportional height
            // between the center line and the top edge.
            float PriceYVal = (centerPriceY - vertexPrice.topLeftY)/(priceRangeCount+1);
            BigDecimal PriceVal = centerPrice;
            float PriceYPosition = centerPriceY;

            // Text size is reset each pass because drawing calls may change it on the shared
            // textPaint.
            for(int i=0;i < priceRangeCount;i++){
                textPaint.setTextSize(textSize);
                PriceVal = PriceVal.add(PriceDVAL);
                PriceYPosition = PriceYPosition - PriceYVal;
                if(isShowPrice()){
                    if(isFraction){
                        DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType,PriceVal.toPlainString()),stk,vertexPrice.topLeftX - distancePrice-priceWidth,PriceYPosition-priceHeight/2,priceWidth,priceHeight,textSize,textPaint, 5);
                    }else{
                        DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topLeftX - distancePrice - priceWidth,(float)PriceYPosition-priceHeight/2, vertexPrice.topLeftX - distancePrice + 2,(float)PriceYPosition+priceHeight/2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,PriceVal.toPlainString()), 5);
                    }
                    // Grid lines are drawn only together with the price labels.
                    canvas.drawLine(vertexPrice.topLeftX,PriceYPosition,vertexPrice.topRightX,PriceYPosition,paint);
                }
                if(isShowRange){
                    textPaint.setTextSize(textSize);
                    up = "+"+PriceVal.subtract(centerPrice).divide(centerPrice,4,BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString()+"%";
                    DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topRightX+distance,PriceYPosition-priceHeight/2,vertexPrice.topRightX+rangeDistance+distance,(PriceYPosition+priceHeight/2),canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,up), 5);
                }

            }
        }

        if(multiUpDownType == 2){
            textPaint.setColor(Color.GREEN);
            paint.setColor(-13355980);
            // Same split for the lower half, truncated to centerPrice's scale; levels walk down
            // from the center toward minPrice.
            BigDecimal PriceDVAL = centerPrice.subtract(minPrice).divide(BigDecimal.valueOf(priceRangeCount + 1),centerPrice.scale(),RoundingMode.DOWN);
            float PriceYVal = (vertexPrice.bottomLeftY - centerPriceY)/(priceRangeCount+1);
            BigDecimal PriceVal = centerPrice;
            float PriceYPosition = centerPriceY;

            for(int i=0;i < priceRangeCount;i++){
                textPaint.setTextSize(textSize);
                PriceVal = PriceVal.subtract(PriceDVAL);
                PriceYPosition = PriceYPosition + PriceYVal;

                if(isShowPrice()){
                    if(isFraction){
                        DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType,PriceVal.toPlainString()),stk,vertexPrice.topLeftX - distancePrice-priceWidth,PriceYPosition-priceHeight/2,priceWidth,priceHeight,textSize,textPaint, 5);
                    }else{
                        DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topLeftX - distancePrice - priceWidth,(float)PriceYPosition-priceHeight/2, vertexPrice.topLeftX - distancePrice + 2,(float)PriceYPosition+priceHeight/2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,PriceVal.toPlainString()), 5);
                    }
                    canvas.drawLine(vertexPrice.topLeftX,PriceYPosition,vertexPrice.topRightX,PriceYPosition,paint);
                }

                if(isShowRange){
                    textPaint.setTextSize(textSize);
                    String down = "-"+centerPrice.subtract(PriceVal).divide(centerPrice,4,BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString()+"%";
                    DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topRightX+distance,PriceYPosition-priceHeight/2,vertexPrice.topRightX+distance+rangeDistance,PriceYPosition+priceHeight/2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,down), 5);
                }
            }
        }

        // The min label box is sized from plain text bounds even in fraction mode.
        if(mIsRealUpDown){
            paint.setColor(-16744448);
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            if(isShowPrice()){
                textPaint.getTextBounds(minPrice.toPlainString(),0,minPrice.toPlainString().length(),bounds);
                canvas.drawRect(vertexPrice.bottomLeftX - distancePrice - bounds.width() - 2,vertexPrice.bottomLeftY - bounds.height() - 2,vertexPrice.bottomLeftX - distancePrice + 2,vertexPrice.bottomLeftY + 2,paint);
            }
        }else{
            textPaint.setColor(Color.GREEN);
        }

        textPaint.setTextSize(textSize);
        if(isShowPrice()){
            if(isFraction){
                DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType,minPrice.toPlainString()),stk,vertexPrice.bottomLeftX - distancePrice-priceWidth,vertexPrice.bottomLeftY - priceHeight,priceWidth,priceHeight,textSize,textPaint, 5);
                // downY marks the top of the min label for the center label check.
                downY = vertexPrice.bottomLeftY - priceHeight;
            }else{
                DrawTextUtility.drawSimpleText(getContext(),vertexPrice.bottomLeftX - distancePrice - priceWidth,vertexPrice.bottomLeftY - priceHeight ,vertexPrice.bottomLeftX - distancePrice + 2,vertexPrice.bottomLeftY + 2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,minPrice.toPlainString()), 5);
                downY = vertexPrice.bottomLeftY - priceHeight;
            }
        }

        textPaint.setColor(-949209);
        // Percent drop of min below center, truncated the same way; the sign is prefixed as text,
        // so the value itself is non-negative when min does not exceed center.
        String down = "-"+centerPrice.subtract(minPrice).divide(centerPrice,4,BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString()+"%";
        if(!isShowRange){
            DrawTextUtility.drawSimpleText(getContext(),vertexPrice.bottomLeftX-distancePrice - rangeDistance,vertexPrice.bottomLeftY - priceHeight*2,vertexPrice.bottomLeftX-distancePrice,vertexPrice.bottomLeftY- priceHeight - 2,canvas,textSize*2/3,textPaint,FinanceFormat.formatPrice(stk.marketType, down), 5);
            // The smaller percent label sits above the min label, so downY moves up another label
            // height.
            downY = vertexPrice.bottomLeftY - priceHeight*2;
        }
        if(isShowRange){
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.GREEN);
            down = "-"+centerPrice.subtract(minPrice).divide(centerPrice,4,BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString()+"%";
            DrawTextUtility.drawSimpleText(getContext(),vertexPrice.bottomRightX+distance,vertexPrice.bottomLeftY - priceHeight,vertexPrice.bottomRightX+distancePrice + rangeDistance,vertexPrice.bottomLeftY + 2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,down), 5);
        }

        // Center price is drawn in white so it stands apart from the red upper and green lower
        // labels.
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        paint.setColor(-12608831);
        if(isShowPrice()){
            canvas.drawLine(vertexPrice.topLeftX,centerPriceY,vertexPrice.topRightX,centerPriceY,paint);

            // keep the center price label clear of the max/min labels
            if(multiUpDownType == 1){
                // upY and downY track where the max and min labels end, so this block must run
                // after both are drawn; moving it earlier compares against the unadjusted chart
                // edges.
                if(centerPriceY + priceHeight/2>downY){
                    // Only the side the intermediate levels do not fill is checked: with type 1
                    // the center line can sit near the bottom, so it is pushed up above the min
                    // label by half a label plus padding.
                    centerPriceY = downY - priceHeight/2 - padding;
                }
            }else if(multiUpDownType == 2){
                // With type 2 the center can sit near the top, so the label is pushed below the
                // max label instead. The line itself was already drawn at the true centerPriceY.
                if(centerPriceY - priceHeight/2<upY){
                    centerPriceY = upY + priceHeight/2+padding;
                }
            }

            if(isFraction){
                DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType,centerPrice.toPlainString()),stk,vertexPrice.topLeftX - distancePrice-priceWidth,centerPriceY - priceHeight/2,priceWidth,priceHeight,textSize,textPaint, 5);
            }else{
                DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topLeftX - distancePrice - priceWidth,centerPriceY - priceHeight/2, vertexPrice.topLeftX - distancePrice + 2,centerPriceY+priceHeight/2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,centerPrice.toPlainString()), 5);
            }
        }
    }
}
