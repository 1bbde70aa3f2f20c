/*
 * Draws a chart panel: seven rows of left and right axis labels, a line built from one numeric
 * field per column, paired vertical bars per column, and, only in full-screen mode for
 * FUNCTION_ID[0], two extra lines with point markers. Every drawing method walks stockData.item
 * backwards, starting at index verticalDivideNum for column 0, so the last column shows item 0.
 * The selected period picks slot 0, 1, 2 or 3 of each per-period array, and functionType with
 * isFullScreen picks which values and labels are used. The grid arrays horizontalLineY (indices 0
 * to 10), horizontalLineX and verticalLineX (up to verticalDivideNum + 1) must be filled before
 * any draw method runs.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drateto.variable.utility.AfterMarketUtility;

import java.util.ArrayList;

/**
 * Adds no fields of its own beyond the two constants; all chart state (stockData, period,
 * functionType, isFullScreen, the grid arrays, the paints and the text sizes) is inherited and
 * read directly by the overrides below.
 */
public class AfterMarketSecuritiesInOut extends AfterMarketSecuritiesStock {

	private final boolean DEBUG = false;
	private final String TAG = "AfterMarketSecuritiesInOut";

	/**
	 * The three constructors only forward to the matching base constructors, so the view can be
	 * created from code or inflated from layout XML with attributes and an optional default style.
	 */
	public AfterMarketSecuritiesInOut(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesInOut(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AfterMarketSecuritiesInOut(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDrawLeftHorizentalText(Canvas canvas) {

		// Seven passes, one per label row; the if/else chain on i picks the data and position for
		// each row.
		for (int i = 0; i < 7; i++) {

			// Resetting at the start of every row stops a colour set by applyLeftTextColor for one
			// row from leaking into the next, notably into the full-screen header and footer,
			// which skip the colour call.
			resetLeftTextPaint();

			// Declared inside the loop, so each row starts at "-". A zero threshold is then shown
			// as "-" rather than "0", and no earlier row's value can carry over.
			String str = "-";

			// Row 0 is the header text between the first two grid lines; with no text a "-"
			// placeholder is drawn instead.
			if (i == 0) {

				if (leftUpperText == null) {
					canvas.drawText(
							"-",
							horizontalLineX[0],
							(horizontalLineY[i] + horizontalLineY[i + 1]) / 2
									+ leftTextSize / 2, leftTextPaint);
				} else {
					// Full-screen mode keeps the paint as reset; only the normal view applies the
					// function- and row-specific colour.
					if (isFullScreen) {
						canvas.drawText(
								leftUpperText,
								horizontalLineX[0],
								(horizontalLineY[i] + horizontalLineY[i + 1])
										/ 2 + leftTextSize / 2, leftTextPaint);
					} else {
						applyLeftTextColor(functionType, i, leftTextPaint);
						canvas.drawText(
								leftUpperText,
								horizontalLineX[0],
								(horizontalLineY[i] + horizontalLineY[i + 1])
										/ 2 + leftTextSize / 2, leftTextPaint);
					}
				}
			} else if (i == 1) {

				// Rows 1 to 5 need stockData. Without it they fall back to "-", except the centre
				// row, which falls back to "0".
				if (stockData != null) {
					applyLeftTextColor(functionType, i, leftTextPaint);

					// The period is matched against PERIOD[0], PERIOD[1] and PERIOD[2] to choose
					// slot 0, 1 or 2; any other value, including one matching none of them, falls
					// through to slot 3.
					if (period == AfterMarketSecuritiesStock.PERIOD[0]) {

						// Only a non-zero value replaces the "-" default; for example,
						// leftAFirstHigh = {0, 12, 0, 0} with period PERIOD[1] prints "12", but
						// with PERIOD[0] it prints "-".
						if (stockData.leftAFirstHigh[0] != 0) {
							str = "" + stockData.leftAFirstHigh[0];
						}

						canvas.drawText(str, horizontalLineX[0],
								(horizontalLineY[1] + horizontalLineY[2]) / 2
										+ leftTextSize / 2, leftTextPaint);
					} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {

						if (stockData.leftAFirstHigh[1] != 0) {
							str = "" + stockData.leftAFirstHigh[1];
						}

						canvas.drawText(str, horizontalLineX[0],
								(horizontalLineY[1] + horizontalLineY[2]) / 2
										+ leftTextSize / 2, leftTextPaint);
					} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {

						if (stockData.leftAFirstHigh[2] != 0) {
							str = "" + stockData.leftAFirstHigh[2];
						}

						canvas.drawText(str, horizontalLineX[0],
								(horizontalLineY[1] + horizontalLineY[2]) / 2
										+ leftTextSize / 2, leftTextPaint);
					} else {

						if (stockData.leftAFirstHigh[3] != 0) {
							str = "" + stockData.leftAFirstHigh[3];
						}

						canvas.drawText(str, horizontalLineX[0],
								(horizontalLineY[1] + horizontalLineY[2]) / 2
										+ leftTextSize / 2, leftTextPaint);
					}
				} else {
					canvas.drawText(
							"-",
							horizontalLineX[0],
							(horizontalLineY[1] + horizontalLineY[2]) / 2
									+ leftTextSize / 2, leftTextPaint);
				}
			} else if (i == 2) {

				if (stockData != null) {
					applyLeftTextColor(functionType, i, leftTextPaint);

					if (period == AfterMarketSecuritiesStock.PERIOD[0]) {

						if (stockData.leftASecondHigh[0] != 0) {
							str = "" + stockData.leftASecondHigh[0];
						}

						// Baseline is horizontalLineY[3] + leftTextSize / 2 in every period
						// branch; only the array slot differs.
						canvas.drawText(str, horizontalLineX[0],
								horizontalLineY[3] + leftTextSize / 2,
								leftTextPaint);
					} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {

						if (stockData.leftASecondHigh[1] != 0) {
							str = "" + stockData.leftASecondHigh[1];
						}

						canvas.drawText(str, horizontalLineX[0],
								horizontalLineY[3] + leftTextSize / 2,
								leftTextPaint);
					} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {

						if (stockData.leftASecondHigh[2] != 0) {
							str = "" + stockData.leftASecondHigh[2];
						}

						canvas.drawText(str, horizontalLineX[0],
								horizontalLineY[3] + leftTextSize / 2,
								leftTextPaint);
					} else {

						if (stockData.leftASecondHigh[3] != 0) {
							str = "" + stockData.leftASecondHigh[3];
						}

						canvas.drawText(str, horizontalLineX[0],
								horizontalLineY[3] + leftTextSize / 2,
								leftTextPaint);
					}
				} else {
					canvas.drawText("-", horizontalLineX[0], horizontalLineY[3]
							+ leftTextSize / 2, leftTextPaint);
				}
			} else if (i == 3) {

				// The centre row always prints the stored value, even when it is zero, unlike the
				// threshold rows, which turn zero into "-".
				if (stockData != null) {
					applyLeftTextColor(functionType, i, leftTextPaint);

					if (period == AfterMarketSecuritiesStock.PERIOD[0]) {

						str = "" + stockData.leftACenter[0];
						canvas.drawText(str, horizontalLineX[0],
								horizontalLineY[5] + leftTextSize / 2,
								leftTextPaint);
					} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {

						str = "" + stockData.leftACenter[1];
						canvas.drawText(str, horizontalLineX[0],
								horizontalLineY[5] + leftTextSize / 2,
								leftTextPaint);
					} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {

						str = "" + stockData.leftACenter[2];
						canvas.drawText(str, horizontalLineX[0],
								horizontalLineY[5] + leftTextSize / 2,
								leftTextPaint);
					} else {

						str = "" + stockData.leftACenter[3];
						canvas.drawText(str, horizontalLineX[0],
								horizontalLineY[5] + leftTextSize / 2,
								leftTextPaint);
					}
				} else {
					// Without data the centre row shows "0", not "-", matching its always-print
					// rule.
					canvas.drawText("0", horizontalLineX[0], horizontalLineY[5]
							+ leftTextSize / 2, leftTextPaint);
				}
			} else if (i == 4) {

				if (stockData != null) {
					applyLeftTextColor(functionType, i, leftTextPaint);

					if (period == AfterMarketSecuritiesStock.PERIOD[0]) {

						if (stockData.leftASecondLow[0] != 0) {
							str = "" + stockData.leftASecondLow[0];
						}

						canvas.drawText(str, horizontalLineX[0],
								horizontalLineY[7] + leftTextSize / 2,
								leftTextPaint);
					} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {

						if (stockData.leftASecondLow[1] != 0) {
							str = "" + stockData.leftASecondLow[1];
						}

						canvas.drawText(str, horizontalLineX[0],
								horizontalLineY[7] + leftTextSize / 2,
								leftTextPaint);
					} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {

						if (stockData.leftASecondLow[2] != 0) {
							str = "" + stockData.leftASecondLow[2];
						}

						canvas.drawText(str, horizontalLineX[0],
								horizontalLineY[7] + leftTextSize / 2,
								leftTextPaint);
					} else {

						if (stockData.leftASecondLow[3] != 0) {
							str = "" + stockData.leftASecondLow[3];
						}

						canvas.drawText(str, horizontalLineX[0],
								horizontalLineY[7] + leftTextSize / 2,
								leftTextPaint);
					}
				} else {
					canvas.drawText("-", horizontalLineX[0], horizontalLineY[7]
							+ leftTextSize / 2, leftTextPaint);
				}
			} else if (i == 5) {

				if (stockData != null) {
					applyLeftTextColor(functionType, i, leftTextPaint);

					if (period == AfterMarketSecuritiesStock.PERIOD[0]) {

						if (stockData.leftAFirstLow[0] != 0) {
							str = "" + stockData.leftAFirstLow[0];
						}

						canvas.drawText(str, horizontalLineX[0],
								(horizontalLineY[8] + horizontalLineY[9]) / 2
										+ leftTextSize / 2, leftTextPaint);
					} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {

						if (stockData.leftAFirstLow[1] != 0) {
							str = "" + stockData.leftAFirstLow[1];
						}

						canvas.drawText(str, horizontalLineX[0],
								(horizontalLineY[8] + horizontalLineY[9]) / 2
										+ leftTextSize / 2, leftTextPaint);
					} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {

						if (stockData.leftAFirstLow[2] != 0) {
							str = "" + stockData.leftAFirstLow[2];
						}

						canvas.drawText(str, horizontalLineX[0],
								(horizontalLineY[8] + horizontalLineY[9]) / 2
										+ leftTextSize / 2, leftTextPaint);
					} else {

						if (stockData.leftAFirstLow[3] != 0) {
							str = "" + stockData.leftAFirstLow[3];
						}

						canvas.drawText(str, horizontalLineX[0],
								(horizontalLineY[8] + horizontalLineY[9]) / 2
										+ leftTextSize / 2, leftTextPaint);
					}
				} else {
					canvas.drawText(
							"-",
							horizontalLineX[0],
							(horizontalLineY[8] + horizontalLineY[9]) / 2
									+ leftTextSize / 2, leftTextPaint);
				}
			} else {
				if (stockData != null && leftLowerText != null) {
					// Only stock data outside full screen gets the row colour; non-stock data and
					// full screen both draw with the freshly reset paint.
					if (stockData.isStock) {
						if (isFullScreen) {
							canvas.drawText(
									leftLowerText,
									horizontalLineX[0],
									(horizontalLineY[9] + horizontalLineY[10])
											/ 2 + leftTextSize / 2,
									leftTextPaint);
						} else {
							applyLeftTextColor(functionType, i, leftTextPaint);
							canvas.drawText(
									leftLowerText,
									horizontalLineX[0],
									(horizontalLineY[9] + horizontalLineY[10])
											/ 2 + leftTextSize / 2,
									leftTextPaint);
						}
					} else {
						canvas.drawText(
								leftLowerText,
								horizontalLineX[0],
								(horizontalLineY[9] + horizontalLineY[10]) / 2
										+ leftTextSize / 2, leftTextPaint);
					}
				} else {
					canvas.drawText(
							"-",
							horizontalLineX[0],
							(horizontalLineY[9] + horizontalLineY[10]) / 2
									+ leftTextSize / 2, leftTextPaint);
				}
			}
		}
	}

	/**
	 * Mirrors the left labels in the right area. Each label starts at x = horizontalLineX[0] +
	 * viewWidth - rightAreaWidth. It uses the same rows and baselines, also offset by leftTextSize
	 * / 2. In full screen, rows 1 to 5 show the fixed RIGHT_PERCENT[0..4] labels instead of
	 * per-period prices.
	 */
	@Override
	public void onDrawRightHorizentalText(Canvas canvas) {

		// Declared outside the loop, unlike the left side, but rows 1 and 5, the only rows that
		// draw str, assign it on every path before drawing.
		String str = "";

		for (int i = 0; i < 7; i++) {

			resetRightTextPaint();
			// The colour is applied before every row, so rows 1 to 6 are coloured even though only
			// row 0 calls it again below.
			applyRightTextColor(functionType, i, rightTextPaint);

			if (i == 0) {
				if (rightUpperText == null) {
					// Right-hand x is the left edge shifted by the full view width less the right
					// area width, so labels begin at the right area's left boundary.
					canvas.drawText("-", horizontalLineX[0] + viewWidth
							- rightAreaWidth,
							(horizontalLineY[i] + horizontalLineY[i + 1]) / 2
									+ leftTextSize / 2, rightTextPaint);
				} else {
					applyRightTextColor(functionType, i, rightTextPaint);
					canvas.drawText(
							rightUpperText,
							horizontalLineX[0] + viewWidth - rightAreaWidth,
							(horizontalLineY[i] + horizontalLineY[i + 1]) / 2
									+ leftTextSize / 2, rightTextPaint);
				}

			} else if (i == 1) {
				if (stockData != null) {
					// In full screen the value shown does not depend on the period: every branch
					// picks RIGHT_PERCENT[0]. Outside full screen the period picks a slot of
					// rightFirstHigh, formatted by AfterMarketUtility.formatPrice with the
					// activity.
					if (period == AfterMarketSecuritiesStock.PERIOD[0]) {
						if (isFullScreen) {
							str = AfterMarketSecuritiesStock.RIGHT_PERCENT[0];
						} else {
							str = AfterMarketUtility.formatPrice(activity,
									stockData.rightFirstHigh[0]);
						}
					} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {
						if (isFullScreen) {
							str = AfterMarketSecuritiesStock.RIGHT_PERCENT[0];
						} else {
							str = AfterMarketUtility.formatPrice(activity,
									stockData.rightFirstHigh[1]);
						}
					} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {
						if (isFullScreen) {
							str = AfterMarketSecuritiesStock.RIGHT_PERCENT[0];
						} else {
							str = AfterMarketUtility.formatPrice(activity,
									stockData.rightFirstHigh[2]);
						}
					} else {
						if (isFullScreen) {
							str = AfterMarketSecuritiesStock.RIGHT_PERCENT[0];
						} else {
							str = AfterMarketUtility.formatPrice(activity,
									stockData.rightFirstHigh[3]);
						}
					}
					canvas.drawText(
							str,
							horizontalLineX[0] + viewWidth - rightAreaWidth,
							(horizontalLineY[1] + horizontalLineY[2]) / 2
									+ leftTextSize / 2, rightTextPaint);
				} else {
					canvas.drawText(
							"-",
							horizontalLineX[0] + viewWidth - rightAreaWidth,
							(horizontalLineY[1] + horizontalLineY[2]) / 2
									+ leftTextSize / 2, rightTextPaint);
				}
			} else if (i == 2) {
				if (stockData != null) {
					if (period == AfterMarketSecuritiesStock.PERIOD[0]) {
						if (isFullScreen) {
							canvas.drawText(
									AfterMarketSecuritiesStock.RIGHT_PERCENT[1],
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[3]
											+ leftTextSize / 2, rightTextPaint);
						} else {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											stockData.rightSecondHigh[0]),
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[3]
											+ leftTextSize / 2, rightTextPaint);
						}
					} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {
						if (isFullScreen) {
							canvas.drawText(
									AfterMarketSecuritiesStock.RIGHT_PERCENT[1],
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[3]
											+ leftTextSize / 2, rightTextPaint);
						} else {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											stockData.rightSecondHigh[1]),
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[3]
											+ leftTextSize / 2, rightTextPaint);
						}
					} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {
						if (isFullScreen) {
							canvas.drawText(
									AfterMarketSecuritiesStock.RIGHT_PERCENT[1],
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[3]
											+ leftTextSize / 2, rightTextPaint);
						} else {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											stockData.rightSecondHigh[2]),
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[3]
											+ leftTextSize / 2, rightTextPaint);
						}
					} else {
						if (isFullScreen) {
							canvas.drawText(
									AfterMarketSecuritiesStock.RIGHT_PERCENT[1],
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[3]
											+ leftTextSize / 2, rightTextPaint);
						} else {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											stockData.rightSecondHigh[3]),
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[3]
											+ leftTextSize / 2, rightTextPaint);
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + viewWidth
							- rightAreaWidth, horizontalLineY[3] + leftTextSize
							/ 2, rightTextPaint);
				}
			} else if (i == 3) {
				if (stockData != null) {
					if (period == AfterMarketSecuritiesStock.PERIOD[0]) {
						if (isFullScreen) {
							canvas.drawText(
									AfterMarketSecuritiesStock.RIGHT_PERCENT[2],
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[5]
											+ leftTextSize / 2, rightTextPaint);
						} else {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											stockData.rightCenter[0]),
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[5]
											+ leftTextSize / 2, rightTextPaint);
						}
					} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {
						if (isFullScreen) {
							canvas.drawText(
									AfterMarketSecuritiesStock.RIGHT_PERCENT[2],
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[5]
											+ leftTextSize / 2, rightTextPaint);
						} else {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											stockData.rightCenter[1]),
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[5]
											+ leftTextSize / 2, rightTextPaint);
						}
					} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {
						if (isFullScreen) {
							canvas.drawText(
									AfterMarketSecuritiesStock.RIGHT_PERCENT[2],
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[5]
											+ leftTextSize / 2, rightTextPaint);
						} else {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											stockData.rightCenter[2]),
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[5]
											+ leftTextSize / 2, rightTextPaint);
						}
					} else {
						if (isFullScreen) {
							canvas.drawText(
									AfterMarketSecuritiesStock.RIGHT_PERCENT[2],
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[5]
											+ leftTextSize / 2, rightTextPaint);
						} else {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											stockData.rightCenter[3]),
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[5]
											+ leftTextSize / 2, rightTextPaint);
						}
					}
				} else {
					// Matches the left side: without data the centre row shows "0".
					canvas.drawText("0", horizontalLineX[0] + viewWidth
							- rightAreaWidth, horizontalLineY[5] + leftTextSize
							/ 2, rightTextPaint);
				}
			} else if (i == 4) {
				if (stockData != null) {
					if (period == AfterMarketSecuritiesStock.PERIOD[0]) {
						if (isFullScreen) {
							canvas.drawText(
									AfterMarketSecuritiesStock.RIGHT_PERCENT[3],
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[7]
											+ leftTextSize / 2, rightTextPaint);
						} else {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											stockData.rightSecondLow[0]),
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[7]
											+ leftTextSize / 2, rightTextPaint);
						}
					} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {
						if (isFullScreen) {
							canvas.drawText(
									AfterMarketSecuritiesStock.RIGHT_PERCENT[3],
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[7]
											+ leftTextSize / 2, rightTextPaint);
						} else {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											stockData.rightSecondLow[1]),
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[7]
											+ leftTextSize / 2, rightTextPaint);
						}
					} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {
						if (isFullScreen) {
							canvas.drawText(
									AfterMarketSecuritiesStock.RIGHT_PERCENT[3],
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[7]
											+ leftTextSize / 2, rightTextPaint);
						} else {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											stockData.rightSecondLow[2]),
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[7]
											+ leftTextSize / 2, rightTextPaint);
						}
					} else {
						if (isFullScreen) {
							canvas.drawText(
									AfterMarketSecuritiesStock.RIGHT_PERCENT[3],
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[7]
											+ leftTextSize / 2, rightTextPaint);
						} else {
							canvas.drawText(
									AfterMarketUtility.formatPrice(activity,
											stockData.rightSecondLow[3]),
									horizontalLineX[0] + viewWidth
											- rightAreaWidth, horizontalLineY[7]
											+ leftTextSize / 2, rightTextPaint);
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + viewWidth
							- rightAreaWidth, horizontalLineY[7] + leftTextSize
							/ 2, rightTextPaint);
				}
			} else if (i == 5) {
				if (stockData != null) {
					if (period == AfterMarketSecuritiesStock.PERIOD[0]) {
						if (isFullScreen) {
							str = AfterMarketSecuritiesStock.RIGHT_PERCENT[4];
						} else {
							str = AfterMarketUtility.formatPrice(activity,
									stockData.rightFirstLow[0]);
						}
					} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {
						if (isFullScreen) {
							str = AfterMarketSecuritiesStock.RIGHT_PERCENT[4];
						} else {
							str = AfterMarketUtility.formatPrice(activity,
									stockData.rightFirstLow[1]);
						}
					} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {

						if (isFullScreen) {
							str = AfterMarketSecuritiesStock.RIGHT_PERCENT[4];
						} else {
							str = AfterMarketUtility.formatPrice(activity,
									stockData.rightFirstLow[2]);
						}
					} else {
						if (isFullScreen) {
							str = AfterMarketSecuritiesStock.RIGHT_PERCENT[4];
						} else {
							str = AfterMarketUtility.formatPrice(activity,
									stockData.rightFirstLow[3]);
						}
					}

					canvas.drawText(
							str,
							horizontalLineX[0] + viewWidth - rightAreaWidth,
							(horizontalLineY[8] + horizontalLineY[9]) / 2
									+ leftTextSize / 2, rightTextPaint);
				} else {
					canvas.drawText(
							"-",
							horizontalLineX[0] + viewWidth - rightAreaWidth,
							(horizontalLineY[8] + horizontalLineY[9]) / 2
									+ leftTextSize / 2, rightTextPaint);
				}
			} else {
				// The footer needs both stockData and rightLowerText, otherwise "-" is drawn.
				if (stockData != null && rightLowerText != null) {
					if (stockData.isStock) {
						if (isFullScreen) {
							canvas.drawText(
									rightLowerText,
									horizontalLineX[0] + viewWidth
											- rightAreaWidth,
									(horizontalLineY[9] + horizontalLineY[10])
											/ 2 + leftTextSize / 2,
									rightTextPaint);
						} else {
							// For stock data outside full screen, the footer text appears only
							// when functionType equals FUNCTION_ID[1]. Any other function draws an
							// empty string, which leaves the row blank.
							if (functionType
									.equals(AfterMarketSecuritiesStock.FUNCTION_ID[1])) {
								canvas.drawText(rightLowerText, horizontalLineX[0]
										+ viewWidth - rightAreaWidth,
										(horizontalLineY[9] + horizontalLineY[10]) / 2
												+ leftTextSize / 2,
										rightTextPaint);
							} else {
								canvas.drawText("", horizontalLineX[0] + viewWidth
										- rightAreaWidth,
										(horizontalLineY[9] + horizontalLineY[10])
												/ 2 + leftTextSize / 2,
										rightTextPaint);
							}
						}
					} else {
						// Non-stock data shows rightLowerText regardless of function or screen
						// mode.
						canvas.drawText(
								rightLowerText,
								horizontalLineX[0] + viewWidth - rightAreaWidth,
								(horizontalLineY[9] + horizontalLineY[10]) / 2
										+ leftTextSize / 2, rightTextPaint);
					}
				} else {
					canvas.drawText(
							"-",
							horizontalLineX[0] + viewWidth - rightAreaWidth,
							(horizontalLineY[9] + horizontalLineY[10]) / 2
									+ leftTextSize / 2, rightTextPaint);
				}
			}
		}
	}

	/**
	 * Builds one line point per column from the item list and hands the path and collected
	 * coordinates to drawBrokenLine. Nothing is drawn when stockData is null.
	 */
	@Override
	public void onDrawPrice(Canvas canvas) {

		if (stockData != null) {

			Path linePath = new Path();

			ArrayList<Float> listPriceX = new ArrayList<Float>(); // 存end X
			ArrayList<Float> listPriceY = new ArrayList<Float>(); // 存end Y

			// Items are read in reverse. With verticalDivideNum = 4, columns 0 to 4 read items 4,
			// 3, 2, 1, 0. The pointer < 0 guard ends the loop once item 0 has been used.
			int pointer = verticalDivideNum;
			for (int index = 0; index < verticalDivideNum + 1; index++) {
				if (pointer < 0) {
					break;
				}

				// Stays 0 when parsing fails, so a bad or missing entry still yields a point at
				// value 0 instead of skipping the column.
				float price = 0;
				// The item lookup is inside the try as well, so an index beyond the list size is
				// caught and gives price 0.
				try {
					// In full screen for FUNCTION_ID[0] the line follows field l; every other mode
					// follows field f. Commas are removed first so grouped numbers such as
					// "1,234.5" parse as 1234.5.
					if (functionType
							.equals(AfterMarketSecuritiesStock.FUNCTION_ID[0])
							&& isFullScreen) {
						price = Float.parseFloat(stockData.item.get(pointer).l
								.trim().replaceAll(",", ""));
					} else {
						price = Float.parseFloat(stockData.item.get(pointer).f
								.trim().replaceAll(",", ""));
					}
				} catch (Exception e) {

				}

				// The point sits midway between the column's two vertical lines, e.g. lines at 100
				// and 140 give endX = 120.
				float endX = (verticalLineX[index] + verticalLineX[index + 1]) / 2;

				// The period is turned into an array slot 0–3 with the same fall-through rule as
				// the labels, so anything unmatched uses slot 3.
				if (period == AfterMarketSecuritiesStock.PERIOD[0]) {
					addLinePoint(0, index, price, listPriceX, listPriceY, endX,
							linePath);
				} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {
					addLinePoint(1, index, price, listPriceX, listPriceY, endX,
							linePath);
				} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {
					addLinePoint(2, index, price, listPriceX, listPriceY, endX,
							linePath);
				} else {
					addLinePoint(3, index, price, listPriceX, listPriceY, endX,
							linePath);
				}

				pointer--;
			}

			// Drawing happens once, after all columns, so the path and both coordinate lists are
			// complete when drawBrokenLine receives them.
			drawBrokenLine(canvas, linePath, listPriceX, listPriceY);
		}
	}

	/**
	 * Draws two bars per column, both built from the same reversed item walk as the price line.
	 * Only runs when stockData exists and showVerticalData is set.
	 */
	@Override
	public void onDrawVerticalData(Canvas canvas) {

		if (stockData != null && showVerticalData) {

			int pointer = verticalDivideNum;

			for (int index = 0; index < verticalDivideNum + 1; index++) {
				if (pointer < 0) {
					break;
				}

				// Integer.parseInt rejects decimals, so a value like "12.5" or a missing item
				// leaves the count at 0.
				int sellCount = 0;
				try {
					sellCount = Integer.parseInt(stockData.item.get(pointer).b
							.trim().replaceAll(",", ""));
				} catch (Exception e) {

				}

				int buyCount = 0;
				try {
					buyCount = Integer.parseInt(stockData.item.get(pointer).d
							.trim().replaceAll(",", ""));
				} catch (Exception e) {

				}

				// Each column gets two drawVerticalBar calls with the same slot, column,
				// leftAreaWidth and verticalLineSpacing. Only the count and the boolean flag
				// differ: true for sellCount, false for buyCount.
				if (period == AfterMarketSecuritiesStock.PERIOD[0]) {
					drawVerticalBar(0, index, sellCount, leftAreaWidth,
							verticalLineSpacing, true, canvas);
					drawVerticalBar(0, index, buyCount, leftAreaWidth,
							verticalLineSpacing, false, canvas);
				} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {
					drawVerticalBar(1, index, sellCount, leftAreaWidth,
							verticalLineSpacing, true, canvas);
					drawVerticalBar(1, index, buyCount, leftAreaWidth,
							verticalLineSpacing, false, canvas);
				} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {
					drawVerticalBar(2, index, sellCount, leftAreaWidth,
							verticalLineSpacing, true, canvas);
					drawVerticalBar(2, index, buyCount, leftAreaWidth,
							verticalLineSpacing, false, canvas);
				} else {
					drawVerticalBar(3, index, sellCount, leftAreaWidth,
							verticalLineSpacing, true, canvas);
					drawVerticalBar(3, index, buyCount, leftAreaWidth,
							verticalLineSpacing, false, canvas);
				}

				pointer--;
			}
		}
	}

	/**
	 * @category 計算折線轉折點的座標
	 * @param period
	 *            PERIOD的索引 0~3
	 * @param lineEndX
	 *            畫折線的X座標
	 * @param listPriceX
	 *            存lineEndX
	 * @param listPriceY
	 *            存折線轉折的Y座標
	 */
	private void onDrawOtherBrokenLine(int period, int index,
			ArrayList<Float> listPriceX, ArrayList<Float> listPriceY,
			float value, float lineEndX, Path path) {

		// All five levels default to 0; the function-specific blocks below overwrite them.
		float center = 0, lowerThan = 0, equalLowerThan = 0, largerThan = 0, equalLargerThan = 0;

		// For FUNCTION_ID[0] in full screen the scale is fixed at 80, 60, 40, 20 and 0. Outside
		// full screen the levels come from the right-side threshold arrays for the given period
		// slot.
		if (functionType.equals(AfterMarketSecuritiesStock.FUNCTION_ID[0])) {
			if (isFullScreen) {
				largerThan = 80;
				equalLargerThan = 60;
				center = 40;
				equalLowerThan = 20;
				lowerThan = 0;
			} else {
				center = stockData.rightCenter[period];
				largerThan = stockData.rightFirstHigh[period];
				equalLargerThan = stockData.rightSecondHigh[period];
				lowerThan = stockData.rightFirstLow[period];
				equalLowerThan = stockData.rightSecondLow[period];
			}
		} else if (functionType
				.equals(AfterMarketSecuritiesStock.FUNCTION_ID[1])) {
			// FUNCTION_ID[1] reads the separate rightB* threshold arrays, whatever the screen
			// mode.
			center = stockData.rightBCenter[period];
			largerThan = stockData.rightBFirstHigh[period];
			equalLargerThan = stockData.rightBSecondHigh[period];
			lowerThan = stockData.rightBFirstLow[period];
			equalLowerThan = stockData.rightBSecondLow[period];
		} else if (functionType
				.equals(AfterMarketSecuritiesStock.FUNCTION_ID[2])) {
		}

		if (value > center) {
			if (value == largerThan) {
				listPriceY.add(horizontalLineY[1]);
			} else if (value == equalLargerThan) {
				listPriceY.add(horizontalLineY[3]);
			} else {
				if (functionType
						.equals(AfterMarketSecuritiesStock.FUNCTION_ID[0])
						&& isFullScreen) {
					float rateHeight = (largerThan - center)
							/ (horizontalLineY[5] - horizontalLineY[1]); // 每要差的點數
					float h = (int) ((value - center) / rateHeight); // 實際要依rateHeight差的h點
					listPriceY.add(horizontalLineY[5] - h);
				} else if (functionType
						.equals(AfterMarketSecuritiesStock.FUNCTION_ID[1])) {
					float rateHeight = (largerThan - center)
							/ (horizontalLineY[1] - horizontalLineY[5]); // 每要差的點數
					float h = (int) (value / rateHeight); // 實際要依rateHeight差的h點
					listPriceY.add(horizontalLineY[5] - h);
				} else {
					float rateHeight = (largerThan - center)
							/ (horizontalLineY[5] - horizontalLineY[1]); // 每要差的點數
					float h = (int) (value / rateHeight); // 實際要依rateHeight差的h點
					listPriceY.add(horizontalLineY[1] + h);
				}
			}
			// The x is appended after the y in every branch, so both lists grow together and index
			// i in one always pairs with index i in the other.
			listPriceX.add(lineEndX);
		} else if (value == 0
				&& !(functionType
						.equals(AfterMarketSecuritiesStock.FUNCTION_ID[0]) && isFullScreen)) {
			listPriceX.add(lineEndX);
			listPriceY.add(horizontalLineY[5]);
		} else {
			if (value == lowerThan) {
				listPriceY.add(horizontalLineY[9]);
			} else if (value == equalLowerThan) {
				listPriceY.add(horizontalLineY[7]);
			} else {
				if (functionType
						.equals(AfterMarketSecuritiesStock.FUNCTION_ID[0])
						&& isFullScreen) {
					float rateHeight = (center - lowerThan)
							/ (horizontalLineY[9] - horizontalLineY[5]); // 每要差的點數
					float h = (int) (value / rateHeight); // 實際要依rateHeight差的h點
					listPriceY.add(horizontalLineY[9] - h);
				} else if (functionType
						.equals(AfterMarketSecuritiesStock.FUNCTION_ID[1])) {
					float rateHeight = (center - lowerThan)
							/ (horizontalLineY[5] - horizontalLineY[9]); // 每要差的點數
					float h = (int) (value / rateHeight); // 實際要依rateHeight差的h點
					listPriceY.add(horizontalLineY[5] + h);
				} else {
					float rateHeight = (center - lowerThan)
							/ (horizontalLineY[9] - horizontalLineY[5]); // 每要差的點數
					float h = (int) (value / rateHeight); // 實際要依rateHeight差的h點
					listPriceY.add(horizontalLineY[5] + h);
				}
			}
			listPriceX.add(lineEndX);
		}
	}

	/**
	 * Draws two extra series, only for stock data in full-screen FUNCTION_ID[0]. Per column it
	 * parses fields c and e into stockLoan and avgPrice. Each value is mapped to a y by the
	 * private overload, and each series is then stroked as a path with a point at every vertex.
	 */
	@Override
	public void onDrawOtherBrokenLine(Canvas canvas) {

		if (stockData != null
				&& functionType
						.equals(AfterMarketSecuritiesStock.FUNCTION_ID[0])
				&& isFullScreen) {

			// Each series keeps its own path and coordinate lists so the two lines are stroked and
			// dotted with their own paints.
			Path linePath2 = new Path();
			Path linePath3 = new Path();

			int pointer = verticalDivideNum;

			ArrayList<Float> listPriceX2 = new ArrayList<Float>(); // 存end X
			ArrayList<Float> listPriceY2 = new ArrayList<Float>(); // 存end Y

			ArrayList<Float> listPriceX3 = new ArrayList<Float>(); // 存end X
			ArrayList<Float> listPriceY3 = new ArrayList<Float>(); // 存end Y

			for (int index = 0; index < verticalDivideNum + 1; index++) {
				if (pointer < 0) {
					break;
				}
				// Columns whose pointer lies beyond the item list are skipped without adding a
				// point. The path therefore has fewer vertices than columns, and the remaining
				// points are joined directly.
				if (pointer >= stockData.item.size()) {
					pointer--;
					continue;
				}

				float stockLoan = 0;
				float avgPrice = 0;

				if (stockData.isStock) {
					// Unlike the parse, this read sits outside the try, so field c of the item at
					// pointer must exist.
					String s = stockData.item.get(pointer).c.trim()
							.replaceAll(",", "");
					// After commas are removed the last character is dropped before parsing, so
					// "12,345.6x" becomes 12345.6. An empty string makes substring(0, -1) throw,
					// which is caught and leaves the value at 0.
					StringBuilder buffer = new StringBuilder(s);
					try {
						stockLoan = Float.parseFloat(buffer.substring(0,
								buffer.toString().length() - 1)); // 去除最後一個字元
					} catch (Exception e) {

					}

					String s2 = stockData.item.get(pointer).e.trim()
							.replaceAll(",", "");
					StringBuilder buffer2 = new StringBuilder(s2);
					try {
						avgPrice = Float.parseFloat(buffer2.substring(0, buffer2
								.toString().length() - 1)); // 去除最後一個字元
					} catch (Exception e) {

					}
				} else {
					// Non-stock data reads the same c and e fields with the same last-character
					// strip as the stock branch.
					String s = stockData.item.get(pointer).c.trim()
							.replaceAll(",", "");
					StringBuilder buffer = new StringBuilder(s);
					try {
						stockLoan = Float.parseFloat(buffer.substring(0,
								buffer.toString().length() - 1)); // 去除最後一個字元
					} catch (Exception e) {

					}

					String s2 = stockData.item.get(pointer).e.trim()
							.replaceAll(",", "");
					StringBuilder buffer2 = new StringBuilder(s2);
					try {
						avgPrice = Float.parseFloat(buffer2.substring(0, buffer2
								.toString().length() - 1)); // 去除最後一個字元
					} catch (Exception e) {

					}
				}

				// Same column midpoint as the price line, so the extra points line up vertically
				// with the price points.
				float endX = (verticalLineX[index] + verticalLineX[index + 1]) / 2;

				// Both series are mapped with the same period slot, so their points share one
				// scale and the fixed full-screen levels.
				if (period == AfterMarketSecuritiesStock.PERIOD[0]) {
					onDrawOtherBrokenLine(0, index, listPriceX2, listPriceY2,
							stockLoan, endX, linePath2);
					onDrawOtherBrokenLine(0, index, listPriceX3, listPriceY3,
							avgPrice, endX, linePath3);
				} else if (period == AfterMarketSecuritiesStock.PERIOD[1]) {
					onDrawOtherBrokenLine(1, index, listPriceX2, listPriceY2,
							stockLoan, endX, linePath2);
					onDrawOtherBrokenLine(1, index, listPriceX3, listPriceY3,
							avgPrice, endX, linePath3);
				} else if (period == AfterMarketSecuritiesStock.PERIOD[2]) {
					onDrawOtherBrokenLine(2, index, listPriceX2, listPriceY2,
							stockLoan, endX, linePath2);
					onDrawOtherBrokenLine(2, index, listPriceX3, listPriceY3,
							avgPrice, endX, linePath3);
				} else {
					onDrawOtherBrokenLine(3, index, listPriceX2, listPriceY2,
							stockLoan, endX, linePath2);
					onDrawOtherBrokenLine(3, index, listPriceX3, listPriceY3,
							avgPrice, endX, linePath3);
				}

				pointer--;
			}

			// The first coordinate starts the path with moveTo and every later one extends it with
			// lineTo. An empty list leaves the path empty, so nothing is stroked.
			int size2 = listPriceX2.size();
			for (int i = 0; i < size2; i++) {
				if (i == 0) {
					linePath2.moveTo(listPriceX2.get(i), listPriceY2.get(i));
				} else {
					linePath2.lineTo(listPriceX2.get(i), listPriceY2.get(i));
				}
			}

			// The path is stroked first and the points drawn afterwards, so each marker is painted
			// on top of the line.
			canvas.drawPath(linePath2, otherTwoLinePaint);
			for (int i = 0; i < size2; i++) {
				canvas.drawPoint(listPriceX2.get(i), listPriceY2.get(i),
						otherTwoPointPaint);
			}

			// The second series is assembled and drawn the same way, with its own paints, after
			// the first, so it overlays it where they cross.
			int size3 = listPriceX3.size();
			for (int i = 0; i < size3; i++) {
				if (i == 0) {
					linePath3.moveTo(listPriceX3.get(i), listPriceY3.get(i));
				} else {
					linePath3.lineTo(listPriceX3.get(i), listPriceY3.get(i));
				}
			}

			canvas.drawPath(linePath3, otherThreeLinePaint);
			for (int i = 0; i < size3; i++) {
				canvas.drawPoint(listPriceX3.get(i), listPriceY3.get(i),
						otherThreePointPaint);
			}
		}
	}
}
