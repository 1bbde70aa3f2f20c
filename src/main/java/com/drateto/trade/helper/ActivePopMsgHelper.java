/*
 * Routes pushed order and deal report messages either to the current screen, to the shared popup
 * manager, or to an account-detail page. doActivePopMsgEvent shows an incoming message. onClick
 * handles a tapped popup's JSON payload and onMsgClick handles an ActiveMessage; both decide
 * whether the market has "new order" menu items and whether its server command contains "billing",
 * then call changeFragment. changeFragment writes the static AccountsDetail.LISTMODE and
 * GOFUNCSTR. It then fires an EventManager bundle, forwards through AccountDetailHelper, or
 * reloads the current fragment, so the host activity must implement IFunction for these paths.
 */
package com.drateto.trade.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.message.ActivePopMsgBase;
import com.drateto.securities.message.ActivePopMsgManager;
import com.drateto.securities.message.IActivePopMsgListener;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.activemessage.ActiveMessageDialog;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state of its own; shared state lives in singletons and in
 * static fields on AccountsDetail.
 */
public class ActivePopMsgHelper
{

    /**
     * activeMessage must be non-null because its message is read first. In the new active-message
     * mode the message is stored and, if the current fragment implements IActiveMessage, passed to
     * it; otherwise the shared popup is shown, which needs the activity to implement IFunction or
     * IActivePopMsgListener respectively.
     */
    public static void doActivePopMsgEvent(Activity activity, View parentView, ActiveMessage activeMessage)
    {
        // An empty or null message text ends the call, so nothing is stored in the dialog and no
        // popup appears.
        if(TextUtils.isEmpty(activeMessage.message))
        {
            return;
        }

        if(ACCInfo.getInstance().isNewActiveMessage())
        {
            //用lastfragment來判斷目前要操作哪個fragment
            Fragment lastFragment = ((IFunction)activity).getCurrentFragment();
            // Stored before the fragment check, so ActiveMessageDialog keeps the latest message
            // even when the current fragment cannot receive alerts.
            ActiveMessageDialog.getInstance().setActiveMessage(activeMessage);

            if(lastFragment instanceof IActiveMessage)
            {
                doFragmentActiveMsgAlert((IActiveMessage)lastFragment, activeMessage);
            }
        }
        else
        {
            ActivePopMsgBase activePopMsgBase = ActivePopMsgManager.getInstance();
            // The manager is a shared instance, so init and the listener are set again on every
            // event before showMsgV2, binding it to this activity and view.
            activePopMsgBase.init(activity, parentView, 45);
            activePopMsgBase.setActivePopMsgListener((IActivePopMsgListener)activity);
            activePopMsgBase.showMsgV2(activeMessage);
        }
    }

    /**
     * Maps the message kind to ActiveType; isOrder is tested first, and a message that is neither
     * order nor deal is dropped silently.
     */
    private static void doFragmentActiveMsgAlert(IActiveMessage activeMessageFragment, ActiveMessage am)
    {
        if(am.isOrder())
        {
            activeMessageFragment.onMsgAlert(IActiveMessage.ActiveType.ORDER, am);
        }
        else if(am.isDeal())
        {
            activeMessageFragment.onMsgAlert(IActiveMessage.ActiveType.DEAL, am);
        }
    }

    /**
     * Same order-then-deal mapping as doFragmentActiveMsgAlert, but calls the fragment's
     * onMsgAlertImmediately instead of onMsgAlert.
     */
    public static void doFragmentActiveMsgAlertImmediately(IActiveMessage activeMessageFragment, ActiveMessage am)
    {
        if(am.isOrder())
        {
            activeMessageFragment.onMsgAlertImmediately(IActiveMessage.ActiveType.ORDER, am);
        }
        else if(am.isDeal())
        {
            activeMessageFragment.onMsgAlertImmediately(IActiveMessage.ActiveType.DEAL, am);
        }
    }


