/*
 * Draws a chart of columns: a background column per slot, volume bars that grow up or down from a
 * center row, a price polyline through the column centers, scale labels in a left and a right
 * gutter, and date labels under the plot. onLayout records the size, and setContentData hands over
 * an ADCorpObject and a period, which setPeriod also makes the column count. onDraw rebuilds the
 * row and column coordinate arrays on every pass before the helper methods read them. The period
 * is matched against PERIOD to pick slot 0 to 3 of the ADCorpObject's per-period arrays, and items
 * are read in reverse, so item 0 lands in the rightmost column. The context must be an Activity,
 * since it is cast and then used to post layout requests and to scale sizes.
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

import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.AfterMarketUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

/**
 * A View whose drawing comes entirely from field state. Setters that change paints request layout
 * and a redraw, while the plain flag and text setters only take effect on the next draw.
 */
public class AfterMarketLegalDiagram extends View {

    /**
     * X coordinates of the price points, one per column. They are rebuilt at each onDraw and kept
     * index-aligned with pricePointY.
     */
    private ArrayList<Float> pricePointX;

    /**
     * Y coordinates matching pricePointX by index. onDrawBrokenLine appends to both lists exactly
     * once per call, so the pairs stay aligned.
     */
    private ArrayList<Float> pricePointY;

    /**
     * Set true in init and cleared by the first zero price seen in onDrawBrokenLine, where it
     * chooses moveTo over lineTo.
     */
    private boolean isFirst;

    /**
     * When false, onDrawVerticalData returns at once and no volume bars are drawn; init sets it
     * true.
     */
    private boolean hasVol;

    /**
     * Normally one of the PERIOD values. onDraw matches it against PERIOD to pick slot 0 to 3 of
     * the ADCorpObject arrays, and setPeriod also makes it the column count.
     */
    private int period;

    private Paint horizontalLinePaint;

    private Paint leftPaint;

    private Paint rightPaint;

    private Paint verticalBGDivideLinePaint;

    private Paint verticalDataLinePaint;

    private Paint priceLinePaint;

    private Paint wiLinePaint;

    private Paint toLinePaint;

    /**
     * When true, onDraw marks every collected price point with pricePointPaint after stroking the
     * line.
     */
    private boolean hasPricePoint;

    /**
     * Filled dots; the stroke width set in init is the dot size that canvas.drawPoint uses.
     */
    private Paint pricePointPaint;

    private Paint wiPointPaint;

    private Paint toPointPaint;

    private Paint jiPointPaint;

    private Paint jiLinePaint;

    /**
     * Fill for the background columns, colored with dataBGColor.
     */
    private Paint dataBGPaint;

    /**
     * Reset by resetDatePaint before each label, because the highlighted label changes its style
     * and color.
     */
    private Paint bottomDatePaint;

    private int tabIndex;

    private Activity activity;

    private int[] periodArray;

    private final boolean DEBUG = false;
    private final boolean ON_HORIZONTAL_LINE = false;
    private final boolean ON_VERTICAL_LINE = false;
    private final String TAG = "AfterMarketLegalDiagram";
    private final int IN_OUT = 0;
    private final int HOLD = 1;
    private final int DEFAULT_DATA_HEIGHT = 1;

    private final int DEFAULT_HORIZONTAL_LINE_NUMBER = 9;

    private final int DEFAULT_HORIZONTAL_LINE_WIDTH = 1;

    private final int DEFAULT_HORIZONTAL_LINE_COLOR = Color.DKGRAY;

    private final int DEFAULT_LEFT_TEXT_COLOR = -1;

    private final int DEFAULT_LEFT_TEXT_SIZE = 10;

    private final int DEFAULT_RIGHT_TEXT_COLOR = -7378678;

    private final int DEFAULT_RIGHT_TEXT_SIZE = 10;

    private final int DEFAULT_VERTICAL_BG_DIVIDE_LINE_NUMBER = 19;

    private final int DEFAULT_VERTICAL_BG_DIVIDE_LINE_WIDTH = 2;

    private final int DEFAULT_VERTICAL_BG_DIVIDE_LINE_COLOR = Color.DKGRAY;
    private final int DEFAULT_VERTICAL_DATA_LINE_NUMBER = 10;
    private final int DEFAULT_VERTICAL_DATA_LINE_WIDTH = 10;

    private final int DEFAULT_VERTICAL_DATA_LINE_COLOR = -16736615;

    private final int DEFAULT_PRICE_LINE_WIDTH = 1;

    private final int DEFAULT_PRICE_LINE_COLOR = -3172856;

    private final int DEFAULT_WI_PRICE_LINE_WIDTH = 1;

    private final int DEFAULT_WI_PRICE_LINE_COLOR = Color.RED;

    private final int DEFAULT_TO_PRICE_LINE_WIDTH = 1;

    private final int DEFAULT_TO_PRICE_LINE_COLOR = Color.GREEN;

    private final int DEFAULT_JI_PRICE_LINE_WIDTH = 1;

    private final int DEFAULT_JI_PRICE_LINE_COLOR = -5882085;

    private final int DEFAULT_BOTTOM_DATE_COLOR = Color.DKGRAY;

    private final int DEFAULT_BOTTOM_DATE_TEXT_SIZE = 10;

    private final int DEFAULT_TOP_BOTTOM_MARGIN = 5;

    /**
     * Read from the skin once per instance, during field initialization before the constructor
     * body runs, and copied into dataBGColor by init.
     */
    private final int DEFAULT_VERTICAL_DATA_BG_COLOR = SkinUtility.getColor(SkinKey.A15);

    /**
     * Left edge of the plot for every row. onDraw fills each entry with startLeft, and the left
     * and right label positions are taken from entry 0.
     */
    private float[] horizontalDivideLineX;

    /**
     * Row boundaries from top to bottom, rebuilt in onDraw. The drawing code reads entries 1, 3,
     * 5, 7, 9 and 10, so the array needs at least 11 entries, which a horizontalLineNum of 9 or
     * more gives.
     */
    private float[] horizontalDivideLineY;

    /**
     * Column edges, with one more entry than there are columns, so each column j has a right edge
     * at j + 1 for computing its center.
     */
    private float[] verticalDivideLineX;

    /**
     * onDraw sets every entry to the same plot-bottom value.
     */
    private float[] verticalDivideLineY;

    /**
     * Size in pixels recorded by onLayout. It stays 0 until the first layout, and onDraw derives
     * every coordinate from it.
     */
    private int width;

    private int height;

    /**
     * Data source for the level labels, bars, dates and price line. While it is null, onDraw draws
     * only the background columns and placeholder labels.
     */
    private ADCorpObject mADCorpObject;

    /**
     * Optional text for the top and bottom left label rows; while null, a dash is drawn instead.
     */
    private String leftTopText;

    private String leftBottomText;

    /**
     * Optional text for the top and bottom right label rows; while null, a dash is drawn instead.
     */
    private String rightTopText;

    private String rightBottomText;

    private int leftFirstHigh;

    private int leftSecondHigh;

    private int leftCenterHigh;

    private int leftFirstLow;

    private int leftSecondLow;

    private int rightFirstHigh;

    private int rightSecondHigh;

    private int rightCenterHigh;

    private int rightFirstLow;

    private int rightSecondLow;
    /**
     * The four supported periods. A value's position here is the slot read from each per-period
     * ADCorpObject array, and any period other than the first three uses slot 3.
     */
    public static final int[] PERIOD = {20, 60, 120, 240};

