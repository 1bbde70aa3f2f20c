/*
 * Draws one row of a financial table for a single STKItem. Each column key is drawn as a text cell
 * through DrawTextUtility, with a thin line along the bottom of the cell. setAnimationPosition
 * records, per stock code and column key, when that column's animation started, kept in nested
 * Bundles. On each onDraw, the checkAnimationLineStatus methods read those times and pick a color
 * from mAnimationLineColorArray by elapsed time. In view pager mode only three columns chosen by
 * pageIndex are drawn; otherwise every key is drawn side by side, and calcSize must run before any
 * constructor because they copy its static sizes.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

/**
 * 此為專為財務報表，使用的自訂UI，所有參數皆經由setter方法讀入
 *
 */
public class FinanceTextView extends View {

	private final String TAG = FinanceTextView.class.getSimpleName();

	private final boolean DEBUG = false;

	/**
	 * Stock codes used as the outer keys of mAnimationRowBundle; mRowNumber mirrors the length,
	 * and checkAnimationLineStatus walks these codes to find the animations stored for them.
	 */
	private String[] mStkCode;
	/**
	 * Keys passed to DrawTextUtility.drawTextBySTK for each cell and also used as keys into the
	 * animation bundles; in view pager mode it needs at least pageIndex*3+3 entries, or
	 * pageIndex*3+1 in special mode.
	 */
	private String[] mColumnKey;

	/**
	 * Item whose values are drawn; its upPrice, downPrice and deal are read without a null check
	 * on every path except special-mode page 0, so it must be set before the view draws.
	 */
	private STKItem mStkItem;

	/**
	 * Context used by the setters that scale sizes through UICalculator.getRatioWidth.
	 */
	private Context mContext;

	/**
	 * When true, onDraw shows only the three columns picked by pageIndex instead of all of
	 * mColumnKey.
	 */
	private boolean isViewPagerMode = false;

	private int pageIndex = 0;

	// 財務資料column長度
	private int mColNumber;

	// StkCode長度
	private int mRowNumber;

	/**
	 * Makes column 0 a triple-width cell with no line beneath it; in pager mode it fills page 0
	 * alone and later pages start at key 1.
	 */
	private boolean isUsingSpecialMode = false;

	// 動畫暫存,key為排名,value值為該排名的開始動畫開始時間
	private Bundle mAnimationRowBundle;
	// 動畫暫存,key為欄位,value值為該欄位的開始動畫開始時間
	private Bundle mAnimationColumnBundle;
	// 動畫暫存,key為 column key,value為該column的開始動畫開始時間
	private Bundle mAnimationTimeBundle;

	// 欄位寬度
	private int mColumnWidth;

	// 欄位高度
	private int mColumnHeight;

	// 文字大小
	private int mFontSize;

	// 左邊界
	private int mLeftPadding;

	// 右邊界
	private int mRightPadding;

	// 文字對齊放向
	private int mGravity;

	// 動態畫面線高度
	private int mAnimationLineHeight;

	// 動畫線的漸層色
	private int[] mAnimationLineColorArray;

	// 動畫總時間
	private int mTotalAnimationTime;

	// 動畫間隔
	private int mAnimationTime;

	/**
	 * Shared by every draw step; each use resets it and turns on anti-aliasing before choosing a
	 * color.
	 */
	private Paint paint;

	/**
	 * Static defaults filled by calcSize and copied into each new instance by init and the
	 * one-argument constructor; they stay 0 until calcSize has run.
	 */
	private static int column_width;
	private static int column_height;
	private static int font_size;
	private static float px_width;
	private static float px_height;

	private static final int DATA_HEIGHT = 44;
	private static int animation_line_height;