    /**
     * Entry point for a tapped popup whose payload is JSON text; text that fails to parse is
     * ignored without any navigation.
     */
    public static void onClick(Activity activity, String message)
    {
        JSONObject object = null;
        try
        {
            object = new JSONObject(message);
        }
        catch(JSONException e)
        {
            return;
        }

        // optString yields an empty string for missing keys, so these values are never null. A
        // missing market makes getActivePopMessageKind return "", and changeFragment then does
        // nothing.
        String page = object.optString("page");
        String market = object.optString("market");
        String pid = object.optString("pid");
        String subData = object.optString("subdata");

        // Any page other than orderReport or dealReport leaves type null, which makes both command
        // lookups return "" and stops navigation in changeFragment.
        String type = null;
        if("orderReport".equals(page))
        {
            type = "ORDER";
        }
        else if("dealReport".equals(page))
        {
            type = "DEAL";
        }

        // Example: {"page":"orderReport","market":"S"} gives type ORDER and the SO command; if the
        // S menu list has items and that command contains "billing", the billing path runs with
        // kind LIST.
        boolean isNewOrder = isNewOrder(market);
        String command = getServerCommand(market, type);
        boolean useBilling = false;

        if(!TextUtils.isEmpty(command) && command.contains("billing"))
        {
            useBilling = true;
        }

        String legacyPopMsgKind = getActivePopMessageKind(market);
        boolean doBillingCommand = false;

        if(isNewOrder && useBilling)
        {
            doBillingCommand = true;
        }
        else
        {
            doBillingCommand = false;
        }

        // Markets with new-order menu items use the server command even without billing; other
        // markets use the localized text looked up for the ActivePopMsg key.
        String legacyCommand = doBillingCommand || isNewOrder ? command : getActivePopMessageFuncId(type, market);
        // No ActiveMessage exists on this path, so null is passed; on the billing path that null
        // is what the Config bundle carries.
        changeFragment(activity, null, legacyCommand, legacyPopMsgKind, market, subData, doBillingCommand);
    }



    /**
     * For user clicks, a new-order market whose command contains "billing" goes to changeFragment
     * with the billing flag, and every other case goes to goToAccountsDetail. Non-user messages
     * only alert the current fragment when it implements IActiveMessage, and are ignored
     * otherwise.
     */
    public static void onMsgClick(Activity activity, ActiveMessage activeMessage)
    {
        Logger.debug("ActivePopMsgHelper.onMsgClick() == " + activeMessage.toString());

        // The activity must implement IFunction; the cast fails otherwise.
        Fragment lastFragment = ((IFunction)activity).getCurrentFragment();
        String marketType = activeMessage.marketType;
        String activeMsgType = activeMessage.type;

        boolean isNewOrder = isNewOrder(marketType);
        String command = getServerCommand(marketType, activeMsgType);

        boolean useBilling = false;
        if(!TextUtils.isEmpty(command) && command.contains("billing"))
        {
            useBilling = true;
        }

        if(lastFragment instanceof IActiveMessage)
        {
            if(isNewOrder)
            {
                if(useBilling)
                {
                    if(activeMessage.isUserClick())
                    {
                        // The account from the message is passed as subData, so the target page
                        // receives it the same way onClick passes its subdata field.
                        changeFragment(activity, activeMessage, command, getActivePopMessageKind(activeMessage.marketType), activeMessage.marketType, activeMessage.getAccount(), true);
                    }
                    else
                    {
                        doFragmentActiveMsgAlert((IActiveMessage)lastFragment, activeMessage);
                    }
                }
                else
                {
                    if(activeMessage.isUserClick())
                    {
                        goToAccountsDetail(activity, activeMessage);
                    }
                    else
                    {
                        doFragmentActiveMsgAlert((IActiveMessage)lastFragment, activeMessage);

                    }
                }
            }
            else
            {
                if(activeMessage.isUserClick())
                {
                    goToAccountsDetail(activity, activeMessage);
                }
                else
                {
                    doFragmentActiveMsgAlert((IActiveMessage)lastFragment, activeMessage);
                }
            }

        }
        else
        {
            // Outside an IActiveMessage fragment there is nothing to alert, so only user clicks
            // lead anywhere.
            if(activeMessage.isUserClick())
            {
                if(isNewOrder && useBilling)
                {
                    // 不在手機交易畫面，發訊息到Activity執行
                    changeFragment(activity, activeMessage, command, getActivePopMessageKind(activeMessage.marketType), activeMessage.marketType, activeMessage.getAccount(), true);

                }
                else
                {
                    goToAccountsDetail(activity, activeMessage);
                }
            }
        }
    }


