/*
 * Shows one stock as a quote header above two tabbed pagers, an upper and a lower, whose pages
 * come from function-code lists that Utility.getCode returns for the stock. Either pager can be
 * expanded to fill the space, or both can share it. query() fetches a snapshot, and update()
 * stores it in the shared stock list. update() then rebuilds the tab sets when the lists changed,
 * feeds the item to the header and the selected pages, and registers for live pushes. Pushes and
 * odd-lot replies reach the pages as original/update pairs through the Handler. The pager
 * listeners, the observer callback and the resume logic all write the same page positions and
 * arrays, so the listeners are detached whenever adapters are replaced or pages are set
 * programmatically.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.MainUtility;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.CommonSkin;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class StockDetailFrameDouble extends SlidingActionBarFragment implements IObserver {
    /**
     * Gates the Log.d calls in query and queryOddLot; with it false those paths log nothing.
     */
    public static boolean DEBUG = false;

    /**
     * Message codes for the handler's switch; each value must stay distinct because handleMessage
     * dispatches on what alone, and HANDLER_RIGHT_MENU_REFRESH is accepted there without doing
     * anything.
     */
    private final int HANDLER_ENABLE_VIEW_PAGER_SCROLL = 2;
    private final int HANDLER_JUMP_TO_TECHDIAGRAM = 8;
    private final int HANDLER_PUSH_DATA = 5;
    private final int HANDLER_RIGHT_MENU_REFRESH = 3;
    private final int HANDLER_STOCK_CHANGE = 1;
    private final int HANDLER_WINDOW_CHANGE = 0;
    private final int REFRESH_DATA_AND_SET_DATA = 9;
    private final String TAG = StockDetailFrameDouble.class.getSimpleName();
    /**
     * DownMaxTab and UpMaxTab only enter the NeedKeepDown/NeedKeepUp checks in onPageSelected:
     * landing on the last page keeps the flag unless that page's index equals max minus one, 4 for
     * the lower pager and 5 for the upper.
     */
    private final int DownMaxTab = 5;
    private final int HANDLER_DIALOG = 4;
    private final int HANDLER_SCROLL_TAB = 10;
    /**
     * Tab title key whose index goes to sethighlight_tab after each tab setup; it is "Simple_"
     * plus newFunCode, so indexOf finds the odd-lot tab, or returns -1 when that tab was removed
     * for the stock.
     */
    private final String HIGHTLIGHT_FUNCTION = "Simple_OddLot";
    private final int UpMaxTab = 6;
    /**
     * Header fragment above both pagers, found or created in onActivityCreated; every data path
     * gives it the item and calls refreshData on it before touching the pager pages.
     */
    private BaseFragment mQuotePrice;
    /**
     * Filled once in onCreate from the comma-separated DISABLE_BEST_FIVE config value; an empty
     * value leaves the set empty.
     */
    private HashSet<String> methodSet;
    private DratetoTabLayout slidingDownTabLayout, slidingUpTabLayout;
    /**
     * Function codes for the lower and upper pagers, one per page; the adapters build page i from
     * entry i, so mUpPageCount and mDownPageCount must be updated whenever an array changes
     * length, or getItem reads past its end.
     */
    private String[] mDownFunction, mUpFunction;
    /**
     * Tab title keys: entry i is "Simple_" plus the function code at index i, and getPageTitle
     * looks that key up in the message properties.
     */
    private String[] mDownSimpleFunction, mUpSimpleFunction;
    private DratetoViewPager viewPagerDown, viewPagerUp;
    /**
     * Returned by the adapters' getCount; each is reset to its function array's length wherever
     * that array is replaced.
     */
    private int mUpPageCount, mDownPageCount;
    private DratetoTextView[] bottomTextArray;
    /**
     * Selected page of each pager; onPageSelected writes it, onCreateView restores it from
     * preferences, and it is clamped to the array's last index wherever the arrays are replaced,
     * because the icon refreshes index the arrays with it.
     */
    private int mPagePositionDown;
    private int mPagePositionUp;
    /**
     * 0 expands the upper pager, 1 expands the lower, and 2 splits the space between both;
     * resetWindow turns the value into heights, and the state is mirrored in AppInfo.info under
     * WINDOWS_STATUS.
     */
    private int mWindowState;
    /**
     * Pixel sizes from UICalculator.getRatioWidth with 12 and 15, computed in onCreate: the text
     * size of the code and time labels, and the width and height of the tab icons.
     */
    private float sizeStock;
    private int sizeIcon;
    private ImageView[] bottomImageArray;
    /**
     * Icons handed to refreshTab: the expanded pager's selected tab shows the shrink icon, the
     * other pager's tab the expand icon, and the odd-lot tab the new-function badge while
     * show_newfun_icon holds.
     */
    private Drawable drawableExpand;
    private Drawable drawableShrink, drawableNewFun;
    private Drawable drawableHighLight;
    private TextView mTextStockID;
    private TextView mTextStockTime;
    private ViewPagerAdapterUp viewPagerAdapterUp;
    private ViewPagerAdapterDown viewPagerAdapterDown;
    /**
     * Root view inflated in onCreateView and returned as the fragment's view; resetWindow looks up
     * both tab divider lines through it.
     */
    private View layout_2;
    /**
     * True from onDestroyView until the next onCreateView; network callbacks, the UI work in
     * update and stale push messages check it, so nothing touches a destroyed view.
     */
    private boolean isExit = false;
    private RelativeLayout bottom;
    /**
     * Bottom bar codes and names, replaced from the Intent of request 1011; changeOrderText and
     * hasOrderBottomFunc search the codes for the ORDER_BOTTOM_CODE value.
     */
    private String[] bottomCodeArray;
    private String[] bottomNameArray;
    private ImageView daytrade_icon;
    ImageView content_img;
    LinearLayout guide_view;
    private LinearLayout stock_info_view;
    private StockInfoContentViewPager nativeStockInfo;
    /**
     * Set before a window change so that resetWindow logs an expand event through BehaviorUtility;
     * expandFromTab marks a change caused by re-tapping the selected tab, and resetWindow clears
     * both flags when it finishes.
     */
    private boolean needTrackExpand = false;
    private boolean expandFromTab = false;
    /**
     * Set by onPageSelected during a swipe, so that onPageScrollStateChanged refreshes the new
     * page once the pager settles to idle.
     */
    private boolean isPageChangeUp = false;
    private boolean isPageChangeDown = false;
    /**
     * Guards against overlapping requests in query and queryOddLot; each flag is cleared on every
     * reply, timeout, synchronous send failure and local error path.
     */
    private boolean isQuery = false;
    private boolean isOddLotQuery = false;
    /**
     * Stays false until a snapshot reply or timeout arrives, or a stock change is handled; while
     * false, page changes refresh no page.
     */
    private boolean isPageEnable = false;
    /**
     * Asks the next update() to fetch function lists for the current stock and rebuild each pager
     * whose list differs; update clears the flag before rebuilding, so a reload runs once per
     * request.
     */
    private boolean isNeedReloadTab = false;
    /**
     * Set by onStockChange; while a flag is set, onPageSelected leaves UpFuncName or DownFuncName
     * alone, so the page picked before the stock switch survives the selections caused by the
     * adapter rebuild.
     */
    private boolean NeedKeepUp = false;
    private boolean NeedKeepDown = false;
    /**
     * Function code of the page last chosen by the user in each pager; after a tab rebuild, the
     * pager selects the page with the same code when the new list contains it.
     */
    private String UpFuncName = "";
    private String DownFuncName = "";
    private TabLayout.Tab upTab;
    private TabLayout.Tab downTab;
    /**
     * defultDown's presence in the lower list chooses the fallback lower page: index 1 when it is
     * listed anywhere, otherwise 0.
     */
    private String defultUp = "RTDiagram";
    private String defultDown = "BestFiveFrame";
    /**
     * Copy of the extras of request 1025; update uses its selectIndex to restore the StockInfoMenu
     * page, and beforeMenuItemClick resets it to null.
     */
    private Bundle tempBundle;
    private TabLayout.OnTabSelectedListener tabUpListener;
    private TabLayout.OnTabSelectedListener tabDownListener;
    private ViewPager.OnPageChangeListener pageUpListener;
    private ViewPager.OnPageChangeListener pageDownListener;
    /**
     * Last scroll state of each pager; onPageSelected refreshes the page right away only when the
     * state is idle, as after a programmatic setCurrentItem, and otherwise waits for the idle
     * callback.
     */
    private int scrollStateUp;
    private int scrollStateDown;
    /**
     * Passed to every upper page as an argument; it is -1 until request 1010 sets it and returns
     * to -1 in onDestroyView.
     */
    private int Transactionstate = -1;
    /**
     * Saved by request 1031 and forwarded, on the next 1025, to a new StockInfoContentViewPager;
     * while needShowBackView is set, onCreateView also opens each pager on its StockInfoMenu page.
     */
    private boolean needShowBackView = false;
    private int groupPos = 0;
    private int indexPos = 0;
    private Boolean isDisableTab = false;
    /**
     * Whether the odd-lot tab still shows the new-function badge; it is read from
     * DOUBLE_NEW_FUNCTION with a default of true, and cleared in memory and in preferences once
     * the pager holding that tab is expanded on it.
     */
    private boolean show_newfun_icon = false;
    /**
     * Function code that gets the badge, the odd-lot order button text and, through isOddLotPage,
     * the odd-lot order price type.
     */
    private String newFunCode = "OddLot";

    /**
     * Sets the window's soft input mode to adjust nothing before each data refresh, so an open
     * keyboard does not resize this layout.
     */
    private void ResetKeyBoard() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Builds the upper pages from mUpFunction through getFragment; getCurrentFragment depends on
     * the tag format FragmentPagerAdapter gives its pages, and it is the only way the rest of the
     * class reaches a live page.
     */
    private class ViewPagerAdapterUp extends FragmentPagerAdapter {
        private CharSequence[] tabName;
        private FragmentManager fm;

        public ViewPagerAdapterUp(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            return mUpPageCount;
        }

        /**
         * Rebuilds the FragmentPagerAdapter tag, "android:switcher:" + pager id + ":" + item id,
         * where the item id is the position by default; page 2 gives "android:switcher:<up pager
         * id>:2". Pages not created yet return null, so every caller null-checks the result.
         */
        public BaseFragment getCurrentFragment(FragmentManager fm, int currentPage) {
            String tag = "android:switcher:" + R.id.comprehensive_view_page_up + ":" + currentPage;
            Fragment fragment = fm.findFragmentByTag(tag);
            return (BaseFragment) fragment;
        }

        @Override
        public Fragment getItem(int i) {
            // Each page gets a new argument bundle; the "FRAME" value and the "PAGE " key keep
            // their trailing space, and the handler and updateChange compare FRAME strings with
            // that space included.
            Fragment fragment = getFragment(mUpFunction[i]);

            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite", true);
            bundle.putString("FRAME", "FRAME_UP ");
            bundle.putInt("PAGE ", i);
            bundle.putSerializable("ItemSet", stkItemList);
            bundle.putParcelable("stkItem", stkItemList.get(itemPosition));
            bundle.putInt("currentPosition", itemPosition);
            bundle.putBoolean("IsFirst", true);
            // Only upper pages receive Transactionstate, ItemSet and currentPosition; lower pages
            // get only the current item and the flags.
            bundle.putInt("Transactionstate", Transactionstate);

            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return CommonUtility.getMessageProperties(activity).getProperty((String) tabName[position]);
        }

        public void setTabName(CharSequence[] tabName) {
            this.tabName = tabName;
        }

        /**
         * POSITION_NONE makes the pager drop every existing page when setAdapter or a data-set
         * change runs, so the pages always match the current mUpFunction.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Removes the page fragment, rather than detaching it, and commits at once; a page rebuilt
         * at the same position therefore gets a new fragment with fresh arguments, and the
         * state-loss variant lets this run after state has been saved.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fm
                    .beginTransaction()
                    .remove((Fragment) object)
                    .commitNowAllowingStateLoss();

        }
    }

    /**
     * Same scheme as the upper adapter, over mDownFunction, mDownPageCount and the lower pager's
     * id.
     */
    private class ViewPagerAdapterDown extends FragmentPagerAdapter {
        private CharSequence[] tabName;
        private FragmentManager fm;

        public ViewPagerAdapterDown(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            return mDownPageCount;
        }

        public BaseFragment getCurrentFragment(FragmentManager fm, int currentPage) {
            String tag = "android:switcher:" + R.id.comprehensive_view_page_down + ":" + currentPage;
            Fragment fragment = fm.findFragmentByTag(tag);
            return (BaseFragment) fragment;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = getFragment(mDownFunction[i]);

            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite", true);
            bundle.putString("FRAME", "FRAME_DOWN ");
            bundle.putInt("PAGE ", i);
            bundle.putParcelable("stkItem", stkItemList.get(itemPosition));
            bundle.putBoolean("IsFirst", true);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return CommonUtility.getMessageProperties(activity).getProperty((String) tabName[position]);
        }

        public void setTabName(CharSequence[] tabName) {
            this.tabName = tabName;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fm
                    .beginTransaction()
                    .remove((Fragment) object)
                    .commitNowAllowingStateLoss();

        }
    }

    /**
     * Push listener that is added once a snapshot without error arrives; pushAlarm merges a pushed
     * tick into the stored item and forwards a copy and the tick to the handler, because the rest
     * of the work touches views.
     */
    private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {
        @Override
        public void pushMessage(String s, String s1) {
        }

        @Override
        public void pushAlarm(String s, String sub, byte[] data) {
            // The payload is copied before parsing, and only the first parsed item is used.
            byte[] newData = CommonUtility.copyByteArray(data);

            STKItem stock = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, newData).list.get(0);

            if (stkItemList != null) {
                // Ignores pushes for any other stock; both the plain code and the code plus ".OD"
                // belong to the shown stock. Example: with "2330" shown, "2330" and "2330.OD" pass
                // and "2317" is dropped.
                if (!stkItemList.get(itemPosition).code.equals(stock.code) && !((stkItemList.get(itemPosition).code + ".OD").equals(stock.code))) {
                    return;
                }

                // Odd-lot ticks merge into the same list item: stripping the three characters of
                // ".OD" gives the compositeItemTable key, so "2330.OD" updates the item stored
                // under "2330".
                boolean isOdd = stock.code.endsWith(".OD");
                String key = isOdd? stock.code.substring(0, stock.code.length() - 3) : stock.code;

                STKItem temp = stkItemList.get(compositeItemTable.getInt(key));
                STKItemUtility.updateItem(temp, stock);

                stkItemList.set(compositeItemTable.getInt(key), temp);
                int positionTemp = compositeItemTable.getInt(key, -1);

                // The merge above runs whatever the position; only a tick for the item at
                // itemPosition goes on to the UI.
                if (positionTemp != itemPosition) {
                    return;
                }

                // original is a new copy of the merged item, so pushes that arrive later and
                // change the stored item do not alter what this message delivers.
                STKItem original = new STKItem();
                STKItemUtility.copyItem(original, stkItemList.get(itemPosition));

                Message msg = new Message();
                msg.what = HANDLER_PUSH_DATA;
                Bundle bundle = new Bundle();
                bundle.putParcelable("Original", original);
                bundle.putParcelable("Update", stock);
                msg.setData(bundle);
                handler.sendMessage(msg);

                // Delayed items never switch the pre-price display; every other item passes its
                // productStatus to host.switchPrePrice on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonInfo.isDelayItem(temp) == false) {
                            host.switchPrePrice(temp.productStatus);
                        }
                    }
                });
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment; network callbacks and
     * observers post here so their view work runs in posting order. Returning true marks a message
     * as handled, and unknown codes and stale pushes return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                // Posted by update after a tab rebuild: arg1 and arg2 are the upper and lower
                // pages to select. Both selected tabs are then redrawn, with the shrink icon on
                // the expanded pager, the badge on an odd-lot tab while the flag holds, and the
                // expand icon otherwise.
                case HANDLER_SCROLL_TAB:
                    viewPagerUp.setCurrentItem(message.arg1);
                    viewPagerDown.setCurrentItem(message.arg2);
                    if (show_newfun_icon && mUpFunction[mPagePositionUp].equals(newFunCode)) {
                        slidingUpTabLayout.refreshTab(mPagePositionUp, ((mWindowState == 0) ? drawableShrink : drawableNewFun), sizeIcon, sizeIcon
                                , mWindowState == 0, drawableHighLight);
                    } else {
                        slidingUpTabLayout.refreshTab(mPagePositionUp, ((mWindowState == 0) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                                , mWindowState == 0, drawableHighLight);
                    }

                    if (show_newfun_icon && mDownFunction[mPagePositionDown].equals(newFunCode)) {
                        slidingDownTabLayout.refreshTab(mPagePositionDown, ((mWindowState == 1) ? drawableShrink : drawableNewFun), sizeIcon, sizeIcon
                                , mWindowState == 1, drawableHighLight);
                    } else {
                        slidingDownTabLayout.refreshTab(mPagePositionDown, ((mWindowState == 1) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                                , mWindowState == 1, drawableHighLight);
                    }
                    break;
                // obj is the bundle holding BEFORE_STATUS and AFTER_STATUS; observers hear of the
                // transition first, and resetWindow applies the new heights afterwards.
                case HANDLER_WINDOW_CHANGE:
                    Bundle bundle = (Bundle) message.obj;
                    AppInfo.observer.notifyObserver(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);

                    resetWindow();
                    break;
                // Runs after updateChange has swapped in the new list and position: every created
                // page gets the new item, isQuery is cleared so the query below can send, and
                // isNeedReloadTab makes that query's update rebuild the tabs for the new stock.
                case HANDLER_STOCK_CHANGE:
                    actionBarView.setTextName(stkItemList.get(itemPosition).name);
                    setCodeAndTime();
                    mQuotePrice.setSTKItem(stkItemList.get(itemPosition));
                    for (int i = 0; i < mUpFunction.length; i++) {
                        BaseFragment tempUp = viewPagerAdapterUp.getCurrentFragment(getChildFragmentManager(), i);
                        if (tempUp != null)
                            tempUp.setSTKItem(stkItemList.get(itemPosition));
                    }
                    for (int i = 0; i < mDownFunction.length; i++) {
                        BaseFragment tempDown = viewPagerAdapterDown.getCurrentFragment(getChildFragmentManager(), i);
                        if (tempDown != null)
                            tempDown.setSTKItem(stkItemList.get(itemPosition));
                    }
                    ResetKeyBoard();
                    mQuotePrice.refreshData();
                    isQuery = false;
                    isPageEnable = true;
                    isNeedReloadTab = true;
                    query();
                    break;
                // Posted on every stock change; this switch only acknowledges it.
                case HANDLER_RIGHT_MENU_REFRESH:
                    break;
                // obj carries FRAME and IsScroll; a missing IsScroll enables paging, and a FRAME
                // matching neither pager turns paging back on for both.
                case HANDLER_ENABLE_VIEW_PAGER_SCROLL:
                    Bundle dataLock = (Bundle) message.obj;
                    String frameLock = dataLock.getString("FRAME", "");
                    if (frameLock.equals("FRAME_UP ")) {
                        viewPagerUp.setPagingEnabled(dataLock.getBoolean("IsScroll", true));
                    } else if (frameLock.equals("FRAME_DOWN ")) {
                        viewPagerDown.setPagingEnabled(dataLock.getBoolean("IsScroll", true));
                    } else {
                        viewPagerUp.setPagingEnabled(true);
                        viewPagerDown.setPagingEnabled(true);
                    }
                    break;
                case HANDLER_DIALOG:
                    String errMSG = (String) message.obj;
                    DialogUtility.showSimpleAlertDialog(activity, errMSG).show();
                    break;
                // Only when the fragment was opened with keepRightMenuOpen: after each snapshot
                // reply it finds the TechniqueDiagram entry in the right menu's codes and performs
                // a click on it; without an adapter or such an entry nothing happens.
                case HANDLER_JUMP_TO_TECHDIAGRAM:
                    if (keepRightMenuOpen) {
                        if (rightMenuListView.getAdapter() == null)
                            return true;
                        int techindex = -1;
                        String[] rightTitle = ((AdapterRightMenu) rightMenuListView.getAdapter()).getCode();
                        for (int i = 0; i < rightTitle.length; i++) {
                            if (rightTitle[i].equals("TechniqueDiagram")) {
                                techindex = i;
                                break;
                            }
                        }
                        if (techindex > -1)
                            rightMenuListView.performItemClick(rightMenuListView.getChildAt(techindex), techindex, rightMenuListView.getAdapter().getItemId(techindex));
                    }
                    break;
                case HANDLER_PUSH_DATA:
                    // The stock list can change between posting and handling, so an out-of-range
                    // position is ignored; so is a push posted by the network thread after onDestroyView.
                    if (isExit || stkItemList == null || stkItemList.size() <= itemPosition) {
                        return false;
                    }

                    STKItem original = message.getData().getParcelable("Original");
                    STKItem item = message.getData().getParcelable("Update");

                    // The header gets the pair first, then only the selected page of each pager;
                    // pages off screen get the newer item on their next refresh.
                    StockDetailFrameDouble.this.mQuotePrice.pushStock(original, item);

                    BaseFragment temp = viewPagerAdapterUp.getCurrentFragment(getChildFragmentManager(), mPagePositionUp);
                    if (temp != null) {
                        temp.pushStock(original, item);
                    }

                    temp = viewPagerAdapterDown.getCurrentFragment(getChildFragmentManager(), mPagePositionDown);
                    if (temp != null) {
                        temp.pushStock(original, item);
                    }

                    // The time label uses the merged item with "--" for each missing field; month
                    // "03", day "07", hour "09", minute "05" and second "00" give "03/07
                    // 09:05:00", and any exception shows "--/-- --:--:--".
                    try {
                        mTextStockTime.setText(String.format("%s/%s %s:%s:%s",
                                (original.month == null) ? "--" : original.month,
                                (original.day == null) ? "--" : original.day,
                                (original.hour == null) ? "--" : original.hour,
                                (original.minute == null) ? "--" : original.minute,
                                (original.second == null) ? "--" : original.second));
                    } catch (Exception e) {
                        mTextStockTime.setText("--/-- --:--:--");
                    }

                    break;
                // obj is an STKItem that the header and both selected pages receive, each followed
                // by refreshData.
                case REFRESH_DATA_AND_SET_DATA:
                    STKItem items = (STKItem) message.obj;
                    mQuotePrice.setSTKItem(items);
                    ResetKeyBoard();
                    mQuotePrice.refreshData();

                    BaseFragment tempUp = viewPagerAdapterUp.getCurrentFragment(getChildFragmentManager(), mPagePositionUp);
                    if (tempUp != null) {
                        tempUp.setSTKItem(items);
                        tempUp.refreshData();
                    }
                    BaseFragment tempDown = viewPagerAdapterDown.getCurrentFragment(getChildFragmentManager(), mPagePositionDown);
                    if (tempDown != null) {
                        tempDown.setSTKItem(items);
                        tempDown.refreshData();
                    }

                    break;
                default:
                    return false;
            }

            return true;
        }
    });

    /**
     * Renames the bottom order button: it scans from the end for the slot whose code equals
     * ORDER_BOTTOM_CODE (default BUTTOM_B51), uses the ODDLOT_TRADE message when functionCode is
     * newFunCode and the fixed order label otherwise, and changes nothing when no slot matches.
     */
    private void changeOrderText(final String functionCode) {
        String code = configProperties.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        String showName;

        if (bottomCodeArray.length > 0) {
            for (int i = bottomCodeArray.length - 1; i >= 0; i--) {
                if (bottomCodeArray[i].equals(code)) {
                    if (!TextUtils.isEmpty(functionCode) && functionCode.equals(newFunCode)) {
                        showName = TradeImpl.accInfo.getMessage("ODDLOT_TRADE");
                    } else {
                        showName = "委託下單";
                    }

                    host.changeBottomOrderText(i, showName);
                    return;
                }
            }
        }
    }

    /**
     * Returns the first index whose code matches, ignoring case, or -1 when there is no match or
     * no array.
     */
    private int getBottomCodeIndex(String code) {
        if (bottomCodeArray == null) {
            return -1;
        }

        int returnIndex = -1;

        for (int i = 0; i < bottomCodeArray.length; i++) {
            if (bottomCodeArray[i].equalsIgnoreCase(code)) {
                returnIndex = i;
                break;
            }
        }

        return returnIndex;
    }

    /**
     * Returns null for an empty code, for a code not in bottomCodeArray, and for an index past the
     * end of bottomTextArray.
     */
    private DratetoTextView getBottomTextView(String code) {

        if (TextUtils.isEmpty(code)) {
            return null;
        }

        int index = getBottomCodeIndex(code);

        if ((index != -1) && (index < bottomTextArray.length))
            return bottomTextArray[index];
        else
            return null;
    }

    /**
     * Maps a function code to a new page fragment. DealVolFrame gives MinutePrice, NoteBook gives
     * StockNote and StockInfoMenu gives StockInfoMenu_New1, while an unknown code gives a plain
     * BaseFragment, so getItem never receives null. Both BestFiveFrame codes share one class,
     * which is told its code.
     */
    private BaseFragment getFragment(String functionName) {
        BaseFragment fragment;

        if (functionName.equals("DetailQuoteFrame")) {
            fragment = new DetailQuoteFrame();
        } else if (functionName.equals("AlertNotification")) {
            fragment = new AlertNotification();
        } else if (functionName.equals("TransactionDetail")) {
            fragment = new TransactionDetail();
        } else if (functionName.equals("DealVolFrame")) {
            fragment = new MinutePrice();
        } else if (functionName.equals("BestFiveFrame") || functionName.equals("BestFiveFrame2")){
            BestFiveFrame bestFive = new BestFiveFrame();
            bestFive.setFunctionCode(functionName);
            fragment = bestFive;
        } else if (functionName.equals("NewsList")) {
            fragment = new StockNewsList();
        } else if (functionName.equals("TrendAnalysis")) {
            fragment = new TrendAnalysis();
        } else if (functionName.equals("FinanceAnalysis")) {
            fragment = new FinanceAnalysis();
        } else if (functionName.equals("TechniqueDiagram")) {
            fragment = new TechniqueDiagram();
        } else if (functionName.equals("RTDiagram")) {
            fragment = new RTDiagram();
        } else if (functionName.equals("NoteBook")) {
            fragment = new StockNote();
        } else if (functionName.equals("StockInfoMenu")) {
            fragment = new StockInfoMenu_New1();
        } else if (functionName.equals("OddLot")) {
            fragment = new OddLotFrame();
        } else {
            fragment = new BaseFragment();
        }
        return fragment;
    }

    /**
     * True when any bottom slot code equals ORDER_BOTTOM_CODE exactly; the lower pager's listener
     * retitles the order button only when this holds.
     */
    private boolean hasOrderBottomFunc() {
        String code = configProperties.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        boolean has = false;

        for (String value : bottomCodeArray) {
            if (value.equals(code)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * True only when a pager is expanded and its selected page is the odd-lot page; in split state
     * 2 the result is false, and request 102 uses it to choose the order price type.
     */
    private boolean isOddLotPage() {
        if (mWindowState == 0 && mUpFunction[mPagePositionUp].equalsIgnoreCase(newFunCode)) {
            return true;
        } else if (mWindowState == 1 && mDownFunction[mPagePositionDown].equals(newFunCode)) {
            return true;
        }

        return false;
    }

    /**
     * Requests a full snapshot of the current stock. isQuery blocks overlapping requests and is
     * cleared in every callback path. If the send fails synchronously (code < 0), no callback
     * comes, so it is cleared where the failure is handled.
     */
    private void query() {
        if (DEBUG)
            Log.d(TAG, "query isQuery=" + isQuery);

        if (isQuery) {
            return;
        }

        isQuery = true;
        // The delay hint is switched from the item already stored, before any reply arrives.
        host.switchDelayHint(CommonInfo.isDelayItem(stkItemList.get(itemPosition)));

        // Captured so that the reply can be matched to the stock that was requested, even if
        // itemPosition moves while the request is out.
        final String itemCode = stkItemList.get(itemPosition).code;

        PublishTelegram pt = PublishTelegram.getInstance();
        // The server getServerName returns with true is the one snapshot requests are sent to;
        // NOCN, NOHK and NOUS produce a local item carrying the matching no-connection message,
        // which goes through update instead of the network.
        String serverName = pt.getServerName(itemCode, true);

        if (serverName.equals("NOCN") || serverName.equals("NOHK") || serverName.equals("NOUS")) {
            STKItem item = new STKItem();
            item.code = itemCode;

            if (serverName.equals("NOCN")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (serverName.equals("NOHK")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (serverName.equals("NOUS")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            }
            // update also receives error items; it registers for pushes and asks for odd-lot data
            // only when error is null, so an error item only refreshes the screen.
            update(item);

            isQuery = false;
        } else {
            FunctionTelegram tw = FunctionTelegram.getInstance();
            String content = tw.getSTKFull(itemCode);

            host.showProgressDialog();

            int code = pt.send(serverName, content, new ICallback() {
                @Override
                public void callback(TelegramData data) {
                    if (DEBUG)
                        Log.d(TAG, "query isExit=" + isExit);

                    // Both flags are set before any early return, so a reply for a destroyed view
                    // or for another stock still unblocks the next query and the page refreshes.
                    isQuery = false;
                    isPageEnable = true;

                    if (isExit) {
                        host.dismissProgressDialog();
                        return;
                    }

                    // A reply for a stock that is no longer shown is dropped.
                    if (!itemCode.equals(stkItemList.get(itemPosition).code)) {
                        return;
                    }

                    // A reply counts as success only when gatewayCode and peterCode are both 0;
                    // otherwise the server message goes to the handler, which shows it in an alert
                    // dialog.
                    if (data.gatewayCode == 0 && data.peterCode == 0) {
                        byte[] tempByte = data.content;

                        STKItem stock = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(tempByte)).list.get(0);
                        update(stock);
                    } else {
                        Message msg = new Message();
                        msg.what = HANDLER_DIALOG;
                        msg.obj = data.message;
                        handler.sendMessage(msg);
                    }

                    host.dismissProgressDialog();
                    // Posted with zero delay so that the tech-diagram jump runs as a later handler
                    // message, after the reply has been handled here.
                    handler.sendEmptyMessageDelayed(HANDLER_JUMP_TO_TECHDIAGRAM, 0);
                }

                @Override
                public void callbackTimeout() {
                    isQuery = false;
                    isPageEnable = true;
                    ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    host.dismissProgressDialog();
                }
            });

            if (code < 0) {
                isQuery = false;
                ToastUtility.showMessage(activity, getErrorMessage(code));
                host.dismissProgressDialog();
            }
        }
    }

    /**
     * Same flow as query, for the stock code plus ".OD", with its own isOddLotQuery guard; replies
     * go to updateOdd. It returns at once when productStatus is present with bit 0x4000 clear,
     * while a null productStatus still sends the request.
     */
    private void queryOddLot() {
        if (stkItemList.get(itemPosition).productStatus != null && (Long.valueOf(stkItemList.get(itemPosition).productStatus) & 0x4000) == 0) {
            return;
        }

        if (isOddLotQuery) {
            return;
        }
        isOddLotQuery = true;

        final String itemCode = stkItemList.get(itemPosition).code + ".OD";

        PublishTelegram pt = PublishTelegram.getInstance();
        String serverName = pt.getServerName(itemCode, true);
        if (serverName.equals("NOCN") || serverName.equals("NOHK") || serverName.equals("NOUS")) {
            STKItem item = new STKItem();
            item.code = itemCode;

            if (serverName.equals("NOCN")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (serverName.equals("NOHK")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (serverName.equals("NOUS")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            }
            update(item);
            isOddLotQuery = false;
        } else {
            FunctionTelegram tw = FunctionTelegram.getInstance();
            String content = tw.getSTKFull(itemCode);

            host.showProgressDialog();

            int code = pt.send(serverName, content, new ICallback() {
                @Override
                public void callback(TelegramData data) {
                    if (DEBUG)
                        Log.d(TAG, "query isExit=" + isExit);

                    isOddLotQuery = false;

                    if (isExit) {
                        host.dismissProgressDialog();
                        return;
                    }

                    if (data.gatewayCode == 0 && data.peterCode == 0) {
                        byte[] tempByte = data.content;

                        STKItem stock = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(tempByte)).list.get(0);
                        updateOdd(stock);
                    } else {
                        Message msg = new Message();
                        msg.what = HANDLER_DIALOG;
                        msg.obj = data.message;
                        handler.sendMessage(msg);
                    }

                    host.dismissProgressDialog();
                }

                @Override
                public void callbackTimeout() {
                    isOddLotQuery = false;
                    ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    host.dismissProgressDialog();
                }
            });

            if (code < 0) {
                isOddLotQuery = false;
                ToastUtility.showMessage(activity, getErrorMessage(code));
                host.dismissProgressDialog();
            }
        }
    }

    private void resetWindow() {
        if (mWindowState == 0) {
            // The expand event is logged before the heights change, with the expanded pager's
            // codes, its page and the current item.
            if (needTrackExpand) {
                BehaviorUtility.getInstance().addToQueueWithDetailFrameDoubleViewExpand(mUpFunction, mPagePositionUp, expandFromTab, stkItemList.get(itemPosition));
            }
            PercentRelativeLayout.LayoutParams param = (PercentRelativeLayout.LayoutParams) slidingUpTabLayout.getLayoutParams();
            param.getPercentLayoutInfo().heightPercent = 0.04f;
            slidingUpTabLayout.setLayoutParams(param);
            param = (PercentRelativeLayout.LayoutParams) layout_2.findViewById(R.id.slidingUpTabLine).getLayoutParams();
            param.getPercentLayoutInfo().heightPercent = 0.002f;
            layout_2.findViewById(R.id.slidingUpTabLine).setLayoutParams(param);

            if(isCompactLayout()) {
                PercentRelativeLayout.LayoutParams paramUp = (PercentRelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
                paramUp.getPercentLayoutInfo().heightPercent = 0.86f;
                viewPagerUp.setLayoutParams(paramUp);
            }else{
                PercentRelativeLayout.LayoutParams paramUp = (PercentRelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
                paramUp.getPercentLayoutInfo().heightPercent = 0.757f;
                viewPagerUp.setLayoutParams(paramUp);
            }

            PercentRelativeLayout.LayoutParams paramD = (PercentRelativeLayout.LayoutParams) slidingDownTabLayout.getLayoutParams();
            paramD.getPercentLayoutInfo().heightPercent = 0.0f;
            slidingDownTabLayout.setLayoutParams(paramD);

            paramD = (PercentRelativeLayout.LayoutParams) layout_2.findViewById(R.id.slidingDownTabLine).getLayoutParams();
            paramD.getPercentLayoutInfo().heightPercent = 0.0f;
            layout_2.findViewById(R.id.slidingDownTabLine).setLayoutParams(paramD);

            paramD = (PercentRelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
            paramD.getPercentLayoutInfo().heightPercent = 0.0f;
            viewPagerDown.setLayoutParams(paramD);

            // Expanding a pager onto the odd-lot page retitles the order button; split state
            // resets it through changeOrderText(null).
            if (mUpFunction[mPagePositionUp].equals(newFunCode)) {
                changeOrderText(newFunCode);
            }



        } else if (mWindowState == 1) {
            if (needTrackExpand) {
                BehaviorUtility.getInstance().addToQueueWithDetailFrameDoubleViewExpand(mDownFunction, mPagePositionDown, expandFromTab, stkItemList.get(itemPosition));
            }
            PercentRelativeLayout.LayoutParams param = (PercentRelativeLayout.LayoutParams) slidingUpTabLayout.getLayoutParams();
            param.getPercentLayoutInfo().heightPercent = 0.0f;
            slidingUpTabLayout.setLayoutParams(param);

            param = (PercentRelativeLayout.LayoutParams) layout_2.findViewById(R.id.slidingUpTabLine).getLayoutParams();
            param.getPercentLayoutInfo().heightPercent = 0.0f;
            layout_2.findViewById(R.id.slidingUpTabLine).setLayoutParams(param);

            PercentRelativeLayout.LayoutParams paramU = (PercentRelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
            paramU.getPercentLayoutInfo().heightPercent = 0.0f;
            viewPagerUp.setLayoutParams(paramU);

            paramU = (PercentRelativeLayout.LayoutParams) slidingDownTabLayout.getLayoutParams();
            paramU.getPercentLayoutInfo().heightPercent = 0.04f;
            slidingDownTabLayout.setLayoutParams(paramU);

            paramU = (PercentRelativeLayout.LayoutParams) layout_2.findViewById(R.id.slidingDownTabLine).getLayoutParams();
            paramU.getPercentLayoutInfo().heightPercent = 0.002f;
            layout_2.findViewById(R.id.slidingDownTabLine).setLayoutParams(paramU);

            if(isCompactLayout()) {
                PercentRelativeLayout.LayoutParams paramDw = (PercentRelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
                paramDw.getPercentLayoutInfo().heightPercent = 0.86f;
                viewPagerDown.setLayoutParams(paramDw);
            }else{
                PercentRelativeLayout.LayoutParams paramDw = (PercentRelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
                paramDw.getPercentLayoutInfo().heightPercent = 0.757f;
                viewPagerDown.setLayoutParams(paramDw);
            }

            if (mDownFunction[mPagePositionDown].equals(newFunCode)) {
                changeOrderText(newFunCode);
            }
        } else {
            PercentRelativeLayout.LayoutParams paramUp = (PercentRelativeLayout.LayoutParams) slidingUpTabLayout.getLayoutParams();
            paramUp.getPercentLayoutInfo().heightPercent = 0.04f;
            slidingUpTabLayout.setLayoutParams(paramUp);

            paramUp = (PercentRelativeLayout.LayoutParams) layout_2.findViewById(R.id.slidingUpTabLine).getLayoutParams();
            paramUp.getPercentLayoutInfo().heightPercent = 0.002f;
            layout_2.findViewById(R.id.slidingUpTabLine).setLayoutParams(paramUp);

            if(isCompactLayout()) {
                PercentRelativeLayout.LayoutParams paramUT = (PercentRelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
                paramUT.getPercentLayoutInfo().heightPercent = 0.41f;
                viewPagerUp.setLayoutParams(paramUT);
            }else{
                PercentRelativeLayout.LayoutParams paramUT = (PercentRelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
                paramUT.getPercentLayoutInfo().heightPercent = 0.35f;
                viewPagerUp.setLayoutParams(paramUT);
            }

            PercentRelativeLayout.LayoutParams paramD = (PercentRelativeLayout.LayoutParams) slidingDownTabLayout.getLayoutParams();
            paramD.getPercentLayoutInfo().heightPercent = 0.04f;
            slidingDownTabLayout.setLayoutParams(paramD);

            paramD = (PercentRelativeLayout.LayoutParams) layout_2.findViewById(R.id.slidingDownTabLine).getLayoutParams();
            paramD.getPercentLayoutInfo().heightPercent = 0.002f;
            layout_2.findViewById(R.id.slidingDownTabLine).setLayoutParams(paramD);

            if(isCompactLayout()) {
                PercentRelativeLayout.LayoutParams paramDT = (PercentRelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
                paramDT.getPercentLayoutInfo().heightPercent = 0.41f;
                viewPagerDown.setLayoutParams(paramDT);
            }else{
                PercentRelativeLayout.LayoutParams paramDT = (PercentRelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
                paramDT.getPercentLayoutInfo().heightPercent = 0.365f;
                viewPagerDown.setLayoutParams(paramDT);
            }

            // Split state restores the regular order label whatever page is selected.
            changeOrderText(null);
        }

        expandFromTab = false;
        needTrackExpand = false;

        // Expanding the pager whose selected page is the odd-lot tab uses up the badge: the
        // preference becomes false, the badge position is set to -1 and the icons are reset, so
        // the badge does not come back on the next screen.
        if (show_newfun_icon && mUpFunction[mPagePositionUp].equals(newFunCode)) {
            if (mWindowState == 0) {
                final SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                sharePreferenceManager.loadPreference();
                sharePreferenceManager.putBoolean(SharePreferenceKey.DOUBLE_NEW_FUNCTION, false);
                show_newfun_icon = false;
                slidingUpTabLayout.setPositionAndDrawable(-1, drawableNewFun, sizeIcon);
                slidingUpTabLayout.ResetIcon();
            }

            slidingUpTabLayout.refreshTab(mPagePositionUp, ((mWindowState == 0) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                    , mWindowState == 0, drawableHighLight);
        } else {
            slidingUpTabLayout.refreshTab(mPagePositionUp, ((mWindowState == 0) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                    , mWindowState == 0, drawableHighLight);
        }

        if (show_newfun_icon && mDownFunction[mPagePositionDown].equals(newFunCode)) {
            if (mWindowState == 1) {
                final SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                sharePreferenceManager.loadPreference();
                sharePreferenceManager.putBoolean(SharePreferenceKey.DOUBLE_NEW_FUNCTION, false);
                show_newfun_icon = false;
                slidingDownTabLayout.setPositionAndDrawable(-1, drawableNewFun, sizeIcon);
                slidingDownTabLayout.ResetIcon();
            }

            slidingDownTabLayout.refreshTab(mPagePositionDown, ((mWindowState == 1) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                    , mWindowState == 1, drawableHighLight);
        } else {
            slidingDownTabLayout.refreshTab(mPagePositionDown, ((mWindowState == 1) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                    , mWindowState == 1, drawableHighLight);
        }



    }

    /**
     * Fills the code and time labels from the current item; a null field shows "--", and an
     * exception, such as an index outside the list, shows "-" and "--/-- --:--:--".
     */
    private void setCodeAndTime() {
        try {
            mTextStockID.setText(stkItemList.get(itemPosition).code);
            STKItem item = stkItemList.get(itemPosition);

            mTextStockTime.setText(String.format("%s/%s %s:%s:%s",
                    (item.month == null) ? "--" : item.month,
                    (item.day == null) ? "--" : item.day,
                    (item.hour == null) ? "--" : item.hour,
                    (item.minute == null) ? "--" : item.minute,
                    (item.second == null) ? "--" : item.second));
        } catch (Exception e) {
            mTextStockID.setText("-");
            mTextStockTime.setText("--/-- --:--:--");
        }
    }

    /**
     * Finds the header by the class-name tag that onActivityCreated uses when adding it;
     * subclasses override this together with createQuotePriceFragment.
     */
    protected BaseFragment findQuotePriceFragment() {
        return (BaseFragment) getChildFragmentManager().findFragmentByTag(QuotePriceFrame.class.getName());
    }

    /**
     * Subclass hook; returning true makes resetWindow and onCreateView use the compact heights and
     * hides the bottom bar.
     */
    protected Boolean isCompactLayout() {
        return false;
    }

    protected BaseFragment createQuotePriceFragment() {
        return new QuotePriceFrame();
    }

    /**
     * Removes the native stock-info fragment kept from the last 1025 request, if there is one.
     */
    protected void removeNativeStockInfo() {
        if (nativeStockInfo == null)
            return;
        getChildFragmentManager().beginTransaction().remove(nativeStockInfo).commit();
    }

    /**
     * Stores a snapshot reply or local error item in the list and then does all view work through
     * runOnUiThread, because the reply callback's thread is not fixed here. The UI part can
     * rebuild tabs, refreshes the header and pages, and subscribes to pushes.
     */
    private void update(STKItem stock) {
        // compositeItemTable maps a code to its list index; the item is read back from the list so
        // that finalStock is the stored instance.
        stkItemList.set(compositeItemTable.getInt(stock.code), stock);
        stock = stkItemList.get(compositeItemTable.getInt(stock.code));
        Bundle bundle = Utility.getCompositeData();
        bundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemPosition);
        bundle.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, stkItemList.get(itemPosition));
        bundle.putParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST, stkItemList);
        Bundle dataFrame = new Bundle();
        dataFrame.putBoolean("IsStockDetailFrame", true);

        final STKItem finalStock = stock;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Work queued before onDestroyView can still run afterwards; isExit makes it do
                // nothing.
                if (isExit)
                    return;

                // The title shows the code when name is null, when marketType is null, or when
                // marketType is 11, 12 or 13, and the name otherwise.
                if (finalStock.name == null) {
                    actionBarView.setTextName(finalStock.code);
                } else if (finalStock.marketType != null &&
                        !finalStock.marketType.equals("11") &&
                        !finalStock.marketType.equals("12") &&
                        !finalStock.marketType.equals("13")) {
                    actionBarView.setTextName(finalStock.name);
                } else {
                    actionBarView.setTextName(finalStock.code);
                }
                // The pause dialog check and the pre-price switch run before the labels, using the
                // newly stored item.
                Utility.setPauseDialog(activity, finalStock);
                if (CommonInfo.isDelayItem(finalStock) == false) {
                    host.switchPrePrice(finalStock.productStatus);
                }
                setCodeAndTime();
                FinanceListUtility.setDaytrade_icon(finalStock, daytrade_icon);

                // Tab rebuild: the function lists are fetched for this stock, OddLot is dropped
                // when productStatus has bit 0x4000 clear, and a pager's adapter is replaced only
                // when its list changed. The page is chosen by the code the user had selected.
                if (isNeedReloadTab) {
                    isNeedReloadTab = false;

                    final Message msg = handler.obtainMessage();
                    final String[] oldUpFunction = mUpFunction;
                    // oldUpFunction keeps the previous list for the comparison below.
                    mUpFunction = Utility.getCode(activity, finalStock, "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");

                    if (stkItemList.get(itemPosition).productStatus != null
                            && (Long.valueOf(stkItemList.get(itemPosition).productStatus) & 0x4000) == 0) {
                        for (int i = 0; i < mUpFunction.length; i++) {
                            if (mUpFunction[i].equals("OddLot")) {
                                ArrayList<String> temp = new ArrayList<>(Arrays.asList(mUpFunction));
                                temp.remove(i);
                                mUpFunction = new String[temp.size()];
                                for (int j = 0; j < temp.size(); j++) {
                                    mUpFunction[j] = temp.get(j);
                                }
                                mUpPageCount = mUpFunction.length;
                            }
                        }
                    }

                    // The lists are compared by length and then entry by entry, so a reordering
                    // with the same entries also counts as a change and triggers a rebuild.
                    boolean notEqual = true;
                    if (mUpFunction != null) {
                        if (oldUpFunction.length == mUpFunction.length) {
                            notEqual = false;
                            for (int i = 0; i < oldUpFunction.length; i++) {
                                if (!oldUpFunction[i].equals(mUpFunction[i])) {
                                    notEqual = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Chooses the upper page: the index of UpFuncName when it is listed, otherwise
                    // RTDiagram's index, otherwise 1. Example: [A, RTDiagram, B] gives 2 with
                    // UpFuncName "B" and 1 with "X". With a one-entry list the default 1 is
                    // clamped to 0.
                    boolean isPagePositionUp = false;
                    int iUp = 1;
                    for (int i = 0; i < mUpFunction.length; i++) {
                        if (mUpFunction[i].equals(UpFuncName)) {
                            iUp = i;
                            isPagePositionUp = true;
                            break;
                        }
                    }
                    if (iUp > mUpFunction.length - 1) {
                        iUp = mUpFunction.length - 1;
                    } else if (!isPagePositionUp) {
                        for (int i = 0; i < mUpFunction.length; i++) {
                            if (mUpFunction[i].equalsIgnoreCase("RTDiagram")) {
                                iUp = i;
                                break;
                            }
                        }
                    }
                    mPagePositionUp = iUp;

                    // When the pager already shows the chosen page, the keep flag is cleared here,
                    // because the stock-change selection it was set for is already in place.
                    if (iUp == viewPagerUp.getCurrentItem()) {
                        NeedKeepUp = false;
                    }

                    // The titles are rebuilt only on a changed list; otherwise the existing
                    // adapter and pages stay in place.
                    if (notEqual) {
                        mUpPageCount = mUpFunction.length;
                        mUpSimpleFunction = new String[mUpPageCount];
                        for (int i = 0; i < mUpPageCount; i++) {
                            mUpSimpleFunction[i] = "Simple_" + mUpFunction[i];
                        }
                        viewPagerAdapterUp.setTabName(mUpSimpleFunction);
                        // Listeners are detached while the adapter is replaced and the page set,
                        // so the selections this causes neither overwrite UpFuncName nor save a
                        // page to preferences; they are attached again at the end.
                        viewPagerUp.removeOnPageChangeListener(pageUpListener);
                        slidingUpTabLayout.removeOnTabSelectedListener(tabUpListener);
                        viewPagerUp.setAdapter(viewPagerAdapterUp);
                        upTab = null;
                        viewPagerUp.setCurrentItem(iUp);
                        // Rebinding the tabs recreates them from the new titles; the highlight
                        // index is -1 when the odd-lot tab is absent.
                        slidingUpTabLayout.setupWithViewPager(viewPagerUp, true);
                        int index = new ArrayList<>(Arrays.asList(mUpSimpleFunction)).indexOf(HIGHTLIGHT_FUNCTION);
                        slidingUpTabLayout.sethighlight_tab(index);
                        viewPagerUp.addOnPageChangeListener(pageUpListener);
                        slidingUpTabLayout.addOnTabSelectedListener(tabUpListener);
                    }
                    // arg1 and arg2 carry the chosen pages; the message is sent only after both
                    // pagers are set up, and it selects the pages again and redraws their icons as
                    // a later handler message.
                    msg.arg1 = iUp;
                    BaseFragment tempFragment = viewPagerAdapterUp.getCurrentFragment(getChildFragmentManager(), mPagePositionUp);
                    if (tempFragment != null) {
                        tempFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
                    }

                    // The lower pager follows the same steps, but its fallback page differs from
                    // the upper one.
                    final String[] oldDownFunction = mDownFunction;
                    mDownFunction = Utility.getCode(activity, finalStock, "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");

                    if (stkItemList.get(itemPosition).productStatus != null
                            && (Long.valueOf(stkItemList.get(itemPosition).productStatus) & 0x4000) == 0) {
                        for (int i = 0; i < mDownFunction.length; i++) {
                            if (mDownFunction[i].equals("OddLot")) {
                                ArrayList<String> temp = new ArrayList<>(Arrays.asList(mDownFunction));
                                temp.remove(i);
                                mDownFunction = new String[temp.size()];
                                for (int j = 0; j < temp.size(); j++) {
                                    mDownFunction[j] = temp.get(j);
                                }
                                mDownPageCount = mDownFunction.length;
                            }
                        }
                    }

                    notEqual = true;
                    if (mDownFunction != null) {
                        if (oldDownFunction.length == mDownFunction.length) {
                            notEqual = false;
                            for (int i = 0; i < oldDownFunction.length; i++) {
                                if (!oldDownFunction[i].equals(mDownFunction[i])) {
                                    notEqual = true;
                                    break;
                                }
                            }
                        }
                    }

                    // The lower fallback is 1 when BestFiveFrame is listed, wherever it sits, and
                    // 0 otherwise, and a listed DownFuncName wins. Example: [A, BestFiveFrame, C]
                    // with no remembered name gives 1, and with DownFuncName "C" gives 2.
                    boolean isPagePositionDown = false;
                    ArrayList<String> downList = new ArrayList<>(Arrays.asList(mDownFunction));
                    if (downList.contains(defultDown))
                        isPagePositionDown = true;
                    int iDown = isPagePositionDown ? 1 : 0;
                    for (int i = 0; i < mDownFunction.length; i++) {
                        if (mDownFunction[i].equals(DownFuncName)) {
                            iDown = i;
                            break;
                        }
                    }
                    // mPagePositionDown is stored after clamping, so it stays in range.
                    if (iDown > mDownFunction.length - 1) {
                        iDown = mDownFunction.length - 1;
                    }
                    mPagePositionDown = iDown;

                    // As in the upper pager, the keep flag is cleared when the pager already shows
                    // the chosen page.
                    if (iDown == viewPagerDown.getCurrentItem()) {
                        NeedKeepDown = false;
                    }

                    if (notEqual) {
                        mDownPageCount = mDownFunction.length;
                        mDownSimpleFunction = new String[mDownPageCount];
                        for (int i = 0; i < mDownPageCount; i++) {
                            mDownSimpleFunction[i] = "Simple_" + mDownFunction[i];
                        }
                        viewPagerAdapterDown.setTabName(mDownSimpleFunction);
                        viewPagerDown.removeOnPageChangeListener(pageDownListener);
                        slidingDownTabLayout.removeOnTabSelectedListener(tabDownListener);
                        viewPagerDown.setAdapter(viewPagerAdapterDown);
                        downTab = null;
                        viewPagerDown.setCurrentItem(iDown);
                        slidingDownTabLayout.setupWithViewPager(viewPagerDown, true);
                        int index = new ArrayList<>(Arrays.asList(mDownSimpleFunction)).indexOf(HIGHTLIGHT_FUNCTION);
                        slidingDownTabLayout.sethighlight_tab(index);
                        viewPagerDown.addOnPageChangeListener(pageDownListener);
                        slidingDownTabLayout.addOnTabSelectedListener(tabDownListener);
                    }
                    // Only one scroll message is sent for both pagers, after the lower arg2 is
                    // filled.
                    msg.arg2 = iDown;
                    msg.what = HANDLER_SCROLL_TAB;
                    handler.sendMessageDelayed(msg, 0);
                    tempFragment = viewPagerAdapterDown.getCurrentFragment(getChildFragmentManager(), mPagePositionDown);
                    if (tempFragment != null) {
                        tempFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
                    }
                }

                // Every update, whether or not the tabs were rebuilt, feeds the item to the header
                // and the selected pages; each page then gets onActivityResult with
                // BehaviorUtility.requestCode after its refresh.
                mQuotePrice.setSTKItem(finalStock);
                ResetKeyBoard();
                mQuotePrice.refreshData();

                BaseFragment tempUp = viewPagerAdapterUp.getCurrentFragment(getChildFragmentManager(), mPagePositionUp);
                if (tempUp != null) {
                    tempUp.setSTKItem(finalStock);
                    ResetKeyBoard();
                    tempUp.refreshData();
                    tempUp.onActivityResult(BehaviorUtility.requestCode, 0, null);

                    // When the selected upper page is StockInfoMenu and a 1025 bundle is kept,
                    // that page's selectIndex is restored, defaulting to 0.
                    int temp = Arrays.asList(mUpFunction).indexOf("StockInfoMenu");
                    if ((temp == mPagePositionUp) && (tempBundle != null)) {
                        ((StockInfoMenu_New1) tempUp).setSelectIndex(tempBundle.getInt("selectIndex", 0));
                    }
                }

                BaseFragment tempDown = viewPagerAdapterDown.getCurrentFragment(getChildFragmentManager(), mPagePositionDown);
                if (tempDown != null) {
                    tempDown.setSTKItem(finalStock);
                    ResetKeyBoard();
                    tempDown.refreshData();
                    tempDown.onActivityResult(BehaviorUtility.requestCode, 0, null);
                }

                // An open stock-info overlay receives the same item and refreshes, like the pages.
                if (stock_info_view.getVisibility() == View.VISIBLE) {
                    Fragment f = getChildFragmentManager().findFragmentById(R.id.stock_info_view);
                    if (f != null) {
                        BaseFragment baseFragment = (BaseFragment) f;
                        baseFragment.setSTKItem(finalStock);
                        baseFragment.refreshData();
                    }
                }

                updateDefaultFunctions();

                refreshRightMenu();

                // Only an item without error subscribes: the push observer is added once, the code
                // is registered on the server getServerName returns with false, and the odd-lot
                // snapshot is requested.
                if (finalStock.error == null) {
                    if (!NetworkManager.getInstance().hasObserver(push)) {
                        NetworkManager.getInstance().addObserver(push);
                    }
                    PublishTelegram pt = PublishTelegram.getInstance();
                    String topicName = pt.getServerName(finalStock.code, false);
                    pt.register(topicName, finalStock.code);

                    queryOddLot();
                }

            }
        });
    }

    /**
     * Merges an odd-lot snapshot into the shown item only when its code is the shown code plus
     * ".OD", sends the same original/update pair a push would, and registers the odd-lot code for
     * pushes when the base item has no error. A reply for any other stock is ignored.
     */
    private void updateOdd(STKItem stock) {
        if (stock.code.endsWith(".OD") && stkItemList.get(itemPosition).code.equals(stock.code.substring(0, stock.code.length() - 3))) {
            STKItem temp = stkItemList.get(itemPosition);
            STKItemUtility.updateItem(temp, stock);
            // originTemp is the list item stored under the base code; its error decides whether
            // the odd-lot code is registered.
            STKItem originTemp = stkItemList.get(compositeItemTable.getInt(stock.code.substring(0, stock.code.length() - 3)));

            STKItem original = new STKItem();
            STKItemUtility.copyItem(original, stkItemList.get(itemPosition));

            Message msg = new Message();
            msg.what = HANDLER_PUSH_DATA;
            Bundle bundle = new Bundle();
            bundle.putParcelable("Original", original);
            bundle.putParcelable("Update", stock);
            msg.setData(bundle);
            handler.sendMessage(msg);

            if (originTemp.error == null) {
                if (!NetworkManager.getInstance().hasObserver(push)) {
                    NetworkManager.getInstance().addObserver(push);
                }
                PublishTelegram pt = PublishTelegram.getInstance();
                String topicName = pt.getServerName(stock.code, false);
                pt.register(topicName, stock.code, false, null);
            }
        }
    }

    /**
     * Places the floating button at the top right with y set to 960 on tendyLayoutParams; a tap
     * passes the current stock code and 1 to TradeImpl.other.setTendy.
     */
    @Override
    protected void setupTendyButton() {
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120);
        TendyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nowStkCode = stkItemList.get(itemPosition).code;
                TradeImpl.other.setTendy(activity,1, nowStkCode);
            }
        });

        WindowManager.LayoutParams p = tendyLayoutParams;
        p.gravity = Gravity.RIGHT | Gravity.TOP;
        p.y = 960;
    }

    /**
     * Acts only on status 0, and only when its server belongs to the shown stock: the snapshot
     * server gets a fresh query, while the push server gets the code registered again, plus the
     * ".OD" code when productStatus has bit 0x4000 set.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        if (status.status == 0) {
            PublishTelegram pt = PublishTelegram.getInstance();
            if (stkItemList == null) {
                return;
            }
            STKItem item = stkItemList.get(itemPosition);
            if (status.serverName.equals(pt.getServerName(item.code, true))) {
                // isQuery is cleared first, so query sends even if an earlier request is still
                // marked as pending.
                isQuery = false;
                query();
            } else if (status.serverName.equals(pt.getServerName(item.code, false))) {
                pt.register(pt.getServerName(item.code, false), item.code);
                String productStatus = item.productStatus;
                if (productStatus != null && (Long.valueOf(productStatus) & 0x4000L) > 0L) {
                    pt.register(pt.getServerName(item.code, false), item.code + ".OD", false, null);
                }
            }
        }
    }

    /**
     * Gives the header a new item and refreshes it without touching the pager pages.
     */
    @Override
    protected void notifyStockChange(STKItem item) {
        mQuotePrice.setSTKItem(item);
        ResetKeyBoard();
        mQuotePrice.refreshData();
    }

    /**
     * Stops the push observer for the old stock. In full-back mode observers are told of the stock
     * change; otherwise every created page gets the new item and changeStock, and a query follows.
     * NeedKeepUp and NeedKeepDown keep the remembered page names through the tab rebuild that the
     * reply starts.
     */
    @Override
    protected void onStockChange(STKItem stock) {
        NetworkManager.getInstance().removeObserver(push);
        PublishTelegram pt = PublishTelegram.getInstance();
        pt.deregister("P");


        if (AppInfo.info.getBoolean(AppInfoKey.IS_FULL_BACK)) {
            AppInfo.observer.notifyObserver(EnumSet.ObserverType.STOCK_CHANGE, null, null);
        } else {

            host.switchDelayHint(CommonInfo.isDelayItem(stkItemList.get(itemPosition)));

            setCodeAndTime();
            STKItem finalStock = stkItemList.get(itemPosition);

            for (int i = 0; i < mUpFunction.length; i++) {
                BaseFragment tempUp = viewPagerAdapterUp.getCurrentFragment(getChildFragmentManager(), i);
                if (tempUp != null) {
                    tempUp.setSTKItem(finalStock);

                    tempUp.changeStock();
                }
            }

            for (int i = 0; i < mDownFunction.length; i++) {
                BaseFragment tempDown = viewPagerAdapterDown.getCurrentFragment(getChildFragmentManager(), i);
                if (tempDown != null) {
                    tempDown.setSTKItem(finalStock);
                    tempDown.changeStock();
                }
            }

            if (stock_info_view.getVisibility() == View.VISIBLE) {
                if (nativeStockInfo != null) {
                    nativeStockInfo.setSTKItem(stkItemList.get(itemPosition));
                    nativeStockInfo.refreshData();
                }
            }

            // The reply's update rebuilds the tabs because isNeedReloadTab is set, and the keep
            // flags stop the rebuild's selections from replacing UpFuncName and DownFuncName.
            isNeedReloadTab = true;
            NeedKeepUp = true;
            NeedKeepDown = true;

            query();
        }
    }

    /**
     * Reuses a header kept by the fragment manager, looked up by class name (QuotePriceFrameV2 in
     * multiple-window mode); only when none exists is a new one given dataFrame and added to
     * comprehensive_view_top.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle dataFrame = new Bundle();
        dataFrame.putSerializable("stkItem", stkItemList);
        dataFrame.putInt("currentPosition", itemPosition);
        dataFrame.putBoolean("Composite", true);
        if (arguments.getBoolean("Custom")) {
            dataFrame.putBoolean("Custom", true);
        } else {
            dataFrame.putBoolean("Custom", false);
        }
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            mQuotePrice = (BaseFragment) getChildFragmentManager().findFragmentByTag(QuotePriceFrameV2.class.getName());
        } else {
            mQuotePrice = findQuotePriceFragment();
        }
        if (mQuotePrice == null) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                mQuotePrice = new QuotePriceFrameV2();
            } else {
                mQuotePrice = createQuotePriceFragment();
            }
            mQuotePrice.setArguments(dataFrame);
            getChildFragmentManager().beginTransaction().add(R.id.comprehensive_view_top, mQuotePrice, mQuotePrice.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, mQuotePrice.getClass().getName(),
                    dataFrame);
        }
    }

    /**
     * Dispatches on requestCode; branches 200, 1000, 1001, 1004, 1010, 1031, 1025 and 1011 read
     * extras from data, and 1003 acts only when data is null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stores the function code; onResume then selects that upper page and adjusts the window
        // state.
        if (requestCode == 200) {
            lastFunctionCode = data.getStringExtra("FUNCTION_CODE");


        } else if (requestCode == 101) {
            DratetoPopwindow.getCommonAddCustom(activity, host, arguments, stkItemList.get(itemPosition), false);
        } else if (requestCode == 102) {
            // Orders the current stock: marketType 05 is refused with a message. An expanded
            // odd-lot page uses price type 17, and when odd-lot trading is not open the
            // ORDER_VOICE_DIALOG menu action runs instead of the order.
            STKItem stockItem = stkItemList.get(itemPosition);
            if (!TextUtils.isEmpty(stockItem.marketType) && "05".equals(stockItem.marketType)) {
                ToastUtility.showMessage(activity, TradeImpl.accInfo.getMessage("O_STOCK_UNAVAILBLE"));
                return;
            }
            int price_type = 0;
            if (isOddLotPage()) {
                price_type = 17;
            }

            if(price_type == 17 && !TradeImpl.accInfo.isOpenOddLotTrading()) {
                MainUtility.doMenuAction(activity, "ORDER_VOICE_DIALOG", "",host, null);
            } else {
                TradeImpl.order.order(activity, stockItem, price_type,"");
            }
        } else if (requestCode == 1000) {
            // Forwards to the page whose code equals FUNCTION_CODE, checking the upper list before
            // the lower, and passes the Intent only when resultCode is 1. It stops at the first
            // matching code even when that page is not created yet.
            lastFunctionCode = data.getStringExtra("FUNCTION_CODE");
            for (int i = 0; i < mUpFunction.length; i++) {
                if (lastFunctionCode != null && mUpFunction[i].equals(lastFunctionCode)) {
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(
                            "android:switcher:" + R.id.comprehensive_view_page_up + ":" + i);
                    if (fragment != null)
                        fragment.onActivityResult(1000, resultCode,
                                (resultCode == 1) ? data : null);
                    return;
                }
            }
            for (int i = 0; i < mDownFunction.length; i++) {
                if (lastFunctionCode != null && mDownFunction[i].equals(lastFunctionCode)) {
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(
                            "android:switcher:" + R.id.comprehensive_view_page_down + ":" + i);
                    if (fragment != null)
                        fragment.onActivityResult(1000, resultCode,
                                (resultCode == 1) ? data : null);
                    return;
                }
            }
        } else if (requestCode == 1001) {
            // Looks only in the upper pager and forwards the result to a created matching page
            // under request code 100.
            lastFunctionCode = data.getStringExtra("FUNCTION_CODE");
            if (mUpFunction != null) {
                for (int i = 0; i < mUpFunction.length; i++) {
                    if (lastFunctionCode != null && mUpFunction[i].equals(lastFunctionCode)) {
                        Fragment fragment = getChildFragmentManager().findFragmentByTag(
                                "android:switcher:" + R.id.comprehensive_view_page_up + ":" + i);
                        if (fragment != null) {
                            fragment.onActivityResult(100, resultCode, data);
                            return;
                        }
                    }
                }
            }
        } else if (requestCode == 1002) {
            // 1002 and 1003 both change the stock through selectStockItem, with true and false as
            // its second argument.
            selectStockItem(resultCode, true);
        } else if (requestCode == 1003 && data == null) {
            // Only the quote header's page (no Intent) moves the stock; MinutePrice sends its container id on 1003.
            selectStockItem(resultCode, false);
        } else if (requestCode == 1004) {
            // Only moves itemPosition; nothing is refreshed here.
            itemPosition = data.getIntExtra("ItemPosition", 0);
        } else if (requestCode == 1010) {
            // Stored for the next upper pages created, which receive it as an argument.
            Transactionstate = data.getIntExtra("TransactionState", 0);
        } else if (requestCode == 1031) {
            // Remembers the back position and forwards the request to the selected page that is a
            // StockInfoMenu_New1, checking the upper pager first.
            needShowBackView = true;
            groupPos = data.getIntExtra("NativeBackGroup", 0);
            indexPos = data.getIntExtra("NativeBackIndex", 0);

            if (this.viewPagerAdapterUp.getCurrentFragment(getChildFragmentManager(), mPagePositionUp) instanceof StockInfoMenu_New1) {
                this.viewPagerAdapterUp.getCurrentFragment(getChildFragmentManager(), mPagePositionUp).onActivityResult(1031, 0, data);

            } else if (this.viewPagerAdapterDown.getCurrentFragment(getChildFragmentManager(), mPagePositionDown) instanceof StockInfoMenu_New1) {
                this.viewPagerAdapterDown.getCurrentFragment(getChildFragmentManager(), mPagePositionDown).onActivityResult(1031, 0, data);
            }
        } else if (requestCode == 1025) {
            // Opens the stock-info overlay: earlier overlay fragments are removed.
            // StockInfo_Content is added, or StockInfoContentViewPager when IS_NATIVE_STOCK_INFO
            // is "true", and it gets the result extras. The bottom bar is hidden, and the extras
            // are copied to tempBundle.
            Bundle b = data.getExtras();

            String native_stock_info = configProperties.getProperty("IS_NATIVE_STOCK_INFO");
            StockInfo_Content content = new StockInfo_Content();
            removeNativeStockInfo();
            FragmentManager fm = getChildFragmentManager();
            Fragment f = fm.findFragmentById(R.id.stock_info_view);
            // A back position saved by 1031 goes to the new native view once, and needShowBackView
            // is reset so it is not sent again.
            if ("true".equals(native_stock_info)) {
                nativeStockInfo = new StockInfoContentViewPager();
                if (needShowBackView) {
                    needShowBackView = false;
                    Intent it = new Intent();
                    it.putExtra("NativeBackGroup", groupPos);
                    it.putExtra("NativeBackIndex", indexPos);
                    it.putExtra("functionID", b.getString("functionID"));
                    nativeStockInfo.onActivityResult(1031, 1, it);
                }
            }

            if (f != null) {
                fm.beginTransaction().remove(f).commit();
            }

            if (!"true".equals(native_stock_info)) {
                fm.beginTransaction().add(R.id.stock_info_view, content).commitAllowingStateLoss();
                content.setBundle(b);
            } else {
                fm.beginTransaction().add(R.id.stock_info_view, nativeStockInfo).commitAllowingStateLoss();
                nativeStockInfo.setBundle(b);
            }

            // The overlay covers the screen until beforeMenuItemClick or the back key hides it
            // again.
            stock_info_view.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.GONE);
            tempBundle = new Bundle();
            tempBundle.putAll(b);

        } else if (requestCode == 1026) {
            // Closes the stock-info overlay the same way a menu item click does.
            beforeMenuItemClick();
        } else if (requestCode == 1011) {
            // Replaces the bottom codes and names that changeOrderText and hasOrderBottomFunc
            // search.
            bottomCodeArray = data.getStringArrayExtra("bottomCodeArray");
            bottomNameArray = data.getStringArrayExtra("bottomNameArray");
        }
    }

    /**
     * A long-click entry into the technical diagram keeps the right menu open, and each snapshot
     * reply then jumps to its TechniqueDiagram entry.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (arguments.getBoolean("isLongClickTechDiagram", false)) {
            keepRightMenuOpen = true;
        }
    }

    /**
     * Loads the disabled set once, clears or restores the page state, and prepares the icons and
     * sizes that the tab refreshes use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The set is built only once for each instance, even if onCreate runs again.
        if (methodSet == null) {
            methodSet = new HashSet<>();
            String strTemp = CommonUtility.getConfigProperties(activity).getProperty("DISABLE_BEST_FIVE", "");

            if (strTemp.length() > 0) {
                String[] temp = strTemp.split(",");
                Collections.addAll(methodSet, temp);
            }
        }

        // A new screen drops the saved page indices so that it opens on the default pages, and
        // asks for a tab reload when the item has no marketType yet; a restored instance reads its
        // function arrays back, although onCreateView computes them again.
        if (savedInstanceState == null) {
            final SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
            sharePreferenceManager.loadPreference();
            sharePreferenceManager.remove("StockDetailFrameUpCurrentPage");
            sharePreferenceManager.remove("StockDetailFrameDownCurrentPage");
            if (!stkItemList.isEmpty() && stkItemList.get(itemPosition).marketType == null) {
                isNeedReloadTab = true;
            }
        } else {
            mUpFunction = savedInstanceState.getStringArray("UpFunction");
            mDownFunction = savedInstanceState.getStringArray("DownFunction");
        }

        drawableShrink = activity.getResources().getDrawable(R.drawable.ic_shrink_pressed);
        drawableExpand = activity.getResources().getDrawable(R.drawable.ic_expand_v3_pressed);
        drawableHighLight = activity.getResources().getDrawable(R.drawable.ic_shrink_v2_normal);
        drawableNewFun = activity.getResources().getDrawable(R.drawable.icon_new_mid);

        sizeStock = UICalculator.getRatioWidth(activity, 12);
        sizeIcon = (int) UICalculator.getRatioWidth(activity, 15);

    }

    /**
     * Resets the per-view state and reads the window state, which defaults to split (2). It
     * computes the function arrays and titles, builds both pagers and tab bars, and restores the
     * pages from preferences. It creates the listeners, which onResume attaches, and applies the
     * heights last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        upTab = null;
        downTab = null;
        isExit = false;
        compositeLoaded = true;
        needsNetworkListener = true;
        scrollStateUp = 0;
        scrollStateDown = 0;

        super.onCreateView(inflater, container, savedInstanceState);

        getActionBarView().show();

        host.setBottomMenuEnable(false);
        host.switchDelayHint(CommonInfo.isDelayItem(stkItemList.get(itemPosition)));

        // A window state kept in AppInfo.info by an earlier screen is reused; otherwise split is
        // stored, and onDetach removes the key again.
        if (AppInfo.info.containsKey(AppInfoKey.WINDOWS_STATUS)) {
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
        } else {
            mWindowState = 2;
            AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, 2);
        }

        int status_height = UICalculator.getStatusBarHeight(activity);
        int actionBar_height = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_height);
        // 37% of the screen height left below the status and action bars, published as
        // WINDOWS_HEIGHT. Example: a 2000 px screen with 80 px status and 150 px action bar gives
        // 1770 × 0.37 = 654.9, stored as 654.
        int windows_height = (int) ((UICalculator.getHeight(activity) - status_height - actionBar_height) * 0.37f);

        AppInfo.info.putInt(AppInfoKey.WINDOWS_HEIGHT, windows_height);

        // These registrations are removed in onDestroyView, so updateChange runs only while the
        // view exists.
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // The arrays are fetched for the current item; the page counts must follow them before the
        // adapters are created.
        mUpFunction = Utility.getCode(activity, stkItemList.get(itemPosition), "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
        mUpPageCount = mUpFunction.length;
        mDownFunction = Utility.getCode(activity, stkItemList.get(itemPosition), "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");

        mDownPageCount = mDownFunction.length;

        // When productStatus is present with bit 0x4000 clear, OddLot is taken out of both lists
        // and the page counts follow the shorter arrays; a null productStatus keeps it.
        if (stkItemList.get(itemPosition).productStatus != null
                && (Long.valueOf(stkItemList.get(itemPosition).productStatus) & 0x4000) == 0) {
            for (int i = 0; i < mUpFunction.length; i++) {
                if (mUpFunction[i].equals("OddLot")) {
                    ArrayList<String> temp = new ArrayList<>(Arrays.asList(mUpFunction));
                    temp.remove(i);
                    mUpFunction = new String[temp.size()];
                    for (int j = 0; j < temp.size(); j++) {
                        mUpFunction[j] = temp.get(j);
                    }
                    mUpPageCount = mUpFunction.length;
                }
            }
            for (int i = 0; i < mDownFunction.length; i++) {
                if (mDownFunction[i].equals("OddLot")) {
                    ArrayList<String> temp = new ArrayList<>(Arrays.asList(mDownFunction));
                    temp.remove(i);
                    mDownFunction = new String[temp.size()];
                    for (int j = 0; j < temp.size(); j++) {
                        mDownFunction[j] = temp.get(j);
                    }
                    mDownPageCount = mDownFunction.length;
                }
            }
        }

        // Titles are derived after the OddLot removal, so title i always matches page i.
        mUpSimpleFunction = new String[mUpPageCount];
        for (int i = 0; i < mUpPageCount; i++) {
            mUpSimpleFunction[i] = "Simple_" + mUpFunction[i];
        }
        mDownSimpleFunction = new String[mDownPageCount];
        for (int i = 0; i < mDownPageCount; i++) {
            mDownSimpleFunction[i] = "Simple_" + mDownFunction[i];
        }

        layout_2 = inflater.inflate(R.layout.fragment_stock_detail_frame_double, container, false);
        if (CommonUtility.isLayoutResponseDebug(activity)) {
            CommonUtility.showLayoutResponseTime("StockDetailFrameDouble", layout_2);
        }
        // The guide view is marked as no longer needed each time this screen builds its view.
        final SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        sharePreferenceManager.putBoolean(SharePreferenceKey.NEED_GUIDE_VIEW, false);
        // The root consumes every touch that reaches it, so touches do not fall through to views
        // behind this fragment.
        layout_2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //region Up ViewPager
        viewPagerUp = (DratetoViewPager) layout_2.findViewById(R.id.comprehensive_view_page_up);
        viewPagerAdapterUp = new ViewPagerAdapterUp(getChildFragmentManager());
        viewPagerAdapterUp.setTabName(mUpSimpleFunction);
        viewPagerUp.setAdapter(viewPagerAdapterUp);
        final SharePreferenceManager sharePreferenceManagerUp = new SharePreferenceManager(activity);
        sharePreferenceManagerUp.loadPreference();

        // Without a saved upper page the default is RTDiagram's index, or 1 when RTDiagram is
        // missing; a saved page wins. Any index past the end is clamped below, so a one-page list
        // gives 0.
        int defultUpIndex = 1;

        if (!sharePreferenceManagerUp.contains("StockDetailFrameUpCurrentPage")) {
            for (int i = 0; i < mUpFunction.length; i++) {
                if (mUpFunction[i].equalsIgnoreCase("RTDiagram")) {
                    defultUpIndex = i;
                    break;
                }
            }
        }

        // When the stored badge code differs from newFunCode, the badge flag is removed and the
        // code saved, so a newly badged function shows its badge again (default true).
        String newfun_title =  sharePreferenceManagerUp.getString(SharePreferenceKey.DOUBLE_NEW_FUNCTION_CODE, "");
        if(!newfun_title.equals(newFunCode)) {
            sharePreferenceManagerUp.remove(SharePreferenceKey.DOUBLE_NEW_FUNCTION);
            sharePreferenceManagerUp.putString(SharePreferenceKey.DOUBLE_NEW_FUNCTION_CODE, newFunCode);
        }

        show_newfun_icon = sharePreferenceManagerUp.getBoolean(SharePreferenceKey.DOUBLE_NEW_FUNCTION, true);
        mPagePositionUp = sharePreferenceManagerUp.getInt("StockDetailFrameUpCurrentPage", defultUpIndex);
        mPagePositionUp = sharePreferenceManagerUp.getInt("StockDetailFrameUpCurrentPage", defultUpIndex);
        // A pending back position opens the upper pager on StockInfoMenu when it is listed.
        if ((needShowBackView) && (mUpFunction != null)) {
            for (int i = 0; i < mUpFunction.length; i++) {
                if (mUpFunction[i].equals("StockInfoMenu")) {
                    mPagePositionUp = i;
                    break;
                }
            }
        }
        // The saved page may come from a longer list of another stock, so it is clamped before use
        // and published as COMPOSITE_UP_PAGE.
        if (mPagePositionUp > mUpFunction.length - 1) {
            mPagePositionUp = mUpFunction.length - 1;
        }
        AppInfo.info.putInt(AppInfoKey.COMPOSITE_UP_PAGE, mPagePositionUp);
        //endregion

        //region Down ViewPager
        viewPagerDown = (DratetoViewPager) layout_2.findViewById(R.id.comprehensive_view_page_down);
        viewPagerAdapterDown = new ViewPagerAdapterDown(getChildFragmentManager());
        viewPagerAdapterDown.setTabName(mDownSimpleFunction);
        viewPagerDown.setAdapter(viewPagerAdapterDown);
        // -1 means no lower page was saved; the StockInfoMenu jump and the BestFiveFrame fallback
        // below then fill it in, before the index is clamped to the list.
        mPagePositionDown = sharePreferenceManagerUp.getInt("StockDetailFrameDownCurrentPage", -1);
        if (needShowBackView && (mDownFunction != null)) {
            for (int i = 0; i < mDownFunction.length; i++) {
                if (mDownFunction[i].equals("StockInfoMenu")) {
                    mPagePositionDown = i;
                    break;
                }
            }
        }
        if (mPagePositionDown < 0) {
            ArrayList<String> downList = new ArrayList<>(Arrays.asList(mDownFunction));
            if (downList.contains(defultDown))
                mPagePositionDown = 1;
            else
                mPagePositionDown = 0;
        }
        if (mPagePositionDown > mDownFunction.length - 1) {
            mPagePositionDown = mDownFunction.length - 1;
        }
        AppInfo.info.putInt(AppInfoKey.COMPOSITE_DOWN_PAGE, mPagePositionDown);
        //endregion

        //region TabLayout
        slidingUpTabLayout = (DratetoTabLayout) layout_2.findViewById(R.id.slidingUpTabLayout);
        slidingUpTabLayout.setVisibility(View.VISIBLE);
        slidingUpTabLayout.setupWithViewPager(viewPagerUp, true);
        slidingUpTabLayout.setContentDescription("slidingUpTabLayout");
        // The highlight goes to the odd-lot title, or -1 when the stock has no odd-lot tab.
        int index = new ArrayList<>(Arrays.asList(mUpSimpleFunction)).indexOf(HIGHTLIGHT_FUNCTION);
        slidingUpTabLayout.sethighlight_tab(index);
        slidingDownTabLayout = (DratetoTabLayout) layout_2.findViewById(R.id.slidingDownTabLayout);
        slidingDownTabLayout.setVisibility(View.VISIBLE);
        slidingDownTabLayout.setupWithViewPager(viewPagerDown, true);
        index = new ArrayList<>(Arrays.asList(mDownSimpleFunction)).indexOf(HIGHTLIGHT_FUNCTION);
        slidingDownTabLayout.sethighlight_tab(index);
        //endregion

        if(show_newfun_icon) {
            // The badge is placed only for an index above 0, so an odd-lot page at the first tab
            // or one that is absent gets no badge.
            int position = new ArrayList<String>(Arrays.asList(mUpFunction)).indexOf(newFunCode);
            if(position > 0) {
                slidingUpTabLayout.setPositionAndDrawable(position, drawableNewFun, sizeIcon);
            }

            int downposition = new ArrayList<String>(Arrays.asList(mDownFunction)).indexOf(newFunCode);
            if(downposition > 0) {
                slidingDownTabLayout.setPositionAndDrawable(downposition, drawableNewFun, sizeIcon);
            }
        }
        if(show_newfun_icon) {
            int position = new ArrayList<String>(Arrays.asList(mUpFunction)).indexOf(newFunCode);
            if(position > 0) {
                slidingUpTabLayout.setPositionAndDrawable(position, drawableNewFun, sizeIcon);
            }

            int downposition = new ArrayList<String>(Arrays.asList(mDownFunction)).indexOf(newFunCode);
            if(downposition > 0) {
                slidingDownTabLayout.setPositionAndDrawable(downposition, drawableNewFun, sizeIcon);
            }
        }
        // Skin colour for the bar holding the code and time labels.
        layout_2.findViewById(R.id.codeAndTimeLayout).setBackgroundColor(CommonSkin.Z07);

        mTextStockID = (TextView) layout_2.findViewById(R.id.comprehensive_view_text_stock_id);
        mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeStock);
        mTextStockTime = (TextView) layout_2.findViewById(R.id.comprehensive_view_text_stock_time);
        mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeStock);
        setCodeAndTime();

        daytrade_icon = (ImageView) layout_2.findViewById(R.id.daytrade_icon);
        RelativeLayout.LayoutParams temp = (RelativeLayout.LayoutParams) daytrade_icon.getLayoutParams();
        temp.width = (int) UICalculator.getRatioWidth(activity, 10);
        temp.height = (int) UICalculator.getRatioWidth(activity, 10);

        stock_info_view = (LinearLayout) layout_2.findViewById(R.id.stock_info_view);
        // After recreation the fragment manager may still hold an overlay in stock_info_view; the
        // view is shown again and the bottom bar hidden when it has already been fetched.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.stock_info_view);
        if (f != null) {
            Fragment.instantiate(activity, f.getClass().getName(), tempBundle);
            stock_info_view.setVisibility(View.VISIBLE);
            if (bottom != null) {
                bottom.setVisibility(View.GONE);
            }
        }

        // Extends the tab layout's own page listener so the tab indicator still follows swipes. A
        // swipe refreshes its page when scrolling becomes idle, while a programmatic selection,
        // which happens in idle state, refreshes at once in onPageSelected.
        pageUpListener = new TabLayout.TabLayoutOnPageChangeListener(slidingUpTabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                scrollStateUp = state;

                // Refreshes the settled page only after isPageEnable is set, and always redraws
                // its tab icon.
                if (state == ViewPager.SCROLL_STATE_IDLE && isPageChangeUp) {
                    isPageChangeUp = false;
                    if (isPageEnable) {
                        BaseFragment tempUp = viewPagerAdapterUp.getCurrentFragment(getChildFragmentManager(), mPagePositionUp);
                        if (tempUp != null) {
                            tempUp.setSTKItem(stkItemList.get(itemPosition));
                            tempUp.refreshData();
                            tempUp.onActivityResult(BehaviorUtility.requestCode, 0, null);
                        }
                    }
                    slidingUpTabLayout.refreshTab(mPagePositionUp, ((mWindowState == 0) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                            , mWindowState == 0, drawableHighLight);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The position is stored before the keep check, so every later read sees the newly
                // selected page.
                isPageChangeUp = true;
                mPagePositionUp = position;
                // While NeedKeepUp is set, a selection does not replace UpFuncName, and the flag
                // survives only when the last page is selected and that page is not index UpMaxTab
                // - 1 (5). Example: with 4 pages, landing on index 3 keeps the flag.
                if (NeedKeepUp) {
                    if (position == mUpFunction.length - 1 && position != UpMaxTab - 1) {
                        NeedKeepUp = true;
                    } else {
                        NeedKeepUp = false;
                    }
                } else {
                    UpFuncName = mUpFunction[position];
                }
                // Every selection is saved to preferences and AppInfo.info, so onCreateView and
                // other readers of COMPOSITE_UP_PAGE see it.
                sharePreferenceManagerUp.putInt("StockDetailFrameUpCurrentPage", mPagePositionUp);
                AppInfo.info.putInt(AppInfoKey.COMPOSITE_UP_PAGE, mPagePositionUp);
                // Idle state means the selection was not a swipe, so the page is refreshed and its
                // icon drawn now, and isPageChangeUp is cleared so that no second refresh follows.
                if (scrollStateUp == ViewPager.SCROLL_STATE_IDLE) {
                    isPageChangeUp = false;
                    if (isPageEnable) {
                        BaseFragment tempUp = viewPagerAdapterUp.getCurrentFragment(getChildFragmentManager(), mPagePositionUp);
                        if (tempUp != null) {
                            tempUp.setSTKItem(stkItemList.get(itemPosition));
                            tempUp.refreshData();
                            tempUp.onActivityResult(BehaviorUtility.requestCode, 0, null);
                        }
                    }

                    if (show_newfun_icon && mUpFunction[mPagePositionUp].equals(newFunCode)) {
                        slidingUpTabLayout.refreshTab(mPagePositionUp, ((mWindowState == 0) ? drawableShrink : drawableNewFun), sizeIcon, sizeIcon
                                , mWindowState == 0, drawableHighLight);
                    } else {
                        slidingUpTabLayout.refreshTab(mPagePositionUp, ((mWindowState == 0) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                                , mWindowState == 0, drawableHighLight);
                    }
                }
            }
        };

        // Re-tapping the selected tab toggles the window through updateChange: from split it
        // expands the upper pager, and from upper-expanded it returns to split. While the lower
        // pager is expanded nothing changes.
        tabUpListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                upTab = tab;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Both flags make resetWindow log the expansion as a tab-triggered one.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                expandFromTab = true;
                needTrackExpand = true;
                Bundle value = new Bundle();
                value.putString("FRAME", "FRAME_UP ");
                updateChange(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, value, null);
            }
        };

        // Mirrors the upper listener for the lower pager, and also handles the badge and the order
        // button text.
        pageDownListener = new TabLayout.TabLayoutOnPageChangeListener(slidingDownTabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                scrollStateDown = state;

                if (state == ViewPager.SCROLL_STATE_IDLE && isPageChangeDown) {
                    isPageChangeDown = false;
                    if (isPageEnable) {
                        BaseFragment tempDown = viewPagerAdapterDown.getCurrentFragment(getChildFragmentManager(), mPagePositionDown);
                        if (tempDown != null) {
                            tempDown.setSTKItem(stkItemList.get(itemPosition));
                            tempDown.refreshData();
                            tempDown.onActivityResult(BehaviorUtility.requestCode, 0, null);
                        }
                    }
                    // Settling on the odd-lot page while the lower pager is expanded uses up the
                    // badge, saving false to preferences and resetting the tab icons.
                    if (show_newfun_icon && mDownFunction[mPagePositionDown].equals(newFunCode)) {
                        if (mWindowState == 1) {
                            final SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                            sharePreferenceManager.loadPreference();
                            show_newfun_icon = false;
                            sharePreferenceManager.putBoolean(SharePreferenceKey.DOUBLE_NEW_FUNCTION, show_newfun_icon);
                            slidingDownTabLayout.ResetIcon();
                        }
                        slidingDownTabLayout.refreshTab(mPagePositionDown, ((mWindowState == 1) ? drawableShrink : drawableNewFun), sizeIcon, sizeIcon
                                , mWindowState == 1, drawableHighLight);
                    } else {
                        slidingDownTabLayout.refreshTab(mPagePositionDown, ((mWindowState == 1) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                                , mWindowState == 1, drawableHighLight);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Unlike the upper listener, isPageChangeDown stays set after an idle-state
                // selection, so the next idle scroll state refreshes the page a second time.
                isPageChangeDown = true;
                mPagePositionDown = position;
                if (NeedKeepDown) {
                    if (position == mDownFunction.length - 1 && position != DownMaxTab - 1) {
                        NeedKeepDown = true;
                    } else {
                        NeedKeepDown = false;
                    }
                } else {
                    DownFuncName = mDownFunction[position];
                }
                sharePreferenceManagerUp.putInt("StockDetailFrameDownCurrentPage", mPagePositionDown);
                AppInfo.info.putInt(AppInfoKey.COMPOSITE_DOWN_PAGE, mPagePositionDown);
                if (scrollStateDown == ViewPager.SCROLL_STATE_IDLE) {
                    if (isPageEnable) {
                        BaseFragment tempDown = viewPagerAdapterDown.getCurrentFragment(getChildFragmentManager(), mPagePositionDown);
                        if (tempDown != null) {
                            tempDown.setSTKItem(stkItemList.get(itemPosition));
                            tempDown.refreshData();
                            tempDown.onActivityResult(BehaviorUtility.requestCode, 0, null);
                        }
                    }
                    if (show_newfun_icon && mDownFunction[mPagePositionDown].equals(newFunCode)) {
                        slidingDownTabLayout.refreshTab(mPagePositionDown, ((mWindowState == 1) ? drawableShrink : drawableNewFun), sizeIcon, sizeIcon
                                , mWindowState == 1, drawableHighLight);
                    } else {
                        slidingDownTabLayout.refreshTab(mPagePositionDown, ((mWindowState == 1) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                                , mWindowState == 1, drawableHighLight);
                    }
                }
                // With odd quotes enabled, the lower pager expanded and an order slot present,
                // selecting a page shows the odd-lot order text on the odd-lot page and the
                // regular text elsewhere.
                if (CommonInfo.enableOddQuote == true) {
                    if (mWindowState == 1 && hasOrderBottomFunc()) {
                        if (mDownFunction[mPagePositionDown].equals(newFunCode)) {
                            changeOrderText(newFunCode);
                        } else {
                            changeOrderText(null);
                        }
                    }
                }
            }
        };

        // Same toggle as the upper tab listener, applied to the lower pager through FRAME_DOWN.
        tabDownListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                downTab = tab;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                expandFromTab = true;
                needTrackExpand = true;
                Bundle value = new Bundle();
                value.putString("FRAME", "FRAME_DOWN ");
                updateChange(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, value, null);
            }
        };

        // The widget flag is handled once: it is cleared and the add-to-custom-list popup shown
        // for the current stock.
        if (AppInfo.appWidgetShowAddCustomList) {
            AppInfo.appWidgetShowAddCustomList = false;
            STKItem stockItem = stkItemList.get(itemPosition);
            DratetoPopwindow.getCommonAddCustom(activity, host, arguments, stockItem, false);
        }

        // The host places its bottom menu on this layout and returns the bar that the overlay and
        // compact mode hide.
        host.setBottomMenuIcon(1, layout_2);
        bottom = host.getNewPortalBottomBar();

        // resetWindow runs before the compact override, which then hides the bottom bar and sets
        // both pagers to 0.41 for this first layout.
        resetWindow();
        if(isCompactLayout()) {
            bottom.setVisibility(View.GONE);
            PercentRelativeLayout.LayoutParams paramOrderBtn = (PercentRelativeLayout.LayoutParams) bottom.getLayoutParams();
            paramOrderBtn.getPercentLayoutInfo().heightPercent = 0.0f;
            bottom.requestLayout();

            PercentRelativeLayout.LayoutParams paramDwTab = (PercentRelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
            paramDwTab.getPercentLayoutInfo().heightPercent = 0.41f;
            viewPagerDown.requestLayout();

            PercentRelativeLayout.LayoutParams paramUpTab = (PercentRelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
            paramUpTab.getPercentLayoutInfo().heightPercent = 0.41f;
            viewPagerUp.requestLayout();
        }

        return layout_2;
    }

    /**
     * Tears down in an order that keeps late work out: isExit is set first, queued handler
     * messages are dropped, and observers and listeners are removed, so nothing posted after this
     * touches the destroyed views.
     */
    @Override
    public void onDestroyView() {
        isExit = true;
        super.onDestroyView();

        upTab = null;
        downTab = null;

        // Removes pending pushes, window changes and scroll messages together with the
        // tech-diagram jump.
        handler.removeCallbacksAndMessages(null);

        host.switchDelayHint(false);

        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        NetworkManager.getInstance().removeObserver(push);
        NetworkManager.getInstance().removeAllObserver();

        Transactionstate = -1;

        viewPagerUp.removeOnPageChangeListener(pageUpListener);
        viewPagerDown.removeOnPageChangeListener(pageDownListener);
        slidingUpTabLayout.removeOnTabSelectedListener(tabUpListener);
        slidingDownTabLayout.removeOnTabSelectedListener(tabDownListener);
    }

    /**
     * Clears the shared keys this screen published, so the next screen starts from defaults;
     * onCreateView then stores split state 2 again.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        AppInfo.info.remove(AppInfoKey.WINDOWS_STATUS);
        AppInfo.info.remove(AppInfoKey.WINDOWS_HEIGHT);
        AppInfo.info.remove(AppInfoKey.COMPOSITE_ITEM_TABLE);
        AppInfo.info.remove(AppInfoKey.COMPOSITE_UP_PAGE);
        AppInfo.info.remove(AppInfoKey.COMPOSITE_DOWN_PAGE);
    }

    /**
     * Video playback is told the screen is no longer in front.
     */
    @Override
    public void onPause() {
        super.onPause();

        VideoUtility.getInstance().VideoOnResume(false);
    }

    /**
     * Applies a pending function code, a one-shot odd-lot entry, a fresh query and the page
     * selections, then lets the selected pages know they are shown again.
     */
    @Override
    public void onResume() {
        super.onResume();

        VideoUtility.getInstance().VideoOnResume(true);

        // A code from request 200 selects that upper page and sets the window state to 0 for
        // RTDiagram, leaves it unchanged for AlertNotification and sets 2 otherwise; the change
        // goes to the handler as a window transition.
        if (lastFunctionCode != null) {
            for (int i = 0; i < mUpFunction.length; i++) {
                if (mUpFunction[i].equals(lastFunctionCode)) {
                    mPagePositionUp = i;

                    Bundle value = new Bundle();
                    value.putInt("BEFORE_STATUS", mWindowState);

                    if (mUpFunction[i].equals("RTDiagram")) {
                        mWindowState = 0;
                    } else if (!mUpFunction[i].equals("AlertNotification")) {
                        mWindowState = 2;
                    }

                    value.putInt("AFTER_STATUS", mWindowState);
                    AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);

                    final SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                    sharePreferenceManager.loadPreference();
                    sharePreferenceManager.putInt("StockDetailFrameWindowStatus", mWindowState);

                    if (!value.isEmpty()) {
                        Message msg = new Message();
                        msg.what = HANDLER_WINDOW_CHANGE;
                        msg.obj = value;
                        handler.sendMessage(msg);
                    }
                    break;
                }
            }
            lastFunctionCode = null;
        }

        // A one-shot argument opens the lower OddLot page and toggles the lower pager through
        // updateChange, which expands it from split; the argument is removed so later resumes do
        // not repeat this.
        boolean isOddFinanceList = arguments.getBoolean("isOddFinanceList", false);
        if (isOddFinanceList) {
            boolean has_odd_lot = false;
            int oddIndex = 1;
            for (int i = 0; i < mDownFunction.length; i++) {
                if (mDownFunction[i].equals("OddLot")) {
                    has_odd_lot = true;
                    oddIndex = i;
                    break;
                }
            }
            if (has_odd_lot) {
                mPagePositionDown = oddIndex;

                Bundle value = new Bundle();
                value.putString("FRAME", "FRAME_DOWN ");
                updateChange(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, value, null);

                final SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                sharePreferenceManager.loadPreference();
                sharePreferenceManager.putInt("StockDetailFrameDownCurrentPage", mPagePositionDown);
                AppInfo.info.putInt(AppInfoKey.COMPOSITE_DOWN_PAGE, mPagePositionDown);

            }
            arguments.remove("isOddFinanceList");
        }

        // Each resume requests a fresh snapshot, since pushes may have been missed while the
        // screen was paused.
        query();
        // Pages are selected with the listeners detached, so these programmatic moves neither
        // rewrite the remembered names nor save pages; the tabs are scrolled to match.
        viewPagerUp.removeOnPageChangeListener(pageUpListener);
        slidingUpTabLayout.removeOnTabSelectedListener(tabUpListener);
        viewPagerUp.setCurrentItem(mPagePositionUp, false);
        // A stored upper index past the last tab scrolls to and redraws the last tab instead.
        if (mPagePositionUp > slidingUpTabLayout.getTabCount() - 1) {
            slidingUpTabLayout.setScrollPosition(slidingUpTabLayout.getTabCount() - 1, 0, true);
            slidingUpTabLayout.refreshTab(slidingUpTabLayout.getTabCount() - 1, ((mWindowState == 0) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                    , mWindowState == 0, drawableHighLight);
        } else {
            slidingUpTabLayout.setScrollPosition(mPagePositionUp, 0, true);
            slidingUpTabLayout.refreshTab(mPagePositionUp, ((mWindowState == 0) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                    , mWindowState == 0, drawableHighLight);
        }

        viewPagerUp.addOnPageChangeListener(pageUpListener);
        slidingUpTabLayout.addOnTabSelectedListener(tabUpListener);

        if (mPagePositionDown > mDownFunction.length - 1) {
            mPagePositionDown = mDownFunction.length - 1;
        }

        viewPagerDown.removeOnPageChangeListener(pageDownListener);
        slidingDownTabLayout.removeOnTabSelectedListener(tabDownListener);

        // For the odd-lot entry the lower page is selected only after the listeners are back, so
        // onPageSelected records it and updates the order button text.
        if (!isOddFinanceList) {
            viewPagerDown.setCurrentItem(mPagePositionDown, false);
        }

        slidingDownTabLayout.setScrollPosition(mPagePositionDown, 0, true);

        if(show_newfun_icon && mDownFunction[mPagePositionDown].equals(newFunCode)) {
            slidingDownTabLayout.refreshTab(mPagePositionDown, ((mWindowState == 1) ? drawableShrink : drawableNewFun), sizeIcon, sizeIcon
                    , mWindowState == 1, drawableHighLight);
        } else {
            slidingDownTabLayout.refreshTab(mPagePositionDown, ((mWindowState == 1) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                    , mWindowState == 1, drawableHighLight);
        }

        viewPagerDown.addOnPageChangeListener(pageDownListener);
        slidingDownTabLayout.addOnTabSelectedListener(tabDownListener);

        if (isOddFinanceList) {
            viewPagerDown.setCurrentItem(mPagePositionDown, false);
        }

        // Both selected pages get the behaviour request code, as after each data refresh.
        BaseFragment tempUp = viewPagerAdapterUp.getCurrentFragment(getChildFragmentManager(), mPagePositionUp);
        if (tempUp != null) {
            tempUp.onActivityResult(BehaviorUtility.requestCode, 0, null);
        }

        BaseFragment tempDown = viewPagerAdapterDown.getCurrentFragment(getChildFragmentManager(), mPagePositionDown);
        if (tempDown != null) {
            tempDown.onActivityResult(BehaviorUtility.requestCode, 0, null);
        }

        if (TradeImpl.accInfo.getTendyInfo()) {
            initTendyView();
        }
    }

    /**
     * Saves the current function arrays so that onCreate can restore them after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArray("UpFunction", mUpFunction);
        outState.putStringArray("DownFunction", mDownFunction);
    }

    /**
     * Clearing isQuery lets the next onResume query send even if no reply came while the screen
     * was stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        isQuery = false;
    }

    /**
     * Re-queries only when the refreshed server type (US, HK or CN) matches the market of the
     * shown stock's code.
     */
    @Override
    public void refreshAll(String market) {
        super.refreshAll(market);
        String itemCode = stkItemList.get(itemPosition).code;

        if (market.equals(SubBrokerageManager.ServerType.US.name()) && MarketType.isUSAByCode(itemCode)) {
            query();
        } else if (market.equals(SubBrokerageManager.ServerType.HK.name()) && MarketType.isHongKongByCode(itemCode)) {
            query();
        } else if (market.equals(SubBrokerageManager.ServerType.CN.name()) && MarketType.isChinaByCode(itemCode)) {
            query();
        }
    }

    /**
     * Upper page changes scroll with animation; lower page changes jump without it.
     */
    @Override
    protected void changeUpPage(int page) {
        viewPagerUp.setCurrentItem(page, true);
    }

    @Override
    protected void changeDownPage(int page) {
        viewPagerDown.setCurrentItem(page, false);
    }

    /**
     * Observer entry for three notification types: window toggles, stock switches and paging
     * locks. The view work each one needs goes through the handler.
     */
    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle value, Bundle data) {
        // Window notifications need a FRAME value; without one the call returns before any state
        // or preference changes.
        if (type == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE) {
            final String frame = value.getString("FRAME");
            if (frame == null)
                return;

            Bundle bundle = new Bundle();
            // Transitions: split with FRAME_UP goes to 0, split with any other frame goes to 1,
            // and 0 with FRAME_UP or 1 with FRAME_DOWN goes back to 2. Any other pair leaves the
            // state alone and sends no message.
            if (mWindowState == 2) {
                needTrackExpand = true;
                bundle.putInt("BEFORE_STATUS", mWindowState);
                mWindowState = (frame.equals("FRAME_UP ")) ? 0 : 1;
                bundle.putInt("AFTER_STATUS", mWindowState);
            } else if (mWindowState == 0 && frame.equals("FRAME_UP ")) {
                bundle.putInt("BEFORE_STATUS", mWindowState);
                mWindowState = 2;
                bundle.putInt("AFTER_STATUS", mWindowState);
            } else if (mWindowState == 1 && frame.equals("FRAME_DOWN ")) {
                bundle.putInt("BEFORE_STATUS", mWindowState);
                mWindowState = 2;
                bundle.putInt("AFTER_STATUS", mWindowState);
            }

            // The state is written to AppInfo.info and preferences even when it did not change;
            // only a real transition posts HANDLER_WINDOW_CHANGE.
            final SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
            sharePreferenceManager.loadPreference();
            AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);
            sharePreferenceManager.putInt("StockDetailFrameWindowStatus", mWindowState);

            if (!bundle.isEmpty()) {
                Message msg = new Message();
                msg.what = HANDLER_WINDOW_CHANGE;
                msg.obj = bundle;
                handler.sendMessage(msg);
            }
        } else if (type == EnumSet.ObserverType.STOCK_CHANGE) {
            // The old code is read before the swap, because the push topic to deregister belongs
            // to the stock being left.
            String itemCode = stkItemList.get(itemPosition).code;
            Bundle b = Utility.getCompositeData();
            stkItemList = b.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            compositeItemTable = b.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
            itemPosition = b.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);

            NetworkManager.getInstance().removeObserver(push);
            PublishTelegram pt = PublishTelegram.getInstance();
            pt.deregister(pt.getServerName(itemCode, false));

            // HANDLER_STOCK_CHANGE runs later on the handler and re-queries the new stock; the
            // pagers are rebuilt here first.
            Message msg = new Message();
            msg.what = HANDLER_STOCK_CHANGE;
            msg.setData(data);
            handler.sendMessage(msg);
            handler.sendEmptyMessage(HANDLER_RIGHT_MENU_REFRESH);

            STKItem stock = stkItemList.get(itemPosition);
            boolean isContain = false;
            int find = 1;

            // The upper page is chosen as in update: the remembered UpFuncName, else RTDiagram,
            // else 1, clamped to the last index. The upper list itself is not fetched again here.
            for (int i = 0; i < mUpFunction.length; i++) {
                if (mUpFunction[i].equals(UpFuncName)) {
                    isContain = true;
                    find = i;
                    break;
                }
            }

            if (find > mUpFunction.length - 1) {
                find = mUpFunction.length - 1;
            } else if (!isContain) {
                for (int i = 0; i < mUpFunction.length; i++) {
                    if (mUpFunction[i].equalsIgnoreCase("RTDiagram")) {
                        find = i;
                        break;
                    }
                }
            }
            mPagePositionUp = find;

            if (find == viewPagerUp.getCurrentItem()) {
                NeedKeepUp = false;
            }

            // The upper adapter is always replaced here, with listeners detached; its highlighted
            // tab is the StockInfoMenu one rather than the odd-lot one.
            mUpPageCount = mUpFunction.length;
            mUpSimpleFunction = new String[mUpPageCount];
            for (int i = 0; i < mUpPageCount; i++) {
                mUpSimpleFunction[i] = "Simple_" + mUpFunction[i];
            }
            viewPagerAdapterUp.setTabName(mUpSimpleFunction);
            viewPagerUp.removeOnPageChangeListener(pageUpListener);
            slidingUpTabLayout.removeOnTabSelectedListener(tabUpListener);
            viewPagerUp.setAdapter(viewPagerAdapterUp);
            upTab = null;
            viewPagerUp.setCurrentItem(find);
            slidingUpTabLayout.setupWithViewPager(viewPagerUp, true);
            int index = new ArrayList<>(Arrays.asList(mUpSimpleFunction)).indexOf("Simple_StockInfoMenu");
            slidingUpTabLayout.sethighlight_tab(index);
            viewPagerUp.addOnPageChangeListener(pageUpListener);
            slidingUpTabLayout.addOnTabSelectedListener(tabUpListener);


            msg.arg1 = find;
            BaseFragment tempFragment = viewPagerAdapterUp.getCurrentFragment(getChildFragmentManager(), mPagePositionUp);
            if (tempFragment != null) {
                tempFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
            }

            // The lower list is fetched again for the new stock, and OddLot is removed when
            // productStatus has bit 0x4000 clear.
            mDownFunction = Utility.getCode(activity, stock, "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
            if (stkItemList.get(itemPosition).productStatus != null
                    && (Long.valueOf(stkItemList.get(itemPosition).productStatus) & 0x4000) == 0) {
                for (int i = 0; i < mDownFunction.length; i++) {
                    if (mDownFunction[i].equals("OddLot")) {
                        ArrayList<String> temp = new ArrayList<>(Arrays.asList(mDownFunction));
                        temp.remove(i);
                        mDownFunction = new String[temp.size()];
                        for (int j = 0; j < temp.size(); j++) {
                            mDownFunction[j] = temp.get(j);
                        }
                        mDownPageCount = mDownFunction.length;
                    }
                }
            }

            // The lower pager keeps its current index, clamped to the new list. Example: page 4
            // with a new list of 3 entries gives 2.
            int downFind = viewPagerDown.getCurrentItem();
            if (downFind > mDownFunction.length - 1) {
                downFind = mDownFunction.length - 1;
            }

            if (downFind == viewPagerDown.getCurrentItem()) {
                NeedKeepDown = false;
            }

            mDownPageCount = mDownFunction.length;
            mDownSimpleFunction = new String[mDownPageCount];
            for (int i = 0; i < mDownPageCount; i++) {
                mDownSimpleFunction[i] = "Simple_" + mDownFunction[i];
            }
            viewPagerAdapterDown.setTabName(mDownSimpleFunction);
            viewPagerDown.removeOnPageChangeListener(pageDownListener);
            slidingDownTabLayout.removeOnTabSelectedListener(tabDownListener);
            viewPagerDown.setAdapter(viewPagerAdapterDown);
            downTab = null;
            viewPagerDown.setCurrentItem(downFind);
            slidingDownTabLayout.setupWithViewPager(viewPagerDown, true);
            viewPagerDown.addOnPageChangeListener(pageDownListener);
            slidingDownTabLayout.addOnTabSelectedListener(tabDownListener);

            // The redraw uses downFind, the index just selected, so the badge and the shrink icon
            // follow the new list.
            if(show_newfun_icon && mDownFunction[downFind].equals(newFunCode)) {
                slidingDownTabLayout.refreshTab(downFind, ((mWindowState == 1) ? drawableShrink : drawableNewFun), sizeIcon, sizeIcon
                        , mWindowState == 1, drawableHighLight);
            } else {
                slidingDownTabLayout.refreshTab(downFind, ((mWindowState == 1) ? drawableShrink : drawableExpand), sizeIcon, sizeIcon
                        , mWindowState == 1, drawableHighLight);
            }

            tempFragment = viewPagerAdapterDown.getCurrentFragment(getChildFragmentManager(), mPagePositionDown);
            if (tempFragment != null) {
                tempFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
            }
        } else if (type == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
            if (value.getString("FRAME") == null)
                return;
            Message msg = new Message();
            msg.what = HANDLER_ENABLE_VIEW_PAGER_SCROLL;
            msg.obj = value;
            handler.sendMessage(msg);
        }
    }

    /**
     * Menu-driven window change: both flags give split, up alone gives 0 and down alone gives 1. A
     * real change is stored and laid out, then observers are notified directly rather than through
     * the handler; an unchanged state does nothing.
     */
    @Override
    protected void updateMenuPages(boolean upPage, boolean downPage) {
        if (upPage || downPage) {
            final SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
            sharePreferenceManager.loadPreference();

            Bundle bundle = new Bundle();
            // Both pages requested means the split view, whatever the current state.
            if (upPage && downPage) {
                if (mWindowState != 2) {
                    bundle.putInt("BEFORE_STATUS", mWindowState);
                    mWindowState = 2;
                    bundle.putInt("AFTER_STATUS", mWindowState);
                    AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);

                    sharePreferenceManager.putInt("StockDetailFrameWindowStatus", mWindowState);
                    resetWindow();
                    AppInfo.observer.notifyObserver(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
                }
            } else if (upPage) {
                if (mWindowState != 0) {
                    bundle.putInt("BEFORE_STATUS", mWindowState);
                    mWindowState = 0;
                    AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);

                    sharePreferenceManager.putInt("StockDetailFrameWindowStatus", mWindowState);
                    bundle.putInt("AFTER_STATUS", mWindowState);
                    resetWindow();

                    AppInfo.observer.notifyObserver(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
                }
            } else {
                if (mWindowState != 1) {
                    bundle.putInt("BEFORE_STATUS", mWindowState);
                    mWindowState = 1;
                    AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);

                    sharePreferenceManager.putInt("StockDetailFrameWindowStatus", mWindowState);
                    bundle.putInt("AFTER_STATUS", mWindowState);
                    resetWindow();

                    AppInfo.observer.notifyObserver(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
                }
            }
        }
    }

    /**
     * Closes the stock-info overlay and clears the saved season index in NativeAfterSP. Outside
     * compact layout the bottom bar is shown again, with stock_detail_frame_bottom hidden in
     * new-portal style. The overlay fragment is removed and tempBundle dropped.
     */
    @Override
    protected void beforeMenuItemClick() {
        if (stock_info_view == null)
            return;

        final SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        // The saved season index is removed on every call, even when no overlay is open.
        sharePreferenceManager.loadPreference("NativeAfterSP");
        sharePreferenceManager.remove("commonFourSeasonTimeIndex");

        // The overlay fragment is removed only when the overlay was visible; tempBundle is cleared
        // in both cases.
        if (stock_info_view.getVisibility() == View.VISIBLE) {
            stock_info_view.setVisibility(View.GONE);
            if(!isCompactLayout()) {
                bottom.setVisibility(View.VISIBLE);
                if (host.isNewPortalStyle()) {
                    ((PercentRelativeLayout) layout_2.findViewById(R.id.stock_detail_frame_bottom)).setVisibility(View.GONE);
                }
            }
            FragmentManager fm = getChildFragmentManager();
            Fragment f = fm.findFragmentById(R.id.stock_info_view);
            if (f != null) {
                fm.beginTransaction().remove(f).commit();
            }
        }

        tempBundle = null;
    }

    /**
     * The back key closes an open overlay and is consumed; with no overlay the normal back
     * handling goes ahead.
     */
    @Override
    protected boolean shouldIgnoreBack() {
        if (stock_info_view.getVisibility() == View.VISIBLE) {
            beforeMenuItemClick();
            return true;
        }
        return false;
    }

    @Override
    public boolean softKeyBoardLockScreen() {
        return false;
    }

    @Override
    public boolean isNeedChangeAddStockPage() {
        return true;
    }
}
