/*
 * Shows a TV screen split into a switchable custom-stock group header, a paged list of the stock
 * names in the chosen group, and previous/next page buttons. Startup runs in order: onCreate loads
 * the saved group id and its name, code and market arrays; onCreateView builds and sizes the
 * views; onActivityCreated sends quote queries. Each quote reply saves the returned stock info,
 * reloads the arrays and posts messages to the Handler, which recomputes page counts and refreshes
 * the adapter. The adapter reads the shared fields nowPage, allPageCount, divideCount,
 * isClickGroup and nameArray directly, so any change to them shows up on the next
 * notifyDataSetChanged. Remote-key listeners move focus between the header, the list and the page
 * buttons.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

/**
 * TV custom-stock list with group selection and paging.
 */
public class TV_ComplexChoose extends BaseFragment {

    //debug有關參數
    private final boolean DEBUG = false;

    //基本參數
    private static String TAG = TV_ComplexChoose.class.getSimpleName();
    /**
     * Rows per page for the page count math and getItem; the click handler and getView use a
     * literal 10 for the same offset, so all of them must stay equal.
     */
    private final int ONE_PAGE_ITEM_MAX_NUM = 10;  //1 page max item count
    /**
     * isClickGroup switches the adapter into group-list mode, where rows are group labels instead
     * of stocks. isFocusGroup records that the header holds focus, so a down key can hand focus
     * back to the list.
     */
    private boolean isClickGroup = false, isFocusGroup = false;//已經點選自選群組或是 自選群組列表取得focus
    /**
     * Group-name table from CustomStockUtilityV2; the code only checks it for null, and the label
     * text itself comes from AppInfo.selfGroup.
     */
    private Bundle mCustomGroupName;    //自選群組名稱紀錄
    /**
     * Group ids in list order; in group mode a row position indexes this array to pick the new
     * nowGid.
     */
    private String[] mGidArray;         // 自選編號紀錄（字串陣列）
    /**
     * Parallel arrays for the current group, indexed by the absolute item position (row plus page
     * offset). nameArray also sets the row count and whether the list can take focus.
     */
    private String[] nameArray, codeArray, marketTypeArray; //商品名稱，商品代碼，市場別
    /**
     * Key used for the persisted selection, the custom-list bundle, the saved stock info and the
     * AppInfo.selfGroup label.
     */
    private String nowGid; //目前選定的自選群組編號
    /**
     * mColumnHeight is one twelfth of the screen height, for example 1080 / 12 = 90 px per row.
     */
    private int ScreenWidth, ScreenHeight, mColumnHeight; //屏幕尺寸與列高
    /**
     * Built in HANDLE_DATA and passed whole to the parent with the absolute position, so the next
     * screen can step through every stock in the group.
     */
    private ArrayList<STKItem> mItemData; //右側內容顯示物件
    private ComplexChooseAdapter adapter;

    //元件
    private View layout_2; //Main layout;
    /**
     * The two page buttons are TextViews styled as buttons; nowPageTxt and allPageTxt show
     * "current" and "total" page numbers.
     */
    private TextView nowGroup, nextPageButton, prePageButton, nowPageTxt, allPageTxt;    //next page , early page;
    private ListView contentList; //listView content
    private RelativeLayout leftTopLayout, leftLayout;
    /**
     * Right column that holds the page buttons; its measured size drives the button sizing in
     * HANDLER_RESET_LAYOUT.
     */
    private LinearLayout rightlayout;
    /**
     * Arrow drawn left of the group label to show that the header opens a list.
     */
    private Drawable drawableDown;     //下拉的三角形

    //Handler參數
    private final int  HANDLER_LISTVIEW_RESET = 0;
    /**
     * Message codes for the Handler below; each case runs on the Handler's thread, and the
     * UI-touching ones also wrap their work in runOnUiThread.
     */
    private final int HANDLER_UPDATE_DATA = 1;
    private final int HANDLER_HANDLE_DATA = 2;
    private final int HANDLER_ADAPTER_REFRESH = 3;
    private final int HANDLER_PAGE_REFRESH = 4;
    private final int HANDLER_RESET_LAYOUT = 5;
    private final int HANDLER_FIRST_ITEM = 6;

    //商品頁面計算
    private int count = 0, nowPage = 1, allPageCount = 1, divideCount = 0, total = 0, totalPage = 0,
        rightWidth, rightHeight, len, queryCount; //預設要用得，10個商品1page


