/*
 * Visible index range, selected group and minimum unit width of the time axis; select is -1 when
 * nothing is selected, and copy returns an independent duplicate.
 */
package com.drateto.finance.chart;

/**
 * 時間尺規資訊
 */
public class TimeScale {
	/**
	 * 可視區域起始索引值
	 */
	public int indexStart = 0;
	/**
	 * 可視區域結束索引值
	 */
	public int indexEnd = 0;
	/**
	 * 目前被選擇的群組(圖表)
	 */
	public int select = -1;
	
	/**
	 * 單位長度(最小)
	 */
	public int unitWidth = 1;
	
	public boolean wasSelected() {
		return select != -1;
	}
	
	public void setSelect(int select) {
		this.select = select;
	}
	
	public int getSelect() {
		return select;
	}
	
	public TimeScale copy() {
		TimeScale ts = new TimeScale();
		ts.indexStart = indexStart;
		ts.indexEnd   = indexEnd;
		ts.select     = select;
		ts.unitWidth  = unitWidth;
		return ts;
	}
}
