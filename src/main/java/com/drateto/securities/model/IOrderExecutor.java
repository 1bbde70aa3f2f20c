/*
 * Declares a single execute call that returns a boolean to its caller.
 */
package com.drateto.securities.model;

public interface IOrderExecutor {
	public boolean execute();
}
