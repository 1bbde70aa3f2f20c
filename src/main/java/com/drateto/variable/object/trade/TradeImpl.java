/*
 * Static slots for the active trade implementations, each null until some code assigns it.
 */
package com.drateto.variable.object.trade;

public class TradeImpl {
    public static ITradeLogin    login;
    public static ITradeAccount  account;
    public static ITradeOrder    order;
    public static ITradeOther    other;
    public static ITradeAccInfo  accInfo;
    public static ITradeChange change;
}
