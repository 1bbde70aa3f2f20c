/*
 * Text view for an action bar whose three constructors each call setDefault. setDefault applies a
 * fixed look: a text size scaled from 16 by screen width, centered text, a skin text color, and a
 * background chosen by the global show mode.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

/**
 * Action bar button with default text size, color and background from the skin.
 */
public class DratetoActionBarButton extends DratetoTextView {


    public DratetoActionBarButton(Context context) {
        super(context);
        setDefault();
    }

    /**
     * Runs after the superclass constructor, so these values replace any size, gravity, color or
     * background that was applied from XML attributes.
     */
    private void setDefault() {
        setTextSize(UICalculator.getRatioWidth(getContext(), 16));
        setGravity(Gravity.CENTER);


        setTextColor(SkinUtility.getColor(SkinKey.Z06));
        // The old-version show mode gets a drawable resource as background; every other mode gets
        // a flat skin color.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
            setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }else {
            setBackgroundColor(SkinUtility.getColor(SkinKey.W00));
        }
    }

    public DratetoActionBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefault();
    }

    public DratetoActionBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDefault();
    }
}
