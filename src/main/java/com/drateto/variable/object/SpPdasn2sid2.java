/*
 * Holds one page of a paged list: current tab, market type, page size, page total and
 * SpPdasn2sid2Detail rows.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class SpPdasn2sid2
{
/** 目前的TAB */
	public String currentTab;
/** 目前市场别 */
	public String marketType;
/** 總每頁筆數 */
	public int    everyPageCount;
	
	/**
	 * Tab counts are strings, while page size and total are ints, so the counts need parsing
	 * before any arithmetic.
	 */
	public String leftTabCount;
	
	public String rightTabCount;
/** 总页数 */
	public int totalPage;
	
	public ArrayList<SpPdasn2sid2Detail> dataArray;
}
