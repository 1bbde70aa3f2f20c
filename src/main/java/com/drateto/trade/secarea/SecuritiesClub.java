/*
 * Shows one level of a configurable menu as a list and turns each tap into navigation: a submenu,
 * a branch map, an in-app web page, an external browser, another app or an account-detail screen.
 * The fragment's configBundle gives the parallel comma-separated code, name and optional type
 * lists, the menu depth and a function code. onAttach splits these into arrays indexed by list
 * position. A tap goes through onMenuSelected either to handleMenuType, when the item has a type,
 * or to handleItemAction, which uses the mutable functionCode. Many paths first show a
 * confirmation dialog when TeleCharge.isPromptCharge() is true, and only act on its OK button.
 * Submenus are opened by posting a SecArea event whose Config carries the next level and the
 * current functionCode.
 */
package com.drateto.trade.secarea;

import android.app.Dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.drateto.loginflow.TeleCharge;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.MD5;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Subclasses must supply getMenuItemImageDrawable and startSecuritiesClubWebPage. They can change
 * behaviour through createMenuAdapter, resolveTitle, onMenuSelected,
 * showCityCatalogBeforeMapDisplay and getPromptDrawable.
 */
public abstract class SecuritiesClub extends BaseFragment implements OnItemClickListener {


    //支援功能
    public static final String FUNCTION_EVENT_NEWNEWS = "NewNews";
    /**
     * These are the values functionCode is compared against in CheckRule and doActionByFunction.
     * The comparisons are exact, case-sensitive string matches.
     */
    public static final String FUNCTION_EVENT_OPEN_URL_BROWSER = "OpenUrlBrowser";
    public static final String FUNCTION_EVENT_SECAREA = "SecArea";
    public static final String FUNCTION_EVENT_SECMAP = "SecMap";

    //設定檔

    public static final String CONFIG_TITLE_TEXT = "titleText";
    /**
     * These are the keys of the Config bundle that openSecArea builds and that onAttach,
     * resolveTitle and onResume read back in the opened fragment.
     */
    public static final String CONFIG_FUNC_CODE = "functionCode";
    public static final String CONFIG_MENU_TYPE = "MenuType";
    public static final String CONFIG_MENU_LEVEL = "MenuLevel";
    public static final String CONFIG_MENU_NAME = "MenuName";
    public static final String CONFIG_MENU_CODE = "MenuCode";
    /**
     * Level 0 is the top menu. It is the default when CONFIG_MENU_LEVEL is absent, and at this
     * level resolveTitle takes the title from product messages instead of the passed title.
     */
    public static final int CONFIG_MENU_MAIN = 0;

    /**
     * These keys follow the pattern stringId + "_Code", "_Name" and "_Type" that openSecArea reads
     * from configProperties, here with the stringId "SEC_AREA".
     */
    public static final String KEY_MAINMENU_CODE = "SEC_AREA_Code";
    public static final String KEY_MAINMENU_NAME = "SEC_AREA_Name";
    public static final String KEY_MAINMENU_TYPE = "SEC_AREA_Type";


    //設定檔讀取參數區


    protected String[] menuCodes;
    /**
     * The three arrays are parallel and use the list position as index. menuTypes stays null when
     * the config has no type string, and every tap then goes to handleItemAction.
     */
    protected String[] menuNames;
    protected String[] menuTypes;


    View rootView;
    /**
     * Depth of this menu. Each openSecArea call passes menuLevel + 1, so the top menu is 0, its
     * submenus are 1, and so on.
     */
    int menuLevel;
    /**
     * handleMenuType overwrites this just before opening a submenu, so the child's Config carries
     * SecMap, NewNews or OpenUrlBrowser. onResume later restores the value from this fragment's
     * own configBundle.
     */
    protected String functionCode;
    Button backButton;

    /**
     * Routes an item after any charge prompt. SecArea, SecMap and any unknown function code all go
     * to showmap. OpenUrlBrowser opens the code as a URL outside the app, and NewNews hands it to
     * showurl.
     */
    private void CheckRule(String code, String tag, String FTYPE, int position) {
        if ((functionCode.equals(FUNCTION_EVENT_SECAREA)) || (functionCode.equals(FUNCTION_EVENT_SECMAP))) {
            //地圖
            showmap(code, tag, FTYPE, position);
        } else if (functionCode.equals(FUNCTION_EVENT_OPEN_URL_BROWSER)) {
            //連外
            OpenUrl(code);
        } else if (functionCode.equals(FUNCTION_EVENT_NEWNEWS)) {
            //連內
            showurl(code, tag);
        } else {
            showmap(code, tag, FTYPE, position);
        }
    }

