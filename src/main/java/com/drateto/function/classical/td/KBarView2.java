/*
 * Draws a candlestick chart for a window of bars on an Android View, with formula lines, price
 * axis labels, time separators, an info bar and a selection crosshair. onDrawCalculate picks the
 * visible index range [start, end) from the bar width and the data count, then hands the data to
 * the formula and runs it. onDraw scales every bar and line between the visible high and low. The
 * D-pad and touch methods shift that range and the selected column col, then call postInvalidate,
 * and touches report the data index start + col to the listener. setBarSize and setData must be
 * called before onDrawCalculate, which divides by barSize and reads diagramData.count.
 */
package com.drateto.function.classical.td;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.function.classical.td.formula.IFormula;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceView;
import com.drateto.widget.FuturesNumberView;

public class KBarView2 extends View {
	private boolean showTimeInfoBar, showAnalysisInfoBar, isShowFractionStyle, landscapeMode;
	private DiagramData diagramData;
	/**
	 * start and end bound the visible bar indices as a half-open range into the diagramData
	 * arrays, and screenCount is end - start; barSize is the pixel width per bar, and halfBarSize
	 * is the wick offset inside it.
	 */
	private int start, end, screenCount, plusMinusSize, barSize, halfBarSize, beforeTimeXPoint;
	private double topValue, bottomValue;

	private boolean lineInfoLocationFlag;
	/**
	 * col is the selected bar's offset inside the window, so the selected data index is start +
	 * col; diagramY is the top of the plot, which is the info-bar height when that bar is shown
	 * and 0 otherwise.
	 */
	private int diagramFontSize, diagramY, col, touchFirstPoint;
	/**
	 * One colour per formula line index, three in all; lineInfoLocation holds the x positions of
	 * the info-bar texts and is built once until lineInfoLocationFlag is cleared.
	 */
	private int[] lineColor = { 0xFF009999, 0xFF990099, 0xFF999900 },
			lineInfoLocation;

	private IKBarViewEventListener kBarViewEventListener;
	private Context context;
	private IFormula formula;
	private boolean searchLineOn;
	private Activity activity;
	public KBarView2(Context context,
			IKBarViewEventListener kBarViewEventListener) {
		super(context);

		this.context = context;
		this.kBarViewEventListener = kBarViewEventListener;
		formula=FormulaFactory.getInstance("ADV");
		// Height of the band kept free under the plot in portrait mode, scaled from 50 by the
		// screen ratio.
		plusMinusSize = (int) UICalculator.getRatioWidth((Activity)context, 50);
	}

	/**
	 * 繪畫底部時間
	 * 
	 * @param canvas
	 * @param paint
	 * @param i
	 * @param barX
	 */
	private void drawBottomTime(Canvas canvas, Paint paint, int i, int barX,
			int height) {
		// Index 0 is skipped because a boundary is found by comparing bar i with bar i - 1.
		if (i > 0) {
			boolean flag = false;
			String text = null;

			paint.setColor(Color.WHITE);
			// The calendar field that marks a boundary depends on dataType: hour for types 0 and
			// 2, day for 8, 7 and 3, month for 4 and 5. The year check carries no type condition,
			// so a year change draws a separator for any type whose own field did not change.
			if ((diagramData.dataType
					.equals(IFormula.diagramDataType[0])
					|| diagramData.dataType
							.equals(IFormula.diagramDataType[2]))
					&& !diagramData.hour[i - 1].equals(diagramData.hour[i])) {
				// Parsing and reprinting drops leading zeros, so "09" becomes "9"; a field that is
				// not numeric throws NumberFormatException.
				text = Integer.toString(Integer
						.parseInt(diagramData.hour[i]));
				flag = true;
			} else if ((diagramData.dataType
					.equals(IFormula.diagramDataType[8])
					|| diagramData.dataType
							.equals(IFormula.diagramDataType[7])
					|| diagramData.dataType
							.equals(IFormula.diagramDataType[3]))
					&& !diagramData.day[i - 1].equals(diagramData.day[i])) {
				text = Integer.toString(Integer
						.parseInt(diagramData.day[i]));
				flag = true;
			} else if ((diagramData.dataType
					.equals(IFormula.diagramDataType[4])
					|| diagramData.dataType
							.equals(IFormula.diagramDataType[5]))
					&& !diagramData.month[i - 1].equals(diagramData.month[i])) {
				text = Integer.toString(Integer
						.parseInt(diagramData.month[i]));
				flag = true;
			} else if (!diagramData.year[i - 1].equals(diagramData.year[i])) {
				text = Integer.toString(Integer
						.parseInt(diagramData.year[i]));
				flag = true;
			}

			if (flag) {
				// A label is drawn only if it is more than its text width plus 10 px from the last
				// label, e.g. last label at 100 with width 12 needs barX above 122; otherwise only
				// the separator below is drawn.
				if (barX - beforeTimeXPoint > UICalculator.getTextWidth(text,
						diagramFontSize) + 10) {

					if (true == showTimeInfoBar) {
						paint.setColor(Color.WHITE);
						canvas.drawText(text, barX
								- UICalculator.getTextWidth(text,
										diagramFontSize) / 2, height
								+ diagramFontSize - 4, paint);
					}

					beforeTimeXPoint = barX;
				}

				paint.setColor(0xFF3A3A3A);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(barX, diagramFontSize, barX + 1, height, paint);
			}
		}
	}

