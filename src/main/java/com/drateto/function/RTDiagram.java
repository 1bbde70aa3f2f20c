/*
 * Shows one stock's real-time trend screen and switches between a minute-trend view (DiagramNC), a
 * period chart view (DiagramChart) and an AA5Dtrend view, according to the selected entry of the
 * configured range code list. queryRT fetches the quote, and then it or refreshData calls
 * sendTelegramCommand, which sends the request for the selected range. Reply callbacks mostly pass
 * parsed data to the main-thread handler as messages, and the handler updates the diagrams. After
 * a minute-trend reply, timeHandler ticks every 5 seconds and, once a push has set hasPush, asks
 * only for minutes after the last index held in ncData. Item switching, window-state observers,
 * rotation and saved state all reset the shared fields mItemData, ncData, chartData,
 * mRangeCodeIndex and the timer flags.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.classical.ClassicalUtility;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.Utility;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.object.AA5DtrendItem;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.PeterParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DiagramAA5Dtrend;
import com.drateto.widget.DiagramAA5DtrendObject;
import com.drateto.widget.DiagramBase;
import com.drateto.widget.DiagramChart;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SlidingView;
import com.drateto.widget.StockCardView;
import com.drateto.widget.object.DiagramObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/**
 * Extends BaseFragment and uses inherited fields such as activity, function, configBundle,
 * isComposite, isCompositeChild and isNewStockDetail. Those flags, together with
 * CommonInfo.showMode, choose the layout, the title row, the volume style and which callbacks are
 * wired. The same class therefore runs as a standalone screen, as a composite parent or as a
 * composite child.
 */
public class RTDiagram extends BaseFragment {

    /**
     * TAG is the key under which behavior requests are queued in onActivityResult. With "Child"
     * appended, it is also the label for layout response timing.
     */
    private static String TAG = "RTDiagram";
    private static final boolean DEBUG = false;

    /**
     * Holds the minute trend that is currently drawn. A null value makes the next request a
     * full-day one. A non-null value with indexes makes requests incremental, starting from the
     * last index held. Item changes and range changes reset it.
     */
    private NCData ncData;
    /**
     * True while a minute-trend request is in flight. The 5-second timer sends nothing while it is
     * set. Every minute-trend callback, every timeout and every failed send clears it again, so a
     * lost reply cannot block polling for good.
     */
    private boolean isQuery = false;
    private boolean isDrawClassical = false;
    /**
     * Package number returned by the latest send. Minute-trend replies whose packageNo differs are
     * treated as stale. The quote and AA5Dtrend requests also store their numbers here. -999 means
     * no request. A negative value returned by send is an error code passed to getErrorMessage.
     */
    private int NCEXPackageNo = -999;
    /**
     * Package number of the latest CHART2 request. The chart callback compares replies against it
     * and only draws a matching reply. -999 means no request.
     */
    private int CHARTPackageNo = -999;

    /**
     * Index into the parallel arrays rangeCode and rangeName, and also the id of the matching
     * radio button. In several modes it is stored in AppInfo.info under RTDIAGRAM_RANGE_INDEX, so
     * other instances can read the same selection.
     */
    private int mRangeCodeIndex;

    // Item
    private STKItem mItemData;
    /**
     * The list the user steps through with previous/next, the card strip or the popup.
     * mItemPosition indexes it, and previousItem and nextItem wrap the position at both ends.
     */
    private ArrayList<STKItem> mItemList;
    private int mItemPosition;

    private TextView actionbarText;
    /**
     * Arrow icons for the action-bar title in multiple-window mode. The down arrow shows while the
     * card strip is closed and the up arrow while it is open. onCreate sets both to 15 by 10 ratio
     * units.
     */
    private Drawable drawableDown;
    private Drawable drawableUp;
    /**
     * Scrolling strip of stock cards, inflated on its own and added to layout_2 below the title.
     * In multiple-window mode the title text toggles it.
     */
    private HorizontalScrollView horizontalScrollView;

    // Handler message codes
    private final int HANDLER_RESET_LAYOUT = 0;
    private final int HANDLER_WINDOW_CHANGE = 1;
    private final int HANDLER_STOCK_CHANGE = 2;
    private final int HANDLER_UPDATE_NC_DATA = 3;
    private final int HANDLER_ADD_DATA = 4;
    private final int HANDLER_PROGRESS_ON = 5;
    private final int HANDLER_PROGRESS_OFF = 6;
    private final int HANDLER_UPDATE_CHART_DATA = 7;
    private final int HANDLER_LAYOUT_CHANGE = 8;
    private final int HANDLER_CLEAR_DATA = 9;
    private final int HANDLER_BACK = 10;
    private final int HANDLER_UPDATE_CHART_VIEW = 11;
    private final int HANDLER_SHOW_POPUP_WINDOW = 12;

    /**
     * Posted 200 ms after onActivityResult receives request 101. arg2 carries the new window
     * state, which the handler uses to reset the range, title and volume style.
     */
    private final int RTD_CHANGE = 13;

    private final int HANDLER_UPDATE_STOCK_INFO = 15;

    /**
     * Reposted 240 seconds after every AA5Dtrend reply or timeout, so that view refreshes while
     * its range stays selected. onDestroyView removes it.
     */
    private final int HANDLER_QUERY_AA5DTREND = 16;

    /**
     * Card view inside horizontalScrollView. Its width grows with the item count, and selecting a
     * card switches the shown item.
     */
    private StockCardView stockCardView;

    /**
     * Lets the timer loop keep rescheduling itself. Only a minute-trend reply or timeout sets it
     * to true. Range changes, item changes and setSTKItem clear it, so the loop stops after its
     * next tick.
     */
    private boolean canUseTimer = false;
    /**
     * Set by every push, whether through the observer, the network push or pushStock. The timer
     * polls only when a push has arrived since the last poll, and clears the flag when it sends.
     */
    private boolean hasPush = false;
    /**
     * Filled once from the comma-separated RT_NOT_SUPPORT config. An entry matches an item by
     * market type alone, by "marketType_type", or by "_type". A matching item gets the
     * not-supported panel instead of data.
     */
    private HashSet<String> mNotSupportSet;
    /**
     * True between onPause and onResume. Timer ticks still arrive but send nothing while it is
     * set.
     */
    private boolean isInBackground = false;
    private boolean mIsOpen;
    /**
     * Composite config flag. When true, a composite child keeps its minute-trend volume outside
     * the chart, whatever the window state.
     */
    private boolean VolumeTypeOut = false;
    private boolean isOddLotView = false;
    private View title;
    private View layout_2;
    private View layout_stock_info;
    /**
     * Window state taken from observers, from AppInfo or from a request-101 result. The value 2
     * hides the title, uses one price range, puts volume inside and shows the period. In new stock
     * detail, 0 shows the child's title row.
     */
    private int mWindowState;

    /**
     * Set only when this fragment itself asks for landscape in rotateRTD. onConfigurationChanged
     * opens the landscape RTDiagram only while it is set and clears it, so an ordinary rotation
     * opens nothing. It is kept in saved state under "Rotate".
     */
    private boolean isRotate;
    private boolean isClickName;
    private LinearLayout radioGroupLayout;
    /**
     * Width used to split the range buttons in resetLayout. A composite parent measures it from
     * layout_2 on the first global layout, while the zero value is still in place.
     */
    private int mWidth;
    private int realWidth;
    /**
     * Split from RTDIAGRAM_RANGE_CODE. The prefix NCEX, CHART2 or AA5Dtrend chooses the diagram.
     * For CHART2 codes split on "_", part 1 is the period, part 2 the span and an optional part 3
     * of M or Y the time type. rangeName must have at least as many entries, since both arrays
     * share one index.
     */
    private String[] rangeCode;
    private String[] rangeName;

    //Layout,Chart,Observer,Timer
    private DiagramNC diagramNC;
    private DiagramChart diagramChart;
    private DiagramAA5Dtrend diagramAA5Dtrend;
    private RelativeLayout progressBar;
    private RelativeLayout viewNotSupport;
    private ListPopupWindow popupWindow;
    private TextView mTextStockID;
    private TextView mTextStockTime;
    private ImageView imageRotate;
    private Chart2Data chartData;
    private ICallback queryChart;
    private SlidingView slidingView;
    private PopupAdapter adapterPopup;
    /**
     * Price scale style of the minute trend. It is chosen from the item's market in onCreateView
     * and setSTKItem, and a single click on the diagram can update it in composite modes.
     */
    private DiagramNC.PriceType priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;

    /**
     * Makes an AA5Dtrend error toast appear at most once per fragment instance. Later errors pass
     * silently.
     */
    private boolean showtoast = true;
    /**
     * Bundle reused for every price-line lookup in the AA5Dtrend view. It is cleared and refilled
     * on a match. When no tick matches, the bundle from the previous match, or null, is returned
     * unchanged.
     */
    private Bundle queryLine;
    /**
     * Latest parsed AA5Dtrend reply. The price-line lookup searches its tick array.
     */
    private AA5Dtrend aa5Dtrend;

