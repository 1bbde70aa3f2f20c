/*
 * Holds server endpoint strings in public static fields that start as null until assigned. Most
 * markets pair a QUERY entry with a PUSH entry. The private constructor prevents instances, so the
 * values are read and written only through the class.
 */
package com.drateto.loginflow;

/**
 * 設定固定的IP
 *
 */
public class ExtendManualIp {
	public static String WS;
	public static String IPB;

	public static String TP;

	public static String TLS;
	
	/**
	 * 陸股
	 */
	public static String CNQUERY;
	public static String CNPUSH;
	
	/**
	 * 港股
	 */
	public static String HKQUERY;
	public static String HKPUSH;
	
	public static String OSFQUERY;
	public static String OSFPUSH;
	
	/**
	 * 美股
	 */
	public static String USQUERY;
	public static String USPUSH;
	
	/**
	 * 延遲陸股
	 */
	public static String DCNQUERY;
	public static String DCNPUSH;

	/**
	 * 延遲港股
	 */
	public static String DHKQUERY;
	public static String DHKPUSH;

	/**
	 * 延遲美股
	 */
	public static String DUSQUERY;
	public static String DUSPUSH;
	
	private ExtendManualIp(){
		
	}
}
