/*
 * Holds two series per AfterData row, holdings in column 0 and change in column 1. It draws change
 * as bars against its own range, valueScaleChange, and holdings as a line against the range passed
 * in by the caller. measureValueScale fills both ranges from the visible rows, so it must run
 * before onDrawChart. The data methods also set the inherited enabled flag, which is passed to
 * Render.drawLine with the holdings series.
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
 * 外資持倉與變動技術指標
 */
public class ForeignIO extends TechFormula {
 
    /**
     * 圖層ID, 名稱屬性文字
     */
    public static final int LayerId = 301;
    /**
     * These name and label texts are read from messageProperties when the class loads.
     */
    public static String name = messageProperties.getProperty("ForeignIO");
    public static String label1 = messageProperties.getProperty("ForeignIOLabel1");
    public static String label2 = messageProperties.getProperty("ForeignIOLabel2");
    
    /** 买卖持仓  */
    private static final int LINE_HOLD = 0;
    /** 买卖变动  */
    private static final int LINE_CHANGE = 1;
            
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
    private int lines = 2;
    /** Y軸線的數目 */
    private int scaleLines = 4;
    
    /** 买卖变动柱状线使用的Y軸範圍 */
    private ValueScale valueScaleChange = new ValueScale();
    
    public ForeignIO() {
    	// This format allows up to three decimals and is handed to Render.onDrawVolScale for the
    	// scale labels.
    	valueFormat = new DecimalFormat("0.###");
    	formatPatterns = new String[] {
            label1 + ":%s"+ TechFormula.PAGE,
            label2 + ":%s"+ TechFormula.PAGE
        };
    	// A second set of patterns, one per line in column order, appends the HUNDMILLION unit
    	// text in place of TechFormula.PAGE.
    	indexFormatPatterns = new String[] {
    			label1 + ":%s"+ messageProperties.getProperty("HUNDMILLION"),
    			label2 + ":%s"+ messageProperties.getProperty("HUNDMILLION")
        };
    	
    }
    
    public int getAdvCount() {
		return lines;
	}
    
    public int getAdvTend(int index, TimeScale timeScale) {
        return getLineTrend(index, timeScale, value);
    }

