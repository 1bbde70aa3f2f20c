/*
 * Builds an information screen with a tab strip and a swipeable pager that shows one news-list
 * page per entry in a saved comma-separated selection, with the page count limited by five fixed
 * tab titles. onCreate restores the last tab index, and onCreateView reads the selection and
 * message properties, sets up the custom action bar and finds the tab strip and pager.
 * onActivityCreated then queues a message, and its handler builds the page list, adapter and
 * listeners, so it depends on the fields that onCreateView prepared. One field keeps the last
 * selected tab: page changes update it and onSaveInstanceState stores it.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

public class EasyInformationFragment extends BaseFragment
{
    private static String TAG = EasyInformationFragment.class.getSimpleName();
    private boolean DEBUG = false;
    private DratetoButton managerBtn;

    private View contentView;
    private View actionBar;

    /**
     * Number of comma-separated entries in the saved selection. For the default
     * "N1,N2,N3,N4,N5,N6" it is 6, and the adapter trims that to the five titles.
     */
    private int nowCount;
    private RelativeLayout priceRefreshLayout;
    private SlidingTabLayout tabs;

    private ViewPagerAdapter pagerAdapter;
    private DratetoViewPager viewPager;
    /**
     * Page fragments. The adapter keeps a reference to this same list, so clearing it in the
     * handler also changes what that adapter sees.
     */
    private ArrayList<Fragment> views;
    private ArrayList<String> titles;
    private String[] titleName;

    private TextView informationTitle;

    //record tab change
    private int recordedUserLastTab = 0;
    /**
     * Set to true by changeTab and reset when the pager's scrolling settles to idle.
     */
    private boolean pageChange = false;

    //handler_data_action
    private final int HANDLER_SET_FRAGMENT = 1;

    /**
     * Bound to the looper of the thread that constructs the fragment. The page build runs when the
     * queued message is handled, after onActivityCreated has returned.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            switch (message.what)
            {
                // Uses state set in onCreateView: nowCount, titleName, views, viewPager and tabs
                // must all be assigned before this case runs.
                case HANDLER_SET_FRAGMENT:
                    //依選擇的新聞數量建立頁面
                    views.clear();
                    // nowCount comes from the saved list, but titles always has five entries, so
                    // getCount uses the shorter of the two lists and every page has both a
                    // fragment and a title.
                    for (int i = 0; i < nowCount; i++)
                    {

                        // Each page is a new NewsListFram with no arguments, so every handled
                        // message replaces the earlier page instances.
                        views.add(new NewsListFram());
                    }
                    titles = new ArrayList<String>();

                    //將分頁面的名稱存入titles
                    for (int i = 0; i < titleName.length; i++)
                    {
                        titles.add(titleName[i]);
                    }

                    //setViewPageraAdpter
                    pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), views, titles);
                    // The adapter must be set before changeTab because ViewPager limits
                    // setCurrentItem to the adapter's page count, and with no adapter set the
                    // restored tab could not be selected.
                    viewPager.setAdapter(pagerAdapter);

                    //若recordedUserLastTab不為0，則把viewpager指向他
                    if (recordedUserLastTab != 0)
                    {
                        // Index 0 is already the pager's default page, so only other indices need
                        // a move. For example, a restored 3 selects the fourth title.
                        changeTab(recordedUserLastTab);
                    }

                    tabs.setViewPager(viewPager);

                    //設定監聽事件
                    tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                    {
                        @Override
                        public void onPageSelected(int position)
                        {
                            // Both swipes and tab taps arrive here. changeTab stores the position
                            // so onSaveInstanceState can save it, and asks the pager for the page
                            // it is already on.
                            changeTab(position);
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                        {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state)
                        {

                            switch (state)
                            {
                                case ViewPager.SCROLL_STATE_IDLE: //滑動狀態結束後
                                    //判斷是否為點擊分頁切換
                                    if (pageChange)
                                    {
                                        pageChange = false;
                                    }
                                    break;
                            }
                        }
                    });
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    //change tab by other action → recode user's last tab
    private void changeTab(int index)
    {
        // The index is stored before the pager moves, so recordedUserLastTab already holds it
        // while any page listeners run.
        recordedUserLastTab = index;
        pageChange = true; //do not record in this action → tab change by changeTab
        viewPager.setCurrentItem(index, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // recordedUserLastTab was already restored in onCreate, so the handler sees the saved tab
        // when it builds the pages.
        handler.sendEmptyMessage(HANDLER_SET_FRAGMENT);

    }

    /**
     * Raw comma-separated selection from preferences. The manager button passes it on unchanged.
     */
    private String nowChooseNew;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Only a recreated fragment gets a bundle here. The key matches the one written in
            // onSaveInstanceState, and getInt returns 0 when the key is missing, which leaves the
            // first page selected.
            recordedUserLastTab = savedInstanceState.getInt("informationUserLastTab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        SharePreferenceManager easyPriceChooseNewsPreferenceManager = new SharePreferenceManager(activity);
        easyPriceChooseNewsPreferenceManager.loadPreference();
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        nowChooseNew = easyPriceChooseNewsPreferenceManager.getString("EasyChooseNewsList", "N1,N2,N3,N4,N5,N6");

        // Only the number of entries is used, not their values. For example, "N1,N3" gives 2
        // pages, showing the first two of the five titles.
        nowCount = nowChooseNew.split(",").length;

        // Five titles, each read from message properties with a built-in fallback. This fixed
        // length is the upper limit on the page count.
        titleName = new String[]{
                messageProperties.getProperty("InfoNewest", "最新新聞"),
                messageProperties.getProperty("InfoSelfNews", "自選新聞"),
                messageProperties.getProperty("InfoDayNews", "日歷新聞"),
                messageProperties.getProperty("InfoPointNews", "重點新聞"),
                messageProperties.getProperty("InfoStockNews", "股市新聞")};

        // This action-bar layout is also used by the price screen. Here its refresh area is hidden
        // and its manager button opens the news editor.
        actionBar = inflater.inflate(R.layout.easy_price_actionbar_layout, container, false);
        getActionBarView().setDisplayShowCustomEnabled(true);
        getActionBarView().setDisplayShowHomeEnabled(false);
        getActionBarView().setBackgroundDrawable(null);
        getActionBarView().setCustomView(actionBar);

        managerBtn = (DratetoButton) actionBar.findViewById(R.id.manager_btn);

        managerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // nowChooseNew is read at click time, so the editor receives the current selection
                // under "InfoSort".
                bundle.putString("InfoSort", nowChooseNew.toString());
                openFunction("EditEasyManager", bundle);
            }
        });

        informationTitle = actionBar.findViewById(R.id.actionbar_price_title);

        // The (int) cast applies before the division, so the title width is the integer screen
        // width divided by three; for example, 1080 gives 360.
        UICalculator.setAutoText(informationTitle, "資訊", (int) UICalculator.getWidth(activity) / 3, (int) UICalculator.getRatioWidth(activity, 18));

        priceRefreshLayout = actionBar.findViewById(R.id.actionbar_pricerefresh_btn);

        priceRefreshLayout.setVisibility(View.INVISIBLE);

        contentView = inflater.inflate(R.layout.easy_selfpage_main_layout, container, false);

        tabs = (SlidingTabLayout) contentView.findViewById(R.id.easytabs_self);
        // The text size (12), the padding (16 at the sides, 4 above and below) and the strip
        // height (30) are each passed through getRatioWidth rather than used as raw pixels.
        tabs.setTabViewTextSize(UICalculator.getRatioWidth(activity, 12));
        tabs.setTabViewPadding((int) UICalculator.getRatioWidth(activity, 16), (int) UICalculator.getRatioWidth(activity, 4), (int) UICalculator.getRatioWidth(activity, 16), (int) UICalculator.getRatioWidth(activity, 4));
        ViewGroup.LayoutParams lp = tabs.getLayoutParams();
        lp.height = (int) UICalculator.getRatioWidth(activity, 30);
        tabs.setLayoutParams(lp);

        viewPager = (DratetoViewPager) contentView.findViewById(R.id.viewpagerCenter_self);

        // Created empty here and filled by the handler. It must exist before HANDLER_SET_FRAGMENT
        // runs, because the handler clears it first.
        views = new ArrayList<>();

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back.
        outState.putInt("informationUserLastTab", recordedUserLastTab);
    }


    //viewpager_Fragmentpageradapter
    private class ViewPagerAdapter extends FragmentPagerAdapter
    {

        /**
         * These fields reference the fragment's own lists rather than copies, so later changes to
         * those lists show up in getCount, getItem and getPageTitle.
         */
        private ArrayList<Fragment> view;
        private ArrayList<String> title;
        private FragmentManager fmt;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> view,
                                ArrayList<String> title)
        {
            super(fm);
            this.fmt = fm;
            this.view = view;
            this.title = title;
        }

        @Override
        public int getCount()
        {

            // view is null only if the adapter was built with a null list. In that case no pages
            // are shown and title is never read.
            if (this.view == null)
            {
                return 0;
            }
            // Page count is the shorter of the title list and the fragment list, so getItem and
            // getPageTitle stay within both.
            return Math.min(this.view.size(), this.title.size());
        }

        public BaseFragment getCurrentFragment(int pos)
        {
            return (BaseFragment) fmt
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":"
                            + pos);
        }

        @Override
        public Fragment getItem(int position)
        {

            // position stays below getCount, so it is within both lists.
            return view.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {

            return title.get(position);
        }

    }

}
