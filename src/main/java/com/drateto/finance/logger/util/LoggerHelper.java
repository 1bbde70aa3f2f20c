/*
 * Writes debug messages to logcat under one fixed tag, but only while the widget telegram debug
 * switch is on.
 */
package com.drateto.finance.logger.util;

/**
 * 小工具連線的除錯記錄，DratetoAppWidgetTelegram.DEBUG 打開時才輸出。
 */
public class LoggerHelper {

	private static final String TAG = "LoggerHelper";

	public static void Log(String message) {
		if (DratetoAppWidgetTelegram.DEBUG) {
			android.util.Log.d(TAG, message);
		}
	}
}
