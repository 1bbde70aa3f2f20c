package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;

/**
 * 主要負責繪製方塊
 */
public class DiagramNC extends View {
    public static boolean DEBUG;
    private STKItem stk;
    private BigDecimal yClose;

    private boolean isShowPrice;
    private boolean isShowRange;
    // 是否為零股
    private boolean isOddView;
    // 是否為實漲跌
    private boolean mIsRealUpDown;

    private boolean isFraction;

    private float padding;
    private float pixel;

    private NCData ncData;
    private NCData ncData2;
    private VolumeType volumeType;
    private OddViewType oddViewType;

    private float fakeTop;
    private float fakeBottom;

    // 價格區與成交量區的四個頂點
    private Vertex vertexPrice;
    private Vertex vertexVolume;

    private Paint paint;
    private Paint textPaint;
    private Path path;
    private FractionRect fractionRect;
    /**
     * <code>int</code> variable for initial height param.
     */
    private int height;
    /**
     * <code>int</code> variable for initial width param.
     */
    private int width;

    /**
     * <code>int</code> variable for price width param.
     */
    private int priceWidth;
    private int priceHeight;

    /**
     * <code>int</code> variable for time width param.
     */
    private int timeWidth;
    private int timeHeight;

    private Rect bounds;

    private float textSize;
    private int distance;
    private int timeDistance;
    private int distancePrice;
    private float rangeDistance;

    // 時間文字顏色
    private int timeTextColor;

    private int mpadding;

