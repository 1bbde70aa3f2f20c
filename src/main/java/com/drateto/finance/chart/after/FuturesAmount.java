/*
 * Holds four series per AfterData row: foreign investors, dealers, investment trusts and their
 * total. It draws them as four lines that share one range. onDataInit or onDataChange fills value
 * and an overall maximum, and measureValueScale then takes the minimum and maximum across all four
 * columns of the visible rows. Sharing the range keeps the lines comparable on one axis, and
 * onDrawChart and onDrawScale read that same range.
 */
package com.drateto.finance.chart.after;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;

import java.text.DecimalFormat;

/**
 * 期貨法人交易技術指標
 */
public class FuturesAmount extends TechFormula {
	
    /**
     * 圖層ID, 名稱屬性文字
     */
    public static final int LayerId = 326;
    /**
     * These strings are read from messageProperties when the class loads. label1 through label4
     * follow the column order of the LINE constants.
     */
    public static String name = messageProperties.getProperty("FuturesAmount");
    public static String label1 = messageProperties.getProperty("FuturesAmountLabel1");
    public static String label2 = messageProperties.getProperty("FuturesAmountLabel2");
    public static String label3 = messageProperties.getProperty("FuturesAmountLabel3");
    public static String label4 = messageProperties.getProperty("FuturesAmountLabel4");
    
    /**	外資 */
    private static final int LINE_FOREIGN = 0;
    /**	自營商 */
    private static final int LINE_DEALERS = 1;
    /**	投信 */
    private static final int LINE_INVESTMENT = 2;
    /** 法人合計 */
    private static final int LINE_TOTAL = 3;
    /** 從資料來源接收到的資料 */
    private AfterData data = null;
    /** 資料上的最大值 */
    private double max = 0;
    /** 此技術指標畫面上會用到的數值 */
    private double value[][];
    /** 資料的大小 */
    private int size;
    /** 畫圖時使用的畫筆 */
    private Paint paint = new Paint();
    /** 技術指標的線數目 */
    private int lines = 4;
    /** Y軸線的數目 */
    private int scaleLines = 4;
    
