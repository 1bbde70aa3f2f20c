/*
 * Thin wrapper over DratetoDatabase's key-value map of byte arrays, with UTF-8 helpers so that
 * callers can store and read strings by key. Each call opens a new DratetoDatabase. Every
 * exception is printed and swallowed: saves and deletes fail silently, loads return null, and
 * string reads return "".
 */
package com.drateto.appwidget.utility;

import android.content.Context;

import com.drateto.finance.sqlite.DratetoDatabase;

import java.io.UnsupportedEncodingException;

public class DBUtility {

	/**
	 * 依據key將資料存入sqllite
	 */
	public static void saveDataToSQLlite(final Context context, final String key, final byte[] content) {
		try {

			new DratetoDatabase(context).insertMapValue(key, content);

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 依據key從sqllite 取出資料
	 */
	public static byte[] loadDataFromSQLlite(final Context context, final String key) {

		try {

			// A missing key or any failure yields null, which readString(byte[]) turns into "".
			return new DratetoDatabase(context).queryMapValue(key);

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 依據key從sqllite 刪除資料
	 */
	public static void deleteDataToSQLlite(final Context context, final String key) {

		try {

			new DratetoDatabase(context).deleteMapValue(key);

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @method readBytes
	 * @discription 讀取byte資料
	 */
	public static byte[] readBytes(final String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @method readString
	 * @discription decode the given range as UTF-8 and trim it
	 */
	public static String readString(final byte[] data, final int off, final int len) {
		try {
			// trim() also strips leading and trailing whitespace from the stored text. A bad
			// offset or length is caught as a RuntimeException and gives "".
			return new String(data, off, len, "UTF-8").trim();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (final RuntimeException r) {
			r.printStackTrace();
		}
		return "";
	}

	/**
	 * @method readString
	 * @discription decode the whole data, empty string for null
	 */
	public static String readString(final byte[] data) {
		if (data == null) {
			return "";
		}
		return DBUtility.readString(data, 0, data.length);
	}
}
