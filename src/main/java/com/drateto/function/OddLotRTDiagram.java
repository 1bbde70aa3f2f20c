/*
 * Shows an intraday chart for the current item's ".OD" code, with an optional overlay of the plain
 * code's series, plus two price panels: a large one and a small one for window state 2. Loading
 * starts in queryRT, which fetches the ".OD" quote, subscribes to pushes and calls
 * sendTelegramCommand for the first chart request. After that, timeHandler ticks every 5000 ms and
 * polls for new points whenever a push has arrived since the last poll; each poll is followed by a
 * request for the plain-code series. Chart replies reach the views only as messages to handler,
 * which stores them in ncData or ncData2 and passes them to DiagramNC. Stock switches, window
 * changes and lifecycle calls reset or stop the series, the package numbers and the poll loop.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Uses the activity, host, arguments, isCompositeMode, isChildFragment and isNewStockDetail
 * members inherited from BaseFragment. Progress is shown in one of two ways. In composite mode it
 * goes through the in-layout progressBar via HANDLER_PROGRESS_ON and HANDLER_PROGRESS_OFF
 * messages. Otherwise it uses host's progress dialog. The same split repeats in every request path
 * below.
 */
public class OddLotRTDiagram extends BaseFragment {

    private final static boolean DEBUG = false;
    /**
     * Labels the layout timing output in onCreateView; child fragments get "Child" appended.
     */
    private static String TAG = "OddLotRTDiagram";

    // HANDLER
    private final int HANDLER_RESET_LAYOUT = 0;
    /**
     * Message codes dispatched by handler's switch; a code the switch does not list makes
     * handleMessage return false so the message is not consumed.
     */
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
    private final int RTD_CHANGE = 13;
    private final int HANDLER_UPDATE_STOCK_INFO = 15;

    /**
     * These codes drive the plain-code series in ncData2: 16 sends its request, 17 replaces the
     * stored series, and 18 appends a reply to it.
     */
    private final int HANDLER_REQUEST_MAIN_NCDATA = 16;
    private final int HANDLER_UPDATE_NC_DATA2 = 17;
    private final int HANDLER_ADD_DATA2 = 18;

    /**
     * Receives chart replies and UI updates as messages instead of having network callbacks write
     * to the diagram. removeCallbacksAndMessages on it, done in changeStock and setSTKItem, drops
     * any update still queued for the previous stock.
     */
    private Handler handler;
    /**
     * Poll timer. A message with what 0 is re-posted every 5000 ms while canUseTimer is true.
     * Clearing all of its messages and setting canUseTimer to false is how the loop is stopped.
     */
    private Handler timeHandler;
    /**
     * App-wide listener for window changes, stock pushes and touches. It is registered in
     * onCreateView only in composite double-window mode and removed in onDestroyView.
     */
    private IObserver observer;

    private View title; // show mode title

    /**
     * The current item. Every request builder reads its code and marketType, so those paths assume
     * it is non-null. It is replaced on push, on stock switch and on restore.
     */
    private STKItem mItemData;
    private Chart2Data chartData;
    /**
     * Series for the ".OD" code. Null means the next request is a full one. Otherwise requests
     * resume from its joined ranges, startDate, rangeCount and last idx.
     */
    private NCData ncData;
    /**
     * Same null-means-full-request rule as ncData, but it is requested with the plain item code
     * after each ".OD" reply.
     */
    private NCData ncData2; // main deal

    /**
     * Polling gates: canUseTimer keeps the 5 s loop alive, hasPush marks new data since the last
     * poll, isQuery blocks overlapping ".OD" requests, and isInBackground pauses polling between
     * onPause and onResume.
     */
    private boolean canUseTimer = false;
    private boolean hasPush = false;
    private boolean isQuery = false;
    private boolean isQueryMain = false;
    private boolean isInBackground = false;
    /**
     * Overlay choices loaded from preferences in onCreate and written back on each tap. While
     * mWindowState is 2 the diagram is told to hide both regardless of these values.
     */
    private boolean showBigMainDeal = false;
    private boolean showBigSpread = false;

    /**
     * Read only when saving state in composite mode; nothing in this class assigns it after the
     * initializer.
     */
    private boolean VolumeTypeOut = false;

    private TextView mTextStockID;
    private TextView mTextStockTime;

    private DiagramNC diagramNC;

    private boolean isClickName;
    /**
     * Chart width. Top-level composite fragments measure it once from the root after the first
     * layout pass. All other cases compute it from the screen width in onCreateView.
     */
    private int mWidth;
    private int realWidth;
    private int mWindowState; // 2 means the small window layout
    /**
     * Position and list from the shared composite data or the saved bundle. When the list is
     * present, onNetworkStatus uses mItemList.get(mItemPosition) rather than mItemData to pick the
     * server.
     */
    private int mItemPosition;
    private ArrayList<STKItem> mItemList;

    private RelativeLayout progressBar;

    /**
     * A reply is applied only when its packageNo equals the stored number. Resetting to -999 in
     * changeStock and setSTKItem makes replies still in flight for the previous stock fail that
     * check.
     */
    private int NCEXPackageNo = -999;
    private int NCEX2PackageNo = -999;
    private int CHARTPackageNo = -999;

    private boolean isDrawClassical = false; // draw classical candlestick
    private ICallback queryChart;
    private Bundle queryLine;

    // 零股
    private boolean isOddLotView = true;

    // 大圖
    private ImageView bigStatus;
    private TextView bigOddDealTitle;
    private DratetoTextView bigOddDeal;
    private DratetoTextView bigMainDeal;
    private DratetoTextView bigSpread;
    private TextView bigMainDealTitle;
    private TextView bigSpreadTitle;
    private ImageView bigMainDealSelect;
    private ImageView bigSpreadSelect;
    private RelativeLayout bigMainDealLayout, bigSpreadLayout;
    // 小圖
    LinearLayout smallOddContentLayout;
    private ImageView smallStatus;
    private TextView smallTime;
    private DratetoTextView smallDeal;
    private DratetoTextView smallUpDn;
    private DratetoTextView smallRange;
    private UpDownImage smallUpDnImg;

    private View rootLayout;

    private RelativeLayout viewNotSupport;

    private SharePreferenceManager sharePreferenceManager;

    /**
     * Set in setSTKItem from the market type and copied back from the diagram on a single tap. The
     * diagram's own price type is set separately, in onCreateView and setSTKItem.
     */
    private DiagramNC.PriceType priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;// priceType for nc

    /**
     * Network push listener. queryRT adds it once the quote reply has no error. It is removed in
     * onDestroyView and whenever the item is shown as not supported.
     */
    private com.drateto.network.IObserver pushObserver;

