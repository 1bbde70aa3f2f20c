/*
 * Holds two public string constants, so callers share one spelling of each event name.
 */
package com.drateto.trade.model;

/**
 * 各個版型不同事件的名稱
 */
public class SecuritiesAction {
    public static final String Fragment_SystemSettingCustom = "SystemSettingCustom";
    public static final String onMenuItemClick = "onMenuItemClick";
}
