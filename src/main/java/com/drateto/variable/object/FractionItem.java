/*
 * Holds three strings, left, up and down, each starting empty rather than null.
 */
package com.drateto.variable.object;

public class FractionItem {
	public String left = "";
	public String up = "";
	public String down = "";

}
