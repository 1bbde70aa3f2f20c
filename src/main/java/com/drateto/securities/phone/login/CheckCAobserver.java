/*
 * Single callback used to check certificate status after login.
 */
package com.drateto.securities.phone.login;

/**
 * 登入後檢查憑證狀態
 */
public interface CheckCAobserver {
	void checkCAStatus();
}
