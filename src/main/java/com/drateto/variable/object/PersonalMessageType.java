/*
 * Two-digit string codes for personal message kinds. The values are not consecutive and jump from
 * "04" to "20".
 */
package com.drateto.variable.object;

public class PersonalMessageType{
	/**
	 * 未讀訊息
	 */
	public static final String TYPE_UNREAD_MSG = "01";
	
	/**
	 * 預警訊息
	 */
	public static final String TYPE_ALERT_MSG = "02";
	
	/**
	 * 系統公告訊息
	 */
	public static final String TYPE_SYSTEM_ANNOUNCE = "04";
	
	/**
	 * 優惠訊息
	 */
	public static final String TYPE_DISSCOUNT = "20";
	
	/**
	 * 預警通知
	 */
	public static final String TYPE_NOTICE = "21";
	
}
