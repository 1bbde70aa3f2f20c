/*
 * Computes two ratio lines, with periods 13 and 26 by default. Over each window it divides the sum
 * of high minus open by the sum of open minus low and multiplies by 100. setAnalysisCycle must run
 * before calculate and getSearchTickBarInfo, and the third tick-bar entry is always "NO".
 */
package com.drateto.function.classical.td.formula;

public class AR extends BaseFormula {

	private int[] cycle;
	private double[][] value;

	@Override
	protected String getFormatPattern() {
		return "%1.3f";
	}

	@Override
	public double[][] getResult(int lineNumber) {
		return value;
	}
	
	@Override
	public int[] getAnalysisCycle() {
		return cycle;
	}
	
	@Override
	public int getLineCount() {
		return 2;
	}
	
	@Override
	public String getName() {
		return "AR";
	}
	
	@Override
	public void setAnalysisCycle(int priceFlag, int[] userDefinedCycle) {
		if (userDefinedCycle == null) {
			cycle = new int[] { 13, 26 };
		} else {
			cycle = userDefinedCycle;
		}
	}
	
	@Override
	public String[] getSearchTickBarInfo(int index) {
		String[] ai4Tab = new String[3];
		ai4Tab[0] = cycle[0] + ":" + String.format("%1.3f", value[0][index]);
		ai4Tab[1] = cycle[1] + ":" + String.format("%1.3f", value[1][index]);
		ai4Tab[2] = "NO";
		
		return ai4Tab;
	}
	
	@Override
	public boolean calculate() {
		try {
			value = new double[2][diagram.count];
			
			for (int interval = 0; interval < getLineCount(); interval++) {
				int point = cycle[interval] - 1;
				// Windows start at index period-1, and earlier bars stay 0. For example, a window
				// with AP 6 and BP 4 gives 6*100/4 = 150.
				if (point > 0) {
					for (int j = point; j < diagram.count; j++) {
						double AP = 0;
						double BP = 0;
						for (int k = 0; k < cycle[interval]; k++) {
							AP += diagram.hi[j - k] - diagram.open[j - k];
							BP += diagram.open[j - k] - diagram.low[j - k];
						}
						// A zero BP sum yields 0 rather than a division by zero.
						if (BP == 0) {
							value[interval][j] = 0;
						} else {
							value[interval][j] = AP * 100 / BP;
						}
					}
				}
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
}
