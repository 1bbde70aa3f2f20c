/*
 * Draws a twelve-slot line chart of money per month: one coloured polyline per position in each
 * month's list, a total at top left, y labels in thousands and a month label under each used slot.
 * init() fixes the pixel geometry from the screen size. setdata() takes the tick range from the
 * data's own max and min and parses each month's money strings into value. onDraw() places month i
 * in slot month.length - i - 1, so the first month is rightmost and lines run right to left.
 * select_item holds a slot; checkSelectItem() and setSelectItem() convert between slots and month
 * indexes.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.utility.UICalculator;

public class NativePMPortfolioYear extends View {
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
    private float[] ycolumn = new float[6];
    private float[] yvalue = new float[6];

   private final int[] color_column;
    private String[] month;  //X
    /**
     * value[month][position], parsed as int; each row is as long as that month's list.
     */
    private int[][] value;
    private float[] arrPer;
    private String total_money;
    private int columnNumber;   // 長條圖個數


    private Context activity;

    /**
     * Selected slot, not month index, or -1 for none.
     */
    private int select_item = -1;

    public NativePMPortfolioYear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = context;
        color_column = new int[]{0xFFFFAF00,0xFF0C8BCF,0xFFE64D3E,0xFF7A50A4,0xFFA9C413,0xFFFF5608,0xFFAA204A,0xFF00C0BA};
        init();
    }

    public NativePMPortfolioYear(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = context;
        color_column = new int[]{0xFFFFAF00,0xFF0C8BCF,0xFFE64D3E,0xFF7A50A4,0xFFA9C413,0xFFFF5608,0xFFAA204A,0xFF00C0BA};
        init();
    }

    public NativePMPortfolioYear(Context context) {
        super(context);
        color_column = new int[]{0xFFFFAF00,0xFF0C8BCF,0xFFE64D3E,0xFF7A50A4,0xFFA9C413,0xFFFF5608,0xFFAA204A,0xFF00C0BA};
        activity = context;
        init();
    }

    /**
     * Square bars run between the top and bottom paddings; the selected slot is redrawn over them
     * in a lighter shade.
     */
    private void drawBackground(Canvas canvas) {
        Paint paint = new Paint();

        // 繪製長條圖
        paint.setColor(COLUMNBACKGROUNDCOLOR);
        paint.setStyle(Paint.Style.FILL);

        float top = paddingTDHeight;
        float bottom = picHeight + paddingTDHeight;

        for (int i = 0; i < columnNumber; i++) {
            float right = xcolumn[i] + columnWidth;
            canvas.drawRect(new Rect((int) xcolumn[i], (int) top, (int) right, (int) bottom), paint);
        }

        if (select_item != -1) {
            paint.setColor(SELECTCOLUMNBACKGROUNDCOLOR);

            float right = xcolumn[select_item] + columnWidth;
            canvas.drawRect(new Rect((int) xcolumn[select_item], (int) top, (int) right, (int) bottom), paint);

        }
    }

    /**
     * Series k reads entry k of every month's row, so colours follow list positions rather than
     * months.
     */
    private void drawLine(Canvas canvas) {
        Paint paint[] = new Paint[color_column.length];
        for (int i = 0; i < paint.length; i++) {
            paint[i] = new Paint();
            paint[i].setColor(color_column[i]);
            paint[i].setStyle(Paint.Style.FILL_AND_STROKE);
            paint[i].setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        }

        for (int k = 0; k < color_column.length; k++) {
            float yPre = ycolumn[5];
            // 月份不足 12 個時往右靠齊
            int offset = 0;
            // Example: 9 months give offset 3, so month i goes to slot 12 - i - 3 - 1 = 8 - i,
            // filling slots 8 down to 0 and leaving 9 to 11 empty.
            if(month.length < 12)
                offset = 12 - month.length;

            for (int i = 0; i < month.length; i++) {
                // A month plots entry k only when its row has more than k + 1 entries, so the last
                // entry of each row never gets a line; the first month short of that ends all
                // drawing, later series included.
                if (k<value[i].length-1) {
                    // Maps linearly so that yvalue[5] lands on ycolumn[5] and yvalue[0] on
                    // ycolumn[0].
                    float lineHeight = ycolumn[5] - ((value[i][k] - yvalue[5]) / (yvalue[0] - yvalue[5]))
                            * (ycolumn[5] - ycolumn[0]);
                    canvas.drawCircle(xcolumn[12 - i -offset -1]+columnWidth/2,lineHeight, UICalculator.getRatioWidth(activity,3),paint[k]);
                    if(i>0) {
                        // Joins back to the slot one to the right, where the previous month was
                        // drawn.
                        canvas.drawLine(xcolumn[12 - i -offset -1+1] + columnWidth / 2, yPre, xcolumn[12 - i - offset-1] + columnWidth / 2, lineHeight, paint[k]);
                    }
                    yPre = lineHeight;
                } else {
                    return;
                }
            }
        }
    }

    private void drawText(Canvas canvas) {
       int itemTextSize = (int)UICalculator.getRatioWidth(activity, 12);
       Paint paint = new Paint();
       paint.setColor(0xFFE1E1E1);
       paint.setTextSize(itemTextSize);

       // 在圖表左上方寫上總計
       paint.setTextAlign(Paint.Align.LEFT);
       // Centres the total in the top padding band: the baseline is half the band plus half of
       // ascent minus descent.
       canvas.drawText("總計" + total_money, itemTextSize, paddingTDHeight/2 + (Math.abs(paint.ascent()) - paint.descent())/2, paint);

       int tempTextSize = (int) UICalculator.getRatioWidth(activity, 10);
       paint.setTextSize(tempTextSize);

       // 在圖表左側寫上數字
       for (int i = 0; i < ycolumn.length; i++) {
            // Tick values are shown in thousands and truncated, e.g. 2,500,000 becomes 2500.
            String number = String.valueOf((int)(yvalue[i]/1000));
           // Approximates right alignment by shifting left half a text size per character plus
           // 10px; at size 30 a four-digit label starts 70px left of the padding edge.
           canvas.drawText(String.valueOf((int)(yvalue[i]/1000)), paddingRLWidth - number.length() * (float) tempTextSize * 0.5f - 10, ycolumn[i], paint);
       }

        // 在圖表左下方寫上百萬兩個字
        canvas.drawText("百萬", paddingRLWidth - tempTextSize * 2 - 10, ScrHeight - tempTextSize/2+10, paint);

       //畫日期
        int offset = 0;
        if(month.length < 12)
            offset = 12 - month.length;
        for (int i=0; i < month.length; i++) {
            // Same slot mapping as drawLine(), so each label sits under its month's dots.
            canvas.drawText(month[i], xcolumn[12 - i - offset - 1] + (columnWidth-tempTextSize) / 2.0f, ScrHeight - tempTextSize/2+10, paint);
        }
    }

    /**
     * Same layout as the other chart, except the plot is inset by a 14-unit padding at top and
     * bottom and the ticks start below the top padding.
     */
    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ScrHeight = (int) UICalculator.getHeight(activity) / 3 - (int) UICalculator.getRatioWidth(activity, 14) * 2;
        ScrWidth = (int) UICalculator.getWidth(activity);
        paddingRLWidth = 4 * (int) UICalculator.getRatioWidth(activity, 10);                        // 左右框線寬度
        paddingTDHeight = (int) UICalculator.getRatioWidth(activity, 14);   //上下框線的高度
        picHeight = ScrHeight - 2 * paddingTDHeight;                                //圖的高度
        picWidth = ScrWidth - paddingRLWidth * 2;                           //圖的寬度
        columnMargin = 3;                                                 //長條圖間距
        columnNumber = 12;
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
                ycolumn[i] = (float) (paddingTDHeight + (int) UICalculator.getRatioWidth(activity, 10) + picHeight*0.0104);
            }
            else {
                ycolumn[i] = (float) (paddingTDHeight + i * yHeight + (int) UICalculator.getRatioWidth(activity, 10) + picHeight*0.0104);
            }
        }
    }

    // 用來判斷觸碰螢幕的位置
   public int checkSelectItem(MotionEvent event) {
        // Touches left of slot 0 or past the last used slot keep the previous slot; the return
        // value is the month index month.length - slot - 1, e.g. 9 months and slot 2 return 6.
        float xTouchPoint = event.getX() - xcolumn[0];

        int tempPosition = select_item;
        if (value== null ) {
            return -1;
        }

       // 設定選中的筆
       select_item =(int)(xTouchPoint / (columnWidth + columnMargin));
       if (xTouchPoint<=0 || select_item>=month.length) {
            select_item = tempPosition;
       }

       // -1 when nothing was selected before and the touch missed.
       if (select_item == -1) {
           return -1;
       }
       return month.length - select_item -1;
   }

    /**
     * Returns the slot, not the month index that checkSelectItem() reports.
     */
    public int getSelectItem() {
        return select_item;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBackground(canvas);

        if (value == null) {
            return;
        }
        drawText(canvas);
        drawLine(canvas);
    }

    public void setSelectItem(int item) {
        // Month index to slot, the inverse of checkSelectItem(): with 9 months, item 6 becomes
        // slot 2. Needs setdata() to have run so month exists.
        this.select_item = month.length-1-item;
    }

    /**
     * Each month's label is the date of its first list entry from the fifth character on, so every
     * item needs a non-empty list.
     */
    public void setdata(PMPortfolio data) {
        if (data == null) {
            return;
        }

        total_money = data.totalYearMoney;

        month = new String[data.items.size()];
        for (int i = 0; i < month.length; i++) {
            month[i] = data.items.get(i).list.get(0).date.substring(4);
        }

        // The tick range comes straight from the data's maxMoney and minMoney, split into five
        // equal steps.
        yvalue[0] = data.maxMoney;
        yvalue[5] = data.minMoney;

        float yeach = (yvalue[0]-yvalue[5]) / 5.0f;
        yvalue[4] = yvalue[5] + yeach;
        yvalue[3] = yvalue[5] + 2 * yeach;
        yvalue[2] = yvalue[5] + 3 * yeach;
        yvalue[1] = yvalue[5] + 4 * yeach;
        // Each row is as wide as its own item's list.
        value = new int[month.length][];
        for(int i=0;i<month.length;i++){
            value[i] = new int[data.items.get(i).list.size()];
            for(int j=0;j<data.items.get(i).list.size();j++) {
                String nums = data.items.get(i).list.get(j).money.replaceAll(",", "");
                // Commas are stripped, then Integer.parseInt throws NumberFormatException for any
                // other non-digit text such as a decimal point.
                value[i][j] = Integer.parseInt(nums);
            }
        }

    }

}
