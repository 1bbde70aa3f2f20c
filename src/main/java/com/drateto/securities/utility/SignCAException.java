/*
 * Checked exception with a fixed message, thrown when certificate signing fails.
 */
package com.drateto.securities.utility;

/**
 * 憑證簽章失敗（憑證不存在、密碼錯誤或簽章元件錯誤）
 */
public class SignCAException extends Exception {
	private static final long serialVersionUID = 1L;

	public SignCAException() {
		super("CA sign failed");
	}
}
