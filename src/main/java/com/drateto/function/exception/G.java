/*
 * Holds process-wide static settings whose strings default to "unknown" until assigned; the crash
 * handler reads the model and Android version.
 */
package com.drateto.function.exception;

public class G {
	public static String FILES_PATH;
	public static String APP_PACKAGE = "unknown";
	public static String APP_VERSION = "unknown";
	public static String PHONE_MODEL = "unknown";
	public static String ANDROID_VERSION = "unknown";
	public static String URL = null;
	public static String TraceVersion = "1.0.0";
}
