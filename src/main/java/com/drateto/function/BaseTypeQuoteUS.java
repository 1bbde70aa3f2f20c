/*
 * Combines a two-level menu of market categories, loaded from the "US" config keys, with a keyword
 * stock search whose results appear in a two-column grid with paging. The menu list reads
 * functionIds and functionNames directly, so changing layers means replacing both arrays and then
 * posting a message so the handler rebuilds the action bar and refreshes the list. A search is
 * sent as a "DUSQ" telegram through sendCommand, and a successful reply is parsed and posted to
 * messageHandler, which shows the grid, the paging bar or the no-match panel. Paging keeps the
 * last query in input and only moves count, so each page change resends the same text with a new
 * start offset. Subclasses supply the action bars, the item layout and the item styling through
 * the abstract hooks.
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
import java.util.Arrays;

/**
 * Abstract so that each subclass decides how the title bar and menu rows look, while this class
 * owns the menu navigation, search, paging and saved state.
 */
public abstract class BaseTypeQuoteUS extends BaseFragment {

    private final String TAG = BaseTypeQuoteUS.class.getSimpleName();
    private final boolean DEBUG = false;

    private ViewGroup mContainer;
    /**
     * Parallel arrays for the menu rows: index i of functionIds is the market code and index i of
     * functionNames is its label. ItemAdapter and the click listener index both with the same
     * position, so they must stay the same length.
     */
    protected String [] functionIds;
    protected String [] functionNames;
     private SearchAdapter SearchAdapter;
    private ItemAdapter adapter;
    private LinearLayout btnPageLayout;
    private DratetoButton btnUp;
    private DratetoButton btnDown;
    private TextView upTxt;
    private LayoutInflater mInflater;
    private View layout_2;
    private DratetoEditText edit;
    private DratetoButton searchButton;
    private TextView errorView;

    protected View titleView;
    private RecyclerView recyclerView;
    private RelativeLayout noMatchResult;
    private ListView listView;
    /**
     * Base height in ratio units for the speech button, scaled through UICalculator.getRatioWidth
     * so it matches the 36-unit search box and search button.
     */
    private static int BTN_HEIGHT = 36;

    /**
     * The last search result that was shown. SearchViewHolder.onClick passes its stk list to the
     * detail screen, so it must be the same data the grid was bound with.
     */
    private SearchData itemData;

    private String inputString;

    /**
     * The trimmed query from the last search tap. sendCommand reads it again on every page change,
     * which is why clearing the edit box after a send does not lose the query.
     */
    private String input;
    private String tmpInput;

    /**
     * Paging state: count is the 1-based current page, start is the offset sent to the server,
     * total is the hit count from the last result and totalPage is derived from total and len.
     */
    private int start = 0;
    private int count = 1;
    private int total;
    private int totalPage = 0;

    /**
     * Menu depth, either 1 for the top menu or 2 for a submenu. It selects which action bar is
     * built and decides whether a tap on category 11, 12 or 13 drills down or opens a list.
     */
    protected int currentLayer = 1;
    protected String currentFunctionId = "US";
    protected String currentFunctionName = "";

    private boolean setSearchText = false;

    /**
     * Message codes for messageHandler; RESULT_SPEECH is the request code passed to
     * startActivityForResult and matched in onActivityResult.
     */
    private final int HANDLER_INPUT_LENGTH = 4;
    private final int INPUT_SPEECH_TO_TEXT = 5;
    private final int RESULT_SPEECH = 1;

    /**
     * Page size read from the "ListCount" config entry in onCreate, defaulting to 200. A result
     * total above this shows the paging bar.
     */
    private int len;

    /**
     * Every view update after a menu change or a server reply goes through this handler. The reply
     * callbacks post here instead of changing views directly, and the Handler(Callback)
     * constructor ties it to the looper of the thread that creates the fragment.
     */
    protected Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 follows a drill-down into a submenu. The arrays have already been
                // swapped, so only the action bar and the list need refreshing.
                case 0:
                    setSubActionBar(mInflater, mContainer);
                    adapter.notifyDataSetChanged();
                    return true;

                // Code 1 follows a return to the top menu via Back and mirrors code 0 with the
                // top-level action bar.
                case 1:
                    setActionBar(mInflater, mContainer);
                    adapter.notifyDataSetChanged();
                    return true;

