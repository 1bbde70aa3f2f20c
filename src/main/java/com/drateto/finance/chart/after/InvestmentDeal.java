/*
 * Plots one AfterData series as bars against a vertical range that is symmetric about zero. The
 * data callbacks parse the first column of every row into value, store 0 for text that fails to
 * parse, and keep its overall max and min. measureValueScale sets the visible range to plus and
 * minus the largest magnitude on screen, and measureValueScaleWidth uses max and min to size the
 * label column. The draw methods return early until data has been loaded.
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

public class InvestmentDeal extends TechFormula
{
  private static final int LINE_DEAL = 0;

  public static final int LayerId = 306;
  
  public static String name = messageProperties.getProperty("InvestmentDeal");
  public static String label1 = messageProperties.getProperty("InvestmentDealLabel1");
  
  private AfterData data = null;
  private int size;
  /**
   * max and min start at 0, so max is never below 0 and min never above 0, whatever the data.
   */
  private double max = 0;
  private double min = 0;
  private double[][] value;
  private Paint paint = new Paint();
  private int lines = 1;
  private int scaleLines = 4;
  private DecimalFormat df = new DecimalFormat("0.00");

	public InvestmentDeal() {
		formatPatterns = new String[] {label1 + ":%s"};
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
    return getLineTrend(index, timeScale, this.value);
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
      // start stops one below the last index, but not below 0, so size 1 reads row 0.
      int start = Math.max(0, Math.min(size - 2, timeScale.indexStart));
      // Example: size 50, indexStart 10, width 200 and unitWidth 8 give start 10 and end min(49,
      // 36) = 36.
      int end = Math.min(size - 1, timeScale.indexStart + chartLayout.width / timeScale.unitWidth + 1);

      // Seed is the absolute value of the start value, so a negative seed counts by its
      // magnitude.
      outputValueScale.max = Math.abs(value[start][0]);
      // Keeps the largest magnitude among the scanned rows; e.g. values 3, -7 and 5 give 7.
      for (int i = timeScale.indexStart + 1; i <= end; i++) {
        if (outputValueScale.max < Math.abs(value[i][0])) {
          outputValueScale.max = Math.abs(value[i][0]);
        }
      }
      // Mirroring max makes the range symmetric, so zero sits at its midpoint; the example above
      // becomes -7..7.
      outputValueScale.min = (outputValueScale.max * -1.0D);
    }
    catch (Exception ex)
    {
      // Any exception in the scan, including a unitWidth of 0 in the division, gives 0..1.
      outputValueScale.min = 0;
      outputValueScale.max = 1;
    }
  }

  @Override
  public int measureValueScaleWidth()
  {
    paint.reset();
    paint.setTextSize(diagramTextSize);
    String str = df.format(Math.abs(max));
    String str2 = df.format(Math.abs(min));
    // Width fits the longer of |max| and |min| with two decimals, plus 8 pixels; e.g. max 1234.5
    // and min -20000 measure "1234.50" and "20000.00", so the second wins.
    return (int)Math.max(paint.measureText(str) + 8, paint.measureText(str2) + 8);
  }

  @Override
  public void onDataChange(ChartData rawChartData, int i)
  {
    // A null or non-AfterData argument is ignored, keeping the previous table.
    if (rawChartData instanceof AfterData) {
      data = ((AfterData)rawChartData);
      max = 0;
      min = 0;
      size = data.size();
      value = new double[size][lines];
      for (i = 0; i < size; i++) {
        for (int j = 0; j < lines; j++) {
          try {
            value[i][j] = Double.parseDouble(data.getValue(i, j));
          } catch (Exception e) {
            value[i][j] = 0;
          }

          // Only column 0 feeds max and min; with lines set to 1 that is every cell.
          if ((j == 0) && (max < value[i][j])) {
            max = value[i][j];
          }
          if ((j == 0) && (min > value[i][j]))
            min = value[i][j];
        }
      }
    }
  }

  @Override
  public void onDataInit(ChartData rawChartData)
  {
    // Null clears everything, which makes the measure and draw methods return early.
    if (rawChartData == null)
    {
      data = null;
      max = 0;
      min = 0;
      size = 0;
      value = ((double[][])null);
    } else if ((rawChartData instanceof AfterData)) {
      data = ((AfterData)rawChartData);
      max = 0;
      min = 0;
      size = data.size();
      value = new double[size][lines];

      for (int i = 0; i < size; i++) {
        for (int j = 0; j < lines; j++) {
          try {
            value[i][j] = Double.parseDouble(data.getValue(i, j));
          } catch (Exception e) {
            value[i][j] = 0;
          }

          if ((j == 0) && (max < value[i][j])) {
            max = value[i][j];
          }
          if ((j == 0) && (min > value[i][j]))
            min = value[i][j];
        }
      }
    }
  }

  @Override
  public void onDrawChart(Canvas canvas, Layout chartLayout, TimeScale timeScale, ValueScale valueScale)
  {
    // Grid is drawn before the data check, so an empty panel still shows it.
    Render.drawBackground(canvas, chartLayout, scaleLines);

    if ((data == null) || (size <= 0) || (value == null)) {
      return;
    }
    paint.reset();
    // Column 0 goes through the mid-bar renderer against the symmetric range from
    // measureValueScale.
    Render.drawMidBar(canvas, chartLayout.width, chartLayout.height, timeScale, valueScale, value, 0);

    int timeX = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;

    if (timeScale.select != -1) {
      // Centre of the selected column by integer arithmetic: unitWidth 8, indexStart 10 and select
      // 12 give (8*2*2 + 7)/2 = 39/2 = 19.
      float xxx = (timeScale.unitWidth * 2 * (timeScale.select - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;

      paint.setColor(-18944);
      paint.setStrokeWidth(Render.selectLineThickness);
      canvas.drawLine(xxx, 0.0F, xxx, chartLayout.height, paint);
    }
  }

  @Override
  public void onDrawScale(Canvas canvas, Layout chartLayout, TimeScale timeScale, ValueScale valueScale)
  {
    // Only a null data skips the scale labels, which use the two-decimal df.
    if (data == null) {
      return;
    }
    Render.onDrawScale(canvas, chartLayout, timeScale, valueScale, diagramTextSize, scaleLines, df);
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
