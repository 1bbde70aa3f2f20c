/*
 * Builds a stock detail screen from a quote panel on top and two stacked swipeable pagers, each
 * paging through function fragments whose codes come from config properties. onCreateView reads
 * the code lists, wraps each pager adapter in an InfinitePagerAdapter, restores the last page from
 * shared preferences and draws indicator dots. onResume then selects the pages, attaches the page
 * listeners and calls query(). query() fetches a full snapshot, merges it into the shared
 * stkItemList and refreshes the quote panel and visible pages, then subscribes to pushes. Window
 * layout state, stock changes and push data arrive through observers and are applied through the
 * handler.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.InfinitePagerAdapter;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Observes AppInfo notifications through IObserver (updateChange) and network pushes through the
 * separate push field. The list, table and position fields it reads (stkItemList,
 * compositeItemTable, itemPosition) are owned by SlidingActionBarFragment.
 */
public class StockDetailFrameV2 extends SlidingActionBarFragment implements IObserver {

    private final boolean DEBUG = false;
    private final String TAG = "StockDetailFrameV2";

    /**
     * Message codes for handler; each what value selects one case in handleMessage, and codes
     * without a case return false there.
     */
    private final int HANDLER_WINDOW_CHANGE			= 0;
    private final int HANDLER_STOCK_CHANGE			= 1;
    private final int HANDLER_ENABLE_VIEW_PAGER_SCROLL = 2;
    private final int HANDLER_RIGHT_MENU_REFRESH 		= 3;
    private final int HANDLER_DIALOG					= 4;
    private final int HANDLER_PUSH_DATA				= 5;
    private final int HANDLER_JUMP_TO_TECHDIAGRAM		= 8;
    private final int REFRESH_DATA_AND_SET_DATA			= 9;


    /**
     * Set true in onDestroyView and false again in onCreateView; the query callback checks it so a
     * reply arriving after the view is gone only clears isQuery and dismisses the progress dialog.
     */
    private boolean isExit = false;

    /**
     * Each holds one dot per page of its pager, in function order; changeUpDot and changeDownDot
     * paint the selected one white.
     */
    private LinearLayout viewUpDot;
    private LinearLayout viewDownDot;

    private ComprehensiveView layout;
    private View viewUp;
    private View viewDown;

    private DratetoViewPager viewPagerUp;
    private DratetoViewPager viewPagerDown;

    /**
     * Wrap the real adapters with a count of pageCount * 500, so pager positions are large virtual
     * indexes and the function index is always position % pageCount.
     */
    private InfinitePagerAdapter upWrappedAdapter;
    private InfinitePagerAdapter downWrappedAdapter;

    /**
     * Function codes split from config, where array index equals page index; getFragment turns
     * each code into a fragment class.
     */
    private String[] mUpFunction;
    private String[] mDownFunction;
    /**
     * Reverse maps from function code to page index, used only to turn the configured default code
     * into a starting page.
     */
    private Bundle upFunctionIndexes, downFunctionIndexes;
    /**
     * Virtual pager positions, not page indexes; for example position 1002 with 4 functions is
     * page 2.
     */
    private int mPagePositionUp;
    private int mPagePositionDown;

    /**
     * 0 shows only the up pager, 1 only the down pager, 2 both; mirrored into AppInfo.info and the
     * "StockDetailFrameWindowStatus" preference on every change.
     */
    private int mWindowState = 2;

    /**
     * Page counts equal the lengths of the function arrays; totals are the repetition factor (500)
     * used to size the virtual range.
     */
    private int mUpPageCount;
    private int mDownPageCount;
    private int mUpPageTotal;
    private int mDownPageTotal;

    /**
     * One slot per function index, first filled with placeholder BaseFragments and replaced by
     * getItem; HANDLER_PUSH_DATA pushes into the slot of the currently shown page, so the slot
     * count must match the page count.
     */
    private ArrayList<IFragmentEvent> fragmentListUp = new ArrayList<IFragmentEvent>();
    private ArrayList<IFragmentEvent> fragmentListDown = new ArrayList<IFragmentEvent>();
    private Hashtable<Integer, IFragmentEvent> fragmentEventHashtable = new Hashtable<Integer, IFragmentEvent>();

    /**
     * The fixed quote panel in comprehensive_view_top, located by class-name tag or created in
     * onActivityCreated.
     */
    private BaseFragment mQuotePrice;

    private ViewPager.OnPageChangeListener pageUpListener;
    private ViewPager.OnPageChangeListener pageDownListener;

    private boolean isPageChangeUp = false;
    private boolean isPageChangeDown = false;

    private ViewPagerAdapterUp viewPagerAdapterUp;
    private ViewPagerAdapterDown viewPagerAdapterDown;

    private TextView mTextStockID;
    private TextView mTextStockTime;


    /**
     * isQuery blocks overlapping snapshot requests. isPageEnable stays false from onResume until a
     * query reply or timeout, so the programmatic page selection in onResume does not refresh
     * fragments before data exists.
     */
    private boolean isQuery = false;
    private boolean isPageEnable = false;

    /**
     * Function codes from the DISABLE_BEST_FIVE config entry; together with the current item they
     * decide through CommonUtility.isFunctionEnabled which down page opens first.
     */
    private HashSet<String> methodSet;

    public StockDetailFrameV2(){

    }




    /**
     * Out-of-range positions leave the dots unchanged, but the keyboard is hidden on every call.
     */
    private void changeDownDot(int selectedPosition){
        if(selectedPosition >= 0 && selectedPosition < viewDownDot.getChildCount()) {
            for(int i = 0; i <viewDownDot.getChildCount(); i++){
                viewDownDot.getChildAt(i).setBackgroundResource(R.drawable.ic_dot_gray);
            }

            viewDownDot.getChildAt(selectedPosition).setBackgroundResource(R.drawable.ic_dot_white);
        }

        Utility.hiddenKeyboard(activity, layout);
    }

    /**
     * Same as changeDownDot for the up indicator; the index must already be reduced modulo
     * mUpPageCount.
     */
    private void changeUpDot(int selectedPosition){
        if(selectedPosition >= 0 && selectedPosition < viewUpDot.getChildCount()) {
            for(int i = 0; i <viewUpDot.getChildCount(); i++){
                viewUpDot.getChildAt(i).setBackgroundResource(R.drawable.ic_dot_gray);
            }

            viewUpDot.getChildAt(selectedPosition).setBackgroundResource(R.drawable.ic_dot_white);
        }

        Utility.hiddenKeyboard(activity, layout);
    }


