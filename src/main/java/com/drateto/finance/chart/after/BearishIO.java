/*
 * Charts two series from an AfterData source as lines on a shared value scale, with column 0 as
 * LINE_BUY and column 1 as LINE_SELL. onDataInit or onDataChange parses every row into value and
 * tracks max across both columns, and the other methods read only that cache. measureValueScale
 * takes the range of both lines over the visible window. onDrawChart draws both lines plus the
 * selection marker, passing the enabled flag set in onDataInit to each Render.drawLine call.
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
 * 盤後籌碼
 */
public class BearishIO extends TechFormula {
  static public final int LayerId = 310;
  public static String  name     = messageProperties.getProperty("BearishIO");
  public static String label1 = messageProperties.getProperty ("BearishIOLabel1");
  public static String label2 = messageProperties.getProperty("BearishIOLabel2");

  private AfterData data = null;
  // 訊號最大值
  private double max = 0;
  // 繪圖工具
  private Paint paint = new Paint();
  // 線索引
  private static final int LINE_BUY    = 0;
  private static final int LINE_SELL   = 1;
  // 線數
  private int lines = 2;
  // 資料筆數
  private int size;
  // 資料
  private double[][] value;
  // 刻度數
  private int scaleLines = 4;

  public BearishIO() {
    // Formats with up to three decimals and no padding, so 12.5 prints as 12.5 and 1.23456 as
    // 1.235.
    valueFormat = new DecimalFormat("0.###");
	    // formatPatterns and indexFormatPatterns are listed in LINE_BUY, LINE_SELL order, matching
	    // the column indexes of value.
	    formatPatterns = new String[]{label1 + ":%s" + PAGE,
		  			  label2 + ":%s" + PAGE};
	    indexFormatPatterns = new String[]{label1 + ":%s" + messageProperties.getProperty("WANPAGE"),
		  							 label2 + ":%s" + messageProperties.getProperty("WANPAGE")};
  }

  @Override
public int getAdvCount() {
    return lines;
  }

  /**
   * Trend and legend value come from the inherited getLineTrend and getLineValue helpers, applied
   * to the cached value array.
   */
  @Override
public int getAdvTend(int omit, TimeScale timeScale) {
    return (getLineTrend(omit, timeScale, value));
  }

  @Override
public String getAdvValue(int omit, TimeScale timeScale) {
    return (getLineValue(omit, timeScale, value));
  }

  @Override
public String getName() {
    return name;
  }

  @Override
  public int getScaleLines() {
    return scaleLines;
  }

  @Override
public Param newParam() {
    return (null);
  }

  @Override
public Param getParam() {
    return (null);
  }

  /**
   * Starts from the sentinels -Long.MAX_VALUE and Long.MAX_VALUE so that the first scanned cell
   * replaces both. Both lines feed max and min, so they share one scale: for buy 40 and sell -15
   * in the window, the range is -15..40. If no cell updates min, it falls back to 0, and if no
   * cell updates max, max becomes min + 1. An exception gives the range 0..1.
   */
  @Override
public void measureValueScale(Layout adviceLayout, Layout volumeLayout, TimeScale timeScale,
				  ValueScale valueScale) {
    try {
      if (data != null && size > 0) {
	int start = Math.max(0, Math.min(size - 2, timeScale.indexStart));
	int end = Math.min(size - 1, timeScale.indexStart + adviceLayout.width/timeScale.unitWidth+1);

	valueScale.max = -Long.MAX_VALUE;
	valueScale.min = Long.MAX_VALUE;

	while (start <= end) {
	  for (int i=0; i<2; ++i) {
	    if (valueScale.max < value[start][i])
	      valueScale.max = value[start][i];
	    // 最後一筆兩線皆為 0 時不列入最小值
	    if (valueScale.min > value[start][i]) {
	      // This keeps a trailing all-zero row out of min, so with earlier values 5 and 8 the
	      // minimum stays 5 instead of dropping to 0. That row still counts toward max.
	      if (!(start == size - 1 && value[start][LINE_BUY] == 0 && value[start][LINE_SELL] == 0))
		valueScale.min = value[start][i];
	    }
	  }

	  ++start;
	}

	if (valueScale.min == Long.MAX_VALUE)
	    valueScale.min = 0;
	if (valueScale.max == -Long.MAX_VALUE)
	    valueScale.max = valueScale.min + 1;
      }
    } catch (Exception e) {
      valueScale.min = 0;
      valueScale.max = 1;
    }
  }

