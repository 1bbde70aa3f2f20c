/*
 * An inclusive range of row indexes with start and end times; size counts both ends, so 3 to 7
 * gives 5.
 */
package com.drateto.finance.chart.data;

public class Section{

	public int index_start=0;
	public int index_end=0;

	public long time_start=0;
	public long time_end=0;

	public Section() {
	}

	public Section(int index_start,int index_end,long time_start,long time_end) {

		this.index_start=index_start;
		this.index_end=index_end;
		this.time_start=time_start;
		this.time_end=time_end;

	}

	public boolean isInsideIndex(int index) {

		return index_start<=index&&index<=index_end;
	}

	public int size(){
		return index_end-index_start+1;
	}
}
