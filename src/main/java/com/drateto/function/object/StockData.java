/*
 * Parcelable carrier pairing a stock code and name with an STKItem. Every public constructor ends
 * in the two-argument one. When no item is given, it creates a bare STKItem holding only the code;
 * it then copies code and name from the item, so stockId is ignored whenever an item is supplied.
 * Parceling writes and reads code, name and item in that same order.
 */
package com.drateto.function.object;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.drateto.variable.object.STKItem;

public class StockData implements Parcelable {
    /**
     * 股票名字
     */
    @SuppressWarnings("unused")
    public String stockName;
    /**
     * 股票代號
     */
    @SuppressWarnings("unused")
    public String stockId;

    /**
     * 股票物件
     */
    public STKItem item;

    public StockData(@NonNull String stockId) {
        this(stockId, null);
    }

    public StockData(@NonNull String stockId, STKItem item) {
        if (item == null) {
            item = new STKItem();
            item.code = stockId;
        }
        this.stockId = item.code;
        this.stockName = item.name;
        this.item = item;
    }

    public StockData(@NonNull STKItem item) {
        this(item.code, item);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other corrupts unparceling.
     */
    protected StockData(Parcel in) {
        stockId = in.readString();
        stockName = in.readString();
        item = in.readParcelable(STKItem.class.getClassLoader());
    }

    public static final Creator<StockData> CREATOR = new Creator<StockData>() {
        @Override
        public StockData createFromParcel(Parcel in) {
            return new StockData(in);
        }

        @Override
        public StockData[] newArray(int size) {
            return new StockData[size];
        }
    };

    /**
     * Writes the name both here and into the item so the two agree; item.name is left alone only
     * when item is null.
     */
    public void setStockName(String stockName) {
        this.stockName = stockName;
        if (item != null) {
            item.name = stockName;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stockId);
        dest.writeString(stockName);
        dest.writeParcelable(item, flags);
    }
}