    /**
     * Current settings mirrored into the paints. The reset helpers clear a paint, so the setters
     * reapply these values after each reset.
     */
    private int horizontalLineNum;
    private int horizontalLineWidth;
    private int horizontalLineColor;
    private int leftTextColor;
    private int leftTextSize;
    private int rightTextColor;
    private int rightTextSize;
    private int verticalBGDivideLineNum;
    private int verticalBGDivideLineWidth;
    private int verticalBGDivideLineColor;
    private int verticalDataLineNum;
    private int verticalDataLineWidth;
    private int verticalDataLineColor;
    private int priceLineWidth;
    private int priceLineColor;
    private int wiLineWidth;
    private int wiLineColor;
    private int toLineWidth;
    private int toLineColor;
    private int jiLineWidth;
    private int jiLineColor;
    private int dataBGColor;
    /**
     * Gap above the plot. onDraw also adds it below the plot, together with one text height for
     * the date row.
     */
    private int topBottomMargin;
    private int bottomDateColor;
    private int bottomDateTextSize;
    /**
     * Chains to the three-argument constructor, so every construction path ends in init.
     */
    public AfterMarketLegalDiagram(Context context) {
        this(context, null);
    }

    /**
     * Builds every paint through its reset helper and then applies the defaults. Text sizes, line
     * widths and the margin are scaled through UICalculator.getRatioWidth with the activity, so
     * activity must already be set, as the constructor does.
     */
    private void init() {
        this.horizontalLinePaint = new Paint();
        resetHorizontalLinePaint();
        // Nine lines give 11 row boundaries, the count that the fixed row indices in the drawing
        // code read.
        this.horizontalLineNum = 9;
        this.horizontalLineWidth = 1;
        this.horizontalLinePaint.setStrokeWidth(1);
        this.horizontalLineColor = Color.DKGRAY;
        this.horizontalLinePaint.setColor(Color.DKGRAY);
        this.leftPaint = new Paint();
        resetLeftPaint();
        this.leftTextColor = -1;
        // The label size also shapes the layout: onDraw uses four times it as the left gutter and
        // adds it to the blank area under the plot.
        this.leftTextSize = (int) UICalculator.getRatioWidth(this.activity, 10);
        this.leftPaint.setColor(this.leftTextColor);
        this.leftPaint.setTextSize(this.leftTextSize);
        this.rightPaint = new Paint();
        resetRightPaint();
        this.rightTextColor = -7378678;
        this.rightTextSize = (int) UICalculator.getRatioWidth(this.activity, 10);
        this.rightPaint.setColor(this.rightTextColor);
        this.rightPaint.setTextSize(this.rightTextSize);
        this.verticalBGDivideLinePaint = new Paint();
        resetVerticalBGDivideLinePaint();
        this.verticalBGDivideLineNum = 19;
        this.verticalBGDivideLineWidth = 2;
        this.verticalBGDivideLinePaint.setStrokeWidth(2);
        this.verticalBGDivideLineColor = Color.DKGRAY;
        this.verticalBGDivideLinePaint.setColor(Color.DKGRAY);
        // Paint.reset leaves the FILL style, which makes the volume rectangles solid.
        this.verticalDataLinePaint = new Paint();
        resetVerticalDataLinePaint();
        this.verticalDataLineColor = -16736615;
        this.verticalDataLinePaint.setColor(-16736615);
        this.priceLinePaint = new Paint();
        restPriceLinePaint();
        this.priceLineWidth = (int) UICalculator.getRatioWidth(this.activity, 1);
        this.priceLinePaint.setStrokeWidth(this.priceLineWidth);
        this.priceLineColor = -3172856;
        this.priceLinePaint.setColor(-3172856);
        this.priceLinePaint.setStyle(Paint.Style.STROKE);
        // The point paints take priceLineColor as set just above, so they match the price line at
        // start.
        this.pricePointPaint = new Paint();
        this.pricePointPaint.setAntiAlias(true);
        this.pricePointPaint.setStrokeWidth(UICalculator.getRatioWidth(this.activity, 2));
        this.pricePointPaint.setColor(this.priceLineColor);
        this.pricePointPaint.setStyle(Paint.Style.FILL);
        this.wiLinePaint = new Paint();
        restWiPriceLinePaint();
        this.wiLineWidth = (int) UICalculator.getRatioWidth(this.activity, 1);
        this.wiLinePaint.setStrokeWidth(this.wiLineWidth);
        this.wiLineColor = Color.RED;
        this.wiLinePaint.setColor(Color.RED);
        this.wiLinePaint.setStyle(Paint.Style.STROKE);
        this.wiPointPaint = new Paint();
        this.wiPointPaint.setAntiAlias(true);
        this.wiPointPaint.setStrokeWidth(UICalculator.getRatioWidth(this.activity, 2));
        this.wiPointPaint.setColor(this.priceLineColor);
        this.wiPointPaint.setStyle(Paint.Style.FILL);
        this.toLinePaint = new Paint();
        restToPriceLinePaint();
        this.toLineWidth = (int) UICalculator.getRatioWidth(this.activity, 1);
        this.toLinePaint.setStrokeWidth(this.toLineWidth);
        this.toLineColor = Color.GREEN;
        this.toLinePaint.setColor(Color.GREEN);
        this.toLinePaint.setStyle(Paint.Style.STROKE);
        this.toPointPaint = new Paint();
        this.toPointPaint.setAntiAlias(true);
        this.toPointPaint.setStrokeWidth(UICalculator.getRatioWidth(this.activity, 2));
        this.toPointPaint.setColor(this.priceLineColor);
        this.toPointPaint.setStyle(Paint.Style.FILL);
        this.jiLinePaint = new Paint();
        restJiPriceLinePaint();
        this.jiLineWidth = (int) UICalculator.getRatioWidth(this.activity, 1);
        this.jiLinePaint.setStrokeWidth(this.jiLineWidth);
        this.jiLineColor = -5882085;
        this.jiLinePaint.setColor(-5882085);
        this.jiLinePaint.setStyle(Paint.Style.STROKE);
        this.jiPointPaint = new Paint();
        this.jiPointPaint.setAntiAlias(true);
        this.jiPointPaint.setStrokeWidth(UICalculator.getRatioWidth(this.activity, 2));
        this.jiPointPaint.setColor(this.priceLineColor);
        this.jiPointPaint.setStyle(Paint.Style.FILL);
        this.topBottomMargin = (int) UICalculator.getRatioWidth(this.activity, 5);
        this.dataBGColor = this.DEFAULT_VERTICAL_DATA_BG_COLOR;
        this.dataBGPaint = new Paint();
        resetDataBGPaint();
        this.dataBGPaint.setColor(this.dataBGColor);
        this.bottomDateColor = Color.DKGRAY;
        this.bottomDateTextSize = (int) UICalculator.getRatioWidth(this.activity, 10);
        this.bottomDatePaint = new Paint();
        resetDatePaint();
        this.bottomDatePaint.setColor(this.bottomDateColor);
        this.bottomDatePaint.setTextSize(this.bottomDateTextSize);
        // Arrays get two entries more than lines: one for the top edge and one for the bottom
        // edge. With the defaults this gives indices 0 to 10.
        this.horizontalDivideLineX = new float[this.horizontalLineNum + 2];
        this.horizontalDivideLineY = new float[this.horizontalLineNum + 2];
        // Likewise, 21 column edges bound 20 columns by default.
        this.verticalDivideLineX = new float[this.verticalBGDivideLineNum + 2];
        this.verticalDivideLineY = new float[this.verticalBGDivideLineNum + 2];
        // The default period matches PERIOD[0]. The column count set above stays until setPeriod
        // or setVerticalBGDivideLineNumAndColor changes it.
        this.period = 20;
        this.leftFirstHigh = 0;
        this.leftSecondHigh = 0;
        this.leftFirstLow = 0;
        this.leftSecondLow = 0;
        this.rightFirstHigh = 0;
        this.rightSecondHigh = 0;
        this.rightFirstLow = 0;
        this.rightSecondLow = 0;
        this.tabIndex = 0;
        this.isFirst = true;
        // Volume bars start on and price dots start off.
        this.hasVol = true;
        this.hasPricePoint = false;
        this.leftTopText = null;
        this.leftBottomText = null;
        this.rightTopText = null;
        this.rightBottomText = null;
    }

