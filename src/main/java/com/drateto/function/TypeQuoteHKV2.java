/*
 * Styles the HK quote menu of BaseTypeQuoteHK with a simple-style action bar whose back button
 * pops the fragment back stack. Rows are flat: no arrow, wrap-content height, a light grey text
 * background and skin colour Z05 for every position. When the SubBrokerageOrderHK config flag is
 * "Y", a right button is shown. It sends a SubBrokerageOrder event through functionCallback if a
 * qac preference entry exists, and shows an alert otherwise.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

public class TypeQuoteHKV2 extends BaseTypeQuoteHK {
    private final String TAG = "TypeQuoteHKV2";
    private final boolean DEBUG = false;

    @Override
    protected void setActionBar(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton btnLeft = (DratetoActionBarButton) view.findViewById(R.id.actionbar_left);
        // The empty default keeps the label non-null when BACK is absent.
        btnLeft.setText(this.messageProperties.getProperty("BACK", ""));
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        // The chained assignment stores the title view in the inherited titleView field.
        DratetoTextView txvTitle = (DratetoTextView) (titleView = view.findViewById(R.id.actionbar_title));
        txvTitle.setTextSize(UICalculator.getRatioWidth(context, 20));
        txvTitle.setGravity(Gravity.CENTER);
        // This is an exact match on "Y". A missing key defaults to "N", so the right button is
        // left as the layout defines it.
        if (CommonUtility.getConfigProperties(context).getProperty("SubBrokerageOrderHK", "N").equals("Y")){
            DratetoActionBarButton btnRight = (DratetoActionBarButton)view.findViewById(R.id.actionbar_right);
            btnRight.setTextColor(-14373386);
            btnRight.setBackgroundResource(R.drawable.frame_24adf6);

            btnRight.setText(ACCInfo.getMessage("Apply_For_Real_Time_Stocks_HK"));

            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
                    // The preference is loaded fresh on each click, so the check reflects what is
                    // stored at that moment.
                    sharePreferenceManager.loadPreference();
                    if (sharePreferenceManager.contains("qac")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "SubBrokerageOrder");
                        functionCallback.doFunctionEvent(bundle);
                    } else
                        DialogUtility.showSimpleAlertDialog(context, "申請連結失效，請聯絡客服。").show();
                }
            });
        }
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display options,
        // leaving just the custom view.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);

    }

    @Override
    protected int getArrowVisibility() {
        return View.GONE;
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int setItemTextBackgroundColor(int position) {
        // The position is not used, so all rows share this colour.
        return Color.LTGRAY;
    }

    @Override
    protected int setItemTextColor() {
        return SkinUtility.getColor(SkinKey.Z05);
    }

    @Override
    protected int setItemResLayoutId() {
        return R.layout.item_menu_common_v4;
    }

    /**
     * Empty, so rows get no per-position decoration.
     */
    @Override
    protected void decorateItemView(View txv, int position) {

    }
}
