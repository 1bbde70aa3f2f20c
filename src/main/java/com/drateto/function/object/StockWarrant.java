/*
 * Holds one warrant quote as strings and exposes the values through getters, setters and a
 * column-keyed lookup. The KEY_ constants 0 to 16 index the headers in WARRANT_COLUMN, so
 * warrantValueProvider(key) returns the value shown under WARRANT_COLUMN[key]. KEY_SECURITIES lies
 * outside that range and returns the dealer field. Values are stored exactly as given, with no
 * parsing or checks.
 */
package com.drateto.function.object;

public class StockWarrant {

	/**
	 * Seventeen headers, one per KEY_ constant from 0 to 16 in the same order, so
	 * WARRANT_COLUMN[KEY_IV] is "IV".
	 */
	public static final String[] WARRANT_COLUMN = { "類型", "成交", "漲跌", "買進",
		"賣出", "總量", "標的", "標的價", "標的漲跌", "履約價", "行使比", "價內外", "有效槓桿", 
		"IV", "最後交易日", "剩餘日", "限制價格"};

	public static final int KEY_TYPE = 0;

	public static final int KEY_PRICE_NOW = 1;

	public static final int KEY_UP_DOWN = 2;

	public static final int KEY_BUY = 3;

	public static final int KEY_SELL = 4;

	public static final int KEY_WHOLE = 5;

	public static final int KEY_PRODUCT_NAME = 6;

	public static final int KEY_PRODUCT_PRICE_NOW = 7;

	public static final int KEY_PRODUCT_UP_DOWN = 8;

	public static final int KEY_PRICE_OF_CONTRACT = 9;

	public static final int KEY_USE = 10;

	public static final int KEY_INOUTSIDE = 11;

	public static final int KEY_EFFECT = 12;

	public static final int KEY_IV = 13;

	public static final int KEY_FINAL_DAY = 14;

	public static final int KEY_LEFT_DAY = 15;

	public static final int KEY_LIMIT = 16;
	
	/**
	 * Has no header in WARRANT_COLUMN; warrantValueProvider maps it to mDelar.
	 */
	public static final int KEY_SECURITIES = 101;

	private String mType;

	/**
	 * The two previous-close values are reachable only through these getters and their setters;
	 * warrantValueProvider has no key for them.
	 */
	public String getProductPreCLS() {
		return productPreCLS;
	}

	public String getProductUpDown() {
		return mProductUpDown;
	}

	public String getWarrantPreCLS() {
		return warrantPreCLS;
	}

	private String mPriceNow;

	private String mUpDown;

	private String mBuy;

	private String mSell;

	private String mWhole;
	
	private String mProductCode;

	private String mProductName;

	private String mProductPriceNow;

	private String mProductUpDown;

	private String mPriceforContract ;// 履約價

	private String mUse;// 行使比

	private String mInOutSide; // 價內外

	private String mEffect ;// 有效槓桿

	private String mIV; // IV

	private String mFinalDay; // 最後交易日

	private String mLeftDay ; // 剩餘日

	private String mLimit ;// 限制價格
		
	/**
	 * mCode and mProductCode have no KEY_ constant, so they can be read only through their
	 * getters.
	 */
	private String mCode;
	
	private String warrantPreCLS;
	private String productPreCLS;
	
	private String mDelar;

	public String getmBuy() {
		return mBuy;
	}

	public String getmCode() {
		return mCode;
	}

	public String getmDelar() {
		return mDelar;
	}

	public String getmEffect() {
		return mEffect;
	}

	public String getmFinalDay() {
		return mFinalDay;
	}

	public String getmIV() {
		return mIV;
	}

	public String getmInOutSide() {
		return mInOutSide;
	}

	public String getmLeftDay() {
		return mLeftDay;
	}

	public String getmLimit() {
		return mLimit;
	}
	public String getmPriceNow() {
		return mPriceNow;
	}

	public String getmPriceforContract() {
		return mPriceforContract;
	}

	public String getmProductCode() {
		return mProductCode;
	}

