/*
 * Callbacks for a refresh with keyword and type, and for raw input.
 */
package com.drateto.function.object;

public interface TVAddStockSoftBoardInterface {
	public void onRefresh(String keyWord, String type);
	public void onUserInput(String input);
}
