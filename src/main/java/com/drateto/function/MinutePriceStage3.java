/*
 * Shows how much volume traded at each price for one stock, and marks a pressure price, a current
 * price and a support price below the chart. A full load goes init → queryStock → requestDealVol.
 * A deal-volume reply replaces priceItems through loadTickData, and later pushes merge new ticks
 * into the same list through applyTickData. Every UI change is posted to the handler as a numbered
 * message and applied there, and updateView redraws from priceItems. dealVolumeTotal is shared by
 * the query callbacks and the push merge, and marks how much cumulative volume is already counted.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PriceItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.MinutePriceView;

import java.util.ArrayList;

/**
 * Runs in two modes, chosen by isCompositeMode from the base class. In composite mode the stock
 * item comes from Utility.getCompositeData and the item is not queried again. Otherwise it is read
 * from the arguments or saved state, queried from the server, and registered for pushes.
 */
public class MinutePriceStage3 extends BaseFragment implements IObserver
{
    protected View                  rootView;
    protected LinearLayout          mainLayout;
    protected RelativeLayout        progressLayout;
    protected RelativeLayout		errorLayout;
    protected LinearLayout          dataLayout;
    protected MinutePriceView       minutePriceView;

    protected TextView              pressureLineTitle, pressureLinePrice, pressureLineVolume;
    protected TextView              nowPriceTitle, nowPricePrice, nowPriceVolume;
    protected TextView              supportLineTitle, supportLinePrice, supportLineVolume;
    /**
     * Previous close parsed from stkItem.yClose in updateBaseInfo. setPriceColor compares each
     * shown price against it.
     */
    protected double                previousClose;

    /**
     * Rows of price and volume for the chart and the three labels. applyTickData inserts new
     * prices before the first row with a lower price, so rows it adds keep a high-to-low order.
     */
    ArrayList<PriceItem>            priceItems      = new ArrayList<PriceItem>();
    STKItem                         stkItem;

    /**
     * textWidth is a quarter of the screen width less a ratio margin of 15. textSize is the ratio
     * size used for every label: 10 in odd-lot view, 14 otherwise.
     */
    private int                     textWidth, textSize;
    /**
     * Read from the "IsOddLotView" argument or saved state. It only changes textSize.
     */
    private boolean                 isOddLotView    = false;
    /**
     * Set once an error or unsupported view is shown. While set, pushStock ignores pushes;
     * changeStock clears it.
     */
    protected boolean				notSupported 	= false;
    /**
     * Row indexes into priceItems from MinutePriceView: 0 pressure, 1 current price, 2 support. A
     * negative entry means that line has no row and its labels show "--".
     */
    protected int[]                 linePositions;

    /**
     * dealVolumeTotal is the cumulative volume already counted in priceItems; applyTickData skips
     * ticks at or below it. currentVolume and previousVolume hold the last two volume readings,
     * with market "06" volumes scaled by 1000.
     */
    long                            dealVolumeTotal = 0, previousVolume = 0, currentVolume;
    /**
     * Package numbers of the last requests sent. -999 means none is outstanding, and callbacks
     * drop any reply whose packageNo differs, so only the newest request is applied.
     */
    protected int				    dealVolRequestNo = -999;
    protected int				    stockRequestNo 	= -999;

    /**
     * Both methods do nothing. queryStock adds this observer once, and onDestroyView removes it.
     */
    protected com.drateto.network.IObserver networkObserver = new com.drateto.network.IObserver() {
        @Override
        public void pushMessage(String reqID, String message) {  }

        @Override
        public void pushAlarm(String curPage, String reqID, byte[] alarmType) {  }
    };

    /**
     * Callback for the JSON deal-volume query sent when CommonInfo.isRDX() is true. On success it
     * posts message 7 with the parsed TickData; otherwise it posts message 8 with an error key.
     */
    private ICallback               queryDealVolV3  = new ICallback() {
        @Override
        public void callback(final TelegramData td) {
            // Drops replies to an older request or to a stock that changeStock has cleared.
            if (td.packageNo != dealVolRequestNo) return;
            String errorCode = ParserTelegram.parseResult(td.json);
            // Success needs both transport codes at zero and the JSON result code "000". Anything
            // else is reported as a "gatewayCode=…\npeterCode=…" string that setNotSupportView
            // shows as is.
            if (td.gatewayCode == 0 &&
                td.peterCode == 0 && errorCode.equals("000")) {
                TickData tickData = ParserTelegram.parseGETDEALSDv3(td.json, stkItem);

                // Unlike the binary callback, a count of zero counts as no data here and leads to
                // the "QUERY_DEAL_NO_DATA" view.
                if (tickData != null && tickData.count > 0) {
                    dealVolumeTotal = 0;
                    // Each row's volume is truncated to a long before it is added. For example,
                    // "1.5" and "2.7" give 1 + 2 = 3.
                    for (int i = 0; i < tickData.TickItems.size(); i++) {
                        dealVolumeTotal += (long) Double.parseDouble(tickData.TickItems.get(i).OrginalVol);
                    }
                    Message msg = handler.obtainMessage();
                    msg.obj = tickData;
                    msg.what = 7;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = "QUERY_DEAL_NO_DATA";
                    handler.sendMessage(msg);
                }
            } else {
                // Not one of setNotSupportView's named keys, so its last branch shows this text
                // with the extra title appended.
                String message = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(td.gatewayCode), Integer.toString(td.peterCode));
                Message msg = new Message();
                msg.what = 8;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }

        // A timeout maps to the "HANDLER_CALLBACK_TIMEOUT" branch of setNotSupportView.
        @Override
        public void callbackTimeout() {
            Message msg = new Message();
            msg.what = 8;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            handler.sendMessage(msg);
        }
    };

