/*
 * Screen for creating or editing a stock-screening group: the user names the group, picks
 * conditions on tabbed child pages, and a bottom bar shows how many conditions are picked and how
 * many stocks match them. Selections travel as comma-joined strategy ids, from launch arguments,
 * saved state or child results sent through onActivityResult. sendTelegram splits them, sorts each
 * id into featureSet or one of four indexFlagSet buckets through AssortSmartGroup, and publishes a
 * match query. A Handler built in the constructor runs the follow-up steps: pushing lists into the
 * visible child, refreshing counters, re-querying or reporting an empty selection.
 */
package com.drateto.function.mtksmart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.RD2Smart;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.RD2Parser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.RD2Telegram;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.SmartSettingObj;
import com.drateto.variable.object.WSStrategySelected;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.MagicTextLengthWatcher;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SmartTabLayout;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Relies on the BaseFragment fields ownerActivity, ownerFunction, configArgs, messageProps and
 * configProps, and on openFunction to leave the screen.
 */
public class SmartAddNewGroup extends BaseFragment {
    private static String TAG = SmartAddNewGroup.class.getSimpleName();
    private static boolean DEBUG = false;

    /**
     * The same key reads isAddClass from launch arguments and writes and reads it in the saved
     * state.
     */
    public static String ACTION_Is_Add = "Action_IsAdd";
    /**
     * Keys of the two per-page bundles. DATASET_FLAG holds the featured bundle ("isCheckID",
     * "isCheckCount") and DATAFLAG_COUNT holds the indicator bundle ("isCheckID_Flag",
     * "isCheckCount_Flag"), whether they come from child results or from saved state.
     */
    public static final String DATAFLAG_COUNT = "indexFlagCount";
    public static final String DATASET_FLAG = "featureCount";
    /**
     * Tab positions, which must match the order of the SMART_ADD_CODE list; with the default
     * "Featured,IndexFlag" there are only positions 0 and 1, so STOCKRANK_PAGE is reached only
     * when the config lists a third code.
     */
    public static final int FEATURED_PAGE = 0;
    public static final int INDEXFLAG_PAGE = 1;
    public static final int STOCKRANK_PAGE = 2;
    private TextView choose_name_txt;
    private EditText enterName;
    /**
     * thirtyWidth is 30% of the screen width and tenHeight 10% of its height; most sizes below
     * derive from them, e.g. a 1080-pixel-wide screen gives thirtyWidth 324.
     */
    private int thirtyWidth;
    private int tenHeight;
    //新建選股群組toolBar
    private DratetoActionBarButton back;
    private DratetoActionBarButton actionAdd;
    private DratetoActionBarButton actionEdit;
    private DratetoTextView actionTitle;
    private View actionBar;
    private View layout_2;
    private DratetoActionBarButton stockSure;
    private LinearLayout bottomLayout;
    //ViewPager
    private DratetoViewPager viewpager;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Page count equals the number of function codes; titles and codes are read by the same
     * position, so both config lists need at least as many entries.
     */
    private int mTabPageCount;
    private String[] mTabFunction;
    private ArrayList<String> titles;
    private String[] tabNames;
    private SmartTabLayout tabs;
    //Tab監控
    private TabLayout.Tab upTab;
    private TabLayout.TabLayoutOnPageChangeListener pageListener;
    private TabLayout.ViewPagerOnTabSelectedListener tabListener;
    //刪除名稱按鈕
    private ImageView deleteName;
    //TextView設定自動縮小至1行
    private TextView alreadyCondition;
    private TextView confirmCondition;
    private TextView addstock_bottom_know;
    private TextView addstock_bottom_codition;
    private TextView addstock_bottom_confirm;
    //記錄ViewPage是否能停止
    private int scrollStateUp;
    private boolean isPageChangeUp = false;
    private boolean isPageEnable = false;
    //已選擇篩選清單
    private ArrayList<SmartFace> featureSet;
    private ArrayList<ArrayList<SmartFace>> indexFlagSet;
    /**
     * True when creating a group, where ids come from the child bundles; false when editing, where
     * ids come from matchSubString. Any non-null child result switches it to true.
     */
    private boolean isAddClass;
    //已匹配幾檔股票
    private int alreadyChooseCount = 0;
    private int matchCount = 0;
    //記錄輸入名稱是否出現非法字元
    private boolean canNotClick = false;
    //監聽某頁面是否有被點選
    private Bundle featurnIsChoose;
    private Bundle indexFlagIsChoose;
    /**
     * Selected tab index, kept across recreation; HANDLER_SET_NOW_PUSH and HANDELR_IF_NO_CHOOSE
     * use it to pick which child receives data.
     */
    private int recordedAddTab = 0;
    //記錄切換了哪一頁
    private boolean pageChange = false;
    //記錄兩個從其他page來的條件是否能查詢
    private boolean canNotQuery = false;
    /**
     * Set in sendTelegram when the screen is entered from another page; sent once as
     * "isOtherPageClick" to the indicator page, then cleared.
     */
    private boolean firstEnter = false;
    // 選股群組默认名称
    private String existOldName = "選股群組";
    //橘色色碼
    private int orangeColor = 0xFFF3AE00;
    // Handler message what code
    private final int HANDLER_SET_NOW_PUSH = 1;
    private final int HANDLER_UPDATE_CHOOSE_COUNT = 2;
    private final int HANDLER_CONFIRM_TELEGRAM = 3;
    private final int HANDELR_IF_NO_CHOOSE = 4;
    /**
     * Created in the constructor with a callback and no explicit Looper, so it runs on the looper
     * of the constructing thread; the query callback posts to it instead of touching views itself.
     */
    private Handler handler;
    private int featureCount = 0;
    private int indexFlagCount = 0;
    /**
     * Comma-joined ids of the current selection, e.g. "12,34". Edit mode reads it as the source of
     * truth; add mode rebuilds it in sendTelegram with the trailing comma trimmed.
     */
    private String matchSubString = "";
    //記錄繼續傳入的篩選條件
    private String matchCanNotClick = "";
    /**
     * Read from SMART_SAVED_GROUP_COUNT and passed unchanged to the next function.
     */
    private int saveListPosition = 0;
    //判斷是客製與使用其他選項進入的
    private boolean customBol = false;
    /**
     * customBol selects the prefilled name and the title; otherPageBol makes the handler forward
     * matchCanNotClick to the children and, together with canNotQuery, selects the starting tab.
     */
    private boolean otherPageBol = false;

