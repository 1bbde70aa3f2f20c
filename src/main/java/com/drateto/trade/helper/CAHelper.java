/*
 * Routes certificate and account screen requests from the trade library to the host app. It also
 * sends TP commands to the server and handles their replies. changeView turns a command string
 * into a message code and posts it to a main-thread Handler. The handler packs a Bundle with
 * FunctionType "EventManager", a FunctionEvent name and an optional "Config" bundle, then passes
 * it to function.doFunctionEvent. publishTPCommand sends raw text through PublishTelegram and
 * parses the reply with TPParse. On timeout it stops the progress dialog and posts an error dialog
 * through the same handler. The IFunction given to the constructor must also be an Activity,
 * because it is cast to one throughout.
 */
package com.drateto.trade.helper;

import android.app.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.ICAHelper;
import com.drateto.securities.model.INetCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.Properties;

public class CAHelper implements ICAHelper {
    /**
     * These public strings are the cmd values that changeView compares against. Two further
     * commands, "FO_ORDER_FUTURE" and "EO_ORDER", are matched by literal strings instead.
     */
    public static final String AccountGList = "ACCOUNT_GLIST";
    public static final String AccountManager = "ACCOUNT_MANAGER";
    public static final String BrokerageOptionsOrder = "GO_ORDER";
    public static final String FuturesOptionsOrder = "FO_ORDER";
    public static final String OpenCA = "OPENCA";
    public static final String OptionOrde = "FO_ORDER_OPTION";
    public static final String PersonalInfo = "PERSONAL_INFO";
    public static final String StockOrder = "STOCK_ORDER";
    public static final String UserDetail = "USER_DETAIL";
    /**
     * These ints are Message.what codes for the handler switch. They must stay distinct, or two
     * cases would collide.
     */
    private final int ACCOUNT_DETAIL = 1;
    private final int ACCOUNT_MANAGER = 2;

    private final int EO_ORDER = 13;

