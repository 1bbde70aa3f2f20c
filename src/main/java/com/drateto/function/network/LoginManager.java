/*
 * Runs app startup and login as a fragment attached to the singleton FlowManager. It supplies the
 * flow's telegram and HTTP transport, reacts to flow statuses by setting the next status, and
 * shows progress text and a download dialog. Dialogs and navigation are posted to appFlowHander,
 * whose 66008 and HANDLER_PROGRAM_START branches choose the login path and the first screen.
 * Shared state lives in static holders such as CommonInfo, AppInfo, PhoneInfo and TradeImpl. A
 * manual server-IP dialog can replace the server table before the flow goes on with status 66006.
 */
package com.drateto.function.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.drateto.finance.chart.SystemMessage;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.ads.GetAdsUtility;
import com.drateto.function.kernal.MainActivity;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.DratetoLogger;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.ExtendManualIp;
import com.drateto.loginflow.FlowAssist;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowSettings;
import com.drateto.loginflow.FlowState;
import com.drateto.loginflow.GetFilesData;
import com.drateto.loginflow.GetServerBackData;
import com.drateto.loginflow.GetTPFiles;
import com.drateto.loginflow.MobileAuth;
import com.drateto.loginflow.OnFlowStatusListener;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.HttpData;
import com.drateto.network.ICallback;
import com.drateto.network.IHttpCallback;
import com.drateto.network.Logger;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoOkHttpGet;
import com.drateto.network.DratetoSocket;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.RD2Smart;
import com.drateto.network.TelegramData;
import com.drateto.network.ThreadPoolManager;
import com.drateto.security.Certs;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.ITradeAccount;
import com.drateto.variable.object.trade.ITradeLoginCallBack;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate registers this fragment with FlowManager as its telegram sender and status listener,
 * and clearListener removes both in onDestroy. The singleton's callbacks therefore reach this
 * instance only between those two calls. ICallback receives replies to the get-file telegrams sent
 * by sendGetFileCommand.
 */
public class LoginManager extends BaseFragment implements ICallback, OnFlowStatusListener, FlowAssist.TelegramSender {
    /**
     * Message codes for appFlowHander. The handler also receives raw flow code 66008 and, through
     * doDratetoLogin's 9001 notification, whatever What value the login flow puts in its bundle. A
     * new code must not clash with either.
     */
    private static final int HANDLER_PAINT = 56001;
    private static final int HANDLER_WIFI_GET_SERVER_FAIL = 56003;
    private static final int HANDLER_GO_TP_LOGIN = 56002;
    private static final int HANDLER_SHOW_NO_LOGIN_GCM_MESSAGE = 56005;
    private static final int HANDLER_VERSION_UPDATE = 56006;
    private static final int HANDLER_VERSION_UPDATE_MESSAGE = 56004;
    private static final int HANDLER_SHOW_MANUAL_IP = 56007;
    private static final int HANDLER_PROGRAM_START = 56008;
    private static final int HANDLER_UPDATE_THIS_VERSION = 56009;
    /**
     * Set true by onDestroyView, and by onCreate when the start flow is 5. onResume reads it to
     * decide whether to rerun the TP login and then clears it. onDestroy clears it too.
     */
    private boolean isFragmentChanged;
    private LinearLayout layout_2;
    /**
     * Rebuilt by onFlowStatusChanged and copied into the TextView with id 1100 by the
     * HANDLER_PAINT branch. onCreateView also passes its current text to host.setLoginView, so
     * text built before the view exists is not lost.
     */
    private StringBuffer paintMessage = new StringBuffer();
    private FlowManager flowManager;
    /**
     * Set by the flow through setTelegramCallback. callback() passes each parsed file to it, and
     * drops the result while it is still null.
     */
    private FlowAssist.TelegramCallback telegramCallback;
    private ProgressDialog progress;
    /**
     * Raw server-info text stored in status 68001 before setServerIP runs. An empty IP table can
     * then show it on the web-login error page. It is later passed unchanged to runTPLoginFlow.
     */
    private String getServerBackString;

    /**
     * Counts consecutive failed connects to server S. A success resets it to 0, and it is parked
     * at -99 once the cannot-connect dialog has been shown.
     */
    private int reconnectCount;
    private PopupWindow qmaWifiLoginView;

    /**
     * Monitor shared by GetNewUniqueIDRunnable, which calls notify, and the 66018 branch of
     * onFlowStatusAction, which calls wait. This lets the flow block until the background unique
     * ID has been produced on Android Q and later.
     */
    private Object obj = new Object();

    /**
     * Started on a plain thread from onCreate only when no IMEI is stored and the system is
     * Android Q or later. Its notify releases the 66018 branch if that branch is already waiting.
     */
    private class GetNewUniqueIDRunnable implements Runnable{

        @Override
        public void run() {
            PhoneUtility.getNewUniqueID(activity);
            FlowSettings settings = FlowManager.getInstance().getSettings();
            // initFlowManagerSettings may already have run with an empty IMEI, because onCreate
            // calls init right after starting this thread. Copying the value here updates the
            // singleton settings the flow will send.
            settings.IMEI = PhoneInfo.imei != null ? PhoneInfo.imei : "";

            // notify is called under the same lock the waiting branch holds, and after the IMEI
            // has been copied. A thread that wakes therefore sees the new settings.
            synchronized (obj){
                obj.notify();
            }
        }
    }
    @Override
    public void callback(TelegramData data) {
        // Only a reply whose gateway and peter codes are both 0 counts as a file. Its NAME,
        // STATUS, VERSION and DATA entries go to the flow's callback. Any other pair shows
        // GetFileError and ends the process, so one bad file reply stops startup.
        if (data.gatewayCode == 0 && data.peterCode == 0) {
            Bundle filetable = ParserTelegram.parseFile(data.content);
            if(telegramCallback != null) {
                telegramCallback.onGetFileCallback(
                        filetable.getString("NAME"), // Name
                        filetable.getByte("STATUS"), // Status
                        filetable.getByteArray("VERSION"), // Version
                        filetable.getByteArray("DATA") // Data
                );
            }
        } else {
            ToastUtility.showMessage(activity, this.messageProperties.getProperty("GetFileError"));
            exit();
        }
    }

    @Override
    public void callbackTimeout() {
        // A get-file timeout is fatal as well: a toast is shown, then exit() finishes the activity
        // and kills the process.
        ToastUtility.showMessage(activity, this.messageProperties.getProperty("GetFileTimeout"));
        exit();
    }

    private void clearListener() {
        // The flowManager null check covers an instance whose onCreate never assigned it. Product
        // 100016 has no trade-account hooks to clear, so that part is skipped for it.
        if (flowManager != null) {
            flowManager.setTelegramSender(null);
            flowManager.setOnFlowStatusListener(null);
        }

        if (CommonInfo.productType != 100016) {
            ITradeAccount account = TradeImpl.account;
            if (account != null) {
                account.clearTPLibAdapterFunction();
                TradeImpl.account.clearTPLibAdapterINotifyLoginFunction();
            }
        }
    }

    /**
     * Returns true when a home-screen widget start takes over the first screen, and the caller
     * must then open nothing else. A group ID alone returns true without opening anything. A stock
     * code opens StockDetail. An event type opens the custom list, the list editor or the named
     * function. Each path sets the static it used to null, so the next start does not repeat it.
     */
    private boolean checkAppWidgetIntoAP() {
        if (AppInfo.appWidgetGroupID != null) {
            return true;
        } else if (AppInfo.appWidgetIDCode != null && !AppInfo.isEnterToEdit) {
            // Single-stock case: StockDetail gets a one-item list at position 0, with Back
            // disabled so the detail page cannot return to the login screen.
            if (!AppInfo.isWidgetToDetail) {
                STKItem stkItem = new STKItem();
                stkItem.code = AppInfo.appWidgetIDCode;
                AppInfo.appWidgetIDCode = null;

                Bundle stockDetailBundle = new Bundle();
                stockDetailBundle.putBoolean("Back", false);
                ArrayList<STKItem> stockItem = new ArrayList<>();
                stockItem.add(stkItem);
                stockDetailBundle.putParcelableArrayList("ItemSet", stockItem);
                stockDetailBundle.putInt("ItemPosition", 0);

                openFunction("StockDetail", stockDetailBundle);
            }
            else {
                // Group case: the default group's items are rebuilt from the widget JSON so the
                // detail pager can move through them. Paging starts at widgetCustomPos, the
                // position the widget recorded.
                AppInfo.isWidgetToDetail = false;

                AppInfo.appWidgetIDCode.split(",");
                ArrayList<STKItem> stockItem = new ArrayList<>();

                parseWidgetDataName(AppInfo.allData, stockItem);

                AppInfo.appWidgetIDCode = null;

                Bundle stockDetailBundle = new Bundle();
                stockDetailBundle.putBoolean("Back", false);
                stockDetailBundle.putParcelableArrayList("ItemSet", stockItem);
                stockDetailBundle.putInt("ItemPosition", AppInfo.widgetCustomPos);

                openFunction("StockDetail", stockDetailBundle);
            }

            return true;
        }

        else if (AppInfo.appWidgetEventType != null) {
            String target = AppInfo.appWidgetEventType;
            AppInfo.appWidgetEventType = null;
            Bundle config = new Bundle();
            config.putBoolean("Back", false);

            if (AppInfo.isEnterToCustom) {
                AppInfo.isEnterToCustom = false;

                // Saving defaultGID under the key GID_<prodID>_<uniqueID> makes the list manager
                // open on the widget's group. The doFunctionEvent bundle nests the Config bundle,
                // which carries Custom set to true.
                DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_"
                        + CommonInfo.uniqueID, AppInfo.defaultGID);

                Bundle data = new Bundle();
                data.putString("FunctionType", "EventManager");
                data.putString("FunctionEvent", "FinanceListManager");
                config.putBoolean("Custom", true);
                data.putBundle("Config", config);
                host.doFunctionEvent(data);
            } else if (AppInfo.isEnterToEdit) {
                // The editor receives the group ID, its display name, its code array, and a Bundle
                // of STKItems keyed by code. If the widget data repeats a code, the later item
                // replaces the earlier one in that Bundle.
                AppInfo.isEnterToEdit = false;
                ArrayList<STKItem> stockItem = new ArrayList<>();

                parseWidgetDataName(AppInfo.allData, stockItem);

                Bundle idNameTable = CustomStockUtilityV2.getListNameTable(
                        activity, EnumSet.CustomListType.ALL);
                Bundle customData = CustomStockUtilityV3.getCustomList(activity);
                String[] itemFunctionTable = customData
                        .getStringArray(AppInfo.defaultGID);

                Bundle data = new Bundle();
                config.putString("Gid", AppInfo.defaultGID);
                config.putString("GroupName", idNameTable
                        .getString(AppInfo.defaultGID));
                config.putStringArray("GroupItemCode", itemFunctionTable);

                Bundle stockData = new Bundle();

                for (int i = 0; i < stockItem.size(); i++) {
                    stockData.putParcelable(stockItem.get(i).code,
                            stockItem.get(i));
                }
                data.putString("FunctionType", "EventManager");
                data.putString("FunctionEvent", "FinanceListEditManager");
                config.putParcelable("GroupItemData", stockData);

                data.putBundle("Config", config);
                host.doFunctionEvent(data);
            } else {
                // Any other event type is treated as a function name and opened directly, with
                // Back disabled.
                openFunction(target, config);

            }

            return true;
        }

