/*
 * Draws a quarterly chart as a custom Android View. setdata copies a list of NativeProfitLossItem
 * records, builds up to twelve x-axis labels and computes left-axis ticks, plus right-axis ticks
 * when items carry more than three data columns, then reruns init so pixel rows match the new tick
 * count. init lays out twelve equal columns and the tick rows from the screen size. onDraw paints
 * column backgrounds and, once data exists, axis text plus either bars from column 4 with four
 * right-axis lines, or one left-axis line per color. checkSelectItem maps a touch x to a column,
 * and setSelect_line picks the thicker line.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.ArrayList;

/*
 * 功能: 損益能力圖表
 */
public class NativeProfitAbilityPicture extends View {
    /* color */
    private int[] color_column = new int[]{-20736, -15954993, -1684162, -8761180, -5651437, -43512, -5627830, -16727878};
    /**
     * Fill of every column's rounded background slot drawn by drawBackground.
     */
    private final int COLUMNBACKGROUNDCOLOR = -15262947;
    private final int SELECTCOLUMNBACKGROUNDCOLOR = -14142664;

    /* 螢幕寬高 */
    private int ScrWidth, ScrHeight;

    /* x, y軸相關資訊 */
    private float columnWidth, columnMargin;
    /**
     * Set to 12 in init; xcolumn gets one entry per column, and setdata keeps at most 12 month
     * labels to match.
     */
    private int columnNumber;
    private float picWidth, picHeight;
    private float paddingRLWidth, paddingTDHeight;
    /**
     * Left pixel edge of each column; series points sit at the column center, xcolumn[i] +
     * columnWidth / 2.
     */
    private float[] xcolumn; // x軸位置
    /**
     * Pixel row of each left-axis tick, index 0 at the top, one per yvalue entry; init rebuilds it
     * whenever yvalue changes length.
     */
    private float[] ycolumn = new float[6]; // y軸位置
    /**
     * Six zeros until setdata replaces it with 7 entries in bar mode or 5 in line-only mode.
     */
    private float[] yvalue = new float[6]; // y軸分段刻度，由大到小
    private float[] yRcolumn = new float[6]; // 右y軸位置
    private float[] yRvalue = new float[6]; // 右y軸分段刻度，由大到小
    /**
     * Label of column i comes from item month.length - i - 1, the same reversed order the draw
     * methods use for data.
     */
    private String month[]; // x軸月份刻度，end沒區別
    private boolean isPercent = true;

    /* 取得各項長條值 */
    private ArrayList<NativeProfitLossItem> mItems;
    private float arrPer[]; // 資料比例

    /* 被選擇或點擊到的長條 */
    private int select_item = -1;
    /**
     * Color index of the line drawn with a wider stroke; -1 selects none.
     */
    private int line_index = -1;

    /**
     * Context passed to every UICalculator size lookup, so it must be set before init runs.
     */
    private Context activity;

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public NativeProfitAbilityPicture(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor stores the context first and then calls init, so a layout exists
        // before any data; until setdata runs both axes hold six zero ticks.
        this.activity = context;
        init();
    }

    public NativeProfitAbilityPicture(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = context;
        init();
    }

    public NativeProfitAbilityPicture(Context activity) {
        super(activity);
        this.activity = activity;
        init();
    }


    /**
     * 手勢
     *
     * @param event
     * @return
     */
    public int checkSelectItem(MotionEvent event) {// 按下時座標點
        // The previous selection is kept so that touches left of the first column or past the
        // twelfth fall back to it.
        int back = select_item;
        // Without data no column exists; -1 is returned and the stored selection is left
        // unchanged.
        if (mItems == null) return -1;
        // Divides by the column pitch: with xcolumn[0] = 40, a pitch of 30 and a touch at x = 100,
        // (100 - 40) / 30 = 2 selects column 2. The cast truncates toward zero, so a touch just
        // left of the plot would also give 0; the <= 0 test below catches that.
        select_item = (int) ((event.getX() - xcolumn[0]) / (columnWidth + columnMargin));
        if ((event.getX() - xcolumn[0]) <= 0 || select_item > 11) select_item = back;
        return select_item;
    }

