/*
 * Stand-in for the ChangingTec codec Base64Utils: plain Base64 through spongycastle.
 */
package com.changingtec.codec;

public class Base64Utils {
	public static byte[] decode(String text) {
		return org.spongycastle.util.encoders.Base64.decode(text.replaceAll("\\s", ""));
	}

	public static String encode(byte[] data) {
		return new String(org.spongycastle.util.encoders.Base64.encode(data));
	}
}
