/*
 * Shows a tabbed sub-menu for one cooperation-area entry, driven by comma-separated config
 * properties. onCreateView builds a custom action bar whose left button pops the back stack. It
 * then reads the tab codes and names for the entry code passed in the arguments and hands them to
 * a ViewPager whose tabs take the page titles. For each page, CustomAdapter builds a ListView
 * whose rows are read from keys combining the entry code with that tab's code, and CustomAdapter2
 * renders those rows. Tapping a row sends a CooperationAreaDetail event with the row's title and
 * URL to the host.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoTextView;

public class CooperationAreaSubMenu extends BaseFragment {

    private View contentLayout;

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private DratetoTabLayout tabLayout;

    /**
     * Entry code from the arguments plus the parallel tab code and name arrays split from config;
     * code stays null when its key is missing or empty, which makes the pager show no pages.
     */
    private String mainCode;
    private String[] code;
    private String[] name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        configProperties = CommonUtility.getConfigProperties(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);

        View view = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton btnLeft = (DratetoActionBarButton) view.findViewById(R.id.actionbar_left);
        btnLeft.setText(CooperationAreaSubMenu.this.messageProperties.getProperty("BACK", ""));
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        DratetoTextView title = (DratetoTextView) view.findViewById(R.id.actionbar_title);
        title.setTextSize(UICalculator.getRatioWidth(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(arguments.getString("Title"));
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);

        host.setBottomMenuEnable(false);

        contentLayout = inflater.inflate(R.layout.fragment_cooperation_sub_menu, container, false);

        mainCode = arguments.getString("Code");

        // With mainCode "M1" the key is COOP_MENU_CODE_M1, and a value "A,B" gives two tabs with
        // codes A and B. The length check matters because splitting an empty value would give a
        // one-element array holding "", which would count as one page.
        if (configProperties.containsKey("COOP_MENU_CODE_" + mainCode)) {
            String item = configProperties.getProperty("COOP_MENU_CODE_" + mainCode);
            if (item.length() > 0) {
                code = item.split(",");
            }
        }

        // Names are matched to codes by index, and getPageTitle reads name[position] for every
        // position counted from code, so the name list needs at least as many entries as the code
        // list.
        if (configProperties.containsKey("COOP_MENU_NAME_" + mainCode)) {
            String item = configProperties.getProperty("COOP_MENU_NAME_" + mainCode);
            if (item.length() > 0) {
                name = item.split(",");
            }
        }

        viewPager = (ViewPager) contentLayout.findViewById(R.id.viewpager);
        adapter = new CustomAdapter();
        viewPager.setAdapter(adapter);

        tabLayout = (DratetoTabLayout) contentLayout.findViewById(R.id.tab);
        // Scrollable mode is chosen only when the message property is exactly "Y"; any other value
        // or a missing key gives fixed tabs.
        tabLayout.setTabMode(getMessageProperties(activity).getProperty("COOP_SUBMENU_SCROLLABLE", "N").equals("Y") ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        if (tabLayout.getTabMode() == TabLayout.MODE_SCROLLABLE) {
            // Minimum tab width is the screen width divided by the configured count, e.g. 1080 px
            // and "4" give 270 px; the default "1" makes each tab at least a full screen wide.
            int itemSize = Integer.parseInt(getMessageProperties(activity).getProperty("COOP_SUBMENU_SCROLLABLE_WIDTH", "1"));
            tabLayout.setMinWidth((int) (UICalculator.getWidth(activity) / itemSize));
        }
        // Each later selection calls refreshTab with the new position; the same listener instance
        // is removed again in onDestroyView.
        tabLayout.addOnTabSelectedListener(listener);
        // Tabs are built from the adapter's page titles; passing true makes them rebuild when the
        // adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabTextSize(UICalculator.getRatioWidth(activity, 18));
        // Tab 0 is refreshed once at start, and later positions are refreshed from the selection
        // listener.
        tabLayout.refreshTab(0);

        // The cast requires the tab bar to sit in a LinearLayout; the new height is set before the
        // view is first laid out, so it takes effect then.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        param.height = (int) UICalculator.getRatioWidth(activity, 40);

        return contentLayout;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the listener registered in onCreateView from the tab layout that is being
        // discarded.
        tabLayout.removeOnTabSelectedListener(listener);
    }

    /**
     * Only onTabSelected acts; unselect and reselect events are ignored.
     */
    private TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tabLayout.refreshTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Pages are plain ListViews created on demand, and the page key is the view itself, which is
     * why isViewFromObject compares identity and destroyItem casts the object back to a View.
     */
    private class CustomAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // No configured tab codes, whether the key is missing or empty, means zero pages.
            if (code == null) {
                return 0;
            }
            return code.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return name[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ListView listView = new ListView(activity);
            listView.setCacheColorHint(Color.TRANSPARENT);

            // These locals shadow the fields of the same names, so the outer tab codes are reached
            // through CooperationAreaSubMenu.this.
            String[] code = null;
            String[] name = null;
            String[] url = null;

            // Keys combine the entry and tab codes: entry M1 with tab A gives
            // COOP_SUBMENU_CODE_M1_A, COOP_SUBMENU_NAME_M1_A and COOP_SUBMENU_URL_M1_A. A missing
            // key leaves that array null, and a null name list gives a page with no rows.
            if (configProperties.containsKey("COOP_SUBMENU_CODE_" + mainCode + "_" + CooperationAreaSubMenu.this.code[position])) {
                code = configProperties.getProperty("COOP_SUBMENU_CODE_" + mainCode + "_" + CooperationAreaSubMenu.this.code[position], "").split(",");
            }

            if (configProperties.containsKey("COOP_SUBMENU_NAME_" + mainCode + "_" + CooperationAreaSubMenu.this.code[position])) {
                name = configProperties.getProperty("COOP_SUBMENU_NAME_" + mainCode + "_" + CooperationAreaSubMenu.this.code[position], "").split(",");
            }

            if (configProperties.containsKey("COOP_SUBMENU_URL_" + mainCode + "_" + CooperationAreaSubMenu.this.code[position])) {
                url = configProperties.getProperty("COOP_SUBMENU_URL_" + mainCode + "_" + CooperationAreaSubMenu.this.code[position], "").split(",");
            }

            CustomAdapter2 adapter = new CustomAdapter2(code, name, url);
            listView.setContentDescription("ListView");
            listView.setAdapter(adapter);

            // Final copies let the click listener reach this page's names and URLs; the row at
            // index i opens names[i] with urls[i], so the URL list must be at least as long as the
            // name list.
            final String[] titles = name;
            final String[] urls = url;

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "CooperationAreaDetail");

                    Bundle param = new Bundle();
                    param.putString("Title", titles[position]);
                    param.putString("Url", urls[position]);

                    bundle.putBundle("Config", param);

                    // The host receives an EventManager request for CooperationAreaDetail, with
                    // Title and Url nested in the Config bundle.
                    host.doFunctionEvent(bundle);
                }

            });

            // The ListView is added to the pager container and also returned as the page key.
            container.addView(listView, 0);

            return listView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Holds a row's child views on the row through setTag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView icon;
        TextView label;
        ImageView arrow;
    }

    private class CustomAdapter2 extends BaseAdapter {

        private String[] code;
        private String[] name;
        private String[] url;

        public CustomAdapter2(String[] code, String[] name, String[] url) {
            this.code = code;
            this.name = name;
            this.url = url;
        }

        @Override
        public int getCount() {
            // The row count follows the name list alone.
            if (name == null) {
                return 0;
            }
            return name.length;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns an empty string for a missing list or an out-of-range index instead of
            // throwing, so getView always gets a String to cast.
            if (name == null) {
                return "";
            } else {
                try {
                    return name[arg0];
                } catch (Exception e) {
                    return "";
                }
            }
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Lookups and sizing run only when a row is inflated, because a recycled row already
            // carries its holder and sizes. Sizes scale from design units through getRatioWidth: a
            // 48-unit row, a hidden 40-unit square icon and a 15-unit square arrow.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.list_cooperation_area, parent, false);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.label = (TextView) convertView.findViewById(R.id.text);
                viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
                viewHolder.arrow = (ImageView) convertView.findViewById(R.id.next);

                // This cast works because inflating with the parent and attachToRoot false gives
                // the row layout params generated by the ListView.
                AbsListView.LayoutParams listViewParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                listViewParams.height = (int) UICalculator.getRatioWidth(activity, 48);

                LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams) viewHolder.icon.getLayoutParams();
                imageViewParams.width = (int) UICalculator.getRatioWidth(activity, 40);
                imageViewParams.height = (int) UICalculator.getRatioWidth(activity, 40);

                LinearLayout.LayoutParams nextParams = (LinearLayout.LayoutParams) viewHolder.arrow.getLayoutParams();
                nextParams.width = (int) UICalculator.getRatioWidth(activity, 15);
                nextParams.height = (int) UICalculator.getRatioWidth(activity, 15);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The label text also serves as the row's accessibility description.
            convertView.setContentDescription((String) getItem(position));
            viewHolder.label.setText((String) getItem(position));

            return convertView;
        }
    }

}