    // inner observer
    private IObserver observer = new IObserver() {
        @Override
        public void updateChange(EnumSet.ObserverType type, Bundle observeValue,
                                 Bundle foreignValue) {
            // Maps three app-wide observer types onto handler messages. mWindowState gets
            // AFTER_STATUS before the message is posted, so the handler branch already sees the
            // new state.
            if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
                Message message = new Message();
                message.what = HANDLER_WINDOW_CHANGE;
                message.arg1 = observeValue.getInt("BEFORE_STATUS");
                message.arg2 = observeValue.getInt("AFTER_STATUS");

                mWindowState = message.arg2;

                handler.sendMessage(message);
            } else if (type == EnumSet.ObserverType.STOCK_PUSH) {
                // A stock push only replaces mItemData from AppInfo and sets hasPush. The trend is
                // refreshed at the next 5-second poll, not here.
                mItemData = (STKItem) AppInfo.info
                        .getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
                hasPush = true;
            } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
                // A touch notice forwards its foreign bundle. The handler reads the "TOUCH " key
                // from it to hide or show the layout.
                Message msg = new Message();
                msg.what = HANDLER_LAYOUT_CHANGE;
                msg.setData(foreignValue);
                handler.sendMessage(msg);
            }
        }

    };

    // polls the trend data every 5 seconds while pushes arrive
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // All four conditions must hold to send: the timer is enabled, no request is in
            // flight, a push has arrived since the last poll, and the fragment is in the
            // foreground. Otherwise the tick only schedules the next one.
            if (canUseTimer && !isQuery && hasPush && !isInBackground) {

                // Both flags change before sending. A later tick cannot send a second request, and
                // a push that arrives mid-request counts toward the next poll.
                isQuery = true;
                hasPush = false;

                String telegram = "";

                // With no trend held, the request asks for the whole day by passing empty range,
                // start date, count and index.
                if (ncData == null) {
                    telegram = FunctionTelegram.getInstance().getNCEX(true, mItemData.code, mItemData.marketType, "", "", "", "");

                } else if (ncData.range.size() > 0 && ncData.idx.size() > 0) {

                    // The range strings are joined in order and sent with the start date, the
                    // range count and the last index held, so the reply covers only minutes from
                    // that index on.
                    StringBuilder rangeBf = new StringBuilder();
                    for (int i=0; i < ncData.range.size();++i)
                        rangeBf.append(ncData.range.get(i));
                    telegram = FunctionTelegram.getInstance().getNCEX(true, mItemData.code, mItemData.marketType, String.valueOf(rangeBf), ncData.startDate, String.valueOf(ncData.rangeCount),
                                String.valueOf(ncData.idx.get(ncData.idx.size() - 1)));
                } else {
                    // A held trend with no ranges or no indexes cannot seed an incremental
                    // request, so it is dropped and a full-day request is built instead.
                    ncData = null;
                    telegram = FunctionTelegram.getInstance().getNCEX(true, mItemData.code, mItemData.marketType, "", "", "", "");
                }

                // An empty telegram sends nothing, and the in-flight flag is cleared at once so
                // the next tick may try again.
                if(!telegram.equals("")) {
                    // The server is chosen from the item code. The returned number is stored so
                    // that this callback can recognize replies to an older request.
                    NCEXPackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code,true),
                            telegram, new ICallback() {
                                @Override
                                public void callback(TelegramData telegramData) {
                                    isQuery = false;
                                    if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {

                                        // A reply to another request is ignored. isQuery was
                                        // already cleared above, so polling goes on.
                                        if(telegramData.packageNo != NCEXPackageNo)
                                            return;

                                        byte[] data = CommonUtility.copyByteArray(telegramData.content);
                                        try {
                                            // Only the first parsed trend is used. A parse failure
                                            // drops into the empty catch, and the held trend stays
                                            // as it is.
                                            NCData nCData_temp = ParserTelegram.parseNCEX(mItemData, data).get(0);

                                            // An empty increment posts nothing, so the held trend
                                            // stays on screen unchanged.
                                            if(nCData_temp.idx == null || nCData_temp.idx.size() == 0)
                                                return;

                                            Message message = new Message();
                                            // With no trend held, the parsed data replaces it.
                                            // Otherwise HANDLER_ADD_DATA appends it to the held
                                            // trend.
                                            if (ncData == null)
                                                message.what = HANDLER_UPDATE_NC_DATA;
                                            else
                                                message.what = HANDLER_ADD_DATA;
                                            message.obj = nCData_temp;
                                            handler.sendMessage(message);
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                @Override
                                public void callbackTimeout() {
                                    isQuery = false;
                                }
                            });

                    // A negative package number means the send failed. The error is shown, the
                    // flag is cleared, and progress is hidden in whichever form this instance
                    // uses.
                    if (NCEXPackageNo < 0) {
                        isQuery = false;
                        ToastUtility.showMessage(
                                activity,
                                getErrorMessage(NCEXPackageNo));
                        if (isComposite) {
                            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                        } else {
                            function.dismissProgressDialog();
                        }
                    }
                }
                else
                    isQuery=false;
            }

            // Rescheduling happens whether or not this tick sent anything. The loop therefore
            // lasts exactly as long as canUseTimer stays true, and clearing the flag ends it after
            // one more tick.
            if(canUseTimer)
                timeHandler.sendEmptyMessageDelayed(0, 5000);

            return true;
        }
    });

    /**
     * Main-thread handler that applies results to the views. Callbacks and listeners post to it
     * instead of changing the diagrams themselves. Returning true marks a message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                // Posted after mItemData and mItemPosition already point at the new item. It
                // writes the position into the shared composite bundle, re-queries the quote in
                // landscape and empties all diagrams. refreshData then sends requests for the
                // current range.
                case HANDLER_STOCK_CHANGE:
                    Bundle data = Utility.getCompositeData();
                    data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);

                    CheckDoQueryRT();

                    // Clearing the held trend makes the next minute-trend request a full-day one
                    // for the new item.
                    ncData = null;

                    function.switchDelayHint(CommonInfo.isDelayItem(mItemData));
                    diagramNC.setIsDrawClassical(isDrawClassical);
                    diagramNC.setItem(mItemData);
                    diagramNC.setNCData(null);
                    diagramNC.invalidate();
                    diagramChart.setItem(mItemData);
                    diagramChart.setChartData(null);
                    diagramChart.invalidate();
                    diagramAA5Dtrend.setItem(mItemData);
                    refreshData();

                    break;
                case HANDLER_WINDOW_CHANGE:
                    // Only a composite parent reacts. State 2 hides the title, resets the range to
                    // the first entry and stores it globally, then reloads. Any other state shows
                    // the title and keeps the range.
                    if (!isCompositeChild) {
                        title.setVisibility(mWindowState == 2 ? View.GONE
                                : View.VISIBLE);
                        if (mWindowState == 2) {
                            mRangeCodeIndex = 0;
                            AppInfo.info.putInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX, mRangeCodeIndex);
                            diagramNC.setNCData(null);
                            diagramChart.setChartData(null);
                            changeDiagramView();
                            resetRadioStatus();
                            refreshData();
                        }
                        // State 2 draws one price range with volume inside and the chart period
                        // shown. Any other state draws two ranges with volume outside and no
                        // period.
                        diagramNC.setPriceRangeCount(mWindowState == 2 ? 1 : 2);
                        diagramNC.setVolumeType(mWindowState == 2 ? DiagramNC.VolumeType.VOLUME_IN : DiagramNC.VolumeType.VOLUME_OUT);
                        diagramNC.invalidate();
                        diagramChart.setVolumeType(mWindowState == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
                        diagramChart.setShowPeriod(mWindowState == 2 ? true : false);
                        diagramChart.invalidate();
                    }


                    break;
                case HANDLER_LAYOUT_CHANGE:
                    // check current page
                    if (configBundle.getInt("PAGE ") != Utility.getCompositeCurrentPage(configBundle)) {

                        // A touch-down hides the whole layout. Any other touch value shows it
                        // again.
                        if (msg.getData().getString("TOUCH ")
                                .equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);

                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case HANDLER_PROGRESS_ON:
                    // The progress bar appears only outside new stock detail mode.
                    // HANDLER_PROGRESS_OFF hides it in every mode.
                    if (!isNewStockDetail) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case HANDLER_UPDATE_NC_DATA:
                    NCData nCData_temp;
                    nCData_temp = (NCData) msg.obj;

                    // Replaces the held trend. The volume unit and its label come from the trend's
                    // maxVolumeText for the item's market, and the progress dialog is dismissed
                    // even in composite mode.
                    ncData = nCData_temp;
                    diagramNC.setIsDrawClassical(isDrawClassical);
                    diagramNC.setItem(mItemData);
                    diagramNC.setVolumeUnit(FinanceFormat.formatVolumeUnit(
                            mItemData.marketType, ncData.maxVolumeText));

                    diagramNC.setVolumeUnitText(FinanceFormat
                            .formatVolumeUnitText(activity,
                                    mItemData.marketType,
                                    ncData.maxVolumeText));

                    diagramNC.setNCData(ncData);
                    diagramNC.invalidate();
                    function
                            .dismissProgressDialog();
                    break;
                case HANDLER_ADD_DATA:
                    // Appends an increment to the held trend. The increment is dropped when the
                    // trend was cleared after the request was sent, for example by an item change.
                    if (ncData != null && msg.obj != null) {
                        NCData nCData_temp2 = (NCData) msg.obj;
                        ncData.addData(nCData_temp2);
                        diagramNC.setNCData(ncData);
                    }
                    break;
                case HANDLER_PROGRESS_OFF:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case HANDLER_CLEAR_DATA:
                    diagramNC.setNCData(null);
                    diagramChart.setChartData(null);
                    diagramNC.invalidate();
                    diagramChart.invalidate();
                    break;
                case HANDLER_UPDATE_CHART_DATA:
                    // chartData may be null. The item and empty data are still set, and the volume
                    // unit calls are skipped.
                    chartData = (Chart2Data) msg.obj;
                    diagramChart.setItem(mItemData);
                    diagramChart.setChartData(chartData);
                    if (chartData != null) {
                        diagramChart.setVolumeUnit(FinanceFormat
                                .formatVolumeUnit(mItemData.marketType,
                                        String.valueOf(chartData.maxVolume)));
                        diagramChart.setVolumeUnitText(FinanceFormat
                                .formatVolumeUnitText(activity,
                                        mItemData.marketType,
                                        String.valueOf(chartData.maxVolume)));
                    }

                    diagramChart.invalidate();
                    break;
                case HANDLER_RESET_LAYOUT:
                    resetLayout();
                    break;

                case HANDLER_UPDATE_CHART_VIEW:
                    // Redraws after a push without touching the data. The null checks cover pushes
                    // that arrive before onCreateView.
                    if (diagramNC != null)
                        diagramNC.invalidate();
                    if (diagramChart != null)
                        diagramChart.invalidate();
                    break;
                case RTD_CHANGE:
                    // onActivityResult has already copied the new state from arg2 into
                    // mWindowState. The diagrams are cleared, the range view and buttons are
                    // reset, data is reloaded, and the volume style follows the state as in
                    // HANDLER_WINDOW_CHANGE.
                    diagramNC.setNCData(null);
                    diagramChart.setChartData(null);
                    title.setVisibility(msg.arg2 == 2 ? View.GONE
                            : View.VISIBLE);
                    changeDiagramView();
                    resetRadioStatus();
                    refreshData();

                    diagramNC.setPriceRangeCount(mWindowState == 2 ? 1 : 2);
                    diagramNC.setVolumeType(mWindowState == 2 ? DiagramNC.VolumeType.VOLUME_IN : DiagramNC.VolumeType.VOLUME_OUT);
                    diagramNC.invalidate();

                    diagramChart.setVolumeType(mWindowState == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
                    diagramChart.setShowPeriod(mWindowState == 2 ? true : false);
                    diagramChart.invalidate();
                    break;
                case HANDLER_BACK:
                    // The content is hidden before portrait is requested, so the landscape layout
                    // does not flash. onConfigurationChanged then takes this fragment off the back
                    // stack.
                    layout_2.setVisibility(View.INVISIBLE);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case HANDLER_UPDATE_STOCK_INFO:
                    setStockInfo();
                    break;
                case HANDLER_QUERY_AA5DTREND:
                    // Re-queries only while an AA5Dtrend range is still selected. The branch
                    // returns false, so the message is not reported as handled.
                    if (rangeCode[mRangeCodeIndex].startsWith("AA5Dtrend"))
                        sendAA5Dtrend(mItemData.code);
                    return false;
                case HANDLER_SHOW_POPUP_WINDOW:
                    // The popup is offset by two thirds of the screen width and made one third
                    // wide, anchored under the title, with the current item selected. For example,
                    // a 1080 px screen gives a 720 px offset and a 360 px width.
                    adapterPopup.notifyDataSetChanged();

                    if (popupWindow != null && title != null) {
                        popupWindow.setHorizontalOffset((int) (UICalculator
                                .getWidth(activity) * 2 / 3f));
                        popupWindow.setWidth((int) (UICalculator
                                .getWidth(activity) / 3f));
                        popupWindow.setAnchorView(title);
                        popupWindow.show();
                        popupWindow.getListView().setSelection(mItemPosition);
                        popupWindow.getListView().setDivider(
                                new ColorDrawable(0xff000000));
                        popupWindow.getListView().setDividerHeight(
                                (int) UICalculator.getRatioWidth(activity, 1));
                        popupWindow.getListView().setCacheColorHint(0);
                        popupWindow.getListView().setPadding(
                                (int) UICalculator.getRatioWidth(activity, 5), 0,
                                (int) UICalculator.getRatioWidth(activity, 5), 0);
                    }
                    break;
                default:
                    return false;
            }

            return true;
        }
    });

    /**
     * Network push observer, added after a successful quote query and removed on the not-supported
     * panel or in onDestroyView. It parses the first pushed item and acts only when that item's
     * code matches the shown item.
     */
    private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {
        @Override
        public void pushAlarm(String serverName, String command, byte[] data) {
            STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list.get(0);
            if (item.code.equals(mItemData.code)) {
                // Merges the pushed fields into mItemData and refreshes the info row on the UI
                // thread. hasPush then lets the next timer tick fetch new minutes.
                STKItemUtility.updateItem(mItemData, item);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStockInfo();
                    }
                });
                hasPush = true;
            }
        }

        @Override
        public void pushMessage(String serverName, String message) {
        }
    };

    /**
     * Called on every item change, so a newly selected item in landscape gets its quote, its push
     * registration and its range request through queryRT.
     */
    private void CheckDoQueryRT(){
        // landscape only
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            queryRT();
        }
    }

    /*
    * change DiagramView when rangeCode change
    * */
    private void changeDiagramView() {
        // Stopping the timer first keeps a 5-second tick from polling minute data while a chart or
        // AA5Dtrend range is shown. Only a later minute-trend reply or timeout turns it back on.
        canUseTimer = false;
        String rangeItem=rangeCode[mRangeCodeIndex];
        if (rangeItem.startsWith("NCEX")) {
            // Clears any stale in-flight flag so the timer is not blocked once the next
            // minute-trend reply turns it back on.
            isQuery=false;
            diagramNC.setVisibility(View.VISIBLE);
            diagramChart.setVisibility(View.GONE);
            diagramAA5Dtrend.setVisibility(View.GONE);
        } else if (rangeItem.startsWith("CHART2")) {
            diagramNC.setVisibility(View.GONE);
            diagramChart.setVisibility(View.VISIBLE);
            // For example, "CHART2_A_B_M" splits into four parts and the fourth selects MONTH,
            // while "Y" there selects YEAR. With three parts or any other fourth part, the chart
            // keeps its previous time type.
            String[] code_temp = rangeItem.split("_");
            diagramChart.setRangeText(rangeName[mRangeCodeIndex]);
            if (code_temp.length > 3) {
                if (code_temp[3].equalsIgnoreCase("M")) {
                    diagramChart.setTimeType(DiagramChart.TimeType.MONTH);
                } else if (code_temp[3].equalsIgnoreCase("Y")) {
                    diagramChart.setTimeType(DiagramChart.TimeType.YEAR);
                }
            }

            diagramAA5Dtrend.setVisibility(View.GONE);
        } else if (rangeItem.startsWith("AA5Dtrend")) {
            diagramNC.setVisibility(View.GONE);
            diagramChart.setVisibility(View.GONE);
            diagramAA5Dtrend.setVisibility(View.VISIBLE);
        } else {
            // A code with an unknown prefix hides all three diagrams, leaving only the
            // not-supported panel or the empty layout.
            diagramNC.setVisibility(View.GONE);
            diagramChart.setVisibility(View.GONE);
            diagramAA5Dtrend.setVisibility(View.GONE);
        }
        //Notify parent of the range index change
        if (isNewStockDetail) {
            Intent mIntent = new Intent();
            mIntent.putExtra("index", mRangeCodeIndex);
            // The parent learns the index through request code 1009 with the extra "index".
            // Nothing is sent when there is no parent fragment.
            if (getParentFragment() != null)
                getParentFragment().onActivityResult(
                        1009, 0,
                        mIntent);
        }
    }

    @Override
    public void changeStock() {
        NCEXPackageNo = -999;
        CHARTPackageNo = -999;
        queryChart = null;
        diagramNC.setIsDrawClassical(isDrawClassical);
        diagramNC.setItem(mItemData);
        diagramChart.setItem(mItemData);
        diagramAA5Dtrend.setItem(mItemData);

        ncData = null;
        chartData = null;
        diagramNC.setNCData(null);
        diagramChart.setChartData(null);
        canUseTimer = false;
        hasPush = false;
        setStockInfo();

        // Emptying the handler also drops any queued AA5Dtrend refresh and delayed RTD_CHANGE or
        // HANDLER_BACK messages. They must be posted again if still wanted.
        timeHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);

        //remove change price line
        diagramNC.setPricelineClose();
    }

    /**
     * Query RT price.
     */
    private void queryRT() {
        // Without an item there is nothing to query. The not-supported panel is left in its
        // current state.
        if(mItemData == null)
            return;

        // Support check. An empty set supports everything. Otherwise the item is excluded when the
        // set holds its market type, "marketType_type" or "_type". For example, the set
        // {"05","_AB"} excludes market 05 and every item of type AB.
        if (mNotSupportSet.size() == 0) {
            mIsOpen = true;
        } else {
            String marketType = mItemData.marketType;
            String type = mItemData.type;

            mIsOpen = true;
            if (mNotSupportSet.contains(marketType)) {
                mIsOpen = false;
            } else if (mNotSupportSet.contains(marketType + "_" + type)) {
                mIsOpen = false;
            } else if (mNotSupportSet.contains("_" + type)) {
                mIsOpen = false;
            }
        }

        // Only supported items without an error field are queried. All others get the
        // not-supported panel, and its text depends on the error.
        if (mIsOpen && mItemData.error == null) {
            viewNotSupport.setVisibility(View.INVISIBLE);

            if (isComposite) {
                handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
            } else {
                function.showProgressDialog();
            }

            String telegram = FunctionTelegram.getInstance().getSTK(mItemData.code);
            // The quote request's number is stored in NCEXPackageNo as well. A minute-trend reply
            // that arrives after this send therefore fails its package check and is ignored.
            NCEXPackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code,true),
                    telegram, new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            if (isComposite) {
                                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                            } else {
                                function.dismissProgressDialog();
                            }
                            if (telegramData.gatewayCode == 0
                                    && telegramData.peterCode == 0) {

                                byte[] data = CommonUtility.copyByteArray(telegramData.content);
                                STKItem temp = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, data).list
                                        .get(0);
                                // The reply is merged into mItemData, so the error test below sees
                                // what the server returned.
                                STKItemUtility.updateItem(mItemData, temp);
                                if (mItemData.error == null) {
                                    // Push registration on the server happens only for standalone
                                    // instances. The local push observer is added once, thanks to
                                    // hasObserver.
                                    if (!isComposite) {
                                        PublishTelegram.getInstance().register(PublishTelegram.getInstance().getServerName(mItemData.code,false), mItemData.code);
                                    }
                                    if (!NetworkManager.getInstance()
                                            .hasObserver(push))
                                        NetworkManager.getInstance().addObserver(
                                                push);
                                    // A successful quote goes straight on to the request for the
                                    // selected range.
                                    sendTelegramCommand();
                                }
                            } else {
                                ToastUtility.showMessage(
                                        activity,
                                        telegramData.message);
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(
                                    activity,
                                    getMessageProperties(activity).getProperty(
                                            "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            if (isComposite) {
                                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                            } else {
                                function.dismissProgressDialog();
                            }
                        }
                    });
            if (NCEXPackageNo < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(NCEXPackageNo));
                if (isComposite) {
                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                } else {
                    function.dismissProgressDialog();
                }
            }

        }
        else {
            // An item with an error gets FUNCTION_NOT_SUPPORT_1, and an unsupported item gets
            // ERROR_ITEM with "(%s)" appended. Each is formatted with the RT_DIAGRAM label.
            if (mItemData.error != null) {
                ((TextView) viewNotSupport.findViewWithTag("Text"))
                        .setText(String.format(getMessageProperties(activity).getProperty(
                                "FUNCTION_NOT_SUPPORT_1"), getMessageProperties(
                                activity).getProperty("RT_DIAGRAM")));
            } else {
                ((TextView) viewNotSupport.findViewWithTag("Text"))
                        .setText(String.format(getMessageProperties(activity).getProperty(
                                "ERROR_ITEM") + "(%s)", getMessageProperties(activity)
                                .getProperty("RT_DIAGRAM")));
            }
            viewNotSupport.bringToFront();
            viewNotSupport.setVisibility(View.VISIBLE);
            // Pushes stop reaching this screen while the panel is shown.
            NetworkManager.getInstance().removeObserver(push);
        }
    }

    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        // Status 0 re-queries only when the reconnected server is the one serving the current
        // item, taken from the list when there is one, else from mItemData. Any other status hides
        // both forms of progress.
        if (status.status == 0) {
            String serverName = PublishTelegram.getInstance().getServerName((mItemList != null ? mItemList.get(mItemPosition) : mItemData).code,true);
            if (status.serverName.equals(serverName)) {
                queryRT();
            }
        } else {
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            function.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In old-version mode, a new stock detail screen in portrait shows its title row unless
        // the window state is 2, and hides the base action bar.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && configBundle.getBoolean("NewStockDetail") &&
                activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (title != null) {
                if (isNewStockDetail && mWindowState != 2) {
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }
            }
            getBaseActionBar().hide();
        }
        if (isComposite) {
            // In multiple-window mode, a composite with the Medium flag reports its function code
            // to the parent through request code 1.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (configBundle.getBoolean("Medium")) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                    getParentFragment().onActivityResult(1, 0, mIntent);
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for the behavior request code are queued under TAG, in addition to any branch
        // below.
        if(requestCode == BehaviorUtility.requestCode) {
            BehaviorUtility.getInstance().addToQueueWithRequestCode(activity, TAG, BehaviorUtility.requestCode);
        }

        // Request 100 only stores a new range index and does not redraw. The "RangeCodeIndex"
        // extra is needed; without it the index is unchanged.
        if (requestCode == 100) {
            if (data != null && data.hasExtra("RangeCodeIndex")) {
                mRangeCodeIndex = data.getIntExtra("RangeCodeIndex", 0);
            }

        }else if (requestCode == 101) {
            Message msg = new Message();
            msg.what = RTD_CHANGE;
            msg.arg2 = resultCode;
            mWindowState = resultCode;
            handler.sendMessageDelayed(msg, 200);

        }else if (requestCode == 107) {
            // Request 107 behaves exactly like a double click on a diagram.
            doDoubleClick();
        }

    }



    private void doDoubleClick() {
        // In multiple-window mode, a double click stops the timer and informs the parent: 100 with
        // the configured Area for the simple layout, 101 otherwise. In other modes it broadcasts
        // NOTIFICATION_WINDOW_CHANGE with the FRAME key when one is configured.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                // Removing the pending tick stops the 5-second loop. canUseTimer keeps its value,
                // so the loop starts again only when another minute-trend reply schedules a tick.
                if (timeHandler.hasMessages(0))
                    timeHandler.removeMessages(0);
                timeHandler.removeCallbacksAndMessages(null);
            }

            if (configBundle.getBoolean("Simple")){//CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && from Simple
                getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
            }else{
                getParentFragment().onActivityResult(101, 0, null);
            }

        } else {
            String frame = configBundle.getString("FRAME");
            if (frame != null) {
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A child in double-window mode, and a simple or child instance in multiple-window mode,
        // always go back to the first range on any configuration change.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isCompositeChild) {
            mRangeCodeIndex = 0;
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
                && (configBundle.getBoolean("Simple") || isCompositeChild)) {
            mRangeCodeIndex = 0;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape that this fragment requested opens a new RTDiagram through doFunctionEvent
            // with code 1001. It passes the range index, composite data and the classical flag.
            // isRotate is cleared first so a later change does not open a second one.
            if ((!isCompositeChild || CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
                    && !configBundle.getBoolean("Simple") && isRotate) {
                isRotate = false;

                Bundle xBundle = new Bundle();
                xBundle.putString("FunctionType", "EventManager");
                xBundle.putString("FunctionEvent", "RTDiagram");

                Bundle config = new Bundle();
                config.putBoolean("IsCompositeData", true);

                config.putInt("RangeCodeIndex", mRangeCodeIndex);
                if(isDrawClassical) {
                    config.putBoolean("isDrawClassical",isDrawClassical);
                }
                xBundle.putBundle("Config", config);
                function.doFunctionEvent(xBundle, 1001, function.getCurrentFragment());
                return;
            }
            // The new stock detail variant launches from the grandparent fragment and disables the
            // bottom menu first. It runs only when the branch above did not return.
            if (isNewStockDetail && !configBundle.getBoolean("Simple") && isRotate) {
                isRotate = false;

                Bundle xBundle = new Bundle();
                xBundle.putString("FunctionType", "EventManager");
                xBundle.putString("FunctionEvent", "RTDiagram");

                Bundle config = new Bundle();
                config.putBoolean("IsCompositeData", true);
                config.putBoolean("NewStockDetail", true);
                config.putInt("RangeCodeIndex", mRangeCodeIndex);

                xBundle.putBundle("Config", config);
                function.setBottomMenuEnable(false);
                function.doFunctionEvent(
                        xBundle,
                        1001,
                        getParentFragment().getParentFragment());
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait ends the landscape instance. It reports to its target fragment, if one is
            // set, and then removes itself from the back stack.
            isRotate = false;

            if (!( (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) || (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) )) {
                if (getTargetFragment() != null) {
                    // New stock detail sends back only the function code. Other targets also get
                    // the range index, followed by a second call with request 200.
                    if (isNewStockDetail) {
                        Intent msg = new Intent();
                        msg.putExtra("FUNCTION_CODE", "RTDiagram");
                        getTargetFragment().onActivityResult(
                                getTargetRequestCode(), 0, msg);
                    } else {
                        Intent msg = new Intent();
                        msg.putExtra("RangeCodeIndex", mRangeCodeIndex);
                        msg.putExtra("FUNCTION_CODE", "RTDiagram");
                        getTargetFragment().onActivityResult(
                                getTargetRequestCode(), 0, msg);

                        Intent msgFlag = new Intent();
                        msgFlag.putExtra("FUNCTION_CODE", "RTDiagram");
                        try {
                            getTargetFragment().onActivityResult(200,
                                    0, msgFlag);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                // Any IllegalStateException from popBackStack is ignored, so leaving landscape
                // cannot crash here.
                try {
                    getFragmentManager()
                            .popBackStack();
                } catch (IllegalStateException e) {
                }
            } else if (!configBundle.getBoolean("Simple")) {
                // In multiple-window and old-version modes the instance pops itself unless it is
                // the simple layout.
                getFragmentManager()
                        .popBackStack();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A composite instance reads its item, position and list from the shared composite bundle.
        // A saved trend, chart and odd-lot flag are restored when present.
        if (isComposite) {
            if (Utility.getCompositeData() != null) {
                Bundle data = Utility.getCompositeData();

                mItemData = (STKItem) data
                        .getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
                mItemPosition = data
                        .getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
                mItemList = data
                        .getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            }

            VolumeTypeOut = configBundle.getBoolean("VolumeTypeOut");

            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("NcData")) {
                    ncData = (NCData) savedInstanceState.getParcelable("NcData");
                }
                isOddLotView = savedInstanceState.getBoolean(
                        "IsOddLotView", false);

                if (savedInstanceState.containsKey("ChartData")) {
                    chartData = (Chart2Data) savedInstanceState
                            .getParcelable("ChartData");
                }
            } else {
                isOddLotView = configBundle.getBoolean("IsOddLotView", false);
            }

        } else {
            // On first creation, a standalone instance takes the shared composite data when
            // IsCompositeData is set, otherwise the "stkItem" config and IsClickName. On
            // re-creation it restores everything from saved state.
            if (savedInstanceState == null) {
                if (configBundle.getBoolean("IsCompositeData")) {
                    Bundle data = Utility.getCompositeData();

                    mItemData = (STKItem) data
                            .getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
                    mItemPosition = data
                            .getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
                    mItemList = data
                            .getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
                } else {
                    mItemData = (STKItem) configBundle.getParcelable("stkItem");
                    isClickName = configBundle.getBoolean("IsClickName");
                }
                isOddLotView = configBundle.getBoolean("IsOddLotView", false);
            } else {
                mItemData = (STKItem) savedInstanceState
                        .getParcelable("stkItem");
                mItemPosition = savedInstanceState.getInt("ItemPosition");
                mItemList = savedInstanceState.getParcelableArrayList("ItemSet");

                if (savedInstanceState.containsKey("NcData")) {
                    ncData = (NCData) savedInstanceState.getParcelable("NcData");
                }

                if (savedInstanceState.containsKey("ChartData")) {
                    chartData = (Chart2Data) savedInstanceState
                            .getParcelable("ChartData");
                }
                isOddLotView = savedInstanceState.getBoolean(
                        "IsOddLotView", false);
            }
        }
        isDrawClassical = configBundle.getBoolean("isDrawClassical");


        // A restored isRotate keeps the pending landscape launch alive across re-creation.
        if (savedInstanceState != null) {
            isRotate = savedInstanceState.getBoolean("Rotate");
        }
        // Both title arrows are sized to 15 by 10 ratio units so they line up beside the title
        // text.
        drawableUp = activity.getResources().getDrawable(
                R.drawable.btn_more_up_v3);
        drawableUp.setBounds(0, 0,
                (int) UICalculator.getRatioWidth(activity, 15),
                (int) UICalculator.getRatioWidth(activity, 10));

        drawableDown = activity.getResources().getDrawable(
                R.drawable.btn_more_down_v3);
        drawableDown.setBounds(0, 0,
                (int) UICalculator.getRatioWidth(activity, 15),
                (int) UICalculator.getRatioWidth(activity, 10));


        isNewStockDetail = configBundle.getBoolean("NewStockDetail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The shared bundle is read again, so the view uses the current composite selection even
        // if it changed after onCreate.
        if (isComposite && Utility.getCompositeData() != null) {
            Bundle data = Utility.getCompositeData();

            mItemData = (STKItem) data
                    .getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            mItemPosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
            mItemList = data
                    .getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
        }

        //Set Full Screen
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // The fullscreen flag follows the requested orientation. Any orientation other than
            // landscape or portrait leaves the window flags untouched.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (!isComposite) {
            // Standalone instances enable the custom action bar and run the base onCreateView a
            // second time with that flag set.
            useCustomActionBar = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        if (!isComposite)
            function.switchDelayHint(CommonInfo.isDelayItem(mItemData));


        if (isComposite && (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW)) {
            // In double-window mode a composite listens for window changes, and only the parent
            // also listens for touches. onDestroyView removes both under the same conditions.
            mWindowState = AppInfo.info
                    .getInt(AppInfoKey.WINDOWS_STATUS);
            AppInfo.observer.registerObserver(observer,
                    EnumSet.ObserverType.WINDOW_CHANGE);

            if (!isCompositeChild) {
                AppInfo.observer.registerObserver(observer,
                        EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        if (isNewStockDetail) {
            mWindowState = AppInfo.info.getInt(AppInfoKey.RTD_STATUS);
        }

        // Both arrays come from comma-separated config, and the position of each entry matches the
        // radio button index and id.
        rangeCode = getConfigProperties(activity).getProperty(
                "RTDIAGRAM_RANGE_CODE").split(",");
        rangeName = getConfigProperties(activity).getProperty(
                "RTDIAGRAM_RANGE_NAME").split(",");

        // Double-window composite: a child, or a parent in state 2, uses the first range.
        // Otherwise the parent takes the stored index, or stores 0 when none exists yet.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isComposite) {
            if (isCompositeChild) {
                mRangeCodeIndex = 0;

            } else {
                if (mWindowState == 2) {
                    mRangeCodeIndex = 0;

                } else {
                    if (AppInfo.info
                            .containsKey(AppInfoKey.RTDIAGRAM_RANGE_INDEX)) {
                        if (isComposite && isCompositeChild) {
                            mRangeCodeIndex = 0;
                        } else {
                            mRangeCodeIndex = AppInfo.info
                                    .getInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX);
                        }
                    } else {
                        mRangeCodeIndex = 0;
                        AppInfo.info.putInt(
                                AppInfoKey.RTDIAGRAM_RANGE_INDEX, 0);
                    }

                    if (!isComposite) {
                        if (savedInstanceState == null) {
                            mRangeCodeIndex = configBundle.getInt("RangeCodeIndex");
                        } else {
                            mRangeCodeIndex = savedInstanceState
                                    .getInt("RangeCodeIndex");
                        }
                    }
                }
            }
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
                && (configBundle.getBoolean("Simple") || isCompositeChild)) {
            // Simple and child instances in multiple-window mode always show the first range.
            mRangeCodeIndex = 0;

        } else {
            // Other modes take the stored index, except composite children outside new stock
            // detail, which take 0. A missing stored index is created as 0.
            if (AppInfo.info.containsKey(AppInfoKey.RTDIAGRAM_RANGE_INDEX)) {
                if (isComposite && isCompositeChild && !isNewStockDetail) {
                    mRangeCodeIndex = 0;
                } else {
                    mRangeCodeIndex = AppInfo.info
                            .getInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX);
                }
            } else {
                mRangeCodeIndex = 0;
                AppInfo.info.putInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX, 0);
            }

            // A standalone instance overrides this with the config index on first creation, or the
            // saved index on re-creation. In old-version mode the config index is also stored
            // globally.
            if (!isComposite) {
                if (savedInstanceState == null) {
                    mRangeCodeIndex = configBundle.getInt("RangeCodeIndex");
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                        AppInfo.info.putInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX, mRangeCodeIndex);
                    }
                } else {
                    mRangeCodeIndex = savedInstanceState.getInt("RangeCodeIndex");
                }
            }
        }

        // Built only once per instance. An empty RT_NOT_SUPPORT leaves the set empty, which
        // queryRT and refreshData treat as supporting everything.
        if (mNotSupportSet == null) {
            mNotSupportSet = new HashSet<String>();
            String notSupport = getConfigProperties(activity).getProperty(
                    "RT_NOT_SUPPORT", "");
            if (notSupport.length() > 0) {
                String productSet[] = notSupport.split(",");
                Collections.addAll(mNotSupportSet, productSet);
            }
        }

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            layout_2 = inflater.inflate(R.layout.fragment_rt_diagram_stage3,
                    container, false);
        } else {
            layout_2 = inflater.inflate(R.layout.fragment_rt_diagram,
                    container, false);
        }


        if (CommonUtility.isLayoutResponseDebug(activity)) {
            CommonUtility.showLayoutResponseTime(isCompositeChild ? TAG + "Child" : TAG, layout_2);
        }

        horizontalScrollView = (HorizontalScrollView) inflater.inflate(R.layout.layout_top_item_stage3, container, false);

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            layout_2.setBackgroundColor(Color.TRANSPARENT);
        }
        progressBar = (RelativeLayout) layout_2.findViewWithTag("ProgressBar");
        viewNotSupport = (RelativeLayout) layout_2
                .findViewWithTag("ViewNotSupport");
        // Title row 30 ratio units tall. Standalone instances hide it and use an action-bar view
        // as their title.
        title = layout_2.findViewById(R.id.view_line_title);
        title.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) UICalculator.getRatioWidth(activity, 30)));

        if (isComposite) {
            // A composite child shows the title only in new stock detail with window state 0. A
            // composite parent hides it for the simple multiple-window layout or for state 2.
            if (isCompositeChild) {
                if (isNewStockDetail) {
                    mWindowState = AppInfo.info
                            .getInt(AppInfoKey.RTD_STATUS);
                    title.setVisibility((isNewStockDetail && (mWindowState == 0)) ? View.VISIBLE
                            : View.GONE);
                } else {
                    title.setVisibility(View.GONE);
                }
            } else {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    if (configBundle
                            .getBoolean("Simple")) {
                        title.setVisibility(View.GONE);
                    } else {
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    title.setVisibility((mWindowState == 2) ? View.GONE
                            : View.VISIBLE);
                }
            }
        } else {
            title.setVisibility(View.GONE);
            getBaseActionBar()
                    .setDisplayShowCustomEnabled(true);
            getBaseActionBar()
                    .setDisplayShowHomeEnabled(false);
            getBaseActionBar().setBackgroundDrawable(
                    null);

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                // From here on, title refers to the action-bar view. The later lookups of
                // image_rotate and radio_group_range therefore search the action-bar layout, not
                // layout_2.
                title = inflater.inflate(R.layout.actionbar_rt_diagram_stage3,
                        container, false);
            } else {
                title = inflater.inflate(R.layout.actionbar_rt_diagram, container,
                        false);
            }

            getBaseActionBar().setCustomView(title);

            getBaseActionBar().show();

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                actionbarText = (TextView) title.findViewById(R.id.text);
                actionbarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
                        .getResources().getDimensionPixelSize(
                                R.dimen.actionbar_title_name_text_size));

                actionbarText.setCompoundDrawables(null, null, drawableDown,
                        null);
                actionbarText
                        .setCompoundDrawablePadding((int) UICalculator
                                .getRatioWidth(activity, 10));
                actionbarText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Toggles the card strip. When opening, it scrolls so the current card is
                        // at the left edge, each card being a quarter of the screen height wide.
                        // For example, position 3 on a 1920 px height scrolls to 1440 px.
                        isClickName = !isClickName;
                        if (isClickName) {
                            actionbarText.setTextColor(0xFF00AEFF);
                            actionbarText.setCompoundDrawables(null, null,
                                    drawableUp, null);

                            horizontalScrollView.scrollTo((int) (mItemPosition * UICalculator.getHeight(activity) / 4.0F), 0);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                        } else {
                            horizontalScrollView.setVisibility(View.GONE);

                            actionbarText.setCompoundDrawables(null, null,
                                    drawableDown, null);
                            actionbarText.setTextColor(0xFFFFFFFF);
                        }
                    }
                });

                Button actionbarLeftButton = (Button) title.findViewById(R.id.left);
                actionbarLeftButton.setBackgroundResource(R.drawable.btn_back_2);
                actionbarLeftButton.setText("返回");
                actionbarLeftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back button acts only in landscape. It hides the content and asks
                        // for portrait, as the back key does.
                        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            layout_2.setVisibility(View.INVISIBLE);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                });
            } else {
                slidingView = (SlidingView) title.findViewWithTag("SlidingView");
                // Swiping through items is enabled only when the list holds more than one item.
                // Tapping the name opens the popup through the handler or dismisses it.
                slidingView.setEnableSliding(mItemList.size() > 1);
                slidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {

                    @Override
                    public void onPreviousItem() {
                        previousItem();
                    }

                    @Override
                    public void onNextItem() {
                        nextItem();
                    }

                    @Override
                    public void clickName(boolean isOpen) {
                        if (isOpen) {
                            handler.sendEmptyMessage(HANDLER_SHOW_POPUP_WINDOW);
                        } else {
                            popupWindow.dismiss();
                        }
                    }
                });
            }

            // The adapter is created only for standalone instances, which are the ones whose title
            // can open the popup.
            setTitleName();
            adapterPopup = new PopupAdapter();
        }

        imageRotate = (ImageView) title.findViewById(R.id.image_rotate);
        radioGroupLayout = (LinearLayout) title
                .findViewById(R.id.radio_group_range);


        ((TextView) viewNotSupport.findViewWithTag("Text")).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));


        // Add Diagram View
        diagramNC = new DiagramNC(activity);

        // Max/min marks are shown unless SHOW_DIAGRAM_MAX_MIN is set to something other than Y.
        // The default is Y.
        boolean isShowMaxMin = getConfigProperties(activity).getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y");
        diagramNC.setShowMaxMin(isShowMaxMin);
        diagramNC.setContentDescription("RTDiagramChart");
        diagramNC.setLineWidth(UICalculator.getRatioWidth(activity, 1));

        if (mItemData != null) {
            diagramNC.setIsDrawClassical(isDrawClassical);
            diagramNC.setItem(mItemData);
        }

        // A saved trend is reused only when it belongs to the same item code. Otherwise the
        // diagram starts empty.
        if (ncData != null && mItemData != null
                && mItemData.code.equals(ncData.itemCode)) {
            diagramNC.setNCData(ncData);
        }

        try {
            // Items with limit prices use high/low for markets 03, 04 and warrants. Markets 01,
            // 02, and 07 or 08 unless the type is ZZ, use up/down. All other items, and any
            // exception such as a null market type, fall back to high/low.
            if (MarketType.hasUpAndDownPrice(mItemData)) {
                if (mItemData.marketType.equals("03")
                        || mItemData.marketType.equals("04")
                        || MarketType.isWarrantItem(activity,
                        mItemData.type)) {
                    priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                } else if (mItemData.marketType.equals("01")
                        || mItemData.marketType.equals("02")
                        || ((mItemData.marketType.equals("07") || mItemData.marketType
                        .equals("08")) && !mItemData.type.equals("ZZ"))) {
                    priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                } else {
                    priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                }
            } else {
                priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
            }
        } catch (Exception e) {
            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }
        diagramNC.setPriceType(priceType);
        diagramNC.setTextSize(UICalculator.getRatioWidth(activity, 12));
        diagramNC.setEmptyTextSize(UICalculator.getRatioWidth(activity, 16));
        if (isComposite) {
            // In old-version mode outside new stock detail, a single click rotates unless a price
            // line is open. Other composite modes route double clicks to doDoubleClick and drags
            // to doViewMove, and a single click remembers the price type the diagram switched to.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                diagramNC.setOnSingleClick(new DiagramNC.OnSingleClick() {
                    @Override
                    public void onClick() {
                        if (!diagramNC.isPriceLneOpen()) {
                            diagramNC.setIsDrawClassical(isDrawClassical);
                            rotateRTD();
                        }
                    }
                });
            } else {
                diagramNC.setOnDoubleClick(new DiagramNC.OnDoubleClick() {
                    @Override
                    public void onClick() {
                        doDoubleClick();
                    }
                });

                diagramNC.setOnViewMove(new DiagramNC.OnViewMove() {
                    @Override
                    public void onMove(boolean isStop) {
                        doViewMove(isStop);
                    }
                });

                diagramNC.setOnSingleClick(new DiagramNC.OnSingleClick() {

                    @Override
                    public void onClick() {
                        priceType = diagramNC.getPriceType();
                    }
                });
            }

        } else {
            // A standalone landscape view in old-version mode rotates back to portrait on a single
            // click, unless it is new stock detail or a price line is open.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
                    && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                diagramNC.setOnSingleClick(new DiagramNC.OnSingleClick() {
                    @Override
                    public void onClick() {
                        if (!isNewStockDetail && !diagramNC.isPriceLneOpen()) {
                            rotateRTD();
                        }
                    }
                });
            }
        }

        diagramChart = new DiagramChart(activity);
        diagramChart.setVisibility(View.GONE);
        if (mItemData != null)
            diagramChart.setItem(mItemData);
        if (chartData != null)
            diagramChart.setChartData(chartData);
        diagramChart.setTextSize(UICalculator.getRatioWidth(activity, 12));
        diagramChart.setEmptyTextSize(UICalculator.getRatioWidth(activity, 16));
        diagramChart.setLineWidth(UICalculator.getRatioWidth(activity, 1));
        if (isComposite) {
            // Chart volume defaults to outside. In single-window mode a composite child puts it
            // inside. Double-window and new stock detail instances get a double-click handler
            // instead of a volume setting.
            DiagramChart.VolumeType Type = DiagramChart.VolumeType.VOLUME_OUT;

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
                if (isCompositeChild) {
                    Type = DiagramChart.VolumeType.VOLUME_IN;
                }
                diagramChart.setVolumeType(Type);
            }else{
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW || isNewStockDetail){
                    diagramChart.setOnDoubleClick(new DiagramChart.OnDoubleClick() {
                            @Override
                            public void onClick() {
                                doDoubleClick();
                            }
                    });
                }else{
                    Type = DiagramChart.VolumeType.VOLUME_OUT;
                    diagramChart.setVolumeType(Type);
                }
            }
        }

        diagramAA5Dtrend = new DiagramAA5Dtrend(activity);
        diagramAA5Dtrend.setLineWidth(UICalculator.getRatioWidth(activity, 1));
        diagramAA5Dtrend.setTextSize(UICalculator.getRatioWidth(activity, 12));

        diagramAA5Dtrend.setItem(mItemData);
        diagramAA5Dtrend.setOnGestureEvent(new DiagramBase.GestureEvent() {
            @Override
            public void onClick() {
                // While no query price line is shown, a click re-enables view pager scrolling,
                // either through the single-window new-one mode broadcast or through the
                // FRAME-tagged broadcast.
                if (!diagramAA5Dtrend.isShowQueryPriceLine()) {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("IsScroll", true);
                        AppInfo.observer
                                .notifyObserver(
                                        EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL,
                                        bundle, null);
                    } else {
                        String frame = configBundle.getString("FRAME");
                        if (frame != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FRAME", frame);
                            bundle.putBoolean("IsScroll", true);
                            AppInfo.observer
                                    .notifyObserver(
                                            EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL,
                                            bundle, null);
                        }
                    }
                }
            }

            @Override
            public void onMove() {
            }

            @Override
            public void onLongClick(boolean isStop) {
                // A long press turns off pager scrolling while pressed and turns it back on when
                // isStop arrives as true. The broadcast target follows the same choice as onClick.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IsScroll", !isStop);
                    AppInfo.observer
                            .notifyObserver(
                                    EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL,
                                    bundle, null);
                } else {
                    String frame = configBundle.getString("FRAME");
                    if (frame != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FRAME", frame);
                        bundle.putBoolean("IsScroll", !isStop);
                        AppInfo.observer
                                .notifyObserver(
                                        EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL,
                                        bundle, null);
                    }
                }
            }

            @Override
            public void onDoubleClick() {
                doDoubleClick();
            }
        });
        diagramAA5Dtrend
                .setOnQueryPriceLine(new DiagramBase.IDiagramData() {
                    @Override
                    public Bundle getData(DiagramObject diagramObject) {
                        // Returns null when there is nothing to look up. Otherwise it fills the
                        // shared bundle from the tick whose time equals the tapped object's
                        // tradeTime, with volume formatted for the item's market.
                        if (diagramObject == null || aa5Dtrend == null
                                || aa5Dtrend.tick == null) {
                            return null;
                        }

                        DiagramAA5DtrendObject item = (DiagramAA5DtrendObject) diagramObject;

                        for (int i = 0, size = aa5Dtrend.tick.length; i < size; i++) {
                            AA5DtrendItem d = aa5Dtrend.tick[i];
                            if (d.time.equals(item.tradeTime)) {
                                if (queryLine == null) {
                                    queryLine = new Bundle();
                                } else {
                                    queryLine.clear();
                                }
                                queryLine.putString("TIME", d.timeFormat);
                                queryLine.putString("PRICE_CLOSE",
                                        d.close);
                                queryLine.putString("PRICE_HIGH", d.high);
                                queryLine.putString("PRICE_LOW", d.low);
                                queryLine.putString(
                                        "VOLUME",
                                        FinanceFormat.formatVolume(activity,
                                                mItemData.marketType,
                                                d.volume));
                                queryLine.putString("DATE", d.dayFormat);
                                queryLine.putString("RANGE", d.range);

                                break;
                            }
                        }
                        return queryLine;
                    }
                });
        if (!isComposite) {
            // In standalone landscape, the range text is shown when the IsShowRange resource or
            // SHOW_DIAGRAM_RANGE equal to Y allows it. The AA5Dtrend view always shows it.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                boolean isShowRange = activity.getResources().getBoolean(R.bool.IsShowRange);
                diagramNC.setShowRange(isShowRange || getConfigProperties(activity).getProperty("SHOW_DIAGRAM_RANGE", "N").equals("Y"));
                diagramChart.setShowRange(isShowRange || getConfigProperties(activity).getProperty("SHOW_DIAGRAM_RANGE", "N").equals("Y"));
                diagramAA5Dtrend.setShowRange(true);
            }
        }


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // The card strip sits under the title row in new modes and under the stock info row in old
        // modes.
        if (!isShowOldMode()
                && CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
            params.addRule(RelativeLayout.BELOW, R.id.view_line_title);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.view_stock_info);
        }

        //card view

        stockCardView = (StockCardView) horizontalScrollView.findViewById(R.id.stock_card_view);
        stockCardView.setStkItem(mItemList);
        stockCardView.setTextSizeName(UICalculator.getRatioWidth(activity, 14));
        stockCardView.setTextSizePrice(UICalculator.getRatioWidth(activity, 18));
        // Each card is a quarter of the screen height wide, and the strip is the item count times
        // that. For example, 5 items on a 1920 px height give a 2400 px strip.
        stockCardView.setCardWidth((int) (UICalculator.getHeight(activity) / 4.0F));
        stockCardView.setOnSelectListener(new StockCardView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                // Tapping the current card does nothing. Otherwise the shared bundle and fields
                // switch to the new item, the timer is stopped, and HANDLER_STOCK_CHANGE reloads.
                if (mItemPosition != position) {

                    mItemPosition = position;

                    Bundle data = Utility.getCompositeData();
                    data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION,
                            mItemPosition);

                    STKItem temp = mItemList.get(mItemPosition);
                    data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA,
                            temp);

                    mItemData = temp;
                    setTitleName();
                    setStockInfo();
                    canUseTimer = false;
                    hasPush = false;

                    adapterPopup.notifyDataSetChanged();
                    handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
                }
            }
        });
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) stockCardView.getLayoutParams();
        layoutParams.width = (int) (mItemList.size() * UICalculator.getHeight(activity) / 4.0F);
        layoutParams.height = (int) UICalculator.getRatioWidth(activity, 56);
        stockCardView.setLayoutParams(layoutParams);
        stockCardView.invalidate();

        ((RelativeLayout) layout_2).addView(horizontalScrollView, params);

        // All three diagrams fill the same area below layout_top_item. changeDiagramView keeps
        // only one of them visible.
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.layout_top_item);
        ((RelativeLayout) layout_2).addView(diagramNC, params);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW,
                R.id.layout_top_item);
        ((RelativeLayout) layout_2).addView(diagramChart, params);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW,
                R.id.layout_top_item);
        ((RelativeLayout) layout_2).addView(diagramAA5Dtrend, params);

        RelativeLayout.LayoutParams layoutParamsRotate = (RelativeLayout.LayoutParams) imageRotate
                .getLayoutParams();
        // The rotate image is 25 ratio units square, but 50 wide in multiple-window mode. That
        // width also feeds into the radio button width below.
        layoutParamsRotate.width = (int) UICalculator.getRatioWidth(activity, 25);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            layoutParamsRotate.width = (int) UICalculator.getRatioWidth(activity, 50);
        }
        layoutParamsRotate.height = (int) UICalculator.getRatioWidth(activity, 25);
        layoutParamsRotate.topMargin = (int) UICalculator.getRatioWidth(activity, 2);
        layoutParamsRotate.bottomMargin = (int) UICalculator
                .getRatioWidth(activity, 2);
        layoutParamsRotate.rightMargin = (int) UICalculator
                .getRatioWidth(activity, 2);
        imageRotate.setLayoutParams(layoutParamsRotate);
        imageRotate.setContentDescription("RotateBtn");
        imageRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateRTD();
            }
        });

        RelativeLayout.LayoutParams layoutParamsRadio = (RelativeLayout.LayoutParams) radioGroupLayout
                .getLayoutParams();
        layoutParamsRadio.topMargin = (int) UICalculator.getRatioWidth(activity, 2);
        layoutParamsRadio.bottomMargin = (int) UICalculator.getRatioWidth(activity, 2);
        layoutParamsRadio.leftMargin = (int) UICalculator.getRatioWidth(activity, 2);
        layoutParamsRadio.rightMargin = (int) UICalculator.getRatioWidth(activity, 2);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            layoutParamsRadio.rightMargin = 5;
        }
        radioGroupLayout.setLayoutParams(layoutParamsRadio);

        // Each button gets the screen width minus 210 dp and minus the ratio width of the rotate
        // image's width value, split evenly. For example, 1080 px at density 3 minus 630, minus
        // 60, over 3 codes gives 130 px. With no codes the width is WRAP_CONTENT.
        int radioWidth = rangeCode.length > 0 ? (int) ((UICalculator
                .getWidth(activity) - 210 * activity.getResources()
                .getDisplayMetrics().density - UICalculator.getRatioWidth(activity,
                layoutParamsRotate.width)) / rangeCode.length) : ViewGroup.LayoutParams.WRAP_CONTENT;

        Button radioButton;
        for (int i = 0; i < rangeCode.length; i++) {
            radioButton = (Button) inflater.inflate(R.layout.radio_button,
                    radioGroupLayout, false);
            // The params come from the first inflated button. In multiple-window mode they are
            // reused for the stage3 button that replaces it.
            LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) radioButton
                    .getLayoutParams();

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                radioButton = (Button) inflater.inflate(
                        R.layout.radio_button_stage3, radioGroupLayout, false);
                layoutParamsRadio.height = (int) UICalculator.getRatioWidth(
                        activity, 25);
                Params.setMargins(0, 0,
                        (int) UICalculator.getRatioWidth(activity, 1), 0);
            }
            Params.width = radioWidth;
            // The id equals the index, which radioClickListener reads back as the new
            // mRangeCodeIndex.
            radioButton.setId(i);

            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    UICalculator.getRatioWidth(activity, isComposite ? 12 : 14));

            radioButton.setGravity(Gravity.CENTER);

            radioButton.setText(rangeName[i]);
            radioButton.setContentDescription(rangeName[i]);
            // Only the exact code "AA5Dtrend" gets its own text color. Every other code is drawn
            // white.
            if (rangeCode[i].equals("AA5Dtrend")) {
                radioButton.setTextColor(0xFFF8E71C);
            } else {
                radioButton.setTextColor(0xFFFFFFFF);
            }

            // Taps are wired only where the range may change: single-window mode, non-children and
            // new stock detail.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW || !isCompositeChild || isNewStockDetail) {
                radioButton.setOnClickListener(radioClickListener);
            }

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (i == mRangeCodeIndex)
                    radioButton.setBackgroundResource(R.drawable.shape_gray_stage3);
                else
                    radioButton.setBackgroundResource(R.drawable.bg_btn_radio_stage3);
            } else {
                if (i == mRangeCodeIndex)
                    radioButton.setBackgroundResource(R.drawable.shape_gray);
                else
                    radioButton.setBackgroundResource(R.drawable.bg_btn_radio);
            }

            radioGroupLayout.addView(radioButton, Params);
        }

        if (!isComposite || isCompositeChild) {
            // Standalone and child instances use half the screen width plus 31 ratio units, except
            // old mode in portrait, which uses the full width.
            if (isShowOldMode()) {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mWidth = (int) UICalculator.getWidth(activity) / 2
                            + (int) UICalculator.getRatioWidth(activity, 31);
                    resetLayout();
                } else {
                    mWidth = (int) UICalculator.getWidth(activity);
                    resetLayout();
                }
            } else {
                mWidth = (int) UICalculator.getWidth(activity) / 2
                        + (int) UICalculator.getRatioWidth(activity, 31);
                resetLayout();
            }

        } else {
            if (mWidth == 0) {
                // A composite parent without a width waits for the first layout pass, then
                // measures layout_2 and resizes through HANDLER_RESET_LAYOUT.
                layout_2.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself first, so it runs once. Versions
                                // before Jelly Bean only offer the older removal method.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    layout_2
                                            .getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(
                                                    this);
                                } else {
                                    layout_2.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                }

                                mWidth = layout_2.getWidth();
                                handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);
                            }
                        });
            } else {
                resetLayout();
            }
        }


        // Children draw two price ranges. Volume goes outside when VolumeTypeOut is set or when
        // new stock detail is in state 0, and inside otherwise, with the period shown in state 2.
        if (isCompositeChild) {
            diagramNC.setPriceRangeCount(2);

            if (VolumeTypeOut) {
                diagramNC.setVolumeType(DiagramNC.VolumeType.VOLUME_OUT);
            } else {
                if ((mWindowState == 0) && isNewStockDetail) {
                    diagramNC.setVolumeType(DiagramNC.VolumeType.VOLUME_OUT);

                    diagramChart.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
                    diagramChart.setShowPeriod(false);

                } else {
                    diagramNC.setVolumeType(DiagramNC.VolumeType.VOLUME_IN);

                    diagramChart.setVolumeType(DiagramChart.VolumeType.VOLUME_IN);
                    diagramChart
                            .setShowPeriod(mWindowState == 2 ? true : false);
                }
            }
        } else {
            // Parents follow the mode. Multiple-window simple puts volume inside and the rest
            // outside, single-window uses outside with two ranges, and other modes follow window
            // state 2 as the handler does.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (configBundle
                        .getBoolean("Simple")) {
                    diagramNC.setVolumeType(DiagramNC.VolumeType.VOLUME_IN);
                } else {
                    diagramNC.setVolumeType(DiagramNC.VolumeType.VOLUME_OUT);

                    DiagramChart.VolumeType Type = DiagramChart.VolumeType.VOLUME_OUT;
                    diagramChart.setVolumeType(Type);
                    diagramChart.setShowPeriod(false);
                }
            } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
                diagramNC.setPriceRangeCount(2);
                diagramNC.setVolumeType(DiagramNC.VolumeType.VOLUME_OUT);

                DiagramChart.VolumeType Type = DiagramChart.VolumeType.VOLUME_OUT;
                diagramChart.setVolumeType(Type);

            } else {
                diagramNC.setPriceRangeCount(mWindowState == 2 ? 1 : 2);
                diagramNC.setVolumeType(mWindowState == 2 ? DiagramNC.VolumeType.VOLUME_IN : DiagramNC.VolumeType.VOLUME_OUT);
                diagramChart.setVolumeType(mWindowState == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
                diagramChart
                        .setShowPeriod(mWindowState == 2 ? true : false);
            }
        }
        // Diagrams start empty and show the selected range. The requests that fill them are sent
        // later by queryRT or refreshData.
        diagramNC.setNCData(null);
        diagramChart.setChartData(null);
        changeDiagramView();
        resetRadioStatus();
        return layout_2;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the same observers onCreateView registered, under the same mode checks.
        if (isComposite) {
            AppInfo.observer.removeObserver(observer,
                    EnumSet.ObserverType.WINDOW_CHANGE);
            if (!isCompositeChild) {
                AppInfo.observer.removeObserver(observer,
                        EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        NetworkManager.getInstance().removeObserver(push);

        queryChart = null;

        // Removing the pending tick ends the 5-second loop. Removing the queued AA5Dtrend refresh
        // keeps it from sending after the view is gone.
        if (timeHandler.hasMessages(0))
            timeHandler.removeMessages(0);
        timeHandler.removeCallbacksAndMessages(null);

        handler.removeMessages(HANDLER_QUERY_AA5DTREND);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed in landscape. After 300 ms HANDLER_BACK hides the
                // content and asks for portrait, and onConfigurationChanged then closes this
                // screen.
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    handler.sendEmptyMessageDelayed(HANDLER_BACK, 300);
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Timer ticks keep arriving while paused but send nothing until onResume clears this flag.
        isInBackground = true;

        VideoUtility.getInstance().VideoOnResume(false);
    }

    @Override
    public void onResume() {
        super.onResume();


        isInBackground = false;
        setStockInfo();


        // The popup is built once per instance. Dismissing it calls dismissPopupView so the
        // sliding title returns to its closed state.
        if (popupWindow == null) {
            popupWindow = new ListPopupWindow(activity);
            popupWindow.setAdapter(adapterPopup);
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(itemClickListener);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissPopupView();
                }
            });
            ColorDrawable background = new ColorDrawable(0xF0505050);
            popupWindow.setBackgroundDrawable(background);
        }

        // Standalone instances re-query on resume when their item's server is connected.
        if (!isComposite && NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerName(mItemData.code,true))) {
            queryRT();
        }

        VideoUtility.getInstance().VideoOnResume(true);

        // An odd-lot view tells its parent through request 105 each time it resumes.
        if (isOddLotView)
            getParentFragment().onActivityResult(105, 0, null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Composite instances save only the volume flag. Standalone ones save the range, item,
        // position, list, and any loaded trend and chart for onCreate to restore.
        if (isComposite) {
            savedInstanceState.putBoolean("VolumeTypeOut", VolumeTypeOut);
        } else {
            savedInstanceState.putInt("RangeCodeIndex", mRangeCodeIndex);
            savedInstanceState.putParcelable("stkItem", mItemData);
            savedInstanceState.putInt("ItemPosition", mItemPosition);
            savedInstanceState.putParcelableArrayList("ItemSet", mItemList);

            if (ncData != null)
                savedInstanceState.putParcelable("NcData", ncData);

            if (chartData != null)
                savedInstanceState.putParcelable("ChartData", chartData);
        }

        savedInstanceState.putBoolean("IsClickName", isClickName);
        savedInstanceState.putBoolean("Rotate", isRotate);

        savedInstanceState.putBoolean("IsOddLotView", isOddLotView);
    }

    @Override
    public void pushStock(STKItem newData, STKItem oldData) {
        super.pushStock(newData, oldData);
        mItemData = newData;

        if (ncData != null)
            setpushitem(newData);

        diagramNC.setIsDrawClassical(isDrawClassical);
        diagramNC.setItem(mItemData);
        diagramChart.setItem(mItemData);

        handler.sendEmptyMessage(HANDLER_UPDATE_CHART_VIEW);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setStockInfo();
            }
        });
        hasPush = true;
    }

    @Override
    public void refreshData() {
        setStockInfo();

        // Same support check as queryRT. It needs a non-null mItemData whenever the not-supported
        // set has entries.
        if (mNotSupportSet.size() == 0) {
            mIsOpen = true;
        } else {
            String marketType = mItemData.marketType;
            String type = mItemData.type;

            mIsOpen = true;
            if (mNotSupportSet.contains(marketType)) {
                mIsOpen = false;
            } else if (mNotSupportSet.contains(marketType + "_" + type)) {
                mIsOpen = false;
            } else if (mNotSupportSet.contains("_" + type)) {
                mIsOpen = false;
            }
        }

        if (mIsOpen && mItemData != null && mItemData.error == null) {
            viewNotSupport.setVisibility(View.INVISIBLE);

            // In old-version new stock detail composites, the range index is reloaded from
            // AppInfo, so sibling instances follow the globally stored selection.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && isNewStockDetail && isComposite) {
                mRangeCodeIndex = AppInfo.info
                        .getInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX);
                changeDiagramView();
                resetRadioStatus();
            }

            // The range request is sent only once the item has an open value. Until a quote fills
            // that field, the diagrams stay empty.
            if (mItemData.open != null)
                sendTelegramCommand();
        } else {
            // The panel text here is ERROR_ITEM for an item with an error and
            // FUNCTION_NOT_SUPPORT_1 otherwise. Pushes stop reaching the screen.
            if (mItemData != null && mItemData.error != null) {
                ((TextView) viewNotSupport.findViewWithTag("Text"))
                        .setText(String.format(getMessageProperties(activity).getProperty(
                                "ERROR_ITEM") + "(%s)", getMessageProperties(activity)
                                .getProperty("RT_DIAGRAM")));
            } else {
                ((TextView) viewNotSupport.findViewWithTag("Text"))
                        .setText(String.format(getMessageProperties(activity).getProperty(
                                "FUNCTION_NOT_SUPPORT_1"), getMessageProperties(
                                activity).getProperty("RT_DIAGRAM")));
            }
            viewNotSupport.bringToFront();
            viewNotSupport.setVisibility(View.VISIBLE);
            NetworkManager.getInstance().removeObserver(push);
        }
    }

    @Override
    public void setSTKItem(STKItem stkItem) {
        try {
            if (mItemData != null) {
                String code = mItemData.code;
                // The price type is recomputed when the code changes, when an error-free item
                // brings a market type the old one lacked, or when IsFirst is set. That flag is
                // cleared so later calls skip this step. && binds tighter than ||, so the middle
                // three tests form one term.
                if (code == null || !code.equals(stkItem.code)
                        || stkItem.error == null && mItemData.marketType == null && stkItem.marketType != null
                        || configBundle.getBoolean("IsFirst")) {
                    configBundle.putBoolean("IsFirst", false);
                    if (MarketType.hasUpAndDownPrice(stkItem)) {
                        if (stkItem.marketType.equals("03")
                                || stkItem.marketType.equals("04")
                                || MarketType.isWarrantItem(activity,
                                stkItem.type)) {
                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        } else if (stkItem.marketType.equals("01")
                                || stkItem.marketType.equals("02")
                                || ((stkItem.marketType.equals("07") || stkItem.marketType
                                .equals("08")) && !stkItem.type.equals("ZZ"))) {
                            priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                        } else {
                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        }
                    } else {
                        priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    }
                }
            }
        } catch (Exception e) {
            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }
        // Always adopts the new item and clears the trend, the chart, the AA5Dtrend view, the
        // timer flags and both handler queues. It sends no request, so data for the new item
        // arrives only after a later refreshData or queryRT.
        mItemData = stkItem;
        ncData = null;
        chartData = null;
        if (isShowOldMode()) {
            setCodeAndTime(stkItem);
        }
        if (diagramNC != null) {
            diagramNC.setIsDrawClassical(isDrawClassical);
            diagramNC.setItem(mItemData);
            diagramNC.setPriceType(priceType);
            diagramChart.setItem(mItemData);
            diagramNC.setNCData(null);
            diagramChart.setChartData(null);
            diagramNC.invalidate();
            diagramChart.invalidate();
        }
        if (diagramAA5Dtrend != null) {
            diagramAA5Dtrend.setItem(mItemData);
            diagramAA5Dtrend.clear();
            diagramAA5Dtrend.invalidate();
        }
        canUseTimer = false;
        hasPush = false;
        timeHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }

    private void doViewMove(boolean isStop) {
        // Drag start and stop go to the parent in multiple-window mode: 102 with Area and
        // ScrollStatus for simple, 2 with Scroll for medium. Other modes broadcast IsScroll equal
        // to isStop, so pager scrolling returns when the drag ends.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (configBundle.getBoolean("Simple")) {
                Intent mIntent = new Intent();
                mIntent.putExtra("Area", configBundle.getInt("Area"));
                mIntent.putExtra("ScrollStatus", isStop);
                getParentFragment().onActivityResult(102, 0, mIntent);
            } else if (configBundle.getBoolean("Medium")) {
                Intent mIntent = new Intent();
                mIntent.putExtra("Scroll", isStop);
                getParentFragment().onActivityResult(2, 0, mIntent);
            }
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsScroll", isStop);
            AppInfo.observer.notifyObserver(
                    EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL,
                    bundle, null);
        } else {
            String frame = configBundle.getString("FRAME");
            if (frame != null) {
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                bundle.putBoolean("IsScroll", isStop);
                AppInfo.observer
                        .notifyObserver(
                                EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL,
                                bundle, null);
            }
        }

    }

    private void sendTelegramCommand() {
        // Sends the request for the selected range: NCEX minute trend, CHART2 period chart, or
        // AA5Dtrend. Progress is shown first, and each reply path hides it again. Only NCEX
        // replies and timeouts start the 5-second timer.
        if (isComposite) {
            handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
        } else {
            function.showProgressDialog();
        }
        String telegram = "";
        if (rangeCode[mRangeCodeIndex].startsWith("NCEX")) {
            isQuery = true;

            // With no trend or no indexes, a full-day request is built. In RDX mode both branches
            // ask for a chart from the first eight characters of the item date followed by six
            // zeros.
            if (ncData == null || ncData.idx.isEmpty()) {
                if (CommonInfo.isRDX()) {
                    telegram = FunctionTelegram.getInstance().getChartRDX(mItemData.code, "1", "N", mItemData.date.substring(0, 8) + "000000", "0", true);
                }else{
                    telegram = FunctionTelegram.getInstance().getNCEX(true, mItemData.code, mItemData.marketType, "", "",  "", "");
                }
            } else {
                StringBuilder rangeBf = new StringBuilder();
                for (int i=0; i < ncData.range.size();++i)
                    rangeBf.append(ncData.range.get(i));
                if (CommonInfo.isRDX()) {
                    telegram = FunctionTelegram.getInstance().getChartRDX(mItemData.code, "1", "N", mItemData
                    .date.substring(0, 8) + "000000", "0", true);
                }else{
                    // Incremental request: the joined ranges, the start date, the range count and
                    // the last index plus one. For example, a trend ending at index 57 asks from
                    // 58 on.
                    telegram = FunctionTelegram.getInstance().getNCEX(true, mItemData.code, mItemData.marketType, String.valueOf(rangeBf), ncData.startDate, String.valueOf(ncData.rangeCount),
                            String.valueOf(ncData.idx.get(ncData.idx.size() - 1)+1));
                }
            }

            NCEXPackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code,true),
                    telegram, new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            isQuery = false;
                            // A reply to an older request still hides progress and restarts the
                            // timer, so polling keeps going even though the reply is ignored.
                            if (telegramData.packageNo != NCEXPackageNo) {
                                if (isComposite) {
                                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                                } else {
                                    function
                                            .dismissProgressDialog();
                                }
                                timeHandler.removeCallbacksAndMessages(null);
                                canUseTimer = true;
                                timeHandler.sendEmptyMessageDelayed(0,
                                        5000);
                                return;
                            }
                            if (isComposite) {
                                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                            } else {
                                function.dismissProgressDialog();
                            }
                            if (telegramData.gatewayCode == 0
                                    && telegramData.peterCode == 0) {
                                byte[] data = CommonUtility.copyByteArray(telegramData.content);
                                try {
                                    NCData nCData_temp = ParserTelegram
                                            .parseNCEX(mItemData, data).get(0);

                                    // Data for the shown item is used. A reply for another item,
                                    // after the user switched, drops the held trend so the next
                                    // poll is a full-day request.
                                    if (mItemData.code.equals(nCData_temp.itemCode)) {
                                        // An empty incremental reply is not sent on: the trend held is drawn again.
                                        if (ncData != null && (nCData_temp.idx == null || nCData_temp.idx.size() == 0))
                                            nCData_temp = ncData;
                                        Message msg = new Message();
                                        // When the held trend is reused, HANDLER_UPDATE_NC_DATA
                                        // redraws the same object. Sending HANDLER_ADD_DATA would
                                        // append the trend to itself.
                                        if (ncData == null || nCData_temp == ncData)
                                            msg.what = HANDLER_UPDATE_NC_DATA;
                                        else
                                            msg.what = HANDLER_ADD_DATA;
                                        msg.obj = nCData_temp;
                                        handler.sendMessage(msg);

                                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                                            if (timeHandler.hasMessages(0))
                                                timeHandler.removeMessages(0);
                                            timeHandler.removeCallbacksAndMessages(null);
                                        }

                                        // Every queued tick is removed before exactly one new
                                        // 5-second tick is posted, so only a single timer loop
                                        // ever runs.
                                        timeHandler.removeCallbacksAndMessages(null);
                                        canUseTimer = true;
                                        timeHandler.sendEmptyMessageDelayed(
                                                0, 5000);
                                    } else {
                                        ncData = null;
                                        timeHandler
                                                .removeCallbacksAndMessages(null);
                                        canUseTimer = true;
                                        timeHandler.sendEmptyMessageDelayed(
                                                0, 5000);
                                    }
                                } catch (Exception e) {
                                    // A parse failure redraws the held trend, if any, and still
                                    // restarts polling.
                                    if (ncData != null) { // repeat draw
                                        Message msg = new Message();
                                        msg.what = HANDLER_UPDATE_NC_DATA;
                                        msg.obj = ncData;
                                        handler.sendMessage(msg);
                                    }
                                    timeHandler.removeCallbacksAndMessages(null);
                                    canUseTimer = true;
                                    timeHandler.sendEmptyMessageDelayed(
                                            0, 5000);
                                }
                            } else {
                                // Gateway or server error codes only show the message. The timer
                                // is not restarted on this path.
                                ToastUtility.showMessage(
                                        activity,
                                        telegramData.message);
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            isQuery = false;
                            ToastUtility.showMessage(
                                    activity,
                                    getMessageProperties(activity).getProperty(
                                            "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            if (isComposite) {
                                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                            } else {
                                function.dismissProgressDialog();
                            }
                            // A timeout clears the flag and restarts polling, so the trend can
                            // still catch up on the next push.
                            timeHandler.removeCallbacksAndMessages(null);
                            canUseTimer = true;
                            timeHandler.sendEmptyMessageDelayed(0, 5000);
                        }
                    });

            // A failed send clears the in-flight flag, shows the error code's message and hides
            // progress. No timer is started.
            if (NCEXPackageNo < 0) {
                isQuery = false;
                ToastUtility.showMessage(activity, getErrorMessage(NCEXPackageNo));
                if (isComposite) {
                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                } else {
                    function.dismissProgressDialog();
                }
            }
        } else if (rangeCode[mRangeCodeIndex].startsWith("CHART2")) {
            // For example, "CHART2_P_S" gives period P and span S. A CHART2 code with fewer than
            // three parts throws an index exception here.
            String period = rangeCode[mRangeCodeIndex].split("_")[1];
            String span = rangeCode[mRangeCodeIndex].split("_")[2];
            if (CommonInfo.isRDX()) {
                telegram = FunctionTelegram.getInstance().getChartRDX(mItemData.code, "6", "N", "",
                        span, true);
            }else{
                telegram = FunctionTelegram.getInstance().getChart2(mItemData.code, mItemData.marketType, period, "N", "",
                        span, true);
            }

            // Stored in a field. changeStock and onDestroyView drop the reference.
            queryChart = new ICallback() {
                @Override
                public void callback(TelegramData companyItem) {
                    // Replies for an older chart request hide progress and are otherwise ignored.
                    if (companyItem.packageNo != CHARTPackageNo) {
                        if (isComposite) {
                            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                        } else {
                            function
                                    .dismissProgressDialog();
                        }
                        return;
                    }
                    if (isComposite) {
                        handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                    } else {
                        function
                                .dismissProgressDialog();
                    }

                    if (companyItem.gatewayCode == 0
                            && companyItem.peterCode == 0) {
                        try {
                            Chart2Data chartData_temp;
                            // RDX replies are parsed from the JSON field. Other replies are parsed
                            // from the content bytes read as a string.
                            if(CommonInfo.isRDX()){
                                chartData_temp = ParserTelegram
                                        .parseRTChartRDX(mItemData, companyItem.json);
                            }else {
                                byte[] data = CommonUtility.copyByteArray(companyItem.content);
                                chartData_temp = ParserTelegram
                                        .parseChart2(mItemData, Utility.readString(data));
                            }
                            Message msg = new Message();
                            msg.what = HANDLER_UPDATE_CHART_DATA;
                            msg.obj = chartData_temp;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtility.showMessage(
                                activity,
                                companyItem.message);
                    }
                }

                @Override
                public void callbackTimeout() {
                    ToastUtility.showMessage(
                            activity,
                            getMessageProperties(activity).getProperty(
                                    "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    if (isComposite) {
                        handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                    } else {
                        function
                                .dismissProgressDialog();
                    }

                }
            };
            PublishTelegram publish = PublishTelegram.getInstance();
            // RDX charts go through publishD2QTelegram. Others go to the server chosen from the
            // item code. A negative number in either case means the send failed.
            if(CommonInfo.isRDX()) {
                CHARTPackageNo = PublishTelegram.getInstance().publishD2QTelegram(telegram, queryChart);
            }else{
                CHARTPackageNo = publish.send(publish.getServerName(mItemData.code,true), telegram, queryChart);
            }
            if (CHARTPackageNo < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(CHARTPackageNo));
                if (isComposite) {
                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                } else {
                    function
                            .dismissProgressDialog();
                }
            }
        } else if (rangeCode[mRangeCodeIndex].startsWith("AA5Dtrend")) {
            // AA5Dtrend schedules its own refresh through its callback, not through the 5-second
            // timer.
            sendAA5Dtrend(mItemData.code);
        }

    }

    private void rotateRTD() {
        // From landscape, it hides the content, asks for portrait and, in old mode, shows the
        // bottom menu. From portrait, it sets isRotate so onConfigurationChanged opens the
        // landscape screen.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layout_2.setVisibility(View.INVISIBLE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if(isShowOldMode())
                ShowBottomMenu(true);
        } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            isRotate = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Bundle data = Utility.getCompositeData();
            // The current list item is put into the shared bundle, so the landscape screen opens
            // on it. A missing position reads as 0.
            mItemPosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION, 0);
            STKItem temp = mItemList.get(mItemPosition);
            data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, temp);
            if(isShowOldMode())
                ShowBottomMenu(false);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any visibility change closes the diagram's price line.
        if (diagramNC != null) {
            diagramNC.setPricelineClose();
        }
    }

    // inner class
    private class ViewHolderPopup {
        /**
         * Row view kept as the convertView tag, so recycled rows skip the lookup.
         */
        DratetoTextView textName;
    }

    /**
     * Lists mItemList for the popup. A null list gives zero rows, and every row id is 0.
     */
    private class PopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItemList == null ? 0 : mItemList.size();
        }

        @Override
        public Object getItem(int position) {

            return mItemList == null ? null : mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderPopup holder;

            // Rows are inflated once at 48 ratio units tall with centered text and reused through
            // the holder tag.
            if (convertView == null) {
                holder = new ViewHolderPopup();
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.list_stock_detail_popup, parent, false);

                holder.textName = (DratetoTextView) convertView
                        .findViewWithTag("TextName");

                holder.textName.setTextSize(UICalculator.getRatioWidth(activity,
                        16));

                holder.textName.setGravity(Gravity.CENTER);
                holder.textName.setStkItemKey("NAME");

                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) UICalculator.getRatioWidth(activity, 48)));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderPopup) convertView.getTag();
            }

            // The current item's row uses a highlight color. All other rows use white.
            holder.textName
                    .setTextColor(position == mItemPosition ? 0xFFFFFF00
                            : 0xFFFFFFFF);

            STKItem item = (STKItem) getItem(position);
            try {
                if (item != null && item.name != null) {
                    // Markets 11, 12 and 13 show the code instead of the name, as do items without
                    // a name. Any exception also falls back to the code.
                    if (((STKItem) getItem(position)).marketType != null && (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13"))) {
                        holder.textName.setStkItemKey("CODE");
                    } else {
                        holder.textName.setStkItemKey("NAME");
                    }
                } else {
                    holder.textName.setStkItemKey("CODE");
                }
            } catch (Exception e) {
                holder.textName.setStkItemKey("CODE");
            }

            holder.textName.setSTKItem(item);
            holder.textName.invalidate();

            return convertView;
        }
    }

    private void setStockInfo() {
        // Only old mode or old-version mode uses the stock info row. The row is hidden in new
        // stock detail or landscape, but its texts are still refreshed.
        if (isShowOldMode() || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            if (isNewStockDetail || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                showStockInfo(false);
            } else {
                showStockInfo(true);
            }

            int colorId = ClassicalUtility.getProductNameColor(mItemData);


            mTextStockID = (TextView) layout_2.findViewWithTag("TextStockID");
            mTextStockID.setTextSize(18);
            mTextStockID.setTextColor(colorId);


            // In old-version mode outside new stock detail, the name is a single line that can
            // scroll sideways.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                mTextStockID.setSingleLine(true);
                mTextStockID.setMovementMethod(new ScrollingMovementMethod());
            }

            mTextStockTime = (TextView) layout_2.findViewWithTag("TextStockTime");
            mTextStockTime.setTextSize(18);


            // Both buttons are fitted to 78 ratio units at text size 15. Their listeners are set
            // again on every call, and the new ones replace the old ones.
            Button btnPre = (Button) layout_2.findViewById(R.id.btn_prev);
            UICalculator.setAutoText(btnPre, activity.getResources().getString(R.string.menu_header_pre), (int) UICalculator.getRatioWidth(activity, 78), UICalculator.getRatioWidth(activity, 15), Color.WHITE);
            Button btnNext = (Button) layout_2.findViewById(R.id.btn_next);
            UICalculator.setAutoText(btnNext, activity.getResources().getString(R.string.menu_header_next), (int) UICalculator.getRatioWidth(activity, 78), UICalculator.getRatioWidth(activity, 15), Color.WHITE);
            btnPre.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
            btnPre.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    previousItem();

                }
            });
            btnNext.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
            btnNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    nextItem();

                }
            });

            // previous/next buttons only in landscape with more than one item
            RelativeLayout.LayoutParams layoutParmas = (RelativeLayout.LayoutParams) mTextStockTime.getLayoutParams();
            // When the buttons show, the time text is placed left of the prev button. Otherwise it
            // aligns to the parent's right edge. The rules are added to the same params on each
            // call.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && mItemList.size() > 1) {
                btnPre.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                layoutParmas.addRule(RelativeLayout.LEFT_OF, R.id.btn_prev);
            } else {
                btnPre.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
                layoutParmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            setCodeAndTime(mItemData);
        }
    }

    private void showStockInfo(boolean isShow) {
        // The row is looked up on every call, and a layout without it is ignored.
        layout_stock_info = layout_2.findViewById(R.id.view_stock_info);
        if (layout_stock_info != null) {
            if (isShow) {
                layout_stock_info.setVisibility(View.VISIBLE);
            } else {
                layout_stock_info.setVisibility(View.GONE);
            }
        }
    }

    private void setCodeAndTime(STKItem stkItem) {
        if (null == stkItem)
            return;

        // A null name gives a single space. Otherwise the text is "name(code)", so "ABC" and
        // "1234" give "ABC(1234)".
        String name = stkItem.name == null ? " " : stkItem.name
                + "(" + stkItem.code + ")";

        Rect textRect = new Rect();
        TextPaint textPaint = mTextStockID.getPaint();
        textPaint.getTextBounds(name, 0, name.length(), textRect);

        // Except in old-version mode outside new stock detail, text wider than two thirds of the
        // screen is auto-fitted to that width. For example, on a 1080 px screen that limit is 720
        // px.
        if ((CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) || isNewStockDetail) {
            if (textRect.width() > UICalculator.getWidth(activity) * 2.0F / 3.0F) {
                UICalculator.setAutoText(mTextStockID, name, (int) UICalculator.getWidth(activity) * 2 / 3, UICalculator.getRatioWidth(activity, 18));
            } else {
                mTextStockID.setText(name);
            }
        } else {
            mTextStockID.setText(name);
        }

        try {
            // Time shown as hour:minute:second, with "--" for each missing part. Any exception
            // gives the fixed placeholder.
            mTextStockTime.setText(String.format("%s:%s:%s",
                            (stkItem.hour == null ? "--" : stkItem.hour),
                            (stkItem.minute == null ? "--" : stkItem.minute),
                            (stkItem.second == null ? "--" : stkItem.second)
                    )
            );
        } catch (Exception e) {
            mTextStockTime.setText("--/-- --:--:--");
        }

    }

    private void resetRadioStatus() {
        // Highlights the button whose child index equals mRangeCodeIndex. This matches because
        // buttons are added in range order.
        int childSize = radioGroupLayout.getChildCount();
        if (childSize > 0) {
            for (int i = 0; i < childSize; i++) {
                Button radioButton = (Button) radioGroupLayout
                        .getChildAt(i);

                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    if (i == mRangeCodeIndex)
                        radioButton.setBackgroundResource(R.drawable.shape_gray_stage3);
                    else
                        radioButton.setBackgroundResource(R.drawable.bg_btn_radio_stage3);
                } else {
                    if (i == mRangeCodeIndex)
                        radioButton.setBackgroundResource(R.drawable.shape_gray);
                    else
                        radioButton.setBackgroundResource(R.drawable.bg_btn_radio);
                }

            }
        }

    }

    /**
     * 依目前寬度重新配置區間按鈕
     */
    private void resetLayout() {
        if (radioGroupLayout.getChildCount() > 0) {
            // Each button gets mWidth minus 25 ratio units, or 62 in multiple-window mode, divided
            // by the button count. For example, an mWidth of 600 with a 50 px margin and 5 buttons
            // gives 110 px each.
            realWidth = (int) ((mWidth - UICalculator.getRatioWidth(activity, 25)) / radioGroupLayout
                    .getChildCount());

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                realWidth = (int) ((mWidth - UICalculator.getRatioWidth(activity, 62)) / radioGroupLayout
                        .getChildCount());

            for (int i = 0; i < radioGroupLayout
                    .getChildCount(); i++) {
                Button temp = (Button) radioGroupLayout
                        .getChildAt(i);

                UICalculator.setAutoText(temp, rangeName[i], realWidth, UICalculator.getRatioWidth(activity, isComposite ? 12 : 14));
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW || !isCompositeChild) {
                    temp.setOnClickListener(radioClickListener);
                }
            }

            // The view switch runs only when buttons exist.
            changeDiagramView();
        }

        // Forced-first-range instances reset the index after the view switch, so the highlight
        // below and later requests use range 0.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isCompositeChild) {
            mRangeCodeIndex = 0;

        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
                && (configBundle.getBoolean("Simple") || isCompositeChild)) {
            mRangeCodeIndex = 0;
        }

        resetRadioStatus();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            // Picking the current item does nothing. Otherwise the title updates, the popup
            // closes, the timer stops, and HANDLER_STOCK_CHANGE reloads for the new item.
            if (mItemPosition != position) {
                mItemPosition = position;
                setTitleName();

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                canUseTimer = false;
                hasPush = false;
                mItemData = mItemList.get(mItemPosition);
                handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
                adapterPopup.notifyDataSetChanged();
            }
        }
    };

    private void previousItem() {
        // Wraps from the first item to the last. For example, with 4 items position 0 becomes 4
        // and then 3. The shared bundle is updated too, so rotateRTD and HANDLER_STOCK_CHANGE read
        // the same position.
        mItemPosition = mItemPosition == 0 ? mItemList.size() : mItemPosition;
        mItemPosition--;

        Bundle data = Utility.getCompositeData();
        data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);

        STKItem temp = mItemList.get(mItemPosition);
        data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, temp);

        mItemData = temp;
        setTitleName();
        setStockInfo();
        canUseTimer = false;
        hasPush = false;
        handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
    }

    private void nextItem() {
        // Wraps from the last item to the first. For example, with 4 items position 3 becomes 0.
        mItemPosition = mItemPosition == (mItemList.size() - 1) ? 0
                : mItemPosition + 1;

        Bundle data = Utility.getCompositeData();

        data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
        STKItem temp = mItemList.get(mItemPosition);

        data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, temp);
        mItemData = temp;
        setTitleName();
        setStockInfo();
        canUseTimer = false;
        hasPush = false;
        handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
    }

    private void dismissPopupView() {
        // Called when the popup is dismissed, so the sliding title switches back to its closed
        // state.
        if (slidingView != null) {
            slidingView.switchSlidingView();
        }
    }

    private void setTitleName() {
        // Nothing is set without a list. In multiple-window mode the action-bar text shows the
        // name. Other modes show the code for unnamed items or markets 11 to 13, and the name
        // otherwise.
        if (mItemList == null)
            return;

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionbarText.setText(mItemList.get(mItemPosition).name);
        } else {
            if (mItemList.get(mItemPosition).name == null) {
                slidingView.setTextName(mItemList.get(mItemPosition).code);
            } else if (mItemList.get(mItemPosition).marketType != null && (mItemList.get(mItemPosition).marketType.equals("11") || mItemList.get(mItemPosition).marketType.equals("12") || mItemList.get(mItemPosition).marketType.equals("13"))) {
                slidingView.setTextName(mItemList.get(mItemPosition).code);
            } else {
                slidingView.setTextName(mItemList.get(mItemPosition).name);
            }
        }
    }

    // update the latest minute of the trend data with the pushed values
    private void setpushitem(STKItem stkItem) {
        SimpleDateFormat sdf;
        // The item date holds yyyyMMdd in its first eight characters and hhmmss in its last six.
        // The trend's start date is rebuilt from its year, month and day fields.
        sdf = new SimpleDateFormat(
                "yyyy-MM-dd");

        Date d1 = null;
        Date d2 = null;
        int pushTime[] = new int[2];
        int stdTime[] = new int[2];
        int pushTimeInt;
        int stdTimeInt;

        try {
            String dateStr = stkItem.date.substring(0, 4) + "-" + stkItem.date.substring(4, 6) + "-" + stkItem.date.substring(6, 8);
            d1 = sdf.parse(dateStr);
            d2 = sdf.parse(String.valueOf(ncData.startDateOfYear) + "-" + String.valueOf(ncData.startDateOfMonth) + "-" + String.valueOf(ncData.startDateOfDay));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        pushTime[0] = Integer.parseInt(stkItem.date.substring(stkItem.date.length() - 6, (stkItem.date.length() - 4)));
        pushTime[1] = Integer.parseInt(stkItem.date.substring(stkItem.date.length() - 4, (stkItem.date.length() - 2)));
        // The first range string starts with the session's opening hour and minute, as hhmm.
        stdTime[0] = Integer.parseInt(ncData.range.get(0).substring(0, 2));
        stdTime[1] = Integer.parseInt(ncData.range.get(0).substring(2, 4));

        // Both times become minutes since midnight. For example, a push at 09:05 gives 545 and a
        // start at 08:45 gives 525, an offset of 20.
        pushTimeInt = pushTime[0] * 60 + pushTime[1];
        stdTimeInt = stdTime[0] * 60 + stdTime[1];

        // A push earlier than the start time counts as the next day, unless the dates are missing
        // or the push date is earlier. For example, a start at 21:00 (1260) and a push at 01:30
        // (90) give 90 + 1440 − 1260 = 270.
        if (pushTimeInt < stdTimeInt) {
            if (d1 == null || d2 == null || d1.compareTo(d2) < 0) {
                return;
            }
            pushTimeInt += 24 * 60 - stdTimeInt;
        } else {
            pushTimeInt -= stdTimeInt;
        }

        // The minute offset becomes a 1-based index. In the 09:05 example it is 21, which is
        // compared with the last index held.
        pushTimeInt++;
        if (ncData.idx.size() == 0) {
            return;
        }
        int latestIndex = ncData.idx.size() - 1;
        // Only the latest held minute is patched. A push for another minute changes nothing, and
        // that data comes with the next timer poll, though the diagrams still redraw.
        if (pushTimeInt == ncData.idx.get(ncData.idx.size() - 1)) {
            if (stkItem.deal != null) {
                ncData.close.set(latestIndex, Double.parseDouble(stkItem.deal));
                ncData.closeText.set(latestIndex, stkItem.deal);
            }
            if (!stkItem.type.equals("ZZ")) {
                // Market 06 items with a positive unit divide the minute volume by the unit. For
                // example, 5000 over 1000 gives 5.0. Type ZZ items leave the volume untouched.
                if (stkItem.unit != null && Integer.parseInt(stkItem.unit) > 0 && stkItem.marketType.equals("06")) {
                    float vol = Float.parseFloat(stkItem.minVolume) / Float.parseFloat(stkItem.unit);
                    ncData.volume.set(latestIndex, vol);
                    ncData.volumeText.set(latestIndex, BigDecimal.valueOf(vol).toPlainString());
                } else
                    try {
                        ncData.volume.set(latestIndex, Float.parseFloat(stkItem.minVolume));
                        ncData.volumeText.set(latestIndex, stkItem.minVolume);
                    } catch (Exception e) {
                        // An unparsable minute volume is stored as zero, so the trend still has a
                        // value at that index.
                        ncData.volume.set(latestIndex, 0.0f);
                        ncData.volumeText.set(latestIndex, "0");
                    }

            }
            if (stkItem.hi != null) {
                ncData.high.set(latestIndex, Double.parseDouble(stkItem.hi));
            }
            if (stkItem.low != null) {
                ncData.low.set(latestIndex, Double.parseDouble(stkItem.low));
            }
            if (stkItem.open != null) {
                ncData.open.set(latestIndex, Double.parseDouble(stkItem.open));
            }

        }
        diagramNC.invalidate();
        diagramChart.invalidate();
    }

    private View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Instances forced to the first range ignore the chosen button and stay at index 0.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isCompositeChild) {
                mRangeCodeIndex = 0;
            } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
                    && (configBundle.getBoolean("Simple") || isCompositeChild)) {
                mRangeCodeIndex = 0;
            } else {
                if (view.getId() == mRangeCodeIndex) {
                    return;
                }
                // The new index is stored globally. The diagrams are cleared and the price line is
                // closed, then the view, the buttons and the data follow the new range.
                mRangeCodeIndex = view.getId();
                AppInfo.info.putInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX, mRangeCodeIndex);
                diagramNC.setNCData(null);
                diagramNC.setPricelineClose();

                diagramChart.setChartData(null);
                diagramAA5Dtrend.clear();
                changeDiagramView();
                resetRadioStatus();
                refreshData();

                // New stock detail also turns pager scrolling back on for its frame and reports
                // the new index to the parent through request 1009.
                if (isNewStockDetail) {
                    String frameWindow = configBundle.getString("FRAME");

                    if (frameWindow != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FRAME", frameWindow);
                        bundle.putBoolean("IsScroll", true);

                        AppInfo.observer
                                .notifyObserver(
                                        EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL,
                                        bundle, null);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("index", mRangeCodeIndex);
                    getParentFragment().onActivityResult(
                            1009,
                            0, intent);
                }
            }
        }
    };

    private ICallback AA5DtrendCallback = new ICallback() {
        @Override
        public void callback(TelegramData data) {
            if (isComposite) {
                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            } else {
                function
                        .dismissProgressDialog();
            }

            // Every reply, success or error, clears the in-flight flag and schedules the next
            // refresh 240 seconds (240000 ms) later. Removing the pending message first keeps only
            // one refresh queued.
            isQuery = false;
            handler.removeMessages(HANDLER_QUERY_AA5DTREND);
            handler.sendMessageDelayed(handler
                    .obtainMessage(HANDLER_QUERY_AA5DTREND), 240 * 1000);

            if (data.gatewayCode == 0 && data.peterCode == 0) {
                // The reply is parsed in the callback, and the AA5Dtrend view is filled on the UI
                // thread.
                aa5Dtrend = PeterParser.parserAA5Dtrend(mItemData,
                        Utility.readString(data.content));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.setDiagramAA5Dtrend(aa5Dtrend,
                                diagramAA5Dtrend, mItemData);
                    }
                });

            } else {
                // Errors show a toast only the first time, since showtoast is never set back to
                // true.
                if (showtoast) {
                    showtoast = false;
                    ToastUtility.showMessage(activity, data.message);
                }
            }

        }

        @Override
        public void callbackTimeout() {
            isQuery = false;
            ToastUtility.showMessage(
                    activity,
                    getMessageProperties(activity).getProperty(
                            "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            // A timeout also schedules the 240-second refresh, so the view retries on its own.
            handler.removeMessages(HANDLER_QUERY_AA5DTREND);
            handler.sendMessageDelayed(handler
                    .obtainMessage(HANDLER_QUERY_AA5DTREND), 240 * 1000);

            if (isComposite) {
                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            } else {
                function
                        .dismissProgressDialog();
            }
        }
    };

    private void sendAA5Dtrend(String code) {
        String AA5Dtrend = FunctionTelegram.getInstance().getAA5Dtrend(
                mItemData.code);

        // OSF products go to server "E" while it is connected. All other products, or OSF products
        // while E is down, go to "S". The request is always built from mItemData.code, and code
        // only picks the server.
        if (Utility.isOSFProduct(code)
                && NetworkManager.getInstance().isConnect("E")) {
            NCEXPackageNo = PublishTelegram.getInstance().send(
                    "E", AA5Dtrend, AA5DtrendCallback);
        } else {
            NCEXPackageNo = PublishTelegram.getInstance().send(
                    "S", AA5Dtrend, AA5DtrendCallback);
        }
    }
}
