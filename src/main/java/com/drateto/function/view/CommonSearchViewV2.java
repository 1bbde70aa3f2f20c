/*
 * Styles a search view on top of BaseCommonSearchView. Text sizes and button height are scaled
 * through UICalculator.getRatioWidth, header, button and text colours come from SkinUtility keys,
 * and the buttons use blue drawables. It shows the search and close buttons, hides the bottom
 * layout and uses no function-bar margin, and getView returns the inherited rootView.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.R;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class CommonSearchViewV2 extends BaseCommonSearchView {
    
    public CommonSearchViewV2(Context context, IFunction function, Bundle config) {
        super(context, function, config);
    }

    @Override
    protected int getHeadTitleTextSize(Activity activity) {
        // Base value 20 for the header title, larger than the 16 used by CommonSearchViewV3.
        return (int) UICalculator.getRatioWidth(activity, 20);
    }

    @Override
    protected int getHeaderBackgroundColor() {
        return SkinUtility.getColor(SkinKey.A03);
    }

    @Override
    protected int getSearchButtonBackground() {
        return SkinUtility.getColor(SkinKey.W03);
    }

    @Override
    protected int getSearchTextColor() {
        return SkinUtility.getColor(SkinKey.Z05);
    }

    @Override
    protected int getFunctionButtonHeight(Activity activity) {
        return (int) UICalculator.getRatioWidth(activity, 40);
    }

    @Override
    protected int getFunctionButtonRightMargin(Activity activity) {
        return (int) UICalculator.getRatioWidth(activity, 1);
    }

    @Override
    protected int getFunctionButtonBackground(int index, boolean isLast) {
        // Only the last button gets the selector drawable; every other button gets the pressed
        // shape, and index itself is not consulted.
        if (isLast) {
            return R.drawable.selector_blue_type01;
        } else {
            return R.drawable.shape_blue_type01_pressed;
        }
    }

    @Override
    protected int getFunctionButtonDefaultBackground() {
        return R.drawable.selector_blue_type01;
    }

    @Override
    protected int getFunctionButtonTextColor() {
        return SkinUtility.getColor(SkinKey.Z06);
    }

    @Override
    protected int getSearchTextBackgroundColor() {
        // Shares key Z06 with the function button text colour.
        return SkinUtility.getColor(SkinKey.Z06);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    protected int getListBackgroundColor() {
        // A fixed light grey rather than a skin key, so skin changes do not affect it.
        return 0xFFE6E6E6;
    }

    @Override
    protected int getFunctionButtonTextSize(Activity activity) {
        return (int) UICalculator.getRatioWidth(activity, 18);
    }
    
    @Override
    protected int getSearchButtonVisibility() {
        return View.VISIBLE;
    }
    
    @Override
    protected int getBottomLayoutVisibility() {
        return View.GONE;
    }
    
    @Override
    protected int getCloseButtonVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected int getFuncBarMargin (Activity activity) {
        return 0;
    }
}