	public String getAdvValue(int index, TimeScale timeScale) {
        return getLineValue(index, timeScale, value);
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
            indexStart = Math.min(size-1, time.indexStart + chartLayout.width/time.unitWidth+1);
            
            // The ranges are seeded with the opposite extremes, so the first visible row that
            // qualifies replaces them.
            valueScale.max = Long.MIN_VALUE;
            valueScale.min = Long.MAX_VALUE;
            valueScaleChange.max = Long.MIN_VALUE;
            valueScaleChange.min = Long.MAX_VALUE;
            
            for (int i=indexEnd; i<=indexStart; ++i) {
                if (valueScale.max < value[i][LINE_HOLD])
                    valueScale.max = value[i][LINE_HOLD];     
                // The minimum skips the last row when both of its values are 0. Example: visible
                // holdings 500, 520 and a final 0/0 row give min 500, not 0. The maximum has no
                // such exclusion.
                if (valueScale.min > value[i][LINE_HOLD] && (i != size-1 ||  value[i][LINE_HOLD] != 0 || value[i][LINE_CHANGE] != 0))
                    valueScale.min = value[i][LINE_HOLD];                
                // valueScaleChange is reset on each call, so the change bar range follows the
                // visible rows.
                if (valueScaleChange.max < value[i][LINE_CHANGE])
                    valueScaleChange.max = value[i][LINE_CHANGE];
                // The same last-row exclusion applies to the change range, checked against both
                // columns of that row.
                if (valueScaleChange.min > value[i][LINE_CHANGE] && (i != size-1 ||  value[i][LINE_HOLD] != 0 || value[i][LINE_CHANGE] != 0))
                    valueScaleChange.min = value[i][LINE_CHANGE];             
            }
            
            // A sentinel that is still present means no row qualified. min then becomes 0 and max
            // becomes min + 1, so each range spans at least 1.
            if (valueScale.min == Long.MAX_VALUE)
            	valueScale.min = 0;
            if (valueScale.max == Long.MIN_VALUE)
                valueScale.max = valueScale.min + 1;
            if (valueScaleChange.min == Long.MAX_VALUE)
            	valueScaleChange.min = 0;
            if (valueScaleChange.max == Long.MIN_VALUE)
                valueScaleChange.max = valueScaleChange.min + 1;
        }
        catch (Exception e) {
            // Only the range passed in is reset here. valueScaleChange keeps whatever values the
            // loop had written before the exception.
            valueScale.min = 0;
            valueScale.max = 1;
        }
    }
    
    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // Casting truncates the holdings maximum. At 1,000,000 or more, the text "999999" sets the
        // width; below that the width comes from label3, plus 8 pixels in both cases.
        int digits = (int)max;
        return (int)(((digits >= 1000000 ? paint.measureText("999999") : paint.measureText(label3)) + 8));
    }
    
    public void onDataChange(ChartData ChartData, int type) 
    {
        if(ChartData instanceof AfterData) {
            data = (AfterData)ChartData;
            max = 0;
            size = data.size();
         // 設定此技術指標的大小
            value = new double[size][lines];
            // enabled is cleared and then set to true only when a value in the last row fails to
            // parse.
            enabled = false;
            
            for (int i=0; i<size; i++) { 
            	for (int j=0; j<lines; j++) {
	       			// Values that fail to parse are stored as 0, as in onDataInit.
	       			try {
	       			value[i][j] = Double.parseDouble(data.getValue(i, j));
	       			}catch(Exception e) {
	       				value[i][j] = 0;
	       				if(i == size-1)
	       					enabled = true;
	       			}
	       			
	       			// Only the holdings column feeds max. It starts at 0, so it never goes below
	       			// zero.
	       			if(j==LINE_HOLD && max < value[i][j])
	       	    		max =  value[i][j];
				}	
	         }
        }
    }
 
    public void onDataInit(ChartData chartData) {
        // The null branch clears the data fields but leaves enabled as it was.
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
            enabled = false;
            for (int i=0; i<size; i++) { 
            	for (int j=0; j<lines; j++) {	
            		try {
            		value[i][j] = Double.parseDouble(data.getValue(i, j));
            		}catch(Exception e) {
            			value[i][j] = 0;	
            			if(i == size-1)
            				enabled = true;
            		}	
            		if(j==LINE_HOLD && max < value[i][j])
	       	    		max =  value[i][j];
				}
            }
        } 
    }
    
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale time, ValueScale valueScale) {
 
        // 將此技術指標畫面背景的線畫出
        Render.drawBackground(canvas, layout, scaleLines);
 
        if (data == null || size <= 0 || value == null)
            return;
        paint.reset();      
        
        // 画买卖变动柱状线与买卖持仓线
    	Render.drawMidBar(canvas, layout.width, layout.height, time, valueScaleChange, value, LINE_CHANGE);
    	Render.drawLine(canvas, Render.getColor(0), layout.width, layout.height, time,
                valueScale, value, LINE_HOLD, enabled);
           
        // 處理當user有選取某時間點資料時, 將選取線顯示
        int start = 0;
        int step = (time.unitWidth*2)*(size-1-time.indexStart) + time.unitWidth - 1;
        start = step/2;
        if (time.select != -1) {
            // This gives x = unitWidth*(select-indexStart) + (unitWidth-1)/2. For example,
            // unitWidth 8, select 12 and indexStart 10 give step 39 and x = 19.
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
 
        // Only vScale is labelled, formatted with valueFormat. valueScaleChange is not passed to
        // the scale.
        Render.onDrawVolScale(canvas, scaleLayout, time, vScale, diagramTextSize, scaleLines, valueFormat);
    }
}
