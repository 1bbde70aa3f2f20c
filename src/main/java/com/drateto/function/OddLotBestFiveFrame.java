/*
 * Shows an odd-lot quote header (odd-lot deal price with an up/down icon, price range, single-lot
 * and volume figures, the main-board deal, the spread and the match time) above two child
 * fragments: a TransactionDetail list and a BestFive order book. The quote comes in from composite
 * data, arguments or saved state in onCreate, and later from pushStock or setSTKItem. Those calls
 * store it, forward it to both children and post HANDLER_PUSH_STOCK so the header is rebound
 * through the handler. In composite double-window mode the frame also observes window changes and
 * touches, and turns them into handler messages that hide or resize the child containers. onCreate
 * must run before onCreateView, and onCreateView before any call that touches the views or the
 * containers.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;

/**
 * Header fragment that also hosts the transaction-detail and best-five children, and acts as an
 * observer so it can react to window change and window touch events.
 */
public class OddLotBestFiveFrame extends BaseFragment implements IObserver {
    
    private View layout_2;
    private PercentRelativeLayout infoLayout;
    private LinearLayout infoLeftLayout, infoMiddleTopLayout, infoMiddleBottomLayout,
                         infoRightTopLayout, infoRightBottomLayout;
    private TextView oddDealTitle, oddSingleTitle, oddVolumeTitle, mainDealTitle, spreadTitle;
    private DratetoTextView oddDeal, oddUpDnRange, oddSingle, oddVolume, mainDeal, spread;
    private TextView time;
    private UpDownImage oddUpDnImg;

    /**
     * Window status read from AppInfoKey.WINDOWS_STATUS. A value of 2 in double-window mode hides
     * the transaction detail and sizes the best-five container to the stored window height.
     */
    private int mWindowState;
    /**
     * mItemData is the quote every header view binds to; writes from pushStock and reads in the
     * HANDLER_PUSH_STOCK branch both hold itemLock.
     */
    private STKItem mItemData, mTempItemData;
    /**
     * References to the two child fragments, refreshed by setFrameLayout each time it replaces
     * them; each forwarding method checks them for null because they stay unset until
     * onActivityCreated.
     */
    private Fragment mFragmentBestFive, mFragmentTransactionDetail;
    /**
     * Function code sent to the parent with request 200; when it was never set,
     * "OddLotBestFiveFrame" is sent instead.
     */
    private String frameFunctionCode;
    private int totalHight;
    private int mHeight;

    private final String TAG = "OddLotBestFiveFrame";

    /**
     * Message codes for the callback below: WINDOW_CHANGE and LAYOUT_CHANGE come from
     * updateChange, PUSH_STOCK from pushStock and setSTKItem, and RESET_BEST_FIVE_LAYOUT from
     * onResume and resetBestFiveLayout.
     */
    private final int HANDLER_WINDOW_CHANGE = 0;
    private final int HANDLER_STOCK_CHANGE = 1;
    private final int HANDLER_LAYOUT_CHANGE = 3;
    private final int HANDLER_PUSH_STOCK = 5;
    private final int HANDLER_RESET_BEST_FIVE_LAYOUT = 9;
    private final int HANDLER_TEST = 10;

    private String lastPushTime = "";

    /**
     * Counts results with request code 1 in multiple-window mode; once it reaches 2, each further
     * result is passed to the parent.
     */
    private int isReady;
    private boolean readyToPush = false;
    
    /**
     * Copied from arguments or saved state in onCreate, passed on to both children, and makes
     * onResume notify the parent with request 105.
     */
    private boolean isOddLotView = false;

    /**
     * Guards mItemData so a push arriving on another thread cannot swap the item while the handler
     * is binding the header views to it.
     */
    private final Object itemLock = new Object();

    /**
     * 成交明細與五檔的容器 view
     */
    private View viewTransactionDetail, viewBestFive;

    private final int TEXT_SIZE = 16;

    private int FLASH_LINE_HEIGHT = 5;
    private final int FLASH_LINE_COLOR = 0xFFFF23FF;

