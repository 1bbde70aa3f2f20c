/*
 * Builds the subscription detail screen's title bar from actionbar_style_simple, on top of
 * BaseSubscriptionPrefectureDetail. It fills the inherited actionBarCustomView, titleView and
 * backButton fields, centres the title with a text size scaled through UICalculator, and labels
 * the back button from the BACK message.
 */
package com.drateto.function;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SubscriptionPrefectureDetailV2 extends BaseSubscriptionPrefectureDetail {

    private final String TAG = "SubscriptionPrefectureDetailV2";
    private final boolean DEBUG = false;

    @Override
    protected void createContentView(LayoutInflater inflater, ViewGroup container) {
        actionBarCustomView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        // The inherited fields are cast back to DratetoTextView and DratetoActionBarButton so
        // their text size, gravity and text setters can be used.
        titleView = (DratetoTextView) actionBarCustomView.findViewById(R.id.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(UICalculator.getRatioWidth(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
        backButton = (DratetoActionBarButton) actionBarCustomView.findViewById(R.id.actionbar_left);
        ((DratetoActionBarButton) backButton).setText(messageProperties.getProperty("BACK",""));
    }
}
