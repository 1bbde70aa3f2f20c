/*
 * Drives a two-layer menu of China-market quote categories plus a stock-name search with paged
 * results. onCreate loads the top-layer id and name arrays from configuration, or restores them
 * from saved state, and onCreateView builds the search bar, paging buttons, a category ListView
 * and a two-column result grid. Tapping a category either swaps in that category's sub-list and
 * posts message 0 to redraw, or hands a market id to functionCallback to open a finance list; the
 * back key undoes the swap. Searches go out through PublishTelegram, and the reply callback posts
 * parsed SearchData to the handler, which replaces the category list with the result grid and sets
 * up paging.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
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
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * onCreateView casts titleView right after calling setActionBar or setSubActionBar, so each
 * subclass implementation of those hooks must assign titleView first.
 */
public abstract class BaseTypeQuoteCN extends BaseFragment {
    private final String TAG = "BaseTypeQuoteCN";
    private final boolean DEBUG = false;

    /**
     * Root view inflated in onCreateView and returned to the framework; every widget field below
     * is looked up inside it.
     */
    private View layout_2;
    
    /**
     * Parallel to functionNames: the same index gives one category's id and its label. ItemAdapter
     * counts rows from functionNames while the click handler indexes functionIds, so both arrays
     * must have the same length.
     */
    protected String [] functionIds;
    protected String [] functionNames;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private DratetoEditText edit;
    private ListView listView;
    private RecyclerView recyclerView;
    private SearchAdapter SearchAdapter;

    private DratetoButton searchButton;
    
    private LinearLayout btnPageLayout;
    private DratetoButton btnUp, btnDown;
    private TextView upTxt;
    private TextView errorView;

    /**
     * Page threshold read from the "ListCount" setting (200 when absent); paging buttons appear
     * only when a reply's total is larger than this.
     */
    private int len;
    /**
     * Total hit count from the last non-empty search reply; getStartIndex and dispPageBtn compare
     * it with len.
     */
    private int total;
    /**
     * Offset of the first hit requested from the server, recomputed by getStartIndex before every
     * send.
     */
    private int start = 0;
    /**
     * 1-based current page; initSearch resets it and the paging buttons move it by one.
     */
    private int count = 1;
    /**
     * Number of pages derived in dispPageBtn; refreshPage disables the down button when count
     * reaches it.
     */
    private int totalPage = 0;
    
    /**
     * 1 while the top-level categories are listed, 2 after drilling into a category's sub-list.
     */
    protected int currentLayer = 1;
    /**
     * "CN" at the top layer, otherwise the id of the category whose sub-list is shown; it picks
     * the "<id>_Code" and "<id>_Name" config keys.
     */
    protected String currentFunctionId = "CN", currentFunctionName = "";
    private boolean setSearchText = false;
    private String inputString;
    private String input;
    private String tmpInput;
    /**
     * Base size for the square speech button, scaled through UICalculator.getRatioWidth.
     */
    private static int BTN_HEIGHT = 36;

    protected View titleView;
    private ItemAdapter adapter;

    /**
     * Latest search reply, stored before the null check in case 2 so a grid click can pass the
     * whole hit list with a position.
     */
    private SearchData itemData;

    /**
     * Panel shown for an empty or null search reply and, with different text, for a timeout.
     */
    private RelativeLayout noMatchResult;

    /**
     * Message code for empty input; the handler answers it with a prompt toast.
     */
    private final int HANDLER_INPUT_LENGTH = 4;
    /**
     * Message code for recognizer results; handleMessage copies the first candidate into the
     * search box.
     */
    private final int INPUT_SPEECH_TO_TEXT = 5;
    /**
     * Holds the same value as the literal request code used with startActivityForResult and
     * checked in onActivityResult.
     */
    private final int RESULT_SPEECH = 1;

    /**
     * Builds the action bar for layer 2; called from onCreateView when currentLayer is 2 and from
     * handler message 0.
     */
    protected abstract void setSubActionBar(LayoutInflater mInflater, ViewGroup mContainer);

