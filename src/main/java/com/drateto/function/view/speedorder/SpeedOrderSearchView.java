/*
 * Builds a tabbed search screen for speed orders. The screen is a layout inflated from
 * search_content_v3 that holds a ViewPager of SpeedOrderSearchItemView pages, one per market
 * category, with a PagerSlidingTabStrip above it. The constructor runs onAttach, onCreate and
 * onCreateView in that order: the first loads the config and message properties, the second
 * derives the category tabs and their content lists from config and market state, and the third
 * builds the pages, the adapter and the tab strip. Each page switch goes through changeTab, which
 * clears and focuses the new page's search box and refreshes that page. Callers put the layout
 * returned by getView on screen, not this View itself.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Extends View but draws nothing itself; it only owns and wires up the inflated search layout and
 * its pages.
 */
public class SpeedOrderSearchView extends View {

    private final boolean DEBUG = false;
    private final String TAG = "BaseSearchViewV3";

    private final int SEARCH = 0;

    private final int DISMISS_PROGRESS_BAR_DELAY = 200;
    private final String DEFAULT_SEARCH_COUNT = "100";
    private final String PROGRESS_BAR_BG_COLOR = "#77000000"; // 透明度77

    private Properties configProperties;
    private Properties messageProperties;
    /**
     * Taken from the constructor's Context by a cast, so that Context must be an Activity or
     * construction fails with a ClassCastException.
     */
    Activity activity;
    IFunction function;

    private int currentTopTab = 0;
    private int currentSearchSecondTab = 0;
    private int currentSearchThirdTab = 0;

    private String searchCommond = "";
    private int commonCodeColumnWidth;
    private int commonIconWidth;
    private int commonNameColumnWidth;
    private int commonColumnHeight;
    private boolean canPressedConfirm;

    private boolean leftSearchContentIsEmpty;

    Bundle arguments;
    private String telgram_tag_m;
    private String telgram_tag_page;
    private String telgram_tag_pagecnts;
    private String telgram_tag_tab;

    /**
     * When false, the next changeTab keeps the page lists instead of resetting them, then sets the
     * flag back to true, so it skips exactly one reset.
     */
    private boolean resetSearchCommond = true;

    private final int TAB_LEFT = 0;
    private final int TAB_RIGHT = 1;

    private final int RESULT_SPEECH = 1;

    private final int HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE = 0;
    private final int HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE = 1;
    private final int HANDLER_SUB_TAB = 3;
    private final int HANDLER_RESET_SEARCH = 4;
    private final int HANDLER_PROGRESS_ON = 8;
    private final int HANDLER_PROGRESS_OFF = 9;
    private final int HANDLER_RESET_ALL_SCROLLVIEW_STATUS = 10;
    private final int HANDLER_CHANGE_SEARCH_THIRD_TAB = 12;
    private final int HANDLER_CONFITM_BUTTON_STATUS = 16;

    private final int INPUT_SPEECH_TO_TEXT = 17;

    private boolean isShowClearEdittextImage = false;
    private FrameLayout progressBar;

    private View search_content;
    private ImageView clear_edittext;
    private ImageButton voice;
    private ImageView icon_search;
    private ListView searchListview;
    private DratetoButton button_search_confirm;
    private LinearLayout scrollview_layout_search;

    // 主資料陣列
    private String[]   tabSearchSecondNames;
    private String[]   tabSearchSecondCodes;
    private String[][] tabSearchContentNames;
    private String[][] tabSearchContentCodes;


    /**
     * Value 1 restricts the tabs to the first configured category; any other value allows all of
     * the market categories.
     */
    private int mSerchType = 0;


    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<View> views;
    private ArrayList<String> titles;

    /**
     * One page object per tab, in the same order as views and titles, so a pager position indexes
     * all three lists alike.
     */
    private SpeedOrderSearchItemView SearchList[];
    private int tabIndex;

