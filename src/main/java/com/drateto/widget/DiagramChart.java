/*
 * Draws a price trend chart as an Android View: a framed price area with five labeled horizontal
 * price levels, a close-price polyline with a gradient fill under it, volume bars overlaid in the
 * price area or in a separate panel below, and vertical month or year dividers with labels. Call
 * setItem before setChartData, because setChartData truncates prices to the scale that setItem
 * derives. onDraw runs calculateValue when hasCalculateValue is false to measure label sizes, then
 * drawFrameLine lays out the shared vertexPrice and vertexVolume rectangles and the gradient that
 * the later drawing methods read. Double taps reach the OnDoubleClick listener through a
 * GestureDetector.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * 走勢圖：價格線、成交量與時間軸
 *
 * @see Chart2Data
 * @see TimeType
 * @see VolumeType
 * @see com.drateto.widget.DiagramChart.Vertex
 */
public class DiagramChart extends View {
    public static String TAG = "DiagramChart";
    //***  色彩  ***
    // 框線顏色
    private final int frameColor = 0xff343434;
    // backgroundColor
    private final int bgColor = 0xff040505;

    // debug flag
    private final boolean DEBUG = false;

    //***  Argument  ***
    // 數據
    private Chart2Data chartData;
    // Chart 高、寬
    private int height, width;

    // 數字大小
    private float textSize = 12;
    /**
     * Recomputed at the start of every onDraw from CommonUtility.isShowFraction; when true, price
     * labels are sized and drawn through DrawTextUtility's fraction layout instead of plain text.
     */
    private boolean isFraction; // 分數

    /**
     * Top edge of the filled and framed price box, set by drawFrameLine; time dividers and the
     * period text start from here.
     */
    private float fakeTop; // 補空白距離的 top
    /**
     * Bottom edge of the price box; it lies one label height (or more) below
     * vertexPrice.bottomLeftY, and the gradient and overlaid volume bars run down to it.
     */
    private float fakeBottom; // 補空白距離的 bottom

    // 外框留白
    private float padding = 5;

    //***  公式  ***
    // 0
    private BigDecimal zero = BigDecimal.valueOf(0);
    // 2
    private BigDecimal two = BigDecimal.valueOf(2);
    // 100
    private BigDecimal hundred = BigDecimal.valueOf(100);
    /**
     * Reference price for the percentage labels. setItem takes it from deal, falls back to yClose
     * when deal is null or numerically zero, and uses zero when parsing fails; a zero value turns
     * every percentage label off.
     */
    private BigDecimal range;   // 參考價
    // 精度（小數點位數）
    private int priceScale;
    private BigDecimal centerPrice; // 中間價格
    private BigDecimal minPrice; // 最低價
    private BigDecimal maxPrice; // 最高價
    private BigDecimal yClose; // 最高價與最低價的中間價格
    /**
     * hi and low are set by setChartData and copied into maxPrice and minPrice by calculateValue;
     * yClose is copied into centerPrice the same way.
     */
    private BigDecimal hi; // 最高價
    private BigDecimal low; // 最低價

    /**
     * Float-precision copies of the three prices, used only by drawPriceVertex to map close values
     * to y positions.
     */
    private double centerPriceF; // 中間價格
    private double minPriceF; // 最低價
    private double maxPriceF; // 最高價

    // 價格高度
    private int priceHeight;
    // 價格寬度
    private int priceWidth;
    // 文字框大小
    private Rect bounds;
    /**
     * Output holder for DrawTextUtility.calculateFractionSize; its width and height are read back
     * after each call.
     */
    private FractionRect fractionRect;
    private Path path;
    // 間隔大小 (x軸)
    private float pixel;
    /**
     * Vertical shader for the fill under the close line; drawFrameLine builds it and
     * drawPriceVertex applies it.
     */
    private LinearGradient linearGradient = null; // 漸層色
    // 交易商品資料
    private STKItem stk;
    // 右邊框 與 價錢數字 的間距
    private int distancePrice = 5;
    // 時間軸 往下移動間距
    private int timeDistance = 5;
    // 數字與軸間距
    private int distance = 5;
    /**
     * False means calculateValue must run before the next draw; setChartData, setTextSize,
     * setTimeType and setVolumeType clear it.
     */
    private boolean hasCalculateValue;
    private boolean isNeedDrawVolume;
    // 價格 vertex
    // 成交量 vertex
    private Vertex vertexPrice = new Vertex();
    /**
     * Laid out only when volumeType is VOLUME_OUT and maxVolume is non-zero; in every other case
     * it keeps whatever an earlier draw left in it.
     */
    private Vertex vertexVolume = new Vertex();

    // ondouble click
    private OnDoubleClick onDoubleClick;
    // Components
    private GestureDetector mGesture;
    // 畫線工具
    private Paint paint;
    // 文字工具
    private Paint textPaint;
    // 時間高
    private int timeHeight;
    // 時間寬
    private int timeWidth;
    // 區間時間
    private String mPeriodText;
    // 是否顯示區間時間
    private boolean isShowPeriod;
    /**
     * Height recorded when the gradient was last built; drawFrameLine checks the current layout
     * against it to decide whether to build a new shader.
     */
    private float distanceVertexPrice;
    /**
     * setVolumeUnit ignores non-positive values, so this stays at least 1.
     */
    private long volumeUnit = 1; // 量的換算單位
    private String volumeUnitText;

    /**
     * When true, the price area is narrowed on the right by rangeDistance to leave room for the
     * percentage labels.
     */
    private boolean isShowRange;
    /**
     * Width of the sample label "+999.99%", measured in calculateValue.
     */
    private float rangeDistance;
    private String emptyRange = "0.00%"; // 價格與參考價相同時顯示的漲跌幅

    /**
     * Drawn centered in the view when chartData is null.
     */
    private String mEmptyText = "";
    private float mEmptyTextSize = 16;
    private Paint shaderPaint;

    /**
     * All three constructors call init, so paints, path, vertices, defaults and the gesture
     * detector exist before any setter or draw.
     */
    public DiagramChart(Context context) {
        super(context);
        init();
    }

