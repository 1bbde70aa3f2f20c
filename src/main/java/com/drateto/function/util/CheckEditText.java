/*
 * Validates text typed into a field against a byte-length limit and a regular expression, keeping
 * all state in static fields shared by every caller. editTextFilter returns the last accepted text
 * when input fails. filterAndShowDialog disables the OK button, recolours the field and shows an
 * alert on the first failure; after the alert is dismissed, the first failing text is stored and
 * returned for each later failure until valid input clears the error state.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckEditText {
	public static String oldText = "";
	public static String oldErrorTxt;
	public static boolean isError;

	public static String editTextFilter(String text, String length,
			String regular) {
		// Empty input passes straight through and does not replace oldText.
		if (TextUtils.isEmpty(text))
			return text;
		if (!isSafeWord(text, length, regular))
			return oldText;
		else {
			oldText = text;
			return text;
		}
	}

	public static String filterAndShowDialog(final Activity activity,
			EditText editText, ImageView okBtn, String text, String length,
			String regular, String okColor, String errorColor) {

		String editString = text;
		if (!isSafeWord(editString, length, regular)) {
			
			okBtn.setEnabled(false);
			if (isError) {
				// oldErrorTxt starts as null and is reset to "" by valid input; either state
				// stores the current text as the one to keep returning.
				if (TextUtils.isEmpty(oldErrorTxt)) {
					oldErrorTxt = editString;
					return editString;
				} else {
					return oldErrorTxt;
				}
			} else {
	
				DialogUtility.showSimpleAlertDialog(
						activity,
						"輸入限制「英、數、國字」，最多30字元，與不可輸入特殊符號。",
						new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isError = true;
								dialog.dismiss();
							}
						}).show();
				editText.setTextColor(SkinUtility.getColor(errorColor));
				return editString;
			}
		} else {
			clearErrorTxt();
			okBtn.setEnabled(true);
			isError = false;
			editText.setTextColor(SkinUtility.getColor(okColor));
			return editString;
		}
	}

	/**
	 * Length is counted in bytes of each code point's value rather than in characters; size must
	 * parse as an int, or parseInt throws.
	 */
	public static boolean isSafeWord(String editString, String size,
			String regular) {
		int realLength = 0;

		// Indexing advances by code point, so a surrogate pair is counted once for the full
		// code point.
		for (int i = 0; i < editString.length();) {
			int strHex = Character.codePointAt(editString, i);
			i += Character.charCount(strHex);
			// Counts the non-zero byte positions by shifting 8 bits at a time: 'A' (0x41) counts
			// 1, 0x4E2D counts 2, and a code point above 0xFFFF counts 3.
			while (strHex > 0) {
				realLength += 1;
				strHex = strHex >> 8;
			}
		}
		if (realLength > Integer.parseInt(size)) {
			return false;
		} else {
			// The pattern is compiled on each call, and matches() requires the whole string to
			// match, not just a part of it.
			Pattern pattern = Pattern.compile(regular);
			Matcher matcher = pattern.matcher(editString);
			if (!matcher.matches()) {
				return false;
			}
			return true;
		}
	}

	public static void clearOldTxt() {
		oldText = "";
	}

	public static void clearErrorTxt() {
		oldErrorTxt = "";
	}
}
