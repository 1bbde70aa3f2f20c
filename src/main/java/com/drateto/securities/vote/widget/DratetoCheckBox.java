/*
 * A checkbox whose built-in button image is replaced by a left compound drawable. The drawable is
 * picked from two resources by the shared VoteInfo show mode. Static helpers scale a length given
 * for a 320-pixel-wide reference to the current display. Both the drawable's bounds and the left
 * compound padding use these helpers, so the box and the gap before the text grow together. init
 * runs from every constructor and again from setStyle.
 */
package com.drateto.securities.vote.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.drateto.securities.R;
import com.drateto.securities.vote.util.VoteInfo;

public class DratetoCheckBox extends CheckBox
{
    public static final int CHECKBOX_WHITE_STYLE = 0;
    public static final int CHECKBOX_BLACK_STYLE = 1;

    private int mStyle = CHECKBOX_WHITE_STYLE;

    public DratetoCheckBox(Context context) {
        super(context);
        init();
    }

    public DratetoCheckBox(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public DratetoCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Scales a length from the 320-pixel reference to the display. With isScreen true it uses the
     * shorter of width and height, so landscape scales like portrait. For example, 25 on a
     * 1080x1920 display gives 25*1080/320 = 84.375.
     */
    public static float getRatioWidth(Context context, int width, boolean isScreen)
    {
        if(isScreen){
            return ((float) width) * Math.min(getWidth(context), getHeight(context)) / 320.0f;
        }else {
            return ((float) width) * getWidth(context) / 320.0f;
        }
    }

    public static float getRatioWidth(Context context, int width)
    {
        return getRatioWidth(context, width, true);
    }

    /**
     * Reads the default display's metrics fresh on each call, so the result follows the current
     * orientation.
     */
    public static float getWidth(Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static float getHeight(Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Returns a fixed left inset that leaves room for the 20-unit drawable plus a 5-unit gap,
     * whatever the padding or text. The int cast truncates, so 84.375 becomes 84.
     */
    @Override
    public int getCompoundPaddingLeft(){
        return (int) getRatioWidth(getContext(), 25);
    }

    public void init(){
        // Hides the built-in button so only the compound drawable shows.
        this.setButtonDrawable(android.R.color.transparent);

        Drawable drawable;
        if (VoteInfo.getInstance().getShowMode() == 3){
            drawable = getResources().getDrawable(R.drawable.background_checkbox);
        }else {
            drawable = getResources().getDrawable(R.drawable.background_checkbox_black);
        }

        if((drawable != null) && (getContext() != null))
        {
            // setCompoundDrawables draws using the bounds already set, so they are set first. With
            // 20 on a 1080-wide display, this gives a 67-pixel square.
            drawable.setBounds(0, 0, (int)getRatioWidth(getContext(), 20), (int)getRatioWidth(getContext(), 20));
        }

        this.setCompoundDrawables(drawable, null, null, null);
        // The text's left offset comes from the getCompoundPaddingLeft override, not from this
        // padding.
        this.setPadding(0, 0, 0, 0);
    }

    public void setStyle(int style){
        this.mStyle = style;
        init();
    }
}
