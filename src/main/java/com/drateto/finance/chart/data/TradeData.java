/*
 * Stores a growing series of price bars (time, open, close, high, low, volume) in six parallel
 * arrays that share one fill count, and serves them by index to chart formulas. add is the only
 * path that extends the series. It appends bars later than the last one, folds a repeat of the
 * last time into that bar, and records a TimeLine wherever the time digits chosen by the interval
 * type change. The single Section tracks the first and last time and the last index. Index getters
 * return 0, "--" or "" outside the filled range.
 */
package com.drateto.finance.chart.data;

import com.drateto.finance.chart.ChartData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TradeData extends ChartData
{
	private String mStockId;
	public String type = "";

	private boolean timeFormatIsDate;
	private long time_list[];

	private Section section=new Section();
	private ArrayList<TimeLine> timelines=new ArrayList<TimeLine>();
	public byte pureData[];
	private double open_list[];
	private double close_list[];
	private double hi_list[];
	private double low_list[];
	private long volume_list[];
	private int used=0;
	
	private DecimalFormat df=new DecimalFormat("#.##");
	private int digitShown=2;
	private SimpleDateFormat sdf;

	/**
	 * Arrays start with room for ten bars; intervals outside the four listed cases leave sdf null
	 * and timeFormatIsDate false.
	 */
	public TradeData(Frequency intervalType, String stockId, int decimalMaxNum)
	{
		super(intervalType);
		mStockId = stockId;
		df.setMaximumFractionDigits(decimalMaxNum);
		
		time_list=new long[10];
		open_list=new double[10];
		close_list=new double[10];
		hi_list=new double[10];
		low_list=new double[10];
		volume_list=new long[10];		

		switch(this.intervalType)
		{
			case INTERVAL_HOUR:
			case INTERVAL_DAY:
				sdf=new SimpleDateFormat("HH:mm");
				timeFormatIsDate=false;
				break;
			case INTERVAL_MONTH:
			case INTERVAL_YEAR:
				sdf=new SimpleDateFormat("MM/dd");
				timeFormatIsDate=true;
				break;
		}	
	}

	/**
	 * Grows all six arrays together so they keep equal length, copying only the used prefix; it
	 * triggers when used+newSize reaches the length, so with length 10, used 9 and newSize 1 the
	 * new length is max(22, 10) = 22.
	 */
	private void checkCapacity(int newSize)
	{		
		if( used + newSize >= time_list.length )
		{
			int t=Math.max((time_list.length + 1) * 2,used + newSize);
			
			long l1[] = new long[t];	
			System.arraycopy(time_list, 0, l1, 0, used);
			time_list = l1;
			
			double d1[] = new double[t];	
			System.arraycopy(open_list, 0, d1, 0, used);
			open_list = d1;
			
			d1= new double[t];	
			System.arraycopy(close_list, 0, d1, 0, used);
			close_list = d1;
			
			d1 = new double[t];	
			System.arraycopy(hi_list, 0, d1, 0, used);
			hi_list = d1;
			
			d1 = new double[t];	
			System.arraycopy(low_list, 0, d1, 0, used);
			low_list = d1;
			
			l1 = new long[t];	
			System.arraycopy(volume_list, 0, l1, 0, used);
			volume_list = l1;				
		}
	}
	
	public void add(long time, double open, double close, double hi, double low, long volume)
	{	
		checkCapacity(1);
		if(used==0)
			section.time_start=time;
		// A repeat of the last time overwrites that bar only when its volume is not lower; a time
		// earlier than time_end matches neither branch and the bar is dropped.
		if(section.time_end == time)
		{
			if(volume >= volume_list[used-1])
			{
				open_list[used-1] = open;				
				close_list[used-1] = close;
				hi_list[used-1] = hi;
				low_list[used-1] = low;				
				volume_list[used-1] = volume;
			}
		}
		if(section.time_end<time)
		{
			section.time_end = time;
			section.index_end = used;
			time_list[used] = time;
			open_list[used] = open;
			close_list[used] = close;
			hi_list[used] = hi;
			low_list[used] = low;
			volume_list[used] = volume;			
			
			if(used>0)
			{
				// Times are compared as decimal digit strings: for INTERVAL_HOUR, 201403051030
				// followed by 201403051100 gives "10" and "11" at positions 8-10, so a TimeLine is
				// recorded at the new index.
				String prevTimeText=String.valueOf(time_list[used-1]);
				String curTimeText=String.valueOf(time_list[used]);
				String prevPeriod="-1";
				String curPeriod="-1";
				switch(intervalType)
				{
					case INTERVAL_HOUR:
						prevPeriod=prevTimeText.substring(8,10);
						curPeriod=curTimeText.substring(8,10);
						break;
					case INTERVAL_DAY:
						prevPeriod=prevTimeText.substring(6, 8);
						curPeriod=curTimeText.substring(6, 8);
						break;
					case INTERVAL_MONTH:
						prevPeriod=prevTimeText.substring(4, 6);
						curPeriod=curTimeText.substring(4, 6);
						break;
					case INTERVAL_YEAR:
						prevPeriod=prevTimeText.substring(0, 4);
						curPeriod=curTimeText.substring(0, 4);
						break;				
				}

				if(!prevPeriod.equals(curPeriod))
				{// period changed: mark a time line here
					timelines.add(new TimeLine(used, time));
				}
			}
			
			used++;
		}
	}
	
	/**
	 * Writes the slot directly and leaves used, section and timelines as they are, so the index
	 * should already be below length().
	 */
	public void change(int index,long time,double open,double close ,double hi,double low ,long volume)
	{
		time_list[index] = time;
		open_list[index] = open;
		close_list[index] = close;
		hi_list[index] = hi;
		low_list[index] = low;
		volume_list[index] = volume;			
	}
	
	public double getClose(int index)
	{
		return index>=0 && index<used?close_list[index]:0;
	}
	
	public String getCloseStr(int index)
	{
		return index>=0 && index<used? df.format(close_list[index]):"--";
	}
	
	public double getHi(int index)
	{
		return index>=0 && index<used?hi_list[index]:0;
	}
	
	public String getHiStr(int index)
	{
		return index>=0 && index<used? df.format(hi_list[index]):"--";
	}
	
	public double getLow(int index)
	{
			return index>=0 && index<used?low_list[index]:0;
	}
	
	public String getLowStr(int index)
	{
		return index>=0 && index<used? df.format(low_list[index]):"--";
	}
	
	public double getOpen(int index)
	{
		return index>=0 && index<used?open_list[index]:0;
	}
	
	public String getOpenStr(int index)
	{
		return index>=0 && index<used? df.format(open_list[index]):"--";
	}
	
	/**
	 * Only one section exists, so the index is ignored, matching getSectionSize returning 1.
	 */
	@Override
	public Section getSection(int index)
	{
		return section;
	}

	public String getShortTimeString(int index)
	{
		if(index>=0 && index<used)
		{
			String tmp=String.valueOf(time_list[index]);

			// An 8-digit time is padded with four zeros so the 12-digit positions apply, which
			// makes a date-only time show as 00:00.
			if(tmp.length()==8) tmp+="0000";

			if(timeFormatIsDate)
			{
				return tmp.substring(4, 6)+"/"+tmp.substring(6, 8);
			}
			else
			{
				return tmp.substring(8, 10)+":"+tmp.substring(10, 12);
			}
		}
		return "";
	}
	
	@Override
	public long getTime(int index)
	{
		return index>=0 && index<used?time_list[index]:0;
	}

	@Override
	public ArrayList<TimeLine> getTimeLineList()
	{
		return timelines;
	}
	
	public long getVolume(int index)
	{
		return index>=0 && index<used?volume_list[index]:0;
	}
	
	public String getVolumeStr(int index)
	{
		// Zero volume also yields an empty string, the same as an out-of-range index.
		return index>=0 && index<used && volume_list[index]!=0? Long.toString(volume_list[index]):"";
	}
	
	@Override
	public int length()
	{
		return used;
	}

	/**
	 * Replaces df outright, dropping the fraction limit set in the constructor: 0 gives "0", 3
	 * gives "0.000" with fixed decimals, and a negative count falls back to "0.00".
	 */
	public void setDigitShown(int digitShown)
	{
		this.digitShown=digitShown;

		if(digitShown==0)
		{
			df=new DecimalFormat("0");
		}
		else if(digitShown>0)
		{
			String s="0.";
			for(int i=0;i<this.digitShown;i++)
			{
				s+="0";
			}
			df=new DecimalFormat(s);
		}
		else
		{
			df=new DecimalFormat("0.00");
		}
	}

	@Override
	public int size()
	{
		return used;
	}

	@Override
	public void addSection(int index1, int index2, long time1, long time2)
	{

	}

	@Override
	public int findNearDataIndex(int index)
	{
		return index;
	}

	@Override
	public int getSectionSize()
	{
		return 1;
	}

	@Override
	public int getSectionSplit()
	{
		return 0;
	}
}
