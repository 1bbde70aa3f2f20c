/*
 * Pairs a date with a list of ADJornalItem entries and has no behaviour of its own.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 庫藏股買回(一次)，項目為名稱與內容。
 */
public class NativeBuyTreasuryStockObject {
	public String date;
	public ArrayList<ADJornalItem> item;
}
