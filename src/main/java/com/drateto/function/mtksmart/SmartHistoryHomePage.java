/*
 * Shows the history screen as a swipeable pager of date pages, one SmartGroupHistoryFragment per
 * configured page code, under a custom action bar with a back button. onCreate takes the entry
 * item and flags from the arguments or the saved state, onCreateView builds the pager and tab
 * strip, and onActivityCreated selects the first tab. Tab changes from code or from swipes go
 * through changeTab, which records the tab and queues handler messages that refresh the selected
 * page and push the entry item into it. Pages report new date titles through a listener whose
 * calls are posted onto the same handler.
 */
package com.drateto.function.mtksmart;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class SmartHistoryHomePage
    extends BaseFragment {
    private static String TAG = SmartHistoryHomePage.class.getSimpleName();
    private static boolean DEBUG = false;

    /** 紀錄使用者最末tab位置 */
    private int recordedUserLastTab = -1;
    /**
     * Set by changeTab and cleared by the next scroll-state callback, which then queues
     * HANDLER_SET_NOW_PUSH, so each tab change pushes the entry item once more; onActivityCreated
     * leaves it set while also pushing directly, so the first scroll afterwards pushes again.
     */
    private boolean pageChange = false;

    /**
     * Message codes for handler; each must stay distinct because handleMessage switches on them.
     */
    private final int HANDLER_SET_TITLETEXT = 3;
    private final int HANDLER_SET_NOW_PUSH = 5;
    private final int HANDLER_UPDATE_DATE_TITLE = 6;

    private DratetoViewPager MainViewPager;
    private PagerSlidingTabStrip tabs;
    private ViewPagerAdapter viewPagerAdapter;
    private View layout_2;
    private PopupWindow popupWindow;
    /**
     * Tab titles and page codes come from comma-separated config entries; getCount follows the
     * titles while getItem indexes the fragment list built from the codes, so both entries need
     * the same number of items.
     */
    private String[] tabNames;
    private String[] pageCodes;
    private ArrayList<Fragment> views;
    private ArrayList<String> titles;
    /**
     * Entry item from the arguments or the saved state; it may be null, in which case the push
     * leaves SmartItem out.
     */
    private SmartFace SFItem;

    /**
     * Entry flags kept only to be saved and forwarded to the current page; otherPageClickBool
     * stays false when its argument key is absent.
     */
    private boolean otherPageClickBool = false;
    private boolean isChangeGroup = false;

    @Override
    protected void onNetworkStatus(NetworkStatus status) {

        int txtStatus = status.status;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both the tab refresh and the push are queued on the handler, so they run later, in the
        // order queued, and the handler still checks that the page exists.
        changeTab(0);
        handler.sendEmptyMessage(HANDLER_SET_NOW_PUSH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start read from the arguments; otherwise the keys written by
        // onSaveInstanceState are restored, so the names in both places must match.
        if (savedInstanceState == null) {
            SFItem = ((SmartFace)arguments.getParcelable("SmartItem"));
            if (arguments.containsKey(SmartInfo.SMART_OTHER_PAGE_ENTER)) {
                otherPageClickBool = arguments.getBoolean(SmartInfo.SMART_OTHER_PAGE_ENTER, false);
            }
            isChangeGroup = arguments.getBoolean("isOnChangeGroup", false);


        } else {
            recordedUserLastTab = savedInstanceState.getInt("RecordedUserLastTab");
            SFItem = (SmartFace)savedInstanceState.getParcelable("SaveItem");
            otherPageClickBool = savedInstanceState.getBoolean("otherPageClickBool", false);
            isChangeGroup = savedInstanceState.getBoolean("isOnChangeGroup", false);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);


        // Custom action bar: back pops this fragment off the back stack, the title size is scaled
        // from screen width, and the right-hand buttons are hidden but keep their layout space.
        final View layout_1 = inflater.inflate(R.layout.actionbar_style_simple2, container, false);
        Utility.setActionbarbg(layout_1);
        ImageView back = (ImageView) layout_1.findViewById(R.id.iv_order_back);
        back.setBackgroundResource(R.drawable.btn_back_2);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        TextView tv = (TextView) layout_1.findViewById(R.id.actionbar_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 15));
        tv.setTextColor(0xffe1e1e1);
        tv.setGravity(Gravity.CENTER);
        tv.setText("歷史紀錄");

        LinearLayout rightLayout = (LinearLayout) layout_1.findViewById(R.id.btn_layout_right);
        rightLayout.setVisibility(View.INVISIBLE);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(layout_1);


        host.setBottomMenu();
        host.setBottomMenuEnable(false);
        messageProperties = CommonUtility.getMessageProperties(context);
        configProperties = CommonUtility.getConfigProperties(context);
        // With no config entries there are five placeholder titles and codes 0 to 4; the code
        // strings are not passed to the pages, only their positions.
        tabNames =
                CommonUtility.getConfigProperties(context).getProperty("SMART_HISTORY_NAME", "--/--,--/--,--/--,--/--,--/--").split(",");

        pageCodes = CommonUtility.getConfigProperties(context).getProperty("SMART_HISTORY_CODE", "0,1,2,3,4").split(",");


        layout_2 =
                inflater.inflate(R.layout.smart_choose_main_layout, container, false);

        MainViewPager = (DratetoViewPager) layout_2.findViewById(R.id.smartchoose_viewpager);

        views = new ArrayList<>();
        tabs = (PagerSlidingTabStrip) layout_2.findViewById(R.id.tabs);
        tabs.setTextSize(14);


        // Each page gets its position as dateIndex; the adapter hands these out only when the
        // fragment manager has no page under the pager's tag yet, so after a restore the manager's
        // own copies are shown instead.
        for (int i = 0; i < pageCodes.length; i++) {
            views.add(getNowFragment(i));

        }

        titles = new ArrayList<>();

        for (int i = 0; i < tabNames.length; i++) {
            titles.add(tabNames[i]);
        }
        // The child fragment manager scopes the pages to this fragment; getCurrentFragment
        // searches the same manager.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), views, titles);
        MainViewPager.setAdapter(viewPagerAdapter);
        tabs.setViewPager(MainViewPager);

        // Added after the adapter and tab strip are wired and removed in onDestroyView, so each
        // recreated view registers this listener once.
        MainViewPager.addOnPageChangeListener(pageChangeListener);

        return layout_2;
    }

    /**
     * Records the tab for later lookups, marks a change for the scroll-state callback and moves
     * the pager with animation; the page refresh is queued rather than run now. A user swipe
     * arrives here through onPageSelected, where setCurrentItem targets the page already selected.
     */
    private void changeTab(int tab) {
        recordedUserLastTab = tab;
        pageChange = true;
        MainViewPager.setCurrentItem(tab, true);
        handler.sendEmptyMessage(HANDLER_SET_TITLETEXT);
    }

    /** 主要功能Handler */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {


                case HANDLER_SET_TITLETEXT:

                    // Syncs the strip's highlight with the recorded tab, then asks that page to
                    // reload; the page may not be attached yet, hence the null checks.
                    tabs.setCurrentPage(recordedUserLastTab);

                    if (viewPagerAdapter != null && viewPagerAdapter.getCurrentFragment(recordedUserLastTab) != null) {
                        viewPagerAdapter.getCurrentFragment(recordedUserLastTab).refreshData();

                    }
                    // Falls through to return false; a Handler.Callback returning false lets the
                    // Handler's own handleMessage run, which does nothing here.
                    break;


                case HANDLER_SET_NOW_PUSH:

                    // Rebuilds the entry arguments under the keys onCreate read and hands them to
                    // the selected page through a direct onActivityResult call with request 10 and
                    // result 100; SmartItem is left out when SFItem is null.
                    Bundle bundle = new Bundle();

                    if (SFItem != null) {
                        bundle.putParcelable("SmartItem", SFItem);
                    }

                    bundle.putBoolean(SmartInfo.SMART_OTHER_PAGE_ENTER, otherPageClickBool);
                    bundle.putBoolean("isOnChangeGroup", isChangeGroup);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);


                    if(viewPagerAdapter != null && viewPagerAdapter.getCurrentFragment(recordedUserLastTab) != null){
                        viewPagerAdapter.getCurrentFragment(recordedUserLastTab).onActivityResult(10, 100, intent);
                    }

                    return true;


                case HANDLER_UPDATE_DATE_TITLE:

                    // Unchecked cast: obj must be the title list sent by dateChangelistener. The
                    // new list also sets the page count through getCount, then the adapter and
                    // strip redraw their titles.
                    ArrayList<String> mtitle = (ArrayList<String>) message.obj;
                    if (viewPagerAdapter != null) {
                        viewPagerAdapter.setTitle(mtitle);
                        viewPagerAdapter.notifyDataSetChanged();
                    }
                    if (tabs != null) {
                        tabs.notifyDataSetChanged();
                    }

                    return true;
            }

            return false;
        }
    });


    /** 將定義tab 換頁動作 */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // Swipes and tab taps route through changeTab so the recorded tab and the refresh
            // follow the visible page.
            changeTab(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // state 0, 正在處於停止狀態
            // state 1, 正在滑動狀態
            // state 2, finger is released.
            if (pageChange) {
                // Clearing first makes the push happen once per tab change, whichever scroll state
                // (idle, dragging or settling) arrives first.
                pageChange = false;
                handler.sendEmptyMessage(HANDLER_SET_NOW_PUSH);
            }
        }
    };


    /**
     * Pager adapter over the fixed fragment list, with replaceable titles and a lookup of live
     * pages by position.
     */
    private class ViewPagerAdapter
        extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private ArrayList<Fragment> fragments;
        private ArrayList<String> title;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titile) {
            super(fm);
            // Kept so getCurrentFragment can search the manager in which FragmentPagerAdapter
            // registers its pages.
            fragmentManager = fm;
            this.fragments = fragments;
            this.title = titile;
        }

        public void setTitle(ArrayList<String> mtitle) {
            this.title = mtitle;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            if (fragments == null) {
                return 0;
            } else
                return title.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        /** 依位置取得viewPager中的頁面 */
        public BaseFragment getCurrentFragment(int position) {
            // FragmentPagerAdapter tags each page "android:switcher:<pager view id>:<position>",
            // so this finds only pages already attached to the pager with id smartchoose_viewpager
            // and returns null otherwise; a page that is not a BaseFragment throws
            // ClassCastException.
            return (BaseFragment) fragmentManager.findFragmentByTag("android:switcher:" + R.id.smartchoose_viewpager + ":" + position);
        }

    }

    /**
     * Every position gets a SmartGroupHistoryFragment that knows its position through the
     * dateIndex argument and reports title changes to dateChangelistener.
     */
    private BaseFragment getNowFragment(int i) {

        BaseFragment baseFragment = null;

        baseFragment = new SmartGroupHistoryFragment();
        ((SmartGroupHistoryFragment)baseFragment).addOnDateChangeListener(dateChangelistener);

        Bundle bundle = new Bundle();
        bundle.putInt("dateIndex", i);
        baseFragment.setArguments(bundle);
        return baseFragment;

    }


    private SmartGroupHistoryFragment.OnDateChangeListener dateChangelistener = new SmartGroupHistoryFragment.OnDateChangeListener() {
        @Override
        public void onRefresh(ArrayList<String> obj) {
            // Posting instead of updating directly runs the title change on the handler's thread,
            // the one that created this fragment, after any work already in progress.
            Message msg = new Message();
            msg.what = HANDLER_UPDATE_DATE_TITLE;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    };


    /**
     * Picks the starting tab. A pending SmartInfo.isSaveBackToHome is reset so it acts once, and
     * jumps to the last page coded SmartCustomPage, or tab 0 if none. Otherwise, only when no tab
     * was recorded (still -1), a non-empty saved self-chosen group sends the pager to the first
     * SmartCustomPage; without one, tab 0 is just recorded. With the default codes 0 to 4 no page
     * matches, so both paths land on tab 0.
     */
    private void setdefaultPage() {
        int defaultTab = 0;

        //處理直達
        if (SmartInfo.isSaveBackToHome) {
            SmartInfo.isSaveBackToHome = false;

            for (int i = 0, j = pageCodes.length; i < j; i++) {

                if (pageCodes[i].equals("SmartCustomPage")) {
                    defaultTab = i;

                }
            }

            changeTab(defaultTab);

        }
        //已存自選群組時預設到自訂頁
        else if (recordedUserLastTab < defaultTab) {
            SharePreferenceManager spManager = new SharePreferenceManager(context);
            spManager.loadPreference();
            if (spManager.contains(SmartInfo.KEY_OF_GROUP_SELFCHOOSE) && !spManager.getString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, "").isEmpty()) {
                for (int i = 0, j = pageCodes.length; i < j; i++) {

                    if (pageCodes[i].equals("SmartCustomPage")) {
                        defaultTab = i;
                        break;
                    }
                }
                changeTab(defaultTab);
            }
            else{
                recordedUserLastTab = defaultTab;
            }


        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainViewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the popup if one is showing and consumes the key; otherwise the
            // base class handles it.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the recorded tab keeps it from reading as -1 after a restore, which
        // setdefaultPage treats as no choice made yet.
        outState.putInt("RecordedUserLastTab", recordedUserLastTab);
        outState.putParcelable("SaveItem", SFItem);
        outState.putBoolean("otherPageClickBool", otherPageClickBool);
        outState.putBoolean("isOnChangeGroup", isChangeGroup);
    }




}
