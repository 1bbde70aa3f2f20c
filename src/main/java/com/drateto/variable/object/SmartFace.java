/*
 * Lets one selection item travel through an Android Parcel, for example inside a Bundle. The
 * Android framework calls writeToParcel to flatten the fields and calls CREATOR to rebuild the
 * object through the Parcel constructor.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description Smart选股的个股Item数据
 */
public class SmartFace implements Parcelable {
    public String uniqueId;
    public String type;
    public String grouptitle;
    public String conditionAll;
    public String conformCount;
    public int gid;
    public int isCheck;

    /**
     * Leaves every String null and both ints 0 until a caller assigns them.
     */
    public SmartFace() {
    }

    // 实现Parcelable的内容使其变成实体类
    /** describeContents()：默认返回0即可 */
    public int describeContents() {
        // Returning 0 tells Android that the flattened data holds no file descriptors.
        return 0;
    }

    /**
     * 重写writeToParcel(Parcel dest,int flags)方法将类的数据写入外部提供的Parcel
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is uniqueId, grouptitle, conditionAll, conformCount, isCheck, type, gid,
        // which is not the declaration order. A new field must go at the same position on both
        // sides, or later reads get shifted values.
        dest.writeString(uniqueId);
        dest.writeString(grouptitle);
        dest.writeString(conditionAll);
        dest.writeString(conformCount);
        dest.writeInt(isCheck);
        dest.writeString(type);
        dest.writeInt(gid);
    }

    public static final Creator<SmartFace> CREATOR = new Creator<SmartFace>() {
        // 自定义Creator对象，必须对类中的接口进行实现
        public SmartFace createFromParcel(Parcel source) {
            return new SmartFace(source);
            // 必须构造一个公有的构造器而且参数是一个Parcel
        }

        // Returns an array of nulls with the requested length.
        public SmartFace[] newArray(int size) {
            return new SmartFace[size];
        }
    };

    // 读取顺序与writeToParcel写入顺序一致
    public SmartFace(Parcel in) {
        uniqueId = in.readString();
        grouptitle = in.readString();
        conditionAll = in.readString();
        conformCount = in.readString();
        isCheck = in.readInt();
        type = in.readString();
        gid = in.readInt();
    }


}
