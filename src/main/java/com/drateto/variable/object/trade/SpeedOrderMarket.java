/*
 * Market kinds for speed ordering, each tied to a distinct power-of-two flag so several can be
 * combined in one int bitmask. findType maps two-digit market code strings to a kind, and the has*
 * helpers test a combined mask. The Parcelable part sends a kind by its ordinal.
 */
package com.drateto.variable.object.trade;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public enum SpeedOrderMarket implements Parcelable {
    /**
     * The values 1, 2, 4, 8, and 16 each set a single bit, e.g. STOCK | TW_OPTIONS = 5.
     */
    STOCK(1), TW_FUTURES(2), TW_OPTIONS(4), OSTOCK(8), OVERSEAS_FUTURES(16);

    private int value;

    SpeedOrderMarket(int value) {
        this.value = value;
    }
    /**
     * Returns null for null, empty, or unlisted codes, e.g. "05" → null. "01", "02", and "06" all
     * map to STOCK, and "07"–"09" and "11"–"13" map to OSTOCK.
     */
    public static SpeedOrderMarket findType(String code){
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        if(code.equals("01") || code.equals("02")||code.equals("06")){
            return SpeedOrderMarket.STOCK;
        } else if (code.equals("03")){
            return SpeedOrderMarket.TW_FUTURES;
        } else if (code.equals("04")) {
            return SpeedOrderMarket.TW_OPTIONS;
        } else if(code.equals("10")){
            return SpeedOrderMarket.OVERSEAS_FUTURES;
        }else if(code.equals("07")||code.equals("08")
                ||code.equals("11") ||code.equals("12")
                ||code.equals("13") || code.equals("09")){
            return SpeedOrderMarket.OSTOCK;
        }
        return null;
    }
    public int marketValue() {
        return this.value;
    }
    /**
     * Each has* helper tests one bit of a combined mask. For type 5 (binary 101), hasStock and
     * hasOptions return true, and hasFutures (bit value 2) returns false.
     */
    public static boolean hasStock(int type){
        return (type & SpeedOrderMarket.STOCK.marketValue())
                == SpeedOrderMarket.STOCK.marketValue();
    }
    public static boolean hasFutures(int type) {
        return (type & SpeedOrderMarket.TW_FUTURES.marketValue())
                == SpeedOrderMarket.TW_FUTURES.marketValue();
    }
    public static boolean hasOptions(int type) {
        return (type & SpeedOrderMarket.TW_OPTIONS.marketValue())
                == SpeedOrderMarket.TW_OPTIONS.marketValue();
    }

    public static boolean hasOverSeasFutures(int type) {
        return (type & SpeedOrderMarket.OVERSEAS_FUTURES.marketValue())
                == SpeedOrderMarket.OVERSEAS_FUTURES.marketValue();
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the ordinal rather than the market value, so reordering the constants changes how
        // parcels decode.
        parcel.writeInt(this.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpeedOrderMarket> CREATOR = new Creator<SpeedOrderMarket>() {
        @Override
        public SpeedOrderMarket createFromParcel(Parcel parcel) {
            // Indexes values() by the ordinal read back, so an int outside 0–4 throws
            // ArrayIndexOutOfBoundsException.
            return SpeedOrderMarket.values()[parcel.readInt()];
        }

        @Override
        public SpeedOrderMarket[] newArray(int i) {
            return new SpeedOrderMarket[i];
        }
    };
}
