/*
 * Gives the CN quote menu of BaseTypeQuoteCN an actionbar_normal_v2 bar with a 30x30 left button
 * and a striped, fixed-height list. In setSubActionBar the back button resets the inherited menu
 * state to the top CN level and then posts message 1 to the inherited handler. In setActionBar the
 * menu button instead asks functionCallback to switch the left menu. Both bars hide the right
 * button and drop the bar background. Row colours come from bindItemView, which alternates two
 * skin colours by position.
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

public class TypeQuoteCN_V3 extends BaseTypeQuoteCN {

    private final String TAG = "TypeQuoteCNV3";
    private final boolean DEBUG = false;

    @Override
    protected void setSubActionBar(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.actionbar_normal_v2, container, false);

        // The button's layout params are cast to MarginLayoutParams, which holds only if the
        // inflated params support margins. They are changed in place before setCustomView attaches
        // the view, so the first layout already uses the getRatioWidth sizes.
        Button btn = (Button) view.findViewById(R.id.left);
        btn.setBackgroundResource(R.drawable.btn_back_2);
        btn.setText("返回");
        btn.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
        ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(context, 5);
        ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).width = (int) UICalculator.getRatioWidth(context, 30);
        ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).height = (int) UICalculator.getRatioWidth(context, 30);

        ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(context, 5);
        ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).width = (int) UICalculator.getRatioWidth(context, 30);
        ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).height = (int) UICalculator.getRatioWidth(context, 30);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go back to the top-level CN menu
                currentLayer = 1;
                currentFunctionId = "CN";
                currentFunctionName = messageProperties.getProperty("TYPE_QUOTE_CN_TITLE");
                // CN_Code and CN_Name are each split on commas, so both keys must be present; for
                // example "A,B" yields the entries A and B.
                functionIds = configProperties.getProperty(currentFunctionId+"_Code").split(",");
                functionNames = configProperties.getProperty(currentFunctionId+"_Name").split(",");
                // Posting happens last, so the handler reads the fields that were just reset.
                handler.sendEmptyMessage(1);
            }
        });
        // The chained assignment keeps the title view in the inherited titleView field.
        TextView txvTitle = (TextView) (titleView = view.findViewById(R.id.text));
        txvTitle.setText(currentFunctionName);

        // GONE rather than INVISIBLE, so the hidden right button takes no space.
        view.findViewById(R.id.right).setVisibility(View.GONE);

        getActionBar().setDisplayShowCustomEnabled(true);// " Use custom style action bar "
        getActionBar().setDisplayShowHomeEnabled(false);// " hide icon"
        // A null drawable removes the action bar's background.
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(view);

    }

    @Override
    protected int getItemArrowVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams() {
        // Each row gets a fixed height from getRatioWidth(context, 48) instead of wrapping its
        // content.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(context, 48));
    }

    @Override
    protected int setItemTextBackgroundColor(int position) {
        // 0 is the fully transparent colour value, returned for every position.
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

    @Override
    protected void bindItemView(View txv, int position) {
        // Even positions get A03 and odd ones Z10, so positions 0, 1 and 2 come out A03, Z10, A03.
        if(position%2==0)
            txv.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        else
            txv.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
    }

    @Override
    protected void setActionBar(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.actionbar_normal_v2, container, false);

        Button btn = (Button) view.findViewById(R.id.left);
        // Same button sizing as the sub bar, but with the menu drawable and a click that switches
        // the left menu instead of resetting state.
        btn.setBackgroundResource(R.drawable.btn_menu);
        btn.setText("選單");
        btn.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
        ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(context, 5);
        ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).width = (int) UICalculator.getRatioWidth(context, 30);
        ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).height = (int) UICalculator.getRatioWidth(context, 30);

        ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(context, 5);
        ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).width = (int) UICalculator.getRatioWidth(context, 30);
        ((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).height = (int) UICalculator.getRatioWidth(context, 30);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                functionCallback.switchLeftMenu();
            }
        });

        TextView txvTitle = (TextView) (titleView = view.findViewById(R.id.text));
        txvTitle.setText(currentFunctionName);

        view.findViewById(R.id.right).setVisibility(View.GONE);

        getActionBar().setDisplayShowCustomEnabled(true);// " Use custom style action bar "
        getActionBar().setDisplayShowHomeEnabled(false);// " hide icon"
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(view);

    }
}
