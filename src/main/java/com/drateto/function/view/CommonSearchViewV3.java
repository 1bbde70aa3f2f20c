/*
 * Gives BaseCommonSearchView a smaller, skin-driven style. Title and button sizes come from
 * UICalculator.getRatioWidth base values, every colour getter reads a SkinUtility key, and the
 * buttons use the system-setting drawables. Compared with CommonSearchViewV2, it keeps the bottom
 * layout visible, hides the close button, adds a function-bar margin of base value 5 and sets the
 * button right margin to zero.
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

public class CommonSearchViewV3 extends BaseCommonSearchView {
    
    public CommonSearchViewV3(Context context, IFunction function, Bundle config) {
        super(context, function, config);
    }
    
    @Override
    protected int getHeadTitleTextSize(Activity activity) {
        return (int) UICalculator.getRatioWidth(activity, 16);
    }

    @Override
    protected int getListBackgroundColor() {
        // Unlike CommonSearchViewV2, the list background follows the skin through key A04.
        return SkinUtility.getColor(SkinKey.A04);
    }
    
    @Override
    protected int getHeaderBackgroundColor() {
        return SkinUtility.getColor(SkinKey.A15);
    }

    @Override
    protected int getSearchButtonBackground() {
        return SkinUtility.getColor(SkinKey.W01);
    }

    @Override
    protected int getSearchTextColor() {
        // A04 is also used for the list background and the function button text.
        return SkinUtility.getColor(SkinKey.A04);
    }

    @Override
    protected int getFunctionButtonHeight(Activity activity) {
        return (int) UICalculator.getRatioWidth(activity, 30);
    }

    @Override
    protected int getFunctionButtonBackground(int index, boolean isLast) {
        // Only the last button uses the plain drawable; all earlier ones show the pressed variant,
        // whatever their index.
        if (isLast) {
            return R.drawable.btn_system_setting_custom_v2;
        } else {
            return R.drawable.btn_system_setting_custom_v2_pressed;
        }
    }

    @Override
    protected int getFunctionButtonDefaultBackground() {
        return R.drawable.btn_system_setting_custom_v2;
    }

    @Override
    protected int getFunctionButtonTextColor() {
        return SkinUtility.getColor(SkinKey.A04);
    }

    @Override
    protected int getSearchTextBackgroundColor() {
        return SkinUtility.getColor(SkinKey.A29);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    protected int getFunctionButtonTextSize(Activity activity) {
        return (int) UICalculator.getRatioWidth(activity, 14);
    }

    @Override
    protected int getFuncBarMargin (Activity activity) {
        return (int) UICalculator.getRatioWidth(activity, 5);
    }
    
    @Override
    protected int getSearchButtonVisibility() {
        return View.VISIBLE;
    }
    
    @Override
    protected int getBottomLayoutVisibility() {
        return View.VISIBLE;
    }
    
    @Override
    protected int getCloseButtonVisibility() {
        return View.GONE;
    }

    @Override
    protected int getFunctionButtonRightMargin(Activity activity) {
        return 0;
    }
    

}