    public DiagramChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiagramChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 做一些初步計算、設定
     */
    private void calculateValue() {
        // This runs once after setChartData, setTextSize, setTimeType or setVolumeType clears the
        // flag, so the label sizes measured here follow the current settings.
        hasCalculateValue = true;
        // Reset clears alignment, color and flags left by earlier drawing, so measurements depend
        // only on the text size.
        textPaint.reset();
        textPaint.setTextSize(textSize);
        // hi and low are dereferenced here, so the chart data must have carried non-null
        // maxPriceText and minPriceText.
        maxPrice = this.hi;
        minPrice = this.low;
        this.centerPrice = this.yClose;
        this.centerPriceF = centerPrice.floatValue();
        this.maxPriceF = maxPrice.floatValue();
        this.minPriceF = minPrice.floatValue();
        // Fraction mode measures the max and min labels separately, shrinks each one, then keeps
        // the larger width and the larger height.
        if (isFraction) {

            float tempTextSize = textSize;

            // text
            String text = FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString());

            // 分數顯示
            DrawTextUtility.calculateFractionSize(text, stk, textSize, textPaint, fractionRect, null);
            priceWidth = fractionRect.width;
            priceHeight = fractionRect.height;
            // 看高度是否是otherHeight 的 4 / 3
            int otherHeight = priceHeight * 3 / 4;
            while (priceHeight > otherHeight) {
                tempTextSize--;
                DrawTextUtility.calculateFractionSize(text, stk, tempTextSize, textPaint, fractionRect, null);
                priceWidth = fractionRect.width;
                priceHeight = fractionRect.height;
            }

            // Saves the max label's size before fractionRect is overwritten by the min label.
            int w1 = priceWidth;
            int h1 = priceHeight;

            // The min label restarts from the full text size.
            tempTextSize = textSize;
            text = FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString());
            DrawTextUtility.calculateFractionSize(text, stk, textSize, textPaint, fractionRect, null);
            priceWidth = fractionRect.width;
            priceHeight = fractionRect.height;
            // 看高度是否是otherHeight 的 4 / 3
            otherHeight = priceHeight * 3 / 4;
            while (priceHeight > otherHeight) {
                tempTextSize--;
                DrawTextUtility.calculateFractionSize(text, stk, tempTextSize, textPaint, fractionRect, null);
                priceWidth = fractionRect.width;
                priceHeight = fractionRect.height;
            }

            int w2 = priceWidth;
            int h2 = priceHeight;