                // Sent for an empty query, either from the search button or from sendCommand. It
                // also closes the progress dialog in case one was opened.
                case HANDLER_INPUT_LENGTH:
                    Toast.makeText(activity, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    functionCallback.dismissProgressDialog();
                    return true;

                // Code 3 is posted by callbackTimeout. It reuses the no-match panel to show the
                // timeout text.
                case 3:
                    UICalculator.setAutoText(((TextView) (noMatchResult.findViewById(R.id.no_match_text))), messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16), Color.WHITE);
                    noMatchResult.setVisibility(View.VISIBLE);
                    functionCallback.dismissProgressDialog();
                    return true;

                case 2:

                    // Code 2 carries the parsed SearchData from sendCommand. The menu list is
                    // hidden in both branches, so after any search the screen shows either the
                    // grid or the no-match panel.
                    SearchData data = (SearchData) msg.obj;
                    itemData = data;
                    listView.setVisibility(View.GONE);

                    // A null result or a total of zero shows the no-match panel and hides the grid.
                    if (data == null || data.total == 0) {
                        noMatchResult.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noMatchResult.setVisibility(View.GONE);
                        total = data.total;
                        // Paging is shown only when the hits exceed one page. For example, with
                        // len 200 a total of 150 hides the bar and a total of 450 shows it.
                        if (total > len) {
                            dispPageBtn();
                        } else {
                            hidePageBtn();
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        // The adapter is created once and then reused. Later results replace its
                        // data and call notifyDataSetChanged so the grid rebinds with the new
                        // rows.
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

                // Code 5 comes from onActivityResult with the recognizer's candidate list. Only
                // the first candidate is put into the edit box, and the user still has to press
                // search.
                case INPUT_SPEECH_TO_TEXT:
                    if (msg.obj != null) {
                        ArrayList<String> speechText = (ArrayList) msg.obj;
                        edit.setText(speechText.get(0));
                    } else {
                        ToastUtility.showMessage(activity,messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    return true;

            }
            return false;
        }
    });

    /**
     * Shows the paging bar and works out totalPage. For example, total 450 with len 200 gives
     * ceil(2.25) = 3, so the label reads "1/3" on the first page. refreshPage then sets the same
     * label and enables or disables the arrows.
     */
    private void dispPageBtn() {
        btnPageLayout.setVisibility(View.VISIBLE);
        String current = Integer.toString(count);
        // Guards against dividing by zero when len is 0. In that case totalPage is 0 and the bar
        // is hidden again.
        if ((len != 0) && (total > len)) {
            totalPage = (int) (Math.ceil(((double) total) / (len)));
        } else {
            totalPage = 0;
            hidePageBtn();
        }
        String pages = Integer.toString(totalPage);
        StringBuffer sb = new StringBuffer();
        sb.append(current);
        sb.append("/");
        sb.append(pages);

        UICalculator.setAutoText(upTxt, sb.toString(), (int)(UICalculator.getWidth(activity) / 5), UICalculator.getRatioWidth(activity, 16));
        refreshPage();

    }

    /**
     * Converts the 1-based page in count into the server offset. The step here is a fixed 100 per
     * page: count 3 gives start 200. When everything fits in one page the offset is always 0.
     */
    private int getStartIndex() {
        if (total > len) {
            start = (count - 1) * 100;
        } else {
            start = 0;
        }
        return start;
    }

    private void hidePageBtn() {
        btnPageLayout.setVisibility(View.GONE);
    }

    /**
     * Called before a new search so that its results start on page 1 with offset 0, whatever page
     * the previous query had reached.
     */
    private void initSearch() {
        start = 0;
        count = 1;
    }

    /**
     * Enables both arrows and then disables the ones that would leave the range. Page 1 disables
     * Up and the last page disables Down, so count stays between 1 and totalPage through the
     * button handlers.
     */
    private void refreshPage() {
        btnUp.setEnabled(true);
        btnDown.setEnabled(true);
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toString(count));
        sb.append("/");
        sb.append(Integer.toString(totalPage));

        UICalculator.setAutoText(upTxt, sb.toString(), (int)(UICalculator.getWidth(activity) / 5), UICalculator.getRatioWidth(activity, 16));

