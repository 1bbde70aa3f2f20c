/*
 * Debug logging that writes only when bit 0x2 of debugLevel is set; the one-argument form logs
 * under networkTag.
 */
package com.drateto.function.util;

import android.util.Log;

public class DratetoLogger {
	
	public static int debugLevel;
	
	public static final String tag = "Drateto";
	public static final String networkTag = "DratetoNetwork";
	
	public static void log(String s) {
		log(networkTag, s);
	}
	
	public static void log(String tag, String s) {
		if ((debugLevel & 0x00000002) > 0) {
			Log.d(tag, s);
		}
	}
}
