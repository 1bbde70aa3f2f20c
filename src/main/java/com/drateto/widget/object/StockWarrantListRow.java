/*
 * Mutable per-row state with public fields and no methods, so callers read and write it directly;
 * it repeats StockWarrant's fields and adds display arrays, colors, selection flags and a
 * lastPushTime value.
 */
package com.drateto.widget.object;

public class StockWarrantListRow {
	/**
	 * Length 18 covers indices 0 to 17, the same range as StockWarrant's KEY_TYPE through
	 * KEY_WARRANT_NAME; mColor has the same length, so one key can index both.
	 */
	public String[] mData = new String[18];
	public int[] mColor = new int[18];
	
	public String mCode; 					// 窩輪代碼
	public String mType; 					// 窩輪類型(認購/認售)
	public String mDelar; 					// 委託買賣
	public String mDelar2; 					// 委託買賣
	public String mPriceNow; 				// 窩輪現價
	public String mUpDown; 					// 窩輪漲跌
	public String warrantPreCLS;
	public String mBuy; 					// 買進價
	public String mSell; 					// 賣出價
	public String mWhole; 					// 成交量
	public String mProductCode; 			// 標的代碼
	public String mProductName; 			// 標的名稱
	public String mProductPriceNow; 		// 標的現價
	public String productPreCLS;
	public String mProductUpDown; 			// 標的漲跌
	public String mLeftDay; 				// 剩餘日
	public String mEffect; 				// 有效槓桿
	public String mPriceforContract; 		// 履約價
	public String mInOutSide; 				// 在內外
	public String mIV; 					// IV
	public String mLimit; 					// 限制價格
	public String mFinalDay; 				// 到期日
	public String mUse; 					// 行使比例
	public boolean isUpdate;
	public long lastPushTime = 0;
	
	public int rangeColor = 0;
	public int BGColor = 0;
	
	/** 選取狀態改變需要更新背景顏色 */
	public int RowSelectedBGColor = 0;
	public int ColSelectedBGColor = 0;
	/** 是否是選取的 Row */
	public boolean isRowSelected = false;
	public boolean isColSelected = false;
	public boolean isRowAndColSelected = false;
	/**
	 * Starts at -1, outside any valid array index, until code assigns a column.
	 */
	public int colSelectedIndex = -1;
	public float dX = -1;
}
