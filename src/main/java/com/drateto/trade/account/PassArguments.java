/*
 * Carries the arguments of an account detail screen and saves them to and restores them from a
 * Bundle under fixed keys, with createBundle writing what restoreData reads. The Parcelable
 * methods write and read nothing, so an instance rebuilt through CREATOR has every field null and
 * only Bundle round trips keep the data.
 */
package com.drateto.trade.account;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.variable.object.STKItem;

import java.io.Serializable;

public class PassArguments implements Serializable,Parcelable{
    private static final long serialVersionUID = -8466206631728474509L;
    public JSONCollection JSCN;
    public STKItem mSTKItem;
    public String mAccountNumber;
    public AccountsObject mWebViewData;
    public AccountVariable mAccountVariable;
    public AccountsDetail.Parameter mVewParameter;

    public PassArguments(){

    }
    /**
     * Each constructor fills either mWebViewData or JSCN and leaves the other null; createBundle
     * and restoreData treat both as optional.
     */
    public PassArguments(AccountsObject in_mWebViewData,
                         AccountVariable in_mAccountVariable,
                         AccountsDetail.Parameter in_mVewParameter){
        mWebViewData     = in_mWebViewData;
        mAccountVariable = in_mAccountVariable;
        mVewParameter    = in_mVewParameter;
    }

    public PassArguments(JSONCollection in_mWebViewData,
                         AccountVariable in_mAccountVariable,
                         AccountsDetail.Parameter in_mVewParameter){
        JSCN             = in_mWebViewData;
        mAccountVariable = in_mAccountVariable;
        mVewParameter    = in_mVewParameter;
    }


    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest,int flag){
    }
    public PassArguments(Parcel source){
    }

    /**
     * Rebuilds each instance through the Parcel constructor, which ignores its source.
     */
    public static final Creator<PassArguments> CREATOR = new Creator<PassArguments>() {
        public PassArguments createFromParcel(Parcel source) {
            return new PassArguments(source);
        }
        public PassArguments[] newArray(int size) {
            return new PassArguments[size];
        }
    };

    /**
     * mAccountVariable and mVewParameter are always recreated and restored, even when their
     * bundles are absent; mWebViewData and JSCN are replaced only when their bundles exist,
     * otherwise their current values stay.
     */
    public void restoreData(Bundle savedInstanceState){
        mSTKItem = savedInstanceState.getParcelable("mSTKItem");
        mAccountNumber      = savedInstanceState.getString("mAccountNumber");

        mAccountVariable    = new AccountVariable();
        mAccountVariable.restoreData(savedInstanceState.getBundle("mAccountVariable"));

        if(savedInstanceState.getBundle("mWebViewData")!=null){
            mWebViewData = new AccountsObject();
            mWebViewData.restoreData(savedInstanceState.getBundle("mWebViewData"));
        }
        mVewParameter=new AccountsDetail.Parameter();
        mVewParameter.restoreData(savedInstanceState.getBundle("mVewParameter"));

        if(savedInstanceState.getBundle("mJSONCollection")!=null){
            JSCN=new JSONCollection();
            JSCN.restoreData(savedInstanceState.getBundle("mJSONCollection"));
        }
    }

    /**
     * mAccountVariable and mVewParameter must be non-null here, since createBundle is called on
     * them directly; JSCN is stored under the key "mJSONCollection", the same key restoreData
     * reads back.
     */
    public Bundle createBundle(){
        Bundle savedInstanceState = new Bundle();
        savedInstanceState.putParcelable("mSTKItem",mSTKItem);
        savedInstanceState.putString("mAccountNumber",mAccountNumber);
        savedInstanceState.putBundle("mAccountVariable",mAccountVariable.createBundle());
        if(mWebViewData!=null){
            savedInstanceState.putBundle("mWebViewData",mWebViewData.createBundle());
        }
        savedInstanceState.putBundle("mVewParameter",mVewParameter.createBundle());
        if(JSCN!=null)
        savedInstanceState.putBundle("mJSONCollection",JSCN.createBundle());
        return savedInstanceState;
    }
}
