/*
 * Routes account and order requests from a host screen into event bundles, and runs account
 * queries through AccountDialog and the telegram server. The static forwardFunction turns a
 * ForwardId and its data into an EventManager bundle for IFunction.doFunctionEvent.
 * replaceCommandVariable fills the 0x02-delimited placeholders in a command with user, account,
 * device and caller-supplied values. Each request uses its own instance: forward,
 * forwardFromActiveMessage or doFuncCommand resolve a code to a command through the shared
 * AccountsObject, then open a bottom sub-menu or start the query through AccountDialog.
 * AccountDialog calls back onSendCommand, and its network result goes to a main-thread Handler
 * that opens the result page or an alert and then clears the instance's state.
 */
package com.drateto.trade.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.HtmlMsgDialog;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.order.GoTrade;
import com.drateto.trade.order.GoTradeV2;
import com.drateto.trade.order.GoTradeV3;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.widget.utility.DialogUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as both the listener and the cancel listener of the AccountDialog it creates. Query
 * requests flow out through dialog, and results come back in through onSendCommand and onError.
 */
public class AccountDetailHelper implements AccountDialog.AccountDialogListener, AccountDialog.OnCancelListener {

    /**
     * Shorthand for the full overload with requestCode -1 and overlapLogin false, so a
     * SubBrokerageOrder always takes the GO_Order event path rather than the requestCode 2 path.
     */
    public static void forwardFunction(Activity activity, IFunction function, ForwardId f, Object data) {
        forwardFunction(activity, function, f, data, -1, false);
    }

