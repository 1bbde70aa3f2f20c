/*
 * Builds the type-picker panel for a speed-order screen: a list of items for one second-level
 * market tab, plus two optional rows of four category buttons for the futures (期貨) and options
 * (選擇權) tabs. The constructor runs three steps in a fixed order. Properties are loaded first, then
 * per-tab name and code lists are built from config and, for futures or options, narrowed by a
 * category file. Last, a layout is inflated and bound to a SpeedOrderTypeItemAdapter. Every button
 * click and tab change is posted as a message to one Handler, which swaps the adapter's data and
 * highlights the chosen button, so all list changes happen on the Handler's thread.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.Properties;

/**
 * All setup happens in the constructor; what callers display is the inflated layout returned by
 * getView(), not anything this View draws itself.
 */
public class SpeedOrderTypeItemView extends View {
    private final boolean DEBUG = false;

    private final String TAG = "BaseCustomViewV3";
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;
    private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
    //進度框背景顏色
    private final String PROGRESS_BAR_BG_COLOR = "#77000000";
    /**
     * Compared with tabTypeSecondNames[currentTypeSecondTab] to decide whether a tab gets a
     * category button row and a file-backed list; any other tab name shows its config list with
     * all eight buttons hidden.
     */
    private final String SELECT_FEATRUE = "期貨";//期貨的二階項目名稱
    private final String SELECT_OPT = "選擇權";//選擇權的二階項目名稱
    /**
     * Options category name lists filled by parseFUTCAT from common_OPTCAT.txt, and only when the
     * current tab is the options tab; otherwise, or if the file cannot be read, they stay null.
     */
    private String[] OPT_Value;
    private String[] OPT_Rate;
    private String[] OPT_Stock;
    private String[] OPT_ETF;
    private String[] Feature_Value;
    private String[] Feature_Rate;
    private String[] Feature_Stock;
    private String[] Feature_ETF;
    /**
     * Code arrays parallel to the name arrays above by index, so position i of a name list and of
     * its code list describe the same item.
     */
    private String[] OPT_Value_Code;
    private String[] OPT_Rate_Code;
    private String[] OPT_Stock_Code;
    private String[] OPT_ETF_Code;
    private String[] Feature_Value_Code;
    private String[] Feature_Rate_Code;
    private String[] Feature_Stock_Code;
    private String[] Feature_ETF_Code;
    /**
     * Index into tabTypeSecondNames, tabTypeSecondCodes, typeConentName and typeConentCode; it is
     * set only by the constructor, so it must be a valid index into the tab arrays built in
     * onCreate.
     */
    private int currentTypeSecondTab = 0;
    /**
     * Message codes for the Handler: CHANGE_TAB swaps which button row is visible, and each of the
     * other eight loads one category list and highlights its button.
     */
    private final int CHANGE_TAB = 0;
    private final int SELTCT_FEA_VALUE = 1;
    private final int SELTCT_FEA_RATE = 2;
    private final int SELTCT_FEA_STOCK = 3;
    private final int SELTCT_FEA_ETF = 4;
    private final int SELTCT_OPT_VALUE = 5;
    private final int SELTCT_OPT_RATE = 6;
    private final int SELTCT_OPT_STOCK = 7;
    private final int SELTCT_OPT_ETF = 8;

    /**
     * 存放二階項目code
     */
    private String[] tabTypeSecondCodes;

    /**
     * 存放二階項目名稱
     */
    private String[] tabTypeSecondNames;
    /**
     * 主要的Activity
     */
    Activity activity;
    /**
     * 傳遞的Bundle物件
     */

    Bundle bundle;
    /**
     * 左邊列表區的View
     */
    private View mType_ListView;
    /**
     * One name list per second-level tab, parallel by index to typeConentCode; for the futures or
     * options tab, the entry is replaced by whichever category list was chosen last.
     */
    private String[][] typeConentName;

    /**
     * Holds the list currently shown; the Handler pushes new name and code arrays into it and
     * calls notifyDataSetChanged.
     */
    private SpeedOrderTypeItemAdapter typeItemAdapter;


