/*
 * Formats a numeric string with thousands separators and at most two decimals after trimming it.
 * Null or blank input gives "", and text that BigDecimal cannot parse comes back unchanged.
 */
package com.drateto.securities.vote.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 權數顯示格式：整數部分加上千分位，如 1234567 顯示為 1,234,567；不是數字時原樣傳回
 */
public class WeightFormat {

	public static String getNewFormat(String value) {
		if (value == null || value.trim().length() == 0) {
			return "";
		}
		try {
			// Example: "1234.567" gives "1,234.57" and "  1000 " gives "1,000".
			return new DecimalFormat("#,##0.##").format(new BigDecimal(value.trim()));
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
