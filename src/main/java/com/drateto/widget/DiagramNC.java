/*
 * Draws an intraday price chart: a price pane centered on the previous close (or the open),
 * labelled price levels, a close-price line with gradient fills, optional volume bars, hour
 * labels, high/low markers, a second close series, spread bars and a touch crosshair with an info
 * box. setItem and setNCData/setNCData2 parse prices into BigDecimals and clear the cached axis
 * range. onDraw rebuilds that range through calculateValue, then runs a fixed chain: drawFrameLine
 * lays out the panes, drawTimeLine sets pixel (pixels per minute), and drawPriceVertex records the
 * high/low and crosshair positions that drawMaxMinPrice and drawQueryPriceLine read afterwards.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;

import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import androidx.core.view.MotionEventCompat;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.GraphUtility;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * All drawing state lives in instance fields. One draw step writes them and a later step of the
 * same onDraw reads them, so the call order in onDraw matters. The paint, text paint, path and
 * bounds objects are shared by every method, so each method sets the style, color and size it
 * needs before drawing.
 */
public class DiagramNC extends View {

    /**
     * Static, so switching it on enables the Log output of every instance. None of the logging
     * changes what is drawn.
     */
    public static boolean DEBUG = false;

    // Corner coordinates of a drawing area
    class Vertex {
        /**
         * drawFrameLine and drawQueryPriceLine give each area equal right X for top and bottom and
         * equal bottom Y for left and right, so every area is an axis-aligned rectangle. All eight
         * values are kept so drawing code can read whichever corner it needs.
         */
        public float bottomLeftX;
        public float bottomLeftY;
        public float bottomRightX;
        public float bottomRightY;
        public float topLeftX;
        public float topLeftY;
        public float topRightX;
        public float topRightY;
    }

    /**
     * Sets where volume bars go. VOLUME_IN draws them in the bottom four tenths of the price area.
     * VOLUME_OUT draws them in a separate pane below it, which drawFrameLine lays out only when
     * ncData.isNeedDrawVolume and isShowPrice() are both true.
     */
    public enum VolumeType {

        VOLUME_IN, VOLUME_OUT
    }

    /**
     * Sets how calculateValue chooses the axis ends. PRICE_HIGH_LOW spans the day's high and low
     * symmetrically around the center price. PRICE_UP_DOWN uses the up and down limit prices when
     * MarketType reports that the item has them and up is non-zero. A confirmed single tap on the
     * normal chart switches between the two.
     */
    public enum PriceType {

        PRICE_HIGH_LOW, PRICE_UP_DOWN
    }

    /**
     * Layout variants of the odd view. ODD_FULL mirrors the left margin on the right, allows the
     * second series, spread bars and single-color lines, and lets a long press open the crosshair.
     * ODD_SMALL draws the high/low labels smaller and draws volume bars whenever there is volume
     * data.
     */
    public enum OddViewType {

        ODD_FULL, ODD_SMALL
    }

    private final int bgColor = 0xff040505;
    private final int frameColor = 0xff343434;
    private final int extend_text_color = 0xffd8d8d8;
    /**
     * drawMaxMinPrice overwrites the three extend colors at the start of every call, according to
     * the odd-view flags. These initial values are therefore replaced before any connector line is
     * drawn with them.
     */
    private int extend_center_color = 0xffffff00;
    private int extend_up_color = 0xffff0000;
    private int extend_down_color = 0xff00ff00;


    private final String TAG = "DiagramNC";
    /**
     * Receives every touch event that onTouchEvent does not consume itself. Its listener,
     * CustomGesture, handles taps, long presses, presses and scrolling.
     */
    private GestureDetector mGesture;
    /**
     * Reported through OnViewMove. Every crosshair toggle sets it to the inverse of
     * mIsOpenPriceLine, and setPricelineClose sets it to true, so true means the crosshair is
     * closed.
     */
    private boolean mIsMove;
    /**
     * Base text size in pixels for all labels. calculateValue shrinks a local copy for fraction
     * labels and never changes this field. setTextSize redraws only when the value changes.
     */
    private float textSize = 12;
    /**
     * Outer margin of the chart. It also serves as the gap beside the volume labels, as the
     * padding around the crosshair price tag and in the center-label nudge of drawMultiPriceLine.
     */
    private float padding = 5.0f;
    /**
     * Top of the price axis, written by calculateValue. The drawing methods map prices between
     * minPrice and maxPrice onto the vertical extent of vertexPrice.
     */
    private BigDecimal maxPrice;
    private BigDecimal zero = BigDecimal.valueOf(0);
    private BigDecimal minPrice;
    /**
     * Price of the center line: yClose when known, otherwise open. At the end of calculateValue
     * its scale may be raised to match maxPrice, so the center label prints the same number of
     * decimals as the axis ends.
     */
    private BigDecimal centerPrice;
    /**
     * hi and low are the widest high and low reported through setNCData. They only widen until
     * setNCData(null) clears them. open is the opening price parsed by setItem.
     */
    private BigDecimal low;
    private BigDecimal hi;
    private BigDecimal open;

    /**
     * Same as hi and low, for the second series from setNCData2. calculateValue uses them only in
     * the full odd view with the main-deal series shown.
     */
    private BigDecimal hi2;
    private BigDecimal low2;

    /**
     * Previous close parsed by setItem. It is null when FinanceFormat cannot format it, in which
     * case calculateValue centers the axis on open instead.
     */
    private BigDecimal yClose;
    /**
     * Limit prices from setItem. When the item has no limits, up falls back to twice yClose (or
     * zero without one) and down falls back to zero.
     */
    private BigDecimal up;
    private BigDecimal down;
    /**
     * calculateSpread makes maxSpread and minSpread symmetric around zero. The Show copies are
     * rounded to two decimals and used for both the spread labels and the scaling of the spread
     * bars.
     */
    private BigDecimal maxSpread;
    private BigDecimal minSpread;
    private BigDecimal maxSpreadShow;
    private BigDecimal minSpreadShow;

    private BigDecimal deal;
    private String volumeUnitText;
    private Paint textPaint;
    private Paint textTitlePaint;

    private Rect bounds;
    /**
     * Main minute series. idx holds each point's minute offset from the first session start, and
     * the close, high, low, volume and spread lists are indexed alongside it. range holds the
     * session strings and minute holds the session lengths.
     */
    private NCData ncData;

    /**
     * Optional second series. drawSubPriceVertex draws it and the crosshair box reads it. It uses
     * the same list layout as ncData.
     */
    private NCData ncData2;

    private STKItem stk;
    /**
     * Cache flag for calculateValue. It is cleared by setItem, by setNCData/setNCData2 when the
     * high or low widens, by setIsShowOddViewMainDeal, by onDraw when there is no data, and when a
     * calculation throws.
     */
    private boolean hasCalculateValue;

    private BigDecimal one = BigDecimal.valueOf(1);
    private BigDecimal two = BigDecimal.valueOf(2);
    /**
     * One tenth. When the day's high and low both equal the previous close, calculateValue pads
     * the axis by 10% of yClose above and below.
     */
    private BigDecimal dot = BigDecimal.valueOf(0.1);
    private BigDecimal hundred = BigDecimal.valueOf(100);
    /**
     * Shared stroke and fill paint that each draw method reconfigures. Some steps in drawEmpty
     * draw with the color and style that drawFrameLine left on it.
     */
    private Paint paint;
    /**
     * Fill paint for the areas between the price line and the center line. Its shader switches
     * between linearGradientTop and linearGradientBottom as the line crosses the center.
     */
    private Paint shaderPaint;
    /**
     * One Path reused by every drawing method. Each method resets it before building a new
     * outline.
     */
    private Path path;
    /**
     * Recomputed at the start of each onDraw. When true, prices are measured and drawn through the
     * fraction helpers of DrawTextUtility instead of plain text.
     */
    private boolean isFraction;
    /**
     * Output holder that DrawTextUtility.calculateFractionSize fills with the measured width and
     * height of a fraction label.
     */
    private FractionRect fractionRect;

    /**
     * drawPriceVertex and drawSubPriceVertex rebuild these every frame from the current center
     * line and the extreme closes.
     */
    private LinearGradient linearGradientTop;
    private LinearGradient linearGradientBottom;

    private float mDiffPixel;
    /**
     * Double copies of centerPrice, maxPrice and minPrice, taken at the end of calculateValue and
     * used for the per-point Y mapping in floating point.
     */
    private double centerPriceF;
    private double maxPriceF;
    private double minPriceF;

    /**
     * Two pixels on, two off. drawTimeLine sets it on the grid paint only for fixed-width gaps
     * between sessions.
     */
    private final DashPathEffect dashPath = new DashPathEffect(new float[]{2, 2}, 0);

    /**
     * View size, read with getWidth and getHeight at the start of each onDraw.
     */
    private int width;
    private int height;
    /**
     * Size of the left price label column (priceWidth, priceHeight) and of a two-digit hour label
     * (timeWidth, timeHeight). calculateValue or drawEmpty measure them before drawFrameLine
     * places the panes from them.
     */
    private int priceWidth, priceHeight;
    private int timeWidth, timeHeight;

    private OnSingleClick onSingleClick;
    private OnDoubleClick onDoubleClick;

    /**
     * Corners of the price axis and of the volume pane. drawFrameLine writes them and every later
     * drawing step reads them.
     */
    private Vertex vertexPrice;
    private Vertex vertexVolume;

    /**
     * Horizontal pixels per minute. drawTimeLine sets it, or the fallback grid in drawEmpty. The
     * volume, spread and price-line methods read it, so they must run after drawTimeLine in the
     * same frame.
     */
    private float pixel;

    /**
     * Fixed 5 px gaps set in init. timeDistance is subtracted from the height available to the
     * panes. distance separates the price and volume panes and offsets the right-side percent
     * labels.
     */
    private int timeDistance;
    private int distance;
    /**
     * maxPriceX and maxPriceY are the plotted, clamped close at the point marked as the high.
     * realmaxPriceY is where that bar's own high maps. drawMaxMinPrice joins the two with a
     * connector line when they differ and then moves these fields to place the label.
     */
    private float maxPriceX;
    private float maxPriceY;
    private float realmaxPriceY;
    /**
     * The same pair for the low marker. onDraw resets all six positions to -1 at the start of each
     * frame.
     */
    private float minPriceX;
    private float minPriceY;
    private float realminPriceY;
    /**
     * Label texts for the high and low markers, taken from ncData in drawPriceVertex. A text stays
     * null until its marked point is reached, and drawMaxMinPrice then skips that label.
     */
    private String maxPriceText;
    private String minPriceText;
    /**
     * Largest decimal scale among the parsed quote prices. setItem recomputes it from zero and
     * truncates every stored price to it. setNCData and setNCData2 can raise it.
     */
    private int scale;
    private int timeTextColor;
    private int timeTextRange;
    /**
     * Set by taps to force calculateValue on the next onDraw even when the cache is valid. onDraw
     * clears it together with the cache flag.
     */
    private boolean isChangePriceType;
    /**
     * Gap in pixels between the right edge of the price labels and the left edge of the price
     * axis.
     */
    private int distancePrice;
    private BigDecimal SpreadShowBuffer;
    /**
     * Small gap under the time labels and under the odd-view captions.
     */
    private int mpadding = 2;

    /**
     * Distance from the touch X to the best crosshair candidate found so far. A negative value
     * means there is no candidate yet, so the first point visited is always taken. drawPriceVertex
     * resets it to -1 each frame.
     */
    float minQueryPriceLineDistance = -1;
    /**
     * True when the crosshair snapped to a point of the second series instead of the main one.
     * drawPriceVertex clears it and drawSubPriceVertex sets it.
     */
    private boolean mQueryPriceLineIsSubLine = false;
    private String mEmptyText = "";
    private float mEmptyTextSize = 16;
    /**
     * Stroke width for the price lines, connectors and crosshair. setLineWidth changes it, and the
     * session separator for codes starting with "*" uses 1.5 times it.
     */
    private int textPadding = 5;
    private float textThickness = 1f;
    /**
     * Touch X of the crosshair. onDraw and onDown clamp it to the horizontal extent of the price
     * axis.
     */
    private float mQueryPriceLinePosition;
    /**
     * Index into ncData of the point the crosshair snapped to. It is -1 when the crosshair snapped
     * to the second series or nothing was found. onDraw passes index < 0 to drawQueryPriceLine as
     * its isSubLine flag.
     */
    private int mQueryPriceLineIndex;
    /**
     * X of the point the crosshair snapped to. Any value that is not positive makes
     * drawQueryPriceLine draw at the raw touch X instead.
     */
    private float mQueryPriceLineRealXPosition;
    private String queryPriceLineTime;
    private String queryPriceLinePrice;
    private String queryPriceLineVolume;

    /**
     * Display switches, read on the next draw: the high/low markers, the left price labels and
     * grid, and the right-hand percent column.
     */
    private boolean isShowMaxMin = false;
    private boolean isShowPrice = true;
    private boolean isShowRange = false;

    /**
     * Width of a sample percent text. It is reserved to the right of the axis when isShowRange is
     * set.
     */
    private float rangeDistance = 0;

    /**
     * Box of the crosshair info panel drawn this frame. onDown copies it into prepriceLineBox, and
     * tap handling tests against that copy, so a tap is checked against the box that was on
     * screen.
     */
    private Vertex priceLineBox = new Vertex();
    private Vertex prepriceLineBox = new Vertex();

    /**
     * Scratch value in setItem. It holds a parsed high or low only so that its scale can be read.
     */
    private BigDecimal TempScale;
    /**
     * Set false when a long press opens the crosshair. A tap in the box, setPricelineClose or a
     * second long press set it true again. While it is false, a single tap flips priceType without
     * requesting a recalculation.
     */
    private boolean CanChange = true;
    /**
     * Touch X at press time and while dragging. onLongPress ignores the gesture when the crosshair
     * is open and the two differ by more than limitValue pixels.
     */
    private float FingerdownX = 0;
    private float FingermoveX = 0;
    private float limitValue = 20;

    /**
     * Full vertical extent of the price pane. When the axis ends are not real limit prices,
     * vertexPrice sits inside it with a tenth of the height free at top and bottom. Plotted points
     * are clamped to fakeTop and fakeBottom.
     */
    private float fakeTop;
    private float fakeBottom;

    /**
     * Draws every price segment in one color and skips the gradient fills.
     */
    private boolean misDrawClassical = false;
    /**
     * Y of the snapped point. A value of -1 tells drawQueryPriceLine not to draw the horizontal
     * crosshair line and its price tag.
     */
    private float mQueryPriceLineIndexY;
    /**
     * The odd view turns on the spread calculation, the six-character minimum for price labels,
     * percent text in the crosshair change row and its own crosshair row layout.
     */
    private boolean isOddView = false;
    private OddViewType oddViewType;
    /**
     * Whether the second series is shown in the full odd view. It affects the axis range, the line
     * colors, crosshair snapping and the crosshair rows.
     */
    private boolean isShowOddViewMainDeal = false;
    /**
     * Spread display: the spread scale in the right column of drawPriceLine and the spread bars in
     * the full odd view.
     */
    private boolean isShowSpread = false;
    private float spreadDistance = 0;
    /**
     * Decides which side of the center gets intermediate levels. NORMAL keeps the center in the
     * middle and uses drawPriceLine. UP and DOWN mean the limit on that side is farther from the
     * center, so the center sits off-middle and drawMultiPriceLine is used.
     */
    private int multiUpDownType;
    private final int MULTI_UP_DOWN_TYPE_NORMAL = 0;
    private final int MULTI_UP_DOWN_TYPE_UP = 1;
    private final int MULTI_UP_DOWN_TYPE_DOWN = 2;
    /**
     * True only when the axis ends are the item's limit prices. It removes the 10% inset in
     * drawFrameLine and gives the max and min labels a filled box.
     */
    private boolean mIsRealUpDown;
    /**
     * Whether the crosshair is open. Long press toggles it. A tap in the box, a cancel event or
     * setPricelineClose closes it.
     */
    private boolean mIsOpenPriceLine;
    /**
     * Number of intermediate levels that drawMultiPriceLine places between the center and the
     * farther limit.
     */
    private int priceRangeCount = 1;
    /**
     * Index into ncData2 of the crosshair point, or -1.
     */
    private int mQueryPriceLineSubIndex;
    /**
     * Selects the tap, double-tap and long-press behavior of the main chart versus embedded
     * variants.
     */
    private boolean isNormalDiagramNC = true;
    private boolean mIsDrawMaxPrice;
    private boolean mIsDrawMinPrice;

    /**
     * setVolumeUnit accepts only positive values, so this stays at least 1.
     */
    private long volumeUnit;
    private VolumeType volumeType;
    private PriceType priceType;
    private OnLongClick onLongClick;
    private OnViewMove onViewMove;

    /**
     * Every constructor calls init, which allocates the paints, path and gesture detector that
     * onDraw and onTouchEvent require.
     */
    public DiagramNC(Context context) {
        super(context);
        init();
    }


    /**
     * Called on a confirmed single tap, including the tap inside the info box that closes the
     * crosshair.
     */
    public interface OnSingleClick {
        public void onClick();
    }

    /**
     * Called on a long press when this view does not handle the crosshair itself, and on some
     * releases inside the box.
     */
    public interface OnLongClick {
        public void onLongClick(View view);
    }

    /**
     * Receives true when the chart may move again (crosshair closed) and false when the crosshair
     * has just opened.
     */
    public interface OnViewMove {
        public void onMove(boolean isLeft);
    }

    /**
     * Called on a double tap, before the recalculation flag is set.
     */
    public interface OnDoubleClick {
        public void onClick();
    }

    /**
     * Derives a zero-centered spread range for the spread bars and labels. It needs both series
     * with point lists and otherwise returns, keeping the previous values.
     */
    private void calculateSpread() {

        if (ncData == null || ncData.idx == null)
            return;
        if (ncData2 == null || ncData2.idx == null)
            return;
        if (SpreadShowBuffer == null)
            SpreadShowBuffer = new BigDecimal("1");

        maxSpread = new BigDecimal(ncData.maxSpread);
        minSpread = new BigDecimal(ncData.minSpread);

        // Makes the range symmetric: max becomes the larger magnitude and min the lower of itself
        // and minus that value. Example: max 3 and min -5 give max 5 and min -5, so zero stays on
        // the middle line of the pane.
        maxSpread = maxSpread.max(minSpread.abs());
        minSpread = minSpread.min(maxSpread.negate());
        // HALF_DOWN at two decimals rounds ties toward zero: 1.005 becomes 1.00 while 1.006
        // becomes 1.01.
        maxSpreadShow = maxSpread.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        minSpreadShow = minSpread.setScale(2, BigDecimal.ROUND_HALF_DOWN);
    }


