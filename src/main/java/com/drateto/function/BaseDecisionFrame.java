/*
 * Shows tabs of GridView pages of named functions read from the shared properties and sends a
 * tapped cell to the host as an "EventManager"/"WebAfterView" event. onCreate chooses the menu
 * keys by CommonInfo.isRDX(), reads the tab codes and names, and preloads each tab's cell names
 * from "<code>_Name2". onCreateView builds one GridView and ItemAdapter per tab, hooks them into a
 * ViewPager and PagerSlidingTabStrip, and opens tabIndex. changeTab loads the selected tab's codes
 * and items, rebinds its grid, saves the index and reports the change through an optional
 * OnFragmentStateListener. Subclasses supply the background, column count, cell layout and
 * colours, plus a final decoration step for each cell.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

abstract public class BaseDecisionFrame extends BaseFragment {
    private final String TAG = "BaseDecisionFrame";
    private final boolean DEBUG = false;
    private View rootLayout;
    /**
     * Tab codes and titles; the same position in both arrays describes one tab.
     */
    protected String[] tabCodes;
    protected String[] tabNames;
    /**
     * Cell names per tab, indexed [tab][cell]. functionCodes and functionItems hold only the
     * selected tab's values.
     */
    protected String[][] functionNames;
    protected String[] functionCodes;
    protected String[] functionItems;
    private ViewPager viewPager;
    /**
     * The tab opened first. onCreate copies it into tabIndex and onCreateView opens tabIndex, so a
     * new value takes effect only when it is set before onCreateView.
     */
    private int defaultTabIndex = 0;
    protected int tabIndex;
    private ArrayList<View> views;
    private ArrayList<String> titles;
    protected ArrayList<ItemAdapter> itemAdapters;
    private ViewPagerAdapter pagerAdapter;
    protected OnFragmentStateListener stateListener;
    /**
     * Loads "<code>_Code2" and "<code>_Item2" for tab i. A code "B" whose "B_Item2" is "u,v" gives
     * functionItems {u, v}. A non-string value falls back through get() as a String[]. It needs
     * viewPager, views and itemAdapters, so it can run only after onCreateView.
     */
    public void changeTab(int i) {
        this.tabIndex = i;
        try {
            functionCodes = properties.getProperty(tabCodes[tabIndex] + "_Code2").split(",");
        } catch (Exception ex) {
            functionCodes = (String[]) properties.get(tabCodes[tabIndex] + "_Code2");
        }

        try {
            functionItems = properties.getProperty(tabCodes[tabIndex] + "_Item2").split(",");
        } catch (Exception ex) {
            functionItems = (String[]) properties.get(tabCodes[tabIndex] + "_Item2");
        }
        viewPager.setCurrentItem(tabIndex);
        // The adapter is set on the grid again and then notified, so the grid rebuilds its cells
        // for the selected tab.
        GridView gridView = (GridView)views.get(tabIndex);
        gridView.setAdapter(itemAdapters.get(tabIndex));
        itemAdapters.get(tabIndex).notifyDataSetChanged();

        // Stores the selected index under "BaseDecisionFrameTAB" on each tab change.
        SharePreferenceManager prefManager = new SharePreferenceManager(activity);
        prefManager.loadPreference();
        prefManager.putInt("BaseDecisionFrameTAB", tabIndex);

        if(stateListener != null) // 通知切换导览tab事件
            stateListener.onTabChanged(views.get(this.tabIndex), itemAdapters.get(this.tabIndex),this.tabIndex);

    }

    public OnFragmentStateListener getOnFragmentStateListener() {
        return stateListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String mProperty_name = null;
        String mProperty_code = null;
        if (CommonInfo.isRDX()) {
            mProperty_name = "MENU_NSW_Name";
            mProperty_code = "MENU_NSW_Code";
        } else {
            mProperty_name = "MENU_I15_Name2";
            mProperty_code = "MENU_I15_Code2";
        }
        // Unlike the per-tab lookups, these two keys have no get() fallback, so both must be
        // String properties holding comma-separated values.
        tabCodes = properties.getProperty(mProperty_code).split(",");
        tabNames = properties.getProperty(mProperty_name).split(",");

        // Sized by tabCodes. Each tab's "_Name2", "_Code2" and "_Item2" lists must match in
        // length, because one click position indexes all three.
        functionNames = new String[tabCodes.length][];


        for (int idx = 0; idx < tabCodes.length; idx++) {
            try {
                functionNames[idx] = properties.getProperty(tabCodes[idx] + "_Name2").split(",");
            } catch (Exception ex) {
                functionNames[idx] = (String[]) properties.get(tabCodes[idx] + "_Name2");
            }
        }


        SharePreferenceManager prefManager = new SharePreferenceManager(activity);
        prefManager.loadPreference();
        tabIndex = prefManager.getInt("DECISION_TAB_INDEX", 0);

        // Filled in onCreateView in tab order, so itemAdapters.get(i) belongs to page i.
        itemAdapters = new ArrayList<ItemAdapter>();
        tabIndex = defaultTabIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.setBottomMenuEnable(true);
        // Inflate the layout for this fragment
        rootLayout = inflater.inflate(R.layout.fragment_common_list, container, false);
        rootLayout.setBackgroundColor(getBackgroundColor());
        viewPager = (ViewPager) rootLayout.findViewById(R.id.viewpager);
        views = new ArrayList<View>();
        // One GridView per tab code, with its column count from setColumnNum and an adapter fixed
        // to its own page.
        for (int idx = 0; idx < tabCodes.length; idx++) {
            GridView gridView = new GridView(activity);
            gridView.setCacheColorHint(0);
            ItemAdapter adapter = new ItemAdapter();
            adapter.setCurrentPage(idx);
            itemAdapters.add(adapter);
            gridView.setNumColumns(setColumnNum());
            gridView.setAdapter(adapter);
            final int page = idx;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 點的是哪一頁的項目就用那一頁的代碼 (翻頁未停時 tabIndex 仍是前一頁)
                    if (page != tabIndex) changeTab(page);
                    // The event carries the item, code and name at the clicked position, with
                    // eventFrom set to TAG.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "WebAfterView");
                    Bundle evtbundle = new Bundle();
                    // The item and code arrays belong to the tab last passed to changeTab, which is
                    // the clicked item's tab.
                    evtbundle.putString("functionItem", functionItems[position]);
                    evtbundle.putString("functionID", functionCodes[position]);
                    evtbundle.putString("functionName", functionNames[tabIndex][position]);
                    evtbundle.putString("eventFrom", TAG);
                    bundle.putBundle("Config", evtbundle);

                    functionHost.doFunctionEvent(bundle);
                }
            });
            gridView.setContentDescription("GridView");
            views.add(gridView);
        }
        // The pager's count follows these titles, so tabNames and tabCodes must have the same
        // length.
        titles = new ArrayList<String>();
        for (int i = 0; i < tabNames.length; i++) {
            titles.add(tabNames[i]);
        }
        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootLayout.findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        // Each page selection goes through changeTab, which keeps the codes, the saved index and
        // the listener matched to the visible page.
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
        // Opens tabIndex and loads its codes before any click reads them.
        changeTab(tabIndex);


        return rootLayout;
    }

    /**
     * Called late in getView, after the base styling and before the layout params are set, so a
     * subclass can change anything on the cell except those params.
     */
    abstract protected void decorateItemView(View view, int position);

    abstract protected int getBackgroundColor();

    abstract protected AbsListView.LayoutParams setItemLayoutParams();

    abstract protected int setItemResLayoutId();

    abstract protected int setItemTextBackgroundColor(int position);

    abstract protected int setItemTextColor();

    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> view;
        private ArrayList<String> title;

        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
            this.view = view;
            this.title = title;
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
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

    /**
     * Protected so that subclasses and listener receivers can work with it. Each instance reads
     * one page of functionNames, chosen through setCurrentPage.
     */
    protected class ItemAdapter extends BaseAdapter {
        private int currentPage = 0;

        @Override
        public int getCount() {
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
            if (convertView == null) {
                int layoutId = setItemResLayoutId();
                convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.item);
            text.setTextColor(setItemTextColor());
            text.setBackgroundColor(setItemTextBackgroundColor(position));
            // The content description is set to the cell's name on every bind.
            convertView.setContentDescription((String) getItem(position));
            String value = (String)getItem(position);
            // The text width budget is half of UICalculator.getWidth less getRatioWidth(activity,
            // 10). setAutoText receives the value, this width and the scaled list_font_size.
            int width = (int)(UICalculator.getWidth(activity) / 2.0f - UICalculator.getRatioWidth(activity,10));
            int textSize = getResources().getInteger(R.integer.list_font_size);
            UICalculator.setAutoText(text, value, width, UICalculator.getRatioWidth(activity, textSize));

            ImageView arrowimage = (ImageView) convertView.findViewById(R.id.arrow);
            arrowimage.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
            arrowimage.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);

            decorateItemView(convertView, position);
            // Layout params are applied on every bind, after decoration, so the subclass's params
            // replace the inflated ones.
            convertView.setLayoutParams(setItemLayoutParams());
            return convertView;
        }

        public void setCurrentPage(int page) {
            currentPage = page;
        }
    }


    abstract protected int setColumnNum();

    /**
     * Passes the hidden flag on to the listener when one is set.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(stateListener!=null) {
            stateListener.onFragmentShowHide(hidden);
        }
    }

    /**
     * Sets both the default index and the current index; call it before onCreateView.
     */
    public void setDefaultTabIndex(int i){
        defaultTabIndex = i;
        tabIndex = defaultTabIndex;
    }
    /**
     * Callbacks for show and hide, and for each tab change with that tab's grid, adapter and
     * index.
     */
    public interface OnFragmentStateListener {
        void onFragmentShowHide(boolean hidden);
        void onTabChanged(View view,BaseAdapter baseAdapter,int page);
    }

    public void setOnFragmentStateListener(OnFragmentStateListener listener) {
        stateListener = listener;
    }

    /**
     * Returns the same code for both RDX and non-RDX builds.
     */
    @Override
    public String getShortCutCode() {
        return "MENU_I15";
    }
}
