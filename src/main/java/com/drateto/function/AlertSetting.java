/*
 * Lets the user find a stock item through four pages (keyword search, custom groups, categories
 * and browsing history) and passes the chosen item to a stock-detail or alert-notification event.
 * Each page pairs an ItemsAdapter with a CachedLayerItemList, which stacks the levels the user has
 * drilled into. Item clicks push a level, and the back button or back key pops one. Request
 * callbacks store parsed items in the shared tempItemData field and post messages to handler or
 * searchCallBackHandler, which refresh the adapters and dismiss the progress dialog. Navigation
 * state is saved in onDestroyView and restored by init only when the saved flag shows the view was
 * left by opening an item.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.IItemsObserver;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;

import java.util.ArrayList;

/**
 * Several fields used here are not declared in this class and are inherited from BaseFragment:
 * ownerActivity, ownerFunction, messageProps, configProps and configArgs. messageProps and
 * configProps are assigned in onAttach, so the view code and every callback expect onAttach to
 * have run first.
 */
public class AlertSetting extends BaseFragment
{
    private final String TAG = AlertSetting.class.getSimpleName();
    private final boolean DEBUG = false;

    // check the current function panel which is chosen currently
    private final int FUNCTION_SEARCH = 101;

    /**
     * The four page ids also serve as the what codes of handler messages that refresh a page's
     * list. They must therefore stay distinct from every other message code declared below.
     */
    private final int FUNCTION_CUSTOM = 102;

    private final int FUNCTION_CATEGORY = 103;

    private final int FUNCTION_HISTORY = 104;

    // Handler message variables
    private final int SHOW_BACK_BUTTON = 501;

    /**
     * Both back-button codes carry the Button to show or hide in msg.obj and are processed by
     * handler.
     */
    private final int HIDE_BACK_BUTTON = 502;

    /**
     * Processed by searchCallBackHandler rather than handler; msg.obj is the STKItem to open.
     */
    private final int JUMP_TO_ALERT_SETTING_AND_SAVE = 201;

    /**
     * Processed by searchCallBackHandler; the items are read from tempItemData and count, not from
     * msg.obj.
     */
    private final int SHOW_RESULTS_IN_RESULT_VIEW = 202;

    /**
     * msg.obj must be the ListView that is to be made visible.
     */
    private final int HANDLER_SHOW_LIST_VIEW = 203;

    /**
     * Shows the progress dialog on the handler's thread; the request paths dismiss it again on
     * success, on a non-zero response code and on timeout.
     */
    private final int HANDLER_SHOW_DIALOG_PROGRESS = 9;

    /**
     * Posted by the recoveryAllStatus callbacks; arg1 names the page to refresh and obj is the
     * ArrayList<STKItem> to show.
     */
    private final int HANDLER_RECOVERY_DATA = 13;

    // the function ID
    private final int[] FUNCTIONS =
    {
            FUNCTION_SEARCH, FUNCTION_CUSTOM, FUNCTION_CATEGORY, FUNCTION_HISTORY
    };

    // default page is search
    private int DEFAULT_PAGE = FUNCTIONS[0];

    // the default search command is empty
    private String SEARCH_COMMAND = "";

    // the layer in custom list, which is 2 layers in custom list
    private int CUSTOM_LAYER = 1;

    // the custom GID to be save in setting
    private String CUSTOM_GID = "";

    // the layer in sub-category, which is 3 layers in subcategory feature
    private int CATEGORY_LAYER = 1;

    // the position id of layer one in category
    private int CATEGORY_LAYER_ONE_POSITION = -99;

    // the position id of layer two in category
    private int CATEGORY_LAYER_TWO_POSITION = -99;

    // the position for the search result
    private int SEARCH_RESULT_POSITION = -99;

    // record the state is the alert setting is normal exit
    private boolean IS_NORMAL_EXIT = true;

    // ActionBar's View and Buttons
    private View actionbar = null;

    /**
     * Its text depends on the ReplaceAlertSettingAsStockDetail flag and is set in onCreateView.
     */
    private TextView title;

    /**
     * back is wired in onCreateView to reset navigation and pop the back stack; btnRight is only
     * assigned, and then hidden, in the single-window action bar layout.
     */
    private Button back, btnRight;

    // number of items
    private int count = 0;

    // all the function buttons
    private Button[] funcButtons = new Button[4];

    /**
     * Only indices 1 and 2, for the custom and category pages, are assigned, by getFunctionPage.
     * They are reassigned each time those pages are rebuilt, so the show and hide messages act on
     * the most recently built button.
     */
    private Button[] backToFormerButtons = new Button[4];

    // each ListView has a ItemsAdapter as its adapter
    private ItemsAdapter[] resultAdapters = new ItemsAdapter[4];

    // using CachedLayerItemList to save objects of ListViews and history
    private CachedLayerItemList[] cachedLayerLists = new CachedLayerItemList[4];

    // categories
    private String[] categoryNames;

    /**
     * Runs parallel to categoryNames: the code at index i builds the config keys <code>_Name and
     * <code>_Code for the category shown at list position i.
     */
    private String[] categoryCodes;

    /**
     * Codes of the subcategories shown as category layer 1, parallel to those names; the clicked
     * position indexes it when a stock range is requested.
     */
    private String[] subCategoryCodes;

    /**
     * Most recent parsed response, shared by all four pages. Every request callback overwrites it,
     * and the handler cases and ItemsAdapter.getView read it back, so what a page shows depends on
     * the last response from any page.
     */
    private ArrayList<STKItem> tempItemData;

    /**
     * Set to the same list reference as tempItemData after most queries.
     */
    private ArrayList<STKItem> tempQueryItemData;

    /**
     * Stock list from the last category range query, pushed as category layer 2.
     */
    private ArrayList<STKItem> stkItems;

    // alert setting layout_2
    private View layout_2 = null;

    // search and result view in default page, which would be created in onCreateView(...)
    private FrameLayout searchAndResultView;

    // market information
    private StringBuffer sbMarket = new StringBuffer();

    // market section used for sending STK queries
    private String top = "NO";

    // Override methods

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Loaded here, before onCreateView reads messageProps for titles and labels and init reads
        // configProps for the category lists.
        messageProps = CommonUtility.getMessageProperties(activity);
        configProps = CommonUtility.getConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the custom action bar and restores saved navigation through init. It then creates the
     * four tabs with fresh adapters and empty layer caches, so the custom and category pages start
     * again from their top lists each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate the actionbar and fragment
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
        {
            // Multiple-window mode uses a layout whose views are found by id; the other mode finds
            // them by tag.
            actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);