    /**
     * Derives maxPrice, minPrice and centerPrice for the axis, picks multiUpDownType and measures
     * the label columns. onDraw calls it only when hasCalculateValue is false or isChangePriceType
     * is set, and treats any exception as having no data by drawing the empty chart.
     */
    private void calculateValue() {

        // The measurements below only ever grow these values, so they start from zero on each
        // call.
        priceWidth = 0;
        priceHeight = 0;

        // Starts by assuming limit prices exist. The flag is cleared below when the market has
        // none or when high/low mode is selected.
        mIsRealUpDown = true;

        if (!MarketType.hasUpAndDownPrice(stk)) {
            mIsRealUpDown = false;
        }

        // High/low mode, or no limits: the axis is symmetric around the center, so the center line
        // stays in the middle of the pane.
        if (priceType == PriceType.PRICE_HIGH_LOW || !mIsRealUpDown) {

            mIsRealUpDown = false;

            // Without a previous close the axis spans zero to twice the open, with the open in the
            // middle.
            if (yClose == null) {

                maxPrice = open.multiply(two);
                minPrice = zero;
                centerPrice = open;

            } else {

                if (hi != null && low != null) {

                    // Distance of the high above the previous close and of the low below it.
                    maxPrice = hi.subtract(yClose);
                    minPrice = yClose.subtract(low);
                    // In the full odd view with the main-deal series shown, the second series'
                    // high and low can widen either distance.
                    if (isOddView && oddViewType == OddViewType.ODD_FULL && isShowOddViewMainDeal && (hi2 != null && low2 != null)) {
                        maxPrice = maxPrice.max(hi2.subtract(yClose));
                        minPrice = minPrice.max(yClose.subtract(low2));
                    }
                    // The larger distance is used on both sides. Example: yClose 100, high 104 and
                    // low 98 give distances 4 and 2, so the axis runs from 96 to 104.
                    if (maxPrice.compareTo(minPrice) > 0) {

                        minPrice = yClose.subtract(maxPrice);
                        maxPrice = yClose.add(maxPrice);

                    } else if (maxPrice.compareTo(minPrice) < 0) {

                        // The low is farther: yClose 100, high 101 and low 97 give distances 1 and
                        // 3, so the axis runs from 97 to 103.
                        maxPrice = yClose.add(minPrice);
                        minPrice = yClose.subtract(minPrice);

                    } else {
                        // Equal distances. When both are zero (high equals low equals close) the
                        // axis is padded by 10% of yClose, so yClose 100 gives 110 and 90.
                        // Otherwise the ends sit at yClose plus and minus the common distance.
                        if (maxPrice.compareTo(zero) == 0) {
                            maxPrice = hi.add(yClose.multiply(dot));
                        } else {
                            maxPrice = yClose.add(maxPrice);
                        }
                        if (minPrice.compareTo(zero) == 0) {
                            minPrice = low.subtract(yClose.multiply(dot));
                        } else {
                            minPrice = yClose.subtract(minPrice);
                        }
                    }
                    // Truncates to the previous close's decimals so the axis labels print like the
                    // quote. RoundingMode.DOWN moves both ends toward zero.
                    maxPrice = maxPrice.setScale(yClose.scale(), RoundingMode.DOWN);
                    minPrice = minPrice.setScale(yClose.scale(), RoundingMode.DOWN);
                    centerPrice = yClose;

                } else {

                    // No main high/low yet. The second series is used in the full odd view;
                    // otherwise the range falls back to zero to twice the open, or to twice yClose
                    // when there is no open.
                    if (isOddView && oddViewType == OddViewType.ODD_FULL && isShowOddViewMainDeal && (hi2 != null && low2 != null)) {

                        maxPrice = hi2.subtract(yClose);
                        minPrice = yClose.subtract(low2);

                        if (maxPrice.compareTo(minPrice) > 0) {

                            minPrice = yClose.subtract(maxPrice);
                            maxPrice = yClose.add(maxPrice);

                        } else if (maxPrice.compareTo(minPrice) < 0) {

                            maxPrice = yClose.add(minPrice);
                            minPrice = yClose.subtract(minPrice);

                        } else {
                            if (maxPrice.compareTo(zero) == 0) {
                                maxPrice = hi.add(yClose.multiply(dot));
                            } else {
                                maxPrice = yClose.add(maxPrice);
                            }
                            if (minPrice.compareTo(zero) == 0) {
                                minPrice = low.subtract(yClose.multiply(dot));
                            } else {
                                minPrice = yClose.subtract(minPrice);
                            }
                        }

                        maxPrice = maxPrice.setScale(yClose.scale(), RoundingMode.DOWN);
                        minPrice = minPrice.setScale(yClose.scale(), RoundingMode.DOWN);
                        centerPrice = yClose;

                    } else if (open != null) {

                        maxPrice = open.multiply(two);
                        minPrice = zero;
                        centerPrice = open;

                    } else {

                        maxPrice = yClose.multiply(two);
                        minPrice = zero;
                        centerPrice = yClose;

                    }

                }
            }

            // Symmetric axes never get the off-center layout.
            multiUpDownType = MULTI_UP_DOWN_TYPE_NORMAL;


        } else {

            // Limit mode. The center is yClose, or the open when there is no previous close.
            if (yClose == null) {

                maxPrice = open.multiply(two);
                minPrice = zero;
                centerPrice = open;

            } else {
                centerPrice = yClose;
            }

            // A missing or zero up limit falls back to a high/low range. mIsRealUpDown is cleared
            // so the frame gets its 10% inset.
            if (up == null || up.floatValue() == 0) {

                mIsRealUpDown = false;
                if (DEBUG) {
                    Log.d("DiagramNC", "hi==" + hi + "==" + "yClose==" + yClose + "==" + "low==" + low);
                }
                // With no high/low the range collapses to a single price. The Y mapping in
                // drawPriceVertex then puts every point on the center line.
                if (hi == null || low == null) {
                    maxPrice = yClose;
                    minPrice = yClose;
                } else {
                    maxPrice = hi.subtract(yClose);
                    minPrice = yClose.subtract(low);

                    // The same symmetric rule as high/low mode, written with hi or low as the
                    // farther end. When both distances are equal, including both zero, the ends
                    // are simply hi and low.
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
                //取得上下限的百分比差距
                maxPrice = up;
                // The axis ends become the limit prices themselves.
                minPrice = down;

                // a and b are the distances of the up and down limits from the center as fractions
                // of it, rounded to two decimals. Example: center 100, up 110 and down 90 give
                // 0.10 and 0.10. A zero center throws ArithmeticException here, which onDraw
                // catches.
                BigDecimal a = centerPrice.subtract(maxPrice).abs().divide(centerPrice, 2, RoundingMode.HALF_UP);
                BigDecimal b = centerPrice.subtract(minPrice).abs().divide(centerPrice, 2, RoundingMode.HALF_UP);

                // Market type "04" and items that MarketType.isWarrantItem accepts always keep the
                // center in the middle. Otherwise the farther limit decides. Example: up 120 and
                // down 90 around 100 give a = 0.20 > b = 0.10, so the layout is UP.
                if (stk.marketType.equals("04") || MarketType.isWarrantItem(getContext(), stk.type)) {
                    multiUpDownType = MULTI_UP_DOWN_TYPE_NORMAL;
                } else {
                    if (a.compareTo(b) > 0) {
                        multiUpDownType = MULTI_UP_DOWN_TYPE_UP;

                    } else if (a.compareTo(b) < 0) {
                        multiUpDownType = MULTI_UP_DOWN_TYPE_DOWN;

                    } else {
                        multiUpDownType = MULTI_UP_DOWN_TYPE_NORMAL;
                    }
                }

                // The off-center layout prints the percent texts in the left column, so the column
                // is widened for "+a" and "-b" as well.
                if (multiUpDownType != MULTI_UP_DOWN_TYPE_NORMAL) {
                    String text = "+" + a.toPlainString();
                    textPaint.getTextBounds(text, 0, text.length(), bounds);
                    if (bounds.width() > priceWidth) {
                        priceWidth = bounds.width();
                    }
                    if (bounds.height() > priceHeight) {
                        priceHeight = bounds.height();
                    }
                    text = "-" + b.toPlainString();
                    textPaint.getTextBounds(text, 0, text.length(), bounds);
                    if (bounds.width() > priceWidth) {
                        priceWidth = bounds.width();
                    }
                    if (bounds.height() > priceHeight) {
                        priceHeight = bounds.height();
                    }
                }
            }
        }

        // Raises the center's scale so its label shows the same decimals as the ends. Raising a
        // scale never needs rounding, so this call cannot throw.
        if (maxPrice.scale() > centerPrice.scale()) {
            centerPrice = centerPrice.setScale(maxPrice.scale());
        }

        // Double copies used by the per-point pixel math in the draw methods.
        centerPriceF = centerPrice.doubleValue();
        maxPriceF = maxPrice.doubleValue();
        minPriceF = minPrice.doubleValue();

        if (DEBUG) {
            Log.i(TAG, "IsRealUpDown:" + mIsRealUpDown);
            Log.i(TAG, "MaxPrice:" + maxPrice + " = CenterPrice:" + centerPrice + " = MinPrice:" + minPrice);
        }

        // Fraction labels are measured separately for maxPrice and minPrice, and each is shrunk on
        // its own. The column then takes the larger width and the larger height of the two
        // results.
        if (isFraction) {

            // This local shadows the field, so the shrinking below never changes the configured
            // size used by the other methods.
            float textSize = this.textSize;

            DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, maxPrice
                    .toPlainString()), stk, textSize, textPaint, fractionRect, null);

            priceWidth = fractionRect.width;
            priceHeight = fractionRect.height;

            // Shrink the text until it is at most three quarters of its initial height
            int heightLimit = priceHeight * 3 / 4;

            // Integer arithmetic: an initial height of 20 gives a limit of 15. Each pass lowers
            // the local size by 1 and measures again.
            while (priceHeight > heightLimit) {

                textSize -= 1;
                DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType,
                        maxPrice.toPlainString()), stk, textSize, textPaint, fractionRect, null);

