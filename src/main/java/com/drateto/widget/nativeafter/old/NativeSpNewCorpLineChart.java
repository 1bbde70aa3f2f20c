/*
 * Draws a line chart of three series read from fields f, h and j of up to 12 JSON rows, with an
 * optional right-hand scale, on the layout kept by NativeCommonLineChart. setData parses the rows
 * into leftValues in reverse order, picks six tick values through computeTicks and then calls
 * initLayout so pixel positions match the new data. The drawing helpers turn values into pixels
 * through leftPixelY and the tick arrays, so the ticks must be set before anything is drawn. Touch
 * handling converts between column positions and row indexes, which run in opposite directions.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三大法人持股折線圖
 *
 */
public class NativeSpNewCorpLineChart extends NativeCommonLineChart {

    /**
     * Each constructor runs initLayout after the superclass constructor, so layout fields exist
     * before any data arrives; setData runs it again once rows are parsed.
     */
    public NativeSpNewCorpLineChart(Context context) {
        super(context);
        initLayout();
    }

    public NativeSpNewCorpLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public NativeSpNewCorpLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Paints one dark rounded strip of height plotHeight at each columnX position, then repaints
     * the strip at selectedIndex in a lighter shade on top; selectedIndex of -1 means no
     * highlight, and any other value must be a column index below columnCount.
     */
    private void drawBackground(Canvas canvas) {
        // 背景深色長條
        Paint bgPaint1 = new Paint();
        bgPaint1.setColor(0xff171b1d);
        bgPaint1.setStyle(Paint.Style.FILL);

        float top = 0;
        float bottom = top + plotHeight;
        for (int i = 0; i < columnCount; i++) {
            // background
            float left = columnX[i];
            float right = left + itemWidth;
            // Corners are cast to int, so each strip snaps to whole pixels.
            RectF r = new RectF((int) left, (int) top, (int) right, (int) bottom);
            canvas.drawRoundRect(r, 8, 8, bgPaint1);
        }

        // 選取的長條以淺色標示
        if (selectedIndex != -1) {
            Paint bgPaint2 = new Paint();
            bgPaint2.setColor(0xff283338);
            bgPaint2.setStyle(Paint.Style.FILL);

            float left = columnX[selectedIndex];
            float right = left + itemWidth;
            RectF r = new RectF((int) left, (int) top, (int) right, (int) bottom);
            canvas.drawRoundRect(r, 8, 8, bgPaint2);
        }
    }

    /**
     * For each series, draws a dot at the centre of every column and a segment back to the
     * previous dot, with savedY carrying the previous y so each value is mapped once. Column 0 is
     * drawn before the inner loop because a segment needs a predecessor. Left series use getYAxis
     * and right series, drawn only when hasRightAxis is set, use getRightYAxis; both map onto the
     * same leftPixelY rows, so the two scales share one plot area.
     */
    private void drawPicLine(Canvas canvas) {
        // 左邊數值折線圖
        for (int i = 0; i < leftValues.length; i++) {

            Paint pt = new Paint();
            pt.setColor(leftColors[i]);
            pt.setStyle(Paint.Style.FILL_AND_STROKE);
            pt.setStrokeWidth(UICalculator.getRatioWidth(context, 2));

            Paint line = new Paint();
            line.setColor(leftColors[i]);
            line.setStyle(Paint.Style.FILL_AND_STROKE);
            line.setStrokeWidth(UICalculator.getRatioWidth(context, 1));

            float y = getYAxis(leftValues[i][0]);
            float savedY = getYAxis(leftValues[i][0]);
            float x = columnX[0] + itemWidth / 2;
            // 畫點
            canvas.drawCircle(x, y, 4, pt);


            for (int j = 1; j < leftValues[i].length; j++) {
                y = getYAxis(leftValues[i][j]);
                x = columnX[j] + itemWidth / 2;
                // 畫點
                canvas.drawCircle(x, y, 4, pt);
                // 畫線
                float preX = columnX[j - 1] + itemWidth / 2;
                float curX = columnX[j] + itemWidth / 2;
                canvas.drawLine(preX, savedY, curX, y, line);
                savedY = y;
            }
        }
        // 右邊數值折線圖
        if (hasRightAxis) {
            for (int i = 0; i < rightValues.length; i++) {

                Paint pt = new Paint();
                pt.setColor(rightColors[i]);
                pt.setStyle(Paint.Style.FILL_AND_STROKE);
                pt.setStrokeWidth(UICalculator.getRatioWidth(context, 2));

                Paint line = new Paint();
                line.setColor(rightColors[i]);
                line.setStyle(Paint.Style.FILL_AND_STROKE);
                line.setStrokeWidth(UICalculator.getRatioWidth(context, 1));

                float y = getRightYAxis(rightValues[i][0]);
                float savedY = getRightYAxis(rightValues[i][0]);
                float x = columnX[0] + itemWidth / 2;
                // 畫點
                canvas.drawCircle(x, y, 4, pt);

                for (int j = 1; j < rightValues[i].length; j++) {
                    y = getRightYAxis(rightValues[i][j]);
                    x = columnX[j] + itemWidth / 2;
                    // 畫點
                    canvas.drawCircle(x, y, 4, pt);
                    // 畫線
                    float preX = columnX[j - 1] + itemWidth / 2;
                    float curX = columnX[j] + itemWidth / 2;
                    canvas.drawLine(preX, savedY, curX, y, line);
                    savedY = y;
                }
            }
        }
    }

