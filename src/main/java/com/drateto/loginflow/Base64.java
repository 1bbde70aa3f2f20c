package com.drateto.loginflow;

import java.io.ByteArrayOutputStream;

/**
 * 處理Base64轉換
 *
 */
public class Base64 {
    /**
     * 解碼單一Base64字元
     */
	public int decode(char code) {
	    if (code >= 'A' && code <= 'Z') {
			return (int) code - 'A';
		} else if (code >= 'a' && code <= 'z') {
			return (int) code - 'a' + 26;
		} else if (code >= '0' && code <= '9') {
			return (int) code - '0' + 26 + 26;
		}

		switch (code) {
		case '+':
			return 62;
		case '/':
			return 63;
		case '=':
			return 0;
		default:
			throw new RuntimeException("unexpected code: " + code);
		}
	}

	/**
	 * Translates the specified byte array into Base64 string.
	 *
	 * @param buf the byte array (not null)
	 * @return the translated Base64 string (not null)
	 */
	public String encode(byte[] buf) {
	    return encode(buf, 0, buf.length, null).toString();
	}

	/**
	 * Translates the specified Base64 string into a byte array.
	 *
	 * @param s the Base64 string (not null)
	 * @return the byte array (not null)
	 */
	public byte[] decode(String s) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		decode(s, bos);
		return bos.toByteArray();
	}

	/**
	 * Encodes len bytes of the specified byte array, starting at offset,
	 * into Base64 and appends them to out.
	 *
	 * @param buf the byte array (not null)
	 * @param offset the offset in the byte array from where to start
	 * @param len the number of bytes to encode
	 * @param out the buffer to append to, or null for a new one
	 * @return the buffer holding the encoded string (not null)
	 */
	public StringBuffer encode(byte[] buf, int offset, int len, StringBuffer out) {
	    if (out == null)
	    	out = new StringBuffer(buf.length * 3 / 2);

	    int end = offset + len - 3;
	    int i = offset;
	    while (i <= end) {
	        int d = ((((int) buf[i]) & 0x0FF) << 16) |
	        		((((int) buf[i + 1]) & 0x0FF) << 8) |
	        		(((int) buf[i + 2]) & 0x0FF);

	        out.append(ALPHABET[(d >> 18) & 63]);
	        out.append(ALPHABET[(d >> 12) & 63]);
	        out.append(ALPHABET[(d >> 6) & 63]);
	        out.append(ALPHABET[d & 63]);

	        i += 3;
	    }

	    if (i == offset + len - 2) {
	        int d = ((((int) buf[i]) & 0x0FF) << 16) |
	        		((((int) buf[i + 1]) & 255) << 8);

	        out.append(ALPHABET[(d >> 18) & 63]);
	        out.append(ALPHABET[(d >> 12) & 63]);
	        out.append(ALPHABET[(d >> 6) & 63]);
	        out.append("=");
	    } else if (i == offset + len - 1) {
	        int d = ((((int) buf[i]) & 0x0FF) << 16);

	        out.append(ALPHABET[(d >> 18) & 63]);
	        out.append(ALPHABET[(d >> 12) & 63]);
	        out.append("==");
	    }

	    return out;
	}

	/**
	 * Translates the specified Base64 string into bytes written to bos.
	 *
	 * @param s the Base64 string (not null)
	 * @param bos the stream receiving the decoded bytes (not null)
	 */
	public void decode(String s, ByteArrayOutputStream bos) {
	    int i = 0;

	    int len = s.length();

	    while (true) {
	        while (i < len && s.charAt(i) <= ' ') {
	        	i++;
	        }

	        if (i == len)
	        	break;

	        int tri = (decode(s.charAt(i)) << 18) +
	        		(decode(s.charAt(i + 1)) << 12) +
	        		(decode(s.charAt(i + 2)) << 6) +
	        		(decode(s.charAt(i + 3)));

	        bos.write((tri >> 16) & 255);
	        if (s.charAt(i + 2) == '=')
	        	break;
	        bos.write((tri >> 8) & 255);
	        if (s.charAt(i + 3) == '=')
	        	break;
	        bos.write(tri & 255);

	        i += 4;
	    }
	}

	/**
	 * 數字字母集
	 */
	static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
}
