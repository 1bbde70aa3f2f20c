/*
 * Parcelable holder for four lists of SmartFace items; writeToParcel and the Parcel constructor
 * must handle the lists in the same order (type, chips, technology, finance), or they come back
 * swapped.
 */
package com.drateto.function.mtksmart;

import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.variable.object.SmartFace;

import java.util.ArrayList;

public class SmartIndexFlagObj implements Parcelable {

    public ArrayList<SmartFace> typeList = new ArrayList<>();

    public ArrayList<SmartFace> chipsList = new ArrayList<>();

    public ArrayList<SmartFace> technologyList = new ArrayList<>();

    public ArrayList<SmartFace> financeList = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeList writes each element as a Parcel value, so the elements must themselves be
        // writable to a Parcel.
        dest.writeList(typeList);
        dest.writeList(chipsList);
        dest.writeList(technologyList);
        dest.writeList(financeList);
    }

    public static final Parcelable.Creator<SmartIndexFlagObj> CREATOR = new Parcelable.Creator<SmartIndexFlagObj>() {
        @Override
        public SmartIndexFlagObj createFromParcel(Parcel in) {
            return new SmartIndexFlagObj(in);
        }

        @Override
        public SmartIndexFlagObj[] newArray(int size) {
            return new SmartIndexFlagObj[size];
        }
    };

    protected SmartIndexFlagObj(Parcel in) {

        // SmartFace's class loader lets the elements be rebuilt; the lists read here replace the
        // empty ones from the field initialisers.
        typeList = in.readArrayList(SmartFace.class.getClassLoader());
        chipsList = in.readArrayList(SmartFace.class.getClassLoader());
        technologyList = in.readArrayList(SmartFace.class.getClassLoader());
        financeList = in.readArrayList(SmartFace.class.getClassLoader());
    }

    /**
     * Starts with four empty, non-null lists.
     */
    public SmartIndexFlagObj() {
    }
}
