/*
 * Shows one quote screen built from a transaction-detail child fragment, a best-five child
 * fragment and, in the old display mode, a detail-quote child. It also shows either an
 * inside/outside volume bar or, in old mode, a strip of time, deal and up/down values that flash
 * on change. The lifecycle runs onCreate (reads the item), then onCreateView (inflates one of two
 * layouts chosen by CommonInfo.showMode), then onActivityCreated (adds the children). After that,
 * pushStock, refreshData, setSTKItem and changeStock pass the call on to each child that exists.
 * Window and touch changes from the shared observer go through the handler, and resetLayoutV2 then
 * sets the section heights for the current mode.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentLayoutHelper;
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
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Implements IObserver so that, in composite double-window mode, it can receive WINDOW_CHANGE and
 * WINDOW_TOUCH events registered in onCreateView and removed in onDestroyView.
 */
public class BestFiveFrame extends BaseFragment implements IObserver {

    private final String TAG = "BestFiveFrame";
    private final int HANDLER_WINDOW_CHANGE = 0;
    private final int HANDLER_STOCK_CHANGE = 1;
    private final int HANDLER_LAYOUT_CHANGE = 3;
    private Fragment mFragmentTransactionDetail, mFragmentBestFive, mFragmentDetailQuote;
    private View viewTransactionDetail, viewBestFive, viewDetailQuote;
    private ScrollView scrollView;
    private STKItem mItemData;
    /**
     * mWindowState holds the last AppInfo WINDOWS_STATUS read; the value 2 hides the
     * transaction-detail area. isReady counts requestCode 1 results in onActivityResult for
     * multiple-window mode.
     */
    private int mWindowState, isReady;
    private TextView mTextStockID;
    private TextView textIn, textOut, textInOut;
    private ProgressBar progressBarInOut;
    private View viewInOutBar;
    private final int HANDLER_PUSH_STOCK = 5;
    private final int HANDLER_RESET_BEST_FIVE_LAYOUT = 9;
    private View stockInfo;
    private LinearLayout layout_first;
    private View tv_time_under;
    private DratetoTextView tv_time;
    private View tv_deal_under;
    private DratetoTextView tv_deal;
    private View tv_updnl_under;
    private DratetoTextView tv_updn;
    private View layout_2;
    /**
     * Measured height of the classic layout's scroll view, set once by scrollViewListener;
     * resetLayoutV2 multiplies it in old mode, so the section heights are 0 until it is measured.
     */
    private int totalHight;
    /**
     * Snapshot of the deal and up/down price from the previous push, created by setFirstView;
     * updatePushFirstView compares the new item against it to decide which fields flash.
     */
    private STKItem mTempItemData;
    /**
     * Time string of the previous push in "hour:minute:second" form; starting empty means the
     * first push with a time always counts as a change.
     */
    private String lastPushTime = "";
    private String mTextIn = "35", mTextOut = "65";
    private boolean readyToPush = false;
    /**
     * 是否為零股
     */
    boolean isOddLotView = false;
    /**
     * 字體大小
     */
    private final int TEXT_SIZE = 16;
    // 閃爍底線的高度與顏色
    private int FLASH_LINE_HEIGHT = 5;
    private final int FLASH_LINE_COLOR = 0xffff23ff;
    private View firstView;
    private int mHeight;
    /**
     * Function code handed in by setFunctionCode; onActivityResult sends it to the parent for
     * requestCode 200, falling back to TAG when it is null.
     */
    private String frameFunctionCode;

    /**
     * All UI updates triggered by observer events and old-mode pushes are posted here, so they run
     * one at a time on the handler's looper instead of on the caller's thread. Returning true
     * marks a message as handled, and unknown codes fall through to false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_WINDOW_CHANGE:
                    // Old mode only makes the transaction detail visible. Otherwise the in/out bar
                    // is hidden and the detail is hidden for window state 2, which matches the
                    // zero-height split that resetLayoutV2 gives for status 2.
                    if (BestFiveFrame.this.isShowOldMode()) {
                        viewInOutBar.setVisibility(View.GONE);
                        viewTransactionDetail.setVisibility(View.VISIBLE);
                    } else {
                        viewInOutBar.setVisibility(View.GONE);
                        viewTransactionDetail.setVisibility(mWindowState == 2 ? View.GONE : View.VISIBLE);
                    }

                    resetLayoutV2();
                    return true;

                case HANDLER_STOCK_CHANGE:
                    setViewInOutBar();
                    return true;

                case HANDLER_LAYOUT_CHANGE:
                    // Only when the stored page differs from the composite's current page is the
                    // whole view hidden on a "TOUCH_DOWN " touch and shown again for any other
                    // touch value. The else binds to the inner if, so nothing changes on the
                    // current page.
                    if (args.getInt("PAGE ") != Utility.getCompositeCurrentPage(args))
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
                            layout_2.setVisibility(View.GONE);

                        else
                            layout_2.setVisibility(View.VISIBLE);

                    // Runs for every touch message, whichever page is involved, so the section
                    // heights follow the current mode and window status.
                    resetLayoutV2();

                    return true;

                case HANDLER_PUSH_STOCK:
                    // Old-mode pushes arrive here from pushStock so the first-view flash runs on
                    // the handler's looper.
                    updatePushFirstView();
                    return true;

                case HANDLER_RESET_BEST_FIVE_LAYOUT:
                    return true;
            }
            return false;
        }
    });


    /**從前一頁返回背景顯示框即消失*/
    private void clearFirstView() {
        /**重置keyset時間 類別 1:特殊商品****/
        if (tv_time != null) {
            tv_time.setSTKItem(null);
        }

        /** 從前一頁返回須重置keyset成交價**/
        if (tv_deal != null) {
            tv_deal.setSTKItem(null);
        }

        /** 從前一頁返回須重置keyset漲跌**/
        if (tv_updn != null) {
            tv_updn.setSTKItem(null);
        }
    }


