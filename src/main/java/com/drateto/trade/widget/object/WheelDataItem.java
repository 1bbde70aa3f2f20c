/*
 * Holds one wheel column's option strings, title, selected index and change listener, plus a
 * random UUID string as its id. Setters store values as given, so nothing ties the index to the
 * array's length.
 */
package com.drateto.trade.widget.object;

import com.drateto.trade.widget.wheel.OnWheelChangedListener;

import java.util.UUID;

public class WheelDataItem {

    private String mWheelItemId;
    private String mWheelTitle;
    private String[] mWheelData;
    private int mWheelIndex;
    private OnWheelChangedListener mWheelChangeListener;

    public WheelDataItem(String[] aData, String aTitle) {

        mWheelData = aData;
        mWheelTitle = aTitle;
        // Each instance gets a fresh id, so two items with equal data and title still differ.
        mWheelItemId = String.valueOf(UUID.randomUUID());
        // Selection starts at the first entry, even for an empty array.
        mWheelIndex = 0;
    }

    public OnWheelChangedListener getWheelChangeListener() {
        return mWheelChangeListener;
    }
    public String[] getWheelData() {
        return mWheelData;
    }
    public String getWheelId() {
        return mWheelItemId;
    }
    public int getWheelIndex() {
        return mWheelIndex;
    }
    public String getWheelTitle() {
        return mWheelTitle;
    }

    public void setWheelChangeListener(OnWheelChangedListener aListener) {
        mWheelChangeListener = aListener;
    }
    /**
     * The stored index is kept unchanged.
     */
    public void setWheelData(String[] aData) {
        mWheelData = aData;
    }
    public void setWheelIndex(int aIndex) {
        mWheelIndex = aIndex;
    }
    public void setmWheelTitle(String aTitle) {
        mWheelTitle = aTitle;
    }
}
