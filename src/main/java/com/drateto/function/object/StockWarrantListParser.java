/*
 * Parses a text payload of warrant rows into a StockWarrantList. refreshContentData, which the
 * constructor also runs, stores the text and reads its first line as a count into contentSize. It
 * then splits the text on CRLF: the first line gives totalDataCount, and each later line is split
 * on underscores into fields placed by the index constants. Lines with fewer than 20 fields are
 * skipped. Each refresh replaces the previous text, counts and list.
 */
package com.drateto.function.object;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.object.StockWarrantList;

public class StockWarrantListParser {

	private StockWarrantList list;

	private String data;

	private int totalDataCount;

	private int contentSize;

	private final int INDEX_OF_CONTENT_SIZE = 0;

	private final int FIRST_ROW_DATA = 1;

	/**
	 * Zero-based positions of each field within one underscore-separated row; only indices 0 to 19
	 * are read during parsing.
	 */
	private final int mCode = 0;

	private final int mDelar = 1;

	private final int mType = 2;

	private final int mPriceNow = 3;

	private final int mUpDown = 4;

	private final int mBuy = 5;

	private final int mSell = 6;

	private final int mWhole = 7;

	private final int mProductCode = 8;

	private final int mProductName = 9;

	private final int mProductPriceNow = 10;

	private final int mProductUpDown = 11;

	private final int mPriceforContract = 12;// 履約價;

	private final int mUse = 13;// 行使比;

	private final int mInOutSide = 14; // 價內外;

	private final int mFinalDay = 15; // 最後交易日;

	private final int mLeftDay = 16; // 剩餘日;

	private final int mEffect = 17;// 有效槓桿;

	private final int mIV = 18; // IV;

	private final int mLimit = 19;// 限制價格;
	
	private final int warrantPreCLS= 20;
	
	private final int productPreCLS= 21;

	private final int mMax = 20;

	public StockWarrantListParser(String data) {
		refreshContentData(data);
	}

	private int parsingNumberOfContent(String data) {
		int mContentSize = 0;

		// Splits on a bare newline, so with CRLF data the first element keeps a trailing carriage
		// return and the first parse fails; the fallback drops the last character and parses
		// again. Example: "35\r" fails, then "35" parses to 35. A first line that is still not an
		// integer throws NumberFormatException from the fallback.
		String[] content = data.split("\n");
		try {
			mContentSize = Integer.parseInt(content[INDEX_OF_CONTENT_SIZE]);
		} catch (Exception e) {
			mContentSize = Integer.parseInt(content[INDEX_OF_CONTENT_SIZE]
					.substring(0, content[INDEX_OF_CONTENT_SIZE].length() - 1));
		}
		return mContentSize;
	}

	private StockWarrantList parsingWarrantList(String data) {
		// Here the split is on CRLF, so the first line normally parses directly; a non-integer
		// first line throws NumberFormatException out of the constructor or refreshContentData.
		String[] content = data.split("\r\n");

		setTotalDataCount(Integer.parseInt(content[0]));

		StockWarrantList list = new StockWarrantList();

		com.drateto.widget.object.StockWarrant warrant;
		
		for (int i = 1; i < content.length; i++) {
			warrant = null;
			String[] one = content[i].split("_");
			
			// Rows must have at least 20 fields because indices up to 19 are read; shorter rows,
			// such as a trailing empty line that splits to one field, are dropped without notice.
			if( one == null || one.length < 20)
					continue;
			
			warrant = new com.drateto.widget.object.StockWarrant();

			warrant.setmCode(one[mCode]);
			warrant.setmDelar(one[mDelar]);
			warrant.setmDelar2(setNewname(one[mDelar]));//設定券商名稱部分兩行
			warrant.setmType(one[mType]);
			warrant.setmPriceNow(one[mPriceNow]);
			warrant.setmUpDown(one[mUpDown]);
			warrant.setmBuy(one[mBuy]);
			warrant.setmSell(one[mSell]);
			warrant.setmWhole(one[mWhole]);
			warrant.setmProductCode(one[mProductCode]);
			warrant.setmProductName(one[mProductName]);
			warrant.setProductPriceNow(one[mProductPriceNow]);
			warrant.setProductUpDown(one[mProductUpDown]);
			warrant.setmPriceforContract(one[mPriceforContract]);
			warrant.setmUse(one[mUse]);
			warrant.setmInOutSide(one[mInOutSide]);
			warrant.setmFinalDay(one[mFinalDay]);
			warrant.setmLeftDay(one[mLeftDay]);
			warrant.setmEffect(one[mEffect]);
			warrant.setmIV(one[mIV]);
			warrant.setmLimit(one[mLimit]);

			list.add(warrant);
		}
		return list;
	}

	private void setContentSize(int size) {
		contentSize = size;
	}

	/**
	 * Splits the name with CommonUtility.setnames and joins the first two parts with a newline; if
	 * setnames returns null, the name is returned unchanged.
	 */
	private String setNewname(String oldname){
		String[] nnname = CommonUtility.setnames(oldname);
		if(nnname != null){
			return nnname[0] + "\n" + nnname[1];
		}else{
			return oldname;
		}
	}
	
	public void setTotalDataCount(int total) {
		totalDataCount = total;
	}

	private void setWarrantList(StockWarrantList list) {
		this.list = list;
	}

	public int getContentSize() {
		return contentSize;
	}

	public int getTotalDataCount() {
		return totalDataCount;
	}

	public StockWarrantList getWarrantList() {
		return list;
	}

	/**
	 * Both counts come from the same first line, read twice with different line separators;
	 * totalDataCount is set as a side effect of parsingWarrantList.
	 */
	public void refreshContentData(String data) {
		this.data = data;
        setContentSize(parsingNumberOfContent(data));
        setWarrantList(parsingWarrantList(data));
    }
}
