/*
 * Builds the alert screen's title bar from actionbar_normal_v2_long_button using plain TextView
 * and Button widgets. The back button gets the btn_back_2 background and fixed text, and the
 * right-hand button is hidden.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class SubscriptionPrefectureAlertV3 extends BaseSubscriptionPrefectureAlert{

    private final String TAG = "SubscriptionPrefectureAlertV3";
    private final boolean DEBUG = false;

    @Override
    protected void initTitleBar(LayoutInflater inflater, ViewGroup container) {
        actionBarView = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
        titleView = (TextView) actionBarView.findViewById(R.id.text);
        backButton = (Button) actionBarView.findViewById(R.id.left);
        ((Button) backButton).setBackgroundResource(R.drawable.btn_back_2);
        ((Button) backButton).setText("返回");
        // The layout includes a right button that this screen does not use, so it is set to GONE
        // and takes no space.
        extraView = (Button) actionBarView.findViewById(R.id.right);
        extraView.setVisibility(View.GONE);
    }
}
