/*
 * Charts a single series from column 0 of an AfterData source as one line on a scale anchored at
 * zero. onDataInit or onDataChange parses every row into value and records the largest value in
 * max, which measureValueScaleWidth uses for the label width. measureValueScale takes only the
 * upper bound from the visible window and pins min to 0. onDrawChart draws the line and the
 * selection marker, and onDrawScale labels the axis with df.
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
 * 集中度
 */
public class BearishRate extends TechFormula {
  public static String  name     = messageProperties.getProperty("BearishRate");
  public static String label1 = messageProperties.getProperty ("BearishRateLabel1");
  static public final int LayerId = 317;

  private AfterData data = null;
  // 訊號最大值
  private double max = 0;
  // 繪圖工具
  private Paint paint = new Paint();
  // 線索引
  private static final int LINE_DEAL = 0;
  // 線數
  private int lines = 1;
  // 資料筆數
  private int size;
  // 資料
  private double[][] value;
  // 刻度數
  private int scaleLines = 4;
  // 數字格式
  private DecimalFormat df = new DecimalFormat("0.00");

  public BearishRate() {
	  formatPatterns = new String[] {label1 + ":%s"};
  }

  @Override
public int getAdvCount() {
    return lines;
  }

  /**
   * Trend and legend value are delegated to the inherited helpers over the cached value array.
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
   * Only max is searched, because min is fixed at 0 afterwards: values 2.1, 3.7 and 1.4 in the
   * window give the range 0..3.7. If no row is scanned, max falls back to 1, and any exception
   * gives 0..1.
   */
  @Override
public void measureValueScale(Layout adviceLayout, Layout volumeLayout, TimeScale timeScale,
				  ValueScale valueScale) {
    try {
      if (data != null && size > 0) {
	int start = Math.max(0, Math.min(size - 2, timeScale.indexStart));
	int end = Math.min(size - 1, timeScale.indexStart + adviceLayout.width/timeScale.unitWidth+1);

	valueScale.max = -Long.MAX_VALUE;

	while (start <= end) {
	  for (int i=0; i<lines; ++i) {
	    if (valueScale.max < value[start][i])
	      valueScale.max = value[start][i];
	  }

	  ++start;
	}

	valueScale.min = 0;
	if (valueScale.max == -Long.MAX_VALUE)
	    valueScale.max = valueScale.min + 1;
      }
    } catch (Exception e) {
      valueScale.min = 0;
      valueScale.max = 1;
    }
  }

  @Override
public int measureValueScaleWidth() {
    paint.reset();
    paint.setTextSize(diagramTextSize);
    // df always shows two decimals, so a max of 3.5 is measured as the text 3.50 plus 8 pixels.
    String maxr = df.format(max);
    return ((int)(paint.measureText(maxr)+8));
  }

  /**
   * Rebuilds value, max and enabled from every row whatever when is. The max check runs after the
   * catch, so a cell that failed to parse is compared as 0, which never raises max above its
   * starting 0.
   */
  @Override
public void onDataChange(ChartData chartData, int when) {
    if (chartData instanceof AfterData) {
      data = (AfterData)chartData;
      max = 0;

      // 資料
      size = data.size();
      value = new double[size][lines];

      enabled = false;

      for (int i=0; i<size; ++i) {
	for (int j=0; j<lines; ++j) {
	    // As in onDataInit, a parse failure stores 0, and in the last row sets enabled.
	    try {
	      value[i][j] = Double.parseDouble(data.getValue(i, j));
	    } catch (Exception exc) {
	      value[i][j] = 0;
	      if (i == size - 1) {
	        enabled = true;
	      }
	    }
	    if (j == 0) {
	      if (max < value[i][j]) {
		max = value[i][j];
	      }
	    }
	}
      }
    }
  }

  /**
   * A null chartData clears data, size, value and max, so drawing and scaling skip their work,
   * while enabled keeps its earlier value.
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

      enabled = false;

      for (int i=0; i<size; ++i) {
	for (int j=0; j<lines; ++j) {
	    try {
                value[i][j] = Double.parseDouble(data.getValue(i, j));
              } catch (Exception exc) {
                //出錯時，資料= 0，可改為其他預設值
				value[i][j] = 0;
				if (i == size - 1) {
					  enabled = true;
				}
			}
	    if (j == 0) {
	      if (max < value[i][j]) {
		max = value[i][j];
	      }
	    }
	}
      }
    }
  }

  @Override
public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
    Render.drawBackground(canvas, layout, scaleLines);

    if (data != null && size > 0 && value != null) {
      paint.reset();

      // The enabled flag from the last parse is passed through to Render.drawLine together with
      // the LINE_DEAL column.
      Render.drawLine(canvas, Render.getColor(LINE_DEAL), layout.width, layout.height,
      timeScale, valueScale, value, LINE_DEAL, enabled);

      // 最後一筆的 X 座標
      int lastI = size - 1;
      int lastX = (timeScale.unitWidth * 2 * (lastI - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;

      // 選取K棒
      if (timeScale.select != -1) {
	// Integer slot centre of the selected row: with unitWidth 12, select 7 and indexStart 5, (48 +
	// 11) / 2 is 29.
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
    // No scale labels are drawn until data has been loaded.
    if (data != null) {
      Render.onDrawScale(canvas, valueScaleLayout, timeScale, valueScale, diagramTextSize, scaleLines,
			 df);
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
