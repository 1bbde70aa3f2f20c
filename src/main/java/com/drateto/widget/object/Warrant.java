/*
 * Plain holder for fourteen string fields, each with one getter and one setter and no other logic.
 * Nothing is parsed or validated: prices, ratios, days and dates stay as the text passed in, and
 * each field is null until its setter runs. Unlike StockWarrant it carries warrantName and
 * warrantCode, and it has no column-key lookup.
 */
package com.drateto.widget.object;

public class Warrant {

	private String productName;
	private String productCode;
	private String warrantName;
	private String warrantCode;
	private String priceForNow;
	private String productPrice;
	/**
	 * Stored as text; no date format is enforced here, so any caller that parses it depends on
	 * whatever string the setter received.
	 */
	private String lastTradingDay;
	/**
	 * Also text rather than a number, so callers must parse it before doing arithmetic or numeric
	 * sorting.
	 */
	private String remainingDays;
	private String priceLevel;
	/**
	 * The field and its accessors spell it excercisePrice, unlike exerciseRatio below, so callers
	 * must use getExcercisePrice and setExcercisePrice as written.
	 */
	private String excercisePrice;
	private String exerciseRatio;
	private String type;
	private String productPreCLS;
	private String warrantPreCLS;
	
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
}
