package com.drateto.variable.object;

public class ADMTItem
{
	/**
	 * Every field starts as an empty string, so reading an unset item never yields null.
	 */
	public String i = ""; //index
	public String n = ""; //maincode
	public String r = ""; //relate code
	public String s = ""; //stock valume
	public String m = ""; //match valume
	public String d = ""; //diff valume
	public String updn = "";
}
