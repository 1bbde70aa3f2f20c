/*
 * Keeps intraday minute data for one stock. Each row index stands for one minute after the first
 * section's start time. addSection adds a Section and marks a TimeLine wherever the compared
 * timestamp digits change. Samples live in lst_info: modify updates the sample at an index or
 * appends a new one, and getInfo and findNearDataIndex binary-search the list for the nearest
 * sample. size adds up the section sizes, while length spans from the first section's start to the
 * last section's end.
 */
package com.drateto.finance.chart.data;

import com.drateto.finance.chart.ChartData;

import java.util.ArrayList;
import java.util.Calendar;

public class RtData extends ChartData{
	public static final int CATEGORY_LIMIT = 1;
	public static final int CATEGORY_UNLIMIT = 2;
	public static final int CATEGORY_MONITOR = 3;
	public static final int CATEGORY_NORMAL = 4;
	public static final int CATEGORY_HALF = 5;
	
	/**
	 * getCategory computes its result without writing this field.
	 */
	public int category = CATEGORY_NORMAL;
	

	public double maxLimit = Double.NaN;

	public double minLimit = Double.NaN;

	public double maxPrice = Double.NaN;

	public double minPrice = Double.NaN;

	public long maxVolume=0;

	public long totalVolume=0;
	
	public double yClose=0;
	
	public int minimumFractionDigits = 2;
	
	public String stockId,marketType,type;			


	public String sec = "";
	public String secc = "";


	public boolean dirty = false;
	public String date = "";

	public boolean isSequence = false;

	/**
	 * The binary searches need ascending index; modify appends new samples at the end, so the
	 * order holds only while new indexes arrive in increasing order.
	 */
	public ArrayList<InfoMoment> lst_info = new ArrayList<InfoMoment>();
	
	private ArrayList<Section> lst_section = new ArrayList<Section>();
	
	private ArrayList<TimeLine> timelines = new ArrayList<TimeLine>();

	public int sectionSplit = 0;

	public boolean volumeVisibility = true;

	public RtData(String ID, String mtype, String type) {
		super(Frequency.Minute);
		this.stockId=ID;
		this.marketType=mtype; 
		this.type=type; 
	}
	
	/** Price limit category derived from the market type and the stock type. */
	public int getCategory() {		
		// Starts as CATEGORY_LIMIT. The unlimited codes are checked first, so marketType "03" with
		// type "ZZ" gives CATEGORY_UNLIMIT. Matching ignores case, and a null marketType or type
		// throws NullPointerException.
		int result = CATEGORY_LIMIT;
		
		if (marketType.equalsIgnoreCase("07") || marketType.equalsIgnoreCase("08") || marketType.equalsIgnoreCase("09") ||
			type.equalsIgnoreCase("ZZ")) {
			result = CATEGORY_UNLIMIT;
		}
		else if (marketType.equalsIgnoreCase("03") || marketType.equalsIgnoreCase("04") || 
				marketType.equalsIgnoreCase("05") || marketType.equalsIgnoreCase("06") ||
				type.equalsIgnoreCase("0C") || type.equalsIgnoreCase("0G")) {
			result = CATEGORY_MONITOR;
		}

		return result;
	}

	@Override
	public void addSection(int index_start, int index_end, long time_start, long time_end) {

		Section section=new Section(index_start,index_end, time_start, time_end);
		lst_section.add(section);
		Calendar calendar = Calendar.getInstance();
		int start = section.index_start;
		int end = section.index_end;
		
		// The "-1" starting value never equals the compared digits, so the first row of each
		// section opens a TimeLine. If intervalType matches no case, both stay "-1" and no line is
		// added.
		String value = "-1";
		String tmpPrevValue = "-1";
		for (int i = start ; i <= end ; i++) {
			// Times come from getTime, which counts minutes from the first section's start.
			long timeArray =  getTime(i);
			String timeString = String.valueOf(getTime(i));
			// a new time line starts where the compared digits of the timestamp change
			switch(intervalType) {
			case INTERVAL_HOUR:
				tmpPrevValue = timeString.substring(8, 10);
				break;
			case INTERVAL_DAY:
				tmpPrevValue	= timeString.substring(6, 8);
				break;
			case INTERVAL_MONTH:
				tmpPrevValue 	= timeString.substring(4, 6);
				break;
			case INTERVAL_YEAR:
				tmpPrevValue = timeString.substring(0, 4);
				break;
			}
			
			if (!value.equals(tmpPrevValue)) {
				value = tmpPrevValue;
				timelines.add(new TimeLine(i, timeArray));	 		 
			}
		}
	}

	@Override
	public int findNearDataIndex(int index){

		// -1 means there are no samples.
		if (lst_info.size() == 0) return -1;

		int from = 0;
		int to = lst_info.size() - 1;
		int middle;

		// Narrows the search to two neighbouring entries, returning at once on an exact match; a
		// single sample leaves from and to equal.
		while(to - from > 1){
			middle = (to + from) / 2;
			int cmpIndex = lst_info.get(middle).index;

			if(cmpIndex > index)
				to = middle;
			else if (cmpIndex < index) {
				from = middle;
			}
			else
				return cmpIndex;
		}

		// The closer neighbour wins and a tie goes to the later one: for indexes 10 and 14 and a
		// target of 12, it returns 14.
		if(Math.abs(lst_info.get(from).index - index) < Math.abs(lst_info.get(to).index - index))
			return lst_info.get(from).index;
		else
			return lst_info.get(to).index;
	}

