/*
 * Device kinds numbered 1 to 3, with checks on that number.
 */
package com.drateto.securities.object;

public enum Device {
	phone(1), pad(2), tv(3);

	private int value;

	private Device(int v) {
		this.value = v;
	}

	public boolean isPad() {
		return this.value == 2;
	}

	public boolean isPhone() {
		return this.value == 1;
	}

	/**
	 * True for pad (2) and tv (3).
	 */
	public boolean supportPad() {
		return this.value >= 2;
	}
}
