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

public class DiagramNC extends View {

    public static boolean DEBUG = false;

    // Corner coordinates of a drawing area
    class Vertex {
        public float bottomLeftX;
        public float bottomLeftY;
        public float bottomRightX;
        public float bottomRightY;
        public float topLeftX;
        public float topLeftY;
        public float topRightX;
        public float topRightY;
    }

    public enum VolumeType {

        VOLUME_IN, VOLUME_OUT
    }

    public enum PriceType {

        PRICE_HIGH_LOW, PRICE_UP_DOWN
    }

    public enum OddViewType {

        ODD_FULL, ODD_SMALL
    }

    private final int bgColor = 0xff040505;
    private final int frameColor = 0xff343434;
    private final int extend_text_color = 0xffd8d8d8;
    private int extend_center_color = 0xffffff00;
    private int extend_up_color = 0xffff0000;
    private int extend_down_color = 0xff00ff00;


    private final String TAG = "DiagramNC";
    private GestureDetector mGesture;
    private boolean mIsMove;
    private float textSize = 12;
    private float padding = 5.0f;
    private BigDecimal maxPrice;
    private BigDecimal zero = BigDecimal.valueOf(0);
    private BigDecimal minPrice;
    private BigDecimal centerPrice;
    private BigDecimal low;
    private BigDecimal hi;
    private BigDecimal open;

    private BigDecimal hi2;
    private BigDecimal low2;

    private BigDecimal yClose;
    private BigDecimal up;
    private BigDecimal down;
    private BigDecimal maxSpread;
    private BigDecimal minSpread;
    private BigDecimal maxSpreadShow;
    private BigDecimal minSpreadShow;

    private BigDecimal deal;
    private String volumeUnitText;
    private Paint textPaint;
    private Paint textTitlePaint;

    private Rect bounds;
    private NCData ncData;

    private NCData ncData2;

    private STKItem stk;
    private boolean hasCalculateValue;

    private BigDecimal one = BigDecimal.valueOf(1);
    private BigDecimal two = BigDecimal.valueOf(2);
    private BigDecimal dot = BigDecimal.valueOf(0.1);
    private BigDecimal hundred = BigDecimal.valueOf(100);
    private Paint paint;
    private Paint shaderPaint;
    private Path path;
    private boolean isFraction;
    private FractionRect fractionRect;

    private LinearGradient linearGradientTop;
    private LinearGradient linearGradientBottom;

    private float mDiffPixel;
    private double centerPriceF;
    private double maxPriceF;
    private double minPriceF;

    private final DashPathEffect dashPath = new DashPathEffect(new float[]{2, 2}, 0);

    private int width;
    private int height;
    private int priceWidth, priceHeight;
    private int timeWidth, timeHeight;

    private OnSingleClick onSingleClick;
    private OnDoubleClick onDoubleClick;

    private Vertex vertexPrice;
    private Vertex vertexVolume;

    private float pixel;

    private int timeDistance;
    private int distance;
    private float maxPriceX;
    private float maxPriceY;
    private float realmaxPriceY;
    private float minPriceX;
    private float minPriceY;
    private float realminPriceY;
    private String maxPriceText;
    private String minPriceText;
    private int scale;
    private int timeTextColor;
    private int timeTextRange;
    private boolean isChangePriceType;
    private int distancePrice;
    private BigDecimal SpreadShowBuffer;
    private int mpadding = 2;

    float minQueryPriceLineDistance = -1;
    private boolean mQueryPriceLineIsSubLine = false;
    private String mEmptyText = "";
    private float mEmptyTextSize = 16;
    private int textPadding = 5;
    private float textThickness = 1f;
    private float mQueryPriceLinePosition;
    private int mQueryPriceLineIndex;
    private float mQueryPriceLineRealXPosition;
    private String queryPriceLineTime;
    private String queryPriceLinePrice;
    private String queryPriceLineVolume;

    private boolean isShowMaxMin = false;
    private boolean isShowPrice = true;
    private boolean isShowRange = false;

    private float rangeDistance = 0;

    private Vertex priceLineBox = new Vertex();
    private Vertex prepriceLineBox = new Vertex();

    private BigDecimal TempScale;
    private boolean CanChange = true;
    private float FingerdownX = 0;
    private float FingermoveX = 0;
    private float limitValue = 20;

    private float fakeTop;
    private float fakeBottom;

