package com.drateto.variable.object;

/**
 * Type is capitalized like a field elsewhere; its text marks a buy or a sell quote.
 */
public class SpPdasn2sid2Detail
{
	/** 证券代码 */
	public String code;
	/** 证券名称 */
	public String name;
	/** 市场别 */
	public String marketType;
	/** 日期 */
	public String date;
	/** 叫買/叫賣 */
	public String Type;
}
