/*
 * Builds a tabbed picker of market categories: the constructor loads message and config
 * properties, chooses the tab codes and names, then inflates a layout with a tab strip and a
 * ViewPager holding one BaseTypeItemViewV3 page per tab. Tab lists come either from the
 * TW_Code_Invest and TW_Name_Invest config entries or from Utility.getMarketMenuInfoSearchType. A
 * search type of 1 narrows them to a fixed code list. Selecting a tab refreshes that page, and
 * callers display the layout returned by getView.
 */
package com.drateto.function.view.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * 用於訂閱警示設定選擇編號的type Window
 */
public class BaseTypeViewV3 extends View
{

    private final boolean DEBUG = false;
    private final String TAG = "BaseCustomViewV3";
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;
    private int mSerchType = 0; // normal type or TW stock filter
    Activity activity;
    Bundle bundle;
    IFunction function;
    private Properties configProperties;
    private Properties messageProperties;

    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ArrayList<View> views;
    private ArrayList<String> titles;
    private View mType_content;
    private String []tabTypeSecondCodes;
    private String []tabTypeSecondNames;
    private String [][]typeConentName;
    private String [][]typeConentCode;
    private int tabIndex;
    private int commonColumnHeight;
    private int commonCodeColumnWidth;
    private int commonNameColumnWidth;

    private BaseTypeItemViewV3 TypeList[];
    private int commonIconWidth;

    /**
     * Called from onPageSelected with the page index; TypeList has one entry per tab name, so any
     * index the pager reports is in range.
     */
    private void changeTab(int tab_index) {
        TypeList[tab_index].updateUI(tab_index);
        tabIndex = tab_index;
    }

    private void onAttach()
    {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }
    /**
     * Keeps only entries whose code equals one of the fixed codes, in source order, and takes the
     * name at the same index. For codes {"01","05","02"} with names {"A","B","C"} the result is
     * {"01","02"} and {"A","C"}. Names must be at least as long as codes, and if none match both
     * arrays become empty, leaving no tabs.
     */
    private void FilterTW_stock()
    {
        String []Filter_TW_code = {"01", "02", "06", "HT", "42", "43", "44"};
        List<String> filtercodelist = Arrays.asList(Filter_TW_code);
        List<String> codelist = Arrays.asList(tabTypeSecondCodes);
        List<String> namelist = Arrays.asList(tabTypeSecondNames);
        List datalist_code = new ArrayList();
        List datalist_name = new ArrayList();
        int size = codelist.size();
        for(int i = 0; i < size; i++)
        {
            if(filtercodelist.contains(codelist.get(i)))
            {
                datalist_code.add(codelist.get(i));
                datalist_name.add(namelist.get(i));
            }
        }
        tabTypeSecondCodes = (String[]) datalist_code.toArray(new String[datalist_code.size()]);
        tabTypeSecondNames = (String[]) datalist_name.toArray(new String[datalist_name.size()]);
    }
    private void onCreate()
    {

        // titlewidth is the screen width minus six ratio gaps of 5. The code column takes a
        // quarter, the icon a ratio of 30 and the name column the rest; with a width of 1080, gaps
        // of 15 and an icon of 90 that gives 990, 247 and 653.
        int titlewidth = (int) (UICalculator.getWidth(activity) - (UICalculator.getRatioWidth(activity, 5) * 6));
        commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);
        commonCodeColumnWidth = titlewidth/4;
        commonIconWidth = (int)UICalculator.getRatioWidth(activity, 30);
        commonNameColumnWidth = titlewidth - commonCodeColumnWidth - commonIconWidth;
        // getBoolean returns false when the key is absent, so the market-menu path is the default.
        // Each config string is trimmed as a whole and split on commas, so codes and names line up
        // only by position.
        if(bundle.getBoolean("FromInvestAdd"))
        {
            tabTypeSecondCodes = configProperties.getProperty("TW_Code_Invest").trim().split(",");
            tabTypeSecondNames = configProperties.getProperty("TW_Name_Invest").trim().split(",");
        }
        else
        {
            // Element 0 holds comma-separated codes and element 1 the matching names.
            String[] strType = Utility.getMarketMenuInfoSearchType(activity, bundle.getBoolean("IsFromAlertSetting"));
            tabTypeSecondCodes = strType[0].split(",");
            tabTypeSecondNames = strType[1].split(",");
        }
        // mSerchType is set by the constructor before onCreate runs, so the filter sees the
        // caller's type.
        if (mSerchType == 1)
        {
            FilterTW_stock();
        }

        // Only the outer arrays are allocated, one slot per tab after filtering; the inner arrays
        // stay null here.
        int size = tabTypeSecondCodes.length;
        typeConentName = new String[size][];
        typeConentCode = new String[size][];

    }

    private void onCreateView()
    {

        mType_content = activity.getLayoutInflater().inflate(R.layout.type_content_v3, null);


        int tabsize = tabTypeSecondNames.length;
        int []tabwidth = new int[tabsize];
        for(int i = 0; i < tabsize; i++)
            tabwidth[i] = tabTypeSecondNames[i].length();

        viewPager = (ViewPager)mType_content.findViewById(R.id.viewpager);

        views = new ArrayList<View>();
        TypeList = new BaseTypeItemViewV3[tabTypeSecondNames.length];
        for(int i = 0; i < tabsize; i++)
        {
            // Each page gets its tab index i; pages and titles follow tabTypeSecondNames order,
            // matching the codes by position.
            TypeList[i] = new BaseTypeItemViewV3(activity, function, bundle, i);
            View view = TypeList[i].getView();
            views.add(view);
        }

        titles = new ArrayList<String>();
        for(int i = 0; i < tabTypeSecondNames.length;i++)
            titles.add(tabTypeSecondNames[i]);
        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);


        // With no setCurrentItem call the pager starts on page 0.
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)mType_content.findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setTextSize(14);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0)
            {
                changeTab(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
    }
    public View getView()
    {
        return mType_content;
    }

    public BaseTypeViewV3(Context context, IFunction function, Bundle bundle, int type)
    {
        super(context);
        // The context must be an Activity or this cast throws ClassCastException; the layout
        // inflater is taken from it later.
        activity = (Activity)context;
        this.bundle = bundle;
        this.function = function;
        this.mSerchType = type;
        // Order matters: properties load before onCreate, which reads configProperties, and
        // onCreate runs before onCreateView, which sizes the pager from the tab arrays.
        onAttach();
        onCreate();
        onCreateView();
    }
    /**
     * Same fixed-page adapter pattern as the list pager: stored views are added at index 0,
     * removed on destroy and matched by identity, with the count taken from the titles.
     */
    private class ViewPagerAdapter extends PagerAdapter
    {
        //ViewPager的页签标题
        private ArrayList<String> title;
        //ViewPager的view集合
        private ArrayList<View> view;
        public ViewPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.view = views;
            this.title = titles;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(view.get(position));
        }
        @Override
        public int getCount() {
            if(view == null){
                return 0;
            }else{
                return title.size();
            }
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(view.get(position), 0);
            return view.get(position);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
