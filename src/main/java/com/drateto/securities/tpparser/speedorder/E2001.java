/*
 * Parser item whose parseRow returns null for any row.
 */
package com.drateto.securities.tpparser.speedorder;

import java.util.List;

import org.json.JSONArray;

public class E2001 extends WTmsgParserItem {

	@Override
	protected RowItem parseRow(JSONArray jArray, List titles) {
		return null;
	}

}
