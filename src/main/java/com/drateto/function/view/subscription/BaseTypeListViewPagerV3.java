/*
 * Builds a two-level tabbed picker: an inflated layout with an action bar, a tab strip and a
 * ViewPager holding one BaseTypeListViewV3 page for each entry in tabNames. The constructor loads
 * message properties and then builds the whole layout, which callers fetch through getView. When a
 * page reports a sub list through the Subinterface callback, the main content is hidden and a
 * second pager with its own tab strip is built in the subcontent area. The static checkdismisspop
 * reverses that switch. Selecting a page at either level refreshes that page and re-posts the
 * action-bar title.
 */
package com.drateto.function.view.subscription;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.function.object.DratetoPopupwindowInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Properties;

public class BaseTypeListViewPagerV3 extends View
{

    private final String TAG = "BaseCommonTypeListView";

    private final boolean DEBUG = false;

    protected Activity activity;

    protected IFunction function;

    protected Bundle bundle;

    private ListView listview;

    protected Properties messageProperties;

    /**
     * The most recently built layout is also held weakly in sTypeviewpager, so checkdismisspop can
     * reach it without an instance; each new instance replaces it.
     */
    private View typeviewpager;

    /**
     * Weak so the static field does not keep the inflated layout, and through it the activity,
     * alive; checkdismisspop treats a cleared reference the same as no layout.
     */
    private static WeakReference<View> sTypeviewpager;

    private ArrayList<String> titles;

    private ArrayList<View> views;

    private FrameLayout progressBar;

    private ViewPager viewPager;
    private DratetoButton actionbar_back;

    private int mPosition = 0;

    private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;
    private final String PROGRESS_BAR_BG_COLOR = "#77000000";

    private LinearLayout content;

    private ArrayList<String> Subtitles;

    private BaseTypeListViewV3 TypeList[];

    private ArrayList<View> Subviews;
    private ViewPager SubviewPager;
    private LinearLayout scrollview_layout;
    private HorizontalScrollView hScrollview;
    private String gsn;

    private String []tabNames;
    private String []tabCodes;
    private int currentTab = 0;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the constructing
     * thread; construction must happen on a thread with a Looper, normally the UI thread, and
     * posted title updates run there.
     */
    private Handler handler = new Handler();
    private TextView actionbar_title;
    private ViewPagerAdapter pagerAdapter;
    private int currentSubTab = 0;
    private BaseTypeListViewV3 SubTypeList[];
    private boolean isopt;
    private String [][]contentCodes;
    private String [][]contentNames;
    private static DratetoPopupwindowInterface mDratetoPopupwindowInterface;

    /**
     * It always reads tabNames[currentTab], so after a sub-tab change the title still shows the
     * current top-level tab name, not the sub-tab name.
     */
    private Runnable updateActionBar = new Runnable() {
        @Override
        public void run() {
            UICalculator.setAutoText(actionbar_title, tabNames[currentTab],
                    (int) (UICalculator.getWidth(activity)/2.0f) ,
                    UICalculator.getRatioWidth(activity, 16),
                    SkinUtility.getColor(SkinKey.Z06));
        }
    };

    public BaseTypeListViewPagerV3(Context context) {
        super(context);
    }