        return false;
    }

    /**
     * Returns true when a declaration listed in agree_<prodID>_MapTable.txt has not been agreed
     * to. Lines are split on CRLF; lines starting with # and lines with fewer than three ; columns
     * are skipped. For a line a;B;c, the flag stored under agree_<prodID>_<TP prod ID>_B must be
     * exactly 1, otherwise the method returns true at once. A missing file, or all listed flags
     * equal to 1, gives false.
     */
    private boolean checkDeclarationShow() {
        String flag = null;
        String pre = "agree_" + CommonInfo.prodID + "_";
        byte[] rawData = CommonUtility.loadFile(activity, pre + "MapTable.txt");
        if (rawData != null) {
            String content = CommonUtility.readString(rawData);
            String[] split = content.split("\r\n");
            for (int i = 0; i < split.length; i++) {
                if (!split[i].startsWith("#")) {
                    String[] column = split[i].split(";");
                    if (column.length >= 3) {
                        String type = column[1];
                        String key = pre
                                + TradeImpl.accInfo.getTPProdID() + "_"
                                + type;
                        flag = DBUtility.loadData(activity, key);
                        if (flag != null && flag.equals("1")) {
                            continue;

                        } else {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * An empty or null LoginHTML setting gives null. The start chain opens ShowHtmlPage only for a
     * non-empty result, after the declaration check has passed.
     */
    private String checkHtmlPage() {
        if (!TextUtils.isEmpty(TradeImpl.accInfo.LoginHTML())) {
            return TradeImpl.accInfo.LoginHTML();
        } else {
            return null;
        }
    }

    /**
     * Handles a start from a URL. Only DratetoAction=ussapplyform is acted on; any other URL falls
     * through and returns false.
     */
    private boolean checkUrlToApp() {
        if (CommonInfo.urlToApp == null) {
            return false;
        } else {
            Uri uri = Uri.parse(CommonInfo.urlToApp);
             if ("ussapplyform".equals(uri.getQueryParameter("DratetoAction"))) {
                Bundle config = new Bundle();
                Bundle data = new Bundle();
                // wvprops is passed through unchanged. Uri.getQueryParameter gives null when the
                // parameter is absent, so the bundle then holds null under that key.
                data.putString("wvprops", uri.getQueryParameter("wvprops"));
                data.putBoolean("Back", false);
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "SubBrokerageOrder");
                config.putBundle("Config", data);
                host.doFunctionEvent(config);
                return true;
            }
        }

        return false;
    }

    /**
     * Compares VersionSN from config with the running build and posts one message to
     * appFlowHander: forced update, optional update of this version, plain update notice, or 66008
     * to go on with login. The no-update path also ends with a message, so login continues only
     * through the handler after this method runs.
     */
    private void checkVersionUpdate() {
        boolean isUpdate = false;
        String isEnforce = "N";
        String versionThisUpdate = "N";
        String updateMessage = "";
        String version = configProperties.getProperty("VersionSN");

        if (version != null) {
            int[] newversion = getDateTimeToInt(version);
            int[] currentversion = getDateTimeToInt(CommonInfo.getSimpleSN());

            // Newer means a later date, or the same date with a later time of day. For example, on
            // the same date, 34215 seconds against 30000 counts as newer, while a later build date
            // with an earlier time still wins on the date alone.
            if (newversion[0] > currentversion[0]
                    || (newversion[0] == currentversion[0] && newversion[1] > currentversion[1])) {

                NetworkManager nm = NetworkManager.getInstance();
                // The current date and time come from the device clock shifted by the network
                // manager's margin. The HH:mm:ss string is turned into seconds of the day, so
                // 09:30:15 gives 9*3600 + 30*60 + 15 = 34215, the same unit getDateTimeToInt
                // produces.
                int date = Integer.parseInt(getDate(nm.datatimeMargin));
                String timeStr = Utility.getTime(nm.datatimeMargin);
                String[] timeParts = timeStr.split(":");
                int time = Integer.parseInt(timeParts[0]) * 3600 + Integer.parseInt(timeParts[1]) * 60
                        + Integer.parseInt(timeParts[2]);

                String updateTime = configProperties
                        .getProperty("VersionUpdateDateTime");

                int updateDate = -1;
                int updateSecond = -1;

                if (updateTime != null) {
                    int[] parseUpdateDateTime = getDateTimeToInt(updateTime);
                    updateDate = parseUpdateDateTime[0];
                    updateSecond = parseUpdateDateTime[1];
                }

                // A missing VersionUpdateDateTime leaves -1 and makes the update apply at once.
                // Otherwise the update applies from that date and second onward, including the
                // exact second, and before it the build is treated as having no update.
                if (updateDate == -1 || updateSecond == -1 || date > updateDate
                        || (date == updateDate && time >= updateSecond)) {
                    isUpdate = true;
                    String tmpStr = configProperties.getProperty("VersionUpdateEnforce");
                    String versionThis = configProperties.getProperty("VersionEnforceThis");
                    // With VersionUpdateEnforce set to Y, the update is forced whenever the period
                    // is NO, or only inside the period window. With any other value,
                    // VersionEnforceThis decides whether the optional update-this-version dialog
                    // is used. With no enforce key at all, both stay N and only the notice is
                    // shown.
                    if (tmpStr != null) {
                        if (tmpStr.equals("Y")) {
                            isEnforce = "N";
                            String period = configProperties.getProperty("VersionEnforcePeriod");
                            if (!period.equals("NO")) {
                                String[] parts = period.split(",");
                                int begin = Integer.parseInt(parts[0]);
                                int end = Integer.parseInt(parts[1]);

                                // HHmm to seconds of the day
                                int beginTime = begin / 100 * 3600 + begin % 100 * 60;
                                int endTime = end / 100 * 3600 + end % 100 * 60;

                                // Window bounds are exclusive. For 0900,1300 the window is 32400 <
                                // time < 46800. For 2200,0600 begin exceeds end, so the window
                                // wraps past midnight and matches time > 79200 or time < 21600.
                                // Equal begin and end never enforce.
                                if ((beginTime < endTime && time > beginTime && time < endTime)
                                        || (beginTime > endTime && (time > beginTime || time < endTime))) {
                                    isEnforce = "Y";
                                }
                            } else {
                                isEnforce = "Y";
                            }
                        } else {
                            isEnforce = "N";
                            versionThisUpdate = versionThis.equals("Y") ? "Y" : "N";
                        }
                    }

                    String tmpMsg = configProperties.getProperty("VersionUpdateMessage");
                    updateMessage = tmpMsg;

                } else {
                    isUpdate = false;
                }
            }
        }

        // Forced and optional updates set status 66001 before their dialog. A plain notice sets
        // 66000 and its OK continues with 66008, just as the no-update path does directly.
        if (isUpdate) {
            if(isEnforce.equals("Y")){
                this.flowManager.setFlowStatus(66001);
                appFlowHander.sendMessage(appFlowHander.obtainMessage(HANDLER_VERSION_UPDATE, updateMessage));
            } else if (versionThisUpdate.equals("Y")) {
                this.flowManager.setFlowStatus(66001);
                appFlowHander.sendMessage(appFlowHander.obtainMessage(HANDLER_UPDATE_THIS_VERSION, updateMessage));
            } else {
                this.flowManager.setFlowStatus(66000);
                appFlowHander.sendMessage(appFlowHander.obtainMessage(HANDLER_VERSION_UPDATE_MESSAGE, updateMessage));
            }
        } else {
            appFlowHander.sendEmptyMessage(66008);
        }
    }

    /**
     * Runs the login through DratetoLogin. Any interruption ends the app, notification 9001 is
     * forwarded to appFlowHander, and any other notification starts the program.
     */
    private void doDratetoLogin() {
        new DratetoLogin(activity, getMessageProperties(activity), getConfigProperties(activity),
                new ILoginFlowCallback() {
                    @Override
                    public void onInterrupt(int caller, Bundle interruptBundle) {
                        exit();
                    }

                    @Override
                    public void onNotification(int flag, Bundle notificationBundle) {
                        // For notification 9001 the bundle becomes a Message: What becomes
                        // msg.what, and obj takes the first present value of Array, then Bundle,
                        // then Message. The handler branch for that code decides which of these it
                        // reads.
                        if (9001 == flag) {
                            Message msg = Message.obtain();
                            msg.what = notificationBundle.getInt("What");
                            msg.obj = notificationBundle.getStringArray("Array");
                            if (msg.obj == null) {
                                msg.obj = notificationBundle.getBundle("Bundle");
                            }
                            if (msg.obj == null) {
                                msg.obj = notificationBundle.getString("Message");
                            }
                            appFlowHander.sendMessage(msg);
                        } else {
                            appFlowHander.sendEmptyMessage(HANDLER_PROGRAM_START);
                        }
                    }
                }).doLogin();

        // These preferences are written after doLogin() returns. The unique ID is stored encrypted
        // through CryptUtil, while PROD_ID and IMEI are stored as given.
        SharePreferenceManager preference = new SharePreferenceManager(activity);
        preference.loadPreference();
        preference.putString("UNIQUE_ID", CryptUtil.encryptString(CommonInfo.uniqueID));
        preference.putString("PROD_ID", CommonInfo.prodID);
        preference.putString("IMEI", PhoneInfo.imei);
    }

    /**
     * Built with the Handler constructor that takes no Looper, so it runs on the looper of the
     * thread that constructs the fragment. Flow callbacks post here to show dialogs and navigate.
     * handleMessage returns true for every code, including codes no branch handles.
     */
    private Handler appFlowHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            DratetoLogger.log("LoginManager->appFlowHandler(" + msg.what + ")");

            if (msg.what == HANDLER_WIFI_GET_SERVER_FAIL) {
                flowManager.setFlowStatus(66001);
                // obj is the String[] built in setServerIP: [0] is the raw server reply, shown as
                // web content, and [1] is the error text.
                String[] data = (String[]) msg.obj;
                Bundle wifiWebLogin = new Bundle();
                wifiWebLogin.putString("FunctionType", "LoginWebView");
                wifiWebLogin.putString("ErrorMsg", data[1]);
                wifiWebLogin.putString("WebContent", data[0]);
                host.doFunctionEvent(wifiWebLogin);

            } else if (msg.what == HANDLER_VERSION_UPDATE) {
                // Both buttons end the process. OK first opens the URL from
                // Utility.getVersionUpdateUrl in a viewer, and Cancel exits directly, so a forced
                // update cannot be skipped.
                DialogUtility
                        .showTwoButtonAlertDialog(
                                activity,
                                (String) msg.obj,
                                getMessageProperties(activity).getProperty("OK"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Uri uri = Uri
                                                .parse(Utility.getVersionUpdateUrl(activity));
                                        Intent it = new Intent(
                                                Intent.ACTION_VIEW, uri);
                                        activity.startActivity(it);
                                        exit();
                                    }

                                },
                                getMessageProperties(activity).getProperty("CANCEL"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        exit();
                                    }

                                }).show();

            } else if (msg.what == HANDLER_VERSION_UPDATE_MESSAGE) {
                // Non-cancelable notice. Its OK resumes login by posting 66008.
                DialogUtility
                        .showSimpleAlertDialog(activity, (String) msg.obj,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        appFlowHander.sendEmptyMessage(66008);
                                    }

                                }, false).show();
            } else if (msg.what == HANDLER_SHOW_NO_LOGIN_GCM_MESSAGE) {
                // When a pending notification has LOGIN false, PersonalMessageDetail opens without
                // login, and isWaitForNoLoginPushMessage makes onResume set 66009 when it returns.
                // With no such notification, 66009 is set at once.
                if (isNotificationIntoAP(false)) {
                    Bundle tmpBundle = AppInfo.info
                            .getBundle(AppInfoKey.ALERT_TEMP_DATA);
                    Bundle item = new Bundle();
                    AppInfo.isWaitForNoLoginPushMessage = true;
                    item.putString("Act", tmpBundle.getString("TYPE"));
                    item.putString("Sn", tmpBundle.getString("SN"));
                    item.putBoolean("isLogin", false);
                    openFunction("PersonalMessageDetail", item);
                } else {
                    flowManager.setFlowStatus(66009);
                }
            } else if (msg.what == HANDLER_SHOW_MANUAL_IP) {
                showManualMode();
            } else if (msg.what == HANDLER_PAINT) {
                // The layout may lack id 1100, so the lookup is checked before the text is set.
                if (layout_2.findViewById(1100) != null) {
                    ((TextView) layout_2.findViewById(1100))
                            .setText(paintMessage.toString());
                }
            } else if (msg.what == 66008) {
                // Chooses the login path. Login type 3 first sets the unique ID: product 100003
                // keeps its own, 100005 uses a fixed ID, and others use the IMEI. It then loads
                // the phone used for mobile authorization and clears the first-run flag once a
                // phone exists. Other login types go to the menu when config has CBS_LOGIN, and to
                // the TP login otherwise. All paths end by setting 66001.
                if (TradeImpl.accInfo.getLoginType() == 3) {
                    if (CommonInfo.productType != 100003) {
                        if (CommonInfo.productType == 100005) {
                            CommonInfo.uniqueID = "FETBoss";
                            TradeImpl.accInfo.setTPUniqueID("FETBoss");
                        } else {
                            CommonInfo.uniqueID = PhoneInfo.imei;
                            TradeImpl.accInfo.setTPUniqueID(PhoneInfo.imei);
                        }
                    }
                    MobileAuth.loadUniquePhone(activity);
                    SharePreferenceManager preference = new SharePreferenceManager(activity);
                    preference.loadPreference();
                    if (MobileAuth.getUniquePhone().length() > 0
                            && preference.getBoolean(SharePreferenceKey.FIRST_INTO_MOBILE_AUTHORIZE, true)) {
                        preference.putBoolean(SharePreferenceKey.FIRST_INTO_MOBILE_AUTHORIZE, false);
                    }
                    // The first mobile authorization screen is used only when the product is not
                    // 100002, MULTI_SECURITIES is not Y, and the first-run flag is still set.
                    // isFirstMobileAuthorize lets onResume start doDratetoLogin after that screen
                    // closes.
                    if (CommonInfo.productType != 100002
                            && !getConfigProperties(activity).getProperty("MULTI_SECURITIES", "N").equals("Y")
                            && preference.getBoolean(SharePreferenceKey.FIRST_INTO_MOBILE_AUTHORIZE, true)) {
                        AppInfo.isFirstMobileAuthorize = true;
                        if (CommonInfo.productType == 100015) {
                            openFunction("TVRuleConfirm", new Bundle());
                        } else if (CommonInfo.productType == 100016) {
                            LoginManager.this.intoMenu();
                        } else {
                            // On first run only, showMode is reset to 0, or to showMultiMode[0]
                            // when 0 is not supported. For supported modes {1,2} this gives 1.
                            // FIRST_DEFAULT_MODE, stored here, stops the reset from running again.
                            if (!preference.contains(SharePreferenceKey.FIRST_DEFAULT_MODE)) {
                                preference.putBoolean(SharePreferenceKey.FIRST_DEFAULT_MODE, true);
                                CommonInfo.showMode = 0;
                                // fall back to the first supported mode
                                boolean notSupported = true;
                                for (int i = 0; i < CommonInfo.showMultiMode.length; i++) {
                                    if (CommonInfo.showMode == CommonInfo.showMultiMode[i]) {
                                        notSupported = false;
                                        break;
                                    }
                                }
                                if (notSupported) {
                                    CommonInfo.showMode = CommonInfo.showMultiMode[0];
                                }
                            }
                            openFunction("RuleConfirm", new Bundle());
                        }
                    } else {
                        // Same first-run show-mode default as above. Login then starts directly
                        // because no authorization screen is needed.
                        if (!preference.contains(SharePreferenceKey.FIRST_DEFAULT_MODE)) {
                            preference.putBoolean(SharePreferenceKey.FIRST_DEFAULT_MODE, true);
                            CommonInfo.showMode = 0;
                            // fall back to the first supported mode
                            boolean notSupported = true;
                            for (int i = 0; i < CommonInfo.showMultiMode.length; i++) {
                                if (CommonInfo.showMode == CommonInfo.showMultiMode[i]) {
                                    notSupported = false;
                                    break;
                                }
                            }
                            if (notSupported) {
                                CommonInfo.showMode = CommonInfo.showMultiMode[0];
                            }
                        }
                        LoginManager.this.doDratetoLogin();
                    }
                } else {
                    if (getConfigProperties(activity).containsKey("CBS_LOGIN")) {
                        LoginManager.this.intoMenu();
                    } else {
                        appFlowHander.sendEmptyMessage(HANDLER_GO_TP_LOGIN);
                    }
                }
                flowManager.setFlowStatus(66001);
            } else if (msg.what == HANDLER_PROGRAM_START) {
                // Runs when login has been granted: permissions are handled by the host,
                // preferences are migrated, and the bottom layout is built on the UI thread. The
                // first screen is chosen in this order: widget, URL, notification that needs
                // login, declaration, HTML page, one-time message, menu. The empty branches mean
                // the check has already opened its own screen.
                host.loginPermission();
                migrateEncryptedPreferences();
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        host.getBottomLayout();
                    }
                });
                
                if (checkAppWidgetIntoAP()) {

                } else if (checkUrlToApp()) {

                } else if (isNotificationIntoAP(true)) {
                    Bundle tmpBundle = AppInfo.info
                            .getBundle(AppInfoKey.ALERT_TEMP_DATA);
                    if (tmpBundle != null) {
                        
                        // Official-account events open the channel chat in content_frame when
                        // CommonInfo.officialAccount exists. All other events are passed to
                        // MainActivity.doAction with the same bundle.
                        if (tmpBundle.getString("EventType", "")
                                .equals("OfficialAccount")) {
                            AppInfo.info.putBoolean("IsOfficialAccount", true);
                            String channelID = tmpBundle.getString("Channel");
                            
                            if (CommonInfo.officialAccount != null) {
                                CommonInfo.officialAccount.openChannelChatFragmentByReplace(
                                        getActivity(), tmpBundle,
                                        R.id.content_frame,
                                        channelID);
                            }
                            
                        } else {
                            ((MainActivity) activity).doAction(tmpBundle);
                        }
                    }
                } else if (checkDeclarationShow()) {
                    // isWaitForDeclaration makes onResume call Utility.onStartMenu once the
                    // declaration page or HTML page returns, so the menu follows the agreement
                    // step.
                    AppInfo.isWaitForDeclaration = true;
                    Bundle data = new Bundle();
                    data.putBoolean("Declaration", true);
                    openFunction("RuleConfirm", data);

                } else if (!TextUtils.isEmpty(checkHtmlPage())) {
                    AppInfo.isWaitForDeclaration = true;
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "ShowHtmlPage");
                    data.putBundle("Config", new Bundle());
                    host.doFunctionEvent(data);
                } else {
                    // Message properties are reloaded first. OneTimeLoginMsg is shown only when it
                    // is present, is not NA, and differs from the copy saved under the same key.
                    // The copy is saved only on OK, so cancelling, which exits, shows it again on
                    // the next start, and a changed text shows once more.
                    LoginManager.this.messageProperties = CommonUtility
                            .getMessageProperties(activity);
                    final String msgContent = LoginManager.this.messageProperties
                            .getProperty("OneTimeLoginMsg", "NA");
                    String title = LoginManager.this.messageProperties.getProperty(
                            "OneTimeLoginMsgTitle", "NA");
                    String savedMsg = DBUtility
                            .loadData(activity, "OneTimeLoginMsg");

                    if (msgContent != null && msgContent.length() > 0 && !msgContent.equals("NA")
                            && (savedMsg == null || !savedMsg.equals(msgContent))) {
                        // A missing or NA title falls back to MSG_NOTIFICATION.
                        if (title == null || title.equals("NA")) {
                            title = LoginManager.this.messageProperties
                                    .getProperty("MSG_NOTIFICATION");
                        }
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setIcon(R.drawable.alert_icon)
                                .setTitle(title)
                                .setMessage(msgContent)
                                .setPositiveButton(
                                        LoginManager.this.messageProperties
                                                .getProperty("OK"),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                DBUtility
                                                        .saveData(
                                                                activity,
                                                                "OneTimeLoginMsg", msgContent);
                                                Utility.onStartMenu(activity, host);

                                            }
                                        })
                                .setOnCancelListener(
                                        new DialogInterface.OnCancelListener() {

                                            @Override
                                            public void onCancel(
                                                    DialogInterface dialog) {
                                                exit();

                                            }
                                        }).create();
                        // Taps outside the dialog are ignored, so it closes only through OK or a
                        // cancel that exits.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        Utility.onStartMenu(activity, host);
                       
                    }
                }

            }
            else if (msg.what == HANDLER_GO_TP_LOGIN) {
                // Each callback method clears itself before acting, so the TP library keeps no
                // reference to this fragment after one outcome. runTPLoginFlow receives mode 0 and
                // the server reply kept in getServerBackString.
                TradeImpl.login.setTPLoginCallback(new ITradeLoginCallBack() {

                    @Override
                    public void intoMenu() {
                        TradeImpl.login.setTPLoginCallback(null);
                        LoginManager.this.intoMenu();
                    }

                    @Override
                    public void doDratetoLogin() {
                        TradeImpl.login.setTPLoginCallback(null);
                        LoginManager.this.doDratetoLogin();
                    }
                });

                TradeImpl.account.runTPLoginFlow(
                        0,
                        getServerBackString);

            } else if (msg.what == HANDLER_UPDATE_THIS_VERSION) {
                // Optional update of this version: CLOSE continues login with 66008, and the
                // second button opens the update URL and exits.
                DialogUtility
                        .showTwoButtonAlertDialog(
                                activity,
                                (String) msg.obj,
                                getMessageProperties(activity).getProperty("CLOSE"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        appFlowHander.sendEmptyMessage(66008);
                                    }
                                },
                                "立即更新",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Uri uri = Uri
                                                .parse(Utility.getVersionUpdateUrl(activity));
                                        Intent it = new Intent(
                                                Intent.ACTION_VIEW, uri);
                                        activity.startActivity(it);
                                        exit();
                                    }

                                }).show();
            }
            return true;
        }
    });

    /**
     * Sets 66001 so the flow stops, finishes the activity, and then kills the process with
     * System.exit(0). Code after an exit() call does not run, and static state is lost.
     */
    private void exit() {
        this.flowManager
                .setFlowStatus(66001);
        activity.finish();
        System.exit(0);
    }

    /**
     * Builds yyyyMMdd in GMT+8 for the device time plus margin milliseconds. Calendar months start
     * at 0, so index 2 becomes 03, and day 7 becomes 07. The padded result parses as an int whose
     * order follows calendar order.
     */
    private String getDate(long margin) {
        StringBuffer buffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date date = new Date();
        date.setTime(margin + System.currentTimeMillis());
        calendar.setTime(date);
        buffer.append(calendar.get(Calendar.YEAR));
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            buffer.append("0");
        }
        buffer.append(Integer.toString(calendar.get(Calendar.MONTH) + 1));
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            buffer.append("0");
        }
        return buffer.append(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH))).toString();
    }

    // yyyyMMddHHmmss to {yyyyMMdd, seconds of the day}
    private int[] getDateTimeToInt(String dateTime) {
        // Needs at least 14 digits; a shorter string throws StringIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException. Neither is caught here or in checkVersionUpdate.
        // The time part 093015 gives 9*3600 + 30*60 + 15 = 34215.
        int[] result = new int[2];
        result[0] = Integer.parseInt(dateTime.substring(0, 8));
        int time = Integer.parseInt(dateTime.substring(8, 14));
        result[1] = time / 10000 * 3600 + time % 10000 / 100 * 60 + time % 100;
        return result;
    }

    /**
     * A saved IMEI stored under <prodID>MyIMEI replaces whatever PhoneUtility.init found. Flow
     * settings are filled last, so the order of these calls decides which ID the flow sends.
     */
    public static void init(Activity activity) {
        PhoneUtility.init(activity);
        String savedImei = DBUtility.loadData(SystemMessage.context, CommonInfo.prodID + "MyIMEI");
        if (!TextUtils.isEmpty(savedImei)) {
            PhoneInfo.imei = savedImei;
        }
        ChartMessageUtility.initMessageProperties(activity);
        if (CommonInfo.productType != 100016) {
            ITradeAccount account = TradeImpl.account;
            if (account != null) {
                account.setTPLibAdapterActivity(activity);
            }
        }
        initFlowManagerSettings(activity);
    }

    /**
     * Copies device and product info into the singleton FlowSettings. PID, OS and SN get the G:
     * prefix, and SN joins the TP product ID with the short build serial. A null IMEI is stored as
     * an empty string; GetNewUniqueIDRunnable overwrites it when it runs.
     */
    public static void initFlowManagerSettings(Activity context) {
        FlowSettings settings = FlowManager.getInstance().getSettings();
        settings.context = context;
        settings.prodID = CommonInfo.prodID;
        settings.packageName = CommonInfo.getPackageName();
        settings.directoryName = CommonInfo.settingDirectory;
        settings.simOperator = PhoneInfo.simOperator;
        settings.subscriberId = PhoneInfo.subscriberId;
        settings.networkOperator = PhoneInfo.networkOperator;
        settings.isVersionChina = CommonInfo.productType == 100002;
        settings.PID = "G:" + CommonInfo.prodID;
        settings.IMEI = PhoneInfo.imei == null ? "" : PhoneInfo.imei;
        settings.OS = "G:" + CommonInfo.getUserAgent();
        settings.SN = "G:" + TradeImpl.accInfo.getTPProdID() + CommonInfo.getSimpleSN();
        settings.SecuritySingle = TradeImpl.accInfo.getSecuritySingle();
        settings.TextSize = (int) UICalculator.getRatioWidth(context, 18);
        settings.messageProperties = CommonUtility.getMessageProperties(context);
        FlowAssist.Logger.setDebug(Logger.level);
    }

    private void intoMenu() {
        Utility.intoMenu(activity);
    }

    /**
     * A missing LOGIN key reads as false, so a notification without it matches only isLogin false.
     */
    private boolean isNotificationIntoAP(boolean isLogin) {
        Bundle tmpBundle = AppInfo.info.getBundle(AppInfoKey.ALERT_TEMP_DATA);
        return tmpBundle != null && isLogin == tmpBundle.getBoolean("LOGIN");
    }

    /**
     * Fills stockItem from widget JSON shaped like {"stk":[{"sid":code,"n":name}]}. When the
     * default group has a code array, its order is kept and names are looked up, and unknown codes
     * keep no name. Without one, the JSON order is used. For group codes [A,B] and JSON naming
     * only B, the result is A with no name, then B with its name. Bad JSON is printed and may
     * leave the list empty or partly filled.
     */
    private void parseWidgetDataName(String allData, ArrayList<STKItem> stockItem) {
        stockItem.clear();
        String[] codeArray = CustomStockUtilityV3.getStockCodeArray(activity, AppInfo.defaultGID);
        HashMap<String, String> nameTable = new HashMap<>();
        try {
            JSONArray stkArray = new JSONObject(allData).getJSONArray("stk");
            for (int i = 0; i < stkArray.length(); i++) {
                JSONObject stk = stkArray.getJSONObject(i);
                nameTable.put(stk.optString("sid", ""), stk.optString("n", ""));
            }
            if (codeArray != null) {
                for (int i = 0; i < codeArray.length; i++) {
                    STKItem item = new STKItem();
                    item.code = codeArray[i];
                    if (nameTable.containsKey(codeArray[i])) {
                        item.name = nameTable.get(codeArray[i]);
                    }
                    stockItem.add(item);
                }
            } else {
                for (int i = 0; i < stkArray.length(); i++) {
                    JSONObject stk = stkArray.getJSONObject(i);
                    STKItem item = new STKItem();
                    item.code = stk.optString("sid", "");
                    item.name = stk.optString("n", "");
                    stockItem.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
        /**
         * Only server S is handled. On success the failure count resets, and the flow either moves
         * to 66000 and checks for a no-login notification or, for product 100016, goes straight to
         * 66008. Each failure adds one. The 13th failure in a row sets disconnectAll, shows
         * CAN_NOT_CONNECT with M0 replaced from the current IP, and parks the count at -99. The
         * dialog returns only on the 112th further failure unless a success resets the count.
         */
        @Override
    protected void onNetworkStatusChanged(NetworkStatus status) {
        Logger.L("LoginManager::notifyNetworkStatusChanged(" + status.serverName + "->" + status.status + ")");
        if (status.serverName.equals("S")) {
            if (status.status == 0) {
                reconnectCount = 0;
                if (CommonInfo.productType != 100016) {
                    this.flowManager.setFlowStatus(66000);
                    appFlowHander.sendEmptyMessage(HANDLER_SHOW_NO_LOGIN_GCM_MESSAGE);
                } else {
                    appFlowHander.sendEmptyMessage(66008);
                }
            } else if (status.status == 1) {
                NetworkManager nm = NetworkManager.getInstance();

                if (reconnectCount < 12) {
                    reconnectCount++;
                } else if (reconnectCount > 0) {
                    reconnectCount = -99;
                    nm.disconnectAll = true;
                    DratetoSocket dratetoSocket = nm.getDratetoSocket(status.serverName);
                    String message = messageProperties.getProperty("CAN_NOT_CONNECT").replaceAll("M0", nm.getURLLastTwoNumber(dratetoSocket.currentIP));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtility
                                    .showSimpleAlertDialog(
                                            activity,
                                            message,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    exit();
                                                }
                                            }, false).show();
                        }
                    });

                }
            }

        }
    }
    
    

    /**
     * The flow starts only when its status is 66002. new_getFiles is first copied into both file
     * loaders so they read it from the first request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getCustomActionBar().hide();

        if (flowManager != null && 66002 == flowManager.getFlowStatus()) {
            GetFilesData.new_getfiles = AppInfo.new_getFiles;
            GetTPFiles.new_getfiles = AppInfo.new_getFiles;

            this.flowManager.start();


        }
    }

    /**
     * Chooses how the unique ID is obtained. With none stored on Android Q or later, a background
     * thread fetches a new one and status 66018 waits for it; otherwise the older ID is read
     * synchronously. The flow is then wired to this fragment with startFlow from the arguments,
     * defaulting to 1. Flow 5 disconnects server p and marks the fragment as changed, so onResume
     * reruns the TP login.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String str = DBUtility.loadData(SystemMessage.context,
                CommonInfo.prodID + "MyIMEI");

        if (TextUtils.isEmpty(str)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // FlowManager makes its Handler when first created: create it here on the main
                // thread, so the worker only reads its settings.
                FlowManager.getInstance();
                Runnable runnable = new GetNewUniqueIDRunnable();
                new Thread(runnable).start();
            } else {
                PhoneUtility.getOldUniqueID(this.activity);
            }
        } else {
            PhoneUtility.getOldUniqueID(this.activity);
        }

        int startFlow = 1;
        if (this.arguments != null) {
            startFlow = this.arguments.getInt("startFlow", 1);
        }

        LoginManager.init(this.activity);
        this.flowManager = FlowManager.getInstance();
        this.flowManager.setTelegramSender(LoginManager.this);
        this.flowManager.setOnFlowStatusListener(LoginManager.this);
        this.flowManager.setStartFlow(startFlow);
        if (startFlow == 5) {
            isFragmentChanged = true;
            NetworkManager.getInstance().disconnectTP = true;
            NetworkManager.getInstance().disconnect("p");
        }
    }

    /**
     * Message and config properties are loaded before the rest of the fragment reads them. The
     * login layout is inflated and the horizontal progress dialog is built only once. Cancelling
     * that dialog sets 66001 and ends the process. The bottom menu is disabled while login runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        needsNetworkListener = true;
        this.messageProperties = CommonUtility.getMessageProperties(activity);
        this.configProperties = CommonUtility.getConfigProperties(activity);

        super.onCreateView(inflater, container, savedInstanceState);

        this.layout_2 = (LinearLayout) inflater.inflate(R.layout.fragment_login_manager, null);

        if (CommonInfo.productType != 100016) {
            // Product 100016 does not hand the login view to the host.
            host.setLoginView(layout_2, paintMessage.toString());
        }

        if (progress == null) {
            progress = new ProgressDialog(activity);
            progress.setCanceledOnTouchOutside(false);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LoginManager.this.flowManager.setFlowStatus(66001);
                    exit();
                }
            });
        }

        host.setBottomMenuEnable(false);

        return layout_2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching here stops the singleton flow and the trade account from calling this fragment
        // after it is destroyed.
        clearListener();
        isFragmentChanged = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the fragment as changed for onResume and closes the progress dialog so it is not
        // left on the window. The layout and logo backgrounds are then dropped. setBackground
        // needs API 16; older systems use setBackgroundDrawable.
        isFragmentChanged = true;
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            layout_2.setBackground(null);
            View tag = layout_2.findViewWithTag("BottomLogo");
            if (tag != null) {
                tag.setBackground(null);
            }
        } else {
            layout_2.setBackgroundDrawable(null);
            View tag = layout_2.findViewWithTag("BottomLogo");
            if (tag != null) {
                tag.setBackgroundDrawable(null);
            }
        }
    }

    @Override
    public void onFlowNotifyExit(String message) {
        // An exit request from the flow ends the process. A certificate error takes priority and
        // shows element [1] of its block message. Otherwise a non-empty message is shown. Both
        // dialogs can be left only through their button, which calls exit(). A null or empty
        // message exits at once.
        if (Certs.getLastError() != null) {
            String[] errorMsg = Certs.getBlockMessage();
            Dialog certsErrorDialog = DialogUtility.showSimpleAlertDialog(
                    activity, errorMsg[1],
                    android.R.drawable.ic_dialog_alert,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            exit();
                        }
                    });
            certsErrorDialog.setCanceledOnTouchOutside(false);
            certsErrorDialog.setCancelable(false);
            certsErrorDialog.show();
        } else if (message != null && message.length() > 0) {
            Dialog errorDialog = DialogUtility.showSimpleAlertDialog(
                    activity, message,
                    android.R.drawable.ic_dialog_alert,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            exit();
                        }
                    });
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setCancelable(false);
            errorDialog.show();
        } else {
            exit();
        }
    }

    @Override
    public void onFlowStatusAction(
            FlowState state) {

        // Handles flow statuses that need work from this fragment. Branches that move the flow on
        // do so by setting the next status or by opening a screen whose return sets it. 68000 and
        // 68003 set no status here, and statuses not listed are ignored.
        int status = state.getStatus();

        // The root check comes first. When no root alert is shown, the USB debug check runs. When
        // neither is shown, the flow goes on to 66018. If an alert is shown, OnSecurityCheck
        // continues or stops the flow based on the user's answer.
        if (status == 66019) {
            boolean isRoot = host.showRootAlert(new OnSecurityCheck());
            if (!isRoot) {
                isRoot = host.showUSBDebugAlert(new OnSecurityCheck());
                if (!isRoot) {
                    this.flowManager.setFlowStatus(66018);
                }
            }
        } else if (status == 66018) {
            // The IMEI is tested again under the lock because the worker notifies under that same
            // lock after filling it in. A worker that has already finished is then seen without
            // waiting for a notify that will not come again.
            if (TextUtils.isEmpty(PhoneInfo.imei)) {
                synchronized (obj) {
                    if (TextUtils.isEmpty(PhoneInfo.imei)) {
                        try {
                            Log.d("INFO", "@@Android Q wait for advertise id or random id response.");
                            obj.wait();
                            Log.d("INFO", "@@Android Q advertise id or random id received.");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            Log.d("INFO", "@@Already keep unique number for Android Q.");
            this.flowManager.setFlowStatus(66003);
        } else if (status == 68000) {
            // Stores the raw server reply under <TP prod ID>_GetServerData. A missing ServerIP, or
            // one equal to N, is reported through the activity's exception report. The privacy
            // policy URL replaces AppInfo's copy only when it is present.
            final GetServerBackData backData = this.flowManager.getBackData();
            if (backData.getBundle() != null) {
                String serverIp = backData.getBundle().getString("ServerIP");
                if (serverIp == null || serverIp.equals("N")) {
                    IFunction ifun = (IFunction) activity;
                    ifun.saveExceptionReportContent("GetServerBackData no ServerIP::" + backData.getString());
                }
            }
            final String serverData = backData.getString();
            String prod_id = TradeImpl.accInfo.getTPProdID();
            if (backData.getPrivacyPolicyUrl() != null) {
                AppInfo.privacypolicyUrl = backData.getPrivacyPolicyUrl();
            }
            PhoneDatabaseUtil.saveDataToSQLlite(activity, prod_id + "_GetServerData",
                    IOUtility.readBytes(serverData));
            // The securities web-view URL is handed to the trade layer whether or not the reply
            // contains one.
            TradeImpl.other.setSecuritiesPropertiesWVURL(backData.getSecuritiesWebViewUrl());
        } else if (68001 == status) {
            // A tele ID, when present, replaces the unique ID before the server data is applied.
            // getServerBackString is set before setServerIP so an empty IP list can show it.
            // Manual IP mode, read inside setServerIP, opens the IP dialog, whose buttons later
            // set 66006; otherwise 66006 is set directly.
            if (TeleCharge.getTeleID() != null) {
                CommonInfo.uniqueID = TeleCharge.getTeleID();
            }
            GetServerBackData backData = this.flowManager.getBackData();
            getServerBackString = backData.getString();
            setServerIP(TeleCharge.getCharge(), backData);
            if (CommonInfo.isManualServerIP) {
                appFlowHander.sendEmptyMessage(HANDLER_SHOW_MANUAL_IP);
            } else {
                this.flowManager.setFlowStatus(66006);
            }

        } else if (68002 == status) {
            // Unless the notification is skipped, the flow switches to start flow 3 and
            // SECURITIES_NOTIFICATION opens with [url, title]. isWaitForSecuritiesWebView makes
            // onResume set 66007 when that page returns.
            if (CommonInfo.skipSecuritiesWebNotification) {
                this.flowManager.setFlowStatus(66007);
            } else {
                this.flowManager.setStartFlow(3);
                AppInfo.isWaitForSecuritiesWebView = true;
                String[] data = new String[2];
                data[0] = this.flowManager.getBackData().getServerWebUrl();
                data[1] = this.flowManager.getBackData().getServerWebUrlTitle();
                Bundle dataBundle = new Bundle();
                dataBundle.putStringArray("Param", data);
                openFunction("SECURITIES_NOTIFICATION", dataBundle);
            }

        } else if (68003 == status) {
            // Connecting to S reports back through onNetworkStatusChanged, whose success branch
            // moves the flow on.
            NetworkManager nm = NetworkManager.getInstance();
            nm.connect("S");
            // D2Q 電文 (診斷、趨勢、警示) 不分模式都走 RDXQueryPush：伺服器清單有它就連上
            nm.connect("RDXQueryPush", "RDX_PUSH_MERGE_SERVICE");


        } else if (68004 == status) {
            // Cached properties are cleared and both property sets reloaded. The common status is
            // marked 1, the download dialog closed, and the bottom layout refreshed.
            CommonUtility.clearAll();
            CommonUtility.getConfigProperties(activity);
            CommonUtility.getMessageProperties(activity);
            CommonInfo.setStatus(1);
            progress.dismiss();
            host.refreshBottomLayoutOld();
            SharePreferenceManager sharePreference = new SharePreferenceManager(activity);
            sharePreference.loadPreference();

            // One-time move of the old ShowModeSetting boolean: true becomes showMode 1 and false
            // becomes 2, stored under ShowMode. The old key is then removed so this does not run
            // again.
            if (sharePreference.contains("ShowModeSetting")) {
                boolean showModeSetting = sharePreference.getBoolean("ShowModeSetting", false);

                if (showModeSetting) {
                    CommonInfo.showMode = 1;
                } else {
                    CommonInfo.showMode = 2;
                }

                sharePreference.putInt("ShowMode", CommonInfo.showMode);
                sharePreference.remove("ShowModeSetting");
            }

            // Share view changes run on the UI thread because this status callback may arrive on
            // another thread.
            if (CommonUtility.checkShareEnable(activity)) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        host.addShareView();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        host.removeShareView();
                    }
                });
            }
            // China builds and product 100016 skip the version check and go straight to 66008,
            // which is what the no-update path of checkVersionUpdate posts as well.
            boolean isTVNT = false;
            if (flowManager.getSettings().isVersionChina || CommonInfo.productType == 100016) {
                isTVNT = true;
            }
            if (!isTVNT) {
                checkVersionUpdate();
            } else {
                appFlowHander.sendEmptyMessage(66008);
            }
        } else if (68005 == status) {

            String nextUrl = "http://portal.example/APB/s2.asp" + this.flowManager.getServerParam(null) + "&w=Y";
            nextUrl = "http://portal.example/apb/sso/auth.php?clienttype=mobile&rurl=" + FlowAssist.getURLEncode(nextUrl);

            // The popup returns authorization JSON through callback. That JSON goes to
            // receiveAuthInfo under QMA with source WEB, and then the popup is closed. getUrl
            // builds the sign-on URL with the flow's server parameters URL-encoded as rurl.
            qmaWifiLoginView = DratetoPopwindow.getQmaWifiLogin(activity, host, arguments, new QMAWifiAuthorize.IDataTransferListener() {

                @Override
                public void callback(String allJSON) {
                    flowManager.receiveAuthInfo("QMA", allJSON, null, "WEB");
                    qmaWifiLoginView.dismiss();
                }

                @Override
                public String getUrl() {
                    String nextUrl = "http://portal.example/APB/s2.asp" + flowManager.getServerParam(null) + "&w=Y";
                    nextUrl = "http://portal.example/apb/sso/auth.php?clienttype=mobile&rurl=" + FlowAssist.getURLEncode(nextUrl);
                    return nextUrl;
                }
            });

        }

    }

    @Override
    public void onFlowStatusChanged(FlowState state) {
        int status = state.getStatus();

        // Rebuilds paintMessage for the status and ends by posting HANDLER_PAINT, so statuses not
        // listed still repaint the last text. The text is cleared and rebuilt each time, never
        // appended across statuses.
        if (66002 == status) {
            paintMessage.delete(0, paintMessage.length());
            paintMessage
                    .append(this.messageProperties.getProperty("PROGRAM_INIT")).append("\n");

        } else if (status == 66004) {
            paintMessage.delete(0, paintMessage.length());
            paintMessage.append(
                    this.messageProperties.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            // Charge 0 shows the server-info line; any other charge shows the tele-auth line.
            if (TeleCharge.getCharge() == 0) {
                paintMessage.append(
                        this.messageProperties.getProperty("WITH_SERVER_GET_INFO")).append("\n");

            } else {
                paintMessage.append(
                        this.messageProperties.getProperty("WITH_TELE_AUTH")).append("\n");
            }

        } else if (66016 == status) {
            // Ads fetching starts only when setServerIP found an ads URL and set ADS_ENABLE.
            if (AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false)) {
                GetAdsUtility.getInstance().init(activity);
                GetAdsUtility.getInstance().run();
            }

        } else if (status == 66007) {
            paintMessage.delete(0, paintMessage.length());
            paintMessage
                    .append(this.messageProperties.getProperty("PROGRAM_INIT_COMPLETE"))
                    .append("\n");

            if (TeleCharge.getCharge() == 0) {
                paintMessage
                        .append(this.messageProperties.getProperty("WITH_SERVER_GET_INFO_COMPLETE"))
                        .append("\n");
            } else {
                paintMessage.append(
                        this.messageProperties.getProperty("WITH_TELE_AUTH_COMPLETE")).append(
                        "\n");

            }
            paintMessage.append(
                    this.messageProperties.getProperty("WITH_DRATETO_SERVER_CONNECT")).append(
                    "\n");

        } else if (1 == status
                || 3 == status
                || 5 == status) {
            // Statuses 1, 3 and 5 are file-download steps. The dialog shows the file index against
            // the file count, and when the file-server ID is 0 or more, the detail text formatted
            // with that ID. The dialog is shown only if it is not already showing.
            paintMessage.delete(0, paintMessage.length());
            paintMessage.append(this.messageProperties.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            if (TeleCharge.getCharge() == 0) {
                paintMessage.append(
                        this.messageProperties.getProperty("WITH_SERVER_GET_INFO_COMPLETE")).append("\n");

            } else {
                paintMessage.append(
                        this.messageProperties.getProperty("WITH_TELE_AUTH_COMPLETE")).append("\n");
            }

            progress.setProgress(state.getFilesIndex());

            int ID = state.getFileServer_ID();
            if (ID >= 0) {
 
                String info = this.messageProperties.getProperty("GET_PROGRAM_SETTING_FILE_DETAIL");
                info = String.format(info, ID);
                progress.setMessage(info);
            } else {
                String info = this.messageProperties.getProperty("GET_PROGRAM_SETTING_FILE");
                progress.setMessage(info);
            }

            progress.setMax(state.getFilesLen());
            if (progress.isShowing() == false) {
                progress.show();
            }
        }

        appFlowHander.sendEmptyMessage(HANDLER_PAINT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets 66001 and shows a one-button exit dialog. Returning true consumes the key, so
        // back does not leave this fragment. Other keys are passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.flowManager
                    .setFlowStatus(66001);
            DialogUtility.showOneButtonAlertDialog(this.activity, -999,
                    getMessageProperties(activity).getProperty("MSG_NOTIFICATION"),
                    getMessageProperties(activity).getProperty("THANK_USE_SYSTEM"),
                    getMessageProperties(activity).getProperty("EXIT_PROGRAM"),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            exit();

                        }
                    }, false).show();

            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a flow manager, for instance after the process was restored directly into this
        // fragment, the task restarts and the process exits.
        if (this.flowManager == null) {
            Intent res = Intent.makeRestartActivityTask(activity.getIntent().getComponent());
            startActivity(res);
            System.exit(0);
            return;
        }

        // Reruns the TP login when the fragment returns under start flow 5, for TP product IDs
        // other than the one excluded here. isFragmentChanged limits this to a real return, not
        // the first resume.
        if (this.flowManager.getStartFlow() == 5 &&
                !(TradeImpl.accInfo.getTPProdID().equals("TSS")) &&
                this.isFragmentChanged == true) {
            appFlowHander.sendEmptyMessage(HANDLER_GO_TP_LOGIN);
        }

        this.isFragmentChanged = false;

        // While the flow reports start flow 3, none of the pending-return flags below are read or
        // cleared.
        if (FlowManager.getInstance().isStartFlow(3)) {
            return;
        }

        // Each wait flag is cleared before it acts, so one return moves the flow on only once.
        if (AppInfo.isWaitForSecuritiesWebView) {
            AppInfo.isWaitForSecuritiesWebView = false;
            this.flowManager.setFlowStatus(66007);
        }

        if (AppInfo.isWaitForNoLoginPushMessage) {
            AppInfo.isWaitForNoLoginPushMessage = false;
            this.flowManager.setFlowStatus(66009);
        }

        SharePreferenceManager preference = new SharePreferenceManager(activity);
        preference.loadPreference();
        // Runs the Drateto login after the first mobile authorization screen returns, when a phone
        // number now exists or the first-run flag has been cleared.
        if (AppInfo.isFirstMobileAuthorize
                && (MobileAuth.getUniquePhone().length() > 0
                || preference
                .getBoolean(SharePreferenceKey.FIRST_INTO_MOBILE_AUTHORIZE,
                        true) == false)) {
            AppInfo.isFirstMobileAuthorize = false;
            doDratetoLogin();
        } else if (AppInfo.isWaitForDeclaration) {
            AppInfo.isWaitForDeclaration = false;
            Utility.onStartMenu(activity, host);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void sendGetFileCommand(String ip, String filename, String version, String sendTime) {
        // Builds the get-file telegram and sends it on S with this fragment as the ICallback, so
        // the reply arrives in callback() or callbackTimeout().
        String param = FunctionTelegram.getInstance().getFile(ip, filename, version, sendTime);
        PublishTelegram.getInstance().send("S", param, this);
    }

    @Override
    public void sendHttpRequest(String url, boolean lean, final FlowAssist.HttpCallback callback) {
        // Without a network the callback gets code -99 and NO_APN_SETTING at once, on the calling
        // thread, and no request is made. Otherwise the GET runs on the shared thread pool, and
        // its result or exception is forwarded with the type number as a string. lean selects data
        // types 1 and 3 instead of 0 and 2.
        if(Utility.isNetworkAvailable(activity) == false){
            callback.onHttpException("-99", this.messageProperties.getProperty("NO_APN_SETTING"));
            return;
        }
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = url;

        if (lean) {
            params.C2SDataType = 1;
            params.S2CDataType = 3;
        } else {
            params.C2SDataType = 0;
            params.S2CDataType = 2;
        }
        params.userAgent = CommonInfo.getUserAgent();

        params.callback = new IHttpCallback() {

            @Override
            public void callback(HttpData data) {
                if (callback != null) {
                    callback.onHttpCallback(data.data, data.b);
                }
            }

            @Override
            public void exception(int type, String msg) {
                if (callback != null) {
                    callback.onHttpException(Integer.toString(type), msg);
                }
            }
        };
        DratetoOkHttpGet okHttp = new DratetoOkHttpGet(params);
        ThreadPoolManager.execute(okHttp);
    }

    @Override
    public void sendHttpRequest(String url, boolean lean, int timeout, final FlowAssist.HttpCallback callback) {
        // Same as the other overload, except that connectTimeout is set to timeout.
        if(Utility.isNetworkAvailable(activity) == false){
            callback.onHttpException("-99", this.messageProperties.getProperty("NO_APN_SETTING"));
            return;
        }
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = url;
        params.connectTimeout = timeout;
        if (lean) {
            params.C2SDataType = 1;
            params.S2CDataType = 3;
        } else {
            params.C2SDataType = 0;
            params.S2CDataType = 2;
        }
        params.userAgent = CommonInfo.getUserAgent();

        params.callback = new IHttpCallback() {

            @Override
            public void callback(HttpData data) {
                if (callback != null) {
                    callback.onHttpCallback(data.data, data.b);
                }
            }

            @Override
            public void exception(int type, String msg) {
                if (callback != null) {
                    callback.onHttpException(Integer.toString(type), msg);
                }
            }
        };
        DratetoOkHttpGet okHttp = new DratetoOkHttpGet(params);
        ThreadPoolManager.execute(okHttp);
    }

    public boolean setServerIP(int i, GetServerBackData backData) {
        // Applies the server reply: client IP, crypto tags and service mappings first, then
        // optional behaviour, ads, quote-diagram, qac and MTF features, each turned on only when
        // its URL is present. Returns true when the server IP table has entries. Otherwise it
        // posts HANDLER_WIFI_GET_SERVER_FAIL with the raw reply and returns false.
        NetworkManager networkManager = NetworkManager.getInstance();
        PhoneInfo.clientIp = backData.getClientIP();
        networkManager.setCRYTag(backData.getCryKeyIndex(), backData.getCryKey(), backData.getCryFun());
        networkManager.setSMAPTag(backData.getServiceMapping());
        networkManager.setSMAP1Tag(backData.getServiceMultiMapping());

        // Behaviour tracking is turned on when the server sends a URL, or when its debug flag is
        // set on a build whose isOnline resource is not 1. In the debug case no URL is stored.
        if (backData.getBehaviorUrl() != null
                || (BehaviorUtility.getInstance().DEBUG &&!getString(R.string.isOnline).equals("1"))) {
            AppInfo.info.putBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, true);
            if (backData.getBehaviorUrl() != null) {
                AppInfo.info.putString(AppInfoKey.BEHAVIOR_URL, backData.getBehaviorUrl());
            }
            BehaviorUtility.getInstance().init(activity);
        }
        
        if (backData.getAdsUrl() != null) {
            AppInfo.info.putBoolean(AppInfoKey.ADS_ENABLE, true);
            AppInfo.info.putString(AppInfoKey.ADS_SER_URL, backData.getAdsUrl());
            AdsBehaviorUtility.getInstance().init(activity);
            
        }
        
        if (backData.getQuoteDiagramUrls() != null) {
            String[] ssa = new String[backData.getQuoteDiagramUrls().size()];
            String[] ssa_new = backData.getQuoteDiagramUrls().
                    toArray(ssa);
            AppInfo.info.putStringArray(AppInfoKey.QUOTEDIAGRAM_URL, ssa_new);
        }
        
        if (backData.getmQuoteDiagramUrls_Real() != null) {
            String[] ssa = new String[backData.getmQuoteDiagramUrls_Real().size()];
            String[] ssa_new = backData.getmQuoteDiagramUrls_Real().
                    toArray(ssa);
            AppInfo.info.putStringArray(AppInfoKey.QUOTEDIAGRAM_URL_REAL, ssa_new);
        }
        
        if (backData.getQacUrl() != null) {

            SharePreferenceManager preference = new SharePreferenceManager(SystemMessage.context);
            preference.loadPreference();
            preference.putString("qac", backData.getQacUrl());
        }
        
        if (backData.getMtfUrl() != null) {
            AppInfo.info.putBoolean(AppInfoKey.MTF_ENABLE, true);
            // MTF URLs are joined with a comma after each one, so [a, b] is saved as a,b, with a
            // trailing comma. An empty list writes no file but still initialises
            // AdsBehaviorUtility.
            StringBuilder builder = new StringBuilder();
            for (int c = 0; c < backData.getMtfUrl().size(); c++) {
                builder.append(backData.getMtfUrl().get(c));
                builder.append(",");
            }
            
            if (builder.length() > 0) {
                IOUtility.saveFile(activity, "NM-CORE-10001", com.drateto.util.IOUtility.readBytes(String.valueOf(builder)));
            }
            
            AdsBehaviorUtility.getInstance().init(activity);
        }
        
        // A non-empty table sets the server IPs, activates RD2Smart only when a ws server is
        // listed, and applies the proxy when one is given. ManualIPMode is then read into
        // isManualServerIP, which 68001 checks right after this returns.
        Hashtable<String, ArrayList<String>> ips = backData.getServerIP();
        if (ips != null && ips.size() > 0) {
            networkManager.setServerIP(ips);
            // 伺服器清單有選股主機 (ws) 時啟用，登入後才連 ws
            RD2Smart.getInstance().setActive(ips.containsKey("ws"));
            if (backData.getProxyIP() != null) {
                String proxyIP = backData.getProxyIP();
                networkManager.setProxyIP(proxyIP);
                CommonInfo.setTelecomProxyIp(proxyIP);
            }
            SharePreferenceManager sharePreference = new SharePreferenceManager(activity);
            sharePreference.loadPreference();
            CommonInfo.isManualServerIP = sharePreference.getBoolean("ManualIPMode", false);
            return true;
        } else {
            String[] errorMessage = new String[]{getServerBackString, "SERVER_NO_RETURN_ANY_IP"};
            appFlowHander.sendMessage(appFlowHander.obtainMessage(HANDLER_WIFI_GET_SERVER_FAIL, errorMessage));
            return false;
        }
    }

    @Override
    public void setTelegramCallback(FlowAssist.TelegramCallback callback) {
        this.telegramCallback = callback;
    }
    
    protected void migrateEncryptedPreferences() {
        // One-time move to encrypted preferences. The transfer runs only when custom.transfer is
        // true, and the key is removed either way. A read error counts as false.
        SharePreferenceManager pref = new SharePreferenceManager(activity);
        pref.loadPreference();
        boolean result = false;
        try {
            result = pref.getBoolean("custom.transfer", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != false) {
            PhoneDatabaseUtil.sharePreferenceEncryptTransfer(activity, pref);
        }
        pref.remove("custom.transfer");
    }

    public void showManualMode() {
        // Builds the manual server-IP dialog. Each server group is a spinner filled from a saved
        // ManualIP_ list or the server's current list, preselected by the matching ManualLastIP_
        // entry. Optional groups have a checkbox whose state is saved at once and shows or hides
        // its section. The dialog cannot be cancelled; its buttons test chosen IPs, exit, or go to
        // the official servers.
        final SharePreferenceManager prefs = new SharePreferenceManager(activity);
        prefs.loadPreference();
        final NetworkManager nm = NetworkManager.getInstance();
        new ArrayList<String>();

        // When this resource is false, the HK, CN and US sections stay hidden and unchecked, and
        // the test button copies those servers from the current list.
        boolean isIPSetting = activity.getResources().getBoolean(R.bool.IsIPSetting);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogView = inflater.inflate(R.layout.item_custom_ip, null);
        dialogView.setBackgroundColor(SkinUtility.getColor(SkinKey.A04));
        final DratetoDialog dialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(dialogView).create();
        dialog.setCancelable(false);

        setIpSelectionSpinner(dialogView, R.id.Spinner_Query, "S", prefs);
        setIpSelectionSpinner(dialogView, R.id.Spinner_Push, "P", prefs);

        if (prefs.getBoolean("ManualIpTP", false)) {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_TP_FUNCTION)).setChecked(true);
            dialogView.findViewById(R.id.section_tp).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_TP_FUNCTION)).setChecked(false);
            dialogView.findViewById(R.id.section_tp).setVisibility(View.GONE);
        }
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_TP_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                prefs.putBoolean("ManualIpTP", arg1);
                dialogView.findViewById(R.id.section_tp).setVisibility(arg1 ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_TP_FUNCTION)).setStyle(0);

        setIpSelectionSpinner(dialogView, R.id.Spinner_TP, "p", prefs);

        if (prefs.getBoolean("ManualIpOSF", false)) {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_OSF_FUNCTION)).setChecked(true);
            dialogView.findViewById(R.id.section_osf).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_OSF_FUNCTION)).setChecked(false);
            dialogView.findViewById(R.id.section_osf).setVisibility(View.GONE);
        }
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_OSF_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                prefs.putBoolean("ManualIpOSF", arg1);
                dialogView.findViewById(R.id.section_osf).setVisibility(arg1 ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_OSF_FUNCTION)).setStyle(0);

        setIpSelectionSpinner(dialogView, R.id.Spinner_OSFQUERY, "E", prefs);
        setIpSelectionSpinner(dialogView, R.id.Spinner_OSFPUSH, "e", prefs);

        // The IPX section appears only for two specific TP product IDs or when the network manager
        // has IPX. One of those IDs uses the key IPA instead of IPB. A saved list wins over the
        // server list.
        if (TradeImpl.accInfo.getTPProdID().equals("PSC") || nm.hasIPX() || TradeImpl.accInfo.getTPProdID().equals("ESUN")) {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_IPB_FUNCTION)).setVisibility(View.VISIBLE);
            if (prefs.getBoolean("ManualIpIPX", false)) {
                ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_IPB_FUNCTION)).setChecked(true);
                dialogView.findViewById(R.id.section_ipb).setVisibility(View.VISIBLE);
            } else {
                ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_IPB_FUNCTION)).setChecked(false);
                dialogView.findViewById(R.id.section_ipb).setVisibility(View.GONE);
            }
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_IPB_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    prefs.putBoolean("ManualIpIPX", arg1);
                    dialogView.findViewById(R.id.section_ipb).setVisibility(arg1 ? View.VISIBLE : View.GONE);
                }
            });
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_IPB_FUNCTION)).setStyle(0);

            String flag = "IPB";
            if (TradeImpl.accInfo.getTPProdID().equals("ESUN")) {
                flag = "IPA";
            }
            String ipb = prefs.getString("ManualIP_" + flag, null);
            String lastIP = prefs.getString("ManualLastIP_" + flag, "");
            List<String> tmpList = new ArrayList<String>();
            if (ipb == null) {
                Collections.addAll(tmpList, nm.getTmpServerIPByServerName(flag));
            } else {
                tmpList = new ArrayList<String>();
                Collections.addAll(tmpList, ipb.split(","));
            }
            setupSpinnerAdapter(dialogView, R.id.Spinner_IPB, tmpList, checkPosition(lastIP, tmpList));

        }

        // Real-time and delayed sections of a market exclude each other once the listeners are
        // set: checking one unchecks the other. The delayed box starts checked only when its saved
        // flag is set and the real-time box came up checked.
        if (isIPSetting && prefs.getBoolean("ManualIpHK", false)) {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION)).setChecked(true);
            dialogView.findViewById(R.id.CHECK_HK_FUNCTION).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.section_hk).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION)).setChecked(false);
            dialogView.findViewById(R.id.CHECK_HK_FUNCTION).setVisibility(View.GONE);
            dialogView.findViewById(R.id.section_hk).setVisibility(View.GONE);
        }
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                prefs.putBoolean("ManualIpHK", arg1);
                if (arg1) {
                    ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION_DELAY)).setChecked(false);
                }
                dialogView.findViewById(R.id.section_hk).setVisibility(arg1 ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION)).setStyle(0);

        setIpSelectionSpinner(dialogView, R.id.Spinner_HKQUERY, "HKQ", prefs);
        setIpSelectionSpinner(dialogView, R.id.Spinner_HKPUSH, "HKP", prefs);

        if (isIPSetting && prefs.getBoolean("ManualIpHKDelay", false) && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION)).isChecked()) {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION_DELAY)).setChecked(true);
            dialogView.findViewById(R.id.CHECK_HK_FUNCTION_DELAY).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.section_hk_delay).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION_DELAY)).setChecked(false);
            dialogView.findViewById(R.id.CHECK_HK_FUNCTION_DELAY).setVisibility(View.GONE);
            dialogView.findViewById(R.id.section_hk_delay).setVisibility(View.GONE);
        }
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                prefs.putBoolean("ManualIpHKDelay", arg1);
                if (arg1) {
                    ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION)).setChecked(false);
                }
                dialogView.findViewById(R.id.section_hk_delay).setVisibility(arg1 ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION_DELAY)).setStyle(0);

        setIpSelectionSpinner(dialogView, R.id.Spinner_DHKQUERY, "DHKQ", prefs);
        setIpSelectionSpinner(dialogView, R.id.Spinner_DHKPUSH, "DHKP", prefs);

        if (isIPSetting && prefs.getBoolean("ManualIpCN", false)) {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION)).setChecked(true);
            dialogView.findViewById(R.id.section_cn).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.CHECK_CN_FUNCTION).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION)).setChecked(false);
            dialogView.findViewById(R.id.section_cn).setVisibility(View.GONE);
            dialogView.findViewById(R.id.CHECK_CN_FUNCTION).setVisibility(View.GONE);
        }
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                prefs.putBoolean("ManualIpCN", arg1);
                if (arg1) {
                    ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION_DELAY)).setChecked(false);    
                }
                dialogView.findViewById(R.id.section_cn).setVisibility(arg1 ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION)).setStyle(0);

        setIpSelectionSpinner(dialogView, R.id.Spinner_CNQUERY, "SSQ", prefs);
        setIpSelectionSpinner(dialogView, R.id.Spinner_CNPUSH, "SSP", prefs);

        if (isIPSetting && prefs.getBoolean("ManualIpCNDelay", false) && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION)).isChecked()) {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION_DELAY)).setChecked(true);
            dialogView.findViewById(R.id.CHECK_CN_FUNCTION_DELAY).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.section_cn_delay).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION_DELAY)).setChecked(false);
            dialogView.findViewById(R.id.CHECK_CN_FUNCTION_DELAY).setVisibility(View.GONE);
            dialogView.findViewById(R.id.section_cn_delay).setVisibility(View.GONE);
        }
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                prefs.putBoolean("ManualIpCNDelay", arg1);
                if (arg1) {
                    ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION)).setChecked(false);
                }
                dialogView.findViewById(R.id.section_cn_delay).setVisibility(arg1 ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION_DELAY)).setStyle(0);

        setIpSelectionSpinner(dialogView, R.id.Spinner_DCNQUERY, "DSSQ", prefs);
        setIpSelectionSpinner(dialogView, R.id.Spinner_DCNPUSH, "DSSP", prefs);

        if (isIPSetting && prefs.getBoolean("ManualIpUS", false)) {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION)).setChecked(true);
            dialogView.findViewById(R.id.CHECK_US_FUNCTION).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.section_us).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION)).setChecked(false);
            dialogView.findViewById(R.id.CHECK_US_FUNCTION).setVisibility(View.GONE);
            dialogView.findViewById(R.id.section_us).setVisibility(View.GONE);
        }
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                prefs.putBoolean("ManualIpUS", arg1);
                if (arg1) {
                    ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION_DELAY)).setChecked(false);
                }
                dialogView.findViewById(R.id.section_us).setVisibility(arg1 ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION)).setStyle(0);

        setIpSelectionSpinner(dialogView, R.id.Spinner_USQUERY, "USQ", prefs);
        setIpSelectionSpinner(dialogView, R.id.Spinner_USPUSH, "USP", prefs);

        if (isIPSetting && prefs.getBoolean("ManualIpUSDelay", false) && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION)).isChecked()) {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION_DELAY)).setChecked(true);
            dialogView.findViewById(R.id.CHECK_US_FUNCTION_DELAY).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.section_us_delay).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION_DELAY)).setChecked(false);
            dialogView.findViewById(R.id.CHECK_US_FUNCTION_DELAY).setVisibility(View.GONE);
            dialogView.findViewById(R.id.section_us_delay).setVisibility(View.GONE);
        }
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                prefs.putBoolean("ManualIpUSDelay", arg1);
                if (arg1) {
                    ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION)).setChecked(false);    
                }
                dialogView.findViewById(R.id.section_us_delay).setVisibility(arg1 ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION_DELAY)).setStyle(0);

        setIpSelectionSpinner(dialogView, R.id.Spinner_DUSQUERY, "DUSQ", prefs);
        setIpSelectionSpinner(dialogView, R.id.Spinner_DUSPUSH, "DUSP", prefs);

        // Shown only with new_getFiles. The box starts checked when the debug resource is Y or the
        // saved flag is set, and toggling it saves USE_TEST_NGINX_SERVER.
        if (AppInfo.new_getFiles) {
            boolean use_nginx = prefs.contains("USE_TEST_NGINX_SERVER") ?
                    prefs.getBoolean("USE_TEST_NGINX_SERVER", false) : false;
            DratetoCheckBox checkBox = (DratetoCheckBox) dialogView.findViewById(R.id.CHECK_NGINX_TEST_SERVER);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setStyle(0);
            checkBox.setChecked(activity.getResources().getString(R.string.enableHttpGetFileDebugMode).equalsIgnoreCase("Y") || use_nginx);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    prefs.putBoolean("USE_TEST_NGINX_SERVER", arg1);
                }
            });
        }

        if (prefs.getBoolean("ManualIpWS", false)) {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_WS_FUNCTION)).setChecked(true);
            dialogView.findViewById(R.id.section_ws).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_WS_FUNCTION)).setChecked(false);
            dialogView.findViewById(R.id.section_ws).setVisibility(View.GONE);
        }
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_WS_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                prefs.putBoolean("ManualIpWS", arg1);
                dialogView.findViewById(R.id.section_ws).setVisibility(arg1 ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_WS_FUNCTION)).setStyle(0);

        // A saved ws list wins. Without one, the server's ws list is offered only while RD2Smart
        // is active; otherwise the ws spinner gets no adapter and the test button skips it.
        String wsSetting = prefs.getString("ManualIP_ws", null);
        String wsLastIP = prefs.getString("ManualLastIP_ws", "");
        if (wsSetting == null) {
            if (!RD2Smart.getInstance().isActive()) {

            } else {
                List<String> tmpList = new ArrayList<String>();
                Collections.addAll(tmpList, nm.getTmpServerIPByServerName("ws"));
                setupSpinnerAdapter(dialogView, R.id.Spinner_WS, tmpList, checkPosition(wsLastIP, tmpList));

            }
        } else {
            String[] split = wsSetting.split(",");
            List<String> ipList = new ArrayList<String>();
            Collections.addAll(ipList, split);
            setupSpinnerAdapter(dialogView, R.id.Spinner_WS, ipList, checkPosition(wsLastIP, ipList));
        }

        Button dialog_first = (Button) dialogView.findViewById(R.id.custom_ip_button_test_site);
        Button dialog_second = (Button) dialogView.findViewById(R.id.custom_ip_button_cancel);
        Button dialog_third = (Button) dialogView.findViewById(R.id.custom_ip_button_offical_site);
        dialog_first.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a server table. S and P always come from their spinners. Checked optional
                // groups take their spinner choice, saved as ManualLastIP_<name>. Unchecked OSF,
                // HK, CN and US groups are copied from the current server list, while unchecked
                // TP, IPX and ws are left out. TLS and Proxy lists are copied whenever present.
                String tmpStr = "目前連結環境IP資訊如下\n";
                Hashtable<String, ArrayList<String>> ips = new Hashtable<String, ArrayList<String>>();
                Spinner Spinner_Query = (Spinner) dialogView.findViewById(R.id.Spinner_Query);
                String IPStr3 = (String) Spinner_Query.getAdapter().getItem(Spinner_Query.getSelectedItemPosition());
                putServerIpAndSavePreference(prefs, "S", ips, IPStr3);
                tmpStr = tmpStr + "QUERY:" + IPStr3 + "\n";

                Spinner Spinner_Push = (Spinner) dialogView.findViewById(R.id.Spinner_Push);
                IPStr3 = (String) Spinner_Push.getAdapter().getItem(Spinner_Push.getSelectedItemPosition());
                putServerIpAndSavePreference(prefs, "P", ips, IPStr3);
                tmpStr = tmpStr + "PUSH:" + IPStr3 + "\n";

                if (((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_TP_FUNCTION)).isEnabled()) {
                    if (((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_TP_FUNCTION)).isChecked()) {
                        Spinner Spinner_TP = (Spinner) dialogView.findViewById(R.id.Spinner_TP);
                        if (Spinner_TP.getAdapter() != null && Spinner_TP.getAdapter().getCount() > 0) {
                            IPStr3 = (String) Spinner_TP.getAdapter().getItem(Spinner_TP.getSelectedItemPosition());
                            // A TP entry marked (TLS) is cut at its first '(' and stored under TLS
                            // with the SSL socket flag, so X(TLS) becomes X. Plain entries are
                            // stored under p.
                            if (IPStr3.contains("(TLS)")) {
                                int bracketIndex = IPStr3.indexOf("(");
                                IPStr3 = IPStr3.substring(0, bracketIndex);
                                ExtendManualIp.TLS = IPStr3;
                                nm.isUsingSslSocket = true;
                                putServerIpAndSavePreference(prefs, "TLS", ips, IPStr3);
                            } else {
                                ExtendManualIp.TP = IPStr3;
                                putServerIpAndSavePreference(prefs, "p", ips, IPStr3);
                            }
                            tmpStr = tmpStr + "TP:      " + IPStr3 + "\n";
                        }
                    }
                }

                if (((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_OSF_FUNCTION)).isEnabled() && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_OSF_FUNCTION)).isChecked()) {
                    Spinner Spinner_OSFQUERY = (Spinner) dialogView.findViewById(R.id.Spinner_OSFQUERY);
                    if (Spinner_OSFQUERY.getAdapter() != null && Spinner_OSFQUERY.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_OSFQUERY.getAdapter().getItem(Spinner_OSFQUERY.getSelectedItemPosition());
                        ExtendManualIp.OSFQUERY = IPStr3;
                        putServerIpAndSavePreference(prefs, "E", ips, IPStr3);
                        tmpStr = tmpStr + "海期QUERY:      " + IPStr3 + "\n";
                    }
                    Spinner Spinner_OSFPUSH = (Spinner) dialogView.findViewById(R.id.Spinner_OSFPUSH);
                    if (Spinner_OSFPUSH.getAdapter() != null && Spinner_OSFPUSH.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_OSFPUSH.getAdapter().getItem(Spinner_OSFPUSH.getSelectedItemPosition());
                        ExtendManualIp.OSFPUSH = IPStr3;
                        putServerIpAndSavePreference(prefs, "e", ips, IPStr3);
                        tmpStr = tmpStr + "海期PUSH:      " + IPStr3 + "\n";
                    }
                } else {
                    putServerIp("E", ips, nm.getTmpServerIPByServerName("E"));
                    putServerIp("e", ips, nm.getTmpServerIPByServerName("e"));
                }

                if (TradeImpl.accInfo.getTPProdID().equals("PSC") || nm.hasIPX() || TradeImpl.accInfo.getTPProdID().equals("ESUN")) {
                    if (((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_IPB_FUNCTION)).isEnabled() && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_IPB_FUNCTION)).isChecked()) {
                        Spinner Spinner_IPB = (Spinner) dialogView.findViewById(R.id.Spinner_IPB);
                        if (Spinner_IPB.getAdapter() != null && Spinner_IPB.getAdapter().getCount() > 0) {
                            IPStr3 = (String) Spinner_IPB.getAdapter().getItem(Spinner_IPB.getSelectedItemPosition());
                            ExtendManualIp.IPB = IPStr3;
                            tmpStr = tmpStr + "IPX:      " + IPStr3 + "\n";

                            String flag = "IPB";
                            if (TradeImpl.accInfo.getTPProdID().equals("ESUN")) {
                                flag = "IPA";
                            }
                            putServerIpAndSavePreference(prefs, flag, ips, IPStr3);

                        }
                    }

                }

                if (isIPSetting && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION)).isEnabled() && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION)).isChecked()) {
                    Spinner Spinner_HKQUERY = (Spinner) dialogView.findViewById(R.id.Spinner_HKQUERY);
                    if (Spinner_HKQUERY.getAdapter() != null && Spinner_HKQUERY.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_HKQUERY.getAdapter().getItem(Spinner_HKQUERY.getSelectedItemPosition());
                        ExtendManualIp.HKQUERY = IPStr3;
                        putServerIpAndSavePreference(prefs, "HKQ", ips, IPStr3);
                        tmpStr = tmpStr + "即時港股QUERY:      " + IPStr3 + "\n";
                    }
                    Spinner Spinner_HKPUSH = (Spinner) dialogView.findViewById(R.id.Spinner_HKPUSH);
                    if (Spinner_HKPUSH.getAdapter() != null && Spinner_HKPUSH.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_HKPUSH.getAdapter().getItem(Spinner_HKPUSH.getSelectedItemPosition());
                        ExtendManualIp.HKPUSH = IPStr3;
                        putServerIpAndSavePreference(prefs, "HKP", ips, IPStr3);
                        tmpStr = tmpStr + "即時港股PUSH:      " + IPStr3 + "\n";
                    }
                } else {

                    putServerIp("HKQ", ips, nm.getTmpServerIPByServerName("HKQ"));
                    putServerIp("HKP", ips, nm.getTmpServerIPByServerName("HKP"));
                }

                if (isIPSetting && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION_DELAY)).isEnabled() && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_HK_FUNCTION_DELAY)).isChecked()) {
                    Spinner Spinner_DHKQUERY = (Spinner) dialogView.findViewById(R.id.Spinner_DHKQUERY);
                    if (Spinner_DHKQUERY.getAdapter() != null && Spinner_DHKQUERY.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_DHKQUERY.getAdapter().getItem(Spinner_DHKQUERY.getSelectedItemPosition());
                        ExtendManualIp.DHKQUERY = IPStr3;
                        putServerIpAndSavePreference(prefs, "DHKQ", ips, IPStr3);
                        tmpStr = tmpStr + "延遲港股QUERY:      " + IPStr3 + "\n";
                    }
                    Spinner Spinner_DHKPUSH = (Spinner) dialogView.findViewById(R.id.Spinner_DHKPUSH);
                    if (Spinner_DHKPUSH.getAdapter() != null && Spinner_DHKPUSH.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_DHKPUSH.getAdapter().getItem(Spinner_DHKPUSH.getSelectedItemPosition());
                        ExtendManualIp.DHKPUSH = IPStr3;
                        putServerIpAndSavePreference(prefs, "DHKP", ips, IPStr3);
                        tmpStr = tmpStr + "延遲港股PUSH:      " + IPStr3 + "\n";
                    }
                } else {

                    putServerIp("DHKQ", ips, nm.getTmpServerIPByServerName("DHKQ"));
                    putServerIp("DHKP", ips, nm.getTmpServerIPByServerName("DHKP"));
                }

                if (isIPSetting && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION)).isEnabled() && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION)).isChecked()) {
                    Spinner Spinner_CNQUERY = (Spinner) dialogView.findViewById(R.id.Spinner_CNQUERY);
                    if (Spinner_CNQUERY.getAdapter() != null && Spinner_CNQUERY.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_CNQUERY.getAdapter().getItem(Spinner_CNQUERY.getSelectedItemPosition());
                        ExtendManualIp.CNQUERY = IPStr3;
                        putServerIpAndSavePreference(prefs, "SSQ", ips, IPStr3);
                        tmpStr = tmpStr + "即時陸股QUERY:      " + IPStr3 + "\n";
                    }
                    Spinner Spinner_CNPUSH = (Spinner) dialogView.findViewById(R.id.Spinner_CNPUSH);
                    if (Spinner_CNPUSH.getAdapter() != null && Spinner_CNPUSH.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_CNPUSH.getAdapter().getItem(Spinner_CNPUSH.getSelectedItemPosition());
                        ExtendManualIp.CNPUSH = IPStr3;
                        putServerIpAndSavePreference(prefs, "SSP", ips, IPStr3);
                        tmpStr = tmpStr + "即時陸股PUSH:      " + IPStr3 + "\n";
                    }
                } else {

                    putServerIp("SSQ", ips, nm.getTmpServerIPByServerName("SSQ"));
                    putServerIp("SSP", ips, nm.getTmpServerIPByServerName("SSP"));
                }

                if (isIPSetting && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION_DELAY)).isEnabled() && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_CN_FUNCTION_DELAY)).isChecked()) {
                    Spinner Spinner_DCNQUERY = (Spinner) dialogView.findViewById(R.id.Spinner_DCNQUERY);
                    if (Spinner_DCNQUERY.getAdapter() != null && Spinner_DCNQUERY.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_DCNQUERY.getAdapter().getItem(Spinner_DCNQUERY.getSelectedItemPosition());
                        ExtendManualIp.DCNQUERY = IPStr3;
                        putServerIpAndSavePreference(prefs, "DSSQ", ips, IPStr3);
                        tmpStr = tmpStr + "延遲陸股QUERY:      " + IPStr3 + "\n";
                    }
                    Spinner Spinner_DCNPUSH = (Spinner) dialogView.findViewById(R.id.Spinner_DCNPUSH);
                    if (Spinner_DCNPUSH.getAdapter() != null && Spinner_DCNPUSH.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_DCNPUSH.getAdapter().getItem(Spinner_DCNPUSH.getSelectedItemPosition());
                        ExtendManualIp.DCNPUSH = IPStr3;
                        putServerIpAndSavePreference(prefs, "DSSP", ips, IPStr3);
                        tmpStr = tmpStr + "延遲陸股PUSH:      " + IPStr3 + "\n";
                    }
                } else {

                    putServerIp("DSSQ", ips, nm.getTmpServerIPByServerName("DSSQ"));
                    putServerIp("DSSP", ips, nm.getTmpServerIPByServerName("DSSP"));
                }

                if (isIPSetting && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION)).isEnabled() && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION)).isChecked()) {
                    Spinner Spinner_USQUERY = (Spinner) dialogView.findViewById(R.id.Spinner_USQUERY);
                    if (Spinner_USQUERY.getAdapter() != null && Spinner_USQUERY.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_USQUERY.getAdapter().getItem(Spinner_USQUERY.getSelectedItemPosition());
                        ExtendManualIp.USQUERY = IPStr3;
                        putServerIpAndSavePreference(prefs, "USQ", ips, IPStr3);
                        tmpStr = tmpStr + "即時美股QUERY:      " + IPStr3 + "\n";
                    }
                    Spinner Spinner_USPUSH = (Spinner) dialogView.findViewById(R.id.Spinner_USPUSH);
                    if (Spinner_USPUSH.getAdapter() != null && Spinner_USPUSH.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_USPUSH.getAdapter().getItem(Spinner_USPUSH.getSelectedItemPosition());
                        ExtendManualIp.USPUSH = IPStr3;
                        putServerIpAndSavePreference(prefs, "USP", ips, IPStr3);
                        tmpStr = tmpStr + "即時美股PUSH:      " + IPStr3 + "\n";
                    }
                } else {

                    putServerIp("USQ", ips, nm.getTmpServerIPByServerName("USQ"));
                    putServerIp("USP", ips, nm.getTmpServerIPByServerName("USP"));
                }

                if (isIPSetting && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION_DELAY)).isEnabled() && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_US_FUNCTION_DELAY)).isChecked()) {
                    Spinner Spinner_DUSQUERY = (Spinner) dialogView.findViewById(R.id.Spinner_DUSQUERY);
                    if (Spinner_DUSQUERY.getAdapter() != null && Spinner_DUSQUERY.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_DUSQUERY.getAdapter().getItem(Spinner_DUSQUERY.getSelectedItemPosition());
                        ExtendManualIp.DUSQUERY = IPStr3;
                        putServerIpAndSavePreference(prefs, "DUSQ", ips, IPStr3);
                        tmpStr = tmpStr + "延遲美股QUERY:      " + IPStr3 + "\n";
                    }
                    Spinner Spinner_DUSPUSH = (Spinner) dialogView.findViewById(R.id.Spinner_DUSPUSH);
                    if (Spinner_DUSPUSH.getAdapter() != null && Spinner_DUSPUSH.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_DUSPUSH.getAdapter().getItem(Spinner_DUSPUSH.getSelectedItemPosition());
                        ExtendManualIp.DUSPUSH = IPStr3;
                        putServerIpAndSavePreference(prefs, "DUSP", ips, IPStr3);
                        tmpStr = tmpStr + "延遲美股PUSH:      " + IPStr3 + "\n";
                    }
                } else {

                    putServerIp("DUSQ", ips, nm.getTmpServerIPByServerName("DUSQ"));
                    putServerIp("DUSP", ips, nm.getTmpServerIPByServerName("DUSP"));
                }

                if (((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_WS_FUNCTION)).isEnabled() && ((DratetoCheckBox)dialogView.findViewById(R.id.CHECK_WS_FUNCTION)).isChecked()) {
                    Spinner Spinner_WS = (Spinner) dialogView.findViewById(R.id.Spinner_WS);
                    if (Spinner_WS.getAdapter() != null && Spinner_WS.getAdapter().getCount() > 0) {
                        IPStr3 = (String) Spinner_WS.getAdapter().getItem(Spinner_WS.getSelectedItemPosition());
                        ExtendManualIp.WS = IPStr3;
                        putServerIpAndSavePreference(prefs, "ws", ips, IPStr3);
                        tmpStr = tmpStr + "WS:      " + IPStr3 + "\n";
                    }
                }

                String[] tmpIPList;

                tmpIPList = nm.getTmpServerIPByServerName("TLS");
                if (tmpIPList != null && tmpIPList.length > 0) {
                    putServerIp("TLS", ips, tmpIPList);
                }

                tmpIPList = nm.getTmpServerIPByServerName("Proxy");
                if (tmpIPList != null && tmpIPList.length > 0) {
                    putServerIp("Proxy", ips, nm.getTmpServerIPByServerName("Proxy"));
                }

                // The summary dialog's OK goes on with 66006, and cancelling exits. The new table
                // is handed to updateServerIP right away, before the user confirms, and the IP
                // dialog is closed.
                final Dialog mAlertDialog_first1 = DialogUtility.showSimpleAlertDialog(activity, tmpStr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // ShowDebug defaults to the current level. Any saved level above 0 is
                        // raised to 3 in every logger, so 1 becomes 3, while a saved 0 sets
                        // Logger.level to 0.
                        SharePreferenceManager sp = new SharePreferenceManager(activity);
                        sp.loadPreference();
                        int level = sp.getInt("ShowDebug", Logger.level);
                        if ((Logger.level = level) > 0) {
                            TradeImpl.other.setDebug(3);
                            FlowAssist.Logger.setDebug(3);
                            Logger.level = 3;
                            NetworkManager.getInstance().DEBUG = true;
                            com.drateto.finance.sqlite.util.Logger.setDebug(3);
                            
                        }
                        flowManager.setFlowStatus(66006);
                        dialog.dismiss();

                    }
                });
                mAlertDialog_first1.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        exit();
                    }
                });
                mAlertDialog_first1.setCancelable(false);
                mAlertDialog_first1.show();

                nm.updateServerIP(ips);
                dialog.dismiss();

            }
        });
        dialog_second.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and ends the process; no server table is applied.
                dialog.dismiss();
                exit();
            }
        });
        dialog_third.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops manual mode and the test file server, then continues with the server list
                // from the reply, as if no dialog had been shown.
                CommonInfo.isManualServerIP = false;
                if (AppInfo.new_getFiles) {
                    prefs.putBoolean("USE_TEST_NGINX_SERVER", false);
                }
                Toast.makeText(activity, "即將連線正式環境。", Toast.LENGTH_LONG).show();
                flowManager.setFlowStatus(66006);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private Spinner setupSpinnerAdapter(View v, int viewId,
                                        List<String> strList, int selectedPosition) {
        // selectedPosition comes from checkPosition, which gives 0 when nothing matches, so the
        // first entry is selected by default.
        Spinner spinner = (Spinner) v.findViewById(viewId);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_style_ip_setting, strList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selectedPosition);
        spinner.setOnItemSelectedListener(new OnSpinnerItemSelectedListener());
        return spinner;
    }

    private List<String> putServerIp(String serverName, Hashtable<String, ArrayList<String>> serverIP, String[] IPList) {
        // A null or empty array adds nothing, so that server name stays out of the table and the
        // returned list is empty.
        ArrayList<String> manualIPList = new ArrayList<String>();
        if (IPList != null && IPList.length != 0) {
            Collections.addAll(manualIPList, IPList);
            if (manualIPList.size() > 0) {
                serverIP.put(serverName, manualIPList);
            }
        }
        return manualIPList;
    }

    private void putServerIpAndSavePreference(SharePreferenceManager prefs, String serverName, Hashtable<String, ArrayList<String>> dstServerIP, String srcIP) {
        putServerIp(serverName, dstServerIP, new String[]{srcIP});
        // The chosen IP is also remembered as ManualLastIP_<name>, which checkPosition uses to
        // preselect it the next time the dialog opens.
        prefs.putString("ManualLastIP_" + serverName, srcIP);
    }

    private void setIpSelectionSpinner(View mView, int viewId, @NonNull
            String memoryKey,
                                       SharePreferenceManager prefs) {
        // A saved list replaces the server list, except for S and P, where the server list is
        // appended after the saved entries and duplicates are kept. Saved [A,B] for S with server
        // [C] gives [A,B,C]. For p, saved TLS entries are placed first.
        List<String> IP = new ArrayList<String>();
        String prefMemoryIP = prefs.getString("ManualIP_" + memoryKey, null);
        String prefMemoryLastIP = prefs.getString("ManualLastIP_" + memoryKey, "");
        if (TextUtils.isEmpty(prefMemoryIP)) {
            Collections.addAll(IP, NetworkManager.getInstance().getTmpServerIPByServerName(memoryKey));
        } else {
            List<String> tmpList = new ArrayList<String>();
            String[] split = prefMemoryIP.split(",");
            Collections.addAll(tmpList, split);
            IP.addAll(tmpList);
            if ("S".equals(memoryKey) || "P".equals(memoryKey)) {
                Collections.addAll(IP, NetworkManager.getInstance().getTmpServerIPByServerName(memoryKey));
            }

        }
        if (memoryKey.equals("p")) {
            String manualTLS = prefs.getString("ManualIP_TLS", null);
            if (!TextUtils.isEmpty(manualTLS)) {
                String[] tmpArr = manualTLS.split(",");
                List<String> tmpList = new ArrayList<String>();
                Collections.addAll(tmpList, tmpArr);
                IP.addAll(0, tmpList);
            }
        }
        setupSpinnerAdapter(mView, viewId, IP, checkPosition(prefMemoryLastIP, IP));
    }

    /**
     * Returns the index of the first entry that starts with LastIp, or 0 when none matches or
     * LastIp is empty. Prefix matching lets a saved IP match an entry with a suffix.
     */
    public int checkPosition(String LastIp, List<String> strList) {
        int position = 0;
        // With last IP X and the list [Y, X(TLS)], the loop stops at index 1 because X(TLS) starts
        // with X.
        for (int i = 0; i < strList.size(); i++) {
            if (strList.get(i).startsWith(LastIp)) {
                position = i;
                break;
            }
        }
        return position;
    }

    private class OnSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            int spinnerId = parent.getId();
            if (spinnerId != R.id.Spinner_Query && spinnerId != R.id.Spinner_Push && spinnerId != R.id.Spinner_TP
                    && spinnerId != R.id.Spinner_OSFQUERY && spinnerId != R.id.Spinner_OSFPUSH
                    && spinnerId != R.id.Spinner_HKQUERY && spinnerId != R.id.Spinner_HKPUSH) {
                int delayHkQueryId = R.id.Spinner_DHKQUERY;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Answers from the root and USB-debug alerts. Cancel stops the flow with 66001. Confirming
     * root moves on to the USB check and then to 66018, and confirming USB debug goes straight to
     * 66018.
     */
    class OnSecurityCheck implements IFunction.OnSecurityCheckListener {

        @Override
        public void onCancel(IFunction.OnSecurityCheckListener.Type type) {
            flowManager.setFlowStatus(66001);
        }

        @Override
        public void onConfirm(IFunction.OnSecurityCheckListener.Type type) {
            if (type == IFunction.OnSecurityCheckListener.Type.rootCheck) {
                boolean isUSB = host.showUSBDebugAlert(this);
                if (!isUSB) {
                    flowManager.setFlowStatus(66018);
                }
            } else if (type == IFunction.OnSecurityCheckListener.Type.usbDebugCheck) {
                flowManager.setFlowStatus(66018);
            }
        }
    }

}
