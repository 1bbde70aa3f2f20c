/*
 * Its one method matches Activity.setRequestedOrientation(int), so an Activity implementing this
 * interface satisfies it directly.
 */
package com.drateto.function.classical;

public interface IDiagramV1EventListener {
	
	public void setRequestedOrientation(int requestedOrientation);
}