            // The larger of the two sizes makes the label column fit both extremes.
            priceWidth = w1 > w2 ? w1 : w2;
            priceHeight = h1 > h2 ? h1 : h2;
        } else {
            // For marketType "03" or "04" the max label is measured from the raw plain string
            // instead of FinanceFormat output; the min label below always goes through
            // FinanceFormat.
            String text = (stk.marketType != null && (stk.marketType.equals("03") || stk.marketType.equals("04")))
                    ? maxPrice.toPlainString() : FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString());

            // 一般顯示
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            priceWidth = bounds.width();
            priceHeight = bounds.height();
            text = FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString());
            // 找出最大的
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            priceWidth = bounds.width() > priceWidth ? bounds.width() : priceWidth;
            priceHeight = bounds.height() > priceHeight ? bounds.height() : priceHeight;
        }
        priceHeight = bounds.height() > priceHeight ? bounds.height() : priceHeight;
        // With a separate volume panel, the formatted max-volume label shares the left label
        // column, so the column and the price area's left inset grow to fit it.
        if (volumeType == VolumeType.VOLUME_OUT) {
            String text = FinanceFormat.formatVolume(getContext(), stk.marketType, String.valueOf(chartData.maxVolume));
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            priceWidth = bounds.width() > priceWidth ? bounds.width() : priceWidth;
            priceHeight = bounds.height() > priceHeight ? bounds.height() : priceHeight;
        }


        // 設定 文字
        textPaint.setTextSize(textSize);
        // Two-digit and four-digit sample strings give the width of a month or a year label;
        // drawTimeLine uses timeWidth to space the labels and keep them from overlapping.
        if (timeType == TimeType.MONTH) {
            textPaint.getTextBounds("00", 0, 2, bounds);
        } else {
            textPaint.getTextBounds("0000", 0, 4, bounds);
        }
        timeWidth = bounds.width();
        timeHeight = bounds.height();

        // The widest expected percentage label sets the right-hand margin reserved when
        // isShowRange is true.
        textPaint.getTextBounds("+999.99%", 0, "+999.99%".length(), bounds);
        rangeDistance = bounds.width();

    }

    /**
     * 畫上圍框線
     *
     * @param canvas
     */
    private void drawFrameLine(Canvas canvas) {
        paint.reset();
        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        // There are three layouts. With a separate volume panel and a non-zero max volume, the
        // usable height is split 2:1 between price and volume. With no panel, or with a zero max
        // volume, the price box fills the height above the time labels.
        if (volumeType == VolumeType.VOLUME_OUT) {
            if (chartData.maxVolume == 0) {
                // The box spans padding to the time-label row. The top and bottom price lines sit
                // one label height inside it so that the max and min labels fit. Example: height
                // 300, timeHeight 10, padding 5 and label height 12 give fakeBottom 285,
                // bottomLeftY 273 and topLeftY 17.
                fakeTop = padding;
                fakeBottom = height - timeHeight - padding;
                // Left inset is the label column width plus the gap and padding; labels are
                // right-aligned to end at topLeftX minus distancePrice.
                vertexPrice.topLeftX = priceWidth + distancePrice + padding; // 線開始的位置往右邊移動
                vertexPrice.topLeftY = priceHeight + padding;
                if (isShowRange) {
                    vertexPrice.topRightX = width - padding - rangeDistance;
                } else {
                    vertexPrice.topRightX = width - padding;
                }
                vertexPrice.topRightY = vertexPrice.topLeftY;
                vertexPrice.bottomLeftX = vertexPrice.topLeftX;
                vertexPrice.bottomLeftY = fakeBottom - priceHeight;
                vertexPrice.bottomRightX = vertexPrice.topRightX;
                vertexPrice.bottomRightY = vertexPrice.bottomLeftY;
                paint.setColor(bgColor);
                paint.setStyle(Paint.Style.FILL);
                // Background is filled before the frame is stroked, so the frame stays visible on
                // top.
                canvas.drawRect(vertexPrice.bottomLeftX, fakeTop, vertexPrice.bottomRightX, fakeBottom, paint);
                paint.setColor(frameColor);
                paint.setStyle(Paint.Style.STROKE);
                path.reset();
                path.moveTo(vertexPrice.topLeftX, fakeTop);
                path.lineTo(vertexPrice.topRightX, fakeTop);
                path.lineTo(vertexPrice.bottomRightX, fakeBottom);
                path.lineTo(vertexPrice.bottomLeftX, fakeBottom);
                path.close();
                canvas.drawPath(path, paint);
            } else {
                // This local height excludes the time-label row, the gaps and both paddings, and
                // the local priceHeight shadows the label-height field (read here as
                // this.priceHeight). Example: height 400, distance 5, timeHeight 10, timeDistance
                // 5 and padding 5 give 370, split into 246.67 for price and 123.33 for volume.
                float height = this.height - this.distance - timeHeight - timeDistance - 2 * padding;
                float priceHeight = height * 2.0f / 3;
                float volumeHeight = (height) / 3.0f;
                fakeTop = padding;
                fakeBottom = priceHeight + padding;
                vertexPrice.topLeftX = priceWidth + distancePrice + padding; // 線開始的位置往右邊移動
                vertexPrice.topLeftY = this.priceHeight + padding;
                if (isShowRange) {
                    vertexPrice.topRightX = width - padding - rangeDistance;
                } else {
                    vertexPrice.topRightX = width - padding;
                }
                // The right end matches the left end, so the max price line is level.
                vertexPrice.topRightY = vertexPrice.topLeftY;
                vertexPrice.bottomLeftX = vertexPrice.topLeftX;
                // Bottom line is the top line plus the price panel height, less two label heights
                // (three-quarter label heights in fraction mode). Example: topLeftY 17, panel
                // 246.67 and label height 12 give 239.67, while fakeBottom is 251.67.
                vertexPrice.bottomLeftY = vertexPrice.topLeftY + priceHeight - ((isFraction ? this.priceHeight * 3 / 4 : this.priceHeight) * 2);
                vertexPrice.bottomRightX = vertexPrice.topRightX;
                vertexPrice.bottomRightY = vertexPrice.bottomLeftY;
                paint.setColor(bgColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(vertexPrice.bottomLeftX, fakeTop, vertexPrice.bottomRightX, fakeBottom, paint);
                paint.setColor(frameColor);
                paint.setStyle(Paint.Style.STROKE);
                path.reset();
                path.moveTo(vertexPrice.topLeftX, fakeTop);
                path.lineTo(vertexPrice.topRightX, fakeTop);
                path.lineTo(vertexPrice.bottomRightX, fakeBottom);
                path.lineTo(vertexPrice.bottomLeftX, fakeBottom);
                path.close();
                canvas.drawPath(path, paint);
                vertexVolume.topLeftX = vertexPrice.bottomLeftX;
                // Volume panel top is one gap and one label height below the bottom price line. In
                // non-fraction mode this lands exactly distance below fakeBottom: 239.67 + 5 + 12
                // = 256.67.
                vertexVolume.topLeftY = vertexPrice.bottomLeftY + distance + ((this.isFraction ? this.priceHeight * 3 / 4 : this.priceHeight));
                vertexVolume.topRightX = vertexPrice.bottomRightX;
                vertexVolume.topRightY = vertexVolume.topLeftY;
                vertexVolume.bottomLeftX = vertexVolume.topLeftX;
                // Panel height is volumeHeight plus one more gap.
                vertexVolume.bottomLeftY = vertexVolume.topLeftY + distance + volumeHeight;
                vertexVolume.bottomRightX = vertexVolume.topRightX;
                vertexVolume.bottomRightY = vertexVolume.bottomLeftY;

                paint.setColor(bgColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(vertexVolume.bottomLeftX, vertexVolume.topLeftY, vertexVolume.bottomRightX, vertexVolume.bottomRightY, paint);
                paint.setColor(frameColor);
                paint.setStyle(Paint.Style.STROKE);
                path.reset();
                path.moveTo(vertexVolume.topLeftX, vertexVolume.topLeftY);
                path.lineTo(vertexVolume.topRightX, vertexVolume.topRightY);
                path.lineTo(vertexVolume.bottomRightX, vertexVolume.bottomRightY);
                path.lineTo(vertexVolume.bottomLeftX, vertexVolume.bottomLeftY);
                path.close();
                canvas.drawPath(path, paint);
            }
        } else {
            fakeTop = padding;
            fakeBottom = height - timeHeight - padding;
            vertexPrice.topLeftX = priceWidth + distancePrice + padding; // 線開始的位置往右邊移動
            vertexPrice.topLeftY = priceHeight + padding;
            if (isShowRange) {
                vertexPrice.topRightX = width - padding - rangeDistance;
            } else {
                vertexPrice.topRightX = width - padding;
            }
            vertexPrice.topRightY = vertexPrice.topLeftY;
            vertexPrice.bottomLeftX = vertexPrice.topLeftX;
            vertexPrice.bottomLeftY = fakeBottom - priceHeight;
            vertexPrice.bottomRightX = vertexPrice.topRightX;
            vertexPrice.bottomRightY = vertexPrice.bottomLeftY;
            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(vertexPrice.bottomLeftX, fakeTop, vertexPrice.bottomRightX, fakeBottom, paint);
            paint.setColor(frameColor);
            paint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(vertexPrice.topLeftX, fakeTop);
            path.lineTo(vertexPrice.topRightX, fakeTop);
            path.lineTo(vertexPrice.bottomRightX, fakeBottom);
            path.lineTo(vertexPrice.bottomLeftX, fakeBottom);
            path.close();
            canvas.drawPath(path, paint);
        }
        // The max and min price lines are stroked after the frame using the same frame-colored
        // paint.
        canvas.drawLine(vertexPrice.topLeftX, vertexPrice.topLeftY, vertexPrice.topRightX, vertexPrice.topRightY, paint);
        canvas.drawLine(vertexPrice.bottomLeftX, vertexPrice.bottomLeftY, vertexPrice.bottomRightX, vertexPrice.bottomRightY, paint);

        // 上色
        if ((linearGradient == null) || (fakeBottom - vertexPrice.topLeftY != distanceVertexPrice)) {
            distanceVertexPrice = vertexPrice.bottomRightY - vertexPrice.topLeftY;
            linearGradient = new LinearGradient(0, vertexPrice.topLeftY,
                    0, fakeBottom,
                    new int[]{Color.argb(0x99, 0xea, 0x60, 0x00), Color.argb(25, 0xea, 0x60, 0x00)},
                    new float[]{0, 1}, Shader.TileMode.CLAMP);
        }
    }

    /**
     * 畫上面左邊的價格
     *
     * @param canvas
     */
    private void drawPriceLine(Canvas canvas) {
        paint.reset();
        // Right alignment makes each plain label end distancePrice left of the price area.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xffffffff);
        String text;

        // 最上面的線
        if (isFraction) {
            text = FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString());
            // Fraction labels are laid out inside a priceWidth by priceHeight box whose left edge
            // is at the start of the label column.
            DrawTextUtility.drawFraction(canvas, text, stk, vertexPrice.topLeftX - priceWidth - distancePrice, vertexPrice.topLeftY, priceWidth, priceHeight, textSize, textPaint, Gravity.RIGHT);
        } else {
            text = FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString());
            // Baseline one label height below the max line, so the label sits just under that line
            // inside the top margin.
            canvas.drawText(text, vertexPrice.topLeftX - distancePrice, vertexPrice.topLeftY + priceHeight, textPaint);
        }
        //倍率
        if (isShowRange && range.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(0xffffffff);
            String rangeText = emptyRange;
            if (maxPrice.compareTo(range) > 0) {
                // Difference over range is truncated to 4 decimals, times 100, then truncated to 2
                // decimals, and the sign is added by hand. Example: max 10.5 and range 10 give
                // 0.0500, then 5.0000, shown as "+5.00%"; equal prices keep emptyRange.
                rangeText = "+" + maxPrice.subtract(range).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else if (maxPrice.compareTo(range) < 0) {
                rangeText = "-" + range.subtract(maxPrice).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }


            if (rangeText != null) {
                // Label box extends 2 pixels (90/45) above the line and below the label height,
                // and starts distance right of the price area.
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, vertexPrice.topRightY - 90f * 1 / 45f, vertexPrice.topRightX + rangeDistance + distance, vertexPrice.topRightY + priceHeight + 90f * 1 / 45f, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType, rangeText), Gravity.RIGHT);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);
        BigDecimal tempMaxPrice = maxPrice;
        // Half of max minus center, truncated at max's scale, gives the step to the upper quarter
        // level. Example: max 12.0 and center 11.0 give 0.5, so 11.5 is drawn.
        BigDecimal temp1 = tempMaxPrice.subtract(centerPrice).divide(BigDecimal.valueOf(2), tempMaxPrice.scale(), BigDecimal.ROUND_DOWN);
        float distanceX, distanceY;
        distanceX = vertexPrice.bottomLeftY - vertexPrice.topLeftY;
        // Despite the name, distanceX holds a vertical step: one quarter of the span between the
        // top and bottom price lines.
        distanceX = distanceX / 2 / 2;
        distanceY = vertexPrice.topLeftY;
        // 第一個點再最上
        for (int i = 0; i < 1; i++) {
            textPaint.setTextSize(textSize);
            tempMaxPrice = tempMaxPrice.subtract(temp1);
            distanceY += distanceX;
            if (isFraction) {
                text = FinanceFormat.formatPrice(stk.marketType, tempMaxPrice.toPlainString());
                DrawTextUtility.drawFraction(canvas, text, stk, vertexPrice.topLeftX - priceWidth - distancePrice, distanceY - priceHeight / 2, priceWidth, priceHeight, textSize, textPaint, Gravity.RIGHT);
            } else {
                // In non-fraction mode the intermediate levels show the plain BigDecimal string;
                // the max and min labels go through FinanceFormat.
                text = tempMaxPrice.toPlainString();
                // Baseline half a label height below the line roughly centers the text on it.
                canvas.drawText(text, vertexPrice.topLeftX - distancePrice, distanceY + priceHeight / 2, textPaint);
            }
            canvas.drawLine(vertexPrice.topLeftX, distanceY, vertexPrice.topRightX, distanceY, paint);
            if (isShowRange && range.compareTo(BigDecimal.ZERO) != 0) {
                textPaint.setTextSize(textSize);
                textPaint.setColor(0xffffffff);
                String rangeText = emptyRange;
                if (tempMaxPrice.compareTo(range) > 0) {
                    rangeText = "+" + tempMaxPrice.subtract(range).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                } else if (tempMaxPrice.compareTo(range) < 0) {
                    rangeText = "-" + range.subtract(tempMaxPrice).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                }


                if (rangeText != null) {
                    DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, distanceY - priceHeight / 2, vertexPrice.topRightX + distance + rangeDistance, distanceY + priceHeight / 2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType, rangeText), Gravity.RIGHT);
                }
            }
        }


        // 圖表中間點
        textPaint.setTextSize(textSize);
        // Center line sits halfway between the top and bottom lines and is labeled with
        // centerPrice, the truncated midpoint computed in setChartData.
        distanceY = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
        if (isFraction) {
            text = FinanceFormat.formatPrice(stk.marketType, centerPrice.toPlainString());
            DrawTextUtility.drawFraction(canvas, text, stk, vertexPrice.topLeftX - priceWidth - distancePrice, distanceY - priceHeight / 2, priceWidth, priceHeight, textSize, textPaint, Gravity.RIGHT);
        } else {
            text = centerPrice.toPlainString();
            canvas.drawText(text, vertexPrice.topLeftX - distancePrice, distanceY + priceHeight / 2, textPaint);
        }
        canvas.drawLine(vertexPrice.topLeftX, distanceY, vertexPrice.topRightX, distanceY, paint); // 第三個點中間圖表
        if (isShowRange && range.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(0xffffffff);
            String rangeText = emptyRange;
            if (centerPrice.compareTo(range) > 0) {
                rangeText = "+" + centerPrice.subtract(range).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else if (centerPrice.compareTo(range) < 0) {
                rangeText = "-" + range.subtract(centerPrice).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }


            if (rangeText != null) {
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, distanceY - priceHeight / 2, vertexPrice.topRightX + distance + rangeDistance, distanceY + priceHeight / 2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType, rangeText), Gravity.RIGHT);
            }
        }


        // 顯示第四個點
        tempMaxPrice = centerPrice;
        // Lower quarter level is center minus half of (center minus min), drawn one quarter step
        // below the center line, reusing the step computed above.
        temp1 = centerPrice.subtract(minPrice).divide(BigDecimal.valueOf(2), tempMaxPrice.scale(), BigDecimal.ROUND_DOWN);
        distanceY = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
        for (int i = 0; i < 1; i++) {
            textPaint.setTextSize(textSize);
            tempMaxPrice = tempMaxPrice.subtract(temp1);
            distanceY += distanceX;
            if (isFraction) {
                text = FinanceFormat.formatPrice(stk.marketType, tempMaxPrice.toPlainString());
                DrawTextUtility.drawFraction(canvas, text, stk, vertexPrice.topLeftX - priceWidth - distancePrice, distanceY - priceHeight / 2, priceWidth, priceHeight, textSize, textPaint, Gravity.RIGHT);
            } else {
                text = tempMaxPrice.toPlainString();
                canvas.drawText(text, vertexPrice.topLeftX - distancePrice, distanceY + priceHeight / 2, textPaint);
            }


            canvas.drawLine(vertexPrice.topLeftX, distanceY, vertexPrice.topRightX, distanceY, paint); // 第四個點
            if (isShowRange && range.compareTo(BigDecimal.ZERO) != 0) {
                textPaint.setTextSize(textSize);
                textPaint.setColor(0xffffffff);
                String rangeText = emptyRange;
                if (tempMaxPrice.compareTo(range) > 0) {
                    rangeText = "+" + tempMaxPrice.subtract(range).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                } else if (tempMaxPrice.compareTo(range) < 0) {
                    rangeText = "-" + range.subtract(tempMaxPrice).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                }


                if (rangeText != null) {
                    DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, distanceY - priceHeight / 2, vertexPrice.topRightX + distance + rangeDistance, distanceY + priceHeight / 2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType, rangeText), Gravity.RIGHT);
                }
            }
        }


        // 最下面的點
        textPaint.setTextSize(textSize);
        // 最下面的線
        if (isFraction) {
            text = FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString());
            // Min label box ends on the bottom line, so the label sits just above the min price
            // line.
            DrawTextUtility.drawFraction(canvas, text, stk, vertexPrice.bottomLeftX - priceWidth - distancePrice, vertexPrice.bottomLeftY - priceHeight, priceWidth, priceHeight, textSize, textPaint, Gravity.RIGHT);
        } else {
            text = FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString());
            canvas.drawText(text, vertexPrice.bottomLeftX - distancePrice, vertexPrice.bottomLeftY, textPaint);
        }

        if (isShowRange && range.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(0xffffffff);
            String rangeText = emptyRange;
            if (minPrice.compareTo(range) > 0) {
                // Unlike the other labels, this division keeps priceScale + 2 decimals before the
                // percentage is taken.
                rangeText = "+" + minPrice.subtract(range).divide(range, priceScale + 2, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else if (minPrice.compareTo(range) < 0) {
                rangeText = "-" + range.subtract(minPrice).divide(range, priceScale + 2, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }


            if (rangeText != null) {
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.bottomRightX + distance, vertexPrice.bottomLeftY - priceHeight, vertexPrice.bottomRightX + distancePrice + rangeDistance, vertexPrice.bottomLeftY + 2f, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType, rangeText), Gravity.RIGHT);
            }
        }
    }

    /**
     * 畫上價格的折線與漸層填色
     *
     * @param canvas
     */
    private void drawPriceVertex(Canvas canvas) {
        paint.reset();
        path.reset();
        paint.setColor(0xffea6000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Stroke width comes from setLineWidth and defaults to 1.
        paint.setStrokeWidth(textThickness);
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.YELLOW);
        float distanceX, distanceY, lineLength, lineYLength, tempX = 0;
        int index = 0;
        lineLength = vertexPrice.topRightX - vertexPrice.topLeftX;
        lineYLength = vertexPrice.bottomLeftY - vertexPrice.topLeftY;
        // Sample i sits at i/count of the width, so with count 4 the points fall at 0%, 25%, 50%
        // and 75%; the chart reaches the right edge only if count is smaller than the number of
        // samples.
        pixel = lineLength / chartData.count;
        for (double data : chartData.close) {
            distanceX = vertexPrice.topLeftX + (index / (float) chartData.count) * lineLength;
            // Max maps to the top line and min to the bottom line linearly, and equal extremes put
            // every point at mid-height instead of dividing by zero. Example: max 12, min 10 and
            // close 11.5 land a quarter of the way down.
            distanceY = vertexPrice.topLeftY + (float) ((maxPriceF == minPriceF ? 0.5 : (maxPriceF - data) / (maxPriceF - minPriceF)) * lineYLength);
            if (index == 0) {
                path.moveTo(distanceX, distanceY); // x,y
            } else {
                path.lineTo(distanceX, distanceY); // x,y
            }
            // Keeps the last point's x so the fill polygon can drop straight down from it.
            if (index == chartData.close.size() - 1) {
                tempX = distanceX;
            }
            // closeText is indexed in step with close, so it must have at least as many entries.
            textPaint.getTextBounds(chartData.closeText.get(index), 0, chartData.closeText.get(index).length(), bounds);
            index++;
        }
        // The line is stroked before the path is extended to the bottom line and closed, so the
        // vertical edges and the base of the fill are never stroked.
        canvas.drawPath(path, paint);
        paint.setShader(linearGradient);
        path.lineTo(tempX, vertexPrice.bottomRightY); // x,y
        path.lineTo(vertexPrice.bottomLeftX, vertexPrice.bottomRightY); // x,y
        paint.setStyle(Paint.Style.FILL);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 畫上時間線
     */
    private void drawTimeLine(Canvas canvas) {
        textPaint.reset();
        paint.reset();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(0xffffffff);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);

        int index = 0;
        float distanceX, lineLength, tempX = 0;
        float drawText = 0;        // 第一個標籤所需的保留寬度
        int count = 0;    // 第幾筆
        boolean flag = false;
        int date = 0;
        ArrayList<Integer> tempIntegers;
        lineLength = vertexPrice.topRightX - vertexPrice.topLeftX;
        pixel = lineLength / chartData.count;
        // Each entry of the diff list is the number of samples in one month or year, and date
        // starts from the first month or year parsed as an int, which must be numeric. Month
        // labels reserve half a label width and year labels a quarter.
        if (timeType == TimeType.MONTH) {
            date = Integer.parseInt(chartData.month.get(0));
            tempIntegers = chartData.diffMonthCount;
            drawText = timeWidth / 2;
        } else {
            date = Integer.parseInt(chartData.year.get(0));
            tempIntegers = chartData.diffYearCount;
            drawText = timeWidth / 4;
        }


        // count accumulates the samples of earlier groups, so each divider falls at the first
        // sample of its group.
        for (Integer data : tempIntegers) {
            distanceX = vertexPrice.topLeftX + (count / (float) chartData.count) * lineLength;
            if (index != 0) {
                // A later group is skipped when its label's left edge would come before the last
                // drawn x plus half a label width, or before that x alone after a suppressed first
                // label; count and date still advance. Example: timeWidth 20 and last x 100
                // require x of at least 120.
                if ((distanceX - timeWidth / 2) < (flag ? 0 : timeWidth / 2) + tempX) {
                    count = count + data;
                    date++;
                    // Months wrap from 12 back to 1; years just keep counting up.
                    if (timeType == TimeType.MONTH && date > 12) {
                        date = date - 12;
                    }
                    index++;
                    flag = false;
                    continue;
                }
                flag = false;
            }
            if (index != 0) {
                // The first group starts at the left frame edge, so it gets no divider.
                canvas.drawLine(distanceX, fakeTop, distanceX, fakeBottom, paint); // 不畫第一條
            }
            if (volumeType == VolumeType.VOLUME_OUT) {
                if (chartData.maxVolume == 0) {
                    if (index != 0) {
                        // Later labels are drawn only when their right half still fits inside the
                        // view width.
                        if (distanceX + timeWidth / 2 <= width) {
                            canvas.drawText(String.valueOf(date), distanceX, fakeBottom + timeHeight + timeDistance, textPaint);
                        }
                    } else {
                        // The first label is drawn only if its group's span, less the reserve, is
                        // wider than the label. Example: count 100, width 300 and a 5-sample group
                        // give a span of 15; minus 7 leaves 8, which is less than 14, so the label
                        // is dropped and flag relaxes the next spacing check.
                        if (timeWidth < (count + data) / (float) chartData.count * lineLength - drawText) {
                            canvas.drawText(String.valueOf(date), distanceX, fakeBottom + timeHeight + timeDistance, textPaint);
                        } else {
                            flag = true;
                        }
                    }
                } else {
                    // With a volume panel, the divider also crosses the panel and the labels move
                    // below it.
                    canvas.drawLine(distanceX, vertexVolume.topLeftY, distanceX, vertexVolume.bottomLeftY, paint); // 畫上成交量時間區間
                    if (index != 0) {
                        if (distanceX + timeWidth / 2 <= width) {
                            canvas.drawText(String.valueOf(date), distanceX, vertexVolume.bottomLeftY + timeHeight + timeDistance, textPaint);
                        }
                    } else {
                        if (timeWidth < (count + data) / (float) chartData.count * lineLength - drawText) {
                            canvas.drawText(String.valueOf(date), distanceX, vertexVolume.bottomLeftY + timeHeight + timeDistance, textPaint);
                        } else {
                            flag = true;
                        }
                    }
                }
            } else {
                if (index != 0) {
                    if (distanceX + timeWidth / 2 <= width) {
                        canvas.drawText(String.valueOf(date), distanceX, fakeBottom + timeHeight + timeDistance, textPaint);
                    }
                } else {
                    if (timeWidth < (count + data) / (float) chartData.count * lineLength - drawText) {
                        canvas.drawText(String.valueOf(date), distanceX, fakeBottom + timeHeight + timeDistance, textPaint);
                    } else {
                        flag = true;
                    }
                }
            }
            count = count + data;
            date++;
            if (timeType == TimeType.MONTH && date > 12) {
                date = date - 12;
            }
            index++;
            tempX = distanceX;
        }
    }

    /**
     * 畫上成交量區間
     *
     * @param canvas
     */
    private void drawVolumeHorizontalLine(Canvas canvas) {
        paint.reset();
        float distanceY, distanceX = 0;
        long tempLong = chartData.maxVolume;
        long tempDistanceLong = 0;
        // Despite the name, distanceX holds half the volume panel height, so the single loop pass
        // draws the panel's midline.
        distanceX = (vertexVolume.bottomLeftY - vertexVolume.topLeftY) / 2;
        textPaint.setColor(0xfff9f9f8); // 文字色
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(textSize);

        paint.setColor(frameColor);
        if (chartData.maxVolume > 0) {
            // The middle line is labeled with max minus half of max. Example: a max of 1000
            // gives 500. Integer division makes this 0 when max is below 2, which suppresses the
            // label.
            tempDistanceLong = chartData.maxVolume / 2;
            // Max volume label is right-aligned in the label column at the panel's top edge.
            DrawTextUtility.drawSimpleText(getContext(), vertexVolume.topLeftX - distance - priceWidth, vertexVolume.topLeftY, vertexVolume.topLeftX - distance, vertexVolume.topLeftY + priceHeight, canvas, textSize, textPaint, FinanceFormat.formatVolume(getContext(), stk.marketType, String.valueOf(chartData.maxVolume)), Gravity.RIGHT);
        }

        distanceY = vertexVolume.topLeftY;
        for (int index = 0; index < 1; index++) {
            distanceY += distanceX;
            canvas.drawLine(vertexVolume.topLeftX, distanceY, vertexVolume.topRightX, distanceY, paint);
            if (tempDistanceLong != 0) {
                tempLong = tempLong - tempDistanceLong;
                DrawTextUtility.drawSimpleText(getContext(), vertexVolume.topLeftX - distance - priceWidth, distanceY - priceHeight / 2, vertexVolume.topLeftX - distance, distanceY + priceHeight / 2, canvas, textSize, textPaint, FinanceFormat.formatVolume(getContext(), stk.marketType, String.valueOf(tempLong)), Gravity.RIGHT);
            }
        }
    }


    /**
     * Draws one vertical bar per volume sample at the same x as the matching close point.
     * VOLUME_IN bars rise from fakeBottom, and the max volume reaches half the price-line span.
     * VOLUME_OUT bars rise from the panel bottom, and the max volume reaches the panel top.
     * Example: max 2000, volume 500 and a 120-pixel panel give a 30-pixel bar.
     */
    private void drawVolumeVertex(Canvas canvas) {
        paint.reset();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float lineLength = vertexPrice.topRightX - vertexPrice.topLeftX;
        float lineYLength;
        float zeroY;
        if (volumeType == VolumeType.VOLUME_IN) {
            lineYLength = (vertexPrice.bottomLeftY - vertexPrice.topLeftY) / 2;
            zeroY = fakeBottom;
            paint.setColor(0xff094f65);
        } else {
            zeroY = vertexVolume.bottomLeftY;
            lineYLength = vertexVolume.bottomLeftY - vertexVolume.topLeftY;
            paint.setColor(0xff00b3ee);
        }

        float distanceX, distanceY;
        int index = 0;
        for (Long volume : chartData.volume) {
            float volumeValue = volume.longValue();
            distanceX = vertexPrice.topLeftX + (index / (float) chartData.count) * lineLength;
            distanceY = zeroY - ((float) ((double) volumeValue / chartData.maxVolume)) * lineYLength;
            canvas.drawLine(distanceX, zeroY, distanceX, distanceY, paint);
            index++;
        }
    }

    /**
     * 初始化畫筆與預設值
     */
    private void init() {
        paint = new Paint();
        textPaint = new Paint();
        bounds = new Rect();
        fractionRect = new FractionRect();
        path = new Path();
        distancePrice = 5;
        timeDistance = 5;

        distance = 5;
        vertexPrice = new Vertex();
        vertexVolume = new Vertex();
        volumeUnit = 1;
        // Default layout is volume overlaid in the price area with month dividers.
        volumeType = VolumeType.VOLUME_IN;
        timeType = TimeType.MONTH;
        // The gesture detector feeds onTouchEvent, and only its double-tap callback does anything.
        mGesture = new GestureDetector(getContext(), new CustomGesture());
    }

    // chart2 時間類別
    private TimeType timeType;
    // 交易量類型
    private VolumeType volumeType;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // paint is shared and still carries the gradient shader from the previous draw's fill.
        paint.setShader(null);
        // Refreshed every draw, but label sizes are measured only when calculateValue runs, using
        // the isFraction value current at that time.
        isFraction = CommonUtility.isShowFraction(getContext(), stk);
        width = getWidth();
        height = getHeight();
        // Without data only the empty text is drawn, centered horizontally with its baseline at
        // mid-height.
        if (chartData == null) {
            textPaint.reset();
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(mEmptyTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.WHITE);

            canvas.drawText(mEmptyText, width / 2, height / 2, textPaint);

            return;
        }
        if (!hasCalculateValue) {
            calculateValue();
        }

        // drawFrameLine must run first because it sets the vertices, fakeTop, fakeBottom and
        // gradient that the later steps read; volume bars are drawn before the price line so the
        // line stays on top.
        drawFrameLine(canvas);
        drawPriceLine(canvas);
        if (volumeType == VolumeType.VOLUME_OUT) {
            if (chartData.maxVolume != 0) {
                drawVolumeHorizontalLine(canvas);
            }
        }
        drawTimeLine(canvas);
        if (chartData.volume != null && !chartData.volume.isEmpty()) {
            drawVolumeVertex(canvas);
        }
        drawPriceVertex(canvas);

        // Period text is drawn inside the top-left corner of the price box.
        if (isShowPeriod && mPeriodText != null) {
            textPaint.reset();
            textPaint.setColor(Color.WHITE);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(mPeriodText, 0, mPeriodText.length(), bounds);
            canvas.drawText(mPeriodText, vertexPrice.topLeftX + 5, fakeTop + bounds.height() + 5, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // CustomGesture returns true from onDown, so the detector receives the whole gesture and
        // can recognize double taps.
        return mGesture.onTouchEvent(event);
    }

    /**
     * Call setItem first, because the prices here are truncated to the priceScale it sets.
     */
    public void setChartData(Chart2Data chartData) {
        // Cleared so the next draw measures labels against the new prices.
        hasCalculateValue = false;
        this.chartData = chartData;

        if (chartData == null) {
            this.hi = null;
            this.low = null;
            this.yClose = null;
        } else {
            String tempBigDecimal;
            tempBigDecimal = this.chartData.maxPriceText == null ? null : this.chartData.maxPriceText;
            // The BigDecimal constructor throws NumberFormatException for non-numeric text, so
            // maxPriceText and minPriceText must be valid numbers when present.
            this.hi = tempBigDecimal == null ? null : new BigDecimal(tempBigDecimal);
            int tempMaxScale;
            // Scale of hi, or 0 when hi is null or has a non-positive scale.
            tempMaxScale = hi != null && hi.scale() > 0 ? hi.scale() : 0;
            tempBigDecimal = this.chartData.minPriceText == null ? null : this.chartData.minPriceText;
            this.low = tempBigDecimal == null ? null : new BigDecimal(tempBigDecimal);
            // This keeps low's own scale. The setScale calls below truncate both prices to
            // priceScale anyway.
            this.low = low != null && low.scale() > tempMaxScale ? low.setScale(low.scale(), RoundingMode.DOWN) : low;
            // The center price is the double midpoint of max and min, truncated (not rounded) to
            // priceScale. Example: 12.5 and 11.0 give 11.75, which becomes 11.7 at scale 1.
            tempBigDecimal = String.valueOf((this.chartData.maxPrice + this.chartData.minPrice) / 2.0);
            this.yClose = new BigDecimal(tempBigDecimal);
            yClose = yClose.setScale(priceScale, RoundingMode.DOWN);

            // DOWN truncates toward zero at the item's price scale. Example: 12.345 at scale 2
            // becomes 12.34.
            hi = hi == null ? hi : hi.setScale(priceScale, RoundingMode.DOWN);
            low = low == null ? low : low.setScale(priceScale, RoundingMode.DOWN);
        }
        invalidate();
    }

    public void setEmptyText(String emptyText) {
        mEmptyText = emptyText;
    }

    public void setEmptyTextSize(float emptyTextSize) {
        mEmptyTextSize = emptyTextSize;
    }

    /**
     * priceScale is the scale of the formatted previous close; for example "12.35" gives 2, and
     * any exception gives 0. Neither invalidate nor the recalculation flag is touched here.
     */
    public void setItem(STKItem stk) {
        this.stk = stk;
        priceScale = 0;
        if (stk != null) {
            try {
                String yCloseTemp = FinanceFormat.formatPrice(stk.marketType, stk.yClose);
                priceScale = (new BigDecimal(yCloseTemp)).scale();
            } catch (Exception e) {
                priceScale = 0;
            }

            try {
                // Deal is used unless it is null or compares equal to zero; "0.00" counts as zero
                // and falls back to yClose. Unparsable text ends in the zero fallback below.
                String rangeStr = (this.stk.deal == null)
                        ? this.stk.yClose
                        : ((new BigDecimal(this.stk.deal)).compareTo(zero) == 0)
                        ? this.stk.yClose
                        : this.stk.deal;

                range = new BigDecimal(rangeStr);
            } catch (Exception e) {
                range = zero;
            }
        } else {
            range = zero;
        }
    }

    /**
     * 設定價格線寬
     *
     * @param lineWidth
     */
    public void setLineWidth(float lineWidth) {
        // No invalidate here, so the new width appears on the next draw.
        textThickness = lineWidth;
    }

    // 價格線寬
    private float textThickness = 1;

    public void setOnDoubleClick(OnDoubleClick onDoubleClick) {
        this.onDoubleClick = onDoubleClick;
    }

    /**
     * Sets the text drawn in the top-left of the price box when isShowPeriod is true.
     */
    public void setRangeText(String period) {
        mPeriodText = period;
        invalidate();
    }

    public void setShowPeriod(boolean showPeriod) {
        isShowPeriod = showPeriod;
        invalidate();
    }

    /**
     * No invalidate and no recalculation are needed for the margin, since rangeDistance is
     * measured every time calculateValue runs; the change shows on the next draw.
     */
    public void setShowRange(boolean showRange) {
        isShowRange = showRange;
    }

    /**
     * Only a real change clears the flag and redraws.
     */
    public void setTextSize(float unit) {
        if (textSize != unit) {
            textSize = unit;
            hasCalculateValue = false;
            invalidate();
        }
    }

    /**
     * Null and unchanged values are ignored.
     */
    public void setTimeType(TimeType timeType) {
        if (timeType != null && this.timeType != timeType) {
            this.timeType = timeType;
            hasCalculateValue = false;
            invalidate();
        }
    }

    /**
     * The flag is cleared on any real change, but a redraw is requested only when there is volume
     * to show; otherwise the layout change waits for the next draw.
     */
    public void setVolumeType(VolumeType volumeType) {
        if (volumeType != null && this.volumeType != volumeType) {
            this.volumeType = volumeType;
            hasCalculateValue = false;
            if (chartData == null || chartData.maxVolume == 0) {
                return;
            } else {
                invalidate();
            }
        }
    }

    /**
     * Values of zero or below are ignored.
     */
    public void setVolumeUnit(long unit) {
        if (unit > 0) {
            volumeUnit = unit;
        }
    }

    public void setVolumeUnitText(String volumeUnitText) {
        this.volumeUnitText = volumeUnitText;
    }

    /**
     * Invoked from CustomGesture.onDoubleTap.
     */
    public interface OnDoubleClick {
        void onClick();
    }

    /**
     * Chooses month or year dividers, the diff list they follow and the sample width of their
     * labels.
     */
    public enum TimeType {
        YEAR,
        MONTH;
    }

    /**
     * VOLUME_IN overlays the bars in the price area; VOLUME_OUT gives them their own panel below
     * it.
     */
    public enum VolumeType {
        VOLUME_IN,
        VOLUME_OUT;
    }

    /**
     * Corner coordinates of a chart rectangle; drawFrameLine fills all eight, with the top corners
     * sharing one Y and the left corners sharing one X.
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

    private class CustomGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Returns true even without a listener, so the double tap is consumed either way.
            if (onDoubleClick != null) {
                onDoubleClick.onClick();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown keeps the detector receiving the gesture; otherwise no
            // double tap would be seen.
            return true;
        }
    }
}
