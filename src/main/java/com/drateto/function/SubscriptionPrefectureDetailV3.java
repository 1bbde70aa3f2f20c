/*
 * Builds the detail screen's title bar from actionbar_normal_v2 using plain widgets. The back
 * button gets the btn_back_2 background and fixed text, the title goes into the centre text view,
 * and the right-hand button is hidden.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class SubscriptionPrefectureDetailV3 extends BaseSubscriptionPrefectureDetail {

    private final String TAG = "SubscriptionPrefectureDetailV3";
    private final boolean DEBUG = false;

    @Override
    protected void createContentView(LayoutInflater inflater, ViewGroup container) {
        actionBarCustomView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        backButton = (Button) actionBarCustomView.findViewById(R.id.left);
        ((Button) backButton).setBackgroundResource(R.drawable.btn_back_2);
        ((Button) backButton).setText("返回");
        titleView = (TextView) actionBarCustomView.findViewById(R.id.text);
        // The right button exists in the layout but is set to GONE here, so it neither shows nor
        // takes space.
        extraView = (Button) actionBarCustomView.findViewById(R.id.right);
        extraView.setVisibility(View.GONE);
    }
}