    public int getSelectItem() {
        // Returns the index last stored by checkSelectItem or setSelectItem, -1 if none.
        return select_item;
    }

    public void setSelectItem(int index) {
        select_item = index;
    }

    /**
     * 被選中的線
     *
     * @param index
     */
    public void setSelect_line(int index) {
        // drawPicLine and drawRateLine compare this with each line's color index to choose the
        // wider stroke.
        line_index = index;
    }


    /**
     * 設定資料
     *
     * @param data
     */
    public void setdata(ArrayList<NativeProfitLossItem> data, int[] color) {
        // Colors are replaced even when data is empty and the method returns early; the color
        // count also decides which data columns the scans below read.
        color_column = color;

        if (data != null && data.size() != 0) {
            // ArrayList.clone copies the list but shares the item objects with the caller.
            mItems = (ArrayList<NativeProfitLossItem>) data.clone();
        } else {
            return;
        }

        // One label per chart column, at most 12.
        if (mItems.size() > 12) month = new String[12];
        else month = new String[mItems.size()];

        for (int i = 0; i < month.length; i++) {
            // Reversed so the last label belongs to item 0; for a quarter string "abcd" the label
            // becomes "cd-a".
            String str = mItems.get(month.length - i - 1).quarter;
            str = str.substring(2) + "-" + str.substring(0, 1);
            month[i] = str;
        }

        // Only items that received a label are scanned for axis limits.
        int length = month.length;
        // More than three data columns selects bar mode with a right axis for the lines; drawText
        // and onDraw branch on the same test of item 0.
        if (mItems.get(0).data.length > 3) {
            /* 右y軸最大最小值 */
            float max = 0;
            // Both limits start at 0, so the right axis always spans zero.
            float min = 0;

            /* 由各曲線上下限設定右y軸 */
            for (int i = 0; i < length; i++) {
                // Scans every color column except the last, whose index feeds the left axis
                // instead.
                for (int j = 0; j < (color.length - 1); j++) {
                    if (mItems.get(i).data[j] != null) {
                        // Thousands separators are stripped first; text that still isn't a number
                        // makes Float.parseFloat throw NumberFormatException.
                        float value = Float.parseFloat(mItems.get(i).data[j].replaceAll(",", ""));
                        if (max < value) max = value;
                        if (min > value) min = value;
                    }
                }
            }

            yRvalue[0] = max;
            yRvalue[5] = min;

            // Five equal steps from min up to max: max 10 and min -5 give unit 3 and ticks 10, 7,
            // 4, 1, -2, -5.
            float unit = (yRvalue[0] - yRvalue[5]) / 5;
            yRvalue[4] = yRvalue[5] + unit;
            yRvalue[3] = yRvalue[5] + (2 * unit);
            yRvalue[2] = yRvalue[5] + (3 * unit);
            yRvalue[1] = yRvalue[5] + (4 * unit);

            /* 左y軸上限，全為正數時下限為0 */
            max = 0;
            boolean isMinus = false;

            /* max值由最後一欄資料的絕對值決定 */
            for (int i = 0; i < length; i++) {
                // Null entries are skipped; the left axis is sized by the largest absolute value
                // in this column.
                if (mItems.get(i).data[color.length - 1] == null) continue;
                String value = mItems.get(i).data[color.length - 1].replaceAll(",", "");
                if (max < Math.abs(Float.parseFloat(value))) max = Math.abs(Float.parseFloat(value));
                if (Float.parseFloat(value) < 0) {
                    isMinus = true;
                }
            }

            /* 全是正數 */
            yvalue = new float[7];
            // Seven ticks give a symmetric axis a middle entry, index 3, at zero; drawStrip uses
            // ycolumn[3] as the zero line.
            if (!isMinus) {

                yvalue[0] = max;
                // With no negative bars the lower bound is zero.
                yvalue[6] = 0;

                // Six steps down to zero: max 12 gives unit 2 and ticks 12, 10, 8, 6, 4, 2, 0.
                unit = (yvalue[0] - yvalue[6]) / 6;
                yvalue[5] = yvalue[6] + unit;
                yvalue[4] = yvalue[6] + (2 * unit);
                yvalue[3] = yvalue[6] + (3 * unit);
                yvalue[2] = yvalue[6] + (4 * unit);
                yvalue[1] = yvalue[6] + (5 * unit);
            }
            /* 有正也有負 */
            else {
                yvalue[0] = max;
                // Mirrored around zero: max 12 puts -12 at the bottom, giving unit 4 and ticks 12,
                // 8, 4, 0, -4, -8, -12.
                yvalue[6] = max * (-1);

                unit = (yvalue[0] - yvalue[6]) / 6;
                yvalue[5] = yvalue[6] + unit;
                yvalue[4] = yvalue[6] + (2 * unit);
                // Written as an exact zero instead of bottom plus three units, so float rounding
                // cannot shift the zero tick.
                yvalue[3] = (float) 0;
                yvalue[2] = yvalue[6] + (4 * unit);
                yvalue[1] = yvalue[6] + (5 * unit);
            }

        } else {
            /* 取得Y軸最大最小值 */
            float max = 0;
            // Limits start at 0 so the axis includes zero; every color column of the labelled
            // items is scanned.
            float min = 0;

            for (int i = 0; i < length; i++) {
                for (int j = 0; j < color.length; j++) {
                    if (mItems.get(i).data[j] != null) {
                        String value = mItems.get(i).data[j].replaceAll(",", "");
                        if (max < Float.parseFloat(value)) max = Float.parseFloat(value);
                        if (min > Float.parseFloat(value)) min = Float.parseFloat(value);
                    }
                }
            }

            yvalue = new float[5];
            yvalue[0] = max;
            yvalue[4] = min;

            // Four steps: max 80 and min -20 give unit 25 and ticks 80, 55, 30, 5, -20.
            float unit = (yvalue[0] - yvalue[4]) / 4;
            yvalue[3] = yvalue[4] + unit;
            yvalue[2] = yvalue[4] + (2 * unit);
            yvalue[1] = yvalue[4] + (3 * unit);
        }

        // Reruns the layout, since ycolumn must have as many entries as the resized yvalue.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        /* 螢幕高 */
        ScrHeight = (int) UICalculator.getHeight(activity) / 3 - ((int) UICalculator
                .getRatioWidth(activity, 14)) * 2;
        /* 螢幕寬 */
        ScrWidth = (int) UICalculator.getWidth(activity);

        /* 圖表左右不能用space */
        paddingRLWidth = ((int) UICalculator.getRatioWidth(activity, 10)) * 4;
        // Bottom band of one scaled text height plus 6 px, below picHeight, where drawText places
        // the month labels and units.
        paddingTDHeight = ((int) UICalculator.getRatioWidth(activity, 12)) + 6;

        /* 圖表範圍 */
        picHeight = ScrHeight - paddingTDHeight;
        // Side paddings hold the axis labels, which drawText draws 10 px outside the plot edges.
        picWidth = ScrWidth - paddingRLWidth * 2;

        /* 初始化項長條資訊 */
        columnMargin = 3;
        columnNumber = 12;
        // The pitch, columnWidth + columnMargin, equals picWidth / 12, so twelve columns fill the
        // plot: picWidth 360 gives a pitch of 30, width 27 and margin 3.
        columnWidth = picWidth / columnNumber - columnMargin;

        xcolumn = new float[columnNumber];
        // Builds xcolumn[i] = paddingRLWidth + i * pitch.
        for (int i = 0; i < columnNumber; i++) {
            if (i == 0) xcolumn[0] = paddingRLWidth;
            else
                xcolumn[i] = xcolumn[i - 1] + columnWidth + columnMargin;
        }

        /* y軸刻度 */
        ycolumn = new float[yvalue.length];
        // Tick spacing: plot height minus a top offset, split into length - 1 gaps and shrunk by
        // 1.04; picHeight 310, offset 10 and 7 ticks give 300 / 6 / 1.04 ≈ 48.1 px.
        float base = (float) ((picHeight - (int) (UICalculator.getRatioWidth(activity, 10))) / (yvalue.length - 1) / 1.04);
        for (int i = 0; i < yvalue.length; i++) {
            // Tick i sits at offset + picHeight * 0.0104 + i * base; the i == 0 branch is the same
            // formula with i = 0.
            if (i == 0)
                ycolumn[i] = (float) ((int) UICalculator.getRatioWidth(activity, 10) + 0 + picHeight * 0.0104);
            else
                ycolumn[i] = (float) (i * base + 0 + (int) UICalculator.getRatioWidth(activity, 10)
                        + picHeight * 0.0104);
        }

        /* 右y軸刻度 */
        yRcolumn = new float[yRvalue.length];
        // Since (length - 1) * base equals (picHeight - offset) / 1.04 for any tick count, the
        // right axis ends on the same bottom row as the left one; only the spacing differs.
        base = (float) ((picHeight - (int) (UICalculator.getRatioWidth(activity, 10))) / (yRvalue.length - 1) / 1.04);
        for (int i = 0; i < yRvalue.length; i++) {
            if (i == 0)
                yRcolumn[i] = (float) ((int) UICalculator.getRatioWidth(activity, 10) + 0 + picHeight * 0.0104);
            else
                yRcolumn[i] = (float) (i * base + 0 + (int) UICalculator.getRatioWidth(activity, 10)
                        + picHeight * 0.0104);
        }

    }

