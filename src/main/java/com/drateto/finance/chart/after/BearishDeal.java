/*
 * Charts one series, taken from column 0 of an AfterData source, as bars centred on a value scale
 * that is symmetric around zero. onDataInit or onDataChange parses every row into value and tracks
 * max, and the drawing and legend methods then read only that cached array, so one of them must
 * run before the chart is measured or drawn. measureValueScale sizes the scale from the rows
 * visible in the TimeScale window. onDrawChart paints the background, the bars and the selection
 * line, and onDrawScale draws the labels with df.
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
 * 盤後空手籌碼
 */
public class BearishDeal extends TechFormula {
  public static String  name     = messageProperties.getProperty ("BearishDeal");
  public static String label1 = messageProperties.getProperty ("BearishDealLabel1");
  static public final int LayerId = 314;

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
  private DecimalFormat df = new DecimalFormat();

  public BearishDeal() {
    // Formats with at most two fraction digits, so 3.14159 becomes 3.14 in the scale labels and in
    // the width measurement.
    df.setMaximumFractionDigits(2);
    formatPatterns = new String[] {label1 + ":%s"};
  }

  @Override
public int getAdvCount() {
    return lines;
  }

  /**
   * Returns -1, 0 or 1 by comparing the selected row with the one before it, and a select of -1
   * means the last row. For values 5 then 3 the result is -1. On the first row, on equal values,
   * or when select is at or past size, the result stays 0.
   */
  @Override
public int getAdvTend(int omit, TimeScale timeScale) {
    int trend = 0;
    int select = timeScale.select;
    if (select == -1) {
      select = size - 1;
    }
    if (data != null && size > 0 && select < size) {
      double value_ = value[select][omit];
      if (select > 0) {
        double value0 = value[select - 1][omit];
        if (value0 > value_) {
          trend = -1;
        } else if (value0 < value_) {
          trend = 1;
        }
      }
    }
    return (trend);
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
   * The window runs from indexStart to the last index that fits the layout: with width 300,
   * unitWidth 10 and indexStart 20, end is 20 + 30 + 1 = 51, capped at size - 1. The largest
   * absolute value in that window becomes max and its negation becomes min, so negative and
   * positive bars share one zero line. Any exception, such as integer division when unitWidth is
   * 0, leaves the fallback range 0..1.
   */
  @Override
public void measureValueScale(Layout adviceLayout, Layout volumeLayout, TimeScale timeScale,
      ValueScale valueScale) {
    try {
      if (data != null && size > 0) {
        // Clamp the first visible index into 0..size-2, and not below 0, so a single row reads
        // row 0.
        int start = Math.max(0, Math.min(size - 2, timeScale.indexStart));
        int end = Math.min(size - 1, timeScale.indexStart
            + adviceLayout.width / timeScale.unitWidth + 1);

        valueScale.max = Math.abs(value[start][LINE_DEAL]);
        for (int i = start + 1; i <= end; i ++ ) {
          if (valueScale.max < Math.abs(value[i][LINE_DEAL])) {
            valueScale.max = Math.abs(value[i][LINE_DEAL]);
          }
        }
        // 上下刻度以最大值對稱
        valueScale.min = valueScale.max * -1;
      }
    } catch (Exception e) {
      valueScale.min = 0;
      valueScale.max = 1;
    }
  }

  /**
   * Width of the scale column is the pixel width of max formatted by df, plus 8. Because max
   * starts at 0 and only rises, data that is all negative measures as the text 0.
   */
  @Override
public int measureValueScaleWidth() {
    paint.reset();
    paint.setTextSize(diagramTextSize);
    String maxr = df.format(max);
    return ((int) (paint.measureText(maxr) + 8));
  }

  /**
   * Rebuilds size, value and max from scratch whatever the when argument is. A chartData that is
   * not AfterData leaves the previous state untouched.
   */
  @Override
public void onDataChange(ChartData chartData, int when) {
    if (chartData instanceof AfterData) {
      data = (AfterData) chartData;
      max = 0;

      // 資料
      size = data.size();
      value = new double[size][lines];
      for (int i = 0; i < size; i ++ ) {
        for (int j = 0; j < lines; j ++ ) {
          // As in onDataInit, a value that cannot be parsed is stored as 0.
          try {
            value[i][j] = Double.parseDouble(data.getValue(i, j));
            if (j == 0) {
              if (max < value[i][j]) {
                max = value[i][j];
              }
            }
          } catch (Exception exc) {
            value[i][j] = 0;
          }
        }
      }
    }
  }

  /**
   * A null chartData clears all cached state, which makes the draw and measure methods skip their
   * work through their data != null and size > 0 checks.
   */
  @Override
public void onDataInit(ChartData chartData) {
    if (chartData == null) {
      data = null;
      max = 0;
      size = 0;
      value = null;
    }else if (chartData instanceof AfterData) {
      data = (AfterData) chartData;
      max = 0;

      // 資料
      size = data.size();
      value = new double[size][lines];
      for (int i = 0; i < size; i ++ ) {
        for (int j = 0; j < lines; j ++ ) {
          try {
            value[i][j] = Double.parseDouble(data.getValue(i, j));
            if (j == 0) {
              if (max < value[i][j]) {
                max = value[i][j];
              }
            }
          } catch (Exception exc) {
        //出錯時，資料= 0，可改為其他預設值
        value[i][j] = 0;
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

      Render.drawMidBar(canvas, layout.width, layout.height,
          timeScale, valueScale, value, LINE_DEAL);


      // 最後一筆的 X 座標
      int lastI = size - 1;
      int lastX = (timeScale.unitWidth * 2 * (lastI - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;

      // 選取K棒
      if (timeScale.select != -1) {
        // Centre of the selected slot: with unitWidth 10, select 25 and indexStart 20, (200 + 9) /
        // 2 is 104, computed in integer arithmetic before the float conversion.
        float x = (timeScale.unitWidth * 2 * (timeScale.select - timeScale.indexStart) +
            timeScale.unitWidth - 1) / 2;
        paint.setColor(-18944);
        paint.setStrokeWidth(Render.selectLineThickness * 1);
        canvas.drawLine(x, 0, x, layout.height, paint);
      }
    }
  }

  @Override
public void onDrawScale(Canvas canvas, Layout valueScaleLayout, TimeScale timeScale,
      ValueScale valueScale) {
    // Labels are drawn only once data has been loaded, and df gives them at most two decimals.
    if (data != null) {
      Render.onDrawScale(canvas, valueScaleLayout, timeScale, valueScale,
          diagramTextSize, scaleLines, df);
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