    /**
     * Same linear mapping as getYAxis but against rightTicks, so rightTicks must hold six values
     * with rightTicks[0] different from rightTicks[5].
     */
    private float getRightYAxis(float value) {
        float chartHeight = leftPixelY[5] - leftPixelY[0];
        return leftPixelY[5] - chartHeight * (value - rightTicks[5])
                / (rightTicks[0] - rightTicks[5]);
    }

    /**
     * Linear map where leftTicks[5] lands on leftPixelY[5] and leftTicks[0] on leftPixelY[0].
     * Example with ticks 105 and -5 and pixel rows 20 and 240: chartHeight is 220, and value 50
     * gives 240 - 220 * 55 / 110 = 130, halfway up. This local chartHeight hides the field of the
     * same name that drawAxisLabels uses.
     */
    private float getYAxis(float value) {
        float chartHeight = leftPixelY[5] - leftPixelY[0];
        return leftPixelY[5] - chartHeight * (value - leftTicks[5])
                / (leftTicks[0] - leftTicks[5]);
    }

    /**
     * Returns six ticks from top (index 0) to bottom (index 5). The ends are pushed out by a
     * twentieth of the range, then the four inner ticks are spaced evenly between them. Example:
     * max 100 and min 0 give unit 5, ends 105 and -5, step 22, so the ticks are 105, 83, 61, 39,
     * 17, -5.
     */
    @Override
    protected float[] computeTicks(float max, float min) {
        // 計算刻度
        float[] ticks = new float[6];
        if (max != min) {
            float unit = (max - min) / 20;
            ticks[0] = max + unit;
            ticks[5] = min - unit;
        } else {
            // value全都一樣時，刻度略大於及略小於value
            if (max == 0.0f) {
                // With every value 0 the ends become 3 and -2, a span of exactly 5, so the
                // widening step below is skipped and the ticks are 3, 2, 1, 0, -1, -2.
                ticks[0] = 3;
                ticks[5] = -2;
            } else {
                ticks[0] = max * 1.05f;
                ticks[5] = min * 0.95f;
            }
        }
        // Example: max 2 and min 1 give ends 2.05 and 0.95; that span of 1.1 is under 5, so the
        // ends become 5.05 and -1.05.
        if (ticks[0] - ticks[5] < 5) {
            // 刻度差太小時，刻度放大兩端
            ticks[0] += 3;
            ticks[5] -= 2;
        }
        float unit = (ticks[0] - ticks[5]) / 5;
        ticks[4] = ticks[5] + unit * 1;
        ticks[3] = ticks[5] + unit * 2;
        ticks[2] = ticks[5] + unit * 3;
        ticks[1] = ticks[5] + unit * 4;
        return ticks;
    }

