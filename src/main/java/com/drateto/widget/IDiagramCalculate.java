/*
 * Two no-argument callbacks for vertex and time calculation, so implementers keep inputs and
 * results in their own state.
 */
package com.drateto.widget;

public interface IDiagramCalculate {
	void calculateVertex();
	void calculateTime();
}
