/*
 * Holds the storage settings the file helpers read, chiefly whether files are encrypted, through a
 * shared instance that is created lazily with encryption off. It can be written to a Parcel and
 * rebuilt from one; such copies are separate objects and never replace the shared instance.
 */
package com.drateto.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 有關與storage的資訊，包含是否加密
 */
public class StorageInfo implements Serializable, Parcelable {

    public static Parcelable.Creator<StorageInfo> CREATOR =
            new Parcelable.Creator<StorageInfo>() {
                @Override
                public StorageInfo createFromParcel(Parcel source) {
                    return new StorageInfo(source);
                }

                @Override
                public StorageInfo[] newArray(int size) {
                    return new StorageInfo[size];
                }
            };
    /**
     * 是否對檔案做加密動作
     */
    public boolean enableEncrypt = false;
    /**
     * 是否 Lazy Encrypt
     */
    public boolean delayEncrypt;
    private static StorageInfo instance;

    public StorageInfo() {

    }

    /**
     * Created on first call, without locking.
     */
    public static StorageInfo getInstance() {
        if (instance == null) {
            instance = new StorageInfo();
        }

        return instance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // enableEncrypt and delayEncrypt are parcelled in this order.
        dest.writeValue(enableEncrypt);
        dest.writeValue(delayEncrypt);
    }

    public StorageInfo(Parcel source) {
        this();

        // Each readValue takes the next value written, so this order must match writeToParcel.
        enableEncrypt = (boolean) source.readValue(boolean.class.getClassLoader());
        delayEncrypt = (boolean) source.readValue(boolean.class.getClassLoader());
    }

}