    /**
     * Called by ItemAdapter.getView for each row, after text and background are set and before the
     * row's layout params are replaced.
     */
    protected abstract void bindItemView(View v, int index);

    /**
     * Passed straight to setVisibility of each row's arrow, so it must be View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    protected abstract int getItemArrowVisibility();

    /**
     * The inflated layout must contain a TextView with id item and an ImageView with id arrow,
     * because getView looks both up.
     */
    protected abstract int setItemResLayoutId();

    /**
     * Applied last in getView, so it overrides the 48-unit row height set when the row is
     * inflated.
     */
    protected abstract AbsListView.LayoutParams setItemLayoutParams();

    protected abstract int setItemTextColor();

    /**
     * Color value used as the background of the row at the given index.
     */
    protected abstract int setItemTextBackgroundColor(int index);

    /**
     * Builds the top-layer action bar; called from onCreateView when currentLayer is 1 and from
     * handler message 1.
     */
    protected abstract void setActionBar(LayoutInflater mInflater, ViewGroup mContainer);

    // 0: show sub-layer list, 1: back to top layer, 2: search result, 3: timeout, 4: empty input, 5: speech result
    protected Handler handler = new Handler(new Handler.Callback() {
        // Every view change after a network reply or recognizer result goes through this callback,
        // so widgets are touched on the handler's looper thread and not on the thread running the
        // telegram callback.
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Reuses the no-match panel, with the timeout text, to report that the server
                    // did not answer.
                    UICalculator.setAutoText((TextView) noMatchResult.findViewById(R.id.no_match_text), messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16), Color.WHITE);
                    noMatchResult.setVisibility(View.VISIBLE);
                    functionCallback.dismissProgressDialog();
                    return true;
                case 4:
                    Toast.makeText(activity, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    functionCallback.dismissProgressDialog();
                    return true;
                case 5:
                    // The list is the recognizer's candidate list from onActivityResult; only the
                    // first entry is used, and the user still has to press search.
                    ArrayList<String> voiceInput = (ArrayList<String>) msg.obj;

                    if (msg.obj != null) {
                        edit.setText(voiceInput.get(0));
                    } else {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    return true;
                case 2:
                    SearchData data = (SearchData) msg.obj;
                    itemData = data;
                    // The category list is hidden for any reply, so after a search only the grid
                    // or the no-match panel remains in view.
                    listView.setVisibility(View.GONE);

                    // A reply with zero total shows the no-match panel and hides the grid. A null
                    // reply is treated the same way.
                    if (data == null || data.total == 0) {
                        noMatchResult.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noMatchResult.setVisibility(View.GONE);
                        total = data.total;
                        // With len 200, a total of 450 shows the paging bar; a total of 150 hides
                        // it.
                        if (total > len) {
                            dispPageBtn();
                        } else {
                            hidePageBtn();
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        // The adapter is created on the first reply and reused afterwards: later
                        // replies only swap its data and notify the grid.
                        if (SearchAdapter == null) {
                            SearchAdapter = new SearchAdapter();
                            SearchAdapter.setSearchData(data);
                            recyclerView.setAdapter(SearchAdapter);
                        } else {
                            recyclerView.setAdapter(SearchAdapter);
                            SearchAdapter.setSearchData(data);
                            SearchAdapter.notifyDataSetChanged();
                        }

                    }
                    functionCallback.dismissProgressDialog();
                    return true;
                case 1:
                    // Message 1 is sent after the top-layer arrays are reloaded, so the bar is
                    // rebuilt and the list refreshed with the new labels.
                    setActionBar(mInflater, mContainer);
                    adapter.notifyDataSetChanged();
                    return true;
                case 0:
                    // Message 0 is sent after a category's sub-list arrays are loaded, so the bar
                    // and list reflect that sub-list.
                    setSubActionBar(mInflater, mContainer);
                    adapter.notifyDataSetChanged();
                    return true;
            }
            return false;
        }
    });;
    /**
     * The offset advances by a fixed 100 hits per page, separate from len: count 3 gives 200; when
     * total does not exceed len it is 0.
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
     * Page count is the rounded-up ratio of total to len: total 450 and len 200 give ceil(2.25) =
     * 3 and label "1/3". A zero len falls to the else branch instead of dividing.
     */
    private void dispPageBtn() {
        btnPageLayout.setVisibility(View.VISIBLE);
        String up, down;
        up = Integer.toString(count);
        if (len != 0 && total > len) {
            double dtotalPage = Math.ceil((double) total / len);
            this.totalPage = (int) dtotalPage;
        } else {
            this.totalPage = 0;
            hidePageBtn();
        }

        down = Integer.toString(totalPage);
        StringBuffer sb = new StringBuffer();
        sb.append(up).append("/").append(down);
        UICalculator.setAutoText(upTxt, sb.toString(), (int) (UICalculator.getWidth(activity) / 5), UICalculator.getRatioWidth(activity, 16));
        refreshPage();
    }

