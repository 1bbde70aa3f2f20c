/*
 * Draws a combined chart of per-day figures for one stock: one filled bar per item for the
 * combined total, up to three coloured polylines for separate investor series, and a yellow
 * close-price line, with value labels on the left, price labels on the right and dates underneath.
 * Data arrives through setItem, and calculate then derives the left value range, a sign mode, and
 * the widths of the side and bottom label bands; the setters for text size, series choice and
 * open-interest mode rerun it. onDraw calls drawFrame first, which stores the plot rectangle and
 * slot spacing in shared fields, and every later draw step reads those fields. Items are laid out
 * from the highest index on the left down to index 1 on the right.
 */
package com.drateto.widget.legalperson;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.drateto.variable.object.legal.LegalPersonItem;
import com.drateto.variable.object.legal.LegalPersonObject;
import com.drateto.variable.utility.UICalculator;

import java.math.BigDecimal;

/**
 * The vertical layout is a grid of ten equal rows over the plot: labels, bar bases and line
 * extremes sit on rows 1, 3, 5, 7 and 9, so data spans rows 1 to 9 and rows 0 and 10 stay as
 * padding. Horizontally, each plotted item gets one slot of width intervalHorizental, and slots
 * are separated by gaps of marginTotal.
 */
public class LegalPersonDiagram extends View {

    /**
     * 三大法人買賣資訊
     */
    private LegalPersonObject legalPersonObject;
    /**
     * 記錄法人資料
     */
    private LegalPersonItem[] items;
    /**
     * 畫筆
     */
    private Paint paint;
    /**
     * 畫筆
     */
    private Paint textPaint;
    /**
     * 存放路徑
     */
    private Path path;
    /**
     * 柱狀頂端圓弧高度
     */
    private float arcWidth;
    /**
     * 邊界
     */
    private Rect bounds;
    /**
     * 邊界
     */
    private RectF boundsF;
    /**
     * 指定索引
     */
    private int mHighlightIndex;
    /**
     * 字體大小
     */
    private float mTextSize;
    /**
     * 繪圖左邊起始位置
     */
    private float vertexLeft;
    /**
     * 繪圖右邊結束位置
     */
    private float vertexRight;
    /**
     * 繪圖上方起始位置
     */
    private float vertexTop;
    /**
     * 繪圖下方結束位置
     */
    private float vertexBottom;
    /**
     * 繪圖 Y 軸間隔
     */
    private float intervalVertical;
    /**
     * 繪圖 X 軸間隔
     */
    private float intervalHorizental;
    /**
     * 柱狀之間的間距
     */
    private float marginTotal = 4f;
    /**
     * 外邊界寬度
     */
    private int mLeftWidth;
    /**
     * 外邊界寬度
     */
    private int mRightWidth;
    /**
     * 讓圖抬高像素
     */
    private int mBottomHeight;
    /**
     * 間隔
     */
    private float margin = 5f;
    /**
     * 左邊框的最大／小值
     */
    private double maxLeft, minLeft;
    /**
     * 左邊框的最大／小值
     */
    private String maxLeftString, minLeftString;
    /**
     * 左邊正負向
     * 0正負各一半
     * 1都是正數
     * 2都是負數
     */
    private int mPlusType;
    /**
     * 右邊框的最大／小／中值
     */
    private BigDecimal maxClosePrice, minClosePrice, centerClosePrice;
    /**
     * 要不要顯示法人籌碼分布圖
     */
    private boolean mIsDrawAll;
    /**
     * 要不要顯示三大法人籌碼分布圖
     */
    private boolean mIsDrawForeignInvestors;
    /**
     * 要不要顯示三大法人籌碼分布圖
     */
    private boolean mIsDrawInvestmentTrust;
    /**
     * 要不要顯示三大法人籌碼分布圖
     */
    private boolean mIsDrawDealer;
    /**
     * 圈圈
     */
    private boolean mIsShowCircle;
    /**
     * 是否為未平倉
     */
    private boolean mIsOpenInterest;
    /**
     * 圈圈
     */
    private Path pathCircle;

    /**
     * Thresholds used by formatValue to choose decimal places and the 萬 or 億 unit; each branch
     * compares the absolute value against a pair of them.
     */
    private BigDecimal HUNDRED = new BigDecimal("100");
    private BigDecimal TEN_THOUSAND = new BigDecimal("10000");
    private BigDecimal HUNDRED_THOUSAND = new BigDecimal("100000");
    private BigDecimal MILLION = new BigDecimal("1000000");
    private BigDecimal TEN_MILLION = new BigDecimal("10000000");
    private BigDecimal HUNDRED_MILLION = new BigDecimal("100000000");
    private BigDecimal BILLION = new BigDecimal("1000000000");
    private BigDecimal TEN_BILLION = new BigDecimal("10000000000");
    private BigDecimal HUNDRED_BILLION = new BigDecimal("100000000000");
    /**
     * Halving factor used to take the midpoint of two close prices for the right-hand labels and
     * centerClosePrice.
     */
    private BigDecimal MULTIPLE1 = new BigDecimal("0.5");

    /**
     * All three constructors run init, so the paints, paths and rectangles exist before any setter
     * or draw call.
     */
    public LegalPersonDiagram(Context context) {
        super(context);
        init();
    }

