/*
 * Draws a line chart across twelve dark slots, with six y-axis labels, month labels 01 to 12, and
 * one coloured dot-and-line series per data entry. init() fixes all pixel geometry from the screen
 * size once, at construction. setdata() parses the income strings into mValue and spreads the
 * overall minimum and maximum over the six ticks in yvalue. onDraw() maps every value onto the
 * ycolumn pixel range, drawing each row backwards so a row's last item lands in slot 0.
 * checkSelectItem() and drawBackground() convert between slot and item with the same length -
 * index - 1 mapping, using the row picked by setSelect_year().
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.ArrayList;

public class NativeMISMYGY extends View {

    //指定圖標寬高
    private int ScrWidth, ScrHeight;
    //圖顯示內容高、寬 + 上下左右畫布邊界大小
    private float picWidth, picHeight, paddingRLWidth, paddingTDHeight;
    //長條圖間距、大小
    private float columnMargin, columnWidth;
    //長條圖 x 座標的陣列
    private float[] xcolumn;
    //長條圖背景色
    private final int COLUMNBACKGROUNDCOLOR = 0xFF171B1D;
    private final int SELECTCOLUMNBACKGROUNDCOLOR = 0xFF283338;
    /**
     * Pixel y of the six horizontal ticks, top first, so index 0 lines up with the largest value
     * and index 5 with the smallest.
     */
    private float[] ycolumn = new float[6];
    /**
     * Tick values in the same order as ycolumn: index 0 holds the maximum, index 5 the minimum,
     * and the rest are evenly spaced between them by setdata().
     */
    private float[] yvalue = new float[6];

    /**
     * One colour per series; its length also caps how many rows drawLine() plots, and select_year
     * indexes the paints built from it.
     */
    private final int[] color_column;
    private ArrayList<NativeMISMonthIncome> mMonth_year;
    private String[] month;  //X
    /**
     * One row per entry of the data list and one value per item, in list order; drawLine() reads
     * each row from its end.
     */
    private float[][] mValue; //Y
    private float[] mStrip;
    private float[] arrPer;

    private int columnNumber;   // 長條圖個數
    private int x_colume_size;

    private Context activity;

    /**
     * Item index within the selected year's row, or -1 for none; drawBackground() turns it back
     * into a slot.
     */
    private int select_item = -1;
    /**
     * Row of mValue that drives the selection mapping and is drawn with a thicker stroke; -1 until
     * setSelect_year() is called.
     */
    private int select_year = -1;
    private int year = 0;
    private boolean isMonth,useFloatData=false;
    protected String unitLabel = "百萬";  //單位

    public NativeMISMYGY(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = context;
        color_column = new int[]{0xFFFFAF00,0xFF7A50A4
                ,0xFFE64D3E,0xFF00C0BA,0xFFA9C413};
        init();
    }

    public NativeMISMYGY(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = context;
        color_column = new int[]{0xFFFFAF00,0xFF7A50A4
                ,0xFFE64D3E,0xFF00C0BA,0xFFA9C413};
        init();
    }

    public NativeMISMYGY(Context context) {
        super(context);
        color_column = new int[]{0xFFFFAF00,0xFF7A50A4
                ,0xFFE64D3E,0xFF00C0BA,0xFFA9C413};
        activity = context;
        init();
    }

    /**
     * Draws one rounded bar per slot from the top of the view down to picHeight, then redraws the
     * selected slot on top in a lighter shade.
     */
    private void drawBackground(Canvas canvas) {
        Paint paint = new Paint();

        // 繪製長條圖
        paint.setColor(COLUMNBACKGROUNDCOLOR);
        paint.setStyle(Paint.Style.FILL);
        float top = 0;
        float bottom = picHeight + 0;

        for (int i = 0; i < columnNumber; i++) {
            float right = xcolumn[i] + columnWidth;
                RectF rect = new RectF((int) xcolumn[i], (int) top, (int) right, (int) bottom);
                canvas.drawRoundRect(rect, 15, 15, paint);
        }

        if (select_item != -1) {
            paint.setColor(SELECTCOLUMNBACKGROUNDCOLOR);

            // Item back to slot: with a 12-item row, item 9 maps to slot 12 - 9 - 1 = 2, the
            // inverse of checkSelectItem().
            float right = xcolumn[mValue[select_year].length - select_item - 1] + columnWidth;
            RectF rect = new RectF((int) xcolumn[mValue[select_year].length-select_item-1],
                    (int) top,
                    (int) right,
                    (int) bottom
            );
            canvas.drawRoundRect(rect, 15, 15, paint);

        }
    }

    /**
     * Each series is drawn as a dot at every slot centre joined to the previous dot; strokes are 1
     * unit wide, or 3 for the selected year.
     */
    private void drawLine(Canvas canvas) {
        Paint paint[] = new Paint[color_column.length];
        for (int i = 0; i < paint.length; i++) {
            paint[i] = new Paint();
            paint[i].setColor(color_column[i]);
            paint[i].setStyle(Paint.Style.FILL_AND_STROKE);
            paint[i].setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
        }
        if(select_year != -1)
            paint[select_year].setStrokeWidth(UICalculator.getRatioWidth(activity, 3));

        // 每個年度以對應顏色畫一條折線
        for (int k = 0; k < color_column.length; k++) {
            // yPre starts at the bottom tick but is only read once j > 0, after the first dot has
            // set it.
            float yPre = ycolumn[ycolumn.length-1];
            // Drawing stops at the first year index not covered by mValue.
            if (k < mValue.length) {
                for (int j = 0; j < mValue[k].length; j++) {
                    // Reading from the end of the row puts the last item in slot 0 and the first
                    // item furthest right.
                    float y = mValue[k][mValue[k].length - j - 1];
                    float range = yvalue[0] - yvalue[yvalue.length-1];
                    // Ratio 0 means the minimum and 1 the maximum; when all values are equal the
                    // range is 0 and every dot sits on the bottom tick. Example: ticks from 20 to
                    // 120 and y = 70 give ratio 0.5, halfway between ycolumn[5] and ycolumn[0].
                    float ratio = range == 0 ? 0 : (y - yvalue[yvalue.length-1]) / range;
                    float lineHeight = ycolumn[ycolumn.length-1] - ratio
                            * (ycolumn[ycolumn.length-1] - ycolumn[0]);
                    canvas.drawCircle(xcolumn[j]+columnWidth/2,lineHeight,4,paint[k]);
                    if(j>0) {
                        canvas.drawLine(xcolumn[j - 1] + columnWidth / 2, yPre, xcolumn[j] + columnWidth / 2, lineHeight, paint[k]);
                    }
                    yPre = lineHeight;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes the six tick labels right-aligned inside the left padding, the unit label below them
     * and the month names under the slots.
     */
    private void drawText(Canvas canvas) {
       int itemTextSize = (int)UICalculator.getRatioWidth(activity, 12);
       Paint paint = new Paint();
       paint.setColor(0xFFE1E1E1);
       paint.setTextSize(itemTextSize);

       // The 12-unit size set above is replaced before anything is drawn; 10 units is the starting
       // size handed to calculateSize().
       int tempTextSize = (int) UICalculator.getRatioWidth(activity, 10);
       paint.setTextSize(tempTextSize);
       paint.setTextAlign(Paint.Align.RIGHT);

       // 在圖表左側寫上數字

       for (int i = 0; i < ycolumn.length; i++) {
           String text;
           // Whole-number labels go through formatVolume with "--" shown as 0; float labels are
           // cut, not rounded, to two decimals, e.g. 12.345 becomes 1234 / 100f = 12.34.
           if(!useFloatData)
            text = CommonUtility.formatVolume("01",String.valueOf((int)yvalue[i])).replace("--","0");
           else
               text = String.valueOf((int)(yvalue[i]*100)/100f);

           // Each label must fit the left padding less a 10px gap on each side, and one tick gap
           // in height; the fitted size stays on the paint for the next label.
           int max_width = (int) paddingRLWidth - 10- 10;
           int height = (int) (ycolumn[1]-ycolumn[0]);
           float size = DrawTextUtility.calculateSize(text,paint,max_width,height,tempTextSize);

           paint.setTextSize(size);
           canvas.drawText(text, paddingRLWidth - 10, ycolumn[i], paint);
       }

        // 在圖表左下方寫上單位
       paint.setTextAlign(Paint.Align.RIGHT);
       int max_width = (int) paddingRLWidth - 10 - 10 ;
       int height = (int) (ycolumn[1] - ycolumn[0]);
       float size = DrawTextUtility.calculateSize(unitLabel,paint,max_width,height,tempTextSize);
       paint.setTextSize(size);
       // The unit label shares the month labels' baseline near the bottom of the view.
       canvas.drawText(unitLabel, paddingRLWidth - 10, ScrHeight - tempTextSize/2+10, paint);

       //左對齊畫日期
        paint.setTextAlign(Paint.Align.LEFT);
       for (int i=0; i < month.length; i++) {
           // Left-aligned at this offset, a label one text size wide is centred in its slot.
           canvas.drawText(month[i], xcolumn[i] + (columnWidth-tempTextSize) / 2.0f, ScrHeight - tempTextSize/2+10, paint);
       }
    }

    /**
     * Geometry depends only on the screen size read through UICalculator, not on the view's
     * measured size, and is computed once from the constructors.
     */
    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Chart height is a third of the screen height less two 14-unit margins.
        ScrHeight = (int) UICalculator.getHeight(activity) / 3 - (int) UICalculator.getRatioWidth(activity, 14) * 2;
        ScrWidth = (int) UICalculator.getWidth(activity);
        paddingRLWidth = 4 * (int) UICalculator.getRatioWidth(activity, 10);                        // 左右框線寬度
        paddingTDHeight = (int) UICalculator.getRatioWidth(activity, 12) + 6;   //上下框線的高度
        picHeight = ScrHeight - paddingTDHeight;                                //圖的高度
        picWidth = ScrWidth - paddingRLWidth * 2;                           //圖的寬度
        columnMargin = 3;                                                 //長條圖間距
        columnNumber = 12;
        // Example: with ScrWidth 1080 and a 10-unit ratio of 30px, padding is 120, picWidth 840
        // and columnWidth 840 / 12 - 3 = 67, so slots start at 120, 190, 260 and onward, 70px
        // apart.
        columnWidth = picWidth / columnNumber - columnMargin;               // 長條圖寬度

        // 計算各個長條圖在螢幕上的座標位置
        xcolumn = new float[12];
        for (int i = 0; i < columnNumber; i++) {
            if (i == 0) {
                xcolumn[0] = paddingRLWidth;
            }
            else {
                xcolumn[i] = xcolumn[i - 1] + columnWidth + columnMargin;
            }
        }

        //  計算y軸數字座標
        float yHeight = (float) ((picHeight - (int) UICalculator.getRatioWidth(activity, 10) * 1) / 5 / 1.04);

        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                ycolumn[i] = (float) (0 + (int) UICalculator.getRatioWidth(activity, 10) + picHeight*0.0104);
            }
            else {
                ycolumn[i] = (float) (0 + i * yHeight + (int) UICalculator.getRatioWidth(activity, 10) + picHeight*0.0104);
            }
        }
    }

    // 用來判斷觸碰螢幕的位置
    public int checkSelectItem(MotionEvent event) {
        // Divides the touch's distance from slot 0 by the slot pitch to get a slot, then reverses
        // it into an item index of the selected year's row.
        float xTouchPoint = event.getX() - xcolumn[0];

        int tempPosition = select_item;

        // Only gives up when both arrays are null.
        if (mValue == null &&mStrip == null) {
            return -1;
        }

       // 設定選中的筆
       select_item =(int)(xTouchPoint / (columnWidth + columnMargin));
       // Touches left of the first slot, past slot 11 or past the selected year's last item keep
       // the previous selection.
       if (xTouchPoint<=0 || select_item>11 || select_item >= mValue[select_year].length) {
            select_item = tempPosition;
       } else {
            // Example: pitch 70 and a touch 150px right of slot 0 give slot 2; with a 12-item row
            // the stored item is 12 - 2 - 1 = 9.
            select_item = mValue[select_year].length - select_item - 1;
       }
       // Returns the same item index that is stored, or the previous selection when the touch was
       // out of range.
       return select_item;
   }

    public int getSelectItem() {
        return select_item;
    }

    /**
     * Empty slots are drawn even before data arrives; labels and lines wait until setdata() has
     * stored a list.
     */
    @Override
    public void onDraw(Canvas canvas) {
        drawBackground(canvas);

        if (mMonth_year == null) {
            return;
        }
        drawText(canvas);
        drawLine(canvas);
    }

    /**
     * Takes an item index in the selected row, not a slot.
     */
    public void setSelectItem(int item) {
        this.select_item = item;
    }

    /**
     * Stores the year, then re-runs setdata() on the held copy; before any data is set that call
     * returns at once.
     */
    public void setSelect_year(int year) {
        this.select_year = year;
        setdata(mMonth_year,isMonth,year);

    }

    /**
     * isMonth picks the income field, otherwise total_income; thousands commas are stripped before
     * parsing, and the first item of the first entry must exist because it seeds the minimum.
     */
    public void setdata(ArrayList<NativeMISMonthIncome> data, boolean isMonth, int year) {
        this.isMonth = isMonth;
        if (data == null) {
            return;
        }

        // A shallow copy of the list, kept so setSelect_year() can rebuild from the same entries.
        mMonth_year = (ArrayList<NativeMISMonthIncome>) data.clone();

        month = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

        // The maximum starts at 0, so the top tick never falls below 0 even when every value is
        // negative; the minimum starts from a real value.
        float maxDataValue = 0;
        float minDataValue = Float.parseFloat((isMonth ? data.get(0).items.get(0).income
                : data.get(0).items.get(0).total_income).replaceAll(",", ""));

        if(isMonth){
            for(int i=0;i < data.size();i++){
                for(int j=0;j<data.get(i).items.size();j++){
                    String str = data.get(i).items.get(j).income.replaceAll(",", "");
                    if (maxDataValue < Float.parseFloat(str)) {
                        maxDataValue  = Float.parseFloat(str);
                    }
                }
            }

            for(int i=0;i < data.size();i++){
                for(int j=0;j<data.get(i).items.size();j++){
                    String str = data.get(i).items.get(j).income.replaceAll(",", "");
                    if (minDataValue > Float.parseFloat(str)) {
                        minDataValue = Float.parseFloat(str);
                    }
                }
            }
        }else{
            for(int i=0;i < data.size();i++){
                for(int j=0;j<data.get(i).items.size();j++){
                    String str = data.get(i).items.get(j).total_income.replaceAll(",", "");
                    if (maxDataValue < Float.parseFloat(str)) {
                        maxDataValue  = Float.parseFloat(str);
                    }
                }
            }

            for(int i=0;i < data.size();i++){
                for(int j=0;j<data.get(i).items.size();j++){
                    String str = data.get(i).items.get(j).total_income.replaceAll(",", "");
                    if (minDataValue > Float.parseFloat(str)) {
                        minDataValue = Float.parseFloat(str);
                    }
                }
            }
        }

        yvalue[0] = maxDataValue;
        yvalue[5] = minDataValue;

        // Example: max 120 and min 20 give yeach 20 and ticks 120, 100, 80, 60, 40, 20.
        float yeach = (yvalue[0]-yvalue[5]) / 5.0f;
        yvalue[4] = yvalue[5] + yeach;
        yvalue[3] = yvalue[5] + 2 * yeach;
        yvalue[2] = yvalue[5] + 3 * yeach;
        yvalue[1] = yvalue[5] + 4 * yeach;

        // Rows keep their own lengths, so an entry with fewer items plots fewer points.
        mValue = new float[data.size()][];
        for(int i=0;i<data.size();i++){
            mValue[i] = new float[data.get(i).items.size()];

            if(isMonth) {
                for(int j=0;j<mValue[i].length;j++) {
                    String nums = data.get(i).items.get(j).income.replaceAll(",", "");
                    mValue[i][j] = Float.parseFloat(nums);
                }
            }else{
                for(int j=0;j<mValue[i].length;j++) {
                    String nums = data.get(i).items.get(j).total_income.replaceAll(",", "");
                    mValue[i][j] = Float.parseFloat(nums);
                }
            }
        }
    }
}
