/*
 * Turns the diagram's first text data column into a single numeric line by parsing each entry, and
 * gives the raw text as the tick-bar info. Values are displayed as whole numbers.
 */
package com.drateto.function.classical.td.formula;

public class BargainingChip1 extends BaseFormula{

	private double[][] value;
	
	@Override
	protected String getFormatPattern() {
		return null;
	}
	
	@Override
	public String formatTWStyle(double currentPriceStr) {
		// The cast truncates toward zero, so 12.9 shows as 12 and -3.7 as -3.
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
		return "BargainingChip1";
	}
	
	@Override
	public void setAnalysisCycle(int priceFlag, int[] userDefinedCycle) {
	}
	
	@Override
	public String[] getSearchTickBarInfo(int index) {
		String[] ai4Tab;
		if (diagram != null && diagram.count != 0) {
			ai4Tab = new String[] { diagram.data1[index] };
		} else {
			ai4Tab = null;
		}
		return ai4Tab;
	}
	
	@Override
	public boolean calculate() {
		// A missing or empty diagram clears value and still counts as success. An unparsable entry
		// throws out of calculate, because nothing catches it.
		if (diagram == null || diagram.count == 0) {
			value = null;
			return true;
		}
		value = new double[1][diagram.count];
		for (int i = 0; i < diagram.count; i++) {
			value[0][i] = Double.parseDouble(diagram.data1[i]);
		}
		return true;
	}
}