            back = (Button) actionbar.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_back_2);
            back.setText("返回");

            title = (TextView) actionbar.findViewById(R.id.text);
        }
        else
        {
            actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);

            back = (Button) actionbar.findViewWithTag("BtnLeft");

            back.setText(messageProps.getProperty("BACK", ""));

            btnRight = (Button) actionbar.findViewWithTag("BtnRight");
            // Only the left button is used on this screen.
            btnRight.setVisibility(View.GONE);

            title = (TextView) actionbar.findViewWithTag("Text");
        }

        back.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Navigation fields are reset before leaving. Whether anything comes back on the
                // next visit is then decided by the flag that onDestroyView saves.
                restoreDefault();
                getFragmentManager().popBackStack();
            }
        });

        title.setTextColor(Color.WHITE);

        // With ReplaceAlertSettingAsStockDetail set, a chosen item opens stock detail instead of
        // the alert notification (see jumpForwardAlertSetting), so the screen gets the search
        // title.
        if(configArgs.getBoolean("ReplaceAlertSettingAsStockDetail", false))
        {
            title.setText(messageProps.getProperty("ALERT_SETTING_SEARCH_TITLE", "搜尋"));
        }
        else
        {
            title.setText(messageProps.getProperty("ALERT_SETTING_NEW_ADD_TITLE", "新增商品條件"));
        }

        // Replaces the action bar content with the inflated custom view; the home area and the
        // background are turned off.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionbar);

        // init must run before the pages are built. It loads DEFAULT_PAGE and SEARCH_COMMAND from
        // preferences and fills categoryNames, which the category page reads.
        init();

        layout_2 = inflater.inflate(R.layout.fragment_alert_add_new_condition_layout, container, false);

        searchAndResultView = (FrameLayout) layout_2.findViewById(R.id.search_result_linearlayout);

        // Each tab is a quarter of the screen width wide and a tenth of it tall; on a
        // 1080-pixel-wide screen that is 270 by 108 pixels. All four buttons share this one params
        // object.
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(((int) UICalculator.getWidth(ownerActivity)) / 4, ((int) UICalculator.getWidth(ownerActivity)) / 10);
        // A 2-pixel right margin and a 1-pixel bottom margin separate the tabs.
        layoutParams.setMargins(0, 0, 2, 1);

        // search button
        funcButtons[0] = (Button) layout_2.findViewById(R.id.search_func_btn);
        funcButtons[0].setLayoutParams(layoutParams);
        UICalculator.setAutoText(funcButtons[0], messageProps.getProperty("SEARCH", ""),
            (int) (UICalculator.getWidth(ownerActivity) / 4.0f), UICalculator.getRatioWidth(ownerActivity, 18));
        // Index i of resultAdapters and cachedLayerLists belongs to FUNCTIONS[i]. Both must exist
        // before switchDefaultPage builds the first page, because building a page binds the
        // adapter and reads the cache.
        resultAdapters[0] = new ItemsAdapter(FUNCTION_SEARCH);
        cachedLayerLists[0] = new CachedLayerItemList(FUNCTION_SEARCH);

        // custom list button
        funcButtons[1] = (Button) layout_2.findViewById(R.id.custom_list_func_btn);
        funcButtons[1].setLayoutParams(layoutParams);
        UICalculator.setAutoText(funcButtons[1], messageProps.getProperty("ALERT_SETTING_CUSTOM_BTN", ""),
            (int) (UICalculator.getWidth(ownerActivity) / 4.0f), UICalculator.getRatioWidth(ownerActivity, 18));
        resultAdapters[1] = new ItemsAdapter(FUNCTION_CUSTOM);
        cachedLayerLists[1] = new CachedLayerItemList(FUNCTION_CUSTOM);

        // category button
        funcButtons[2] = (Button) layout_2.findViewById(R.id.category_func_btn);
        funcButtons[2].setLayoutParams(layoutParams);
        UICalculator.setAutoText(funcButtons[2], messageProps.getProperty("ALERT_SETTING_TYPE_BTN", ""),
            (int) (UICalculator.getWidth(ownerActivity) / 4.0f), UICalculator.getRatioWidth(ownerActivity, 18));
        resultAdapters[2] = new ItemsAdapter(FUNCTION_CATEGORY);
        cachedLayerLists[2] = new CachedLayerItemList(FUNCTION_CATEGORY);

        // history button
        funcButtons[3] = (Button) layout_2.findViewById(R.id.history_func_btn);
        funcButtons[3].setLayoutParams(layoutParams);
        UICalculator.setAutoText(funcButtons[3], messageProps.getProperty("ALERT_SETTING_HISTORY_BTN", ""),
            (int) (UICalculator.getWidth(ownerActivity) / 4.0f), UICalculator.getRatioWidth(ownerActivity, 18));
        resultAdapters[3] = new ItemsAdapter(FUNCTION_HISTORY);
        cachedLayerLists[3] = new CachedLayerItemList(FUNCTION_HISTORY);

        // get the default page or keep the last page which the user select
        switchDefaultPage(DEFAULT_PAGE);

        // set all the function buttons listener to restore and add the destinate page as the default page ID
        for(int i = 0; i < FUNCTIONS.length; i++)
        {
            // Each listener captures its index i, so a click on that tab maps back to
            // FUNCTIONS[i].
            focusToFunction(i);
        }

        return layout_2;
    }

    /**
     * Writes the navigation state for the next onCreateView. IS_NORMAL_EXIT is false here unless
     * an item was opened since init, and loadSharePreference restores the other values only when
     * it reads true. Of the layer values, only CUSTOM_LAYER and the two category positions are
     * written, and CUSTOM_LAYER is read back as 1.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        SharePreferenceManager saveDataInfo = new SharePreferenceManager(ownerActivity);
        saveDataInfo.loadPreference();
        saveDataInfo.putInt("AlertSettingDefaultPage", DEFAULT_PAGE);
        saveDataInfo.putString("AlertSettingSearchCommand", SEARCH_COMMAND);
        saveDataInfo.putInt("AlertSettingCustomLayer", CUSTOM_LAYER);
        saveDataInfo.putString("AlertSettingCustomGid", CUSTOM_GID);
        saveDataInfo.putInt("AlertSettingSubCategoryLayerOnePosition", CATEGORY_LAYER_ONE_POSITION);
        saveDataInfo.putInt("AlertSettingSubCategoryLayerTwoPosition", CATEGORY_LAYER_TWO_POSITION);
        saveDataInfo.putBoolean("AlertSettingIsNormalExit", IS_NORMAL_EXIT);

        // Dismisses the dialog in case a request was still pending when the view went away.
        ownerFunction.dismissProgressDialog();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Back pops one level and consumes the key on the custom page at layer 2, or on the category
     * page at layer 2 or 3. In every other case the navigation fields are reset and the key is
     * passed to the superclass. DEFAULT_PAGE tells which tab is current.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            switch(DEFAULT_PAGE)
            {
                case FUNCTION_SEARCH:
                    int layerSearch = cachedLayerLists[0].getLayerCount();

                    restoreDefault();

                    return super.onKeyDown(keyCode, event);

                case FUNCTION_CUSTOM:
                    int layerCustom = cachedLayerLists[1].getLayerCount();

                    if(layerCustom == 2)
                    {
                        backToFromerPage(FUNCTION_CUSTOM);
                        return true;
                    }
                    else
                    {
                        restoreDefault();

                        return super.onKeyDown(keyCode, event);
                    }

                case FUNCTION_CATEGORY:
                    int layerCategory = cachedLayerLists[2].getLayerCount();

                    // From layer 3 the list returns to the subcategory names, and from layer 2 it
                    // returns to the top category names.
                    if(layerCategory == 2)
                    {
                        backToFromerPage(FUNCTION_CATEGORY);

                        return true;
                    }
                    else if(layerCategory == 3)
                    {
                        backToFromerPage(FUNCTION_CATEGORY);

                        return true;
                    }
                    else
                    {
                        restoreDefault();

                        return super.onKeyDown(keyCode, event);
                    }

                case FUNCTION_HISTORY:
                    restoreDefault();

                    return super.onKeyDown(keyCode, event);

                default:
            }
        }

        // Other keys, and back with an unrecognised DEFAULT_PAGE, go to the superclass unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    // New methods

    private String[] getCodeId(int size, ArrayList<STKItem> data)
    {
        // size must not exceed data.size(). Callers pass data.size(), which gives one code per
        // item in list order.
        String[] id_codes = new String[size];

        for(int i = 0; i < size; i++)
        {
            id_codes[i] = data.get(i).code;
        }

        return id_codes;
    }

    /**
     * Sends new names and codes to the adapter of the given page. Codes may be null for lists of
     * plain names such as groups or categories, and an unknown id changes nothing.
     */
    public void setListChange(String[] result, String[] resultCode, int fun_id)
    {
        switch(fun_id)
        {
            case FUNCTION_SEARCH:
                resultAdapters[0].updateList(result, resultCode);
                break;
            case FUNCTION_CUSTOM:
                resultAdapters[1].updateList(result, resultCode);
                break;
            case FUNCTION_CATEGORY:
                resultAdapters[2].updateList(result, resultCode);
                break;
            case FUNCTION_HISTORY:
                // The history case falls into the default break, which has the same effect as a
                // break of its own.
                resultAdapters[3].updateList(result, resultCode);

            default:
                break;
        }
    }

    /**
     * create the content view of the given function page
     * 
     * @return the created page view, or null for an unknown function id
     */
    private View getFunctionPage(int fun_id)
    {
        // Each call inflates a new view, but the ListView is bound to the page's long-lived
        // adapter. Results already in the adapter therefore reappear when the user switches back
        // to a tab.
        View contentView = null;

        switch(fun_id)
        {
            case FUNCTION_SEARCH:
                contentView =
                    LayoutInflater.from(ownerActivity).inflate(R.layout.layout_add_new_conditions_with_searchbar, null);

                ListView sResultListView = (ListView) contentView.findViewById(R.id.search_result_listview);
                sResultListView.setTag("FUNCTION_SEARCH");
                // Clicks are resolved by ResultItemsListener through the page id; the tag is not
                // read for that.
                sResultListView.setOnItemClickListener(new ResultItemsListener(FUNCTION_SEARCH));
                sResultListView.setAdapter(resultAdapters[0]);

                final DratetoEditText searchEdit = (DratetoEditText) contentView.findViewById(R.id.search_edittext);
                searchEdit.setHint(messageProps.getProperty("SEARCH_HINT", ""));
                searchEdit.setTextColor(Color.BLACK);

                // The edit box and the button share a height of 36 on the UICalculator ratio
                // scale.
                searchEdit.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 36);

                final Button searchBtn = (Button) contentView.findViewById(R.id.search_btn);
                searchBtn.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 36);
                searchBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));
                UICalculator.setAutoText(searchBtn, messageProps.getProperty("SEARCH", ""),
                    (int) (UICalculator.getWidth(ownerActivity) / 5.0f), UICalculator.getRatioWidth(ownerActivity, 16),
                    SkinUtility.getColor(SkinKey.Z06));
                searchBtn.setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View v)
                    {
                        Utility.hiddenKeyboard(ownerActivity, v);

                        // The trimmed text is stored before sending so that the query can run
                        // again when the page is rebuilt; the box is cleared afterwards.
                        SEARCH_COMMAND = searchEdit.getText().toString().trim();
                        sendSearchCommand(SEARCH_COMMAND);
                        searchEdit.setText(null);
                    }
                });

                // Rebuilding the search page, either from a tab click or from a restored
                // preference, sends the last query again.
                if(!"".equals(SEARCH_COMMAND))
                {
                    sendSearchCommand(SEARCH_COMMAND);
                }

                break;

            case FUNCTION_CUSTOM:
                contentView =
                    LayoutInflater.from(ownerActivity).inflate(R.layout.layout_add_new_conditions_search_content, null);

                ListView cResultListView = (ListView) contentView.findViewById(R.id.search_result_listview);

                TextView cHeader = (TextView) contentView.findViewById(R.id.search_function_header);
                UICalculator.setAutoText(cHeader, messageProps.getProperty("CUSTOM_QUOTE_PRICE", "自選報價"),
                    (int) UICalculator.getWidth(ownerActivity),
                    UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));

                backToFormerButtons[1] = (Button) contentView.findViewById(R.id.back_to_former_layer_button);
                backToFormerButtons[1].setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View v)
                    {
                        backToFromerPage(FUNCTION_CUSTOM);
                    }
                });

                cResultListView.setAdapter(resultAdapters[1]);
                cResultListView.setOnItemClickListener(new ResultItemsListener(FUNCTION_CUSTOM));

                // An empty cache means the page is shown for the first time since onCreateView, so
                // the group names become layer 0. At layer 1 the adapter already holds the right
                // names, and at layer 2 only the back button needs to be shown.
                if(cachedLayerLists[1].getLayerCount() == 0)
                {
                    // getListNameArray is called once for the size and once per element. The names
                    // are copied into a String[] because getItemNamesByLayer casts the layer to
                    // that type.
                    String[] temp = new String[CustomStockUtilityV2.getListNameArray(ownerActivity, EnumSet.CustomListType.ALL).size()];

                    for(int i = 0; i < temp.length; i++)
                    {
                        temp[i] = CustomStockUtilityV2.getListNameArray(ownerActivity, EnumSet.CustomListType.ALL).get(i);
                    }

                    cachedLayerLists[1].addLayerObject(0, temp);
                    setListChange(cachedLayerLists[1].getItemNamesByLayer(0), null, FUNCTION_CUSTOM);
                }
                else if(cachedLayerLists[1].getLayerCount() == 1)
                {

                }
                else if(cachedLayerLists[1].getLayerCount() == 2)
                {
                    backToFormerButtons[1].setVisibility(View.VISIBLE);
                }
                break;
            case FUNCTION_CATEGORY:
                contentView =
                    LayoutInflater.from(ownerActivity).inflate(R.layout.layout_add_new_conditions_search_content, null);

                ListView caResultListView = (ListView) contentView.findViewById(R.id.search_result_listview);

                TextView caHeader = (TextView) contentView.findViewById(R.id.search_function_header);
                UICalculator.setAutoText(caHeader, messageProps.getProperty("ALERT_SETTING_TYPE_TITLE", "類股報價"),
                    (int) UICalculator.getWidth(ownerActivity),
                    UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));

                backToFormerButtons[2] = (Button) contentView.findViewById(R.id.back_to_former_layer_button);
                backToFormerButtons[2].setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View v)
                    {
                        backToFromerPage(FUNCTION_CATEGORY);
                    }
                });

                caResultListView.setAdapter(resultAdapters[2]);
                caResultListView.setOnItemClickListener(new ResultItemsListener(FUNCTION_CATEGORY));

                // Follows the same pattern as the custom page, with the configured category names
                // as layer 0; layers 2 and 3 both show the back button.
                if(cachedLayerLists[2].getLayerCount() == 0)
                {
                    cachedLayerLists[2].addLayerObject(0, categoryNames);
                    setListChange(cachedLayerLists[2].getItemNamesByLayer(0), null, FUNCTION_CATEGORY);
                }
                else if(cachedLayerLists[2].getLayerCount() == 1)
                {

                }
                else if(cachedLayerLists[2].getLayerCount() == 2)
                {
                    backToFormerButtons[2].setVisibility(View.VISIBLE);
                }
                else if(cachedLayerLists[2].getLayerCount() == 3)
                {
                    backToFormerButtons[2].setVisibility(View.VISIBLE);
                }

                break;

            case FUNCTION_HISTORY:
                contentView =
                    LayoutInflater.from(ownerActivity).inflate(R.layout.layout_add_new_conditions_search_content, null);

                ListView historyResultListView = (ListView) contentView.findViewById(R.id.search_result_listview);
                historyResultListView.setAdapter(resultAdapters[3]);
                historyResultListView.setOnItemClickListener(new ResultItemsListener(FUNCTION_HISTORY));

                TextView hHeader = (TextView) contentView.findViewById(R.id.search_function_header);
                UICalculator.setAutoText(hHeader, messageProps.getProperty("RECENT_BROWSE", "最近瀏覽"),
                    (int) UICalculator.getWidth(ownerActivity),
                    UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));

                // getHistoryIdCodes returns null when no history has been saved, so a single
                // placeholder row is posted. tempItemData is cleared first so that the
                // FUNCTION_HISTORY handler case shows that row instead of an older result.
                if(cachedLayerLists[3].getHistoryIdCodes() == null)
                {
                    // send a message to the Handler to show the result
                    String[] noData = new String[]
                    { messageProps.getProperty("NO_HISTORY", "") };
                    tempItemData = null;
                    handler.sendMessage(Message.obtain(handler, FUNCTION_HISTORY, noData));
                }
                else
                {
                    // The saved history lists the oldest code first. It is reversed so that the
                    // request asks for the most recent code first.
                    handler.sendEmptyMessage(HANDLER_SHOW_DIALOG_PROGRESS);

                    // get the current state of historyIds
                    String historyIds = cachedLayerLists[3].getHistoryIdCodes();

                    // invert the order of history, so the most recent browsing comes to the top of the array
                    String temp = invertHistory(historyIds);

                    // send message to GW
                    int v = PublishTelegram.getInstance().send("S",
                        FunctionTelegram.getInstance().getSTK(temp), new ICallback()
                        {

                            // The content is parsed only when peterCode and gatewayCode are both
                            // 0; any other value shows the response message as a toast.
                            public void callback(TelegramData arg0)
                            {
                                if(arg0.peterCode == 0 && arg0.gatewayCode == 0)
                                {
                                    STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(arg0.content));

                                    // Each time the page opens, the response is inserted at index
                                    // 0 of the history cache, so layer 0 holds the newest
                                    // response; ResultItemsListener reads items from that layer.
                                    tempItemData = result.list;
                                    tempQueryItemData = tempItemData;

                                    String[] datas = new String[tempItemData.size()];

                                    for(int i = 0; i < tempItemData.size(); i++)
                                    {
                                        datas[i] = tempItemData.get(i).name;
                                    }

                                    // add data into history cached list
                                    cachedLayerLists[3].addLayerObject(0, tempItemData);

                                    // send a message to the Handler to show the result
                                    handler.sendMessage(Message.obtain(handler, FUNCTION_HISTORY, datas));
                                }
                                else
                                {
                                    ToastUtility.showMessage(ownerActivity, arg0.message);

                                    ownerFunction.dismissProgressDialog();
                                }
                            }

                            public void callbackTimeout()
                            {
                                // On timeout tempItemData is cleared, so the handler shows only
                                // the timeout message as a row.
                                tempItemData = null;
                                handler.sendMessage(Message.obtain(handler, FUNCTION_HISTORY, new String[]
                                    { messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!") }));
                            }
                        });

                    // A negative return is an error code, which getErrorMessage turns into text;
                    // the dialog is dismissed here.
                    if(v < 0)
                    {
                        ToastUtility.showMessage(ownerActivity, getErrorMessage(v));

                        ownerFunction.dismissProgressDialog();
                    }
                }

                break;

            default:
                break;
        }

        // Null for an unknown id; the callers in this class pass only the four page ids.
        return contentView;
    }

    private String[] getNames(int size, ArrayList<STKItem> data)
    {
        // Follows the same contract as getCodeId but returns display names.
        String[] names = new String[size];

        for(int i = 0; i < size; i++)
        {
            names[i] = data.get(i).name;
        }

        return names;
    }

    /**
     * initialize the market information
     * default is TW sub-markets
     */
    private void init()
    {
        // Restores or resets the navigation fields first. The market and category setup below runs
        // only while top is still NO, that is, on the first init of this fragment instance.
        loadSharePreference();

        if(top.equals("NO"))
        {
            // The market entries are joined without separators; sendSearchCommand only checks
            // whether 06 occurs in the result.
            String[] market = CommonInfo.getMarket();

            for(int i = 0; i < market.length; i++)
            {
                sbMarket.append(market[i]);
            }

            // One product type selects the CN_Name and CN_Code config lists and sets top to CN,
            // and every other type uses the TW lists. Both lists are split on commas and must have
            // matching lengths, because a position in the names indexes the codes.
            switch(CommonInfo.productType)
            {
                case 100002:
                    categoryNames = configProps.getProperty("CN_Name").split(",");
                    categoryCodes = configProps.getProperty("CN_Code").split(",");
                    top = "CN";
                    break;

                default:
                    categoryNames = configProps.getProperty("TW_Name").split(",");
                    categoryCodes = configProps.getProperty("TW_Code").split(",");
                    top = "TW";
                    break;
            }
        }
    }

    /**
     * Reverses a comma-separated list, so that A,B,C becomes C,B,A. The first loop copies entries
     * from back to front into temp, and the second joins them with commas, leaving no comma after
     * the last entry.
     */
    private String invertHistory(String saved_history)
    {
        String[] oldHistory = saved_history.split(",");

        String[] temp = new String[oldHistory.length];

        int counter = 0;

        StringBuffer sb = new StringBuffer();

        for(int i = oldHistory.length - 1; i >= 0; i--)
        {
            temp[counter++] = oldHistory[i];
        }

        for(int i = 0; i < oldHistory.length; i++)
        {
            if(i == oldHistory.length - 1)
            {
                sb.append(temp[i]);
            }
            else
            {
                sb.append(temp[i]).append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Setting IS_NORMAL_EXIT lets the next onDestroyView save true, so the page and the search
     * text come back when the user returns. When isSavingHistory is true the code is appended to
     * history; history clicks pass false, so reopening an entry does not add it again.
     */
    private void jumpForwardAlertSetting(STKItem item, boolean isSavingHistory, int fun_id)
    {
        IS_NORMAL_EXIT = true;

        if(isSavingHistory)
        {
            cachedLayerLists[3].addHistory(item.code);
        }

        // The stock-detail event receives a one-item ItemSet. Otherwise the item goes to the
        // alert-notification event under the key stkItem.
        if(configArgs.getBoolean("ReplaceAlertSettingAsStockDetail", false))
        {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "StockDetail");

            Bundle config = new Bundle();

            ArrayList<STKItem> itemSet = new ArrayList<STKItem>(1);

            itemSet.add(item);

            // The stock detail event receives the single-item set built above, so ItemPosition
            // is always 0.
            config.putParcelableArrayList("ItemSet", itemSet);

            config.putInt("ItemPosition", 0);

            bundle.putBundle("Config", config);

            ownerFunction.doFunctionEvent(bundle);
        }
        else
        {
            Bundle bundle = new Bundle();
            Bundle config = new Bundle();
            config.putParcelable("stkItem", item);
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "AlertNotification");
            bundle.putBundle("Config", config);
            ownerFunction.doFunctionEvent(bundle);
        }
    }

    /**
     * Reads the flag written by onDestroyView and writes false back at once, so saved state is
     * restored at most once for each exit through an opened item. On restore, the page, search
     * text, custom group and category positions come back, while CUSTOM_LAYER is fixed at 1.
     * Otherwise restoreDefault clears them and DEFAULT_PAGE keeps its current value.
     */
    private void loadSharePreference()
    {
        SharePreferenceManager myPrefer = new SharePreferenceManager(ownerActivity);
        myPrefer.loadPreference();

        // Defaults to false, so a first run with nothing saved starts from the default state.
        IS_NORMAL_EXIT = myPrefer.getBoolean("AlertSettingIsNormalExit", false);

        if(IS_NORMAL_EXIT)
        {
            IS_NORMAL_EXIT = false;

            myPrefer.putBoolean("AlertSettingIsNormalExit", false);

            DEFAULT_PAGE = myPrefer.getInt("AlertSettingDefaultPage", FUNCTION_SEARCH);
            SEARCH_COMMAND = myPrefer.getString("AlertSettingSearchCommand", "");
            CUSTOM_LAYER = 1;
            CUSTOM_GID = myPrefer.getString("AlertSettingCustomGid", "");
            CATEGORY_LAYER_ONE_POSITION = myPrefer.getInt("AlertSettingSubCategoryLayerOnePosition", -99);
            CATEGORY_LAYER_TWO_POSITION = myPrefer.getInt("AlertSettingSubCategoryLayerTwoPosition", -99);

        }
        else
        {
            restoreDefault();
        }
    }

    /**
     * Rebuilds the custom and category layer caches from CUSTOM_LAYER, CUSTOM_GID, CATEGORY_LAYER
     * and the two saved positions. Levels that come from config are filled at once. Levels that
     * need stock data send a request whose callback caches the list and posts
     * HANDLER_RECOVERY_DATA, which refreshes that page and adds the default page.
     */
    private void recoveryAllStatus()
    {
        if(CUSTOM_LAYER == 1)
        {
            // Level 1 needs only the group names as layer 0.
            String[] temp = new String[CustomStockUtilityV2.getListNameArray(ownerActivity, EnumSet.CustomListType.ALL).size()];

            for(int i = 0; i < temp.length; i++)
            {
                temp[i] = CustomStockUtilityV2.getListNameArray(ownerActivity, EnumSet.CustomListType.ALL).get(i);
            }

            cachedLayerLists[1].addLayerObject(0, temp);
            setListChange(cachedLayerLists[1].getItemNamesByLayer(0), null, FUNCTION_CUSTOM);
        }
        else if(CUSTOM_LAYER == 2)
        {
            String[] temp = new String[CustomStockUtilityV2.getListNameArray(ownerActivity, EnumSet.CustomListType.ALL).size()];

            for(int i = 0; i < temp.length; i++)
            {
                temp[i] = CustomStockUtilityV2.getListNameArray(ownerActivity, EnumSet.CustomListType.ALL).get(i);
            }

            // At level 2 the group names are cached as layer 0 and the stocks of CUSTOM_GID are
            // requested; the callback appends them as layer 1.
            cachedLayerLists[1].addLayerObject(0, temp);

            int v =
                PublishTelegram.getInstance()
                    .send("S",
                        FunctionTelegram.getInstance().getSTK(CustomStockUtilityV3.getStockCodeArray(ownerActivity, CUSTOM_GID)),
                        new ICallback()
                        {

                            public void callback(TelegramData arg0)
                            {
                                if(arg0.peterCode == 0 && arg0.gatewayCode == 0)
                                {
                                    STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(arg0.content));

                                    tempItemData = result.list;

                                    cachedLayerLists[1].addLayerObject(tempItemData);
                                    tempQueryItemData = tempItemData;

                                    Message msg = new Message();
                                    msg.obj = tempItemData;
                                    msg.arg1 = FUNCTION_CUSTOM;
                                    msg.what = HANDLER_RECOVERY_DATA;

                                    handler.sendMessage(msg);
                                }
                                else
                                {
                                    ToastUtility.showMessage(ownerActivity, arg0.message);

                                    ownerFunction.dismissProgressDialog();
                                }
                            }

                            public void callbackTimeout()
                            {
                                ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                                ownerFunction.dismissProgressDialog();
                            }
                        });

            if(v < 0)
            {
                ToastUtility.showMessage(ownerActivity, getErrorMessage(v));
                ownerFunction.dismissProgressDialog();
            }

        }

        // Category levels 2 and 3 index categoryCodes with CATEGORY_LAYER_ONE_POSITION, and level
        // 3 also indexes subCategoryCodes with CATEGORY_LAYER_TWO_POSITION. Those fields must
        // therefore hold real positions, not -99.
        if(CATEGORY_LAYER == 1)
        {
            cachedLayerLists[2].addLayerObject(0, categoryNames);
            setListChange(cachedLayerLists[2].getItemNamesByLayer(0), null, FUNCTION_CATEGORY);
        }
        else if(CATEGORY_LAYER == 2)
        {
            cachedLayerLists[2].addLayerObject(0, categoryNames);

            // For a category code X, the subcategory names and codes are read from the config keys
            // X_Name and X_Code.
            String keyName = String.valueOf(categoryCodes[CATEGORY_LAYER_ONE_POSITION]) + "_Name";
            String keyCode = String.valueOf(categoryCodes[CATEGORY_LAYER_ONE_POSITION]) + "_Code";

            // getProperty gives a comma-separated string. When it gives null, the raw value from
            // get is cached as is, and for the codes it is cast to String[].
            if(configProps.getProperty(keyName) != null)
            {
                String[] temp = String.valueOf(configProps.getProperty(keyName, "")).split(",");
                cachedLayerLists[2].addLayerObject(temp);
            }
            else
            {
                cachedLayerLists[2].addLayerObject(configProps.get(keyName));
            }

            if(configProps.getProperty(keyCode) != null)
            {
                subCategoryCodes = configProps.getProperty(keyCode).split(",");
            }
            else
            {
                subCategoryCodes = (String[]) configProps.get(keyCode);
            }

            setListChange(cachedLayerLists[2].getItemNamesByLayer(1), subCategoryCodes, FUNCTION_CATEGORY);
        }
        else if(CATEGORY_LAYER == 3)
        {
            cachedLayerLists[2].addLayerObject(0, categoryNames);

            String keyName = String.valueOf(categoryCodes[CATEGORY_LAYER_ONE_POSITION]) + "_Name";
            String keyCode = String.valueOf(categoryCodes[CATEGORY_LAYER_ONE_POSITION]) + "_Code";

            if(configProps.getProperty(keyName) != null)
            {
                String[] temp = String.valueOf(configProps.getProperty(keyName, "")).split(",");
                cachedLayerLists[2].addLayerObject(temp);
            }
            else
            {
                cachedLayerLists[2].addLayerObject(configProps.get(keyName));
            }

            if(configProps.getProperty(keyCode) != null)
            {
                subCategoryCodes = configProps.getProperty(keyCode).split(",");
            }
            else
            {
                subCategoryCodes = (String[]) configProps.get(keyCode);
            }

            int v =
                PublishTelegram.getInstance()
                    .send("S",
                        FunctionTelegram.getInstance().getSTKRange(subCategoryCodes[CATEGORY_LAYER_TWO_POSITION], 0, 100),
                        new ICallback()
                        {

                            // Handles the response like the level-2 click in ResultItemsListener.
                            // Here the result is appended as the third layer and is shown through
                            // HANDLER_RECOVERY_DATA.
                            public void callback(TelegramData arg0)
                            {
                                if(arg0.peterCode == 0 && arg0.gatewayCode == 0)
                                {
                                    STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(arg0.content));

                                    tempItemData = result.list;
                                    tempQueryItemData = tempItemData;

                                    // An empty range caches a one-row placeholder as the third
                                    // layer instead of a stock list. getSTKItem then returns null
                                    // for that layer, so clicks on it open nothing.
                                    if(tempItemData.size() > 0)
                                    {
                                        // keep the items in cached list
                                        cachedLayerLists[2].addLayerObject(tempItemData);

                                        Message msg = new Message();
                                        msg.obj = tempItemData;
                                        msg.arg1 = FUNCTION_CATEGORY;
                                        msg.what = HANDLER_RECOVERY_DATA;

                                        handler.sendMessage(msg);
                                    }
                                    else
                                    {
                                        String temp = messageProps.getProperty("ALERT_SETTING_NO_ITEM", "");

                                        String[] noItem = new String[]
                                        { temp };

                                        cachedLayerLists[2].addLayerObject(noItem);

                                        handler.sendMessage(Message.obtain(handler, FUNCTION_CATEGORY, noItem));
                                    }

                                }
                                else
                                {
                                    ToastUtility.showMessage(ownerActivity, arg0.message);

                                    ownerFunction.dismissProgressDialog();
                                }
                            }

                            public void callbackTimeout()
                            {
                                ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                                ownerFunction.dismissProgressDialog();
                            }
                        });

            if(v < 0)
            {
                ToastUtility.showMessage(ownerActivity, getErrorMessage(v));
                ownerFunction.dismissProgressDialog();
            }
        }

    }

    /**
     * restore all the layer information to default
     */
    private void restoreDefault()
    {
        // Only the navigation values are reset. The layer caches and adapters keep their content,
        // and DEFAULT_PAGE and IS_NORMAL_EXIT keep their values, so the selected tab survives a
        // reset.
        SEARCH_COMMAND = "";

        CUSTOM_LAYER = 1;

        CATEGORY_LAYER = 1;
        CATEGORY_LAYER_ONE_POSITION = -99;
        CATEGORY_LAYER_TWO_POSITION = -99;

        CUSTOM_GID = "";
    }

    /**
     * Wires tab which_fun. A click records its page id, disables that tab and enables the others,
     * so the disabled tab marks the current page. The content frame is then refilled with a
     * freshly built page.
     */
    private void focusToFunction(final int which_fun)
    {
        funcButtons[which_fun].setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                for(Button b : funcButtons)
                {
                    if(b == funcButtons[which_fun])
                    {
                        // DEFAULT_PAGE is the value that onKeyDown and onDestroyView read as the
                        // current page.
                        DEFAULT_PAGE = FUNCTIONS[which_fun];
                        b.setEnabled(false);
                    }
                    else
                    {
                        b.setEnabled(true);
                    }
                }

                FrameLayout.LayoutParams searchResultLayout =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // Old page views are removed first so that only one page sits in the frame.
                searchAndResultView.removeAllViews();
                searchAndResultView.addView(getFunctionPage(FUNCTIONS[which_fun]),
                    searchResultLayout);
            }
        });
    }

    /**
     * Queries stock names that match command in the markets chosen by top. The callback stores the
     * matches in tempItemData and count and passes the result to searchCallBackHandler.
     */
    private void sendSearchCommand(String command)
    {
        if(command.length() > 0)
        {
            handler.sendEmptyMessage(HANDLER_SHOW_DIALOG_PROGRESS);

            // The market list starts with the default set, is replaced when top is CN or 09, and
            // gains 06 when the market string contains it. For example, top TW with 06 present
            // gives 01,02,03,04,06.
            String mkt_type = "01,02,03,04";

            if(top.equals("CN"))
            {
                mkt_type = "07,08";
            }
            else if(top.equals("09"))
            {
                mkt_type = "09";
            }

            if(sbMarket.indexOf("06") > -1)
            {
                mkt_type += ",06";
            }

            int v =
                PublishTelegram
                    .getInstance()
                    .send("S",
                        FunctionTelegram.getInstance().getQuerySTKName(command, "0123", 0, mkt_type), new ICallback()
                        {

                            public void callback(TelegramData arg0)
                            {
                                if(arg0.peterCode == 0 && arg0.gatewayCode == 0)
                                {
                                    STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(arg0.content));

                                    tempItemData = result.list;
                                    tempQueryItemData = tempItemData;
                                    // count is read later by SHOW_RESULTS_IN_RESULT_VIEW and has
                                    // to match tempItemData.size() at that point.
                                    count = tempItemData.size();

                                    searchCallBackHandler.sendMessage(Message.obtain(searchCallBackHandler,
                                        SHOW_RESULTS_IN_RESULT_VIEW, tempItemData));
                                }
                                else
                                {
                                    ToastUtility.showMessage(ownerActivity, arg0.message);

                                    ownerFunction.dismissProgressDialog();
                                }
                            }

                            public void callbackTimeout()
                            {
                                ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                                ownerFunction.dismissProgressDialog();
                            }
                        });

            if(v < 0)
            {
                ToastUtility.showMessage(ownerActivity, getErrorMessage(v));
                ownerFunction.dismissProgressDialog();
            }
        }
        else
        {
            // An empty command sends nothing and shows only the prompt toast.
            ToastUtility.showNormalToast(ownerActivity, messageProps.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
        }
    }

    /**
     * Posts FUNCTION_SEARCH with a null object. The handler then shows the no-match toast and,
     * because tempItemData holds no items in this path, a single no-match row.
     */
    private void resultNotFoundClearList(int fun_id)
    {
        handler.sendMessage(Message.obtain(handler, FUNCTION_SEARCH, null));
    }

    /**
     * Adds the page for defaultID to the frame and disables its tab. Unlike focusToFunction it
     * does not remove views already in the frame, and an unknown id adds nothing.
     */
    private void switchDefaultPage(int defaultID)
    {
        switch(defaultID)
        {
            case FUNCTION_SEARCH:
                funcButtons[0].setEnabled(false);
                searchAndResultView.addView(getFunctionPage(FUNCTION_SEARCH), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
            case FUNCTION_CUSTOM:
                funcButtons[1].setEnabled(false);
                searchAndResultView.addView(getFunctionPage(FUNCTION_CUSTOM), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
            case FUNCTION_CATEGORY:
                funcButtons[2].setEnabled(false);
                searchAndResultView.addView(getFunctionPage(FUNCTION_CATEGORY), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
            case FUNCTION_HISTORY:
                funcButtons[3].setEnabled(false);
                searchAndResultView.addView(getFunctionPage(FUNCTION_HISTORY), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
            default:
                break;
        }
    }

    /**
     * Pops the top layer of a page's cache. For the custom and category pages it also updates the
     * layer field and posts the names of the new top layer; with three category layers, removing
     * index 2 shows the names at index 1. Those two pages need at least two layers here, because
     * layer former_layer - 1 is read as a String[].
     */
    private void backToFromerPage(int fun_id)
    {
        switch(fun_id)
        {
            case FUNCTION_SEARCH:
                if(cachedLayerLists[0].getLayerCount() != 0)
                {
                    cachedLayerLists[0].removeLayer(cachedLayerLists[0].getLayerCount() - 1);
                }

                break;
            case FUNCTION_CUSTOM:
                if(cachedLayerLists[1].getLayerCount() != 0)
                {
                    int former_layer = cachedLayerLists[1].getLayerCount() - 1;

                    cachedLayerLists[1].removeLayer(former_layer);

                    // CUSTOM_LAYER must follow the layer count, because ItemsAdapter.getView
                    // chooses the row style from it.
                    CUSTOM_LAYER = cachedLayerLists[1].getLayerCount();

                    handler.sendMessage(Message.obtain(handler, HIDE_BACK_BUTTON, backToFormerButtons[1]));

                    handler.sendMessage(Message.obtain(handler, FUNCTION_CUSTOM,
                        cachedLayerLists[1].getItemNamesByLayer(former_layer - 1)));
                }
                break;
            case FUNCTION_CATEGORY:
                if(cachedLayerLists[2].getLayerCount() != 0)
                {
                    int former_layer = cachedLayerLists[2].getLayerCount() - 1;

                    cachedLayerLists[2].removeLayer(former_layer);

                    CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();

                    // Leaving layer 3 clears the subcategory position, and leaving layer 2 clears
                    // both positions, so a later save does not restore a level that was closed.
                    if(CATEGORY_LAYER == 2)
                    {
                        CATEGORY_LAYER_TWO_POSITION = -99;
                    }
                    else if(CATEGORY_LAYER == 1)
                    {
                        CATEGORY_LAYER_ONE_POSITION = -99;
                        CATEGORY_LAYER_TWO_POSITION = -99;
                    }

                    // The back button stays visible while a subcategory list, with two layers, is
                    // still shown.
                    if(cachedLayerLists[2].getLayerCount() < 2)
                    {
                        handler.sendMessage(Message.obtain(handler, HIDE_BACK_BUTTON, backToFormerButtons[2]));
                    }

                    handler.sendMessage(Message.obtain(handler, FUNCTION_CATEGORY,
                        cachedLayerLists[2].getItemNamesByLayer(former_layer - 1)));
                }

                break;
            // History only drops its top layer and then falls into the default break.
            case FUNCTION_HISTORY:
                if(cachedLayerLists[3].getLayerCount() != 0)
                {

                    int former_layer = cachedLayerLists[3].getLayerCount() - 1;

                    cachedLayerLists[3].removeLayer(former_layer);
                }

            default:
                break;
        }
    }

    // Inner class, CachedLayerItemList, for each ItemsAdapter, layer list would be saved via cachedLayerLists

    private class CachedLayerItemList
    {
        /**
         * Stack of list levels with the top level at index 0. Each entry is either a String[] of
         * names or an ArrayList<STKItem>, and castObjectToStringArray tells the two apart.
         */
        ArrayList<Object> layers;

        /**
         * Stock codes of the browsing history, oldest first, mirrored in DBUtility under
         * ADDING_ALERT_HISTORY; filled only for the history page.
         */
        ArrayList<String> historyIds;

        int functionPageId;

        /**
         * Maximum number of history codes kept.
         */
        int historyLimit = 30;

        /**
         * Only the history instance loads the saved codes, splitting the comma-separated string
         * that addHistory writes.
         */
        public CachedLayerItemList(int function_id)
        {
            layers = new ArrayList<Object>();

            historyIds = new ArrayList<String>();

            functionPageId = function_id;

            if(functionPageId == FUNCTION_HISTORY)
            {
                if(DBUtility.loadData(ownerActivity, "ADDING_ALERT_HISTORY") != null)
                {
                    for(String code : DBUtility.loadData(ownerActivity, "ADDING_ALERT_HISTORY").split(","))
                    {
                        historyIds.add(code);
                    }
                }
            }
        }

        /**
         * Same as the other constructor, but input_layer_data becomes layer 0.
         */
        public CachedLayerItemList(Object input_layer_data, int function_id)
        {
            layers = new ArrayList<Object>();

            layers.add(input_layer_data);

            historyIds = new ArrayList<String>();

            functionPageId = function_id;

            if(functionPageId == FUNCTION_HISTORY)
            {
                if(DBUtility.loadData(ownerActivity, "ADDING_ALERT_HISTORY") != null)
                {
                    for(String code : DBUtility.loadData(ownerActivity, "ADDING_ALERT_HISTORY").split(","))
                    {
                        historyIds.add(code);
                    }
                }
            }
        }

        /**
         * Appends a code and rewrites the saved string; it does nothing outside the history page.
         * At the limit the oldest entries are dropped from the front first: with 30 codes stored,
         * adding one removes index 0 and appends, keeping 30. A code that is already present is
         * added again.
         */
        public void addHistory(String code)
        {
            if(getFunctionPageID() != FUNCTION_HISTORY)
            {
                return;
            }

            // maintain the limit, which is defined in class as historyLimit
            if(historyIds.size() < historyLimit)
            {
                historyIds.add(code);
            }
            else
            {
                while(historyIds.size() >= historyLimit)
                {
                    historyIds.remove(0);
                }

                historyIds.add(code);
            }

            // Joined with commas and no trailing comma, the same format that the constructors
            // split.
            StringBuilder temp = new StringBuilder("");

            for(int i = 0; i < historyIds.size(); i++)
            {
                if(i == historyIds.size() - 1)
                {
                    temp.append(historyIds.get(i));
                }
                else
                {
                    temp.append(historyIds.get(i)).append(",");
                }
            }

            DBUtility.saveData(ownerActivity, "ADDING_ALERT_HISTORY", temp.toString());
        }

        /**
         * Pushes a level on top of the stack.
         */
        public void addLayerObject(Object obj)
        {
            layers.add(obj);
        }

        /**
         * Inserts at the given index and shifts later levels up; index 0 is used for top lists and
         * for the newest history response.
         */
        public void addLayerObject(int layer, Object obj)
        {
            layers.add(layer, obj);
        }

        /**
         * return true if success
         * else return false
         * 
         * @param data
         * @return boolean
         */
        public boolean castObjectToStringArray(Object data)
        {
            // The cast also succeeds for null, so a null layer counts as a names layer and
            // getSTKItem returns null for it.
            try
            {
                String[] temp = (String[]) data;
                return true;
            }
            catch(ClassCastException e)
            {
                return false;
            }
        }

        /**
         * returning the functionPageId
         * 
         * @return Integer
         */
        public int getFunctionPageID()
        {
            return functionPageId;
        }

        /**
         * return the saved history codes joined with commas, or null if this is not the history list
         * 
         * @return String
         */
        public String getHistoryIdCodes()
        {
            if(getFunctionPageID() != FUNCTION_HISTORY)
            {
                return null;
            }

            // Read from DBUtility on every call rather than from historyIds; addHistory writes the
            // list and the stored string together.
            return DBUtility.loadData(ownerActivity, "ADDING_ALERT_HISTORY");
        }

        /**
         * cast type of input object to String
         * 
         * @param layer
         * @param index
         * @return String
         */
        public String getItemName(int layer, int index)
        {
            // Returns null when the layer holds STKItems rather than names; index must be in
            // range.
            Object p = getObjectByLayer(layer);

            if(castObjectToStringArray(p))
            {
                return ((String[]) p)[index];
            }
            else
            {
                return null;
            }
        }

        /**
         * return the String array, with casting to the specific layer
         * 
         * @param layer
         * @return String[]
         */
        public String[] getItemNamesByLayer(int layer)
        {
            // Throws ClassCastException when the layer holds an ArrayList<STKItem>, so callers use
            // it only on layers of names.
            return (String[]) layers.get(layer);
        }

        /**
         * return the layer count
         * 
         * @return int
         */
        public int getLayerCount()
        {
            return layers.size();
        }

        /**
         * return the object that contain the items, using method castObjectToStringArray(Object)
         * to determine the type of data it contains
         * 
         * @param layer
         * @return Object
         */
        public Object getObjectByLayer(int layer)
        {
            return layers.get(layer);
        }

        /**
         * return STKItem that in arrayList, when the data type of the specefic layer is ArrayList<STKItem>
         * 
         * @param layer
         * @param index
         * @return STKItem
         */
        public STKItem getSTKItem(int layer, int index)
        {
            Object p = getObjectByLayer(layer);

            // Layers of names, including placeholder rows, give null, and callers check for null
            // before opening an item.
            if(castObjectToStringArray(p))
            {
                return null;
            }
            else
            {
                return ((ArrayList<STKItem>) p).get(index);
            }
        }

        /**
         * remove layer by specific layer index
         * 
         * @param layer
         */
        public void removeLayer(int layer)
        {
            layers.remove(layer);
        }

        /**
         * Replaces a level in place without changing the layer count.
         */
        public void setLayerObject(int layer, Object obj)
        {
            layers.set(layer, obj);
        }

    }

    /**
     * Handles row clicks for one page. On upper levels it loads the next level or requests full
     * item data, and on the last level it opens the item through jumpForwardAlertSetting.
     */
    private class ResultItemsListener implements AdapterView.OnItemClickListener
    {
        int functionId;

        public ResultItemsListener(int function_id)
        {
            functionId = function_id;
        }

        public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
        {
            // Stored for the search path, whose item is opened later from searchCallBackHandler.
            SEARCH_RESULT_POSITION = position;

            switch(functionId)
            {
                case FUNCTION_SEARCH:
                    int layerSearch = cachedLayerLists[0].getLayerCount();

                    // A search result is cached as layer 0 only after a non-empty search, so this
                    // check stops clicks on the no-match row from sending a request. The selected
                    // code is then queried again for full item data.
                    if(layerSearch == 1)
                    {
                        handler.sendEmptyMessage(HANDLER_SHOW_DIALOG_PROGRESS);

                        // Send STK by selected item.
                        // Get the STKItem of the selected item, name, code.
                        ArrayList<STKItem> temp = (ArrayList<STKItem>) cachedLayerLists[0].getObjectByLayer(0);

                        // Using its stockcode to send STK to server.
                        int v =
                            PublishTelegram.getInstance().send("S",
                                FunctionTelegram.getInstance().getSTK(temp.get(position).code), new ICallback()
                                {

                                    public void callback(TelegramData arg0)
                                    {
                                        if(arg0.peterCode == 0 && arg0.gatewayCode == 0)
                                        {
                                            STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(arg0.content));

                                            // Only the first parsed item is opened, so the
                                            // response must contain at least one item.
                                            tempItemData = result.list;

                                            // send a message to the searchCallBackHandler to hand the result
                                            // the object of STK is saved in tempItemData
                                            searchCallBackHandler.sendMessage(Message.obtain(searchCallBackHandler,
                                                JUMP_TO_ALERT_SETTING_AND_SAVE, tempItemData.get(0)));
                                        }
                                        else
                                        {
                                            ToastUtility.showMessage(ownerActivity, arg0.message);

                                            ownerFunction.dismissProgressDialog();
                                        }
                                    }

                                    public void callbackTimeout()
                                    {
                                        ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                                        ownerFunction.dismissProgressDialog();
                                    }
                                });

                            if(v < 0)
                            {
                                ToastUtility.showMessage(ownerActivity, getErrorMessage(v));
                                ownerFunction.dismissProgressDialog();
                            }
                        }
                    break;

                case FUNCTION_CUSTOM:
                    int layerCustom = cachedLayerLists[1].getLayerCount();

                    // At layer 1 the clicked row is a group. Group ids are one-based, so position
                    // 0 becomes gid 1.
                    if(layerCustom == 1)
                    {
                        CUSTOM_LAYER = 2;
                        String gid = String.valueOf(position + 1);
                        CUSTOM_GID = gid;

                        // An empty group shows a toast and stops before any request is sent.
                        // CUSTOM_GID is already updated by then, and CUSTOM_LAYER is set back to 1
                        // because the layer count stays at 1.
                        if(CustomStockUtilityV3.getCustomListSize(gid) == 0)
                        {
                            ToastUtility.showNormalToast(ownerActivity, messageProps.getProperty("NO_ITEM_IN_THIS_GROUP")).show();
                            CUSTOM_LAYER = 1;

                            return;
                        }

                        handler.sendEmptyMessage(HANDLER_SHOW_DIALOG_PROGRESS);

                        int v =
                            PublishTelegram
                                .getInstance()
                                .send("S",
                                    FunctionTelegram.getInstance().getSTK(CustomStockUtilityV3.getStockCodeArray(ownerActivity, gid)),
                                    new ICallback()
                                    {

                                        public void callback(TelegramData arg0)
                                        {
                                            if(arg0.peterCode == 0 && arg0.gatewayCode == 0)
                                            {
                                                STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(arg0.content));

                                                // the STKItem is saved in ArrayList, set as next layer
                                                tempItemData = result.list;
                                                tempQueryItemData = tempItemData;

                                                String[] temp = new String[tempItemData.size()];

                                                for(int i = 0; i < tempItemData.size(); i++)
                                                {
                                                    temp[i] = tempItemData.get(i).name;
                                                }

                                                // send a message to handler to handle the data
                                                handler.sendMessage(Message.obtain(handler, FUNCTION_CUSTOM, temp));

                                                // Layer 1 is replaced when it already exists, so
                                                // repeated loads do not stack extra levels;
                                                // CUSTOM_LAYER then follows the count.
                                                if(cachedLayerLists[1].getLayerCount() == 2)
                                                {
                                                    cachedLayerLists[1].setLayerObject(1, tempItemData);
                                                }
                                                else
                                                {
                                                    cachedLayerLists[1].addLayerObject(tempItemData);
                                                }

                                                CUSTOM_LAYER = cachedLayerLists[1].getLayerCount();

                                                // show back button
                                                handler.sendMessage(Message.obtain(handler, SHOW_BACK_BUTTON, backToFormerButtons[1]));

                                                ownerFunction.dismissProgressDialog();
                                            }
                                            else
                                            {
                                                ToastUtility.showMessage(ownerActivity, arg0.message);

                                                ownerFunction.dismissProgressDialog();
                                            }
                                        }

                                        public void callbackTimeout()
                                        {
                                            ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                                            ownerFunction.dismissProgressDialog();
                                        }
                                    });

                            if(v < 0)
                            {
                                ToastUtility.showMessage(ownerActivity, getErrorMessage(v));
                                ownerFunction.dismissProgressDialog();
                            }
                    }
                    else if(cachedLayerLists[1].getLayerCount() == 2)
                    {
                        // At layer 2 the row is a stock from the cached list; a null from
                        // getSTKItem, meaning a layer of names, opens nothing.
                        if(cachedLayerLists[1].getSTKItem(1, position) != null)
                        {
                            jumpForwardAlertSetting(cachedLayerLists[1].getSTKItem(1, position), true, position);
                        }
                    }
                    break;

                case FUNCTION_CATEGORY:
                    int layerCategory = cachedLayerLists[2].getLayerCount();

                    // At layer 1 the clicked category's subcategory names come from config keys
                    // built from its code, so code X reads X_Name and X_Code. They are pushed as
                    // layer 1 without any request.
                    if(layerCategory == 1)
                    {
                        // Set again after the push, so it ends as 2.
                        CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();
                        CATEGORY_LAYER_ONE_POSITION = position;

                        String keyName = String.valueOf(categoryCodes[position]) + "_Name";
                        String keyCode = String.valueOf(categoryCodes[position]) + "_Code";

                        if(configProps.getProperty(keyName) != null)
                        {
                            String[] temp = String.valueOf(configProps.getProperty(keyName, "")).split(",");
                            cachedLayerLists[2].addLayerObject(temp);
                        }
                        else
                        {
                            cachedLayerLists[2].addLayerObject(configProps.get(keyName));
                        }

                        CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();

                        if(configProps.getProperty(keyCode) != null)
                        {
                            subCategoryCodes = configProps.getProperty(keyCode).split(",");
                        }
                        else
                        {
                            subCategoryCodes = (String[]) configProps.get(keyCode);
                        }

                        // show back button
                        handler.sendMessage(Message.obtain(handler, SHOW_BACK_BUTTON, backToFormerButtons[2]));

                        // The list then shows the subcategory names held at layer 1.
                        handler.sendMessage(Message.obtain(handler, FUNCTION_CATEGORY,
                            cachedLayerLists[2].getItemNamesByLayer(1)));
                    }
                    else if(cachedLayerLists[2].getLayerCount() == 2)
                    {
                        // At layer 2 the clicked subcategory's code requests a stock range, and
                        // the result becomes the third layer.
                        CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();
                        CATEGORY_LAYER_TWO_POSITION = position;

                        handler.sendEmptyMessage(HANDLER_SHOW_DIALOG_PROGRESS);

                        int v =
                            PublishTelegram.getInstance().send("S",
                                FunctionTelegram.getInstance().getSTKRange(subCategoryCodes[position], 0, 100),
                                new ICallback()
                                {

                                    public void callback(TelegramData arg0)
                                    {
                                        if(arg0.peterCode == 0 && arg0.gatewayCode == 0)
                                        {
                                            STKItemArray data = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(arg0.content));

                                            tempItemData = data.list;
                                            tempQueryItemData = tempItemData;

                                            stkItems = tempItemData;

                                            // Any non-empty result is shown as a stock list; an
                                            // empty one is replaced by the "no item" placeholder.
                                            if(tempItemData.size() > 0)
                                            {
                                                // keep the stkItems in cached list
                                                cachedLayerLists[2].addLayerObject(stkItems);
                                                CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();

                                                String[] datas = new String[stkItems.size()];

                                                for(int i = 0; i < stkItems.size(); i++)
                                                {
                                                    datas[i] = stkItems.get(i).name;
                                                }

                                                // send a message to the Handler to show data
                                                handler.sendMessage(Message.obtain(handler, FUNCTION_CATEGORY,
                                                    datas));

                                                ownerFunction.dismissProgressDialog();
                                            }
                                            else
                                            {
                                                String temp = messageProps.getProperty("ALERT_SETTING_NO_ITEM", "");

                                                String[] noItem = new String[]
                                                { temp };

                                                // The placeholder is pushed as a level too, so the
                                                // back key and back button still return to the
                                                // subcategory list.
                                                cachedLayerLists[2].addLayerObject(noItem);
                                                CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();

                                                handler.sendMessage(Message.obtain(handler, FUNCTION_CATEGORY,
                                                    noItem));

                                                ownerFunction.dismissProgressDialog();
                                            }
                                        }
                                        else
                                        {
                                            ToastUtility.showMessage(ownerActivity, arg0.message);

                                            ownerFunction.dismissProgressDialog();
                                        }
                                    }

                                    public void callbackTimeout()
                                    {
                                        ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                                        ownerFunction.dismissProgressDialog();
                                    }
                                });

                            if(v < 0)
                            {
                                ToastUtility.showMessage(ownerActivity, getErrorMessage(v));
                                ownerFunction.dismissProgressDialog();
                            }
                    }
                    else if(cachedLayerLists[2].getLayerCount() == 3)
                    {
                        // On the third level tempItemData replaces the layer at index 2, so the
                        // list keeps three layers. The item that is opened is read back from
                        // index 2.
                        if(tempItemData != null && tempItemData.size() != 0)
                        {
                            cachedLayerLists[2].setLayerObject(2, tempItemData);
                        }

                        if(cachedLayerLists[2].getSTKItem(2, position) != null)
                        {
                            jumpForwardAlertSetting(cachedLayerLists[2].getSTKItem(2, position), true, position);
                        }
                    }

                    break;

                case FUNCTION_HISTORY:
                    // Retrieve data from the most recent browsing
                    if(cachedLayerLists[3].getLayerCount() > 0 && cachedLayerLists[3].getSTKItem(0, position) != null)
                    {
                        // Only layer 0, the newest history response, is read, and position follows
                        // that response's order.
                        jumpForwardAlertSetting(cachedLayerLists[3].getSTKItem(0, position), false, position);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * List adapter for one page. It keeps names and codes as arrays, builds a new row view on
     * every getView call without reusing convertView, and picks one of three row styles from the
     * page id and the current level.
     */
    private class ItemsAdapter extends BaseAdapter implements IItemsObserver
    {

        /**
         * Placeholder shown until the first update.
         */
        String[] resultNames =
        { "沒有符合之項目!" };

        /**
         * Codes parallel to resultNames; updateList may set it to null.
         */
        String[] resultCodes =
        { "" };

        private int function_id;

        public ItemsAdapter(int function_id)
        {
            this.function_id = function_id;
        }

        /**
         * create a underline of result item
         * 
         * @param parent
         */
        private void createUnderLine(RelativeLayout parent)
        {
            LinearLayout l_black = new LinearLayout(ownerActivity);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            l_black.setBackgroundColor(Color.BLACK);
            parent.addView(l_black, param);
        }

        /**
         * create a underline of result item
         * 
         * @param parent
         */
        private void createUnderLine(FrameLayout parent)
        {
            LinearLayout l_black = new LinearLayout(ownerActivity);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            param.gravity = Gravity.BOTTOM;
            l_black.setBackgroundColor(Color.BLACK);
            parent.addView(l_black, param);
        }

        /**
         * One-based group id for a row, matching the gid that ResultItemsListener uses.
         */
        private String getGroupID(int index)
        {
            return String.valueOf(index + 1);
        }

        /**
         * The row count follows the names only; codes are read per row and may be shorter or null.
         */
        public int getCount()
        {
            return getResultNames().length;
        }

        public String[] getResultCodes()
        {
            return resultCodes;
        }

        public String[] getResultNames()
        {
            return resultNames;
        }

        /**
         * Rows carry no item objects or ids; clicks are resolved through the layer caches instead.
         */
        public Object getItem(int arg0)
        {
            return null;
        }

        public long getItemId(int arg0)
        {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Custom groups at level 1: the name sits on the left, and a badge on the right shows
            // the group's item count.
            if(function_id == FUNCTION_CUSTOM && CUSTOM_LAYER == 1)
            {
                int h_padding = (int) UICalculator.getRatioWidth(ownerActivity, 26);

                int customIconSize = (int) UICalculator.getRatioWidth(ownerActivity, 32);

                RelativeLayout root = new RelativeLayout(ownerActivity);

                TextView customName = new TextView(ownerActivity);

                customName.setText(getResultNames()[position]);
                customName.setTextColor(Color.DKGRAY);

                UICalculator.setAutoText(customName, getResultNames()[position], (int) UICalculator.getWidth(ownerActivity),
                    UICalculator.getRatioWidth(ownerActivity, 20));

                customName.setPadding(12, 20, 12, 20);
                customName.setGravity(Gravity.CENTER);

                RelativeLayout.LayoutParams textParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                textParams.addRule(RelativeLayout.CENTER_VERTICAL);

                textParams.leftMargin = h_padding;

                // background
                FrameLayout alertIconBackground = new FrameLayout(ownerActivity);
                alertIconBackground.setBackgroundResource(R.drawable.phone_alarm_n);

                // Text
                TextView customSize = new TextView(ownerActivity);
                UICalculator.setAutoText(customSize, String.valueOf(CustomStockUtilityV3.getCustomListSize(getGroupID(position))),
                    (int) UICalculator.getWidth(ownerActivity), UICalculator.getRatioWidth(ownerActivity, 20), Color.WHITE);
                customSize.setGravity(Gravity.CENTER);

                FrameLayout.LayoutParams textOnBackgroundParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                textOnBackgroundParams.gravity = Gravity.CENTER;

                // addView
                alertIconBackground.addView(customSize, textOnBackgroundParams);

                // The badge is 8/6 as wide as it is tall, so a height of 48 pixels gives a width
                // of 64.
                RelativeLayout.LayoutParams iconParams =
                    new RelativeLayout.LayoutParams((customIconSize * 8 / 6), customIconSize);
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                iconParams.rightMargin = h_padding;

                // addView
                root.addView(customName, textParams);
                root.addView(alertIconBackground, iconParams);

                // Fixed row height of 48 on the ratio scale, with a 1-pixel black line along the
                // bottom.
                root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 48)));

                createUnderLine(root);
                return root;

            }
            else if(function_id == FUNCTION_SEARCH
                || function_id == FUNCTION_HISTORY
                || (function_id == FUNCTION_CATEGORY && cachedLayerLists[2].getLayerCount() == 3)
                || (function_id == FUNCTION_CUSTOM && CUSTOM_LAYER == 2))
            {
                // Stock rows show code and name side by side with weights 3 and 5. They are used
                // for search and history, category level 3 and custom level 2.
                LinearLayout tempViewContent = new LinearLayout(ownerActivity);

                // Make sure sure data has been loaded.
                if(tempItemData == null || (tempItemData != null && tempItemData.size() == 0))
                {
                    // When tempItemData has no items, every row becomes the no-match text,
                    // whatever the names array holds.
                    TextView tempView = new TextView(ownerActivity);

                    UICalculator.setAutoText(tempView, messageProps.getProperty("NO_FIND_MATCH_ITEM", "沒有符合之項目!"),
                        (int) UICalculator.getWidth(ownerActivity), UICalculator.getRatioWidth(ownerActivity, 20), Color.DKGRAY);

                    tempView.setPadding(12, 12, 12, 12);
                    tempView.setGravity(Gravity.CENTER);

                    tempViewContent.addView(tempView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                    return tempViewContent;
                }

                // If resultCodes is null or shorter than resultNames, the exception is caught and
                // the row stays empty.
                try
                {

                    TextView idTextView = new TextView(ownerActivity);

                    UICalculator.setAutoText(idTextView, getResultCodes()[position], (int) UICalculator.getWidth(ownerActivity) / 3,
                        UICalculator.getRatioWidth(ownerActivity, 20), Color.DKGRAY);

                    idTextView.setPadding(12, 12, 12, 12);
                    idTextView.setGravity(Gravity.LEFT);

                    TextView nameTextView = new TextView(ownerActivity);

                    UICalculator.setAutoText(nameTextView, getResultNames()[position], (int) UICalculator.getWidth(ownerActivity) * 2 / 3,
                        UICalculator.getRatioWidth(ownerActivity, 20), Color.DKGRAY);
                    nameTextView.setPadding(12, 12, 12, 12);
                    nameTextView.setGravity(Gravity.LEFT);

                    LinearLayout.LayoutParams idLayout =
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
                    LinearLayout.LayoutParams nameLayout =
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5);

                    tempViewContent.addView(idTextView, idLayout);
                    tempViewContent.addView(nameTextView, nameLayout);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                return tempViewContent;
            }
            else
            {
                // Plain name rows for the group, category and subcategory lists.
                FrameLayout root = new FrameLayout(ownerActivity);
                root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                TextView item = new TextView(ownerActivity);

                UICalculator.setAutoText(item, getResultNames()[position], (int) UICalculator.getWidth(ownerActivity) / 3,
                    UICalculator.getRatioWidth(ownerActivity, 20), Color.DKGRAY);
                item.setPadding(12, 20, 12, 20);
                item.setGravity(Gravity.CENTER);

                root.addView(item);

                root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 48)));

                createUnderLine(root);
                return root;
            }
        }

        // used in cases like Enter to query
        public void updateList(String[] names)
        {
            // Replaces only the names; the codes keep their previous value.
            resultNames = names;
            notifyDataSetChanged();
        }

        // used in cases like Category and Custom to query
        public void updateList(String[] names, String[] codes)
        {
            // Codes may be null for lists that show names only.
            resultNames = names;
            resultCodes = codes;
            notifyDataSetChanged();
        }
    }

    /**
     * Runs the UI updates posted by request callbacks and click handlers. It is built with a
     * Handler.Callback during field initialisation, so it uses the looper of the thread that
     * creates the fragment. Each page case shows the names in msg.obj, or a placeholder and a
     * toast when obj is null, unless that case takes names and codes from tempItemData.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case HANDLER_SHOW_DIALOG_PROGRESS:
                    ownerFunction.showProgressDialog();
                    return true;

                case HANDLER_SHOW_LIST_VIEW:
                    ((ListView) msg.obj).setVisibility(View.VISIBLE);
                    return true;

                case FUNCTION_SEARCH:
                    String[] result = new String[]
                    { messageProps.getProperty("NO_FIND_MATCH_ITEM", "") };

                    if(msg.obj == null)
                    {
                        ToastUtility.showNormalToast(ownerActivity, messageProps.getProperty("NO_MATCH_PRODUCT")).show();
                    }
                    else
                    {
                        result = (String[]) msg.obj;
                    }

                    // Any non-empty tempItemData takes precedence over msg.obj here and gives
                    // names together with codes.
                    if(tempItemData != null && tempItemData.size() != 0)
                    {
                        setListChange(getNames(tempItemData.size(), tempItemData),
                            getCodeId(tempItemData.size(), tempItemData), FUNCTION_SEARCH);
                    }
                    else
                    {
                        setListChange(result, null, FUNCTION_SEARCH);
                    }

                    ownerFunction.dismissProgressDialog();

                    return true;

                case FUNCTION_CUSTOM:
                    String[] result2 = new String[]
                    { messageProps.getProperty("NO_FIND_MATCH_ITEM", "") };

                    if(msg.obj == null)
                    {
                        ToastUtility.showNormalToast(ownerActivity, messageProps.getProperty("NO_MATCH_PRODUCT")).show();
                    }
                    else
                    {
                        result2 = (String[]) msg.obj;
                    }

                    // Stock names and codes are used only while the custom page is at level 2;
                    // group names come directly from msg.obj.
                    if(CUSTOM_LAYER == 2 && tempItemData != null && tempItemData.size() != 0)
                    {
                        setListChange(getNames(tempItemData.size(), tempItemData),
                            getCodeId(tempItemData.size(), tempItemData), FUNCTION_CUSTOM);
                    }
                    else
                    {
                        setListChange(result2, null, FUNCTION_CUSTOM);
                    }

                    ownerFunction.dismissProgressDialog();

                    return true;

                case FUNCTION_CATEGORY:
                    String[] result3 = new String[]
                    { messageProps.getProperty("NO_FIND_MATCH_ITEM", "") };

                    if(msg.obj == null)
                    {
                        ToastUtility.showNormalToast(ownerActivity, messageProps.getProperty("NO_MATCH_PRODUCT")).show();
                    }
                    else
                    {
                        result3 = (String[]) msg.obj;
                    }

                    // Likewise, only category level 3 uses tempItemData; at other levels the names
                    // in msg.obj are shown.
                    if(cachedLayerLists[2].getLayerCount() == 3 && tempItemData != null && tempItemData.size() != 0)
                    {
                        setListChange(getNames(tempItemData.size(), tempItemData),
                            getCodeId(tempItemData.size(), tempItemData), FUNCTION_CATEGORY);
                    }
                    else
                    {
                        setListChange(result3, null, FUNCTION_CATEGORY);
                    }

                    ownerFunction.dismissProgressDialog();

                    return true;

                case FUNCTION_HISTORY:
                    String[] result4 = new String[]
                    { messageProps.getProperty("NO_FIND_MATCH_ITEM", "") };

                    if(msg.obj == null)
                    {
                        ToastUtility.showNormalToast(ownerActivity, messageProps.getProperty("NO_MATCH_PRODUCT")).show();
                    }
                    else
                    {
                        result4 = (String[]) msg.obj;
                    }

                    // Any non-null tempItemData is used, even an empty one, which gives an empty
                    // list. The placeholder path needs tempItemData to be cleared first, as
                    // getFunctionPage does.
                    if(tempItemData != null)
                    {

                        String[] tempItemsCode;
                        String[] tempItemsName;

                        tempItemsCode = getCodeId(tempItemData.size(), tempItemData);

                        tempItemsName = getNames(tempItemData.size(), tempItemData);

                        setListChange(tempItemsName, tempItemsCode, FUNCTION_HISTORY);
                    }
                    else
                    {
                        setListChange(result4, null, FUNCTION_HISTORY);
                    }

                    ownerFunction.dismissProgressDialog();

                    return true;

                case SHOW_BACK_BUTTON:
                    ((Button) msg.obj).setVisibility(View.VISIBLE);

                    return true;

                case HIDE_BACK_BUTTON:
                    ((Button) msg.obj).setVisibility(View.INVISIBLE);

                    return true;

                // obj must be the ArrayList<STKItem> from the recovery callback, and arg1 must be
                // one of the four page ids.
                case HANDLER_RECOVERY_DATA:
                    // show the recovered items of the page given in arg1, then rebuild the default page
                    setListChange(getNames(((ArrayList<STKItem>) msg.obj).size(), (ArrayList<STKItem>) msg.obj),
                        getCodeId(((ArrayList<STKItem>) msg.obj).size(), (ArrayList<STKItem>) msg.obj), msg.arg1);

                    switchDefaultPage(DEFAULT_PAGE);

                    ownerFunction.dismissProgressDialog();

                    return true;

                default:
            }

            // Unhandled codes return false, so the Handler's own handleMessage still receives
            // them.
            return false;
        }
    });

    /**
     * Second handler for the search path. It is created with the no-argument Handler constructor,
     * so it is bound to the looper of the creating thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler searchCallBackHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch(msg.what)
            {
                case JUMP_TO_ALERT_SETTING_AND_SAVE:

                    ownerFunction.dismissProgressDialog();

                    // SEARCH_RESULT_POSITION is the row clicked in ResultItemsListener, and items
                    // opened from search are saved to history.
                    jumpForwardAlertSetting((STKItem) msg.obj, true, SEARCH_RESULT_POSITION);

                    break;
                case SHOW_RESULTS_IN_RESULT_VIEW:
                    // When count is above 0, search layer 0 is rebuilt from tempItemData and
                    // replaces any earlier result. The FUNCTION_SEARCH case then shows names and
                    // codes from tempItemData rather than temp.
                    if(count > 0)
                    {
                        String[] temp = new String[count];

                        for(int i = 0; i < count; i++)
                        {
                            temp[i] = tempItemData.get(i).name;
                        }

                        if(cachedLayerLists[0].getLayerCount() > 0)
                        {
                            cachedLayerLists[0].removeLayer(0);
                        }

                        cachedLayerLists[0].addLayerObject(0, tempItemData);

                        // send a message to handler to show the result
                        handler.sendMessage(Message.obtain(handler, FUNCTION_SEARCH, temp));
                        ownerFunction.dismissProgressDialog();
                    }
                    else
                    {
                        // With no matches the old result layer is dropped, so later row clicks are
                        // ignored, and the list is reset to the no-match row.
                        if(cachedLayerLists[0].getLayerCount() > 0)
                        {
                            cachedLayerLists[0].removeLayer(0);
                        }

                        ownerFunction.dismissProgressDialog();

                        // not found data, clear data in ListView
                        resultNotFoundClearList(FUNCTION_SEARCH);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