    /**
     * Looks uid up in SmartInfo.strategyTable and appends a SmartFace with the given match string
     * and isCheck value. Ids missing from the table, mainID "103", other mainIDs and unknown
     * deputyIDs are dropped. It expects featureSet and indexFlagSet to exist with four buckets, as
     * sendTelegram sets up first. sendTelegram calls it with isCheck 1 for each selected id, and
     * the reply handler calls it with 0 for each matched strategy without clearing first, so a
     * strategy can appear once from each call.
     */
    private void AssortSmartGroup(String uid, String matchString, int matchTimes) {
        Hashtable<String, SmartSettingObj> table = SmartInfo.strategyTable;
        if (table != null) {
            SmartSettingObj obj = table.get(uid);
            if (obj != null && obj.mainID != null) {
                SmartFace saveFace = new SmartFace();
                if (obj.mainID.equals("101")) {//精選
                    saveFace.uniqueId = uid;
                    saveFace.conformCount = matchString;
                    saveFace.grouptitle = obj.childName;
                    saveFace.isCheck = matchTimes;
                    featureSet.add(saveFace);
                } else if (obj.mainID.equals("102")) {//指標
                    if (obj.deputyID != null && !obj.deputyID.equals("")) {
                        saveFace.uniqueId = uid;
                        saveFace.conformCount = matchString;
                        saveFace.grouptitle = obj.childName;
                        saveFace.isCheck = matchTimes;
                        if (obj.deputyID.equals("101")) {
                            indexFlagSet.get(0).add(saveFace);
                        } else if (obj.deputyID.equals("102")) {
                            indexFlagSet.get(1).add(saveFace);
                        } else if (obj.deputyID.equals("103")) {
                            indexFlagSet.get(2).add(saveFace);
                        } else if (obj.deputyID.equals("104")) {
                            indexFlagSet.get(3).add(saveFace);
                        }
                    }
                } else if (obj.mainID.equals("103")) {
                }
            }
        }
    }

