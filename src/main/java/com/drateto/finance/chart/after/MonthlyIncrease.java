/*
 * Reads one numeric column per row from AfterData into value and draws it as a single line with a
 * selection marker. onDataInit or onDataChange loads data, size, value, max, min and enabled.
 * measureValueScale then sets the caller's valueScale from the visible rows, and onDrawChart and
 * onDrawScale draw against it. Unparsable cells become 0, and a failed parse in the last row sets
 * enabled, which is passed to Render.drawLine.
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

public class MonthlyIncrease extends TechFormula
{
	/**
	 * 當日成交股數
	 */
	private static final int LINE_DEAL = 0;

	public static final int LayerId = 323;
	/**
	 * 指標名稱
	 */
	public static String name = messageProperties.getProperty("MonthlyIncrease");
	public static String label1 = messageProperties.getProperty("MonthlyIncreaseLabel1");

	private AfterData data = null;
	private int size;            // 資料個數.
	private double[][] value;    // 有效資料.
	private double max = 0;      // 左軸最大值.
	/**
	 * Smallest value over all rows, never above 0 because it starts at 0; measureValueScaleWidth
	 * uses it together with max to size the labels.
	 */
	private double min = 0;      // 左軸最小值.
	private Paint paint = new Paint();

	private int lines = 1;      // 線數.
	private int scaleLines = 4;

	// 限制輸出精度為小數第二位.
	private DecimalFormat df = new DecimalFormat("0.00");

	public MonthlyIncrease()
	{
		formatPatterns = new String[] { label1 + ":%s" };
	}

	@Override public int getAdvCount()
	{
		return lines;
	}

	@Override public int getAdvTend(int pos, TimeScale scale)
	{
		return getLineTrend(pos, scale, value);
	}

	@Override public String getAdvValue(int pos, TimeScale scale)
	{
		return getLineValue(pos, scale, value);
	}

	@Override public void measureValueScale(Layout layout, Layout layoutRule, TimeScale timeScale, ValueScale valueScale)
	{
		try
		{
			if (data == null || size <= 0)
				return;

			// 獲得顯示范圍起始 idx 和結束 idx.
			int idx1 = Math.max(0, timeScale.indexStart);
			// Keep the start one row before the end, but not below 0 when there is only one row.
			idx1 = Math.max(0, Math.min(size - 2, idx1));
			int idx2 = timeScale.indexStart + layout.width / timeScale.unitWidth + 1;
			idx2 = Math.min(size - 1, idx2);

			// 存儲極值. 取最大 - 最小的最大值.
			valueScale.max = Long.MIN_VALUE;
			valueScale.min = Long.MAX_VALUE;

			for (int i = idx1; i <= idx2; ++i)
				for (int j = 0; j < lines; ++j)
				{
					// 存儲最大值.
					if (valueScale.max < value[i][j])
						valueScale.max = value[i][j];
					// 存儲最小值.(排除最後一筆異常資料, 防止曲線異常處理之後, 出現垂直長線.)
					if (valueScale.min > value[i][j])
					{
						// The last row is left out of the min when its value is exactly 0, yet it
						// still counts for the max: visible values 5, 3 and a last 0 give min 3
						// and max 5.
						if ((i == size - 1) && (value[i][0] == 0.0))
							;   // this is possible a null value.
						else
							valueScale.min = value[i][j];
					}
				}

			// 未取得極值時使用預設值.
			if (valueScale.min == Long.MAX_VALUE)
				valueScale.min = 0;
			if (valueScale.max == Long.MIN_VALUE)
				valueScale.max = valueScale.min + 1;
		}
		catch (Exception ignored)
		{
			valueScale.min = 0.0;
			valueScale.max = 1;
		}
	}

	@Override public void onDataChange(ChartData data, int id)
	{
		// Input that is not AfterData, null included, leaves state unchanged, and id is not used.
		if (data instanceof AfterData)
		{
			this.data = (AfterData) data;
			max = 0;
			min = 0;
			size = this.data.size();
			value = new double[size][lines];
			enabled = false;
			for (int i = 0; i < size; ++i)
				for (int j = 0; j < lines; ++j)
				{
					try
					{
						value[i][j] = Double.parseDouble(this.data.getValue(i, j));
					}
					catch (Exception ex)
					{
						value[i][j] = 0;
						if (i == size - 1)
							enabled = true;
					}
					if (j == 0 && max < value[i][j])
						max = value[i][j];
					if (j == 0 && min > value[i][j])
						min = value[i][j];
				}
		}
	}

	@Override public void onDataInit(ChartData data)
	{
		if (data == null)
		{
			this.data = null;
			max = 0;
			min = 0;
			size = 0;
			value = null;
			// A null argument clears the loaded state, so measureValueScale, onDrawChart and
			// onDrawScale return early.
			return;
		}
		else if (data instanceof AfterData)
		{
			this.data = (AfterData) data;
			max = 0;
			min = 0;
			size = this.data.size();
			value = new double[size][lines];
			// enabled is reset on each load, so it is true only when the newest data's last row
			// failed to parse.
			enabled = false;
			for (int i = 0; i < size; ++i)
				for (int j = 0; j < lines; ++j)
				{
					try
					{
						value[i][j] = Double.parseDouble(this.data.getValue(i, j));
					}
					catch (Exception ex)
					{
						value[i][j] = 0;
						// 最後一個值為空時才啟用曲線異常處理.
						if (i == size - 1)
							enabled = true;
					}
					if (j == 0 && max < value[i][j])
						max = value[i][j];
					if (j == 0 && min > value[i][j])
						min = value[i][j];
				}
		}
	}

	@Override public void onDrawChart(Canvas g, Layout layout, TimeScale timeScale, ValueScale valueScale)
	{
		Render.drawBackground(g, layout, scaleLines);
		if (data == null || size <= 0 || value == null)
			return;

		paint.reset();

		Render.drawLine(g, Render.getColor(0), layout.width, layout.height, timeScale, valueScale, value, 0, enabled);

		int x1 = timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1;
		x1 /= 2;

		// 繪制選區豎線.
		int select = timeScale.select;
		if (select != -1)
		{
			// The x is the centre of the selected column in pixels, worked at double scale:
			// unitWidth 8 and select two rows after indexStart give (8*2*2 + 7) / 2 = 39 / 2 = 19.
			x1 = timeScale.unitWidth * 2 * (select - timeScale.indexStart) + timeScale.unitWidth - 1;
			x1 /= 2;
			paint.setColor(-18944);
			paint.setStrokeWidth(Render.selectLineThickness);
			g.drawLine(x1, 0, x1, layout.height, paint);
		}
	}

	@Override public void onDrawScale(Canvas g, Layout layout, TimeScale timeScale, ValueScale valueScale)
	{
		if (data == null)
			return;

		Render.onDrawScale(g, layout, timeScale, valueScale, diagramTextSize, scaleLines, df);
	}

	@Override public int measureValueScaleWidth()
	{
		// 获得最大/最小數值, 轉為文本, 取文本寬度最大者.
		paint.reset();
		paint.setTextSize(diagramTextSize);
		String maxString = df.format(max);
		String minString = df.format(min);

		// Both extremes are measured because a negative min can be the wider label: max 85 gives
		// "85.00" and min -120.5 gives "-120.50", so the width of the min plus 8 pixels wins.
		int width = (int) Math.max(paint.measureText(maxString) + 8.0f,
				paint.measureText(minString) + 8.0f);
		return width;
	}

	@Override public String getName()
	{
		return name;
	}

	@Override public int getScaleLines()
	{
		return scaleLines;
	}

	@Override public void setScaleLines(int scaleLines)
	{
		this.scaleLines = scaleLines;
	}

	@Override public Param getParam()
	{
		return null;
	}

	@Override public void setParam(Param param)
	{
	}

	@Override public Param newParam()
	{
		return null;
	}
}