    /**
     * 畫長條背景
     */
    private void drawBackground(Canvas canvas) {
        // Drawn for all twelve columns from the top of the view down to picHeight, whether or not
        // data is set.
        Paint paint = new Paint();
        paint.setColor(COLUMNBACKGROUNDCOLOR);
        paint.setStyle(Style.FILL);

        for (int i = 0; i < columnNumber; i++) {

            float yTop = 0;
            float xStart = xcolumn[i];
            float yEnd = yTop + (picHeight);
            float xEnd = xcolumn[i] + columnWidth;

            RectF r1 = new RectF((int) xStart, (int) yTop, (int) xEnd, (int) yEnd);
            canvas.drawRoundRect(r1, 15, 15, paint);
        }
    }

    /**
     * 畫Y軸刻度、單位及X軸文字
     *
     * @param canvas
     */
    private void drawText(Canvas canvas) {
        // This first size is overwritten at once; labels default to the 10-unit size.
        int size = (int) UICalculator.getRatioWidth(activity, 12);
        Paint paint = new Paint();
        paint.setColor(-1973791);
        paint.setTextSize(size);

        size = (int) UICalculator.getRatioWidth(activity, 10);
        paint.setTextSize(size);

        /* 左Y軸 */
        paint.setTextAlign(Align.RIGHT);

        /* 百分比 */
        if (mItems.get(0).data.length <= 3 && (yvalue[0] == 100)) {
            for (int i = 0; i < ycolumn.length; i++) {
                // Truncates to one decimal: 12.37 * 10 = 123.7, cast to 123, then divided back to
                // 12.3.
                float y = (int) (((yvalue[i])) * 10);
                y /= 10;
                String value = String.valueOf(y);
                int width = (int) paddingRLWidth - 10;
                // Size comes from DrawTextUtility.calculateSize, given the label, the room left of
                // the plot less 20 px, the first tick gap and the default size.
                paint.setTextSize(DrawTextUtility.calculateSize(value, paint, width - 10, (int) (ycolumn[1]
                        - ycolumn[0]), size));
                canvas.drawText(String.valueOf(y), paddingRLWidth - 10, ycolumn[i],
                        paint);
            }
        }
        /* 非百分比 */
        else {
            /* 小於一萬直接顯示 */
            if (yvalue[0] < 10000) {
                // Only the top tick chooses the form, so every left label shares one unit.
                for (int i = 0; i < ycolumn.length; i++) {
                    float y = (int) (((yvalue[i])) * 10);
                    y /= 10;
                    String value = String.valueOf(y);
                    int width = (int) paddingRLWidth - 10;
                    paint.setTextSize(DrawTextUtility.calculateSize(value, paint, width - 10, (int) (ycolumn[1]
                            - ycolumn[0]), size));
                    canvas.drawText(String.valueOf(y), paddingRLWidth - 10, ycolumn[i],
                            paint);
                }
            }
            /* 一萬以上以萬為單位 */
            else {
                for (int i = 0; i < ycolumn.length; i++) {
                    // Shown in 萬 with one decimal: 123456 / 1000 = 123.456, cast to 123, divided
                    // by 10 gives 12.3萬.
                    float y = (int) ((yvalue[i]) / 1000);
                    y /= 10;
                    String value = String.valueOf(y) + "萬";
                    int width = (int) paddingRLWidth - 10;
                    paint.setTextSize(DrawTextUtility.calculateSize(value, paint, width - 10, (int) (ycolumn[1]
                            - ycolumn[0]), size));
                    canvas.drawText(String.valueOf(y) + "萬", paddingRLWidth - 10, ycolumn[i],
                            paint);
                }
            }
        }

        /* 右Y軸 */
        paint.setTextAlign(Align.LEFT);

        /* 有右y軸 */
        if (mItems.get(0).data.length > 3) {
            // Right-axis labels are not fitted and keep the fixed size.
            size = (int) UICalculator.getRatioWidth(activity, 10);
            paint.setTextSize(size);
            for (int i = 0; i < yRcolumn.length; i++) {
                float y = (int) (((yRvalue[i])) * 10);
                y /= 10;
                canvas.drawText(String.valueOf(y), ScrWidth - paddingRLWidth + 10, yRcolumn[i],
                        paint);
            }
        }

        /* 單位 % and eps(元) */
        paint.setTextSize(size);
        // Unit captions go in the bottom band, level with the month labels.
        if (mItems.get(0).data.length > 3) {
            /* eps */
            paint.setTextAlign(Align.RIGHT);
            canvas.drawText("EPS(元)", paddingRLWidth - 10, ScrHeight - (size / 2) + 10,
                    paint);

            /* % */
            paint.setTextAlign(Align.LEFT);
            canvas.drawText("%", ScrWidth - paddingRLWidth + 10, ScrHeight - (size / 2) + 10,
                    paint);
        } else {
            /* % */
            paint.setTextAlign(Align.RIGHT);
            canvas.drawText("%", paddingRLWidth - 10, ScrHeight - (size / 2) + 10,
                    paint);
        }

        /* x軸刻 */
        paint.setTextAlign(Align.LEFT);

        /* 幾個格子 */
        int range = (month.length + 1) / 2;
        // Every other month is labelled, six at most: 7 months give range 4 and labels at 0, 2, 4,
        // 6. Because range rounds up, i * 2 always stays below month.length.
        if (range > 6) range = 6;
        for (int i = 0; i < range; i++) {
            // Moved toward the column center by half of columnWidth minus the text size, then 10
            // px left.
            canvas.drawText(month[i * 2], xcolumn[i * 2] + ((columnWidth - size) / 2) - 10,
                    ScrHeight - (size / 2) + 10,
                    paint);
        }
    }