	/**
	 * Computes the static default sizes from the reference width and height: a column is a quarter
	 * of DEFAULT_WIDTH, so 720 gives 180, while height, font size and line height come from
	 * UICalculator.getRatioWidth applied to the base values 44, 18 and 3. Views built before this
	 * call keep the earlier values.
	 */
	public static void calcSize(Context context, float DEFAULT_WIDTH,
			float DEFAULT_HEIGHT) {
		column_width = (int) (DEFAULT_WIDTH / 4f);
		column_height = (int) UICalculator.getRatioWidth(DEFAULT_WIDTH,
				DEFAULT_HEIGHT, DATA_HEIGHT, true);
		font_size = (int) UICalculator
				.getRatioWidth(DEFAULT_WIDTH, DEFAULT_HEIGHT,
						18, true);
		animation_line_height = (int) UICalculator
				.getRatioWidth(DEFAULT_WIDTH, DEFAULT_HEIGHT,
						3, true);
	}

	/**
	 * 檢查動畫線的狀態，依各欄位動畫開始後經過的時間畫出對應顏色的線
	 * 
	 */

	private void checkAnimationLineStatus(Canvas canvas, int extra_width) {
		// Bundles nest three deep: stock code to a column bundle, column key to a time bundle, and
		// inside that the same column key to the start time in milliseconds. Without a row bundle
		// (nothing recorded yet, or after clearBundle) the loop exits at once.
		for (int i = 0; i < mRowNumber; i++) {

			if (mAnimationRowBundle == null) {
				break;
			}

			// When mStkItem has a code, only the row whose stock code matches it is drawn, so
			// times stored under other codes are ignored here.
			if (null == mStkItem
					|| null == mStkItem.code
					|| mStkItem.code.equals(mStkCode[i])) {// 檢查跳動度的股票代號只針對該頁面的股票代號
				mAnimationColumnBundle = mAnimationRowBundle
						.getBundle(mStkCode[i]);
				for (int j = 0; j < mColNumber; j++) {
					if (mAnimationColumnBundle == null) {
						break;
					}
					mAnimationTimeBundle = mAnimationColumnBundle
							.getBundle(mColumnKey[j]);
					// 表示有動畫
					if (mAnimationTimeBundle != null
							&& mAnimationTimeBundle
									.containsKey(mColumnKey[j])) {

						if (paint != null) {
							paint.reset();
							paint.setAntiAlias(true);
						}

						// Elapsed time picks the color by multiples of mAnimationTime. With the
						// defaults (1500 total, six colors, 250 each): under 250 ms uses index 5,
						// 250–499 index 0, 500–749 index 1, 750–999 index 2, 1000–1499 index 3,
						// and 1500 or more index 4, which stays until the entry is restarted.
						if (System.currentTimeMillis()
								- mAnimationTimeBundle.getLong(mColumnKey[j]) >= mTotalAnimationTime) {

							// 動畫幾乎完成，還原初始狀態
							paint.setColor(mAnimationLineColorArray[4]);
							// The line spans the column's padded width, shifted by extra_width,
							// and fills the bottom mAnimationLineHeight pixels of the cell; with
							// width 180, padding 5 and no shift, column 2 covers x 365 to 535.
							canvas.drawRect(
									mColumnWidth * j + mLeftPadding
											+ extra_width, mColumnHeight
											- mAnimationLineHeight, mColumnWidth
											* (j + 1) - mRightPadding
											+ extra_width, mColumnHeight, paint);

						} else if (System.currentTimeMillis()
								- mAnimationTimeBundle.getLong(mColumnKey[j]) >= mAnimationTime * 4
								&& System.currentTimeMillis()
										- mAnimationTimeBundle
												.getLong(mColumnKey[j]) < mTotalAnimationTime) {

							paint.setColor(mAnimationLineColorArray[3]);
							canvas.drawRect(
									mColumnWidth * j + mLeftPadding
											+ extra_width, mColumnHeight
											- mAnimationLineHeight, mColumnWidth
											* (j + 1) - mRightPadding
											+ extra_width, mColumnHeight, paint);

						} else if (System.currentTimeMillis()
								- mAnimationTimeBundle.getLong(mColumnKey[j]) >= mAnimationTime * 3
								&& System.currentTimeMillis()
										- mAnimationTimeBundle
												.getLong(mColumnKey[j]) < mAnimationTime * 4) {
							paint.setColor(mAnimationLineColorArray[2]);
							canvas.drawRect(
									mColumnWidth * j + mLeftPadding
											+ extra_width, mColumnHeight
											- mAnimationLineHeight, mColumnWidth
											* (j + 1) - mRightPadding
											+ extra_width, mColumnHeight, paint);

						} else if (System.currentTimeMillis()
								- mAnimationTimeBundle.getLong(mColumnKey[j]) >= mAnimationTime * 2
								&& System.currentTimeMillis()
										- mAnimationTimeBundle
												.getLong(mColumnKey[j]) < mAnimationTime * 3) {
							paint.setColor(mAnimationLineColorArray[1]);
							canvas.drawRect(
									mColumnWidth * j + mLeftPadding
											+ extra_width, mColumnHeight
											- mAnimationLineHeight, mColumnWidth
											* (j + 1) - mRightPadding
											+ extra_width, mColumnHeight, paint);

						} else if (System.currentTimeMillis()
								- mAnimationTimeBundle.getLong(mColumnKey[j]) >= mAnimationTime
								&& System.currentTimeMillis()
										- mAnimationTimeBundle
												.getLong(mColumnKey[j]) < mAnimationTime * 2) {

							paint.setColor(mAnimationLineColorArray[0]);
							canvas.drawRect(
									mColumnWidth * j + mLeftPadding
											+ extra_width, mColumnHeight
											- mAnimationLineHeight, mColumnWidth
											* (j + 1) - mRightPadding
											+ extra_width, mColumnHeight, paint);

						} else {
							// 蓋掉第一個動畫
							paint.setColor(mAnimationLineColorArray[5]);
							canvas.drawRect(
									mColumnWidth * j + mLeftPadding
											+ extra_width, mColumnHeight
											- mAnimationLineHeight, mColumnWidth
											* (j + 1) - mRightPadding
											+ extra_width, mColumnHeight, paint);
						}
					}
				}
			}
		}
		// setAnimationPosition treats a null row bundle as "no state yet" and reloads the
		// column bundle from the row bundle, so stored animations survive a draw.
		mAnimationColumnBundle = null;
	}

