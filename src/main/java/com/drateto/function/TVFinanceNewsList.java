/*
 * Loads a news list for one market, pages it ten items at a time, and opens a chosen item through
 * the parent fragment. marketType and titleName come from the arguments (FunctionID, FunctionName)
 * or, after re-creation, from the saved state. onResume sends a news request on every resume. A
 * successful reply is parsed, each entry's timestamp is reformatted, and the entries are passed to
 * financeHandler, which works out the page count and refreshes the adapter. A click turns the list
 * position into an overall index and sends it, together with the raw reply bytes, to the parent's
 * onActivityResult.
 */
package com.drateto.function;

import android.app.Activity;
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
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TVFinanceNewsList extends TVNewsList {
    private final boolean DEBUG = false;
    private final String TAG = "TVFinanceNewsList";
    private static final int UPDATE_DATA = 0;
    private String[] type;
    private String[][] content;
    private List<NameValuePair> newsList;
    private int allPage = 1;
    private View layout;
    private String marketType, titleName;
    private int divideCount = 0 ;
    private byte[] rawData;
    private Handler financeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Computes pages by ceiling division. For example, 25 items give 25/10 = 2 and a
            // remainder of 5, so 3 pages with 5 on the last. 20 items give 2 pages with a full
            // last page, so divideCount becomes 10. An empty list gives 0 pages.
            if (msg.what == UPDATE_DATA) {
                showEmptyState = true;

                // 10 news items per page
                allPage = newsList.size() / 10;
                divideCount = newsList.size() % 10;

                if (divideCount != 0) {
                    allPage = allPage + 1;
                } else if (divideCount == 0) {
                    divideCount = 10;
                }

                setTotalPage(allPage);
                setDivideCount(divideCount);
                getNewsListAdapter().setNewsList(newsList);

                // notifyDataSetInvalidated makes the list rebuild its rows from the new newsList,
                // not just redraw them.
                getNewsListAdapter().notifyDataSetInvalidated();
                invalidateListView();
                progressHelper.dismissProgressDialog();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTitleBar().hide();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            marketType = savedInstanceState.getString("marketType");
            titleName = savedInstanceState.getString("titleName");
        } else {
            marketType = args.getString("FunctionID");
            titleName = args.getString("FunctionName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getTitleBar().hide();
        layout = super.onCreateView(inflater, container, savedInstanceState);
        setTitleName(titleName);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending UPDATE_DATA so a late reply does not touch the adapter or list after
        // the view is gone.
        financeHandler.removeCallbacksAndMessages(null);
    }

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppInfo.TVCenterItemClick = true;
            AppInfo.TVPageUpDwon = false;
            // Converts the position on the current page into an index in the full list. For
            // example, currentPage 3 and position 4 give 2*10+4 = 24.
            int newsIndex = (currentPage - 1) * 10 + position;
            Intent intentOut = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("EventType", "TVNewsDetail");
            bundle.putBoolean("isToNewsDetail", true);
            bundle.putString("TitleName", titleName);
            bundle.putString("NewsMarket", marketType);
            bundle.putInt("newsIndex", newsIndex);
            // The unparsed reply bytes are passed along so the detail screen can read item
            // newsIndex from them.
            bundle.putByteArray("rawData", rawData);
            intentOut.putExtra("EventChange", bundle);
            getParentFragment().onActivityResult(0, 1, intentOut);
        }
    };

    @Override
    public void onResume() {
        getListView().setOnItemClickListener(listItemClickListener);
        super.onResume();

        // The third underscore-separated part of marketType selects the news category, so
        // FunctionID needs at least three parts.
        type = marketType.split("_");
        // Cleared until a reply, error or timeout arrives, after which it is set back to true.
        showEmptyState = false;
        String strSend = FunctionTelegram.getInstance().getNews(CommonInfo.prodID, "NEWS", type[2], "", "100");
        int sendRet = PublishTelegram.getInstance().send("S", strSend, new ICallback() {
            @Override
            public void callback(TelegramData telData) {
                // Only a reply with both gatewayCode and peterCode equal to 0 counts as success.
                // Anything else shows the server's message.
                if (telData.gatewayCode == 0 && telData.peterCode == 0) {
                    rawData = telData.content;
                    content = ParserTelegram.parseNews(telData.content);
                    StringBuffer sb = new StringBuffer();

                    // content[i][0] must hold at least 12 characters. In multiple-window mode,
                    // characters 0–3, 4–5, 6–7, 8–9 and 10–11 are joined with '/', ' ' and ':'
                    // after a leading space. Otherwise the first four characters are dropped.
                    newsList = new ArrayList<NameValuePair>(content.length);

                    for (int i = 0; i < content.length; i++) {
                        sb.delete(0, sb.length());

                        // show mode 3 includes the year in the date
                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                            sb.append(" ");
                            sb.append(content[i][0].substring(0, 4));
                            sb.append("/");
                            sb.append(content[i][0].substring(4, 6));
                            sb.append("/");
                            sb.append(content[i][0].substring(6, 8));
                            sb.append(" ");
                            sb.append(content[i][0].substring(8, 10));
                            sb.append(":");
                            sb.append(content[i][0].substring(10, 12));
                        } else {
                            sb.append(content[i][0].substring(4, 6));
                            sb.append("/");
                            sb.append(content[i][0].substring(6, 8));
                            sb.append(" ");
                            sb.append(content[i][0].substring(8, 10));
                            sb.append(":");
                            sb.append(content[i][0].substring(10, 12));
                        }

                        // The formatted time overwrites the parsed field. rawData still holds the
                        // original reply bytes.
                        content[i][0] = sb.toString();

                        // Each list entry pairs the formatted time with field 4 of the parsed
                        // item.
                        BasicNameValuePair nameValue = new BasicNameValuePair(sb.toString(), content[i][4]);
                        newsList.add(nameValue);
                    }
                    // Updates to the adapter and page count are handed to financeHandler instead
                    // of being made inside the callback.
                    financeHandler.sendEmptyMessage(UPDATE_DATA);
                } else {
                    showEmptyState = true;
                    ToastUtility.showMessage(context, telData.message);
                    progressHelper.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout() {
                showEmptyState = true;
                ToastUtility.showMessage(context, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                progressHelper.dismissProgressDialog();
            }
        });
        // A negative return means the request could not be sent at all, so the dialog is closed
        // here with the matching error text.
        if (sendRet < 0) {
            ToastUtility.showMessage(context, getErrorMessage(sendRet));
            progressHelper.dismissProgressDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These are the keys onCreate reads back when savedInstanceState is not null.
        outState.putString("marketType", marketType);
        outState.putString("titleName", titleName);
    }
}
