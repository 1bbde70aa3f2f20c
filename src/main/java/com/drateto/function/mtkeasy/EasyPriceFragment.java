/*
 * Builds a market-price screen with a tab strip and a pager over five fixed pages: one
 * PriceTWStock and four PriceListFragment instances. The page fragments are created together with
 * this fragment and given their list type in onActivityCreated. They reach the pager when the
 * HANDLER_SET_FRAGMENT message, queued by onActivityCreated, is handled. onCreateView prepares the
 * titles, the custom action bar and the strip and pager views that the handler needs. changeTab
 * records the last selected page index, which is saved and restored under its own bundle key.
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

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

public class EasyPriceFragment extends BaseFragment
{
    private static String TAG = EasyPriceFragment.class.getSimpleName();
    private final boolean DEBUG = false;
    /**
     * Created once per fragment instance, like the four list pages below, so the handler reuses
     * the same page objects each time it runs.
     */
    private PriceTWStock priceTWStock = new PriceTWStock();
    private DratetoButton managerBtn;

    private View contentView;
    private View actionBar;

    private RelativeLayout priceRefreshLayout;
    private SlidingTabLayout tabs;

    private ViewPagerAdapter pagerAdapter;
    private DratetoViewPager viewPager;
    private ArrayList<Fragment> views;
    private ArrayList<String> titles;
    private String[] titleName;

    private TextView priceTitle;

    //record tab change
    private int recordedUserLastTab = 0;
    private boolean pageChange = false;

    //handler_data_action
    private final int HANDLER_SET_FRAGMENT = 1;
    /**
     * The rank page gets the Type_Group list and the other three get Type_Index; both are set in
     * onActivityCreated.
     */
    private PriceListFragment priceRank = new PriceListFragment();
    private PriceListFragment priceInternational = new PriceListFragment();
    private PriceListFragment priceExchange = new PriceListFragment();
    private PriceListFragment priceOrignal = new PriceListFragment();

    /**
     * Bound to the looper of the constructing thread. The page build runs when the queued message
     * is handled, after onActivityCreated has returned.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            switch (message.what)
            {
                case HANDLER_SET_FRAGMENT:
                    //加入台股、排行、國際指數、外匯、原物料五個頁面
                    views.clear();
                    // Clearing first keeps the list at exactly five entries if the message is
                    // handled again. The order here must match titleName.
                    views.add(priceTWStock);
                    views.add(priceRank);
                    views.add(priceInternational);
                    views.add(priceExchange);
                    views.add(priceOrignal);
                    // Rebuilt from titleName each time, so it always has titleName.length entries.
                    titles = new ArrayList<String>();

                    //將分頁面的名稱存入titles
                    for (int i = 0; i < titleName.length; i++)
                    {
                        titles.add(titleName[i]);
                    }

                    //setViewPageraAdpter
                    pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), views, titles);
                    // The adapter is set first because ViewPager limits setCurrentItem to the page
                    // count, so a restored index such as 4 is kept only once five pages exist.
                    viewPager.setAdapter(pagerAdapter);

                    //若recordedUserLastTab不為0，則把viewpager指向他
                    if (recordedUserLastTab != 0)
                    {
                        // Only a non-zero index moves the pager, because page 0 is already shown
                        // by default.
                        changeTab(recordedUserLastTab);
                    }

                    tabs.setViewPager(viewPager);

                    //設定監聽事件
                    tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                    {
                        @Override
                        public void onPageSelected(int position)
                        {
                            // Records every selected page, whether swiped or tapped, so it can be
                            // saved.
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
                                        // Resets the flag that changeTab set, once scrolling has
                                        // stopped.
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
        // Stored before the move, so recordedUserLastTab already holds the index while listeners
        // run.
        recordedUserLastTab = index;
        pageChange = true; //do not record in this action → tab change by changeTab
        viewPager.setCurrentItem(index, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The list types are set before the page-build message is queued, so each page has its
        // type before the adapter creates its view.
        priceRank.setWhichList(PriceListFragment.SourceType.Type_Group);
        priceInternational.setWhichList(PriceListFragment.SourceType.Type_Index);
        priceExchange.setWhichList(PriceListFragment.SourceType.Type_Index);
        priceOrignal.setWhichList(PriceListFragment.SourceType.Type_Index);

        handler.sendEmptyMessage(HANDLER_SET_FRAGMENT);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // This key differs from the information screen's and must match the one in
            // onSaveInstanceState. A missing key gives 0, the first page.
            recordedUserLastTab = savedInstanceState.getInt("RecordedUserLastTab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);


        // Five titles with fallbacks. getCount returns this length, so it must match the five
        // fragments added in the handler.
        titleName = new String[]{
                messageProperties.getProperty("EASY_TWSTOCK", "台股"),
                messageProperties.getProperty("EASY_RANK", "排行"),
                messageProperties.getProperty("EASY_INTERNATIONAL", "國際指數"),
                messageProperties.getProperty("EASY_EXCHANGE", "外匯"),
                messageProperties.getProperty("EASY_ORIGINAL", "原物料")};

        actionBar = inflater.inflate(R.layout.easy_price_actionbar_layout, container, false);
        getActionBarView().setDisplayShowCustomEnabled(true);
        getActionBarView().setDisplayShowHomeEnabled(false);
        getActionBarView().setBackgroundDrawable(null);
        // The action bar's custom view is replaced by this layout each time the view is created.
        getActionBarView().setCustomView(actionBar);

        managerBtn = (DratetoButton) actionBar.findViewById(R.id.manager_btn);

        priceTitle = actionBar.findViewById(R.id.actionbar_price_title);

        // The (int) cast applies before the division by 3, so the title gets an integer third of
        // the screen width; for example, 1080 gives 360.
        UICalculator.setAutoText(priceTitle, "行情", (int) UICalculator.getWidth(activity) / 3, (int) UICalculator.getRatioWidth(activity, 18));

        priceRefreshLayout = actionBar.findViewById(R.id.actionbar_pricerefresh_btn);

        priceRefreshLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        contentView = inflater.inflate(R.layout.easy_selfpage_main_layout, container, false);

        tabs = (SlidingTabLayout) contentView.findViewById(R.id.easytabs_self);
        tabs.setTabViewTextSize(UICalculator.getRatioWidth(activity, 12));
        // The side padding base is 20 here, against 16 on the information screen; the vertical
        // padding and strip height are the same.
        tabs.setTabViewPadding((int) UICalculator.getRatioWidth(activity, 20), (int) UICalculator.getRatioWidth(activity, 4), (int) UICalculator.getRatioWidth(activity, 20), (int) UICalculator.getRatioWidth(activity, 4));
        ViewGroup.LayoutParams lp = tabs.getLayoutParams();
        lp.height = (int) UICalculator.getRatioWidth(activity, 30);
        tabs.setLayoutParams(lp);

        viewPager = (DratetoViewPager) contentView.findViewById(R.id.viewpagerCenter_self);

        // Must exist before the handler runs, because the handler clears and refills it.
        views = new ArrayList<>();

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back.
        outState.putInt("RecordedUserLastTab", recordedUserLastTab);
    }


    //viewpager_Fragmentpageradapter
    private class ViewPagerAdapter extends FragmentPagerAdapter
    {

        /**
         * References to the fragment's lists, not copies.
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

            if (this.view == null)
            {
                // Reached only when the adapter was built with a null list; no pages are shown
                // then.
                return 0;
            }
            // The count comes from titles alone, so views must hold at least that many fragments
            // for getItem to stay in range; both lists have five here.
            return this.title.size();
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

            // position is below getCount, and both lists have five entries.
            return view.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {

            return title.get(position);
        }

    }

}