	/**
	 * for view pager 模式使用
	 * @param canvas
	 */
	private void checkAnimationLineStatusForViewPager(Canvas canvas) {
		// Unlike the full-row version, rows are not filtered by mStkItem.code, so the stored times
		// of every stock code for the visible keys are drawn over the same three cells.
		for (int i = 0; i < mRowNumber; i++) {

			if (mAnimationRowBundle == null) {
				break;
			}

			mAnimationColumnBundle = mAnimationRowBundle.getBundle(mStkCode[i]);
			int column = 0;
			// First key of the page, matching onDraw: in special mode page 1 starts at key 1 and
			// page 2 at key 4; otherwise page 1 starts at key 3. Special-mode page 0 would give
			// -2, but onDraw never calls this for that page.
			if (isUsingSpecialMode) {
				column = (pageIndex - 1) * 3 + 1;
			} else {
				column = pageIndex * 3;
			}

			for (int j = 0; j < 3; j++) {

				if (mAnimationColumnBundle == null) {
					break;
				}
				mAnimationTimeBundle = mAnimationColumnBundle
						.getBundle(mColumnKey[j + column]);

				if (mAnimationTimeBundle != null
						&& mAnimationTimeBundle
								.containsKey(mColumnKey[j + column])) {

					if (paint != null) {
						paint.reset();
						paint.setAntiAlias(true);
					}
					// 表示有動畫
					if (System.currentTimeMillis()
							- mAnimationTimeBundle.getLong(mColumnKey[j
									+ column]) >= mTotalAnimationTime) {
						// 動畫幾乎完成，還原初始狀態
						paint.setColor(mAnimationLineColorArray[4]);
						// Positions use the on-page index j, not the key index, so the lines sit
						// under the three cells onDraw drew at the same slots.
						canvas.drawRect(mColumnWidth * j + mLeftPadding,
								mColumnHeight - mAnimationLineHeight,
								mColumnWidth * (j + 1) - mRightPadding,
								mColumnHeight, paint);

					} else if (System.currentTimeMillis()
							- mAnimationTimeBundle.getLong(mColumnKey[j
									+ column]) >= mAnimationTime * 4
							&& System.currentTimeMillis()
									- mAnimationTimeBundle
											.getLong(mColumnKey[j + column]) < mTotalAnimationTime) {
						paint.setColor(mAnimationLineColorArray[3]);
						canvas.drawRect(mColumnWidth * j + mLeftPadding,
								mColumnHeight - mAnimationLineHeight,
								mColumnWidth * (j + 1) - mRightPadding,
								mColumnHeight, paint);

					} else if (System.currentTimeMillis()
							- mAnimationTimeBundle.getLong(mColumnKey[j
									+ column]) >= mAnimationTime * 3
							&& System.currentTimeMillis()
									- mAnimationTimeBundle
											.getLong(mColumnKey[j + column]) < mAnimationTime * 4) {
						paint.setColor(mAnimationLineColorArray[2]);
						canvas.drawRect(mColumnWidth * j + mLeftPadding,
								mColumnHeight - mAnimationLineHeight,
								mColumnWidth * (j + 1) - mRightPadding,
								mColumnHeight, paint);

					} else if (System.currentTimeMillis()
							- mAnimationTimeBundle.getLong(mColumnKey[j
									+ column]) >= mAnimationTime * 2
							&& System.currentTimeMillis()
									- mAnimationTimeBundle
											.getLong(mColumnKey[j + column]) < mAnimationTime * 3) {
						paint.setColor(mAnimationLineColorArray[1]);
						canvas.drawRect(mColumnWidth * j + mLeftPadding,
								mColumnHeight - mAnimationLineHeight,
								mColumnWidth * (j + 1) - mRightPadding,
								mColumnHeight, paint);

					} else if (System.currentTimeMillis()
							- mAnimationTimeBundle.getLong(mColumnKey[j
									+ column]) >= mAnimationTime
							&& System.currentTimeMillis()
									- mAnimationTimeBundle
											.getLong(mColumnKey[j + column]) < mAnimationTime * 2) {

						paint.setColor(mAnimationLineColorArray[0]);
						canvas.drawRect(mColumnWidth * j + mLeftPadding,
								mColumnHeight - mAnimationLineHeight,
								mColumnWidth * (j + 1) - mRightPadding,
								mColumnHeight, paint);
					} else {
						// 蓋掉第一個動畫
						paint.setColor(mAnimationLineColorArray[5]);
						canvas.drawRect(mColumnWidth * j + mLeftPadding,
								mColumnHeight - mAnimationLineHeight,
								mColumnWidth * (j + 1) - mRightPadding,
								mColumnHeight, paint);
					}
				}
			}
		}
	}

