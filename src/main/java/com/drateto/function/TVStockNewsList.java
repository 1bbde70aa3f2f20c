/*
 * Fetches the news list for one stock, turns each item's timestamp into a display key and fills
 * the TVNewsList pages ten items at a time. onResume installs the click listener and calls
 * queryNews. On success, queryNews's telegram callback stores the raw reply, rebuilds mNewsData
 * and newsList together, and posts UPDATE_DATA to financeHandler, which computes the page count
 * and refreshes the adapter. mNewsData and newsList stay index-aligned. A click turns page and row
 * into that index and passes it, with the raw reply, to the parent fragment. onSaveInstanceState
 * keeps the stock and the parsed items, so onCreate can rebuild newsList after recreation.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.drateto.function.object.AppInfo;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.ParcelStringArray;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TVStockNewsList extends TVNewsList {

    private final String TAG = "TVStockNewsList";

    private final boolean DEBUG = false;

    private String titleName;

    private STKItem mItemData;

    /**
     * Body of the last successful reply. A click sends the whole body along with an item index,
     * rather than a single item.
     */
    private byte[] rawData;

    /**
     * Parsed items, each with element 0 already replaced by the formatted timestamp; saved and
     * restored across recreation.
     */
    private ArrayList<ParcelStringArray> mNewsData;

    private int allPage = 1;

    /**
     * Number of rows on the last page, computed in financeHandler.
     */
    private int divideCount = 0;

    private final int UPDATE_DATA = 0;

    /**
     * Pairs of formatted timestamp and element 4 of each parsed item, in the same order as
     * mNewsData. The adapter receives this list.
     */
    private List<NameValuePair> newsList;

    private View layout;

    /**
     * A Handler built without a Looper is bound to the thread that constructs the fragment, so
     * UPDATE_DATA is processed there rather than on the callback's thread.
     */
    private Handler financeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_DATA:
                showEmptyState = true;
                // ten news items per page; the last page holds the remainder
                allPage = (newsList.size()) / 10;
                // For 23 items, 23 / 10 = 2 with remainder 3, so allPage becomes 3 and divideCount
                // 3. For 20 items the remainder is 0, so allPage stays 2 and divideCount becomes
                // 10 for a full last page. For 0 items allPage is 0 and divideCount is 10.
                divideCount = (newsList.size()) % 10;
                if (divideCount != 0) {
                    allPage = allPage + 1;
                } else if (divideCount == 0) {
                    divideCount = 10;
                }
                setTotalPage(allPage);
                setDivideCount(divideCount);
                getNewsListAdapter().setNewsList(newsList);
                // The list was replaced, not edited, so the adapter is invalidated rather than
                // only notified of a change.
                getNewsListAdapter().notifyDataSetInvalidated();
                invalidateListView();
                host.dismissProgressDialog();
                break;

            }
        }
    };

    private void queryNews() {

        // query news
        if (mItemData == null || mItemData.code == null) {
            // With no stock or no code, nothing is sent and the list keeps what it had.
            return;
        }

        String code = mItemData.code;
        // Null market type and type become empty strings, so the equals checks below cannot throw.
        String marketType = mItemData.marketType == null ? "" : mItemData.marketType;
        String type = mItemData.type == null ? "" : mItemData.type;

        PublishTelegram ptg = PublishTelegram.getInstance();
        // China builds show the progress bar and send the SubClass argument, which is empty when
        // absent. Other builds send only the product kind and code, and only for some markets.
        if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
            progressBar.setVisibility(View.VISIBLE);
            String subClass = arguments.getString("SubClass");
            int result = ptg.send("S", FunctionTelegram.getInstance().getStockNews("STK", code, subClass != null ? subClass : ""), new ICallback() {

                @Override
                public void callback(TelegramData data) {
                    host.dismissProgressDialog();
                    showEmptyState = true;
                    // Success needs both codes to be zero. Otherwise the server's message is shown
                    // and the existing lists are left untouched.
                    if (data.gatewayCode == 0 && data.peterCode == 0) {
                        rawData = data.content;
                        String[][] results = ParserTelegram.parseNews(data.content);
                        mNewsData.clear();
                        StringBuilder keyStr = new StringBuilder();
                        // A new list is built rather than clearing the old one, so the adapter
                        // holds the previous list until the handler hands it this one.
                        newsList = new ArrayList<NameValuePair>(results.length);
                        for (int i = 0; i < results.length; i++) {
                            keyStr.delete(0, keyStr.length());
                            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                                // Element 0 is read as twelve characters in groups of 4, 2, 2, 2
                                // and 2, so YYYYMMDDhhmm becomes YYYY/MM/DD hh:mm. Multiple-window
                                // mode adds a leading space. A timestamp shorter than twelve
                                // characters throws StringIndexOutOfBoundsException.
                                keyStr.append(" ").append(results[i][0].substring(0, 4)).append("/").append(results[i][0].substring(4, 6)).append("/").append(results[i][0].substring(6, 8)).append(" ").append(results[i][0].substring(8, 10)).append(":").append(results[i][0].substring(10, 12));
                            } else {
                                keyStr.append(results[i][0].substring(0, 4)).append("/").append(results[i][0].substring(4, 6)).append("/").append(results[i][0].substring(6, 8)).append(" ").append(results[i][0].substring(8, 10)).append(":").append(results[i][0].substring(10, 12));
                            }
                            // Element 0 is overwritten before the array is stored, so saved items
                            // already hold the display key. The restore path in onCreate relies on
                            // this.
                            results[i][0] = keyStr.toString();

                            ParcelStringArray p = new ParcelStringArray();

                            p.setStringArray(results[i]);
                            mNewsData.add(p);

                            NameValuePair keywordsValuePair = new BasicNameValuePair(keyStr.toString(), results[i][4]);
                            newsList.add(keywordsValuePair);
                        }
                        // The UI update is deferred to financeHandler, which also dismisses the
                        // progress dialog.
                        financeHandler.sendEmptyMessage(UPDATE_DATA);
                    } else {
                        ToastUtility.showMessage(activity, data.message);
                    }
                }

                @Override
                public void callbackTimeout() {
                    showEmptyState = true;
                    ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    host.dismissProgressDialog();
                }
            });
            // A negative send result shows the text from getErrorMessage and dismisses the dialog
            // right away.
            if (result < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(result));
                host.dismissProgressDialog();
            }
        } else {
            // && binds tighter than ||, so news is requested either for market 01 or 02 when the
            // type is not ZZ, or for market 06 with any type.
            if ((marketType.equals("01") || marketType.equals("02")) && !type.equals("ZZ") || marketType.equals("06")) {
                showEmptyState = true;
                int result = ptg.send("S", FunctionTelegram.getInstance().getStockNews("STK", code), new ICallback() {

                    @Override
                    public void callback(TelegramData data) {
                        host.dismissProgressDialog();
                        showEmptyState = true;
                        if (data.gatewayCode == 0 && data.peterCode == 0) {
                            rawData = data.content;
                            String[][] results = ParserTelegram.parseNews(data.content);
                            mNewsData.clear();
                            StringBuilder keyStr = new StringBuilder();
                            newsList = new ArrayList<NameValuePair>(results.length);
                            for (int i = 0; i < results.length; i++) {
                                keyStr.delete(0, keyStr.length());
                                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                                    // In multiple-window mode this branch keeps only the date,
                                    // with a leading and a trailing space, and drops the time.
                                    // Otherwise it matches the China formatting.
                                    keyStr.append(" ").append(results[i][0].substring(0, 4)).append("/").append(results[i][0].substring(4, 6)).append("/").append(results[i][0].substring(6, 8)).append(" ");
                                } else {
                                    keyStr.append(results[i][0].substring(0, 4)).append("/").append(results[i][0].substring(4, 6)).append("/").append(results[i][0].substring(6, 8)).append(" ").append(results[i][0].substring(8, 10)).append(":").append(results[i][0].substring(10, 12));
                                }

                                results[i][0] = keyStr.toString();

                                ParcelStringArray p = new ParcelStringArray();

                                p.setStringArray(results[i]);
                                mNewsData.add(p);

                                NameValuePair keywordsValuePair = new BasicNameValuePair(keyStr.toString(), results[i][4]);
                                newsList.add(keywordsValuePair);
                            }
                            financeHandler.sendEmptyMessage(UPDATE_DATA);

                        } else {
                            ToastUtility.showMessage(activity, data.message);
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        showEmptyState = true;
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                    }
                });
                if (result < 0) {
                    ToastUtility.showMessage(activity, getErrorMessage(result));
                    host.dismissProgressDialog();
                }
            } else {
                // Other markets send no request; the dialog is dismissed and the list stays as it
                // was.
                host.dismissProgressDialog();
            }
        }

    }

    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        // Status 0 either refreshes or registers the code, depending on which of the stock's two
        // servers reported. Any other status posts message 2 to the inherited handler.
        if (status.status == 0) {
            PublishTelegram ptg = PublishTelegram.getInstance();
            if (status.serverName.equals(ptg.getServerName(mItemData.code, true))) {
                refreshData();
            } else if (status.serverName.equals(ptg.getServerName(mItemData.code, false))) {
                if (!isComposite) {
                    // Registration is skipped when isComposite is set.
                    ptg.register(ptg.getServerName(mItemData.code, false), mItemData.code);
                }
            }
        } else {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The navigation flags are set before the event is handed to the parent fragment.
            AppInfo.TVCenterItemClick = true;
            AppInfo.TVPageUpDwon = false;

            // Pages are 1-based and rows 0-based. For example, page 3, row 4 gives 10 * 2 + 4 =
            // 24, the same index in mNewsData and newsList.
            int newsIndex = 10 * (currentPage - 1) + position;

            Intent intent = new Intent();
            Bundle d = new Bundle();
            d.putString("EventType", "TVStockNewsDetail");

            d.putBoolean("isToStockDetail", true);
            d.putString("TitleName", titleName);
            d.putInt("NewsDataPosition", newsIndex);
            d.putByteArray("stockRawData", rawData);
            intent.putExtra("EventChange", d);
            // The event is delivered by calling the parent fragment's onActivityResult directly,
            // with request 0, result 1, and the bundle under EventChange.
            getParentFragment().onActivityResult(0, 1, intent);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the stock from arguments with empty news. A recreation restores both
        // from the saved state.
        if (savedInstanceState == null) {
            mItemData = arguments.getParcelable("stkItem");
            mNewsData = new ArrayList<ParcelStringArray>();
        } else {
            mItemData = savedInstanceState.getParcelable("stkItem");
            // The restored arrays already carry the formatted key in element 0, so newsList is
            // rebuilt by pairing elements 0 and 4 without reformatting.
            mNewsData = savedInstanceState.getParcelableArrayList("NewData");
            int size = mNewsData.size();
            String[][] results = new String[size][];
            for (int i = 0; i < mNewsData.size(); i++) {
                results[i] = mNewsData.get(i).getStringArray();
            }
            newsList = new ArrayList<NameValuePair>(size);
            for (int j = 0; j < size; j++) {
                NameValuePair keywordsValuePair = new BasicNameValuePair(results[j][0], results[j][4]);
                newsList.add(keywordsValuePair);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActionBar().hide();
        layout = super.onCreateView(inflater, container, savedInstanceState);
        if (mItemData != null) {
            // The title is the stock name followed by a fixed suffix. It is left unset when no
            // stock was supplied.
            titleName = mItemData.name + "新聞";
            setTitleName(titleName);
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending messages of the inherited handler are dropped once the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the news is fetched again each time, and a successful reply
        // replaces any restored items.
        getListView().setOnItemClickListener(listItemClickListener);
        queryNews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("stkItem", mItemData);
        // Only the parsed items are saved; rawData is not, so it stays null after recreation until
        // a query succeeds.
        outState.putParcelableArrayList("NewData", mNewsData);
    }

}
