/*
 * Shows a paged list of stocks dropped by a smart tracking strategy across days, with live quotes.
 * onResume posts HANDLER_SET_TELEGRAM, which requests one page of stock codes either for a list of
 * customized uids (sendTelegram) or for one strategy uid (writeStrategyMatch), chosen by
 * otherPageClickBool. Either reply rebuilds mData and the code-to-row map mPosition, then queues a
 * page-label update, a redraw pass and queryStockRDX, whose reply fills quotes and starts push
 * updates. Pushes reach handleQueryData through handlerData, which merges them into mData by row
 * index and repaints visible rows. Paging changes nowPage, clears mPosition and repeats the
 * request.
 */
package com.drateto.function.mtksmart;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.Command;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.RD2Smart;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RD2Parser;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.telegram.utility.RD2Telegram;
import com.drateto.telegram.utility.RDXTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmartSettingObj;
import com.drateto.variable.object.WSStrategyCustom;
import com.drateto.variable.object.WSStrategyMatch;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * 智能追蹤(跨日)(已排除)
 * 
 */
public class SmartCrossDayAlreadyDel extends BaseFragment
{
    private final static String TAG = SmartCrossDayAlreadyDel.class.getSimpleName();
    /**
     * When true, sendTelegram logs the joined stock id string; nothing in this class changes it.
     */
    private static boolean DEBUG = false;

    private ListView crossDayListView;
    private int widthValue, heightValue;
    /**
     * Row models in display order for the current page; a row's index here is the value mPosition
     * stores for its code, and fieldSb uses the same index.
     */
    private ArrayList<STKItem> mData;
    private ContentCrossDayAdapter adapter;

    // 頁籤計算
    private int nowPage = 0;
    /**
     * Page count from the server's maxPages in the latest reply; nowPage is zero-based, so valid
     * pages run from 0 to totalPage - 1 and the label shows nowPage + 1.
     */
    private int totalPage = 1;
    /**
     * Rows requested per page; sent as the row argument of both strategy requests together with
     * nowPage.
     */
    private final static int NUMS_PER_PAGE = 50;
    /**
     * sendTelegram splits this on commas and parses each part as an int, while writeStrategyMatch
     * drops one trailing comma and parses the rest as a single int, so the value must be numeric
     * in the form the chosen path expects or Integer.parseInt throws.
     */
    private String allUid = "";//上一頁deleteUid
    /**
     * Set by checkToShowOtherPrice when the strategy setting has a non-empty first otherPrice
     * entry; the header click handler ignores taps while it is false.
     */
    private boolean haveOtherPrice = false;
    private Button nextPageBtn;
    private Button prePageBtn;
    private TextView nowPageTxt;
    /**
     * Extra numeric fields per row from writeStrategyMatch, aligned with mData by index; getView
     * shows element 0 of a row's array in the alternate column. It stays null on the sendTelegram
     * path, which getView checks before reading it.
     */
    private ArrayList<float[]> fieldSb;

    /**
     * Header toggle state: when true getView hides the range text and status icon and shows the
     * alternate value column, and the header shows otherPrice[0] in place of the column title.
     */
    private boolean isClick = false;

    /**
     * Market grouping of the current codes: column 0 is a market type and column 1 a code string
     * for that market. Kept as a field because queryStock's callbacks read it later through their
     * captured index.
     */
    private String[][] matketStocks;

    /**
     * Comma-terminated list of market types registered for push by queryStock, for example "A,B,";
     * deregisterMarketProduct splits it to undo each registration.
     */
    private String registerMarket = "";
    /**
     * Gate read by cb3: push batches arriving while this is false are dropped. Set true by
     * queryStock's reply and by callbackPushRDX just before it posts.
     */
    private boolean canPush = false;

    private View actionBar;
    private DratetoActionBarButton back, actionEdit, actionAdd;
    private DratetoTextView actionTitle;
    /**
     * Read from the SMART_OTHER_PAGE_ENTER argument; true routes requests to writeStrategyMatch
     * and enables the other-price header, false routes them to sendTelegram.
     */
    private boolean otherPageClickBool = false;
    /**
     * Holds the items from the last queryStockRDX reply so callbackPushRDX can parse keyed pushes
     * against them; created lazily by whichever of the two callbacks runs first.
     */
    private RDXParser.PushStks mPushStks;

    private FinanceRowLayout barLayout;
    private View layout_2;
    private TextView txtProduct, txtNowPrice, txtOtherPrice, txtSelfChoose;
    private PercentRelativeLayout bottomLayout;
    private int defaultBgColor = 0xff111416;
    private DratetoDialog dialog;
    /**
     * Stock codes of the current page in row order, split from the server reply; while it is null,
     * queryStock and queryStockRDX just dismiss the progress dialog.
     */
    private String[] mPositionList;
    /**
     * Maps each stock code to its row index in mData; push handlers use it to find the row and to
     * drop pushes for codes not on the page. Saved with the instance state and cleared before each
     * paging action so codes from the old page cannot match.
     */
    private Bundle mPosition;
    /**
     * Row height in pixels, scaled from 40 by UICalculator.getRatioWidth; several icon, margin and
     * padding sizes below are fractions of it.
     */
    private int listItemHeight;
    private RelativeLayout otherPriceLayout;
    private ImageView haveOtherPriceImg;
    /**
     * what codes for the handler below. handlerData instead carries the target row index in what,
     * so these values must not be mixed up with messages sent to it.
     */
    private final int HANDLER_SET_TELEGRAM = 0;
    private final int HANDLER_UPDATE_PAGE_AND_TIME = 1;
    private final int HANDELR_SEND_DETAIL_DATA = 2;
    private final int HANDLER_REFRESH_NEXT_LIST_DATA = 3;
    private final int HANDLER_REFRESH_LAST_LIST_DATA = 4;
    private final int HANDLER_UPDATE_PAUSE_DATA = 5;
    private final int HANDLER_ADAPTER_UPDATE = 7;