	/**
	 * 初始化欄位尺寸、邊界與動畫設定
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		// Copies the static sizes, sets 5 px padding and right gravity, and splits the total time
		// evenly over the colors for mAnimationTime: 1500 / 6 = 250 ms. attrs is not read.
		mColumnWidth = column_width;
		mColumnHeight = column_height;
		mFontSize = font_size;
		mLeftPadding = 5;
		mRightPadding = 5;
		mGravity = Gravity.RIGHT;
		mAnimationLineHeight = animation_line_height;

		mAnimationLineColorArray = new int[] { -855694337, -1711332353,
				1727996927, 872358911, 16720895, 0 };

		mTotalAnimationTime = 1500;

		mAnimationTime = mTotalAnimationTime / mAnimationLineColorArray.length;

		mContext = context;
		if (paint == null) {
			paint = new Paint();
		}
		isViewPagerMode = false;
		pageIndex = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each pass draws the text cells with a base line in color index 5 under each cell except
		// the wide special-mode column 0. Then, unless the deal equals upPrice or downPrice, the
		// animation lines are drawn over them.
		if (true == isViewPagerMode) {

			if (true == isUsingSpecialMode) {
				// Special-mode page 0 shows only key 0, stretched over three column widths, uses
				// the literal gravity 3 instead of mGravity, and gets no line.
				if (0 == pageIndex) { // 第1頁
					DrawTextUtility
							.drawTextBySTK(getContext(), mStkItem, null,
									mColumnKey[0], mLeftPadding, 0, mColumnWidth
											* 3 - mRightPadding,
									mColumnHeight, canvas, mFontSize,
									3, null);
				}

				// 只有第一頁沒有跳動欄位
				else { // 第2頁以後
					// Later pages skip key 0 because page 0 already showed it: page 1 uses keys
					// 1–3 and page 2 keys 4–6.
					int t_column = (pageIndex - 1) * 3 + 1;
					for (int i = 0; i < 3; i++) {
						DrawTextUtility.drawTextBySTK(getContext(), mStkItem,
								null, mColumnKey[t_column + i], mColumnWidth
										* i + mLeftPadding, 0, mColumnWidth
										* (i + 1) - mRightPadding,
								mColumnHeight, canvas, mFontSize, mGravity,
								null);


						if (paint != null) {
							paint.reset();
							paint.setAntiAlias(true);
							paint.setColor(mAnimationLineColorArray[5]);
							// The base line is left out when the deal equals upPrice or downPrice,
							// the same cases in which the animation lines are skipped below.
							if (!(null != mStkItem.upPrice && mStkItem.upPrice
									.equals(mStkItem.deal))
									&& !(null != mStkItem.downPrice && mStkItem.downPrice
											.equals(mStkItem.deal))) {
								canvas.drawRect(mColumnWidth * i
										+ mLeftPadding, mColumnHeight
										- mAnimationLineHeight, mColumnWidth
										* (i + 1) - mRightPadding,
										mColumnHeight, paint);
							}
						}
					}
				}
			} else {
				// Without special mode each page holds three keys starting at pageIndex*3, so page
				// 2 draws keys 6, 7 and 8.
				for (int i = 0; i < 3; i++) {
					DrawTextUtility.drawTextBySTK(getContext(), mStkItem, null,
							mColumnKey[pageIndex * 3 + i], mColumnWidth * i
									+ mLeftPadding, 0, mColumnWidth * (i + 1)
									- mRightPadding, mColumnHeight,
							canvas, mFontSize, mGravity, null);


					if (paint != null) {
						paint.reset();
						paint.setAntiAlias(true);
						paint.setColor(mAnimationLineColorArray[5]);
						if (!(null != mStkItem.upPrice && mStkItem.upPrice
								.equals(mStkItem.deal))
								&& !(null != mStkItem.downPrice && mStkItem.downPrice
										.equals(mStkItem.deal))) {
							canvas.drawRect(mColumnWidth * i
									+ mLeftPadding, mColumnHeight
									- mAnimationLineHeight, mColumnWidth
									* (i + 1) - mRightPadding, mColumnHeight,
									paint);
						}
					}
				}
			}

			// 只有第一頁沒有跳動欄位
			if (!isUsingSpecialMode || pageIndex != 0) {

				// Both early returns leave the cells with text only, so an item whose deal equals
				// upPrice or downPrice never shows animation lines.
				if (null != mStkItem.upPrice && mStkItem.upPrice.equals(mStkItem.deal)) { // 上漲股票不跳動
					return;
				}

				if (null != mStkItem.downPrice && mStkItem.downPrice.equals(mStkItem.deal)) { // 下跌股票不跳動
					return;
				}

				checkAnimationLineStatusForViewPager(canvas);
			}

		} else {

			// Stays 0 unless special mode widens column 0, after which every later cell and line
			// shifts right by two column widths; with width 180 and padding 5, key 1 spans x 545
			// to 715.
			int extra_width = 0;

			for (int i = 0; i < mColumnKey.length; i++) {

				if (true == isUsingSpecialMode && i == 0) {
					// With i = 0 the right edge 3*(i+1)*mColumnWidth is three column widths, so
					// this cell ends at 3*width minus the right padding.
					DrawTextUtility.drawTextBySTK(getContext(), mStkItem, null,
							mColumnKey[i], mColumnWidth * i + mLeftPadding, 0,
							3 * (i + 1) * mColumnWidth - mRightPadding,
							mColumnHeight, canvas, mFontSize,
							3, null);
					extra_width = mColumnWidth * 2;
				} else {
					DrawTextUtility.drawTextBySTK(getContext(), mStkItem, null,
							mColumnKey[i], mColumnWidth * i + mLeftPadding
									+ extra_width, 0, mColumnWidth * (i + 1)
									- mRightPadding + extra_width, mColumnHeight,
							canvas, mFontSize, mGravity, null);

					if (paint != null) {
						paint.reset();
						paint.setAntiAlias(true);
						paint.setColor(mAnimationLineColorArray[5]);
						if (!(null != mStkItem.upPrice && mStkItem.upPrice
								.equals(mStkItem.deal))
								&& !(null != mStkItem.downPrice && mStkItem.downPrice
										.equals(mStkItem.deal))) {
							canvas.drawRect(mColumnWidth * i + mLeftPadding
									+ extra_width, mColumnHeight
									- mAnimationLineHeight, mColumnWidth
									* (i + 1) - mRightPadding + extra_width,
									mColumnHeight, paint);
						}
					}
				}
			}

			if (null != mStkItem.upPrice && mStkItem.upPrice.equals(mStkItem.deal)) { // 上漲股票不跳動
				return;
			}

			if (null != mStkItem.downPrice && mStkItem.downPrice.equals(mStkItem.deal)) { // 下跌股票不跳動
				return;
			}
			// extra_width is passed on so the animation lines land under the shifted cells.
			checkAnimationLineStatus(canvas, extra_width);

		}
	}

	/**
	 * Drops all recorded start times; onDraw shows no animation lines until setAnimationPosition
	 * builds a fresh nested structure.
	 */
	public void clearBundle() {
		mAnimationTimeBundle = null;
		mAnimationColumnBundle = null;
		mAnimationRowBundle = null;
	}

