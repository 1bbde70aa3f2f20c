/*
 * Maps the five security trade types to an int, a type code for the order message and a Chinese
 * label. instance converts an int back, and both getters switch on the stored int, so each
 * constant's value must match its case labels.
 */
package com.drateto.trade.speedorder.model;

/**
 * 類別說明:證券交易類別;
 */
public enum StockTransactionType {
	
	/**
	 * 現股模式;
	 */
	Cash(0),
	
	/**
	 * 融資模式;
	 */
	MarginLoad(1),
	
	/**
	 * 融券模式;
	 */
	StockLoan(2),
	
	/**
	 * 信用當沖模式;
	 */
	MarginTrading(3),
	
	/**
	 * 現先賣模式;
	 */
	dayTradeSell(4);
	
	/**
	 * 記錄傳入的value;
	 */
	private int value;

	/**
	 * constructor;
	 * @param value
	 */
	StockTransactionType(int value){
		this.value = value;
	}
	
	/**
	 * 將int型態轉成StockTransactionType的型態;
	 */
	public static StockTransactionType instance(int value){
		StockTransactionType ins = null;
		
		// Any int outside 0 to 4 returns null rather than a default, so a parsed or stored value
		// must be checked before use.
		switch(value){
		case 0:
			ins = Cash;
			break;
		case 1:
			ins = MarginLoad;
			break;
		case 2:
			ins = StockLoan;
			break;
		case 3:
			ins = MarginTrading;
			break;
		case 4:
			ins = dayTradeSell;
			break;
		default:
			ins = null;
			break;
		}
		
		return ins;
	}
	
	/**
	 * 取得value的值;
	 */
	public int getIntValue(){
		return value;
	}
	
	/**
	 * 取得於電文撘配的value的值;
	 * @return
	 */
	public String getSTYPE() {
		String type = null;
		switch(value) {
			case 0:
				type = "C";
				break;
			case 1:
				type = "D";
				break;
			case 2:
				type = "G";
				break;
			// Values 3 and 4 give the same empty code, so this code alone cannot be mapped back to
			// one type.
			case 3:
				type = "";
				break;
			case 4:
				type = "";
				break;
			default:
				type = null;
				break;
		}
		
		return  type;
	}
	
	/**
	 * 取得value的字串形式;
	 * @return
	 */
	public String getStrValue() {
		String str = null;
		switch(value) {
			case 0:
				str = "現股";
				break;
			case 1:
				str = "融資";
				break;
			case 2:
				str = "融券";
				break;
			case 3:
				str = "信用當沖";
				break;
			case 4:
				str = "現先賣";
				break;
			default:
				str = null;
				break;
		}
		
		return str;
	}
}
