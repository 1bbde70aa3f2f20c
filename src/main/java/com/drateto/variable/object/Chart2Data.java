/*
 * Chart series for one item, with OHLC prices, close text, volume, date and time parts, price and
 * volume extremes and two integer lists, which can be sent through an Android Parcel.
 * writeToParcel emits the fields in a fixed order and prefixes each list with its size, or with -1
 * when it is null. Chart2Data(Parcel), which CREATOR calls, reads them back in the same order. The
 * two methods together define the wire format, so any field added or moved must change both in
 * step.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Chart2Data implements Parcelable{
	
	public String itemCode;
	public boolean isOnlyClosePrice;
	/**
	 * count is written on its own and is not kept equal to any list's size by this class.
	 */
	public int count;
	public ArrayList<Double> open;
	public ArrayList<Double> high;
	public ArrayList<Double> low;
	public ArrayList<Double> close;
	public ArrayList<String> closeText;
	public ArrayList<Long> volume;
	public ArrayList<String> date;
	public ArrayList<String> year;
	public ArrayList<String> month;
	public ArrayList<String> day;
	
	public ArrayList<String> hour;
	public ArrayList<String> minute;
	
	/**
	 * Each extreme travels beside its text form; the reader restores double, string, double,
	 * string, long in that exact order.
	 */
	public double maxPrice;
	public String maxPriceText;
	public double minPrice;
	public String minPriceText;
	/**
	 * maxVolume is written to the parcel after minPriceText.
	 */
	public long maxVolume;
	public ArrayList<Integer> diffYearCount;
	public ArrayList<Integer> diffMonthCount;
	
	/**
	 * Leaves every list null, which writeToParcel encodes as a -1 marker for each one.
	 */
	public Chart2Data() {
		
	}
	
	@Override
	public int describeContents() 
	{
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// The order of these writes is the wire format; if it differs from the reading
		// constructor, every later value is read from the wrong place.
		dest.writeString(itemCode);
		// The flag is stored as byte 1 or 0, and the reader treats any nonzero byte as true.
		dest.writeByte((byte) (isOnlyClosePrice ? 1 : 0));
		dest.writeInt(count);
		// Size-or-minus-one prefix: the reader tests only for -1, so a null list stays null and an
		// empty list (prefix 0) comes back as an empty list.
		if(open == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(open.size());
			dest.writeList(open);
		}
		if(high == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(high.size());
			dest.writeList(high);
		}
		if(low == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(low.size());
			dest.writeList(low);
		}
		if(close == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(close.size());
			dest.writeList(close);
		}
		if(closeText == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(closeText.size());
			dest.writeStringList(closeText);
		}
		if(volume == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(volume.size());
			dest.writeList(volume);
		}
		if(date == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(date.size());
			dest.writeStringList(date);
		}
		if(year == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(year.size());
			dest.writeStringList(year);
		}
		if(month == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(month.size());
			dest.writeStringList(month);
		}
		if(day == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(day.size());
			dest.writeStringList(day);
		}
		
		if(hour == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(hour.size());
			dest.writeStringList(hour);
		}
		if(minute == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(minute.size());
			dest.writeStringList(minute);
		}
		
		// Scalars follow the twelve list blocks with no markers of their own.
		dest.writeDouble(maxPrice);
		dest.writeString(maxPriceText);
		dest.writeDouble(minPrice);
		dest.writeString(minPriceText);
		dest.writeLong(maxVolume);
		// These last two blocks come after maxVolume, so the reader must take them after readLong.
		if(diffYearCount == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(diffYearCount.size());
			dest.writeList(diffYearCount);
		}
		if(diffMonthCount == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(diffMonthCount.size());
			dest.writeList(diffMonthCount);
		}
	}
	
	public static final Parcelable.Creator<Chart2Data> CREATOR = new Parcelable.Creator<Chart2Data>() 
	{
		@Override
		public Chart2Data createFromParcel(Parcel in) 
		{
			// Delegates to the Parcel constructor, which reads fields in write order.
			return new Chart2Data(in);
		}
		
		@Override
		public Chart2Data[] newArray(int size) 
		{
			// Returns an array of the requested size whose slots are all null.
			return new Chart2Data[size];
		}
	};
	
	public Chart2Data(Parcel in) 
	{
		itemCode = in.readString();
		isOnlyClosePrice = (in.readByte() != 0);
		count = in.readInt();
		// The prefix is used only as a null marker, since readList reads the element count itself;
		// for open = [1.0, 2.0] the writer sent 2 then the list, 2 is not -1, and a new list is
		// filled with both values.
		if(in.readInt() != -1)
			in.readList((open = new ArrayList<Double>()), Float.class.getClassLoader());
		if(in.readInt() != -1)
			in.readList((high = new ArrayList<Double>()), Float.class.getClassLoader());
		if(in.readInt() != -1)
			in.readList((low = new ArrayList<Double>()), Float.class.getClassLoader());
		if(in.readInt() != -1)
			in.readList((close = new ArrayList<Double>()), Float.class.getClassLoader());
		if(in.readInt() != -1)
			in.readStringList((closeText = new ArrayList<String>()));
		if(in.readInt() != -1)
			in.readList((volume = new ArrayList<Long>()), Long.class.getClassLoader());
		if(in.readInt() != -1)
			in.readStringList((date = new ArrayList<String>()));
		if(in.readInt() != -1)
			in.readStringList((year = new ArrayList<String>()));
		if(in.readInt() != -1)
			in.readStringList((month = new ArrayList<String>()));
		if(in.readInt() != -1)
			in.readStringList((day = new ArrayList<String>()));
		if(in.readInt() != -1)
			in.readStringList((hour = new ArrayList<String>()));
		if(in.readInt() != -1)
			in.readStringList((minute = new ArrayList<String>()));
		// Scalars resume at the same point as in writeToParcel, after the twelfth list block,
		// minute.
		maxPrice = in.readDouble();
		maxPriceText = in.readString();
		minPrice = in.readDouble();
		minPriceText = in.readString();
		maxVolume = in.readLong();
		// A -1 marker leaves the list null, which matches a null list on the writing side.
		if(in.readInt() != -1)
			in.readList((diffYearCount = new ArrayList<Integer>()), Integer.class.getClassLoader());
		if(in.readInt() != -1)
			in.readList((diffMonthCount = new ArrayList<Integer>()), Integer.class.getClassLoader());
	}
}