    /**
     * 畫長條
     */
    private void drawStrip(Canvas canvas) {
        /* Color and Style */
        Paint[] paint = new Paint[2];

        /* 正值 */
        paint[0] = new Paint();
        // Bars at or above zero use this color.
        paint[0].setColor(-15954993);
        paint[0].setStyle(Style.FILL);

        /* 負值 */
        paint[1] = new Paint();
        paint[1].setColor(-5651437);
        paint[1].setStyle(Style.FILL);

        // Bars stop at whichever is smaller, the twelve columns or the item count.
        int length = (xcolumn.length >= mItems.size() ? mItems.size() : xcolumn.length);

        // Bottom edge when the axis has no negatives: the plot bottom, not the last tick row.
        float yBottom = 0 + picHeight;

        // Values per pixel across the left axis: ticks 12 to 0 over 300 px give 0.04, so a value
        // of 6 lies 150 px above the bottom tick.
        float base = (yvalue[0] - yvalue[yvalue.length - 1]) / (ycolumn[ycolumn.length - 1] - ycolumn[0]);
        for (int i = 0; i < length; i++) {

            float xEnd = xcolumn[i] + columnWidth;

            float[] outerRadii = new float[8];
            Path path = new Path();

            /* Top和bottom */
            for (int r = 0; r < 8; r++) {
                outerRadii[r] = 15;
            }

            /* 上到下 */
            RectF r1;
            Paint barPaint = paint[0];
            // A negative bottom tick marks the symmetric axis, whose zero row is ycolumn[3].
            if (yvalue[yvalue.length - 1] < 0) {
                yBottom = ycolumn[3];
                String value = "0";
                // Column i shows item length - i - 1, matching the month labels; a null bar value
                // is drawn as 0.
                if (mItems.get(length - i - 1).data[4] != null)
                    value = mItems.get(length - i - 1).data[4].replaceAll(",", "");

                if (Float.parseFloat(value) >= 0) {

                    // Path.addRoundRect reads radii in pairs for the top-left, top-right,
                    // bottom-right and bottom-left corners, so zeroing entries 4 to 7 squares the
                    // corners that sit on the zero line.
                    for (int r = 0; r < 8; r++) {
                        outerRadii[r] = 15;
                        if (r > 3) outerRadii[r] = 0;
                    }

                    // Dividing by the values-per-pixel rate turns the value into a height above
                    // the zero line. A positive bar under 2 % of picHeight is then raised, e.g. to
                    // 6 px when picHeight is 300.
                    float base2 = Float.parseFloat(value) * (-1) / base + ycolumn[3];

                    /* 長條過短時以圖高的2%顯示 */
                    if ((yBottom - base2) / picHeight < 0.02 && (yBottom - base2) / picHeight > 0)
                        base2 = yBottom - (float) ((picHeight) * 0.02);

                    r1 = new RectF((int) xcolumn[i], (int) base2, (int) xEnd, (int) yBottom);

                } else {

                    for (int r = 0; r < 8; r++) {
                        outerRadii[r] = 15;
                        // Here the top corners are squared, since a negative bar hangs down from
                        // the zero line.
                        if (r < 4) outerRadii[r] = 0;
                    }

                    float base2 = Float.parseFloat(value) * (-1) / base + ycolumn[3];

                    /* 長條過短時以圖高的2%顯示 */
                    if ((yBottom - base2) / picHeight < 0.02 && (yBottom - base2) / picHeight > 0)
                        base2 = yBottom - (float) ((picHeight) * 0.02);

                    // Runs from the zero line down to base2, which lies below it for negative
                    // values.
                    r1 = new RectF((int) xcolumn[i], (int) yBottom, (int) xEnd, (int) base2);
                    barPaint = paint[1];
                }
            } else {


                String value = "0";
                if (mItems.get(length - i - 1).data[4] != null)
                    value = mItems.get(length - i - 1).data[4].replaceAll(",", "");

                // Height measured from the bottom tick as value minus the axis minimum; a zero
                // range, all ticks 0, puts the bar top on the bottom tick row.
                float base2 = (base == 0 ? 0 : (Float.parseFloat(value) - yvalue[yvalue.length - 1]) * (-1) / base)
                        + ycolumn[ycolumn.length - 1];

                /* 長條過短時以圖高的2%顯示 */
                if ((yBottom - base2) / picHeight < 0.02 && (yBottom - base2) / picHeight > 0)
                    base2 = yBottom - (float) ((picHeight) * 0.02);

                r1 = new RectF((int) xcolumn[i], (int) base2, (int) xEnd, (int) yBottom);
            }

            path.addRoundRect(r1, outerRadii, Direction.CCW);
            // paint[1] is used for bars below zero, paint[0] for the rest.
            canvas.drawPath(path, barPaint);
        }
    }

