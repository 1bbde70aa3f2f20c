/*
 * Computes a running accumulation/distribution line. Each bar's close position within its high-low
 * range, which runs from -1 to 1, is multiplied by that bar's volume and added to the previous
 * total. calculate fills the single line that getResult and getSearchTickBarInfo read, so it must
 * run after setData and before either of them.
 */
package com.drateto.function.classical.td.formula;

public class AD extends BaseFormula {

	private double[][] value;

	@Override
	protected String getFormatPattern() {
		return "%1.2f";
	}

	@Override
	public String formatTDValue(double value) {
		return format(value);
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
		return "AD";
	}

	@Override
	public void setAnalysisCycle(int priceFlag, int[] userDefinedCycle) {
	}

	@Override
	public String[] getSearchTickBarInfo(int index) {
		String[] ai4Tab = new String[1];
		ai4Tab[0] = "AD:" + String.format("%1.2f", value[0][index]);
		return ai4Tab;
	}

	@Override
	public boolean calculate() {
		try {
			value = new double[1][diagram.count];

			for (int i = 0; i < diagram.count; i++) {
				double mfm;
				// Equal high and low would divide by zero, so such a bar adds nothing. Otherwise,
				// for example, close 11, high 12 and low 8 give (22-20)/4 = 0.5.
				if (diagram.hi[i] != diagram.low[i]) {
					mfm = ((diagram.close[i] * 2 - diagram.hi[i] - diagram.low[i])) / (diagram.hi[i] - diagram.low[i]);
				} else {
					mfm = 0;
				}
				if (i == 0) {
					value[0][i] = mfm * diagram.volume[i];
				} else {
					value[0][i] = value[0][i - 1] + mfm * diagram.volume[i];
				}
			}
			
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
