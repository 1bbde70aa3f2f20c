/*
 * Shows the user's custom stock list on a TV screen as a paged quote table with ten rows per page,
 * and keeps the rows current from push data. setDefaultData reads the saved code list into
 * placeholder items. queryCustomStock then sends one quote query per market, and each answer is
 * posted to the handler, which merges it into itemData, rebuilds the row and text caches and
 * registers the codes for push. Push callbacks update single rows through the same handler, and
 * dataStringhandle underlines a visible row whose values changed. Two key listeners and the page
 * buttons move focus between the list and paging, and onDestroyView undoes the registrations.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.TVAddStockSoftBoardInterface;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.object.CrossExchangeProductRow;

import java.util.ArrayList;

public class TVChooseSelfFrame extends BaseFragment {
    private final String TAG = TVChooseSelfFrame.class.getSimpleName();
    private final boolean DEBUG = false;
    private int len;
    /**
     * Rows per page. The adapter, getItem, dataStringhandle and the page count all use this value,
     * but the item click listener adds a literal 10 per page, so both must change together.
     */
    private final int ONE_PAGE_ITEM_MAX_NUM = 10;
    //設定換色領取時間1.5秒
    private final int UNDER_LINE_ANIMATION_TIME = 1500;
    //選取背景色
    private final int SELECTED_BACKGROUND_COLOR = -16765641;

    //文字上移閃爍動畫
    private boolean flashName = false;

    /**
     * Comma-joined market type codes whose query returned rows, for example "01,02,".
     * deregisterMarketProduct splits it to know which servers to deregister from.
     */
    private String registerMarket = "";
    /**
     * Group id loaded from local storage under a key built from the product id and unique id; it
     * selects which saved custom list and name arrays are read.
     */
    private String gid;
    /**
     * Stays true until the first query answer with rows; while true, the answer's codes are copied
     * into originalPositionList. onDestroyView sets it back to true.
     */
    private boolean isOrignal = true;
    /**
     * Codes of the saved custom list in stored order, or null when no custom data exists; the
     * adapter draws placeholder rows from it until quotes arrive.
     */
    private String[] mPositionList;
    private String[] originalPositionList;
    /**
     * Code to placeholder STKItem built by setDefaultData; the merge in HANDLE_DATA keeps a
     * previous row only while its code is still a key here.
     */
    private Bundle mCustomItemData;
    /**
     * Code to row index. It is rewritten from list order by setDefaultData, from answer order by
     * each query answer, and from itemData order by addPushObserver; pushAlarm ignores codes that
     * are not keys here.
     */
    private Bundle mPosition;
    /**
     * Code to display name, used by pushAlarm to put the name back onto parsed push items.
     */
    private Bundle mName;
    /**
     * Code to index in itemData, rebuilt after each merge; pushAlarm uses it to find the item that
     * receives pushed fields.
     */
    private Bundle mItemPositionTable;
    /**
     * Merged list that the table shows; its index is also the index into productRow and
     * contentValues.
     */
    private ArrayList<STKItem> itemData;
    private ArrayList<STKItem> originalItemData;
    /**
     * Raw item list of the latest query answer, handed from the network callback to HANDLE_DATA.
     */
    private ArrayList<STKItem> tempItemData;
    /**
     * Snapshot of tempItemData taken when HANDLE_DATA runs, searched by code during the merge.
     */
    private ArrayList<STKItem> mItemData;
    private ListView contentList;

    private int total = 0;
    /**
     * Set to the answer's item count by the query callback, then to the merged itemData size by
     * HANDLE_DATA; kept across instance state saves.
     */
    private int count = 0;
    private int totalPage = 0;
    private int startIndex = 0;
    TVFinanceAdapter financeAdapter;

    private LinearLayout titleLayout;
    private LinearLayout changePageLayout;

    private TextView productName;
    private TextView productSimple;
    private TextView productRange;
    private TextView productDeal;
    private TextView productUpDn;

    private TextView pageUpBtn;
    private TextView pageDownBtn;
    private TextView pageCount;
    private TextView totalCount;

    //標題文字欄寬度
    private int mColumnNameWidth = 0;
    //'成交'/'漲跌'/'幅度'/'單量'欄寬度
    private int mColumnEachWidth = 0;
    //高度
    private int mColumnHeight = 0;
    //'頁次'/'合計'寬度
    private int mColumeCountWidth = 0;

    /**
     * Cached display strings per row: index 0 deal, 1 up/down, 2 range. createProductRow allocates
     * it, and dataStringhandle fills it and compares new values with it.
     */
    private String[][] contentValues;
    /**
     * Per-market entries from getMarketStocks: [0] is the market type and [1] the codes sent when
     * non-empty; onDestroyView writes "NO" into [2].
     */
    private String[][] matketStocks;

    /**
     * Message codes handled by the handler below; posting them keeps list and view updates on the
     * handler's thread.
     */
    private final int HANDLER_LISTVIEW_RESET = 0;
    private final int HANDLER_REGISTER_PUSH = 1;
    private final int HANDLER_UPDATE_DATA = 2;
    private final int HANDLER_HANDLE_DATA = 3;
    private final int HANDLER_ADAPTER_REFRESH = 4;
    private final int HANDLER_LISTVIEW_FOCUS = 5;
    private final int HANDLER_RESET_LAYOUT = 6;

    /**
     * One row object per itemData entry at the same index, holding the latest values and push time
     * used for change detection and the underline animation.
     */
    private CrossExchangeProductRow[] productRow;

    //頁次選擇
    private int nowPage = 1;
    /**
     * Rows on the last page. For example, 23 items give 3 pages with 3 rows on the last; 20 items
     * give 2 pages with divideCount 10.
     */
    private int allPageCount = 1;
    private int divideCount = 0;

    /**
     * Measured width and height of the page button column; HANDLER_RESET_LAYOUT sizes the buttons
     * from rightWidth.
     */
    private int rightWidth;
    private int rightHeight;
    private View layout_2;

    /**
     * Empty public constructor, needed because Android recreates fragments through their
     * no-argument constructor.
     */
    public TVChooseSelfFrame() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // A fresh start begins with empty collections; a restore reads back the keys written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            itemData = new ArrayList<STKItem>();
            mPosition = new Bundle();
            mName = new Bundle();
            mItemPositionTable = new Bundle();
            // Always 0 here, because itemData was just created.
            count = itemData.size();
        } else {
            itemData = savedInstanceState.getParcelableArrayList("ItemSet");
            mPosition = savedInstanceState.getBundle("Position");
            mName = savedInstanceState.getBundle("mName");
            mItemPositionTable = savedInstanceState.getBundle("mItemPositionTable");
            count = savedInstanceState.getInt("count");
        }

        // A caller can open the fragment on a given page through the "SelfNowPage" argument;
        // without it, nowPage stays 1.
        if (args.containsKey("SelfNowPage")) {
            nowPage = args.getInt("SelfNowPage", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Name column gets a quarter of the screen width, each value column 16%, rows one
        // thirteenth of the height, and the page counters 6% of the height. On 1920x1080 this
        // gives 480, 307, 83 and 64 px.
        mColumnNameWidth = (int) (UICalculator.getWidth(activity) / 4f);
        mColumnEachWidth = (int) (UICalculator.getWidth(activity) * 16f / 100f);
        mColumnHeight = (int) (UICalculator.getHeight(activity) / 13f);
        mColumeCountWidth = (int) (UICalculator.getHeight(activity) * 6f / 100f);

        getActionBar().hide();

        // Runs before the adapter is attached, so getCount can already show placeholder rows from
        // mPositionList.
        setDefaultData();

        layout_2 = inflater.inflate(R.layout.tvfinancelist_mainlayout,
                container, false);
        layout_2.setBackgroundColor(Color.BLACK);

        titleLayout = (LinearLayout) layout_2.findViewById(R.id.content_title_bar_layout);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mColumnHeight));

        changePageLayout = (LinearLayout) layout_2.findViewById(R.id.change_page_layout);
        productName = (TextView) layout_2.findViewById(R.id.product_name);
        productDeal = (TextView) layout_2.findViewById(R.id.product_deal);
        productUpDn = (TextView) layout_2.findViewById(R.id.product_updown);
        productRange = (TextView) layout_2.findViewById(R.id.product_range);
        productSimple = (TextView) layout_2.findViewById(R.id.product_sinmple);

        pageUpBtn = (TextView) layout_2.findViewById(R.id.page_up_btn);
        pageDownBtn = (TextView) layout_2.findViewById(R.id.page_down_btn);
        pageCount = (TextView) layout_2.findViewById(R.id.page_countA_txt);
        totalCount = (TextView) layout_2.findViewById(R.id.page_countC_txt);

        // Clears the shared item-click flag and marks a page move, so the next layout pass leaves
        // the list unfocused. runOnUiThread runs the text update at once because click listeners
        // already run on the UI thread. HANDLER_ADAPTER_REFRESH then redraws the page and moves
        // focus.
        pageUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppInfo.TVCenterItemClick = false;
                AppInfo.TVPageUpDwon = true;

                if (nowPage > 1) {
                    nowPage--;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageCount.setText(nowPage + "");
                        }
                    });

                    updatePageButtons();
                    handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
                }
            }
        });

        // Mirror of page up; the bound check against allPageCount stops paging past the last page.
        pageDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppInfo.TVCenterItemClick = false;
                AppInfo.TVPageUpDwon = true;

                if (nowPage < allPageCount) {
                    nowPage++;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageCount.setText(nowPage + "");
                        }
                    });
                    updatePageButtons();
                    handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
                }
            }
        });

        // Initial enable state; allPageCount is still its starting value of 1 here.
        // updatePageButtons sets both buttons again on every page change.
        if (nowPage == 1) {
            pageUpBtn.setEnabled(false);
        } else if (nowPage == allPageCount) {
            pageDownBtn.setEnabled(false);
        }

        // Header labels come from the message properties, with the built-in Chinese text as the
        // fallback, drawn white at the 12-unit ratio size.
        UICalculator.setAutoText(productName,
                messageProperties.getProperty("NAME", "商品"),
                mColumnNameWidth, UICalculator.getRatioWidth(activity, 12),
                Color.WHITE);

        UICalculator.setAutoText(productDeal, messageProperties.getProperty("DEAL",
                "成交"), mColumnEachWidth, UICalculator.getRatioWidth(activity, 12),
                Color.WHITE);

        UICalculator.setAutoText(productUpDn, messageProperties.getProperty("UPDN_PRICE",
                "漲跌"), mColumnEachWidth, UICalculator.getRatioWidth(activity, 12),
                Color.WHITE);

        UICalculator.setAutoText(productRange, messageProperties.getProperty("RANGE",
                "幅度"), mColumnEachWidth, UICalculator.getRatioWidth(activity, 12),
                Color.WHITE);

        UICalculator.setAutoText(productSimple, messageProperties.getProperty("STARTDAY",
                "單量"), mColumnEachWidth, UICalculator.getRatioWidth(activity, 12),
                Color.WHITE);

        financeAdapter = new TVFinanceAdapter();
        contentList = (ListView) layout_2.findViewById(R.id.tv_finance_listview);

        contentList.setAdapter(financeAdapter);
        // position is the row within the visible page; adding (nowPage - 1) * 10 makes it an index
        // into itemData, so page 3, row 4 becomes 24. Placeholder rows past the loaded data return
        // early. Two events then go to the parent fragment: "LeftChild" with resultCode 0, then
        // "TVStockDetail" with resultCode 2. Both carry the whole list and the index so the
        // receiver can step through the items.
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                AppInfo.TVCenterItemClick = true;
                AppInfo.TVPageUpDwon = false;

                position += (nowPage - 1) * 10;
                if (position >= itemData.size()) {
                    return;
                }

                Intent FirstChild = new Intent();
                Bundle FirstChildData = new Bundle();
                FirstChildData.putString("EventType", "LeftChild");

                // ChildPage is 7 for market type "01" except code "POW00", and 7 for "02"; every
                // other item gets 8.
                if(itemData.get(position).marketType.equals("01") && !itemData.get(position).code.equals("POW00"))
                {
                    FirstChildData.putInt("ChildPage", 7);
                }
                else if(itemData.get(position).marketType.equals("02"))
                {
                    FirstChildData.putInt("ChildPage", 7);
                }
                else
                {
                    FirstChildData.putInt("ChildPage", 8);
                }

                //存入自選所有商品
                FirstChildData.putBoolean("isFromFinanceList", true);
                FirstChildData.putParcelableArrayList("ItemSet", itemData);
                FirstChildData.putInt("ItemPosition", position);

                FirstChild.putExtra("EventChange",
                        FirstChildData);

                if (getParentFragment() != null) {
                    getParentFragment().onActivityResult(0, 0, FirstChild);
                }

                Intent SecondChild = new Intent();
                Bundle SecondChildData = new Bundle();
                SecondChildData.putString("EventType",
                        "TVStockDetail");

                SecondChildData.putParcelableArrayList("ItemSet", itemData);
                SecondChildData.putInt("ItemPosition", position);
                SecondChild.putExtra("EventChange",
                        SecondChildData);

                if (getParentFragment() != null) {
                    getParentFragment().onActivityResult(0, 2, SecondChild);
                }
            }
        });

        // Runs once, after the first layout: the list takes focus only when the last action was an
        // item click; otherwise it is made unfocusable so focus stays on the paging controls. The
        // listener removes itself with the pre-16 or the newer API, depending on the SDK level.
        contentList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(AppInfo.TVCenterItemClick) {
                    contentList.setFocusable(true);
                    contentList.requestFocus();
                } else {
                    contentList.setFocusable(false);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    contentList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    contentList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Widths are 0 until layout, so the page column is measured here once and the button
        // sizing is posted to the handler.
        changePageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    changePageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    changePageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                rightWidth = changePageLayout.getWidth();
                rightHeight = changePageLayout.getHeight();
                handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);
            }
        });

        return layout_2;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActionBar().hide();
        // Slot 1 serves the list: focus, left and right all give the list focus on the UI thread,
        // and cancel makes it unfocusable.
        STVFrameMenu.setOnKeyListener(1, new TVFocusInterface() {
            @Override
            public void onFocus() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        contentList.setFocusable(true);
                        contentList.requestFocus();
                    }
                });
            }

            @Override
            public void onKeyUp() {

            }

            @Override
            public void onKeyDown() {

            }

            @Override
            public void onKeyLeft() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentList.setFocusable(true);
                        contentList.requestFocus();
                    }
                });
            }

            @Override
            public void onKeyRight() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentList.setFocusable(true);
                        contentList.requestFocus();
                    }
                });
            }

            @Override
            public void onCancelFocus() {
                contentList.setFocusable(false);
            }

            @Override
            public void onBackKey() {

            }
        });

        // Slot 2 serves the paging buttons: focus and right go to page down on the first page and
        // to page up elsewhere. Up and down move to the matching button only when that direction
        // still has a page.
        STVFrameMenu.setOnKeyListener(2, new TVFocusInterface() {
            @Override
            public void onFocus() {
                if (nowPage == 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageDownBtn.setFocusable(true);
                            pageDownBtn.requestFocus();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageUpBtn.setFocusable(true);
                            pageUpBtn.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onKeyUp() {
                if (nowPage != 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageUpBtn.setFocusable(true);
                            pageUpBtn.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onKeyDown() {
                if (nowPage != allPageCount) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageDownBtn.setFocusable(true);
                            pageDownBtn.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onKeyLeft() {
            }

            @Override
            public void onKeyRight() {

                if (nowPage == 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageDownBtn.setFocusable(true);
                            pageDownBtn.requestFocus();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageUpBtn.setFocusable(true);
                            pageUpBtn.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onCancelFocus() {
                pageUpBtn.setFocusable(false);
                pageDownBtn.setFocusable(false);
            }

            @Override
            public void onBackKey() {

            }
        });

        // When the add-stock board reports a change, the saved list is read again and queried
        // without scheduling the delayed list reset.
        TVAddStockSoftBoard.setListener(new TVAddStockSoftBoardInterface() {
            @Override
            public void onUserInput(final String str) {
            }

            @Override
            public void onRefresh(String ofID, String postfix) {

                setDefaultData();
                queryCustomStock(false);

            }
        });

        // First query; isRegister true also schedules a list reset 500 ms later.
        queryCustomStock(true);
    }

    /**
     * Undoes what this fragment set up: the board listener, push subscriptions, the push observer
     * and pending handler messages. Dropping the messages stops the handler from touching the
     * destroyed views. isOrignal is reset so the next answer seeds originalPositionList again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        TVAddStockSoftBoard.setListener(null);
        function.switchDelayHint(false);
        deregisterMarketProduct();
        NetworkManager.getInstance().removeObserver(callbackPush);
        handler.removeCallbacksAndMessages(null);
        isOrignal = true;

        if (matketStocks != null) {
            for (int i = 0; i < matketStocks.length; i++) {
                matketStocks[i][2] = "NO";
            }
        }

        STVFrameMenu.setOnKeyListener(1, null);
        STVFrameMenu.setOnKeyListener(2, null);
    }

    /**
     * nowPage is not saved here; after a restore it comes from the "SelfNowPage" argument read in
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("ItemSet", itemData);
        outState.putBundle("Position", mPosition);
        outState.putBundle("mName", mName);
        outState.putBundle("mItemPositionTable", mItemPositionTable);

        outState.putInt("count", count);
    }

    /**
     * Works in two modes: before productRow and contentValues exist it shows placeholders from
     * mPositionList, and afterwards it shows one page of quote rows.
     */
    public class TVFinanceAdapter extends BaseAdapter {
        @Override
        public int getCount() {

            // Placeholder mode shows at most ten rows. Data mode shows ten rows on every page but
            // the last, which shows divideCount; 23 items on page 3 give 3.
            if (productRow == null || contentValues == null || productRow.length == 0) {

                if (mPositionList != null) {

                    if (mPositionList.length < ONE_PAGE_ITEM_MAX_NUM) {
                        return mPositionList.length;
                    }

                    return ONE_PAGE_ITEM_MAX_NUM;
                }

                return 0;
            } else {
                if (nowPage != allPageCount) {
                    return ONE_PAGE_ITEM_MAX_NUM;
                } else {
                    return divideCount;
                }
            }
        }

        @Override
        public Object getItem(int position) {

            // Turns the page row into an index into productRow; while no rows exist, an empty
            // STKItem is returned.
            position += (nowPage - 1) * ONE_PAGE_ITEM_MAX_NUM;
            if (productRow == null) {
                return new STKItem();
            } else {
                return productRow[position];
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is the row within the page, not the index into itemData.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // position of the row within all items
            int itemIndex = position + (nowPage - 1) * ONE_PAGE_ITEM_MAX_NUM;
            // Row views are recycled: a new view is inflated and its child views cached in a
            // ViewHolder tag, and a reused view reads that tag back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.tv_quotes_exchangerate_layout, parent, false);

                // The system list selector background gives the row a pressed and focused
                // highlight for D-pad navigation.
                convertView
                        .setBackgroundResource(android.R.drawable.list_selector_background);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        mColumnHeight));


                holder.nameText = (TextView) convertView
                        .findViewById(R.id.product_name);
                holder.dealText = (TextView) convertView
                        .findViewById(R.id.coindeal_number);
                holder.upDnText = (TextView) convertView
                        .findViewById(R.id.coinupdn_number);
                holder.rangeText = (TextView) convertView
                        .findViewById(R.id.coinrange_number);
                holder.simpleText = (DratetoTextView) convertView
                        .findViewById(R.id.coinsimple_number);

                holder.kBarView = (KBar) convertView.findViewById(R.id.tv_inter_view_kbar);
                holder.nameLightView = convertView.findViewById(R.id.namelight_range);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Placeholder mode indexes mPositionList with the page row directly and shows the
            // saved name with "--" in the three value columns.
            if (productRow == null || contentValues == null || productRow.length == 0) {
                STKItem item = (STKItem) mCustomItemData.get(mPositionList[position]);

                UICalculator.setAutoText(holder.nameText, item.name,
                        mColumnNameWidth,
                        UICalculator.getRatioWidth(activity, 12), Color.WHITE);

                UICalculator.setAutoText(holder.dealText, "--", mColumnEachWidth,
                        UICalculator.getRatioWidth(activity, 10));

                UICalculator.setAutoText(holder.upDnText, "--", mColumnEachWidth,
                        UICalculator.getRatioWidth(activity, 10));

                UICalculator.setAutoText(holder.rangeText, "--", mColumnEachWidth,
                        UICalculator.getRatioWidth(activity, 10));

            } else {
                UICalculator.setAutoText(holder.nameText, productRow[itemIndex].name,
                        mColumnNameWidth,
                        UICalculator.getRatioWidth(activity, 12), Color.WHITE);

                UICalculator.setAutoText(holder.dealText,
                        contentValues[itemIndex][0], mColumnEachWidth,
                        UICalculator.getRatioWidth(activity, 10));

                UICalculator.setAutoText(holder.upDnText,
                        contentValues[itemIndex][1], mColumnEachWidth,
                        UICalculator.getRatioWidth(activity, 10));

                UICalculator.setAutoText(holder.rangeText,
                        contentValues[itemIndex][2], mColumnEachWidth,
                        UICalculator.getRatioWidth(activity, 10));

                // "+" or "*" colours the three value columns red, "-" or "/" green, and "=" or any
                // other flag yellow.
                if (productRow[itemIndex].upDnFlag.equals("+")||
                        productRow[itemIndex].upDnFlag.equals("*")) {
                    holder.rangeText.setTextColor(Color.RED);
                    holder.dealText.setTextColor(Color.RED);
                    holder.upDnText.setTextColor(Color.RED);
                } else if (productRow[itemIndex].upDnFlag.equals("-") ||
                        productRow[itemIndex].upDnFlag.equals("/")) {
                    holder.rangeText.setTextColor(Color.GREEN);
                    holder.dealText.setTextColor(Color.GREEN);
                    holder.upDnText.setTextColor(Color.GREEN);
                } else if (productRow[itemIndex].upDnFlag.equals("=")) {
                    holder.rangeText.setTextColor(Color.YELLOW);
                    holder.dealText.setTextColor(Color.YELLOW);
                    holder.upDnText.setTextColor(Color.YELLOW);
                } else {
                    holder.rangeText.setTextColor(Color.YELLOW);
                    holder.dealText.setTextColor(Color.YELLOW);
                    holder.upDnText.setTextColor(Color.YELLOW);
                }

                // The single-volume column draws its value itself from the item field named by the
                // "STARTDAY" key.
                holder.simpleText.setStkItemKey("STARTDAY");
                holder.simpleText.setSTKItem(itemData.get(itemIndex));
                holder.simpleText.setTextSize(UICalculator.getRatioWidth(activity, 10));
                holder.simpleText.invalidate();

                holder.kBarView.setVisibility(View.VISIBLE);
                // The K bar receives the limit-up and limit-down prices only when MarketType says
                // the item has them; otherwise it gets "0" for both.
                if (itemData.get(itemIndex) != null) {
                    if (MarketType.hasUpAndDownPrice(itemData.get(itemIndex))) {
                        holder.kBarView.setData(itemData.get(itemIndex).open,
                                itemData.get(itemIndex).deal,
                                itemData.get(itemIndex).hi,
                                itemData.get(itemIndex).low,
                                itemData.get(itemIndex).yClose,
                                itemData.get(itemIndex).upPrice,
                                itemData.get(itemIndex).downPrice);
                    } else {
                        holder.kBarView.setData(itemData.get(itemIndex).open,
                                itemData.get(itemIndex).deal,
                                itemData.get(itemIndex).hi,
                                itemData.get(itemIndex).low,
                                itemData.get(itemIndex).yClose,
                                "0",
                                "0");
                    }
                }

            }

            // Tags the underline view with the page row so the animation can relate it to its row.
            holder.nameLightView.setTag(position);
            return convertView;
        }
    }

    private class ViewHolder {
        //Kbar
        KBar kBarView;
        //商品
        TextView nameText;
        //成交
        TextView dealText;
        //漲跌
        TextView upDnText;
        //幅度
        TextView rangeText;
        //單量
        DratetoTextView simpleText;
        //亮光
        View nameLightView;
    }

    /**
     * Page 1 disables only page up, so with a single page page down stays enabled and is held back
     * by the nowPage < allPageCount check in its click listener. The last page disables only page
     * down, and any middle page enables both.
     */
    protected void updatePageButtons() {
        if (nowPage == 1) {
            pageUpBtn.setEnabled(false);
            pageDownBtn.setEnabled(true);
        } else {
            if (nowPage == allPageCount) {
                pageUpBtn.setEnabled(true);
                pageDownBtn.setEnabled(false);
            } else {
                pageUpBtn.setEnabled(true);
                pageDownBtn.setEnabled(true);
            }
        }
    }

    /**
     * Linear search that returns the first item whose code matches, or null. A null code never
     * matches.
     */
    private STKItem findItemByCode(ArrayList<STKItem> items, String code) {
        for (int i = 0; i < items.size(); i++) {
            if (code != null && code.equals(items.get(i).code))
                return items.get(i);
        }
        return null;
    }

    /**
     * Copies the item's current fields into its row, stamps the push time, and then refreshes all
     * three cached strings with isPush true so a changed visible row flashes. position must index
     * both productRow and itemData.
     */
    private void updateProductRow(int position) {
        if (productRow == null || contentValues == null) {
            return;
        }

        if (productRow.length == 0)
            return;

        productRow[position].idCode = itemData.get(position).code;
        productRow[position].Buy = itemData.get(position).deal;
        productRow[position].name = itemData.get(position).name;
        productRow[position].upDnPrice = itemData.get(position).upDnPrice;
        productRow[position].range = itemData.get(position).range;
        productRow[position].upDnFlag = itemData.get(position).upDnFlag;
        productRow[position].rangeColor = Color.WHITE;
        productRow[position].lastPushTime = System.currentTimeMillis();

        for (int subType = 0; subType < 3; subType++) {
            dataStringhandle(productRow, position, subType, true);
        }

    }

    /**
     * Rebuilds both caches from itemData at the same indexes. The new contentValues cells start
     * null, so dataStringhandle fills them without the value-change flags.
     */
    private void createProductRow() {
        productRow = new CrossExchangeProductRow[itemData.size()];
        for (int i = 0; i < itemData.size(); i++) {
            productRow[i] = new CrossExchangeProductRow();
            productRow[i].idCode = itemData.get(i).code;
            productRow[i].Buy = itemData.get(i).deal;
            productRow[i].name = itemData.get(i).name;
            productRow[i].upDnPrice = itemData.get(i).upDnPrice;
            productRow[i].range = itemData.get(i).range;
            productRow[i].rangeColor = Color.WHITE;
            productRow[i].upDnFlag = itemData.get(i).upDnFlag;
            productRow[i].RowSelectedBGColor = SELECTED_BACKGROUND_COLOR;
            productRow[i].ColSelectedBGColor = SELECTED_BACKGROUND_COLOR;
            productRow[i].BGColor = SELECTED_BACKGROUND_COLOR;
        }
        contentValues = new String[itemData.size()][3];
        for (int index = 0; index < itemData.size(); index++) {
            for (int subType = 0; subType < 3; subType++) {
                dataStringhandle(productRow, index, subType);
            }
        }
    }

    /**
     * Always passes isPush true, so the cached cell is filled or compared as for a push.
     */
    private void dataStringhandle(CrossExchangeProductRow[] rowClass, int index, int column) {
        dataStringhandle(rowClass, index, column, true);
    }

    /**
     * For the given column, a cached string that differs from the row's value is replaced, and
     * with isPush the row is marked updated and flashName set. A null cell is filled without
     * marking. A value of "0" is shown as "0.00", or "0.00%" for range. For example, a cached deal
     * of "12.5" and a pushed "12.6" set both flags and store "12.6".
     */
    private void dataStringhandle(CrossExchangeProductRow[] rowClass, int index, int column, boolean isPush) {
        rowClass[index].isUpdate = false;
        flashName = false;
        switch (column) {
            case 0:
                // 成交價
                if (contentValues[index][column] != null && !contentValues[index][column].equals(rowClass[index].Buy)) {
                    if (isPush) {
                        rowClass[index].isUpdate = true;
                        flashName = true;
                    }
                    contentValues[index][column] = rowClass[index].Buy;
                } else if (contentValues[index][column] == null) {
                    contentValues[index][column] = rowClass[index].Buy;
                }
                if (contentValues[index][column].equals("0"))
                    contentValues[index][column] = "0.00";
                break;
            case 1:
                // 漲跌
                if (contentValues[index][column] != null && !contentValues[index][column].equals(rowClass[index].upDnPrice)) {

                    if (isPush) {
                        rowClass[index].isUpdate = true;
                        flashName = true;
                    }
                    contentValues[index][column] = rowClass[index].upDnPrice;
                } else if (contentValues[index][column] == null) {
                    contentValues[index][column] = rowClass[index].upDnPrice;
                }

                if (contentValues[index][column].equals("0"))
                    contentValues[index][column] = "0.00";
                break;
            case 2:
                // 幅度
                if (contentValues[index][column] != null && !contentValues[index][column].equals(rowClass[index].range)) {
                    if (isPush) {
                        rowClass[index].isUpdate = true;
                        flashName = true;
                    }
                    contentValues[index][column] = rowClass[index].range;
                } else if (contentValues[index][column] == null) {
                    contentValues[index][column] = rowClass[index].range;
                }

                if (contentValues[index][column].equals("0"))
                    contentValues[index][column] = "0.00%";
                break;
            default:
                contentValues[index][column] = "--";
                break;
        }

        //最終篩選先判斷需觀察true的推播資料是否為顯示區，再判斷為真為假
        if (index >= contentList.getFirstVisiblePosition() + ((nowPage - 1) * ONE_PAGE_ITEM_MAX_NUM) &&
                index < (contentList.getFirstVisiblePosition() + ((nowPage - 1) * ONE_PAGE_ITEM_MAX_NUM) + contentList.getChildCount())) {

            int viewPosition = (index - (contentList.getFirstVisiblePosition() + ((nowPage - 1) * ONE_PAGE_ITEM_MAX_NUM)));
            ViewHolder holder = (ViewHolder) contentList.getChildAt(viewPosition).getTag();
            // Underlines the name when this call saw a change, and only if the row is flagged
            // updated or was pushed less than 1.5 s ago.
            if (isPush && (productRow[index].isUpdate
                    || ((System.currentTimeMillis() - productRow[index].lastPushTime) < UNDER_LINE_ANIMATION_TIME))) {
                if (holder.nameLightView != null && flashName) {
                    FinanceListUtility.doUnderLineAnimation(productRow[index], holder.nameLightView, UNDER_LINE_ANIMATION_TIME);
                }
            }
        }

    }

    /**
     * The observer is added only while the view exists and is not already registered, so the
     * repeated calls after each market answer add it once. mPosition and mName are rebuilt from
     * itemData order, so push indexes match the table. The codes go to the push service, and
     * AppInfo.centerPushProduct keeps them for deregistration.
     */
    private void addPushObserver() {
        if (itemData == null) {
            return;
        }

        function.showProgressDialog();
        if (itemData.size() > 0) {


            if (getView() != null && !NetworkManager.getInstance().hasObserver(callbackPush))
                NetworkManager.getInstance().addObserver(callbackPush);

            String[] sendCodes = new String[itemData.size()];
            mPosition.clear();
            mName.clear();

            for (int i = 0; i < itemData.size(); i++) {
                sendCodes[i] = itemData.get(i).code;
                mPosition.putInt(itemData.get(i).code, i);
                mName.putString(itemData.get(i).code, itemData.get(i).name);
            }

            PublishTelegram.getInstance()
                    .register("P", sendCodes, false,
                            AppInfo.pushProduct);
            AppInfo.centerPushProduct = sendCodes;
        }
        function.dismissProgressDialog();
    }

    /**
     * Builds a comma list from AppInfo.centerPushProduct, leaving out entries equal to
     * AppInfo.pushProduct, and deregisters it from the server of each market in registerMarket.
     * String.split drops the trailing empty entry, so "01,02," gives two markets; the length check
     * skips the single empty entry that the initial "" produces.
     */
    private void deregisterMarketProduct() {
        // 刪除自選股Push的訂閱
        if (registerMarket != null) {

            StringBuilder besidePublish = new StringBuilder();

            if (AppInfo.centerPushProduct != null) {
                for (int j = 0; j < AppInfo.centerPushProduct.length; j++) {
                    if (!AppInfo.centerPushProduct[j]
                            .equals(AppInfo.pushProduct)) {
                        besidePublish.append(AppInfo.centerPushProduct[j]);
                        besidePublish.append(",");
                    }

                }
            }
            String[] marketArray = registerMarket.split(",");

            for (int i = 0; i < marketArray.length; i++) {
                if (marketArray[i].length() > 0) {
                    PublishTelegram instance = PublishTelegram.getInstance();
                    instance.deregister(
                            instance.getServerNameFromMarketType(
                                    marketArray[i], false),
                            besidePublish.toString());
                }
            }
        }
    }

    /**
     * Handled cases return true, except HANDLER_RESET_LAYOUT, which breaks and reaches the final
     * return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_LISTVIEW_RESET:
                    financeAdapter.notifyDataSetChanged();
                    return true;
                case HANDLER_REGISTER_PUSH:
                    addPushObserver();
                    return true;
                // arg1 is the row index to copy from itemData before the redraw.
                case HANDLER_UPDATE_DATA:
                    if (financeAdapter != null) {
                        updateProductRow(msg.arg1);
                        financeAdapter.notifyDataSetChanged();
                    }
                    return true;
                // Merges one market's answer. In the first pass, previous rows keep their order if
                // their code is still in the custom list, take the new answer when one exists, and
                // are dropped when the answer has an error. The second pass appends new codes. For
                // example, previous A and B with answer B' and C' gives A, B', C'.
                case HANDLER_HANDLE_DATA:
                    mItemData = tempItemData;
                    ArrayList<STKItem> previousItemData = itemData;
                    itemData = new ArrayList<>();

                    // Rows answered earlier by other markets keep their place while their code is
                    // still in the custom list; rows of this market take the new answer.
                    for (int i = 0; i < previousItemData.size(); i++) {
                        STKItem previous = previousItemData.get(i);
                        if (!mCustomItemData.containsKey(previous.code))
                            continue;
                        STKItem answered = findItemByCode(mItemData, previous.code);
                        if (answered == null)
                            itemData.add(previous);
                        else if (answered.error == null)
                            itemData.add(answered);
                    }

                    for (int i = 0; i < mItemData.size(); i++) {
                        if (mItemData.get(i).error == null) {
                            if (findItemByCode(itemData, mItemData.get(i).code) == null)
                                itemData.add(mItemData.get(i));
                            mName.putString(mItemData.get(i).code, mItemData.get(i).name);
                        }
                    }

                    // Positions are rewritten with putInt only; entries for codes no longer
                    // present stay in the bundle.
                    for (int i = 0; i < itemData.size(); i++)
                        mItemPositionTable.putInt(itemData.get(i).code, i);

                    // 23 items give 2 full pages plus 3 rows, so 3 pages with divideCount 3. 0
                    // items give allPageCount 0 and divideCount 10, and nowPage is clamped to
                    // max(0, 1) = 1.
                    count = itemData.size();
                    allPageCount = count / ONE_PAGE_ITEM_MAX_NUM;
                    divideCount = count % ONE_PAGE_ITEM_MAX_NUM;
                    if (divideCount != 0)
                        allPageCount++;
                    else if (divideCount == 0)
                        divideCount = ONE_PAGE_ITEM_MAX_NUM;
                    if (nowPage > allPageCount) {
                        nowPage = Math.max(allPageCount, 1);
                        updatePageButtons();
                    }

                    UICalculator.setAutoText(pageCount,
                            "" + nowPage, mColumeCountWidth,
                            UICalculator.getRatioWidth(activity, 10));
                    UICalculator.setAutoText(totalCount,
                            "" + allPageCount, mColumeCountWidth,
                            UICalculator.getRatioWidth(activity, 10));
                    // Runs after the counts are set, so the adapter's next pass sees arrays sized
                    // to the merged list.
                    createProductRow();

                    return true;
                // After the redraw, focus goes to page down on the first page and to page up on
                // the last page; middle pages leave focus where it is.
                case HANDLER_ADAPTER_REFRESH:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            financeAdapter.notifyDataSetChanged();
                            if (nowPage == 1) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageDownBtn.setFocusable(true);
                                        pageDownBtn.requestFocus();
                                    }
                                });
                            } else if (nowPage == allPageCount) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageUpBtn.setFocusable(true);
                                        pageUpBtn.requestFocus();
                                    }
                                });
                            }
                        }
                    });
                    return true;
                case HANDLER_LISTVIEW_FOCUS:
                    contentList.setFocusable(true);
                    contentList.requestFocus();
                    return true;

                // Each button is two thirds of the measured column width wide and twice that width
                // high, with text at half the width in pixels. For a 60 px column that gives 40 x
                // 120 px and 30 px text, with one character per line.
                case HANDLER_RESET_LAYOUT:
                    ViewGroup.LayoutParams lp = pageUpBtn.getLayoutParams();
                    lp.width = rightWidth * 2 / 3;
                    lp.height = rightWidth * 2;
                    pageUpBtn.setLayoutParams(lp);
                    pageUpBtn.setText("上\n一\n頁");
                    pageUpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightWidth / 2);

                    lp = pageDownBtn.getLayoutParams();
                    lp.width = rightWidth * 2 / 3;
                    lp.height = rightWidth * 2;
                    pageDownBtn.setLayoutParams(lp);
                    pageDownBtn.setText("下\n一\n頁");
                    pageDownBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightWidth / 2);

                    break;
            }

            return false;
        }
    });

    /**
     * pushAlarm parses the first item of the push packet and acts only on codes in mPosition. It
     * restores the name, merges the fields into the item found through mItemPositionTable, and
     * posts HANDLER_UPDATE_DATA with the row index so the row refresh runs on the handler. After
     * addPushObserver, both bundles map codes to itemData indexes.
     */
    private IObserver callbackPush = new IObserver() {
        @Override
        public void pushAlarm(String server, String code, byte[] data) {
            STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH,
                    CommonUtility.copyByteArray(data)).list.get(0);
            if (mPosition.containsKey(item.code)) {
                int position = mPosition.getInt(item.code);
                item.name = mName.getString(item.code);
                STKItem currentItem = itemData.get(mItemPositionTable.getInt(item.code));
                STKItemUtility.updateItem(currentItem, item);
                itemData.set(position, currentItem);
                Message message = Message.obtain();
                message.arg1 = position;
                message.what = HANDLER_UPDATE_DATA;
                handler.sendMessage(message);
            }
        }

        // Passes every push message on, then reads the seventh "@@" field of the second ";"
        // section as a code and resets the list when that code is shown. A message too short to
        // parse is caught and only printed.
        @Override
        public void pushMessage(String server, String message) {
            function.setPushMessage(activity, message);
            try {
                String[] fields = message.split(";")[1].split("@@");
                if (mPosition != null && mPosition.containsKey(fields[6])) {
                    handler.sendEmptyMessage(HANDLER_LISTVIEW_RESET);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The code list is read from the V3 store only when V3 custom data exists; names and market
     * types come from the V2 arrays by the same index. When an array is shorter than the code
     * list, the out-of-range access is caught and stkName set to null, so later items fall back to
     * their code as the name.
     */
    private void setDefaultData() {
        gid = DBUtility.loadData(activity, "GID_" + CommonInfo.prodID + "_"
                + CommonInfo.uniqueID);

        if (CustomStockUtilityV3.getCustomStockData(activity) != null) {
            mPositionList = CustomStockUtilityV3
                    .getCustomList(activity).getStringArray(gid);
        } else {
            mPositionList = null;
        }
        originalPositionList = mPositionList;

        // With no list, an existing bundle is emptied; otherwise a new bundle replaces it.
        if (mPositionList == null && mCustomItemData != null)
            mCustomItemData.clear();
        else
            mCustomItemData = new Bundle();

        if (mPosition != null)
            mPosition.clear();
        else
            mPosition = new Bundle();

        if (mPositionList != null) {
            String[] stkName = null;
            String[] marketTypeArray = null;

            stkName = CustomStockUtilityV2.getStockNameArray(activity, gid);
            marketTypeArray = CustomStockUtilityV2.getStockMarketTypeArray(activity, gid);


            for (int i = 0; i < mPositionList.length; i++) {
                STKItem itemSet = new STKItem();
                itemSet.code = mPositionList[i];

                if (stkName == null) {
                    itemSet.name = mPositionList[i];
                } else {
                    try {
                        itemSet.name = stkName[i];

                        if(marketTypeArray != null) {
                            itemSet.name2 = CommonUtility.getStkName2(stkName[i], marketTypeArray[i], itemSet);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        stkName = null;
                        itemSet.name2 = null;
                    }
                }

                mCustomItemData.putParcelable(mPositionList[i], itemSet);
                mPosition.putInt(mPositionList[i], i);
            }

        }

    }

    /**
     * getMarketStocks groups the codes by market, and one quote telegram is sent per market with a
     * non-empty code string. Each successful answer with rows replaces tempItemData, rebuilds
     * mPosition in answer order, records the market, saves the stock info and posts merge, row
     * refresh and push registration. The handler runs them in that order. Answers with a non-zero
     * gateway or peter code, or with no rows, change nothing.
     */
    private void queryCustomStock(final boolean isRegister) {

        if (mPositionList != null) {
            PublishTelegram instance = PublishTelegram.getInstance();
            matketStocks = instance.getMarketStocks(mPositionList);

            int transId = 0;
            for (int i = 0; i < matketStocks.length; i++) {
                if (matketStocks[i][1].length() > 0) {
                    final int marketIndex = i;

                    transId = instance.send(
                            instance.getServerNameFromMarketType(
                                    matketStocks[i][0], true),
                            FunctionTelegram.getInstance().getSTK(matketStocks[i][1], null),
                            new ICallback() {

                                @Override
                                public void callback(TelegramData data) {
                                    function.dismissProgressDialog();
                                    if (data.gatewayCode == 0
                                            && data.peterCode == 0) {

                                        STKItemArray itemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
                                                CommonUtility.copyByteArray(data.content));

                                        //取得合計
                                        total = itemArray.total;
                                        count = itemArray.count;
                                        // Ceiling of total over len; totalPage is only stored.
                                        totalPage = (int) Math.ceil((double) total / (double) len);

                                        if (count > 0) {
                                            tempItemData = itemArray.list;
                                            String[] stocks = new String[tempItemData.size()];
                                            mPosition.clear();

                                            if (originalPositionList == null)
                                                originalPositionList = new String[tempItemData.size()];
                                            originalItemData = new ArrayList<STKItem>();
                                            for (int index = 0; index < tempItemData.size(); index++) {
                                                originalItemData.add(tempItemData.get(index));
                                                stocks[index] = tempItemData.get(index).code;
                                                mPosition.putInt(tempItemData.get(index).code, index);
                                                if (isOrignal)
                                                    originalPositionList[index] = tempItemData.get(index).code;
                                            }
                                            isOrignal = false;
                                            // indexOf is a substring test, so a market already in
                                            // the string is not added again; "" becomes "01," and
                                            // then "01,02,".
                                            if (registerMarket.indexOf(matketStocks[marketIndex][0]) == -1)
                                                registerMarket += matketStocks[marketIndex][0] + ",";
                                            // 儲存自選股開盤所需即時查詢資訊
                                            CustomStockUtilityV2.saveCustomerListStockInfo(activity, gid, itemArray.list);

                                            handler.sendEmptyMessage(HANDLER_HANDLE_DATA);
                                            handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                                            handler.sendEmptyMessage(HANDLER_REGISTER_PUSH);

                                        }
                                    }

                                }

                                @Override
                                public void callbackTimeout() {
                                    ToastUtility.showMessage(activity,
                                            messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                    function.dismissProgressDialog();
                                }
                            });
                }
            }

            // transId holds the value of the most recent send; a negative value is shown through
            // getErrorMessage and the progress dialog is closed.
            if (transId < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(transId));
                function.dismissProgressDialog();
            }
        } else {
            function.dismissProgressDialog();
        }

        // Only the first query schedules this reset, 500 ms later, so the list redraws even before
        // any answer arrives.
        if (true == isRegister) {
            handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500);
        }
    }
}
