/*
 * List adapter base holding items together with a parallel list of checked flags. Each mutator
 * keeps both lists the same length and index-aligned, then calls notifyDataSetChanged. Item ids
 * equal positions, and subclasses supply the views.
 */
package com.drateto.finance.chart.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class DratetoAdapter<E> extends BaseAdapter {

	protected ArrayList<E> items = new ArrayList<E>();
	protected ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();

	public void addItem(E item) {
		items.add(item);
		checkedStates.add(false);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public E getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isChecked(int position) {
		return checkedStates.get(position).booleanValue();
	}

	/**
	 * Removes the first equal item. For an item not in the list, indexOf returns -1 and remove
	 * throws IndexOutOfBoundsException.
	 */
	public void removeItem(E item) {
		int index = items.indexOf(item);
		items.remove(index);
		checkedStates.remove(index);
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<E> list) {
		// Adopts the caller's list without copying and resets checkedStates to one false entry per item.
		items = list;
		checkedStates.clear();
		for (int i = 0; i < list.size(); i++) {
			checkedStates.add(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Copies the array's elements into the existing list, so later changes to the array are not
	 * seen. Every flag starts false.
	 */
	public void setItems(E[] items) {
		this.items.clear();
		checkedStates.clear();
		for (E item : items) {
			this.items.add(item);
			checkedStates.add(false);
		}
		notifyDataSetChanged();
	}

}
