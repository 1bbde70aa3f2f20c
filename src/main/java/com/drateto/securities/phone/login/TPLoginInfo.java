/*
 * Carries login data (SN, PhoneModel, PhoneIMEI, TimeMargin and GetServerBackString), which can
 * pass between Android components as a Parcelable or be Java-serialized.
 */
package com.drateto.securities.phone.login;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TPLoginInfo implements Parcelable, Serializable {

	public String SN;
	public String PhoneModel;
	public String PhoneIMEI;
	/**
	 * Offset passed to TPUtil.getDate when the admin password is checked, so the expected code
	 * follows the adjusted clock.
	 */
	public long TimeMargin;
	public String GetServerBackString;

	public static final Parcelable.Creator<TPLoginInfo> CREATOR = new Parcelable.Creator<TPLoginInfo>() {
		@Override
		public TPLoginInfo createFromParcel(final Parcel source) {
			return new TPLoginInfo(source);
		}

		@Override
		public TPLoginInfo[] newArray(final int size) {
			return new TPLoginInfo[size];
		}
	};

	public TPLoginInfo() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Write order must match the read order in the Parcel constructor; changing only one side
		// would shift every later field.
		dest.writeString(this.SN);
		dest.writeString(this.PhoneModel);
		dest.writeString(this.PhoneIMEI);
		dest.writeLong(this.TimeMargin);
		dest.writeString(this.GetServerBackString);
	}

	public TPLoginInfo(final Parcel in) {
		this.SN = in.readString();
		this.PhoneModel = in.readString();
		this.PhoneIMEI = in.readString();
		this.TimeMargin = in.readLong();
		this.GetServerBackString = in.readString();
	}
}
