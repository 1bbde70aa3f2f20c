package com.drateto.finance.chart;

/**
 * 值标尺类，保存标尺上的最大值与最小值。
 */
public class ValueScale
{
	//标尺上最大值
	public double max = 0;
	//标尺上最小值
	public double min = 0;

}
