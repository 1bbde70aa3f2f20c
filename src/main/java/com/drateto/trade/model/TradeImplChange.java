/*
 * Turns app menu codes and order-menu picks into screen events, and turns event types into the
 * Fragment that shows them. doMenuAction matches a menu code, fills a Bundle with "FunctionType" =
 * "EventManager" and a "FunctionEvent" name, and hands it to IFunction.doFunctionEvent; some codes
 * first read config properties, show a confirm dialog, or run a securities login. For the order
 * menu, doMenuAction keeps the open list dialog in the static mDialog, and onOrderMenuClickAction
 * handles the picked row, checks that the user holds accounts of the matching kind, and then
 * cancels and clears mDialog. getFragment builds the screen for an EnumSet.EventType, choosing
 * among versions by the account lists, the product type and CommonInfo.tradeMode.
 */
package com.drateto.trade.model;

import com.drateto.finance.sqlite.util.SharePreferenceManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.NetworkManager;
import com.drateto.securities.R;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.SecuritiesMenuHelper;
import com.drateto.securities.utility.changeIDEvent;
import com.drateto.trade.account.AccountEditor;
import com.drateto.trade.account.AccountManager;
import com.drateto.trade.account.AccountSequence;
import com.drateto.trade.account.Accounts;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.AccountsUsingOneListView;
import com.drateto.trade.account.AccountsV2UsingOneListView;
import com.drateto.trade.account.PersonalInfo;
import com.drateto.trade.account.SecuritiesManage;
import com.drateto.trade.account.ShowHtmlPage;
import com.drateto.trade.account.WatchAccountAdd;
import com.drateto.trade.account.WatchAccountManager;
import com.drateto.trade.activemessage.ActiveMessageDialog;
import com.drateto.trade.order.EoTrade;
import com.drateto.trade.order.EoTradeFutureV2;
import com.drateto.trade.order.EoTradeFutureV3;
import com.drateto.trade.order.EoTradeFutureV4;
import com.drateto.trade.order.EoTradeOptionV2;
import com.drateto.trade.order.EoTradeOptionV4;
import com.drateto.trade.order.FoNewTradeStopV4;
import com.drateto.trade.order.FoTradeFuture;
import com.drateto.trade.order.FoTradeFutureV2;
import com.drateto.trade.order.FoTradeFutureV3;
import com.drateto.trade.order.FoTradeFutureV4;
import com.drateto.trade.order.FoTradeOption;
import com.drateto.trade.order.FoTradeOptionV2;
import com.drateto.trade.order.FoTradeOptionV3;
import com.drateto.trade.order.FoTradeOptionV4;
import com.drateto.trade.order.FoTradeStop;
import com.drateto.trade.order.FoTradeStopV2;
import com.drateto.trade.order.FoTradeStopV4;
import com.drateto.trade.order.GoTrade;
import com.drateto.trade.order.GoTradeV2;
import com.drateto.trade.order.GoTradeV3;
import com.drateto.trade.order.GoTradeV4;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.trade.order.OddLotTrade;
import com.drateto.trade.order.SoTrade;
import com.drateto.trade.order.SoTradeV2;
import com.drateto.trade.order.SoTradeV3;
import com.drateto.trade.order.SoTradeV4;
import com.drateto.trade.secarea.BranchMapList;
import com.drateto.trade.secarea.WebGoogleMap;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.SpeedOrderFinanceEditFragment;
import com.drateto.trade.speedorder.SpeedOrderPreference;
import com.drateto.trade.speedorder.order.FuturesSpeedOrder;
import com.drateto.trade.speedorder.order.OptionSpeedOrder;
import com.drateto.trade.speedorder.order.OsfSpeedOrder;
import com.drateto.trade.speedorder.order.StockSpeedOrder;
import com.drateto.trade.classic.order.FOOrder_Touch;
import com.drateto.trade.view.DratetoChannel;
import com.drateto.trade.view.ShowWebUrl;
import com.drateto.trade.view.WebAuction;
import com.drateto.trade.vote.ElecVoteFirst;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.BaseImplChange;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.List;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

/**
 * BaseImplChange implementation for the trade module; it holds no per-instance state, so all
 * instances share the single static dialog below.
 */
public class TradeImplChange extends BaseImplChange {
    /**
     * The order-selection dialog that is currently open. doMenuAction assigns it before showing
     * it, and the item handler cancels it after acting. Because it is static, a second menu opened
     * before the first is handled replaces the reference.
     */
    private static DratetoDialog mDialog;

    /**
     * The context is not kept; the methods take the Activity they need as a parameter instead.
     */
    public TradeImplChange(Context context) {
    }

