/*
 * Builds the order-menu labels and otherwise answers ITradeOrder with inert results. getOrderMenu
 * is the only method with logic: it reads a voice-order flag from the shared TradeImpl.accInfo
 * object and the labels from the message properties. Every order and support check returns false,
 * and getGOOrderStr returns an empty array.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

public class BaseImplOrder implements ITradeOrder{
    /**
     * Joins the labels with commas and then splits them apart again. With voice ordering on, the
     * result is two entries, voice first and then sales; with it off, only the sales label is
     * returned. A label that itself contains a comma is split into extra entries.
     */
    @Override
    public String[] getOrderMenu(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        // TradeImpl.accInfo must be assigned before this runs, or the call throws
        // NullPointerException.
        if(TradeImpl.accInfo.getORDER_VOICE()){
            // The Chinese texts are the fallbacks that getProperty returns when the key is absent
            // from the properties.
            stringBuilder.append(CommonUtility.getMessageProperties(context).getProperty("ORDER_VOICE", "語音下單"));
            stringBuilder.append(",");
        }
        stringBuilder.append(CommonUtility.getMessageProperties(context).getProperty("ORDER_SALES", "營業員電話下單"));

        return stringBuilder.toString().split(",");
    }

    @Override
    public void showAsDropDownForOrderSetup(Activity activity, View view) {

    }

    @Override
    public void actionOrder(IFunction iFunction, Activity activity, int position) {

    }

    @Override
    public void doOrder(Activity activity) {

    }

    @Override
    public boolean isSupportOrder(STKItem item) {
        return false;
    }

    @Override
    public boolean order(Context context, STKItem obj, int clickItem, String price) {
        return false;
    }

    @Override
    public boolean order(Context context, STKItem obj, int clickItem, String price, boolean doVubonTrade) {
        return false;
    }

    @Override
    public void setPriceClickListenerByDratetoTextView(View view, STKItem obj, String str, int position) {

    }

    @Override
    public boolean isIgnoreCheckVolume(String buySell, boolean isDoTrade, boolean isLevel2Dialog, STKItem stkObj) {
        return false;
    }

    @Override
    public String[] getGOOrderStr(STKItem stkObj, String orderStr, String orderPrice, String orderVolumn) {
        return new String[0];
    }

}
