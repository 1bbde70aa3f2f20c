/*
 * Draws a custom Android chart for ADLoanStk data: filled background columns, seven value labels
 * down each side, date labels under chosen columns, and two polylines with point markers. Callers
 * set paints and text through the setters, then pass data and a period length through
 * setContentData or setPeriod, which resizes the column edge arrays and posts a relayout and
 * redraw. onLayout stores the view size. onDraw derives every coordinate from that size, the text
 * sizes and the margin, and fills horizontalDivideLineY and verticalDivideLineX before the date
 * and line helpers read them. The period field picks which slot, 0 to 3, of each ADLoanStk
 * threshold array is used, and it also sets how many columns are drawn.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.ADLoanStk;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

/**
 * A View that must be built with an Activity context. onDraw recomputes all geometry from the
 * fields below, so the setters only change fields and request a redraw.
 */
public class AfterMarketSecuritiesIndex extends View {

    private final boolean DEBUG = false;

    private final boolean ON_HORIZONTAL_LINE = false;
    private final boolean ON_VERTICAL_LINE = false;

    private final String TAG = "AfterMarketSecuritiesIndex";

    private final int IN_OUT = 0;
    private final int HOLD = 1;
    private final int DEFAULT_DATA_HEIGHT = 1;

    private final int DEFAULT_HORIZONTAL_LINE_NUMBER = 9;
    private final int DEFAULT_HORIZONTAL_LINE_WIDTH = 1;
    private final int DEFAULT_HORIZONTAL_LINE_COLOR = Color.DKGRAY;

    private final int DEFAULT_LEFT_TEXT_COLOR = Color.WHITE;

    private final int DEFAULT_LEFT_TEXT_SIZE = 10;

    private final int DEFAULT_RIGHT_TEXT_COLOR = Color.WHITE;

    private final int DEFAULT_RIGHT_TEXT_SIZE = 10;

    private final int DEFAULT_VERTICAL_BG_DIVIDE_LINE_NUMBER = 19;
    private final int DEFAULT_VERTICAL_BG_DIVIDE_LINE_WIDTH = 2;
    private final int DEFAULT_VERTICAL_BG_DIVIDE_LINE_COLOR = Color.DKGRAY;

    private final int DEFAULT_PRICE_LINE_WIDTH = 1;
    private final int DEFAULT_PRICE_LINE_COLOR = 0xFFCF9608;

    /**
     * These skin colours are read from SkinUtility when the view is constructed;
     * setOtherTwoLineColor and setOtherThreeLineColor replace them later.
     */
    private final int DEFAULT_A_TWO_OTHER_LINE_COLOR = SkinUtility.getColor(SkinKey.A00);
    private final int DEFAULT_A_THREE_OTHER_LINE_COLOR = SkinUtility.getColor(SkinKey.A01);

    private final int DEFAULT_BOTTOM_DATE_COLOR = Color.DKGRAY;

    private final int DEFAULT_BOTTOM_DATE_TEXT_SIZE = 10;

    private final int DEFAULT_TOP_BOTTOM_MARGIN = 5;

    /**
     * Fill colour for the background column rectangles, read from the skin at construction.
     */
    private final int DEFAULT_VERTICAL_DATA_BG_COLOR = SkinUtility.getColor(SkinKey.A15);

    /**
     * Set by the constructor's cast; used to scale default sizes through
     * UICalculator.getRatioWidth and to post layout requests in setPeriod.
     */
    private Activity activity;

    /**
     * Period lengths. onDraw compares the period field to these to choose slot 0, 1 or 2 of the
     * ADLoanStk arrays, and any other value falls to slot 3. setPeriod also uses the length as the
     * column count, and onDrawDate divides it by PERIOD[0] to space its date labels.
     */
    public static final int[] PERIOD = {20,    60,    120,   240};
    public static final String[] RIGHT_PERCENT = {"80", "60", "40",  "20",   "0"};
    public static final String[] FUNCTION_ID = {"A", "B", "C"};

    private Paint horizontalLinePaint; //橫排間部分線段
    private int horizontalLineNum; //橫線列數
    /**
     * Left x of each horizontal band edge; onDraw sets every entry to startX and reads only index
     * 0.
     */
    private float[] horizontalDivideLineX; //分隔點
    /**
     * Y of each of the horizontalLineNum + 2 band edges, filled in onDraw as startY + i × band
     * height and read at fixed indices 0 to 10 by the labels, the dates and the line mappers.
     */
    private float[] horizontalDivideLineY; //分隔點
    private int horizontalLineWidth; //橫線寬度
    private int horizontalLineColor; //橫排線顏色

    private Paint leftPaint; //左邊顯示的paint
    private int leftTextColor; //左邊顯示的字顏色
    private int leftTextSize; //左邊顯示的字大小
    private String leftTopText;
    private String leftBottomText;
    private Paint rightPaint; //右邊顯示的paint
    private int rightTextColor; //右邊顯示的字顏色
    private int rightTextSize; //右邊顯示的字大小
    private String rightTopText;
    private String rightBottomText;

    private Paint verticalBGDivideLinePaint; //直排間部分分隔線段
    private int verticalBGDivideLineNum;
    /**
     * X of each column edge, from startX to the right plot edge, filled in onDraw before the date
     * and line code reads them; setPeriod and setVerticalBGDivideLineNumAndColor replace the array
     * when the count changes.
     */
    private float[] verticalDivideLineX; //分隔點
    /**
     * onDraw sets each entry to the bottom edge of the background column rectangles.
     */
    private float[] verticalDivideLineY; //分隔點
    private int verticalBGDivideLineWidth; //直排分隔線寬度
    private int verticalBGDivideLineColor; //直排分隔線顏色

    private int priceLineWidth;
    private int priceLineColor;
    private Paint pricePointPaint;
    private Paint priceLinePaint;

    /**
     * View size in pixels, set by onLayout; both are 0 until the first layout, and onDraw uses
     * them for every coordinate.
     */
    private int width, height;

    /**
     * Used by onDraw as startY and added to leftTextSize for the bottom inset.
     */
    private int topBottomMargin;

    private Paint dataBGPaint;
    private int dataBGColor;
    private int dataBGWidth;

    private int bottomDateColor;
    private Paint bottomDatePaint;
    private int bottomDateTextSize;

    private Paint twoOtherLinePaint;
    private Paint twoOtherPointPaint;
    private int twoOtherLineColor;

    private Paint threeOtherLinePaint;
    private Paint threeOtherPointPaint;
    private int threeOtherLineColor;

    /**
     * Holds a period length such as 20 or 60, not a slot index; the drawing helpers receive the
     * matching slot index instead.
     */
    private int period;
    private boolean hasVol; //是否有量
    private boolean hasPricePoint; //是否有價格點

    private boolean isFullScreen; //是否是全屏狀態
    /**
     * A null or empty value makes setLeftTextColor and setRightTextColor use the skin colour Z06
     * instead of the configured text colours.
     */
    private String functionID; //功能ID
    private boolean showVerticalData; //是否顯示垂直數據

    /**
     * Source for the side labels, dates and both polylines; while it is null, onDraw draws only
     * the background, dash placeholders and "0" centre labels.
     */
    private ADLoanStk mADLoanStk;

    public AfterMarketSecuritiesIndex(Context context) {
        // Chains to the three-argument constructor, so this context must also be an Activity.
        this(context, null);


    }

    //初始化
    private void init() {
        // Must run after activity is set, because the scaled sizes below are computed from it.
        // Each paint is created and reset before its attributes are applied.
        horizontalLinePaint = new Paint();
        resetHorizontalLinePaint();
        horizontalLineNum = DEFAULT_HORIZONTAL_LINE_NUMBER;
        horizontalLineWidth = DEFAULT_HORIZONTAL_LINE_WIDTH;
        horizontalLinePaint.setStrokeWidth(DEFAULT_HORIZONTAL_LINE_WIDTH);
        horizontalLineColor = DEFAULT_HORIZONTAL_LINE_COLOR;
        horizontalLinePaint.setColor(DEFAULT_HORIZONTAL_LINE_COLOR);

        leftPaint = new Paint();
        // resetLeftPaint reads leftTextColor and leftTextSize, which are still 0 at this point;
        // the lines below then put the real values on the paint.
        resetLeftPaint();
        leftTextColor = DEFAULT_LEFT_TEXT_COLOR;
        // getRatioWidth scales the base size 10 to the device. The int result later sets the width
        // of the left label column (4 × size) in onDraw.
        leftTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_LEFT_TEXT_SIZE);
        leftPaint.setColor(leftTextColor);
        leftPaint.setTextSize(leftTextSize);

