/*
 * Draws a chart layer that labels five level rows in a left and a right text column and plots one
 * or two broken lines of per-item values against those rows. Each level label comes from a
 * stockData array slot picked by the current period: PERIOD[0], PERIOD[1] and PERIOD[2] map to
 * slots 0 to 2, and any other period maps to slot 3. Stocks and indexes read different arrays and
 * print them in different formats. The line pass walks the items in reverse into columns and
 * parses their h and i strings. Each value goes to an onDrawBOtherBrokenLine overload, which
 * appends one x and one y scaled piecewise between rows 1, 3, 5, 7 and 9; the collected points are
 * then joined into Paths and dotted. Vertical data and price drawing are replaced by empty
 * overrides, and the grid arrays, paints, texts and stockData used here are all inherited.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drateto.variable.object.ADLoanStk;

import java.util.ArrayList;

/**
 * Uses the inherited grid as follows: horizontalLineY is read up to index 10 and verticalLineX up
 * to verticalDivideNum + 1. Plotted levels sit on rows 1 (FirstHigh), 3 (SecondHigh), 5 (Center),
 * 7 (SecondLow) and 9 (FirstLow). The labels sit on rows 3, 5 and 7 or on the midpoints of rows
 * 0-1, 1-2, 8-9 and 9-10.
 */
public class AfterMarketSecuritiesOver extends AfterMarketSecuritiesStock {
	private final boolean DEBUG = false;
	private final String TAG = "AfterMarketSecuritiesOver";

	/**
	 * The three view constructors only pass their arguments to the parent; this class adds no
	 * setup of its own, so all inherited state is ready once super returns.
	 */
	public AfterMarketSecuritiesOver(Context context) {
		super(context);
	}

