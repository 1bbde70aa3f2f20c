/*
 * Builds a frame that shows an inside/outside volume bar above two child fragments, a transaction
 * detail list and a TVBestFiveContent panel, all driven by one stock item. onCreate picks the item
 * from composite data or from arguments and saved state. onCreateView builds the view and draws
 * the bar, and onActivityCreated places the children. pushStock, refreshData and setSTKItem update
 * or store the frame's item and forward the same call to each child that exists.
 */
package com.drateto.function;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TVBestFiveFrame extends BaseFragment {

    private static String TAG = TVBestFiveFrame.class.getSimpleName();
    private boolean DEBUG = false;
    /**
     * Frame view that owns the bar widgets and the container ids the children are added into.
     */
    private BestFiveFrameView layout;
    private STKItem mItemData;
    /**
     * Child fragments set by setFrameLayout; the relays below skip any that is still null.
     */
    private Fragment mFragmentBestFive;
    private Fragment mFragmentDetailQuote;
    private Fragment mFragmentTransactionDetail;
    private ProgressBar progressBarInOut;
    private TextView textIn;
    private TextView textOut;
    private View viewInOutBar;
    private View viewTransactionDetail;
    /**
     * Passed to the children as STATUS.
     */
    private int mWindowState;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Sets the shared WINDOWS_STATUS to 1 on each creation; TVBestFiveContent.onNetworkStatus
        // refreshes on a query-server reconnect only when this value is 2.
        AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, 1);

        // In composite mode the item comes from the shared composite data and any saved state is
        // ignored.
        if (isComposite) {
            final Bundle bundle = Utility.getCompositeData();
            mItemData = bundle.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
        } else {
            if (savedInstanceState == null) {
                mItemData = arguments.getParcelable("stkItem");
            } else {
                mItemData = savedInstanceState.getParcelable("stkItem");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 開啟接收狀態通知
        networkListenerEnabled = true;
        super.onCreateView(inflater, container, savedInstanceState);

        messageProperties = CommonUtility.getMessageProperties(activity);
        // The bar widgets come from this view, so setViewInOutBar can only run after these
        // assignments.
        layout = new BestFiveFrameView(activity, false);
        viewInOutBar = layout.getViewInOutBar();
        viewTransactionDetail = layout.getViewTransactionDetail();

        progressBarInOut = layout.getProgressBarInOut();
        textIn = layout.getTextIn();
        textOut = layout.getTextOut();

        // Draws the bar once from the item chosen in onCreate.
        setViewInOutBar();

        //設定比例
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progressBarInOut.getLayoutParams();
        // Margins of 5 and 10 width-ratio units, set on the existing params object before the view
        // is first laid out.
        layoutParams.topMargin = (int) UICalculator.getRatioWidth(activity, 5);
        layoutParams.bottomMargin = (int) UICalculator.getRatioWidth(activity, 5);
        layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
        layoutParams.rightMargin = (int) UICalculator.getRatioWidth(activity, 10);

        viewInOutBar.setVisibility(View.VISIBLE);
        viewTransactionDetail.setVisibility(View.VISIBLE);

        progressHelper.dismissProgressDialog();

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Children are placed here, after onCreateView has built the containers whose ids
        // setFrameLayout uses.
        setFrameLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putParcelable("stkItem", mItemData);
    }

    @Override
    public void pushStock(final STKItem item, STKItem lastItem) {

        this.mItemData = item;

        // Only the bar redraw goes to the UI thread; the children are called directly on the
        // caller's thread, and TVBestFiveContent moves its own work to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setViewInOutBar();
            }
        });

        if (mFragmentTransactionDetail != null)
            ((IFragmentEvent) mFragmentTransactionDetail).pushStock(item, lastItem);

        if (mFragmentBestFive != null)
            ((IFragmentEvent) mFragmentBestFive).pushStock(item, lastItem);

        if (mFragmentDetailQuote != null)
            ((IFragmentEvent) mFragmentDetailQuote).pushStock(item, lastItem);

    }

    @Override
    public void refreshData() {

        // Unlike in pushStock, the bar is redrawn on the calling thread.
        setViewInOutBar();

        if (mFragmentTransactionDetail != null)
            ((IFragmentEvent) mFragmentTransactionDetail).refreshData();

        if (mFragmentBestFive != null)
            ((IFragmentEvent) mFragmentBestFive).refreshData();

        if (mFragmentDetailQuote != null)
            ((IFragmentEvent) mFragmentDetailQuote).refreshData();
    }

    @Override
    public void setSTKItem(STKItem item) {

        // Only stores and forwards the item; the bar keeps its old values until the next push or
        // refresh.
        this.mItemData = item;

        if (mFragmentTransactionDetail != null)
            ((IFragmentEvent) mFragmentTransactionDetail).setSTKItem(item);

        if (mFragmentBestFive != null)
            ((IFragmentEvent) mFragmentBestFive).setSTKItem(item);

        if (mFragmentDetailQuote != null)
            ((IFragmentEvent) mFragmentDetailQuote).setSTKItem(item);
    }

    /**
     * A volume string that is null or not a number counts as 0, and a null item throws inside the
     * first try, so both sides count as 0. The inside share is rounded down to whole percent and
     * the outside share takes the rest, so the two add to 100. For example, inside 1 and outside 2
     * give 1/3 = 0.33, which shows 33% in and 67% out, with progress 3300 against the 10000 that
     * fills the bar.
     */
    private void setViewInOutBar() {

        BigDecimal insideVolume;
        BigDecimal outsideVolume;
        BigDecimal sumVolume;
        BigDecimal insidePct;

        try {
            insideVolume = new BigDecimal(mItemData.insideVolume);
        } catch (Exception e) {
            insideVolume = new BigDecimal("0");
        }

        try {
            outsideVolume = new BigDecimal(mItemData.outsideVolume);
        } catch (Exception e) {
            outsideVolume = new BigDecimal("0");
        }

        sumVolume = insideVolume.add(outsideVolume);

        // A zero total makes divide throw ArithmeticException, which lands here as 0, so non-empty
        // volume strings then read 0% in and 100% out.
        try {
            insidePct = insideVolume.divide(sumVolume, 2, RoundingMode.FLOOR).multiply(new BigDecimal("100"));
        } catch (Exception e) {
            insidePct = new BigDecimal("0");
        }

        BigDecimal outsidePct2 = (new BigDecimal("100")).subtract(insidePct);
        progressBarInOut.setProgress(insidePct.multiply(new BigDecimal("100")).intValue());
        // The secondary progress fills the whole bar with the outside color whenever there is any
        // volume. A zero total volume leaves the bar empty.
        progressBarInOut.setSecondaryProgress(sumVolume.signum() > 0 ? 10000 : 0);

        // A null item stops here, after the bar has been cleared to zero above.
        if (mItemData == null) {
            return;
        }

        final String type = mItemData.marketType == null ? "" : mItemData.marketType;
        final String subType = mItemData.type == null ? "" : mItemData.type;

        // && binds before ||, so both labels show -- for a ZZ sub-type under market type 01 or 02,
        // or for any market type 05.
        if ((type.equals("01") || type.equals("02")) &&
                subType.equals("ZZ") || type.equals("05")) {
            textIn.setText(String.format("%s%%", "--"));
            textOut.setText(String.format("%s%%", "--"));
        } else {
            // A null or empty volume string shows -- for that side, even though the bar treated it
            // as 0.
            textIn.setText(String.format(
                    "%s%%",
                    mItemData.insideVolume != null && !mItemData.insideVolume.equals("") ? String
                            .valueOf(insidePct.intValue()) : "--"));
            textOut.setText(String.format(
                    "%s%%",
                    mItemData.outsideVolume != null && !mItemData.outsideVolume.equals("") ? String
                            .valueOf(outsidePct2.intValue()) : "--"));
        }

        // The caption is reapplied on each redraw, with an empty default when BEST_FIVE_INOUT is
        // missing.
        if (layout.getTextInOut() != null && messageProperties != null) {
            layout.getTextInOut().setText(messageProperties.getProperty("BEST_FIVE_INOUT", ""));
            layout.getTextInOut().setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 8));
        }
    }

    private void setFrameLayout() {

        // Both children get this same Bundle; TVBestFiveContent reads stkItem from it in onCreate
        // and FRAME in doDoubleClick. Medium and FRAME are copied from this frame's own arguments.
        Bundle bundle = new Bundle();
        bundle.putBoolean("Composite", true);
        bundle.putBoolean("CompositeChild", true);
        bundle.putInt("STATUS", mWindowState);
        bundle.putParcelable("stkItem", mItemData);
        bundle.putInt("ItemCount", 3);
        bundle.putBoolean("Medium", arguments.getBoolean("Medium"));
        bundle.putString("FRAME", arguments.getString("FRAME"));

        // A child already held under its class name, such as one restored by the child fragment
        // manager after recreation, is removed and replaced by a new instance. The child therefore
        // always starts with the current arguments and item. commitAllowingStateLoss lets the
        // commit proceed even after the state has been saved.
        if ((mFragmentTransactionDetail = getChildFragmentManager().findFragmentByTag(TVTransactionContent.class.getName())) == null) {
            mFragmentTransactionDetail = new TVTransactionContent();
            mFragmentTransactionDetail.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(layout.getViewTransactionDetailId(),
                    mFragmentTransactionDetail, mFragmentTransactionDetail.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment newFragment = new TVTransactionContent();
            newFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().remove(mFragmentTransactionDetail).add(layout.getViewTransactionDetailId(),
                    newFragment, TVTransactionContent.class.getName()).commitAllowingStateLoss();

            mFragmentTransactionDetail = newFragment;
        }

        // The best-five panel follows the same replace-or-add rule and is added into the best-five
        // container.
        if ((mFragmentBestFive = getChildFragmentManager().findFragmentByTag(TVBestFiveContent.class.getName())) == null) {
            mFragmentBestFive = new TVBestFiveContent();
            mFragmentBestFive.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(layout.getViewBestFiveId(),
                    mFragmentBestFive, mFragmentBestFive.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment newFragment = new TVBestFiveContent();
            newFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().remove(mFragmentBestFive).add(layout.getViewBestFiveId(),
                    newFragment, TVBestFiveContent.class.getName()).commitAllowingStateLoss();

            mFragmentBestFive = newFragment;
        }

    }

}
