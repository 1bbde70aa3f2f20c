/*
 * Follows the paged shape of SpPdasn2sid2 without inheriting from it, adding a centre tab count,
 * two Bundles of option data and a list of group names.
 */
package com.drateto.variable.object;

import android.os.Bundle;

import java.util.ArrayList;

public class SpPdasn2sid2Interrelated
{
	/** 目前的TAB */
	public String currentTab;
	/**
	 * 第一层TAB个数
	 */
	public String leftTabCount;
	/**
	 * 第二层TAB个数
	 */
	public String centerTabCount;
	/**
	 * 第三层TAB个数
	 */
	public String rightTabCount;
	/**
	 * 總每頁筆數
	 */
	public int everyPageCount;
	/**
	 * 总页数
	 */
	public int totalPage;

	/**
	 * Both Bundles are null until assigned, and nothing here keeps their entries in step with
	 * optionGroupName.
	 */
	public Bundle optionChildDataName;

	public Bundle optionChildDataCode;

	public ArrayList<SpPdasn2sid2Detail> dataArray; // 证券代码列表
	public ArrayList<String> optionGroupName;
}
