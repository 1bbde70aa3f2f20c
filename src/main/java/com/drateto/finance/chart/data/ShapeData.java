/*
 * A ChartData with no rows and no sections. Every query returns 0, except getSection and
 * getTimeLineList, which return null, and addSection does nothing. Callers that read sections or
 * time lines from it therefore receive null.
 */
package com.drateto.finance.chart.data;

import com.drateto.finance.chart.ChartData;

import java.util.ArrayList;

public class ShapeData extends ChartData {

	public ShapeData(Frequency freq) {
		super(freq);
	}

	@Override
	public void addSection(int index_start, int index_end, long timeStart, long timeEnd) {
	}

	@Override
	public int findNearDataIndex(int index) {
		return 0;
	}

	@Override
	public Section getSection(int sectionIndex) {
		return null;
	}

	@Override
	public int getSectionSize() {
		return 0;
	}

	@Override
	public int getSectionSplit() {
		return 0;
	}

	@Override
	public long getTime(int index) {
		return 0;
	}

	@Override
	public ArrayList<TimeLine> getTimeLineList() {
		return null;
	}

	@Override
	public int length() {
		return 0;
	}

	@Override
	public int size() {
		return 0;
	}

}
