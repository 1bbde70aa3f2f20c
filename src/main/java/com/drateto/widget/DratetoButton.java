/*
 * A Button that, in every constructor, takes its text colour and background from SkinUtility using
 * SkinKey.Z06 and SkinKey.W00.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;

public class DratetoButton extends Button {

    private View.OnClickListener ButtonClickListener;

    public DratetoButton(Context context) {
        super(context);
        init();
    }

    public DratetoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DratetoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after the superclass constructor, so these skin values replace any colour or background
     * set from XML attributes or defStyle.
     */
    private void init() {
        this.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        this.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
    }

    /**
     * Only stores the listener in the field.
     */
    void setButtonClickListener(OnClickListener mListener){
        this.ButtonClickListener = mListener;
    }
}
