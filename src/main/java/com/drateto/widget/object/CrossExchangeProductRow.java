/*
 * Mutable holder for one row's display strings, colors, push time and selection state.
 * colSelectedIndex and dX start at -1, and all three selection flags start false.
 */
package com.drateto.widget.object;

public class CrossExchangeProductRow {
	public String idCode;
	public String name;
	public String crossBuy;
	public String Buy;
	public String range;
	public String upDnFlag;
	public String upDnPrice;
	public int rangeColor;
	public int BGColor;
	public int ColSelectedBGColor;
	public int RowSelectedBGColor;
	public long lastPushTime;
	public boolean isRowSelected = false;
	public boolean isColSelected = false;
	public boolean isRowAndColSelected = false;
	public boolean isUpdate;
	public int colSelectedIndex=-1;
	public float dX = -1;
}
