package com.drateto.securities.widget.datetimepicker;

/**
 *  Wheel adapter interface.
 */
public interface WheelAdapter {

	/**
	 * Returns items count
	 * 
	 * @return the items count
	 */
	public int getItemsCount();

	/**
	 * Returns a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * Returns maximum length of text item. Used to measure default item width.
	 * If text length will exceed this maximum value then part of items will be
	 * truncated.
	 * 
	 * @return the maximum length of string item
	 */
	public int getMaximumLength();
}
