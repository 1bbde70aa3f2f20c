/*
 * Computes three simple moving averages of the close, using the periods chosen in
 * setAnalysisCycle, and shows them with two decimals in the tick-bar info. calculate needs cycle
 * to be set first. It fills value, which getResult returns whole for any line number.
 */
package com.drateto.function.classical.td.formula;

public class AFTER_HOURS_1 extends BaseFormula {

	private int[] cycle;
	private double[][] value;

	@Override
	protected String getFormatPattern() {
		return null;
	}

	/**
	 * Overrides the base format so values always print with two decimals, whatever the diagram's
	 * fraction style or code.
	 */
	@Override
	public String format(double value) {
		return String.format("%1.2f", value);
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
		return 3;
	}

	@Override
	public String getName() {
		return "AFTER_HOURS_1";
	}

	@Override
	public void setAnalysisCycle(int priceFlag, int[] userDefinedCycle) {
		if (userDefinedCycle == null) {
			if (priceFlag == 5) {
				cycle = new int[] { 4, 8, 13 };
			} else if (priceFlag == 6) {
				cycle = new int[] { 3, 6, 12 };
			} else {
				cycle = new int[] { 5, 10, 22 };
			}
		} else {
			cycle = userDefinedCycle;
		}
	}

	@Override
	public String[] getSearchTickBarInfo(int index) {
		String[] ai4Tab = new String[3];
		ai4Tab[0] = cycle[0] + "T:" + String.format("%1.2f", value[0][index]);
		ai4Tab[1] = cycle[1] + "T:" + String.format("%1.2f", value[1][index]);
		ai4Tab[2] = cycle[2] + "T:" + String.format("%1.2f", value[2][index]);

		return ai4Tab;
	}

	@Override
	public boolean calculate() {
		try {
			value = new double[3][diagram.count];
			for (int i = 0; i < getLineCount(); i++) {
				int point = cycle[i] - 1;
				// Only periods of 2 or more produce values, so a period of 1 leaves its line all
				// zeros. Period 4 first fills index 3 with the mean of closes 0 to 3, and the
				// indexes before it stay 0.
				if (point > 0) {
					for (int j = point; j < diagram.count; j++) {
						float mtmSum = 0;
						int mtmCount = 0;
						for (int k = 0; k < cycle[i]; k++) {
							mtmSum += diagram.close[j - k];
							mtmCount++;
						}
						value[i][j] = mtmSum / mtmCount;
					}
				}
			}

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}
}
