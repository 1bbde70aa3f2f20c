/*
 * Builds a settings screen as a fragment with two tabs. The "preference" tab lists up to five
 * recently used setting groups; the "all" tab lists every group named in the config properties.
 * onCreate reads the group keys and item keys, sizes, skin colors, push items and the stored
 * recent-group list. onCreateView then calls createPreferenceAndAllItem, which clears the body and
 * runs createItems to build one labelled block per group. Row handlers save values to preferences
 * and DBUtility, call recordPreference to move the group to the front of the recent list, and send
 * navigation bundles through functionEventHandler. Push switches only change memory until
 * saveAlertMessageAndSystemAnnounce runs on back or view destruction.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.network.ManualIPSettingDialog;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.MobileAuth;
import com.drateto.network.DratetoSocket;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.SystemSettingMode;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.skin.object.SkinMode;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Uses context, activity, config, messageProperties, configProperties, functionEventHandler and
 * tipsViewList from BaseFragment, since this class declares none of them. The preference keys
 * "SYETEM_SETTING_CUSTOM_V2_TAB" and "isFirstIn" carry the selected tab and the choice of starting
 * tab from one visit to the next.
 */
public class SystemSettingCustomV2 extends BaseFragment {
    /**
     * Custom action bar view, inflated in onCreateView and handed to the compat action bar as its
     * custom view.
     */
    private View actionbar;
    /**
     * Root view returned by onCreateView. The phone dialogs also search it by tag to find the row
     * text they rewrite.
     */
    private View layout_2;
    /**
     * Its offset is read in onPause, restored in onResume, and reset to 0 whenever the user
     * switches tabs.
     */
    private ObservableScrollView scrollView;
    /**
     * The tab buttons carry the tags "TAB_PREFERENCE" and "TAB_ALL". These are the exact values
     * stored under the tab key, so a click handler can compare its own tag with the stored tab.
     */
    private Button btnPreference, btnAll;
    /**
     * Holds every category label and group block. It is emptied and refilled on each rebuild, and
     * the quote-mode tab handlers find their sibling tabs in it by tag.
     */
    private LinearLayout body;

    /**
     * Scroll offset in pixels. It survives recreation through the "scrollViewYPosition" entry of
     * the saved state bundle.
     */
    private int scrollViewYPosition;

    /**
     * Tab sizes set in onCreate. TAB_WIDTH is half the screen width, so the two tabs fill one row
     * side by side.
     */
    private int TAB_WIDTH;
    private int TAB_HEIGHT;
    private int TAB_FONT_SIZE;

    /**
     * Height and font size of each group's category label, set in onCreate from width-ratio units.
     */
    private int CATEGORY_HEIGHT;
    private int CATEGORY_FONT_SIZE;

    /**
     * ITEM_HEIGHT is the fixed height given to every row through body2LP. The hint font is smaller
     * than the item font because it fills the second line of two-line rows.
     */
    private int ITEM_HEIGHT;
    private int ITEM_FONT_SIZE;
    private int ITEM_HINT_FONT_SIZE;

    /**
     * Trailing row buttons are a quarter of the screen wide. Their labels are fitted to a quarter
     * width minus 10 ratio units.
     */
    private int BUTTON_WIDTH;
    private int BUTTON_HEIGHT;

    /**
     * Skin colors are resolved once in onCreate. After a theme change, rows built later by this
     * same instance still use the old values until the fragment is created again.
     */
    private int WHITE_COLOR;
    private int BLACK_COLOR;
    private int CYAN_COLOR;
    private int GRAY_COLOR;
    private int MODE_COLOR;

    /**
     * ALL_TITLE holds one key per group. Each key serves as a message key, as a view tag and as an
     * entry of preferenceArray. ALL_SUB_TITLE[i] holds the item keys of group i, and some entries
     * pack several options joined by "&".
     */
    private String[] ALL_TITLE;
    private String[][] ALL_SUB_TITLE;
    /**
     * Created again on every rebuild. It maps an item key to the index that createItems uses to
     * look up default values.
     */
    private SystemSettingMode mode;
    /**
     * Working copy of the push configuration. Switches edit it in memory, and
     * saveAlertMessageAndSystemAnnounce persists it.
     */
    private PushItems pushItems;

    private final String TAG = "SystemSettingCustomV2";
    private final boolean DEBUG = false;

    /**
     * Recent groups, newest first. They are stored comma-joined under
     * "SYSTEM_SETTING_PREFERENCE_TAB_GROUPS".
     */
    private ArrayList<String> preferenceArray; // 常用設定group
    private final int PREFEREBCE_MAX_COUNT = 5; // 常用設定group最大筆數
    /**
     * Kept beside preferenceArray rather than read from its size. It is set from the size in
     * onCreate and moved up or down in step with each add and remove in recordPreference.
     */
    private int preferenceMaxCurrentCount = 0; // 常用設定group目前筆數

    private boolean isFirstIn = true;

    /**
     * Parallel arrays in the order returned by getAllPushItem, so index k of every array describes
     * the same push item. Indexes 1 and 2 back the SystemSettingAlert and SYSTEM_ANNOUNCE
     * switches.
     */
    private class PushItems {
        public int count;
        public String[] type;
        public String[] name;
        public boolean[] open;
        public boolean[] canSetting;

        /**
         * Allocates every array at the given size. The booleans start false and the strings null
         * until onCreate copies the configured items in.
         */
        public void init(int size) {
            count = size;
            type = new String[count];
            name = new String[count];
            open = new boolean[count];
            canSetting = new boolean[count];
        }
    }

    /**
     * In all mode (isPreference false, arrayIndex -1), builds a label and a block for every group
     * in ALL_TITLE order. In preference mode, builds only the group whose key equals
     * preferenceArray[arrayIndex] and then stops. Because createPreferenceAndAllItem calls it once
     * per recent entry, the preference tab lists groups in recent-use order, and an entry matching
     * no group adds nothing.
     */
    private void createItems(boolean isPreference, int arrayIndex) {
        // The layout params are built once per call and shared by all views of the same kind, so
        // changing one of them changes every row that uses it.
        LinearLayout.LayoutParams categoryLPTab = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CATEGORY_HEIGHT);
        categoryLPTab.topMargin = (int) UICalculator.getRatioWidth(context, 5);
        categoryLPTab.leftMargin = (int) UICalculator.getRatioWidth(context, 10);