    /**
     * Creates up-pager fragments. The modulo makes getItem work whether the wrapper passes a real
     * or a virtual index.
     */
    private class ViewPagerAdapterUp extends FragmentPagerAdapter {

        public ViewPagerAdapterUp(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            BaseFragment fragment = getFragment(mUpFunction[arg0%mUpPageCount]);
            // Keys are read by the child fragments exactly as written, including the trailing
            // space in "FRAME_UP " and "PAGE ", which handler and updateChange compare against.
            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite",true);
            bundle.putString("FRAME", "FRAME_UP "); //加上空白是為了區分 字串是UP or DOWN
            bundle.putInt("PAGE ", (arg0%mUpPageCount));
            // Only up pages receive the whole stock list and current position; down pages get just
            // the frame and page flags.
            bundle.putSerializable("stkItem", stkItemList);
            bundle.putInt("currentPosition", itemPosition);
            fragment.setArguments(bundle);

            // Records the live instance in its slot so push data and lookups by index reach the
            // fragment actually shown.
            fragmentListUp.set(arg0%mUpPageCount, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mUpPageCount;
        }

        /**
         * POSITION_NONE makes the pager treat every existing page as changed whenever the data set
         * is notified, so pages are rebuilt rather than kept.
         */
        @Override
        public int getItemPosition(Object object)   {
            return POSITION_NONE;
        }

    }


    private class ViewPagerAdapterDown extends FragmentPagerAdapter {

        public ViewPagerAdapterDown(FragmentManager fm) {
            super(fm);
        }

        /**
         * Mirrors ViewPagerAdapterUp for the down pager, tagging fragments "FRAME_DOWN " and
         * storing them in fragmentListDown.
         */
        @Override
        public Fragment getItem(int arg0) {

            BaseFragment fragment = getFragment(mDownFunction[arg0%mDownPageCount]);
            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite",true);
            bundle.putString("FRAME", "FRAME_DOWN ");  //加上空白是為了區分 字串是UP or DOWN
            bundle.putInt("PAGE ", (arg0%mDownPageCount));
            fragment.setArguments(bundle);

            fragmentListDown.set(arg0%mDownPageCount, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mDownPageCount;
        }

        @Override
        public int getItemPosition(Object object)   {
            return POSITION_NONE;
        }

    }

    /**
     * Maps a function code to a new fragment; "DealVolFrame" yields MinutePrice, and any
     * unrecognised code yields a plain BaseFragment, so a bad config entry shows an empty page
     * instead of failing.
     */
    private BaseFragment getFragment(String name) {

        if(name.equals("DetailQuoteFrame")){
            return new DetailQuoteFrame();
        }
        else if(name.equals("AlertNotification")){
            return new AlertNotification();
        }
        else if(name.equals("TransactionDetail")){
            return new TransactionDetail();
        }
        else if(name.equals("DealVolFrame")){
            return new MinutePrice();
        }
        else if(name.equals("BestFiveFrame")){
            return new BestFiveFrame();
        }
        else if(name.equals("NewsList")){
            return new StockNewsList();
        }
        else if(name.equals("TrendAnalysis")){
            return new TrendAnalysis();
        }
        else if(name.equals("FinanceAnalysis")){
            return new FinanceAnalysis();
        }
        else if(name.equals("TechniqueDiagram")){
            return new TechniqueDiagram();
        }
        else if(name.equals("RTDiagram")){
            return new RTDiagram();
        }
        else{
            return new BaseFragment();
        }
    }


    /**
     * Requests a full snapshot of the current stock. isQuery blocks overlapping requests; it is
     * cleared in the callback, the timeout, a failed send, or by callers that reset it first.
     */
    private void query() {
        if(isQuery){
            return;
        }
        isQuery = true;

        // Captured as final so the callback can tell whether the reply still belongs to the stock
        // being shown.
        final String stock_i = stkItemList.get(itemPosition).code;
        String content = FunctionTelegram.getInstance().getSTKFull(stock_i);

        // The callback and timeout dismiss this dialog; a failed send dismisses it below.
        host.showProgressDialog();

        PublishTelegram sender = PublishTelegram.getInstance();
        // A negative return means the request was never sent, so no callback will clear isQuery;
        // it is cleared here and the progress dialog is dismissed.
        int check = sender.send(sender.getServerName(stock_i, true), content, new ICallback() {
            public void callback(TelegramData recv) {
                if(StockDetailFrameV2.this.isExit){
                    isQuery = false;
                    host.dismissProgressDialog();
                    return;
                }

                // A reply for a stock that is no longer shown is dropped; the query for the
                // current stock owns isQuery.
                if(stkItemList == null || !stock_i.equals(stkItemList.get(itemPosition).code)){
                    return;
                }

                isQuery = false;
                isPageEnable = true;

                // Both codes zero counts as success; any other value shows recv.message in a
                // dialog through the handler.
                if(recv.gatewayCode == 0 && recv.peterCode == 0){
                    // Only the first parsed item is used; the content bytes are copied before
                    // parsing.
                    final STKItem stock = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(recv.content)).list.get(0);

                    // compositeItemTable maps a code to its index in stkItemList; the reply is
                    // merged into the existing item and written back at that same index, so other
                    // holders of the list see the update.
                    final STKItem item = stkItemList.get(compositeItemTable.getInt(stock.code));
                    STKItemUtility.updateItem(item, stock);
                    stkItemList.set(compositeItemTable.getInt(item.code), item);

                    Bundle extras = new Bundle();
                    extras.putBoolean("IsStockDetailFrame", true);

                    // Views are touched only inside runOnUiThread; the rest of the callback does
                    // no view work.
                    activity.runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            // Falls back to the code when the snapshot carries no name.
                            if(item.name == null){
                                actionBarView.setTextName(item.code);
                            }else{
                                actionBarView.setTextName(item.name);
                            }
                            setCodeAndTime();
                            mQuotePrice.setSTKItem(item);
                            mQuotePrice.refreshData();

                            // Only the visible up and down pages are refreshed, found in the child
                            // fragment manager by page index.
                            BaseFragment fragmentUp = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), mPagePositionUp%mUpPageCount);
                            if(fragmentUp != null){
                                fragmentUp.setSTKItem(item);
                                fragmentUp.refreshData();
                            }

                            BaseFragment fragmentDown = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), mPagePositionDown%mDownPageCount);
                            if(fragmentDown != null){
                                fragmentDown.setSTKItem(item);
                                fragmentDown.refreshData();
                            }