    /**
     * Handles one row of the order menu. menu[position] is compared with localized labels from the
     * message properties in a fixed order, and the first match wins. Stock and odd-lot orders need
     * accounts of list kind 0; futures, options, stop and touch orders need kind 1; GO orders need
     * kind 2; overseas orders need kind 3. A matching account list dispatches an event through
     * function; an empty list shows a toast instead. Expects mDialog to be non-null, because every
     * path ends by cancelling it.
     */
    private void onOrderMenuClickAction(Activity activity, IFunction function, String[] menu, int position, Bundle params) {
        //ex: 部分券商的下單功能稍有修改，由Activity自行處理
        if ((activity instanceof ITradeDrateto) && ((ITradeDrateto) activity).onOrderMenuClickAction(activity, menu[position], position, params)) {
            // The activity has fully handled the row, so the dialog is closed here and the generic
            // branches below are skipped.
            mDialog.cancel();
            mDialog = null;
            return;
        }

        // The label default applies only when the property is missing. For keys read without a
        // default, such as "SO_ORDER", a missing property yields null, and String.equals(null) is
        // false, so that branch can never match.
        if (menu[position].equals(CommonUtility.getMessageProperties(activity)
                .getProperty("ORDER_VOICE", "語音下單"))) {
            // 語音下單功能
            String phoneNum = DBUtility.loadData(activity, "OrderTel");
            // A phone number that is null or empty counts as not configured, so the user sees an
            // error and nothing is dialled.
            if (phoneNum == null || phoneNum.equals("")) {
                TradeUtility.showErrorMessage(activity,
                        CommonUtility.getMessageProperties(activity)
                                .getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
            } else {
                // The dialling itself, including any permission or device check, is left to
                // PhoneUtility.
                PhoneUtility.dialPhone(activity, phoneNum);
            }
        } else if (menu[position].equals(CommonUtility.getMessageProperties(activity)
                .getProperty("ORDER_SALES", "營業員電話下單"))) {
            // 營業員下單功能
            String phoneNum = DBUtility.loadData(activity, "SaleTel");
            if (phoneNum == null || phoneNum.equals("")) {
                TradeUtility.showErrorMessage(activity,
                        CommonUtility.getMessageProperties(activity)
                                .getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
            } else {
                // Only devices that PhoneUtility reports as phones get the dial screen; other
                // devices get a toast saying the feature is unavailable.
                if (PhoneUtility.isPhone(activity)) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call. If no app can take the intent, the exception is caught and the
                    // number is shown in a plain alert instead.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri
                                .parse("tel:" + phoneNum)));
                    } catch (Exception e) {
                        DialogUtility.showSimpleAlertDialog(
                                activity,
                                CommonUtility.getMessageProperties(activity)
                                        .getProperty("ORDER_SALES", "營業員電話下單")
                                        + "\nTEL:" + phoneNum).show();
                    }
                } else {
                    ToastUtility.showMessage(
                            activity,
                            CommonUtility.getMessageProperties(activity)
                                    .getProperty("NO_TEL_MSG", "您目前的裝置無法使用此功能。"));
                }
            }
        } else if (menu[position].equals(CommonUtility.getMessageProperties(activity)
                .getProperty("SO_ORDER"))) {//現股下單
            // Uses the full account list of kind 0. A null list and an empty list are both treated
            // as "no account".
            List<UserDetailInfo> userDetailList =
                    UserGroup.getInstance().getTotalAccountList(activity, 0);
            if (userDetailList != null && !userDetailList.isEmpty()) {
                // params is the Bundle that doMenuAction created. It may already hold the caller's
                // "Config" bundle, which is passed on together with the event name.
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "SO_Order");
                function.doFunctionEvent(params);
            } else {
                // Show no account message
                ToastUtility.showMessage(activity,ACCInfo.getInstance().getMessage("ERR_SOULIST_NULL"));
            }
        } else if (menu[position].equals(CommonUtility.getMessageProperties(activity)
                .getProperty("ODDLOT_ORDER"))) {//零股下單
            List<UserDetailInfo> userDetailList =
                    UserGroup.getInstance().getTotalAccountList(activity, 0);
            if (userDetailList != null && !userDetailList.isEmpty()) {
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "ODDLOT_Order");
                function.doFunctionEvent(params);
            } else {
                // Show no account message
                ToastUtility.showMessage(activity, ACCInfo.getInstance().getMessage("ERR_SOULIST_NULL"));
            }
        } else if (menu[position].equals(CommonUtility.getMessageProperties(activity)
                .getProperty("FO_ORDER_FUTURE"))) {//期貨單式下單
            // Futures, options, stop and both touch order types all check the kind 1 account list.
            List<UserDetailInfo> userDetailList =
                    UserGroup.getInstance().getTotalAccountList(activity, 1);
            if (userDetailList != null && !userDetailList.isEmpty()) {
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "FO_Order_Future");
                function.doFunctionEvent(params);
            } else {
                // Show no account message
                ToastUtility.showMessage(activity, ACCInfo.getInstance().getMessage("ERR_FULIST_NULL"));
            }
        } else if (menu[position].equals(CommonUtility.getMessageProperties(activity)
                .getProperty("FO_ORDER_OPTION"))) {//選擇權下單
            List<UserDetailInfo> userDetailList =
                    UserGroup.getInstance().getTotalAccountList(activity, 1);
            if (userDetailList != null && !userDetailList.isEmpty()) {
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "FO_Order_Option");
                function.doFunctionEvent(params);
            } else {
                // Show no account message
                ToastUtility.showMessage(activity,ACCInfo.getInstance().getMessage("ERR_OULIST_NULL"));
            }
        } else if (menu[position].equals(CommonUtility.getMessageProperties(activity)
                .getProperty("FO_ORDER_STOP"))) {//停損單
            List<UserDetailInfo> userDetailList =
                    UserGroup.getInstance().getTotalAccountList(activity, 1);
            if (userDetailList != null && !userDetailList.isEmpty()) {
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "FO_Order_Stop");
                function.doFunctionEvent(params);
            } else {
                // Show no account message
                ToastUtility.showMessage(activity,ACCInfo.getInstance().getMessage("ERR_FULIST_NULL"));
            }
        } else if (menu[position].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_TOUCH"))) {//條件單
            List<UserDetailInfo> userDetailList =
                    UserGroup.getInstance().getTotalAccountList(activity, 1);
            if (userDetailList != null && !userDetailList.isEmpty()) {
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "FO_Order_Touch");
                function.doFunctionEvent(params);
            } else {
                // Show no account message
                ToastUtility.showMessage(activity,ACCInfo.getInstance().getMessage("ERR_FULIST_NULL"));
            }
        } else if (menu[position].equals(CommonUtility.getMessageProperties(activity)
                .getProperty("GO_ORDER"))) {
            // GO orders check account list kind 2 and report "ERR_GULIST_NULL" when it is empty.
            List<UserDetailInfo> userDetailList =
                    UserGroup.getInstance().getTotalAccountList(activity, 2);
            if (userDetailList != null && !userDetailList.isEmpty()) {
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "GO_Order");
                function.doFunctionEvent(params);
            } else {
                // Show no account message
                ToastUtility.showMessage(activity,ACCInfo.getInstance().getMessage("ERR_GULIST_NULL"));
            }
        } else if (menu[position].equals(CommonUtility.getMessageProperties(activity)
                .getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {//海外期貨單式下單
            List<UserDetailInfo> userDetailList =
                    UserGroup.getInstance().getTotalAccountList(activity, 3);
            if (userDetailList != null && !userDetailList.isEmpty()) {
                params.putString("FunctionType", "EventManager");
                // The flag picks which event name is dispatched: "EO_Order_Future" when set,
                // otherwise "EO_Order".
                if (CommonInfo.isUsingOrderScreenV2) {
                    params.putString("FunctionEvent", "EO_Order_Future");
                } else {
                    params.putString("FunctionEvent", "EO_Order");
                }
                function.doFunctionEvent(params);
            } else {
                // Show no account message
                ToastUtility.showMessage(activity,ACCInfo.getInstance().getMessage("ERR_EULIST_NULL"));
            }
        } else if (menu[position].equals(CommonUtility.getMessageProperties(activity)
                .getProperty("OVERSEAS_OPTION_NAME") + "下單")) {//海外選擇權下單
            // Overseas options share account list kind 3 with overseas futures, but they always
            // dispatch "EO_Order_Option".
            List<UserDetailInfo> userDetailList =
                    UserGroup.getInstance().getTotalAccountList(activity, 3);
            if (userDetailList != null && !userDetailList.isEmpty()) {
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "EO_Order_Option");
                function.doFunctionEvent(params);
            } else {
                // Show no account message
                ToastUtility.showMessage(activity,ACCInfo.getInstance().getMessage("ERR_EULIST_NULL"));
            }
        } else if (menu[position].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_TOUCH_FUTURES"))) {//期貨條件單
            List<UserDetailInfo> userDetailList =
                    UserGroup.getInstance().getTotalAccountList(activity, 1);
            if (userDetailList != null && !userDetailList.isEmpty()) {
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "FO_Order_Touch_Futures");
                function.doFunctionEvent(params);
            } else {
                // Show no account message
                ToastUtility.showMessage(activity, ACCInfo.getInstance().getMessage("ERR_FULIST_NULL"));
            }
        } else if (menu[position].equals(CommonUtility.getMessageProperties(activity).getProperty("FO_ORDER_TOUCH_OPTION"))) {//選擇權條件單
            List<UserDetailInfo> userDetailList =
                    UserGroup.getInstance().getTotalAccountList(activity, 1);
            if (userDetailList != null && !userDetailList.isEmpty()) {
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "FO_Order_Touch_Option");
                function.doFunctionEvent(params);
            } else {
                // Show no account message
                ToastUtility.showMessage(activity, ACCInfo.getInstance().getMessage("ERR_FULIST_NULL"));
            }
        } else if (menu[position].equals("競價拍賣")) {//競價拍賣
            ACCInfo accInfo = ACCInfo.getInstance();
            LinearLayout acclayout = new LinearLayout(activity);
            TextView title = new TextView(activity);
            title.setText("查詢條件");
            // These sizes are raw pixels and do not scale with screen density.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 49);
            title.setPadding(10, 10, 0, 10);
            title.setTextColor(Color.WHITE);

            // The label and spinner sit side by side inside the vertical dialog body.
            acclayout.setOrientation(LinearLayout.VERTICAL);

            // The name MATCHWRAP does not match its values: both dimensions are WRAP_CONTENT, so
            // the label takes only its own width. FILLWRAP lets the spinner take the remaining
            // width.
            LinearLayout.LayoutParams MATCHWRAP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams FILLWRAP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView firmLabel = new TextView(activity);
            firmLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
            firmLabel.setText("證券帳號");
            LinearLayout queryViewAC = new LinearLayout(activity);
            queryViewAC.setOrientation(LinearLayout.HORIZONTAL);
            queryViewAC.setFocusable(true);
            queryViewAC.setFocusableInTouchMode(true);

            /**
             * 證券account spinner
             */
            final Spinner firmSpinner = new Spinner(activity);
            // Fills the spinner with account display names for query kind "0". Spinner positions
            // follow the order of this array.
            String str_firmInfoList[] = AccountHelper.asAccountInfoNameList(AccountHelper.getAccountListByQueryKind(activity, "0"));
            ArrayAdapter firmAdapter = new ArrayAdapter<>(activity,
                    R.layout.spinner_textview_small, str_firmInfoList);
            firmAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
            firmSpinner.setAdapter(firmAdapter);
            // Starts on the first account, so pressing OK without touching the spinner picks index
            // 0.
            firmSpinner.setSelection(0);

            queryViewAC.addView(firmLabel, MATCHWRAP);
            queryViewAC.addView(firmSpinner, FILLWRAP);

            acclayout.addView(queryViewAC);

            // This dialog is independent of mDialog, so it stays on screen after mDialog is
            // cancelled at the end of this method.
            new AlertDialog.Builder(activity)
                    .setView(acclayout)
                    .setCustomTitle(title)
                    .setPositiveButton(accInfo.getMessage("OK"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The spinner position is used as an index into the same
                                    // account list that filled the spinner; the event carries
                                    // that account's user ID.
                                    int index = firmSpinner.getSelectedItemPosition();
                                    String id = UserGroup.getInstance()
                                            .getTotalUnhideenAccountList(activity, 0).get(index).getID();
                                    // The chosen user ID travels as a sticky event. EventBus keeps
                                    // the latest sticky event of a type and delivers it to
                                    // subscribers that register later, so a screen created after
                                    // this post can still read it.
                                    changeIDEvent changeIDEvent = new changeIDEvent(
                                            id);
                                    EventBus.getDefault().postSticky(changeIDEvent);

                                    // The sticky post comes first so the ID is already available
                                    // when the auction event opens its screen.
                                    params.putString("FunctionType",
                                            "EventManager");
                                    params.putString("FunctionEvent",
                                            "WebAuction");
                                    function.doFunctionEvent(params);
                                }
                            })

                    .setNegativeButton(accInfo.getMessage("CANCEL"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // Cancel only closes the account dialog; no event is sent.
                                    dialog.dismiss();
                                }
                            }).show();

        } else {
            // Any row that matched none of the labels above is passed by index to the shared order
            // handler, so positions must follow the array from TradeUtility.getOrderMenu.
            TradeImpl.order.actionOrder(function, activity, position);
        }
        // Reached on every path except the early return at the top, so the menu closes and the
        // static reference is dropped once a row is handled.
        mDialog.cancel();
        mDialog = null;
    }

    /**
     * Opens url with whatever app handles ACTION_VIEW, for example the system browser. NEW_TASK
     * starts it in its own task.
     */
    private void openExternalWeb(Activity activity, String url) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url.toString()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Dispatches a menu code and returns true when the code was handled here; false tells the
     * caller to handle it elsewhere. Codes are checked in order with equals or startsWith, so the
     * first matching prefix wins. Besides sending events, some branches show dialogs, dial, launch
     * apps or open web pages.
     */
    @Override
    public boolean doMenuAction(final Activity activity, String code, String title, final IFunction function, Bundle par) {
        // params is a fresh Bundle for the outgoing event. A non-null par is nested under
        // "Config"; a null par is replaced with an empty Bundle, so the branches below can always
        // write into par.
        final Bundle params = new Bundle();
        if (par == null) {
            par = new Bundle();
        } else {
            params.putBundle("Config", par);
        }

        if (code.equals("MENU_I10")) {
            // Outside trade mode, ordering goes through TradeUtility.doOrder and no menu is shown.
            if (!CommonInfo.isTrade) {
                TradeUtility.doOrder(activity);
            } else {
                String menuTitle = CommonUtility.getMessageProperties(activity)
                        .getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                // menu is final so the click listener can read the same array that fills the list.
                // Row indexes therefore line up with menu indexes.
                final String[] menu = TradeUtility.getOrderMenu(activity);
                // mDialog is assigned before any click can arrive, so onOrderMenuClickAction can
                // cancel it.
                mDialog = DialogUtility.showMenuAlertDialog(
                        activity,
                        menu,
                        menuTitle,
                        true,
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(
                                    AdapterView<?> parent, View view,
                                    int position, long id) {
                                onOrderMenuClickAction(activity, function, menu, position, params);
                            }
                        });
                mDialog.show();
            }
            return true;
        } else if (code.equals("MENU_I26")) {
            // When accounts lead to personal info, the event carries the user map under "Config".
            // This replaces any "Config" that came from par.
            if (TradeImpl.accInfo.isAccountsToPersonalInfo()) {
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "PersonalInfo");
                Bundle args = new Bundle();
                args.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
                params.putBundle("Config", args);
                function.doFunctionEvent(params);
            } else {
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "AccountManager");
                function.doFunctionEvent(params);
            }
            return true;
        } else if (code.startsWith("MENU_CHANNEL")) {
            params.putString("FunctionType", "EventManager");
            params.putString("FunctionEvent", "DratetoChannel");
            Properties p = CommonUtility.getConfigProperties(activity);
            if (p.containsKey(code)) {
                par.putString("code", p.getProperty(code, ""));
            }
            par.putString("name", title);
            // par is stored again because the code and name were added to it after params was
            // first built.
            params.putBundle("Config", par);
            function.doFunctionEvent(params);
            return true;
        } else if (code.startsWith("MENU_CALLAPP")) {
            // The package name comes from the property named exactly by the code, or else from
            // code + "_URI". The exact key wins when both exist.
            String packageName = null;
            Properties p = CommonUtility.getConfigProperties(activity);
            if (p.containsKey(code)) {
                packageName = p.getProperty(code);
            } else if (p.containsKey(code + "_URI")) {
                packageName = p.getProperty(code + "_URI");
            }
            // An empty or missing value shows an alert instead of trying to open an app.
            if (!TextUtils.isEmpty(packageName)) {
                SecuritiesMenuHelper.OpenAPP(activity, title, packageName, false);
            } else {
                DialogUtility.showSimpleAlertDialog(activity, "未定義應用程式id,無法開啟應用程式!").show();
            }
            return true;
        } else if (code.startsWith("MENU_OPEN_WEBVIEW")) {
            // Link lookup uses the same two keys in the same order as the app launcher above.
            String link = null;
            Properties p = CommonUtility.getConfigProperties(activity);
            if (p.containsKey(code)) {
                link = p.getProperty(code);
            } else if (p.containsKey(code + "_URI")) {
                link = p.getProperty(code + "_URI");
            }
            if (!TextUtils.isEmpty(link)) {
                SecuritiesMenuHelper.openWebView(activity, link, code, title);
            } else {
                DialogUtility.showSimpleAlertDialog(activity, "未定義網址，無法開啟網頁!").show();
            }
            return true;
        } else if (code.equals("MENU_I10")) { // 下單設定
            // MENU下單
            if (!CommonInfo.isTrade) {
                TradeUtility.doOrder(activity);
            } else {
                // The order menu is built the same way as in the first MENU_I10 branch, but row
                // handling is written out inline here.
                String menuTitle = CommonUtility.getMessageProperties(activity)
                        .getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                final String[] menu = TradeUtility.getOrderMenu(activity);
                mDialog = DialogUtility.showMenuAlertDialog(
                        activity,
                        menu,
                        menuTitle,
                        true,
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(
                                    AdapterView<?> parent, View view,
                                    int position, long id) {
                                // Labels are compared in order and the first match wins. Account
                                // presence here is checked with TradeImpl.account counts per kind
                                // rather than UserGroup lists, and errors are shown with
                                // showErrorMessage.
                                if (menu[position]
                                        .equals(CommonUtility.getMessageProperties(activity)
                                                .getProperty("ORDER_VOICE", "語音下單"))) {
                                    // 語音下單功能
                                    String phoneNum = DBUtility.loadData(activity, "OrderTel");
                                    if (phoneNum == null || phoneNum.equals("")) {
                                        TradeUtility.showErrorMessage(activity,
                                                CommonUtility.getMessageProperties(activity)
                                                        .getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                                    } else {
                                        PhoneUtility.dialPhone(activity, phoneNum);
                                    }
                                } else if (menu[position]
                                        .equals(CommonUtility.getMessageProperties(activity)
                                                .getProperty("ORDER_SALES", "營業員電話下單"))) {
                                    // 營業員下單功能
                                    String phoneNum = DBUtility.loadData(activity, "SaleTel");
                                    if (phoneNum == null || phoneNum.equals("")) {
                                        TradeUtility.showErrorMessage(activity,
                                                CommonUtility.getMessageProperties(activity)
                                                        .getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                                    } else {
                                        PhoneUtility.dialPhone(activity, phoneNum);
                                    }
                                } else if (menu[position]
                                        .equals(CommonUtility.getMessageProperties(activity)
                                                .getProperty("SO_ORDER"))) {//現股下單
                                    // Kind 0 must have at least one account before the stock order
                                    // event is sent.
                                    if (TradeImpl.account.getTotalAccountListSize(0) > 0) {
                                        params.putString("FunctionType", "EventManager");
                                        params.putString("FunctionEvent", "SO_Order");
                                        function.doFunctionEvent(params);
                                    } else {
                                        // Show no account message
                                        TradeUtility.showErrorMessage(activity,
                                                TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (menu[position]
                                        .equals(CommonUtility.getMessageProperties(activity)
                                                .getProperty("ODDLOT_ORDER"))) {//零股下單
                                    if (TradeImpl.account.getTotalAccountListSize(0) > 0) {
                                        params.putString("FunctionType", "EventManager");
                                        // The event name here is "ODDLOT_ORDER" in capitals,
                                        // unlike "ODDLOT_Order" in onOrderMenuClickAction.
                                        params.putString("FunctionEvent", "ODDLOT_ORDER");
                                        function.doFunctionEvent(params);
                                    } else {
                                        // Show no account message
                                        TradeUtility.showErrorMessage(activity,
                                                TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (menu[position]
                                        .equals(CommonUtility.getMessageProperties(activity)
                                                .getProperty("FO_ORDER_FUTURE"))) {//期貨下單
                                    if (TradeImpl.account.getTotalAccountListSize(1) > 0) {
                                        params.putString("FunctionType", "EventManager");
                                        params.putString("FunctionEvent", "FO_Order_Future");
                                        function.doFunctionEvent(params);
                                    } else {
                                        // Show no account message
                                        TradeUtility.showErrorMessage(activity,
                                                TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (menu[position]
                                        .equals(CommonUtility.getMessageProperties(activity)
                                                .getProperty("FO_ORDER_OPTION"))) {//選擇權
                                    if (TradeImpl.account.getTotalAccountListSize(1) > 0) {
                                        params.putString("FunctionType", "EventManager");
                                        params.putString("FunctionEvent", "FO_Order_Option");
                                        function.doFunctionEvent(params);
                                    } else {
                                        // Show no account message
                                        TradeUtility.showErrorMessage(activity,
                                                TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (menu[position]
                                        .equals(CommonUtility.getMessageProperties(activity)
                                                .getProperty("FO_ORDER_STOP"))) {//停損單
                                    if (TradeImpl.account.getTotalAccountListSize(1) > 0) {
                                        params.putString("FunctionType", "EventManager");
                                        params.putString("FunctionEvent", "FO_Order_Stop");
                                        function.doFunctionEvent(params);
                                    } else {
                                        // Show no account message
                                        TradeUtility.showErrorMessage(activity,
                                                TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (menu[position]
                                        .equals(CommonUtility.getMessageProperties(activity)
                                                .getProperty("FO_ORDER_TOUCH", "期權條件下單"))) {//條件單下單

                                    // The touch order event is built in a new Bundle, so the
                                    // caller's "Config" is not passed along.
                                    if (TradeImpl.account.getTotalAccountListSize(1) > 0) {
                                        Bundle temp = new Bundle();
                                        temp.putString("FunctionType", "EventManager");
                                        temp.putString("FunctionEvent", "FO_Order_Touch");
                                        function.doFunctionEvent(temp);
                                    } else {
                                        // Show no account message
                                        TradeUtility.showErrorMessage(activity,
                                                TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (menu[position]
                                        .equals(CommonUtility.getMessageProperties(activity)
                                                .getProperty("GO_ORDER"))) {
                                    if (TradeImpl.account.getTotalAccountListSize(2) > 0) {
                                        params.putString("FunctionType", "EventManager");
                                        params.putString("FunctionEvent", "GO_Order");
                                        function.doFunctionEvent(params);
                                    } else {
                                        // Show no account message
                                        TradeUtility.showErrorMessage(activity,
                                                TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (menu[position]
                                        .equals(CommonUtility.getMessageProperties(activity)
                                                .getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {//海外期貨單式下單

                                    if (TradeImpl.account.getTotalAccountListSize(3) > 0) {
                                        params.putString("FunctionType", "EventManager");
                                        // As in onOrderMenuClickAction, the screen-version flag
                                        // chooses between "EO_Order_Future" and "EO_Order".
                                        if (CommonInfo.isUsingOrderScreenV2) {
                                            params.putString("FunctionEvent", "EO_Order_Future");
                                        } else {
                                            params.putString("FunctionEvent", "EO_Order");
                                        }
                                        function.doFunctionEvent(params);
                                    } else {
                                        // Show no account message
                                        TradeUtility.showErrorMessage(activity,
                                                TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (menu[position]
                                        .equals(CommonUtility.getMessageProperties(activity)
                                                .getProperty("OVERSEAS_OPTION_NAME") + "下單")) {//海外選擇權單式下單

                                    if (TradeImpl.account.getTotalAccountListSize(3) > 0) {
                                        params.putString("FunctionType", "EventManager");
                                        params.putString("FunctionEvent", "EO_Order_Option");
                                        function.doFunctionEvent(params);
                                    } else {
                                        // Show no account message
                                        TradeUtility.showErrorMessage(activity,
                                                TradeImpl.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else {
                                    // Rows that match no label go to the shared order handler by
                                    // position.
                                    TradeImpl.order.actionOrder(function, activity,
                                            position);
                                }
                                // The dialog is cancelled after every row, but mDialog keeps its
                                // reference until the next assignment.
                                mDialog.cancel();
                            }
                        });
                // Sets a content description on the title view so accessibility tools can find it.
                mDialog.setTitleContentDescription("MENU_I10_Title");
                mDialog.show();
            }
            return true;

        } else if (code.equals("MENU_I11")) {

            // With open trading enabled, the accounts screen opens directly. Otherwise, product
            // type 100003 tries a login to the saved preferred securities firm, and every other
            // product type shows an unavailable message.
            if (TradeImpl.account.isOpenTrade()) {

                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "Accounts");
                function.doFunctionEvent(params);
            } else if (CommonInfo.productType == 100003) {
                SharePreferenceManager preferences = TradeUtility.getSharedPreferences(activity);
                // The preference is a comma-separated list of firm IDs, and only the first entry
                // is used. If nothing is saved, "" splits to [""], so oftenSecurities[0] is empty
                // and the setup prompt below is shown.
                String oftenSecurity = preferences.getString(SharePreferenceKey.OFTEN__SECURITY, "");
                String[] oftenSecurities = oftenSecurity.split(",");

                //s The user has logged HamiLite. The securities IDs is different
                if (TeleCharge.isCHTLiteLogin()) {
                    boolean isHamiCode = false;
                    // Under this login, the first saved ID must also appear in the comma-separated
                    // "SECURITIES_Code_HAMI" list. If it does not, it is set to null, which sends
                    // the flow to the setup prompt.
                    String[] splitHamiCodes = CommonUtility.getConfigProperties(activity).getProperty("SECURITIES_Code_HAMI").split(",");

                    for (int i = 0; i < splitHamiCodes.length; i++) {
                        if (splitHamiCodes[i].equals(oftenSecurities[0])) {
                            isHamiCode = true;
                            break;
                        }

                    }
                    if (!isHamiCode) {
                        oftenSecurities[0] = null;
                    }
                }
                //e The user has logged HamiLite. The securities IDs is different

                if (oftenSecurities[0] != null && oftenSecurities[0].length() > 0) {
                    // The switch to the chosen firm runs in a fixed order: clear the saved tab
                    // state and the old trade config, load the trade config for the new ID, and
                    // then mark multi-securities mode with that product ID and serial before the
                    // login runs.
                    NetworkManager.getInstance().disconnectTP = false;
                    TradeImpl.account.clearTabPreference(activity);
                    CommonUtility.clearOnlyTradeConfigProperties();
                    CommonUtility.getTradeConfigProperties(activity, oftenSecurities[0]);
                    TradeImpl.accInfo.setMULTI_SECURITIES(true);
                    TradeImpl.accInfo.setTPProdID(oftenSecurities[0]);
                    TradeImpl.accInfo.setSimpleSN(CommonInfo.getSimpleSN());
                    // The flow settings get the ID with a "G:" prefix. For example, ID "123"
                    // becomes "G:123".
                    FlowManager.getInstance().getSettings().TPPID = "G:" + oftenSecurities[0];

                    // Codes and names are parallel comma lists that share an index. For example,
                    // codes "A,B" and names "X,Y" with ID "B" give "Y證券". With no match, the
                    // securities name is left unchanged.
                    String[] SECURITIES_Code = CommonUtility.getConfigProperties(activity).getProperty("SECURITIES_Code").split(",");
                    String[] SECURITIES_Name = CommonUtility.getConfigProperties(activity).getProperty("SECURITIES_Name").split(",");

                    for (int i = 0; i < SECURITIES_Code.length; i++) {
                        if (SECURITIES_Code[i].equals(oftenSecurities[0])) {
                            TradeImpl.accInfo.setSecuritiesName(SECURITIES_Name[i] + "證券");
                            break;
                        }
                    }
                    // Login runs last, after all config and account settings above are in place.
                    TradeImpl.login.runTPLogin(activity);
                } else {
                    // No usable preferred firm is set, so the user is asked to pick one.
                    // Confirming sends the "SecretiesManage" event; cancelling does nothing.
                    new AlertDialog.Builder(activity).setTitle("提示訊息").setMessage("您尚未設定常用券商，您現在要進行設定嗎?")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    params.putString("FunctionType", "EventManager");
                                    params.putString("FunctionEvent", "SecretiesManage");
                                    function.doFunctionEvent(params);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    }).show();
                }

            } else {
                // Reached only when open trading is off and the product type is not 100003.
                DialogUtility.showSimpleAlertDialog(activity, TradeImpl.accInfo.getMessage("A_UNAVAILBLE")).show();
            }

            return true;
        } else if (code.equals("BUTTOM_CHANNEL_SMARTORDER")) {

            params.putString("FunctionType", "EventManager");
            params.putString("FunctionEvent", "DratetoChannel");
            Properties p = CommonUtility.getConfigProperties(activity);
            if (p.containsKey("MENU_CHANNEL_SMARTORDER")) {
                par.putString("code", p.getProperty("MENU_CHANNEL_SMARTORDER", ""));
            }
            par.putString("name", "雲端智慧");

            params.putBundle("Config", par);
            function.doFunctionEvent(params);
            return false;
        } else if (code.startsWith("MENU_EXT_WEB")) {
            Properties p = CommonUtility.getConfigProperties(activity);
            String link = null;
            if (p.containsKey(code + "_URI")) {
                link = p.getProperty(code + "_URI");
            }
            final String url = !TextUtils.isEmpty(link) ? link : "about:blank";
            Message message = Message.getInstance();

            DialogUtility.showTwoButtonAlertDialog(activity,
                    android.R.drawable.ic_dialog_alert,
                    message.getMessage("MSG_NOTIFICATION"),
                    message.getMessage("OPEN_EXT_WEB_MSG"),
                    message.getMessageWithDefaultString("OK", "確定"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // url is captured as final, so the link is resolved before the dialog
                            // shows and is not read again on click.
                            openExternalWeb(activity, url);

                        }
                    },
                    message.getMessageWithDefaultString("CANCEL", "取消"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return true;
        } else if (code.startsWith("MENU_INTERNAL_WEBVIEW")) {
            params.putString("FunctionType", "EventManager");
            params.putString("FunctionEvent", "ShowInternalWebUrl");
            Properties p = CommonUtility.getConfigProperties(activity);
            String webviewtitle = p.getProperty(code + "_TITLE", title);
            String webviewurl = p.getProperty(code + "_URI", "about:blank");

            par.putString("webviewtitle", webviewtitle);
            par.putString("webviewrul", webviewurl);
            par.putBoolean("postData", false);

            params.putBundle("Config", par);
            function.doFunctionEvent(params);
            return true;
        }
        // Codes not matched above return false without side effects.
        return false;
    }

    /**
     * Builds the Fragment for an event type. It returns null when the type has no case, when
     * tradeMode matches no version, or when odd-lot trading is closed, so callers must handle
     * null.
     */
    @Override
    public Fragment getFragment(Activity activity, EnumSet.EventType eventType) {
        Fragment ft = null;

        switch (eventType) {
            case WEB_AUCTION://競價拍賣
                ft = new WebAuction();
                break;
            case SO_ORDER://現股下單
                // A non-null stock order list from the ACO object selects the unified
                // NewOrderFrame, except for product type 100003. Otherwise tradeMode 1 to 4 picks
                // the versioned stock screen, and any other mode leaves null.
                if (UserGroup.getInstance().getACO().getNLIST()!= null&& CommonInfo.productType != 100003) {
                    ft = new NewOrderFrame();
                } else {
                    switch (CommonInfo.tradeMode) {
                        case 1:
                            ft = new SoTrade();
                            break;
                        case 2:
                            ft = new SoTradeV2();
                            break;
                        case 3:
                            ft = new SoTradeV3();
                            break;
                        case 4:
                            ft = new SoTradeV4();
                        default:
                            break;
                    }
                }
                break;
            case ODDLOT_ORDER://零股下單
                // The odd-lot screen is offered only when odd-lot trading is open; otherwise null
                // is returned at once.
                if (ACCInfo.getInstance().isOpenOddLotTrading()) {
                    if (UserGroup.getInstance().getACO().getNLIST()!= null&& CommonInfo.productType != 100003) {
                        ft = new NewOrderFrame();
                    } else {
                        ft = new OddLotTrade();
                    }
                } else {
                    return null;
                }
                break;
            case  FO_ORDER_FUTURE:
                // Futures and options both check the NFOLIST list before falling back to the
                // tradeMode versions.
                if (UserGroup.getInstance().getACO().getNFOLIST()!= null && CommonInfo.productType != 100003) {
                    ft = new NewOrderFrame();
                } else {
                    switch (CommonInfo.tradeMode) {
                        case 1:
                            ft = new FoTradeFuture();
                            break;
                        case 2:
                            ft = new FoTradeFutureV2();
                            break;
                        case 3:
                            ft = new FoTradeFutureV3();
                            break;
                        case 4:
                            ft = new FoTradeFutureV4();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case  FO_ORDER_OPTION:
                if (UserGroup.getInstance().getACO().getNFOLIST()!= null&& CommonInfo.productType != 100003) {
                    ft = new NewOrderFrame();
                } else {
                    switch (CommonInfo.tradeMode) {
                        case 1:
                            ft = new FoTradeOption();
                            break;
                        case 2:
                            ft = new FoTradeOptionV2();
                            break;
                        case 3:
                            ft = new FoTradeOptionV3();
                            break;
                        case 4:
                            ft = new FoTradeOptionV4();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case FO_ORDER_STOP: //停損功能
                // Stop orders ignore the account lists and depend only on tradeMode. Mode 3 has no
                // case here, so it yields null.
                switch (CommonInfo.tradeMode) {
                    case 1:
                        ft = new FoTradeStop();
                        break;
                    case 2:
                        ft = new FoTradeStopV2();
                        break;
                    case 4:

                        // The fully qualified name is needed because java.util.Properties is
                        // imported. Its flag picks the new stop screen for mode 4 only.
                        if (com.drateto.securities.object.Properties.getInstance().useNewFoTradeStopScreen) {
                            ft = new FoNewTradeStopV4();
                        } else {
                            ft = new FoTradeStopV4();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case FO_ORDER_TOUCH: //期權條件單
                if (CommonInfo.isUsingOrderScreenV2) {
                    ft = new FOOrder_Touch();
                } else {
                    ft = new FOOrder_Touch();
                }
                break;
            case GO_ORDER:
                // GO orders check the NGLIST list before falling back to the tradeMode versions.
                if(UserGroup.getInstance().getACO().getNGLIST()!= null&& CommonInfo.productType != 100003) {
                    ft = new NewOrderFrame();
                }else{
                    switch (CommonInfo.tradeMode) {
                        case 1:
                            ft = new GoTrade();
                            break;
                        case 2:
                            ft = new GoTradeV2();
                            break;
                        case 3:
                            ft = new GoTradeV3();
                            break;
                        case 4:
                            ft = new GoTradeV4();
                            break;
                        default:
                            break;
                    }
                }

                break;
            case EO_ORDER: //海外期貨單式下單
                // The older overseas futures event always gets EoTrade, whatever the tradeMode.
                ft = new EoTrade();
                break;
            case EO_ORDER_FUTURE: //海外期貨單式下單
                // With the NEList list absent, modes 2 to 4 pick a versioned screen. Mode 1 has no
                // case, so it yields null.
                if(UserGroup.getInstance().getACO().getNEList()!= null&& CommonInfo.productType != 100003) {
                    ft = new NewOrderFrame();
                } else{
                    switch (CommonInfo.tradeMode) {
                        case 2:
                            ft = new EoTradeFutureV2();
                            break;
                        case 3:
                            ft = new EoTradeFutureV3();
                            break;
                        case 4:
                            ft = new EoTradeFutureV4();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case EO_ORDER_OPTION: //海外選擇權單式下單
                // Overseas options have screens only for modes 2 and 4; other modes yield null.
                switch (CommonInfo.tradeMode) {
                    case 2:
                        ft = new EoTradeOptionV2();
                        break;
                    case 4:
                        ft = new EoTradeOptionV4();
                        break;
                    default:
                        break;
                }
                break;
            case ACCOUNT_MANAGER:
                ft = new AccountManager();//帳號管理
                break;
            case PERSONAL_INFO:
                ft = new PersonalInfo();//個人資料維護
                break;
            case ACCOUNT_EDITOR:
                ft = new AccountEditor();//帳號編輯
                break;
            case ACCOUNT_SEQUENCE:
                ft = new AccountSequence();
                break;
            case SHOW_HTML_PAGE:
                ft = new ShowHtmlPage();
                break;
            case ACCOUNTS://交易證券帳號
                // Two property flags choose among three account list screens: the one-list view in
                // its old or new layout, or the original three-list screen.
                if (com.drateto.securities.object.Properties.getInstance().useOneListAccountView){//是否使用One ListView架構，含OldView
                    if (com.drateto.securities.object.Properties.getInstance().useOldAccountListView){//是否使用原有的OldView
                        ft = new AccountsUsingOneListView();
                    }else{//使用新的1 ListView
                        ft = new AccountsV2UsingOneListView();
                    }
                }else{//使用原有3ListView
                    ft = new Accounts();
                }
                break;
            case ACCOUNTS_DETAIL:
                ft = new AccountsDetail();//交易證券帳號明細
                break;
            case BRANCH_MAP_LIST:
                ft = new BranchMapList();//分公司地點
                break;
            case WEB_GOOGLE_MAP:
                ft = new WebGoogleMap();//Google地圖
                break;
            case SECURITIES_MANAGE:
                ft = new SecuritiesManage();
                break;
            case ELEC_VOTE:
                ft = new ElecVoteFirst();
                break;
            case DRATETO_CHANNEL:
                ft = new DratetoChannel();
                break;
            case FINGER_TOUCH_ACCOUNT:
                ft = new FingerTouchAccount();
                break;
            case WATCH_TRADE_ACCOUNT:
                ft = new WatchAccountManager();
                break;
            case ADD_WATCH_TRADE_ACCOUNT:
                ft = new WatchAccountAdd();
                break;
            case SHOW_TRADE_WEBURL:
                ft = new ShowWebUrl();
                break;
            // Futures-only and option-only touch orders share the same FOOrder_Touch screen as the
            // general touch order event.
            case FO_ORDER_TOUCH_FUTURES: //期貨條件單
                ft = new FOOrder_Touch();
                break;
            case FO_ORDER_TOUCH_OPTION: //選擇權條件單
                ft = new FOOrder_Touch();
                break;
            // The four speed-order event types each map to their own screen, with no mode or
            // account checks.
            case SPEED_ORDER_STOCK: //現股快速下單
                ft = new StockSpeedOrder();
                break;
            case SPEED_ORDER_FUTURES: //期貨快速下單
                ft = new FuturesSpeedOrder();
                break;
            case SPEED_ORDER_OPTION: //選擇權快速下單
                ft = new OptionSpeedOrder();
                break;
            case SPEED_ORDER_OVERSEAS_FUTURES: //海外期貨快速下單
                ft = new OsfSpeedOrder();
                break;
            case SPEED_ORDER_PREFERENCE: //快速下單偏好設定
                ft = new SpeedOrderPreference();
                break;
            case SPEED_ORDER_FINANCE_LIST_EDIT:
                ft = new SpeedOrderFinanceEditFragment();
                break;
            default:
                break;
        }

        // ft is still null here for enum values with no case, such as any type not listed above.
        return ft;
    }

    /**
     * Forwards the float-icon refresh only when the new active-message feature is on; otherwise
     * the call does nothing.
     */
    @Override
    public void notifyFloatIconChangeView() {
        if (ACCInfo.getInstance().isNewActiveMessage()) {
            ActiveMessageDialog.getInstance().notifyFloatIconChangeView();
        }

    }
}
