/*
 * Holds one watchlist item and passes it through a Parcel, with a fixed field order shared by the
 * Parcel constructor and writeToParcel.
 */
package com.drateto.finance.sqlite.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自選股群組中的一檔商品；欄位名稱即存檔 JSON 的鍵。
 */
public class Stockinfo implements Parcelable
{
    // 商品代碼
    public String idCode;

    // 市場別
    public String marketType;

    // 報價語音
    public boolean soundFlag;

    // 商品名稱
    public String name;

    // 類別
    public String type;

    // 在群組中的順序
    public int index;

    public String group_type;

    public String uniqueID;

    public String productID;

    /**
     * Used to build items field by field; strings start null, soundFlag starts false and index
     * starts at 0.
     */
    public Stockinfo()
    {
    }

    public Stockinfo(Parcel in)
    {
        idCode = in.readString();
        marketType = in.readString();
        // The boolean travels as one byte: writeToParcel writes 1 or 0, and any non-zero byte
        // reads back as true.
        soundFlag = in.readByte() != 0;
        name = in.readString();
        type = in.readString();
        index = in.readInt();
        group_type = in.readString();
        uniqueID = in.readString();
        productID = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the Parcel constructor exactly (idCode, marketType,
        // soundFlag, name, type, index, group_type, uniqueID, productID); a mismatch shifts every
        // later field.
        dest.writeString(idCode);
        dest.writeString(marketType);
        dest.writeByte((byte) (soundFlag ? 1 : 0));
        dest.writeString(name);
        dest.writeString(type);
        dest.writeInt(index);
        dest.writeString(group_type);
        dest.writeString(uniqueID);
        dest.writeString(productID);
    }

    public static final Parcelable.Creator<Stockinfo> CREATOR = new Parcelable.Creator<Stockinfo>()
    {

        @Override
        public Stockinfo createFromParcel(Parcel source)
        {
            return new Stockinfo(source);
        }

        @Override
        public Stockinfo[] newArray(int size)
        {
            return new Stockinfo[size];
        }
    };
}
