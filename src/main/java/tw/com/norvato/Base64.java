/*
 * Thin static wrappers over spongycastle's Base64 codec, plus a line-wrapped text form that
 * decodeLines turns back into bytes once all whitespace is removed.
 */
package tw.com.norvato;

/**
 * Base64 編解碼；encodeLines 每 76 字元換行（\r\n），decodeLines 忽略空白與換行
 */
public class Base64 {
	private static final int LINE_LENGTH = 76;

	public static byte[] encode(byte[] data) {
		return org.spongycastle.util.encoders.Base64.encode(data);
	}

	public static byte[] decode(String s) {
		return org.spongycastle.util.encoders.Base64.decode(s);
	}

	public static String encodeLines(byte[] data) {
		String text = new String(org.spongycastle.util.encoders.Base64.encode(data));
		StringBuilder sb = new StringBuilder();
		// Steps by 76 and clamps the end, so 100 encoded characters give lines of 76 and 24. Every
		// line, the last one included, ends in CRLF, and empty input yields an empty string.
		for (int i = 0; i < text.length(); i += LINE_LENGTH) {
			sb.append(text, i, Math.min(text.length(), i + LINE_LENGTH)).append("\r\n");
		}
		return sb.toString();
	}

	public static byte[] decodeLines(String s) {
		return decode(s.replaceAll("\\s", ""));
	}
}
