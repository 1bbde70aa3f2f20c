/*
 * Sends HTTP requests to a list of servers held by NetworkManager, moving to the next server after
 * each failed attempt. login builds a PutLogin from device, product and account state, sends it as
 * JSON through post, and reports the parsed GetLogin, or a failure, to an INotify. get and post
 * run on ThreadPoolManager workers, so every callback, and so every listener call, arrives off the
 * caller's thread. The remaining constants are endpoint paths and file names.
 */
package com.drateto.telegram;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttp;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoOkHttp;
import com.drateto.network.NetworkManager;
import com.drateto.network.ThreadPoolManager;
import com.drateto.telegram.object.mtf.GetLogin;
import com.drateto.telegram.object.mtf.PutLogin;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.TradeImpl;

import java.util.regex.Pattern;

public class TwistedFate {

    private static final String TAG = TwistedFate.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final String DEFAULT_VERSION = "00000000000000";
    public static final String SMART_DEFAULT_VERSION = "00000000000000";

    public static final String API_INFO = "/v2/getInfo";
    public static final String API_LOGIN = "/v2/login";

    public static final String API_GETOTP = "/v1/getOTP";
    public static final String API_VERIFYOTP = "/v1/verifyOTP";

    public static final String API_GET_PORTFOLIO = "/v1/getPortfolio";
    public static final String API_SET_PORTFOLIO = "/v1/setPortfolio";


    public static final String API_SET_ROBOT = "/v1/setRobot";

    public static final String API_GET_TREE = "/v1/getTree";
    public static final String API_FILE_LIST = "/v1/getFileList";


    public static final String API_GET_ALERT = "/v1/getAlert";

    public static final String API_SDK_REG = "/v1/sdkreg";

    public static final String API_SOUND_MAP = "/v1/getSoundMap";
    public static final String API_PARAMS = "/v1/getParam";
    public static final String API_PARAM_LIST = "/v1/getParamList";

    public static final String API_GET_DATE_TIME = "/v1/getDateTime";

    public static final String ALERT_FILENAME = "AlertVersion";
    public static final String FILE_LIST_FILENAME = "FileList";
    public static final String SOUND_MAP_FILENAME = "SoundMap";
    public static final String PARAM_LIST_FILENAME = "ParamsList";

