package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Almost every field is scratch state that one draw step writes and a later step in the same
 * onDraw pass reads, such as vertexPrice, pixel, priceWidth and the recorded high/low positions.
 * The draw methods therefore give correct results only in the order onDraw calls them, and the
 * touch handlers clamp against the geometry left by the last pass.
 */
public class TVDiagramNC extends View {
    /**
     * Receives every touch event that onTouchEvent does not consume itself; its CustomGesture
     * listener turns taps, double taps, long presses and drags into price-mode changes and
     * query-line moves.
     */
    private GestureDetector mGesture;
    private OnDoubleClick onDoubleClick;
    private OnSingleClick onSingleClick;
    private OnViewMove onViewMove;
    /**
     * paint strokes frames, gridlines, the series and the bars; textPaint draws every label;
     * shaderPaint fills areas with the current gradient. Each draw method sets or resets the state
     * it needs, because the previous step leaves its colours, styles, alignment and path effects
     * behind.
     */
    private Paint paint, textPaint, shaderPaint;
    // 是否以漲跌停價作為上下界
    private boolean mIsRealUpDown;
    // 是否畫出最高、最低價
    private boolean mIsDrawMaxPrice;
    /**
     * Both flags are recomputed in drawMaxMinPrice; when the series has a single price level, only
     * one of them ends up true.
     */
    private boolean mIsDrawMinPrice;
    // 查價線關閉時可移動
    private boolean mIsMove;
    // 技術分析データ
    private NCData ncData;
    // 股票細節
    private STKItem stk;
    // 高低價
    private BigDecimal hi, low;
    /**
     * Parsed in setItem and rescaled to the shared scale. Each is null when its text is missing or
     * does not parse, except that up and down fall back to twice yClose and to zero when the
     * market has no limit prices.
     */
    private BigDecimal open, up, down, deal;
    /**
     * The price values mapped to the top and bottom edges of the inner price rectangle,
     * vertexPrice; calculateValue sets them, and drawPriceVertex interpolates every y coordinate
     * between them.
     */
    private BigDecimal maxPrice, minPrice;
    /**
     * Float-precision copies of the range bounds, so the per-point loop in drawPriceVertex uses
     * plain arithmetic instead of BigDecimal.
     */
    private double maxPriceF, minPriceF;
    /**
     * The price at the centre line. Points above it are drawn red and points below it green; a
     * point exactly on it is yellow unless the previous point's side decides the colour.
     */
    private double centerPriceF;
    private BigDecimal centerPrice;
    /**
     * The reference price from setItem; whenever it is present, calculateValue uses it as
     * centerPrice.
     */
    private BigDecimal yClose;
    /**
     * A scratch rectangle reused by every getTextBounds call; read it right after the call,
     * because the next call overwrites it.
     */
    private Rect bounds;
    /**
     * Scratch output of DrawTextUtility.calculateFractionSize; its width, height and integerHeight
     * belong only to the most recent call.
     */
    private FractionRect fractionRect;
    /**
     * The size of the left label column, taken from the widest and tallest of the max label, the
     * min label and, in VOLUME_OUT mode, the max-volume label. priceWidth sets where the chart
     * area starts: vertexPrice.topLeftX is padding + priceWidth + distancePrice.
     */
    private int priceWidth, priceHeight;
    /**
     * The size of a sample time label; timeHeight is subtracted from the view height to leave room
     * for the hour labels under the frame.
     */
    private int timeWidth, timeHeight;
    /**
     * Reused for every shape; each caller resets it before building a new outline.
     */
    private Path path;
    // 圖面高寬
    private int width, height;
    // 每分鐘的寬度
    private float pixel, mDiffPixel;
    /**
     * Vertical gradients for the fills above and below the centre line; drawPriceVertex rebuilds
     * them.
     */
    private LinearGradient linearGradientBottom, linearGradientTop;
    // 價格類別 : 高低 或 漲跌
    private PriceType priceType;
    // 量類別 : 內 或 外
    private VolumeType volumeType;
    // 是否是分價
    private boolean isFraction;
    // 是否已計算價格範圍
    private boolean hasCalculateValue;
    // 是否改變了價格類別
    private boolean isChangePriceType;
    // 上下的顯示範圍
    private int distancePrice, timeDistance, distance;

    // 圖框上下界
    private float fakeTop, fakeBottom;
    /**
     * Corner coordinates of the inner price rectangle and of the volume panel. drawFrameLine
     * recomputes them on every pass. The price rectangle can be inset from the drawn frame
     * (fakeTop and fakeBottom) to leave room for the high/low labels.
     */
    private Vertex vertexPrice, vertexVolume;
    // 是否開啟開關線
    private boolean mIsOpenPriceLine;
    /**
     * The x coordinate of the query line in view pixels. The touch handlers write raw finger
     * positions into it, and onDraw and onDown clamp it to the chart's left and right edges.
     */
    private float mQueryPriceLinePosition;
    // 開關線在哪個 idx
    private int mQueryPriceLineIndex;
    // 查價線顯示的時間、價格與量
    private String queryPriceLineTime, queryPriceLinePrice, queryPriceLineVolume;
    /**
     * The ARGB colour for frames and gridlines.
     */
    private final int frameColor = 0xff343434;
    private long volumeUnit;
    private String volumeUnitText;

    /**
     * The positions and label text of the points matching ncData.maxPriceOfIndex and
     * minPriceOfIndex, found by drawPriceVertex. onDraw resets them to -1 and null before each
     * pass, and drawMaxMinPrice shifts the x values while it aligns the labels.
     */
    private float maxPriceX, maxPriceY, minPriceX, minPriceY;
    /**
     * Text size in pixels, the unit Paint.setTextSize takes.
     */
    private float textSize = 12;
    /**
     * Outer margin in pixels; the right edge of the chart lies four paddings in from the view's
     * right side.
     */
    private float padding = 3;
    private String maxPriceText, minPriceText;
    /**
     * Shared BigDecimal constants for the range arithmetic in calculateValue; dot widens a
     * zero-width range by ten percent of yClose.
     */
    private BigDecimal zero = BigDecimal.valueOf(0);
    private BigDecimal one = BigDecimal.valueOf(1);
    private BigDecimal two = BigDecimal.valueOf(2);
    private BigDecimal dot = BigDecimal.valueOf(0.1);

    private String mEmptyText = "";
    private float mEmptyTextSize = 16;
    private final String TAG = "DiagramNC";
    private final boolean DEBUG = false;

    private int textPadding = 5;
    private float textThickness = 1;

    private boolean isShowMaxMin = false;
    /**
     * Two pixels on and two off; used for the separator lines drawn across fixed-width gaps
     * between trading ranges.
     */
    private final DashPathEffect dashPath = new DashPathEffect(new float[]{2, 2}, 0);

    public TVDiagramNC(Context context) {
        super(context);
        init();
    }

    public TVDiagramNC(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TVDiagramNC(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. It creates the objects that every draw pass reuses and
     * sets the defaults: the high/low price range, volume in its own panel, and five pixels of
     * spacing between the labels, the time axis and the two panels.
     */
    private void init() {
        paint = new Paint();
        shaderPaint = new Paint();
        shaderPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        bounds = new Rect();
        fractionRect = new FractionRect();
        path = new Path();
        priceType = PriceType.PRICE_HIGH_LOW;
        volumeType = VolumeType.VOLUME_OUT;
        distancePrice = timeDistance = distance = 5;
        vertexPrice = new Vertex();
        vertexVolume = new Vertex();
        volumeUnit = 1;
        mGesture = new GestureDetector(getContext(), new CustomGesture());

        // The minimum horizontal spacing that the all-day time axis uses to skip hour labels that
        // would crowd the previous one.
        timeTextRange = getContext().getResources().getDimensionPixelSize(R.dimen.diagram_nc_time_text_range);
    }

    /**
     * 判斷畫面是否可移動.
     *
     * @return 是否可移動.
     */
    public boolean isMove() {
        // The opposite of whether the query line is shown; OnViewMove is told this value whenever
        // it changes.
        return mIsMove;
    }

    /**
     * Chooses the price range and measures the labels. In the high/low mode, or when the market
     * has no limit prices, the range is made symmetric around yClose from the larger of its
     * distances to hi and low, so yClose stays on the centre line. In the limit mode the range is
     * the limit prices, or a range derived from the day's moves when the limit-up test below
     * holds. Any exception thrown here is caught by onDraw, which then draws the empty chart.
     */
    private void calculateValue() {
        hasCalculateValue = true;
        // 計算最高最低價
        mIsRealUpDown = true;
        // Without limit prices the limit mode cannot apply, so the high/low branch below is taken
        // whatever priceType is.
        if (!MarketType.hasUpAndDownPrice(stk)) {
            mIsRealUpDown = false;
        }
        if (priceType == PriceType.PRICE_HIGH_LOW || !mIsRealUpDown) {
            mIsRealUpDown = false;
            // Without a reference price the range runs from zero to twice the open, centred on the
            // open. If open is also null, multiply throws and onDraw falls back to the empty
            // chart.
            if (yClose == null) {
                maxPrice = open.multiply(two);
                minPrice = zero;
                centerPrice = open;
            } else {
                if (hi == null || low == null) {
                    maxPrice = open.multiply(two);
                    minPrice = zero;
                    centerPrice = open;
                } else {
                    // The distance of the high above the reference price and of the low below it;
                    // for example, yClose 100, hi 104 and low 98 give 4 and 2.
                    maxPrice = hi.subtract(yClose);
                    minPrice = yClose.subtract(low);

                    // The larger distance is mirrored to the other side. In the example, 4 > 2, so
                    // the range becomes 96 to 104 and yClose sits exactly in the middle.
                    if (maxPrice.compareTo(minPrice) > 0) {
                        minPrice = yClose.subtract(maxPrice);
                        maxPrice = hi;
                    } else if (maxPrice.compareTo(minPrice) < 0) {
                        maxPrice = yClose.add(minPrice);
                        minPrice = low;
                    } else {
                        // A zero distance on both sides means hi, low and yClose are equal, so the
                        // range is widened by ten percent of yClose each way; for example, 100
                        // becomes 90 to 110.
                        if (maxPrice.compareTo(zero) == 0) {
                            maxPrice = hi.add(yClose.multiply(dot));
                        } else {
                            maxPrice = hi;
                        }

                        if (minPrice.compareTo(zero) == 0) {
                            minPrice = low.subtract(yClose.multiply(dot));
                        } else {
                            minPrice = low;
                        }
                    }

                    // Rounding outward to yClose's scale keeps the data inside the range even
                    // after the ten-percent step adds digits. With yClose 12.35, the bounds
                    // 13.5850 and 11.1150 become 13.59 and 11.11.
                    maxPrice = maxPrice.setScale(yClose.scale(), RoundingMode.UP);
                    minPrice = minPrice.setScale(yClose.scale(), RoundingMode.DOWN);

                    centerPrice = yClose;
                }
            }

        } else {
            // Limit mode for a market that has limit prices; centerPrice is yClose whenever yClose
            // is present.
            if (yClose == null) {
                maxPrice = open.multiply(two);
                minPrice = zero;
                centerPrice = open;
            } else {
                centerPrice = yClose;
            }
            // With no usable limit-up price the flag is cleared and the range falls back to the
            // mirrored high/low distances, without the ten-percent widening, or collapses to
            // yClose when hi or low is missing.
            if (up == null || up.floatValue() == 0) {
                mIsRealUpDown = false;
                if (hi == null || low == null) {
                    maxPrice = minPrice = yClose;
                } else {
                    maxPrice = hi.subtract(yClose);
                    minPrice = yClose.subtract(low);

                    if (maxPrice.compareTo(minPrice) > 0) {
                        minPrice = yClose.subtract(maxPrice);
                        maxPrice = hi;
                    } else if (maxPrice.compareTo(minPrice) < 0) {
                        maxPrice = yClose.add(minPrice);
                        minPrice = low;
                    } else {
                        maxPrice = hi;
                        minPrice = low;
                    }
                }
            } else {
                mIsRealUpDown = true;
                // When the parsed upPrice is larger than what MathUtility.mul returns for yClose
                // and "1.3", the range is built from the largest relative move plus a quarter of
                // it, rounded down to four and then two decimals; mIsRealUpDown stays true.
                // Example: yClose 100.00, hi 108.00 and low 97.00 give rate 0.0800, rate_add
                // 0.1000, add 10.00 and a range of 90.00 to 110.00.
                if (Float.parseFloat(stk.upPrice) > Float.parseFloat(MathUtility.mul(stk.yClose, "1.3"))) {
                    if (hi != null && low != null) {
                        BigDecimal rate = hi.subtract(yClose).abs().max(yClose.subtract(low).abs()).divide(yClose, 4, BigDecimal.ROUND_DOWN);
                        BigDecimal rate_add = rate.add(rate.divide(new BigDecimal(4), 4, BigDecimal.ROUND_DOWN)).setScale(4);
                        BigDecimal add = yClose.multiply(rate_add).setScale(2, BigDecimal.ROUND_DOWN);
                        maxPrice = yClose.add(add);
                        minPrice = yClose.subtract(add);
                    } else {
                        // Without the day's high and low, the limit prices are used as they are.
                        maxPrice = up;
                        minPrice = down;
                    }
                } else {
                    maxPrice = up;
                    minPrice = down;
                }
            }

            // Gives centerPrice at least the scale of maxPrice, so the centre label prints as many
            // decimals as the top label.
            if (maxPrice.scale() > centerPrice.scale()) {
                centerPrice = centerPrice.setScale(maxPrice.scale());
            }
        }

        // Converted once here so the per-point loop does not convert BigDecimals.
        centerPriceF = centerPrice.floatValue();
        maxPriceF = maxPrice.floatValue();
        minPriceF = minPrice.floatValue();

        // For fractional quotes, DrawTextUtility measures each label, and the text size drops by
        // one until the label's height is no more than its integer part's height plus a third; an
        // integerHeight of 12, for example, allows 16. The max and min labels are fitted
        // separately, and the larger width and height are kept.
        if (isFraction) {
            float plusTextSize = textSize;
            DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString()), stk, plusTextSize, textPaint, fractionRect, null);
            priceWidth = fractionRect.width;
            priceHeight = fractionRect.height;

            int calculateRange = fractionRect.integerHeight + fractionRect.integerHeight / 3;
            while (priceHeight > calculateRange) {
                plusTextSize--;
                DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString()), stk, plusTextSize, textPaint, fractionRect, null);
                priceWidth = fractionRect.width;
                priceHeight = fractionRect.height;
            }

