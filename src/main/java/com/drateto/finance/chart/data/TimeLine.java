/*
 * Records the row index and timestamp where a new period begins.
 */
package com.drateto.finance.chart.data;

public class TimeLine{
	
	public int index;

	public long time;

	public TimeLine(int index, long time) {
		
		this.index=index;
		this.time=time;

	}

}
