/*
 * Sets the analysis title from message properties. When the config defines `SIDEC_Code`, it picks
 * the second comma-separated entry of the `SIDEC_Code`, `SIDEC_File` and `SIDEC_Name` lists into
 * the inherited fields before the base view is built. When an activity result comes back with
 * `BehaviorUtility`'s request code, it queues a behavior entry tagged with this class's tag.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.util.BehaviorUtility;
import com.drateto.variable.utility.CommonUtility;

public class FinanceAnalysis extends Analysis {
    private final String TAG = "FinanceAnalysis";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying the shared `BehaviorUtility` request code are queued.
        if (requestCode == BehaviorUtility.requestCode) {
            BehaviorUtility.getInstance().addToQueueWithRequestCode(this.activity, TAG, BehaviorUtility.requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageProperties = CommonUtility.getMessageProperties(this.activity);
        configProperties = CommonUtility.getConfigProperties(this.activity);
        titleName = messageProperties.getProperty("FINANCE_ANALYSIS_TITLE", "");
        // Without the key, the base view is built with the inherited sidec fields left as they
        // are.
        if (!configProperties.containsKey("SIDEC_Code")) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        String sidecCode = configProperties.getProperty("SIDEC_Code", "");
        String sidecFile = configProperties.getProperty("SIDEC_File", "");
        String sidecName = configProperties.getProperty("SIDEC_Name", "");

        String[] sidecCodes = sidecCode.split(",");
        String[] sidecFiles = sidecFile.split(",");
        String[] sidecNames = sidecName.split(",");

        // Index 1 takes the second entry, for example "A,B" gives "B". Each of the three lists
        // needs at least two comma-separated entries, otherwise an
        // `ArrayIndexOutOfBoundsException` is thrown.
        this.sidecCode = sidecCodes[1];
        this.sidecFile = sidecFiles[1];
        this.sidecName = sidecNames[1];

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
