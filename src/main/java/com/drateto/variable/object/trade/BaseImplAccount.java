/*
 * Abstract base for ITradeAccount that gives fixed answers for part of the interface and leaves
 * the rest, such as forward, hasAccount and the instance-state methods, to concrete subclasses.
 * Identity and credential queries return null, counts and the 9902/9903 function values return 0,
 * and login, trade-open and stock-account checks return false. The Activity hooks do nothing.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.net.Uri;

import com.drateto.variable.object.STKItem;

public abstract class BaseImplAccount implements ITradeAccount {
    @Override
    public boolean isTrade3099() {
        return false;
    }

    @Override
    public String getCommandCodeByCode(String s) {
        return null;
    }

    @Override
    public String getCommandCodeByName(String s) {
        return null;
    }

    /**
     * Fixed at 7; a subclass overrides this to report a different length.
     */
    @Override public int getSecuritiesAccountLength() {
        return 7;
    }

    @Override public String getID() {
        return null;
    }

    @Override
    public String getInputUserID() {
        return null;
    }

    /**
     * Returns 0 for any account type, matching getAllAccountListSize.
     */
    @Override
    public int getTotalAccountListSize(int i) {
        return 0;
    }

    @Override public String getPWD() {
        return null;
    }

    @Override public String getPersonalID() {
        return null;
    }

    @Override public int getAllAccountListSize() {
        return 0;
    }

    @Override
    public String getKeyInBID() {
        return null;
    }

    @Override public String getKeyInAC() {
        return null;
    }

    @Override
    public String getUserGroupUST() {
        return null;
    }

    @Override
    public String getUserGroupHKT() {
        return null;
    }

    @Override
    public String getUserGroupSST() {
        return null;
    }

    /**
     * Returns an empty array for any index, and getTLIST returns an empty outer array; the
     * single-string queries here return null instead.
     */
    @Override
    public String[] getUserAccount(int i) {
        return new String[0];
    }

    @Override
    public boolean isAccountLogin() {
        return false;
    }

    @Override
    public boolean isOpenTrade() {
        return false;
    }

    /**
     * Both the action and the replace flag are ignored, so no login flow starts from this class.
     */
    @Override
    public void runTPLoginFlow(int i, String s) {
    }

    @Override
    public String getAccountName(int i) {
        return null;
    }

    @Override public int getFunc9902() {
        return 0;
    }

    @Override public int getFunc9903() {
        return 0;
    }

    @Override public String getAccountUtilitySetIntentData(Uri uri) {
        return null;
    }

    @Override
    public String[][] getTLIST() {
        return new String[0][];
    }

    @Override
    public void setTPLibAdapterActivity(Activity activity) {
    }

    @Override
    public boolean hasStockAccount(STKItem key) {
        return false;
    }

    @Override
    public void initActiveMessageWebView(Activity activity) {

    }
}
