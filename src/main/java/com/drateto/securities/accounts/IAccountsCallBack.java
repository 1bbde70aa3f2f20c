/*
 * Receives the outcome of an account command: a publish failure with its error code, returned
 * telegram data, or a timeout.
 */
package com.drateto.securities.accounts;

import com.drateto.securities.tpparser.TPTelegramData;

public interface IAccountsCallBack {
    public void onPublishCommandFail(String account, String command, int eCode, boolean isQuestion);
    public void callback(TPTelegramData telegramData);
    public void callbackTimeout(String cmd, String txmsg);
}
