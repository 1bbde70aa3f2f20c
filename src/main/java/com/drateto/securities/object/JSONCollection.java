/*
 * Holds one parsed response: header strings, an array of JSONItem rows, column counts, paging
 * numbers and several JSON pieces. createBundle and restoreData round-trip it through a Bundle.
 * Each JSON piece is stored as its string form and parsed back, and the item array goes through
 * BundleUtility.
 */
package com.drateto.securities.object;

import android.os.Bundle;

import com.drateto.securities.utility.BundleUtility;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONCollection implements Serializable {

    private static final long serialVersionUID = 2012158086498581279L;

    public String FUN;
    public String SNO;
    public String RET;
    public String ERRMSG;
    public JSONItem[] JSONItemArray;
    public String PageCommand;
    public int nonFixedColumnCount = 0;// 非固定欄之欄數
    public int fixedCount = 0;// 固定欄之欄數
    public int COUNTS;
    public int PAGECOUNT;
    public JSONArray mHeaderArray = null;
    public JSONObject mTableObject = null;
    public JSONArray mButtonArray = null;
    public JSONObject mCountObject = null;
    public JSONObject mInformationObject = null;

    public Bundle createBundle()// 將物件內的資料存入Bundle內，供物件還原使用
    {
        Bundle bundle = new Bundle();
        BundleUtility.putJSONItemArray(bundle, "JSONItemArray", JSONItemArray);
        bundle.putString("FUN", FUN);
        bundle.putString("SNO", SNO);
        bundle.putString("RET", RET);
        bundle.putString("ERRMSG", ERRMSG);
        bundle.putInt("nonFixedColumnCount", nonFixedColumnCount);
        bundle.putInt("fixedCount", fixedCount);
        bundle.putInt("COUNTS", COUNTS);
        bundle.putInt("PAGECOUNT", PAGECOUNT);

        // mHeaderArray, mButtonArray and mCountObject are written without null checks, so all
        // three must be set before createBundle; only mTableObject and mInformationObject may be
        // null.
        bundle.putString("mHeaderArray", mHeaderArray.toString());
        if (mTableObject != null)
            bundle.putString("mTableObject", mTableObject.toString());

        bundle.putString("mButtonArray", mButtonArray.toString());
        bundle.putString("mCountObject", mCountObject.toString());
        if (mInformationObject != null) {
            bundle.putString("mInformationObject", mInformationObject.toString());
        }

        bundle.putString("PageCommand", PageCommand);

        return bundle;
    }

    @SuppressWarnings("ConstantConditions")
    public void restoreData(Bundle bundle)// 將Bundle內的資料放回至物件內
    {
        // Keys missing from the Bundle leave these fields null, or 0 for the counts.
        JSONItemArray = BundleUtility.getJSONItemArray(bundle, "JSONItemArray");
        FUN = bundle.getString("FUN");
        SNO = bundle.getString("SNO");
        RET = bundle.getString("RET");
        ERRMSG = bundle.getString("ERRMSG");
        PageCommand = bundle.getString("PageCommand");
        nonFixedColumnCount = bundle.getInt("nonFixedColumnCount");
        fixedCount = bundle.getInt("fixedCount");
        COUNTS = bundle.getInt("COUNTS");
        PAGECOUNT = bundle.getInt("PAGECOUNT");

        // If one JSON string fails to parse, the rest are skipped and keep their earlier values.
        // mInformationObject and mTableObject are replaced only when their keys are present;
        // otherwise they keep whatever the object already held.
        try {
            mHeaderArray = new JSONArray(bundle.getString("mHeaderArray"));
            mButtonArray = new JSONArray(bundle.getString("mButtonArray"));
            mCountObject = new JSONObject(bundle.getString("mCountObject"));
            if (bundle.getString("mInformationObject") != null)
                mInformationObject = new JSONObject(bundle.getString("mInformationObject"));
            if (bundle.getString("mTableObject") != null)
                mTableObject = new JSONObject(bundle.getString("mTableObject"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
