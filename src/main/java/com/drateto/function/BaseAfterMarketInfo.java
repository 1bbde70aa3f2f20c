/*
 * Shows a set of swipeable tabs, each a ListView of named functions read from the shared
 * properties, and sends a tapped row to the host as an "EventManager"/"WebAfterViewV2" event.
 * onCreate chooses the menu keys by CommonInfo.isRDX(), reads the tab IDs and names, and preloads
 * each tab's row names. onCreateView builds one ListView and ItemAdapter per tab, wires them into
 * a ViewPager with a PagerSlidingTabStrip, and opens the current tab. changeTab loads the selected
 * tab's codes and items, moves the pager and saves the index, so functionIDs and functionItems
 * describe one tab at a time. Subclasses supply the row layout, colours and divider.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

abstract public class BaseAfterMarketInfo extends BaseFragment {
    private final String TAG = "BaseAfterMarketInfo";
    /**
     * Property keys for the tab list, chosen in onCreate and empty until then.
     */
    private String mProperty_name = "";
    private String mProperty_code = "";
    protected View rootView;

    private String[] tabIDs;
    private String[] tabNames;

    /**
     * Row names for every tab, indexed [tab][row], filled once in onCreate so that every adapter
     * reads from it without reloading.
     */
    private String[][] functionNames;
    /**
     * Codes and item values for the selected tab only, replaced on each changeTab.
     */
    private String[] functionIDs;
    private String[] functionItems;
    private int tabIndex;
    private ViewPager viewPager;
    protected ArrayList<View> pageViews;
    private ArrayList<String> titles;
    private ArrayList<ItemAdapter> itemAdapters;
    private ViewPagerAdapter pagerAdapter;

    /**
     * Loads the per-tab keys "<id>_Code" and "<id>_Item" for tab i. For an id "A" whose "A_Code"
     * is "p,q", functionIDs becomes {p, q}. When getProperty gives no string, split throws, and
     * the catch reads the raw value through get() as a String[]. It needs viewPager and
     * itemAdapters, so it must run after onCreateView has built them.
     */
    private void changeTab(int i) {
        tabIndex = i;

        try {
            functionIDs = properties.getProperty(tabIDs[tabIndex] + "_Code").split(",");
        } catch (Exception ex) {
            functionIDs = (String[]) properties.get(tabIDs[tabIndex] + "_Code");
        }

        try {
            functionItems = properties.getProperty(tabIDs[tabIndex] + "_Item").split(",");
        } catch (Exception ex) {
            functionItems = (String[]) properties.get(tabIDs[tabIndex] + "_Item");
        }

        // Keeps the pager in step when the call comes from a row click on a page other than
        // tabIndex.
        viewPager.setCurrentItem(tabIndex);

        itemAdapters.get(tabIndex).notifyDataSetChanged();

        // Stores the selected index under "AFTER_MARKET_INFO_TAB_INDEX" on every tab change.
        SharePreferenceManager prefManager = new SharePreferenceManager(activity);
        prefManager.loadPreference();
        prefManager.putInt("AFTER_MARKET_INFO_TAB_INDEX", tabIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CommonInfo.isRDX()) {
            mProperty_name = "AFTER_HOUR_DATA_MENU_NAME";
            mProperty_code = "AFTER_HOUR_DATA_MENU_CODE";
        } else {
            mProperty_name = "MARKET_DETAIL_MENU_Name";
            mProperty_code = "MARKET_DETAIL_MENU_Code";
        }
        // If either key is not a String property, each is read on its own: a String is split,
        // any other value is read through get() as a String array.
        if (properties.getProperty(mProperty_code) == null || properties.getProperty(mProperty_name) == null) {
            tabIDs = properties.getProperty(mProperty_code) != null ? properties.getProperty(mProperty_code).split(",") : (String[]) properties.get(mProperty_code);
            tabNames = properties.getProperty(mProperty_name) != null ? properties.getProperty(mProperty_name).split(",") : (String[]) properties.get(mProperty_name);
        } else {
            tabIDs = properties.getProperty(mProperty_code).split(",");
            tabNames = properties.getProperty(mProperty_name).split(",");
        }


        // The array is sized by tabNames but indexed with tabIDs, so both lists must have the same
        // number of entries. Each tab's name list must also line up with its code and item lists,
        // because one click position reads all three.
        functionNames = new String[tabNames.length][];

        for (int idx = 0; idx < tabNames.length; idx++) {
            try {
                functionNames[idx] = properties.getProperty(tabIDs[idx] + "_Name").split(",");
            } catch (Exception ex) {
                functionNames[idx] = (String[]) properties.get(tabIDs[idx] + "_Name");
            }
        }

        SharePreferenceManager prefManager = new SharePreferenceManager(activity);
        prefManager.loadPreference();
        tabIndex = prefManager.getInt("AFTER_MARKET_INFO_TAB_INDEX", 0);

        // Filled in onCreateView in tab order, so itemAdapters.get(i) serves page i.
        itemAdapters = new ArrayList<ItemAdapter>();
        tabIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.setBottomMenuEnable(true);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pageViews = new ArrayList<View>();
        // One ListView and adapter per tab ID. The page index is fixed into the adapter so that it
        // always reads that tab's slice of functionNames.
        for (int idx = 0; idx < tabIDs.length; idx++) {
            ListView listView = new ListView(activity);
            listView.setCacheColorHint(0);
            ItemAdapter adapter = new ItemAdapter();
            adapter.setCurrentPage(idx);
            listView.setDivider(getItemDivider());
            listView.setDividerHeight(getItemDividerHeight());
            itemAdapters.add(adapter);
            listView.setAdapter(adapter);
            // A final copy of idx, so each listener keeps its own page number after the loop moves
            // on.
            final int page = idx;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // 點的是哪一頁的項目就用那一頁的代碼 (翻頁未停時 tabIndex 仍是前一頁)
                    if (page != tabIndex) changeTab(page);
                    // The event carries the item, code and name at the clicked row position, with
                    // eventFrom set to TAG.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "WebAfterViewV2");

                    Bundle evtbundle = new Bundle();
                    // functionItems and functionIDs hold only the entries of the tab last passed
                    // to changeTab, which is the clicked row's tab.
                    evtbundle.putString("functionItem", functionItems[arg2]);
                    evtbundle.putString("functionID", functionIDs[arg2]);
                    evtbundle.putString("functionName", functionNames[tabIndex][arg2]);
                    evtbundle.putString("eventFrom", TAG);
                    bundle.putBundle("Config", evtbundle);
                    functionHost.doFunctionEvent(bundle);
                }
            });
            listView.setContentDescription("ListView");
            pageViews.add(listView);
        }
        // Titles mirror tabNames, and the pager's page count follows this list while the pages
        // come from tabIDs.
        titles = new ArrayList<String>();
        for (int i = 0; i < tabNames.length; i++) {
            titles.add(tabNames[i]);
        }
        pagerAdapter = new ViewPagerAdapter(pageViews, titles);
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        // Both swiping and tapping a tab go through changeTab, which keeps the loaded codes and
        // the saved index matched to the visible page.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                changeTab(arg0);
            }
        });
        // Loads the opening tab's codes before any click can read functionIDs or functionItems.
        changeTab(tabIndex);
        return rootView;
    }

    /**
     * Hooks for subclasses. ItemAdapter.getView calls the item hooks on every row bind and passes
     * the position wherever a colour may vary by row.
     */
    protected abstract Drawable getItemDivider();

    protected abstract int getItemDividerHeight();

    protected abstract int setItemBackgroundColor(int position);

    protected abstract int setItemTextBackgroundColor(int position);

    protected abstract int setItemTextColor();

    protected abstract AbsListView.LayoutParams setItemLayoutParams();

    protected abstract int setItemResLayoutId();

    private class ItemAdapter extends BaseAdapter {
        private int currentPage = 0;

        @Override
        public int getCount() {
            // Reports no rows until onCreate has filled functionNames.
            if (functionNames == null)
                return 0;

            return functionNames[currentPage].length;
        }

        @Override
        public Object getItem(int position) {
            return functionNames[currentPage][position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated and given layout params only when it is new; a recycled view
            // keeps the params it already has.
            if (convertView == null) {
                int layoutId = setItemResLayoutId();
                convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
                convertView.setLayoutParams(setItemLayoutParams());
            }
            // Everything below runs on every bind, so a recycled row is fully restyled, resized
            // and relabelled for its new position.
            DratetoTextView text = (DratetoTextView) convertView.findViewById(R.id.item);
            text.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(setItemTextColor());
            text.setBackgroundColor(setItemTextBackgroundColor(position));
            text.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            text.setText((String) getItem(position));
            ImageView arrowimage = (ImageView) convertView.findViewById(R.id.arrow);
            arrowimage.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
            arrowimage.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
            convertView.setBackgroundColor(setItemBackgroundColor(position));
            text.invalidate();
            return convertView;
        }

        public void setCurrentPage(int page) {
            currentPage = page;
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> view;
        private ArrayList<String> title;

        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
            this.view = view;
            this.title = title;
        }


        /**
         * An identity test is enough because instantiateItem returns the page view itself as the
         * page key.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // The count comes from the title list, so it has to equal the number of page views.
            if (view == null)
                return 0;
            return title.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(view.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(view.get(position), 0);
            return view.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }
    }
}
