/*
 * Computes three simple moving averages of the close, one for each period in cycle, and formats
 * them for the tick-bar display. setAnalysisCycle must be called before calculate and
 * getSearchTickBarInfo, because both index cycle. calculate fills value, and getResult returns all
 * of it whatever line number is asked for.
 */
package com.drateto.function.classical.td.formula;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

public class ADV extends BaseFormula {

	private int[] cycle;
	private double[][] value;

	@Override
	protected String getFormatPattern() {
		return "%1.2f";
	}

	@Override
	public String formatTDValue(double value) {
		return formatTWStyle(value);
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
		return "ADV";
	}

	@Override
	public void setAnalysisCycle(int priceFlag, int[] userDefinedCycle) {
		// Without a user cycle, priceFlag 5 and priceFlag 6 each pick their own periods, and any
		// other flag uses 5, 10 and 22. A user array is kept by reference as given.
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

		String format = "%1.2f";
		// For codes containing the OSF code, the decimal count comes from the diagram's scale, so
		// scale 4 gives %1.4f.
		if (CommonUtility.containIdCode(diagram.idCode, STKItem.OSF_CODE)) {
			format = "%1." + getScale() + "f";
		}

		ai4Tab[0] = cycle[0] + "T:" + String.format(format, value[0][index]);
		ai4Tab[1] = cycle[1] + "T:" + String.format(format, value[1][index]);
		ai4Tab[2] = cycle[2] + "T:" + String.format(format, value[2][index]);

		return ai4Tab;
	}

	@Override
	public boolean calculate() {
		try {
			value = new double[getLineCount()][diagram.count];
			for (int i = 0; i < getLineCount(); i++) {
				// point is the first index with a full window, so period 3 first fills index 2
				// with the mean of closes 0 to 2. Earlier indexes stay 0.
				int point = cycle[i] - 1;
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
				} else if (point == 0) {
					for (int j = point; j < diagram.count; j++) {
						value[i][j] = diagram.close[j];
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