    /**
     * Callback for the binary deal-volume query used when the connection is not RDX. It copies the
     * content bytes before parsing, and otherwise posts the same messages 7 and 8 as
     * queryDealVolV3.
     */
    private ICallback               queryDealVol    = new ICallback() {
        @Override
        public void callback(final TelegramData td) {
            if (td.packageNo != dealVolRequestNo) {
                return;
            }
            // Only the gateway and peter codes are checked here; there is no JSON result code.
            if (td.gatewayCode == 0 && td.peterCode == 0) {
                TickData tickData = ParserTelegram.parseGETDEALSD(CommonUtility.copyByteArray(td.content));
               
                // A count of zero is accepted here, so an empty reply reaches message 7 and clears
                // priceItems in loadTickData instead of showing the no-data view.
                if (tickData != null && tickData.count >= 0) {
                    dealVolumeTotal = 0;
                    for (int i = 0; i < tickData.TickItems.size(); i++) {
                        dealVolumeTotal += (long) Double.parseDouble(tickData.TickItems.get(i).OrginalVol);
                    }
                    Message msg = handler.obtainMessage();
                    msg.obj = tickData;
                    msg.what = 7;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = "QUERY_DEAL_NO_DATA";
                    handler.sendMessage(msg);
                }
            } else {
                String message = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(td.gatewayCode), Integer.toString(td.peterCode));
                Message msg = new Message();
                msg.what = 8;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            Message msg = new Message();
            msg.what = 8;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            handler.sendMessage(msg);
        }
    };

    /**
     * Turns a double tap on the layout or the chart into a window change. onDown returns true so
     * the touch listeners accept the down event and the detector sees the rest of the gesture.
     */
    protected class GestureWindowListView extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here would make the touch listener refuse ACTION_DOWN, and no double
            // tap could then be detected.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        /**
         * Outside multi-window mode it notifies the app-wide observer with the "FRAME" argument.
         * In multi-window mode it reports to the parent fragment through onActivityResult.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // If there is no "FRAME" argument, the tap is consumed and nothing is sent.
            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                String frame = arguments.getString("FRAME");

