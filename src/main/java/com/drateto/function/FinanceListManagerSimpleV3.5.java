package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;

import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;

import java.util.ArrayList;

public class FinanceListManagerSimpleV3 extends BaseFragment {
    private int NCEXPackageNo;
    private ArrayList<STKItem> mSoundData;
    private SoundPlayV3 mSoundPlay;
    String gid;
    private ExpandableListView listviewCustomGroup;
    private AdapterTitle adapterTitle;
    private boolean isQuery;
    private Handler handlerSmallNcData;
    private Handler handlerQueryData;
    String[][] matketStocks;
    private Handler timeHandler;
    private boolean canUseTimer;
    private boolean hasChart;
    private NCData ncData;
    private Bundle mPosition;
    private String[] mPositionList;
    private String marketType;
    STKItemArray stkItemArray;
    private int count;
    private int len;
    private int startIndex;
    private boolean isOverSea;

    private String registerMarket;
    private boolean canPush;

    private boolean canClickTitle;

    private ICallback queryTW;
    private IObserver callbackPush;
    Handler handler;

    /**
     * All groups are expanded before any data request so every row is visible to receive results.
     */
    private void sendTelegram(){

        if( listviewCustomGroup != null ) {
            for (int i = 0; i < adapterTitle.getGroupCount(); i++) {
                listviewCustomGroup.expandGroup(i);
            }
        }

        // With the "Custom" preference on, no range query is sent here; message 11 is posted after
        // 100 ms instead.
        if (preferences.getBoolean("Custom", false)) {
            handler.sendEmptyMessageDelayed(11, 100);
        } else if (marketType != null) {
            progressDialog.showProgressDialog();

            PublishTelegram pT = PublishTelegram.getInstance();
            int STKPackNo = 0;
            if (hasChart) {
                // The page range starts at startIndex * len, so with len 20 and startIndex 2 it
                // asks for items 40 to 59.
                STKPackNo = pT.send(pT.getServerNameFromMarketType(marketType, true), FunctionTelegram.getInstance().getSTKRange(marketType, "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN",
                        startIndex * len, len), queryTW);
            } else if (isOverSea) {
                // Overseas markets always go to server "E" instead of the server derived from
                // marketType.
                STKPackNo = PublishTelegram.getInstance().send("E", FunctionTelegram.getInstance().getSTKRange(marketType, startIndex * len, len), queryTW);
            } else {
                STKPackNo = PublishTelegram.getInstance().send(pT.getServerNameFromMarketType(marketType, true), FunctionTelegram.getInstance().getSTKRange(marketType, startIndex * len, len), queryTW);
            }
            // A negative package number means the send failed, so the dialog is closed here
            // because no callback will arrive.
            if (STKPackNo < 0) {
                ToastUtility.showMessage(context, getErrorMessage(STKPackNo));
                progressDialog.dismissProgressDialog();
            }
        }

    }

