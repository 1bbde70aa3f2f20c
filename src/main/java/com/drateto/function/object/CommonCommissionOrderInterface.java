/*
 * Single-method callback receiving a menu code and the ID of a clicked button.
 */
package com.drateto.function.object;

public interface CommonCommissionOrderInterface {
    void onClickCallBack(String menuCode, int buttonID);
}
