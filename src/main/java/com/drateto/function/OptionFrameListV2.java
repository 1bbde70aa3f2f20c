/*
 * Configures BaseOptionFrameList through its hooks for a plain option list. It builds a simple
 * action bar whose back button pops the back stack and whose title is OPTION_TITLE. Rows use
 * item_menu_common_v4 at wrap-content height, with Z05 skin text color on a light gray text
 * background. The search bar is shown, the arrow is hidden, and rows get no extra decoration.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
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

public class OptionFrameListV2 extends BaseOptionFrameList
{
    private final String TAG = OptionFrameListV2.class.getSimpleName();
    private final boolean DEBUG = false;

    /**
     * Kept as a protected field so subclasses can still reach the action bar view after
     * setActionBar has run.
     */
    protected View actionBarView;

    @Override
    protected void setActionBar(final LayoutInflater inflater, final ViewGroup container)
    {
        actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
        backButton.setText(messageProps.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView title = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
        title.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(messageProps.getProperty("OPTION_TITLE", ""));
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams()
    {
        return (new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int setItemResLayoutId()
    {
        return R.layout.item_menu_common_v4;
    }

    /**
     * Left empty, so each row keeps the background from its layout.
     */
    @Override
    protected void decorateItemView(View itemView, int position)
    {

    }

    @Override
    protected int setItemTextColor()
    {
        return SkinUtility.getColor(SkinKey.Z05);
    }

    @Override
    protected int getSearchLayoutVisibility()
    {
        return View.VISIBLE;
    }

    @Override
    protected int getArrowVisibility()
    {
        return View.GONE;
    }

    /**
     * Ignores pos and gives every row the same color.
     */
    @Override
    protected int setItemTextBackgroundColor(int pos)
    {
        return Color.LTGRAY;
    }


}