    /**
     * This two-decimal format serves both the width measurement and the scale labels.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    
    public FuturesAmount() {
        // There is one pattern per column, in the same order as the LINE constants.
        formatPatterns = new String[] {
            label1 + ":%s",
            label2 + ":%s",
            label3 + ":%s",
            label4 + ":%s"
        };
    }
    
    public int getAdvCount() {
		return lines;
	}
    
	public String getAdvValue(int index, TimeScale timeScale) {
        // The legend value comes from getFormattedValue with the full four-column array.
        return getFormattedValue(index, timeScale, value);
    }
    
    public String getName() {
        return name;
    }
 
    public int getScaleLines() {
        return scaleLines;
    }
    
    public Param getParam() {
        return null;
    }
 
    public Param newParam() {
        return null;
    }
    
    public void setParam(Param obj) {
    }
    
    public void setScaleLines(int lines) {
        scaleLines = lines;
    }
    
    /**
     * All four columns of each visible row go into one range. Example: rows {-20, 5, 3, -12} and
     * {10, -4, 1, 7} give min -20 and max 10.
     */
    public void measureValueScale(Layout chartLayout, Layout scaleLayout, TimeScale time, ValueScale valueScale) {
        try {
            if (data == null)
                return;
            if (size <= 0)
                return;        

            // 計算與設定右邊的Y軸計算最大最小值
            int indexEnd, indexStart;
            // 得到螢幕第一筆(indexEnd)與最後一筆(indexStart)的index, 並且做一些調整
            indexEnd = Math.max(0, Math.min(size-2, time.indexStart));
            // Example: size 50, time.indexStart 45, width 200, unitWidth 10 gives indexEnd 45 and
            // indexStart = min(49, 66) = 49.
            indexStart = Math.min(size-1, time.indexStart + chartLayout.width/time.unitWidth+1);
            
            // The opposite extremes act as seeds, so the first visible value replaces both.
            valueScale.max = Long.MIN_VALUE;
            valueScale.min = Long.MAX_VALUE;
            for (int j=indexEnd; j<=indexStart; ++j) {
            	for (int i=0; i<lines; ++i) {
                    if (valueScale.max < value[j][i])
                        valueScale.max = value[j][i];
                    if (valueScale.min > value[j][i])
                        valueScale.min = value[j][i];
                }	
            }
            
            // The sentinels survive only if the loop does not run, and then the range falls back
            // to 0..1.
            if (valueScale.min == Long.MAX_VALUE)
            	valueScale.min = 0;
            if (valueScale.max == Long.MIN_VALUE)
                valueScale.max = valueScale.min + 1;
        }
        catch (Exception e) {
            // Any exception, such as a zero unitWidth or an index past the array, gives a fixed
            // 0..1 range.
            valueScale.min = 0;
            valueScale.max = 1;
        }
    }
    
    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // max is at least 0, so only the positive extreme is measured. For example, 12345.6 is
        // formatted as "12345.60" and measured, plus 8 pixels.
        String maxText = df.format(max);
        return (int)(paint.measureText(maxText) + 8);
    }
    
    public void onDataChange(ChartData ChartData, int type) 
    {
        if(ChartData instanceof AfterData) {
            data = (AfterData)ChartData;
            max = 0;
            size = data.size();
         // 設定此技術指標的大小
            value = new double[size][lines];
            for (int i=0; i<size; i++) { 
            	for (int j=0; j<lines; j++) {	
	       			try {
	       				// An unparsable value is stored as 0 and still takes part in the maximum.
	       				value[i][j] = Double.parseDouble(data.getValue(i, j));
	       			}catch(Exception e) {
	       				value[i][j] = 0;
	       			}
	       			// Unlike the range calculation, this maximum covers every row, not just the
	       			// visible ones.
	       			if (max < value[i][j])
	       	    		max =  value[i][j];
				}
            }	
        }
    }
 
    public void onDataInit(ChartData chartData) {
        // The null branch clears all state, so drawing stops after the background. Input that is
        // neither null nor AfterData leaves the state unchanged.
        if (chartData == null) {
            data = null;
            max = 0;
            value = null;
            size = 0;
            
        } 
        else if(chartData instanceof AfterData) {
            data = (AfterData) chartData;
            max = 0;
            size = data.size();
         // 設定此技術指標的大小
            value = new double[size][lines];
            for (int i=0; i<size; i++) { 
            	for (int j=0; j<lines; j++) {	
            		try {
            			value[i][j] = Double.parseDouble(data.getValue(i, j));
            		}catch(Exception e) {
            			value[i][j] = 0;
            		}	
            		if (max < value[i][j])
	       	    		max =  value[i][j];
				}
            }  
         
        } 
    }
    
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale time, ValueScale valueScale) {
        // 將此技術指標畫面背景的線畫出
        Render.drawBackground(canvas, layout, scaleLines);
 
        // The grid is drawn before this check, so an empty chart still shows its background lines.
        if (data == null || size <= 0 || value == null)
            return;
        paint.reset();      
        
        //外資
        Render.drawLine(canvas, Render.getColor(0), layout.width, layout.height, time, valueScale, value, LINE_FOREIGN);      
        //自營商
        Render.drawLine(canvas, Render.getColor(1), layout.width, layout.height, time, valueScale, value, LINE_DEALERS);        
        //投信
        Render.drawLine(canvas, Render.getColor(2), layout.width, layout.height, time, valueScale, value, LINE_INVESTMENT);
        //合計
        Render.drawLine(canvas, Render.getColor(3), layout.width, layout.height, time, valueScale, value, LINE_TOTAL);
      
        // 處理當user有選取某時間點資料時, 將選取線顯示
        int start = 0;
        int step = (time.unitWidth*2)*(size-1-time.indexStart) + time.unitWidth - 1;
        start = step/2;
        if (time.select != -1) {
            // This gives x = unitWidth*(select-indexStart) + (unitWidth-1)/2, the centre of the
            // selected column.
            step = (time.unitWidth*2)*(time.select-time.indexStart) + time.unitWidth - 1;
            start = step/2;
            paint.setColor(-18944);
            paint.setStrokeWidth(Render.selectLineThickness);
            canvas.drawLine(start, 0, start, layout.height, paint);
        }
    }
    
    public void onDrawScale(Canvas canvas, Layout scaleLayout, TimeScale time, ValueScale vScale) {
        if(data == null)
            return;
 
        // The labels use the shared range and the two-decimal df, matching measureValueScaleWidth.
        Render.onDrawScale(canvas, scaleLayout, time, vScale, diagramTextSize, scaleLines, df);
    }
}
