/*
 * Maps the limit-up and limit-down quote flags to their raw strings; value() returns the string
 * that quote data is compared with.
 */
package com.drateto.securities.object.speedorder;

/**
 * 報價的漲跌停旗標（STKItem.upDnFlag 的值）："*" 漲停, "/" 跌停
 */
public enum UpDnFlag {
	LIMIT_UP("*"), LIMIT_DOWN("/");

	private final String value;

	UpDnFlag(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
