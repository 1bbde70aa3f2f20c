/*
 * Stand-in for the FS SDK's Base64Utils: Base64 decoding through spongycastle.
 */
package com.fs.util;

public class Base64Utils {
	public static byte[] decode(String text) {
		return org.spongycastle.util.encoders.Base64.decode(text.replaceAll("\\s", ""));
	}
}
