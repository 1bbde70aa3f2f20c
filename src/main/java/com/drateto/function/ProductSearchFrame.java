/*
 * Runs a product search for one market type and shows the matching products as buttons in a
 * two-column grid. The first search uses the code passed in the arguments and starts at the end of
 * onCreateView; later searches use the trimmed text from the search box. sendCommand clears the
 * old list, sends a query telegram and, on success, replaces itemData with the parsed reply. The
 * UI update then goes to the handler, which refreshes the grid or shows a no-result panel in the
 * frame layout. Speech input comes back through onActivityResult and the same handler, and tapping
 * a grid cell passes the whole result list and the tapped position to the host.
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
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class ProductSearchFrame extends BaseFragment {

    /**
     * Row height of each grid cell, set in onCreateView to a tenth of the screen height.
     */
    private int columeHeight;                   //列高度
    /**
     * Request code for the speech recognizer; onActivityResult acts only on results that carry
     * this code.
     */
    private final int RESULT_SPEECH = 1001;     //語音辨識 intent ID
    private String inputString;                 //搜尋字串
    private ItemAdapter mAdapter;               //下方選項集的adapter
    /**
     * Replaced as a whole by each successful parse and read by the adapter and the grid click
     * listener; a null object or a null stk list means there is nothing to show.
     */
    private SearchData itemData;         //選項集資料
    /**
     * The three message codes must differ from each other, because the handler picks its branch by
     * msg.what alone.
     */
    private final int HANDLER_INPUT_LENGTH = 6;         //Message:未輸入字串
    private final int HANDLER_CALL_BACK_DATA = 7;       //Message:取得伺服器回應
    private final int INPUT_SPEECH_TO_TEXT = 12;        //Message:語音辨識處理
    /**
     * Frame layout under the search bar; when it has a child at index 1, that child is the
     * no-result panel added by createNoAlertItemView.
     */
    private LinearLayout down = null;      //框架layout
    private boolean setSearchText = false;

    /**
     * Starts as the "in" argument, so a search runs as soon as the view opens, and is then
     * replaced by the trimmed box text on each button press.
     */
    private String input;    //搜尋代碼
    private DratetoEditText searchTextET;
    /**
     * Also passed into the query telegram, so it limits the search to that market.
     */
    private String marketType;   //市場： 03=期貨

    /**
     * Base size, in width-ratio units, used for both the width and the height of the speech
     * button.
     */
    private static int BTN_HEIGHT = 36;

    /**
     * Every branch closes the progress dialog, so any message posted here ends the wait; only the
     * server-reply branch returns true and marks the message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // An empty-input message only shows the prompt and closes the progress dialog.
                case HANDLER_INPUT_LENGTH:   //未輸入字串
                    Toast.makeText(activity, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    host.dismissProgressDialog();
                    break;
                case HANDLER_CALL_BACK_DATA: // 取得伺服器回應
                    if (itemData != null && itemData.stk != null) { //判斷要顯示選項集
                        // A placeholder left in slot 1 by an earlier search is removed and the
                        // frame layout gets its own height back, so the grid shows again.
                        if (down.getChildCount() > 1) {
                            down.removeViewAt(1);
                            down.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                        // Makes the grid call getCount again, which now returns the size of the
                        // new stk list.
                        mAdapter.notifyDataSetChanged();
                        host.dismissProgressDialog();
                    } else {
                        // Reached when the parse gave no object or no stk list; the default text
                        // is used when the property is missing.
                        createNoAlertItemView(messageProperties.getProperty("TYPE_QUOTE_FRAME_NO_SEARCH_ITEM", "無搜尋結果"));  //無搜尋結果
                        host.dismissProgressDialog();
                    }
                    return true;
                case INPUT_SPEECH_TO_TEXT: // 語音辨識回傳
                    if (msg.obj != null) {
                        // Only onActivityResult posts this message, with the recognizer's list of
                        // candidates; the first entry goes into the search box.
                        ArrayList<String> result = (ArrayList<String>) msg.obj;
                        searchTextET.setText(result.get(0));
                    } else {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    host.dismissProgressDialog();
                    break;
                default:
                    host.dismissProgressDialog();
                    break;
            }
            return false;
        }
    });

    /**
     * Builds a black, full-size panel with white text, appends it to the frame layout and
     * stretches that layout to fill its parent; a null text leaves the screen unchanged.
     */
    private void createNoAlertItemView(String text) {
        if (text == null) {
            return;
        }
        // Base font size, scaled to the screen by getRatioWidth.
        int size = 16;
        // Index 1 of the frame layout, an earlier placeholder, is removed whenever present, and
        // the placeholder is appended in its place.
        if(down != null && down.getChildCount() > 1) {
            // 之前有Adapter，要先把之前的歷史紀錄清空。
            down.removeViewAt(1);
        }

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout fl = new FrameLayout(activity);
        fl.setBackgroundColor(Color.BLACK);
        fl.setLayoutParams(param);

        TextView tv = new TextView(activity);
        FrameLayout.LayoutParams param_tv = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(param_tv);
        tv.setGravity(Gravity.CENTER);

        UICalculator.setAutoText(tv, text, (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, size), Color.WHITE);
        // Adding the view with the full-size params replaces the wrap-content params set above, so
        // the text view fills the panel and its center gravity centers the text.
        fl.addView(tv, param);
        // The frame layout is stretched so the panel fills the area; the handler's server-reply
        // branch sets it back to wrap-content once results arrive.
        down.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        down.addView(fl);
    }

    //指令組合&發電文
    private void sendCommand() {
        // An empty code sends nothing and only shows the prompt toast.
        if (input.length() > 0) {
            // The box is cleared so the next entry starts empty; input already holds the code to
            // send.
            searchTextET.setText("");
            if  (itemData == null) {
                itemData = new SearchData();
            }
            // Old results are cleared and the grid redrawn before the request goes out, so stale
            // items are not shown during the wait.
            if (itemData.stk != null) {
                itemData.stk.clear();
                mAdapter.notifyDataSetChanged();
            }
            host.showProgressDialog();
            // Returns a session number; a negative value means the request was not sent and no
            // callback will follow.
            int session = PublishTelegram.getInstance().send("S",
                    FunctionTelegram.getInstance().getQuerySTKName(input, "0123", 0, marketType),
                    new ICallback() {
                        @Override
                        public void callback(TelegramData data) {
                            // Only when both codes are zero is the content parsed; the result
                            // replaces itemData and the grid update is left to the handler.
                            if (data.peterCode == 0 && data.gatewayCode == 0) {
                                if(itemData == null)
                                    itemData = new SearchData();
                                itemData = ParserTelegram.parseSearchV2(CommonUtility.copyByteArray(data.content));
                                handler.sendEmptyMessage(HANDLER_CALL_BACK_DATA);
                            }else{
                                // On an error reply itemData is left unchanged, so the list
                                // cleared before sending stays empty.
                                ToastUtility.showMessage(activity , data.message);
                                host.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            host.dismissProgressDialog();
                        }
            });

            // No callback will come for a failed send, so the dialog is closed here.
            if (session < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(session));
                host.dismissProgressDialog();
            }

        } else {
            ToastUtility.showNormalToast(activity, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_SPEECH) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Message message = Message.obtain();
                message.what = INPUT_SPEECH_TO_TEXT;
                message.obj = result;
                handler.sendMessage(message);
            } else {
                ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here because onCreateView reads its labels and the input rules from these sets.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties  = CommonUtility.getConfigProperties(activity);

        // Both arguments are needed: onCreateView calls equals on marketType, and sendCommand
        // reads the length of input.
        input = arguments.getString("in");
        marketType = arguments.getString("MarketType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For example, a screen height of 1920 gives rows 192 high.
        columeHeight = (int) (UICalculator.getHeight(activity) / 10f);
        View rootView=inflater.inflate(R.layout.fragment_menu_common, container, false);
        Utility.hiddenKeyboard(activity, rootView);

        down =  (LinearLayout) rootView.findViewById(R.id.down);
        View actionbar;
        View back;// 返回按鈕
        View title;// 顯示title標籤的view

        // Multiple-window mode uses the plain action bar layout with a back drawable; other modes
        // use the simple layout with the Drateto widgets and the BACK label.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
            // ActionBar start
            actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            back = actionbar.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_back_2);
            ((TextView) actionbar.findViewById(R.id.text)).setTextColor(Color.WHITE);
            title = actionbar.findViewById(R.id.text);
        } else {
            actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            back = actionbar.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton)back).setText(messageProperties.getProperty("BACK",""));
            title = actionbar.findViewById(R.id.actionbar_title);
            ((DratetoTextView)title).setTextSize(UICalculator.getRatioWidth(activity, 20));
            ((DratetoTextView)title).setGravity(Gravity.CENTER);
        }
        back
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Going back pops this fragment off the back stack.
                        getFragmentManager().popBackStack();
                    }
                });



        // "03" selects the futures title; any other market type gets the options title.
        if(marketType.equals("03")){  //期貨
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                ((TextView)title).setText(messageProperties.getProperty("FUTURE_TITLE",""));
            } else {
                ((DratetoTextView) title).setText(messageProperties.getProperty("FUTURE_TITLE", ""));
            }
        } else {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                ((TextView)title).setText(messageProperties.getProperty("OPTION_TITLE",""));
            } else {
                ((DratetoTextView) title).setText(messageProperties.getProperty("OPTION_TITLE", ""));
            }
        }

        // The action bar shows only the custom view set on the next line.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionbar);
        rootView.findViewById(R.id.upper_search_layout).setVisibility(View.VISIBLE);

        searchTextET = (DratetoEditText) rootView.findViewById(R.id.search_edittext);
        searchTextET.setHint(messageProperties.getProperty("SEARCH_HINT", ""));
        searchTextET.setText("");
        searchTextET.setSingleLine();
        // The box and the search button are both set to 36 width-ratio units, the same base size
        // as the speech button.
        searchTextET.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
        final TextView errorText = (TextView) rootView.findViewById(R.id.error_text);
        searchTextET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing undoes the invalid-input state set by the search button: the error text
                // is hidden and the normal color comes back.
                if (errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchTextET.setTextColor(SkinUtility.getColor(SkinKey.Z05));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((Button) rootView.findViewById(R.id.search_btn)).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
        ((Button) rootView.findViewById(R.id.search_btn)).setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        UICalculator.setAutoText(((Button) rootView.findViewById(R.id.search_btn)), messageProperties.getProperty("SEARCH", ""),
                ((int) (UICalculator.getWidth(activity) / 5f)), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
        ((Button) rootView.findViewById(R.id.search_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hiddenKeyboard(activity, v);
                // Empty text goes to the handler's prompt branch; non-empty text must pass the
                // rule check before sendCommand runs, and text that fails is colored Z11 with the
                // error text shown, and nothing is sent.
                input = searchTextET.getText().toString().trim();
                if (input.length() > 0) {
                    if (CheckEditText.isSafeWord(input, configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3")) == true) {
                        sendCommand();
                    } else {
                        searchTextET.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                        errorText.setVisibility(View.VISIBLE);
                    }
                } else {
                    handler.sendEmptyMessage(HANDLER_INPUT_LENGTH);
                }
            }
        });

        //語音轉文字功能設定
        if (CommonUtility.isSupportSpeechToText(activity, TeleCharge.getChargeType())) {
            ImageButton speechBtn = (ImageButton) rootView.findViewById(R.id.speak_now);
            speechBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            speechBtn.getLayoutParams().height = speechBtn.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, BTN_HEIGHT);

            speechBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // The box is cleared once the recognizer opens; devices with no recognizer
                        // app throw ActivityNotFoundException and get a toast instead.
                        startActivityForResult(intent, RESULT_SPEECH);
                        searchTextET.setText("");
                    } catch (ActivityNotFoundException a) {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            speechBtn.setVisibility(View.VISIBLE);
            searchTextET.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            searchTextET.setPrivateImeOptions("nm");
        } else {
            searchTextET.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        GridView gv = (GridView) rootView.findViewById(R.id.content);
        mAdapter = new ItemAdapter();
        gv.setAdapter(mAdapter);
        gv.setCacheColorHint(Color.TRANSPARENT);// 將cacheColorHint設定為透明色
        // Two columns, each row columeHeight tall.
        gv.setNumColumns(2);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The host receives the full stk list and the tapped position, so the detail event
                // knows which item in the list was chosen.
                Bundle fEventBundle = new Bundle();
                fEventBundle.putString("FunctionType", "EventManager");
                fEventBundle.putString("FunctionEvent", "StockDetail");
                Bundle configBundle = new Bundle();
                configBundle.putParcelableArrayList("ItemSet", itemData.stk); // 傳入搜尋結果的stk
                configBundle.putInt("ItemPosition", position);  // 選中的ItemPosition
                fEventBundle.putBundle("Config", configBundle);
                host.doFunctionEvent(fEventBundle);
            }
        });
        // Runs last because sendCommand uses mAdapter and searchTextET, which are only set above.
        sendCommand();
        return rootView;
    }

    //---------------------內部adapter類別 ------------------------

    private class ItemAdapter extends BaseAdapter {

        /**
         * A zero count covers both the state before any search and a parse that gave no list.
         */
        @Override
        public int getCount() {
            // A zero count covers both "no search yet" and "parse gave no list".
            // The grid relies on this count to decide how many rows to draw.
            if (itemData != null && itemData.stk != null) {
                return itemData.stk.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the product name string, not the stk entry.
            return itemData.stk.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new views are inflated and given the row height; recycled views keep theirs.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_menu_common, parent, false);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, columeHeight);
                convertView.setLayoutParams(params);
            }
            DratetoTextView item = (DratetoTextView) convertView.findViewById(R.id.item);

            // All styling is reapplied on every call, because a recycled view may come from any
            // earlier position.
            item.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.LTGRAY);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            item.setText(itemData.stk.get(position).name);
            // The tag joins code and name with an underscore; for example, code "A1" and name "B"
            // give "A1_B".
            item.setTag(itemData.stk.get(position).code + "_" + itemData.stk.get(position).name);
            item.invalidate();
            return convertView;
        }
    }
}
