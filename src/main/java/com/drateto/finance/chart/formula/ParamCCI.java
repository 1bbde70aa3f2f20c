/*
 * Defines the CCI settings as four Param.Item entries passed to NewParam, each with 1, a label,
 * and the number 3, 6, 12 or 24 given twice; only the key is defined here.
 */
package com.drateto.finance.chart.formula;

/**
 * 新CCI參數
 */
public class ParamCCI extends NewParam {
	
	private String KEY = "ParamCCI";
	
	/**
	 * 建構子
	 */
	public ParamCCI() {
		// Items are listed in row order, so VALUE_NUMBER_1 is row 0.
		super(
		    new Param.Item[] {
		        new Param.Item(1, messageProperties3.getProperty("VALUE_NUMBER_1"), 3, 3),
		        new Param.Item(1, messageProperties3.getProperty("VALUE_NUMBER_2"), 6, 6),
		        new Param.Item(1, messageProperties3.getProperty("VALUE_NUMBER_3"), 12, 12),
		        new Param.Item(1, messageProperties3.getProperty("VALUE_NUMBER_4"), 24, 24)});
	}
	
    @Override
    public String getKEY() {
        return KEY;
    }
}