    /**
     * Every branch that raises an event sets FunctionType "EventManager" and a FunctionEvent name,
     * and puts the payload in a nested "Config" bundle before calling function.doFunctionEvent.
     * Most cases cast data to String[], so the caller must pass the array type that case expects
     * or the cast throws. overlapLogin is not read here.
     */
    public static void forwardFunction(final Activity activity, final IFunction function, final ForwardId f, final Object data, final int requestCode, final boolean overlapLogin) {
        Bundle bundle = new Bundle();
        Bundle configs = new Bundle();
        bundle.putString("FunctionType", "EventManager");

        // Cases that open no page (back, MainMenu, and the SubBrokerageOrder requestCode 2 path)
        // call activity.onBackPressed instead of raising an event. Unlisted ForwardId values do
        // nothing.
        switch (f) {
            case StockOrder:
                bundle.putString("FunctionEvent", "SO_Order");
                configs.putStringArray("SODATA", (String[]) data);
                bundle.putBundle("Config", configs);
                function.doFunctionEvent(bundle);
                break;
            case OddLotOrder:
                bundle.putString("FunctionEvent", "ODDLOT_Order");
                configs.putStringArray("ODDDATA", (String[]) data);
                bundle.putBundle("Config", configs);
                function.doFunctionEvent(bundle);
                break;
            case account:
                bundle.putString("FunctionEvent", "Accounts");
                function.doFunctionEvent(bundle);
                break;
            case SubBrokerageOrder:
                // With requestCode 2 the order data is handed to the order screen that matches
                // CommonInfo.tradeMode, and the current screen is popped. Modes 2 and 4 both use
                // GoTradeV2, mode 3 uses GoTradeV3, and mode 1 or any other value uses GoTrade.
                if (requestCode == 2) {
                    if (CommonInfo.tradeMode == 1) {
                        GoTrade.setGoOrderData((String[]) data);
                    } else if (CommonInfo.tradeMode == 2) {
                        GoTradeV2.setGoOrderData((String[]) data);
                    } else if (CommonInfo.tradeMode == 3) {
                        GoTradeV3.setGoOrderData((String[]) data);
                    } else if (CommonInfo.tradeMode == 4) {
                        GoTradeV2.setGoOrderData((String[]) data);
                    } else {
                        GoTrade.setGoOrderData((String[]) data);
                    }
                    activity.onBackPressed();
                } else {
                    // Any other requestCode, including the -1 from the short overload, opens the
                    // GO_Order screen with the data under "GODATA".
                    bundle.putString("FunctionEvent", "GO_Order");
                    configs.putStringArray("GODATA", (String[]) data);
                    bundle.putBundle("Config", configs);
                    function.doFunctionEvent(bundle);
                }
                break;
            // Both day-trade variants share the stock order event "SO_Order" and differ from
            // StockOrder only in the config key: "SYDATA" instead of "SODATA".
            case StockDayTradeOrder:
            case StockDayTradeDefaultPriceOrder:
                bundle.putString("FunctionEvent", "SO_Order");
                configs.putStringArray("SYDATA", (String[]) data);
                bundle.putBundle("Config", configs);
                function.doFunctionEvent(bundle);
                break;
            case FuturesOptionsOrder: {
                String[] dataArray = ((String[]) data);
                // Element 4 of the array decides the screen: empty or null opens the futures form
                // and any text opens the options form. The array must therefore hold at least five
                // elements.
                if (TextUtils.isEmpty(dataArray[4])) {
                    bundle.putString("FunctionEvent", "FO_Order_Future");
                } else {
                    bundle.putString("FunctionEvent", "FO_Order_Option");
                }
                configs.putStringArray("FODATA", (String[]) data);
                configs.putBoolean("ACCOUNTS", true);
                bundle.putBundle("Config", configs);
                function.doFunctionEvent(bundle);
                break;
            }
            case FuturesOrder: {
                // The order form opens only if the user has at least one account of list type 1.
                // Otherwise a notification alert is built on the UI thread, since this method may
                // be called from a background thread.
                if (UserGroup.getInstance().getTotalAccountList(1).size() == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ACCInfo acc = ACCInfo.getInstance();
                            String msg = acc.getMessage("NO_ACCOUNT_ERROR_MESSAGE");
                            // The alert's OK button and its cancel both just dismiss it, so
                            // nothing is forwarded when there is no account.
                            new AlertDialog.Builder(activity)
                                    .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                                    .setMessage(msg)
                                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                } else {
                    bundle.putString("FunctionEvent", "FO_Order_Future");
                    configs.putStringArray("FODATA", (String[]) data);
                    configs.putBoolean("ACCOUNTS", true);
                    bundle.putBundle("Config", configs);
                    function.doFunctionEvent(bundle);
                }
                break;
            }
            case OverseasFuturesOrder: {
                // With the V2 order screen, a non-empty element 7 selects the options form. For
                // example, an array of length 8 with "X" at index 7 gives "EO_Order_Option", and a
                // null data or a shorter array gives "EO_Order_Future". The older screen always
                // gets "EO_Order".
                if (CommonInfo.isUsingOrderScreenV2) {
                    if (data != null) {
                        String[] array = (String[]) data;
                        if (array.length > 7 && !TextUtils.isEmpty(array[7])) {
                            bundle.putString("FunctionEvent", "EO_Order_Option");
                        } else {
                            bundle.putString("FunctionEvent", "EO_Order_Future");
                        }
                    } else {
                        bundle.putString("FunctionEvent", "EO_Order_Future");
                    }
                } else {
                    bundle.putString("FunctionEvent", "EO_Order");
                }
                // This putStringArray runs for the null-data case too, so "EODATA" may hold null.
                configs.putStringArray("EODATA", (String[]) data);
                bundle.putBundle("Config", configs);
                function.doFunctionEvent(bundle);
                break;
            }
            case OptionsOrder:
                // Same account check as FuturesOrder: with no account of list type 1 an alert is
                // shown instead of the options order form.
                if (UserGroup.getInstance().getTotalAccountList(1).size() == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ACCInfo acc = ACCInfo.getInstance();
                            String msg = acc.getMessage("NO_ACCOUNT_ERROR_MESSAGE");
                            new AlertDialog.Builder(activity)
                                    .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                                    .setMessage(msg)
                                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                } else {
                    bundle.putString("FunctionEvent", "FO_Order_Option");
                    configs.putStringArray("FODATA", (String[]) data);
                    configs.putBoolean("ACCOUNTS", true);
                    bundle.putBundle("Config", configs);
                    function.doFunctionEvent(bundle);
                }
                break;
            case RtDiagram:
                // Here data is a single stock code String, not an array. It is wrapped in a
                // one-item list so the detail screen opens at position 0 of that list.
                STKItem item = new STKItem();
                item.code = (String) data;
                List<STKItem> slist = new ArrayList<STKItem>();
                slist.add(item);

                bundle.putString("FunctionEvent", "StockDetail");
                configs.putParcelableArrayList("ItemSet", (ArrayList<? extends Parcelable>) slist);
                configs.putInt("ItemPosition", 0);
                bundle.putBundle("Config", configs);
                function.doFunctionEvent(bundle);
                break;
            case back:
                activity.onBackPressed();
                break;
            case AccChangeOrder: {
                // Element 0 holds a digit from "0" to "9" that picks the conditional-order screen.
                // Any other value leaves eventName null, and that null is still put into the
                // bundle and sent.
                String[] fu_data = (String[]) data;
                String eventName = null;
                if (fu_data[0].equals("0")) {
                    eventName = "FuturesStop";
                } else if (fu_data[0].equals("1")) {
                    eventName = "FuturesMoveStop";
                } else if (fu_data[0].equals("2")) {
                    eventName = "FuturesChoose";
                } else if (fu_data[0].equals("3")) {
                    eventName = "OptionStop";
                } else if (fu_data[0].equals("4")) {
                    eventName = "TouchVol";
                } else if (fu_data[0].equals("5")) {
                    eventName = "ShareTimeComponent";
                } else if (fu_data[0].equals("6")) {
                    eventName = "FuturesTouch";
                } else if (fu_data[0].equals("7")) {
                    eventName = "OptionTouch";
                } else if (fu_data[0].equals("8")) {
                    eventName = "OptionMoveStop";
                } else if (fu_data[0].equals("9")) {
                    eventName = "OptionTWO";
                }
                bundle.putString("FunctionEvent", eventName);
                configs.putStringArray("FuturesData", (String[]) data);
                bundle.putBundle("Config", configs);
                function.doFunctionEvent(bundle);
                break;
            }
            case StockSpeedOrder:
                // A speed order form opens only when the global switch is on and the market's bit
                // is set in the enabled-market mask. Otherwise a simple alert says the speed order
                // function for that market is not supported.
                if (Properties.getInstance().enableSpeedOrder && hasSpeedOrderMarket(SpeedOrderMarket.STOCK)) {
                    bundle.putString("FunctionEvent", "StockSpeedOrder");
                    // Each speed order case passes its SpeedOrderMarket as a Parcelable under
                    // "marketType", next to the data array under the key used by that market's
                    // normal order form.
                    configs.putParcelable("marketType", SpeedOrderMarket.STOCK);
                    configs.putStringArray("SODATA", (String[]) data);
                    bundle.putBundle("Config", configs);
                    function.doFunctionEvent(bundle);
                } else {
                    DialogUtility.showSimpleAlertDialog(activity, "很抱歉，目前不支援證劵閃電下單功能。").show();
                }
                break;
            case FuturesSpeedOrder:
                if (Properties.getInstance().enableSpeedOrder && hasSpeedOrderMarket(SpeedOrderMarket.TW_FUTURES)) {
                    bundle.putString("FunctionEvent", "FuturesSpeedOrder");
                    configs.putParcelable("marketType", SpeedOrderMarket.TW_FUTURES);
                    configs.putStringArray("FODATA", (String[]) data);
                    bundle.putBundle("Config", configs);
                    function.doFunctionEvent(bundle);
                } else {
                    DialogUtility.showSimpleAlertDialog(activity, "很抱歉，目前不支援期貨閃電下單功能。").show();
                }
                break;
            case OptionSpeedOrder:
                if (Properties.getInstance().enableSpeedOrder && hasSpeedOrderMarket(SpeedOrderMarket.TW_OPTIONS)) {
                    bundle.putString("FunctionEvent", "OptionSpeedOrder");
                    configs.putParcelable("marketType", SpeedOrderMarket.TW_OPTIONS);
                    configs.putStringArray("FODATA", (String[]) data);
                    bundle.putBundle("Config", configs);
                    function.doFunctionEvent(bundle);
                } else {
                    DialogUtility.showSimpleAlertDialog(activity, "很抱歉，目前不支援選擇權閃電下單功能。").show();
                }
                break;
            case OverSeasSpeedOrder:
                if (Properties.getInstance().enableSpeedOrder && hasSpeedOrderMarket(SpeedOrderMarket.OVERSEAS_FUTURES)) {
                    bundle.putString("FunctionEvent", "OverSeasSpeedOrder");
                    configs.putParcelable("marketType", SpeedOrderMarket.OVERSEAS_FUTURES);
                    configs.putStringArray("EODATA", (String[]) data);
                    bundle.putBundle("Config", configs);
                    function.doFunctionEvent(bundle);
                } else {
                    DialogUtility.showSimpleAlertDialog(activity, "很抱歉，目前不支援海外期貨閃電下單功能。").show();
                }
                break;
            case MainMenu:
                activity.onBackPressed();
                break;
            default:
                break;
        }

    }

