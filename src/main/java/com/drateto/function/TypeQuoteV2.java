/*
 * Shows a tabbed menu of quote categories, one tab per enabled market, and doubles as a stock
 * search screen whose results replace the current tab's list. The market tabs and each tab's item
 * names and codes come from CommonInfo flags and configProperties, so loadMarketData must run
 * before any view is built, because createPageView and changeTab index marketTypes and itemNames.
 * A search click or a page button calls sendCommand, whose network callback posts to handler, and
 * handler fills itemNames[currentTab] and refreshes that tab's adapter. The isSearching and
 * detailOpened flags decide whether a grid tap opens a menu, opens a stock detail or hands a code
 * back to a trade screen, and whether onResume repeats the last search.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.SearchData;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Arrays;

public class TypeQuoteV2 extends BaseFragment {

    /**
     * One row of display names per market, indexed like marketTypes. During a search the current
     * tab's row is overwritten with result names; tab changes rebuild every row from
     * configuration.
     */
    protected String[][] itemNames;
    /**
     * Codes for the current tab only, kept parallel to itemNames[currentTab] while browsing so
     * that one grid position selects both a name and its code; changeTab reloads it on each tab
     * switch.
     */
    protected String[] itemCodes;
    protected View contentView;
    protected ViewPager viewPager;
    protected ArrayList<View> pageViews;
    protected ArrayList<ItemAdapter> itemAdapters;
    /**
     * Parallel arrays built by initMarketTypes: marketTypes[i] is the market code (such as "TW",
     * "CN", "09" or "US") used to form configuration keys, and marketNames[i] is the tab title
     * shown for it.
     */
    protected String[] marketTypes;
    protected String[] marketNames;
    protected int currentTab = 0;
    /**
     * Offset of the first record requested by sendCommand, recomputed by getStartIndex from count
     * and the previous total.
     */
    private int start = 0;
    /**
     * One-based page number of the search results; the page buttons step it, initSearch resets it
     * to 1 and refreshPage compares it with totalPage.
     */
    private int count = 1;
    /**
     * Set once a search result opens StockDetail. Together with isSearching it makes the next
     * sendCommand (from onResume) restore and re-run the last query, and it keeps the grid in two
     * columns.
     */
    protected boolean detailOpened = false;
    private ViewPagerAdapter pagerAdapter;
    private LinearLayout btnPageLayout;
    private TextView upTxt;
    private DratetoButton btnUp;
    private DratetoButton btnDown;
    private ArrayList<String> titles;
    private PagerSlidingTabStrip tabs;
    protected DratetoEditText searchEditText;
    private DratetoButton searchButton;
    private RelativeLayout noMatchResult;
    private TextView errorView;
    /**
     * Number of result pages derived by dispPageBtn; stays 0 while every result fits on one page
     * of len records.
     */
    private int totalPage = 0;
    /**
     * Size of the speech button in ratio units, converted to pixels through
     * UICalculator.getRatioWidth.
     */
    private static int BTN_HEIGHT = 36;

    protected String currentMarket;

    /**
     * Comma-joined market codes and names rebuilt by initMarketTypes; they are split into
     * marketTypes and marketNames and also passed as strings to TypeQuoteListFrame.
     */
    protected StringBuilder marketMenuCode = new StringBuilder();
    protected StringBuilder marketMenuName = new StringBuilder();

    /**
     * True while the grids show search results instead of the configured menu. Tab clicks and page
     * swipes set it back to false, which switches grid taps back to menu navigation.
     */
    protected boolean isSearching;
    protected View actionBarView;

    private boolean setSearchText;
    /**
     * input is the query sendCommand sends; it is kept for paging and set to null after a grid
     * tap. len is the page size read from the ListCount setting.
     */
    private String input, inputString;
    private int len;
    /**
     * Optional interceptor installed through setCustomOnItemClickInterface and consulted only in
     * browsing mode.
     */
    private CustomOnItemClickInterface mCustomOnItemClickInterface;
    private DratetoTextView right;
    /**
     * Read from the IsTrade argument. In trade mode the bottom menu is disabled and tapping a
     * search result hands the stock back to the caller instead of opening its detail.
     */
    private boolean istrade = false;
    private String searchId = "";
    /**
     * With searchId from the SearchId argument, this makes onCreateView submit a search for
     * searchId as soon as the view is built.
     */
    private boolean searchRightNow = false;

    /**
     * Returning true from onItemCode means the tap was fully handled and the built-in navigation
     * is skipped; returning false lets it continue.
     */
    public interface CustomOnItemClickInterface {
        boolean onItemCode(String itemCode, String itemName);
    }

    /**
     * Pager over page views built once by createPageView, one GridView per market, with titles
     * taken from marketNames in the same order.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> view;
        private ArrayList<String> title;

        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
            this.view = view;
            this.title = title;
        }

        @Override
        public int getCount() {
            // The page count follows the title list; onCreateView and refreshAll build it from
            // marketNames, so it holds one entry per page view.
            return (view == null) ? 0 : title.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough to match them.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are only detached here and re-attached by instantiateItem, so each grid and
            // its adapter survives the user paging away and back.
            container.removeView(view.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(view.get(position), 0);
            return view.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }
    }

    /**
     * Grid adapter for one market; currentPage is the market index it reads from itemNames, not a
     * result page number.
     */
    private class ItemAdapter extends BaseAdapter {

        private int currentPage = 0;

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        @Override
        public int getCount() {
            // A null row, as left by a search with no result or a timeout, yields an empty grid
            // instead of an exception.
            if (itemNames == null || itemNames[currentPage] == null) {
                return 0;
            } else {
                return itemNames[currentPage].length;
            }
        }

        @Override
        public Object getItem(int position) {
            return itemNames[currentPage][position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_menu_common_v5, parent, false);
            }

            ImageView itemMark = (ImageView) convertView.findViewById(R.id.item_mark);
            // The triangle marker appears only in browsing mode on the TW tab and only next to the
            // item whose name equals ODD_NAME. Every other case sets it to GONE, which matters
            // because convertView may be a recycled row that still shows the marker.
            if (isSearching == false && marketTypes[currentPage].equals("TW")) {
                if (itemNames[currentPage][position].equals(ODD_NAME)) {
                    Drawable image = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? context.getDrawable(R.drawable.bk_icon_new_triangle) : context.getResources().getDrawable(R.drawable.bk_icon_new_triangle);
                    // The marker is drawn as an 18-ratio-unit square, stretched to fit with
                    // FIT_XY.
                    int markWidth = (int) UICalculator.getRatioWidth(context, 18);
                    itemMark.setImageDrawable(image);
                    itemMark.getLayoutParams().width = markWidth;
                    itemMark.getLayoutParams().height = markWidth;
                    itemMark.setScaleType(ScaleType.FIT_XY);
                    itemMark.setVisibility(View.VISIBLE);
                } else {
                    itemMark.setVisibility(View.GONE);
                }
            } else {
                itemMark.setVisibility(View.GONE);
            }

            DratetoTextView itemText = (DratetoTextView) convertView.findViewById(R.id.item);
            itemText.setTextColor(Color.BLACK);
            itemText.setBackgroundColor(Color.LTGRAY);
            itemText.setGravity(Gravity.CENTER);
            LayoutParams layoutParams = (LayoutParams) itemText.getLayoutParams();
            // Row height of 36 ratio units, the same height given to the search field and search
            // button.
            layoutParams.height = (int) UICalculator.getRatioWidth(context, 36);
            layoutParams.width = LayoutParams.FILL_PARENT;
            itemText.setTextSize(UICalculator.getRatioWidth(context, getResources().getInteger(R.integer.list_font_size)));
            itemText.setText((String) getItem(position));
            itemText.invalidate();
            return convertView;
        }
    }

    /**
     * Display label of the odd-quote entry. loadMarketData adds or removes it together with the
     * code "OD" on the TW menu, and ItemAdapter.getView marks the row whose name matches it.
     */
    private final String ODD_NAME = "零股專區";
    /**
     * RESULT_SPEECH is an activity request code and the rest are handler message codes, so
     * RESULT_SPEECH and HANDLER_PROGRESS_OFF sharing the value 1 do not collide.
     */
    private final int RESULT_SPEECH = 1, HANDLER_PROGRESS_OFF = 1, HANDLER_PROGRESS_ON = 2, HANDLER_DISP_PAGE_BTN = 4, HANDLER_HIDE_PAGE_BTN = 5, HANDLER_REFRESH_PAGE_BTN = 6, HANDLER_CALL_BACK_DATA = 9, HANDLER_CALLBACK_TIMEOUT = 10, HANDLER_INPUT_LENGTH = 11, INPUT_SPEECH_TO_TEXT = 12;
    /**
     * Created with the looper of the thread that constructs the fragment; network callbacks post
     * here so that view updates run on that thread. Every message is ignored once the fragment is
     * no longer added, so late replies cannot touch a detached view.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) {
                return false;
            }
            switch (msg.what) {
                case HANDLER_PROGRESS_ON:
                    host.showProgressDialog();
                    break;
                case HANDLER_PROGRESS_OFF:
                    host.dismissProgressDialog();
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
                case HANDLER_CALL_BACK_DATA:
                    // A response whose total is zero clears the tab's row and shows the no-result
                    // panel instead of a list.
                    if (itemData != null && itemData.total == 0) {
                        itemNames[currentTab] = null;
                        createNoAlertItemView(messageProperties.getProperty("TYPE_QUOTE_FRAME_NO_SEARCH_ITEM", "無搜尋結果"));
                        host.dismissProgressDialog();
                    } else {
                        // total is stored for getStartIndex and dispPageBtn; the page bar is shown
                        // only when more records exist than fit on one page of len.
                        total = itemData.total;
                        itemNames[currentTab] = new String[itemData.count];
                        if (total > len) {
                            dispPageBtn();
                        } else {
                            hidePageBtn();
                        }

                        // Exactly itemData.count names are filled. Records whose market type is
                        // 11, 12 or 13, the filter sendCommand uses on the US tab, show their
                        // code; all others, including records with no market type, show their
                        // name.
                        for (int i = 0; i < itemData.count; i++) {
                            if (itemData.stk.get(i).marketType == null) {
                                itemNames[currentTab][i] = itemData.stk.get(i).name;
                            } else {
                                if (itemData.stk.get(i).marketType.equals("11") || itemData.stk.get(i).marketType.equals("12") || itemData.stk.get(i).marketType.equals("13")) {
                                    itemNames[currentTab][i] = itemData.stk.get(i).code;
                                } else {
                                    itemNames[currentTab][i] = itemData.stk.get(i).name;
                                }
                            }

                        }
                        if (itemData.stk.size() > 0) {
                            // The adapter is notified only when the response carries at least one
                            // record.
                            itemAdapters.get(currentTab).notifyDataSetChanged();
                        }
                        noMatchResult.setVisibility(View.GONE);
                        // Search results switch the current grid to two columns.
                        swtichNumColumns();
                        host.dismissProgressDialog();
                    }

                    break;
                case HANDLER_CALLBACK_TIMEOUT:
                    // On timeout the row is cleared, the timeout message shown, and any messages
                    // still queued on the handler are dropped so they cannot redraw stale state
                    // afterward.
                    itemNames[currentTab] = null;
                    createNoAlertItemView(messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    host.dismissProgressDialog();
                    handler.removeCallbacksAndMessages(null);
                    break;
                case HANDLER_INPUT_LENGTH:
                    Toast.makeText(context, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    host.dismissProgressDialog();
                    break;
                case INPUT_SPEECH_TO_TEXT:
                    boolean isSpeechSuccess = false;
                    if (msg.obj != null) {
                        ArrayList<String> speechText = (ArrayList<String>) msg.obj;
                        // Only the first recognition candidate is placed in the search field; the
                        // user still has to press the search button to send it.
                        searchEditText.setText(speechText.get(0));
                        isSpeechSuccess = true;
                    }
                    if (!isSpeechSuccess) {
                        ToastUtility.showMessage(context, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));

                    }
                    break;

            }
            return false;
        }
    });

    /**
     * 搜尋幾筆資料
     */
    private int total;
    private SearchData itemData;
    private String tmpInput;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_SPEECH:
                if ((resultCode == -1) && (data != null)) {
                    ArrayList<String> voicesList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Message msg = Message.obtain();
                    msg.what = INPUT_SPEECH_TO_TEXT;
                    msg.obj = voicesList;
                    handler.sendMessage(msg);
                } else {
                    ToastUtility.showMessage(context, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));

                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launch options from the fragment arguments: trade mode, a preset search id, and whether
        // to search it immediately.
        istrade = arguments.getBoolean("IsTrade");
        searchId = arguments.getString("SearchId", "");
        searchRightNow = arguments.getBoolean("IsSearchNow", false);
        // Builds marketTypes, itemNames and currentTab before anything reads them; onCreateView
        // repeats this so the tabs reflect the market flags current at that time.
        this.loadMarketData();
        itemAdapters = new ArrayList<ItemAdapter>();
        // Page size for results; Integer.valueOf throws NumberFormatException if the ListCount
        // setting is not a whole number.
        len = Integer.valueOf(configProperties.getProperty("ListCount", "200"));
        currentTab = 0;

        if (messageProperties == null) {
            messageProperties = CommonUtility.getMessageProperties(context);
        }

        if (itemData == null) {
            itemData = new SearchData();
        }

        if (savedInstanceState != null) {
            // Restores the last result list saved by onSaveInstanceState so a recreated fragment
            // can redraw it and pass it to StockDetail.
            itemData.stk = savedInstanceState.getParcelableArrayList("ItemSet");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Trade mode disables the host's bottom menu; normal mode re-enables it.
        if (istrade) {
            host.setBottomMenuEnable(false);
        } else {
            host.setBottomMenuEnable(true);
        }

        loadMarketData();

        actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);

        DratetoActionBarButton actionbarLeft = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
        actionbarLeft.setText(messageProperties.getProperty("BACK", ""));
        actionbarLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back simply pops this fragment off the fragment back stack.
                getFragmentManager().popBackStack();
            }

        });
        DratetoTextView title = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
        title.setTextSize(UICalculator.getRatioWidth(context, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(messageProperties.getProperty("TYPE_QUOTE_FRAME_TITLE", ""));

        // Right header slot, configured per market by changeTab as the real-time quote application
        // button.
        right = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_right);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);

        contentView = inflater.inflate(R.layout.fragment_common_list, container, false);

        noMatchResult = (RelativeLayout) contentView.findViewById(R.id.no_match_result);
        noMatchResult.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));
        noMatchResult.setVisibility(View.GONE);

        errorView = (TextView) contentView.findViewById(R.id.error_text);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 12));

        searchEditText = (DratetoEditText) contentView.findViewById(R.id.search_edittext);
        searchEditText.setContentDescription("TypeQuoteEdit");
        searchEditText.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 36);
        searchEditText.setHint(messageProperties.getProperty("SEARCH_HINT", ""));
        searchEditText.setText("");
        searchEditText.setSingleLine();
        searchEditText.setTextColor(SkinUtility.getColor(SkinKey.Z05));
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error state set when the safe-word check fails, restoring
                // the normal text colour.
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                    searchEditText.setTextColor(SkinUtility.getColor(SkinKey.Z05));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The speech button is wired only when speech-to-text is supported for this device and
        // charge type; otherwise it stays hidden and the field uses a larger text size.
        if (CommonUtility.isSupportSpeechToText(activity, TeleCharge.getChargeType())) {
            ImageButton speakNow = (ImageButton) contentView.findViewById(R.id.speak_now);
            speakNow.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            speakNow.getLayoutParams().height = speakNow.getLayoutParams().width = (int) UICalculator.getRatioWidth(context, BTN_HEIGHT);
            speakNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent voice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    voice.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        startActivityForResult(voice, RESULT_SPEECH);
                        // The field is cleared right after launching the recognizer so the
                        // recognized text replaces the old query; if no recognizer activity exists
                        // the exception path shows a toast instead.
                        searchEditText.setText("");
                    } catch (ActivityNotFoundException e) {
                        ToastUtility.showMessage(context, messageProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            speakNow.setVisibility(View.VISIBLE);
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
            searchEditText.setPrivateImeOptions("nm");
        } else {
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 16));
        }

        LinearLayout searchLayout = (LinearLayout) contentView.findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.VISIBLE);

        searchButton = (DratetoButton) contentView.findViewById(R.id.search_btn);
        searchButton.setContentDescription("TypeQuoteSearchBtn");
        searchButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 36);
        searchButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        searchButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        UICalculator.setAutoText(searchButton, messageProperties.getProperty("SEARCH", ""), (int) (UICalculator.getWidth(context) / 5f), UICalculator.getRatioWidth(context, 16));
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Search flow: hide the keyboard, trim the query, let subclasses veto it, then
                // check it against the configured character rules before sending.
                Utility.hiddenKeyboard(activity, v);
                input = searchEditText.getText().toString().trim();
                if (!isInputValid(input)) {
                    return;
                }
                // Kept apart from input so the query can be restored after input is cleared by a
                // grid tap.
                tmpInput = input;
                if (input.length() > 0) {
                    // A query failing the KEY_IN_RULE3/INPUT_RULE3 check is coloured with the
                    // error colour and errorView is shown; nothing is sent and the TextWatcher
                    // clears the state on the next edit.
                    if (!CheckEditText.isSafeWord(input, configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3"))) {
                        searchEditText.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        // initSearch resets paging to page 1 before sendCommand computes the start
                        // offset; isSearching is set once the request is on its way.
                        initSearch();
                        sendCommand();
                        isSearching = true;
                    }
                } else {
                    // An empty trimmed query produces the prompt toast through the handler instead
                    // of a request.
                    handler.sendEmptyMessage(HANDLER_INPUT_LENGTH);
                }
            }
        });

        btnPageLayout = (LinearLayout) contentView.findViewById(R.id.btnPageLayout);

        btnUp = (DratetoButton)btnPageLayout.findViewById(R.id.btnUp);
        btnUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        btnUp.setText(R.string.BtnPageUp);
        btnUp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // count changes first so refreshPage shows the new page number and button states;
                // sendCommand then asks for the matching offset with the same input.
                count--;
                refreshPage();
                sendCommand();
            }
        });
        btnDown = (DratetoButton) btnPageLayout.findViewById(R.id.btnDown);
        btnDown.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        btnDown.setText(R.string.BtnPageDown);
        btnDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                count++;
                refreshPage();
                sendCommand();
            }
        });

        upTxt = (TextView) btnPageLayout.findViewById(R.id.upTxt);
        
        UICalculator.setAutoText(upTxt, "--/--", (int) UICalculator.getWidth(context) / 5, UICalculator.getRatioWidth(context, 16), SkinUtility.getColor(SkinKey.Z06));

        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);

        pageViews = new ArrayList<View>();
        createPageView();
        // When the view is rebuilt after returning from a stock detail, the page bar is restored
        // for the results still shown.
        if (isSearching && detailOpened) {
            dispPageBtn();
            refreshPage();
        }
        titles = new ArrayList<String>();
        for (int i = 0; i < marketNames.length; i++) {
            titles.add(marketNames[i]);
        }

        pagerAdapter = new ViewPagerAdapter(pageViews, titles);
        viewPager.setAdapter(pagerAdapter);

        tabs = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
        // A tab click leaves search mode: it hides the page bar and no-result panel, rebuilds
        // every market's names from configuration, then switches tabs through changeTab.
        tabs.setOnTabListener(new PagerSlidingTabStrip.TabClickListener() {

            @Override
            public void onTabClick(int position) {
                Utility.hiddenKeyboard(activity, btnPageLayout);
                btnPageLayout.setVisibility(View.GONE);
                noMatchResult.setVisibility(View.GONE);
                String[] itemNameArray;
                itemNames = new String[marketTypes.length][];
                for (int i = 0; i < marketTypes.length; i++) {
                    // A Custom_ key takes precedence. getProperty returns null when the stored
                    // value is not a String, so split throws and the catch falls back to the raw
                    // value under the plain key cast to String[].
                    if (configProperties.containsKey("Custom_" + marketTypes[i] + "_Name")) {
                        try {
                            itemNameArray = configProperties.getProperty("Custom_" + marketTypes[i] + "_Name").split(",");
                        } catch (Exception e) {
                            itemNameArray = (String[]) configProperties.get(marketTypes[i] + "_Name");
                        }
                    } else {
                        try {
                            itemNameArray = configProperties.getProperty(marketTypes[i] + "_Name").split(",");
                        } catch (Exception e) {
                            itemNameArray = (String[]) configProperties.get(marketTypes[i] + "_Name");
                        }
                    }
                    itemNames[i] = itemNameArray;
                }
                isSearching = false;
                changeTab(position);
                hidePageBtn();
            }
        });
        tabs.setViewPager(viewPager);

        // Swiping to a page does the same reset as a tab click and additionally appends the US
        // extended ETF names, sets every grid back to one column and clears detailOpened.
        tabs.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Utility.hiddenKeyboard(activity, btnPageLayout);
                btnPageLayout.setVisibility(View.GONE);
                noMatchResult.setVisibility(View.GONE);
                String[] itemNameArray;
                itemNames = new String[marketTypes.length][];
                for (int i = 0; i < marketTypes.length; i++) {
                    if (configProperties.containsKey("Custom_" + marketTypes[i] + "_Name")) {
                        try {
                            itemNameArray = configProperties.getProperty("Custom_" + marketTypes[i] + "_Name").split(",");
                        } catch (Exception e) {
                            itemNameArray = (String[]) configProperties.get(marketTypes[i] + "_Name");
                        }
                    } else {
                        try {
                            itemNameArray = configProperties.getProperty(marketTypes[i] + "_Name").split(",");
                        } catch (Exception e) {
                            itemNameArray = (String[]) configProperties.get(marketTypes[i] + "_Name");
                        }
                    }
                    if (marketTypes[i].equals("US")) {
                        String[] US_EXTEND_ETF_NAME, US_EXTEND_ETF_CODE;
                        try {
                            // Here the raw String[] cast is tried first and a comma-split String
                            // is the fallback; a value of the other type lands in the fallback
                            // branch.
                            US_EXTEND_ETF_NAME = (String[]) configProperties.get("US_EXTEND_ETF_NAME");
                            US_EXTEND_ETF_CODE = (String[]) configProperties.get("US_EXTEND_ETF_CODE");
                        } catch (Exception e) {
                            US_EXTEND_ETF_NAME = ((String) configProperties.get("US_EXTEND_ETF_NAME")).split(",");
                            US_EXTEND_ETF_CODE = ((String) configProperties.get("US_EXTEND_ETF_CODE")).split(",");
                        }
                        if (US_EXTEND_ETF_CODE != null && US_EXTEND_ETF_NAME != null) {
                            ArrayList<String> itemNameList = new ArrayList<String>(Arrays.asList(itemNameArray));
                            int length = US_EXTEND_ETF_NAME.length;
                            for (int j = 0; j < length; j++) {
                                itemNameList.add(US_EXTEND_ETF_NAME[j]);
                            }
                            // toArray allocates a new array when the list is longer than
                            // itemNameArray, which is the case whenever ETF names were added.
                            itemNameArray = itemNameList.toArray(itemNameArray);
                        }
                    }
                    itemNames[i] = itemNameArray;
                    ((GridView) pageViews.get(i)).setNumColumns(1);
                }
                detailOpened = false;
                isSearching = false;
                changeTab(position);
            }
        });
        // Opens on the tab restored from preferences by loadMarketData.
        changeTab(currentTab);

        // An immediate search goes through performClick so the preset id passes the same
        // validation as a typed query.
        if (searchRightNow && !TextUtils.isEmpty(searchId)) {
            searchEditText.setText(searchId);
            searchButton.performClick();
        }

        // Restored results (from onSaveInstanceState) are redrawn on the current tab's adapter.
        if (itemData != null) {
            if (itemData.stk != null && itemData.stk.size() > 0 && itemAdapters != null)
                itemAdapters.get(currentTab).notifyDataSetChanged();
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard as the view goes away so it does not stay over the next screen.
        Utility.hiddenKeyboard(activity, btnPageLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming calls sendCommand; with a null input nothing is sent, but after a stock detail
        // it restores tmpInput and repeats the search.
        sendCommand();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current result list under ItemSet; onCreate reads it back.
        outState.putParcelableArrayList("ItemSet", itemData.stk);
    }

    @Override
    public void refreshAll(String language) {
        // Language refresh: market names and titles are reloaded, every page view and adapter is
        // rebuilt, and the pager returns to the first tab.
        super.refreshAll(language);
        loadMarketData();

        titles = new ArrayList<String>();
        for (int i = 0; i < marketNames.length; i++) {
            titles.add(marketNames[i]);
        }
        pageViews = new ArrayList<View>();
        itemAdapters = new ArrayList<ItemAdapter>();
        createPageView();
        pagerAdapter = new ViewPagerAdapter(pageViews, titles);
        viewPager.setAdapter(pagerAdapter);

        tabs.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        tabs.setCurrentPage(0);
        tabs.notifyDataSetChanged();

    }

    /**
     * Switches to market index tab: loads its codes and names, configures the header button and
     * expiry banner, merges the US ETF extras, attaches the adapter and persists the tab index.
     */
    private void changeTab(int tab) {
        currentTab = tab;
        currentMarket = marketTypes[tab];

        // Codes follow the same lookup as names: a Custom_ key first, and on failure the raw value
        // under the plain key cast to String[].
        if (configProperties.containsKey("Custom_" + marketTypes[tab] + "_Code")) {
            try {
                itemCodes = configProperties.getProperty("Custom_" + marketTypes[tab] + "_Code").split(",");
            } catch (Exception e) {
                itemCodes = (String[]) configProperties.get(marketTypes[tab] + "_Code");
            }
        } else {
            try {
                itemCodes = configProperties.getProperty(marketTypes[tab] + "_Code").split(",");
            } catch (Exception e) {
                itemCodes = (String[]) configProperties.get(marketTypes[tab] + "_Code");
            }
        }

        String[] itemNameArray;
        if (configProperties.containsKey("Custom_" + marketTypes[tab] + "_Name")) {
            try {
                itemNameArray = configProperties.getProperty("Custom_" + marketTypes[tab] + "_Name").split(",");
            } catch (Exception e) {
                itemNameArray = (String[]) configProperties.get(marketTypes[tab] + "_Name");
            }
        } else {
            try {
                itemNameArray = configProperties.getProperty(marketTypes[tab] + "_Name").split(",");
            } catch (Exception e) {
                itemNameArray = (String[]) configProperties.get(marketTypes[tab] + "_Name");
            }
        }

        // For US, 09 and CN the header button is shown only when the SubBrokerageOrder setting for
        // that market is "Y". Tapping it starts the SubBrokerageOrder event when the "qac"
        // preference exists and otherwise shows an alert. A status of "EXPIRING" in
        // CommonInfo.subBrokerageReason shows the expiry banner.
        if (currentMarket.equals("US")) {

            boolean status = CommonUtility.getConfigProperties(context).getProperty("SubBrokerageOrderUS", "N").equals("Y");
            if (status) {
                right.setTextColor(0xFF24ADF6);
                right.setBackgroundResource(R.drawable.frame_24adf6);
                right.setText(ACCInfo.getMessage("Apply_For_Real_Time_Stocks_US"));
                right.setVisibility(View.VISIBLE);
                right.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
                        sharePreferenceManager.loadPreference();

                        if (sharePreferenceManager.contains("qac")) {
                            Bundle config = new Bundle();
                            config.putString("FunctionType", "EventManager");
                            config.putString("FunctionEvent", "SubBrokerageOrder");
                            host.doFunctionEvent(config);
                        } else {
                            DialogUtility.showSimpleAlertDialog(context, "申請連結失效，請聯絡客服。").show();
                        }
                    }
                });
            } else {
                right.setVisibility(View.INVISIBLE);
            }

            Bundle subBrokerageReason = CommonInfo.subBrokerageReason;
            if (subBrokerageReason != null) {
                // The status is looked up under the server name of the US entry; a missing key
                // reads as an empty string and shows no banner.
                String status_US = subBrokerageReason.getString(SubBrokerageManager.ServerType.US.getServerName(), "");
                if (status_US.equals("EXPIRING")) {
                    ((TextView) contentView.findViewById(R.id.sub_brokerage_message)).setText("您的即時美股報價效期即將到期，欲延期請洽券商。");
                    ((TextView) contentView.findViewById(R.id.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 12));
                    contentView.findViewById(R.id.sub_brokerage_message).setVisibility(View.VISIBLE);
                }
            }
        } else if (currentMarket.equals("09")) {
            boolean status = CommonUtility.getConfigProperties(context).getProperty("SubBrokerageOrderHK", "N").equals("Y");
            if (status) {
                right.setTextColor(0xFF24ADF6);
                right.setBackgroundResource(R.drawable.frame_24adf6);
                right.setText(ACCInfo.getMessage("Apply_For_Real_Time_Stocks_HK"));
                right.setVisibility(View.VISIBLE);
                right.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
                        sharePreferenceManager.loadPreference();

                        if (sharePreferenceManager.contains("qac")) {
                            Bundle config = new Bundle();
                            config.putString("FunctionType", "EventManager");
                            config.putString("FunctionEvent", "SubBrokerageOrder");
                            host.doFunctionEvent(config);
                        } else {
                            DialogUtility.showSimpleAlertDialog(context, "申請連結失效，請聯絡客服。").show();
                        }
                    }
                });
            } else {
                right.setVisibility(View.INVISIBLE);
            }

            Bundle subBrokerageReason = CommonInfo.subBrokerageReason;
            if (subBrokerageReason != null) {
                // Same lookup under the HK server name.
                String status_HK = subBrokerageReason.getString(SubBrokerageManager.ServerType.HK.getServerName(), "");
                if (status_HK.equals("EXPIRING")) {
                    ((TextView) contentView.findViewById(R.id.sub_brokerage_message)).setText("您的即時港股報價效期即將到期，欲延期請洽券商。");
                    ((TextView) contentView.findViewById(R.id.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 12));
                    contentView.findViewById(R.id.sub_brokerage_message).setVisibility(View.VISIBLE);
                }
            }
        } else if (currentMarket.equals("CN")) {
            boolean status = CommonUtility.getConfigProperties(context).getProperty("SubBrokerageOrderCN", "N").equals("Y");
            if (status) {
                right.setTextColor(0xFF24ADF6);
                right.setBackgroundResource(R.drawable.frame_24adf6);
                right.setText(ACCInfo.getMessage("Apply_For_Real_Time_Stocks_CN"));
                right.setVisibility(View.VISIBLE);
                right.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
                        sharePreferenceManager.loadPreference();

                        if (sharePreferenceManager.contains("qac")) {
                            Bundle config = new Bundle();
                            config.putString("FunctionType", "EventManager");
                            config.putString("FunctionEvent", "SubBrokerageOrder");
                            host.doFunctionEvent(config);
                        } else {
                            DialogUtility.showSimpleAlertDialog(context, "申請連結失效，請聯絡客服。").show();
                        }
                    }
                });
            } else {
                right.setVisibility(View.INVISIBLE);
            }

            Bundle subBrokerageReason = CommonInfo.subBrokerageReason;
            if (subBrokerageReason != null) {
                // Same lookup under the CN server name.
                String status_CN = subBrokerageReason.getString(SubBrokerageManager.ServerType.CN.getServerName(), "");
                if (status_CN.equals("EXPIRING")) {
                    ((TextView) contentView.findViewById(R.id.sub_brokerage_message)).setText("您的即時陸股報價效期即將到期，欲延期請洽券商。");
                    ((TextView) contentView.findViewById(R.id.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 12));
                    contentView.findViewById(R.id.sub_brokerage_message).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Markets without real-time application hide both the header button and the expiry
            // banner.
            right.setVisibility(View.INVISIBLE);
            contentView.findViewById(R.id.sub_brokerage_message).setVisibility(View.GONE);
        }

        // ETF names and codes are appended in the same order to both lists so each name keeps the
        // code at the same position. For example, 5 menu items plus 2 ETFs give 7 names and 7
        // codes, with the ETFs at positions 5 and 6.
        if (currentMarket.equals("US")) {
            String[] US_EXTEND_ETF_NAME, US_EXTEND_ETF_CODE;
            try {
                US_EXTEND_ETF_NAME = ((String) configProperties.get("US_EXTEND_ETF_NAME")).split(",");
                US_EXTEND_ETF_CODE = ((String) configProperties.get("US_EXTEND_ETF_CODE")).split(",");
            } catch (Exception e) {
                US_EXTEND_ETF_NAME = (String[]) configProperties.get("US_EXTEND_ETF_NAME");
                US_EXTEND_ETF_CODE = (String[]) configProperties.get("US_EXTEND_ETF_CODE");
            }
            if (US_EXTEND_ETF_CODE != null && US_EXTEND_ETF_NAME != null) {
                ArrayList<String> itemNameList = new ArrayList<String>(Arrays.asList(itemNameArray));
                ArrayList<String> itemCodeList = new ArrayList<String>(Arrays.asList(itemCodes));
                int length = US_EXTEND_ETF_NAME.length;
                for (int j = 0; j < length; j++) {
                    itemNameList.add(US_EXTEND_ETF_NAME[j]);
                    itemCodeList.add(US_EXTEND_ETF_CODE[j]);
                }
                itemCodes = itemCodeList.toArray(itemCodes);
                itemNameArray = itemNameList.toArray(itemNameArray);
            }
            // Only the US branch writes itemNames[tab] here; other tabs keep the row their caller
            // already built.
            itemNames[tab] = itemNameArray;
        }

        viewPager.setCurrentItem(tab);
        // Two columns only when returning to results after a detail page; otherwise the menu shows
        // one column.
        if (isSearching && detailOpened) {
            ((GridView) pageViews.get(tab)).setNumColumns(2);
        } else {
            ((GridView) pageViews.get(tab)).setNumColumns(1);
        }
        ((GridView) pageViews.get(tab)).setAdapter(itemAdapters.get(tab));
        itemAdapters.get(tab).notifyDataSetChanged();
        SharePreferenceManager sharePerferenceManager = new SharePreferenceManager(context);
        sharePerferenceManager.loadPreference();
        // The saved index is read back by loadMarketData the next time the screen is built.
        sharePerferenceManager.putInt("TypeQuoteV2TAB", tab);
    }

    private void createPageView() {
        // One GridView and one ItemAdapter per market, created in marketTypes order, so pageViews,
        // itemAdapters and marketTypes share indexes.
        for (int i = 0; i < marketTypes.length; i++) {
            GridView gridView = new GridView(context);
            gridView.setContentDescription("GridView");
            gridView.setCacheColorHint(0);

            ItemAdapter itemAdapter = new ItemAdapter();
            itemAdapter.setCurrentPage(i);
            itemAdapters.add(itemAdapter);
            gridView.setNumColumns(1);
            gridView.setAdapter(itemAdapter);
            gridView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Browsing mode: the tap is resolved through itemCodes and itemNames of the
                    // current tab.
                    if (isSearching == false) {

                        if (mCustomOnItemClickInterface != null) {
                            // The interceptor sees the code and name first and can stop the
                            // default navigation.
                            if (mCustomOnItemClickInterface.onItemCode(itemCodes[position], itemNames[currentTab][position])) {
                                return;
                            }
                        }
                        // A code that has its own _Code entry in configuration is a submenu; codes
                        // without one are leaf lists opened through FinanceListManager.
                        if (configProperties.containsKey(itemCodes[position] + "_Code") || configProperties.containsKey("Custom_" + itemCodes[position] + "_Code")) {
                            if (itemCodes[position].equals("TYPE_MENU_I16")) {
                                Bundle config = new Bundle();
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "FundationInfoFrame");
                                Bundle detailConfig = new Bundle();
                                detailConfig.putString("tabID", currentMarket);
                                detailConfig.putString("MarketType", itemCodes[position]);
                                detailConfig.putString("FunctionName", itemNames[currentTab][position]);
                                config.putBundle("Config", detailConfig);
                                host.doFunctionEvent(config);
                            } else if (itemCodes[position].equals("OD")) {
                                Bundle config = new Bundle();
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "OddQuoteTabPageFrame");
                                Bundle detailConfig = new Bundle();
                                detailConfig.putString("tabID", currentMarket);
                                detailConfig.putString("MarketType", itemCodes[position]);
                                detailConfig.putString("FunctionName", itemNames[currentTab][position]);
                                config.putBundle("Config", detailConfig);
                                host.doFunctionEvent(config);
                            } else {
                                Bundle config = new Bundle();
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "TypeQuoteListFrame");
                                Bundle detailConfig = new Bundle();
                                detailConfig.putString("tabID", currentMarket);
                                detailConfig.putString("MarketType", itemCodes[position]);
                                detailConfig.putString("FunctionName", itemNames[currentTab][position]);
                                detailConfig.putString("marketMenuCode", marketMenuCode.toString());
                                detailConfig.putString("marketMenuName", marketMenuName.toString());
                                if (istrade == true)
                                    detailConfig.putBoolean("IsTrade", istrade);
                                if (arguments.containsKey("TargetEventTypeName")) {
                                    detailConfig.putString("TargetEventTypeName", arguments.getString("TargetEventTypeName"));
                                }
                                config.putBundle("Config", detailConfig);
                                // When this fragment was started for a result, the target fragment
                                // and request code are forwarded so the list frame can answer the
                                // original caller.
                                if (getTargetFragment() == null) {
                                    host.doFunctionEvent(config);
                                } else {
                                    host.doFunctionEvent(config, getTargetRequestCode(), getTargetFragment());
                                }
                            }
                        } else {
                            Bundle config = new Bundle();
                            config.putString("FunctionType", "EventManager");
                            config.putString("FunctionEvent", "FinanceListManager");
                            Bundle detailConfig = new Bundle();
                            detailConfig.putString("MarketType", itemCodes[position]);
                            detailConfig.putString("FunctionName", itemNames[currentTab][position]);
                            // Leaf lists receive a flag telling them which foreign market quote
                            // they belong to; TW leaves get no flag.
                            if (currentMarket != null) {
                                if (currentMarket.equals("09")) {
                                    detailConfig.putBoolean("isHKQuote", true);
                                } else if (currentMarket.equals("CN")) {
                                    detailConfig.putBoolean("isCNQuote", true);
                                } else if (currentMarket.equals("US")) {
                                    detailConfig.putBoolean("isUSQuote", true);
                                }
                            }
                            config.putBundle("Config", detailConfig);
                            host.doFunctionEvent(config);
                        }
                    } else {
                        // Search mode: position indexes itemData.stk directly, since the grid row
                        // order equals the response order.
                        if (istrade) {
                            // In trade mode, stocks with market type 01, 02 or 06 are returned as
                            // the first of six strings to the target fragment with result code 0,
                            // and this screen is popped.
                            if ("01".equals(itemData.stk.get(position).marketType) || "02".equals(itemData.stk.get(position).marketType) || "06".equals(itemData.stk.get(position).marketType)) {
                                Intent result = new Intent();
                                String stockCode = itemData.stk.get(position).code;
                                result.putExtra("sodata", new String[]{stockCode, "", "", "", "", ""});
                                Fragment fragment = getTargetFragment();
                                if (fragment != null) {
                                    fragment.onActivityResult(getTargetRequestCode(), 0, result);
                                }
                                getFragmentManager().popBackStack();
                            } else {
                                // Hong Kong stocks instead open the GO_Order function with an
                                // order string built from the record; other market types do
                                // nothing in trade mode.
                                if (MarketType.isHongKang(itemData.stk.get(position).marketType)) {
                                    String orderStr[] = TradeImpl.order.getGOOrderStr(itemData.stk.get(position), "", "", "");

                                    Bundle config = new Bundle();
                                    config.putString("FunctionType", "EventManager");
                                    config.putString("FunctionEvent", "GO_Order");
                                    Bundle detailConfig = new Bundle();
                                    detailConfig.putStringArray("GODATA", orderStr);
                                    config.putBundle("Config", detailConfig);
                                    host.doFunctionEvent(config);
                                }
                            }

                        } else {
                            Bundle config = new Bundle();
                            config.putString("FunctionType", "EventManager");
                            config.putString("FunctionEvent", "StockDetail");
                            Bundle detailConfig = new Bundle();
                            // StockDetail gets the whole result list plus the tapped position;
                            // detailOpened then makes onResume repeat this search on return.
                            detailConfig.putParcelableArrayList("ItemSet", itemData.stk);
                            detailConfig.putInt("ItemPosition", position);
                            config.putBundle("Config", detailConfig);
                            host.doFunctionEvent(config);
                            detailOpened = true;
                        }
                    }
                    // Clearing input keeps a later sendCommand from re-sending it unless the
                    // detail path restores it from tmpInput.
                    if (!TextUtils.isEmpty(input)) {
                        input = null;
                    }
                }
            });
            pageViews.add(gridView);
        }
    }

    protected void initMarketTypes() {
        // Builds the enabled market list in a fixed order of TW, CN, 09, US. For example, a market
        // string containing "02", CNType "0", HKType "2" and USType "1" gives codes "TW,09,US"
        // with names from TW_MARKET, HK_MARKET_DELAY and US_MARKET.
        String marketString = CommonInfo.getMarketString();
        marketMenuCode = new StringBuilder();
        marketMenuName = new StringBuilder();

        // TW is enabled when the market string contains any of the substrings 01, 02, 03 or 04.
        if (marketString.indexOf("01") > -1 || marketString.indexOf("02") > -1 || marketString.indexOf("03") > -1 || marketString.indexOf("04") > -1) {
            marketMenuCode.append("TW");
            marketMenuName.append(messageProperties.getProperty("TW_MARKET"));
        }
        // A type of "0" or null disables the market; "2" selects the delayed label and any other
        // value the normal one.
        if (CommonInfo.CNType != null && !CommonInfo.CNType.equals("0")) {
            if (marketMenuCode.length() > 0) {
                marketMenuCode.append(",");
                marketMenuName.append(",");
            }
            marketMenuCode.append("CN");
            marketMenuName.append(messageProperties.getProperty((CommonInfo.CNType.equalsIgnoreCase("2")) ? "CHINA_MARKET_DELAY" : "CHINA_MARKET"));
        }
        if (CommonInfo.HKType != null && !CommonInfo.HKType.equals("0")) {
            if (marketMenuCode.length() > 0) {
                marketMenuCode.append(",");
                marketMenuName.append(",");
            }
            marketMenuCode.append("09");
            marketMenuName.append(messageProperties.getProperty((CommonInfo.HKType.equalsIgnoreCase("2")) ? "HK_MARKET_DELAY" : "HK_MARKET"));
        }

        if (CommonInfo.USType != null && !CommonInfo.USType.equals("0")) {
            if (marketMenuCode.length() > 0) {
                marketMenuCode.append(",");
                marketMenuName.append(",");
            }
            marketMenuCode.append("US");
            marketMenuName.append(messageProperties.getProperty((CommonInfo.USType.equalsIgnoreCase("2")) ? "US_MARKET_DELAY" : "US_MARKET"));
        }
        marketTypes = marketMenuCode.toString().split(",");
        marketNames = marketMenuName.toString().split(",");
    }

    protected void loadMarketData() {
        // Rebuilds the market list, then each market's names using the same Custom_-first lookup
        // as elsewhere, and restores the saved tab.
        this.initMarketTypes();
        itemNames = new String[marketTypes.length][];
        String[] itemNameArray;
        for (int i = 0; i < marketTypes.length; i++) {
            if (configProperties.containsKey("Custom_" + marketTypes[i] + "_Name")) {
                try {
                    itemNameArray = configProperties.getProperty("Custom_" + marketTypes[i] + "_Name").split(",");
                } catch (Exception e) {
                    itemNameArray = (String[]) configProperties.get(marketTypes[i] + "_Name");
                }
            } else {
                try {
                    String itemName = configProperties.getProperty(marketTypes[i] + "_Name");
                    String itemCode = configProperties.getProperty(marketTypes[i] + "_Code");
                    // The TW menu is kept in step with CommonInfo.enableOddQuote. For example,
                    // with TW_Code "A,B,OD" and odd quotes disabled, both lists lose their
                    // odd-quote entry and become "A,B" for codes.
                    if (marketTypes[i].equals("TW")) {
                        if (itemCode.contains("OD")) {
                            if (CommonInfo.enableOddQuote == false) {
                                itemName = removeItem(itemName, this.ODD_NAME);
                                itemCode = removeItem(itemCode, "OD");
                                // Writing back to configProperties keeps later lookups, such as
                                // changeTab's code list, aligned with the edited name list.
                                configProperties.setProperty(marketTypes[i] + "_Name", itemName);
                                configProperties.setProperty(marketTypes[i] + "_Code", itemCode);
                            }
                        } else {
                            if (CommonInfo.enableOddQuote) {
                                // A trailing comma is added only when missing, so appending never
                                // produces an empty item.
                                if (!itemName.endsWith(",")) {
                                    itemName += ",";
                                }
                                if (!itemCode.endsWith(",")) {
                                    itemCode += ",";
                                }
                                itemName += this.ODD_NAME;
                                itemCode += "OD";
                                configProperties.setProperty(marketTypes[i] + "_Name", itemName);
                                configProperties.setProperty(marketTypes[i] + "_Code", itemCode);
                            }

                        }
                    }
                    itemNameArray = itemName.split(",");
                } catch (Exception e) {
                    itemNameArray = (String[]) configProperties.get(marketTypes[i] + "_Name");
                }
            }
            itemNames[i] = itemNameArray;
        }

        SharePreferenceManager sharePerferenceManager = new SharePreferenceManager(context);
        sharePerferenceManager.loadPreference();
        // The saved tab is clamped to the last market. For example, a saved index of 3 with two
        // markets becomes 1.
        currentTab = sharePerferenceManager.getInt("TypeQuoteV2TAB", 0);
        if (currentTab > marketTypes.length - 1) {
            currentTab = marketTypes.length - 1;
        }
        currentMarket = marketTypes[currentTab];
    }

    private String removeItem(String input, String target) {
        // Rebuilds the comma list without entries equal to target. For example, "A,X,B" with
        // target "X" gives "A,B": each kept item gets a comma, and the final comma is removed.
        String[] items = input.split(",");
        StringBuilder output = new StringBuilder();
        for (String item : items) {
            if (item.equals(target) == false) {
                output.append(item);
                output.append(",");
            }
        }
        if (output.charAt(output.length() - 1) == ',') {
            output.deleteCharAt(output.length() - 1);
        }
        return output.toString();
    }

    private void sendCommand() {
        // Returning from a stock detail: clears detailOpened and restores the query from tmpInput
        // so the same search is repeated.
        if (detailOpened && isSearching) {
            detailOpened = false;
            isSearching = true;
            if (tmpInput != null) {
                input = tmpInput;
            }
        }

        // A null input, the normal state on first resume or after a grid tap, sends nothing.
        if (input != null) {
            if (input.length() > 0) {
                host.showProgressDialog();
                searchEditText.setText("");
                isSearching = true;
                // The market filter follows the tab. TW uses 01 to 04, plus 06 when the market
                // string contains it; US uses 11, 12, 13; CN uses 07, 08; 09 uses 09.
                String marketType = "01,02,03,04";
                if (CommonInfo.getMarketString().indexOf("06") > -1) {
                    marketType += ",06";
                }

                if (marketTypes[currentTab].equals("US")) {
                    marketType = "11,12,13";
                }
                if (marketTypes[currentTab].equals("CN")) {
                    marketType = "07,08";
                } else if (marketTypes[currentTab].equals("09")) {
                    marketType = "09";
                }

                // The offset depends on count and on total from the previous response.
                start = getStartIndex();
                // The return value is negative when the request could not be sent; that case is
                // reported below through getErrorMessage.
                @SuppressWarnings("static-access")
                int send = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getQuerySTKName(input, "0123", start, marketType), new ICallback() {

                    @Override
                    public void callback(TelegramData telegramData) {
                        // Only a reply with both gatewayCode and peterCode at zero is parsed;
                        // other replies toast the server message and close the progress dialog.
                        if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                            if (TypeQuoteV2.this.itemData == null) {
                                TypeQuoteV2.this.itemData = new SearchData();
                            }
                            // The parsed result replaces itemData and the handler then draws it on
                            // the current tab.
                            TypeQuoteV2.this.itemData = ParserTelegram.parseSearchV2(CommonUtility.copyByteArray(telegramData.content));
                            handler.sendEmptyMessage(HANDLER_CALL_BACK_DATA);
                        } else {
                            ToastUtility.showMessage(context, telegramData.message);
                            host.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        // Timeout handling is posted to the handler so the views change on the
                        // handler's thread.
                        handler.sendEmptyMessage(HANDLER_CALLBACK_TIMEOUT);
                    }
                });

                if (send < 0) {
                    ToastUtility.showMessage(context, getErrorMessage(send));
                    host.dismissProgressDialog();
                }
            } else {
                handler.sendEmptyMessage(HANDLER_INPUT_LENGTH);
            }
        }
    }

    // 若沒有顯示則為1列
    // 有顯示則2列
    private void swtichNumColumns() {
        if (!isSearching) {
            ((GridView) pageViews.get(currentTab)).setNumColumns(1);
        } else {
            ((GridView) pageViews.get(currentTab)).setNumColumns(2);
        }
    }

    private int getStartIndex() {
        // Paging applies only when the previous total exceeded len. The offset steps by a fixed
        // 100 per page: total 450, len 200 and count 3 give (3 - 1) * 100 = 200.
        if (total > len) {
            start = (count - 1) * 100;
        } else {
            start = 0;
        }
        return start;
    }

    private void dispPageBtn() {
        swtichNumColumns();
        btnPageLayout.setVisibility(View.VISIBLE);
        // Label is "count/totalPage". For example, total 450 and len 200 give ceil(2.25) = 3 pages
        // and, on the first page, "1/3".
        String totlePageStr = Integer.toString(count);
        // The len check keeps the division away from a zero page size; results that fit on one
        // page hide the bar and report 0 pages.
        if (len != 0 && total > len) {
            totalPage = (int) Math.ceil((double) total / (double) len);
        } else {
            totalPage = 0;
            hidePageBtn();
        }
        String pageCount = Integer.toString(totalPage);
        StringBuffer sb = new StringBuffer().append(totlePageStr).append("/").append(pageCount);
        UICalculator.setAutoText(upTxt, sb.toString(), (int) (UICalculator.getWidth(context) / 5f), UICalculator.getRatioWidth(context, 16));
        refreshPage();
    }

    private void hidePageBtn() {
        btnPageLayout.setVisibility(View.GONE);
    }

    private void refreshPage() {
        // Both buttons are enabled, then disabled at the ends: count 1 disables page up and count
        // equal to totalPage disables page down, so on "3/3" only page up stays active.
        btnUp.setEnabled(true);
        btnDown.setEnabled(true);
        StringBuffer sb = new StringBuffer().append(Integer.toString(count)).append("/").append(Integer.toString(totalPage));
        UICalculator.setAutoText(upTxt, sb.toString(), (int) (UICalculator.getWidth(context) / 5f), UICalculator.getRatioWidth(context, 16));

        if (count == 1) {
            btnUp.setEnabled(false);
        }
        if (count == totalPage) {
            btnDown.setEnabled(false);
        }
        ((GridView) pageViews.get(currentTab)).setNumColumns(2);
    }

    private void initSearch() {
        // A new query starts from page 1 at offset 0; the bar is hidden only when not already
        // showing results, so the old bar stays until the response decides.
        start = 0;
        count = 1;
        if (!isSearching) {
            hidePageBtn();
        }
    }

    private void createNoAlertItemView(String message) {
        // A null message, such as a missing message property, leaves the panel untouched.
        if (message == null) {
            return;
        }
        TextView noMatchText = (TextView) noMatchResult.findViewById(R.id.no_match_text);
        int width = (int) UICalculator.getWidth(context);
        UICalculator.setAutoText(noMatchText, message, width, UICalculator.getRatioWidth(context, 16), Color.WHITE);
        noMatchResult.setVisibility(View.VISIBLE);
    }

    protected boolean isInputValid(String input) {
        // Hook for subclasses to reject a trimmed query before the safe-word check; returning
        // false stops the search silently, and the base class accepts everything.
        return true;
    }

    public void setCustomOnItemClickInterface(CustomOnItemClickInterface obj) {
        // Passing null removes the interceptor and restores the built-in navigation.
        mCustomOnItemClickInterface = obj;
    }
}
