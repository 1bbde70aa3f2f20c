/*
 * Loads one numeric series from AfterData and draws it as bars measured from zero, with an
 * optional selection line. onDataInit or onDataChange must run first, because they parse every row
 * into value and set data, size and max. Those fields are then read by measureValueScale,
 * measureValueScaleWidth and the draw methods. measureValueScale fixes the scale floor at 0 and
 * raises the top to the largest visible value, and onDrawChart and onDrawScale pass that
 * ValueScale on to Render. The inherited getLineTrend and getLineValue read the same value array
 * for the legend.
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

// 當日沖銷率
public class DayTradingRate extends TechFormula {
  //圖層ID
  public static final int LayerId = 319;
  /**
   * name and label1 are looked up in messageProperties once, when the class loads.
   */
  public static String name = messageProperties.getProperty("DayTradingRate");
  private static final int LINE_DEAL = 0; //當日沖銷

  public static String label1 = messageProperties.getProperty("DayTradingRateLabel1");

  private AfterData data = null;

  private int size; //ChartData DataSize
  /**
   * Starts at 0 and only grows, so it is never negative; measureValueScaleWidth uses it to size
   * the label column.
   */
  private double max = 0.0; //計算ValueScale上用的最大值
  /**
   * Rebuilt on each data load with size rows and one column per line.
   */
  private double value[][]; // [RequestSize][線數]
  private Paint paint = new Paint();

  private int lines = 1; //全部線數
  private int scaleLines = 4;
  private DecimalFormat df = new DecimalFormat("0.00");

  public DayTradingRate() {
    // Has one pattern per drawn line, matching lines = 1; %s receives the formatted value.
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
        // start is capped at size - 2 and kept at 0 or above, so one row reads value[0].
        int start = Math.max(0, Math.min(size - 2, ts.indexStart));
        // Last visible row is indexStart plus the visible units plus one, capped at the last row.
        // For example, width 300, unitWidth 10, indexStart 5 and size 20 give min(19, 36) = 19.
        int end = Math.min(size - 1, ts.indexStart + objLayout.width / ts.unitWidth + 1);
        // Returning here leaves vs exactly as the caller passed it.
        if (value == null) return;

        // Seeds the top of the scale from the first visible row, so an all-zero window yields a
        // 0..0 range.
        vs.max = value[start][0];
        {
          for (int i = ts.indexStart; ++i <= end; ) {
            if (vs.max < value[i][0]) vs.max = value[i][0];
          }
          // The floor stays at 0 whatever the data, since drawAbsBar draws bars up from zero.
          vs.min = 0;
        }
      }
    } catch (Exception ex) {
      // Any exception falls back to a 0..1 range, for example the ArithmeticException raised when
      // ts.unitWidth is 0.
      vs.min = 0;
      vs.max = 1;
    }
  }

  @Override
  public int measureValueScaleWidth() {
    // 計算ValueScale的Pixels Width
    paint.reset();
    paint.setTextSize(diagramTextSize);
    // Measures the formatted overall max plus 8 pixels of padding; for example, max 12.5 is
    // measured as "12.50".
    String max = df.format(this.max);

    return (int) (this.paint.measureText(max) + 8);
  }

  @Override
  public void onDataChange(ChartData cd, int pos) {
    // Any other ChartData type is ignored, and the previously loaded state is kept.
    if (cd instanceof AfterData) {
      data = (AfterData) cd;
      max = 0;
      size = data.size();
      // With size 0 the array is empty, and the draw and scale methods skip their work because
      // size > 0 fails.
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
        }
      } // for i
    }
  }

  @Override
  public void onDataInit(ChartData cd) {
    // A null input clears every field, so onDrawChart draws only the background and onDrawScale
    // draws nothing.
    if (cd == null) {
      data = null;
      max = 0;
      size = 0;
      value = null;

    } else if (cd instanceof AfterData) {
      data = (AfterData) cd;
      max = 0;
      size = data.size();
      value = new double[size][lines];

      for (int i = 0; i < size; ++i) {
        for (int j = 0; j < lines; ++j) {
          try {
            // Any parse failure, such as a non-numeric or null string, stores 0 for that cell
            // instead of aborting the load.
            value[i][j] = Double.parseDouble(data.getValue(i, j));
          } catch (Exception ex) {
            value[i][j] = 0;
          }
          // Only the LINE_DEAL column feeds max.
          if (j == LINE_DEAL && max < value[i][j]) max = value[i][j];
        }
      } // for i
    }
  }

  @Override
  public void onDrawChart(Canvas canvas, Layout objLayout, TimeScale ts, ValueScale vs) {
    // The grid background is drawn even when no data is loaded.
    Render.drawBackground(canvas, objLayout, scaleLines);

    if (data != null && size > 0 && value != null) {
      int x;

      paint.reset();
      // Receives the whole array plus the column index; the visible range is taken from ts and the
      // height from vs.
      Render.drawAbsBar(canvas, objLayout.width, objLayout.height, ts, vs, value, LINE_DEAL);

      // 最新資料位置
      x = size - 1; // 最後資料位置
      x = ts.unitWidth * 2 * (x - ts.indexStart) + ts.unitWidth - 1;
      x = x / 2;

      // select mark
      x = ts.select;
      if (x != -1) {
        // The selection centre is (unitWidth*2*(select-indexStart)+unitWidth-1)/2 in integer math.
        // For example, unitWidth 10, select 7 and indexStart 5 give (40+9)/2 = 24.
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
    // Returns null because there are no adjustable parameters; setParam ignores its argument
    // accordingly.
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