    /**
     * Creates both handlers and both observers in the constructor, so they already exist when the
     * lifecycle methods register them or post to them.
     */
    public OddLotRTDiagram() {
        observer = new IObserver() {

            @Override
            public void updateChange(EnumSet.ObserverType arg0, Bundle arg1, Bundle arg2) {
                // mWindowState is updated before posting, so code that runs before the message is
                // handled already sees the new state. arg1 and arg2 carry the BEFORE_STATUS and
                // AFTER_STATUS values.
                if(arg0 == EnumSet.ObserverType.WINDOW_CHANGE) {
                    Message handlerMsg = new Message();
                    handlerMsg.what = HANDLER_WINDOW_CHANGE;
                    handlerMsg.arg1 = arg1.getInt("BEFORE_STATUS");
                    handlerMsg.arg2 = arg1.getInt("AFTER_STATUS");

                    mWindowState = handlerMsg.arg2;

                    handler.sendMessage(handlerMsg);
                }
                else if(arg0 == EnumSet.ObserverType.STOCK_PUSH) {
                    // A stock push only reloads mItemData from the shared AppInfo bundle and
                    // raises hasPush; the next timer tick then polls for chart data.
                    mItemData = (STKItem)AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);

                    hasPush = true;

                }else if(arg0 == EnumSet.ObserverType.WINDOW_TOUCH){
                    // The touch Bundle from arg2 travels as the message data and is read back by
                    // the HANDLER_LAYOUT_CHANGE case.
                    Message handlerMsg = new Message();
                    handlerMsg.what = HANDLER_LAYOUT_CHANGE;
                    handlerMsg.setData(arg2);
                    handler.sendMessage(handlerMsg);
                }
            }
        };

        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_REQUEST_MAIN_NCDATA:
                    {
                        // isQueryMain is raised here and cleared at the start of both the timeout
                        // and the reply callbacks.
                        isQueryMain = true;

                        String cmd;

                        // With existing points the request resumes after them. The ranges are
                        // concatenated and the start index is the last idx plus one; for example,
                        // idx ending at 37 asks from 38. Otherwise every range argument is empty,
                        // which asks for the full series.
                        if (ncData2 != null && !ncData2.idx.isEmpty()) {
                            StringBuilder range = new StringBuilder();
                            for (int i = 0; i < ncData2.range.size(); i++)
                                range.append(ncData2.range.get(i));

                            cmd = FunctionTelegram.getInstance().getNCEX(true, mItemData.code, mItemData.marketType, String.valueOf(range),
                                    ncData2.startDate, String.valueOf(ncData2.rangeCount),
                                    String.valueOf(ncData2.idx.get(ncData2.idx.size() - 1) + 1));
                        } else {
                            cmd = FunctionTelegram.getInstance().getNCEX(true, mItemData.code, mItemData.marketType, "", "", "", "");
                        }

                        PublishTelegram pull = PublishTelegram.getInstance();
                        // The returned number is stored so the reply callback can ignore replies
                        // to earlier requests. A negative number means sending failed; that case
                        // is handled after the call.
                        NCEX2PackageNo = pull.send(pull.getServerName(mItemData.code, true), cmd, new ICallback() {

                            @Override
                            public void callbackTimeout() {
                                isQueryMain = false;
                                ToastUtility.showMessage(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                if (isCompositeMode) {
                                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                                } else {
                                    host.dismissProgressDialog();
                                }
                            }

                            @Override
                            public void callback(TelegramData td) {
                                isQueryMain = false;
                                // Reply to a request that a newer one has superseded.
                                if (td.packageNo != NCEX2PackageNo) {
                                    return;
                                }

                                // Content is parsed only when both the gateway and the server
                                // status codes are zero; any other reply just shows its message.
                                if ((td.gatewayCode == 0) && (td.peterCode == 0)) {

                                    byte[] content = CommonUtility.copyByteArray(td.content);
                                    try {
                                        NCData result = ParserTelegram.parseNCEX(mItemData, content).get(0);
                                        // A reply for a different code, for example after a stock
                                        // switch, drops ncData2 so the next request is a full one.
                                        if (mItemData.code.equals(result.itemCode)) {

                                            Message msg = new Message();
                                            // The first reply replaces the stored series; later
                                            // replies are appended to it.
                                            if (ncData2 == null)
                                                msg.what = HANDLER_UPDATE_NC_DATA2;
                                            else
                                                msg.what = HANDLER_ADD_DATA2;
                                            msg.obj = result;
                                            handler.sendMessage(msg);

                                        } else {
                                            ncData2 = null;
                                        }
                                    } catch (Exception e) {
                                        // If parsing throws, the existing series is re-posted
                                        // unchanged so the diagram keeps showing it.
                                        if (ncData2 != null) {
                                            Message msg = new Message();
                                            msg.what = HANDLER_UPDATE_NC_DATA2;
                                            msg.obj = ncData2;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                } else {
                                    ToastUtility.showMessage(activity, td.message);
                                }

                            }
                        });

                        // Sending failed: show the error for that code and turn off the progress
                        // indicator this mode uses.
                        if (NCEX2PackageNo < 0) {
                            ToastUtility.showMessage(activity, getErrorMessage(NCEX2PackageNo));
                            if (isCompositeMode) {
                                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                            } else {
                                host.dismissProgressDialog();
                            }
                        }
                        return true;
                    }
                    case HANDLER_UPDATE_NC_DATA2:
                    {
                        ncData2 = (NCData) msg.obj;

                        diagramNC.setNCData2(ncData2);
                        diagramNC.invalidate();
                        return true;
                    }
                    case HANDLER_ADD_DATA2:
                    {
                        // An append is ignored when ncData2 was cleared in between, so a late
                        // reply cannot revive a series that a stock switch dropped.
                        if (ncData2 == null || msg.obj == null) {
                            return true;
                        }
                        ncData2.addData((NCData) msg.obj);
                        diagramNC.setNCData2(ncData2);

                        return true;
                    }
                    case HANDLER_UPDATE_STOCK_INFO:
                    {
                        // Passes the current item to each price view that exists. The null checks
                        // cover messages handled before onCreateView has looked the views up.
                        if(bigOddDeal!=null){
                            bigOddDeal.setSTKItem(mItemData);
                            bigOddDeal.invalidate();
                        }
                        if(bigMainDeal!=null){
                            bigMainDeal.setSTKItem(mItemData);
                            bigMainDeal.invalidate();
                        }
                        if(bigSpread!=null){
                            bigSpread.setSTKItem(mItemData);
                            bigSpread.invalidate();
                        }
                        if(smallDeal!=null){
                            smallDeal.setSTKItem(mItemData);
                            smallDeal.invalidate();
                        }
                        if(smallUpDn!=null){
                            smallUpDn.setSTKItem(mItemData);
                            smallUpDn.invalidate();
                        }
                        if(smallRange!=null){
                            smallRange.setSTKItem(mItemData);
                            smallRange.invalidate();
                        }
                        updateIcon();
                        // The time label is only maintained in the small layout. Missing parts
                        // show "--": hour "09", minute null and second "05" give "09:--:05". A
                        // null mItemData throws inside the try and shows "--:--:--".
                        if(mWindowState == 2){
                            try {
                                smallTime.setText(String.format("%s:%s:%s",
                                        (mItemData.oddIntraHour == null ? "--" : mItemData.oddIntraHour),
                                        (mItemData.oddIntraMinute == null ? "--" : mItemData.oddIntraMinute),
                                        (mItemData.oddIntraSecond == null ? "--" : mItemData.oddIntraSecond)));
                            }catch(Exception e){
                                smallTime.setText("--:--:--");
                            }
                        }
                        return true;
                    }
                    case HANDLER_WINDOW_CHANGE:{
                        // In state 2 the title hides, the bottom panel shows, the series is
                        // cleared and re-requested, and price labels and both overlays are
                        // switched off. Any other state restores the title, the price labels and
                        // the saved overlay choices.
                        if(mWindowState == 2){
                            title.setVisibility(View.GONE);
                        } else{
                            title.setVisibility(View.VISIBLE);
                        }
                        smallOddContentLayout.setVisibility(mWindowState==2 ? View.VISIBLE : View.GONE);

                        if(mWindowState == 2){
                            diagramNC.setNCData(null);
                            refreshData();
                            diagramNC.setShowPrice(false);
                        } else {
                            diagramNC.setShowPrice(true);
                        }
                        diagramNC.setOddViewType(mWindowState==2 ? DiagramNC.OddViewType.ODD_SMALL : DiagramNC.OddViewType.ODD_FULL);
                        diagramNC.setIsShowOddViewMainDeal(mWindowState==2 ? false : showBigMainDeal);

                        diagramNC.setShowSpread(mWindowState==2 ? false : showBigSpread);

                        diagramNC.invalidate();

                        // Refreshes the text panels and the arrow icon for the layout that is now
                        // showing.
                        handler.sendEmptyMessage(HANDLER_UPDATE_STOCK_INFO);

                        return true;
                    }
                    // Posted by onKeyDown 300 ms after a back press in landscape; the root is
                    // hidden before the activity is forced to portrait.
                    case HANDLER_BACK:
                        rootLayout.setVisibility(View.INVISIBLE);
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        return true;
                    // Stock switch. The new position is written back to the composite data and the
                    // quote is re-queried only in landscape. Both series are then cleared and a
                    // full chart is requested through refreshData.
                    case HANDLER_STOCK_CHANGE:
                        Utility.getCompositeData().putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);

                        CheckDoQueryRT();

                        ncData = null;
                        ncData2 = null;
                        host.switchDelayHint(CommonInfo.isDelayItem(mItemData));

                        diagramNC.setIsDrawClassical(isDrawClassical);
                        diagramNC.setItem(mItemData);
                        diagramNC.setNCData(null);
                        diagramNC.invalidate();

                        refreshData();
                        return true;
                    case HANDLER_UPDATE_CHART_VIEW:
                        if (diagramNC != null)
                            diagramNC.invalidate();
                        return true;
                    case HANDLER_UPDATE_NC_DATA:
                        // Replaces the ".OD" series. The volume unit and its label come from the
                        // market type and the series' maxVolumeText before drawing. The host's
                        // dialog is dismissed here in both modes.
                        ncData = (NCData) msg.obj;

                        diagramNC.setIsDrawClassical(isDrawClassical);
                        diagramNC.setItem(mItemData);
                        // 成交量顯示單位
                        diagramNC.setVolumeUnit(FinanceFormat.formatVolumeUnit(mItemData.marketType, ncData.maxVolumeText));
                        diagramNC.setVolumeUnitText(FinanceFormat.formatVolumeUnitText(activity,mItemData.marketType,ncData.maxVolumeText));
                        diagramNC.setNCData(ncData);
                        diagramNC.invalidate();

                        host.dismissProgressDialog();
                        return true;
                    case HANDLER_ADD_DATA:
                        // An append is ignored when ncData was cleared in between, for example by
                        // a stock switch, so stale points are not merged into a new stock.
                        if (ncData == null || msg.obj == null) {
                            return true;
                        }
                        NCData ex = (NCData) msg.obj;
                        ncData.addData(ex);
                        diagramNC.setNCData(ncData);
                        return true;
                    case HANDLER_PROGRESS_ON:
                        // The composite spinner is suppressed in the new stock-detail layout.
                        if (!isNewStockDetail) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        return true;
                    case HANDLER_PROGRESS_OFF:
                        progressBar.setVisibility(View.INVISIBLE);
                        return true;
                    case HANDLER_CLEAR_DATA:
                        diagramNC.setNCData(null);
                        diagramNC.invalidate();
                        return true;
                    case HANDLER_LAYOUT_CHANGE:
                        // Touches reported for another page hide this fragment's root on a
                        // touch-down value and show it again on any other value. Touches on the
                        // current page change nothing.
                        int page = arguments.getInt("PAGE ");
                        if (page != Utility.getCompositeCurrentPage(arguments)) {
                            if(msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                                rootLayout.setVisibility(View.GONE);
                            } else {
                                rootLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    case RTD_CHANGE:
                    {
                        // Drops the drawn series and requests it again from scratch.
                        diagramNC.setNCData(null);
                        refreshData();
                        diagramNC.invalidate(); // draw again
                        return true;
                    }
                }

                return false;
            }
        });

