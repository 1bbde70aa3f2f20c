/*
 * Turns an array of function codes into menu rows, each showing a localized label and an icon
 * looked up from the code. A row is inflated and sized against the screen width through
 * UICalculator once, then relabelled every time it is reused. The code array is shared by
 * reference through getCode and setCode, so the stock page can search it for a function's
 * position.
 */
package com.drateto.function;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.util.Utility;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

/**
 * 個股右側選單的 adapter：每列一個功能代碼，顯示 message properties 裡代碼的名稱與功能圖示。
 * 個股頁以 getCode() 找出某功能 (例如 "TechniqueDiagram") 的位置後 performItemClick。
 */
public class AdapterRightMenu extends BaseAdapter {

    private final Activity activity;
    private String[] code;

    public AdapterRightMenu(Activity activity) {
        this.activity = activity;
    }

    public String[] getCode() {
        return code;
    }

    public void setCode(String[] code) {
        this.code = code;
    }

    @Override
    public int getCount() {
        // A null code array gives an empty list instead of an error.
        return code == null ? 0 : code.length;
    }

    @Override
    public Object getItem(int position) {
        return code[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Sizing runs only for newly inflated rows; recycled rows keep their margin, text size and
        // icon size and only get new text and a new icon below.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.list_stock_detail_right_menu, parent, false);
            TextView text = (TextView) view.findViewWithTag("Text");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) text.getLayoutParams();
            // Ratio widths scale a design value by screen width: here a margin of 10, a text size
            // of 20 and a 20x20 icon, all in design units.
            layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
            text.setLayoutParams(layoutParams);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 20));

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 20);
            icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);

            // Each row is 48 design units high. The label below falls back to the code itself when
            // no message property exists, so a code with no message shows its raw name.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) UICalculator.getRatioWidth(activity, 48)));
        }
        ((TextView) view.findViewWithTag("Text"))
                .setText(CommonUtility.getMessageProperties(activity).getProperty(code[position], code[position]));
        ((ImageView) view.findViewById(R.id.icon))
                .setImageResource(Utility.getMainRightMenuIconNormalResource(code[position]));
        return view;
    }
}
