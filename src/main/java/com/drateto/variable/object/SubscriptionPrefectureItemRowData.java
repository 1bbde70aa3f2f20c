package com.drateto.variable.object;

/**
 * One display row; functionId is matched against the ids in SubscriptionPrefectureAlertDetail.
 */
public class SubscriptionPrefectureItemRowData {
    public String functionId; // 34 ~，所有可能的 ID 定義在 `SubscriptionPrefectureAlertDetail`
    public String title;
    public String content;
    public boolean hasAlertIcon; // 是否要顯示圖示
}