    /**
     * Messages missing a market or type are ignored. The billing flag is always false here, so
     * changeFragment takes the GOFUNCSTR path rather than the event bundle.
     */
    private static void goToAccountsDetail(Activity activity, ActiveMessage activeMessage)
    {
        String marketType = activeMessage.marketType;
        String popmsgtype = activeMessage.type;
        if(marketType == null || popmsgtype == null)
        {
            return;
        }

        String legacyCommand = getActivePopMessageFuncId(popmsgtype, marketType);
        // New-order markets navigate by server command; other markets use the localized
        // ActivePopMsg text as the command.
        String command = isNewOrder(marketType) ? getServerCommand(marketType, popmsgtype) : legacyCommand;
        changeFragment(activity, activeMessage, command, getActivePopMessageKind(activeMessage.marketType), activeMessage.marketType, activeMessage.getAccount(), false);
    }

    /**
     * Nothing happens unless both command and listKind are non-empty, which also makes the
     * listKind.equals calls below safe. LISTMODE is set before either branch, so it is updated
     * even when the billing event is fired.
     */
    private static void changeFragment(Activity activity, ActiveMessage activeMessage, String command, String listKind, String market, String subData, boolean useBillling)
    {
        if(TextUtils.isEmpty(command) || TextUtils.isEmpty(listKind))
        {
            return;
        }

        // Mapping: LIST 0, FOLIST 1, GLIST 2, ELIST 3; any other kind also falls back to 0.
        if(listKind.equals("LIST"))
        {
            AccountsDetail.LISTMODE = 0;
        }
        else if(listKind.equals("FOLIST"))
        {
            AccountsDetail.LISTMODE = 1;
        }
        else if(listKind.equals("GLIST"))
        {
            AccountsDetail.LISTMODE = 2;
        }
        else if(listKind.equals("ELIST"))
        {
            AccountsDetail.LISTMODE = 3;
        }
        else
        {
            AccountsDetail.LISTMODE = 0;
        }

        // Both the caller's flag and CommonInfo.isUsingAccountsV2 are needed. With the flag set
        // but accounts V2 off, control falls through to the command-forwarding path below.
        if(useBillling && CommonInfo.isUsingAccountsV2)
        {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");

            // market is non-empty here because every caller that passes true has first had
            // isNewOrder return true for it. A market outside S, F, G and E leaves FunctionEvent
            // unset.
            if(market.equals("S"))
            {
                bundle.putString("FunctionEvent", "SO_Order");
            }
            else if(market.equals("F"))
            {
                bundle.putString("FunctionEvent", "FO_Order_Future");
            }
            else if(market.equals("G"))
            {
                bundle.putString("FunctionEvent", "GO_Order");
            }
            else if(market.equals("E"))
            {
                // The E market picks between two event names depending on whether the V2 order
                // screen is in use.
                if(CommonInfo.isUsingOrderScreenV2)
                {
                    bundle.putString("FunctionEvent", "EO_Order_Future");
                }
                else
                {
                    bundle.putString("FunctionEvent", "EO_Order");
                }
            }

            Bundle configBundle = new Bundle();
            // The message travels inside a nested Config bundle as a Parcelable; it is null when
            // the call came from onClick.
            configBundle.putParcelable("ActiveMessage", activeMessage);
            bundle.putBundle("Config", configBundle);

            IFunction function = (IFunction)activity;
            function.doFunctionEvent(bundle);

            // Returning here skips the GOFUNCSTR update and any forwarding, so only the event
            // handler reacts.
            return;
        }


        // Only the part before the first underscore is kept; for example "X1_2" becomes "X1", and
        // then "@X1" below.
        if(command.contains("_"))
        {
            command = command.split("_")[0];
        }

        // The "@" prefix is added at most once, and the normalized command is published through
        // the static AccountsDetail.GOFUNCSTR.
        if(!command.startsWith("@"))
        {
            command = "@" + command;
        }
        AccountsDetail.GOFUNCSTR = command;

        IFunction function = (IFunction)activity;
        Fragment currentFragment = function.getCurrentFragment();

        // Only an IActiveMessage fragment that reports itself as an accounts-detail page, and is
        // not a NewOrderFrame, is reloaded in place. Every other case, including a NewOrderFrame,
        // forwards through AccountDetailHelper with the same arguments.
        if(currentFragment instanceof IActiveMessage)
        {
            if(((IActiveMessage)currentFragment).isAccountsDetailPage())
            {
                //手機交易畫面內，則回報給AccountsDetailFragment
                if(currentFragment instanceof NewOrderFrame)
                {
                    // NewOrderFrame 需特殊處理
                    AccountDetailHelper accountDetailHelper = AccountDetailHelper.create(function);
                    accountDetailHelper.forwardFromActiveMessage(100121, command, subData);
                }
                else
                {
                    // Reached only when the current fragment is an IActiveMessage, which
                    // reloadAccountsDetailByActiveMessage relies on when it casts the fragment.
                    reloadAccountsDetailByActiveMessage(activity, 100121, command, subData);
                }
            }
            else
            {
                AccountDetailHelper accountDetailHelper = AccountDetailHelper.create(function);
                accountDetailHelper.forwardFromActiveMessage(100121, command, subData);
            }
        }
        else
        {
            AccountDetailHelper accountDetailHelper = AccountDetailHelper.create(function);
            accountDetailHelper.forwardFromActiveMessage(100121, command, subData);
        }
    }


