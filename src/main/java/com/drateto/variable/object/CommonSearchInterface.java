/*
 * Callbacks that receive an STKItem with its position, one variant also taking a detail object.
 */
package com.drateto.variable.object;

public interface CommonSearchInterface {
	public void onStkItem(STKItem stkItem, int position);
	public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail Pdasn2sid2Detail, int position);
}
