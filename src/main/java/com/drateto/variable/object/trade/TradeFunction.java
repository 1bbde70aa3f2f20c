/*
 * Contract for account and watch-list actions. getMyStockList takes an ITradeNotification, whose
 * notification method receives Message callbacks.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;

public interface TradeFunction {

    void forwardAccountDetail(String gstks, int accountType, String userId);

    /**
     * 添加其他自选股组
     */
    void addCustomList(String groupId, String groupName, Activity activity);

    /**
     * 进入门户首页自选股
     */
    ITradeMyStockList getMyStockList(ITradeNotification handler);
}
