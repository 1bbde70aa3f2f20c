/*
 * Styles the HK quote menu of BaseTypeQuoteHK with an actionbar_normal_v2 bar whose 30x30 menu
 * button asks functionCallback to switch the left menu. Rows have a fixed height, show an arrow
 * and alternate between two skin background colours.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class TypeQuoteHKV3 extends BaseTypeQuoteHK {

    private final String TAG = "TypeQuoteHKV3";
    private final boolean DEBUG = false;

    @Override
    protected void decorateItemView(View txv, int position) {
        // Even positions get A03 and odd positions Z10; for example rows 0, 1 and 2 are A03, Z10,
        // A03.
        if(position%2==0)
            txv.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        else
            txv.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
    }

    @Override
    protected void setActionBar(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        // The button's params are cast to MarginLayoutParams and changed in place before
        // setCustomView attaches the view, so the first layout uses them.
        Button btn = (Button) view.findViewById(R.id.left);
        btn.setBackgroundResource(R.drawable.btn_menu);
        btn.setText("選單");
        btn.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
        ((ViewGroup.MarginLayoutParams)btn.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(context,5);
        ((ViewGroup.MarginLayoutParams)btn.getLayoutParams()).width = (int) UICalculator.getRatioWidth(context,30);
        ((ViewGroup.MarginLayoutParams)btn.getLayoutParams()).height = (int) UICalculator.getRatioWidth(context,30);

        ((ViewGroup.MarginLayoutParams)btn.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(context,5);
        ((ViewGroup.MarginLayoutParams)btn.getLayoutParams()).width = (int) UICalculator.getRatioWidth(context,30);
        ((ViewGroup.MarginLayoutParams)btn.getLayoutParams()).height = (int) UICalculator.getRatioWidth(context,30);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                functionCallback.switchLeftMenu();
            }
        });

        // The title view goes into the inherited titleView field.
        titleView = (TextView) view.findViewById(R.id.text);

        // GONE, so the right button takes no space.
        view.findViewById(R.id.right).setVisibility(View.GONE);

        getActionBar().setDisplayShowCustomEnabled(true);// " Use custom style action bar "
        getActionBar().setDisplayShowHomeEnabled(false);// " hide icon"
        // Passing null removes the bar's background drawable.
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(view);

    }

    @Override
    protected int getArrowVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams() {
        // Rows have a fixed height from getRatioWidth(context, 48) rather than wrapping their
        // content.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(context,48));
    }

    @Override
    protected int setItemTextBackgroundColor(int position) {
        // 0 is the fully transparent colour value and is returned for every position.
        return 0;
    }

    @Override
    protected int setItemTextColor() {
        return SkinUtility.getColor(SkinKey.Z06);
    }

    @Override
    protected int setItemResLayoutId() {
        return R.layout.item_menu_common_v3;
    }

}