	public void setFontSize(int size) {
		// Scaled through UICalculator.getRatioWidth with mContext, as are the paddings, column
		// height and line height; column width, gravity and the animation times are stored as
		// given.
		this.mFontSize = (int) UICalculator.getRatioWidth(mContext, size);
	}

	public void setColumnWidth(int mColumnWidth) {
		this.mColumnWidth = mColumnWidth;
	}

	public void setLeftPadding(int mLeftPadding) {
		this.mLeftPadding = (int) UICalculator.getRatioWidth(mContext, mLeftPadding);
	}

	public void setRightPadding(int mRightPadding) {
		this.mRightPadding = (int) UICalculator.getRatioWidth(mContext, mRightPadding);
	}

	public void setGravity(int mGravity) {
		this.mGravity = mGravity;
	}

	public void setColumnHeight(int columnHeight) {
		this.mColumnHeight = (int) UICalculator.getRatioWidth(mContext,
				columnHeight);
	}

	/**
	 * 動畫線高度
	 * 
	 * @param mAnimationLineHeight
	 */
	public void setAnimationLineHeight(int mAnimationLineHeight) {
		this.mAnimationLineHeight = (int) UICalculator.getRatioWidth(mContext,
				mAnimationLineHeight);
	}

	/**
	 * 動畫總時間
	 * 
	 * @param mTotalAnimationTime
	 */
	public void setTotalAnimationTime(int mTotalAnimationTime) {
		// mAnimationTime is not recomputed here, so the band length keeps its old value unless
		// setAnimationTime is also called.
		this.mTotalAnimationTime = mTotalAnimationTime;
	}

