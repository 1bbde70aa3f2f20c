/*
 * Receives updated string lists, with or without descriptions, and exposes result codes and names.
 */
package com.drateto.function.object;

public interface IItemsObserver {
	public void updateList(String[] value);
	public void updateList(String[] value, String[] description);

	public String[] getResultCodes();
	public String[] getResultNames();
}
