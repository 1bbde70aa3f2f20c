/*
 * Contract for running the TP login and querying its state. The registered ITradeLoginCallBack
 * offers doDratetoLogin and intoMenu, and sendTelegram takes a LoginData.
 */
package com.drateto.variable.object.trade;

import android.content.Context;

import java.util.HashMap;

public interface ITradeLogin {
    boolean getCustomFirstLoginView();
    void runTPLogin(Context context);
    boolean isLogin();
    boolean needConnectTPFirst();
    void setTPLoginCallback(final ITradeLoginCallBack callback);
    HashMap<String, String> setRedirectCommandMap();
    int getTPLoginStatus();
    String getAccountObjectHtml();
    void sendTelegram(LoginData loginData);
}