    /**
     * APPK is used as a package name and APPNAME only as display text. Nothing happens until the
     * user taps the positive button, and the negative button does nothing beyond the dialog's own
     * closing.
     */
    private void OpenAPP(String APPNAME,final String APPK) {
        String MsgString = "是否確定切換至" + APPNAME;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("切換確認");
        dialog.setMessage(MsgString);
        dialog.setCancelable(false);
        dialog.setNegativeButton(
                "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        dialog.setPositiveButton(
                "確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try
                        {
                            // getLaunchIntentForPackage returns null when no launchable activity
                            // exists for the package. Execution then falls past the return to the
                            // store page below. The same happens when the launch throws
                            // ActivityNotFoundException.
                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(APPK);
                            if (null != intent) {
                                intent.putExtra(
                                        "APSOURCE",
                                        "cloud");
                                getActivity().startActivity(intent);
                                return;
                            }
                        }catch(ActivityNotFoundException ae){
                            ae.printStackTrace();
                        }


                        // This fallback opens the Play Store details page for the same package id
                        // through ACTION_VIEW.
                        String url = "https://play.google.com/store/apps/details?id="+APPK;
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                    }
                });

        dialog.show();
    }

    /**
     * Fires a plain ACTION_VIEW intent for the string, so the system picks the app that handles
     * the URI.
     */
    private void OpenUrl(String Url) {
        // 連外
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
        getActivity().startActivity(i);
    }

    /**
     * Appends three query parameters to WebUrl. In trade mode they come from the map user's ID and
     * the URL-decoded KEY split on "_". For example, the key "abc_123" gives R_LOGIN_TRAN_CODE=abc
     * and R_TOTAL_ACCOUNT=123. Outside trade mode all three values stay empty strings. The decoded
     * key must contain an underscore, or KeySplit[1] throws ArrayIndexOutOfBoundsException.
     */
    private String TransSun(String WebUrl) {
        // 外連處理

        String URL = WebUrl;
        String ID = "";
        String KEY=  "";
        String TOTALACC=  "";
        if (CommonInfo.isTrade) {
            UserGroup userGroup = UserGroup.getInstance();
            UserInfo userInfo = userGroup.getMapUserInfo();
            ID = userInfo.getID();
            String[] KeySplit = (URLDecoder.decode(userInfo.getKEY())).split("_");
            KEY = KeySplit[0];
            TOTALACC = KeySplit[1];
        }
        StringBuffer bf = new StringBuffer();
        // The "?" is always added, so the URL is expected to carry no query string of its own.
        bf.append(URL).append("?");
        bf.append("R_NationalID=").append(URLEncoder.encode(ID)).append("&");
        bf.append("R_LOGIN_TRAN_CODE=").append(URLEncoder.encode(KEY)).append("&");
        bf.append("R_TOTAL_ACCOUNT=").append(URLEncoder.encode(TOTALACC));
        return bf.toString();
    }

    /**
     * Last gate before the branch map. When charging must be announced, doBranchMap runs only from
     * the OK button; otherwise it runs at once. isClass is passed through unchanged.
     */
    private void actionBranchMap(final String code, final String name, final boolean isClass) {
        // 線上購買確認
        if (TeleCharge.isPromptCharge()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doBranchMap(code, name, isClass);
                }
            };
            Dialog dialogBuilder;
            dialogBuilder = DialogUtility.showTwoButtonAlertDialog(activity,
                    android.R.drawable.ic_dialog_alert,
                    messageProperties.getProperty("MSG_NOTIFICATION"),
                    messageProperties.getProperty("TO_SAY_CHARGE"),
                    messageProperties.getProperty("OK"),
                    listener, messageProperties.getProperty("CANCEL"),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialogBuilder.show();
        } else {
            doBranchMap(code, name, isClass);
        }
    }

    /**
     * 檢查是否提示付費
     */

    private void callCheckCharge(int position) {
        // FTYPE becomes "" when the menu has no types. Only FTYPE "3" adds the location dialog in
        // showmap.
        String code = menuCodes[position];
        String tag = menuNames[position];
        String FTYPE = menuTypes == null ? "" : menuTypes[position];

        // When no charge prompt is needed, CheckRule runs directly. Otherwise it runs only from
        // OK, and both cancel and back-dismiss just close the dialog.
        if (TeleCharge.isPromptCharge()) {

            Dialog dialog;
            ACCInfo accInfo = ACCInfo.getInstance();
            Properties properties = CommonUtility
                    .getMessageProperties(getActivity());
            getPromptDrawable();
            dialog = DialogUtility.showTwoButtonAlertDialog(getActivity(),
                    accInfo
                            .getMessage("MSG_NOTIFICATION"), accInfo
                            .getMessage("TO_SAY_CHARGE"), properties
                            .getProperty("OK", "確定"),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            CheckRule(code, tag, FTYPE, position);
                        }
                    }, properties.getProperty("CANCEL", "取消"),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    }, new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {
            CheckRule(code, tag, FTYPE, position);
        }
    }

    /**
     * Used only for items without a type. NewNews, OpenUrlBrowser and SecMap reach
     * callCheckCharge. Any other function code, including SecArea and "", leaves the tap without
     * effect.
     */
    private void doActionByFunction(int position) {
        //連內
        //連外
        //地圖
        if (functionCode.equals(FUNCTION_EVENT_NEWNEWS)) {
            callCheckCharge(position);

        } else if (functionCode.equals(FUNCTION_EVENT_OPEN_URL_BROWSER)) {
            callCheckCharge(position);
        } else if (functionCode.equals(FUNCTION_EVENT_SECMAP)) {
            // The selected code and name are stored on the ACCInfo singleton before the charge
            // prompt, so they stay set even if the user cancels it.
            ACCInfo.getInstance().setName(menuCodes[position], menuNames[position]);
            callCheckCharge(position);
        }
    }

    /**
     * Asks the host, through function.doFunctionEvent, to open the BranchMapList event. The Config
     * carries the item code as Code, its name as Name and the isClass flag.
     */
    private void doBranchMap(String code, String tag, boolean isClass) {
        // 分點
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "BranchMapList");
        Bundle config = new Bundle();
        config.putString("Code", code);
        config.putString("Name", tag);
        config.putBoolean("isClass", isClass);
        bundle.putBundle("Config", config);
        function.doFunctionEvent(bundle);
    }

    private void goBack() {

        // With no fragment left on the back stack, a "Menu" event with Back=false is sent to the
        // manager. Otherwise only the top back-stack entry is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            // 回到最後一個Fragment，按返回就回券商首頁
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventToManager("Menu", bundle);
        } else {
            getFragmentManager().popBackStack(); // 按返回回前一個Fragment
        }
    }

    /**
     * Type "3" items first show a location-use notice. When charging is also announced, the charge
     * text is added to the same message. The OK button then calls actionBranchMap, which checks
     * isPromptCharge again and can show its own charge dialog before the map opens. All other
     * types go straight to actionBranchMap.
     */
    private void showmap(final String code, final String tag, final String FTYPE, int position) {
        if (!TextUtils.isEmpty(FTYPE) && FTYPE.equals("3")) {
            String messageText = "\"鄰近據點\"要使用你目前的位置";

            if(TeleCharge.isPromptCharge()) {
                ACCInfo accInfo = ACCInfo.getInstance();
                messageText = "\"鄰近據點\"要使用你目前的位置" + "\n"
                        + accInfo.getMessage("TO_SAY_CHARGE");
            }
            Dialog dialog;

            ACCInfo accInfo = ACCInfo.getInstance();
            Properties properties = CommonUtility
                    .getMessageProperties(getActivity());
            getPromptDrawable();
            dialog = DialogUtility.showTwoButtonAlertDialog(getActivity(),
                    accInfo
                            .getMessage("MSG_NOTIFICATION"), messageText, properties
                            .getProperty("OK", "確定"),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The subclass hook is read when OK is tapped, not when the dialog is
                            // built.
                            boolean showClass = showCityCatalogBeforeMapDisplay();
                            actionBranchMap(code, tag, showClass);
                        }
                    }, properties.getProperty("CANCEL", "取消"),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    }, new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {
            boolean showClass = showCityCatalogBeforeMapDisplay();
            actionBranchMap(code, tag, showClass);
        }
    }

    /**
     * If the code contains "wtsgame", it is opened in the external browser with the user
     * parameters from TransSun. Any other code is shown by the in-app web view, using the item
     * name as the title.
     */
    private void showurl(String code, String tag) {

        String OLURL = code;
        String WebTitle = tag;

        if (OLURL.contains("wtsgame")) {
            String URL = TransSun(OLURL);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            getActivity().startActivity(i);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("webviewtitle", WebTitle);
            bundle.putString("webviewrul", OLURL);
            bundle.putBoolean("webviewonlyrul", true); // 網址：ShowWebView 載入它，不當作頁面內容
            sendEventToManager("ShowWebUrl", bundle);
            function.doFunctionEvent(bundle);

        }
    }

    /**
     * Both skip hooks return false here, so every item and type passes. A subclass in this package
     * can override them to ignore taps.
     */
    boolean shouldSkipItem(int index) {
        return false;
    }

    boolean shouldSkipType(String typeString) {
        return false;

    }

    /**
     * Entry point for items without a type. The dispatch then depends only on functionCode.
     */
    void handleItemAction(int position) {
        if (shouldSkipItem(position)) {
            return;
        }
        doActionByFunction(position);

    }

    void handleMenuType(String typeString, int position) {
        if (shouldSkipType(typeString)) {
            return;
        }
        String tag = menuNames[position];
        String code = menuCodes[position];
        // Type strings are matched exactly. "8" and any value that is not listed do nothing.
        if (typeString.equals("1")) {
            // 連內
            callCheckCharge(position);
        } else if (typeString.equals("2")) {
            // 地圖
            functionCode = FUNCTION_EVENT_SECMAP;
            // functionCode is changed first because openSecArea copies it into the child's Config.
            // The item code becomes the properties prefix for the child's code, name and type
            // lists. Type "18" works the same way but prefixes the code with "SEC_AREA_".
            openSecArea(menuCodes[position], menuNames[position], menuLevel + 1);
        } else if (typeString.equals("3")) {
            // 鄰近據點
            callCheckCharge(position);

        } else if (typeString.equals("8")) {

        } else if (typeString.equals("9")) {
            // 內連
            functionCode = FUNCTION_EVENT_NEWNEWS;
            openSecArea(code, tag, menuLevel + 1);

        } else if (typeString.equals("10")) {
            // 外連
            functionCode = FUNCTION_EVENT_OPEN_URL_BROWSER;
            openSecArea(code, tag, menuLevel + 1);
        } else if (typeString.equals("11")) {
            // Account-detail types ("11", "15", "17", "24", "26") forward through TradeFunction
            // when the host activity implements it. Otherwise they use an AccountDetailHelper and
            // cast the activity to IFunction, so the host must implement one of the two
            // interfaces.
            Activity activity = this.activity;

            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100163,
                        "@AGREESIGN");
            } else {
                AccountDetailHelper helper = AccountDetailHelper
                        .create((IFunction) activity);
                helper.forward(100163, "@AGREESIGN");
            }
        } else if (typeString.equals("12")) {

            // For "12" and "App" the item code is the package to launch and the item name is the
            // label in the confirmation message.
            OpenAPP(tag,code);

        } else if (typeString.equals("App")) {

            OpenAPP(tag,code);

        } else if (typeString.equals("13") || typeString.equals("19") || typeString.equals("23")) {

            // Types "13", "19" and "23" are left entirely to the subclass, which receives the type
            // string so it can tell them apart.
            startSecuritiesClubWebPage(code, tag, typeString);

        } else if (typeString.equals("14")) {
            // Builds POST data from today's local date in yyyyMMdd form, such as an eight-digit
            // string. A0 is MD5(MD5(salt) + date) and A1 is the date itself, so the token changes
            // each calendar day.
            Date nowDate = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            String date = simpleDateFormat.format(nowDate);

            String str = "YOUR_RESEARCH_SALT";

            MD5 m = new MD5();
            str = m.getMD5ofStr(str);
            str = m.getMD5ofStr(str + date);
            str = "A0=" + str + "&A1=" + date;

            // UsePostMethod asks the web view to send postData as the POST body to the item code's
            // URL instead of loading it with a plain GET.
            Bundle bundle = new Bundle();
            bundle.putString("webviewtitle", tag);
            bundle.putString("webviewrul", code);
            bundle.putBoolean("UsePostMethod", true);
            bundle.putString("postData", str);
            sendEventToManager("ShowWebUrl2", bundle);
            function.doFunctionEvent(bundle);

        } else if (typeString.equals("15")) {

            Activity activity = this.activity;
            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100179,
                        null);

            } else {
                AccountDetailHelper helper = AccountDetailHelper.create((IFunction) activity);
                helper.forward(100179, null);
            }

        } else if (typeString.equals("16")) {
            // Passes the map user's UserInfo as a Parcelable to the PersonalInfo event.
            UserGroup userGroup = UserGroup.getInstance();
            UserInfo userInfo = userGroup.getMapUserInfo();


            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "PersonalInfo");
            Bundle config = new Bundle();
            config.putParcelable("parcelableUserInfo", userInfo);
            bundle.putBundle("Config", config);
            function.doFunctionEvent(bundle);

        } else if (typeString.equals("17")) {
            Activity activity = this.activity;

            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100187,
                        "@W3116");
            } else {
                AccountDetailHelper helper = AccountDetailHelper.create((IFunction) activity);
                helper.forward(100187, "@W3116");
            }
        } else if (typeString.equals("18")) {
            //進入次主選單
            openSecArea("SEC_AREA_" + code, tag, menuLevel + 1);

        } else if (typeString.equals("20")) {
            //走勢狗
            //連內
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "StockDog");
            Bundle config = new Bundle();
            config.putString("Title", tag);
            config.putString("Code", code);
            bundle.putBundle("Config", config);
            function.doFunctionEvent(bundle);

        } else if (typeString.equals("Url")) {
            // "Url" items open in the external browser, behind the same charge prompt as the other
            // paths.
            openUrlChecked(code);

        } else if (typeString.equals("24")) {
            Activity activity = this.activity;
            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100179,
                        code);
            } else {
                AccountDetailHelper helper = AccountDetailHelper.create((IFunction) activity);
                helper.forward(100179, code);
            }
        } else if (typeString.equals("25")) {
            // 依設定檔轉換code
            Bundle bundle = new Bundle();
            // For type "25" the item code is a key into the config properties, and its value
            // becomes Config "code". If the key is absent, "code" is left out of Config entirely
            // rather than set to "".
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "DratetoChannel");
            Properties properties = CommonUtility.getConfigProperties(activity);
            Bundle config = new Bundle();
            if (properties.containsKey(code)) {
                config.putString("code", properties.getProperty(code, ""));
            }
            config.putString("name", tag);
            bundle.putBundle("Config", config);
            function.doFunctionEvent(bundle);
        } else if (typeString.equals("26")) {
            Activity activity = this.activity;

            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100260,
                        code);
            } else {
                AccountDetailHelper helper = AccountDetailHelper.create((IFunction) activity);
                helper.forward(100260, code);
            }
        }
    }

    /**
     * Opens the URL at once, or, when charging must be announced, only from the dialog's OK
     * button. Cancel and back-dismiss just close the dialog.
     */
    protected void openUrlChecked(final String Url) {
        if (TeleCharge.isPromptCharge()) {
            Dialog dialog;
            ACCInfo accInfo = ACCInfo.getInstance();
            Properties properties = CommonUtility.getMessageProperties(getActivity());
            getPromptDrawable();
            dialog = DialogUtility.showTwoButtonAlertDialog(getActivity(),
                    accInfo.getMessage("MSG_NOTIFICATION"),
                    accInfo.getMessage("TO_SAY_CHARGE"),
                    properties.getProperty("OK", "確定"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OpenUrl(Url);
                        }
                    }, properties.getProperty("CANCEL", "取消"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {
            OpenUrl(Url);
        }
    }

    /**
     * Builds the Config for a child menu fragment from configProperties. For example, stringId
     * "SEC_AREA_X" reads SEC_AREA_X_Code, SEC_AREA_X_Name and SEC_AREA_X_Type. A missing code or
     * name becomes "", and in the child onAttach splits that into one empty entry, which shows as
     * a single blank row.
     */
    void openSecArea(String stringId, String title, int menuLevel) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "SecArea");
        Bundle configBundle = new Bundle();
        String code = configProperties.getProperty(stringId + "_Code", "");
        String name = configProperties.getProperty(stringId + "_Name", "");
        String type = configProperties.getProperty(stringId + "_Type", "");
        configBundle.putString(CONFIG_MENU_CODE, code);
        configBundle.putString(CONFIG_MENU_NAME, name);
        // Type is stored only when it is not empty. The child then sees a null type and sends
        // every tap through handleItemAction and its function code.
        if (!TextUtils.isEmpty(type)) {
            configBundle.putString(CONFIG_MENU_TYPE, type);
        }
        configBundle.putString(CONFIG_FUNC_CODE, functionCode);
        stringId.equals("FBS_MAP");
        configBundle.putString(CONFIG_TITLE_TEXT, title);
        configBundle.putInt(CONFIG_MENU_LEVEL, menuLevel);
        bundle.putBundle("Config", configBundle);
        function.doFunctionEvent(bundle);
    }

    /**
     * 跳轉地圖前是否先顯示城市分類，子類可override
     */
    public boolean showCityCatalogBeforeMapDisplay() {
        // Returning true passes isClass=true to BranchMapList. Subclasses can override this to
        // skip the city catalog.
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arrays must be filled before any click or adapter creation. resolveTitle's returned
        // title is dropped here; it is called for its side effect of setting functionCode to
        // SecArea on the top menu.
        menuLevel = configBundle.getInt(CONFIG_MENU_LEVEL, CONFIG_MENU_MAIN);
        String typeString = configBundle.getString(CONFIG_MENU_TYPE);
        // Splitting on "," turns "1,2,9" into three types. The type list must have at least as
        // many entries as the names, because onItemClick indexes it by the tapped position.
        menuTypes = (typeString!=null) ? configBundle.getString(CONFIG_MENU_TYPE).split(",") : null ;
        menuNames = configBundle.getString(CONFIG_MENU_NAME, "").split(",");
        menuCodes = configBundle.getString(CONFIG_MENU_CODE, "").split(",");
        functionCode = configBundle.getString(CONFIG_FUNC_CODE, "");
        resolveTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every time the view is built, it turns the bottom menu on.
        function.setBottomMenuEnable(true);

        rootView = inflater.inflate(R.layout.securities_club_menu_list, container, false);
        ListView list = (ListView) rootView
                .findViewById(R.id.securities_club_mainmenu_list);
        // The adapter receives the same name and code arrays, so the list rows and the dispatch
        // arrays stay aligned by position.
        SecuritiesMenuItemAdapter adapter = createMenuAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setupActionBar(inflater, container);
        return rootView;
    }

    public abstract Drawable getMenuItemImageDrawable(int position);



    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long row) {
        // typeString stays null when there are no types, and onMenuSelected then takes the
        // handleItemAction path.
        String typeString = null;

        if (menuTypes!= null && menuTypes.length > 0) {
            typeString = menuTypes[position];
        }
        SecuritiesMenuItemAdapter adapter = (SecuritiesMenuItemAdapter) parent.getAdapter();

        // getItem returns the code at this position, which onMenuSelected receives as itemId.
        String itemId = (String) adapter.getItem(position);
        onMenuSelected(position, itemId, adapter.getItemName(position), typeString);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This resets functionCode to the configured value, or "" when none was given. It undoes
        // the change handleMenuType made before opening a child, and also the SecArea value that
        // resolveTitle set during onAttach.
        functionCode = configBundle.getString(CONFIG_FUNC_CODE, "");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The adapter shows menuNames as row text and returns menuCodes from getItem.
     */
    protected SecuritiesMenuItemAdapter createMenuAdapter() {
        SecuritiesMenuItemAdapter adapter = new SecuritiesMenuItemAdapter(getActivity(), menuNames, menuCodes);
        return adapter;
    }

    /**
     * 取得選單標題
     */
    protected String resolveTitle() {
        // 如果是主選單,使用prodId作为ActionBar标题；其他使用上层菜单点进本fragment时,传入的title
        ACCInfo accInfo = ACCInfo.getInstance();
        String title;
        // On the top menu the title is the message keyed by product ID + "_AREA", or
        // SECURITIES_CLUB_TITLE when no such key exists. This branch also forces functionCode to
        // SecArea.
        if (menuLevel == CONFIG_MENU_MAIN) {
            String code = accInfo.getTPProdID() + "_AREA";
            if (accInfo.containMessageKey(code)) {
                title = ACCInfo.getMessage(code);
            } else {
                title = ACCInfo.getMessage("SECURITIES_CLUB_TITLE");
            }
            this.functionCode = FUNCTION_EVENT_SECAREA;
        } else {
            // A submenu uses the title passed by its parent. If the title is missing, the default
            // is the literal key text "titleText".
            title = configBundle.getString(CONFIG_TITLE_TEXT, CONFIG_TITLE_TEXT);
        }
        return title;
    }

    /**
     * 菜单项点击响应，默认根据menuType处理。子类可override
     *
     * @param position
     * @param itemId   菜单项ID
     * @param itemName 菜单项名称
     * @param typeId   菜单项对应的menuType
     */
    protected void onMenuSelected(int position, String itemId, String itemName, String typeId) {
        // A non-empty type string sends the tap through the type table. A null or empty one sends
        // it through handleItemAction.
        if (!TextUtils.isEmpty(typeId)) {
            handleMenuType(typeId, position);

        } else {
            handleItemAction(position);
        }
    }

    /**
     * Replaces the action bar with a custom view. The left button runs goBack, the right button is
     * hidden, and the centre text shows resolveTitle's result in white. Calling resolveTitle again
     * here repeats its functionCode side effect on the top menu.
     */
    View setupActionBar(LayoutInflater inflater, ViewGroup container) {
        Button btn;
        TextView tv;
        ActionBar actionBar = getActionBarCompat();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.show();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);

        View v = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
        backButton = (Button) v.findViewWithTag("BtnLeft");
        backButton.setText(messageProperties.getProperty("BACK", ""));
        // Only showMode 0 gives the back button the transparent selector background.
        if (CommonInfo.showMode == 0) {
            backButton.setBackgroundResource(R.drawable.phn_btn_selector_transparent);

        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        btn = (Button) v.findViewWithTag("BtnRight");
        // INVISIBLE keeps the right button's space in the layout, so the title stays where the
        // layout places it.
        btn.setVisibility(View.INVISIBLE);

        tv = (TextView) v.findViewWithTag("Text");
        tv.setText(resolveTitle());
        tv.setTextColor(Color.WHITE);

        actionBar.setCustomView(v);
        return v;
    }

    protected Drawable getPromptDrawable() {
        return null;
    }

    public abstract void startSecuritiesClubWebPage(String code, String tag,String typeString);


    /**
     * A minimal adapter whose row count comes from names. Each row is a white text item with the
     * subclass icon on its left.
     */
    class SecuritiesMenuItemAdapter extends BaseAdapter {
        Context context;
        String[] names;
        String[] codes;

        public SecuritiesMenuItemAdapter(Context context, String[] names, String[] codes) {
            super();
            this.context = context;
            this.names = names;
            this.codes = codes;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (names != null) count = names.length;
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns null only when there is no code array at all. Otherwise it indexes codes
            // directly by position.
            return codes == null ? null : codes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getItemName(int position) {
            String name = null;
            if (names != null) {
                name = names[position];
            }
            return name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row view is inflated on every call and the passed convertView is not reused.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);

            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(getItemName(position));
            // The text size comes from UICalculator for 20 and is applied in pixels. The 10-pixel
            // padding is raw pixels, not dp.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getDimensionPixelSize(context, 20));
            tv.setTextColor(Color.WHITE);

            tv.setPadding(10, 10, 10, 10);

            // The icon comes from the subclass for this position. A null icon leaves the row with
            // text only.
            Drawable icon = getMenuItemImageDrawable(position);

            if (icon != null) {
                //設置左側的icon
                tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
            return convertView;
        }

    }

}
