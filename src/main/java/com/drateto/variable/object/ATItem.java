/*
 * Holds one byte array that is allocated with five entries at construction, so it is not null
 * initially.
 */
package com.drateto.variable.object;

public class ATItem {
	public byte[] TechIndicator = new byte[5];
}
