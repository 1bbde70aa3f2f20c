/*
 * Loads one signed series from AfterData and draws it as bars around a middle zero line, with an
 * optional selection line. onDataInit or onDataChange parse each row into value and track the
 * overall max and min. measureValueScale then builds a range that is symmetric about zero from the
 * largest visible magnitude, so positive and negative bars share one scale. measureValueScaleWidth
 * sizes the label column from the wider of the formatted max and min, and onDrawChart and
 * onDrawScale hand the prepared ValueScale to Render.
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

// 自營商淨成交
public class DealersDeal extends TechFormula {
  //圖層ID
  public static final int LayerId = 307;
  /**
   * name and label1 are read from messageProperties once, at class load.
   */
  public static String name = messageProperties.getProperty("DealersDeal");
  private static final int LINE_DEAL = 0; //淨成交股數

  public static String label1 = messageProperties.getProperty("DealersDealLabel1");

  private AfterData data = null;

  private int size; //ChartData DataSize
  private double max = 0.0; //計算ValueScale上用的最大值
  /**
   * Starts at 0 and only falls, so it is never positive; it exists only to size the label column.
   */
  private double min = 0.0; //計算ValueScale下用的最小值
  private double value[][]; // [RequestSize][線數]
  private Paint paint = new Paint();

  private int lines = 1; //全部線數
  private int scaleLines = 4;
  private DecimalFormat df = new DecimalFormat("0.00");

  public DealersDeal() {
    // Has one legend pattern, matching the single line.
    formatPatterns = new String[]{
        label1 + ":%s",
    };
  }

  @Override
  public int getAdvCount() {
    // 圖的數量
    return lines;
  }

  @Override
  public int getAdvTend(int index, TimeScale ts) {
    // 圖的趨勢
    return getLineTrend(index, ts, value);
  }

  @Override
  public String getAdvValue(int index, TimeScale ts) {
    // 圖的數值
    return getLineValue(index, ts, value);
  }

  @Override
  public String getName() {
    // 技術線名稱
    return name;
  }

  @Override
  public int getScaleLines() {
    // 水平格線數
    return scaleLines;
  }

  @Override
  public void measureValueScale(Layout objLayout, Layout volLayout, TimeScale ts, ValueScale vs) {
    // 計算圖表的ValueScale, 每次Render前的事前工作
    try {
      if (data != null && size > 0) {
        // Capping at size - 2, but not below 0, keeps a single-row data set at index 0.
        int start = Math.max(0, Math.min(size - 2, ts.indexStart));
        // Last visible row is indexStart plus the visible units plus one, never past size - 1.
        int end = Math.min(size - 1, ts.indexStart + objLayout.width / ts.unitWidth + 1);

        // The top of the scale is seeded with a magnitude, so a negative first value still sets a
        // positive top.
        vs.max = Math.abs(value[start][0]);
        {
          // The pre-increment starts at indexStart + 1, so the first visible row only counts
          // through value[start], whose magnitude is taken with Math.abs.
          for (int i = ts.indexStart; ++i <= end; ) {
            if (vs.max < Math.abs(value[i][0])) vs.max = Math.abs(value[i][0]);
          }
          // Mirrors the top below zero. For example, visible values of -300 and 120 give max 300
          // and min -300, so drawMidBar puts zero in the middle.
          vs.min = vs.max * -1;
        }
      }
    } catch (Exception ex) {
      // Any exception, such as division by a zero unitWidth, resets the scale to 0..1.
      vs.min = 0;
      vs.max = 1;
    }
  }

  @Override
  public int measureValueScaleWidth() {
    // 計算ValueScale的Pixels Width
    paint.reset();
    paint.setTextSize(diagramTextSize);

    // Absolute values drop the minus sign, so both labels are measured without it.
    String max = df.format(Math.abs(this.max));
    String min = df.format(Math.abs(this.min));

    // Takes the wider label plus 8 pixels. For example, max 1500 and min -2500 are measured as
    // "1500.00" and "2500.00", and the second one wins.
    return (int) Math.max(this.paint.measureText(max) + 8, this.paint.measureText(min) + 8);
  }

  @Override
  public void onDataChange(ChartData cd, int pos) {
    // Other ChartData types leave the current state unchanged.
    if (cd instanceof AfterData) {
      data = (AfterData) cd;
      max = 0;
      min = 0;
      size = data.size();
      // With size 0 the array is empty, so drawing and scaling are skipped.
      value = new double[size][lines];

      for (int i = 0; i < size; ++i) {
        for (int j = 0; j < lines; ++j) {
          // As in onDataInit, a value that fails to parse is stored as 0.
          try {
            value[i][j] = Double.parseDouble(data.getValue(i, j));
          } catch (Exception ex) {
            value[i][j] = 0;
          }
          if (j == LINE_DEAL && max < value[i][j]) max = value[i][j];
          if (j == LINE_DEAL && min > value[i][j]) min = value[i][j];
        }
      } // for i
    }
  }

  @Override
  public void onDataInit(ChartData cd) {
    // A null input clears everything, so only the background gets drawn.
    if (cd == null) {
      data = null;
      max = 0;
      min = 0;
      size = 0;
      value = null;

    } else if (cd instanceof AfterData) {
      data = (AfterData) cd;
      max = 0;
      min = 0;
      size = data.size();
      value = new double[size][lines];

      for (int i = 0; i < size; ++i) {
        for (int j = 0; j < lines; ++j) {
          try {
            // A cell that fails to parse becomes 0, which still takes part in the max and min
            // checks.
            value[i][j] = Double.parseDouble(data.getValue(i, j));
          } catch (Exception ex) {
            value[i][j] = 0;
          }
          if (j == LINE_DEAL && max < value[i][j]) max = value[i][j];
          // Because min starts at 0, an all-positive series keeps min at 0.
          if (j == LINE_DEAL && min > value[i][j]) min = value[i][j];
        }
      } // for i
    }
  }

  @Override
  public void onDrawChart(Canvas canvas, Layout objLayout, TimeScale ts, ValueScale vs) {
    Render.drawBackground(canvas, objLayout, scaleLines);

    if (data != null && size > 0 && value != null) {
      int x;

      paint.reset();
      // drawMidBar takes vs, which measureValueScale made symmetric, and the LINE_DEAL column.
      Render.drawMidBar(canvas, objLayout.width, objLayout.height, ts, vs, value, LINE_DEAL);

      // 最新資料位置
      x = size - 1; // 最後資料位置
      x = ts.unitWidth * 2 * (x - ts.indexStart) + ts.unitWidth - 1;
      x = x / 2;

      // select mark
      x = ts.select;
      if (x != -1) {
        // The selection x is the centre of its unit cell, (unitWidth*2*offset + unitWidth - 1)/2,
        // using integer division.
        float select = (ts.unitWidth * 2 * (x - ts.indexStart) + ts.unitWidth - 1) / 2;
        paint.setColor(-18944);
        paint.setStrokeWidth(Render.selectLineThickness);
        canvas.drawLine(select, 0, select, objLayout.height, paint);
      }
    }
  }

  @Override
  public void onDrawScale(Canvas canvas, Layout objLayout, TimeScale ts, ValueScale vs) {
    // 繪製指標刻度
    if (data != null) {
      // Scale labels use df, so they show two decimals.
      Render.onDrawScale(canvas, objLayout, ts, vs, diagramTextSize, scaleLines, df);
    }
  }

  @Override
  public void setScaleLines(int scaleLines) {
    // 設定ValueScale的分割線數量
    this.scaleLines = scaleLines;
  }

  @Override
  public com.drateto.finance.chart.formula.Param getParam() {
    // Returns null because there are no tunable parameters, and setParam ignores any given.
    return null;
  }

  @Override
  public void setParam(Param param) {
  }

  @Override
  public com.drateto.finance.chart.formula.Param newParam() {
    return null;
  }
}