    /**
     * Builds the view tree, sizes the columns from the screen size and wires the click, selection,
     * key and layout listeners. It relies on onCreate having already set nowGid and the arrays.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScreenWidth = (int) UICalculator.getWidth(this.activity);
        ScreenHeight = (int) UICalculator.getHeight(this.activity);
        // Rows use a fixed height so ten rows fit in the list area of a 1/12-screen-height grid.
        mColumnHeight = (int) (UICalculator.getHeight(this.activity)/12f);
        drawableDown = getResources().getDrawable(R.drawable.large_icons_w_down);
        // Arrow is square, both sides taken from the same ratio width.
        drawableDown.setBounds(0, 0, (int) UICalculator.getRatioWidth(this.activity, 7), (int) UICalculator.getRatioWidth(this.activity, 7));   // 大小為7
        // Loads mPositionList for nowGid, which queryCustomStock needs before onActivityCreated
        // sends the queries.
        setDefaultData();
        actionBar().hide();

        layout_2 = inflater.inflate(R.layout.tv_complexchoose_rightlayout, container, false);
        layout_2.setBackgroundColor(0xFF383838);
        leftLayout = (RelativeLayout) layout_2.findViewById(R.id.cpleft_content_layout);
        rightlayout = (LinearLayout) layout_2.findViewById(R.id.cpchange_page_layout);
        leftTopLayout = (RelativeLayout) layout_2.findViewById(R.id.change_group_layout);
        nowGroup = (TextView) layout_2.findViewById(R.id.now_group_choose);
        // A negative padding pulls the arrow drawable 50 px into the text area, so it sits close
        // to the label.
        nowGroup.setCompoundDrawablePadding(-50);
        nowGroup.setCompoundDrawables(drawableDown,null,null,null);

        // AppInfo.selfGroup is filled in onCreate, so the label can be looked up here for the
        // saved nowGid.
        if (mCustomGroupName != null) {
            UICalculator.setAutoText(nowGroup, AppInfo.selfGroup.getString(nowGid), ScreenWidth / 10, (int) UICalculator.getRatioWidth(this.activity, 10));
        }

        adapter = new ComplexChooseAdapter();
        contentList = (ListView)layout_2.findViewById(R.id.show_all_product_listView);
        // The list starts unfocusable; focus reaches it only through the key listeners or
        // HANDLER_FIRST_ITEM.
        contentList.setFocusable(false);
        contentList.setCacheColorHint(Color.TRANSPARENT);
        // A transparent selector hides the default highlight, drawn on top so the row content is
        // not tinted.
        contentList.setSelector(R.drawable.tv_for_transparent_drawable);
        contentList.setDrawSelectorOnTop(true);

        contentList.setAdapter(adapter);
        // Records the highlighted row (0-based within the page) so onKeyUp can tell when the
        // cursor is on the first row.
        contentList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            adapter.setCurrentPosition(position);
        }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In group mode a click selects a group: page resets to 1, the id is persisted
                // under the same key onCreate loads, all arrays and the position list are
                // reloaded, and quotes are queried again.
                if(isClickGroup){
                    isClickGroup = false;
                    nowPage = 1;

                    nowGid = mGidArray[position];
                    // The key joins product and unique ids, so each combination remembers its own
                    // last group.
                    DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, nowGid);
                    nameArray = CustomStockUtilityV2.getStockNameArray(activity, nowGid);
                    codeArray = CustomStockUtilityV3.getStockCodeArray(activity, nowGid);
                    marketTypeArray = CustomStockUtilityV2.getStockMarketTypeArray(activity, nowGid);
                    // Must be reloaded before setDefaultData and queryCustomStock, since both read
                    // mPositionList.
                    mPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(nowGid);

                    if (mCustomGroupName != null) {
                        UICalculator.setAutoText(nowGroup, AppInfo.selfGroup.getString(nowGid), ScreenWidth / 10, (int) UICalculator.getRatioWidth(activity, 10));
                    }
                    setDefaultData();
                    queryCustomStock(true);
                }else{
                    // Converts the on-page row to an index into the full arrays, for example row 4
                    // on page 3 gives 4 + 2 * 10 = 24.
                    int lastPosition = position +(nowPage-1)*10;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("EventType", "LeftChild");
                    // ChildPage 7 is chosen only when the market type is "01" and the code is not
                    // "POW00"; every other item gets 8.
                    if(marketTypeArray[lastPosition].equals("01") && !codeArray[lastPosition].equals("POW00"))
                        bundle.putInt("ChildPage", 7);
                    else
                        bundle.putInt("ChildPage", 8);

                    bundle.putBoolean("isFromFinanceList", true);
                    bundle.putParcelableArrayList("ItemSet", mItemData);
                    bundle.putInt("ItemPosition", lastPosition);

                    // Sends the detail-page event to the parent fragment through onActivityResult
                    // with result code 0.
                    intent.putExtra("EventChange", bundle);
                    if(getParentFragment() != null)
                        getParentFragment().onActivityResult(0, 0, intent);

                    // A second event with result code 4 carries the same item set and position
                    // under the "TVComplexPrice" type.
                    Intent cIntent = new Intent();
                    Bundle cBundle = new Bundle();
                    cBundle.putBoolean("isToComplex", true);
                    cBundle.putString("EventType", "TVComplexPrice");
                    cBundle.putParcelableArrayList("ItemSet", mItemData);
                    cBundle.putInt("ItemPosition", lastPosition);
                    cIntent.putExtra("EventChange", cBundle);
                    getParentFragment().onActivityResult(0, 4, cIntent);
                    // After one second focus is put back on the list, so the remote cursor returns
                    // to it after the parent reacts.
                    handler.sendEmptyMessageDelayed(HANDLER_FIRST_ITEM, 1000);
                }
            }
    });

        prePageButton = (TextView) layout_2.findViewById(R.id.cppage_up_btn);
        nextPageButton = (TextView) layout_2.findViewById(R.id.cppage_down_btn);
        nowPageTxt = (TextView) layout_2.findViewById(R.id.cppage_countA_txt);
        allPageTxt = (TextView) layout_2.findViewById(R.id.cppage_countC_txt);

        ViewGroup.LayoutParams leftLayoutParams = leftLayout.getLayoutParams();
        // Left column takes a tenth of the width, for example 192 px on a 1920 px screen; group
        // labels are fitted to this width.
        leftLayoutParams.width = ScreenWidth/10;
        leftLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        leftLayout.setLayoutParams(leftLayoutParams);

        ViewGroup.LayoutParams rightLayoutParams = rightlayout.getLayoutParams();
        // Right column is 3.5% of the width, 1920 * 35 / 1000 = 67 px; the page labels are fitted
        // to the same width.
        rightLayoutParams.width = ScreenWidth * 35/1000;
        rightLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rightlayout.setLayoutParams(rightLayoutParams);

        ViewGroup.LayoutParams groupLayoutParams = leftTopLayout.getLayoutParams();
        groupLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Header height is one fourteenth of the screen, for example 1080 / 14 = 77 px.
        groupLayoutParams.height = ScreenHeight/14;
        leftTopLayout.setLayoutParams(groupLayoutParams);

        leftTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click toggles between group list and stock list; the adapter and page
                // labels are then redrawn to match the new mode.
                if(isClickGroup)
                    isClickGroup = false;
                else
                    isClickGroup = true;
                handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
                handler.sendEmptyMessage(HANDLER_PAGE_REFRESH);
            }
        });

        prePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 1 the button does nothing; otherwise it steps back and redraws the rows
                // for the new page.
                if (nowPage > 1) {
                    nowPage--;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nowPageTxt.setText(nowPage + "");
                        }
                    });
                    handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
                    handler.sendEmptyMessage(HANDLER_PAGE_REFRESH);
                }
            }
        });
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Forward paging stops at allPageCount, which HANDLE_DATA computes. Unlike the
                    // previous button, this path does not post a page-label refresh.
                    if(nowPage < allPageCount) {
                        nowPage++;
                        activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nowPageTxt.setText(nowPage + "");
                        }
                        });
                     handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
                    }
            }
        });

        // contentList responds to key events
        STVFrameMenu.setOnKeyListener(4, new TVFocusInterface() {
            @Override
            public void onKeyRight() {
                // Left and right keys behave the same: with no stocks the header takes focus,
                // otherwise the list does.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null array and an empty array are handled alike, because neither gives
                        // the list rows to focus.
                        if (nameArray == null) {
                            isFocusGroup = true;
                            leftTopLayout.setFocusable(true);
                            leftTopLayout.requestFocus();
                            contentList.setFocusable(false);
                        } else if (nameArray.length == 0) {
                            isFocusGroup = true;
                            leftTopLayout.setFocusable(true);
                            leftTopLayout.requestFocus();
                            contentList.setFocusable(false);
                        } else {
                            contentList.setFocusable(true);
                            contentList.requestFocus();
                        }
                    }
                });
            }

            @Override
            public void onKeyLeft() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nameArray == null) {
                            isFocusGroup = true;
                            leftTopLayout.setFocusable(true);
                            leftTopLayout.requestFocus();
                            contentList.setFocusable(false);
                        } else if (nameArray.length == 0) {
                            isFocusGroup = true;
                            leftTopLayout.setFocusable(true);
                            leftTopLayout.requestFocus();
                            contentList.setFocusable(false);
                        } else {
                            contentList.setFocusable(true);
                            contentList.requestFocus();
                        }
                    }
                });
            }

            @Override
            public void onBackKey() {
            }

            @Override
            public void onFocus() {
                // Entering this area always focuses the list, even when it has no rows.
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
            public void onKeyUp() {
                // Up from the first row of the page leaves the list for the group header.
                if (adapter.getCurrentPosition() == 0){
                    isFocusGroup = true;
                    leftTopLayout.setFocusable(true);
                    leftTopLayout.requestFocus();
                    contentList.setFocusable(false);
                }


            }

            @Override
            public void onKeyDown() {
                // Down leaves the header only if the header took focus through these listeners,
                // shown by isFocusGroup.
                if(isFocusGroup){
                    isFocusGroup = false;
                    leftTopLayout.setFocusable(false);
                    contentList.setFocusable(true);
                    contentList.requestFocus();
                }
            }
        });

        // page buttons respond to key events
        STVFrameMenu.setOnKeyListener(5, new TVFocusInterface() {

            @Override
            public void onKeyRight() {
                // On page 1 there is no earlier page, so the next button takes focus; on later
                // pages the previous button does.
                if (nowPage == 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextPageButton.setFocusable(true);
                            nextPageButton.requestFocus();
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prePageButton.setFocusable(true);
                            prePageButton.requestFocus();
                        }
                    });

                }
            }

            @Override
            public void onKeyLeft() {

            }

            @Override
            public void onBackKey() {

            }

            @Override
            public void onFocus() {
                // Focus enters on the same button that onKeyRight picks for the current page.
                if (nowPage == 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextPageButton.setFocusable(true);
                            nextPageButton.requestFocus();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prePageButton.setFocusable(true);
                            prePageButton.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onCancelFocus() {

                // Both buttons lose focusability so the remote cursor cannot rest on them while
                // this area is inactive.
                prePageButton.setFocusable(false);
                nextPageButton.setFocusable(false);
            }

            @Override
            public void onKeyUp() {
                // Up moves to the previous button only when an earlier page exists.
                if (nowPage != 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prePageButton.setFocusable(true);
                            prePageButton.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onKeyDown() {
                // Down moves to the next button unless the current page is the last one.
                if(nowPage != allPageCount)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextPageButton.setFocusable(true);
                            nextPageButton.requestFocus();
                        }
                    });

            }
        });

        // read the right panel size once laid out, then size the page buttons
        rightlayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {

                // removeOnGlobalLayoutListener exists from API 16; older systems use the earlier
                // method name. Removing the listener makes the sizing run only after the first
                // layout pass.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    rightlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }else{
                    rightlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Width and height are real only after layout, which is why they are read here and
                // not in onCreateView.
                rightWidth = rightlayout.getWidth();
                rightHeight = rightlayout.getHeight();

                // Button sizing runs through the Handler after this callback returns.
                handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);
            }
        });

        return layout_2;
    };

    /**
     * Sends the first quote query once the fragment's views exist, since the reply handlers redraw
     * the adapter and labels.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        actionBar().hide();
        queryCustomStock(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loads the group tables and, on a fresh start, the persisted group and its arrays; on
        // restore it takes them from the bundle that onSaveInstanceState fills.
        super.onCreate(savedInstanceState);

        this.messageProperties = CommonUtility.getMessageProperties(activity);
        this.configProperties = CommonUtility.getConfigProperties(activity);
        mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity, EnumSet.CustomListType.ALL); //自選目錄名稱
        ArrayList<String> gidArray = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);

        if (savedInstanceState == null) {
            // Reads the same key that a group click writes, so the last chosen group comes back on
            // a fresh start.
            nowGid = DBUtility.loadData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
            mGidArray = gidArray.toArray(new String[gidArray.size()]);
            nameArray = CustomStockUtilityV2.getStockNameArray(activity, nowGid);
            codeArray = CustomStockUtilityV3.getStockCodeArray(activity, nowGid);
            marketTypeArray = CustomStockUtilityV2.getStockMarketTypeArray(activity, nowGid);

        } else {
            // These keys must match the ones written in onSaveInstanceState.
            nowGid = savedInstanceState.getString("gid");
            mGidArray = savedInstanceState.getStringArray("mGidArray");
            nameArray = savedInstanceState.getStringArray("nameArray");
            codeArray = savedInstanceState.getStringArray("codeArray");
            marketTypeArray = savedInstanceState.getStringArray("marketTypeArray");
        }
        //Group display names
        AppInfo.selfGroup.putString("1", "自選一");
        // Labels for group ids "1" to "5", used by the header and by group-mode rows, which look
        // up position + 1.
        AppInfo.selfGroup.putString("2", "自選二");
        AppInfo.selfGroup.putString("3", "自選三");
        AppInfo.selfGroup.putString("4", "自選四");
        AppInfo.selfGroup.putString("5", "自選五");
    }

    //Save state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the group id and the arrays; page and mode are not saved, so a restore
        // reopens on page 1 in stock mode.
        super.onSaveInstanceState(outState);
        outState.putString("gid", nowGid);
        outState.putStringArray("mGidArray", mGidArray);
        outState.putStringArray("nameArray", nameArray);
        outState.putStringArray("codeArray", codeArray);
        outState.putStringArray("marketTypeArray", marketTypeArray);
    }

    /**
     * Single dispatch point for list refresh, page math, label updates, button sizing and delayed
     * focus. Handled codes return true; any other code returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                // Both reset and update just redraw the list; UPDATE_DATA also checks the adapter,
                // since it may be posted by queryCustomStock.
                case HANDLER_LISTVIEW_RESET:
                    adapter.notifyDataSetChanged();
                    break;
                case HANDLER_UPDATE_DATA:
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                    break;

                case HANDLER_HANDLE_DATA:
                    // Rebuilds the item list from the current arrays, then recomputes the page
                    // count and the number of rows on the last page.
                    mItemData = new ArrayList<STKItem>();
                    if (mCustomGroupName != null)
                        UICalculator.setAutoText(nowGroup, AppInfo.selfGroup.getString(nowGid), ScreenWidth / 10, (int) UICalculator.getRatioWidth(activity, 10));
                    if(nameArray != null){
                         count = nameArray.length;
                    }else{
                         count = 0;
                    }

                    // Example: 23 items give 23 / 10 = 2 and 23 % 10 = 3, so allPageCount becomes
                    // 3 and the last page shows 3 rows. With 5 items, 0 becomes 1 page of 5 rows.
                    allPageCount = count/ONE_PAGE_ITEM_MAX_NUM;
                    divideCount = count % ONE_PAGE_ITEM_MAX_NUM;
                    if (divideCount != 0) {
                        if(allPageCount < 1)
                            allPageCount = 1;
                         else
                             allPageCount++;

                    }else if (divideCount == 0){
                        divideCount = 10;
                    }

                    UICalculator.setAutoText(nowPageTxt, nowPage+"", ScreenWidth*35/1000, UICalculator.getRatioWidth(activity, 10));
                    UICalculator.setAutoText(allPageTxt, allPageCount+"", ScreenWidth*35/1000,UICalculator.getRatioWidth(activity, 10));

                    // Items follow codeArray, and the name falls back to the code when nameArray
                    // is null.
                    if(codeArray != null){
                        for (int i = 0; i < codeArray.length; i++) {
                            STKItem item = new STKItem();
                            item.code = codeArray[i];
                            item.name = nameArray != null ? nameArray[i] : codeArray[i];
                            // The try covers marketTypeArray being null or shorter than codeArray;
                            // that item keeps no market type and is still added.
                            try {
                                item.marketType = marketTypeArray[i];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mItemData.add(item);
                        }
                    }

                    break;
                case HANDLER_ADAPTER_REFRESH:
                    // After a redraw, a group with no stock names sends focus to the header, so
                    // the remote cursor never stays on an empty list.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            if(nameArray == null){
                                isFocusGroup = true;
                                leftTopLayout.setFocusable(true);
                                leftTopLayout.requestFocus();
                                contentList.setFocusable(false);
                            }else if(nameArray.length == 0){
                                isFocusGroup = true;
                                leftTopLayout.setFocusable(true);
                                leftTopLayout.requestFocus();
                                contentList.setFocusable(false);
                            }
                        }
                    });
                    break;

                case HANDLER_PAGE_REFRESH:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // In group mode the labels show 1 of 1, since all group labels fit on
                            // one page.
                            if(isClickGroup){
                                UICalculator.setAutoText(nowPageTxt, "1", ScreenWidth*35/1000, UICalculator.getRatioWidth(activity, 10));
                                UICalculator.setAutoText(allPageTxt,"1", ScreenWidth*35/1000,UICalculator.getRatioWidth(activity, 10));
                            }else{
                                UICalculator.setAutoText(nowPageTxt, nowPage+"", ScreenWidth*35/1000, UICalculator.getRatioWidth(activity, 10));
                                UICalculator.setAutoText(allPageTxt, allPageCount+"", ScreenWidth*35/1000,UICalculator.getRatioWidth(activity, 10));
                            }
                        }
                        });
                    break;

                // Sizes both page buttons from the measured right column. For example, with width
                // 67: button width 44, height 134 and text size 33 px, with one character per
                // line.
                case HANDLER_RESET_LAYOUT:
                    ViewGroup.LayoutParams preButton = prePageButton.getLayoutParams();
                    preButton.width = rightWidth*2/3;
                    preButton.height = rightWidth*2;
                    prePageButton.setLayoutParams(preButton);
                    prePageButton.setText("上\n一\n頁");
                    prePageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightWidth/2);
                    ViewGroup.LayoutParams nexButton = nextPageButton.getLayoutParams();
                    nexButton.width = rightWidth*2/3;
                    nexButton.height = rightWidth*2;
                    nextPageButton.setLayoutParams(nexButton);
                    nextPageButton.setText("下\n一\n頁");
                    nextPageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightWidth/2);
                    break;

                // Posted one second after a stock click, to put focus back on the list.
                case HANDLER_FIRST_ITEM:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentList.setFocusable(true);
                            contentList.requestFocus();
                        }
                    });
                    break;

                default:
                    return false;
            }
            return true;
        }
    });

    //取得選定自選群組的商品名稱代碼
    private void queryCustomStock(boolean updateUI) {
        // Sends one quote query per market group that mPositionList splits into; a group with an
        // empty code string is skipped. Each reply hides the progress dialog and, if it has data,
        // saves it and reloads the name and code arrays before posting the redraw messages.
        if (mPositionList != null) {
            //Find out matket type
            PublishTelegram telegram = PublishTelegram.getInstance();
            matketStocks = telegram.getMarketStocks(mPositionList);
            // ret keeps the return value of the last send in the loop; a negative value shows an
            // error toast and closes the progress dialog.
            int ret = 0;

            //Send the Telegram
            for (int i = 0; i < matketStocks.length; i++) {
                if(matketStocks[i][1].length() > 0){
                    ret = telegram.send(telegram.getServerNameFromMarketType(matketStocks[i][0], true), FunctionTelegram.getInstance().getSTK(matketStocks[i][1], null), new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            progressDialogHelper.dismissProgressDialog();
                            // Data is used only when both returned codes are 0; in other cases the
                            // redraw messages are still posted, so the list shows whatever was
                            // stored before.
                            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                                STKItemArray stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));
                                total = stkArray.total;
                                queryCount = stkArray.count;
                                totalPage = (int)Math.ceil((double)total/(double)len);
                                // Stock info is saved under nowGid before the arrays are reloaded,
                                // because the getters read that saved data. marketTypeArray is not
                                // reloaded here.
                                if (queryCount > 0) {
                                    CustomStockUtilityV2.saveCustomerListStockInfo(activity, nowGid, stkArray.list);
                                    nameArray = CustomStockUtilityV2.getStockNameArray(activity, nowGid);
                                    codeArray =CustomStockUtilityV3.getStockCodeArray(activity, nowGid);
                                }
                            }
                            handler.sendEmptyMessage(HANDLER_HANDLE_DATA);
                            handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
                        }

                        @Override
                        public void callbackTimeout() {
                            // A timeout shows the configured message and closes the dialog, but
                            // posts no redraw.
                            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            progressDialogHelper.dismissProgressDialog();
                        }
                    });
                }
            }
            if (ret < 0) {
                ToastUtility.showMessage(activity, errorMessage(ret));
                progressDialogHelper.dismissProgressDialog();
            }
        }else{
            progressDialogHelper.dismissProgressDialog();
        }

        // When updateUI is true, a redraw is posted 500 ms later whatever the queries return.
        if (true == updateUI)
            handler.sendEmptyMessageDelayed(HANDLER_UPDATE_DATA, 500);
    }

    //歸零必要資料 自選編碼/ 自選編碼內容/取得所有自選群組編碼
    private String[] mPositionList;
    /**
     * Market and code pairs from getMarketStocks; index 0 picks the server, index 1 is the code
     * string sent in the query.
     */
    private String[][] matketStocks;

