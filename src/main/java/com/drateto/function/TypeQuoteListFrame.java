/*
 * Shows a two-column grid of market categories read from the config properties keyed by the
 * MarketType argument, plus a search box that asks the server for stock names. Tapping a category
 * posts a function event to the host, while after a search the grid lists the results and tapping
 * one opens StockDetail. A search flows from the search button or page buttons into sendCommand,
 * then PublishTelegram.send, then the network callback, which posts HANDLER_CALL_BACK_DATA so the
 * handler can store SearchData in itemData, update the page bar and refresh ItemAdapter. The
 * searchMode flag, itemData and the paging counters are shared by the handler, the page buttons
 * and ItemAdapter. onCreate must run before onCreateView, because it fills functionIDs,
 * functionNames and len, which the grid and paging use.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SearchData;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class TypeQuoteListFrame extends BaseFragment {

    private final String TAG = TypeQuoteListFrame.class.getSimpleName();

    private final boolean DEBUG = false;

    /**
     * Request code given to startActivityForResult for speech recognition; onActivityResult acts
     * only on this code.
     */
    private final int RESULT_SPEECH = 1001;
    /**
     * The message codes below are the what values handled by the handler; values are distinct so
     * each switch case is unambiguous.
     */
    private final int HANDLER_PROGRESS_ON = 2;
    private final int HANDLER_DISP_PAGE_BTN = 4;
    private final int HANDLER_HIDE_PAGE_BTN = 5;
    private final int HANDLER_REFRESH_PAGE_BTN = 6;
    private final int HANDLER_GET_STK = 7;
    private final int HANDLER_CALL_BACK_DATA = 9;
    private final int HANDLER_CALLBACK_TIMEOUT = 10;
    private final int HANDLER_INPUT_LENGTH = 11;
    private final int INPUT_SPEECH_TO_TEXT = 12;

    private final int TEXT_SIZE = 18;
    /**
     * Base size scaled through UICalculator.getRatioWidth for the search box, search button,
     * speech button and grid rows.
     */
    private static int BTN_HEIGHT = 36;

    /**
     * Root view inflated in onCreateView; every later findViewById lookup goes through it.
     */
    private View layout_2 = null;

    private View back;

    protected DratetoEditText searchEdit;

    private LinearLayout searchLayout = null;

    private View actionbar = null;

    /**
     * Parallel to functionNames: grid position i uses functionIDs[i] as MarketType and
     * functionNames[i] as its label; both stay null if onCreate finds neither config key.
     */
    private String[] functionIDs;

    private String[] functionNames;

    private LinearLayout btnPageLayout = null;

    /**
     * Container whose second child, when present, is the no-result overlay built by
     * createNoAlertItemView; it is removed before new data or a new message is shown.
     */
    private LinearLayout down = null;

    private DratetoButton btnUp;
    private TextView upTxt;
    private DratetoButton btnDown;

    /**
     * False means the grid shows config categories, true means it shows itemData search results;
     * ItemAdapter and the click listener both branch on it.
     */
    private Boolean searchMode = false;

    private GridView gridView;

    private ItemAdapter mAdapter;

    /**
     * Paging state: start is the offset sent to the server, count is the 1-based current page,
     * total is the server's result count, len is the page size from ListCount and totalPage is
     * derived in dispPageBtn.
     */
    private int start = 0;
    private int count = 1;
    private int total = 0;
    private int len = 0;
    private int totalPage = 0;
    /**
     * Trimmed search text captured by the search button; the page buttons reuse it so every page
     * repeats the same query.
     */
    private String in;

    private String functionID;
    /**
     * Overwritten in onCreate from the tabID argument, so this default only holds until then.
     */
    private String tabID = "TW";
    private String functionName;
    private String inputString;

    private boolean isTrade = false;

    /**
     * Latest search result; its stk list is both the adapter's data in search mode and the list
     * handed to StockDetail.
     */
    private SearchData itemData;

    private boolean setSearchText = false;

    /**
     * The back key pops this fragment off the back stack; true is returned for every key code, not
     * only back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getFragmentManager().popBackStack();
                break;
        }
        return true;
    }

    /**
     * Network callbacks post here so grid, page bar and progress-dialog changes run on the looper
     * of the thread that built the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_PROGRESS_ON:
                    host.showProgressDialog();
                    break;
                // On timeout the message is shown, the dialog closed, and every message still
                // queued on this handler is dropped.
                case HANDLER_CALLBACK_TIMEOUT:
                    StringBuffer tdata = new StringBuffer().append(
                            getMessageProperties(activity).getProperty(
                                    "WITH_SERVER_EXCHANGE_DATA_TIMEOUT",
                                    "\u8207\u4f3a\u670d\u5668\u4ea4\u63db\u8cc7\u6599\u903e\u6642!"));

                    createNoAlertItemView(tdata.toString());
                    host.dismissProgressDialog();
                    handler.removeCallbacksAndMessages(null);
                    break;
                case HANDLER_CALL_BACK_DATA:
                    itemData = (SearchData) msg.obj;
                    if (itemData != null && itemData.stk != null) {
                        // Clears a previous no-result overlay before the new result is shown.
                        if (down != null && down.getChildCount() == 2) {
                            down.removeViewAt(1);
                        }
                        // 抓取資料後顯示頁碼
                        total = itemData.total;
                        // Example: total 450 with len 200 shows the page bar (3 pages); total 150
                        // hides it.
                        if (total > len) {
                            dispPageBtn();
                        } else {
                            hidePageBtn();
                        }
                        StringBuffer codeBuffer = new StringBuffer();
                        for (int i = 0; i < itemData.stk.size(); i++) {
                            codeBuffer.append(itemData.stk.get(i).code);
                            codeBuffer.append(",");
                        }
                        // The adapter is always refreshed; an empty list also shows the "no
                        // result" message.
                        mAdapter.notifyDataSetChanged();
                        if (itemData.stk.size() == 0) {
                            createNoAlertItemView(getMessageProperties(activity).getProperty(
                                    "TYPE_QUOTE_FRAME_NO_SEARCH_ITEM",
                                    "\u7121\u641c\u5c0b\u7d50\u679c"));
                        }
                        host.dismissProgressDialog();
                    } else {
                        StringBuffer noItemData = new StringBuffer().append(
                                getMessageProperties(activity).getProperty(
                                        "TYPE_QUOTE_FRAME_NO_SEARCH_ITEM",
                                        "\u7121\u641c\u5c0b\u7d50\u679c"));
                        createNoAlertItemView(noItemData.toString());
                        host.dismissProgressDialog();
                    }
                    break;
                case HANDLER_DISP_PAGE_BTN:
                    dispPageBtn();
                    break;
                case HANDLER_HIDE_PAGE_BTN:
                    hidePageBtn();
                    break;
                case HANDLER_REFRESH_PAGE_BTN:
                    refreshPage();
                    break;
                case HANDLER_GET_STK:
                    host.dismissProgressDialog();
                    break;
                case HANDLER_INPUT_LENGTH:
                    Toast.makeText(
                            activity,
                            getMessageProperties(activity).getProperty(
                                    "PROMPT_INPOUT_PRODUCT_INFO"),
                            Toast.LENGTH_SHORT).show();
                    host.dismissProgressDialog();
                    break;
                case INPUT_SPEECH_TO_TEXT:
                    // Only the first recognition candidate is put into the search box; a null list
                    // produces the error toast instead.
                    ArrayList<String> results = (ArrayList<String>) msg.obj;
                    if (results != null) {
                        searchEdit.setText(results.get(0));
                    } else {
                        ToastUtility.showMessage(
                                activity,
                                getMessageProperties(activity).getProperty(
                                        "SPEECH_TO_TEXT_ERROR"));
                    }
                    break;
            }
            // Returning false lets Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    /**
     * 
     * 沒有字顯示在畫面中間
     */
    private void createNoAlertItemView(String str_error) {
        if (str_error == null) {
            return;
        }

        if (down != null && down.getChildCount() == 2) {
            down.removeViewAt(1);
        }

        FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout fl_noAlertItem = new FrameLayout(activity);
        fl_noAlertItem.setBackgroundColor(Color.BLACK);
        fl_noAlertItem.setLayoutParams(fl_params);

        TextView tv_message = new TextView(activity);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        tv_message.setLayoutParams(params2);
        tv_message.setGravity(Gravity.CENTER);

        UICalculator.setAutoText(tv_message, str_error,
                (int) UICalculator.getWidth(activity),
                UICalculator.getRatioWidth(activity, 16), Color.WHITE);

        fl_noAlertItem.addView(tv_message, fl_params);
        // down is forced to MATCH_PARENT in both directions so the overlay can fill the content
        // area.
        down.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        down.addView(fl_noAlertItem);
    }

    /**
     * 上一頁，下一頁設定
     */
    private int getStartIndex() {
        if (total > len) {
            start = (count - 1) * 100;
        } else {
            start = 0;
        }

        return start;
    }

    /**
     * Binds the grid to ItemAdapter in two columns and installs the click handling, which depends
     * on searchMode and isTrade.
     */
    private void initContent() {
        gridView = (GridView) layout_2.findViewById(R.id.content);
        gridView.setContentDescription("GridView");
        mAdapter = new ItemAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setCacheColorHint(0);
        gridView.setNumColumns(2);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Category mode with IsTrade forwards the chosen market to TypeQuoteListFrameKind;
                // when a target fragment is set, its request code and fragment go along so the
                // result can reach it.
                if (!searchMode) {
                    if (isTrade) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        Bundle funparam = new Bundle();
                        funparam.putString("MarketType", functionIDs[position]);
                        funparam.putString("FunctionName", functionNames[position]);
                        funparam.putBoolean("IsTrade", isTrade);
                        // TargetEventTypeName is passed on only when the caller supplied it.
                        if (arguments.containsKey("TargetEventTypeName")){
                            funparam.putString("TargetEventTypeName", arguments.getString("TargetEventTypeName"));
                        }
                        bundle.putString("FunctionEvent", "TypeQuoteListFrameKind");
                        bundle.putBundle("Config", funparam);
                        if(getTargetFragment()==null) {
                            host.doFunctionEvent(bundle);
                        } else {
                            host.doFunctionEvent(bundle, getTargetRequestCode(), getTargetFragment());
                        }
                    } else {
                        // 範圍內的項目
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        Bundle funparam = new Bundle();
                        funparam.putString("MarketType", functionIDs[position]);
                        funparam.putString("FunctionName", functionNames[position]);

                        // tabID picks one quote flag: "09" sets isHKQuote, "CN" sets isCNQuote,
                        // "US" sets isUSQuote; any other value or null adds none.
                        if (tabID != null) {
                            if (tabID.equals("09")) {
                                funparam.putBoolean("isHKQuote", true);
                            } else if (tabID.equals("CN")) {
                                funparam.putBoolean("isCNQuote", true);
                            } else if (tabID.equals("US")) {
                                funparam.putBoolean("isUSQuote", true);
                            }
                        }

                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", funparam);
                        host.doFunctionEvent(bundle);
                    }
                } else {
                    // 搜尋後的項目
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle funparam = new Bundle();
                    // The whole result list plus the tapped index are sent, not just the tapped
                    // item.
                    funparam.putParcelableArrayList("ItemSet", itemData.stk); // 回傳數據列表
                    funparam.putInt("ItemPosition", position); // 回傳數據列表的哪一筆
                    bundle.putBundle("Config", funparam);
                    host.doFunctionEvent(bundle);
                }
            }
        });
    }

    /**
     * 上一頁，下一頁動作
     */
    private void refreshPage() {
        btnUp.setEnabled(true);
        btnDown.setEnabled(true);

        StringBuffer value = new StringBuffer()
                .append(Integer.toString(count)).append("/")
                .append(Integer.toString(totalPage));
        UICalculator.setAutoText(upTxt, value.toString(),
                (int) (UICalculator.getWidth(activity) / 5),
                UICalculator.getRatioWidth(activity, 16));

        if (count == 1) {
            btnUp.setEnabled(false);
        }

        if (count == totalPage) {
            btnDown.setEnabled(false);
        }
    }

    /**
     * Sends the name search for in using the page offset from getStartIndex. An empty in posts
     * HANDLER_INPUT_LENGTH instead. The old stk list is cleared and the progress dialog shown
     * before sending; the reply arrives through the ICallback.
     */
    private void sendCommand() {
        if (in.length() > 0) {
            if (itemData == null) {
                // A fresh SearchData is created only on the first search; later searches reuse and
                // clear the old list.
                itemData = new SearchData();
            }

            if (itemData.stk != null) {
                itemData.stk.clear();
            }
            host.showProgressDialog();

            gridView.setNumColumns(2);
            // The search box is emptied right after each request; the query stays in in.
            searchEdit.setText("");
            searchMode = true;

            String search = "0123";

            String area = "09";

            // Area by tab: "09" keeps "09", "CN" uses "07,08", any other tab uses "01,02,03,04"
            // and adds ",06" when the joined market list contains "06". Example: markets
            // {"01","06"} give "0106", so area becomes "01,02,03,04,06".
            if (tabID.equals("CN")) {
                area = "07,08";
            } else if (!tabID.equals("09")) {
                StringBuffer buffer = new StringBuffer();
                String[] marketArray = CommonInfo.getMarket();

                for (int i = 0; i < marketArray.length; i++) {
                    buffer.append(marketArray[i]);
                }

                area = "01,02,03,04";

                // 市場列表含 06 時一併查詢
                int usIndex = buffer.indexOf("06");
                if (usIndex > -1) {
                    area += ",06";
                }
            }

            start = getStartIndex();
            String type = "S";
            int result = PublishTelegram.getInstance()
                    .send(
                            type,
                            FunctionTelegram.getInstance()
                                    .getQuerySTKName(in, search, start, area),
                            new ICallback() {

                                @Override
                                public void callback(TelegramData data) {

                                    // Only a reply with both gatewayCode and peterCode equal to 0
                                    // is parsed; the content bytes are copied first, and any other
                                    // reply shows the server message and closes the dialog.
                                    if (data.gatewayCode == 0
                                            && data.peterCode == 0) {
                                        // The parser result replaces itemData on the handler's
                                        // thread, where the grid and page bar are updated.
                                        handler.obtainMessage(HANDLER_CALL_BACK_DATA, ParserTelegram
                                                .parseSearchV2(CommonUtility.copyByteArray(data.content))).sendToTarget();

                                    } else {
                                        ToastUtility.showMessage(activity, data.message);
                                        host.dismissProgressDialog();
                                    }
                                }

                                @Override
                                public void callbackTimeout() {
                                    // Timeouts are routed through the handler so the message and
                                    // dialog are handled in one place.
                                    handler.sendEmptyMessage(HANDLER_CALLBACK_TIMEOUT);
                                }
                            });
            // A negative return from send is turned into text by getErrorMessage, and the dialog
            // opened above is closed.
            if (result < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(result));
                host.dismissProgressDialog();
            }
        } else {
            handler.sendEmptyMessage(HANDLER_INPUT_LENGTH);
        }

    }

    /**
     * 顯示換頁鈕
     */
    protected void dispPageBtn() {
        btnPageLayout.setVisibility(View.VISIBLE);

        StringBuffer buffer = new StringBuffer().append(
                Integer.toString(count)).append("/");
        if (len != 0 && total > len) {
            totalPage = (int) Math.ceil((double) total / (double) len);
        } else {
            totalPage = 0;
            hidePageBtn();
        }
        buffer.append(Integer.toString(totalPage));
        String str = buffer.toString();
        UICalculator.setAutoText(upTxt, str,
                (int) (UICalculator.getWidth(activity) / 5),
                UICalculator.getRatioWidth(activity, 16), Color.WHITE);

        refreshPage();
    }

    /**
     * 隱藏換頁鈕
     */
    protected void hidePageBtn() {
        Utility.hiddenKeyboard(activity, btnPageLayout);

        btnPageLayout.setVisibility(View.GONE);
    }

    /**
     * 搜尋時初始化頁面資訊
     */
    protected void initSearch() {
        start = 0;
        count = 1;
        hidePageBtn();
        searchMode = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_SPEECH) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                ArrayList<String> results = data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);

                Message msg = Message.obtain();
                msg.what = INPUT_SPEECH_TO_TEXT;
                msg.obj = results;
                handler.sendMessage(msg);
            } else {
                ToastUtility.showMessage(activity,
                        getMessageProperties(activity).getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.messageProperties = CommonUtility.getMessageProperties(activity);

        this.configProperties = CommonUtility.getConfigProperties(activity);

        tabID = arguments.getString("tabID");

        functionID = arguments.getString("MarketType");

        functionName = arguments.getString("FunctionName");

        isTrade = arguments.getBoolean("IsTrade");

        if (configProperties.getProperty(functionID + "_Code") != null || configProperties.getProperty(functionID + "_Name") != null){
            // If only one of the two string keys exists, the other falls back to "", which splits
            // into a one-element array holding "".
            functionIDs = configProperties.getProperty(functionID + "_Code", "").split(",");
            functionNames = configProperties.getProperty(functionID + "_Name", "").split(",");
        }
        else if ((String[])configProperties.get(functionID + "_Code") != null || (String[])configProperties.get(functionID + "_Name") != null){
            functionIDs = (String[])configProperties.get(functionID + "_Code");
            functionNames = (String[])configProperties.get(functionID + "_Name");
        }

        len = Integer.valueOf(configProperties.getProperty("ListCount", "200"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The bottom menu is enabled only outside trade mode.
        host.setBottomMenuEnable(!isTrade);
        layout_2 = inflater.inflate(R.layout.fragment_menu_common, container, false);

        Utility.hiddenKeyboard(activity, layout_2);

        btnPageLayout = (LinearLayout) layout_2.findViewById(R.id.btnPageLayout);

        down = (LinearLayout) layout_2.findViewById(R.id.down);

        btnUp = (DratetoButton) btnPageLayout.findViewById(R.id.btnUp);
        btnUp.setTextColor(Color.WHITE);
        btnUp.setText(R.string.BtnPageUp);
        btnUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Page Up steps count back, updates the buttons, then requests that page with the
                // stored query; refreshPage has already disabled Up on page 1.
                count--;

                refreshPage();

                sendCommand();
            }
        });

        btnDown = (DratetoButton) btnPageLayout.findViewById(R.id.btnDown);
        btnDown.setTextColor(Color.WHITE);
        btnDown.setText(R.string.BtnPageDown);
        btnDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Page Down mirrors Page Up; refreshPage disables Down once count reaches
                // totalPage.
                count++;

                refreshPage();

                sendCommand();
            }
        });

        upTxt = (TextView) btnPageLayout.findViewById(R.id.upTxt);
        UICalculator.setAutoText(upTxt, "--/--",
                (int) UICalculator.getWidth(activity) / 5,
                UICalculator.getRatioWidth(activity, 16), Color.WHITE);

        // If the view is rebuilt while searchMode is still true (onDetach has not reset it), the
        // page bar is restored from the kept counters.
        if (searchMode) {
            dispPageBtn();
            refreshPage();
        }

        // The action bar layout depends on the show mode; both variants show functionName and a
        // back control that pops the back stack.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            back = actionbar.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_back_2);

            TextView title = (TextView) actionbar.findViewById(R.id.text);
            title.setTextColor(Color.WHITE);
            title.setText(functionName);
        } else {
            actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            back = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) back).setText(getMessageProperties(activity).getProperty("BACK", ""));
            DratetoTextView centerText = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
            centerText.setTextSize(UICalculator.getRatioWidth(activity, 20));
            centerText.setGravity(Gravity.CENTER);
            centerText.setText(functionName);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // Shows only the custom view, so this fragment's bar replaces the default title.
        getActionBarView().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBarView().setCustomView(actionbar);

        layout_2.findViewById(R.id.upper_search_layout).setVisibility(View.VISIBLE);
        searchEdit = (DratetoEditText) layout_2
                .findViewById(R.id.search_edittext);
        searchEdit.setHint(getMessageProperties(activity).getProperty("SEARCH_HINT", ""));
        searchEdit.setText("");
        searchEdit.setSingleLine();

        searchEdit.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                activity, BTN_HEIGHT);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Any edit hides a visible validation error and restores the normal text colour.
                if (layout_2.findViewById(R.id.error_text).getVisibility() == View.VISIBLE) {
                    ((TextView) layout_2.findViewById(R.id.error_text)).setVisibility(View.GONE);
                    searchEdit.setTextColor(SkinUtility.getColor(SkinKey.Z05));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        layout_2.findViewById(R.id.search_btn).getLayoutParams().height = (int) UICalculator.getRatioWidth(
                activity, BTN_HEIGHT);
        layout_2.findViewById(R.id.search_btn).setBackgroundResource(
                SkinUtility.getColor(SkinKey.W01));
        UICalculator.setAutoText(
                (Button) layout_2.findViewById(R.id.search_btn),
                getMessageProperties(activity).getProperty("SEARCH", ""),
                (int) (UICalculator.getWidth(activity) / 5),
                UICalculator.getRatioWidth(activity, 16),
                SkinUtility.getColor(SkinKey.Z06));
        // Hides the keyboard, trims the text and runs the checkInput hook. Text that fails
        // CheckEditText.isSafeWord under KEY_IN_RULE3/INPUT_RULE3 turns the error colour and shows
        // error_text without sending; valid text starts a fresh search at page 1.
        layout_2.findViewById(R.id.search_btn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        Utility.hiddenKeyboard(activity, v);

                        in = searchEdit.getText().toString().trim();

                        if (!checkInput(in)) {
                            return;
                        }

                        if (in.length() > 0) {

                            if (!CheckEditText.isSafeWord(in, configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3"))) {
                                searchEdit.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                                ((TextView) layout_2.findViewById(R.id.error_text)).setVisibility(View.VISIBLE);
                                return;
                            }

                            initSearch();
                            sendCommand();
                        } else {
                            handler.sendEmptyMessage(HANDLER_INPUT_LENGTH);
                        }
                    }
                });

        // The speech button is shown only when speech-to-text is supported for the current charge
        // type; the search text is then 14dip instead of 16dip.
        if (CommonUtility.isSupportSpeechToText(activity,
                TeleCharge.getChargeType())) {
            ImageButton btn = (ImageButton) layout_2
                    .findViewById(R.id.speak_now);
            btn.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                    activity, BTN_HEIGHT);
            btn.getLayoutParams().width = (int) UICalculator.getRatioWidth(
                    activity, BTN_HEIGHT);
            btn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    try {
                        // If no activity can handle the recognizer intent, a not-supported toast
                        // is shown and the box keeps its text.
                        startActivityForResult(intent, RESULT_SPEECH);
                        searchEdit.setText("");
                    } catch (ActivityNotFoundException a) {
                        ToastUtility.showMessage(activity, getMessageProperties(activity).getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            btn.setVisibility(View.VISIBLE);
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            searchEdit.setPrivateImeOptions("nm");
        } else {
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        initContent();

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard when the view goes away.
        super.onDestroyView();
        Utility.hiddenKeyboard(activity, btnPageLayout);
    }

    @Override
    public void onDetach() {
        // Resets paging and searchMode so a later attach starts in category mode; itemData is
        // kept.
        super.onDetach();
        start = 0;
        count = 1;
        total = 0;
        len = 0;
        totalPage = 0;
        searchMode = false;
    }

    /**
     * Hook run before the safety check; returning false makes the search button do nothing. This
     * class accepts every input, and subclasses may override it.
     */
    protected boolean checkInput(String input) {
        return true;
    }

    /**
     * Serves the config categories or the search results depending on searchMode; getCount returns
     * 0 when the active source is null.
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            if (!searchMode) {
                if (functionNames != null) {
                    count = functionNames.length;
                }
            } else {
                if (itemData != null && itemData.stk != null) {
                    count = itemData.stk.size();
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            if (!searchMode) {
                return functionNames[position];
            } else {
                // In search mode the item is just the position as an Integer; callers read
                // itemData.stk directly.
                return position;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old text, tag and height, so every call reapplies the style
            // and content below.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_menu_common, parent, false);
            }
            DratetoTextView item1 = (DratetoTextView) convertView
                    .findViewById(R.id.item);

            item1.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                    activity, BTN_HEIGHT);
            item1.setGravity(Gravity.CENTER);

            // Category rows use a height of screen height / 14; search rows keep the
            // BTN_HEIGHT-based height set just above.
            int height = (int) UICalculator.getHeight(activity) / 14;
            item1.setTextColor(Color.BLACK);
            item1.setBackgroundColor(Color.LTGRAY);
            item1.setTextSize(UICalculator.getRatioWidth(activity,
                    getResources().getInteger(R.integer.list_font_size)));
            if (!searchMode) {
                item1.setText(functionNames[position]);
                item1.getLayoutParams().height = height;
                // The tag joins ID and name with "_" for both kinds of row.
                item1.setTag(functionIDs[position] + "_" + functionNames[position]);
            } else {
                item1.setText(itemData.stk.get(position).name);
                item1.setTag(itemData.stk.get(position).code + "_"
                        + itemData.stk.get(position).name);
            }
            item1.invalidate();
            return convertView;
        }
    }
}