        pushObserver = new com.drateto.network.IObserver() {

            @Override
            public void pushAlarm(String serverName, String item, byte[] data) {
                // Only the first parsed item is used. It matches when its code equals the current
                // code or the code with ".OD" appended, so pushes for either series update
                // mItemData.
                STKItem result = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list.get(0);
                if (result.code.equals(mItemData.code) || result.code.equals(mItemData.code+".OD")) {
                    STKItemUtility.updateItem(mItemData, result);
                    // Bit 0x100 of oddIntraProductStatus decides whether both status icons show; a
                    // null status hides them. For example "256" shows them and "255" hides them.
                    if(mItemData!=null&&mItemData.oddIntraProductStatus!=null){
                        if((Long.valueOf(mItemData.oddIntraProductStatus) & 0x100L) > 0){
                            bigStatus.setVisibility(View.VISIBLE);
                            smallStatus.setVisibility(View.VISIBLE);
                        }else{
                            bigStatus.setVisibility(View.INVISIBLE);
                            smallStatus.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        bigStatus.setVisibility(View.INVISIBLE);
                        smallStatus.setVisibility(View.INVISIBLE);
                    }
                    hasPush = true;
                }
            }

            @Override
            public void pushMessage(String serverName, String message) {
            }

        };

        timeHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // A tick sends only when all four gates hold: polling is enabled, no ".OD" request
                // is outstanding, a push has arrived since the last poll, and the fragment is in
                // the foreground. Otherwise it only reschedules.
                if (canUseTimer && !isQuery && hasPush && !isInBackground) {

                    isQuery = true;
                    // hasPush is cleared now, so another poll waits for a new push.
                    hasPush = false;

                    String cmd;
                    // There are three request shapes. With no series, a full request is sent. With
                    // ranges and points, it resumes from the joined ranges, startDate, rangeCount
                    // and the last idx itself; idx ending at 37 sends "37". When the series has no
                    // range or no idx, it is dropped and a full request is sent.
                    if (ncData == null) {
                        cmd = FunctionTelegram.getInstance().getNCEX(true, mItemData.code + ".OD", mItemData.marketType,
                                "", "", "", "");
                    } else if(ncData.range.size()>0 && ncData.idx.size() > 0) {
                        StringBuilder range = new StringBuilder();
                        for (int i = 0; i < ncData.range.size(); i++)
                            range.append(ncData.range.get(i));

                        cmd = FunctionTelegram.getInstance().getNCEX(true, mItemData.code + ".OD", mItemData.marketType,
                                String.valueOf(range), ncData.startDate, String.valueOf(ncData.rangeCount),
                                String.valueOf(ncData.idx.get(ncData.idx.size() - 1)));
                    } else{
                        ncData = null;
                        cmd = FunctionTelegram.getInstance().getNCEX(true, mItemData.code + ".OD", mItemData.marketType,
                                "", "", "", "");

                    }

                    // An empty command skips sending and releases isQuery so the next tick can try
                    // again.
                    if (!cmd.equals("")) {
                        PublishTelegram pull = PublishTelegram.getInstance();
                        NCEXPackageNo = pull.send(pull.getServerName(mItemData.code + ".OD", true), cmd, new ICallback() {

                            @Override
                            public void callbackTimeout() {
                                isQuery = false;
                            }

                            @Override
                            public void callback(TelegramData td) {
                                // isQuery is cleared before any check, so a bad or stale reply
                                // cannot block later polls.
                                isQuery = false;
                                if (td.gatewayCode == 0 && td.peterCode == 0) {

                                    if (td.packageNo != NCEXPackageNo)
                                        return;

                                    byte[] content = CommonUtility.copyByteArray(td.content);
                                    try {
                                        NCData result = ParserTelegram.parseNCEX(mItemData, content).get(0);

                                        // A reply whose idx list is empty replaces the series. A
                                        // non-empty one is appended when a series exists and
                                        // replaces it when none does. A reply with a null idx is
                                        // ignored.
                                        if (result.idx != null) {
                                            Message msg = new Message();
                                            if (result.idx.size() == 0) {
                                                msg.what = HANDLER_UPDATE_NC_DATA;
                                            } else {
                                                msg.what = ncData == null ? HANDLER_UPDATE_NC_DATA : HANDLER_ADD_DATA;
                                            }
                                            msg.obj = result;
                                            handler.sendMessage(msg);
                                        }
                                    } catch (Exception e1) {
                                        // unparsable data is skipped until the next poll
                                    }
                                }
                            }
                        });

                        if (NCEXPackageNo < 0) {
                            // Sending failed: isQuery is released, the error is shown and the
                            // progress indicator is turned off.
                            isQuery = false;
                            ToastUtility.showMessage(activity, getErrorMessage(NCEXPackageNo));
                            if (isCompositeMode) {
                                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                            } else {
                                host.dismissProgressDialog();
                            }
                        }
                    } else
                        isQuery = false;

                    // The plain-code series is requested on every tick that reached the send step,
                    // whether or not sending succeeded.
                    handler.sendEmptyMessage(HANDLER_REQUEST_MAIN_NCDATA);

                }

                if (canUseTimer) {
                    // Rescheduling happens whether or not this tick sent anything, so the loop
                    // keeps running until canUseTimer is cleared.
                    timeHandler.sendEmptyMessageDelayed(0, 5000L);
                }
                return true;
            }
        });
    }

    private void CheckDoQueryRT() {
        // The quote is re-queried only while the activity's requested orientation is landscape.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            queryRT();
        }
    }

    private void doDoubleClick() {
        // With showMode 3 it stops polling and reports to the parent fragment: code 100 with the
        // Area argument when Simple is set, otherwise code 101. In other modes it broadcasts a
        // window-change notification naming this fragment's FRAME, if it has one.
        int showMode = CommonInfo.showMode;

        if (showMode == 3) {
            if (showMode == 3) {
                if (timeHandler.hasMessages(0)) {
                    timeHandler.removeMessages(0);
                }
                timeHandler.removeCallbacksAndMessages(null);
            }

            if (this.arguments.getBoolean("Simple")) {
                int requestCode = 100;
                int area = this.arguments.getInt("Area");
                this.getParentFragment().onActivityResult(requestCode, area, null);
            } else {
                int requestCode = 101;
                this.getParentFragment().onActivityResult(requestCode, 0, null);
            }
        } else {
            String frame = arguments.getString("FRAME");

            if (frame != null) {
                Bundle b = new Bundle();
                b.putString("FRAME", frame);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);
            }
        }
    }

    private void doViewMove(boolean isCurrent) {
        // Forwards the diagram's isCurrent flag. In showMode 3 it goes to the parent with code 102
        // (Simple, plus Area) or 2 (Medium). In showMode 1 with new-one mode it is broadcast
        // without a frame. Otherwise it is broadcast with the FRAME argument, when present.
        int showMode = CommonInfo.showMode;

        if (showMode == 3) {
            if (this.arguments.getBoolean("Simple")) {
                int requestCode = 102;
                Intent intent = new Intent();
                intent.putExtra("Area", this.arguments.getInt("Area"));
                intent.putExtra("ScrollStatus", isCurrent);
                this.getParentFragment().onActivityResult(requestCode, 0, intent);
            } else if (this.arguments.getBoolean("Medium")) {
                int requestCode = 2;
                Intent intent = new Intent();
                intent.putExtra("Scroll", isCurrent);
                this.getParentFragment().onActivityResult(requestCode, 0, intent);
            }
        } else if (showMode == 1 && CommonInfo.isNewOneMode) {
            Bundle b = new Bundle();
            b.putBoolean("IsScroll", isCurrent);
            AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, b, null);
        } else {
            String frame = arguments.getString("FRAME");

            if (frame != null) {
                Bundle b = new Bundle();
                b.putString("FRAME", frame);
                b.putBoolean("IsScroll", isCurrent);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, b, null);
            }
        }
    }

    private void queryRT() {

        // Does nothing when mItemData is null. An error-free item gets the ".OD" quote, is merged
        // and subscribed, and then the chart is requested. An item carrying an error shows the
        // not-supported overlay instead.
        if (mItemData != null) {
            if (mItemData.error == null) {

                viewNotSupport.setVisibility(View.INVISIBLE);

                if (isCompositeMode) {
                    handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
                } else {
                    host.showProgressDialog();
                }

                // The quote is requested for the ".OD" code on the plain code's server. The number
                // lands in NCEXPackageNo, which sendTelegramCommand overwrites once the quote
                // arrives.
                String cmd = FunctionTelegram.getInstance().getSTK(mItemData.code + ".OD");

                PublishTelegram pull = PublishTelegram.getInstance();

                NCEXPackageNo = pull.send(pull.getServerName(mItemData.code, true), cmd, new ICallback() {

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        if (isCompositeMode) {
                            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                        } else {
                            host.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callback(TelegramData td) {
                        if (isCompositeMode) {
                            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                        } else {
                            host.dismissProgressDialog();
                        }

                        if (td.gatewayCode == 0 && td.peterCode == 0) {
                            byte[] content = CommonUtility.copyByteArray(td.content);

                            // The first parsed item is merged into mItemData. Only if the merged
                            // item has no error does the fragment subscribe and request the chart.
                            STKItem result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, content).list.get(0);

                            STKItemUtility.updateItem(mItemData, result);

                            if (mItemData.error == null) {
                                // Outside composite mode the fragment registers the code for
                                // pushes itself. pushObserver is added only if NetworkManager does
                                // not already hold it, so repeated queries do not add it twice.
                                if (!isCompositeMode) {
                                    PublishTelegram pull = PublishTelegram.getInstance();
                                    pull.register(pull.getServerName(mItemData.code, false), mItemData.code);
                                }

                                if (!NetworkManager.getInstance().hasObserver(pushObserver)) {
                                    NetworkManager.getInstance().addObserver(pushObserver);
                                }

                                sendTelegramCommand();
                            }
                        } else {
                            ToastUtility.showMessage(activity, td.message);
                        }
                    }
                });

                if (NCEXPackageNo < 0) {
                    ToastUtility.showMessage(activity, getErrorMessage(NCEXPackageNo));
                    if (isCompositeMode) {
                        handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                    } else {
                        host.dismissProgressDialog();
                    }
                }
            } else {

                if (mItemData.error != null) {
                    ((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(
                            getMessageProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"), getMessageProperties(activity).getProperty("RT_DIAGRAM")));
                } else {
                    ((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(
                            getMessageProperties(activity).getProperty("ERROR_ITEM") + "(%s)",
                            getMessageProperties(activity).getProperty("RT_DIAGRAM")));
                }

                // The overlay is brought in front of the chart, and pushes stop because nothing
                // can be drawn for this item.
                viewNotSupport.bringToFront();
                viewNotSupport.setVisibility(View.VISIBLE);

                NetworkManager.getInstance().removeObserver(pushObserver);

            }
        }
    }

    private void sendTelegramCommand() {
        // Progress shows and isQuery is held for the whole request, so timer ticks cannot send a
        // second ".OD" request alongside this one.
        if (isCompositeMode) {
            handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
        } else {
            host.showProgressDialog();
        }
        isQuery = true;

        // start query
        String cmd;
        // When a series exists, the request resumes from the last idx plus one; idx ending at 120
        // asks from 121. When CommonInfo.isRDX() is true, both branches instead build getChartRDX
        // from the first eight characters of the item date followed by "000000".
        if (ncData != null && !ncData.idx.isEmpty()) {
            StringBuilder range = new StringBuilder();
            for (int i = 0; i < ncData.range.size(); i++)
                range.append(ncData.range.get(i));

            if (CommonInfo.isRDX()) {
                cmd = FunctionTelegram.getInstance().getChartRDX(mItemData.code,
                        "1",
                        "N",
                        mItemData.date.substring(0, 8) + "000000",
                        "0",
                        true);
            } else {
                cmd = FunctionTelegram.getInstance().getNCEX(true,
                        mItemData.code + ".OD",
                        mItemData.marketType,
                        String.valueOf(range),
                        ncData.startDate,
                        String.valueOf(ncData.rangeCount),
                        String.valueOf(ncData.idx.get(ncData.idx.size() - 1) + 1));
            }
        } else {
            if (CommonInfo.isRDX()) {
                cmd = FunctionTelegram.getInstance().getChartRDX(mItemData.code,
                        "1",
                        "N",
                        mItemData.date.substring(0, 8) + "000000",
                        "0",
                        true);
            } else {
                cmd = FunctionTelegram.getInstance().getNCEX(true,
                        mItemData.code + ".OD",
                        mItemData.marketType,
                        "",
                        "",
                        "",
                        "");
            }
        }

        PublishTelegram pull = PublishTelegram.getInstance();
        // Sent to the ".OD" code's server. Every outcome except a non-zero status code or a send
        // failure arms the poll loop.
        NCEXPackageNo = pull.send(pull.getServerName(mItemData.code + ".OD", true), cmd, new ICallback() {

            @Override
            public void callbackTimeout() {
                isQuery = false;
                ToastUtility.showMessage(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                if (isCompositeMode) {
                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                } else {
                    host.dismissProgressDialog();
                }
                // A timeout still starts polling. Pending ticks are removed first so exactly one
                // tick is queued, 5000 ms out.
                timeHandler.removeCallbacksAndMessages(null);
                canUseTimer = true;

                timeHandler.sendEmptyMessageDelayed(0, 5000);
            }

            @Override
            public void callback(TelegramData td) {
                isQuery = false;

                // A reply to a superseded request is not applied, but it still turns progress off
                // and restarts polling.
                if (td.packageNo != NCEXPackageNo) {
                    if (isCompositeMode) {
                        handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                    } else {
                        host.dismissProgressDialog();
                    }

                    timeHandler.removeCallbacksAndMessages(null);

                    canUseTimer = true;

                    timeHandler.sendEmptyMessageDelayed(0, 5000);

                    return;
                }

                if (isCompositeMode) {
                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                } else {
                    host.dismissProgressDialog();
                }

                if (td.gatewayCode == 0 && td.peterCode == 0) {
                    byte[] content = CommonUtility.copyByteArray(td.content);

                    try {
                        NCData result = ParserTelegram.parseNCEX(mItemData, content).get(0);

                        // The parsed series must belong to the ".OD" code. Otherwise ncData is
                        // dropped so the next poll asks for a full series, and polling restarts
                        // either way.
                        if ((mItemData.code + ".OD").equals(result.itemCode)) {

                            Message msg = new Message();
                            msg.what = ncData == null ? HANDLER_UPDATE_NC_DATA : HANDLER_ADD_DATA;
                            msg.obj = result;
                            handler.sendMessage(msg);

                            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                                if (timeHandler.hasMessages(0)) {
                                    timeHandler.removeMessages(0);
                                }
                                timeHandler.removeCallbacksAndMessages(null);
                            }


                            // Clearing before re-posting keeps exactly one pending tick on
                            // timeHandler, however many replies arrive.
                            timeHandler.removeCallbacksAndMessages(null);
                            canUseTimer = true;
                            timeHandler.sendEmptyMessageDelayed(0, 5000);
                        } else{
                            ncData = null;
                            timeHandler.removeCallbacksAndMessages(null);
                            canUseTimer = true;
                            timeHandler.sendEmptyMessageDelayed(0, 5000);
                        }
                    } catch (Exception e) {
                        // If parsing throws, the current series is re-posted unchanged and polling
                        // continues.
                        if (ncData != null) {
                            Message msg = new Message();
                            msg.what = HANDLER_UPDATE_NC_DATA;
                            msg.obj = ncData;
                            handler.sendMessage(msg);
                        }
                        timeHandler.removeCallbacksAndMessages(null);
                        canUseTimer = true;
                        timeHandler.sendEmptyMessageDelayed(0, 5000);
                    }
                    // After any zero-status reply the plain-code series is requested as well.
                    handler.sendEmptyMessage(HANDLER_REQUEST_MAIN_NCDATA);
                } else {
                    // On a non-zero status only the message is shown; neither branch above runs,
                    // so the poll loop is not re-armed here.
                    ToastUtility.showMessage(activity, td.message);
                }
            }
        });

        // Sending failed: isQuery is released so ticks are not blocked, and the progress indicator
        // is turned off.
        if (NCEXPackageNo < 0) {
            isQuery = false;
            ToastUtility.showMessage(activity, getErrorMessage(NCEXPackageNo));
            if (isCompositeMode) {
                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            } else {
                host.dismissProgressDialog();
            }
        }

    }

    private void setpushitem(STKItem mItemData) {

        // Patches the newest bar of ncData from a push instead of waiting for the next poll. The
        // push's minute of day is measured from the first range's start minute, and the bar is
        // overwritten only when that offset equals the last idx.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date now = null;
        Date start = null;

        try {
            // now is the item's calendar day from its first eight characters and start is the
            // series' start day. A parse error leaves either one null, which matters only in the
            // past-midnight case.
            now = dateFormat.parse(mItemData.date.substring(0, 4) + '-' + mItemData.date.substring(4, 6) + '-'
                    + mItemData.date.substring(6, 8));
            start = dateFormat.parse(ncData.startDateOfYear + "-" + ncData.startDateOfMonth + "-" + ncData.startDateOfDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Hour and minute come from the last six characters (HHmmss) of the item date, and from
        // the first four characters (HHmm) of the first range.
        int nowtime[]={
                Integer.parseInt(mItemData.date.substring(mItemData.date.length()-6,mItemData.date.length()-4)),
                Integer.parseInt(mItemData.date.substring(mItemData.date.length()-4,mItemData.date.length()-2))
        };

        int starttime[] = {
                Integer.parseInt(ncData.range.get(0).substring(0, 2)),
                Integer.parseInt(ncData.range.get(0).substring(2, 4))
        };

        int distance = -1;
        nowtime[0]*=60;
        starttime[0]*=60;
        nowtime[0]+=nowtime[1];
        starttime[0]+=starttime[1];

        // minutes since the range start, wrapping past midnight
        if(nowtime[0]<starttime[0]){
            // A push time earlier than the range start is treated as past midnight only when both
            // days parsed and the push day is not before the start day. For example, start 21:00
            // (1260) and push 01:30 (90) give 1440 - 1260 + 90 + 1 = 271.
            if (now == null || start == null || now.compareTo(start) < 0) {
                return;
            }
            distance = 1440 - starttime[0];
            distance += nowtime[0] + 1;
        }else {
            // On the same day, start 09:00 (540) and push 09:35 (575) give 575 - 540 + 1 = 36, so
            // bars are numbered from 1.
            distance = nowtime[0] - starttime[0] + 1;
        }

        // With no points there is no bar to patch.
        if(ncData.idx.size()==0) return;
        int index = ncData.idx.size() - 1;

        // Only the newest bar is patched. A push that maps to a later bar is left for the next
        // poll to fetch.
        if (distance == ncData.idx.get(ncData.idx.size()-1)) {

            if (mItemData.deal != null) {
                ncData.close.set(index, Double.parseDouble(mItemData.deal));
                ncData.closeText.set(index, mItemData.deal);
            }
            // Volume is left alone for type "ZZ". For market type "06" with a positive unit,
            // minVolume is divided by unit: 3000 / 1000 = 3.0, stored as "3.0". Otherwise
            // minVolume is stored as is, falling back to 0 when it does not parse.
            if (!mItemData.type.equals("ZZ")) {
            	// volume判斷是否顯示換算單位
                if (mItemData.unit != null && Integer.parseInt(mItemData.unit) > 0 && mItemData.marketType.equals("06")) {
                	float volume = Float.parseFloat(mItemData.minVolume) / Float.parseFloat(mItemData.unit);
                    ncData.volume.set(index, volume);
                    ncData.volumeText.set(index, BigDecimal.valueOf(volume).toPlainString());
                } else {
                    try {
                        ncData.volume.set(index, Float.parseFloat(mItemData.minVolume));
                        ncData.volumeText.set(index, mItemData.minVolume);
                    } catch (Exception ex) {
                        ncData.volume.set(index, (float) 0);
                        ncData.volumeText.set(index, "0");
                    }
                }
            }
            // High, low and open are overwritten only when the push carries them.
            if (mItemData.hi != null)
                ncData.high.set(index, Double.parseDouble(mItemData.hi));
            if (mItemData.low != null)
                ncData.low.set(index, Double.parseDouble(mItemData.low));
            if (mItemData.open != null)
                ncData.open.set(index, Double.parseDouble(mItemData.open));
        }

        diagramNC.invalidate();

    }

    private void updateIcon(){
    	// Runs only in window state 2 and sets the small arrow from oddIntraDeal against yClose.
    	// "--" gives BALANCE, while null, "" or "0" hide the arrow. Otherwise "52.3" against
    	// "51.8" gives UP, equal values give BALANCE and lower values give DOWN.
    	if(mWindowState == 2){
	        if (mItemData.oddIntraDeal == null || mItemData.oddIntraDeal.equals("") || mItemData.oddIntraDeal.equals("--") || mItemData.oddIntraDeal.equals("0")) {
	            if (mItemData.oddIntraDeal != null && (!mItemData.oddIntraDeal.equals("0") && !mItemData.oddIntraDeal.equals(""))) {
	                if (!mItemData.oddIntraDeal.equals("--") && Float.parseFloat(mItemData.oddIntraDeal) != Float.parseFloat(mItemData.yClose)) {
	                    if (Float.parseFloat(mItemData.oddIntraDeal) > Float.parseFloat(mItemData.yClose)) {
	                        smallUpDnImg.setUpDownType(UpDownImage.UpDownType.UP);
	                        smallUpDnImg.setVisibility(View.VISIBLE);
	                    } else {
	                        smallUpDnImg.setUpDownType(UpDownImage.UpDownType.DOWN);
	                        smallUpDnImg.setVisibility(View.VISIBLE);
	                    }
	                } else {
	                    smallUpDnImg.setUpDownType(UpDownImage.UpDownType.BALANCE);
	                    smallUpDnImg.setVisibility(View.VISIBLE);
	                }
	            } else {
	                smallUpDnImg.setVisibility(View.INVISIBLE);
	            }
	        } else if (Float.parseFloat(mItemData.oddIntraDeal) > Float.parseFloat(mItemData.yClose)) {
	            smallUpDnImg.setUpDownType(UpDownImage.UpDownType.UP);
	            smallUpDnImg.setVisibility(View.VISIBLE);
	        } else if (Float.parseFloat(mItemData.oddIntraDeal) == Float.parseFloat(mItemData.yClose) || mItemData.oddIntraDeal.equals("0") || mItemData.oddIntraDeal.equals("--")) {
	            smallUpDnImg.setUpDownType(UpDownImage.UpDownType.BALANCE);
	            smallUpDnImg.setVisibility(View.VISIBLE);
	        } else {
	            smallUpDnImg.setUpDownType(UpDownImage.UpDownType.DOWN);
	            smallUpDnImg.setVisibility(View.VISIBLE);
	        }
	        smallUpDnImg.invalidate();
        }
    }

    @Override
    public void changeStock() {
        // INITIATE
        NCEXPackageNo = -999;
        NCEX2PackageNo = -999;
        CHARTPackageNo = -999;

        queryChart = null;
        diagramNC.setIsDrawClassical(isDrawClassical);
        diagramNC.setItem(mItemData);
        ncData = null;
        ncData2 = null;
        chartData = null;

        diagramNC.setNCData(null);
        canUseTimer = false;
        hasPush = false;
        timeHandler.removeCallbacksAndMessages(null);

        handler.removeCallbacksAndMessages(null);

        diagramNC.setPricelineClose();
    }

    // 連線狀態回應
    @Override
    protected void onNetworkStatus(NetworkStatus status) {

        // Status 0 re-runs queryRT only when the connected server is the one for the current item
        // (the list entry at mItemPosition if a list exists). Any other status turns off both
        // kinds of progress indicator.
        if (status.status == 0) {
            PublishTelegram pull = PublishTelegram.getInstance();
            STKItem item = mItemList != null ? mItemList.get(mItemPosition) : mItemData;
            if (status.serverName.equals(pull.getServerName(item.code, true))) {
                queryRT();
            }
        } else {
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            host.dismissProgressDialog();
        }

    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {

            // In old-version show mode, a new stock-detail fragment that is not in landscape hides
            // the action bar. Its title shows only outside the small layout.
            if (arguments.getBoolean("NewStockDetail") && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

                if (title != null) {
                    if (isNewStockDetail && mWindowState != 2) {
                        title.setVisibility(View.VISIBLE);
                    } else {
                        title.setVisibility(View.GONE);
                    }
                }
                getActionBar().hide();

            }

        }

        // In multiple-window composite mode a Medium fragment reports its FunctionCode argument to
        // the parent with request code 1.
        if (isCompositeMode && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (this.arguments.getBoolean("Medium")) {
                int requestCode = 1;
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                this.getParentFragment().onActivityResult(requestCode, 0, intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 107 is handled like a double tap on the chart.
        if (requestCode == 107) {
            doDoubleClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Composite mode takes the item, position and list from the shared composite data and
        // restores only the series from saved state. Standalone mode takes them from the arguments
        // or, after recreation, from the keys onSaveInstanceState wrote.
        if (isCompositeMode) {
            if (Utility.getCompositeData() != null) {
                mItemData = (STKItem) (Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA));
                mItemPosition = Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
                mItemList = Utility.getCompositeData().getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            }
            if (savedInstanceState != null) {
                if(savedInstanceState.containsKey("NcData"))
                    ncData = (NCData) savedInstanceState.getParcelable("NcData");
                if(savedInstanceState.containsKey("NcData2"))
                    ncData2 = (NCData) savedInstanceState.getParcelable("NcData2");

                isOddLotView = savedInstanceState.getBoolean("IsOddLotView",false);
            } else{
                isOddLotView = arguments.getBoolean("IsOddLotView",false);
            }
        } else {
            if (savedInstanceState == null) {
                if (arguments.getBoolean("IsCompositeData")) {
                    mItemData = (STKItem) (Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA));
                    mItemPosition = Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
                    mItemList = Utility.getCompositeData().getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
                } else {
                    mItemData = (STKItem) arguments.getParcelable("stkItem");
                    isClickName = arguments.getBoolean("IsClickName");
                }
                isOddLotView = arguments.getBoolean("IsOddLotView",false);
            } else {
                mItemData = (STKItem) savedInstanceState.getParcelable("stkItem");
                mItemPosition = savedInstanceState.getInt("ItemPosition");
                mItemList = savedInstanceState.getParcelableArrayList("ItemSet");
                if(savedInstanceState.containsKey("NcData"))
                    ncData = (NCData) savedInstanceState.getParcelable("NcData");
                if(savedInstanceState.containsKey("NcData2"))
                    ncData2 = (NCData) savedInstanceState.getParcelable("NcData2");
                if(savedInstanceState.containsKey("ChartData"))
                    chartData = (Chart2Data) savedInstanceState.getParcelable("ChartData");
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView",false);
            }
        }

        // Flags and overlay preferences are read on every create, whichever path supplied the
        // item.
        isDrawClassical = arguments.getBoolean("isDrawClassical");
        isNewStockDetail = arguments.getBoolean("NewStockDetail");

        sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        showBigMainDeal = sharePreferenceManager.getBoolean(SharePreferenceKey.ODD_LOT_NC_MAIN_DEAL, false);
        showBigSpread = sharePreferenceManager.getBoolean(SharePreferenceKey.ODD_LOT_NC_SPREAD, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Composite mode reloads the item, position and list from the shared data, so the view is
        // built from the latest entry rather than the one read in onCreate.
        if (isCompositeMode && Utility.getCompositeData() != null) {
            mItemData = (STKItem) (Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA));
            mItemPosition = Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
            mItemList = Utility.getCompositeData().getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
        }
        if (!isCompositeMode) {
            needsNetworkListener = true;

            super.onCreateView(inflater, container, savedInstanceState);
        }

        // Double-window composite mode reads the starting window state and listens for window
        // changes; touches are observed only when this is not a child fragment.
        if (isCompositeMode && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {

            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);

            AppInfo.observer.registerObserver(observer, EnumSet.ObserverType.WINDOW_CHANGE);
            if(!isChildFragment){
                AppInfo.observer.registerObserver(observer, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        // The new stock-detail layout takes its starting window state from RTD_STATUS, overriding
        // the value read above.
        if (isNewStockDetail) {
            mWindowState = AppInfo.info.getInt(AppInfoKey.RTD_STATUS);
        }

        rootLayout = inflater.inflate(R.layout.fragment_odd_lot_rt_diagram, container, false);
        if (CommonUtility.isLayoutResponseDebug(activity)) {
            CommonUtility.showLayoutResponseTime(isChildFragment ? TAG + "Child" : TAG, rootLayout);
        }
        progressBar = (RelativeLayout) rootLayout.findViewWithTag("ProgressBar");
        viewNotSupport = (RelativeLayout) rootLayout.findViewWithTag("ViewNotSupport");

        // show mode title
        title = rootLayout.findViewById(R.id.view_show_mode_title);
        // Title height is 32 ratio units of the screen width; it hides in the small layout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 32));
        title.setLayoutParams(lp);
        title.setVisibility(mWindowState == 2 ? View.GONE : View.VISIBLE);

        ((TextView) viewNotSupport.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UICalculator.getRatioWidth(activity, 16));

        // 小圖下面資料
        smallOddContentLayout = (LinearLayout) rootLayout.findViewById(R.id.small_odd_content_layout);
        smallOddContentLayout.setVisibility(mWindowState==2 ? View.VISIBLE : View.GONE);

        diagramNC = (DiagramNC) rootLayout.findViewById(R.id.diagram_nc);
        // The diagram draws volume inside, uses the small or full view by window state and shows
        // max/min markers. Both overlays are off in state 2 and otherwise follow the saved
        // choices.
        diagramNC.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
        diagramNC.setVolumeType(DiagramNC.VolumeType.VOLUME_IN);
        diagramNC.setOddViewType(mWindowState==2 ? DiagramNC.OddViewType.ODD_SMALL : DiagramNC.OddViewType.ODD_FULL); // 設定零股
        diagramNC.setIsShowOddViewMainDeal(mWindowState==2 ? false : showBigMainDeal);

        diagramNC.setShowSpread(mWindowState==2 ? false : showBigSpread);
        diagramNC.setShowMaxMin(true);
        diagramNC.setIsNormalDiagramNC(false);
        diagramNC.setIsOddView(true);
        diagramNC.setContentDescription("RTDiagramChart");
        diagramNC.setLineWidth(UICalculator.getRatioWidth(activity, 1));

        if (mItemData != null) {
            diagramNC.setIsDrawClassical(isDrawClassical);
            diagramNC.setItem(mItemData);
        }

        // A restored series is passed to the diagram only if it belongs to this item's ".OD" code.
        if (ncData != null && mItemData != null) {
            if ((mItemData.code + ".OD").equals(ncData.itemCode)) {
                diagramNC.setNCData(ncData);
            }
        }


        diagramNC.setTextSize(UICalculator.getRatioWidth(activity, 12));
        diagramNC.setEmptyTextSize(UICalculator.getRatioWidth(activity, 16));

        // Gesture callbacks are wired only in composite mode outside the old show mode, or in the
        // new stock-detail layout. A single tap copies the diagram's current price type into
        // priceType.
        if (isCompositeMode && (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isNewStockDetail)) {
            DiagramNC.OnDoubleClick onDoubleClick = new DiagramNC.OnDoubleClick() {

                @Override
                public void onClick() {
                    doDoubleClick();
                }

            };

            diagramNC.setOnDoubleClick(onDoubleClick);

            DiagramNC.OnViewMove onViewMove = new DiagramNC.OnViewMove() {

                @Override
                public void onMove(boolean isCurrent) {
                    doViewMove(isCurrent);
                }
            };

            diagramNC.setOnViewMove(onViewMove);

            DiagramNC.OnSingleClick onSingleClick = new DiagramNC.OnSingleClick() {

                @Override
                public void onClick() {
                    priceType = diagramNC.getPriceType();
                }
            };

            diagramNC.setOnSingleClick(onSingleClick);
        }

        if(mWindowState == 2){
            diagramNC.setShowPrice(false);
        } else
            diagramNC.setShowPrice(true);

        // Top-level composite fragments measure the root once: the listener removes itself on its
        // first call before reading the width. Other cases use the full screen width in old-mode
        // portrait, and otherwise half the width plus a 31-unit ratio offset.
        if (isCompositeMode && !isChildFragment) {
            if (mWidth == 0) {

                ViewTreeObserver vto = rootLayout.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        mWidth = rootLayout.getWidth();
                        handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);

                    }
                });
            }
        } else {
            if (isShowOldMode()) {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mWidth = (int) UICalculator.getWidth(activity) / 2 + (int) UICalculator.getRatioWidth(activity, 31);
                } else {
                    mWidth = (int) UICalculator.getWidth(activity);
                }
            } else {
                mWidth = (int) UICalculator.getWidth(activity) / 2 + (int) UICalculator.getRatioWidth(activity, 31);
            }
        }
        // Clears the diagram's series; data appears when the first chart reply is handled.
        diagramNC.setNCData(null);

        smallStatus = (ImageView) rootLayout.findViewById(R.id.small_before_match_icon);
        smallStatus.getLayoutParams().width = UICalculator.getRatioWidthInt(activity,14);
        smallStatus.getLayoutParams().height = UICalculator.getRatioWidthInt(activity,36);
        smallStatus.setImageResource(R.drawable.pretag_01);
        // Same 0x100 status-bit rule as in pushObserver; a null item or status hides the icon.
        if(mItemData!=null && mItemData.oddIntraProductStatus!=null && (Long.valueOf(mItemData.oddIntraProductStatus) & 0x100L) > 0){
            smallStatus.setVisibility(View.VISIBLE);
        }else{
            smallStatus.setVisibility(View.INVISIBLE);
        }

        smallUpDnImg = (UpDownImage) rootLayout.findViewById(R.id.small_img_updn);
        smallUpDnImg.getLayoutParams().width = UICalculator.getRatioWidthInt(activity,14);
        smallUpDnImg.getLayoutParams().height = UICalculator.getRatioWidthInt(activity,14);
        updateIcon();

        smallDeal = (DratetoTextView) rootLayout.findViewById(R.id.small_odd_deal);
        smallDeal.setGravity(Gravity.CENTER);
        smallDeal.setTextSize(UICalculator.getRatioWidth(activity, 24));
        smallDeal.setStkItemKey("ODD_INTRA_DEAL");
        smallDeal.setSTKItem(mItemData);
        // Tapping the small price opens an order with oddIntraDeal, using code 17. In composite
        // mode outside the old show mode it also sends the parent request code 200 with
        // FUNCTION_CODE "OddLot"; a failure there is only logged.
        smallDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemData != null && mItemData.oddIntraDeal != null) {
                    TradeImpl.order.order(activity, mItemData, 17, mItemData.oddIntraDeal);
                    if (isCompositeMode && CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FUNCTION_CODE", "OddLot");
                        try {
                            getParentFragment().onActivityResult(200, 0, (new Intent()).putExtras(bundle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


        smallUpDn = (DratetoTextView) rootLayout.findViewById(R.id.small_up_dn);
        smallUpDn.setTextSize(UICalculator.getRatioWidth(activity, 14));
        smallUpDn.setStkItemKey("ODD_INTRA_UPDN_PRICE_LAND");
        smallUpDn.setGravity(Gravity.CENTER);
        smallUpDn.setSTKItem(mItemData);

        smallRange = (DratetoTextView) rootLayout.findViewById(R.id.small_range);
        smallRange.setTextSize(UICalculator.getRatioWidth(activity, 14));
        smallRange.setStkItemKey("ODD_INTRA_RANGE");
        smallRange.setGravity(Gravity.CENTER);
        smallRange.setSTKItem(mItemData);

        smallTime = (TextView) rootLayout.findViewById(R.id.small_time);
        smallTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 9));
        smallTime.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        smallTime.setTextColor(0xFFFEFEFE);
        // A null mItemData throws inside the try and shows "--:--:--" until the first update.
        try{
            smallTime.setText(String.format("%s:%s:%s",
                    (mItemData.oddIntraHour == null ? "--" : mItemData.oddIntraHour),
                    (mItemData.oddIntraMinute == null ? "--" : mItemData.oddIntraMinute),
                    (mItemData.oddIntraSecond == null ? "--" : mItemData.oddIntraSecond)));
        }catch(Exception e){
            smallTime.setText("--:--:--");
        }

        // 大圖
        int symbolTextSize = UICalculator.getRatioWidthInt(activity, 10);
        bigStatus = (ImageView) rootLayout.findViewById(R.id.before_match_icon);
        bigStatus.getLayoutParams().width = UICalculator.getRatioWidthInt(activity,13);
        bigStatus.setImageResource(R.drawable.pretag_01);
        if(mItemData!=null && mItemData.oddIntraProductStatus!=null && (Long.valueOf(mItemData.oddIntraProductStatus) & 0x100L) > 0){
            bigStatus.setVisibility(View.VISIBLE);
        }else{
            bigStatus.setVisibility(View.INVISIBLE);
        }
        // 零股成交
        bigOddDealTitle=(TextView) rootLayout.findViewById(R.id.odd_deal_title);
        bigOddDealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, symbolTextSize);
        bigOddDealTitle.setTextColor(0xFFCED3D6);
        bigOddDealTitle.setGravity(Gravity.CENTER);
        bigOddDealTitle.setText("零股成交價");
        Drawable drawable=null;
        // The legend icon for the ".OD" deal uses the grey variant whenever either overlay is on.
        // Both toggle handlers apply the same rule again.
        if(showBigMainDeal || showBigSpread){
            drawable= getResources().getDrawable(R.drawable.bk_icon_linech_greywh);
        }
        else{
            drawable= getResources().getDrawable(R.drawable.bk_icon_linech_greentored);
        }
        int symbolWidth = UICalculator.getRatioWidthInt(activity, 14);
        drawable.setBounds(0, 0, symbolWidth, symbolWidth);
        bigOddDealTitle.setCompoundDrawables(drawable, null, null, null);
        bigOddDeal = (DratetoTextView) rootLayout.findViewById(R.id.odd_deal_content);
        bigOddDeal.setGravity(Gravity.CENTER);
        bigOddDeal.setTextSize(UICalculator.getRatioWidth(activity, 12));
        bigOddDeal.setStkItemKey("ODD_INTRA_DEAL");
        bigOddDeal.setSTKItem(mItemData);

        // 整股
        bigMainDealLayout=(RelativeLayout) rootLayout.findViewById(R.id.board_deal_btn_layout);
        bigMainDealSelect=(ImageView) rootLayout.findViewById(R.id.board_deal_select_icon);
        bigMainDealSelect.getLayoutParams().width = UICalculator.getRatioWidthInt(activity,14);
        bigMainDealSelect.getLayoutParams().height = UICalculator.getRatioWidthInt(activity,14);
        bigMainDealTitle=(TextView) rootLayout.findViewById(R.id.board_deal_title);
        bigMainDealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, symbolTextSize);
        bigMainDealTitle.setTextColor(showBigMainDeal?0xFFE6B150:0x7FE5A94F);
        bigMainDealTitle.setGravity(Gravity.CENTER);
        bigMainDealTitle.setText("整股成交價");

        Drawable drawableMainDeal= getResources().getDrawable(R.drawable.bk_icon_linech_lightorangeorange);
        drawableMainDeal.setBounds(0, 0, symbolWidth, symbolWidth);
        bigMainDealTitle.setCompoundDrawables(drawableMainDeal, null, null, null);

        bigMainDeal=(DratetoTextView) rootLayout.findViewById(R.id.board_deal_content);
        bigMainDeal.setGravity(Gravity.CENTER);
        bigMainDeal.setTextSize(UICalculator.getRatioWidth(activity, 12));
        bigMainDeal.setStkItemKey("DEAL");
        bigMainDeal.setSTKItem(mItemData);
        bigMainDealLayout.setBackgroundResource(showBigMainDeal?R.drawable.shape_frame_oddintra_big_title_select:R.drawable.shape_frame_oddintra_big_title_n);
        bigMainDealSelect.setImageResource(showBigMainDeal?R.drawable.bk_icon_round_check_20_n:R.drawable.bk_icon_round_empty_20_n);
        // Flips the main-deal overlay, restyles its legend, saves the choice to preferences and
        // redraws. The diagram still keeps it hidden in state 2.
        bigMainDealLayout.setOnClickListener(new View.OnClickListener() {

    		@Override
            public void onClick(View v) {
            	showBigMainDeal=!showBigMainDeal;


            	Drawable drawable=null;
            	if(showBigMainDeal || showBigSpread){
        			drawable= getResources().getDrawable(R.drawable.bk_icon_linech_greywh);
        		}
        		else{
        			drawable= getResources().getDrawable(R.drawable.bk_icon_linech_greentored);
        		}
                int symbolWidth = UICalculator.getRatioWidthInt(activity, 14);
                drawable.setBounds(0, 0, symbolWidth, symbolWidth);
        		bigOddDealTitle.setCompoundDrawables(drawable, null, null, null);

        		bigMainDealTitle.setTextColor(showBigMainDeal?0xFFE6B150:0x7FE5A94F);
        		sharePreferenceManager.putBoolean(SharePreferenceKey.ODD_LOT_NC_MAIN_DEAL, showBigMainDeal);
            	bigMainDealLayout.setBackgroundResource(showBigMainDeal?R.drawable.shape_frame_oddintra_big_title_select:R.drawable.shape_frame_oddintra_big_title_n);
            	bigMainDealSelect.setImageResource(showBigMainDeal?R.drawable.bk_icon_round_check_20_n:R.drawable.bk_icon_round_empty_20_n);

            	diagramNC.setIsShowOddViewMainDeal(mWindowState==2 ? false : showBigMainDeal);
            	diagramNC.invalidate();

            }
    	});

        // 價差
        bigSpreadLayout=(RelativeLayout) rootLayout.findViewById(R.id.spread_btn_layout);
        bigSpreadSelect=(ImageView) rootLayout.findViewById(R.id.spread_select_icon);
        bigSpreadSelect.getLayoutParams().width = UICalculator.getRatioWidthInt(activity,14);
        bigSpreadSelect.getLayoutParams().height = UICalculator.getRatioWidthInt(activity,14);
        bigSpreadTitle=(TextView) rootLayout.findViewById(R.id.spread_title);
        bigSpreadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, symbolTextSize);
        bigSpreadTitle.setTextColor(showBigSpread?0xFFCED3D6:0x7FCED3D6);
        bigSpreadTitle.setGravity(Gravity.CENTER);
        bigSpreadTitle.setText("價  差");

        Drawable drawableSpread= getResources().getDrawable(R.drawable.bk_icon_linech_amounts);
        drawableSpread.setBounds(0, 0, symbolWidth, symbolWidth);
        bigSpreadTitle.setCompoundDrawables(drawableSpread, null, null, null);

        bigSpread=(DratetoTextView) rootLayout.findViewById(R.id.spread_content);
        bigSpread.setGravity(Gravity.CENTER);
        bigSpread.setTextSize(UICalculator.getRatioWidth(activity, 12));
        bigSpread.setStkItemKey("ODD_INTRA_SPREAD");
        bigSpread.setSTKItem(mItemData);
        bigSpreadLayout.setBackgroundResource(showBigSpread ? R.drawable.shape_frame_oddintra_big_title_select : R.drawable.shape_frame_oddintra_big_title_n);
        bigSpreadSelect.setImageResource(showBigSpread?R.drawable.bk_icon_round_check_20_n:R.drawable.bk_icon_round_empty_20_n);
        // Flips the spread overlay with the same steps as the main-deal toggle: legend,
        // preference, background, check icon, then redraw.
        bigSpreadLayout.setOnClickListener(new View.OnClickListener() {

    		@Override
            public void onClick(View v) {
            	showBigSpread=!showBigSpread;

            	Drawable drawable=null;
            	if(showBigMainDeal || showBigSpread){
        			drawable= getResources().getDrawable(R.drawable.bk_icon_linech_greywh);
        		}
        		else{
        			drawable= getResources().getDrawable(R.drawable.bk_icon_linech_greentored);
        		}
                int symbolWidth = UICalculator.getRatioWidthInt(activity, 14);
                drawable.setBounds(0, 0, symbolWidth, symbolWidth);
        		bigOddDealTitle.setCompoundDrawables(drawable, null, null, null);
        		bigSpreadTitle.setTextColor(showBigSpread?0xFFCED3D6:0x7FCED3D6);
        		sharePreferenceManager.putBoolean(SharePreferenceKey.ODD_LOT_NC_SPREAD, showBigSpread);
            	bigSpreadLayout.setBackgroundResource(showBigSpread ? R.drawable.shape_frame_oddintra_big_title_select : R.drawable.shape_frame_oddintra_big_title_n);
            	bigSpreadSelect.setImageResource(showBigSpread?R.drawable.bk_icon_round_check_20_n:R.drawable.bk_icon_round_empty_20_n);
            	diagramNC.setShowSpread(mWindowState==2 ? false : showBigSpread);
            	diagramNC.invalidate();

            }
    	});

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registrations made in onCreateView and queryRT, and stops the poll loop so no
        // tick runs after the view is gone.
        if (isCompositeMode) {
            AppInfo.observer.removeObserver(observer, EnumSet.ObserverType.WINDOW_CHANGE);
            if(!isChildFragment){
                AppInfo.observer.removeObserver(observer, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        NetworkManager.getInstance().removeObserver(pushObserver);

        queryChart = null;

        if (timeHandler.hasMessages(0)) {
            timeHandler.removeMessages(0);
        }
        timeHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape is consumed and handled 300 ms later by HANDLER_BACK; any other key
        // goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            handler.sendEmptyMessageDelayed(HANDLER_BACK, 300);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // isInBackground only blocks sending; ticks keep rescheduling while paused, so polling
        // resumes on the first tick after onResume.
        isInBackground = true;
        VideoUtility.getInstance().VideoOnResume(false);
    }

    @Override
    public void onResume() {

        super.onResume();
        isInBackground = false;

        // Standalone fragments re-query when the item's server is connected; this reads
        // mItemData.code, so the item must be set by now.
        if (!isCompositeMode && NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerName(mItemData.code, true))) {
            queryRT();
        }
        VideoUtility.getInstance().VideoOnResume(true);

        // getParentFragment() is called without a null check, so this path expects the fragment to
        // be nested.
        if(isOddLotView){
            getParentFragment().onActivityResult(105,0,null);
        }
    }

    // save instance

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Composite mode saves only VolumeTypeOut and the two flags below, because onCreate
        // reloads its item from the shared composite data. Standalone mode saves the item,
        // position, list and any series under the keys onCreate reads back.
        if(isCompositeMode){
            outState.putBoolean("VolumeTypeOut", VolumeTypeOut);
        }else {
            outState.putParcelable("stkItem", mItemData);
            outState.putInt("ItemPosition", mItemPosition);
            outState.putParcelableArrayList("ItemSet", mItemList);
            if(ncData !=null)
                outState.putParcelable("NcData", ncData);
            if(ncData2 !=null)
                outState.putParcelable("NcData2", ncData2);
            if(chartData!=null)
                outState.putParcelable("ChartData", chartData);
        }
        outState.putBoolean("IsClickName", isClickName);
        outState.putBoolean("IsOddLotView", isOddLotView);

    }

    @Override
    public void pushStock(STKItem serverData, STKItem itemData) {
        super.pushStock(serverData, itemData);

        // serverData becomes the current item; itemData is only passed to the base class.
        mItemData = serverData;
        if(mItemData!=null && mItemData.oddIntraProductStatus!=null && (Long.valueOf(mItemData.oddIntraProductStatus) & 0x100L) > 0){
            bigStatus.setVisibility(View.VISIBLE);
            smallStatus.setVisibility(View.VISIBLE);
        }else{
            bigStatus.setVisibility(View.INVISIBLE);
            smallStatus.setVisibility(View.INVISIBLE);
        }
        // With a series loaded, the newest bar is patched at once. Redraw and panel refresh go
        // through handler, and hasPush lets the next tick poll.
        if(ncData!=null) {
            setpushitem(mItemData);
        }
        diagramNC.setIsDrawClassical(isDrawClassical);
        diagramNC.setItem(mItemData);

        handler.sendEmptyMessage(HANDLER_UPDATE_CHART_VIEW);
        handler.sendEmptyMessage(HANDLER_UPDATE_STOCK_INFO);
        hasPush = true;
    }

    // 更新頁面資料
    @Override
    public void refreshData() {

        // The chart is requested only for an error-free item that has an open price; an error-free
        // item without one does nothing. A null item or an item with an error shows the
        // not-supported overlay and stops listening for pushes.
        if (mItemData != null && mItemData.error == null) {

            if (mItemData.open != null) {
                sendTelegramCommand();
            }

        } else {

            if (mItemData != null && mItemData.error != null) {
                ((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(
                        getMessageProperties(activity).getProperty("ERROR_ITEM") + "(%s)",
                        getMessageProperties(activity).getProperty("RT_DIAGRAM")));
            } else {
                ((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(
                        getMessageProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"),
                        getMessageProperties(activity).getProperty("RT_DIAGRAM")));
            }

            viewNotSupport.bringToFront();
            viewNotSupport.setVisibility(View.VISIBLE);

            NetworkManager.getInstance().removeObserver(pushObserver);

        }
    }

    // 切換股票
    @Override
    public void setSTKItem(STKItem itemData) {

        // priceType is recomputed only in three cases: the code changes, a market type appears for
        // an error-free item, or the IsFirst argument is set (it is then cleared). When
        // MarketType.hasUpAndDownPrice is true, "03", "04" and warrants get PRICE_HIGH_LOW. "01",
        // "02", and "07" or "08" other than type "ZZ", get PRICE_UP_DOWN. Everything else, and any
        // exception, gets PRICE_HIGH_LOW.
        try {
            if (mItemData != null) {
                if (mItemData.code == null || !mItemData.code.equals(itemData.code)
                        || (itemData.error == null && mItemData.marketType == null && itemData.marketType != null)
                        || arguments.getBoolean("IsFirst")) {

                    arguments.putBoolean("IsFirst", false);

                    if (MarketType.hasUpAndDownPrice(itemData)) {
                        if (itemData.marketType.equals("03") || itemData.marketType.equals("04") || MarketType.isWarrantItem(activity, itemData.type)) {

                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        } else if (itemData.marketType.equals("01") || itemData.marketType.equals("02")
                                || ((itemData.marketType.equals("07") || itemData.marketType.equals("08")) && !itemData.type.equals("ZZ"))) {

                            priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                        } else {
                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        }
                    } else {
                        priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    }

                }
            }
        } catch (Exception ex) {
            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }

        // Then all state tied to the old item is reset as in changeStock: series, package numbers,
        // polling and queued messages. The diagram's own price type is set to PRICE_HIGH_LOW.
        mItemData = itemData;
        ncData = null;
        NCEXPackageNo = -999;
        ncData2 = null;
        NCEX2PackageNo = -999;
        chartData = null;
        if(diagramNC != null){
            diagramNC.setIsDrawClassical(isDrawClassical);
            diagramNC.setItem(mItemData);
            diagramNC.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
            diagramNC.setNCData(null);
            diagramNC.invalidate();
        }
        canUseTimer = false;
        hasPush = false;
        timeHandler.removeCallbacksAndMessages(null);

        handler.removeCallbacksAndMessages(null);

        // The panels are refreshed directly rather than through handler, whose queue was just
        // cleared.
        if(bigOddDeal!=null){
        	bigOddDeal.setSTKItem(mItemData);
        	bigOddDeal.invalidate();
        }
        if(bigMainDeal!=null){
        	bigMainDeal.setSTKItem(mItemData);
        	bigMainDeal.invalidate();
        }
        if(bigSpread!=null){
        	bigSpread.setSTKItem(mItemData);
        	bigSpread.invalidate();
        }
        if(smallDeal!=null){
        	smallDeal.setSTKItem(mItemData);
        	smallDeal.invalidate();
        }
        if(smallUpDn!=null){
        	smallUpDn.setSTKItem(mItemData);
        	smallUpDn.invalidate();
        }
        if(smallRange!=null){
        	smallRange.setSTKItem(mItemData);
        	smallRange.invalidate();
        }
        updateIcon();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Every visibility change resets the diagram's price line; the null check covers calls
        // before onCreateView.
        if(diagramNC != null){
            diagramNC.setPricelineClose();
        }
    }

}
