/*
 * Draws an intraday chart: an upper panel with three lines (item_V, item_Buy and item_Sell)
 * against a five-label value scale, and a lower panel with item_diff, spread over one or more time
 * ranges with hour labels beneath. setData parses the ranges and their total minutes. setDataType
 * picks which series set is used, and dataChanged then copies that set's tick list and extremes
 * and builds the scale labels. onDraw recomputes the layout on every pass, fills tickPoint with
 * each tick's x and draws the chart. Touch moves, long presses and the D-pad move the col cursor
 * over tickPoint, and a touch inside the chart in portrait asks the listener for landscape. In
 * close-value mode the upper panel takes the full height and the diff series and lower frame are
 * not drawn.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.JBData;
import com.drateto.variable.object.JBItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Properties;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

public class BuySellView extends View {
    private Properties messageProperties;
    public JBData diagramData;
    private IRotateEventListener diagramV1EventListener;
    private Context mContext;
    /**
     * Tick list chosen by dataChanged for the current data type; onDraw reads its first count
     * entries.
     */
    public ArrayList<JBItem> tick;
    /**
     * One row per time range as {start hour, start minute, end hour, end minute}, filled by
     * setData and read unconditionally by onDraw, so setData must run before the first draw.
     */
    private int[][] area;
    private int dataType;
    public static final int TYPE_DATA_NUMBER = 0;
    public static final int TYPE_DATA_COUNT = 1;
    public static final int TYPE_DATA_AVERAGE = 2;
    /**
     * Number of ticks, copied from the data in dataChanged; zero makes onDraw skip the series and
     * cursor.
     */
    public int count;
    public double maxHi;
    public double minLow;
    public double maxDiffHi;
    public double minDiffLow;
    private int diagramFontSize;
    /**
     * Pixel distance is compared with this value only after UICalculator.getRatioWidth converts
     * it.
     */
    private final int THRESHOLD = 5;

    /**
     * Indexes into X_Values, from the label at the top of the upper panel down to the one at its
     * bottom.
     */
    private static int TOP = 0;
    private static int MIDDLE_TOP = 1;
    private static int MIDDLE = 2;
    private static int MIDDLE_DOWN = 3;
    private static int DOWN = 4;

    /**
     * Scale labels written by dataChanged; onDraw draws them right-aligned to maxXWidth.
     */
    private String[] X_Values = new String[5];
    /**
     * Row 0 holds the left and right x of the upper panel and row 1 those of the lower panel;
     * drawY holds top and bottom y the same way. Both are rewritten by calculateDiagramValues on
     * every draw.
     */
    private int drawX[][] = new int[2][2];
    private int[][] drawY = new int[2][2];
    /**
     * Upper and lower panel heights in pixels; onDraw's series loop reads top as this.top because
     * a local variable shadows it.
     */
    private int top = 0;
    private int down = 0;
    private boolean touchLineArea = false;
    /**
     * Sum of minutes over all ranges; every x position divides by it, so it must be positive when
     * drawing.
     */
    private int totalTickCount;
    private float maxXWidth = 0;
    /**
     * Indexed by series: 0 is item_V, 1 item_Buy, 2 item_Sell and 3 item_diff.
     */
    private int[] lineColor = {Color.YELLOW, Color.RED, Color.GREEN, Color.CYAN};
    /**
     * Cursor index into tickPoint and tick. It is kept in 0..count-1 by the D-pad methods, and
     * onDraw resets it to the last tick whenever the price line is hidden.
     */
    private int col;
    /**
     * x pixel of each tick, rebuilt in onDraw; ticks outside every range keep 0.
     */
    private int[] tickPoint;
    private boolean isCloseVolue = false, isIncreased;
    private GestureDetector mGesture;
    private boolean isScroll = false;
    /**
     * dX is the x of the last down and mX the latest move x; their distance tells a drag from a
     * long press.
     */
    private double dX = 0, mX = 0;
    private boolean landscapeMode,isShowPriceLine;

    public BuySellView(Context context, IRotateEventListener listener) {
        super(context);
        mContext = context;
        messageProperties = CommonUtility.getMessageProperties(mContext);
        // Font size is scaled with UICalculator.getRatioWidth, which casts the context to
        // Activity, so this view needs an Activity context.
        diagramFontSize = (int) UICalculator.getRatioWidth((Activity) mContext, 14);
        diagramV1EventListener = listener;
        mGesture = new GestureDetector(getContext(), new CustomGesture());
    }

    /**
     * Fills drawX, drawY, top and down from the given size. onDraw passes the height minus two
     * font heights and 4 pixels, which leaves room for the hour labels under the lower panel.
     */
    private void calculateDiagramValues(int width, int height) {
        String sTemp = messageProperties.getProperty("JB_DIFF_TEXT");
        // Drops the last character of the JB_DIFF_TEXT property, so the property must exist and be
        // non-empty.
        String diffTitle = sTemp.substring(0, sTemp.length() - 1);
        float minXWidth = UICalculator.getTextWidth("10000", diagramFontSize);

        // The label column is as wide as the widest of the top, bottom, middle-top and diff
        // labels, and the panels start 10 pixels to its right.
        maxXWidth = Math.max(UICalculator.getTextWidth(X_Values[TOP], diagramFontSize),
                Math.max(UICalculator.getTextWidth(X_Values[DOWN], diagramFontSize),
                        Math.max(UICalculator.getTextWidth(diffTitle, diagramFontSize),
                                UICalculator.getTextWidth(X_Values[MIDDLE_TOP], diagramFontSize)
                        )));

        // With a height of 500, close mode gives top 500 and down 0, so the lower panel collapses
        // onto the upper panel's bottom edge.
        if (isCloseVolue) {
            top = 100 * height / 100;
            down = 0 * height / 100;

            drawX[0][0] = (int) maxXWidth + 10;
            // Reduces to width - 28; with width 1000 the right edge is at 972.
            drawX[0][1] = drawX[0][0] + width - drawX[0][0] - 28;

            drawY[0][0] = diagramFontSize + 4;
            drawY[0][1] = drawY[0][0] + top;
            drawX[1][0] = drawX[0][0];
            drawX[1][1] = drawX[0][1];
            drawY[1][0] = drawY[0][1];
            drawY[1][1] = drawY[1][0] + down;
        } else {
            // With a height of 500 this gives 400 for the upper panel and 100 for the lower, so
            // drawY[0] is 4..404 and, after the 10 pixel gap, drawY[1] is 414..514.
            top = 80 * height / 100;
            down = 20 * height / 100;

            drawX[0][0] = (int) maxXWidth + 10;
            // Outside close mode the right edge is also pulled in by the width of the text
            // "10000".
            drawX[0][1] = drawX[0][0] + width - drawX[0][0] - 28 - (int) minXWidth;

            drawY[0][0] = 4;
            drawY[0][1] = drawY[0][0] + top;
            drawX[1][0] = drawX[0][0];
            drawX[1][1] = drawX[0][1];
            drawY[1][0] = drawY[0][1] + 10;
            drawY[1][1] = drawY[1][0] + down;
        }
    }

    /**
     * Must run after setData and setDataType. A type other than the three constants leaves tick
     * and the extremes as they were but still rebuilds the labels.
     */
    public void dataChanged() {
        count = diagramData.count;
        if (dataType == TYPE_DATA_NUMBER) {
            tick = diagramData.numberTickV3;
            maxHi = diagramData.maxNumberHi;
            minLow = diagramData.minNumberLow;
            maxDiffHi = diagramData.maxNumberDiffHi;
            minDiffLow = diagramData.minNumberDiffLow;
        } else if (dataType == TYPE_DATA_COUNT) {
            tick = diagramData.countTickV3;
            maxHi = diagramData.maxCountHi;
            minLow = diagramData.minCountLow;
            maxDiffHi = diagramData.maxCountDiffHi;
            minDiffLow = diagramData.minCountDiffLow;
        } else if (dataType == TYPE_DATA_AVERAGE) {
            tick = diagramData.averageTickV3;
            maxHi = diagramData.maxAverageHi;
            minLow = diagramData.minAverageLow;
            maxDiffHi = diagramData.maxAverageDiffHi;
            minDiffLow = diagramData.minAverageDiffLow;
        }
        // Example for the average type with maxHi 100 and minLow 20: middle is 60, middle-top 60 -
        // (60 - 100) / 2 = 80 and middle-down 60 - (60 - 20) / 2 = 40, giving labels at the
        // quarter points.
        if (count > 0) {
            if (dataType == TYPE_DATA_AVERAGE) {
                X_Values[TOP] = String.format("%1.2f", maxHi);
                X_Values[DOWN] = String.format("%1.2f", minLow);

                // The middle labels are only filled when maxHi is positive. Otherwise they are
                // left blank.
                if (maxHi > 0) {
                    double middle = maxHi - ((maxHi - minLow) / 2);
                    X_Values[MIDDLE] = String.format("%1.2f", middle);
                    X_Values[MIDDLE_TOP] = String.format("%1.2f", middle - ((middle - maxHi) / 2));
                    X_Values[MIDDLE_DOWN] = String.format("%1.2f", middle - ((middle - minLow) / 2));
                } else {
                    X_Values[MIDDLE] = X_Values[MIDDLE_TOP] = X_Values[MIDDLE_DOWN] = "";
                }
            } else {
                // The other two types show their labels divided by 10000, so a maxHi of 500000 is
                // shown as "50.00".
                X_Values[TOP] = String.format("%1.2f", (maxHi / 10000));
                X_Values[DOWN] = String.format("%1.2f", (minLow / 10000));

                if (maxHi > 0) {
                    double middle = maxHi - ((maxHi - minLow) / 2);
                    X_Values[MIDDLE] = String.format("%1.2f", middle / 10000);
                    X_Values[MIDDLE_TOP] = String.format("%1.2f", (middle - ((middle - maxHi) / 2)) / 10000);
                    X_Values[MIDDLE_DOWN] = String.format("%1.2f", (middle - ((middle - minLow) / 2)) / 10000);
                } else {
                    X_Values[MIDDLE] = X_Values[MIDDLE_TOP] = X_Values[MIDDLE_DOWN] = "";
                }
            }

            // Whatever minLow is, the bottom label always reads "0" once there is data.
            X_Values[DOWN] = "0";
        } else {
            // With no ticks all labels are empty, so onDraw draws empty strings and the right edge
            // still uses their zero widths.
            X_Values[TOP] = X_Values[DOWN] = X_Values[MIDDLE] = X_Values[MIDDLE_TOP] = X_Values[MIDDLE_DOWN] = "";
        }
    }

    public JBData getData() {
        return diagramData;
    }

    /**
     * Builds HHMM with no separator from the last numberTickV3 tick, whatever the data type; hour
     * 9 and minute 5 give "0905". It needs count of at least 1.
     */
    public String getLastTime() {
        StringBuffer sTimeBuffer = new StringBuffer();
        String h = Integer.toString((int) diagramData.numberTickV3.get(diagramData.count - 1).item_Time_Hr);
        String m = Integer.toString((int) diagramData.numberTickV3.get(diagramData.count - 1).item_Time_Min);
        if (h.length() == 1) {
            sTimeBuffer.append("0").append(h);
        } else {
            sTimeBuffer.append(h);
        }
        if (m.length() == 1) {
            sTimeBuffer.append("0").append(m);
        } else {
            sTimeBuffer.append(m);
        }

        return sTimeBuffer.toString();
    }

    public void isCloseValue(boolean b) {
        isCloseVolue = b;
    }

    public boolean isIncreased() {
        return isIncreased;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String time = messageProperties.getProperty("PRODUCT_RT_TIME");
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.WHITE);
        paint.setTextSize(diagramFontSize);
        paint.setStyle(Paint.Style.FILL);
        // Layout is recomputed on every draw, so a size change needs no extra call.
        calculateDiagramValues(getWidth(), getHeight() - (diagramFontSize * 2) - 4);

        /* 左邊Y軸橫座標刻度線 */
        int textYF1 = drawY[0][0] + diagramFontSize;
        // The middle-top label sits one fifth of the panel height below the top label, and
        // middle-down one fifth above the bottom edge.
        int textYS2 = ((drawY[0][1] - drawY[0][0]) / 5);
        canvas.drawText(X_Values[TOP], maxXWidth - UICalculator.getTextWidth(X_Values[TOP], diagramFontSize), textYF1 - 1, paint);
        canvas.drawText(X_Values[MIDDLE_TOP], maxXWidth - UICalculator.getTextWidth(X_Values[MIDDLE_TOP], diagramFontSize), textYF1 + textYS2 - 1, paint);

        int textYF2 = drawY[0][1] - ((drawY[0][1] - drawY[0][0]) / 5);
        canvas.drawText(X_Values[MIDDLE_DOWN], maxXWidth - UICalculator.getTextWidth(X_Values[MIDDLE_DOWN], diagramFontSize), textYF2 - 1, paint);

        textYF2 = drawY[0][1];
        canvas.drawText(X_Values[DOWN], maxXWidth - UICalculator.getTextWidth(X_Values[DOWN], diagramFontSize), textYF2 - 1, paint);

        /* 下方絕對值Y軸橫座標刻度線  */
        int textYS1 = drawY[1][0];
        String sTemp = messageProperties.getProperty("JB_DIFF_TEXT");
        String diffTitle = sTemp.substring(0, sTemp.length() - 1);
        // The diff title is right-aligned in the label column with its baseline one font height
        // below the lower panel's top.
        canvas.drawText(diffTitle, maxXWidth - UICalculator.getTextWidth(diffTitle, diagramFontSize), drawY[1][0] + diagramFontSize, paint);

        canvas.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][1] + 4, drawY[0][0] + 1, paint);
        canvas.drawRect(drawX[0][0] - 3, drawY[0][1], drawX[0][1] + 4, drawY[0][1] + 1, paint);
        // The division is done in int before becoming float; a span of 400 gives 100, so the three
        // dashed lines fall at y 104, 204 and 304 for a top of 4.
        float verticalGridSeparate = (drawY[0][1] - drawY[0][0]) / 4;

        paint.setColor(0xFF3A3A3A);
        for (int i = 1; i < 4; i++) {
            int x_Value = (int) (drawY[0][0] + Math.ceil(i * verticalGridSeparate));
            FinanceView.drawDashLine(canvas, 0xFF3A3A3A, drawX[0][0], x_Value, drawX[0][1], x_Value + 1);
            // The middle label goes on the centre dashed line only when more than one font height
            // separates it from the top label, so it is dropped on very short panels.
            if (i == 2) {
                if (x_Value - textYF1 > diagramFontSize) {
                    paint.setColor(Color.WHITE);
                    canvas.drawText(X_Values[MIDDLE], maxXWidth - UICalculator.getTextWidth(X_Values[MIDDLE], diagramFontSize), x_Value + (diagramFontSize / 2), paint);
                }
            }
        }
        // The lower panel gets two dashed lines at its thirds.
        verticalGridSeparate = (drawY[1][1] - drawY[1][0]) / 3;

        for (int i = 1; i < 3; i++) {
            int x_Value = (int) (drawY[1][0] + Math.ceil(i * verticalGridSeparate));
            FinanceView.drawDashLine(canvas, 0xFF3A3A3A, drawX[1][0], x_Value, drawX[0][1], x_Value + 1);
        }

        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
        int totalX = 0;
        // Minute offset at which each range starts on the x axis; entry 0 stays 0 and each later
        // entry is set when the previous range's last hour is processed.
        int[] xCoordinate = new int[area.length];
        for (int k = 0, l = area.length; k < l; k++) {
            int hr = area[k][0];
            // Every hour from the start hour to the end hour inclusive gets a step; 09:30 to 11:30
            // gives 3.
            int loopTotal = (area[k][2] - area[k][0]) + 1;
            for (int z = 0; z < loopTotal; z++) {
                String timeVal = Integer.toString(hr) + ":00";

                // Minutes are mapped in proportion onto the panel width, so a range's share of the
                // width equals its share of totalTickCount.
                int x_Value = drawX[1][0] + (((drawX[1][1] - drawX[1][0]) * totalX) / totalTickCount);

                // The end hour of a range that is not the last and ends on minute 0 is skipped,
                // because its x equals the next range's xCoordinate and the next range's first
                // label would be drawn at the same spot.
                if (k == l - 1 || z != loopTotal - 1 || area[k][3] != 0) {
                    paint.setColor(Color.WHITE);
                    canvas.drawText(timeVal, x_Value - (UICalculator.getTextWidth(timeVal, diagramFontSize) / 2.0F), drawY[1][1] + diagramFontSize, paint);
                    paint.setColor(0xFF3A3A3A);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x_Value, drawY[0][0] + 1, x_Value + 1, drawY[0][1], paint);
                    if (!isCloseVolue) {
                        canvas.drawRect(x_Value, drawY[1][0] + 1, x_Value + 1, drawY[1][1], paint);
                    }
                }

                hr += 1;
                // The first hour of a range with a non-zero start minute only adds part of an
                // hour. For every range that is 60 minus the start minute, so a 09:30 start
                // advances 30. The last hour adds only the end minute. Every other hour adds a
                // full 60.
                if (z == 0 && area[k][1] > 0) {
                    totalX += (60 - area[k][1]);
                } else if (z == loopTotal - 1) {
                    totalX += area[k][3];
                    if (k != l - 1) {
                        // Tracing 09:30 to 11:30: steps add 30, 60 and 30, so totalX reaches 120,
                        // which equals that range's minutes in totalTickCount and becomes the next
                        // range's start offset.
                        xCoordinate[k + 1] = totalX;
                    }
                } else {
                    totalX += 60;
                }
            }
        }

        if (count > 0) {
            tickPoint = new int[count];
            for (int i = 0; i < count; i++) {
                // Each tick is placed in the first range whose start and end minute-of-day enclose
                // it; the break after drawing stops the search there.
                int Hr = (int) tick.get(i).item_Time_Hr;
                int Min = (int) tick.get(i).item_Time_Min;
                for (int k = 0, l = area.length; k < l; k++) {
                    if ((Hr * 60) + Min >= ((area[k][0] * 60) + area[k][1])
                            && (Hr * 60) + Min <= ((area[k][2] * 60) + area[k][3])) {
                        // Offset is the range's start offset plus minutes since the range began;
                        // 10:15 in a 09:30 range at offset 0 gives 0 + 60 + (15 - 30) = 45.
                        totalX = xCoordinate[k] + ((Hr - area[k][0]) * 60) + (Min - area[k][1]);
                        // The base is the upper panel's left edge and the span is the lower
                        // panel's width; calculateDiagramValues gives both panels the same x
                        // edges.
                        tickPoint[i] = drawX[0][0] + (((drawX[1][1] - drawX[1][0]) * totalX) / totalTickCount);

                        paint.setAntiAlias(false);
                        int value = 0, nextValue = 0;
                        int top = 0, buttom = 0;
                        double maxValue = 0, minValue = 0, height = 0;
                        // Series 0 to 2 use the upper panel's scale; series 3, item_diff, runs
                        // only outside close mode and uses the lower panel.
                        for (int j = 0; j < (isCloseVolue ? 3 : 4); j++) {
                            if (j < 3) {
                                maxValue = maxHi;
                                // this.top is the upper panel height, and minValue holds the value
                                // range maxHi - minLow rather than a minimum.
                                height = this.top;
                                minValue = maxValue - minLow;
                                top = drawY[0][0];
                                buttom = drawY[0][1];
                            } else if (!isCloseVolue) {
                                maxValue = maxDiffHi;
                                height = down;
                                // The lower scale uses the absolute range of the diff extremes, so
                                // maxDiffHi maps to the lower panel's top.
                                minValue = Math.abs(maxValue - minDiffLow);
                                top = drawY[1][0];
                                buttom = drawY[1][1];
                            }
                            paint.setColor(lineColor[j]);
                            if (j == 0) {
                                // Value to pixel: with maxHi 100, minLow 20, height 400 and top 4,
                                // a value of 60 lands at 4 + 40 * 400 / 80 = 204.
                                value = (int) (top + ((maxValue - tick.get(i).item_V) * height / minValue));
                            } else if (j == 1) {
                                value = (int) (top + ((maxValue - tick.get(i).item_Buy) * height / minValue));
                            } else if (j == 2) {
                                value = (int) (top + ((maxValue - tick.get(i).item_Sell) * height / minValue));
                            } else if (j == 3) {
                                if (!isCloseVolue) {
                                    value = (int) (top + ((maxValue - tick.get(i).item_diff) * height / minValue));
                                }
                            }

                            // A segment is drawn only when another tick follows and that tick is
                            // still inside the current range, so nothing connects across ranges.
                            if (i != count - 1
                                    && (area[k][2] * 60 + area[k][3]) >= (((int) tick.get(i + 1).item_Time_Hr) * 60 + (int) tick.get(i + 1).item_Time_Min)) {
                                // When the first tick comes after its range's start, a line rises
                                // from the panel's bottom-left corner to it.
                                if (i == 0 && (Hr > area[k][0] || Min > area[k][1])) {
                                    canvas.drawLine(drawX[0][0], buttom, tickPoint[i], value, paint);
                                }

                                // Minute offset of the next tick, worked out within the current
                                // range in the same way as totalX.
                                int defTime = (xCoordinate[k] + (((int) tick.get(i + 1).item_Time_Hr - area[k][0]) * 60
                                        + (int) tick.get(i + 1).item_Time_Min - area[k][1]));
                                if (j == 0) {
                                    nextValue = (int) (top + ((maxValue - tick.get(i + 1).item_V) * height / minValue));
                                } else if (j == 1) {
                                    nextValue = (int) (top + ((maxValue - tick.get(i + 1).item_Buy) * height / minValue));
                                } else if (j == 2) {
                                    nextValue = (int) (top + ((maxValue - tick.get(i + 1).item_Sell) * height / minValue));
                                } else if (j == 3) {
                                    if (!isCloseVolue) {
                                        nextValue = (int) (top + ((maxValue - tick.get(i + 1).item_diff) * height / minValue));
                                    }
                                }

                                int defX = drawX[0][0] + (((drawX[1][1] - drawX[1][0]) * defTime) / totalTickCount);
                                // Consecutive minutes get a sloped line; a gap of two or more
                                // minutes gets a step, flat at the current value and then vertical
                                // at the next tick's x. A zero or negative gap draws nothing.
                                if (defTime - totalX == 1) {
                                    canvas.drawLine(tickPoint[i], value, defX, nextValue, paint);
                                } else if (defTime - totalX > 1) {
                                    canvas.drawLine(tickPoint[i], value, defX, value, paint);
                                    canvas.drawLine(defX, value, defX, nextValue, paint);
                                }
                            } else {
                                // no following tick inside this area: draw a single point
                                canvas.drawLine(tickPoint[i], value, tickPoint[i], value, paint);
                            }
                        }
                        break;
                    }
                }
            }
            paint.setAntiAlias(true);
            // While the price line is on, a white vertical cursor is drawn at the selected tick
            // through the upper panel and, outside close mode, the lower one.
            if (isShowPriceLine) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(tickPoint[col], drawY[0][0] + 1, tickPoint[col] + 1, drawY[0][1], paint);

                if (!isCloseVolue) {
                    canvas.drawRect(tickPoint[col], drawY[1][0], tickPoint[col] + 1, drawY[1][1], paint);
                }
            } else {
                // Hiding the price line puts the cursor back on the last tick, so it reappears
                // there.
                col = tickPoint.length - 1;
            }
            float infoBarWidth = 0;
            StringBuffer hmBuffer = new StringBuffer();
            String hrTemp = time + "99:9999";
            infoBarWidth = UICalculator.getTextWidth(hrTemp, (float) diagramFontSize);
            int gapX = (int) (((getWidth() - infoBarWidth - 8) / 3));
            String h = Integer.toString((int) tick.get(col).item_Time_Hr);
            String m = Integer.toString((int) tick.get(col).item_Time_Min);
            hmBuffer.append(time);
            if (h.length() == 1) {
                hmBuffer.append("0").append(h);
            } else {
                hmBuffer.append(h);
            }
            hmBuffer.append(":");
            if (m.length() == 1) {
                hmBuffer.append("0").append(m);
            } else {
                hmBuffer.append(m);
            }
            String timeStamp = hmBuffer.toString();
            double buyValue, soldValue, currentValue, diffValue = 0;
            if (dataType == TYPE_DATA_AVERAGE) {
                buyValue = tick.get(col).item_Buy;
                soldValue = tick.get(col).item_Sell;
                currentValue = tick.get(col).item_V;
                diffValue = tick.get(col).item_diff;
            } else {
                buyValue = tick.get(col).item_Buy;
                soldValue = tick.get(col).item_Sell;
                currentValue = tick.get(col).item_V;
                diffValue = tick.get(col).item_diff;
            }
        }

        // Left and right edges of the upper panel; the top and bottom edges were drawn before the
        // grid.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][0] - 2, drawY[0][1] + 1, paint);
        canvas.drawRect(drawX[0][1] + 3, drawY[0][0], drawX[0][1] + 4, drawY[0][1] + 1, paint);

        // The lower panel's frame is drawn only outside close mode, where that panel has height.
        if (!isCloseVolue) {
            canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][1] + 4, drawY[1][0] + 1, paint);
            canvas.drawRect(drawX[1][1] + 3, drawY[1][0], drawX[1][1] + 4, drawY[1][1] + 1, paint);
            canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][0] - 2, drawY[1][1] + 1, paint);
            canvas.drawRect(drawX[1][0] - 3, drawY[1][1], drawX[1][1] + 4, drawY[1][1] + 1, paint);
        }
    }

    /**
     * Moves the cursor one tick left and stops at 0. It always returns true, so the key counts as
     * handled even when nothing moved.
     */
    public boolean onKeyDPadLeft() {
        if (count > 0) {
            if (col - 1 > -1) {
                touchLineArea = true;
                --col;
                postInvalidate();
            }
        }
        return true;
    }

    /**
     * Moves the cursor one tick right and stops at count - 1.
     */
    public boolean onKeyDPadRight() {
        if (count > 0) {
            if (col + 1 < count) {
                touchLineArea = true;
                ++col;
                postInvalidate();
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no ticks, touches are not consumed and go to other handlers.
        if (diagramData.count > 0) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mX = event.getX();
                // Once the price line is on, moving no longer switches it; before that, a move
                // farther than the threshold from the down point turns it on.
                if (!isShowPriceLine) {
                    if (Math.abs(dX - event.getX()) <= UICalculator.getRatioWidth((Activity) mContext, THRESHOLD)) {
                        isScroll = false;
                        isShowPriceLine = false;
                    } else {
                        isScroll = true;
                        isShowPriceLine = true;
                    }
                }

                if (isShowPriceLine) {
                    int touchX = (int) event.getX();
                    int touchY = (int) event.getY();

                    // The hit area spans the upper panel's x range and runs from the upper panel's
                    // top to the lower panel's bottom.
                    if (drawX[0][0] <= touchX && drawX[0][1] >= touchX && drawY[0][0] <= touchY && drawY[1][1] >= touchY) {
                        // In landscape the cursor jumps only to a tick within one pixel of the
                        // finger; in portrait the first touch inside the chart requests landscape
                        // instead.
                        if (true == landscapeMode) {
                            int i = 0;
                            for (; i < tickPoint.length; i++) {
                                if (tickPoint[i] == touchX || tickPoint[i] == touchX + 1 || tickPoint[i] == touchX - 1) {
                                    col = i;
                                    postInvalidate();
                                    break;
                                }
                            }
                        } else {
                            landscapeMode = true;
                            diagramV1EventListener.setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                }
                invalidate();
                return true;
            }
            // Everything but moves goes to the gesture detector, which calls onDown, onLongPress
            // and onSingleTapConfirmed below.
            return mGesture.onTouchEvent(event);
        }
        return false;
    }


    /**
     * Handles down, long press and confirmed taps, sharing dX, mX, isShowPriceLine and col with
     * the view.
     */
    private class CustomGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            // The price line toggles only when the finger stayed within the threshold of where it
            // went down.
            if (Math.abs(dX - mX) <= UICalculator.getRatioWidth((Activity) mContext, THRESHOLD)) {
                isShowPriceLine = !isShowPriceLine;
            }

            if (isShowPriceLine) {
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();

                if (count > 0) {
                    if (drawX[0][0] <= touchX && drawX[0][1] >= touchX && drawY[0][0] <= touchY && drawY[1][1] >= touchY) {
                        // Picks the tick exactly under the finger or, failing that, the last tick
                        // left of it; a touch left of the first tick or right of the last selects
                        // nothing.
                        for (int i = 0; i < tickPoint.length; i++) {
                            if (tickPoint[i] == touchX) {
                                col = i;
                                postInvalidate();
                                break;
                            } else if (tickPoint[i] > touchX) {
                                if (i - 1 > -1) {
                                    col = (i - 1);
                                    postInvalidate();
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // With no ticks the price line is turned back off.
                    isShowPriceLine = false;
                }
            }

            invalidate();
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // dX is updated on every down. The long-press and move checks compare against it.
            dX = (int) event.getX();
            mX = dX;
            if (isShowPriceLine) {

                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                if (drawX[0][0] <= touchX && drawX[0][1] >= touchX && drawY[0][0] <= touchY && drawY[1][1] >= touchY) {
                    if (true == landscapeMode) {
                        int i = 0;
                        for (; i < tickPoint.length; i++) {
                            if (tickPoint[i] == touchX || tickPoint[i] == touchX + 1 || tickPoint[i] == touchX - 1) {
                                col = i;
                                postInvalidate();
                                break;
                            }
                        }
                    } else {
                        landscapeMode = true;
                        diagramV1EventListener.setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
            // Returning true for the down keeps the later events of the gesture coming to this
            // view.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return true;
        }
    }

    /**
     * Called on rotation: the cursor goes back to the first tick, and any value other than
     * portrait counts as landscape. It always returns true.
     */
    public boolean screenOrientationChanged(int ret) {
        touchLineArea = false;
        col = 0;
        if (Configuration.ORIENTATION_PORTRAIT == ret) {
            landscapeMode = false;
        } else {
            landscapeMode = true;
        }

        return true;
    }

    /**
     * Does not rebuild labels or the tick list, so dataChanged must follow before drawing.
     */
    public void setData(JBData data) {
        this.diagramData = data;
        // dataRange[0] holds the number of ranges and entries 1..n each hold one range as digits
        // HHMMHHMM.
        int areaLength = Integer.parseInt(data.dataRange[0]);
        area = new int[areaLength][4];
        totalTickCount = 0;
        for (int i = 0; i < areaLength; i++) {
            // "09301130" parses to {9, 30, 11, 30}; an entry shorter than eight characters throws.
            area[i][0] = Integer.parseInt(data.dataRange[i + 1].substring(0, 2));
            area[i][1] = Integer.parseInt(data.dataRange[i + 1].substring(2, 4));
            area[i][2] = Integer.parseInt(data.dataRange[i + 1].substring(4, 6));
            area[i][3] = Integer.parseInt(data.dataRange[i + 1].substring(6, 8));
            // That example adds (11 - 9) * 60 + 30 - 30 = 120 minutes.
            totalTickCount += ((area[i][2] - area[i][0]) * 60) + area[i][3] - area[i][1];
        }
    }

    /**
     * Only stored here, for isIncreased to return; nothing in this class reads it.
     */
    public void setDataMode(boolean isIncreased) {
        this.isIncreased = isIncreased;
    }

    /**
     * Takes effect only at the next dataChanged, which picks the tick list and extremes from it.
     */
    public void setDataType(int type) {
        dataType = type;
    }
}