    /**
     * Loads mPositionList for nowGid, or null when no custom stock data exists, then walks it in
     * parallel with nameArray and marketTypeArray.
     */
    private void setDefaultData() {
        if (CustomStockUtilityV3.getCustomStockData(activity) != null) {
            mPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(nowGid);
        } else {
            mPositionList = null;
        }
        //將自選編號的商品資訊物件化(STKItem code name name2)
        if (mPositionList != null) {
            for (int i = 0; i < mPositionList.length; i++) {
                STKItem stkItem = new STKItem();
                stkItem.code = mPositionList[i];
                // Without names, each item's name is its code.
                if (nameArray == null) {
                    stkItem.name = mPositionList[i];
                } else {
                    try {
                        stkItem.name = nameArray[i];
                        if (marketTypeArray != null)
                            stkItem.name2 = CommonUtility.getStkName2(nameArray[i], marketTypeArray[i], stkItem);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        nameArray = null;
                        stkItem.name2 = null;
                    }
                }

            }
        }

    }


    /**
     * Reads the fragment's fields for every call, so it shows group labels or the current page of
     * stock names depending on isClickGroup and nowPage.
     */
    private class ComplexChooseAdapter extends BaseAdapter {
        private int currentPosition = 0;
        @Override
        public int getCount() {
            // Group mode always lists five rows, matching the five labels set in onCreate. Stock
            // mode lists 10 rows on every page but the last, which shows divideCount rows.
            if (isClickGroup)
                return 5;
            else if (nameArray == null || nameArray.length == 0)
                return 0;
            else if (nowPage != allPageCount)
                return 10;
            else
                return divideCount;
        }