    /**
     * Maps message codes to UI changes on the looper of the thread that created this view;
     * returning false for an unlisted code lets the message fall through unhandled.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE:
                    if (!isShowClearEdittextImage) {
                        clear_edittext.setVisibility(View.VISIBLE);
                        isShowClearEdittextImage = true;
                    }
                    return true;

                case HANDLER_RESET_ALL_SCROLLVIEW_STATUS:
                    resetSearch();
                    return true;

                case HANDLER_SUB_TAB:
                    changeSecondTab();
                    return true;

                case HANDLER_RESET_SEARCH:
                    resetSearch();
                    return true;

                case HANDLER_PROGRESS_ON:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;

                case HANDLER_PROGRESS_OFF:
                    progressBar.setVisibility(View.GONE);
                    return true;

                case HANDLER_CHANGE_SEARCH_THIRD_TAB:
                    return true;

                case HANDLER_CONFITM_BUTTON_STATUS:
                    button_search_confirm.setEnabled(canPressedConfirm);
                    return true;
            }

            return false;
        }
    });

    /**
     * The three setup steps must run in this order: onCreate reads configProperties, which
     * onAttach loads, and onCreateView sizes its pages from the tab arrays that onCreate fills.
     */
    public SpeedOrderSearchView(Context context, IFunction function, Bundle arguments, String data,int type) {
        super(context);
        activity = (Activity) context;
        this.arguments = arguments;
        this.function = function;
        this.mSerchType = type;

        // Preset text for type 1 must survive the first changeTab(0), which runs inside
        // onCreateView, so the list reset is suppressed once.
        if(data!= null && !data.isEmpty() && mSerchType == 1)
        {
            resetSearchCommond = false;
        }

        onAttach();
        onCreate();
        onCreateView();

        // Applied only after onCreateView, because SearchList does not exist until then; the text
        // always goes to the first tab's page.
        if(data!= null && !data.isEmpty() && mSerchType == 1)
        {
            SearchList[0].setsearchCommond( data);
        }

    }