    /**
     * 畫具度的圖片
     *
     * @param canvas
     */
    private void drawPicLine(Canvas canvas) {
        /* Color and Style */
        Paint paint = new Paint();
        paint.setColor(color_column[0]);
        paint.setStyle(Style.FILL_AND_STROKE);

        /* 被選中的線加粗 */
        if (line_index != -1 && line_index == 0) {
            paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        } else {
            paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
        }

        // At i == 0 no segment is drawn, so this start value, and the one each later line
        // inherits, is overwritten before use.
        float beginY = yRcolumn[yRcolumn.length - 1];

        int length = (xcolumn.length >= mItems.size() ? mItems.size() : xcolumn.length);
        for (int i = 0; i < mItems.size() && i < xcolumn.length; i++) {

            String value = "0";
            if (mItems.get(length - 1 - i).data[0] != null)
                value = mItems.get(length - 1 - i).data[0].replaceAll(",", "");

            // Linear mapping onto the right axis: ticks 10 to -5 over 250 px place a value of 4 at
            // (4 + 5) / 15 * 250 = 150 px above the bottom row; equal top and bottom ticks pin
            // every point to that row.
            float endY = yRcolumn[yRcolumn.length - 1] - (yRvalue[0] == yRvalue[yRvalue.length - 1] ? 0
                    : (Float.parseFloat(value) - yRvalue[yRvalue.length - 1]) / (yRvalue[0] - yRvalue[yRvalue.length - 1]))
                    * (yRcolumn[yRcolumn.length - 1] - yRcolumn[0]);

            // A 4 px dot marks each value at its column center, and a segment joins it to the
            // previous point.
            canvas.drawCircle(xcolumn[i] + columnWidth / 2, endY, 4, paint);

            if (i > 0) canvas.drawLine(xcolumn[i - 1] + columnWidth / 2, beginY,
                    xcolumn[i] + columnWidth / 2, endY, paint);
            beginY = endY;
        }

        /* line 2 */
        paint.setColor(color_column[1]);
        // The selected line gets the 2-unit stroke, the others 1 unit.
        if (line_index != -1 && line_index == 1) {
            paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        } else {
            paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
        }

        /* 取得每條線資訊 */
        for (int i = 0; i < mItems.size() && i < xcolumn.length; i++) {

            String value = "0";
            if (mItems.get(length - i - 1).data[1] != null)
                value = mItems.get(length - i - 1).data[1].replaceAll(",", "");

            float endY = yRcolumn[yRcolumn.length - 1] - (yRvalue[0] == yRvalue[yRvalue.length - 1] ? 0
                    : (Float.parseFloat(value) - yRvalue[yRvalue.length - 1]) / (yRvalue[0] - yRvalue[yRvalue.length - 1]))
                    * (yRcolumn[yRcolumn.length - 1] - yRcolumn[0]);

            canvas.drawCircle(xcolumn[i] + columnWidth / 2, endY, 4, paint);

            if (i > 0) canvas.drawLine(xcolumn[i - 1] + columnWidth / 2, beginY,
                    xcolumn[i] + columnWidth / 2, endY, paint);
            beginY = endY;
        }

        /* line 3 */
        paint.setColor(color_column[2]);
        if (line_index != -1 && line_index == 2) {
            paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        } else {
            paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
        }

        /* 取得每條線資訊 */
        for (int i = 0; i < mItems.size() && i < xcolumn.length; i++) {

            String value = "0";
            if (mItems.get(length - 1 - i).data[2] != null)
                value = mItems.get(length - 1 - i).data[2].replaceAll(",", "");

            float endY = yRcolumn[yRcolumn.length - 1] - (yRvalue[0] == yRvalue[yRvalue.length - 1] ? 0
                    : (Float.parseFloat(value) - yRvalue[yRvalue.length - 1]) / (yRvalue[0] - yRvalue[yRvalue.length - 1]))
                    * (yRcolumn[yRcolumn.length - 1] - yRcolumn[0]);

            canvas.drawCircle(xcolumn[i] + columnWidth / 2, endY, 4, paint);

            if (i > 0) canvas.drawLine(xcolumn[i - 1] + columnWidth / 2, beginY,
                    xcolumn[i] + columnWidth / 2, endY, paint);
            beginY = endY;
        }

        /* line 4 */
        paint.setColor(color_column[3]);
        if (line_index != -1 && line_index == 3) {
            paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        } else {
            paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
        }

        /* 取得每條線資訊 */
        for (int i = 0; i < mItems.size() && i < xcolumn.length; i++) {

            String value = "0";
            if (mItems.get(length - 1 - i).data[3] != null)
                value = mItems.get(length - 1 - i).data[3].replaceAll(",", "");

            float endY = yRcolumn[yRcolumn.length - 1] - (yRvalue[0] == yRvalue[yRvalue.length - 1] ? 0
                    : (Float.parseFloat(value) - yRvalue[yRvalue.length - 1]) / (yRvalue[0] - yRvalue[yRvalue.length - 1]))
                    * (yRcolumn[yRcolumn.length - 1] - yRcolumn[0]);

            canvas.drawCircle(xcolumn[i] + columnWidth / 2, endY, 4, paint);

            if (i > 0) canvas.drawLine(xcolumn[i - 1] + columnWidth / 2, beginY,
                    xcolumn[i] + columnWidth / 2, endY, paint);
            beginY = endY;
        }
    }

