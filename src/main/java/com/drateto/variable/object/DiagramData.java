/*
 * Holds parallel arrays of date and time parts (year through minute, as strings), four double
 * series (open, hi, low, close) and a long volume series, along with summary numbers, display
 * flags and three extra string arrays, and lets Android pass all of it as a Parcelable.
 * writeToParcel flattens every field in one fixed order. The Parcel constructor, reached through
 * CREATOR, reads the fields back in exactly that order, so the two methods must always change
 * together. Each array is sent as a length header followed by its contents, with -1 standing for
 * null, so a null array and an empty array stay distinct after the round trip.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

public class DiagramData implements Parcelable{

	public String idCode;
	public String dataType;
	public int total;
	public int idx;
	public int count;
	public String[] year;
	public String[] month;
	public String[] day;
	public String[] hour;
	public String[] minute;
	public double[] open;
	public double[] hi;
	public double[] low;
	public double[] close;
	public long[] volume;

	/**
	 * The summary values start at zero and change only when assigned directly or read from a
	 * Parcel; nothing in this class derives them from the arrays.
	 */
	public double maxDeal = 0.0;
	public long maxVol = 0;
	public double avgVol = 0.0;
	public double maxHi = 0.0;
	public double minLow = 0.0;

	public String afterHoursType;
	public boolean isOnlyClose;
	public boolean isFractionStyle;


	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the wire format, and the constructor reads fields in this same
		// sequence. Adding a field means inserting its write here and its read there at the same
		// position.
		dest.writeString(idCode);
		dest.writeString(dataType);
		dest.writeInt(total);
		dest.writeInt(idx);
		dest.writeInt(count);
		// each array is preceded by its length, -1 for null
		dest.writeInt(year == null ? -1 : year.length);
		if (year != null) dest.writeStringArray(year);
		dest.writeInt(month == null ? -1 : month.length);
		if (month != null) dest.writeStringArray(month);
		dest.writeInt(day == null ? -1 : day.length);
		if (day != null) dest.writeStringArray(day);
		dest.writeInt(hour == null ? -1 : hour.length);
		if (hour != null) dest.writeStringArray(hour);
		dest.writeInt(minute == null ? -1 : minute.length);
		if (minute != null) dest.writeStringArray(minute);
		dest.writeInt(open == null ? -1 : open.length);
		if (open != null) dest.writeDoubleArray(open);
		dest.writeInt(hi == null ? -1 : hi.length);
		if (hi != null) dest.writeDoubleArray(hi);
		dest.writeInt(low == null ? -1 : low.length);
		if (low != null) dest.writeDoubleArray(low);
		dest.writeInt(close == null ? -1 : close.length);
		if (close != null) dest.writeDoubleArray(close);
		dest.writeInt(volume == null ? -1 : volume.length);
		if (volume != null) dest.writeLongArray(volume);
		dest.writeDouble(maxDeal);
		dest.writeLong(maxVol);
		dest.writeDouble(avgVol);
		dest.writeDouble(maxHi);
		dest.writeDouble(minLow);
		dest.writeString(afterHoursType);
		// data1, data2 and dataRange are declared further down the class, but they belong to the
		// same format and use the same -1-for-null length header.
		dest.writeInt(data1 == null ? -1 : data1.length);
		if (data1 != null) dest.writeStringArray(data1);
		dest.writeInt(data2 == null ? -1 : data2.length);
		if (data2 != null) dest.writeStringArray(data2);
		dest.writeInt(dataRange == null ? -1 : dataRange.length);
		if (dataRange != null) dest.writeStringArray(dataRange);

		dest.writeString(denominator);
		// Booleans are stored as one byte, 1 for true and 0 for false. The reader treats any
		// non-zero byte as true.
		dest.writeByte((byte)(isFractionStyle?1:0));
		dest.writeInt(scale);
		dest.writeByte((byte)(isOnlyClose?1:0));

	}

	/**
	 * Android's unmarshalling looks up this static field by name. createFromParcel delegates to
	 * the Parcel constructor, and newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<DiagramData> CREATOR = new Parcelable.Creator<DiagramData>(){
		public DiagramData createFromParcel(Parcel in){
			return new DiagramData(in);
		}

		public DiagramData[] newArray(int size) {
			return new DiagramData[size];
		}
	};


	public String[] data1;
	public String[] data2;
	public String[] dataRange;
	public String denominator;
	public int scale;

	/**
	 * Consumes the Parcel in the exact order writeToParcel produced it; a mismatch would shift
	 * every later read onto the wrong bytes.
	 */
	public DiagramData(Parcel in){
		idCode = in.readString();
		dataType = in.readString();
		total = in.readInt();
		idx = in.readInt();
		count = in.readInt();
		// Example: a three-element year array arrives as header 3 and is read into a fresh
		// String[3]. A header of -1 leaves the field null, and a header of 0 yields an empty
		// array.
		int isYear = in.readInt();

		if (isYear == -1){
			year = null;
		}else{
			year = new String[isYear];
			in.readStringArray(year);
		}

		int isMonth = in.readInt();

		if (isMonth == -1){
			month = null;
		}else{
			month = new String[isMonth];
			in.readStringArray(month);
		}

		int isDay = in.readInt();
		if (isDay == -1){
			day = null;
		}else{
			day = new String[isDay];
			in.readStringArray(day);
		}

		int isHour = in.readInt();
		if (isHour == -1){
			hour = null;
		}else{
			hour = new String[isHour];
			in.readStringArray(hour);
		}

		int isMin = in.readInt();
		if (isMin == -1){
			minute = null;
		}else{
			minute = new String[isMin];
			in.readStringArray(minute);
		}

		int isOpen = in.readInt();
		if (isOpen == -1){
			open = null;
		}else{
			open = new double[isOpen];
			in.readDoubleArray(open);
		}

		int isHi = in.readInt();
		if (isHi == -1){
			hi = null;
		}else{
			hi = new double[isHi];
			in.readDoubleArray(hi);
		}

		int isLow = in.readInt();
		if (isLow == -1){
			low = null;
		}else{
			low = new double[isLow];
			in.readDoubleArray(low);
		}

		int isClose = in.readInt();
		if (isClose == -1){
			close = null;
		}else{
			close = new double[isClose];
			in.readDoubleArray(close);
		}

		int isVolume = in.readInt();
		if (isVolume == -1){
			volume = null;
		}else{
			volume = new long[isVolume];
			in.readLongArray(volume);
		}

		maxDeal = in.readDouble();
		maxVol = in.readLong();
		avgVol = in.readDouble();
		maxHi = in.readDouble();
		minLow = in.readDouble();
		afterHoursType = in.readString();

		int isData1 = in.readInt();
		if (isData1 == -1){
			data1 = null;
		}else{
			data1 = new String[isData1];
			in.readStringArray(data1);
		}

		int isData2 = in.readInt();
		if (isData2 == -1){
			data2 = null;
		}else{
			data2 = new String[isData2];
			in.readStringArray(data2);
		}

		int isDataRange = in.readInt();
		if (isDataRange == -1){
			dataRange = null;
		}else{
			dataRange = new String[isDataRange];
			in.readStringArray(dataRange);
		}

		denominator = in.readString();
		isFractionStyle = in.readByte()!=0;
		scale = in.readInt();
		isOnlyClose = in.readByte()!=0;

	}

	/**
	 * Leaves arrays null and summary values at their field defaults, so callers must fill the
	 * fields directly.
	 */
	public DiagramData(){

	}


}