                priceWidth = fractionRect.width;
                priceHeight = fractionRect.height;
            }

            int maxWidth, maxHeight;

            maxWidth = priceWidth;
            maxHeight = priceHeight;

            textSize = this.textSize;

            DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, minPrice
                    .toPlainString()), stk, textSize, textPaint, fractionRect, null);

            priceWidth = fractionRect.width;
            priceHeight = fractionRect.height;

            heightLimit = priceHeight * 3 / 4;

            while (priceHeight > heightLimit) {

                textSize -= 1;
                DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType,
                        minPrice.toPlainString()), stk, textSize, textPaint, fractionRect, null);

                priceWidth = fractionRect.width;
                priceHeight = fractionRect.height;
            }

            int minWidth, minHeight;

            minWidth = priceWidth;
            minHeight = priceHeight;

            // Keeps the larger measurement in each direction so both end labels fit in the column.
            if (maxWidth > minWidth) {
                priceWidth = maxWidth;
            } else {
                priceWidth = minWidth;
            }

            if (maxHeight > minHeight) {
                priceHeight = maxHeight;
            } else {
                priceHeight = minHeight;
            }

        } else {
            // Plain labels: the formatted max and min prices are measured and the larger extent is
            // kept, including any width already taken by the percent texts.
            String text = FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString());
            // In the odd view, a formatted price shorter than six characters is measured as a
            // six-character sample instead, which gives the column a minimum width.
            if (isOddView) {
                if (text.length() < 6) {
                    text = "000.00";
                }

            }
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            if (bounds.width() > priceWidth) {
                priceWidth = bounds.width();
            }
            if (bounds.height() > priceHeight) {
                priceHeight = bounds.height();
            }


            text = FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString());

            textPaint.getTextBounds(text, 0, text.length(), bounds);

            if (bounds.width() > priceWidth) {
                priceWidth = bounds.width();
            }
            if (bounds.height() > priceHeight) {
                priceHeight = bounds.height();
            }
        }

        // The scale labels of the volume pane share the left column, so the formatted maximum
        // volume can widen it too.
        if (volumeType == VolumeType.VOLUME_OUT) {

            String text = FinanceFormat.formatVolume(getContext(), stk.marketType, ncData.maxVolumeText);

            textPaint.getTextBounds(text, 0, text.length(), bounds);

            if (bounds.width() > priceWidth) {
                priceWidth = bounds.width();
            }
            if (bounds.height() > priceHeight) {
                priceHeight = bounds.height();
            }
        }

        // A two-digit sample sets the hour label size. getIsShowTime() always returns true, so
        // timeHeight is always measured.
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds("00", 0, "00".length(), bounds);
        timeWidth = bounds.width();

        if (getIsShowTime() == false) {
            timeHeight = 0;
        } else {
            timeHeight = bounds.height();
        }

        // The widest expected percent text sets the width of the right-hand column reserved when
        // isShowRange is on.
        textPaint.getTextBounds("+999.99%", 0, "+999.99%".length(), bounds);
        rangeDistance = bounds.width();

        // With prices hidden, the left column shrinks to a single digit and overrides everything
        // measured above.
        if (isShowPrice() == false) {
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds("0", 0, "0".length(), bounds);
            priceWidth = bounds.width();
            priceHeight = bounds.height();
        }

        if (DEBUG) {
            Log.i(TAG, "PriceWidth:" + priceWidth + " = PriceHeight:" + priceHeight);
            Log.i(TAG, "TimeWidth:" + timeWidth + " = TimeHeight:" + timeHeight);
            Log.i(TAG, "UpDownPriceDistance:" + rangeDistance);
        }

    }

    /**
     * 繪製空方塊
     *
     * @param canvas the canvas parameter which need to be passed.
     */
    private void drawEmpty(Canvas canvas) {
        // Measures the left label column from the item alone because there is no series. It uses a
        // two-digit sample without a usable item, one digit when prices are hidden, and otherwise
        // the formatted previous close. This must happen before drawFrameLine, which positions the
        // axis from priceWidth.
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

        // Hour label size from a two-digit sample. The height stays zero only when time is hidden.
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
            // One grid line in each half. spaceLength is a quarter of the axis height, so an axis
            // from 10 to 110 gets lines at 35 and 85 with the center line at 60.
            int markTotal = 1;

            // The previous close label is skipped when the close is "0" or "--".
            if (null != stk
                    && stk.yClose != null
                    && stk.marketType != null
                    && !stk.yClose.equals("0")
                    && !stk.yClose.equals("--")) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.WHITE);
                float tempValue = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;

                if (isFraction) {
                    String yClose = FinanceFormat.formatPrice(
                            stk.marketType, stk.yClose);
                    // The label box ends distancePrice pixels left of the axis, is priceWidth wide
                    // and is right-aligned, vertically centered on the middle line.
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

            // Volume scale lines and labels appear only when the separate volume pane has been
            // laid out.
            if (volumeType == VolumeType.VOLUME_OUT && ncData != null
                    && ncData.isNeedDrawVolume
                    && (true == isShowPrice())) {
                drawVolumeHorizontalLine(canvas);
            }

            float spaceLength = ((vertexPrice.bottomLeftY - vertexPrice.topLeftY) / 2)
                    / (markTotal + 1);
            float timeSpace = vertexPrice.topLeftY;
            for (int i = 0; i < markTotal; i++) {
                timeSpace += spaceLength;
                // 繪製高點到昨收間的分隔線
                canvas.drawLine(vertexPrice.topLeftX, timeSpace,
                        vertexPrice.topRightX, timeSpace, paint);
            }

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
            // Prices hidden: only the center line is drawn, using the color and style that
            // drawFrameLine left on the shared paint.
            float tempValue = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;
            textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            canvas.drawLine(vertexPrice.topLeftX, tempValue,
                    vertexPrice.topRightX, tempValue, paint);
        }

        // 繪製時間
        if ((true == getIsShowTime())) {
            // With session data, the real time axis is drawn. Otherwise a fixed 270-minute layout
            // is used, with a "09" label at the left edge and hour marks 10 to 13.
            if ((null != ncData && 0 != ncData.rangeCount)) {
                drawTimeLine(canvas);
            } else {
                // draw time each hour
                textPaint.setColor(timeTextColor);
                textPaint.setTextAlign(Paint.Align.LEFT);
                if (volumeType == VolumeType.VOLUME_OUT && ncData != null
                        && ncData.isNeedDrawVolume
                        && (true == isShowPrice())) {
                    canvas.drawText("09", vertexPrice.bottomLeftX, vertexVolume.bottomLeftY + timeHeight + mpadding,
                            textPaint);
                } else {
                    canvas.drawText("09", vertexPrice.bottomLeftX, fakeBottom + timeHeight + mpadding
                            , textPaint);
                }
                // Spreads the axis width over 270 minutes. Example: a 540 px axis gives 2 px per
                // minute, so hour 10 sits 120 px and hour 13 sits 480 px from the left edge.
                pixel = (vertexPrice.bottomRightX - vertexPrice.bottomLeftX)
                        / 270;
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(timeTextColor);
                int whichHour = 10;
                for (int i = 0; i < 4; i++, whichHour++) {
                    int distance = (whichHour - 9) * 60;
                    float tempValue = vertexPrice.bottomLeftX + distance * pixel;
                    // Grid lines run from the bottom of the volume pane to the top of the price
                    // pane when the volume pane exists, and cover only the price pane otherwise.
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

    /**
     * Lays out the panes from the view size and label sizes, fills their backgrounds and strokes
     * their borders. Every later drawing step reads the vertexPrice, vertexVolume, fakeTop and
     * fakeBottom values set here.
     */
    private void drawFrameLine(Canvas canvas) {
        paint.reset();
        paint.setColor(-13355980);
        paint.setStyle(Paint.Style.STROKE);

        if (DEBUG) {
            Log.i("DiagramNC", "VolumeType:" + volumeType + " = NeedDrawVolume:"
                    + (ncData != null && ncData.isNeedDrawVolume));
        }

        // The separate volume pane exists only for VOLUME_OUT with volume data and visible prices.
        // The same conditions are checked again wherever the pane is drawn into.
        if ((volumeType == VolumeType.VOLUME_OUT
                && (null != ncData)
                && ncData.isNeedDrawVolume
                && isShowPrice())) {
            // 價格區佔三分之二, 成交量區佔三分之一
            float heightPrice = (height - distance - timeHeight - timeDistance - 2 * padding) * 2 / 3;
            // Example: height 300 with distance 5, timeHeight 10, timeDistance 5 and padding 5
            // leaves 270 px, giving a 180 px price pane and a 90 px volume pane.
            float heightVolume = (height - distance - timeHeight - timeDistance - 2 * padding) / 3;

            if (DEBUG) {
                Log.i("DiagramNC", "HeightPrice:" + heightPrice + " = HeightVolume:"
                        + heightVolume);
            }
            fakeTop = padding;
            fakeBottom = padding + heightPrice;
            vertexPrice.topLeftX = padding + priceWidth + distancePrice; // 左側留出價格文字空間
            // Without real limits, the axis is inset by a tenth of the pane at top and bottom, so
            // closes beyond the computed range still have room before the clamp to
            // fakeTop/fakeBottom. With a 180 px pane the inset is 18 px.
            vertexPrice.topLeftY = padding + (mIsRealUpDown ? 0 : (fakeBottom - fakeTop) / 10);

            // Right edge of the axis. It leaves room for the percent column when isShowRange is
            // set, leaves a margin equal to the left one in the full odd view, and otherwise
            // leaves one hour-label width.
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

            // Fills the whole pane from fakeTop to fakeBottom, which is taller than the inset
            // axis, and then strokes the pane border.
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
            // bottomLeftY plus the inset equals fakeBottom, so the volume pane always starts
            // distance pixels below the price pane. Its bottom adds distance again plus
            // heightVolume. Example: fakeBottom 185 and distance 5 put the top at 190 and the
            // bottom at 285.
            vertexVolume.topLeftY = vertexPrice.bottomLeftY + distance + (mIsRealUpDown ? 0 : (fakeBottom - fakeTop) / 10);
            vertexVolume.topRightX = vertexPrice.bottomRightX;
            vertexVolume.topRightY = vertexVolume.topLeftY;
            vertexVolume.bottomLeftX = vertexVolume.topLeftX;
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
            // No volume pane: the price pane reaches down to just above the time labels.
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

            // With prices hidden, the axis rectangle gets a skin background color before the
            // shared pane background is drawn.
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

        // When the axis is inset, its top and bottom edges are stroked inside the pane so the
        // computed range is visible.
        if (ncData != null && !mIsRealUpDown) {
            // 繪製價格區上下邊線
            canvas.drawLine(vertexPrice.topLeftX, vertexPrice.topLeftY,
                    vertexPrice.topRightX, vertexPrice.topRightY, paint);
            canvas.drawLine(vertexPrice.bottomLeftX, vertexPrice.bottomLeftY,
                    vertexPrice.bottomRightX, vertexPrice.bottomRightY, paint);
        }
    }

    /**
     * Draws the high and low labels near the points recorded by drawPriceVertex, with connector
     * lines where the plotted close differs from the bar's own high or low. It needs this frame's
     * marker fields and texts, and it moves those fields while placing the labels.
     */
    private void drawMaxMinPrice(Canvas canvas) {

        // reset() returns the text paint to left alignment, so drawText below treats x as the left
        // edge of the label and y as its baseline.
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        if (this.isOddView && oddViewType == OddViewType.ODD_SMALL) {
            this.textPaint.setTextSize(this.textSize - UICalculator.getRatioWidthInt(this.getContext(), 2));
        } else {
            this.textPaint.setTextSize(this.textSize);
        }

        // In the full odd view with the second series or spread shown, all three connector colors
        // become one shared value. Otherwise separate up, down and center colors are used.
        if (this.isOddView && oddViewType == OddViewType.ODD_FULL && (this.isShowOddViewMainDeal || this.isShowSpread)) {
            this.extend_center_color = -8946047;
            this.extend_up_color = -8946047;
            this.extend_down_color = -8946047;
        } else {
            this.extend_center_color = -256;
            this.extend_up_color = -65536;
            this.extend_down_color = -16711936;
        }

        // Reference close for the flat, rise and fall tests: the previous close, or the open when
        // the previous close is missing.
        double pClose = stk.yClose == null ? Float.parseFloat(stk.open) : Float.parseFloat(stk.yClose);

        mIsDrawMaxPrice = false;
        mIsDrawMinPrice = false;

        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(this.textThickness);

        textPaint.setColor(0xffd8d8d8);

        //也有可能開盤平盤就是最高點或最低點
        boolean isFlat = (ncData.maxPrice == ncData.minPrice) && (ncData.maxPrice == pClose);
        // All three tests apply only when the day has a single price (ncData.maxPrice equals
        // ncData.minPrice). isFlat holds when that price equals the reference, isRise when it is
        // below it, and isFall when it is above it. They move the two labels apart vertically.
        boolean isRise = (ncData.maxPrice == ncData.minPrice) && (ncData.maxPrice < pClose);
        boolean isFall = (ncData.maxPrice == ncData.minPrice) && !(ncData.maxPrice == pClose) && !(ncData.maxPrice < pClose);

        if (maxPriceText != null) {
            if (isFraction) {
                float size = this.textSize;
                String valueMax = FinanceFormat.formatPrice(this.stk.marketType, maxPriceText);
                DrawTextUtility.calculateFractionSize(valueMax, this.stk, size, this.textPaint, this.fractionRect, null);
                int textWidth = this.fractionRect.width;
                int textHeight = this.fractionRect.height;
                // Shrinking runs only when fractionRect.fractionDownHeight is non-zero, and it
                // stops once the height fits within priceHeight.
                if (this.fractionRect.fractionDownHeight != 0) {
                    while (this.priceHeight < textHeight) {
                        size -= 1.0f;
                        valueMax = FinanceFormat.formatPrice(this.stk.marketType, maxPriceText);
                        DrawTextUtility.calculateFractionSize(valueMax, this.stk, size, this.textPaint, this.fractionRect, null);
                        textWidth = this.fractionRect.width;
                        textHeight = this.fractionRect.height;
                    }
                }

                // The alignment is passed on to drawFraction.
                int align = Gravity.CENTER;

                // 虛線畫在原始價位的 X 座標
                float maxPointX = this.maxPriceX;

                // Horizontal placement. A label is left-aligned at the point when centering would
                // cross the axis's left edge. It is right-aligned, with x moved left by its full
                // width, when centering would cross the right edge. Otherwise it is centered by
                // moving x left half its width. Example: point 300, width 40 and axis 100 to 500
                // give x = 280.
                if ((this.maxPriceX - ((float) (textWidth / 2))) < this.vertexPrice.topLeftX) {
                    //靠左
                    align = Gravity.LEFT;
                } else if ((this.maxPriceX + ((float) (textWidth / 2))) > this.vertexPrice.topRightX) {
                    //靠右
                    align = Gravity.RIGHT;
                    this.maxPriceX -= (float) textWidth;
                } else {
                    this.maxPriceX -= (float) (textWidth / 2);
                }

                // A connector is needed when the plotted close and the bar's high map to different
                // Y values.
                boolean isDotLineMax = !(this.maxPriceY == this.realmaxPriceY);

                if (isDotLineMax) {
                    float centerY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2);
                    // The connector is colored by its side of the center line and split where it
                    // crosses the center. Example: plotted Y 200 below a center at 150, with the
                    // high at 100, gives an up-colored part from 150 to 100 and a down-colored
                    // part from 200 to 150.
                    if (this.maxPriceY <= centerY && this.realmaxPriceY < centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(maxPointX, this.maxPriceY,
                                maxPointX, this.realmaxPriceY, linePaint);
                    } else if (this.maxPriceY > centerY && this.realmaxPriceY < centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(maxPointX, centerY,
                                maxPointX, this.realmaxPriceY, linePaint);

                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(maxPointX, this.maxPriceY,
                                maxPointX, centerY, linePaint);
                    } else {
                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(maxPointX, this.maxPriceY,
                                maxPointX, this.realmaxPriceY, linePaint);
                    }
                }

                // Fraction labels, limit mode: a label running past the axis bottom is lifted to
                // fit, and a centered label whose high lies above the axis top moves up by its
                // height. Other modes: the label goes one text height above the point (plus 5 px
                // when isRise), or above the center line on a flat day.
                if (this.priceType != PriceType.PRICE_HIGH_LOW && mIsRealUpDown) {
                    if (this.realmaxPriceY < this.vertexPrice.topLeftY) {
                        if (align == Gravity.CENTER) {
                            this.realmaxPriceY = this.vertexPrice.topLeftY - textHeight;
                        }
                    } else if ((this.realmaxPriceY + textHeight) > this.vertexPrice.bottomLeftY) {
                        this.realmaxPriceY = this.vertexPrice.bottomLeftY - textHeight;
                    }
                } else {
                    if (isRise) {
                        this.realmaxPriceY -= (textHeight + 5);
                    } else if (isFlat) {
                        this.realmaxPriceY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2) - (textHeight + 5);
                    } else {
                        this.realmaxPriceY = this.realmaxPriceY - ((float) textHeight);
                    }
                }

                DrawTextUtility.drawFraction(canvas, FinanceFormat.formatPrice(this.stk.marketType, this.maxPriceText), this.stk, this.maxPriceX, this.realmaxPriceY, this.priceWidth, this.priceHeight, this.textSize, this.textPaint, align);
            } else {
                // Plain-text path. It uses the same alignment tests, but the right-edge case
                // shifts x by the width plus 5 px and the left-edge case keeps x at the point.
                String valueMax = FinanceFormat.formatPrice(this.stk.marketType, maxPriceText);
                this.textPaint.getTextBounds(valueMax, 0, valueMax.length(), bounds);
                int textWidth = bounds.width();
                int textHeigh = bounds.height();

                // 虛線畫在原始價位的 X 座標
                float maxPointX = this.maxPriceX;

                if ((this.maxPriceX - ((float) (textWidth / 2))) < this.vertexPrice.topLeftX) {
                    //靠左
                } else if ((this.maxPriceX + ((float) (textWidth / 2))) > this.vertexPrice.topRightX) {
                    //靠右
                    this.maxPriceX -= (float) (textWidth + 5);
                } else {
                    this.maxPriceX -= (float) (textWidth / 2);
                }

                boolean isDotLineMax = !(this.maxPriceY == this.realmaxPriceY);

                if (isDotLineMax) {
                    float centerY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2);
                    if (this.maxPriceY <= centerY && this.realmaxPriceY < centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(maxPointX, this.maxPriceY,
                                maxPointX, this.realmaxPriceY, linePaint);
                    } else if (this.maxPriceY > centerY && this.realmaxPriceY < centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(maxPointX, centerY,
                                maxPointX, this.realmaxPriceY, linePaint);

                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(maxPointX, this.maxPriceY,
                                maxPointX, centerY, linePaint);
                    } else {
                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(maxPointX, this.maxPriceY,
                                maxPointX, this.realmaxPriceY, linePaint);
                    }
                }

                // Limit mode, plain text. When isRise, the label lifts 5 px, or sits two text
                // heights plus 5 above the axis bottom when it would run past it. On a flat day it
                // goes just above the center line. Otherwise a label too close to the top moves
                // down so its top meets the axis. Outside limit mode the baseline stays at the
                // high's Y.
                if (this.priceType != PriceType.PRICE_HIGH_LOW && mIsRealUpDown) {
                    if (isRise) {

                        //檢查是否會碰到最低點
                        if ((this.realmaxPriceY + textHeigh) > this.vertexPrice.bottomLeftY) {
                            this.realmaxPriceY = this.vertexPrice.bottomLeftY - (textHeigh * 2) - 5;
                        } else {
                            this.realmaxPriceY -= 5;
                        }

                    } else if (isFlat) {
                        this.realmaxPriceY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2) - (textHeigh) - 5;
                    } else {
                        if ((this.realmaxPriceY - textHeigh) < this.vertexPrice.topLeftY) {
                            this.realmaxPriceY = this.vertexPrice.topLeftY + textHeigh;
                        }
                    }
                }

                //零股全畫面顯示主力或價差時，不畫最高價
                if (this.isOddView && oddViewType == OddViewType.ODD_FULL && (this.isShowOddViewMainDeal || this.isShowSpread)) {

                } else {
                    canvas.drawText(valueMax, this.maxPriceX, this.realmaxPriceY, this.textPaint);
                }
            }
        }

        // The low label follows the same steps as the high label, with the placement mirrored
        // below the point.
        if (minPriceText != null) {
            if (isFraction) {
                float size = this.textSize;
                String valueMin = FinanceFormat.formatPrice(this.stk.marketType, minPriceText);
                DrawTextUtility.calculateFractionSize(valueMin, stk, size, this.textPaint, this.fractionRect, null);
                int textWidth = this.fractionRect.width;
                int textHeight = this.fractionRect.height;
                // Unlike the high label, this shrinking loop runs whatever fractionDownHeight is.
                while (this.priceHeight < textHeight) {
                    size -= 1.0f;
                    valueMin = FinanceFormat.formatPrice(this.stk.marketType, minPriceText);
                    DrawTextUtility.calculateFractionSize(valueMin, this.stk, size, this.textPaint, this.fractionRect, null);
                    textWidth = this.fractionRect.width;
                    textHeight = this.fractionRect.height;
                }

                int align = Gravity.CENTER;

                // 虛線畫在原始價位的 X 座標
                float minPointX = this.minPriceX;

                if ((this.minPriceX - ((float) (textWidth / 2))) < this.vertexPrice.topLeftX) {
                    //靠左
                    align = Gravity.LEFT;
                } else if ((this.minPriceX + ((float) (textWidth / 2))) > this.vertexPrice.topRightX) {
                    //靠右
                    align = Gravity.RIGHT;
                    // In the right-edge case the label's left edge is set one label width before
                    // the axis's right edge.
                    this.minPriceX = this.vertexPrice.topRightX - (float) textWidth;
                } else {
                    this.minPriceX -= (float) (textWidth / 2);
                }

                boolean isDotLineMin = !(this.minPriceY == this.realminPriceY);
                if (isDotLineMin) {
                    float centerY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2);
                    // Connector coloring mirrors the high label: up color above the center, down
                    // color below, split at the center when the connector crosses it.
                    if (this.minPriceY < centerY && this.realminPriceY <= centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(minPointX, this.minPriceY,
                                minPointX, this.realminPriceY, linePaint);
                    } else if (this.minPriceY < centerY && this.realminPriceY > centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(minPointX, this.minPriceY,
                                minPointX, centerY, linePaint);

                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(minPointX, centerY,
                                minPointX, this.realminPriceY, linePaint);
                    } else {
                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(minPointX, this.minPriceY,
                                minPointX, this.realminPriceY, linePaint);
                    }
                }

                // Limit mode keeps the fraction label inside the axis bottom. In the other modes,
                // isFall puts it just under the axis top and a flat day puts it just under the
                // center line.
                if (this.priceType != PriceType.PRICE_HIGH_LOW && mIsRealUpDown) {
                    if ((this.realminPriceY + textHeight) > this.vertexPrice.bottomLeftY) {
                        this.realminPriceY = this.vertexPrice.bottomLeftY - textHeight;
                    }
                } else {
                    if (isFall) {
                        this.realminPriceY = this.vertexPrice.topLeftY + 5;
                    } else if (isFlat) {
                        this.realminPriceY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2) + 5;
                    }
                }

                DrawTextUtility.drawFraction(canvas, FinanceFormat.formatPrice(this.stk.marketType, this.minPriceText), this.stk, this.minPriceX, this.realminPriceY, this.priceWidth, this.priceHeight, this.textSize, this.textPaint, align);
            } else {

                String valueMin = FinanceFormat.formatPrice(this.stk.marketType, minPriceText);
                this.textPaint.getTextBounds(valueMin, 0, valueMin.length(), this.bounds);
                int textWidth = this.bounds.width();
                int textHeight = this.bounds.height();

                // 虛線畫在原始價位的 X 座標
                float minPointX = this.minPriceX;

                if ((this.minPriceX - ((float) (textWidth / 2))) < this.vertexPrice.topLeftX) {
                    //靠左
                } else if ((this.minPriceX + ((float) (textWidth / 2))) > this.vertexPrice.topRightX) {
                    //靠右
                    this.minPriceX -= (float) (textWidth + 5);
                } else {
                    this.minPriceX -= (float) (textWidth / 2);
                }

                boolean isDotLineMin = !(this.minPriceY == this.realminPriceY);

                if (isDotLineMin) {
                    float centerY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2);
                    if (this.minPriceY < centerY && this.realminPriceY <= centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(minPointX, this.minPriceY,
                                minPointX, this.realminPriceY, linePaint);
                    } else if (this.minPriceY < centerY && this.realminPriceY > centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(minPointX, this.minPriceY,
                                minPointX, centerY, linePaint);

                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(minPointX, centerY,
                                minPointX, this.realminPriceY, linePaint);
                    } else {
                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(minPointX, this.minPriceY,
                                minPointX, this.realminPriceY, linePaint);
                    }
                }

                // drawText draws above the baseline, so a low label normally moves down by its
                // height to sit under the point and is clamped to the axis bottom. When isFall,
                // the baseline is first moved below the axis top. A flat day puts it 5 px under
                // the center line.
                if (this.priceType != PriceType.PRICE_HIGH_LOW && mIsRealUpDown) {
                    if (isFall) {
                        if ((this.realminPriceY - textHeight) < this.vertexPrice.topLeftY) {
                            this.realminPriceY = this.vertexPrice.topLeftY + (textHeight * 2) + 5;
                        } else {
                            this.realminPriceY += (textHeight + 5);
                        }

                    }
                    if (isFlat) {
                        this.realminPriceY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2) + 5;
                    } else {
                        if ((this.realminPriceY + textHeight) > this.vertexPrice.bottomLeftY) {
                            this.realminPriceY = this.vertexPrice.bottomLeftY;
                        } else {
                            this.realminPriceY += textHeight;
                        }
                    }

                } else {
                    // Outside limit mode the baseline moves down one text height so the text sits
                    // under the point.
                    this.realminPriceY += (float) textHeight;
                }

                //零股全畫面顯示主力或價差時，不畫最低價
                if (this.isOddView && oddViewType == OddViewType.ODD_FULL && (this.isShowOddViewMainDeal || this.isShowSpread)) {

                } else {
                    canvas.drawText(valueMin, this.minPriceX, this.realminPriceY, this.textPaint);
                }

            }
        }
    }

    /**
     * Draws the axis labels and grid when the center price is off-middle (multiUpDownType UP or
     * DOWN). The center line is placed by interpolation, the farther side gets priceRangeCount
     * evenly spaced levels, and labels show prices and percent distances from the center.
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

        // Example for the center Y computed above: an axis from 0 to 200 with min 90, max 120 and
        // center 100 gives (100 - 90) / 30 = 1/3 of the height, so the center line sits at 200 -
        // 66.7 = 133.3. With real limits the max label gets a filled box behind white text;
        // otherwise the text itself is colored.
        if(mIsRealUpDown){
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            if(isShowPrice()){
                if(isFraction){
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
                DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType,maxPrice.toPlainString()),stk,vertexPrice.topLeftX - distancePrice-priceWidth,vertexPrice.topLeftY,priceWidth,priceHeight,textSize,textPaint, Gravity.RIGHT);
                // upY tracks the lowest Y used by the labels at the top, so the center label can
                // later be kept below them.
                upY = vertexPrice.topLeftY + priceHeight;
            }else{
                DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topLeftX - distancePrice - priceWidth,vertexPrice.topLeftY - 2 ,vertexPrice.topLeftX - distancePrice + 2,vertexPrice.topLeftY +priceHeight + 2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,maxPrice.toPlainString()), Gravity.RIGHT);
                upY = vertexPrice.topLeftY + priceHeight + 2;
            }
        }

        textPaint.setColor(-949209);
        // Percent above the center: divide to four decimals rounding down, multiply by 100, then
        // keep two decimals. Example: max 120 and center 100 give 0.2000, then 20.0000, then
        // "+20.00%".
        String up = "+"+maxPrice.subtract(centerPrice).divide(centerPrice,4,BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString()+"%";

        // Without the right column, the percent goes under the max label in the left column at two
        // thirds of the text size, and upY moves below it.
        if(!isShowRange){
            DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topLeftX-rangeDistance - distance,vertexPrice.topRightY + priceHeight + 2,vertexPrice.topLeftX,vertexPrice.topRightY + priceHeight*2 + 2,canvas,textSize*2/3,textPaint,FinanceFormat.formatPrice(stk.marketType,up), Gravity.RIGHT);
            upY = vertexPrice.topLeftY + priceHeight*2 + 2;
        }

        // With the right column, the percent is drawn beside the top of the axis at full size
        // instead.
        if(isShowRange){
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.RED);
            DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topRightX+distance,vertexPrice.topRightY-2,vertexPrice.topRightX+rangeDistance+distance,(vertexPrice.topRightY+priceHeight + 2),canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,up), Gravity.RIGHT);
        }

        textPaint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(-13355980);

        // UP layout: levels spaced evenly in price and in pixels from the center toward max, with
        // the price step truncated to maxPrice's decimals. Example: priceRangeCount 1, center 100
        // and max 120 give one level at 110, halfway between the center line and the axis top.
        if(multiUpDownType == MULTI_UP_DOWN_TYPE_UP){
            BigDecimal PriceDVAL = maxPrice.subtract(centerPrice).divide(BigDecimal.valueOf(priceRangeCount+1),maxPrice.scale(),RoundingMode.DOWN);
            float PriceYVal = (centerPriceY - vertexPrice.topLeftY)/(priceRangeCount+1);
            BigDecimal PriceVal = centerPrice;
            float PriceYPosition = centerPriceY;

            for(int i=0;i < priceRangeCount;i++){
                textPaint.setTextSize(textSize);
                PriceVal = PriceVal.add(PriceDVAL);
                PriceYPosition = PriceYPosition - PriceYVal;
                if(isShowPrice()){
                    if(isFraction){
                        DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType,PriceVal.toPlainString()),stk,vertexPrice.topLeftX - distancePrice-priceWidth,PriceYPosition-priceHeight/2,priceWidth,priceHeight,textSize,textPaint, Gravity.RIGHT);
                    }else{
                        DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topLeftX - distancePrice - priceWidth,PriceYPosition-priceHeight/2, vertexPrice.topLeftX - distancePrice + 2,PriceYPosition+priceHeight/2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,PriceVal.toPlainString()), Gravity.RIGHT);
                    }
                    canvas.drawLine(vertexPrice.topLeftX,PriceYPosition,vertexPrice.topRightX,PriceYPosition,paint);
                }
                if(isShowRange){
                    textPaint.setTextSize(textSize);
                    up = "+"+PriceVal.subtract(centerPrice).divide(centerPrice,4,BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString()+"%";
                    DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topRightX+distance,PriceYPosition-priceHeight/2,vertexPrice.topRightX+rangeDistance+distance,(PriceYPosition+priceHeight/2),canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,up), Gravity.RIGHT);
                }

            }
        }

        // The DOWN layout mirrors this between the center and min, with the price step truncated
        // to the center's decimals.
        if(multiUpDownType == MULTI_UP_DOWN_TYPE_DOWN){
            textPaint.setColor(Color.GREEN);
            paint.setColor(-13355980);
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
                        DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType,PriceVal.toPlainString()),stk,vertexPrice.topLeftX - distancePrice-priceWidth,PriceYPosition-priceHeight/2,priceWidth,priceHeight,textSize,textPaint, Gravity.RIGHT);
                    }else{
                        DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topLeftX - distancePrice - priceWidth,PriceYPosition-priceHeight/2, vertexPrice.topLeftX - distancePrice + 2,PriceYPosition+priceHeight/2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,PriceVal.toPlainString()), Gravity.RIGHT);
                    }
                    canvas.drawLine(vertexPrice.topLeftX,PriceYPosition,vertexPrice.topRightX,PriceYPosition,paint);
                }

                if(isShowRange){
                    textPaint.setTextSize(textSize);
                    String down = "-"+centerPrice.subtract(PriceVal).divide(centerPrice,4,BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString()+"%";
                    DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topRightX+distance,PriceYPosition-priceHeight/2,vertexPrice.topRightX+distance+rangeDistance,PriceYPosition+priceHeight/2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,down), Gravity.RIGHT);
                }
            }
        }

        // As with the max label, the min label gets a filled box only when the limits are real.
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
                DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType,minPrice.toPlainString()),stk,vertexPrice.bottomLeftX - distancePrice-priceWidth,vertexPrice.bottomLeftY - priceHeight,priceWidth,priceHeight,textSize,textPaint, Gravity.RIGHT);
                downY = vertexPrice.bottomLeftY - priceHeight;
            }else{
                DrawTextUtility.drawSimpleText(getContext(),vertexPrice.bottomLeftX - distancePrice - priceWidth,vertexPrice.bottomLeftY - priceHeight ,vertexPrice.bottomLeftX - distancePrice + 2,vertexPrice.bottomLeftY + 2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,minPrice.toPlainString()), Gravity.RIGHT);
                downY = vertexPrice.bottomLeftY - priceHeight;
            }
        }

        textPaint.setColor(-949209);
        // Percent below the center, with the same rounding as above. Without isShowRange it is
        // drawn small in the left column, and downY records the top of that text.
        String down = "-"+centerPrice.subtract(minPrice).divide(centerPrice,4,BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString()+"%";
        if(!isShowRange){
            DrawTextUtility.drawSimpleText(getContext(),vertexPrice.bottomLeftX-distancePrice - rangeDistance,vertexPrice.bottomLeftY - priceHeight*2,vertexPrice.bottomLeftX-distancePrice,vertexPrice.bottomLeftY- priceHeight - 2,canvas,textSize*2/3,textPaint,FinanceFormat.formatPrice(stk.marketType, down), Gravity.RIGHT);
            downY = vertexPrice.bottomLeftY - priceHeight*2;
        }
        // With the right column, the down percent is drawn beside the bottom of the axis at full
        // size.
        if(isShowRange){
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.GREEN);
            down = "-"+centerPrice.subtract(minPrice).divide(centerPrice,4,BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString()+"%";
            DrawTextUtility.drawSimpleText(getContext(),vertexPrice.bottomRightX+distance,vertexPrice.bottomLeftY - priceHeight,vertexPrice.bottomRightX+distancePrice + rangeDistance,vertexPrice.bottomLeftY + 2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,down), Gravity.RIGHT);
        }

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        paint.setColor(-12608831);
        if(isShowPrice()){
            // The center line is drawn at its true Y first. Only the label is nudged afterwards.
            canvas.drawLine(vertexPrice.topLeftX,centerPriceY,vertexPrice.topRightX,centerPriceY,paint);

            // keep the center price label clear of the max/min labels
            if(multiUpDownType == MULTI_UP_DOWN_TYPE_UP){
                // Example: UP layout with downY 160, center at 158, priceHeight 10 and padding 5.
                // Since 158 + 5 > 160, the label is centered at 160 - 5 - 5 = 150.
                if(centerPriceY + priceHeight/2>downY){
                    centerPriceY = downY - priceHeight/2 - padding;
                }
            }else if(multiUpDownType == MULTI_UP_DOWN_TYPE_DOWN){
                if(centerPriceY - priceHeight/2<upY){
                    centerPriceY = upY + priceHeight/2+padding;
                }
            }

            if(isFraction){
                DrawTextUtility.drawFraction(canvas,FinanceFormat.formatPrice(stk.marketType,centerPrice.toPlainString()),stk,vertexPrice.topLeftX - distancePrice-priceWidth,centerPriceY - priceHeight/2,priceWidth,priceHeight,textSize,textPaint, Gravity.RIGHT);
            }else{
                DrawTextUtility.drawSimpleText(getContext(),vertexPrice.topLeftX - distancePrice - priceWidth,centerPriceY - priceHeight/2, vertexPrice.topLeftX - distancePrice + 2,centerPriceY+priceHeight/2,canvas,textSize,textPaint,FinanceFormat.formatPrice(stk.marketType,centerPrice.toPlainString()), Gravity.RIGHT);
            }
        }
    }

    /**
     * Draws the axis labels and grid for the centered layout: max at the top, center in the
     * middle, min at the bottom, one level halfway between each, plus an optional percent column
     * on the right, the spread scale and the odd-view captions.
     */
    private void drawPriceLine(Canvas canvas) {

        paint.reset();

        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);

        // With real limits the max label sits in a filled box with white text. Otherwise the text
        // is drawn in Color.RED.
        if (mIsRealUpDown) {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);//最高價與字體為白色
            if (isShowPrice()){
                if(isFraction){
                    DrawTextUtility.calculateFractionSize(maxPrice.toPlainString(),stk,textSize,textPaint,fractionRect,null);
                    canvas.drawRect(vertexPrice.topLeftX - distancePrice -fractionRect.width, vertexPrice.topLeftY, vertexPrice.topLeftX - distancePrice, vertexPrice.topLeftY +fractionRect.height, paint);
                }else {
                    // The box is measured from the unformatted price text and padded by 2 px on
                    // three sides.
                    textPaint.getTextBounds(maxPrice.toPlainString(), 0, maxPrice.toPlainString().length(), bounds);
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
        // Percent distance of max above the center, truncated to two decimals after multiplying by
        // 100.
        if (isShowRange) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.RED);
            String limitUp = "+"+maxPrice.subtract(centerPrice).divide(centerPrice,4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString() + "%";
            DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, vertexPrice.topRightY - 2, vertexPrice.topRightX + rangeDistance + distance, vertexPrice.topRightY + priceHeight + 2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType,limitUp), Gravity.RIGHT);
        }
        textPaint.setColor(Color.RED);//最高價與字體為紅色

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF343434);//深灰色

        // targetLine levels per half, spaced a quarter of the axis height apart (intervalLine).
        // With one level, the price is max minus half the distance to the center, truncated to
        // maxPrice's decimals. Example: max 110 and center 100 give 105, a quarter of the height
        // below the top.
        int targetLine = 1;
        BigDecimal gap = maxPrice.subtract(centerPrice).divide(BigDecimal.valueOf(targetLine+1),maxPrice.scale(), RoundingMode.DOWN);
        BigDecimal price = maxPrice;
        float y = vertexPrice.topLeftY;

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
        // The center line sits at the exact middle here, matching the NORMAL layout of
        // drawPriceVertex.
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

        // Lower level: the center minus half the distance to min, truncated to the center's
        // decimals. Example: center 100 and min 90 give 95, three quarters of the height below the
        // top.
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
                String limitUp = "-"+centerPrice.subtract(price).divide(centerPrice,4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2,BigDecimal.ROUND_DOWN).toPlainString() + "%";
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, y - priceHeight/2, distance + vertexPrice.topRightX + rangeDistance,y + priceHeight/2 , canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType,limitUp), Gravity.RIGHT);
            }

        }
        //最中間價與最底價間的線~

        //最底價
        if (mIsRealUpDown) {
            // The min label mirrors the max label: a filled box under white text with real limits,
            // plain colored text otherwise. It is aligned to the bottom of the axis.
            paint.setColor(0xFF008000);//深綠色
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            if (isShowPrice()){
                textPaint.getTextBounds(minPrice.toPlainString(), 0, minPrice.toPlainString().length(), bounds);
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
            DrawTextUtility.drawSimpleText(getContext(), vertexPrice.bottomRightX + distance, vertexPrice.bottomLeftY - priceHeight, vertexPrice.bottomRightX + distancePrice + rangeDistance, vertexPrice.bottomLeftY +2, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType,limitdown), Gravity.RIGHT);
        }

        //價差區塊
        if (!isShowRange && isShowSpread){
            // Spread scale in the right column: five labels at quarter-height steps from the axis
            // top, reading max, max/2, 0, min/2 and min. With no usable spread range, only 0 is
            // drawn in the middle.
            if (maxSpread == null || minSpread == null || maxSpread.equals(zero) || minSpread.equals(zero)){
                //這邊只畫0
                textPaint.setColor(0xFFDADADA);
                float length = (vertexPrice.bottomRightY - vertexPrice.topRightY)/4;
                //0
                DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topRightX + distance, vertexPrice.topRightY - 2 + length * 2, vertexPrice.topRightX + priceWidth + distancePrice, vertexPrice.topRightY + priceHeight + 2 + length * 2, canvas, textSize, textPaint, "0", Gravity.RIGHT);
            }else{
                textPaint.setColor(Color.RED);
                // Halving a two-decimal value always terminates, so divide(two) cannot throw.
                // ROUND_DOWN then trims the result back to two decimals. Example: 5.01 / 2 =
                // 2.505, shown as 2.50; -5.01 gives -2.50.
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
            // Captions of the full odd view along the bottom edge: one at the left, and the spread
            // caption at the right only when spread is shown.
            textPaint.setColor(0xFFA3AEB2);
            textPaint.setTextSize(UICalculator.getRatioWidth(getContext(), 9));
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("成交價",distance,height - mpadding*2,textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            if(isShowSpread) {
                canvas.drawText("價 差", width - distance, height - mpadding * 2, textPaint);
            }
        }
    }

	/**
	 * Draws the main close line, session by session, with gradient fills between the line and the
	 * center line. While walking the points it records the high/low marker positions and the
	 * crosshair's nearest point for later steps. It reads pixel from drawTimeLine and the axis
	 * from drawFrameLine, so both must have run this frame.
	 */
	private void drawPriceVertex(Canvas canvas) {

		if (DEBUG)
			Log.i("DiagramNC",
					"--------------------StartDrawPriceVertex--------------------");
		// 算出座標顯示的高度
		float height = vertexPrice.bottomLeftY - vertexPrice.topLeftY;

		// Half the axis height, which is the center line's offset from the top in the NORMAL
		// layout.
		float middleValue = height / 2;

		// 查價線與座標的距離
		minQueryPriceLineDistance = -1f;

		//目前非在畫連續查價線
		mQueryPriceLineIsSubLine = false;

		//當畫連續查價線時
		mQueryPriceLineSubIndex = -1;
		// -1 means no snapped X yet, and drawQueryPriceLine then uses the raw touch X.
		mQueryPriceLineRealXPosition = -1f;


		// 中線的Y軸 - 要從哪邊開始 繪製
		float YcenterPrice = 0f;
		// For UP and DOWN layouts the center line is interpolated between min and max, matching
		// the center label of drawMultiPriceLine.
		if (multiUpDownType == MULTI_UP_DOWN_TYPE_NORMAL) {
			// 中線的Y軸
			YcenterPrice = vertexPrice.topLeftY + middleValue;
		} else {
			YcenterPrice = vertexPrice.bottomLeftY
					- (float) ((centerPriceF - minPriceF)
					/ (maxPriceF - minPriceF) * (vertexPrice.bottomLeftY - vertexPrice.topLeftY));
		}

		int upColor = Color.RED;
		int downColor = Color.GREEN;
		int flatColor = Color.YELLOW;

		// In the full odd view with the second series or spread shown, the main line is drawn in
		// one muted color and the fills further down are skipped.
		if (isOddView && oddViewType == OddViewType.ODD_FULL
				&& (isShowOddViewMainDeal || isShowSpread)) {
			// 灰色
			upColor = 0xFF777E81;
			downColor = 0xFF777E81;
			flatColor = 0xFF777E81;
		} else {
			if (misDrawClassical) {
				// 傳統畫法
				upColor = Color.YELLOW;
				downColor = Color.YELLOW;
				flatColor = Color.YELLOW;
			}
		}

		// maxPrice - minPrice
		double priceDiff = maxPrice.subtract(minPrice).doubleValue();
		// 清除 Path 鉛筆
		path.reset();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(textThickness);

		// 找出收盤價相對中價的最大漲幅與最大跌幅
		double UpDiff = 0;
		double DownDiff = 0;
		// Largest distance of any close above and below the center. It fits the gradients to the
		// line's actual extent instead of the whole axis.
		for (int i = 0; i < ncData.close.size(); i++) {
			double diff = ncData.close.get(i).doubleValue() - centerPriceF;
			if (diff > 0) {
				if (UpDiff < diff)
					UpDiff = diff;
			} else if (diff < 0) {
				if (DownDiff > diff)
					DownDiff = diff;
			}
		}

		float change1 = 1f;
		float change2 = 1f;

		// change1 and change2 scale each gradient to the highest and lowest close. Example: center
		// 100, max 110 and highest close 105 give change1 0.5, so the most opaque end of the upper
		// gradient lies halfway between the center line and the axis top.
		if (maxPriceF - centerPriceF != 0d)
			change1 = (float) (UpDiff / (maxPriceF - centerPriceF));
		if (maxPriceF - centerPriceF != 0d)
			change2 = (float) (DownDiff / (minPriceF - centerPriceF));
		
		// 繪製漸層背景
		if (height > 0) {
			// Each gradient runs from the extreme close toward the center line, fading from alpha
			// 200, through 150 at 70%, to 35 at the center.
			linearGradientTop = new LinearGradient(0, YcenterPrice - (YcenterPrice - vertexPrice.topLeftY) * change1, 0, YcenterPrice,
					new int[] {Color.argb(200,150,0,0),Color.argb(150,150,0,0),Color.argb(35,150,0,0)},
					new float[] {0f,0.70f,1f}, Shader.TileMode.CLAMP);
			linearGradientBottom = new LinearGradient(0, YcenterPrice + (vertexPrice.bottomLeftY - YcenterPrice) * change2, 0, YcenterPrice,
					new int[] {Color.argb(200,0,80,0),Color.argb(150,0,80,0),Color.argb(35,0,80,0)},
					new float[] {0f,0.70f,1f}, Shader.TileMode.CLAMP);
		}

		// 目前色塊的起始x軸位置
		float startX = 0f;

		// 上/下中心盤的距離
		double upDiff = maxPrice.subtract(centerPrice).doubleValue();
		// Price distance from the center to each axis end. Closes above and below the center are
		// mapped onto their own half separately.
		double downDiff = centerPrice.subtract(minPrice).doubleValue();

		// 起始點的x軸位置
		float startXPostion = vertexPrice.bottomLeftX;

		// 起始點的y軸位置
		float startYPostion = YcenterPrice;

		// Walk state: startXPostion is the x of the current session's first minute, startYPostion
		// the Y where the previous run ended, dotAtStartPosition the minute offset drawn at
		// startXPostion, dotOfInvalid the first offset belonging to this session and processingDot
		// its last.
		boolean isDrawed;
		float diffY;

		// 起始點為"分"
		int dotAtStartPosition = 0;

		// 區段起始點的依據
		int dotOfInvalid = 0;

		// 目前區段的最後一點
		int processingDot = 0;

		// 目前處理的資料點，跨區段延續
		int i = 0;

		// 是否已找到查價線對應的點
		boolean isQueryPointFound = false;

		// One pass per session. Example: sessions "09001130" and "13001500" of 150 and 120
		// minutes. The first covers offsets up to 150. The 90-minute gap moves processingDot and
		// dotAtStartPosition to 240, so the second covers 240 to 360 and offset 240 is drawn where
		// the second session starts.
		for (int j = 0; j < ncData.range.size(); j++) {
			isDrawed = false;

			// dotOfInvalid already includes the gap added after the previous session, so points
			// inside the gap are skipped.
			if (j != 0)
				dotOfInvalid = processingDot;
			processingDot = processingDot + ncData.minute.get(j);

			// i is not reset, so each session continues from the first point the previous session
			// did not consume.
			path.reset();

			// ---------- 起始點 ----------
			for (; i < ncData.idx.size() && ncData.idx.get(i) <= processingDot; i++) {
				int dot = ncData.idx.get(i);
				double nowClose = ncData.close.get(i).doubleValue();

				// 資料點順序倒退時停止
				if (i > 0 && dot < ncData.idx.get(i - 1))
					break;

				// Offsets earlier than this session's start are skipped without being drawn.
				if (ncData.idx.get(i) < dotOfInvalid)
					continue;

				// 计算Y值坐标
				if (priceDiff == 0) {
					// Y mapping: closes above the center use the upper half scaled by upDiff,
					// closes below use the lower half scaled by downDiff. Example: center 100, max
					// 110, center line at 100 px and axis top at 0 px: a close of 105 maps to 100
					// - 5/10 × 100 = 50.
					diffY = YcenterPrice;
				} else if (nowClose == centerPriceF) {
					diffY = YcenterPrice;
				} else if (nowClose > centerPriceF) {
					diffY = YcenterPrice
							- (float) ((nowClose - centerPriceF)
									/ (upDiff) * (YcenterPrice - vertexPrice.topLeftY));
				} else {
					diffY = YcenterPrice
							+ (float) ((centerPriceF - nowClose)
									/ (downDiff) * (vertexPrice.bottomLeftY - YcenterPrice));
				}

				// Closes outside the computed range are clamped to the pane edges, which lie
				// beyond the axis when it is inset.
				if (diffY < fakeTop){
					diffY = fakeTop;
				} else if (diffY > fakeBottom) {
					diffY = fakeBottom;
				}

				// 區段的第一點
				if (!isDrawed) {
					// 记录第一个点为x轴
					startX = startXPostion
							+ (ncData.idx.get(i) - dotAtStartPosition) * pixel;

					// When a session's first point lies exactly on the session's first minute, a
					// new path starts there. Otherwise the line runs from the session's left edge,
					// at the previous run's Y, to the point, and the fill starts at the left edge.
					if (ncData.idx.get(i) == dotAtStartPosition) {

						// 移動鉛筆
						path.moveTo(startX, diffY);

					} else {

						// 移動鉛筆
						path.moveTo(startXPostion, startYPostion);

						// 從上一點劃線到第一點
						path.lineTo(startX, diffY);

						// 重新賦值x軸
						startX = startXPostion;

					}

					// 如果傳統畫法
					if (misDrawClassical) {
						// The first point decides the stroke color and which gradient fills the
						// run. A point exactly on the center takes its color from the side the
						// previous run ended on.
						paint.setColor(flatColor);
					} else if (nowClose > centerPriceF) {
						shaderPaint.setShader(linearGradientTop);
						paint.setColor(upColor);
					} else if (nowClose < centerPriceF) {
						shaderPaint.setShader(linearGradientBottom);
						paint.setColor(downColor);
					} else if (startYPostion < YcenterPrice) {
						paint.setColor(upColor);
					} else if (startYPostion > YcenterPrice) {
						paint.setColor(downColor);
					} else {
						paint.setColor(flatColor);
					}

					isDrawed = true;
				}

				// 此點的x軸位置
				float pointX;

				// 下一點仍在本區段內
				if (i != ncData.idx.size() - 1
						&& ncData.idx.get(i + 1) <= processingDot) {
					// ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓--- 連續畫法

					// 取得下一點的收盤價
					double nextClose = ncData.close.get(i + 1).doubleValue();

					// 開始點
					float startLineXPostion = startXPostion
							+ (ncData.idx.get(i) - dotAtStartPosition) * pixel;

					// Continuous case: the next point is in the same session. The path keeps
					// growing while closes stay on one side of the center, and it is stroked and
					// filled only when the side changes or the session ends.
					pointX = startXPostion
							+ (ncData.idx.get(i) - dotAtStartPosition) * pixel;

					if (nowClose > centerPriceF) {
						// Crossing downward: the line is stroked up to where the segment meets the
						// center line, the closed run is filled with the upper gradient, and the
						// path restarts at the crossing with the down color and the lower
						// gradient.
						if (nextClose < centerPriceF) {

							// 漲 -> 跌
							path.lineTo(startLineXPostion, diffY);

							// 下一點的y軸位置
							float tempStopY;
							if (priceDiff == 0) {
								tempStopY = (float) centerPriceF;
							} else {
								double dbTmep = centerPriceF - nextClose;
								double dbTmep2 = centerPrice.subtract(minPrice)
										.floatValue();

								// 起始點的y軸位置 ＋ (下方高 ／ 下方距離 * 格子高)
								tempStopY = YcenterPrice
										+ (float) (dbTmep / dbTmep2 * (vertexPrice.bottomLeftY - YcenterPrice));
							}

							// 偏移量 --------------------------------------------------------
							float yTemp = (ncData.idx.get(i + 1) - ncData.idx
									.get(i))
									* pixel;
							// Example of the crossing x: with points 10 px apart, the current
							// point 20 px above the center and the next 30 px below it, the
							// crossing lies 10 × 20 / 50 = 4 px to the right of the current point.
							float temp = Math.abs(diffY - YcenterPrice);

							// x + 兩點間距 * (此點到中心線的距離／(此點到中心線的距離＋下一點到中心線的距離))
							float xForStartChange = startLineXPostion + yTemp
									* temp
									/ (temp + Math.abs(tempStopY
											- YcenterPrice));
							// ---------------------------------------------------------------

							// 劃線到交叉點
							path.lineTo(xForStartChange, YcenterPrice);

							// 劃
							paint.setStyle(Paint.Style.STROKE);
							canvas.drawPath(path, paint);

							// ---- 畫與中心線之間的色塊
							path.lineTo(startX, YcenterPrice);
							// Closing along the center line back to startX turns the run into a
							// fillable area.
							path.close();

							// Fills are skipped in classical mode and in the odd view with the
							// second series or spread shown.
							if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
									&& !misDrawClassical){
								canvas.drawPath(path, shaderPaint);
							}

							paint.setStyle(Paint.Style.STROKE);

							// 移動鉛筆至交叉點
							path.reset();
							path.moveTo(xForStartChange, YcenterPrice);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								shaderPaint.setShader(linearGradientBottom);
								paint.setColor(downColor);
							}

							// 將起始點 X 換掉
							startX = xForStartChange;
						} else if (nextClose == centerPriceF) {

							// 有可能跌到中心價的情況
							path.lineTo(startLineXPostion, diffY);

							// The next close equals the center: the line goes down to the center
							// at the next point's x and is stroked in the up color. The run is not
							// filled here; the next iteration handles the point on the center.
							float x = startLineXPostion
									+ (ncData.idx.get(i + 1) - ncData.idx
											.get(i))
									* pixel;
							path.lineTo(x, YcenterPrice);

							paint.setStyle(Paint.Style.STROKE);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								paint.setColor(upColor);
							}
							canvas.drawPath(path, paint);

							paint.setColor(flatColor);
						} else {
							// Staying above the center: the path is extended and keeps the up
							// color.
							path.lineTo(startLineXPostion, diffY);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								paint.setColor(upColor);
							}
						}

						// 將結束點換作起始點
						startYPostion = diffY;

						// 判斷是否在中心盤的下方
					} else if (nowClose < centerPriceF) {
						// 如果下一點大於中心點
						if (nextClose > centerPriceF) {

							// 跌 -> 漲
							path.lineTo(startLineXPostion, diffY);

							// 下一點的y軸位置
							float tempStopY;
							// Mirror of the downward crossing, for a close below the center whose
							// next close is above it.
							if (priceDiff == 0) {
								tempStopY = (float) centerPriceF;
							} else {
								float dbTmep = maxPrice.subtract(centerPrice)
										.floatValue();
								double dbTmep1 = (nextClose - centerPriceF) / dbTmep;

								// 起始點的y軸位置 － (上方高 ／ 上方距離 * 格子高)
								tempStopY = YcenterPrice - (float) ((YcenterPrice - vertexPrice.topLeftY) * dbTmep1);
							}

							// 偏移量 --------------------------------------------------------
							float yTemp = (ncData.idx.get(i + 1) - ncData.idx
									.get(i))
									* pixel;
							float temp = Math.abs(diffY - YcenterPrice);

							// x + 兩點間距 * (此點到中心線的距離／(此點到中心線的距離＋下一點到中心線的距離))
							float xForStartChange = startLineXPostion + yTemp
									* temp
									/ (temp + Math.abs(tempStopY
											- YcenterPrice));
							// ---------------------------------------------------------------

							// 劃線到交叉點
							path.lineTo(xForStartChange, YcenterPrice);

							// 劃
							paint.setStyle(Paint.Style.STROKE);
							canvas.drawPath(path, paint);

							// ---- 畫與中心線之間的色塊
							path.lineTo(startX, YcenterPrice);
							path.close();

							if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
									&& !misDrawClassical){
								canvas.drawPath(path, shaderPaint);
							}

							paint.setStyle(Paint.Style.STROKE);

							// 移動鉛筆至交叉點
							path.reset();
							path.moveTo(xForStartChange, YcenterPrice);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								shaderPaint.setShader(linearGradientTop);
								paint.setColor(upColor);
							}

							// 將起始點 X 換掉
							startX = xForStartChange;
						} else if (nextClose == centerPriceF) {

							// 有可能漲到中心價的情況
							path.lineTo(startLineXPostion, diffY);

							float x = startLineXPostion
									+ (ncData.idx.get(i + 1) - ncData.idx
											.get(i))
									* pixel;
							path.lineTo(x, YcenterPrice);

							paint.setStyle(Paint.Style.STROKE);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								paint.setColor(downColor);
							}
							canvas.drawPath(path, paint);

							paint.setColor(flatColor);
						} else {
							path.lineTo(startLineXPostion, diffY);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								paint.setColor(downColor);
							}
						}

						// 將結束點換作起始點
						startYPostion = diffY;
					} else {
						// 目前點等於中心價
						if (nextClose > centerPriceF) {
							// The current close is exactly on the center. The previous run is
							// finished (filled with its side's gradient, or only stroked if it was
							// already on the center), and a new path starts at this point on the
							// center line.
							paint.setStyle(Paint.Style.STROKE);

							if (startYPostion > YcenterPrice) {
								// 上一段在中心線下方
								path.lineTo(startX, YcenterPrice);
								path.close();

								if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
										&& !misDrawClassical){
									shaderPaint.setShader(linearGradientBottom);
									canvas.drawPath(path, shaderPaint);
								}

								// 起始點設為新的點
								startX = startLineXPostion;
							} else if (!(startYPostion < YcenterPrice)) {
								canvas.drawPath(path, paint);
							} else {
								// 上一段在中心線上方
								path.lineTo(startX, YcenterPrice);
								path.close();

								if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
										&& !misDrawClassical){
									shaderPaint.setShader(linearGradientTop);
									canvas.drawPath(path, shaderPaint);
								}

								// 起始點設為新的點
								startX = startLineXPostion;
							}

							// 重設
							path.reset();
							path.moveTo(startLineXPostion, YcenterPrice);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								paint.setColor(upColor);
								shaderPaint.setShader(linearGradientTop);
							}
						} else if (nextClose < centerPriceF) {
							paint.setStyle(Paint.Style.STROKE);

							if (startYPostion > YcenterPrice) {
								// 上一段在中心線下方
								path.lineTo(startX, YcenterPrice);
								path.close();

								if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
										&& !misDrawClassical){
									shaderPaint.setShader(linearGradientBottom);
									canvas.drawPath(path, shaderPaint);
								}

								// 起始點設為新的點
								startX = startLineXPostion;
							} else if (!(startYPostion < YcenterPrice)) {
								canvas.drawPath(path, paint);
							} else {
								// 上一段在中心線上方
								path.lineTo(startX, YcenterPrice);
								path.close();

								if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
										&& !misDrawClassical){
									shaderPaint.setShader(linearGradientTop);
									canvas.drawPath(path, shaderPaint);
								}

								// 起始點設為新的點
								startX = startLineXPostion;
							}

							// 重設
							path.reset();
							path.moveTo(startLineXPostion, YcenterPrice);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								paint.setColor(downColor);
								shaderPaint.setShader(linearGradientBottom);
							}
						} else if (startYPostion > YcenterPrice) {
							// The next close is also on the center. The previous run is finished,
							// then a flat segment is added along the center to the next point.
							path.lineTo(startX,
									YcenterPrice);
							path.close();

							if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
									&& !misDrawClassical){
								shaderPaint.setShader(linearGradientBottom);
								canvas.drawPath(path, shaderPaint);
							}

							path.reset();
							path.moveTo(startLineXPostion,
									YcenterPrice);

							// 移動格子終點(x軸) - 目前點的起始點(x軸) + 到下一點的距離
							path.lineTo(
									startLineXPostion
											+ (ncData.idx.get(i + 1) - ncData.idx
													.get(i))
											* pixel,
									YcenterPrice);

							startX = startLineXPostion;
						} else if (!(startYPostion < YcenterPrice)) {
							// 從中線 向右畫
							path.lineTo(
									startLineXPostion
											+ (ncData.idx.get(i + 1) - ncData.idx
													.get(i))
											* pixel,
									YcenterPrice);

							// Already on the center: the flat segment joins the existing path and
							// takes the flat color.
							paint.setColor(flatColor);
						} else {
							path.lineTo(startX,
									YcenterPrice);
							path.close();

							if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
									&& !misDrawClassical){
								shaderPaint.setShader(linearGradientTop);
								canvas.drawPath(path, shaderPaint);
							}

							path.reset();
							path.moveTo(startLineXPostion,
									YcenterPrice);

							// 移動格子終點(x軸) - 目前點的起始點(x軸) + 到下一點的距離
							path.lineTo(
									startLineXPostion
											+ (ncData.idx.get(i + 1) - ncData.idx
													.get(i))
											* pixel,
									YcenterPrice);

							startX = startLineXPostion;
						}

						// 將中心線換作起始點
						startYPostion = YcenterPrice;
					}

					// ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑--- 連續畫法 結束

					// 本區段的最後一點
				} else {

					// ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓--
					// 跳畫

					// 算出此點x軸的位置
					float endX = startXPostion
							+ (ncData.idx.get(i) - dotAtStartPosition) * pixel;
					// Last point of the session. The path ends at the point and takes its color
					// from the point's side of the center, or the previous run's side when it sits
					// on the center. It is stroked, then closed down to the center with half a
					// minute of extra width, and filled.
					pointX = startXPostion
							+ (ncData.idx.get(i) - dotAtStartPosition) * pixel;

					// 劃線到diffY
					path.lineTo(endX, diffY);

					// 如果傳統畫法
					if (misDrawClassical){
						paint.setColor(flatColor);
					} else if (diffY < YcenterPrice) {
						paint.setColor(upColor);
					} else if (diffY > YcenterPrice) {
						paint.setColor(downColor);
					} else if (startYPostion < YcenterPrice) {
						paint.setColor(upColor);
					} else if (startYPostion > YcenterPrice) {
						paint.setColor(downColor);
					} else {
						paint.setColor(flatColor);
					}

					// 劃
					canvas.drawPath(path, paint);

					// 將此線填滿
					path.lineTo(pixel / 2 + endX, YcenterPrice);
					path.lineTo(endX, YcenterPrice);
					path.lineTo(startX, YcenterPrice);
					path.close();

					if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
							&& !misDrawClassical){
						canvas.drawPath(path, shaderPaint);
					}

					paint.setStyle(Paint.Style.STROKE);
					// The next session starts a fresh path.
					path.reset();

					// ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑
					// 跳畫

					// 將結束點換作起始點
					startYPostion = diffY;

				}

				// 記錄最高價的位置
				if (ncData.maxPriceOfIndex != -1 && dot == ncData.maxPriceOfIndex) {
					// Marker for the high: stores the plotted close point. The label text is the
					// bar's close text when its high is 0 or cannot be read, and
					// ncData.maxPriceText otherwise.
					maxPriceX = pointX;
					maxPriceY = diffY;

					try {
						if (ncData.high.get(i).doubleValue() == 0)

							maxPriceText = ncData.closeText.get(i);
						else
							maxPriceText = ncData.maxPriceText;
					} catch (Exception e) {
						maxPriceText = ncData.closeText.get(i);
					}

					// 计算Y值坐标
					double highPrice = ncData.high.get(i).doubleValue();
					// realmaxPriceY maps the bar's high with the same rule as the closes but is
					// not clamped, so it can lie outside the pane.
					if (priceDiff == 0) {
						realmaxPriceY = YcenterPrice;
					} else if (highPrice == centerPriceF) {
						realmaxPriceY = YcenterPrice;
					} else if (highPrice > centerPriceF) {
						realmaxPriceY = YcenterPrice
								- (float) ((highPrice - centerPriceF) / (upDiff) * (YcenterPrice - vertexPrice.topLeftY));
					} else {
						realmaxPriceY = YcenterPrice
								+ (float) ((centerPriceF - highPrice) / (downDiff) * (vertexPrice.bottomLeftY - YcenterPrice));
					}

				}

				// 記錄最低價的位置
				if (ncData.minPriceOfIndex != -1 && dot == ncData.minPriceOfIndex) {
					// Same recording for the low marker, using the bar's low and
					// ncData.minPriceText.
					minPriceX = pointX;
					minPriceY = diffY;

					try {
						if (ncData.low.get(i).doubleValue() == 0)
							minPriceText = ncData.closeText.get(i);
						else
							minPriceText = ncData.minPriceText;

					} catch (Exception e) {
						minPriceText = ncData.closeText.get(i);
					}

					// 计算Y值坐标
					double lowPrice = ncData.low.get(i).doubleValue();
					if (priceDiff == 0) {
						realminPriceY = YcenterPrice;
					} else if (lowPrice == centerPriceF) {
						realminPriceY = YcenterPrice;
					} else if (lowPrice > centerPriceF) {
						realminPriceY = YcenterPrice
								- (float) ((lowPrice - centerPriceF) / (upDiff) * (YcenterPrice - vertexPrice.topLeftY));
					} else {
						realminPriceY = YcenterPrice
								+ (float) ((centerPriceF - lowPrice) / (downDiff) * (vertexPrice.bottomLeftY - YcenterPrice));
					}

				}

				// 判斷查價線點
				if ((Math.abs(pointX - mQueryPriceLinePosition) <= minQueryPriceLineDistance) || minQueryPriceLineDistance < 0 ) {

					// Crosshair snap keeps the point whose x is nearest the touch. A tie replaces
					// the earlier point because the comparison is <=, so the later of two equally
					// near points wins.
					if (DEBUG) {
						Log.d("DiagramNC", "QueryPriceLinePosition:"
								+ mQueryPriceLinePosition);
						Log.d("DiagramNC", "VertexPosition:" + pointX);
					}
					mQueryPriceLineIndex = i;
					mQueryPriceLineIndexY = diffY;
					mQueryPriceLineRealXPosition = pointX;
					minQueryPriceLineDistance = Math.abs(pointX - mQueryPriceLinePosition);
					isQueryPointFound = true;
				}

			}

			// Checked after each session: until some point has been chosen, the index and Y stay
			// at -1.
			if (!isQueryPointFound) {
				mQueryPriceLineIndex = -1;
				mQueryPriceLineIndexY = -1f;
			}

			// ● 加上時距
			startXPostion = startXPostion + ncData.minute.get(j) * pixel;

			// Between sessions, the gap in minutes is added to the offsets, and a gap past
			// midnight wraps by adding 1440. Example: an end of 2330 and a next start of 0030 give
			// (0 - 23) × 60 + 30 - 30 = -1380, then 60.
			if (j < ncData.rangeCount - 1) {
				int nowHour = Integer.parseInt(ncData.range.get(j).substring(
						4, 6));
				int nowMinute = Integer.parseInt(ncData.range.get(j)
						.substring(6, 8));
				int afterHour = Integer.parseInt(ncData.range.get(j + 1)
						.substring(0, 2));
				int afterMinute = Integer.parseInt(ncData.range.get(j + 1).substring(2, 4));
				if (DEBUG) {
					Log.d("DiagramNC", "NowHour:" + nowHour + " = NowMinute:" + nowMinute);
					Log.d("DiagramNC", "AfterHour:" + afterHour + " = AfterMinute:" + afterMinute);
				}

				int range = (afterHour - nowHour) * 60 + afterMinute - nowMinute;
				//如果range為負數表示已經過了一天, 需要把跨的一天給加回來
				if (range < 0) {
					range = 1440 + range;
				}

				//若NCData.rangeDistance == -1表示使用時間差來繪製區段間距
				if (ncData.rangeDistance == -1) {
					// The gap is drawn at its real width in minutes when rangeDistance is -1, at a
					// fixed pixel width when it is positive, and with no width otherwise.
					startXPostion = startXPostion + range * pixel;
				} else if (ncData.rangeDistance > 0) {
					startXPostion = startXPostion + ncData.rangeDistance;
				}

				if (DEBUG)
					Log.d("DiagramNC", "Range:" + range);

				processingDot = processingDot + range;
				dotAtStartPosition = processingDot;
			}

		}

		if (DEBUG)
			Log.i("DiagramNC",
					"--------------------EndDrawPriceVertex--------------------");

	}

    /**
     * Draws the crosshair and its info box: a vertical line at the snapped or raw x, a horizontal
     * line and price tag at the snapped point, and a panel of time, price, change and volume, or
     * second-series and spread rows in the odd view. isSubLine means a second-series snap;
     * isSubLineEmpty means no second-series point.
     */
    private void drawQueryPriceLine(Canvas canvas, boolean isSubLine, boolean isSubLineEmpty) {

        if(DEBUG){
            Log.i("DiagramNC", "--------------------StartDrawQueryPriceLine--------------------");
        }

        paint.reset();
        paint.setStrokeWidth(textThickness);
        paint.setColor(0xFFFFB600); // 桔色
        paint.setStyle(Paint.Style.FILL);

        // The snapped x is preferred so the line sits exactly on a data point.
        if(mQueryPriceLineRealXPosition > 0){
            canvas.drawLine(mQueryPriceLineRealXPosition, fakeTop, mQueryPriceLineRealXPosition, fakeBottom, paint);
        }else{
            canvas.drawLine(mQueryPriceLinePosition, fakeTop, mQueryPriceLinePosition, fakeBottom, paint);
        }

        // For VOLUME_OUT the vertical line continues through the volume pane.
        if (volumeType == VolumeType.VOLUME_OUT) {
            if(mQueryPriceLineRealXPosition > 0){
                canvas.drawLine(mQueryPriceLineRealXPosition, vertexVolume.topLeftY, mQueryPriceLineRealXPosition, vertexVolume.bottomLeftY, paint);
            }else{
                canvas.drawLine(mQueryPriceLinePosition, vertexVolume.topLeftY, mQueryPriceLinePosition, vertexVolume.bottomLeftY, paint);
            }

        }

        // The panel needs a valid index into the list the crosshair snapped to.
        if((!mQueryPriceLineIsSubLine && mQueryPriceLineIndex < ncData.idx.size())
                || (mQueryPriceLineIsSubLine && mQueryPriceLineSubIndex < ncData2.idx.size())) {

            if(DEBUG){
                Log.i("DiagramNC","QueryPriceLineIndex:" + mQueryPriceLineIndex);
            }

            int time = -1;
            double closePrice = -1;
            // time is the minute offset of the selected point, or -1 when the second series had no
            // point.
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
            float boxMiddleX = (vertexPrice.topRightX + vertexPrice.bottomLeftX) / 2, boxMiddleY = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2;


            // The horizontal line and price tag are drawn only when Y is valid. drawSubPriceVertex
            // sets it to -1, and drawPriceVertex does so when nothing was found.
            if (mQueryPriceLineIndexY >= 0) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.rgb(0, 0, 0));
                canvas.drawLine(vertexPrice.bottomLeftX, mQueryPriceLineIndexY, vertexPrice.bottomRightX, mQueryPriceLineIndexY, paint);
                paint.setColor(0xFFFFB600); // 桔色
                if(isShowPrice()) {
                    String closeText = isSubLine ? "--" : ncData.closeText.get(mQueryPriceLineIndex);
                    // 十字線旁的價格標籤
                    if (isFraction) {
                        DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, closeText), stk, textSize, textPaint, fractionRect, null);
                        canvas.drawRect(vertexPrice.topLeftX - distancePrice - fractionRect.width, mQueryPriceLineIndexY-padding, vertexPrice.topLeftX - distancePrice + padding, mQueryPriceLineIndexY + fractionRect.height, paint);
                        DrawTextUtility.drawFraction(canvas, FinanceFormat.formatPrice(stk.marketType, closeText), stk,
                                vertexPrice.topLeftX - distancePrice - priceWidth, mQueryPriceLineIndexY, priceWidth, priceHeight, textSize, textPaint, Gravity.RIGHT);
                    } else {
                        canvas.drawRect(vertexPrice.topLeftX - distancePrice - priceWidth, mQueryPriceLineIndexY-padding, vertexPrice.topLeftX - distancePrice + padding, mQueryPriceLineIndexY + priceHeight + 2, paint);
                        DrawTextUtility.drawSimpleText(getContext(), vertexPrice.topLeftX - distancePrice - priceWidth, mQueryPriceLineIndexY, vertexPrice.topLeftX - distancePrice, mQueryPriceLineIndexY + priceHeight, canvas, textSize, textPaint, FinanceFormat.formatPrice(stk.marketType, closeText), Gravity.RIGHT);
                    }
                }
            }


            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(textSize);
            textTitlePaint.setTextAlign(Paint.Align.CENTER);
            textTitlePaint.setColor(Color.WHITE);
            textTitlePaint.setTextSize(textSize);
            paint.setColor(Color.argb(255, 0, 0, 0));


            // Clock time is the first session's start plus the offset. Example: start "0900" and
            // offset 95 give 9 + 1 = 10 and 0 + 35 = 35, shown as 10:35. The minute sum stays
            // below 120, so one carry suffices; hours wrap once at 24.
            int systemHour = Integer.parseInt(ncData.range.get(0).substring(0, 2)), systemMinute = Integer.parseInt(ncData.range.get(0).substring(2, 4));
            systemHour += time / 60;
            systemMinute += time % 60;

            if (systemMinute >= 60) {
                systemHour++;
                systemMinute = systemMinute - 60;
            }

            if (systemHour >= 24) {
                systemHour = systemHour - 24;
            }

            // temp, half the height of one glyph, serves as row spacing and as the radius of the
            // trend marker. labelWidth is the width of a fixed label sample chosen by isOddView.
            textPaint.getTextBounds("時", 0, 1, bounds);
            float temp = bounds.height() / 2, hour = bounds.width();
            if(isOddView){
                textPaint.getTextBounds("零(量) : ", 0, 7, bounds);
            }else{
                textPaint.getTextBounds("時 : ", 0, 4, bounds);
            }
            float labelWidth = bounds.width();

            if(isSubLine && isSubLineEmpty){
                queryPriceLineTime = "--:--";
                textPaint.getTextBounds("00:00", 0, 5, bounds);
            }else {
                queryPriceLineTime = String.format("%02d:%02d", systemHour, systemMinute);
                textPaint.getTextBounds(queryPriceLineTime, 0, queryPriceLineTime.length(), bounds);
            }
            // maxWidth grows to the widest value text so that every row fits in the box.
            int maxWidth = bounds.width();
            int timeHeight = bounds.height();
            /**
             * Fraction Set
             */
            String closeText = isSubLine ? "--" : ncData.closeText.get(mQueryPriceLineIndex);
            // Fraction prices keep the raw close text, because drawFraction formats the parts
            // itself. Plain prices are formatted for the market here.
            if(isFraction){
                queryPriceLinePrice = closeText;
            }else {
                queryPriceLinePrice = FinanceFormat.formatPrice(stk.marketType, closeText);
            }
            float priceHeight;
            if(isFraction) {
                DrawTextUtility.calculateFractionSize(queryPriceLinePrice, stk, textSize, textPaint, fractionRect, null);
                if(fractionRect.width > maxWidth) {
                    maxWidth = fractionRect.width;
                }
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
            // Change from the center: above it gives red text and trendStatus 1, below it gives
            // green and 2, and equal or a zero close gives yellow "--". The odd view appends the
            // percent, computed like the axis labels.
            if (isShowPrice()) {
                String closeStr = isSubLine ? "0" : ncData.closeText.get(mQueryPriceLineIndex);
                BigDecimal tempDataBigDecimal = new BigDecimal(closeStr);
                if (tempDataBigDecimal.compareTo(centerPrice) > 0) { // 大過中心
                    tempDealData = FinanceFormat.formatPrice(stk.marketType, tempDataBigDecimal.subtract(centerPrice).toPlainString());
                    if (isOddView) {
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
                tempDealData = "";
                dealPriceColor = Color.WHITE;
                trendStatus = 0;
                dealDataHeight = 0;
            }

            float totalHeight;
            // Box height: rows of text height plus temp gaps, and a footer of 7/4 text height for
            // the close caption. With volume there are four rows, without it three.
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
                    totalHeight = timeHeight * 2 + priceHeight + dealDataHeight + temp * 5 + timeHeight * 7 / 4;
                }else {
                    totalHeight = timeHeight * 4 + temp * 5 + timeHeight * 7 / 4;
                }
            }else {
                if(isFraction) {
                    totalHeight = timeHeight + priceHeight + dealDataHeight + temp * 4 + timeHeight * 7 / 4;
                }else {
                    totalHeight = timeHeight * 3 + temp * 4 + timeHeight * 7 / 4;
                }
            }

            // The box is vertically centered on the axis and sits in the half away from the
            // finger. Example: axis 100 to 500 (middle 300) and finger at 200: the box centers at
            // (300 + 500) / 2 = 400.
            float rectMiddleY = boxMiddleY - (totalHeight / 2);
            float rectLeftX;
            if (mQueryPriceLinePosition < boxMiddleX) {
                rectLeftX = (boxMiddleX + vertexPrice.topRightX) / 2;
            } else {
                rectLeftX = (vertexPrice.topLeftX + boxMiddleX) / 2;
            }
            float contentWidth = maxWidth + labelWidth;
            // priceLineBox records the box so that onDown can copy it for hit tests on the next
            // touch.
            priceLineBox.topLeftX = rectLeftX - contentWidth / 2 - (labelWidth / 4);
            priceLineBox.topLeftY = rectMiddleY;
            priceLineBox.topRightX = rectLeftX + contentWidth / 2 + (labelWidth / 4);
            priceLineBox.topRightY = rectMiddleY;
            priceLineBox.bottomLeftX = rectLeftX - contentWidth / 2 - (labelWidth / 4);
            priceLineBox.bottomLeftY = rectMiddleY + totalHeight;
            priceLineBox.bottomRightX = rectLeftX + contentWidth / 2 + (labelWidth / 4);
            priceLineBox.bottomRightY = rectMiddleY + totalHeight;
            // The drawn border extends temp beyond the content on each side. It is filled with the
            // paint's current color, then stroked in Color.WHITE.
            float borderLeftX = rectLeftX - (temp * 2 + contentWidth) / 2, borderRightX = rectLeftX + (temp * 2 + contentWidth) / 2;
            canvas.drawRect(borderLeftX, rectMiddleY, borderRightX, rectMiddleY + totalHeight, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(borderLeftX, rectMiddleY, borderRightX, rectMiddleY + totalHeight, paint);

            float textLeftX = borderLeftX + temp;
            float valueX = textLeftX + labelWidth;
            // X of the close caption: left of the box center by a fifth of (maxWidth + 1.5 ×
            // labelWidth).
            float closeTextX = rectLeftX - (maxWidth + labelWidth * 3 / 2) / 5;
            // Odd view: labels are drawn centered with textTitlePaint, and the rows depend on
            // isShowOddViewMainDeal and isShowSpread.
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

                // Neither the second series nor spread is shown: the rows are time, price, change
                // with marker, and volume.
                if(!isShowOddViewMainDeal && !isShowSpread){
                    canvas.drawText("價: ",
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

                    textPaint.setTextSize(textSize);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);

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

                        // trendStatus 1 and 2 pass their own code to GraphUtility.drawTriangle;
                        // any other status draws a circle of radius temp.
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
                    // Second series shown: the rows are time, price, volume, and the second
                    // series' close at the same minute offset.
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

                    // Finds the second series' point with the same offset by scanning until it is
                    // found or passed. Without a match tempMainIdx stays -1 and the row prints
                    // "--".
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
                    // Spread shown: the rows are time, price, and the spread at the point,
                    // prefixed with + when positive.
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
                    // Both shown: the rows are time, price, the second series' close and the
                    // spread.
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
                    // The spread text is printed only for a main-series point whose spread text is
                    // not "0"; otherwise "--" is shown.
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
                // Normal view: left-aligned labels drawn with textPaint. Fraction prices use their
                // measured heights to place the rows below them.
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

                // Price color: Color.RED above the center, Color.GREEN below, Color.YELLOW equal,
                // and Color.WHITE for a second-series snap.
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
                    DrawTextUtility.drawFraction(canvas, queryPriceLinePrice, stk, valueX, (rectMiddleY + timeHeight + temp * 2), maxWidth, priceHeight, textSize, textPaint, Gravity.LEFT);
                }else{
                    canvas.drawText(queryPriceLinePrice,
                            valueX,
                            (rectMiddleY + timeHeight * 2 + temp * 2),
                            textPaint);
                }

                textPaint.setTextSize(textSize);

                // The trend marker sits left of the change text, at the height of that row.
                if(isFraction){

                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(dealPriceColor);
                    if(trendStatus == 1) {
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
                            maxWidth,dealDataHeight,textSize, textPaint, Gravity.LEFT);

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

                // With volume, a volume row and a separator come before the close caption. Without
                // it the separator and caption move up.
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
	
	/**
	 * Draws spread bars from the center line. Positive spreads go up, scaled so maxSpreadShow
	 * reaches the axis top; negative spreads go down, scaled so minSpreadShow reaches the bottom.
	 * Nothing is drawn when the range is missing or zero.
	 */
	private void drawSpreadVertex(Canvas canvas) {
		if (DEBUG) Log.i("DiagramNC", "--------------------StartDrawSpreadVertex--------------------");

		int curTime = 0;
		int curRange = 0;
		int lastTime = 0;
		if (maxSpreadShow==null || minSpreadShow==null) return;
		if (maxSpreadShow.equals(zero) || minSpreadShow.equals(zero)) return;
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		// startY carries the x origin of the current session, and lastTime the minute offset drawn
		// at that origin.
		float startY = vertexPrice.bottomLeftX;
		float maxSpread = maxSpreadShow.floatValue();
		float minSpread = minSpreadShow.floatValue();
		float middleY = vertexPrice.topLeftY + (vertexPrice.bottomLeftY-vertexPrice.topLeftY)/2;
		for (int i=0;i<ncData.range.size();i++) {
			curTime += ncData.minute.get(i);		
			while (curRange < ncData.idx.size() && ncData.idx.get(curRange)<=curTime) {
				double spread = ncData.spread.get(curRange);
				// Example: spread 2.5 with maxSpreadShow 5 and 100 px from the center line to the
				// top gives a 50 px bar. Each bar is 2.4 minutes wide and centered on its point.
				if (spread > 0) {
					//畫多方
					float x = startY + pixel*(ncData.idx.get(curRange)-lastTime);
					float y = middleY;
					paint.setColor(-9106676);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(x-pixel*1.2f, y-(float) spread/maxSpread*(middleY-vertexPrice.topLeftY), x+pixel*1.2f, y, paint);				
				} else if (spread < 0){
					//畫空方
					float x = startY + pixel*(ncData.idx.get(curRange)-lastTime);
					float y = middleY;
					paint.setColor(-16163060);
					paint.setStyle(Paint.Style.FILL);
					// Both spread and minSpread are negative here, so the ratio is positive and
					// the bar extends downward.
					canvas.drawRect(x-pixel*1.2f, y, x+pixel*1.2f, y+(float) spread/minSpread*(vertexPrice.bottomLeftY-middleY), paint);
				}	
				curRange++;
			}
			
			startY += ncData.minute.get(i)*pixel;
			// Session gaps advance the x origin and the minute offsets the same way as in
			// drawPriceVertex.
			if (i<ncData.rangeCount-1) {
				int hour = Integer.parseInt(ncData.range.get(i).substring(4, 6));
				int minute = Integer.parseInt(ncData.range.get(i).substring(6, 8));
				//判斷區間的大小
				int distance = (Integer.parseInt(ncData.range.get(i+1).substring(0, 2)) - hour)*60 + Integer.parseInt(ncData.range.get(i+1).substring(2, 4)) - minute;
				if (distance < 0) distance += 24*60;
				if (ncData.rangeDistance==-1) startY += (float) distance*pixel;
				else if (ncData.rangeDistance>0) startY += ncData.rangeDistance;
				if (DEBUG) Log.d("DiagramNC", "Range:"+distance);
				
				lastTime = curTime+distance;
				curTime = curTime+distance;				
			}
		}

		if (DEBUG) Log.i("DiagramNC", "--------------------EndDrawVolumeVertex--------------------");		
	}

    /**
     * Draws a second close series over the main chart in one color per series, with the run,
     * crossing and fill logic of drawPriceVertex, and lets the crosshair snap to it when nearer.
     * index 1 selects ncData2. Here the center line is always the middle of the axis.
     */
    private void drawSubPriceVertex(Canvas canvas, int index) {
        if (DEBUG)
            Log.i("DiagramNC", "--------------------StartDrawSubPriceVertex--------------------");

        float startX = vertexPrice.bottomLeftX;
        float height = vertexPrice.bottomLeftY - vertexPrice.topLeftY;
        float halfHeight = height / 2f;
        float centerY = vertexPrice.topLeftY + halfHeight;
        float prePriceY = centerY;
        float priceY;
        float preStartX = 0;
        float gradientRatioTop = 1.0f;
        float gradientRatioDown = 1.0f;
        int riseColor = Color.RED;
        int downColor = Color.GREEN;
        int flatColor = Color.YELLOW;
        int nRange = 0;
        int nNowRange = 0;
        int nRangeStart = 0;
        int idx = 0;
        NCData data;
        switch (index) {
            case 0:
                data = null;
                riseColor = 0xff777e81;
                downColor = 0xff777e81;
                flatColor = 0xff777e81;
                break;
            case 1:
                if (ncData2 == null)
                    return;
                if (ncData2.idx == null || ncData2.idx.size() == 0)
                    return;
                data = ncData2;
                riseColor = 0xffe6b150;
                downColor = 0xffe6b150;
                flatColor = 0xffe6b150;
                break;
            default:
                data = null;
                break;
        }
        // A zero totalRange puts every point on the center line.
        double totalRange = maxPrice.subtract(minPrice).doubleValue();

        path.reset();
        paint.reset();

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(textThickness);

        double maxChange = 0, minChange = 0, thisChange;
        // Gradient extents come from the main series' closes, so both series share one shading
        // scale.
        for (int i = 0; i < ncData.close.size(); i++) {
            thisChange = ncData.close.get(i).doubleValue() - centerPriceF;
            if (thisChange > 0) {
                if (maxChange < thisChange) {
                    maxChange = thisChange;
                }
            } else if (thisChange < 0) {
                if (minChange > thisChange) {
                    minChange = thisChange;
                }
            }
        }
        if ((maxPriceF - centerPriceF) != 0)
            gradientRatioTop = (float) (maxChange / (maxPriceF - centerPriceF));
        if ((maxPriceF - centerPriceF) != 0)
            gradientRatioDown = (float) (minChange / (minPriceF - centerPriceF));

        if (height > 0) {
            linearGradientTop = new LinearGradient(0, centerY - (centerY - vertexPrice.topLeftY) * gradientRatioTop, 0, centerY, new int[]{Color.argb(200, 150, 0, 0), Color.argb(150, 150, 0, 0), Color.argb(35, 150, 0, 0)}, new float[]{0, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
            linearGradientBottom = new LinearGradient(0, centerY + (vertexPrice.bottomLeftY - centerY) * gradientRatioDown, 0, centerY, new int[]{Color.argb(200, 0, 80, 0), Color.argb(150, 0, 80, 0), Color.argb(35, 0, 80, 0)}, new float[]{0, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
        }

        // Sessions come from the second series. Offsets, skipped points and gaps follow the same
        // rules as drawPriceVertex.
        for (int i = 0; i < data.range.size(); i++) {
            float thisStartX = startX;
            float queryPriceLineOriganX;

            if (i != 0) {
                nRangeStart = nRange;
            }
            nRange = nRange + data.minute.get(i);

            path.reset();
            boolean isFirst = true;

            while ((idx < data.idx.size()) && (data.idx.get(idx) <= nRange)) {
                int nowValue = data.idx.get(idx);
                double nowPrice = data.close.get(idx).doubleValue();

                if ((idx > 0) && (nowValue < data.idx.get(idx - 1))) {
                    break;
                }

                if (data.idx.get(idx) < nRangeStart) {
                    idx++;
                    continue;
                }

                if (totalRange != 0) {
                    if (nowPrice == centerPriceF)
                        priceY = centerY;
                    else if (nowPrice > centerPriceF)
                        priceY = centerY - (float) (((nowPrice - centerPriceF) / (maxPrice.subtract(centerPrice).doubleValue())) * halfHeight);
                    else {
                        priceY = centerY + (float) (((centerPriceF - nowPrice) / (centerPrice.subtract(minPrice).doubleValue())) * halfHeight);
                    }
                } else {
                    // With zero price range the point sits on the center line.
                    priceY = centerY;
                }

                if (priceY < fakeTop) {
                    priceY = fakeTop;
                } else if (priceY > fakeBottom) {
                    priceY = fakeBottom;
                }

                // preStartX is the x where the current filled run begins. Each fill closes back to
                // it along the center line.
                if (isFirst) {
                    startX = thisStartX + (data.idx.get(idx) - nNowRange) * pixel;
                    if (data.idx.get(idx) == nNowRange) {
                        path.moveTo(startX, priceY);
                    } else {
                        path.moveTo(thisStartX, prePriceY);
                        path.lineTo(startX, priceY);
                        startX = thisStartX;
                    }
                    preStartX = startX;
                    isFirst = false;

                    if (misDrawClassical) {
                        paint.setColor(flatColor);
                    } else if (nowPrice > centerPriceF) {
                        shaderPaint.setShader(linearGradientTop);
                        paint.setColor(riseColor);
                    } else if (nowPrice < centerPriceF) {
                        shaderPaint.setShader(linearGradientBottom);
                        paint.setColor(downColor);
                    } else {
                        if (prePriceY < centerY)
                            paint.setColor(riseColor);
                        else if (prePriceY > centerY)
                            paint.setColor(downColor);
                        else
                            paint.setColor(flatColor);
                    }
                }

                // The next point is in the same session: the run grows, and crossings of the
                // center line are handled as in drawPriceVertex.
                if ((idx != data.idx.size() - 1) && (data.idx.get(idx + 1) <= nRange)) {
                    double nextPrice = data.close.get(idx + 1).doubleValue();
                    startX = thisStartX + (data.idx.get(idx) - nNowRange) * pixel;
                    queryPriceLineOriganX = startX;

                    if (nowPrice > centerPriceF) {
                        if (nextPrice < centerPriceF) {
                            path.lineTo(startX, priceY); // draw to the current point

                            float crossX;
                            float crossY;
                            if (totalRange != 0) {
                                crossY = centerY + (float) (halfHeight * ((centerPriceF - nextPrice) / (centerPrice.subtract(minPrice).floatValue())));
                            } else {
                                crossY = (float) centerPriceF;
                            }
                            // Example of the crossing x: with points 10 px apart, 20 px above and
                            // 30 px below the center, the crossing lies 4 px to the right of the
                            // current point.
                            crossX = (pixel * (data.idx.get(idx + 1) - data.idx.get(idx)));
                            crossX = startX + crossX * (Math.abs(priceY - centerY)) / (Math.abs(priceY - centerY) + Math.abs(crossY - centerY)); // x where the segment crosses the center line
                            path.lineTo(crossX, centerY); // draw to the crossing point
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, paint);

                            path.lineTo(preStartX, centerY);
                            path.close();

                            if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                            {
                                // shading is skipped in this mode
                            } else {
                                if (!misDrawClassical)
                                    canvas.drawPath(path, shaderPaint);
                            }
                            paint.setStyle(Paint.Style.STROKE);

                            path.reset();
                            path.moveTo(crossX, centerY);
                            preStartX = crossX;

                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                shaderPaint.setShader(linearGradientBottom);
                                paint.setColor(downColor);
                            }
                        } else if (nextPrice == centerPriceF) {
                            path.lineTo(startX, priceY);
                            float crossX = startX + (pixel * (data.idx.get(idx + 1) - data.idx.get(idx)));
                            path.lineTo(crossX, centerY);
                            paint.setStyle(Paint.Style.STROKE);
                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(riseColor);
                            }
                            canvas.drawPath(path, paint);
                            paint.setColor(flatColor);
                        } else // nextPrice > centerPriceF
                        {
                            path.lineTo(startX, priceY);
                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(riseColor);
                            }
                        }
                    } else if (nowPrice < centerPriceF) {
                        if (nextPrice > centerPriceF) {
                            path.lineTo(startX, priceY); // draw to the current point

                            float crossX;
                            float crossY;
                            if (totalRange != 0) {
                                crossY = centerY - (float) (halfHeight * ((nextPrice - centerPriceF) / (maxPrice.subtract(centerPrice).floatValue())));
                            } else {
                                crossY = (float) centerPriceF;
                            }
                            crossX = (pixel * (data.idx.get(idx + 1) - data.idx.get(idx)));
                            crossX = startX + crossX * (Math.abs(priceY - centerY)) / (Math.abs(priceY - centerY) + Math.abs(crossY - centerY)); // x where the segment crosses the center line
                            path.lineTo(crossX, centerY); // draw to the crossing point
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, paint);

                            path.lineTo(preStartX, centerY);
                            path.close();

                            if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                            {
                                // shading is skipped in this mode
                            } else {
                                if (!misDrawClassical)
                                    canvas.drawPath(path, shaderPaint);
                            }
                            paint.setStyle(Paint.Style.STROKE);

                            path.reset();
                            path.moveTo(crossX, centerY);

                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(riseColor);
                                shaderPaint.setShader(linearGradientTop);
                            }
                            preStartX = crossX;
                        } else if (nextPrice == centerPriceF) {
                            path.lineTo(startX, priceY);
                            float crossX = startX + (pixel * (data.idx.get(idx + 1) - data.idx.get(idx)));
                            path.lineTo(crossX, centerY);
                            paint.setStyle(Paint.Style.STROKE);
                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(downColor);
                            }
                            canvas.drawPath(path, paint);
                            paint.setColor(flatColor);
                        } else // nextPrice < centerPriceF
                        {
                            path.lineTo(startX, priceY);
                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(downColor);
                            }
                        }
                    } else {
                        if (nextPrice > centerPriceF) {
                            paint.setStyle(Paint.Style.STROKE);
                            if (prePriceY > centerY) {
                                path.lineTo(preStartX, centerY);
                                path.close();
                                if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                                {
                                    // shading is skipped in this mode
                                } else {
                                    if (!misDrawClassical) {
                                        shaderPaint.setShader(linearGradientBottom);
                                        canvas.drawPath(path, shaderPaint);
                                    }
                                }
                                preStartX = startX;
                            } else if (prePriceY < centerY) {
                                path.lineTo(preStartX, centerY);
                                path.close();
                                if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                                {
                                    // shading is skipped in this mode
                                } else {
                                    if (!misDrawClassical) {
                                        shaderPaint.setShader(linearGradientTop);
                                        canvas.drawPath(path, shaderPaint);
                                    }
                                }
                                preStartX = startX;
                            } else {
                                canvas.drawPath(path, paint);
                            }

                            path.reset();
                            path.moveTo(startX, centerY);

                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(riseColor);
                                shaderPaint.setShader(linearGradientTop);
                            }
                        } else if (nextPrice < centerPriceF) {
                            paint.setStyle(Paint.Style.STROKE);
                            if (prePriceY > centerY) {
                                path.lineTo(preStartX, centerY);
                                path.close();
                                if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                                {
                                    // shading is skipped in this mode
                                } else {
                                    if (!misDrawClassical) {
                                        shaderPaint.setShader(linearGradientBottom);
                                        canvas.drawPath(path, shaderPaint);
                                    }
                                }
                                preStartX = startX;
                            } else if (prePriceY < centerY) {
                                path.lineTo(preStartX, centerY);
                                path.close();
                                if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                                {
                                    // shading is skipped in this mode
                                } else {
                                    if (!misDrawClassical) {
                                        shaderPaint.setShader(linearGradientTop);
                                        canvas.drawPath(path, shaderPaint);
                                    }
                                }
                                preStartX = startX;
                            } else {
                                canvas.drawPath(path, paint);
                            }
                            path.reset();
                            path.moveTo(startX, centerY);

                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(downColor);
                                shaderPaint.setShader(linearGradientBottom);
                            }
                        } else {  // 與下一個idx 相同
                            if (prePriceY > centerY) {
                                path.lineTo(preStartX, centerY);
                                path.close();
                                if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                                {
                                    // shading is skipped in this mode
                                } else {
                                    if (!misDrawClassical) {
                                        shaderPaint.setShader(linearGradientBottom);
                                        canvas.drawPath(path, shaderPaint);
                                    }
                                }
                                path.reset();
                                path.moveTo(startX, centerY);
                                path.lineTo(startX + (data.idx.get(idx + 1) - data.idx.get(idx)) * pixel, centerY);
                                preStartX = startX;
                            } else if (prePriceY < centerY) {
                                path.lineTo(preStartX, centerY);
                                path.close();
                                if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                                {
                                    // shading is skipped in this mode
                                } else {
                                    if (!misDrawClassical) {
                                        shaderPaint.setShader(linearGradientTop);
                                        canvas.drawPath(path, shaderPaint);
                                    }
                                }
                                path.reset();
                                path.moveTo(startX, centerY);
                                path.lineTo(startX + (data.idx.get(idx + 1) - data.idx.get(idx)) * pixel, centerY);
                                preStartX = startX;
                            } else {
                                path.lineTo(startX + (data.idx.get(idx + 1) - data.idx.get(idx)) * pixel, centerY);
                                paint.setColor(flatColor);
                            }
                        }
                        // the next point continues from the center line
                        priceY = centerY;
                    }
                } else {
                    // Last point of the session: the path ends at the point, is stroked, and is
                    // filled down to the center with half a minute of extra width, then reset.
                    startX = thisStartX + (data.idx.get(idx) - nNowRange) * pixel;
                    queryPriceLineOriganX = startX;
                    path.lineTo(startX, priceY);

                    if (misDrawClassical) {
                        paint.setColor(flatColor);
                    } else if (priceY < centerY) {
                        paint.setColor(riseColor);
                    } else if (priceY > centerY) {
                        paint.setColor(downColor);
                    } else {
                        if (prePriceY < centerY)
                            paint.setColor(riseColor);
                        else if (prePriceY > centerY)
                            paint.setColor(downColor);
                        else
                            paint.setColor(flatColor);
                    }

                    canvas.drawPath(path, paint);
                    path.lineTo(startX + pixel / 2, centerY);
                    path.lineTo(startX, centerY);
                    path.lineTo(preStartX, centerY);
                    path.close();

                    if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                    {
                        // shading is skipped in this mode
                    } else {
                        if (!misDrawClassical)
                            canvas.drawPath(path, shaderPaint);
                    }

                    paint.setStyle(Paint.Style.STROKE);

                    path.reset();
                }

                // When the second series is shown, a point at least as near as the current best is
                // taken. An exact tie keeps the main index and only records this index. A strictly
                // nearer point moves the crosshair here and clears the main index. A negative best
                // distance accepts the point whatever the flags are.
                if ((isShowOddViewMainDeal && (Math.abs(queryPriceLineOriganX - mQueryPriceLinePosition) <= minQueryPriceLineDistance))
                        || minQueryPriceLineDistance < 0) {
                    if (DEBUG) {
                        Log.d("DiagramNC", "QueryPriceLinePosition:" + mQueryPriceLinePosition);
                        Log.d("DiagramNC", "VertexPosition:" + queryPriceLineOriganX);
                    }
                    mQueryPriceLineIsSubLine = true;
                    if (Math.abs(queryPriceLineOriganX - mQueryPriceLinePosition) == minQueryPriceLineDistance) {
                        mQueryPriceLineSubIndex = idx;
                    } else {
                        mQueryPriceLineIndex = -1;
                        mQueryPriceLineSubIndex = idx;
                        mQueryPriceLineRealXPosition = queryPriceLineOriganX;
                        minQueryPriceLineDistance = Math.abs(queryPriceLineOriganX - mQueryPriceLinePosition);
                    }
                    // Any snap to this series, including a tie, hides the horizontal line and
                    // price tag.
                    mQueryPriceLineIndexY = -1;
                }

                idx++;
                prePriceY = priceY;
            }

            // X origin of the next session. The gap below is added when more sessions follow.
            startX = thisStartX + ncData.minute.get(i) * pixel;

            if (i < data.rangeCount - 1) {
                int rangeNowHour = Integer.parseInt(data.range.get(i).substring(4, 6));
                int rangeNowMinute = Integer.parseInt(data.range.get(i).substring(6, 8));
                int rangeAfterHour = Integer.parseInt(data.range.get(i + 1).substring(0, 2));
                int rangeAfterMinute = Integer.parseInt(data.range.get(i + 1).substring(2, 4));

                if (DEBUG) {
                    Log.d("DiagramNC", "NowHour:" + rangeNowHour + " = NowMinute:" + rangeNowMinute);
                    Log.d("DiagramNC", "AfterHour:" + rangeAfterHour + " = AfterMinute:" + rangeAfterMinute);
                }

                // Gap from this session's end to the next start, wrapped past midnight by adding
                // 1440.
                int range = (rangeAfterHour - rangeNowHour) * 60 + rangeAfterMinute - rangeNowMinute;
                if (range < 0) {
                    range += 1440;
                }

                if (data.rangeDistance == -1) {
                    startX += (range * pixel);
                } else if (data.rangeDistance > 0) {
                    startX += data.rangeDistance;
                }

                if (DEBUG) Log.d("DiagramNC", "Range:" + range);
                nNowRange = nRange + range;
                nRange = nNowRange;
            }
        }

        if (DEBUG)
            Log.i("DiagramNC", "--------------------EndDrawPriceVertex--------------------");
    }

    // Draws the hour grid lines and the time labels along the x-axis.
    private void drawTimeLine(Canvas canvas) {
        if (DEBUG) Log.i("DiagramNC", "--------------------StartDrawTimeLine--------------------");
        paint.reset();
        if (!getIsShowTime()) {
            paint.setColor(Color.TRANSPARENT);
            textPaint.setColor(Color.TRANSPARENT);
        } else {
            paint.setColor(0xFF343434);
            textPaint.setColor(Color.WHITE);
        }
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // drawX walks right from the axis's left edge. drawHour and drawMinute start at the first
        // session's start time.
        float startTimeLine = vertexPrice.topLeftX;
        float drawX = startTimeLine;
        int drawHour = Integer.parseInt(ncData.range.get(0).substring(0, 2));
        int drawMinute = Integer.parseInt(ncData.range.get(0).substring(2, 4));
        // Single all-day session: pixel spreads totalMinute over the axis, and lines fall on every
        // full hour from the first one after the start.
        if (ncData.isAllDay && ncData.rangeCount == 1) {
            /***全日盤***/
            paint.reset();
            paint.setColor(0xFF343434);
            pixel = (vertexPrice.topRightX - vertexPrice.topLeftX) / ncData.totalMinute;
            float beforTextEnd = startTimeLine - timeWidth;
            /*計算開始繪製的時間*/
            if (drawMinute != 0) {
                // Example: a start of 09:30 moves drawX 30 minutes to the right, and labelling
                // starts at 10.
                drawX += (60 - drawMinute) * pixel;
                if (++drawHour == 24) {
                    drawHour = 0;
                }
            }
            while (drawX <= vertexPrice.bottomRightX) {
                if (drawX != vertexPrice.bottomLeftX) {
                    if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                        canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                    }
                    canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                }
                if (DEBUG) Log.d("DiagramNC", "DrawHour:" + drawHour + " = DrawX:" + drawX);
                String strHour = String.format("%02d", drawHour);
                textPaint.getTextBounds(strHour, 0, strHour.length(), bounds);
                int fontWidth = bounds.width();
                int fontHeight = bounds.height();
                // A label is drawn only when its line is at least one hour-label width past the
                // end of the previous label. Narrow axes therefore skip labels but keep every
                // line.
                if (drawX - timeWidth >= beforTextEnd) {
                    canvas.drawText(strHour, drawX - fontWidth / 2, height - mpadding, textPaint);
                    beforTextEnd = drawX + fontWidth;
                }
                if (drawX == vertexPrice.bottomRightX) break;
                if (++drawHour == 24) { //換隔天
                    drawHour = 0;
                }
                /*計算畫線*/
                drawX += pixel * 60f;
                // Floating-point steps can overshoot the right edge by less than a minute. Such a
                // step is snapped to the edge so the last hour still gets its line.
                if (drawX > vertexPrice.bottomRightX && Math.abs(drawX - vertexPrice.bottomRightX) < pixel) {
                    drawX = vertexPrice.bottomRightX;
                }
            }
        } else {
            pixel = 0f;
            float textEnd = vertexPrice.topLeftX;
            // Single regular session: the same hour walk, with labels kept at least one and a half
            // label widths apart.
            if (ncData.rangeCount <= 1) {
                if (DEBUG) Log.d("DiagramNC", "ThisRange:" + ncData.range.get(0));
                pixel = (vertexPrice.bottomRightX - vertexPrice.topLeftX) / ncData.totalMinute;
                /*計算開始繪製的時間*/
                if (drawMinute != 0) {
                    drawX += (60 - drawMinute) * pixel;
                    if (++drawHour == 24) {
                        drawHour = 0;
                    }
                }
                while (drawX <= vertexPrice.bottomRightX) {
                    if (drawX != vertexPrice.bottomLeftX) {
                        if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                            canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                        }
                        canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                    }
                    String strHour = String.format("%02d", drawHour);
                    textPaint.getTextBounds(strHour, 0, strHour.length(), bounds);
                    int fontWidth = bounds.width();

                    int fontHeight = bounds.height();
                    if (drawX >= textEnd) {
                        canvas.drawText(strHour, drawX - fontWidth / 2, height - mpadding, textPaint);
                        textEnd = drawX + fontWidth + fontWidth / 2;
                    }
                    if (drawX == vertexPrice.bottomRightX) break;
                    if (++drawHour == 24) { //換隔天
                        drawHour = 0;
                    }
                    /*計算畫線*/
                    drawX += pixel * 60f; //使ㄧ小時為標準
                    if (drawX > vertexPrice.bottomRightX && Math.abs(drawX - vertexPrice.bottomRightX) < pixel) {
                        drawX = vertexPrice.bottomRightX;
                    }
                }
            } else {
                // Several sessions: first sum the gaps between sessions whose end and next start
                // differ, in minutes (mod 1440) or in fixed pixels depending on rangeDistance.
                // pixel holds this sum until it is replaced by pixels per minute below.
                for (int i = 1; i < ncData.range.size(); i++) {
                    String lastRange = ncData.range.get(i - 1);
                    String nowRange = ncData.range.get(i);
                    if (!nowRange.substring(0, 4).equals(lastRange.substring(4, 8))) {
                        if (ncData.rangeDistance == -1) {
                            pixel += ((Integer.parseInt(nowRange.substring(0, 2)) - Integer.parseInt(lastRange.substring(4, 6))) * 60 +
                                    Integer.parseInt(nowRange.substring(2, 4)) - Integer.parseInt(lastRange.substring(6, 8)) + 1440) % 1440;
                        } else if (ncData.rangeDistance > 0) {
                            pixel += ncData.rangeDistance;
                        }
                    }
                }
                // Example: a 540 px axis with 270 trading minutes and a 90-minute gap drawn to
                // scale gives 540 / 360 = 1.5 px per minute. A fixed 30 px gap instead gives (540
                // - 30) / 270 px per minute.
                if (ncData.rangeDistance == -1) {
                    pixel = (vertexPrice.bottomRightX - vertexPrice.bottomLeftX) / (ncData.totalMinute + pixel);
                } else if (ncData.rangeDistance > 0) {
                    pixel = (vertexPrice.bottomRightX - vertexPrice.bottomLeftX - pixel) / ncData.totalMinute;
                } else {
                    pixel = (vertexPrice.bottomRightX - vertexPrice.bottomLeftX) / ncData.totalMinute;
                }
                String lastRange = "";
                for (int i = 0; i < ncData.range.size(); i++) {
                    paint.reset();
                    paint.setColor(0xFF343434);
                    String thisRange = ncData.range.get(i);

                    int hour = Integer.parseInt(thisRange.substring(0, 2)); //9
                    int minute = Integer.parseInt(thisRange.substring(2, 4)); //:30

                    int startHour = Integer.parseInt(thisRange.substring(0, 2));
                    int startMinute = Integer.parseInt(thisRange.substring(2, 4));

                    int endHour = Integer.parseInt(thisRange.substring(4, 6));
                    int endMinute = Integer.parseInt(thisRange.substring(6, 8));
                    if (DEBUG) Log.d("DiagramNC", "ThisRange:" + thisRange);
                    if (DEBUG) Log.d("DiagramNC", "Hour:" + hour + " = Minute:" + minute);
                    if (DEBUG) Log.d("DiagramNC", "StartHour:" + startHour + " = StartMinute:" + startMinute);
                    if (DEBUG) Log.d("DiagramNC", "EndHour:" + endHour + " = EndMinute:" + endMinute);
                    // Codes starting with "*" get a line every three hours, a start label on the
                    // first session, a combined previous-end/start label where the second session
                    // begins, and an end label at the right that is kept inside the axis.
                    if (stk.code.startsWith("*")) {
                        float stopX = 0;
                        if (i == 0) {
                            if (volumeType == VolumeType.VOLUME_OUT) {//分線有 量線
                                canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                            }
                            canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                            StringBuilder strTime = new StringBuilder();
                            String strHour = String.format("%02d", hour);
                            String strMinute = String.format("%02d", minute);
                            strTime.append(strHour).append(":").append(strMinute);
                            textPaint.getTextBounds(strTime.toString(), 0, strTime.toString().length(), bounds);
                            int fontWidth = bounds.width();
                            if (drawX >= textEnd) {
                                textEnd = drawX + fontWidth;
                                canvas.drawText(strTime.toString(), drawX, height - mpadding, textPaint);
                            }
                            // A session whose end hour is smaller than its start hour runs past
                            // midnight, and getTotalMins handles it by putting the end on the next
                            // day.
                            if (endHour < startHour) {
                                stopX = drawX + getTotalMins(true, startHour, startMinute, endHour, endMinute) * pixel;
                            } else {
                                stopX = drawX + getTotalMins(false, startHour, startMinute, endHour, endMinute) * pixel;
                            }
                            lastRange = String.format("%02d", endHour) + ":" + String.format("%02d", endMinute);
                        }
                        if (i == 1) {
                            Paint paintTmp2 = new Paint();
                            paintTmp2.setColor(0xFF343434);
                            paintTmp2.setStrokeWidth(textThickness * 1.5f);
                            if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paintTmp2);
                            }
                            canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paintTmp2);
                            StringBuilder strTime = new StringBuilder();
                            String strHour = String.format("%02d", hour);
                            String strMinute = String.format("%02d", minute); //30
                            strTime.append(lastRange).append("/").append(strHour).append(":").append(strMinute);
                            textPaint.getTextBounds(strTime.toString(), 0, strTime.toString().length(), bounds);
                            int fontWidth = bounds.width();
                            if (drawX >= textEnd) {
                                textEnd = drawX + fontWidth;
                                canvas.drawText(strTime.toString(), drawX - (fontWidth / 2), height - mpadding, textPaint);
                            }
                            if (endHour < startHour) {
                                stopX = drawX + getTotalMins(true, startHour, startMinute, endHour, endMinute) * pixel;
                            } else {
                                stopX = drawX + getTotalMins(false, startHour, startMinute, endHour, endMinute) * pixel;
                            }
                        }
                        hour += 3;
                        drawX += pixel * 180f;
                        while (drawX <= stopX) {
                            if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                            }
                            canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                            if (drawX >= stopX) break;
                            hour += 3;
                            if (hour >= 24) {
                                hour -= 24;
                            }
                            drawX += pixel * 180f;
                        }
                        // The three-hour walk overshoots the session end, so drawX steps back by
                        // the overshoot in minutes to land on the end.
                        drawX -= ((hour * 60 + minute) - (endHour * 60 + endMinute)) * pixel;
                        if (i == 1) {
                            if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                            }
                            canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                            StringBuilder strTime = new StringBuilder();
                            String strHour = String.format("%02d", endHour);
                            String strMinute = String.format("%02d", endMinute);
                            strTime.append(strHour).append(":").append(strMinute);
                            textPaint.getTextBounds(strTime.toString(), 0, strTime.toString().length(), bounds);
                            int fontWidth = bounds.width();
                            if (drawX + fontWidth > vertexPrice.bottomRightX) {
                                canvas.drawText(strTime.toString(), vertexPrice.bottomRightX - fontWidth, height - mpadding, textPaint);
                            } else {
                                canvas.drawText(strTime.toString(), drawX - fontWidth / 2, height - mpadding, textPaint);
                            }
                        }
                    } else {
                        // Other codes: a session that does not start on the hour labels its start
                        // hour (except in the first session) and moves on to the next full hour.
                        if (minute != 0) {
                            if (i != 0) {
                                if (DEBUG) Log.d("DiagramNC", "DrawHour:" + hour + " = DrawX:" + drawX);
                                String strHour = String.format("%02d", hour);
                                textPaint.getTextBounds(strHour, 0, strHour.length(), bounds);
                                int fontWidth = bounds.width();
                                int fontHeight = bounds.height();
                                if (drawX >= textEnd) { //避免X軸時間字串重複繪製
                                    textEnd = drawX + fontWidth;
                                    canvas.drawText(strHour, drawX - fontWidth / 2, height - mpadding, textPaint);
                                }
                            }
                            /*計算開始繪製的時間*/
                            drawX += (60 - minute) * pixel;
                            if (++hour == 24) {
                                hour = 0;
                            }
                        }
                        // Hour walk up to the session end. The second clause keeps walking past
                        // the end hour while the hour is 12 or more, so a session from 22:00 to
                        // 02:00 walks 22 and 23, then wraps to 0, 1 and 2.
                        while (hour <= endHour || ((hour > endHour) && (hour / 12) > 0)) {
                            if (drawX != vertexPrice.bottomLeftX) {
                                if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                    canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                                }
                                canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                            }
                            if (DEBUG) Log.d("DiagramNC", "DrawHour:" + hour + " = DrawX:" + drawX);
                            String strHour = String.format("%02d", hour);
                            textPaint.getTextBounds(strHour, 0, strHour.length(), bounds);
                            int fontWidth = bounds.width();
                            int fontHeight = bounds.height();
                            // In a non-final session that ends on the hour, the end hour is left
                            // unlabelled. Every other hour is labelled when it clears the previous
                            // label.
                            boolean isEndHour = false;
                            if (i == ncData.range.size() - 1) {
                                isEndHour = true;
                            } else if (hour != endHour || endMinute != 0) {
                                isEndHour = true;
                            }
                            if (drawX >= textEnd && isEndHour) {
                                textEnd = drawX + fontWidth;
                                canvas.drawText(strHour, drawX - fontWidth / 2, height - mpadding, textPaint);
                            }
                            if (hour == endHour) break;
                            drawX += pixel * 60f;
                            if (++hour == 24) {
                                hour = 0;
                            }
                            if (DEBUG) {
                                Log.d("DiagramNC", "NowHour:" + hour + " = EndHour:" + endHour);
                            }
                        }
                        // A session ending off the hour draws one more line at the last full hour
                        // and then moves on by the remaining minutes to the exact end.
                        if (endMinute != 0) {
                            if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                            }
                            canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                            String strHour = String.format("%02d", hour);
                            textPaint.getTextBounds(strHour, 0, strHour.length(), bounds);
                            int fontWidth = bounds.width();
                            int fontHeight = bounds.height();
                            if (drawX >= textEnd) {
                                textEnd = drawX + fontWidth;
                                canvas.drawText(strHour, drawX - fontWidth / 2, height - mpadding, textPaint);
                            }
                            drawX += endMinute * pixel;
                        }
                        if (DEBUG) Log.d("DiagramNC", "DrawEndHour:" + hour + " = DrawEndX:" + drawX);
                        if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                            canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                        }
                        canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                        if (ncData.rangeDistance != 0) {
                            String strHour = String.format("%02d", hour);
                            textPaint.getTextBounds(strHour, 0, strHour.length(), bounds);
                            int fontWidth = bounds.width();
                            int fontHeight = bounds.height();
                            if (drawX >= textEnd) {
                                textEnd = drawX + fontWidth;
                                canvas.drawText(strHour, drawX, height - mpadding, textPaint);
                            }
                        }
                        // Between sessions, gaps drawn to scale move drawX by their pixel width.
                        // Fixed-width gaps get hatch lines on every second pixel, drawn with
                        // dashPath, which stays on the paint until it is reset for the next
                        // session.
                        if (i != ncData.range.size() - 1) {
                            if (ncData.rangeDistance == -1) { //移除的時段
                                String nextRange = ncData.range.get(i + 1);
                                float distance = ((Integer.parseInt(nextRange.substring(0, 2)) - endHour) * 60 +
                                        Integer.parseInt(nextRange.substring(2, 4)) - endMinute + 1440) % 1440 * pixel;
                                int rangeDistance = (int) distance;
                                for (int j = 0; j < rangeDistance; j++) {
                                    if (j % 2 == 1 && distance != rangeDistance) {
                                        if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                            canvas.drawLine(drawX + j, vertexVolume.topLeftY, drawX + j, vertexVolume.bottomLeftY, paint);
                                        }
                                        canvas.drawLine(drawX + j, fakeTop, drawX + j, fakeBottom, paint);
                                    }
                                }
                                drawX += distance;
                            } else if (ncData.rangeDistance > 0) { //自定輸入區間
                                paint.setPathEffect(dashPath);
                                for (int j = 0; j < ncData.rangeDistance; j++) {
                                    drawX++;
                                    if (j % 2 == 1 && j != ncData.rangeDistance - 1) {
                                        if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                            canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                                        }
                                        canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        if (DEBUG) Log.d("DiagramNC", "TotalMinute:" + ncData.totalMinute);
        if (DEBUG) {
            Log.d("DiagramNC", "DrawPixel:" + pixel);
        }
        if (DEBUG) Log.i("DiagramNC", "--------------------EndDrawTimeLine--------------------");
    }

    /**
     * Scale of the separate volume pane: the maximum volume at the top, and two grid lines at one
     * and two quarters of the height labelled with three quarters and half of it.
     */
    private void drawVolumeHorizontalLine(Canvas canvas) {
        paint.reset();
        // 成交量區域分成四等份
        float lineSpacing = (vertexVolume.bottomLeftY - vertexVolume.topLeftY) / 4.0F;
        BigDecimal step = BigDecimal.ZERO;

        textPaint.setColor(-394760);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(textSize);
        paint.setColor(-13355980);

        if (ncData.maxVolume > 0.0F) {
            // Dividing by 4 always terminates, so divide without a MathContext cannot throw here.
            // Example: a maximum of 1000 gives a step of 250, so the lines read 750 and 500.
            step = new BigDecimal(ncData.maxVolumeText).divide(new BigDecimal(4));
            float left = vertexVolume.topLeftX;
            float top = vertexVolume.topLeftY;
            DrawTextUtility.drawSimpleText(getContext(), left - priceWidth, top, left - padding, top + priceHeight,
                    canvas, textSize, textPaint,
                    FinanceFormat.formatVolume(getContext(), stk == null ? null : stk.marketType, ncData.maxVolumeText), Gravity.RIGHT);
        }

        float lineY = vertexVolume.topLeftY;
        BigDecimal volumeValue;
        // Without a positive maximum volume the lines are drawn without labels.
        if (step.floatValue() != 0.0F) {
            volumeValue = new BigDecimal(ncData.maxVolumeText);
        } else {
            volumeValue = BigDecimal.ZERO;
        }

        for (int i = 0; i < 2; i++) {
            lineY += lineSpacing;
            canvas.drawLine(vertexVolume.topLeftX, lineY, vertexVolume.topRightX, lineY, paint);
            if (step.floatValue() != 0.0F) {
                volumeValue = volumeValue.subtract(step);
                textPaint.setTextSize(textSize);
                float left = vertexVolume.topLeftX;
                DrawTextUtility.drawSimpleText(getContext(), left - priceWidth, lineY - priceHeight / 2,
                        left - padding, lineY + priceHeight / 2, canvas, textSize, textPaint,
                        FinanceFormat.formatVolume(getContext(), stk == null ? null : stk.marketType, volumeValue.toString()),
                        Gravity.RIGHT);
            }
        }
    }

    /**
     * Draws one vertical bar per point with non-zero volume, with height proportional to volume /
     * ncData.maxVolume, using the same session-to-x mapping as the price line.
     */
    private void drawVolumeVertex(Canvas canvas) {
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------StartDrawVolumeVertex--------------------");
        }
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);

        float x = vertexPrice.bottomLeftX;
        float maxVolume = ncData.maxVolume;
        float top;
        float bottom;
        // VOLUME_IN bars fill the bottom four tenths of the price axis, or of the full pane when
        // the axis is inset. VOLUME_OUT bars fill the volume pane.
        if (volumeType == VolumeType.VOLUME_IN) {
            // 成交量畫在價格區域下方十分之四
            if (mIsRealUpDown) {
                top = vertexPrice.bottomLeftY - Math.abs(vertexPrice.topLeftY - vertexPrice.bottomLeftY) * 4.0F / 10.0F;
                bottom = vertexPrice.bottomLeftY;
            } else {
                top = fakeBottom - Math.abs(fakeTop - fakeBottom) * 4.0F / 10.0F;
                bottom = fakeBottom;
            }
            paint.setColor(-16734242);
        } else {
            top = vertexVolume.topLeftY;
            bottom = vertexVolume.bottomRightY;
            if (misDrawClassical) {
                paint.setColor(-32768);
            } else {
                paint.setColor(-16734242);
            }
        }

        int minuteTotal = 0;
        int index = 0;
        int offset = 0;
        for (int r = 0; r < ncData.range.size(); r++) {
            minuteTotal += ncData.minute.get(r).intValue();
            for (; index < ncData.idx.size() && ncData.idx.get(index).intValue() <= minuteTotal; index++) {
                float volume = ncData.volume.get(index).floatValue();
                if (volume != 0.0F) {
                    // Example: a pane from 100 to 200 and half the maximum volume give a bar from
                    // 150 down to 199, one pixel above the bottom edge.
                    float lineX = x + pixel * (ncData.idx.get(index).intValue() - offset);
                    canvas.drawLine(lineX, bottom - volume / maxVolume * (bottom - top), lineX,
                            bottom - 1.0F, paint);
                }
            }
            x += ncData.minute.get(r).intValue() * pixel;

            // offset becomes the minute offset at the next session's x origin, the same
            // bookkeeping as in drawPriceVertex.
            if (r < ncData.rangeCount - 1) {
                // 本時段結束到下一時段開始的分鐘數
                int endHour = Integer.parseInt(ncData.range.get(r).substring(4, 6));
                int endMinute = Integer.parseInt(ncData.range.get(r).substring(6, 8));
                int next = r + 1;
                int gapMinutes = (Integer.parseInt(ncData.range.get(next).substring(0, 2)) - endHour) * 60
                        + Integer.parseInt(ncData.range.get(next).substring(2, 4)) - endMinute;
                if (gapMinutes < 0) {
                    gapMinutes += 1440;
                }
                int gapDistance = ncData.rangeDistance;
                if (gapDistance == -1) {
                    x += gapMinutes * pixel;
                } else if (gapDistance > 0) {
                    x += gapDistance;
                }
                if (DEBUG) {
                    Log.d("DiagramNC", "Range:" + gapMinutes);
                }
                offset = minuteTotal + gapMinutes;
                minuteTotal = offset;
            }
        }
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------EndDrawVolumeVertex--------------------");
        }
    }

    /**
     * Allocates the shared paints, path, bounds and vertex holders, and sets the defaults:
     * high/low price mode, separate volume pane, 5 px gaps and the skin's time text color.
     */
    private void init() {
        paint = new Paint();
        shaderPaint = new Paint();
        shaderPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textTitlePaint = new Paint();
        bounds = new Rect();
        fractionRect = new FractionRect();
        path = new Path();

        priceType = PriceType.PRICE_HIGH_LOW;
        volumeType = VolumeType.VOLUME_OUT;

        distancePrice = 5;
        timeDistance = 5;
        distance = 5;

        vertexPrice = new Vertex();
        vertexVolume = new Vertex();

        volumeUnit = 1;
        // CustomGesture is an inner class, so the detector's callbacks read and change this view's
        // crosshair and price-type state.
        mGesture = new GestureDetector(getContext(), new CustomGesture());

        timeTextRange = getContext().getResources().getDimensionPixelSize(R.dimen.diagram_nc_time_text_range);

        timeTextColor = SkinUtility.getColor(SkinKey.Z06);

        multiUpDownType = MULTI_UP_DOWN_TYPE_NORMAL;
    }

    public boolean getIsNormalDiagramNC() {
        return isNormalDiagramNC;
    }

    public PriceType getPriceType() {
        return priceType;
    }

    public boolean isMove() {
        return mIsMove;
    }

    /**
     * Reports whether the crosshair is open.
     */
    public boolean isPriceLneOpen() {
        return mIsOpenPriceLine;
    }

    public boolean isShowPrice() {
        return isShowPrice;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fraction mode is decided again every frame, before any measuring, because it depends on
        // the current item.
        isFraction = CommonUtility.isShowFraction(getContext(), stk);

        mIsDrawMaxPrice = false;
        mIsDrawMinPrice = false;

        paint.reset();
        textPaint.reset();

        // 取得 寬 高
        height = getHeight();
        width = getWidth();

        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        // Marker positions and texts are cleared each frame. drawPriceVertex sets them only when
        // it reaches the marked points, and drawMaxMinPrice skips any label whose text is still
        // null.
        maxPriceX = -1;
        maxPriceY = -1;
        minPriceX = -1;
        minPriceY = -1;
        realmaxPriceY = -1;
        realminPriceY = -1;

        maxPriceText = null;
        minPriceText = null;

        // Without an item or series the placeholder grid is drawn. The cache is cleared so that
        // calculateValue runs once data arrives.
        if (stk == null || ncData == null || ncData.idx == null) {
            priceHeight = 10;
            timeWidth = 10;
            hasCalculateValue = false;
            drawEmpty(canvas);
            return;
        }

        if (DEBUG) {
            Log.i("DiagramNC", "Width:" + width + " = Height:" + height);
        }

        // Recalculates only when needed. Any exception, for example from a missing price or a zero
        // center in a division, leaves the cache cleared and falls back to the empty chart for
        // this frame.
        if (!hasCalculateValue || isChangePriceType) {
            hasCalculateValue = true;
            isChangePriceType = false;
            try {
                calculateValue();
            } catch (Exception e) {
                e.printStackTrace();
                hasCalculateValue = false;
                drawEmpty(canvas);
                return;
            }
        }

        // In the odd view the spread range is refreshed every frame, because it comes from both
        // series.
        if (isOddView) {
            calculateSpread();
        }

        drawFrameLine(canvas);

        // Keeps the crosshair x within the axis, whose edges drawFrameLine has just set.
        if (mIsOpenPriceLine) {
            if (mQueryPriceLinePosition < vertexPrice.topLeftX) {
                mQueryPriceLinePosition = vertexPrice.topLeftX;
            } else if (mQueryPriceLinePosition > vertexPrice.topRightX) {
                mQueryPriceLinePosition = vertexPrice.topRightX;
            }
            if (DEBUG) {
                Log.i("DiagramNC", String.valueOf(mQueryPriceLinePosition));
            }
        }

        // 畫價格線
        if (multiUpDownType == MULTI_UP_DOWN_TYPE_NORMAL) {
            // Axis labels and grid: the centered layout, or the off-center layout chosen by
            // calculateValue.
            drawPriceLine(canvas);
        } else {
            drawMultiPriceLine(canvas);
        }

        if (volumeType == VolumeType.VOLUME_OUT) {
            if (ncData.isNeedDrawVolume && true == isShowPrice()) {
                drawVolumeHorizontalLine(canvas);
            }
        }

        // drawTimeLine must come before every method that maps minutes to x, because it sets pixel
        // for this frame.
        drawTimeLine(canvas);

        // Volume bars: in the odd view whenever there is volume data, except the full view with
        // spread shown, where spread bars replace them; otherwise only with visible prices.
        if (isOddView) {
            if (ncData.isNeedDrawVolume) {
                if (oddViewType == OddViewType.ODD_SMALL || !isShowSpread)
                    drawVolumeVertex(canvas);
            }
        } else if (ncData.isNeedDrawVolume && true == isShowPrice()) {
            drawVolumeVertex(canvas);
        }

        if (isOddView && ncData.isNeedDrawVolume && oddViewType == OddViewType.ODD_FULL && isShowSpread) {
            drawSpreadVertex(canvas);
        }

        // drawPriceVertex runs before the second series, the markers and the crosshair, which read
        // the positions and the nearest-point distance it stores.
        drawPriceVertex(canvas);

        if (isOddView && oddViewType == OddViewType.ODD_FULL && isShowOddViewMainDeal) {
            if (ncData2 != null && ncData2.idx != null && ncData2.idx.size() > 0) {
                drawSubPriceVertex(canvas, 1);
            }
        }

        // && binds tighter than ||, so markers are drawn when isShowMaxMin holds and either prices
        // are shown or this is the odd view.
        if (isShowMaxMin && true == isShowPrice() || isShowMaxMin && isOddView) {
            drawMaxMinPrice(canvas);
        }

        if (mIsOpenPriceLine && true == isShowPrice()) {
            // The crosshair is drawn last so the panel covers the lines. A negative main index
            // marks a snap to the second series.
            drawQueryPriceLine(canvas, mQueryPriceLineIndex < 0, mQueryPriceLineSubIndex < 0);
        }

    }

    /**
     * Handles crosshair dragging and closing directly and passes everything else to the gesture
     * detector. With no closes, only the detector sees the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ncData == null || ncData.close == null || ncData.close.size() == 0) {
            return mGesture.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mIsOpenPriceLine) {
                    // Drags while the crosshair is open are consumed here and never reach the
                    // detector.
                    mQueryPriceLinePosition = MotionEventCompat.getX(event, 0);
                    FingermoveX = MotionEventCompat.getX(event, 0);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Finger positions are reset on release, so the next long press starts a fresh
                // drag check.
                FingerdownX = 0;
                FingermoveX = 0;
                if (mIsOpenPriceLine) {
                    // A release inside the box copied at the last press calls OnLongClick on
                    // non-normal variants.
                    if (MotionEventCompat.getX(event, 0) < prepriceLineBox.bottomRightX
                            && MotionEventCompat.getY(event, 0) < prepriceLineBox.bottomRightY
                            && MotionEventCompat.getX(event, 0) > prepriceLineBox.bottomLeftX
                            && MotionEventCompat.getY(event, 0) > prepriceLineBox.topRightY) {

                        if (ncData == null)
                            return true;

                        if (ncData.close == null || ncData.close.size() == 0)
                            return true;

                        if (DEBUG) {
                            Log.i("DiagramNC", "LongPress");
                        }
                        if (ncData != null && getIsNormalDiagramNC()) {
                            if (!mIsOpenPriceLine) {
                                invalidate();
                            }
                        } else {
                            if (onLongClick != null) {
                                onLongClick.onLongClick(this);
                            }
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A cancel or outside event closes an open crosshair and reports that the chart
                // may move. When the crosshair is already closed, control falls through to default
                // and then to the detector.
                if (mIsOpenPriceLine) {
                    mIsOpenPriceLine = false;
                    invalidate();
                    mIsMove = !mIsOpenPriceLine;
                    if (onViewMove != null) {
                        onViewMove.onMove(mIsMove);
                    }
                    return true;
                }

            default:
                break;
        }

        return mGesture.onTouchEvent(event);
    }

    public void setEmptyText(String emptyText) {
        mEmptyText = emptyText;
    }

    public void setEmptyTextSize(float emptyTextSize) {
        mEmptyTextSize = emptyTextSize;
    }

    public void setIsDrawClassical(boolean misDrawClassical) {
        this.misDrawClassical = misDrawClassical;
    }

    public void setIsNormalDiagramNC(boolean isNormalDiagramNC) {
        this.isNormalDiagramNC = isNormalDiagramNC;
    }

    public void setIsOddView(boolean isOddView) {
        this.isOddView = isOddView;
    }

    /**
     * Whether the second series is shown changes the axis range, so the cache is cleared.
     */
    public void setIsShowOddViewMainDeal(boolean isShowOddViewMainDeal) {
        this.isShowOddViewMainDeal = isShowOddViewMainDeal;
        hasCalculateValue = false;
    }

    /**
     * Minutes from the begin time to the end time, parsed on fixed calendar days in the default
     * time zone. isUs puts the end on the following day. Example: 22:00 to 02:00 with isUs gives
     * 240. A parse failure returns 0.
     */
    public static long getTotalMins(boolean isUs, int beginHour, int beginMinute, int endHour, int endMinute) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        Date endTime;
        Date beginTime;
        try {
            if (isUs) {
                endTime = sdf.parse("01/02 " + endHour + ":" + endMinute);
                beginTime = sdf.parse("01/01 " + beginHour + ":" + beginMinute);
            } else {
                endTime = sdf.parse("01/01 " + endHour + ":" + endMinute);
                beginTime = sdf.parse("01/01 " + beginHour + ":" + beginMinute);
            }
            return (endTime.getTime() - beginTime.getTime()) / 1000 / 60;
        } catch (Exception e) {
            return 0;
        }
    }
	//正常DiagramNC預設true, 多漲跌家數用的

	public void setItem(STKItem item)
	{
		// Parses the item's quote strings through FinanceFormat into BigDecimals, finds the
		// largest decimal scale among them and truncates the stored prices to it. A null item or
		// market type is ignored. It clears the cache but does not redraw, so the values appear on
		// the next draw.
		if (item == null || item.marketType == null)
			return;

		// 清除
		if (this.stk == null || !this.stk.code.equals(item.code))
		{
			// A different item code resets the spread values and the crosshair point left from the
			// previous item.
			maxSpread = new BigDecimal("0");
			minSpread = new BigDecimal("0");
			maxSpreadShow = new BigDecimal("0");
			minSpreadShow = new BigDecimal("0");
			mQueryPriceLineIndex = -1;
			mQueryPriceLineIndexY = -1;
		}
		this.stk = item;

		hasCalculateValue = false;
		scale = 0;

		String o = FinanceFormat.formatPrice(item.marketType, item.open);
		try
		{
			// An open that cannot be parsed becomes null.
			open = o == null ? null : new BigDecimal(o);
		}
		catch (NumberFormatException e)
		{
			open = null;
		}

		// Market types "01", "02" and "06" treat a missing or "0" previous close as zero instead
		// of null.
		if ((item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06")) && (item.yClose == null || item.yClose.equals("0")))
			yClose = new BigDecimal(0);
		else
		{
			String y = null;
			if (item != null)
				y = FinanceFormat.formatPrice(item.marketType, item.yClose);

			// An unformattable previous close leaves yClose null and stops before the high, low,
			// limit and deal prices or the scale are updated.
			if (y == null)
			{
				this.yClose = null;
				return;
			}
			else
			{
				try
				{
					this.yClose = new BigDecimal(y);
				}
				catch (NumberFormatException e)
				{
					this.yClose = null;
				}
			}
		}
		if (yClose != null && yClose.scale() > scale)
			scale = yClose.scale();

		String h = null;
		if (item != null)
			h = FinanceFormat.formatPrice(item.marketType, item.hi);

		// The high and low strings only contribute their scale here. TempScale is not kept as a
		// price.
		if (h == null)
			TempScale = yClose == null ? null : yClose.multiply(two);// 如果沒有,則依昨收的兩倍吧
		else
		{
			try
			{
				TempScale = new BigDecimal(h);
			}
			catch (NumberFormatException e)
			{
				TempScale = null;
			}
		}
		if (TempScale != null && TempScale.scale() > scale)
			scale = TempScale.scale();

		String l = null;
		if (item != null)
			l = FinanceFormat.formatPrice(item.marketType, item.low);

		if (l == null)
			TempScale = new BigDecimal("0");
		else
		{
			try
			{
				TempScale = new BigDecimal(l);
			}
			catch (NumberFormatException e)
			{
				TempScale = null;
			}
		}
		if (TempScale != null && TempScale.scale() > scale)
			scale = TempScale.scale();

		String u= null;
		// Limit prices are read only for items that MarketType reports as having them. Otherwise
		// up falls back to twice yClose (or zero without one) and down falls back to zero.
		if (MarketType.hasUpAndDownPrice(item))
			u = FinanceFormat.formatPrice(item.marketType, item.upPrice);

		if (u == null)
		{
			if (yClose != null)
				up = yClose.multiply(two);// 如果沒有,則依昨收的兩倍吧
			else
				up = new BigDecimal("0");
		}
		else
		{
			try
			{
				up = new BigDecimal(u);
			}
			catch (NumberFormatException e)
			{
				up = null;
			}
		}

		if (up != null && up.scale() > scale)
			scale = up.scale();

		String d = null;
		if (MarketType.hasUpAndDownPrice(item))
			d = FinanceFormat.formatPrice(item.marketType, item.downPrice);

		if (d == null)
			down = new BigDecimal("0");
		else
		{
			try
			{
				down = new BigDecimal(d);
			}
			catch (NumberFormatException e)
			{
				down = null;
			}
		}

		if (down != null && down.scale() > scale)
			scale = down.scale();

		String de = null;
		if (item != null)
			de = FinanceFormat.formatPrice(item.marketType, item.deal);

		if (de == null)
			deal = null;
		else
		{
			try
			{
				deal = new BigDecimal(de);
			}
			catch (NumberFormatException e)
			{
				deal = null;
			}
		}

		if (deal != null && deal.scale() > scale)
			scale = deal.scale();

		// 設定顯示精確位數
		if (yClose != null)
			yClose = yClose.setScale(scale, RoundingMode.DOWN);
		// scale is at least the scale of each value parsed above, so for those setScale only adds
		// trailing zeros. hi and low come from setNCData and are brought to the same scale,
		// truncated toward zero if they have more decimals.
		if (hi != null)
			hi = hi.setScale(scale, RoundingMode.DOWN);
		if (low != null)
			low = low.setScale(scale, RoundingMode.DOWN);
		if (up != null)
			up = up.setScale(scale, RoundingMode.DOWN);
		if (down != null)
			down = down.setScale(scale, RoundingMode.DOWN);
		if (open != null)
			open = open.setScale(scale, RoundingMode.DOWN);
		if (deal != null)
			deal = deal.setScale(scale, RoundingMode.DOWN);

		if (DEBUG)
		{
			Log.d(TAG, "Hi:" + item.hi + "\nLow:" + item.low + "\nUp:" + item.upPrice + "\nDown:" + item.downPrice
					+ "\nDeal:" + item.deal + "\nYClose:" + item.yClose);
		}
	}

	public void setLineWidth(float width)
	{
		this.textThickness = width;
	}

	public void setNCData(NCData ncData)
	{
		// Stores the main series, widens hi and low from its extremes and posts a redraw.
		// postInvalidate lets this be called from a non-UI thread. Passing null also drops the
		// second series and every stored high and low.
		this.ncData = ncData;
		if (ncData == null)
		{
			hi = low = null;
			ncData2 = null;
			hi2 = low2 = null;
		}
		if (stk == null || stk.marketType == null || ncData == null)
		{
			postInvalidate();
			return;
		}

		String h = null, l = null;

		// The maximum is read only when the high list is non-empty, and it is formatted for the
		// market before parsing.
		if (ncData.high.size() > 0)
			h = FinanceFormat.formatPrice(stk.marketType, String.valueOf(ncData.maxPrice));

		if (h != null)
		{
			BigDecimal temp = new BigDecimal(h);
			// hi only grows: it is replaced when the new maximum is larger or hi is unset, and
			// each replacement clears the cache. Example: a stored 105 and a new maximum of 104
			// keep 105.
			if ((hi == null ? 1 : temp.compareTo(hi)) > 0)
			{
				hi = temp;// 改變是否有超過最大值或最小值
				hasCalculateValue = false;
			}

			if (hi != null && hi.scale() > scale)
				scale = hi.scale();
		}

		if (ncData.low.size() > 0)
			l = FinanceFormat.formatPrice(stk.marketType, String.valueOf(ncData.minPrice));

		if (l != null)
		{
			BigDecimal temp = new BigDecimal(l);
			// low only shrinks, through the mirrored comparison, and each replacement clears the
			// cache.
			if ((low == null ? 1 : low.compareTo(temp)) > 0)
			{
				low = temp;// 改變是否有超過最大值或最小值
				hasCalculateValue = false;
			}

			if (low != null && low.scale() > scale)
				scale = low.scale();
		}

		postInvalidate();
	}

	public void setNCData2(NCData ncData2)
	{
		// Same widening rules as setNCData, applied to hi2 and low2. Passing null clears them but
		// keeps the main series.
		this.ncData2 = ncData2;
		if (ncData2 == null)
			hi2 = low2 = null;
		if (stk == null || stk.marketType == null || ncData2 == null)
		{
			postInvalidate();
			return;
		}

		String h = null, l = null;

		if (ncData2.high.size() > 0)
			h = FinanceFormat.formatPrice(stk.marketType, String.valueOf(ncData2.maxPrice));

		if (h != null)
		{
			BigDecimal temp = new BigDecimal(h);
			if ((hi2 == null ? 1 : temp.compareTo(hi2)) > 0)
			{
				hi2 = temp;// 改變是否有超過最大值或最小值
				hasCalculateValue = false;
			}

			if (hi2 != null && hi2.scale() > scale)
				scale = hi2.scale();
		}

		if (ncData2.low.size() > 0)
			l = FinanceFormat.formatPrice(stk.marketType, String.valueOf(ncData2.minPrice));

		if (l != null)
		{

			BigDecimal temp = new BigDecimal(l);

			if ((low2 == null ? 1 : low2.compareTo(temp)) > 0)
			{
				low2 = temp;// 改變是否有超過最大值或最小值
				hasCalculateValue = false;
			}

			if (low2 != null && low2.scale() > scale)
				scale = low2.scale();
		}

		postInvalidate();
	}

	/**
	 * Null is ignored, and only an actual change redraws.
	 */
	public void setOddViewType(OddViewType oddViewType)
	{
		if (oddViewType == null)
			return;
		if (this.oddViewType != oddViewType)
		{
			this.oddViewType = oddViewType;
			invalidate();
		}
	}

	public void setOnDoubleClick(OnDoubleClick onDoubleClick)
	{
		this.onDoubleClick = onDoubleClick;
	}

	public void setOnLongClick(OnLongClick onLongClick)
	{
		this.onLongClick = onLongClick;
	}

	public void setOnSingleClick(OnSingleClick onSingleClick)
	{
		this.onSingleClick = onSingleClick;
	}

	public void setOnViewMove(OnViewMove onViewMove)
	{
		this.onViewMove = onViewMove;
	}

	/**
	 * The int argument is compared with the stored float, and a change redraws.
	 */
	public void setPadding(int padding)
	{
		if (this.padding != padding)
		{
			this.padding = padding;
			invalidate();
		}
	}

	/**
	 * drawMultiPriceLine reads this on the next draw; no redraw is requested here.
	 */
	public void setPriceRangeCount(int count)
	{
		priceRangeCount = count;
	}

	/**
	 * Null is ignored, and only an actual change redraws.
	 */
	public void setPriceType(PriceType priceType)
	{
		if (priceType == null)
			return;
		if (this.priceType != priceType)
		{
			this.priceType = priceType;
			invalidate();
		}
	}

	/**
	 * Closes the crosshair from outside, allows price-type toggling again and tells the listener
	 * that the chart may move.
	 */
	public void setPricelineClose()
	{
		mIsOpenPriceLine = false;
		mIsMove = true;
		CanChange = true;
		invalidate();
		
		if (onViewMove != null)
			onViewMove.onMove(mIsMove);
	}

	/**
	 * This setter and the three after it only store the flag; the change shows on the next draw.
	 */
	public void setShowMaxMin(boolean show)
	{
		this.isShowMaxMin = show;
	}

	public void setShowPrice(boolean show)
	{
		this.isShowPrice = show;
	}

	public void setShowRange(boolean show)
	{
		this.isShowRange = show;
	}

	public void setShowSpread(boolean show)
	{
		this.isShowSpread = show;
	}

	public void setTextSize(float size)
	{
		if (textSize != size)
		{
			textSize = size;
			invalidate();
		}
	}

	public void setTimeTextColor(int color)
	{
		this.timeTextColor = color;
	}

	/**
	 * Redraws only when volume is actually drawn, that is when there is volume data and prices are
	 * visible.
	 */
	public void setVolumeType(VolumeType volumeType)
	{
		if (volumeType == null)
			return;
		if (this.volumeType != volumeType)
		{
			this.volumeType = volumeType;
			// 有畫委量時才需要重繪
			if (ncData != null && ncData.isNeedDrawVolume && isShowPrice())
				invalidate();
		}
	}

	/**
	 * Non-positive units are ignored, so the stored unit stays at least 1.
	 */
	public void setVolumeUnit(long volumeUnit)
	{
		if (volumeUnit > 0)
			this.volumeUnit = volumeUnit;
	}

	public void setVolumeUnitText(String volumeUnitText)
	{
		this.volumeUnitText = volumeUnitText;
	}

	public DiagramNC(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DiagramNC(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Always true, so the time labels always reserve height.
	 */
	public boolean getIsShowTime()
	{
		return true;
	}

    /**
     * Gesture callbacks for the chart: taps change the price mode or close the crosshair, long
     * press toggles the crosshair, and press and scroll move it.
     */
    private class CustomGesture extends
            GestureDetector.SimpleOnGestureListener {

        // 轉換形式
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Both branches call the listener and request a recalculation, but the normal chart
            // skips the flag when there are no closes. No redraw is requested here, so the change
            // shows on the next draw.
            if (true == getIsNormalDiagramNC()) {
                if (onDoubleClick != null)
                    onDoubleClick.onClick();
                if (ncData == null || ncData.close == null || ncData.close.size() == 0)
                    return true;
                isChangePriceType = true;
            } else {
                if (onDoubleClick != null)
                    onDoubleClick.onClick();
                isChangePriceType = true;

            }
            return true;
        }


        @Override
        public boolean onDown(MotionEvent e) {
            if (ncData == null || ncData.close == null
                    || ncData.close.size() == 0)
                return true;
            // Each press copies the current box, so a later tap is tested against the box that was
            // on screen.
            if ((true == getIsNormalDiagramNC() || isOddView == true)) {
                //點整塊複製
                prepriceLineBox.bottomLeftX = priceLineBox.bottomLeftX;
                prepriceLineBox.bottomLeftY = priceLineBox.bottomLeftY;
                prepriceLineBox.bottomRightX = priceLineBox.bottomRightX;
                prepriceLineBox.bottomRightY = priceLineBox.bottomRightY;
                prepriceLineBox.topLeftX = priceLineBox.topLeftX;
                prepriceLineBox.topLeftY = priceLineBox.topLeftY;
                prepriceLineBox.topRightX = priceLineBox.topRightX;
                prepriceLineBox.topRightY = priceLineBox.topRightY;

                if (mIsOpenPriceLine) {
                    // A press moves an open crosshair to the finger, clamped to the axis. A press
                    // inside the box returns before requesting a redraw, although the stored x has
                    // already moved.
                    FingerdownX = MotionEventCompat.getX(e, 0);
                    // Clamp the price line position to the price area
                    mQueryPriceLinePosition = MotionEventCompat.getX(e, 0);
                    if (mQueryPriceLinePosition < vertexPrice.topLeftX)
                        mQueryPriceLinePosition = vertexPrice.topLeftX;
                    else if (mQueryPriceLinePosition > vertexPrice.topRightX)
                        mQueryPriceLinePosition = vertexPrice.topRightX;
                    if (DEBUG)
                        Log.i("DiagramNC", String.valueOf(mQueryPriceLinePosition));
                    if (mIsOpenPriceLine) {
                        if (MotionEventCompat.getX(e, 0) < prepriceLineBox.bottomRightX && MotionEventCompat.getY(e, 0) < prepriceLineBox.bottomRightY && MotionEventCompat.getX(e, 0) > prepriceLineBox.bottomLeftX && MotionEventCompat.getY(e, 0) > prepriceLineBox.topRightY)
                            return true;
                    }
                    invalidate();
                    return true;
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // While the crosshair is open, a press that has dragged more than limitValue (20 px)
            // since it went down is not treated as a long press.
            if (mIsOpenPriceLine == true && FingermoveX != 0) {
                final float diff = Math.abs(FingerdownX - FingermoveX);
                if (diff > limitValue)
                    return;
            }
            super.onLongPress(e);
            if (ncData == null || ncData.close == null
                    || ncData.close.size() == 0)
                return;

            if (DEBUG)
                Log.i("DiagramNC", "LongPress");

            // The normal chart and the full odd view toggle the crosshair here. Other variants
            // pass the long press to OnLongClick.
            if ((ncData != null && true == getIsNormalDiagramNC())
                    || (isOddView == true && oddViewType == OddViewType.ODD_FULL)) {
                mIsOpenPriceLine = !mIsOpenPriceLine;
                if (mIsOpenPriceLine) {
                    // Opening the crosshair blocks price-type toggling until it closes, and the
                    // crosshair starts at the finger.
                    CanChange = false;

                    mQueryPriceLinePosition = MotionEventCompat.getX(e, 0);
                } else {
                    CanChange = true;
                }
                mIsMove = !mIsOpenPriceLine;
                if (onViewMove != null)
                    onViewMove.onMove(mIsMove);

                invalidate();

            } else {

                if (onLongClick != null)
                    onLongClick.onLongClick(DiagramNC.this);

            }
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (ncData == null || ncData.close == null
                    || ncData.close.size() == 0)
                return super.onScroll(e1, e2, distanceX, distanceY);
            // Scrolling drags an open crosshair on the normal chart. Otherwise the default
            // handling applies.
            if (true == getIsNormalDiagramNC()) {
                if (mIsOpenPriceLine) {

                    mQueryPriceLinePosition = MotionEventCompat
                            .getX(e2, 0);

                    invalidate();

                    return true;
                }
                return super.onScroll(e1, e2, distanceX, distanceY);

            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (ncData == null || ncData.close == null
                    || ncData.close.size() == 0) {
                if (onSingleClick != null)
                    onSingleClick.onClick();
                return true;
            }

            // Normal chart: a tap inside the info box closes the crosshair. Any other tap flips
            // priceType, but a recalculation is requested only when the crosshair is closed and
            // CanChange is true.
            if (true == getIsNormalDiagramNC()) {
                //點到便關閉十字線
                if (MotionEventCompat.getX(e, 0) < prepriceLineBox.bottomRightX && MotionEventCompat.getY(e, 0) < prepriceLineBox.bottomRightY && MotionEventCompat.getX(e, 0) > prepriceLineBox.bottomLeftX && MotionEventCompat.getY(e, 0) > prepriceLineBox.topRightY && mIsOpenPriceLine == true) {
                    if (onSingleClick != null)
                        onSingleClick.onClick();
                    mIsOpenPriceLine = false;
                    CanChange = true;

                    invalidate();
                    mIsMove = !mIsOpenPriceLine;
                    if (onViewMove != null)
                        onViewMove.onMove(mIsMove);

                    return true;
                }
                if (ncData != null) {
                    if (priceType == PriceType.PRICE_HIGH_LOW)
                        priceType = PriceType.PRICE_UP_DOWN;
                    else
                        priceType = PriceType.PRICE_HIGH_LOW;
                    if (mIsOpenPriceLine == false && CanChange == true) {
                        isChangePriceType = true;
                        invalidate();
                    }
                }
                if (onSingleClick != null)
                    onSingleClick.onClick();
            } else {//<==不是主圖
                // Other variants: only the odd view closes the crosshair from the box, and every
                // tap still reaches OnSingleClick.
                if (isOddView == true) {
                    if (MotionEventCompat.getX(e, 0) < prepriceLineBox.bottomRightX && MotionEventCompat.getY(e, 0) < prepriceLineBox.bottomRightY && MotionEventCompat.getX(e, 0) > prepriceLineBox.bottomLeftX && MotionEventCompat.getY(e, 0) > prepriceLineBox.topRightY && mIsOpenPriceLine == true) {

                        if (onSingleClick != null)
                            onSingleClick.onClick();

                        mIsOpenPriceLine = false;
                        CanChange = true;

                        invalidate();
                        mIsMove = !mIsOpenPriceLine;

                        if (onViewMove != null)
                            onViewMove.onMove(mIsMove);
                        return true;

                    }
                }
                if (onSingleClick != null)
                    onSingleClick.onClick();

            }
            return true;
        }

    }

}
