/*
 * Message parser whose parseRow returns null for every row, so no row fields are read.
 */
package com.drateto.securities.tpparser.speedorder;

import java.util.List;

import org.json.JSONArray;

public class F2001 extends WTmsgParserItem<RowItem>{

	@Override
	protected RowItem parseRow(JSONArray keys, List<String> values) {
		return null;
	}

}
