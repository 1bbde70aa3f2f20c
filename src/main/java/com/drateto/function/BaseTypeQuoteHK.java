/*
 * Abstract search screen that lists market entries read from configuration and lets the user
 * search products by text or speech, showing matches in a two-column grid with paging. A search
 * click checks the input, resets paging and calls sendCommand, which publishes a query telegram;
 * the callback parses the reply and posts it to messageHandler, which toggles the result, no-match
 * and paging views and feeds SearchAdapter. The paging buttons change count, redraw the page label
 * and resend the same stored query with a new start offset. Speech results come back through
 * onActivityResult and the same handler. Subclasses style the list rows and build the action bar,
 * which must set titleView before onCreateView uses it.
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

public abstract class BaseTypeQuoteHK extends BaseFragment {

    private final String TAG = BaseTypeQuoteHK.class.getSimpleName();
    private final boolean DEBUG = false;

    protected abstract int setItemResLayoutId(); // 設定選項佈局
    protected abstract int setItemTextBackgroundColor(int position); // 設定選項文字背景顏色
    protected abstract int setItemTextColor(); // 設定選項文字顏色
    protected abstract int getArrowVisibility(); // 設定箭頭是否顯示
    protected abstract AbsListView.LayoutParams setItemLayoutParams(); // 設定選項佈局
    protected abstract void decorateItemView(View v, int pos); // 選項View的裝飾
    /**
     * Implementations must assign titleView here, because onCreateView casts it and sets its text
     * right after this call.
     */
    protected abstract void setActionBar(LayoutInflater inflater, ViewGroup container); // 設定標頭列

    /**
     * Size in design units, turned into pixels by UICalculator.getRatioWidth, for the speech
     * button's width and height.
     */
    private static int BTN_HEIGHT = 36;
    /**
     * Parallel to functionName: index i of each describes the same list row, so both config lists
     * need the same number of entries for row clicks to read both arrays at that position.
     */
    private String[] functionId;
    private String[] functionName;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View layout_2;
    protected View  titleView;
    private TextView errorView;
    private DratetoButton searchButton;
    private LinearLayout btnPageLayout;
    private DratetoButton btnUp;
    private DratetoButton btnDown;
    private TextView upTxt;
    private RecyclerView recyclerView;
    private RelativeLayout noMatchResult;
    private ListView listView;
    private SearchAdapter SearchAdapter;
    private ItemAdapter adapter;
    /**
     * Latest search result; grid cell clicks hand its stk list to the next screen.
     */
    private SearchData itemData;
    /**
     * total is the match count from the latest result; len is the page size read from ListCount
     * and compared against total to decide if paging buttons show.
     */
    private int total;
    private int len;
    private String inputString;
    /**
     * Trimmed query text; it stays set after the edit box is cleared, so paging clicks resend the
     * same query.
     */
    private String input;
    private String tmpInput;
    private DratetoEditText edit;
    /**
     * start is the offset sent with the query, count the current page starting at 1, and totalPage
     * the page count from dispPageBtn (0 when no paging is needed).
     */
    private int start = 0, count = 1, totalPage = 0;
    private boolean setSearchText = false;
    private final int HANDLER_INPUT_LENGTH = 0x04;

    private final int INPUT_SPEECH_TO_TEXT = 0x05;

    // Variable for speak now
    private final int RESULT_SPEECH = 1;

    /**
     * Message codes: 2 carries a search result, 3 a timeout, HANDLER_INPUT_LENGTH an empty-input
     * prompt and INPUT_SPEECH_TO_TEXT a list of recognized strings; any other code returns false
     * so the message is left unhandled.
     */
    protected Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // 查詢結果
                    SearchData data = (SearchData) msg.obj;
                    itemData = data;

                    listView.setVisibility(View.GONE); // 隱藏trunk的選項列表
                    // A null result or a total of zero shows the no-match view and hides the grid;
                    // any other result records the total and decides if paging is needed.
                    if (data == null || data.total == 0) {
                        noMatchResult.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noMatchResult.setVisibility(View.GONE);
                        total = data.total;
                        // Example: with len 200, a total of 450 shows the paging bar while a total
                        // of 150 hides it.
                        if (total > len) {
                            dispPageBtn();
                        }
                        else {
                            hidePageBtn();
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        // The first result creates the adapter; later results reuse it, swap its
                        // data and call notifyDataSetChanged so the grid redraws.
                        if(SearchAdapter == null) {
                            SearchAdapter = new SearchAdapter();
                            SearchAdapter.setSearchData(data);
                            recyclerView.setAdapter(SearchAdapter);
                        } else {
                            recyclerView.setAdapter(SearchAdapter);
                            SearchAdapter.setSearchData(data);
                            SearchAdapter.notifyDataSetChanged();
                        }
                    }

                    // Closes the progress dialog that sendCommand opened, for both the empty and
                    // non-empty result branches.
                    host.dismissProgressDialog();
                    break;
                case 3: // 查詢逾時
                    // The timeout note is written into the no-match text view; the grid's
                    // visibility is left as it was.
                    String note = messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                    UICalculator.setAutoText((TextView) noMatchResult.findViewById(R.id.no_match_text), note, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16), Color.WHITE);

                    noMatchResult.setVisibility(View.VISIBLE);
                    host.dismissProgressDialog();
                    break;
                case HANDLER_INPUT_LENGTH:
                    Toast.makeText(activity, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    host.dismissProgressDialog();
                    break;
                case INPUT_SPEECH_TO_TEXT:
                    ArrayList<String> text = (ArrayList<String>) msg.obj;
                    if(text != null) { // 有結果才顯示
                        // Only the first recognized string is put in the edit box.
                        edit.setText(text.get(0));
                    } else {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    // 顯示頁籤
    private void dispPageBtn()
    {
        btnPageLayout.setVisibility(View.VISIBLE);
        String up = Integer.toString(count);
        if (len == 0 || total <= len) {
            totalPage = 0;
            hidePageBtn();
        } else {
            totalPage = (int) Math.ceil((double) total / (double) len);
        }
        String down = Integer.toString(totalPage);
        String page_text = new StringBuffer()
                .append(up)
                .append("/")
                .append(down)
                .toString();

        UICalculator.setAutoText(upTxt, page_text, (int)(UICalculator.getWidth(activity) / 5), UICalculator.getRatioWidth(activity, 16));

        refreshPage();
    }

    // 隱藏頁籤
    private void hidePageBtn()
    {
        btnPageLayout.setVisibility(View.GONE);
    }

    /**
     * When paging is on, the offset is (count - 1) * 100, so page 3 gives start 200; with a single
     * page it is always 0.
     */
    private int getStartIndex()
    {
        if (total > len)
        {
            start = (count - 1) * 100;
        }
        else
        {
            start = 0;
        }
        return start;
    }

    /**
     * Called before each new search from the search button so a fresh query begins at page 1 and
     * offset 0, not at the page reached by the previous query.
     */
    private void initSearch()
    {
        start = 0;
        count = 1;
    }

    /**
     * Enables both buttons, then disables the ones at an edge: Up on page 1 and Down when count
     * equals totalPage. With a single page of 1/1 both end up disabled.
     */
    private void refreshPage()
    {
        btnUp.setEnabled(true);
        btnDown.setEnabled(true);
        String page_text = new StringBuffer()
                .append(Integer.toString(count))
                .append("/")
                .append(Integer.toString(totalPage))
                .toString();

        UICalculator.setAutoText(upTxt, page_text, (int)(UICalculator.getWidth(activity) / 5), UICalculator.getRatioWidth(activity, 16));

        if (count == 1)
        {
            btnUp.setEnabled(false);
        }
        if (count == totalPage)
        {
            btnDown.setEnabled(false);
        }
    }

    /**
     * Null input does nothing and empty input only posts the prompt message. Otherwise it shows
     * the progress dialog, builds the request with FunctionTelegram using the current offset and
     * publishes it. Success in the callback requires both gatewayCode and peterCode to be 0; the
     * parsed result then goes to the handler as message 2, which closes the dialog. Any other code
     * shows td.message and closes the dialog here.
     */
    private void sendCommand()
    {
        if (input != null)
        {
            if (input.length() > 0)
            {
                host.showProgressDialog();

                // Only the edit box is cleared; the query is kept in input, so the paging buttons
                // can send it again.
                edit.setText("");
                // Must follow any change to count, since the offset is derived from the current
                // page.
                start = getStartIndex();
                String c = "0123";
                String s = "09";
                // 發送查詢商品資料
                String id = "DUSQ";
                String bs = FunctionTelegram.getInstance().getQuerySTKName(input, c, start, s);
                int code = PublishTelegram.getInstance().send(id, bs,
                        new ICallback() {
                            @Override
                            public void callback(TelegramData td)
                            {
                                if (td.gatewayCode == 0 && td.peterCode == 0)
                                {
                                    // The parser gets a copy of the reply content rather than the
                                    // array held by td.
                                    SearchData data = ParserTelegram.parseSearchV2(CommonUtility.copyByteArray(td.content));
                                    Message msg = messageHandler.obtainMessage();
                                    msg.obj = data;
                                    msg.what = 2;
                                    messageHandler.sendMessage(msg);
                                }
                                else
                                {
                                    ToastUtility.showMessage(activity, td.message);
                                    host.dismissProgressDialog();
                                }
                            }

                            @Override
                            public void callbackTimeout()
                            {
                                // A timeout shows the timeout note in the no-match area; the
                                // handler also closes the progress dialog.
                                messageHandler.sendEmptyMessage(3);
                            }
                        });

                // A negative return from send is treated as a failed send: its error text is shown
                // and the dialog closed, since no handler message will close it.
                if (code < 0)
                {
                    ToastUtility.showMessage(activity, getErrorMessage(code));
                    host.dismissProgressDialog();
                }
            }
            else
            {
                messageHandler.sendEmptyMessage(HANDLER_INPUT_LENGTH);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both entries are comma-separated lists, split into the parallel functionId and
        // functionName arrays.
        functionId = configProperties.getProperty("09_Code").split(",");
        functionName = configProperties.getProperty("09_Name").split(",");
        for (int i = 0; i < functionId.length; i++)
        {
        }
        // Page size defaults to 200 when ListCount is absent; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        len = Integer.valueOf(configProperties.getProperty("ListCount", "200"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // setActionBar runs before titleView is touched below, because subclasses create titleView
        // there.
        host.setBottomMenuEnable(true);
        setActionBar(inflater, container);

        // In show mode 3 the title view is a plain TextView; in other modes it is cast to
        // DratetoTextView.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            ((TextView) titleView)
                    .setText(messageProperties.getProperty("TYPE_QUOTE_HK_TITLE"));
        } else {
            ((DratetoTextView) titleView)
                    .setText(messageProperties.getProperty("TYPE_QUOTE_HK_TITLE"));
        }

        // Inflated without attaching to container; the fragment attaches the returned view itself.
        layout_2 = inflater.inflate(R.layout.fragment_type_quote_layout, container, false);
        errorView = layout_2.findViewById(R.id.error_text);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));

        edit = (DratetoEditText) layout_2.findViewById(R.id.search_edittext);

        ViewGroup.LayoutParams obj = edit.getLayoutParams();
        obj.height = (int) UICalculator
                .getRatioWidth(activity, 36);

        edit.setHint(messageProperties.getProperty("SEARCH_HINT", ""));
        edit.setText("");
        edit.setSingleLine();
        edit.setTextColor(SkinUtility.getColor(SkinKey.Z05));
        // After a failed validation the error text is visible and the input is recolored; the
        // first edit hides the error and restores the normal Z05 color.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                    edit.setTextColor(SkinUtility.getColor(SkinKey.Z05));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The speech button and its handler are set up only when speech input is supported for the
        // current charge type; that case uses a 14-unit text size, leaving room for the button,
        // while the other case uses 16.
        if (CommonUtility.isSupportSpeechToText(activity, TeleCharge.getChargeType())) { // 儀器不支援語音輸入則不顯示
            ImageButton speak_now = (ImageButton) layout_2
                    .findViewById(R.id.speak_now);
            speak_now.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            obj = speak_now.getLayoutParams();
            obj.height = obj.width = (int) UICalculator
                    .getRatioWidth(activity, BTN_HEIGHT);
            speak_now.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // RESULT_SPEECH is the request code that onActivityResult matches; if no
                        // activity can handle speech recognition, ActivityNotFoundException leads
                        // to the toast below.
                        startActivityForResult(i, RESULT_SPEECH);
                        edit.setText("");
                    } catch (ActivityNotFoundException a) {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });

            speak_now.setVisibility(View.VISIBLE);
            edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
            edit.setPrivateImeOptions("nm");
        } else {
            edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        }

        LinearLayout func = (LinearLayout) layout_2
                .findViewById(R.id.searchLayout);

        func.setVisibility(View.VISIBLE);
        searchButton = layout_2.findViewById(R.id.search_btn);

        obj = searchButton.getLayoutParams();
        obj.height = (int) UICalculator
                .getRatioWidth(activity, 36);

        searchButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        searchButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        UICalculator.setAutoText(searchButton, messageProperties.getProperty("SEARCH", ""), (int)(UICalculator.getWidth(activity) / 5), UICalculator.getRatioWidth(activity, 16));
        // Hides the keyboard, trims the text and checks it against the KEY_IN_RULE3 and
        // INPUT_RULE3 config rules. Failing input is recolored with Z11, shows errorView and sends
        // nothing. Passing input resets paging with initSearch before sendCommand, so the offset
        // is computed for page 1.
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utility.hiddenKeyboard(activity, v);
                input = edit.getText().toString().trim();
                tmpInput = input;
                if (input.length() > 0)
                {
                    if(!CheckEditText.isSafeWord(input, configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3"))){
                        edit.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                        errorView.setVisibility(View.VISIBLE);
                        return;
                    }
                    initSearch();
                    sendCommand();
                }
                else
                    messageHandler.sendEmptyMessage(HANDLER_INPUT_LENGTH);
            }
        });

        btnPageLayout = (LinearLayout) layout_2
                .findViewById(R.id.btnPageLayout);
        btnUp = (DratetoButton) btnPageLayout
                .findViewById(R.id.btnUp);
        btnUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        btnUp.setText(R.string.BtnPageUp);
        // Decrements the page, redraws the label and button states, then resends the stored query;
        // refreshPage disabling Up on page 1 keeps count from dropping below 1.
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count--;
                refreshPage();
                sendCommand();
            }
        });

        btnDown = (DratetoButton) btnPageLayout
                .findViewById(R.id.btnDown);
        btnDown.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        btnDown.setText(R.string.BtnPageDown);
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as Up; refreshPage disabling Down on the last page keeps count from
                // passing totalPage.
                count++;
                refreshPage();
                sendCommand();
            }
        });

        upTxt = (TextView) btnPageLayout
                .findViewById(R.id.upTxt);

        // Placeholder label shown until the first result sets real page numbers.
        UICalculator.setAutoText(upTxt, "--/--", (int)UICalculator.getWidth(activity) / 5, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

        noMatchResult = (RelativeLayout) layout_2.findViewById(R.id.no_match_result);
        noMatchResult.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));
        noMatchResult.setVisibility(View.GONE);

        recyclerView = layout_2.findViewById(R.id.Recyclerview);
        // Search matches are laid out two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        listView = (ListView) layout_2.findViewById(R.id.listview);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        // The row position indexes both functionId and functionName. The nested Config bundle
        // carries the market code, its display name and the isHKQuote flag to the
        // FinanceListManager event handled by host.doFunctionEvent.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             *
             * 當使用者 Click 時會執行的動作
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked (this will be a view provided by the adapter)
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();

                // 傳送至 Controller 的參數
                bundle.putString("FunctionType", "EventManager"); // Function Type 為 Event Manager
                Bundle nBundle = new Bundle();
                nBundle.putString("MarketType", functionId[position]);
                nBundle.putString("FunctionName" , functionName[position]);
                nBundle.putBoolean("isHKQuote" , true);
                bundle.putString("FunctionEvent", "FinanceListManager"); // Function Event為 轉跳至報價表
                bundle.putBundle("Config", nBundle);

                host.doFunctionEvent(bundle);

            }
        });

        // The reason bundle is keyed by the HK server name; a missing key yields an empty string,
        // so only the exact value "EXPIRING" shows the notice.
        Bundle bundle = CommonInfo.subBrokerageReason;
        if (bundle != null) {
            String str = bundle.getString(SubBrokerageManager.ServerType.HK.getServerName(), "");
            if (str.equals("EXPIRING")) { // 即將到期, 顯示訊息; 不處理EXPIRE的狀況
                layout_2.findViewById(R.id.sub_brokerage_message).setVisibility(View.VISIBLE);
                ((TextView) layout_2.findViewById(R.id.sub_brokerage_message)).setText("您的即時港股報價效期即將到期，欲延期請洽券商。");
                ((TextView) layout_2.findViewById((R.id.sub_brokerage_message))).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
            }
        }

        return layout_2;
    }

    @Override
    public void onActivityResult(int request_Code, int result_Code, Intent i) {
        super.onActivityResult(request_Code, result_Code, i);

        switch (request_Code) {
            case RESULT_SPEECH: {
                if (result_Code == Activity.RESULT_OK && null != i) {
                    ArrayList<String> text = i.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    Message msg = Message.obtain();
                    msg.what = INPUT_SPEECH_TO_TEXT;
                    msg.obj = text;
                    messageHandler.sendMessage(msg);
                } else {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                }
                break;
            }
        }
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle save) {
        super.onSaveInstanceState(save);
    }

    /**
     * ListView Adapter
     */
    private class ItemAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return (functionName == null ? 0 : functionName.length);
        }

        @Override
        public Object getItem(int position)
        {
            return functionName[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            View view;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();

                // Only new rows get the subclass layout, a 48-unit height, the subclass text color
                // and arrow visibility; recycled rows keep those settings from when they were
                // built.
                int layoutId = setItemResLayoutId();

                view = activity.getLayoutInflater().inflate(layoutId, parent, false);

                // item layout height是wrap，因此設高度為最小高度，以確保排版顯示。
                view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int)UICalculator.getRatioWidth(activity, 48)));

                viewHolder.itemText = (TextView) view.findViewById(R.id.item);
                viewHolder.itemText.setTextColor(setItemTextColor());

                viewHolder.arrowIcon = (ImageView) view.findViewById(R.id.arrow);
                viewHolder.arrowIcon.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 16);
                viewHolder.arrowIcon.getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, 16);
                viewHolder.arrowIcon.setVisibility(getArrowVisibility());

                view.setTag(viewHolder);
            }
            else
            {
                view = convertView;

                viewHolder = (ViewHolder) view.getTag();
            }

            // The text is cleared and then re-fitted into half the screen width minus 10 units;
            // background and subclass decoration are reapplied on every bind because recycled rows
            // may hold another position's state.
            viewHolder.itemText.setText("");
            UICalculator.setAutoText(viewHolder.itemText, (String)getItem(position),(int)(UICalculator.getWidth(activity) / 2 - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            viewHolder.itemText.setBackgroundColor(setItemTextBackgroundColor(position));

            // 外部自定義部份
            decorateItemView(view, position);
            // These subclass layout params replace the 48-unit params set when the row was
            // created.
            view.setLayoutParams(setItemLayoutParams());

            return view;
        }
    }

    private class ViewHolder
    {
        TextView itemText;
        ImageView arrowIcon;
    }

    /**
     * Item count comes from searchData.count while binding reads stk.get(position), so stk must
     * hold at least count entries.
     */
    private class SearchAdapter extends RecyclerView.Adapter<SearchViewHolder> {
        private SearchData searchData;

        void setSearchData(SearchData data) {
            searchData = data;
        }

        @Override
        public int getItemCount()
        {
            return searchData == null ? 0 : searchData.count;
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position)
        {
            holder.nameText.setText(searchData.stk.get(position).name);
            // Position is stored on the holder so the click listener knows which product was
            // tapped.
            holder.position = position;
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = activity.getLayoutInflater().inflate(R.layout.item_menu_common_v2, parent, false);
            return new SearchViewHolder(view);
        }
    }

    /**
     * Each grid cell uses itself as its click listener and as the tag on its item view, so onClick
     * can read back the bound position.
     */
    private class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        DratetoTextView nameText;

        int position;
        public SearchViewHolder(View itemView)
        {
            super(itemView);

            nameText = (DratetoTextView) itemView.findViewById(R.id.item);
            nameText.setTextColor(Color.BLACK);
            nameText.setBackgroundColor(Color.LTGRAY);
            nameText.setGravity(Gravity.CENTER);

            // The cast needs the item text's parent in item_menu_common_v2 to be a LinearLayout.
            ViewGroup.LayoutParams v = nameText.getLayoutParams();
            ((LinearLayout.LayoutParams) v).height = (int)UICalculator.getRatioWidth(activity, 36);
            ((LinearLayout.LayoutParams) v).width = LinearLayout.LayoutParams.MATCH_PARENT;
            // This one-argument setTextSize reads the value in scaled pixels, unlike the other
            // size calls in this file, which pass pixel units.
            nameText.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            itemView.setTag(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Sends the full stk list of the latest result together with the tapped position, so
            // the StockDetail event gets the whole result set and knows which product to open.
            SearchViewHolder holder = (SearchViewHolder) v.getTag();
            int position = holder.position;

            Bundle bundle = new Bundle();

            // 傳送至 Controller 的參數
            bundle.putString("FunctionType", "EventManager"); // Function Type 為 Event Manager
            bundle.putString("FunctionEvent", "StockDetail"); // Function Event 為 顯示商品詳細面板

            // 傳送至 Controller 的參數(商品集合及位置)
            Bundle nBundle = new Bundle();
            nBundle.putParcelableArrayList("ItemSet", itemData.stk);
            nBundle.putInt("ItemPosition", position);
            bundle.putBundle("Config", nBundle);

            host.doFunctionEvent(bundle);
        }
    }

}
