/*
 * One alert detail. Its functionId holds one of the funcionId strings "34" to "40", or
 * funcionIdEmpty. Those statics are not final, and SubscriptionPrefectureDetail.allKey takes their
 * values into an 11-slot array.
 */
package com.drateto.variable.object;

public class SubscriptionPrefectureAlertDetail {
    public static String funcionId34 = "34";
    public static String funcionId35 = "35";
    public static String funcionId36 = "36";
    public static String funcionId37 = "37";
    public static String funcionId38 = "38";
    public static String funcionId39 = "39";
    public static String funcionId40 = "40";
    public static String funcionIdEmpty = "funcionIdEmpty";

    public String code;
    public String expire; //0 未逾期 1 已逾期
    public String val;
    public String xcnts; //短期儲值金
    public String functionId; //34 ~ 40

}