    /**
     * Draws left tick texts right-aligned just inside leftMargin at each leftPixelY row, the left
     * unit and the column labels along the bottom, then the right tick texts and unit past the
     * plot's right edge when hasRightAxis is set. Each text size comes from
     * DrawTextUtility.calculateSize against a box, starting from the base size.
     */
    @Override
    protected void drawAxisLabels(Canvas canvas) {
        int textSize = (int) UICalculator.getRatioWidth(context, 12);

        Paint text = new Paint();
        text.setColor(0xffe1e1e1);
        text.setTextSize(textSize);
        text.setTextAlign(Paint.Align.RIGHT);

        int margin = (int) UICalculator.getRatioWidth(context, 10);
        // The size 12 set above is replaced here, so 10 ratio units is the base size for every
        // text below.
        float _textSize = margin;
        text.setTextSize(_textSize);
        text.setTextAlign(Paint.Align.RIGHT);

        // 畫左邊刻度
        for (int i = 0; i < leftPixelY.length; i++) {
            String t;
            if (leftDecimal) {
                // Truncates to two decimals rather than rounding: 12.349 becomes 1234 / 100 =
                // 12.34.
                t = String.valueOf((int) (leftTicks[i] * 100) / (float) 100);
            } else {
                t = CommonUtility.formatVolume("01", String.valueOf((int) leftTicks[i])).replace(
                        "--", "0");
            }
            // The box is leftMargin less 20 wide, matching the 10-pixel gap on each side of the
            // right-aligned text, and one tick spacing tall.
            text.setTextSize(DrawTextUtility.calculateSize(t, text,
                    (int) leftMargin - 10 - 10, (int) (leftPixelY[1] - leftPixelY[0]), _textSize));
            canvas.drawText(t, leftMargin - 10, leftPixelY[i], text);
        }

        // 畫左邊單位
        text.setTextSize(DrawTextUtility.calculateSize(leftUnit, text, (int) leftMargin - 10 - 10,
                (int) (leftPixelY[1] - leftPixelY[0]), _textSize));
        // The unit shares the baseline of the bottom labels, measured from the chartHeight field.
        canvas.drawText(leftUnit, leftMargin - 10, chartHeight - margin / 2 + 10, text);

        // 畫下方label
        text.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < labels.length; i++) {
            text.setTextSize(DrawTextUtility.calculateSize(labels[i], text, (int) itemWidth,
                    (int) labelHeight, _textSize));
            // The label width is the sum of its glyph widths at the chosen size; x then centres
            // the text in the column, e.g. a 40-wide label in a 60-wide column starts 10 past
            // columnX[i].
            float[] w = new float[labels[i].length()];
            float span = 0f;
            int count = text.getTextWidths(labels[i], w);
            for (int j = 0; j < count; j++) {
                span += w[j];
            }
            canvas.drawText(labels[i], columnX[i] + ((itemWidth) - span) / 2, chartHeight
                    - margin / 2 + 10, text);
        }

        // 畫右邊刻度
        if (hasRightAxis) {
            text.setTextSize(_textSize);
            text.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < leftPixelY.length; i++) {
                String t;
                if (rightDecimal) {
                    t = String.valueOf((int) (rightTicks[i] * 100) / (float) 100);
                } else {
                    t = CommonUtility.formatVolume("01", String.valueOf((int) rightTicks[i]))
                            .replace("--", "0");
                }
                // Right tick texts are fitted to the left margin's width, since no other width is
                // used here.
                text.setTextSize(DrawTextUtility.calculateSize(t, text,
                        (int) leftMargin - 10 - 10, (int) (leftPixelY[1] - leftPixelY[0]), _textSize));
                canvas.drawText(t, leftMargin + plotWidth + 10, leftPixelY[i], text);
            }

