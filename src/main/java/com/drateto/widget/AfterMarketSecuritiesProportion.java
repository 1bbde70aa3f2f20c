/*
 * Draws the label columns and polylines of a level-band chart on top of the grid laid out by
 * AfterMarketSecuritiesStock. All of its inputs are shared state from that class: stockData
 * (including its isStock flag), functionType, period, isFullScreen, and the coordinate arrays
 * horizontalLineY, horizontalLineX and verticalLineX. The two text methods place seven rows on
 * each side. Each row shows a level value, a RIGHT_PERCENT label, a caller-supplied upper or lower
 * text, or a placeholder, and period selects column 0 to 3 of every level array. The line methods
 * walk stockData.item from its highest index down, parse one field per entry to a float (0 when
 * that fails), and turn each value into a y by piecewise linear interpolation between five levels
 * pinned to horizontalLineY[1], [3], [5], [7] and [9]. The grid arrays must already be filled when
 * these hooks run, since they are indexed up to horizontalLineY[10] and
 * verticalLineX[verticalDivideNum + 1].
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drateto.variable.utility.AfterMarketUtility;

import java.util.ArrayList;

/**
 * Changes AfterMarketSecuritiesStock only through overridden drawing hooks and private y-mapping
 * helpers. Apart from two constant fields it keeps no state of its own, so everything it draws
 * comes from fields the superclass owns and keeps current between draws.
 */
public class AfterMarketSecuritiesProportion extends AfterMarketSecuritiesStock {
    private final boolean DEBUG = false;

    private final String TAG = "AfterMarketSecuritiesOffset";

    /**
     * Constructor for creating the view in code; it only forwards to the superclass, which does
     * all of the setup.
     */
    public AfterMarketSecuritiesProportion(Context context){
        super(context);
    }