    /**
     * Wraps plain text as an ORDER message and shows it in the shared popup. The duration is set
     * before init, and getInstance must return an ActivePopMsgManager for the cast to succeed.
     */
    public static void setOrderMsgToActivePopMsg(Activity activity, View parentView, String message)
    {
        ActiveMessage activeMessage = new ActiveMessage();
        activeMessage.type = "ORDER";
        activeMessage.message = message;

        ActivePopMsgBase activePopMsgBase = ActivePopMsgManager.getInstance();
        ((ActivePopMsgManager)activePopMsgBase).setLastDataDurationTime(ACCInfo.getInstance().getACTIVE_POP_MSG_DURATION());
        activePopMsgBase.init(activity, parentView, 45);
        activePopMsgBase.setActivePopMsgListener((IActivePopMsgListener)activity);
        activePopMsgBase.showMsgV2(activeMessage);
    }


    /**
     * 更新在手機交易頁面上的訂單
     */
    private static void reloadAccountsDetailByActiveMessage(Activity activity, int funcID, String pid, String subdata)
    {
        // Resolves pid to a target id in up to three steps: a menu item matching the code gives
        // command and title, otherwise the Link_Func map is consulted. If the id is still empty, a
        // lookup by the title found so far is tried, which also replaces pid with that item's
        // code.
        AccountsObject aco = UserGroup.getInstance().getACO();
        AccountMenuHelper menuHelper = aco.getAccountMenuHelper();
        String functionName = null;
        String findID = null;

        if(!TextUtils.isEmpty(pid))
        {
            AccountMenuHelper.MenuItem menuItem = menuHelper.findMenuItemByCode(pid);
            if(menuItem != null)
            {
                findID = menuItem.itemCommand;
                functionName = menuItem.itemName;
            }
            else
            {
                findID = aco.getLink_Func().get(pid);
            }
        }

        if(TextUtils.isEmpty(findID))
        {
            AccountMenuHelper.MenuItem menuItem = menuHelper.findMenuItemByName(functionName);
            if(menuItem != null)
            {
                findID = menuItem.itemCommand;
                pid = menuItem.itemCommandCode;
            }
        }

        if(!TextUtils.isEmpty(findID))
        {
            // The source command is written as pid joined to the target id with "=", for example
            // "@A=B".
            AccountsDetail.Parameter parameters = new AccountsDetail.Parameter(pid + "=" + findID);
            parameters.pageTitle = functionName;
            parameters.funcID = funcID;
            parameters.setPageSourceCommand(pid + "=" + findID);

            // A pid starting with "%" opens a submenu dialog under a progress indicator; any other
            // pid reloads the current fragment directly, which must implement IActiveMessage.
            if(pid.startsWith("%"))
            {
                ((IFunction)activity).showProgressDialog();
                doSubCommand(activity, pid, functionName, subdata, parameters);
            }
            else
            {
                IFunction function = (IFunction)activity;
                Fragment currentFragment = function.getCurrentFragment();
                ((IActiveMessage)currentFragment).onActiveMessageReload(pid, findID, subdata, parameters);
            }
        }

        // Runs independently of the block above, building a Parameter that carries only the source
        // command before opening the submenu.
        if(funcID == 100250 && pid.startsWith("%"))
        {
            AccountsDetail.Parameter parameters = new AccountsDetail.Parameter(pid + "=" + findID);
            doSubCommand(activity, pid, functionName, subdata, parameters);
        }
    }

