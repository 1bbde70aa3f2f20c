/*
 * Turns each row of an AfterData source into one numeric series and draws it as bars around a zero
 * midline, with a vertical marker at the selected time index. onDataInit or onDataChange must run
 * first to fill data, size, value, max and min. measureValueScale then derives a range symmetric
 * about zero from the rows on screen. onDrawChart and onDrawScale read that same array and range,
 * while measureValueScaleWidth sizes the scale from the extremes of the whole data set.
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
 * 外資交易技術指標
 */
public class ForeignDeal extends TechFormula {
	
    /**
     * 圖層ID, 名稱屬性文字
     */
    public static final int LayerId = 305;
    /**
     * These strings are read from messageProperties when the class loads; label1 feeds the single
     * legend pattern built in the constructor.
     */
    public static String name = messageProperties.getProperty("ForeignDeal");
    public static String label1 = messageProperties.getProperty("ForeignDealLabel1");
    
    /**	交易數線 */
    private static final int LINE_DEAL = 0;
  
    /** 從資料來源接收到的資料 */
    private AfterData data = null;
    /** 資料上的最大值與最小值 */
    private double max = 0, min=0;
    /** 此技術指標畫面上會用到的數值 */
    private double value[][];
    /** 資料的大小 */
    private int size;
    /** 畫圖時使用的畫筆 */
    private Paint paint = new Paint();
    /** 技術指標的線數目 */
    private int lines = 1;
    /** Y軸線的數目 */
    private int scaleLines = 4;
    