    private final int GO_ORDER = 10;
    private final int PERSONAL_INFO = 3;
    private final int USER_DETAIL = 4;
    private final int STOCK_ORDER = 5;
    private final int FO_ORDER = 6;
    private final int OPENCA = 7;
    private final int ERROR = 8;
    private final int SHOW_DIALOG = 9;
    private final int FO_OPTION_ORDER = 11;
    private final int FO_ORDER_FUTURE = 12;
    /**
     * The host serves two roles: it receives every EventManager bundle, and it is cast to Activity
     * for dialogs, properties and TPLibAdapter.
     */
    private IFunction function;
    /**
     * The handler is bound to the main looper. doFunctionEvent and the dialogs therefore run on
     * the UI thread, even when changeView or the network timeout callback is called on another
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {


        @Override
        public void handleMessage(Message msg) {
            Bundle accountBundle = null;
            switch (msg.what) {
                case EO_ORDER:
                    accountBundle = new Bundle();
                    accountBundle.putString("FunctionType", "EventManager");
                    accountBundle.putString("FunctionEvent", "EO_Order_Future");
                    function.doFunctionEvent(accountBundle);
                    break;
                case ACCOUNT_DETAIL:


                    // ACCOUNT_DETAIL needs msg.obj to be a TPTelegramData whose tp is an
                    // AccountsObject. Anything else fails the casts with a ClassCastException.
                    TPTelegramData inTe = (TPTelegramData) msg.obj;
                    ACCInfo c = ACCInfo.getInstance();
                    // The product ID from the ACCInfo singleton is passed twice. The last flag is
                    // true only when CommonInfo.productType equals VERSION_SECURITIES.
                    AccountVariable var = new AccountVariable(c.getTPProdID(), c.getTPProdID(),
                            CommonInfo.getSN(), CommonInfo.margin, PhoneInfo.imei,
                            ("G:" + CommonInfo.getUserAgent()), c.getTPUniqueID(), CommonInfo.productType == CommonInfo.VERSION_SECURITIES);
                    PassArguments pa = new PassArguments((AccountsObject) inTe.tp, var, null);

                    accountBundle = new Bundle();
                    accountBundle.putString("FunctionType", "EventManager");
                    accountBundle.putString("FunctionEvent", "AccountsDetail");

                    Bundle tmpb = new Bundle();
                    // The receiver finds the PassArguments bundle two levels deep, under Config
                    // and then args.
                    tmpb.putBundle("args", pa.createBundle());
                    accountBundle.putBundle("Config", tmpb);

                    function.doFunctionEvent(accountBundle);
                    break;
                case ACCOUNT_MANAGER:

                    accountBundle = new Bundle();
                    accountBundle.putString("FunctionType", "EventManager");
                    accountBundle.putString("FunctionEvent", "AccountManager");
                    // Only an empty Config is sent, so the receiver gets no account data from this
                    // case.
                    accountBundle.putBundle("Config", new Bundle());
                    function.doFunctionEvent(accountBundle);
                    break;
                // Both codes open the same "PersonalInfo" event. msg.obj must be the UserInfo that
                // changeView posted, and it is passed on as a Parcelable.
                case PERSONAL_INFO:
                case USER_DETAIL:

                    UserInfo parcelableUserInfo = (UserInfo) msg.obj;
                    accountBundle = new Bundle();
                    accountBundle.putString("FunctionType", "EventManager");
                    accountBundle.putString("FunctionEvent", "PersonalInfo");
                    Bundle params = new Bundle();
                    params.putParcelable("parcelableUserInfo", parcelableUserInfo);
                    accountBundle.putBundle("Config", params);
                    function.doFunctionEvent(accountBundle);
                    break;
                case STOCK_ORDER:

                    // The params array from changeView goes through unchanged under SODATA; a null
                    // params is stored as null. Back is always false here.
                    String[] msg1 = (String[]) msg.obj;
                    accountBundle = new Bundle();
                    accountBundle.putString("FunctionType", "EventManager");
                    accountBundle.putString("FunctionEvent", "SO_Order");
                    Bundle temp = new Bundle();
                    temp.putStringArray("SODATA", msg1);
                    temp.putBoolean("Back", false);
                    accountBundle.putBundle("Config", temp);
                    function.doFunctionEvent(accountBundle);
                    break;
                case FO_OPTION_ORDER:
                    // The event is sent only when account group 1 has at least one account;
                    // otherwise the message is dropped with no feedback.
                    if (UserGroup.getInstance().getTotalAccountList(1).size() > 0) {
                        String[] msg2 = (String[]) msg.obj;
                        accountBundle = new Bundle();
                        accountBundle.putString("FunctionType", "EventManager");
                        accountBundle.putString("FunctionEvent", "FO_Order_Option");
                        function.doFunctionEvent(accountBundle);
                    }
                    break;
                case GO_ORDER:

                    // The same gate as FO_OPTION_ORDER, but it checks account group 2.
                    if (UserGroup.getInstance().getTotalAccountList(2).size() > 0) {
                        String[] msg1_1 = (String[]) msg.obj;
                        accountBundle = new Bundle();
                        accountBundle.putString("FunctionType", "EventManager");
                        accountBundle.putString("FunctionEvent", "GO_Order");
                        function.doFunctionEvent(accountBundle);
                    }
                    break;

                // This sends the same "FO_Order_Future" event as FO_ORDER, but without the
                // account-group check.
                case FO_ORDER_FUTURE:
                    accountBundle = new Bundle();
                    accountBundle.putString("FunctionType", "EventManager");
                    accountBundle.putString("FunctionEvent", "FO_Order_Future");
                    function.doFunctionEvent(accountBundle);
                    break;
                case FO_ORDER:

                    if (UserGroup.getInstance().getTotalAccountList(1).size() > 0) {
                        String[] msg2_2 = (String[]) msg.obj;
                        accountBundle = new Bundle();
                        accountBundle.putString("FunctionType", "EventManager");
                        accountBundle.putString("FunctionEvent", "FO_Order_Future");
                        function.doFunctionEvent(accountBundle);
                    }
                    break;
                case ERROR:
                case SHOW_DIALOG:
                    // ERROR and SHOW_DIALOG share this path. msg.obj must be a String, which is
                    // shown in a simple alert owned by the host Activity.
                    String errorMsg = (String) msg.obj;
                    Dialog builder = DialogUtility.showSimpleAlertDialog((Activity) function, errorMsg);
                    builder.show();
                    break;
                case OPENCA:
                    // changeView posts a String[] here, not a TPTelegramData, so any obj that is
                    // not a TPTelegramData skips straight to showing the page with the current
                    // settings.
                    TPTelegramData outTe = msg.obj instanceof TPTelegramData ? (TPTelegramData) msg.obj : null;
                    if (outTe != null) {
                        AccountsObject ao = (AccountsObject) outTe.tp;
                        // The current accounts object from UserGroup is changed in place, so the
                        // updated CSS, CAP and HTML are seen by anyone else holding it.
                        AccountsObject currectCA = UserGroup.getInstance().getACO();
                        if (ao != null) {
                            // An empty or null CSS name falls back to "ACCOUNTS.css". Otherwise
                            // ".css" is appended, so "ABC" becomes "ABC.css".
                            currectCA.setCSS(TextUtils.isEmpty(ao.getCSS()) ? "ACCOUNTS.css" : ao.getCSS() + ".css");
                            currectCA.setCAP(ao.getCAP());
                            currectCA.setHTML(ao.getHTML());
                        }
                    }

                    accountBundle = new Bundle();
                    accountBundle.putString("FunctionType", "EventManager");
                    accountBundle.putString("FunctionEvent", "ShowHtmlPage");
                    Bundle config = new Bundle();
                    // The page gets the user map from UserGroup at the moment the message is
                    // handled, not when changeView posted it.
                    config.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
                    accountBundle.putBundle("Config", config);
                    function.doFunctionEvent(accountBundle);

                    break;
            }
        }
    };
    private Properties messageProperties;

    /**
     * The cast fails at construction if the host is not an Activity. The message texts are loaded
     * once here and reused for the timeout dialog.
     */
    public CAHelper(IFunction function) {
        this.function = function;
        messageProperties = CommonUtility.getMessageProperties(((Activity) function));
    }

