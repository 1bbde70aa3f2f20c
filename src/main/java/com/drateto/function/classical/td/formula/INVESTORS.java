package com.drateto.function.classical.td.formula;

/**
 * Exposes two series sent by the server instead of computing one. Each bar's data1 string is
 * parsed into the legal line and each data2 string into the investors line. Both arrays are
 * rebuilt on every calculate. getSearchTickBarInfo returns the raw strings, not the parsed values.
 */
public class INVESTORS extends BaseFormula{

	private double[][] investors;
	private double[][] legal;
	
	/**
	 * 投資家：法人線的值在 diagram.data1，大戶或散戶線的值在 diagram.data2 (每根K棒一筆)，不需週期。
	 */
	@Override
	public boolean calculate() {
		// No data counts as success with a null result, not as failure.
		if (diagram == null || diagram.count == 0 || diagram.data1 == null || diagram.data2 == null) {
			investors = null;
			legal = null;
			return true;
		}
		legal = new double[1][diagram.count];
		investors = new double[1][diagram.count];
		for (int i = 0; i < diagram.count; i++) {
			// A string that is not a number throws NumberFormatException out of calculate, since
			// nothing here catches it; data1 and data2 need at least count entries.
			legal[0][i] = Double.parseDouble(diagram.data1[i]);
			investors[0][i] = Double.parseDouble(diagram.data2[i]);
		}
		return true;
	}
	
	@Override
	protected String getFormatPattern() {
		return null;
	}
	
	@Override
	public String formatTWStyle(double currentPriceStr) {
		// The cast truncates toward zero, so 12.9 shows as 12 and -12.9 as -12.
		return Integer.toString((int) currentPriceStr);
	}
	
	/**
	 * 0: 大戶或散戶線，1: 法人線
	 */
	@Override
	public double[][] getResult(int lineNumber) {
		// Any index other than 1 returns the investors line.
		return lineNumber == 1 ? legal : investors;
	}
	
	@Override
	public int[] getAnalysisCycle() {
		return new int[] { 0 };
	}
	
	@Override
	public void setAnalysisCycle(int priceFlag, int[] userDefinedCycle) {
	}
	
	@Override
	public int getLineCount() {
		return 1;
	}
	
	@Override
	public String getName() {
		return "INVESTORS";
	}
	
	@Override
	public String[] getSearchTickBarInfo(int index) {
		if (diagram != null && diagram.count != 0 && diagram.data1 != null && diagram.data2 != null) {
			return new String[] { diagram.data1[index], diagram.data2[index] };
		}
		return null;
	}
}