	public AfterMarketSecuritiesOver(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AfterMarketSecuritiesOver(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Maps a stock value onto the horizontal grid lines, using the left or right B levels.
	 * **/
	private void onDrawBOtherBrokenLine(int pd, int l, ArrayList<Float> x, ArrayList<Float> y, int h, boolean ld, float center, Path path) {
		// Takes the five levels from array slot pd of either the left or the right B set; ld true
		// selects the left set. Everything after this block is shared by both sides.
		float mBCenter,mBFirstHigh,mBSecondHigh,mBFirstLow,mBSecondLow;
		if (ld) {
			mBCenter = stockData.leftBCenter[pd];
			mBFirstHigh = stockData.leftBFirstHigh[pd];
			mBSecondHigh = stockData.leftBSecondHigh[pd];
			mBFirstLow = stockData.leftBFirstLow[pd];
			mBSecondLow = stockData.leftBSecondLow[pd];
		} else {
			mBCenter = stockData.rightBCenter[pd];
			mBFirstHigh = stockData.rightBFirstHigh[pd];
			mBSecondHigh = stockData.rightBSecondHigh[pd];
			mBFirstLow = stockData.rightBFirstLow[pd];
			mBSecondLow = stockData.rightBSecondLow[pd];
		}

		// A value above Center is placed between rows 1 and 5. When SecondLow is below Center, a
		// value exactly equal to Center goes to the lower branch and lands on row 5 there with a
		// zero offset. If two adjacent levels are equal, their span is 0 and the float division
		// yields infinity or NaN. The int cast then turns that into Integer.MAX_VALUE,
		// Integer.MIN_VALUE or 0.
		if (h > mBCenter) {
			// Exact matches snap straight to the level's row without arithmetic. h is an int
			// compared with float levels, so a level with a fraction can never match here and is
			// reached through the interpolation branches instead.
			if (h == mBFirstHigh) {
				y.add(horizontalLineY[1]);
			} else if (h == mBSecondHigh) {
				y.add(horizontalLineY[3]);
			} else if (h < mBSecondHigh) {
				// Between Center and SecondHigh, the divisor is value units per pixel across the
				// row 3 to row 5 gap, so the quotient is the number of pixels below row 3.
				// Example: SecondHigh 200, Center 100, rows 3 and 5 at 60 and 100 give 100/40 =
				// 2.5 units per pixel. Then h = 150 gives 50/2.5 = 20, so y = 80, halfway. The int
				// cast drops any fraction of a pixel.
				y.add(horizontalLineY[3] + (int) ((mBSecondHigh - h) / ((mBSecondHigh - mBCenter) / (horizontalLineY[5] - horizontalLineY[3]))));
			} else {
				// Above SecondHigh, the value is scaled over the row 1 to row 3 gap by the
				// FirstHigh-to-SecondHigh span. A value above FirstHigh gives a negative offset,
				// so the point is drawn above row 1 rather than clamped. Example: FirstHigh 300,
				// SecondHigh 200, rows 1 and 3 at 20 and 60 give 2.5 units per pixel. Then h = 350
				// gives -50/2.5 = -20, so y = 0.
				y.add(horizontalLineY[1] + (int) ((mBFirstHigh - h) / ((mBFirstHigh - mBSecondHigh) / (horizontalLineY[3] - horizontalLineY[1]))));
			}

			// Each branch adds exactly one y and one x. The caller's x and y lists therefore stay
			// the same length, and index i of both always belongs to the same point.
			x.add(center);
		} else {
			// A zero value is pinned to row 5 whatever Center is. This includes a string that
			// failed to parse in onDrawOtherBrokenLine and was left at 0. Negative values still go
			// through the level checks below.
			if (h == 0) {
				x.add(center);
				y.add(horizontalLineY[5]);
			} else {
				// The lower half mirrors the upper half: FirstLow maps to row 9, SecondLow to row
				// 7, and offsets grow downward from row 5 or row 7.
				if (h == mBFirstLow) {
					y.add(horizontalLineY[9]);
				} else if (h == mBSecondLow) {
					y.add(horizontalLineY[7]);
				} else if (h < mBSecondLow) {
					// Below SecondLow this scales by the SecondLow-to-FirstLow span, measured over
					// the pixel gap between row 7 and row 9.
					y.add(horizontalLineY[7] + (int) ((mBSecondLow - h) / ((mBSecondLow - mBFirstLow) / (horizontalLineY[9] - horizontalLineY[7]))));
				} else {
					// Between SecondLow and Center, the offset grows down from row 5 over the row
					// 5 to row 7 gap. Example: Center 100, SecondLow 60, rows 5 and 7 at 100 and
					// 140 give 40/40 = 1 unit per pixel. Then h = 80 gives an offset of 20, so y =
					// 120.
					y.add(horizontalLineY[5] + (int) ((mBCenter - h) / ((mBCenter - mBSecondLow) / (horizontalLineY[7] - horizontalLineY[5]))));
				}
				// The x is appended after the y here too, so the pairing holds on every non-zero
				// path.
				x.add(center);
			}
		}
	}

	/**
	 * Maps an index value onto the horizontal grid lines, using the right index B levels.
	 * **/
	private void onDrawBOtherBrokenLine(int pd, int l, ArrayList<Float> x, ArrayList<Float> y, float h, float center, Path path) {
		// The index overload takes a float value and always reads the right index B arrays, with
		// no side choice. Its upper half matches the int overload; only the lower branch
		// conditions differ.
		float mBCenter = stockData.rightIndexBCenter[pd];
		float mBFirstHigh = stockData.rightIndexBFirstHigh[pd];
		float mBSecondHigh = stockData.rightIndexBSecondHigh[pd];
		float mBFirstLow = stockData.rightIndexBFirstLow[pd];
		float mBSecondLow = stockData.rightIndexBSecondLow[pd];

		// Same placement as the int overload: above Center goes between rows 1 and 5, and exact
		// level matches snap to rows 1 and 3. The float value can match fractional levels exactly.
		if (h > mBCenter) {
			if (h == mBFirstHigh) {
				y.add(horizontalLineY[1]);
			} else if (h == mBSecondHigh) {
				y.add(horizontalLineY[3]);
			} else if (h < mBSecondHigh) {
				y.add(horizontalLineY[3] + (int) ((mBSecondHigh - h) / ((mBSecondHigh - mBCenter) / (horizontalLineY[5] - horizontalLineY[3]))));
			} else {
				y.add(horizontalLineY[1] + (int) ((mBFirstHigh - h) / ((mBFirstHigh - mBSecondHigh) / (horizontalLineY[3] - horizontalLineY[1]))));
			}

			x.add(center);
		} else {
			// Zero is pinned to row 5 here too. That includes index strings that Float.parseFloat
			// rejected upstream.
			if (h == 0) {
				x.add(center);
				y.add(horizontalLineY[5]);
			} else {
				if (h == mBFirstLow) {
					y.add(horizontalLineY[9]);
				} else if (h == mBSecondLow) {
					y.add(horizontalLineY[7]);
				} else if (h > mBFirstLow && h < mBSecondLow) {
					y.add(horizontalLineY[7] + (int) ((mBSecondLow - h) / ((mBSecondLow - mBFirstLow) / (horizontalLineY[9] - horizontalLineY[7]))));
				} else {
					// Example: Center 1000, SecondLow 900, rows 5 and 7 at 100 and 140 give 100/40
					// = 2.5 units per pixel. Then h = 950 gives 50/2.5 = 20, so y = 120.
					y.add(horizontalLineY[5] + (int) ((mBCenter - h) / ((mBCenter - mBSecondLow) / (horizontalLineY[7] - horizontalLineY[5]))));
				}
				x.add(center);
			}
		}
	}

	/**
	 * Draws seven left-column labels at horizontalLineX[0], one per pass: pass 0 is the upper
	 * text, passes 1 to 5 are the FirstHigh, SecondHigh, Center, SecondLow and FirstLow levels,
	 * and pass 6 is the lower text. A level label depends on the period slot, on functionType and
	 * on stock versus index. FUNCTION_ID[1] selects B values and FUNCTION_ID[2] selects C values.
	 * With any other functionType, passes 1 to 5 draw nothing while stockData is set.
	 */
	@Override
	public void onDrawLeftHorizentalText(Canvas canvas){
		// The pass number is also the row index handed to applyLeftTextColor, so the color call
		// and the switch case always refer to the same row.
		for (int i = 0; i < 7; ++i) {
			// resetLeftTextPaint runs at the top of every pass, before any color call, so branches
			// that skip applyLeftTextColor draw with the paint as that call leaves it.
			resetLeftTextPaint();
			switch (i) {
				case 0:
					// Canvas.drawText takes the baseline as y. Adding half the text size to the
					// midpoint of rows 0 and 1 centres the glyphs roughly on it. A null upper text
					// is shown as a dash.
					if (leftUpperText == null)
						canvas.drawText("-", horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[0] + horizontalLineY[1]) / 2, leftTextPaint);
					else{
						// In full screen the color step is skipped for the upper text; outside
						// full screen the color is applied before the same drawText.
						if(isFullScreen)	canvas.drawText(leftUpperText, horizontalLineX[0], (horizontalLineY[0] + horizontalLineY[1]) / 2 + leftTextSize / 2, leftTextPaint);
						else{
							applyLeftTextColor(functionType, i, leftTextPaint);
							canvas.drawText(leftUpperText, horizontalLineX[0], (horizontalLineY[0] + horizontalLineY[1]) / 2 + leftTextSize / 2, leftTextPaint);
						}
					}
					break;
				case 1:
					// With no stockData, this row draws a dash without any color step. The other
					// level rows do the same, except the Center row, which draws "0".
					if (stockData != null) {
						applyLeftTextColor(functionType, i, leftTextPaint);
						// period is compared with == against PERIOD[0] to PERIOD[2], and a match
						// picks slot 0, 1 or 2; any other period falls to slot 3. The same
						// four-way choice repeats in every level case, in both label methods and
						// in the line pass.
						if (period == PERIOD[0]) {
							// The FirstHigh label sits midway between rows 1 and 2, not on row 1
							// where the line pass places a FirstHigh value.
							if (functionType.equals(FUNCTION_ID[1])) {
								// A stock B level prints with Java's default string conversion of
								// the array element, unlike the index branch below it.
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBFirstHigh[0] + "", horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
								} else {
									// For indexes, the value is truncated toward zero and shown as
									// a whole number. Example: 1234.5 becomes "1234".
									canvas.drawText(Long.toString((long) stockData.leftIndexBFirstHigh[0]), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								// For C values, a stock in full screen shows the level, or a dash
								// when it is 0. A stock outside full screen shows the fixed
								// RIGHT_PERCENT[0] label instead of any data. An index always
								// shows the level, or a dash for 0.
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCFirstHigh[0] == 0 ? "-" : (stockData.leftCFirstHigh[0] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
								} else		canvas.drawText(stockData.leftIndexCFirstHigh[0] == 0 ? "-" : (stockData.leftIndexCFirstHigh[0] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
							}
						} else if (period == PERIOD[1]) {
							// Slot 1 repeats the slot 0 logic line for line; only the array index
							// changes.
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBFirstHigh[1] + "", horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBFirstHigh[1]), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								// This if/else has no braces. The inner if/else is the whole body
								// of if (stockData.isStock), and the following else pairs with
								// that outer if, just as in the braced versions of the other
								// slots.
								if (stockData.isStock)
									if (isFullScreen)	canvas.drawText(stockData.leftCFirstHigh[1] == 0 ? "-" : (stockData.leftCFirstHigh[1] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
								else		canvas.drawText(stockData.leftIndexCFirstHigh[1] == 0 ? "-" : (stockData.leftIndexCFirstHigh[1] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
							}
						} else if (period == PERIOD[2]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBFirstHigh[2] + "", horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBFirstHigh[2]), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCFirstHigh[2] == 0 ? "-" : (stockData.leftCFirstHigh[2] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
								} else		canvas.drawText(stockData.leftIndexCFirstHigh[2] == 0 ? "-" : (stockData.leftIndexCFirstHigh[2] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
							}
						} else {
							// Any period that is not PERIOD[0], PERIOD[1] or PERIOD[2] lands here
							// and reads slot 3, so the arrays need at least four entries.
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBFirstHigh[3] + "", horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBFirstHigh[3]), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCFirstHigh[3] == 0 ? "-" : (stockData.leftCFirstHigh[3] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
								}else		canvas.drawText(stockData.leftIndexCFirstHigh[3] == 0 ? "-" : (stockData.leftIndexCFirstHigh[3] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
							}
						}
					}
					else	canvas.drawText("-", horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, leftTextPaint);
					break;
				// The SecondHigh label is drawn on row 3 itself, where the line pass also places a
				// SecondHigh value.
				case 2:
					// The color step again runs only when stockData is present; the dash fallback
					// at the end of this case keeps the reset paint.
					if (stockData != null) {
						applyLeftTextColor(functionType, i, leftTextPaint);
						if (period == PERIOD[0]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									// Stock and index formats follow the same rule as the
									// FirstHigh row: plain conversion for stocks, truncation to
									// long for indexes.
									canvas.drawText(stockData.leftBSecondHigh[0] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBSecondHigh[0]), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									// Outside full screen, the RIGHT_PERCENT[1] label is drawn at
									// the bare row y without the half-text-size shift the value
									// labels get, so it sits about half a text height higher. Rows
									// 3 and 4 behave the same, while rows 1 and 5 keep the shift.
									if (isFullScreen)	canvas.drawText(stockData.leftCSecondHigh[0] == 0 ? "-" : (stockData.leftCSecondHigh[0] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0], horizontalLineY[3], leftTextPaint);
								} else		canvas.drawText(stockData.leftIndexCSecondHigh[0] == 0 ? "-" : (stockData.leftIndexCSecondHigh[0] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
							}
						} else if (period == PERIOD[1]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBSecondHigh[1] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBSecondHigh[1]), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCSecondHigh[1] == 0 ? "-" : (stockData.leftCSecondHigh[1] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0], horizontalLineY[3], leftTextPaint);
								} else		canvas.drawText(stockData.leftIndexCSecondHigh[1] == 0 ? "-" : (stockData.leftIndexCSecondHigh[1] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
							}
						} else if (period == PERIOD[2]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBSecondHigh[2] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBSecondHigh[2]), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCSecondHigh[2] == 0 ? "-" : (stockData.leftCSecondHigh[2] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0], horizontalLineY[3], leftTextPaint);
								} else		canvas.drawText(stockData.leftIndexCSecondHigh[2] == 0 ? "-" : (stockData.leftIndexCSecondHigh[2] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
							}
						} else {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBSecondHigh[3] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBSecondHigh[3]), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCSecondHigh[3] == 0 ? "-" : (stockData.leftCSecondHigh[3] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0], horizontalLineY[3], leftTextPaint);
								} else		canvas.drawText(stockData.leftIndexCSecondHigh[3] == 0 ? "-" : (stockData.leftIndexCSecondHigh[3] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
							}
						}
					} else	canvas.drawText("-", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[3], leftTextPaint);
					break;
				case 3:
					// The Center row prints "0" rather than a dash when stockData is null, and the
					// same holds in the right column.
					if (stockData != null) {
						applyLeftTextColor(functionType, i, leftTextPaint);
						if (period == PERIOD[0]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									// The Center label sits on row 5, which is also where the line
									// pass pins zero values.
									canvas.drawText(stockData.leftBCenter[0] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBCenter[0]), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									// Unlike the other rows, a C Center value prints even when it
									// is 0; there is no dash substitution, for stocks in full
									// screen or for indexes.
									if (isFullScreen)	canvas.drawText(stockData.leftCCenter[0] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0], horizontalLineY[5], leftTextPaint);
								}else	canvas.drawText(stockData.leftIndexCCenter[0] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
							}
						} else if (period == PERIOD[1]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBCenter[1] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBCenter[1]), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCCenter[1] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0], horizontalLineY[5], leftTextPaint);
								} else	canvas.drawText(stockData.leftIndexCCenter[1] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
							}
						} else if (period == PERIOD[2]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBCenter[2] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBCenter[2]), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCCenter[2] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0], horizontalLineY[5], leftTextPaint);
								}else	canvas.drawText(stockData.leftIndexCCenter[2] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
							}
						} else {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBCenter[3] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBCenter[3]), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCCenter[3] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0], horizontalLineY[5], leftTextPaint);
								}else		canvas.drawText(stockData.leftIndexCCenter[3] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
							}
						}
					} else		canvas.drawText("0", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[5], leftTextPaint);
					break;
				case 4:
					// The SecondLow row mirrors the SecondHigh row, placed on row 7. An unmatched
					// functionType draws nothing here too.
					if (stockData != null) {
						applyLeftTextColor(functionType, i, leftTextPaint);
						if (period == PERIOD[0]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBSecondLow[0] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBSecondLow[0]), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								// A zero C level becomes a dash in full screen and for indexes.
								// Outside full screen, a stock shows RIGHT_PERCENT[3] at the
								// unshifted row 7 baseline.
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCSecondLow[0] == 0 ? "-" : (stockData.leftCSecondLow[0]+""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0], horizontalLineY[7], leftTextPaint);
								} else		canvas.drawText(stockData.leftIndexCSecondLow[0] == 0 ? "-" : (stockData.leftIndexCSecondLow[0]+""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
							}
						} else if (period == PERIOD[1]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBSecondLow[1] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBSecondLow[1]), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCSecondLow[1] == 0 ? "-" : (stockData.leftCSecondLow[1] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0], horizontalLineY[7], leftTextPaint);
								} else canvas.drawText(stockData.leftIndexCSecondLow[1] == 0 ? "-" : (stockData.leftIndexCSecondLow[1] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
							}
						} else if (period == PERIOD[2]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBSecondLow[2] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBSecondLow[2]), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCSecondLow[2] == 0 ? "-" : (stockData.leftCSecondLow[2] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0], horizontalLineY[7], leftTextPaint);
								} else		canvas.drawText(stockData.leftIndexCSecondLow[2] == 0 ? "-" : (stockData.leftIndexCSecondLow[2] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
							}
						} else {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBSecondLow[3] + "", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBSecondLow[3]), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCSecondLow[3] == 0 ? "-" : (stockData.leftCSecondLow[3] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0], horizontalLineY[7], leftTextPaint);
								} else		canvas.drawText(stockData.leftIndexCSecondLow[3] == 0 ? "-" : (stockData.leftIndexCSecondLow[3] + ""), horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
							}
						}
					} else		canvas.drawText("-", horizontalLineX[0], leftTextSize / 2 + horizontalLineY[7], leftTextPaint);
					break;
				case 5:
					if (stockData != null) {
						applyLeftTextColor(functionType, i, leftTextPaint);
						if (period == PERIOD[0]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									// The FirstLow label sits midway between rows 8 and 9,
									// mirroring the FirstHigh label's rows 1-2 midpoint, while the
									// line pass places a FirstLow value on row 9.
									canvas.drawText(stockData.leftBFirstLow[0] + "", horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBFirstLow[0]), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									// The percent label in this row keeps the half-text-size
									// shift, as in row 1. The expression (horizontalLineY[9] +
									// horizontalLineY[8]) on the next line is the same midpoint
									// with the terms swapped.
									if (isFullScreen)	canvas.drawText(stockData.leftCFirstLow[0] == 0 ? "-" : (stockData.leftCFirstLow[0] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[8]) / 2, leftTextPaint);
								} else		canvas.drawText(stockData.leftIndexCFirstLow[0] == 0 ? "-" : (stockData.leftIndexCFirstLow[0] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
							}
						} else if (period == PERIOD[1]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBFirstLow[1] + "", horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBFirstLow[1]), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCFirstLow[1] == 0 ? "-" : (stockData.leftCFirstLow[1] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[8]) / 2, leftTextPaint);
								} else		canvas.drawText(stockData.leftIndexCFirstLow[1] == 0 ? "-" : (stockData.leftIndexCFirstLow[1] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
							}
						} else if (period == PERIOD[2]) {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBFirstLow[2] + "", horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBFirstLow[2]), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCFirstLow[2] == 0 ? "-" : (stockData.leftCFirstLow[2] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[8]) / 2, leftTextPaint);
								} else		canvas.drawText(stockData.leftIndexCFirstLow[2] == 0 ? "-" : (stockData.leftIndexCFirstLow[2] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
							}
						} else {
							if (functionType.equals(FUNCTION_ID[1])) {
								if (stockData.isStock) {
									canvas.drawText(stockData.leftBFirstLow[3] + "", horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
								} else {
									canvas.drawText(Long.toString((long) stockData.leftIndexBFirstLow[3]), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
								}
							} else if (functionType.equals(FUNCTION_ID[2])) {
								if (stockData.isStock) {
									if (isFullScreen)	canvas.drawText(stockData.leftCFirstLow[3] == 0 ? "-" : (stockData.leftCFirstLow[3] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
									else				canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[8]) / 2, leftTextPaint);
								}else		canvas.drawText(stockData.leftIndexCFirstLow[3] == 0 ? "-" : (stockData.leftIndexCFirstLow[3] + ""), horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
							}
						}
					} else		canvas.drawText("-", horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, leftTextPaint);
					break;
				// Pass 6 draws the lower text midway between rows 9 and 10. It needs both
				// stockData and leftLowerText to be non-null; otherwise a dash is drawn.
				default:
					// Only a stock outside full screen gets applyLeftTextColor for this row. A
					// stock in full screen and any index draw the text with the reset paint.
					if (stockData != null && leftLowerText != null) {
						if (stockData.isStock) {
							if (isFullScreen)	canvas.drawText(leftLowerText, horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[10]) / 2, leftTextPaint);
							else {
								applyLeftTextColor(functionType, i, leftTextPaint);
								canvas.drawText(leftLowerText, horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[10]) / 2, leftTextPaint);
							}
						} else		canvas.drawText(leftLowerText, horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[10]) / 2, leftTextPaint);
					} else		canvas.drawText("-", horizontalLineX[0], leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[10]) / 2, leftTextPaint);
			}
		}
	}

	/**
	 * This empty override means nothing is drawn through the vertical data hook for this view.
	 */
	@Override
	public void onDrawVerticalData(Canvas canvas) {
	}

	/**
	 * This empty override means nothing is drawn through the price hook for this view.
	 */
	@Override
	public void onDrawPrice(Canvas canvas) {
	}

	/**
	 * Plots per-item values as broken lines with a dot at each point. A stock gets two lines: the
	 * h strings scaled on the left B levels and the i strings scaled on the right B levels. An
	 * index gets one line from the h strings on the right index B levels. Nothing is drawn when
	 * stockData is null.
	 */
	@Override
	public void onDrawOtherBrokenLine(Canvas canvas) {

		if (stockData != null) {
			// The stock and index branches share the same column walk; they differ in how the
			// strings are parsed and in how many lines are built.
			if (stockData.isStock) {
				// Here h is only the loop counter. j holds the parsed h string and d the parsed i
				// string of the current item.
				int k = 0, h, i;
				int j, d;
				// Both Paths are created on every draw, so no points carry over between frames.
				// They are filled only after the loop, from the point lists.
				Path mBPath = new Path();
				Path vBPath = new Path();
				// k walks the items backward from verticalDivideNum down to 0, while l walks the
				// columns forward. So item k lands in column verticalDivideNum - k. A column with no
				// item is skipped, and verticalLineX needs
				// verticalDivideNum + 2 entries.
				k = verticalDivideNum;
				ArrayList<Float> leftX = new ArrayList<Float>();
				ArrayList<Float> leftY = new ArrayList<Float>();
				ArrayList<Float> rightX = new ArrayList<Float>();
				ArrayList<Float> rightY = new ArrayList<Float>();

				int l = 0;
				// The loop runs for at most verticalDivideNum + 1 columns and reads item indexes
				// from verticalDivideNum down to 0. Items above index verticalDivideNum are never
				// drawn.
				for (h = 0; h < verticalDivideNum + 1; h++) {
					if (k < 0)		break;
					// Missing items at the top of the range leave their columns empty while l
					// still advances. Example: verticalDivideNum 9 with 4 items skips k = 9 down
					// to 4, so columns 0 to 5 stay blank, item 3 lands in column 6 and item 0 in
					// column 9.
					if (k >= stockData.item.size()) {
						++l;
						--k;
						continue;
					}
					if (stockData.isStock) {
						j = 0;
						// Commas and surrounding whitespace are stripped before parsing, so
						// "1,234" becomes 1234. The h string must not be null, because trim runs
						// outside the try and only parse errors are swallowed.
						StringBuilder mStringBuilder = new StringBuilder(stockData.item.get(k).h.trim().replaceAll(",", ""));
						try {
							// Integer.parseInt rejects decimals such as "12.5". The empty catch
							// then leaves j at 0, and the helper pins that point to row 5.
							j = Integer.parseInt(mStringBuilder.toString());
						} catch (Exception e) {	}
						d = 0;
						// The i string gets the same stripping and fallback to 0; its value feeds
						// the right-hand line.
						mStringBuilder = new StringBuilder(stockData.item.get(k).i.trim().replaceAll(",", ""));
						try {
							d = Integer.parseInt(mStringBuilder.toString());
						} catch (Exception e) {	}
					} else {
						j = 0;
						StringBuilder mStringBuilder = new StringBuilder(stockData.item.get(k).h.trim().replaceAll(",", ""));
						try {
							j = Integer.parseInt(mStringBuilder.toString());
						} catch (Exception e) {	}
						d = 0;
						mStringBuilder = new StringBuilder(stockData.item.get(k).i.trim().replaceAll(",", ""));
						try {
							d = Integer.parseInt(mStringBuilder.toString());
						} catch (Exception e) {	}
					}

					// Each point is centred in its column, midway between column edges l and l +
					// 1; this is why verticalLineX must reach index verticalDivideNum + 1.
					float center = (verticalLineX[l] + verticalLineX[l + 1]) / 2;
					// The period maps to the same slots 0 to 3 that the labels use, so each point
					// is scaled against the level values printed beside the grid.
					if (period == PERIOD[0]) {
						// The left line is built from j and the left B levels into leftX/leftY,
						// and the right line from d and the right B levels into rightX/rightY.
						// Each call adds exactly one point to its own pair.
						onDrawBOtherBrokenLine(0, l, leftX, leftY, j, true, center, mBPath);
						onDrawBOtherBrokenLine(0, l, rightX, rightY, d, false, center, vBPath);
					} else if (period == PERIOD[1]) {
						onDrawBOtherBrokenLine(1, l, leftX, leftY, j, true, center, mBPath);
						onDrawBOtherBrokenLine(1, l, rightX, rightY, d, false, center, vBPath);
					} else if (period == PERIOD[2]) {
						onDrawBOtherBrokenLine(2, l, leftX, leftY, j, true, center, mBPath);
						onDrawBOtherBrokenLine(2, l, rightX, rightY, d, false, center, mBPath);
					} else {
						onDrawBOtherBrokenLine(3, l, leftX, leftY, j, true, center, mBPath);
						onDrawBOtherBrokenLine(3, l, rightX, rightY, d, false, center, vBPath);
					}
					// l and k move together even when a point is drawn, keeping item k in column
					// verticalDivideNum - k.
					++l;
					--k;
				}
				// Points are joined in list order, which is column order from left to right. The
				// first point starts the subpath with moveTo and each later point adds a segment.
				// k is reused here as the list size. With no points the path stays empty and
				// nothing is drawn for it.
				for (i = 0, k = leftX.size(); i < k; i++) {
					if (i == 0)		mBPath.moveTo(leftX.get(i), leftY.get(i));
					else			mBPath.lineTo(leftX.get(i), leftY.get(i));
				}
				// The line is drawn before its dots, so the dots are painted on top of it.
				canvas.drawPath(mBPath, otherTwoLinePaint);
				// A dot is placed at every point, including a single point that forms no segment.
				for (i = 0, k = leftX.size(); i < k; i++)	canvas.drawPoint(leftX.get(i), leftY.get(i), otherTwoPointPaint);
				// The right line is joined the same way but drawn with the otherThree paints, so
				// the two stock lines can be told apart.
				for (i = 0, k = rightX.size(); i < k; i++) {
					if (i == 0)		vBPath.moveTo(rightX.get(i), rightY.get(i));
					else			vBPath.lineTo(rightX.get(i), rightY.get(i));
				}
				canvas.drawPath(vBPath, otherThreeLinePaint);
				for (i = 0, k = rightX.size(); i < k; i++)	canvas.drawPoint(rightX.get(i), rightY.get(i), otherThreePointPaint);
			} else {
				// For an index, values are parsed as floats so decimals survive. Only the h string
				// is read, giving one line drawn with the otherTwo paints.
				float j;
				int k = 0, l = 0, i;
				Path mPath = new Path();
				// The column walk is identical to the stock branch: item k goes in column
				// verticalDivideNum - k, and missing items leave blank columns.
				k = verticalDivideNum;
				ArrayList<Float> x = new ArrayList<Float>();
				ArrayList<Float> y = new ArrayList<Float>();

				for (int h = 0; h < verticalDivideNum + 1; h++) {
					if (k < 0)		break;
					if (k >= stockData.item.size()) {
						++l;
						--k;
						continue;
					}
					j = 0;
					// Commas and whitespace are stripped as in the stock branch, so "1,234.5"
					// parses as 1234.5. A null h would fail at trim, outside the try.
					StringBuilder mStringBuilder = new StringBuilder(stockData.item.get(k).h.trim().replaceAll(",", ""));
					try {
						// An unparsable string leaves j at 0, and the float helper pins that point
						// to row 5.
						j = Float.parseFloat(mStringBuilder.toString());
					} catch (Exception e) {	}
					float center = (verticalLineX[l] + verticalLineX[l + 1]) / 2;
					// Each period maps to slots 0 to 3 of the right index B arrays through the
					// float overload.
					if (period == PERIOD[0])					onDrawBOtherBrokenLine(0, l, x, y, j, center, mPath);
					else if (period == PERIOD[1])    			onDrawBOtherBrokenLine(1, l, x, y, j, center, mPath);
					else if (period == PERIOD[2])    			onDrawBOtherBrokenLine(2, l, x, y, j, center, mPath);
					else										onDrawBOtherBrokenLine(3, l, x, y, j, center, mPath);
					++l;
					--k;
				}

				// The index points are joined into one path in column order, with moveTo for the
				// first point and lineTo for the rest.
				for (i = 0, k = x.size(); i < k; i++) {
					if (i == 0) {
						mPath.moveTo(x.get(i), y.get(i));
					} else {
						mPath.lineTo(x.get(i), y.get(i));
					}
				}
				canvas.drawPath(mPath, otherTwoLinePaint);
				// Dots are drawn after the line so they stay visible over it.
				for (i = 0, k = x.size(); i < k; i++) {
					canvas.drawPoint(x.get(i), y.get(i), otherTwoPointPaint);
				}
			}
		}
	}

	/**
	 * Draws seven right-column labels on the same rows as the left column, at x =
	 * horizontalLineX[0] + viewWidth - rightAreaWidth. The level labels ignore functionType and
	 * full screen. A stock always shows its right B levels and an index its right index B levels,
	 * both printed with default string conversion and not truncated to long.
	 */
	@Override
	public void onDrawRightHorizentalText(Canvas canvas) {
		for (int i = 0; i < 7; ++i) {
			// The paint is reset and then colored before the switch on every pass, so every right
			// label gets a color step, including the dash fallbacks.
			resetRightTextPaint();
			applyRightTextColor(functionType, i, rightTextPaint);
			switch (i) {
			case 0:
				// The vertical offset uses leftTextSize, as the left column does, so both columns
				// share the same baselines.
				if (rightUpperText == null) {
					canvas.drawText("-", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[0] + horizontalLineY[1]) / 2, rightTextPaint);
				} else {
					applyRightTextColor(functionType, i, rightTextPaint);
					canvas.drawText(rightUpperText, horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[0] + horizontalLineY[1]) / 2, rightTextPaint);
				}
				break;
			case 1:
				// Without stockData the level rows show a dash, except the Center row, which shows
				// "0".
				if (stockData != null) {
					// The period maps to slots 0 to 3 as elsewhere, so these labels match the
					// levels the right-hand stock line and the index line are scaled against.
					if (period == PERIOD[0]) {
						if (stockData.isStock) {
							// As on the left, FirstHigh sits midway between rows 1 and 2.
							canvas.drawText(stockData.rightBFirstHigh[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBFirstHigh[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, rightTextPaint);
						}
					} else if (period == PERIOD[1]) {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBFirstHigh[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBFirstHigh[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, rightTextPaint);
						}
					} else if (period == PERIOD[2]) {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBFirstHigh[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBFirstHigh[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, rightTextPaint);
						}
					} else {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBFirstHigh[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBFirstHigh[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, rightTextPaint);
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[1] + horizontalLineY[2]) / 2, rightTextPaint);
				}
				break;
			case 2:
				if (stockData != null) {
					if (period == PERIOD[0]) {
						if (stockData.isStock) {
							// The SecondHigh label sits on row 3, matching the line's SecondHigh
							// position.
							canvas.drawText(stockData.rightBSecondHigh[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[3], rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBSecondHigh[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[3], rightTextPaint);
						}
					} else if (period == PERIOD[1]) {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBSecondHigh[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[3], rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBSecondHigh[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[3], rightTextPaint);
						}
					} else if (period == PERIOD[2]) {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBSecondHigh[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[3], rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBSecondHigh[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[3], rightTextPaint);
						}
					} else {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBSecondHigh[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[3], rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBSecondHigh[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[3], rightTextPaint);
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[3], rightTextPaint);
				}
				break;
			case 3:
				if (stockData != null) {
					if (period == PERIOD[0]) {
						if (stockData.isStock) {
							// The Center label sits on row 5 and prints its value even when it is
							// 0.
							canvas.drawText(stockData.rightBCenter[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[5], rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBCenter[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[5], rightTextPaint);
						}
					} else if (period == PERIOD[1]) {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBCenter[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[5], rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBCenter[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[5], rightTextPaint);
						}
					} else if (period == PERIOD[2]) {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBCenter[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[5], rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBCenter[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[5], rightTextPaint);
						}
					} else {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBCenter[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[5], rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBCenter[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[5], rightTextPaint);
						}
					}
				} else {
					// The Center row falls back to "0" rather than a dash, matching the left
					// column.
					canvas.drawText("0", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[5], rightTextPaint);
				}
				break;
			case 4:
				if (stockData != null) {
					if (period == PERIOD[0]) {
						if (stockData.isStock) {
							// The SecondLow label sits on row 7.
							canvas.drawText(stockData.rightBSecondLow[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[7], rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBSecondLow[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[7], rightTextPaint);
						}
					} else if (period == PERIOD[1]) {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBSecondLow[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[7], rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBSecondLow[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[7], rightTextPaint);
						}
					} else if (period == PERIOD[2]) {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBSecondLow[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[7], rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBSecondLow[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[7], rightTextPaint);
						}
					} else {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBSecondLow[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[7], rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBSecondLow[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[7], rightTextPaint);
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + horizontalLineY[7], rightTextPaint);
				}
				break;
			case 5:
				if (stockData != null) {
					if (period == PERIOD[0]) {
						if (stockData.isStock) {
							// The FirstLow label sits midway between rows 8 and 9, as on the left.
							canvas.drawText(stockData.rightBFirstLow[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBFirstLow[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, rightTextPaint);
						}
					} else if (period == PERIOD[1]) {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBFirstLow[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBFirstLow[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, rightTextPaint);
						}
					} else if (period == PERIOD[2]) {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBFirstLow[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBFirstLow[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, rightTextPaint);
						}
					} else {
						if (stockData.isStock) {
							canvas.drawText(stockData.rightBFirstLow[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, rightTextPaint);
						} else {
							canvas.drawText(stockData.rightIndexBFirstLow[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, rightTextPaint);
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[8] + horizontalLineY[9]) / 2, rightTextPaint);
				}
				break;
			default:
				// The lower text needs both stockData and rightLowerText; otherwise a dash is
				// drawn midway between rows 9 and 10.
				if (stockData != null && rightLowerText != null) {
					if (stockData.isStock) {
						if (isFullScreen)	canvas.drawText(rightLowerText, horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[10]) / 2, rightTextPaint);
						else {
							// For a stock outside full screen, the lower text is shown only when
							// functionType is FUNCTION_ID[1]. Otherwise an empty string is drawn,
							// which leaves the row blank.
							if (functionType.equals(FUNCTION_ID[1]))
								canvas.drawText(rightLowerText, horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[10]) / 2, rightTextPaint);
							else		canvas.drawText("", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[10]) / 2, rightTextPaint);
						}
					} else {
						// An index always shows the lower text, whatever the full-screen flag or
						// functionType.
						canvas.drawText(rightLowerText, horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[10]) / 2, rightTextPaint);
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + viewWidth - rightAreaWidth, leftTextSize / 2 + (horizontalLineY[9] + horizontalLineY[10]) / 2, rightTextPaint);
				}
			}
		}
	}
}
