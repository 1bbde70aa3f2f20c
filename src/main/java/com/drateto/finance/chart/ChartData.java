/*
 * Abstract base for chart data sets. A subclass supplies the sections, time lines and per-index
 * times, while this class keeps three things: the sampling frequency, a coarser interval type that
 * the constructor derives from it, and a support flag that starts true.
 */
package com.drateto.finance.chart;

import com.drateto.finance.chart.data.Section;
import com.drateto.finance.chart.data.TimeLine;

import java.util.ArrayList;

/**
 * 圖表資料
 */
public abstract class ChartData {
	/**
	 * Sampling frequencies, each carrying an integer id from 0 to 7; get maps an id back to its
	 * constant.
	 */
	public static enum Frequency {
		Minute(0),FiveMinute(1),QuarterHour(2),HalfHour(3),Hour(4),Day(5),Week(6),Month(7);
		private int id;
		Frequency(int id) {
			this.id = id;
		}
		/**
		 * Returns the matching constant, or null for any id outside 0 to 7, so callers must check
		 * the result.
		 */
		public static Frequency get(int id) {
			switch (id) {
				case 0: return Minute;
				case 1: return FiveMinute;
				case 2: return QuarterHour;
				case 3: return HalfHour;
				case 4: return Hour;
				case 5: return Day;
				case 6: return Week;
				case 7: return Month;
			}
			return null;
		}
	}
	abstract public void addSection(int type,int min,long section_start,long section_end);
	abstract public int findNearDataIndex(int index);
	abstract public Section getSection(int index);
	abstract public int getSectionSize();
	abstract public int getSectionSplit();
	abstract public long getTime(int index);
	abstract public ArrayList<TimeLine> getTimeLineList();
	abstract public int length();
	abstract public int size();
	public static final int INTERVAL_HOUR  = 0;
	public static final int INTERVAL_DAY   = 1;
	public static final int INTERVAL_MONTH = 2;
	public static final int INTERVAL_YEAR  = 3;
	
	/**
	 * Defaults to INTERVAL_HOUR, but the constructor overwrites it, since every Frequency constant
	 * has a case below.
	 */
	protected int intervalType = INTERVAL_HOUR;

	private Frequency frequency;
	private boolean isSupport = true;
	
	public ChartData(Frequency freq) {
		this.frequency = freq;
		// Groups frequencies into interval types: for example, FiveMinute gives INTERVAL_HOUR and
		// Week gives INTERVAL_MONTH. A null freq throws NullPointerException at this switch.
		switch (freq) {
			case Minute:
			case FiveMinute:
				this.intervalType = INTERVAL_HOUR;
				break;
			case QuarterHour:
			case HalfHour:
			case Hour:
				this.intervalType = INTERVAL_DAY;
				break;
			case Day:
			case Week:
				this.intervalType = INTERVAL_MONTH;
				break;
			case Month:
				this.intervalType = INTERVAL_YEAR;
				break;
		}
	}
	
	public Frequency getFrequency() {
		return this.frequency;
	}
	
	public int getIntervalType() {
		return this.intervalType;
	}
	
	public boolean isSupport() {
		return this.isSupport;
	}
	
	public void setSupport(boolean isSupport) {
		this.isSupport = isSupport;
	}
}