    /**
     * Hides the paging bar only; count and totalPage keep their values until initSearch or
     * dispPageBtn change them.
     */
    private void hidePageBtn() {
        this.btnPageLayout.setVisibility(View.GONE);
    }

    /**
     * Puts paging back on the first page so a new query starts at offset 0.
     */
    private void initSearch() {
        start = 0;
        count = 1;
    }

    /**
     * Both buttons are enabled first and then disabled at the edges: on page 1 up is disabled, on
     * the last page down is disabled, and with one page both are.
     */
    private void refreshPage() {
        btnUp.setEnabled(true);
        btnDown.setEnabled(true);

        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toString(count)).append("/").append(Integer.toString(totalPage));

        UICalculator.setAutoText(upTxt, sb.toString(), (int) (UICalculator.getWidth(activity) / 5), UICalculator.getRatioWidth(activity, 16));

        if (count == 1) {
            btnUp.setEnabled(false);
        }
        if (count == totalPage) {
            btnDown.setEnabled(false);
        }
    }

    /**
     * Sends one search request for the text in input and the current page. input is null until the
     * search button has been pressed once, so paging before any search does nothing.
     */
    private void sendCommand() {
        if (input == null) {
            return;
        }
        if (input.length() > 0) {
            functionCallback.showProgressDialog();
        } else {
            handler.sendEmptyMessage(HANDLER_INPUT_LENGTH);
            return;
        }

        // The box is cleared once the request is accepted; paging keeps reusing the saved input
        // field, not the box's text.
        edit.setText("");

        // Market codes are built from the current market string: with both "07" and "08" present
        // it becomes "07,08", with only "08" it becomes ",08", with neither it stays empty.
        String marketString = CommonInfo.getMarketString();
        String sendMarket = "";

        if (marketString.indexOf("07") > -1) {
            sendMarket += "07";
        }

        if (marketString.indexOf("08") > -1) {
            sendMarket += ",08";
        }

        start = getStartIndex();
        // send returns a status at once; the reply or the timeout arrives later through the
        // ICallback methods.
        int state = PublishTelegram.getInstance().send("DSSQ", FunctionTelegram.getInstance().getQuerySTKName(input, "0123", start, sendMarket), new ICallback() {
            @Override
            public void callback(TelegramData tInfo) {
                // A reply counts as a success only when both gateway and server codes are zero;
                // its content is copied before parsing and the parsed data is posted as message 2.
                if (tInfo.gatewayCode == 0 && tInfo.peterCode == 0) {
                    SearchData data = ParserTelegram.parseSearchV2(CommonUtility.copyByteArray(tInfo.content));

                    Message msg = handler.obtainMessage();
                    msg.obj = data;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else {
                    ToastUtility.showMessage(activity, tInfo.message);
                    functionCallback.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout() {
                // A timeout is posted as message 3 so the no-match panel can show the timeout
                // text.
                handler.sendEmptyMessage(3);
            }
        });

        // A negative status means the request was not sent, so its error text is shown and the
        // progress dialog opened above is dismissed here.
        if (state < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(state));
            functionCallback.dismissProgressDialog();
        }
    }

    /**
     * Request code 1 is the speech recognizer launched by the speak button; on success the
     * candidate list is posted as message 5, and on cancel or missing data an error toast is
     * shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    Message message = Message.obtain();
                    message.what = INPUT_SPEECH_TO_TEXT;
                    message.obj = result;
                    handler.sendMessage(message);
                } else {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                }
                break;
            }
        }
    }

    /**
     * A fresh start loads the top layer from the comma-separated "CN_Code" and "CN_Name" settings;
     * a restore reads the keys written by onSaveInstanceState, so a fragment recreated inside a
     * sub-list reopens at that layer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            this.currentLayer = 1;
            this.currentFunctionId = "CN";
            this.currentFunctionName = messageProperties.getProperty("TYPE_QUOTE_CN_TITLE");
            this.functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
            this.functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
        } else {
            this.currentLayer = savedInstanceState.getInt("currentLayer");
            this.currentFunctionId = savedInstanceState.getString("currentFunctionId");
            this.currentFunctionName = savedInstanceState.getString("currentFunctionName");
            this.functionIds = savedInstanceState.getStringArray("functionId");
            this.functionNames = savedInstanceState.getStringArray("functionName");
        }

        // Integer.valueOf throws NumberFormatException if "ListCount" holds a non-numeric value.
        len = Integer.valueOf(configProperties.getProperty("ListCount", "200"));



    }

    /**
     * Runs after onCreate, so currentLayer and the arrays are already set when the action bar and
     * list are built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionCallback.setBottomMenuEnable(true);

        mInflater = inflater;
        mContainer = container;

        if(currentLayer == 1){
            setActionBar(inflater, container);
        }else{
            setSubActionBar(inflater, container);
        }

        // In multiple-window mode titleView is used as a plain TextView; in every other mode it is
        // cast to DratetoTextView, so the subclass must create the matching type.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            ((TextView) titleView).setText(currentFunctionName);
        } else {
            ((DratetoTextView) titleView).setText(currentFunctionName);
        }

        layout_2 = inflater.inflate(R.layout.fragment_type_quote_layout, container, false);
        errorView = layout_2.findViewById(R.id.error_text);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));

        edit = layout_2.findViewById(R.id.search_edittext);
        edit.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
        edit.setHint(messageProperties.getProperty("SEARCH_HINT", ""));
        edit.setText("");
        edit.setSingleLine();
        edit.setTextColor(SkinUtility.getColor(SkinKey.Z05));
        // After a rejected input shows the error line, any edit hides it again and restores the
        // normal text color.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(errorView.getVisibility() == View.VISIBLE){
                    errorView.setVisibility(View.GONE);
                    edit.setTextColor(SkinUtility.getColor(SkinKey.Z05));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The speak button is set up and shown only when speech input is supported for the current
        // charge type; otherwise the box just gets a larger text size.
        if (CommonUtility.isSupportSpeechToText(activity, TeleCharge.getChargeType())) {
            ImageButton btnSpeak = layout_2.findViewById(R.id.speak_now);
            btnSpeak.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            // Height and width get the same scaled value, so the button stays square.
            btnSpeak.getLayoutParams().height = btnSpeak.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, BTN_HEIGHT);
            btnSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // The box is cleared only when the recognizer launches; if no recognizer
                        // is installed the catch shows a toast and the text stays.
                        startActivityForResult(mIntent, 1);
                        edit.setText("");
                    } catch (ActivityNotFoundException a) {
                        ToastUtility.showMessage(activity,messageProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            btnSpeak.setVisibility(View.VISIBLE);
            edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
            edit.setPrivateImeOptions("nm");
        } else {
            edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        }

        LinearLayout searchLayout = layout_2.findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.VISIBLE);
        searchButton = layout_2.findViewById(R.id.search_btn);
        searchButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
        searchButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        searchButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        UICalculator.setAutoText(searchButton, messageProperties.getProperty("SEARCH", ""), (int) (UICalculator.getWidth(activity) / 5), UICalculator.getRatioWidth(activity, 16));
        // Hides the keyboard, trims the typed text and stores it in input, then sends a new query
        // from page 1. Text failing the configured key-in rule gets the error color and message
        // and sends nothing.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Utility.hiddenKeyboard(activity, arg0);
                input = edit.getText().toString().trim();
                tmpInput = input;
                if (input.length() > 0) {

                    if (!CheckEditText.isSafeWord(input, configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3"))) {
                        edit.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                        errorView.setVisibility(View.VISIBLE);
                        return;
                    }

                    initSearch();
                    sendCommand();
                } else {
                    handler.sendEmptyMessage(HANDLER_INPUT_LENGTH);
                }
            }
        });
        btnPageLayout = layout_2.findViewById(R.id.btnPageLayout);
        btnUp = btnPageLayout.findViewById(R.id.btnUp);
        btnUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        btnUp.setText(R.string.BtnPageUp);
        // Page back: count is decremented, buttons refreshed, and the saved query re-sent at the
        // new offset. The up button is disabled on page 1, so the UI cannot push count below 1.
        btnUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                count--;
                refreshPage();
                sendCommand();
            }
        });

        btnDown = btnPageLayout.findViewById(R.id.btnDown);
        btnDown.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        btnDown.setText(R.string.BtnPageDown);
        // Page forward, the mirror of the up button; refreshPage disables it once count equals
        // totalPage.
        btnDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                count++;
                refreshPage();
                sendCommand();
            }
        });

        upTxt = btnPageLayout.findViewById(R.id.upTxt);
        // Placeholder label until the first reply that needs paging sets a real page label.
        UICalculator.setAutoText(upTxt, "--/--", (int) UICalculator.getWidth(activity) / 5, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

        noMatchResult = layout_2.findViewById(R.id.no_match_result);
        noMatchResult.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));
        noMatchResult.setVisibility(View.GONE);

        recyclerView = layout_2.findViewById(R.id.Recyclerview);
        // Search hits are laid out in two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(activity,2));
        listView = layout_2.findViewById(R.id.listview);

        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        // Ids "07", "08", "46", "47" and "48" have their own sub-lists in configuration: at layer
        // 1 a tap loads that sub-list and posts message 0, at layer 2 it opens a finance list. Any
        // other id always opens a finance list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
                if(functionIds[index].equals("07")){
                    if(currentLayer == 1){
                        currentLayer = 2;
                        currentFunctionId = "07";
                        currentFunctionName = functionNames[index];
                        functionIds = configProperties.getProperty("07_Code").split(",");
                        functionNames = configProperties.getProperty("07_Name").split(",");
                        handler.sendEmptyMessage(0);
                    }else{
                        Bundle config = new Bundle();
                        config.putString("FunctionType", "EventManager");

                        Bundle cmds = new Bundle();
                        cmds.putString("MarketType", functionIds[index]);
                        cmds.putString("FunctionName", functionNames[index]);
                        cmds.putBoolean("isCNQuote", true);

                        config.putString("FunctionEvent", "FinanceListManager");
                        config.putBundle("Config", cmds);

                        // The bundle names an EventManager function with the FinanceListManager
                        // event and carries the chosen market id, its label and a CN-quote flag.
                        functionCallback.doFunctionEvent(config);
                    }
                }else if(functionIds[index].equals("08")){
                    if(currentLayer == 1){
                        currentLayer = 2;
                        currentFunctionId = "08";
                        currentFunctionName = functionNames[index];
                        functionIds = configProperties.getProperty("08_Code").split(",");
                        functionNames = configProperties.getProperty("08_Name").split(",");
                        handler.sendEmptyMessage(0);
                    }else{
                        Bundle config = new Bundle();
                        config.putString("FunctionType", "EventManager");

                        Bundle cmds = new Bundle();
                        cmds.putString("MarketType", functionIds[index]);
                        cmds.putString("FunctionName", functionNames[index]);
                        cmds.putBoolean("isCNQuote", true);

                        config.putString("FunctionEvent", "FinanceListManager");
                        config.putBundle("Config", cmds);

                        functionCallback.doFunctionEvent(config);
                    }

                }else if(functionIds[index].equals("46")){
                    if(currentLayer == 1){
                        currentLayer = 2;
                        currentFunctionId = "46";
                        currentFunctionName = functionNames[index];
                        functionIds = configProperties.getProperty("46_Code").split(",");
                        functionNames = configProperties.getProperty("46_Name").split(",");
                        handler.sendEmptyMessage(0);
                    }else{
                        Bundle config = new Bundle();
                        config.putString("FunctionType", "EventManager");

                        Bundle cmds = new Bundle();
                        cmds.putString("MarketType", functionIds[index]);
                        cmds.putString("FunctionName", functionNames[index]);
                        cmds.putBoolean("isCNQuote", true);

                        config.putString("FunctionEvent", "FinanceListManager");
                        config.putBundle("Config", cmds);

                        functionCallback.doFunctionEvent(config);
                    }
                }else if(functionIds[index].equals("47")){
                    if(currentLayer == 1){
                        currentLayer = 2;
                        currentFunctionId = "47";
                        currentFunctionName = functionNames[index];
                        functionIds = configProperties.getProperty("47_Code").split(",");
                        functionNames = configProperties.getProperty("47_Name").split(",");
                        handler.sendEmptyMessage(0);
                    }else{
                        Bundle config = new Bundle();
                        config.putString("FunctionType", "EventManager");

                        Bundle cmds = new Bundle();
                        cmds.putString("MarketType", functionIds[index]);
                        cmds.putString("FunctionName", functionNames[index]);
                        cmds.putBoolean("isCNQuote", true);

                        config.putString("FunctionEvent", "FinanceListManager");
                        config.putBundle("Config", cmds);

                        functionCallback.doFunctionEvent(config);
                    }
                }else if(functionIds[index].equals("48")){
                    if(currentLayer == 1){
                        currentLayer = 2;
                        currentFunctionId = "48";
                        currentFunctionName = functionNames[index];
                        functionIds = configProperties.getProperty("48_Code").split(",");
                        functionNames = configProperties.getProperty("48_Name").split(",");
                        handler.sendEmptyMessage(0);
                    }else{
                        Bundle config = new Bundle();
                        config.putString("FunctionType", "EventManager");

                        Bundle cmds = new Bundle();
                        cmds.putString("MarketType", functionIds[index]);
                        cmds.putString("FunctionName", functionNames[index]);
                        cmds.putBoolean("isCNQuote", true);

                        config.putString("FunctionEvent", "FinanceListManager");
                        config.putBundle("Config", cmds);

                        functionCallback.doFunctionEvent(config);
                    }
                }else{
                    // Outside layer 2 the state is reset to the top-level values before leaving;
                    // inside layer 2 it is kept, so returning still shows the sub-list.
                    if(currentLayer != 2){
                        currentLayer = 1;
                        currentFunctionId = "CN";
                        currentFunctionName = messageProperties.getProperty("TYPE_QUOTE_CN_TITLE");
                    }

                    Bundle config = new Bundle();
                    config.putString("FunctionType", "EventManager");

                    Bundle cmds = new Bundle();
                    cmds.putString("MarketType", functionIds[index]);
                    cmds.putString("FunctionName", functionNames[index]);
                    cmds.putBoolean("isCNQuote", true);

                    config.putString("FunctionEvent", "FinanceListManager");
                    config.putBundle("Config", cmds);

                    functionCallback.doFunctionEvent(config);
                }
            }
        });

        // When the CN server entry in the sub-brokerage reasons equals "EXPIRING", a fixed notice
        // text is shown above the content.
        Bundle subReason = CommonInfo.subBrokerageReason;
        if(subReason != null){
            if(subReason.getString(SubBrokerageManager.ServerType.CN.getServerName(),"").equals("EXPIRING")){
                String message = "您的即時陸股報價效期即將到期，欲延期請洽劵商。";

                ((TextView) layout_2.findViewById(R.id.sub_brokerage_message)).setText(message);
                ((TextView) layout_2.findViewById(R.id.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
                layout_2.findViewById(R.id.sub_brokerage_message).setVisibility(View.VISIBLE);
            }
        }
        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Back at layer 2 reloads the top-layer arrays and posts message 1 instead of leaving; at
     * layer 1 it pops the fragment back stack. The back key is always reported as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(currentLayer == 2){
                currentLayer = 1;
                currentFunctionId = "CN";
                currentFunctionName = messageProperties.getProperty("TYPE_QUOTE_CN_TITLE");
                functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
                functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
                handler.sendEmptyMessage(1);
            }else{
            	getFragmentManager().popBackStack();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Keys written here are the ones onCreate reads when savedInstanceState is present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

        outState.putInt("currentLayer", this.currentLayer);
    	outState.putString("currentFunctionId", this.currentFunctionId);
    	outState.putString("currentFunctionName", this.currentFunctionName);
        outState.putStringArray("functionId", this.functionIds);
        outState.putStringArray("functionName", this.functionNames);
    }

    /**
     * Feeds the category ListView from functionNames, so replacing the arrays and calling
     * notifyDataSetChanged is enough to switch layers.
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array gives an empty list instead of a crash.
            return functionNames != null ? functionNames.length : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return functionNames[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup arg2) {
            View v;
            ViewHolder holder;
            // A row is inflated and sized once; recycled rows reuse the holder stored in the
            // view's tag.
            if (convertView == null) {
                holder = new ViewHolder();

                int resId = setItemResLayoutId();
                 v = activity.getLayoutInflater().inflate(resId, arg2, false);
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
                holder.text = v.findViewById(R.id.item);
                holder.text.setTextColor(setItemTextColor());
                holder.arrow = v.findViewById(R.id.arrow);
                holder.arrow.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
                holder.arrow.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
                holder.arrow.setVisibility(getItemArrowVisibility());
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            // The text is cleared first so a recycled row does not show its previous label while
            // setAutoText sizes the new one.
            holder.text.setText("");
            UICalculator.setAutoText(holder.text, (String) getItem(index), (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            holder.text.setBackgroundColor(setItemTextBackgroundColor(index));
            bindItemView(v, index);
            v.setLayoutParams(setItemLayoutParams());
            return v;
        }
    }

    private class ViewHolder {
        TextView text;
        ImageView arrow;
    }

    /**
     * Backs the result grid; the item count comes from the reply's count field while binding reads
     * stk by position, so count must not exceed the stk list size.
     */
    private class SearchAdapter extends RecyclerView.Adapter<SearchViewHolder>{
        private SearchData searchData;

        void setSearchData(SearchData searchData){
            this.searchData = searchData;
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = activity.getLayoutInflater().inflate(R.layout.item_menu_common_v2, parent, false);
            return new SearchViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position) {
            holder.text.setText(searchData.stk.get(position).name);
            // The bound position is kept so the click handler knows which hit was tapped.
            holder.position = position;
        }

        @Override
        public int getItemCount() {
            return searchData == null ? 0 : searchData.count;
        }
    }

    /**
     * Each result cell stores itself as its view's tag and is its own click listener; a tap opens
     * the StockDetail event with the full hit list and the tapped position.
     */
    private class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        DratetoTextView text;
        int position;

        public SearchViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.item);
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.LTGRAY);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text.getLayoutParams();
            text.setGravity(Gravity.CENTER);
            params.height = (int) UICalculator.getRatioWidth(activity, 36);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // Unlike the category rows, this size is passed without a unit, so setTextSize reads
            // it as scaled pixels.
            text.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            itemView.setTag(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            SearchViewHolder holder = (SearchViewHolder) v.getTag();

            Bundle config = new Bundle();
            config.putString("FunctionType", "EventManager");
            config.putString("FunctionEvent", "StockDetail");

            Bundle cmds = new Bundle();
            cmds.putParcelableArrayList("ItemSet", itemData.stk);
            cmds.putInt("ItemPosition", holder.position);

            config.putBundle("Config", cmds);

            functionCallback.doFunctionEvent(config);
        }
    }
}
