/*
 * Carries one message string, set at construction and read-only afterwards.
 */
package com.drateto.securities.utility;

public class changeIDEvent{
	private String message = null;

	public changeIDEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
