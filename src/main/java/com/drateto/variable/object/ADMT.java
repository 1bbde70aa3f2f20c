/*
 * Response holder with a list of ADMTItem rows plus msg and code status strings.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ADMT
{
	public ArrayList<ADMTItem> item;
	public String msg;
	public String code;
}