    /**
     * Handler(Callback) uses the looper of the thread that creates this fragment, so every view
     * update below runs there rather than on the thread that pushed the data.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case HANDLER_TEST:
                    setInfoLayout();
                    return true;
                case HANDLER_WINDOW_CHANGE:
                    // The transaction detail stays visible in the old display mode; otherwise it
                    // is hidden only for window status 2, the same rule that onCreateView applies
                    // at start.
                    if(isShowOldMode()) {
                        viewTransactionDetail.setVisibility(View.VISIBLE);
                    } else {
                        viewTransactionDetail.setVisibility(mWindowState == 2 ? View.GONE : View.VISIBLE);
                    }
                    resetLayoutV2();
                    return true;
                // This code falls through to return false, so the message is reported as not
                // handled.
                case HANDLER_STOCK_CHANGE:
                    break;
                case HANDLER_LAYOUT_CHANGE:
                    // Acts only when this frame's "PAGE " argument differs from the current
                    // composite page. A "TOUCH_DOWN " value in the message data hides the whole
                    // root view, and any other value shows it again.
                    if(args.getInt("PAGE ") !=
                             Utility.getCompositeCurrentPage(args)) {
                        if(msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                case HANDLER_PUSH_STOCK:

                    synchronized (itemLock) {
                    // A null item skips all rebinding, but setInfoLayout below still runs and
                    // resets the titles to the normal state.
                    if(mItemData != null) {

                        if(oddDeal != null) {
                            oddDeal.setSTKItem(mItemData);
                            oddDeal.invalidate();
                        }

                        updateIcon();

                        if(oddUpDnRange != null) {
                            oddUpDnRange.setSTKItem(mItemData);
                            oddUpDnRange.invalidate();
                        }

                        if(oddSingle != null) {
                            oddSingle.setSTKItem(mItemData);
                            oddSingle.invalidate();
                        }

                        if(oddVolume != null) {
                            oddVolume.setSTKItem(mItemData);
                            oddVolume.invalidate();
                        }

                        if(mainDeal != null) {
                            mainDeal.setSTKItem(mItemData);
                            mainDeal.invalidate();
                        }

                        if(spread != null) {
                            spread.setSTKItem(mItemData);
                            spread.invalidate();
                        }

                        // Missing time parts print as "--"; for example hour "09", a null minute
                        // and second "05" give "09:--:05".
                        String timeText = String.format("%s:%s:%s",
                            mItemData.oddIntraHour == null ? "--" : mItemData.oddIntraHour,
                            mItemData.oddIntraMinute == null ? "--" : mItemData.oddIntraMinute,
                            mItemData.oddIntraSecond == null ? "--" : mItemData.oddIntraSecond);
                        time.setText(timeText);

                    }

                    setInfoLayout();
                    }
                    return true;
                case HANDLER_RESET_BEST_FIVE_LAYOUT:
                    return true;
            }
            return false;
        }
    });

    private boolean testFlag = false;

    public OddLotBestFiveFrame() {
        super();
    }

    /**
     * Detaches every header field from its item and blanks the time, so the previous stock's
     * figures are not shown while the next item is bound.
     */
    private void clearFirstView() {

        time.setText("");

        if (oddDeal != null)
            oddDeal.setSTKItem(null);
        if (oddUpDnRange != null)
            oddUpDnRange.setSTKItem(null);
        if (oddSingle != null)
            oddSingle.setSTKItem(null);
        if (oddVolume != null)
            oddVolume.setSTKItem(null);
        if (mainDeal != null)
            mainDeal.setSTKItem(null);

        if (spread != null)
            spread.setSTKItem(null);
    }
    
    /**
     * Hides the transaction detail for window status 2 and asks the root view for a new layout
     * pass.
     */
    private void resetLayout() {
        if(mWindowState == 2)
            viewTransactionDetail.setVisibility(View.GONE);

        layout_2.requestLayout();
    }
    
