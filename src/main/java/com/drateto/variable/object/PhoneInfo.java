package com.drateto.variable.object;

/**
 * 手機資訊，由 PhoneUtility.init 讀取填入。
 */
public class PhoneInfo {

	/** 國碼 **/
	public static String countryIso;
	/** SIM卡供應商代碼 **/
	public static String operator;
	/** 網路供應商 **/
	public static String operatorName;
	/** 手機類型 (PhoneType) **/
	public static String phoneType;
	/** 網路類型 (NetworkType) **/
	public static String networkType;
	/** 是否為行動通訊的漫遊模式 **/
	public static boolean networkRoaming;
	/** 手機識別碼 **/
	public static String imei;
	/** SIM 卡識別碼 **/
	public static String imsi;
	/** 手機型號 **/
	public static String model;
	/** SDK 版本 **/
	public static int sdkVersionCode;
	/** 藍芽是否開啟 **/
	public static boolean bluetooth;
	/** Wifi 連接狀態 **/
	public static String wifiStatusText;
	/** 飛航模式 **/
	public static boolean airMode;
	/** 數據漫遊 **/
	public static boolean dataRoaming;
	/** 伺服器看到的用戶端 IP **/
	public static String clientIp;
	/** SIM 卡供應商 (MCC+MNC) **/
	public static String simOperator;
	/** 用戶識別碼 **/
	public static String subscriberId;
	/** 網路供應商 (MCC+MNC) **/
	public static String networkOperator;
}
