/*
 * Static pass-through helpers. Each method forwards its arguments unchanged either to IOUtility,
 * for private files and byte or string reading, or to PhoneDatabaseUtil, for SQLite table data and
 * a phone-number-to-account mapping. No method adds checks, caching or state, so results, nulls
 * and failures are whatever those utilities return.
 */
package com.drateto.loginflow;

import android.content.Context;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;

/**
 * 資料庫或IO等相關的Utility
 *
 */
public class DBUtility {
	public static boolean saveFile(Context context, String name, byte[] writeData) {
		return IOUtility.saveFile(context, name, writeData);
	}

	public static byte[] loadFile(Context context, String name) {
		return IOUtility.loadFile(context, name);
	}

	public static byte[] readBytes(String path) {
		return IOUtility.readBytes(path);
	}

	public static String readString(byte[] readBytes) {
		return IOUtility.readString(readBytes);
	}

	public static String readString(byte[] readBytes, int start, int length) {
		return IOUtility.readString(readBytes, start, length);
	}
	
	/**
	 * saveDataToSQLlite, loadDataFromSQLlite and deleteDataToSQLlite all address the stored data
	 * by the same tableName argument.
	 */
	public static void saveDataToSQLlite(Context context, String tableName, byte[] data) {
		PhoneDatabaseUtil.saveDataToSQLlite(context, tableName, data);
	}
	
	public static byte[] loadDataFromSQLlite(Context context, String tableName) {
		return PhoneDatabaseUtil.loadDataFromSQLlite(context, tableName);
	}
	
	public static void deleteDataToSQLlite(Context context, String tableName) {
		PhoneDatabaseUtil.deleteDataToSQLlite(context, tableName);
	}
	
	public static boolean deleteFile(Context context, String fileName) {
		return IOUtility.deleteFile(context, fileName);
	}
	
	public static boolean delTel(Context context, String tel) {
		return PhoneDatabaseUtil.delTel(context, tel);
	}
	
	/**
	 * addTelAndAccount, getAccount and delTel all take the phone number as tel, which is the key
	 * they share.
	 */
	public static boolean addTelAndAccount(Context context, String tel, String account) {
		return PhoneDatabaseUtil.addTelAndAccount(context, tel, account);
	}
	
	public static String getAccount(Context context, String tel) {
		return PhoneDatabaseUtil.getAccount(context, tel);
	}
}
