package com.drateto.variable.object;

//登入主機後，資訊商會附帶提供申購預定資訊
public class SubscriptionPrefectureAlertItem {
}
