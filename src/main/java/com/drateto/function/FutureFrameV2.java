/*
 * Sets up a list screen whose action bar holds a back button that pops the fragment back stack,
 * plus a centered title view stored in the inherited titleView. Rows fill the width and size to
 * their content, take their text color from the skin, and share one light gray text background.
 * The arrow is hidden, the search layout is shown, and rows get no extra per-index binding.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class FutureFrameV2 extends BaseFutureFrame {

    private final String TAG = FutureFrameV2.class.getSimpleName();
    private final boolean DEBUG = false;

    @Override
    protected void setActionBar(LayoutInflater inflater, ViewGroup viewGroup) {
        View actionBar = inflater.inflate(R.layout.actionbar_style_simple, viewGroup, false);
        DratetoActionBarButton left = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_left);
        // Gives the button a fixed accessibility description, separate from the visible label set
        // on the next line.
        left.setContentDescription("返回");
        // The label comes from the message properties and falls back to an empty string when the
        // BACK key is missing.
        left.setText(messageProperties.getProperty("BACK", ""));
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // The title view is stored in the inherited titleView so the base class can fill in the
        // title text later.
        titleView = ((DratetoTextView) actionBar.findViewById(R.id.actionbar_title));
        ((DratetoTextView) titleView).setTextSize(UICalculator.getRatioWidth(context, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
        // setDisplayOptions with this single flag replaces all the display options, so only the
        // custom view stays enabled and the title and home parts are turned off.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBar);
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int setItemResLayoutId() {
        return R.layout.item_menu_common_v4;
    }

    @Override
    protected int setItemTextColor() {
        return com.drateto.variable.utility.SkinUtility.getColor(com.drateto.variable.skin.object.SkinKey.Z05);
    }

    @Override
    protected int setItemTextBackgroundColor(int itemIndex) {
        // Every row gets the same color, whatever itemIndex is.
        return Color.LTGRAY;
    }

    @Override
    protected int getArrowVisibility() {
        return View.GONE;
    }

    @Override
    protected int getSearchLayoutVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected void bindItemView(View itemView, int itemIndex) {
    }
}