    /**
     * 主動回報專用, 次子選單
     */
    private static void doSubCommand(Activity activity, String pid, String functionName, String subdata, AccountsDetail.Parameter parameters)
    {
        // Each row returned by getSUBLIST is read as label, command and id at indexes 0, 1 and 2.
        // Tapping a row reloads the current fragment with that row's command and id plus the
        // original subdata and parameters, then closes the dialog. A null submenu only clears the
        // progress indicator.
        String[][] submenu = null;

        // Final copies are needed because the anonymous listeners below capture them.
        final String pid_final = pid;
        final String subdata_final = subdata;
        submenu = UserGroup.getInstance().getACO().getSUBLIST(pid_final);
        if(submenu == null)
        {
            ((IFunction)activity).dismissProgressDialog();
            return;
        }

        LayoutInflater mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View group_sub_dialog2 = mInflater.inflate(R.layout.androidcht_ui_account_bottom_dialog, null);
        final Dialog dialog_sub = new Dialog(activity);
        Button androidcht_ui_account_bottom_dialog_button;
        Button androidcht_ui_account_button;

        dialog_sub.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_sub.setContentView(group_sub_dialog2);
        // Cancelling with back or an outside touch runs the cancel listener, so the progress
        // indicator shown by the caller is cleared.
        dialog_sub.setCancelable(true);
        dialog_sub.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface d)
            {
                ((IFunction)activity).dismissProgressDialog();
            }
        });

        ((TextView)dialog_sub.findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView)).setText(functionName);
        LinearLayout group_sub_groupView2 = (LinearLayout)dialog_sub.findViewById(R.id.androidcht_ui_account_bottom_dialog_button_view);

        for (String[] i : submenu)
        {
            androidcht_ui_account_button = (Button)mInflater.inflate(R.layout.androidcht_ui_account_button, null);
            androidcht_ui_account_button.setText(i[0]);
            // The whole row is stored as the tag so the click listener can read the label, command
            // and id back from the tapped view.
            androidcht_ui_account_button.setTag(i);
            androidcht_ui_account_button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String[] onclick_sub = (String[])v.getTag();
                    String g_id = onclick_sub[2];
                    String command = onclick_sub[1];
                    String g_functionname = onclick_sub[0];

                    IFunction function = (IFunction)activity;
                    Fragment currentFragment = function.getCurrentFragment();
                    ((IActiveMessage)currentFragment).onActiveMessageReload(command, g_id, subdata_final, parameters);

                    dialog_sub.dismiss();
                }
            });

            group_sub_groupView2.addView(androidcht_ui_account_button);
        }

        // The dialog's own button closes it and clears the progress indicator without reloading
        // anything.
        androidcht_ui_account_bottom_dialog_button = (Button)dialog_sub.findViewById(R.id.androidcht_ui_account_bottom_dialog_button);
        androidcht_ui_account_bottom_dialog_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((IFunction)activity).dismissProgressDialog();
                dialog_sub.dismiss();
            }
        });

        // The dialog is displayed by DialogUtility's bottom-popup helper rather than by calling
        // show directly.
        DialogUtility.showPopFromBottomDialog(dialog_sub, null);
    }


    /**
     * Market codes are matched case-insensitively here and mapped to menu kinds NLIST, NFOLIST,
     * NELIST and NGLIST. An empty or unrecognized market gets a new empty list.
     */
    private static List<AccountMenuHelper.MenuItem> getFunctionList(String marketType)
    {
        if(TextUtils.isEmpty(marketType))
        {
            return new ArrayList<>();
        }

        UserGroup userGroup = UserGroup.getInstance();
        AccountsObject aco = userGroup.getACO();

        List<AccountMenuHelper.MenuItem> menuItemList = null;

        if(marketType.equalsIgnoreCase("S"))
        {
            // 國內證券
            menuItemList = aco.getAccountMenuHelper().findMenuItems("NLIST");
        }
        else if(marketType.equalsIgnoreCase("F"))
        {
            // 國內期貨
            menuItemList = aco.getAccountMenuHelper().findMenuItems("NFOLIST");
        }
        else if(marketType.equalsIgnoreCase("E"))
        {
            // 海外期貨
            menuItemList = aco.getAccountMenuHelper().findMenuItems("NELIST");
        }
        else if(marketType.equalsIgnoreCase("G"))
        {
            // 黃金
            menuItemList = aco.getAccountMenuHelper().findMenuItems("NGLIST");
        }
        else
        {
            menuItemList = new ArrayList<>();
        }

        return menuItemList;
    }

    /**
     * True only when the market's menu kind has at least one item; a null list is treated as
     * false.
     */
    private static boolean isNewOrder(String marketType)
    {
        if(TextUtils.isEmpty(marketType))
        {
            return false;
        }

        List<AccountMenuHelper.MenuItem> list = getFunctionList(marketType);
        return list != null && !list.isEmpty();
    }

    /**
     * 主動回報
     */
    private static String getActivePopMessageFuncId(String type, String marketType)
    {
        // Builds the key ActivePopMsg_<market>_<ORDER or DEAL> and returns the message ACCInfo
        // holds for it. Any type other than ORDER is treated as DEAL; for example ("DEAL","F")
        // looks up ActivePopMsg_F_DEAL, and an unknown market returns "".
        if(TextUtils.isEmpty(marketType) || TextUtils.isEmpty(type))
        {
            return "";
        }

        String id = "";
        if(marketType.equals("S"))
        {
            if(type.equals("ORDER"))
            {
                id = "ActivePopMsg_S_ORDER";
            }
            else
            {
                id = "ActivePopMsg_S_DEAL";
            }
        }
        else if(marketType.equals("F"))
        {
            if(type.equals("ORDER"))
            {
                id = "ActivePopMsg_F_ORDER";
            }
            else
            {
                id = "ActivePopMsg_F_DEAL";
            }
        }
        else if(marketType.equals("E"))
        {
            if(type.equals("ORDER"))
            {
                id = "ActivePopMsg_E_ORDER";
            }
            else
            {
                id = "ActivePopMsg_E_DEAL";
            }
        }
        else if(marketType.equals("G"))
        {
            if(type.equals("ORDER"))
            {
                id = "ActivePopMsg_G_ORDER";
            }
            else
            {
                id = "ActivePopMsg_G_DEAL";
            }
        }

        if(TextUtils.isEmpty(id))
        {
            return "";
        }

        return ACCInfo.getInstance().getMessage(id);
    }

    /**
     * 根據不同的市場，對應不同的kind值
     * ex. S->LIST, F->FOLIST
     */
    private static String getActivePopMessageKind(String marketType)
    {
        // marketType must be non-null, and every caller here guarantees that. An unrecognized
        // market gives "", which makes changeFragment return without navigating.
        String kind = "";
        if(marketType.equals("S"))
        {
            kind = "LIST";
        }
        else if(marketType.equals("F"))
        {
            kind = "FOLIST";
        }
        else if(marketType.equals("E"))
        {
            kind = "ELIST";
        }
        else if(marketType.equals("G"))
        {
            kind = "GLIST";
        }

        return kind;
    }

    /**
     * @param type ORDER, DEAL
     */
    private static String getServerCommand(String marketType, String type)
    {
        // Reads the per-market order or deal command from TPParameters. A type other than ORDER or
        // DEAL, or an unknown market, yields "". Callers check whether the result contains
        // "billing" to choose the event-bundle path.
        if(TextUtils.isEmpty(marketType) || TextUtils.isEmpty(type))
        {
            return "";
        }

        String scmd = "";

        if(marketType.equals("S"))
        {
            if(type.equals("ORDER"))
            {
                scmd = TPParameters.getInstance().getSOCMD();
            }
            else if(type.equals("DEAL"))
            {
                scmd = TPParameters.getInstance().getSDCMD();
            }
        }
        else if(marketType.equals("F"))
        {
            if(type.equals("ORDER"))
            {
                scmd = TPParameters.getInstance().getFOCMD();
            }
            else if(type.equals("DEAL"))
            {
                scmd = TPParameters.getInstance().getFDCMD();
            }
        }
        else if(marketType.equals("E"))
        {
            if(type.equals("ORDER"))
            {
                scmd = TPParameters.getInstance().EOCMD;
            }
            else if(type.equals("DEAL"))
            {
                scmd = TPParameters.getInstance().EDCMD;
            }
        }
        else if(marketType.equals("G"))
        {
            if(type.equals("ORDER"))
            {
                scmd = TPParameters.getInstance().GOCMD;
            }
            else if(type.equals("DEAL"))
            {
                scmd = TPParameters.getInstance().GDCMD;
            }
        }

        return scmd;
    }
}
