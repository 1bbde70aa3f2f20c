/*
 * Connects the TP securities login library to the app's screens, network layer and CA flow, as one
 * shared adapter. It keeps the current Activity, cast to IFunction for UI events, and supplies
 * TLHelper, the ITPLoginHelper that TPLogin and TPLoginDialog call during login. Requests go out
 * as telegrams through PublishTelegram or NetworkManager; replies are parsed and passed to a
 * TPLoginAction, taken from the field or from the Activity. UI work runs through the main-looper
 * handler or runOnUiThread. GetTPFiles and GetTPServer send their traffic through
 * GetTPFileTelegramSender and report progress through GetTPFileNotification. Most methods use
 * activity and function without a null check, so setActivity or getInstance(Activity) must run
 * first.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.loginflow.FlowAssist;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.GetTPFiles;
import com.drateto.loginflow.GetTPServer;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.HttpData;
import com.drateto.network.ICallback;
import com.drateto.network.IHttpCallback;
import com.drateto.network.INetworkListener;
import com.drateto.network.IReceiver;
import com.drateto.network.DratetoHttpGet;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoSocket;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.network.ThreadPoolManager;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.certificate.CAOrderBuilder;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAHelper;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.IUpLoadPicture;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.model.TPLoginWrapper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.IFingerTouchListener;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TPLib;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.helper.CAHelper;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.model.PluginProxy;
import com.drateto.trade.setup.FingerprintUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.ITradeLoginCallBack;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class TPLibAdapter implements ICACallBack, AccountDialog.AccountDialogListener, TPLib {
    /**
     * The single shared adapter, created on the first getInstance call and never replaced
     * afterwards.
     */
    private static TPLibAdapter instance;
    /**
     * Set only through setActivity. Dialogs, config lookups and doExit use it directly, so it must
     * be non-null before they run.
     */
    private Activity activity;
    /**
     * Set to ACCInfo.getInstance() in the constructor, and set again in publishTPCommand and when
     * the "p" server first connects in startConnect.
     */
    private ACCInfo accInfo;
    /**
     * Replaced with a new CAHelper each time setActivity can cast the Activity to IFunction.
     * getCaHelper creates one if it is still null. subStart calls it without a check.
     */
    public ICAHelper caHelper;
    /**
     * When set, getCaOrderCallback returns it before asking the Activity. caOrderStatus below
     * works the same way for getCaOrderStatus.
     */
    public ICAOrder.OnCAOrderCallback caOrderCallback;
    public ICAOrder.OnCaOrderStatus caOrderStatus;
    private AccountDialog accountDialog;
    private AccountsObject accountsObject;
    /**
     * Kept so that repeated NETWORK_DISCONNECT_DIALOG messages show no second exit dialog while
     * one is still on screen.
     */
    private Dialog mExitDialog;
    private ExecOrderHelper execOrderHelper;
    /**
     * Set through fingerTouchHelper.setFingerTouchListener. When it is null, the forwarded
     * fingerprint events are dropped.
     */
    private IFingerTouchListener fingerTouchListener;
    /**
     * Filled in by FlowManager through the sender's setTelegramCallback. GetTPFileCallback passes
     * parsed file replies to it.
     */
    private FlowAssist.TelegramCallback GetTPFileTelegramCallback;
    private ITradeLoginCallBack loginCallBack;
    private java.util.Properties messageProperties;
    /**
     * Opaque value that TLHelper stores and returns for the login library. This class never reads
     * it.
     */
    private Object tmpValue;
    /**
     * Created in the constructor with this adapter as its callback target. Every hashtable message
     * from NetworkManager's receiver goes to it.
     */
    private TPMessage tpMessage;
    public TPLoginAction tpLoginAction;
    private IFunction function;
    /**
     * When set, notifySecuritiesManage calls it instead of setting CommonInfo.isLoginInTelecom
     * itself.
     */
    private INotifyLoginFunction notifyLoginFunction;
    /**
     * doTPLoginUI code 6 uses this before loginCallBack. Only one of the two is called.
     */
    private ITPFunction tpFunction;
    /**
     * Set in showSecuritiesLoginView when a custom login page takes over, and cleared to null when
     * doTPLoginUI gets code 6.
     */
    public TPLogin tpLogin;
    public static final int TP_GET_SERVER = 0;
    public static final int TP_RE_SHOW_DIALOG = 1;
    /**
     * Makes sure the first successful connect of server "p" in startConnect notifies the login
     * flow only once. stopConnect (multi-securities only), tradeLogout and setIsTPLogin clear it,
     * so the next connect notifies again.
     */
    private boolean isTPLogin = false;
    /**
     * Maps GetTPFiles codes to doTPLoginUI codes: 0 becomes 3, 1 stays 1, 2 becomes 4 with the
     * DATA_LOAD text, and 3 becomes 5. doTPLoginUI ignores 1 and 3, shows progress on 4 and hides
     * it on 5. For example, a GetTPFiles code 2 ends in showProgressDialog. Any other code is
     * dropped.
     */
    public GetTPFiles.INotification GetTPFileNotification = new GetTPFiles.INotification() {
        public void notification(Message message) {
            switch (message.what) {
                case 0:
                    onNotify(3, (String) message.obj);
                    return;
                case 1:
                    onNotify(1, (String) message.obj);
                    return;
                case 2:
                    ACCInfo.getInstance();
                    onNotify(4, ACCInfo.getMessage("DATA_LOAD"));
                    return;
                case 3:
                    onNotify(5, null);
                    return;
                default:
                    return;
            }
        }

        // Builds a pooled Message and passes it straight to TLHelper.doTPLoginUI on the calling
        // thread. Nothing goes through the handler here.
        private void onNotify(int what, Object obj) {
            Message obtain = Message.obtain();
            obtain.what = what;
            obtain.obj = obj;
            TPLibAdapter.this.TLHelper.doTPLoginUI(obtain);
        }
    };
    /**
     * Carries GetTPFiles traffic. HTTP requests go through DratetoHttpGet on the thread pool, and
     * file commands go as telegrams to server "S".
     */
    public FlowAssist.TelegramSender GetTPFileTelegramSender = new FlowAssist.TelegramSender() {
        public void setTelegramCallback(FlowAssist.TelegramCallback telegramCallback) {
            GetTPFileTelegramCallback = telegramCallback;
        }

        public void sendHttpRequest(String url, boolean isBinary, FlowAssist.HttpCallback httpCallback) {
            // Uses a connect timeout of 30000, passed unchanged into
            // DratetoHttpParams.connectTimeout.
            sendHttpRequest(url, isBinary, 30000, httpCallback);
        }

        public void sendHttpRequest(String url, boolean isBinary, int connectTimeout, FlowAssist.HttpCallback httpCallback) {
            DratetoHttpParams dratetoHttpParams = new DratetoHttpParams();
            dratetoHttpParams.url = url;
            // isBinary alone chooses the pair of client-to-server and server-to-client data types.
            // Both fields are always set, so neither keeps a default.
            if (isBinary) {
                dratetoHttpParams.C2SDataType = 1;
                dratetoHttpParams.S2CDataType = 3;
            } else {
                dratetoHttpParams.C2SDataType = 0;
                dratetoHttpParams.S2CDataType = 2;
            }
            dratetoHttpParams.userAgent = CommonInfo.getUserAgent();
            dratetoHttpParams.connectTimeout = connectTimeout;
            // Passes both results and failures to the flow's callback. A null httpCallback drops
            // both. The failure code is turned into its decimal string, so 404 becomes "404".
            dratetoHttpParams.callback = new IHttpCallback() {
                public void callback(HttpData httpData) {
                    if (httpCallback != null) {
                        httpCallback.onHttpCallback(httpData.data, httpData.b);
                    }
                }

                public void exception(int code, String message) {
                    if (httpCallback != null) {
                        httpCallback.onHttpException(Integer.toString(code), message);
                    }
                }
            };
            DratetoHttpGet dratetoHttpGet = new DratetoHttpGet(dratetoHttpParams);
            // The request runs on the thread pool, so this method returns before either callback
            // method is called.
            ThreadPoolManager.execute(dratetoHttpGet);
        }

        public void sendGetFileCommand(String str, String str2, String str3, String str4) {
            // The four arguments go unchanged into FunctionTelegram's get-file request. The reply
            // comes back to GetTPFileCallback.
            PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getFile(str, str2, str3, str4), GetTPFileCallback);
        }
    };
    private ICallback GetTPFileCallback = new ICallback() {
        public void callback(TelegramData telegramData) {
            // Only a reply with both gatewayCode and peterCode equal to 0 counts as success. Any
            // other reply is handled like a timeout: a GetFileTimeout toast, then doExit, which
            // ends the process.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                Bundle parseFile = ParserTelegram.parseFile(telegramData.content);
                // The NAME, STATUS, VERSION and DATA fields of the parsed bundle go to the
                // registered flow callback. If none is registered yet, the parsed file is dropped.
                if (TPLibAdapter.this.GetTPFileTelegramCallback != null) {
                    TPLibAdapter.this.GetTPFileTelegramCallback.onGetFileCallback(parseFile.getString("NAME"), parseFile.getByte("STATUS"), parseFile.getByteArray("VERSION"), parseFile.getByteArray("DATA"));
                    return;
                }
                return;
            }
            ToastUtility.showMessage(TPLibAdapter.this.activity, TPLibAdapter.this.messageProperties.getProperty("GetFileTimeout"));
            TPLibAdapter.this.doExit();
        }

        public void callbackTimeout() {
            ToastUtility.showMessage(TPLibAdapter.this.activity, TPLibAdapter.this.messageProperties.getProperty("GetFileTimeout"));
            TPLibAdapter.this.doExit();
        }
    };
    private static final int OPEN_CA_DIALOG = 2;
    private static final int NETWORK_DISCONNECT_DIALOG = 3;
    /**
     * Runs on the main looper, so the dialogs and function events below run on the UI thread
     * whichever thread posts the message. It only acts on OPEN_CA_DIALOG and
     * NETWORK_DISCONNECT_DIALOG.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            int what = message.what;
            // Posted by callback(Object) after accountsObject has been updated. It opens the
            // ShowHtmlPage event and puts the current map user under "user" in its Config bundle.
            if (what == TPLibAdapter.OPEN_CA_DIALOG) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "ShowHtmlPage");
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
                bundle.putBundle("Config", bundle2);
                TPLibAdapter.this.function.doFunctionEvent(bundle);
            } else if (what == TPLibAdapter.NETWORK_DISCONNECT_DIALOG && TPLibAdapter.this.activity != null && !TPLibAdapter.this.activity.isFinishing() && (TPLibAdapter.this.mExitDialog == null || !TPLibAdapter.this.mExitDialog.isShowing())) {
                TPLibAdapter tPLibAdapter = TPLibAdapter.this;
                tPLibAdapter.mExitDialog = DialogUtility.showSimpleAlertDialog(tPLibAdapter.activity, (String) message.obj, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        TPLibAdapter.this.doExit();
                    }
                }, false);
                TPLibAdapter.this.mExitDialog.show();
            }
        }
    };
    /**
     * The ITPLoginHelper that runTPLoginFlow gives to TPLogin and that getTPLoginDialog gives to
     * the dialog. Through it the login library reaches networking, UI, config and the adapter's
     * state.
     */
    public ITPLoginHelper TLHelper = new ITPLoginHelper() {
        // Counts consecutive failed connects of server "p" in startConnect's listener. It goes
        // back to 0 on each successful connect.
        private int reconnectCount;

        public void AUURLtohOrder(boolean isOrder) {
            // Passes the adapter's Activity and current caHelper, so the result depends on
            // setActivity having run.
            AccountUtility.URLtohOrder(TPLibAdapter.this.activity, TPLibAdapter.this.caHelper, isOrder);
        }

        public void CallESUNBANK(final ITPView iTPView) {
        }

        public void CheckMODEL() {
        }

        public void CheckWatchAccountDoesNotMatchWithPhone(String str) {
            ((ITradeDrateto) TPLibAdapter.this.getActivity()).CheckWatchAccountDoesNotMatchWithPhone(str);
        }

        public void GetTPFilesWithPid(String str) {
            // The sender must be registered before GetTPFiles starts, so that its HTTP and file
            // requests go through this adapter.
            FlowManager.getInstance().setTelegramSender(TPLibAdapter.this.GetTPFileTelegramSender);
            // Downloads into CommonInfo.settingDirectory for the given ID and reports progress
            // through GetTPFileNotification.
            new GetTPFiles(getMyActivity(), TPLibAdapter.this.GetTPFileNotification, CommonInfo.settingDirectory, str).init();
        }

        public void GetTPServer(final String str, final TPLogin.IGetServerListener iGetServerListener) {
            // GetTPServer uses the same sender. It reads the manual-IP and multi-securities
            // settings through IGSHelper and stores the client IP it learns in ACCInfo.
            FlowManager.getInstance().setTelegramSender(TPLibAdapter.this.GetTPFileTelegramSender);
            GetTPServer getTPServer = new GetTPServer(getMyActivity(), str, new GetTPServer.IGSHelper() {
                public boolean isManualServerIP() {
                    return CommonInfo.isManualServerIP;
                }

                public boolean isMultiSecurities() {
                    return ACCInfo.getInstance().isMultiSecurities();
                }

                public void setClientIP(String clientIP) {
                    ACCInfo.getInstance().setClientIP(clientIP);
                }
            });
            getTPServer.setFlowGetServerListener(new GetTPServer.IGetTPServerListener() {
                // This overload ignores results. Only the TPBackData overload below passes
                // anything back to the login flow.
                public void onGetServerNotify(int status, GetTPServer.BackData backData) {
                }

                // Copies the HTTPS URL, IP, server message and error message into TPLogin's own
                // type, so the caller never sees GetTPServer classes.
                public void onGetServerNotify(int status, GetTPServer.TPBackData tPBackData) {
                    TPLogin.GetServerBackData getServerBackData = new TPLogin.GetServerBackData();
                    getServerBackData.httpsUrl = tPBackData.httpsUrl;
                    getServerBackData.ip = tPBackData.ip;
                    getServerBackData.serverMessage = tPBackData.serverMessage;
                    getServerBackData.errorMessage = tPBackData.errorMessage;
                    iGetServerListener.onGetServerNotify(status, getServerBackData);
                }
            });
            // Runs in the background. iGetServerListener is called later from there, not before
            // this method returns.
            ThreadPoolManager.execute(getTPServer);
        }

        public void appendHttpUrl(final String str) {
        }

        public void appendIP(String str) {
        }

        public void appendIP(String serverName, String ip) {
            // Registers the IP under the server name in NetworkManager. The one-argument overload
            // above does nothing.
            NetworkManager.getInstance().addServerIP(serverName, ip);
        }

        public void assignCAMODE(final boolean caMode) {
        }

        public void callTelOrder(String str) {
        }

        public void callTelOrder(String str, final DialogInterface.OnDismissListener onDismissListener) {
        }

        public void changeView(String str, final ITPView iTPView, final String[] strArr) {
            // Only "AccountEditor" and "EDIT_ACCOUNT" open the AccountEditor event, with Back set
            // to false. Any other view name does nothing.
            if (TextUtils.equals(str, "AccountEditor") || TextUtils.equals(str, "EDIT_ACCOUNT")) {
                new Bundle();
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AccountEditor");
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("Back", false);
                bundle.putBundle("Config", bundle2);
                TPLibAdapter.this.function.doFunctionEvent(bundle);
            }
        }

        public boolean checkCaStatusAfterLoginSuccess(@NonNull Context context, TPLoginCallback tPLoginCallback) {
            // Returns false when no TPLoginAction can be resolved.
            return TPLibAdapter.this.checkCaStatus(context, tPLoginCallback);
        }

        public void clearAllSecuritiesSettingValues() {
        }

        // Any server whose name matches "^IP" followed by one letter or digit counts as an OSF
        // server. String.matches checks the whole name, so only three-character names such as
        // "IPB" qualify. hasOSFSocket is true when any matching server has a socket.
        public void connectOSF() {
            NetworkManager instance = NetworkManager.getInstance();
            ArrayList<String> tPServerName = instance.getTPServerName();
            String[] dontConnectOSFList = TradeImpl.accInfo.getDontConnectOSFList();
            boolean hasOSFSocket = false;
            for (int i = 0; i < tPServerName.size(); i++) {
                String serverName = tPServerName.get(i);
                if (serverName.matches("^IP[A-Za-z0-9]")) {
                    hasOSFSocket = hasOSFSocket || instance.hasSocket(serverName);
                }
            }
            // Connects only when the user has overseas accounts and no OSF server has a socket
            // yet. It first connects "E" and "e", then every OSF server, and sends the subscribed
            // accounts to each one with write(..., 1).
            if (TPLibAdapter.this.accInfo.hasOverseasAccounts() && !hasOSFSocket) {
                instance.connect("E");
                instance.connect("e");
                // With no exclusion list, every OSF-named server is connected. For example,
                // servers "p", "IPA" and "IPB" give connects to "E", "e", "IPA" and "IPB".
                if (dontConnectOSFList == null) {
                    for (int i = 0; i < tPServerName.size(); i++) {
                        String serverName = tPServerName.get(i);
                        if (serverName.matches("^IP[A-Za-z0-9]")) {
                            instance.connect(serverName);
                            instance.write(TradeImpl.accInfo.getTPProdID(), TradeImpl.account.getSubScribeAccounts(), serverName, 1);
                        }
                    }
                } else {
                    // Each OSF server is connected once, unless its name is in the exclusion list.
                    for (int j = 0; j < tPServerName.size(); j++) {
                        String serverName = tPServerName.get(j);
                        // With the list ["IPB"], the same servers give connects to "E", "e" and
                        // "IPA" only.
                        if (serverName.matches("^IP[A-Za-z0-9]") && !Arrays.asList(dontConnectOSFList).contains(serverName)) {
                            instance.connect(serverName);
                            instance.write(TradeImpl.accInfo.getTPProdID(), TradeImpl.account.getSubScribeAccounts(), serverName, 1);
                        }
                    }
                }
            }
            // The exclusion list is cleared on every call, even when nothing was connected, so a
            // list set beforehand affects only the next call.
            TPLibAdapter.this.accInfo.setDontConnectOSFList(null);
        }

        public boolean containsFinanceItemKey(String str) {
            // Looks the key up in the trade config properties of the current TP product ID.
            return TPLibAdapter.this.hasParamInfoKey(str);
        }

        public TPLoginInfo createTPLoginInfo() {
            TPLoginInfo tPLoginInfo = new TPLoginInfo();
            // The SN is "G:" followed by the product ID and the short SN. For example, "ABC" and
            // "123" give "G:ABC123".
            tPLoginInfo.SN = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
            // Takes the time margin from NetworkManager. getTPLoginDialog takes it from
            // CommonInfo.margin instead.
            tPLoginInfo.TimeMargin = NetworkManager.getInstance().getDataTimeMargin();
            tPLoginInfo.PhoneModel = PhoneInfo.model;
            tPLoginInfo.PhoneIMEI = PhoneInfo.imei;
            return tPLoginInfo;
        }

        public void doCheckCASuccessAction() {
            ((ITradeDrateto) TPLibAdapter.this.getActivity()).doCheckCASuccessAction();
        }

        // Code 0 carries an Integer flow start value in obj. Codes 4 and 5 show and stop progress.
        // Code 6 hands off to the Drateto login, preferring tpFunction over loginCallBack, then
        // drops the tpLogin reference. Codes 1 to 3 do nothing here.
        public void doTPLoginUI(Message message) {
            Logger.debug("ITPLoginHelper:doTPLoginUI --> " + message.what);
            int what = message.what;
            if (what != 0) {
                if (1 != what && 2 != what && 3 != what) {
                    if (4 == what) {
                        // getInstance returns the existing singleton, so this is the same helper.
                        // The empty string is not passed on, because showProgressDialog ignores
                        // its argument.
                        TPLibAdapter.getInstance(TPLibAdapter.this.activity).TLHelper.showProgressDialog("");
                        return;
                    } else if (5 == what) {
                        TPLibAdapter.getInstance(TPLibAdapter.this.activity).TLHelper.stopProgressDialog();
                        return;
                    } else if (5 != what && 6 == what) {
                        if (TPLibAdapter.this.tpFunction != null) {
                            TPLibAdapter.this.tpFunction.doDratetoLogin();
                        } else if (TPLibAdapter.this.loginCallBack != null) {
                            TPLibAdapter.this.loginCallBack.doDratetoLogin();
                        }
                        TPLibAdapter.this.tpLogin = null;
                        return;
                    } else {
                        return;
                    }
                }
            } else {
                // obj must hold an Integer. Any other type throws ClassCastException, and null
                // throws NullPointerException when it is unboxed.
                FlowManager.getInstance().setStartFlow(((Integer) message.obj).intValue());
            }
        }

        public boolean doTwCaCheckCallBackAction(TPTelegramData tPTelegramData) {
            // Returns false when no TPLoginAction can be resolved. Otherwise the action's own
            // answer is returned.
            return getTpLoginAction() != null && getTpLoginAction().onTwCaCheckCallBack(tPTelegramData);
        }

        public void exit() {
            TPLibAdapter.this.doExit();
        }

        public void getCA(String str, String str2, String str3) {
            // Both getCA overloads go to the adapter methods, which ignore these arguments and
            // read the mapped user instead.
            TPLibAdapter.this.getCA(str, str2, str3);
        }

        public void getCA(String id, String pw, String key, String pid) {
            TPLibAdapter.this.getCA(id, pw, key, pid);
        }

        public ICAHelper getCAHelper() {
            return TPLibAdapter.this.caHelper;
        }

        public ICAOrder.OnCAOrderCallback getCaOrderCallback() {
            return TPLibAdapter.this.getCaOrderCallback();
        }

        public ICAOrder.OnCaOrderStatus getCaOrderStatus() {
            return TPLibAdapter.this.getCaOrderStatus();
        }

        public Dialog getCustomViewDialog() {
            // Returns a dialog only when the Activity implements ITradeDrateto. Otherwise it
            // returns null.
            if (TPLibAdapter.this.activity instanceof ITradeDrateto) {
                return ((ITradeDrateto) TPLibAdapter.this.activity).getCustomViewDialog();
            }
            return null;
        }

        public Object getFinanceItem(String str) {
            return TPLibAdapter.this.getParamInfo(str);
        }

        public int getGO_Market_temp() {
            return 0;
        }

        public int getImage(int id) {
            return 0;
        }

        public Activity getMyActivity() {
            return TPLibAdapter.this.activity;
        }

        public String getORDER_TEL() {
            return null;
        }

        public String getProdID() {
            return CommonInfo.prodID;
        }

        public TPLoginWrapper getTPLoginWrapper(Object obj) {
            return null;
        }

        public long getServerTime() {
            // The socket for server "p" must exist, or the field read throws NullPointerException.
            DratetoSocket dratetoSocket = NetworkManager.getInstance().getDratetoSocket("p");
            // Subtracts the socket's echoTime from the current time. For example, 1000000 minus
            // 200 gives 999800.
            return System.currentTimeMillis() - dratetoSocket.echoTime;
        }

        public String getSERVICE_TEL() {
            return null;
        }

        public TPLoginDialog getTPLoginDialog(ITPView iTPView, ITPNotification iTPNotification, IFingerTouchHelper iFingerTouchHelper) {
            // Builds the login info as createTPLoginInfo does, except that TimeMargin comes from
            // CommonInfo.margin.
            TPLoginInfo tPLoginInfo = new TPLoginInfo();
            tPLoginInfo.SN = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
            tPLoginInfo.TimeMargin = CommonInfo.margin;
            tPLoginInfo.PhoneModel = PhoneInfo.model;
            tPLoginInfo.PhoneIMEI = PhoneInfo.imei;
            // The fingerprint helper is set up before the dialog is created, so the dialog can use
            // it straight away.
            if (iFingerTouchHelper != null) {
                iFingerTouchHelper.FingerprintInit(TPLibAdapter.this.getActivity());
            }
            TPLoginDialog tPLoginDialog = null;
            if (TPLibAdapter.this.activity instanceof ITradeDrateto) {
                // An ITradeDrateto Activity can supply its own dialog. If it returns null or is
                // not an ITradeDrateto, the default TPLoginDialog is used.
                tPLoginDialog = ((ITradeDrateto) TPLibAdapter.this.activity).getTPLoginDialog(this, iTPView, iTPNotification, tPLoginInfo, iFingerTouchHelper);
            }
            if (tPLoginDialog != null) {
                return tPLoginDialog;
            }
            return new TPLoginDialog(this, iTPView, iTPNotification, tPLoginInfo, iFingerTouchHelper);
        }

        public int getTextSize(String str) {
            // The base sizes 18, 22, 12 and 16 are scaled by the Activity's width ratio and cut to
            // an int. Any other key returns 100, unscaled.
            if (str.equals("TEXT_SIZE")) {
                return (int) UICalculator.getRatioWidth(TPLibAdapter.this.activity, 18);
            }
            if (str.equals("TABLE_TEXT_SIZE")) {
                return (int) UICalculator.getRatioWidth(TPLibAdapter.this.activity, 22);
            }
            if (str.equals("ICON_TEXT_SIZE")) {
                return (int) UICalculator.getRatioWidth(TPLibAdapter.this.activity, 12);
            }
            if (str.equals("TEXT_SIZE_SMALL")) {
                return (int) UICalculator.getRatioWidth(TPLibAdapter.this.activity, 16);
            }
            return 100;
        }

        public Object getTmpValue() {
            return TPLibAdapter.this.tmpValue;
        }

        public TPLoginAction getTpLoginAction() {
            return TPLibAdapter.this.getTpLoginAction();
        }

        public int getUIWidthAndHeight(String str) {
            // The base widths 58 and 78 are scaled the same way. Unknown keys return 100.
            if (str.equals("BUTTOM_ICON_WIDTH")) {
                return (int) UICalculator.getRatioWidth(TPLibAdapter.this.activity, 58);
            }
            if (str.equals("TOP_ICON_WIDTH")) {
                return (int) UICalculator.getRatioWidth(TPLibAdapter.this.activity, 78);
            }
            return 100;
        }

        public String getUnique() {
            return CommonInfo.uniqueID;
        }

        public boolean handlerLoginCheckCaStatus(Message message, Object obj) {
            // Returns false when no TPLoginAction exists to handle the message.
            return TPLibAdapter.this.handlerCaStatus(message, obj);
        }

        public boolean hasHttpUrl() {
            return false;
        }

        public boolean isPhone() {
            return true;
        }

        public boolean isPromptCharge() {
            return TeleCharge.isPromptCharge();
        }

        public boolean isStartFlow() {
            // Tells whether FlowManager's start flow is at value 5. setStartFlow below sets it to
            // 6.
            return FlowManager.getInstance().isStartFlow(5);
        }

        public void notifySecuritiesManage() {
            // Without a notifier, isLoginInTelecom becomes true only when the user list exists and
            // is not empty; null or empty gives false. With a notifier, the flag is left as it is
            // and multiNotifyLogin runs instead.
            if (TPLibAdapter.this.notifyLoginFunction == null) {
                if (UserGroup.getInstance().getAllUserList() != null) {
                    if (UserGroup.getInstance().getAllUserList().size() != 0) {
                        CommonInfo.isLoginInTelecom = true;
                    } else {
                        CommonInfo.isLoginInTelecom = false;
                    }
                } else {
                    CommonInfo.isLoginInTelecom = false;
                }
            } else {
                TPLibAdapter.this.notifyLoginFunction.multiNotifyLogin();
            }
        }

        public void notifyViewLoginSuccess(ITPView iTPView, String str) {
            // Does nothing when the view or the name is null. The name "AccountEditor" needs an
            // AccountEditor view; any other name casts the view to AccountManager, and a view of
            // another type throws ClassCastException.
            if (iTPView != null && str != null) {
                if (str.equals("AccountEditor")) {
                    ((AccountEditor) iTPView).onViewContentChange();
                } else {
                    ((AccountManager) iTPView).onViewContentChange();
                }
            }
        }

        public void onLoginUserInfoSetup(UserInfo userInfo) {
            if (getTpLoginAction() != null) {
                getTpLoginAction().onLoginUserSetup(userInfo);
            }
        }

        public void onTpLoginAction(int code, TPLoginAction.Status status, Object obj) {
            // loginCallbackFinish goes to onLoginCallbackFinish and its status is not passed on.
            // Every other status, loginCallback included, goes to onLoginCallback. Nothing happens
            // when no action exists.
            if (getTpLoginAction() != null) {
                TPLoginAction tpLoginAction = getTpLoginAction();
                switch (status) {
                    case loginCallback:
                        tpLoginAction.onLoginCallback(code, status, obj);
                        return;
                    case loginCallbackFinish:
                        tpLoginAction.onLoginCallbackFinish(code, obj);
                        return;
                    default:
                        tpLoginAction.onLoginCallback(code, status, obj);
                        return;
                }
            }
        }

        public boolean onCaCheckAction(ICAOrder.Status status, Object obj) {
            if (getTpLoginAction() != null) {
                // Returns false when no TPLoginAction exists.
                return getTpLoginAction().onCaCheckStatusCode(status, obj);
            }
            return false;
        }

        public boolean GetopenChargeFlow() {
            return false;
        }

        public void openMultiTPConnect() {
        }

        public void openOSFConnect() {
        }

        public void publishPushTPCommand(String str) {
            // Sends to the server NetworkManager.write gets when the name is null, through the
            // two-argument overload below.
            publishPushTPCommand(str, null);
        }

        public void publishTPCommand(final ITPLoginCallBack iTPLoginCallBack, String str) {
            Logger.debug("ITPLoginHelper::publishTPCommand(" + iTPLoginCallBack + "," + str + ")");
            // ACCInfo is read again first, so the product ID sent is the current one.
            TPLibAdapter.this.accInfo = ACCInfo.getInstance();
            // Sends the command to server "p" as a "TP_SERVER" request. The reply arrives later in
            // the anonymous ICallback.
            PublishTelegram.getInstance().send("p", "TP_SERVER", TPLibAdapter.this.accInfo.getTPProdID(), str, new ICallback() {
                public void callback(TelegramData telegramData) {
                    // On success, the parsed reply goes to the caller only when both the callback
                    // and the parsed data are non-null. Otherwise the reply is dropped without a
                    // message.
                    if (telegramData.isSuccess()) {
                        Logger.debug("callback==peterCode(" + telegramData.peterCode + "),gatewayCode(" + telegramData.gatewayCode + ")");
                        TPTelegramData parseTelegram = TPParse.parseTelegram(TPLibAdapter.this.activity, telegramData);
                        if (iTPLoginCallBack != null && parseTelegram != null) {
                            iTPLoginCallBack.callback(parseTelegram);
                            return;
                        }
                        return;
                    }
                    // On failure, progress is hidden first. A non-empty server message then goes
                    // either to the caller or into an alert. An empty message only hides the
                    // progress.
                    stopProgressDialog();
                    TPLibAdapter.this.function.dismissProgressDialog();
                    if (!TextUtils.isEmpty(telegramData.message)) {
                        String funcId = telegramData.funcId;
                        // W7003 and W7005 failures go back to the caller as parsed data, so the
                        // login flow handles them itself. Other failures show the server's message
                        // in an alert.
                        if (!TextUtils.isEmpty(funcId) && (funcId.equals("W7003") || funcId.equals("W7005"))) {
                            iTPLoginCallBack.callback(TPParse.parseTelegram(TPLibAdapter.this.activity, telegramData));
                        } else {
                            TPLibAdapter.this.showSimpleAlertDialog(telegramData.message);
                        }
                    }
                }

                public void callbackTimeout() {
                    // On timeout, progress is hidden and the callback gets two empty strings.
                    stopProgressDialog();
                    iTPLoginCallBack.callbackTimeout("", "");
                }
            });
        }

        public void putFinanceItem(String key, String value) {
            TPLibAdapter.this.setParamInfo(key, value);
        }

        public void removeOnDismissListener() {
        }

        public boolean sendSecuritiesLoginTelegram() {
            Logger.debug("TPLibAdapter:ITPLoginHelper:sendSecuritiesLoginTelegram()");
            // The plugin path needs an ITradeDrateto Activity that offers the "CustomTpLogin"
            // plugin, and a current fragment that is a PluginProxy. Otherwise the method returns
            // false.
            if ((TPLibAdapter.this.activity instanceof ITradeDrateto) && ((ITradeDrateto) TPLibAdapter.this.activity).checkPlugable("CustomTpLogin")) {
                Fragment currentFragment = TPLibAdapter.this.function.getCurrentFragment();
                if (currentFragment instanceof PluginProxy) {
                    return ((PluginProxy) currentFragment).sendLoginTelegram();
                }
            }
            return false;
        }

        public void sendSysLoginCommand(ITPLoginCallBack iTPLoginCallBack, int type, String gsn, String gstks, String tpid) {
            // Only logs its arguments. No command is sent.
            Logger.debug("ITPLoginHelper::sendSysLoginCommand(" + iTPLoginCallBack + ")");
            Logger.debug("type=" + type);
            Logger.debug("gsn=" + gsn);
            Logger.debug("gstks=" + gstks);
            Logger.debug("tpid=" + tpid);
        }

        public void setCSTel(String str) {
        }

        public void setCheckTelegramIDSecond(final String str) {
        }

        public void setCheckTelegramIDs(final String[] strArr) {
        }

        public void setGO_Market_temp(int value) {
        }

        public void setOrderTel(String str) {
        }

        public void setProxyIP(final String[] strArr) {
        }

        public void setProxyStatus(final boolean status) {
        }

        public void setShowServerMessageStatus(final boolean status) {
        }

        public void setStartFlow() {
            // Sets FlowManager's start flow to 6, the value isStartFlow does not check for.
            FlowManager.getInstance().setStartFlow(6);
        }

        public void setTmpValue(Object obj) {
            TPLibAdapter.this.tmpValue = obj;
        }

        public void setTrail(boolean isTrail) {
            // Stored on the shared ACCInfo, so every later reader sees the new value.
            ACCInfo.getInstance().isTrail = isTrail;
        }

        public void setUnique(String str) {
            // Stored in the global CommonInfo.uniqueID, which getUnique returns.
            CommonInfo.uniqueID = str;
        }

        public void setVersionType(final boolean versionType) {
        }

        public boolean showCaApplyDialog(UserInfo userInfo, CAOrderInfo cAOrderInfo, ICACallBack.CAType cAType, String str, int type) {
            return false;
        }

        public void showDialogMessage(String str) {
            TPLibAdapter.this.showSimpleAlertDialog(str);
        }

        public void showMap(String str) {
        }

        public void showProgressDialog(String str) {
            if (TPLibAdapter.this.function != null) {
                TPLibAdapter.this.function.showProgressDialog();
            }
        }

        public boolean showSecuritiesLoginView(int type, final ITPNotification iTPNotification, IFingerTouchHelper iFingerTouchHelper) {
            String str;
            boolean isCustom;
            // The custom login is used when the Activity says so, or when it offers the
            // "CustomTpLogin" plugin. A non-ITradeDrateto Activity always uses the default.
            if (TPLibAdapter.this.activity instanceof ITradeDrateto) {
                boolean isCustomLogin = ((ITradeDrateto) TPLibAdapter.this.activity).isCustomLogin();
                if (!isCustomLogin && ((ITradeDrateto) TPLibAdapter.this.activity).checkPlugable("CustomTpLogin")) {
                    isCustomLogin = true;
                }
                if (isCustomLogin) {
                    str = "CustomTpLogin";
                } else {
                    str = null;
                }
                isCustom = isCustomLogin;
            } else {
                isCustom = false;
                str = null;
            }
            if (isCustom) {
                final Bundle pluginConfig = TPLibAdapter.this.activity instanceof ITradeDrateto ? ((ITradeDrateto) TPLibAdapter.this.activity).getPluginConfig(str) : new Bundle();
                // iTPNotification must be a TPLogin, or the cast throws. It is kept so that
                // doTPLoginUI code 6 can clear it later.
                TPLibAdapter.this.tpLogin = (TPLogin) iTPNotification;
                // The event runs on the UI thread. The Activity's plugin config gets Back set to
                // false and is sent as the Config of a CustomTpLogin event.
                TPLibAdapter.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        new Bundle();
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "CustomTpLogin");
                        pluginConfig.putBoolean("Back", false);
                        bundle.putBundle("Config", pluginConfig);
                        TPLibAdapter.this.function.doFunctionEvent(bundle);
                    }
                });
            }
            // true tells the caller that the custom page has taken over; false means it should
            // show its own login view.
            return isCustom;
        }

        public void startConnect(final TPLogin.INetworkListener iNetworkListener) {
            NetworkManager instance = NetworkManager.getInstance();
            // Connects every server that is not an OSF server, the reverse of connectOSF's filter.
            // OSF servers are left for connectOSF.
            for (String str : instance.getTPServerName()) {
                if (!str.matches("^IP[A-Za-z0-9]")) {
                    instance.connect(str);
                }
            }
            instance.appendNetworkListener("TLHelper", new INetworkListener() {
                public void onNetworkStatusChanged(NetworkStatus networkStatus) {
                    Logger.debug("TPLibAdapter:TLHelper->onNetworkStatusChanged(" + networkStatus.serverName + ") : " + networkStatus.status);
                    // Only events for server "p" matter here. Events for other servers are
                    // ignored.
                    if (networkStatus.serverName.equals("p")) {
                        if (networkStatus.status == 0) {
                            reconnectCount = 0;
                            // Only the first successful connect after isTPLogin was cleared
                            // notifies the caller. The listener then removes itself, so later
                            // connects are not reported here.
                            if (!TPLibAdapter.this.isTPLogin) {
                                TPLibAdapter.this.isTPLogin = true;
                                Message obtain = Message.obtain();
                                TPLibAdapter.this.accInfo = ACCInfo.getInstance();
                                // The caller gets what 4 by default. It gets 3 when
                                // Properties.connectTPFirst is set or the product ID is one of the
                                // two codes named here.
                                if (!Properties.getInstance().connectTPFirst && !TPLibAdapter.this.accInfo.getTPProdID().equals("ESUN") && !TPLibAdapter.this.accInfo.getTPProdID().equals("TSS")) {
                                    obtain.what = 4;
                                } else {
                                    obtain.what = 3;
                                }
                                iNetworkListener.onNetworkNotify(obtain);
                                NetworkManager.getInstance().removeNetworkListener("TLHelper");
                            }
                        } else if (networkStatus.status == 1) {
                            String str = networkStatus.serverName;
                            NetworkManager instance = NetworkManager.getInstance();
                            int count = reconnectCount;
                            // Allows 6 reconnects in a row. reconnectCount goes from 0 up to 6,
                            // and the 7th failure in a row, seeing 6, shows the disconnect dialog
                            // instead.
                            if (count < 6) {
                                reconnectCount = count + 1;
                                instance.connect(str);
                                return;
                            }
                            // The text "[M0]" in the message is replaced with the server's last two
                            // numbers.
                            String replaceAll = TPLibAdapter.this.messageProperties.getProperty("CAN_NOT_CONNECT").replace("[M0]", instance.getURLLastTwoNumber(instance.getDratetoSocket(str).currentIP));
                            Message message = new Message();
                            message.what = TPLibAdapter.NETWORK_DISCONNECT_DIALOG;
                            message.obj = replaceAll;
                            // The text goes through the main-looper handler, which shows at most
                            // one exit dialog at a time. Later failures can post again, but they
                            // show no second dialog while the first is up.
                            TPLibAdapter.this.handler.sendMessage(message);
                        }
                    }
                }
            });
        }

        public void stopConnect() {
            // Only in multi-securities mode: clears isTPLogin and drops the TP connections.
            // Otherwise it does nothing.
            if (ACCInfo.getInstance().isMultiSecurities()) {
                TPLibAdapter.this.isTPLogin = false;
                NetworkManager.getInstance().disconnectAndRemoveTP();
            }
        }

        public void stopProgressDialog() {
            if (TPLibAdapter.this.function != null) {
                TPLibAdapter.this.function.dismissProgressDialog();
            }
        }

        public void urlcallappPARAM() {
            final String geturlcallappCode = ACCInfo.getInstance().geturlcallappCode();
            String geturlcallappPARAM = ACCInfo.getInstance().geturlcallappPARAM();
            Bundle bundle = new Bundle();
            // An empty code or "frobots" does nothing. A code starting with "@" needs a non-empty
            // parameter to reach AccountDetailHelper; with an empty one it matches none of the
            // names below and does nothing. Unknown codes also do nothing.
            if (!TextUtils.isEmpty(geturlcallappCode) && !geturlcallappCode.equals("frobots")) {
                if (geturlcallappCode.startsWith("@") && !TextUtils.isEmpty(geturlcallappPARAM)) {
                    // checkTab runs before forward, on two separate helpers built from the same
                    // function.
                    AccountDetailHelper.create(TPLibAdapter.this.function).checkTab(geturlcallappCode);
                    AccountDetailHelper.create(TPLibAdapter.this.function).forward(geturlcallappPARAM, 100121, geturlcallappCode);
                } else if (geturlcallappCode.equals("IndexQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "IndexQuoteFrame");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("SlideTypeList")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "TypeQuoteFrame");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("PortfolioQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FinanceListManager");
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("Custom", true);
                    bundle.putBundle("Config", bundle2);
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("FutureQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FutureFrame");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("OptionQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "OptionFrameList");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("HongKongQuotation")) {
                    String str = CommonInfo.HKType;
                    // Hong Kong quotes open only when CommonInfo.HKType is set and not "0".
                    // Otherwise an alert shows the HK_MARKET_DISABLE text, or the built-in
                    // fallback when that key is missing.
                    if (str != null && !str.equals("0")) {
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "TypeQuoteHK");
                        TPLibAdapter.this.function.doFunctionEvent(bundle);
                    } else {
                        DialogUtility.showSimpleAlertDialog(TPLibAdapter.this.activity, CommonUtility.getMessageProperties(TPLibAdapter.this.activity).getProperty("HK_MARKET_DISABLE", "\u5f88\u62b1\u6b49\uff0c\u6e2f\u80a1\u5831\u50f9\u66ab\u4e0d\u958b\u653e\u3002")).show();
                    }
                } else if (geturlcallappCode.equals("AmericanQuotation")) {
                    String usType = CommonInfo.USType;
                    // US quotes follow the same rule with CommonInfo.USType and the
                    // US_MARKET_DISABLE text.
                    if (usType != null && !usType.equals("0")) {
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "TypeQuoteUS");
                        TPLibAdapter.this.function.doFunctionEvent(bundle);
                    } else {
                        DialogUtility.showSimpleAlertDialog(TPLibAdapter.this.activity, CommonUtility.getMessageProperties(TPLibAdapter.this.activity).getProperty("US_MARKET_DISABLE", "\u5f88\u62b1\u6b49\uff0c\u7f8e\u80a1\u5831\u50f9\u66ab\u4e0d\u958b\u653e\u3002")).show();
                    }
                } else if (geturlcallappCode.equals("EFutureQuotation")) {
                    // The overseas menu needs a user account of type 3. Otherwise a toast fills
                    // the OSF_FUNCTION_DISABLE pattern with the OVERSEAS_FUTURES name.
                    if (TradeImpl.account.getUserAccount(3) != null) {
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "OverSeaMenu");
                        TPLibAdapter.this.function.doFunctionEvent(bundle);
                    } else {
                        ToastUtility.showMessage(TPLibAdapter.this.activity, String.format(CommonUtility.getMessageProperties(TPLibAdapter.this.activity).getProperty("OSF_FUNCTION_DISABLE"), CommonUtility.getMessageProperties(TPLibAdapter.this.activity).getProperty("OVERSEAS_FUTURES", "")));
                    }
                } else if (geturlcallappCode.equals("TradingFunction")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Accounts");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("SmartTrade")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "MENU_ONLINE");
                    bundle.putString("HeaderName", "雲端下單");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("TWSEAuction")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "WebAuction");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("StockSubscription")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "SubscriptionPrefecture");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("WarrantQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockOption");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("AfterHourInfomation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AfterMarketInfoFrame");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("FinancialNews")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "NewsFrame");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("SmartQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "SmartChooseStock");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("WinnerQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "DecisionFrame");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("FundQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FundationInfoFrame");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("ForeignQuotation")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "InternationalFrame");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("NotificationCenter")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "PersonalMessageList");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("AlertsCenter")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AlertConditionSetting");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("ElectronicVoting")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ElecVote");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("SystemSetting")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "SystemSettingCustom");
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                } else if (geturlcallappCode.equals("SA") || geturlcallappCode.equals("FA") || geturlcallappCode.equals("GA")) {
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Accounts");
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("DratetoActionCode", geturlcallappCode);
                    bundle.putBundle("Config", bundle3);
                    TPLibAdapter.this.function.doFunctionEvent(bundle);
                }
            }
        }

        public void publishPushTPCommand(String command, String serverName) {
            // Writes the command for the current product ID to the named server, with the same
            // last argument (1) as the other writes in this class.
            NetworkManager.getInstance().write(TPLibAdapter.this.accInfo.getTPProdID(), command, serverName, 1);
        }

        public void showDialogMessage(final String type, final String message) {
            // Runs on the UI thread, so it can be called from network callbacks. "DIALOG_EXIT"
            // shows a dialog whose button calls doExit. Any other type shows a plain alert.
            TPLibAdapter.this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (type.equals("DIALOG_EXIT")) {
                        DialogUtility.showSimpleAlertDialog(TPLibAdapter.this.activity, message, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                TPLibAdapter.this.doExit();
                            }
                        }, false).show();
                    } else {
                        TPLibAdapter.this.showSimpleAlertDialog(message);
                    }
                }
            });
        }
    };

    /**
     * Lets a screen take over the post-login notice in notifySecuritiesManage.
     */
    public interface INotifyLoginFunction {
        void multiNotifyLogin();
    }

    /**
     * Set through setTPFunction. doTPLoginUI code 6 calls doDratetoLogin on it before it tries
     * loginCallBack.
     */
    public interface ITPFunction {
        void doDratetoLogin();

        void intoMenu();
    }

    public void showMsg() {
    }

    public void setOnStateChangeListener(ICACallBack.OnStateChangeListener listener) {
    }

    public ICACallBack.CAType getCAType() {
        return null;
    }

    public boolean saveGCCAData(Context context, byte[] data, String dir, String filename) {
        return false;
    }

    public boolean saveFSCAData(Context context, byte[] data, String dir, String filename) {
        return false;
    }

    public void QueryCA() {
    }

    public void setButtonControll(Button[] buttonArr, boolean[] enabled) {
    }

    public void callbackTimeout(String str, String str2) {
    }

    public void onError(String str) {
    }

    public void getGCErrorState(int state, String str) {
    }

    public void setCaInfo(TextView textView) {
    }

    public void activeMessage(Object obj, String str, String str2) {
    }

    public void onPublishCommandFail(String str, String str2, int code, boolean retry) {
    }

    public void getDialogView(String viewTag, Button[] buttons, boolean[] b) {
    }

    public void onCommandReplaced(String str, String str2) {
    }

    public boolean showAddAccountComplete(UserInfo userInfo, int type) {
        // Always returns true, whatever the user or type.
        return true;
    }

    /**
     * Replaces the per-user file named productID_userID_FTIME. For example, "ABC" and user "A1"
     * give "ABC_A1_FTIME". The old file is deleted, the phone time shifted by NetworkManager's
     * data time margin is saved encrypted, and the same time is stored in ACCInfo as text.
     */
    private void clearFTIME(UserInfo userInfo) {
        ACCInfo.getInstance();
        String str = ACCInfo.getInstance().getTPProdID();
        String userName = userInfo.getID();
        long dateTime = NetworkManager.getInstance().datatimeMargin;
        IOUtility.deleteFile(activity, str + "_" + userName + "_FTIME", true);
        byte[] stringByte = IOUtility.readBytes(TPUtil.getPhoneDateTime(dateTime));
        IOUtility.saveFileWithEncrypt(activity, str + "_" + userName + "_FTIME", stringByte);
        String stringTime = IOUtility.readString(stringByte);
        ACCInfo.getInstance().setFTIME(stringTime);
    }

    public void setNotifyLoginFunction(INotifyLoginFunction notifyLoginFunction) {
        this.notifyLoginFunction = notifyLoginFunction;
    }

    public ICAHelper getCaHelper() {
        // Created when first asked for, if setActivity has not made one yet, from whatever
        // function is current.
        if (this.caHelper == null) {
            this.caHelper = new CAHelper(this.function);
        }
        return this.caHelper;
    }

    public void setTPFunction(ITPFunction tPFunction) {
        this.tpFunction = tPFunction;
    }

    public void setIsTPLogin(boolean isTPLogin) {
        this.isTPLogin = isTPLogin;
    }

    public TPMessage getTPMessage() {
        return this.tpMessage;
    }

    public void ClearAllUserAndTPParametersData() {
        // Clears the shared user group and TP parameters. No fields of the adapter are reset.
        UserGroup.clear();
        TPParameters.clear();
    }

    public static TPLibAdapter getInstance() {
        TPLibAdapter adapter;
        Class<TPLibAdapter> cls = TPLibAdapter.class;
        // Locks on the class, so concurrent first calls still create only one adapter. The inner
        // check repeats the outer one.
        synchronized (cls) {
            if (instance == null) {
                synchronized (cls) {
                    if (instance == null) {
                        instance = new TPLibAdapter();
                    }
                }
            }
            adapter = instance;
        }
        return adapter;
    }

    /**
     * The Activity is used only when the adapter is first created. Later calls return the existing
     * adapter unchanged, so a new Activity has to be passed through setActivity.
     */
    public static TPLibAdapter getInstance(Activity activity) {
        TPLibAdapter adapter;
        Class<TPLibAdapter> cls = TPLibAdapter.class;
        synchronized (cls) {
            if (instance == null) {
                synchronized (cls) {
                    if (instance == null) {
                        if (activity != null) {
                            instance = new TPLibAdapter(activity);
                        } else {
                            instance = new TPLibAdapter();
                        }
                    }
                }
            }
            adapter = instance;
        }
        return adapter;
    }

    private TPLibAdapter() {
        this((Activity) null);
    }

    /**
     * setActivity runs before tpMessage exists, so its first-Activity loadAction step is skipped
     * here. TPMessage, ExecOrderHelper and the message properties are built with the same
     * Activity, even when it is null.
     */
    private TPLibAdapter(Activity activity) {
        if (activity != null) {
            setActivity(activity);
        }
        this.tpMessage = new TPMessage(activity, this);
        this.execOrderHelper = new ExecOrderHelper(activity);
        this.messageProperties = CommonUtility.getMessageProperties(activity);
        this.accInfo = ACCInfo.getInstance();
        NetworkManager networkManager = NetworkManager.getInstance();
        // Sets this adapter's receiver on NetworkManager, so incoming hashtable messages go to
        // tpMessage.
        networkManager.setReceiver(new IReceiver() {
            public void onMessage(Hashtable<String, String> hashtable) {
                TPLibAdapter.this.tpMessage.onMessage(hashtable);
            }
        });
        // Resend the subscription whenever the "p" server reconnects
        networkManager.appendNetworkListener("TPLibAdapter", new INetworkListener() {
            public void onNetworkStatusChanged(NetworkStatus networkStatus) {
                if (networkStatus.serverName.equals("p") && networkStatus.status == 0) {
                    TPLibAdapter.this.doResendCommand();
                }
            }
        });
        // Passes the app's package name to TPTelegram once, at construction.
        TPTelegram.setPackageName(CommonInfo.getPackageName());
    }

    private void showDialogMessage(String obj) {
        Message message = Message.obtain();
        message.what = 9;
        message.obj = obj;
        this.handler.sendMessage(message);
    }

    /**
     * Posts to the UI thread so that network callbacks can call it. The Activity must be non-null
     * when the Runnable runs.
     */
    private void showSimpleAlertDialog(final String message) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                DialogUtility.showSimpleAlertDialog(TPLibAdapter.this.activity, message).show();
            }
        });
    }

    /**
     * Only a successful W1234 or W1111 reply updates accountsObject. An empty CSS name falls back
     * to "ACCOUNTS.css", otherwise ".css" is appended, so "X" becomes "X.css". accountsObject is
     * the shared UserGroup object that ShowHtmlPage shows; when none is set yet, the received
     * object becomes it.
     */
    public void callback(Object obj) {
        // Progress is hidden for every reply, also for failed replies and other function IDs.
        this.function.dismissProgressDialog();
        TPTelegramData tPTelegramData = (TPTelegramData) obj;
        if (tPTelegramData.peterCode == 0 && tPTelegramData.gatewayCode == 0 && (tPTelegramData.funcID.equals("W1234") || tPTelegramData.funcID.equals("W1111"))) {
            AccountsObject receivedAccounts = (AccountsObject) tPTelegramData.tp;
            String str = "".equals(receivedAccounts.getCSS()) ? "ACCOUNTS.css" : receivedAccounts.getCSS() + ".css";
            this.accountsObject = UserGroup.getInstance().getACO();
            if (this.accountsObject == null) {
                this.accountsObject = receivedAccounts;
                UserGroup.getInstance().setACO(receivedAccounts);
            }
            this.accountsObject.setHTML(receivedAccounts.getHTML());
            this.accountsObject.setCSS(str);
            this.accountsObject.setCAP(receivedAccounts.getCAP());
            // Posted only after HTML, CSS and CAP have been copied, so ShowHtmlPage reads the
            // updated shared object.
            this.handler.sendEmptyMessage(OPEN_CA_DIALOG);
        }
    }

    public boolean checkCaStatus(@NonNull Context context, TPLoginCallback callback) {
        // Returns false when no TPLoginAction exists. Otherwise the action decides, using the
        // callback.
        return getTpLoginAction() != null && getTpLoginAction().onCheckCaStatus(callback);
    }

    public CAOrderInfo createCaOrderInfo() {
        // Takes SN, TimeMargin, phone model and IMEI from createTPLoginInfo, so CA orders match
        // the login info TLHelper builds. The product and unique IDs come from accInfo.
        TPLoginInfo tPLoginInfo = this.TLHelper.createTPLoginInfo();
        CAOrderInfo cAOrderInfo = new CAOrderInfo();
        cAOrderInfo.TPProdID = this.accInfo.getTPProdID();
        cAOrderInfo.TPUnique = this.accInfo.getTPUniqueID();
        cAOrderInfo.SN = tPLoginInfo.SN;
        cAOrderInfo.TimeMargin = tPLoginInfo.TimeMargin;
        cAOrderInfo.PhoneModel = tPLoginInfo.PhoneModel;
        cAOrderInfo.PhoneIMEI = tPLoginInfo.PhoneIMEI;
        return cAOrderInfo;
    }

    public void doExit() {
        // System.exit ends the whole process after the Activity is finished, so no code after a
        // doExit call runs.
        this.activity.finish();
        System.exit(0);
    }

    /**
     * Runs whenever server "p" reconnects. Nothing is sent when the subscribed accounts are null
     * or empty. Otherwise they go to the default server, and also to "IPB" when NetworkManager
     * reports hasIPX.
     */
    public void doResendCommand() {
        ACCInfo aCCInfo = this.accInfo;
        String subscribeAccount = aCCInfo.getSubscribeAccount();
        if (subscribeAccount != null && subscribeAccount.length() > 0) {
            NetworkManager networkManager = NetworkManager.getInstance();
            networkManager.write(this.accInfo.getTPProdID(), subscribeAccount, 1);
            if (networkManager.hasIPX()) {
                networkManager.write(this.accInfo.getTPProdID(), subscribeAccount, "IPB", 1);
            }
        }
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * The three arguments are not used. The CA request always uses the mapped user's ID and PWD
     * with the current product ID.
     */
    public void getCA(String str, String str2, String str3) {
        UserInfo mapUserInfo = UserGroup.getInstance().getMapUserInfo();
        getTPMessage().getCA(mapUserInfo.getID(), mapUserInfo.getPWD(), ACCInfo.getInstance().getTPProdID());
    }

    /**
     * These arguments are not used either; the mapped user's ID, PWD and KEY are sent. For the
     * product ID "SKIS", CAMODE is cleared before the request. This adapter is passed as the
     * ICACallBack.
     */
    public void getCA(String id, String pw, String key, String pid) {
        Logger.debug("TPLIB getCA(String id, String pw, String KEY, String pid) 1234");
        if (this.accInfo.getTPProdID().equals("SKIS")) {
            getTPMessage().CAMODE = false;
        }
        UserInfo mapUserInfo = UserGroup.getInstance().getMapUserInfo();
        getTPMessage().getCA(this, mapUserInfo.getID(), mapUserInfo.getPWD(), mapUserInfo.getKEY(), ACCInfo.getInstance().getTPProdID());
    }

    /**
     * The explicit caOrderCallback comes first, then the one from the ITradeDrateto Activity when
     * non-null, then the Activity itself.
     */
    public ICAOrder.OnCAOrderCallback getCaOrderCallback() {
        ICAOrder.OnCAOrderCallback onCAOrderCallback = this.caOrderCallback;
        if (onCAOrderCallback != null) {
            return onCAOrderCallback;
        }
        Activity activity3 = this.activity;
        if ((activity3 instanceof ITradeDrateto) && ((ITradeDrateto) activity3).getCaOrderCallback() != null) {
            return ((ITradeDrateto) this.activity).getCaOrderCallback();
        }
        Activity activity4 = this.activity;
        if (activity4 instanceof ICAOrder.OnCAOrderCallback) {
            return (ICAOrder.OnCAOrderCallback) activity4;
        }
        return null;
    }

    public ICAOrder.OnCaOrderStatus getCaOrderStatus() {
        ICAOrder.OnCaOrderStatus onCaOrderStatus = this.caOrderStatus;
        if (onCaOrderStatus != null) {
            return onCaOrderStatus;
        }
        Activity activity3 = this.activity;
        if ((activity3 instanceof ITradeDrateto) && ((ITradeDrateto) activity3).getCaOrderStatus() != null) {
            return ((ITradeDrateto) this.activity).getCaOrderStatus();
        }
        Activity activity4 = this.activity;
        if (activity4 instanceof ICAOrder.OnCaOrderStatus) {
            return (ICAOrder.OnCaOrderStatus) activity4;
        }
        return null;
    }

    public ExecOrderHelper getExecOrderHelper() {
        return this.execOrderHelper;
    }

    public IFingerTouchHelper getFingerTouchHelper() {
        return this.fingerTouchHelper;
    }

    public IFunction getFunction() {
        return this.function;
    }

    public Object getParamInfo(String str) {
        // The value for the key is split at commas, so "a,b" gives ["a","b"]. A missing or empty
        // value gives null rather than an empty array.
        String property = CommonUtility.getTradeConfigProperties(this.activity, ACCInfo.getInstance().getTPProdID()).getProperty(str);
        if (TextUtils.isEmpty(property)) {
            return null;
        }
        return property.split(",");
    }

    public String getParamInfoValue(String str) {
        // Returns the key itself when no value exists, so "X" with no entry gives "X".
        String property = CommonUtility.getTradeConfigProperties(this.activity, ACCInfo.getInstance().getTPProdID()).getProperty(str);
        return !TextUtils.isEmpty(property) ? property : str;
    }

    public String getProdID() {
        return ACCInfo.getInstance().getTPProdID();
    }

    public ITPFunction getTPFunction() {
        return this.tpFunction;
    }

    /**
     * Resolution order: the explicitly set action first, then the one the Activity supplies
     * through ITradeDrateto, then the Activity itself when it implements TPLoginAction, otherwise
     * null. getCaOrderCallback and getCaOrderStatus use the same order.
     */
    public TPLoginAction getTpLoginAction() {
        TPLoginAction tPLoginAction = this.tpLoginAction;
        if (tPLoginAction != null) {
            return tPLoginAction;
        }
        Activity activity3 = this.activity;
        if ((activity3 instanceof ITradeDrateto) && ((ITradeDrateto) activity3).getTpLoginAction() != null) {
            return ((ITradeDrateto) this.activity).getTpLoginAction();
        }
        Activity activity4 = this.activity;
        if (activity4 instanceof TPLoginAction) {
            return (TPLoginAction) activity4;
        }
        return null;
    }

    public ITPLoginHelper getTpLoginHelper() {
        return this.TLHelper;
    }

    public boolean handlerCaStatus(Message message, Object obj) {
        return getTpLoginAction() != null && getTpLoginAction().handlerCaCheckAction(message, obj);
    }

    public boolean hasParamInfoKey(String str) {
        return CommonUtility.getTradeConfigProperties(this.activity, ACCInfo.getInstance().getTPProdID()).containsKey(str);
    }

    public void onSendCommand(String str, String str2) {
        // The second argument is not used. The command is always sent with a progress dialog.
        subStart(str, true);
    }

    public void runTPLoginFlow(int type, String str) {
        // Builds the login info as createTPLoginInfo does, with the time margin read from
        // NetworkManager's datatimeMargin field.
        TPLoginInfo tPLoginInfo = new TPLoginInfo();
        tPLoginInfo.SN = "G:" + this.accInfo.getTPProdID() + CommonInfo.getSimpleSN();
        tPLoginInfo.TimeMargin = NetworkManager.getInstance().datatimeMargin;
        tPLoginInfo.PhoneModel = PhoneInfo.model;
        tPLoginInfo.PhoneIMEI = PhoneInfo.imei;
        // The stored server reply goes into the login only for single-securities accounts, and
        // only when one was given.
        if (!ACCInfo.getInstance().isMultiSecurities() && str != null) {
            tPLoginInfo.GetServerBackString = str;
        }
        TPLogin login = new TPLogin(this.TLHelper, tPLoginInfo, this.fingerTouchHelper);
        // Type 0 starts TPLogin at step 0 and type 1 at step 8. Any other type builds the login
        // without running it.
        if (type == 0) {
            login.run(0);
        } else if (1 == type) {
            login.run(8);
        }
    }

    public void setActivity(Activity newActivity) {
        TPMessage tPMessage;
        // loadAction runs only when an adapter built without an Activity gets its first one. When
        // the constructor is given an Activity, tpMessage is still null here, so loadAction does
        // not run.
        if (this.activity == null && (tPMessage = this.tpMessage) != null) {
            tPMessage.loadAction(newActivity);
        }
        this.activity = newActivity;
        // A null Activity casts without error, so function becomes null and a CAHelper is built
        // with null. A non-IFunction Activity throws ClassCastException: function becomes null,
        // and caHelper keeps its old value.
        try {
            IFunction iFunction = (IFunction) newActivity;
            this.function = iFunction;
            this.caHelper = new CAHelper(iFunction);
        } catch (ClassCastException e) {
            this.function = null;
        }
    }

    public void setLoginCallBack(ITradeLoginCallBack iTradeLoginCallBack) {
        this.loginCallBack = iTradeLoginCallBack;
    }

    public void setParamInfo(String key, String value) {
        // Changes the same per-product trade config properties that getParamInfo,
        // getParamInfoValue and hasParamInfoKey read.
        CommonUtility.getTradeConfigProperties(this.activity, ACCInfo.getInstance().getTPProdID()).setProperty(key, value);
    }

    public void setUploadPicture(IUpLoadPicture picture) {
        Activity currentActivity = this.activity;
        // Passed on only when the Activity implements ITradeDrateto. Otherwise it is ignored.
        if (currentActivity instanceof ITradeDrateto) {
            ((ITradeDrateto) currentActivity).setUploadPicture(picture);
        }
    }

    /**
     * Drops everything up to the first "]", or, when there is none, up to the first "}". For
     * example, "[A]CMD" gives "CMD", "{x}Y" gives "Y" and "a]b}c" gives "b}c". Null or empty
     * commands are ignored.
     */
    public void subStart(String str, boolean showProgress) {
        if (str != null && !str.equals("")) {
            if (str.indexOf("]") != -1) {
                str = str.substring(str.indexOf("]") + 1);
            } else if (str.indexOf("}") != -1) {
                str = str.substring(str.indexOf("}") + 1);
            }
            // The command goes out before progress shows, with this adapter as the callback
            // target. caHelper and function must both be non-null here.
            this.caHelper.publishTPCommand(this, str);
            if (showProgress) {
                this.function.showProgressDialog();
            }
        }
    }

    public void tradeLogout() {
        // After a logout, the next connect of server "p" in startConnect notifies the login flow
        // again.
        this.isTPLogin = false;
    }

    private void twCaOrder(String ok, String cancel, String message) {
        Message obtainMessage = Message.obtain();
        obtainMessage.what = 10;
        Bundle bundle = new Bundle();
        bundle.putString("OK", ok);
        bundle.putString("CANCEL", cancel);
        bundle.putString("MESSAGE", message);
        obtainMessage.setData(bundle);
        this.handler.sendMessage(obtainMessage);
    }

    /**
     * Starts a CA check in login state for the first user in UserGroup, using the helper's CA
     * helper and fresh order info from createCaOrderInfo.
     */
    private void twCaOrderWithoutAlertDialog() {
        UserInfo user = UserGroup.getInstance().getUser(0);
        CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(getTpLoginHelper().getCAHelper(), user, createCaOrderInfo()).setIsLoginState(true).checkCA();
    }

    /**
     * Hands the login library's fingerprint calls to FingerprintUtility's static state. Every
     * adapter that uses it shares that one state.
     */
    public IFingerTouchHelper fingerTouchHelper = new IFingerTouchHelper() {
        // Sends each FingerprintUtility event on to fingerTouchListener. Events are dropped while
        // that listener is null.
        FingerprintUtility.OnFingerPrintListener fingerPrintListener = new FingerprintUtility.OnFingerPrintListener() {
            public void onStarted() {
                if (TPLibAdapter.this.fingerTouchListener != null) {
                    TPLibAdapter.this.fingerTouchListener.onStarted();
                }
            }

            public void onSuccess() {
                if (TPLibAdapter.this.fingerTouchListener != null) {
                    TPLibAdapter.this.fingerTouchListener.onSuccess();
                }
            }

            public void onFail() {
                if (TPLibAdapter.this.fingerTouchListener != null) {
                    TPLibAdapter.this.fingerTouchListener.onFail();
                }
            }

            public void onCancel() {
                if (TPLibAdapter.this.fingerTouchListener != null) {
                    TPLibAdapter.this.fingerTouchListener.onCancel();
                }
            }

            public void onReady() {
                if (TPLibAdapter.this.fingerTouchListener != null) {
                    TPLibAdapter.this.fingerTouchListener.onReady();
                }
            }
        };

        public boolean isFingerPrintIdentify() {
            return FingerprintUtility.isFingerPrintIdentify();
        }

        public void setFingerPrintIdentify(boolean identify) {
            FingerprintUtility.setIsFingerPrintIdentify(identify);
        }

        public void FingerprintInit(Context context) {
            // Starts FingerprintUtility only when ACCInfo allows finger touch and the device runs
            // Android M or later.
            if (ACCInfo.getInstance().getFINGER_TOUCH() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintUtility.init(context);
            }
        }

        public boolean hasRegisteredFinger() {
            return FingerprintUtility.hasRegisteredFinger();
        }

        public void showDialog(Dialog dialog) {
            FingerprintUtility.showIdentifyDialog(dialog);
        }

        public void identify() {
            FingerprintUtility.identify();
        }

        public void cancel() {
            FingerprintUtility.cancel();
        }

        public boolean isSAMSUNG() {
            return FingerprintUtility.isSAMSUNG();
        }

        public void identifyImmediately() {
            FingerprintUtility.identifyImmediately();
        }

        public void identifyWithBuildInDialog(String str) {
            FingerprintUtility.identifyWithBuildInDialog(str);
        }

        public void startListening(FingerprintManager.CryptoObject cryptoObject) {
            FingerprintUtility.startListening(cryptoObject);
        }

        public void setFingerTouchListener(IFingerTouchListener iFingerTouchListener) {
            // Stores the listener, then registers the forwarder with FingerprintUtility, so events
            // reach it only after this call.
            TPLibAdapter.this.fingerTouchListener = iFingerTouchListener;
            FingerprintUtility.setListener(this.fingerPrintListener);
        }

        public boolean getCancelFingerTouch() {
            return FingerprintUtility.isCancelFingerTouch;
        }

        public void setCancelFingerTouch(boolean isCancelFingerTouch) {
            // Writes the static flag that getCancelFingerTouch reads.
            FingerprintUtility.isCancelFingerTouch = isCancelFingerTouch;
        }

        public boolean isSupport() {
            return FingerprintUtility.isSupport;
        }
    };
}
