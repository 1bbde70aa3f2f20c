/*
 * Supplies the US quote menu's action bars and grid item appearance to BaseTypeQuoteUS, which
 * drives the layers and the grid. setActionBar builds the top-layer bar: Back pops the fragment,
 * and when the config flag SubBrokerageOrderUS is "Y" a right button either fires the
 * SubBrokerageOrder event or shows an alert. setSubActionBar builds the bar for deeper layers, and
 * its Back resets the shared layer fields to the US root and then sends message 1 to
 * messageHandler. The remaining overrides fix the item layout, the text colors and the hidden
 * arrow.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class TypeQuoteUSV2 extends BaseTypeQuoteUS {
    private final String TAG = TypeQuoteUSV2.class.getSimpleName();
    private final boolean DEBUG = false;

    /**采用新版ActionBar模式*/
    @Override
    protected void setSubActionBar(LayoutInflater inflater, ViewGroup viewGroup) {
        View subActionbar = inflater.inflate(R.layout.actionbar_style_simple, viewGroup, false);
        DratetoActionBarButton subActionBarLeft = (DratetoActionBarButton) subActionbar.findViewById(R.id.actionbar_left);
        subActionBarLeft.setText(messageProperties.getProperty("BACK", ""));
        subActionBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared fields are reset before the message is sent so that the handler
                // rebuilds from the US root; US_Code and US_Name must exist in config, or split is
                // called on null.
                currentLayer = 1;
                currentFunctionId = "US";
                currentFunctionName = messageProperties.getProperty("TYPE_QUOTE_US_TITLE");
                functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
                functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
                messageHandler.sendEmptyMessage(1);
            }
        });
        // titleView is a base-class field; it shows currentFunctionName as it was when the bar was
        // built.
        titleView = subActionbar.findViewById(R.id.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(UICalculator.getRatioWidth(hostActivity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
        ((DratetoTextView) titleView).setText(currentFunctionName);

        // DISPLAY_SHOW_CUSTOM is the only flag set, so every other display option is turned off
        // and only the custom view shows.
        getCustomActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getCustomActionBar().setCustomView(subActionbar);
    }

    /**采用新版ActionBar模式*/
    @Override
    protected void setActionBar(LayoutInflater inflater, ViewGroup viewGroup) {
        View actionbar = inflater.inflate(R.layout.actionbar_style_simple, viewGroup, false);
        DratetoActionBarButton actionBarLeft = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
        actionBarLeft.setText(messageProperties.getProperty("BACK", ""));
        actionBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        titleView = actionbar.findViewById(R.id.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(UICalculator.getRatioWidth(hostActivity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
        ((DratetoTextView) titleView).setText(currentFunctionName);

        // Reads the config afresh from hostActivity and treats any value other than "Y", or a
        // missing key, as off.
        if(CommonUtility.getConfigProperties(hostActivity).getProperty("SubBrokerageOrderUS", "N").equals("Y")){
            DratetoActionBarButton actionBarRight = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_right);
            actionBarRight.setTextColor(0xff24adf6);
            actionBarRight.setBackgroundResource(R.drawable.frame_24adf6);
            actionBarRight.setText(ACCInfo.getMessage("Apply_For_Real_Time_Stocks_US"));
            actionBarRight.setVisibility(View.VISIBLE);

            actionBarRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preferences are reloaded on each tap; the event is fired only when the "qac"
                    // key is present.
                    SharePreferenceManager spm = new SharePreferenceManager(hostActivity);
                    spm.loadPreference();
                    if(spm.contains("qac")){
                        Bundle arg = new Bundle();
                        arg.putString("FunctionType", "EventManager");
                        arg.putString("FunctionEvent", "SubBrokerageOrder");
                        functionCallback.doFunctionEvent(arg);
                    }else{
                        DialogUtility.showSimpleAlertDialog(hostActivity, "申請連結失效，請聯絡客服。").show();
                    }
                }
            });
        }

        getCustomActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getCustomActionBar().setCustomView(actionbar);
    }

    /**
     * gridView项目的LayoutParams
     * @return LayoutParams
     */
    @Override
    protected AbsListView.LayoutParams setItemLayoutParams() {
        // Each grid item fills the column width and wraps its height.
        return new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int setItemResLayoutId() {
        return R.layout.item_menu_common_v4;
    }

    @Override
    protected int setItemTextBackgroundColor(int focus) {
        // Returns light gray whatever focus value is passed.
        return Color.LTGRAY;
    }

    @Override
    protected int setItemTextColor() {
        return SkinUtility.getColor(SkinKey.Z05);
    }

    /**
     * No extra per-item decoration in this variant.
     */
    @Override
    protected void decorateItemView(View view, int position) {

    }

    @Override
    protected int getArrowVisibility() {
        // The item arrow is always hidden.
        return View.GONE;
    }
}