	/**
	 * 取得圖形的寬度
	 * 
	 * @return
	 */
	private int getDiagramWidth() {
		// Plot width is the screen width minus the width of the sample text "-123456.00" at scaled
		// size 10, which leaves room on the right for the price labels.
		int diagramWidth = (int) (UICalculator.getWidth((Activity) context) - UICalculator.getTextWidth(
				"-123456.00", UICalculator.getRatioWidth((Activity) context, 10)));
		return diagramWidth;
	}

	/**
	 * 取得技術區Y軸
	 * 
	 * @param diffValue
	 * @param value
	 * @param mainHeight
	 * @return
	 */
	private int getTechAreaY(double diffValue, double value, int mainHeight) {
		int techAreaY;

		// Maps a distance below topValue to pixels, e.g. top 110, bottom 100, mainHeight 200 and
		// price 105 give 5 * 200 / 10 = 100. With diffValue 0 the double division gives NaN, cast
		// to 0, or Infinity, cast to Integer.MAX_VALUE.
		techAreaY = (int) Math.abs(value * mainHeight / diffValue);

		return techAreaY;
	}

	public DiagramData getData() {
		return diagramData;
	}

	public IFormula getFormula(){
		return formula;
		}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int diagramFixedWidth;

		double diffValue, step, tempStep;
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// Sizes are recomputed on each draw, and mainHeight starts as the view height minus one
		// text row, then loses the portrait band and the time bar row below.
		diagramFontSize = (int) UICalculator.getRatioWidth((Activity)context, 14);
		diagramY = 0;
		int mainHeight = getHeight() - diagramFontSize;
		diagramFixedWidth = getDiagramWidth();

