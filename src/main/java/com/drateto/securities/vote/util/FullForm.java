/*
 * Maps each char on its own, so the length is unchanged; null input gives "".
 */
package com.drateto.securities.vote.util;

/**
 * 半形字元轉全形（候選人姓名、機關名稱以全形送出）：ASCII 可見字元轉成對應的全形字，空白轉成全形空白
 */
public class FullForm {

	public static String getFullFormWord(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			if (c == ' ') {
				sb.append('\u3000');
			} else if (c >= '!' && c <= '~') {
				// E.g. 'A' (0x41) plus 0xFEE0 gives U+FF21, the full-width A.
				sb.append((char) (c + 0xFEE0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
