/*
 * Hashes the UTF-8 bytes of text with SHA-1 and returns 40 uppercase hex characters, two per
 * digest byte.
 */
package com.drateto.securities.vote.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 投票內容的 SHA-1 摘要（UTF-8），以大寫十六進位字串表示
 */
public class SHA1 {

	public static String getResult(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// The & 0xFF turns a negative byte into 0–255, so -1 prints as FF.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