	public String getmProductName() {
		return mProductName;
	}

	public String getmProductPriceNow() {
		return mProductPriceNow;
	}

	public String getmSell() {
		return mSell;
	}

	public String getmType() {
		return mType;
	}

	public String getmUpDown() {
		return mUpDown;
	}
	
	public String getmUse() {
		return mUse;
	}

	public String getmWhole() {
		return mWhole;
	}

	/**
	 * Named after the field without a set prefix, like mUse below; these are the only setters for
	 * the contract price and exercise ratio.
	 */
	public void mPriceforContract(String mPriceforContract) {
		this.mPriceforContract = mPriceforContract;
	}

	public void mUse(String mUse) {
		this.mUse = mUse;
	}
	
	public void setProductPreCLS(String productPreCLS) {
		this.productPreCLS = productPreCLS;
	}



	/**
	 * These setters drop the m prefix from their names but still write the m-prefixed fields.
	 */
	public void setProductPriceNow(String mProductPriceNow) {
		this.mProductPriceNow = mProductPriceNow;
	}

	public void setProductUpDown(String mProductUpDown) {
		this.mProductUpDown = mProductUpDown;
	}

	public void setWarrantPreCLS(String warrantPreCLS) {
		this.warrantPreCLS = warrantPreCLS;
	}


	public void setmBuy(String mBuy) {
		this.mBuy = mBuy;
	}

	public void setmCode(String mCode) {
		this.mCode = mCode;
	}

	public void setmDelar(String mDelar) {
		this.mDelar = mDelar;
	}

	public void setmEffect(String mEffect) {
		this.mEffect = mEffect;
	}

	public void setmFinalDay(String mFinalDay) {
		this.mFinalDay = mFinalDay;
	}

	public void setmIV(String mIV) {
		this.mIV = mIV;
	}

	public void setmInOutSide(String mInOutSide) {
		this.mInOutSide = mInOutSide;
	}

	public void setmLeftDay(String mLeftDay) {
		this.mLeftDay = mLeftDay;
	}

	public void setmLimit(String mLimit) {
		this.mLimit = mLimit;
	}

	public void setmPriceNow(String mPriceNow) {
		this.mPriceNow = mPriceNow;
	}

	public void setmProductCode(String mProductCode) {
		this.mProductCode = mProductCode;
	}

	public void setmProductName(String mProductName) {
		this.mProductName = mProductName;
	}

	public void setmSell(String mSell) {
		this.mSell = mSell;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public void setmUpDown(String mUpDown) {
		this.mUpDown = mUpDown;
	}

	public void setmWhole(String mWhole) {
		this.mWhole = mWhole;
	}
	
	/**
	 * Maps a column key to its stored string. Any key other than 0 to 16 or KEY_SECURITIES returns
	 * null, as does a field never set. Example: key 15 (KEY_LEFT_DAY) returns mLeftDay.
	 */
	public String warrantValueProvider(int key) {
		switch (key) {

		case KEY_TYPE:
			return mType;

		case KEY_PRICE_NOW:
			return mPriceNow;

		case KEY_UP_DOWN:
			return mUpDown;

		case KEY_BUY:
			return mBuy;

		case KEY_SELL:
			return mSell;

		case KEY_WHOLE:
			return mWhole;

		case KEY_PRODUCT_NAME:
			return mProductName;

		case KEY_PRODUCT_PRICE_NOW:
			return mProductPriceNow;

		case KEY_PRODUCT_UP_DOWN:
			return mProductUpDown;

		case KEY_PRICE_OF_CONTRACT:
			return mPriceforContract;

		case KEY_USE:
			return mUse;

		case KEY_INOUTSIDE:
			return mInOutSide;

		case KEY_EFFECT:
			return mEffect;

		case KEY_IV:
			return mIV;

		case KEY_FINAL_DAY:
			return mFinalDay;

		case KEY_LEFT_DAY:
			return mLeftDay;

		case KEY_LIMIT:
			return mLimit;
			
		case KEY_SECURITIES:
			return mDelar;

		default:
			return null;
		}


	}
}
