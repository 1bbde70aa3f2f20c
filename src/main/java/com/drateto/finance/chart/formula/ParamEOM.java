/*
 * Defines the EOM setting as one Param.Item passed to NewParam, with 1, the VALUE_NUMBER_1 label
 * and 14 given twice; the key is overridden here.
 */
package com.drateto.finance.chart.formula;

/**
 * 新EOM參數
 */
public class ParamEOM extends NewParam {

    private String KEY = "ParamEOM";

    /**
     * These arrays and SIZE repeat the item's numbers and label.
     */
    public int[] defaultValues = { 14 };

    public String[] hints = { messageProperties3.getProperty("VALUE_LIMIT_INT") };

    public String names[] = { messageProperties3.getProperty("VALUE_NUMBER_1") };

    public int[] values = { 14 };

    public static final int SIZE = 1;
    
    public ParamEOM() {
		super(
		    new Param.Item[] {
		        new Param.Item(1, messageProperties3.getProperty("VALUE_NUMBER_1"), 14, 14)});
	}
    
    @Override
    public String getKEY() {
        return KEY;
    }
    
}