    private void queryCustomStock(boolean isProgress){
        if (mPositionList != null) {
            PublishTelegram pT = PublishTelegram.getInstance();
            matketStocks = pT.getMarketStocks(mPositionList);
            int result = 0;
            for (int i = 0; i < matketStocks.length; i++) {
                if (matketStocks[i][1].length() > 0) {
                    final int index = i;
                    // Each group with a non-empty stock list sends its own request; the chart
                    // field list is requested only when hasChart is set.
                    result = pT.send(pT.getServerNameFromMarketType(matketStocks[i][0], true), FunctionTelegram.getInstance().getSTK(matketStocks[i][1], true == hasChart ? "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN" : null), new ICallback() {
                        @Override
                        public void callback(TelegramData data) {
                            FinanceListManagerSimpleV3.this.progressDialog.dismissProgressDialog();
                            ArrayList<STKItem> list = null;
                            do {
                                // The do { } while (false) block lets each failed check break out
                                // to the end, skipping parsing, saving and push registration; the
                                // progress dialog is already dismissed above either way.
                                if (data.gatewayCode != 0 || data.peterCode != 0) {
                                    break;
                                }

                                stkItemArray = ParserTelegram.parseSTK(
                                        ParserTelegram.ParserType.QUERY,
                                        CommonUtility.copyByteArray(data.content));

                                if (stkItemArray.count <= 0) {
                                    break;
                                }

                                list = stkItemArray.list;
                                for (STKItem stk : list) {
                                    Message msg = new Message();
                                    // The stock code maps to its list row through mPosition; that
                                    // row number becomes the message what for handlerQueryData.
                                    msg.what = mPosition.getInt(stk.code);
                                    msg.obj = stk;
                                    handlerQueryData.sendMessage(msg);

                                    // Items are queued for sound playback only the first time this
                                    // market group answers (flag still "NO") and only when the
                                    // "Custom" preference is on.
                                    if (true == matketStocks[index][2].equalsIgnoreCase("NO") && preferences.getBoolean("Custom", false)) {
                                        FinanceListManagerSimpleV3.this.mSoundData.add(stk);
                                    }
                                }

                                CustomStockUtilityV2.saveCustomerListStockInfo(
                                        context, gid, stkItemArray.list);
                                // Flipping the flag to "YES" makes later replies for the same
                                // group skip the sound queue, so each group feeds mSoundData once.
                                if (true == matketStocks[index][2].equalsIgnoreCase("NO")) {
                                    matketStocks[index][2] = "YES";
                                    mSoundPlay.setData(mSoundData);
                                }
                                canClickTitle = true;
                                // 註冊封包
                                if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                                    NetworkManager.getInstance().addObserver(callbackPush);
                                }
                                PublishTelegram pT = PublishTelegram.getInstance();
                                pT.register(pT.getServerNameFromMarketType(matketStocks[index][0], false), matketStocks[index][1]);
                                // registerMarket is a comma-separated list of market types; a
                                // market is appended only when its text is not already found in
                                // the list.
                                if (registerMarket.indexOf(matketStocks[index][0]) == -1) {
                                    registerMarket = registerMarket + matketStocks[index][0] + ',';
                                }
                                canPush = true;
                                handler.sendEmptyMessage(17);
                            } while (false);
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            FinanceListManagerSimpleV3.this.progressDialog.dismissProgressDialog();
                        }
                    });
                }
            }
            // Only the last send's result is checked, so a failure on an earlier group is not
            // reported here.
            if (result < 0) {
                ToastUtility.showMessage(context, getErrorMessage(result));
                progressDialog.dismissProgressDialog();
            }

        } else {
            progressDialog.dismissProgressDialog();
        }

