/*
 * Maps the ROD, FOK and IOC order conditions to a stored int, a message code and a display label.
 * instance turns an int back into a constant, and both getters switch on the stored int rather
 * than on the constant itself.
 */
package com.drateto.trade.speedorder.model;

/**
 * 類別說明:股票交易條件;
 */
public enum StockTransactionCondition {

	/**
	 * ROD模式;
	 */
	ROD(0),
	
	/**
	 * FOK模式;
	 */
	FOK(1),
	
	/**
	 *  IOC模式;
	 */
	IOC(2);
	
	/** 傳入的value值;*/
	private int value;
	
	/**
	 * constructor;
	 * @param value
	 */
	StockTransactionCondition(int value){
		this.value = value;
	}
	
	
	/**
	 * 轉換成StockTransactionCondition type;
	 * @param value
	 * @return
	 */
	public static StockTransactionCondition instance(int value){
		StockTransactionCondition ins = null;
		// Only 0, 1 and 2 match; any other int, such as 3 or -1, returns null, so callers must
		// check the result before use.
		switch(value){
		case 0:
			ins = ROD;
			break;
		case 1:
			ins = FOK;
			break;
		case 2:
			ins = IOC;
			break;
		default:
			ins = null;
		}
		
		return ins;
	}
	
	
	/**
	 * 取得在電文撘配的value;
	 * @return
	 */
	public String getCODE() {
		String code = null;
		switch(value) {
			case 0:
				code = "";
				break;
			case 1:
				code = "1";
				break;
			case 2:
				code = "2";
				break;
				default:
					code = null;
		}
		
		return code;
	}
	
	
	/**
	 * 取得整型的value;
	 * @return
	 */
	public int getIntValue(){
		return value;
	}

	
	/**
	 * 取得字元形式的值;
	 * @return
	 */
	public String getStrValue() {
		String str = null;
		switch(value) {
			case 0:
				str = "ROD";
				break;
			case 1:
				str = "FOK";
				break;
			case 2:
				str = "IOC";
				break;
				default:
					str = null;
		}
		
		return str;
	}
	
}