    /**
     * 畫有度的圖片
     *
     * @param canvas
     */
    private void drawRateLine(Canvas canvas) {
        /* Color and Style */
        Paint paint = new Paint();
        // paint draws the segments and paint2 the dots, one step wider; the setup before the loop
        // is redone for each color inside it.
        paint.setColor(color_column[0]);
        paint.setStyle(Style.FILL_AND_STROKE);

        Paint paint2 = new Paint();
        paint2.setColor(color_column[0]);
        paint2.setStyle(Style.FILL_AND_STROKE);

        /* 被選中的線加粗 */
        if (line_index != -1 && line_index == 0) {
            paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 3));
            paint2.setStrokeWidth(UICalculator.getRatioWidth(activity, 4));
        } else {
            paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
            paint2.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        }

        float beginY = ycolumn[ycolumn.length - 1];

        int length = (xcolumn.length >= mItems.size() ? mItems.size() : xcolumn.length);
        /* 每條線 */
        for (int color = 0; color < color_column.length; color++) {
            // One line for each entry of color_column, reading data[color] with no null check, so
            // every shown item needs a value in each color column.
            paint.setColor(color_column[color]);
            paint2.setColor(color_column[color]);
            /* 選到的線加繕 */
            if (line_index != -1 && line_index == color) {
                paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 3));
                paint2.setStrokeWidth(UICalculator.getRatioWidth(activity, 4));
            } else {
                paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
                paint2.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
            }
            /* 取得每條線資訊 */
            for (int i = 0; i < mItems.size() && i < xcolumn.length; i++) {

                String value = mItems.get(length - 1 - i).data[color].replaceAll(",", "");
                // Same linear mapping as drawPicLine, but on the left axis ticks and rows.
                float endY = ycolumn[ycolumn.length - 1] - (yvalue[0] == yvalue[yvalue.length - 1] ? 0
                        : (Float.parseFloat(value) - yvalue[yvalue.length - 1]) / (yvalue[0] - yvalue[yvalue.length - 1]))
                        * (ycolumn[ycolumn.length - 1] - ycolumn[0]);

                canvas.drawCircle(xcolumn[i] + columnWidth / 2, endY, 4, paint2);

                if (i > 0) canvas.drawLine(xcolumn[i - 1] + columnWidth / 2, beginY,
                        xcolumn[i] + columnWidth / 2, endY, paint);
                beginY = endY;
            }
        }
    }

    /**
     * 主要函式
     *
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Backgrounds come first so the series are painted over them.
        drawBackground(canvas);

        /* 顯示數字 */
        if (mItems != null) {
            drawText(canvas);
            /* 是否有右y */
            if (mItems.get(0).data.length > 3) {
                // Bars go under the lines, so the lines stay visible where they cross.
                drawStrip(canvas);
                drawPicLine(canvas);
            } else {
                drawRateLine(canvas);
            }
        }

    }
}