        @Override
        public Object getItem(int position) {
            if (isClickGroup) {
                // Group mode uses position+1 as the key, the same as getView, since the keys
                // start at "1".
                return AppInfo.selfGroup.getString((position + 1) + "");
            } else {
                int finalPosition = position + (nowPage - 1) * ONE_PAGE_ITEM_MAX_NUM;
                return nameArray != null ? nameArray[finalPosition] : "";
            }
        }

        /**
         * Row index within the page, last set by the list's item-selected listener.
         */
        public int getCurrentPosition() {return  currentPosition;}

        public void setCurrentPosition(int currentPosition) {this.currentPosition = currentPosition;}

        @Override
        public long getItemId(int position) {
            // Ids are page-relative positions, not absolute indexes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Same offset as the click handler: page 2, row 0 reads item 10.
            int finalPosition = position + (nowPage -1)*10;
            ViewHolder holder ;
            // New rows get the fixed mColumnHeight and a holder; recycled rows reuse the holder
            // stored in their tag.
            if(convertView == null) {
                holder = new ViewHolder();

                convertView = activity.getLayoutInflater().inflate(R.layout.tv_choose_group_showproduct, viewGroup, false);

                AbsListView.LayoutParams lps = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,mColumnHeight);

                convertView.setLayoutParams(lps);

                holder.productName = (TextView) convertView.findViewById(R.id.show_product_name);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // Group rows show labels for keys position + 1, so row 0 shows group "1".
            if(isClickGroup){
                UICalculator.setAutoText(holder.productName, AppInfo.selfGroup.getString(position+1+""), ScreenWidth / 10, (int) UICalculator.getRatioWidth(activity, 10));
            }else {
                // With no names the recycled row keeps its old text; getCount already returns 0 in
                // that case.
                if(nameArray != null&& nameArray.length != 0) {
                    UICalculator.setAutoText(holder.productName, nameArray[finalPosition], ScreenWidth / 10, (int) UICalculator.getRatioWidth(activity, 10));
                }
            }

            return convertView;
        }
    }

    /**
     * Caches the name TextView so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView productName;
    }
}
