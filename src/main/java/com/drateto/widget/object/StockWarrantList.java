/*
 * Wraps an ArrayList of StockWarrant with indexed access, per-row accessors for the display
 * fields, in-place sorting through WarrantDataComparator, and a clone that lets callers sort or
 * add to a copy without disturbing the original order.
 */
package com.drateto.widget.object;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 權證列表(一頁的 StockWarrant)，可依欄位排序
 */
public class StockWarrantList implements Cloneable {

	private ArrayList<StockWarrant> warrants = new ArrayList<StockWarrant>();

	public void add(StockWarrant warrant) {
		warrants.add(warrant);
	}

	public StockWarrant get(int index) {
		// This accessor and the per-index accessors below go through ArrayList.get, so an
		// out-of-range index throws.
		return warrants.get(index);
	}

	public int getSize() {
		return warrants.size();
	}

	/**
	 * 權證名稱(發行券商)
	 */
	public String getWarrantNameAtIndex(int index) {
		return warrants.get(index).getmDelar();
	}

	/**
	 * 分兩行顯示的權證名稱
	 */
	public String getWarrantName2AtIndex(int index) {
		return warrants.get(index).getmDelar2();
	}

	/**
	 * 認購/認售
	 */
	public String getTypeAtIndex(int index) {
		return warrants.get(index).getmType();
	}

	/**
	 * @param sortColumn StockWarrant 的 KEY_ 欄位
	 * @param order WarrantDataComparator.ASCENDENT 或 DESCENDENT
	 */
	public void sortWarrantData(int sortColumn, int order) {
		// Sorts this list in place. Collections.sort is stable, so warrants with equal keys keep
		// their current relative order.
		Collections.sort(warrants, new WarrantDataComparator(sortColumn, order));
	}

	/**
	 * 複製一份列表(內含的 StockWarrant 共用)
	 */
	@Override
	public StockWarrantList clone() {
		StockWarrantList list = new StockWarrantList();
		// A new ArrayList, so adding to or sorting the copy leaves this list's order unchanged.
		list.warrants = new ArrayList<StockWarrant>(warrants);
		return list;
	}
}
