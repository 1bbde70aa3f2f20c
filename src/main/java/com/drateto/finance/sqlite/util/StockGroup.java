/*
 * Holds one watchlist group (id, name and its stocks) and passes it between components as a
 * Parcelable, nesting each Stockinfo through Stockinfo.CREATOR.
 */
package com.drateto.finance.sqlite.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 一個自選股群組；欄位名稱即存檔 JSON 的鍵。
 */
public class StockGroup implements Parcelable
{
    public String gid;

    public String groupname;

    public ArrayList<Stockinfo> stkinfos;

    public StockGroup()
    {
        // The stock list starts empty, never null, for groups built in code.
        stkinfos = new ArrayList<Stockinfo>();
    }

    public StockGroup(Parcel in)
    {
        gid = in.readString();
        groupname = in.readString();
        stkinfos = new ArrayList<Stockinfo>();
        // Reads back in the order writeToParcel wrote: id, name, then the typed stock list. Any
        // field added must be written and read at the same position.
        in.readTypedList(stkinfos, Stockinfo.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(gid);
        dest.writeString(groupname);
        dest.writeTypedList(stkinfos);
    }

    public static final Parcelable.Creator<StockGroup> CREATOR = new Parcelable.Creator<StockGroup>()
    {

        @Override
        public StockGroup createFromParcel(Parcel source)
        {
            return new StockGroup(source);
        }

        @Override
        public StockGroup[] newArray(int size)
        {
            return new StockGroup[size];
        }
    };
}
