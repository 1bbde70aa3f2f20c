/*
 * Builds the title bar for the subscription alert screen from actionbar_style_simple, on top of
 * BaseSubscriptionPrefectureAlert. It fills the inherited actionBarView, titleView and backButton
 * fields, centres the title with a text size scaled through UICalculator, and labels the back
 * button from the BACK message.
 */
package com.drateto.function;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SubscriptionPrefectureAlertV2 extends BaseSubscriptionPrefectureAlert {

    private final String TAG = "SubscriptionPrefectureAlertV2";
    private final boolean DEBUG = false;

    @Override
    protected void initTitleBar(LayoutInflater inflater, ViewGroup container) {
        actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        // titleView and backButton are declared with wider types in the base class, so each is
        // cast back to its Drateto widget before the widget methods are called.
        titleView = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(UICalculator.getRatioWidth(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
        backButton = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
        ((DratetoActionBarButton) backButton).setText(messageProperties.getProperty("BACK",""));
    }
}
