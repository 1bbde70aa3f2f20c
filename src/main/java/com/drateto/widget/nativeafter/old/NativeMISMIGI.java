/*
 * Draws a monthly income chart as a custom View. It shows twelve rounded column backgrounds, a bar
 * per month scaled against the left axis, and a dot-and-line series scaled against the right axis.
 * The right-axis series is the growth rate when isMI is true and the monthly close price
 * otherwise. init fixes the geometry from the screen size: the column x positions and six gridline
 * y positions. setdata then derives both axis ranges and copies the item fields into string arrays
 * that onDraw reads, so nothing but the background is drawn until setdata has run with a non-null
 * list.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.ArrayList;

public class NativeMISMIGI extends View {
    // color
    private final int COLUMNBACKGROUNDCOLOR = 0xff171b1d; // 直行背景色
    private final int SELECTCOLUMNBACKGROUNDCOLOR = 0xff283338; // 選取直行色

    // ycolumn
    private float[] ycolumn = new float[6]; // 直行y座标值
    /**
     * Axis label values per gridline row, index 0 at the top (maximum) down to 5 at the bottom
     * (minimum); setdata sets both ends and interpolates 1 to 4, yLvalue scaling the bars and
     * yRvalue the line.
     */
    private float[] yLvalue = new float[6], yRvalue = new float[6],
            yRprice_value = new float[6];
    // x column
    private float[] xcolumn;                                            // 橫向x座標值

    // select item
    private int select_item = -1; // 目前選取直行
    // field
    private float paddingTDHeight; // 上下留白高
    private float paddingRLWidth; // 左右留白寬
    private float picHeight;
    private float picWidth;
    private float columnWidth;
    private float columnMargin;
    /**
     * Fixed at 12 by init; xcolumn has this many entries.
     */
    private int columnNumber;
    private int ScrWidth, ScrHeight;
    /**
     * Bar value per data index with commas removed, or null when the item had none.
     */
    private String[] mStrip;
    /**
     * Line values per data index: [d][0] is month_price, and only in MI mode [d][1] is add_rate.
     */
    private String[][] mValue;
    /**
     * Up to four date labels, placed every third column; null slots are skipped when drawn.
     */
    private String[] month;
    /**
     * Number of data items; data index d is drawn in column x_colume_size - d - 1, so the last
     * item sits in the leftmost column.
     */
    private int x_colume_size;
    private float[] arrPer;

    private ArrayList<NativeMISMonthIncomeItem> sortedData;
    private boolean isMI = true;
    private boolean useFloatData = false;
    private boolean useFloatDataRight = false;
    protected String unitLabel = "百萬";//單位
    protected String monthGrowthRateLabel = "月增率%";
    protected String monthClosePriceLabel = "月收盤價";
    private Context activity;

    /**
     * Each constructor stores the context before init, because init sizes everything through
     * UICalculator calls that take it.
     */
    public NativeMISMIGI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = context;
        init();
    }

    public NativeMISMIGI(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = context;
        init();

    }

    public NativeMISMIGI(Context context) {
        super(context);
        activity = context;
        init();

    }

    private final int[] color_column = {0xffffaf00, 0xffe64d3e};

    /** Draw Method */
    // 畫背景
    private void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(COLUMNBACKGROUNDCOLOR);
        paint.setStyle(Paint.Style.FILL);

        float y1 = 0; // 共通y1
        float y2 = y1 + picHeight;

        // 畫直行 留白已在columnWidth作調整
        for (int i = 0; i < columnNumber; i++) {
            float x_start = xcolumn[i];
            float x_end = xcolumn[i] + columnWidth;
            y1 = 0;
            y2 = y1 + picHeight;

            // Every column spans the full picture height from 0 to picHeight, with 15-pixel corner
            // radii.
            canvas.drawRoundRect(
                    new RectF((int) x_start, (int) y1, (int) x_end, (int) y2),
                    15f, 15f, paint);
        }
        // 畫選取直行
        if (select_item > -1) {
            paint.setColor(SELECTCOLUMNBACKGROUNDCOLOR);
            // select_item holds a data index, so it is mapped back to its column: with 12 items,
            // data index 11 lands at xcolumn[0]. Drawing it after the plain columns lets the
            // highlight cover one of them.
            float x_start_select = xcolumn[x_colume_size - select_item - 1];
            float x_end_select = x_start_select + columnWidth;
            y1 = 0;
            y2 = y1 + picHeight;

            canvas.drawRoundRect(new RectF((int) x_start_select, (int) y1,
                            (int) x_end_select, (int) y2),
                    15f, 15f, paint);
        }
    }

    private void drawGILine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(0xffe64d3e);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));

        float start_y;
        float stop_y;
        float per;

        // The first point has no predecessor, so this bottom value is never used for a line; the i
        // > 0 test skips it.
        start_y = ycolumn[5]; // 首點 (最底)
        stop_y = 0;

        for (int i = 0; i < x_colume_size; i++) {
            try {
                // A null entry makes Float.parseFloat throw, which the catch swallows, so that
                // column gets no dot and start_y keeps the last drawn point.
                per = Float.parseFloat(mValue[x_colume_size - i - 1][0]);

                // 設定座標 stop_y
                stop_y = ycolumn[5]
                        - (per - yRvalue[5]) / (yRvalue[0] - yRvalue[5])
                        * (ycolumn[5] - ycolumn[0]);

                // Dots sit at the horizontal centre of their column.
                canvas.drawCircle(xcolumn[i] + columnWidth / 2, stop_y,
                        4, paint);

                // mValue[x_colume_size - i] is the previous column's entry; when it was null no
                // segment is drawn, so a gap is not bridged.
                if (i > 0 && mValue[x_colume_size - i][0] != null) { // 有前一點才劃線
                    canvas.drawLine(xcolumn[i - 1] + columnWidth / 2, start_y,
                            xcolumn[i] + columnWidth / 2, stop_y, paint);
                }

                start_y = stop_y; // stop_y 代入

            } catch (Exception ignored) {
            }
        }

    }

    // 畫月增率折線圖
    private void drawMILine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));

        float start_y;
        float stop_y;
        float month_price;

        start_y = ycolumn[5]; // 首點 (最底)
        stop_y = 0;

        paint.setColor(0xffe64d3e);

        for (int i = 0; i < x_colume_size; i++) {
            try {
                // Reads index 1, the add_rate string, which in MI mode matches yRvalue since
                // setdata set that range from add_rate.
                month_price = Float
                        .parseFloat(mValue[x_colume_size - i - 1][1]);

                // 設定座標 stop_y
                stop_y = ycolumn[5]
                        - (month_price - yRvalue[5]) / (yRvalue[0] - yRvalue[5])
                        * (ycolumn[5] - ycolumn[0]);
                // Same linear map as the close-price line: yRvalue[5] lands on ycolumn[5] and
                // yRvalue[0] on ycolumn[0].
                canvas.drawCircle(xcolumn[i] + columnWidth / 2, stop_y,
                        4, paint);

                if (i > 0 && mValue[x_colume_size - i][1] != null) { // 有前一點才劃線
                    canvas.drawLine(xcolumn[i - 1] + columnWidth / 2, start_y,
                            xcolumn[i] + columnWidth / 2, stop_y, paint);
                }

                start_y = stop_y; // stop_y 代入
            } catch (Exception ignored) {
            }
        }
    }

    // 畫營收bar
    private void drawStrip(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(0xff0c8bcf);
        paint.setStyle(Paint.Style.FILL);

        float stripWidth = columnWidth;
        float y1 = 0; // 共通y1
        float y2 = y1 + picHeight;
        // Value units per pixel between the top and bottom gridlines; with yLvalue 250 to 0 over
        // ycolumn 50 to 300 it is 1.
        float value_y = (yLvalue[0] - yLvalue[5])
                / (ycolumn[5] - ycolumn[0]);

        float y_tmp = 0;
        for (int k = 0; k < x_colume_size; k++) {
            float x_start = xcolumn[k];
            float x_end = x_start + stripWidth;
            RectF rect = null;
            Path path = new Path();

            // Eight equal radii round all four corners of each bar.
            float[] radii = new float[8];
            for (int i = 0; i < 8; i++) {
                radii[i] = 15;
            }
            try {
                // Offset above the bottom gridline in pixels: with value 100, minimum 0 and
                // value_y 1, y_tmp becomes -100 and y1 = ycolumn[5] - 100.
                y_tmp = Float.parseFloat(mStrip[x_colume_size - k - 1])
                        - yLvalue[5];
                y_tmp *= -1;
                // When both ends of the left range are 0, value_y is 0 and the raw value
                // difference is used as the pixel offset instead of dividing.
                if (value_y != 0) {
                    y_tmp /= value_y;
                }
                y1 = ycolumn[5] + y_tmp; // 計算個股strip y軸
                // Bars always extend down to picHeight, not to ycolumn[5]; one shorter than 2% of
                // the picture is raised to exactly 2%, e.g. picHeight 300 and y1 297 gives y1 294.
                if (((y2 - y1) / picHeight) < 0.02 && ((y2 - y1) / picHeight) > 0) { // 比例太小,
                    // 畫長方形會有問題
                    y1 = (float) (y2 - picHeight * 0.02);
                }
                rect = new RectF((int) x_start, (int) y1, (int) x_end,
                        (int) y2);
                path.addRoundRect(rect, radii, Path.Direction.CCW);
                canvas.drawPath(path, paint);

                path.reset();
                path.addRoundRect(rect, radii, Path.Direction.CCW);
                canvas.drawPath(path, paint);

            } catch (Exception ignored) {
            }
        }

    }

    // 畫文字
    private void drawText(Canvas canvas) {
        // Gap in pixels between axis labels and the chart edges.
        final int PADDING = 10;
        int Font_Size = (int) UICalculator.getRatioWidth(activity, 12);

        Paint paint = new Paint();
        paint.setColor(0xffe1e1e1);
        paint.setTextSize(Font_Size);
        paint.setTextAlign(Paint.Align.RIGHT);

        int smallFont = (int) UICalculator.getRatioWidth(activity, 10);
        // The left labels start from the smaller size; Font_Size is overwritten here before any
        // text is drawn.
        paint.setTextSize(smallFont);
// 左側 營收
        for (int i = 0; i < ycolumn.length; i++) {
            String tmpStr;
            if (useFloatData) {
                // Truncates to two decimals: 12.345 becomes 1234 hundredths, shown as 12.34.
                tmpStr = String.valueOf(((int) (yLvalue[i] * 100)) / 100f);
            } else {
                // Whole-number path: any "--" in the formatted result is shown as 0.
                tmpStr = CommonUtility.formatVolume("01",
                        String.valueOf((int) yLvalue[i])).replace("--", "0");
            }

            // Each label is fitted into the side margin minus both gaps and into one gridline row,
            // starting from smallFont.
            int maxTextWidth = (int) paddingRLWidth - PADDING - PADDING;
            int maxTextHeight = (int) (ycolumn[1] - ycolumn[0]);
            paint.setTextSize(DrawTextUtility.calculateSize(tmpStr, paint,
                    maxTextWidth, maxTextHeight, smallFont));

            // Right-aligned, so each label ends PADDING pixels left of the first column, with its
            // baseline on the gridline.
            canvas.drawText(tmpStr, paddingRLWidth - PADDING, ycolumn[i], paint);
        }
        // 右側 營收成長率 /月收盤價
        paint.setTextSize(smallFont);
        // Right-axis labels start PADDING pixels past the chart's right edge.
        paint.setTextAlign(Paint.Align.LEFT);

        for (int i = 0; i < ycolumn.length; i++) {
            String tmpStr;
            if (useFloatDataRight) {
                tmpStr = String.valueOf(((int) (yRvalue[i] * 100)) / 100f);
            } else {
                tmpStr = CommonUtility.formatVolume("01",
                        String.valueOf((int) yRvalue[i])).replace("--", "0");
            }
            int maxTextWidth = (int) paddingRLWidth - PADDING - PADDING;
            int maxTextHeight = (int) (ycolumn[1] - ycolumn[0]);

            paint.setTextSize(DrawTextUtility.calculateSize(tmpStr, paint,
                    maxTextWidth, maxTextHeight, smallFont));

            canvas.drawText(tmpStr, paddingRLWidth + picWidth + PADDING,
                    ycolumn[i], paint);
        }
        // 底下 月份
        canvas.drawText(unitLabel, paddingRLWidth - 2 * smallFont - PADDING,
                ScrHeight - smallFont / 2 + PADDING * 1, paint);

        // These bottom labels use whatever text size the last right-axis label was given, and the
        // left alignment set above.
        if (isMI) {
            canvas.drawText(monthGrowthRateLabel, picWidth + paddingRLWidth, ScrHeight - smallFont / 2
                    + PADDING * 1, paint);
        } else {
            canvas.drawText(monthClosePriceLabel, picWidth + paddingRLWidth, ScrHeight - smallFont / 2
                    + PADDING * 1, paint);
        }

        // month[i] labels column i * 3, matching setdata, which took it from data index size - 1 -
        // i * 3.
        for (int i = 0; i < month.length; i++) {
            // 資料不足的月份為 null，不畫
            if (month[i] == null) {
                continue;
            }
            // Each month label is offset by half the gap between the column width and smallFont,
            // which roughly centres a short label.
            canvas.drawText(
                    month[i],
                    xcolumn[i
                            * 3]
                            + (columnWidth - (float) smallFont) / 2, ScrHeight
                            - smallFont / 2 + PADDING * 1, paint);
        }

    }

    /** Initial Method */
    private void init() {
        // Switches this view to software rendering before any size is computed.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 螢幕高
        int statusBarHeight = (int) UICalculator.getRatioWidth(activity, 14) * 2;
        // Chart height is a third of UICalculator.getHeight minus twice the 14-unit ratio width.
        ScrHeight = (int) UICalculator.getHeight(activity) / 3 - statusBarHeight; // 佔螢幕高/3
        ScrWidth = (int) UICalculator.getWidth(activity); // 螢幕寬

        /** 左右留白 上下留白 */
        paddingRLWidth = 2 * 2 * (int) UICalculator.getRatioWidth(activity, 10); // 左右兩留白
        // Six gridline rows give five equal intervals, hence the divisions by 5 below and in
        // setdata.
        int yValueSize = 6; // 顯示頻率(共6單位)
        paddingTDHeight = (int) UICalculator.getRatioWidth(activity, 12) + 6; // 上下兩排留白
        // Bars and column backgrounds use this height, reaching from 0 down to picHeight.
        picHeight = ScrHeight - paddingTDHeight;
        // paddingRLWidth is reserved on both sides for the axis labels.
        picWidth = ScrWidth - paddingRLWidth * 2;// 實際畫圖寬(直行橫向寬)

        columnMargin = 3; // 直行間隔間距
        columnNumber = 12;// 12行
        // Each column's share of the width minus the gap: if picWidth is 840, the share is 70 and
        // the column is 67 wide.
        columnWidth = picWidth / columnNumber - columnMargin; // 直行實際寬

        /** 計算橫向位移 */
        xcolumn = new float[columnNumber];                                // 橫向x座標值
        // Columns step by columnWidth + columnMargin from the left margin, so the twelve fill
        // picWidth.
        for (int i = 0; i < columnNumber; i++) {
            if (i == 0) {
                xcolumn[0] = paddingRLWidth;
            } else {
                xcolumn[i] = xcolumn[i - 1] + columnWidth + columnMargin; // 橫向位移
            }
        }


        // 計算直排座標
        float temp = (float) ((picHeight - (int) UICalculator.getRatioWidth(activity, 10)) / (float) (yValueSize - 1) / 1.04);
        // ycolumn[i] = top + i * temp, where the top is one 10-unit ratio width plus 1.04% of
        // picHeight. With picHeight 300 and a ratio width of 30, temp is about 51.9 and rows run
        // from about 33.1 to 292.7. The i == 0 branch gives the same value as the general formula.
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                ycolumn[0] = (float) (0 + (int) UICalculator.getRatioWidth(activity, 10) + picHeight * 0.0104);
            } else {
                ycolumn[i] = (float) (0 + i * temp + (int) UICalculator.getRatioWidth(activity, 10) + picHeight * 0.0104);
            }
        }
    }

    /** Other Method */

    public int checkSelectItem(MotionEvent event) {
        float x = event.getX() - xcolumn[0];
        int temp = select_item;
        // Column under the touch; the int cast truncates toward zero, so x between -69 and 0 would
        // also give 0, which is why x > 0 is tested below.
        select_item = (int) (x / (columnWidth + columnMargin));

        // Before setdata has run there is no data, so -1 is returned without converting.
        // The previous selection is restored before returning.
        if (mValue == null && mStrip == null) {
            select_item = temp;
            return -1;
        }
        // A tap left of the first column gives a negative x, and one right of the twelfth gives an
        // index above 11, as does one past the last data column. In these cases the previous
        // selection is kept rather than changed.
        if (x > 0 && select_item <= 11 && select_item < x_colume_size) {
            // Column index becomes a data index, e.g. with 12 items column 0 gives 11;
            // getSelectItem and drawBackground use this form.
            select_item = x_colume_size - select_item - 1;
        } else {
            select_item = temp;
        }

        return select_item;
    }

    public int getSelectItem() {
        return select_item;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBackground(canvas);

        // mValue is only non-null after setdata has received a list, so axes, bars and the line
        // wait for data.
        if (mValue != null) {
            drawText(canvas);
            drawStrip(canvas);
            if (isMI) {
                drawMILine(canvas);
            } else {
                drawGILine(canvas);
            }
        }
    }

    /**
     * Takes a data index like checkSelectItem returns; no range check is made before
     * drawBackground uses it.
     */
    public void setSelectItem(int item) {
        select_item = item;
    }


    /**
     * Does not request a redraw itself; a null list leaves every earlier value in place.
     */
    public void setdata(ArrayList<NativeMISMonthIncomeItem> sortedData, boolean isMI) {
        this.isMI = isMI;
        // Extremes start at 0, so every range includes 0: incomes 100 and 250 give Lmin 0 and Lmax
        // 250.
        float Lmax = 0, Rmax_per = 0, Rmax_month = 0;
        float Lmin = 0, Rmin_per = 0, Rmin_month = 0;
        if (sortedData != null) {
            month = new String[4];
            this.sortedData = sortedData;

            for (int i = 0; i < month.length; i++) {
                if (this.sortedData.size() - 1 - i * 3 > -1) {
                    // Label is the date string without its first five characters, taken from every
                    // third item counting back from the last.
                    month[i] = this.sortedData.get(this.sortedData.size() - 1 - i * 3).date.substring(5);
                }
            }

            float actual_start, actual_end;

            // MI mode: bars from income and the right axis from add_rate; otherwise bars from
            // total_income and the right axis from month_price.
            if (isMI) {
                for (int i = 0; i < sortedData.size(); i++) {
                    if (sortedData.get(i).income != null) {
                        if (Lmax < Float.parseFloat(sortedData.get(i).income.replaceAll(",", ""))) {
                            Lmax = Float.parseFloat(sortedData.get(i).income.replaceAll(",", ""));
                        }
                    }
                    if (sortedData.get(i).month_price != null) {
                        if (Rmax_month < Float.parseFloat(sortedData.get(i).month_price.replaceAll(",", ""))) {
                            Rmax_month = Float.parseFloat(sortedData.get(i).month_price.replaceAll(",", ""));
                        }
                    }
                    if (sortedData.get(i).add_rate != null) {
                        if (Rmax_per < Float.parseFloat(sortedData.get(i).add_rate.replaceAll(",", ""))) {
                            Rmax_per = Float.parseFloat(sortedData.get(i).add_rate.replaceAll(",", ""));
                        }
                    }
                    if (sortedData.get(i).income != null) {
                        if (Lmin > Float.parseFloat(sortedData.get(i).income.replaceAll(",", ""))) {
                            Lmin = Float.parseFloat(sortedData.get(i).income.replaceAll(",", ""));
                        }
                    }

                    if (sortedData.get(i).month_price != null) {
                        if (Rmin_month > Float.parseFloat(sortedData.get(i).month_price.replaceAll(",", ""))) {
                            Rmin_month = Float.parseFloat(sortedData.get(i).month_price.replaceAll(",", ""));
                        }
                    }

                    if (sortedData.get(i).add_rate != null) {
                        if (Rmin_per > Float.parseFloat(sortedData.get(i).add_rate.replaceAll(",", ""))) {
                            Rmin_per = Float.parseFloat(sortedData.get(i).add_rate.replaceAll(",", ""));
                        }
                    }


                }
                this.yLvalue[0] = Lmax;
                this.yLvalue[5] = Lmin;
                // The right axis takes the add_rate range here because drawMILine plots add_rate.
                this.yRvalue[0] = Rmax_per;
                this.yRvalue[5] = Rmin_per;
                this.yRprice_value[0] = Rmax_month;
                this.yRprice_value[5] = Rmin_month;
                actual_start = yRprice_value[5];
                actual_end = yRprice_value[0];
                yRprice_value[4] = actual_start + (actual_end - actual_start) / 5.0f;
                yRprice_value[3] = actual_start + (actual_end - actual_start) / 5.0f * 2.0f;
                yRprice_value[2] = actual_start + (actual_end - actual_start) / 5.0f * 3.0f;
                yRprice_value[1] = actual_start + (actual_end - actual_start) / 5.0f * 4.0f;
            } else {
                for (int i = 0; i < sortedData.size(); i++) {
                    if (sortedData.get(i).total_income != null) {
                        if (Lmax < Float.parseFloat(sortedData.get(i).total_income.replaceAll(",", ""))) {
                            Lmax = Float.parseFloat(sortedData.get(i).total_income.replaceAll(",", ""));
                        }
                    }
                    if (sortedData.get(i).month_price != null) {
                        if (Rmax_month < Float.parseFloat(sortedData.get(i).month_price.replaceAll(",", ""))) {
                            Rmax_month = Float.parseFloat(sortedData.get(i).month_price.replaceAll(",", ""));
                        }
                    }
                    if (sortedData.get(i).total_income != null) {
                        if (Lmin > Float.parseFloat(sortedData.get(i).total_income.replaceAll(",", ""))) {
                            Lmin = Float.parseFloat(sortedData.get(i).total_income.replaceAll(",", ""));
                        }
                    }

                    if (sortedData.get(i).month_price != null) {
                        if (Rmin_month > Float.parseFloat(sortedData.get(i).month_price.replaceAll(",", ""))) {
                            Rmin_month = Float.parseFloat(sortedData.get(i).month_price.replaceAll(",", ""));
                        }
                    }


                }
                this.yLvalue[0] = Lmax;
                this.yLvalue[5] = Lmin;
                this.yRvalue[0] = Rmax_month;
                this.yRvalue[5] = Rmin_month;
            }
            // Rows 1 to 4 are evenly spaced between the ends: 0 to 250 gives 200, 150, 100 and 50
            // from the top.
            actual_start = yLvalue[5];
            actual_end = yLvalue[0];
            yLvalue[4] = actual_start + (actual_end - actual_start) / 5.0f;
            yLvalue[3] = actual_start + (actual_end - actual_start) / 5.0f * 2.0f;
            yLvalue[2] = actual_start + (actual_end - actual_start) / 5.0f * 3.0f;
            yLvalue[1] = actual_start + (actual_end - actual_start) / 5.0f * 4.0f;
            actual_start = yRvalue[5];
            actual_end = yRvalue[0];
            yRvalue[4] = actual_start + (actual_end - actual_start) / 5.0f;
            yRvalue[3] = actual_start + (actual_end - actual_start) / 5.0f * 2.0f;
            yRvalue[2] = actual_start + (actual_end - actual_start) / 5.0f * 3.0f;
            yRvalue[1] = actual_start + (actual_end - actual_start) / 5.0f * 4.0f;
            // One column per item; x_colume_size also bounds checkSelectItem and the drawing
            // loops.
            x_colume_size = sortedData.size();
            mStrip = new String[x_colume_size];

            if (this.isMI) {
                // The second slot for add_rate exists only in MI mode, matching drawMILine reading
                // index 1.
                mValue = new String[x_colume_size][2];
            } else {
                mValue = new String[x_colume_size][1];
            }
            // Commas are stripped so Float.parseFloat can read the values at draw time; nulls stay
            // null and are skipped there.
            for (int i = 0; i < x_colume_size; i++) {
                if (this.isMI) {
                    if (sortedData.get(i).month_price == null) {
                        mValue[i][0] = null;
                    } else {
                        mValue[i][0] = sortedData.get(i).month_price.replaceAll(",", "");
                    }
                    if (sortedData.get(i).add_rate == null) {
                        mValue[i][1] = null;
                    } else {
                        mValue[i][1] = sortedData.get(i).add_rate.replaceAll(",", "");
                    }
                    if (sortedData.get(i).income == null) {
                        mStrip[i] = null;
                    } else {
                        mStrip[i] = sortedData.get(i).income.replaceAll(",", "");
                    }

                } else {
                    if (sortedData.get(i).month_price == null) {
                        mValue[i][0] = null;
                    } else {
                        mValue[i][0] = sortedData.get(i).month_price.replaceAll(",", "");
                    }
                    if (sortedData.get(i).total_income == null) {
                        mStrip[i] = null;
                    } else {
                        mStrip[i] = sortedData.get(i).total_income.replaceAll(",", "");
                    }
                }
            }
        }


    }

}
