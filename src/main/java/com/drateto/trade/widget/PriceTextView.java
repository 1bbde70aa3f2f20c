/*
 * A price text view that colors its text and background by comparing a price with the up and down
 * limit prices and the previous close. The two-argument constructor lets layout attributes replace
 * each of the three default backgrounds, and applies the base one unless shown in the layout
 * editor.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drateto.trade.R;

public class PriceTextView extends TextView {

    /**
     * Default backgrounds. An attribute resource id of 0 means unset and keeps these.
     */
    int baseBackgroundResId = R.drawable.order_info_background_retangle;
    int upBackgroundResId = R.drawable.order_info_up_background_retangle;
    int downBackgroundResId = R.drawable.order_info_down_background_retangle;

    public PriceTextView(Context context) {
        super(context);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PriceTextView);
        int res1 = a.getResourceId(R.styleable.PriceTextView_basebackground, 0);
        if (res1 != 0) baseBackgroundResId = res1;
        int res2 = a.getResourceId(R.styleable.PriceTextView_upBackground, 0);
        if (res2 != 0) upBackgroundResId = res2;
        int res3 = a.getResourceId(R.styleable.PriceTextView_downBackground, 0);
        if (res3 != 0) downBackgroundResId = res3;
        a.recycle();
        // Outside the layout editor preview the base background is applied straight away.
        if(!isInEditMode()) {
            super.setBackgroundResource(baseBackgroundResId);
        }
    }

    public void setNoPrice(){
        super.setTextColor(Color.WHITE);
        super.setBackgroundResource(baseBackgroundResId);
        super.setText("--");
    }

    /**
     * Delegates with the item's upPrice, dnPrice and yClose, so item must not be null.
     */
    public void setPrice(String thisPriceStr, STKItemW item){
        setPrice(thisPriceStr, item.upPrice, item.dnPrice, item.yClose);
    }

    /**
     * A null price shows "--" in magenta, and "0" shows "--" in white. Otherwise a price at or
     * above a non-"0" up limit gets the up background, and one at or below a non-"0" down limit
     * gets the down background. Any other price is red, yellow or green as it is above, equal to
     * or below yClose. For example, up 110, down 90, close 100 and price 105 give a difference of
     * 5 and so red on the base background.
     */
    public void setPrice(String thisPriceStr, String upPriceStr, String dnPriceStr, String yClose) {
        if (thisPriceStr == null) {
            super.setTextColor(Color.MAGENTA);
            super.setBackgroundResource(baseBackgroundResId);
            super.setText("--");
        } else if (thisPriceStr.equals("0")) {
            super.setTextColor(Color.WHITE);
            super.setBackgroundResource(baseBackgroundResId);
            super.setText("--");
        } else {
            // Both strings are parsed before the "0" test, so a null or non-numeric limit throws
            // from Float.parseFloat even when the limit is "0".
            if (Float.parseFloat(thisPriceStr) >= Float.parseFloat(upPriceStr)
                    && !upPriceStr.equals("0")) {
                super.setTextColor(Color.WHITE);
                super.setBackgroundResource(upBackgroundResId);
            } else if (Float.parseFloat(thisPriceStr) <= Float.parseFloat(dnPriceStr)
                    && !dnPriceStr.equals("0")) {
                super.setTextColor(Color.WHITE);
                super.setBackgroundResource(downBackgroundResId);
            } else {
                float difference = Float.parseFloat(thisPriceStr)
                        - Float.parseFloat(yClose);
                if (difference > 0) {
                    super.setTextColor(Color.RED);
                } else if (difference == 0) {
                    super.setTextColor(Color.YELLOW);
                } else {
                    super.setTextColor(Color.GREEN);
                }
                super.setBackgroundResource(baseBackgroundResId);
            }
            super.setText(thisPriceStr);
        }
    }
}
