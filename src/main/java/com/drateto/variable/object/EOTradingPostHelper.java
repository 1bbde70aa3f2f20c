/*
 * Keeps an ordered list of EOTradingPost entries built from a text response and answers lookups by
 * code or by position. parseResponse validates an #EMARK= header line, clears the list, and adds
 * one post per semicolon-separated "code,name" item through addTradingPost. It then passes each
 * later "code=p;p" line's products to the post that findTradingPostByCode returns. The index
 * getters and the code and name arrays share insertion order, so position i names the same post in
 * each.
 */
package com.drateto.variable.object;

import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * 交易所信息类
 * 
 * 
 */
public class EOTradingPostHelper {
	/**
	 * Insertion order is kept and duplicates are not removed, so two items with the same code
	 * become two entries.
	 */
	private ArrayList<EOTradingPost> mTradingPosts = new ArrayList<EOTradingPost>();

	/**
	 * Static, so calling setFileVersion on any instance changes what getFileVersion returns on
	 * every instance.
	 */
	private static String mFileVersion = "00000000000000";

	/**
	 * Splits on commas and needs at least two fields: "X1,Alpha,extra" adds code X1 with name
	 * Alpha and drops extra, while "X1" alone is ignored. Fields are not trimmed, so surrounding
	 * spaces stay part of the code.
	 */
	public void addTradingPost(String rCatalogItem) {
		if (rCatalogItem == null || rCatalogItem.trim().equals("")) {
			return;
		}
		String[] catalog = rCatalogItem.split("\\,");
		if (catalog.length < 2) {
			return;
		}

		String tradingPostCode = catalog[0];
		String tradingPostName = catalog[1];
		EOTradingPost tradingPost = new EOTradingPost(tradingPostCode, tradingPostName);
		mTradingPosts.add(tradingPost);
	}

	public void clear() {
		mTradingPosts.clear();
	}

	/**
	 * A linear scan returns the first exact, case-sensitive match, so with duplicate codes the
	 * later entries are never returned; no match gives null.
	 */
	public EOTradingPost findTradingPostByCode(String rCode) {
		if (mTradingPosts == null || mTradingPosts.isEmpty()) {
			return null;
		}
		for (EOTradingPost tradingPost : mTradingPosts) {
			if (tradingPost.code.equals(rCode)) {
				return tradingPost;
			}
		}
		return null;
	}

	public String getFileVersion() {
		return mFileVersion;
	}

	/**
	 * 取得交易所資訊
	 * 
	 * @param rIndex
	 * @return 指定索引位置的交易所資訊
	 */
	public EOTradingPost getTradingPostByIndex(int rIndex) {
		if (mTradingPosts == null || mTradingPosts.isEmpty()) {
			return null;
		}

		return mTradingPosts.get(rIndex);
	}

	/**
	 * 取得交易所代碼集合
	 * 
	 * @return 所有交易所代碼
	 */
	public String[] getTradingPostCodeList() {
		if (mTradingPosts == null || mTradingPosts.isEmpty()) {
			return null;
		}
		int index = 0;
		String[] codeList = new String[mTradingPosts.size()];

		for (EOTradingPost tradingPost : mTradingPosts) {
			codeList[index++] = tradingPost.code;
		}
		return codeList;
	}

	/**
	 * 取得交易所名稱集合
	 * 
	 * @return 所有交易所名稱
	 */
	public String[] getTradingPostNameList() {
		if (mTradingPosts == null || mTradingPosts.isEmpty()) {
			return null;
		}
		int index = 0;
		String[] nameList = new String[mTradingPosts.size()];

		for (EOTradingPost tradingPost : mTradingPosts) {
			nameList[index++] = tradingPost.description + "(" + tradingPost.code + ")";
		}
		return nameList;
	}

	/**
	 * 取得指定交易所商品之產品代碼集合
	 * 
	 * @param rIndex
	 *            指定交易所索引
	 * @return 交易所商品之產品代碼集合
	 */
	public String[] getTradingPostProductIdCodeListByIndex(int rIndex) {
		if (rIndex >= mTradingPosts.size()) {
			return null;
		}
		EOTradingPost tradingPost = mTradingPosts.get(rIndex);
		if (tradingPost != null) {
			return tradingPost.getProductIdCodeList();
		}
		return null;
	}