    /**
     * Constructor used when the view is inflated from a layout; the attribute set goes straight to
     * the superclass unchanged.
     */
    public AfterMarketSecuritiesProportion(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Constructor that also carries a default style attribute, forwarded unchanged to the
     * superclass together with the attribute set.
     */
    public AfterMarketSecuritiesProportion(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Fills the left label column with seven rows, top to bottom, at horizontalLineX[0]. Row 0
     * holds leftUpperText and row 6 holds leftLowerText. Rows 1 to 5 hold the five level values or
     * their RIGHT_PERCENT labels, in the order first high, second high, center, second low, first
     * low. Which text a row shows depends on functionType, period, stockData.isStock and
     * isFullScreen. If stockData is non-null but functionType is neither FUNCTION_ID[2] nor
     * FUNCTION_ID[3], rows 1 to 5 draw nothing at all.
     */
    @Override
    public void onDrawLeftHorizentalText(Canvas canvas){
        // Rows map to vertical anchors as follows: row 0 is midway between horizontalLineY[0] and
        // [1], row 1 midway between [1] and [2], row 2 on [3], row 3 on [5], row 4 on [7], row 5
        // midway between [8] and [9], and row 6 midway between [9] and [10]. The final else
        // catches any index above 5, and within this loop that is only i == 6.
        for(int i = 0; i < 7; i++){
            // Called first in every row so each row begins from the state resetLeftTextPaint sets.
            // Branches that skip applyLeftTextColor, such as the full-screen upper text and an
            // index's lower text, draw with that reset state.
            resetLeftTextPaint();
            if(i == 0) {
                // A missing upper text shows a dash placeholder instead of leaving the row empty,
                // whether or not stockData is present.
                if(this.leftUpperText == null) {
                    // Canvas.drawText takes the text baseline as its y, so adding half the text
                    // size moves the baseline down and roughly centres the glyphs on the anchor.
                    // For example, with horizontalLineY[0] = 20, horizontalLineY[1] = 80 and
                    // leftTextSize = 30, the baseline is (20 + 80) / 2 + 15 = 65.
                    canvas.drawText("-", this.horizontalLineX[0],
                            (this.horizontalLineY[0] + this.horizontalLineY[1]) / 2 + this.leftTextSize / 2,
                            this.leftTextPaint);
                }
                else{
                    // In full screen the upper text keeps the reset paint. Otherwise it is colored
                    // for row 0 first and drawn at the same position.
                    if(this.isFullScreen){
                        canvas.drawText(this.leftUpperText, this.horizontalLineX[0],
                                (this.horizontalLineY[0] + this.horizontalLineY[1]) / 2 + this.leftTextSize / 2,
                                this.leftTextPaint);
                    }
                    else{
                        // applyLeftTextColor receives both functionType and the row index, so the
                        // resulting color can vary per row as well as per function type.
                        applyLeftTextColor(this.functionType, i, this.leftTextPaint);
                        canvas.drawText(this.leftUpperText, this.horizontalLineX[0],
                                (this.horizontalLineY[0] + this.horizontalLineY[1]) / 2 + this.leftTextSize / 2,
                                this.leftTextPaint);
                    }
                }
            }
            else if(i == 1){
                // Rows 1 to 5 need stockData for their values. Without it this row prints a dash,
                // as do rows 2, 4 and 5, while row 3 prints 0 instead.
                if(this.stockData != null) {
                    // The row's color is applied once here, before the period and function checks,
                    // so it is in effect for whichever branch below does the drawing.
                    applyLeftTextColor(this.functionType, i, this.leftTextPaint);
                    // period picks the column of every level array: PERIOD[0] uses index 0,
                    // PERIOD[1] index 1 and PERIOD[2] index 2. Any other value falls to the last
                    // else and uses index 3, so every level array needs at least four entries.
                    if(this.period == AfterMarketSecuritiesStock.PERIOD[0]){
                        // Under FUNCTION_ID[2] the row reads leftCFirstHigh for a stock or
                        // leftIndexCFirstHigh otherwise, chosen by stockData.isStock. Under
                        // FUNCTION_ID[3] it reads leftDFirstHigh whatever isStock says.
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                // For a stock, full screen and normal mode swap what the two
                                // columns hold. Full screen puts the numeric level here and the
                                // RIGHT_PERCENT label in the right column. Normal mode puts the
                                // label here and a formatted right-side price on the right.
                                if (this.isFullScreen) {
                                    // A level of exactly 0.0 is treated as absent and shown as a
                                    // dash. Any other value becomes text through string
                                    // concatenation, which uses Float.toString: 12.5f prints as
                                    // 12.5, 12f as 12.0, and 12345678f in exponent form as
                                    // 1.2345678E7.
                                    canvas.drawText((this.stockData.leftCFirstHigh[0] == 0.0f ? "-" : "" + this.stockData.leftCFirstHigh[0]),
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                }
                                else {
                                    // RIGHT_PERCENT[0] is the same entry onDrawCOtherBrokenLine
                                    // parses as its first-high level. The label printed here
                                    // therefore names the value that the stock's second line maps
                                    // onto horizontalLineY[1].
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[0],
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                }
                            } else {
                                // Index data ignores isFullScreen: leftIndexCFirstHigh is printed
                                // in both modes, with the same zero-to-dash rule as the stock
                                // value.
                                canvas.drawText((this.stockData.leftIndexCFirstHigh[0] == 0.0f ? "-" : "" + this.stockData.leftIndexCFirstHigh[0]),
                                        this.horizontalLineX[0],
                                        (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3])) {
                            // The D branch has no zero check, so a level of 0 prints as 0.0 rather
                            // than as a dash.
                            canvas.drawText("" + this.stockData.leftDFirstHigh[0],
                                    this.horizontalLineX[0],
                                    (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                    this.leftTextPaint);
                        }
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[1]){
                        // Same layout as the PERIOD[0] block, reading column 1 of every array. An
                        // edit to one period block has to be repeated in the other three to keep
                        // the columns consistent.
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen) {
                                    canvas.drawText((this.stockData.leftCFirstHigh[1] == 0.0f ? "-" : "" + this.stockData.leftCFirstHigh[1]),
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                }
                                else {
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[0],
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                }
                            } else {
                                canvas.drawText((this.stockData.leftIndexCFirstHigh[1] == 0.0f ? "-" : "" + this.stockData.leftIndexCFirstHigh[1]),
                                        this.horizontalLineX[0],
                                        (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3])) {
                            canvas.drawText("" + this.stockData.leftDFirstHigh[1],
                                    this.horizontalLineX[0],
                                    (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                    this.leftTextPaint);
                        }
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[2]){
                        // This block has no braces. Each else binds to the nearest unmatched if:
                        // the first pairs with isFullScreen, the second with isStock, and else if
                        // FUNCTION_ID[3] with the function check. That gives the same decisions as
                        // the braced blocks for the other periods.
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2]))
                            if(this.stockData.isStock)
                                if(this.isFullScreen)
                                    canvas.drawText((this.stockData.leftCFirstHigh[2] == 0.0f ? "-" : "" + this.stockData.leftCFirstHigh[2]),
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[0],
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                            else
                                canvas.drawText((this.stockData.leftIndexCFirstHigh[2] == 0.0f ? "-" : "" + this.stockData.leftIndexCFirstHigh[2]),
                                        this.horizontalLineX[0],
                                        (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                        this.leftTextPaint);
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDFirstHigh[2],
                                    this.horizontalLineX[0],
                                    (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else{
                        // The catch-all branch serves every period value other than PERIOD[0],
                        // PERIOD[1] and PERIOD[2], and reads column 3.
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen) {
                                    canvas.drawText((this.stockData.leftCFirstHigh[3] == 0.0f ? "-" : "" + this.stockData.leftCFirstHigh[3]),
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                }
                                else {
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[0],
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                }
                            } else {
                                canvas.drawText((this.stockData.leftIndexCFirstHigh[3] == 0.0f ? "-" : "" + this.stockData.leftIndexCFirstHigh[3]),
                                        this.horizontalLineX[0],
                                        (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDFirstHigh[3],
                                    this.horizontalLineX[0],
                                    (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                }
                else
                    canvas.drawText("-", this.horizontalLineX[0],
                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                            this.leftTextPaint);
            }
            else if(i == 2){
                // Row 2 follows the same decision tree as row 1 with the second-high arrays. It is
                // anchored on horizontalLineY[3] itself rather than between two lines.
                if(this.stockData != null) {
                    applyLeftTextColor(this.functionType, i, this.leftTextPaint);
                    if(this.period == AfterMarketSecuritiesStock.PERIOD[0]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                // The numeric value gets the half-size baseline offset, but the
                                // normal-mode RIGHT_PERCENT[1] label has its baseline on
                                // horizontalLineY[3], so it sits just above the line. With
                                // horizontalLineY[3] = 200 and leftTextSize = 30, the value's
                                // baseline is at 215 and the label's at 200.
                                if (this.isFullScreen)
                                    canvas.drawText((this.stockData.leftCSecondHigh[0] == 0.0f ? "-" : "" + this.stockData.leftCSecondHigh[0]),
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[3] + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[1],
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[3],
                                            this.leftTextPaint);
                            } else {
                                // Index values again disregard isFullScreen and use
                                // leftIndexCSecondHigh, with the zero-to-dash rule.
                                canvas.drawText((this.stockData.leftIndexCSecondHigh[0] == 0.0f ? "-" : "" + this.stockData.leftIndexCSecondHigh[0]),
                                        this.horizontalLineX[0],
                                        this.horizontalLineY[3] + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDSecondHigh[0], this.horizontalLineX[0],
                                    this.horizontalLineY[3] + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[1]){
                        // Column 1 version of row 2; only the array index differs from the
                        // PERIOD[0] block above.
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText((this.stockData.leftCSecondHigh[1] == 0.0f ? "-" : "" + this.stockData.leftCSecondHigh[1]),
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[3] + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[1],
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[3],
                                            this.leftTextPaint);
                            } else {
                                canvas.drawText((this.stockData.leftIndexCSecondHigh[1] == 0.0f ? "-" : "" + this.stockData.leftIndexCSecondHigh[1]),
                                        this.horizontalLineX[0],
                                        this.horizontalLineY[3] + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDSecondHigh[1], this.horizontalLineX[0],
                                    this.horizontalLineY[3] + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[2]){
                        // Braceless like the PERIOD[2] block of row 1; the dangling else clauses
                        // resolve the same way, nearest if first.
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2]))
                            if(this.stockData.isStock)
                                if(this.isFullScreen)
                                    canvas.drawText((this.stockData.leftCSecondHigh[2] == 0.0f ? "-" : "" + this.stockData.leftCSecondHigh[2]),
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[3] + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[1],
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[3],
                                            this.leftTextPaint);
                            else
                                canvas.drawText((this.stockData.leftIndexCSecondHigh[2] == 0.0f ? "-" : "" + this.stockData.leftIndexCSecondHigh[2]),
                                        this.horizontalLineX[0],
                                        this.horizontalLineY[3] + this.leftTextSize / 2,
                                        this.leftTextPaint);
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDSecondHigh[2], this.horizontalLineX[0],
                                    this.horizontalLineY[3] + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else{
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText((this.stockData.leftCSecondHigh[3] == 0.0f ? "-" : "" + this.stockData.leftCSecondHigh[3]),
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[3] + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[1],
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[3],
                                            this.leftTextPaint);
                            } else {
                                canvas.drawText((this.stockData.leftIndexCSecondHigh[3] == 0.0f ? "-" : "" + this.stockData.leftIndexCSecondHigh[3]),
                                        this.horizontalLineX[0],
                                        this.horizontalLineY[3] + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDSecondHigh[3], this.horizontalLineX[0],
                                    this.horizontalLineY[3] + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                }
                else
                    canvas.drawText("-", this.horizontalLineX[0],
                            this.horizontalLineY[3] + this.leftTextSize / 2,
                            this.leftTextPaint);
            }
            else if(i == 3){
                // Row 3 is the center level on horizontalLineY[5], the same line the y-mapping
                // helpers use for the center value. With stockData null it prints 0 where the
                // other level rows print a dash.
                if(this.stockData != null) {
                    applyLeftTextColor(this.functionType, i, this.leftTextPaint);
                    if(this.period == AfterMarketSecuritiesStock.PERIOD[0]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                // Center values skip the zero-to-dash substitution used by the
                                // other level rows, so a center of 0 reads as 0.0.
                                if (this.isFullScreen)
                                    canvas.drawText("" + this.stockData.leftCCenter[0], this.horizontalLineX[0],
                                            this.horizontalLineY[5] + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[2], this.horizontalLineX[0],
                                            this.horizontalLineY[5],
                                            this.leftTextPaint);
                            } else {
                                // The index center uses leftIndexCCenter and, like the other index
                                // rows, looks the same in both screen modes.
                                canvas.drawText("" + this.stockData.leftIndexCCenter[0], this.horizontalLineX[0],
                                        this.horizontalLineY[5] + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDCenter[0], this.horizontalLineX[0],
                                    this.horizontalLineY[5] + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[1]){
                        // Another braceless block: if isFullScreen / else sits inside if isStock /
                        // else, which sits inside the FUNCTION_ID checks.
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2]))
                            if(this.stockData.isStock)
                                if(this.isFullScreen)
                                    canvas.drawText("" + this.stockData.leftCCenter[1], this.horizontalLineX[0],
                                            this.horizontalLineY[5] + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[2], this.horizontalLineX[0],
                                            this.horizontalLineY[5],
                                            this.leftTextPaint);
                            else
                                canvas.drawText("" + this.stockData.leftIndexCCenter[1], this.horizontalLineX[0],
                                        this.horizontalLineY[5] + this.leftTextSize / 2,
                                        this.leftTextPaint);
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDCenter[1], this.horizontalLineX[0],
                                    this.horizontalLineY[5] + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[2]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText("" + this.stockData.leftCCenter[2], this.horizontalLineX[0],
                                            this.horizontalLineY[5] + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[2], this.horizontalLineX[0],
                                            this.horizontalLineY[5],
                                            this.leftTextPaint);
                            } else {
                                canvas.drawText("" + this.stockData.leftIndexCCenter[2], this.horizontalLineX[0],
                                        this.horizontalLineY[5] + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDCenter[2], this.horizontalLineX[0],
                                    this.horizontalLineY[5] + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else{
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText("" + this.stockData.leftCCenter[3], this.horizontalLineX[0],
                                            this.horizontalLineY[5] + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[2], this.horizontalLineX[0],
                                            this.horizontalLineY[5],
                                            this.leftTextPaint);
                            } else {
                                canvas.drawText("" + this.stockData.leftIndexCCenter[3], this.horizontalLineX[0],
                                        this.horizontalLineY[5] + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDCenter[3], this.horizontalLineX[0],
                                    this.horizontalLineY[5] + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                }
                else
                    canvas.drawText("0", this.horizontalLineX[0],
                            this.horizontalLineY[5] + this.leftTextSize / 2,
                            this.leftTextPaint);
            }
            else if(i == 4){
                // Row 4 shows the second-low level on horizontalLineY[7], the anchor that
                // secondLow maps to in the y-mapping helpers.
                if(this.stockData != null) {
                    applyLeftTextColor(this.functionType, i, this.leftTextPaint);
                    if(this.period == AfterMarketSecuritiesStock.PERIOD[0]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                // As in row 2, only the full-screen value gets the half-size
                                // offset; the RIGHT_PERCENT[3] label's baseline is the line
                                // itself.
                                if (this.isFullScreen)
                                    canvas.drawText((this.stockData.leftCSecondLow[0] == 0.0f ? "-" : "" + this.stockData.leftCSecondLow[0]),
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[7] + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[3],
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[7],
                                            this.leftTextPaint);
                            } else {
                                // An index's second-low level, shown with the zero-to-dash rule in
                                // both screen modes.
                                canvas.drawText((this.stockData.leftIndexCSecondLow[0] == 0.0f ? "-" : "" + this.stockData.leftIndexCSecondLow[0]),
                                        this.horizontalLineX[0],
                                        this.horizontalLineY[7] + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDSecondLow[0], this.horizontalLineX[0],
                                    this.horizontalLineY[7] + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[1]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText((this.stockData.leftCSecondLow[1] == 0.0f ? "-" : "" + this.stockData.leftCSecondLow[1]),
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[7] + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[3],
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[7],
                                            this.leftTextPaint);
                            } else {
                                canvas.drawText((this.stockData.leftIndexCSecondLow[1] == 0.0f ? "-" : "" + this.stockData.leftIndexCSecondLow[1]),
                                        this.horizontalLineX[0],
                                        this.horizontalLineY[7] + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDSecondLow[1], this.horizontalLineX[0],
                                    this.horizontalLineY[7] + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[2]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText((this.stockData.leftCSecondLow[2] == 0.0f ? "-" : "" + this.stockData.leftCSecondLow[2]),
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[7] + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[3],
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[7],
                                            this.leftTextPaint);
                            } else {
                                canvas.drawText((this.stockData.leftIndexCSecondLow[2] == 0.0f ? "-" : "" + this.stockData.leftIndexCSecondLow[2]),
                                        this.horizontalLineX[0],
                                        this.horizontalLineY[7] + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDSecondLow[2], this.horizontalLineX[0],
                                    this.horizontalLineY[7] + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else{
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText((this.stockData.leftCSecondLow[3] == 0.0f ? "-" : "" + this.stockData.leftCSecondLow[3]),
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[7] + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[3],
                                            this.horizontalLineX[0],
                                            this.horizontalLineY[7],
                                            this.leftTextPaint);
                            } else {
                                canvas.drawText((this.stockData.leftIndexCSecondLow[3] == 0.0f ? "-" : "" + this.stockData.leftIndexCSecondLow[3]),
                                        this.horizontalLineX[0],
                                        this.horizontalLineY[7] + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDSecondLow[3], this.horizontalLineX[0],
                                    this.horizontalLineY[7] + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                }
                else
                    canvas.drawText("-", this.horizontalLineX[0],
                            this.horizontalLineY[7] + this.leftTextSize / 2,
                            this.leftTextPaint);
            }
            else if(i == 5){
                // Row 5 is the first-low level, centred between horizontalLineY[8] and [9]. The
                // label branch writes the sum as [9] + [8], which gives the same point.
                if(this.stockData != null) {
                    applyLeftTextColor(this.functionType, i, this.leftTextPaint);
                    if(this.period == AfterMarketSecuritiesStock.PERIOD[0]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if(this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText((this.stockData.leftCFirstLow[0] == 0.0f ? "-" : "" + this.stockData.leftCFirstLow[0]),
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[4],
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[9] + this.horizontalLineY[8]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                            }
                            else{
                                // For an index, leftIndexCFirstLow is printed; exactly 0.0 counts
                                // as absent and becomes a dash.
                                canvas.drawText((this.stockData.leftIndexCFirstLow[0] == 0.0f ? "-" : "" + this.stockData.leftIndexCFirstLow[0]),
                                        this.horizontalLineX[0],
                                        (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDFirstLow[0], this.horizontalLineX[0],
                                    (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[1]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if(this.stockData.isStock) {
                                if (this.isFullScreen) {
                                    canvas.drawText((this.stockData.leftCFirstLow[1] == 0.0f ? "-" : "" + this.stockData.leftCFirstLow[1]),
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                }
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[4],
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[9] + this.horizontalLineY[8]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                            }
                            else{
                                canvas.drawText((this.stockData.leftIndexCFirstLow[1] == 0.0f ? "-" : "" + this.stockData.leftIndexCFirstLow[1]),
                                        this.horizontalLineX[0],
                                        (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDFirstLow[1], this.horizontalLineX[0],
                                    (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[2]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if(this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText((this.stockData.leftCFirstLow[2] == 0.0f ? "-" : "" + this.stockData.leftCFirstLow[2]),
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[4],
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[9] + this.horizontalLineY[8]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                            }
                            else{
                                canvas.drawText((this.stockData.leftIndexCFirstLow[2] == 0.0f ? "-" : "" + this.stockData.leftIndexCFirstLow[2]),
                                        this.horizontalLineX[0],
                                        (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDFirstLow[2], this.horizontalLineX[0],
                                    (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                    else{
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if(this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText((this.stockData.leftCFirstLow[3] == 0.0f ? "-" : "" + this.stockData.leftCFirstLow[3]),
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                                else
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[4],
                                            this.horizontalLineX[0],
                                            (this.horizontalLineY[9] + this.horizontalLineY[8]) / 2 + this.leftTextSize / 2,
                                            this.leftTextPaint);
                            }
                            else{
                                canvas.drawText((this.stockData.leftIndexCFirstLow[3] == 0.0f ? "-" : "" + this.stockData.leftIndexCFirstLow[3]),
                                        this.horizontalLineX[0],
                                        (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                                        this.leftTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText("" + this.stockData.leftDFirstLow[3], this.horizontalLineX[0],
                                    (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                                    this.leftTextPaint);
                    }
                }
                else {
                    // Without stockData, row 5 prints a dash so that every row of the column still
                    // has an entry.
                    canvas.drawText("-", this.horizontalLineX[0],
                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2,
                            this.leftTextPaint);
                }
            }
            else{
                // Row 6 needs both stockData and leftLowerText. If either is null a dash is
                // printed instead, even when the other one is present.
                if(this.stockData != null && this.leftLowerText != null) {
                    // For a stock, the lower text is colored only outside full screen, mirroring
                    // row 0. For an index it is drawn with the reset paint in both modes.
                    if(this.stockData.isStock) {
                        if (this.isFullScreen) {
                            canvas.drawText(this.leftLowerText, this.horizontalLineX[0],
                                    (this.horizontalLineY[9] + this.horizontalLineY[10]) / 2 + this.leftTextSize / 2,
                                    this.leftTextPaint);
                        } else {
                            // Colored with row index 6, the only call in this method that passes
                            // that index to applyLeftTextColor.
                            applyLeftTextColor(this.functionType, i, this.leftTextPaint);
                            canvas.drawText(this.leftLowerText, this.horizontalLineX[0],
                                    (this.horizontalLineY[9] + this.horizontalLineY[10]) / 2 + this.leftTextSize / 2,
                                    this.leftTextPaint);
                        }
                    }
                    else {
                        canvas.drawText(this.leftLowerText, this.horizontalLineX[0],
                                (this.horizontalLineY[9] + this.horizontalLineY[10]) / 2 + this.leftTextSize / 2,
                                this.leftTextPaint);
                    }
                }
                else
                    canvas.drawText("-", this.horizontalLineX[0],
                            (this.horizontalLineY[9] + this.horizontalLineY[10]) / 2 + this.leftTextSize / 2,
                            this.leftTextPaint);
            }
        }
    }

    /**
     * Fills the right label column with the same seven rows and anchors as the left, at x =
     * horizontalLineX[0] + viewWidth - rightAreaWidth. For stocks under FUNCTION_ID[2] the two
     * columns complement each other: where one prints a value, the other prints the RIGHT_PERCENT
     * label. Stock prices pass through AfterMarketUtility.formatPrice with the activity field.
     * Vertical offsets use leftTextSize rather than a right-side size, so both columns get the
     * same baseline for a given row.
     */
    @Override
    public void onDrawRightHorizentalText(Canvas canvas){
        // Seven passes, one per row, with the same row-to-anchor mapping as
        // onDrawLeftHorizentalText.
        for(int i = 0; i < 7; i++){
            resetRightTextPaint();
            // Unlike the left method, the color is applied right after the reset in every row and
            // before any branch, so placeholder dashes are also drawn with the row's color.
            applyRightTextColor(this.functionType, i, this.rightTextPaint);
            if(i == 0){
                // A null rightUpperText prints a dash, independent of stockData.
                if(this.rightUpperText == null)
                    canvas.drawText("-", this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth, (this.horizontalLineY[0] + this.horizontalLineY[1]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                else {
                    applyRightTextColor(this.functionType, i, this.rightTextPaint);
                    canvas.drawText(this.rightUpperText, this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth, (this.horizontalLineY[0] + this.horizontalLineY[1]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                }
            }
            else if(i == 1){
                // Every row shares one x position. With horizontalLineX[0] = 10, viewWidth = 1080
                // and rightAreaWidth = 150, the text is drawn at x = 10 + 1080 - 150 = 940.
                if(this.stockData != null) {
                    if(this.period == AfterMarketSecuritiesStock.PERIOD[0]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            // For a stock, full screen shows RIGHT_PERCENT[0] here. Normal mode
                            // shows rightFirstHigh for the selected column, formatted by
                            // formatPrice, which is the reverse of the left column.
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[0], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstHigh[0]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.rightTextPaint);
                            }
                            else {
                                // Index values are printed by plain concatenation rather than
                                // formatPrice and without a zero check, so 0 appears as 0.0.
                                canvas.drawText("" + this.stockData.rightIndexCFirstHigh[0], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                        this.rightTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3])){
                            // Under FUNCTION_ID[3] the right column shows the formatted
                            // rightFirstHigh regardless of isStock or screen mode, while the left
                            // column shows leftDFirstHigh.
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstHigh[0]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                    this.rightTextPaint);
                        }
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[1]){
                        // Column 1 copy of the block above; the decision tree and anchors are
                        // unchanged.
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[0], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstHigh[1]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.rightTextPaint);
                            }
                            else {
                                canvas.drawText("" + this.stockData.rightIndexCFirstHigh[1], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                        this.rightTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3])){
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstHigh[1]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                    this.rightTextPaint);
                        }
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[2]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[0], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstHigh[2]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.rightTextPaint);
                            }
                            else {
                                canvas.drawText("" + this.stockData.rightIndexCFirstHigh[2], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                        this.rightTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3])){
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstHigh[2]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                    this.rightTextPaint);
                        }
                    }
                    else{
                        // Catch-all period branch, reading column 3 of rightFirstHigh or
                        // rightIndexCFirstHigh.
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[0], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstHigh[3]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                            this.rightTextPaint);
                            }
                            else {
                                canvas.drawText("" + this.stockData.rightIndexCFirstHigh[3], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                        this.rightTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3])){
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstHigh[3]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2,
                                    this.rightTextPaint);
                        }
                    }
                }
                else
                    canvas.drawText("-", this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth, (this.horizontalLineY[1] + this.horizontalLineY[2]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
            }
            else if(i == 2){
                // Row 2 on the right shows RIGHT_PERCENT[1] in full screen, formatted
                // rightSecondHigh otherwise, or rightIndexCSecondHigh for an index. Unlike the
                // left label, every variant here uses the half-size baseline offset.
                if(this.stockData != null) {
                    if(this.period == AfterMarketSecuritiesStock.PERIOD[0]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[1], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondHigh[0]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                            }
                            else {
                                canvas.drawText("" + this.stockData.rightIndexCSecondHigh[0], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondHigh[0]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[1]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[1], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondHigh[1]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                            }
                            else {
                                canvas.drawText("" + this.stockData.rightIndexCSecondHigh[1], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondHigh[1]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[2]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[1], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondHigh[2]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                            }
                            else {
                                canvas.drawText("" + this.stockData.rightIndexCSecondHigh[2], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondHigh[2]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                    }
                    else{
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if (this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[1], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondHigh[3]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                            }
                            else {
                                canvas.drawText("" + this.stockData.rightIndexCSecondHigh[3], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondHigh[3]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
                    }
                }
                else
                    canvas.drawText("-", this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                            this.horizontalLineY[3] + this.leftTextSize / 2, this.rightTextPaint);
            }
            else if(i == 3){
                // Row 3 on the right mirrors the left center row; with stockData null it prints 0
                // rather than a dash.
                if(this.stockData != null) {
                    if(this.period == AfterMarketSecuritiesStock.PERIOD[0]){
                        // Braceless chain: the first else belongs to isFullScreen, the second to
                        // isStock, and else if FUNCTION_ID[3] to the function check.
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2]))
                            if(this.stockData.isStock)
                                if(this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[2], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightCenter[0]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                            else
                                canvas.drawText("" + this.stockData.rightIndexCCenter[0], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightCenter[0]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[1]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2]))
                            if(this.stockData.isStock)
                                if(this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[2], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightCenter[1]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                            else
                                canvas.drawText("" + this.stockData.rightIndexCCenter[1], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightCenter[1]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[2]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2]))
                            if(this.stockData.isStock)
                                if(this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[2], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightCenter[2]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                            else
                                canvas.drawText("" + this.stockData.rightIndexCCenter[2], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightCenter[2]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                    }
                    else{
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2]))
                            if(this.stockData.isStock)
                                if(this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[2], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightCenter[3]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                            else
                                canvas.drawText("" + this.stockData.rightIndexCCenter[3], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightCenter[3]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
                    }
                }
                else
                    canvas.drawText("0", this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                            this.horizontalLineY[5] + this.leftTextSize / 2, this.rightTextPaint);
            }
            else if(i == 4){
                // Row 4 on the right, on horizontalLineY[7]: RIGHT_PERCENT[3] or formatted
                // rightSecondLow for a stock, and rightIndexCSecondLow for an index.
                if(this.stockData != null) {
                    if(this.period == AfterMarketSecuritiesStock.PERIOD[0]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2]))
                            if(this.stockData.isStock)
                                if(this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[3], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondLow[0]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                            else
                                canvas.drawText("" + this.stockData.rightIndexCSecondLow[0], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondLow[0]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[1]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2]))
                            if(this.stockData.isStock)
                                if(this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[3], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondLow[1]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                            else
                                canvas.drawText("" + this.stockData.rightIndexCSecondLow[1], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondLow[1]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[2]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2]))
                            if(this.stockData.isStock)
                                if(this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[3], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondLow[2]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                            else
                                canvas.drawText("" + this.stockData.rightIndexCSecondLow[2], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondLow[2]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                    }
                    else{
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2]))
                            if(this.stockData.isStock)
                                if(this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[3], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondLow[3]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                            else
                                canvas.drawText("" + this.stockData.rightIndexCSecondLow[3], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightSecondLow[3]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
                    }
                }
                else
                    canvas.drawText("-", this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                            this.horizontalLineY[7] + this.leftTextSize / 2, this.rightTextPaint);
            }
            else if(i == 5){
                // Row 5 on the right follows the same pattern, with RIGHT_PERCENT[4],
                // rightFirstLow and rightIndexCFirstLow placed between horizontalLineY[8] and [9].
                if(this.stockData != null) {
                    if(this.period == AfterMarketSecuritiesStock.PERIOD[0]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if(this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[4], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstLow[0]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                            }
                            else{
                                canvas.drawText("" + this.stockData.rightIndexCFirstLow[0], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstLow[0]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[1]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if(this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[4], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstLow[1]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                            }
                            else{
                                canvas.drawText("" + this.stockData.rightIndexCFirstLow[1], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstLow[1]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                    }
                    else if(this.period == AfterMarketSecuritiesStock.PERIOD[2]){
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if(this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[4], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstLow[2]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                            }
                            else{
                                canvas.drawText("" + this.stockData.rightIndexCFirstLow[2], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstLow[2]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                    }
                    else{
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
                            if(this.stockData.isStock) {
                                if (this.isFullScreen)
                                    canvas.drawText(AfterMarketSecuritiesStock.RIGHT_PERCENT[4], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                                else
                                    canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstLow[3]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                            }
                            else{
                                canvas.drawText("" + this.stockData.rightIndexCFirstLow[3], this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                            }
                        }
                        else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3]))
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, this.stockData.rightFirstLow[3]), this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                    }
                }
                else
                    canvas.drawText("-", this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                            (this.horizontalLineY[8] + this.horizontalLineY[9]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
            }
            else{
                // Row 6 on the right needs both stockData and rightLowerText, and prints a dash
                // otherwise.
                if(this.stockData != null && this.rightLowerText != null) {
                    if(this.stockData.isStock) {
                        // In full screen a stock's lower text is printed whatever the function
                        // type.
                        if (this.isFullScreen)
                            canvas.drawText(this.rightLowerText , this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                    (this.horizontalLineY[9] + this.horizontalLineY[10]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                        else {
                            // Outside full screen, a stock shows rightLowerText only under
                            // FUNCTION_ID[1]. For any other function type an empty string is drawn
                            // in its place.
                            if(this.functionType.equals(FUNCTION_ID[1]))
                                canvas.drawText(this.rightLowerText, this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        (this.horizontalLineY[9] + this.horizontalLineY[10]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                            else
                                canvas.drawText("", this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                        (this.horizontalLineY[9] + this.horizontalLineY[10]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                        }
                    }
                    else {
                        // For an index the lower text is printed in both screen modes, with the
                        // color set at the top of the loop.
                        canvas.drawText(this.rightLowerText, this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                                (this.horizontalLineY[9] + this.horizontalLineY[10]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
                    }
                }
                else
                    canvas.drawText("-", this.horizontalLineX[0] + this.viewWidth - this.rightAreaWidth,
                            (this.horizontalLineY[9] + this.horizontalLineY[10]) / 2 + this.leftTextSize / 2, this.rightTextPaint);
            }
        }
    }

    //draws nothing
    @Override
    public void onDrawVerticalData(Canvas canvas){

    }

    /**
     * Maps one value of a stock's second line to a y coordinate and appends x and y to the two
     * lists, using the five RIGHT_PERCENT entries as fixed levels. Values above center are placed
     * against the first-high line (horizontalLineY[1]) and the second-high line ([3]). Values at
     * or below center are placed against center ([5]), second low ([7]) and first low ([9]). Every
     * call appends exactly one x and one y, which keeps the lists the same length for the path
     * loop in onDrawOtherBrokenLine.
     */
    private void onDrawCOtherBrokenLine(int period, int index, ArrayList<Float> arrayListX, ArrayList<Float> arrayListY, float value, float x, Path path){

        // The levels are re-parsed from RIGHT_PERCENT on every call. Entries 0 to 4 must be
        // numeric text, because Float.parseFloat throws NumberFormatException otherwise and
        // nothing here catches it. Index 2 is center, 0 and 1 are the highs, and 4 and 3 are the
        // lows, matching the label rows top to bottom.
        float center = Float.parseFloat(AfterMarketSecuritiesStock.RIGHT_PERCENT[2]),
                firstHigh = Float.parseFloat(AfterMarketSecuritiesStock.RIGHT_PERCENT[0]),
                secondHigh = Float.parseFloat(AfterMarketSecuritiesStock.RIGHT_PERCENT[1]),
                firstLow = Float.parseFloat(AfterMarketSecuritiesStock.RIGHT_PERCENT[4]),
                secondLow = Float.parseFloat(AfterMarketSecuritiesStock.RIGHT_PERCENT[3]);
        //數值大過關卡值
        if(value > center){
            // A value that hits a level exactly snaps to that level's grid line. The test is exact
            // float equality, so a value differing in the last bit is interpolated instead and
            // lands on almost the same y.
            if(value == firstHigh){
                arrayListY.add(this.horizontalLineY[1]);
            }
            else if(value == secondHigh){
                arrayListY.add(this.horizontalLineY[3]);
            }
            else{
                // The -1 start value is overwritten in both branches below before it is used.
                float diff = -1;
                // Between center and second high, the value is interpolated in the band from
                // horizontalLineY[5] up to [3]. The divisor is the value span per pixel of that
                // band.
                if(value < secondHigh){
                    // Worked example with center 0, secondHigh 20, horizontalLineY[5] = 300 and
                    // horizontalLineY[3] = 200. The band is 20 / 100 = 0.2 per pixel, so a value
                    // of 15 gives diff = (20 - 15) / 0.2 = 25 and y = 200 + 25 = 225. That is a
                    // quarter of the way from the second-high line toward center.
                    diff = (secondHigh - value) / ((secondHigh - center) / (this.horizontalLineY[5] - this.horizontalLineY[3]));
                    // The cast truncates toward zero, so the offset is a whole number of pixels:
                    // 24.9 becomes 24. The result is stored back as a float.
                    diff = (int)diff;
                    arrayListY.add(this.horizontalLineY[3] + diff);
                }
                else{
                    // Values at or above second high are measured down from the first-high line,
                    // and a value above firstHigh gives a negative diff, so its y lies above
                    // horizontalLineY[1]. With secondHigh 20, firstHigh 40 and lines [3] = 200,
                    // [1] = 100, the rate is 0.2 per pixel: 30 maps to 100 + 50 = 150, and 50 maps
                    // to 100 - 50 = 50.
                    diff = (firstHigh - value) / ((firstHigh - secondHigh) / (this.horizontalLineY[3] - this.horizontalLineY[1]));
                    diff = (int)diff;
                    arrayListY.add(this.horizontalLineY[1] + diff);
                }
            }
            // x is appended after y here, but on this path each is appended exactly once, so entry
            // k of both lists belongs to the same point.
            arrayListX.add(x);
        }
        //中心價或是其他
        else{
            // A value equal to center goes straight to the center line, horizontalLineY[5], with
            // no interpolation.
            if(value == center){
                arrayListX.add(x);
                arrayListY.add(this.horizontalLineY[5]);
            }
            else {
                // Exact matches on the low levels snap to horizontalLineY[9] for first low and [7]
                // for second low.
                if (value == firstLow) {
                    arrayListY.add(this.horizontalLineY[9]);
                } else if (value == secondLow) {
                    arrayListY.add(this.horizontalLineY[7]);
                } else {
                    float diff = -1;
                    // The strict bounds select the band between the two lows. Everything else that
                    // reaches the else below, whether between second low and center or below first
                    // low, is scaled at the center-to-second-low rate.
                    if (value > firstLow && value < secondLow) {
                        // Example with secondLow -20, firstLow -40, horizontalLineY[7] = 400 and
                        // [9] = 500. The rate is 20 / 100 = 0.2 per pixel, so -30 gives diff =
                        // (-20 - -30) / 0.2 = 50 and y = 450, halfway between the two low lines.
                        diff = (secondLow - value) / ((secondLow - firstLow) / (this.horizontalLineY[9] - this.horizontalLineY[7]));
                        diff = (int) diff;
                        arrayListY.add(this.horizontalLineY[7] + diff);
                    } else {
                        // Example with center 0, secondLow -20, horizontalLineY[5] = 300 and [7] =
                        // 400, a rate of 0.2 per pixel. A value of -10 gives diff = 10 / 0.2 = 50
                        // and y = 350. A value of -50, below a first low of -40, gives diff 250
                        // and y = 550, past horizontalLineY[7] at the same rate.
                        diff = (center - value) / ((center - secondLow) / (this.horizontalLineY[7] - this.horizontalLineY[5]));
                        diff = (int) diff;
                        arrayListY.add(this.horizontalLineY[5] + diff);
                    }
                }
                // This single x append covers all three low-side outcomes above, each of which
                // added exactly one y.
                arrayListX.add(x);
            }
        }
    }

    /**
     * Same mapping as onDrawCOtherBrokenLine, but the five levels come from leftDCenter,
     * leftDFirstHigh, leftDSecondHigh, leftDFirstLow and leftDSecondLow at the given period
     * column. That means stockData must be non-null and period must be a valid index of those
     * arrays. On the low side, an exact 0.0 is pinned to the center line, rather than an exact
     * match on center.
     */
    private void onDrawDOtherBrokenLine(int period, int index, ArrayList<Float> arrayListX, ArrayList<Float> arrayListY, float value, float x, Path path){

        // firstLow reads leftDFirstLow and secondLow reads leftDSecondLow, the same pairing used
        // for the labels in rows 5 and 4, which sit by grid lines [9] and [7].
        float center = this.stockData.leftDCenter[period],
                firstHigh = this.stockData.leftDFirstHigh[period],
                secondHigh = this.stockData.leftDSecondHigh[period],
                firstLow = this.stockData.leftDFirstLow[period],
                secondLow = this.stockData.leftDSecondLow[period];
        //數值大過關卡值
        if(value > center){
            // The upper side works exactly as in onDrawCOtherBrokenLine: exact level hits snap,
            // and other values are interpolated in the [5]-[3] or [3]-[1] band.
            if(value == firstHigh){
                arrayListY.add(this.horizontalLineY[1]);
            }
            else if(value == secondHigh){
                arrayListY.add(this.horizontalLineY[3]);
            }
            else{
                float diff = -1;
                if(value < secondHigh){
                    // Example with center 10, secondHigh 30 and lines [5] = 300, [3] = 200, a rate
                    // of 0.2 per pixel: a value of 25 gives diff = 5 / 0.2 = 25 and y = 225.
                    diff = (secondHigh - value) / ((secondHigh - center) / (this.horizontalLineY[5] - this.horizontalLineY[3]));
                    diff = (int)diff;
                    arrayListY.add(this.horizontalLineY[3] + diff);
                }
                else{
                    // Above second high, the mapping measures down from horizontalLineY[1], so
                    // values over firstHigh end up above that line, as in the C helper.
                    diff = (firstHigh - value) / ((firstHigh - secondHigh) / (this.horizontalLineY[3] - this.horizontalLineY[1]));
                    diff = (int)diff;
                    arrayListY.add(this.horizontalLineY[1] + diff);
                }
            }
            arrayListX.add(x);
        }
        else{
            //零值畫在中心線
            if(value == 0.0f){
                // Only a value of exactly 0.0 takes this shortcut, and only when it is not above
                // center; a 0 above a negative center is handled by the upper branch. A non-zero
                // value equal to center skips this branch but still lands on [5] through the else
                // below when center is above secondLow, because center - value is 0 there.
                arrayListX.add(x);
                arrayListY.add(this.horizontalLineY[5]);
            }
            else {
                // Exact low-level hits snap to horizontalLineY[9] and [7], as in the other two
                // helpers.
                if (value == firstLow) {
                    arrayListY.add(this.horizontalLineY[9]);
                } else if (value == secondLow) {
                    arrayListY.add(this.horizontalLineY[7]);
                } else {
                    float diff = -1;
                    if (value > firstLow && value < secondLow) {
                        // Example with secondLow -10, firstLow -30 and lines [7] = 400, [9] = 500,
                        // a rate of 0.2 per pixel: a value of -20 gives diff 50 and y = 450.
                        diff = (secondLow - value) / ((secondLow - firstLow) / (this.horizontalLineY[9] - this.horizontalLineY[7]));
                        diff = (int) diff;
                        arrayListY.add(this.horizontalLineY[7] + diff);
                    } else {
                        // Worked example for the center-to-second-low band: center 10, secondLow
                        // -10 and lines [5] = 300, [7] = 400 give 0.2 per pixel. A value of 5
                        // gives diff = 5 / 0.2 = 25 and y = 325.
                        diff = (center - value) / ((center - secondLow) / (this.horizontalLineY[7] - this.horizontalLineY[5]));
                        diff = (int) diff;
                        arrayListY.add(this.horizontalLineY[5] + diff);
                    }
                }
                arrayListX.add(x);
            }
        }
    }

    /**
     * Same piecewise mapping again, for index data, with the level set chosen by isRight. true
     * reads the rightIndexC arrays, which onDrawPrice uses for the main line; false reads the
     * leftIndexC arrays, which onDrawOtherBrokenLine uses for the second line. Like the C version,
     * it pins an exact match on center to horizontalLineY[5].
     */
    private void onDrawIndexCOtherBrokenLine(int period, int index, ArrayList<Float> arrayListX, ArrayList<Float> arrayListY, float value, boolean isRight, float x, Path path){

        // All five levels are overwritten by one of the two branches below before they are
        // compared.
        float center = 0.0f, firstHigh = 0.0f, secondHigh = 0.0f, firstLow = 0.0f, secondLow = 0.0f;
        //右邊指數C
        if(isRight){
            center = this.stockData.rightIndexCCenter[period];
            firstHigh = this.stockData.rightIndexCFirstHigh[period];
            secondHigh = this.stockData.rightIndexCSecondHigh[period];
            firstLow = this.stockData.rightIndexCFirstLow[period];
            secondLow = this.stockData.rightIndexCSecondLow[period];
        }
        //左邊指數C
        else{
            center = this.stockData.leftIndexCCenter[period];
            firstHigh = this.stockData.leftIndexCFirstHigh[period];
            secondHigh = this.stockData.leftIndexCSecondHigh[period];
            firstLow = this.stockData.leftIndexCFirstLow[period];
            secondLow = this.stockData.leftIndexCSecondLow[period];
        }
        //數值大過關卡值
        if(value > center){
            //第一區域
            if(value == firstHigh){
                arrayListY.add(this.horizontalLineY[1]);
            }
            //第二區域
            else if(value == secondHigh){
                arrayListY.add(this.horizontalLineY[3]);
            }
            //大於第二區域 & 小於第一區域
            else{
                float diff = -1;
                //小於第二區域
                if(value < secondHigh){
                    //第二區域 & 中間值的那一橫線
                    float secondScreenHeight = this.horizontalLineY[3],
                            centerScreenHeight = this.horizontalLineY[5];
                    // Here the cast wraps the whole quotient, giving the same truncated pixel
                    // offset as the two-step form in the other helpers: a quotient of 37.6 becomes
                    // 37 before being added to the second-high line.
                    diff = (int)((secondHigh - value) / ((secondHigh - center) / (centerScreenHeight - secondScreenHeight)));
                    arrayListY.add(secondScreenHeight + diff);
                }
                //大於第二區域
                else{
                    //第一區域 & 第二區域
                    float firstScreenHeight = this.horizontalLineY[1],
                            secondScreenHeight = this.horizontalLineY[3];
                    // Measured from the first-high line: with firstHigh 100, secondHigh 80 and
                    // lines [1] = 100, [3] = 200, the rate is 0.2 per pixel, so a value of 90
                    // gives diff 50 and y = 150.
                    diff = (int)((firstHigh - value) / ((firstHigh - secondHigh) / (secondScreenHeight - firstScreenHeight)));
                    arrayListY.add(firstScreenHeight + diff);
                }
            }
            arrayListX.add(x);
        }
        //中心價或是其他
        else{
            //中心價
            if(value == center){
                arrayListX.add(x);
                arrayListY.add(this.horizontalLineY[5]);
            }
            else {
                //第一區域
                if (value == firstLow) {
                    arrayListY.add(this.horizontalLineY[9]);
                }
                //第二區域
                else if (value == secondLow) {
                    arrayListY.add(this.horizontalLineY[7]);
                }
                //第一區域 & 第二區域之間
                else {

                    float diff = -1;
                    if (value > firstLow && value < secondLow) {
                        //第二區域 & 第一區域
                        float firstScreenHeight = this.horizontalLineY[9],
                                secondScreenHeight = this.horizontalLineY[7];
                        // With secondLow 80, firstLow 60 and lines [7] = 400, [9] = 500, a value
                        // of 70 gives diff = 10 / 0.2 = 50 and y = 450.
                        diff = (int)((secondLow - value) / ((secondLow - firstLow) / (firstScreenHeight - secondScreenHeight)));
                        arrayListY.add(secondScreenHeight + diff);
                    } else {
                        //中心線 & 第二區域
                        float centerScreenHeight = this.horizontalLineY[5],
                                secondScreenHeight = this.horizontalLineY[7];
                        // Covers values between second low and center and also any value below
                        // first low. With center 100, secondLow 80 and lines [5] = 300, [7] = 400,
                        // a value of 90 gives y = 350, and a value of 50 gives diff 250 and y =
                        // 550.
                        diff = (int)((center - value) / ((center - secondLow) / (secondScreenHeight - centerScreenHeight)));
                        arrayListY.add(centerScreenHeight + diff);
                    }
                }
                arrayListX.add(x);
            }
        }
    }

    /**
     * 繪製左右兩邊具備第二組資料
     * */
    @Override
    public void onDrawOtherBrokenLine(Canvas canvas){
        // Draws the second polyline with otherTwoLinePaint and its points with otherTwoPointPaint,
        // and only when stockData exists. FUNCTION_ID[2] plots one field per entry through the C
        // helper for a stock or through the left index levels for an index. FUNCTION_ID[3] plots
        // through the D helper. Any other function type draws nothing here.
        if(this.stockData != null){
            if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])){
                //個股
                if(this.stockData.isStock) {
                    // A new Path is created on every draw, so segments from an earlier frame
                    // cannot accumulate in it.
                    Path path = new Path();
                    float value = 0.0f;
                    // i walks the columns left to right while vIndex walks stockData.item down
                    // from index verticalDivideNum to 0. The entry at verticalDivideNum therefore
                    // lands in the leftmost column and entry 0 in the rightmost, and both bounds
                    // expire together after verticalDivideNum + 1 steps.
                    int i = 0, vIndex = this.verticalDivideNum;
                    ArrayList<Float> arrayListX = new ArrayList<Float>();
                    ArrayList<Float> arrayListY = new ArrayList<Float>();
                    // With verticalDivideNum = 4 the loop runs five times, pairing i = 0..4 with
                    // vIndex = 4..0 and reading verticalLineX[0] to verticalLineX[5]. A negative
                    // verticalDivideNum runs it zero times, and an empty path is drawn.
                    while (i < this.verticalDivideNum + 1 && vIndex >= 0) {
                        // Every failure while reading an entry is absorbed by the catch, giving 0
                        // so the column still gets a point. This covers an item list shorter than
                        // verticalDivideNum + 1 (IndexOutOfBoundsException), a null field
                        // (NullPointerException on trim), and text that is not a number.
                        try{
                            // Whitespace is trimmed and commas removed before parsing, so "
                            // 1,234.5 " parses as 1234.5.
                            if(this.stockData.isStock)
                                value = Float.parseFloat(this.stockData.item.get(vIndex).l.trim().replaceAll(",", ""));
                            else
                                value = Float.parseFloat(this.stockData.item.get(vIndex).h.trim().replaceAll(",", ""));
                        }
                        catch(Exception e){
                            // A zero produced here is mapped like any other number, so an
                            // unreadable entry plots wherever 0 falls among the levels rather than
                            // being skipped.
                            value = 0.0f;
                        }
                        // Each point sits in the middle of its column: verticalLineX[0] = 0 and
                        // verticalLineX[1] = 100 give x = 50.
                        float x = (this.verticalLineX[i] + this.verticalLineX[i + 1]) / 2.0f;
                        // The period is turned into a column index 0 to 3 for the helper; any
                        // period not equal to one of the first three PERIOD entries uses 3.
                        if(this.period == AfterMarketSecuritiesStock.PERIOD[0])
                            onDrawCOtherBrokenLine(0, i, arrayListX, arrayListY, value, x, path);
                        else if(this.period == AfterMarketSecuritiesStock.PERIOD[1])
                            onDrawCOtherBrokenLine(1, i, arrayListX, arrayListY, value, x, path);
                        else if(this.period == AfterMarketSecuritiesStock.PERIOD[2])
                            onDrawCOtherBrokenLine(2, i, arrayListX, arrayListY, value, x, path);
                        else
                            onDrawCOtherBrokenLine(3, i, arrayListX, arrayListY, value, x, path);
                        vIndex--;
                        i++;
                    }
                    // Each helper call appends exactly one x and one y, so n equals the number of
                    // loop passes and both lists can be read with the same index.
                    int n = arrayListX.size();
                    // The first point starts the path with moveTo and each later point extends it
                    // with lineTo, giving one connected polyline in column order.
                    for(int index = 0; index < n; index++){
                        if(index == 0)
                            path.moveTo(arrayListX.get(index), arrayListY.get(index));
                        else
                            path.lineTo(arrayListX.get(index), arrayListY.get(index));
                    }
                    // The points are drawn after the path so the markers sit on top of the line.
                    canvas.drawPath(path, this.otherTwoLinePaint);
                    for(int index = 0; index < n; index++)
                        canvas.drawPoint(arrayListX.get(index), arrayListY.get(index), this.otherTwoPointPaint);
                }
                //指數
                else{
                    // For index data the line is built the same way from each entry's i field,
                    // mapped against the left index levels (isRight false).
                    Path path = new Path();
                    float value = 0.0f, value2 = 0.0f;
                    int i = 0, vIndex = this.verticalDivideNum;
                    ArrayList<Float> arrayListX = new ArrayList<Float>();
                    ArrayList<Float> arrayListY = new ArrayList<Float>();
                    // Same loop bounds and the same reversed item order as the stock branch above.
                    while (i < this.verticalDivideNum + 1 && vIndex >= 0) {
                        try{
                            value = Float.parseFloat(this.stockData.item.get(vIndex).i.trim().replaceAll(",", ""));
                        }
                        catch(Exception e){
                            value = 0.0f;
                        }
                        try{
                            value2 = Float.parseFloat(this.stockData.item.get(vIndex).j.trim().replaceAll(",", ""));
                        }
                        catch(Exception e){
                            value2 = 0.0f;
                        }
                        float x = (this.verticalLineX[i] + this.verticalLineX[i + 1]) / 2.0f;
                        // onDrawPrice calls the same helper with isRight true, so both lines of an
                        // index chart share one mapping routine but use the right and left level
                        // arrays respectively.
                        if(this.period == AfterMarketSecuritiesStock.PERIOD[0])
                            onDrawIndexCOtherBrokenLine(0, i, arrayListX, arrayListY, value, false, x, path);
                        else if(this.period == AfterMarketSecuritiesStock.PERIOD[1])
                            onDrawIndexCOtherBrokenLine(1, i, arrayListX, arrayListY, value, false, x, path);
                        else if(this.period == AfterMarketSecuritiesStock.PERIOD[2])
                            onDrawIndexCOtherBrokenLine(2, i, arrayListX, arrayListY, value, false, x, path);
                        else
                            onDrawIndexCOtherBrokenLine(3, i, arrayListX, arrayListY, value, false, x, path);
                        vIndex--;
                        i++;
                    }
                    int n = arrayListX.size();
                    for(int index = 0; index < n; index++){
                        if(index == 0)
                            path.moveTo(arrayListX.get(index), arrayListY.get(index));
                        else
                            path.lineTo(arrayListX.get(index), arrayListY.get(index));
                    }
                    canvas.drawPath(path, this.otherTwoLinePaint);
                    for(int index = 0; index < n; index++)
                        canvas.drawPoint(arrayListX.get(index), arrayListY.get(index), this.otherTwoPointPaint);
                }
            }
            else if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[3])) {
                // FUNCTION_ID[3] builds its line from the m field for a stock or the h field
                // otherwise, mapped through onDrawDOtherBrokenLine with the leftD levels.
                Path path = new Path();
                float value = 0.0f;
                int i = 0, vIndex = this.verticalDivideNum;
                ArrayList<Float> arrayListX = new ArrayList<Float>();
                ArrayList<Float> arrayListY = new ArrayList<Float>();
                while (i < this.verticalDivideNum + 1 && vIndex >= 0) {
                    try {
                        // Besides commas, every percent sign is stripped before parsing, so
                        // "12.5%" reads as 12.5 and "-3%" as -3.
                        if (this.stockData.isStock)
                            value = Float.parseFloat(this.stockData.item.get(vIndex).m.trim().replaceAll(",", "").replace("%", ""));
                        else
                            value = Float.parseFloat(this.stockData.item.get(vIndex).h.trim().replaceAll(",", "").replace("%", ""));
                    }
                    catch (Exception e) {
                        // A value that fails to parse becomes 0, which onDrawDOtherBrokenLine pins
                        // to the center line whenever 0 is not above the center level.
                        value = 0.0f;
                    }
                    float x = (this.verticalLineX[i] + this.verticalLineX[i + 1]) / 2.0f;
                    if (this.period == AfterMarketSecuritiesStock.PERIOD[0])
                        onDrawDOtherBrokenLine(0, i, arrayListX, arrayListY, value, x, path);
                    else if (this.period == AfterMarketSecuritiesStock.PERIOD[1])
                        onDrawDOtherBrokenLine(1, i, arrayListX, arrayListY, value, x, path);
                    else if (this.period == AfterMarketSecuritiesStock.PERIOD[2])
                        onDrawDOtherBrokenLine(2, i, arrayListX, arrayListY, value, x, path);
                    else
                        onDrawDOtherBrokenLine(3, i, arrayListX, arrayListY, value, x, path);
                    vIndex--;
                    i++;
                }
                int n = arrayListX.size();
                for (int index = 0; index < n; index++) {
                    if (index == 0)
                        path.moveTo(arrayListX.get(index), arrayListY.get(index));
                    else
                        path.lineTo(arrayListX.get(index), arrayListY.get(index));
                }
                canvas.drawPath(path, this.otherTwoLinePaint);
                for (int index = 0; index < n; index++)
                    canvas.drawPoint(arrayListX.get(index), arrayListY.get(index), this.otherTwoPointPaint);
            }
        }
    }

    /**
     * 繪製主要的第一組資料
     * */
    @Override
    public void onDrawPrice(Canvas canvas){
        // Draws the main line. When stockData is present it reads one value per column (stocks
        // from the f field, indexes from the j field), maps each value to a point, and passes the
        // result to drawBrokenLine. When stockData is null nothing is drawn.
        if(this.stockData != null){
            Path path = new Path();
            float value = 0.0f;
            // Same reversed pairing as in onDrawOtherBrokenLine: column i reads stockData.item at
            // index verticalDivideNum - i.
            int i = 0, vIndex = this.verticalDivideNum;
            ArrayList<Float> arrayListX = new ArrayList<Float>();
            ArrayList<Float> arrayListY = new ArrayList<Float>();
            // Runs verticalDivideNum + 1 times and reads verticalLineX up to index
            // verticalDivideNum + 1 for the column midpoints.
            while(i < this.verticalDivideNum + 1 && vIndex >= 0){
                // An index out of range, a null field or an unparseable number all fall back to a
                // value of 0 through the catch below.
                try{
                    if(this.stockData.isStock) {
                        if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2]) && !this.isFullScreen)
                            value = Float.parseFloat(this.stockData.item.get(vIndex).f.trim().replaceAll(",", ""));
                        else
                            value = Float.parseFloat(this.stockData.item.get(vIndex).f.trim().replaceAll(",", ""));
                    }
                    else
                        value = Float.parseFloat(this.stockData.item.get(vIndex).j.trim().replaceAll(",", ""));
                }
                catch(Exception e){
                    value = 0.0f;
                }
                // x is the middle of column i, the same x the second line uses, so both lines put
                // their points in the same columns.
                float x = (this.verticalLineX[i] + this.verticalLineX[i + 1]) / 2.0f;
                // How a value becomes a point depends on functionType. Under FUNCTION_ID[2], stock
                // data goes through addLinePoint only outside full screen, and index data goes
                // through onDrawIndexCOtherBrokenLine with the right index levels. Every other
                // function type goes through addLinePoint.
                if(this.period == AfterMarketSecuritiesStock.PERIOD[0]){
                    if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])){
                        if(this.stockData.isStock){
                            // In full screen, no point is added for a stock under FUNCTION_ID[2],
                            // so both lists stay empty for the whole loop.
                            if(!this.isFullScreen)
                                addLinePoint(0, i, value, arrayListX, arrayListY, x, path);
                        }
                        else
                            onDrawIndexCOtherBrokenLine(0, i, arrayListX, arrayListY, value, true, x, path);
                    }
                    else
                        addLinePoint(0, i, value, arrayListX, arrayListY, x, path);
                }
                else if(this.period == AfterMarketSecuritiesStock.PERIOD[1]){
                    // Column 1 dispatch, identical to the block above apart from the index passed.
                    if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])){
                        if(this.stockData.isStock){
                            if(!this.isFullScreen)
                                addLinePoint(1, i, value, arrayListX, arrayListY, x, path);
                        }
                        else
                            onDrawIndexCOtherBrokenLine(1, i, arrayListX, arrayListY, value, true, x, path);
                    }
                    else
                        addLinePoint(1, i, value, arrayListX, arrayListY, x, path);
                }
                else if(this.period == AfterMarketSecuritiesStock.PERIOD[2]){
                    if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])){
                        if(this.stockData.isStock){
                            if(!this.isFullScreen)
                                addLinePoint(2, i, value, arrayListX, arrayListY, x, path);
                        }
                        else
                            onDrawIndexCOtherBrokenLine(2, i, arrayListX, arrayListY, value, true, x, path);
                    }
                    else
                        addLinePoint(2, i, value, arrayListX, arrayListY, x, path);
                }
                else{
                    // Catch-all period branch, using column 3 for any period not matched above.
                    if(this.functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])){
                        if(this.stockData.isStock){
                            if(!this.isFullScreen)
                                addLinePoint(3, i, value, arrayListX, arrayListY, x, path);
                        }
                        else
                            onDrawIndexCOtherBrokenLine(3, i, arrayListX, arrayListY, value, true, x, path);
                    }
                    else
                        addLinePoint(3, i, value, arrayListX, arrayListY, x, path);
                }
                // Both counters step together, as in the second-line loop, so the item index and
                // column index always sum to verticalDivideNum.
                vIndex--;
                i++;
            }

            // drawBrokenLine receives the path and both coordinate lists; in the full-screen
            // FUNCTION_ID[2] stock case the lists arrive empty.
            drawBrokenLine(canvas, path, arrayListX, arrayListY);
        }
    }

}
