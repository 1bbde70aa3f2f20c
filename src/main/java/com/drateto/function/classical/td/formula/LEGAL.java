package com.drateto.function.classical.td.formula;

public class LEGAL extends BaseFormula{

	private double[][] value;
	
	/**
	 * 法人買賣超：數值由電文放在 diagram.data1 (每根K棒一筆)，畫成柱狀與一條線，不需週期。
	 */
	@Override
	public boolean calculate() {
		// No data counts as success with a null result, not as failure.
		if (diagram == null || diagram.count == 0 || diagram.data1 == null) {
			value = null;
			return true;
		}
		value = new double[1][diagram.count];
		for (int i = 0; i < diagram.count; i++) {
			value[0][i] = Double.parseDouble(diagram.data1[i]);
		}
		return true;
	}
	
	@Override
	protected String getFormatPattern() {
		return null;
	}
	
	/**
	 * Values are shown truncated to whole numbers, as the bargaining-chip data are.
	 */
	@Override
	public String formatTWStyle(double currentPriceStr) {
		return Integer.toString((int) currentPriceStr);
	}
	
	/**
	 * TDViewV2 reads the bars from index 2; every index gives the same series.
	 */
	@Override
	public double[][] getResult(int lineNumber) {
		return value;
	}
	
	/**
	 * The series comes from the server as it is, so both offsets that TDViewV2 reads are 0.
	 */
	@Override
	public int[] getAnalysisCycle() {
		return new int[] { 0, 0 };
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
		return "LEGAL";
	}
	
	@Override
	public String[] getSearchTickBarInfo(int index) {
		if (diagram != null && diagram.count != 0 && diagram.data1 != null) {
			return new String[] { diagram.data1[index] };
		}
		return null;
	}
}
