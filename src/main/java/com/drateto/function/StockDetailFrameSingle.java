/*
 * Single-stock detail screen. A quote header fragment sits on top, with a tab strip and pager of
 * function pages below; the page codes come from Utility.getV1NewCode, and an overlay container
 * holds stock info content. query() sends one full-stock telegram for the current item. Its reply
 * goes to update(), which stores the item in stkItemList at its compositeItemTable slot and
 * refreshes the header, pages and action bar on the UI thread. update() rebuilds the tabs when
 * flagged, registers push, and then queries the item's ".OD" odd-lot data. Push and odd-lot data
 * reach the views through handler as HANDLER_PUSH_DATA. Stock changes arrive through onStockChange
 * or the STOCK_CHANGE observer, and both stop push for the old code before a new query.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class StockDetailFrameSingle extends SlidingActionBarFragment implements IObserver
{
    /**
     * Passed as the tag to CommonUtility.showLayoutResponseTime when layout timing debug is on in
     * onCreateView.
     */
    private final String TAG = "public class StockDetailFrameSingle extends SlidingActionBarFragment implements com.drateto.function.object.IObserver\n";
    /**
     * what codes posted to handler; each constant below has its own case in handler's switch.
     */
    private final int HANDLER_STOCK_CHANGE = 1;
    private final int HANDLER_ENABLE_VIEW_PAGER_SCROLL = 2;
    private final int HANDLER_RIGHT_MENU_REFRESH = 3;
    private final int HANDLER_DIALOG = 4;
    private final int HANDLER_PUSH_DATA = 5;
    private final int HANDLER_JUMP_TO_TECHDIAGRAM = 8;
    private final int HANDLER_SCROLL_TAB = 9;
    /**
     * Set in onDestroyView and cleared in onCreateView; the query and odd-lot callbacks and
     * update's UI runnable check it so they stop touching views after the view is torn down.
     */
    private boolean isExit = false;
    /**
     * Set by request 1031. The next onResume then selects the StockInfoMenu page, and the next
     * request 1025 replays groupPos and indexPos into a new native pager and clears the flag.
     */
    private boolean needShowBackView = false;
    private int groupPos = 0;
    private int indexPos = 0;
    /**
     * Number of function pages, kept equal to mFunction.length. Every getCurrentFragment call here
     * passes mPagePosition % mPageCount, so a zero count would throw ArithmeticException.
     */
    private int mPageCount = 0;
    /**
     * Index of the selected pager page. It is set by the page listener, restored from saved state
     * in onCreate, and chosen again in onResume.
     */
    private int mPagePosition = 0;
    private int mPageTotal = 0;
    private DratetoViewPager viewPager;
    private DratetoTabLayout tabLayout;
    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager.OnPageChangeListener pageListener;
    private TabLayout.OnTabSelectedListener tabListener;
    private TabLayout.Tab Tab;
    private String[] mFunction;
    private String[] mFunctionName;
    private String[] mFirstFunction;
    private int mWindowState = 2;
    /**
     * Page used on first creation, and the fallback in onResume when lastFunctionCode matches no
     * current code.
     */
    private int defaultpage = 1;
    /**
     * Guard so only one full query is outstanding. query() sets it. It is cleared by the reply,
     * the timeout, a send failure, a reconnect, HANDLER_STOCK_CHANGE or onDestroyView.
     */
    private boolean isQuery = false;
    /**
     * Same one-at-a-time guard for the ".OD" query. The reply, the timeout and a send failure
     * clear it, and so do the no-connection names.
     */
    private boolean isOddLotQuery = false;
    /**
     * Becomes true once a query reply, timeout or send failure arrives, or on
     * HANDLER_STOCK_CHANGE. While it is false, page selection does not push the item into pages.
     * onResume clears it just before re-querying.
     */
    private boolean isPageEnable = false;
    /**
     * Set by onPageSelected; if the pager is still dragging or settling, the page refresh waits
     * for onPageScrollStateChanged to report idle.
     */
    private boolean isPageChangeUp = false;
    /**
     * Tells update() to recompute mFunction from the received item and rebuild the tabs when the
     * codes differ. Set on stock change, and in onCreate when the item has no market type yet.
     */
    private boolean isNeedReloadTab = false;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Pager index whose fragment did not exist when it was selected. getItem adds Reload=true to
     * that page's arguments once and then resets this to -1.
     */
    private int isNeedReloadPage = -1;
    /**
     * While true, onPageSelected leaves FuncName untouched, so update() can return to the function
     * shown before the tab list was rebuilt. HANDLER_SCROLL_TAB clears it.
     */
    private boolean isStockChange = false; //判斷有沒有換股
    /**
     * Function code of the last page chosen outside a stock change. update() looks it up in the
     * new mFunction and uses index 1 if it is absent.
     */
    private String FuncName = "";
    private final int MaxTab = 10;
    private View viewTop;
    private TextView mTextStockID;
    private TextView mTextStockTime;
    private Boolean isDisableTab=false;
    /**
     * Set by request 100 or 300. The next onResume moves the pager to tempPage, then resets both.
     */
    private boolean isNeedChangePage;
    private int tempPage;
    /**
     * Portal bottom bar from host, assigned near the end of onCreateView. It is hidden while the
     * stock info overlay is visible and shown again when the overlay closes, unless isBottomHidden
     * is true.
     */
    private RelativeLayout bottom;
    private View layout_2;
    /**
     * Container for the stock info overlay added by request 1025. Its visibility decides whether
     * back is consumed, whether menu clicks close it, and whether update refreshes the overlay
     * fragment.
     */
    private LinearLayout stock_info_view;
    /**
     * Copy of request 1025's extras, passed to Fragment.instantiate for the overlay class when the
     * view is recreated; beforeMenuItemClick sets it to null.
     */
    private Bundle tempBundle;
    private StockInfoContentViewPager nativeStockInfo;
    /**
     * Header quote fragment. It receives the same item changes, refreshes and push data as the
     * current page.
     */
    private BaseFragment mQuotePrice;
    private ImageView daytrade_icon;

    /**
     * Result of request 1010. getItem passes it to each page created afterwards as
     * Transactionstate, and onDestroyView resets it to -1.
     */
    private int Transactionstate=-1;
    /**
     * Set by update() when the recomputed code list differs from the old one in length or in any
     * entry. Only onStockChange resets it, so once set, each later tab reload rebuilds the
     * adapter.
     */
    boolean functionChanged = false;
    /**
     * Whether the "new" badge is still drawn on the newFunCode tab. It is read from preferences in
     * onCreateView and turned off, together with the preference, the first time that page is
     * reached.
     */
    private boolean show_newfun_icon = false;
    private String newFunCode = "OddLot";
    /**
     * Its tab index goes to sethighlight_tab, which receives -1 when the code is not in mFunction.
     */
    private String HIGHTLIGHT_FUNCTION = "OddLot";
    /**
     * Package-private so the guide dismissal click listener in this package can hide and clear
     * these views.
     */
    ImageView content_img;
    LinearLayout guide_view;

    /**
     * Acts only on status 0. If the server is the query server for the current stock, the full
     * query is re-sent. If it is the push server, push is re-registered for the code, and also for
     * code+".OD" when productStatus has bit 0x4000.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus status)
    {
        if(status.status==0)
        {
            PublishTelegram publish = PublishTelegram.getInstance();

            if(stkItemList==null)
            {
                return;
            }

            STKItem item = stkItemList.get(itemPosition);

            if(status.serverName.equals(publish.getServerName(item.code, true)))
            {
                // Cleared first, so query() is not skipped because of a request marked outstanding
                // before the status change.
                isQuery = false;
                query();
            }
            else if(status.serverName.equals(publish.getServerName(item.code, false)))
            {
                publish.register(publish.getServerName(item.code, false), item.code);
                // productStatus is parsed as a decimal long, so a non-numeric value throws here.
                // Example: "16384" & 0x4000 = 16384 > 0, so the .OD code is registered too.
                if ((item.productStatus != null) && (Long.valueOf(item.productStatus) & 0x4000L) > 0) {
                    publish.register(publish.getServerName(item.code, false), item.code+".OD",  false , null);
                }
            }
        }
    }

    @Override
    protected void notifyStockChange(STKItem item){
        mQuotePrice.setSTKItem(item);
    }

   /**
    * Back first closes the stock info overlay through beforeMenuItemClick and is consumed. Only
    * when the overlay is hidden does back go on to the caller.
    */
   @Override
    protected boolean shouldIgnoreBack(){
        if(stock_info_view.getVisibility() == View.VISIBLE){
            beforeMenuItemClick();
            return true;
        }
        return false;
    }

    /**
     * Adds the quote header as a child fragment tagged with its class name; the class depends on
     * CommonInfo.showMode. args carry the item list, the current position and the Custom flag.
     * When a fragment with that tag already exists, for example after recreation, it is kept as
     * mQuotePrice.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Bundle args=new Bundle();
        args.putSerializable("stkItem",stkItemList);
        args.putInt("currentPosition",itemPosition);
        if (arguments.getBoolean("Custom")) {
            args.putBoolean("Custom", true);
        }else{
            args.putBoolean("Custom", false);
        }
        mQuotePrice=(BaseFragment)getChildFragmentManager().findFragmentByTag((CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) ? QuotePriceFrameV2.class.getName() : QuotePriceFrame.class.getName());
        if(mQuotePrice==null){
            mQuotePrice = (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) ? new QuotePriceFrameV2() : new QuotePriceFrame();
            mQuotePrice.setArguments(args);
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost of it not being in that saved state.
            getChildFragmentManager().beginTransaction().add(R.id.stock_detail_frame_view_top,  mQuotePrice, mQuotePrice.getClass().getName()).commitAllowingStateLoss();
        }else{
            Fragment.instantiate(activity, mQuotePrice.getClass().getName(), args);
        }
    }

    /**
     * Relabels the bottom order button. It searches from the last entry for the code configured as
     * ORDER_BOTTOM_CODE (default BUTTOM_B51). It sets the ODDLOT_TRADE message when the current
     * page is OddLot, otherwise the fixed default label, and stops at the first match.
     */
    private void changeOrderText() {
        if (!hasOrderBottomFunc()) {
            return;
        }
        String orderCode = configProperties.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        // hasOrderBottomFunc has already returned false for a null array, so the length can be
        // read here.
        if (bottomCodeArray.length > 0) {
            for (int i = bottomCodeArray.length - 1; i >= 0; i--) {
                if (bottomCodeArray[i].equals(orderCode)) {
                    if (mFunction[mPagePosition].equals("OddLot")) {
                        host.changeBottomOrderText(i, TradeImpl.accInfo.getMessage("ODDLOT_TRADE"));
                        return;
                    }
                    host.changeBottomOrderText(i, "\u59d4\u8a17\u4e0b\u55ae");
                    return;
                }
            }
        }
    }

    /**
     * Case-insensitive linear search; returns -1 when the array is null or holds no match.
     */
    private int getBottomCodeIndex(String code) {
        if (bottomCodeArray == null) {
            return -1;
        }
        for (int i = 0; i < bottomCodeArray.length; i++) {
            if (bottomCodeArray[i].equalsIgnoreCase(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a bottom code to the text view at the same index. Returns null for an empty code, no
     * match, or an index past the end of bottomTextArray.
     */
    private DratetoTextView getBottomTextView(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        int index = getBottomCodeIndex(code);
        if (index != -1 && index < bottomTextArray.length) {
            return bottomTextArray[index];
        }
        return null;
    }

    /**
     * Uses exact-case equals against the configured order code, unlike the case-insensitive
     * getBottomCodeIndex.
     */
    private boolean hasOrderBottomFunc() {
        if (bottomCodeArray == null) {
            return false;
        }
        String orderCode = configProperties.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        for (String code : bottomCodeArray) {
            if (code.equals(orderCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the code and a month/day hour:minute:second stamp, with "--" for each null part.
     * Example: month "03" and day "07" with null time fields gives "03/07 --:--:--". Any
     * exception, such as a bad itemPosition, falls back to the all-dash stamp.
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
        } catch (Exception e) {
            mTextStockTime.setText("--/-- --:--:--");
        }
    }

    /**
     * Maps a function code to a new page fragment, and unknown codes get a plain BaseFragment.
     * BestFiveFrame and BestFiveFrame2 share one class that is told which code it serves. Several
     * codes build classes with other names, such as DealVolFrame to MinutePrice.
     */
    private BaseFragment getFragment(String funcCode)
    {
        BaseFragment result = null;
        if (funcCode.equals("DetailQuoteFrame"))
        {
            result = new DetailQuoteFrame();
        }
        else if (funcCode.equals("AlertNotification"))
        {
            result = new AlertNotification();
        }
        else if (funcCode.equals("TransactionDetail"))
        {
            result = new TransactionDetail();
        }
        else if (funcCode.equals("DealVolFrame"))
        {
            result = new MinutePrice();
        }
        else if (funcCode.equals("BestFiveFrame") || funcCode.equals("BestFiveFrame2"))
        {
            result = new BestFiveFrame();
            ((BestFiveFrame)result).setFunctionCode(funcCode);
        }
        else if (funcCode.equals("NewsList"))
        {
            result = new StockNewsList();
        }
        else if(funcCode.equals("TrendAnalysis"))
        {
            result = new TrendAnalysis();
        }
        else if(funcCode.equals("FinanceAnalysis"))
        {
            result = new FinanceAnalysis();
        }
        else if(funcCode.equals("TechniqueDiagram"))
        {
            result = new TechniqueDiagram();
        }
        else if(funcCode.equals("RTDiagram"))
        {
            result = new RTDiagram();
        }
        else if(funcCode.equals("NoteBook"))
        {
            result = new StockNote();
        }
        else if(funcCode.equals("StockInfoMenu"))
        {
            result = new StockInfoMenu_New1();
        }
        else if(funcCode.equals("OddLot"))
        {
            result = new OddLotFrame();
        }
        else
        {
            result = new BaseFragment();
        }
        return result;
    }

    /**
     * Push observer added to NetworkManager after a query or odd-lot reply. When a push carries
     * the current code or its .OD form, it merges into the list entry that compositeItemTable
     * gives for the base code. If that entry is the displayed one, handler gets HANDLER_PUSH_DATA,
     * and the pre-price display is switched on the UI thread unless the item is delayed.
     */
    private com.drateto.network.IObserver push =new com.drateto.network.IObserver(){

        @Override
        public void pushAlarm(String transactionCode, String errCode, byte[] message) {
            // Only the first parsed item is used; an empty list throws here.
            java.util.ArrayList<STKItem> tmp= ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH,  message).list;
            STKItem item=tmp.get(0);
            if(stkItemList!=null){
                if(stkItemList.get(itemPosition).code.equals(item.code) ||
                        (stkItemList.get(itemPosition).code + ".OD").equals(item.code)) {
                    // Example: a push for "ABC.OD" has od_flag true and strips the last three
                    // characters, so it updates the entry keyed by "ABC".
                    boolean od_flag = item.code.endsWith(".OD") ?  true:false;
                    // Bundle.getInt returns 0 for a missing key, so an unmapped code would merge
                    // into entry 0. The position check below passes -1 as the default instead.
                    STKItem org=stkItemList.get(compositeItemTable.getInt(od_flag ?  item.code.substring(0, item.code.length()-3):item.code));

                    STKItemUtility.updateItem(org , item);
                    stkItemList.set(compositeItemTable.getInt(od_flag ?
                            item.code.substring(0, item.code.length()-3):item.code), org);
                    final STKItem stkItem=org;
                    // Views are notified only when the merged entry is the one on screen; other
                    // entries are updated silently.
                    if(compositeItemTable.getInt(od_flag ?
                            item.code.substring(0, item.code.length()-3):item.code, -1) == itemPosition) {
                        // A fresh STKItem filled from the merged entry is sent as Original, and
                        // the raw push is sent as Update, so the handler receives both the merged
                        // state and the change.
                        STKItem org1=new STKItem();
                        STKItemUtility.copyItem(org1, stkItemList.get(itemPosition));
                        Message msg=new Message();
                        msg.what=HANDLER_PUSH_DATA;
                        Bundle data=new Bundle();
                        data.putParcelable("Original", org1);
                        data.putParcelable("Update", item);
                        msg.setData(data);
                        handler.sendMessage(msg);
                        // switchPrePrice is posted to the UI thread, while the view refresh goes
                        // through handler.
                        activity.runOnUiThread(new Runnable(){
                            public void run() {
                                if (!CommonInfo.isDelayItem(stkItem)) {
                                    host.switchPrePrice(stkItem.productStatus);
                                }
                            }});
                    }
                }
            }
        }

        @Override
        public void pushMessage(String transactionCode, String errCode) {

        }
    };

    /**
     * Stops push for the old stock by removing the observer and deregistering "P". With
     * IS_FULL_BACK the change is broadcast as STOCK_CHANGE for updateChange to handle. Otherwise
     * the header text, the overlay and the current page are updated in place, the tab list is
     * marked for reload, and a new query is sent.
     */
    @Override
    protected void onStockChange(STKItem item) {
        NetworkManager.getInstance().removeObserver(push);
        PublishTelegram publish = PublishTelegram.getInstance();
        publish.deregister("P");
        if(AppInfo.info.getBoolean(AppInfoKey.IS_FULL_BACK)){
            AppInfo.observer.notifyObserver(EnumSet.ObserverType.STOCK_CHANGE, null, null);
        }else{
            host.switchDelayHint(CommonInfo.isDelayItem(stkItemList.get(itemPosition)));
            setCodeAndTime();

            item = stkItemList.get(itemPosition);
            if(stock_info_view.getVisibility() == View.VISIBLE){
                if(nativeStockInfo != null){
                    nativeStockInfo.setSTKItem(stkItemList.get(itemPosition));
                    nativeStockInfo.refreshData();
                }
            }
               // Page lookup by tag uses the position modulo mPageCount, which matches the
               // adapter's switcher tags.
               BaseFragment fragment =viewPagerAdapter.getCurrentFragment(mPagePosition%mPageCount);
               if (fragment != null)
                   fragment.changeStock();
            // These flags make the next update() recompute the code list and return to FuncName's
            // page, and resetting functionChanged lets that update compare the lists afresh.
            isNeedReloadTab= true;
            isStockChange= true;
            functionChanged = false;
            // Skipped when isQuery is still set from a query that has not answered.
            query();
        }
    }

    /**
     * Re-queries only when the refreshed sub-brokerage server, US, HK or CN, matches the current
     * stock's market; for any other id only the parent refresh runs.
     */
    @Override
    public void refreshAll(String id) {
        super.refreshAll(id);

        String code = stkItemList.get(itemPosition).code;

        if(id.equals(SubBrokerageManager.ServerType.US.name()) &&
                MarketType.isUSAByCode(code)){

            query();

        }else if(id.equals(SubBrokerageManager.ServerType.HK.name()) &&
                MarketType.isHongKongByCode(code)){

            query();

        }else if(id.equals(SubBrokerageManager.ServerType.CN.name()) &&
                MarketType.isChinaByCode(code)){

            query();

        }
    }

    /**
     * Dispatches on request code: page restore (100, 300), the add-to-list popup (101) and order
     * entry (102). Function jumps use 200, 1000 and 1001, and the stock info overlay uses 1025 to
     * open, 1026 to close and 1031 for back navigation. Stock stepping uses 1002 and 1003, trade
     * state 1010, and bottom menu arrays 1011.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null) {
            // Read by the next onResume, which moves the pager to tempPage.
            isNeedChangePage = data.getBooleanExtra("IsNeedChangePage", false);
            tempPage = data.getIntExtra("TempPage", 0);
        } else if (requestCode == 101) {
            DratetoPopwindow.getCommonAddCustom(activity, host, arguments, stkItemList.get(itemPosition), false);
        } else if (requestCode == 102) {
            int type = 0;

            STKItem stkitem=stkItemList.get(itemPosition);
            // Market type "05" gets the O_STOCK_UNAVAILBLE message and no order.
            if(!"".equals(stkitem.marketType)&&stkitem.marketType!=null&& "05".equals(stkitem.marketType))
            {
                ToastUtility.showMessage(activity, TradeImpl.accInfo.getMessage("O_STOCK_UNAVAILBLE"));
                return;
            }
            // type 17 is used when the odd-lot page is showing; otherwise it stays 0.
            if (isOddTabPage())
                type = 17;
            // An odd-lot order needs odd-lot trading opened on the account; without it the
            // ORDER_VOICE_DIALOG menu action runs and no order is placed.
            if (type == 17 && !TradeImpl.accInfo.isOpenOddLotTrading()) {
                MainUtility.doMenuAction(activity,"ORDER_VOICE_DIALOG","",host,null);
                return;
            }
            TradeImpl.order.order(activity, stkitem, type, "");
        } else if(requestCode == 200 && data != null) {
            // onResume later selects the page whose code matches lastFunctionCode.
            lastFunctionCode = data.getStringExtra("FUNCTION_CODE");
        } else if (requestCode == 300) {
            isNeedChangePage = true;
            tempPage = viewPager.getCurrentItem();
        } else if (requestCode == 1000 && data != null) {
            lastFunctionCode = data.getStringExtra("FUNCTION_CODE");
            // The child is found by the FragmentPagerAdapter tag "android:switcher:<pager
            // id>:<index>". Only the first matching code with a live fragment gets the result. If
            // the page was never created, the result is dropped, and onResume still selects it
            // through lastFunctionCode.
            for (int i = 0; i < mFunction.length; i++) {
                if (lastFunctionCode != null && mFunction[i].equals(lastFunctionCode)) {
                    Fragment fragment =
                            getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":" + i);
                    if (fragment != null){
                        Intent intent1 = null;
                        // The Intent is forwarded only when resultCode is 1; for other results the
                        // page receives null data.
                        if(resultCode == 1){
                            intent1 = data;
                        }
                        fragment.onActivityResult(1000, resultCode, intent1);
                        break;
                    }
                }
            }

        } else if (requestCode == 1001 && data != null) {
            lastFunctionCode = data.getStringExtra("FUNCTION_CODE");
            if (mFunction != null) {
                for (int i = 0; i < mFunction.length; i++) {
                    if (lastFunctionCode != null && mFunction[i].equals(lastFunctionCode)) {
                        Fragment fragment =
                                getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":" + i);
                        if (fragment != null){
                            // Forwarded to the page under request code 100, not 1001.
                            fragment.onActivityResult(100, resultCode, data);
                            break;
                        }
                    }
                }
            }

        } else if(requestCode == 1025){
            Bundle b = data.getExtras();
            String isNativeDetail = configProperties.getProperty("IS_NATIVE_STOCK_INFO");
            // A content fragment is built in both branches but added only when
            // IS_NATIVE_STOCK_INFO is not "true".
            StockInfo_Content content = new StockInfo_Content();
            // Removes any earlier native pager before a new overlay fragment is added.
            removeNativeStockInfo();
            FragmentManager fragmentManager =
                    getChildFragmentManager();
            Fragment f = fragmentManager.findFragmentById(R.id.stock_info_view);

            if("true".equals(isNativeDetail)){
                nativeStockInfo = new StockInfoContentViewPager();
                // A pending back view from request 1031 is replayed into the new native pager as
                // request 1031, with the saved group and index, and then cleared.
                if(needShowBackView){
                    needShowBackView = false;
                    Intent intent = new Intent();
                    intent.putExtra("NativeBackGroup", groupPos);
                    intent.putExtra("NativeBackIndex", indexPos);
                    intent.putExtra("functionID", b.getString("functionID"));
                    nativeStockInfo.onActivityResult(1031, 1, intent);
                }
            }
            // Any fragment already in the overlay container is removed, so only one overlay page
            // is present.
            if(f != null){
                fragmentManager.beginTransaction().remove(f).commit();
            }
            // Only the literal "true" selects the native pager; any other value, including unset,
            // adds the generic content page.
            if(!"true".equals(isNativeDetail)){
                fragmentManager.beginTransaction().add(R.id.stock_info_view, content).commitAllowingStateLoss();
                content.setBundle(b);
            }else{
                fragmentManager.beginTransaction().add(R.id.stock_info_view, nativeStockInfo).commitAllowingStateLoss();
                nativeStockInfo.setBundle(b);
            }
            stock_info_view.setVisibility(View.VISIBLE);

            // In new portal style the custom bottom menu inside this layout is hidden; otherwise
            // the host's bottom bar is hidden.
            if (host.isNewPortalStyle()) {
                LinearLayout bottom = (LinearLayout)layout_2.findViewById(R.id.custom_bottom_menu);
                bottom.setVisibility(View.GONE);
            } else {
                bottom.setVisibility(View.GONE);
            }
            // Kept so onCreateView can rebuild the overlay fragment with the same extras after
            // recreation.
            tempBundle = new Bundle();
            tempBundle.putAll(b);
        } else if (requestCode == 1026){
            // Closing the overlay removes commonFourSeasonTimeIndex from the NativeAfterSP
            // preference file.
            SharePreferenceManager sp = new SharePreferenceManager(activity);
            sp.loadPreference("NativeAfterSP");
            sp.remove("commonFourSeasonTimeIndex");

            if(stock_info_view.getVisibility() == View.VISIBLE){
                stock_info_view.setVisibility(View.GONE);
                // The bottom bar comes back only when isBottomHidden is false. In new portal style
                // the custom menu is shown and the percent bottom layout hidden.
                if(!isBottomHidden()){
                    bottom.setVisibility(View.VISIBLE);

                    if (host.isNewPortalStyle()) {
                        LinearLayout bottom = (LinearLayout) layout_2.findViewById(R.id.custom_bottom_menu);
                        bottom.setVisibility(View.VISIBLE);
                        PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout) layout_2.findViewById(R.id.stock_detail_frame_bottom);
                        percentRelativeLayout.setVisibility(View.GONE);
                    }
                }
                FragmentManager fragmentManager =
                        getChildFragmentManager();
                Fragment f = fragmentManager.findFragmentById(R.id.stock_info_view);
                if(f != null)
                    fragmentManager.beginTransaction().remove(f).commit();
            }
        } else if (requestCode == 1002) {
            selectStockItem(resultCode, true);
        }else if (requestCode == 1003 && data == null) {
            // Only the quote header's page (no Intent) moves the stock; MinutePrice sends its container id on 1003.
            selectStockItem(resultCode, false);
        }
        else if(requestCode==1010)//判断交易转跳的结果
        {
            // Stored so pages created afterwards receive it in their arguments.
            Transactionstate=data.getIntExtra("TransactionState",0);
        }else if(requestCode == 1031)
        {
            // Remembered so onResume selects StockInfoMenu and the next 1025 replays this
            // position. The current page gets the result now only if it is a StockInfoMenu_New1.
            needShowBackView = true;
            groupPos = data.getIntExtra("NativeBackGroup", 0);
            indexPos = data.getIntExtra("NativeBackIndex", 0);
            Fragment fragment = viewPagerAdapter.getCurrentFragment(mPagePosition%mPageCount);
            if(fragment instanceof StockInfoMenu_New1)
            {
                viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount).onActivityResult(1031, 0, data);
            }
        }else if(requestCode==1011){
            // Replaces the bottom code array that changeOrderText and the bottom lookups search.
            bottomCodeArray=data.getStringArrayExtra("bottomCodeArray");
            bottomNameArray=data.getStringArrayExtra("bottomNameArray");
        }
    }

    /**
     * Pager adapter with one page per mFunction entry. Its own mPageCount, set by setPageCount, is
     * the page count, and the position modulo that count picks the function code.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;
        /**
         * Separate from the outer mPageCount; both are set to mFunction.length, in onCreateView
         * and when update rebuilds the tabs.
         */
        private int mPageCount;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page immediately instead of detaching it as FragmentPagerAdapter does by
            // default, so a page scrolled away is rebuilt through getItem with fresh arguments.
            fm.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
        }

        @Override
        public Fragment getItem(int i) {
            // getItem runs only for pages without a live fragment, so the item, Transactionstate
            // and Reload in the arguments reflect the state when the page is created.
            Fragment fragment = getFragment(mFunction[i % mPageCount]);
            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite", true);
            bundle.putBoolean("IsFirst", true);
            bundle.putInt("Transactionstate",Transactionstate);
            bundle.putParcelable("stkItem" , stkItemList.get(itemPosition));
            bundle.putInt("PAGE ", i % mPageCount);
            // Consumes isNeedReloadPage, so only the first creation of that page gets Reload=true.
            if (isNeedReloadPage == i) {
                bundle.putBoolean("Reload", true);
                isNeedReloadPage = -1;
            }
            fragment.setArguments(bundle);
            return fragment;

        }

        @Override
        public int getCount() {
            return mPageCount;
        }


        /**
         * Finds the page by the tag FragmentPagerAdapter gives it; returns null when that page has
         * not been created or was removed by destroyItem.
         */
        public BaseFragment getCurrentFragment(int position) {
            return (BaseFragment) fm.findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":" + position);

        }

        /**
         * The title is the message property "Simple_<code>", empty when missing, with a full-width
         * space added on each side.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "　"+messageProperties.getProperty("Simple_" + mFunction[position], "")+"　";
        }

        public void setPageCount(int pageCount) {
            this.mPageCount = pageCount;
        }

    }


    /**
     * On first creation it starts at defaultpage and flags a tab reload when the item has no
     * market type yet. On recreation it restores the code list and the page from saved state. It
     * also prepares the badge size and drawable used in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTotal = 500;


        if (savedInstanceState == null)
        {
            if (stkItemList.get(itemPosition).marketType ==null)
            {
                isNeedReloadTab = true;
            }
            mPagePosition = defaultpage;
        }
        else
        {
            mFunction = savedInstanceState.getStringArray("Function");
            mPagePosition = savedInstanceState.getInt("PagePosition");
        }

        if (arguments.getBoolean("isLongClickTechDiagram", false))
        {
            // With keepRightMenuOpen set, the handler clicks the TechniqueDiagram right-menu entry
            // after a query reply.
            keepRightMenuOpen = true;
        }
        sizeIcon = (int) UICalculator.getRatioWidth(activity,15);
        drawableNewFun = activity.getResources().getDrawable(R.drawable.icon_new_mid);
    }

    private int sizeIcon;
    private DratetoTextView[] bottomTextArray;
    private ImageView[] bottomImageArray;
    private String[] bottomCodeArray;
    private String[] bottomNameArray;
    private Drawable drawableNewFun;

    /**
     * Builds the view and registers the observers that onDestroyView removes. It computes the
     * function codes, dropping OddLot when productStatus lacks bit 0x4000, and wires the tab strip
     * to the pager. It sets the badge and highlight, attaches the page listener and fetches the
     * bottom bar. compositeLoaded and needsNetworkListener are set before the parent's
     * onCreateView runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        isExit = false;
        mPageTotal = 500;

        compositeLoaded = true;
        needsNetworkListener = true;
        scrollState = ViewPager.SCROLL_STATE_IDLE;

        super.onCreateView(inflater, container, savedInstanceState);

        this.getActionBar().show();
        host.setBottomMenuEnable(false);

        // onDestroyView removes this WINDOWS_STATUS entry again.
        AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS , 0);

         host.switchDelayHint(CommonInfo.isDelayItem(stkItemList.get(itemPosition)));

        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        mFunction = Utility.getV1NewCode(activity, stkItemList.get(itemPosition));

        // 沒有零股交易的商品移除零股頁
        if ((stkItemList.get(itemPosition).productStatus != null) && (Long.valueOf(stkItemList.get(itemPosition).productStatus) & 0x4000L) == 0)
        {
            // Each match rebuilds mFunction one entry shorter, and the loop bound reads the new
            // length.
            for (int i = 0; i < mFunction.length; i++)
	        {
	            if (mFunction[i].equals("OddLot"))
	            {
	                ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(mFunction));
	                arrayList.remove(i);
	                mFunction = new String[arrayList.size()];
	                for (int j = 0 ; j < arrayList.size() ; j++)
	                {
	                    mFunction[j] = arrayList.get(j);
	                }
	            }
	        }
        }
        // Keeps the code list as returned, before odd-lot removal.
        mFirstFunction = Utility.getV1NewCode(activity, stkItemList.get(itemPosition));

        mPageCount = mFunction.length;

        layout_2 = inflater.inflate(R.layout.fragment_stock_detail_frame_v1_new, container, false);

        if (CommonUtility.isLayoutResponseDebug(activity)) {
            CommonUtility.showLayoutResponseTime(TAG, layout_2);
        }

        layout_2.findViewById(R.id.stock_detail_frame_id_time).setBackgroundColor(CommonSkin.Z07);

        // The guide flag is set to false on every view creation, the same value the guide
        // dismissal listener writes.
        SharePreferenceManager sp =new SharePreferenceManager(activity);
        sp.loadPreference();

        sp.putBoolean(SharePreferenceKey.NEED_GUIDE_VIEW, false);

        viewTop = layout_2.findViewById(R.id.stock_detail_frame_view_top);
        tabLayout = (DratetoTabLayout) layout_2.findViewById(R.id.stock_detail_frame_tab);
        ArrayList<String> func_arrayList = new ArrayList<String>(Arrays.asList(mFunction));
        // indexOf gives -1 when the highlighted code is absent, and that value is passed to the
        // tab layout as is.
        int pos = func_arrayList.indexOf(HIGHTLIGHT_FUNCTION);
        tabLayout.sethighlight_tab(pos);
        // Returning true consumes touches that reach the root, so they do not fall through to
        // views behind this fragment.
        layout_2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        viewPager = (DratetoViewPager) layout_2.findViewById(R.id.stock_detail_frame_view_page);
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPagerAdapter.setPageCount(mFunction.length);
        viewPager.setAdapter(viewPagerAdapter);

        // autoRefresh true makes the tabs follow later adapter changes.
        tabLayout.setupWithViewPager(viewPager , true);

        SharePreferenceManager sharePM = new SharePreferenceManager(activity);
        sharePM.loadPreference();
        // When the stored new-function code differs from newFunCode, the seen flag is removed and
        // the code saved, so the badge shows again for the new code.
        if (!sharePM.getString(SharePreferenceKey.SINGLE_NEW_FUNCTION_CODE,"").equals(newFunCode))
        {
            sharePM.remove(SharePreferenceKey.SINGLE_NEW_FUNCTION);
            sharePM.putString(SharePreferenceKey.SINGLE_NEW_FUNCTION_CODE,newFunCode);
        }
        //取得需要顯示new訊息
        show_newfun_icon = sharePM.getBoolean(SharePreferenceKey.SINGLE_NEW_FUNCTION, true);

        if(show_newfun_icon)
        {

            String[] old_function = mFunction;

            ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(old_function));
            int index = arrayList.indexOf(newFunCode);

            // index > 0 means no badge is placed when the code is absent (-1) or is the first tab
            // (0).
            if(index > 0)
                tabLayout.setPositionAndDrawable(index, drawableNewFun, sizeIcon);
        }


        mTextStockID = (TextView) layout_2.findViewById(R.id.stock_detail_frame_text_stock_id);
        mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));

        mTextStockTime = (TextView) layout_2.findViewById(R.id.stock_detail_frame_text_stock_time);
        mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
        setCodeAndTime();

        daytrade_icon= (ImageView) layout_2.findViewById(R.id.daytrade_icon);
        RelativeLayout.LayoutParams dimg=(RelativeLayout.LayoutParams)daytrade_icon.getLayoutParams();
        dimg.width= (int)UICalculator.getRatioWidth(activity,10);
        dimg.height= (int)UICalculator.getRatioWidth(activity,10);


        stock_info_view = (LinearLayout) layout_2.findViewById(R.id.stock_info_view);
        // After recreation the child fragment manager may still hold the overlay fragment. The
        // overlay is then shown and the bottom bar hidden.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.stock_info_view);

        if(f!=null) {
            Fragment.instantiate(activity, f.getClass().getName() ,tempBundle);
            stock_info_view.setVisibility(View.VISIBLE);
            // bottom is assigned further down, so here it holds the bar from an earlier view
            // creation, or null the first time.
            if(bottom != null){
                bottom.setVisibility(View.GONE);
            }
        }

        // Refreshes the selected page with the current item. A selection while the pager is idle
        // is handled in onPageSelected. One made during a drag or settle is deferred by
        // isPageChangeUp until onPageScrollStateChanged reports idle.
        pageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                scrollState = arg0;
                if (scrollState == ViewPager.SCROLL_STATE_IDLE)
                {
                    if(isPageChangeUp)
                    {
                        isPageChangeUp = false;
                        if (isPageEnable) {
                            // The page receives the current item, refreshes, and then gets
                            // onActivityResult with BehaviorUtility.requestCode and no data.
                            BaseFragment baseFragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
                            if(baseFragment != null)
                            {
                                baseFragment.setSTKItem(stkItemList.get(itemPosition));
                                baseFragment.refreshData();
                                baseFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
                            }
                        }

                        //判断有没有更新过新功能的图示 符合换页并且是新功能
                        if(show_newfun_icon && mFunction[mPagePosition].equals(newFunCode))
                        {
                            // The badge preference is written false once, on the first visit to
                            // the new-function page.
                            SharePreferenceManager sharePM = new SharePreferenceManager(activity);
                            sharePM.loadPreference();
                            sharePM.putBoolean(SharePreferenceKey.SINGLE_NEW_FUNCTION, false);
                            show_newfun_icon = false;
                        }
                        // The order label follows the page only when odd quotes are enabled.
                        if(CommonInfo.enableOddQuote){
                            changeOrderText();
                        }

                        tabLayout.refreshTab(mPagePosition, show_newfun_icon);
                    }
                }
            }
            @Override
            public void onPageSelected(int arg0) {
                // Stays set only while the pager is still scrolling; the idle branch below clears
                // it.
                isPageChangeUp = true;
                mPagePosition = arg0;
                // During a stock change FuncName keeps the earlier choice, since update() rebuilds
                // the tabs and selects FuncName's index.
                if(!isStockChange)
                {
                    FuncName = mFunction[mPagePosition];
                }
                if (scrollState == ViewPager.SCROLL_STATE_IDLE)
                {
                    isPageChangeUp = false;
                    if (isPageEnable) {
                        BaseFragment baseFragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
                        if(baseFragment != null){
                            baseFragment.setSTKItem(stkItemList.get(itemPosition));
                            baseFragment.refreshData();
                            baseFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
                        }else{
                            // With no fragment yet, getItem will mark this page with Reload when
                            // it is created.
                            isNeedReloadPage = mPagePosition;
                        }
                    }
                    tabLayout.refreshTab(mPagePosition);
                }
            }

        };
        viewPager.addOnPageChangeListener(pageListener);

        // A pending add-to-list request from the app widget is shown once, and the flag is cleared
        // first.
        if (AppInfo.appWidgetShowAddCustomList) {
            AppInfo.appWidgetShowAddCustomList = false;
            STKItem item = stkItemList.get(itemPosition);
            DratetoPopwindow.getCommonAddCustom(activity, host, arguments, item, false);
        }

        host.setBottomMenuIcon(0,layout_2);


        // bottom is assigned only here, so methods that touch it before this line see the value
        // from an earlier view.
        bottom= host.getNewPortalBottomBar();


        // When a subclass hides the bottom bar, the pager's height share is set to 0.79, that is
        // 79% of its parent.
        if(isBottomHidden()){
            bottom.setVisibility(View.GONE);

            PercentRelativeLayout.LayoutParams viewPagerParams =(PercentRelativeLayout.LayoutParams) this.viewPager.getLayoutParams();
            viewPagerParams.getPercentLayoutInfo().heightPercent = 0.79f;
            this.viewPager.requestLayout();
        }

        return layout_2;
    }

    /**
     * Chooses the page in this order: StockInfoMenu if a back view is pending, OddLot when
     * arriving from an odd-lot list or already on it, then lastFunctionCode, a pending tempPage,
     * or the current position. It then re-feeds the current page and re-queries when the query
     * server is connected.
     */
    @Override
    public void onResume() {
        super.onResume();

        VideoUtility.getInstance().VideoOnResume(true);

        if (needShowBackView && mFunction != null) {
            for (int i = 0; i < mFunction.length; i++) {
                if (mFunction[i].equals("StockInfoMenu")) {
                    mPagePosition = i;
                    break;
                }
            }
        }

        // isOddFinanceList is removed only when an OddLot page exists; otherwise it stays in the
        // arguments.
        boolean isSort = arguments.getBoolean("isOddFinanceList",false);
        boolean tempS = mFunction[mPagePosition].equals("OddLot");
        if (isSort || tempS) {
            ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(mFunction));
            int pos = arrayList.indexOf("OddLot");
            if (pos != -1) {
                mPagePosition = pos;
                arguments.remove("isOddFinanceList");
            }
            //判断有没有更新过新功能的图示 符合换页并且是新功能
            if(show_newfun_icon && mFunction[mPagePosition].equals(newFunCode))
            {
                SharePreferenceManager sharePM = new SharePreferenceManager(activity);
                sharePM.loadPreference();
                sharePM.putBoolean(SharePreferenceKey.SINGLE_NEW_FUNCTION, false);
                show_newfun_icon = false;
            }
            changeOrderText();
            tabLayout.refreshTab(mPagePosition,show_newfun_icon );
        }

        // Moves the pager without animation before the tab mode and listener are set up.
        viewPager.setCurrentItem(mPagePosition, false);

        if(mPagePosition > (tabLayout.getTabCount()-1))
            mPagePosition = tabLayout.getTabCount()-1;
        tabLayout.refreshTab(mPagePosition,show_newfun_icon);

        // Fewer than six tabs are laid out fixed; six or more scroll.
        if(mFunction.length < 6)
           tabLayout.setTabMode(TabLayout.MODE_FIXED);
        else
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Remove before add, so the listener stays registered once however many times onResume
        // runs.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);

        // A lastFunctionCode from requests 200, 1000 or 1001 selects its page and is cleared on a
        // match. If no code matches, it stays set and the pager goes to defaultpage.
        if (lastFunctionCode != null) {
            int mPageIndex = defaultpage;
            for (int i = 0; i < mFunction.length; i++) {
                if (lastFunctionCode != null && mFunction[i].equals(lastFunctionCode)) {
                    mPageIndex = i;
                    lastFunctionCode = null;
                    break;
                }
            }
            mPagePosition = mPageIndex;
            viewPager.setCurrentItem(mPageIndex);
        } else if (isNeedChangePage) {
            isNeedChangePage = false;
            viewPager.setCurrentItem(tempPage);
            mPagePosition = tempPage;
            tempPage = 0;
        } else {
            viewPager.setCurrentItem(mPagePosition);
        }

        // Uses isPageEnable as left by earlier replies, before it is cleared below.
        if (isPageEnable) {
            Fragment baseFragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
            if(baseFragment != null)
                baseFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
        }

        // isPageEnable is cleared so page selections wait for this query's reply. When the query
        // server is not connected, no query is sent here, and a later status-0 event for that
        // server sends it.
        if (NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerName(stkItemList.get(itemPosition).code, true))) {
            isPageEnable = false;
            query();
        }
    }

    /**
     * Saves the code list and the page that onCreate restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArray("Function", mFunction);
        outState.putInt("PagePosition", mPagePosition);

    }

    /**
     * isExit is set before anything else so pending callbacks and UI runnables stop. Handler
     * messages are then dropped, the observers and the push observer removed, and
     * removeAllObserver called. The query guard and the trade state are also reset.
     */
    @Override
    public void onDestroyView() {

        isExit = true;
        super.onDestroyView();

        host.switchDelayHint(false);
        handler.removeCallbacksAndMessages(null);

        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);

        AppInfo.info.remove(AppInfoKey.WINDOWS_STATUS);
        NetworkManager.getInstance().removeObserver(push);

        NetworkManager.getInstance().removeAllObserver();
        isQuery=false;

        Transactionstate=-1; //恢复交易的原状
        viewPager.removeOnPageChangeListener(pageListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the composite table and up-page entries that the shared AppInfo store holds for
        // this screen.
        AppInfo.info.remove(AppInfoKey.COMPOSITE_ITEM_TABLE);
        AppInfo.info.remove(AppInfoKey.COMPOSITE_UP_PAGE);
    }

    /**
     * Moves the pager. While pages are enabled, it then sends the current page onActivityResult
     * with BehaviorUtility.requestCode and no data.
     */
    @Override
    protected void changeUpPage(int page) {
        viewPager.setCurrentItem(page);
        if (isPageEnable) {
            Fragment baseFragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
            if(baseFragment != null)
                baseFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
        }
    }

    /**
     * Hook for subclasses; returning true hides the bottom bar and gives the pager a larger
     * height.
     */
    protected Boolean isBottomHidden() {
        return false;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pairs with the VideoOnResume(true) call in onResume.
        VideoUtility.getInstance().VideoOnResume(false);
    }

    @Override
    public boolean isNeedChangeAddStockPage() {
        return true;
    }

    /**
     * Closes the stock info overlay if it is showing: hides the container, removes its fragment,
     * and restores the bottom bar unless isBottomHidden is true. tempBundle is cleared in every
     * case.
     */
    @Override
    protected void beforeMenuItemClick(){
        if(stock_info_view.getVisibility() == View.VISIBLE){
            stock_info_view.setVisibility(View.GONE);
            FragmentManager fragmentManager =
                    getChildFragmentManager();
            Fragment f = fragmentManager.findFragmentById(R.id.stock_info_view);
            if(f != null){
                fragmentManager.beginTransaction().remove(f).commit();
            }
            if(!isBottomHidden()){
                bottom.setVisibility(View.VISIBLE);
            }
        }
        // Cleared even when no overlay was open, so a later view creation will not rebuild an
        // overlay.
        tempBundle = null;
    }
    /**
     * For STOCK_CHANGE it reloads the list, table and position from Utility.getCompositeData,
     * stops push for the previous code, and posts HANDLER_STOCK_CHANGE and a right-menu refresh.
     * For the scroll notification it forwards the sender bundle to the handler.
     */
    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle sender, Bundle data) {
        if (type == EnumSet.ObserverType.STOCK_CHANGE) {
            // The old code is read before the list is replaced, so its push server can be
            // deregistered afterwards.
            String code=stkItemList.get(itemPosition).code;
            Bundle bundle = Utility.getCompositeData();
            stkItemList = bundle.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            compositeItemTable = bundle.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
            itemPosition = bundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
            NetworkManager.getInstance().removeObserver(push);
            PublishTelegram publish = PublishTelegram.getInstance();
            publish.deregister(publish.getServerName(code, false));
            Message msg = new Message();
            msg.what = HANDLER_STOCK_CHANGE;
            msg.setData(data);
            handler.sendMessage(msg);
            handler.sendEmptyMessage(HANDLER_RIGHT_MENU_REFRESH);

        } else if (type == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
            Message msg = new Message();
            msg.what = HANDLER_ENABLE_VIEW_PAGER_SCROLL;
            msg.obj = sender;
            handler.sendMessage(msg);
        }
    }


    private boolean isOddTabPage() {
        String currentFunction = mFunction[mPagePosition];
        if(currentFunction.equals("OddLot")) {
            return true;
        }
        return false;
    }

    /**
     * Runs UI work posted from network callbacks and observers. It is created with the Looper of
     * the thread that constructs the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DIALOG:
                    DialogUtility.showSimpleAlertDialog(activity, (String)msg.obj).show();
                    return true;
                case HANDLER_PUSH_DATA:
                    STKItem Original=(STKItem) msg.getData().getParcelable("Original");
                    STKItem item=(STKItem) msg.getData().getParcelable("Update");
                    // The header gets the snapshot and the raw update; the current page gets them
                    // too when it exists.
                    mQuotePrice.pushStock(Original, item);
                    BaseFragment fragment = viewPagerAdapter.getCurrentFragment(mPagePosition%mPageCount);
                    if (fragment != null)
                    fragment.pushStock(Original, item);
                    try {
                        // The time stamp comes from Original, the merged item, not from the
                        // partial update.
                        mTextStockTime.setText(String.format("%s/%s %s:%s:%s",
                                Original.month == null ? "--" : Original.month,
                                Original.day == null ? "--" : Original.day,
                                Original.hour == null ? "--" : Original.hour,
                                Original.minute == null ? "--" : Original.minute,
                                Original.second == null ? "--" : Original.second));
                    } catch (Exception e) {
                        mTextStockTime.setText("--/-- --:--:--");
                    }
                    return true;
                case HANDLER_ENABLE_VIEW_PAGER_SCROLL:
                    Bundle bundle = (Bundle) msg.obj;
                    // A bundle without IsScroll leaves paging enabled.
                    viewPager.setPagingEnabled(bundle.getBoolean("IsScroll", true));
                    return true;
                case HANDLER_RIGHT_MENU_REFRESH:
                    return true;
                case HANDLER_STOCK_CHANGE:
                    actionBarView.setTextName(stkItemList.get(itemPosition).name);
                    setCodeAndTime();
                    mQuotePrice.setSTKItem(stkItemList.get(itemPosition));
                    mQuotePrice.changeStock();
                    // isQuery is cleared so the new stock's query is sent even if the old one has
                    // not answered, and isPageEnable lets selections refresh pages right away.
                    isQuery = false;
                    isPageEnable = true;
                    isNeedReloadTab=true;
                    query();
                    return true;
                // When right-menu open is kept, the tech diagram entry is clicked right after the
                // first successful query (the click spends it).
                case HANDLER_JUMP_TO_TECHDIAGRAM:
                    if(keepRightMenuOpen){
                        // Searches the right-menu adapter's codes for the first TechniqueDiagram
                        // entry and clicks that row.
                        AdapterRightMenu giA= (AdapterRightMenu)rightMenuListView.getAdapter();
                        String tmp[]=giA.getCode();
                        int index_code=-1;
                        for(int i=0;i<tmp.length;i++){
                            if(tmp[i].equals("TechniqueDiagram")){
                                index_code=i;
                                break;
                            }
                        }
                        // No click happens when the adapter has no TechniqueDiagram code.
                        if(index_code>-1)
                            rightMenuListView.performItemClick( rightMenuListView.getChildAt(index_code), index_code, rightMenuListView.getAdapter().getItemId(index_code) );
                    }
                    return true;
                case HANDLER_SCROLL_TAB:
                    // Selects the page update() chose and refreshes the tabs. isStockChange is
                    // then cleared, so later selections update FuncName again.
                    viewPager.setCurrentItem(msg.arg1);
                    tabLayout.refreshTab(mPagePosition,show_newfun_icon);
                    isStockChange = false;
                    break;
            }
            return false;
        }
    });

    private Handler enevtHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Sends one full-stock query for the current item at a time. Query server names NOCN, NOHK and
     * NOUS get no request; a local item with the matching NO_CONNECT_* message goes straight to
     * update(). Otherwise the reply is parsed and passed to update(), or shown in a dialog when
     * gatewayCode or peterCode is nonzero.
     */
    private void query() {
        if (isQuery) {
            return;
        }
        isQuery = true;
        host.switchDelayHint(CommonInfo.isDelayItem(stkItemList.get(itemPosition)));
        String code = stkItemList.get(itemPosition).code;
        PublishTelegram publish = PublishTelegram.getInstance();
        String name = publish.getServerName(code, true);
        if (name.equals("NOCN") || name.equals("NOHK") || name.equals("NOUS")) {
            STKItem item = new STKItem();
            item.code = code;

            if (name.equals("NOCN")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            }
            else if (name.equals("NOHK")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            }
            else if (name.equals("NOUS")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            }
            update(item);
            isQuery = false;
            return;
        }
        FunctionTelegram func = FunctionTelegram.getInstance();
        String content = func.getSTKFull(code);

        // The progress dialog is dismissed by the reply, the timeout or the send-failure branch
        // below.
        host.showProgressDialog();

        int rc = publish.send(name, content, new ICallback() {
            @Override
            public void callback(TelegramData data) {
                // After onDestroyView only the dialog is dismissed, and the reply is ignored.
                if (isExit) {
                    host.dismissProgressDialog();
                    return;
                }

                // A reply for a stock that is no longer shown is dropped.
                if (!code.equals(stkItemList.get(itemPosition).code)) {
                    return;
                }

                // The guard is cleared only for a reply about the stock still on screen.
                isQuery = false;
                isPageEnable = true;
                if (data.gatewayCode != 0 || data.peterCode != 0) {
                    Message msg=new Message();
                    msg.what=HANDLER_DIALOG;
                    msg.obj=data.message;
                    handler.sendMessage(msg);
                }
                else {
                    // Only the first parsed item is used, and it goes through update() like a
                    // no-connection item.
                    STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,  CommonUtility.copyByteArray(data.content)).list.get(0);

                    update(item);
                }
                // The tech-diagram message is posted after errors too; its handler case acts only
                // while keepRightMenuOpen is set.
                host.dismissProgressDialog();

                // jump to tech diagram
                handler.sendEmptyMessageDelayed(HANDLER_JUMP_TO_TECHDIAGRAM, 0);
            }

            @Override
            public void callbackTimeout() {
                // On timeout the guard clears and pages are enabled, so a resume, reconnect or
                // stock change can query again.
                isQuery = false;
                isPageEnable = true;
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgressDialog();
            }

        });

        // A negative send result means the request was not sent; isQuery is cleared, so a later
        // query (on resume, reconnect or stock change) is sent.
        if (rc < 0) {
            isQuery = false;
            isPageEnable = true;
            ToastUtility.showMessage(activity, getErrorMessage(rc));
            host.dismissProgressDialog();
        }
    }

	/**
	 * Does nothing until a native pager has been created by request 1025.
	 */
	protected void removeNativeStockInfo(){
		if(nativeStockInfo == null)	return;
		getChildFragmentManager().beginTransaction().remove(nativeStockInfo).commit();
	}
    /**
     * Stores the item where compositeItemTable maps its code and writes the new position, item and
     * list into the composite bundle. The view refresh is posted to the UI thread. After posting,
     * it makes sure the push observer is added, registers push for the code, and starts the
     * odd-lot query.
     */
    private void update(STKItem stkItem) {
        // Bundle.getInt returns 0 for a code not in the table, so such an item is stored in entry
        // 0.
        stkItemList.set(compositeItemTable.getInt(stkItem.code), stkItem);
        final STKItem tempStkItem = stkItemList.get(compositeItemTable.getInt(stkItem.code));
        Bundle bundle = Utility.getCompositeData();
        bundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemPosition);
        bundle.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, stkItemList.get(itemPosition));
        bundle.putParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST, stkItemList);

        Bundle b = new Bundle();
        b.putBoolean("IsStockDetailFrame", true);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isExit)
                    return;

                // The action bar shows the name, except when the name is null, or the market type
                // is null, "11", "12" or "13"; in those cases it shows the code.
                if(tempStkItem.name==null){
                    actionBarView.setTextName(tempStkItem.code);
                }else{
                    if(tempStkItem.marketType!=null&&!tempStkItem.marketType.equals("11")&&!tempStkItem.marketType.equals("12")
                            &&!tempStkItem.marketType.equals("13"))
                    {
                        actionBarView.setTextName(tempStkItem.name);
                    }else{
                        actionBarView.setTextName(tempStkItem.code);
                    }
                }
                Utility.setPauseDialog(activity, tempStkItem);
	            if(!CommonInfo.isDelayItem(tempStkItem))
	            {
	            	host.switchPrePrice(tempStkItem.productStatus);
	            }
                setCodeAndTime();

                FinanceListUtility.setDaytrade_icon(tempStkItem, daytrade_icon);
                // Runs once per flag. It recomputes the codes, compares them with the old list,
                // rebuilds the adapter and tabs only when they differ, and then posts
                // HANDLER_SCROLL_TAB for FuncName's index.
                if (isNeedReloadTab) {
                    isNeedReloadTab = false;
                    String[] old_function = mFunction;


                    mFunction = Utility.getV1NewCode(activity, tempStkItem);

                    // 沒有零股交易的商品移除零股頁
                    if ((stkItemList.get(itemPosition).productStatus != null) && (Long.valueOf(stkItemList.get(itemPosition).productStatus) & 0x4000L) == 0) {
                        // Same odd-lot removal as in onCreateView, based on the displayed item's
                        // productStatus.
                        for (int i = 0; i < mFunction.length; i++) {
                            if (mFunction[i].equals("OddLot")) {
                                ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(mFunction));
                                arrayList.remove(i);
                                mFunction = new String[arrayList.size()];
                                for (int j = 0; j < arrayList.size(); j++) {
                                    mFunction[j] = arrayList.get(j);
                                }
                            }
                        }
                    }
                    // Example: an old list [A, B] against a new list [A, C] differs at index 1, so
                    // functionChanged is set; [A, B] against [A, B, C] is caught by the length
                    // check.
                    if (mFunction != null) {
                        if (old_function.length == mFunction.length) {
                            for (int i = 0; i < old_function.length; i++) {
                                if (!old_function[i].equals(mFunction[i])) {
                                        functionChanged = true;
                                        break;
                                }
                            }
                        } else {
                            functionChanged = true;
                        }
                    }else{
                        functionChanged = true;
                    }


                    // The default of 1 is used when FuncName is empty or no longer among the
                    // codes.
                    int pos=1;
                    for(int i = 0;i<mFunction.length;i++)
                    {
                        if(mFunction[i].equals(FuncName))
                        {
                            pos = i;
                            break;
                        }
                    }

                   if ((viewPager.getCurrentItem()) > (mFunction.length-1) )
                       ;


                    // Both page counts are updated before setAdapter so the adapter reports the
                    // new size.
                    if(functionChanged){
                            mPageCount = mFunction.length;

                        viewPagerAdapter.setPageCount(mPageCount);
                        viewPager.setAdapter(viewPagerAdapter);
                        // pageListener is taken off during tab setup and re-added at the end, so
                        // it stays registered only once.
                        viewPager.removeOnPageChangeListener(pageListener);

                        if(mFunction.length < 6)
                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        else
                            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        Tab = null;
                        ArrayList<String> arrayList2 = new ArrayList<String>(Arrays.asList(mFunction));
                        int highlight = arrayList2.indexOf(HIGHTLIGHT_FUNCTION);
                        tabLayout.sethighlight_tab(highlight);
                        tabLayout.setupWithViewPager(viewPager, true);

                        viewPager.addOnPageChangeListener(pageListener);
                    }

                    // Even with zero delay the scroll is queued behind the current UI work, so it
                    // runs after the adapter and tabs are rebuilt.
                    Message msg = handler.obtainMessage();
                    msg.arg1 = pos;
                    msg.what = HANDLER_SCROLL_TAB;
                    handler.sendMessageDelayed(msg,0);
                }

                // The header and the current page both receive the new item before either
                // refreshes.
                mQuotePrice.setSTKItem(tempStkItem);
                BaseFragment baseFragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
                if(baseFragment != null)
                    baseFragment.setSTKItem(tempStkItem);

                mQuotePrice.refreshData();
                if(baseFragment != null) {
                    baseFragment.refreshData();
                    baseFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
                }

                // While the overlay is open, its fragment is also given the item and refreshed,
                // and the bottom bar stays hidden.
                if(stock_info_view.getVisibility() == View.VISIBLE){
                    bottom.setVisibility(View.GONE);

                    FragmentManager fragmentManager =
                            getChildFragmentManager();
                    Fragment f = fragmentManager.findFragmentById(R.id.stock_info_view);
					if(f!= null){
						((BaseFragment)f).setSTKItem(tempStkItem);
						((BaseFragment)f).refreshData();
                    }

                }
                refreshRightMenu();
            }
        });

        // hasObserver keeps the push observer from being added twice across repeated updates.
        if (!NetworkManager.getInstance().hasObserver(push)) {
            NetworkManager.getInstance().addObserver(push);
        }
        PublishTelegram publish = PublishTelegram.getInstance();
        // Registers push for the plain code; the .OD code is registered in updateOdd.
        publish.register(publish.getServerName(stkItem.code, false), stkItem.code);
        // Called after every update, including no-connection items; queryOddLot itself decides
        // whether to send.
        queryOddLot();
    }

	/**
	 * Queries code+".OD" once at a time, unless productStatus is present without bit 0x4000; a
	 * null productStatus still queries. Replies go to updateOdd. Example: productStatus "0"
	 * returns at once, while "16384" continues.
	 */
	private void queryOddLot() {
        if ((stkItemList.get(itemPosition).productStatus!=null) && ((Long.valueOf(stkItemList.get(itemPosition).productStatus) & 0x4000L ) == 0))
        {
	        return;
	    }

        // An odd-lot query already in flight makes later calls return, so repeated updates send
        // one request.
        if (isOddLotQuery)
        {
            return;
        }
        isOddLotQuery = true;

        // The odd-lot code is the current code with ".OD" appended; updateOdd strips it again.
        String code = stkItemList.get(itemPosition).code + ".OD";

        PublishTelegram publish = PublishTelegram.getInstance();
        String name = publish.getServerName(code, true);
        // For no-connection server names the guard is cleared and no request is sent.
        if (name.equals("NOCN") || name.equals("NOHK") || name.equals("NOUS")) {
            STKItem item = new STKItem();
            item.code = code;
            if (name.equals("NOCN")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (name.equals("NOHK")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (name.equals("NOUS")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            }
            isOddLotQuery = false;
            return;
        }

        FunctionTelegram func = FunctionTelegram.getInstance();
        String content = func.getSTKFull(code);

        host.showProgressDialog();

        // This send shows its own progress dialog, which each branch below dismisses.
        int rc = publish.send(name, content, new ICallback() {
            @Override
            public void callback(TelegramData data) {
                // The guard is cleared before the isExit check, so a reply after teardown still
                // releases it.
                isOddLotQuery = false;
                if (isExit) {
                    host.dismissProgressDialog();
                    return;
                }

                // A nonzero gatewayCode or peterCode shows the reply message in a dialog instead
                // of updating.
                if (data.gatewayCode != 0 || data.peterCode != 0) {
                    Message msg = new Message();
                    msg.what = HANDLER_DIALOG;
                    msg.obj = data.message;
                    handler.sendMessage(msg);
                } else {
                    STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list.get(0);

                    updateOdd(item);
                }
                host.dismissProgressDialog();
            }

            @Override
            public void callbackTimeout() {
                // Timeout clears only the odd-lot guard; isPageEnable is left as the main query
                // set it.
                isOddLotQuery = false;
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgressDialog();
            }

        });

        // On send failure isOddLotQuery is cleared and the progress dialog is dismissed.
        if (rc < 0) {
            isOddLotQuery = false;
            ToastUtility.showMessage(activity, getErrorMessage(rc));
            host.dismissProgressDialog();
        }
    }

    /**
     * Merges a .OD item into the current entry only when its base code is the stock on screen. It
     * sends the merged snapshot and the raw item to the handler as HANDLER_PUSH_DATA, makes sure
     * the push observer is added, and registers push for the .OD code.
     */
    private void updateOdd(STKItem stkItem) {
    	
    	// Items without the .OD suffix are ignored, so the substring below always has three
    	// characters to drop.
    	if (!stkItem.code.endsWith(".OD"))
    	{
    	    return;
    	}
    	
    	// Example: with "XYZ" on screen, "XYZ.OD" gives "XYZ" and is merged; a late reply for a
    	// previous stock is dropped.
    	if (!stkItemList.get(itemPosition).code.equals(stkItem.code.substring(0, stkItem.code.length()-3))) {
    		return;
    	}
    	
    	//update stock data to stkItem(real-time)
        STKItemUtility.updateItem(stkItemList.get(itemPosition), stkItem);

        // update view
        STKItem payloadItem = new STKItem();
        // The snapshot is taken after the merge, so the header and page receive the combined state
        // as Original.
        STKItemUtility.copyItem(payloadItem, stkItemList.get(itemPosition));
        Message msg=new Message();
        msg.what=HANDLER_PUSH_DATA;
        Bundle data=new Bundle();
        data.putParcelable("Original", payloadItem);
        data.putParcelable("Update", stkItem);
        msg.setData(data);
        handler.sendMessage(msg);

        // Same duplicate guard as in update, since odd-lot data can arrive before the push
        // observer has been added.
        if (!NetworkManager.getInstance().hasObserver(push)) {
            NetworkManager.getInstance().addObserver(push);
        }
        PublishTelegram publish = PublishTelegram.getInstance();
        // Uses the same four-argument register form that onNetworkStatus uses for the .OD code.
        publish.register(publish.getServerName(stkItem.code, false), stkItem.code, false , null);

    }
}
