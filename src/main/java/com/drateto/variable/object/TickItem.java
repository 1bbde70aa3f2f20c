/*
 * A parcelable pair of deal and volume strings, each kept alongside an original value.
 * writeToParcel and the Parcel constructor handle the four strings in the same order. TickData
 * uses CREATOR to rebuild its TickItems list.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

public class TickItem implements Parcelable {
    public String Deal, OrginalDeal, Vol, OrginalVol;

    public TickItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order must match TickItem(Parcel), because reads are positional.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Deal);
        dest.writeString(this.OrginalDeal);
        dest.writeString(this.Vol);
        dest.writeString(this.OrginalVol);
    }

    protected TickItem(Parcel in) {
        this.Deal = in.readString();
        this.OrginalDeal = in.readString();
        this.Vol = in.readString();
        this.OrginalVol = in.readString();
    }

    public static final Creator<TickItem> CREATOR = new Creator<TickItem>() {
        @Override
        public TickItem createFromParcel(Parcel source) {
            return new TickItem(source);
        }

        @Override
        public TickItem[] newArray(int size) {
            return new TickItem[size];
        }
    };
}
