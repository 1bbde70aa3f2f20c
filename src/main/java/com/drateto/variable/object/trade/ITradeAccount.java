/*
 * Contract for the trading account: identity and password access, per-type account lists and
 * names, function lists and command-code lookups, login state and flow, forwarding to a command,
 * and saving and restoring state through Bundles. The nested AccountType interface defines int
 * codes 0 to 7 with matching string tags.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.drateto.variable.object.STKItem;

import java.util.Set;

public interface ITradeAccount extends TradeFuncId{

    /**
     * Each code from 0 to 7 is distinct. The string tags use single letters except SF and
     * undefined, which spell out "SOFO" and "OTHER", the names of codes 4 and 5.
     */
    interface AccountType {
        int SO = 0;
        int FO = 1;
        int GO = 2;
        int EO = 3;
        int SOFO = 4;
        int OTHER = 5;
        int IO = 6;
        int TO = 7;

        /**
         * One more than the highest code, 7, so an array of this size has a slot for every code.
         */
        int maxSize = 8;

        String S = "S";
        String F = "F";
        String E = "E";
        String I = "I";
        String T = "T";
        String SF = "SOFO";
        String G = "G";
        String undefined = "OTHER";
    }
    void ClearAllUserAndTPParametersData();
    void clearTabPreference(Context context);
    void setTPLibAdapterActivity(Activity activity);
    void initActiveMessageWebView(Activity activity);

    String getID();

    String getInputUserID();
    String getPWD();
    String getUserGroupUST();
    String getUserGroupHKT();
    String getUserGroupSST();

    boolean isOpenTrade();
    boolean isTrade3099();
    boolean hasStockAccount(STKItem key);

    boolean hasAccount(int accountIndex);

    String getPersonalID();
    String getDisplayPersonalID(String ID);

    String getSubScribeAccounts();

    String getKeyInBID();
    String getKeyInAC();

    String getAccountName(int accountIndex);

    String[] getUserAccount(int accountIndex);

    String[][] getTLIST();
    Set<String> getTradeList();

    String getPurchaseCode(Context context, String host);

    String[][] getAccountsFuncList(String accountName);

    String getCommandCodeByCode(String code);

    String getCommandCodeByName(String name);

    int getSecuritiesAccountLength();

    int getFunc9902();

    int getFunc9903();


    int getAllAccountListSize();

    int getTotalAccountListSize(int accountType);

    String getAccountUtilitySetIntentData(Uri data);

    boolean isAccountLogin();

    boolean isNewAddAccount();

    void forward(Context nowContext, String commandCode, int accountType, String accountNo);

    void clearTPLibAdapterFunction();

    void clearTPLibAdapterINotifyLoginFunction();

    void runTPLoginFlow(int action, String isReplace);

    Bundle onSaveInstanceState(Context context, Bundle bundle);
    void onRestoreInstanceState(Context context, Bundle bundle);
}
