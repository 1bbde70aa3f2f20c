/*
 * Hosts a swipeable set of child fragments for one stock, with one page per function code and a
 * row of dot indicators beneath them. onCreate reads the codes from the arguments or from saved
 * state, and getFragment builds one child for each code. onCreateView attaches the adapter and
 * draws the dots, and onResume restores the saved page and starts listening for page changes.
 * Selecting a page hands the current stock to that child, refreshes it and reports the new
 * position to the parent. setSTKItem rebuilds every page when the stock code changes, but only
 * after the first request-1 result has cleared isFirst.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

public class StockDetailFrameV3Page extends BaseFragment {
    private ArrayList<IFragmentEvent> list;
    private String[] function;
    private STKItem stk;
    private CustomFragmentAdapter adapter;

    private View layout_2;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private DratetoViewPager viewPager;
    private ImageView[] mIndicators = null;
    private RelativeLayout viewNotSupport;

    private int total = 500;
    private int position;
    /**
     * Until onActivityResult receives a request-1 result, refreshData does nothing and setSTKItem
     * only stores the stock.
     */
    private boolean isFirst = true;
    /**
     * Set when setSTKItem rebuilds the pages, so that a later request-1 result for the current
     * page refreshes it again; cleared once that result matches, or at once when no pages were
     * built.
     */
    private boolean isChange = false;

    /**
     * Keeps its own copy of the page list, separate from the host's list, so it can remove its old
     * fragments even after the host has refilled its list.
     */
    private class CustomFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<IFragmentEvent> list;
        private FragmentManager fm;
        private String[] functionCode;

        public CustomFragmentAdapter(FragmentManager fm, ArrayList<IFragmentEvent> list, String[] functionCode) {
            super(fm);
            this.fm = fm;
            this.list = new ArrayList<IFragmentEvent>();
            for (IFragmentEvent event : list)
                this.list.add(event);
            this.functionCode = functionCode;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Fragment getItem(int i) {
            return list == null ? null : list.get(i).getFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // The manager may hand back a restored fragment instead of the one in the list, so
            // both lists are pointed at the fragment that is actually shown.
            if (item instanceof IFragmentEvent) {
                list.set(position, (IFragmentEvent) item);
                ArrayList<IFragmentEvent> hostList = StockDetailFrameV3Page.this.list;
                if (position < hostList.size()) hostList.set(position, (IFragmentEvent) item);
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from properties under "Simple_" plus the page's code, for example
            // "Simple_Fund"; a missing key gives an empty title.
            return properties.getProperty("Simple_" + functionCode[position], "");
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged discard and rebuild all
            // pages, which setSTKItem needs after it swaps the fragment set.
            return POSITION_NONE;
        }

        /**
         * The old fragments are removed from the child manager synchronously, before the list is
         * replaced, so stale pages do not stay attached under the same slots.
         */
        public void setFragments(ArrayList<IFragmentEvent> list, String[] functionCode) {
            this.functionCode = functionCode;
            if (this.list != null) {
                FragmentTransaction trans = fm.beginTransaction();
                for (IFragmentEvent event : this.list) {
                    trans.remove(event.getFragment());
                }
                trans.commitNowAllowingStateLoss();
            }
            this.list.clear();
            this.list.addAll(list);
        }
    }

    /**
     * Maps a function code to a new child fragment; any code not listed gives a plain
     * BaseFragment.
     */
    private BaseFragment getFragment(String functionCode, int area) {
        BaseFragment frag;
        Bundle bundle = new Bundle();
        // Codes of this family carry their subclass after an underscore: "StockNewsList_Foo"
        // yields SubClass "Foo", and the full code is the properties key for the title.
        if (functionCode.startsWith("StockNewsList")) {
            String subclass = functionCode.split("_")[1];
            frag = new StockNewsList();
            bundle.putString("Title", properties.getProperty(functionCode));
            bundle.putString("SubClass", subclass);
        } else {
            switch (functionCode) {
                case "DetailQuoteFrame":
                    frag = new DetailQuoteFrame();
                    break;
                case "AlertNotification":
                    frag = new AlertNotificationV3();
                    break;
                case "TransactionDetail":
                    frag = new TransactionDetail();
                    break;
                case "DealVolFrame":
                    frag = new MinutePrice();
                    break;
                case "BestFiveFrame":
                    frag = new BestFiveFrame();
                    break;
                case "NewsList":
                    frag = new StockNewsList();
                    break;
                case "TrendAnalysis":
                    frag = new TrendAnalysisV2();
                    break;
                case "FinanceAnalysis":
                    frag = new FinanceAnalysisV2();
                    break;
                case "Fund":
                    frag = new Fund();
                    break;
                case "SecuritiesStock":
                    frag = new SecuritiesStock();
                    break;
                case "SecuritiesIndex":
                    frag = new SecuritiesIndex();
                    break;
                case "LegalPerson":
                    frag = new LegalPerson();
                    break;
                case "BuySellAbility":
                    frag = new BuySellAbility();
                    break;
                case "TechniqueDiagram":
                    frag = new TechniqueDiagram();
                    break;
                case "RTDiagram":
                    frag = new RTDiagram();
                    break;
                case "NoteBook":
                    frag = new StockNote();
                    break;
                case "PiecemealDeal":
                    frag = new PiecemealDeal();
                    break;
                // Both ranking codes share one fragment class, which reads RankTabCode to know
                // which ranking to show.
                case "UpDownRank":
                    frag = new RankingFrame();
                    bundle.putString("RankTabCode", functionCode);
                    break;
                case "UpDownFiveMinute":
                    frag = new RankingFrame();
                    bundle.putString("RankTabCode", functionCode);
                    break;
                default:
                    frag = new BaseFragment();
                    break;
            }
        }
        // Every child gets these four arguments, and Medium is copied from this fragment's own
        // arguments.
        bundle.putBoolean("Composite", true);
        bundle.putInt("Area", area);
        bundle.putString("FunctionCode", functionCode);
        bundle.putBoolean("Medium", arguments.getBoolean("Medium"));
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Rebuilds the dots from scratch, one per function code. It must run whenever function
     * changes, because setIndicator indexes mIndicators by page position.
     */
    private void recreateIndicator() {
        LinearLayout layout = (LinearLayout) layout_2.findViewById(R.id.indicator);
        if (layout.getChildCount() > 0)
            layout.removeAllViews();

        if (function == null || function.length == 0) {
            return;
        }
        mIndicators = new ImageView[function.length];

        //Set ratio;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 8), (int) UICalculator.getRatioWidth(activity, 8));

        for (int i = 0; i < function.length; i++) {
            ImageView indicator = new ImageView(activity);
            indicator.setBackgroundResource(R.drawable.finance_list_viewpager_shape);
            param.leftMargin = (int) UICalculator.getRatioWidth(activity, 4);
            param.rightMargin = (int) UICalculator.getRatioWidth(activity, 4);
            indicator.setLayoutParams(param);
            mIndicators[i] = indicator;
            layout.addView(mIndicators[i]);
        }
    }

    /**
     * Greys every dot, then marks the current page's dot; for example, with 3 pages on page 1,
     * dots 0 and 2 are grey.
     */
    private void setIndicator() {
        if (function != null && function.length > 0) {
            for (int i = 0; i < function.length; i++) {
                mIndicators[i].setImageResource(R.drawable.shape_gray);
            }
            mIndicators[viewPager.getCurrentItem()].setImageResource(R.drawable.finance_list_viewpager_shape);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 carries the code of the page that answered. The stock is pushed and data
        // refreshed only if that code matches the page now shown, but isFirst is cleared whether
        // or not it matches.
        if (requestCode == 1) {
            if (isFirst || isChange) {
                isFirst = false;
                String code = intent.getStringExtra("FunctionCode");
                if (code.equals(function[viewPager.getCurrentItem()])) {
                    if (isChange) isChange = false;
                    list.get(viewPager.getCurrentItem()).setSTKItem(stk);
                    list.get(viewPager.getCurrentItem()).refreshData();
                }
            }
        } else if (requestCode == 2) {
            // Request 2 lets a child turn swiping on or off; a missing extra means paging stays
            // enabled.
            boolean scroll = intent.getBooleanExtra("Scroll", true);
            viewPager.setPagingEnabled(scroll);
        } else if (requestCode == 11) {
            // Request 11 goes to the current child, and every other request code goes up to the
            // parent.
            list.get(viewPager.getCurrentItem()).getFragment().onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 110) {
            getParentFragment().onActivityResult(requestCode, resultCode, intent);
        } else {
            getParentFragment().onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start the page codes and starting page come from the arguments; after
        // recreation they come from the bundle that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            function = arguments.getStringArray("FunctionArray");
            position = arguments.getInt("ViewPagerPosition");
        } else {
            function = savedInstanceState.getStringArray("FunctionArray");
            position = savedInstanceState.getInt("ViewPagerPosition");
        }

        // The list is built only once per instance. Area is always read from the arguments, never
        // from saved state.
        if (list == null) {
            list = new ArrayList<IFragmentEvent>();
            for (String func : function) {
                list.add((IFragmentEvent) getFragment(func, arguments.getInt("Area")));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout_2 = inflater.inflate(R.layout.fragment_stock_detail_frame_v3_page, container, false);

        viewNotSupport = (RelativeLayout) layout_2.findViewWithTag("ViewNotSupport");
        ((TextView)viewNotSupport.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        ((TextView)viewNotSupport.findViewWithTag("Text")).setText(properties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        viewPager = (DratetoViewPager) layout_2.findViewById(R.id.viewpager);
        // The adapter is kept across view recreation, so its page list and codes survive the view
        // being rebuilt.
        if(adapter == null) {
            adapter = new CustomFragmentAdapter(getChildFragmentManager(), list, function);
        }
        viewPager.setAdapter(adapter);
        recreateIndicator();
        setIndicator();

        pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Storing the position keeps onSaveInstanceState and the next onResume on the page
                // the user chose.
                StockDetailFrameV3Page.this.position = position;
                if (!list.isEmpty()) {
                    list.get(position).setSTKItem(stk);
                    list.get(position).refreshData();
                }
                setIndicator();
                Intent intent = new Intent();
                intent.putExtra("Area", arguments.getInt("Area"));
                intent.putExtra("ViewPagerPosition", position);
                // Request code 109 tells the parent which area this pager belongs to and which
                // page is now selected.
                getParentFragment().onActivityResult(109, 0, intent);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        return layout_2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached after moving to the saved page, so on the first resume this
        // jump does not run onPageSelected's refresh or send the 109 report.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(pageChangeListener);
        setIndicator();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("FunctionArray", function);
        outState.putInt("ViewPagerPosition", position);
    }

    @Override
    public void pushStock(STKItem search, STKItem file) {
        // 剛換上的頁在 ViewPager 排版前還沒有畫面，這時的推播不交給它
        if (!list.isEmpty() && ((Fragment) list.get(viewPager.getCurrentItem())).getView() != null) {
            list.get(viewPager.getCurrentItem()).pushStock(search, file);
        }
    }

    @Override
    public void refreshData() {
        if (isFirst) return;
        if (!list.isEmpty()) {
            list.get(viewPager.getCurrentItem()).refreshData();
        }
    }

    @Override
    public void setSTKItem(STKItem stk) {
        // The pages are rebuilt only when both the old and the new stock are non-null and their
        // codes differ; for example, a change from code "A" to "B" rebuilds them, while a first
        // stock after null does not.
        boolean isRemove = false;
        if(this.stk != null && stk != null) {
            isRemove = !this.stk.code.equals(stk.code);
        }
        this.stk = stk;
        // The stock is stored even before the first result, so the first page selected later still
        // receives it.
        if (isFirst) return;
        if(isRemove) {
            isChange = true;
            list.clear();
            // The new set of page codes depends on this pager's area and the new stock, so a
            // different stock can bring different pages, or none.
            function = Utility.getAreaCodeV3(activity, arguments.getInt("Area"), stk);
            if(function != null) {
                for (String func : function) {
                    list.add((IFragmentEvent) getFragment(func, arguments.getInt("Area")));
                }
            }
            if(list.isEmpty()) {
                // With no pages, no child will send a request-1 result, so isChange is cleared
                // here and the not-supported notice is shown instead.
                isChange = false;
                if(viewNotSupport.getVisibility() != View.VISIBLE) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewNotSupport.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                if(viewNotSupport.getVisibility() != View.INVISIBLE) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewNotSupport.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
            // The adapter swaps its fragments first, then rebuilds every page, and only after that
            // are the dots redrawn to match the new code array.
            adapter.setFragments(list, function);
            adapter.notifyDataSetChanged();
            recreateIndicator();
            setIndicator();
        }
    }
}
