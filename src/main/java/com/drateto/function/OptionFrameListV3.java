/*
 * Configures BaseOptionFrameList through its hooks for a selection list. The action bar depends on
 * CommonInfo.isUsingOrderScreenV2. When that flag is false, a menu button toggles the side menu
 * under an OPTION_TITLE title and the right button is hidden. When it is true, a back image pops
 * the back stack under a SELECT_PLEASE title. Rows are a fixed 48 ratio-width units tall, use
 * item_menu_common_v3, and alternate between the A03 and Z10 skin colors. The text background is
 * transparent and the text color is Z06. The search bar is hidden and the arrow is shown.
 */
package com.drateto.function;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class OptionFrameListV3 extends BaseOptionFrameList
{
    private final String TAG = OptionFrameListV3.class.getSimpleName();
    private final boolean DEBUG = false;

    @Override
    protected void setActionBar(final LayoutInflater inflater, final ViewGroup container)
    {
        View actionBar;
        if (!CommonInfo.isUsingOrderScreenV2) {
            actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            // The menu button is a 30 by 30 ratio-width square with a left margin of 5 units, the
            // same sizing OptionFrameList uses.
            Button left = (Button) actionBar.findViewById(R.id.left);
            left.setBackgroundResource(R.drawable.btn_menu);
            left.setText("選單");
            ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(ownerActivity, 5);
            ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator.getRatioWidth(ownerActivity, 30);
            ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator.getRatioWidth(ownerActivity, 30);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ownerFunction.switchLeftMenu();
                }
            });
            TextView text = (TextView) actionBar.findViewById(R.id.text);
            text.setText(messageProps.getProperty("OPTION_TITLE", ""));
            // In this variant the right-hand action bar button is hidden.
            View rightButton = actionBar.findViewById(R.id.right);
            rightButton.setVisibility(View.GONE);
        }
        else {
            actionBar = inflater.inflate(R.layout.actionbar_style_simple2, container, false);
            ImageView ivBack = (ImageView) actionBar.findViewById(R.id.iv_order_back);
            ivBack.setBackgroundResource(R.drawable.btn_back_2);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            TextView title = (TextView) actionBar.findViewById(R.id.actionbar_title);
            title.setTextSize(UICalculator.getRatioWidth(ownerActivity, 14));
            // Falls back to the literal "請選擇" when the message key is missing.
            title.setText(messageProps.getProperty("SELECT_PLEASE", "請選擇"));
        }


        // Both branches share these settings: show the custom view, hide the home icon, and clear
        // the bar's background drawable.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBar);
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams()
    {
        // Every row is a fixed 48 ratio-width units tall, rather than wrapping its content.
        return (new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 48)));
    }

    @Override
    protected int setItemResLayoutId()
    {
        return R.layout.item_menu_common_v3;
    }

    @Override
    protected void decorateItemView(View itemView, int position)
    {
        // Even positions (0, 2, 4…) get A03 and odd positions get Z10, which stripes the list.
        if (position % 2 == 0) {
            itemView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        } else {
            itemView.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
        }
    }

    @Override
    protected int setItemTextColor()
    {
        return SkinUtility.getColor(SkinKey.Z06);
    }

    @Override
    protected int getSearchLayoutVisibility()
    {
        return View.GONE;
    }

    @Override
    protected int getArrowVisibility()
    {
        return View.VISIBLE;
    }

    @Override
    protected int setItemTextBackgroundColor(int pos)
    {
        // A transparent text background lets the row's alternating background show behind the
        // text.
        return Color.TRANSPARENT;
    }


}