    // built-in
    private static final String PLATFORM = "ANDROID";
    private static final String DEVICE = "PHONE";



    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$"
    );

    // Tries each MTF server in turn until one answers with 200
    private static void get(final String path, final String userAgent, final IHttpCallback callback) {
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                // i counts failed attempts, so at most MTFCount() servers are tried per call.
                int i = 0;
                NetworkManager nm = NetworkManager.getInstance();
                while (true) {

                    DratetoHttpParams params = new DratetoHttpParams();
                    params.url = nm.getMTFIP() + path;
                    params.method = "GET";
                    params.header = new String[][]{
                            {"User-Agent", userAgent}
                    };
                    params.C2SDataType = 1;
                    params.S2CDataType = 2;
                    params.callback = null;

                    // The send is synchronous inside the worker; its HttpData code decides whether
                    // to stop or retry.
                    HttpData data =new DratetoHttp().send(params);
                    if (data.code == HttpData.OK) {
                        callback.callback(data);
                        return;
                    } else {
                        i++;
                        // The failure reported is the last server's; e.g. with three servers A, B
                        // and C all failing, changeMTFIP runs twice and C's code and message go to
                        // exception. A count of 0 or 1 reports the first failure.
                        if (i >= nm.MTFCount()) {
                            callback.exception(data.code, data.message);
                            break;
                        }
                        // The switch happens before the next loop pass, so the new attempt reads
                        // the updated getMTFIP().
                        nm.changeMTFIP();
                    }
                }
            }
        });
    }

    // Tries each MTF server in turn until one answers with 200
    private static void post(final String path, final String body, final String userAgent, final IHttpCallback callback) {
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                NetworkManager nm = NetworkManager.getInstance();

                while (true) {
                    DratetoHttpParams params = new DratetoHttpParams();
                    params.url = nm.getMTFIP() + path;
                    params.method = "POST";
                    params.header = new String[][]{
                            {"User-Agent", userAgent}
                    };
                    params.C2SDataType = 1;
                    params.S2CDataType = 2;
                    // The body is converted again on each retry. Unlike get, post sends through
                    // DratetoOkHttp.
                    params.b = IOUtility.readBytes(body);
                    params.callback = null;

                    HttpData data = new DratetoOkHttp().send(params);
                    if (data.code == HttpData.OK) {
                        callback.callback(data);
                        return;
                    } else {
                        i++;
                        if (i >= nm.MTFCount()) {
                            callback.exception(data.code, data.message);
                            break;
                        }
                        nm.changeMTFIP();
                    }
                }
            }
        });
    }

    /**
     * Logs in to the TwistedFate API.
     */
    public static void login(final Context context, final String PID, final String GSN, final String userAgent, final String UID, final INotify listener) {
        // The Gson instance is shared with the callback below to parse the reply.
        final Gson gson = new Gson();

        PutLogin login = new PutLogin();
        // pid comes from CommonInfo.prodID, not from the PID argument; PID only sets uid and acc
        // in the trade branch.
        login.pid = CommonInfo.prodID;
        login.app_key = CommonInfo.getPackageName();
        login.app_ver = String.valueOf(CommonInfo.getVersionCode());
        login.platform = PLATFORM;
        login.device = DEVICE;
        login.hid = PhoneInfo.imei;

        // Exactly one branch fills uid and type: TELE for telecom builds, SEC for trade builds,
        // and otherwise HW with the IMEI when UID is empty, or MOB with UID.
        if (CommonInfo.productType == CommonInfo.VERSION_TELECOM) {
            login.uid = TeleCharge.getTeleUnique();
            login.type = "TELE";
        } else if (CommonInfo.isTrade) {
            // An account string is built only for a logged-in account with both a branch ID and an
            // account number; otherwise acc falls back to PID.
            if(TradeImpl.account != null && TradeImpl.account.isAccountLogin()
                    && !TextUtils.isEmpty(TradeImpl.account.getKeyInBID()) && !TextUtils.isEmpty(TradeImpl.account.getKeyInAC())) {

                StringBuilder account = new StringBuilder();
                // Zeros are inserted between the branch and account parts to reach the
                // securities-account length; e.g. BID "9A00", AC "1234" and a length of 7 give
                // "9A00" + "000" + "1234".
                if(TradeImpl.account.getInputUserID().contains(TradeImpl.account.getKeyInBID())
                        && TradeImpl.account.getKeyInAC().length() < TradeImpl.account.getSecuritiesAccountLength()) {
                    account.append(TradeImpl.account.getKeyInBID());
                    int diff = TradeImpl.account.getSecuritiesAccountLength() - TradeImpl.account.getKeyInAC().length();
                    for(int i=0 ; i<diff ; i++) {
                        account.append("0");
                    }
                    account.append(TradeImpl.account.getKeyInAC());
                } else {
                    // When the user ID does not contain the branch ID, or the account is already
                    // long enough, the parts are joined unpadded.
                    account.append(TradeImpl.account.getKeyInBID());
                    account.append(TradeImpl.account.getKeyInAC());
                }

                login.uid = PID;
                login.acc = String.valueOf(account);
            } else {
                login.uid = PID;
                login.acc = PID;
            }
            login.type = "SEC";
        } else {
            if (TextUtils.isEmpty(UID)) {
                login.uid = PhoneInfo.imei;
                login.type = "HW";
            } else {
                login.uid = UID;
                login.type = "MOB";
            }
        }

        login.platform_os = String.valueOf(Build.VERSION.SDK_INT);
        login.conn_type = PhoneInfo.networkType;
        login.device_mode = PhoneInfo.model;
        login.app_ver_name = CommonInfo.getVersionName();

        // An empty or null GSN is sent as DEFAULT_VERSION.
        if (TextUtils.isEmpty(GSN)) {
            login.gsn = TwistedFate.DEFAULT_VERSION;
        } else {
            login.gsn = GSN;
        }

        post(API_LOGIN, gson.toJson(login), userAgent, new IHttpCallback() {
            @Override
            public void callback(HttpData data) {

                GetLogin o = gson.fromJson(data.data, GetLogin.class);
                // Success needs both HTTP OK, which post guarantees before calling back, and reply
                // code "00000"; a null parse result counts as failure.
                if (o != null && "00000".equalsIgnoreCase(o.code)) {

                    NetworkManager.getInstance();

                    // The parsed GetLogin travels to the listener in data.obj.
                    data.obj = o;
                    listener.notify(data);

                } else {
                    // The reported code and message are those of the HTTP layer, not the server's
                    // reply code in o.
                    listener.exception(data.code, data.message);
                }
            }

            @Override
            public void exception(int code, String message) {
                listener.exception(code, message);
            }
        });
    }

    /**
     * notify receives data whose obj is a GetLogin; exception receives either a transport failure
     * or a rejected login.
     */
    public interface INotify {
        void notify(HttpData data);

        void exception(int code, String message);
    }

}