    /**
     * Sizes the best-five container, then refreshes the title styling. Because it dereferences
     * viewBestFive, it needs onCreateView to have run first.
     */
    private void resetLayoutV2() {
        if((CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) && (mWindowState == 2)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
            
            int ChartLayoutH = AppInfo.info.getInt(AppInfoKey.WINDOWS_HEIGHT);
            // A stored height of 0 stays 0. Otherwise, if getRatioWidthInt(context, 32) returned
            // 48, a stored height of 600 would give 552.
            if (ChartLayoutH != 0) {
                // 小視窗時扣除上方保留的高度
                ChartLayoutH = ChartLayoutH - UICalculator.getRatioWidthInt(context, 32);
            }
            
            params.height = ChartLayoutH;
            
            viewBestFive.setLayoutParams(params);
            
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
            params.height = UICalculator.getRatioWidthInt(context, 180);
            
            viewBestFive.setLayoutParams(params);
        }
        setInfoLayout();
    }

    /**
     * Adds or replaces both child fragments with fresh argument bundles holding the current item,
     * window status and odd-lot flag. Each child is tagged with its class name so it can be found
     * again after the fragment is recreated.
     */
    private void setFrameLayout() {

        Bundle args = new Bundle();
        args.putBoolean("Composite", true);
        args.putBoolean("CompositeChild", true);
        args.putBoolean("IsOddLotView", isOddLotView);

        args.putInt("STATUS", mWindowState);

        args.putParcelable("stkItem", mItemData);
        args.putBoolean("Medium", this.args.getBoolean("Medium"));
        args.putString("FRAME", this.args.getString("FRAME"));

        FragmentTransaction ft;

        int containerID_transactionDetail = R.id.best_five_frame_view_transaction_detail;

        // The transaction detail shows 5 rows in the old display mode and 3 in the others,
        // matching the smaller container height set in onCreateView.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            args.putInt("LimitCount", 5);
        } else {
            args.putInt("LimitCount", 3);
        }

        mFragmentTransactionDetail = getChildFragmentManager().findFragmentByTag(TransactionDetail.class.getName());

        // When a child already exists, one transaction removes it and adds a new instance, so the
        // new arguments take effect. commitAllowingStateLoss lets this run even after state was
        // saved, at the cost of the change not being restored.
        if(mFragmentTransactionDetail == null) {
            mFragmentTransactionDetail = new TransactionDetail();
            mFragmentTransactionDetail.setArguments(args);

            ft = getChildFragmentManager().beginTransaction();
            ft.add(containerID_transactionDetail, mFragmentTransactionDetail, mFragmentTransactionDetail.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment sediment = new TransactionDetail();
            sediment.setArguments(args);

            getChildFragmentManager().beginTransaction().remove(mFragmentTransactionDetail).add(containerID_transactionDetail, sediment, TransactionDetail.class.getName()).commitAllowingStateLoss();

            mFragmentTransactionDetail = sediment;
        }

        int containerID_BestFive = R.id.best_five_frame_view_best_five;

        // The best-five bundle matches the transaction-detail one, except that it adds
        // NewStockDetail and has no LimitCount.
        Bundle args_BestFive = new Bundle();
        args_BestFive.putBoolean("Composite", true);
        args_BestFive.putBoolean("CompositeChild", true);
        args_BestFive.putBoolean("IsOddLotView", isOddLotView);
        args_BestFive.putBoolean("NewStockDetail", true);

        args_BestFive.putInt("STATUS", mWindowState);

        args_BestFive.putParcelable("stkItem", mItemData);
        args_BestFive.putBoolean("Medium", this.args.getBoolean("Medium"));
        args_BestFive.putString("FRAME", this.args.getString("FRAME"));

        mFragmentBestFive = getChildFragmentManager().findFragmentByTag(BestFive.class.getName());

        if(mFragmentBestFive == null) {
            mFragmentBestFive = new BestFive();
            mFragmentBestFive.setArguments(args_BestFive);

            ft = getChildFragmentManager().beginTransaction();
            ft.add(containerID_BestFive, mFragmentBestFive, mFragmentBestFive.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment sediment = new BestFive();
            sediment.setArguments(args_BestFive);

            getChildFragmentManager().beginTransaction().remove(mFragmentBestFive).add(containerID_BestFive, sediment, BestFive.class.getName()).commitAllowingStateLoss();

            mFragmentBestFive = sediment;
        }
    }


    /**
     * 依零股商品狀態切換標題列背景與成交價標題
     */
    private void setInfoLayout() {
        // 試撮狀態
        if(mItemData != null && mItemData.oddIntraProductStatus != null &&
                (Long.parseLong(mItemData.oddIntraProductStatus) & (0x0100)) != 0) {

            infoLeftLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_left_match);
            infoMiddleTopLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_top_match);
            infoMiddleBottomLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_bottom_match);

