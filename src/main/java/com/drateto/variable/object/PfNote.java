/*
 * A paged note list: a title, paging values as strings, and its note items.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class PfNote {
	public String title;
	public String page;
	public String page_cnts;
	public String page_size;
	public ArrayList<PfNoteItem> list;
}