                if (frame == null) {
                    return true;
                }
                Bundle obj = new Bundle();
                obj.putString("FRAME", frame);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, obj, null);
            } else {
                // Request code 100 carries the "Area" index as its result code for a simple
                // window. Request code 101 with 0 is sent otherwise.
                if (arguments.getBoolean("Simple")) {
                    int index = arguments.getInt("Area");
                    getParentFragment().onActivityResult(100, index, null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    /**
     * Resets per-stock state before another stock is loaded. With both request numbers back at
     * -999, replies still on the way for the old stock fail the packageNo check.
     */
    @Override
    public void changeStock() {
        dealVolRequestNo = -999;
        stockRequestNo 	 = -999;
        notSupported 	 = false;
        previousVolume 	 = 0;

        // Drops pending UI messages, so a queued refresh or error for the old stock is never
        // applied.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the error layout and hides the data and progress layouts. It picks the text by key:
     * "ERROR", the market codes "05", "09" and "11" to "13", timeout, no data, peter-code error,
     * or any other string shown as is. It also sets notSupported, which stops pushes.
     */
    private void setNotSupportView(String notSupportType) {
        if (messageProperties == null) {
            messageProperties = CommonUtility.getMessageProperties(activity);
        }
        notSupported = true;

        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        TextView textView = ((TextView) errorLayout.getChildAt(0));

        // requestDealVol passes null when there is no stock item.
        if (notSupportType == null) {
            UICalculator.setAutoText(textView, (
                            notSupportType + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE")),
                            (int) UICalculator.getWidth(activity),
                            UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        } else if (notSupportType.equals("ERROR")) {
            // "ERROR" puts the item's own error text before the extra title. init sends this key
            // whenever stkItem.error is set.
            UICalculator.setAutoText(textView, (
                            stkItem.error + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE")),
                            (int) UICalculator.getWidth(activity),
                            UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        } else if (notSupportType.equals("05")) {
            // TODO: Replace default message setting by localized one.
            UICalculator.setAutoText(textView, (messageProperties.getProperty("DEAL_VOL_INTERNATIONAL_NO_SUPPORT_PRODUCT_FUNCTION", "國際金融商品不支援此功能(分價統計)")),
                            (int) UICalculator.getWidth(activity),
                            UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        } else if (notSupportType.equals("09")) { // HK Stock
            // TODO: Replace default message setting by localized one.
            UICalculator.setAutoText(textView, (messageProperties.getProperty("DEAL_VOL_HK_NO_SUPPORT_PRODUCT_FUNCTION", "港股商品不支援此功能(分價統計)")),
                            (int) UICalculator.getWidth(activity),
                            UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        } else if (notSupportType.equals("11") || notSupportType.equals("12") ||
                   notSupportType.equals("13")) { // US Stock
            // TODO: Replace default message setting by localized one.
            UICalculator.setAutoText(textView, (messageProperties.getProperty("DEAL_VOL_US_NO_SUPPORT_PRODUCT_FUNCTION", "美股商品不支援此功能(分價統計)")),
                            (int) UICalculator.getWidth(activity),
                            UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        } else if (notSupportType.equals("HANDLER_CALLBACK_TIMEOUT")) {
            // TODO: Replace default message setting by localized one.
            UICalculator.setAutoText(textView, (messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換逾時!(分價統計)")),
                            (int) UICalculator.getWidth(activity),
                            UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        } else if (notSupportType.equals("QUERY_DEAL_NO_DATA")) {
            // Whether "no data" or "not supported" is shown depends on CommonUtility.isFunction
            // for this item's type and market.
            if (CommonUtility.isFunction(activity, stkItem.type, stkItem.marketType, "100054")) {
                // TODO: Replace default message setting by localized one.
                UICalculator.setAutoText(textView, (messageProperties.getProperty("DEAL_VOL_NO_DATA", "查無資料(分價統計)")),
                        (int) UICalculator.getWidth(activity),
                        UICalculator.getRatioWidth(activity, 16), Color.WHITE);
            } else {
                // TODO: Replace default message setting by localized one.
                UICalculator.setAutoText(textView, (messageProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", "本商品不支援此功能(分價統計)")),
                        (int) UICalculator.getWidth(activity),
                        UICalculator.getRatioWidth(activity, 16), Color.WHITE);
            }
        } else if (notSupportType.equals("HANDLER_CALLBACK_PETER_CODE_ERROR")) {
            // Only this key gets a line break between itself and the extra title.
            UICalculator.setAutoText(textView, (
                    notSupportType + "\n" + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE")),
                    (int) UICalculator.getWidth(activity),
                    UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        } else {
            // Raw error strings, such as the gateway and peter code text from the callbacks, end
            // up here.
            UICalculator.setAutoText(textView, (
                    notSupportType + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE")),
                    (int) UICalculator.getWidth(activity),
                    UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        }
    }

    /**
     * Starts a load for the current item and does nothing if there is none. An item that carries
     * an error, or whose market is "05", "11", "12", "13", or "09" outside the China product, goes
     * straight to the not-supported view. Otherwise composite mode requests deal volume at once,
     * and other modes show progress and query the stock first.
     */
    protected void init() {
        if (stkItem != null) {
            // Checked before the market, so an item with an error always shows the error view,
            // whatever its market.
            if (stkItem.error != null) {
                setNotSupportView("ERROR");
                return;
            }
            // "09" is refused only when CommonInfo.productType is not VERSION_CHINA; with that
            // product it falls through to a normal load.
            if (stkItem.marketType != null && (
                    stkItem.marketType.equals("05") ||
                    (stkItem.marketType.equals("09") && CommonInfo.productType != CommonInfo.VERSION_CHINA) ||
                    stkItem.marketType.equals("11") || stkItem.marketType.equals("12") ||
                    stkItem.marketType.equals("13"))) {
                if (stkItem.marketType.equals("05")) {
                    setNotSupportView("05");
                } else if (stkItem.marketType.equals("09")) { // HK Stock
                    setNotSupportView("09");
                } else { // US Stock
                    setNotSupportView("11");
                }
            } else {
                // Composite mode already holds a full item, so it skips queryStock and uses the
                // item's own base values.
                if (isCompositeMode) {
                    updateBaseInfo();
                    requestDealVol();
                } else {
                    // Message 1 shows the progress layout. queryStock's callback later posts
                    // message 0 or 8 to replace it.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);

                    queryStock();
                }
            }
        }
    }

    /**
     * Merges the ticks from one push into priceItems and raises dealVolumeTotal to the largest
     * cumulative volume seen. Nothing happens when the push has no ticks. Each row is read as
     * price at [3], cumulative volume at [4] and deal volume at [6].
     */
    protected void applyTickData(STKItem stk) {
        if (stk.tick == null || priceItems == null) {
            return;
        }
        long realVolumeTotal = -1;
        ArrayList<String[]> ticks = new ArrayList<String[]>();

        // Copies the rows into a local list first. A row whose read throws is dropped instead of
        // stopping the merge.
        for (int i = 0; i < stk.tick.size(); i++) {
            try {
                ticks.add(stk.tick.get(i));
            } catch (Exception e) {  }
        }
        // Walks the rows from last to first.
        for (int i = ticks.size() - 1; i > -1; i--) {
            String[] tick = ticks.get(i);
            String price = tick[3];
            String cTotalVolume = tick[4];
            String cDealVolume = tick[6];

            // Rows already covered by a deal-volume reply or an earlier push are skipped. For
            // example, with dealVolumeTotal 500, rows with cumulative volumes 480, 520 and 530
            // give only 520 and 530 to merge, and dealVolumeTotal ends at 530.
            if (Long.parseLong(cTotalVolume) <= dealVolumeTotal || cDealVolume.equals("NO")) {
                continue;
            }
            // Market 06 volumes are scaled by 1000 here, and updateView divides by 1000 again for
            // display. For example, "2" becomes "2000" and "1.5" becomes "1500".
            if (stkItem.marketType.equals("06")) {
                if (cDealVolume != "0") {
                    if (cDealVolume.contains(".")) {
                        cDealVolume = String.valueOf(Math.round(Double.parseDouble(cDealVolume) * 1000));
                    } else {
                        cDealVolume += "000";
                    }
                }
            }
            // Tracks the highest cumulative volume among the rows that were merged. It starts at
            // -1, so if no row passes, dealVolumeTotal stays as it was.
            if (Long.parseLong(cTotalVolume) > realVolumeTotal) {
                realVolumeTotal = Long.parseLong(cTotalVolume);
            }

            boolean isSame = false;
            int sameIndex = 0;

            // Prices are matched as strings, so an existing row is found only when its text is the
            // same as the tick's price text.
            for (int ii = 0; ii < priceItems.size(); ii++) {
                if (priceItems.get(ii).price.equals(price)) {
                    isSame = true;
                    sameIndex = ii;
                    break;
                }
            }
            // The price has a row: the deal volume is added to both the text and the numeric
            // volume. Both must parse as longs after the 06 scaling.
            if (isSame) {
                PriceItem priceItem = priceItems.get(sameIndex);
                long total = Long.parseLong(priceItem.vol) + Long.parseLong(cDealVolume);

                priceItem.vol = String.valueOf(total);
                priceItem.volume = total;
            } else {
                // New price: it is inserted before the first row whose price is lower. For
                // example, rows 10.5 and 10.0 with a new 10.2 put it at index 1, giving 10.5,
                // 10.2, 10.0.
                double priceDouble = Double.parseDouble(price);
                PriceItem priceItem = null;
                int insertIndex = 0;

                for (int ii = 0; ii < priceItems.size(); ii++) {
                    if (Double.parseDouble(priceItems.get(ii).price) < priceDouble) {
                        priceItem = new PriceItem();
                        priceItem.price = price;
                        priceItem.deal = Double.parseDouble(price);
                        priceItem.vol = cDealVolume;
                        priceItem.volume = Long.parseLong(cDealVolume);
                        insertIndex = ii;
                        break;
                    }
                }
                // No lower row was found, so the price is the lowest so far and is appended. An
                // empty list also lands here.
                if (priceItem == null) {
                    priceItem = new PriceItem();
                    priceItem.price = price;
                    priceItem.deal = Double.parseDouble(price);
                    priceItem.vol = cDealVolume;
                    priceItem.volume = Long.parseLong(cDealVolume);
                    priceItems.add(priceItem);
                } else {
                    priceItems.add(insertIndex, priceItem);
                }
            }
        }
        // Raised only, never lowered, so a push whose rows are all older than the total cannot
        // move it back.
        if (dealVolumeTotal < realVolumeTotal) {
            dealVolumeTotal = realVolumeTotal;
        }
    }

    /**
     * Sends the deal-volume query for the current item. Message 0 is posted first, so the progress
     * layout is hidden before any reply arrives. The reply goes to queryDealVolV3 on RDX and to
     * queryDealVol otherwise. With no item, the not-supported view is shown.
     */
    protected void requestDealVol() {
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);

        if (stkItem != null) {
            if (stkItem.code != null && stkItem.marketType != null) {
                // The RDX path publishes the "P" query without checking a connection. The other
                // path sends the "D" query only when its server is connected; when it is not
                // connected, nothing is sent and dealVolRequestNo keeps its old value.
                if (CommonInfo.isRDX()) {
                    dealVolRequestNo = PublishTelegram.getInstance().publishD2QTelegram(
                            FunctionTelegram.getInstance().getDealVolV3(stkItem.code, "P"), queryDealVolV3);

                    // A negative number means the send failed: its error message is shown as a
                    // toast and progress stays hidden.
                    if (dealVolRequestNo < 0) {
                        ToastUtility.showMessage(activity, getErrorMessage(dealVolRequestNo));

                        msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                } else {
                    // The server is picked from the stock code.
                    String serverName = PublishTelegram.getInstance().getServerName(stkItem.code, true);

                    if (NetworkManager.getInstance().isConnect(serverName)) {
                        dealVolRequestNo = PublishTelegram.getInstance().send(
                                serverName, FunctionTelegram.getInstance().getDealVol(
                                        stkItem.code, stkItem.marketType, "D"), queryDealVol);
                        if (dealVolRequestNo < 0) {
                            ToastUtility.showMessage(activity, getErrorMessage(dealVolRequestNo));

                            msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        } else {
            // Reached only when stkItem is null.
            setNotSupportView(null);
        }
    }

    /**
     * Colours a price A07 above the previous close, A06 below it, and A08 when equal. If either
     * value is NaN, no comparison holds and the colour stays as it was.
     */
    protected void setPriceColor(TextView tv, double price, double preClose) {
        if (price > preClose) {
            tv.setTextColor(SkinUtility.getColor(SkinKey.A07));
        } else if (price < preClose) {
            tv.setTextColor(SkinUtility.getColor(SkinKey.A06));
        } else if (price == preClose) {
            tv.setTextColor(SkinUtility.getColor(SkinKey.A08));
        }
    }

    /**
     * Replaces priceItems with the rows of a deal-volume reply, keeping the order the parser
     * returns. A null reply leaves the list as it was. A count of zero or more clears the list
     * first, so an empty reply empties the chart.
     */
    protected void loadTickData(TickData tickData) {
        if (tickData == null) {
            return;
        }
        // A negative count leaves the current list as it was.
        if (tickData.count >= 0) {
            if (priceItems == null) {
                priceItems = new ArrayList<PriceItem>();
            } else {
                priceItems.clear();
            }

            PriceItem priceItem;
            TickItem tick;

            for (int i = 0, length = tickData.TickItems.size(); i < length; i++) {
                priceItem = new PriceItem();
                tick = tickData.TickItems.get(i);

                priceItem.price = tick.Deal;
                priceItem.vol = tick.Vol;
                priceItem.deal = Double.parseDouble(tick.OrginalDeal);
                // The display text comes from Vol, while the numeric volume is OrginalVol parsed
                // as a float and truncated. For example, "12.9" gives 12.
                priceItem.volume = (long) Float.parseFloat(tick.OrginalVol);

                priceItems.add(priceItem);
            }
        }
    }

    /**
     * Reads the stock item and odd-lot flag before any view exists. Composite mode always reloads
     * the item from the shared composite data, even after a restore, because onSaveInstanceState
     * stores the item only outside composite mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A first creation reads the arguments, and a restore reads the saved bundle.
        if (savedInstanceState == null) {
            if (isCompositeMode) {
                stkItem = Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            } else {
                stkItem = arguments.getParcelable("stkItem");
            }
            isOddLotView 	= arguments.getBoolean("IsOddLotView", false);
        } else {
            if (isCompositeMode) {
                stkItem = Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            } else {
                stkItem = savedInstanceState.getParcelable("stkItem");
            }
            isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
        }
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    /**
     * Builds the layout, caches the label views, and sends touches from the layout and the chart
     * to one gesture detector. Outside composite mode it opens the network listener through the
     * base class. In composite single-window mode it registers for window change and touch
     * notices.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In multi-window composite mode no observers are registered here.
        if (isCompositeMode == false) {
            openNetworkListener(inflater, container, savedInstanceState);
        } else {
            // onDestroyView removes these in every composite mode, including multi-window, where
            // none were added.
            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
                AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }
        messageProperties = CommonUtility.getMessageProperties(activity);
        rootView = inflater.inflate(R.layout.fragment_minute_price_stage3, container, false);

        if (CommonUtility.isLayoutResponseDebug(activity)) {
            CommonUtility.showLayoutResponseTime("MinutePriceStage3", rootView);
        }
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        mainLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        dataLayout = (LinearLayout) rootView.findViewById(R.id.dataLayout);
        pressureLineTitle = (TextView) dataLayout.findViewById(R.id.pressureLineTitle);
        pressureLinePrice = (TextView) dataLayout.findViewById(R.id.pressureLinePrice);
        pressureLineVolume = (TextView) dataLayout.findViewById(R.id.pressureLineVolume);
        nowPriceTitle = (TextView) dataLayout.findViewById(R.id.nowPriceTitle);
        nowPricePrice = (TextView) dataLayout.findViewById(R.id.nowPricePrice);
        nowPriceVolume = (TextView) dataLayout.findViewById(R.id.nowPriceVolume);
        supportLineTitle = (TextView) dataLayout.findViewById(R.id.supportLineTitle);
        supportLinePrice = (TextView) dataLayout.findViewById(R.id.supportLinePrice);
        supportLineVolume = (TextView) dataLayout.findViewById(R.id.supportLineVolume);

        minutePriceView = (MinutePriceView) rootView.findViewById(R.id.MinutePriceView);

        // For example, on a 1080-pixel-wide screen this is 270 less the ratio width of 15.
        textWidth = (int) (UICalculator.getWidth(activity) / 4 - UICalculator.getRatioWidth(activity, 15));

        // The odd-lot view uses smaller text for every label.
        if (isOddLotView) {
            textSize = 10;
        } else {
            textSize = 14;
        }
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.minute_price_progress);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.minute_price_error);

        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureWindowListView());

        // Both listeners return the detector's result, so a double tap anywhere on the layout or
        // the chart triggers onDoubleTap.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        minutePriceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });


        return rootView;
    }

    /**
     * Undoes the composite observers and the network observer, and drops queued handler messages
     * so none run against views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (isCompositeMode) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        NetworkManager.getInstance().removeObserver(networkObserver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Outside composite mode, each resume reloads the data, but only when the item's server is
     * connected. stkItem must already be set, since its code picks the server. Composite mode is
     * loaded through refreshData or a window-change notice instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isCompositeMode == false) {
            String serverName = PublishTelegram.getInstance().getServerName(stkItem.code, true);
            if (NetworkManager.getInstance().isConnect(serverName)) {
                init();
            }
        }
    }

    /**
     * Composite mode does not store the item, since onCreate rereads it from the composite data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (isCompositeMode == false) {
            outState.putParcelable("stkItem", stkItem);
        }
        outState.putBoolean("IsOddLotView", isOddLotView);
    }

    /**
     * Sets needsNetworkListener before running the base onCreateView; the view that call returns
     * is not used.
     */
    protected void openNetworkListener(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sets previousClose and currentVolume from the item. Market "06" volume is multiplied by
     * 1000, for example "1.5" gives 1500. previousVolume is taken from currentVolume only while it
     * is still 0, that is, on the first call after creation or changeStock.
     */
    protected void updateBaseInfo() {
        if (stkItem == null) {
            return;
        }
        // yClose must parse as a double, or the call throws.
        previousClose = Double.parseDouble(stkItem.yClose);

        if (stkItem.volume != null) {
            if(stkItem.marketType.equals("06")) {
                currentVolume = (long) (Double.parseDouble(stkItem.volume) * 1000);
            } else {
                currentVolume = Long.parseLong(stkItem.volume);
            }
        }
        if (previousVolume == 0) {
            previousVolume = currentVolume;
        }
        if (stkItem.startDay != null) {
            Double.parseDouble(stkItem.startDay);
        }
    }

    /**
     * Applies a real-time push: it replaces the item, shifts the volume readings, merges the
     * push's ticks, and posts message 5 to redraw. It is skipped while pushes are disabled after a
     * stock switch, or while an error or unsupported view is shown.
     */
    @Override
    public void pushStock(STKItem stkItem, STKItem realTime) {
        if (pushEnabled == false) {
            return;
        }
        if (notSupported == false) {
            this.stkItem = stkItem;
            // The old current volume becomes the previous one before the pushed volume is read,
            // with the same 06 scaling of 1000 as updateBaseInfo.
            this.previousVolume = currentVolume;
            this.currentVolume = "06".equals(stkItem.marketType) ?
                    (long) (Double.parseDouble(stkItem.volume) * 1000) : Long.parseLong(stkItem.volume);
            this.applyTickData(realTime);

            handler.sendEmptyMessage(5);
        }
    }

    /**
     * This queries the full stock item. On success it registers the code for pushes on the push
     * server, and adds the network observer only once. Message 0 is sent after a successful
     * callback; an error sends message 8 alone, so its view stays shown.
     */
    protected void queryStock() {
        String serverName = PublishTelegram.getInstance().getServerName(stkItem.code, true);

        stockRequestNo = PublishTelegram.getInstance().send(
                serverName, FunctionTelegram.getInstance().getSTK(stkItem.code), new ICallback() {
                    @Override
                    public void callback(TelegramData td) {
                        // A reply to an older stock request, or one sent before changeStock, is
                        // ignored.
                        if (td.packageNo != stockRequestNo) {
                            return;
                        }
                        STKItem stk = new STKItem();

                        if (td.peterCode == 0 &&
                            td.gatewayCode == 0) {
                            // Only the first parsed item is used.
                            stk = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
                                    CommonUtility.copyByteArray(td.content)).list.get(0);
                            if (stk != null) {
                                stkItem = stk;
                                updateBaseInfo();
                                requestDealVol();

                                if (isCompositeMode == false) {
                                    PublishTelegram.getInstance().register(PublishTelegram.
                                            getInstance().getServerName(stkItem.code, false), stkItem.code);
                                    if (NetworkManager.getInstance().hasObserver(networkObserver) == false) {
                                        NetworkManager.getInstance().addObserver(networkObserver);
                                    }
                                }
                                // Shifts the volume readings the same way pushStock does. It runs
                                // after updateBaseInfo, so on a first load both readings end up
                                // holding the queried volume.
                                previousVolume = currentVolume;
                                if (stkItem.volume != null) {
                                    currentVolume = "06".equals(stkItem.marketType) ?
                                            (long) (Double.parseDouble(stkItem.volume) * 1000) : Long.parseLong(stkItem.volume);
                                }
                            }
                        } else {
                            String message = String.format("gatewayCode=%s\npeterCode=%s",
                                    Integer.toString(td.gatewayCode), Integer.toString(td.peterCode));
                            Message msg = new Message();
                            msg.what = 8;
                            msg.obj = message;

                            handler.sendMessage(msg);
                            return;
                        }
                        Message msg = new Message();
                        msg.what = 0;

                        handler.sendMessage(msg);
                    }

                    @Override
                    public void callbackTimeout() {
                        Message msg = new Message();
                        msg.what = 8;
                        msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                        handler.sendMessage(msg);
                    }
                });
        // A failed send gives a negative number: the toast shows its error, and message 0 clears
        // the progress layout shown by init.
        if (stockRequestNo < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(stockRequestNo));

            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Reloads through init and re-enables pushes that setSTKItem had disabled when the stock code
     * changed.
     */
    @Override
    public void refreshData() {
        init();
        pushEnabled = true;
    }

    boolean pushEnabled = true;

    /**
     * Changing to a different code stops pushStock from applying pushes until refreshData runs. A
     * call with no previous item leaves pushes as they were. item.code is compared, so the current
     * item must have a code.
     */
    @Override
    public void setSTKItem(STKItem item) {
        if (this.stkItem != null && this.stkItem.code.equals(item.code) == false) {
            pushEnabled = false;
        }
        this.stkItem     = item;
    }

    /**
     * A window change reloads through init. A window touch posts message 6, which the handler
     * consumes without any other effect.
     */
    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle parameter, Bundle data) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            init();
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = 6;
            msg.setData(data);

            handler.sendMessage(msg);
        }
    }

    /**
     * Message codes are 0 to hide progress, 1 to show progress, 5 for a pushed refresh, 7 for deal
     * data, and 8 for an error whose obj holds the not-supported key. Codes 4 and 6 are consumed
     * with no action. Nothing is handled while isReleased is set.
     */
    protected Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // isReleased comes from the base class; while it is set, every message is left
            // unhandled.
            if (isReleased) {
                return false;
            }
            switch (msg.what) {
                case 4:
                    return true;
                // Redraws from priceItems after applyTickData has merged the push. updateBaseInfo
                // runs first, so previousClose matches the pushed item.
                case 5: // pushed data refresh
                    updateBaseInfo();
                    updateView();
                    mainLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    return true;
                case 7: // deal volume query succeeded
                    loadTickData((TickData) msg.obj);
                    updateView();
                    // Checked after updateView, which returns early by itself when its views are
                    // missing, so the layouts are touched only once they exist.
                    if (mainLayout == null || progressLayout == null || errorLayout == null) {
                        return false;
                    }
                    mainLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    return true;
                case 1: // show progress
                   if (mainLayout != null) {
                       mainLayout.setVisibility(View.GONE);
                   }
                   if (progressLayout != null) {
                       progressLayout.setVisibility(View.VISIBLE);
                   }
                   if (errorLayout != null) {
                       errorLayout.setVisibility(View.GONE);
                   }
                   return true;
                case 0: // hide progress
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    if (mainLayout != null) {
                        mainLayout.setVisibility(View.VISIBLE);
                    }
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.GONE);
                    }
                    return true;
                case 8: // callback error
                    // Any key that reaches here is passed to setNotSupportView, which also sets
                    // notSupported. A null obj becomes the empty string and falls to its last
                    // branch.
                    setNotSupportView(msg.obj != null ? msg.obj.toString() : "");

                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    if (mainLayout != null) {
                        mainLayout.setVisibility(View.GONE);
                    }
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                    return true;
                case 6: // window touch
                    return true;
            }
            return false;
        }
    });

    /**
     * Hands the item and rows to MinutePriceView, then fills the pressure, current-price and
     * support labels from the rows it picks. Each line shows the row's price, coloured against
     * previousClose, and its volume. A line without a row shows "--". It does nothing until the
     * chart and data layout exist.
     */
    protected void updateView() {
        if (minutePriceView == null || dataLayout == null) {
            return;
        }
        messageProperties = CommonUtility.getMessageProperties(activity);
        minutePriceView.setAllData(stkItem, priceItems);
        // Must follow setAllData, because the positions are computed from the rows just passed in,
        // and each one indexes priceItems.
        linePositions = minutePriceView.getAllLinePositions();

        /* Pressure Section */
        UICalculator.setAutoText(pressureLineTitle,
                messageProperties.getProperty("MINUTE_PRICE_PRESSURE_TITLE"),
                textWidth, UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
        // When fractions are shown, the price text is converted with the item's specialTag, and
        // the converted text is parsed again for the colour. Otherwise the stored deal value is
        // used for the colour.
        if (linePositions[0] >= 0) {
            if (CommonUtility.isShowFraction(activity, stkItem)) {
                setPriceColor(pressureLinePrice, Double.parseDouble(STKItemUtility.
                        convertFractionFormat(stkItem.specialTag, priceItems.get(linePositions[0]).price)), previousClose);
                UICalculator.setAutoText(pressureLinePrice, STKItemUtility.
                        convertFractionFormat(stkItem.specialTag, priceItems.get(linePositions[0]).price),
                        textWidth, UICalculator.getRatioWidth(activity, textSize));
            } else {
                setPriceColor(pressureLinePrice, priceItems.get(linePositions[0]).deal, previousClose);
                UICalculator.setAutoText(pressureLinePrice, priceItems.get(linePositions[0]).price,
                        textWidth, UICalculator.getRatioWidth(activity, textSize));
            }
            // Market 06 volumes were scaled by 1000 in applyTickData, so they are divided back
            // before formatting. For example, "2000" is shown as 2.0.
            if (stkItem.marketType.equals("06")) {
                UICalculator.setAutoText(pressureLineVolume, (messageProperties.getProperty("VOLUME_NAME") + ":" +
                                FinanceFormat.formatVolume(activity, stkItem.marketType,
                                        String.valueOf(Double.parseDouble(priceItems.get(linePositions[0]).vol)/1000))),
                                (int)(textWidth - UICalculator.getRatioWidth(activity, 5)),
                                UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
            } else {
                UICalculator.setAutoText(pressureLineVolume, (messageProperties.getProperty("VOLUME_NAME") + ":" +
                                FinanceFormat.formatVolume(activity, stkItem.marketType,
                                        priceItems.get(linePositions[0]).vol)),
                                (int)(textWidth - UICalculator.getRatioWidth(activity, 5)),
                                UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
            }
        } else {
            pressureLinePrice.setTextColor(Color.WHITE);
            UICalculator.setAutoText(pressureLinePrice, "--", textWidth,
                    UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
            UICalculator.setAutoText(pressureLineVolume, messageProperties.getProperty("VOLUME_NAME") + ":--",
                    (int)(textWidth - UICalculator.getRatioWidth(activity, 5)),
                    UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
        }

        /* Now Price Section */
        UICalculator.setAutoText(nowPriceTitle, messageProperties.getProperty("MINUTE_PRICE_NOWPRICE_TITLE"),
                textWidth, UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
        // Same rules as the pressure section, using index 1.
        if (linePositions[1] >= 0) {
            if (CommonUtility.isShowFraction(activity, stkItem)) {
                setPriceColor(nowPricePrice, Double.parseDouble(STKItemUtility.
                        convertFractionFormat(stkItem.specialTag, priceItems.get(linePositions[1]).price)), previousClose);
                UICalculator.setAutoText(nowPricePrice, STKItemUtility.
                        convertFractionFormat(stkItem.specialTag, priceItems.get(linePositions[1]).price),
                        textWidth, UICalculator.getRatioWidth(activity, textSize));
            } else {
                setPriceColor(nowPricePrice, priceItems.get(linePositions[1]).deal, previousClose);
                UICalculator.setAutoText(nowPricePrice, priceItems.get(linePositions[1]).price,
                        textWidth, UICalculator.getRatioWidth(activity, textSize));
            }
            if (stkItem.marketType.equals("06")) {
                UICalculator.setAutoText(nowPriceVolume, (messageProperties.getProperty("VOLUME_NAME") + ":" +
                                FinanceFormat.formatVolume(activity, stkItem.marketType,
                                        String.valueOf(Double.parseDouble(priceItems.get(linePositions[1]).vol)/1000))),
                                (int)(textWidth - UICalculator.getRatioWidth(activity, 5)),
                                UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
            } else {
                UICalculator.setAutoText(nowPriceVolume, (messageProperties.getProperty("VOLUME_NAME") + ":" +
                                FinanceFormat.formatVolume(activity, stkItem.marketType,
                                        priceItems.get(linePositions[1]).vol)),
                                (int)(textWidth - UICalculator.getRatioWidth(activity, 5)),
                                UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
            }
        } else {
            nowPricePrice.setTextColor(Color.WHITE);
            UICalculator.setAutoText(nowPricePrice, "--", textWidth,
                    UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
            UICalculator.setAutoText(nowPriceVolume, messageProperties.getProperty("VOLUME_NAME") + ":--",
                    (int)(textWidth - UICalculator.getRatioWidth(activity, 5)),
                    UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
        }

        /* Support Section */
        UICalculator.setAutoText(supportLineTitle, messageProperties.getProperty("MINUTE_PRICE_SUPPORT_TITLE"),
                textWidth, UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
        // Same rules as the pressure section, using index 2.
        if (linePositions[2] >= 0) {
            if (CommonUtility.isShowFraction(activity, stkItem)) {
                setPriceColor(supportLinePrice, Double.parseDouble(STKItemUtility.
                        convertFractionFormat(stkItem.specialTag, priceItems.get(linePositions[2]).price)), previousClose);
                UICalculator.setAutoText(supportLinePrice, STKItemUtility.
                        convertFractionFormat(stkItem.specialTag, priceItems.get(linePositions[2]).price),
                        textWidth, UICalculator.getRatioWidth(activity, textSize));
            } else {
                setPriceColor(supportLinePrice, priceItems.get(linePositions[2]).deal, previousClose);
                UICalculator.setAutoText(supportLinePrice, priceItems.get(linePositions[2]).price,
                        textWidth, UICalculator.getRatioWidth(activity, textSize));
            }
            if (stkItem.marketType.equals("06")) {
                UICalculator.setAutoText(supportLineVolume, (messageProperties.getProperty("VOLUME_NAME") + ":" +
                                FinanceFormat.formatVolume(activity, stkItem.marketType,
                                        String.valueOf(Double.parseDouble(priceItems.get(linePositions[2]).vol)/1000))),
                                (int)(textWidth - UICalculator.getRatioWidth(activity, 5)),
                                UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
            } else {
                UICalculator.setAutoText(supportLineVolume, (messageProperties.getProperty("VOLUME_NAME") + ":" +
                                FinanceFormat.formatVolume(activity, stkItem.marketType,
                                        priceItems.get(linePositions[2]).vol)),
                                (int)(textWidth - UICalculator.getRatioWidth(activity, 5)),
                                UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
            }
        } else {
            supportLinePrice.setTextColor(Color.WHITE);
            UICalculator.setAutoText(supportLinePrice, "--", textWidth,
                    UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
            UICalculator.setAutoText(supportLineVolume, messageProperties.getProperty("VOLUME_NAME") + ":--",
                    (int)(textWidth - UICalculator.getRatioWidth(activity, 5)),
                    UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
        }
    }
}
