/*
 * Holds a subscription alert response. retcode carries a string code whose known values are the
 * RETCODE_ constants, such as "200". Details come as a flat item list or as nested data lists.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class SubscriptionPrefectureAlert {
    public static final String RETCODE_200 = "200";  //正常狀態
    public static final String RETCODE_254 = "254";  //過日自動登出

    public static final String RETCODE_255 = "255";  //登入失敗
    public static final String RETCODE_252 = "252";  //更換裝置(iOS)
    public boolean hasOnNewProductStatus;
    public ArrayList<ArrayList<SubscriptionPrefectureAlertDetail>> data;
    public ArrayList<SubscriptionPrefectureAlertDetail> item;
    public String retcode;
    public String state;
    public int total;
}