	/**
	 * 取得指定交易所商品之產品行情代碼集合
	 * 
	 * @param rIndex
	 *            指定交易所索引
	 * @return 交易所商品之產品行情代碼集合
	 */
	public String[] getTradingPostProductMarketTypeListByIndex(int rIndex) {
		if (rIndex >= mTradingPosts.size()) {
			return null;
		}
		EOTradingPost tradingPost = mTradingPosts.get(rIndex);
		if (tradingPost != null) {
			return tradingPost.getProductMarketTypeList();
		}
		return null;
	}

	/**
	 * 取得指定交易所商品之產品名稱集合
	 * 
	 * @param rIndex
	 *            指定交易所索引
	 * @return 交易所商品之產品名稱集合
	 */
	public String[] getTradingPostProductNameListByIndex(int rIndex) {
		if (rIndex >= mTradingPosts.size()) {
			return null;
		}
		EOTradingPost tradingPost = mTradingPosts.get(rIndex);
		if (tradingPost != null) {
			return tradingPost.getProductNameList();
		}
		return null;
	}

	/**
	 * 解析伺服器回應的交易所產品訊息
	 * 
	 * @param rResponse
	 * 
	 * @throws ParseException
	 *             解析不成功時將拋出例外
	 */
	public void parseResponse(String rResponse) throws ParseException {
		if (rResponse == null || rResponse.trim().equals("")) {
			throw new ParseException("Response data empty.", -1);
		}
		// Accepts \n, \r\n, \r and \n\r as line breaks. Trailing empty strings are dropped by
		// split, so "#EMARK=X1,Alpha\n" counts as one line and is rejected.
		String[] response = rResponse.split("\n\r?|\r\n?");
		if (response == null || response.length < 2) {
			throw new ParseException("Response data format error:" + rResponse, -1);
		}

		int rowPosition = 0;
		// Header errors report offset 0, while the empty-input and too-few-lines errors use -1.
		// "#EMARK=" splits into one part and fails the length check.
		String[] r1 = response[0].split("\\=");
		if (!r1[0].trim().equals("#EMARK")) {
			throw new ParseException("EOCatalog telegram key invalidate:" + r1[0], rowPosition);
		}
		if (r1.length < 2) {
			throw new ParseException("EOCatalog telegram formate invalidate:" + r1[0], rowPosition);
		}

		if (r1[1] == null || r1[1].trim().equals("")) {
			throw new ParseException("EOCatalog value is null.", rowPosition);
		}
		// A value made only of semicolons, such as ";;", splits to an empty array and throws.
		String[] r2 = r1[1].split("\\;");
		if (r2 == null || r2.length <= 0) {
			throw new ParseException("No EOCatalog :" + r1[1], rowPosition);
		}

		// Because the list is cleared only after the header passes, any header error leaves the
		// previous posts intact; nothing after this point throws.
		clear();

		for (String tradingPostCode : r2) {
			addTradingPost(tradingPostCode);
		}

		int size = response.length;

		// 逐行判斷格式正確性與資料型態的處理
		for (int i = 1; i < size; i++) {
			rowPosition = i;
			String tempString = response[i];
			if (tempString == null || tempString.trim().equals("")) {
				continue;
			}
			// Only the text between the first and second '=' is used as product data. The code
			// before it is not trimmed, so "X1 =p1" finds no post.
			String[] tmp = tempString.split("\\=");
			if (tmp == null || tmp.length <= 1) {
				Log.e("MITAKEAPI", "Catalog parse error at index " + rowPosition + ":" + tempString);
				continue;
			}
			EOTradingPost tradingPost = findTradingPostByCode(tmp[0]);
			// Lines whose code is absent from the header are dropped silently, unlike lines
			// without '=', which are logged.
			if (tradingPost == null) {
				continue;
			}
			String[] productData = tmp[1].split("\\;");
			if (productData == null || productData.length <= 0) {
				continue;
			}
			for (String product : productData) {
				// Products are added in the order they appear; if a code appears on two lines, the
				// products from both lines are added.
				tradingPost.addProduct(product);
			}
		}
	}

	public void setFileVersion(String rVersion) {
		mFileVersion = rVersion;
	}
}
