/*
 * Shows an editing screen with one pager page for each speed-order market enabled in the app
 * properties, where each page edits the saved finance list for the first user. onCreate reads the
 * requested market and builds the ordered tab map. onCreateView builds a page per tab, drops tabs
 * whose market has no page type, and opens on the requested market's tab. Edits are written
 * through each page's saveChange(), for the clicked page on a tab click and for every page on
 * back, and the chosen tab index is stored in shared preferences.
 */
package com.drateto.trade.speedorder;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.speedorder.financelist.FinanceListViewPage;
import com.drateto.trade.speedorder.financelist.FuturesFinanceListViewPage;
import com.drateto.trade.speedorder.financelist.OptionFinanceListViewPage;
import com.drateto.trade.speedorder.financelist.OverseasFuturesFinanceListViewPage;
import com.drateto.trade.speedorder.financelist.StockFinanceListViewPage;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpeedOrderFinanceEditFragment extends BaseFragment implements PagerSlidingTabStrip.TabClickListener, ViewPager.OnPageChangeListener {
    private View contentView;
    private View actionBarView;
    /**
     * Insertion order fixes tab positions; after onCreateView prunes it, entry i matches
     * pageViewList index i.
     */
    private LinkedHashMap<SpeedOrderMarket, String> tabs;
    private ViewPager viewPager;
    private ViewPageAdapter viewPageAdapter;
    private ArrayList<FinanceListViewPage> pageViewList;
    /**
     * Market passed in the arguments; it stays null without arguments and selects the starting
     * tab.
     */
    private SpeedOrderMarket market;


    /**
     * Moves the pager and stores the index under "FinanceListEditTabIndex" each time a tab is
     * chosen, including the initial selection.
     */
    private void changeTab(int index) {
        this.viewPager.setCurrentItem(index);

        SharePreferenceManager pm = new SharePreferenceManager(getContext());
        pm.loadPreference();
        pm.putInt("FinanceListEditTabIndex", index);
    }

    private FinanceListViewPage createFinanceListViewPager(SpeedOrderMarket market) {

        // The list is always loaded for the user at index 0 of the user group.
        String userId = UserGroup.getInstance().getUser(0).getID();
        FinanceListHelper.GeneralFinanceListItem financeListItem = FinanceListHelper.loadFinanceListItem(getContext(), userId, market);

        // OSTOCK has no page type here, so null is returned for it.
        switch (market) {
            case STOCK:
                return new StockFinanceListViewPage(getContext(), financeListItem, market);
            case TW_FUTURES:
                return new FuturesFinanceListViewPage(getContext(), financeListItem, market);
            case TW_OPTIONS:
                return new OptionFinanceListViewPage(getContext(), financeListItem, market);
            case OVERSEAS_FUTURES:
                return new OverseasFuturesFinanceListViewPage(getContext(), financeListItem, market);
            default:
        }
        return null;
    }

    /**
     * Counts the entries before the requested market. With tabs STOCK, TW_FUTURES,
     * OVERSEAS_FUTURES and market TW_FUTURES it returns 1. A null market gives 0, and a market
     * missing from tabs gives tabs.size().
     */
    private int getDefaultIndex() {
        int count = 0;
        if (market == null) {
            return count;
        }

        for (Map.Entry<SpeedOrderMarket, String> entry : tabs.entrySet()) {
            // Reference comparison works because the markets are enum constants.
            if (entry.getKey() == market) {
                break;
            }
            count++;
        }

        return count;
    }

    /**
     * Each market's marketValue is a bit tested against the mask from Properties. For example, a
     * mask with only the STOCK and TW_OPTIONS bits yields two tabs in that order.
     */
    private void initTabs() {
        tabs = new LinkedHashMap<>();
        int marketMask = Properties.getInstance().speedOrderMarket;

        if ((SpeedOrderMarket.STOCK.marketValue() & marketMask) > 0) {
            tabs.put(SpeedOrderMarket.STOCK, "證券");
        }
        if ((SpeedOrderMarket.TW_FUTURES.marketValue() & marketMask) > 0) {
            tabs.put(SpeedOrderMarket.TW_FUTURES, "期貨");
        }
        if ((SpeedOrderMarket.TW_OPTIONS.marketValue() & marketMask) > 0) {
            tabs.put(SpeedOrderMarket.TW_OPTIONS, "選擇權");
        }
        if ((SpeedOrderMarket.OSTOCK.marketValue() & marketMask) > 0) {
            tabs.put(SpeedOrderMarket.OSTOCK, "複委託");
        }
        if ((SpeedOrderMarket.OVERSEAS_FUTURES.marketValue() & marketMask) > 0) {
            tabs.put(SpeedOrderMarket.OVERSEAS_FUTURES, "海期");
        }
    }

    protected View createActionBarView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.actionbar_speedorder, viewGroup, false);
    }

    /**
     * Requires actionBarView to be inflated first, so it must run after createActionBarView.
     */
    private void initialActionBar() {
        ImageView ivBack = (ImageView) actionBarView.findViewById(R.id.iv_order_back);
        // The back icon saves every page and pops the fragment, the same as the hardware back key.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        // Hides the right button, the account title and the multi-account icon, so only the back
        // icon and the title remain.
        actionBarView.findViewById(R.id.btn_layout_right).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.tv_account_title).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.ic_multi_account).setVisibility(View.GONE);

        TextView tvTitle = (TextView) actionBarView.findViewById(R.id.tv_function_title);
        tvTitle.setText("自訂列表清單");
    }

    private ActionBar obtainAndSetupActionBar(LayoutInflater inflater, ViewGroup container) {

        final ActionBar actionBar = getActionBarCompat();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        // Inflated without attaching, because setCustomView attaches it to the action bar.
        actionBarView = createActionBarView(inflater, container);
        actionBar.setCustomView(actionBarView);

        initialActionBar();
        return actionBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.market = getArguments().getParcelable("marketType");
        }
        // Tabs are built here so they exist before onCreateView iterates them.
        initTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        actionBar = obtainAndSetupActionBar(inflater, container);
        this.contentView = inflater.inflate(R.layout.speedorder_financelist_edit, container, false);
        this.viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);

        pageViewList = new ArrayList<>();

        // An explicit iterator allows removing entries during the loop. Calling tabs.remove inside
        // a for-each would throw ConcurrentModificationException.
        for (Iterator<Map.Entry<SpeedOrderMarket, String>> it = tabs.entrySet().iterator(); it.hasNext(); ) {
            SpeedOrderMarket market = it.next().getKey();
            FinanceListViewPage listView = createFinanceListViewPager(market);
            if (listView == null) {
                // Removing the tab keeps tabs and pageViewList the same length and order, so
                // position i maps to the same market in both.
                it.remove();
                continue;
            }
            pageViewList.add(listView);
        }

        // The adapter copies titles when it is constructed, so tabs must already be pruned.
        this.viewPageAdapter = new ViewPageAdapter(getContext(), tabs, pageViewList);
        viewPager.setAdapter(viewPageAdapter);

        PagerSlidingTabStrip tab = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
        tab.setOnTabListener(this);
        // The strip is bound after the pager has its adapter, so it can read the page count and
        // titles.
        tab.setViewPager(viewPager);
        tab.setOnPageChangeListener(this);

        SharePreferenceManager pm = new SharePreferenceManager(getContext());
        pm.loadPreference();
        // Opens on the requested market's tab, which also stores that index in preferences.
        changeTab(getDefaultIndex());

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug("SpeedOrderFinanceListEditFragment:onPageSelected(" + position + ")");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabClick(int position) {
        // Saves the page at the clicked position before switching to it.
        pageViewList.get(position).saveChange();
        changeTab(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of back is consumed (returning true); any other key or action goes
        // to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    onBack();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void onBack() {
        // Saving before popping lets every page write its edits while it still exists.
        save();
        getFragmentManager().popBackStack();
    }

    private void save() {
        for (FinanceListViewPage pageView : pageViewList) {
            pageView.saveChange();
        }
    }

    /**
     * Pages are prebuilt views that are reused. Instantiating adds the view to the pager, and
     * destroying only detaches it, so a page keeps its state when it is shown again.
     */
    class ViewPageAdapter extends PagerAdapter {
        private Context context;
        private Map<SpeedOrderMarket, String> tabs;
        private List<FinanceListViewPage> pageViewList;
        private String[] tabName;

        public ViewPageAdapter(Context context, Map<SpeedOrderMarket, String> tabs, List<FinanceListViewPage> pageViewList) {
            this.context = context;
            this.tabs = tabs;
            this.pageViewList = pageViewList;
            // Titles are copied in map order, so tabName[i] labels pageViewList[i].
            this.tabName = new String[tabs.size()];

            int count = 0;
            for (Map.Entry<SpeedOrderMarket, String> entry : tabs.entrySet()) {
                tabName[count++] = entry.getValue();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViewList.get(position));
        }

        @Override
        public int getCount() {
            return pageViewList == null ? 0 : pageViewList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabName == null ? null : tabName[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the view itself as the key, so identity is the match.
            return v == o;
        }
    }
}
