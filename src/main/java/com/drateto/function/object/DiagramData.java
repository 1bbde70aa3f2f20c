/*
 * Carries a chart data set between Android components as a Parcelable: string arrays for date and
 * time parts, double arrays for open, hi, low and close, a long array for volume, plus summary
 * values and display settings. writeToParcel and the Parcel constructor form one fixed-order
 * format in which scalars are written directly, each array is preceded by a length marker, and
 * booleans travel as bytes. Any field added, removed or reordered on one side must change
 * identically on the other, or every later read is misaligned.
 */
package com.drateto.function.object;

import android.os.Parcel;
import android.os.Parcelable;

public class DiagramData implements Parcelable {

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
	 * 各種參數設定
	 * */
	public double maxDeal = 0.0;
	public long maxVol = 0;
	public double avgVol = 0.0;
	public double maxHi = 0.0;
	public double minLow = 0.0;
	public String afterHoursType;

	public String[] data1;
	public String[] data2;
	public String[] dataRange;
	public String denominator;// 分母
	public boolean isFractionStyle; // 是否為分數樣式
	public int scale = 0;// 精度

    public boolean isOnlyClose;
	

	/**
	 * Leaves every array and string null and every number at 0; writeToParcel accepts that state
	 * and marks each null array with -1.
	 */
	public DiagramData() {
	}

	// Each array is preceded by its length, -1 meaning null
	public DiagramData(Parcel in){
		idCode = in.readString();
		dataType = in.readString();
		total = in.readInt();
		idx = in.readInt();
		count = in.readInt();

		// For a three-element year, the parcel holds 3, then writeStringArray's own copy of the
		// length, then the strings. The String[3] made here is what readStringArray checks that
		// length against and fills, so a mismatched size throws.
		int size = in.readInt();
		if (size == -1) {
			year = null;
		} else {
			year = new String[size];
			in.readStringArray(year);
		}

		size = in.readInt();
		if (size == -1) {
			month = null;
		} else {
			month = new String[size];
			in.readStringArray(month);
		}

		size = in.readInt();
		if (size == -1) {
			day = null;
		} else {
			day = new String[size];
			in.readStringArray(day);
		}

		size = in.readInt();
		if (size == -1) {
			hour =  null;
		} else {
			hour = new String[size];
			in.readStringArray(hour);
		}

		size = in.readInt();
		if (size == -1) {
			minute =  null;
		} else {
			minute = new String[size];
			in.readStringArray(minute);
		}

		size = in.readInt();
		if (size == -1) {
			open =  null;
		} else {
			open = new double[size];
			in.readDoubleArray(open);
		}

		size = in.readInt();
		if (size == -1) {
			hi =  null;
		} else {
			hi = new double[size];
			in.readDoubleArray(hi);
		}

		size = in.readInt();
		if (size == -1) {
			low =  null;
		} else {
			low = new double[size];
			in.readDoubleArray(low);
		}

		size = in.readInt();
		if (size == -1) {
			close =  null;
		} else {
			close = new double[size];
			in.readDoubleArray(close);
		}

		size = in.readInt();
		if (size == -1) {
			volume =  null;
		} else {
			volume = new long[size];
			// volume is read as a long array to match writeLongArray, while open, hi, low and
			// close use double arrays; reading with a different element type would misread the
			// bytes.
			in.readLongArray(volume);
		}

		// The five summary values and afterHoursType sit between volume and data1 on both sides,
		// and maxVol is the only long among them.
		maxDeal = in.readDouble();
		maxVol = in.readLong();
		avgVol = in.readDouble();
		maxHi = in.readDouble();
		minLow = in.readDouble();
		afterHoursType = in.readString();

		size = in.readInt();
		if (size == -1) {
			data1 =  null;
		} else {
			data1 = new String[size];
			in.readStringArray(data1);
		}

		size = in.readInt();
		if (size == -1) {
			data2 =  null;
		} else {
			data2 = new String[size];
			in.readStringArray(data2);
		}

		size = in.readInt();
		if (size == -1) {
			dataRange =  null;
		} else {
			dataRange = new String[size];
			in.readStringArray(dataRange);
		}

		denominator = in.readString();
		// Booleans arrive as one byte; any nonzero byte reads as true, and writeToParcel only ever
		// writes 1 or 0.
		isFractionStyle = in.readByte() != 0;
		scale = in.readInt();
		isOnlyClose = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idCode);
		dest.writeString(dataType);
		dest.writeInt(total);
		dest.writeInt(idx);
		dest.writeInt(count);

		// A null year writes -1 and nothing more; an array of length 2 writes 2 and then the
		// array, which repeats its own length.
		dest.writeInt(year == null ? -1 : year.length);
		// The array body is written only when not null, since the reading side never reads an
		// array body after -1.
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

		dest.writeInt(data1 == null ? -1 : data1.length);
		if (data1 != null) dest.writeStringArray(data1);
		dest.writeInt(data2 == null ? -1 : data2.length);
		if (data2 != null) dest.writeStringArray(data2);
		dest.writeInt(dataRange == null ? -1 : dataRange.length);
		if (dataRange != null) dest.writeStringArray(dataRange);

		dest.writeString(denominator);
		dest.writeByte((byte) (isFractionStyle ? 1 : 0));
		dest.writeInt(scale);
		dest.writeByte((byte) (isOnlyClose ? 1 : 0));
	}

	/**
	 * Android rebuilds parceled instances through this static CREATOR, which must keep this name.
	 * createFromParcel defers to the Parcel constructor, and newArray only allocates a typed array
	 * of nulls.
	 */
	public static final Creator<DiagramData> CREATOR = new Creator<DiagramData>() {
		@Override
		public DiagramData createFromParcel(Parcel in) {
			return new DiagramData(in);
		}

		@Override
		public DiagramData[] newArray(int size) {
			return new DiagramData[size];
		}
	};
}