	/**
	 * Returns null only when there are no samples; otherwise it returns the exact match or the
	 * nearest sample.
	 */
	public InfoMoment getInfo(int index){

		if(lst_info==null||lst_info.size()==0) return null;

		int from_index=0;
		int to_index=lst_info.size()-1;
		int middle_index=0;

		InfoMoment retInfoMoment=null;

		while(from_index<to_index){
			middle_index=(from_index+to_index)/2;
			InfoMoment infoMoment=lst_info.get(middle_index);
			int cmpIndex=infoMoment.index;

			if(cmpIndex>index){
				to_index=middle_index-1;
			}else if(cmpIndex<index){
				from_index=middle_index+1;
			}else{
				return infoMoment;
			}
		}

		// The search ends at from_index, and the entry there is compared with the neighbour on the
		// target's side. For indexes [2,5,9] and a target of 6 it stops at 9, compares it with 5,
		// and returns 5 because that is 1 away rather than 3. A tie goes to the neighbour.
		retInfoMoment=lst_info.get(from_index);
		if(retInfoMoment.index>index){
			if(from_index!=0){
				InfoMoment preInfoMoment=lst_info.get(from_index-1);

				if(Math.abs(retInfoMoment.index-index)<Math.abs(preInfoMoment.index-index)){
					return retInfoMoment;
				}else{
					return preInfoMoment;
				}
			}else
				return retInfoMoment;
		}else if(retInfoMoment.index==index){
			return retInfoMoment;
		}else {
			if(from_index!=lst_info.size()-1){
				InfoMoment nextInfoMoment=lst_info.get(from_index+1);

				if(Math.abs(retInfoMoment.index-index)<Math.abs(nextInfoMoment.index-index)){
					return retInfoMoment;
				}else{
					return nextInfoMoment;
				}
			}else
				return retInfoMoment;
		}
	}

	public InfoMoment getLastInfo(){
		if(lst_info.size()==0)
			return null;
		else
			return lst_info.get(lst_info.size()-1);
	}

	@Override
	public Section getSection(int sectionIndex) {	
		return lst_section.get(sectionIndex);
	}

	@Override
	public int getSectionSize() {	
		return lst_section.size();
	}
	
	@Override
	public int getSectionSplit() {
		return sectionSplit;
	}

	@Override
	public long getTime(int index){

		// 0 when no section exists yet.
		if(lst_section==null||lst_section.size()==0) return 0;

		// One minute per index: index 30 gives the start time plus 1,800,000 ms.
		return lst_section.get(0).time_start+index*60000;
	}
	
	@Override
	public ArrayList<TimeLine> getTimeLineList() {	
		return timelines;
	}

	public boolean isInside(String year, String month, String day,	String hour, String min) {

		try{
			if(lst_section.size()==0) return false;

			Calendar calendar = Calendar.getInstance();

			long startTime=lst_section.get(0).time_start;
			long endTime=lst_section.get(lst_section.size()-1).time_end;

			int year_=0, month_=0, day_=0, hour_=0, min_=0;

			// A null or empty part counts as 0, and an unparsable part ends in the catch below
			// with false.
			if(year!=null&&year.length()>0)
				year_=Integer.parseInt(year);

			// Month is given 1-based and Calendar wants it 0-based.
			if(month!=null&&month.length()>0)
				month_=Integer.parseInt(month)-1;

			if(day!=null&&day.length()>0)
				day_=Integer.parseInt(day);

			if(hour!=null&&hour.length()>0)
				hour_=Integer.parseInt(hour);

			if(min!=null&&min.length()>0)
				min_=Integer.parseInt(min);

			// The Calendar is cleared first, so seconds and milliseconds are zero.
			calendar.clear();
			calendar.set(year_, month_, day_, hour_, min_);

			long time=calendar.getTimeInMillis();

			// The bounds are inclusive, from the first section's start to the last section's end,
			// in the default time zone.
			if(startTime<=time&&time<=endTime)
				return true;
			else
				return false;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	public int length(){
		if(lst_section==null||lst_section.size()==0) return 0;

		// Counts rows between sections as well: sections 0–59 and 90–149 give 150 here but 120
		// from size.
		return lst_section.get(lst_section.size()-1).index_end-lst_section.get(0).index_start+1;
	}

	public void modify(int index,long time,double price,long vol){

		// The price and volume extremes widen before the sample is stored.
		if(maxPrice<price)
			maxPrice=price;
		if(minPrice>price)
			minPrice=price;
		if(maxVolume<vol)
			maxVolume=vol;

		// getInfo returns the nearest sample, so the index check decides between updating it in
		// place and appending a new one.
		InfoMoment moment=getInfo(index);

		if(moment!=null&&moment.index==index){
			moment.time=time;
			moment.price=price;
			moment.volume=vol;
		}else{
			lst_info.add(new InfoMoment(index, time, price, vol));
		}
	}

	@Override
	public int size() {
		int total_size=0;

		if(lst_section==null||lst_section.size()==0) return total_size;

		for(Section section : lst_section){
			total_size+=section.size();
		}
		return total_size;
	}
}
