/*
 * Sets up an Analysis screen for trend analysis. It takes its title from TREND_ANALYSIS_TITLE and,
 * when the config has SIDEC_Code, uses the first comma-separated entry of the code, file and name
 * lists. It logs a behaviour entry tagged "TrendAnalysis" when a result returns with the behaviour
 * request code.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.util.BehaviorUtility;
import com.drateto.variable.utility.CommonUtility;

public class TrendAnalysis extends Analysis {


    private final String TAG = "TrendAnalysis";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BehaviorUtility.requestCode) {
            BehaviorUtility.getInstance().addToQueueWithRequestCode(mActivity, TAG, BehaviorUtility.requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mMessageProperties = CommonUtility.getMessageProperties(mActivity);
        mConfigProperties = CommonUtility.getConfigProperties(mActivity);

        titleName = mMessageProperties.getProperty("TREND_ANALYSIS_TITLE", "");

        // Only the first entry of each list is used; a missing key splits into one empty string,
        // so index 0 always exists.
        if (mConfigProperties.containsKey("SIDEC_Code")) {
            String[] code = mConfigProperties.getProperty("SIDEC_Code", "").split(",");
            String[] file = mConfigProperties.getProperty("SIDEC_File", "").split(",");
            String[] name = mConfigProperties.getProperty("SIDEC_Name", "").split(",");

            sidecCode = code[0];
            sidecFile = file[0];
            sidecName = name[0];
        }

        // The title and sidec fields must be set before Analysis builds the view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