            // Holds the max label's size while fractionRect and the fields are reused for the min
            // label.
            int plusHeight = priceHeight;
            int plusWidth = priceWidth;

            plusTextSize = textSize;
            DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString()), stk, plusTextSize, textPaint, fractionRect, null);
            priceWidth = fractionRect.width;
            priceHeight = fractionRect.height;

            calculateRange = fractionRect.integerHeight + fractionRect.integerHeight / 3;
            while (priceHeight > calculateRange) {
                plusTextSize--;
                DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString()), stk, plusTextSize, textPaint, fractionRect, null);
                priceWidth = fractionRect.width;
                priceHeight = fractionRect.height;
            }

            if (plusWidth > priceWidth) {
                priceWidth = plusWidth;
            } else {
                priceWidth = priceWidth;
            }

            if (plusHeight > priceHeight) {
                priceHeight = plusHeight;
            } else {
                priceHeight = priceHeight;
            }
        } else {
            // Plain quotes: both labels are measured at the current text size, and the larger of
            // each dimension is kept.
            String formattedMax = FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString());
            textPaint.getTextBounds(formattedMax, 0, formattedMax.length(), bounds);
            priceWidth = bounds.width();
            priceHeight = bounds.height();

            String formattedMin = FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString());
            textPaint.getTextBounds(formattedMin, 0, formattedMin.length(), bounds);
            if (bounds.width() > priceWidth) {
                priceWidth = bounds.width();
            }
            if (bounds.height() > priceHeight) {
                priceHeight = bounds.height();
            }
        }

        // In the separate-panel mode the volume labels share the same left column, so the column
        // must also fit the maximum-volume label.
        if (volumeType == VolumeType.VOLUME_OUT) {
            String formattedVolume = FinanceFormat.formatVolume(getContext(), stk.marketType, ncData.maxVolumeText);
            textPaint.getTextBounds(formattedVolume, 0, formattedVolume.length(), bounds);
            if (bounds.width() > priceWidth) {
                priceWidth = bounds.width();
            }
            if (bounds.height() > priceHeight) {
                priceHeight = bounds.height();
            }
        }
        // 計算時間文字的寬高
        textPaint.setTextSize(textSize);
        // All-day series use a two-digit sample; others use an hour-and-minute sample.
        if (ncData.isAllDay) {
            textPaint.getTextBounds("00", 0, 2, bounds);
        } else {
            textPaint.getTextBounds("00:00", 0, 5, bounds);
        }
        timeWidth = bounds.width();
        timeHeight = bounds.height();
    }

    /**
     * Lays out the frame, stores the corners that every later step uses, and strokes the outlines.
     * With a separate volume panel, the height left after the spacing, the time labels and two
     * paddings is split two thirds to prices and one third to volume. For example, height 300,
     * distance 5, timeHeight 10, timeDistance 5 and padding 3 leave 274, giving 182.67 and 91.33.
     * Outside the limit mode the inner price rectangle is inset from the frame to make room for
     * the high/low labels: by priceHeight here, or by a tenth of the frame height in the
     * single-panel layout.
     */
    private void drawFrameLine(Canvas canvas) {
        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        if (volumeType == VolumeType.VOLUME_OUT
                && ncData != null
                && ncData.isNeedDrawVolume) {
            float priceGridHeight = (height - distance - timeHeight - timeDistance - padding * 2) * 2 / 3;
            float volumeGridHeight = (height - distance - timeHeight - timeDistance - padding * 2) / 3;

            fakeTop = padding;
            fakeBottom = fakeTop + priceGridHeight;

            vertexPrice.topLeftX = padding + priceWidth + distancePrice;
            vertexPrice.topLeftY = padding + (mIsRealUpDown ? 0 : priceHeight);
            vertexPrice.topRightX = width - padding * 4;
            vertexPrice.topRightY = padding + (mIsRealUpDown ? 0 : priceHeight);
            vertexPrice.bottomLeftX = vertexPrice.topLeftX;
            // Subtracting the inset twice puts the inner bottom edge priceHeight above fakeBottom,
            // mirroring the inset at the top.
            vertexPrice.bottomLeftY = vertexPrice.topLeftY + priceGridHeight - (mIsRealUpDown ? 0 : priceHeight) * 2;
            vertexPrice.bottomRightX = vertexPrice.topRightX;
            vertexPrice.bottomRightY = vertexPrice.bottomLeftY;
            path.reset();
            // The outline follows the outer frame at fakeTop and fakeBottom, not the inset
            // corners; the inset edges are stroked separately at the end of this method.
            path.moveTo(vertexPrice.topLeftX, fakeTop);
            path.lineTo(vertexPrice.topRightX, fakeTop);
            path.lineTo(vertexPrice.bottomRightX, fakeBottom);
            path.lineTo(vertexPrice.bottomLeftX, fakeBottom);
            path.close();
            canvas.drawPath(path, paint);

            vertexVolume.topLeftX = vertexPrice.bottomLeftX;
            // The added inset cancels the one subtracted above, so the volume panel starts
            // distance pixels below fakeBottom.
            vertexVolume.topLeftY = vertexPrice.bottomLeftY + distance + (mIsRealUpDown ? 0 : priceHeight);
            vertexVolume.topRightX = vertexPrice.bottomRightX;
            vertexVolume.topRightY = vertexVolume.topLeftY;
            vertexVolume.bottomLeftX = vertexPrice.bottomLeftX;
            vertexVolume.bottomLeftY = vertexVolume.topLeftY + distance + volumeGridHeight;
            vertexVolume.bottomRightX = vertexPrice.bottomRightX;
            vertexVolume.bottomRightY = vertexVolume.bottomLeftY;

            path.reset();
            path.moveTo(vertexVolume.topLeftX, vertexVolume.topLeftY);
            path.lineTo(vertexVolume.topRightX, vertexVolume.topRightY);
            path.lineTo(vertexVolume.bottomRightX, vertexVolume.bottomRightY);
            path.lineTo(vertexVolume.bottomLeftX, vertexVolume.bottomLeftY);
            path.close();
            canvas.drawPath(path, paint);
        } else {
            // Single-panel layout: the frame runs from padding down to timeHeight plus padding
            // above the view's bottom edge.
            fakeTop = padding;
            fakeBottom = height - timeHeight - padding;

            vertexPrice.topLeftX = padding + priceWidth + distancePrice;
            if (mIsRealUpDown) {
                vertexPrice.topLeftY = padding;
            } else {
                // The inset is one tenth of the frame height on each side. With fakeBottom 287 and
                // padding 3 it is 28.4, which puts the inner edges at 31.4 and 258.6.
                vertexPrice.topLeftY = ((fakeBottom - padding) / 10) + padding;
            }
            vertexPrice.topRightX = width - padding * 4;
            vertexPrice.topRightY = vertexPrice.topLeftY;
            vertexPrice.bottomLeftX = vertexPrice.topLeftX;
            if (mIsRealUpDown) {
                vertexPrice.bottomLeftY = fakeBottom;
            } else {
                vertexPrice.bottomLeftY = fakeBottom - (fakeBottom - padding) / 10;
            }
            vertexPrice.bottomRightX = vertexPrice.topRightX;
            vertexPrice.bottomRightY = vertexPrice.bottomLeftY;
            path.reset();
            path.moveTo(vertexPrice.topLeftX, fakeTop);
            path.lineTo(vertexPrice.topRightX, fakeTop);
            path.lineTo(vertexPrice.bottomRightX, fakeBottom);
            path.lineTo(vertexPrice.bottomLeftX, fakeBottom);
            path.close();
            canvas.drawPath(path, paint);
        }

        // 上/漲停板線
        if (ncData != null && !mIsRealUpDown) {
            // These lines mark the inner edges that carry maxPrice and minPrice when those edges
            // are inset from the frame.
            canvas.drawLine(vertexPrice.topLeftX, vertexPrice.topLeftY, vertexPrice.topRightX, vertexPrice.topRightY, paint);
            canvas.drawLine(vertexPrice.bottomLeftX, vertexPrice.bottomLeftY, vertexPrice.bottomRightX, vertexPrice.bottomRightY, paint);
        }
    }

    /**
     * Draws the labels for the series maximum and minimum at the points drawPriceVertex recorded,
     * so it must run after that step. Each label is red, green or white depending on how its price
     * compares with the parsed yClose. When the maximum equals the minimum only one label is
     * drawn: the minimum if it lies below yClose, otherwise the maximum. Each label stays inside
     * the chart horizontally: left-aligned at the left edge, right-aligned at the right edge, and
     * otherwise centred on its point.
     */
    private void drawMaxMinPrice(Canvas canvas) {
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(textSize);

        float nowPrice = Float.parseFloat(stk.yClose);

        mIsDrawMaxPrice = false;
        mIsDrawMinPrice = false;

        if (ncData.maxPrice == ncData.minPrice) {
            if (ncData.maxPrice < nowPrice) {
                mIsDrawMinPrice = true;
            } else {
                mIsDrawMaxPrice = true;
            }

        } else {
            mIsDrawMaxPrice = true;
            mIsDrawMinPrice = true;
        }

        if (maxPriceText != null && mIsDrawMaxPrice) {
            if (ncData.maxPrice > nowPrice) {
                textPaint.setColor(Color.RED);
            } else if (ncData.maxPrice < nowPrice) {
                textPaint.setColor(Color.GREEN);
            } else {
                textPaint.setColor(Color.WHITE);
            }

            // 最高股價
            if (isFraction) {
                float plusTextSize = textSize;
                int plusHeight, plusWidth;
                DrawTextUtility.calculateFractionSize(
                        FinanceFormat.formatPrice(stk.marketType, maxPriceText),
                        stk,
                        plusTextSize,
                        textPaint,
                        fractionRect,
                        null);
                plusWidth = fractionRect.width;
                plusHeight = fractionRect.height;
                int calculateRange = fractionRect.integerHeight + fractionRect.integerHeight / 3;
                while (priceHeight > calculateRange) {
                    plusTextSize--;
                    DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, maxPriceText),
                            stk,
                            plusTextSize,
                            textPaint,
                            fractionRect,
                            null);
                    plusWidth = fractionRect.width;
                    plusHeight = fractionRect.height;
                }

                plusTextSize = textSize;
                int align;

                DrawTextUtility.calculateFractionSize(
                        FinanceFormat.formatPrice(stk.marketType, maxPriceText),
                        stk,
                        plusTextSize,
                        textPaint,
                        fractionRect,
                        null);
                calculateRange = fractionRect.integerHeight + fractionRect.integerHeight / 3;
                while (priceHeight > calculateRange) {
                    plusTextSize--;
                    DrawTextUtility.calculateFractionSize(
                            FinanceFormat.formatPrice(stk.marketType, maxPriceText),
                            stk,
                            plusTextSize,
                            textPaint,
                            fractionRect,
                            null);
                }

                // The label box is at least as large as the axis label column, so these labels use
                // the same fitted size as the axis labels.
                if (priceWidth > plusWidth) {
                    plusWidth = priceWidth;
                }
                if (priceHeight > plusHeight) {
                    plusHeight = priceHeight;
                }
                // Example with chart edges at 40 and 300 and a label 30 wide. A point at x 50
                // gives 35, left of the edge, so the label starts at 40; a point at 290 gives 305,
                // so the label starts at 270; a point at 150 gives a centred label starting at
                // 135.
                if (maxPriceX - plusWidth / 2 < vertexPrice.topLeftX) {
                    maxPriceX = vertexPrice.topLeftX;
                    align = Gravity.LEFT;
                } else if (maxPriceX + plusWidth / 2 > vertexPrice.topRightX) {
                    maxPriceX = vertexPrice.topRightX - plusWidth;
                    align = Gravity.RIGHT;
                } else {
                    maxPriceX -= plusWidth / 2;
                    align = Gravity.CENTER;
                }

                DrawTextUtility.drawFraction(canvas,
                        FinanceFormat.formatPrice(stk.marketType, maxPriceText),
                        stk,
                        maxPriceX,
                        maxPriceY - padding,
                        plusWidth,
                        plusHeight,
                        textSize,
                        textPaint,
                        align);
            } else {
                String formattedMax = FinanceFormat.formatPrice(stk.marketType, maxPriceText);
                textPaint.getTextBounds(formattedMax, 0, formattedMax.length(), bounds);
                int plusWidth = bounds.width();

                if (maxPriceX - plusWidth / 2 < vertexPrice.topLeftX) {
                    maxPriceX = vertexPrice.topLeftX;
                } else {
                    if (maxPriceX + plusWidth / 2 > vertexPrice.topRightX) {
                        maxPriceX = vertexPrice.topRightX - plusWidth;
                    } else {
                        maxPriceX -= plusWidth / 2;
                    }
                }

                // drawText takes a baseline, so subtracting 5 puts the text just above the high
                // point.
                canvas.drawText(formattedMax, maxPriceX, maxPriceY - 5, textPaint);
            }
        }

        if (minPriceText != null && mIsDrawMinPrice) {
            if (ncData.minPrice > nowPrice) {
                textPaint.setColor(Color.RED);
            } else if (ncData.minPrice < nowPrice) {
                textPaint.setColor(Color.GREEN);
            } else {
                textPaint.setColor(Color.WHITE);
            }

            // 最低股價
            if (isFraction) {
                float plusTextSize = textSize;
                int plusHeight, plusWidth;
                DrawTextUtility.calculateFractionSize(
                        FinanceFormat.formatPrice(stk.marketType, minPriceText),
                        stk,
                        plusTextSize,
                        textPaint,
                        fractionRect,
                        null);
                int calculateRange = fractionRect.integerHeight + fractionRect.integerHeight / 3;
                while (priceHeight > calculateRange) {
                    plusTextSize = plusTextSize - 1;
                    DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, minPriceText),
                            stk,
                            plusTextSize,
                            textPaint,
                            fractionRect,
                            null);
                }
                // Saved because the loop below uses the priceHeight field as its working value.
                int lastPriceHeight = priceHeight;

                plusTextSize = textSize;
                int align;

                DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, minPriceText),
                        stk,
                        plusTextSize, textPaint, fractionRect, null);
                plusWidth = fractionRect.width;
                priceHeight = fractionRect.height;
                calculateRange = fractionRect.integerHeight + fractionRect.integerHeight / 3;
                while (priceHeight > calculateRange) {
                    plusTextSize--;
                    DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, minPriceText),
                            stk,
                            plusTextSize, textPaint, fractionRect, null);
                    plusWidth = fractionRect.width;
                    priceHeight = fractionRect.height;
                }

                plusHeight = priceHeight;
                // Restores the shared label height, so later steps and later passes still see the
                // size calculateValue measured.
                priceHeight = lastPriceHeight;
                if (priceWidth > plusWidth) {
                    plusWidth = priceWidth;
                }
                if (lastPriceHeight > plusHeight) {
                    plusHeight = lastPriceHeight;
                }
                if (minPriceX - plusWidth / 2 < vertexPrice.topLeftX) {
                    minPriceX = vertexPrice.topLeftX;
                    align = Gravity.LEFT;
                } else if (minPriceX + plusWidth / 2 > vertexPrice.topRightX) {
                    minPriceX = vertexPrice.topRightX - plusWidth;
                    align = Gravity.RIGHT;
                } else {
                    minPriceX -= plusWidth / 2;
                    align = Gravity.CENTER;
                }

                DrawTextUtility.drawFraction(canvas,
                        FinanceFormat.formatPrice(stk.marketType, minPriceText),
                        stk,
                        minPriceX,
                        minPriceY + padding,
                        plusWidth,
                        plusHeight,
                        textSize,
                        textPaint,
                        align);
            } else {
                String formattedMin = FinanceFormat.formatPrice(stk.marketType, minPriceText);
                textPaint.getTextBounds(formattedMin, 0, formattedMin.length(), bounds);
                int plusWidth = bounds.width();
                int plusHeight = bounds.height();
                if (minPriceX - plusWidth / 2 < vertexPrice.topLeftX) {
                    minPriceX = vertexPrice.topLeftX;
                } else {
                    if (minPriceX + plusWidth / 2 > vertexPrice.topRightX) {
                        minPriceX = vertexPrice.topRightX - plusWidth;
                    } else {
                        minPriceX -= plusWidth / 2;
                    }
                }
                // Moving the baseline down by the label height plus 5 puts the text just below the
                // low point.
                minPriceY += plusHeight;
                canvas.drawText(formattedMin, minPriceX, minPriceY + 5, textPaint);
            }
        }
    }

    /**
     * Draws the left axis, each label with a horizontal gridline: maxPrice at the inner top edge,
     * a red label a quarter of the way down, centerPrice in white beside a blue centre line, a
     * green label three quarters of the way down, and minPrice at the inner bottom edge. In the
     * limit mode the top and bottom labels are white on filled red and green boxes sized to their
     * text, marking the limit prices.
     */
    private void drawPriceLine(Canvas canvas) {
        paint.reset();

        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        if (mIsRealUpDown) {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            if (isFraction) {
                // The fractional box is sized to the measured fraction of the unformatted maxPrice
                // text and hangs down from the inner top edge.
                DrawTextUtility.calculateFractionSize(maxPrice.toPlainString(), stk, textSize, textPaint, fractionRect, null);
                canvas.drawRect(vertexPrice.topLeftX - distancePrice - fractionRect.width, vertexPrice.topLeftY + 0, vertexPrice.topLeftX - distancePrice, vertexPrice.topLeftY + fractionRect.height, paint);
            } else {
                textPaint.getTextBounds(maxPrice.toPlainString(), 0, maxPrice.toPlainString().length(), bounds);
                canvas.drawRect(vertexPrice.topLeftX - distancePrice - bounds.width() - 2, vertexPrice.topLeftY - 2, vertexPrice.topLeftX - distancePrice + 2, vertexPrice.topLeftY + bounds.height() + 2, paint);
            }
        } else {
            textPaint.setColor(Color.RED);
        }
        textPaint.setTextSize(textSize);
        if (isFraction) {
            DrawTextUtility.drawFraction(canvas,
                    FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString()),
                    stk,
                    vertexPrice.topLeftX - distancePrice - priceWidth,
                    vertexPrice.topLeftY,
                    priceWidth,
                    priceHeight,
                    textSize,
                    textPaint,
                    Gravity.RIGHT);
        } else {
            DrawTextUtility.drawSimpleText(getContext(),
                    vertexPrice.topLeftX - distancePrice - this.priceWidth,
                    vertexPrice.topLeftY - 2,
                    vertexPrice.topLeftX - distancePrice + 2,
                    vertexPrice.topLeftY + this.priceHeight + 2,
                    canvas,
                    textSize,
                    textPaint,
                    FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString()),
                    Gravity.RIGHT);
        }

        textPaint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);
        // maxPrice - centerPrice
        BigDecimal diff = maxPrice.subtract(centerPrice).divide(BigDecimal.valueOf(2), maxPrice.scale(), RoundingMode.DOWN);
        BigDecimal drawResult = maxPrice;
        float beginDraw = vertexPrice.topLeftY;
        float diffDraw = (vertexPrice.bottomLeftY - vertexPrice.topLeftY) / 2 / 2;
        for (int i = 0; i < 1; i++) {
            textPaint.setTextSize(textSize);
            drawResult = drawResult.subtract(diff);
            beginDraw += diffDraw;
            if (isFraction) {
                DrawTextUtility.drawFraction(canvas,
                        FinanceFormat.formatPrice(stk.marketType, drawResult.toPlainString()),
                        stk,
                        vertexPrice.topLeftX - distancePrice - priceWidth,
                        beginDraw - priceHeight / 2,
                        priceWidth, priceHeight,
                        textSize,
                        textPaint,
                        Gravity.RIGHT);
            } else {
                DrawTextUtility.drawSimpleText(getContext(),
                        vertexPrice.topLeftX - distancePrice - this.priceWidth,
                        beginDraw - priceHeight,
                        vertexPrice.topLeftX - distancePrice + 2,
                        beginDraw + priceHeight,
                        canvas,
                        textSize,
                        textPaint,
                        FinanceFormat.formatPrice(stk.marketType, drawResult.toPlainString()),
                        Gravity.RIGHT);
            }
            canvas.drawLine(vertexPrice.topLeftX, beginDraw, vertexPrice.topRightX, beginDraw, paint);
        }

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        paint.setColor(0xff3f9ac1);
        // The centre line is drawn at the vertical middle of the inner rectangle and labelled with
        // centerPrice.
        float beginDrawCenter = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;

        if (isFraction) {
            DrawTextUtility.drawFraction(canvas,
                    FinanceFormat.formatPrice(stk.marketType, centerPrice.toPlainString()),
                    stk,
                    vertexPrice.topLeftX - distancePrice - priceWidth,
                    beginDrawCenter - priceHeight / 2,
                    priceWidth,
                    priceHeight,
                    textSize,
                    textPaint,
                    Gravity.RIGHT);
        } else {
            DrawTextUtility.drawSimpleText(getContext(),
                    vertexPrice.topLeftX - distancePrice - this.priceWidth,
                    beginDrawCenter - priceHeight,
                    vertexPrice.topLeftX - distancePrice + 2,
                    beginDrawCenter + priceHeight,
                    canvas,
                    textSize,
                    textPaint,
                    FinanceFormat.formatPrice(stk.marketType, centerPrice.toPlainString()),
                    Gravity.RIGHT);
        }
        canvas.drawLine(vertexPrice.topLeftX, beginDrawCenter, vertexPrice.topRightX, beginDrawCenter, paint);

        textPaint.setColor(Color.GREEN);
        paint.setColor(frameColor);
        // The same construction below the centre: 100.00 and 90.00 give 5.00, so 95.00 is drawn
        // three quarters of the way down.
        diff = centerPrice.subtract(minPrice).divide(BigDecimal.valueOf(2), centerPrice.scale(), RoundingMode.DOWN);
        drawResult = centerPrice;
        beginDraw = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
        diffDraw = (vertexPrice.bottomLeftY - vertexPrice.topLeftY) / 2 / 2;
        for (int i = 0; i < 1; i++) {
            textPaint.setTextSize(textSize);
            drawResult = drawResult.subtract(diff);
            beginDraw += diffDraw;
            if (isFraction) {
                DrawTextUtility.drawFraction(canvas,
                        FinanceFormat.formatPrice(stk.marketType, drawResult.toPlainString()),
                        stk,
                        vertexPrice.topLeftX - distancePrice - priceWidth,
                        beginDraw - priceHeight / 2,
                        priceWidth, priceHeight,
                        textSize,
                        textPaint,
                        Gravity.RIGHT);
            } else {
                DrawTextUtility.drawSimpleText(getContext(),
                        vertexPrice.topLeftX - distancePrice - this.priceWidth,
                        beginDraw - priceHeight,
                        vertexPrice.topLeftX - distancePrice + 2,
                        beginDraw + priceHeight,
                        canvas,
                        textSize,
                        textPaint,
                        FinanceFormat.formatPrice(stk.marketType, drawResult.toPlainString()),
                        Gravity.RIGHT);
            }
            canvas.drawLine(vertexPrice.topLeftX, beginDraw, vertexPrice.topRightX, beginDraw, paint);
        }

        // 跌停板
        if (mIsRealUpDown) {
            paint.setColor(0xff008000);
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            // The box is sized to the unformatted minPrice text and anchored on the inner bottom
            // edge.
            textPaint.getTextBounds(minPrice.toPlainString(), 0, minPrice.toPlainString().length(), bounds);
            canvas.drawRect(vertexPrice.bottomLeftX - distancePrice - bounds.width() - 2, vertexPrice.bottomLeftY - bounds.height() - 2, vertexPrice.bottomLeftX - distancePrice + 2, vertexPrice.bottomLeftY + 2, paint);
        } else {
            textPaint.setColor(Color.GREEN);
        }
        textPaint.setTextSize(textSize);
        if (isFraction) {
            DrawTextUtility.drawFraction(canvas,
                    FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString()),
                    stk,
                    vertexPrice.bottomLeftX - distancePrice - priceWidth,
                    vertexPrice.bottomLeftY - priceHeight,
                    priceWidth,
                    priceHeight,
                    textSize,
                    textPaint,
                    Gravity.RIGHT);
        } else {
            DrawTextUtility.drawSimpleText(getContext(),
                    vertexPrice.bottomLeftX - distancePrice - this.priceWidth,
                    vertexPrice.bottomLeftY - this.priceHeight,
                    vertexPrice.bottomLeftX - distancePrice + 2,
                    vertexPrice.bottomLeftY + 2,
                    canvas,
                    textSize,
                    textPaint,
                    FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString()),
                    Gravity.RIGHT);
        }
    }

    /**
     * Draws the price series. First it finds how far the closes go above and below centerPriceF,
     * to size the gradients. Then it walks the trading ranges in order, turning each close into y
     * = (maxPrice − price) / (maxPrice − minPrice) × height + top; with 110, 90, a height of 200,
     * a top of 20 and a price of 105, y is 70. The path is stroked, and wherever the price crosses
     * or touches the centre line, the area between the line and the centre is closed and filled
     * with that side's gradient. This step also records the high, low and query points for the
     * steps that follow.
     */
    private void drawPriceVertex(Canvas canvas) {
        float vertexHeight = vertexPrice.bottomLeftY - vertexPrice.topLeftY;
        float centerY = vertexPrice.topLeftY + vertexHeight / 2;
        double vertexDiff = maxPrice.subtract(minPrice).doubleValue();
        double lineHeightPositive = 0, lineHeightNegative = 0;
        path.reset();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(textThickness);
        // 找出高於、低於中心價的最大差距，用於漸層範圍
        for (int k = 0; k < ncData.close.size(); k++) {
            double p = ncData.close.get(k) - centerPriceF;
            if (p > 0) {
                if (lineHeightPositive < p) {
                    lineHeightPositive = p;
                }
            } else if (p < 0) {
                if (lineHeightNegative > p) {
                    lineHeightNegative = p;
                }
            }
        }
        // The share of the upper half that the highest close reaches. With the top at 110, the
        // centre at 100 and a highest close of 105 it is 0.5, so the red gradient starts halfway
        // between the centre line and the top edge; a zero-height half falls back to 1.
        float positiveRate;
        if ((maxPriceF - centerPriceF) != 0) {
            positiveRate = (float) (lineHeightPositive / (maxPriceF - centerPriceF));
        } else {
            positiveRate = 1;
        }
        // The same share for the lower half, measured against minPriceF.
        float nagativeRate;
        if ((maxPriceF - centerPriceF) != 0) {
            nagativeRate = (float) (lineHeightNegative / (minPriceF - centerPriceF));
        } else {
            nagativeRate = 1;
        }

        // The gradients are rebuilt on every draw, since they depend on the geometry and on the
        // price data.
        if (vertexHeight > 0) {
            mDiffPixel = vertexHeight;
            // Each gradient runs from alpha 200 at the farthest close to alpha 35 at the centre
            // line, with a stop at 70 percent; CLAMP keeps the end colours beyond that span.
            linearGradientTop = new LinearGradient(0, centerY - (centerY - vertexPrice.topLeftY) * positiveRate, 0, centerY,
                    new int[]{Color.argb(200, 150, 0, 0),
                            Color.argb(150, 150, 0, 0),
                            Color.argb(35, 150, 0, 0)},
                    new float[]{0, 0.7f, 1}, Shader.TileMode.CLAMP);
            linearGradientBottom = new LinearGradient(0, centerY + (vertexPrice.bottomLeftY - centerY) * nagativeRate, 0, centerY,
                    new int[]{Color.argb(200, 0, 80, 0),
                            Color.argb(150, 0, 80, 0),
                            Color.argb(35, 0, 80, 0)},
                    new float[]{0, 0.7f, 1}, Shader.TileMode.CLAMP);
        }

        // 繪圖
        float beginX = vertexPrice.bottomLeftX;
        // startX is where the current fill area begins on the centre line.
        float startX = 0;
        // The y of the previous point, starting at the centre; it decides the colour when a point
        // lies exactly on the centre.
        float tmpY = centerY;
        int dpIdx = 0;
        int idx = 0;// 用來指到要用的idx。
        // tmpMinute is the minute index at the start of the current range, and basicMinute is the
        // lowest index this range accepts. Together with beginX they map an index to x = beginX +
        // (index − tmpMinute) × pixel.
        int tmpMinute = 0;
        int basicMinute = 0;
        // dpIdx becomes the minute index at the end of range j, and the loop below consumes every
        // point up to it. idx carries over between ranges, so each point is visited once.
        for (int j = 0; j < ncData.range.size(); j++) {
            if (j != 0) {
                basicMinute = dpIdx;
            }
            dpIdx += ncData.minute.get(j);
            // Each range starts a new path.
            path.reset();
            boolean isFirst = true;
            while (idx < ncData.idx.size() && ncData.idx.get(idx) <= dpIdx) {
                int idxElement = ncData.idx.get(idx);
                double nowPrice = ncData.close.get(idx);

                // 略過不屬於此段的資料
                if (ncData.idx.get(idx) < basicMinute) {
                    idx++;
                    continue;
                }
                float y;
                // A zero-height range puts every point on the centre line and avoids dividing by
                // zero.
                if (vertexDiff == 0) {
                    y = centerY;
                } else if (nowPrice == centerPriceF) {
                    y = centerY;
                } else {
                    y = (float) ((maxPriceF - nowPrice) / vertexDiff * vertexHeight + vertexPrice.topLeftY);
                }
                // Clamped to the outer frame, which lies outside the inner rectangle when the
                // rectangle is inset, so prices slightly beyond maxPrice or minPrice still show.
                if (y < fakeTop) {
                    y = fakeTop;
                } else if (y > fakeBottom) {
                    y = fakeBottom;
                }
                // For the range's first point: if it falls exactly on the range start, the path
                // begins there. Otherwise a segment joins the range start, at the previous level,
                // to the point, and startX is pulled back to the range start so the fill also
                // covers that segment. The stroke colour and the gradient are chosen from the
                // point's side of the centre.
                if (isFirst) {
                    startX = beginX + pixel * (ncData.idx.get(idx) - tmpMinute);
                    if (ncData.idx.get(idx) == tmpMinute) {
                        path.moveTo(startX, y);
                    } else {
                        path.moveTo(beginX, tmpY);
                        path.lineTo(startX, y);
                        startX = beginX;
                    }
                    // 上正漲，下負跌。
                    if (nowPrice > centerPriceF) {
                        shaderPaint.setShader(linearGradientTop);
                        paint.setColor(Color.RED);
                    } else if (nowPrice < centerPriceF) {
                        shaderPaint.setShader(linearGradientBottom);
                        paint.setColor(Color.GREEN);
                    } else {
                        if (tmpY < centerY) {
                            paint.setColor(Color.RED);
                        } else if (tmpY > centerY) {
                            paint.setColor(Color.GREEN);
                        } else {
                            paint.setColor(Color.YELLOW);
                        }
                    }
                    isFirst = false;
                }

                // The x of the current point, whatever the name says; the branches below move it
                // to the crossing x.
                float nextX = beginX + (ncData.idx.get(idx) - tmpMinute) * pixel;
                // The branches below need a following point in the same range; the last point of a
                // range, or of all the data, takes the else branch.
                if (idx != ncData.idx.size() - 1 && ncData.idx.get(idx + 1) <= dpIdx) {
                    double nextPrice = ncData.close.get(idx + 1);
                    float nextWidth = (ncData.idx.get(idx + 1) - ncData.idx.get(idx)) * pixel;
                    if (nowPrice > centerPriceF) {
                        if (nextPrice < centerPriceF) {
                            // 由漲轉跌，線段畫到與中心線的交點
                            path.lineTo(nextX, y);
                            float nextY = (float) (vertexDiff == 0 ? centerPriceF
                                    : (maxPriceF - nextPrice) / vertexDiff * vertexHeight + vertexPrice.topLeftY);
                            // Linear interpolation of where the segment crosses the centre. A
                            // point 20 px above the centre followed by one 10 px below, 3 px
                            // apart, gives a crossing 3 × 20 / 30 = 2 px to the right.
                            nextX += nextWidth * Math.abs(y - centerY) / (Math.abs(y - centerY) + Math.abs(nextY - centerY));
                            path.lineTo(nextX, centerY);
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, paint);
                            // After the stroke, the same path is closed back along the centre line
                            // to startX and filled; a fresh path then starts at the crossing with
                            // the other side's colours.
                            path.lineTo(startX, centerY);
                            path.close();
                            canvas.drawPath(path, shaderPaint);
                            paint.setStyle(Paint.Style.STROKE);
                            shaderPaint.setShader(linearGradientBottom);
                            path.reset();
                            path.moveTo(nextX, centerY);
                            paint.setColor(Color.GREEN);
                            startX = nextX;
                        } else if (nextPrice == centerPriceF) {
                            path.lineTo(nextX, y);
                            nextX += nextWidth;
                            path.lineTo(nextX, centerY);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(Color.RED);
                            canvas.drawPath(path, paint);
                            paint.setColor(Color.YELLOW);
                        } else {
                            path.lineTo(nextX, y);
                            paint.setColor(Color.RED);
                        }
                        tmpY = y;
                    } else if (nowPrice < centerPriceF) {
                        if (nextPrice > centerPriceF) {
                            // 由跌轉漲，線段畫到與中心線的交點
                            path.lineTo(nextX, y);
                            float nextY = (float) (vertexDiff == 0 ? centerPriceF
                                    : (maxPriceF - nextPrice) / vertexDiff * vertexHeight + vertexPrice.topLeftY);
                            nextX += nextWidth * Math.abs(y - centerY) / (Math.abs(y - centerY) + Math.abs(nextY - centerY));
                            path.lineTo(nextX, centerY);
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, paint);
                            path.lineTo(startX, centerY);
                            path.close();
                            canvas.drawPath(path, shaderPaint);
                            paint.setStyle(Paint.Style.STROKE);
                            shaderPaint.setShader(linearGradientTop);
                            path.reset();
                            path.moveTo(nextX, centerY);
                            paint.setColor(Color.RED);
                            startX = nextX;
                        } else if (nextPrice == centerPriceF) {
                            path.lineTo(nextX, y);
                            nextX += nextWidth;
                            path.lineTo(nextX, centerY);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(Color.GREEN);
                            canvas.drawPath(path, paint);
                            paint.setColor(Color.YELLOW);
                        } else {
                            path.lineTo(nextX, y);
                            paint.setColor(Color.GREEN);
                        }
                        tmpY = y;
                    } else {
                        // The current point is on the centre line. The area built so far, whose
                        // side is known from tmpY, is closed and filled, or stroked when it was
                        // flat, and a new path starts here in the colour of the side the next
                        // point is on.
                        if (nextPrice > centerPriceF) {
                            paint.setStyle(Paint.Style.STROKE);
                            if (tmpY > centerY) {
                                path.lineTo(startX, centerY);
                                path.close();
                                shaderPaint.setShader(linearGradientBottom);
                                canvas.drawPath(path, shaderPaint);
                                startX = nextX;
                            } else if (tmpY < centerY) {
                                path.lineTo(startX, centerY);
                                path.close();
                                shaderPaint.setShader(linearGradientTop);
                                canvas.drawPath(path, shaderPaint);
                                startX = nextX;
                            } else {
                                canvas.drawPath(path, paint);
                            }
                            path.reset();
                            path.moveTo(nextX, centerY);
                            paint.setColor(Color.RED);
                            shaderPaint.setShader(linearGradientTop);
                        } else if (nextPrice < centerPriceF) {
                            paint.setStyle(Paint.Style.STROKE);
                            if (tmpY > centerY) {
                                path.lineTo(startX, centerY);
                                path.close();
                                shaderPaint.setShader(linearGradientBottom);
                                canvas.drawPath(path, shaderPaint);
                                startX = nextX;
                            } else if (tmpY < centerY) {
                                path.lineTo(startX, centerY);
                                path.close();
                                shaderPaint.setShader(linearGradientTop);
                                canvas.drawPath(path, shaderPaint);
                                startX = nextX;
                            } else {
                                canvas.drawPath(path, paint);
                            }
                            path.reset();
                            path.moveTo(nextX, centerY);
                            paint.setColor(Color.GREEN);
                            shaderPaint.setShader(linearGradientBottom);
                        } else if (tmpY > centerY) {
                            path.lineTo(startX, centerY);
                            path.close();
                            shaderPaint.setShader(linearGradientBottom);
                            canvas.drawPath(path, shaderPaint);
                            path.reset();
                            path.moveTo(nextX, centerY);
                            path.lineTo(nextWidth + nextX, centerY);
                            startX = nextX;
                        } else if (tmpY < centerY) {
                            path.lineTo(startX, centerY);
                            path.close();
                            shaderPaint.setShader(linearGradientTop);
                            canvas.drawPath(path, shaderPaint);
                            path.reset();
                            path.moveTo(nextX, centerY);
                            path.lineTo(nextWidth + nextX, centerY);
                            startX = nextX;
                        } else {
                            // Still flat: the yellow run is extended.
                            path.lineTo(nextWidth + nextX, centerY);
                            paint.setColor(Color.YELLOW);
                        }
                        tmpY = centerY;
                    }
                } else {
                    // 此段的最後一點
                    path.lineTo(nextX, y);
                    if (y < centerY) { //上/漲
                        paint.setColor(Color.RED);
                    } else if (y > centerY) { //下/跌
                        paint.setColor(Color.GREEN);
                    } else { //平
                        if (tmpY < centerY) {
                            paint.setColor(Color.RED);
                        } else if (tmpY > centerY) {
                            paint.setColor(Color.GREEN);
                        } else {
                            paint.setColor(Color.YELLOW);
                        }
                    }
                    // After the stroke, the path is closed along the centre line back to startX
                    // and filled with whatever gradient shaderPaint holds. The half-minute detour
                    // to the right lies on the centre line, so it adds no area.
                    canvas.drawPath(path, paint);
                    path.lineTo(pixel / 2 + nextX, centerY);
                    path.lineTo(nextX, centerY);
                    path.lineTo(startX, centerY);
                    path.close();
                    canvas.drawPath(path, shaderPaint);
                    paint.setStyle(Paint.Style.STROKE);
                    path.reset();
                    tmpY = y;
                }

                //最大值、最小值的點在哪裡。
                if (ncData.maxPriceOfIndex != -1 && idxElement == ncData.maxPriceOfIndex) {
                    maxPriceX = nextX;
                    maxPriceY = y;
                    maxPriceText = ncData.closeText.get(idx);
                }
                if (ncData.minPriceOfIndex != -1 && idxElement == ncData.minPriceOfIndex) {
                    minPriceX = nextX;
                    minPriceY = y;
                    minPriceText = ncData.closeText.get(idx);
                }

                // Snaps the query line to a point within half a minute of it, and a later match
                // overwrites an earlier one. drawQueryPriceLine reads the result, so it must run
                // after this method.
                if (Math.abs(nextX - mQueryPriceLinePosition) <= pixel / 2) {
                    mQueryPriceLineIndex = idx;
                }

                idx++;

            }

            // Moves to the end of the range, then across the gap to the next one. Ranges are read
            // as eight-digit HHmmHHmm strings, and the gap is the next start minus this end,
            // wrapped past midnight: 13:30 to 14:00 is 30 minutes, and 23:30 to 00:15 is −1395 +
            // 1440 = 45. rangeDistance decides how the gap is drawn: as minutes of width (−1), as
            // a fixed number of pixels (> 0) or not at all (0). The minute index always advances
            // by the full gap.
            beginX += ncData.minute.get(j) * pixel;
            if (j < ncData.rangeCount - 1) {
                int hour1 = Integer.parseInt(ncData.range.get(j).substring(4, 6));
                int minute1 = Integer.parseInt(ncData.range.get(j).substring(6, 8));
                int hour2 = Integer.parseInt(ncData.range.get(j + 1).substring(0, 2));
                int minute2 = Integer.parseInt(ncData.range.get(j + 1).substring(2, 4));
                int diffMinute = ((hour2 - hour1) * 60 + minute2) - minute1;
                if (diffMinute < 0) {
                    diffMinute += 24 * 60;
                }
                if (ncData.rangeDistance == -1) {
                    //純時間間距
                    beginX += diffMinute * pixel;
                } else if (ncData.rangeDistance > 0) {
                    beginX += ncData.rangeDistance;
                } else {
                    //沒有距離
                }
                // tmpMinute becomes the index of the next range's first minute, so a point with
                // that index is drawn at the next range's left edge.
                tmpMinute = dpIdx + diffMinute;
                dpIdx = tmpMinute;
            }
        }
    }

    /**
     * Draws the yellow query line through the frame, and through the volume panel in the
     * separate-panel layout. If drawPriceVertex matched a point, it also draws a black box with a
     * white border listing the time, the price and, when volume is drawn, the volume. The box is
     * centred in the half of the chart opposite the line and is as wide as the widest value plus
     * the caption width.
     */
    private void drawQueryPriceLine(Canvas canvas) {
        paint.reset();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawLine(mQueryPriceLinePosition, fakeTop, mQueryPriceLinePosition, fakeBottom, paint);

        if (volumeType == VolumeType.VOLUME_OUT) {
            canvas.drawLine(mQueryPriceLinePosition, vertexVolume.topLeftY, mQueryPriceLinePosition, vertexVolume.bottomLeftY, paint);
        }

        // mQueryPriceLineIndex stays −1 from onDraw when no point was within half a minute of the
        // line, and then only the line is drawn.
        if (mQueryPriceLineIndex >= 0 && mQueryPriceLineIndex < ncData.idx.size()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(textSize);
            paint.setColor(Color.argb(255, 0, 0, 0));
            int tmpIdx = ncData.idx.get(mQueryPriceLineIndex);
            double tmpValue = ncData.close.get(mQueryPriceLineIndex);
            float startPaintX = (vertexPrice.topRightX + vertexPrice.bottomLeftX) / 2;
            float startPaintY = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
            // The time is the first range's start plus the point's minute index, which counts gap
            // minutes. A 09:50 start and an index of 25 give minute 75, which carries to 10:15;
            // hours wrap past 24.
            int hour = Integer.parseInt(ncData.range.get(0).substring(0, 2));
            int minute = Integer.parseInt(ncData.range.get(0).substring(2, 4));
            int passedHour = tmpIdx / 60;
            int passedMinute = tmpIdx % 60;
            hour += passedHour;
            minute += passedMinute;
            if (minute >= 60) {
                hour++;
                minute -= 60;
            }
            if (hour >= 24) {
                hour -= 24;
            }
            // The width of the row caption, used as the column offset for the values and as the
            // unit for the box margins.
            textPaint.getTextBounds("時 : ", 0, 4, bounds);
            float timeT = bounds.width();
            queryPriceLineTime = String.format("%02d:%02d", hour, minute);
            textPaint.getTextBounds(queryPriceLineTime, 0, queryPriceLineTime.length(), bounds);
            int widthD = bounds.width();
            int height = bounds.height();
            if (isFraction) {
                queryPriceLinePrice = ncData.closeText.get(mQueryPriceLineIndex);

                DrawTextUtility.calculateFractionSize(queryPriceLinePrice, stk, textSize, textPaint, fractionRect, null);
                if (fractionRect.width > widthD) {
                    widthD = fractionRect.width;
                }
            } else {
                queryPriceLinePrice = FinanceFormat.formatPrice(stk.marketType, ncData.closeText.get(mQueryPriceLineIndex));

                textPaint.getTextBounds(queryPriceLinePrice, 0, queryPriceLinePrice.length(), bounds);
                if (bounds.width() > widthD) {
                    widthD = bounds.width();
                }
            }
            float boxHeight;
            if (ncData.isNeedDrawVolume) {
                // A volume text of "0" is shown as "--".
                if (ncData.volumeText.get(mQueryPriceLineIndex).equals("0")) {
                    queryPriceLineVolume = "--";
                } else {
                    queryPriceLineVolume = FinanceFormat.formatVolume(getContext(), stk.marketType, ncData.volumeText.get(mQueryPriceLineIndex));
                }

                textPaint.getTextBounds(queryPriceLineVolume, 0, queryPriceLineVolume.length(), bounds);
                if (bounds.width() > widthD) {
                    widthD = bounds.width();
                }
                // Three text rows, or two rows plus the fractional price's height, with the
                // caption width added as vertical padding.
                boxHeight = (isFraction ? height * 2 + fractionRect.height : height * 3) + timeT;
            } else {
                boxHeight = (isFraction ? fractionRect.height + height : height * 2) + timeT * 3 / 4;
            }
            float drawY = startPaintY - boxHeight / 2;
            float centerX;
            // A line in the left half puts the box in the centre of the right half, and the other
            // way round, so the box does not sit on the line.
            if (mQueryPriceLinePosition < startPaintX) {
                centerX = (startPaintX + vertexPrice.topRightX) / 2;
            } else {
                centerX = (vertexPrice.topLeftX + startPaintX) / 2;
            }
            float halfWidth = (widthD + timeT) / 2;
            float drawX = centerX - halfWidth;
            float margin = timeT / 4;
            // The rectangle is filled black first, then stroked in white as a border.
            canvas.drawRect(drawX - margin, drawY, centerX + halfWidth + margin, drawY + boxHeight, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(drawX - margin, drawY, centerX + halfWidth + margin, drawY + boxHeight, paint);
            textPaint.setTextSize(textSize);
            float timeY = drawY + margin + height;
            canvas.drawText("時: ", drawX, timeY, textPaint);
            textPaint.setColor(0xffff4000);
            float valueX = drawX + timeT;
            canvas.drawText(queryPriceLineTime, valueX, timeY, textPaint);
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            if (isFraction) {
                canvas.drawText("價: ", drawX, drawY + height + height / 2 + fractionRect.height / 2 + timeT / 2, textPaint);
            } else {
                canvas.drawText("價: ", drawX, drawY + height * 2 + timeT / 2, textPaint);
            }

            // The price text is red above centerPrice, green below it and white at it, matching
            // the chart's colours.
            if (tmpValue > centerPrice.floatValue()) {
                textPaint.setColor(Color.RED);
            } else if (tmpValue < centerPrice.floatValue()) {
                textPaint.setColor(Color.GREEN);
            } else {
                textPaint.setColor(Color.WHITE);
            }
            if (isFraction) {
                DrawTextUtility.drawFraction(canvas,
                        queryPriceLinePrice,
                        stk,
                        valueX,
                        drawY + height + timeT / 2,
                        fractionRect.width, fractionRect.height,
                        textSize,
                        textPaint,
                        Gravity.LEFT);
            } else {
                canvas.drawText(queryPriceLinePrice, valueX, drawY + height * 2 + timeT / 2, textPaint);
            }
            textPaint.setTextAlign(Paint.Align.LEFT);

            if (ncData.isNeedDrawVolume) {
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.WHITE);
                if (isFraction) {
                    float volumeY = drawY + height * 2;
                    canvas.drawText("量: ", drawX, volumeY + fractionRect.height + timeT * 3 / 4, textPaint);
                    canvas.drawText(queryPriceLineVolume, valueX, volumeY + fractionRect.height + timeT * 3 / 4, textPaint);
                } else {
                    float volumeY = drawY + height * 3 + timeT * 3 / 4;
                    canvas.drawText("量: ", drawX, volumeY, textPaint);
                    canvas.drawText(queryPriceLineVolume, valueX, volumeY, textPaint);
                }
            }
        }
    }

    /**
     * Sets pixel, the width of one minute, and draws the vertical hour gridlines with labels under
     * the frame. A single range, all-day or not, spreads totalMinute across the chart width.
     * Several ranges also reserve room for the gaps between them, in minutes or in fixed pixels as
     * rangeDistance says. A label is skipped when it would start before the previous label's x
     * plus that label's width, and each label's baseline is the view's bottom edge.
     */
    private void drawTimeLine(Canvas canvas) {
        paint.reset();
        paint.setColor(frameColor);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xfff9f9f8);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        String time;
        float beginDraw = vertexPrice.topLeftX, diffDraw = 0;
        int beginHour = Integer.parseInt(ncData.range.get(0).substring(0, 2));
        int beginMinute = Integer.parseInt(ncData.range.get(0).substring(2, 4));
        int drawHour, drawMinute, endHour, endMinute;
        // 全天交易
        if (ncData.isAllDay && ncData.rangeCount == 1) {
            paint.reset();
            paint.setColor(frameColor);

            // For example, 540 pixels over 270 minutes gives 2 pixels per minute.
            pixel = (vertexPrice.topRightX - vertexPrice.topLeftX) / ncData.totalMinute;
            // allowDraw starts timeTextRange left of the chart, so the first label is always
            // drawn; each later label needs to sit at least timeTextRange beyond the previous
            // label's x plus its width.
            float allowDraw = beginDraw - timeTextRange;
            if (beginMinute != 0) {
                beginDraw += (60 - beginMinute) * pixel;
                beginHour++;
                if (beginHour == 24) {
                    beginHour = 0;
                }
            }

            // 繪畫00~24時間線
            while (beginDraw <= vertexPrice.bottomRightX) {
                // No gridline at the chart's left edge, where the frame already has a border.
                if (beginDraw != vertexPrice.bottomLeftX) {
                    if (volumeType == VolumeType.VOLUME_OUT) {
                        canvas.drawLine(beginDraw, vertexVolume.topLeftY, beginDraw, vertexVolume.bottomLeftY, paint);
                    }
                    canvas.drawLine(beginDraw, fakeTop, beginDraw, fakeBottom, paint);
                }
                time = String.format("%02d", beginHour);

                textPaint.getTextBounds(time, 0, time.length(), bounds);
                int plusWidth = bounds.width();
                if (beginDraw - timeTextRange >= allowDraw) {
                    canvas.drawText(time, beginDraw - plusWidth / 2, height, textPaint);
                    allowDraw = beginDraw + plusWidth;
                }
                if (beginDraw == vertexPrice.bottomRightX) {
                    break;
                }
                beginHour++;
                if (beginHour == 24) {
                    beginHour = 0;
                }
                beginDraw += pixel * 60;
                // When float error leaves the last step less than a minute past the right edge, it
                // snaps to the edge, so the final hour line lands on the edge and the equality
                // check ends the loop.
                if (beginDraw > vertexPrice.bottomRightX && Math.abs(beginDraw - vertexPrice.bottomRightX) < pixel) {
                    beginDraw = vertexPrice.bottomRightX;
                }
            }
        } else {

            pixel = 0;
            beginDraw = vertexPrice.topLeftX;
            float allowDraw = beginDraw;
            // 單range須另外講求
            if (ncData.rangeCount <= 1) {
                // Same as the all-day case, except that a label only has to start at or after the
                // previous label's x plus its width; the method returns after this loop.
                pixel = (vertexPrice.bottomRightX - vertexPrice.topLeftX) / ncData.totalMinute;
                if (beginMinute != 0) {
                    beginDraw += (60 - beginMinute) * pixel;
                    beginHour++;

                    if (beginHour == 24) {
                        beginHour = 0;
                    }
                }

                // 繪畫00~24時間線
                while (beginDraw <= vertexPrice.bottomRightX) {
                    if (beginDraw != vertexPrice.bottomLeftX) {
                        if (volumeType == VolumeType.VOLUME_OUT) {
                            canvas.drawLine(beginDraw, vertexVolume.topLeftY, beginDraw, vertexVolume.bottomLeftY, paint);
                        }
                        canvas.drawLine(beginDraw, fakeTop, beginDraw, fakeBottom, paint);
                    }
                    time = String.format("%02d", beginHour);
                    textPaint.getTextBounds(time, 0, time.length(), bounds);
                    int plusWidth = bounds.width();

                    if (beginDraw >= allowDraw) {
                        canvas.drawText(time, (beginDraw - plusWidth / 2), this.height, textPaint);
                        allowDraw = (beginDraw + plusWidth);
                    }
                    if (beginDraw == vertexPrice.bottomRightX) {
                        break;
                    }
                    beginHour++;
                    if (beginHour == 24) {
                        beginHour = 0;
                    }
                    beginDraw += pixel * 60;
                    if (beginDraw > vertexPrice.bottomRightX && Math.abs(beginDraw - vertexPrice.bottomRightX) < pixel) {
                        beginDraw = vertexPrice.bottomRightX;
                    }

                }
                return;
            } else {

                // pixel first collects the total gap between consecutive ranges whose end and next
                // start differ: in minutes when rangeDistance is −1, in pixels when it is
                // positive. It is then turned into pixels per minute. A 600-pixel chart with 270
                // minutes and a 30-minute gap gives 600 / 300 = 2; with a 10-pixel gap instead it
                // gives (600 − 10) / 270.
                for (int i = 1; i < ncData.range.size(); i++) {
                    String time1 = ncData.range.get(i - 1), time2 = ncData.range.get(i);
                    if (!time2.substring(0, 4).equals(time1.substring(4, 8))) {
                        if (ncData.rangeDistance == -1) {
                            int hour1 = Integer.parseInt(time1.substring(4, 6));
                            int hour2 = Integer.parseInt(time2.substring(0, 2));
                            int minute2 = Integer.parseInt(time2.substring(2, 4));
                            int minute1 = Integer.parseInt(time1.substring(6, 8));
                            pixel += ((hour2 - hour1) * 60 + minute2 - minute1 + 24 * 60) % (24 * 60);
                        } else if (ncData.rangeDistance > 0) {
                            pixel += ncData.rangeDistance;
                        } else {
                            //沒有距離
                        }
                    }
                }

                //得到每個最小單位所要分配的大小。
                if (ncData.rangeDistance == -1) {
                    //純時間距離
                    pixel = (vertexPrice.bottomRightX - vertexPrice.bottomLeftX) / (ncData.totalMinute + pixel);
                } else if (ncData.rangeDistance > 0) {
                    //純MM距離
                    pixel = ((vertexPrice.bottomRightX - vertexPrice.bottomLeftX) - (pixel)) / ncData.totalMinute;
                } else {
                    //沒有距離
                    pixel = (vertexPrice.bottomRightX - vertexPrice.bottomLeftX) / ncData.totalMinute;
                }

                // Each range draws its hour lines from its start to its end, then a line at its
                // end, then the gap to the next range.
                for (int j = 0; j < ncData.range.size(); j++) {
                    // Resetting here also clears the dash effect left by the previous range's gap.
                    paint.reset();
                    paint.setColor(frameColor);
                    time = ncData.range.get(j);
                    drawHour = Integer.parseInt(time.substring(0, 2));
                    drawMinute = Integer.parseInt(time.substring(2, 4));
                    endHour = Integer.parseInt(time.substring(4, 6));
                    endMinute = Integer.parseInt(time.substring(6, 8));

                    // A range that starts mid-hour labels its start hour at the range start,
                    // except the first range, whose start is the chart edge, and then moves on to
                    // the next full hour.
                    if (drawMinute != 0) {
                        if (j != 0) {
                            time = String.format("%02d", drawHour);
                            textPaint.getTextBounds(time, 0, time.length(), bounds);
                            int plusWidth = bounds.width();

                            if (beginDraw >= allowDraw) {
                                allowDraw = (beginDraw + plusWidth);
                                canvas.drawText(time, beginDraw - plusWidth / 2, this.height, textPaint);
                            }
                        }
                        beginDraw += (60 - drawMinute) * pixel;
                        drawHour++;
                        if (drawHour == 24) {
                            drawHour = 0;
                        }
                    }

                    // The drawHour ≥ 12 test keeps the loop going for ranges that cross midnight:
                    // a 21-to-02 range passes 21, 22 and 23, wraps to 0 and stops after 2. The
                    // loop ends on the end hour without moving past it.
                    while (drawHour <= endHour || (drawHour > endHour && drawHour / 12 > 0)) {
                        if (beginDraw != vertexPrice.bottomLeftX) {
                            if (volumeType == VolumeType.VOLUME_OUT) {
                                canvas.drawLine(beginDraw, vertexVolume.topLeftY, beginDraw, vertexVolume.bottomLeftY, paint);
                            }
                            canvas.drawLine(beginDraw, fakeTop, beginDraw, fakeBottom, paint);
                        }

                        time = String.format("%02d", drawHour);
                        textPaint.getTextBounds(time, 0, time.length(), bounds);
                        int plusWidth = bounds.width();
                        if (beginDraw >= allowDraw) {
                            canvas.drawText(time, beginDraw - plusWidth / 2, this.height, textPaint);
                            allowDraw = (beginDraw + plusWidth);
                        }
                        if (drawHour == endHour) {
                            break;
                        }
                        beginDraw += pixel * 60;
                        drawHour++;
                        if (drawHour == 24) {
                            drawHour = 0;
                        }
                    }

                    // A range that ends mid-hour gets a line at its last full hour and then moves
                    // on by the remaining minutes.
                    if (endMinute != 0) {
                        if (volumeType == VolumeType.VOLUME_OUT) {
                            canvas.drawLine(beginDraw, vertexVolume.topLeftY, beginDraw, vertexVolume.bottomLeftY, paint);
                        }
                        canvas.drawLine(beginDraw, fakeTop, beginDraw, fakeBottom, paint);

                        time = String.format("%02d", drawHour);
                        textPaint.getTextBounds(time, 0, time.length(), bounds);
                        int plusWidth = bounds.width();
                        if (beginDraw >= allowDraw) {
                            canvas.drawText(time, beginDraw - plusWidth / 2, this.height, textPaint);
                            allowDraw = (beginDraw + plusWidth);
                        }
                        beginDraw = beginDraw + pixel * endMinute;
                    }
                    // The closing line at the range's end.
                    if (volumeType == VolumeType.VOLUME_OUT) {
                        canvas.drawLine(beginDraw, vertexVolume.topLeftY, beginDraw, vertexVolume.bottomLeftY, paint);
                    }
                    canvas.drawLine(beginDraw, fakeTop, beginDraw, fakeBottom, paint);

                    // When there is a gap to show, the end hour is labelled left-aligned at the
                    // range end.
                    if (ncData.rangeDistance != 0) {
                        time = String.format("%02d", drawHour);
                        textPaint.getTextBounds(time, 0, time.length(), bounds);
                        int plusWidth = bounds.width();

                        if (beginDraw >= allowDraw) {
                            canvas.drawText(time, beginDraw, this.height, textPaint);
                            allowDraw = (beginDraw + plusWidth);
                        }
                    }

                    if (j != ncData.range.size() - 1) {
                        // Time gap: its width is the gap in minutes times pixel, using the same
                        // wrap-around formula as drawPriceVertex, and beginDraw moves past it.
                        if (ncData.rangeDistance == -1) {
                            time = ncData.range.get(j + 1);
                            diffDraw = ((Integer.parseInt(time.substring(0, 2)) - Integer.parseInt(ncData.range.get(j).substring(4, 6))) * 60 + Integer.parseInt(time.substring(2, 4)) - Integer.parseInt(ncData.range.get(j).substring(6, 8)) + 24 * 60) % (24 * 60) * pixel;
                            int diffDrawInt = (int) diffDraw;
                            for (int vertical = 0; vertical < diffDrawInt; vertical++) {
                                if (vertical % 2 == 1 && diffDraw != diffDrawInt) {
                                    if (volumeType == VolumeType.VOLUME_OUT) {
                                        canvas.drawLine(beginDraw + vertical, vertexVolume.topLeftY, beginDraw + vertical, vertexVolume.bottomLeftY, paint);
                                    }
                                    canvas.drawLine(beginDraw + vertical, fakeTop, beginDraw + vertical, fakeBottom, paint);
                                }
                            }
                            beginDraw += diffDraw;
                        } else if (ncData.rangeDistance > 0) {
                            // Fixed gap: beginDraw moves one pixel at a time across rangeDistance
                            // pixels, drawing dashed separators at odd offsets except the last.
                            paint.setPathEffect(dashPath);
                            for (int vertical = 0; vertical < ncData.rangeDistance; vertical++) {
                                beginDraw += 1;
                                if (vertical % 2 == 1 && vertical != ncData.rangeDistance - 1) {
                                    if (volumeType == VolumeType.VOLUME_OUT) {
                                        canvas.drawLine(beginDraw, vertexVolume.topLeftY, beginDraw, vertexVolume.bottomLeftY, paint);
                                    }
                                    canvas.drawLine(beginDraw, fakeTop, beginDraw, fakeBottom, paint);
                                }
                            }
                        } else {
                            //沒有距離
                        }
                    }

                }
            }
        }
    }

    /**
     * The volume axis for the separate panel. The panel is split into quarters, lines are drawn at
     * one quarter and at one half, and the labels show the maximum at the top, then the maximum
     * minus one quarter and minus two; a maximum of 4000 gives 3000 and 2000. With a maximum of
     * zero or less, only the lines are drawn.
     */
    private void drawVolumeHorizontalLine(Canvas canvas) {
        paint.reset();
        float diffDraw = (vertexVolume.bottomLeftY - vertexVolume.topLeftY) / 4, beginDraw = vertexVolume.topLeftY;

        textPaint.setColor(0xfff9f9f8);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(textSize);
        paint.setColor(frameColor);

        float diffDrawNum = 0, tmpVolume;
        if (ncData.maxVolume > 0) {
            diffDrawNum = ncData.maxVolume / 4;
            DrawTextUtility.drawSimpleText(getContext(),
                    vertexVolume.topLeftX - priceWidth,
                    vertexVolume.topLeftY,
                    vertexVolume.topLeftX - padding,
                    vertexVolume.topLeftY + priceHeight,
                    canvas,
                    textSize,
                    textPaint,
                    FinanceFormat.formatVolume(getContext(), stk.marketType, ncData.maxVolumeText),
                    Gravity.RIGHT);
        }
        tmpVolume = ncData.maxVolume;
        for (int i = 0; i < 2; i++) {
            beginDraw += diffDraw;
            canvas.drawLine(vertexVolume.topLeftX, beginDraw, vertexVolume.topRightX, beginDraw, paint);

            if (diffDrawNum != 0) {
                tmpVolume -= diffDrawNum;
                textPaint.setTextSize(textSize);
                DrawTextUtility.drawSimpleText(getContext(),
                        vertexVolume.topLeftX - priceWidth,
                        beginDraw - priceHeight,
                        vertexVolume.topLeftX - padding,
                        beginDraw + priceHeight,
                        canvas,
                        textSize,
                        textPaint,
                        FinanceFormat.formatVolume(getContext(), stk.marketType, BigDecimal.valueOf(tmpVolume).toPlainString()),
                        Gravity.RIGHT);
            }
        }
    }

    /**
     * Draws one vertical bar for each point with non-zero volume, using the same x mapping as
     * drawPriceVertex, with a height of volume / maxVolume of the bar area. With the area's bottom
     * at 300, its top at 200, a volume of 50 and a maximum of 200, the bar reaches 275. In
     * VOLUME_IN the bars occupy the lowest 40 percent of the price area; in VOLUME_OUT they fill
     * the volume panel.
     */
    private void drawVolumeVertex(Canvas canvas) {
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        float startX = vertexPrice.bottomLeftX;
        float centerY, endY;
        int tmpMinute = 0;
        float maxVolume = ncData.maxVolume;

        if (volumeType == VolumeType.VOLUME_IN) {
            if (mIsRealUpDown) {
                // centerY here is the top of the bar area, four tenths of the inner rectangle's
                // height above its bottom edge.
                centerY = vertexPrice.bottomLeftY - Math.abs(vertexPrice.topLeftY - vertexPrice.bottomLeftY) * 4 / 10;
                endY = vertexPrice.bottomLeftY;
            } else {
                centerY = (fakeBottom - Math.abs(fakeTop - fakeBottom) * 4 / 10);
                endY = fakeBottom;
            }
            paint.setColor(0xff08556e);
        } else {
            centerY = vertexVolume.topLeftY;
            endY = vertexVolume.bottomRightY;
            paint.setColor(0xff00a7de);
        }

        int dpIdx = 0;
        int idx = 0;

        for (int i = 0; i < ncData.range.size(); i++) {
            dpIdx += ncData.minute.get(i);
            while (idx < ncData.idx.size() && ncData.idx.get(idx) <= dpIdx) {
                float currVolume = ncData.volume.get(idx).floatValue();
                if (currVolume != 0) {
                    float newPixel = startX + pixel * (ncData.idx.get(idx) - tmpMinute);
                    // Bars stop one pixel above endY.
                    canvas.drawLine(newPixel, endY - currVolume / maxVolume * (endY - centerY), newPixel, endY - 1, paint);
                }
                idx++;
            }

            startX += ncData.minute.get(i) * pixel;

            // Same gap handling as drawPriceVertex, so the bars line up with the price points.
            if (i < ncData.rangeCount - 1) {
                int hour1 = Integer.parseInt(ncData.range.get(i).substring(4, 6));
                int minute1 = Integer.parseInt(ncData.range.get(i).substring(6, 8));
                int hour2 = Integer.parseInt(ncData.range.get(i + 1).substring(0, 2));
                int minute2 = Integer.parseInt(ncData.range.get(i + 1).substring(2, 4));
                int diffMinute = ((hour2 - hour1) * 60 + minute2) - minute1;
                if (diffMinute < 0) {
                    diffMinute += 24 * 60;
                }
                if (ncData.rangeDistance == -1) {
                    //純時間間距
                    startX += diffMinute * pixel;
                } else if (ncData.rangeDistance > 0) {
                    startX += ncData.rangeDistance;
                } else {
                    //沒有距離
                }
                tmpMinute = dpIdx + diffMinute;
                dpIdx = tmpMinute;
            }
        }
    }

    public void setEmptyText(String text) {
        this.mEmptyText = text;
    }

    public void setEmptyTextSize(float size) {
        this.mEmptyTextSize = size;
    }

    /**
     * Each pass resets the per-pass state, shows the empty chart when there is no series, and
     * recalculates the range only when needed. The draw steps then run in a fixed order: frame
     * (panel corners), query-line clamp, price labels, volume axis, time axis (minute width),
     * volume bars, price line (records the high, low and query index), high/low labels and the
     * query box. Each step relies on values that the earlier ones stored.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Re-evaluated on every pass, since it decides how every price label is measured and
        // drawn.
        isFraction = CommonUtility.isShowFraction(getContext(), stk);
        // −1 means no point is matched until drawPriceVertex finds one.
        mQueryPriceLineIndex = -1;
        mIsDrawMaxPrice = false;
        mIsDrawMinPrice = false;
        paint.reset();
        textPaint.reset();
        width = getWidth();
        height = getHeight();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        maxPriceX = -1;
        maxPriceY = -1;
        minPriceX = -1;
        minPriceY = -1;
        maxPriceText = null;
        minPriceText = null;

        if (ncData == null || ncData.idx == null || ncData.idx.isEmpty()) {
            priceHeight = 10;
            timeWidth = 10;
            drawEmpty(canvas);
            return;
        }
        // 是否要計算

        if (!this.hasCalculateValue || isChangePriceType) {

            // Recalculation happens after setItem or a price-mode change. setNCData, setTextSize
            // and setVolumeType do not force one, so the range and label sizes from the last
            // calculation stay in use.
            this.hasCalculateValue = true;
            this.isChangePriceType = false;

            try {
                calculateValue();
            } catch (Exception ex) {
                // Cleared so the next pass tries again; meanwhile the empty chart shows the
                // reference price.
                this.hasCalculateValue = false;
                // 無法計算時顯示空圖面與昨收價
                drawEmpty(canvas);
                return;
            }
        }


        drawFrameLine(canvas);

        // 開/關線範圍
        if (mIsOpenPriceLine) {
            // Keeps a line that was opened or dragged past the edges on the chart.
            if (mQueryPriceLinePosition < vertexPrice.topLeftX) {
                mQueryPriceLinePosition = vertexPrice.topLeftX;
            } else if (mQueryPriceLinePosition > vertexPrice.topRightX) {
                mQueryPriceLinePosition = vertexPrice.topRightX;
            }
        }

        drawPriceLine(canvas);
        if (volumeType == VolumeType.VOLUME_OUT) {
            drawVolumeHorizontalLine(canvas);
        }

        // Must run before the bars and the price line, which both use the pixel value it sets.
        drawTimeLine(canvas);

        if (ncData.isNeedDrawVolume) {
            drawVolumeVertex(canvas);
        }
        drawPriceVertex(canvas);
        // The labels need the room above and below the inner rectangle, which the frame leaves
        // only outside the limit mode.
        if (isShowMaxMin && !mIsRealUpDown) {
            drawMaxMinPrice(canvas);
        }

        // 開/關線
        if (mIsOpenPriceLine) {
            drawQueryPriceLine(canvas);
        }
    }

    public void setOnSingleClick(OnSingleClick onSingleClick) {
        this.onSingleClick = onSingleClick;
    }

    public void setOnDoubleClick(OnDoubleClick onDoubleClick) {
        this.onDoubleClick = onDoubleClick;
    }

    public void setOnViewMove(OnViewMove onViewMove) {
        this.onViewMove = onViewMove;
    }

    /**
     * Each handler acts on the chart only when the series has closing prices.
     */
    private class CustomGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (ncData != null && ncData.close != null && ncData.close.size() != 0) {
                if (mIsOpenPriceLine) {
                    // Moves the open query line to the finger. Returning true lets onTouchEvent
                    // claim the gesture, so its later events reach this view.
                    mQueryPriceLinePosition = MotionEventCompat.getX(e, 0);
                    if (mQueryPriceLinePosition < vertexPrice.topLeftX) {
                        mQueryPriceLinePosition = vertexPrice.topLeftX;
                    } else if (mQueryPriceLinePosition > vertexPrice.topRightX) {
                        mQueryPriceLinePosition = vertexPrice.topRightX;
                    }
                    invalidate();
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (onDoubleClick != null) {
                onDoubleClick.onClick();
            }
            if (ncData != null && ncData.close != null && ncData.close.size() != 0) {
                isChangePriceType = true;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (ncData != null && ncData.close != null && ncData.close.size() != 0
                    && ncData != null) {
                // Toggles the query line at the press point; the move flag is set to its opposite
                // and passed to OnViewMove.
                mIsOpenPriceLine = !mIsOpenPriceLine;
                if (mIsOpenPriceLine) {
                    mQueryPriceLinePosition = MotionEventCompat.getX(e, 0);
                }
                mIsMove = !mIsOpenPriceLine;
                if (onViewMove != null) {
                    onViewMove.onMove(mIsMove);
                }
                invalidate();
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if ((ncData != null && ncData.close != null && ncData.close.size() != 0)) {
                if (mIsOpenPriceLine) {
                    // Not clamped here; onDraw clamps the position.
                    mQueryPriceLinePosition = MotionEventCompat.getX(e2, 0);
                    invalidate();
                    return true;
                } else {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
            } else {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // With no data the tap only reaches the callback. Otherwise it switches between the
            // high/low and limit ranges and forces a recalculation before the callback runs.
            if (!(ncData != null && ncData.close != null && ncData.close.size() != 0)) {
                if (TVDiagramNC.this.onSingleClick != null) {
                    TVDiagramNC.this.onSingleClick.onClick();
                }
                return true;
            }

            if (ncData != null) {
                if (priceType == PriceType.PRICE_HIGH_LOW) {
                    priceType = PriceType.PRICE_UP_DOWN;
                } else {
                    priceType = PriceType.PRICE_HIGH_LOW;
                }
                isChangePriceType = true;
                invalidate();
            }
            if (TVDiagramNC.this.onSingleClick != null) {
                TVDiagramNC.this.onSingleClick.onClick();
            }
            return true;
        }
    }

    // 單指滑動
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the query line is shown, this handler handles lift, cancel and move events itself:
        // lifting or cancelling hides the line and reports the move flag, and moving drags the
        // line. All other events, and every event when the line is hidden, go to the gesture
        // detector.
        boolean isPressing = !(ncData == null || ncData.close == null || ncData.close.size() == 0);

        if (isPressing) {
            if (mIsOpenPriceLine) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP: {
                        mIsOpenPriceLine = false;
                        invalidate();
                        mIsMove = !mIsOpenPriceLine;
                        if (onViewMove != null) {
                            onViewMove.onMove(mIsMove);
                        }
                    }
                    return true;

                    case MotionEvent.ACTION_MOVE: {
                        mQueryPriceLinePosition = MotionEventCompat.getX(ev, 0);
                        invalidate();
                    }
                    return true;

                    default: {
                        return mGesture.onTouchEvent(ev);
                    }
                }
            }
            return mGesture.onTouchEvent(ev);
        } else {
            return mGesture.onTouchEvent(ev);
        }
    }

    /**
     * Read from a dimension resource in init; only the all-day time axis uses it.
     */
    private int timeTextRange;

    /**
     * Redraws only when volume bars are drawn; the label column that calculateValue measured is
     * not measured again.
     */
    public void setVolumeType(VolumeType type) {
        if (type != null && volumeType != type) {
            volumeType = type;
            if (ncData != null && ncData.isNeedDrawVolume) {
                invalidate();
            }
        }
    }

    /**
     * Flags a recalculation so the new range is used on the next pass.
     */
    public void setPriceType(PriceType type) {
        if (type != null && priceType != type) {
            priceType = type;
            isChangePriceType = true;
            invalidate();
        }
    }

    /**
     * Takes whole pixels; the frame layout and the time-label offsets pick it up on the next pass.
     */
    public void setPadding(int padding) {
        if (this.padding != padding) {
            this.padding = padding;
            invalidate();
        }
    }

    /**
     * Only redraws; the label sizes measured by calculateValue stay until the next recalculation.
     */
    public void setTextSize(float size) {
        if (textSize != size) {
            textSize = size;
            invalidate();
        }
    }

    /**
     * Units of zero or less are ignored.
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
     * Parses the item's prices through FinanceFormat.formatPrice into BigDecimals and forces a
     * recalculation on the next pass. Missing values get defaults: hi becomes twice yClose, low
     * becomes zero, and markets without limit prices get twice yClose and zero as their limits.
     * Text that does not parse becomes null, and all values end up at the largest scale among
     * them. A null item or market type is ignored, and the previous item stays.
     */
    public void setItem(STKItem stk) {
        if (stk == null || stk.marketType == null) {
            return;
        }

        this.stk = stk;
        this.hasCalculateValue = false;

        int r = 0;
        String v = stk == null ? null : FinanceFormat.formatPrice(stk.marketType, stk.yClose);
        // Without a usable previous close, the method stops here and clears hi, low, up, down,
        // open and deal. calculateValue then cannot build a range and the empty chart is drawn.
        if (v == null) {
            yClose = null;
            hi = low = up = down = open = deal = null;
            return;
        }
        try {
            this.yClose = new BigDecimal(v);
        } catch (NumberFormatException ex) {
            yClose = null;
            return;
        }

        // r tracks the largest scale seen, starting from zero; yClose 12.5 gives 1, and a hi of
        // 12.55 raises it to 2.
        r = this.yClose != null && this.yClose.scale() > 0 ? this.yClose.scale() : r;

        v = stk == null ? null : FinanceFormat.formatPrice(stk.marketType, stk.hi);
        if (v == null) {
            this.hi = this.yClose.multiply(two);
        } else {
            try {
                this.hi = new BigDecimal(v);
            } catch (NumberFormatException ex) {
                hi = null;
            }
        }

        r = this.hi != null && this.hi.scale() > r ? this.hi.scale() : r;

        v = stk == null ? null : FinanceFormat.formatPrice(stk.marketType, stk.low);
        if (v == null) {
            this.low = new BigDecimal("0");
        } else {
            try {
                this.low = new BigDecimal(v);
            } catch (NumberFormatException ex) {
                low = null;
            }
        }
        r = this.low != null && this.low.scale() > r ? this.low.scale() : r;


        v = !MarketType.hasUpAndDownPrice(stk) ? null : FinanceFormat.formatPrice(stk.marketType, stk.upPrice);
        if (v == null) {
            this.up = this.yClose.multiply(two);
        } else {
            try {
                this.up = new BigDecimal(v);
            } catch (NumberFormatException ex) {
                up = null;
            }
        }
        r = this.up != null && this.up.scale() > r ? this.up.scale() : r;

        v = !MarketType.hasUpAndDownPrice(stk) ? null : FinanceFormat.formatPrice(stk.marketType, stk.downPrice);
        if (v == null) {
            this.down = new BigDecimal("0");
        } else {
            try {
                this.down = new BigDecimal(v);
            } catch (NumberFormatException ex) {
                down = null;
            }
        }
        r = this.down != null && this.down.scale() > r ? this.down.scale() : r;

        // For marketType "06", open is left null.
        v = stk == null || stk.marketType.equals("06") ? null : FinanceFormat.formatPrice(stk.marketType, stk.open);
        if (v == null) {
            this.open = null;
        } else {
            try {
                open = new BigDecimal(v);
            } catch (NumberFormatException ex) {
                open = null;
            }
        }
        r = open != null && open.scale() > r ? open.scale() : r;

        v = stk == null ? null : FinanceFormat.formatPrice(stk.marketType, stk.deal);

        if (v == null) {
            this.deal = null;
        } else {
            try {
                this.deal = new BigDecimal(v);
            } catch (NumberFormatException ex) {
                deal = null;
            }
        }
        r = deal != null && deal.scale() > r ? deal.scale() : r;

        // Every value is brought to scale r, the largest scale found, so setScale only appends
        // zeros and the rounding mode never drops digits; with r 2, yClose 12.5 becomes 12.50.
        this.yClose = this.yClose != null ? this.yClose.setScale(r, RoundingMode.DOWN) : null;
        this.hi = this.hi != null ? this.hi.setScale(r, RoundingMode.DOWN) : null;
        this.low = this.low != null ? this.low.setScale(r, RoundingMode.DOWN) : null;
        this.up = this.up != null ? this.up.setScale(r, RoundingMode.DOWN) : null;
        this.down = this.down != null ? this.down.setScale(r, RoundingMode.DOWN) : null;
        this.open = this.open != null ? this.open.setScale(r, RoundingMode.DOWN) : null;
        this.deal = this.deal != null ? this.deal.setScale(r, RoundingMode.DOWN) : null;
    }

    /**
     * Draws a placeholder chart: the frame, the reference price on the centre line when it is
     * usable, the volume axis when volume is drawn, gridlines at one quarter, the middle and three
     * quarters, and a fixed time axis labelled 09 to 13. Label sizes come from the reference price
     * text, or from "00" when there is no item.
     */
    private void drawEmpty(Canvas canvas) {
        String tmpData;
        if (stk != null && stk.yClose != null && stk.marketType != null) {
            if (isFraction) {
                DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, stk.yClose), stk, textSize, textPaint, fractionRect, null);
                priceWidth = fractionRect.width;
                priceHeight = fractionRect.height;
            } else {
                tmpData = FinanceFormat.formatPrice(stk.marketType, stk.yClose);
                textPaint.getTextBounds(tmpData, 0, tmpData.length(), bounds);
                priceWidth = bounds.width();
                priceHeight = bounds.height();
            }
        } else {
            textPaint.setTextSize(textSize);
            tmpData = "00";
            textPaint.getTextBounds(tmpData, 0, tmpData.length(), bounds);
            priceWidth = bounds.width();
            priceHeight = bounds.height();
        }

        tmpData = "00";
        textPaint.getTextBounds(tmpData, 0, tmpData.length(), bounds);
        timeWidth = bounds.width();
        timeHeight = bounds.height();

        drawFrameLine(canvas);

        // A reference price of "0" or "--" is not drawn.
        if (stk != null && stk.yClose != null && stk.marketType != null && !stk.yClose.equals("0") && !stk.yClose.equals("--")) {
            // 昨收價
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);

            textPaint.setColor(Color.WHITE);

            float beginDrawCenter = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
            if (isFraction) {

                DrawTextUtility.drawFraction(canvas,
                        FinanceFormat.formatPrice(stk.marketType, stk.yClose),
                        stk,
                        vertexPrice.topLeftX - distancePrice - this.priceWidth,
                        beginDrawCenter - this.priceHeight / 2,
                        this.priceWidth,
                        this.priceHeight,
                        textSize,
                        textPaint,
                        Gravity.RIGHT);
            } else {
                DrawTextUtility.drawSimpleText(getContext(),
                        vertexPrice.topLeftX - distancePrice - this.priceWidth,
                        beginDrawCenter - priceHeight,
                        vertexPrice.topLeftX - distancePrice + 2,
                        beginDrawCenter + priceHeight,
                        canvas,
                        textSize,
                        textPaint,
                        FinanceFormat.formatPrice(stk.marketType, stk.yClose),
                        Gravity.RIGHT);
            }
        }

        // 量
        if (volumeType == VolumeType.VOLUME_OUT) {
            if (stk != null && ncData != null && ncData.isNeedDrawVolume) {
                drawVolumeHorizontalLine(canvas);
            }
        }

        float diffDrawNum, beginDraw;
        // A quarter of the inner height. The loops below draw one line each at a quarter and at
        // three quarters, with the blue centre line between them.
        diffDrawNum = (vertexPrice.bottomLeftY - vertexPrice.topLeftY) / 2 / 2;
        beginDraw = vertexPrice.topLeftY;
        for (int i = 0; i < 1; i++) {
            beginDraw += diffDrawNum;
            // 中間的水平線
            canvas.drawLine(vertexPrice.topLeftX, beginDraw, vertexPrice.topRightX, beginDraw, paint);
        }
        paint.setColor(0xff3f9ac1);
        beginDraw = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
        canvas.drawLine(vertexPrice.topLeftX, beginDraw, vertexPrice.topRightX, beginDraw, paint);

        int paintCount;
        paintCount = 1;
        paint.setColor(frameColor);
        beginDraw = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
        for (int i = 0; i < paintCount; i++) {
            textPaint.setTextSize(textSize);
            beginDraw += diffDrawNum;
            // 中間的水平線
            canvas.drawLine(vertexPrice.topLeftX, beginDraw, vertexPrice.topRightX, beginDraw, paint);
        }

        // X軸時間
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);

        if (volumeType == VolumeType.VOLUME_OUT && ncData != null && ncData.isNeedDrawVolume) {
            canvas.drawText("09", vertexPrice.bottomLeftX, vertexVolume.bottomLeftY + timeHeight + padding, textPaint);
        } else {
            canvas.drawText("09", vertexPrice.bottomLeftX, fakeBottom + timeHeight + padding, textPaint);
        }

        pixel = (vertexPrice.bottomRightX - vertexPrice.bottomLeftX) / 270;
        diffDrawNum = 60;
        paintCount = 4;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0, hour = 10; i < paintCount; i++) {
            beginDraw = vertexPrice.bottomLeftX + (hour - 9) * diffDrawNum * pixel;

            if (volumeType == VolumeType.VOLUME_OUT && ncData != null && ncData.isNeedDrawVolume) {
                canvas.drawLine(beginDraw, vertexVolume.bottomLeftY, beginDraw, fakeTop, paint);
                String tmpS = String.format("%02d", hour);
                canvas.drawText(tmpS, beginDraw, vertexVolume.bottomLeftY + timeHeight + padding, textPaint);
            } else {
                canvas.drawLine(beginDraw, fakeBottom, beginDraw, fakeTop, paint);
                String tmpS = String.format("%02d", hour);
                canvas.drawText(tmpS, beginDraw, fakeBottom + timeHeight + padding, textPaint);
            }
            hour++;
        }
    }

    /**
     * The stroke width of the price line, used on the next pass; no redraw is requested.
     */
    public void setLineWidth(float value) {
        this.textThickness = value;
    }

    /**
     * The labels appear only outside the limit mode; no redraw is requested.
     */
    public void setShowMaxMin(boolean isShow) {
        this.isShowMaxMin = isShow;
    }

    /**
     * HIGH_LOW builds the range from the day's high and low around yClose; UP_DOWN uses the limit
     * prices where the market has them.
     */
    public enum PriceType {
        PRICE_HIGH_LOW, PRICE_UP_DOWN
    }

    /**
     * VOLUME_IN lays the bars over the lower part of the price area; VOLUME_OUT gives them their
     * own panel with an axis.
     */
    public enum VolumeType {
        VOLUME_IN, VOLUME_OUT
    }

    /**
     * The corners of an axis-aligned panel: drawFrameLine always gives the left corners the same
     * x, the right corners the same x, and each top or bottom pair the same y.
     */
    class Vertex {
        public float topLeftX,
                topLeftY,
                bottomLeftX,
                bottomLeftY,
                topRightX,
                topRightY,
                bottomRightX,
                bottomRightY;
    }

    /**
     * Called on every confirmed single tap, after any price-mode switch.
     */
    public interface OnSingleClick {
        public void onClick();
    }

    /**
     * Called on every double tap, before the recalculation flag is set.
     */
    public interface OnDoubleClick {
        public void onClick();
    }

    /**
     * Receives true when the query line is hidden and false when it is shown.
     */
    public interface OnViewMove {
        public void onMove(boolean isMove);
    }

    /**
     * Replaces the series and redraws; this does not force a recalculation of the price range.
     */
    public void setNCData(NCData data) {
        ncData = data;
        invalidate();
    }
}