    /**
     * Maps one price to a screen Y and appends it, with tempX, to the point lists; period is the
     * array slot 0 to 3. Prices above the right-side center fall in rows 1 to 5, and the others in
     * rows 5 to 9, with exact matches of the stored levels snapped to their rows. onDraw draws the
     * line later from the collected points.
     */
    private void onDrawBrokenLine(int period, int index, float y, float tempX, Canvas canvas, Path path) {
        float[] lineY;
        float tempY = 0.0f;
        // Strictly above the center is the upper band, from first high at row 1 down to the center
        // at row 5.
        if (y > this.mADCorpObject.rightCenter[period]) {
            ADCorpObject corpObject = this.mADCorpObject;
            float[] firstHigh = corpObject.rightFirstHigh;
            // Exact equality snaps to a row regardless of the linear scale. First high is tested
            // before second high, so if both hold the same value the point goes to row 1.
            if (y == firstHigh[period]) {
                tempY = this.horizontalDivideLineY[1];
                this.pricePointY.add(Float.valueOf(tempY));
            } else {
                float[] secondHigh = corpObject.rightSecondHigh;
                if (y == secondHigh[period]) {
                    tempY = this.horizontalDivideLineY[3];
                    this.pricePointY.add(Float.valueOf(tempY));
                } else {
                    lineY = this.horizontalDivideLineY;
                    // The scale is pixels per price unit over the upper band. Example: row1 = 45
                    // and row5 = 205 give 160 px; with first high 110 and center 100 the scale
                    // is 160 / 10 = 16. A y of 105 is 5 below first high and gives 5 * 16 = 80,
                    // so the point lands at row1 + 80.
                    tempY = (float) ((int) ((firstHigh[period] - y) * ((lineY[5] - lineY[1]) / (firstHigh[period] - this.mADCorpObject.rightCenter[period]))));
                    // Only the offset is truncated to whole pixels, by the int cast above; row 1
                    // is added afterwards as a float.
                    this.pricePointY.add(Float.valueOf(tempY + lineY[1]));
                }
            }
            this.pricePointX.add(Float.valueOf(tempX));
        } else if (y == 0.0f) {
            // Path segments added here are cleared by path.reset in onDraw before the line is
            // built, so only the point lists decide what is drawn.
            if (this.isFirst) {
                this.isFirst = false;
                path.moveTo(tempX, this.horizontalDivideLineY[5]);
            } else {
                path.lineTo(tempX, this.horizontalDivideLineY[5]);
            }
            this.pricePointX.add(Float.valueOf(tempX));
            this.pricePointY.add(Float.valueOf(this.horizontalDivideLineY[5]));
        } else {
            // Remaining non-zero prices at or below the center use the lower band, from the center
            // at row 5 down to first low at row 9.
            float[] firstLow = this.mADCorpObject.rightFirstLow;
            // First low is checked before second low, so if both levels hold the same value the
            // point goes to row 9 rather than row 7.
            if (y == firstLow[period]) {
                tempY = this.horizontalDivideLineY[9];
                this.pricePointY.add(Float.valueOf(tempY));
            } else {
                float[] secondLow = this.mADCorpObject.rightSecondLow;
                if (y == secondLow[period]) {
                    tempY = this.horizontalDivideLineY[7];
                    this.pricePointY.add(Float.valueOf(tempY));
                } else {
                    lineY = this.horizontalDivideLineY;
                    // Mirror of the upper scale, at (row9 - row5) / (center - firstLow) pixels per
                    // unit. Example: rows 105 and 185 give 80 px, and center 100 with first low 90
                    // gives 8 px per unit, so a price of 95 yields 5 * 8 = 40 and lands at 145. A
                    // price equal to the center yields 0 and sits on row 5.
                    tempY = (float) ((int) ((this.mADCorpObject.rightCenter[period] - y) * ((lineY[9] - lineY[5]) / (this.mADCorpObject.rightCenter[period] - firstLow[period]))));
                    this.pricePointY.add(Float.valueOf(lineY[5] + tempY));
                }
            }
            // X is appended last in each branch, after exactly one Y, which keeps both lists the
            // same length.
            this.pricePointX.add(Float.valueOf(tempX));
        }
    }

    /**
     * Draws the date label for column k under the plot. Columns at 0, 5, 10 and 15 times period /
     * 20 get str without its first three characters, and the column at 17 times period / 20 gets a
     * highlighted label taken from item 0. Example: period 60 gives a step of 3, so plain labels
     * go under columns 0, 15, 30 and 45 and the highlighted one under column 51. The step uses the
     * period field, not the slot parameter, and integer division.
     */
    private void onDrawDate(int period, int k, int index, String str, int startLeft, int charWidth, Canvas canvas) {
        String downDate = "-";
        // Null or empty text draws nothing. onDraw passes a dash when the a field cannot be read,
        // so that case still reaches the branches below.
        if (str != null && str.length() > 0) {
            StringBuilder sb = new StringBuilder(str);
            // Restores the stroke style and the configured size and color, which the highlighted
            // branch below changes.
            resetDatePaint();
            if (k == (this.period / PERIOD[0]) * 0 || k == (this.period / PERIOD[0]) * 5 || k == (this.period / PERIOD[0]) * 10 || k == (this.period / PERIOD[0]) * 15) {
                if (str.equals(downDate)) {
                    canvas.drawText(downDate, this.verticalDivideLineX[k], this.horizontalDivideLineY[10] + this.leftTextSize, this.bottomDatePaint);
                }
                else
                {
                    // Dropping the first three characters means any text other than the dash must
                    // be at least three characters long. The text starts at the column's left
                    // edge, with its baseline one text height under the bottom row.
                    canvas.drawText(sb.substring(3, str.length()).toString(), this.verticalDivideLineX[k], this.horizontalDivideLineY[10] + this.leftTextSize, this.bottomDatePaint);
                }
            } else if (k == (this.period / PERIOD[0]) * 17) {
                try {
                    // This label ignores str and reads item 0, the item shown in the rightmost
                    // column. It keeps the dash when the list or the field cannot be read.
                    downDate = this.mADCorpObject.item.get(0).a.trim().replaceAll(",", "");
                } catch (Exception e) {
                }
                resetDatePaint();
                Rect bounds = new Rect();
                // The measured bounds give the text width; bounds.right is its right edge measured
                // from the draw origin.
                this.bottomDatePaint.getTextBounds(downDate, 0, downDate.length(), bounds);
                this.bottomDatePaint.setStyle(Paint.Style.FILL);
                this.bottomDatePaint.setColor(SkinUtility.getColor(SkinKey.A16));
                // The background box starts half a column past the column's left edge, minus half
                // a text size, and extends half a text size past the text; its height is the text
                // size plus a third. Example: edges 312 and 328, text size 12 and 40 px of text
                // give a box from 330 to 382, 16 px tall. X[k - 1] needs k of at least 1, which
                // holds since 17 * step is at least 17.
                canvas.drawRect((this.verticalDivideLineX[k] + ((this.verticalDivideLineX[k] - this.verticalDivideLineX[k - 1]) / 2.0f)) - ((float) (this.leftTextSize / 2)), this.horizontalDivideLineY[10], this.verticalDivideLineX[k] + ((this.verticalDivideLineX[k] - this.verticalDivideLineX[k - 1]) / 2.0f) + ((float) bounds.right) + ((float) (this.leftTextSize / 2)), this.horizontalDivideLineY[10] + this.leftTextSize + (this.leftTextSize / 3), this.bottomDatePaint);
                // Reset again so the text is drawn in stroke style with its own color, not with
                // the box's fill.
                resetDatePaint();
                this.bottomDatePaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                // The text starts at the same half-column offset as the box, so it sits inside the
                // box's padding.
                canvas.drawText(downDate, this.verticalDivideLineX[k] + ((this.verticalDivideLineX[k] - this.verticalDivideLineX[k - 1]) / 2.0f), this.horizontalDivideLineY[10] + this.leftTextSize, this.bottomDatePaint);
            }
        }
    }

