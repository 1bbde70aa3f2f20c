/*
 * Implements ITradeLogin with fixed answers: isLogin and needConnectTPFirst are false, the
 * callback passed to setTPLoginCallback is dropped so none of its methods are called from here,
 * the map and HTML queries return null, and getTPLoginStatus reports -1.
 */
package com.drateto.variable.object.trade;

import android.content.Context;

import java.util.HashMap;

public class BaseImplLogin implements ITradeLogin {
    @Override
    public void runTPLogin(Context context) {

    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public boolean needConnectTPFirst() {
        return false;
    }

    @Override
    public boolean getCustomFirstLoginView() {
        return false;
    }

    @Override
    public void setTPLoginCallback(ITradeLoginCallBack callback) {

    }

    @Override
    public HashMap<String, String> setRedirectCommandMap() {
        return null;
    }

    @Override
    public int getTPLoginStatus() {
        return -1;
    }


    @Override
    public String getAccountObjectHtml() {
        return null;
    }

    @Override
    public void sendTelegram(LoginData loginData) {

    }

}