  /**
   * The label width is measured from max, the largest value across both columns, formatted with
   * valueFormat, plus 8 pixels.
   */
  @Override
public int measureValueScaleWidth() {
    paint.reset();
    paint.setTextSize(diagramTextSize);
    String maxr = valueFormat.format(max);
    return ((int)(paint.measureText(maxr)+8));
  }

  /**
   * Rebuilds value and max from every row whatever when is, but leaves enabled as the last
   * onDataInit set it.
   */
  @Override
public void onDataChange(ChartData chartData, int when) {
    if (chartData instanceof AfterData) {
      data = (AfterData)chartData;
      max = 0;

      // 資料
      size = data.size();
      value = new double[size][lines];

      for (int i=0; i<size; ++i) {
	for (int j=0; j<2; j++ ) {
	    // As in onDataInit, a cell that cannot be parsed becomes 0.
	    try {
	      value[i][j] = Double.parseDouble(data.getValue(i, j));
	      if (max < value[i][j]) {
	        max = value[i][j];
	      }
	    } catch (Exception exc) {
	      value[i][j] = 0;
	    }
	}
      }
    }
  }

  /**
   * A null chartData clears data, size, value and max but does not touch enabled.
   */
  @Override
public void onDataInit(ChartData chartData) {
    if (chartData == null) {
      data = null;
      max = 0;
      size = 0;
      value = null;
    }else if (chartData instanceof AfterData) {
      data = (AfterData)chartData;
      max = 0;

      // 資料
      size = data.size();
      value = new double[size][lines];

      // enabled starts false and is set true after the last row is parsed, so it ends true
      // whenever size is above 0 and stays false for an empty source.
      enabled = false;

      for (int i=0; i<size; ++i) {
	for (int j=0; j<2; ++j) {
            try {
                value[i][j] = Double.parseDouble(data.getValue(i, j));
                if (max < value[i][j]) {
                   max = value[i][j];
                 }
              } catch (Exception exc) {
                //出錯時，資料= 0，可改為其他預設值
                value[i][j] = 0;
              }
	}

	if (i == size - 1) {
	  enabled = true;
	}
      }
    }
  }

  @Override
public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
    Render.drawBackground(canvas, layout, scaleLines);

    if (data != null && size > 0 && value != null) {
      paint.reset();

      Render.drawLine(canvas, Render.getColor(LINE_BUY), layout.width, layout.height,
		      timeScale, valueScale, value, LINE_BUY, enabled);
      Render.drawLine(canvas, Render.getColor(LINE_SELL), layout.width, layout.height,
		      timeScale, valueScale, value, LINE_SELL, enabled);

      // 最後一筆的 X 座標
      int lastI = size - 1;
      int lastX = (timeScale.unitWidth * 2 * (lastI - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;

      // 選取K棒
      if (timeScale.select != -1) {
	// Integer slot centre of the selected row: with unitWidth 8, select 12 and indexStart 10, (32
	// + 7) / 2 is 19.
	float x = (timeScale.unitWidth * 2 * (timeScale.select - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
	paint.setColor(-18944);
	paint.setStrokeWidth(Render.selectLineThickness);
	canvas.drawLine(x, 0, x, layout.height, paint);
      }
    }
  }

  @Override
public void onDrawScale(Canvas canvas, Layout valueScaleLayout, TimeScale timeScale,
			  ValueScale valueScale) {
    // The scale is labelled with valueFormat, the same three-decimal format used for the label
    // width.
    if (data != null) {
      Render.onDrawScale(canvas, valueScaleLayout, timeScale, valueScale, diagramTextSize, scaleLines,
			 valueFormat);
    }
  }

  @Override
public void setParam(Param param) {
  }

  @Override
  public void setScaleLines(int number) {
    scaleLines = number;
  }
}
