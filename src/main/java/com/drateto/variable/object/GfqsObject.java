/*
 * Holds a content string plus a row list that the constructor creates empty.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class GfqsObject {
	public String content;

	public ArrayList<String> rowData;

	public GfqsObject() {
		rowData = new ArrayList<String>();
	}

}
