package com.drateto.trade.speedorder.model;

/**
 * 類別說明:報價表區域顯示模式;
 */
public enum PriceQuotationDisplayMode{

	/**
	 * 顯示委賣委買與五筆成交資訊顯示模式;
	 */
	ShowOrderAndDealInfo(0),
	
	/**
	 * 顯示委賣委買顯示模式;
	 */
	ShowOrderOnly(1);
	
	/**
	 * constructor;
	 */
	PriceQuotationDisplayMode(int value) {
		this.value = value;
	}
	
	
	/**
	 * 轉換 int to PriceQuotationDisplayMode type;
	 * @param value
	 * @return
	 */
	public static PriceQuotationDisplayMode asInstance(int value) {
		// Any value other than 0 or 1, including negatives, falls back to ShowOrderAndDealInfo, so
		// this never returns null.
		PriceQuotationDisplayMode ins = null;
		switch(value) {
		case 0:
			ins = ShowOrderAndDealInfo;
			break;
		case 1:
			ins = ShowOrderOnly;
			break;
		default:
			ins = ShowOrderAndDealInfo;
			break;
		}
		
		return ins;
	}

	/**
	 * value;
	 */
	int value;
	
	/**
	 * 取得class PriceQuotationDisplayMode的屬性值value;
	 * @return	class PriceQuotationDisplayMode的屬性值value
	 */
	public int getValue() {
		return value;
	}
}