    /**
     * Tests the market's bit against the speedOrderMarket mask from Properties. For example, with
     * a mask of 5 (binary 101), a market value of 4 gives 4 & 5 = 4, so true, and a value of 2
     * gives 0, so false.
     */
    public static boolean hasSpeedOrderMarket(SpeedOrderMarket market) {
        int enableMarket = Properties.getInstance().speedOrderMarket;
        return (market.marketValue() & enableMarket) > 0;
    }

    /**
     * function must be an Activity, because it is cast for the dialog. Only links starting with
     * "@" that are also keys in the shared Link_Func map do anything; other clicks are ignored.
     */
    public static void showHtmlDialog(final IFunction function, String data) {
        HtmlMsgDialog hmd = new HtmlMsgDialog((Activity) function, data);
        hmd.show(new HtmlMsgDialog.OnClickListener() {
            @Override
            public void onClick(String newLink) {
                //@符號，且存在於 Link_Func 內才執行
                if (newLink.startsWith("@")) {
                    if (UserGroup.getInstance().getACO().getLink_Func().containsKey(newLink)) {
                        // Each link click builds a new helper and forwards with id 100121, which
                        // makes forward set skipKPPARAM, so the query skips the KPPARAM path.
                        AccountDetailHelper H = AccountDetailHelper.create(function);
                        H.skipCheckAccounts(true);
                        H.forward(100121, newLink);
                    }
                }
            }
        });
    }

    public static AccountDetailHelper create(IFunction function) {
        return new AccountDetailHelper(function);
    }

