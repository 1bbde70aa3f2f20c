/*
 * Builds a tabbed pager with one page for each saved custom-stock group. onCreate loads group ids,
 * names and codes, and rewrites names containing the CUSTOM_GROUP message text. onCreateView
 * creates one SpeedOrderCustomListItemView per group, using its root view as a ViewPager page and
 * its name as the tab title. Selecting a page calls changeTab, which makes that page's item view
 * query its group again. The constructor must run onAttach before onCreate, because the renaming
 * reads the message properties.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

public class SpeedOrderCustomListView extends View {

    private final boolean DEBUG = false;//DEBUG FLAG
    private final String TAG = "BaseCustomViewV3";
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;

    Bundle launchBundle;
    private Properties messageProperties, configProperties;
    Activity hostActivity;
    private View mCustom_content;
    private ListView customListView;
    private String[] mGidArray;
    private Bundle mCustomGroupName;
    private int commonColumnHeight;//列表數據行高
    private int commonCodeColumnWidth;//列表數據代號列類別寬度
    private int commonNameColumnWidth;//列表數據名稱列類別寬度
    private int commonIconWidth;//列表圖示寬度
    IFunction function;

    private LinearLayout scrollview_layout_custom;

    private int tabIndex;
    private int currentSearchSecondTab = 0;//搜尋第二層分頁索引
    private int currentCustomSecondTab = 0;
    private String[][] tabCustomSecondCodes;//自選股各GID商品代號
    private String[] tabCustomSecondNames;
    private SpeedOrderCustomListItemAdapter customItemAdapter;
    private String CUSTOM_GROUP;//自選股groupID改名用

    //vp tab
    private ViewPager viewPager;
    private ArrayList<String> titles;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<View> views;
    /**
     * Passed to every page as its type; a value of 1 makes the page filter its non-RDX results.
     */
    private int mSerchType = 0;

    /**
     * Entry i owns the page at ViewPager position i and the group at index i.
     */
    private SpeedOrderCustomListItemView[] CostumList;

    public SpeedOrderCustomListView(Context context, IFunction function, Bundle launchBundle, int mSearchType) {
        super(context);

        this.hostActivity = (Activity) context;
        this.launchBundle = launchBundle;
        this.function = function;
        this.mSerchType = mSearchType;

        onAttach();
        onCreate();
        onCreateView();
    }

    private void onAttach() {
        messageProperties = CommonUtility.getMessageProperties(hostActivity);
        configProperties = CommonUtility.getConfigProperties(hostActivity);
    }

    private void onCreate() {

        int width = (int) (UICalculator.getWidth(hostActivity) - UICalculator.getRatioWidth(hostActivity, 5) * 6);
        commonColumnHeight = (int) UICalculator.getRatioWidth(hostActivity, 48);
        commonCodeColumnWidth = width / 4;
        commonIconWidth = (int) UICalculator.getRatioWidth(hostActivity, 30);
        commonNameColumnWidth = width - commonCodeColumnWidth - commonIconWidth;

        mCustomGroupName = CustomStockUtilityV2.getListNameTable(hostActivity, EnumSet.CustomListType.ALL);
        final ArrayList<String> gids = CustomStockUtilityV2.getGidArray(hostActivity, EnumSet.CustomListType.ALL);
        mGidArray = gids.toArray(new String[gids.size()]);
        tabCustomSecondNames = new String[mGidArray.length];
        tabCustomSecondCodes = new String[mGidArray.length][];
        // Group names that contain this text are rewritten in the loop below.
        CUSTOM_GROUP = messageProperties.getProperty("CUSTOM_GROUP");

        for (int i = 0; i < mGidArray.length; i++) {
            tabCustomSecondNames[i] = mCustomGroupName.getString(mGidArray[i]);
            tabCustomSecondCodes[i] = CustomStockUtilityV3.getCustomList(hostActivity).getStringArray(mGidArray[i]);

            // Rewriting applies only to names that hold the CUSTOM_GROUP text; other names are
            // kept as stored.
            if (tabCustomSecondNames[i].contains(CUSTOM_GROUP)) {
                // A resource flag together with CustomStockUtilityV3.isEditMtkGroupName decides
                // whether a decoded stored name is used.
                if (hostActivity.getResources().getBoolean(R.bool.IsOpenEditGroupName)) {
                    if (CustomStockUtilityV3.isEditMtkGroupName(hostActivity)) {
                        // Fallback name: the first two characters of CUSTOM_GROUP plus the last
                        // character of the stored name, so "ABCD" and "ABCD3" give "AB3".
                        String tempName = CUSTOM_GROUP.substring(0, 2) + tabCustomSecondNames[i].substring(tabCustomSecondNames[i].length() - 1, tabCustomSecondNames[i].length());
                        //解decode自選股名稱
                        String strDecoderGID = CustomStockUtilityV3.getCustomStockData(hostActivity).getCustomGroupName(false);
                        // The stored string is split on "@", and entry i is taken for group i; the
                        // text after the first ":" is URL-decoded as UTF-8.
                        String[] strDecoderData = strDecoderGID.split("@");
                        // With no ":", indexOf returns -1, so the whole entry is decoded.
                        int iDecoderIndex = strDecoderData[i].indexOf(":");
                        // Example: entry "g1:My%20List" decodes to "My List"; if decoding throws,
                        // tempName keeps the fallback built above.
                        try {
                            tempName = URLDecoder.decode(strDecoderData[i].substring(iDecoderIndex + 1, strDecoderData[i].length()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        tabCustomSecondNames[i] = tempName;
                    } else {
                        // Same fallback name as above, used when isEditMtkGroupName is false.
                        tabCustomSecondNames[i] = CUSTOM_GROUP.substring(0, 2) + tabCustomSecondNames[i].substring(tabCustomSecondNames[i].length() - 1, tabCustomSecondNames[i].length());
                    }
                } else {
                    // Same fallback name, used when the IsOpenEditGroupName resource flag is off.
                    tabCustomSecondNames[i] = CUSTOM_GROUP.substring(0, 2) + tabCustomSecondNames[i].substring(tabCustomSecondNames[i].length() - 1, tabCustomSecondNames[i].length());
                }
            }

        }
    }

    private void onCreateView() {
        LayoutInflater layoutInflater = hostActivity.getLayoutInflater();

        mCustom_content = layoutInflater.inflate(R.layout.custom_content_v3, null);

        int[] lengths = new int[tabCustomSecondNames.length];               //标签长度
        for (int i = 0, n = tabCustomSecondNames.length; i < n; i++) {
            lengths[i] = tabCustomSecondNames[i].length();
        }

        viewPager = (ViewPager) mCustom_content.findViewById(R.id.viewpager);

        views = new ArrayList<View>();

        // Each item view inflates its own layout in its constructor, and only index 0 sends a
        // query at this point.
        CostumList = new SpeedOrderCustomListItemView[tabCustomSecondNames.length];

        for (int i = 0, n = tabCustomSecondNames.length; i < n; i++) {

            // i is passed as the page's group index, so page i shows group i.
            CostumList[i] = new SpeedOrderCustomListItemView(hostActivity, function, launchBundle, i, mSerchType);
            View mView = CostumList[i].getView();
            views.add(mView);
        }

        titles = new ArrayList<String>();

        for (int i = 0; i < tabCustomSecondNames.length; i++) {
            titles.add(tabCustomSecondNames[i]);
        }

        //添加view

        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) mCustom_content.findViewById(R.id.tabs);
        // The tab strip takes its titles from the adapter's getPageTitle and is bound to the
        // pager.
        tabs.setViewPager(viewPager);
        tabs.setTextSize(14);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 was already queried when its item view was built; a later selection of
                // any page queries again.
                changeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Every selection re-runs the query for that page, and tabIndex records the last selected
     * index.
     */
    private void changeTab(int i) {
        CostumList[i].updateUI(i);
        tabIndex = i;
    }

    /**
     * Pages are views built ahead of time. instantiateItem adds the view at position i and returns
     * it as the key, and destroyItem removes it, so isViewFromObject compares references.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> view;
        private ArrayList<String> title;

        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
            this.view = view;
            this.title = title;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            // 0 when there is no view list; otherwise the number of titles, which is built to the
            // same length as the views.
            if (view == null) return 0;
            return title.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts the page at child index 0 of the container, and the view itself serves as
            // the page key.
            container.addView(view.get(position), 0);
            return view.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public View getView() {
        return mCustom_content;
    }

}
