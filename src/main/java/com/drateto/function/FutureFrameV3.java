/*
 * Sets up a list screen with fixed-height rows whose backgrounds alternate between two skin colors
 * by index. The action bar depends on CommonInfo.isUsingOrderScreenV2: when it is false, a menu
 * button toggles the left menu through functionCallback; when it is true, a back image pops the
 * fragment back stack. Row text uses a skin color on a transparent background, and each row shows
 * the arrow and hides the search layout.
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

import com.drateto.variable.utility.UICalculator;

public class FutureFrameV3 extends BaseFutureFrame {

    private final String TAG = FutureFrameV3.class.getSimpleName();
    private final boolean DEBUG = false;

    @Override
    protected void bindItemView(View itemView, int itemIndex) {
        // Even and odd rows alternate colors: for example, index 0 gets A03, index 1 gets Z10 and
        // index 2 gets A03 again.
        if (itemIndex % 2 == 0) {
            itemView.setBackgroundColor(com.drateto.variable.utility.SkinUtility.getColor(com.drateto.variable.skin.object.SkinKey.A03));
        } else {
            itemView.setBackgroundColor(com.drateto.variable.utility.SkinUtility.getColor(com.drateto.variable.skin.object.SkinKey.Z10));
        }
    }

    @Override
    protected void setActionBar(LayoutInflater inflater, ViewGroup viewGroup) {
        View actionBar;
        // When the flag is false, the normal bar is used, with a menu button on the left and the
        // right button hidden; otherwise the simple bar is used, with a back image.
        if (!com.drateto.variable.object.CommonInfo.isUsingOrderScreenV2) {
            actionBar = inflater.inflate(R.layout.actionbar_normal_v2, viewGroup, false);
            // The casts to MarginLayoutParams below assume the button's parent gives it
            // margin-capable layout params; other params would throw a ClassCastException.
            Button btn = (Button) actionBar.findViewById(R.id.left);
            btn.setBackgroundResource(R.drawable.btn_menu);
            btn.setText("選單");
            ((android.view.ViewGroup.MarginLayoutParams) btn.getLayoutParams()).leftMargin = (int) com.drateto.variable.utility.UICalculator.getRatioWidth(context, 5);
            ((android.view.ViewGroup.MarginLayoutParams) btn.getLayoutParams()).width = (int) com.drateto.variable.utility.UICalculator.getRatioWidth(context, 30);
            ((android.view.ViewGroup.MarginLayoutParams) btn.getLayoutParams()).height = (int) com.drateto.variable.utility.UICalculator.getRatioWidth(context, 30);
            ((android.view.ViewGroup.MarginLayoutParams) btn.getLayoutParams()).leftMargin = (int) com.drateto.variable.utility.UICalculator.getRatioWidth(context, 5);
            ((android.view.ViewGroup.MarginLayoutParams) btn.getLayoutParams()).width = (int) com.drateto.variable.utility.UICalculator.getRatioWidth(context, 30);
            ((android.view.ViewGroup.MarginLayoutParams) btn.getLayoutParams()).height = (int) com.drateto.variable.utility.UICalculator.getRatioWidth(context, 30);
            // The menu button switches the left menu through functionCallback and does not pop the
            // back stack.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    functionCallback.switchLeftMenu();
                }
            });
            // In this branch titleView is stored as a plain View, while the other branch stores a
            // TextView and sets its text size.
            titleView = actionBar.findViewById(R.id.text);
            actionBar.findViewById(R.id.right).setVisibility(View.GONE);
        } else {
            actionBar = inflater.inflate(R.layout.actionbar_style_simple2, viewGroup, false);
            ImageView iv_order_back = (ImageView) actionBar.findViewById(R.id.iv_order_back);
            iv_order_back.setBackgroundResource(R.drawable.btn_back);
            iv_order_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            titleView = (TextView) actionBar.findViewById(R.id.actionbar_title);
            ((TextView) titleView).setTextSize(UICalculator.getRatioWidth(context, 14));
        }
        // These calls run after either branch: the custom view is shown, the home area is hidden
        // and the bar's own background is removed, so the inflated layout supplies the look.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBar);
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams() {
        // The row height is the scaled value for 48, so every row has the same height, whatever
        // its content.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) com.drateto.variable.utility.UICalculator.getRatioWidth(context, 48));
    }

    @Override
    protected int setItemResLayoutId() {
        return R.layout.item_menu_common_v3;
    }

    @Override
    protected int setItemTextColor() {
        return com.drateto.variable.utility.SkinUtility.getColor(com.drateto.variable.skin.object.SkinKey.Z06);
    }

    @Override
    protected int setItemTextBackgroundColor(int itemIndex) {
        // A transparent text background lets the alternating row color set in bindItemView show
        // through.
        return Color.TRANSPARENT;
    }

    @Override
    protected int getArrowVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected int getSearchLayoutVisibility() {
        return View.GONE;
    }
}
