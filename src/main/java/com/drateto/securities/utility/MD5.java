/*
 * Computes MD5 digests. The string form hashes the UTF-8 bytes and writes two lowercase hex digits
 * per byte, so its result is always 32 characters. A missing algorithm or charset surfaces as
 * IllegalStateException.
 */
package com.drateto.securities.utility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，結果以小寫十六進位字串或原始位元組傳回
 */
public class MD5 {

	public byte[] getMD5ofBytes(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getMD5ofStr(String text) {
		try {
			byte[] digest = getMD5ofBytes(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xFF turns a negative byte such as -1 into "ff" instead of a
				// sign-extended value.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
