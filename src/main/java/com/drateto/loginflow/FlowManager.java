/*
 * Runs a login and authorization flow as a state machine driven by the volatile flowStatus:
 * start() launches a thread whose run() loop calls onFlow(), which moves the status between
 * numbered steps, idles while it is 66000 and stops at 66001. Request steps send HTTP calls
 * through telegramSender, and their callbacks either set the next status or pass the reply to
 * receiveAuthInfo. receiveAuthInfo parses and caches the reply, then hands carrier-specific checks
 * to setTeleAuthorizeInfo. Dialogs, WebViews and listener notices are posted as messages to one
 * handler. One shared instance comes from getInstance() and can be replaced from a Parcel through
 * restore().
 */
package com.drateto.loginflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.loginflow.chtlite.network.Recognize;
import com.drateto.loginflow.chtlite.object.ChtLiteApiObject;
import com.drateto.loginflow.chtlite.object.ChtLiteUtility;
import com.drateto.loginflow.object.GSGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements Runnable so start() can pass the instance to a new Thread that runs the flow loop.
 * Implements Parcelable so part of its state can be written out and later put back as the shared
 * instance through CREATOR and restore().
 */
public class FlowManager implements Runnable, Parcelable {

    /**
     * Message codes read by handleMessage. Each selects a dialog, a WebView screen or a listener
     * callback. Every sender obtains its Message from the same handler, so that work runs on the
     * handler's looper and not on the flow thread or an HTTP callback thread.
     */
    private static final int HANDLER_REDIRECT_SUBSCRIBE = 3;
    private static final int HANDLER_QMA_NO_SUBSCRIBERID = 5;
    private static final int HANDLER_NO_ONLINE = 6;
    private static final int HANDLER_TRIAL_SUBSCRIBE_MESSAGE = 7;
    private static final int HANDLER_FET_ERROR_MESSAGE = 9;
    private static final int HANDLER_CHT_SUBSCRIBE = 11;
    private static final int HANDLER_CHT_WIFI_AUTH_DIALOG = 12;
    private static final int HANDLER_FET_CSP_WIFI_AUTH = 13;
    private static final int HANDLER_TRY_VERSION_SUBSCRIBE = 10;
    private static final int  HANDLER_SHOW_MESSAGE= 16;

    private static final int HANDLER_SECURITIES_USE_WIFI_ERROR = 18;

    private static final int HANDLER_TCC_AUTH = 23;

    private static final int  HANDLER_FET_SERVER_SUBSCRIBE= 22;

    /**
     * Posted with a delay of gsGroup.timesup seconds when the server list is loaded. When it fires
     * it only sets serverTimedOut. Success callbacks remove it, so a request that has already
     * answered never marks a time-out.
     */
    private static final int HANDLER_GETSEVER_MAXTIME = 24;

    /**
     * Codes 0, 1 and 2 carry status changes, exit notices and action requests to statusListener.
     * They are posted by notifyStatusChanged, notifyExit and notifyStatusAction.
     */
    private static final int HANDLER_FLOW_STATUS = 0;

    private static final int HANDLER_FLOW_ACTION = 2;

    private static final int HANDLER_FET_DSP_WIFI_AUTH = 25;

    private static final int HANDLER_FLOW_EXIT = 1;

    private static final int HANDLER_CHT_SUBSCRIBE_WITH_EVENT = 26;

    private static final int HANDLER_CHT_FREE_TRIAL_ENTER = 27;
    private static final int HANDLER_CHT_FREE_TRIAL_CHANGE_MSG = 28;
    private static final int HANDLER_CHT_FREE_TRIAL_EXPIRE_MSG = 29;
    private static final int HANDLER_CHT_NOT_USER = 30;

    /**
     * Flow設定
     */
    protected FlowSettings settings;
    /**
     * 啟動 GS流程
     */
    private int mStartFlow = 0;
    /**
     * Holds the parsed GetServer reply. receiveAuthInfo fills it through parseData, and later
     * states read its web URL, server message, close flag, client IP and bundle.
     */
    private GetServerBackData mGetServerBackData;
    /**
     * Download step, started only by init() in status 66009.
     */
    private GetFilesData mGetFilesData;

    /**
     * Receives every status, action and exit notice on the handler's thread. While it is null,
     * those notices are dropped.
     */
    protected OnFlowStatusListener statusListener;

    /**
     * Candidate GetServer base URLs, loaded in status 66011 by getServerDomains. getServerUrl
     * picks one by serverIndex, and the exception callbacks compare retryCount with its length to
     * decide whether another host is tried.
     */
    protected String[] serverUrls;
    /**
     * URL accepted in the trial dialog. Status 66010 sends it, so it has to be set before that
     * status is entered.
     */
    private String trialSubscribeUrl;

    /**
     * Sends every HTTP request of the flow. It has to be set before the loop reaches a request
     * state such as 66004, 66014 or 66010.
     */
    protected FlowAssist.TelegramSender telegramSender;

    /**
     * Volatile because the flow thread reads it in run() while HTTP callbacks, dialog buttons,
     * JavaScript bridges and listeners write it from other threads. It starts at 66002, the only
     * value from which start() launches the loop.
     */
    protected volatile int flowStatus = 66002;

    public boolean forceUpdate;

    /**
     * Set the first time a stored GetServer reply is replayed. Each failure path therefore falls
     * back to the cache at most once per instance. The value is also carried through the Parcel.
     */
    private boolean tryGetServerCache = false;

    private String uerInfo;

    /**
     * Set by the HANDLER_GETSEVER_MAXTIME message. Once it is true, a failed GetServer request
     * still inside the retry budget goes to status 66017 and replays the cached reply instead of
     * returning to 66004 for another host.
     */
    boolean serverTimedOut = false;

    /**
     * Shared instance returned by getInstance() and replaced by restore().
     */
    private static FlowManager instance;
    /**
     * Chooses the class that getInstance() creates. It matters only before the first call, because
     * the created instance is kept afterwards; restoring from a Parcel also overwrites it.
     */
    public static boolean isRDX = false;

    /**
     * Synchronized, so two threads making the first call at the same time cannot both create an
     * instance.
     */
    public static synchronized FlowManager getInstance() {
        if (instance == null) {
            if(isRDX){
                instance = new FlowManagerRDX();
            } else {
                instance = new FlowManager();
            }
        }
        return instance;
    }

    /**
     * Replaces the shared instance only with a FlowManager. Any other Parcelable, or null, leaves
     * the current instance in place.
     */
    public static void restore(Parcelable parcelable) {
        if (parcelable != null && parcelable instanceof FlowManager) {
            instance = (FlowManager) parcelable;
        }
    }

    /**
     * Creates fresh settings and data holders. Field initializers also run here, so serverIndex
     * starts at -1 and the handler is created. Handler() binds to the constructing thread's
     * Looper, so construction needs a thread that has one.
     */
    public FlowManager() {
        settings = new FlowSettings();
        mGetServerBackData = new GetServerBackData();
        mGetFilesData = new GetFilesData();
    }

    /**
     * Context comes from settings. Several paths cast it to Activity, for the toast, the inflaters
     * and the dialogs, so it has to be an Activity.
     */
    public Context getContext() {
        return settings.context;
    }

    public int getFlowStatus() {
        return flowStatus;
    }

    public void setFlowStatus(int flowStatus) {
        this.flowStatus = flowStatus;
    }

    public FlowAssist.TelegramSender getTelegramSender() {
        return telegramSender;
    }

    public void setTelegramSender(FlowAssist.TelegramSender telegramSender) {
        this.telegramSender = telegramSender;
    }

    public String getMessage(String key) {
        return settings.getMessage(key);
    }

    public String getMessage(String key, String formatMessage) {
        return settings.getMessage(key, formatMessage);
    }

    /**
     * Builds the GetServer query string from the settings identifiers, URL-encoded, plus fixed
     * flags. Example: with oMSISDN "0912" the result ends in
     * "&single=<SecuritySingle>&s=1&m=0912". Without an MSISDN, charge type 1 adds "&a=Android"
     * and other types add "&a=Android2", followed by m= from the stored "uid" file when it exists.
     */
    public String getServerParam(String oMSISDN) {
        StringBuilder builder = new StringBuilder();
        builder.append("?p=");
        builder.append(FlowAssist.getURLEncode(settings.PID));
        builder.append("&h=");
        builder.append(FlowAssist.getURLEncode(settings.IMEI));
        builder.append("&u=");
        builder.append(FlowAssist.getURLEncode(settings.OS));
        builder.append("&v=");
        builder.append(FlowAssist.getURLEncode(settings.SN));
        builder.append("&dev=phone");
        builder.append("&single=");
        builder.append(settings.SecuritySingle);

        builder.append("&s=1");

        // A caller-supplied MSISDN takes precedence. Only when it is null or empty are the
        // platform tag and the stored uid used.
        if (oMSISDN != null && oMSISDN.length() > 0) {
            builder.append("&m=");
            builder.append(oMSISDN);
        } else {
            if (TeleCharge.getCharge() == 1) {
                builder.append("&a=");
                builder.append("Android");
            } else {
                builder.append("&a=");
                builder.append("Android2");
            }
            // Reads the "uid" file written in status 66003. setTeleAuthorizeInfo deletes it after
            // a successful login.
            byte data[] = DBUtility
                    .loadFile(
                            settings.context,
                            "uid");
            if (data != null) {
                builder.append("&m=");
                builder.append(DBUtility.readString(data));
            }
        }

        // For charge type 1, the subscriber number found by sendGetChtUid is appended as another
        // m= parameter, so the query can carry m twice.
        if ((TeleCharge.getCharge() == 1)
                && chtSubno != null) {
            builder.append("&m=");
            builder.append(chtSubno);
        }

        return builder.toString();
    }

