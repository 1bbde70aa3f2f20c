/*
 * Configures the shared BaseDecisionFrame menu with skin-based colors, a two-column grid of
 * item_menu_common_v4 rows and a simple action bar. Each override returns a fixed value or a skin
 * color, and decorateItemView adds nothing. onCreateView installs an action bar with a back button
 * that pops the back stack and the DECISION_FRAME_TITLE title, then lets the base class build and
 * return the content.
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

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class DecisionFrameV2 extends BaseDecisionFrame {
    private final String TAG = "DecisionFrameV2";
    private final boolean DEBUG = false;

    public DecisionFrameV2() {}

    @Override
    protected int getBackgroundColor() {
        // Both the frame background and the item text use skin color Z05.
        return SkinUtility.getColor(SkinKey.Z05);
    }

    public int setItemBackgroundColor(int position) {
        // Every position gets a transparent item background and, below, a light gray text
        // background.
        return Color.TRANSPARENT;
    }

    @Override
    public int setItemTextColor() {
        return SkinUtility.getColor(SkinKey.Z05);
    }

    @Override
    public int setItemTextBackgroundColor(int position) {
        return Color.LTGRAY;
    }

    @Override
    protected void decorateItemView(View convertView, int position) {
    }

    @Override
    public int setColumnNum() {
        return 2;
    }

    @Override
    public AbsListView.LayoutParams setItemLayoutParams() {
        // Items fill the column width and take the height of their content.
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int setItemResLayoutId() {
        return R.layout.item_menu_common_v4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);

        DratetoActionBarButton btnLeft = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
        btnLeft.setText(this.messageProperties.getProperty("BACK", ""));
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
        title.setTextSize(UICalculator.getRatioWidth(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(messageProperties.getProperty("DECISION_FRAME_TITLE", ""));
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionbar);

        // The action bar is set up first, and the returned content view comes entirely from the
        // base class.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
