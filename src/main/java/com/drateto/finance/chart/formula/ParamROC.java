/*
 * Supplies a one-item NewParam set, built from the VALUE_NUMBER message, reported under key
 * ParamROC.
 */
package com.drateto.finance.chart.formula;

public class ParamROC extends NewParam {
	private String KEY = "ParamROC";

	public ParamROC() {
		super(new Item[] {
				new Item(1, messageProperties3.getProperty("VALUE_NUMBER"), 12, 12)
		});
	}

	@Override
	public String getKEY() {
		return KEY;
	}

}