                            refreshRightMenu();
                        }

                    });

                    // Adds the push observer once; repeated queries would otherwise register
                    // duplicates.
                    if(!NetworkManager.getInstance().hasObserver(push)) {
                        NetworkManager.getInstance().addObserver(push);
                    }

                    PublishTelegram sender = PublishTelegram.getInstance();
                    // Registers the code with the push server (getServerName with false), which is
                    // what makes pushAlarm receive updates for it.
                    sender.register(sender.getServerName(item.code, false), item.code);

                }else{
                    Message msg = new Message();
                    msg.what = HANDLER_DIALOG;
                    msg.obj = recv.message;
                    handler.sendMessage(msg);
                }

                host.dismissProgressDialog();

                // Posted after every handled reply; the handler only acts on it when
                // keepRightMenuOpen was set in onAttach.
                handler.sendEmptyMessageDelayed(HANDLER_JUMP_TO_TECHDIAGRAM, 0);
            }

            // Timeout also enables page refresh, so swiping still reloads pages even though no
            // snapshot arrived.
            public void callbackTimeout() {
                isQuery = false;
                isPageEnable = true;

                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                host.dismissProgressDialog();
            }
        });

        // A negative check carries an error code that getErrorMessage turns into the toast text.
        if(check < 0) {
            isQuery = false;
            ToastUtility.showMessage(activity, getErrorMessage(check));
            host.dismissProgressDialog();
        }
    }

    /**
     * ComprehensiveView applies the layout for the stored state (0, 1 or 2).
     */
    private void resetWindow() {
        layout.resetWindow(mWindowState);
    }

    /**
     * Formats month/day hour:minute:second with "--" for each null part; for example month "03",
     * day "15", hour "09", minute "30" and a null second give "03/15 09:30:--". Any exception,
     * such as a null list or a bad position, shows placeholders instead.
     */
    private void setCodeAndTime() {
        try {
            mTextStockID.setText(stkItemList.get(itemPosition).code);
            STKItem item = stkItemList.get(itemPosition);
            mTextStockTime.setText(String.format("%s/%s %s:%s:%s",
                    item.month == null ? "--" : item.month,
                    item.day == null ? "--" : item.day,
                    item.hour == null ? "--" : item.hour,
                    item.minute == null ? "--" : item.minute,
                    item.second == null ? "--" : item.second));
        }
        catch(Exception e) {
            mTextStockID.setText("-");
            mTextStockTime.setText("--/-- --:--:--");
        }
    }

    /**
     * Marks the bundle as nested and puts the current item in it as a Parcelable, returning the
     * same bundle.
     */
    private Bundle setConfig(Bundle bundle) {
        bundle.putBoolean("Nested", true);
        bundle.putParcelable("stkItem", stkItemList.get(itemPosition));

        return bundle;
    }




    /**
     * On status 0 the server name decides the action: the query server (getServerName with true)
     * triggers a fresh query with the guard cleared, and the push server (false) re-registers the
     * current code.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        if(status.status == 0) {
            PublishTelegram sender = PublishTelegram.getInstance();

            STKItem stock = stkItemList.get(itemPosition);

            if(status.serverName.equals(sender.getServerName(stock.code, true))) {
                isQuery = false;
                query();
            }
            else if(status.serverName.equals(sender.getServerName(stock.code, false))) {
                sender.register(sender.getServerName(stock.code, false), stock.code);
            }
        }
    }

    /**
     * Receives network pushes; it is added after a successful query and removed on stock change
     * and in onDestroyView.
     */
    private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {

        @Override
        public void pushMessage(String messageId, String message) {

        }

        // Parses the push and applies it only when it is for the current stock; the merged item
        // stays in stkItemList while the raw parsed item travels in msg.obj, so the handler gets
        // both the full and the incremental data.
        @Override
        public void pushAlarm(String type, String IP, byte[] content) {
            STKItem stock = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, content).list.get(0);
            final STKItem itemCompare = stock;
            if(stkItemList != null && stkItemList.get(itemPosition).code.equals(stock.code)) {
                STKItem item = stkItemList.get(compositeItemTable.getInt(stock.code));

                STKItemUtility.updateItem(item, stock);

                stkItemList.set(compositeItemTable.getInt(stock.code), item);

                // A second check that the table index is the current position before UI work is
                // queued; -1 is the default when the code is missing from the table.
                if(compositeItemTable.getInt(stock.code, -1) == itemPosition) {
                    Message msg = new Message();
                    msg.what 	= HANDLER_PUSH_DATA;
                    msg.obj 	= itemCompare;
                    handler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Picks the quote panel class by showMode, reusing an instance already restored under its
     * class-name tag so a recreated fragment does not add a second panel.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putSerializable("stkItem", stkItemList);
        bundle.putInt("currentPosition", itemPosition);
        if(arguments.getBoolean("Custom")){
            bundle.putBoolean("Custom", true);
        }else{
            bundle.putBoolean("Custom", false);
        }

        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
            mQuotePrice = (BaseFragment)getChildFragmentManager()
                    .findFragmentByTag(QuotePriceFrameV2.class.getName());
        else
            mQuotePrice = (BaseFragment)getChildFragmentManager()
                    .findFragmentByTag(QuotePriceFrame.class.getName());

        if(mQuotePrice == null) {
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                mQuotePrice = new QuotePriceFrameV2();
            else
                mQuotePrice = new QuotePriceFrame();
            mQuotePrice.setArguments(bundle);
            // commitAllowingStateLoss lets the add go through even when state has already been
            // saved.
            getChildFragmentManager().beginTransaction().add(R.id.comprehensive_view_top, mQuotePrice, mQuotePrice.getClass().getName()).commitAllowingStateLoss();
        }
        else {
            Fragment.instantiate(activity, mQuotePrice.getClass().getName(), bundle);
        }

    }

    /**
     * A long-click entry into the technique diagram sets keepRightMenuOpen, which later makes
     * HANDLER_JUMP_TO_TECHDIAGRAM click the TechniqueDiagram row of the right menu.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(arguments.getBoolean("isLongClickTechDiagram", false)){
            keepRightMenuOpen = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUpPageTotal = 500;
        mDownPageTotal = 500;

        // On a fresh start the saved page indexes are cleared so the configured defaults apply;
        // after recreation they are kept and the pages restore.
        if(savedInstanceState==null){
            SharePreferenceManager manager =new SharePreferenceManager(activity);
            manager.loadPreference();
            manager.remove("StockDetailFrameUpCurrentPage");
            manager.remove("StockDetailFrameDownCurrentPage");

        }

        // Built once per instance; an empty DISABLE_BEST_FIVE entry leaves the set empty.
        if(methodSet == null) {
            methodSet = new HashSet<String>();
            Properties properties = CommonUtility.getConfigProperties(activity);
            String str = properties.getProperty("DISABLE_BEST_FIVE", "");
            if(str.length() > 0) {
                String[] strArray = str.split(",");
                Collections.addAll(methodSet, strArray);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These flags are set before super.onCreateView, presumably for the base class to read
        // while it builds its views.
        isExit = false;
        mUpPageTotal = 500;
        mDownPageTotal = 500;
        compositeLoaded = true;
        needsNetworkListener = true;

        super.onCreateView(inflater, container, savedInstanceState);

        getActionBar().show();

        host.setBottomMenuEnable(false);

        // A state left by an earlier view in AppInfo is reused; onDetach removes it, so a new
        // instance starts at 2 (both pagers).
        if(AppInfo.info.containsKey(AppInfoKey.WINDOWS_STATUS)) {
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
        }
        else {
            //頁面要改成FRAME_DOWN下方時要改此值
            mWindowState = 2;
            AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, 2);
        }

        // These three registrations are undone one by one in onDestroyView.
        AppInfo.observer.registerObserver(this, ObserverType.STOCK_CHANGE);
        AppInfo.observer.registerObserver(this, ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppInfo.observer.registerObserver(this, ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        messageProperties = CommonUtility.getMessageProperties(activity);

        configProperties = CommonUtility.getConfigProperties(activity);
        // Config "A,B,C,D" gives four up pages in that order; mUpPageCount is the array length.
        mUpFunction = configProperties.getProperty("STOCK_DETAIL_FRAME_UP_FUNCTION_DEFAULT", "").split(",");
        mUpPageCount = mUpFunction.length;

        mDownFunction = configProperties.getProperty("STOCK_DETAIL_FRAME_DOWN_FUNCTION_DEFAULT", "").split(",");
        mDownPageCount = mDownFunction.length;

        // 功能代碼 -> 頁索引，用來找設定的預設頁
        upFunctionIndexes = new Bundle();
        for (int i = 0; i < mUpFunction.length; i++) {
            upFunctionIndexes.putInt(mUpFunction[i], i);
        }
        downFunctionIndexes = new Bundle();
        for (int i = 0; i < mDownFunction.length; i++) {
            downFunctionIndexes.putInt(mDownFunction[i], i);
        }


        //將顯示的頁面放入到 ArrayList fragmentListUp
        if(fragmentListUp.isEmpty()){
            for(int page = 0; page < mUpFunction.length; page ++){
                fragmentListUp.add(new BaseFragment());
            }
        }

        if(fragmentListDown.isEmpty()){
            for(int page = 0; page < mDownFunction.length; page ++){
                fragmentListDown.add(new BaseFragment());
            }
        }

        layout = new ComprehensiveView(activity);
        // Returning true consumes touches that reach the layout itself, so they do not fall
        // through to views behind it.
        layout.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });

        viewPagerUp = layout.getViewPagerUp();
        viewPagerAdapterUp = new ViewPagerAdapterUp(getChildFragmentManager());
        // With 4 functions the pager sees 4 * 500 = 2000 positions.
        upWrappedAdapter = new InfinitePagerAdapter(activity, viewPagerAdapterUp, mUpPageCount*mUpPageTotal);
        viewPagerUp.setAdapter(upWrappedAdapter);


        // Bundle.getInt returns 0 for a missing key, so an absent or unknown default code opens
        // page 0.
        int upDefaultPosition = upFunctionIndexes.getInt(configProperties.getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_UP_DEFAULT", ""));
        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference();
        if(manager.contains("StockDetailFrameUpCurrentPage")){
            //功能數不超過三個時 不加中間偏移量
            mPagePositionUp=manager.getInt("StockDetailFrameUpCurrentPage", upDefaultPosition)+(mUpPageCount<=3 ? 0 : (mUpPageCount*mUpPageTotal)/2);
        }else{
            mPagePositionUp=upDefaultPosition+(mUpPageCount<=3 ? 0 : (mUpPageCount*mUpPageTotal)/2);
        }


        // Publishes the page index for other components that read COMPOSITE_UP_PAGE.
        AppInfo.info.putInt(AppInfoKey.COMPOSITE_UP_PAGE, mPagePositionUp%mUpPageCount);


        viewPagerDown = layout.getViewPagerDown();
        viewPagerAdapterDown = new ViewPagerAdapterDown(getChildFragmentManager());
        downWrappedAdapter = new InfinitePagerAdapter(activity, viewPagerAdapterDown, mDownPageCount*mDownPageTotal);
        viewPagerDown.setAdapter(downWrappedAdapter);

        int downDefaultPosition;
        // When the configured function is disabled for this item the down pager opens on
        // TransactionDetail instead.
        if(CommonUtility.isFunctionEnabled(methodSet, stkItemList.get(itemPosition))) {
            downDefaultPosition = downFunctionIndexes.getInt(configProperties.getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_DOWN_DEFAULT", ""));
        }
        else {
            downDefaultPosition = downFunctionIndexes.getInt("TransactionDetail");
        }

        if(manager.contains("StockDetailFrameDownCurrentPage")){
            mPagePositionDown=manager.getInt("StockDetailFrameDownCurrentPage", downDefaultPosition)+(mDownPageCount<=3 ? 0 : (mDownPageCount*mDownPageTotal)/2);
        }else{
            mPagePositionDown=downDefaultPosition+(mDownPageCount<=3 ? 0 : (mDownPageCount*mDownPageTotal)/2);
        }

        AppInfo.info.putInt(AppInfoKey.COMPOSITE_DOWN_PAGE, mPagePositionDown%mDownPageCount);

        viewUpDot = (LinearLayout)layout.findViewById(R.id.comprehensive_view_dot_up);
        // Dots are 5 units square with 2 above and below; the first gets a left margin of 2, later
        // ones 4, and the last also a right margin of 2. With a single page only the first-dot
        // branch runs, so it gets no right margin.
        for(int i = 0; i < mUpPageCount; i ++) {
            ImageView textViewDot = new ImageView(activity);
            textViewDot.setBackgroundResource(R.drawable.ic_dot_gray);

            android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams((int)UICalculator.getRatioWidth(activity, 5),(int)UICalculator.getRatioWidth(activity, 5));
            param.topMargin = (int)UICalculator.getRatioWidth(activity, 2);
            param.bottomMargin = (int)UICalculator.getRatioWidth(activity, 2);

            if(i == 0) {
                param.leftMargin = (int)UICalculator.getRatioWidth(activity, 2);
            }
            else if(i == mUpPageCount - 1) {
                param.leftMargin = (int)UICalculator.getRatioWidth(activity, 4);
                param.rightMargin = (int)UICalculator.getRatioWidth(activity, 2);
            }
            else{
                param.leftMargin = (int)UICalculator.getRatioWidth(activity, 4);
            }


            viewUpDot.addView(textViewDot, param);
        }

        // Highlights the starting page, which must be reduced modulo the count first.
        changeUpDot(mPagePositionUp%mUpPageCount);


        viewDownDot = (LinearLayout)layout.findViewById(R.id.comprehensive_view_dot_down);
        for(int i = 0; i < mDownPageCount; i ++) {
            View view = new View(activity);
            view.setBackgroundResource(R.drawable.ic_dot_gray);

            android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams((int)UICalculator.getRatioWidth(activity, 5),(int)UICalculator.getRatioWidth(activity, 5));
            param.topMargin = (int)UICalculator.getRatioWidth(activity, 2);
            param.bottomMargin = (int)UICalculator.getRatioWidth(activity, 2);

            if(i == 0){
                param.leftMargin = (int)UICalculator.getRatioWidth(activity, 2);
            }
            else if(i == mDownPageCount - 1){
                param.leftMargin = (int)UICalculator.getRatioWidth(activity, 4);
                param.rightMargin = (int)UICalculator.getRatioWidth(activity, 2);
            }
            else{
                param.leftMargin = (int)UICalculator.getRatioWidth(activity, 4);
            }


            viewDownDot.addView(view, param);
        }
        changeDownDot(mPagePositionDown%mDownPageCount);

        // Fired by ComprehensiveView when its window state changes; the new state is stored in the
        // field, AppInfo and preferences and broadcast as WINDOW_CHANGE with before and after
        // values, but, unlike HANDLER_WINDOW_CHANGE, resetWindow is not called here.
        layout.setOnWindowChangeListener(new ComprehensiveView.OnWindowChange() {

            @Override
            public void onChange(int before, int after) {
                Bundle bundle = new Bundle();
                bundle.putInt("BEFORE_STATUS", before);
                mWindowState = after;
                bundle.putInt("AFTER_STATUS", mWindowState);
                AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);
                SharePreferenceManager manager = new SharePreferenceManager(activity);
                manager.loadPreference();
                manager.putInt("StockDetailFrameWindowStatus", mWindowState);
                AppInfo.observer.notifyObserver(ObserverType.WINDOW_CHANGE, bundle, null);
            }

        });


        // Views are found by tag, and text size is scaled to screen width (12 units).
        mTextStockID = (TextView)layout.findViewWithTag("TextStockID");
        mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
        mTextStockTime = (TextView)layout.findViewWithTag("TextStockTime");
        mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));

        setCodeAndTime();

        // The listeners are built here but attached in onResume after setCurrentItem, so restoring
        // the saved position does not run them.
        pageUpListener = new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {

                // The page index, not the virtual position, is saved, so the next onCreateView can
                // add the midpoint offset again.
                isPageChangeUp = true;
                mPagePositionUp = position;
                changeUpDot(mPagePositionUp%mUpPageCount);
                SharePreferenceManager manager = new SharePreferenceManager(activity);
                manager.loadPreference();
                manager.putInt("StockDetailFrameUpCurrentPage", mPagePositionUp%mUpPageCount);
                AppInfo.info.putInt(AppInfoKey.COMPOSITE_UP_PAGE, mPagePositionUp%mUpPageCount);

                // Only after the first query reply or timeout does selecting a page push the
                // current item into it and refresh it.
                if(isPageEnable){
                    BaseFragment fragmentUp = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), mPagePositionUp%mUpPageCount);
                    if(fragmentUp != null){
                        fragmentUp.setSTKItem(stkItemList.get(itemPosition));
                        fragmentUp.refreshData();
                        // Up pages also receive onActivityResult with BehaviorUtility.requestCode,
                        // result 0 and no data; down pages do not.
                        fragmentUp.onActivityResult(BehaviorUtility.requestCode, 0, null);
                    }
                }
            }
        };

        pageDownListener   = new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {

                // Same bookkeeping as the up listener, with COMPOSITE_DOWN_PAGE and the down
                // preference key.
                isPageChangeDown = true;
                mPagePositionDown = position;
                changeDownDot(mPagePositionDown%mDownPageCount);

                SharePreferenceManager manager = new SharePreferenceManager(activity);
                manager.loadPreference();
                manager.putInt("StockDetailFrameDownCurrentPage", mPagePositionDown%mDownPageCount);
                AppInfo.info.putInt(AppInfoKey.COMPOSITE_DOWN_PAGE, mPagePositionDown%mDownPageCount);

                if(isPageEnable){
                    BaseFragment fragmentDown = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), mPagePositionDown%mDownPageCount);
                    if(fragmentDown != null){
                        fragmentDown.setSTKItem(stkItemList.get(itemPosition));
                        fragmentDown.refreshData();
                    }
                }

            }
        };


        // A one-shot flag, cleared before the add-to-list popup is shown so it appears only once.
        if(AppInfo.appWidgetShowAddCustomList){
            AppInfo.appWidgetShowAddCustomList = false;
            STKItem item = stkItemList.get(itemPosition);
            DratetoPopwindow.getCommonAddCustom(activity,host,arguments,item,false);
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        // isExit is set first so a reply still in flight takes the early-exit path in the query
        // callback.
        isExit = true;

        super.onDestroyView();
        // Pending messages are dropped so no queued push, dialog or stock change touches the
        // destroyed views.
        handler.removeCallbacksAndMessages(null);
        AppInfo.observer.removeObserver(this, ObserverType.STOCK_CHANGE);
        AppInfo.observer.removeObserver(this, ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppInfo.observer.removeObserver(this, ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
        NetworkManager.getInstance().removeObserver(push);
        NetworkManager.getInstance().removeAllObserver();
    }

    @Override
    public void onDetach() {
        // Clears the shared window, table and page keys so the next instance starts from defaults.
        super.onDetach();
        AppInfo.info.remove(AppInfoKey.WINDOWS_STATUS);
        AppInfo.info.remove(AppInfoKey.WINDOWS_HEIGHT);
        AppInfo.info.remove(AppInfoKey.COMPOSITE_ITEM_TABLE);
        AppInfo.info.remove(AppInfoKey.COMPOSITE_UP_PAGE);
        AppInfo.info.remove(AppInfoKey.COMPOSITE_DOWN_PAGE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video playback follows the fragment's pause and resume.
        VideoUtility.getInstance().VideoOnResume(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoUtility.getInstance().VideoOnResume(true);
        // isPageEnable is reset before the pages are selected so the selection does not refresh
        // fragments ahead of the new query.
        isPageEnable= false;
        viewPagerUp.setCurrentItem(mPagePositionUp, false);
        viewPagerDown.setCurrentItem(mPagePositionDown, false);

        viewPagerUp.setOnPageChangeListener(pageUpListener);
        viewPagerDown.setOnPageChangeListener(pageDownListener);

        // The extra view is set up only when the account info flag from getTendyInfo is set.
        if(TradeImpl.accInfo.getTendyInfo())
            initTendyView();


        // Every return to this screen re-queries, which also re-subscribes pushes on success.
        query(); //回到此頁時重新查詢資料
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStockChange(STKItem stock) {
        // Stops push updates for the old stock before anything else so late pushes are not applied
        // mid-switch.
        NetworkManager.getInstance().removeObserver(push);
        PublishTelegram sender = PublishTelegram.getInstance();
        sender.deregister("P");
        // With IS_FULL_BACK set the change is broadcast as STOCK_CHANGE for observers to handle;
        // otherwise the views update in place here.
        if(AppInfo.info.getBoolean(AppInfoKey.IS_FULL_BACK)) {
            AppInfo.observer.notifyObserver(ObserverType.STOCK_CHANGE, null, null);
        }
        else {
            setCodeAndTime();

            final STKItem item = stkItemList.get(itemPosition);

            mQuotePrice.setSTKItem(item);

            // Every page gets the new item before any changeStock runs. The loops cover each page
            // index once because the list sizes equal the page counts.
            for(int i = 0; i <fragmentListUp.size() ; i++) {
                BaseFragment fragmentUp = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), i%mUpPageCount);
                if(fragmentUp != null){
                    fragmentUp.setSTKItem(item);
                }
            }
            for(int i = 0; i < fragmentListDown.size(); i++) {
                BaseFragment fragmentDown = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), i%mDownPageCount);
                if(fragmentDown != null){
                    fragmentDown.setSTKItem(item);
                }
            }

            mQuotePrice.changeStock();

            for(int i = 0; i <fragmentListUp.size() ; i++) {
                final BaseFragment fragmentUp = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), i%mUpPageCount);
                if(fragmentUp != null){
                    // Page changeStock calls are posted to run after the current call, after the
                    // quote panel has already switched.
                    new Handler().post(new Runnable(){

                        @Override
                        public void run() {
                            fragmentUp.changeStock();
                        }
                    });
                }
            }

            for(int i = 0; i < fragmentListDown.size(); i++) {
                final BaseFragment fragmentDown = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), i%mDownPageCount);
                if(fragmentDown != null){
                    new Handler().post(new Runnable(){

                        @Override
                        public void run() {
                            fragmentDown.changeStock();
                        }
                    });
                }
            }
            // The guard is cleared so a request still pending for the old stock does not block the
            // query for the new one.
            isQuery = false;
            query();

        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; observer and network
     * callbacks post here to run view work in order.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {

                case HANDLER_ENABLE_VIEW_PAGER_SCROLL:
                    Bundle bundleValue = (Bundle)msg.obj;

                    // The trailing spaces match the FRAME values the adapters put into page
                    // arguments; a missing IsScroll enables paging.
                    if(bundleValue.getString("FRAME").equals("FRAME_UP "))
                        viewPagerUp.setPagingEnabled(bundleValue.getBoolean("IsScroll", true));
                    else if(bundleValue.getString("FRAME").equals("FRAME_DOWN "))
                        viewPagerDown.setPagingEnabled(bundleValue.getBoolean("IsScroll", true));

                    break;

                // Broadcasts WINDOW_CHANGE and then applies the stored state to the layout.
                case HANDLER_WINDOW_CHANGE:
                    Bundle bundle = (Bundle)msg.obj;
                    AppInfo.observer.notifyObserver(ObserverType.WINDOW_CHANGE, bundle, null);
                    resetWindow();
                    break;

                // Same refresh order as onStockChange (items first, quote panel, then posted page
                // changeStock), followed by a fresh query with page refresh enabled.
                case HANDLER_STOCK_CHANGE:
                    actionBarView.setTextName(stkItemList.get(itemPosition).name);
                    setCodeAndTime();

                    mQuotePrice.setSTKItem(stkItemList.get(itemPosition));

                    for(int i = 0; i <fragmentListUp.size() ; i++) {
                        BaseFragment fragmentUp = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), i%mUpPageCount);
                        if(fragmentUp != null){
                            fragmentUp.setSTKItem(stkItemList.get(itemPosition));
                        }

                    }
                    for(int i = 0; i <fragmentListDown.size() ; i++) {
                        BaseFragment fragmentDown = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), i%mDownPageCount);
                        if(fragmentDown != null){
                            fragmentDown.setSTKItem(stkItemList.get(itemPosition));
                        }

                    }

                    mQuotePrice.changeStock();

                    for(int i = 0; i <fragmentListUp.size() ; i++) {
                        final BaseFragment fragmentUp = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), i%mUpPageCount);
                        if(fragmentUp != null){
                            new Handler().post(new Runnable(){

                                @Override
                                public void run() {
                                    fragmentUp.changeStock();
                                }
                            });
                        }
                    }
                    for(int i = 0; i <fragmentListDown.size() ; i++) {
                        final BaseFragment fragmentDown = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), i%mDownPageCount);
                        if(fragmentDown != null){
                            new Handler().post(new Runnable(){

                                @Override
                                public void run() {
                                    fragmentDown.changeStock();
                                }
                            });
                        }
                    }

                    isQuery = false;
                    isPageEnable = true;
                    query();

                    break;

                case HANDLER_RIGHT_MENU_REFRESH:
                    break;

                case HANDLER_DIALOG:
                    DialogUtility.showSimpleAlertDialog(activity,(String)msg.obj).show();
                    break;

                // Passes both the merged item and the pushed data to the quote panel and to the
                // fragment in each pager's current slot, then updates the timestamp with the same
                // null-to-"--" rule as setCodeAndTime.
                case HANDLER_PUSH_DATA:
                    STKItem item_runOn = stkItemList.get(itemPosition);
                    mQuotePrice.pushStock(item_runOn, (STKItem)msg.obj);

                    fragmentListUp.get(mPagePositionUp%mUpPageCount).pushStock(item_runOn, (STKItem)msg.obj);
                    fragmentListDown.get(mPagePositionDown%mDownPageCount).pushStock(item_runOn, (STKItem)msg.obj);
                    try {
                        mTextStockTime.setText(String.format("%s/%s %s:%s:%s",
                                item_runOn.month == null ? "--" : item_runOn.month,
                                item_runOn.day == null ? "--" : item_runOn.day,
                                item_runOn.hour == null ? "--" : item_runOn.hour,
                                item_runOn.minute == null ? "--" : item_runOn.minute,
                                item_runOn.second == null ? "--" : item_runOn.second));
                    }
                    catch(Exception e) {
                        mTextStockTime.setText("--/-- --:--:--");
                    }
                    break;

                // Finds the first TechniqueDiagram entry in the right menu's codes and clicks that
                // row; nothing happens if the menu lacks it.
                case HANDLER_JUMP_TO_TECHDIAGRAM:
                    if(keepRightMenuOpen){
                        ListAdapter adapter = rightMenuListView.getAdapter();
                        String[] functionList = ((AdapterRightMenu)adapter).getCode();
                        //尋找技術分析(TechniqueDiagram)的索引值
                        int techDiagramId = -1;
                        for(int i = 0; i<functionList.length; i++){
                            if(functionList[i].equals("TechniqueDiagram")){
                                techDiagramId = i;
                                break;
                            }
                        }
                        //找到時點選該項目
                        if(techDiagramId > -1){
                            rightMenuListView.performItemClick(rightMenuListView.getChildAt(techDiagramId),techDiagramId,rightMenuListView.getAdapter().getItemId(techDiagramId));
                        }
                    }
                    break;

                // Applies the item carried in msg.obj to the quote panel and the visible up and
                // down pages, then refreshes each.
                case REFRESH_DATA_AND_SET_DATA:
                    STKItem item_refresh = (STKItem) msg.obj;
                    mQuotePrice.setSTKItem(item_refresh);
                    mQuotePrice.refreshData();

                    BaseFragment fragmentUp = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), mPagePositionUp%mUpPageCount);
                    if(fragmentUp != null){
                        fragmentUp.setSTKItem(item_refresh);
                        fragmentUp.refreshData();
                    }

                    BaseFragment fragmentDown = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), mPagePositionDown%mDownPageCount);
                    if(fragmentDown != null){
                        fragmentDown.setSTKItem(item_refresh);
                        fragmentDown.refreshData();
                    }
                    break;

                // Returning false lets the Handler fall back to its own handleMessage for unknown
                // codes.
                default:
                    return false;
            }

            return true;
        }
    });

    /**
     * With three or fewer pages positions equal indexes, so the index is used directly. Otherwise
     * the virtual position moves by the shorter wrap-around distance: with 5 pages at 1003 (page
     * 3) and itemId 0, backward is 3 and forward is 0+5-3 = 2, so the position becomes 1005 and
     * 1005 % 5 = 0. Down moves have no animation.
     */
    @Override
    protected void changeDownPage(int itemId) {
        if(mDownPageCount<=3){
            viewPagerDown.setCurrentItem(itemId, false);
        }else{
            // Wrapping between last and first page is a single step rather than a run across every
            // page.
            if(mPagePositionDown%mDownPageCount==0 && itemId==mDownPageCount-1){
                mPagePositionDown=mPagePositionDown-1;
            }else if(mPagePositionDown%mDownPageCount==mDownPageCount-1 && itemId==0){
                mPagePositionDown=mPagePositionDown+1;
            }else if(itemId<mPagePositionDown%mDownPageCount){
                if(mPagePositionDown%mDownPageCount-itemId<=(itemId+mDownPageCount-mPagePositionDown%mDownPageCount))
                    mPagePositionDown=mPagePositionDown-(mPagePositionDown%mDownPageCount-itemId);
                else
                    mPagePositionDown=mPagePositionDown+(itemId+mDownPageCount-mPagePositionDown%mDownPageCount);
            }else if(itemId>mPagePositionDown%mDownPageCount){
                // Here the backward distance wraps: at page 1 with itemId 4 of 5, backward is
                // 1-(4-5) = 2 against forward 3, so 1001 becomes 999 and 999 % 5 = 4.
                if(mPagePositionDown%mDownPageCount-(itemId-mDownPageCount)<=itemId-mPagePositionDown%mDownPageCount)
                    mPagePositionDown=mPagePositionDown-(mPagePositionDown%mDownPageCount-(itemId-mDownPageCount));
                else
                    mPagePositionDown=mPagePositionDown+(itemId-mPagePositionDown%mDownPageCount);
            }else{
                mPagePositionDown = mPagePositionDown+(itemId-mPagePositionDown%mDownPageCount);
            }
            viewPagerDown.setCurrentItem(mPagePositionDown, false);
        }

    }

    /**
     * Same shortest-path logic as changeDownPage, but up moves animate.
     */
    @Override
    protected void changeUpPage(int itemId) {
        if(mUpPageCount<=3){
            viewPagerUp.setCurrentItem(itemId, true);
        }else{

            if(mPagePositionUp%mUpPageCount==0 && itemId==mUpPageCount-1){
                mPagePositionUp=mPagePositionUp-1;
            }else if(mPagePositionUp%mUpPageCount==mUpPageCount-1 && itemId==0){
                mPagePositionUp=mPagePositionUp+1;
            }else if(itemId<mPagePositionUp%mUpPageCount){
                if(mPagePositionUp%mUpPageCount-itemId<=(itemId+mUpPageCount-mPagePositionUp%mUpPageCount))
                    mPagePositionUp=mPagePositionUp-(mPagePositionUp%mUpPageCount-itemId);
                else
                    mPagePositionUp=mPagePositionUp+(itemId+mUpPageCount-mPagePositionUp%mUpPageCount);
            }else if(itemId>mPagePositionUp%mUpPageCount){

                if(mPagePositionUp%mUpPageCount-(itemId-mUpPageCount)<=itemId-mPagePositionUp%mUpPageCount)
                    mPagePositionUp=mPagePositionUp-(mPagePositionUp%mUpPageCount-(itemId-mUpPageCount));
                else
                    mPagePositionUp=mPagePositionUp+(itemId-mPagePositionUp%mUpPageCount);
            }else{
                mPagePositionUp = mPagePositionUp+(itemId-mPagePositionUp%mUpPageCount);
            }

            viewPagerUp.setCurrentItem(mPagePositionUp, true);
        }

    }

    /**
     * Maps menu flags to a state: both enabled gives 2, only up gives 0, only down gives 1. Each
     * change is stored, applied with resetWindow and broadcast; if neither flag is set, or the
     * state already matches, nothing happens.
     */
    @Override
    protected void updateMenuPages(boolean isFrameUpEnabled, boolean isFrameDownEnabled) {

        if(isFrameUpEnabled || isFrameDownEnabled) {
            SharePreferenceManager manager = new SharePreferenceManager(activity);
            manager.loadPreference();

            Bundle bundle = new Bundle();
            // The early returns stop the later checks from running after a change; since the flag
            // cases exclude each other, at most one of them applies.
            if(isFrameUpEnabled && isFrameDownEnabled) {
                if(mWindowState != 2){
                    bundle.putInt("BEFORE_STATUS", mWindowState);
                    mWindowState = 2;
                    bundle.putInt("AFTER_STATUS", 2);
                    AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);
                    manager.putInt("StockDetailFrameWindowStatus", mWindowState);
                    resetWindow();
                    AppInfo.observer.notifyObserver(ObserverType.WINDOW_CHANGE, bundle, null);
                    return;
                }
            }

            if(isFrameUpEnabled && !isFrameDownEnabled) {
                if(mWindowState != 0) {
                    bundle.putInt("BEFORE_STATUS", mWindowState);
                    mWindowState = 0;
                    AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);
                    manager.putInt("StockDetailFrameWindowStatus", mWindowState);
                    bundle.putInt("AFTER_STATUS", mWindowState);
                    resetWindow();
                    AppInfo.observer.notifyObserver(ObserverType.WINDOW_CHANGE, bundle, null);
                    return;
                }
            }

            if(!isFrameUpEnabled && isFrameDownEnabled) {
                if(mWindowState != 1) {
                    bundle.putInt("BEFORE_STATUS", mWindowState);
                    mWindowState = 1;
                    AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);
                    manager.putInt("StockDetailFrameWindowStatus", mWindowState);
                    bundle.putInt("AFTER_STATUS", mWindowState);
                    resetWindow();
                    AppInfo.observer.notifyObserver(ObserverType.WINDOW_CHANGE, bundle, null);
                }
            }
        }
    }

    @Override
    public void updateChange(ObserverType type, Bundle data, Bundle value) {

        // Toggles maximising: from 2 the sending frame takes the whole screen ("FRAME_UP " gives
        // 0, anything else 1), and from 0 or 1 only a request from the visible frame goes back to
        // 2. For example, state 2 with "FRAME_DOWN " gives 1.
        if(type == ObserverType.NOTIFICATION_WINDOW_CHANGE) {
            String frameType = data.getString("FRAME");
            if(frameType == null){
                return;
            }
            Bundle bundle = new Bundle();
            if(mWindowState == 2){

                bundle.putInt("BEFORE_STATUS", mWindowState);
                mWindowState = frameType.equals("FRAME_UP ") ? 0 : 1;
                bundle.putInt("AFTER_STATUS", mWindowState);
            }
            else if(mWindowState == 0){
                if(frameType.equals("FRAME_UP ")){
                    bundle.putInt("BEFORE_STATUS", mWindowState);
                    mWindowState = 2;
                    bundle.putInt("AFTER_STATUS", 2);
                }
            }
            else if(mWindowState == 1){
                if(frameType.equals("FRAME_DOWN ")){
                    bundle.putInt("BEFORE_STATUS", mWindowState);
                    mWindowState = 2;
                    bundle.putInt("AFTER_STATUS", 2);
                }
            }
            // The state is stored even when unchanged; the handler message is sent only if a
            // transition filled the bundle.
            AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);
            SharePreferenceManager manager = new SharePreferenceManager(activity);
            manager.loadPreference();
            manager.putInt("StockDetailFrameWindowStatus", mWindowState);
            if(!bundle.isEmpty()){
                Message msg = new Message();
                msg.what = HANDLER_WINDOW_CHANGE;
                msg.obj = bundle;
                handler.sendMessage(msg);
            }
        }
        else if(type == ObserverType.STOCK_CHANGE) {
            // Reloads the shared list, code table and position, then unsubscribes pushes for the
            // old code before the handler rebuilds the UI.
            final String exchange = stkItemList.get(itemPosition).code;
            Bundle bundleValue = Utility.getCompositeData();
            stkItemList = bundleValue.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            compositeItemTable = bundleValue.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
            itemPosition = bundleValue.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);

            NetworkManager.getInstance().removeObserver(push);
            PublishTelegram sender = PublishTelegram.getInstance();
            sender.deregister(sender.getServerName(exchange, false));

            Message msg = new Message();
            msg.what = HANDLER_STOCK_CHANGE;
            msg.setData(value);
            handler.sendMessage(msg);

            // Sent for every stock change.
            handler.sendEmptyMessage(HANDLER_RIGHT_MENU_REFRESH);
        }
        else if(type == ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL){
            // The whole bundle is forwarded so the handler can read both FRAME and IsScroll on its
            // thread.
            String frameType = data.getString("FRAME");
            if(frameType == null){
                return;
            }
            Message msg = new Message();
            msg.what = HANDLER_ENABLE_VIEW_PAGER_SCROLL;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    /**
     * The button gets the tendy_info image with alpha 120, and a click passes the current stock
     * code to TradeImpl.other.setTendy with argument 1; it is placed at the top right with y
     * offset 960.
     */
    @Override
    protected void setupTendyButton() {
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120);
        TendyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = stkItemList.get(itemPosition).code;
                TradeImpl.other.setTendy(activity, 1,code);
            }
        });
        tendyLayoutParams.gravity = Gravity.RIGHT|Gravity.TOP;
        tendyLayoutParams.y = 960;
    }
}