    // 將指令中以字元 0x02 包住的變數名稱換成實際的值
    public static String replaceCommandVariable(Context context, String command, HashMap<String, String> map, String funcCode) {
        UserGroup userGroup = UserGroup.getInstance();
        ACCInfo acc = ACCInfo.getInstance();
        // indexOf(2) looks for the char with code 2, the 0x02 marker, not the digit "2".
        int start = command.indexOf(2);
        String[] parts = new String[2];
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        // When the KPPARAM setting is 2, a missing SDATE, EDATE or STKID in the map becomes an
        // empty string. Otherwise the null is appended, and StringBuffer writes a null String as
        // the text "null".
        boolean emptyIfNull = TPParameters.getInstance().getKPPARAM() == 2;

        while (start != -1) {
            int nameStart = start + 1;
            // The closing marker is searched for after the opening one. If none is found, the else
            // branch keeps the trailing text but drops the lone marker.
            int end = command.indexOf(2, nameStart);
            if (end != -1) {
                parts[0] = command.substring(pos, start);
                parts[1] = command.substring(nameStart, end);
                if (parts[1].equals("ID")) {
                    parts[1] = userGroup.getMapUserInfo().getID();
                } else if (parts[1].equals("PWD")) {
                    parts[1] = userGroup.getMapUserInfo().getPWD();
                } else if (parts[1].equals("PWDU")) {
                    // URLEncoder.encode without a charset uses the platform default encoding,
                    // unlike the explicit UTF-8 used for CERT below.
                    parts[1] = URLEncoder.encode(userGroup.getMapUserInfo().getPWD());
                } else if (parts[1].equals("BID")) {
                    // The B-prefixed names (BID, FBID, GBID, EBID, IBID) and the matching AC names
                    // read the branch and account of the currently selected account in each of the
                    // five account categories of the mapped user.
                    parts[1] = userGroup.getMapUserInfo().getSelectSCUserDetailInfo().getBID();
                } else if (parts[1].equals("FBID")) {
                    parts[1] = userGroup.getMapUserInfo().getSelectFCUserDetailInfo().getBID();
                } else if (parts[1].equals("GBID")) {
                    parts[1] = userGroup.getMapUserInfo().getSelectGCUserDetailInfo().getBID();
                } else if (parts[1].equals("EBID")) {
                    parts[1] = userGroup.getMapUserInfo().getSelectECUserDetailInfo().getBID();
                } else if (parts[1].equals("IBID")) {
                    parts[1] = userGroup.getMapUserInfo().getSelectICUserDetailInfo().getBID();
                } else if (parts[1].equals("AC")) {
                    parts[1] = userGroup.getMapUserInfo().getSelectSCUserDetailInfo().getAC();
                } else if (parts[1].equals("FAC")) {
                    parts[1] = userGroup.getMapUserInfo().getSelectFCUserDetailInfo().getAC();
                } else if (parts[1].equals("GAC")) {
                    parts[1] = userGroup.getMapUserInfo().getSelectGCUserDetailInfo().getAC();
                } else if (parts[1].equals("EAC")) {
                    parts[1] = userGroup.getMapUserInfo().getSelectECUserDetailInfo().getAC();
                } else if (parts[1].equals("IAC")) {
                    parts[1] = userGroup.getMapUserInfo().getSelectICUserDetailInfo().getAC();
                } else if (parts[1].equals("MID")) {
                    // MID is always the ID of user 0 in the group, even when another user is the
                    // mapped user.
                    parts[1] = userGroup.getUser(0).getID();
                } else if (parts[1].equals("QTYPE")) {
                    // A null QTYPE in the map gives an empty value. Otherwise the table for the
                    // function's type is looked up by the map's QTYPE, and getString turns an
                    // unknown key into "".
                    if (map.get("QTYPE") == null) {
                        parts[1] = "";
                    } else {
                        // The type is the text after the first dot in funcCode. For example,
                        // "W1.3" gives type "3", and a funcCode without a dot uses "0". funcCode
                        // must not be null when QTYPE or QDATA is present.
                        String type = "0";
                        if (funcCode.indexOf(".") != -1) {
                            type = funcCode.substring(funcCode.indexOf(".") + 1);
                        }
                        parts[1] = getString(TPParameters.getInstance().getQTYPE(type)
                                .get(map.get("QTYPE").toString()));
                    }
                } else if (parts[1].equals("QDATA")) {
                    if (map.get("QDATA") == null) {
                        // QDATA defaults to "00" when the caller gives none, whereas QTYPE
                        // defaults to an empty string.
                        parts[1] = "00";
                    } else {
                        String type = "0";
                        if (funcCode.indexOf(".") != -1) {
                            type = funcCode.substring(funcCode.indexOf(".") + 1);
                        }
                        parts[1] = getString(TPParameters.getInstance().getQDATA(type)
                                .get(map.get("QDATA").toString()));
                    }
                } else if (parts[1].equals("EMARK")) {
                    parts[1] = TPParameters.getInstance().getEMARKCODE();
                } else if (parts[1].equals("_BID")) {
                    // The underscore names read the first entry of the combined securities and
                    // futures account list, so that list must not be empty when a command uses
                    // them.
                    parts[1] = userGroup.getMapUserInfo().getAllScFcUserList().get(0).getBID();
                } else if (parts[1].equals("_AC")) {
                    parts[1] = userGroup.getMapUserInfo().getAllScFcUserList().get(0).getAC();
                } else if (parts[1].equals("ACTYPE")) {
                    parts[1] = userGroup.getMapUserInfo().getAllScFcUserList().get(0).getTYPE();
                } else if (parts[1].equals("SDATE")) {
                    // A missing SDATE becomes "" when emptyIfNull is set.
                    parts[1] = map.get("SDATE");
                    if (emptyIfNull && parts[1] == null) {
                        parts[1] = "";
                    }
                } else if (parts[1].equals("EDATE")) {
                    // Same as SDATE: a missing EDATE becomes "" when emptyIfNull is set.
                    parts[1] = map.get("EDATE");
                    if (emptyIfNull && parts[1] == null) {
                        parts[1] = "";
                    }
                } else if (parts[1].equals("STKID")) {
                    // STKID follows the same emptyIfNull rule as the two date fields.
                    parts[1] = map.get("STKID");
                    if (emptyIfNull && parts[1] == null) {
                        parts[1] = "";
                    }
                } else if (parts[1].equals("STYPE")) {
                    parts[1] = map.get("STYPE");
                } else if (parts[1].equals("MT")) {
                    parts[1] = map.get("MT");
                } else if (parts[1].equals("STKTYPE")) {
                    parts[1] = map.get("STKTYPE");
                } else if (parts[1].equals("MARK")) {
                    parts[1] = map.get("MARK");
                } else if (parts[1].equals("VOL")) {
                    parts[1] = map.get("VOL");
                } else if (parts[1].equals("SUBVOL")) {
                    parts[1] = map.get("SUBVOL");
                } else if (parts[1].equals("ONO")) {
                    parts[1] = map.get("ONO");
                } else if (parts[1].equals("ORDERNO")) {
                    parts[1] = map.get("ORDERNO");
                } else if (parts[1].equals("CASRC")) {
                    parts[1] = userGroup.getMapUserInfo().getCATYPE();
                } else if (parts[1].equals("BS")) {
                    parts[1] = map.get("BS");
                } else if (parts[1].equals("BS2")) {
                    parts[1] = map.get("BS2");
                } else if (parts[1].equals("TRADEUNIT")) {
                    parts[1] = map.get("TRADEUNIT");
                } else if (parts[1].equals("MARKET")) {
                    parts[1] = map.get("MARKET");
                } else if (parts[1].equals("ORDERPRICE")) {
                    parts[1] = map.get("ORDERPRICE");
                } else if (parts[1].equals("CN")) {
                    new CertificateUtility();
                    // The command must contain "FUN=" followed by a comma, because the function
                    // code is cut out as the text between index 4 of that substring and its first
                    // comma. Without them, substring throws.
                    String funPart = command.substring(command.indexOf("FUN="));
                    // Function W3333 always uses the certificate serial. Other functions prefer a
                    // CN given by the caller and otherwise read it from the stored certificate.
                    if (funPart.substring(4, funPart.indexOf(",")).equals("W3333")) {
                        parts[1] = CertificateUtility.getCertSerial(context, acc.getTPProdID(),
                                userGroup.getMapUserInfo().getID());
                    } else if (map.get("CN") != null) {
                        parts[1] = map.get("CN");
                    } else {
                        parts[1] = CertificateUtility.getCN(context, acc.getTPProdID(),
                                userGroup.getMapUserInfo().getID());
                    }
                } else if (parts[1].equals("RAWDATA")) {
                    parts[1] = map.get("RAWDATA");
                } else if (parts[1].equals("SIGN")) {
                    parts[1] = map.get("SIGN");
                } else if (parts[1].equals("ORG")) {
                    parts[1] = "GPHONE";
                } else if (parts[1].equals("VER")) {
                    parts[1] = CommonInfo.getSN();
                } else if (parts[1].equals("UCODE")) {
                    parts[1] = PhoneInfo.imei;
                } else if (parts[1].equals("OSVER")) {
                    parts[1] = "G:" + CommonInfo.getUserAgent();
                } else if (parts[1].equals("SDATE")) {
                    parts[1] = map.get("SDATE");
                } else if (parts[1].equals("EDATE")) {
                    parts[1] = map.get("EDATE");
                } else if (parts[1].equals("TIME")) {
                    parts[1] = TPUtil.getPhoneDateTime(NetworkManager.getInstance().getDataTimeMargin());
                } else if (parts[1].equals("TPWD")) {
                    parts[1] = map.get("TPWD");
                } else if (parts[1].equals("PID")) {
                    parts[1] = acc.getTPProdID();
                } else if (parts[1].equals("IP")) {
                    parts[1] = userGroup.getMapUserInfo().getIP();
                } else if (parts[1].equals("STOCKID")) {
                    parts[1] = map.get("STOCKID");
                } else if (parts[1].equals("GSTOCKID")) {
                    parts[1] = map.get("GSTOCKID");
                } else if (parts[1].equals("ESTOCKID")) {
                    parts[1] = map.get("ESTOCKID");
                } else if (parts[1].equals("POS")) {
                    parts[1] = map.get("POS");
                } else if (parts[1].equals("OTRADE")) {
                    parts[1] = map.get("OTRADE");
                } else if (parts[1].equals("DATE")) {
                    parts[1] = map.get("DATE");
                } else if (parts[1].equals("DATE2")) {
                    parts[1] = map.get("DATE2");
                } else if (parts[1].equals("STPRICE")) {
                    parts[1] = map.get("STPRICE");
                } else if (parts[1].equals("STPRICE2")) {
                    parts[1] = map.get("STPRICE2");
                } else if (parts[1].equals("CAPU")) {
                    parts[1] = map.get("CAPU");
                } else if (parts[1].equals("CAPU2")) {
                    parts[1] = map.get("CAPU2");
                } else if (parts[1].equals("ORCN")) {
                    parts[1] = map.get("ORCN");
                } else if (parts[1].equals("DAYTRADE")) {
                    parts[1] = map.get("DAYTRADE");
                } else if (parts[1].equals("CURRTPWD")) {
                    parts[1] = map.get("CURRTPWD");
                } else if (parts[1].equals("CURR")) {
                    parts[1] = map.get("CURR");
                } else if (parts[1].equals("AMT")) {
                    parts[1] = map.get("AMT");
                } else if (parts[1].equals("KEY")) {
                    // The mapped user's KEY is used when it is non-empty, and user 0's KEY
                    // otherwise. getKEY must not return null here, because equals is called on it.
                    UserInfo userInfo = userGroup.getMapUserInfo();
                    if (!userInfo.getKEY().equals("")) {
                        parts[1] = userInfo.getKEY();
                    } else if (userInfo.getKEY().equals("")) {
                        parts[1] = UserGroup.getInstance().getUser(0).getKEY();
                    }
                } else if (parts[1].contains("{")) {
                    // A name containing "{" is looked up in the map under its full text, braces
                    // included, so callers must store values under exactly that text.
                    parts[1] = map.get(parts[1]);
                } else if (parts[1].equals("DATA")) {
                    parts[1] = map.get("DATA");
                } else if (parts[1].equals("FTIME")) {
                    parts[1] = acc.getFTIME();
                } else if (parts[1].equals("CSKEY")) {
                    parts[1] = userGroup.getMapUserInfo().getSelectICUserDetailInfo().CSKEY;
                } else if (parts[1].equals("MKEY")) {
                    parts[1] = userGroup.getMKEY();
                } else if (parts[1].equals("CERT")) {
                    // A stored PFX gives the CERT value and a missing one gives "". FSCA
                    // certificates are Base64-encoded bytes and other types are read as a string.
                    // The result is URL-encoded as UTF-8 and stays "" if that encoding fails.
                    byte[] pfx = FS_DB_Utility.getPFX(context, acc.getTPProdID(),
                            userGroup.getMapUserInfo().getID());
                    if (pfx != null) {
                        String cert = FS_DB_Utility.getCATYPE(context, acc.getTPProdID(),
                                userGroup.getMapUserInfo().getID()).equals("FSCA") ? new Base64().encode(pfx)
                                : IOUtility.readString(pfx);
                        String encoded = "";
                        try {
                            encoded = URLEncoder.encode(cert, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        parts[1] = encoded;
                    } else {
                        parts[1] = "";
                    }
                } else if (parts[1].equals("CHKCODE")) {
                    // The check code is the user ID followed by the phone time adjusted by the
                    // server time margin. It is also stored in ACCInfo.CHKCODE, so later code can
                    // read the exact value that was sent.
                    parts[1] = acc.CHKCODE = userGroup.getMapUserInfo().getID()
                            + TPUtil.getPhoneDateTime(NetworkManager.getInstance().getDataTimeMargin());
                } else if (parts[1].equals("PARAM")) {
                    parts[1] = map.get("PARAM");
                }
                // The text before the marker and the value are appended together, and scanning
                // resumes after the closing marker.
                sb.append(parts[0]);
                sb.append(parts[1]);
                pos = end + 1;
                start = command.indexOf(2, pos);
            } else {
                // An unmatched opening marker ends the scan: the rest of the command is appended
                // without the marker, and pos moves to the end so indexOf returns -1.
                sb.append(command.substring(pos, start));
                sb.append(command.substring(nameStart));
                pos = command.length();
                start = command.indexOf(2, pos);
            }
        }
        // Copies any text after the last closing marker. A command with no markers at all is
        // returned unchanged through this step.
        if (pos < command.length()) {
            sb.append(command.substring(pos));
        }
        Logger.debug("AccountDialog::processCommand() done");
        return sb.toString();
    }

    /**
     * Turns a missing table entry into an empty string so it is never appended as "null".
     */
    private static String getString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Menu lookup by item code or name, taken from the shared AccountsObject at construction and
     * never cleared by dealloc.
     */
    AccountMenuHelper menuHelper;
    /**
     * Created in the constructor with this helper as its listener. dealloc sets it to null, so
     * after a result has been shown this instance cannot start another query and a new one from
     * create is needed.
     */
    AccountDialog dialog;
    AccountVariable accountVariable;
    AccountsObject accountsObject;

    final Activity activity;
    IFunction function;
    /**
     * Describes the page being opened: source command, title and function id. Each forward call
     * rebuilds it, and onSendCommand and the handler read it afterwards.
     */
    AccountsDetail.Parameter parameter;

    /**
     * Set by forward and forwardFromActiveMessage. The handler reads it to send id 100194 to the
     * HTML page path instead of the account detail page.
     */
    int functionId;
    String source;
    /**
     * When true, bracketed or braced queries use executeQuery instead of executeQueryWithKPPARAM.
     * Ids 100194 and 100121 force it on, and the forward methods never set it back to false.
     */
    boolean skipKPPARAM;

    /**
     * Message codes for handler. doFuncCommand, doSpecialCommad and onError post the literal 2,
     * which is DIALOG.
     */
    private final int BACK = 1;
    private final int DIALOG = 2;
    private final int CHANGE_VIEW = 3;

    private void back() {
        dealloc();
        activity.onBackPressed();
    }

    /**
     * Drops the query state once a result has been handled. menuHelper, function and activity stay
     * set.
     */
    private void dealloc() {
        this.dialog = null;
        this.accountVariable = null;
        parameter = null;
        accountsObject = null;
    }

    private void doQueryCommand(String code, String name, String command) {
        doQueryCommand(code, name, command, null);
    }

    /**
     * Saves the tab name in the private preference file "thi" under the key "thi", so the account
     * screen can reopen on that tab.
     */
    private void setTabPreference(String tabName, Activity activity) {
        SharePreferenceManager sp = new SharePreferenceManager(activity);
        sp.loadPreference("thi", Context.MODE_PRIVATE);
        sp.putString("thi", tabName);
    }

    /**
     * Matches code against column 1 of each row, so every row needs at least two columns. A row
     * whose code contains "%" names a sub-list, and its rows of at least two columns are searched
     * too. On the first match the tab is saved and the search stops, and a null list gives false.
     */
    private boolean checkCode(String tabstr, String[][] inArray, String code) {
        if (inArray == null) {
            return false;
        }
        for (int j = 0; j < inArray.length; j++) {
            String checkcode = inArray[j][1];
            if (checkcode.equals(code)) {
                setTabPreference(tabstr, activity);
                return true;
            } else if (checkcode.contains("%")) {
                String[][] tlist;
                tlist = UserGroup.getInstance().getACO().getSUBLIST(checkcode);
                if (tlist != null) {
                    for (int k = 0; k < tlist.length; k++) {
                        if (tlist[k].length > 1) {
                            if (tlist[k][1].equals(code)) {
                                setTabPreference(tabstr, activity);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Tries the lists in a fixed order and saves the tab of the first list that holds the code.
     * Stock lists come first, then futures-options, overseas futures, overseas stock and fund
     * lists. The last check, on ILIST, has an empty body, but checkCode still saves the fund tab
     * on a match.
     */
    public void checkTab(String code) {
        //選項知否匹配
        //證券
        if (
                checkCode("證券", UserGroup.getInstance().getACO().getLIST(), code)
        ) {
            return;
        } else if (
                checkCode("證券", UserGroup.getInstance().getACO().getTLIST(), code)
        ) {
            return;
        }//期權
        else if (checkCode("期權", UserGroup.getInstance().getACO().getFOLIST(), code)) {
            return;
        }//海期
        else if (checkCode(AccountHelper.TAB_OFUTURES, UserGroup.getInstance().getACO().getELIST(), code)) {
            return;
        }//海證
        else if (checkCode(AccountHelper.TAB_OSTOCK, UserGroup.getInstance().getACO().getGLIST(), code)) {
            return;
        }//基金
        else if (checkCode("基金", UserGroup.getInstance().getACO().getTILIST(), code)) {
            return;
        } else if (checkCode("基金", UserGroup.getInstance().getACO().getILIST(), code)) {

        }
    }

    /**
     * The sub-list for tag holds rows of [title, code, command], and each row becomes a button in
     * a bottom-sheet dialog. The caller has shown a progress dialog, so every exit path here
     * dismisses it: an empty list, a cancel, or the close button.
     */
    private void doSubCommand(String tag, String pageTitle) {
        String[][] buttonArray = accountsObject.getSUBLIST(tag);
        if (buttonArray == null) {
            function.dismissProgressDialog();
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.androidcht_ui_account_bottom_dialog, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutView);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                function.dismissProgressDialog();
            }
        });

        TextView titleTextView = (TextView) dialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView);
        titleTextView.setText(pageTitle);

        LinearLayout buttonView = (LinearLayout) dialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button_view);

        // Each button keeps its whole row as its view tag, so the click handler reads title, code
        // and command from the clicked view rather than from the loop variable.
        for (String[] button : buttonArray) {
            Button btn = (Button) inflater.inflate(R.layout.androidcht_ui_account_button, null);
            btn.setText(button[0]);
            btn.setTag(button);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] buttonData = (String[]) v.getTag();
                    String command = buttonData[2];
                    String code = buttonData[1];
                    String name = buttonData[0];
                    parameter.pageTitle = name;
                    // A command starting with "{" marks the page as a new-style query before it is
                    // run.
                    if (command.startsWith("{")) {
                        parameter.isNewQuery = true;
                    }
                    doQueryCommand(code, name, command);
                    dialog.dismiss();
                }
            });
            buttonView.addView(btn);
        }

        Button dismissbtn = (Button) dialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button);
        dismissbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                function.dismissProgressDialog();
                dialog.dismiss();
            }
        });

        DialogUtility.showPopFromBottomDialog(dialog, null);
    }

    /**
     * Records "code=command" as the page's source command before running it. Commands starting
     * with "[" or "{" are queries handed to AccountDialog, and whether KPPARAM applies depends on
     * skipKPPARAM. Any other command has its placeholders filled through processCommand with an
     * empty map and is started as a telegram command.
     */
    private void doQueryCommand(String code, String name, String command, String defFlag) {
        parameter.setPageSourceCommand(code + "=" + command);
        parameter.pageTitle = name;
        if (command.startsWith("[") || command.startsWith("{")) {
            if (skipKPPARAM) {
                dialog.executeQuery(code, command, null, null, defFlag);
            } else {
                dialog.executeQueryWithKPPARAM(code, command, null);
            }
        } else {
            HashMap<String, String> hm = new HashMap<String, String>();
            parameter.telegramCmd = dialog.processCommand(command, hm);
            dialog.subStart(parameter.telegramCmd, true);
        }
    }

    /**
     * function must be an Activity, because it is cast and stored as activity. The constructor
     * reads the shared AccountsObject and its menu helper, then builds the AccountDialog, so
     * forward can be called right after create.
     */
    public AccountDetailHelper(IFunction function) {
        super();

        this.accountVariable = TradeUtility.createAccountVariable();
        this.function = function;
        this.activity = (Activity) function;

        UserGroup userGroup = UserGroup.getInstance();

        accountsObject = userGroup.getACO();
        menuHelper = accountsObject.getAccountMenuHelper();
        skipKPPARAM = false;

        initialDialog();
    }

    private void initialDialog() {

        UserGroup userGroup = UserGroup.getInstance();
        TPLibAdapter tpHelper = TPLibAdapter.getInstance(activity);

        // The dialog shares this helper's AccountVariable and the group's AccountsObject, and
        // reports back through onSendCommand, onError and onCancel.
        dialog = new AccountDialog(tpHelper.TLHelper, userGroup.getACO(), accountVariable);
        dialog.setAccountDialogListener(this);
        dialog.setOnCancelListener(this);
    }

    /**
     * Called by AccountDialog with the final command. The network callback may not run on the main
     * thread, so every outcome is posted to handler, which also closes the progress dialog shown
     * here.
     */
    @Override
    public void onSendCommand(String kind, String command) {
        function.showProgressDialog();
        parameter.telegramCmd = command;
        PublishTelegram pt = PublishTelegram.getInstance();
        ACCInfo acc = ACCInfo.getInstance();
        pt.send("p", "TP_SERVER", acc.getTPProdID(), command, new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                if (telegramData.isSuccess()) {
                    TPParse parse = new TPParse();
                    // A successful reply is parsed into a TPTelegramData, and the result page is
                    // built from it in the handler.
                    TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, telegramData);
                    Message msg = handler.obtainMessage(CHANGE_VIEW, tpTelegramData);
                    handler.sendMessage(msg);
                } else {
                    // On failure the cached query data for that telegram id is dropped, so a later
                    // query does not reuse it, and the server's message is shown.
                    UserGroup.getInstance().clearSavedQueryData(telegramData.telegramID);
                    String message = telegramData.message;
                    Message msg = handler.obtainMessage(DIALOG, message);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void callbackTimeout() {
                Message msg = handler.obtainMessage(DIALOG, "發送帳務電文逾時!");
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs on the main looper and always dismisses the progress dialog before acting on the
     * message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            function.dismissProgressDialog();
            switch (msg.what) {
                case BACK:
                    back();
                    break;
                case DIALOG:
                    String message = (String) msg.obj;
                    DialogUtility.showSimpleAlertDialog(activity, message).show();
                    break;
                case CHANGE_VIEW:
                    if (functionId == 100194) {
                        AccountsObject aso = (AccountsObject) ((TPTelegramData) msg.obj).tp;
                        // For 100194 the reply's CSS name gets a ".css" suffix, for example "BLUE"
                        // becomes "BLUE.css", and an empty name falls back to "ACCOUNTS.css". The
                        // CSS, caption and HTML are copied into the shared AccountsObject, which
                        // the HTML page then reads.
                        String css = TextUtils.isEmpty(aso.getCSS()) ? "ACCOUNTS.css" : (aso.getCSS() + ".css");
                        AccountsObject aco = UserGroup.getInstance().getACO();
                        aco.setCSS(css);
                        aco.setCAP(aso.getCAP());
                        aco.setHTML(aso.getHTML());
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "ShowHtmlPage");
                        Bundle configs = new Bundle();
                        configs.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
                        bundle.putBundle("Config", configs);
                        function.doFunctionEvent(bundle);
                    } else {
                        TPTelegramData tpTelegramData = (TPTelegramData) msg.obj;
                        ACCInfo acc = ACCInfo.getInstance();
                        // Every other function builds a fresh AccountVariable from the product,
                        // device and version data. PassArguments carries it to the next screen
                        // together with the parsed object and the current parameter.
                        AccountVariable accountVariable = new AccountVariable(acc.getTPProdID()
                                , acc.getTPProdID(), CommonInfo.getSN(), CommonInfo.margin
                                , PhoneInfo.imei, "G:" + CommonInfo.getUserAgent()
                                , acc.getTPUniqueID(), CommonInfo.productType == CommonInfo.VERSION_SECURITIES);
                        PassArguments arguments = new PassArguments(((AccountsObject) tpTelegramData.tp), accountVariable, parameter);

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", getForwardFunctionEvent(arguments));
                        Bundle configs = new Bundle();
                        configs.putBundle("args", arguments.createBundle());
                        bundle.putBundle("Config", configs);
                        function.doFunctionEvent(bundle);
                    }
                    // Runs after either page has been opened, so the parameter and dialog of this
                    // request are gone afterwards.
                    dealloc();
                    break;
                default:
                    break;
            }
        }
    };

    private String getForwardFunctionEvent(PassArguments arguments) {
        // Every result opens the account detail page unless the check below finds the robot
        // action.
        String ret = "AccountsDetail";
        if (!TextUtils.isEmpty(arguments.mWebViewData.getURL())) {
            // A touchstockfbs URL whose DratetoAction is "frobots" opens the robot menu instead of
            // the account detail page.
            if (arguments.mWebViewData.getURL().startsWith("touchstockfbs")) {
                Uri uri = Uri.parse(arguments.mWebViewData.getURL());
                if ("frobots".equals(uri.getQueryParameter("DratetoAction"))) {
                    ret = "MENU_FBS_ROBOT";
                }
            }
        }
        return ret;
    }

    /**
     * When a dialog exists it is told to skip its account check.
     */
    public void skipCheckAccounts(boolean skip) {
        if (dialog != null) {
            dialog.setSkipCheckAccounts(true);
        }
    }

    public void setSkipKPPARAM(boolean skip) {
        skipKPPARAM = skip;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return this.source;
    }

    /**
     * Stores the source label, then forwards as usual. Only getSource reads the label back.
     */
    public void forward(String source, int _functionId, String code) {
        setSource(source);
        forward(_functionId, code);
    }

    public void forward(int _functionId, String code) {
        forward(_functionId, code, null);
    }

    /**
     * Resolves code into a command. An empty code first takes a default key or name for ids
     * 100179, 100163, 100222 and 100187. The key is then looked up as a menu item code and,
     * failing that, in Link_Func. If there is still no command, the lookup falls back to the menu
     * item title. A key starting with "%" opens a sub-menu, and any other key runs the query.
     */
    public void forward(int _functionId, String code, String defFlag) {
        functionId = _functionId;
        if (functionId == 100194 || functionId == 100121) {
            skipKPPARAM = true;
        }
        String command = null;
        String name = null;

        parameter = null;
        String key = code;
        if (TextUtils.isEmpty(code)) {
            // For 100179 the key stays empty, so the command can only come from the menu item
            // titled with this name in the lookup by name below.
            if (_functionId == 100179) {
                name = "承銷申購";
            } else if (_functionId == 100163 || _functionId == 100222) {
                if (TextUtils.isEmpty(code)) {
                    key = "@AGREESIGN";
                }
                name = "線上簽署";
            } else if (_functionId == 100187) {
                if (TextUtils.isEmpty(code)) {
                    key = "@W3116";
                }
                name = "個人資料";
            }
        }

        if (!TextUtils.isEmpty(key)) {
            AccountMenuHelper.MenuItem item = menuHelper.findMenuItemByCode(key);
            if (item != null) {
                command = item.itemCommand;
                name = item.itemName;
            } else {
                command = accountsObject.getLink_Func().get(key);
            }
        }
        if (TextUtils.isEmpty(command)) {
            // The name may still be null here, for example for an unknown code with no default.
            // When an item is found by name, its command code replaces the key.
            AccountMenuHelper.MenuItem item = menuHelper.findMenuItemByName(name);
            if (item != null) {
                command = item.itemCommand;
                key = item.itemCommandCode;
            }
        }
        if (!TextUtils.isEmpty(command)) {
            parameter = new AccountsDetail.Parameter(key + "=" + command);
            parameter.pageTitle = name;
            parameter.funcID = _functionId;
            // A "%" key names a sub-list, not a query. A progress dialog is shown first, and
            // doSubCommand dismisses it when the sheet closes.
            if (key.startsWith("%")) {
                function.showProgressDialog();
                doSubCommand(key, name);
            } else {
                doQueryCommand(key, name, command, defFlag);
            }
        }
        // Function 100179 always stores the stock tab, even when no command was found.
        if (_functionId == 100179) {
            setTabPreference("證券", activity);
        }

        // Function 100250 opens the sub-menu here when the step above found no command.
        if (_functionId == 100250 && TextUtils.isEmpty(command) && !TextUtils.isEmpty(key) && key.startsWith("%")) {
            parameter = new AccountsDetail.Parameter(key + "=" + command);
            parameter.funcID = _functionId;
            doSubCommand(key, name);
        }

    }

    /**
     * Works like forward with hrefLink as the key but without default keys or names. For direct
     * queries, messageDate is passed to the dialog as the active message account before the query
     * runs.
     */
    public void forwardFromActiveMessage(int _functionId, String hrefLink, String messageDate) {
        functionId = _functionId;
        parameter = null;
        if (functionId == 100121 || functionId == 100194) {
            skipKPPARAM = true;
        }
        String command = null;
        String name = null;
        String key = hrefLink;
        if (!TextUtils.isEmpty(key)) {
            AccountMenuHelper.MenuItem item = menuHelper.findMenuItemByCode(key);
            if (item != null) {
                command = item.itemCommand;
                name = item.itemName;
            } else {
                command = accountsObject.getLink_Func().get(key);
            }
        }

        if (TextUtils.isEmpty(command)) {
            AccountMenuHelper.MenuItem item = menuHelper.findMenuItemByName(name);
            if (item != null) {
                command = item.itemCommand;
                key = item.itemCommandCode;
            }
        }

        if (!TextUtils.isEmpty(command)) {
            parameter = new AccountsDetail.Parameter(key + "=" + command);
            parameter.pageTitle = name;
            parameter.funcID = _functionId;
            if (key.startsWith("%")) {
                function.showProgressDialog();
                doSubCommand(key, name);
            } else {
                if (dialog != null) {
                    dialog.setActiveMessageAccount(messageDate);
                }
                doQueryCommand(key, name, command);
            }
        }

        // Same sub-menu fallback as in forward, except that funcID is not set on the parameter.
        if (_functionId == 100250 && TextUtils.isEmpty(command) && !TextUtils.isEmpty(key) && key.startsWith("%")) {
            parameter = new AccountsDetail.Parameter(key + "=" + command);
            doSubCommand(key, name);
        }
    }

    public void coustomShowStockOrderBtnDialog() {
        // Takes element 0 of user account 0 and sets it as the dialog's active message account.
        String sAccount = UserGroup.getInstance().getUserAccount(0)[0];
        dialog.setActiveMessageAccount(sAccount);
    }

    // 依訊息找出清單中對應的功能並執行查詢
    public void doFuncCommand(String message, String listName) {

        // Maps listName to one of the AccountsObject lists, and any name not listed, including
        // "TILIST", falls back to ILIST. The message key is then translated and split on "_" to
        // find the function to query. The chosen list must not be null.
        ACCInfo acc = ACCInfo.getInstance();
        AccountsObject aso = UserGroup.getInstance().getACO();
        String[][] absendtable = null;
        if (listName.equals("LIST")) {
            absendtable = aso.getLIST();
        } else if (listName.equals("FOLIST")) {
            absendtable = aso.getFOLIST();
        } else if (listName.equals("GLIST")) {
            absendtable = aso.getGLIST();
        } else if (listName.equals("ELIST")) {
            absendtable = aso.getELIST();
        } else {
            absendtable = aso.getILIST();
        }

        // The entrust, deal and modify buttons save a tab for LIST, FOLIST and GLIST. Other lists
        // save no tab.
        if (message.equals("Btn_Account_entrust") || message.equals("Btn_Account_deal") || message.equals("Btn_Account_modify")) {
            if (listName.equals("LIST")) {
                setTabPreference("證券", activity);
            } else if (listName.equals("FOLIST")) {
                setTabPreference("期權", activity);
            } else if (listName.equals("GLIST")) {
                setTabPreference(AccountHelper.TAB_OFUTURES, activity);
            }

        }

        message = acc.getMessage(message); //抓取對應 keyword 的訊息
        // Example: if the key translates to "W1_W2", the list is first searched for code "@W1". If
        // that code is missing, the command comes from Link_Func "@W1" and the title comes from
        // the row with code "@W2".
        String messagePair[] = message.split("_");
        int findkey = -1;
        for (int k = 0; k < absendtable.length; k++) {

            //只抓取對應功能
            if (absendtable[k][1].equals("@" + messagePair[0])) {
                findkey = k;
                break;
            }
        }

        if (-1 != findkey) {
            String actionCommand = absendtable[findkey][2]; //功能 command
            String actionCode = absendtable[findkey][1]; //功能 code
            String name = absendtable[findkey][0]; //功能 title

            parameter = new AccountsDetail.Parameter(actionCode + "=" + actionCommand);
            // Passing the list and the matched index lets the detail page know which entry of the
            // function list is selected.
            parameter.funcSelectIndex = findkey;
            parameter.funcList = absendtable;
            parameter.pageTitle = name;
            doQueryCommand(actionCode, name, actionCommand);

        } else {
            if (messagePair.length > 1) {
                String actionCommand = accountsObject.getLink_Func().get("@" + messagePair[0]);
                String actionCode = "@" + messagePair[0];

                int findkey2 = -1;
                for (int k = 0; k < absendtable.length; k++) {

                    if (absendtable[k][1].equals("@" + messagePair[1])) {
                        findkey2 = k;
                        break;
                    }

                }

                // Both parts must resolve: a row for the second code and a non-empty Link_Func
                // command for the first. Otherwise an error dialog is posted.
                if (findkey2 != -1 && !TextUtils.isEmpty(actionCommand)) {
                    String name = absendtable[findkey2][0]; //功能 title
                    parameter = new AccountsDetail.Parameter(actionCode + "=" + actionCommand);
                    parameter.funcSelectIndex = findkey2;
                    parameter.funcList = absendtable;
                    parameter.pageTitle = name;
                    doQueryCommand(actionCode, name, actionCommand);
                } else {
                    handler.sendMessage(handler.obtainMessage(2, "此功能異常！"));
                }
            } else {
                // A translated message without "_" whose code is not in the list is run directly
                // through Link_Func.
                doSpecialCommad(messagePair[0]);
            }
        }
    }

    /**
     * Looks up "@" + key in Link_Func and runs it with an empty page title. A missing or empty
     * command posts the error dialog instead.
     */
    public void doSpecialCommad(String key) {
        String command = UserGroup.getInstance().getACO().getLink_Func().get("@" + key);
        if (TextUtils.isEmpty(command)) {
            handler.sendMessage(handler.obtainMessage(2, "此功能異常！"));
        } else {
            parameter = new AccountsDetail.Parameter("@" + key + "=" + command);
            doQueryCommand("@" + key, "", command);
        }
    }

    @Override
    public void onCommandReplaced(String oldCommand, String newCommand) {
        //do nothing
    }

    /**
     * Errors from AccountDialog go to the main thread as a DIALOG message, which also closes any
     * progress dialog.
     */
    @Override
    public void onError(String errorMessage) {
        handler.sendMessage(handler.obtainMessage(2, errorMessage));
    }

    @Override
    public void onCancel(DialogInterface dialog, boolean cancelByUser) {
        // do nothing
    }

    public enum FUNCID {
        ACCOUNT_GLIST,
        ACCOUNT_OPENCA,
        SUBCRIPTION,
        SIGN_AGREE,
        ACC_INFORMATION,
        ACCOUNT_DETAIL
    }

}
