/*
 * Builds the home screen. onCreateView sets a custom action bar and inflates the main layout. It
 * then wires a two-page top ViewPager, labels the trend tabs, the chip tabs and the event rows,
 * and sizes each section through AdjustmentView as a fraction of the screen height.
 * onActivityCreated then puts a TopADFragment into fragmentLayoutCenter1 and a BargainingFragment
 * into viewpagerCenter2. It looks each one up first by a class-name tag so that a restored child
 * is not added twice. The containers must already exist from onCreateView before those
 * transactions run.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoViewPager;

public class EasyHomePageFragment extends BaseFragment {
    private final static String TAG = EasyHomePageFragment.class.getSimpleName();
    private final boolean DEBUG = false;

    private View mainLayout, actionBar;
    private DratetoViewPager topViewPager;
    private PagerAdapterTop topAdapter;
    private BaseFragment mTodayTrend, mBargainingChip;
    /**
     * mTopPageCount fixes the top pager at two pages; FullWidth and FullHeigth hold screen sizes
     * set at the start of onCreateView.
     */
    private int mTopPageCount = 2, FullWidth, FullHeigth;
    /**
     * Page names, in pager order, taken from the comma-separated "EasyHomeTop" message property.
     */
    private String[] mTopFunction;

    private TextView titleText, TrendL, TrendC, TrendR, TXFnotyet, A00notyet, TogCoinMore, TogPaperMore, ThreePerson,news1,news2,pointEvent,todayTrend,bargainingChip;
    private RelativeLayout questionBtn;
    private Button mailBtn;

    private FrameLayout mTodayLayout,mBargainingLayout;
    private LinearLayout mTodayProductLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tags are class names, matching the tag given to add below, so after recreation the
        // lookup finds the child the manager restored.
        mTodayTrend = (BaseFragment) getChildFragmentManager().findFragmentByTag(TopADFragment.class.getName());
        mBargainingChip = (BaseFragment) getChildFragmentManager().findFragmentByTag(BargainingFragment.class.getName());
        if (mTodayTrend == null) {
            mTodayTrend = new TopADFragment();
            mTodayTrend.setArguments(new Bundle());
            // commitAllowingStateLoss still commits after state has been saved, where commit would
            // throw IllegalStateException, at the cost that this addition may be lost on restore.
            getChildFragmentManager().beginTransaction().add(R.id.fragmentLayoutCenter1, mTodayTrend,mTodayTrend.getClass().getName()).commitAllowingStateLoss();
        }else {
            Fragment.instantiate(ownerActivity, mTodayTrend.getClass().getName(), new Bundle());
        }
        if (mBargainingChip == null) {
            mBargainingChip = new BargainingFragment();
            mBargainingChip.setArguments(new Bundle());
            getChildFragmentManager().beginTransaction().add(R.id.viewpagerCenter2, mBargainingChip,mBargainingChip.getClass().getName()).commitAllowingStateLoss();
        }else {
            Fragment.instantiate(ownerActivity, mBargainingChip.getClass().getName(), new Bundle());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // get width, height
        FullHeigth = (int) UICalculator.getHeight(ownerActivity);
        FullWidth = (int) UICalculator.getWidth(ownerActivity);
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);
        // The default "Investment,Advertising" splits into two names. A property value with only
        // one name makes page 1 read index 1 in getItem and throw ArrayIndexOutOfBoundsException.
        mTopFunction = messageProps.getProperty("EasyHomeTop", "Investment,Advertising").split(",");
        // Not attached to container because it becomes the action bar's custom view; display flags
        // and a null background leave only that view showing.
        actionBar = inflater.inflate(R.layout.easy_homepage_actionbar_layout,container,false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBar);
        mailBtn = actionBar.findViewById(R.id.easy_left);
        mailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        titleText = actionBar.findViewById(R.id.easy_action_center_title);
        // Title text is bounded by one third of the screen width and given
        // getRatioWidth(ownerActivity, 18) as the last argument.
        UICalculator.setAutoText(titleText, "三竹小股王",(int) UICalculator.getWidth(ownerActivity)/3,(int)UICalculator.getRatioWidth(ownerActivity,18));
        questionBtn = actionBar.findViewById(R.id.easy_right);
        questionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mainLayout = inflater.inflate(R.layout.easy_homepage_main_layout,container,false);
        topViewPager = mainLayout.findViewById(R.id.viewpagerTop);
        // The child fragment manager makes the top pages children of this fragment, so they are
        // restored and destroyed with it.
        topAdapter = new PagerAdapterTop(getChildFragmentManager());
        topViewPager.setAdapter(topAdapter);