    /**
     * Draws the volume bar for column k, where index carries the volume and period is the slot 0
     * to 3. Volumes above the left-side center grow upward from row 5, and the rest hang down from
     * row 5. Exact matches of the stored levels fill to their rows, and other volumes are scaled.
     * Each bar spans the same x range as its background column, less the divider width.
     */
    private void onDrawVerticalData(int period, int k, int index, int startLeft, int charWidth, Canvas canvas) {
        if (this.hasVol) {
            float volume = (float) index;
            int tempL = startLeft;
            int tempS = charWidth;
            ADCorpObject corpObject = this.mADCorpObject;
            if (volume > corpObject.leftCenter[period]) {
                float[] secondHigh = corpObject.leftSecondHigh;
                if (volume > secondHigh[period]) {
                    float[] firstHigh = corpObject.leftFirstHigh;
                    if (volume == firstHigh[period]) {
                        tempL = (tempS * k) + tempL;
                        // A volume equal to first high fills the whole upper band, from row 1 down
                        // to row 5.
                        canvas.drawRect((float) tempL, this.horizontalDivideLineY[1], (float) ((tempS + tempL) - this.verticalBGDivideLineWidth), this.horizontalDivideLineY[5], this.verticalDataLinePaint);
                    } else {
                        // This scale uses firstHigh / (row5 - row1) units per pixel, measured from
                        // zero rather than from the center. Example: rows 25 and 105 give 80 px,
                        // and first high 1000 gives 12.5 units per pixel, so a volume of 750 gives
                        // 250 / 12.5 = 20 and the bar's top sits at 45.
                        float tempY = (firstHigh[period] - volume) / (firstHigh[period] / (this.horizontalDivideLineY[5] - this.horizontalDivideLineY[1]));
                        tempL = (tempS * k) + tempL;
                        canvas.drawRect((float) tempL, tempY + this.horizontalDivideLineY[1], (float) ((tempS + tempL) - this.verticalBGDivideLineWidth), this.horizontalDivideLineY[5], this.verticalDataLinePaint);
                    }
                } else if (volume == secondHigh[period]) {
                    tempL = (tempS * k) + tempL;
                    canvas.drawRect((float) tempL, this.horizontalDivideLineY[3], (float) ((tempS + tempL) - this.verticalBGDivideLineWidth), this.horizontalDivideLineY[5], this.verticalDataLinePaint);
                } else {
                    // Between the center and second high, the scale is secondHigh / (row5 - row3)
                    // units per pixel, again from zero. Example: rows 65 and 105 with second high
                    // 500 give 12.5, so a volume of 300 gives 200 / 12.5 = 16 and the top sits at
                    // 81.
                    float tempY = (secondHigh[period] - volume) / (secondHigh[period] / (this.horizontalDivideLineY[5] - this.horizontalDivideLineY[3]));
                    if (tempY == 0.0F) {
                        // keep a bar of at least one pixel
                        float onePixel = (int) UICalculator.getRatioWidth(this.activity, 1);
                        tempL = (tempS * k) + tempL;
                        canvas.drawRect((float) tempL, this.horizontalDivideLineY[5] - onePixel, (float) ((tempS + tempL) - this.verticalBGDivideLineWidth), this.horizontalDivideLineY[5], this.verticalDataLinePaint);
                    } else {
                        tempL = (tempS * k) + tempL;
                        canvas.drawRect((float) tempL, tempY + this.horizontalDivideLineY[3], (float) ((tempS + tempL) - this.verticalBGDivideLineWidth), this.horizontalDivideLineY[5], this.verticalDataLinePaint);
                    }
                }
            } else if (index != 0) {
                float[] firstLow = corpObject.leftFirstLow;
                // First low fills rows 5 to 9 and second low fills rows 5 to 7; they are checked
                // in that order.
                if (volume == firstLow[period]) {
                    tempL = (tempS * k) + tempL;
                    canvas.drawRect((float) tempL, this.horizontalDivideLineY[5], (float) ((tempS + tempL) - this.verticalBGDivideLineWidth), this.horizontalDivideLineY[9], this.verticalDataLinePaint);
                } else {
                    float[] secondLow = corpObject.leftSecondLow;
                    if (volume == secondLow[period]) {
                        tempL = (tempS * k) + tempL;
                        canvas.drawRect((float) tempL, this.horizontalDivideLineY[5], (float) ((tempS + tempL) - this.verticalBGDivideLineWidth), this.horizontalDivideLineY[7], this.verticalDataLinePaint);
                    } else {
                        float tempX;
                        float tempY;
                        // The reference level is second low when the volume exceeds it, otherwise
                        // first low, each paired with the pixel span from row 5 to its own row.
                        // tempX holds that level here, not a coordinate.
                        if (volume > secondLow[period]) {
                            tempX = secondLow[period];
                            tempY = this.horizontalDivideLineY[7] - this.horizontalDivideLineY[5];
                        } else {
                            tempX = firstLow[period];
                            tempY = this.horizontalDivideLineY[9] - this.horizontalDivideLineY[5];
                        }
                        // The height is volume * span / level. Example: second low 200 over rows
                        // 105 to 145 gives 5 units per pixel, so a volume of 250 gives a 50 px
                        // bar.
                        float barHeight = volume / (tempX / tempY);
                        if (barHeight == 0.0f) {
                            // keep a bar of at least one pixel
                            barHeight = -(int) UICalculator.getRatioWidth(this.activity, 1);
                        }
                        tempL = (tempS * k) + tempL;
                        // The top is row 5 and the bottom is row 5 plus the height, so the bar
                        // grows downward; in the example above it runs from 105 to 155.
                        canvas.drawRect((float) tempL, this.horizontalDivideLineY[5], (float) ((tempS + tempL) - this.verticalBGDivideLineWidth), barHeight + this.horizontalDivideLineY[5], this.verticalDataLinePaint);
                    }
                }
            }
        }
    }

