/*
 * Builds a tabbed screen whose pages come from a comma-separated list of function codes in the
 * message properties, with a five-code default. onCreateView installs a custom action bar, turns
 * each code into a tab title, and gives a pager an adapter that asks getFragment for one child
 * fragment per code. changeTab records the selected tab, onSaveInstanceState stores it under
 * "SelfUserLastTab", and onCreate reads it back. onCreate runs before onCreateView, so a restored
 * tab is known in time to be reselected when the view is built.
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

public class EasySelfChooseFragment extends BaseFragment {

    private final boolean DEBUG = false;

    private static String TAG = EasySelfChooseFragment.class.getSimpleName();

    /**
     * Index of the tab the user last selected. It starts at 0, the pager's own first page, and
     * survives recreation through the saved-state Bundle.
     */
    private int recordedUserLastTab = 0;
    /**
     * Set by changeTab and cleared when scrolling goes idle. While it is set, the next idle state
     * moves the pager to recordedUserLastTab.
     */
    private boolean pageChange = false;
    /**
     * The starting 5 matches the five default codes, but onCreateView overwrites it before the
     * adapter is ever asked for a count.
     */
    private int mPageCount = 5;

    private DratetoButton leftBtn;

    private RelativeLayout refreshBtn;
    private RelativeLayout searchBtn;
    private RelativeLayout showModeBtn;
    private TextView selfTitle;

    private View actionBar;
    private View layout_2;
    private SlidingTabLayout tabs;
    private DratetoViewPager viewPager;

    private String[] selfFunction;
    private PagerAdapter selfAdapter;
    private ArrayList<String> titles;

    private int dataShowMode = 0;

    private final int HANDLER_SET_ADAPTER = 0;

    /**
     * The callback returns true only for HANDLER_SET_ADAPTER, which marks that message as
     * consumed. For any other what it returns false, so Handler falls back to its own
     * handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case HANDLER_SET_ADAPTER:
                    return true;
                default:
                    break;
            }

            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The Bundle is null on first creation, which leaves the tab at 0.
        if(savedInstanceState != null) {
            recordedUserLastTab = savedInstanceState.getInt("SelfUserLastTab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        messageProperties = CommonUtility.getMessageProperties(context);
        configProperties = CommonUtility.getConfigProperties(context);
        // The split does not trim, so "A, B" yields " B". That code matches no branch in
        // getFragment and gets a plain BaseFragment.
        selfFunction = messageProperties.getProperty("BargainingTabTitle", "ThreePerson,TXFnotyet,A00notyet,TogCoinMore,TogPaperMore").split(",");
        actionBar = inflater.inflate(R.layout.easy_selfchoose_actionbar_layout, container, false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBar);

        leftBtn = (DratetoButton) actionBar.findViewById(R.id.BtnLeft);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                openFunction("SelfEditEasyFram", bundle);
            }
        });
        selfTitle = (TextView)actionBar.findViewById(R.id.actionbar_self_title);
        // Passes a third of the screen width and a width-scaled 18 as the sizing values for the
        // title text.
        UICalculator.setAutoText(selfTitle, "自選", (int)UICalculator.getWidth(context)/3, (int)UICalculator.getRatioWidth(context, 18));
        refreshBtn = (RelativeLayout)actionBar.findViewById(R.id.actionbar_refresh_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchBtn = (RelativeLayout)actionBar.findViewById(R.id.actionbar_search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        showModeBtn = (RelativeLayout)actionBar.findViewById(R.id.actionbar_showmode_btn);
        showModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1, and any value other than 0 becomes 0.
                if(dataShowMode == 0) {
                    dataShowMode = 1;
                } else {
                    dataShowMode = 0;
                }
            }
        });


        layout_2 = inflater.inflate(R.layout.easy_selfpage_main_layout, container, false);

        tabs = ((SlidingTabLayout) layout_2.findViewById(R.id.easytabs_self));
        tabs.setTabViewTextSize(UICalculator.getRatioWidth(context, 12));
        tabs.setTabViewPadding((int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 4),
                (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 4));
        ViewGroup.LayoutParams layoutParams = tabs.getLayoutParams();
        // Scaling the tab strip height from width keeps its proportions the same across screen
        // sizes.
        layoutParams.height = (int) UICalculator.getRatioWidth(context, 30);
        tabs.setLayoutParams(layoutParams);


        // Reset on every view creation, so a recreated view always has one page per configured
        // function whatever the field held before.
        mPageCount = selfFunction.length;
        viewPager = (DratetoViewPager)layout_2.findViewById(R.id.viewpagerCenter_self);
        titles = new ArrayList<String>();
        // The titles are the names of selfFunction's codes (message properties), in the same order,
        // which keeps tab i matched to function i.
        for(int i = 0 ; i < selfFunction.length; i++) {
            titles.add(messageProperties.getProperty(selfFunction[i], selfFunction[i]));
        }

        // Pages are children of this fragment, so they are saved and restored with it.
        selfAdapter = new PagerAdapter(getChildFragmentManager(), titles);

        viewPager.setAdapter(selfAdapter);
        // The adapter is set before the pager is bound to the tabs, which lets the strip read
        // titles from getPageTitle.
        tabs.setViewPager(viewPager);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE://完成滑動
                        // onPageSelected has already stored the new position, so this jump targets
                        // the page just selected. Clearing the flag first keeps later idle states
                        // from repeating it.
                        if (pageChange) {
                            pageChange = false;
                            viewPager.setCurrentItem(recordedUserLastTab, true);

                        }
                        break;
                }
            }
        });
        // Reselects a restored non-zero tab, for example 3. changeTab also sets pageChange, so the
        // first idle state after this re-applies tab 3.
        if(recordedUserLastTab != 0) {
            changeTab(recordedUserLastTab);
            viewPager.setCurrentItem(recordedUserLastTab, true);

        }

        return layout_2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one read in onCreate, or the restored tab falls back to 0.
        outState.putInt("SelfUserLastTab", recordedUserLastTab);
    }

    /**
     * 更換主頁Tab
     * @param position
     */
    private void changeTab(int position) {
        // Stores the position and raises the flag that the idle-state branch of the page listener
        // consumes.
        recordedUserLastTab = position;
        pageChange = true;
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the given manager and calls getItem
     * only for positions that have none yet.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> title;
        private FragmentManager fm;


        public PagerAdapter(FragmentManager fm, ArrayList<String> title){
            super(fm);
            this.fm = fm;
            this.title = title;
        }

        @Override
        public int getCount() {
            // The page count comes from mPageCount, not from the title list, so the two
            // must be kept in step.
            return mPageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo keeps the index inside the first mPageCount names, which is all of
            // selfFunction.
            BaseFragment baseFragment = getFragment(selfFunction[position%mPageCount]);
            // Each page gets an empty argument Bundle.
            baseFragment.setArguments(new Bundle());

            return baseFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Needs title to hold at least mPageCount entries. onCreateView builds both from
            // selfFunction.length.
            return title.get(position);
        }
    }

    /**
     * Matches codes case-sensitively. "ThreePerson" and "TXFnotyet" give SelfGroupFragment, the
     * other three known codes give NewsListFram, and any other code gives a plain BaseFragment.
     */
    private BaseFragment getFragment(String functionName){
        BaseFragment baseFragment;

        if(functionName.equals("ThreePerson")) {
            baseFragment = new SelfGroupFragment();
        } else if(functionName.equals("TXFnotyet")) {
            baseFragment = new SelfGroupFragment();
        } else if(functionName.equals("A00notyet")) {
            baseFragment = new NewsListFram();
        } else if(functionName.equals("TogCoinMore")) {
            baseFragment = new NewsListFram();
        } else if(functionName.equals("TogPaperMore")) {
            baseFragment = new NewsListFram();
        }else {
            baseFragment = new BaseFragment();
        }
        return baseFragment;
    }
}
