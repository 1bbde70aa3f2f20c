/*
 * Holds one way to receive an OTP: the contact text, a checked flag kept as an int type, and a
 * canCheck flag. It is Parcelable so the list can cross Android component boundaries.
 * writeToParcel and the Parcel constructor must use the same field order, and CREATOR is the entry
 * point Android uses to rebuild instances.
 */
package com.dorteren.otp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 存放接收 OTP 的聯絡資訊與勾選狀態
 */
public class ReceiveOTP implements Parcelable {
    /**
     * Holds TYPE_NOCHECKED or TYPE_CHECKED; the adapter treats only TYPE_CHECKED as selected, so
     * any other value reads as unchecked.
     */
    int type;
    String userContactInfo;
    /**
     * Kept separately from type, so a row can be checked without being checkable.
     */
    boolean canCheck;

    public static final int TYPE_NOCHECKED = 0;
    public static final int TYPE_CHECKED = 1;

    public ReceiveOTP(String userContactInfo, int type, boolean canCheck) {
        this.userContactInfo = userContactInfo;
        this.type = type;
        this.canCheck = canCheck;
    }

    public boolean canCheck() {
        return canCheck;
    }

    public int getType() {
        return type;
    }

    public String getUserContactInfo() {
        return userContactInfo;
    }

    public void setCanCheck(boolean canCheck) {
        this.canCheck = canCheck;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserContactInfo(String userContactInfo) {
        this.userContactInfo = userContactInfo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order string, int, byte must match the reads in the Parcel constructor, or the
        // fields are read back wrongly.
        dest.writeString(userContactInfo);
        dest.writeInt(type);
        // The boolean is written as 1 or 0; any non-zero byte reads back as true.
        dest.writeByte((byte) (canCheck ? 1 : 0));
    }

    public static final Parcelable.Creator<ReceiveOTP> CREATOR = new Parcelable.Creator<ReceiveOTP>() {
        @Override
        public ReceiveOTP createFromParcel(Parcel in) {
            return new ReceiveOTP(in);
        }

        @Override
        public ReceiveOTP[] newArray(int size) {
            return new ReceiveOTP[size];
        }
    };

    protected ReceiveOTP(Parcel in) {
        userContactInfo = in.readString();
        type = in.readInt();
        canCheck = in.readByte() != 0;
    }
}
