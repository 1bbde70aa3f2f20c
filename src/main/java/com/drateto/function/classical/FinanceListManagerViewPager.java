package com.drateto.function.classical;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;
import com.drateto.function.BaseFragment;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.MyStockParams;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoViewPagerFinance;
import java.util.ArrayList;

/**
 * Fragment that shows a quote list split over pages of a view pager, one view per page.
 */
public class FinanceListManagerViewPager extends BaseFragment implements ClassicalFinanceInterface, ITradeNotification {

    // 每一頁對應一個 View 的 PagerAdapter
    protected class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> view;

        /**
         * The list is kept by reference; changes to it show up only after notifyDataSetChanged is
         * called on this adapter.
         */
        public ViewPagerAdapter(ArrayList<View> view) {
            this.view = view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed by position, so the list must not be reordered or shrunk while
            // the pager still holds pages; an index past the end throws.
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            ArrayList<View> view = this.view;
            // A null list means zero pages, so the pager can be set up before the page views are
            // built.
            if (view == null) {
                return 0;
            }
            return view.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is only the zero-based position, e.g. page 2 is titled "2".
            return Integer.toString(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserted at index 0 of the container, so the child order does not follow page order;
            // lookups must go through isViewFromObject, not by child index.
            container.addView(view.get(position), 0);
            // The page view itself is the key object, which is what lets isViewFromObject compare
            // by identity.
            return view.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison: this only works while instantiateItem returns the very view it
            // added.
            return view == object;
        }
    }

    /**
     * Layout and data are tracked separately so the screen is filled only once both are ready.
     */
    protected boolean isLayoutReady;
    protected boolean isDataReady;
    protected boolean isPageChanged;
    protected int currentPage;
    protected String pageTitle;
    protected String[] pageCodes;
    protected ArrayList<STKItem> stockItems;
    protected ArrayList<STKItem> pageStockItems;
    protected ArrayList<STKItem> pushStockItems;
    protected int screenWidth;
    protected int screenHeight;
    protected int columnWidth;
    protected int rowHeight;
    protected DratetoViewPagerFinance viewPager;
    protected ArrayList<View> pageViews;
    protected ViewPagerAdapter pagerAdapter;
    protected LinearLayout pageIndicatorLayout;
    protected boolean isScrolling;
    protected float textSizeLarge;
    protected float textSizeMedium;
    protected float textSizeSmall;
    protected float rowHeightRatio;
    DratetoDialog alertDialog;
    protected float columnWidthRatio;
    private Button back;
    protected float titleHeight;
    String[] customItems;
    protected float itemHeight;
    String[] dialogName;
    protected float touchStartX;
    String[] eachGroupName;
    protected float touchStartY;
    protected float touchDistance;
    String gid;
    boolean isMyStockList;
    Bundle mCustomGroupName;
    private Bundle mCustomItemData;
    private int mDelayHeight;
    private int mDelayWidth;
    String[] mGidArray;
    private int mNameHeight;
    private int mNameWidth;
    private Bundle mPosition;
    private String[] mPositionList;
    private Bundle mPositionTW;
    private ArrayList<STKItem> mSortData;
    private ArrayList<STKItem> mSoundData;
    private SoundPlayV3 mSoundPlay;
    private PublishTelegram.MarketName marketName;
    private String marketType;
    private String[][] matketStocks;
    ITradeMyStockList myStockList;
    private MyStockParams myStockParams;
    String myStocks;
    private String[] originalPositionList;
    private View rightDnBtn;
    private View rightUpBtn;
    protected View layout;
    private View title;
    protected ScrollerCompat scroller;
    private ArrayList<CustomAdapter> viewsAdapter;
    protected LinearLayout columnLayout;
    private final String TAG;
    private final boolean DEBUG;
    private final int FADE_OUT_MILLISECONDS;
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME;
    private final int TOTAL_ANIMATION_TIME;
    private int animationTime;
    private boolean isUpdatePushData;
    private final int ANIMATION_RANGE_TIME;
    protected boolean isScrollerRunning;
    protected boolean isTouching;
    protected int lastScrollX;
    protected int lastScrollY;
    private int scrollerMaxColumn;
    protected int firstVisibleColumn;
    protected int lastVisibleColumn;
    protected boolean isQuerying;
    private double limitUpdateRangeStart;
    private double limitUpdateRangeEnd;
    private boolean isItemClicked;
    protected int selectedGroup;
    private boolean isOrignal;
    /**
     * Keeps the whole gstks string apart from any paged or trimmed copy.
     */
    private String fullGstks;// 存放完整的gstks
    String shareName;
    /**
     * One count label per group, indexed like the groups.
     */
    private TextView[] groupCountTV;// 各個組別的項目數物件
    private final int ADD_THIS_ITEM;
    private final int DELETE_THIS_ITEM;
    private final int SETDEFAULT;
    private final int SETSWITCH;
    private final int SETDELETE;
    private boolean mIsChangeStockDetail;
    private boolean flashingNameColumn;
    private boolean useCrossExchange;
    private boolean comeFromeInternational;
    boolean canPush;
    private boolean onStockDescriptionTagSetting;
    private int total;
    private int count;
    private int totalPage;
    private int len;
    private int startIndex;
    private String registerMarket;
    private boolean isOverSea;
    private boolean isUSQuote;
    private boolean isCNQuote;
    private boolean isHKQuote;
    protected int pageCount;
    protected boolean isFragmentVisible;
    protected Handler uiHandler;
    private ICallback queryTW;
    protected IObserver pushObserver;
    private Handler handlerData;
    private Handler handlerQueryData;
    private ExpandableListView.OnGroupClickListener mGroupClickListener;
    private ExpandableListView.OnChildClickListener mCustomGroupChildListener;
    private Handler callBackCustomListHandler;
}
