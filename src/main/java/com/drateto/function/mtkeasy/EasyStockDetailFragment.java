/*
 * Lays out a stock detail screen. onCreateView installs a custom action bar, styles the tab strip
 * and sizes four regions as fractions of the screen height through adjustmentView.
 * onActivityCreated then puts a StockDetailTop into the header container and an RTDiagram into the
 * diagram container. Each child is tagged with its class name, so a fragment the child manager
 * already holds is found and not added again.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.RTDiagram;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

public class EasyStockDetailFragment extends BaseFragment {

    private final boolean DEBUG = false;

    private static String TAG = EasyStockDetailFragment.class.getSimpleName();

    /**
     * Screen height truncated to int, read again on each view creation and used only by
     * adjustmentView.
     */
    private int FullHeigth;

    private Button easyBack;

    private RelativeLayout barSearch;
    private DratetoButton barUpdate;
    private TextView actionBarTitle;
    private View actionBar;
    private View layout_2;
    private SlidingTabLayout tabs;
    private DratetoViewPager detailViewPager;


    private FrameLayout dataLayout;
    private RelativeLayout moreDetailLayout;

    private FrameLayout detailRTDiagram;

    private BaseFragment mTopDataFragment;

    private BaseFragment mStockRTDiagram;//RT即時

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Must be set before adjustmentView runs, since every region height is derived from it.
        FullHeigth = (int) UICalculator.getHeight(context);

        messageProperties = CommonUtility.getMessageProperties(context);
        configProperties = CommonUtility.getConfigProperties(context);

        //设置ActionBar
        actionBar = inflater.inflate(R.layout.easy_homepage_actionbar_layout, container, false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBar);

        actionBarTitle = (TextView) actionBar.findViewById(R.id.easy_action_center_title);
        easyBack = (Button) actionBar.findViewById(R.id.easy_left);
        barSearch = (RelativeLayout)actionBar.findViewById(R.id.easy_right);
        barUpdate = (DratetoButton) actionBar.findViewById(R.id.edit_group_rightbtn);

        layout_2 = inflater.inflate(R.layout.easy_stockdetail_mainlayout, container, false);

        dataLayout =  (FrameLayout)layout_2.findViewById(R.id.topcontent_detail_layout);

        moreDetailLayout = (RelativeLayout)layout_2.findViewById(R.id.stock_data_layout);

        detailRTDiagram = (FrameLayout) layout_2.findViewById(R.id.easy_deatil_rtdiagram);

        //个股页TAB
        tabs = ((SlidingTabLayout) layout_2.findViewById(R.id.easytabs_detail));
        tabs.setTabViewTextSize(UICalculator.getRatioWidth(context, 12));
        tabs.setTabViewPadding((int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 4),
                (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 4));
        ViewGroup.LayoutParams layoutParams = tabs.getLayoutParams();
        layoutParams.height = (int) UICalculator.getRatioWidth(context, 30);
        tabs.setLayoutParams(layoutParams);

        detailViewPager = ((DratetoViewPager) layout_2.findViewById(R.id.easy_detail_viewpager));

        //調整ALL VIEW
        adjustmentView();

        return layout_2;
    }

    /**
     * 調整所有的資訊呈現內容
     */
    private void adjustmentView(){

        ViewGroup.LayoutParams layoutParams = dataLayout.getLayoutParams();
        // The four shares are 1/8, 1/7, 1/3 and 7/24, about 89% of the height in total. With a
        // height of 2400 they come to 300, 342 (2400/7 truncated), 800 and 700.
        layoutParams.height =  FullHeigth / 8;   //stock detail header
        dataLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2 = moreDetailLayout.getLayoutParams();
        layoutParams2.height =  FullHeigth/7;  //stock base info
        moreDetailLayout.setLayoutParams(layoutParams2);

        ViewGroup.LayoutParams layoutParams3 = detailRTDiagram.getLayoutParams();
        layoutParams3.height =  FullHeigth/3;   // RT present
        detailRTDiagram.setLayoutParams(layoutParams3);

        ViewGroup.LayoutParams layoutParams4 = detailViewPager.getLayoutParams();
        // Multiplying before dividing keeps precision. For 2340, 7*2340/24 gives 682, while
        // 7*(2340/24) would give 679.
        layoutParams4.height = 7*FullHeigth/24;  //detail slide
        detailViewPager.setLayoutParams(layoutParams4);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tag used here is the same one the add below uses, which is how a restored child is
        // found.
        mTopDataFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(StockDetailTop.class.getName());
        if(mTopDataFragment == null) {
            mTopDataFragment = new StockDetailTop();
            mTopDataFragment.setArguments(new Bundle());
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // commitAllowingStateLoss does not throw if state is already saved, but that add may
            // then be missing after a restore.
            transaction.add(R.id.topcontent_detail_layout, mTopDataFragment, mTopDataFragment.getClass().getName()).commitAllowingStateLoss();
        } else {
            // mTopDataFragment keeps the found fragment, and the instance created on this line is
            // not stored anywhere.
            Fragment.instantiate(context, mTopDataFragment.getClass().getName(), new Bundle());
        }

        // Same find-or-add steps as the header, keyed by the RTDiagram class name.
        mStockRTDiagram = (BaseFragment) getChildFragmentManager().findFragmentByTag(RTDiagram.class.getName());
        if(mStockRTDiagram == null) {
            mStockRTDiagram = new RTDiagram();
            mStockRTDiagram.setArguments(new Bundle());
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.easy_deatil_rtdiagram, mStockRTDiagram, mStockRTDiagram.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(context, mStockRTDiagram.getClass().getName(), new Bundle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void toDoHttpRequest(){

    }
}
