/*
 * Holds one warrant's quote and contract fields as strings, filled through setters and read either
 * by named getters or by warrantValueProvider, which maps an integer column key to a field. The
 * KEY_ constants 0 to 16 line up with the positions of the WARRANT_COLUMN headers, so a table can
 * loop over the header array and fetch each cell with the same index. No field is parsed or
 * validated here; every field starts null and stays null until its setter runs, and those nulls
 * come back from warrantValueProvider too.
 */
package com.drateto.widget.object;

public class StockWarrant {
	
	/**
	 * Seventeen header labels at indices 0 to 16; each index equals the KEY_ constant of the field
	 * shown under it, for example index 9 (履約價) pairs with KEY_PRICE_OF_CONTRACT, so adding or
	 * reordering a header needs the matching constant changed too.
	 */
	public static final String[] WARRANT_COLUMN = { "類型", "成交", "漲跌", "買進", 
		"賣出", "總量", "標的", "標的價", "標的漲跌", 
		"履約價", "行使比", "價內外", "有效槓桿", "IV", 
		"最後交易日", "剩餘日", "限制價格"};
	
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
	 * 17 is one past the last header index, and warrantValueProvider has no case for it, so asking
	 * for it returns null.
	 */
	public static final int KEY_WARRANT_NAME = 17; // 不會顯示這個值
	/**
	 * Sits far outside the 0 to 16 header range, so it never matches a column index;
	 * warrantValueProvider maps it to mDelar.
	 */
	public static final int KEY_SECURITIES = 101;

	private String mCode; 					// 窩輪代碼
	private String mType; 					// 窩輪類型(認購/認售)
	private String mDelar; 					// 委託買賣
	private String mDelar2; 				// 委託買賣
	private String mPriceNow; 				// 窩輪現價
	private String mUpDown; 				// 窩輪漲跌
	private String warrantPreCLS;
	private String mBuy; 					// 買進價
	private String mSell; 					// 賣出價
	private String mWhole; 					// 成交量
	private String mProductCode; 			// 標的代碼
	private String mProductName; 			// 標的名稱
	private String mProductPriceNow; 		// 標的現價
	private String productPreCLS;
	private String mProductUpDown; 			// 標的漲跌
	private String mLeftDay; 				// 剩餘日
	private String mEffect; 				// 有效槓桿
	private String mPriceforContract; 		// 履約價
	private String mInOutSide; 				// 在內外
	private String mIV; 					// IV
	private String mLimit; 					// 限制價格
	private String mFinalDay; 				// 到期日
	private String mUse; 					// 行使比例
	
	public String getProductPreCLS() {
		return productPreCLS;
	}

	public String getProductUpDown() {
		return mProductUpDown;
	}

	public String getWarrantPreCLS() {
		return warrantPreCLS;
	}

	public String getmBuy() {
		return mBuy;
	}

	public String getmCode() {
		return mCode;
	}

	public String getmDelar() {
		return mDelar;
	}

	public String getmDelar2() {
		return mDelar2;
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
	 * Sets the strike price.
	 */
	public void setmPriceforContract(String priceforContract) {
		this.mPriceforContract = priceforContract;
	}

	/**
	 * Sets the exercise ratio.
	 */
	public void setmUse(String use) {
		this.mUse = use;
	}

	public void setProductPreCLS(String productPreCLS) {
		this.productPreCLS = productPreCLS;
	}

	/**
	 * Writes mProductPriceNow, the field read by getmProductPriceNow; the setter name lacks the m
	 * prefix that the getter uses.
	 */
	public void setProductPriceNow(String productPriceNow) {
		this.mProductPriceNow = productPriceNow;
	}

	/**
	 * Writes mProductUpDown, which getProductUpDown returns and warrantValueProvider returns for
	 * KEY_PRODUCT_UP_DOWN.
	 */
	public void setProductUpDown(String productUpDown) {
		this.mProductUpDown = productUpDown;
	}

	public void setWarrantPreCLS(String warrantPreCLS) {
		this.warrantPreCLS = warrantPreCLS;
	}

	public void setmBuy(String bUY_PRICE) {
		this.mBuy = bUY_PRICE;
	}

	public void setmCode(String code) {
		this.mCode = code;
	}

	public void setmDelar(String delar) {
		this.mDelar = delar;
	}

	public void setmDelar2(String delar2) {
		this.mDelar2 = delar2;
	}

	public void setmEffect(String effect) {
		this.mEffect = effect;
	}

	public void setmFinalDay(String finalDay) {
		this.mFinalDay = finalDay;
	}

	public void setmIV(String iV) {
		this.mIV = iV;
	}

	public void setmInOutSide(String inOutSide) {
		this.mInOutSide = inOutSide;
	}

	public void setmLeftDay(String leftDay) {
		this.mLeftDay = leftDay;
	}

	public void setmLimit(String limit) {
		this.mLimit = limit;
	}

	public void setmPriceNow(String pricNow) {
		this.mPriceNow = pricNow;
	}

	public void setmProductCode(String productCode) {
		this.mProductCode = productCode;
	}

	public void setmProductName(String productName) {
		this.mProductName = productName;
	}

	public void setmSell(String sELL_PRICE) {
		this.mSell = sELL_PRICE;
	}

	public void setmType(String type) {
		this.mType = type;
	}

	public void setmUpDown(String upDown) {
		this.mUpDown = upDown;
	}

	public void setmWhole(String nMTSeqVol) {
		this.mWhole = nMTSeqVol;
	}

	/**
	 * Returns the raw string of the field tied to key, with no formatting; for example key 3
	 * returns mBuy and key 101 returns mDelar. Keys with no case, such as 17, negatives or any
	 * other number, fall through the switch and return null, as do fields never set. mCode,
	 * mDelar2, mProductCode and the two PreCLS fields cannot be read through this method.
	 */
	public String warrantValueProvider(int key) {
		String result = null;
		
		switch (key) {
		case KEY_TYPE:
			result = mType;
			break;
		case KEY_PRICE_NOW:
			result = mPriceNow;
			break;
		case KEY_UP_DOWN:
			result = mUpDown;
			break;
		case KEY_BUY:
			result = mBuy;
			break;
		case KEY_SELL:
			result = mSell;
			break;
		case KEY_WHOLE:
			result = mWhole;
			break;
		case KEY_PRODUCT_NAME:
			result = mProductName;
			break;
		case KEY_PRODUCT_PRICE_NOW:
			result = mProductPriceNow;
			break;
		case KEY_PRODUCT_UP_DOWN:
			result = mProductUpDown;
			break;
		case KEY_PRICE_OF_CONTRACT:
			result = mPriceforContract;
			break;
		case KEY_USE:
			result = mUse;
			break;
		case KEY_INOUTSIDE:
			result = mInOutSide;
			break;
		case KEY_EFFECT:
			result = mEffect;
			break;
		case KEY_IV:
			result = mIV;
			break;
		case KEY_FINAL_DAY:
			result = mFinalDay;
			break;
		case KEY_LEFT_DAY:
			result = mLeftDay;
			break;
		case KEY_LIMIT:
			result = mLimit;
			break;
		case KEY_SECURITIES:
			result = mDelar;
			break;
		}
		return result;
	}
}