        if (count == 1) {
            btnUp.setEnabled(false);
        }
        if (count == totalPage) {
            btnDown.setEnabled(false);
        }
    }

    /**
     * Sends the query held in input for the page in count. A null input does nothing and an empty
     * input posts the prompt message instead of sending.
     */
    private void sendCommand() {
        if (input != null) {
            if (input.length() > 0) {
                functionCallback.showProgressDialog();
                // The edit box is cleared as soon as a query is sent, so the page buttons rely on
                // the saved input field rather than on the box.
                edit.setText("");
                String specialFilter = "";
                // When CommonInfo.USType is set to anything other than "0", the query also passes
                // the filter "11,12,13". A null or "0" value sends an empty filter.
                if ((CommonInfo.USType != null) && (!CommonInfo.USType.equals("0"))) {
                    specialFilter = "11,12,13";
                }
                start = getStartIndex();
                // The telegram is built from the query, the fixed "0123" argument, the page offset
                // and the filter. Its callback parses the reply into SearchData and hands it to
                // the handler as code 2.
                int sentResult = PublishTelegram.getInstance().send("DUSQ", FunctionTelegram.getInstance().getQuerySTKName(input, "0123", start, specialFilter), new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        // A reply counts as successful only when both gatewayCode and peterCode
                        // are 0. Any other value shows the server message and closes the dialog
                        // without changing the grid.
                        if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                            SearchData data = ParserTelegram.parseSearchV2(CommonUtility.copyByteArray(telegramData.content));
                            Message msg = messageHandler.obtainMessage();
                            msg.obj = data;
                            msg.what = 2;
                            messageHandler.sendMessage(msg);
                        } else {
                            ToastUtility.showMessage(activity, telegramData.message);
                            functionCallback.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        messageHandler.sendEmptyMessage(3);
                    }
                });

                // A negative return from send means the telegram was not sent and no callback is
                // expected, so the dialog has to be closed here or it would stay open.
                if (sentResult < 0) {
                    ToastUtility.showMessage(activity, getSendErrorMessage(sentResult));
                    functionCallback.dismissProgressDialog();
                }
            } else {
                messageHandler.sendEmptyMessage(HANDLER_INPUT_LENGTH);
            }
        }
    }

    /**
     * Handles only the speech request code. The recognized text is not applied here but posted to
     * the handler as code 5, where the edit box is filled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_SPEECH: {
                // A cancelled recognizer or a missing Intent shows the speech error toast instead
                // of posting a message.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Message message = Message.obtain();
                    message.what = INPUT_SPEECH_TO_TEXT;
                    message.obj = text;
                    messageHandler.sendMessage(message);
                } else{
                    ToastUtility.showMessage(activity,messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                }
                break;
            }

        }
    }

    /**
     * Sets up the menu state before any view exists, either fresh from config or restored from the
     * saved Bundle. It then appends any extra ETF entries to the menu arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start the menu is the top level, built by splitting the "US_Code" and
        // "US_Name" config values on commas. After recreation the saved layer, title and arrays
        // from onSaveInstanceState are used instead.
        if (savedInstanceState == null) {
            currentLayer = 1;
            currentFunctionId = "US";
            currentFunctionName = messageProperties.getProperty("TYPE_QUOTE_US_TITLE");
            functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
            functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
        } else {
            currentLayer = savedInstanceState.getInt("currentLayer");
            currentFunctionId = savedInstanceState.getString("currentFunctionId");
            currentFunctionName = savedInstanceState.getString("currentFunctionName");
            functionIds = savedInstanceState.getStringArray("functionId");
            functionNames = savedInstanceState.getStringArray("functionName");
        }

        // Integer.valueOf throws NumberFormatException if "ListCount" is not a whole number, so
        // the config value must be numeric.
        len = Integer.valueOf(configProperties.getProperty("ListCount","200"));

        // Extra ETF entries are added only when both the code and the name keys exist. They are
        // appended after the current menu entries, whatever the layer.
        if (configProperties.containsKey("US_EXTEND_ETF_CODE") && configProperties.containsKey("US_EXTEND_ETF_NAME")) {
            String[] etf_ids = null;
            String[] etf_names = null;
            // The config values are normally comma-separated strings. If casting a value to String
            // fails, the catch treats the stored values as String arrays instead.
            try {
                etf_ids = ((String) configProperties.get("US_EXTEND_ETF_CODE")).split(",");
                etf_names = ((String) configProperties.get("US_EXTEND_ETF_NAME")).split(",");
            } catch (Exception e) {
                etf_ids = (String[]) configProperties.get("US_EXTEND_ETF_CODE");
                etf_names = (String[]) configProperties.get("US_EXTEND_ETF_NAME");
            }
            // Returning here leaves the menu arrays without the ETF entries. This is the last step
            // of onCreate, so nothing else is skipped.
            if (etf_ids == null || etf_names == null) return;

            ArrayList<String> items = new ArrayList<String>(Arrays.asList(functionIds));
            ArrayList<String> names = new ArrayList<String>(Arrays.asList(functionNames));
            int extCnt = etf_ids.length;
            // The loop runs over the length of the code array and reads the name array at the same
            // index. The name list therefore needs at least as many entries as the code list, or
            // an ArrayIndexOutOfBoundsException is thrown.
            for (int i = 0; i < extCnt; i++) {
                items.add(etf_ids[i]);
                names.add(etf_names[i]);
            }
            // toArray reuses the passed array only if it is large enough. With extra entries the
            // lists are longer, so new arrays are created and assigned back to the fields.
            functionIds = items.toArray(functionIds);
            functionNames = names.toArray(functionNames);
        }
    }

    /**
     * Builds the whole screen: the action bar for the current layer, the search row, the paging
     * bar, the no-match panel, the result grid and the menu list. It keeps the inflater and
     * container so the handler can rebuild the action bar later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionCallback.setBottomMenuEnable(true);
        mInflater = inflater;
        mContainer = container;

        // The layer decides which action bar is built. This is what restores a submenu title bar
        // after the fragment is recreated.
        if (currentLayer == 1)
            setActionBar(inflater, container);
        else
            setSubActionBar(inflater, container);

        // In show mode 3 the title is a plain TextView. In every other mode it is a
        // DratetoTextView.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            ((TextView)titleView).setText(currentFunctionName);

        } else {

            ((DratetoTextView)titleView).setText(currentFunctionName);
        }

        layout_2 = inflater.inflate(R.layout.fragment_type_quote_layout, container,false);
        errorView = (TextView) layout_2.findViewById(R.id.error_text);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity,12));
        edit = (DratetoEditText) layout_2.findViewById(R.id.search_edittext);


        edit.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity,36);
        edit.setHint(messageProperties.getProperty("SEARCH_HINT", ""));
        edit.setText("");
        edit.setSingleLine();
        edit.setTextColor(SkinUtility.getColor(SkinKey.Z05));
        // Only onTextChanged does work: the first edit after a rejected query hides the error text
        // and puts back the normal text color set by the search button's check.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                    edit.setTextColor(SkinUtility.getColor(SkinKey.Z05));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The speech button is set up and shown only when CommonUtility.isSupportSpeechToText
        // allows it for this charge type. In that case the edit text is drawn slightly smaller (14
        // instead of 16) to leave room for the button.
        if (CommonUtility.isSupportSpeechToText(activity, TeleCharge.getChargeType())) {
            ImageButton mSpeakButton = (ImageButton) layout_2.findViewById(R.id.speak_now);
            mSpeakButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            mSpeakButton.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, BTN_HEIGHT);
            mSpeakButton.getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, BTN_HEIGHT);
            mSpeakButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // Launching the recognizer fails with ActivityNotFoundException when no
                        // app handles ACTION_RECOGNIZE_SPEECH. The catch shows the not-supported
                        // toast instead of crashing.
                        startActivityForResult(intent, RESULT_SPEECH);
                        edit.setText("");
                    } catch (ActivityNotFoundException a) {
                        ToastUtility.showMessage(activity,messageProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            mSpeakButton.setVisibility(View.VISIBLE);
            edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity,14));
            edit.setPrivateImeOptions("nm");
        }else {
            edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity,16));
        }

        LinearLayout title = (LinearLayout) layout_2.findViewById(R.id.searchLayout);
        title.setVisibility(View.VISIBLE);
        searchButton = (DratetoButton) layout_2.findViewById(R.id.search_btn);
        searchButton.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity,36);
        searchButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        searchButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        UICalculator.setAutoText(searchButton, messageProperties.getProperty("SEARCH", ""), (int)(UICalculator.getWidth(activity) / 5), UICalculator.getRatioWidth(activity, 16));
        // On each tap the keyboard is hidden and the trimmed text is validated before a search
        // starts at page 1.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Utility.hiddenKeyboard(activity,view);
                input = edit.getText().toString().trim();
                tmpInput = input;
                if (input.length() > 0) {
                    // CheckEditText.isSafeWord is checked against the KEY_IN_RULE3 and INPUT_RULE3
                    // config values. A failing query is not sent; the text turns to the error
                    // color and the error view stays visible until the text changes.
                    if (!CheckEditText.isSafeWord(input,configProperties.getProperty("KEY_IN_RULE3") , configProperties.getProperty("INPUT_RULE3"))) {
                        edit.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                        errorView.setVisibility(View.VISIBLE);
                        return;
                    }
                    initSearch();
                    sendCommand();
                } else {
                    messageHandler.sendEmptyMessage(HANDLER_INPUT_LENGTH);
                }
            }
        });

        btnPageLayout = (LinearLayout) layout_2.findViewById(R.id.btnPageLayout);
        btnUp = (DratetoButton) btnPageLayout.findViewById(R.id.btnUp);
        btnUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        btnUp.setText(R.string.BtnPageUp);
        // The page buttons move count first, so refreshPage updates the label and arrow states
        // before sendCommand resends the saved query at the new offset.
        btnUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                count--;
                refreshPage();
                sendCommand();
            }
        });

        btnDown = (DratetoButton) btnPageLayout.findViewById(R.id.btnDown);
        btnDown.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        btnDown.setText(R.string.BtnPageDown);
        btnDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                count++;
                refreshPage();
                sendCommand();
            }
        });

        upTxt = (TextView) btnPageLayout.findViewById(R.id.upTxt);
        // Placeholder label shown until the first result with more than one page sets the real
        // "current/total" text.
        UICalculator.setAutoText(upTxt, "--/--", (int) UICalculator.getWidth(activity)/5, UICalculator.getRatioWidth(activity,16), SkinUtility.getColor(SkinKey.Z06));

        noMatchResult = (RelativeLayout) layout_2.findViewById(R.id.no_match_result);
        noMatchResult.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));
        noMatchResult.setVisibility(View.GONE);

        recyclerView = (RecyclerView) (layout_2.findViewById(R.id.Recyclerview));
        // Search results are laid out in a grid with two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(activity,2));
            listView = (ListView) layout_2.findViewById(R.id.listview);

            adapter = new ItemAdapter();
            listView.setAdapter(adapter);
            // Each row's code decides the action. Codes 11, 12 and 13 open a submenu from the top
            // level and open a FinanceListManager list from a submenu; any other code opens the
            // list directly.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (functionIds[i].equals("11")) {

                        if (currentLayer != 1) {

                            Bundle transData = new Bundle();
                            transData.putString("FunctionType", "EventManager");
                            Bundle config = new Bundle();
                            config.putString("MarketType", functionIds[i]);
                            config.putString("FunctionName", functionNames[i]);
                            config.putBoolean("isUSQuote", true);
                            transData.putString("FunctionEvent", "FinanceListManager");
                            transData.putBundle("Config",config);
                            functionCallback.doFunctionEvent(transData);
                        } else {
                            // The drill-down swaps the arrays for the "11_Code" and "11_Name"
                            // config values and takes the tapped label as the title. Message 0
                            // then redraws the action bar and list; the two branches that follow
                            // do the same for codes 12 and 13.
                            currentLayer = 2;
                            currentFunctionId = "11";
                            currentFunctionName = functionNames[i];
                            functionIds = configProperties.getProperty("11_Code").split(",");
                            functionNames = configProperties.getProperty("11_Name").split(",");

                            messageHandler.sendEmptyMessage(0);
                        }
                    } else if(functionIds[i].equals("12")){
                        if (currentLayer != 1) {

                            Bundle transData = new Bundle();
                            transData.putString("FunctionType", "EventManager");
                            Bundle config = new Bundle();
                            config.putString("MarketType", functionIds[i]);
                            config.putString("FunctionName", functionNames[i]);
                            config.putBoolean("isUSQuote", true);
                            transData.putString("FunctionEvent", "FinanceListManager");
                            transData.putBundle("Config",config);
                            functionCallback.doFunctionEvent(transData);
                        } else {

                            currentLayer = 2;
                            currentFunctionId = "12";
                            currentFunctionName = functionNames[i];
                            functionIds = configProperties.getProperty("12_Code").split(",");
                            functionNames = configProperties.getProperty("12_Name").split(",");

                            messageHandler.sendEmptyMessage(0);
                        }
                    } else if(functionIds[i].equals("13")){
                        if (currentLayer != 1) {

                            Bundle transData = new Bundle();
                            transData.putString("FunctionType", "EventManager");
                            Bundle config = new Bundle();
                            config.putString("MarketType", functionIds[i]);
                            config.putString("FunctionName", functionNames[i]);
                            config.putBoolean("isUSQuote", true);
                            transData.putString("FunctionEvent", "FinanceListManager");
                            transData.putBundle("Config",config);
                            functionCallback.doFunctionEvent(transData);
                        } else {

                            currentLayer = 2;
                            currentFunctionId = "13";
                            currentFunctionName = functionNames[i];
                            functionIds = configProperties.getProperty("13_Code").split(",");
                            functionNames = configProperties.getProperty("13_Name").split(",");

                            messageHandler.sendEmptyMessage(0);
                        }
                    } else {
                        // For a top-level item the layer and title are set back to the top-level
                        // values before the list is opened. In a submenu they are kept, so Back
                        // still returns to that submenu.
                        if (currentLayer != 2) {
                            currentLayer = 1;
                            currentFunctionId = "US";
                            currentFunctionName = messageProperties.getProperty("TYPE_QUOTE_US_TITLE");
                        }

                        // Every list request carries the tapped code as MarketType, its label as
                        // FunctionName and isUSQuote true inside a "Config" bundle for the
                        // FinanceListManager event.
                        Bundle transData = new Bundle();
                        transData.putString("FunctionType", "EventManager");
                        Bundle config = new Bundle();
                        config.putString("MarketType", functionIds[i]);
                        config.putString("FunctionName", functionNames[i]);
                        config.putBoolean("isUSQuote", true);
                        transData.putString("FunctionEvent", "FinanceListManager");
                        transData.putBundle("Config",config);
                        functionCallback.doFunctionEvent(transData);
                    }
                }
            });

        // If the saved sub-brokerage status for the US server name is "EXPIRING", a fixed notice
        // text is shown at the top of the search layout. Any other value, or no status bundle,
        // leaves the notice hidden.
        Bundle bundleSubBrokerageReason = CommonInfo.subBrokerageReason;
        if (bundleSubBrokerageReason!=null && bundleSubBrokerageReason.getString(SubBrokerageManager.ServerType.US.getServerName(), "").equals("EXPIRING")) {
            ((TextView) layout_2.findViewById(R.id.sub_brokerage_message)).setText("您的即時美股報價效期即將到期，欲延期請洽券商。");
            ((TextView) layout_2.findViewById(R.id.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
            layout_2.findViewById(R.id.sub_brokerage_message).setVisibility(View.VISIBLE);
        }

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // From a submenu Back rebuilds the top-level menu. At the top level it pops this
        // fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (currentLayer == 2) {
                currentLayer = 1;
                currentFunctionId = "US";
                currentFunctionName = messageProperties.getProperty("TYPE_QUOTE_US_TITLE");
                functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
                functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");

                messageHandler.sendEmptyMessage(1);
            } else {
                getFragmentManager().popBackStack();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the menu layer, title and both arrays under the keys that onCreate reads back, so a
     * submenu survives recreation. Any ETF entries already appended are part of the saved arrays.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentLayer", currentLayer);
        outState.putString("currentFunctionId", currentFunctionId);
        outState.putString("currentFunctionName", currentFunctionName);
        outState.putStringArray("functionId", functionIds);
        outState.putStringArray("functionName", functionNames);
    }

    /**
     * Hooks for subclasses: the two action bar builders create titleView, and the item hooks are
     * called from ItemAdapter.getView to supply the row layout, its colors, the arrow visibility
     * and the final layout params.
     */
    protected abstract void setSubActionBar(LayoutInflater inflater, ViewGroup container);
    protected abstract int getArrowVisibility();
    protected abstract void decorateItemView(View itemView, int position);
    protected abstract void setActionBar(LayoutInflater inflater, ViewGroup container);
    protected abstract int setItemResLayoutId();
    protected abstract int setItemTextBackgroundColor(int position);
    protected abstract int setItemTextColor();
    protected abstract AbsListView.LayoutParams setItemLayoutParams();

    /**
     * Menu list adapter that reads the fragment's current arrays on every call, so swapping
     * functionIds and functionNames and calling notifyDataSetChanged is enough to show a new menu.
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 when functionNames is null, so the list shows nothing rather than throwing
            // before the arrays are loaded.
            return functionNames != null ? functionNames.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return functionNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View newView;

            // A new row is inflated only when no recycled view is given. The holder stored in the
            // tag then lets later calls skip the findViewById lookups.
            if (null == convertView) {
                viewHolder = new ViewHolder();

                newView = activity.getLayoutInflater().inflate(setItemResLayoutId(), parent, false);
                newView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)UICalculator.getRatioWidth(activity, 48)));

                viewHolder.itemText = (TextView) newView.findViewById(R.id.item);
                viewHolder.itemText.setTextColor(setItemTextColor());

                viewHolder.arrowView = (ImageView) newView.findViewById(R.id.arrow);
                viewHolder.arrowView.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 16);
                viewHolder.arrowView.getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, 16);
                viewHolder.arrowView.setVisibility(getArrowVisibility());

                newView.setTag(viewHolder);
            } else {
                newView = convertView;
                viewHolder = (ViewHolder) newView.getTag();
            }

            // The text is cleared before setAutoText so that a recycled row never keeps the label
            // of the item it showed before.
            viewHolder.itemText.setText("");
            UICalculator.setAutoText(viewHolder.itemText, (String)getItem(position), (int)(UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity,getResources().getInteger(R.integer.list_font_size)));
            viewHolder.itemText.setBackgroundColor(setItemTextBackgroundColor(position));

            decorateItemView(newView, position);
            // This replaces the 48-unit height set when the row was inflated, so the subclass's
            // layout params decide the final row size.
            newView.setLayoutParams(setItemLayoutParams());
            return newView;
        }
    }

    private class ViewHolder {
        TextView itemText;
        ImageView arrowView;
    }

    /**
     * Grid adapter over one SearchData result. It is replaced through setSearchData when a new
     * result arrives, and it shows nothing while no data is set.
     */
    private class SearchAdapter extends RecyclerView.Adapter<SearchViewHolder> {
        private SearchData searchData;

        void setSearchData(SearchData data) {
            searchData = data;
        }

        @Override
        public int getItemCount() {
            // The item count comes from searchData.count rather than from the size of the stk
            // list, so onBindViewHolder expects stk to hold at least that many entries.
            return (searchData == null) ? 0 : searchData.count;
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position) {
            // Rows with market type 11, 12 or 13 show the stock code. Rows with any other market
            // type, or with none, show the name.
            if (searchData.stk.get(position).marketType == null) {
                holder.itemText.setText(searchData.stk.get(position).name);
            } else if (searchData.stk.get(position).marketType.equals("11") || searchData.stk.get(position).marketType.equals("12") || searchData.stk.get(position).marketType.equals("13")) {
                holder.itemText.setText(searchData.stk.get(position).code);
            } else {
                holder.itemText.setText(searchData.stk.get(position).name);
            }
            // The bound position is stored on the holder because onClick reads it back from the
            // view tag rather than from the adapter.
            holder.position = position;
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = activity.getLayoutInflater().inflate(R.layout.item_menu_common_v2, parent, false);
            SearchViewHolder holder = new SearchViewHolder(v);
            return holder;
        }
    }

    /**
     * Grid cell that styles its text once when created and opens the stock detail screen when
     * tapped.
     */
    private class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        DratetoTextView itemText;
        int position;

        public SearchViewHolder(View itemView) {
            super(itemView);
            itemText = (DratetoTextView) itemView.findViewById(R.id.item);
            itemText.setTextColor(Color.BLACK);
            itemText.setBackgroundColor(Color.LTGRAY);
            itemText.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemText.getLayoutParams();
            params.height = (int)UICalculator.getRatioWidth(activity,36);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;

            itemText.setTextSize(UICalculator.getRatioWidth(activity,getResources().getInteger(R.integer.list_font_size)));

            // The holder puts itself in the view tag, so onClick can get its stored position from
            // the clicked view.
            itemView.setTag(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            SearchViewHolder holder = (SearchViewHolder) v.getTag();
            int position = holder.position;

            Bundle transData = new Bundle();
            transData.putString("FunctionType", "EventManager");
            transData.putString("FunctionEvent", "StockDetail");
            Bundle config = new Bundle();
            // The detail screen receives the whole result list together with the tapped index, so
            // it can move between the results without another query.
            config.putParcelableArrayList("ItemSet", itemData.stk);
            config.putInt("ItemPosition", position);
            transData.putBundle("Config", config);
            functionCallback.doFunctionEvent(transData);
        }
    }
}
