/*
 * One entry holding an up/down flag, code, name and range as strings.
 */
package com.drateto.variable.object;

public class PHotDetail {
	public String upDn;
	public String code;
	public String name;
	public String range;
}