    private void changeSecondTab() {
        // 上面第二tab的內容

        if (currentTopTab == TAB_LEFT) {
            for (int i = 0, len = tabSearchSecondNames.length; i < len; i++) {
                View secondTab = scrollview_layout_search
                        .findViewWithTag("tab_" + i);
                ((TextView) secondTab.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A04));
                ((TextView) secondTab.findViewById(R.id.underline))
                        .setVisibility(View.INVISIBLE);
            }
            View secondTab = scrollview_layout_search
                    .findViewWithTag("tab_" + currentSearchSecondTab);
            ((TextView) secondTab.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A16));
            ((TextView) secondTab.findViewById(R.id.underline)).setVisibility(View.VISIBLE);

        }
        currentSearchThirdTab = TAB_LEFT;
    }

    private void changeTab(int index) {
        // The newly shown page's search box is cleared and focused. The page is looked up by
        // position; it is null while that page is not yet attached to the pager.
        View rootView = views.get(index).getParent() == viewPager ? views.get(index) : null;
        if(rootView != null) {
            final DratetoEditText editText = rootView.findViewById(R.id.edittext_search);
            editText.setText("");
            editText.requestFocus();
            editText.invalidate();
            // Posting the keyboard request, even with zero delay, runs it after the current
            // message has finished, once the focus request above has been handled.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, 0);
                }
            }, 0);
        }
        // With the flag false, as set by the constructor for preset text, every page keeps its
        // list this time, and later tab switches reset again.
        if(resetSearchCommond) {
            resetListItem();
        } else {
            resetSearchCommond = true;
        }
        // Each page is given its own position, which matches the index it was created with in
        // onCreateView.
        SearchList[index].updateUI(index);
        // Records the page that is now shown.
        tabIndex = index;
        SearchList[index].reAssignSpeechListener();
    }

    // 依市場別組出第二層 tab 的名稱與代碼
    private void getMarketMenuInfo() {
        // Both flags come from the caller's Bundle and default to false when absent, so arguments
        // itself must not be null.
        boolean isFromAlertSetting = arguments
                .getBoolean("IsFromAlertSetting");
        boolean isFromInvestPlan = arguments.getBoolean("FromInvestAdd", false);

        // The market string is tested by substring: "01", "02" or "06" enables category 0, and
        // "03" or "04" enables category 1.
        String marketTag = CommonInfo.getMarketString();
        // 設定大類別相關
        String[] sSearchSecondNames = configProperties.getProperty(
                "BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES").split(",");
        String[] sSearchSecondCodes = configProperties.getProperty(
                "BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");

        // Second tab 的資料
        String sSecondNames = "";
        String sSecondCodes = "";
        // Type 1 never adds more than category 0, whatever the other market flags say.
        if (mSerchType == 1) {
            if (marketTag.contains("01") || marketTag.contains("02")
                    || marketTag.contains("06")) {
                sSecondNames += sSearchSecondNames[0];
                sSecondCodes += sSearchSecondCodes[0];
            }
        } else {
            if (marketTag.contains("01") || marketTag.contains("02")
                    || marketTag.contains("06")) {
                sSecondNames += sSearchSecondNames[0];
                sSecondCodes += sSearchSecondCodes[0];
            }

            // A caller coming from an invest-plan add sees at most category 0, just as type 1
            // does.
            if (!isFromInvestPlan) {
                if (marketTag.contains("03") || marketTag.contains("04")) {
                    // The empty check keeps a leading comma out of the lists. For example, with
                    // market "03" only, the names become n1 rather than ",n1".
                    if (sSecondNames.length() == 0) {
                        sSecondNames += sSearchSecondNames[1];
                        sSecondCodes += sSearchSecondCodes[1];
                    } else {
                        sSecondNames += "," + sSearchSecondNames[1];
                        sSecondCodes += "," + sSearchSecondCodes[1];
                    }
                }
                // 美股
                boolean showUSList = true;

                // From alert settings, each of the US, CN and HK tabs also needs its resource
                // boolean set to true; otherwise only the type string decides.
                if (isFromAlertSetting) {
                    showUSList = activity.getResources().getBoolean(
                            R.bool.IsAlertEnableUS);
                }

                // A null type or the value "0" hides the category. For example, with market
                // "0103", USType "1", CNType "0" and HKType null, the tabs are n0, n1 and n2.
                if (showUSList && CommonInfo.USType != null
                        && !CommonInfo.USType.equals("0")) {
                    if (sSecondNames.length() == 0) {
                        sSecondNames += sSearchSecondNames[2];
                        sSecondCodes += sSearchSecondCodes[2];
                    } else {
                        sSecondNames += "," + sSearchSecondNames[2];
                        sSecondCodes += "," + sSearchSecondCodes[2];
                    }
                }

                // 陸股
                boolean showCNList = true;
                if (isFromAlertSetting) {
                    showCNList = activity.getResources().getBoolean(
                            R.bool.IsAlertEnableCN);
                }
                if (showCNList && CommonInfo.CNType != null
                        && !CommonInfo.CNType.equals("0")) {
                    if (sSecondNames.length() == 0) {
                        sSecondNames += sSearchSecondNames[3];
                        sSecondCodes += sSearchSecondCodes[3];
                    } else {
                        sSecondNames += "," + sSearchSecondNames[3];
                        sSecondCodes += "," + sSearchSecondCodes[3];
                    }
                }

                // 港股
                boolean showHKList = true;
                if (isFromAlertSetting) {
                    showHKList = activity.getResources().getBoolean(
                            R.bool.IsAlertEnableHK);
                }

                if (showHKList && CommonInfo.HKType != null
                        && !CommonInfo.HKType.equals("0")) {
                    if (sSecondNames.length() == 0) {
                        sSecondNames += sSearchSecondNames[4];
                        sSecondCodes += sSearchSecondCodes[4];
                    } else {
                        sSecondNames += "," + sSearchSecondNames[4];
                        sSecondCodes += "," + sSearchSecondCodes[4];
                    }
                }

            }
        }

        // If no category qualifies, splitting "" yields a one-element array holding an empty
        // string, so there is still one tab, with an empty name.
        tabSearchSecondNames = sSecondNames.split(",");
        tabSearchSecondCodes = sSecondCodes.split(",");
    }

    private void onAttach() {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    private void onCreate() {

        // 動態設定table寬高
        int totalWidth = (int) (UICalculator.getWidth(activity) - UICalculator
                .getRatioWidth(activity, 5) * 6);

        commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);

        commonCodeColumnWidth = totalWidth / 4;
        commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
        commonNameColumnWidth = totalWidth - commonCodeColumnWidth
                - commonIconWidth;

        // 設定大類別相關
        getMarketMenuInfo();

        // 找出每個大類別底下小類別名稱及代碼， 將其擺到相對應的陣列中。
        int categoryCount = tabSearchSecondCodes.length; // 類別數

        tabSearchContentNames = new String[categoryCount][];
        tabSearchContentCodes = new String[categoryCount][];

        // The content config holds one "@"-separated group per category, each a comma list. Group
        // i is paired with tab position i, whichever config category that tab came from.
        String[] content_names = configProperties.getProperty(
                "BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES").split(
                "@");
        String[] content_codes = configProperties.getProperty(
                "BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES").split(
                "@");

        // Needs at least categoryCount groups in both content properties, or the indexing throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < categoryCount; i++) {
            tabSearchContentNames[i] = content_names[i].split(",");
            tabSearchContentCodes[i] = content_codes[i].split(",");
        }

        // Initial request tags: page "1" of DEFAULT_SEARCH_COUNT items, with m "1" and tab "A".
        telgram_tag_m = "1";
        telgram_tag_tab = "A";
        telgram_tag_page = "1";
        telgram_tag_pagecnts = DEFAULT_SEARCH_COUNT;

        canPressedConfirm = false;
        leftSearchContentIsEmpty = false;
    }

    private void onCreateView() {

        // Inflated with no parent, so this layout is only shown once the caller attaches the
        // result of getView.
        search_content = activity.getLayoutInflater().inflate(R.layout.search_content_v3, null);

        int tabCount = tabSearchSecondNames.length;
        int[] nameLength = new int[tabCount];

        for (int i = 0; i < tabCount; i++)
            nameLength[i] = tabSearchSecondNames[i].length();

        viewPager = (ViewPager) search_content.findViewById(R.id.viewpager);
        views = new ArrayList<View>();
        SearchList = new SpeedOrderSearchItemView[tabSearchSecondNames.length];
        // Each page is built with its tab index, and its root view is kept in views at that same
        // index for the adapter.
        for (int i = 0; i < tabCount; i++) {
            SearchList[i] = new SpeedOrderSearchItemView(activity, function,
                    arguments,i);
            final View temp = SearchList[i].getView();
            views.add(temp);
        }

        titles = new ArrayList<String>();
        for (int i = 0; i < tabSearchSecondNames.length; i++) {
            titles.add(tabSearchSecondNames[i]);
        }

        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) search_content.findViewById(R.id.tabs);
        // Bind the tabs to the ViewPager
        tabs.setViewPager(viewPager);
        tabs.setTextSize(14);
        // Page changes are observed through the strip rather than the pager directly, since the
        // strip is bound to the pager.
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
                // Restores the flag after changeTab in case changeTab left it false.
                resetSearchCommond = true;
            }
        });
        // The pager does not report the initial page as a selection, so the first page is set up
        // here by hand.
        changeTab(0);
    }


    private void resetSearch() {
        currentSearchSecondTab = 0;
        currentSearchThirdTab = TAB_LEFT;

        telgram_tag_m = "1";
        telgram_tag_tab = "A";
        telgram_tag_page = "1";
        telgram_tag_pagecnts = DEFAULT_SEARCH_COUNT;
        leftSearchContentIsEmpty = false;

        ((HorizontalScrollView) search_content
                .findViewById(R.id.search_horizontalScrollView1)).scrollTo(0, 0);
        clear_edittext.setVisibility(View.GONE);
        searchCommond = "";
        isShowClearEdittextImage = false;
        for (int i = 0, len = tabSearchSecondNames.length; i < len; i++) {
            View secondTab = scrollview_layout_search
                    .findViewWithTag("tab_" + i);
            ((TextView) secondTab.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A04));
            ((TextView) secondTab.findViewById(R.id.underline))
                    .setVisibility(View.INVISIBLE);
        }
        View secondTab = scrollview_layout_search
                .findViewWithTag("tab_" + currentSearchSecondTab);
        ((TextView) secondTab.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A16));
        ((TextView) secondTab.findViewById(R.id.underline)).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the inflated layout that holds the tabs and pager; this is what gets added to a
     * parent view.
     */
    public View getView() {
        return search_content;
    }

    /**
     * Serves the prebuilt page views directly, so each page's root view is also its key object.
     */
    private class ViewPagerAdapter extends PagerAdapter{
        private ArrayList<String> title;
        private ArrayList<View> view;

        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
            this.view = view;
            this.title = title;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view does not discard it; instantiateItem adds the same instance back
            // when the page returns.
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            // The count follows the titles list, which onCreateView fills to the same length as
            // the views list.
            if (view == null) {
                return 0;
            } else {
                return title.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inserted at child index 0 and returned as its own key, which
            // isViewFromObject matches by identity.
            container.addView(view.get(position), 0);


            return view.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Resets the list on every page, not only the visible one, so a tab switch leaves no stale
     * results on any page.
     */
    public void resetListItem() {
        for (int i = 0; i < tabSearchSecondNames.length; i++) {
            SearchList[i].resetView();
        }
    }
}
