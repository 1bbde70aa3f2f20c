/*
 * Holds one price band of a tick table as strings: lower bound min, upper bound max and step tick.
 * It is built from "min,max,tick" text or restored from a Parcel. The match methods parse the
 * bounds as floats and test whether a price falls inside the band. isMax and isMin tell whether a
 * price sits on the band's last step below max or on min itself. An empty price or any parse
 * failure counts as no match, so a band with empty bounds matches nothing.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.utility.Logger;

import java.io.Serializable;
import java.math.BigDecimal;

public class TickInfo implements Parcelable,Serializable {
    private static final long serialVersionUID = -6033602461875080150L;
    /**
     * Reads the three strings in the same order writeToParcel writes them (max, min, tick); index
     * is not written, so a restored object has index 0.
     */
    public static final Creator<TickInfo> CREATOR = new Creator<TickInfo>() {

        @Override
        public TickInfo createFromParcel(Parcel in){
            TickInfo tickInfo = new TickInfo();
            tickInfo.max = in.readString();
            tickInfo.min = in.readString();
            tickInfo.tick = in.readString();
            return tickInfo;
        }

        @Override
        public TickInfo[] newArray(int size) {
            return new TickInfo[size];
        }
    };
    public int index;
    public String max = "";
    public String min = "";
    /**
     * The step used when the text has fewer than three parts.
     */
    public String tick = DEFAULT_TICK;

    public static final String DEFAULT_TICK = "0.01";

    public TickInfo(){
        this(null);
    }

    /**
     * Splits on commas as min, max, tick: "10,50" gives min 10, max 50 and keeps tick 0.01, while
     * null or empty text leaves min and max empty.
     */
    public TickInfo(String data){
        if(!TextUtils.isEmpty(data)){
            String[] result = data.split(",");
            if(result.length > 0){
                min = result[0];
            }
            if(result.length > 1){
                max = result[1];
            }
            if(result.length > 2){
                tick = result[2];
            }
        }
    }

    /**
     * The highest price inside the half-open band is max minus one tick, computed in BigDecimal so
     * that 50 - 0.05 is exactly 49.95 before narrowing to float.
     */
    private float getMaxValue() {
        BigDecimal tickDecimal = new BigDecimal(tick);
        BigDecimal maxDecimal = new BigDecimal(max);
        return maxDecimal.subtract(tickDecimal).floatValue();
    }

    private float getMinValue(){
        return Float.parseFloat(min);
    }

    /**
     * current must first lie in [min, max); with min 10, max 50 and tick 0.05, "49.95" passes and
     * equals the last step, so the result is true.
     */
    public boolean isMax(String current) {
        if(!match(current, true)){
            return false;
        }
        float max = getMaxValue();
        return Float.parseFloat(current) == max;
    }

    /**
     * Compares against max itself with no range check; input that does not parse is logged and
     * yields false.
     */
    public boolean isMaxBoundaryValue(String current) {
        if(TextUtils.isEmpty(current)){
            return false;
        }

        try {
            return Float.parseFloat(current) == Float.parseFloat(max);
        }catch (Exception e){
            e.printStackTrace();
        }
            return false;
        }
    /**
     * True only when current is inside the band and equals min, the band's lowest price.
     */
    public boolean isMin(String current){
        if(!match(current, true) ){
            return false;
        }
        float min = getMinValue();
        return Float.parseFloat(current) == min;
    }

    public boolean isMinBoundaryValue(String current) {
        if(TextUtils.isEmpty(current)){
            return false;
        }
        try{
            return Float.parseFloat(current) == Float.parseFloat(min);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 檢查是否匹配
     */
    public boolean match(String current) {
        if(TextUtils.isEmpty(current)){
            return false;
        }

        try{
            float maxValue = Float.parseFloat(max);
            float minValue = Float.parseFloat(min);
            float currentValue = Float.parseFloat(current);

            // Half-open test: with min 10 and max 50, a price of 10 matches but 50 does not.
            if(currentValue < minValue || currentValue >= maxValue) {
                return false;

            }else{
                return true;
            }
        }catch (Exception e){
            // Empty or non-numeric bounds land here, so the band reports no match.
            Logger.debug("Match Sub-brokerage tick info exception , max:"+max+",min:"+min+",tick:"+tick+",current:"+current);
            e.printStackTrace();
        }

        return false;
    }

    /**
     *
     * @param exclusive 是否排除上限值
     */
    public boolean match(String current, boolean exclusive) {
        if(TextUtils.isEmpty(current)){
            return false;
        }

        try{
            float maxValue = Float.parseFloat(max);
            float minValue = Float.parseFloat(min);
            float currentValue = Float.parseFloat(current);
            // 是否排除上限值
            if(exclusive) {
                // The same half-open [min, max) test as match(String).
                if (currentValue < minValue || currentValue >= maxValue) {
                    return false;

                } else {
                    return true;
                }
            }else{
                // Closed [min, max] test: with max 50, a price of 50 now matches.
                if (currentValue < minValue || currentValue > maxValue) {
                    return false;

                } else {
                    return true;
                }
            }
        }catch (Exception e){
            Logger.debug("Match Sub-brokerage tick info exception , max:"+max+",min:"+min+",tick:"+tick+",current:"+current);
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public String toString() {
        return "max="+ max +
                ";min="+ min +
                ";tick="+ tick+";";
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must stay max, min, tick to match CREATOR.
        out.writeString(max);
        out.writeString(min);
        out.writeString(tick);
    }
}
