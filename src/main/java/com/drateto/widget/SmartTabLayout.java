/*
 * A TabLayout whose tabs are custom views inflated from item_tab_smart_item, one per pager page.
 * The views are kept in a list so the refreshTab overloads can restyle them later by index.
 * setTabsFromPagerAdapter must run first, because refreshTab does nothing while that list is null
 * or empty. The selected tab's title turns a fixed blue and the others turn MTK_Black.A04. The
 * three-argument overload also shows a count badge on the selected tab.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.skin.object.CommonSkin;
import com.drateto.variable.skin.object.MTK_Black;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class SmartTabLayout extends TabLayout {

    /**
     * One inflated custom view per tab, with the index matching the tab position. It is rebuilt on
     * each setTabsFromPagerAdapter call.
     */
    private ArrayList<View> views;
    /**
     * Applied to each title view only when tabs are built, so setMinWidth affects later builds,
     * not existing tabs.
     */
    private int minWidth = 0;
    public SmartTabLayout(Context context) {
        super(context);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only this constructor sets the skin background; the other two keep the TabLayout
        // default.
        this.setBackgroundColor(CommonSkin.Z07);
    }

    /**
     * Recolours the titles only; the badges are left untouched.
     */
    public void refreshTab(int position) {
        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                TextView text = (TextView) views.get(i).findViewById(R.id.text);
                if (i == position) {
                    text.setTextColor(0xFF00B4FF);
                } else {
                    text.setTextColor(MTK_Black.A04);
                }
            }
        }
    }

    /**
     * Also sizes each badge container to a ratio-width 16 square and swaps its focused or
     * unfocused background. Visibility is not changed, so a badge hidden at build time stays
     * hidden.
     */
    public void refreshTab(Context context, int position) {
        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                View tab = views.get(i);
                RelativeLayout layout = (RelativeLayout) tab.findViewById(R.id.smart_stock_countshow_layout);
                RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                layoutparam.height = (int) (UICalculator.getRatioWidth(context, 16));
                layoutparam.width = (int) (UICalculator.getRatioWidth(context, 16));
                layout.setLayoutParams(layoutparam);
                TextView text = (TextView) tab.findViewById(R.id.text);
                if (i == position) {
                    text.setTextColor(0xFF00B4FF);
                    layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smart_tab_txt_background_focus));
                } else {
                    text.setTextColor(MTK_Black.A04);
                    layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smart_tab_txt_background_unfocus));
                }
            }
        }
    }


    /**
     *修改此 Tab item 標題的最小長度
     * @param x   </br>設定此值為傳 0 以上的整數;若傳入負值,則強制設為0
     */
    public void setMinWidth(int x) {
        minWidth = x;
        if (minWidth < 0)
            minWidth = 0;
    }

    /**
     * Only the selected tab's badge shows the count, and a count of zero or less hides it. For
     * example, position 1 with count 3 makes tab 1 blue with a visible "3". Other tabs change only
     * their background and keep their earlier badge visibility and text.
     */
    public void refreshTab(Context context, int position , int count) {
        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                View tab = views.get(i);
                TextView text = (TextView) tab.findViewById(R.id.text);

                RelativeLayout layout = (RelativeLayout) tab.findViewById(R.id.smart_stock_countshow_layout);
                RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                layoutparam.height = (int) (UICalculator.getRatioWidth(context, 16));
                layoutparam.width = (int) (UICalculator.getRatioWidth(context, 16));
                layout.setLayoutParams(layoutparam);

                TextView selectedNumText = (TextView) tab.findViewById(R.id.tab_item_count);
                if (i == position) {
                    if(count > 0){
                        layout.setVisibility(View.VISIBLE);
                    }else{
                        layout.setVisibility(View.GONE);
                    }

                    text.setTextColor(0xFF00B4FF);
                    selectedNumText.setText(String.valueOf(count));
                    layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smart_tab_txt_background_focus));
                } else {
                    text.setTextColor(MTK_Black.A04);
                    layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smart_tab_txt_background_unfocus));
                }
            }
        }
    }

    @Override
    public void setTabsFromPagerAdapter(PagerAdapter adapter) {
        // Clearing both the tabs and views keeps each views index aligned with its tab when the
        // adapter is set again.
        removeAllTabs();
        if( views == null ) views = new ArrayList<View>();
        else views.clear();

        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            Tab tab = newTab();
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_tab_smart_item, null);
            TextView textview = ((TextView) view.findViewById(R.id.text));
            if (this.minWidth >= 0) {
                textview.setMinWidth(minWidth);
            }else{
                textview.setMinWidth(0);
            }
            // White is passed for the title text, but any refreshTab call later replaces that
            // colour.
            UICalculator.setAutoText(textview, String.valueOf(adapter.getPageTitle(i)), (int) UICalculator.getWidth(this.getContext()) / 10,
                    (int) UICalculator.getRatioWidth(this.getContext() , 16), Color.WHITE);

            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.smart_stock_countshow_layout);

            // Badges start hidden; only the three-argument refreshTab makes one visible.
            layout.setVisibility(View.GONE);

            TextView selectedNumText = (TextView) view.findViewById(R.id.tab_item_count);
            selectedNumText.setTextColor(Color.WHITE);

            // getDimensionPixelSize returns pixels, which matches the COMPLEX_UNIT_PX unit used
            // here.
            selectedNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimensionPixelSize(R.dimen.actionbar_stock_sub_name_text_size));

            // Stored before the tab is added so that refreshTab can reach it by the same index.
            views.add(view);
            tab.setCustomView(view);
            addTab(tab);
        }
    }
}