            oddDealTitle.setText("零股試撮價(a)");
            oddDealTitle.setTextColor(0xFFFAC300);

            return;
        } else {
            infoLeftLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_left);
            infoMiddleTopLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_top);
            infoMiddleBottomLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_bottom);

            oddDealTitle.setText("零股成交價(a)");
            oddDealTitle.setTextColor(0xFF999EA1);
        }

    }


    /**
     * Chooses UP, DOWN or BALANCE by comparing the odd-lot deal with yClose as floats. The item
     * must be non-null: both callers check this before calling.
     */
    private void updateIcon() {
        if(oddUpDnImg == null)
            return;

        if(mItemData.oddIntraDeal != null && mItemData.oddIntraDeal.equals("") == false &&
           mItemData.oddIntraDeal.equals("--") == false &&
           mItemData.oddIntraDeal.equals("0") == false) {

            // For example, a deal of "101.5" against a yClose of "100" gives UP, and "99" gives
            // DOWN.
            if(Float.parseFloat(mItemData.oddIntraDeal) > Float.parseFloat(mItemData.yClose)) {
                oddUpDnImg.setUpDownType(UpDownImage.UpDownType.UP);
                oddUpDnImg.setVisibility(View.VISIBLE);
            } else if(Float.parseFloat(mItemData.oddIntraDeal) == Float.parseFloat(mItemData.yClose) ||
                      mItemData.oddIntraDeal.equals("0") ||
                      mItemData.oddIntraDeal.equals("--")) {
                oddUpDnImg.setUpDownType(UpDownImage.UpDownType.BALANCE);
                oddUpDnImg.setVisibility(View.VISIBLE);
            } else {
                oddUpDnImg.setUpDownType(UpDownImage.UpDownType.DOWN);
                oddUpDnImg.setVisibility(View.VISIBLE);
            }

            oddUpDnImg.invalidate();
            return;
        }

        // This point is reached only when the deal is null, empty, "0" or "--". The first three
        // hide the icon, and "--" shows BALANCE.
        if(mItemData.oddIntraDeal == null || mItemData.oddIntraDeal.equals("0") ||
           mItemData.oddIntraDeal.equals("")) {
            oddUpDnImg.setVisibility(View.INVISIBLE);

        } else if(mItemData.oddIntraDeal.equals("--") ||
                  Float.parseFloat(mItemData.oddIntraDeal) == Float.parseFloat(mItemData.yClose)) {
            oddUpDnImg.setUpDownType(UpDownImage.UpDownType.BALANCE);
            oddUpDnImg.setVisibility(View.VISIBLE);

        } else if(Float.parseFloat(mItemData.oddIntraDeal) > Float.parseFloat(mItemData.yClose)) {
            oddUpDnImg.setUpDownType(UpDownImage.UpDownType.UP);
            oddUpDnImg.setVisibility(View.VISIBLE);

        } else {
            oddUpDnImg.setUpDownType(UpDownImage.UpDownType.DOWN);
            oddUpDnImg.setVisibility(View.VISIBLE);
        }

        oddUpDnImg.invalidate();
    }

    @Override
    public void changeStock() {
        // Only the item is cleared; the header views keep their last values until the next push.
        // resetLayoutV2 then runs setInfoLayout with a null item, which restores the normal
        // titles.
        mItemData = null;

        if(mFragmentTransactionDetail != null) ((IFragmentEvent) mFragmentTransactionDetail).changeStock();
        if(mFragmentBestFive != null) ((IFragmentEvent) mFragmentBestFive).changeStock();
        
        resetLayoutV2();
    }

    @Override
    protected void handleNetworkStatus(NetworkStatus status) {
        // Status 0 is handled as a connection to a server. A match with the server name for flag
        // true reloads everything, while a match for flag false re-registers the stock code, but
        // only outside composite mode. Any other status just closes the progress dialog.
        if(status.status == 0) {

            // With a null mItemData, reading its code throws inside this try, and the exception is
            // only printed.
            try {
                PublishTelegram publish = PublishTelegram.getInstance();

                if(status.serverName.equals(publish.getServerName(mItemData.code, true))) {
                    refreshData();
                } else if(status.serverName.equals(publish.getServerName(mItemData.code, false))) {
                    if(!isComposite) {
                        publish.register(publish.getServerName(mItemData.code, false), mItemData.code);
                    }
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

        } else {
            progressDialog.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because the child fragments need the container
        // views from the inflated layout to exist.
        setFrameLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // In multiple-window mode: request 100 is passed on with the "Area" argument as its result
        // code, 101 is passed on plainly, and 1 is counted through isReady. Every other request is
        // forwarded unchanged.
        switch(CommonInfo.showMode) {
            case CommonInfo.SHOW_MODE_MULTIPLE_WINDOW:
                if(requestCode == 100) {
                    getParentFragment().onActivityResult(100, args.getInt("Area"), null);
                } else if(requestCode == 101) {
                    getParentFragment().onActivityResult(101, 0, null);
                } else if(requestCode == 1) {
                    isReady++;
                    if(isReady >= 2 && isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && args.getBoolean("Medium")) {
                        Intent intent = new Intent();
                        intent.putExtra("FunctionCode", args.getString("FunctionCode"));
                        getParentFragment().onActivityResult(1, 0, intent);
                    }
                } else {
                    getParentFragment().onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                // The BehaviorUtility code is checked before 200, so it takes priority. Any other
                // request code is dropped in these modes.
                if(requestCode == BehaviorUtility.requestCode) {
                    BehaviorUtility.getInstance().addToQueueWithRequestCode(context, "OddLotBestFiveFrame", BehaviorUtility.requestCode);
                }else if(requestCode == 200) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FUNCTION_CODE", frameFunctionCode != null ? frameFunctionCode : "OddLotBestFiveFrame");


                    try {
                        getParentFragment().onActivityResult(200, 0, new Intent().putExtras(bundle));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A composite frame takes its item from the shared composite data and never from saved
        // state, which is why onSaveInstanceState writes nothing in that case.
        if(isComposite) {
            mItemData = Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            
            isOddLotView = args.getBoolean("IsOddLotView", false);
        } else {
            if(savedInstanceState == null) {
                mItemData = args.getParcelable("stkItem");
                
                isOddLotView = args.getBoolean("IsOddLotView", false);
            } else {
                mItemData = savedInstanceState.getParcelable("stkItem");
                
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // needsNetworkListener is set before calling the base method so the flag is already in
        // place while the base runs; composite frames skip the base call entirely.
        if(!isComposite) {
            needsNetworkListener = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }
        // Observers are registered under the same condition that onDestroyView uses to remove
        // them.
        if(isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        
        messageProperties = CommonUtility.getMessageProperties(context);

        layout_2 = inflater.inflate(R.layout.fragment_best_five_odd_lot_frame_view, container, false);

        if(CommonUtility.isLayoutResponseDebug(context))
            CommonUtility.showLayoutResponseTime(TAG, layout_2);

        infoLayout = (PercentRelativeLayout) layout_2.findViewById(R.id.odd_info_layout);
        infoLayout.getLayoutParams().height = UICalculator.getRatioWidthInt(context, 62);
        
        infoLeftLayout = (LinearLayout) layout_2.findViewById(R.id.odd_info_column_1);
        infoLeftLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_left);
        infoLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Places an order at the current odd-lot deal price; nothing happens until a deal
                // value exists.
                if(mItemData != null && mItemData.oddIntraDeal != null) {
                    TradeImpl.order.order(context, mItemData, 17, mItemData.oddIntraDeal);
                    
                    // In composite mode outside the old display mode, the parent also receives
                    // request 200 carrying the function code, the same message onActivityResult
                    // sends.
                    if(isComposite && CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FUNCTION_CODE", frameFunctionCode != null ? frameFunctionCode : "OddLotBestFiveFrame");
                        
                        try {
                            getParentFragment().onActivityResult(200, 0, new Intent().putExtras(bundle));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        
        infoMiddleTopLayout = (LinearLayout) layout_2.findViewById(R.id.odd_single_layout);
        infoMiddleTopLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_top);
        
        infoMiddleBottomLayout = (LinearLayout) layout_2.findViewById(R.id.odd_volume_layout);
        infoMiddleBottomLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_bottom);
        
        infoRightTopLayout = (LinearLayout) layout_2.findViewById(R.id.main_deal_layout);
        infoRightTopLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_right_top);
        
        infoRightBottomLayout = (LinearLayout) layout_2.findViewById(R.id.odd_spread_layout);
        infoRightBottomLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_right_bottom);
        
        oddDealTitle = (TextView) layout_2.findViewById(R.id.odd_deal_title);
        oddDealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(context, 10));
        
        oddSingleTitle = (TextView) layout_2.findViewById(R.id.odd_single_title);
        oddSingleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(context, 10));
        
        oddVolumeTitle = (TextView) layout_2.findViewById(R.id.odd_volume_title);
        oddVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(context, 10));
        
        mainDealTitle = (TextView) layout_2.findViewById(R.id.main_deal_title);
        mainDealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(context, 10));
        
        spreadTitle = (TextView) layout_2.findViewById(R.id.spread_title);
        spreadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(context, 10));
        
        oddDeal = (DratetoTextView) layout_2.findViewById(R.id.odd_deal);
        oddDeal.setStkItemKey("ODD_INTRA_DEAL");
        oddDeal.setGravity(Gravity.RIGHT);
        oddDeal.setTextSize(UICalculator.getRatioWidth(context, 18));
        oddDeal.setSTKItem(mItemData);

        oddUpDnImg = (UpDownImage) layout_2.findViewById(R.id.odd_updn_img);
        oddUpDnImg.getLayoutParams().width = UICalculator.getRatioWidthInt(context, 8);
        oddUpDnImg.getLayoutParams().height = UICalculator.getRatioWidthInt(context, 8);
        // Called before setInfoLayout with the item from onCreate; with a null item the icon is
        // left as is.
        if(mItemData != null)
            updateIcon();

        oddUpDnRange = (DratetoTextView) layout_2.findViewById(R.id.odd_updn_range);
        oddUpDnRange.setStkItemKey("ODD_INTRA_UPDN_PRICE_RANGE");
        oddUpDnRange.setGravity(Gravity.RIGHT);
        oddUpDnRange.setTextSize(UICalculator.getRatioWidth(context, 10));
        oddUpDnRange.setSTKItem(mItemData);

        time = (TextView) layout_2.findViewById(R.id.odd_time);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 8));
        
        int normalTextSize = UICalculator.getRatioWidthInt(context, 15);
        
        oddSingle = (DratetoTextView) layout_2.findViewById(R.id.odd_single);
        oddSingle.setStkItemKey("ODD_INTRA_STARTDAY");
        oddSingle.setGravity(Gravity.RIGHT);
        oddSingle.setTextSize(normalTextSize);
        oddSingle.setSTKItem(mItemData);

        oddVolume = (DratetoTextView) layout_2.findViewById(R.id.odd_volume);
        oddVolume.setStkItemKey("ODD_INTRA_VOLUME");
        oddVolume.setGravity(Gravity.RIGHT);
        oddVolume.setTextSize(normalTextSize);
        oddVolume.setSTKItem(mItemData);
        oddVolume.setTextColorArray(new int[]{0xFFFFB600});
        

        mainDeal = (DratetoTextView) layout_2.findViewById(R.id.main_deal);
        mainDeal.setStkItemKey("DEAL");
        mainDeal.setGravity(Gravity.RIGHT);
        mainDeal.setTextSize(normalTextSize);
        mainDeal.setSTKItem(mItemData);

        spread = (DratetoTextView) layout_2.findViewById(R.id.spread_deal);
        spread.setStkItemKey("ODD_INTRA_SPREAD");
        spread.setGravity(Gravity.RIGHT);
        spread.setTextSize(normalTextSize);
        spread.setSTKItem(mItemData);

        setInfoLayout();
        
        viewTransactionDetail = layout_2.findViewById(R.id.best_five_frame_view_transaction_detail);
        // 168 in the old display mode against 112 otherwise, scaled by screen width, to match the
        // 5 or 3 rows set in setFrameLayout.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            viewTransactionDetail.getLayoutParams().height = UICalculator.getRatioWidthInt(context, 168);
        } else {
            viewTransactionDetail.getLayoutParams().height = UICalculator.getRatioWidthInt(context, 112);
        }

        viewBestFive = layout_2.findViewById(R.id.best_five_frame_view_best_five);
        
        // The transaction detail is hidden only in double-window mode with window status 2; every
        // other mode shows it.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
            viewTransactionDetail.setVisibility(View.VISIBLE);
        }else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            viewTransactionDetail.setVisibility((mWindowState == 2) ? View.GONE : View.VISIBLE);
        }else{
            viewTransactionDetail.setVisibility(View.VISIBLE);
        }

        progressDialog.dismissProgressDialog();
        
        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Only the old display mode without a network listener posts the reset message, and the
        // handler consumes that message without further work.
        if ((CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) && !needsNetworkListener) {
            handler.sendEmptyMessage(HANDLER_RESET_BEST_FIVE_LAYOUT);
        }

        // Request 105 tells the parent that this frame has resumed, either as an old-mode
        // composite child or as an odd-lot view.
        if((CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && isComposite) || isOddLotView) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only standalone frames save their item and flag; composite frames reload them from the
        // composite data in onCreate.
        if(!isComposite) {
            outState.putParcelable("stkItem", mItemData);
            outState.putBoolean("IsOddLotView", isOddLotView);
        }
    }

    @Override
    public void pushStock(STKItem stkItem, STKItem sender) {

        // In the old display mode, a change of stock code clears the header first, so the old
        // figures do not remain during the rebind.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && mItemData != null && stkItem != null && !stkItem.code.equals(mItemData.code)) {
            clearFirstView();
        }

        synchronized (itemLock) {
            mItemData = stkItem;
        }

        if(mFragmentTransactionDetail != null) ((IFragmentEvent) mFragmentTransactionDetail).pushStock(stkItem, sender);
        if(mFragmentBestFive != null) ((IFragmentEvent) mFragmentBestFive).pushStock(stkItem, sender);

        // The header itself is updated later on the handler's thread, which reads mItemData again
        // under itemLock.
        handler.sendEmptyMessage(HANDLER_PUSH_STOCK);
    }

    @Override
    public void refreshData() {
        // Both children reload before this frame recalculates its best-five height.
        if(mFragmentTransactionDetail != null) ((IFragmentEvent) mFragmentTransactionDetail).refreshData();
        if(mFragmentBestFive != null) ((IFragmentEvent) mFragmentBestFive).refreshData();

        resetLayoutV2();
    }

    /**
     * Needs onCreateView to have run, since it uses layout_2.
     */
    public void requestLayout() {
        layout_2.requestLayout();
    }

    public void resetBestFiveLayout() {
        handler.sendEmptyMessage(HANDLER_RESET_BEST_FIVE_LAYOUT);
    }

    public void setFunctionCode(String functionCode) {
        this.frameFunctionCode = functionCode;
    }

    @Override
    public void setSTKItem(STKItem stkItem) {
        // Unlike pushStock, this write does not take itemLock. The container is resized here at
        // once, and the header is refreshed later through the handler.
        mItemData = stkItem;

        if(mFragmentTransactionDetail != null) ((IFragmentEvent) mFragmentTransactionDetail).setSTKItem(stkItem);
        if(mFragmentBestFive != null) ((IFragmentEvent) mFragmentBestFive).setSTKItem(stkItem);
        
        resetLayoutV2();

        handler.sendEmptyMessage(HANDLER_PUSH_STOCK);
    }

    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle dataBundle, Bundle updateBundle) {
        if(type == EnumSet.ObserverType.WINDOW_CHANGE) {
            // The window status is read at once, on the caller's thread; the visibility and size
            // changes wait for the handler.
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
            handler.sendEmptyMessage(HANDLER_WINDOW_CHANGE);
        } else if(type == EnumSet.ObserverType.WINDOW_TOUCH) {
            // The update bundle becomes the message data, and the handler reads its "TOUCH " key
            // to decide whether to hide the root.
            Message msg = new Message();
            msg.what = HANDLER_LAYOUT_CHANGE;
            msg.setData(updateBundle);
            
            handler.sendMessage(msg);
        }
    }

    private void updatePushFirstView() {
    }
}
