/*
 * Offering list with a count. The status strings "1" to "3" are the codes
 * SubscriptionPrefectureList.status carries.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class SubscriptionPrefectureData {
    public static String NOT_STARTED = "1"; //1 尚未開始
    public static String CAN_BUY = "2"; //2 可申購
    public static String END = "3"; //3 已結束
    public int count;
    public ArrayList<SubscriptionPrefectureList> data;
}
