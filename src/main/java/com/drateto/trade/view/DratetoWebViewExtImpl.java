/*
 * Android side of the DratetoWebViewExt page bridge. It handles page requests through forwardPage,
 * sendCommand, the dialog callbacks and the URL lookups, and answers the page through notifyApp
 * with JSON strings. The fragment constructors delegate to the activity constructor, which casts
 * the activity to IFunction. setupChannelDependenceUrl fills the three channel URL fields together
 * and getChannelUrl reads them. TP commands go out as telegrams, and their result or timeout comes
 * back to the named callback as a "sendto" JSON object.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.helper.ActivePopMsgHelper;
import com.drateto.trade.widget.SecuritiesWebClientHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class DratetoWebViewExtImpl extends DratetoWebViewExt {
    public static final int TYPE = 0;
    public static final int TITLE = 1;
    public static final int TITLE_LONG = 2;
    public static final int DATA = 3;
    public static final int DEFAULT = 4;
    /**
     * Public so the DratetoChannel web view can use it when intercepting requests under
     * certificate pinning.
     */
    public SecuritiesWebClientHelper securitiesWebClientHelper;
    private String[] filterKey;
    /**
     * True only after setupChannelDependenceUrl found all three environment URLs.
     */
    private boolean hasChannelSetupUrl;
    private String officialChannelUrl;
    private String uatChannelUrl;
    private String devChannelUrl;
    private IFunction function;
    private Activity activity;

    public DratetoWebViewExtImpl(BaseFragment frag) {
        this(frag, false);
    }

    public DratetoWebViewExtImpl(Activity activity) {
        this(activity, false);
    }

    /**
     * The fragment must already be attached, because its activity is taken at construction.
     */
    public DratetoWebViewExtImpl(BaseFragment frag, boolean isChannel) {
        this(frag.getActivity(), isChannel);
    }

    public DratetoWebViewExtImpl(Activity activity, boolean isChannel) {
        super(activity, activity.getPackageName(), CommonInfo.getSN(), CommonInfo.getVersionName(), isChannel, PhoneInfo.imei);

        // The activity must implement IFunction; otherwise this cast throws ClassCastException.
        function = (IFunction) activity;
        this.activity = activity;

        securitiesWebClientHelper = new SecuritiesWebClientHelper(activity);
    }

    @Override
    public void forwardPage(String type, String extra) {
        // A null or empty type is ignored, as is any type not matched below; orderReport and
        // dealReport both pass extra to the same popup helper.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("back"))
                activity.onBackPressed();
            else if (type.equals("login"))
                backToLogin();
            else if (type.equals("mail_cmoney")) {
                // Asks the host activity, through IFunction, to open the personal message list.
                Bundle mBundle = new Bundle();
                mBundle.putString("FunctionType", "EventManager");
                mBundle.putString("FunctionEvent", "PersonalMessageList");
                function.doFunctionEvent(mBundle);
            } else if (type.equals("orderReport")) {
                ActivePopMsgHelper.onClick(activity, extra);
            } else if (type.equals("dealReport")) {
                ActivePopMsgHelper.onClick(activity, extra);
            }
        }
    }

    /**
     * Clears web history and leaves the page, then starts the login flow only when no user is
     * stored in slot 0 of the user group.
     */
    protected void backToLogin() {
        clearHistory();
        activity.onBackPressed();
        if (UserGroup.getInstance().getUser(0) == null) {
            TPLibAdapter.getInstance(activity).runTPLoginFlow(1, null);
        }
    }

    @Override
    public void ShowFilterButton(boolean isShow) {
        //For Classic showMode extended this method as the ability to display filterButton
        //For Phone showMode do nothing.
    }

    @Override
    public String getChannel() {
        // No channel at this level; the DratetoChannel web view overrides this to return its
        // channel code.
        return null;
    }

    /**
     * Always sends the user group JSON, unlike DratetoChannel which can send an empty string.
     */
    @Override
    public String getExtra() {
        return UserGroup.getInstance().asJSONObject().toString();
    }

    @Override
    public void showDialog(String text) {
        DialogHelper.showAlertDialog(activity, "提示訊息", text);
    }

    @Override
    public void showHtmlDialog(String text) {
        DialogHelper.showAlertDialogWithHTML(getContext(), text);
    }

    @Override
    public Object getPrevious() {
        return null;
    }

    @Override
    public String getWebClubMode() {
        String mode = "";
        // Any failure reading the config properties leaves the mode as an empty string.
        try {
            mode = CommonUtility.getConfigProperties(getContext()).getProperty("WebClubUrlMode", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mode;
    }

    @Override
    public String getWebClubUrl() {
        // Server mode always uses the server-supplied WVURL. Otherwise an official config mode
        // yields "" when WVURL is set, and the configured WebClubUrl is kept only if the current
        // urlMode matches the config mode. Example: urlMode uat with config mode develop returns
        // "".
        if (urlMode == URLMODE.getServer) {
            return Properties.getInstance().WVURL;
        }
        URLMODE mode = parseUrlMode(getWebClubMode());
        if (mode == URLMODE.official && !TextUtils.isEmpty(Properties.getInstance().WVURL)) {
            return "";
        }

        String url = "";
        try {
            url = CommonUtility.getConfigProperties(getContext()).getProperty("WebClubUrl", "");
            if (!TextUtils.isEmpty(url)) {
                if (urlMode != mode)
                    url = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (url != null)
            return url;
        return "";
    }

    @Override
    public long getServerTime() {
        return TPLibAdapter.getInstance(activity).TLHelper.getServerTime();
    }

    @Override
    public String getChannelUrl(URLMODE mode) {
        // Any other mode falls back to the official URL; the fields hold "" after a failed setup.
        if (mode == URLMODE.develop) {
            return devChannelUrl;
        } else if (mode == URLMODE.uat) {
            return uatChannelUrl;
        } else if (mode == URLMODE.official) {
            return officialChannelUrl;
        }
        return officialChannelUrl;
    }

    @Override
    public boolean setupChannelDependenceUrl(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        // Example: channel "X" reads DratetoChannel_X_URL_OFFICIAL, DratetoChannel_X_URL_UAT and
        // DratetoChannel_X_URL_DEV from the config.
        java.util.Properties configProperties = CommonUtility.getConfigProperties(getContext());
        String officialKey = "DratetoChannel_" + channel + "_URL_OFFICIAL";
        String uatKey = "DratetoChannel_" + channel + "_URL_UAT";
        String devKey = "DratetoChannel_" + channel + "_URL_DEV";
        officialChannelUrl = configProperties.containsKey(officialKey) ? configProperties.getProperty(officialKey) : "";
        uatChannelUrl = configProperties.containsKey(uatKey) ? configProperties.getProperty(uatKey) : "";
        devChannelUrl = configProperties.containsKey(devKey) ? configProperties.getProperty(devKey) : "";
        // 三種環境的網址都有設定才採用
        if (!TextUtils.isEmpty(officialChannelUrl) && !TextUtils.isEmpty(uatChannelUrl)
                && !TextUtils.isEmpty(devChannelUrl)) {
            hasChannelSetupUrl = true;
        } else {
            // A partial set is discarded, so getChannelUrl never mixes configured and missing
            // environments.
            officialChannelUrl = "";
            uatChannelUrl = "";
            devChannelUrl = "";
            hasChannelSetupUrl = false;
        }
        return hasChannelSetupUrl;
    }

    @Override
    public boolean onProgressChange(WebView view, int progress) {
        // Returns false for every progress value.
        return false;
    }

    @Override
    public void notifyExitMessage(String value) {
    }

    @Override
    public void dratetoLibInitial() {
        // The put calls share one try block, so a failure stops filling the remaining keys, and
        // the partial object is still sent to the page as an init command.
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "init");
            obj.put("org", org);
            obj.put("pid", prodId);
            obj.put("piddesc", pidDesc);
            obj.put("hid", hid);
            obj.put("os", os);
            obj.put("ver", ver);
            obj.put("apname", apName);
            obj.put("apver", apVer);
            obj.put("idno", idNo);
            obj.put("clientip", ACCInfo.getInstance().getClientIP());
            obj.put("servertime", String.valueOf(TPLibAdapter.getInstance(activity).TLHelper.getServerTime()));
            obj.put("binddata", "");
            obj.put("key", UserGroup.getInstance().getMapUserInfo().getKEY());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        notifyApp("execJS", obj.toString());
    }

    /**
     * Tells the page its focus state, for example state 1 right after init in the accounts view.
     */
    public void dratetoLibFocus(int focus) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "focus");
            obj.put("state", focus);
        } catch (JSONException ex) {
            ex.printStackTrace();
            // Falls back to a hand-built string with the same cmd and state fields when the JSON
            // object cannot be filled.
            notifyApp("execJs", "{\"cmd\":\"focus\", \"state\":" + focus + "}");
            return;
        }
        notifyApp("execJS", obj.toString());
    }


    /**
     * Reports a result to the page callback with an empty data field; as in dratetoLibInitial, a
     * put failure still sends the partial object.
     */
    protected void sendJsonResult(String code, String msg, String callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("cmd", "sendto");
            result.put("code", code);
            result.put("desc", msg);
            result.put("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyApp(callback, result.toString());
    }

    @Override
    public void sendCommand(final String command, String cmd, final String callback) {
        // Only "TP", in any letter case, is handled; for any other cmd the callback gets no reply.
        if (cmd.toUpperCase().equals("TP")) {
            // Checks first so a second progress dialog is not stacked on a visible one.
            if (!function.isProgressDialogShowing())
                function.showProgressDialog();

            PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance()
                    .getTPProdID(), command, new ICallback() {

                @Override
                public void callback(TelegramData arg0) {
                    if (arg0.isSuccess()) {
                        // The parsed PWCENTER text is spliced unquoted as the data value, so the
                        // page receives it as raw JSON text.
                        final String value = "{\"cmd\":\"sendto\",\"code\":\"0\",\"desc\":\"成功\",\"data\":"
                                + ((AccountsObject) new TPParse().parseTelegram(activity, arg0).tp).PWCENTER + "}";
                        notifyApp(callback, value);
                    } else {
                        // Error description example: peterCode 5, gatewayCode 2 and message "x"
                        // give "5.2:x".
                        sendJsonResult("A101", arg0.peterCode + "." + arg0.gatewayCode + ":" + arg0.message, callback);
                    }

                    // Dismissed after both the success and the failure branch.
                    function.dismissProgressDialog();
                }

                @Override
                public void callbackTimeout() {
                    sendJsonResult("A101", "電文傳送逾時", callback);
                    function.dismissProgressDialog();
                }

            });
        }
    }


}
