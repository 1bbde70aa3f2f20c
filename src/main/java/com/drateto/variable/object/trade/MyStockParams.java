/*
 * Parcelable holder for one trading account's details, a unique key, and display text, so it can
 * be passed between Android components. writeToParcel and the Parcel constructor must keep the
 * same seven-field order, because Parcel strings are read back by position.
 * getContentDescriptArray turns a list of accounts into their display texts.
 */
package com.drateto.variable.object.trade;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MyStockParams implements Parcelable {
    /**
     * 账户类型
     */
    public String accountType;
    /**
     * 股东代码
     */
    public String id;
    /**
     * 分行代码
     */
    public String branchId;
    /**
     * 账号。
     */
    public String account;
    /**
     * 登录密码
     */
    public String password;
    /**
     * 唯一key,唯一标识
     */
    public String key;

    /**
     * 描述文字
     */
    public String contentDescript;

    /**
     * Maps a null key to "", so objects built here never hold a null key. The Parcel constructor
     * has no such check and keeps whatever readString returns.
     */
    public MyStockParams(String key) {
        if (key == null) {
            key="";
        }
        this.key = key;
    }

    /**
     * Android looks up CREATOR by name to rebuild instances, and it delegates to the protected
     * Parcel constructor.
     */
    public static final Creator<MyStockParams> CREATOR = new Creator<MyStockParams>() {
        @Override
        public MyStockParams createFromParcel(Parcel in) {
            return new MyStockParams(in);
        }

        @Override
        public MyStockParams[] newArray(int size) {
            return new MyStockParams[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }


    /**
     * 取得各账户的描述文字
     */
    public static String[] getContentDescriptArray(List<MyStockParams> list) {
        String[] mAccountList;
        // Null and empty lists both give a zero-length array, never null.
        if (list == null || list.isEmpty()) {
            mAccountList = new String[0];
        } else {
            mAccountList = new String[list.size()];
            int index = 0;
            for (MyStockParams myStockParams : list) {
                // Entries keep list order, and an account with no contentDescript yields a null
                // element, e.g. [a("X"), b(null)] → {"X", null}.
                mAccountList[index++] = myStockParams.contentDescript;
           }
        }
        return mAccountList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor's reads field by field. A new field
        // must go at the same position in both.
        dest.writeString(accountType);
        dest.writeString(id);
        dest.writeString(branchId);
        dest.writeString(account);
        dest.writeString(password);
        dest.writeString(key);
        dest.writeString(contentDescript);
    }

    protected MyStockParams(Parcel in) {
        accountType = in.readString();
        id = in.readString();
        branchId = in.readString();
        account = in.readString();
        password = in.readString();
        key = in.readString();
        contentDescript = in.readString();
    }
}
