/*
 * Plots two AfterData columns in one panel: column 0 as a line against the caller's value scale
 * and column 1 as bars against a private second scale. The data callbacks parse each cell, store 0
 * for text that fails to parse, and then set the inherited enabled flag; they also track the
 * overall maximum of column 0 in max. measureValueScale fills both scales from the visible rows,
 * and onDrawChart must run after it so that valueScaleChange holds the range for the bars. Scale
 * labels use the three-decimal valueFormat.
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

public class InvestmentIO extends TechFormula
{
  private static final int LINE_HOLD = 0;
  private static final int LINE_CHANGE = 1;

  public static final int LayerId = 302;
  
  public static String name = messageProperties.getProperty("InvestmentIO");
  public static String label1 = messageProperties.getProperty("InvestmentIOLabel1");
  public static String label2 = messageProperties.getProperty("InvestmentIOLabel2");
  
  private AfterData data = null;
  private int size;
  /**
   * Largest column-0 value over all rows, starting at 0; only measureValueScaleWidth reads it.
   */
  private double max = 0;
  private double[][] value;
  private Paint paint = new Paint();
  private int lines = 2;
  private int scaleLines = 4;
  /**
   * Second range, for column 1 only; measureValueScale writes it and onDrawChart reads it, and it
   * is never passed back to the caller.
   */
  private ValueScale valueScaleChange = new ValueScale();

	public InvestmentIO() {
		// Up to three decimal places, with no trailing zeros.
		valueFormat = new DecimalFormat("0.###");
		// formatPatterns end each label with the inherited PAGE text, while indexFormatPatterns
		// end with the HUNDMILLION message instead.
		formatPatterns = new String[] {label1 + ":%s" + PAGE, label2 + ":%s" + PAGE};
		indexFormatPatterns = new String[] {label1 + ":%s" + messageProperties.getProperty("HUNDMILLION"), label2 + ":%s" + messageProperties.getProperty("HUNDMILLION")};
	}
  
  @Override
  public int getAdvCount()
  {
    return this.lines;
  }

  @Override
  public int getAdvTend(int index, TimeScale timeScale)
  {
    // Trend and value text for the row under index come from inherited helpers reading the parsed
    // table.
    return getLineTrend(index, timeScale, value);
  }

  @Override
  public String getAdvValue(int index, TimeScale timeScale)
  {
    return getLineValue(index, timeScale, value);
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
      if ((data == null) || (size <= 0)) {
        return;
      }
      int start = Math.max(0, Math.min(size - 2, timeScale.indexStart));
      // Example: size 30, indexStart 5, width 120 and unitWidth 6 give start 5 and end min(29, 26)
      // = 26.
      int end = Math.min(size - 1, timeScale.indexStart + chartLayout.width / timeScale.unitWidth + 1);
      if (value == null) {
        return;
      }
      outputValueScale.max = value[start][0];
      outputValueScale.max = Long.MIN_VALUE;
      // Both scales start from sentinels so the first counted cell sets each extreme.
      outputValueScale.min = Long.MAX_VALUE;
      valueScaleChange.max = Long.MIN_VALUE;
      valueScaleChange.min = Long.MAX_VALUE;
      for (int i = start; i <= end; i++) {
        if (outputValueScale.max < value[i][0])
          outputValueScale.max = value[i][0];
        // A cell may lower a minimum unless it sits in the last row and both of that row's values
        // are 0; e.g. visible column 0 of 50, 40 and a last row of 0 and 0 gives min 40 and max
        // 50. Such a row can still set a maximum.
        if ((outputValueScale.min > value[i][0]) && (
          (i != size - 1) || (value[i][0] != 0.0D) || (value[i][1] != 0.0D)

        ))
        {
          outputValueScale.min = value[i][0];
        }
        // The change scale is reset before this loop, so its extremes cover only the visible range.
        if (valueScaleChange.max < value[i][1]) {
          valueScaleChange.max = value[i][1];
        }
        if ((valueScaleChange.min > value[i][1]) && (
          (i != size - 1) || (value[i][0] != 0.0D) || (value[i][1] != 0.0D)

        ))
        {
          valueScaleChange.min = value[i][1];
        }
      }
      // Sentinels that survive mean no cell was counted; each scale then falls back to 0 for min
      // and min + 1 for max.
      if (outputValueScale.min == 9223372036854775807L)
        outputValueScale.min = 0;
      if (outputValueScale.max == -9223372036854775808L)
        outputValueScale.max = (outputValueScale.min + 1);
      if (valueScaleChange.min == 9223372036854775807L)
        valueScaleChange.min = 0;
      if (valueScaleChange.max == -9223372036854775808L)
        valueScaleChange.max = (valueScaleChange.min + 1);
    }
    catch (Exception ex) {
      // Only the caller's scale is reset here; valueScaleChange is not touched and keeps its last
      // values.
      outputValueScale.min = 0;
      outputValueScale.max = 1;
    }
  }

  @Override
  public int measureValueScaleWidth()
  {
    paint.reset();
    paint.setTextSize(diagramTextSize);

    // When max truncated to int is at least 1,000,000 the column is sized for the text "999999",
    // otherwise for label3; 8 pixels of padding follow.
    boolean sizeT = (int)max >= 1000000;
    float w = sizeT ? paint.measureText("999999") : paint.measureText(label3);

    return (int)(w + 8);
  }

  @Override
  public void onDataChange(ChartData rawChartData, int dataCount)
  {
    // A null or non-AfterData argument is ignored, leaving the previous state.
    if (rawChartData instanceof AfterData) {
      data = ((AfterData)rawChartData);
      max = 0;
      size = data.size();
      value = new double[size][lines];
      // Cleared before the scan, so the flag reflects only the newly loaded rows; onDrawChart
      // hands it to the line renderer for column 0.
      enabled = false;

      for (int i = 0; i < size; i++) {
        for (int j = 0; j < lines; j++) {
          // As in onDataInit, a value that fails to parse is stored as 0 and sets enabled.
          try {
            value[i][j] = Double.parseDouble(data.getValue(i, j));
          } catch (Exception e) {
            value[i][j] = 0;
            enabled = true;
          }
          if ((j == 0) && (max < value[i][j]))
            max = value[i][j];
        }
      }
    }
  }

  @Override
  public void onDataInit(ChartData rawChartData)
  {
    // Null clears the table but leaves enabled as it was.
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
      enabled = false;
      for (int i = 0; i < size; i++) {
        for (int j = 0; j < lines; j++) {
          try {
            value[i][j] = Double.parseDouble(data.getValue(i, j));
          } catch (Exception e) {
            value[i][j] = 0;
            enabled = true;
          }

          if ((j == 0) && (max < value[i][j]))
            max = value[i][j];
        }
      }
    }
  }

  @Override
  public void onDrawChart(Canvas canvas, Layout chartLayout, TimeScale timeScale, ValueScale valueScale)
  {
    Render.drawBackground(canvas, chartLayout, scaleLines);

    if ((data == null) || (size <= 0) || (value == null)) {
      return;
    }
    paint.reset();
    // Bars for column 1 are drawn first against valueScaleChange, then the column-0 line over them
    // against the caller's scale.
    Render.drawMidBar(canvas, chartLayout.width, chartLayout.height, timeScale, valueScaleChange, value, 1);

    Render.drawLine(canvas, Render.getColor(0), chartLayout.width, chartLayout.height, timeScale, valueScale, value,
      0, enabled);

    int timeX = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;

    if (timeScale.select != -1) {
      // Centre of the selected column: unitWidth 6, indexStart 5 and select 9 give (6*2*4 + 5)/2 =
      // 53/2 = 26 by integer division.
      float xxx = (timeScale.unitWidth * 2 * (timeScale.select - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;

      // Fixed marker colour, drawn at the shared selection stroke width.
      paint.setColor(-18944);
      paint.setStrokeWidth(Render.selectLineThickness);
      canvas.drawLine(xxx, 0.0F, xxx, chartLayout.height, paint);
    }
  }

  @Override
  public void onDrawScale(Canvas canvas, Layout chartLayout, TimeScale timeScale, ValueScale valueScale)
  {
    if (data == null) {
      return;
    }
    // Labels are drawn by Render.onDrawVolScale using valueFormat; only a null data skips them.
    Render.onDrawVolScale(canvas, chartLayout, timeScale, valueScale, diagramTextSize, scaleLines, valueFormat);
  }

  /**
   * No adjustable parameters: the setter ignores its argument and both getters return null.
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
