/*
 * Reads four numeric columns per row from AfterData into value and draws each as a line in its own
 * Render colour, plus a selection marker. The inherited startOffset holds the row count here, and
 * paint and valueFormat also come from TechFormula. valueFormat is set to at most three decimals
 * and is used for both the label width and the scale. onDataInit or onDataChange must load data
 * first. measureValueScale then sets the caller's valueScale from all four columns of the visible
 * rows before onDrawChart uses it.
 */
package com.drateto.finance.chart.after;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;

import java.text.DecimalFormat;

public class OptionAmount extends TechFormula
{
	/**
	 * 外資
	 */
	private static final int LINE_FOREIGN = 0;
	/**
	 * 自營商
	 */
	private static final int LINE_DEALERS = 1;
	/**
	 * 投信
	 */
	private static final int LINE_INVESTMENT = 2;
	/**
	 * 合計
	 */
	private static final int LINE_TOTAL = 3;
	/**
	 * 指標名稱
	 */
	public static String name = messageProperties.getProperty("OptionAmount");
	public static String label1 = messageProperties.getProperty("OptionAmountLabel1");
	public static String label2 = messageProperties.getProperty("OptionAmountLabel2");
	public static String label3 = messageProperties.getProperty("OptionAmountLabel3");
	public static String label4 = messageProperties.getProperty("OptionAmountLabel4");
	public static final int LayerId = 328;

	private AfterData data = null;
	private double[][] value;
	/**
	 * Largest value over every column of every row; it starts at 0, so it is never negative, and
	 * only measureValueScaleWidth reads it.
	 */
	private double max = 0;

	private int lines = 4;              // 線數.
	private int scaleLines = 4;

	public OptionAmount()
	{
		// "0.###" drops trailing zeros, so 12.5 formats as "12.5" and 3.14159 as "3.142".
		valueFormat = new DecimalFormat("0.###");
		// 設置記錄格式串.
		formatPatterns = new String[] {
				label1 + ":%s" + PAGE,
				label2 + ":%s" + PAGE,
				label3 + ":%s" + PAGE,
				label4 + ":%s" + PAGE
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
		// 獲得最大數值, 格式化為文本.
		paint.reset();
		paint.setTextSize(diagramTextSize);
		String maxString = valueFormat.format(max);
		// No min is tracked, so max alone sets the width: the formatted max's measured width plus
		// 8 pixels.
		int width = (int) (paint.measureText(maxString) + (4 * 2.0f));
		return width;
	}

	@Override
	public void measureValueScale(Layout layout, Layout layoutRule, TimeScale timeScale, ValueScale valueScale)
	{
		try
		{
			// startOffset is the row count set by the load methods; with no data or zero rows,
			// valueScale is left untouched.
			if (data == null || startOffset <= 0)
				return;

			// 獲得顯示范圍起始 idx 和結束 idx.
			int idx1 = Math.max(0, timeScale.indexStart);
			// Clamp so the start index never drops below 0, even with a single row.
			idx1 = Math.max(0, Math.min(startOffset - 2, idx1));
			int idx2 = timeScale.indexStart + layout.width / timeScale.unitWidth + 1;
			idx2 = Math.min(startOffset - 1, idx2);

			// 存儲極值. 取最大 - 最小的最大值.
			valueScale.max = Long.MIN_VALUE;
			valueScale.min = Long.MAX_VALUE;

			// All four columns feed one range with no last-row exception: visible rows (2, 5, 3,
			// 4) and (0, 6, 1, 7) give min 0 and max 7.
			for (int i = idx1; i <= idx2; ++i)
			{
				for (int j = 0; j < lines; ++j)
				{
					// 存儲最大值.
					if (valueScale.max < value[i][j])
						valueScale.max = value[i][j];
					// 存儲最小值.
					if (valueScale.min > value[i][j])
						valueScale.min = value[i][j];
				}
			}

			// 未取得極值時使用預設值.
			if (valueScale.min == Long.MAX_VALUE)
				valueScale.min = 0;
			// If no row was visited, the sentinels survive and become the 0 to 1 default range.
			if (valueScale.max == Long.MIN_VALUE)
				valueScale.max = valueScale.min + 1;

		}
		catch (Exception ignored)
		{
			valueScale.min = 0;
			valueScale.max = 1;
		}
	}

	@Override
	public void onDataChange(ChartData data, int count)
	{
		if (data instanceof AfterData)
		{
			this.data = (AfterData) data;
			max = 0;
			startOffset = this.data.size();
			value = new double[startOffset][lines];
			for (int i = 0; i < startOffset; ++i)
			{
				for (int j = 0; j < lines; ++j)
				{
					// An unparsable value is stored as 0, as in onDataInit.
					try
					{
						value[i][j] = Double.parseDouble(this.data.getValue(i, j));
					}
					catch (Exception ex)
					{
						value[i][j] = 0;
					}
					// Every column feeds max, not just column 0, and enabled is never set in this
					// class's loading.
					if (max < value[i][j])
						max = value[i][j];
				}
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
			startOffset = 0;
			value = null;
			// A null argument clears the loaded state, so the measure and draw methods return
			// early; other input that is not AfterData changes nothing.
			return;
		}
		else if (data instanceof AfterData)
		{
			this.data = (AfterData) data;
			max = 0;
			startOffset = this.data.size();
			value = new double[startOffset][lines];
			for (int i = 0; i < startOffset; ++i)
			{
				for (int j = 0; j < lines; ++j)
				{
					try
					{
						value[i][j] = Double.parseDouble(this.data.getValue(i, j));
					}
					catch (Exception ex)
					{
						value[i][j] = 0;
					}

					if (max < value[i][j])
						max = value[i][j];
				}
			}
		}
	}

	@Override
	public void onDrawChart(Canvas g, Layout layout, TimeScale timeScale, ValueScale valueScale)
	{
		Render.drawBackground(g, layout, scaleLines);
		if (data == null || startOffset <= 0 || value == null)
			return;

		paint.reset();

		Render.drawLine(g, Render.getColor(LINE_FOREIGN), layout.width, layout.height, timeScale, valueScale, value, LINE_FOREIGN);
		Render.drawLine(g, Render.getColor(LINE_DEALERS), layout.width, layout.height, timeScale, valueScale, value, LINE_DEALERS);
		Render.drawLine(g, Render.getColor(LINE_INVESTMENT), layout.width, layout.height, timeScale, valueScale, value, LINE_INVESTMENT);
		Render.drawLine(g, Render.getColor(LINE_TOTAL), layout.width, layout.height, timeScale, valueScale, value, LINE_TOTAL);

		int x1 = timeScale.unitWidth * 2 * (startOffset - 1 - timeScale.indexStart) + timeScale.unitWidth - 1;
		x1 /= 2;

		// 繪制選區豎線.
		int select = timeScale.select;
		if (select != -1)
		{
			// Pixel centre of the selected column: unitWidth 12 with select equal to indexStart
			// gives (0 + 11) / 2 = 5.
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
		// Scale labels use valueFormat, the same format that measureValueScaleWidth measures.
		Render.onDrawScale(g, layout, timeScale, valueScale, diagramTextSize, scaleLines, valueFormat);
	}

	@Override
	public Param getParam()
	{
		return null;
	}

	@Override
	public void setParam(Param param)
	{
	}

	@Override
	public Param newParam()
	{
		return null;
	}

	@Override
	public void setScaleLines(int lines)
	{
		this.scaleLines = lines;
	}

	@Override
	public int getScaleLines()
	{
		return scaleLines;
	}

	@Override
	public String getName()
	{
		return name;
	}
}
