/*
 * Plots four series from AfterData rows as coloured lines in one panel. onDataInit or onDataChange
 * parses every cell of each row into the value table, stores 0 for text that fails to parse, and
 * records the largest cell in max. measureValueScale then sizes the vertical range from the
 * visible rows, and measureValueScaleWidth sizes the label column from max. onDrawChart and
 * onDrawScale read value and the scale passed back to them. Data must be loaded before the measure
 * and draw calls produce anything, since each returns early while data is null.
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

public class FuturesOpen extends TechFormula
{
  private static final int LINE_FOREIGN = 0;
  private static final int LINE_DEALERS = 1;
  private static final int LINE_INVESTMENT = 2;
  private static final int LINE_TOTAL = 3;

  public static final int LayerId = 325;
  
  public static String name = messageProperties.getProperty("FuturesOpen");
  public static String label1 = messageProperties.getProperty("FuturesOpenLabel1");
  public static String label2 = messageProperties.getProperty("FuturesOpenLabel2");
  public static String label3 = messageProperties.getProperty("FuturesOpenLabel3");
  public static String label4 = messageProperties.getProperty("FuturesOpenLabel4");
  
  /**
   * data, size, value and max are replaced together by the two data callbacks; value is indexed
   * [row][column] with lines columns, one per plotted series.
   */
  private AfterData data = null;
  private int size;
  /**
   * max starts at 0, so when every cell is negative it stays 0 and the label width is measured for
   * "0.00".
   */
  private double max = 0;
  private double[][] value;
  private Paint paint = new Paint();
  private int lines = 4;
  /**
   * Number of horizontal grid divisions handed to the background and scale renderers;
   * setScaleLines can change it.
   */
  private int scaleLines = 4;
  private DecimalFormat df = new DecimalFormat("0.00");

  public FuturesOpen() {
	  // One pattern per series, in column order, each filling %s with the value text.
	  formatPatterns = new String[]{label1 + ":%s", label2 + ":%s", label3 + ":%s", label4 + ":%s"};
  }
  
  @Override
  public int getAdvCount()
  {
    return this.lines;
  }

  @Override
  public String getAdvValue(int index, TimeScale timeScale)
  {
    // Formats the row under index through the inherited helper, using the patterns set in the
    // constructor.
    return getFormattedValue(index, timeScale, value);
  }
  
  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public int getScaleLines() {
    return scaleLines;
  }

  @Override
  public void measureValueScale(Layout chartLayout, Layout mainLayout, TimeScale timeScale, ValueScale outputValueScale) {
    try {
      // With nothing loaded, outputValueScale keeps whatever range it already had.
      if ((data == null) || (size <= 0)) {
        return;
      }
      // Clamping to size - 2 keeps start one below the last index; with size 1 start stays at 0.
      int start = Math.max(0, Math.min(size - 2, timeScale.indexStart));
      // end reaches one column past the count that fits the width; e.g. size 100, indexStart 60,
      // width 300 and unitWidth 10 give start 60 and end min(99, 91) = 91. A unitWidth of 0 throws
      // in the division and falls to the catch.
      int end = Math.min(size - 1, timeScale.indexStart + chartLayout.width / timeScale.unitWidth + 1);
      // Sentinel extremes let the first visited cell replace both; all four columns of each
      // visible row feed one shared range.
      outputValueScale.max = Long.MIN_VALUE;
      outputValueScale.min = Long.MAX_VALUE;
      for (int i = start; i <= end; i++) {
        for (int j = 0; j < lines; j++) {
          if (outputValueScale.max < value[i][j]) {
            outputValueScale.max = value[i][j];
          }
          if (outputValueScale.min > value[i][j])
            outputValueScale.min = value[i][j];
        }
      }
      // If the loop visited no row the sentinels survive, and the range falls back to 0..1.
      if (outputValueScale.min == 9223372036854775807L) {
        outputValueScale.min = 0;
      }
      if (outputValueScale.max == -9223372036854775808L)
        outputValueScale.max = (outputValueScale.min + 1);
    }
    catch (Exception ex)
    {
      // Any exception in the scan yields the fixed range 0..1.
      outputValueScale.min = 0;
      outputValueScale.max = 1;
    }
  }

  @Override
  public int measureValueScaleWidth()
  {
    paint.reset();
    paint.setTextSize(diagramTextSize);
    String str = df.format(max);
    // Width of max printed with two decimals at the chart text size, plus 8 pixels of padding.
    return ((int)(paint.measureText(str) + 8));
  }

  @Override
  public void onDataChange(ChartData rawChartData, int dataCount)
  {
    // Unlike onDataInit, a null or non-AfterData argument is ignored and the previous table stays.
    if (rawChartData instanceof AfterData) {
      data = ((AfterData)rawChartData);
      max = 0;
      size = data.size();
      value = new double[size][lines];
      for (int i = 0; i < size; i++) {
        for (int j = 0; j < lines; j++) {
          // As in onDataInit, a value that cannot be parsed is taken as 0.
          try {
            value[i][j] = Double.parseDouble(data.getValue(i, j));
          } catch (Exception e) {
            value[i][j] = 0;
          }
          if (max < value[i][j]) {
            max = value[i][j];
          }
        }
      }
    }
  }

  @Override
  public void onDataInit(ChartData rawChartData)
  {
    // A null source clears all state so the measure and draw methods return early; a non-AfterData
    // source leaves state unchanged.
    if (rawChartData == null)
    {
      data = null;
      max = 0;
      size = 0;
      value = ((double[][])null);
    } else if ((rawChartData instanceof AfterData)) {
      data = ((AfterData)rawChartData);
      max = 0;
      size = data.size();
      value = new double[size][lines];

      for (int i = 0; i < size; i++) {
        for (int j = 0; j < lines; j++) {
          try {
            value[i][j] = Double.parseDouble(data.getValue(i, j));
          } catch (Exception e) {
            value[i][j] = 0;
          }

          if (max < value[i][j])
            max = value[i][j];
        }
      }
    }
  }

  @Override
  public void onDrawChart(Canvas canvas, Layout chartLayout, TimeScale timeScale, ValueScale valueScale)
  {
    // The background grid is drawn before the data check, so an empty panel still shows it.
    Render.drawBackground(canvas, chartLayout, scaleLines);

    if ((data == null) || (size <= 0) || (value == null)) {
      return;
    }
    paint.reset();
    // Column j is drawn with palette colour j, one call per series.
    Render.drawLine(canvas, Render.getColor(0), chartLayout.width, chartLayout.height, timeScale, valueScale, value, 0);

    Render.drawLine(canvas, Render.getColor(1), chartLayout.width, chartLayout.height, timeScale, valueScale, value, 1);

    Render.drawLine(canvas, Render.getColor(2), chartLayout.width, chartLayout.height, timeScale, valueScale, value, 2);

    Render.drawLine(canvas, Render.getColor(3), chartLayout.width, chartLayout.height, timeScale, valueScale, value, 3);

    int timeX = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;

    if (timeScale.select != -1) {
      // x is the centre of the selected column: with unitWidth 10, indexStart 2 and select 5,
      // (10*2*3 + 9)/2 = 69/2 = 34 by integer division before the float conversion.
      float xxx = (timeScale.unitWidth * 2 * (timeScale.select - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;

      // Fixed colour for the selection marker, drawn at the shared selection stroke width.
      paint.setColor(-18944);
      paint.setStrokeWidth(Render.selectLineThickness);
      canvas.drawLine(xxx, 0.0F, xxx, chartLayout.height, paint);
    }
  }

  @Override
  public void onDrawScale(Canvas canvas, Layout chartLayout, TimeScale timeScale, ValueScale valueScale)
  {
    // Only a null data skips the scale; a loaded but empty table still draws it.
    if (data == null) {
      return;
    }
    Render.onDrawScale(canvas, chartLayout, timeScale, valueScale, diagramTextSize, scaleLines, df);
  }

  /**
   * No adjustable parameters: setParam ignores its argument and both getters return null.
   */
  @Override
  public void setParam(Param param)
  {
  }

  @Override
  public Param getParam() {
    return null;
  }

  @Override
  public Param newParam() {
    return null;
  }

  @Override
  public void setScaleLines(int scaleLines) {
    this.scaleLines = scaleLines;
  }
}