    /**
     * Maps a function code from SMART_ADD_CODE to a child page; "SmartRank" and any unknown code
     * yield a plain BaseFragment. The code must not be null.
     */
    private BaseFragment getFragment(String function){
        BaseFragment fragment;
        if(function.equals("Featured")){
            fragment = new SmartFeaturedFragment();
        }else if(function.equals("IndexFlag")){
            fragment = new SmartIndexFlagFragment();
        }else if(function.equals("SmartRank")){
            fragment = new BaseFragment();
        }else {
            fragment = new BaseFragment();
        }

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The keyboard is hidden whenever a child reports back, even if data is null.
        InputMethodManager imm = (InputMethodManager) ownerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (enterName != null) {
            imm.hideSoftInputFromWindow(enterName.getWindowToken(), 0);
        }
        if (data != null) {
            // From now on Next and sendTelegram read ids from the stored bundles instead of
            // matchSubString.
            isAddClass = true;
            if (data.hasExtra(DATASET_FLAG)) {
                featurnIsChoose = data.getBundleExtra(DATASET_FLAG);
                if (featurnIsChoose != null) {
                    featureCount = featurnIsChoose.getInt("isCheckCount", 0);
                }
            }
            if (data.hasExtra(DATAFLAG_COUNT)) {
                indexFlagIsChoose = data.getBundleExtra(DATAFLAG_COUNT);
                if (indexFlagIsChoose != null) {
                    indexFlagCount = indexFlagIsChoose.getInt("isCheckCount_Flag", 0);
                }
            }
            // requestCode is the tab index here; other codes update the stored bundles without
            // refreshing a tab badge.
            switch (requestCode) {
                case FEATURED_PAGE:
                    tabs.refreshTab(ownerActivity, FEATURED_PAGE, featureCount);
                    break;
                case 1:
                    tabs.refreshTab(ownerActivity, 1, indexFlagCount);
                    break;
            }
            // Other result codes keep the new bundles but leave the lists, counters and query
            // untouched until the next trigger.
            if (resultCode == 0) {
                handler.sendEmptyMessage(HANDLER_CONFIRM_TELEGRAM);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);
        if(savedInstanceState != null){
            // These keys mirror onSaveInstanceState; counts are rebuilt from the restored bundles
            // rather than stored separately.
            recordedAddTab = savedInstanceState.getInt("recordedAddTab");
            isAddClass = savedInstanceState.getBoolean(ACTION_Is_Add);
            customBol = savedInstanceState.getBoolean("CustomBoolean");
            otherPageBol = savedInstanceState.getBoolean("OtherPageBol");
            canNotQuery = savedInstanceState.getBoolean("FromIndexFlag");
            existOldName = savedInstanceState.getString("existOldName");
            matchSubString = savedInstanceState.getString("alreadyChooseUid");
            saveListPosition = savedInstanceState.getInt("SaveListPosition");
            featurnIsChoose = savedInstanceState.getBundle(DATASET_FLAG);
            if (featurnIsChoose != null) {
                featureCount = featurnIsChoose.getInt("isCheckCount", 0);
            }
            indexFlagIsChoose = savedInstanceState.getBundle(DATAFLAG_COUNT);
            if (indexFlagIsChoose != null) {
                indexFlagCount = indexFlagIsChoose.getInt("isCheckCount_Flag", 0);
            }
            alreadyChooseCount = savedInstanceState.getInt("alreadyChooseCount", 0);
        }else{
            // Both matchSubString and matchCanNotClick start from "alreadyChooseUid": the first
            // follows later selections, the second keeps the ids the screen was opened with.
            isAddClass = configArgs.getBoolean(ACTION_Is_Add, false);
            if(configArgs.containsKey("existOldName")){
                existOldName = configArgs.getString("existOldName", "");
            }
            if (configArgs.containsKey("alreadyChooseUid")) {
                matchSubString = configArgs.getString("alreadyChooseUid", "");
                matchCanNotClick = configArgs.getString("alreadyChooseUid", "");
            }
            if (configArgs.containsKey("SMART_SAVED_GROUP_COUNT")) {
                saveListPosition = configArgs.getInt("SMART_SAVED_GROUP_COUNT", 0);
            }
            if (configArgs.containsKey("SMART_SAVED_GROUP_BOL")) {
                customBol = configArgs.getBoolean("SMART_SAVED_GROUP_BOL", false);
            }
            if (configArgs.containsKey("SMART_OTHER_PAGE_ENTER")) {
                otherPageBol = configArgs.getBoolean("SMART_OTHER_PAGE_ENTER", false);
            }
            if (configArgs.containsKey("SMART_FROM_INDEX_ENTER")) {
                canNotQuery = configArgs.getBoolean("SMART_FROM_INDEX_ENTER", false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Example: 1080 by 1920 pixels gives thirtyWidth 324 and tenHeight 192.
        thirtyWidth = (int) UICalculator.getWidth(ownerActivity) * 3 / 10;
        tenHeight = (int) UICalculator.getHeight(ownerActivity) / 10;
        // The bottom menu is shown but disabled while this screen is open.
        ownerFunction.setBottomMenu();
        ownerFunction.setBottomMenuEnable(false);
        // Titles and function codes come from two comma-separated config lists; the defaults give
        // two tabs, featured then indicator.
        tabNames = CommonUtility.getConfigProperties(ownerActivity).getProperty("SMART_ADD_NAME", "精選,指標").split(",");
        titles = new ArrayList<>();
        for(int i = 0; i < tabNames.length; i++){
            titles.add(tabNames[i]);
        }
        mTabFunction = CommonUtility.getConfigProperties(ownerActivity).getProperty("SMART_ADD_CODE", "Featured,IndexFlag").split(",");
        mTabPageCount = mTabFunction.length;
        //actionBar 代码
        actionBar = LayoutInflater.from(ownerActivity).inflate(R.layout.smart_addgruop_actionbar_layout, null);
        back = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_left);
        back.setText(messageProps.getProperty("CANCEL", ""));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing on the back stack, Cancel opens "Menu" with Back=false; otherwise
                // it pops the previous entry.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle data = new Bundle();
                    data.putBoolean("Back", false);
                    openFunction("Menu", data);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        actionTitle = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);
        actionTitle.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
        actionTitle.setGravity(Gravity.CENTER);

        // Add mode wins over customBol, so a group being added always shows the add title.
        if (isAddClass) {
            actionTitle.setText(configProps.getProperty("SMART_ADD_CHOOSE_STOCK", "新增選股"));
        } else if (customBol) {
            actionTitle.setText(messageProps.getProperty("SMART_EDIT_CONDITION_BTN_TEXT", "編輯條件"));
        } else {
            actionTitle.setText(messageProps.getProperty("SMART_EDIT_OTHER_CONDITION_BTN_TEXT", "進階篩選"));
        }

        actionAdd = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_smart_edit);
        actionAdd.setVisibility(View.GONE);
        actionEdit = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_smart_addnewcondition);
        actionEdit.setVisibility(View.VISIBLE);
        actionEdit.setBackgroundResource(R.drawable.smart_actionbar_bg_default_res);
        actionEdit.setTextColor(Color.WHITE);
        actionEdit.setText(configProps.getProperty("ADD_NEXT_STEP", "下一步"));
        actionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and the first match wins: empty name with no conditions,
                // empty name, forbidden characters, no conditions. Example: name "A@B" with 2
                // conditions shows the special-symbol dialog.
                if ((enterName.getText().toString().equals("") || enterName.getText().toString() == null) && alreadyChooseCount == 0) {
                    DialogUtility.showSimpleAlertDialog(ownerActivity, CommonUtility.getMessageProperties(ownerActivity).getProperty("SMART_HINT_CONTENT", "選股名稱與條件不得為空"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else if (enterName.getText().toString().equals("") || enterName.getText().toString() == null) {
                    DialogUtility.showSimpleAlertDialog(ownerActivity, CommonUtility.getMessageProperties(ownerActivity).getProperty("SMART_HINE_NAME_CONTENT", "選股名稱不得為空"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else if (canNotClick) {
                    DialogUtility.showSimpleAlertDialog(ownerActivity, CommonUtility.getMessageProperties(ownerActivity).getProperty("SMART_DONOT_USE_LIMIT_WORD", "請勿使用「=」、「;」  、「:」、「@」等特殊符號"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else if (alreadyChooseCount == 0) {
                    DialogUtility.showSimpleAlertDialog(ownerActivity, CommonUtility.getMessageProperties(ownerActivity).getProperty("SMART_HINE_CHOOSE_CONTENT", "選股條件不得為空"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }else{
                    // In add mode the featured ids come before the indicator ids; when the bundles
                    // were built by sendTelegram each id ends with a comma, so "12," plus "34,"
                    // gives "12,34,".
                    StringBuilder dataBuilder = new StringBuilder();
                    if(isAddClass){
                        if(featurnIsChoose != null){
                            dataBuilder.append(featurnIsChoose.getString("isCheckID", ""));
                        }
                        if(indexFlagIsChoose != null){
                            dataBuilder.append(indexFlagIsChoose.getString("isCheckID_Flag", ""));
                        }
                    }else{
                        dataBuilder.append(matchSubString);
                    }
                    // A single SmartFace carries both the group name and the joined ids to the
                    // next function.
                    ArrayList<SmartFace> nameFaceList = new ArrayList<SmartFace>();
                    SmartFace face = new SmartFace();
                    face.grouptitle = enterName.getText().toString();
                    face.uniqueId = dataBuilder.toString();
                    nameFaceList.add(face);
                    Bundle data = new Bundle();
                    data.putParcelableArrayList("SmartEditConditionList", nameFaceList);
                    data.putInt("SMART_SAVED_GROUP_COUNT", saveListPosition);
                    data.putBoolean("SMART_SAVED_GROUP_BOL", customBol);
                    data.putBoolean("SMART_OTHER_PAGE_ENTER",false);
                    data.putBoolean("isAddStock", true);
                    openFunction("SmartGroupChangeFram", data);
                }
            }
        });

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBar);
        //LayoutXml 初始化
        layout_2 = LayoutInflater.from(ownerActivity).inflate(R.layout.smart_add_choose_group_mainlayout, container, false);

        choose_name_txt = (TextView) layout_2.findViewById(R.id.choose_name_txt);
        UICalculator.setAutoText(choose_name_txt, configProps.getProperty("SMART_ADD_CHOOSE_STOCK_NAME", "選股名稱"), thirtyWidth, (int) UICalculator.getRatioWidth(ownerActivity, 16));

        //選股名稱名稱
        enterName = (EditText) layout_2.findViewById(R.id.name_to_enternumber);
        String coutText;
        // A new group is prefilled with "選股群組" plus the stored group count + 1, e.g. stored 3
        // gives "選股群組4"; with no stored count it becomes "選股群組1". An edited custom group keeps
        // existOldName.
        if(!customBol){
            SharePreferenceManager manager = new SharePreferenceManager(ownerActivity);
            manager.loadPreference();
            if(manager.contains(SmartInfo.KEY_OF_SELFGROUP_COUNT)){
                int count = manager.getInt(SmartInfo.KEY_OF_SELFGROUP_COUNT, 0);
                coutText = "選股群組" + (count + 1);
            }else{
                coutText = "選股群組" + "1";
            }
        }else{
            coutText = existOldName;
        }
        enterName.setText(coutText);
        InputMethodManager inputManager = (InputMethodManager) ownerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested as soon as the view is built, so the name can be typed at
        // once.
        inputManager.showSoftInput(enterName, 0);
        enterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterName.setFocusable(true);
                enterName.requestFocus();
            }
        });
        // Enter on key-down hides the keyboard and consumes the event, so the single-line name
        // gets no newline.
        enterName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) ownerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(enterName.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        enterName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputManager = (InputMethodManager) ownerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(enterName.getWindowToken(), 0);
                }
            }
        });
        // After the superclass handling, rechecks the whole text on every change for "@", ":", ";"
        // or "=", so removing the last such character clears canNotClick again.
        enterName.addTextChangedListener(new MagicTextLengthWatcher(20) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if ((enterName.getText().toString().indexOf("@") == -1) &&
                        (enterName.getText().toString().indexOf(":") == -1) &&
                        (enterName.getText().toString().indexOf(";") == -1) &&
                        (enterName.getText().toString().indexOf("=") == -1)) {
                    canNotClick = false;
                } else {
                    canNotClick = true;
                }
            }
        });

        //刪除名稱圖示
        deleteName = (ImageView) layout_2.findViewById(R.id.deletecontent_number_imgview);
        deleteName.setBackgroundResource(R.drawable.smart_add_newgroup_delete);
        ViewGroup.LayoutParams viewPara = deleteName.getLayoutParams();
        // The delete icon is a square one fifth of thirtyWidth, e.g. 324 / 5 = 64 pixels.
        viewPara.width = thirtyWidth / 5;
        viewPara.height = thirtyWidth / 5;
        deleteName.setLayoutParams(viewPara);
        deleteName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterName.setText("");
                enterName.setFocusable(true);
                enterName.requestFocus();
            }
        });

        //viewPager
        viewpager = (DratetoViewPager) layout_2.findViewById(R.id.add_smartchoose_viewpager);
        // Uses the child fragment manager, under which FragmentPagerAdapter tags each page
        // "android:switcher:<pager id>:<position>"; getCurrentFragment finds pages by that tag.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), titles);
        viewpager.setAdapter(viewPagerAdapter);
        //tabLayout
        tabs = (SmartTabLayout) layout_2.findViewById(R.id.add_new_tabs);
        tabs.setSelectedTabIndicatorColor(Color.rgb(0, 180, 255));
        tabs.setBackgroundColor(Color.rgb(26, 33, 37));
        tabs.setTabsFromPagerAdapter(viewPagerAdapter);
        tabs.refreshTab(ownerActivity, recordedAddTab);
        pageListener = new TabLayout.TabLayoutOnPageChangeListener(tabs) {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // A programmatic page switch arrives while idle and is handled here at once; after
                // a swipe, scrollStateUp is not idle, so the flag stays set for
                // onPageScrollStateChanged.
                isPageChangeUp = true;
                recordedAddTab = position;
                if (scrollStateUp == ViewPager.SCROLL_STATE_IDLE && isPageChangeUp) {
                    isPageChangeUp = false;
                    if (upTab == null || upTab.getPosition() != recordedAddTab) {
                        tabs.getTabAt(recordedAddTab).select();
                    }
                    tabs.refreshTab(ownerActivity, recordedAddTab);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                scrollStateUp = state;
                // When a swipe settles: if the screen was entered with canNotQuery set, this first
                // settle only clears the flag; otherwise the new tab receives its lists, or the
                // empty-selection notice when matchSubString is empty, and the tab strip is
                // synced.
                if (state == ViewPager.SCROLL_STATE_IDLE && isPageChangeUp) {
                    isPageChangeUp = false;
                    if (canNotQuery) {
                        canNotQuery = false;
                    } else {
                        if (matchSubString.equals("")) {
                            handler.sendEmptyMessage(HANDELR_IF_NO_CHOOSE);
                        } else {
                            handler.sendEmptyMessage(HANDLER_SET_NOW_PUSH);
                        }
                        if (upTab != null && upTab.getPosition() != recordedAddTab) {
                            tabs.getTabAt(recordedAddTab).select();
                        }
                        tabs.refreshTab(ownerActivity, recordedAddTab);
                    }
                }
            }
        };
        // Runs before the tab listener is attached, so restoring the tab does not move the pager
        // through tabListener.
        tabs.getTabAt(recordedAddTab).select();
        tabListener = new TabLayout.ViewPagerOnTabSelectedListener(viewpager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Remembered so the page listener can skip reselecting a tab the user already
                // picked.
                upTab = tab;
                viewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        };
        // Tab taps move the pager and pager changes update the tabs; upTab and the position checks
        // keep the two from reselecting each other.
        tabs.setOnTabSelectedListener(tabListener);
        viewpager.setOnPageChangeListener(pageListener);
        //確定選股
        bottomLayout = (LinearLayout) layout_2.findViewById(R.id.addstock_bottom_sureconfirm);
        bottomLayout.setBackgroundColor(0xBB000000);
        PercentRelativeLayout.LayoutParams backPara = (PercentRelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // The bottom bar is 90% of tenHeight, e.g. 192 * 9 / 10 = 172 pixels.
        backPara.height = (tenHeight * 9) / 10;

        addstock_bottom_know = (TextView) layout_2.findViewById(R.id.addstock_bottom_know);
        // Each row of the bar shares thirtyWidth: a third for the label, a half for the number,
        // two thirds for the trailing text.
        UICalculator.setAutoText(addstock_bottom_know, configProps.getProperty("ADD_STOCK_KNOW", "已選"), thirtyWidth / 3, (int) UICalculator.getRatioWidth(ownerActivity, 16));
        alreadyCondition = (TextView) layout_2.findViewById(R.id.already_choose_condition_count);
        UICalculator.setAutoText(alreadyCondition, Integer.toString(alreadyChooseCount), thirtyWidth / 2, (int) UICalculator.getRatioWidth(ownerActivity, 26), orangeColor);
        addstock_bottom_codition = (TextView) layout_2.findViewById(R.id.addstock_bottom_codition);
        UICalculator.setAutoText(addstock_bottom_codition, configProps.getProperty("ADD_STOCK_CONDITION", "條件，"), thirtyWidth * 2 / 3, (int) UICalculator.getRatioWidth(ownerActivity, 16));

        confirmCondition = (TextView) layout_2.findViewById(R.id.already_confirm_condition_count);
        UICalculator.setAutoText(confirmCondition, Integer.toString(matchCount), thirtyWidth / 2, (int) UICalculator.getRatioWidth(ownerActivity, 26), orangeColor);
        addstock_bottom_confirm = (TextView) layout_2.findViewById(R.id.addstock_bottom_confirm);
        UICalculator.setAutoText(addstock_bottom_confirm, configProps.getProperty("ADD_STOCK_CONFIRM_TXT", "檔符合"), thirtyWidth * 2 / 3, (int) UICalculator.getRatioWidth(ownerActivity, 16));

        //Button 最下方
        stockSure = (DratetoActionBarButton) layout_2.findViewById(R.id.choose_new_stock_sure);
        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tab object belongs to the destroyed view, so it is dropped before a new view
        // compares against it.
        upTab = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        final RD2Smart rd2Smart = RD2Smart.getInstance();
        String settingDate = rd2Smart.getSettingFileDateTime();
        SmartInfo.checkSettingFile(rd2Smart.getSettingFileJson(), settingDate);
        if(isAddClass){
            handler.sendEmptyMessage(HANDLER_SET_NOW_PUSH);
        }else{
            handler.sendEmptyMessage(HANDLER_CONFIRM_TELEGRAM);
        }
    }

    /**
     * Rebuilds featureSet and the four indicator buckets from the current selection, derives
     * matchSubString and the per-page counts, then queries the server for matches. The reply adds
     * per-strategy match counts to the lists and triggers the counter refresh and a push to the
     * visible child.
     */
    private void sendTelegram() {
        if (featureSet != null) {
            featureSet.clear();
        } else {
            featureSet = new ArrayList<SmartFace>();
        }
        if (indexFlagSet != null) {
            indexFlagSet.clear();
        } else {
            indexFlagSet = new ArrayList<ArrayList<SmartFace>>();
        }
        // Exactly four buckets are added because AssortSmartGroup and HANDLER_SET_NOW_PUSH address
        // indexes 0 to 3.
        for (int i = 0; i < 4; i++) {
            indexFlagSet.add(new ArrayList<SmartFace>());
        }
        if (isAddClass) {
            StringBuilder builder = new StringBuilder();
            if (featurnIsChoose != null) {
                String[] indexSplit = featurnIsChoose.getString("isCheckID", "").split(",");
                for (int i = 0; i < indexSplit.length; i++) {
                    AssortSmartGroup(indexSplit[i], "", 1);
                }
                builder.append(featurnIsChoose.getString("isCheckID", ""));
            }
            if (indexFlagIsChoose != null) {
                String[] indexSplit = indexFlagIsChoose.getString("isCheckID_Flag", "").split(",");
                for (int i = 0; i < indexSplit.length; i++) {
                    AssortSmartGroup(indexSplit[i], "", 1);
                }
                builder.append(indexFlagIsChoose.getString("isCheckID_Flag", ""));
            }
            // Trailing comma trimmed, e.g. "12,34," becomes "12,34".
            if (builder.toString().endsWith(",")) {
                matchSubString = builder.substring(0, builder.length() - 1).toString();
            } else {
                matchSubString = builder.toString();
            }
        } else {
            // Edit mode rebuilds both page bundles from the sorted lists, so only ids placed by
            // AssortSmartGroup are counted. Example: "5,7,9" with 9 featured and 5 and 7
            // indicators gives featured "9," count 1 and indicator "5,7," count 2, in bucket
            // order.
            String[] indexSplit = matchSubString.split(",");
            for (int i = 0; i < indexSplit.length; i++) {
                AssortSmartGroup(indexSplit[i], "", 1);
            }
            indexFlagIsChoose = new Bundle();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < indexFlagSet.size(); i++) {
                for (int j = 0; j < indexFlagSet.get(i).size(); j++) {
                    builder.append(indexFlagSet.get(i).get(j).uniqueId);
                    builder.append(",");
                }
            }
            indexFlagIsChoose.putString("isCheckID_Flag", builder.toString());
            if (builder.toString().equals("")) {
                indexFlagCount = 0;
            } else {
                // split drops trailing empty strings, so "5,7," counts 2.
                indexFlagCount = builder.toString().split(",").length;
            }
            indexFlagIsChoose.putInt("isCheckCount_Flag", indexFlagCount);
            tabs.refreshTab(ownerActivity, 1, indexFlagCount);
            featurnIsChoose = new Bundle();
            StringBuilder idBuilder = new StringBuilder();
            for(int k = 0; k < featureSet.size(); k++){
                idBuilder.append(featureSet.get(k).uniqueId);
                idBuilder.append(",");
            }
            featurnIsChoose.putString("isCheckID", idBuilder.toString());
            if(idBuilder.toString().equals("")){
                featureCount = 0;
            }else{
                featureCount = idBuilder.toString().split(",").length;
            }
            featurnIsChoose.putInt("isCheckCount", featureCount);
            tabs.refreshTab(ownerActivity, 0, featureCount);
            //由其他頁面進入時，切換至有已選條件的頁籤
            if(otherPageBol && canNotQuery){
                firstEnter = true;
                if(featureCount != 0){
                    recordedAddTab = 0;
                }else if(indexFlagCount != 0){
                    recordedAddTab = 1;
                }else{
                    recordedAddTab = 0;
                }
                tabs.getTabAt(recordedAddTab).select();
                tabs.refreshTab(ownerActivity, recordedAddTab);
            }
        }
        if(DEBUG){
            Log.d(TAG, " matchSubString = " + matchSubString.toString());
        }
        // Empty segments leave 0 in groupID; a segment that is not a decimal integer makes
        // parseInt throw NumberFormatException.
        String[] split = matchSubString.toString().split(",");
        if (matchSubString != null && !matchSubString.toString().equals("")) {
            int[] groupID = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                if (split[i].length() > 0) {
                    groupID[i] = Integer.parseInt(split[i]);
                }
            }
            // On reply, matchCount takes the total only when a selected list is present, otherwise
            // stays 0. Each matched strategy is appended with its match count, then the counters
            // refresh, the visible child is updated and the progress dialog closes. A timeout does
            // nothing.
            PublishTelegram.getInstance().publishSmartTelegram(RD2Telegram.getSelectedStrategyMatch(groupID), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    WSStrategySelected strategySelected = RD2Parser.parseSelectedStrategyMatch(telegramData.content);
                    matchCount = 0;
                    if (strategySelected.selectedList != null) {
                        matchCount = strategySelected.matchNums;
                        for (WSStrategySelected.SelectedStrategyMatch match : strategySelected.selectedList) {
                            String matchUID = Integer.toString(match.uniqueId);
                            String matchString = Integer.toString(match.matchNums);
                            AssortSmartGroup(matchUID, matchString, 0);
                        }
                    }
                    handler.sendEmptyMessage(HANDLER_UPDATE_CHOOSE_COUNT);
                    handler.sendEmptyMessage(HANDLER_SET_NOW_PUSH);
                    ownerFunction.dismissProgressDialog();
                }

                @Override
                public void callbackTimeout() {

                }
            });
        } else {
            // No selection: no query is sent, the match total shows 0 and the visible child is
            // told nothing is chosen.
            matchCount = 0;
            ownerFunction.dismissProgressDialog();
            handler.sendEmptyMessage(HANDLER_UPDATE_CHOOSE_COUNT);
            handler.sendEmptyMessage(HANDELR_IF_NO_CHOOSE);
        }
    }

    /**
     * Builds one child per function code and finds live pages again through the tags
     * FragmentPagerAdapter assigns.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> title;
        private FragmentManager fm;

        public ViewPagerAdapter(FragmentManager fragmentManager, ArrayList<String> title) {
            super(fragmentManager);
            this.title = title;
            this.fm = fragmentManager;
        }

        @Override
        public int getCount() {
            return mTabPageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists under the page's tag,
            // so each child is created once per manager and always gets isAddChooseStock=true.
            BaseFragment fragment = getFragment(mTabFunction[position]);
            Bundle args = new Bundle();
            args.putBoolean("isAddChooseStock", true);
            fragment.setArguments(args);
            return fragment;
        }

        public BaseFragment getCurrentFragment(int position) {
            // Returns null until the pager has created the page at that position.
            BaseFragment fragment = (BaseFragment) fm.findFragmentByTag("android:switcher:" + R.id.add_smartchoose_viewpager + ":" + position);
            return fragment;
        }

        /**
         * Removes every existing child in one transaction; commitAllowingStateLoss lets it run
         * even after state has been saved.
         */
        public void clear() {
            FragmentTransaction ft = fm.beginTransaction();
            for (int i = 0; i < mTabFunction.length; i++) {
                BaseFragment f = getCurrentFragment(i);
                if (f != null) {
                    ft.remove(f);
                }
            }
            ft.commitAllowingStateLoss();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged treat every page as changed.
            return POSITION_NONE;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("recordedAddTab", recordedAddTab);
        outState.putBoolean(ACTION_Is_Add, isAddClass);
        outState.putBoolean("CustomBoolean", customBol);
        outState.putBoolean("OtherPageBol", otherPageBol);
        outState.putBoolean("FromIndexFlag", canNotQuery);
        outState.putString("existOldName", existOldName);
        outState.putString("alreadyChooseUid", matchSubString);
        outState.putInt("SaveListPosition", saveListPosition);
        outState.putBundle(DATASET_FLAG, featurnIsChoose);
        outState.putBundle(DATAFLAG_COUNT, indexFlagIsChoose);
        outState.putInt("alreadyChooseCount", alreadyChooseCount);
    }

    /**
     * Resets the selection fields and creates the handler whose messages sequence the screen's
     * updates.
     */
    public SmartAddNewGroup() {
        featureCount = 0;
        indexFlagCount = 0;
        matchSubString = "";
        matchCanNotClick = "";
        saveListPosition = 0;
        customBol = false;
        otherPageBol = false;
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Feeds the child of the selected tab through its onActivityResult with
                    // request code 10: the featured page gets featureSet with result 1000, the
                    // indicator page the four buckets with 2000, and an empty list gives 100 with
                    // null data.
                    case HANDLER_SET_NOW_PUSH:
                        switch (recordedAddTab) {
                            case FEATURED_PAGE:
                                if (featureSet != null && featureSet.size() > 0) {
                                    if(DEBUG){
                                        Log.d(TAG, " featureSet.size() = " + featureSet.size());
                                    }
                                    Intent intent = new Intent();
                                    Bundle data = new Bundle();
                                    data.putParcelableArrayList("ChangeData", featureSet);
                                    if(otherPageBol){
                                        data.putString("matchCanNotClick", matchCanNotClick);
                                    }
                                    if(DEBUG){
                                        Log.d(TAG, "alreadyChooseCount = " + alreadyChooseCount);
                                        Log.d(TAG, " featureCount = " + featureCount);
                                        Log.d(TAG, " indexFlagCount = " + indexFlagCount);
                                    }
                                    data.putInt("alreadyChooseCount", alreadyChooseCount);
                                    intent.putExtra("CheckIDBundle", data);
                                    viewPagerAdapter.getCurrentFragment(FEATURED_PAGE).onActivityResult(10, 1000, intent);
                                } else {
                                    viewPagerAdapter.getCurrentFragment(FEATURED_PAGE).onActivityResult(10, 100, null);
                                }
                                break;
                            case INDEXFLAG_PAGE:
                                if (indexFlagSet != null && indexFlagSet.size() > 0) {
                                    for(int i = 0; i < indexFlagSet.size(); i++){
                                        if(DEBUG){
                                            Log.d(TAG, " indexFlagSet.size() = " + indexFlagSet.get(i).size());
                                        }
                                    }
                                    Intent intent = new Intent();
                                    Bundle data = new Bundle();
                                    // Bucket order matches AssortSmartGroup: deputyID "101" to
                                    // "104" map to type, chips, tech and finance.
                                    data.putParcelableArrayList("ChangeData_type", indexFlagSet.get(0));
                                    data.putParcelableArrayList("ChangeData_chips", indexFlagSet.get(1));
                                    data.putParcelableArrayList("ChangeData_tech", indexFlagSet.get(2));
                                    data.putParcelableArrayList("ChangeData_finance", indexFlagSet.get(3));
                                    data.putBoolean("isOtherPageClick", firstEnter);
                                    if(otherPageBol){
                                        data.putString("matchCanNotClick", matchCanNotClick);
                                    }
                                    // Cleared after one send, so only the first push after
                                    // entering from another page carries isOtherPageClick=true.
                                    if(firstEnter){
                                        firstEnter = false;
                                    }
                                    if(DEBUG){
                                        Log.d(TAG, "alreadyChooseCount = " + alreadyChooseCount);
                                        Log.d(TAG, " featureCount = " + featureCount);
                                        Log.d(TAG, " indexFlagCount = " + indexFlagCount);
                                    }
                                    data.putInt("alreadyChooseCount", alreadyChooseCount);
                                    intent.putExtra("CheckIDBundle", data);
                                    viewPagerAdapter.getCurrentFragment(INDEXFLAG_PAGE).onActivityResult(10, 2000, intent);
                                } else {
                                    viewPagerAdapter.getCurrentFragment(INDEXFLAG_PAGE).onActivityResult(10, 100, null);
                                }
                                break;
                            case STOCKRANK_PAGE:
                                viewPagerAdapter.getCurrentFragment(STOCKRANK_PAGE).onActivityResult(10, 3, null);
                                break;
                            default:
                                viewPagerAdapter.getCurrentFragment(FEATURED_PAGE).onActivityResult(10, 100, null);
                                break;

                        }

                        return true;
                    case HANDLER_UPDATE_CHOOSE_COUNT:
                        // Add mode sums the per-page counts, e.g. 2 featured plus 3 indicator
                        // gives 5; edit mode counts the ids in matchSubString.
                        if(isAddClass){
                            alreadyChooseCount = featureCount + indexFlagCount;
                        }else{
                            String alreadyGroup = "";
                            if (matchSubString.endsWith(",")) {
                                alreadyGroup = matchSubString.substring(0, matchSubString.length() - 1).toString();
                            } else {
                                alreadyGroup = matchSubString.toString();
                            }
                            // With "12,34," the trailing comma is dropped first, so the count is
                            // 2. When matchSubString is empty, the count is 0.
                            alreadyChooseCount = alreadyGroup.equals("") ? 0 : alreadyGroup.split(",").length;
                        }
                        UICalculator.setAutoText(alreadyCondition, Integer.toString(alreadyChooseCount), thirtyWidth / 2, (int) UICalculator.getRatioWidth(ownerActivity, 26), orangeColor);
                        UICalculator.setAutoText(confirmCondition, Integer.toString(matchCount), thirtyWidth / 2, (int) UICalculator.getRatioWidth(ownerActivity, 26), orangeColor);
                        return true;
                    case HANDLER_CONFIRM_TELEGRAM:
                        // Runs the full rebuild and query on the handler's thread.
                        sendTelegram();
                        return true;
                    case HANDELR_IF_NO_CHOOSE:
                        // Sends result 100 with null data to the child of the selected tab.
                        viewPagerAdapter.getCurrentFragment(recordedAddTab).onActivityResult(10, 100, null);
                        return true;
                }
                return false;
            }
        });
    }
}
