/*
 * Sets up the subscription screen's header from actionbar_style_image and handles leaving the
 * screen. Both the header's left button and the hardware back key call goBack. goBack pops the
 * fragment back stack, or opens the "Menu" function with Back set to false when nothing is
 * stacked. The right-hand alert setting button has its top and bottom percent margins cleared so
 * it fills the bar's height.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.percentlayout.widget.PercentLayoutHelper;

import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SubscriptionPrefectureV2 extends BaseSubscriptionPrefecture {
    private final String TAG = "SubscriptionPrefectureV2";
    private final boolean DEBUG = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only forwards to the base class; all view building happens there and through
        // setupHeaderViews.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setupHeaderViews(LayoutInflater inflater, ViewGroup container) {
        customActionBarView = inflater.inflate(R.layout.actionbar_style_image, container, false);
        titleView = (DratetoTextView) customActionBarView.findViewById(R.id.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(UICalculator.getRatioWidth(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
        titleBarView = customActionBarView.findViewById(R.id.actionbar_left);
        // Tapping the left header button takes the same route as the hardware back key.
        titleBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ((DratetoActionBarButton) titleBarView).setText(messageProperties.getProperty("BACK",""));

        alertSettingButton = customActionBarView.findViewById(R.id.actionbar_right);
        PercentLayoutHelper.PercentLayoutParams params = (PercentLayoutHelper.PercentLayoutParams) alertSettingButton.getLayoutParams();
        // Zeroing both percent margins makes the percent layout stop insetting the button
        // vertically.
        params.getPercentLayoutInfo().topMarginPercent = 0;
        params.getPercentLayoutInfo().bottomMarginPercent = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the press (ACTION_DOWN) of the back key is consumed by returning true; its
                // release and every other key go on to the base handler.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    goBack();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回上一頁
     * */
    private void goBack() {
        // An empty back stack means this screen was opened directly. Popping would leave nothing
        // to show, so the menu function is opened instead, with Back set to false.
        if(getFragmentManager().getBackStackEntryCount()==0){
            Bundle b = new Bundle();
            b.putBoolean("Back", false);
            openFunction("Menu", b);
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
