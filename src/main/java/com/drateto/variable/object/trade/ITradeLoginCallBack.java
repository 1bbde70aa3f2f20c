package com.drateto.variable.object.trade;

/**
 * Chooses between the Drateto login and going straight to the menu.
 */
public interface ITradeLoginCallBack {
    void doDratetoLogin();
    void intoMenu();
}
