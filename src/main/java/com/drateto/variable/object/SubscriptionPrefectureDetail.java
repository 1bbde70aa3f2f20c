package com.drateto.variable.object;

import android.os.Bundle;

import java.util.ArrayList;

//<column id=1 name="股票代碼"/>
//<column id=2 name="商品簡稱"/>
//<column id=3 name="申購價"/>
//<column id=4 name="募資金額"/>
//<column id=5 name="國人籌資金額"/>
//<column id=6 name="申購期間"/>
//<column id=7 name="每股凈值"/>
//<column id=8 name="溢折價"/>

public class SubscriptionPrefectureDetail {

    /**
     * Return codes are compared as strings; 252 and 254 share values with
     * SubscriptionPrefectureAlert but carry different comments here.
     */
    public static final String RETCODE_251 = "251"; //登入失敗/非雙重認證用戶
    public static final String RETCODE_200 = "200";  //正常狀態
    public static final String RETCODE_252 = "252";  //顯示預計登入時間
    public static final String RETCODE_253 = "253";  //顯示臨時登入成功(右上角將會非亮白燈)
    public static final String RETCODE_254 = "254";  //過日自動登出
    public static final String RETCODE_256 = "256";  //等候人數(200成功的狀況下才需要判斷數值，如果是0，跟燈號端連線，1234往下作)
    /**
     * Eleven slots indexed by position; slots 0, 1 and 8 to 10 hold funcionIdEmpty, and slots 2 to
     * 7 map to ids 35 to 40. Id 34 has no slot, so reordering entries shifts which position yields
     * which id.
     */
    public static final String[] allKey = new String[]{
            SubscriptionPrefectureAlertDetail.funcionIdEmpty, SubscriptionPrefectureAlertDetail.funcionIdEmpty,
            SubscriptionPrefectureAlertDetail.funcionId35, SubscriptionPrefectureAlertDetail.funcionId36,
            SubscriptionPrefectureAlertDetail.funcionId37, SubscriptionPrefectureAlertDetail.funcionId38,
            SubscriptionPrefectureAlertDetail.funcionId39, SubscriptionPrefectureAlertDetail.funcionId40,
            SubscriptionPrefectureAlertDetail.funcionIdEmpty, SubscriptionPrefectureAlertDetail.funcionIdEmpty,
            SubscriptionPrefectureAlertDetail.funcionIdEmpty
    };
    public int totalColumn;
    public ArrayList<SubscriptionPrefectureItemRowData> rowData;
    public Bundle terms;
}
