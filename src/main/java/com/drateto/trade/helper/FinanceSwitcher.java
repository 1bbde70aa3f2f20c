/*
 * Installs the trade implementations for one Activity into the static slots of TradeImpl, and
 * builds stock-list helpers. init must run before code reads those slots. Each call replaces all
 * six with new instances bound to the given activity.
 */
package com.drateto.trade.helper;

import android.app.Activity;
import android.content.Context;

import com.drateto.trade.account.MyStockList;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.model.TradeImplAccInfo;
import com.drateto.trade.model.TradeImplAccount;
import com.drateto.trade.model.TradeImplChange;
import com.drateto.trade.model.TradeImplLogin;
import com.drateto.trade.model.TradeImplOrder;
import com.drateto.trade.model.TradeImplOther;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;

public class FinanceSwitcher {

    /**
     * Each call returns a new MyStockList.
     */
    public static ITradeMyStockList createMyStockListHelper(Context context, ITradeNotification notification){ return new MyStockList(context, notification);}

    public static void init(Activity activity){
        // This call runs only for its side effect of getting the adapter for this activity; its
        // return value is dropped.
        TPLibAdapter.getInstance(activity);
        TradeImpl.accInfo = new TradeImplAccInfo(activity);
        TradeImpl.order = new TradeImplOrder(activity);
        TradeImpl.account = new TradeImplAccount(activity);
        TradeImpl.other = new TradeImplOther(activity);
        TradeImpl.change = new TradeImplChange(activity);
        TradeImpl.login = new TradeImplLogin(activity);
    }
}