    /**
     * Hides the transaction detail for window state 2 and asks the root view to lay out again.
     */
    private void resetLayout() {
        if (mWindowState == 2)
            viewTransactionDetail.setVisibility(View.GONE);

        layout_2.requestLayout();
    }


    /**
     * Sets child heights by display mode. Old mode uses pixel fractions of totalHight: with
     * totalHight 1000 the transaction detail gets 450 and the detail quote 500, while best five
     * gets 1300 when isShowTenPrice is true for the item and 700 otherwise. The sections sit
     * inside the scroll root, so their sum may exceed the measured height.
     */
    private void resetLayoutV2() {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            ViewGroup.LayoutParams param = viewTransactionDetail.getLayoutParams();
            param.height = (int) (totalHight * 0.45);
            viewTransactionDetail.setLayoutParams(param);

            param = viewBestFive.getLayoutParams();

            if (mItemData != null && CommonUtility.isShowTenPrice(getContext(), mItemData.marketType, mItemData.type)) {
                param.height = (int) (totalHight * 1.3);

            } else {
                param.height = (int) (totalHight * 0.7);
            }

            viewBestFive.setLayoutParams(param);

            param = viewDetailQuote.getLayoutParams();
            param.height = (int) (totalHight * 0.50);
            viewDetailQuote.setLayoutParams(param);

            // A new height on the children only takes effect after the scroll root lays out again.
            layout_2.findViewById(R.id.best_five_frame_view_scrollview_root).requestLayout();

        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {

            // Single-window split in percent of the parent: bar 0.08, transaction detail 0.45 and
            // best five 0.47, which adds up to the full height.
            PercentRelativeLayout.LayoutParams param = (PercentRelativeLayout.LayoutParams) viewInOutBar.getLayoutParams();
            PercentLayoutHelper.PercentLayoutInfo percentInfo = param.getPercentLayoutInfo();
            // The percent info is a live object held by the layout params, so changing
            // heightPercent and setting the same params back is enough to apply it.
            percentInfo.heightPercent = 0.08f;
            viewInOutBar.setLayoutParams(param);

            param = (PercentRelativeLayout.LayoutParams) viewTransactionDetail.getLayoutParams();
            percentInfo = param.getPercentLayoutInfo();
            percentInfo.heightPercent = 0.45f;
            viewTransactionDetail.setLayoutParams(param);

            param = (PercentRelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
            percentInfo = param.getPercentLayoutInfo();
            percentInfo.heightPercent = 0.47f;
            viewBestFive.setLayoutParams(param);

        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            // Double-window split follows the shared window status: 0 and 1 split transaction
            // detail and best five evenly, 2 gives best five the whole height, and the bar is
            // collapsed in all three. Any other status leaves the heights unchanged.
            int status = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);

            if (status == 1) {
                PercentRelativeLayout.LayoutParams param = (PercentRelativeLayout.LayoutParams) viewInOutBar.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo percentInfo = param.getPercentLayoutInfo();
                percentInfo.heightPercent = 0f;
                viewInOutBar.setLayoutParams(param);

                param = (PercentRelativeLayout.LayoutParams) viewTransactionDetail.getLayoutParams();
                percentInfo = param.getPercentLayoutInfo();
                percentInfo.heightPercent = 0.5f;
                viewTransactionDetail.setLayoutParams(param);

                param = (PercentRelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
                percentInfo = param.getPercentLayoutInfo();
                percentInfo.heightPercent = 0.5f;
                viewBestFive.setLayoutParams(param);

            } else if (status == 2) {
                PercentRelativeLayout.LayoutParams param = (PercentRelativeLayout.LayoutParams) viewInOutBar.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo percentInfo = param.getPercentLayoutInfo();
                percentInfo.heightPercent = 0f;
                viewInOutBar.setLayoutParams(param);

                param = (PercentRelativeLayout.LayoutParams) viewTransactionDetail.getLayoutParams();
                percentInfo = param.getPercentLayoutInfo();
                percentInfo.heightPercent = 0f;
                viewTransactionDetail.setLayoutParams(param);

                param = (PercentRelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
                percentInfo = param.getPercentLayoutInfo();
                percentInfo.heightPercent = 1f;
                viewBestFive.setLayoutParams(param);

            } else if (status == 0) {
                PercentRelativeLayout.LayoutParams param = (PercentRelativeLayout.LayoutParams) viewInOutBar.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo percentInfo = param.getPercentLayoutInfo();
                percentInfo.heightPercent = 0f;
                viewInOutBar.setLayoutParams(param);

                param = (PercentRelativeLayout.LayoutParams) viewTransactionDetail.getLayoutParams();
                percentInfo = param.getPercentLayoutInfo();
                percentInfo.heightPercent = 0.5f;
                viewTransactionDetail.setLayoutParams(param);

                param = (PercentRelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
                percentInfo = param.getPercentLayoutInfo();
                percentInfo.heightPercent = 0.5f;
                viewBestFive.setLayoutParams(param);
            }

        }
    }

    @Override
    public void pushStock(STKItem stockData, STKItem targetData) {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            if (mItemData != null && stockData != null && !stockData.code.equals(mItemData.code)) {
                clearFirstView();//跟前一檔商品不同時 重置股價表單
            }
        }

        mItemData = stockData;


        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
            // Pushes can arrive off the UI thread, so the bar update is posted to the activity's
            // UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setViewInOutBar();
                }
            });
        }


        // Each child gets the same stock and target data; a child that was never added (for
        // example when the item's type is "ZZ") stays null and is skipped.
        if (mFragmentTransactionDetail != null)
            ((IFragmentEvent) mFragmentTransactionDetail).pushStock(stockData, targetData);

        if (mFragmentBestFive != null)
            ((IFragmentEvent) mFragmentBestFive).pushStock(stockData, targetData);

        if (mFragmentDetailQuote != null)
            ((IFragmentEvent) mFragmentDetailQuote).pushStock(stockData, targetData);


        // Posted after the children are updated, so the first-view flash reads the mItemData
        // already stored above.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
            handler.sendEmptyMessage(HANDLER_PUSH_STOCK);
    }


    /**
     * Computes the inside share as a percentage floored to whole percent: inside 1 and outside 2
     * give 1/3 = 0.33 at scale 2 with FLOOR, so 33 in and 67 out. Progress is the percentage times
     * 100 (33 becomes 3300), and the secondary progress is 10000 whenever there is any volume.
     */
    private void setViewInOutBar() {
        BigDecimal insideVolume;

        // A null item, a null field or an unparsable volume each raise an exception here, which is
        // caught and counted as zero volume.
        try {
            insideVolume = new BigDecimal(mItemData.insideVolume);
        } catch (Exception e) {
            insideVolume = new BigDecimal("0");
        }

        BigDecimal outsideVolume;
        try {
            outsideVolume = new BigDecimal(mItemData.outsideVolume);
        } catch (Exception e) {
            outsideVolume = new BigDecimal("0");
        }

        BigDecimal totalVolume = insideVolume.add(outsideVolume);

        BigDecimal inRate;

        try {
            // With zero total volume, divide throws ArithmeticException, so the rate falls back to
            // 0 and the out rate becomes 100.
            inRate = insideVolume.divide(totalVolume, 2, RoundingMode.FLOOR).multiply(new BigDecimal("100"));
        } catch (Exception e) {
            inRate = new BigDecimal("0");
        }

        BigDecimal outRate = new BigDecimal("100").subtract(inRate);

        progressBarInOut.setProgress(inRate.multiply(new BigDecimal("100")).intValue());
        progressBarInOut.setSecondaryProgress(totalVolume.intValue() == 0 ? 0 : 10000);

        // The bar has already been reset above, so a null item leaves an empty bar and keeps the
        // old text.
        if (mItemData == null)
            return;

        String marketType = mItemData.marketType != null ? mItemData.marketType : "";
        String type = mItemData.type != null ? mItemData.type : "";

        // Reads as (market "01" or "02" with type "ZZ") or market "05"; these show "--%" on both
        // sides instead of rates.
        if ((marketType.equals("01") || marketType.equals("02")) && type.equals("ZZ") ||
                marketType.equals("05")) {
            textIn.setText(String.format("%s%%", "--"));
            textOut.setText(String.format("%s%%", "--"));

        } else {
            // A side whose volume string is null or empty shows "--%" even if the other side has a
            // value.
            textIn.setText(String.format("%s%%", mItemData.insideVolume != null && !mItemData.insideVolume.equals("") ? String.valueOf(inRate.intValue()) : "--"));
            textOut.setText(String.format("%s%%", mItemData.outsideVolume != null && !mItemData.outsideVolume.equals("") ? String.valueOf(outRate.intValue()) : "--"));
        }

        // messageProperties is loaded in onCreateView, so the label is set only after the view
        // exists.
        if (messageProperties != null) {
            String tmpBuy = messageProperties.getProperty("BEST_FIVE_INOUT", "");
            textInOut.setText(tmpBuy);
            textInOut.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
        }
    }

    /**
     * Adds or replaces the child fragments using the arguments built here, which copy the
     * composite flags, window state, current item and the Medium and FRAME arguments. Old mode
     * always creates a fresh TransactionDetailOld and DetailQuote, removing any found by tag.
     * Other modes pick the transaction-detail child from the item's market type, and best five is
     * recreated every time.
     */
    private void setFrameLayout() {
        Bundle arg = new Bundle();

        arg.putBoolean("Composite", true);
        arg.putBoolean("CompositeChild", true);
        arg.putInt("STATUS", mWindowState);
        arg.putParcelable("stkItem", mItemData);
        arg.putBoolean("Medium", args.getBoolean("Medium"));
        arg.putString("FRAME", args.getString("FRAME"));

        int idTransactionDetail = R.id.best_five_frame_view_transaction_detail;
        if ((isShowOldMode() || (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION))) {
            // Screens shorter than 1334 pixels get a LimitCount of 3 and taller ones 5.
            if (UICalculator.getHeight(activity) < 1334) {
                arg.putInt("LimitCount", 3);

            } else {
                arg.putInt("LimitCount", 5);
            }

            mFragmentTransactionDetail = getChildFragmentManager().findFragmentByTag(TransactionDetailOld.class.getName());

            if (mFragmentTransactionDetail == null) {
                mFragmentTransactionDetail = new TransactionDetailOld();
                mFragmentTransactionDetail.setArguments(arg);
                getChildFragmentManager().beginTransaction().add(idTransactionDetail, mFragmentTransactionDetail, ((BaseFragment) mFragmentTransactionDetail).getClass().getName()).commitAllowingStateLoss();
            } else {
                Fragment fragmentTransactionDetail = new TransactionDetailOld();
                fragmentTransactionDetail.setArguments(arg);
                getChildFragmentManager().beginTransaction().remove(mFragmentTransactionDetail).add(idTransactionDetail, fragmentTransactionDetail, TransactionDetailOld.class.getName()).commitAllowingStateLoss();
                mFragmentTransactionDetail = fragmentTransactionDetail;
            }

        } else {
            // The assignment inside the condition stores whatever fragment already sits in the
            // container, so the else branch below works on that existing fragment.
            if ((mFragmentTransactionDetail = getChildFragmentManager().findFragmentById(idTransactionDetail)) == null) {

                // Markets "01", "02", "03", "04", "06" and "10" get TransactionDetail in
                // single-window mode and MinutePriceStage3 otherwise. Markets "07", "08", "09",
                // "11", "12" and "13" get TransactionDetail. Type "ZZ" and any other market add no
                // child, leaving the field null. A null item, market or type falls back to
                // TransactionDetail.
                if (mItemData != null && mItemData.marketType != null && mItemData.type != null) {
                    if (mItemData.marketType.equals("01") || mItemData.marketType.equals("02")
                            || mItemData.marketType.equals("03") || mItemData.marketType.equals("04")
                            || mItemData.marketType.equals("06") || mItemData.marketType.equals("10")) {


                        if (!mItemData.type.equals("ZZ")) {
                            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW)
                                mFragmentTransactionDetail = new TransactionDetail();
                            else
                                mFragmentTransactionDetail = new MinutePriceStage3();

                            mFragmentTransactionDetail.setArguments(arg);
                            getChildFragmentManager().beginTransaction().add(idTransactionDetail, mFragmentTransactionDetail, ((BaseFragment) mFragmentTransactionDetail).getClass().getName()).commitAllowingStateLoss();
                        }

                    } else if (mItemData.marketType.equals("07") || mItemData.marketType.equals("08")
                            || mItemData.marketType.equals("09") || mItemData.marketType.equals("11")
                            || mItemData.marketType.equals("12") || mItemData.marketType.equals("13")) {

                        if (!mItemData.type.equals("ZZ")) {
                            mFragmentTransactionDetail = new TransactionDetail();
                            mFragmentTransactionDetail.setArguments(arg);
                            getChildFragmentManager().beginTransaction().add(idTransactionDetail, mFragmentTransactionDetail, ((BaseFragment) mFragmentTransactionDetail).getClass().getName()).commitAllowingStateLoss();
                        }

                    }

                } else {
                    mFragmentTransactionDetail = new TransactionDetail();
                    mFragmentTransactionDetail.setArguments(arg);
                    getChildFragmentManager().beginTransaction().add(idTransactionDetail, mFragmentTransactionDetail, ((BaseFragment) mFragmentTransactionDetail).getClass().getName()).commitAllowingStateLoss();
                }

            } else {


                if (mItemData != null && mItemData.marketType != null && mItemData.type != null) {
                    if (mItemData.marketType.equals("01") || mItemData.marketType.equals("02")
                            || mItemData.marketType.equals("03") || mItemData.marketType.equals("04")
                            || mItemData.marketType.equals("06") || mItemData.marketType.equals("10")) {

                        if (!mItemData.type.equals("ZZ")) {
                            // An existing MinutePriceStage3 is kept as is; any other existing
                            // fragment is removed and a new one is added in the same transaction,
                            // and then the field points at the new one.
                            if (!mFragmentTransactionDetail.getClass().getName().equals(MinutePriceStage3.class.getName())) {

                                Fragment fragmentTransactionDetail;
                                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW)
                                    fragmentTransactionDetail = new TransactionDetail();

                                else
                                    fragmentTransactionDetail = new MinutePriceStage3();

                                fragmentTransactionDetail.setArguments(arg);
                                getChildFragmentManager().beginTransaction().remove(mFragmentTransactionDetail).add(idTransactionDetail, fragmentTransactionDetail, fragmentTransactionDetail.getClass().getName()).commitAllowingStateLoss();
                                mFragmentTransactionDetail = fragmentTransactionDetail;
                            }


                        }

                    } else if (mItemData.marketType.equals("07") || mItemData.marketType.equals("08")
                            || mItemData.marketType.equals("09")) {

                        if (!mItemData.type.equals("ZZ")) {
                            if (!mFragmentTransactionDetail.getClass().getName().equals(TransactionDetail.class.getName())) {
                                Fragment fragmentTransactionDetail = new TransactionDetail();
                                fragmentTransactionDetail.setArguments(arg);
                                getChildFragmentManager().beginTransaction().remove(mFragmentTransactionDetail).add(idTransactionDetail, fragmentTransactionDetail, TransactionDetail.class.getName()).commitAllowingStateLoss();
                                mFragmentTransactionDetail = fragmentTransactionDetail;
                            }
                        }

                    }
                }
            }
        }

        int idBestFive = R.id.best_five_frame_view_best_five;
        Bundle arg2 = new Bundle();
        arg2.putBoolean("Composite", true);
        arg2.putBoolean("CompositeChild", true);
        arg2.putInt("STATUS", mWindowState);
        arg2.putParcelable("stkItem", mItemData);
        arg2.putBoolean("Medium", args.getBoolean("Medium"));
        arg2.putString("FRAME", args.getString("FRAME"));


        // Found by tag, so a best-five child restored by the fragment manager is replaced rather
        // than duplicated in the container.
        mFragmentBestFive = getChildFragmentManager().findFragmentByTag(BestFive.class.getName());

        if (mFragmentBestFive == null) {

            mFragmentBestFive = new BestFive();
            mFragmentBestFive.setArguments(arg2);
            getChildFragmentManager().beginTransaction().add(idBestFive, mFragmentBestFive, ((BaseFragment) mFragmentBestFive).getClass().getName()).commitAllowingStateLoss();

        } else {

            Fragment fragmentBestFive = new BestFive();
            fragmentBestFive.setArguments(arg2);
            getChildFragmentManager().beginTransaction().remove(mFragmentBestFive).add(idBestFive, fragmentBestFive, BestFive.class.getName()).commitAllowingStateLoss();
            mFragmentBestFive = fragmentBestFive;
        }


        int idDetailQuote = R.id.best_five_frame_view_detail_quote;
        // The detail-quote child exists only in old mode; in other modes mFragmentDetailQuote
        // stays null and the forwarding calls skip it.
        if ((isShowOldMode() || (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION))) {
            Bundle arg3 = new Bundle();
            arg3.putBoolean("Composite", true);
            arg3.putBoolean("CompositeChild", true);
            arg3.putInt("STATUS", mWindowState);
            arg3.putParcelable("stkItem", mItemData);
            arg3.putBoolean("Medium", args.getBoolean("Medium"));
            arg3.putString("FRAME", args.getString("FRAME"));

            mFragmentDetailQuote = getChildFragmentManager().findFragmentByTag(DetailQuote.class.getName());

            if (mFragmentDetailQuote == null) {
                mFragmentDetailQuote = new DetailQuote();
                mFragmentDetailQuote.setArguments(arg3);
                getChildFragmentManager().beginTransaction().add(idDetailQuote, mFragmentDetailQuote, ((BaseFragment) mFragmentDetailQuote).getClass().getName()).commitAllowingStateLoss();

            } else {
                Fragment fragmentDetailQuote = new DetailQuote();
                fragmentDetailQuote.setArguments(arg3);
                getChildFragmentManager().beginTransaction().remove(mFragmentDetailQuote).add(idDetailQuote, fragmentDetailQuote, DetailQuote.class.getName()).commitAllowingStateLoss();
                mFragmentDetailQuote = fragmentDetailQuote;
            }

        }
    }


    /**
     * Rebuilds only the transaction-detail child after the item changes, using the same
     * market-type selection as setFrameLayout. It is called from setSTKItem in double-window mode.
     * Unlike that method, the replace branch also covers markets "11" to "13" and passes the
     * composite flag into a new MinutePriceStage3.
     */
    private void settrainaction_detail() {
        Bundle arg = new Bundle();

        arg.putBoolean("Composite", true);
        arg.putBoolean("CompositeChild", true);
        arg.putInt("STATUS", mWindowState);
        arg.putParcelable("stkItem", mItemData);
        arg.putBoolean("Medium", args.getBoolean("Medium"));
        arg.putString("FRAME", args.getString("FRAME"));

        int idTransactionDetail = R.id.best_five_frame_view_transaction_detail;

        // An empty container leads to creating a child; otherwise the existing child is kept
        // unless its class no longer fits the market type.
        if ((mFragmentTransactionDetail = getChildFragmentManager().findFragmentById(idTransactionDetail)) == null) {

            if (mItemData != null && mItemData.marketType != null && mItemData.type != null) {
                if (mItemData.marketType.equals("01") || mItemData.marketType.equals("02")
                        || mItemData.marketType.equals("03") || mItemData.marketType.equals("04")
                        || mItemData.marketType.equals("06") || mItemData.marketType.equals("10")) {
                    if (!mItemData.type.equals("ZZ")) {
                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW)
                            mFragmentTransactionDetail = new TransactionDetail();

                        else
                            mFragmentTransactionDetail = new MinutePriceStage3();

                        mFragmentTransactionDetail.setArguments(arg);
                        getChildFragmentManager().beginTransaction().add(idTransactionDetail, mFragmentTransactionDetail, ((BaseFragment) mFragmentTransactionDetail).getClass().getName()).commitAllowingStateLoss();
                    }

                } else if (mItemData.marketType.equals("07") || mItemData.marketType.equals("08")
                        || mItemData.marketType.equals("09") || mItemData.marketType.equals("11")
                        || mItemData.marketType.equals("12") || mItemData.marketType.equals("13")) {
                    if (!mItemData.type.equals("ZZ")) {
                        mFragmentTransactionDetail = new TransactionDetail();
                        mFragmentTransactionDetail.setArguments(arg);
                        getChildFragmentManager().beginTransaction().add(idTransactionDetail, mFragmentTransactionDetail, ((BaseFragment) mFragmentTransactionDetail).getClass().getName()).commitAllowingStateLoss();
                    }
                }

            } else {
                mFragmentTransactionDetail = new TransactionDetail();
                mFragmentTransactionDetail.setArguments(arg);
                getChildFragmentManager().beginTransaction().add(idTransactionDetail, mFragmentTransactionDetail, ((BaseFragment) mFragmentTransactionDetail).getClass().getName()).commitAllowingStateLoss();
            }

        } else {


            if (mItemData != null && mItemData.marketType != null && mItemData.type != null) {
                if (mItemData.marketType.equals("01") || mItemData.marketType.equals("02")
                        || mItemData.marketType.equals("03") || mItemData.marketType.equals("04")
                        || mItemData.marketType.equals("06") || mItemData.marketType.equals("10")) {

                    if (!mItemData.type.equals("ZZ")) {
                        if (!mFragmentTransactionDetail.getClass().getName().equals(MinutePriceStage3.class.getName())) {

                            // Starts as null so a single variable can hold either class.
                            Fragment fragmentTransactionDetail = null;
                            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
                                fragmentTransactionDetail = new TransactionDetail();

                            } else {
                                // 組合模式狀態需帶給新建立的子頁
                                fragmentTransactionDetail = new MinutePriceStage3();
                                if (isComposite)
                                    ((MinutePriceStage3) fragmentTransactionDetail).isComposite = isComposite;

                            }

                            fragmentTransactionDetail.setArguments(arg);
                            getChildFragmentManager().beginTransaction().remove(mFragmentTransactionDetail).add(idTransactionDetail, fragmentTransactionDetail, fragmentTransactionDetail.getClass().getName()).commitAllowingStateLoss();
                            mFragmentTransactionDetail = fragmentTransactionDetail;
                        }
                    }

                } else if (mItemData.marketType.equals("07") || mItemData.marketType.equals("08")
                        || mItemData.marketType.equals("09") || mItemData.marketType.equals("11")
                        || mItemData.marketType.equals("12") || mItemData.marketType.equals("13")) {

                    if (!mItemData.type.equals("ZZ")) {
                        // The fully qualified name refers to the same TransactionDetail class used
                        // elsewhere in this package.
                        if (!mFragmentTransactionDetail.getClass().getName().equals(com.drateto.function.TransactionDetail.class.getName())) {
                            Fragment fragmentTransactionDetail = new com.drateto.function.TransactionDetail();
                            fragmentTransactionDetail.setArguments(arg);
                            getChildFragmentManager().beginTransaction().remove(mFragmentTransactionDetail).add(idTransactionDetail, fragmentTransactionDetail, com.drateto.function.TransactionDetail.class.getName()).commitAllowingStateLoss();
                            mFragmentTransactionDetail = fragmentTransactionDetail;
                        }
                    }

                }
            }
        }
    }


    /**
     * Flashes each first-view field whose value changed since the last push and then updates the
     * snapshot. It does nothing until setFirstView has created mTempItemData, which happens on the
     * first old-mode refreshData. Example: a previous deal "10.5" and a new deal "10.6" flash the
     * deal underline, and the snapshot then holds "10.6" for the next comparison.
     */
    private void updatePushFirstView() {
        if (mItemData == null || mTempItemData == null)
            return;

        String date = String.format("%s:%s:%s", mItemData.hour, mItemData.minute, mItemData.second);
        // The time flashes when the hour:minute:second string differs from the previous push, for
        // example "9:30:01" after "9:30:00".
        if (!lastPushTime.equals(date) && tv_time != null && tv_time_under != null) {
            Utility.doPushAnimation(activity, tv_time_under, R.anim.push_fade_in_out);
            tv_time.setSTKItem(mItemData);
            tv_time.invalidate();
        }

        // Each field sits in its own try so a failure on one field does not skip the others or the
        // snapshot update at the end.
        try {
            // A null snapshot deal, as on the first push after setFirstView if the new STKItem
            // leaves it unset, means no flash for this field.
            if (mTempItemData.deal != null && !mTempItemData.deal.equals(mItemData.deal)) {
                Utility.doPushAnimation(activity, tv_deal_under, R.anim.push_fade_in_out);
                tv_deal.setSTKItem(mItemData);
                tv_deal.invalidate();
            }
        } catch (Exception e) {
        }

        try {
            if (mTempItemData.upDnPrice != null && !mTempItemData.upDnPrice.equals(mItemData.upDnPrice)) {
                Utility.doPushAnimation(activity, tv_updnl_under, R.anim.push_fade_in_out);
                tv_updn.setSTKItem(mItemData);
                tv_updn.invalidate();
            }
        } catch (Exception e) {
        }

        // The snapshot is updated even when nothing flashed, so each comparison is against the
        // directly preceding push.
        lastPushTime = date;
        mTempItemData.deal = mItemData.deal;
        mTempItemData.upDnPrice= mItemData.upDnPrice;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a standalone fragment sets needsNetworkListener before the base view setup, so the
        // base class handles network status for it; composite children do not take this path.
        if (!isComposite) {
            needsNetworkListener = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        // 組合模式下監聽視窗狀態與觸控變化
        if ( isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

        }

        messageProperties = CommonUtility.getMessageProperties(activity);

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            // The classic layout has no in/out bar, so viewInOutBar stays null in old mode and the
            // code below avoids it for that mode.
            layout_2 = inflater.inflate(R.layout.fragment_best_five_frame_classic, container, false);
            stockInfo = layout_2.findViewById(R.id.view_stock_info);
            firstView = layout_2.findViewById(R.id.layout_firstview);

            // When the view is recreated, the listener is detached from the previous scroll view
            // before the field is pointed at the new one. The pre-Jelly Bean path uses the older
            // method name of the same API.
            if (scrollView != null)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(scrollViewListener);

                else
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(scrollViewListener);

            scrollView = layout_2.findViewById(R.id.scrollView1);

            // Only measures once: after the first layout sets totalHight, later view recreations
            // reuse that height.
            if (totalHight == 0)
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollViewListener);

        } else {
            layout_2 = inflater.inflate(R.layout.fragment_best_five_frame_view, container, false);
            viewInOutBar = layout_2.findViewById(R.id.best_five_frame_view_inout_bar);
            textIn = layout_2.findViewById(R.id.best_five_frame_view_text_in);
            textOut = layout_2.findViewById(R.id.best_five_frame_view_text_out);
            textInOut = layout_2.findViewById(R.id.best_five_frame_view_text_in_out);

            textIn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
            textOut.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));

            LinearLayout.LayoutParams paramIn = (LinearLayout.LayoutParams) textIn.getLayoutParams();
            paramIn.leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
            textIn.setLayoutParams(paramIn);


            LinearLayout.LayoutParams paramOut = (LinearLayout.LayoutParams) textOut.getLayoutParams();
            paramOut.rightMargin = (int) UICalculator.getRatioWidth(activity, 5);
            textOut.setLayoutParams(paramOut);


            progressBarInOut = layout_2.findViewById(R.id.best_five_frame_view_progress_bar_in_out);
            // Draws the bar from the item loaded in onCreate, so the first frame already shows the
            // ratio.
            setViewInOutBar();

            // The margins are written into the progress bar's existing params object.
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) progressBarInOut.getLayoutParams();
            param.topMargin = (int) UICalculator.getRatioWidth(activity, 5);
            param.bottomMargin = (int) UICalculator.getRatioWidth(activity, 5);
            param.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
            param.rightMargin = (int) UICalculator.getRatioWidth(activity, 10);
        }

        if (CommonUtility.isLayoutResponseDebug(activity))
            CommonUtility.showLayoutResponseTime(TAG, layout_2);

        viewTransactionDetail = layout_2.findViewById(R.id.best_five_frame_view_transaction_detail);
        viewDetailQuote = layout_2.findViewById(R.id.best_five_frame_view_detail_quote);

        textInOut = layout_2.findViewById(R.id.best_five_frame_view_text_in_out);
        viewBestFive = layout_2.findViewById(R.id.best_five_frame_view_best_five);

        // Visibility follows the same rules as the HANDLER_WINDOW_CHANGE case. The old-mode branch
        // touches only the transaction detail because the bar is absent in that layout.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
            viewInOutBar.setVisibility(View.VISIBLE);
            viewTransactionDetail.setVisibility(View.VISIBLE);

        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            viewInOutBar.setVisibility(View.GONE);
            viewTransactionDetail.setVisibility(mWindowState == 2 ? View.GONE : View.VISIBLE);

        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            viewTransactionDetail.setVisibility(View.VISIBLE);
        } else {
            viewInOutBar.setVisibility(View.GONE);
            viewTransactionDetail.setVisibility(View.VISIBLE);
        }

        progressHelper.dismissProgressDialog();

        return layout_2;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFrameLayout();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
            handler.sendEmptyMessage(HANDLER_RESET_BEST_FIVE_LAYOUT);
        }

        // Reads as (old mode and composite) or an odd-lot view; in either case the parent gets
        // requestCode 105 on every resume.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && isComposite || isOddLotView) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (requestCode == 100) {
                getParentFragment().onActivityResult(100, args.getInt("Area"), null);

            } else if (requestCode == 101) {
                getParentFragment().onActivityResult(101, 0, null);

            } else if (requestCode == 1) {
                // Fires on the second requestCode 1 result and on each one after it, but only for
                // a composite, Medium frame, passing the FunctionCode argument up.
                isReady++;
                if (isReady >= 2 && isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && args.getBoolean("Medium")) {
                    Intent intent = new Intent();
                    intent.putExtra("FunctionCode", args.getString("FunctionCode"));
                    getParentFragment().onActivityResult(1, 0, intent);
                }

            } else {
                getParentFragment().onActivityResult(requestCode, resultCode, data);
            }

            return;
        }

        int functionCode = BehaviorUtility.requestCode;

        // A result carrying the shared BehaviorUtility request code is queued under this
        // fragment's TAG.
        if (requestCode == functionCode) {
            BehaviorUtility.getInstance().addToQueueWithRequestCode(activity, TAG, functionCode);

        } else if (requestCode == 200) {
            Bundle bundle = new Bundle();

            // The parent receives the code set by setFunctionCode when the frame was opened,
            // otherwise this class's TAG.
            if (frameFunctionCode != null)
                bundle.putString("FUNCTION_CODE", frameFunctionCode);

            else
                bundle.putString("FUNCTION_CODE", TAG);

            try {
                getParentFragment().onActivityResult(200, 0, new Intent().putExtras(bundle));
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isComposite) {
            Bundle compositeData = Utility.getCompositeData();
            mItemData = compositeData.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);

            isOddLotView = args.getBoolean("IsOddLotView", false);

        } else {
            if (savedInstanceState == null) {
                mItemData = args.getParcelable("stkItem");
                isOddLotView = args.getBoolean("IsOddLotView", false);

            } else {
                mItemData = savedInstanceState.getParcelable("stkItem");
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!isComposite) {
            outState.putParcelable("stkItem", mItemData);
            outState.putBoolean("IsOddLotView", isOddLotView);
        }
    }


    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {
        PublishTelegram instance = null;
        if (networkStatus.status == 0) {
            try {
                instance = PublishTelegram.getInstance();
                if (networkStatus.serverName.equals(instance.getServerName(mItemData.code, true))) {
                    refreshData();

                } else if (networkStatus.serverName.equals(instance.getServerName(mItemData.code, false)) && !isComposite)
                    instance.register(instance.getServerName(mItemData.code, false), mItemData.code);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            progressHelper.dismissProgressDialog();
        }
    }


    @Override
    public void refreshData() {
        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
            setViewInOutBar();

        // 剛加入的子頁先接上 (取得組合模式的設定) 再更新
        getChildFragmentManager().executePendingTransactions();
        if (mFragmentTransactionDetail != null)
            ((IFragmentEvent) mFragmentTransactionDetail).refreshData();

        if (mFragmentBestFive != null)
            ((IFragmentEvent) mFragmentBestFive).refreshData();

        if (mFragmentDetailQuote != null)
            ((IFragmentEvent) mFragmentDetailQuote).refreshData();


        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            setFirstView();
            updateTitleCode();
        }
    }

    /**
     * Binds the three first-view texts to the current item under the keys "DATE", "DEAL" and
     * "UPDN_PRICE", and prepares a hidden flash underline for each. It then creates a fresh
     * snapshot, so the next push compares against empty values rather than the previous product.
     */
    private void setFirstView() {
        /**進股價表單部分**/
        stockInfo = layout_2.findViewById(R.id.view_stock_info);
        stockInfo.setVisibility(View.VISIBLE);

        mTextStockID = stockInfo.findViewWithTag("TextStockID");
        mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, TEXT_SIZE));

        layout_first = layout_2.findViewById(R.id.layout_firstview);

        layout_first.setBackgroundResource(R.drawable.shape_first_view_classic);
        layout_first.invalidate();

        TextView tv_time_title = layout_2.findViewById(R.id.tv_time_title);
        TextView tv_deal_title = layout_2.findViewById(R.id.tv_deal_title);
        // Labels come from the message properties, with the given defaults when a key is missing.
        tv_time_title.setText(messageProperties.getProperty("OPTION_TIME", "時:"));
        tv_deal_title.setText(messageProperties.getProperty("OPTION_PRICE", "價:"));

        tv_time = layout_2.findViewById(R.id.tv_time);
        tv_time.setGravity(Gravity.CENTER_VERTICAL);
        tv_time.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
        tv_time.setStkItemKey("DATE");
        tv_time.setSTKItem(mItemData);
        tv_time.setTextColor(Color.WHITE);

        tv_deal = layout_2.findViewById(R.id.tv_deal);
        tv_deal.setGravity(Gravity.RIGHT);
        tv_deal.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
        tv_deal.setStkItemKey("DEAL");
        tv_deal.setSTKItem(mItemData);

        tv_updn = layout_2.findViewById(R.id.tv_updn);
        tv_updn.setGravity(Gravity.RIGHT);
        tv_updn.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
        tv_updn.setStkItemKey("UPDN_PRICE");
        tv_updn.setSTKItem(mItemData);

        tv_time.invalidate();
        tv_deal.invalidate();
        tv_updn.invalidate();

        tv_time_under = layout_first.findViewById(R.id.transaction_detail_title_time_val_under_line);
        tv_time_under.setVisibility(View.INVISIBLE);
        tv_time_under.setBackgroundColor(FLASH_LINE_COLOR);
        // Each underline is a quarter of the screen width and FLASH_LINE_HEIGHT pixels tall,
        // pinned to the bottom. -1 is RelativeLayout.TRUE for a verb rule.
        RelativeLayout.LayoutParams time_flash_line = new RelativeLayout.LayoutParams((int) UICalculator.getWidth(activity) / 4, FLASH_LINE_HEIGHT);
        time_flash_line.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        time_flash_line.addRule(RelativeLayout.RIGHT_OF, R.id.tv_time_title);
        tv_time_under.setLayoutParams(time_flash_line);
        tv_time_under.invalidate();

        tv_deal_under = layout_first.findViewById(R.id.transaction_detail_title_deal_val_under_line);
        tv_deal_under.setVisibility(View.INVISIBLE);
        tv_deal_under.setBackgroundColor(FLASH_LINE_COLOR);
        RelativeLayout.LayoutParams deal_flash_line = new RelativeLayout.LayoutParams((int) UICalculator.getWidth(activity) / 4, FLASH_LINE_HEIGHT);
        deal_flash_line.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        deal_flash_line.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_deal);
        tv_deal_under.setLayoutParams(deal_flash_line);
        tv_deal_under.invalidate();


        tv_updnl_under = layout_first.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
        tv_updnl_under.setVisibility(View.INVISIBLE);
        tv_updnl_under.setBackgroundColor(FLASH_LINE_COLOR);
        RelativeLayout.LayoutParams updn_flash_line = new RelativeLayout.LayoutParams((int) UICalculator.getWidth(activity) / 4, FLASH_LINE_HEIGHT);
        updn_flash_line.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        updn_flash_line.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_updn);
        tv_updnl_under.setLayoutParams(updn_flash_line);
        tv_updnl_under.invalidate();

        mTempItemData = new STKItem();
        readyToPush = true;
    }


    /**
     * Overseas items and both option kinds show only the name; others show "name(code)", such as
     * "ABC(1234)", and nothing changes when either part is null.
     */
    private void updateTitleCode() {
        if (mTextStockID != null && mItemData != null) {
            if (STKItem.isOverseasItem(mItemData) || STKItem.isTWOption(mItemData) || STKItem.isOSOption(mItemData)) {
                mTextStockID.setText(mItemData.name);

            } else if (mItemData.name != null && mItemData.code != null)
                mTextStockID.setText(mItemData.name + "(" + mItemData.code + ")");
        }
    }


    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle oldData, Bundle newData) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {


                mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
                handler.sendEmptyMessage(HANDLER_WINDOW_CHANGE);

        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
                /* 偵測touch事件 */
            Message m = new Message();
            m.what = HANDLER_LAYOUT_CHANGE;
            m.setData(newData);
            handler.sendMessage(m);

        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 組合模式下取消監聽
        if ( isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }


    /* 外部動作功能: 重新設置layout */
    public void requestLayout() {
        // Lets the owner ask the root view to lay out again, for example after its container
        // changes size.
        layout_2.requestLayout();
    }

    /* 外部動作功能: 送出重設5檔版面的訊息 */
    public void resetBestFiveLayout() {
        // Only posts the message; the handler case for it returns without changing the layout.
        handler.sendEmptyMessage(HANDLER_RESET_BEST_FIVE_LAYOUT);
    }

    /* 當frame被open時, 設定機能頁的機能代碼 */
    public void setFunctionCode(String open_FunctionCode) {
        this.frameFunctionCode = open_FunctionCode;
    }


    /**
     * 建立一個監聽器，<br>
     * 使在元件位置變更時，調整一些区塊。
     */
    private ViewTreeObserver.OnGlobalLayoutListener scrollViewListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Detaches itself on the first layout pass, so the height is captured once, after the
        // scroll view has a real measured size.
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            else
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            totalHight = scrollView.getMeasuredHeight();
            resetLayoutV2();
        }
    };

    @Override
    public void setSTKItem(STKItem data) {
        mItemData = data;

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW)
            settrainaction_detail();

        if (mFragmentTransactionDetail != null)
            ((IFragmentEvent) mFragmentTransactionDetail).setSTKItem(data);

        if (mFragmentBestFive != null)
            ((IFragmentEvent) mFragmentBestFive).setSTKItem(data);

        if (mFragmentDetailQuote != null)
            ((IFragmentEvent) mFragmentDetailQuote).setSTKItem(data);

        resetLayoutV2();
    }

    @Override
    public void changeStock() {
        mItemData = null;

        if (mFragmentTransactionDetail != null)
            ((IFragmentEvent) mFragmentTransactionDetail).changeStock();

        if (mFragmentBestFive != null)
            ((IFragmentEvent) mFragmentBestFive).changeStock();

        if (mFragmentDetailQuote != null)
            ((IFragmentEvent) mFragmentDetailQuote).changeStock();
    }
}
