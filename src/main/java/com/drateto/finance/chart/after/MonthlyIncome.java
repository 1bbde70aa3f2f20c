/*
 * Reads two numeric columns per row from AfterData into value and draws them: column 0 as a line
 * against the caller's valueScale, and column 1 through Render.drawMidBar against its own
 * valueScaleChange, plus a selection marker. onDataInit or onDataChange must run first, because
 * they set the data, size, value, max and enabled that the other methods read. measureValueScale
 * must then run before onDrawChart, since it is the only method that fills valueScaleChange from
 * the visible rows. Unparsable cells become 0, and a failed parse in the last row sets enabled for
 * the line.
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

public class MonthlyIncome extends TechFormula
{
	/**
	 * 公告流通在外股數
	 */
	private static final int LINE_HOLD = 0;
	/**
	 * 每日異動股數
	 */
	private static final int LINE_CHANGE = 1;

	public static String name = messageProperties.getProperty("MonthlyIncome");
	public static String label1 = messageProperties.getProperty("MonthlyIncomeLabel1");
	public static String label2 = messageProperties.getProperty("MonthlyIncomeLabel2");
	public static final int LayerId = 322;

	private AfterData data = null;
	private int size;            // 資料個數.
	private double[][] value;    // 有效資料.
	private double max = 0;      // 左軸最大值.
	private Paint paint = new Paint();

	private int lines = 2;
	private int scaleLines = 4;
	/**
	 * Range for column 1, kept apart from the caller's valueScale so that column gets its own
	 * scale; measureValueScale writes it and onDrawChart reads it.
	 */
	private ValueScale valueScaleChange = new ValueScale();

	// 限制輸出精度為小數第二位.
	private DecimalFormat df = new DecimalFormat("0.00");

	public MonthlyIncome()
	{
		formatPatterns = new String[] {
				label1 + ":%s",
				label2 + ":%s",
		};
	}

	@Override
	public int getAdvCount()
	{
		return lines;
	}

	@Override
	public int getAdvTend(int pos, TimeScale scale)
	{
		return getLineTrend(pos, scale, value);
	}

	@Override
	public String getAdvValue(int pos, TimeScale scale)
	{
		return getLineValue(pos, scale, value);
	}

	@Override
	public int measureValueScaleWidth()
	{
		// 獲得最大數值, 轉為文本.
		paint.reset();
		paint.setTextSize(diagramTextSize);
		String maxString = df.format(max);
		// The result is the pixel width of max in two-decimal form plus 8 pixels of padding; text
		// measuring 41.5 px gives (int) 49.5 = 49.
		int width = (int) (paint.measureText(maxString) + (4 * 2.0f));
		return width;
	}

	@Override
	public void measureValueScale(Layout layout, Layout layoutRule, TimeScale timeScale, ValueScale valueScale)
	{
		try
		{
			if (data == null || size <= 0)
				return;

			// 獲得顯示範圍起始 idx 和結束 idx.
			int idx1 = Math.max(0, timeScale.indexStart);
			// Clamping to size - 2, and not below 0, keeps the start at 0 when size is 1.
			idx1 = Math.max(0, Math.min(size - 2, idx1));
			// The last visible row is the start row plus the number of whole columns that fit in
			// the layout, plus one: indexStart 5, width 300 and unitWidth 10 give 36, which is
			// then clamped to size - 1, for example 19 for 20 rows. A zero unitWidth throws
			// ArithmeticException, which the catch below handles.
			int idx2 = timeScale.indexStart + layout.width / timeScale.unitWidth + 1;
			idx2 = Math.min(size - 1, idx2);

			// 存儲左軸極值.
			valueScale.max = value[idx1][LINE_HOLD];
			valueScaleChange.max = value[idx1][LINE_CHANGE];
			valueScaleChange.min = value[idx1][LINE_CHANGE];

			for (int i = timeScale.indexStart + 1; i <= idx2; ++i)
			{
				// 存儲最大值.
				if (valueScale.max < value[i][LINE_HOLD])
					valueScale.max = value[i][LINE_HOLD];
				if (valueScaleChange.max < value[i][LINE_CHANGE])
					valueScaleChange.max = value[i][LINE_CHANGE];
				// 存儲最小值.(排除最後一筆異常資料, 防止曲線異常處理之後, 出現垂直長線.)
				if (valueScaleChange.min > value[i][LINE_CHANGE])
				{
					// With earlier column 1 values 4 and 7 and a last row of 0 and 0, the change
					// min stays 4 instead of dropping to 0; that row still takes part in both max
					// checks above.
					if ( (i == size - 1 ) && ( value[i][LINE_HOLD] == 0 ) && ( value[i][LINE_CHANGE] == 0 ) )
						;	// this is possible a null value.
					else
						valueScaleChange.min = value[i][LINE_CHANGE];
				}
			}

			// 強制最小值為 0.
			valueScale.min = 0.0;
		}
		catch (Exception ignored)
		{
			valueScale.min = 0.0;
			valueScale.max = 1;
		}
	}

	@Override
	public void onDrawChart(Canvas g, Layout layout, TimeScale timeScale, ValueScale valueScale)
	{
		Render.drawBackground(g, layout, scaleLines);
		if (data == null || size <= 0 || value == null)
			return;

		paint.reset();

		Render.drawMidBar(g, layout.width, layout.height, timeScale, valueScaleChange, value, LINE_CHANGE);
		Render.drawLine(g, Render.getColor(LINE_HOLD), layout.width, layout.height, timeScale, valueScale, value, LINE_HOLD, enabled);

		int x1 = timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1;
		x1 /= 2;

		// 繪製選區豎線.
		int select = timeScale.select;
		if (select != -1)
		{
			// The x is the centre of the selected column in pixels, worked at double scale to keep
			// the half unit: unitWidth 10 and select three rows after indexStart give (10*2*3 + 10
			// - 1) / 2 = 69 / 2 = 34.
			x1 = timeScale.unitWidth * 2 * (select - timeScale.indexStart) + timeScale.unitWidth - 1;
			x1 /= 2;
			paint.setColor(-18944);
			paint.setStrokeWidth(Render.selectLineThickness);
			g.drawLine(x1, 0, x1, layout.height, paint);
		}
	}

	@Override
	public void onDrawScale(Canvas g, Layout layout, TimeScale timeScale, ValueScale valueScale)
	{
		if (data == null)
			return;

		Render.onDrawScale(g, layout, timeScale, valueScale, diagramTextSize, scaleLines, df);
	}

	@Override
	public Param getParam()
	{
		return null;
	}

	@Override
	public void onDataChange(ChartData data, int count)
	{
		// Input that is not AfterData leaves all state unchanged, and count is not used; unlike
		// onDataInit, a null argument does not clear the loaded data.
		if (data instanceof AfterData)
		{
			this.data = (AfterData) data;
			max = 0;
			size = this.data.size();
			value = new double[size][lines];
			enabled = false;
			for (int i = 0; i < size; ++i)
				for (int j = 0; j < lines; ++j)
				{
					// As in onDataInit, an unparsable value is stored as 0.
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
					if (j == 0 && max < value[i][j]) // 只存儲第一個值為極值.
						max = value[i][j];
				}
		}
	}

	@Override
	public void onDataInit(ChartData data)
	{
		if (data == null)
		{
			this.data = null;
			max = 0;
			size = 0;
			value = null;
		}
		else if (data instanceof AfterData)
		{
			this.data = (AfterData) data;
			max = 0;
			size = this.data.size();
			value = new double[size][lines];
			// enabled is cleared before each load and set again only when a last-row cell fails to
			// parse, so reloading with a complete last row turns it off.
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
						if (i == size - 1)    // 最後一個值為空時才啟用曲線異常處理.
							enabled = true;
					}
					if (j == 0 && max < value[i][j])
						max = value[i][j];
				}
		}
	}

	@Override
	public void setScaleLines(int lines)
	{
		this.scaleLines = lines;
	}

	@Override
	public void setParam(Param newParam)
	{

	}

	@Override
	public Param newParam()
	{
		return null;
	}

	@Override public int getScaleLines()
	{
		return scaleLines;
	}

	@Override public String getName()
	{
		return name;
	}
}
