/*
 * Shared base for the formulas: it holds the DiagramData given to setData and turns values into
 * display text. format chooses fraction-style output, plain String.valueOf for OSF codes, or
 * formatTWStyle. formatTWStyle prints whole values without decimals and formats other values with
 * the subclass's getFormatPattern.
 */
package com.drateto.function.classical.td.formula;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;

@SuppressLint("DefaultLocale")
public abstract class BaseFormula implements IFormula {
	

	protected DiagramData diagram;
	
	/**
	 * Nothing in this class assigns activity; it is only passed to the fraction formatter.
	 */
	private Activity activity;
	
	protected abstract String getFormatPattern();
	

	@Override
	public String format(double currentPriceStr) {
		// setData must be called first, because diagram is dereferenced directly here.
		if (diagram.isFractionStyle) {
			return FinanceFormat.formatOSFPrice(activity, String.valueOf(currentPriceStr), diagram.denominator, -1, null);
		} else {
			if (CommonUtility.containIdCode(diagram.idCode, STKItem.OSF_CODE)) {
				return String.valueOf(currentPriceStr);
			} else {
				return formatTWStyle(currentPriceStr);
			}
		}
	}
	
	@Override
	public String formatTDValue(double currentPriceStr) {
		return formatTWStyle(currentPriceStr);
	}
	
	public String formatTWStyle(double currentPriceStr) {
		if (currentPriceStr == 0) {
			return "0";
		} else {
			int r = (int) currentPriceStr;
			double d = currentPriceStr - r;
			// A whole value like 12.0 prints as 12. A value like 12.5 goes through the pattern, so
			// %1.3f gives 12.500, or through String.valueOf when the pattern is null or blank.
			if (d == 0) {
				return Integer.toString(r);
			} else {
				// 小數
				if (getFormatPattern() == null || getFormatPattern().trim().equals("")) {
					return String.valueOf(currentPriceStr);
				} else {
					return String.format(getFormatPattern(), currentPriceStr);
				}				
			}
		}
	}

	@Override
	public DiagramData getData() {
		return diagram;
	}

	@Override
	public int getDiagramLimitMode() {
		return 0;
	}

	@Override
	public int getScale() {
		return diagram.scale;
	}

	@Override
	public void setData(DiagramData diagramData) {
		this.diagram = diagramData;
	}
}
