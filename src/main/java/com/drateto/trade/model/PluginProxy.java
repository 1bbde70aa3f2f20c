package com.drateto.trade.model;

/**
 * 這是對於用戶擴充的介面
 */
public interface PluginProxy {
    /**
     * 給用戶自己去拿intent 去做登入
     *
     * @return true if user do login custom true, or false for not to do login
     * by sdk
     */
    public boolean sendLoginTelegram();
}