// 當日走勢的標題設置
        todayTrend = mainLayout.findViewById(R.id.homepage_today_trend);
        UICalculator.setAutoText(todayTrend,"當日走勢",(int) UICalculator.getWidth(ownerActivity)/3,(int)UICalculator.getRatioWidth(ownerActivity,12));
        TrendL = mainLayout.findViewById(R.id.trendtabL);
        TrendC = mainLayout.findViewById(R.id.trendtabC);
        TrendR = mainLayout.findViewById(R.id.trendtabR);
        // Each tab label comes from messageProps with a built-in default and is bounded by one
        // fifth of the screen width; a width of 1080 gives 216.
        UICalculator.setAutoText(TrendR, messageProps.getProperty("SimpleA00", "加權指"),(int) UICalculator.getWidth(ownerActivity)/5,(int)UICalculator.getRatioWidth(ownerActivity,12));
        UICalculator.setAutoText(TrendC, messageProps.getProperty("SimpleTXF", "台指近"),(int) UICalculator.getWidth(ownerActivity)/5,(int)UICalculator.getRatioWidth(ownerActivity,12));
        UICalculator.setAutoText(TrendL, messageProps.getProperty("SimpleOTC00", "櫃買指"),(int) UICalculator.getWidth(ownerActivity)/5,(int)UICalculator.getRatioWidth(ownerActivity,12));

        mTodayProductLayout = mainLayout.findViewById(R.id.today_productdata); //控制range
        mTodayLayout = mainLayout.findViewById(R.id.fragmentLayoutCenter1);  //放tab頁面
        mBargainingLayout = mainLayout.findViewById(R.id.viewpagerCenter2); //控制range

// 大盤籌碼總覽的標題設置
        bargainingChip = mainLayout.findViewById(R.id.homepage_bargaining_chip);
        UICalculator.setAutoText(bargainingChip,"大盤籌碼總覽",(int) UICalculator.getWidth(ownerActivity)/3,(int)UICalculator.getRatioWidth(ownerActivity,12));
        ThreePerson = mainLayout.findViewById(R.id.barthree_large);
        TXFnotyet = mainLayout.findViewById(R.id.bartaiindex_never);
        A00notyet = mainLayout.findViewById(R.id.bartaichan_never);
        TogCoinMore = mainLayout.findViewById(R.id.barfinance_together);
        TogPaperMore = mainLayout.findViewById(R.id.barpage_together);
        // The five chip labels follow the same pattern as the trend tabs, each with its own
        // property key and default text.
        UICalculator.setAutoText(ThreePerson,messageProps.getProperty("ThreePerson","三大法人"),(int) UICalculator.getWidth(ownerActivity)/5,(int)UICalculator.getRatioWidth(ownerActivity,12));
        UICalculator.setAutoText(TXFnotyet,messageProps.getProperty("TXFnotyet","台指未平倉"),(int) UICalculator.getWidth(ownerActivity)/5,(int)UICalculator.getRatioWidth(ownerActivity,12));
        UICalculator.setAutoText(A00notyet,messageProps.getProperty("A00notyet","台權未平倉"),(int) UICalculator.getWidth(ownerActivity)/5,(int)UICalculator.getRatioWidth(ownerActivity,12));
        UICalculator.setAutoText(TogCoinMore,messageProps.getProperty("TogCoinMore","融資餘額"),(int) UICalculator.getWidth(ownerActivity)/5,(int)UICalculator.getRatioWidth(ownerActivity,12));
        UICalculator.setAutoText(TogPaperMore,messageProps.getProperty("TogPaperMore","融券餘額"),(int) UICalculator.getWidth(ownerActivity)/5,(int)UICalculator.getRatioWidth(ownerActivity,12));
