/*
 * Parses the diagram's second text data column into one numeric line and returns the raw text as
 * the tick-bar info. Values are displayed as whole numbers by truncation.
 */
package com.drateto.function.classical.td.formula;

public class BargainingChip2 extends BaseFormula{

	private double[][] value;
	
	@Override
	protected String getFormatPattern() {
		return null;
	}
	
	@Override
	public String formatTWStyle(double currentPriceStr) {
		return Integer.toString((int) currentPriceStr);
	}
	
	@Override
	public double[][] getResult(int lineNumber) {
		return value;
	}
	
	@Override
	public int[] getAnalysisCycle() {
		return null;
	}
	
	@Override
	public int getLineCount() {
		return 1;
	}
	
	@Override
	public String getName() {
		return "BargainingChip2";
	}
	
	@Override
	public void setAnalysisCycle(int priceFlag, int[] userDefinedCycle) {
	}
	
	@Override
	public String[] getSearchTickBarInfo(int index) {
		String[] ai4Tab;
		// Also checks for a missing data2 array and returns null instead of indexing it.
		if (diagram == null || diagram.data2 == null || diagram.count == 0) {
			ai4Tab = null;
		} else {
			ai4Tab = new String[] { diagram.data2[index] };
		}
		return ai4Tab;
	}
	
	@Override
	public boolean calculate() {
		// Empty input clears value and reports success. data2 itself is not checked here, so a
		// null column with a count above zero throws.
		if (diagram == null || diagram.count == 0) {
			value = null;
			return true;
		}
		value = new double[1][diagram.count];
		for (int i = 0; i < diagram.count; i++) {
			value[0][i] = Double.parseDouble(diagram.data2[i]);
		}
		return true;
	}
}
