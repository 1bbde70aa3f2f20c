package com.drateto.function.object;

/**
 * Callbacks for the virtual-holdings page and its tabs.
 */
public interface SecuritiesInterface {
	/**
	 * 目前虛擬庫存的tab
	 * @param productType tab
	 */
	void onCurrentProductType(String productType);

	/**
	 * 更新報價
	 * @param readBundle data
	 */
	void onRefresh(Object readBundle);

	void onSwitchToList(int position, boolean isSavePageName);

	int getTabIndex();

	void onChangeTab();
}