        rightPaint = new Paint();
        resetRightPaint();
        rightTextColor = DEFAULT_RIGHT_TEXT_COLOR;
        rightTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_RIGHT_TEXT_SIZE);
        rightPaint.setColor(rightTextColor);
        rightPaint.setTextSize(rightTextSize);

        verticalBGDivideLinePaint = new Paint();
        resetVerticalBGDivideLinePaint();
        verticalBGDivideLineNum = DEFAULT_VERTICAL_BG_DIVIDE_LINE_NUMBER;
        verticalBGDivideLineWidth = DEFAULT_VERTICAL_BG_DIVIDE_LINE_WIDTH;
        verticalBGDivideLinePaint.setStrokeWidth(DEFAULT_VERTICAL_BG_DIVIDE_LINE_WIDTH);
        verticalBGDivideLineColor = DEFAULT_VERTICAL_BG_DIVIDE_LINE_COLOR;
        verticalBGDivideLinePaint.setColor(DEFAULT_VERTICAL_BG_DIVIDE_LINE_COLOR);


        priceLinePaint = new Paint();
        restPriceLinePaint();
        // Scaled line width, later reused as the stroke width of both polyline paints.
        priceLineWidth = (int) UICalculator.getRatioWidth(activity, DEFAULT_PRICE_LINE_WIDTH);
        priceLinePaint.setStrokeWidth(priceLineWidth);
        priceLineColor = DEFAULT_PRICE_LINE_COLOR;
        priceLinePaint.setColor(DEFAULT_PRICE_LINE_COLOR);
        priceLinePaint.setStyle(Paint.Style.STROKE);
        pricePointPaint = new Paint();
        pricePointPaint.setAntiAlias(true);
        pricePointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        pricePointPaint.setColor(priceLineColor);
        pricePointPaint.setStyle(Paint.Style.FILL);

        // Scaled margin; onDraw uses it as startY and adds it to leftTextSize for the bottom
        // inset.
        topBottomMargin = (int) UICalculator.getRatioWidth(activity, DEFAULT_TOP_BOTTOM_MARGIN);

        dataBGColor = DEFAULT_VERTICAL_DATA_BG_COLOR;
        dataBGPaint = new Paint();
        resetDataBGPaint();
        dataBGPaint.setColor(dataBGColor);

        bottomDateColor = DEFAULT_BOTTOM_DATE_COLOR;
        bottomDateTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_BOTTOM_DATE_TEXT_SIZE);
        bottomDatePaint = new Paint();
        resetDatePaint();
        bottomDatePaint.setColor(bottomDateColor);
        bottomDatePaint.setTextSize(bottomDateTextSize);

        // Edge arrays hold count + 2 entries: nine lines split the plot into ten bands with eleven
        // edges, indices 0 to 10, which onDraw reads directly.
        horizontalDivideLineX = new float[horizontalLineNum + 2];
        horizontalDivideLineY = new float[horizontalLineNum + 2];
        // Nineteen divider lines give twenty columns and twenty-one column edges.
        verticalDivideLineX = new float[verticalBGDivideLineNum + 2];
        verticalDivideLineY = new float[verticalBGDivideLineNum + 2];

        // The default length 20 matches the 19 divider lines above, so the first draw has 20
        // columns.
        period = PERIOD[0];

        hasVol = true;
        hasPricePoint = false;

        leftTopText = null;
        leftBottomText = null;
        rightTopText = null;
        rightBottomText = null;

        isFullScreen = false;
        // An empty ID keeps the side labels in the Z06 skin colour until setIsFullScreen supplies
        // one.
        functionID = "";

        showVerticalData = true;

        twoOtherLineColor = DEFAULT_A_TWO_OTHER_LINE_COLOR;
        threeOtherLineColor = DEFAULT_A_THREE_OTHER_LINE_COLOR;

        // These paints are built after priceLineWidth and both colours are set, because their
        // reset helpers read those fields.
        twoOtherLinePaint = new Paint();
        resetOtherTwoLinePaint();
        twoOtherLinePaint.setStrokeWidth(priceLineWidth);
        twoOtherLinePaint.setColor(twoOtherLineColor);
        twoOtherPointPaint = new Paint();
        resetOtherTwoPointPaint();
        twoOtherPointPaint.setColor(twoOtherLineColor);

        threeOtherLinePaint = new Paint();
        resetOtherThreeLinePaint();
        threeOtherLinePaint.setStrokeWidth(priceLineWidth);
        threeOtherLinePaint.setColor(threeOtherLineColor);
        threeOtherPointPaint = new Paint();
        resetOtherThreePointPaint();
        threeOtherPointPaint.setColor(threeOtherLineColor);
    }

    public AfterMarketSecuritiesIndex(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AfterMarketSecuritiesIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cast throws ClassCastException for a context that is not an Activity, such as an
        // application context.
        activity = (Activity) context;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // startX and endX reserve four times the text size for the left and right label columns;
        // endY adds leftTextSize to the margin to leave room for the date row. Example: width
        // 1000, both text sizes 30 and margin 15 give startX 120, endX 120, startY 15 and endY 45.
        float startX = leftTextSize * 4, startY = topBottomMargin, endX = rightTextSize * 4, endY = topBottomMargin + leftTextSize;

        // Column pitch. With 19 divider lines there are 20 columns, so the example's 760-pixel
        // plot width gives 38 pixels per column.
        float verticalBGDiff = (width - (startX + endX)) / (verticalBGDivideLineNum + 1);
        float verticalBGStart = startX;

        // Each column is a filled rectangle that stops verticalBGDivideLineWidth pixels short of
        // the next one, so the divider lines show as gaps between columns. The bottom edge is
        // height − (startY + endY), which is 440 for a 500-pixel view in the example.
        for (int i = 0; i < verticalBGDivideLineNum + 1; i++) {
            verticalBGStart = startX + verticalBGDiff * i;
            canvas.drawRect(verticalBGStart, startY,
                    verticalBGStart + verticalBGDiff - verticalBGDivideLineWidth, height - (startY + endY),
                    dataBGPaint);
        }

        // Band height: the same 440-pixel span split into horizontalLineNum + 1 = 10 bands gives
        // 44 pixels.
        float horizontalDiff = (height - (startY + endY)) / (horizontalLineNum + 1);
        float horizontalStart2;

        // Fills all count + 2 edges from startY, so the example gives Y[0]=15, Y[1]=59, Y[2]=103,
        // Y[3]=147, Y[5]=235, Y[7]=323, Y[9]=411 and Y[10]=455. The last edge lands at height −
        // endY, 15 pixels below the background bottom of 440.
        for (int i = 0; i < horizontalLineNum + 2; i++) {
            horizontalStart2 = startY + i * horizontalDiff;
            horizontalDivideLineX[i] = startX;
            horizontalDivideLineY[i] = horizontalStart2;
        }

        // Seven left labels, top to bottom: top text, first high, second high, centre, second low,
        // first low, bottom text. Rows 0, 1, 5 and 6 are centred between two edges; rows 2, 3 and
        // 4 sit on edges 3, 5 and 7, the same edges the line mapper uses for those thresholds.
        // Adding leftTextSize / 2, an integer division, lowers the baseline about half a line so
        // the text sits roughly centred.
        for (int i = 0; i < 7; i++) {
            // Restores the colour and size for each row, because setLeftTextColor may have changed
            // the colour on the previous row. Right alignment puts the text's right end on startX,
            // the plot's left edge.
            resetLeftPaint();
            if (i == 0) {
                // Null text shows a dash in the default colour; only real text goes through
                // setLeftTextColor.
                if (leftTopText == null) {
                    canvas.drawText("-", horizontalDivideLineX[0], (horizontalDivideLineY[0] + horizontalDivideLineY[1]) / 2 + (leftTextSize / 2), leftPaint);
                } else {
                    setLeftTextColor(functionID, i, leftPaint);
                    canvas.drawText(leftTopText, horizontalDivideLineX[0], (horizontalDivideLineY[0] + horizontalDivideLineY[1]) / 2 + (leftTextSize / 2), leftPaint);
                }
            } else if (i == 1) {
                if (mADLoanStk != null) {
                    setLeftTextColor(functionID, i, leftPaint);
                    // The period length picks the ADLoanStk slot: 20 gives 0, 60 gives 1, 120
                    // gives 2, and anything else gives 3. The same four-way choice repeats for
                    // every row and for the dates and lines below.
                    if (period == PERIOD[0]) {
                        // A stored value of exactly 0 is shown as a dash. The first high, second
                        // high and second low rows do this, while the centre and first low rows
                        // print the number as it is.
                        String s = mADLoanStk.leftIndexAFirstHigh[0] != 0 ?
                                "" + mADLoanStk.leftIndexAFirstHigh[0] : "-";
                        // Centred between edges 1 and 2; in the example the baseline is (59 + 103)
                        // / 2 + 15 = 96.
                        canvas.drawText(s, horizontalDivideLineX[0], (horizontalDivideLineY[1] + horizontalDivideLineY[2]) / 2 + (leftTextSize / 2), leftPaint);
                    } else if (period == PERIOD[1]) {
                        String s = mADLoanStk.leftIndexAFirstHigh[1] != 0 ?
                                "" + mADLoanStk.leftIndexAFirstHigh[1] : "-";
                        canvas.drawText(s, horizontalDivideLineX[0], (horizontalDivideLineY[1] + horizontalDivideLineY[2]) / 2 + (leftTextSize / 2), leftPaint);
                    } else if (period == PERIOD[2]) {
                        String s = mADLoanStk.leftIndexAFirstHigh[2] != 0 ?
                                "" + mADLoanStk.leftIndexAFirstHigh[2] : "-";
                        canvas.drawText(s, horizontalDivideLineX[0], (horizontalDivideLineY[1] + horizontalDivideLineY[2]) / 2 + (leftTextSize / 2), leftPaint);
                    } else {
                        String s = mADLoanStk.leftIndexAFirstHigh[3] != 0 ?
                                "" + mADLoanStk.leftIndexAFirstHigh[3] : "-";
                        canvas.drawText(s, horizontalDivideLineX[0], (horizontalDivideLineY[1] + horizontalDivideLineY[2]) / 2 + (leftTextSize / 2), leftPaint);
                    }

                } else {
                    canvas.drawText("-", horizontalDivideLineX[0], (horizontalDivideLineY[1] + horizontalDivideLineY[2]) / 2 + (leftTextSize / 2), leftPaint);
                }
            } else if (i == 2) {
                if (mADLoanStk != null) {
                    setLeftTextColor(functionID, i, leftPaint);
                    if (period == PERIOD[0]) {
                        String s = mADLoanStk.leftIndexASecondHigh[0] != 0 ?
                                "" + mADLoanStk.leftIndexASecondHigh[0] : "-";
                        // Baseline on edge 3, the edge the line mapper uses for an exact
                        // second-high value.
                        canvas.drawText(s, horizontalDivideLineX[0], horizontalDivideLineY[3] + (leftTextSize / 2), leftPaint);
                    } else if (period == PERIOD[1]) {
                        String s = mADLoanStk.leftIndexASecondHigh[1] != 0 ?
                                "" + mADLoanStk.leftIndexASecondHigh[1] : "-";
                        canvas.drawText(s, horizontalDivideLineX[0], horizontalDivideLineY[3] + (leftTextSize / 2), leftPaint);
                    } else if (period == PERIOD[2]) {
                        String s = mADLoanStk.leftIndexASecondHigh[2] != 0 ?
                                "" + mADLoanStk.leftIndexASecondHigh[2] : "-";
                        canvas.drawText(s, horizontalDivideLineX[0], horizontalDivideLineY[3] + (leftTextSize / 2), leftPaint);
                    } else {
                        String s = mADLoanStk.leftIndexASecondHigh[3] != 0 ?
                                "" + mADLoanStk.leftIndexASecondHigh[3] : "-";
                        canvas.drawText(s, horizontalDivideLineX[0], horizontalDivideLineY[3] + (leftTextSize / 2), leftPaint);
                    }
                } else {
                    canvas.drawText("-", horizontalDivideLineX[0], horizontalDivideLineY[3] + (leftTextSize / 2), leftPaint);
                }
            } else if (i == 3) {
                if (mADLoanStk != null) {
                    setLeftTextColor(functionID, i, leftPaint);
                    if (period == PERIOD[0]) {
                        canvas.drawText("" + mADLoanStk.leftIndexACenter[0], horizontalDivideLineX[0], horizontalDivideLineY[5] + (leftTextSize / 2), leftPaint);
                    } else if (period == PERIOD[1]) {
                        canvas.drawText("" + mADLoanStk.leftIndexACenter[1], horizontalDivideLineX[0], horizontalDivideLineY[5] + (leftTextSize / 2), leftPaint);
                    } else if (period == PERIOD[2]) {
                        canvas.drawText("" + mADLoanStk.leftIndexACenter[2], horizontalDivideLineX[0], horizontalDivideLineY[5] + (leftTextSize / 2), leftPaint);
                    } else {
                        canvas.drawText("" + mADLoanStk.leftIndexACenter[3], horizontalDivideLineX[0], horizontalDivideLineY[5] + (leftTextSize / 2), leftPaint);
                    }
                } else {
                    // Without data the centre row shows "0" instead of a dash, on both sides.
                    canvas.drawText("0", horizontalDivideLineX[0], horizontalDivideLineY[5] + (leftTextSize / 2), leftPaint);
                }
            } else if (i == 4) {
                if (mADLoanStk != null) {
                    setLeftTextColor(functionID, i, leftPaint);
                    if (period == PERIOD[0]) {
                        String s = mADLoanStk.leftIndexASecondLow[0] != 0 ?
                                "" + mADLoanStk.leftIndexASecondLow[0] : "-";
                        canvas.drawText(s, horizontalDivideLineX[0], horizontalDivideLineY[7] + (leftTextSize / 2), leftPaint);
                    } else if (period == PERIOD[1]) {
                        String s = mADLoanStk.leftIndexASecondLow[1] != 0 ?
                                "" + mADLoanStk.leftIndexASecondLow[1] : "-";
                        canvas.drawText(s, horizontalDivideLineX[0], horizontalDivideLineY[7] + (leftTextSize / 2), leftPaint);
                    } else if (period == PERIOD[2]) {
                        String s = mADLoanStk.leftIndexASecondLow[2] != 0 ?
                                "" + mADLoanStk.leftIndexASecondLow[2] : "-";
                        canvas.drawText(s, horizontalDivideLineX[0], horizontalDivideLineY[7] + (leftTextSize / 2), leftPaint);
                    } else {
                        String s = mADLoanStk.leftIndexASecondLow[3] != 0 ?
                                "" + mADLoanStk.leftIndexASecondLow[3] : "-";
                        canvas.drawText(s, horizontalDivideLineX[0], horizontalDivideLineY[7] + (leftTextSize / 2), leftPaint);
                    }
                } else {
                    canvas.drawText("-", horizontalDivideLineX[0], horizontalDivideLineY[7] + (leftTextSize / 2), leftPaint);
                }
            } else if (i == 5) {
                if (mADLoanStk != null) {
                    setLeftTextColor(functionID, i, leftPaint);
                    if (period == PERIOD[0]) {
                        String s = "" + mADLoanStk.leftIndexAFirstLow[0];
                        // Centred between edges 8 and 9, one band above edge 9, which the mapper
                        // uses for an exact first-low value.
                        canvas.drawText(s, horizontalDivideLineX[0], (horizontalDivideLineY[8] + horizontalDivideLineY[9]) / 2 + (leftTextSize / 2), leftPaint);
                    } else if (period == PERIOD[1]) {
                        String s = "" + mADLoanStk.leftIndexAFirstLow[1];
                        canvas.drawText(s, horizontalDivideLineX[0], (horizontalDivideLineY[8] + horizontalDivideLineY[9]) / 2 + (leftTextSize / 2), leftPaint);
                    } else if (period == PERIOD[2]) {
                        String s = "" + mADLoanStk.leftIndexAFirstLow[2];
                        canvas.drawText(s, horizontalDivideLineX[0], (horizontalDivideLineY[8] + horizontalDivideLineY[9]) / 2 + (leftTextSize / 2), leftPaint);
                    } else {
                        String s = "" + mADLoanStk.leftIndexAFirstLow[3];
                        canvas.drawText(s, horizontalDivideLineX[0], (horizontalDivideLineY[8] + horizontalDivideLineY[9]) / 2 + (leftTextSize / 2), leftPaint);
                    }
                } else {
                    canvas.drawText("-", horizontalDivideLineX[0], (horizontalDivideLineY[8] + horizontalDivideLineY[9]) / 2 + (leftTextSize / 2), leftPaint);
                }
            } else {
                // Bottom text is centred in the last band, between edges 9 and 10.
                if (leftBottomText == null) {
                    canvas.drawText("-", horizontalDivideLineX[0], (horizontalDivideLineY[9] + horizontalDivideLineY[10]) / 2 + (leftTextSize / 2), leftPaint);
                } else {
                    setLeftTextColor(functionID, i, leftPaint);
                    canvas.drawText(leftBottomText, horizontalDivideLineX[0], (horizontalDivideLineY[9] + horizontalDivideLineY[10]) / 2 + (leftTextSize / 2), leftPaint);
                }
            }

        }

        // Right labels use the same rows and vertical positions as the left ones, and leftTextSize
        // still sets their baseline offset. None of the right-hand data rows turn 0 into a dash.
        for (int i = 0; i < 7; i++) {

            // Added to horizontalDivideLineX[0], which is startX, this right-aligns the text at
            // width − 4 × rightTextSize + 4 × leftTextSize. With equal text sizes that is the
            // view's right edge, for example 120 + 880 = 1000.
            float xLeft = width - rightTextSize * 4;
            resetRightPaint();
            // Unlike the left side, the colour is chosen for every row before any null or data
            // check, so dashes follow the functionID rule as well.
            setRightTextColor(functionID, i, rightPaint);
            if (i == 0) {
                if (rightTopText == null) {
                    canvas.drawText("-", horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[0] + horizontalDivideLineY[1]) / 2 + (leftTextSize / 2), rightPaint);
                } else {
                    setRightTextColor(functionID, i, rightPaint);
                    canvas.drawText(rightTopText, horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[0] + horizontalDivideLineY[1]) / 2 + (leftTextSize / 2), rightPaint);
                }
            } else if (i == 1) {
                if (mADLoanStk != null) {
                    if (period == PERIOD[0]) {
                        String s = "" + mADLoanStk.rightIndexAFirstHigh[0];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[1] + horizontalDivideLineY[2]) / 2 + (leftTextSize / 2), rightPaint);
                    } else if (period == PERIOD[1]) {
                        String s = "" + mADLoanStk.rightIndexAFirstHigh[1];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[1] + horizontalDivideLineY[2]) / 2 + (leftTextSize / 2), rightPaint);
                    } else if (period == PERIOD[2]) {
                        String s = "" + mADLoanStk.rightIndexAFirstHigh[2];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[1] + horizontalDivideLineY[2]) / 2 + (leftTextSize / 2), rightPaint);
                    } else {
                        String s = "" + mADLoanStk.rightIndexAFirstHigh[3];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[1] + horizontalDivideLineY[2]) / 2 + (leftTextSize / 2), rightPaint);
                    }

                } else {
                    canvas.drawText("-", horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[1] + horizontalDivideLineY[2]) / 2 + (leftTextSize / 2), rightPaint);
                }
            } else if (i == 2) {
                if (mADLoanStk != null) {
                    if (period == PERIOD[0]) {
                        String s = "" + mADLoanStk.rightIndexASecondHigh[0];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[3] + (leftTextSize / 2), rightPaint);
                    } else if (period == PERIOD[1]) {
                        String s = "" + mADLoanStk.rightIndexASecondHigh[1];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[3] + (leftTextSize / 2), rightPaint);
                    } else if (period == PERIOD[2]) {
                        String s = "" + mADLoanStk.rightIndexASecondHigh[2];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[3] + (leftTextSize / 2), rightPaint);
                    } else {
                        String s = "" + mADLoanStk.rightIndexASecondHigh[3];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[3] + (leftTextSize / 2), rightPaint);
                    }
                } else {
                    canvas.drawText("-", horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[3] + (leftTextSize / 2), rightPaint);
                }
            } else if (i == 3) {
                if (mADLoanStk != null) {
                    if (period == PERIOD[0]) {
                        String s = "" + mADLoanStk.rightIndexACenter[0];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[5] + (leftTextSize / 2), rightPaint);
                    } else if (period == PERIOD[1]) {
                        String s = "" + mADLoanStk.rightIndexACenter[1];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[5] + (leftTextSize / 2), rightPaint);
                    } else if (period == PERIOD[2]) {
                        String s = "" + mADLoanStk.rightIndexACenter[2];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[5] + (leftTextSize / 2), rightPaint);
                    } else {
                        String s = "" + mADLoanStk.rightIndexACenter[3];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[5] + (leftTextSize / 2), rightPaint);
                    }
                } else {
                    canvas.drawText("0", horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[5] + (leftTextSize / 2), rightPaint);
                }
            } else if (i == 4) {
                if (mADLoanStk != null) {
                    if (period == PERIOD[0]) {
                        String s = "" + mADLoanStk.rightIndexASecondLow[0];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[7] + (leftTextSize / 2), rightPaint);
                    } else if (period == PERIOD[1]) {
                        String s = "" + mADLoanStk.rightIndexASecondLow[1];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[7] + (leftTextSize / 2), rightPaint);
                    } else if (period == PERIOD[2]) {
                        String s = "" + mADLoanStk.rightIndexASecondLow[2];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[7] + (leftTextSize / 2), rightPaint);
                    } else {
                        String s = "" + mADLoanStk.rightIndexASecondLow[3];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[7] + (leftTextSize / 2), rightPaint);
                    }
                } else {
                    canvas.drawText("-", horizontalDivideLineX[0] + xLeft, horizontalDivideLineY[7] + (leftTextSize / 2), rightPaint);
                }
            } else if (i == 5) {
                if (mADLoanStk != null) {
                    if (period == PERIOD[0]) {
                        String s = "" + mADLoanStk.rightIndexAFirstLow[0];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[8] + horizontalDivideLineY[9]) / 2 + (leftTextSize / 2), rightPaint);
                    } else if (period == PERIOD[1]) {
                        String s = "" + mADLoanStk.rightIndexAFirstLow[1];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[8] + horizontalDivideLineY[9]) / 2 + (leftTextSize / 2), rightPaint);
                    } else if (period == PERIOD[2]) {
                        String s = "" + mADLoanStk.rightIndexAFirstLow[2];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[8] + horizontalDivideLineY[9]) / 2 + (leftTextSize / 2), rightPaint);
                    } else {
                        String s = "" + mADLoanStk.rightIndexAFirstLow[3];
                        canvas.drawText(s, horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[8] + horizontalDivideLineY[9]) / 2 + (leftTextSize / 2), rightPaint);
                    }
                } else {
                    canvas.drawText("-", horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[8] + horizontalDivideLineY[9]) / 2 + (leftTextSize / 2), rightPaint);
                }
            } else {
                if (rightBottomText == null) {
                    canvas.drawText("-", horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[9] + horizontalDivideLineY[10]) / 2 + (leftTextSize / 2), rightPaint);
                } else {
                    canvas.drawText(rightBottomText, horizontalDivideLineX[0] + xLeft, (horizontalDivideLineY[9] + horizontalDivideLineY[10]) / 2 + (leftTextSize / 2), rightPaint);
                }
            }

        }

        // Column edges run from startX to width − endX, 38 pixels apart from 120 to 880 in the
        // example. They must be filled before the date and line code below, since both read them.
        for (int i = 0; i < verticalBGDivideLineNum + 2; i++) {
            verticalDivideLineX[i] = startX + i * verticalBGDiff;
            verticalDivideLineY[i] = height - (startY + endY);
        }

        //底下時間
        float bottomDateDiff = verticalBGDiff;

        // Dates are drawn only after data is set; without data the date row stays empty.
        if (mADLoanStk != null) {

            // Columns are walked left to right while the item index counts down, so column j shows
            // item num − j: with 20 columns, item 19 is at the left and item 0 at the right.
            int dataIndex = verticalBGDivideLineNum;

            for (int j = 0; j < verticalBGDivideLineNum + 1; j++) {
                if (dataIndex < 0) break;

                String s = "-";
                // An index past the list end or a null list or field throws inside the try and
                // leaves s as a dash. Commas are stripped after trimming.
                try {
                    s = mADLoanStk.item.get(dataIndex).a.trim().replaceAll(",", "");
                } catch (Exception e) {
                }


                // The first argument is the slot chosen as for the labels; onDrawDate spaces its
                // labels by the period field itself.
                if (period == PERIOD[0]) {
                    onDrawDate(0, j, dataIndex, s, startX, bottomDateDiff, canvas);
                } else if (period == PERIOD[1]) {
                    onDrawDate(1, j, dataIndex, s, startX, bottomDateDiff, canvas);
                } else if (period == PERIOD[2]) {
                    onDrawDate(2, j, dataIndex, s, startX, bottomDateDiff, canvas);
                } else {
                    onDrawDate(3, j, dataIndex, s, startX, bottomDateDiff, canvas);
                }
                // Steps down one item for the next column to the right.
                dataIndex--;
            }


        }

        //折線圖
        if (mADLoanStk != null) {
            // Builds two polylines: field b values against the leftIndexA thresholds, and field d
            // values against the rightIndexA thresholds. Points are collected first and joined
            // afterwards, so each path links only the columns that produced points.
            Path twoOtherPath = new Path();
            Path threeOtherPath = new Path();
            int dataIndex = verticalBGDivideLineNum;

            ArrayList<Float> twoOtherDrawPointX = new ArrayList<Float>();
            ArrayList<Float> twoOtherDrawPointY = new ArrayList<Float>();

            ArrayList<Float> threeOtherDrawPointX = new ArrayList<Float>();
            ArrayList<Float> threeOtherDrawPointY = new ArrayList<Float>();
            for (int j = 0; j < verticalBGDivideLineNum + 1; j++) {
                if (dataIndex < 0) break;

                // Unlike the date read, this read is not wrapped in a try block. Columns with no
                // matching item are skipped, and fields b and d must be non-null.
                if (dataIndex >= mADLoanStk.item.size()) {
                    dataIndex--;
                    continue;
                }
                // A value that does not parse stays 0 because of the empty catch, and that 0 is
                // then mapped through the thresholds like any other value.
                String s2 = mADLoanStk.item.get(dataIndex).b.trim().replaceAll(",", "");

                float value = 0;
                try {
                    value = Float.parseFloat(s2);
                } catch (Exception e) {
                }

                // Same parsing for field d, which feeds the second line.
                String s3 = mADLoanStk.item.get(dataIndex).d.trim().replaceAll(",", "");

                float value2 = 0;
                try {
                    value2 = Float.parseFloat(s3);
                } catch (Exception e) {
                }

                // Each point sits at the horizontal centre of its column, for example (120 + 158)
                // / 2 = 139 for column 0 in the example. j is at most num, so j + 1 stays inside
                // the num + 2 edges.
                float value2X = (verticalDivideLineX[j] + verticalDivideLineX[j + 1]) / 2;
                // The boolean picks the left or right threshold arrays. Each call appends exactly
                // one x and one y, so each pair of coordinate lists stays the same length.
                if (period == PERIOD[0]) {
                    onDrawOtherBrokenLine(0, j, twoOtherDrawPointX, twoOtherDrawPointY, value, true, value2X, twoOtherPath);
                    onDrawOtherBrokenLine(0, j, threeOtherDrawPointX, threeOtherDrawPointY, value2, false, value2X, threeOtherPath);
                } else if (period == PERIOD[1]) {
                    onDrawOtherBrokenLine(1, j, twoOtherDrawPointX, twoOtherDrawPointY, value, true, value2X, twoOtherPath);
                    onDrawOtherBrokenLine(1, j, threeOtherDrawPointX, threeOtherDrawPointY, value2, false, value2X, threeOtherPath);
                } else if (period == PERIOD[2]) {
                    onDrawOtherBrokenLine(2, j, twoOtherDrawPointX, twoOtherDrawPointY, value, true, value2X, twoOtherPath);
                    onDrawOtherBrokenLine(2, j, threeOtherDrawPointX, threeOtherDrawPointY, value2, false, value2X, threeOtherPath);
                } else {
                    onDrawOtherBrokenLine(3, j, twoOtherDrawPointX, twoOtherDrawPointY, value, true, value2X, twoOtherPath);
                    onDrawOtherBrokenLine(3, j, threeOtherDrawPointX, threeOtherDrawPointY, value2, false, value2X, threeOtherPath);
                }
                dataIndex--;
            }

            //統一繪製劃線
            int twoOtherSize = twoOtherDrawPointX.size();
            // The first point starts the path with moveTo and the rest join with lineTo, so a
            // skipped column becomes a straight segment across it. An empty list leaves the path
            // empty and nothing is stroked.
            for (int i = 0; i < twoOtherSize; i++) {

                if (i == 0) {
                    twoOtherPath.moveTo(twoOtherDrawPointX.get(i), twoOtherDrawPointY.get(i));
                } else {
                    twoOtherPath.lineTo(twoOtherDrawPointX.get(i), twoOtherDrawPointY.get(i));
                }
            }
            // Stroked with the two-line paint, whose width comes from priceLineWidth.
            canvas.drawPath(twoOtherPath, twoOtherLinePaint);
            // Markers are drawn after the line so they sit on top; the point paint's stroke width,
            // scaled from 2, sets the marker size.
            for (int i = 0; i < twoOtherSize; i++) {
                canvas.drawPoint(twoOtherDrawPointX.get(i), twoOtherDrawPointY.get(i), twoOtherPointPaint);
            }

            // Same build and draw for the second line, which is drawn after the first and so
            // appears above it where they cross.
            int threeOtherSize = threeOtherDrawPointX.size();
            for (int i = 0; i < threeOtherSize; i++) {
                if (i == 0) {
                    threeOtherPath.moveTo(threeOtherDrawPointX.get(i), threeOtherDrawPointY.get(i));
                } else {
                    threeOtherPath.lineTo(threeOtherDrawPointX.get(i), threeOtherDrawPointY.get(i));
                }
            }
            canvas.drawPath(threeOtherPath, threeOtherLinePaint);
            for (int i = 0; i < threeOtherSize; i++) {
                canvas.drawPoint(threeOtherDrawPointX.get(i), threeOtherDrawPointY.get(i), threeOtherPointPaint);
            }

        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onDraw relies on these sizes and sees 0 until the first layout pass.
        width = right - left;
        height = bottom - top;
    }

    public void setContentData(ADLoanStk m, int p) {
        // p is a period length such as 60, not a slot index. setPeriod repeats the assignment,
        // then resizes the columns and posts the redraw.
        mADLoanStk = m;
        period = p;
        setPeriod(period);

    }

    public void setIsFullScreen(String iD, boolean fullScreen) {
        // Only stored. On the next draw, whether the ID is empty decides the side label colours;
        // no redraw is requested here.
        functionID = iD;
        isFullScreen = fullScreen;
    }

    public void setPeriod(int p) {
        period = p;
        // The column count follows the period: 60 gives 59 divider lines, 60 columns and 61 edge
        // slots.
        setVerticalDivideNum(period);
        // requestLayout and postInvalidate are posted through runOnUiThread on the stored
        // activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                postInvalidate();
            }
        });
    }

    private void setVerticalDivideNum(int p) {

        // Every branch stores p − 1, so afterwards the column count equals p and the edge arrays
        // get p + 1 entries.
        switch (p) {
            case 0:
                verticalBGDivideLineNum = p - 1;
                break;
            case 1:
                verticalBGDivideLineNum = p - 1;
                break;
            case 2:
                verticalBGDivideLineNum = p - 1;
                break;
            case 3:
                verticalBGDivideLineNum = p - 1;
                break;
            default:
                verticalBGDivideLineNum = p - 1;
                break;

        }

        // The new arrays match the new count; onDraw fills them on its next pass before anything
        // reads them.
        verticalDivideLineX = new float[verticalBGDivideLineNum + 2];
        verticalDivideLineY = new float[verticalBGDivideLineNum + 2];
    }

    public void setHasVol(boolean s) {
        hasVol = s;
    }

    public void setPricePointShow(boolean s) {
        hasPricePoint = s;
    }

    public void setTopBottomMargin(int i) {
        // Read as startY on the next draw; this setter requests neither layout nor redraw.
        topBottomMargin = i;
    }

    public void setBottomDateTextSizeAndColor(int size, int color) {
        // The paint takes the values now, and resetDatePaint reapplies them from these fields each
        // time onDrawDate resets the paint, so they persist.
        bottomDateTextSize = size;
        bottomDateColor = color;
        bottomDatePaint.setColor(bottomDateColor);
        bottomDatePaint.setTextSize(size);
        requestLayout();
        postInvalidate();
    }

    public void setDataBGColor(int color) {
        // Reset first so the fill style is restored before the new colour goes on.
        dataBGColor = color;
        resetDataBGPaint();
        dataBGPaint.setColor(dataBGColor);
        requestLayout();
        postInvalidate();
    }

    /**
     * 設定橫線個數
     */
    public void setHorizontalLineNumAndColor(int number, int color) {
        // onDraw reads horizontalDivideLineY at fixed indices up to 10, so this needs a number of
        // at least 9. Any other value also changes the band height and moves every label and
        // point.
        horizontalLineNum = number;
        horizontalLineColor = color;
        resetHorizontalLinePaint();
        horizontalLinePaint.setColor(horizontalLineColor);
        horizontalDivideLineX = new float[horizontalLineNum + 2];
        horizontalDivideLineY = new float[horizontalLineNum + 2];
        requestLayout();
        postInvalidate();
    }

    /**
     * 設定橫線寬度
     */
    public void setHorizontalLineWidth(int width) {
        horizontalLineWidth = width;
        resetHorizontalLinePaint();
        horizontalLinePaint.setStrokeWidth(horizontalLineWidth);
        requestLayout();
        postInvalidate();
    }

    public void setLeftTextSizeAndColor(int size, int color) {
        // leftTextSize also sets the left label column (4 × size), the bottom inset, the baseline
        // offsets on both sides, the date baseline and the height of the last-date box.
        leftTextSize = size;
        leftTextColor = color;
        resetLeftPaint();
        leftPaint.setTextSize(leftTextSize);
        leftPaint.setColor(leftTextColor);
        requestLayout();
        postInvalidate();
    }

    public void setRightTextSizeAndColor(int size, int color) {
        // rightTextSize sets the right label column width (endX) and, through xLeft, where the
        // right labels end.
        rightTextSize = size;
        rightTextColor = color;
        resetRightPaint();
        rightPaint.setTextSize(rightTextSize);
        rightPaint.setColor(rightTextColor);
        requestLayout();
        postInvalidate();
    }


    public void setLeftText(String top, String bottom) {
        // A null string makes onDraw show a dash in that slot.
        leftTopText = top;
        leftBottomText = bottom;
        requestLayout();
        postInvalidate();
    }

    public void setRightText(String top, String bottom) {
        rightTopText = top;
        rightBottomText = bottom;
        requestLayout();
        postInvalidate();
    }

    /**
     * The count, colour and paint change here and the boundary arrays are resized to match;
     * setPeriod later overrides the count.
     */
    public void setVerticalBGDivideLineNumAndColor(int number, int color) {
        verticalBGDivideLineNum = number;
        verticalDivideLineX = new float[verticalBGDivideLineNum + 2];
        verticalDivideLineY = new float[verticalBGDivideLineNum + 2];
        verticalBGDivideLineColor = color;
        resetVerticalBGDivideLinePaint();
        verticalBGDivideLinePaint.setColor(verticalBGDivideLineColor);
        verticalBGDivideLinePaint.setStrokeWidth(verticalBGDivideLineNum);
        requestLayout();
        postInvalidate();
    }

    public void setPriceLineWidthAndColor(int w, int color) {
        // priceLineWidth is also read by setOtherTwoLineColor and setOtherThreeLineColor, so the
        // two polylines take a new width only when those setters run after this one.
        priceLineWidth = w;
        priceLineColor = color;
        restPriceLinePaint();
        priceLinePaint.setColor(color);
        priceLinePaint.setStrokeWidth(w);
        requestLayout();
        postInvalidate();
    }

    public void setOtherTwoLineColor(int color) {
        twoOtherLineColor = color;
        twoOtherLinePaint.setColor(twoOtherLineColor);
        twoOtherLinePaint.setStrokeWidth(priceLineWidth);
        requestLayout();
        postInvalidate();
    }

    public void setOtherThreeLineColor(int color) {
        threeOtherLineColor = color;
        threeOtherLinePaint.setColor(threeOtherLineColor);
        threeOtherLinePaint.setStrokeWidth(priceLineWidth);
        requestLayout();
        postInvalidate();
    }

    private void resetHorizontalLinePaint() {
        // reset() returns the paint to its defaults, so any attribute not set again after this
        // call is lost.
        horizontalLinePaint.reset();
        horizontalLinePaint.setAntiAlias(true);
    }

    private void resetLeftPaint() {
        // Rebuilds the label paint from the current fields; this is how onDraw undoes a colour
        // change made for one row.
        leftPaint.reset();
        leftPaint.setAntiAlias(true);
        leftPaint.setTextAlign(Paint.Align.RIGHT);
        leftPaint.setColor(leftTextColor);
        leftPaint.setTextSize(leftTextSize);
    }

    private void resetRightPaint() {
        rightPaint.reset();
        rightPaint.setAntiAlias(true);
        rightPaint.setTextAlign(Paint.Align.RIGHT);
        rightPaint.setColor(rightTextColor);
        rightPaint.setTextSize(rightTextSize);
    }

    private void resetVerticalBGDivideLinePaint() {
        verticalBGDivideLinePaint.reset();
        verticalBGDivideLinePaint.setAntiAlias(true);
    }

    private void restPriceLinePaint() {
        priceLinePaint.reset();
        priceLinePaint.setAntiAlias(true);
        priceLinePaint.setStyle(Paint.Style.STROKE);
    }

    private void resetDataBGPaint() {
        dataBGPaint.reset();
        dataBGPaint.setAntiAlias(true);
        dataBGPaint.setStyle(Paint.Style.FILL);
    }

    private void resetDatePaint() {
        // Restores STROKE style and the configured size and colour, undoing the FILL style and
        // skin colours used for the last-date box.
        bottomDatePaint.reset();
        bottomDatePaint.setAntiAlias(true);
        bottomDatePaint.setStyle(Paint.Style.STROKE);
        bottomDatePaint.setTextSize(bottomDateTextSize);
        bottomDatePaint.setColor(bottomDateColor);
    }

    private void resetOtherTwoLinePaint() {
        // Does not call reset(), so attributes set earlier survive; only these four are applied.
        twoOtherLinePaint.setAntiAlias(true);
        twoOtherLinePaint.setStrokeWidth(priceLineWidth);
        twoOtherLinePaint.setColor(twoOtherLineColor);
        twoOtherLinePaint.setStyle(Paint.Style.STROKE);
    }

    private void resetOtherTwoPointPaint() {
        twoOtherPointPaint.setAntiAlias(true);
        twoOtherPointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        twoOtherPointPaint.setColor(twoOtherLineColor);
        twoOtherPointPaint.setStyle(Paint.Style.FILL);
    }

    private void resetOtherThreeLinePaint() {
        threeOtherLinePaint.setAntiAlias(true);
        threeOtherLinePaint.setStrokeWidth(priceLineWidth);
        threeOtherLinePaint.setColor(threeOtherLineColor);
        threeOtherLinePaint.setStyle(Paint.Style.STROKE);
    }

    private void resetOtherThreePointPaint() {
        threeOtherPointPaint.setAntiAlias(true);
        threeOtherPointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        threeOtherPointPaint.setColor(threeOtherLineColor);
        threeOtherPointPaint.setStyle(Paint.Style.FILL);
    }


    private void onDrawDate(int mode, int index, int dataIndex, String date, float startX, float bottomDateDiff, Canvas canvas) {
        // Runs for any non-empty string, including the "-" placeholder.
        if (date != null && date.length() > 0) {
            StringBuilder sb = new StringBuilder(date);
            resetDatePaint();
            // Labels go at columns 0, 5, 10 and 15 times period / PERIOD[0]: columns 0, 5, 10 and
            // 15 for a period of 20, and 0, 15, 30 and 45 for 60. For periods under 20 the integer
            // division gives 0, so only column 0 matches.
            if (index == ((period / PERIOD[0]) * 0)
                    || index == ((period / PERIOD[0]) * 5)
                    || index == ((period / PERIOD[0]) * 10)
                    || index == ((period / PERIOD[0]) * 15)
            ) {

                if (date.equals("-")) {
                    canvas.drawText("-", verticalDivideLineX[index], horizontalDivideLineY[10] + leftTextSize, bottomDatePaint);
                } else {
                    // The first three characters are dropped, so any date other than the dash
                    // needs at least three characters or substring throws
                    // StringIndexOutOfBoundsException. The text starts at the column's left edge.
                    canvas.drawText(sb.substring(3, date.length()).toString(), verticalDivideLineX[index], horizontalDivideLineY[10] + leftTextSize, bottomDatePaint);
                }
            } else if (index == ((period / PERIOD[0]) * 17)) { //最後一筆
                String dataString = "-";
                try {
                    // Read inside a try, so a missing item 0 or a null field leaves the dash.
                    dataString = mADLoanStk.item.get(0).a.trim().replaceAll(",", "");
                } catch (Exception e) {
                }

                resetDatePaint();
                Rect bounds = new Rect();
                // bounds.right gives how far the text extends to the right of its origin; it sets
                // the width of the box.
                bottomDatePaint.getTextBounds(dataString, 0,
                        dataString.length(), bounds);


                bottomDatePaint.setStyle(Paint.Style.FILL);
                bottomDatePaint.setColor(SkinUtility.getColor(SkinKey.A16));
                // The box starts half a column right of this column's left edge, at its centre, is
                // padded by leftTextSize / 2 on each side, and runs down from edge 10 by
                // leftTextSize × 4/3. In the example, column 17 starts at 766, so the text starts
                // at 785 and the box at 770. index is at least 17 for any period of 20 or more, so
                // index − 1 exists.
                canvas.drawRect(verticalDivideLineX[index] + (verticalDivideLineX[index] - verticalDivideLineX[index - 1]) / 2 - (leftTextSize / 2),
                        horizontalDivideLineY[10],
                        verticalDivideLineX[index] + (verticalDivideLineX[index] - verticalDivideLineX[index - 1]) / 2 + bounds.right + (leftTextSize / 2),
                        horizontalDivideLineY[10] + leftTextSize + (leftTextSize / 3),
                        bottomDatePaint);
                resetDatePaint();
                bottomDatePaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                // After the reset, the text is drawn left-aligned from the column centre, inside
                // the box, in skin colour Z06.
                canvas.drawText(dataString,
                        verticalDivideLineX[index] + (verticalDivideLineX[index] - verticalDivideLineX[index - 1]) / 2,
                        horizontalDivideLineY[10] + leftTextSize, bottomDatePaint);
            }


        }
    }

    private void setLeftTextColor(String s, int i, Paint p) {
        // The colour depends only on the ID: a non-empty ID gives leftTextColor, and a null or
        // empty one gives skin colour Z06.
        if (s != null && !s.equals("")) {
            p.setColor(leftTextColor);
        } else {
            p.setColor(SkinUtility.getColor(SkinKey.Z06));
        }
    }

    private void setRightTextColor(String s, int i, Paint p) {
        // Same rule as setLeftTextColor, with rightTextColor for a non-empty ID.
        if (s != null && !s.equals("")) {
            p.setColor(rightTextColor);
        } else {
            p.setColor(SkinUtility.getColor(SkinKey.Z06));
        }
    }

    /**
     * Maps an int value to a y between edges 1 and 9 using the leftB or rightB thresholds, as
     * chosen by left. Parameter period is a slot index 0 to 3 and hides the field of the same
     * name.
     */
    private void onDrawBOtherBrokenLine(int period, int dataIndex, ArrayList<Float> x, ArrayList<Float> y, int value, boolean left, float xValue, Path path) {
        float LCenter = 0;
        float LFirstHigh = 0;
        float LSecondHigh = 0;
        float LFirstLow = 0;
        float LSecondLow = 0;

        if (left) {
            LCenter = mADLoanStk.leftBCenter[period];
            LFirstHigh = mADLoanStk.leftBFirstHigh[period];
            LSecondHigh = mADLoanStk.leftBSecondHigh[period];
            LFirstLow = mADLoanStk.leftBFirstLow[period];
            LSecondLow = mADLoanStk.leftBSecondLow[period];
        } else {
            LCenter = mADLoanStk.rightBCenter[period];
            LFirstHigh = mADLoanStk.rightBFirstHigh[period];
            LSecondHigh = mADLoanStk.rightBSecondHigh[period];
            LFirstLow = mADLoanStk.rightBFirstLow[period];
            LSecondLow = mADLoanStk.rightBSecondLow[period];
        }


        // Above centre the range splits into two linear pieces: second high to centre spans edges
        // 3 to 5, and first high to second high spans edges 1 to 3. Example with centre 0, second
        // high 50, first high 100 and the grid above: value 25 gives 147 + 25 / (50 / 88) = 191.
        if (value > LCenter) {


            if (value == LFirstHigh) { //value是最高值
                y.add(horizontalDivideLineY[1]);
            } else if (value == LSecondHigh) {
                y.add(horizontalDivideLineY[3]);
            } else {
                if (value < LSecondHigh) { //在第二與零中間

                    float yTemp = (LSecondHigh - value);
                    float valueIndex = yTemp / ((LSecondHigh - LCenter) / (horizontalDivideLineY[5] - horizontalDivideLineY[3]));
                    y.add(horizontalDivideLineY[3] + valueIndex);
                } else { //在第一與第二中間

                    float yTemp = (LFirstHigh - value);
                    float valueIndex = yTemp / ((LFirstHigh - LSecondHigh) / (horizontalDivideLineY[3] - horizontalDivideLineY[1]));
                    y.add(horizontalDivideLineY[1] + valueIndex);
                }
            }
            x.add(xValue);
        } else {

            // At or below centre, a value of exactly 0 goes to edge 5 whatever the centre value
            // is.
            if (value == 0) {
                x.add(xValue);
                y.add(horizontalDivideLineY[5]);
            } else {
                if (value == LFirstLow) { //value是最低值
                    y.add(horizontalDivideLineY[9]);
                } else if (value == LSecondLow) {
                    y.add(horizontalDivideLineY[7]);
                } else {
                    // Below second low, the offset from edge 7 uses the centre-to-second-low range
                    // scaled to the span from edge 7 to edge 9. Between second low and centre, it
                    // is measured from edge 5 over the span from edge 5 to edge 7.
                    if (value < LSecondLow) { //在第一與第二中間

                        float yTemp = (LSecondLow - value);
                        float valueIndex = yTemp / ((LCenter - LSecondLow) / (horizontalDivideLineY[9] - horizontalDivideLineY[7]));
                        y.add(horizontalDivideLineY[7] + valueIndex);
                    } else { //在第二與零中間

                        float yTemp = (LCenter - value);
                        float valueIndex = yTemp / ((LCenter - LSecondLow) / (horizontalDivideLineY[7] - horizontalDivideLineY[5]));
                        y.add(horizontalDivideLineY[5] + valueIndex);
                    }
                }

            }
            x.add(xValue);

        }
    }

    /**
     * Uses the right* threshold slot. Exact matches snap to edges 1, 3, 9 and 7; other values
     * scale the raw value itself, so above centre y = Y[1] + value × (FH − C) / (Y[5] − Y[1]).
     * Example: FH − C = 100 and a 176-pixel span put value 50 at Y[1] + 28.4.
     */
    private void onDrawBrokenLine(int period, int dataIndex, float value, ArrayList<Float> x, ArrayList<Float> y, float xValue, Path path) {
        float LCenter = mADLoanStk.rightCenter[period];
        float LFirstHigh = mADLoanStk.rightFirstHigh[period];
        float LSecondHigh = mADLoanStk.rightSecondHigh[period];
        float LFirstLow = mADLoanStk.rightFirstLow[period];
        float LSecondLow = mADLoanStk.rightSecondLow[period];


        if (value > LCenter) {


            if (value == LFirstHigh) { //value是最高值
                y.add(horizontalDivideLineY[1]);
            } else if (value == LSecondHigh) {
                y.add(horizontalDivideLineY[3]);
            } else {
                float valueIndex = value / ((horizontalDivideLineY[5] - horizontalDivideLineY[1]) / (LFirstHigh - LCenter));
                y.add(horizontalDivideLineY[1] + valueIndex);
            }
            x.add(xValue);
        } else {

            if (value == 0) {
                x.add(xValue);
                y.add(horizontalDivideLineY[5]);
            } else {
                if (value == LFirstLow) { //value是最低值
                    y.add(horizontalDivideLineY[9]);
                } else if (value == LSecondLow) {
                    y.add(horizontalDivideLineY[7]);
                } else {
                    // Below centre: y = Y[5] + value × (C − FL) / (Y[9] − Y[5]).
                    float valueIndex = value / ((horizontalDivideLineY[9] - horizontalDivideLineY[5]) / (LCenter - LFirstLow));
                    y.add(horizontalDivideLineY[5] + valueIndex);
                }

            }
            x.add(xValue);

        }
    }

    /**
     * Same piecewise mapping as the B version, but the five thresholds are parsed from
     * AfterMarketSecuritiesStock.RIGHT_PERCENT and the slot index does not affect them. xValue
     * arrives as an int and is widened to float.
     */
    private void onDrawCOtherBrokenLine(int period, int dataIndex, ArrayList<Float> x, ArrayList<Float> y, float value, int xValue, Path path) {
        float LCenter = 0;
        float LFirstHigh = 0;
        float LSecondHigh = 0;
        float LFirstLow = 0;
        float LSecondLow = 0;

        // Entries 2, 0, 1, 4 and 3 become centre, first high, second high, first low and second
        // low. Float.parseFloat throws NumberFormatException for a non-numeric entry and
        // NullPointerException for null, and nothing here catches either.
        LCenter = Float.parseFloat(AfterMarketSecuritiesStock.RIGHT_PERCENT[2]);
        LFirstHigh = Float.parseFloat(AfterMarketSecuritiesStock.RIGHT_PERCENT[0]);
        LSecondHigh = Float.parseFloat(AfterMarketSecuritiesStock.RIGHT_PERCENT[1]);
        LFirstLow = Float.parseFloat(AfterMarketSecuritiesStock.RIGHT_PERCENT[4]);
        LSecondLow = Float.parseFloat(AfterMarketSecuritiesStock.RIGHT_PERCENT[3]);


        if (value > LCenter) {


            if (value == LFirstHigh) { //value是最高值
                y.add(horizontalDivideLineY[1]);
            } else if (value == LSecondHigh) {
                y.add(horizontalDivideLineY[3]);
            } else {
                if (value < LSecondHigh) { //在第二與零中間

                    float yTemp = (LSecondHigh - value);
                    float valueIndex = yTemp / ((LSecondHigh - LCenter) / (horizontalDivideLineY[5] - horizontalDivideLineY[3]));
                    y.add(horizontalDivideLineY[3] + valueIndex);
                } else { //在第一與第二中間

                    float yTemp = (LFirstHigh - value);
                    float valueIndex = yTemp / ((LFirstHigh - LSecondHigh) / (horizontalDivideLineY[3] - horizontalDivideLineY[1]));
                    y.add(horizontalDivideLineY[1] + valueIndex);
                }
            }
            x.add((float) xValue);
        } else {

            if (value == 0) {
                x.add((float) xValue);
                y.add(horizontalDivideLineY[5]);
            } else {
                if (value == LFirstLow) { //value是最低值
                    y.add(horizontalDivideLineY[9]);
                } else if (value == LSecondLow) {
                    y.add(horizontalDivideLineY[7]);
                } else {
                    // Unlike the B version, this piece needs the value strictly between first low
                    // and second low, and it interpolates over that range. Any other value below
                    // centre, including one under first low, uses the centre-to-second-low piece
                    // measured from edge 5.
                    if (value > LFirstLow && value < LSecondLow) { //在第一與第二中間

                        float yTemp = (LSecondLow - value);
                        float valueIndex = yTemp / ((LSecondLow - LFirstLow) / (horizontalDivideLineY[9] - horizontalDivideLineY[7]));
                        y.add(horizontalDivideLineY[7] + valueIndex);
                    } else { //在第二與零中間

                        float yTemp = (LCenter - value);
                        float valueIndex = yTemp / ((LCenter - LSecondLow) / (horizontalDivideLineY[7] - horizontalDivideLineY[5]));
                        y.add(horizontalDivideLineY[5] + valueIndex);
                    }
                }

            }
            x.add((float) xValue);

        }
    }

    /**
     * Same mapping as the C version, with thresholds from the leftD arrays at the given slot.
     */
    private void onDrawDOtherBrokenLine(int period, int dataIndex, ArrayList<Float> x, ArrayList<Float> y, float value, int xValue, Path path) {
        float LCenter = 0;
        float LFirstHigh = 0;
        float LSecondHigh = 0;
        float LFirstLow = 0;
        float LSecondLow = 0;

        LCenter = mADLoanStk.leftDCenter[period];
        LFirstHigh = mADLoanStk.leftDFirstHigh[period];
        LSecondHigh = mADLoanStk.leftDSecondHigh[period];
        LFirstLow = mADLoanStk.leftDFirstLow[period];
        LSecondLow = mADLoanStk.leftDSecondLow[period];


        if (value > LCenter) {


            if (value == LFirstHigh) { //value是最高值
                y.add(horizontalDivideLineY[1]);
            } else if (value == LSecondHigh) {
                y.add(horizontalDivideLineY[3]);
            } else {
                if (value < LSecondHigh) { //在第二與零中間

                    float yTemp = (LSecondHigh - value);
                    float valueIndex = yTemp / ((LSecondHigh - LCenter) / (horizontalDivideLineY[5] - horizontalDivideLineY[3]));
                    y.add(horizontalDivideLineY[3] + valueIndex);
                } else { //在第一與第二中間

                    float yTemp = (LFirstHigh - value);
                    float valueIndex = yTemp / ((LFirstHigh - LSecondHigh) / (horizontalDivideLineY[3] - horizontalDivideLineY[1]));
                    y.add(horizontalDivideLineY[1] + valueIndex);
                }
            }
            x.add((float) xValue);
        } else {

            if (value == 0) {
                x.add((float) xValue);
                y.add(horizontalDivideLineY[5]);
            } else {
                if (value == LFirstLow) { //value是最低值
                    y.add(horizontalDivideLineY[9]);
                } else if (value == LSecondLow) {
                    y.add(horizontalDivideLineY[7]);
                } else {
                    if (value > LFirstLow && value < LSecondLow) { //在第一與第二中間

                        float yTemp = (LSecondLow - value);
                        float valueIndex = yTemp / ((LSecondLow - LFirstLow) / (horizontalDivideLineY[9] - horizontalDivideLineY[7]));
                        y.add(horizontalDivideLineY[7] + valueIndex);
                    } else { //在第二與零中間

                        float yTemp = (LCenter - value);
                        float valueIndex = yTemp / ((LCenter - LSecondLow) / (horizontalDivideLineY[7] - horizontalDivideLineY[5]));
                        y.add(horizontalDivideLineY[5] + valueIndex);
                    }
                }

            }
            x.add((float) xValue);

        }
    }


    /**
     * The mapper onDraw uses: left picks the leftIndexA thresholds (the field b line), otherwise
     * the rightIndexA thresholds (the field d line), at slot period 0 to 3, which hides the field.
     * Exact matches snap to edges 1, 3, 5, 9 and 7; any other value uses one linear piece per side
     * of the centre.
     */
    private void onDrawOtherBrokenLine(int period, int dataIndex, ArrayList<Float> x, ArrayList<Float> y, float value, boolean left, float xValue, Path path) {
        float LCenter = 0;
        float LFirstHigh = 0;
        float LSecondHigh = 0;
        float LFirstLow = 0;
        float LSecondLow = 0;

        if (left) {
            LCenter = mADLoanStk.leftIndexACenter[period];
            LFirstHigh = mADLoanStk.leftIndexAFirstHigh[period];
            LSecondHigh = mADLoanStk.leftIndexASecondHigh[period];
            LFirstLow = mADLoanStk.leftIndexAFirstLow[period];
            LSecondLow = mADLoanStk.leftIndexASecondLow[period];
        } else {
            LCenter = mADLoanStk.rightIndexACenter[period];
            LFirstHigh = mADLoanStk.rightIndexAFirstHigh[period];
            LSecondHigh = mADLoanStk.rightIndexASecondHigh[period];
            LFirstLow = mADLoanStk.rightIndexAFirstLow[period];
            LSecondLow = mADLoanStk.rightIndexASecondLow[period];
        }


        // Above centre, first high sits at edge 1 and centre at edge 5, so y = Y[1] + (FH − v) ×
        // (Y[5] − Y[1]) / (FH − C). Example with C 0, FH 100 and the 59-to-235 grid: v 50 gives 59
        // + 88 = 147. Second high matters only on an exact match, and a value above first high
        // gives a negative offset, which plots above edge 1.
        if (value > LCenter) {


            if (value == LFirstHigh) { //value是最高值
                y.add(horizontalDivideLineY[1]);
            } else if (value == LSecondHigh) {
                y.add(horizontalDivideLineY[3]);
            } else {
                float yTemp = (LFirstHigh - value);
                // If FH equals C the divisor is 0, and float division yields an infinite offset
                // instead of throwing.
                float valueIndex = yTemp / ((LFirstHigh - LCenter) / (horizontalDivideLineY[5] - horizontalDivideLineY[1]));
                if (valueIndex != 0) {
                    y.add(horizontalDivideLineY[1] + valueIndex);
                } else {
                    y.add(horizontalDivideLineY[1]);
                }
            }
            x.add(xValue);
        } else {

            // At or below centre, an exact centre value snaps to edge 5; the B, C and D mappers
            // test for 0 here instead.
            if (value == LCenter) {
                y.add(horizontalDivideLineY[5]);
            } else {
                if (value == LFirstLow) { //value是最低值
                    y.add(horizontalDivideLineY[9]);
                } else if (value == LSecondLow) {
                    y.add(horizontalDivideLineY[7]);
                } else {
                    // Centre to first low spans edges 5 to 9, so y = Y[5] + (C − v) × (Y[9] −
                    // Y[5]) / (C − FL). Example with C 0 and FL −100: v −50 gives 235 + 88 = 323,
                    // which is edge 7.
                    float yTemp = (LCenter - value);
                    float valueIndex = yTemp / ((LCenter - LFirstLow) / (horizontalDivideLineY[9] - horizontalDivideLineY[5]));
                    // A zero offset is placed on edge 9 rather than on edge 5.
                    if (valueIndex != 0) {
                        y.add(horizontalDivideLineY[5] + valueIndex);
                    } else {
                        y.add(horizontalDivideLineY[9]);
                    }
                }

            }
            x.add(xValue);

        }
    }
}