        LinearLayout.LayoutParams body1LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams body2LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ITEM_HEIGHT);
        body2LP.leftMargin = (int) UICalculator.getRatioWidth(context, 2);
        body2LP.rightMargin = (int) UICalculator.getRatioWidth(context, 2);

        // Weight 1 with zero width lets the text take whatever space the trailing button, switch
        // or arrow leaves in the row.
        LinearLayout.LayoutParams body2LPW = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        body2LPW.weight = (float) 1.0;
        body2LPW.leftMargin = (int) UICalculator.getRatioWidth(context, 10);

        // Same shape as body2LPW. It is given to the vertical title-and-hint container of two-line
        // rows.
        LinearLayout.LayoutParams body2LPW2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        body2LPW2.weight = (float) 1.0;
        body2LPW2.leftMargin = (int) UICalculator.getRatioWidth(context, 10);

        // Fixed-size trailing button, centred vertically, with 5-unit margins on top, bottom and
        // right.
        LinearLayout.LayoutParams body2LPWB = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
        body2LPWB.topMargin = (int) UICalculator.getRatioWidth(context, 5);
        body2LPWB.bottomMargin = (int) UICalculator.getRatioWidth(context, 5);
        body2LPWB.rightMargin = (int) UICalculator.getRatioWidth(context, 5);
        body2LPWB.gravity = Gravity.CENTER_VERTICAL;

        // A square arrow whose side is 48/3 = 16 ratio units.
        LinearLayout.LayoutParams arrowLPW = new LinearLayout.LayoutParams((int) (UICalculator.getRatioWidth(context, 48) / 3), (int) (UICalculator.getRatioWidth(context, 48) / 3));
        arrowLPW.rightMargin = (int) UICalculator.getRatioWidth(context, 10);

        LinearLayout.LayoutParams switchLPW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < ALL_TITLE.length; i++) // 大組group
        {
            boolean isExisted = false;
            // A group matches only when arrayIndex is valid and its key equals that recent entry.
            // In all mode isExisted stays false but nothing is skipped.
            if (isPreference) {
                if (arrayIndex > -1) {
                    if (ALL_TITLE[i].equals(preferenceArray.get(arrayIndex))) {
                        isExisted = true;
                    }
                }
            }

            if (isPreference && !isExisted)
                continue;

            TextView categoryTab = null;
            categoryTab = new TextView(context);
            categoryTab.setLayoutParams(categoryLPTab);
            categoryTab.setGravity(Gravity.CENTER_VERTICAL);
            // The label text is the group key looked up in the message properties. A missing key
            // gives an empty label rather than an error.
            UICalculator.setAutoText(categoryTab, messageProperties.getProperty(ALL_TITLE[i], ""), (int) UICalculator.getWidth(context), CATEGORY_FONT_SIZE, GRAY_COLOR);
            body.addView(categoryTab);
            LinearLayout body1 = new LinearLayout(context);
            body1.setOrientation(LinearLayout.VERTICAL);
            body1.setLayoutParams(body1LP);
            body1.setBackgroundColor(BLACK_COLOR);
            // The block is tagged with the group key, so a group's block can be found in body by
            // its name.
            body1.setTag(ALL_TITLE[i]);

            for (int j = 0; j < ALL_SUB_TITLE[i].length; j++) // 小組組item
            {
                // Index used below by getDefault and getDefault_Bool to supply default values when
                // nothing is stored.
                final int MODE_INDEX = mode.getMODE(ALL_SUB_TITLE[i][j]);
                LinearLayout body2 = new LinearLayout(context);
                body2.setOrientation(LinearLayout.HORIZONTAL);
                // The row tag joins the group and item keys with "_", for example
                // "SYSTEM_SETTING_V2_THEME_TITLE_BLACK_THEME".
                body2.setTag(ALL_TITLE[i] + "_" + ALL_SUB_TITLE[i][j]);
                body2.setBackgroundResource(R.drawable.item_system_setting_custom_v2_normal);
                body2.setGravity(Gravity.CENTER_VERTICAL);
                body2.setLayoutParams(body2LP);

                // Rows matched here get one-line text with no hint: every row of the mobile-auth,
                // phone, investment, announcement, theme and FingerTouch groups, plus the listed
                // items of the quote-column and system-info groups. Every other row takes the
                // title-and-hint layout further down. Trailing controls are chosen later and
                // separately, by group and item.
                if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE") || ALL_TITLE[i].equals("SYSTEM_SETTING_V2_CS_TEL_TITLE") || ALL_TITLE[i].equals("SYSTEM_SETTING_V2_ORDER_TEL_TITLE") || ALL_TITLE[i].equals("SYSTEM_SETTING_V2_SALE_TEL_TITLE") || ALL_TITLE[i].equals("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN") || ALL_TITLE[i].equals("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE") || ALL_TITLE[i].equals("SYSTEM_SETTING_V2_THEME_TITLE") || ALL_TITLE[i].equals("FingerTouch") || (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && ALL_SUB_TITLE[i][j].equals("ShowMode_0&ShowMode_1&ShowMode_2&ShowMode_3")) || (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && ALL_SUB_TITLE[i][j].equals("EASY_COLUMN&MUTIPLE_COLUMN")) || (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && ALL_SUB_TITLE[i][j].equals("DOWN_NEW_VERSION")) || (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && ALL_SUB_TITLE[i][j].equals("SOFTWARE_SERVICE_PROTOCAL")) || (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && ALL_SUB_TITLE[i][j].equals("OfflinePushDescription")) || (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && ALL_SUB_TITLE[i][j].equals("PATENT"))) {
                    TextView tv;
                    tv = new TextView(context);
                    // Tagged with the item key. The phone dialogs find this text view through that
                    // tag and overwrite its text.
                    tv.setTag(ALL_SUB_TITLE[i][j]);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    // The packed entry splits on "&" into two half-width labels separated by a
                    // "|". Each label is tagged with its own part, for example "EASY_COLUMN" and
                    // "MUTIPLE_COLUMN".
                    if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && ALL_SUB_TITLE[i][j].equals("EASY_COLUMN&MUTIPLE_COLUMN")) {
                        {
                            // 易操作|多股比較
                            UICalculator.setAutoText(tv, messageProperties.getProperty(ALL_SUB_TITLE[i][j].split("&")[0], ""), (int) (UICalculator.getWidth(context) / 2), ITEM_FONT_SIZE, WHITE_COLOR);
                            tv.setGravity(Gravity.CENTER);
                            tv.setTag(ALL_SUB_TITLE[i][j].split("&")[0]);
                            body2.addView(tv, body2LPW);
                            TextView tmpTV = new TextView(context);
                            tmpTV.setText("|");
                            tmpTV.setTextColor(WHITE_COLOR);
                            body2.addView(tmpTV);
                            TextView multipleTV = new TextView(context);
                            multipleTV.setGravity(Gravity.CENTER);
                            multipleTV.setTag(ALL_SUB_TITLE[i][j].split("&")[1]);
                            UICalculator.setAutoText(multipleTV, messageProperties.getProperty(ALL_SUB_TITLE[i][j].split("&")[1], ""), (int) (UICalculator.getWidth(context) / 2), ITEM_FONT_SIZE, WHITE_COLOR);
                            body2.addView(multipleTV, body2LPW);

                            CommonUtility.switchFinanceModeBooleanToInt(context);

                            SharePreferenceManager prefs = new SharePreferenceManager(context);
                            prefs.loadPreference();
                            // With FinanceListMode 0 the second label is cyan, and with 1 the
                            // first label is cyan. Any other value leaves both white. No click
                            // handler is set on these labels here.
                            int _mode = prefs.getInt("FinanceListMode", 0);

                            if (_mode == 0) {
                                tv.setTextColor(WHITE_COLOR);
                                multipleTV.setTextColor(CYAN_COLOR);
                            } else if (_mode == 1) {
                                tv.setTextColor(CYAN_COLOR);
                                multipleTV.setTextColor(WHITE_COLOR);
                            }
                        }
                    } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && ALL_SUB_TITLE[i][j].equals("ShowMode_0&ShowMode_1&ShowMode_2&ShowMode_3")) {
                        // Weight 1 with zero width, shared by the four mode tabs so they split the
                        // row evenly.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.weight = (float) 1.0;

                        // 仿專業|傳統報價|五檔報價|十檔報價
                        // 四個頁籤同在一列 (列尾還有箭頭)：字依四分之一格的寬縮小，不是三分之一
                        TextView mode0TV = new TextView(context);
                        {
                            // 仿專業
                            UICalculator.setAutoText(mode0TV, messageProperties.getProperty(ALL_SUB_TITLE[i][j].split("&")[0], ""), (int) (UICalculator.getWidth(context) / 4 - UICalculator.getRatioWidth(context, 10)), ITEM_FONT_SIZE, WHITE_COLOR);
                            mode0TV.setGravity(Gravity.CENTER);
                            mode0TV.setTag("ShowMode_0");
                            // Selects show mode 0. The tab itself turns MODE_COLOR on the pressed
                            // background and the other three return to normal, each lookup skipped
                            // if the tab is not found. Mode 0 is then stored. If the in-memory
                            // mode was not already 0, a SystemSettingCustom event with Back false
                            // reloads the screen; for example, going from 2 to 0 reloads, and 0 to
                            // 0 only stores again.
                            mode0TV.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String tag = "SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE";
                                    recordPreference(tag);
                                    TextView v1 = (TextView) body.findViewWithTag("ShowMode_0");
                                    if (v1 != null) {
                                        v1.setTextColor(MODE_COLOR);
                                        v1.setBackgroundResource(R.drawable.bg_mode_pressed);
                                    }

                                    v1 = (TextView) body.findViewWithTag("ShowMode_1");
                                    if (v1 != null) {
                                        v1.setTextColor(WHITE_COLOR);
                                        v1.setBackgroundResource(R.drawable.bg_mode_normal);
                                    }

                                    v1 = (TextView) body.findViewWithTag("ShowMode_2");
                                    if (v1 != null) {
                                        v1.setTextColor(WHITE_COLOR);
                                        v1 = (TextView) body.findViewWithTag("ShowMode_2");
                                        v1.setBackgroundResource(R.drawable.bg_mode_normal);
                                    }
                                    v1 = (TextView) body.findViewWithTag("ShowMode_3");
                                    if (v1 != null) {
                                        v1.setTextColor(WHITE_COLOR);
                                        v1 = (TextView) body.findViewWithTag("ShowMode_3");
                                        v1.setBackgroundResource(R.drawable.bg_mode_normal);
                                    }

                                    final SharePreferenceManager manager = new SharePreferenceManager(context);
                                    manager.loadPreference();
                                    // The test uses the in-memory CommonInfo.showMode, not the
                                    // stored value read through the manager.
                                    int showMode = CommonInfo.showMode;
                                    if (showMode != 0) {
                                        manager.putInt("ShowMode", 0);
                                        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;

                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "SystemSettingCustom");
                                        // config is created if absent so the Back flag can be
                                        // placed in it. The same bundle is then passed as the
                                        // event's Config.
                                        if (config == null) {
                                            config = new Bundle();
                                        }
                                        config.putBoolean("Back", false);
                                        bundle.putBundle("Config", config);
                                        functionEventHandler.doFunctionEvent(bundle);
                                    } else {
                                        manager.putInt("ShowMode", 0);
                                        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
                                    }
                                }
                            });
                            body2.addView(mode0TV, layoutParams);
                        } // 仿專業

                        TextView mode1TV = new TextView(context);
                        {
                            // 傳統報價
                            UICalculator.setAutoText(mode1TV, messageProperties.getProperty(ALL_SUB_TITLE[i][j].split("&")[1], ""), (int) (UICalculator.getWidth(context) / 4 - UICalculator.getRatioWidth(context, 10)), ITEM_FONT_SIZE, WHITE_COLOR);
                            mode1TV.setGravity(Gravity.CENTER);
                            mode1TV.setTag("ShowMode_1");
                            // Selects show mode 1. The screen reloads only when the in-memory mode
                            // was 3; for example, 3 to 1 reloads, while 0 to 1 or 2 to 1 only
                            // stores and updates memory.
                            mode1TV.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String tag = "SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE";
                                    recordPreference(tag);
                                    TextView v1 = (TextView) body.findViewWithTag("ShowMode_0");
                                    if (v1 != null) {
                                        v1.setTextColor(WHITE_COLOR);
                                        v1 = (TextView) body.findViewWithTag("ShowMode_0");
                                        v1.setBackgroundResource(R.drawable.bg_mode_normal);
                                    }
                                    v1 = (TextView) body.findViewWithTag("ShowMode_1");
                                    if (v1 != null) {
                                        v1.setTextColor(MODE_COLOR);
                                        v1.setBackgroundResource(R.drawable.bg_mode_pressed);
                                    }

                                    v1 = (TextView) body.findViewWithTag("ShowMode_2");
                                    if (v1 != null) {
                                        v1.setTextColor(WHITE_COLOR);
                                        v1 = (TextView) body.findViewWithTag("ShowMode_2");
                                        v1.setBackgroundResource(R.drawable.bg_mode_normal);
                                    }
                                    v1 = (TextView) body.findViewWithTag("ShowMode_3");
                                    if (v1 != null) {
                                        v1.setTextColor(WHITE_COLOR);
                                        v1 = (TextView) body.findViewWithTag("ShowMode_3");
                                        v1.setBackgroundResource(R.drawable.bg_mode_normal);
                                    }

                                    final SharePreferenceManager manager = new SharePreferenceManager(context);
                                    manager.loadPreference();
                                    int showMode = CommonInfo.showMode;
                                    if (showMode == 3) {
                                        manager.putInt("ShowMode", 1);
                                        CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;

                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "SystemSettingCustom");
                                        if (config == null) {
                                            config = new Bundle();
                                        }
                                        config.putBoolean("Back", false);
                                        bundle.putBundle("Config", config);
                                        functionEventHandler.doFunctionEvent(bundle);
                                    } else {
                                        manager.putInt("ShowMode", 1);
                                        CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
                                    }
                                }
                            });
                            body2.addView(mode1TV, layoutParams);
                        } // 傳統報價

                        TextView mode2TV = new TextView(context);
                        {
                            // 五檔報價
                            UICalculator.setAutoText(mode2TV, messageProperties.getProperty(ALL_SUB_TITLE[i][j].split("&")[2], ""), (int) (UICalculator.getWidth(context) / 4 - UICalculator.getRatioWidth(context, 10)), ITEM_FONT_SIZE, WHITE_COLOR);
                            mode2TV.setGravity(Gravity.CENTER);
                            mode2TV.setTag("ShowMode_2");
                            // Selects show mode 2, with the same rule as mode 1: a reload happens
                            // only when leaving mode 3.
                            mode2TV.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String tag = "SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE";
                                    recordPreference(tag);
                                    TextView v1 = (TextView) body.findViewWithTag("ShowMode_0");
                                    if (v1 != null) {
                                        v1.setTextColor(WHITE_COLOR);
                                        v1 = (TextView) body.findViewWithTag("ShowMode_0");
                                        v1.setBackgroundResource(R.drawable.bg_mode_normal);
                                    }
                                    v1 = (TextView) body.findViewWithTag("ShowMode_1");
                                    if (v1 != null) {
                                        v1.setTextColor(WHITE_COLOR);
                                        v1.setBackgroundResource(R.drawable.bg_mode_normal);
                                    }

                                    v1 = (TextView) body.findViewWithTag("ShowMode_2");
                                    if (v1 != null) {
                                        v1.setTextColor(MODE_COLOR);
                                        v1 = (TextView) body.findViewWithTag("ShowMode_2");
                                        v1.setBackgroundResource(R.drawable.bg_mode_pressed);
                                    }
                                    v1 = (TextView) body.findViewWithTag("ShowMode_3");
                                    if (v1 != null) {
                                        v1.setTextColor(WHITE_COLOR);
                                        v1 = (TextView) body.findViewWithTag("ShowMode_3");
                                        v1.setBackgroundResource(R.drawable.bg_mode_normal);
                                    }

                                    final SharePreferenceManager manager = new SharePreferenceManager(context);
                                    manager.loadPreference();
                                    int showMode = CommonInfo.showMode;
                                    if (showMode == 3) {
                                        manager.putInt("ShowMode", 2);
                                        CommonInfo.showMode = CommonInfo.SHOW_MODE_DOUBLE_WINDOW;

                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "SystemSettingCustom");
                                        if (config == null) {
                                            config = new Bundle();
                                        }
                                        config.putBoolean("Back", false);
                                        bundle.putBundle("Config", config);
                                        functionEventHandler.doFunctionEvent(bundle);
                                    } else {
                                        manager.putInt("ShowMode", 2);
                                        CommonInfo.showMode = CommonInfo.SHOW_MODE_DOUBLE_WINDOW;
                                    }
                                }
                            });
                            body2.addView(mode2TV, layoutParams);
                        } // 五檔報價

                        TextView mode3TV = new TextView(context);
                        {
                            // 十檔報價
                            UICalculator.setAutoText(mode3TV, messageProperties.getProperty(ALL_SUB_TITLE[i][j].split("&")[3], ""), (int) (UICalculator.getWidth(context) / 4 - UICalculator.getRatioWidth(context, 10)), ITEM_FONT_SIZE, WHITE_COLOR);
                            mode3TV.setGravity(Gravity.CENTER);
                            mode3TV.setTag("ShowMode_3");
                            // Selects show mode 3. It reloads whenever the previous in-memory mode
                            // was anything other than 3, which mirrors the rule of the mode 1 and
                            // mode 2 tabs.
                            mode3TV.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String tag = "SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE";
                                    recordPreference(tag);
                                    TextView v1 = (TextView) body.findViewWithTag("ShowMode_0");
                                    if (v1 != null) {
                                        v1.setTextColor(WHITE_COLOR);
                                        v1 = (TextView) body.findViewWithTag("ShowMode_0");
                                        v1.setBackgroundResource(R.drawable.bg_mode_normal);
                                    }
                                    v1 = (TextView) body.findViewWithTag("ShowMode_1");
                                    if (v1 != null) {
                                        v1.setTextColor(WHITE_COLOR);
                                        v1.setBackgroundResource(R.drawable.bg_mode_normal);
                                    }

                                    v1 = (TextView) body.findViewWithTag("ShowMode_2");
                                    if (v1 != null) {
                                        v1.setTextColor(WHITE_COLOR);
                                        v1 = (TextView) body.findViewWithTag("ShowMode_2");
                                        v1.setBackgroundResource(R.drawable.bg_mode_normal);
                                    }
                                    v1 = (TextView) body.findViewWithTag("ShowMode_3");
                                    if (v1 != null) {
                                        v1.setTextColor(MODE_COLOR);
                                        v1 = (TextView) body.findViewWithTag("ShowMode_3");
                                        v1.setBackgroundResource(R.drawable.bg_mode_pressed);
                                    }

                                    final SharePreferenceManager manager = new SharePreferenceManager(context);
                                    manager.loadPreference();
                                    int showMode = CommonInfo.showMode;
                                    if (showMode != 3) {
                                        manager.putInt("ShowMode", 3);
                                        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;

                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "SystemSettingCustom");
                                        if (config == null) {
                                            config = new Bundle();
                                        }
                                        config.putBoolean("Back", false);
                                        bundle.putBundle("Config", config);
                                        functionEventHandler.doFunctionEvent(bundle);
                                    } else {
                                        manager.putInt("ShowMode", 3);
                                        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
                                    }
                                }
                            });
                            body2.addView(mode3TV, layoutParams);
                        } // 十檔報價

                        // 依目前儲存的ShowMode標示選取狀態
                        SharePreferenceManager manager = new SharePreferenceManager(context);
                        manager.loadPreference();
                        if (manager.getInt("ShowMode", 1) == 0) {
                            mode0TV.setTextColor(MODE_COLOR);
                            mode0TV.setBackgroundResource(R.drawable.bg_mode_pressed);
                            mode1TV.setTextColor(WHITE_COLOR);
                            mode1TV.setBackgroundResource(R.drawable.bg_mode_normal);
                            mode2TV.setTextColor(WHITE_COLOR);
                            mode2TV.setBackgroundResource(R.drawable.bg_mode_normal);
                            mode3TV.setTextColor(WHITE_COLOR);
                            mode3TV.setBackgroundResource(R.drawable.bg_mode_normal);
                        } else if (manager.getInt("ShowMode", 1) == 1) {
                            mode0TV.setTextColor(WHITE_COLOR);
                            mode0TV.setBackgroundResource(R.drawable.bg_mode_normal);
                            mode1TV.setTextColor(MODE_COLOR);
                            mode1TV.setBackgroundResource(R.drawable.bg_mode_pressed);
                            mode2TV.setTextColor(WHITE_COLOR);
                            mode2TV.setBackgroundResource(R.drawable.bg_mode_normal);
                            mode3TV.setTextColor(WHITE_COLOR);
                            mode3TV.setBackgroundResource(R.drawable.bg_mode_normal);
                        } else if (manager.getInt("ShowMode", 1) == 2) {
                            mode0TV.setTextColor(WHITE_COLOR);
                            mode0TV.setBackgroundResource(R.drawable.bg_mode_normal);
                            mode1TV.setTextColor(WHITE_COLOR);
                            mode1TV.setBackgroundResource(R.drawable.bg_mode_normal);
                            mode2TV.setTextColor(MODE_COLOR);
                            mode2TV.setBackgroundResource(R.drawable.bg_mode_pressed);
                            mode3TV.setTextColor(WHITE_COLOR);
                            mode3TV.setBackgroundResource(R.drawable.bg_mode_normal);
                        } else if (manager.getInt("ShowMode", 1) == 3) {
                            mode0TV.setTextColor(WHITE_COLOR);
                            mode0TV.setBackgroundResource(R.drawable.bg_mode_normal);
                            mode1TV.setTextColor(WHITE_COLOR);
                            mode1TV.setBackgroundResource(R.drawable.bg_mode_normal);
                            mode2TV.setTextColor(WHITE_COLOR);
                            mode2TV.setBackgroundResource(R.drawable.bg_mode_normal);
                            mode3TV.setTextColor(MODE_COLOR);
                            mode3TV.setBackgroundResource(R.drawable.bg_mode_pressed);
                        }

                        // show fixed layout mode block
                        if (!CommonInfo.developShowMode.equals("99") && CommonInfo.showMultiMode != null && CommonInfo.showMultiMode.length > 1) {
                            mode0TV.setVisibility(View.GONE);
                            mode1TV.setVisibility(View.GONE);
                            mode2TV.setVisibility(View.GONE);
                            mode3TV.setVisibility(View.GONE);

                            for (int ii = 0; ii < CommonInfo.showMultiMode.length; ii++) {
                                if (CommonInfo.showMultiMode[ii] == 0) {
                                    mode0TV.setVisibility(View.VISIBLE);
                                }
                                if (CommonInfo.showMultiMode[ii] == 1) {
                                    mode1TV.setVisibility(View.VISIBLE);
                                }
                                if (CommonInfo.showMultiMode[ii] == 2) {
                                    mode2TV.setVisibility(View.VISIBLE);
                                }
                                if (CommonInfo.showMultiMode[ii] == 3) {
                                    mode3TV.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (!CommonInfo.developShowMode.equals("99")) {
                            body2.setVisibility(View.GONE);
                        }
                    } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE")) {
                        {
                            // 行動認證
                            UICalculator.setAutoText(tv, MobileAuth.getUniquePhone(), (int) (UICalculator.getWidth(context) / 2), ITEM_FONT_SIZE, WHITE_COLOR);
                            body2.addView(tv, body2LPW);
                        }
                    } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_CS_TEL_TITLE")) {
                        {
                            // 客服電話
                            UICalculator.setAutoText(tv, configProperties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL"), (int) (UICalculator.getWidth(context) / 2), ITEM_FONT_SIZE, WHITE_COLOR);
                            body2.addView(tv, body2LPW);
                        }
                    } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_ORDER_TEL_TITLE")) {
                        {
                            // 委託交易
                            final SharePreferenceManager manager = new SharePreferenceManager(context);
                            manager.loadPreference();
                            UICalculator.setAutoText(tv, manager.getString("OrderTel", configProperties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL")), (int) (UICalculator.getWidth(context) / 2), ITEM_FONT_SIZE, WHITE_COLOR);
                            body2.addView(tv, body2LPW);
                        }
                    } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_SALE_TEL_TITLE")) {
                        {
                            // 業務員
                            final SharePreferenceManager manager = new SharePreferenceManager(context);
                            manager.loadPreference();
                            UICalculator.setAutoText(tv, manager.getString("SaleTel", messageProperties.getProperty("NO_SETTING", "")), (int) (UICalculator.getWidth(context) / 2), ITEM_FONT_SIZE, WHITE_COLOR);
                            body2.addView(tv, body2LPW);
                        }
                    } else {
                        // Other one-line rows show the item key's message text, fitted to three
                        // quarters of the screen width. The item key then decides the click
                        // action.
                        UICalculator.setAutoText(tv, messageProperties.getProperty(ALL_SUB_TITLE[i][j], ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_FONT_SIZE, WHITE_COLOR);
                        body2.addView(tv, body2LPW);
                        if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE")) {
                            if (ALL_SUB_TITLE[i][j].equals("DOWN_NEW_VERSION")) {
                                {
                                    // 下載最新版本(alert dialog)
                                    body2.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
                                                recordPreference("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                                ToastUtility.showMessage(context, "本功能尚未實作");
                                            } else {
                                                recordPreference("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                                DialogUtility.showTwoButtonAlertDialog(context, messageProperties.getProperty("SYSTEM_SETTING_CUSTOM_DOWNLOAD_NEWEST_VERSION_MESSAGE", ""), messageProperties.getProperty("CONFIRM", ""), new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        SharePreferenceManager manager = new SharePreferenceManager(context);
                                                        manager.loadPreference();
                                                        manager.putString("DownloadSystem", CommonInfo.getVersionName());
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getVersionUpdateUrl(context)));
                                                        startActivity(intent);
                                                        System.exit(0);
                                                        activity.finish();
                                                    }
                                                }, messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                            }
                                        }
                                    });
                                }
                            } else if (ALL_SUB_TITLE[i][j].equals("SOFTWARE_SERVICE_PROTOCAL")) {
                                {
                                    // 台灣證券軟體服務協定(有新Fragment)
                                    body2.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            recordPreference("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "SYSTEM_AGREEMENT");
                                            Bundle tmpBundle = new Bundle();
                                            tmpBundle.putString("functionName", messageProperties.getProperty("SYSTEM_AGREEMENT"));
                                            tmpBundle.putString("functionID", "SYSTEM_AGREEMENT");
                                            bundle.putBundle("Config", tmpBundle);
                                            functionEventHandler.doFunctionEvent(bundle);
                                        }
                                    });
                                }
                            } else if (ALL_SUB_TITLE[i][j].equals("OfflinePushDescription")) {
                                {
                                    // 功能說明(有新Fragment)
                                    body2.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            recordPreference("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "OfflinePushDescription");
                                            Bundle tmpBundle = new Bundle();
                                            tmpBundle.putString("functionName", messageProperties.getProperty("OfflinePushDescription"));
                                            tmpBundle.putString("functionID", "OfflinePushDescription");
                                            bundle.putBundle("Config", tmpBundle);
                                            functionEventHandler.doFunctionEvent(bundle);
                                        }
                                    });
                                }
                            } else if (ALL_SUB_TITLE[i][j].equals("PATENT")) {
                                {
                                    // 專利資訊(有新Fragment)
                                    body2.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            recordPreference("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "PATENT");
                                            Bundle tmpBundle = new Bundle();
                                            tmpBundle.putString("functionName", messageProperties.getProperty("PATENT"));
                                            tmpBundle.putString("functionID", "PATENT");
                                            bundle.putBundle("Config", tmpBundle);
                                            functionEventHandler.doFunctionEvent(bundle);
                                        }
                                    });
                                }
                            }
                        } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN")) {
                            // The two investment rows raise their events without a Config bundle,
                            // so the target gets no title or ID from here.
                            if (ALL_SUB_TITLE[i][j].equals("InvestUnrealizeColumn")) {
                                {
                                    // 投資試算尚未已實現損益試算(有新Fragment)
                                    body2.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            recordPreference("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "InvestUnrealizeColumn");
                                            functionEventHandler.doFunctionEvent(bundle);
                                        }
                                    });
                                }
                            } else if (ALL_SUB_TITLE[i][j].equals("InvestRealizeColumn")) {
                                {
                                    // 投資試算已實現損益試算(有新Fragment)
                                    body2.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            recordPreference("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "InvestRealizeColumn");
                                            functionEventHandler.doFunctionEvent(bundle);
                                        }
                                    });
                                }
                            }
                        } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE")) {
                            // The two announcement rows raise events named after their item keys,
                            // with the same key as functionID and its message text as
                            // functionName.
                            if (ALL_SUB_TITLE[i][j].equals("L_MB_MTK1")) {
                                {
                                    // 社長的話(有新Fragment)
                                    body2.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            recordPreference("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "L_MB_MTK1");
                                            Bundle tmpBundle = new Bundle();
                                            tmpBundle.putString("functionName", messageProperties.getProperty("L_MB_MTK1"));
                                            tmpBundle.putString("functionID", "L_MB_MTK1");
                                            bundle.putBundle("Config", tmpBundle);
                                            functionEventHandler.doFunctionEvent(bundle);
                                        }
                                    });
                                }
                            } else if (ALL_SUB_TITLE[i][j].equals("L_MB_MTK2")) {
                                {
                                    // 最新消息(有新Fragment)
                                    body2.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            recordPreference("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "L_MB_MTK2");
                                            Bundle tmpBundle = new Bundle();
                                            tmpBundle.putString("functionName", messageProperties.getProperty("L_MB_MTK2"));
                                            tmpBundle.putString("functionID", "L_MB_MTK2");
                                            bundle.putBundle("Config", tmpBundle);
                                            functionEventHandler.doFunctionEvent(bundle);
                                        }
                                    });
                                }
                            }
                        } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_THEME_TITLE")) {
                            // Applies the black skin only when the stored theme differs. Because
                            // the default is MTK_BLACK, tapping black with nothing stored does
                            // nothing. A real change stores the theme, sets the skin and raises
                            // SystemSettingCustom with Back false to reload.
                            if (ALL_SUB_TITLE[i][j].equals("BLACK_THEME")) {
                                {
                                    // 黑色風格設定
                                    body2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            recordPreference("SYSTEM_SETTING_V2_THEME_TITLE");

                                            SharePreferenceManager manager = new SharePreferenceManager(context);
                                            manager.loadPreference();
                                            if (manager.getInt("SystemSettingTheme", SkinMode.MTK_BLACK) != SkinMode.MTK_BLACK) {
                                                manager.putInt("SystemSettingTheme", SkinMode.MTK_BLACK);
                                                CommonInfo.setSkinMode(SkinMode.MTK_BLACK);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("FunctionType", "EventManager");
                                                bundle.putString("FunctionEvent", "SystemSettingCustom");
                                                if (config == null) {
                                                    config = new Bundle();
                                                }
                                                config.putBoolean("Back", false);
                                                bundle.putBundle("Config", config);
                                                functionEventHandler.doFunctionEvent(bundle);
                                            }
                                        }
                                    });
                                }
                            } else {
                                {
                                    // 白色風格設定
                                    body2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            recordPreference("SYSTEM_SETTING_V2_THEME_TITLE");

                                            SharePreferenceManager manager = new SharePreferenceManager(context);
                                            manager.loadPreference();
                                            if (manager.getInt("SystemSettingTheme", SkinMode.MTK_BLACK) != SkinMode.MTK_WHITE) {
                                                manager.putInt("SystemSettingTheme", SkinMode.MTK_WHITE);
                                                CommonInfo.setSkinMode(SkinMode.MTK_WHITE);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("FunctionType", "EventManager");
                                                bundle.putString("FunctionEvent", "SystemSettingCustom");
                                                if (config == null) {
                                                    config = new Bundle();
                                                }
                                                config.putBoolean("Back", false);
                                                bundle.putBundle("Config", config);
                                                functionEventHandler.doFunctionEvent(bundle);
                                            }
                                        }
                                    });
                                }
                            }
                        } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_CHARGE_TITLE")) {
                            {
                                // 收費設定(有新Fragment)
                                body2.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        recordPreference("SYSTEM_SETTING_V2_CHARGE_TITLE");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "Charge");
                                        Bundle tmpBundle = new Bundle();
                                        tmpBundle.putString("functionName", messageProperties.getProperty("SYSTEM_SETTING_V2_CHARGE_TITLE"));
                                        tmpBundle.putString("functionID", "Charge");
                                        bundle.putBundle("Config", tmpBundle);
                                        functionEventHandler.doFunctionEvent(bundle);
                                    }
                                });
                            }
                        } else if (ALL_TITLE[i].equals("FingerTouch")) {
                            // Unlike most rows, tapping FingerTouchAccount does not call
                            // recordPreference, so this group never enters the recent list through
                            // this row.
                            if (ALL_SUB_TITLE[i][j].equals("FingerTouchAccount")) {
                                {
                                    body2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "FingerTouchAccount");
                                            functionEventHandler.doFunctionEvent(bundle);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } else {
                    // 項目名稱與下方提示文字
                    LinearLayout textLayout = new LinearLayout(context);
                    textLayout.setOrientation(LinearLayout.VERTICAL);
                    textLayout.setLayoutParams(body2LPW2);
                    textLayout.setBackgroundColor(Color.TRANSPARENT);
                    TextView titleTV = new TextView(context);
                    titleTV.setTag(ALL_SUB_TITLE[i][j]);
                    UICalculator.setAutoText(titleTV, messageProperties.getProperty(ALL_SUB_TITLE[i][j], ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_FONT_SIZE, WHITE_COLOR);
                    titleTV.setGravity(Gravity.CENTER_VERTICAL);
                    textLayout.addView(titleTV);
                    TextView hintTV = new TextView(context);
                    hintTV.setTag(ALL_SUB_TITLE[i][j] + "hint");
                    hintTV.setGravity(Gravity.CENTER_VERTICAL);
                    textLayout.addView(hintTV);
                    if (ALL_SUB_TITLE[i][j].equals("EXCUTE")) {
                        UICalculator.setAutoText(hintTV, messageProperties.getProperty("SYSTEM_SETTING_V2_EXCUTE_HINT", ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("ChargeV2")) {
                        SharePreferenceManager manager = new SharePreferenceManager(context);
                        manager.loadPreference();
                        manager.getString("Charge", "INTERNET");
                        messageProperties.getProperty("INTERNET");
                        String[] chargeTypes = configProperties.getProperty("CHARGE_TYPE", "").split(",");
                        int chargeType;
                        if (DBUtility.loadData(context, "charge") != null && !DBUtility.loadData(context, "charge").equals("")) {
                            chargeType = Integer.parseInt(DBUtility.loadData(context, "charge"));
                        } else {
                            chargeType = 0;
                        }
                        String chargeText;
                        if (chargeType >= 1 && chargeType <= 5) {
                            chargeText = chargeTypes[chargeType];
                        } else {
                            chargeText = chargeTypes[0];
                        }
                        UICalculator.setAutoText(hintTV, chargeText, (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("FinanceListColumn")) {
                        UICalculator.setAutoText(hintTV, messageProperties.getProperty("SYSTEM_SETTING_V2_SORT_COLUMN_HINT", ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("FinanceKBar")) {
                        UICalculator.setAutoText(hintTV, messageProperties.getProperty("SYSTEM_SETTING_V2_K_BAR_HINT", ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("FinanceInOut")) {
                        UICalculator.setAutoText(hintTV, messageProperties.getProperty("SYSTEM_SETTING_V2_IN_OUT_BAR_HINT", ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("FlashingItemNameSetting")) {
                        UICalculator.setAutoText(hintTV, messageProperties.getProperty("SYSTEM_SETTING_V2_NAME_HINT", ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("StockDescriptionTagSetting")) {
                        UICalculator.setAutoText(hintTV, messageProperties.getProperty("SYSTEM_SETTING_V2_STATUS_HINT", ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("StockDetailLayoutEdit")) {
                        UICalculator.setAutoText(hintTV, messageProperties.getProperty("SYSTEM_SETTING_V2_STOCK_DETAIL_LAYOUT_EDIT_HINT", ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("Screen")) {
                        UICalculator.setAutoText(hintTV, messageProperties.getProperty("SYSTEM_SETTING_V2_SCREEN_HINT", ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("OfflinePushSetting")) {
                        UICalculator.setAutoText(hintTV, messageProperties.getProperty("SYSTEM_SETTING_V2_OFFLINE_HINT", ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("SystemSettingAlert")) {
                        UICalculator.setAutoText(hintTV, messageProperties.getProperty("SYSTEM_SETTING_V2_ALERT_HINT", ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("SYSTEM_ANNOUNCE")) {
                        UICalculator.setAutoText(hintTV, messageProperties.getProperty("SYSTEM_SETTING_V2_SYSTEM_ANNOUNCE_HINT", ""), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("PRODUCT_NAME")) {
                        // Shows the app name from the string resources, not from the message
                        // properties.
                        UICalculator.setAutoText(hintTV, context.getString(R.string.app_name), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("Version")) {
                        UICalculator.setAutoText(hintTV, CommonInfo.getSN(), (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("LOGIN_ACCOUNT")) {
                        UICalculator.setAutoText(hintTV, CommonInfo.uniqueID, (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("USE_DEADLINE")) {
                        UICalculator.setAutoText(hintTV, "--", (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("CONNECT_HOST")) {
                        // 各連線主機IP末兩碼
                        NetworkManager networkManager = NetworkManager.getInstance();
                        DratetoSocket[] sockets = networkManager.getAllDratetoSocket();
                        StringBuilder hosts = new StringBuilder();
                        for (DratetoSocket socket : sockets) {
                            hosts.append(networkManager.getURLLastTwoNumber(socket.currentIP));
                            hosts.append("/");
                        }
                        UICalculator.setAutoText(hintTV, hosts.toString(), (int) (UICalculator.getWidth(context) - UICalculator.getRatioWidth(context, 14)), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    } else if (ALL_SUB_TITLE[i][j].equals("NETWORK_PACKAGE")) {
                        // 網路封包量換算成適當單位
                        String[] units = {"B", "KB", "MB", "GB", "TB"};
                        double packetSize = NetworkManager.getInstance().totalPacket;
                        int unitIndex = 0;
                        for (; packetSize > 1024.0 && unitIndex < 4; packetSize /= 1024.0, unitIndex++) {
                        }
                        UICalculator.setAutoText(hintTV, String.format("%1$.2f", Double.valueOf(packetSize)) + units[unitIndex], (int) (UICalculator.getWidth(context) * 3 / 4), ITEM_HINT_FONT_SIZE, GRAY_COLOR);
                    }
                    body2.addView(textLayout);
                }

                // Picks the trailing control from the group and item: buttons for the mobile and
                // phone groups, a check mark for themes, switches for the listed toggles, and an
                // arrow for everything else.
                if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE")) // 行動認證的ALL_TITLE
                {
                    // Deletes the stored phone, updates custom stock data with a fixed code, and,
                    // except in the securities product, opens the RuleConfirm page titled
                    // PRECAUTION with Back false.
                    Button btnDeleteAuth = new DratetoButton(context);
                    btnDeleteAuth.setPadding(0, 0, 0, 0); // 按鈕的高度放不下原有的內距與字
                    btnDeleteAuth.setBackgroundResource(SkinUtility.getColor(SkinKey.W02));
                    btnDeleteAuth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordPreference("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE");
                            MobileAuth.deleteUniquePhone(context);
                            CustomStockUtilityV3.updateAndSaveData(context, "00000000000000", null, null);

                            if (CommonInfo.productType != CommonInfo.VERSION_SECURITIES) {
                                Bundle bundle = new Bundle();
                                bundle.putString("functionName", messageProperties.getProperty("PRECAUTION", ""));
                                bundle.putBoolean("Back", false);
                                Bundle b2 = new Bundle();
                                b2.putBundle("Config", bundle);
                                b2.putString("FunctionType", "EventManager");
                                b2.putString("FunctionEvent", "RuleConfirm");
                                functionEventHandler.doFunctionEvent(b2);
                            }
                        }
                    });
                    UICalculator.setAutoText(btnDeleteAuth, messageProperties.getProperty("DEL_MOBILE_AUTHORIZE", ""), (int) (UICalculator.getWidth(context) / 4 - UICalculator.getRatioWidth(context, 10)), ITEM_FONT_SIZE, WHITE_COLOR);
                    body2.addView(btnDeleteAuth, body2LPWB);

                    // Sets the static AppInfo flag before raising MobileAuthorizeChangeNumber, so
                    // the authorization flow can tell it was entered from settings.
                    Button btnChangeAuth = new DratetoButton(context);
                    btnChangeAuth.setPadding(0, 0, 0, 0); // 按鈕的高度放不下原有的內距與字
                    btnChangeAuth.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
                    btnChangeAuth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordPreference("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE");
                            AppInfo.isFromeSystemSettingToAuthorize = true;
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "MobileAuthorizeChangeNumber");
                            Bundle b = new Bundle();
                            b.putString("functionName", messageProperties.getProperty("AUTHORIZE_MOBILE_TITLE", ""));
                            bundle.putBundle("Config", b);
                            functionEventHandler.doFunctionEvent(bundle);
                        }
                    });
                    UICalculator.setAutoText(btnChangeAuth, messageProperties.getProperty("CHANGE_MOBILE_NO", ""), (int) (UICalculator.getWidth(context) / 4 - UICalculator.getRatioWidth(context, 10)), ITEM_FONT_SIZE, BLACK_COLOR); // 灰鍵 (W01) 上黃字看不清
                    body2.addView(btnChangeAuth, body2LPWB);
                } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_CS_TEL_TITLE")) // 客服電話的ALL_TITLE
                {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call. The number comes from the config, with a fixed fallback.
                    Button btnDail = new DratetoButton(context);
                    btnDail.setPadding(0, 0, 0, 0); // 按鈕的高度放不下原有的內距與字
                    btnDail.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));
                    btnDail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordPreference("SYSTEM_SETTING_V2_CS_TEL_TITLE");
                            Uri telUri = Uri.parse("tel:" + configProperties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL", "0200000000"));
                            Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
                            startActivity(intent);
                        }
                    });
                    UICalculator.setAutoText(btnDail, messageProperties.getProperty("SYSTEM_SETTING_V2_DAIL", ""), (int) (UICalculator.getWidth(context) / 4 - UICalculator.getRatioWidth(context, 10)), ITEM_FONT_SIZE, WHITE_COLOR);
                    body2.addView(btnDail, body2LPWB);
                } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_ORDER_TEL_TITLE")) // 委託交易的ALL_TITLE
                {
                    Button btnChangeOrderTel = new DratetoButton(context);
                    btnChangeOrderTel.setPadding(0, 0, 0, 0); // 按鈕的高度放不下原有的內距與字
                    // The tag "i,j" lets the dialog find this row's item key later; for example
                    // "3,0" resolves to ALL_SUB_TITLE[3][0], the tag of the row's text view.
                    btnChangeOrderTel.setTag(i + "," + j);
                    btnChangeOrderTel.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
                    btnChangeOrderTel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View b) {
                            recordPreference("SYSTEM_SETTING_V2_ORDER_TEL_TITLE");
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View view = inflater.inflate(R.layout.item_phone_setting, null);
                            ((DratetoEditText) view.findViewById(R.id.editText)).getLayoutParams().width = (int) (UICalculator.getWidth(context) - UICalculator.getRatioWidth(context, 40) - UICalculator.getRatioWidth(context, 30));
                            ((DratetoEditText) view.findViewById(R.id.editText)).setHint(messageProperties.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));

                            DialogUtility.showTwoButtonViewDialog(context, messageProperties.getProperty("SYSTEM_SETTING_V2_ORDER_TEL_TITLE", ""), view, messageProperties.getProperty("CONFIRM", ""), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The number is saved only in the China product and only when
                                    // the input is not empty. Every other case, including any
                                    // input outside the China product, shows the verify-phone
                                    // toast.
                                    if (CommonInfo.productType == CommonInfo.VERSION_CHINA && ((DratetoEditText) view.findViewById(R.id.editText)).getText().length() != 0) {

                                        int preSubTagTitle = Integer.parseInt(b.getTag().toString().split(",")[0]);
                                        int preSubTagSubTitle = Integer.parseInt(b.getTag().toString().split(",")[1]);

                                        // Finds the row text through the item-key tag set at
                                        // creation and shows the new number at once, without a
                                        // rebuild.
                                        TextView tmp = (TextView) (layout_2.findViewWithTag(ALL_SUB_TITLE[preSubTagTitle][preSubTagSubTitle]));
                                        tmp.setText(((DratetoEditText) view.findViewById(R.id.editText)).getText().toString());

                                        final SharePreferenceManager manager = new SharePreferenceManager(context);
                                        manager.loadPreference();
                                        // The value is written under both "ORDER_TEL" and
                                        // "OrderTel", to preferences and to DBUtility. Only
                                        // "OrderTel" is read back when the row is built.
                                        manager.putString("ORDER_TEL", ((DratetoEditText) view.findViewById(R.id.editText)).getText().toString());
                                        DBUtility.saveData(context, "ORDER_TEL", ((DratetoEditText) view.findViewById(R.id.editText)).getText().toString());
                                        manager.putString("OrderTel", ((DratetoEditText) view.findViewById(R.id.editText)).getText().toString());
                                        DBUtility.saveData(context, "OrderTel", ((DratetoEditText) view.findViewById(R.id.editText)).getText().toString());
                                    } else {
                                        ToastUtility.showNormalToast(context, messageProperties.getProperty("SYSTEM_SETTING_CUSTOM_PLEASE_VERIFY_PHONE_NUMBER", ""), 0).show();
                                    }
                                }
                            }, messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });
                    UICalculator.setAutoText(btnChangeOrderTel, messageProperties.getProperty("CHANGE_MOBILE_NO", ""), (int) (UICalculator.getWidth(context) / 4 - UICalculator.getRatioWidth(context, 10)), ITEM_FONT_SIZE, BLACK_COLOR);
                    body2.addView(btnChangeOrderTel, body2LPWB);
                } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_SALE_TEL_TITLE")) // 業務電話的ALL_TITLE
                {
                    // Works like the order-phone button, but the result is stored under "SaleTel"
                    // and the button label uses SET_TEL_NO.
                    Button btnChangeSaleTel = new DratetoButton(context);
                    btnChangeSaleTel.setPadding(0, 0, 0, 0); // 按鈕的高度放不下原有的內距與字
                    btnChangeSaleTel.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
                    btnChangeSaleTel.setTag(i + "," + j);
                    btnChangeSaleTel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View b) {
                            recordPreference("SYSTEM_SETTING_V2_SALE_TEL_TITLE");
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View view = inflater.inflate(R.layout.item_phone_setting, null);
                            ((DratetoEditText) view.findViewById(R.id.editText)).getLayoutParams().width = (int) (UICalculator.getWidth(context) - UICalculator.getRatioWidth(context, 40) - UICalculator.getRatioWidth(context, 30));
                            ((DratetoEditText) view.findViewById(R.id.editText)).setHint(messageProperties.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));

                            DialogUtility.showTwoButtonViewDialog(context, messageProperties.getProperty("SYSTEM_SETTING_V2_SALE_TEL_TITLE", ""), view, messageProperties.getProperty("CONFIRM", ""), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (CommonInfo.productType == CommonInfo.VERSION_CHINA && ((DratetoEditText) view.findViewById(R.id.editText)).getText().length() != 0) {
                                        int preSubTagTitle = Integer.parseInt(b.getTag().toString().split(",")[0]);
                                        int preSubTagSubTitle = Integer.parseInt(b.getTag().toString().split(",")[1]);

                                        TextView tmp = (TextView) (layout_2.findViewWithTag(ALL_SUB_TITLE[preSubTagTitle][preSubTagSubTitle]));
                                        tmp.setText(((DratetoEditText) view.findViewById(R.id.editText)).getText().toString());

                                        final SharePreferenceManager manager = new SharePreferenceManager(context);
                                        manager.loadPreference();
                                        // The sale-phone dialog writes the "SaleTel" key, in
                                        // preferences and in DBUtility. The sale row text reads
                                        // "SaleTel".
                                        manager.putString("SaleTel", ((DratetoEditText) view.findViewById(R.id.editText)).getText().toString());
                                        DBUtility.saveData(context, "SaleTel", ((DratetoEditText) view.findViewById(R.id.editText)).getText().toString());
                                    } else {
                                        ToastUtility.showNormalToast(context, messageProperties.getProperty("SYSTEM_SETTING_CUSTOM_PLEASE_VERIFY_PHONE_NUMBER", ""), 0).show();
                                    }
                                }
                            }, messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });
                    UICalculator.setAutoText(btnChangeSaleTel, messageProperties.getProperty("SET_TEL_NO", ""), (int) (UICalculator.getWidth(context) / 4 - UICalculator.getRatioWidth(context, 10)), ITEM_FONT_SIZE, BLACK_COLOR);
                    body2.addView(btnChangeSaleTel, body2LPWB);
                } else if ((ALL_TITLE[i].equals("SYSTEM_SETTING_V2_FINANCE_TITLE") && ALL_SUB_TITLE[i][j].equals("StockDetailLayoutEdit")) || ALL_TITLE[i].equals("SYSTEM_SETTING_V2_THEME_TITLE")) {
                    if ((ALL_TITLE[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && ALL_SUB_TITLE[i][j].equals("EASY_COLUMN&MUTIPLE_COLUMN")) || (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && ALL_SUB_TITLE[i][j].equals("ShowMode_1&ShowMode_2&ShowMode_3"))) {

                    } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_THEME_TITLE")) // 主題設定顯示打勾的ALL_TITLE
                    {
                        {
                            ImageView check = new ImageView(context);
                            // The check mark is tagged with the item key, the same tag used by the
                            // row's text view.
                            check.setTag(ALL_SUB_TITLE[i][j]);
                            LinearLayout.LayoutParams checkLP = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(context, 14), (int) UICalculator.getRatioWidth(context, 14));
                            checkLP.rightMargin = (int) UICalculator.getRatioWidth(context, 10);
                            check.setLayoutParams(checkLP);
                            body2.addView(check);

                            SharePreferenceManager manager = new SharePreferenceManager(context);
                            manager.loadPreference();

                            // When nothing is stored, the theme value defaults to mode.getDefault
                            // parsed as an int. A value of 0 marks BLACK_THEME and 1 marks
                            // WHITE_THEME; any other value marks neither.
                            if (manager.getInt("SystemSettingTheme", Integer.parseInt(mode.getDefault(MODE_INDEX, context))) == 0) {
                                if (ALL_SUB_TITLE[i][j].equals("BLACK_THEME")) {
                                    check.setBackgroundResource(R.drawable.chk);
                                }
                            }
                            if (manager.getInt("SystemSettingTheme", Integer.parseInt(mode.getDefault(MODE_INDEX, context))) == 1) {
                                if (ALL_SUB_TITLE[i][j].equals("WHITE_THEME")) {
                                    check.setBackgroundResource(R.drawable.chk);
                                }
                            }
                        }
                    }
                } else if (ALL_SUB_TITLE[i][j].equals("FinanceKBar") || ALL_SUB_TITLE[i][j].equals("FinanceInOut") || ALL_SUB_TITLE[i][j].equals("FlashingItemNameSetting") || ALL_SUB_TITLE[i][j].equals("StockDescriptionTagSetting") || ALL_SUB_TITLE[i][j].equals("Screen") || ALL_SUB_TITLE[i][j].equals("OfflinePushSetting") || ALL_SUB_TITLE[i][j].equals("SystemSettingAlert") || ALL_SUB_TITLE[i][j].equals("SYSTEM_ANNOUNCE"))// K棒顯示設定|進出貨欄位顯示設定|閃爍欄位顯示設定
                // |股票描述{特殊字Tag}顯示設定
                // |預防行動裝置休眠設定|開啟推播通知|開啟推播通知({系統消息}}
                {
                    final SwitchButton s = new SwitchButton(context);
                    // createLayout runs before the switch is padded, laid out or toggled, so its
                    // inner views exist by then.
                    s.createLayout();
                    s.setPadding(0, 0, 10, 0);
                    s.setGravity(Gravity.CENTER_VERTICAL);
                    s.setLayoutParams(switchLPW);
                    body2.addView(s);
                    // The starting state is the boolean stored under the item key, or the mode
                    // default for this item when none is stored.
                    boolean state = mode.getDefault_Bool(MODE_INDEX, context);
                    final SharePreferenceManager manager = new SharePreferenceManager(context);
                    manager.loadPreference();
                    if (manager.getBoolean(ALL_SUB_TITLE[i][j], state)) {
                        s.switchON();
                    } else {
                        s.switchOFF();
                    }
                    if (ALL_SUB_TITLE[i][j].equals("FinanceKBar")) {
                        body2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // Switch-driven calls pass isSwitchSource true to recordPreference, which
                        // keeps isFirstIn true on the all tab. Each toggle is saved under two
                        // keys, for example "kBarShowEnable" and "FinanceKBar".
                        s.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                            @Override
                            public void onSwitchChanged(boolean isChecked) {
                                recordPreference("SYSTEM_SETTING_V2_FINANCE_TITLE", true);
                                if (isChecked) {
                                    saveStatus("kBarShowEnable", true);
                                    saveStatus("FinanceKBar", true);
                                } else {
                                    saveStatus("kBarShowEnable", false);
                                    saveStatus("FinanceKBar", false);
                                }
                            }
                        });
                    } else if (ALL_SUB_TITLE[i][j].equals("FinanceInOut")) {
                        body2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // Same pattern as the K-bar switch, writing "inOutShowEnable" and
                        // "FinanceInOut".
                        s.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                            @Override
                            public void onSwitchChanged(boolean isChecked) {
                                recordPreference("SYSTEM_SETTING_V2_FINANCE_TITLE", true);
                                if (isChecked) {
                                    saveStatus("inOutShowEnable", true);
                                    saveStatus("FinanceInOut", true);
                                } else {
                                    saveStatus("inOutShowEnable", false);
                                    saveStatus("FinanceInOut", false);
                                }
                            }
                        });
                    } else if (ALL_SUB_TITLE[i][j].equals("FlashingItemNameSetting")) {
                        body2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // Turning the switch on first shows an explanation dialog, and only
                        // confirming saves true. Cancelling by the button or by dismissing the
                        // dialog turns the switch back off and saves false. Turning it off saves
                        // false at once.
                        s.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                            @Override
                            public void onSwitchChanged(boolean isChecked) {
                                recordPreference("SYSTEM_SETTING_V2_FINANCE_TITLE", true);
                                if (isChecked) {
                                    DialogUtility.showTwoButtonAlertDialog(context, messageProperties.getProperty("FLASHING_NAME_COLUMN_DESCRIPTION_V3", ""), messageProperties.getProperty("FLASHING_NAME_COLUMN_OPEN"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            saveStatus("FlashingItemNameSetting", true);
                                        }

                                    }, messageProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            s.switchOFF();
                                            saveStatus("FlashingItemNameSetting", false);
                                        }

                                    }, new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                            s.switchOFF();
                                            saveStatus("FlashingItemNameSetting", false);
                                        }
                                    }).show();
                                } else {
                                    saveStatus("FlashingItemNameSetting", false);
                                }
                            }
                        });
                    } else if (ALL_SUB_TITLE[i][j].equals("StockDescriptionTagSetting")) {
                        body2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // Saves a single key, with no second enable flag.
                        s.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                            @Override
                            public void onSwitchChanged(boolean isChecked) {
                                recordPreference("SYSTEM_SETTING_V2_FINANCE_TITLE", true);
                                if (isChecked) {
                                    saveStatus("StockDescriptionTagSetting", true);
                                } else {
                                    saveStatus("StockDescriptionTagSetting", false);
                                }
                            }
                        });
                    } else if (ALL_SUB_TITLE[i][j].equals("Screen")) {
                        body2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // Records under the normal group. Besides saving "screenOn" and "Screen",
                        // it applies the wake lock setting to the activity at once.
                        s.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                            @Override
                            public void onSwitchChanged(boolean isChecked) {
                                recordPreference("SYSTEM_SETTING_V2_NORMAL_TITLE", true);
                                if (isChecked) {
                                    saveStatus("screenOn", true);
                                    saveStatus("Screen", true);
                                    Utility.wakeScreenLockV2(activity, true);
                                } else {
                                    saveStatus("screenOn", false);
                                    saveStatus("Screen", false);
                                    Utility.wakeScreenLockV2(activity, false);
                                }
                            }
                        });
                    } else if (ALL_SUB_TITLE[i][j].equals("OfflinePushSetting")) {
                        body2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // Saves "offlinePushStatus" and "OfflinePushSetting".
                        // saveAlertMessageAndSystemAnnounce prefixes its command with
                        // pushConfig.openOfflinePush().
                        s.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {

                            @Override
                            public void onSwitchChanged(boolean isChecked) {
                                recordPreference("SYSTEM_SETTING_V2_ALERT_TITLE", true);
                                if (isChecked) {
                                    saveStatus("offlinePushStatus", true);
                                    saveStatus("OfflinePushSetting", true);
                                } else {
                                    saveStatus("offlinePushStatus", false);
                                    saveStatus("OfflinePushSetting", false);
                                }
                            }
                        });
                    } else if (ALL_SUB_TITLE[i][j].equals("SystemSettingAlert")) {
                        body2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // When push item 1 is settable, its in-memory open flag overrides the
                        // stored switch state. This row and the next assume the push config has at
                        // least three items, or the array access throws.
                        if (true == pushItems.canSetting[1]) {
                            if (true == pushItems.open[1]) {
                                s.switchON();
                            } else {
                                s.switchOFF();
                            }
                        }
                        // Only pushItems changes here. Nothing reaches the server until
                        // saveAlertMessageAndSystemAnnounce runs on back or view destruction.
                        s.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {

                            @Override
                            public void onSwitchChanged(boolean isChecked) {
                                recordPreference("SYSTEM_SETTING_V2_ALERT_TITLE", true);
                                if (true == pushItems.canSetting[1]) {
                                    pushItems.open[1] = isChecked;
                                }
                            }
                        });
                    } else if (ALL_SUB_TITLE[i][j].equals("SYSTEM_ANNOUNCE")) {
                        body2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // Same pattern as the alert switch, for push item index 2.
                        if (true == pushItems.canSetting[2]) {
                            if (true == pushItems.open[2]) {
                                s.switchON();
                            } else {
                                s.switchOFF();
                            }
                        }
                        s.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                            @Override
                            public void onSwitchChanged(boolean isChecked) {
                                recordPreference("SYSTEM_SETTING_V2_ALERT_TITLE", true);
                                if (true == pushItems.canSetting[2]) {
                                    pushItems.open[2] = isChecked;
                                }
                            }
                        });
                    }
                } else {
                    // Rows given no other trailing control get an arrow, and some of them also get
                    // a click handler below.
                    TextView arrow = new TextView(context);
                    arrow.setBackgroundResource(R.drawable.icon_function_next);
                    arrow.setGravity(Gravity.CENTER_VERTICAL);
                    body2.addView(arrow, arrowLPW);

                    // If FinanceListMode is 2 when the row is built, tapping only shows a toast.
                    // Otherwise tapping opens the column editor. MutipleMode is true when the mode
                    // held by the same manager is 0 at tap time.
                    if (ALL_SUB_TITLE[i][j].equals("FinanceListColumn")) {
                        SharePreferenceManager prefs = new SharePreferenceManager(context);
                        prefs.loadPreference();
                        if (prefs.getInt("FinanceListMode", 0) == 2) {

                            body2.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ToastUtility.showMessage(context, messageProperties.getProperty("FINANCE_LIST_MANAGER_DON_NOT_SUPPORT_EDIT"));
                                }
                            });

                        } else {
                            final SharePreferenceManager financeManager = prefs;
                            body2.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    recordPreference("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");
                                    // This local boolean hides the mode field inside the handler.
                                    boolean mode = false;
                                    if (financeManager.getInt("FinanceListMode", 0) == 0)
                                        mode = true;

                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "FinanceListColumn");
                                    Bundle tmpBundle = new Bundle();
                                    tmpBundle.putString("functionName", messageProperties.getProperty("FinanceListColumn"));
                                    tmpBundle.putString("functionID", "FinanceListColumn");
                                    tmpBundle.putBoolean("MutipleMode", mode);
                                    bundle.putBundle("Config", tmpBundle);
                                    functionEventHandler.doFunctionEvent(bundle);
                                }
                            });
                        }
                    } else if (ALL_SUB_TITLE[i][j].equals("StockDetailLayoutEdit")) {
                        // StockDetailLayoutEdit rows outside the finance group reach this arrow
                        // branch and open the layout editor.
                        body2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                recordPreference("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "StockDetailLayoutEdit");
                                functionEventHandler.doFunctionEvent(bundle);
                            }
                        });
                    } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_CHARGE_TITLE")) {
                        // Opens the charge page titled with CHARGE_TITLE. functionID is "Charge",
                        // the same as the event.
                        if (ALL_SUB_TITLE[i][j].equals("ChargeV2")) {
                            {
                                // 收費設定(有新Fragment)
                                body2.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        recordPreference("SYSTEM_SETTING_V2_CHARGE_TITLE");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "Charge");
                                        Bundle tmpBundle = new Bundle();
                                        tmpBundle.putString("functionName", messageProperties.getProperty("CHARGE_TITLE"));
                                        tmpBundle.putString("functionID", "Charge");
                                        bundle.putBundle("Config", tmpBundle);
                                        functionEventHandler.doFunctionEvent(bundle);
                                    }
                                });
                            }
                        }
                    } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_QUOTE_TITLE")) {
                        // Opens AppExcuteSetting for the EXCUTE item only. Other items in the
                        // quote group keep a bare arrow.
                        if (ALL_SUB_TITLE[i][j].equals("EXCUTE")) {
                            {
                                body2.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        recordPreference("SYSTEM_SETTING_V2_QUOTE_TITLE");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "AppExcuteSetting");
                                        functionEventHandler.doFunctionEvent(bundle);
                                    }
                                });
                            }
                        }
                    } else if (ALL_TITLE[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE")) {
                        // 僅可點選的系統資訊項目保留箭頭
                        if (!ALL_SUB_TITLE[i][j].equals("DOWN_NEW_VERSION") && !ALL_SUB_TITLE[i][j].equals("SOFTWARE_SERVICE_PROTOCAL") && !ALL_SUB_TITLE[i][j].equals("OfflinePushDescription") && !ALL_SUB_TITLE[i][j].equals("PATENT")) {
                            arrow.setVisibility(View.GONE);
                        }
                    }
                }

                // The row joins its group block only after all of its parts and handlers are set,
                // and the block joins body after its last row.
                body1.addView(body2);// 新增組內容

            } // ALL_SUB_TITLE內各組loop

            body.addView(body1);// 新增大組內容

            // In preference mode exactly one group is built per call, so the loop can stop at the
            // first match.
            if (isPreference && isExisted) {
                break;
            }

        } // ALL_TITLE 內各大組loop
    }

    /**
     * Clears the body before building, so switching tabs never stacks old rows. The preference tab
     * with an empty recent list stays blank. Otherwise createItems runs once per recent entry,
     * newest first, or once in all mode.
     */
    private void createPreferenceAndAllItem(boolean isPreference) {
        if (body.getChildCount() > 0) {
            body.removeAllViews();
        }

        if (isPreference) {
            if (preferenceArray == null || preferenceArray.size() <= 0) {
                return;
            }
        }

        // A fresh mode object for every rebuild supplies the default lookups that createItems
        // uses.
        mode = new SystemSettingMode();

        if (isPreference) {
            for (int i = 0; i < preferenceArray.size(); i++) {
                createItems(isPreference, i);
            }
        } else {
            createItems(isPreference, -1);
        }

    }

    private void recordPreference(String group) {
        recordPreference(group, false);
    }

    /**
     * First updates "isFirstIn": on the all tab it becomes true for switch changes and false for
     * other taps, and on the preference tab it is always true. That flag decides whether the next
     * visit opens the preference tab. Recent groups change only while the all tab is active.
     */
    private void recordPreference(String group, boolean isSwitchSource) {
        SharePreferenceManager prefrence = new SharePreferenceManager(context);
        prefrence.loadPreference();

        if (prefrence.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL").equals("TAB_ALL")) {
            if (isSwitchSource) {
                prefrence.putBoolean("isFirstIn", true);
            } else {
                prefrence.putBoolean("isFirstIn", false);
            }
        } else {
            prefrence.putBoolean("isFirstIn", true);
        }

        if (preferenceArray == null)
            return;

        if (prefrence.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL").equals("TAB_PREFERENCE")) {
            return;
        }

        // Move-to-front with a cap of 5. Recording F when full with [A,B,C,D,E] drops index 4 and
        // gives [F,A,B,C,D]. Recording C when full gives [C,A,B,D,E]. Recording a present group
        // when not full just moves it to the front.
        if (preferenceMaxCurrentCount == PREFEREBCE_MAX_COUNT) {
            if (preferenceArray.contains(group)) {
                preferenceArray.remove(group);
            } else {
                preferenceArray.remove(PREFEREBCE_MAX_COUNT - 1);
            }

            preferenceMaxCurrentCount--;
        } else {
            if (preferenceArray.contains(group)) {
                preferenceArray.remove(group);
                preferenceMaxCurrentCount--;
            }
        }

        if (!preferenceArray.contains(group)) {
            preferenceArray.add(0, group);
            preferenceMaxCurrentCount++;
        }

        // Joins the list with commas and no trailing comma; for example [C,A] is stored as "C,A".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < preferenceArray.size(); i++) {
            if (i == preferenceArray.size() - 1) {
                sb.append(preferenceArray.get(i));
            } else {
                sb.append(preferenceArray.get(i));
                sb.append(",");
            }
        }

        prefrence.putString("SYSTEM_SETTING_PREFERENCE_TAB_GROUPS", sb.toString());
    }

    @Override
    public String getShortCutCode() {
        return "MENU_I12";
    }

    /**
     * Restores the scroll offset and computes sizes and colors. It then loads the group and item
     * keys, copies the push items, and reads the recent-group list with its count. It runs before
     * onCreateView, which relies on all of these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            scrollViewYPosition = savedInstanceState.getInt("scrollViewYPosition", 0);
        } else {
            scrollViewYPosition = 0;
        }

        TAB_WIDTH = (int) (UICalculator.getWidth(context) / 2);
        TAB_HEIGHT = (int) UICalculator.getRatioWidth(context, 36);
        TAB_FONT_SIZE = (int) UICalculator.getRatioWidth(context, 16);
        ITEM_FONT_SIZE = (int) UICalculator.getRatioWidth(context, 16);
        CATEGORY_FONT_SIZE = (int) UICalculator.getRatioWidth(context, 14);
        ITEM_HINT_FONT_SIZE = (int) UICalculator.getRatioWidth(context, 12);

        // In every branch the subtitle property is split on "@", and segment i holds the
        // comma-separated items of group i. For example, titles "A,B" with subtitles "x,y@z" give
        // A=[x,y] and B=[z]. There must be at least as many segments as titles, or indexing
        // throws.
        if (CommonInfo.developShowMode.equals("99")) {
            ALL_TITLE = configProperties.getProperty("SYSTEM_SETTING_V2_TITLE").split(",");
            String[] tmpSubTitle = configProperties.getProperty("SYSTEM_SETTING_V2_SUBTITLE").split("@");
            ALL_SUB_TITLE = new String[ALL_TITLE.length][tmpSubTitle.length];

            for (int i = 0; i < ALL_TITLE.length; i++) {
                ALL_SUB_TITLE[i] = tmpSubTitle[i].split(",");
            }
        } else {
            // When developShowMode contains a comma and a fingerprint is both supported and
            // registered, "FingerTouch" is appended to the titles and "@FingerTouchAccount" to the
            // subtitles, so group indexes stay aligned.
            if (CommonInfo.developShowMode.contains(",")) {
                String tmpAllTitle = configProperties.getProperty("SYSTEM_SETTING_V2_TITLE");
                ALL_TITLE = (TradeImpl.other.isFingerprintSupport() && TradeImpl.other.hasRegisteredFinger()) ? (tmpAllTitle + ",FingerTouch").split(",") : tmpAllTitle.split(",");
                String tmpSubTitle = configProperties.getProperty("SYSTEM_SETTING_V2_SUBTITLE");
                tmpSubTitle = (TradeImpl.other.isFingerprintSupport() && TradeImpl.other.hasRegisteredFinger()) ? tmpSubTitle + "@FingerTouchAccount" : tmpSubTitle;

                String[] all_SUB_TITLE = tmpSubTitle.split("@");
                ALL_SUB_TITLE = new String[ALL_TITLE.length][all_SUB_TITLE.length];

                for (int i = 0; i < ALL_TITLE.length; i++) {
                    ALL_SUB_TITLE[i] = all_SUB_TITLE[i].split(",");
                }
            } else {
                // The China product reads the _CN variants of both properties. Every other case
                // reads the default ones.
                if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
                    ALL_TITLE = configProperties.getProperty("SYSTEM_SETTING_V2_TITLE_CN").split(",");
                    String[] tmpSubTitle = configProperties.getProperty("SYSTEM_SETTING_V2_SUBTITLE_CN").split("@");
                    ALL_SUB_TITLE = new String[ALL_TITLE.length][tmpSubTitle.length];

                    for (int i = 0; i < ALL_TITLE.length; i++) {
                        ALL_SUB_TITLE[i] = tmpSubTitle[i].split(",");
                    }
                } else {
                    ALL_TITLE = configProperties.getProperty("SYSTEM_SETTING_V2_TITLE").split(",");
                    String[] tmpSubTitle = configProperties.getProperty("SYSTEM_SETTING_V2_SUBTITLE").split("@");
                    ALL_SUB_TITLE = new String[ALL_TITLE.length][tmpSubTitle.length];

                    for (int i = 0; i < ALL_TITLE.length; i++) {
                        ALL_SUB_TITLE[i] = tmpSubTitle[i].split(",");
                    }
                }
            }
        }

        ITEM_HEIGHT = (int) UICalculator.getRatioWidth(context, 44);

        BUTTON_WIDTH = (int) (UICalculator.getWidth(context) / 4);
        CATEGORY_HEIGHT = (int) UICalculator.getRatioWidth(context, 36);
        BUTTON_HEIGHT = (int) UICalculator.getRatioWidth(context, 34);

        WHITE_COLOR = SkinUtility.getColor(SkinKey.A02);
        BLACK_COLOR = SkinUtility.getColor(SkinKey.Z05);
        CYAN_COLOR = SkinUtility.getColor(SkinKey.A16);
        GRAY_COLOR = SkinUtility.getColor(SkinKey.A04);
        MODE_COLOR = SkinUtility.getColor(SkinKey.A15);

        // Copies each push item's fields into the parallel arrays. The arrays are sized by
        // getPushItemSize, so that size must cover every item the iteration returns.
        PushConfigure pushConfig = PushConfigure.getInstance();
        pushItems = new PushItems();
        pushItems.init(pushConfig.getPushItemSize());

        int index = 0;
        for (PushConfigure.PushItem item : pushConfig.getAllPushItem()) {
            pushItems.type[index] = item.type;
            pushItems.name[index] = item.name;
            pushItems.open[index] = item.open;
            pushItems.canSetting[index] = item.canSetting;
            ++index;
        }

        String[] tmpArray = null;
        preferenceArray = new ArrayList<String>();

        SharePreferenceManager prefs = new SharePreferenceManager(context);
        prefs.loadPreference();

        // With no stored list, preferenceArray stays empty, and the count below becomes 0.
        if (prefs.contains("SYSTEM_SETTING_PREFERENCE_TAB_GROUPS")) {
            tmpArray = prefs.getString("SYSTEM_SETTING_PREFERENCE_TAB_GROUPS", "").split(",");
        }

        if (tmpArray != null) {
            for (int i = 0; i < tmpArray.length; i++) {
                preferenceArray.add(tmpArray[i]);
            }
        }

        preferenceMaxCurrentCount = (preferenceArray != null) ? preferenceArray.size() : 0;
        isFirstIn = prefs.getBoolean("isFirstIn", true);
    }

    /**
     * Sets up the action bar: the menu button, and the title, whose long press opens the manual IP
     * dialog. It then wires the tabs and builds the starting tab. The preference tab opens only
     * when "isFirstIn" is true and recent groups exist; otherwise the all tab opens and
     * "isFirstIn" is reset to true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionEventHandler.setBottomMenuEnable(true);

        actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        actionbar.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        View left = actionbar.findViewById(R.id.left);
        ((Button) left).setBackgroundResource(R.drawable.btn_menu);
        ((Button) left).setText("選單");
        left.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(context, 5);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator.getRatioWidth(context, 30);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator.getRatioWidth(context, 30);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionEventHandler.switchLeftMenu();
            }
        });

        TextView text = (TextView) actionbar.findViewById(R.id.text);
        text.setText(messageProperties.getProperty("SYSTEM_SETTING_TITLE", ""));
        text.setOnLongClickListener(new ManualIPSettingDialog(context));

        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionbar);

        layout_2 = inflater.inflate(R.layout.fragment_system_setting_custom_v2, container, false);
        layout_2.setBackgroundColor(BLACK_COLOR);

        scrollView = (ObservableScrollView) layout_2.findViewById(R.id.system_setting_custom_v2_scrollview);

        btnPreference = (Button) layout_2.findViewById(R.id.system_setting_custom_v2_preference_tab);
        btnPreference.setTag("TAB_PREFERENCE");
        btnPreference.getLayoutParams().width = TAB_WIDTH;
        btnPreference.getLayoutParams().height = TAB_HEIGHT;
        UICalculator.setAutoText(btnPreference, messageProperties.getProperty("SYSTEM_SETTING_CUSTOM_V2_PREFERENCE", ""), TAB_WIDTH, TAB_FONT_SIZE, WHITE_COLOR);
        // Any tap sets "isFirstIn" to true. Only a tap on a tab other than the stored one resets
        // the scroll, stores the new tab, restyles both buttons and rebuilds the body.
        btnPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePreferenceManager prefrence = new SharePreferenceManager(context);
                prefrence.loadPreference();

                prefrence.putBoolean("isFirstIn", true);

                if (!prefrence.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "").equals(v.getTag().toString())) {

                    // Posted to the view queue so the scroll runs after the current pass, once the
                    // rebuilt content can be laid out.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollViewYPosition = 0;
                            scrollView.scrollToWhenAvailable(scrollViewYPosition);
                        }
                    });
                    prefrence.putString("SYETEM_SETTING_CUSTOM_V2_TAB", v.getTag().toString());

                    switchTabStatus(v);
                    createPreferenceAndAllItem(true);
                }
            }
        });

        btnAll = (Button) layout_2.findViewById(R.id.system_setting_custom_v2_all_tab);
        btnAll.setTag("TAB_ALL");
        btnAll.getLayoutParams().width = TAB_WIDTH;
        btnAll.getLayoutParams().height = TAB_HEIGHT;
        UICalculator.setAutoText(btnAll, messageProperties.getProperty("SYSTEM_SETTING_CUSTOM_V2_ALL", ""), TAB_WIDTH, TAB_FONT_SIZE, WHITE_COLOR);
        // Mirror of the preference tab's handler, rebuilding with every group.
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePreferenceManager prefrence = new SharePreferenceManager(context);
                prefrence.loadPreference();

                prefrence.putBoolean("isFirstIn", true);

                if (!prefrence.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "").equals(v.getTag().toString())) {

                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollViewYPosition = 0;
                            scrollView.scrollToWhenAvailable(scrollViewYPosition);
                        }
                    });
                    prefrence.putString("SYETEM_SETTING_CUSTOM_V2_TAB", v.getTag().toString());

                    switchTabStatus(v);
                    createPreferenceAndAllItem(false);
                }
            }
        });

        body = (LinearLayout) layout_2.findViewById(R.id.system_setting_custom_v2_body);
        body.setBackgroundColor(BLACK_COLOR);

        SharePreferenceManager prefrence = new SharePreferenceManager(context);
        prefrence.loadPreference();

        // The default here is false, so with no stored flag the all tab opens first. Each branch
        // stores the tab it chose so later tab taps compare against it.
        if (prefrence.getBoolean("isFirstIn", false) && (preferenceArray != null && preferenceArray.size() > 0)) {
            btnPreference.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            btnAll.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_normal);

            createPreferenceAndAllItem(true);
            prefrence.putString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_PREFERENCE");
        } else {
            btnPreference.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_normal);
            btnAll.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);

            createPreferenceAndAllItem(false);
            prefrence.putString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL");
            prefrence.putBoolean("isFirstIn", true);
        }

        return layout_2;
    }

    /**
     * Sends the push settings, then fixes "isFirstIn" for the next visit. On the preference tab it
     * becomes true; on the all tab the value left by recordPreference stays as it is.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        saveAlertMessageAndSystemAnnounce();

        SharePreferenceManager prefrence = new SharePreferenceManager(context);
        prefrence.loadPreference();
        if (prefrence.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL").equals("TAB_PREFERENCE")) {
            prefrence.putBoolean("isFirstIn", true);
        } else {
            if (!prefrence.getBoolean("isFirstIn", true))
                prefrence.putBoolean("isFirstIn", false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back also sends the push settings before leaving, then pops this fragment and consumes
        // the key.
        case KeyEvent.KEYCODE_BACK:
            saveAlertMessageAndSystemAnnounce();
            getFragmentManager().popBackStack();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Captured here so onSaveInstanceState and onResume can restore the same offset.
        scrollViewYPosition = scrollView.getScrollY();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted so the saved offset is applied after layout. Scrolling before the content is
        // measured could be ignored.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollToWhenAvailable(scrollViewYPosition);
            }
        });

        // Rebuilt on every resume, with the two tab buttons as the views that checkTips points at.
        tipsViewList = new ArrayList<>();
        tipsViewList.add(0, btnPreference);
        tipsViewList.add(1, btnAll);
        checkTips("SystemSettingCustomV2");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("scrollViewYPosition", scrollViewYPosition);
    }

    /**
     * Builds a bitmask from the settable push items that are open, adding 2 to the power of each
     * type. For example, open types "1" and "3" give 2+8=10. The prefix is "1" if offline push is
     * open, else "0", so that case sends "110". Settable items are also written to the DB as
     * "type,Y;" or "type,N;" and copied back into the shared config. Every settable item's type
     * must parse as an int.
     */
    private void saveAlertMessageAndSystemAnnounce() {
        PushConfigure pushConfig = PushConfigure.getInstance();
        BigInteger b = new BigInteger("0");
        BigInteger dupRate = new BigInteger("2");
        String dbResult = "";
        for (int i = 0; i < pushItems.count; ++i) {
            if (true == pushItems.canSetting[i]) {
                if (true == pushItems.open[i]) {
                    b = b.add(dupRate.pow(Integer.parseInt(pushItems.type[i])));
                }

                dbResult += pushItems.type[i] + "," +
                                (pushItems.open[i] ? "Y" : "N") +
                                ";";

                pushConfig.getPushItem(i).open = pushItems.open[i];
            }

        }

        String typeList = pushConfig.openOfflinePush() ? "1" : "0";
        String result = typeList + b.toString();

        DBUtility.saveData(context, "pushMessageStatus", dbResult);
        Utility.sendSetupPushCommand(context, result);
    }

    /**
     * Writes the same value to preferences and to DBUtility, the DB copy as the string "true" or
     * "false".
     */
    private void saveStatus(String key, boolean isOn) {
        SharePreferenceManager prefrence = new SharePreferenceManager(context);
        prefrence.loadPreference();
        prefrence.putBoolean(key, isOn);
        DBUtility.saveData(context, key, Boolean.toString(isOn));
    }

    /**
     * Highlights the tapped tab's button by its tag and shows the other as unselected.
     */
    private void switchTabStatus(View v) {
        String tag = v.getTag().toString();
        if (tag.equals("TAB_PREFERENCE")) {
            btnPreference.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            btnAll.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else {
            btnPreference.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            btnAll.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        }
    }
}
