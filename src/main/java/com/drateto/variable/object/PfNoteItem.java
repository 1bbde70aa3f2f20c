/*
 * One note entry, and every field in it is a plain string.
 */
package com.drateto.variable.object;

public class PfNoteItem {
	public String name;
	public String code;
	public String nno;
	public String time;
	public String note;
}
