/*
 * Holds one warrant's quote and contract details together with its underlying product's code, name
 * and prices. Every value is a String, and the class does no parsing, validation or conversion, so
 * numeric formatting and checks belong to callers. Each getter returns the value most recently
 * set, or null if its setter was never called.
 */
package com.drateto.function.object;

public class Warrant {
	/**
	 * Getters return the stored reference directly and never compute or format a value.
	 */
	public String getExcercisePrice() {
		return excercisePrice;
	}
	public String getExerciseRatio() {
		return exerciseRatio;
	}
	public String getLastTradingDay() {
		return lastTradingDay;
	}
	public String getPriceForNow() {
		return priceForNow;
	}
	public String getPriceLevel() {
		return priceLevel;
	}
	public String getProductCode() {
		return productCode;
	}
	public String getProductName() {
		return productName;
	}
	public String getProductPreCLS() {
		return productPreCLS;
	}
	public String getProductPrice() {
		return productPrice;
	}
	public String getRemainingDays() {
		return remainingDays;
	}
	public String getType() {
		return type;
	}
	public String getWarrantCode() {
		return warrantCode;
	}
	public String getWarrantName() {
		return warrantName;
	}
	public String getWarrantPreCLS() {
		return warrantPreCLS;
	}
	/**
	 * Setters assign as given, so null or non-numeric text is accepted and stored unchanged.
	 */
	public void setExcercisePrice(String excercisePrice) {
		this.excercisePrice = excercisePrice;
	}
	public void setExerciseRatio(String exerciseRatio) {
		this.exerciseRatio = exerciseRatio;
	}
	public void setLastTradingDay(String lastTradingDay) {
		this.lastTradingDay = lastTradingDay;
	}
	public void setPriceForNow(String priceForNow) {
		this.priceForNow = priceForNow;
	}
	public void setPriceLevel(String priceLevel) {
		this.priceLevel = priceLevel;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setProductPreCLS(String productPreCLS) {
		this.productPreCLS = productPreCLS;
	}
	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}
	public void setRemainingDays(String remainingDays) {
		this.remainingDays = remainingDays;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setWarrantCode(String warrantCode) {
		this.warrantCode = warrantCode;
	}
	public void setWarrantName(String warrantName) {
		this.warrantName = warrantName;
	}
	public void setWarrantPreCLS(String warrantPreCLS) {
		this.warrantPreCLS = warrantPreCLS;
	}
	
	/**
	 * Fields describing the warrant itself and its underlying product, all kept as raw text.
	 */
	private String warrantCode; // 權證代碼
	private String warrantName; // 權證商品名稱
	private String warrantPreCLS;   //權證昨收價
	private String priceLevel;  // 價內外程度
	private String productCode; // 標的商品代碼
	private String productName; // 標的商品名稱
	private String productPreCLS; //標的商品昨收價
	private String productPrice;    //標的商品成交價格
	private String priceForNow; // 權證成交價
	private String lastTradingDay;  //最後交易日


	/**
	 * Contract terms, also stored as text, so remaining days and prices must be parsed by whoever
	 * compares or computes with them.
	 */
	private String exerciseRatio;   //行使比例
	private String remainingDays;   //剩餘天數
	private String excercisePrice;  //履約價
	private String type;    //    牛熊證類型
	
}
