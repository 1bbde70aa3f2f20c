/*
 * Draws up to twelve slots of three-series stacked bars around a central zero line, with positive
 * segments stacking upward and negative ones downward, y-axis values on the left and a label under
 * each slot. initLayout fixes the geometry: the slot x positions and seven gridline heights.
 * setData parses a JSON item list into per-series values, labels and a symmetric axis range, and
 * onDraw combines the two through drawBackground, drawLabels and drawUpDnBars. getBarLength scales
 * each value against the top axis value and the distance from the top gridline to the middle one.
 * initLayout has to run before any draw with data, because drawing indexes barX and yPositions.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCommonCenterUpDnBarChart extends View {
    protected float leftMargin;		//y軸起始點x
    protected float plotWidth;		//圖表寬度
    protected int chartWidth;
    protected int chartHeight;
    protected float plotHeight;
    protected float labelSpace;

    /**
     * Slot index in drawing order, left to right, that drawBackground highlights; -1 means none.
     * Both checkSelectItem and setSelectItem write it.
     */
    protected int selectedItem = -1;
    protected float barGap;
    /**
     * Set to 12 by initLayout; setData caps itemCount at the same 12, so every item has a slot.
     */
    protected int barCount;
    protected float barWidth;
    protected int itemCount = 0;
    /**
     * Left edge of each slot: slot i spans barX[i] to barX[i] + barWidth.
     */
    protected float[] barX;

    /**
     * Indexed [series][slot] and filled by setData in reversed item order.
     */
    protected int[][] values;
    /**
     * Gridline y coordinates from top to bottom; index 3 is the zero line the bars grow from.
     */
    protected float[] yPositions = new float[7];
    /**
     * Axis value at each gridline, largest at index 0 and smallest at index 6; computeAxisValues
     * makes index 3 come out at zero, up to float rounding.
     */
    protected float[] axisValues = new float[7];
    protected Context context;
    protected String[] labels;
    protected String title = "";
    protected JSONArray items;

    protected int seriesCount;
    /**
     * Default colour per series, replaced as a whole by the colors argument of setData.
     */
    protected int[] colors 	= {0xFF0C8BCF, 0xFFE64D3E, 0xFFFFAF00};

    public NativeCommonCenterUpDnBarChart(Context context) {
        super(context);
        this.context = context;
    }

    public NativeCommonCenterUpDnBarChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public NativeCommonCenterUpDnBarChart(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    protected float[] computeAxisValues(float maxValue, float minValue)
    {
        float[] values 	= new float[7];
        float maxVal 	= 0;
        float minVal 	= 0;

        // The range is made symmetric around zero from whichever side is larger in size, padded by
        // 5%. Example: max 100 and min -40 sum to 60, giving a top of 105 and a bottom of -105;
        // max 10 and min -50 give a bottom of -52.5 and a top of 52.5.
        if(maxValue + minValue >= 0)
        {
            maxVal = (float) (maxValue * 1.05);
            minVal = -1 * maxVal;
        }
        else
        {
            minVal = (float) (minValue * 1.05);
            maxVal = -1 * minVal;
        }

        // Both sums being zero would leave a zero-height range, so ±3 is used instead.
        if(maxVal == 0)
        {
            values[0] = 3;
            values[6] = -3;
        }
        else
        {
            values[0] = maxVal;
            values[6] = minVal;
        }

        // Small ranges are widened by 3 each way so the six steps are at least one unit apart.
        // Example: max 2 and min 0 give ±2.1, a span of 4.2, which becomes ±5.1.
        if(values[0] - values[6] < 6)
        {
            values[0] += 3;
            values[6] -= 3;
        }

        // Six equal steps from bottom to top; with ±105 the step is 35, giving 105, 70, 35, 0,
        // -35, -70, -105 from index 0 down.
        float interval 	= (values[0] - values[6]) / 6f;

        values[5] = values[6] + interval * 1;
        values[4] = values[6] + interval * 2;
        values[3] = values[6] + interval * 3;
        values[2] = values[6] + interval * 4;
        values[1] = values[6] + interval * 5;

        return values;
    }

    protected void drawBackground(Canvas canvas)
    {
        Paint paintBarBG 		= new Paint();
        float top 				= 0;
        float bottom 			= 0 + plotHeight;
        float left;
        float right; 			// from left
        RectF rectF;
        float rx = 8, ry = 8;

        paintBarBG.setColor(0xFF171B1D);
        paintBarBG.setStyle(Paint.Style.FILL);

        // Each of the barCount slots gets a dark rounded track, whether or not an item fills it.
        for(int i = 0; i < barCount; i++)
        {
            left = barX[i];
            right = barX[i] + barWidth;

            rectF = new RectF((int)left, (int)top, (int)right, (int)bottom);
            canvas.drawRoundRect(rectF, rx, ry, paintBarBG);
        }

        // The selected slot is repainted on top in a lighter shade; selectedItem must lie in 0 to
        // barCount - 1 for barX to be indexed.
        if(selectedItem != -1)
        {
            paintBarBG.setColor(0xFF283338);

            left = barX[selectedItem];
            right = barX[selectedItem] + barWidth;

            rectF = new RectF((int)left, (int)top, (int)right, (int)bottom);
            canvas.drawRoundRect(rectF, rx, ry, paintBarBG);
        }
    }

    protected void drawUpDnBars(Canvas canvas)
    {
        int positiveIndex;
        int negitiveIndex;
        float item_top 	= yPositions[3];							// from top
        float item_bottom 	= yPositions[3];							// from top
        float barLength;
        RectF rectF;
        Path path = new Path();
        Paint[] arrPaintArc = new Paint[seriesCount];

        float left;
        float right;
        float top;
        float bottom;    // from top
        float rx = 8, ry = 8;

        for(int i = 0; i < seriesCount; i++)
        {
            arrPaintArc[i] = new Paint();
            arrPaintArc[i].setColor(colors[i]);
            arrPaintArc[i].setStyle(Paint.Style.FILL);
        }

        item_top 		= yPositions[3];
        item_bottom 	= yPositions[3];
        left 			= 0;
        top 			= yPositions[0];
        right 			= 0;
        bottom 			= axisValues[0];

        for(int i = 0; i < itemCount; i++)
        {
            positiveIndex = -1;
            negitiveIndex = -1;

            // Scanning from the last series down, the first hit is the highest-index series with a
            // positive (or negative) value. That series is drawn last on its side, forming the
            // outer end that gets rounded corners. Example: values 5, -3, 2 give positiveIndex 2
            // and negitiveIndex 1.
            for(int j = seriesCount - 1; j > -1; j--)
            {
                if(positiveIndex == -1 && values[j][i] > 0)
                    positiveIndex = j;

                if(negitiveIndex == -1 && values[j][i] < 0)
                    negitiveIndex = j;
            }

            // Both stacks restart at the zero gridline for each slot.
            item_top 		= yPositions[3];
            item_bottom 	= yPositions[3];

            for(int j = 0; j < seriesCount; j++)
            {
                barLength = getBarLength(values[j][i]);

                // A zero value takes this branch with zero length, so it draws nothing visible and
                // leaves item_top unchanged.
                if(values[j][i] >= 0)
                {
                    // positive values stack upwards from the current top
                    float newTop = item_top - barLength;

                    left = barX[i];
                    right 		= (int)barX[i] + barWidth;

                    rectF = new RectF(left, newTop, right, item_top);
                    if(j == positiveIndex)
                    {
                        // Radii pairs run top-left, top-right, bottom-right, bottom-left, so only
                        // the top corners of the outermost positive segment are rounded.
                        float[] radii = {8, 8, 8, 8, 0, 0, 0, 0};
                        path.reset();
                        path.addRoundRect(rectF, radii,
                                Path.Direction.CCW);
                        canvas.drawPath(path, arrPaintArc[j]);
                    }
                    else
                    {
                        canvas.drawRect(rectF, arrPaintArc[j]);
                    }

                    // The next positive segment starts where this one ends, so segments stack
                    // outward from the zero line in series order 0, 1, 2.
                    item_top = newTop;
                }
                else
                {
                    // negative values stack downwards from the current bottom
                    float newBottom = item_bottom + barLength;

                    left 			= barX[i];
                    right 			= (int)barX[i] + barWidth;

                    rectF = new RectF(left, item_bottom, right, newBottom);
                    if(j == negitiveIndex)
                    {
                        // Only the bottom corners are rounded here, capping the lowest negative
                        // segment.
                        float[] radii = {0, 0, 0, 0, 8, 8, 8, 8};
                        path.reset();
                        path.addRoundRect(rectF, radii,
                                Path.Direction.CCW);
                        canvas.drawPath(path, arrPaintArc[j]);
                    }
                    else
                    {
                        canvas.drawRect(rectF, arrPaintArc[j]);
                    }

                    item_bottom = newBottom;
                }
            }
        }
    }

    public int getSelectItem()
    {
        return selectedItem;
    }

    public void setSelectItem(int selectIndex)
    {
        this.selectedItem = selectIndex;
    }

    /**
     * Maps a touch x to a slot index, keeps that slot as the selection drawn by drawBackground,
     * and returns it in reversed order, because setData stores items back to front. Returns -1
     * when there are no labels, or when the touch misses and nothing was selected before.
     */
    public int checkSelectItem(MotionEvent event)
    {
        if(labels == null)
            return -1;

        float x = event.getX();

        float up_leftMargin 	= x - barX[0];

        int realIndex = selectedItem;
        // The offset is divided by one slot pitch and truncated, so the gap after a bar counts as
        // part of that bar. Example: barWidth 27 and barGap 3 give a pitch of 30, so an offset of
        // 65 selects slot 2 and, with 12 items, returns 9.
        selectedItem = (int)(up_leftMargin / (barWidth + barGap));

        // A touch left of the first bar or past the last item keeps the previous selected slot.
        if(up_leftMargin <= 0 || selectedItem > itemCount - 1)
        {
            if(realIndex == -1)
            {
                return selectedItem = realIndex;
            }
            else
            {
                selectedItem = realIndex;
            }
        }

        return itemCount - selectedItem - 1;
    }

    protected void drawLabels(Canvas canvas)
    {
        int x_textSize 			= (int) UICalculator.getRatioWidth(context, 12);
        int y_textSize 			= (int) UICalculator.getRatioWidth(context, 10);
        float divide = 10;
        int textWidth;
        float paddingY = 10;
        float paddingX = divide;

        String label;
        Paint paint = new Paint();
        paint.setColor(0xFFE1E1E1);
        paint.setTextSize(x_textSize);
        paint.setTextSize(y_textSize);

        //計算Y軸大小，以及其數字長度
        for(int i = 0; i < yPositions.length; i++)
        {
            paint.setTextSize(y_textSize);

            label = CommonUtility.formatVolume("01", String.valueOf((int)axisValues[i])).replace("--", "0");
            // The usable width is the left margin less both paddings. calculateSize receives the
            // label, this width, one gridline step as the height and y_textSize as the starting
            // size, and its result becomes the font size.
            textWidth = (int)leftMargin - (int)paddingX - (int)paddingY;

            paint.setTextSize(DrawTextUtility.calculateSize(label, paint, textWidth, (int)(yPositions[1] - yPositions[0]), y_textSize));
            paint.setTextAlign(Paint.Align.RIGHT);
            // Right alignment makes each label end paddingX left of the y axis, with its baseline
            // on the gridline.
            canvas.drawText(label, leftMargin - paddingX, yPositions[i], paint); //textY left of y axis
        }

        paint.setTextSize(y_textSize);
        paint.setTextAlign(Paint.Align.RIGHT);

        // The title sits under the axis labels, on the same baseline as the slot labels.
        canvas.drawText(title, leftMargin - paddingX, chartHeight - y_textSize / 2 + 10, paint);

        paint.setTextAlign(Paint.Align.LEFT);

        float paint_barWidth;

        float titleWidth = 0;

        for(int j = 0; j < itemCount; j++)
        {
            // Each slot label is fitted to the bar width and the labelSpace height, then measured
            // by summing its per-character widths so it can be centred. Example: a label 20 wide
            // under a bar 27 wide starts 3.5 in. labels and barX share the reversed slot order
            // from setData.
            paint_barWidth  		= DrawTextUtility.calculateSize(labels[j], paint, (int)barWidth, (int)labelSpace, y_textSize);

            paint.setTextSize(paint_barWidth);

            float[] dimension = new float[labels[j].length()];
            titleWidth = 0;
            for(int i = 0; i < paint.getTextWidths(labels[j], dimension); i++)
            {
                titleWidth += dimension[i];
            }

            canvas.drawText(labels[j], barX[j] + (barWidth-titleWidth)/2, chartHeight - y_textSize / 2 + 10, paint); // center the text in the bar width span
        }
    }

    protected float getBarLength(int value)
    {
        float barLength;
        float plotLength;
        float maxLength;
        float distance;

        if(value == 0)
        {
            return 0;
        }
        else
        {
            // Bars grow from the middle gridline, so the top axis value maps to the distance
            // between gridlines 0 and 3.
            plotLength 	= yPositions[3] - yPositions[0];													//Y軸長度
            maxLength 	= axisValues[0];																			//Y軸最大值

            distance 	= Math.abs(value) / maxLength * plotLength;

            // Non-zero values shorter than 4% of that half-height are raised to it so they stay
            // visible. Example: a half-height of 200 and a top value of 105 give 95.2 for a value
            // of 50, while a value of 1 (1.9) is drawn at 8.
            if(distance < plotLength * 0.04f)
                return plotLength * 0.04f;
            else
                barLength = Math.abs(value) / maxLength * plotLength;				//長條的高

            return barLength;
        }
    }

    /**
     * Needs a context, which each constructor sets. Sizes the chart to a third
     * of the screen height minus two 14-unit margins, and sets out 12 equal slots across the width
     * with a left margin on each side.
     */
    protected void initLayout()
    {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        chartHeight = (int)UICalculator.getHeight(context) / 3;
        chartHeight -= (int)UICalculator.getRatioWidth(context, 14) * 2;
        chartWidth 	= (int)UICalculator.getWidth(context);

        labelSpace 		= (int)UICalculator.getRatioWidth(context, 12) + 6;
        leftMargin     	= (int)UICalculator.getRatioWidth(context, 10) * 4;
        plotHeight     	= chartHeight - labelSpace;
        plotWidth      	= chartWidth - leftMargin * 2;

        barGap 		= 3;
        barCount 	= 12;
        // Each of the 12 slots takes an equal share of plotWidth, with barGap cut from it.
        // Example: plotWidth 360 gives a pitch of 30 and bars 27 wide starting at leftMargin,
        // leftMargin + 30, and so on.
        barWidth 	= (plotWidth / barCount) - barGap;
        barX 		= new float[barCount];

        for(int i = 0; i < barCount; i++)
        {
            if(i == 0)
                barX[0] = leftMargin;
            else
                barX[i] = barX[i - 1] + barWidth + barGap;
        }

        // Six gridline steps span the plot height less a top inset of ratio width 10, divided by a
        // further 1.04 so the bottom line stays above the slot labels. Example: plotHeight 332 and
        // an inset of 20 give a step of 312 / 6 / 1.04 = 50.
        float divide 	= (float) ((plotHeight - (int)UICalculator.getRatioWidth(context, 10))  /
                (yPositions.length - 1) / 1.04);
        double padding 	= 0;

        for(int i = 0; i < yPositions.length; i++)
        {
            if(i == 0)
            {
                padding = plotHeight * 0.0104;
                yPositions[i] = (float) ((int)UICalculator.getRatioWidth(context, 10) + 0 + padding);
            }
            else
            {
                padding = plotHeight * 0.0104;
                yPositions[i] = (float) (0 + i * (divide) +
                        (int)UICalculator.getRatioWidth(context, 10) + padding);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Tracks come first so labels and bars paint over them; labels and bars appear only once
        // setData has stored items.
        drawBackground(canvas);

        if(items != null)
        {
            drawLabels(canvas);
            drawUpDnBars(canvas);
        }
    }

    public void setData(JSONObject responseObject, int[] colors)
    {
        int recordLength;

        try
        {
            // Without root.item only the title changes, so a data set stored earlier stays drawn.
            // No redraw is requested in either case.
            if (responseObject != null && responseObject.has("root")
                    && responseObject.getJSONObject("root").has("item"))
            {
                items = responseObject.getJSONObject("root").getJSONArray("item");

                this.colors = colors;
                // Fields b, c and d are the three series; the colors array must hold at least
                // seriesCount entries.
                this.seriesCount = 3;
                // Only the first 12 items are read, matching the 12 slots from initLayout.
                recordLength = (items.length() > 12) ? 12 : items.length();
                this.itemCount = recordLength;
                values 		= new int[seriesCount][itemCount];
                labels 		= new String[itemCount];
                int maxSum = 0;
                int minSum = 0;

                for (int i = 0; i < itemCount; i++)
                {
                    // Thousands separators are removed before parsing; a value that still is not
                    // an integer makes parseInt throw NumberFormatException out of this method.
                    int valueB = Integer.parseInt(items.getJSONObject(i).getString("b").replace(",", ""));
                    int valueC = Integer.parseInt(items.getJSONObject(i).getString("c").replace(",", ""));
                    int valueD = Integer.parseInt(items.getJSONObject(i).getString("d").replace(",", ""));

                    // Item i goes to slot itemCount - 1 - i, so the first JSON item ends up
                    // rightmost; checkSelectItem reverses this when it reports an index.
                    values[0][itemCount - 1 - i] = valueB;
                    values[1][itemCount - 1 - i] = valueC;
                    values[2][itemCount - 1 - i] = valueD;

                    // The label drops the first three characters of field a, so that field must be
                    // at least three characters long.
                    labels[itemCount - 1 - i] = items.getJSONObject(i).getString("a").substring(3);

                    int maxTemp = 0;
                    int minTemp = 0;

                    // Positive and negative parts are summed separately. Example: b=5, c=-3, d=2
                    // give 7 up and -3 down; the largest up total and the most negative down total
                    // across all items set the axis range.
                    for (int j = 0; j < seriesCount; j++)
                    {
                        if (values[j][itemCount - 1 - i] >= 0)
                            maxTemp += values[j][itemCount - 1 - i];
                        else
                            minTemp += values[j][itemCount - 1 - i];
                    }

                    maxSum = Math.max(maxSum, maxTemp);
                    minSum = Math.min(minSum, minTemp);
                }

                // The range comes from stack totals, so the biggest stack on the larger side
                // reaches 1/1.05 of the way to the top or bottom gridline, apart from the 4%
                // minimum lengths.
                axisValues = computeAxisValues(maxSum, minSum);
            }

            // The fixed title is set even when no data was found.
            title = "張";
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