    /**
     * Serializes paging, requests and redraws on the Looper of the thread that builds the
     * fragment, so network callbacks post here instead of touching views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SET_TELEGRAM:
                    if (otherPageClickBool) {
                        writeStrategyMatch();
                    } else {
                        sendTelegram();
                    }
                    return true;
                case HANDLER_UPDATE_PAGE_AND_TIME:
                    // The label shows a one-based page: nowPage 0 with totalPage 3 gives "1/3".
                    // Button states are refreshed in the same step so they match the new totals.
                    int tempPage1 = nowPage + 1;
                    UICalculator.setAutoText(nowPageTxt, tempPage1 + "/" + totalPage, widthValue / 5,
                            UICalculator.getRatioWidth(activity, 12));
                    switchSmartButtonStatus();
                    return true;
                case HANDELR_SEND_DETAIL_DATA:
                    queryStockRDX();
                    return true;
                case HANDLER_REFRESH_NEXT_LIST_DATA:
                    int tempPage2 = nowPage + 1;
                    // Moves forward only while another page exists: with totalPage 3, nowPage 1
                    // gives 2 < 3 and advances to index 2, while nowPage 2 gives 3 < 3 and nothing
                    // happens.
                    if ((tempPage2) < totalPage) {
                        nowPage = nowPage + 1;
                        // Cleared before the new request so the reply rebuilds the code map from
                        // scratch; pushes for old codes then fail the containsKey checks.
                        mPosition.clear();
                        // 呈送telegram
                        handler.sendEmptyMessage(HANDLER_SET_TELEGRAM);
                        if (adapter.getCount() > 0) {
                            // Scrolls to the top while the old page is still displayed; the new
                            // rows arrive later through the request callback.
                            crossDayListView.setSelection(0);
                        }
                    }
                    return true;
                case HANDLER_REFRESH_LAST_LIST_DATA:
                    int tempPage3 = nowPage + 1;
                    // Goes back only when nowPage is above 0; on the first page nowPage + 1 is 1
                    // and the check fails.
                    if ((tempPage3) > 1) {
                        nowPage = nowPage - 1;
                        mPosition.clear();
                        handler.sendEmptyMessage(HANDLER_SET_TELEGRAM);
                        if (adapter.getCount() > 0) {
                            crossDayListView.setSelection(0);
                        }
                    }
                    return true;
                case HANDLER_UPDATE_PAUSE_DATA:
                    // Runs the fresh placeholder items through handleQueryData with isPush false,
                    // which stores each one at its mapped row (replacing, not merging) and
                    // repaints visible rows, so the old page's values are cleared before quotes
                    // arrive.
                    for (STKItem item : mData) {
                        int position = mPosition.getInt(item.code);
                        handleQueryData(position, item, false);
                    }
                    return true;
                case HANDLER_ADAPTER_UPDATE:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return true;
            }
            return false;
        }
    });
    /**
     * Receives push updates once queryStockRDX has added it. Keys containing "_C" past their first
     * character are parsed against the items kept in mPushStks; other pushes are parsed directly
     * and kept only when the first item's code is on the current page.
     */
    private IObserver callbackPushRDX = new IObserver() {

        @Override
        public void pushMessage(String key, String message) {
            host.setPushMessage(activity, message);
        }

        @Override
        public void pushAlarm(String key, String contentType, byte[] response) {
            STKItemArray stks = null;
            if (mPushStks == null) {
                mPushStks = new RDXParser.PushStks();
            }
            // Keeps the text after the first "_C": a key such as "X_C123" becomes "123". A key
            // starting with "_C" gives index 0 and falls through to the direct-parse branch.
            if (key.indexOf("_C") > 0) {
                key = key.substring(key.indexOf("_C")+2);
                stks = mPushStks.parseSTK(key, contentType, CommonUtility.copyByteArray(response));
            } else {
                stks = RDXParser.parseSTK(RDXParser.ParserType.PUSH, CommonUtility.copyByteArray(response));
                // Only the first parsed item is checked against mPosition; when its code is not on
                // this page the whole batch is discarded.
                STKItem item = stks.list.get(0);
                if (mPosition.containsKey(item.code)) {
                } else {
                    stks = null;
                }
            }
            if (stks != null) {
                Log.d(TAG, "stks.list.size() "+stks.list.size());
                canPush = true;// 確保資料不會蓋回去
                Message msg = new Message();
                // what carries the row of the first item; cb3 uses it directly for one-item
                // batches and looks up positions itself for larger ones.
                msg.what = mPosition.getInt(stks.list.get(0).code);
                msg.obj = stks;
                handlerData.sendMessage(msg);
            }
        }
    };
    /**
     * Handles full query replies from queryStock and queryStockRDX: every item is written to its
     * mapped row with isPush false, replacing the row object, then the list is redrawn. The
     * message's what value is not read here.
     */
    private Handler.Callback cb2 = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            for (STKItem item : ((STKItemArray) msg.obj).list) {
                int position = mPosition.getInt(item.code);
                handleQueryData(position, item, false);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };
    /**
     * Push observer added by queryStock. It parses one push, takes its first item and forwards it
     * to handlerData with the item's row in what, but only if the code is on the current page.
     */
    private IObserver callbackPush = new IObserver() {

        @Override
        public void pushMessage(String key, String message) {
            host.setPushMessage(activity, message);
        }

        @Override
        public void pushAlarm(String key, String contentType, byte[] response) {
            STKItemArray stks = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH,
                    CommonUtility.copyByteArray(response));
            STKItem item = stks.list.get(0);

            if (mPosition.containsKey(item.code)) {
                Message msg = new Message();
                msg.what = mPosition.getInt(item.code);
                msg.obj = item;
                handlerData.sendMessage(msg);
            }
        }
    };
    /**
     * Receives query replies so that replacing rows in mData happens on this handler's Looper
     * rather than inside the network callback.
     */
    private Handler handlerQueryData = new Handler(cb2);
    /**
     * Handles pushes: updates are merged through STKItemUtility.updateItem into the row objects
     * already in mData (isPush true) instead of replacing them.
     */
    private Handler.Callback cb3 = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Drops pushes until a queryStock reply or an RDX push has set canPush.
            if (!canPush) {
                return true;
            }
            int item_position = msg.what;
            STKItemArray item = (STKItemArray) msg.obj;
            // A one-item batch trusts msg.what as the row; larger batches map every code through
            // mPosition, where a missing code yields getInt's default of 0.
            if (item.list.size() == 1) {
                handleQueryData(item_position, item.list.get(0), true);
            } else {
                for (STKItem stk : item.list) {
                    int position = mPosition.getInt(stk.code);
                    handleQueryData(position, stk, true);
                    handleQueryData(position, stk, true);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };
    private Handler handlerData = new Handler(cb3);

    /**
     * Decides whether the header can switch to the other-price view: only on the strategy-match
     * path, and only when the setting for allUid exists, with an empty otherPrice[0] disabling it
     * (black header, hidden marker) and other text enabling it. When the table or setting is
     * missing nothing changes, so haveOtherPrice keeps its value.
     */
    private void checkToShowOtherPrice() {
        if (otherPageClickBool) {
            if (SmartInfo.strategyTable != null) {
                // 取uid
                SmartSettingObj obj = SmartInfo.strategyTable.get(allUid);
                if (obj != null) {
                    if (obj.otherPrice[0].equals("")) {
                        haveOtherPrice = false;
                        txtOtherPrice.setBackgroundColor(Color.BLACK);
                        haveOtherPriceImg.setVisibility(View.GONE);
                    } else {
                        haveOtherPrice = true;
                        txtOtherPrice.setBackgroundColor(0xff1a2125);
                        haveOtherPriceImg.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the uid and mode from the fragment arguments with defaults "" and
        // false and starts an empty code map; a restore takes the same three values saved by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            allUid = arguments.getString("CrossDayDelUid", "");
            otherPageClickBool = arguments.getBoolean("SMART_OTHER_PAGE_ENTER", false);
            mPosition = new Bundle();
        } else {
            allUid = savedInstanceState.getString("CrossDayDelUid");
            otherPageClickBool = savedInstanceState.getBoolean("OtherPageClickBool");
            mPosition = savedInstanceState.getBundle("Position");
        }
        // Screen measurements used for column widths and the bottom bar height; computed here,
        // before onCreateView needs them.
        widthValue = (int) UICalculator.getWidth(activity); // 淨螢幕寬
        heightValue = (int) UICalculator.getHeight(activity);
        listItemHeight = (int) UICalculator.getRatioWidth(activity, 40);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Shows the host's bottom menu but disables it while this page is up.
        host.setBottomMenu();
        host.setBottomMenuEnable(false);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        LayoutInflater inflaterBar = LayoutInflater.from(activity);
        // Builds a custom action bar whose add and edit buttons are hidden; the back button pops
        // this fragment off the back stack.
        actionBar = inflaterBar.inflate(R.layout.smart_choose_actionbar_layout, null);
        // 回上一頁
        back = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_left); // 返回鈕
        back.setText(messageProperties.getProperty("BACK", ""));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        actionTitle = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);
        actionTitle.setTextSize(UICalculator.getRatioWidth(activity, 20));
        actionTitle.setGravity(Gravity.CENTER);
        actionTitle.setText(configProperties.getProperty("SMART_CROSSDAY_TITLE", "跨日已汰除"));
        actionAdd = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_smart_edit);
        actionAdd.setVisibility(View.INVISIBLE);
        actionEdit = (DratetoActionBarButton) actionBar
                .findViewById(R.id.actionbar_smart_addnewcondition);
        actionEdit.setVisibility(View.INVISIBLE);
        getActionBarCompat().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBarCompat().setCustomView(actionBar);
        layout_2 = LayoutInflater.from(activity).inflate(R.layout.smart_crossday_already_delete_layout, container, false);
        // 改變標題position的height
        barLayout = (FinanceRowLayout) layout_2.findViewById(R.id.smart_crossday_bar_layout);
        LinearLayout.LayoutParams paramsBar = (LinearLayout.LayoutParams) barLayout
                .getLayoutParams();
        // Title row height from a ratio width of 16, set through the LinearLayout params the bar
        // already carries, so the cast requires a LinearLayout parent.
        paramsBar.height = (int) UICalculator.getRatioWidth(activity, 16);
        barLayout.setLayoutParams(paramsBar);
        txtProduct = (TextView) layout_2.findViewById(R.id.title_column_name);
        txtProduct.setBackgroundColor(Color.BLACK);
        // Left padding is one fifth of the row height, for example 24 px when listItemHeight is
        // 120.
        txtProduct.setPadding(listItemHeight / 5, 0, 0, 0);
        // Header widths split the screen: product 3/10, now price 1/4, other price 1/4 and
        // self-choose 1/5, so on a 1080 px wide screen they get 324, 270, 270 and 216 px.
        UICalculator.setAutoText(txtProduct, messageProperties.getProperty(
                "SMART_CONTENT_TITLE_PRODUCT", "商品"), widthValue * 3 / 10,
                UICalculator.getRatioWidth(activity, 12));
        txtNowPrice = (TextView) layout_2.findViewById(R.id.title_column_nowprice);
        txtNowPrice.setBackgroundColor(Color.BLACK);
        UICalculator.setAutoText(txtNowPrice, messageProperties.getProperty(
                "SMART_CONTENT_TITLE_NOWPRICE", "現價"), widthValue / 4,
                UICalculator.getRatioWidth(activity, 12));
        txtOtherPrice = (TextView) layout_2.findViewById(R.id.title_column_other_price);
        txtOtherPrice.setBackgroundColor(Color.BLACK);
        UICalculator.setAutoText(txtOtherPrice, messageProperties.getProperty(
                "SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), widthValue / 4,
                UICalculator.getRatioWidth(activity, 12));
        otherPriceLayout = (RelativeLayout) layout_2.findViewById(R.id.other_price_layout);
        haveOtherPriceImg = (ImageView) layout_2.findViewById(R.id.have_other_price_btn);
        RelativeLayout.LayoutParams haveOtherPriceParams = (RelativeLayout.LayoutParams) haveOtherPriceImg
                .getLayoutParams();
        haveOtherPriceParams.height = (int) UICalculator.getRatioWidth(activity, 8);
        haveOtherPriceParams.width = (int) UICalculator.getRatioWidth(activity, 8);
        haveOtherPriceImg.setLayoutParams(haveOtherPriceParams);
        // Must run after txtOtherPrice and haveOtherPriceImg are looked up, because it changes
        // both.
        checkToShowOtherPrice();
        otherPriceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps do nothing unless haveOtherPrice is set; each accepted tap flips isClick,
                // swaps the header between otherPrice[0] and the column title, and posts an
                // adapter refresh so rows swap columns too.
                if (haveOtherPrice) {
                    if (SmartInfo.strategyTable != null) {
                        // 取uid
                        SmartSettingObj obj = SmartInfo.strategyTable.get(allUid);
                        if (obj != null) {
                            isClick = !isClick;
                            if (isClick) {
                                UICalculator.setAutoText(txtOtherPrice, obj.otherPrice[0],
                                        widthValue / 4, UICalculator.getRatioWidth(activity, 12));
                            } else {
                                UICalculator.setAutoText(
                                        txtOtherPrice,
                                        messageProperties.getProperty(
                                                "SMART_CONTENT_TITLE_OTHERPRICE", "幅度"),
                                        widthValue / 4, UICalculator.getRatioWidth(activity, 12));
                            }
                            handler.sendEmptyMessage(HANDLER_ADAPTER_UPDATE);
                        }
                    }
                }
            }
        });
        txtSelfChoose = (TextView) layout_2.findViewById(R.id.title_column_selfchoose);
        txtSelfChoose.setBackgroundColor(Color.BLACK);
        UICalculator.setAutoText(txtSelfChoose, messageProperties.getProperty(
                "SMART_CONTENT_TITLE_SELFCHOOSE", "自選"), widthValue / 5,
                UICalculator.getRatioWidth(activity, 12));

        bottomLayout = (PercentRelativeLayout) layout_2
                .findViewById(R.id.smart_crossday_bottom_layout);
        bottomLayout.setBackgroundColor(defaultBgColor);
        RelativeLayout.LayoutParams paramsBottom = (RelativeLayout.LayoutParams) bottomLayout
                .getLayoutParams();
        // Bottom bar height is 8% of the screen height with integer division: 1920 px gives 15360
        // / 100 = 153 px.
        paramsBottom.height = heightValue * 8 / 100;
        nextPageBtn = (Button) layout_2.findViewById(R.id.next_content_page);
        nextPageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 下一頁
                handler.sendEmptyMessage(HANDLER_REFRESH_NEXT_LIST_DATA);
            }
        });
        prePageBtn = (Button) layout_2.findViewById(R.id.pre_content_page);
        prePageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 上一頁
                handler.sendEmptyMessage(HANDLER_REFRESH_LAST_LIST_DATA);
            }
        });
        nowPageTxt = (TextView) layout_2.findViewById(R.id.now_page_count_txt);
        nowPageTxt.setBackgroundColor(Color.BLACK);
        // Before the first reply this reads "1/1", from nowPage 0 and the default totalPage 1.
        UICalculator.setAutoText(nowPageTxt, (nowPage + 1) + "/" + totalPage, widthValue / 5,
                UICalculator.getRatioWidth(activity, 12));
        nowPageTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Builds one-based labels "1" to totalPage; the dialog opens with nowPage
                // selected.
                String[] menu = new String[totalPage];
                for (int i = 0; i < totalPage; i++) {
                    int tempPage = i + 1;
                    menu[i] = String.valueOf(tempPage);
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", messageProperties
                        .getProperty("PAGE_DOALOG_TITLE", ""));
                bundle.putString("back", messageProperties.getProperty("CLOSE", ""));
                bundle.putStringArray("menu", menu);
                dialog = DialogUtility.showPageAlertDialog(activity, bundle,
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                                dialog.dismiss();
                                // The chosen list index is already the zero-based page number, so
                                // label "3" selects nowPage 2.
                                nowPage = position;
                                mPosition.clear();
                                handler.sendEmptyMessage(HANDLER_SET_TELEGRAM);
                                if (adapter.getCount() > 0) {
                                    crossDayListView.setSelection(0);
                                }
                            }
                        }, nowPage);
                dialog.show();
            }
        });

        crossDayListView = (ListView) layout_2.findViewById(R.id.cross_day_listview);
        // The adapter keeps no list of its own; it reads mData, so changing mData and notifying
        // the adapter is how rows update.
        mData = new ArrayList<STKItem>();
        adapter = new ContentCrossDayAdapter();
        crossDayListView.setAdapter(adapter);
        // listview item click
        crossDayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens stock detail through the host with the whole page's items and the tapped
                // index, so the detail screen receives every row of this page.
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "StockDetail");

                Bundle config = new Bundle();

                //현재 탭에 있는 상품 상세로 보내고...
                config.putParcelableArrayList("ItemSet", mData);
                //현재 탭에서 선택한것 이름은 디테일에서 처리하자....
                config.putInt("ItemPosition", position);
                bundle.putBundle("Config", config);

                host.doFunctionEvent(bundle);
            }
        });

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        deregisterMarketProduct();
        NetworkManager.getInstance().removeObserver(callbackPush);
        NetworkManager.getInstance().removeObserver(callbackPushRDX);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 呈現telegram
        RD2Smart rd2Smart = RD2Smart.getInstance();
        String dateTime = rd2Smart.getSettingFileDateTime();
        SmartInfo.checkSettingFile(rd2Smart.getSettingFileJson(), dateTime);
        handler.sendEmptyMessage(HANDLER_SET_TELEGRAM);// 成立頁籤後再進行呈現telegram
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CrossDayDelUid", allUid);
        outState.putBoolean("OtherPageClickBool", otherPageClickBool);
        outState.putBundle("Position", mPosition);
    }

    /**
     * Splits registerMarket on commas and deregisters each non-empty market type; for "A,B," the
     * split yields "A" and "B" because Java drops trailing empty strings, and the length check
     * skips empty parts such as the one from an empty string.
     */
    private void deregisterMarketProduct() {
        if (registerMarket != null) {
            int length = 0;
            String[] deregisterProductMarket = null;
            deregisterProductMarket = registerMarket.split(",");
            length = deregisterProductMarket.length;
            for (int i = 0; i < length; i++) {
                if (deregisterProductMarket[i].length() > 0) {
                    PublishTelegram.getInstance().deregister(
                            PublishTelegram.getInstance().getServerNameFromMarketType(
                                    deregisterProductMarket[i], false));
                }
            }
        }
    }

    /**
     * 跨日listAdapter
     * 
     */
    private class ContentCrossDayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mData != null) {
                return mData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mData != null) {
                return mData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row. Views are inflated once per recycled row and cached in a ViewHolder tag;
         * each bind then resets visibility, text bindings and the click listener, because a
         * recycled view may still show another row's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater mInflater = activity.getLayoutInflater();
                convertView = mInflater.inflate(R.layout.smart_content_adapter_layout, parent,
                        false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        listItemHeight));
                holder.nameText = (DratetoTextView) convertView.findViewById(R.id.text_name);
                holder.nameText.setStkItemKey("NAME", "Portfolio");
                holder.nameText.setGravity(Gravity.LEFT);
                holder.nameText.setTextSize(UICalculator.getRatioWidth(activity,
                        activity.getResources().getInteger(R.integer.list_two_line_font_size)));
                ViewGroup.MarginLayoutParams lp =
                        (ViewGroup.MarginLayoutParams)holder.nameText.getLayoutParams();
                lp.leftMargin = listItemHeight / 6;
                holder.nameText.setLayoutParams(lp);

                holder.subText1 = (TextView) convertView.findViewById(R.id.text_name_sub_1);
                holder.subText2 = (TextView) convertView.findViewById(R.id.text_name_sub_2);

                holder.nowPriceText = (DratetoTextView) convertView.findViewById(R.id.adapter_nowprice_textview);
                holder.nowPriceText.setGravity(Gravity.RIGHT);
                holder.nowPriceText.setTextSize(UICalculator.getRatioWidth(activity,
                        activity.getResources().getInteger(R.integer.list_two_line_font_size)));
                holder.rangeStatusIcon = (UpDownImage) convertView.findViewById(R.id.smart_range_status_icon);
                holder.rangeText = (DratetoTextView) convertView.findViewById(R.id.adapter_range_textview);
                holder.rangeText.setGravity(Gravity.RIGHT);
                holder.rangeText.setTextSize(UICalculator.getRatioWidth(activity,
                        activity.getResources().getInteger(R.integer.list_two_line_font_size)));
                holder.otherPriceText = (TextView) convertView
                        .findViewById(R.id.adapter_otherprice_textview);
                holder.otherPriceText.setGravity(Gravity.CENTER);
                holder.selfChooseImg = (ImageView) convertView
                        .findViewById(R.id.adapter_selfchoose_textview);
                RelativeLayout.LayoutParams selfChooseImgParams = (RelativeLayout.LayoutParams) holder.selfChooseImg
                        .getLayoutParams();
                selfChooseImgParams.height = (int) UICalculator.getRatioWidth(activity, 25);
                selfChooseImgParams.width = (int) UICalculator.getRatioWidth(activity, 25);
                holder.selfChooseImg.setLayoutParams(selfChooseImgParams);
                RelativeLayout.LayoutParams rangeStatusIconParams = (RelativeLayout.LayoutParams) holder.rangeStatusIcon
                        .getLayoutParams();
                rangeStatusIconParams.height = listItemHeight * 5 / 12;
                rangeStatusIconParams.width = listItemHeight * 5 / 12;
                holder.rangeStatusIcon.setLayoutParams(rangeStatusIconParams);

                holder.productStatusImg =
                        (ImageView) convertView.findViewById(R.id.product_status_img);
                RelativeLayout.LayoutParams productStatusImgParams = (RelativeLayout.LayoutParams)holder.productStatusImg.getLayoutParams();
                productStatusImgParams.height = listItemHeight / 2;
                productStatusImgParams.width = listItemHeight / 2;
                holder.productStatusImg.setLayoutParams(productStatusImgParams);

                holder.dealLight = convertView.findViewById(R.id.light_deal);
                holder.updnLight = convertView.findViewById(R.id.light_updn);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Even rows use the default background and odd rows a lighter shade, so row 0 matches
            // the bottom bar color.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(defaultBgColor);
            } else {
                convertView.setBackgroundColor(0xff171b1e);
            }
            // 切換幅度
            if (isClick) {
                holder.rangeText.setVisibility(View.GONE);
                holder.otherPriceText.setVisibility(View.VISIBLE);
            } else {
                holder.rangeText.setVisibility(View.VISIBLE);
                holder.otherPriceText.setVisibility(View.GONE);
            }

            if (mData != null) {
                // Codes containing ".US" show the CODE field instead of the name; the key is set
                // on each bind because recycled views keep the previous setting.
                if (mData.get(position) != null && mData.get(position).code != null && mData.get(position).code.contains(".US")) {
                    holder.nameText.setStkItemKey("CODE");
                } else {
                    holder.nameText.setStkItemKey("NAME", "Portfolio");
                }
                holder.nameText.setSTKItem(mData.get(position));
                holder.nameText.invalidate();
                holder.nowPriceText.setStkItemKey("DEAL");
                holder.nowPriceText.setSTKItem(mData.get(position));

                holder.nowPriceText.invalidate();
                holder.rangeText.setStkItemKey("RANGE");
                holder.rangeText.setSTKItem(mData.get(position));
                holder.rangeText.invalidate();
                //跌漲panter 圖
                if (mData.get(position).deal == null) {
                    if (isClick) {
                        holder.rangeStatusIcon.setVisibility(View.GONE);
                    } else {
                        holder.rangeStatusIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (isClick) {
                        holder.rangeStatusIcon.setVisibility(View.GONE);
                    } else {
                        holder.rangeStatusIcon.setVisibility(View.VISIBLE);
                    }
                    // getFinanceColor(yClose, deal) returns 1 when deal is above yClose, so yClose
                    // 10 with deal 10.5 shows the up icon; deal below yClose gives -1 and the down
                    // icon.
                    if (getFinanceColor(mData.get(position).yClose, mData.get(position).deal) == 1) {
                        holder.rangeStatusIcon.setUpDownType(UpDownImage.UpDownType.UP);
                    } else if (getFinanceColor(mData.get(position).yClose, mData.get(position).deal) == -1) {
                        holder.rangeStatusIcon.setUpDownType(UpDownImage.UpDownType.DOWN);
                    } else {
                        // A zero result also covers deal values that do not parse or parse to 0;
                        // the placeholder deals "--", "0" and "-" then hide the icon instead of
                        // showing the balance mark, while a real unchanged price shows BALANCE.
                        if (mData.get(position).deal.equals("--") || mData.get(position).deal.equals("0") || mData.get(position).deal.equals("-")) {
                            if (!isClick) {
                                holder.rangeStatusIcon.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.rangeStatusIcon.setUpDownType(UpDownImage.UpDownType.BALANCE);
                        }
                    }
                    holder.rangeStatusIcon.invalidate();
                }
                // fieldSb has one entry per match, so position indexes it directly; null entries
                // leave the cell as it was. The float at index 0 is printed with String.valueOf,
                // so 1.5f appears as "1.5".
                if (fieldSb != null && fieldSb.size() > 0) {
                    if (fieldSb.get(position) != null) {
                        UICalculator.setAutoText(holder.otherPriceText,
                                String.valueOf(fieldSb.get(position)[0]), widthValue / 4,
                                (int) UICalculator.getRatioWidth(activity, 16),
                                Color.WHITE);
                    }
                }
            }

            // 自選imgImage點擊事件
            holder.selfChooseImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is replaced on each bind so it captures the current position;
                    // it opens the add-to-custom popup for that row's item.
                    if (mData != null) {
                        if (mData.get(position) != null) {
                            DratetoPopwindow.getSmartCommonAddCustom(activity, host, arguments, mData.get(position), true);
                        }
                    }
                }
            });
            // item_push_deal
            holder.dealLight.setVisibility(View.INVISIBLE);
            // Push flags are consumed here: a DEAL flag is removed as soon as it is drawn, so the
            // fade animation plays once per push rather than on later redraws.
            boolean hasDeal = false;

            if (mData.get(position).pushFlag != null && mData.get(position).pushFlag.containsKey("DEAL")) {
                hasDeal = true;
                mData.get(position).pushFlag.remove("DEAL");
            }

            if (hasDeal) {
                Utility.doPushAnimation(getContext(), holder.dealLight, R.anim.push_fade_in_out);
            }

            // item_push_updn
            holder.updnLight.setVisibility(View.INVISIBLE);

            // RANGE flags are cleared without an animation; the updn light stays invisible.
            if (mData.get(position).pushFlag != null && mData.get(position).pushFlag.containsKey("RANGE")) {
                mData.get(position).pushFlag.remove("RANGE");
            }


            // Records which row each cached view now shows; handleQueryData compares these tags
            // before painting into a view directly.
            holder.nameText.setTag(position);
            holder.subText1.setTag(position);
            holder.subText2.setTag(position);
            holder.nowPriceText.setTag(position);
            holder.rangeText.setTag(position);
            holder.otherPriceText.setTag(position);
            holder.dealLight.setTag(position);
            holder.updnLight.setTag(position);

            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        private class ViewHolder {
            DratetoTextView nameText;
            TextView subText1, subText2;
            DratetoTextView nowPriceText, rangeText;
            TextView otherPriceText;
            ImageView selfChooseImg;
            UpDownImage rangeStatusIcon;
            ImageView productStatusImg;
            View dealLight, updnLight;
        }
    }

    /**
     * Stores a quote for one row and repaints it. With isPush true the incoming item is merged
     * into the existing row object through STKItemUtility.updateItem; otherwise it replaces the
     * row. STKItemUtility.calDnUp runs on the incoming item first in both cases. An exception,
     * such as a row index outside mData, is printed and skipped, and the adapter is notified
     * afterwards either way.
     */
    private void handleQueryData(final int item_position, STKItem item, boolean isPush) {

        try {
            // Visible rows span first to first + childCount - 1: with first 10 and 8 children,
            // rows 10 to 17 are painted directly and row 18 only updates mData.
            if (!(item_position >= crossDayListView.getFirstVisiblePosition()
                    && item_position < (crossDayListView.getFirstVisiblePosition()
                    + crossDayListView.getChildCount()))) {
                STKItem temp = mData.get(item_position);
                STKItemUtility.calDnUp(item);
                if (isPush) {
                    STKItemUtility.updateItem(temp,item);
                    mData.set(item_position, temp);
                }
                else
                    mData.set(item_position, item);
            } else {
                final int getPosition = item_position
                        - crossDayListView.getFirstVisiblePosition();

                // Child views are indexed from the first visible row, so row 12 with first 10 is
                // child 2.
                View convertView = crossDayListView.getChildAt(getPosition);

                ContentCrossDayAdapter.ViewHolder viewHolder = (ContentCrossDayAdapter.ViewHolder) convertView.getTag();
                STKItem temp = mData.get(item_position);

                STKItemUtility.calDnUp(item);
                if (isPush) {
                    STKItemUtility.updateItem(temp,item);
                    mData.set(item_position, temp);
                }
                else
                    mData.set(item_position, item);

                // Views are painted only while their tags still name this row, so a recycled view
                // now showing another row is left alone; the name needs all three name tags to
                // match.
                if ((Integer) viewHolder.nameText.getTag() == item_position
                        && (Integer) viewHolder.subText1.getTag() == item_position
                        && (Integer) viewHolder.subText2.getTag() == item_position) {
                    viewHolder.nameText.setSTKItem(temp);
                    viewHolder.nameText.invalidate();
                }
                if ((Integer) viewHolder.nowPriceText.getTag() == item_position) {
                    viewHolder.nowPriceText.setSTKItem(temp);
                    viewHolder.nowPriceText.invalidate();
                }
                if ((Integer) viewHolder.rangeText.getTag() == item_position) {
                    viewHolder.rangeText.setSTKItem(temp);
                    viewHolder.rangeText.invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Notified even after a direct paint, so the next layout rebuilds off-screen rows and the
        // rest of getView's state from mData.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Queries quotes per market: codes are grouped by market, one STK request goes to each
     * market's server, and each reply with items is posted to handlerQueryData, adds callbackPush
     * if absent, registers that market's codes for push and records the market in registerMarket.
     */
    private void queryStock() {
        if (mPositionList != null) {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            // Each row pairs a market type (column 0) with that market's codes (column 1); rows
            // with an empty code string are skipped.
            matketStocks = publishTelegram.getMarketStocks2(mPositionList, true);
            int sendResult = 0;
            final int matketStocksSize = matketStocks.length;
            for (int i = 0; i < matketStocksSize; i++) {
                if (matketStocks[i][1].length() > 0) {
                    final int index = i;
                    sendResult = publishTelegram.send(
                            publishTelegram.getServerNameFromMarketType(matketStocks[i][0], true),
                            FunctionTelegram.getInstance().getSTK(matketStocks[i][1], null),
                            new ICallback() {

                                @Override
                                public void callback(TelegramData data) {
                                    host.dismissProgressDialog();
                                    if (data.gatewayCode == 0 && data.peterCode == 0) {
                                        STKItemArray stks = ParserTelegram.parseSTK(
                                                ParserTelegram.ParserType.QUERY,
                                                CommonUtility.copyByteArray(data.content));
                                        if (stks.count > 0) {
                                            Message msg = new Message();
                                            msg.what = HANDLER_SET_TELEGRAM;
                                            msg.obj = stks;
                                            handlerQueryData.sendMessage(msg);

                                            if (NetworkManager.getInstance().hasObserver(
                                                    callbackPush) == false) {
                                                NetworkManager.getInstance().addObserver(
                                                        callbackPush);
                                            }
                                            PublishTelegram publishTelegram = PublishTelegram
                                                    .getInstance();
                                            // The captured index picks the same market row that
                                            // produced this request, so the codes registered here
                                            // are the ones just queried.
                                            publishTelegram.register(publishTelegram
                                                    .getServerNameFromMarketType(
                                                            matketStocks[index][0], false),
                                                    matketStocks[index][1]);
                                            // contains is a substring test on the comma list, so a
                                            // market type is appended only if its text does not
                                            // already occur anywhere in registerMarket.
                                            if (registerMarket
                                                    .contains(matketStocks[index][0]) == false) {
                                                registerMarket = registerMarket
                                                        + matketStocks[index][0] + ",";
                                            }
                                            canPush = true;
                                        }
                                    }
                                }

                                @Override
                                public void callbackTimeout() {
                                    host.dismissProgressDialog();
                                }
                            });
                }
            }
            // sendResult is overwritten by each send, so this check sees only the last one's
            // result.
            if (sendResult < 0) {
                host.dismissProgressDialog();
            }
        } else {
            host.dismissProgressDialog();
        }

    }

    /**
     * Requests quotes for the whole page in one STK request to server "S": the per-market code
     * strings are joined, the reply is posted to handlerQueryData and kept in mPushStks for later
     * pushes, and callbackPushRDX is added as an observer if it is not already.
     */
    private void queryStockRDX() {
        if (mPositionList != null) {
            matketStocks = RDXTelegram.getMarketStocks(mPositionList);
            // Joins column 1 of the first five market rows, so getMarketStocks must return at
            // least five rows.
            String stockList = matketStocks[0][1] + matketStocks[1][1] + matketStocks[2][1] + matketStocks[3][1] + matketStocks[4][1];
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            publishTelegram
                    .send("S",
                            FunctionTelegram.getInstance().getSTK(stockList),
                            new ICallback() {

                                @Override
                                public void callback(TelegramData data) {
                                    STKItemArray stks = RDXParser.parseSTK(
                                            RDXParser.ParserType.QUERY,
                                            CommonUtility.copyByteArray(data.content));
                                    // Replies with no items change nothing and add no observer.
                                    if (stks.count > 0) {
                                        Message msg = new Message();
                                        msg.what = HANDLER_SET_TELEGRAM;
                                        msg.obj = stks;
                                        handlerQueryData.sendMessage(msg);
                                        if (mPushStks == null) {
                                            mPushStks = new RDXParser.PushStks();
                                        }
                                        mPushStks.putSTKItemArray(stks);
                                        if (NetworkManager.getInstance().hasObserver(callbackPushRDX) == false) {
                                            NetworkManager.getInstance().addObserver(callbackPushRDX);
                                        }

                                        String pushLogin = data.bringBack;
                                    }
                                }

                                @Override
                                public void callbackTimeout() {
                                }
                            });
        } else {
            host.dismissProgressDialog();
        }
    }

    /**
     * 呈現telegram
     * 
     */
    private void sendTelegram() {

        // allUid "3,7" becomes keys [3, 7]; each part must parse as an int.
        String[] customizeUids = allUid.split(",");
        int[] keys = new int[customizeUids.length];
        for (int i = 0; i < customizeUids.length; i++) {
            keys[i] = Integer.parseInt(customizeUids[i]);
        }
        final int curPage = nowPage;
        final int row = NUMS_PER_PAGE;
        // Asks for the removed-match list of those uids for page nowPage with NUMS_PER_PAGE rows.
        Command.RD2_REQ content = RD2Telegram.getCustomizeMatchRemoved(keys, curPage, row);
        PublishTelegram publisher = PublishTelegram.getInstance();
        publisher.publishSmartTelegram(content, new ICallback() {

            @Override
            public void callback(TelegramData data) {
                WSStrategyCustom stockTemp = RD2Parser.parseCustomizeMatchRemoved(data.content);
                StringBuffer stockId = new StringBuffer();
                // When the reply has no id list, mData, mPosition and totalPage keep their old
                // values, but the three follow-up messages are still posted.
                if (stockTemp.stockIdList != null) {
                    // 總頁數
                    totalPage = stockTemp.maxPages;
                    // 有符合的商品
                    for (String id : stockTemp.stockIdList) {
                        stockId.append(id);
                        stockId.append(",");
                    } // mPositionList
                    if (DEBUG)
                        Log.d(TAG, " stockId " + stockId.toString());
                    // Ids are joined with a trailing comma, which is removed before splitting: ids
                    // A and B give "A,B," then ["A", "B"]. An empty id list gives "" and so a
                    // single empty code.
                    if (stockId.toString().endsWith(",")) {
                        String repositionName = stockId.toString().substring(0,
                                stockId.toString().length() - 1);
                        mPositionList = repositionName.split(",");
                    } else {
                        mPositionList = stockId.toString().split(",");
                    }

                    // Rows are rebuilt as placeholder items holding only a code, and each code's
                    // index goes into mPosition; mPosition is not cleared here, so paging code
                    // clears it beforehand.
                    if (mData != null) {
                        mData.clear();
                    }
                    if (mPositionList != null) {
                        for (int i = 0; i < mPositionList.length; i++) {
                            if (mPosition != null) {
                                mPosition.putInt(mPositionList[i], i);
                                STKItem item = new STKItem();
                                item.code = mPositionList[i];
                                if (mData != null) {
                                    mData.add(item);
                                }
                            }
                        }
                    }
                }
                // Order matters on the handler queue: the label and buttons update first, then
                // placeholders are painted over the old rows, then the quote query starts.
                handler.sendEmptyMessage(HANDLER_UPDATE_PAGE_AND_TIME);// 設定頁數與時間
                handler.sendEmptyMessage(HANDLER_UPDATE_PAUSE_DATA);
                handler.sendEmptyMessage(HANDELR_SEND_DETAIL_DATA);// 整合list商品代碼查詢詳細值

            }

            @Override
            public void callbackTimeout() {

            }
        });

    }

    /**
     * 依目前頁數切換上下頁按鈕狀態
     * 
     */
    private void switchSmartButtonStatus() {
        if (nextPageBtn != null && prePageBtn != null) {
            // With nowPage 0 and totalPage 1 both buttons are off; on page 0 otherwise, previous
            // is off; on the last index next is off; on middle pages both are on, each with
            // matching artwork.
            if (nowPage == 0 && totalPage == 1) {
                prePageBtn.setBackgroundResource(R.drawable.b_stab_btn_up_mid_d);
                prePageBtn.setEnabled(false);
                nextPageBtn.setBackgroundResource(R.drawable.b_stab_btn_down_mid_d);
                nextPageBtn.setEnabled(false);
            } else if (nowPage == 0) {
                prePageBtn.setBackgroundResource(R.drawable.b_stab_btn_up_mid_d);
                prePageBtn.setEnabled(false);
                nextPageBtn.setEnabled(true);
                nextPageBtn.setBackgroundResource(R.drawable.smart_next_page_selector);
            } else if (nowPage == (totalPage - 1)) {
                prePageBtn.setBackgroundResource(R.drawable.smart_pre_page_selector);
                prePageBtn.setEnabled(true);
                nextPageBtn.setEnabled(false);
                nextPageBtn.setBackgroundResource(R.drawable.b_stab_btn_down_mid_d);
            } else {
                prePageBtn.setEnabled(true);
                prePageBtn.setBackgroundResource(R.drawable.smart_pre_page_selector);
                nextPageBtn.setEnabled(true);
                nextPageBtn.setBackgroundResource(R.drawable.smart_next_page_selector);
            }
        }
    }

    /**
     * 點選其他策四欄位
     */
    private void writeStrategyMatch() {
        // Requests one page of matches for a single strategy uid: one trailing comma is dropped
        // from allUid, so "12," becomes 12, and the request carries that uid, the flag 'D',
        // nowPage and NUMS_PER_PAGE.
        String newUid = "";
        if (allUid.endsWith(",")) {
            String rule = allUid;
            newUid = rule.substring(0, rule.length() - 1);
        } else {
            newUid = allUid;
        }
        // Integer.parseInt needs the trimmed value to be one integer; a list such as "3,7" throws
        // here.
        int uidKey = Integer.parseInt(newUid);
        final int curPage = nowPage;
        final int row = NUMS_PER_PAGE;
        Command.RD2_REQ content = RD2Telegram.getStrategyMatch(uidKey, 'D', curPage, row);
        PublishTelegram.getInstance().publishSmartTelegram(content, new ICallback() {

            @Override
            public void callback(TelegramData data) {
                WSStrategyMatch rule = RD2Parser.parseStrategyMatch(data.content);
                StringBuffer stockId = new StringBuffer();
                // A new list is made for each reply and filled alongside the ids, so fieldSb index
                // i belongs to mData row i. If the reply has no match list, fieldSb stays empty
                // while mData keeps the old rows, and getView's size check skips the column.
                fieldSb = new ArrayList<float[]>();
                if (rule.matchList != null) {
                    // 總頁數
                    totalPage = rule.maxPages;
                    for (WSStrategyMatch.StrategyMatch match : rule.matchList) {
                        stockId.append(match.stockId);
                        stockId.append(",");
                        // One entry is added per match so fieldSb stays aligned with rows; a
                        // match without fields adds null.
                        fieldSb.add(match.addField != null && match.addField.length > 0
                                ? match.addField : null);
                    } // mPositionList
                    if (stockId.toString().endsWith(",")) {
                        String repositionName = stockId.toString().substring(0,
                                stockId.toString().length() - 1);
                        mPositionList = repositionName.split(",");
                    } else {
                        mPositionList = stockId.toString().split(",");
                    }

                    if (mData != null) {
                        mData.clear();
                    }
                    if (mPositionList != null) {
                        for (int i = 0; i < mPositionList.length; i++) {
                            if (mPosition != null) {
                                mPosition.putInt(mPositionList[i], i);
                                STKItem item = new STKItem();
                                item.code = mPositionList[i];
                                if (mData != null) {
                                    mData.add(item);
                                }
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(HANDLER_UPDATE_PAGE_AND_TIME);// 設定頁數與時間
                handler.sendEmptyMessage(HANDLER_UPDATE_PAUSE_DATA);
                handler.sendEmptyMessage(HANDELR_SEND_DETAIL_DATA);// 整合list商品代碼查詢詳細值

            }

            @Override
            public void callbackTimeout() {

            }
        });

    }

    /**
     * Compares two prices: returns 1 when comparisonValue is below originValue, -1 when above, and
     * 0 when equal or when originValue is 0. For example (10, 10.5) gives 1 and (10, 0) gives 0.
     */
    public int getFinanceColor(double comparisonValue, double originValue) {
        double change = comparisonValue;
        double ychange = originValue;
        int changeColor = 0;

        if (ychange != 0) {
            if (change > ychange) {
                changeColor = -1;
            } else if (change < ychange) {
                changeColor = 1;
            } else {
                changeColor = 0;
            }
        }

        return changeColor;
    }

    /**
     * Parses both strings as doubles before comparing; a string that does not parse counts as 0,
     * and if either is null both stay 0, which makes the result 0.
     */
    public int getFinanceColor(String comparisonValue, String originValue) {
        double v1 = 0;
        double v2 = 0;
        if (comparisonValue != null && originValue != null) {
            try {
                v1 = Double.parseDouble(comparisonValue);
            } catch (NumberFormatException e) {
                v1 = 0;
            }
            try {
                v2 = Double.parseDouble(originValue);
            } catch (NumberFormatException e) {
                v2 = 0;
            }
        }

        return getFinanceColor(v1, v2);
    }

}