	/**
	 * 動畫線色彩
	 * 
	 * @param mAnimationLineColor
	 */
	public void setAnimationColorArray(int[] mAnimationLineColor) {
		// Needs at least six entries: indices 0–4 are the timed bands and index 5 is both the base
		// line and the color for the first band. mAnimationTime is not recomputed from the new
		// length.
		this.mAnimationLineColorArray = mAnimationLineColor;
	}

	public void setStkCode(String[] stkCode) {
		this.mStkCode = stkCode;
		// A null array gives zero rows, so both animation loops do nothing.
		this.mRowNumber = stkCode == null ? 0 : stkCode.length;
	}

	public void setColumnKey(String[] columnKey) {
		this.mColumnKey = columnKey;
		// columnKey must be non-null, since its length is read directly.
		this.mColNumber = columnKey.length;
	}

	public void setAnimationTime(int mAnimationTime) {
		// Length of one band in ms; the draw methods compare elapsed time against 1 to 4 times
		// this value and against mTotalAnimationTime.
		this.mAnimationTime = mAnimationTime;
	}

	public void setUsingSpecialMode(boolean isUsingSpecialMode) {
		this.isUsingSpecialMode = isUsingSpecialMode;
	}

	public void setIsViewPagerMode(boolean isViewPagerMode) {
		this.isViewPagerMode = isViewPagerMode;
	}

