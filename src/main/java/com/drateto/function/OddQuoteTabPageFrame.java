/*
 * Shows a two-tab pager of tappable lists for the odd-lot area: a ranking tab whose entries come
 * from config keys built from the market code, and a custom-list tab whose entries come from
 * stored custom list tables or config defaults. onCreate fixes the market code, then onCreateView
 * builds the action bar and calls initContent, which creates one GridView and ItemAdapter per tab
 * from buildTabDataList before the pager and tab strip are wired. Tab clicks and page swipes both
 * go through changeTab, which records the selected index that the item click listener later reads.
 * A tap sends an "OddFinanceListManager" event carrying the tapped entry and the whole list to the
 * callback.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OddQuoteTabPageFrame extends BaseFragment {

    private final String TAG = OddQuoteTabPageFrame.class.getSimpleName();
    private final boolean DEBUG = false;

    private View layout_2 = null;
    private View back = null;
    private View actionbar = null;
    private TextView description;
    private ItemAdapter mAdapter;
    private GridView gridView;
    private Map<Integer, List<String>> listItemNameMap;
    private Map<Integer, List<String>> listItemCodeMap;
    /**
     * One adapter per tab, at the same index as the tab in tabIDs; initContent refills it on each
     * view creation.
     */
    private ArrayList<ItemAdapter> itemAdapters;
    /**
     * Tab order comes from this array; index 1, "FinanceList", is the tab treated as custom lists
     * in changeTab and the click listener.
     */
    private String[] tabIDs = new String[]{"OdRanking", "FinanceList"};
    /**
     * Titles paired by index with tabIDs and shown by ViewPagerAdapter.getPageTitle.
     */
    private String[] tabNames = new String[]{"零股排行", "自選報價的商品"};
    private List<String> tabTitles;
    /**
     * Read by the item click listener to decide FunctionType and the Custom flag, so it must match
     * the page on screen.
     */
    private int currentSelectedTabIndex;
    private String currentTabId;

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<View> views;
    /**
     * Prefix for the ranking config keys, so it must be set in onCreate before onCreateView calls
     * loadMarketRankingNames.
     */
    private String marketCode;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        currentSelectedTabIndex = 0;
        currentTabId = tabIDs[currentSelectedTabIndex];
        listItemNameMap = new HashMap<>();
        listItemCodeMap = new HashMap<>();
        views = new ArrayList<>();
        tabTitles = Arrays.asList(tabNames);
        itemAdapters = new ArrayList<>();

        // After recreation the market code is read from "MarketCode", where onSaveInstanceState
        // stores it.
        if (savedInstanceState != null) {
            marketCode = savedInstanceState.getString("MarketCode");
        } else {
            // Without the argument the code is "OD", so the ranking list is read from "OD_Name"
            // and "OD_Code".
            marketCode = arguments.getString("MarketType", "OD");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        callback.setBottomMenuEnable(true);
        layout_2 = inflater.inflate(
                R.layout.fragment_odd_section_tab_page, container, false);

        Utility.hiddenKeyboard(activity, layout_2);
        actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        back = actionbar.findViewById(R.id.actionbar_left);
        description = (TextView) layout_2.findViewById(R.id.note);

        ((DratetoActionBarButton) back).setText(getMessageProperties(activity).getProperty("BACK", ""));
        DratetoTextView title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
        title.setTextSize(UICalculator.getRatioWidth(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText( "零股專區" );

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // Replaces the standard title with the inflated custom action bar view.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionbar);

        initContent();

        // Must follow initContent, which assigns viewPager and replaces views with the filled
        // list; built earlier, the adapter would hold the empty list from onCreate and viewPager
        // would still be null.
        pagerAdapter = new ViewPagerAdapter(views, tabTitles);
        viewPager.setAdapter(pagerAdapter);


        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) layout_2.findViewById(R.id.tabs);
        tabStrip.setOnTabListener(new PagerSlidingTabStrip.TabClickListener() {
            @Override
            public void onTabClick(int tabIndex) {
                changeTab(tabIndex);
            }
        });
        // Both a tab click and a page selection call changeTab; repeating it with the same index
        // just sets the same state again.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int tabIndex) {
                changeTab(tabIndex);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Each view creation opens on the ranking tab and sets the note visibility for it.
        changeTab(0);
        return layout_2;
    }

    /**
     * tabIndex must be 0 or 1, the length of tabIDs; any other value throws at the array lookup.
     */
    private void changeTab(int tabIndex) {
        currentSelectedTabIndex = tabIndex;
        currentTabId = tabIDs[tabIndex];
        viewPager.setCurrentItem(tabIndex);

        ((GridView) views.get(tabIndex)).setNumColumns(1);
        ((GridView) views.get(tabIndex)).setAdapter(itemAdapters.get(currentSelectedTabIndex));
        // The note under the pager is shown only on the custom-list tab.
        if ( currentSelectedTabIndex == 1 ){
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);

        }
        itemAdapters.get(currentSelectedTabIndex).notifyDataSetChanged();

        // A new manager is created and loaded on every tab change before the index is written
        // under "OddQuoteTabPageFrameTAB".
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        sharePreferenceManager.putInt("OddQuoteTabPageFrameTAB", tabIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the market code after the fragment is recreated.
        outState.putString("MarketCode", marketCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds one single-column GridView and one adapter per tab. itemAdapters is cleared first, so
     * a recreated view gets fresh adapters at indexes 0 and 1.
     */
    private void initContent() {
        // get(i) below relies on this list holding one map per tabIDs entry in the same order:
        // ranking, then custom lists.
        List<LinkedHashMap<String, String>> tableDataList = buildTabDataList();
        viewPager = (ViewPager) layout_2.findViewById(R.id.viewpager);
        views = new ArrayList<View>();
        itemAdapters.clear();

        for (int i = 0; i < tabIDs.length; i++) {
            GridView gridView = new GridView(activity);
            gridView.setContentDescription("GridView");
            gridView.setCacheColorHint(0);
            ItemAdapter itemAdapter = new ItemAdapter(tableDataList.get(i));
            itemAdapters.add(itemAdapter);
            gridView.setNumColumns(1);
            gridView.setAdapter(itemAdapter);
            // Reads the fragment's current tab index rather than a per-grid value, so it relies on
            // changeTab having run for the page being tapped.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Taken from the clicked grid, so each grid's taps use that grid's own names
                    // and codes.
                    ItemAdapter adapter = (ItemAdapter) parent.getAdapter();

                    Bundle parameter = new Bundle();
                    parameter.putString("FunctionType", "EventManager");
                    Bundle data = new Bundle();
                    // Name and code come from the same position; tapping position 2 of the default
                    // ranking list gives name "盤中零股成交價差排行" and code "2".
                    data.putString("FunctionName", (String) adapter.getItem(position));
                    data.putString("FunctionCode", adapter.getItemCode(position));
                    data.putString("FunctionType",
                            tabIDs[currentSelectedTabIndex]);
                    boolean isCustom = false;
                    // Custom is true only for taps on the FinanceList tab.
                    if (tabIDs[currentSelectedTabIndex].equals("FinanceList")) {
                        isCustom = true;
                    }
                    data.putBoolean("Custom", isCustom);
                    // The whole code and name lists are sent with the tapped position, not only
                    // the tapped entry.
                    data.putStringArray("GroupCodeArray", adapter.getItemCodeList().toArray(new String[]{}));
                    data.putStringArray("GroupNameArray", adapter.getItemNameList().toArray(new String[]{}));
                    data.putInt("position", position);

                    // The outer bundle names the event and nests the entry data under "Config".
                    parameter.putString("FunctionEvent", "OddFinanceListManager");
                    parameter.putBundle("Config", data);
                    callback.doFunctionEvent(parameter);
                }

            });
            views.add(gridView);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getFragmentManager().popBackStack();
                break;
        }

        // Returns true for every key code, so all key events count as handled, not only Back.
        return true;
    }

    /**
     * Holds two parallel lists built from a map in its iteration order: values become names and
     * keys become codes, so {"0":"A","1":"B"} gives names [A, B] and codes [0, 1].
     */
    private class ItemAdapter extends BaseAdapter {

        private List<String> listItemName = new ArrayList<String>();
        private List<String> listItemCode = new ArrayList<String>();

        public ItemAdapter(LinkedHashMap<String, String> tableData) {
            for (Map.Entry<String, String> entry : tableData.entrySet()) {
                String key = entry.getKey();
                listItemName.add(entry.getValue());
                listItemCode.add(key);
            }
        }

        @Override
        public int getCount() {
            return listItemName == null ? 0 : listItemName.size();
        }

        @Override
        public Object getItem(int arg0) {
            // A position at or past the end yields an empty string instead of an exception.
            return listItemName != null && arg0 < listItemName.size() ? listItemName.get(arg0) : "";
        }

        public String getItemCode(int arg0) {
            return listItemCode != null && arg0 < listItemCode.size() ? listItemCode.get(arg0) : "";
        }

        /**
         * Returns the adapter's own list; the click listener copies it with toArray before sending
         * it.
         */
        public List<String> getItemCodeList() {
            return listItemCode;
        }

        public List<String> getItemNameList() {
            return listItemName;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused, so all styling below is applied again on every bind.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_menu_common_v5, parent, false);
            }

            DratetoTextView item = (DratetoTextView) convertView.findViewById(R.id.item);
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.LTGRAY);
            item.setGravity(Gravity.CENTER);

            // The cast assumes the item view sits in a RelativeLayout in item_menu_common_v5; the
            // row height is 36 scaled by screen width.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) item.getLayoutParams();
            layoutParams.height = (int) UICalculator.getRatioWidth(activity, 36);
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            int textSize = getResources().getInteger(R.integer.list_font_size);
            item.setTextSize(UICalculator.getRatioWidth(activity, textSize));

            Object obj = getItem(position);
            item.setText((String) obj);
            item.invalidate();
            return convertView;
        }
    }

    /**
     * Serves the prebuilt grids as pages; instantiateItem adds the stored view and returns it as
     * the page key, so isViewFromObject compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private List<View> view;
        private List<String> title;

        public ViewPagerAdapter(ArrayList<View> m_viewPagerList, List<String> m_tabTitleList) {
            this.view = m_viewPagerList;
            this.title = m_tabTitleList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container but keeps it in the list, so instantiateItem can
            // add the same view again.
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            return view == null ? 0 : view.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = view.get(position);
            container.addView(v, 0);
            return v;
        }

    }

    /**
     * Source priority: DRATETO custom lists first, then SECURITIES lists, then
     * CUSTOMER_Name/CUSTOMER_Code from config, then the built-in five groups coded 1..5.
     */
    protected LinkedHashMap<String, String> loadCustomListNames() {

        LinkedHashMap<String, String> tableData = new LinkedHashMap<String, String>();
        // Names and codes are split on commas and paired by position.
        String defalutName = "自選群組一,自選群組二,自選群組三,自選群組四,自選群組五";
        String defaultCode = "1,2,3,4,5";
        Bundle dratetoCustomList = CustomStockUtilityV2.getListNameTable(activity,
                EnumSet.CustomListType.DRATETO);

        if (dratetoCustomList != null && !dratetoCustomList.isEmpty()) {

            for (String key : dratetoCustomList.keySet()) {
                String name = dratetoCustomList.getString(key);
                tableData.put(key, name);
            }

        } else {
            Bundle brokerCustomList = CustomStockUtilityV2.getListNameTable(activity,
                    EnumSet.CustomListType.SECURITIES);

            if (brokerCustomList != null && !brokerCustomList.isEmpty()) {

                for (String key : brokerCustomList.keySet()) {
                    String name = brokerCustomList.getString(key);
                    tableData.put(key, name);
                }

            } else {
                String[] strName = configProperties.getProperty("CUSTOMER_Name", defalutName).split(",");
                String[] strCode = configProperties.getProperty("CUSTOMER_Code", defaultCode).split(",");

                // The loop runs over the codes; fewer names than codes throws on strName[i], extra
                // names are dropped, and a repeated code keeps its first place with the later
                // name: codes "1,2,1" and names "A,B,C" give {1:C, 2:B}.
                for (int i = 0; i < strCode.length; i++) {
                    tableData.put(strCode[i], strName[i]);
                }
            }
        }

        return tableData;
    }

    /**
     * Returns the ranking map first and the custom-list map second, matching the order of tabIDs.
     */
    protected List<LinkedHashMap<String, String>> buildTabDataList() {

        LinkedHashMap<String, String> marketRankingList = loadMarketRankingNames();
        LinkedHashMap<String, String> customListNames = loadCustomListNames();

        List<LinkedHashMap<String, String>> tabDataList = new ArrayList<LinkedHashMap<String, String>>();

        tabDataList.add(marketRankingList);
        tabDataList.add(customListNames);

        return tabDataList;
    }

    protected LinkedHashMap<String, String> loadMarketRankingNames() {

        LinkedHashMap<String, String> tableData = new LinkedHashMap<String, String>();
        String defalutName = "盤中零股單量排行,盤中零股總量排行,盤中零股成交價差排行,盤中零股成交價差%排行";
        String defaultCode = "0,1,2,3";

        // Keys are the market code plus "_Name" or "_Code"; with none set, four default names are
        // coded 0 to 3.
        String[] strName = configProperties.getProperty(marketCode + "_Name", defalutName).split(",");
        String[] strCode = configProperties.getProperty(marketCode + "_Code", defaultCode).split(",");

        for (int i = 0; i < strCode.length; i++) {
            tableData.put(strCode[i], strName[i]);
        }

        return tableData;
    }

}