    private boolean misDrawClassical = false;
    private float mQueryPriceLineIndexY;
    private boolean isOddView = false;
    private OddViewType oddViewType;
    private boolean isShowOddViewMainDeal = false;
    private boolean isShowSpread = false;
    private float spreadDistance = 0;
    private int multiUpDownType;
    private final int MULTI_UP_DOWN_TYPE_NORMAL = 0;
    private final int MULTI_UP_DOWN_TYPE_UP = 1;
    private final int MULTI_UP_DOWN_TYPE_DOWN = 2;
    private boolean mIsRealUpDown;
    private boolean mIsOpenPriceLine;
    private int priceRangeCount = 1;
    private int mQueryPriceLineSubIndex;
    private boolean isNormalDiagramNC = true;
    private boolean mIsDrawMaxPrice;
    private boolean mIsDrawMinPrice;

    private long volumeUnit;
    private VolumeType volumeType;
    private PriceType priceType;
    private OnLongClick onLongClick;
    private OnViewMove onViewMove;

    public DiagramNC(Context context) {
        super(context);
        init();
    }


    public interface OnSingleClick {
        public void onClick();
    }

    public interface OnLongClick {
        public void onLongClick(View view);
    }

    public interface OnViewMove {
        public void onMove(boolean isLeft);
    }

    public interface OnDoubleClick {
        public void onClick();
    }

    private void calculateSpread() {

        // Both series and their idx must be present; otherwise the spread fields keep whatever
        // values they had before.
        if (ncData == null || ncData.idx == null)
            return;
        if (ncData2 == null || ncData2.idx == null)
            return;
        if (SpreadShowBuffer == null)
            SpreadShowBuffer = new BigDecimal("1");

        maxSpread = new BigDecimal(ncData.maxSpread);
        minSpread = new BigDecimal(ncData.minSpread);

        // Widens the spread range so it is symmetric about zero: the larger of maxSpread and
        // |minSpread| becomes the upper bound and its negation the lower. Example: max 3, min -5
        // gives max 5, min -5.
        maxSpread = maxSpread.max(minSpread.abs());
        minSpread = minSpread.min(maxSpread.negate());
        // Display copies are rounded to two decimals with HALF_DOWN, so a tie such as 1.235 shows
        // as 1.23; the unrounded values stay in maxSpread and minSpread.
        maxSpreadShow = maxSpread.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        minSpreadShow = minSpread.setScale(2, BigDecimal.ROUND_HALF_DOWN);
    }