		// 圖形資料不為空值
		if (diagramData != null) {
			if (!landscapeMode)
				mainHeight -= plusMinusSize;

			if (true == showTimeInfoBar) {
				mainHeight -= diagramFontSize;

				paint.setColor(0xFF3A3A3A);
				canvas.drawRect(0, getHeight() - diagramFontSize, getWidth(),
						getHeight(), paint);
			}

			if (true == showAnalysisInfoBar) {
				paint.setTextSize(this.diagramY = diagramFontSize);
				paint.setColor(Color.WHITE);
				canvas.drawRoundRect(new RectF(0, 0, getWidth(),
						diagramFontSize), 6, 6, paint);

				// Three equal columns starting at x = 4, e.g. width 608 gives offset 200 and
				// positions 4, 204 and 404.
				if (!lineInfoLocationFlag) {
					int offset = (getWidth() - 8) / 3;
					lineInfoLocation = new int[3];

					lineInfoLocation[0] = 4;
					lineInfoLocation[1] = lineInfoLocation[0] + offset;
					lineInfoLocation[2] = lineInfoLocation[1] + offset;

					lineInfoLocationFlag = true;
				}

				String[] values = null;
				
				try {
					// If the formula throws, an array of nulls sized by its line count is used, so
					// each line shows "--".
					values = formula.getSearchTickBarInfo(start + col);
				} catch (Exception e) {
					e.printStackTrace();
					values = new String[formula.getLineCount()];
				}
				for (int i = 0; i < values.length; i++) {
						// The value "NO" is drawn as "--", the same as a missing value.
						if (values[i] != null && !values[i].equals("NO")) {
							
								paint.setColor(lineColor[i]);

								// In fraction style the text is split at the first colon: the part
								// before it is drawn as the title, and the part after it is
								// formatted with the data's denominator and drawn right after the
								// title. With no colon the title is empty and the whole string is
								// formatted.
								if (diagramData.isFractionStyle) {
									String s = values[i].substring(values[i]
											.indexOf(":") + 1);
									String value = 
											FinanceFormat.formatOSFPrice((Activity) context, s, diagramData.denominator, -1, null);
									String title = values[i].substring(0, values[i]
											.indexOf(":") + 1);
									float titleWidth=UICalculator.getTextWidth(
											title, diagramFontSize);
									canvas.drawText(title,
											lineInfoLocation[i],
											diagramFontSize - 2, paint);

									FuturesNumberView.drawSpecialNumber(canvas, paint, lineInfoLocation[i]+titleWidth,
											diagramFontSize - 2, value);
								} else
									canvas.drawText(values[i],
											lineInfoLocation[i],
											diagramFontSize - 2, paint);
							
						} else {
							paint.setColor(lineColor[i]);
							canvas.drawText("--", lineInfoLocation[i],
									diagramFontSize - 2, paint);
						}
					
				}
				
			}

			// 取得公式結果
			double[][] resultFormula = formula.getResult(0);
			// The range, axis, candles and crosshair are drawn only when the formula has results;
			// the frame lines below are drawn either way.
			if (resultFormula != null && resultFormula.length > 0) {
				// 計算最高位與最低位
				for (int i = start; i < end; i++) {
					// The first visible bar seeds the range, and every later bar and formula value
					// can only widen it.
					if (i == start) {
						topValue = diagramData.hi[i];
						bottomValue = diagramData.low[i];
					}

					if (diagramData.hi[i] > topValue)
						topValue = diagramData.hi[i];

					if (diagramData.low[i] < bottomValue)
						bottomValue = diagramData.low[i];

					for (int j = 0; j < formula.getLineCount(); j++) {
						if (resultFormula[j][i] > topValue) {
							topValue = resultFormula[j][i];
						}

						if (resultFormula[j][i] < bottomValue
								&& resultFormula[j][i] > 0) {
							bottomValue = resultFormula[j][i];
						}
					}
				}

				//若是最底與最大是同一價格
				if(topValue == bottomValue){
					if(topValue > 0)
						bottomValue = 0;
					else if(topValue == 0)
					{
						topValue = 0;
						bottomValue = 0;
					}
					else
						topValue = 0;
				}
				
				
				// Only data whose id carries the OSF code has its range rounded to the formula's
				// scale before labelling.
				if (CommonUtility.containIdCode(formula.getData().idCode,
						STKItem.OSF_CODE)) {
					topValue = MathUtility.round(topValue,
							formula.getScale());
					bottomValue = MathUtility.round(
							bottomValue, formula.getScale());
				}

				float tempFontSize = UICalculator.getRatioWidth((Activity) context, 10);
				paint.setColor(Color.BLACK);
				int rectHeight=getHeight();
				if (true == showTimeInfoBar)
					rectHeight=getHeight() - diagramFontSize;
				// Black rounded panel to the right of the plot that holds the price labels.
				canvas.drawRoundRect(new RectF(diagramFixedWidth + 1,
						diagramFontSize + 1, getWidth(), rectHeight), 6,
						6, paint);
				paint.setTextSize(tempFontSize);
				paint.setColor(Color.WHITE);

				if (diagramData.isFractionStyle)
					FuturesNumberView.drawSpecialNumber(canvas, paint,
							diagramFixedWidth + 2, tempFontSize * 2 + 5,
							formula.format(topValue));
				else
					canvas.drawText(formula.format(topValue),
							diagramFixedWidth + 2, tempFontSize * 2 + 2, paint);

				// 計算並繪畫出組成線
				if (!landscapeMode) {
					paint.setColor(Color.WHITE);
					FinanceView.drawDashLine(canvas, 0xFF3A3A3A, 0, diagramY
							+ mainHeight - 2, diagramFixedWidth, diagramY
							+ mainHeight - 2 + 1);
				}

				if (diagramData.isFractionStyle)
					FuturesNumberView.drawSpecialNumber(canvas, paint,
							diagramFixedWidth + 2, diagramY + mainHeight
									- 2, formula.format(bottomValue));
				else
					canvas.drawText(formula.format(bottomValue),
							diagramFixedWidth + 2, diagramY + mainHeight
									- 2, paint);

				// The plot is split into four bands, and the three inner labels step down from the
				// top, e.g. top 110 and bottom 100 give step 2.5 and labels 107.5, 105 and 102.5
				// every mainHeight / 4 pixels.
				diffValue = topValue - bottomValue;
				int tempHeight = mainHeight / 4;
				step = MathUtility.div(diffValue, 4d, formula.getScale());
				double labelValue = topValue;

				for (int i = 1; i < 4; i++) {
					tempStep = diagramY + (tempHeight * i);
					labelValue = MathUtility.sub(labelValue, step);
					paint.setColor(Color.WHITE);
					if (diagramData.isFractionStyle)
						FuturesNumberView.drawSpecialNumber(canvas, paint,
								diagramFixedWidth + 2, (float) tempStep
										+ tempFontSize / 2,
								formula.format(labelValue));
					else
						canvas.drawText(formula.format(labelValue),
								diagramFixedWidth + 2, (float) tempStep
										+ tempFontSize / 2, paint);

					FinanceView.drawDashLine(canvas, 0xFF3A3A3A, 0,
							(int) tempStep, diagramFixedWidth, (int) tempStep
									+ 1);
				}
				// w is a sixth of the label panel's width, and the two left-pointing triangles sit
				// at the vertical middles of the first and last bands.
				int w = (getWidth() - (diagramFixedWidth + 1)) / 6;

				int diagramYtop = diagramY + tempHeight / 2;
				int diagramYbottom = diagramY + (tempHeight * 3)
						+ tempHeight / 2;

				// 右側上下兩個三角形
				Path pa = new Path();
				paint.setColor(0x96CCCCCC);
				pa.moveTo(diagramFixedWidth + 1 + (w * 6), diagramYtop - (w / 2));
				pa.lineTo(diagramFixedWidth + 1 + (w * 5), diagramYtop);
				pa.lineTo(diagramFixedWidth + 1 + (w * 6), diagramYtop + (w / 2));
				pa.close();
				canvas.drawPath(pa, paint);

				pa.reset();
				pa.moveTo(diagramFixedWidth + 1 + (w * 6), diagramYbottom
						- (w / 2));
				pa.lineTo(diagramFixedWidth + 1 + (w * 5), diagramYbottom);
				pa.lineTo(diagramFixedWidth + 1 + (w * 6), diagramYbottom
						+ (w / 2));
				pa.close();
				canvas.drawPath(pa, paint);

				//
				// 繪畫出底部資訊
				//
				paint.setTextSize(diagramFontSize);
				// Reset each frame so the spacing check in drawBottomTime measures from the left
				// edge.
				beforeTimeXPoint = 0;
				int tempImageX = 0;

				// 繪畫出技術區
				for (int i = start; i < end; i++, tempImageX += barSize) {
					if (!landscapeMode)
						drawBottomTime(canvas, paint, i, 1 + halfBarSize
								+ tempImageX, mainHeight + diagramY
								+ plusMinusSize);
					else
						drawBottomTime(canvas, paint, i, 1 + halfBarSize
								+ tempImageX, mainHeight + diagramY);

					// Open above close is green, open below close is red, and equal is yellow.
					if (diagramData.open[i] > diagramData.close[i])
						paint.setColor(0xFF00CC00);
					else if (diagramData.open[i] < diagramData.close[i])
						paint.setColor(0xFFCC0000);
					else
						paint.setColor(Color.YELLOW);

					// 取得開盤、收盤底部Y軸
					int openTop = this.diagramY
							+ getTechAreaY(diffValue,
									topValue - diagramData.open[i], mainHeight);

					// 取得開盤、收盤頂部Y軸
					int closeTop = this.diagramY
							+ getTechAreaY(diffValue,
									topValue - diagramData.close[i], mainHeight);

					// 繪畫出開盤、收盤的柱狀圖
					paint.setStyle(Paint.Style.FILL);
					// 開盤不等於收盤
					if (openTop != closeTop) {
						// The body spans barSize - 3 pixels from the higher to the lower of the
						// two y values; equal y values get a one-pixel line instead.
						canvas.drawRect(1 + tempImageX,
								closeTop > openTop ? openTop : closeTop,
								tempImageX + barSize - 2,
								closeTop > openTop ? closeTop : openTop, paint);
					}
					// 相等
					else {
						canvas.drawRect(1 + tempImageX, closeTop, tempImageX
								+ barSize - 2, closeTop + 1, paint);
					}
					// 最高價不等於最低價
					if (diagramData.hi[i] != diagramData.low[i]) {
						// The wick is one pixel wide at halfBarSize and runs from the high's y to
						// the low's y; a flat bar draws one pixel at the open.
						canvas.drawRect(1 + halfBarSize + tempImageX, this.diagramY
								+ getTechAreaY(diffValue,
										topValue - diagramData.hi[i],
										mainHeight), 2 + halfBarSize
								+ tempImageX, this.diagramY
								+ getTechAreaY(diffValue,
										topValue - diagramData.low[i],
										mainHeight), paint);
					}
					// 相等
					else {
						canvas.drawRect(1 + halfBarSize + tempImageX, openTop,
								2 + halfBarSize + tempImageX, openTop + 1, paint);
					}
				}

				// 畫出公式線
				int tempX = 0;

				paint.setStrokeWidth(2f);
				for (int i = start; i < end; i++, tempX += barSize) {
					// 迴圈取出Line線
					for (int j = 0; j < formula.getLineCount(); j++) {
						paint.setColor(lineColor[j]);
						// Each segment joins the centres of bar i and bar i + 1. It is skipped for
						// the last visible bar and when the value at i is not positive, and the
						// value at i + 1 is not checked.
						if (i + 1 < end  && resultFormula[j][i] > 0) {
							// 繪畫出公式線
							canvas.drawLine(
									1 + halfBarSize + tempX,
									this.diagramY
											+ getTechAreaY(diffValue, topValue
													- resultFormula[j][i],
													mainHeight),
									1 + halfBarSize + barSize + tempX,
									this.diagramY
											+ getTechAreaY(
													diffValue,
													topValue - resultFormula[j][i + 1],
													mainHeight), paint);
						}
					}
				}

				paint.setStrokeWidth(1f);

				// 繪畫搜尋線
				if (diagramData.count > 0) {
					if (true == searchLineOn) {
						paint.setColor(Color.WHITE);
						paint.setStyle(Paint.Style.FILL);

						// The crosshair has a vertical line at the centre of the selected column
						// and a horizontal line at that bar's close.
						tempX = col * barSize + halfBarSize + 1;
						canvas.drawRect(tempX, diagramFontSize, tempX + 1,
								diagramY + mainHeight, paint);

						tempImageX = this.diagramY
								+ getTechAreaY(diffValue, topValue
										- diagramData.close[start + col],
										mainHeight);
						canvas.drawRect(0, tempImageX, diagramFixedWidth,
								tempImageX + 1, paint);
					}
				}
			}

			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);

