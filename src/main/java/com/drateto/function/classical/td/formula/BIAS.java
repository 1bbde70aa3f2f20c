/*
 * Computes three lines giving the percentage deviation of the close from its moving average, with
 * periods 5, 10 and 20 by default. setAnalysisCycle clamps user periods into the range 1 to 300
 * before calculate loops over them. value is then read by getResult and getSearchTickBarInfo.
 */
package com.drateto.function.classical.td.formula;

public class BIAS extends BaseFormula {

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
		return 3;
	}

	@Override
	public String getName() {
		return "BIAS";
	}

	@Override
	public void setAnalysisCycle(int priceFlag, int[] userDefinedCycle) {
		if (userDefinedCycle == null) {
			cycle = new int[] { 5, 10, 20 };
		} else {
			cycle = userDefinedCycle;
			// Clamping writes into the caller's own array, because cycle is that same array. A
			// period of 0 becomes 1, and 500 becomes 300.
			for (int i = 0; i < userDefinedCycle.length; i++) {
				if (userDefinedCycle[i] <= 0) {
					cycle[i] = 1;
				}
				if (userDefinedCycle[i] > 300) {
					cycle[i] = 300;
				}
			}
		}
	}

	@Override
	public String[] getSearchTickBarInfo(int index) {
		String[] ai4Tab = new String[3];
		ai4Tab[0] = cycle[0] + ":" + String.format("%1.3f", value[0][index]);
		ai4Tab[1] = cycle[1] + ":" + String.format("%1.3f", value[1][index]);
		ai4Tab[2] = cycle[2] + ":" + String.format("%1.3f", value[2][index]);

		return ai4Tab;
	}

	@Override
	public boolean calculate() {
		try {
			value = new double[3][diagram.count];
			// The loop runs over cycle.length, so a cycle with more than three periods indexes
			// past value's three rows and makes calculate return false.
			for (int interval = 0; interval < cycle.length; interval++) {
				// Filling starts at the index equal to the period, so indexes 0 to period-1 stay
				// 0. Each window is close i plus the period-1 closes before it.
				for (int i = cycle[interval]; i < diagram.count; i++) {
					double mtmSum = 0;
					int mtmCount = 0;
					for (int j = i; j > i - cycle[interval]; j--) {
						mtmSum += diagram.close[j];
						mtmCount++;
					}
					double mtmAvg = mtmSum / mtmCount;
					// A zero average gives 0. Otherwise, close 11 against an average of 10 gives
					// 10 (percent).
					if (mtmAvg == 0) {
						value[interval][i] = 0;
					} else {
						value[interval][i] = (diagram.close[i] - mtmAvg) * 100 / mtmAvg;
					}
				}
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
}