    /**
     * Each call counts as one attempt in retryCount and moves serverIndex to the next URL
     * round-robin. Example with three URLs and serverIndex -1: successive calls use indexes 0, 1,
     * 2, then 0 again. The returned builder holds the base URL followed by
     * getServerParam(oMSISDN).
     */
    public StringBuilder getServerUrl(String oMSISDN) {
        retryCount++;
        int urlLength = serverUrls.length;

        // 輪替到下一台主機
        serverIndex = (++serverIndex)%urlLength;

        StringBuilder urlBuffer = new StringBuilder();

        // useCSP swaps the rotated host for one fixed gateway base. The index still advances, so
        // retryCount and the toast stay in step with the rotation.
        if (useCSP) {
            urlBuffer.append("http://gateway.example/istyle/svc1/s9.asp");
        } else {
            urlBuffer.append(serverUrls[serverIndex]);
        }

        urlBuffer.append(getServerParam(oMSISDN)) ;
        FlowAssist.Logger.debug("【GetServer URL】") ;
        FlowAssist.Logger.debug(urlBuffer.toString()) ;
        FlowAssist.Logger.debug("【Log End】") ;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
               Toast.makeText(getContext(), "取得報價主機資訊中" + (gsGroup.serverlist.get(serverIndex % gsGroup.serverlist.size())).desc, Toast.LENGTH_SHORT).show();
            }
        });


        return urlBuffer ;
    }

    public String getServerHost() {
        String replaced = this.serverUrls[this.serverIndex] ;
        String serverUrl = null ;
        if (replaced.contains("https://")) {
            serverUrl = replaced.replace("https://", "");
        } else {
            serverUrl = replaced.replace("http://", "");
        }
        int splitIndex = serverUrl.indexOf("/") ;
        serverUrl = serverUrl.substring(0, splitIndex) ;
        return serverUrl ;
    }


    /**
     * Incremented by every getServerUrl call. Failure callbacks compare it with serverUrls.length
     * to bound how many hosts are tried.
     */
    protected int retryCount = 0;
    /**
     * -1 so that the first pre-increment in getServerUrl lands on index 0. getServerDomains may
     * set it to a stored index minus one so that the next request reuses that host.
     */
    protected int serverIndex = -1;
    /**
     * Count of consecutive successes on the remembered host, persisted as GS_SameIpCount. At 3 or
     * more, getServerDomains discards the remembered index and rotation starts from the first URL.
     */
    protected int sameIpCount = 0;


    public void setOnFlowStatusListener(OnFlowStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Launches the loop only from 66002. A call in any other status does nothing, so a second
     * start() during a running flow creates no extra thread.
     */
    public void start() {
            if (66002 == flowStatus) {
                new Thread(this).start();
            }
    }

    /**
     * Polls flowStatus. 66001 ends the thread, and 66000 makes it sleep 200 ms and look again. Any
     * other value runs one onFlow step. An interruption during the sleep is only printed, and the
     * loop continues.
     */
    @Override
    public void run() {
        while (true) {
            int status = flowStatus;
            if (status == 66001) {
                return;
            }
            // 等待狀態，稍候再檢查
            if (66000 == status) {
                try {
                    TimeUnit.MILLISECONDS.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // onFlow is called again at once for any status other than 66000 or 66001. Each branch
            // there must therefore change flowStatus, or the same step repeats without pause.
            onFlow();
        }
    }

    /**
     * 啟動 GS流程
     */
    public int getStartFlow() {
        return mStartFlow;
    }

    /**
     * 設 啟動 GS流程
     */
    public void setStartFlow(int setFlow) {
        mStartFlow = setFlow;
    }

    /**
     * 比較 啟動 GS流程是否為正在執行中
     */
    public boolean isStartFlow(int compareFlow) {
        return mStartFlow == compareFlow;
    }

    public GetServerBackData getBackData() {
        return this.mGetServerBackData;
    }

    /**
     * 通知flow 結束
     */
    public void notifyExit(String message) {
        // Posts instead of calling the listener directly, so the flow thread, HTTP callbacks and
        // JavaScript bridges all reach the listener on the handler's thread. A null message is
        // passed through unchanged.
        handler.sendMessage(handler.obtainMessage(HANDLER_FLOW_EXIT, message));
    }

    /**
     * 通知flow 狀態改變
     */
    public void notifyStatusChanged(FlowState state) {
        // Same posting rule as notifyExit, carrying the FlowState of a status change.
        handler.sendMessage(handler.obtainMessage(HANDLER_FLOW_STATUS, state));
    }

    /**
     * 通知flow 執行下一個步驟
     */
    public void notifyStatusAction(FlowState state) {
        // Same posting rule, but the listener receives the FlowState as an action to perform.
        // Several states park the loop at 66000 and wait for the listener to move it on.
        handler.sendMessage(handler.obtainMessage(HANDLER_FLOW_ACTION, state));
    }

    /**
     * Reads the "key=value" lines of a server info text and chooses what to show. TRY=Y wins, then
     * MITAKEWEB=Y, then CONFIRM=Y; otherwise the flow exits with MSG_NOSUB. Example:
     * "URL=u\nCONFIRM=Y" with prodID "CHT" posts HANDLER_CHT_SUBSCRIBE with {"N", decoded u}.
     * Missing keys keep the default "N", and a null info behaves like an empty reply.
     */
    private void checkReturnMessage(String info) {
        // Marks the telecom choice to be shown again before deciding, so every outcome below,
        // including the exit, leaves it set.
        TeleCharge.setShowTele(settings.context, true);

        // 0:URL, 1:MSG_NOSUB, 2:CONFIRM, 3:TRY, 4:MITAKEWEB
        String[] result = {"N", "N", "N", "N", "N", "N"};
        String[] lines = null;

        if (info == null) {
            lines = null;
        } else {
            lines = info.split("\n");
        }

        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                String[] op = new String[2];

                // Lines without '=' are skipped. The split is at the first '=', so "URL=a=b" gives
                // key "URL" and value "a=b". Keys are matched ignoring case.
                if (lines[i].indexOf("=") < 0) {
                    continue;
                }
                op[0] = lines[i].substring(0, lines[i].indexOf("="));
                op[1] = lines[i].substring(lines[i].indexOf("=") + 1);

                if (true == op[0].equalsIgnoreCase("URL")) {
                    result[0] = op[1];
                } else if (true == op[0].equalsIgnoreCase("MSG_NOSUB")) {
                    result[1] = op[1];
                } else if (true == op[0].equalsIgnoreCase("CONFIRM")) {
                    result[2] = op[1];
                } else if (true == op[0].equalsIgnoreCase("TRY")) {
                    result[3] = op[1];
                } else if (true == op[0].equalsIgnoreCase("MITAKEWEB")) {
                    result[4] = op[1];
                }
            }
        }

        // The URL is decoded with convertXMLPredefinedEntity only for the trial path and the CHT
        // confirm path. The MITAKEWEB and other-product redirect paths pass it unchanged. Every
        // payload is ordered {message, url}.
        if (true == result[3].equalsIgnoreCase("Y")) {
            result[0] = FlowAssist.convertXMLPredefinedEntity(result[0]);
            handler.sendMessage(handler.obtainMessage(HANDLER_TRY_VERSION_SUBSCRIBE, new String[]{result[1], result[0]}));
        } else if (result[4].equalsIgnoreCase("Y")) {
            handler.sendMessage(handler.obtainMessage(HANDLER_REDIRECT_SUBSCRIBE, new String[]{result[1], result[0]}));
        } else if (true == result[2].equalsIgnoreCase("Y")) {
            if (settings.prodID.equals("CHT")) {
                result[0] = FlowAssist.convertXMLPredefinedEntity(result[0]);
                handler.sendMessage(handler.obtainMessage(HANDLER_CHT_SUBSCRIBE, new String[]{result[1], result[0]}));
            } else {
                handler.sendMessage(handler.obtainMessage(HANDLER_REDIRECT_SUBSCRIBE, new String[]{result[1], result[0]}));
            }
        } else {
            // With none of the flags set, the flow ends and shows MSG_NOSUB, or "N" when the reply
            // had no such key.
            notifyExit(result[1]);
            flowStatus = 66001;
        }
    }

    /**
     * Returns {URL, MSG_NOSUB, CONFIRM}, each defaulting to "N", in that order. This is the
     * reverse of checkReturnMessage's {message, url}, and the dialogs that take this array read
     * index 0 as the URL. Every line of a non-null info is expected to contain '='.
     */
    private String[] parseChtInfo(String info){
        String url = "N";
        String tryV = "N";
        String confirm = "N";

        String[] result = new String[3];
        String[] lines = null;

        if (info == null) {
            lines = null;
        } else {
            lines = info.split("\n");
        }


        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                String[] op = new String[2];

                op[0] = lines[i].substring(0, lines[i].indexOf("="));
                op[1] = lines[i].substring(lines[i].indexOf("=") + 1);

                if (true == op[0].equalsIgnoreCase("URL")) {
                    url = op[1];
                } else if (true == op[0].equalsIgnoreCase("MSG_NOSUB")) {
                    tryV = op[1];
                } else if (true == op[0].equalsIgnoreCase("CONFIRM")) {
                    confirm = op[1];
                }
            }
        }

        result[0] = url;
        result[1] = tryV;
        result[2] = confirm;

        return result;
    }

    /**
     * Handles one GetServer or carrier reply. It records which host answered, parses the reply by
     * oDisplay ("WEB" as text, "DSP" as the text's bytes, anything else as oByte), and on success
     * caches the raw reply and hands off to the next step. A failed parse ends the flow with
     * CAN_NOT_GET_AUTH_INFO_ERROR.
     */
    public void receiveAuthInfo(String oTelecom, String wifiAuth, byte[] oByte, String oDisplay) {

        boolean data = false;
        int domainIndex = 0;
        // An unrecognised telecom name keeps index 0. oTelecom and oDisplay must not be null,
        // because equalsIgnoreCase is called on them.
        if (oTelecom.equalsIgnoreCase("CHINA")) {
            domainIndex = 0;
        } else if (oTelecom.equalsIgnoreCase("INTERNET")) {
            domainIndex = 1;
        } else if (oTelecom.equalsIgnoreCase("QMA")) {
            domainIndex = 3;
        } else if (oTelecom.equalsIgnoreCase("CHT")) {
            domainIndex = 4;
        } else if (oTelecom.equalsIgnoreCase("FET")) {
            domainIndex = 5;
        } else if (oTelecom.equalsIgnoreCase("TCC")) {
            domainIndex = 6;
        }

        // Stores serverIndex as text under the domainIndexNames key. getServerDomains later
        // subtracts one from it so that the pre-increment in getServerUrl returns to the same
        // host. Example: index 2 is saved as "2", restored as 1, and the next request uses 2.
        DBUtility.saveDataToSQLlite(settings.context,
                domainIndexNames[domainIndex],
                DBUtility.readBytes(Integer.toString(serverIndex)));

        // All three branches feed the same parseData. Only the input form differs, text for WEB
        // and bytes for DSP and the default, and the log prefix.
        if (true == oDisplay.equalsIgnoreCase("WEB")) {
            FlowAssist.Logger.debug("receiveAuthInfo wifi==" + wifiAuth);
            data = mGetServerBackData.parseData(settings, wifiAuth);
        } else if (true == oDisplay.equalsIgnoreCase("DSP")) {
            FlowAssist.Logger.debug("receiveAuthInfo DSP ==" + wifiAuth);
            data = mGetServerBackData.parseData(settings, wifiAuth.getBytes());
        } else {
            FlowAssist.Logger.debug("receiveAuthInfo 3G==" + DBUtility.readString(oByte));
            data = mGetServerBackData.parseData(settings, oByte);
        }

        // The raw reply is cached per charge type under getServerCache_<charge>. The failure paths
        // replay it through this same method when every host fails.
        if (data) {
            SharePreferenceManager spManager = new SharePreferenceManager(getContext());
            spManager.loadPreference();
            if (true == oDisplay.equalsIgnoreCase("WEB")) {
                spManager.putString("getServerCache_" + TeleCharge.getCharge(), wifiAuth);
            } else if (true == oDisplay.equalsIgnoreCase("DSP")) {
                spManager.putString("getServerCache_" + TeleCharge.getCharge(), wifiAuth);
            } else {
                spManager.putString("getServerCache_" + TeleCharge.getCharge(), DBUtility.readString(oByte));
            }
            // Pre-increments and persists the success count. Combined with getServerDomains, the
            // remembered host is reused for at most three consecutive loads before rotation
            // resets.
            spManager.putInt("GS_SameIpCount", ++sameIpCount);
            spManager.putString("ClientIP", mGetServerBackData.getClientIP());

            // Action 68000 is always posted first. Charge type 0 then gets 68001 at once, while
            // carrier types go through setTeleAuthorizeInfo, which decides between 68001, a dialog
            // and an exit.
            notifyStatusAction(new FlowState(68000));
            if (TeleCharge.getCharge() == 0) {
                notifyStatusAction(new FlowState(68001));
            } else {
                setTeleAuthorizeInfo(mGetServerBackData.getBundle());
            }
        } else {
            // A failed parse ends the flow and shows the telecom choice again.
            TeleCharge.setShowTele(settings.context, true);
            notifyExit(settings.getMessage("CAN_NOT_GET_AUTH_INFO_ERROR"));
            flowStatus = 66001;
        }
    }

    /**
     * Applies the carrier part of a parsed reply. It returns true only when the login is finished
     * and 68001 has been posted. False means a dialog was shown, the flow was stopped or
     * checkReturnMessage took over. The bundle has to contain "result" equal to "success" for any
     * subscriber handling.
     */
    private boolean setTeleAuthorizeInfo(Bundle bundle) {

        if (bundle.containsKey("result")
                && bundle.getString("result").equals("success")) {

            // With a subscriber number, the tele ID gets a prefix chosen by charge type: 1 CHT, 2
            // FET, 4 QMA, 5 TCC. Other types keep whatever tele ID was already set.
            if (true == bundle.containsKey("subno")) {
                String subno = (String) bundle.get("subno");
                TeleCharge.setTeleUnique(subno);

                if (TeleCharge.getCharge() == 1) {
                    TeleCharge.setTeleID("CHT" + subno);
                } else if (TeleCharge.getCharge() == 2) {
                    TeleCharge.setTeleID("FET" + subno);
                } else if (TeleCharge.getCharge() == 4) {
                    TeleCharge.setTeleID("QMA" + subno);
                } else if (TeleCharge.getCharge() == 5) {
                    TeleCharge.setTeleID("TCC" + subno);
                }

                // This local copy drives the checks below. It is only shortened here when a
                // trailing star is removed, while TeleCharge may be updated by the lite branches.
                String teleID = TeleCharge.getTeleID();
                boolean isWifi = FlowAssist.checkNetworkInfoTypeIsWifi(settings.context);
                // For product CHT, an ID containing '*' or '#', or an empty ID, triggers the lite
                // recognition call. A valid 4G result, or a remembered recognition on Wi-Fi,
                // finishes the login through the lite path before any trial or subscribe handling.
                if (settings.prodID.equals("CHT") && (teleID.lastIndexOf('*') > -1 || teleID.lastIndexOf('#') > -1 || teleID.length() == 0)) {
                    // 中華LITE(HAMI)審核，需進行Recognize
                    Recognize recognize = new Recognize();
                    recognize.CHTRecognize(Build.VERSION.RELEASE, Build.DEVICE, getContext());
                    ChtLiteApiObject recognizeResult = recognize.getRecognizeResult();
                    if (null != recognizeResult && recognizeResult.isSuccess()) {
                        // 4G
                        String chtLiteSubNo = recognizeResult.getsubNo();
                        FlowAssist.Logger.debug("至尊LITE(HAMI) subno::" + chtLiteSubNo);

                        // Valid means non-empty and not ending in '*'. For example "0912"
                        // qualifies, while "0912*" and "" fall through to the normal checks below.
                        boolean isChtLiteSuccess = (!chtLiteSubNo.endsWith("*") && chtLiteSubNo.length() != 0) ? true : false;

                        if (isChtLiteSuccess) {
                            // 包含正確subno且不含 *，改用LITE流程
                            FlowAssist.Logger.debug("至尊LITE(HAMI) 4G認證成功");
                            TeleCharge.setCHTLiteLogin(true);
                            TeleCharge.setCHTLiteMember(true);


                            // MemoryRecognize returns how many recognitions still need to be
                            // replayed. Each one repeats CHTRecognize with the same device values.
                            // Zero skips the loop.
                            int loginCount = ChtLiteUtility.getInstance().MemoryRecognize(settings.context);
                            FlowAssist.Logger.debug("至尊LITE(HAMI) 4G 需補登次數::" + loginCount);

                            for (int i = 0; i < loginCount; i++) {
                                recognize.CHTRecognize(
                                        Build.VERSION.RELEASE,
                                        Build.DEVICE, getContext());
                            }

                            String uid = recognizeResult.getsubNo();

                            FlowAssist.Logger.debug("中華LITE(HAMI) 4G登入完成");

                            // Saves the lite subscriber number, so a later Wi-Fi login, where
                            // recognition is not available, can reuse it in the branch below.
                            DBUtility.saveFile(settings.context, "chtLiteUid",
                                    DBUtility.readBytes(uid));

                            notifyStatusAction(new FlowState(68001));

                            return true;
                        } else {
                            FlowAssist.Logger.debug("中華LITE(HAMI) 4G驗證成功，無HAMI服務所以不走lite");

                        }
                    } else {
                        // 3G或wifi

                        if (true == ChtLiteUtility.getInstance().checkIfRecognizeMemoried(settings.context) && true == isWifi) {
                            // 僅限wifi
                            TeleCharge.setCHTLiteLogin(true);
                            FlowAssist.Logger.debug("中華LITE 非4G登入成功");

                            // Reuses the subscriber number saved by an earlier 4G lite login. This
                            // is allowed only on Wi-Fi, and only when ChtLiteUtility reports a
                            // remembered recognition.
                            String uid = DBUtility.readString(DBUtility.loadFile(settings.context, "chtLiteUid"));
                            TeleCharge.setTeleUnique(uid);
                            TeleCharge.setTeleID("CHT" + uid);

                            notifyStatusAction(new FlowState(68001));

                            return true;
                        } else {
                            // Only logs the server's message, translated by parseErrorMsg. The
                            // flow continues to the trial and subscribe checks below.
                            if (null != recognizeResult && null != recognizeResult.getMessage() && !recognizeResult.getMessage().equals("")) {
                                FlowAssist.Logger.debug("中華LITE 錯誤訊息(3G)::" + parseErrorMsg(recognizeResult.getMessage()));
                            }
                        }
                    }

                } else if (settings.prodID.equals("CHT") && !isWifi) {
                    // 行動網路
                    Recognize recognize = new Recognize();
                    // On mobile data with a normal ID, recognition only records lite membership.
                    // It does not change the tele ID or finish the login.
                    recognize.CHTRecognize(Build.VERSION.RELEASE, Build.DEVICE, getContext());
                    ChtLiteApiObject recognizeResult = recognize.getRecognizeResult();
                    if (null != recognizeResult && recognizeResult.isSuccess()) {
                        // 4G
                        String chtLiteSubNo = recognizeResult.getsubNo();

                        boolean isChtLiteSuccess = (!chtLiteSubNo.endsWith("*") && chtLiteSubNo.length() != 0) ? true : false;

                        if (isChtLiteSuccess) {
                            TeleCharge.setCHTLiteMember(true);
                        }
                    }
                }

                // Becomes true when a trial or subscribe dialog has been posted, or for event "O".
                // In those cases the generic handling below is skipped and the dialog decides how
                // the flow continues.
                boolean isSetting = false;
                String info = "";
                // For a starred CHT ID, the CHTUserEvent field is split on ';'. Its first token
                // selects the case: N leaves things alone, A and S may clear the star, E offers
                // subscription with a trial, and O shows the expiry dialog. The split array is
                // kept in chtFreeTrialData for the expiry dialog.
                if (settings.prodID.equals("CHT") && teleID.lastIndexOf('*') > -1) {
                    if (bundle.containsKey("CHTUserEvent")) {
                        info = bundle.getString("CHTUserEvent", "");
                        String spInfo[] = info.split(";");
                        chtFreeTrialData = spInfo;
                        if (null != spInfo && spInfo.length > 0) {
                            if (spInfo[0].equals("N")) {
                                //不做任何事情

                            } else if (spInfo[0].equals("A")) {
                                // 去掉teleID結尾的*
                                teleID = teleID.substring(0, teleID.length() - 1);
                                // Only the last character is dropped, so this relies on the '*'
                                // being at the end. For "CHT0912*" the ID becomes "CHT0912", and
                                // the check below then finishes the login.
                                TeleCharge.setTeleID(teleID);
                            } else if (spInfo[0].equals("S")) {

                                // Event S with a non-empty fifth field means the dialog text is
                                // present. The expiry dialog is shown only if the info says
                                // CONFIRM=Y. Without that text the star is simply removed.
                                if (chtFreeTrialData.length > 4 && chtFreeTrialData[4].length() > 0) {
                                    String[] chtInfo = parseChtInfo(bundle.getString("info"));
                                    if (chtInfo[2].equalsIgnoreCase("Y")) {
                                        handler.sendMessage(handler.obtainMessage(HANDLER_CHT_FREE_TRIAL_EXPIRE_MSG, chtInfo));
                                        isSetting = true;
                                    }
                                } else {
                                    // 去掉teleID結尾的*
                                    teleID = teleID.substring(0, teleID.length() - 1);
                                    TeleCharge.setTeleID(teleID);
                                }

                            } else if (spInfo[0].equals("E")) {
                                // Event E posts the subscribe-with-trial dialog only when
                                // CONFIRM=Y. Otherwise isSetting stays false and the starred ID
                                // goes to checkReturnMessage.
                                String[] chtInfo = parseChtInfo(bundle.getString("info"));
                                if (chtInfo[2].equalsIgnoreCase("Y")) {
                                    handler.sendMessage(handler.obtainMessage(HANDLER_CHT_SUBSCRIBE_WITH_EVENT, chtInfo));
                                    isSetting = true;
                                }
                            } else if (spInfo[0].equals("O")) {
                                String[] chtInfo = parseChtInfo(bundle.getString("info"));
                                if (chtInfo[2].equalsIgnoreCase("Y")) {
                                    handler.sendMessage(handler.obtainMessage(HANDLER_CHT_FREE_TRIAL_EXPIRE_MSG, chtInfo));
                                }
                                // Event O always suppresses the generic handling, even when
                                // CONFIRM is not Y and no dialog was posted.
                                isSetting = true;
                            }
                        }
                    }
                }

                // Without a dialog, a remaining '*' or '#' sends the info text to
                // checkReturnMessage. A clean ID saves or clears the stored CHT credentials and
                // finishes the login with 68001.
                if (false == isSetting) {


                    if (teleID.lastIndexOf('*') > -1 || teleID.lastIndexOf('#') > -1) {
                        checkReturnMessage(bundle.getString("info"));
                    } else {
                        // 保存或清除中華帳密
                        if (settings.prodID.equals("CHT")) {
                            // Credentials come from the Wi-Fi login dialog. Its checkboxes are
                            // null if that dialog never opened, which counts as unchecked and
                            // deletes the files.
                            if (chtCbKeepAccount != null && chtCbKeepAccount.isChecked()) {
                                IOUtility.saveFileWithEncrypt(getContext(), settings.prodID + "_loginac", DBUtility.readBytes(chtInputUID));
                            } else {
                                IOUtility.deleteFile(getContext(), settings.prodID + "_loginac", true);
                            }
                            // The password branch runs second. A checked password box therefore
                            // rewrites the account file even when the account box was unchecked
                            // and the file was just deleted.
                            if (chtCbKeepPassword != null && chtCbKeepPassword.isChecked()) {
                                IOUtility.saveFileWithEncrypt(getContext(), settings.prodID + "_loginac", DBUtility.readBytes(chtInputUID));
                                IOUtility.saveFileWithEncrypt(getContext(), settings.prodID + "_loginpw", DBUtility.readBytes(chtInputPW));
                            } else {
                                IOUtility.deleteFile(getContext(), settings.prodID + "_loginpw", true);
                            }
                        }
                        // Removes the stored uid that getServerParam would otherwise append as m=
                        // on later requests.
                        DBUtility.deleteFile(settings.context,
                                "uid");
                        notifyStatusAction(new FlowState(68001));

                        return true;
                    }
                }

            } else {
                // A successful reply without a subscriber number ends charge type 1 with the
                // not-a-member dialog. Other types go through checkReturnMessage and then stop the
                // loop.
                if (TeleCharge.getCharge() == 1) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_CHT_NOT_USER));
                    flowStatus = 66001;
                    return false;
                }
                checkReturnMessage(bundle.getString("info"));
                flowStatus = 66001;
            }
        } else {

            // A non-success result shows, for charge type 2, a redirect built from the bundle's
            // "url". Other types go through checkReturnMessage. flowStatus is not changed on this
            // path.
            if (TeleCharge.getCharge() == 2) {
                handler.sendMessage(handler.obtainMessage(HANDLER_FET_ERROR_MESSAGE, bundle));
            } else {
                checkReturnMessage(bundle.getString("info"));
            }

        }

        return false;
    }

    public FlowSettings getSettings() {
        return settings;
    }

    /**
     * Returns the GetServer URL list for the current charge type and restores serverIndex from
     * storage. Charge type 0 prefers a saved server list string; other known types use
     * getDomainurl; unknown types return null. gsGroup is replaced as a side effect on every path
     * that builds a list.
     */
    public String[] getServerDomains() {

        String[] domain = null;

        byte[] b = DBUtility.loadDataFromSQLlite(settings.context, settings.prodID + "_GETSERVER_IP");
        String domainStr = null;
        if (b != null) {
            domainStr = DBUtility.readString(b);
        }


        int loadIndex = 5;

        // For charge type 0, a saved list string is turned into a GSGroup and its URIs are copied
        // out in order. getDomainurl is used only when nothing is saved.
        if (TeleCharge.getCharge() == 0) {
            if (domainStr == null || domainStr.equals("")) {
                domain = getDomainurl(TeleCharge.getCharge());
            } else {
                gsGroup = new GSGroup(domainStr);

                if (null != gsGroup) {
                    ArrayList<String> domainList = new ArrayList<String>();
                    for (int i = 0; i < gsGroup.serverlist.size(); i++) {
                        domainList.add(gsGroup.serverlist.get(i).uri);
                    }
                    domain = domainList.toArray(new String[domainList.size()]);
                }
            }

            // loadIndex chooses the domainIndexNames key to restore from: type 0 uses 1, 1 uses 2,
            // 2 uses 3, 4 keeps the default 5, 5 uses 6, and any other type uses 0.
            loadIndex = 1;

        } else if (TeleCharge.getCharge() == 1) {
            domain = getDomainurl(TeleCharge.getCharge());

            loadIndex = 2;
        } else if (TeleCharge.getCharge() == 2) {
            domain = getDomainurl(TeleCharge.getCharge());
            loadIndex = 3;
        } else if (TeleCharge.getCharge() == 4) {
            domain = getDomainurl(TeleCharge.getCharge());
        } else if (TeleCharge.getCharge() == 5) {
            domain = getDomainurl(TeleCharge.getCharge());
            loadIndex = 6;
        } else {
            loadIndex = 0;
        }

        // When no index is stored, serverIndex is -1 and rotation starts at the first URL. The
        // stored text must be numeric, or parseInt throws.
        b = DBUtility.loadDataFromSQLlite(settings.context, domainIndexNames[loadIndex]);

        if (null != b) {
            SharePreferenceManager spManager = new SharePreferenceManager(getContext());
            spManager.loadPreference();
            sameIpCount = spManager.getInt("GS_SameIpCount", 0);
            // The remembered host is reused while fewer than three consecutive successes are
            // recorded. At 3, the count restarts and the first host is used again.
            if (sameIpCount < 3) {
                serverIndex = Integer.parseInt(DBUtility.readString(b)) - 1;
            } else {
                sameIpCount = 0;
                serverIndex = -1;
            }
        } else {
            serverIndex = -1;
        }
        return domain;
    }

    /**
     * Performs one step for the current status and sets the next one. Steps that wait for a
     * network reply, a dialog or the listener set 66000, and the reply or button later writes the
     * next status for run() to pick up.
     */
    private void onFlow() {

        FlowAssist.Logger.debug("FlowManager appInitFlow=" + flowStatus);

        // Initial step: stores a version tag, announces the status, then continues to 66019 if a
        // network is available, or ends with the no-network dialog.
        if (66002 == flowStatus) {


            SharePreferenceManager spManager = new SharePreferenceManager(settings.context);
            spManager.loadPreference();
            try {
                String nowVersion = settings.context.getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
                // A versionName starting with "6", for example "6.2.1", stores "V1"; any other
                // value, such as "7.0", stores "V2". A lookup failure only skips the tag.
                String version = nowVersion.startsWith("6")?"V1":"V2";
                spManager.putString("version", version);
            } catch (Exception e) {
                e.printStackTrace();
            }

            notifyStatusChanged(new FlowState(flowStatus));

            if (true == FlowAssist.isNetworkAvailable(settings.context)) {
                flowStatus = 66019;
            } else {
                flowStatus = 66001;
                handler.sendEmptyMessage(HANDLER_NO_ONLINE);
            }

        } else if (66019 == flowStatus) {


            // States 66019 and 66018 park the loop and pass their own code to the listener as an
            // action. The listener has to set the next status, for example through setFlowStatus,
            // or the loop keeps sleeping.
            flowStatus = 66000;
            notifyStatusAction(new FlowState(66019));

        } else if (66018 == flowStatus) {

            flowStatus = 66000;
            notifyStatusAction(new FlowState(66018));

        } else if (66003 == flowStatus) {

            // QMA needs a subscriber number. With SIM operator, network operator and subscriber ID
            // all empty, it cannot continue and shows a dialog.
            if (true == settings.prodID.equals("QMA")) {
                String oMSISDN = null;
                if (settings.simOperator.length() == 0 &&
                        settings.networkOperator.length() == 0 &&
                        settings.subscriberId.length() == 0) {
                    flowStatus = 66001;
                    handler.sendEmptyMessage(HANDLER_QMA_NO_SUBSCRIBERID);

                } else {

                    // The MSISDN is the subscriber ID with the operator code cut from its front,
                    // preferring the SIM operator. Example: simOperator "12345" and subscriberId
                    // "123456789012" give "6789012". When neither code is shorter than the ID,
                    // oMSISDN stays null.
                    if (settings.simOperator.length() > 0 && settings.subscriberId.length() > settings.simOperator.length()) {
                        oMSISDN = settings.subscriberId.substring(settings.simOperator.length());
                    } else if (settings.networkOperator.length() > 0 && settings.subscriberId.length() > settings.networkOperator.length()) {
                        oMSISDN = settings.subscriberId.substring(settings.networkOperator.length());
                    }
                    // Stored as "uid", so getServerParam later appends it as m=.
                    DBUtility.saveFile(settings.context, "uid", DBUtility.readBytes(oMSISDN));
                    flowStatus = 66011;
                }
            } else {

                flowStatus = 66011;
            }

        } else if (66011 == flowStatus) {
            // Loads the host list and, when gsGroup sets a maximum time, arms the time-out
            // message. Example: timesup 20 posts HANDLER_GETSEVER_MAXTIME after 20000 ms.
            serverUrls = getServerDomains();
            if (gsGroup != null && gsGroup.timesup > 0) {
                handler.sendEmptyMessageDelayed(HANDLER_GETSEVER_MAXTIME, gsGroup.timesup * 1000);
            }
            flowStatus = 66004;

        } else if (66017 == flowStatus) {

            // Parks the loop, then replays the cached reply. This status is chosen by failure
            // callbacks once serverTimedOut is set.
            flowStatus = 66000;

            getServerCache();

        } else if (66004 == flowStatus) {

            // Request step. It picks the network type, lets the TelecomForceWifi resource win over
            // TelecomForceCell, then sends GetServer directly or opens the carrier-specific Wi-Fi
            // login. Failure callbacks return here to try the next host.
            notifyStatusChanged(new FlowState(flowStatus));
            boolean isWifi = FlowAssist.checkNetworkInfoTypeIsWifi(settings.context);

            if (settings.context.getResources().getBoolean(R.bool.TelecomForceWifi)) {
                isWifi = true;
            } else if (settings.context.getResources().getBoolean(R.bool.TelecomForceCell)) {
                isWifi = false;
            }

            // QMA cannot authenticate on Wi-Fi, so the flow ends with WITH_QMA_AUTH_ERROR.
            if (TeleCharge.getCharge() == 4 && true == isWifi) {
                flowStatus = 66001;
                notifyExit(settings.getMessage("WITH_QMA_AUTH_ERROR"));
            } else {

                if (true == isWifi) {

                    // wifi
                    if (TeleCharge.getCharge() == 0) {
                        // When MobileCharge.openChargeFlow is set, the loop only parks and sends
                        // nothing. Another component has to move the status on.
                        if (MobileCharge.openChargeFlow) {
                            flowStatus = 66000;
                        } else {
                            flowStatus = 66000;
                            sendGetServerAndTelecomAuthorizeCommand(null);
                        }

                    } else {

                        flowStatus = 66000;

                        // On Wi-Fi each carrier has its own login UI: QMA asks the listener with
                        // 68005, FET opens the DSP web login, TCC posts its auth message and CHT
                        // opens the account and password dialog.
                        if (TeleCharge.getCharge() == 4) {
                            // QMA WIFI
                            notifyStatusAction(new FlowState(68005));
                        } else if (TeleCharge.getCharge() == 2) {
                            // FET WIFI
                            handler.sendEmptyMessage(HANDLER_FET_DSP_WIFI_AUTH);
                           } else if (TeleCharge.getCharge() == 5) {
                            handler.sendEmptyMessage(HANDLER_TCC_AUTH);
                        } else if (TeleCharge.getCharge() == 1) { // CHT WIFI
                            // getServerUrl runs here on the flow thread, which counts one retry
                            // and picks the host. The dialog then appends the typed credentials to
                            // that URL.
                            handler.sendMessage(handler.obtainMessage(HANDLER_CHT_WIFI_AUTH_DIALOG, getServerUrl(null).toString()));
                        }
                    }

                } else {

                    // On mobile data, CHT first looks up its subscriber number through 66014. The
                    // other types send GetServer at once.
                    flowStatus = 66000;
                    // 行動網路

                    if (TeleCharge.getCharge() == 2) {
                        sendGetServerAndTelecomAuthorizeCommand(null);
                    } else if (TeleCharge.getCharge() == 1) {
                        // cht
                        flowStatus = 66014;
                    } else if (TeleCharge.getCharge() == 4){
                        // With TelecomForceCell, QMA sends the literal MSISDN shown instead of
                        // relying on the stored uid.
                        if (settings.context.getResources().getBoolean(R.bool.TelecomForceCell)) {
                            sendGetServerAndTelecomAuthorizeCommand("0000000000");
                        } else {
                            sendGetServerAndTelecomAuthorizeCommand(null);
                        }
                    } else {
                        // 其他
                        sendGetServerAndTelecomAuthorizeCommand(null);
                    }

                }
            }

        } else if (66014 == flowStatus) {
            // Queries the AuthCS service code at chtServicePosition. An index outside chtService
            // skips the lookup and sends a plain GetServer.
            flowStatus = 66000;

            try {
                String cht_auth_cs_url = "https://online.emome.net/membersvc/AuthCS?serviceId=" + chtService[chtServicePosition];
                sendGetChtUid(cht_auth_cs_url);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                sendGetServerAndTelecomAuthorizeCommand(null);
            }

        } else if (66005 == flowStatus) {
            // Without a web URL in the reply the flow goes through 66016 and 66007. With one, the
            // listener receives action 68002 and the loop parks.
            if (mGetServerBackData.getServerWebUrl() == null) {
                flowStatus = 66016;
            } else {
                flowStatus = 66000;
                notifyStatusAction(new FlowState(68002));
            }

        } else if (66006 == flowStatus) {
            // A server message is shown first. Its dialog either exits or sets 66005, so 66005
            // runs after the user answers.
            if (mGetServerBackData.getServerMessage() == null) {
                flowStatus = 66005;
            } else {
                flowStatus = 66000;
                handler.sendEmptyMessage(HANDLER_SHOW_MESSAGE);
            }

        } else if (66016 == flowStatus) {

            // 66016 only announces itself and moves to 66007. 66007 announces itself, parks, and
            // asks the listener for action 68003.
            notifyStatusChanged(new FlowState(flowStatus));
            flowStatus = 66007;

        } else if (66007 == flowStatus) {

            notifyStatusChanged(new FlowState(flowStatus));
            flowStatus = 66000;
            notifyStatusAction(new FlowState(68003));

        } else if (66009 == flowStatus) {
            // Marks the shared instance as running the download flow, then starts the file step.
            // The loop stays parked until something sets a new status.
            flowStatus = 66000;
            getInstance().setStartFlow(FlowState.DOWNLOAD_FILES_FLOW);
            mGetFilesData.init();

        } else if (66010 == flowStatus) {
            // Sends the accepted trial URL. Code "0" shows the server message, and its OK button
            // restarts the flow from 66002. Any other code, or a transport error, ends the flow
            // with the message.
            flowStatus = 66000;
            telegramSender.sendHttpRequest(trialSubscribeUrl, false,
                    new FlowAssist.HttpCallback() {

                        @Override
                        public void onHttpCallback(String oUrl, byte[] oByte) {
                            String oResult = null;
                            String oMessage = null;
                            // The first callback argument is treated as the response text. Both
                            // <code> and <message> have to be present, otherwise substring throws
                            // inside the callback.
                            oResult = oUrl.substring(oUrl.indexOf("<code>")
                                    + "<code>".length(), oUrl.indexOf("</code>"));
                            oMessage = oUrl.substring(
                                    oUrl.indexOf("<message>")
                                            + "<message>".length(),
                                    oUrl.indexOf("</message>"));

                            if (true == oResult.equals("0")) {
                                flowStatus = 66000;
                                handler.sendMessage(handler.obtainMessage(
                                        HANDLER_TRIAL_SUBSCRIBE_MESSAGE, oMessage));
                            } else {
                                flowStatus = 66001;
                                notifyExit(oMessage);
                            }
                        }

                        @Override
                        public void onHttpException(String arg0, String arg1) {
                            // On a transport error the second argument is used as the exit
                            // message.
                            flowStatus = 66001;
                            TeleCharge.setShowTele(settings.context, true);
                            notifyExit(arg1);
                        }
                    });
        }
    }

    /**
     * When true, getServerUrl uses one fixed gateway base instead of the rotated host list.
     */
    private boolean useCSP = false;

    /**
     * Service codes tried in order during status 66014. The position advances after an answer
     * without a usable subscriber number, and after the last code the flow falls back to a plain
     * GetServer request.
     */
    private String[] chtService = {
            "P007", "P008", "P011", "P014", "P051", "P299",
    };

    /**
     * Index into chtService for the next AuthCS query.
     */
    private int chtServicePosition = 0;

    /**
     * Subscriber number from the AuthCS reply. getServerParam appends it for charge type 1, even
     * when it ends in '*' after all codes were tried.
     */
    private String chtSubno;


    /**
     * Parses an AuthCS reply. A "success" result with a subscriber number not ending in '*' sends
     * GetServer at once. Otherwise the next service code is tried by setting 66014, and after the
     * last code GetServer is sent anyway. Example: a failure at position 0 moves to position 1,
     * and the loop retries with "P008".
     */
    private void sendGetChtUid(String MESSAGE) {
        telegramSender.sendHttpRequest(
                MESSAGE,
                false,
                new FlowAssist.HttpCallback() {

                    @Override
                    public void onHttpCallback(String arg0, byte[] arg1) {
                        FlowAssist.Logger.debug("中華做申租認證==" + arg0);
                        // Yields "" when either result tag is missing, which counts as failure and
                        // moves to the next code.
                        String result = (arg0.contains("<result>") && arg0.contains("</result>"))
                                ? arg0.substring(arg0.indexOf("<result>") + "<result>".length(), arg0.indexOf("</result>"))
                                : "";
                        if (result.equals("success") && arg0.contains("subno")) {
                            try {
                                // Missing subno tags make substring throw. The catch below then
                                // advances exactly like a failed answer.
                                chtSubno = arg0.substring(arg0.indexOf("<subno>") + "<subno>".length(), arg0.indexOf("</subno>"));

                                if (chtSubno.length() > 0 && !chtSubno.endsWith("*")) {
                                    // subno正確不含 *
                                    FlowAssist.Logger.debug("LITE subno==" + chtSubno);
                                    sendGetServerAndTelecomAuthorizeCommand(null);
                                } else {
                                    if (chtServicePosition < chtService.length - 1) {
                                        chtServicePosition++;
                                        flowStatus = 66014;
                                    } else {
                                        sendGetServerAndTelecomAuthorizeCommand(null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (chtServicePosition < chtService.length - 1) {
                                    chtServicePosition++;
                                    flowStatus = 66014;
                                } else {
                                    sendGetServerAndTelecomAuthorizeCommand(null);
                                }
                            }
                        } else {
                            // 再去看哪個結果能回應
                            if (chtServicePosition < chtService.length - 1) {
                                chtServicePosition++;
                                flowStatus = 66014;
                            } else {
                                sendGetServerAndTelecomAuthorizeCommand(null);
                            }
                        }
                    }

                    @Override
                    public void onHttpException(String arg0, String arg1) {
                        // 再去看哪個結果能回應

                        if (chtServicePosition < chtService.length - 1) {
                            chtServicePosition++;
                            flowStatus = 66014;
                        } else {
                            // 六種情境都嘗試過了，如果都不行則跳出訊息
                            flowStatus = 66001;
                            // Unlike the other exit paths, this one writes "showTele" = "Y"
                            // directly to storage instead of calling TeleCharge.setShowTele.
                            DBUtility.saveFile(settings.context, "showTele", DBUtility.readBytes("Y"));
                            notifyExit(settings.getMessage("CAN_NOT_GET_AUTH_INFO_ERROR"));
                        }

                    }
                }
        );
    }

    /**
     * 向中華登記免費體驗序號
     */
    private void sendChtFreeTrialRegisterCommand(String code) {

        // Timeout is gsGroup.timeout seconds in milliseconds, for example 15 gives 15000. It is 0
        // when no group or no positive timeout is known.
        int timeout = gsGroup != null && gsGroup.timeout > 0 ? gsGroup.timeout * 1000 : 0;

        StringBuilder urlBuffer = new StringBuilder();
        urlBuffer.append("https://events.example/");
        // The tele ID loses every "CHT" occurrence, so "CHT0912*" is sent as "0912*". The trial
        // code is URL-encoded.
        urlBuffer.append("CHTUserEventSet.asp?m=" + TeleCharge.getTeleID().replaceAll("CHT", "") + "&eventSNO=" + FlowAssist.getURLEncode(code));
        FlowAssist.Logger.debug("【Register cht free trial code】" + urlBuffer.toString());

        telegramSender.sendHttpRequest(urlBuffer.toString(), false, timeout,
                new FlowAssist.HttpCallback() {

                    @Override
                    public void onHttpCallback(String oUrl, byte[] oByte) {
                        FlowAssist.Logger.debug("中華做體驗序號=" + oUrl);
                        try {
                            // The result is split on ';'. Its first field is a status code and its
                            // second is the text to show. A missing tag or field throws, and the
                            // catch reopens the code entry dialog.
                            String[] result = oUrl.substring(oUrl.indexOf("<result>") + "<result>".length(), oUrl.indexOf("</result>")).split(";");
                            // "000" accepts the code: the entry dialog closes, a trailing star is
                            // dropped from the tele ID, and the login finishes with 68001.
                            if (result[0].equals("000")) {
                                if (chtFreeTrialDialog.isShowing()) {
                                    chtFreeTrialDialog.dismiss();
                                }
                                String teleID = TeleCharge.getTeleID();
                                if (teleID.endsWith("*")) {
                                    TeleCharge.setTeleID(teleID.substring(0, teleID.length() - 1));
                                }
                                notifyStatusAction(new FlowState(68001));
                            } else {
                                // Any other status code keeps the dialog open and shows the server
                                // text as the error line.
                                handler.sendMessage(handler.obtainMessage(HANDLER_CHT_FREE_TRIAL_CHANGE_MSG, result[1]));
                            }
                        } catch (Exception e) {
                            handler.sendMessage(handler.obtainMessage(HANDLER_CHT_FREE_TRIAL_ENTER));
                        }
                    }

                    @Override
                    public void onHttpException(String oUrl, String oMessage) {

                        FlowAssist.Logger.debug("onHttpException:" + oUrl + "," + oMessage);

                        // A transport error here is handled like a GetServer failure. Within the
                        // host budget the flow returns to 66004, or to 66017 after a time-out.
                        // Otherwise the cached GetServer reply is replayed once, or the flow ends.
                        if (retryCount < serverUrls.length ) {
                            sameIpCount = 0;
                            if(serverTimedOut){
                                flowStatus = 66017;
                            } else {
                                flowStatus = 66004;
                            }
                            return;
                        }

                        // All hosts are exhausted, so the pending time-out message is cancelled
                        // before the cache is tried.
                        handler.removeMessages(HANDLER_GETSEVER_MAXTIME);
                        SharePreferenceManager spManager = new SharePreferenceManager(getContext());
                        spManager.loadPreference();
                        String getServerCache = spManager.getString("getServerCache_" + TeleCharge.getCharge(), "");
                        serverIndex = 0;

                        // The cached reply is replayed only once per instance and only when
                        // non-empty. A throw during the replay ends the flow with the error
                        // message.
                        if (getServerCache.length() > 0 && tryGetServerCache != true) {
                            tryGetServerCache = true;

                            try{
                                String display = null;
                                if (TeleCharge.getCharge() == 0) {
                                    display = "INTERNET";
                                } else if (TeleCharge.getCharge() == 4) {
                                    display = "QMA";
                                } else if (TeleCharge.getCharge() == 1) {
                                    display = "CHT";
                                } else if (TeleCharge.getCharge() == 2) {
                                    display = "FET";
                                } else if (TeleCharge.getCharge() == 5) {
                                    display = "TCC";
                                }

                                // TCC replies are replayed as text in "WEB" mode. Every other type
                                // is replayed as bytes in "3G" mode, matching how the live reply
                                // was parsed.
                                if (TeleCharge.getCharge() == 5) {
                                    receiveAuthInfo(display, getServerCache, null, "WEB");
                                } else {
                                    receiveAuthInfo(display, null, DBUtility.readBytes(getServerCache), "3G");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                flowStatus = 66001;
                                TeleCharge.setShowTele(settings.context, true);
                                notifyExit(oMessage);
                            }
                        } else {
                            flowStatus = 66001;
                            TeleCharge.setShowTele(settings.context, true);
                            notifyExit(oMessage);
                        }

                    }

                }

        );
    }

    /**
     * 發送GetServer與電信認證請求
     *
     * @param oMSISDN null:一般流程 !null GS多加電號欄位
     */
    private void sendGetServerAndTelecomAuthorizeCommand(final String oMSISDN) {

        // Sends GetServer to the next host with the gsGroup timeout, or 0 when none is known. A
        // null oMSISDN uses the normal parameters, while a value is sent as m=.
        int timeout = gsGroup != null && gsGroup.timeout > 0 ? gsGroup.timeout * 1000 : 0;

        telegramSender.sendHttpRequest(getServerUrl(oMSISDN).toString(), false, timeout,
                new FlowAssist.HttpCallback() {

                    @Override
                    public void onHttpCallback(String oUrl, byte[] oByte) {
                        // A reply within the time limit cancels the pending time-out message, so
                        // serverTimedOut stays false for this attempt.
                        handler.removeMessages(HANDLER_GETSEVER_MAXTIME);
                        String display = null;
                        if (TeleCharge.getCharge() == 0) {
                            display = "INTERNET";
                        } else if (TeleCharge.getCharge() == 4) {
                            display = "QMA";
                        } else if (TeleCharge.getCharge() == 1) {
                            display = "CHT";
                        } else if (TeleCharge.getCharge() == 2) {
                            display = "FET";
                        } else if (TeleCharge.getCharge() == 5) {
                            display = "TCC";
                        }

                        // TCC replies are parsed as text in "WEB" mode, and the others as bytes in
                        // "3G" mode.
                        if (TeleCharge.getCharge() == 5) {
                            receiveAuthInfo(display, oUrl, null, "WEB");
                        } else {
                            receiveAuthInfo(display, null, DBUtility.readBytes(oUrl), "3G");
                        }
                    }

                    @Override
                    public void onHttpException(String oUrl, String oMessage) {

                        FlowAssist.Logger.debug("onHttpException:" + oUrl + "," + oMessage);

                        // retryCount was raised by getServerUrl before the send. With three URLs,
                        // failures on attempts 1 and 2 return to 66004, and the failure on attempt
                        // 3 falls to the cache.
                        if (retryCount < serverUrls.length ) {
                            sameIpCount = 0;
                            if(serverTimedOut){
                                flowStatus = 66017;
                            } else {
                                flowStatus = 66004;
                            }
                            return;
                        }

                        // Budget exhausted: the time-out message is cancelled, serverIndex is
                        // reset to 0, and the cached reply is tried once before giving up.
                        handler.removeMessages(HANDLER_GETSEVER_MAXTIME);
                        SharePreferenceManager spManager = new SharePreferenceManager(getContext());
                        spManager.loadPreference();
                        String getServerCache = spManager.getString("getServerCache_" + TeleCharge.getCharge(), "");
                        serverIndex = 0;

                        if (getServerCache.length() > 0 && tryGetServerCache != true) {
                            tryGetServerCache = true;

                            try{
                                String display = null;
                                if (TeleCharge.getCharge() == 0) {
                                    display = "INTERNET";
                                } else if (TeleCharge.getCharge() == 4) {
                                    display = "QMA";
                                } else if (TeleCharge.getCharge() == 1) {
                                    display = "CHT";
                                } else if (TeleCharge.getCharge() == 2) {
                                    display = "FET";
                                } else if (TeleCharge.getCharge() == 5) {
                                    display = "TCC";
                                }

                                if (TeleCharge.getCharge() == 5) {
                                    receiveAuthInfo(display, getServerCache, null, "WEB");
                                } else {
                                    receiveAuthInfo(display, null, DBUtility.readBytes(getServerCache), "3G");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                flowStatus = 66001;
                                TeleCharge.setShowTele(settings.context, true);
                                notifyExit(oMessage);
                            }
                        } else {
                            flowStatus = 66001;
                            TeleCharge.setShowTele(settings.context, true);
                            notifyExit(oMessage);
                        }

                    }

                }

        );

    }

    /**
     * Replays the cached GetServer reply for the current charge type, once per instance. With no
     * cache, a repeated attempt, or a throw during the replay, the flow ends with an empty exit
     * message.
     */
    private void getServerCache() {
        SharePreferenceManager spManager = new SharePreferenceManager(getContext());
        spManager.loadPreference();
        String getServerCache = spManager.getString("getServerCache_" + TeleCharge.getCharge(), "");
        serverIndex = 0;

        if (getServerCache.length() > 0 && tryGetServerCache != true) {
            tryGetServerCache = true;

            try{
                String display = null;
                if (TeleCharge.getCharge() == 0) {
                    display = "INTERNET";
                } else if (TeleCharge.getCharge() == 4) {
                    display = "QMA";
                } else if (TeleCharge.getCharge() == 1) {
                    display = "CHT";
                } else if (TeleCharge.getCharge() == 2) {
                    display = "FET";
                } else if (TeleCharge.getCharge() == 5) {
                    display = "TCC";
                }

                if (TeleCharge.getCharge() == 5) {
                    receiveAuthInfo(display, getServerCache, null, "WEB");
                } else {
                    receiveAuthInfo(display, null, DBUtility.readBytes(getServerCache), "3G");
                }
            }catch (Exception e){
                flowStatus = 66001;
                TeleCharge.setShowTele(settings.context, true);
                notifyExit("");
            }
        } else {
            flowStatus = 66001;
            TeleCharge.setShowTele(settings.context, true);
            notifyExit("");
        }

    }

    /**
     * Runs every dialog and listener notice. Handler() binds to the Looper of the thread that
     * constructs this object, and handleMessage dispatches by message code.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The listener is copied into a local before the null check, so a concurrent
            // setOnFlowStatusListener cannot null it between the check and the call.
            if (msg.what == HANDLER_FLOW_STATUS) {
                OnFlowStatusListener lisenter = statusListener;
                if (lisenter != null) {
                    lisenter.onFlowStatusChanged((FlowState) msg.obj);
                }

            } else if (msg.what == HANDLER_FLOW_EXIT) {
                OnFlowStatusListener lisenter = statusListener;
                if (lisenter != null) {
                    lisenter.onFlowNotifyExit((String) msg.obj);
                }


            } else if (msg.what == HANDLER_FLOW_ACTION) {
                OnFlowStatusListener lisenter = statusListener;
                if (lisenter != null) {
                    lisenter.onFlowStatusAction((FlowState) msg.obj);
                }
            } else if (msg.what == HANDLER_REDIRECT_SUBSCRIBE) {

                // Payload is {message, url}. OK opens the URL in a viewer and exits with no
                // message; Cancel and back exit with the thank-you text.
                final String[] spInfo = (String[]) msg.obj;
                AlertDialog ad = new AlertDialog.Builder(getContext())
                        .setIcon(R.drawable.alert_icon)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setMessage(spInfo[0])
                        .setPositiveButton(settings.getMessage("OK"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        getContext()
                                                .startActivity(
                                                        new Intent(
                                                                Intent.ACTION_VIEW,
                                                                Uri.parse(spInfo[1])));
                                        // Exit is requested after startActivity returns, whatever
                                        // the browser does.
                                        notifyExit(null);
                                    }
                                })
                        .setNegativeButton(settings.getMessage("CANCEL"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        notifyExit(settings.getMessage("THANK_USE_PROGRAM"));
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        notifyExit(settings.getMessage("THANK_USE_PROGRAM"));
                                    }
                                }
                        ).show();
            } else if (msg.what == HANDLER_QMA_NO_SUBSCRIBERID) {
                // Shown when QMA has no subscriber data. Both OK and cancel end with a null
                // message, and outside touches are ignored.
                AlertDialog ad = new AlertDialog.Builder(settings.context)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setMessage(
                                settings.getMessage("CAN_NOT_GET_QMA_UID"))
                        .setPositiveButton(settings.getMessage("OK"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        notifyExit(null);
                                    }

                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                notifyExit(null);
                            }
                        })
                        .create();
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            } else if (msg.what == HANDLER_TRIAL_SUBSCRIBE_MESSAGE) {
                AlertDialog adalert= new AlertDialog.Builder(settings.context)
                                .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                                .setMessage((String) msg.obj)
                                .setPositiveButton(settings.getMessage("OK"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Setting 66002 while run() is parked at 66000 makes
                                                // the same loop restart from the initial step.
                                                flowStatus = 66002;
                                            }

                                        })
                                .create();
                adalert.setCanceledOnTouchOutside(false);
                adalert.show();
            } else if (msg.what == HANDLER_NO_ONLINE) {
                AlertDialog ad = new AlertDialog.Builder(settings.context)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setMessage(
                                settings.getMessage("NO_APN_SETTING"))
                        .setPositiveButton(settings.getMessage("OK"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            settings.context.startActivity(new Intent(
                                                    Settings.ACTION_SETTINGS));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // In finally, so the exit happens even when the
                                            // settings screen cannot be opened. run() has already
                                            // returned, because 66001 was set before this dialog.
                                            notifyExit(null);
                                        }
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                notifyExit(null);
                            }
                        })
                        .create();
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            } else if (msg.what == HANDLER_FET_DSP_WIFI_AUTH) {

                // FET Wi-Fi login in a WebView inside a dialog. Returning true from
                // onCheckIsTextEditor lets input methods attach to the page's fields.
                WebView mWebView = new WebView(settings.context) {

                    @Override
                    public boolean onCheckIsTextEditor() {
                        return true;
                    }
                };
                mWebView.getSettings().setJavaScriptEnabled(true);

                // The page's HTML reaches showHTML through the "HtmlViewer" name injected below.
                mWebView.addJavascriptInterface(new MyFETDSPJavaScriptInterface(getContext()), "HtmlViewer");

                // For PIDs SNP and BOT on API level 17 or lower, the accessibility JavaScript
                // objects are removed from the page.
                if (settings.PID.equals("SNP")
                        || settings.PID.equals("BOT")) {
                    // API 17 以下
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // 移除會有問題的js
                        mWebView.removeJavascriptInterface("accessibility");
                        mWebView.removeJavascriptInterface("accessibilityTraversal");
                    }

                }
                // Cleared before loading, so showHTML does not match a page URL left from an
                // earlier dialog.
                dspPageUrl = null;
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Records each page's URL as it starts. showHTML accepts HTML only while
                        // this URL's host is the gateway host.
                        dspPageUrl = url;
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // After every page load, the whole document's markup is passed to
                        // showHTML, which decides whether it carries the result.
                        view.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Once the login posts to the Wi-Fi auth page, the dialog title changes
                        // and the WebView shrinks to 0×0, so the result page loads without being
                        // shown.
                        if (url.startsWith("https://gateway.example/istyle/svc1/s10_WIFI.asp")) {
                            dspLoginDialog.setTitle("身分認證中");
                            view.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                        }
                        // Every link is loaded in this WebView and none goes to an outside
                        // browser.
                        view.loadUrl(url);
                        return true;
                    }
                });
                mWebView.loadUrl(
                        "https://gateway.example/istyle/svc1/w10.asp"
                                + "?p=" + FlowAssist.getURLEncode(settings.PID)
                                + "&h=" + FlowAssist.getURLEncode(settings.IMEI)
                                + "&u=" + FlowAssist.getURLEncode(settings.OS)
                                + "&v=" + FlowAssist.getURLEncode(settings.SN)
                );
                // Kept in a field so showHTML can dismiss it when the result arrives. Back or
                // cancel ends the flow.
                dspLoginDialog = new AlertDialog.Builder(settings.context)
                        .setView(mWebView)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                notifyExit(null);
                            }
                        })
                        .create();
                dspLoginDialog.setCanceledOnTouchOutside(false);
                dspLoginDialog.show();

            } else if (msg.what == HANDLER_FET_ERROR_MESSAGE) {
                final Bundle bu = (Bundle) msg.obj;
                TeleCharge.setShowTele(settings.context, true);

                String url = "親愛的用戶您好：\n" +
                        "您尚未申請遠傳e券商，亦或未登入，建議可撥打「888」，或點選 [確認] 以 FETnet 帳號登入進行服務申裝，即可享最豐富的報價、理財資訊及多券商下單完整功能。\n" +
                        "\n" +
                        "＊此服務限遠傳用戶使用，若非遠傳用戶請點選「取消」即可。\n" +
                        "造成您的不便還請您見諒，若有疑問請洽客服專線「888」。\n";
                // Reposts as a redirect with a fixed message. The bundle's "url" has "&amp;"
                // turned into "&" and has to be present.
                handler.sendMessage(handler.obtainMessage(HANDLER_REDIRECT_SUBSCRIBE, new String[]{url, bu.getString("url").replaceAll("&amp;", "&")}));
            } else if (msg.what == HANDLER_FET_SERVER_SUBSCRIBE) {

                // Shows a subscribe page that reports the user's choice through FETAuth.onEvent.
                final Bundle bu = (Bundle) msg.obj;

                WebView oWeb = new WebView(settings.context);
                oWeb.getSettings().setJavaScriptEnabled(true);
                oWeb.addJavascriptInterface(new FETAuth(), "FETAuth");

                if (settings.PID.equals("SNP")
                        || settings.PID.equals("BOT")) {
                    // API 17 以下
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // 移除會有問題的js
                        oWeb.removeJavascriptInterface("accessibility");
                        oWeb.removeJavascriptInterface("accessibilityTraversal");
                    }

                }
                oWeb.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                oWeb.loadUrl(bu.getString("url"));


                // Stored before it is shown, so FETAuth can dismiss it for "wifiAuth" and "try".
                serverSuscribeDialog = new AlertDialog.Builder(settings.context).setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setView(oWeb)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                notifyExit(null);
                            }
                        })
                        .create();
                serverSuscribeDialog.setCanceledOnTouchOutside(false);
                serverSuscribeDialog.show();
            } else if (msg.what == HANDLER_SHOW_MESSAGE) {
                // The server decides whether the message closes the app. With the flag set, OK and
                // cancel exit; otherwise both set 66005, and the loop continues after the message.
                final boolean isExit = mGetServerBackData.getServerMessageClose();

                AlertDialog.Builder adBuilder = new AlertDialog.Builder(settings.context)
                        .setIcon(R.drawable.alert_icon)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setMessage(mGetServerBackData.getServerMessage())
                        .setPositiveButton(isExit ? settings.getMessage("EXIT_PROGRAM") : settings.getMessage("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isExit) {
                                    notifyExit(null);
                                } else {
                                    flowStatus = 66005;
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (isExit) {
                                    notifyExit(null);
                                } else {
                                    flowStatus = 66005;
                                }
                            }
                        });
                AlertDialog ad = adBuilder.create();
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            } else if (msg.what == HANDLER_SECURITIES_USE_WIFI_ERROR) {
                AlertDialog ad = new AlertDialog.Builder(settings.context)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setMessage(
                                settings.getMessage("SECURITIES_CAN_NOT_WIFI_AUTH"))
                        .setPositiveButton(settings.getMessage("OK"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        notifyExit(null);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                notifyExit(null);
                            }
                        })
                        .create();
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            } else if (msg.what == HANDLER_CHT_SUBSCRIBE) {
                // Payload is {message, url}, as sent by checkReturnMessage. The event layout is
                // reused with its first button hidden.
                final String spInfo[] = (String[]) msg.obj;

                final String dialogContent = spInfo[0];
                final String webaddress = spInfo[1];

                final Dialog dialog = new Dialog(settings.context);
                dialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));
                final LinearLayout l = (LinearLayout) ((Activity) settings.context).getLayoutInflater().inflate(R.layout.cht_suscribe_with_event,
                        null, false);

                TextView title = (TextView) l.findViewById(R.id.title);
                title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                TextView content = (TextView) l.findViewById(R.id.content);
                content.setText(dialogContent);
                Button btn1 = (Button) l.findViewById(R.id.btn1);
                btn1.setVisibility(View.GONE);
                Button btn2 = (Button) l.findViewById(R.id.btn2);
                btn2.setText("我要申租");
                btn2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settings.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webaddress)));
                        notifyExit(null);
                    }
                });

                Button btn3 = (Button) l.findViewById(R.id.btn3);
                btn3.setText("離開系統");
                btn3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyExit(null);
                    }
                });

                // 攔截dialog底下的按鍵事件
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // Returning true consumes every key, so only the dialog's buttons and the back
                    // key, which exits, act on it.
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            notifyExit(null);
                        }
                        return true;
                    }
                });
                dialog.addContentView(l, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            } else if (msg.what == HANDLER_CHT_WIFI_AUTH_DIALOG) {
                // The payload is the GetServer URL prepared in status 66004.
                getCHTWifiAuthView(settings.context, (String) msg.obj);
            } else if (msg.what == HANDLER_TRY_VERSION_SUBSCRIBE) {
                final String[] spInfo = (String[]) msg.obj;

                AlertDialog ad = new AlertDialog.Builder(settings.context)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setMessage(spInfo[0])
                        .setPositiveButton("同意試用",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Accepting stores the trial URL and sets 66010, so the
                                        // parked loop sends it.
                                        trialSubscribeUrl = spInfo[1];
                                        flowStatus = 66010;
                                    }
                                })
                        .setNegativeButton(settings.getMessage("EXIT_PROGRAM"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        notifyExit(null);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                notifyExit(null);
                            }
                        })
                        .create();
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            } else if (msg.what == HANDLER_CHT_FREE_TRIAL_ENTER) {
                // Code entry dialog. The dialog and its view are kept in fields, so the register
                // callback and HANDLER_CHT_FREE_TRIAL_CHANGE_MSG can reach them later.
                chtFreeTrialDialog = new Dialog(settings.context);
                chtFreeTrialDialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));

                chtFreeTrialDialogView = (LinearLayout) ((Activity) settings.context).getLayoutInflater().inflate(R.layout.cht_event_enter, null, false);
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) settings.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                // Content width is 80% of the screen width, for example 1080 px gives 864 px.
                chtFreeTrialDialogView.findViewById(R.id.content).getLayoutParams().width = (int) (metrics.widthPixels * 0.80);
                ((TextView) chtFreeTrialDialogView.findViewById(R.id.content)).setText("立即體驗");
                ((TextView) chtFreeTrialDialogView.findViewById(R.id.content2)).setText("至尊股票機");
                ((TextView) chtFreeTrialDialogView.findViewById(R.id.content3)).setText("掌握致勝先機!!");

                final EditText edit = (EditText) chtFreeTrialDialogView.findViewById(R.id.edit);
                final TextView errorMsg = (TextView) chtFreeTrialDialogView.findViewById(R.id.error_msg);


                Button btn1 = (Button) chtFreeTrialDialogView.findViewById(R.id.btn1);
                btn1.setText("兌換");
                btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is upper-cased before sending. An empty entry shows a prompt
                        // and sends nothing.
                        String code = edit.getText().toString().toUpperCase();
                        if (code.length() == 0) {
                            errorMsg.setText("請輸入體驗序號");
                        } else {
                            errorMsg.setText("");
                            sendChtFreeTrialRegisterCommand(code);
                        }
                    }
                });
                Button btn2 = (Button) chtFreeTrialDialogView.findViewById(R.id.btn2);
                btn2.setText("離開");
                btn2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyExit(null);
                    }
                });

                // 攔截dialog底下的按鍵事件
                chtFreeTrialDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            notifyExit(null);
                        }
                        return true;
                    }
                });

                chtFreeTrialDialog.addContentView(chtFreeTrialDialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                chtFreeTrialDialog.setCanceledOnTouchOutside(false);
                chtFreeTrialDialog.show();
            } else if (msg.what == HANDLER_CHT_FREE_TRIAL_CHANGE_MSG) {
                final String code = (String) msg.obj;

                // The error text goes into the open entry dialog. If that dialog is gone, a new
                // entry dialog is opened instead.
                if (chtFreeTrialDialog != null && chtFreeTrialDialog.isShowing() && chtFreeTrialDialogView != null) {
                    ((TextView) chtFreeTrialDialogView.findViewById(R.id.error_msg)).setText(code);
                } else {
                    handler.sendMessage(handler.obtainMessage(HANDLER_CHT_FREE_TRIAL_ENTER));
                }

            } else if (msg.what == HANDLER_CHT_FREE_TRIAL_EXPIRE_MSG) {
                // Payload comes from parseChtInfo, so index 0 is the URL.
                final String spInfo[] = (String[]) msg.obj;

                final String url = spInfo[0];
                final Dialog dialog = new Dialog(settings.context);
                dialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));
                final LinearLayout l = (LinearLayout) ((Activity) settings.context).getLayoutInflater().inflate(R.layout.cht_suscribe_expire_view,
                        null, false);
                // The fifth CHTUserEvent field is the dialog text when present.
                if (null != chtFreeTrialData && chtFreeTrialData.length >= 5) {
                    ((TextView) l.findViewById(R.id.content)).setText(chtFreeTrialData[4]);
                }

                Button btn1 = (Button) l.findViewById(R.id.btn1);
                btn1.setText("我要申租");
                btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settings.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        notifyExit(null);
                    }
                });
                // Event S offers to continue the trial: the trailing star is removed and the login
                // finishes with 68001. Other events only offer subscribe or leave.
                if (chtFreeTrialData[0].equals("S")) {
                    Button btn2 = (Button) l.findViewById(R.id.btn2);
                    btn2.setText("繼續體驗");
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String teleID = TeleCharge.getTeleID();
                            if (teleID.endsWith("*")) {
                                teleID = teleID.substring(0, teleID.length() - 1);
                                TeleCharge.setTeleID(teleID);
                            }
                            // 如果有繼續體驗則去掉*號後呼叫登入完成的callback
                            notifyStatusAction(new FlowState(68001));
                            dialog.dismiss();
                        }
                    });
                    TextView notice = (TextView) l.findViewById(R.id.notice);
                    notice.setVisibility(View.VISIBLE);
                    notice.setText("提醒您申租成功後，免費體驗將立即失效");
                } else {
                    Button btn2 = (Button) l.findViewById(R.id.btn2);
                    btn2.setText("離開");
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notifyExit(null);
                        }
                    });
                }

                // 攔截dialog底下的按鍵事件
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            notifyExit(null);
                        }
                        return true;
                    }
                });
                dialog.addContentView(l, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (msg.what == HANDLER_CHT_NOT_USER) {
                // Shown when a charge type 1 reply has no subscriber number. Both the button and
                // the back key end the flow.
                final Dialog dialog = new Dialog(settings.context);
                dialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));
                LinearLayout l = (LinearLayout) ((Activity) settings.context).getLayoutInflater().inflate(R.layout.cht_not_user_view, null, false);
                String cht_msg = "本產品為中華電信專用程式，由於您並非中華電信EMOME會員，所以無法使用本產品，造成不變之處敬請見諒。";
                ((TextView) l.findViewById(R.id.content)).setText(cht_msg);
                Button btn1 = (Button) l.findViewById(R.id.btn1);
                btn1.setText("確定");
                btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyExit(null);
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            notifyExit(null);
                        }
                        return true;
                    }
                });
                dialog.addContentView(l, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (msg.what == HANDLER_CHT_SUBSCRIBE_WITH_EVENT) {
                // Payload comes from parseChtInfo, so index 0 is the URL and index 1 is the text.
                // This is the opposite order from HANDLER_CHT_SUBSCRIBE.
                final String spInfo[] = (String[]) msg.obj;

                final String webaddress = spInfo[0];
                final String dialogContent = spInfo[1];

                final Dialog dialog = new Dialog(settings.context);
                dialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));
                final LinearLayout l = (LinearLayout) ((Activity) settings.context).getLayoutInflater().inflate(R.layout.cht_suscribe_with_event,
                        null, false);

                TextView title = (TextView) l.findViewById(R.id.title);
                title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                TextView content = (TextView) l.findViewById(R.id.content);
                content.setText(dialogContent);
                Button btn1 = (Button) l.findViewById(R.id.btn1);
                // The trial button closes this dialog and opens the code entry dialog.
                btn1.setText("免費體驗");
                btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        handler.sendMessage(handler.obtainMessage(HANDLER_CHT_FREE_TRIAL_ENTER));
                    }
                });
                Button btn2 = (Button) l.findViewById(R.id.btn2);
                btn2.setText("我要申租");
                btn2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settings.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webaddress)));
                        notifyExit(null);
                    }
                });

                Button btn3 = (Button) l.findViewById(R.id.btn3);
                btn3.setText("離開系統");
                btn3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyExit(null);
                    }
                });

                // 攔截dialog底下的按鍵事件
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            notifyExit(null);
                        }
                        return true;
                    }
                });
                dialog.addContentView(l, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            } else if (msg.what == HANDLER_GETSEVER_MAXTIME){
                // Only the flag is set here. It takes effect the next time a GetServer request
                // fails inside the retry budget.
                serverTimedOut = true;
            }

        }

    };

    /**
     * Kept as fields so setTeleAuthorizeInfo can read the user's choices after the login reply
     * arrives. Both stay null until this dialog has been shown.
     */
    private CheckBox chtCbKeepAccount;
    private CheckBox chtCbKeepPassword;

    /**
     * Builds the CHT Wi-Fi login dialog over a prepared GetServer URL. It fills in saved
     * credentials and sends them with the URL. The reply is handled as a CHT "3G" reply, and
     * transport errors return to 66004 or fall back to the cache.
     */
    private void getCHTWifiAuthView(final Context oContext, final String oURL) {
        final View view = LayoutInflater.from(oContext).inflate(R.layout.cht_wifi_login, null);

        TextView account = (TextView) view.findViewById(R.id.uid_label);
        account.setTextColor(Color.WHITE);
        account.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.TextSize);
        account.setText("帳　號：");

        TextView password = (TextView) view.findViewById(R.id.pw_label);
        password.setTextColor(Color.WHITE);
        password.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.TextSize);
        password.setText("密　碼：");

        final EditText getPhone = (EditText) view.findViewById(R.id.uid);
        getPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.TextSize);
        getPhone.setBackgroundResource(R.drawable.drateto_edit_text_box);

        final EditText getPW = (EditText) view.findViewById(R.id.pw);
        getPW.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.TextSize);
        getPW.setTransformationMethod(PasswordTransformationMethod.getInstance());
        getPW.setBackgroundResource(R.drawable.drateto_edit_text_box);

        // Each build of the dialog starts unchecked. The boxes are checked below only when saved
        // values exist.
        chtCbKeepAccount = (CheckBox) view.findViewById(R.id.login_keep_id);
        chtCbKeepAccount.setVisibility(View.VISIBLE);
        chtCbKeepAccount.setChecked(false);

        chtCbKeepPassword = (CheckBox) view.findViewById(R.id.login_keep_password);
        chtCbKeepPassword.setVisibility(View.VISIBLE);
        // Checking the password box asks for consent: "同意" keeps it checked and "取消" clears it.
        // Clearing the box shows nothing.
        chtCbKeepPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(oContext);
                builder.setTitle(settings.getMessage("CHT_MSG_SAVEPWD"));
                builder.setCancelable(false);
                builder.setMessage(settings.getMessage("CHT_SAVEPWD_WARNING_MSG").replace("\\n", "\n"));
                builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chtCbKeepPassword.setChecked(true);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chtCbKeepPassword.setChecked(false);
                        dialog.cancel();
                    }
                });
                if (chtCbKeepPassword.isChecked()) {
                    builder.show();
                }
            }
        });

        // Saved account and password are read with decryption. A non-empty saved value fills its
        // field and checks its box.
        byte[] chtAuth = IOUtility.loadFile(oContext, settings.prodID + "_" + "loginac", true);
        String ac = DBUtility.readString(chtAuth);
        if (ac != null && ac.length() > 0) {
            getPhone.setText(ac);
            chtCbKeepAccount.setChecked(true);
        }

        chtAuth = IOUtility.loadFile(oContext, settings.prodID + "_" + "loginpw", true);
        String pw = DBUtility.readString(chtAuth);
        if (pw != null && pw.length() > 0) {
            getPW.setText(pw);
            chtCbKeepPassword.setChecked(true);
        }

        TextView description = (TextView) view.findViewById(R.id.description);
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.TextSize);
        description.setText(settings.getMessage("CHT_WIFI_DESCRIPTION"));

        // The positive button exits and the negative button logs in. Cancel also exits.
        AlertDialog dialog = new AlertDialog.Builder(oContext)
                .setTitle(settings.getMessage("cht_wifi_login_dialog_title"))
                .setView(view)
                .setPositiveButton(settings.getMessage("EXIT_PROGRAM"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyExit(null);
                            }

                        })
                .setNegativeButton("登　入", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed and kept in fields, so the saving step in
                        // setTeleAuthorizeInfo writes the values that were sent.
                        chtInputUID = getPhone.getText().toString().trim();
                        chtInputPW = getPW.getText().toString().trim();
                        if (chtInputUID.length() < 1) {
                            showErrorMessage(settings.getMessage("CHT_WIFI_UID_EMPTY"), oURL);
                        } else if (chtInputPW.length() < 1) {
                            showErrorMessage(settings.getMessage("CHT_WIFI_PW_EMPTY"), oURL);
                        } else {
                            // 剩下的登入交由對方回傳判斷
                            StringBuilder _builder = new StringBuilder(oURL).append("&mitakeweb=Y").append("&mu=").append(FlowAssist.getURLEncode(chtInputUID)).append("&mp=").append(FlowAssist.getURLEncode(chtInputPW));
                            // The URL gets mitakeweb=Y and the URL-encoded account and password.
                            // The server decides whether the login is valid.
                            telegramSender.sendHttpRequest(_builder.toString(), true,
                                    new FlowAssist.HttpCallback() {
                                        @Override
                                        public void onHttpCallback(String arg0, byte[] arg1) {
                                            // Only the byte form of the reply is used, parsed as a
                                            // CHT "3G" reply.
                                            receiveAuthInfo("CHT", null, arg1, "3G");
                                        }

                                        @Override
                                        public void onHttpException(String arg0, String arg1) {

                                            // Allows a return to 66004 while retryCount is at most
                                            // the number of URLs, then replays the cached reply
                                            // once or exits with the error text.
                                            if (retryCount <=  serverUrls.length ) {
                                                flowStatus = 66004;
                                                return;
                                            }

                                            SharePreferenceManager spManager = new SharePreferenceManager(getContext());
                                            spManager.loadPreference();
                                            String getServerCache = spManager.getString("getServerCache_" + TeleCharge.getCharge(), "");

                                            if (getServerCache.length() > 0 && tryGetServerCache != true) {
                                                tryGetServerCache = true;

                                                try{
                                                    String display = TeleCharge.getCharge() == 1 ? "CHT" : null;
                                                    receiveAuthInfo(display, null, DBUtility.readBytes(getServerCache), "3G");
                                                }catch (Exception e){
                                                    flowStatus = 66001;
                                                    TeleCharge.setShowTele(settings.context, true);
                                                    notifyExit(arg1);
                                                }
                                            } else {
                                                flowStatus = 66001;
                                                TeleCharge.setShowTele(settings.context, true);
                                                notifyExit(arg1);
                                            }

                                        }
                                    }
                            );
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        notifyExit(null);
                    }
                })

                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // After the login dialog is shown, a second dialog warns when isRooted reports true.
        // Dismissing it leaves the login dialog in place.
        if(isRooted()){
            new AlertDialog.Builder(oContext).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提醒訊息").setMessage(settings.getMessage("ROOT_WARNING"))
                    .setPositiveButton(settings.getMessage("OK"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    /**
     * 檢查裝置是否已 root
     */
    public static boolean isRooted() {
        // Reports true on the first sign found: a "test-keys" build tag, a su binary or
        // Superuser.apk at a known path, or any output line from a "which su" command. Errors in
        // the file or process checks are ignored, so false means none of the checks succeeded.
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        try {
            String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                    "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
                    "/data/local/su"};
            for (int i = 0; i < paths.length; i++) {
                if (new File(paths[i]).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        try {
            String[] commands = {"/system/xbin/which su", "/system/bin/which su", "which su"};
            for (int i = 0; i < commands.length; i++) {
                // Each command runs separately. Its process is destroyed and its reader closed in
                // finally, whether or not a line was read.
                Process process = Runtime.getRuntime().exec(commands[i]);
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                try {
                    if (in.readLine() != null) {
                        return true;
                    }
                } finally {
                    process.destroy();
                    in.close();
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Shows the message, then on OK or cancel builds a new login dialog for the same URL. The new
     * fields are filled only from saved credentials, not from what was typed.
     */
    private void showErrorMessage(String message, final String url) {
        AlertDialog ad = new AlertDialog.Builder(settings.context)
                .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                .setMessage(message)
                .setPositiveButton(settings.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getCHTWifiAuthView(settings.context, url);
                                dialog.dismiss();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getCHTWifiAuthView(settings.context, url);
                        dialog.dismiss();
                    }
                })
                .create();
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    /**
     * Server group loaded by getServerDomains or getDomainurl. It supplies the toast descriptions,
     * the time-out in timesup and the request timeout.
     */
    protected GSGroup gsGroup;
    /**
     * Keys for storing the answering host's index. receiveAuthInfo writes them by telecom name and
     * getServerDomains reads them by charge type.
     */
    protected String[] domainIndexNames = new String[]{
            "ChinaDomainIndex",
            "InternetDomainIndex",
            "CHTDomainIndex",
            "FETDomainIndex",
            "VIBODomainIndex",
            "QMADomainIndex",
            "TCCDomainIndex",
    };

    /**
     * Uses the server list saved as JSON under GS_ServerList_<charge>. An empty or unparsable
     * value uses GSGroup's built-in group for that type. The URLs come back in the order given by
     * getRandomList.
     */
    private String[] getDomainurl(int Charge) {
        SharePreferenceManager spManager = new SharePreferenceManager(settings.context);
        spManager.loadPreference();
        String getList = spManager.getString("GS_ServerList_" + Charge, "");

        gsGroup = getList.isEmpty() ? new GSGroup(Charge) : parseGSGroup(getList);

        if (gsGroup == null) {
            gsGroup = new GSGroup(Charge);
        }

        int timesup = gsGroup.timesup;
        return gsGroup.getRandomList();
    }

    // 反序列化
    private GSGroup parseGSGroup(String json){
        // Returns null on any parse error, and getDomainurl then falls back to the default group.
        Gson gson = new Gson();
        GSGroup aappobject = null;
        try {
            aappobject = gson.fromJson(json, GSGroup.class);
        } catch (Exception e) {
        }
        return aappobject;
    }

    /**
     * Wraps the code in parentheses and appends the text for the first listed code it contains.
     * Example: "013" gives "(013)用戶msisdn乃非4G用戶。". An unlisted code is appended again, so "777"
     * gives "(777)777".
     */
    private String parseErrorMsg(String error){
        String code = error;
        error = "(" + error + ")";
        // Matching uses contains in list order, so a string holding two codes gets the text of the
        // earlier one in this list.
        if(error.contains("001")){
            error += "輸入AuthCS的參數發生錯誤。";
        }else
        if(error.contains("002")){
            error += "輸入IcpCS的參數發生錯誤。";
        }else
        if(error.contains("011")){
            error += "無法取得用戶msisdn";
        }else
        if(error.contains("012")){
            error += "無法取得用戶subno。";
        }else
        if(error.contains("013")){
            error += "用戶msisdn乃非4G用戶。";
        }else
        if(error.contains("014")){
            error += "非4G pass合法服務代碼。";
        }else
        if(error.contains("015")){
            error += "非4G pass合法軟體代碼。";
        }else
        if(error.contains("050")){
            error += "連線LDAP資料庫時，發生錯誤。";
        }else
        if(error.contains("051")){
            error += "讀取LDAP屬性值時，發生錯誤。";
        }else
        if(error.contains("099")){
            error += "系統發生非預期的錯誤。";
        }else{
            error += code;
        }
        return error;
    }

    /**
     * Bridge for the DSP login WebView. It receives each finished page's HTML and passes a result
     * page to receiveAuthInfo as a FET "DSP" reply.
     */
    class MyFETDSPJavaScriptInterface {
        private Context ctx;

        MyFETDSPJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            // Ignores null HTML and any page whose start URL is not on the gateway host.
            if (html == null || !isDspGatewayPage(dspPageUrl)) {
                return;
            }
            // The result markup arrives escaped inside the page, so &lt; and &gt; are restored
            // before searching for the tags.
            String htmlDecode = html.replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">");
            // Only a page containing both result and subno tags is used. The text is cut to start
            // at <result>, and the closing page wrapper is removed.
            if (htmlDecode.contains("<result>") && htmlDecode.contains("<subno>")) {
                htmlDecode = htmlDecode.substring(htmlDecode.indexOf("<result>"));
                htmlDecode = htmlDecode.replace("</pre></body></html>", "");
                htmlDecode.replaceAll("http://gateway.example/istyle/svc1/FETAuthWeb/auth1.asp", "");

                // 關閉webView的的dialog
                if (dspLoginDialog != null){
                    dspLoginDialog.dismiss();
                }
                // The login dialog is dismissed before parsing, so it closes even when parsing
                // fails and the flow exits.
                receiveAuthInfo("FET", htmlDecode, null, "DSP");
            }
        }
    }

    /**
     * Current DSP login dialog. It is replaced each time HANDLER_FET_DSP_WIFI_AUTH runs.
     */
    private Dialog dspLoginDialog;
    /**
     * Volatile because onPageStarted writes it while the JavaScript bridge method reads it from
     * the WebView's own background thread.
     */
    private volatile String dspPageUrl;
    /**
     * Fields of the latest CHTUserEvent split on ';'. Index 0 is the event letter, and index 4,
     * when present, is the expiry dialog text.
     */
    private String[] chtFreeTrialData;

    /**
     * Accepts a URL only when its parsed host equals the gateway host, ignoring case. A null URL
     * or one without a host is rejected.
     */
    private static boolean isDspGatewayPage(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase("gateway.example");
    }
    /**
     * Account and password typed in the Wi-Fi dialog. setTeleAuthorizeInfo saves them when the
     * boxes are checked.
     */
    private String chtInputUID;
    private String chtInputPW;
    /**
     * Code entry dialog and its view, reused by the register callback and the error-message
     * handler.
     */
    private Dialog chtFreeTrialDialog;
    private View chtFreeTrialDialogView;

    /**
     * Bridge named "FETAuth" for the subscribe page. The first argument picks the action, and
     * unknown values do nothing.
     */
    private class FETAuth {
        @JavascriptInterface
        public void onEvent(String mustuid, String types, String url) {
            // "subscribe" opens the given URL and ends the flow.
            if (mustuid.equals("subscribe")) {//訂閱
                settings.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                notifyExit(null);
            } else if (mustuid.equals("wifiAuth")) {//同意驗證
                // "wifiAuth" switches to the DSP web login and closes the subscribe page.
                handler.sendEmptyMessage(HANDLER_FET_DSP_WIFI_AUTH);
                serverSuscribeDialog.dismiss();
            } else if (mustuid.equals("try")) {// 試用
                // "try" closes the page and sets 66002, so the flow starts again from the first
                // step.
                serverSuscribeDialog.dismiss();
                flowStatus = 66002;

            } else if (mustuid.equals("exit")) {// 離開
                // "exit" ends the flow with a fixed thank-you message.
                notifyExit("感謝您使用本系統。");
            }
        }
    }

    /**
     * Subscribe page dialog. FETAuth dismisses it, so it has to exist before the page can send
     * those events.
     */
    private Dialog serverSuscribeDialog;

    /*----------------------------------------------  Parcelable 內容 ------------------------------------------------------*/

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in FlowManager(Parcel). serverIndex,
        // retryCount, sameIpCount, gsGroup, telegramSender and the listener are not written. They
        // come back at their field defaults, such as serverIndex -1.
        dest.writeParcelable(settings, flags);
        dest.writeInt(mStartFlow);
        dest.writeInt(flowStatus);
        dest.writeParcelable(mGetServerBackData, flags);
        dest.writeParcelable(mGetFilesData, flags);
        dest.writeStringArray(serverUrls);
        dest.writeString(trialSubscribeUrl);
        dest.writeByte(forceUpdate ? (byte) 1 : (byte) 0);
        dest.writeByte(tryGetServerCache ? (byte) 1 : (byte) 0);
        dest.writeString(uerInfo);
        dest.writeByte(serverTimedOut ? (byte) 1 : (byte) 0);
        // The static isRDX flag is saved with the instance and overwritten on restore.
        dest.writeByte(isRDX ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Field initializers still run first,
     * so a fresh handler, chtService and domainIndexNames are created.
     */
    protected FlowManager(Parcel in) {
        settings = in.readParcelable(FlowSettings.class.getClassLoader());
        mStartFlow = in.readInt();
        flowStatus = in.readInt();
        mGetServerBackData = in.readParcelable(GetServerBackData.class.getClassLoader());
        mGetFilesData = in.readParcelable(GetFilesData.class.getClassLoader());
        serverUrls = in.createStringArray();
        trialSubscribeUrl = in.readString();
        forceUpdate = in.readByte() != 0;
        tryGetServerCache = in.readByte() != 0;
        uerInfo = in.readString();
        serverTimedOut = in.readByte() != 0;
        isRDX = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Rebuilds through the Parcel constructor of this class; restore() then installs the result as
     * the shared instance.
     */
    public static final Creator<FlowManager> CREATOR = new Creator<FlowManager>() {
        @Override
        public FlowManager createFromParcel(Parcel in) {
            return new FlowManager(in);
        }

        @Override
        public FlowManager[] newArray(int size) {
            return new FlowManager[size];
        }
    };
}
