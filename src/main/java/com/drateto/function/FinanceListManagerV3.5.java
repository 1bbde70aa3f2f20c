package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.network.TelegramUtility;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import java.util.ArrayList;

public class FinanceListManagerV3 extends BaseFragment implements ICloudGroupAssistant {

    private FinanceListExpanableListView expandableListView;

    private AdapterTitle adapterTitle;

    private boolean isOverSea;

    private int count;

    private boolean canPush;

    private String[][] matketStocks;

    private boolean canClickTitle, needDegegister;

    private ArrayList<STKItem> mSoundData;

    private SoundPlayV3 mSoundPlay;

    private int startIndex;

    private int len;

    private Bundle mPosition;

    private Bundle mCustomItemData;

    private String[] mPositionList;

    private boolean canUpdateNC;

    private String gid;

    private String marketType;

    private boolean hasChart;

    private ICallback queryTW;

    private IObserver callbackPush;

    private Handler handler;

    private Handler handlerQueryData;

    /**
     * Opens the alert notification screen for the given item through the host's function event
     * bundle.
     */
    private void jumpToAlertSetting(STKItem stkItem) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("FunctionType", "EventManager");
        dataBundle.putString("FunctionEvent", "AlertNotification");

        Bundle configData = new Bundle();
        configData.putParcelable("stkItem", stkItem);
        dataBundle.putBundle("Config", configData);
        host.doFunctionEvent(dataBundle);
    }

    /**
     * Queries the custom stock list and registers it for push updates; when pushed is true,
     * message 6 follows after 500 ms.
     */
    private void queryCustomStock(final boolean pushed) {
        if (mPositionList != null) {
            // getMarketStocks is expected to return at least five groups; the stock list joins the
            // code strings of groups 0 to 4 into one request.
            matketStocks = PublishTelegram.getInstance().getMarketStocks(mPositionList);
            String stockList = matketStocks[0][1]
                    + matketStocks[1][1] + matketStocks[2][1]
                    + matketStocks[3][1] + matketStocks[4][1];
            // Earlier push registrations are dropped before the new query so pushes for stocks no
            // longer listed stop arriving.
            deregisterAllProduct();
            needDegegister = true;
            canPush = true;
            handler.sendEmptyMessage(17);
            PublishTelegram.getInstance().publishQueryPushTelegram(FunctionTelegram.getInstance()
                    .getPush(stockList, (true == hasChart) ? "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302,0008,0123,0138,0139,0140,0141,0131,0130,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536" : null),
                    new ICallback() {

                        @Override
                        public void callback(TelegramData arg0) {
                            host.dismissProgressDialog();
                            // Both the gateway and the server codes must be zero before the
                            // content is parsed; otherwise only the progress dialog is closed.
                            if (arg0.gatewayCode == 0
                                    && arg0.peterCode == 0) {
                                STKItemArray arr = ParserTelegram
                                        .parseSTK(ParserTelegram.ParserType.QUERY, TelegramUtility
                                                .readString(CommonUtility
                                                        .copyByteArray(arg0.content)));
                                if (arr.count > 0) {
                                    for (STKItem stkItem : arr.list) {
                                        Message msg = new Message();
                                        // The message what is the row index stored for this code
                                        // in mPosition, so handlerQueryData can route the item to
                                        // its row.
                                        msg.what = mPosition.getInt(stkItem.code);
                                        msg.obj = stkItem;
                                        handlerQueryData.sendMessage(msg);
                                        // Items are collected for sound playback only on the first
                                        // reply, while group 0's flag is still "NO", and only in
                                        // custom mode.
                                        if ((true == matketStocks[0][2].equalsIgnoreCase("NO"))
                                                && (true == preferences.getBoolean("Custom", false))) {
                                            mSoundData.add(stkItem);
                                        }
                                    }
                                    CustomStockUtilityV2.saveCustomerListStockInfo(context, gid, arr.list);

                                    // Marking group 0 as "YES" makes later replies skip sound
                                    // collection, so setData runs once per market stock set.
                                    if (true == matketStocks[0][2].equalsIgnoreCase("NO")) {
                                        matketStocks[0][2] = "YES";
                                        mSoundPlay.setData(mSoundData);
                                    }
                                    canClickTitle = true;
                                    // The push observer is added only if missing, so repeated
                                    // queries do not register it twice.
                                    if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                                        NetworkManager.getInstance().addObserver(callbackPush);
                                    }
                                    canPush = true;
                                    handler.sendEmptyMessage(17);
                                }
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(context, language
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            host.dismissProgressDialog();
                        }
                    });
        } else {
            host.dismissProgressDialog();
        }
        // The delayed message 6 is sent even when mPositionList is null and nothing was queried.
        if (true == pushed) {
            handler.sendEmptyMessageDelayed(6, 500);
        }
    }

    /**
     * Queries small NC data for the given codes.
     *
     * @param position a list containing codes.
     * @param pull     when true, message 6 is sent to the handler after 500 ms.
     */
    private void querySmallNC(String[] position, Boolean pull) {
        if (position != null) {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            matketStocks = publishTelegram.getMarketStocks(position);
            int outCode = 0;
            // One telegram is sent per market group that has a non-empty code list; groups with an
            // empty list are skipped.
            for (int index = 0; index < matketStocks.length; index++) {
                if (matketStocks[index][1].length() > 0) {
                    outCode = publishTelegram
                            .send(publishTelegram.getServerNameFromMarketType(matketStocks[index][0], true), FunctionTelegram
                                            .getInstance()
                                            .getSTK(matketStocks[index][1], (true == hasChart) ? "0001,0009,0005,0011,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536" : null),
                                    new ICallback() {

                                        @Override
                                        public void callback(TelegramData arg0) {
                                            host.dismissProgressDialog();
                                            if (arg0.gatewayCode == 0
                                                    && arg0.peterCode == 0) {
                                                STKItemArray arr = ParserTelegram
                                                        .parseSTK(ParserTelegram.ParserType.QUERY,
                                                                CommonUtility.copyByteArray(arg0.content));

                                                if (arr.count > 0) {
                                                    ViewDataHolder tmpHolder;
                                                    STKItem stkItem;
                                                    for (STKItem stkItemObject : arr.list) {
                                                        tmpHolder = null;
                                                        int groupPosition = mPosition.getInt(stkItemObject.code);
                                                        int flatPosition = expandableListView
                                                                .getFlatListPosition(ExpandableListView
                                                                        .getPackedPositionForGroup(groupPosition));
                                                        if (flatPosition >= expandableListView
                                                                .getFirstVisiblePosition()
                                                                && flatPosition < expandableListView
                                                                .getFirstVisiblePosition()
                                                                + expandableListView.getChildCount()) {
                                                            // Converts the flat list position into an index
                                                            // among attached children, e.g. flat 12 with first
                                                            // visible 9 gives child 2.
                                                            int nowVisiblePosition = flatPosition
                                                                    - expandableListView
                                                                    .getFirstVisiblePosition();
                                                            tmpHolder = (ViewDataHolder) expandableListView
                                                                    .getChildAt(
                                                                            nowVisiblePosition)
                                                                    .getTag();
                                                        }
                                                        // Only codes still present in smallNC_stkitem are
                                                        // applied, so a reply for codes cleared by an
                                                        // earlier reply updates nothing.
                                                        if (smallNC_stkitem
                                                                .containsKey(stkItemObject.code)) {
                                                            // nData is copied onto the stored item only when the
                                                            // reply carries it, so an empty reply never wipes
                                                            // chart data already held.
                                                            if (null != (stkItemObject.nData)) {
                                                                if (preferences.getBoolean("Custom", false)) {
                                                                    // In custom mode the stored item is looked up by the
                                                                    // code at this group position in mPositionList;
                                                                    // otherwise mItemData is indexed by the group
                                                                    // position directly.
                                                                    stkItem = (STKItem) mCustomItemData.getParcelable(mPositionList[groupPosition]);
                                                                    stkItem.nData = stkItemObject.nData;
                                                                } else {
                                                                    stkItem = mItemData.get(groupPosition);
                                                                    stkItem.nData = stkItemObject.nData;
                                                                }
                                                            }
                                                            if (null != tmpHolder) {
                                                                if (preferences.getBoolean("Custom", false)) {
                                                                    tmpHolder.financeText
                                                                            .setStkItem((STKItem) mCustomItemData.getParcelable(mPositionList[groupPosition]));
                                                                } else {
                                                                    tmpHolder.financeText
                                                                            .setStkItem(mItemData.get(groupPosition));
                                                                }
                                                                Message msg = Message.obtain();
                                                                msg.what = 12;
                                                                msg.obj = tmpHolder;
                                                                handler.sendMessage(msg);
                                                            }
                                                        }
                                                    }
                                                }
                                                // Cleared after any successful reply, including one
                                                // with no items, so the pending code set does not
                                                // carry over to the next query.
                                                smallNC_stkitem.clear();
                                            }
                                            // Set back to true after every reply, successful or
                                            // not, so a new NC update may start; the timeout path
                                            // does the same.
                                            canUpdateNC = true;
                                        }

                                        @Override
                                        public void callbackTimeout() {
                                            ToastUtility.showMessage(context, language
                                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                            canUpdateNC = true;
                                            host.dismissProgressDialog();
                                        }
                                    });
                }
            }

            // Only the result of the last send is checked, so a failure on an earlier group with a
            // later success shows no message.
            if (outCode < 0) {
                ToastUtility.showMessage(context, getErrorMessage(outCode));
                host.dismissProgressDialog();
            }
        } else {
            // With no codes to query, the update flag is reset at once so later updates are not
            // blocked.
            canUpdateNC = true;
        }
        // The delayed message 6 is sent whether or not anything was queried.
        if (true == pull) {
            handler.sendEmptyMessageDelayed(6, 500);
        }
    }

    private Bundle smallNC_stkitem;

    /**
     * Caches the views of one list row; it is kept as the row view's tag and read back to update a
     * visible row in place.
     */
    private class ViewDataHolder {
        TextView nameText;
        DratetoTextView volumeText;
        LinearLayout beforeMatch;
        KBar kBar;
        InOutBar inOutBar;
        TextView changeText;
        DratetoTextView code;
        TextView amountText;
        TextView delayBubble;
        ImageView content3;
        ImageView alertIcon;
        ImageView starIcon;
        FinanceTextView financeText;
        MultipleOrientationSlidingDrawer drawer;
        View divider;
        ImageView lockIcon;
        ImageView alertImage;
        ImageView arrowImage;
        ImageView arrowDownImage;
        ImageView alertButton;
        ImageView detailButton;
        ImageView diagramButton;
        TextView extraTextView;
        TextView errorText;
    }

    /**
     * Expands every custom group, then either schedules the custom query through message 11 or
     * requests one page of the market list.
     */
    private void sendTelegram() {
        if (listviewCustomGroup != null) {
            for (int index = 0; index < adapterTitle.getGroupCount(); index++) {
                listviewCustomGroup.expandGroup(index);
            }
        }
        // In custom mode the query is deferred 100 ms through the handler rather than sent
        // directly.
        if (preferences.getBoolean("Custom", false))
            handler.sendEmptyMessageDelayed(11, 100);
        else {
            if (marketType != null) {
                host.showProgressDialog();
                PublishTelegram.getInstance();
                int outCode;
                if (hasChart) {
                    outCode = PublishTelegram
                            .getInstance()
                            .publishQueryPushTelegram(
                                    FunctionTelegram
                                            .getInstance()
                                            .getSTKRange(
                                                    marketType,
                                                    startIndex * len, len),
                                    queryTW);
                } else if (isOverSea) {
                    outCode = PublishTelegram
                            .getInstance()
                            .publishQueryPushTelegram(
                                    FunctionTelegram
                                            .getInstance()
                                            .getSTKRange(
                                                    marketType,
                                                    startIndex * len, len),
                                    queryTW);
                } else {
                    outCode = PublishTelegram
                            .getInstance()
                            .publishQueryPushTelegram(
                                    FunctionTelegram
                                            .getInstance()
                                            .getSTKRange(marketType,
                                                    startIndex * len, len),
                                    queryTW);
                }
                // A negative result means the telegram was not sent; the dialog is closed here
                // since no callback will do it.
                if (outCode < 0) {
                    ToastUtility.showMessage(context, getErrorMessage(outCode));
                    host.dismissProgressDialog();
                }
            }
        }
    }

    private ExpandableListView listviewCustomGroup;

    private ArrayList<STKItem> mItemData;

}
