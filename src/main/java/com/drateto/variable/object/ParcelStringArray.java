/*
 * Wraps a String array so it can pass through a Parcel, keeping a null array apart from an empty
 * one.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelStringArray implements Parcelable {
	private String[] mArray;

	public String[] getStringArray() {
		return mArray;
	}

	public void setStringArray(String[] array) {
		mArray = array;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// -1 marks a null array
		if (mArray == null) {
			dest.writeInt(-1);
		} else {
			// This length goes before writeStringArray's own count so the reader can size its
			// array first. An empty array writes 0 and comes back empty, not null.
			dest.writeInt(mArray.length);
			dest.writeStringArray(mArray);
		}
	}

	public static final Creator<ParcelStringArray> CREATOR = new Creator<ParcelStringArray>() {
		public ParcelStringArray createFromParcel(Parcel in) {
			return new ParcelStringArray(in);
		}

		public ParcelStringArray[] newArray(int size) {
			return new ParcelStringArray[size];
		}
	};

	public ParcelStringArray(Parcel in) {
		int length = in.readInt();
		if (length != -1) {
			// readStringArray fills this preallocated array and throws if the parceled length
			// differs from it.
			mArray = new String[length];
			in.readStringArray(mArray);
		} else {
			mArray = null;
		}
	}

	public ParcelStringArray() {
		
	}
}
