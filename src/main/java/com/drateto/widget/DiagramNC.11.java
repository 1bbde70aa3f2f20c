package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DiagramNC extends View {

    public static boolean DEBUG;

    // 價格項目
    private PriceType priceType;
    // 成交量項目
    private VolumeType volumeType;
    private OddViewType oddViewType;

    private float pixel;
    private String maxPriceText, minPriceText;
    // oddview 使用
    private boolean isShowSpread;
    private boolean isShowOddViewMainDeal;

    public enum OddViewType {
        ODD_FULL,
        ODD_SMALL
    }

    private boolean isNormalDiagramNC;

    private NCData ncData, ncData2;

    class Vertex {
        public float topLeftX, topLeftY;
        public float topRightX, topRightY;
        public float bottomLeftX, bottomLeftY;
        public float bottomRightX, bottomRightY;
    }

    // 價格渲染區域
    private Vertex vertexPrice;
    // 成交量渲染區域
    private Vertex vertexVolume;

    private int width, height;

    // 操作畫筆
    private Paint paint;
    private Paint shaderPaint;
    // 繪製文字用畫筆
    private Paint textPaint;
    // 繪製文字用 title
    private Paint textTitlePaint;
    private Rect bounds;
    private Path path;
    private FractionRect fractionRect;

    // 字體大小
    private float textSize;

    // 文字間格頭距離
    private float padding;

    // item高度間格
    private int priceHeight, distancePrice;
    // item時間間格
    private int timeWidth, timeDistance;
    // item時間間格
    private int timeTextRange, timeTextColor;

    // item之前的寬
    private int priceWidth;
    // item之前的距
    private int distance;

    // 高低以及漲跌右顯示
    private boolean isShowMaxMin;
    // 是否顯示
    private boolean isShowPrice;

    private boolean isFraction;

    private STKItem stk;

    // 成交量單位
    private long volumeUnit;

    // 時間與時間間的距離
    private float rangeDistance;

    private boolean isOddView;

    // 無資料字串
    private String mEmptyText;
    // 無資料字串字體
    private float mEmptyTextSize;
    private GestureDetector mGesture;
    // 開啟價格線
    private boolean mIsOpenPriceLine = false;
    // 移動
    private boolean mIsMove = false;

    // 查詢價格線的位置
    private float mQueryPriceLinePosition;
    // 查詢價格線的Index
    private int mQueryPriceLineIndex;

    private int mQueryPriceLineSubIndex;

    private float FingerdownX;
    private float FingermoveX;
    private boolean mIsRealUpDown;

    private boolean misDrawClassical;

    // 改變價格指標
    private boolean isChangePriceType;
    private int multiUpDownType;

    private Vertex prepriceLineBox;

    private OnLongClick onLongClick;

    public enum PriceType {
        PRICE_HIGH_LOW,
        PRICE_UP_DOWN
    }

    public enum VolumeType {
        VOLUME_IN,
        VOLUME_OUT
    }

    public interface OnLongClick {
        void onLongClick(View v);
    }

    /***
     * 價格線移動
     */
    public interface OnViewMove {
        void onMove(boolean move);
    }

    private OnViewMove onViewMove;

    private float realmaxPriceY, realminPriceY, fakeTop, fakeBottom,
            maxPriceX, maxPriceY, minPriceX, minPriceY;
    private boolean mIsDrawMaxPrice = false;
    private boolean mIsDrawMinPrice = false;

    private boolean hasCalculateValue;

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
            // The top label is maxVolumeText, and each step down subtracts a quarter of it;
            // BigDecimal.divide throws if the quotient does not terminate, which cannot happen
            // when dividing by 4.
            step = new BigDecimal(ncData.maxVolumeText).divide(new BigDecimal(4));
            float left = vertexVolume.topLeftX;
            float top = vertexVolume.topLeftY;
            DrawTextUtility.drawSimpleText(getContext(), left - priceWidth, top, left - padding, top + priceHeight,
                    canvas, textSize, textPaint,
                    FinanceFormat.formatVolume(getContext(), stk == null ? null : stk.marketType, ncData.maxVolumeText), 5);
        }

        float lineY = vertexVolume.topLeftY;
        BigDecimal volumeValue;
        // When maxVolume is not positive the step stays zero, so the grid lines are drawn without
        // any value labels.
        if (step.floatValue() != 0.0F) {
            volumeValue = new BigDecimal(ncData.maxVolumeText);
        } else {
            volumeValue = BigDecimal.ZERO;
        }

        // Only the first two of the three inner quarter lines are drawn, labelled at 3/4 and 1/2
        // of the maximum; for example, a maximum of 1000 gives labels 750 and 500.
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
                        5);
            }
        }
    }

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
        if (volumeType == VolumeType.VOLUME_IN) {
            // 成交量畫在價格區域下方十分之四
            if (mIsRealUpDown) {
                // With real up/down scaling the volume band takes the lower four tenths of the
                // full price area; otherwise it uses the fakeTop/fakeBottom span instead.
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
        // Walks each trading session in order; index carries over between sessions, so idx must be
        // ascending and every idx at or below a session's cumulative end minute is drawn in that
        // session.
        for (int r = 0; r < ncData.range.size(); r++) {
            minuteTotal += ncData.minute.get(r).intValue();
            for (; index < ncData.idx.size() && ncData.idx.get(index).intValue() <= minuteTotal; index++) {
                float volume = ncData.volume.get(index).floatValue();
                if (volume != 0.0F) {
                    // offset is the minute count at the start of the current session, so idx minus
                    // offset gives the column within the session, measured from x, which already
                    // points at that session's left edge.
                    float lineX = x + pixel * (ncData.idx.get(index).intValue() - offset);
                    // Bar height is volume scaled against maxVolume, so a bar equal to maxVolume
                    // spans the full top-to-bottom band; maxVolume of zero with nonzero volume
                    // would give an infinite or NaN length.
                    canvas.drawLine(lineX, bottom - volume / maxVolume * (bottom - top), lineX,
                            bottom - 1.0F, paint);
                }
            }
            x += ncData.minute.get(r).intValue() * pixel;

            // Only sessions that have a following session need a gap; this uses rangeCount, not
            // range.size(), so the two must agree or the loop reads past the last range entry.
            if (r < ncData.rangeCount - 1) {
                // 本時段結束到下一時段開始的分鐘數
                int endHour = Integer.parseInt(ncData.range.get(r).substring(4, 6));
                int endMinute = Integer.parseInt(ncData.range.get(r).substring(6, 8));
                int next = r + 1;
                int gapMinutes = (Integer.parseInt(ncData.range.get(next).substring(0, 2)) - endHour) * 60
                        + Integer.parseInt(ncData.range.get(next).substring(2, 4)) - endMinute;
                // A negative gap means the next session starts after midnight, so a full day of
                // 1440 minutes is added; for example 23:00 to 01:00 gives -1320 + 1440 = 120.
                if (gapMinutes < 0) {
                    gapMinutes += 1440;
                }
                int gapDistance = ncData.rangeDistance;
                // A rangeDistance of -1 draws the break to scale in minutes, a positive value uses
                // that fixed pixel width, and zero leaves no gap between sessions.
                if (gapDistance == -1) {
                    x += gapMinutes * pixel;
                } else if (gapDistance > 0) {
                    x += gapDistance;
                }
                if (DEBUG) {
                    Log.d("DiagramNC", "Range:" + gapMinutes);
                }
                // Gap minutes are added to the running total so that idx values after the break,
                // which count the break minutes, line up with the next session's left edge.
                offset = minuteTotal + gapMinutes;
                minuteTotal = offset;
            }
        }
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------EndDrawVolumeVertex--------------------");
        }
    }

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
        mGesture = new GestureDetector(getContext(), new CustomGesture());

        timeTextRange = getContext().getResources().getDimensionPixelSize(R.dimen.diagram_nc_time_text_range);

        timeTextColor = SkinUtility.getColor(SkinKey.Z06);

        multiUpDownType = 0;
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

    public boolean isPriceLneOpen() {
        return mIsOpenPriceLine;
    }

    public boolean isShowPrice() {
        return isShowPrice;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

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

        maxPriceX = -1;
        maxPriceY = -1;
        minPriceX = -1;
        minPriceY = -1;
        realmaxPriceY = -1;
        realminPriceY = -1;

        maxPriceText = null;
        minPriceText = null;

        // Without a stock, data or index list there is nothing to plot, so the placeholder is
        // drawn and the cached calculation is cleared, forcing a recalculation once data arrives.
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

        // calculateValue runs only on the first draw after data or a price-type change; if it
        // throws, the flag is reset so the next draw retries it instead of using partial values.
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

        if (isOddView) {
            calculateSpread();
        }

        drawFrameLine(canvas);

        // The query line position is kept inside the price area, so a drag past either edge stays
        // pinned to the first or last column.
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
        if (multiUpDownType == 0) {
            drawPriceLine(canvas);
        } else {
            drawMultiPriceLine(canvas);
        }

        // The volume grid is drawn only when volume sits in its own band below the price area;
        // with VOLUME_IN the bars are drawn over the price area.
        if (volumeType == VolumeType.VOLUME_OUT) {
            if (ncData.isNeedDrawVolume && true == isShowPrice()) {
                drawVolumeHorizontalLine(canvas);
            }
        }

        drawTimeLine(canvas);

        if (isOddView) {
            if (ncData.isNeedDrawVolume) {
                // In the full odd view with spread shown, the spread bars take the place of the
                // volume bars.
                if (oddViewType == OddViewType.ODD_SMALL || !isShowSpread)
                    drawVolumeVertex(canvas);
            }
        } else if (ncData.isNeedDrawVolume && true == isShowPrice()) {
            drawVolumeVertex(canvas);
        }

        if (isOddView && ncData.isNeedDrawVolume && oddViewType == OddViewType.ODD_FULL && isShowSpread) {
            drawSpreadVertex(canvas);
        }

        drawPriceVertex(canvas);

        if (isOddView && oddViewType == OddViewType.ODD_FULL && isShowOddViewMainDeal) {
            if (ncData2 != null && ncData2.idx != null && ncData2.idx.size() > 0) {
                drawSubPriceVertex(canvas, 1);
            }
        }

        if (isShowMaxMin && true == isShowPrice() || isShowMaxMin && isOddView) {
            drawMaxMinPrice(canvas);
        }

        if (mIsOpenPriceLine && true == isShowPrice()) {
            drawQueryPriceLine(canvas, mQueryPriceLineIndex < 0, mQueryPriceLineSubIndex < 0);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no close prices there is no line to query, so touches go only to the gesture
        // detector.
        if (ncData == null || ncData.close == null || ncData.close.size() == 0) {
            return mGesture.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mIsOpenPriceLine) {
                    mQueryPriceLinePosition = MotionEventCompat.getX(event, 0);
                    FingermoveX = MotionEventCompat.getX(event, 0);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                FingerdownX = 0;
                FingermoveX = 0;
                if (mIsOpenPriceLine) {
                    // A release inside prepriceLineBox while the query line is open counts as a
                    // tap on that box; prepriceLineBox must be set before the line is opened, or
                    // this reads a null box.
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
                // A cancelled or outside gesture closes the query line and reports the move state;
                // when the line is already closed, control falls through to default and the
                // gesture detector.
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

    public void setIsShowOddViewMainDeal(boolean isShowOddViewMainDeal) {
        this.isShowOddViewMainDeal = isShowOddViewMainDeal;
        // Changing whether the main-deal line is shown invalidates the cached calculation, so the
        // next draw recomputes values.
        hasCalculateValue = false;
    }

    /**
     * Returns the minutes from begin to end on the same day; with isUs the end falls on the next
     * day, so for example 22:30 to 05:00 gives 390. A parse failure returns 0.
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

}