	public void setPageIndex(int pageIndex) {
		// Picks the three-column slice shown in view pager mode; onDraw gives the key ranges for
		// each mode.
		this.pageIndex = pageIndex;
	}

	public void setStkItem(STKItem item) {
		this.mStkItem = item;
	}

	/**
	 * 設定動畫位置
	 * 
	 * @param rowkey
	 *            排名
	 * @param columnKey
	 *            欄位名稱
	 */
	public void setAnimationPosition(String rowkey, String columnKey) {

		if (rowkey == null || rowkey.length() == 0 || columnKey == null
				|| columnKey.length() == 0) {
			return;
		}

		// The first recorded position creates the whole chain, row to column to time, with the
		// start set to now.
		if (mAnimationRowBundle == null) {
			mAnimationRowBundle = new Bundle();
			mAnimationColumnBundle = new Bundle();
			mAnimationTimeBundle = new Bundle();
			mAnimationTimeBundle.putLong(columnKey, System.currentTimeMillis());
			mAnimationColumnBundle.putBundle(columnKey, mAnimationTimeBundle);
			mAnimationRowBundle.putBundle(rowkey, mAnimationColumnBundle);
		} else if (mAnimationRowBundle.containsKey(rowkey)) {
			// For a known row the existing column bundle is reused, and only the entry for
			// columnKey is added or updated.
			mAnimationColumnBundle = mAnimationRowBundle.getBundle(rowkey);
			if (mAnimationColumnBundle.containsKey(columnKey)) {

				mAnimationTimeBundle = mAnimationColumnBundle
						.getBundle(columnKey);
				if (mAnimationTimeBundle.containsKey(columnKey)) {
					Long lastTime = mAnimationTimeBundle.getLong(columnKey);

					// A stored 0 counts as no start, so the animation begins now.
					if (lastTime == 0L) {
						mAnimationTimeBundle.putLong(columnKey,
								System.currentTimeMillis());
					} else {
						// 超過動畫總時間則重新開始
						if (System.currentTimeMillis() - lastTime > mTotalAnimationTime) {
							mAnimationTimeBundle.putLong(columnKey,
									System.currentTimeMillis());
						} else {

							// A repeat trigger during a running animation moves the start back to
							// the beginning of its current band, so the color stays the same while
							// that band restarts. With 250 ms bands an elapsed 820 ms falls in
							// 750–999 and the start becomes now - 750. Elapsed times from 1250 up
							// to the total of 1500 match no band and keep the old start.
							if (System.currentTimeMillis() - lastTime >= mAnimationTime * 4
									&& System.currentTimeMillis() - lastTime < mAnimationTime * 5) {
								mAnimationTimeBundle
										.putLong(columnKey,
												System.currentTimeMillis()
														- (mAnimationTime * 4));
							}

							else if (System.currentTimeMillis() - lastTime >= mAnimationTime * 3
									&& System.currentTimeMillis() - lastTime < mAnimationTime * 4) {
								mAnimationTimeBundle
										.putLong(columnKey,
												System.currentTimeMillis()
														- (mAnimationTime * 3));
							}

							else if (System.currentTimeMillis() - lastTime >= mAnimationTime * 2
									&& System.currentTimeMillis() - lastTime < mAnimationTime * 3) {
								mAnimationTimeBundle
										.putLong(columnKey,
												System.currentTimeMillis()
														- (mAnimationTime * 2));
							}

							else if (System.currentTimeMillis() - lastTime >= mAnimationTime
									&& System.currentTimeMillis() - lastTime < mAnimationTime * 2) {
								mAnimationTimeBundle.putLong(columnKey,
										System.currentTimeMillis()
												- mAnimationTime);
							} else {
								mAnimationTimeBundle.putLong(columnKey,
										lastTime);
							}
						}
					}
				} else {
					// A time bundle lacking its column entry gets the start set to now and is
					// stored again under columnKey.
					mAnimationTimeBundle.putLong(columnKey,
							System.currentTimeMillis());
					mAnimationColumnBundle.putBundle(columnKey,
							mAnimationTimeBundle);
				}

			} else {
				// A new column in a known row gets its own time bundle starting now.
				mAnimationTimeBundle = new Bundle();
				mAnimationTimeBundle.putLong(columnKey,
						System.currentTimeMillis());
				mAnimationColumnBundle.putBundle(columnKey,
						mAnimationTimeBundle);
			}
		} else {
			// A new row gets its own mAnimationColumnBundle object, so it shares no column
			// entries with other rows.
			mAnimationColumnBundle = new Bundle();
			mAnimationTimeBundle = new Bundle();
			mAnimationTimeBundle.putLong(columnKey, System.currentTimeMillis());
			mAnimationColumnBundle.putBundle(columnKey, mAnimationTimeBundle);
			mAnimationRowBundle.putBundle(rowkey, mAnimationColumnBundle);
		}
	}