    /**
     * This two-decimal format is used both to measure the scale width and to draw the scale
     * labels, so the measured width matches the drawn text.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    
    public ForeignDeal() {
        // There is one pattern per line, and lines is 1, so this array has one entry whose %s
        // receives the displayed value.
        formatPatterns = new String[] {
            label1 + ":%s",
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
    
    /**
     * On null data, null values or an empty series the method returns without touching valueScale,
     * so the caller's previous range stays in effect.
     */
    public void measureValueScale(Layout chartLayout, Layout scaleLayout, TimeScale time, ValueScale valueScale) {
        try {
            if (data == null || value == null)
                return;
            if (size <= 0)
                return;        

            // 計算與設定右邊的Y軸計算最大最小值
            int indexEnd, indexStart;
            // 得到螢幕第一筆(indexEnd)與最後一筆(indexStart)的index, 並且做一些調整
            indexEnd = Math.max(0, Math.min(size-2, time.indexStart));
            // Example: size 100, time.indexStart 90, width 300, unitWidth 10 gives indexEnd =
            // min(98, 90) = 90 and indexStart = min(99, 90 + 30 + 1) = 99. If unitWidth is 0, the
            // integer division throws and the catch block applies.
            indexStart = Math.min(size-1, time.indexStart + chartLayout.width/time.unitWidth+1);
            
            // Y軸以0為中心上下對稱, 取絕對值最大者
            valueScale.max = Math.abs(value[indexEnd][LINE_DEAL]);
	    	// The loop starts at time.indexStart+1 rather than indexEnd, because indexEnd was
	    	// already counted as the seed value; a negative start is clamped to zero.
	    	for (int i=Math.max(0, time.indexStart+1); i<=indexStart; ++i) {
	    		// Absolute values are compared so that large negative bars set the range as much
	    		// as positive ones. Visible values -40, 25 and 10 give max 40.
	    		if (valueScale.max < Math.abs(value[i][LINE_DEAL]))
	    			valueScale.max = Math.abs(value[i][LINE_DEAL]);	    					    		
	    	}	
	    	// Mirroring max puts zero in the middle, which matches the mid-bar drawing. In the
	    	// example above the range becomes -40..40.
	    	valueScale.min = (-1) * valueScale.max;
        }
        catch (Exception e) {
        	// Any exception, such as a division by zero or an index past the array, leaves a fixed
        	// 0..1 range so that drawing can continue.
        	valueScale.min = 0;
        	valueScale.max = 1;
        }
    }
    
    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // Because max starts at 0 and min never rises above 0, abs gives the magnitude of each
        // side. The wider of the two labels plus 8 pixels of padding becomes the width.
        String maxText = df.format(Math.abs(max));        
        String minTxt = df.format(Math.abs(min));
        return (int)Math.max(paint.measureText(maxText)+8, paint.measureText(minTxt)+8);
    }
    
    public void onDataChange(ChartData ChartData, int type) 
    {
        if(ChartData instanceof AfterData) {
            data = (AfterData)ChartData;
            // Both extremes restart at zero, so max never drops below 0 and min never rises above
            // 0, even if every value has the same sign.
            max = 0;
            min = 0;
            size = data.size();
         // 設定此技術指標的大小
            value = new double[size][lines];
            for (int i=0; i<size; i++) { 
            	for (int j=0; j<lines; j++) {	
	       			// As in onDataInit, a value that fails to parse becomes 0.
	       			try {
	       				// An unparsable value becomes 0, which also counts toward max and min.
	       				value[i][j] = Double.parseDouble(data.getValue(i, j));
	       			} catch(Exception e) {
	       				value[i][j] = 0;
	       			}
	       			if (j==LINE_DEAL && max < value[i][j])
	       	    		max =  value[i][j];
	       			if (j==LINE_DEAL && min > value[i][j])
	       	    		min =  value[i][j];
				}
            }	
        }
    }
 
    public void onDataInit(ChartData chartData) {
        // Clearing every field makes onDrawChart return after the background and makes onDrawScale
        // return at once.
        if (chartData == null) {
            data = null;
            max = 0;
            min = 0;
            value = null;
            size = 0;
            
        } 
        else if(chartData instanceof AfterData) {
            // Input that is neither null nor AfterData matches no branch, so the earlier state is
            // kept.
            data = (AfterData) chartData;
            max = 0;
            min = 0;
            size = data.size();
          // 設定此技術指標的大小
             value = new double[size][lines];
             for (int i=0; i<size; i++) { 
	            	for (int j=0; j<lines; j++) {	
		       			try{
		       				value[i][j] = Double.parseDouble(data.getValue(i, j));
		       			} catch(Exception e) {
		       			    value[i][j] = 0;				       			
		       			}
		       			
		       			if(j==LINE_DEAL && max < value[i][j])
		       	    		max =  value[i][j];
		       			if(j==LINE_DEAL && min > value[i][j])
		       	    		min =  value[i][j];
					}
	         }
        } 
    }
    
    /**
     * The background grid is drawn before the data check, so an empty chart still shows its lines.
     */
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale time, ValueScale valueScale) {
 
        // 將此技術指標畫面背景的線畫出
        Render.drawBackground(canvas, layout, scaleLines);
 
        if (data == null || size <= 0 || value == null)
            return;
        paint.reset();      
        
        // 画外资交易数柱状线
    	Render.drawMidBar(canvas, layout.width, layout.height, time, valueScale, value, LINE_DEAL);
        
        // 處理當user有選取某時間點資料時, 將選取線顯示
        int start = 0;
        int step = (time.unitWidth*2)*(size-1-time.indexStart) + time.unitWidth - 1;
        start = step/2;
        if (time.select != -1) {
            // This step works out to unitWidth*(select-indexStart) + (unitWidth-1)/2, the centre
            // of the selected column. For example, unitWidth 10, select 95 and indexStart 90 give
            // step 109 and x = 54.
            step = (time.unitWidth*2)*(time.select-time.indexStart) + time.unitWidth - 1;
            start = step/2;
            paint.setColor(-18944);
            paint.setStrokeWidth(Render.selectLineThickness);
            canvas.drawLine(start, 0, start, layout.height, paint);
        }
    }
    
    public void onDrawScale(Canvas canvas, Layout scaleLayout, TimeScale time, ValueScale vScale) {
        // Only data is checked here. Render.onDrawScale receives the range that measureValueScale
        // set.
        if(data == null)
            return;
 
        Render.onDrawScale(canvas, scaleLayout, time, vScale, diagramTextSize, scaleLines, df);
    }
}
