/*
 * Holds the GSN string and the ordered list of StockGroup objects, and lets them travel in a
 * Parcel. writeToParcel writes GSN, then the group count, or -1 for a null list, then each group,
 * and the Parcel constructor reads them back in that order. Both constructors leave allgroup
 * non-null.
 */
package com.drateto.finance.sqlite.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CustomListData implements Parcelable
{

    public String GSN = null;

    public ArrayList<StockGroup> allgroup;

    public CustomListData()
    {
        allgroup = new ArrayList<StockGroup>();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(GSN);
        // -1 marks a null list; reading it back yields an empty list, not null.
        if (allgroup == null)
        {
            dest.writeInt(-1);
        }
        else
        {
            dest.writeInt(allgroup.size());
            for (int i = 0; i < allgroup.size(); i++)
            {
                dest.writeParcelable(allgroup.get(i), flags);
            }
        }

    }

    public static final Parcelable.Creator<CustomListData> CREATOR = new Parcelable.Creator<CustomListData>()
    {

        @Override
        public CustomListData createFromParcel(Parcel source)
        {
            return new CustomListData(source);
        }

        @Override
        public CustomListData[] newArray(int size)
        {
            return new CustomListData[size];
        }
    };

    public CustomListData(Parcel in)
    {
        GSN = in.readString();
        // Must be read right after GSN, matching the order writeToParcel uses.
        int size = in.readInt();
        if (size != -1)
        {
            allgroup = new ArrayList<StockGroup>();
            for (int i = 0; i < size; i++)
            {
                // StockGroup's class loader lets the Parcel rebuild each group as that type.
                allgroup.add((StockGroup) in
                        .readParcelable(StockGroup.class.getClassLoader()));
            }
        }
        else
        {
            allgroup = new ArrayList<StockGroup>();
        }
    }

}