			// 畫出最上方的格線
			canvas.drawRect(0, diagramFontSize, diagramFixedWidth,
					diagramFontSize + 1, paint);
			if (!landscapeMode)
				// 畫出底部的線
				canvas.drawRect(0, diagramY + mainHeight + plusMinusSize - 1,
						diagramFixedWidth, diagramY + mainHeight
								+ plusMinusSize, paint);
			else
				canvas.drawRect(0, diagramY + mainHeight - 1,
						diagramFixedWidth, diagramY + mainHeight, paint);

			// 畫出右方的線
			if (!landscapeMode)
				canvas.drawRect(diagramFixedWidth, diagramFontSize,
						diagramFixedWidth + 1, diagramY + mainHeight
								+ plusMinusSize, paint);
			else
				canvas.drawRect(diagramFixedWidth, diagramFontSize,
						diagramFixedWidth + 1, diagramY + mainHeight, paint);
		}
	}

	/**
	 * 計算繪圖的資訊
	 */
	public void onDrawCalculate() {
		// 取得總筆數
		int total = getDiagramWidth() / barSize;
		// Keeps the newest bars that fit, e.g. width 600 and barSize 10 fit 60 bars; with count
		// 100 that gives start 40 and end 100, and col 59 selects the newest bar. A barSize of 0
		// throws ArithmeticException.
		if (total < diagramData.count)
			start = diagramData.count - total;
		else
			start = 0;

		end = diagramData.count;
		screenCount = end - start;
		col = screenCount - 1;
		
		// 設定資料並進行計算
		formula.setData(diagramData);
		// Data is reset and the formula recalculated here, so getResult in onDraw matches the
		// current DiagramData.
		formula.calculate();
	}

	/**
	 * 往左為PAD
	 * 
	 * @return
	 */
	public boolean onKeyDPadLeft() {
		if (screenCount > 0) {
			// When older data remains, the decrement is undone and the window moves one bar left,
			// so the highlight stays on the same screen column; at start 0, col moves but stops at
			// 0.
			col--;

			if (start > 0) {
				col++;
				start--;
				end--;
			} else if (start == 0 && col == -1) {
				col++;
			}

			postInvalidate();
		}

		return true;
	}

	/**
	 * 往右為PAD
	 * 
	 * @return
	 */
	public boolean onKeyDPadRight() {
		if (screenCount > 0) {
			// E.g. with end equal to count and col already at screenCount - 1, the increment is
			// undone and nothing moves.
			col++;

			// Moving right first shifts the window while newer data remains. At the right edge, col
			// is kept from reaching screenCount.
			if (end < diagramData.count) {
				col--;
				start++;
				end++;
			} else if (end == diagramData.count) {
				if (col == screenCount) {
					col--;
				}
			}

			postInvalidate();
		}

		return true;
	}

	/**
	 * 開始觸控事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is handled with notification on and reported as consumed.
		onTouchEventProcess(event, true);
		return true;
	}

	/**
	 * 開始觸控事件
	 * 
	 * @param event
	 * @param isNeedNotify
	 */
	public void onTouchEventProcess(MotionEvent event, boolean isNeedNotify) {
		if (screenCount > 0) {
			// tempY is the lowest y that counts as a touch on the plot, which excludes the
			// portrait band.
			int x = (int) event.getX(), y = (int) event.getY(), diagramWidth = getDiagramWidth(), tempY, tempX;

			tempY = getHeight();
			if (!landscapeMode)
				tempY -= plusMinusSize;

			// 點選之後
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (x <= diagramWidth && y <= tempY) {
					searchLineOn = true;
					touchFirstPoint = x;
					// Column from x, plus one on an exact multiple: with barSize 10, x 25 gives 2
					// and x 30 gives 4; results past the window are clamped to the last bar.
					col = x / barSize + ((x % barSize == 0) ? 1 : 0);

					if (col >= screenCount) {
						col = screenCount - 1;
					}

					if (true == isNeedNotify) {
						kBarViewEventListener.notifyKBarViewTouchAction(event,
								start + col);
					}

					postInvalidate();
				} else if (x >= diagramWidth && y >= diagramFontSize) {
					kBarViewEventListener.notifyKBarViewTouchAction(event,
							-88888);
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (x <= diagramWidth && y <= tempY) {
					// Positive means the finger moved left, which shifts the window toward newer
					// data by whole bars, e.g. 35 px with barSize 10 moves 3 bars. touchFirstPoint
					// is reset after every move, so drags of at most one barSize per event never
					// add up.
					tempX = (touchFirstPoint - x);

					// 向左偏移
					if (tempX > 0) {
						if (tempX > barSize) {
							tempX = tempX / barSize;
							end += tempX;

							// Past the newest bar, the window is pinned to the right edge with its
							// size kept at screenCount.
							if (end < diagramData.count) {
								start += tempX;
							} else {
								end = diagramData.count;
								start = diagramData.count - screenCount;
							}

							if (start >= diagramData.count)
								start = diagramData.count - 1;
						}
					}
					// 向右偏移
					else if (tempX < 0) {
						tempX *= -1;

						if (tempX > barSize) {
							tempX = tempX / barSize;
							start -= tempX;

							// Past the oldest bar, the window is pinned to index 0 with its size
							// kept at screenCount.
							if (start > -1) {
								end -= tempX;
							} else {
								start = 0;
								end = screenCount;
							}
						}
					}

					// The column is recomputed from the new x and clamped into 0 .. screenCount -
					// 1.
					col = x / barSize + ((x % barSize == 0) ? 1 : 0);

					if (col >= screenCount) {
						col = screenCount - 1;
					} else if (col < 0)
						col = 0;

					if (true == isNeedNotify) {
						kBarViewEventListener.notifyKBarViewTouchAction(event,
								start + col);
					}

					// 顯示搜尋線
					postInvalidate();
					touchFirstPoint = x;
				}
			}
		}
	}

	/**
	 * 螢幕方向改變
	 * @param up
	 * @return
	 */
	public boolean screenOrientationChanged(int up){
		// Clearing the flag makes onDraw recompute the info-text positions for the new width, and
		// col 0 selects the first visible bar. Landscape also turns the search line on.
		lineInfoLocationFlag=false;
		col=0;
		
		if (up == Configuration.ORIENTATION_PORTRAIT) 
			landscapeMode=false;
		else 
		{
			searchLineOn=true;
			landscapeMode=true;
		}
		
		return true;
	}
		
	/**
	 * 設定公式分析周期
	 * 
	 * @param analysisCycle
	 * @param analysisPeriod
	 */
	public void setAnalysisCycle(int analysisCycle, int[] analysisPeriod) {
		formula.setAnalysisCycle(analysisCycle, analysisPeriod);
	}

	/**
	 * 設定柱大小
	 * 
	 * @param value
	 */
	public void setBarSize(int value) {
		barSize = value;
		// E.g. value 11 gives halfBarSize 4: the body covers offsets 1 to 9 and the wick sits at
		// offset 5.
		halfBarSize = (barSize - 3) / 2;
	}

	/**
	 * 設定圖型資料
	 * 
	 * @param diagramData
	 */
	public void setData(DiagramData diagramData) {
		// Only stores the data; onDrawCalculate must run before the window and formula results
		// reflect it.
		this.diagramData = diagramData;
	}

	public void setSearchLineStatus(boolean b) {
		searchLineOn = b;
	}

	/**
	 * 顯示公式資訊列
	 * 
	 * @param b
	 */
	public void showAnalysisInfoBar(boolean b) {
		showAnalysisInfoBar = b;
	}

	/**
	 * 顯示下方資訊列
	 * 
	 * @param b
	 */
	public void showTimeInfoBar(boolean b) {
		showTimeInfoBar = b;
	}
}
