/*
 * Specializes the common menu popup for odd-lot quotes: it inflates its own
 * popupwindow_odd_common_menu_view layout, and it takes menu names and codes from the ODD_ config
 * keys unless the stock carries an error. After the base builds the layout, it restyles the head
 * text and fills a sub-heading. The styling hooks return the same values as CommonMenuViewV2, and
 * getView returns the base's layoutView.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.drateto.function.R;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

public class CommonOddMenuView extends BaseCommonMenuView {

    public CommonOddMenuView(Activity activity, STKItem stock, IFunction function, Bundle config) {
        super(activity, stock, function, config);
    }

    public CommonOddMenuView(Activity activity, STKItem stock, IFunction function, Bundle config, boolean isFilter) {
        super(activity, stock, function, config, isFilter);
    }

    @Override
    protected View inflateLayoutView(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.popupwindow_odd_common_menu_view, null);
    }

    @Override
    protected void initMenus() {
        // Loads both property sets into the base's fields before the menu keys are read from them.
        configProperties = CommonUtility.getConfigProperties(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);

        // Any non-null error switches to the error menu; names and codes come from paired
        // comma-separated keys, and a missing key gives a single empty entry because splitting an
        // empty string yields one element.
        if (stock.error != null) {
            menuNames = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR", "").split(",");
            menuCodes = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE", "").split(",");
        }else{
            menuNames = configProperties.getProperty("ODD_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU", "").split(",");
            menuCodes = configProperties.getProperty("ODD_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE", "").split(",");
        }

    }

    @Override
    protected void buildLayout() {
        // Runs the base build first; the lines after it then override the head text's height,
        // size, colour and gravity.
        super.buildLayout();

        headText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 24);
        headText.setTextSize(UICalculator.getRatioWidth(activity, 18));
        headText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        headText.setGravity(Gravity.CENTER);
        headText.invalidate();

        // Depends on the layout inflated in inflateLayoutView containing sub_head_text as a
        // DratetoTextView; otherwise the lookup or the cast fails.
        DratetoTextView mSubHeadText = (DratetoTextView) layoutView.findViewById(R.id.sub_head_text);
        // A fixed odd-lot quote caption at a 10-unit size, smaller than the 18-unit head text,
        // with the same 24-unit height and Z06 colour.
        mSubHeadText.setText("零股報價");
        mSubHeadText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 24);
        mSubHeadText.setTextSize(UICalculator.getRatioWidth(activity, 10));
        mSubHeadText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        mSubHeadText.setGravity(Gravity.CENTER);
        mSubHeadText.invalidate();
    }

    public View getView() {
        return layoutView;
    }

    @Override
    protected int getItemTextColor() {
        return SkinUtility.getColor(SkinKey.Z05);
    }

    @Override
    protected int getItemBackground() {
        return R.drawable.shape_popup_background_white;
    }

    @Override
    protected int getAddCustomBackground() {
        return R.drawable.selector_btn_ios_black;
    }

    @Override
    protected int getListBackground() {
        return R.drawable.shape_popup_background_01;
    }

    @Override
    protected int getCloseBackground() {
        return R.drawable.selector_btn_ios_black;
    }

    @Override
    protected int getLayoutBackground() {
        return R.drawable.shape_popup_background_01;
    }

}