	public STKItem getStkItem() {
		return mStkItem;
	}

	public int getColumnWidth() {
		return mColumnWidth;
	}



	public int getLeftPadding() {
		return this.mLeftPadding;
	}



	public int getRightPadding() {
		return this.mRightPadding;
	}



	public int getGravity() {
		return this.mGravity;
	}



	public int getColumnHeight() {
		return this.mColumnHeight;
	}


	public int getFontSize() {
		return this.mFontSize;
	}




	public int getAnimationLineHeight() {
		return this.mAnimationLineHeight;
	}



	public int getTotalAnimationTime() {
		return this.mTotalAnimationTime;
	}



	public int getAnimationTime() {
		return this.mAnimationTime;
	}



	/**
	 * Returns the array passed to setStkCode, not a copy.
	 */
	public String[] getStkCode() {
		return this.mStkCode;
	}



	public int getColumnNumber() {
		return this.mColNumber;
	}



	public int getRowNumber() {
		return this.mRowNumber;
	}



	/**
	 * Returns the array passed to setColumnKey itself, so changing its entries changes what the
	 * next draw shows.
	 */
	public String[] getColumnKey() {
		return this.mColumnKey;
	}

	/**
	 * Sets the same defaults as init without calling it, so a change to the defaults must be made
	 * in both places.
	 */
	public FinanceTextView(Context context) {
		super(context);

		mColumnWidth = column_width;
		mColumnHeight = column_height;
		mFontSize = font_size;
		mLeftPadding = 5;
		mRightPadding = 5;
		mGravity = Gravity.RIGHT;
		mAnimationLineHeight = animation_line_height;

		mAnimationLineColorArray = new int[] { -855694337, -1711332353,
				1727996927, 872358911, 16720895, 0 };
		mTotalAnimationTime = 1500;
		mAnimationTime = mTotalAnimationTime / mAnimationLineColorArray.length;

		mContext = context;
		if (paint == null) {
			paint = new Paint();
		}
		isViewPagerMode = false;
		pageIndex = 0;
	}

	public FinanceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FinanceTextView(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is not passed to the superclass; the two-argument constructor already runs
		// init, so init runs twice with the same result.
		this(context, attrs);
		init(context, attrs);
	}

}
