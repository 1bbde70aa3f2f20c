/*
 * Hand-written Base64 with the standard alphabet and = padding. encode packs each 3 bytes into
 * four 6-bit indexes into ALPHABET, and decode reverses that through the per-character decode.
 */
package com.drateto.securities.utility;

import java.io.ByteArrayOutputStream;

public class Base64 {
	
	final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	
	/**
	 * '=' maps to 0, so padding adds no bits. Any other character outside the alphabet throws.
	 */
	public int decode(char c) {
		if (c >= 'A' && c <= 'Z')
			return c - 65;
		else if (c >= 'a' && c <= 'z')
			return c - 97 + 26;
		else if (c >= '0' && c <= '9')
			return c - 48 + 26 + 26;
		else if (c == '+')
			return 62;
		else if (c == '/')
			return 63;
		else if (c == '=')
			return 0;
		else
			throw new RuntimeException("unexpected code: " + c);
	}

	public String encode(byte[] buf) {
		return encode(buf, 0, buf.length, null).toString();
	}

	public byte[] decode(String str) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		decode(str, out);
		return out.toByteArray();
	}

	public StringBuffer encode(byte[] buf, int off, int len, StringBuffer out) {
		if (out == null)
			out = new StringBuffer((buf.length * 3) / 2);

		int end = off + len - 3;
		int i = off;
		while (i <= end) {
			int d = (((buf[i] & 0x0ff) << 16) | ((buf[i + 1] & 0x0ff) << 8) | (buf[i + 2] & 0x0ff));
			out.append(ALPHABET[(d >> 18) & 63]);
			out.append(ALPHABET[(d >> 12) & 63]);
			out.append(ALPHABET[(d >> 6) & 63]);
			out.append(ALPHABET[(d) & 63]);
			i += 3;
		}
		// A tail of 1 or 2 bytes is padded: the two bytes "Ma" become "TWE=" and the one byte "M"
		// becomes "TQ==".
		if (i == off + len - 2) {
			int d = ((buf[i] & 0x0ff) << 16) | ((buf[i + 1] & 0x0ff) << 8);
			out.append(ALPHABET[(d >> 18) & 63]);
			out.append(ALPHABET[(d >> 12) & 63]);
			out.append(ALPHABET[(d >> 6) & 63]);
			out.append("=");
		} else if (i == off + len - 1) {
			int d = (buf[i] & 0x0ff) << 16;
			out.append(ALPHABET[(d >> 18) & 63]);
			out.append(ALPHABET[(d >> 12) & 63]);
			out.append("==");
		}
		return out;
	}

	public void decode(String str, ByteArrayOutputStream out) {
		int len = str.length();
		int i = 0;
		while (i < len) {
			// Characters up to space are skipped only between groups. Each four-character group
			// must be contiguous, and a string that ends mid-group throws.
			if (str.charAt(i) <= ' ') {
				i++;
				continue;
			}
			if (i == len)
				break;
			int val = (decode(str.charAt(i)) << 18) + (decode(str.charAt(i + 1)) << 12) + (decode(str.charAt(i + 2)) << 6) + (decode(str.charAt(i + 3)));
			out.write((val >> 16) & 0x0ff);
			// Padding ends decoding: "TWE=" writes 0x4D and 0x61 and then stops, ignoring anything
			// after it.
			if (str.charAt(i + 2) == '=')
				break;
			out.write((val >> 8) & 0x0ff);
			if (str.charAt(i + 3) == '=')
				break;
			out.write((val) & 0x0ff);
			i += 4;
		}
	}
}