    /**
     * 繪製空方塊
     *
     * @param canvas the canvas parameter which need to be passed.
     */
    private void drawEmpty(Canvas canvas) {
        // With no item, close or market type, the price width is measured from "00" so the frame
        // still leaves a left margin when nothing is drawn there.
        if (stk == null || stk.yClose == null || stk.marketType == null) {
            textPaint.setTextSize(this.textSize);
            textPaint.getTextBounds("00", 0, 2, bounds);
            priceWidth = bounds.width();
            priceHeight = bounds.height();
        } else {
            if (!isShowPrice()) {
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds("0", 0, 1, bounds);
                priceWidth = bounds.width();
                priceHeight = bounds.height();
            } else if (isFraction) {
                DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, stk.yClose),
                        stk, textSize, textPaint, fractionRect, null);

                priceWidth = fractionRect.width;
                priceHeight = fractionRect.height;
            } else {
                String priceText = FinanceFormat.formatPrice(stk.marketType, stk.yClose);
                textPaint.getTextBounds(priceText, 0, priceText.length(), bounds);

                priceWidth = bounds.width();
                priceHeight = bounds.height();
            }
        }

        // Time labels are two digits, so "00" gives their size. When time is hidden its height is
        // zero, so the frame takes that row's height back but keeps the right margin.
        textPaint.getTextBounds("00", 0, 2, bounds);
        if ((true == getIsShowTime())) {
            timeWidth = bounds.width();
            timeHeight = bounds.height();
        } else {
            timeWidth = bounds.width();
            timeHeight = 0;
        }

        // draw frame
        drawFrameLine(canvas);

        if ((true == isShowPrice())) {
            int markTotal = 1;

            // The close is only drawn when it is present and not a "0" or "--" placeholder. The
            // frame and lines are still drawn without it.
            if (null != stk
                    && stk.yClose != null
                    && stk.marketType != null
                    && !stk.yClose.equals("0")
                    && !stk.yClose.equals("--")) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.WHITE);
                // The close is centred on the middle axis, right aligned to the left edge of the
                // price box.
                float tempValue = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;

                if (isFraction) {
                    String yClose = FinanceFormat.formatPrice(
                            stk.marketType, stk.yClose);
                    DrawTextUtility.drawFraction(canvas, yClose, stk, vertexPrice.topLeftX - distancePrice - priceWidth, tempValue
                            - priceHeight / 2, priceWidth, priceHeight, textSize, textPaint, Gravity.RIGHT);
                } else {
                    String yClose = FinanceFormat.formatPrice(
                            stk.marketType, stk.yClose);
                    DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topLeftX
                            - distancePrice - priceWidth, tempValue
                            - priceHeight / 2, vertexPrice.topLeftX
                            - distancePrice + 2.0F, tempValue
                            + priceHeight / 2, canvas, textSize, textPaint, yClose, Gravity.RIGHT);
                }
            }

            if (volumeType == VolumeType.VOLUME_OUT && ncData != null
                    && ncData.isNeedDrawVolume
                    && (true == isShowPrice())) {
                drawVolumeHorizontalLine(canvas);
            }

            // The distance from the top to the middle axis is cut into markTotal plus one parts.
            // With markTotal 1 this puts one line halfway between the top and the middle axis, and
            // one halfway between the middle axis and the bottom.
            float spaceLength = ((vertexPrice.bottomLeftY - vertexPrice.topLeftY) / 2)
                    / (markTotal + 1);
            float timeSpace = vertexPrice.topLeftY;
            for (int i = 0; i < markTotal; i++) {
                timeSpace += spaceLength;
                // 繪製高點到昨收間的分隔線
                canvas.drawLine(vertexPrice.topLeftX, timeSpace,
                        vertexPrice.topRightX, timeSpace, paint);
            }

            // The middle axis gets its own color. The lines below it are drawn with the frame
            // color again.
            paint.setColor(-12608831);
            float tempValue = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
            // 繪製軸線
            canvas.drawLine(vertexPrice.topLeftX, tempValue,
                    vertexPrice.topRightX, tempValue, paint);

            paint.setColor(-13355980);
            timeSpace = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
            for (int i = 0; i < markTotal; i++) {
                textPaint.setTextSize(textSize);
                timeSpace += spaceLength;
                // 繪製昨收到低點間的分隔線
                canvas.drawLine(vertexPrice.topLeftX, timeSpace,
                        vertexPrice.topRightX, timeSpace, paint);
            }
        } else {
            float tempValue = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
            textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            canvas.drawLine(vertexPrice.topLeftX, tempValue,
                    vertexPrice.topRightX, tempValue, paint);
        }

        // 繪製時間
        if ((true == getIsShowTime())) {
            // When the data has time ranges, drawTimeLine places the labels. Otherwise fixed
            // hourly marks are used.
            if ((null != ncData && 0 != ncData.rangeCount)) {
                drawTimeLine(canvas);
            } else {
                // draw time each hour
                textPaint.setColor(timeTextColor);
                textPaint.setTextAlign(Paint.Align.LEFT);
                // When a volume panel is shown, the time labels go under it and the hour lines run
                // from the bottom of the volume box up to the top of the price area.
                if (volumeType == VolumeType.VOLUME_OUT && ncData != null
                        && ncData.isNeedDrawVolume
                        && (true == isShowPrice())) {
                    canvas.drawText("09", vertexPrice.bottomLeftX, vertexVolume.bottomLeftY + timeHeight + mpadding,
                            textPaint);
                } else {
                    canvas.drawText("09", vertexPrice.bottomLeftX, fakeBottom + timeHeight + mpadding
                            , textPaint);
                }
                // With no range data the width is taken as 270 minutes from 09 onward, so one
                // minute spans this many pixels and hour marks fall every 60 minutes. Example: a
                // 540 pixel wide box puts 10 at 120 pixels from the left edge.
                pixel = (float) (vertexPrice.bottomRightX - vertexPrice.bottomLeftX)
                        / 270;
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(timeTextColor);
                int whichHour = 10;
                // Marks 10 to 13 are drawn. The 09 label is drawn on its own, left aligned at the
                // left edge, so it does not spill past the frame.
                for (int i = 0; i < 4; i++, whichHour++) {
                    int distance = (whichHour - 9) * 60;
                    float tempValue = vertexPrice.bottomLeftX + distance * pixel;
                    if (volumeType == VolumeType.VOLUME_OUT && ncData != null
                            && ncData.isNeedDrawVolume
                            && (true == isShowPrice())) {
                        canvas.drawLine(tempValue, vertexVolume.bottomLeftY, tempValue,
                                fakeTop, paint);

                        canvas.drawText(String.format("%02d", whichHour), tempValue,
                                vertexVolume.bottomLeftY + timeHeight + mpadding, textPaint);
                    } else {
                        canvas.drawLine(tempValue, fakeBottom, tempValue, fakeTop,
                                paint);

                        canvas.drawText(String.format("%02d", whichHour), tempValue, fakeBottom + timeHeight + mpadding
                                , textPaint);
                    }
                }
            }
        }
    }

    private void drawFrameLine(Canvas canvas) {
        // The paint is shared with the rest of the drawing, so it is reset here to drop any color
        // or style left from earlier use.
        paint.reset();
        paint.setColor(-13355980);
        paint.setStyle(Paint.Style.STROKE);

        if (DEBUG) {
            Log.i("DiagramNC", "VolumeType:" + volumeType + " = NeedDrawVolume:"
                    + (ncData != null && ncData.isNeedDrawVolume));
        }

        if ((volumeType == VolumeType.VOLUME_OUT
                && (null != ncData)
                && ncData.isNeedDrawVolume
                && isShowPrice())) {
            // 價格區佔三分之二, 成交量區佔三分之一
            float heightPrice = (height - distance - timeHeight - timeDistance - 2 * padding) * 2 / 3;
            float heightVolume = (height - distance - timeHeight - timeDistance - 2 * padding) / 3;

            if (DEBUG) {
                Log.i("DiagramNC", "HeightPrice:" + heightPrice + " = HeightVolume:"
                        + heightVolume);
            }
            fakeTop = padding;
            fakeBottom = padding + heightPrice;
            vertexPrice.topLeftX = padding + priceWidth + distancePrice; // 左側留出價格文字空間
            // Unless real up/down is shown, the price box is inset by a tenth of its height at top
            // and bottom, leaving bands above and below for the upper and lower edge lines.
            // Example: fakeTop 0 and fakeBottom 200 put the box from 20 to 180.
            vertexPrice.topLeftY = padding + (mIsRealUpDown ? 0 : (fakeBottom - fakeTop) / 10);

            // The right margin depends on the mode. With range shown it is the time width plus the
            // range indicator. In full odd lot view it matches the left margin. Otherwise it is
            // the time width.
            if (isShowRange) {
                int leftAdd = timeWidth;
                vertexPrice.topRightX = width - leftAdd - rangeDistance; // 右空出震幅指標
            } else if (isOddView
                    && oddViewType == OddViewType.ODD_FULL) {
                float rightRemain = vertexPrice.topLeftX;
                vertexPrice.topRightX = width - rightRemain; // 左右兩邊留白為一致
            } else {
                vertexPrice.topRightX = width - timeWidth;
            }

            vertexPrice.topRightY = padding + (mIsRealUpDown ? 0 : (fakeBottom - fakeTop) / 10);
            vertexPrice.bottomLeftX = padding + priceWidth + distancePrice; // 左側留出價格文字空間
            vertexPrice.bottomLeftY = fakeBottom - (mIsRealUpDown ? 0 : (fakeBottom - fakeTop) / 10);
            vertexPrice.bottomRightX = vertexPrice.topRightX;
            vertexPrice.bottomRightY = vertexPrice.bottomLeftY;
            if (DEBUG) {
                Log.i("DiagramNC", "HeightPrice:" + heightPrice + " = HeightVolume:"
                        + heightVolume);
                Log.i("DiagramNC", "PriceTopLeftX:" + vertexPrice.topLeftX
                        + " = PriceTopLeftY:" + vertexPrice.topLeftY);
                Log.i("DiagramNC", "PriceTopRightX:" + vertexPrice.topRightX
                        + " = PriceTopRightY:" + vertexPrice.topRightY);
                Log.i("DiagramNC", "PriceBottomLeftX:" + vertexPrice.bottomLeftX
                        + " = PriceBottomLeftY:" + vertexPrice.bottomLeftY);
                Log.i("DiagramNC", "PriceBottomRightX:" + vertexPrice.bottomRightX
                        + " = PriceBottomRightY:" + vertexPrice.bottomRightY);
            }

            // The background is filled from fakeTop to fakeBottom, not only over the inset box, so
            // the bands above and below the box are filled too. The outline is then drawn around
            // the full area.
            paint.setColor(-16513787);
            paint.setStyle(Paint.Style.FILL);
            // 填滿價格區背景
            canvas.drawRect(vertexPrice.bottomLeftX, fakeTop, vertexPrice.bottomRightX, fakeBottom, paint);
            paint.setColor(-13355980);
            paint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(vertexPrice.topLeftX, fakeTop);
            path.lineTo(vertexPrice.topRightX, fakeTop);
            path.lineTo(vertexPrice.bottomRightX, fakeBottom);
            path.lineTo(vertexPrice.bottomLeftX, fakeBottom);
            path.close();
            // 繪製價格區外框
            canvas.drawPath(path, paint);

            vertexVolume.topLeftX = vertexPrice.bottomLeftX;
            // The volume box starts one gap below the price box plus the same tenth inset, so it
            // lines up under the filled price background, which runs to fakeBottom.
            vertexVolume.topLeftY = vertexPrice.bottomLeftY + distance + (mIsRealUpDown ? 0 : (fakeBottom - fakeTop) / 10);
            vertexVolume.topRightX = vertexPrice.bottomRightX;
            vertexVolume.topRightY = vertexVolume.topLeftY;
            vertexVolume.bottomLeftX = vertexVolume.topLeftX;
            // The gap is added again here, so the volume box is taller than heightVolume by
            // distance.
            vertexVolume.bottomLeftY = vertexVolume.topLeftY + distance
                    + heightVolume;
            vertexVolume.bottomRightX = vertexVolume.topRightX;
            vertexVolume.bottomRightY = vertexVolume.bottomLeftY;
            paint.setColor(-16513787);
            paint.setStyle(Paint.Style.FILL);
            // 填滿成交量區背景
            canvas.drawRect(vertexVolume.bottomLeftX, vertexVolume.topLeftY,
                    vertexVolume.bottomRightX,
                    vertexVolume.bottomRightY, paint);
            paint.setColor(-13355980);
            paint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(vertexVolume.topLeftX, vertexVolume.topLeftY);
            path.lineTo(vertexVolume.topRightX, vertexVolume.topRightY);
            path.lineTo(vertexVolume.bottomRightX, vertexVolume.bottomRightY);
            path.lineTo(vertexVolume.bottomLeftX, vertexVolume.bottomLeftY);
            path.close();
            // 繪製成交量區外框
            canvas.drawPath(path, paint);

            if (DEBUG) {
                Log.i("DiagramNC", "VolumeTopLeftX:" + vertexVolume.topLeftX
                        + " = VolumeTopLeftY:" + vertexVolume.topLeftY);
                Log.i("DiagramNC", "VolumeTopRightX:" + vertexVolume.topRightX
                        + " = VolumeTopRightY:" + vertexVolume.topRightY);
                Log.i("DiagramNC", "VolumeBottomLeftX:" + vertexVolume.bottomLeftX
                        + " = VolumeBottomLeftY:" + vertexVolume.bottomLeftY);
                Log.i("DiagramNC", "VolumeBottomRightX:" + vertexVolume.bottomRightX
                        + " = VolumeBottomLeftY:" + vertexVolume.bottomRightY);
            }
        } else {
            fakeTop = padding;
            // With no volume panel, the price area takes the whole height except the time row and
            // padding. timeDistance and distance are not used here.
            fakeBottom = height - timeHeight - padding;
            vertexPrice.topLeftX = padding + priceWidth + distancePrice; // 左側留出價格文字空間
            vertexPrice.topLeftY = padding
                    + (mIsRealUpDown ? 0 : (fakeBottom - fakeTop) / 10);

            if (isShowRange) {
                int leftAdd = timeWidth;
                vertexPrice.topRightX = width - leftAdd - rangeDistance; // 右空出震幅指標
            } else if (isOddView
                    && oddViewType == OddViewType.ODD_FULL) {
                float rightRemain = vertexPrice.topLeftX;
                vertexPrice.topRightX = width - rightRemain; // 左右兩邊留白為一致
            } else {
                vertexPrice.topRightX = width - timeWidth;
            }

            vertexPrice.topRightY = vertexPrice.topLeftY;

            vertexPrice.bottomLeftX = padding + priceWidth + distancePrice; // 左側留出價格文字空間
            vertexPrice.bottomLeftY = fakeBottom
                    - (mIsRealUpDown ? 0 : (fakeBottom - fakeTop) / 10);

            vertexPrice.bottomRightX = vertexPrice.topRightX;
            vertexPrice.bottomRightY = vertexPrice.bottomLeftY;

            // Only the chart gets the skin background, and only inside the inset box. The fill
            // below then paints over the same area with a fixed color.
            if (!isShowPrice()) {
                // 走勢才會背景顏色，報價不會。
                paint.setColor(SkinUtility.getColor(SkinKey.Z05));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(vertexPrice.topLeftX, vertexPrice.topLeftY,
                        vertexPrice.bottomRightX, vertexPrice.bottomRightY, paint);
            }

            if (DEBUG) {
                Log.i("DiagramNC", "PriceTopWidth:" + priceWidth);
                Log.i("DiagramNC", "PriceTopLeftX:" + vertexPrice.topLeftX
                        + " = PriceTopLeftY:" + vertexPrice.topLeftY);
                Log.i("DiagramNC", "PriceTopRightX:" + vertexPrice.topRightX
                        + " = PriceTopRightY:" + vertexPrice.topRightY);
                Log.i("DiagramNC", "PriceBottomLeftX:" + vertexPrice.bottomLeftX
                        + " = PriceBottomLeftY:" + vertexPrice.bottomLeftY);
                Log.i("DiagramNC", "PriceBottomRightX:" + vertexPrice.bottomRightX
                        + " = PriceBottomLeftY:" + vertexPrice.bottomRightY);
            }

            paint.setColor(-16513787);
            paint.setStyle(Paint.Style.FILL);
            // 填滿價格區背景
            canvas.drawRect(vertexPrice.bottomLeftX, fakeTop, vertexPrice.bottomRightX, fakeBottom, paint);
            paint.setColor(-13355980);
            paint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(vertexPrice.topLeftX, fakeTop);
            path.lineTo(vertexPrice.topRightX, fakeTop);
            path.lineTo(vertexPrice.bottomRightX, fakeBottom);
            path.lineTo(vertexPrice.bottomLeftX, fakeBottom);
            path.close();
            // 繪製價格區外框
            canvas.drawPath(path, paint);
        }

        // The upper and lower edge lines are drawn only when data is present and the inset is
        // used. In real up/down mode they would lie on the outer frame.
        if (ncData != null && !mIsRealUpDown) {
            // 繪製價格區上下邊線
            canvas.drawLine(vertexPrice.topLeftX, vertexPrice.topLeftY,
                    vertexPrice.topRightX, vertexPrice.topRightY, paint);
            canvas.drawLine(vertexPrice.bottomLeftX, vertexPrice.bottomLeftY,
                    vertexPrice.bottomRightX, vertexPrice.bottomRightY, paint);
        }
    }

    /**
     * 零股顯示樣式
     */
    public enum OddViewType {
        ODD_FULL,
        ODD_SMALL
    }

    /**
     * 成交量放內外<br>
     * 內VOLUME_IN 外VOLUME_OUT
     *
     */
    public enum VolumeType {
        VOLUME_IN,
        VOLUME_OUT
    }

    /**
     * These are the four corners of a box, kept in fields so the drawing code after drawFrameLine
     * can use them. In both layouts the box's sides are straight up and down and its top and
     * bottom are level.
     */
    class Vertex {
        public float topLeftX;
        public float topLeftY;
        public float topRightX;
        public float topRightY;
        public float bottomLeftX;
        public float bottomLeftY;
        public float bottomRightX;
        public float bottomRightY;
    }
}
