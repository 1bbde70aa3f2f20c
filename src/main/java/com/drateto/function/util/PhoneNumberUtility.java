/*
 * Validates mobile phone number text with a single static regular-expression check and keeps no
 * state.
 */
package com.drateto.function.util;

/**
 * 手機號碼檢查
 */
public class PhoneNumberUtility {

	/**
	 * 台灣手機號碼：09 開頭共 10 碼數字，例如 0912345678；前後空白不算
	 */
	public static boolean checkMobilePhoneNumber(String phoneNumber) {
		return phoneNumber != null && phoneNumber.trim().matches("09\\d{8}");
	}
}