        // When isProgress is true, message 6 is posted half a second after the requests go out.
        if (isProgress == true)
            handler.sendEmptyMessageDelayed(6, 500);
    }

    /**
     * Sends one NCEX query for a single item and, whatever the outcome, schedules the next query
     * for that row on timeHandler.
     */
    private void querySmallNC(final STKItem item) {
        if (item == null)
            return;

        String noticeNCEX;
        // When earlier NC data exists, the request carries its range, start date, count and last
        // index so only newer data is asked for; otherwise all four fields are empty.
        if (ncData != null && !ncData.idx.isEmpty()) {
            StringBuilder nDate = new StringBuilder();
            for (int i = 0; i < ncData.range.size(); i++)
                nDate.append(ncData.range.get(i));
            noticeNCEX = FunctionTelegram.getInstance().getNCEX(true, item.code,
                    item.marketType, String.valueOf(nDate), ncData.startDate,
                    String.valueOf(ncData.rangeCount),
                    String.valueOf(ncData.idx.get(ncData.idx.size() - 1)));
        } else {
            noticeNCEX = FunctionTelegram.getInstance().getNCEX(true, item.code,
                    item.marketType, "", "", "", "");
        }

        PublishTelegram pT = PublishTelegram.getInstance();
        NCEXPackageNo = pT.send(pT.getServerName(item.code, true),
                noticeNCEX, new ICallback() {
                    @Override
                    public void callback(final TelegramData data) {
                        // isQuery is cleared on every reply, so a new query may be sent even when
                        // this one failed.
                        isQuery = false;
                        // Message 1 is posted only while the fragment is visible; otherwise the
                        // progress dialog is closed directly.
                        if (isVisible) {
                            handler.sendEmptyMessage(1);
                        } else {
                            FinanceListManagerSimpleV3.this.progressDialog.dismissProgressDialog();
                        }
                        if (data.gatewayCode != 0 || data.peterCode != 0) {
                        } else {
                            byte[] tmpData = CommonUtility
                                    .copyByteArray(data.content);
                            try {
                                NCData nc = (NCData) ParserTelegram.parseNCEX(item, tmpData).get(0);
                                if (item.code.equals(nc.itemCode)) {
                                    Message msg;
                                    msg = Message.obtain();
                                    msg.what = mPosition.getInt(item.code);
                                    msg.obj = nc;
                                    handlerSmallNcData.sendMessage(msg);

                                    // Any pending refresh for this row is dropped first so only
                                    // one timed NCEX query per row is queued; the row index from
                                    // mPosition is both the message what and the token removed
                                    // here.
                                    timeHandler.removeCallbacksAndMessages(mPosition.getInt(item.code));
                                    canUseTimer = true;
                                    msg = Message.obtain();
                                    msg.what = mPosition.getInt(item.code);
                                    msg.obj = item;
                                    // A matching reply reschedules the same item after 60000 ms
                                    // (one minute); the timeHandler message carries the item so
                                    // the query can be repeated for it.
                                    timeHandler.sendMessageDelayed(msg, 60000);
                                } else {
                                    // A reply for a different code than requested clears ncData,
                                    // so the retry after 5000 ms builds a request with empty
                                    // range, start date, count and index.
                                    timeHandler.removeCallbacksAndMessages(mPosition.getInt(item.code));
                                    ncData = null;
                                    canUseTimer = true;
                                    Message msg = Message.obtain();
                                    msg.what = mPosition.getInt(item.code);
                                    msg.obj = item;
                                    timeHandler.sendMessageDelayed(msg, 5000);
                                }
                            } catch (Exception ex) {
                                // A parse failure, including an empty result from parseNCEX, is
                                // treated like a mismatch: the row is retried after 5000 ms, but
                                // ncData is kept.
                                timeHandler.removeCallbacksAndMessages(mPosition.getInt(item.code));

                                canUseTimer = true;
                                Message msg = Message.obtain();
                                msg.what = mPosition.getInt(item.code);
                                msg.obj = item;
                                timeHandler.sendMessageDelayed(msg, 5000);
                            }

                        }

                    }

                    @Override
                    public void callbackTimeout() {
                        isQuery = false;
                        if (isVisible) {
                            handler.sendEmptyMessage(1);
                        } else {
                            FinanceListManagerSimpleV3.this.progressDialog.dismissProgressDialog();
                        }
                        timeHandler.removeCallbacksAndMessages(mPosition.getInt(item.code));
                        canUseTimer = true;
                        Message msg = Message.obtain();
                        msg.what = mPosition.getInt(item.code);
                        msg.obj = item;
                        timeHandler.sendMessageDelayed(msg, 5000);
                    }
                });

        // If the send fails, no callback will run and no retry is scheduled on timeHandler for
        // this item.
        if (NCEXPackageNo < 0) {
            ToastUtility.showMessage(context, getErrorMessage(NCEXPackageNo));
            if (isVisible) {
                handler.sendEmptyMessage(1);
            } else {
                FinanceListManagerSimpleV3.this.progressDialog.dismissProgressDialog();
            }
        }

    }
}
