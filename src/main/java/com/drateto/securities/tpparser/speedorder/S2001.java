/*
 * Parser whose row hook returns null for every row, keeping no row data.
 */
package com.drateto.securities.tpparser.speedorder;

import java.util.List;

import org.json.JSONArray;

public class S2001 extends WTmsgParserItem
{
	@Override
	protected RowItem parseRow(JSONArray row, List m_rowKeys)
	{
		return null;
	}
}
