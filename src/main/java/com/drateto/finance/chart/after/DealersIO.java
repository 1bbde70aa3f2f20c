/*
 * Loads two series from AfterData, holdings and their change, and draws the change as bars around
 * zero with the holdings as a line over them. The two series use separate vertical ranges.
 * measureValueScale fills the caller's vs for the holdings and the private valueScaleChange for
 * the change, so it must run before onDrawChart. Parsing records in skipLast whether the last row
 * had an unparsable cell, and that flag is passed to the line renderer. Only the holdings range is
 * labelled, through onDrawVolScale.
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

// 自營商庫存
public class DealersIO extends TechFormula {
  //圖層ID
  public static final int LayerId = 303;
  public static String name = messageProperties.getProperty("DealersIO");
  private static final int LINE_HOLD = 0; //自營商庫存股數
  /**
   * Column 1 of value holds the change series that is drawn as bars.
   */
  private static final int LINE_CHANGE = 1; //自營商庫存股數變化

  public static String label1 = messageProperties.getProperty("DealersIOLabel1");
  public static String label2 = messageProperties.getProperty("DealersIOLabel2");

  private AfterData data = null;

  private int size; //ChartData DataSize
  private double max = 0.0; //計算ValueScale上用的最大值
  private double value[][]; // [RequestSize][線數]
  private Paint paint = new Paint();

  /**
   * The two columns are LINE_HOLD (0) and LINE_CHANGE (1).
   */
  private int lines = 2; //全部線數
  private int scaleLines = 4;
  /**
   * Owned here and filled only by measureValueScale, so the bars in onDrawChart use whatever range
   * that method last computed.
   */
  private ValueScale valueScaleChange = new ValueScale();

  public DealersIO() {
    // Shows up to three decimals; onDrawScale uses it for the holdings labels.
    valueFormat = new DecimalFormat("0.###");
    formatPatterns = new String[]{
        label1 + ":%s" + PAGE,
        label2 + ":%s" + PAGE,
    };

    // An alternate pair of legend patterns that ends with the HUNDMILLION text instead of PAGE.
    indexFormatPatterns = new String[]{
        label1 + ":%s" + messageProperties.getProperty("HUNDMILLION"),
        label2 + ":%s" + messageProperties.getProperty("HUNDMILLION"),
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
        int start = Math.max(0, Math.min(size - 2, ts.indexStart));
        // Last visible row is capped at size - 1; for example, indexStart 10 with 40 visible units
        // and 30 rows gives 29.
        int end = Math.min(size - 1, ts.indexStart + objLayout.width / ts.unitWidth + 1);

        vs.max = value[start][0];
        // The first assignment is overwritten; the sentinels let any visible value replace them.
        // start is never below 0, so a single row reads value[0].
        vs.max = Long.MIN_VALUE;
        vs.min = Long.MAX_VALUE;
        valueScaleChange.max = Long.MIN_VALUE;
        valueScaleChange.min = Long.MAX_VALUE;

        // Both ranges scan the same inclusive window, start through end.
        for (int i = start; i <= end; ++i) {
          if (vs.max < value[i][0])
            vs.max = value[i][0];
          // Only the minimums skip the trailing all-zero row. For example, visible holdings of
          // 5000 to 8000 keep min 5000 instead of dropping to 0.
          if (vs.min > value[i][0])
            if (i != (size - 1) || value[i][0] != 0 || value[i][1] != 0) //排除最後一筆全為0的資料
              vs.min = value[i][0];

          // valueScaleChange is reset on each call, so its range follows the visible rows only.
          if (valueScaleChange.max < value[i][1])
            valueScaleChange.max = value[i][1];
          // The same exclusion keeps a trailing 0,0 row from setting the change floor to 0.
          if (valueScaleChange.min > value[i][1])
            if (i != (size - 1) || value[i][0] != 0 || value[i][1] != 0) //排除最後一筆全為0的資料
              valueScaleChange.min = value[i][1];
        }

        // A sentinel left in place means no row set that bound, so the bound falls back to 0 for a
        // min and to min + 1 for a max. If only the excluded trailing row is visible, max becomes
        // 0 while min falls back to 0.
        if (vs.min == Long.MAX_VALUE) vs.min = 0;
        if (vs.max == Long.MIN_VALUE) vs.max = vs.min + 1;
        if (valueScaleChange.min == Long.MAX_VALUE) valueScaleChange.min = 0;
        if (valueScaleChange.max == Long.MIN_VALUE) valueScaleChange.max = valueScaleChange.min + 1;
      }
    } catch (Exception ex) {
      // Only vs is reset on an exception; valueScaleChange keeps whatever values it had reached.
      vs.min = 0;
      vs.max = 1;
    }
  }

  @Override
  public int measureValueScaleWidth() {
    // 計算ValueScale的Pixels Width
    paint.reset();
    paint.setTextSize(diagramTextSize);

    // When max, truncated to int, reaches 1,000,000 the width of "999999" is used; otherwise the
    // width of label3 is used. Either way 8 pixels are added.
    return (int) (((int) this.max >= 1000000 ? this.paint.measureText("999999") : this.paint.measureText(label3)) + 8);
  }

  @Override
  public void onDataChange(ChartData cd, int pos) {
    if (cd instanceof AfterData) {
      data = (AfterData) cd;
      max = 0;
      size = data.size();
      value = new double[size][lines];
      // skipLast is cleared on every load so that a flag from earlier data never carries over.
      skipLast = false;

      for (int i = 0; i < size; ++i) {
        for (int j = 0; j < lines; ++j) {
          // As in onDataInit, a value that fails to parse is stored as 0 and, in the last row,
          // sets skipLast.
          try {
            value[i][j] = Double.parseDouble(data.getValue(i, j));
            // max covers only holdings that parsed successfully, and it starts at 0.
            if (j == LINE_HOLD && max < value[i][j]) max = value[i][j];
          } catch (Exception ex) {
            value[i][j] = 0;
            // A failure in either column of the last row sets skipLast.
            if (i == (size - 1)) {
              skipLast = true;
            }
          }
        }
      } // for i
    }
  }

  /**
   * Tells Render.drawLine how to treat the last holdings point when that row failed to parse.
   */
  private boolean skipLast = false;

  @Override
  public void onDataInit(ChartData cd) {
    if (cd == null) {
      data = null;
      max = 0;
      size = 0;
      value = null;

    } else if (cd instanceof AfterData) {
      data = (AfterData) cd;
      max = 0;
      size = data.size();
      // Each reload replaces the array; size 0 leaves it empty and skips drawing.
      value = new double[size][lines];
      skipLast = false;

      for (int i = 0; i < size; ++i) {
        for (int j = 0; j < lines; ++j) {
          try {
            value[i][j] = Double.parseDouble(data.getValue(i, j));
            if (j == LINE_HOLD && max < value[i][j]) max = value[i][j];
          } catch (Exception ex) {
            value[i][j] = 0;
            if (i == (size - 1)) {
              skipLast = true;
            }
          }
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
      // The bars are scaled by valueScaleChange, not by vs, so their height does not depend on the
      // holdings range.
      Render.drawMidBar(canvas, objLayout.width, objLayout.height, ts, valueScaleChange, value, LINE_CHANGE);
      // The holdings line is drawn after the bars, so it sits on top of them.
      Render.drawLine(canvas, Render.getColor(LINE_HOLD), objLayout.width, objLayout.height, ts, vs, value, LINE_HOLD, skipLast); // 持股水位

      // 最新資料位置
      x = size - 1; // 最後資料位置
      x = ts.unitWidth * 2 * (x - ts.indexStart) + ts.unitWidth - 1;
      x = x / 2;

      // select mark
      x = ts.select;
      if (x != -1) {
        // Centres the selection line in its unit cell, using the same formula as the other charts
        // in this package.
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
      // Only the holdings range in vs gets labels, formatted with valueFormat; the change bars
      // have no scale of their own.
      Render.onDrawVolScale(canvas, objLayout, ts, vs, diagramTextSize, scaleLines, valueFormat);
    }
  }

  @Override
  public void setScaleLines(int scaleLines) {
    // 設定ValueScale的分割線數量
    this.scaleLines = scaleLines;
  }

  @Override
  public com.drateto.finance.chart.formula.Param getParam() {
    // Returns null because there are no parameters; setParam accepts and ignores one.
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
