/*
 * Callback receiving an array of selected tab item positions.
 */
package com.drateto.function.object;

public interface PickerViewFunctionListInterface {
    void selectTabItem(int[] position);
}
