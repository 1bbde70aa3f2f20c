/*
 * Computes two ratio lines, with periods 13 and 26 by default. Over a window, it compares each
 * bar's high above the previous close with the previous close above the bar's low. calculate needs
 * cycle from setAnalysisCycle, and it fills value for getResult and getSearchTickBarInfo.
 */
package com.drateto.function.classical.td.formula;

public class BR extends BaseFormula {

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
		return "BR";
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
			double[] sum = new double[2];
			for (int interval = 0; interval < cycle.length; interval++) {
				// Starting at period+1 keeps j-1 in range. The window covers bars i-period+1 to i,
				// each paired with the close before it.
				for (int i = cycle[interval] + 1; i < diagram.count; i++) {
					sum[0] = 0;
					sum[1] = 0;
					for (int j = i; j > i - cycle[interval]; j--) {
						sum[0] += diagram.hi[j] - diagram.close[j - 1];
						sum[1] += diagram.close[j - 1] - diagram.low[j];
					}
					// A zero denominator sum yields 0. Otherwise, sums of 6 and 3 give 2, with no
					// factor of 100.
					if (sum[1] == 0) {
						value[interval][i] = 0;
					} else {
						value[interval][i] = sum[0] / sum[1];
					}
				}
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
}