// 重點事件
        pointEvent = mainLayout.findViewById(R.id.homepage_point_event);
        UICalculator.setAutoText(pointEvent,"重點事件",(int) UICalculator.getWidth(ownerActivity)/3,(int)UICalculator.getRatioWidth(ownerActivity,12));
        news1 = mainLayout.findViewById(R.id.home_news1);
        news2 = mainLayout.findViewById(R.id.home_news2);

// 設定模組比例
        AdjustmentView();
        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets fixed heights from FullHeigth using integer division. With FullHeigth 1920 the top
     * pager gets 320, the product row 137, the today area 560, the chip area 640, the two title
     * rows 83 each, and the chip button row and both news rows 137 each.
     */
    private void AdjustmentView() {
        ViewGroup.LayoutParams topParams = topViewPager.getLayoutParams();
        topParams.height = FullHeigth / 6;
        topViewPager.setLayoutParams(topParams);

        ViewGroup.LayoutParams productlayoutParams = mTodayProductLayout.getLayoutParams();
        productlayoutParams.height = FullHeigth / 14;
        mTodayProductLayout.setLayoutParams(productlayoutParams);

        ViewGroup.LayoutParams todayParams = mTodayLayout.getLayoutParams();
        // Multiplying before dividing matters here: 1920*7/24 is 560, while 7/24 computed first
        // would be 0 in int arithmetic.
        todayParams.height = FullHeigth *7 / 24;
        mTodayLayout.setLayoutParams(todayParams);

        ViewGroup.LayoutParams barParams = mBargainingLayout.getLayoutParams();
        barParams.height = FullHeigth / 3;
        mBargainingLayout.setLayoutParams(barParams);

        //當日走勢標題列
        ViewGroup.LayoutParams todayButtonParams = ((RelativeLayout)mainLayout.findViewById(R.id.todaytrend_rowlayout)).getLayoutParams();
        todayButtonParams.height = FullHeigth / 23;
        ((RelativeLayout)mainLayout.findViewById(R.id.todaytrend_rowlayout)).setLayoutParams(todayButtonParams);
        //大盤籌碼按鈕列
        ViewGroup.LayoutParams barButtonParams = ((LinearLayout)mainLayout.findViewById(R.id.bargaining_row_layout)).getLayoutParams();
        barButtonParams.height = FullHeigth / 14;
        ((LinearLayout)mainLayout.findViewById(R.id.bargaining_row_layout)).setLayoutParams(barButtonParams);

        ViewGroup.LayoutParams eventParams = ((RelativeLayout)mainLayout.findViewById(R.id.point_event_layout)).getLayoutParams();
        eventParams.height = FullHeigth / 23;
        ((RelativeLayout)mainLayout.findViewById(R.id.point_event_layout)).setLayoutParams(eventParams);

        ViewGroup.LayoutParams newsParams = ((RelativeLayout)mainLayout.findViewById(R.id.news1_layout)).getLayoutParams();
        newsParams.height = FullHeigth / 14;
        ((RelativeLayout)mainLayout.findViewById(R.id.news1_layout)).setLayoutParams(newsParams);
        ViewGroup.LayoutParams news2Params = ((RelativeLayout)mainLayout.findViewById(R.id.news2_layout)).getLayoutParams();
        news2Params.height = FullHeigth / 14;
        ((RelativeLayout)mainLayout.findViewById(R.id.news2_layout)).setLayoutParams(news2Params);
    }

    private void toDoHttpRequest() {

    }

    /**
     * FragmentPagerAdapter calls getItem only for pages its manager does not already hold, so each
     * page is built as a new fragment with empty arguments at most once while the manager keeps
     * it.
     */
    private class PagerAdapterTop extends FragmentPagerAdapter {
        private FragmentManager fm;

        public PagerAdapterTop(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            return mTopPageCount;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // The modulo keeps the index at 0 or 1 for two pages; with the default property,
            // position 0 maps to "Investment" and position 1 to "Advertising".
            BaseFragment fragment = getFragment(mTopFunction[position % mTopPageCount]);
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Maps a page name to a new fragment; any name other than the two known ones yields a plain
     * BaseFragment, and a null name throws NullPointerException from equals.
     */
    private BaseFragment getFragment(String functionName) {
        return functionName.equals("Investment") ? new TopCalculateFragment() : functionName.equals("Advertising") ? new TopADFragment() : new BaseFragment();
    }



}