    public LegalPersonDiagram(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LegalPersonDiagram(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Creates the drawing objects once. The draw methods reset and refill them on every frame
     * instead of allocating new ones. A highlight index of -1 matches no bar, because drawTotal
     * compares it with i - 1 and i never drops below 1.
     */
    private void init() {
        paint = new Paint();
        textPaint = new Paint();
        path = new Path();
        bounds = new Rect();
        boundsF = new RectF();
        pathCircle = new Path();
        mIsDrawForeignInvestors = false;
        mIsDrawInvestmentTrust = false;
        mIsDrawDealer = false;
        mHighlightIndex = -1;
        // This default size feeds both the width measurements in calculate and the label drawing,
        // until setTextSize replaces it.
        mTextSize = 16f;
        // Replaces the field's initial 5 with a value from UICalculator for this context. It is
        // the spacing used around labels, the date band and the highlight tag.
        margin = UICalculator.getRatioWidth(getContext(), 4);

    }

    /**
     * The order of calls matters. drawFrame sets vertexLeft, vertexRight, vertexBottom,
     * intervalVertical, intervalHorizental and arcWidth from the current view size, and everything
     * after it reads them. Bars come before the series lines and the close-price line is drawn
     * last, so later strokes paint over earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn with fewer than two items, since item 0 is never plotted. setItem(null)
        // leaves the old sizes from calculate in place, and this check keeps them unused.
        if (legalPersonObject == null || legalPersonObject.getItem() == null || legalPersonObject.getItem().length < 2) {
            return;
        }

        drawFrame(canvas);
        drawLeftAndRight(canvas);
        drawDate(canvas);
        drawTotal(canvas);

        // calculate sets mIsDrawAll when none of the three series flags is on, so choosing no
        // series shows all three lines.
        if (mIsDrawForeignInvestors || mIsDrawAll) {
            drawForeignInvestors(canvas);
        }

        if (mIsDrawInvestmentTrust || mIsDrawAll) {
            drawInvestmentTrust(canvas);
        }

        if (mIsDrawDealer || mIsDrawAll) {
            drawDealer(canvas);
        }

        drawClosePrice(canvas);
    }

    /**
     * 畫收盤價
     *
     * @param canvas canvas
     */
    private void drawClosePrice(Canvas canvas) {
        // Shares path, pathCircle and paint with the other draw methods, so all three are reset
        // before building. The line is stroked in yellow at a width taken from UICalculator.
        paint.reset();
        paint.setColor(0xfffff700);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(UICalculator.getRatioWidth(getContext(), 1));
        path.reset();
        pathCircle.reset();

        // Close prices use eight of the ten rows. The lowest close maps to row 9, which is
        // vertexBottom minus one interval, and the highest maps to row 1.
        float closePriceHeight = vertexBottom - vertexTop - (2F * intervalVertical);
        // closePriceLeft holds the highest close and closePriceRight the lowest, found through the
        // data object's index getters.
        float closePriceLeft = (float) legalPersonObject.getItem()[legalPersonObject.getMaxClosePriceIndex()].getClosePriceDouble();
        float closePriceRight = (float) legalPersonObject.getItem()[legalPersonObject.getMinClosePriceIndex()].getClosePriceDouble();
        // scale is the highest close minus the lowest close. When every close is equal it is zero,
        // and the line is drawn across the centre.
        float scale = closePriceLeft - closePriceRight;
        float closePrice;
        double testCus1;
        // i walks from the last item down to 1 while j counts slots from the left, so the last
        // item is drawn leftmost and item 1 rightmost.
        for (int i = legalPersonObject.getItem().length - 1, j = 0; i > 0; i--, j++) {
            testCus1 = legalPersonObject.getItem()[i].getClosePriceDouble();
            // Worked example: with lowest 100 and highest 110, a close of 105 gives (105 - 100) /
            // 10 = 0.5, so y = vertexBottom - intervalVertical - 0.5 * 8 intervals. Because
            // vertexTop is 0 and vertexBottom is ten intervals, that is row 5.
            closePrice = (float) (vertexBottom - intervalVertical - (scale == 0 ? 0.5 : (testCus1 - closePriceRight) / scale) * closePriceHeight); // 正規化

            // A close of zero is treated as a gap. No point or marker is added for it, and the
            // line runs straight from the previous point to the next non-zero one.
            if (testCus1 == 0) {
                continue;
            }
            // Testing path.isEmpty instead of j means the first non-zero close starts the path
            // with moveTo, even when leading items are zero. An Android path that begins with
            // lineTo would otherwise start from the origin.
            if (path.isEmpty()) {
                // Each point sits at the centre of its slot: vertexLeft + j * (marginTotal +
                // intervalHorizental) + intervalHorizental / 2. With vertexLeft 40, marginTotal 4
                // and intervalHorizental 26.4, slot 2 is centred at 40 + 60.8 + 13.2 = 114.
                path.moveTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), closePrice);
                if (mIsShowCircle) {
                    // Markers of radius 4 pixels are collected in their own path, so they can be
                    // filled and outlined after the line is stroked.
                    pathCircle.addCircle(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), closePrice, 4, Path.Direction.CW);
                }
            } else {
                path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), closePrice);
                if (mIsShowCircle) {
                    pathCircle.addCircle(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), closePrice, 4, Path.Direction.CW);
                }
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        // Markers are filled in the line colour and then outlined with a 1-pixel black stroke. The
        // paint is left black, and every draw method starts with paint.reset.
        if (mIsShowCircle) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(pathCircle, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.BLACK);
            canvas.drawPath(pathCircle, paint);
        }
    }

    /**
     * 畫下方時間
     *
     * @param canvas canvas
     */
    private void drawDate(Canvas canvas) {
        // Dates are drawn in light grey, centred horizontally on four anchor points below the
        // frame.
        textPaint.reset();
        textPaint.setTextSize(mTextSize);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xffe1e1e1);

        // multiple is the item step between the four date labels, computed with integer division.
        // With 61 items there are 60 slots and multiple is 20, so the labels show items 60, 40, 20
        // and 1. With 2 items, multiple is 0 and all four labels show item 1.
        int multiple = (legalPersonObject.getItem().length - 1) / 3;
        // The anchors are the frame's left edge, one third and two thirds of its width, and its
        // right edge. They are not the centres of the slots of the items shown, so a label's x
        // need not match its item's slot.
        float multipleWidth = (vertexRight - vertexLeft) / 3;
        String dateLow = legalPersonObject.getItem()[legalPersonObject.getItem().length - 1].getDate();
        String dateMidLeft = legalPersonObject.getItem()[legalPersonObject.getItem().length - 1 - multiple].getDate();
        String dateMidRight = legalPersonObject.getItem()[legalPersonObject.getItem().length - 1 - multiple * 2].getDate();
        String dateHigh = legalPersonObject.getItem()[1].getDate();

        // 左
        textPaint.getTextBounds(dateLow, 0, dateLow.length(), bounds);
        // The baseline is one text height plus two margins below vertexBottom. That places it
        // inside the bottom band that calculate sizes as a date-shaped sample's height plus four
        // margins.
        canvas.drawText(dateLow, vertexLeft, vertexBottom + bounds.height() + margin * 2, textPaint);
        // 左中
        textPaint.getTextBounds(dateMidLeft, 0, dateMidLeft.length(), bounds);
        canvas.drawText(dateMidLeft, vertexLeft + multipleWidth, vertexBottom + bounds.height() + margin * 2, textPaint);
        // 右中
        textPaint.getTextBounds(dateMidRight, 0, dateMidRight.length(), bounds);
        canvas.drawText(dateMidRight, vertexRight - multipleWidth, vertexBottom + bounds.height() + margin * 2, textPaint);
        // 右
        textPaint.getTextBounds(dateHigh, 0, dateHigh.length(), bounds);
        canvas.drawText(dateHigh, vertexRight, vertexBottom + bounds.height() + margin * 2, textPaint);
    }

    /**
     * 畫自營商
     *
     * @param canvas canvas
     */
    private void drawDealer(Canvas canvas) {
        // Draws this series as a polyline scaled to its own extremes, not to maxLeft and minLeft,
        // so its height does not follow the left-hand labels.
        paint.reset();
        paint.setColor(0xff6b7c0c);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(UICalculator.getRatioWidth(getContext(), 1));
        path.reset();
        pathCircle.reset();

        // Since vertexTop is 0, volumeCenter is row 5 and volumeHeight is four rows. The series
        // maximum therefore reaches row 1 and its minimum reaches row 9.
        float volumeHeight = (vertexTop + vertexBottom) / 2f - intervalVertical;
        float volumeCenter = (vertexTop + vertexBottom) / 2f;
        float volumeTop, volumeBottom;

        double volume;
        // One flag selects both the extremes and the per-item values, so the scale and the data
        // always come from the same open-interest or volume getters.
        if (mIsOpenInterest) {
            volumeTop = (float) legalPersonObject.getItem()[legalPersonObject.getMaxOpenInterestByDealerIndex()].getOpenInterestByDealerDouble();
            volumeBottom = (float) legalPersonObject.getItem()[legalPersonObject.getMinOpenInterestByDealerIndex()].getOpenInterestByDealerDouble();
        } else {
            volumeTop = (float) legalPersonObject.getItem()[legalPersonObject.getMaxVolumeByDealerIndex()].getVolumeByDealerDouble();
            volumeBottom = (float) legalPersonObject.getItem()[legalPersonObject.getMinVolumeByDealerIndex()].getVolumeByDealerDouble();
        }
        float volumeY;
        for (int i = legalPersonObject.getItem().length - 1, j = 0; i > 0; i--, j++) {
            // 未平倉與成交量
            if (mIsOpenInterest) {
                volume = legalPersonObject.getItem()[i].getOpenInterestByDealerDouble();
            } else {
                volume = legalPersonObject.getItem()[i].getVolumeByDealerDouble();
            }

            // Positive values are divided by the series maximum and drawn above the centre;
            // negative values are divided by the series minimum and drawn below it. Example: with
            // maximum 500 and minimum -200, a value of 250 lands two rows above centre and -100
            // lands two rows below. Zero stays on the centre line and, unlike a zero close price,
            // is still plotted.
            if (volume > 0) {
                volumeY = (float) (volumeCenter - (Math.abs(volume / volumeTop)) * volumeHeight);
            } else if (volume < 0) {
                volumeY = (float) (volumeCenter + (Math.abs(volume / volumeBottom)) * volumeHeight);
            } else {
                volumeY = volumeCenter;
            }

            // Every item adds a point here, including zeros, so j == 0 is enough to tell when to
            // start the path.
            if (j == 0) {
                path.moveTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), volumeY);
                if (mIsShowCircle) {
                    pathCircle.addCircle(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), volumeY, 4, Path.Direction.CW);
                }
            } else {
                path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), volumeY);
                if (mIsShowCircle) {
                    pathCircle.addCircle(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), volumeY, 4, Path.Direction.CW);
                }
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        if (mIsShowCircle) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(pathCircle, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.BLACK);
            canvas.drawPath(pathCircle, paint);
        }
    }

    /**
     * 畫外資
     *
     * @param canvas canvas
     */
    private void drawForeignInvestors(Canvas canvas) {
        // Follows the same steps as drawDealer, with its own colour and the foreign-investor
        // getters. All three series methods write into the same path and pathCircle, which is why
        // each one resets them first.
        paint.reset();
        paint.setColor(0xff7a50a4);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(UICalculator.getRatioWidth(getContext(), 1));
        path.reset();
        pathCircle.reset();

        // With vertexTop at 0, volumeCenter is row 5 and volumeHeight is four rows; the extremes
        // of this series reach rows 1 and 9.
        float volumeHeight = (vertexTop + vertexBottom) / 2f - intervalVertical;
        float volumeCenter = (vertexTop + vertexBottom) / 2f;
        float volumeTop, volumeBottom;

        double volume;
        // The series maximum and minimum become the scale for the values above and below the
        // centre line.
        if (mIsOpenInterest) {
            volumeTop = (float) legalPersonObject.getItem()[legalPersonObject.getMaxOpenInterestByForeignInvestorsIndex()].getOpenInterestByForeignInvestorsDouble();
            volumeBottom = (float) legalPersonObject.getItem()[legalPersonObject.getMinOpenInterestByForeignInvestorsIndex()].getOpenInterestByForeignInvestorsDouble();
        } else {
            volumeTop = (float) legalPersonObject.getItem()[legalPersonObject.getMaxVolumeByForeignInvestorsIndex()].getVolumeByForeignInvestorsDouble();
            volumeBottom = (float) legalPersonObject.getItem()[legalPersonObject.getMinVolumeByForeignInvestorsIndex()].getVolumeByForeignInvestorsDouble();
        }
        float volumeY;
        for (int i = legalPersonObject.getItem().length - 1, j = 0; i > 0; i--, j++) {
            // 未平倉與成交量
            if (mIsOpenInterest) {
                volume = legalPersonObject.getItem()[i].getOpenInterestByForeignInvestorsDouble();
            } else {
                volume = legalPersonObject.getItem()[i].getVolumeByForeignInvestorsDouble();
            }

            if (volume > 0) {
                // Math.abs keeps the offset pointing the intended way whatever the sign of the
                // divisor. The sign test alone decides whether the point goes above or below the
                // centre.
                volumeY = (float) (volumeCenter - Math.abs(volume / volumeTop) * volumeHeight);
            } else if (volume < 0) {
                volumeY = (float) (volumeCenter + (Math.abs(volume / volumeBottom)) * volumeHeight);
            } else {
                volumeY = volumeCenter;
            }

            // The first item, j == 0, starts the path; each later item extends it with a straight
            // segment.
            if (j == 0) {
                path.moveTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), volumeY);
                if (mIsShowCircle) {
                    pathCircle.addCircle(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), volumeY, 4, Path.Direction.CW);
                }
            } else {
                path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), volumeY);
                if (mIsShowCircle) {
                    pathCircle.addCircle(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), volumeY, 4, Path.Direction.CW);
                }
            }
        }

        // The stroke is drawn before the markers, so the filled circles cover the joints of the
        // line.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        if (mIsShowCircle) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(pathCircle, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.BLACK);
            canvas.drawPath(pathCircle, paint);
        }
    }

    /**
     * 畫框
     *
     * @param canvas canvas
     */
    private void drawFrame(Canvas canvas) {
        // Computes the plot rectangle from the view's current size and the band widths from
        // calculate, so a resize takes effect on the next draw without recalculating.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // 計算間隔
        vertexLeft = mLeftWidth;
        // The top is fixed at 0, so elsewhere row k sits at k * intervalVertical whether or not
        // vertexTop is added.
        vertexTop = 0;
        vertexRight = getWidth() - mRightWidth;
        vertexBottom = getHeight() - mBottomHeight;

        // One tenth of the plot height. Rows 1 to 9 carry labels and data.
        intervalVertical = (vertexBottom - vertexTop) / 10;

        // 扣掉交易量斷裂空位
        marginTotal = 4f;
        intervalHorizental = (vertexRight - vertexLeft - (marginTotal * (legalPersonObject.getItem().length - 2))) / (legalPersonObject.getItem().length - 1);

        // When the gaps alone would use up the width, the gaps are dropped and the slots share the
        // full width. For example, 100 items in 300 pixels gives 300 - 98 * 4 < 0, so each slot
        // becomes 300 / 99, about 3.03 pixels.
        if (intervalHorizental <= 0) {
            marginTotal = 0f;
            intervalHorizental = (vertexRight - vertexLeft - (marginTotal * (legalPersonObject.getItem().length - 2))) / (legalPersonObject.getItem().length - 1);
        }

        // The rounded cap of each bar is one fifth of the slot width in height.
        arcWidth = intervalHorizental / 5;

        // 畫外框
        paint.setColor(0xff191f23);
        // The paint was just reset, so the frame is stroked with the default hairline width.
        canvas.drawRect(vertexLeft, vertexTop, vertexRight, vertexBottom, paint);

        paint.setColor(Color.WHITE);
    }

    /**
     * 畫投信
     *
     * @param canvas canvas
     */
    private void drawInvestmentTrust(Canvas canvas) {
        paint.reset();
        paint.setColor(0xff953d00);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(UICalculator.getRatioWidth(getContext(), 1));
        path.reset();
        pathCircle.reset();

        float volumeHeight = (vertexTop + vertexBottom) / 2f - intervalVertical;
        float volumeCenter = (vertexTop + vertexBottom) / 2f;
        float volumeTop, volumeBottom;

        double volume;
        if (mIsOpenInterest) {
            volumeTop = (float) legalPersonObject.getItem()[legalPersonObject.getMaxOpenInterestByInvestmentTrustIndex()].getOpenInterestByInvestmentTrustDouble();
            volumeBottom = (float) legalPersonObject.getItem()[legalPersonObject.getMinOpenInterestByInvestmentTrustIndex()].getOpenInterestByInvestmentTrustDouble();
        } else {
            volumeTop = (float) legalPersonObject.getItem()[legalPersonObject.getMaxVolumeByInvestmentTrustIndex()].getVolumeByInvestmentTrustDouble();
            volumeBottom = (float) legalPersonObject.getItem()[legalPersonObject.getMinVolumeByInvestmentTrustIndex()].getVolumeByInvestmentTrustDouble();
        }
        float volumeY;
        for (int i = legalPersonObject.getItem().length - 1, j = 0; i > 0; i--, j++) {
            // 未平倉與成交量
            if (mIsOpenInterest) {
                volume = legalPersonObject.getItem()[i].getOpenInterestByInvestmentTrustDouble();
            } else {
                volume = legalPersonObject.getItem()[i].getVolumeByInvestmentTrustDouble();
            }

            if (volume > 0) {
                volumeY = (float) (volumeCenter - Math.abs(volume / volumeTop) * volumeHeight);
            } else if (volume < 0) {
                volumeY = (float) (volumeCenter + (Math.abs(volume / volumeBottom)) * volumeHeight);
            } else {
                volumeY = volumeCenter;
            }

            if (j == 0) {
                path.moveTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), volumeY);
                if (mIsShowCircle) {
                    pathCircle.addCircle(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), volumeY, 4, Path.Direction.CW);
                }
            } else {
                path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), volumeY);
                if (mIsShowCircle) {
                    pathCircle.addCircle(vertexLeft + (marginTotal * j) + (intervalHorizental * j) + (intervalHorizental / 2F), volumeY, 4, Path.Direction.CW);
                }
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        if (mIsShowCircle) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(pathCircle, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.BLACK);
            canvas.drawPath(pathCircle, paint);
        }

    }

    /**
     * 畫左右邊字
     *
     * @param canvas canvas
     */
    private void drawLeftAndRight(Canvas canvas) {
        // Left labels end at vertexLeft - margin. The unit text sits at the very top, and the
        // value labels sit on rows 1, 3, 5, 7 and 9.
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(mTextSize);
        textPaint.setColor(0xffe1e1e1);

        textPaint.setTextAlign(Paint.Align.RIGHT);
        String unit = "口數";
        textPaint.getTextBounds(unit, 0, unit.length(), bounds);
        canvas.drawText(unit, vertexLeft - margin, vertexTop + bounds.height(), textPaint);

        // 上
        String high = formatValue(maxLeftString);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.getTextBounds(high, 0, high.length(), bounds);
        canvas.drawText(high, vertexLeft - margin, vertexTop + bounds.height() + intervalVertical, textPaint);
        // 三
        String threeQ;
        // The middle labels depend on the sign mode. In mode 0 with max 2000 and min -800, the
        // rows show 2000, 1000, 0, -400, -800. In mode 1 with max 2000, they show 2000, 1500,
        // 1000, 500, 0. In mode 2 with min -800, they show 0, -200, -400, -600, -800.
        if (mPlusType == 1) {
            threeQ = formatValue(maxLeft * 0.75);
        } else if (mPlusType == 2) {
            threeQ = formatValue(minLeft * 0.25);
        } else {
            threeQ = formatValue(maxLeft / 2);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.getTextBounds(threeQ, 0, threeQ.length(), bounds);
        // CENTER alignment shifted left by half the text width makes the text end at the same x as
        // the RIGHT-aligned labels. A baseline half a text height below the row line centres the
        // label on that row.
        canvas.drawText(threeQ, vertexLeft - margin - bounds.width() / 2, vertexTop + bounds.height() / 2 + (intervalVertical * 3), textPaint);
        // 中
        String center;
        if (mPlusType == 1) {
            center = formatValue(maxLeft / 2);
        } else if (mPlusType == 2) {
            center = formatValue(minLeft / 2);
        } else {
            center = "0";
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.getTextBounds(center, 0, center.length(), bounds);
        canvas.drawText(center, vertexLeft - margin - bounds.width() / 2, vertexTop + bounds.height() / 2 + (intervalVertical * 5), textPaint);
        // 一
        String oneQ;
        if (mPlusType == 1) {
            oneQ = formatValue(maxLeft * 0.25);
        } else if (mPlusType == 2) {
            oneQ = formatValue(minLeft * 0.75);
        } else {
            oneQ = formatValue(minLeft / 2);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.getTextBounds(oneQ, 0, oneQ.length(), bounds);
        canvas.drawText(oneQ, vertexLeft - margin - bounds.width() / 2, vertexTop + bounds.height() / 2 + (intervalVertical * 7), textPaint);
        // 下
        String low = formatValue(minLeft);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.getTextBounds(low, 0, low.length(), bounds);
        // The bottom label's baseline lies on row 9 itself, so the text sits just above the row.
        // The top label's baseline is one text height below row 1.
        canvas.drawText(low, vertexLeft - margin, vertexTop + (intervalVertical * 9), textPaint);

        textPaint.setColor(0xfffff800);
        // 收盤價
        // 股票名稱
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // The stock name and price labels are right-aligned one margin in from the view's right
        // edge, which is the outer edge of the mRightWidth band.
        String stkName = legalPersonObject.getStkName();
        textPaint.getTextBounds(stkName, 0, stkName.length(), bounds);
        canvas.drawText(stkName, getWidth() - margin, vertexTop + bounds.height(), textPaint);

        // 上
        String priceHigh = formatValue(maxClosePrice.toPlainString());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.getTextBounds(priceHigh, 0, priceHigh.length(), bounds);
        canvas.drawText(priceHigh, getWidth() - margin, vertexTop + bounds.height() + intervalVertical, textPaint);

        // 三
        String priceThreeQ = formatValue(maxClosePrice.add(centerClosePrice).multiply(MULTIPLE1).setScale(maxClosePrice.scale(), BigDecimal.ROUND_DOWN).toPlainString());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.getTextBounds(priceThreeQ, 0, priceThreeQ.length(), bounds);
        canvas.drawText(priceThreeQ, getWidth() - margin - bounds.width() / 2, vertexTop + bounds.height() / 2 + (intervalVertical * 3), textPaint);
        // 中
        String priceCenter = formatValue(centerClosePrice.toPlainString());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.getTextBounds(priceCenter, 0, priceCenter.length(), bounds);
        canvas.drawText(priceCenter, getWidth() - margin - bounds.width() / 2, vertexTop + bounds.height() / 2 + (intervalVertical * 5), textPaint);
        // 一
        String priceOneQ = formatValue(minClosePrice.add(centerClosePrice).multiply(MULTIPLE1).setScale(maxClosePrice.scale(), BigDecimal.ROUND_DOWN).toPlainString());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.getTextBounds(priceOneQ, 0, priceOneQ.length(), bounds);
        canvas.drawText(priceOneQ, getWidth() - margin - bounds.width() / 2, vertexTop + bounds.height() / 2 + (intervalVertical * 7), textPaint);

        // 下
        String priceLow = formatValue(minClosePrice.toPlainString());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.getTextBounds(priceLow, 0, priceLow.length(), bounds);
        canvas.drawText(priceLow, getWidth() - margin, vertexTop + (intervalVertical * 9), textPaint);

    }

    /**
     * 畫三大法人合計
     *
     * @param canvas canvas
     */
    private void drawTotal(Canvas canvas) {
        // Draws one filled bar per plotted item for the combined total, plus the highlight overlay
        // and date tag for the selected item. The bars are scaled to maxLeft and minLeft, so their
        // heights match the left-hand labels.
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        textPaint.reset();
        textPaint.setTextSize(mTextSize);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        float volumeHeight = (vertexTop + vertexBottom) / 2f - intervalVertical;
        float volumeCenter = (vertexTop + vertexBottom) / 2f;

        float volumeY;

        double volume;
        // Items are visited in the same right-to-left order as the lines, so bar slot j lines up
        // with point j of every series.
        for (int i = legalPersonObject.getItem().length - 1, j = 0; i > 0; i--, j++) {
            // 未平倉與成交量
            if (mIsOpenInterest) {
                volume = legalPersonObject.getItem()[i].getOpenInterestByTotalDouble();
            } else {
                volume = legalPersonObject.getItem()[i].getVolumeByTotalDouble();
            }

            // Positive totals are filled in a lighter blue and negative ones in a darker blue. A
            // zero total draws nothing and also skips the highlight check below.
            if (volume > 0) {
                paint.setColor(0xff376fa9);
                path.reset();
                // In mode 1 all values are positive, so bars rise from row 9 over eight rows,
                // matching labels 0 to maxLeft. Otherwise bars rise from the centre row over four
                // rows. Example, mode 1 with maxLeft 2000: a total of 1000 gives y = 9 - 0.5 * 8,
                // which is row 5.
                if (mPlusType == 1) {
                    volumeHeight = vertexBottom - vertexTop - 2F * intervalVertical;
                    volumeY = (float) (9 * intervalVertical - ((Math.abs(volume / maxLeft) * volumeHeight))); // 正規化

                    // Bar outline: up the left edge to arcWidth below the top, a half-ellipse over
                    // the top inside a box arcWidth tall, then down the right edge and back along
                    // the base.
                    path.moveTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j), 9 * intervalVertical);
                    path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j), volumeY + arcWidth);
                    boundsF.set(vertexLeft + (marginTotal * j) + (intervalHorizental * j), volumeY,
                            vertexLeft + (marginTotal * j) + (intervalHorizental * (j + 1)), volumeY + arcWidth);
                    path.addArc(boundsF, 180, 180);
                    path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * (j + 1)), 9 * intervalVertical);
                    path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j), 9 * intervalVertical);
                } else {
                    volumeHeight = (vertexTop + vertexBottom) / 2f - intervalVertical;
                    volumeY = (float) (volumeCenter - ((Math.abs(volume / maxLeft) * volumeHeight))); // 正規化

                    path.moveTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j), volumeCenter);
                    path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j), volumeY + arcWidth);
                    boundsF.set(vertexLeft + (marginTotal * j) + (intervalHorizental * j), volumeY,
                            vertexLeft + (marginTotal * j) + (intervalHorizental * (j + 1)), volumeY + arcWidth);
                    path.addArc(boundsF, 180, 180);
                    path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * (j + 1)), volumeCenter);
                    path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j), volumeCenter);
                }

                path.close();
                canvas.drawPath(path, paint);

            } else if (volume < 0) {
                // Negative bars hang down from the centre row, scaled by minLeft over four rows,
                // so minLeft itself reaches row 9. The cap's box sits just above volumeY, and the
                // negative sweep makes the half-ellipse bulge downward.
                volumeY = (float) (volumeCenter + (Math.abs(volume / minLeft) * volumeHeight)); // 正規化
                paint.setColor(0xff173657);
                path.reset();
                path.moveTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j), volumeCenter);
                path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j), volumeY - arcWidth);
                boundsF.set(vertexLeft + (marginTotal * j) + (intervalHorizental * j), volumeY - arcWidth,
                        vertexLeft + (marginTotal * j) + (intervalHorizental * (j + 1)), volumeY);
                path.addArc(boundsF, 180, -180);
                path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * (j + 1)), volumeCenter);
                path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j), volumeCenter);

                path.close();
                canvas.drawPath(path, paint);
            } else {
                continue;
            }

            // The test is against i - 1, so setSelectItem(k) marks item k + 1. The translucent
            // grey column is drawn after the bar so it covers it, and before the series lines,
            // which onDraw paints later on top.
            if (mHighlightIndex == i - 1) {
                paint.setColor(0xbb2c3235);
                path.reset();
                path.moveTo(vertexLeft + (marginTotal * j) + (intervalHorizental * (j + 1)), vertexTop);
                path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j), vertexTop);
                path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * j), vertexBottom);
                path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * (j + 1)), vertexBottom);
                path.lineTo(vertexLeft + (marginTotal * j) + (intervalHorizental * (j + 1)), vertexTop);

                path.close();
                canvas.drawPath(path, paint);

                String date = legalPersonObject.getItem()[i].getDate();
                // The tag's centre is the slot's right edge minus half a slot width, which is the
                // middle of the slot.
                float datePositionX = (float) (vertexLeft + (marginTotal * j) + (intervalHorizental * (j + 1)) - intervalHorizental * 0.5);
                textPaint.getTextBounds(date, 0, date.length(), bounds);

                textPaint.setColor(0xffffffff);
                paint.setColor(0xff0c8bcf);
                // A rounded box reaching one margin beyond the text on each side is filled blue
                // below the frame, over any regular date label drawn earlier in the same spot. The
                // date is then written over it in white.
                boundsF.set(datePositionX - bounds.width() / 2 - margin, vertexBottom + margin,
                        datePositionX + bounds.width() / 2 + margin, vertexBottom + bounds.height() + margin * 3);
                canvas.drawRoundRect(boundsF, 10, 10, paint);
                canvas.drawText(date, datePositionX, vertexBottom + margin * 2 + bounds.height(), textPaint);
            }
        }
    }

    /**
     * Label widths depend on the size, so calculate reruns to resize the side and bottom bands.
     */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
        calculate();
    }

    private void calculate() {

        // Text is measured at the same size used for drawing, so the bands fit the labels.
        // mLeftWidth starts at the width of the unit label and grows to the widest formatted
        // extreme.
        textPaint.reset();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(mTextSize);

        textPaint.getTextBounds("口數", 0, 2, bounds);
        mLeftWidth = bounds.width();

        // With no data object or an empty item array, items is cleared and the ranges, right band
        // and price values keep whatever they held before. onDraw does not draw in either state.
        if (legalPersonObject == null || legalPersonObject.getItem().length == 0) {
            items = null;
            return;
        }

        items = legalPersonObject.getItem();
        // 取得標題
        textPaint.getTextBounds(legalPersonObject.getStkName(), 0, legalPersonObject.getStkName().length(), bounds);
        // mRightWidth starts at the stock-name width and later grows to fit the widest close-price
        // label.
        mRightWidth = bounds.width();

        // No series flag set means all three series are shown, and all three also feed the left
        // range below.
        mIsDrawAll = !mIsDrawForeignInvestors && !mIsDrawInvestmentTrust && !mIsDrawDealer;

        // 計算左右文字寬度與範圍
        if (mIsOpenInterest) {
            String test;

            // 未平倉
            test = formatValue(items[legalPersonObject.getMaxOpenInterestByTotalIndex()].getOpenInterestByTotal());
            textPaint.getTextBounds(test, 0, test.length(), bounds);
            if (bounds.width() > mLeftWidth) {
                mLeftWidth = bounds.width();
            }

            test = formatValue(items[legalPersonObject.getMinOpenInterestByTotalIndex()].getOpenInterestByTotal());
            textPaint.getTextBounds(test, 0, test.length(), bounds);
            if (bounds.width() > mLeftWidth) {
                mLeftWidth = bounds.width();
            }

            maxLeft = items[legalPersonObject.getMaxOpenInterestByTotalIndex()].getOpenInterestByTotalDouble();
            minLeft = items[legalPersonObject.getMinOpenInterestByTotalIndex()].getOpenInterestByTotalDouble();

            maxLeftString = items[legalPersonObject.getMaxOpenInterestByTotalIndex()].getOpenInterestByTotal();
            minLeftString = items[legalPersonObject.getMinOpenInterestByTotalIndex()].getOpenInterestByTotal();

            if (mIsDrawForeignInvestors || mIsDrawAll) {
                // 外資
                test = formatValue(items[legalPersonObject.getMaxOpenInterestByForeignInvestorsIndex()].getOpenInterestByForeignInvestors());
                textPaint.getTextBounds(test, 0, test.length(), bounds);
                if (bounds.width() > mLeftWidth) {
                    mLeftWidth = bounds.width();
                }
                // Example: total max 1500 and min -400 with a shown series ranging from -700 to
                // 2300 ends as maxLeft 2300 and minLeft -700, and both label texts come from that
                // series.
                if (items[legalPersonObject.getMaxOpenInterestByForeignInvestorsIndex()].getOpenInterestByForeignInvestorsDouble() > maxLeft) {
                    maxLeft = items[legalPersonObject.getMaxOpenInterestByForeignInvestorsIndex()].getOpenInterestByForeignInvestorsDouble();
                    maxLeftString = items[legalPersonObject.getMaxOpenInterestByForeignInvestorsIndex()].getOpenInterestByForeignInvestors();
                }

                test = formatValue(items[legalPersonObject.getMinOpenInterestByForeignInvestorsIndex()].getOpenInterestByForeignInvestors());
                textPaint.getTextBounds(test, 0, test.length(), bounds);
                if (bounds.width() > mLeftWidth) {
                    mLeftWidth = bounds.width();
                }
                if (items[legalPersonObject.getMinOpenInterestByForeignInvestorsIndex()].getOpenInterestByForeignInvestorsDouble() < minLeft) {
                    minLeft = items[legalPersonObject.getMinOpenInterestByForeignInvestorsIndex()].getOpenInterestByForeignInvestorsDouble();
                    minLeftString = items[legalPersonObject.getMinOpenInterestByForeignInvestorsIndex()].getOpenInterestByForeignInvestors();
                }
            }

            if (mIsDrawInvestmentTrust || mIsDrawAll) {
                // 投信
                test = formatValue(items[legalPersonObject.getMaxOpenInterestByInvestmentTrustIndex()].getOpenInterestByInvestmentTrust());
                textPaint.getTextBounds(test, 0, test.length(), bounds);
                if (bounds.width() > mLeftWidth) {
                    mLeftWidth = bounds.width();
                }
                if (items[legalPersonObject.getMaxOpenInterestByInvestmentTrustIndex()].getOpenInterestByInvestmentTrustDouble() > maxLeft) {
                    maxLeft = items[legalPersonObject.getMaxOpenInterestByInvestmentTrustIndex()].getOpenInterestByInvestmentTrustDouble();
                    maxLeftString = items[legalPersonObject.getMaxOpenInterestByInvestmentTrustIndex()].getOpenInterestByInvestmentTrust();
                }

                test = formatValue(items[legalPersonObject.getMinOpenInterestByInvestmentTrustIndex()].getOpenInterestByInvestmentTrust());
                textPaint.getTextBounds(test, 0, test.length(), bounds);
                if (bounds.width() > mLeftWidth) {
                    mLeftWidth = bounds.width();
                }

                if (items[legalPersonObject.getMinOpenInterestByInvestmentTrustIndex()].getOpenInterestByInvestmentTrustDouble() < minLeft) {
                    minLeft = items[legalPersonObject.getMinOpenInterestByInvestmentTrustIndex()].getOpenInterestByInvestmentTrustDouble();
                    minLeftString = items[legalPersonObject.getMinOpenInterestByInvestmentTrustIndex()].getOpenInterestByInvestmentTrust();
                }
            }

            if (mIsDrawDealer || mIsDrawAll) {
                // 自營
                test = formatValue(items[legalPersonObject.getMaxOpenInterestByDealerIndex()].getOpenInterestByDealer());
                textPaint.getTextBounds(test, 0, test.length(), bounds);
                if (bounds.width() > mLeftWidth) {
                    mLeftWidth = bounds.width();
                }
                if (items[legalPersonObject.getMaxOpenInterestByDealerIndex()].getOpenInterestByDealerDouble() > maxLeft) {
                    maxLeft = items[legalPersonObject.getMaxOpenInterestByDealerIndex()].getOpenInterestByDealerDouble();
                    maxLeftString = items[legalPersonObject.getMaxOpenInterestByDealerIndex()].getOpenInterestByDealer();
                }

                test = formatValue(items[legalPersonObject.getMinOpenInterestByDealerIndex()].getOpenInterestByDealer());
                textPaint.getTextBounds(test, 0, test.length(), bounds);
                if (bounds.width() > mLeftWidth) {
                    mLeftWidth = bounds.width();
                }
                if (items[legalPersonObject.getMinOpenInterestByDealerIndex()].getOpenInterestByDealerDouble() < minLeft) {
                    minLeft = items[legalPersonObject.getMinOpenInterestByDealerIndex()].getOpenInterestByDealerDouble();
                    minLeftString = items[legalPersonObject.getMinOpenInterestByDealerIndex()].getOpenInterestByDealer();
                }
            }

        } else {
            // Volume mode runs the same widening as the open-interest branch, using the volume
            // getters for the total and each shown series.
            String test = formatValue(items[legalPersonObject.getMaxVolumeByTotalIndex()].getVolumeByTotal());
            textPaint.getTextBounds(test, 0, test.length(), bounds);
            if (bounds.width() > mLeftWidth) {
                mLeftWidth = bounds.width();
            }

            test = formatValue(items[legalPersonObject.getMinVolumeByTotalIndex()].getVolumeByTotal());
            textPaint.getTextBounds(test, 0, test.length(), bounds);
            if (bounds.width() > mLeftWidth) {
                mLeftWidth = bounds.width();
            }

            maxLeft = items[legalPersonObject.getMaxVolumeByTotalIndex()].getVolumeByTotalDouble();
            minLeft = items[legalPersonObject.getMinVolumeByTotalIndex()].getVolumeByTotalDouble();

            maxLeftString = items[legalPersonObject.getMaxVolumeByTotalIndex()].getVolumeByTotal();
            minLeftString = items[legalPersonObject.getMinVolumeByTotalIndex()].getVolumeByTotal();

            // A series that is hidden contributes neither to the range nor to the band width, so
            // turning it off can shrink the left axis.
            if (mIsDrawForeignInvestors || mIsDrawAll) {
                test = formatValue(items[legalPersonObject.getMaxVolumeByForeignInvestorsIndex()].getVolumeByForeignInvestors());
                textPaint.getTextBounds(test, 0, test.length(), bounds);
                if (bounds.width() > mLeftWidth) {
                    mLeftWidth = bounds.width();
                }
                if (items[legalPersonObject.getMaxVolumeByForeignInvestorsIndex()].getVolumeByForeignInvestorsDouble() > maxLeft) {
                    maxLeft = items[legalPersonObject.getMaxVolumeByForeignInvestorsIndex()].getVolumeByForeignInvestorsDouble();
                    maxLeftString = items[legalPersonObject.getMaxVolumeByForeignInvestorsIndex()].getVolumeByForeignInvestors();
                }

                test = formatValue(items[legalPersonObject.getMinVolumeByForeignInvestorsIndex()].getVolumeByForeignInvestors());
                textPaint.getTextBounds(test, 0, test.length(), bounds);
                if (bounds.width() > mLeftWidth) {
                    mLeftWidth = bounds.width();
                }
                if (items[legalPersonObject.getMinVolumeByForeignInvestorsIndex()].getVolumeByForeignInvestorsDouble() < minLeft) {
                    minLeft = items[legalPersonObject.getMinVolumeByForeignInvestorsIndex()].getVolumeByForeignInvestorsDouble();
                    minLeftString = items[legalPersonObject.getMinVolumeByForeignInvestorsIndex()].getVolumeByForeignInvestors();
                }
            }

            if (mIsDrawInvestmentTrust || mIsDrawAll) {
                // 投信
                test = formatValue(items[legalPersonObject.getMaxVolumeByInvestmentTrustIndex()].getVolumeByInvestmentTrust());
                textPaint.getTextBounds(test, 0, test.length(), bounds);
                if (bounds.width() > mLeftWidth) {
                    mLeftWidth = bounds.width();
                }
                if (items[legalPersonObject.getMaxVolumeByInvestmentTrustIndex()].getVolumeByInvestmentTrustDouble() > maxLeft) {
                    maxLeft = items[legalPersonObject.getMaxVolumeByInvestmentTrustIndex()].getVolumeByInvestmentTrustDouble();
                    maxLeftString = items[legalPersonObject.getMaxVolumeByInvestmentTrustIndex()].getVolumeByInvestmentTrust();
                }

                test = formatValue(items[legalPersonObject.getMinVolumeByInvestmentTrustIndex()].getVolumeByInvestmentTrust());
                textPaint.getTextBounds(test, 0, test.length(), bounds);
                if (bounds.width() > mLeftWidth) {
                    mLeftWidth = bounds.width();
                }

                if (items[legalPersonObject.getMinVolumeByInvestmentTrustIndex()].getVolumeByInvestmentTrustDouble() < minLeft) {
                    minLeft = items[legalPersonObject.getMinVolumeByInvestmentTrustIndex()].getVolumeByInvestmentTrustDouble();
                    minLeftString = items[legalPersonObject.getMinVolumeByInvestmentTrustIndex()].getVolumeByInvestmentTrust();
                }
            }

            if (mIsDrawDealer || mIsDrawAll) {
                // 自營
                test = formatValue(items[legalPersonObject.getMaxVolumeByDealerIndex()].getVolumeByDealer());
                textPaint.getTextBounds(test, 0, test.length(), bounds);
                if (bounds.width() > mLeftWidth) {
                    mLeftWidth = bounds.width();
                }
                if (items[legalPersonObject.getMaxVolumeByDealerIndex()].getVolumeByDealerDouble() > maxLeft) {
                    maxLeft = items[legalPersonObject.getMaxVolumeByDealerIndex()].getVolumeByDealerDouble();
                    maxLeftString = items[legalPersonObject.getMaxVolumeByDealerIndex()].getVolumeByDealer();
                }

                test = formatValue(items[legalPersonObject.getMinVolumeByDealerIndex()].getVolumeByDealer());
                textPaint.getTextBounds(test, 0, test.length(), bounds);
                if (bounds.width() > mLeftWidth) {
                    mLeftWidth = bounds.width();
                }
                if (items[legalPersonObject.getMinVolumeByDealerIndex()].getVolumeByDealerDouble() < minLeft) {
                    minLeft = items[legalPersonObject.getMinVolumeByDealerIndex()].getVolumeByDealerDouble();
                    minLeftString = items[legalPersonObject.getMinVolumeByDealerIndex()].getVolumeByDealer();
                }
            }
        }

        // Sets the sign mode. If both extremes are positive, the lower bound is pinned to 0 (mode
        // 1). If both are negative, the upper bound is pinned to 0 (mode 2). Otherwise, including
        // an extreme exactly at 0, it is mode 0. Example: max 2000 and min 300 become 0 to 2000 in
        // mode 1.
        if (maxLeft > 0 && minLeft > 0) {
            minLeft = 0;
            minLeftString = "0";
            mPlusType = 1;
        } else if (maxLeft < 0 && minLeft < 0) {
            maxLeft = 0;
            maxLeftString = "0";
            mPlusType = 2;
        } else {
            mPlusType = 0;
        }

        // Adds a margin on each side of the widest label; the float sum is truncated back to int.
        mLeftWidth += margin * 2;

        // Close prices are read as strings into BigDecimal, so the midpoint labels keep the data's
        // decimal places. A close string that is not a number makes formatValue throw
        // NumberFormatException.
        String maxClosePriceString = formatValue(items[legalPersonObject.getMaxClosePriceIndex()].getClosePrice());
        textPaint.getTextBounds(maxClosePriceString, 0, maxClosePriceString.length(), bounds);
        if (bounds.width() > mRightWidth) {
            mRightWidth = bounds.width();
        }

        maxClosePrice = new BigDecimal(items[legalPersonObject.getMaxClosePriceIndex()].getClosePrice());
        String minClosePriceString = formatValue(items[legalPersonObject.getMinClosePriceIndex()].getClosePrice());

        textPaint.getTextBounds(minClosePriceString, 0, minClosePriceString.length(), bounds);
        if (bounds.width() > mRightWidth) {
            mRightWidth = bounds.width();
        }
        mRightWidth += margin * 2;

        minClosePrice = new BigDecimal(items[legalPersonObject.getMinClosePriceIndex()].getClosePrice());
        // centerClosePrice is the midpoint of the highest and lowest close, truncated to the scale
        // of the highest. Example: 105.5 and 100.00 give 102.750, which is cut to 102.7.
        centerClosePrice = maxClosePrice.add(minClosePrice).multiply(MULTIPLE1).setScale(maxClosePrice.scale(), BigDecimal.ROUND_DOWN);

        // The bottom band is sized from a five-character sample in date form, so its height
        // follows the text size rather than the actual dates.
        textPaint.getTextBounds("99/99", 0, 5, bounds);

        mBottomHeight = (int) (bounds.height() + margin * 4);
    }

    private String formatValue(double value) {
        // The double goes through String.valueOf, so large values arrive in exponent form such as
        // 2.5E7, which the BigDecimal constructor accepts.
        return formatValue(String.valueOf(value));
    }

    private String formatValue(String strValue) {
        BigDecimal bigDecimal = new BigDecimal(strValue);
        StringBuilder temp = new StringBuilder();

        // Zero at any scale, such as 0.00, prints as "0". Below 10 in magnitude two decimals are
        // kept; from 10 to below 100, one; from 100 to below 10000, none. All are truncated toward
        // zero: 3.149 gives 3.14, -45.67 gives -45.6, and 1234.9 gives 1234.
        if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
            temp.append("0");
        } else if (bigDecimal.abs().compareTo(BigDecimal.TEN) < 0) {
            temp.append(bigDecimal.setScale(2, BigDecimal.ROUND_DOWN).toPlainString());
        } else if (bigDecimal.abs().compareTo(BigDecimal.TEN) >= 0 && bigDecimal.abs().compareTo(HUNDRED) < 0) {
            temp.append(bigDecimal.setScale(1, BigDecimal.ROUND_DOWN).toPlainString());
        } else if (bigDecimal.abs().compareTo(HUNDRED) >= 0 && bigDecimal.abs().compareTo(TEN_THOUSAND) < 0) {
            temp.append(bigDecimal.setScale(0, BigDecimal.ROUND_DOWN).toPlainString());
        } else if (bigDecimal.abs().compareTo(TEN_THOUSAND) >= 0 && bigDecimal.abs().compareTo(HUNDRED_THOUSAND) < 0) {
            // From 10000 the value is shown in 萬 units with two, one or zero decimals and trailing
            // zeros stripped: 12345 gives 1.23萬, 456789 gives 45.6萬, 20000 gives 2萬, and 1234567
            // gives 123萬.
            temp.append(bigDecimal.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString());
            temp.append("萬");
        } else if (bigDecimal.abs().compareTo(HUNDRED_THOUSAND) >= 0 && bigDecimal.abs().compareTo(MILLION) < 0) {
            temp.append(bigDecimal.divide(TEN_THOUSAND, 1, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString());
            temp.append("萬");
        } else if (bigDecimal.abs().compareTo(MILLION) >= 0 && bigDecimal.abs().compareTo(TEN_MILLION) < 0) {
            temp.append(bigDecimal.divide(TEN_THOUSAND, 0, BigDecimal.ROUND_DOWN).toPlainString());
            temp.append("萬");
        } else if (bigDecimal.abs().compareTo(TEN_MILLION) >= 0 && bigDecimal.abs().compareTo(BILLION) < 0) {
            // From 10000000 the unit switches to 億, so this band shows values below 10億 with two
            // decimals: 12345678 gives 0.12億 and 250000000 gives 2.5億. From 1000000000 one decimal
            // is kept, from 10000000000 none, and from 100000000000 the full number is printed.
            temp.append(bigDecimal.divide(HUNDRED_MILLION, 2, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString());
            temp.append("億");
        } else if (bigDecimal.abs().compareTo(BILLION) >= 0 && bigDecimal.abs().compareTo(TEN_BILLION) < 0) {
            temp.append(bigDecimal.divide(HUNDRED_MILLION, 1, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString());
            temp.append("億");
        } else if (bigDecimal.abs().compareTo(TEN_BILLION) >= 0 && bigDecimal.abs().compareTo(HUNDRED_BILLION) < 0) {
            temp.append(bigDecimal.divide(HUNDRED_MILLION, 0, BigDecimal.ROUND_DOWN).toPlainString());
            temp.append("億");
        } else {
            temp.append(bigDecimal.toPlainString());
        }
        return String.valueOf(temp);
    }

    /**
     * None of the setters call invalidate, so the caller must request a redraw after changing data
     * or options.
     */
    public void setItem(LegalPersonObject item) {
        legalPersonObject = item;
        if (legalPersonObject == null) {
            return;
        }
        calculate();
    }

    /**
     * Takes an index one below the item index, as drawTotal compares it with i - 1. -1, or any
     * value outside 0 to n - 2, highlights nothing. Only drawTotal reads it, so no recalculation
     * is needed.
     */
    public void setSelectItem(int selectIndex) {
        mHighlightIndex = selectIndex;
    }

    /**
     * Each series flag changes mIsDrawAll and which extremes feed the left range and band width,
     * so calculate reruns.
     */
    public void setIsDrawForeignInvestors(boolean mIsDraw) {
        mIsDrawForeignInvestors = mIsDraw;
        calculate();
    }

    public void setIsDrawInvestmentTrust(boolean mIsDraw) {
        mIsDrawInvestmentTrust = mIsDraw;
        calculate();
    }

    public void setIsDrawDealer(boolean mIsDraw) {
        mIsDrawDealer = mIsDraw;
        calculate();
    }

    /**
     * Switches the bars and every series between open-interest and volume getters, so the range,
     * sign mode and label widths are recomputed.
     */
    public void setIsOpenInterest(boolean isOpenInterest) {
        mIsOpenInterest = isOpenInterest;
        calculate();
    }

    /**
     * Only affects how the lines are drawn, so no recalculation is needed.
     */
    public void setIsShowCircle(boolean mIsShowCircle) {
        this.mIsShowCircle = mIsShowCircle;
    }
}