    /**
     * Commands are matched in order with cmd.equals, so a null cmd throws at the first comparison.
     * An unknown cmd does nothing.
     */
    @Override
    public void changeView(String cmd, ITPView tView,
                           UserInfo user, String[] params) {
        // 帳戶管理 點選 會直接到帳戶管理畫面
        if (cmd.equals(AccountManager)) {
            handler.sendEmptyMessage(ACCOUNT_MANAGER);
        } else if (cmd.equals(AccountGList)) {
            // If params is null or params[0] is empty, the defaults stay: message "@OPENCA" with
            // action 100194. If params[0] is "X", the call becomes forward(100121, "X"). If
            // params[0] is "@OPENCA", action stays 100194. A non-null params must have at least
            // one element.
            String msg = "@OPENCA";
            int action = 100194;
            if (params != null && !TextUtils.isEmpty(params[0])) {
                msg = params[0];
                action = !msg.equals("@OPENCA") ? 100121 : action;
            }
            // Unlike the other commands, this one skips the handler and runs on the caller's
            // thread.
            AccountDetailHelper.create((IFunction) getMyActivity()).forward(action, msg);
        } else if (cmd.equals(PersonalInfo)) {
            handler.sendMessage(handler.obtainMessage(PERSONAL_INFO, user));
        } else if (UserDetail.equals(cmd)) {
            handler.sendMessage(handler.obtainMessage(USER_DETAIL, user));
        } else if (cmd.equals(StockOrder)) {
            handler.sendMessage(handler.obtainMessage(STOCK_ORDER, params));
        } else if (cmd.equals(FuturesOptionsOrder)) {
            handler.sendMessage(handler.obtainMessage(FO_ORDER, params));
        } else if (cmd.equals(OptionOrde)) {
            handler.sendMessage(handler.obtainMessage(FO_OPTION_ORDER, params));
        } else if (cmd.equals(BrokerageOptionsOrder)) {
            handler.sendMessage(handler.obtainMessage(GO_ORDER, params));
        } else if (cmd.equals(OpenCA)) {
            handler.sendMessage(handler.obtainMessage(OPENCA, params));
        } else if (cmd.equals("FO_ORDER_FUTURE")) {
            handler.sendMessage(handler.obtainMessage(FO_ORDER_FUTURE, params));
        } else if (cmd.equals("EO_ORDER")) {
            handler.sendMessage(handler.obtainMessage(EO_ORDER, params));
        }
    }

