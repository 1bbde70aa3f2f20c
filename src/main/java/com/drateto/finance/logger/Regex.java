package com.drateto.finance.logger;

/**
 * A pattern and its replacement, applied to telegrams by Log.printTelegram.
 */
public class Regex {
	private String src;
	private String des;

	public Regex(String src, String des) {
		this.src = src;
		this.des = des;
	}

	public String src() {
		return src;
	}

	public String des() {
		return des;
	}
}
