/*
 * Computes one line that averages three moving averages of the close, with periods 3, 12 and 24 by
 * default, and formats it with three decimals. cycle must hold at least three periods before
 * calculate or getSearchTickBarInfo runs. calculate fills value, which getResult returns.
 */
package com.drateto.function.classical.td.formula;

public class BBI extends BaseFormula {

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
		return 1;
	}

	@Override
	public String getName() {
		return "BBI";
	}

	@Override
	public void setAnalysisCycle(int priceFlag, int[] userDefinedCycle) {
		if (userDefinedCycle == null) {
			cycle = new int[] { 3, 12, 24 };
		} else {
			cycle = userDefinedCycle;
		}
	}

	@Override
	public String[] getSearchTickBarInfo(int index) {
		String[] ai4Tab = new String[3];
		ai4Tab[0] = cycle[0] + "+" + cycle[1] + "+" + cycle[2] + ":" + String.format("%1.3f", value[0][index]);
		ai4Tab[1] = "NO";
		ai4Tab[2] = "NO";

		return ai4Tab;
	}

	@Override
	public boolean calculate() {
		try {
			// Bars below the largest period are never written and keep 0.
			value = new double[1][diagram.count];
			double[] sum = new double[3];
			// Starts at the largest period, so every period has its average before the sum.
			for (int i = Math.max(cycle[0], Math.max(cycle[1], cycle[2])); i < diagram.count; i++) {
				// The sums are reset for each bar because the same array is reused on every pass.
				sum[0] = 0;
				sum[1] = 0;
				sum[2] = 0;
				// Each average covers the closes before bar i, not bar i itself. For period 3 at i
				// = 24, it averages closes 21 to 23.
				if (cycle[0] > 0 && i >= cycle[0]) {
					for (int j = i - 1; j >= i - cycle[0]; j--) {
						sum[0] += diagram.close[j];
					}
					sum[0] = sum[0] / cycle[0];
				}
				if (cycle[1] > 0 && i >= cycle[1]) {
					for (int j = i - 1; j >= i - cycle[1]; j--) {
						sum[1] += diagram.close[j];
					}
					sum[1] = sum[1] / cycle[1];
				}
				if (cycle[2] > 0 && i >= cycle[2]) {
					for (int j = i - 1; j >= i - cycle[2]; j--) {
						sum[2] += diagram.close[j];
					}
					sum[2] = sum[2] / cycle[2];
				}
				// Divides by 3; e.g. averages 10, 11, 12 give 11.
				value[0][i] = (sum[0] + sum[1] + sum[2]) / 3;
			}

		} catch (Exception ex) {
			return false;
		}
		return true;
	}
}
