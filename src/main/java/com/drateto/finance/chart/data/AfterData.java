/*
 * Holds a growing series of timestamps, each with a row of string values, for one stock, all
 * inside a single Section. add appends a row with values and addTime appends a timestamp only.
 * Both accept a timestamp only when it is later than the last one. Each accepted row after the
 * first compares one group of digits in its timestamp's decimal string, chosen by intervalType,
 * with the previous row, and records a TimeLine when they differ. size and length both return the
 * number of rows appended.
 */
package com.drateto.finance.chart.data;

import com.drateto.finance.chart.ChartData;

import java.util.ArrayList;

public class AfterData extends ChartData{
	
	/**
	 * Its time_start is set by the first append; time_end and index_end follow each accepted row.
	 */
	private Section section = new Section();
	private ArrayList<TimeLine> timelines = new ArrayList<TimeLine>();
	/**
	 * Number of value slots in each row.
	 */
	private int mSize;
	private String mStockId;
	
	/**
	 * Rows filled so far; the arrays can be longer.
	 */
	private int used=0;
	private long[] time_list;
	private String[][] value_list;
	
	public AfterData(Frequency freq, String stockId, int size){ 
		super(freq);
		mStockId=stockId;
		mSize=size;
		time_list=new long[10];
		value_list=new String[10][size];
	}
	
	private void checkCapacity(int size){ // to verify capacity
		
		// Grows to double plus one, or to the required size if that is larger: a length of 10
		// needing 11 grows to 21. Only the used rows are copied, and each new row gets a fresh
		// array of mSize slots.
		if(time_list.length<size){
			int newSize=time_list.length*2+1;
			if(newSize<size)
				newSize=size;
			long[] new_time=new long[newSize];
			System.arraycopy(time_list, 0, new_time, 0, used);
			time_list=new_time;
			
			String[][] new_value=new String[newSize][];
			System.arraycopy(value_list, 0, new_value, 0, used);
			
			for(int i=used;i<newSize;i++){
				new_value[i]=new String[mSize];
			}
			value_list=new_value;
		}
	}

	public void add(long timestamp, String[] value) {

		checkCapacity(used+1);
		// Set before the timestamp check. Because section.time_end starts at 0, a first timestamp
		// of 0 or less is not stored.
		if(used==0)
			section.time_start=timestamp;

		// A timestamp that is not later than the last one is dropped, so duplicates and
		// out-of-order rows are never stored.
		if(section.time_end<timestamp){
			section.time_end=timestamp;
			section.index_end=used;
			time_list[used]=timestamp;
			// value[0] is skipped and value[i+1] goes to slot i: with mSize 1, {"x","1.5"} stores
			// "1.5". A null array leaves the slots untouched.
			for(int i=0;i<mSize;i++){
				try{
				value_list[used][i]=value[i+1];
				}catch (NullPointerException e) {
					continue;
				}
			}
			
			// For INTERVAL_HOUR the timestamp must have at least 10 decimal digits. If
			// intervalType matches no case, both strings stay "-1" and no TimeLine is added.
			if (used > 0) {
				String time_start_string = String.valueOf(time_list[used-1]);
				String time_end_string 	 = String.valueOf(time_list[used]);
				String time_start = "-1";
				String time_end = "-1";
				
				// a new time line starts where the compared digits of the timestamp change
				switch(intervalType) {
				case INTERVAL_HOUR:
					time_start	= time_start_string.substring(8, 10);
					time_end		= time_end_string.substring(8, 10);
					break;
				case INTERVAL_DAY:
					time_start	= time_start_string.substring(6, 8);
					time_end		= time_end_string.substring(6, 8);
					break;
				case INTERVAL_MONTH:
					time_start	= time_start_string.substring(4, 6);
					time_end		= time_end_string.substring(4, 6);
					break;
				case INTERVAL_YEAR:
					time_start	= time_start_string.substring(0, 4);
					time_end		= time_end_string.substring(0, 4);
					break;
				}
				
				if (!time_start.equals(time_end)) {
					// The TimeLine marks the first row of the new period; the very first row never
					// gets one.
					timelines.add(new TimeLine(used, timestamp));
				}
			}
			
			used++;
		}
	}
	
	/**
	 * Same as add but stores no values, so the row's value slots keep what the array already
	 * holds, which is null for fresh rows.
	 */
	public void addTime(long timestamp) {
		
		checkCapacity(used+1);
		if(used==0) section.time_start=timestamp;

		if(section.time_end<timestamp){
			section.time_end=timestamp;
			section.index_end=used;
			time_list[used]=timestamp;
			
			if (used > 0) {
				String time_start_string = String.valueOf(time_list[used-1]);
				String time_end_string 	 = String.valueOf(time_list[used]);
				String time_start = "-1";
				String time_end = "-1";
				
				// a new time line starts where the compared digits of the timestamp change
				switch(intervalType) {
				case INTERVAL_HOUR:
					time_start	= time_start_string.substring(8, 10);
					time_end		= time_end_string.substring(8, 10);
					break;
				case INTERVAL_DAY:
					time_start	= time_start_string.substring(6, 8);
					time_end		= time_end_string.substring(6, 8);
					break;
				case INTERVAL_MONTH:
					time_start	= time_start_string.substring(4, 6);
					time_end		= time_end_string.substring(4, 6);
					break;
				case INTERVAL_YEAR:
					time_start	= time_start_string.substring(0, 4);
					time_end		= time_end_string.substring(0, 4);
					break;
				}
				
				if (!time_start.equals(time_end)) {
					timelines.add(new TimeLine(used, timestamp));
				}
			}
			
			used++;
		}
	}
	

	public void changeValue(int index, long timestamp, String... value) {

		// Only an existing row whose timestamp matches is changed, with the same one-element
		// offset as add.
		if (index < used && time_list[index] == timestamp){
			for (int i = 0; i < mSize; i++)	{
				value_list[index][i]=value[i+1];
			}
		}
	}

	@Override
	public Section getSection(int sectionIndex) {
		// The single section is returned whatever sectionIndex is.
		return section;
	}

	@Override
	public long getTime(int index) {
		return time_list[index];
	}
	
	@Override
	public ArrayList<TimeLine> getTimeLineList() {	
		return timelines;
	}

	public String getValue(int sourceIndex, int valueIndex) {
		return value_list[sourceIndex][valueIndex];
	}

	@Override
	public int length() {
		return used;
	}

	@Override
	public int size() {
		return used;
	}

	@Override
	public void addSection(int index_start, int index_end, long timeStart, long timeEnd) {
	}

	@Override
	public int findNearDataIndex(int index) {
		// Every stored index has data, so the index is its own nearest.
		return index;
	}

	@Override
	public int getSectionSize() {
		return 1;
	}

	@Override
	public int getSectionSplit() {
		return 0;
	}
}
