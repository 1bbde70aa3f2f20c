/*
 * Receives the three column positions chosen in a picker and stores them on the owning
 * NativeProfitAblilityList, saving each under the owner's TAG-prefixed preference keys. It then
 * posts the cached data for the active subject to the owner's handler as a layout update, or
 * requests new data when that cache is empty.
 */
package com.drateto.function.nativeAfter;

import android.os.Message;

import com.drateto.function.object.PickerViewFunctionListInterface;
import com.drateto.variable.object.CommonInfo;

class NativeProfitAblilityList$1
        implements PickerViewFunctionListInterface {
    NativeProfitAblilityList owner;
    NativeProfitAblilityList$1(NativeProfitAblilityList paramNativeProfitAblilityList) {
        this.owner = paramNativeProfitAblilityList;
    }

    @Override
    public void selectTabItem(int[] select) {
        owner.item1Index = select[0];
        owner.item2Index = select[1];
        owner.item3Index = select[2];
        owner.putIntPref(NativeProfitAblilityList.TAG + "item1Index", owner.item1Index);
        owner.putIntPref(NativeProfitAblilityList.TAG + "item2Index", owner.item2Index);
        owner.putIntPref(NativeProfitAblilityList.TAG + "item3Index", owner.item3Index);


        // The message is only sent in the two cached branches; the request paths post their own
        // update messages from their callbacks once a reply arrives.
        Message msg = owner.handler.obtainMessage();

        if (owner.changeSubjectPercent == 0 && owner.mNativeProfitLossAbs != null) {
            msg.obj = owner.mNativeProfitLossAbs;
            msg.what = 0;
            owner.handler.sendMessage(msg);
        } else if (owner.changeSubjectPercent == 1 && owner.mNativeProfitLossPercent != null) {
            msg.obj = owner.mNativeProfitLossPercent;
            msg.what = 0;
            owner.handler.sendMessage(msg);
        } else {

            if (CommonInfo.isRDX()) {
                owner.sendRDXTel();

            } else {
                owner.sendTel();

            }

        }
    }
}
