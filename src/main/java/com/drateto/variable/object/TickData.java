/*
 * Holds the tick rows and per-minute price and volume series for one stock id, and lets them be
 * passed in an Android Parcel. The no-argument constructor starts with empty lists and zeroed
 * counters. writeToParcel and the Parcel constructor handle the same fields in the same order, and
 * TickItem rows travel through TickItem.CREATOR. The raw tick rows are not written to the parcel.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TickData implements Parcelable {
    /*
     * 回應資料：
     * 下標[0]:  檔數
     * 下標[1]:  買量
     * 下標[2]:  賣量
     * 下標[3]:  成交價
     * 下標[4]:  總量
     * 下標[5]:  內外盤
     * 下標[6]:  成交時間(MMddHHmmss)
     * 下標[7]:  成交時間(HHmmss)
     * 下標[8]:  漲跌點數*100
     * 下標[9]:  原始成交時間(MMddHHmmss)
     * 下標[10]: 原始成交時間(HHmmss)
     * 下標[11]: 內盤量
     * 下標[12]: 外盤量
     *
     * */
    public ArrayList<String[]> tick;
    public ArrayList<String> minutePriceDeal, minutePriceDealList;
    public ArrayList<String> minutePriceVol, minutePriceVolumeList;
    public ArrayList<TickItem> TickItems;
    public String stkId;
    public int total;
    public int number;
    public int count;
    public int idx;
    public long minutePriceMaxVolume = -1;

    /**
     * Leaves every list non-null and empty and every counter at zero, so rows can be added without
     * null checks. minutePriceMaxVolume goes back to -1.
     */
    public TickData() {

        if (tick == null) {
            tick = new ArrayList<String[]>();
        } else {
            tick.clear();
        }

        if (minutePriceDeal == null) {
            minutePriceDeal = new ArrayList<String>();
        } else {
            minutePriceDeal.clear();
        }

        if (minutePriceDealList == null) {
            minutePriceDealList = new ArrayList<String>();
        } else {
            minutePriceDealList.clear();
        }

        if (minutePriceVol == null) {
            minutePriceVol = new ArrayList<String>();
        } else {
            minutePriceVol.clear();
        }

        if (minutePriceVolumeList == null) {
            minutePriceVolumeList = new ArrayList<String>();
        } else {
            minutePriceVolumeList.clear();
        }

        if (TickItems == null) {
            TickItems = new ArrayList<TickItem>();
        } else {
            TickItems.clear();
        }

        total = 0;
        number = 0;
        count = 0;
        idx = 0;
        minutePriceMaxVolume = -1;
    }

    /**
     * Public static and not final, so an assignment anywhere changes these values for every
     * TickData user.
     */
    public static int TICK_Upcnts = 1;
    public static int TICK_Dncnts = 2;
    public static int TICK_Tpcnts = 3;
    public static int TICK_Bpcnts = 4;
    public static int TICK_Norcnts = 5;

    /**
     * TICK_Buy, TICK_Sell, TICK_Deal, TICK_Vol, TICK_IO and TICK_Change_per equal the positions of
     * buy volume, sell volume, deal price, total volume, inside/outside and change points in the
     * row layout above. For example, row[TICK_Change_per] holds the change times 100, so a change
     * of 1.25 reads "125".
     */
    public static int TICK_Deal = 3;
    public static int TICK_Buy = 1;
    public static int TICK_Sell = 2;
    public static int TICK_Vol = 4;
    public static int TICK_time = 0;
    public static int TICK_d = 7;
    public static int TICK_m = 6;
    public static int TICK_Time;
    public static int TICK_IO = 5;
    public static int TICK_NO = 6;
    public static int TICK_Dno = 7;
    public static int TICK_Change_per = 8;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel is read by position, so this order must match TickData(Parcel) exactly. A new field
     * has to be added at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stkId);
        dest.writeInt(this.total);
        dest.writeInt(this.number);
        dest.writeInt(this.count);
        dest.writeInt(this.idx);
        dest.writeLong(this.minutePriceMaxVolume);
        dest.writeStringList(this.minutePriceDeal);
        dest.writeStringList(this.minutePriceDealList);
        dest.writeStringList(this.minutePriceVol);
        dest.writeStringList(this.minutePriceVolumeList);
        dest.writeTypedList(TickItems);
    }

    /**
     * Reads back what writeToParcel wrote, in the same order. The no-argument constructor does not
     * run here, so tick stays null, and a list written as null comes back null.
     */
    protected TickData(Parcel in) {
        this.stkId = in.readString();
        this.total = in.readInt();
        this.number = in.readInt();
        this.count = in.readInt();
        this.idx = in.readInt();
        this.minutePriceMaxVolume = in.readLong();
        this.minutePriceDeal = in.createStringArrayList();
        this.minutePriceDealList = in.createStringArrayList();
        this.minutePriceVol = in.createStringArrayList();
        this.minutePriceVolumeList = in.createStringArrayList();
        this.TickItems = in.createTypedArrayList(TickItem.CREATOR);
    }

    public static final Creator<TickData> CREATOR = new Creator<TickData>() {
        @Override
        public TickData createFromParcel(Parcel source) {
            return new TickData(source);
        }

        @Override
        public TickData[] newArray(int size) {
            return new TickData[size];
        }
    };

}