    @Override
    public CAOrderInfo createCaOrderInfo() {
        // The order info comes from the TPLibAdapter instance obtained for the host Activity.
        return TPLibAdapter.getInstance((Activity) function)
                .createCaOrderInfo();
    }

    @Override
    public AlertDialog.Builder getAlertDialogBuilder() {
        Activity activity = (Activity) function;
        // Each call returns a new builder tied to the host Activity; the caller must show it.
        return new AlertDialog.Builder(activity);
    }

    @Override
    public Activity getMyActivity() {
        return (Activity) function;
    }

    @Override
    public ITPLoginHelper getTPLHepler() {
        // This returns the TLHelper field held by the TPLibAdapter instance.
        return TPLibAdapter.getInstance(getMyActivity()).TLHelper;
    }

    @Override
    public void publishTPCommand(final INetCommand.INetCommandCallback callback,
                                 String sendStr) {
        // The command goes to "TP_SERVER" under the current product ID, and the reply comes back
        // asynchronously through the ICallback below.
        PublishTelegram.getInstance().send("p",
                "TP_SERVER",
                ACCInfo.getInstance().getTPProdID(),
                sendStr, new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        // With a null callback the reply is neither parsed nor delivered.
                        if (callback != null) {
                            new TPParse();
                            // The raw TelegramData is parsed with the host Activity as context
                            // before it is handed to the caller's callback.
                            TPTelegramData localTPTelegramData = TPParse.parseTelegram((Activity) function, telegramData);
                            callback.callback(localTPTelegramData);
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        // The progress dialog is closed directly on the callback's thread, while
                        // the error dialog goes through the main-thread handler.
                        stopProgressDialog();
                        // If the key is missing from the properties, getProperty returns null and
                        // the alert gets a null message.
                        handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, messageProperties.getProperty("ERROR_PUBLISH_TIMEOUT")));
                    }
                });
    }

    @Override
    public void refreshView() {
        // Only a debug log is written; no view is refreshed.
        Logger.debug("CAHelper refreshView() not implement !!!!");
    }

    @Override
    public void showAlertDialog(Context paramContext,
                                String title, String message, DialogInterface.OnClickListener ok,
                                String cancelText, DialogInterface.OnClickListener cancel) {
        DialogHelper.showAlertDialog(paramContext, title, message, ok, cancelText, cancel);
    }

    @Override
    public void showDialogMessage(String message) {
        // The message is posted so this method can be called from any thread; it is shown by the
        // ERROR/SHOW_DIALOG case.
        handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, message));
    }

    @Override
    public void showProgressDialog(String message) {
        // The progress dialog shown is the host's own.
        function.showProgressDialog();
    }

    @Override
    public void stopProgressDialog() {
        function.dismissProgressDialog();
    }
}
