/*
 * Same callback shape as CommonCommissionOrderInterface: a menu code and a button ID.
 */
package com.drateto.function.object;

public interface CommonMenuInterface {
    void onClickCallBack(String menuCode, int buttonID);
}