    /**
     * Paint.reset clears all settings, so this restores anti-aliasing and the fill style, and the
     * callers reapply the color.
     */
    private void resetDataBGPaint() {
        this.dataBGPaint.reset();
        this.dataBGPaint.setAntiAlias(true);
        this.dataBGPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Unlike the other helpers, this one reapplies the stored size and color, so onDrawDate can
     * call it before each label to undo its own changes.
     */
    private void resetDatePaint() {
        this.bottomDatePaint.reset();
        this.bottomDatePaint.setAntiAlias(true);
        this.bottomDatePaint.setStyle(Paint.Style.STROKE);
        this.bottomDatePaint.setTextSize((float) this.bottomDateTextSize);
        this.bottomDatePaint.setColor(this.bottomDateColor);
    }

    /**
     * Restores only anti-aliasing; callers reapply width or color afterwards.
     */
    private void resetHorizontalLinePaint() {
        this.horizontalLinePaint.reset();
        this.horizontalLinePaint.setAntiAlias(true);
    }

    /**
     * Right alignment makes each label end at the x given to drawText, so the left labels end at
     * the plot's left edge.
     */
    private void resetLeftPaint() {
        this.leftPaint.reset();
        this.leftPaint.setAntiAlias(true);
        this.leftPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * The right labels are aligned the same way, ending at the x that onDraw computes for them.
     */
    private void resetRightPaint() {
        this.rightPaint.reset();
        this.rightPaint.setAntiAlias(true);
        this.rightPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * Restores only anti-aliasing after the full reset.
     */
    private void resetVerticalBGDivideLinePaint() {
        this.verticalBGDivideLinePaint.reset();
        this.verticalBGDivideLinePaint.setAntiAlias(true);
    }

    /**
     * After the reset the style is FILL, so the bars drawn with this paint are solid rectangles.
     */
    private void resetVerticalDataLinePaint() {
        this.verticalDataLinePaint.reset();
        this.verticalDataLinePaint.setAntiAlias(true);
    }

    /**
     * Clears any earlier width and color and restores the stroke style; the setter then reapplies
     * both.
     */
    private void restJiPriceLinePaint() {
        this.jiLinePaint.reset();
        this.jiLinePaint.setAntiAlias(true);
        this.jiLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The price line must stay in STROKE style, or drawPath would fill the area that the polyline
     * encloses.
     */
    private void restPriceLinePaint() {
        this.priceLinePaint.reset();
        this.priceLinePaint.setAntiAlias(true);
        this.priceLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Same pattern as the other line paints: a full reset, anti-aliasing and the stroke style.
     */
    private void restToPriceLinePaint() {
        this.toLinePaint.reset();
        this.toLinePaint.setAntiAlias(true);
        this.toLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Same pattern as the other line paints: a full reset, anti-aliasing and the stroke style.
     */
    private void restWiPriceLinePaint() {
        this.wiLinePaint.reset();
        this.wiLinePaint.setAntiAlias(true);
        this.wiLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Sets the column count minus one and reallocates the edge arrays with num + 2 entries. onDraw
     * refills them, so nothing needs copying. Example: num 60 gives 61 columns and 62 edges.
     */
    private void setVerticalDivideNum(int num) {
        this.verticalBGDivideLineNum = num;
        this.verticalDivideLineX = new float[(this.verticalBGDivideLineNum + 2)];
        this.verticalDivideLineY = new float[(this.verticalBGDivideLineNum + 2)];
    }

    /**
     * Draws in a fixed order: background columns, row coordinates, left labels, right labels and
     * column edges, then, with data, the bars, dates and finally the price line. The helpers rely
     * on the coordinate arrays written earlier in the same pass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Gutters four text sizes wide hold the labels. Example: width 400 and text size 10 give
        // 40 px on each side and 320 px of plot; with 19 lines that makes 20 columns of 320 / 20 =
        // 16 px.
        int startLeft = this.leftTextSize * 4;
        int startRight = this.rightTextSize * 4;
        int startTop = this.topBottomMargin;
        // The space under the plot is the top margin again plus one text height for the dates.
        int blankBottom = startTop + this.leftTextSize;
        int charWidth = (this.width - (startLeft + startRight)) / (this.verticalBGDivideLineNum + 1);
        for (int j = 0; j < this.verticalBGDivideLineNum + 1; j++) {
            // Each background rect stops the divider width short of the next column, which leaves
            // the gap between columns. Example: with 16 px columns and the default 2 px divider,
            // column 3 spans 88 to 102.
            int tempL = (j * charWidth) + startLeft;
            canvas.drawRect((float) tempL, (float) startTop, (float) ((tempL + charWidth) - this.verticalBGDivideLineWidth), (float) ((this.height - startTop) - blankBottom), this.dataBGPaint);
        }
        // Row height uses integer division over horizontalLineNum + 1 bands. Example: height 220,
        // margin 5 and text size 10 leave 200 px and give 20 px rows, so the boundaries run 5, 25,
        // 45 up to 205, with the center row 5 at 105.
        int dataHeight = (this.height - (startTop + blankBottom)) / (this.horizontalLineNum + 1);
        for (int i = 0; i < this.horizontalLineNum + 2; i++) {
            this.horizontalDivideLineX[i] = (float) startLeft;
            this.horizontalDivideLineY[i] = (float) ((i * dataHeight) + startTop);
        }
        // Seven left labels: the top text, first high, second high, center, second low, first low
        // and the bottom text. They sit midway between two rows or on rows 3, 5 and 7, and the
        // baseline is lowered by half a text size to center the text on that line.
        for (int row = 0; row < 7; row++) {
            if (row == 0) {
                if (this.leftTopText == null) {
                    canvas.drawText("-", this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[0] + this.horizontalDivideLineY[1]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
                } else {
                    canvas.drawText(this.leftTopText, this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[0] + this.horizontalDivideLineY[1]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
                }
            } else if (row == 1) {
                if (this.mADCorpObject != null) {
                    String tempData = "-";
                    // Each branch picks the slot for the current period: 20, 60 and 120 map to 0,
                    // 1 and 2, and any other value maps to 3.
                    if (this.period == PERIOD[0]) {
                        // A zero level shows as a dash, while the center label shows its value
                        // even when zero, or 0 without data.
                        if (this.mADCorpObject.leftFirstHigh[0] != 0.0f) {
                            tempData = this.mADCorpObject.leftFirstHigh[0] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[1] + this.horizontalDivideLineY[2]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else if (this.period == PERIOD[1]) {
                        if (this.mADCorpObject.leftFirstHigh[1] != 0.0f) {
                            tempData = this.mADCorpObject.leftFirstHigh[1] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[1] + this.horizontalDivideLineY[2]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else if (this.period == PERIOD[2]) {
                        if (this.mADCorpObject.leftFirstHigh[2] != 0.0f) {
                            tempData = this.mADCorpObject.leftFirstHigh[2] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[1] + this.horizontalDivideLineY[2]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else {
                        if (this.mADCorpObject.leftFirstHigh[3] != 0.0f) {
                            tempData = this.mADCorpObject.leftFirstHigh[3] + "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[1] + this.horizontalDivideLineY[2]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    }
                } else {
                    canvas.drawText("-", this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[1] + this.horizontalDivideLineY[2]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
                }
            } else if (row == 2) {
                if (this.mADCorpObject != null) {
                    String tempData = "-";
                    if (this.period == PERIOD[0]) {
                        if (this.mADCorpObject.leftSecondHigh[0] != 0.0f) {
                            tempData = this.mADCorpObject.leftSecondHigh[0] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], this.horizontalDivideLineY[3] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else if (this.period == PERIOD[1]) {
                        if (this.mADCorpObject.leftSecondHigh[1] != 0.0f) {
                            tempData = this.mADCorpObject.leftSecondHigh[1] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], this.horizontalDivideLineY[3] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else if (this.period == PERIOD[2]) {
                        if (this.mADCorpObject.leftSecondHigh[2] != 0.0f) {
                            tempData = this.mADCorpObject.leftSecondHigh[2] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], this.horizontalDivideLineY[3] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else {
                        if (this.mADCorpObject.leftSecondHigh[3] != 0.0f) {
                            tempData = this.mADCorpObject.leftSecondHigh[3] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], this.horizontalDivideLineY[3] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    }
                } else {
                    canvas.drawText("-", this.horizontalDivideLineX[0], this.horizontalDivideLineY[3] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                }
            } else if (row == 3) {
                if (this.mADCorpObject != null) {
                    if (this.period == PERIOD[0]) {
                        canvas.drawText(this.mADCorpObject.leftCenter[0] +  "", this.horizontalDivideLineX[0], this.horizontalDivideLineY[5] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else if (this.period == PERIOD[1]) {
                        canvas.drawText(this.mADCorpObject.leftCenter[1] +  "", this.horizontalDivideLineX[0], this.horizontalDivideLineY[5] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else if (this.period == PERIOD[2]) {
                        canvas.drawText(this.mADCorpObject.leftCenter[2] +  "", this.horizontalDivideLineX[0], this.horizontalDivideLineY[5] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else {
                        canvas.drawText(this.mADCorpObject.leftCenter[3] +  "", this.horizontalDivideLineX[0], this.horizontalDivideLineY[5] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    }
                } else {
                    canvas.drawText("0", this.horizontalDivideLineX[0], this.horizontalDivideLineY[5] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                }
            } else if (row == 4) {
                if (this.mADCorpObject != null) {
                    String tempData = "-";
                    if (this.period == PERIOD[0]) {
                        if (this.mADCorpObject.leftSecondLow[0] != 0.0f) {
                            tempData = this.mADCorpObject.leftSecondLow[0] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], this.horizontalDivideLineY[7] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else if (this.period == PERIOD[1]) {
                        if (this.mADCorpObject.leftSecondLow[1] != 0.0f) {
                            tempData = this.mADCorpObject.leftSecondLow[1] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], this.horizontalDivideLineY[7] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else if (this.period == PERIOD[2]) {
                        if (this.mADCorpObject.leftSecondLow[2] != 0.0f) {
                            tempData = this.mADCorpObject.leftSecondLow[2] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], this.horizontalDivideLineY[7] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else {
                        if (this.mADCorpObject.leftSecondLow[3] != 0.0f) {
                            tempData = this.mADCorpObject.leftSecondLow[3] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], this.horizontalDivideLineY[7] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    }
                } else {
                    canvas.drawText("-", this.horizontalDivideLineX[0], this.horizontalDivideLineY[7] + ((float) (this.leftTextSize / 2)), this.leftPaint);
                }
            } else if (row == 5) {
                if (this.mADCorpObject != null) {
                    String tempData = "-";
                    if (this.period == PERIOD[0]) {
                        if (this.mADCorpObject.leftFirstLow[0] != 0.0f) {
                            tempData = this.mADCorpObject.leftFirstLow[0] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[8] + this.horizontalDivideLineY[9]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else if (this.period == PERIOD[1]) {
                        if (this.mADCorpObject.leftFirstLow[1] != 0.0f) {
                            tempData = this.mADCorpObject.leftFirstLow[1] + "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[8] + this.horizontalDivideLineY[9]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else if (this.period == PERIOD[2]) {
                        if (this.mADCorpObject.leftFirstLow[2] != 0.0f) {
                            tempData = this.mADCorpObject.leftFirstLow[2] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[8] + this.horizontalDivideLineY[9]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    } else {
                        if (this.mADCorpObject.leftFirstLow[3] != 0.0f) {
                            tempData = this.mADCorpObject.leftFirstLow[3] +  "";
                        }
                        canvas.drawText(tempData, this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[8] + this.horizontalDivideLineY[9]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
                    }
                } else {
                    canvas.drawText("-", this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[8] + this.horizontalDivideLineY[9]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
                }
            } else if (this.leftBottomText == null) {
                canvas.drawText("-", this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[9] + this.horizontalDivideLineY[10]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
            } else {
                canvas.drawText(this.leftBottomText, this.horizontalDivideLineX[0], ((this.horizontalDivideLineY[9] + this.horizontalDivideLineY[10]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.leftPaint);
            }
        }
        // The right labels use the same rows, but they format the values with
        // AfterMarketUtility.formatPrice and do not replace zero with a dash.
        for (int row = 0; row < 7; row++) {
            if (row == 0) {
                if (this.rightTopText == null) {
                    // x is startLeft + width - startRight. With right alignment the text ends
                    // there, which is the view's right edge when both gutters are equal, as with
                    // the defaults.
                    canvas.drawText("-", this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[0] + this.horizontalDivideLineY[1]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
                } else {
                    canvas.drawText(this.rightTopText, this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[0] + this.horizontalDivideLineY[1]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
                }
            } else if (row == 1) {
                if (this.mADCorpObject != null) {
                    String tempData;
                    if (this.period == PERIOD[0]) {
                        tempData = AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightFirstHigh[0]);
                        canvas.drawText(tempData, this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[1] + this.horizontalDivideLineY[2]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else if (this.period == PERIOD[1]) {
                        tempData = AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightFirstHigh[1]);
                        canvas.drawText(tempData, this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[1] + this.horizontalDivideLineY[2]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else if (this.period == PERIOD[2]) {
                        tempData = AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightFirstHigh[2]);
                        canvas.drawText(tempData, this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[1] + this.horizontalDivideLineY[2]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else {
                        tempData = AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightFirstHigh[3]);
                        canvas.drawText(tempData, this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[1] + this.horizontalDivideLineY[2]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    }
                } else {
                    canvas.drawText("-", this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[1] + this.horizontalDivideLineY[2]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
                }
            } else if (row == 2) {
                if (this.mADCorpObject != null) {
                    if (this.period == PERIOD[0]) {
                        canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightSecondHigh[0]), this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[3] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else if (this.period == PERIOD[1]) {
                        canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightSecondHigh[1]), this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[3] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else if (this.period == PERIOD[2]) {
                        canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightSecondHigh[2]), this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[3] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else {
                        canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightSecondHigh[3]), this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[3] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    }
                } else {
                    canvas.drawText("-", this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[3] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                }
            } else if (row == 3) {
                if (this.mADCorpObject != null) {
                    if (this.period == PERIOD[0]) {
                        canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightCenter[0]), this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[5] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else if (this.period == PERIOD[1]) {
                        canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightCenter[1]), this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[5] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else if (this.period == PERIOD[2]) {
                        canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightCenter[2]), this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[5] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else {
                        canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightCenter[3]), this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[5] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    }
                } else {
                    canvas.drawText("0", this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[5] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                }
            } else if (row == 4) {
                if (this.mADCorpObject != null) {
                    if (this.period == PERIOD[0]) {
                        canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightSecondLow[0]), this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[7] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else if (this.period == PERIOD[1]) {
                        canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightSecondLow[1]), this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[7] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else if (this.period == PERIOD[2]) {
                        canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightSecondLow[2]), this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[7] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else {
                        canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightSecondLow[3]), this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[7] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    }
                } else {
                    canvas.drawText("-", this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), this.horizontalDivideLineY[7] + ((float) (this.leftTextSize / 2)), this.rightPaint);
                }
            } else if (row == 5) {
                if (this.mADCorpObject != null) {
                    String tempData;
                    if (this.period == PERIOD[0]) {
                        tempData = AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightFirstLow[0]);
                        canvas.drawText(tempData, this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[8] + this.horizontalDivideLineY[9]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else if (this.period == PERIOD[1]) {
                        tempData = AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightFirstLow[1]);
                        canvas.drawText(tempData, this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[8] + this.horizontalDivideLineY[9]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else if (this.period == PERIOD[2]) {
                        tempData = AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightFirstLow[2]);
                        canvas.drawText(tempData, this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[8] + this.horizontalDivideLineY[9]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    } else {
                        tempData = AfterMarketUtility.formatPrice(this.activity, this.mADCorpObject.rightFirstLow[3]);
                        canvas.drawText(tempData, this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[8] + this.horizontalDivideLineY[9]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
                    }
                } else {
                    canvas.drawText("-", this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[8] + this.horizontalDivideLineY[9]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
                }
            } else if (this.rightBottomText == null) {
                canvas.drawText("-", this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[9] + this.horizontalDivideLineY[10]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
            } else {
                canvas.drawText(this.rightBottomText, this.horizontalDivideLineX[0] + ((float) this.width) - ((float) startRight), ((this.horizontalDivideLineY[9] + this.horizontalDivideLineY[10]) / 2.0f) + ((float) (this.leftTextSize / 2)), this.rightPaint);
            }
        }
        // Edges are written up to the column count plus one, so the last column also has a right
        // edge for the price point centers.
        for (int j = 0; j < this.verticalBGDivideLineNum + 2; j++) {
            this.verticalDivideLineX[j] = (float) ((j * charWidth) + startLeft);
            float[] lineY = this.verticalDivideLineY;
            // All entries hold the same plot bottom.
            lineY[j] = ((float) this.height) - ((float) (startTop + blankBottom));
        }
        if (this.mADCorpObject != null) {
            // Columns run left to right while the item index counts down from the column count, so
            // item 0 ends in the rightmost column. Example: 21 columns put item 20 in column 0 and
            // item 0 in column 20.
            int indexVertical = this.verticalBGDivideLineNum;
            for (int j = 0; j < this.verticalBGDivideLineNum + 1 && indexVertical >= 0; j++) {
                int vol = 0;
                try {
                    String tempData;
                    // Commas are removed before parsing, so a grouped number such as 1,234 still
                    // parses. Any exception, including a short item list, leaves the volume at 0.
                    tempData = this.mADCorpObject.item.get(indexVertical).e.trim().replaceAll(",", "");
                    vol = Integer.parseInt(tempData);
                } catch (Exception e) {
                }
                String tempA = "-";
                try {
                    // A failed read leaves the dash, which onDrawDate draws as it is.
                    tempA = this.mADCorpObject.item.get(indexVertical).a.trim().replaceAll(",", "");
                } catch (Exception e) {
                }
                // Both helpers get the slot for the current period, and onDrawDate also reads the
                // period field for its label spacing.
                if (this.period == PERIOD[0]) {
                    onDrawVerticalData(0, j, vol, startLeft, charWidth, canvas);
                    onDrawDate(0, j, indexVertical, tempA, startLeft, charWidth, canvas);
                } else if (this.period == PERIOD[1]) {
                    onDrawVerticalData(1, j, vol, startLeft, charWidth, canvas);
                    onDrawDate(1, j, indexVertical, tempA, startLeft, charWidth, canvas);
                } else if (this.period == PERIOD[2]) {
                    onDrawVerticalData(2, j, vol, startLeft, charWidth, canvas);
                    onDrawDate(2, j, indexVertical, tempA, startLeft, charWidth, canvas);
                } else {
                    onDrawVerticalData(3, j, vol, startLeft, charWidth, canvas);
                    onDrawDate(3, j, indexVertical, tempA, startLeft, charWidth, canvas);
                }
                indexVertical--;
            }
        }
        float tempX;
        if (this.mADCorpObject != null) {
            Path path = new Path();
            // Fresh lists on each pass, so points from earlier draws never carry over.
            this.pricePointX = new ArrayList<>();
            this.pricePointY = new ArrayList<>();
            int indexVertical = this.verticalBGDivideLineNum;
            // Same right-to-left item order as the bars, so each price lines up with its volume
            // bar.
            for (int j = 0; j < this.verticalBGDivideLineNum + 1 && indexVertical >= 0; j++) {
                float myPrice = 0.0f;
                try {
                    String tempData;
                    // A missing or unparsable price stays 0, which onDrawBrokenLine places on the
                    // center row.
                    tempData = this.mADCorpObject.item.get(indexVertical).f.trim().replaceAll(",", "");
                    myPrice = Float.parseFloat(tempData);
                } catch (Exception e) {
                }
                // Each point sits at the horizontal center of its column. Example: edges 40 and 56
                // give 48.
                tempX = (this.verticalDivideLineX[j] + this.verticalDivideLineX[j + 1]) / 2.0f;
                if (this.period == PERIOD[0]) {
                    onDrawBrokenLine(0, j, myPrice, tempX, canvas, path);
                } else if (this.period == PERIOD[1]) {
                    onDrawBrokenLine(1, j, myPrice, tempX, canvas, path);
                } else if (this.period == PERIOD[2]) {
                    onDrawBrokenLine(2, j, myPrice, tempX, canvas, path);
                } else {
                    onDrawBrokenLine(3, j, myPrice, tempX, canvas, path);
                }
                indexVertical--;
            }
            // Both lists hold one entry per column, because onDrawBrokenLine adds to each once per
            // call.
            int pointCount = this.pricePointX.size();
            // Clears whatever onDrawBrokenLine added, then joins the collected points in column
            // order: moveTo for the first and lineTo for the rest.
            path.reset();
            for (int m = 0; m < pointCount; m++) {
                if (m == 0) {
                    path.moveTo(this.pricePointX.get(m).floatValue(), this.pricePointY.get(m).floatValue());
                } else {
                    path.lineTo(this.pricePointX.get(m).floatValue(), this.pricePointY.get(m).floatValue());
                }
            }
            canvas.drawPath(path, this.priceLinePaint);
            if (this.hasPricePoint) {
                for (int m = 0; m < pointCount; m++) {
                    // Each dot is drawn with pricePointPaint, so its size is that paint's stroke
                    // width.
                    canvas.drawPoint(this.pricePointX.get(m).floatValue(), this.pricePointY.get(m).floatValue(), this.pricePointPaint);
                }
            }
        }
    }

    /**
     * Keeps the size for onDraw; the setters trigger a new layout through requestLayout before the
     * next draw.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.width = right - left;
        this.height = bottom - top;
    }

    /**
     * Stores the values that resetDatePaint reapplies, so they hold for every later label and not
     * only for the current paint state.
     */
    public void setBottomDateTextSizeAndColor(int textSize, int color) {
        this.bottomDateTextSize = textSize;
        this.bottomDateColor = color;
        this.bottomDatePaint.setColor(this.bottomDateColor);
        this.bottomDatePaint.setTextSize((float) this.bottomDateTextSize);
        requestLayout();
        postInvalidate();
    }

    /**
     * The period both selects the data slot and, through setPeriod, becomes the column count. So
     * setContentData(object, 60) shows 61 columns read from items 60 down to 0, using slot 1.
     */
    public void setContentData(ADCorpObject object, int period) {
        this.mADCorpObject = object;
        this.period = period;
        setPeriod(this.period);
    }

    /**
     * Rebuilds the fill paint and requests a redraw, so the background columns change at once.
     */
    public void setDataBGColor(int color) {
        this.dataBGColor = color;
        resetDataBGPaint();
        this.dataBGPaint.setColor(this.dataBGColor);
        requestLayout();
        postInvalidate();
    }

    /**
     * No redraw is requested, so the change shows at the next draw.
     */
    public void setHasVol(boolean hasVol) {
        this.hasVol = hasVol;
    }

    /**
     * Reallocates the row arrays with num + 2 entries. The drawing code reads fixed rows up to 10,
     * so num must stay at 9 or more.
     */
    public void setHorizontalLineNumAndColor(int num, int color) {
        this.horizontalLineNum = num;
        this.horizontalLineColor = color;
        resetHorizontalLinePaint();
        this.horizontalLinePaint.setColor(this.horizontalLineColor);
        this.horizontalDivideLineX = new float[(this.horizontalLineNum + 2)];
        this.horizontalDivideLineY = new float[(this.horizontalLineNum + 2)];
        requestLayout();
        postInvalidate();
    }

    /**
     * Reapplies the width to a freshly reset paint and requests a redraw.
     */
    public void setHorizontalLineWidth(int lineWidth) {
        this.horizontalLineWidth = lineWidth;
        resetHorizontalLinePaint();
        this.horizontalLinePaint.setStrokeWidth((float) this.horizontalLineWidth);
        requestLayout();
        postInvalidate();
    }

    /**
     * Rebuilds the paint through its reset helper and reapplies the width and color.
     */
    public void setJiPriceLineWidthAndColor(int width, int color) {
        this.jiLineWidth = width;
        this.jiLineColor = color;
        restJiPriceLinePaint();
        this.jiLinePaint.setColor(this.jiLineColor);
        this.jiLinePaint.setStrokeWidth((float) this.jiLineWidth);
        requestLayout();
        postInvalidate();
    }

    /**
     * Only stores the texts; a null value draws a dash, and nothing is redrawn until the next
     * draw.
     */
    public void setLeftText(String topText, String bottomText) {
        this.leftTopText = topText;
        this.leftBottomText = bottomText;
    }

    /**
     * Also changes the left gutter and the space under the plot, which onDraw derives from this
     * size; hence the layout request.
     */
    public void setLeftTextSizeAndColor(int textSize, int color) {
        this.leftTextSize = textSize;
        this.leftTextColor = color;
        resetLeftPaint();
        this.leftPaint.setTextSize((float) this.leftTextSize);
        this.leftPaint.setColor(this.leftTextColor);
        requestLayout();
        postInvalidate();
    }

    /**
     * Sets the column count to period, so period + 1 columns are drawn and period + 2 edges are
     * allocated. requestLayout has to run on the UI thread, so both requests are posted there
     * through the activity.
     */
    public void setPeriod(int period) {
        this.period = period;
        setVerticalDivideNum(this.period);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AfterMarketLegalDiagram.this.requestLayout();
                AfterMarketLegalDiagram.this.postInvalidate();
            }
        });
    }

    public void setPeriodArray(int[] col) {
        this.periodArray = col;
    }

    /**
     * Rebuilds the price line paint, keeping the STROKE style from its reset helper, and reapplies
     * the width and color.
     */
    public void setPriceLineWidthAndColor(int width, int color) {
        this.priceLineWidth = width;
        this.priceLineColor = color;
        restPriceLinePaint();
        this.priceLinePaint.setColor(this.priceLineColor);
        this.priceLinePaint.setStrokeWidth((float) this.priceLineWidth);
        requestLayout();
        postInvalidate();
    }

    /**
     * Takes effect at the next draw, when onDraw decides whether to mark the points.
     */
    public void setPricePointShow(boolean show) {
        this.hasPricePoint = show;
    }

    /**
     * Only stores the texts; a null value draws a dash at the next draw.
     */
    public void setRightText(String topText, String bottomText) {
        this.rightTopText = topText;
        this.rightBottomText = bottomText;
    }

    /**
     * Changes the right gutter through startRight in onDraw, hence the layout request. The
     * vertical placement of the right labels still uses the left text size.
     */
    public void setRightTextSizeAndColor(int textSize, int color) {
        this.rightTextSize = textSize;
        this.rightTextColor = color;
        resetRightPaint();
        this.rightPaint.setTextSize((float) this.rightTextSize);
        this.rightPaint.setColor(this.rightTextColor);
        requestLayout();
        postInvalidate();
    }

    public void setTabIndex(int index) {
        this.tabIndex = index;
    }

    /**
     * Rebuilds the paint through its reset helper and reapplies the width and color.
     */
    public void setToPriceLineWidthAndColor(int width, int color) {
        this.toLineWidth = width;
        this.toLineColor = color;
        restToPriceLinePaint();
        this.toLinePaint.setColor(this.toLineColor);
        this.toLinePaint.setStrokeWidth((float) this.toLineWidth);
        requestLayout();
        postInvalidate();
    }

    /**
     * Takes effect at the next draw, moving the plot top and the space above the dates.
     */
    public void setTopBottomMargin(int margin) {
        this.topBottomMargin = margin;
    }

    /**
     * Changes the column count through setVerticalDivideNum; a later setPeriod sets it again from
     * the period.
     */
    public void setVerticalBGDivideLineNumAndColor(int num, int color) {
        setVerticalDivideNum(num);
        this.verticalBGDivideLineColor = color;
        resetVerticalBGDivideLinePaint();
        this.verticalBGDivideLinePaint.setColor(this.verticalBGDivideLineColor);
        this.verticalBGDivideLinePaint.setStrokeWidth((float) this.verticalBGDivideLineNum);
        requestLayout();
        postInvalidate();
    }

    /**
     * The color set here is what the volume bars use, and the bars stay filled because the reset
     * leaves the FILL style.
     */
    public void setVerticalDataLineWidthAndColor(int width, int color) {
        this.verticalDataLineNum = width;
        this.verticalDataLineColor = color;
        resetVerticalDataLinePaint();
        this.verticalDataLinePaint.setColor(this.verticalDataLineColor);
        this.verticalDataLinePaint.setStrokeWidth((float) this.verticalDataLineNum);
        requestLayout();
        postInvalidate();
    }

    /**
     * Rebuilds the paint through its reset helper and reapplies the width and color.
     */
    public void setWiPriceLineWidthAndColor(int width, int color) {
        this.wiLineWidth = width;
        this.wiLineColor = color;
        restWiPriceLinePaint();
        this.wiLinePaint.setColor(this.wiLineColor);
        this.wiLinePaint.setStrokeWidth((float) this.wiLineWidth);
        requestLayout();
        postInvalidate();
    }

    /**
     * Chains on with a default style of 0.
     */
    public AfterMarketLegalDiagram(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to Activity, so creating the view with any other context type throws a
     * ClassCastException. init needs the activity for size scaling.
     */
    public AfterMarketLegalDiagram(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.activity = (Activity) context;
        init();
    }
}