    /**
     * Futures row (value, change, stock, ETF); the four opt buttons below form the options row,
     * and at most one row is visible at a time.
     */
    Button featureValueButton;
    Button featureChangeButton;
    Button featureStockButton;
    Button featureEtfButton;
    Button optValueButton;
    Button optChangeButton;
    Button optStockButton;
    Button optEtfButton;

    /**
     * Source of the invest-mode tab lists and of every "<code>_Name" / "<code>_Code" list read in
     * onCreate.
     */
    private Properties configProperties;
    private Properties messageProperties;
    /**
     * 儲存裝置二階內容列表的陣列
     */
    private String[][] typeConentCode;
    //進度條最外層Layout
    private FrameLayout progressBar;
    IFunction function;
    //common position_type_item.xml內容列表的欄及高
    /**
     * 共用的高度
     */
    private int commonColumnHeight;
    /**
     * 市場代碼欄位寬度
     */
    private int commonCodeColumnWidth;
    /**
     * 商品名稱寬度
     */
    private int commonNameColumnWidth;
    /**
     * AlertListView的Icon的寬度
     */
    private int commonIconWidth;

    //左邊列表區的ListView
    private ListView typeListView;


    //handler
    private Handler handler = new Handler(new Handler.Callback() {
        // The Handler is created in a field initializer, so it binds to the Looper of the thread
        // that constructs this view, and that thread must have one.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_TAB:
                    // Hide all eight buttons first so that only the row matching the current tab
                    // is shown afterwards; for a tab that is neither futures nor options, every
                    // button stays hidden.
                    featureValueButton.setVisibility(View.GONE);
                    featureChangeButton.setVisibility(View.GONE);
                    featureStockButton.setVisibility(View.GONE);
                    featureEtfButton.setVisibility(View.GONE);
                    optValueButton.setVisibility(View.GONE);
                    optChangeButton.setVisibility(View.GONE);
                    optStockButton.setVisibility(View.GONE);
                    optEtfButton.setVisibility(View.GONE);
                    if (SELECT_FEATRUE.equals(tabTypeSecondNames[currentTypeSecondTab])) {
                        featureValueButton.setVisibility(View.VISIBLE);
                        featureChangeButton.setVisibility(View.VISIBLE);
                        featureStockButton.setVisibility(View.VISIBLE);
                        featureEtfButton.setVisibility(View.VISIBLE);
                        // Queued rather than handled inline, so a tab change always lands on the
                        // Value category after this message finishes.
                        handler.sendEmptyMessage(SELTCT_FEA_VALUE);
                    } else if (SELECT_OPT.equals(tabTypeSecondNames[currentTypeSecondTab])) {
                        optValueButton.setVisibility(View.VISIBLE);
                        optChangeButton.setVisibility(View.VISIBLE);
                        optStockButton.setVisibility(View.VISIBLE);
                        optEtfButton.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(SELTCT_OPT_VALUE);
                    }
                    return true;
                case SELTCT_FEA_VALUE:
                    // Storing the category in typeConentName makes a later updateUI show the same
                    // category; the code list goes straight to the adapter, and typeConentCode is
                    // not changed here.
                    typeConentName[currentTypeSecondTab] = Feature_Value;
                    typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);
                    typeItemAdapter.setContentDataCode(Feature_Value_Code);
                    typeItemAdapter.notifyDataSetChanged();
                    setbtnColor(featureValueButton);

                    return true;
                case SELTCT_FEA_RATE:
                    typeConentName[currentTypeSecondTab] = Feature_Rate;
                    typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);
                    typeItemAdapter.setContentDataCode(Feature_Rate_Code);
                    typeItemAdapter.notifyDataSetChanged();
                    setbtnColor(featureChangeButton);
                    return true;
                case SELTCT_FEA_STOCK:
                    typeConentName[currentTypeSecondTab] = Feature_Stock;
                    typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);
                    typeItemAdapter.setContentDataCode(Feature_Stock_Code);
                    typeItemAdapter.notifyDataSetChanged();
                    setbtnColor(featureStockButton);
                    return true;
                case SELTCT_FEA_ETF:
                    typeConentName[currentTypeSecondTab] = Feature_ETF;
                    typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);
                    typeItemAdapter.setContentDataCode(Feature_ETF_Code);
                    typeItemAdapter.notifyDataSetChanged();
                    setbtnColor(featureEtfButton);
                    return true;
                case SELTCT_OPT_VALUE:
                    typeConentName[currentTypeSecondTab] = OPT_Value;
                    typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);
                    typeItemAdapter.setContentDataCode(OPT_Value_Code);
                    typeItemAdapter.notifyDataSetChanged();
                    setbtnColor(optValueButton);
                    return true;
                case SELTCT_OPT_RATE:
                    typeConentName[currentTypeSecondTab] = OPT_Rate;
                    typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);
                    typeItemAdapter.setContentDataCode(OPT_Rate_Code);
                    typeItemAdapter.notifyDataSetChanged();
                    setbtnColor(optChangeButton);
                    return true;
                case SELTCT_OPT_STOCK:
                    typeConentName[currentTypeSecondTab] = OPT_Stock;
                    typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);
                    typeItemAdapter.setContentDataCode(OPT_Stock_Code);
                    typeItemAdapter.notifyDataSetChanged();
                    setbtnColor(optStockButton);
                    return true;
                case SELTCT_OPT_ETF:
                    typeConentName[currentTypeSecondTab] = OPT_ETF;
                    typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);
                    typeItemAdapter.setContentDataCode(OPT_ETF_Code);
                    typeItemAdapter.notifyDataSetChanged();
                    setbtnColor(optEtfButton);
                    break;
            }
            // Reached for SELTCT_OPT_ETF and for any unknown code; returning false lets Handler
            // fall through to its own handleMessage.
            return false;
        }
    });

    /**
     * 第一次建構元件
     *
     * @param context
     * @param bundle  刊動的參數Bundle
     */
    public SpeedOrderTypeItemView(Context context, IFunction function, Bundle bundle, int currentTypeSecondTab) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        super(context);
        this.activity = (Activity) context;
        this.bundle = bundle;
        this.function = function;
        this.currentTypeSecondTab = currentTypeSecondTab;
        // Order matters: onAttach loads the properties onCreate reads, and onCreate fills the
        // arrays onCreateView binds to the adapter.
        onAttach();
        // onCreate also derives the column sizes: columnWidth is the screen width minus 6 × ratio
        // width 5, the code column is a quarter of that, the icon is ratio width 30, and the name
        // column is the rest; for example, a columnWidth of 1000 with a 60 px icon gives 250 and
        // 690.
        onCreate();
        onCreateView();
    }

    /**
     * Reads the options file when opt is true and the futures file otherwise, then parses it into
     * that kind's category arrays.
     */
    private void divide_opt_feature(boolean opt) {
        String content = null;
        if (opt) {
            byte[] byt = CommonUtility.loadFile(activity, "common_OPTCAT.txt");
            if (byt != null) {
                try {
                    content = Utility.readString(byt);
                } catch (Exception e) {
                }
                // If the file is missing or readString throws, content stays null and nothing is
                // parsed, so that kind's category arrays remain null.
                if (content != null)
                    parseFUTCAT(content, opt);
            }
        } else {
            byte[] byt = CommonUtility.loadFile(activity, "common_FUTCATN.txt");
            if (byt != null) {
                try {
                    content = Utility.readString(byt);
                } catch (Exception e) {
                }
                if (content != null)
                    parseFUTCAT(content, opt);
            }
        }
    }

    /**
     * 取得Properties
     */
    private void onAttach() {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    /**
     * 建構元件
     */
    private void onCreate() {
        //列表兩欄總體長度
        int columnWidth = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6);

        //common position_type_item.xml內容列表的欄及高
        //列表高度
        commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);
        //市場代碼欄位寬度
        commonCodeColumnWidth = columnWidth / 4;
        //Alert的Icon的寬度
        commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
        //商品名稱寬度
        commonNameColumnWidth = columnWidth - commonCodeColumnWidth - commonIconWidth;

        // Invest-add mode takes its tab codes and names from config; otherwise they come from the
        // market menu, which varies with IsFromAlertSetting.
        if (bundle.getBoolean("FromInvestAdd")) {
            tabTypeSecondCodes = configProperties.getProperty("TW_Code_Invest").trim().split(",");
            tabTypeSecondNames = configProperties.getProperty("TW_Name_Invest").trim().split(",");
        } else {
            // Element 0 holds the comma-separated tab codes and element 1 the tab names; the two
            // lists are read at the same index, so they must line up.
            String[] arr = Utility.getMarketMenuInfoSearchType(activity, bundle.getBoolean("IsFromAlertSetting"));
            tabTypeSecondCodes = arr[0].split(",");
            tabTypeSecondNames = arr[1].split(",");
        }

        // One row per tab code; each row is filled below from that code's config keys.
        typeConentName = new String[tabTypeSecondCodes.length][];
        typeConentCode = new String[tabTypeSecondCodes.length][];
        if (bundle.getBoolean("FromInvestAdd")) {
            for (int i = 0; i < tabTypeSecondCodes.length; i++) {
                // In invest mode, tabs "01" and "02" drop the first entry of both lists; for
                // example, a name list "a,b,c" becomes {b,c}.
                if (tabTypeSecondCodes[i].equals("01") || tabTypeSecondCodes[i].equals("02")) {
                    String[] arr = configProperties.getProperty(tabTypeSecondCodes[i] + "_Name").split(",");
                    String[] arr1 = configProperties.getProperty(tabTypeSecondCodes[i] + "_Code").split(",");
                    // Both copies start at index 1 and take length − 1 items, so a one-entry
                    // property yields an empty list.
                    typeConentName[i] = new String[arr.length - 1];
                    typeConentCode[i] = new String[arr1.length - 1];
                    System.arraycopy(arr, 1, typeConentName[i], 0, typeConentName[i].length);
                    System.arraycopy(arr1, 1, typeConentCode[i], 0, typeConentCode[i].length);

                } else {
                    typeConentName[i] = configProperties.getProperty(tabTypeSecondCodes[i] + "_Name").split(",");
                    typeConentCode[i] = configProperties.getProperty(tabTypeSecondCodes[i] + "_Code").split(",");
                }
            }
        } else {
            for (int i = 0; i < tabTypeSecondCodes.length; i++) {
                // Every tab code needs both a "<code>_Name" and a "<code>_Code" property, because
                // getProperty returns null for a missing key and the split then fails.
                typeConentName[i] = configProperties.getProperty(tabTypeSecondCodes[i] + "_Name").split(",");
                typeConentCode[i] = configProperties.getProperty(tabTypeSecondCodes[i] + "_Code").split(",");
            }
        }

        // Must run after the loops above, because settypeName looks up names in the current tab's
        // full config lists; only the current tab is parsed.
        if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_FEATRUE)) {
            divide_opt_feature(false);
        } else if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_OPT)) {
            divide_opt_feature(true);
        }

    }

    /**
     * 建構View
     */
    private void onCreateView() {
        // This inflated layout, not the View itself, is what getView hands out.
        mType_ListView = activity.getLayoutInflater().inflate(
                R.layout.popupwindow_type_item_v3, null);

        //進度條最外層Layout
        progressBar = (FrameLayout) mType_ListView.findViewById(R.id.progress_bar_layout);
        // Semi-transparent backdrop, with the spinner sized to ratio width 36 in both directions.
        progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator
                .getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator
                .getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);

        // Both button rows are looked up once here; the Handler and setbtnColor use these fields
        // from now on.
        featureValueButton = (Button) mType_ListView.findViewById(R.id.search_type_feature_value);
        featureChangeButton = (Button) mType_ListView.findViewById(R.id.search_type_feature_change);
        featureStockButton = (Button) mType_ListView.findViewById(R.id.search_type_feature_stock);
        featureEtfButton = (Button) mType_ListView.findViewById(R.id.search_type_etf);

        optValueButton = (Button) mType_ListView.findViewById(R.id.search_type_opt_value);
        optChangeButton = (Button) mType_ListView.findViewById(R.id.search_type_opt_change);
        optStockButton = (Button) mType_ListView.findViewById(R.id.search_type_opt_stock);
        optEtfButton = (Button) mType_ListView.findViewById(R.id.search_type_opt_etf);
        // Each click only queues its message, so all list swaps and highlighting run in the
        // Handler callback.
        featureValueButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(SELTCT_FEA_VALUE);
            }
        });
        featureChangeButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(SELTCT_FEA_RATE);
            }
        });
        featureStockButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(SELTCT_FEA_STOCK);
            }
        });

        featureEtfButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(SELTCT_FEA_ETF);
            }
        });

        optValueButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(SELTCT_OPT_VALUE);
            }
        });
        optChangeButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(SELTCT_OPT_RATE);
            }
        });
        optStockButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(SELTCT_OPT_STOCK);
            }
        });

        optEtfButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(SELTCT_OPT_ETF);
            }
        });
        //左邊列表內容的Adapter
        typeListView = (ListView) mType_ListView.findViewById(R.id.type_listview);
        // The adapter shares this view's function and bundle.
        typeItemAdapter = new SpeedOrderTypeItemAdapter(activity, function, bundle);
        // For futures or options, the tab's full config lists are replaced by the Value category
        // before binding; if parsing did not run, the entries become null.
        if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_FEATRUE)) {
            typeConentName[currentTypeSecondTab] = Feature_Value;
            typeConentCode[currentTypeSecondTab] = Feature_Value_Code;
        } else if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_OPT)) {
            typeConentName[currentTypeSecondTab] = OPT_Value;
            typeConentCode[currentTypeSecondTab] = OPT_Value_Code;
        }

        // The adapter starts with the current tab's lists.
        typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);
        typeItemAdapter.setContentDataCode(typeConentCode[currentTypeSecondTab]);

        typeListView = (ListView) mType_ListView.findViewById(R.id.type_listview);
        //ListView的CacheColorHint設為透明
        typeListView.setCacheColorHint(0);
        //設定Adapter
        typeListView.setAdapter(typeItemAdapter);

        // Queued, so it runs after the constructor returns; it reloads the Value category and
        // highlights its button.
        if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_FEATRUE))
            handler.sendEmptyMessage(SELTCT_FEA_VALUE);
        else if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_OPT))
            handler.sendEmptyMessage(SELTCT_OPT_VALUE);
    }

    //解析選擇權或期貨
    private void parseFUTCAT(String content, boolean opt) {

        // Splits on CRLF and keeps the text after the first '='; a line without '=' is kept whole,
        // because indexOf gives −1 and the substring then starts at 0. For example, "K=A,B"
        // becomes "A,B".
        String arr[] = content.split("\r\n");
        for (int i = 0; i < arr.length; i++)
            arr[i] = arr[i].substring(arr[i].indexOf("=") + 1, arr[i].length());

        // Item names are looked up in the current tab's config lists.
        int index = currentTypeSecondTab;
        switch (opt == false ? 0 : 1) {
            case 0:
                // Each category line is split twice, once mapped to display names and once to
                // codes, so the two arrays stay the same length and order.
                Feature_Value = settypeName(arr[0].split(","), index, true);
                Feature_Rate = settypeName(arr[1].split(","), index, true);
                Feature_Stock = settypeName(arr[2].split(","), index, true);
                Feature_ETF = settypeName(arr[3].split(","), index, true);
                Feature_Value_Code = settypeName(arr[0].split(","), index, false);
                Feature_Rate_Code = settypeName(arr[1].split(","), index, false);
                Feature_Stock_Code = settypeName(arr[2].split(","), index, false);
                Feature_ETF_Code = settypeName(arr[3].split(","), index, false);
                break;
            case 1:
                OPT_Value = settypeName(arr[0].split(","), index, true);
                OPT_Rate = settypeName(arr[1].split(","), index, true);
                OPT_Stock = settypeName(arr[2].split(","), index, true);
                OPT_ETF = settypeName(arr[3].split(","), index, true);
                OPT_Value_Code = settypeName(arr[0].split(","), index, false);
                OPT_Rate_Code = settypeName(arr[1].split(","), index, false);
                OPT_Stock_Code = settypeName(arr[2].split(","), index, false);
                OPT_ETF_Code = settypeName(arr[3].split(","), index, false);
                break;
        }
    }

    /**
     * Resets all eight buttons to the unfocused background and A04 text colour, then styles only
     * bt as selected, so exactly one button looks active.
     */
    private void setbtnColor(Button bt) {
        featureValueButton.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
        featureChangeButton.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
        featureStockButton.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
        featureEtfButton.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
        optValueButton.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
        optChangeButton.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
        optStockButton.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);
        optEtfButton.setBackgroundResource(R.drawable.search_type_opt_feature_unfocused);

        // Each label is fitted to a quarter of the screen width at ratio text size 14.
        String str = (String) featureValueButton.getText();
        UICalculator.setAutoText(
                featureValueButton, str, (int) (UICalculator.getWidth(activity) / 4f) ,
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
        str = (String) featureChangeButton.getText();
        UICalculator.setAutoText(
                featureChangeButton, str, (int) (UICalculator.getWidth(activity) / 4f) ,
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
        str = (String) featureStockButton.getText();
        UICalculator.setAutoText(
                featureStockButton, str, (int) (UICalculator.getWidth(activity) / 4f) ,
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
        str = (String) featureEtfButton.getText();
        UICalculator.setAutoText(
                featureEtfButton, str, (int) (UICalculator.getWidth(activity) / 4f) ,
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));

        str = (String) optValueButton.getText();
        UICalculator.setAutoText(
                optValueButton, str, (int) (UICalculator.getWidth(activity) / 4f) ,
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
        str = (String) optChangeButton.getText();
        UICalculator.setAutoText(
                optChangeButton, str, (int) (UICalculator.getWidth(activity) / 4f) ,
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
        str = (String) optStockButton.getText();
        UICalculator.setAutoText(
                optStockButton, str, (int) (UICalculator.getWidth(activity) / 4f) ,
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
        str = (String) optEtfButton.getText();
        UICalculator.setAutoText(
                optEtfButton, str, (int) (UICalculator.getWidth(activity) / 4f) ,
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));

        // The selected button gets the focused background and Z06 text, with the same width and
        // size as the others.
        bt.setBackgroundResource(R.drawable.search_type_opt_fearture_btn);
        str = (String) bt.getText();
        UICalculator.setAutoText(
                bt, str, (int) (UICalculator.getWidth(activity) / 4f) ,
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
    }

    /**
     * Maps each code in arr to the matching entry of tab pos: its name when opt is true, or its
     * code otherwise. For example, with arr {"A","X"}, codes {"A","B"} and names {"Alpha","Beta"},
     * it returns {"Alpha","X"}. With opt false, the result always equals arr element by element.
     */
    private String[] settypeName(String[] arr, int pos, boolean opt) {
        String[] name = new String[arr.length];

        for (int i = 0; i < arr.length; i++) {
            // Scans the whole code list without stopping, so if a code appears more than once, the
            // last match wins.
            for (int j = 0; j < typeConentCode[pos].length; j++) {
                if (arr[i].equals(typeConentCode[pos][j])) {
                    if (opt == true) {
                        name[i] = typeConentName[pos][j];
                    } else {
                        name[i] = typeConentCode[pos][j];
                    }
                }
            }
            // A code not found in the tab's list is shown as its raw text.
            if (name[i] == null)
                name[i] = arr[i];

        }

        return name;
    }

    /**
     * Returns the layout inflated in onCreateView; the constructor has always run that method
     * first.
     */
    public View getView() {
        return mType_ListView;
    }

    /**
     * 更新UI
     *
     * @param index
     *            二階目錄要轉換的Index
     */
    public void updateUI(int index) {
        // Shows the current tab's stored name list and passes that tab index to the adapter.
        typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);
        typeItemAdapter.setIndex(currentTypeSecondTab);
        typeItemAdapter.notifyDataSetChanged();

        // Queued after the refresh; it picks the button row and, for futures or options, reloads
        // the Value category.
        handler.sendEmptyMessage(CHANGE_TAB);
    }
}
