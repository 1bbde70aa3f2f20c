/*
 * Holds the product, app and device details the flow uses, along with message tables for localized
 * text. getMessage looks a key up in messageProperties first, then in financeMessages, and fills
 * [M0] and [M1] placeholders. As a Parcelable it writes and reads only its string, boolean, array
 * and int fields, so context, activity and both message tables are null in a copy rebuilt from a
 * Parcel, where getMessage then returns "" for every key.
 */
package com.drateto.loginflow;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;
import java.util.Properties;

public class FlowSettings implements Parcelable {
    public Context context;
    public String prodID;

    public String directoryName;
    public String versionName;
    public String packageName;
    public String simOperator;
    public String subscriberId;

    public String networkOperator;
    public String Model;
    public boolean isVersionChina;
    public String PID;
    public String F_URL;
    public String TPPID;

    public String IMEI;
    public String OS;
    public String SN;
    public int TextSize;

    public String NOPIDSN;

    public String SecuritySingle;

    public String[] GETFILES_URLs;

    public Properties messageProperties;
    public Hashtable<String,String> financeMessages;

    public Activity activity;

    public FlowSettings() {
    }

    public String getMessage(String key){
        return getMessage(key, null, null);
    }

    public String getMessage(String key, String m0Value){
        return getMessage(key, m0Value, null);
    }

    /**
     * A key found in neither table yields "" rather than null. A null argument leaves its
     * placeholder as it is; for example, "Retry in [M0] s" with m0Value "5" becomes "Retry in 5
     * s".
     */
    public String getMessage(String key, String m0Value, String m1Value) {
        String msg = null;
        if(messageProperties != null && messageProperties.containsKey(key)){
            msg = messageProperties.getProperty(key);
        } else if(financeMessages != null && financeMessages.containsKey(key)){
            msg = financeMessages.get(key);
        }
        if(msg != null){
            if(m0Value!=null){
                msg = msg.replace("[M0]", m0Value);
            }
            if(msg!=null && m1Value!=null){
                msg = msg.replace("[M1]", m1Value);
            }
        }else{
            msg = "";
        }
        return msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in FlowSettings(Parcel) field for field,
        // because a Parcel is read back in sequence.
        dest.writeString(this.prodID);
        dest.writeString(this.packageName);
        dest.writeString(this.directoryName);
        dest.writeString(this.versionName);
        dest.writeString(this.simOperator);
        dest.writeString(this.subscriberId);
        dest.writeString(this.networkOperator);
        dest.writeString(this.Model);
        // The boolean is carried as a byte, 1 for true and 0 for false, and read back as true for
        // any non-zero value.
        dest.writeByte(this.isVersionChina ? (byte) 1 : (byte) 0);
        dest.writeString(this.PID);
        dest.writeString(this.TPPID);
        dest.writeString(this.IMEI);
        dest.writeString(this.OS);
        dest.writeString(this.SN);
        dest.writeString(this.NOPIDSN);
        dest.writeString(this.SecuritySingle);
        dest.writeString(this.F_URL);
        dest.writeStringArray(this.GETFILES_URLs);
        dest.writeInt(this.TextSize);
    }

    protected FlowSettings(Parcel in) {
        this.prodID = in.readString();
        this.packageName = in.readString();
        this.directoryName = in.readString();
        this.versionName = in.readString();
        this.simOperator = in.readString();
        this.subscriberId = in.readString();
        this.networkOperator = in.readString();
        this.Model = in.readString();
        this.isVersionChina = in.readByte() != 0;
        this.PID = in.readString();
        this.TPPID = in.readString();
        this.IMEI = in.readString();
        this.OS = in.readString();
        this.SN = in.readString();
        this.NOPIDSN = in.readString();
        this.SecuritySingle = in.readString();
        this.F_URL = in.readString();
        this.GETFILES_URLs = in.createStringArray();
        this.TextSize = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<FlowSettings> CREATOR = new Creator<FlowSettings>() {
        @Override
        public FlowSettings createFromParcel(Parcel source) {
            return new FlowSettings(source);
        }

        @Override
        public FlowSettings[] newArray(int size) {
            return new FlowSettings[size];
        }
    };
}