    /**
     * Works out the vertical price range (maxPrice, centerPrice, minPrice) and the pixel sizes of
     * the axis labels. Reads stk, textPaint and bounds, so these must be set before this runs; stk
     * is dereferenced without a null check.
     */
    private void calculateValue() {

        priceWidth = 0;
        priceHeight = 0;

        mIsRealUpDown = true;

        if (!MarketType.hasUpAndDownPrice(stk)) {
            mIsRealUpDown = false;
        }

        // The range is derived from high and low whenever the high-low type is chosen or the
        // instrument has no up and down limit prices.
        if (priceType == PriceType.PRICE_HIGH_LOW || !mIsRealUpDown) {

            mIsRealUpDown = false;

            if (yClose == null) {

                // Without a previous close, open is required: it becomes the centre and the range
                // runs from 0 to twice open, e.g. open 50 gives 0 to 100.
                maxPrice = open.multiply(two);
                minPrice = zero;
                centerPrice = open;

            } else {

                if (hi != null && low != null) {

                    maxPrice = hi.subtract(yClose);
                    minPrice = yClose.subtract(low);
                    if (isOddView && oddViewType == OddViewType.ODD_FULL && isShowOddViewMainDeal && (hi2 != null && low2 != null)) {
                        maxPrice = maxPrice.max(hi2.subtract(yClose));
                        minPrice = minPrice.max(yClose.subtract(low2));
                    }
                    // Makes the range symmetric about yClose using the larger distance. Example:
                    // yClose 100, hi 106, low 97 gives distances 6 and 3, so the range becomes 94
                    // to 106.
                    if (maxPrice.compareTo(minPrice) > 0) {

                        minPrice = yClose.subtract(maxPrice);
                        maxPrice = yClose.add(maxPrice);

                    } else if (maxPrice.compareTo(minPrice) < 0) {

                        maxPrice = yClose.add(minPrice);
                        minPrice = yClose.subtract(minPrice);

                    } else {
                        // With equal distances, a zero distance is padded by a tenth of yClose on
                        // that side. Example: hi = low = yClose = 50 gives 55 to 45.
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
                    // Truncates toward zero to the number of decimals in yClose, so the bounds
                    // never carry more digits than the closing price.
                    maxPrice = maxPrice.setScale(yClose.scale(), RoundingMode.DOWN);
                    minPrice = minPrice.setScale(yClose.scale(), RoundingMode.DOWN);
                    centerPrice = yClose;

                } else {

                    // Without today's high and low, the odd-lot full view falls back to hi2 and
                    // low2 using the same symmetric rule. Its equal-distance branch still reads hi
                    // and low, which are null on this path.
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

            // The high-low and no-limit paths never draw separate up and down percentage ranges.
            multiUpDownType = MULTI_UP_DOWN_TYPE_NORMAL;


        } else {

            if (yClose == null) {

                maxPrice = open.multiply(two);
                minPrice = zero;
                centerPrice = open;

            } else {
                centerPrice = yClose;
            }

            // A missing or zero up limit is treated as having no limits, and the range is taken
            // from high and low. When hi or low is missing, the range collapses to a single value,
            // yClose.
            if (up == null || up.floatValue() == 0) {

                mIsRealUpDown = false;
                if (DEBUG) {
                    Log.d("DiagramNC", "hi==" + hi + "==" + "yClose==" + yClose + "==" + "low==" + low);
                }
                if (hi == null || low == null) {
                    maxPrice = yClose;
                    minPrice = yClose;
                } else {
                    maxPrice = hi.subtract(yClose);
                    minPrice = yClose.subtract(low);

                    // Unlike the high-low path, the farther side keeps the actual hi or low, and
                    // only the nearer side is mirrored about yClose.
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
                minPrice = down;

                // a and b are the up and down limit distances as fractions of centerPrice, rounded
                // HALF_UP to two places. Example: centre 100, up 110, down 90 gives 0.10 and 0.10.
                // centerPrice must not be zero or divide throws.
                BigDecimal a = centerPrice.subtract(maxPrice).abs().divide(centerPrice, 2, RoundingMode.HALF_UP);
                BigDecimal b = centerPrice.subtract(minPrice).abs().divide(centerPrice, 2, RoundingMode.HALF_UP);

                // Market "04" and warrants always use the normal layout. For other items, unequal
                // percentages select the side with the wider limit.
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

                // When the limits are asymmetric, the label width must also fit the "+a" and "-b"
                // percentage texts.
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

        // Raises centerPrice to maxPrice's decimal count so that formatted labels line up. The
        // centre is never reduced to fewer decimals.
        if (maxPrice.scale() > centerPrice.scale()) {
            centerPrice = centerPrice.setScale(maxPrice.scale());
        }

        // Double copies used for pixel mapping; all later drawing depends on these three values.
        centerPriceF = centerPrice.doubleValue();
        maxPriceF = maxPrice.doubleValue();
        minPriceF = minPrice.doubleValue();

        if (DEBUG) {
            Log.i(TAG, "IsRealUpDown:" + mIsRealUpDown);
            Log.i(TAG, "MaxPrice:" + maxPrice + " = CenterPrice:" + centerPrice + " = MinPrice:" + minPrice);
        }

        // Fraction prices are measured with DrawTextUtility. The max and min labels are each
        // shrunk independently, and the larger width and height is kept.
        if (isFraction) {

            float textSize = this.textSize;

            DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stk.marketType, maxPrice
                    .toPlainString()), stk, textSize, textPaint, fractionRect, null);

            priceWidth = fractionRect.width;
            priceHeight = fractionRect.height;

            // Shrink the text until it is at most three quarters of its initial height
            int heightLimit = priceHeight * 3 / 4;

            // Lowers the size one point at a time. If a smaller size does not reduce the measured
            // height, this loop does not end.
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

            // Resets to the configured size so the min label shrinks from the same starting point
            // as the max label.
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
            String text = FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString());
            // In odd-lot view, labels shorter than six characters are measured as "000.00", so the
            // axis width does not shrink for short prices.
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

        // When volume is drawn outside the chart, the shared label column must also fit the
        // maximum volume text. This reads ncData, which must not be null on this path.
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

        // Resets the paint to the configured size before measuring time and percentage labels,
        // whatever size was used for the fraction measurements.
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds("00", 0, "00".length(), bounds);
        timeWidth = bounds.width();

        // Hiding the time row gives it zero height, so no space is reserved for it.
        if (getIsShowTime() == false) {
            timeHeight = 0;
        } else {
            timeHeight = bounds.height();
        }

        // The widest expected percentage label reserves the width of the range column.
        textPaint.getTextBounds("+999.99%", 0, "+999.99%".length(), bounds);
        rangeDistance = bounds.width();

        // Hiding prices replaces the whole computed label size with that of a single "0", leaving
        // only a minimal margin.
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

}
