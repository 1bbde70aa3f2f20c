/*
 * Customises the CN quote menu of BaseTypeQuoteCN with a simple-style action bar and flat list
 * rows. Both bars are inflated from actionbar_style_simple. In setSubActionBar the back button
 * resets the inherited menu state (currentLayer, currentFunctionId, currentFunctionName,
 * functionIds, functionNames) to the top CN level and then posts message 1 to the inherited
 * handler. In setActionBar the back button pops the fragment back stack instead, and a right
 * button gated by the SubBrokerageOrderCN config flag can fire a SubBrokerageOrder event through
 * functionCallback. The item hooks return fixed values, so every row looks the same whatever its
 * position.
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

public class TypeQuoteCN_V2 extends BaseTypeQuoteCN {
    private final String TAG = "TypeQuoteCNV2";
    private final boolean DEBUG = false;

    @Override
    protected void setSubActionBar(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton btnLeft = (DratetoActionBarButton) view.findViewById(R.id.actionbar_left);
        // The empty-string default keeps the label non-null when BACK is missing from the message
        // properties.
        btnLeft.setText(this.messageProperties.getProperty("BACK", ""));
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go back to the top-level CN menu
                currentLayer = 1;
                currentFunctionId = "CN";
                currentFunctionName = messageProperties.getProperty("TYPE_QUOTE_CN_TITLE");
                // Both CN_Code and CN_Name must exist in the config, because each value is split
                // on commas straight away; for example a value of "A,B" gives the two entries A
                // and B.
                functionIds = configProperties.getProperty(currentFunctionId+"_Code").split(",");
                functionNames = configProperties.getProperty(currentFunctionId+"_Name").split(",");
                // Message 1 is posted only after all five fields are reset, so the handler sees
                // the top-level state.
                handler.sendEmptyMessage(1);
            }
        });
        // The chained assignment also keeps the title in the inherited titleView field.
        DratetoTextView txvTitle = (DratetoTextView) (titleView = view.findViewById(R.id.actionbar_title));
        txvTitle.setTextSize(UICalculator.getRatioWidth(context, 20));
        txvTitle.setGravity(Gravity.CENTER);
        txvTitle.setText(currentFunctionName);
        // setDisplayOptions replaces every display option with DISPLAY_SHOW_CUSTOM alone, so only
        // the inflated view shows in the bar.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);

    }

    @Override
    protected int getItemArrowVisibility() {
        return View.GONE;
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int setItemTextBackgroundColor(int position) {
        // The position is ignored, so every row's text gets the same light grey background.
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
     * Left empty, so rows get no per-position styling beyond the fixed values above.
     */
    @Override
    protected void bindItemView(View txv, int position) {

    }

    @Override
    protected void setActionBar(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton btnLeft = (DratetoActionBarButton) view.findViewById(R.id.actionbar_left);
        btnLeft.setText(this.messageProperties.getProperty("BACK", ""));
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        DratetoTextView txvTitle = (DratetoTextView) (titleView = view.findViewById(R.id.actionbar_title));
        txvTitle.setTextSize(UICalculator.getRatioWidth(context, 20));
        txvTitle.setGravity(Gravity.CENTER);
        txvTitle.setText(currentFunctionName);

        // The right button is configured only when SubBrokerageOrderCN is exactly "Y". A missing
        // key falls back to "N", which skips this block and leaves the button as the layout
        // defines it.
        if (CommonUtility.getConfigProperties(context).getProperty("SubBrokerageOrderCN", "N").equals("Y")){
            DratetoActionBarButton btnRight = (DratetoActionBarButton)view.findViewById(R.id.actionbar_right);
            btnRight.setTextColor(-14373386);
            btnRight.setBackgroundResource(R.drawable.frame_24adf6);

            btnRight.setText(ACCInfo.getMessage("Apply_For_Real_Time_Stocks_CN"));

            btnRight.setVisibility(View.VISIBLE);

            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new manager is created and loaded on each click, so the check sees the
                    // values stored at that moment rather than when the bar was built.
                    SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
                    sharePreferenceManager.loadPreference();
                    // With the qac entry present, the SubBrokerageOrder event goes to
                    // functionCallback. Without it, an alert tells the user the application link
                    // is no longer valid and to contact customer service.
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
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);
    }
}