            // 畫右邊單位
            text.setTextSize(_textSize);
            canvas.drawText(rightUnit, leftMargin + plotWidth + 10, chartHeight - margin / 2 + 10,
                    text);
        }

    }

    /**
     * Turns a touch x into a column, then returns the item index counted from the other end. A
     * touch left of the first column or past the last column keeps the previous selection, and returns
     * -1 when none was set.
     */
    @Override
    public int checkSelectItem(MotionEvent event) {
        // Without data there are no columns, so the touch is ignored.
        if (leftValues == null)
            return -1;
        // Column pitch is itemWidth plus columnSpacing. Example with columnX[0] 40, width 20 and
        // spacing 10: a touch at x 105 gives 65 / 30 = column 2, and with 12 items the method
        // returns 12 - 2 - 1 = 9, the JSON row setData placed in that column.
        float x = event.getX() - columnX[0];
        int _selectedIndex = this.selectedIndex;   
        selectedIndex = (int) (x / (itemWidth + columnSpacing));
        // On an out-of-range touch selectedIndex is restored from the copy taken before the
        // division, so the highlight does not move.
        if( x <= 0|| selectedIndex>itemCount - 1 )
        {
        	if( _selectedIndex ==-1 )
        		return selectedIndex = _selectedIndex;
        	
        	selectedIndex = _selectedIndex;
        	
        }
        return itemCount - selectedIndex - 1;
    }

    /**
     * Returns the column index, not the row index that checkSelectItem returns and setSelectItem
     * accepts.
     */
    @Override
    public int getSelectItem() {
        return selectedIndex;
    }
    
    /**
     * Runs the left parse, which ends in initLayout, then passes the same JSON and the right
     * colours to setRightData.
     */
    @Override
    public void setData(JSONObject json, int[] colors, int[] rightColors) {
    	// left data
    	setData(json, colors);
    	// right data
    	setRightData(json, rightColors);
    }

    /**
     * An empty item array returns early and keeps the previous values. A row among the first 12
     * without a throws JSONException before leftValues, labels or the counts change; the exception
     * is printed and the method returns.
     */
    @Override
    public void setData(JSONObject json, int[] colors) {
        try {
            itemArray = json.getJSONObject("root").getJSONArray("item");
            if (itemArray == null || itemArray.length() == 0) {
                return;
            }
            // Every row used needs the label field a; read it before any chart data is replaced.
            for (int k = 0; k < Math.min(itemArray.length(), 12); k++)
                itemArray.getJSONObject(k).getString("a");

            this.leftDecimal = false;
            this.leftColors = colors;
            // Three series, matching the fields f, h and j read below.
            this.seriesCount = 3;
            // Keeps the first 12 rows; checkSelectItem treats column itemCount - 1 as the last one.
            this.itemCount = itemArray.length() > 12 ? 12 : itemArray.length();
            leftValues = new float[seriesCount][itemCount];
            this.leftValid = new boolean[seriesCount][itemCount];
            this.labels = new String[itemCount];

            float max, min;

            // Row j is stored at column itemCount - 1 - j, so the first JSON row ends up
            // rightmost: with 3 rows, rows 0, 1, 2 go to columns 2, 1, 0. Each label drops the
            // first three characters of a.
            for (int j = 0; j < itemCount; j++) {
                 {
                    // A missing or empty field reads as "" through optString, becomes 0 and is
                    // flagged false in leftValid; commas are removed first, so "1,234" parses as
                    // 1234.
                    leftValues[0][itemCount - 1 - j] = (itemArray.getJSONObject(j)
                            .optString("f").length() > 0 ? Float.parseFloat(itemArray
                            .getJSONObject(j).optString("f").replace(",", "")) : 0);
                }

                 {
                    leftValues[1][itemCount - 1 - j] = (itemArray.getJSONObject(j)
                            .optString("h").length() > 0 ? Float.parseFloat(itemArray
                            .getJSONObject(j).optString("h").replace(",", "")) : 0);
                }

                 {
                    leftValues[2][itemCount - 1 - j] = (itemArray.getJSONObject(j)
                            .optString("j").length() > 0 ? Float.parseFloat(itemArray
                            .getJSONObject(j).optString("j").replace(",", "")) : 0);
                }

                this.leftValid[0][itemCount - 1 - j] = (itemArray.getJSONObject(j)
                        .optString("f").length() > 0);
                this.leftValid[1][itemCount - 1 - j] = (itemArray.getJSONObject(j)
                        .optString("h").length() > 0);
                this.leftValid[2][itemCount - 1 - j] = (itemArray.getJSONObject(j)
                        .optString("j").length() > 0);

                // 橫軸放日期
                labels[labels.length - 1 - j] = itemArray.getJSONObject(j)
                        .getString("a").substring(3);

            }

            // 計算左邊刻度值
            NativeCommonLineChart chart = this;
            // The range covers all three series, so they share one left scale; zeros from missing
            // fields count toward it.
            max = chart.leftValues[0][0];
            min = chart.leftValues[0][0];
            for (int i = 0; i < chart.leftValues.length; i++) {
                for (int j = 0; j < chart.leftValues[i].length; j++) {
                    if (max < chart.leftValues[i][j])
                        max = chart.leftValues[i][j];
                    if (min > chart.leftValues[i][j])
                        min = chart.leftValues[i][j];
                }
            }

            leftTicks = computeTicks(max, min);
            leftUnit = "張";

            // initLayout runs last so the layout is rebuilt with the new itemCount and ticks.
            initLayout();
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 設定選擇的線
     */
    @Override
    public void setSelect_line(int line) {
    }

    /**
     * Inverse of checkSelectItem's return: row 9 with 12 items selects column 2, and -1 clears the
     * selection.
     */
    @Override
    public void setSelectItem(int item) {
        if (item == -1) {
            selectedIndex = item;
        } else {
            selectedIndex = itemCount - item - 1;
        }
    }
}