    /**
     * 手動改變Tab時的處理
     *
     * @param currentTab int
     */
    private void changSubTab(int currentTab)
    {
        // The argument is stored but then replaced by the pager's own current item, so the page
        // that gets updateUI is whatever SubviewPager reports; a swipe to page 2 gives
        // onPageSelected(2), then SubTypeList[2].updateUI(2) and currentSubTab = 2.
        this.currentSubTab = currentTab;
        int nextTab = SubviewPager.getCurrentItem();
        SubTypeList[nextTab].updateUI(nextTab);
        this.currentSubTab = nextTab;
        handler.post(updateActionBar);
    }
    private void onCreate()
    {
        // Only the message properties are stored; onCreateView reads the CLOSE label from them, so
        // the constructor runs this before building the view.
        CommonUtility.getConfigProperties(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
    }
    /**
     * Handed to every BaseTypeListViewV3 this class creates, sub pages included, so any page can
     * call initSubList and rebuild the sub pager. As an instance field initializer it is already
     * set when the constructor body calls onCreateView.
     */
    private BaseTypeListViewV3.Subinterface sublistener  = new BaseTypeListViewV3.Subinterface() {

        @Override
        public void initSubList(String[] subname, String[] subcode, int type) {
            // content is hidden and subcontent shown, and checkdismisspop swaps them back. type
            // also becomes the starting sub page, so it must be a valid index into subname.
            typeviewpager.findViewById(R.id.content).setVisibility(View.GONE);
            currentSubTab = type;
            int subsize = subname.length;
            SubviewPager = (ViewPager)typeviewpager.findViewById(R.id.subviewpager);

            typeviewpager.findViewById(R.id.subcontent).setVisibility(View.VISIBLE);
            Subviews = new ArrayList<View>();
            SubTypeList = new BaseTypeListViewV3[subname.length];
            for(int j = 0; j < subsize; j++)
            {
                // Each sub page gets the full subcode and subname arrays and the same type; which
                // entry a page shows is chosen later when updateUI receives its page index.
                SubTypeList[j] = new BaseTypeListViewV3(activity, function, bundle, subcode, subname, type, isopt,sublistener);
                View view = SubTypeList[j].getView();
                Subviews.add(view);
            }
            Subtitles = new ArrayList<String>();
            for(int i = 0; i < subname.length;i++)
                Subtitles.add(subname[i]);
            // This replaces the shared pagerAdapter field, so once a sub list opens the field
            // refers to the sub pager's adapter rather than the top-level one.
            pagerAdapter = new ViewPagerAdapter(Subviews, Subtitles);
            SubviewPager.setAdapter(pagerAdapter);
            SubviewPager.setCurrentItem(currentSubTab);
            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)typeviewpager.findViewById(R.id.subtabs);
            tabs.setViewPager(SubviewPager);
            tabs.setTextSize(14);
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    changSubTab(arg0);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {}

                @Override
                public void onPageScrollStateChanged(int arg0) {}
            });
            // Runs after setCurrentItem, so getCurrentItem inside changSubTab returns
            // currentSubTab and that page is loaded at once, without waiting for a selection
            // event.
            changSubTab(currentSubTab);
            // 點選到的子服務顯示在Viewpager的哪一頁
            tabs.setCurrentPage(currentSubTab);
        }
    };
    /**
     * Needs tabNames, tabCodes, currentTab and messageProperties already set, which the
     * constructor does first; currentTab must index into tabNames or the title lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private void onCreateView()
    {
        typeviewpager = activity.getLayoutInflater().inflate(R.layout.type_list_viewpager_v3, null);
        sTypeviewpager = new WeakReference<View>(typeviewpager);
        typeviewpager.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        progressBar = (FrameLayout) typeviewpager.findViewById(R.id.progress_bar_layout);
        progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
        // Width and height come from the same ratio call with the same value, so the spinner stays
        // square.
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);


        View actionbar = typeviewpager.findViewById(R.id.actionbar);

        DratetoButton actionbar_icon = (DratetoButton)actionbar.findViewById(R.id.actionbar_icon);
        actionbar_icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 32);
        actionbar_icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
        actionbar_icon.setBackgroundResource(R.drawable.btn_back_2);
        actionbar_icon.setText("返回");
        actionbar_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        actionbar_title = (TextView)actionbar.findViewById(R.id.actionbar_title);
        // The title text is fitted within half the screen width at ratio size 16; updateActionBar
        // repeats this call whenever the tab changes.
        UICalculator.setAutoText(actionbar_title, tabNames[currentTab],
                (int) (UICalculator.getWidth(activity)/2.0f) ,
                UICalculator.getRatioWidth(activity, 16),
                SkinUtility.getColor(SkinKey.Z06));

        actionbar_back = (DratetoButton)actionbar.findViewById(R.id.actionbar_back);
        // The close label comes from the CLOSE message key and may take up to a quarter of the
        // screen width.
        UICalculator.setAutoText(actionbar_back, messageProperties.getProperty("CLOSE"),
                (int) (UICalculator.getWidth(activity)/4.0f) ,
                UICalculator.getRatioWidth(activity, 14),
                SkinUtility.getColor(SkinKey.Z06));
        actionbar_back.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        actionbar_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // One BaseTypeListViewV3 per tab; each receives the complete tabCodes and tabNames arrays
        // plus its own index i. views and titles are filled in the same tabNames order, so page i
        // and title i line up.
        int tabsize = tabNames.length;
        viewPager = (ViewPager)typeviewpager.findViewById(R.id.viewpager);
        views = new ArrayList<View>();
        TypeList = new BaseTypeListViewV3[tabNames.length];
        for(int i = 0; i < tabsize; i++)
        {
            TypeList[i] = new BaseTypeListViewV3(activity, function, bundle, tabCodes, tabNames, i, isopt,sublistener);
            View view = TypeList[i].getView();
            views.add(view);
        }
        titles = new ArrayList<String>();
        for(int i = 0; i < tabNames.length;i++)
            titles.add(tabNames[i]);
        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);
        // Set before the tab strip is attached, so the strip starts on currentTab; changeTab then
        // reads this item back.
        viewPager.setCurrentItem(currentTab);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)typeviewpager.findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setTextSize(14);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                changeTab(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        // Loads the starting page directly, since the page listener is attached only after
        // setCurrentItem.
        changeTab(currentTab);
        // 點選到的子服務顯示在Viewpager的哪一頁
        tabs.setCurrentPage(currentTab);
    }
    public View getView()
    {
        return typeviewpager;
    }
    /**
     * Same pattern as changSubTab for the top-level pager: the argument is overwritten by
     * viewPager.getCurrentItem(), that page is refreshed and the title update is posted.
     */
    private void changeTab(int tab_index) {
        currentTab = tab_index;
        int nextTab = viewPager.getCurrentItem();
        TypeList[nextTab].updateUI(nextTab);
        currentTab = nextTab;
        handler.post(updateActionBar);
    }
    /**
     * Stored in a static field, so one listener is shared by every instance and stays until the
     * next call.
     */
    public static void setListener(DratetoPopupwindowInterface PopupwindowInterface)
    {
        mDratetoPopupwindowInterface = PopupwindowInterface;
    }
    public BaseTypeListViewPagerV3(Activity activity, IFunction function, Bundle bundle, String []tabCodes, String []tabNames, int currentTab, boolean isopt) {
        super(activity);
        this.activity = activity;
        this.function = function;
        this.bundle = bundle;
        this.tabNames = tabNames;
        this.tabCodes = tabCodes;
        this.currentTab = currentTab;
        this.isopt = isopt;
        // onCreate must come before onCreateView because the action bar reads messageProperties.
        onCreate();
        onCreateView();
    }

    /**
     * Serves fixed, prebuilt page views: instantiateItem adds the stored view for a position and
     * destroyItem removes it, so pages are reused rather than recreated.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        //ViewPager的页签标题
        private ArrayList<String> title;
        //ViewPager的view集合
        private ArrayList<View> view;
        public ViewPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.view = views;
            this.title = titles;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(view.get(position));
        }
        @Override
        public int getCount() {
            // The count comes from title, not view; both lists are built together with one entry
            // per tab, so their sizes match.
            if(view == null){
                return 0;
            }else{
                return title.size();
            }
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserted at index 0 of the container. The view itself is the key object, which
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
     * Back-press check: returns false after it closes an open sub list and shows the main content
     * again, and true when nothing was closed, including when no layout was built or it has been
     * collected.
     */
    public static boolean checkdismisspop()
    {
        View pager = sTypeviewpager != null ? sTypeviewpager.get() : null;
        if(pager!= null)
        {
            if(pager.findViewById(R.id.subcontent).getVisibility() == View.VISIBLE)
            {
                pager.findViewById(R.id.subcontent).setVisibility(View.GONE);
                pager.findViewById(R.id.content).setVisibility(View.VISIBLE);
                return false;
            }
        }
        return true;
    }

}
