/*
 * Draws the chart layers of this after-market view on top of the grid and paints set up by
 * AfterMarketSecuritiesStock: a main price line, a second broken line with a dot on each vertex,
 * one bar per column in the volume area, and value labels in the left and right margins. Each
 * per-column pass walks the item list backwards, so column 0 shows item[verticalDivideNum]. Each
 * pass picks one of four bound slots by comparing period with PERIOD[0], PERIOD[1] and PERIOD[2],
 * and any other period goes to slot 3. For the two lines, a value becomes a Y position by
 * piecewise-linear interpolation between five bounds and the grid lines horizontalLineY[1], [3],
 * [5], [7] and [9]. isStock chooses which item fields and bound arrays are read, and isFullScreen
 * chooses between printing raw bound numbers and the fixed RIGHT_PERCENT texts.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drateto.variable.object.ADLoanStk;
import com.drateto.variable.utility.AfterMarketUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

/**
 * Declares no fields beyond the two constants below. Every drawing method reads state inherited
 * from AfterMarketSecuritiesStock, such as stockData, period, functionType, isFullScreen,
 * horizontalLineX, horizontalLineY, verticalLineX and the paints, so those arrays must already be
 * filled when a draw method runs.
 */
public class AfterMarketSecuritiesOffset extends AfterMarketSecuritiesStock{

	private final boolean DEBUG = false;
	private final String TAG = "AfterMarketSecuritiesOffset";
	
	/**
	 * The three standard view constructors each forward straight to the matching parent
	 * constructor; this subclass adds no setup of its own.
	 */
	public AfterMarketSecuritiesOffset(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public AfterMarketSecuritiesOffset(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AfterMarketSecuritiesOffset(Context context) {
		super(context);
	}
	
	/**
	 *            權證再借折線圖
	 * 
	 * @param index
	 *            週期索引
	 * 
	 * @param period
	 *            點的索引
	 * @param tempLineX
	 *            記錄各點的X座標
	 * @param tempLineY
	 *            記錄各點的Y座標
	 * */
	private void onDrawCOtherBrokenLine(int index, int period,ArrayList<Float> tempLineX, ArrayList<Float> tempLineY, float left, float graphLineX, Path polyLine){
		// The five bounds are read from RIGHT_PERCENT as text, so each entry must parse as a float
		// or Float.parseFloat throws out of the draw call. Entry 2 is the centre, entries 0 and 1
		// are the upper bounds and entries 4 and 3 are the lower ones. They pair with grid lines
		// Y[1] (first), Y[3] (second), Y[5] (centre), Y[7] (secondLow) and Y[9] (firstLow). Every
		// path through this method appends exactly one X and one Y, so the two lists stay the same
		// length and their entries stay paired.
		float top = Float.parseFloat(RIGHT_PERCENT[2]);
		float first = Float.parseFloat(RIGHT_PERCENT[0]);
		float second = Float.parseFloat(RIGHT_PERCENT[1]);
		float firstLow = Float.parseFloat(RIGHT_PERCENT[4]);
		float secondLow = Float.parseFloat(RIGHT_PERCENT[3]);
		// Values above the centre are placed in the band from Y[1] to Y[5]. Values at or below it
		// go to the else branch, which covers Y[5] to Y[9]. Exact matches with a bound are tested
		// first, so a point that sits on a bound lands exactly on its grid line and not on a
		// truncated interpolation.
		if (left > top) {		
			
			if (left == first) {
				tempLineY.add(Float.valueOf(horizontalLineY[1]));
			} else if (left == second) {
				tempLineY.add(Float.valueOf(horizontalLineY[3]));
			} else if (left < second) {
				float distance = second - left;
				float difference = second - top;
				float difference_distance = (horizontalLineY[5] - horizontalLineY[3]);
				float scale = difference / difference_distance; //值與點距離的比率
				float count = (float) ((int) (distance / scale));
				tempLineY.add(horizontalLineY[3]+ count);
			} else {
				float distance = first - left;
				float difference = first - second;
				float difference_distance = (horizontalLineY[3] - horizontalLineY[1]);
				float scale = difference / difference_distance;
				float count = (float) ((int) (distance / scale));
				tempLineY.add(horizontalLineY[1] + count);
			}
			tempLineX.add(Float.valueOf(graphLineX));
		} else {
			
			// A value equal to the centre snaps to Y[5]; every other value at or below the centre
			// is handled by the lower band.
			if (left == top) {
				tempLineX.add(Float.valueOf(graphLineX));
				tempLineY.add(Float.valueOf(horizontalLineY[5]));
			} else {
				
				// Below the centre, an exact firstLow snaps to Y[9] and an exact secondLow snaps
				// to Y[7]; any other value is interpolated.
				if (left == firstLow) {
					tempLineY.add(Float.valueOf(horizontalLineY[9]));
				} else if (left == secondLow) {
					tempLineY.add(Float.valueOf(horizontalLineY[7]));
				} else if (left > firstLow  && left < secondLow) {		// 數值介於兩端點
					// Measures downward from secondLow at Y[7], spreading the
					// secondLow-to-firstLow span over the Y[7]–Y[9] gap. Example: secondLow -10,
					// firstLow -20, Y[7] 300, Y[9] 400, left -15 give distance 5, scale 0.1, count
					// 50 and Y 350.
					float distance = secondLow - left;
					float difference = secondLow - firstLow;
					float difference_distance = (horizontalLineY[9] - horizontalLineY[7]);
					float scale = difference / difference_distance;
					float count = (float) ((int) (distance / scale));
					tempLineY.add(horizontalLineY[7]+ count);
				} else {
					// Reached for values between secondLow and the centre, and also for values
					// below firstLow. Both use the centre/secondLow scale measured from Y[5], so a
					// value below firstLow continues past Y[7] at that slope. Example: top 0,
					// secondLow -10, Y[5] 200, Y[7] 300, left -5 give distance 5, scale 0.1, count
					// 50 and Y 250.
					float distance = top - left;
					float difference = top - secondLow;
					float difference_distance = (horizontalLineY[7] - horizontalLineY[5]);
					float scale = difference / difference_distance;
					float count = (float) ((int) (distance / scale));
					tempLineY.add(horizontalLineY[5] + count);
				}
				tempLineX.add(Float.valueOf(graphLineX));
			}
		}
	}
	

	private void onDrawIndexCOtherBrokenLine(int index, int period,ArrayList<Float> tempLineX, ArrayList<Float> tempLineY, float left, boolean isRight, float graphLineX, Path polyLine){
		
		// Uses the same band mapping as onDrawCOtherBrokenLine, but the five bounds are numbers
		// held in stockData at slot index 0–3. They come from the right-side arrays when isRight
		// is true and from the left-side arrays otherwise. onDrawPrice passes true, and the
		// non-stock branch of onDrawOtherBrokenLine passes false. index must lie within the bound
		// arrays.
		float top = 0, first = 0, second = 0, firstLow = 0, secondLow = 0;
		if (isRight) {
			// The right-side C arrays share one slot index, so the five bounds read here always
			// belong to the same slot.
			top = stockData.rightIndexCCenter[index];
			first = stockData.rightIndexCFirstHigh[index];
			second = stockData.rightIndexCSecondHigh[index];
			firstLow = stockData.rightIndexCFirstLow[index];
			secondLow = stockData.rightIndexCSecondLow[index];
		}else{
			top = stockData.leftIndexCCenter[index];
			first = stockData.leftIndexCFirstHigh[index];
			second = stockData.leftIndexCSecondHigh[index];
			firstLow = stockData.leftIndexCFirstLow[index];
			secondLow = stockData.leftIndexCSecondLow[index];
		}
		
		// As in the RIGHT_PERCENT version, values above the centre go to the Y[1]–Y[5] band and
		// the rest go to Y[5]–Y[9]. Exact matches are caught first, so bounds land on their grid
		// lines.
		if (left > top) {
			
			if (left == first) {
				tempLineY.add(Float.valueOf(horizontalLineY[1]));
			} else if (left == second) {
				tempLineY.add(Float.valueOf(horizontalLineY[3]));
			} else if (left < second) {
				float distance = second - left;
				float difference = second - top;
				float difference_distance = (horizontalLineY[5] - horizontalLineY[3]);
				float scale = difference / difference_distance; //值與點距離的比率
				float count = (float) ((int) (distance / scale));
				tempLineY.add(horizontalLineY[3]+ count);
			} else {
				// Covers values above second, including values above first, which then get a
				// negative count. If first equals second and left is above both, scale is 0 and
				// the float division gives negative infinity, which the int cast turns into
				// Integer.MIN_VALUE.
				float distance = first - left;
				float difference = first - second;
				float difference_distance = (horizontalLineY[3] - horizontalLineY[1]);
				float scale = difference / difference_distance;
				float count = (float) ((int) (distance / scale));
				tempLineY.add(horizontalLineY[1] + count);
			}
			tempLineX.add(Float.valueOf(graphLineX));
		} else {
			
			// An exact centre value is placed on Y[5]; the X is added before the Y here, but both
			// lists still grow by one.
			if (left == top) {
				tempLineX.add(Float.valueOf(graphLineX));
				tempLineY.add(Float.valueOf(horizontalLineY[5]));
			} else {
				
				if (left == firstLow) {
					tempLineY.add(Float.valueOf(horizontalLineY[9]));
				} else if (left == secondLow) {
					tempLineY.add(Float.valueOf(horizontalLineY[7]));
				} else if (left > firstLow  && left < secondLow) {
					// Interpolates inside the firstLow–secondLow segment from Y[7] downward, as in
					// the RIGHT_PERCENT version.
					float distance = secondLow - left;
					float difference = secondLow - firstLow;
					float difference_distance = (horizontalLineY[9] - horizontalLineY[7]);
					float scale = difference / difference_distance;
					float count = (float) ((int) (distance / scale));
					tempLineY.add(horizontalLineY[7]+ count);
				} else {
					// Values between secondLow and the centre, and values below firstLow, are
					// measured from Y[5] at the centre/secondLow slope.
					float distance = top - left;
					float difference = top - secondLow;
					float difference_distance = (horizontalLineY[7] - horizontalLineY[5]);
					float scale = difference / difference_distance;
					float count = (float) ((int) (distance / scale));
					tempLineY.add(horizontalLineY[5] + count);
				}
				tempLineX.add(Float.valueOf(graphLineX));
			}
		}	
	}
	
	/** 繪制量黨或左上角的資訊*/
	private void onDrawVerticalBData(int index, int period, int left, float X, float width, Canvas canvas){
		// Nothing is drawn when hasVol is false. Otherwise one bar is drawn in column period,
		// which here is the loop column and not a period slot. The bar spans X + width*period up
		// to the next column's start minus dataBarGap. Its bottom coordinate is fixed at Y[10] -
		// leftTextSize/3. index selects the slot of the leftIndexB bound arrays. left is an int
		// and is widened to float for each comparison.
		if (!hasVol) {
			return;
		}
		// A value equal to a bound puts the bar's top coordinate exactly on that bound's grid
		// line: FirstLow at Y[10], SecondLow at Y[7], Center at Y[5], SecondHigh at Y[3] and
		// FirstHigh at Y[1].
		if (left == stockData.leftIndexBFirstLow[index]) {
			
			canvas.drawRect(X + width * period, horizontalLineY[10], width + X + width * period - dataBarGap, horizontalLineY[10] - leftTextSize / 3 ,verticalJDataPaint);
		} else if (left == stockData.leftIndexBSecondLow[index]) {
			canvas.drawRect(X + width * period, horizontalLineY[7], width + X + width * period - dataBarGap, horizontalLineY[10] - leftTextSize / 3 ,verticalJDataPaint);
		} else if (left == stockData.leftIndexBCenter[index]) {
			canvas.drawRect(X + width * period, horizontalLineY[5], width + X + width * period - dataBarGap, horizontalLineY[10] - leftTextSize / 3 ,verticalJDataPaint);
		} else if (left == stockData.leftIndexBSecondHigh[index]) {
			canvas.drawRect(X + width * period, horizontalLineY[3], width + X + width * period - dataBarGap, horizontalLineY[10] - leftTextSize / 3 ,verticalJDataPaint);
		} else if (left == stockData.leftIndexBFirstHigh[index]) {
			canvas.drawRect(X + width * period, horizontalLineY[1], width + X + width * period - dataBarGap, horizontalLineY[10] - leftTextSize / 3 ,verticalJDataPaint);
		} else {
			// For a value strictly between two neighbouring bounds, temp first holds the segment's
			// value span, and a and b hold the grid lines at its ends. temp / (a - b) is then
			// value units per pixel, and left divided by that gives a pixel height. The height is
			// proportional to left itself and not to its distance from the segment's lower bound.
			float a = 0, b = 0, temp = 0;
			if (left > stockData.leftIndexBFirstLow[index]
					&& left < stockData.leftIndexBSecondLow[index]) {
				temp = stockData.leftIndexBSecondLow[index] - stockData.leftIndexBFirstLow[index];
				a = horizontalLineY[10];
				b = horizontalLineY[7];
				// Example: SecondLow 1000, FirstLow 0, Y[10] 500, Y[7] 300, left 400 give a span
				// of 1000 over 200 pixels, which is 5 units per pixel, so temp is 80.
				temp = left / (temp / (a - b));
			} else if (left > stockData.leftIndexBSecondLow[index]
					&& left < stockData.leftIndexBCenter[index]) {
				temp = stockData.leftIndexBCenter[index] - stockData.leftIndexBSecondLow[index];
				a = horizontalLineY[7];
				b = horizontalLineY[5];
				temp = left / (temp / (a - b));
			} else if (left > stockData.leftIndexBCenter[index]
					&& left < stockData.leftIndexBSecondHigh[index]) {
				temp = stockData.leftIndexBSecondHigh[index] - stockData.leftIndexBCenter[index];
				a = horizontalLineY[5];
				b = horizontalLineY[3];
				temp = left / (temp / (a - b));
			} else if (left > stockData.leftIndexBSecondHigh[index]
					&& left < stockData.leftIndexBFirstHigh[index]) {
				temp = stockData.leftIndexBFirstHigh[index] - stockData.leftIndexBSecondHigh[index];
				a = horizontalLineY[3];
				b = horizontalLineY[1];
				temp = left / (temp / (a - b));
			}
			// temp is still 0 when left matched no segment, which happens when it is above
			// FirstHigh or below FirstLow, or when the division came out as 0. It is then replaced
			// by minus one ratio-scaled width from UICalculator, truncated to int, so the bar's
			// top moves below the usual start.
			if (temp == 0) {
				temp = -((int)UICalculator.getRatioWidth(activity, 1));
			}
			// The top coordinate is Y[10] minus temp minus the Y[8]–Y[9] gap. Continuing the
			// example with Y[9] - Y[8] equal to 40, the top is 500 - 80 - 40 = 380, while the
			// bottom stays at Y[10] - leftTextSize/3.
			canvas.drawRect(X + width * period, horizontalLineY[10] - temp - (horizontalLineY[9] - horizontalLineY[8]), width + X + width * period - dataBarGap, horizontalLineY[10] - leftTextSize / 3 ,verticalJDataPaint);
		}
	}
	
	/** 繪制量黨或左上角的資訊*/
	private void onDrawVerticalCData(int index, int period, int left, float X, float width, Canvas canvas){
		// Uses the same bar layout and interpolation as onDrawVerticalBData, but reads the leftC
		// bound arrays. onDrawVerticalData calls this method when stockData.isStock is true.
		if (!hasVol) {
			return;
		}
		// Exact matches with the five leftC bounds snap the top coordinate to Y[10], Y[7], Y[5],
		// Y[3] or Y[1], in the same order as the index variant.
		if (left == stockData.leftCFirstLow[index]) {
			
			canvas.drawRect(X + width * period, horizontalLineY[10], width + X + width * period - dataBarGap, horizontalLineY[10] - leftTextSize / 3 ,verticalJDataPaint);
		} else if (left == stockData.leftCSecondLow[index]) {
			canvas.drawRect(X + width * period, horizontalLineY[7], width + X + width * period - dataBarGap, horizontalLineY[10] - leftTextSize / 3 ,verticalJDataPaint);
		} else if (left == stockData.leftCCenter[index]) {
			canvas.drawRect(X + width * period, horizontalLineY[5], width + X + width * period - dataBarGap, horizontalLineY[10] - leftTextSize / 3 , verticalJDataPaint);
		} else if (left == stockData.leftCSecondHigh[index]) {
			canvas.drawRect(X + width * period, horizontalLineY[3], width + X + width * period - dataBarGap, horizontalLineY[10] - leftTextSize / 3, verticalJDataPaint);
		} else if (left == stockData.leftCFirstHigh[index]) {
			canvas.drawRect(X + width * period, horizontalLineY[1], width + X + width * period - dataBarGap, horizontalLineY[10] - leftTextSize / 3, verticalJDataPaint);
		} else {
			// The pixel height is left divided by the segment's units per pixel, as in the index
			// variant. Example: Center 600, SecondLow 200, Y[7] 300, Y[5] 200, left 400 give 4
			// units per pixel and temp 100.
			float temp = 0, a = 0, b = 0;
			if (left > stockData.leftCFirstLow[index] && left < stockData.leftCSecondLow[index]) {
				temp = stockData.leftCSecondLow[index] - stockData.leftCFirstLow[index];
				a = horizontalLineY[10];
				b = horizontalLineY[7];
				temp = left / (temp / (a - b));			
			} else if (left > stockData.leftCSecondLow[index] && left < stockData.leftCCenter[index]) {
				temp = stockData.leftCCenter[index] - stockData.leftCSecondLow[index];
				a = horizontalLineY[7];
				b = horizontalLineY[5];
				temp = left / (temp / (a - b));
			} else if (left > stockData.leftCCenter[index] && left < stockData.leftCSecondHigh[index]) {
				temp = stockData.leftCSecondHigh[index] - stockData.leftCCenter[index];
				a = horizontalLineY[5];
				b = horizontalLineY[3];
				temp = left / (temp / (a - b));
			} else if (left > stockData.leftCSecondHigh[index] && left < stockData.leftCFirstHigh[index]) {
				temp = stockData.leftCFirstHigh[index] - stockData.leftCSecondHigh[index];
				a = horizontalLineY[3];
				b = horizontalLineY[1];
				temp = left / (temp / (a - b));
			}
			// Used when no segment matched or the height came out as 0: the bar top is pushed down
			// by one ratio-scaled width.
			if (temp == 0) {
				temp = -((int)UICalculator.getRatioWidth(activity, 1 ));
			}
			canvas.drawRect(X + width * period, horizontalLineY[10] - temp - (horizontalLineY[9] - horizontalLineY[8]), width + X + width * period - dataBarGap, horizontalLineY[10] - leftTextSize / 3, verticalJDataPaint);
		}
	}
	
	/**
	 * Builds the main price line: one point per column at the column's horizontal midpoint, with Y
	 * mapped against the current slot's bounds, then passes the lists and path to drawBrokenLine.
	 * Stock data goes through the inherited addLinePoint, and only outside full screen, so a
	 * full-screen stock chart passes empty lists. Other data goes through
	 * onDrawIndexCOtherBrokenLine with the right-side bounds.
	 */
	@Override
	public void onDrawPrice(Canvas canvas) {
		// Without stockData no line is built and drawBrokenLine is not called.
		if (stockData == null) {
			return;
		}
		
		Path polyLine = new Path();
		
		// Lists of X and Y coordinates, filled in column order; onDrawIndexCOtherBrokenLine
		// appends to both lists in each call, so entry n of one list pairs with entry n of the
		// other.
		ArrayList<Float> tempLineX = new ArrayList<Float>();
		ArrayList<Float> tempLineY = new ArrayList<Float>();
		
		float graphLineX = 0;
		float left = 0;
		// i walks columns left to right while index walks the item list from verticalDivideNum
		// down to 0, so the loop runs verticalDivideNum + 1 times. Example: with verticalDivideNum
		// 4, columns 0 to 4 show items 4, 3, 2, 1 and 0.
		int index = verticalDivideNum;
		for (int i = 0; i < verticalDivideNum + 1 && index >= 0; i++, index--) {
			
			if (stockData.isStock) {
				try {
					// Stock data reads field f and other data reads field j, and commas are
					// removed first, so "1,234.5" parses as 1234.5. item.get and trim are inside
					// the try, so an index past the list end, a null field or unparsable text all
					// give 0, which is then mapped like a real value.
					left = Float.parseFloat(stockData.item.get(index).f.trim()
							.replaceAll(",", ""));
				} catch (Exception e) {
					left = 0;
				}
			} else {
				try {
					left = Float.parseFloat(stockData.item.get(index).j.trim()
							.replaceAll(",", ""));
				} catch (Exception e) {
					left = 0;
				}
			}
			
			// Takes the midpoint of column i. verticalLineX needs at least verticalDivideNum + 2
			// entries because i + 1 is read. Example: lines at 40 and 100 give X 70.
			graphLineX = (verticalLineX[i] + verticalLineX[i + 1]) / 2;
			// PERIOD[0], PERIOD[1] and PERIOD[2] select bound slots 0 to 2, and any other period
			// value falls through to slot 3.
			if (period == PERIOD[0]) {
				if (stockData.isStock) {
					if (!isFullScreen) {
						addLinePoint(0, i, left, tempLineX, tempLineY, graphLineX, polyLine);
					}
				} else {
					// Non-stock points are added in full screen as well, unlike stock points.
					onDrawIndexCOtherBrokenLine(0, i, tempLineX, tempLineY, left, true, graphLineX, polyLine);
				}
			} else if (period == PERIOD[1]) {
				if (stockData.isStock) {
					if (!isFullScreen) {
						addLinePoint(1, i, left, tempLineX, tempLineY, graphLineX, polyLine);
					}
				} else {
					onDrawIndexCOtherBrokenLine(1, i, tempLineX, tempLineY, left, true, graphLineX, polyLine);
				}
			} else if (period == PERIOD[2]) {
				if (stockData.isStock) {
					if (!isFullScreen) {
						addLinePoint(2, i, left, tempLineX, tempLineY, graphLineX, polyLine);
					}
				} else {
					onDrawIndexCOtherBrokenLine(2, i, tempLineX, tempLineY, left, true, graphLineX, polyLine);
				}
			} else {
				if (stockData.isStock) {
					if (!isFullScreen) {
						addLinePoint(3, i, left, tempLineX, tempLineY, graphLineX, polyLine);
					}
				} else {
					onDrawIndexCOtherBrokenLine(3, i, tempLineX, tempLineY, left, true, graphLineX, polyLine);
				}
			}
		}
		// Called once after the loop, so the line joins the collected points in column order.
		drawBrokenLine(canvas, polyLine, tempLineX, tempLineY);
	}
			
	

	/**
	 * Draws a second line with otherTwoLinePaint and a dot with otherTwoPointPaint on each vertex.
	 * Stock data reads field l and maps it against the RIGHT_PERCENT bounds. Other data reads
	 * field i and maps it against the left-side index bounds of the current slot. Unlike
	 * onDrawPrice, columns whose index is past the end of the item list are skipped, so they get
	 * no vertex instead of a zero-value point.
	 */
	@Override
	public void onDrawOtherBrokenLine(Canvas canvas) {
		
		if (stockData == null) {
			return;
		}
		if (stockData.isStock) {
			Path polyLine = new Path();
			float graphLineX = 0;
			// tempLineX holds the parsed data value for the column and is passed on as left,
			// despite its name.
			float tempLineX = 0;
			int index = verticalDivideNum;
			
			// tempLine receives X coordinates and graphLine receives Y coordinates, because they
			// are passed in the positions of the helper's tempLineX and tempLineY parameters.
			ArrayList<Float> tempLine = new ArrayList<Float>();
			ArrayList<Float> graphLine = new ArrayList<Float>();
			
			for (int i = 0; i < verticalDivideNum + 1 && index >= 0; i++, index--) {
				// An item list shorter than verticalDivideNum + 1 leaves the leftmost columns
				// without a vertex, and the path then starts at the first column that has one.
				if (index >= stockData.item.size()) continue;
				
				StringBuilder dataString;
				
				if (stockData.isStock) {
					// Commas are removed before parsing. trim runs outside the try, so the field
					// itself must not be null, while unparsable text falls back to 0 in the catch
					// below.
					dataString = new StringBuilder(stockData.item.get(index).l.trim().replaceAll(",", ""));
				} else {
					dataString = new StringBuilder(stockData.item.get(index).h.trim().replaceAll(",", ""));
				}
				try {
					tempLineX = Float.parseFloat(dataString.toString());
				} catch (Exception e) {
					tempLineX = 0;
				}
				
				graphLineX = (verticalLineX[i] + verticalLineX[i + 1]) / 2;
				// Every branch here maps against the RIGHT_PERCENT bounds, which are the same
				// strings the left labels print outside full screen.
				if (period == PERIOD[0]) {
					onDrawCOtherBrokenLine(0, i, tempLine, graphLine, tempLineX, graphLineX, polyLine);
				} else if (period == PERIOD[1]) {
					onDrawCOtherBrokenLine(1, i, tempLine, graphLine, tempLineX, graphLineX, polyLine);
				} else if (period == PERIOD[2]) {
					onDrawCOtherBrokenLine(2, i, tempLine, graphLine, tempLineX, graphLineX, polyLine);
				} else {
					onDrawCOtherBrokenLine(3, i, tempLine, graphLine, tempLineX, graphLineX, polyLine);
				}	
			}
			
			/*繪制折線圖*/
			int lineIndex = tempLine.size();
			// The first vertex starts the subpath with moveTo and each later vertex joins it with
			// lineTo. With no vertices the path stays empty and nothing is stroked.
			for (int i = 0; i < lineIndex; i++) {
				
				if (i == 0) {
					polyLine.moveTo(tempLine.get(i).floatValue(), graphLine.get(i).floatValue());
				} else {
					polyLine.lineTo(tempLine.get(i).floatValue(), graphLine.get(i).floatValue());
				}
			}
			
			// The line is stroked before the dots, so the vertex dots are painted on top of it.
			canvas.drawPath(polyLine, otherTwoLinePaint);
			
			/* 繪制頂點*/
			for (int i = 0; i < lineIndex; i++) {
				// One dot per collected vertex, at the same coordinates the path used.
				canvas.drawPoint(tempLine.get(i).floatValue(), graphLine.get(i).floatValue(), otherTwoPointPaint);
			}
		} else {			
			// The non-stock path uses the same build-and-draw steps, but the value comes from
			// field i and the bounds come from the left-side index arrays.
			Path polyLine = new Path();
			float graphLineX = 0;
			float tempLineX = 0;
			int index = verticalDivideNum;
			
			ArrayList<Float> tempLine = new ArrayList<Float>();
			ArrayList<Float> graphLine = new ArrayList<Float>();
			
			for (int i = 0; i < verticalDivideNum + 1 && index >= 0; i++, index--) {
				if (index >= stockData.item.size()) continue;
				
				StringBuilder dataString;
				
				// Field i is parsed with commas removed, and a parse failure gives 0. A null field
				// throws from trim, outside the try.
				dataString = new StringBuilder(stockData.item.get(index).i.trim().replaceAll(",", ""));
				try {
					tempLineX = Float.parseFloat(dataString.toString());
				} catch (Exception e) {
					tempLineX = 0;
				}
				dataString = new StringBuilder(stockData.item.get(index).j.trim().replaceAll(",", ""));
				try {
					graphLineX = Float.parseFloat(dataString.toString());
				} catch (Exception e) {
					graphLineX = 0;
				}
				
				graphLineX = (verticalLineX[i] + verticalLineX[i + 1]) / 2;
				if (period == PERIOD[0]) {
					// isRight false selects the leftIndexC bounds for the slot.
					onDrawIndexCOtherBrokenLine(0, i, tempLine, graphLine, tempLineX, false, graphLineX, polyLine);
				} else if (period == PERIOD[1]) {
					onDrawIndexCOtherBrokenLine(1, i, tempLine, graphLine, tempLineX, false, graphLineX, polyLine);
				} else if (period == PERIOD[2]) {
					onDrawIndexCOtherBrokenLine(2, i, tempLine, graphLine, tempLineX, false, graphLineX, polyLine);
				} else {
					onDrawIndexCOtherBrokenLine(3, i, tempLine, graphLine, tempLineX, false, graphLineX, polyLine);
				}	
			}
			
			/*繪制折線圖*/
			int lineIndex = tempLine.size();
			// The path is built and drawn exactly as in the stock branch, from the same kind of X
			// and Y lists.
			for (int i = 0; i < lineIndex; i++) {
				
				if (i == 0) {
					polyLine.moveTo(tempLine.get(i).floatValue(), graphLine.get(i).floatValue());
				} else {
					polyLine.lineTo(tempLine.get(i).floatValue(), graphLine.get(i).floatValue());
				}
			}
			
			canvas.drawPath(polyLine, otherTwoLinePaint);
			
			/* 繪制頂點*/
			for (int i = 0; i < lineIndex; i++) {
				canvas.drawPoint(tempLine.get(i).floatValue(), graphLine.get(i).floatValue(), otherTwoPointPaint);
			}			
		}
	}
	

	/**
	 * Draws seven labels in the left margin at horizontalLineX[0], one per row i: a header from
	 * leftUpperText, five bound values from high to low, and a footer from leftLowerText. Each
	 * label's Y is a grid line or the midpoint of two, plus leftTextSize/2 to lower the baseline.
	 * When stockData is set, FUNCTION_ID[1] shows B bounds, FUNCTION_ID[2] shows C bounds, and any
	 * other functionType leaves rows 1 to 5 empty. Without stockData, rows 1 to 6 show "-", except
	 * the centre row, which shows "0".
	 */
	@Override
	public void onDrawLeftHorizentalText(Canvas canvas) {
		
		for (int i = 0; i < 7; i++) {
			// The paint is reset for each row so a colour set for one row does not carry into the
			// next. Rows that skip applyLeftTextColor draw in the reset colour.
			resetLeftTextPaint();
			if (i == 0) {
					// The header row sits between Y[0] and Y[1]. A null leftUpperText shows "-",
					// and colour is applied only outside full screen.
					if (leftUpperText == null) {
						String data = "-";
						canvas.drawText(data, horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);						
					} else {
						if (isFullScreen) {
							canvas.drawText(leftUpperText, horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
						}else {
							applyLeftTextColor(functionType, i,leftTextPaint);
							canvas.drawText(leftUpperText, horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
						}
					}
			} else if (i == 1) {
				
				// The first-high row is centred between Y[1] and Y[2]. functionType must be
				// non-null here because equals is called on it.
				if (stockData != null) {
					applyLeftTextColor(functionType, i,leftTextPaint);
					
					if (period == PERIOD[0]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							// Stock B values are drawn by string concatenation as stored. Other
							// data is truncated to a whole number first.
							if (stockData.isStock) {
								
								canvas.drawText("" + stockData.leftBFirstHigh[0] + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
							} else {
								
								// The value is truncated toward zero and shown as a whole number.
								// For example, 1234.0 becomes "1234".
								String data = Long.toString((long) stockData.leftIndexBFirstHigh[0]);
								canvas.drawText(data + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							// In full screen, stock C values show the stored number, or "-" when
							// it is exactly 0. Outside full screen, the fixed RIGHT_PERCENT[0]
							// text is shown instead. This is the same string
							// onDrawCOtherBrokenLine reads as its first bound, so the label
							// matches that line's scale.
							if (stockData.isStock) {
								if (isFullScreen) {
									if (stockData.leftCFirstHigh[0] == 0) {
										canvas.drawText("-", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCFirstHigh[0]  + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);	
								}
							} else {
								
								// For non-stock C values, 0 is shown as "-" whether or not the
								// view is in full screen.
								if (stockData.leftIndexCFirstHigh[0] == 0) {
									canvas.drawText("-", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCFirstHigh[0]  + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);	
								}
							}
						}
					} else if (period == PERIOD[1]) {
						// Slots 1 to 3 repeat the slot 0 choices and read the matching array
						// element.
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								
								canvas.drawText(stockData.leftBFirstHigh[1] + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
							} else {
								
								String data = Long.toString((long) stockData.leftIndexBFirstHigh[1]);
								canvas.drawText(data, horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								
								if (isFullScreen) {
									if (stockData.leftCFirstHigh[1] == 0) {
										canvas.drawText("-", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCFirstHigh[1] + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);		
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);	
								}
							} else {
								
								if (stockData.leftIndexCFirstHigh[1] == 0) {
									canvas.drawText("-", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCFirstHigh[1] + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);	
								}
							}
						}
					} else if (period == PERIOD[2]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								
								canvas.drawText(stockData.leftBFirstHigh[2] + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
							} else {
								
								String data = Long.toString((long) stockData.leftIndexBFirstHigh[2]);
								canvas.drawText(data, horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								
								if (isFullScreen) {
									if (stockData.leftCFirstHigh[2] == 0) {
										canvas.drawText("-", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCFirstHigh[2] + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);	
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
								}
							} else {
								
								if (stockData.leftIndexCFirstHigh[2] == 0) {
									canvas.drawText("-", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCFirstHigh[2] + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);	
								}
							}
						}
					} else {
						// Any period that is not PERIOD[0], [1] or [2] reads element 3.
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								
								canvas.drawText(stockData.leftBFirstHigh[3] + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
							} else {
								
								String data = Long.toString((long) stockData.leftIndexBFirstHigh[3]);
								canvas.drawText(data, horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								
								if (isFullScreen) {
									if (stockData.leftCFirstHigh[3] == 0) {
										canvas.drawText("-", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCFirstHigh[3] + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);	
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
								}
							} else {
								
								if (stockData.leftIndexCFirstHigh[3] == 0) {
									canvas.drawText("-", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCFirstHigh[3] + "", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);	
								}
							}
						}
					}
				} else {
					
					// Without stockData, a placeholder dash is drawn in the first-high position.
					canvas.drawText("-", horizontalLineX[0], (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, leftTextPaint);
				}
			} else if (i == 2) {
				
				// The second-high row is drawn at Y[3] plus half the text size. The
				// RIGHT_PERCENT[1] text used outside full screen is drawn at Y[3] without that
				// offset, so its baseline sits on the grid line.
				if (stockData != null) {
					applyLeftTextColor(functionType, i,leftTextPaint);
					
					if (period == PERIOD[0]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								
								canvas.drawText("" + stockData.leftBSecondHigh[0] + "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2,leftTextPaint);
							} else {
								
								// As in the other index B labels, the value is cast to long before
								// printing.
								String data = Long.toString((long) stockData.leftIndexBSecondHigh[0]);
								canvas.drawText(data + "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									if (stockData.leftCSecondHigh[0] == 0) {
										canvas.drawText("-", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);	
									} else {
										canvas.drawText(stockData.leftCSecondHigh[0] + "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);	
									}
								} else {
									// This label omits the half-size offset, unlike the
									// full-screen number drawn in the same row.
									canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0], horizontalLineY[i + 1], leftTextPaint);
								}
							} else {
								
								// For the non-stock second-high C value, 0 shows as "-".
								if (stockData.leftIndexCSecondHigh[0] == 0) {
									canvas.drawText("-", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);	
								} else {
									canvas.drawText(stockData.leftIndexCSecondHigh[0] + "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);	
								}
							}
						}
					} else if (period == PERIOD[1]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText("" + stockData.leftBSecondHigh[1] + "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
							} else {
								String data = Long.toString((long) stockData.leftIndexBSecondHigh[1]);
								canvas.drawText(data, horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);	
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									if (stockData.leftCSecondHigh[1] == 0) {
										canvas.drawText("-", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCSecondHigh[1] + "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);	
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0], horizontalLineY[i + 1], leftTextPaint);
								}
							} else {
								
								if (stockData.leftIndexCSecondHigh[1] == 0) {
									canvas.drawText("-", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCSecondHigh[1] + "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);	
								}
							}
						}
					} else if (period == PERIOD[2]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText("" + stockData.leftBSecondHigh[2] + "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
							} else {
								String data = Long.toString((long) stockData.leftIndexBSecondHigh[2]);
								canvas.drawText(data, horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);	
							}
						}else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								
								if (isFullScreen) {
									if (stockData.leftCSecondHigh[2] == 0) {
										canvas.drawText("-", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCSecondHigh[2]+ "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0], horizontalLineY[i + 1], leftTextPaint);	
								}
							} else {
								if (stockData.leftIndexCSecondHigh[2] == 0) {
									canvas.drawText("-", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCSecondHigh[2]+ "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
								}	
							}
						}
					} else {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText("" + stockData.leftBSecondHigh[3] + "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
							} else {
								String data = Long.toString((long) stockData.leftIndexBSecondHigh[3]);
								canvas.drawText(data, horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
							}
						}else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								
								if (isFullScreen) {
									if (stockData.leftCSecondHigh[3] == 0) {
										canvas.drawText("-", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCSecondHigh[3]+ "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0], horizontalLineY[i + 1], leftTextPaint);	
								}
							} else {
								if (stockData.leftIndexCSecondHigh[3] == 0) {
									canvas.drawText("-", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCSecondHigh[3]+ "", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
								}
							}
						}
					}
				} else {
					
					canvas.drawText("-", horizontalLineX[0], horizontalLineY[i + 1]+ leftTextSize/2, leftTextPaint);
				}
			} else if (i == 3) {
				
				// The centre row is drawn at Y[5], the line the centre bound maps to in the line
				// mapping. C values here have no zero-to-dash rule, so 0 prints as a number.
				// RIGHT_PERCENT[2] outside full screen also omits the half-size offset.
				if (stockData != null) {
					applyLeftTextColor(functionType, i,leftTextPaint);
					
					if (period == PERIOD[0]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText("" + stockData.leftBCenter[0] + "", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
							} else {
								// The index B centre is truncated to a whole number, like the
								// other index B labels.
								String data = Long.toString((long) stockData.leftIndexBCenter[0]);
								canvas.drawText(data, horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(stockData.leftCCenter[0] + "", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0], horizontalLineY[5], leftTextPaint);
								}
							} else {
								canvas.drawText(stockData.leftIndexCCenter[0] + "", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);	
							}
						}
					} else if (period == PERIOD[1]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText("" + stockData.leftBCenter[1] + "", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
							} else {
								String data = Long.toString((long) stockData.leftIndexBCenter[1]);
								canvas.drawText(data, horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(stockData.leftCCenter[1] + "", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0], horizontalLineY[5], leftTextPaint);	
								}
							} else {
								canvas.drawText(stockData.leftIndexCCenter[1] + "", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);	
							}
						}
					} else if (period == PERIOD[2]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText("" + stockData.leftBCenter[2] + "", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
							} else {
								String data = Long.toString((long) stockData.leftIndexBCenter[2]);
								canvas.drawText(data, horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(stockData.leftCCenter[2] + "", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0], horizontalLineY[5], leftTextPaint);
								}
							} else {
								canvas.drawText(stockData.leftIndexCCenter[2] + "", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
							}
						}
					} else {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText("" + stockData.leftBCenter[3] + "", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
							} else {
								String data = Long.toString((long) stockData.leftIndexBCenter[3]);
								canvas.drawText(data, horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(stockData.leftCCenter[3] + "", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0], horizontalLineY[5], leftTextPaint);	
								}
							} else {
								canvas.drawText(stockData.leftIndexCCenter[3] + "", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
							}
						}
					}
				} else {
					
					// Without stockData, the centre row shows "0" instead of "-".
					canvas.drawText("0", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
				}
			} else if (i == 4) {
				
				// The second-low row is drawn at Y[7], the secondLow grid line of the line
				// mapping. Zero C values show "-", and RIGHT_PERCENT[3] outside full screen is
				// drawn without the half-size offset.
				if (stockData != null) {
					applyLeftTextColor(functionType, i,leftTextPaint);
					if (period == PERIOD[0]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText("" + stockData.leftBSecondLow[0] + "", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
							} else {
								String data = Long.toString((long) stockData.leftIndexBSecondLow[0]);
								canvas.drawText(data, horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
							}
						}else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									if (stockData.leftCSecondLow[0] == 0) {
										canvas.drawText("-", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCSecondLow[0] + "", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0], horizontalLineY[7], leftTextPaint);
								}
							} else {
								
								if (stockData.leftIndexCSecondLow[0] == 0) {
									canvas.drawText("-", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCSecondLow[0] + "", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								}
							}
						}
					} else if (period == PERIOD[1]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText("" + stockData.leftBSecondLow[1] + "", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
							} else {
								String data = Long.toString((long) stockData.leftIndexBSecondLow[1]);
								canvas.drawText(data, horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
							}
						}else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									if (stockData.leftCSecondLow[1] == 0) {
										canvas.drawText("-", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCSecondLow[1] + "", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0], horizontalLineY[7], leftTextPaint);
								}
							} else {
								if (stockData.leftIndexCSecondLow[1] == 0) {
									canvas.drawText("-", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCSecondLow[1] + "", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								}
							}
						}
					} else if (period == PERIOD[2]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText("" + stockData.leftBSecondLow[2] + "", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
							} else {
								String data = Long.toString((long) stockData.leftIndexBSecondLow[2]);
								canvas.drawText(data, horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									if (stockData.leftCSecondLow[2] == 0) {
										canvas.drawText("-", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCSecondLow[2] + "", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0], horizontalLineY[7], leftTextPaint);
								}
							} else {
								if (stockData.leftIndexCSecondLow[2] == 0) {
									canvas.drawText("-", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCSecondLow[2] + "", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								}
							}
						}
					} else {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText("" + stockData.leftBSecondLow[3] + "", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
							} else {
								String data = Long.toString((long) stockData.leftIndexBSecondLow[3]);
								canvas.drawText(data, horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
							}
						}else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									if (stockData.leftCSecondLow[3] == 0) {
										canvas.drawText("-", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCSecondLow[3] + "", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0], horizontalLineY[7], leftTextPaint);
								}
							} else {
								if (stockData.leftIndexCSecondLow[3] == 0) {
									canvas.drawText("-", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCSecondLow[3] + "", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
								}
							}
						}
					}
				} else {
					
					canvas.drawText("-", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
				}
			} else if (i == 5) {
				
				// The first-low row is centred between Y[8] and Y[9]. Unlike rows 2 to 4, the
				// RIGHT_PERCENT[4] text here keeps the half-size offset, as RIGHT_PERCENT[0] does
				// in row 1.
				if (stockData != null) {
					applyLeftTextColor(functionType, i,leftTextPaint);
					
					if (period == PERIOD[0]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								
								canvas.drawText(stockData.leftBFirstLow[0] + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
							} else {
								
								// The index B first-low value is cast to long, so any fraction is
								// dropped before drawing.
								String data = Long.toString((long) stockData.leftIndexBFirstLow[0]);
								canvas.drawText(data + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									if (stockData.leftCFirstLow[0] == 0) {
										canvas.drawText("-", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCFirstLow[0] + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[8])/2 + leftTextSize/2, leftTextPaint);
								}
							} else {
								
								// For the non-stock first-low C value, 0 shows as "-".
								if (stockData.leftIndexCFirstLow[0] == 0) {
									canvas.drawText("-", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCFirstLow[0] + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
								}
							}
						}
					} else if (period == PERIOD[1]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								
								canvas.drawText(stockData.leftBFirstLow[1] + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
							} else {
								
								String data = Long.toString((long) stockData.leftIndexBFirstLow[1]);
								canvas.drawText(data, horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									if (stockData.leftCFirstLow[1] == 0) {
										canvas.drawText("-", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCFirstLow[1] + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);		
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[8])/2 + leftTextSize/2, leftTextPaint);
								}
							} else {
								
								if (stockData.leftIndexCFirstLow[1] == 0) {
									canvas.drawText("-", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCFirstLow[1] + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
								}
							}
						}
					} else if (period == PERIOD[2]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								
								canvas.drawText(stockData.leftBFirstLow[2] + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
							} else {
								
								String data = Long.toString((long) stockData.leftIndexBFirstLow[2]);
								canvas.drawText(data, horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									if (stockData.leftCFirstLow[2] == 0) {
										canvas.drawText("-", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCFirstLow[2] + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);		
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[8])/2 + leftTextSize/2, leftTextPaint);	
								}
							} else {
								
								if (stockData.leftIndexCFirstLow[2] == 0) {
									canvas.drawText("-", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCFirstLow[2] + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
								}
							}
						}
					} else {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								
								canvas.drawText(stockData.leftBFirstLow[3] + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
							} else {
								
								String data = Long.toString((long) stockData.leftIndexBFirstLow[3]);
								canvas.drawText(data, horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									if (stockData.leftCFirstLow[3] == 0) {
										canvas.drawText("-", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
									} else {
										canvas.drawText(stockData.leftCFirstLow[3] + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);		
									}
								} else {
									canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[8])/2 + leftTextSize/2, leftTextPaint);
								}
							} else {
								
								if (stockData.leftIndexCFirstLow[3] == 0) {
									canvas.drawText("-", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
								} else {
									canvas.drawText(stockData.leftIndexCFirstLow[3] + "", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
								}	
							}
						}
					}
				} else {
					
					// Without stockData, the first-low position shows "-".
					canvas.drawText("-", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, leftTextPaint);
				}
			} else {
				
				// The footer row sits between Y[9] and Y[10] and needs both stockData and
				// leftLowerText, otherwise it shows "-". Only a stock chart outside full screen
				// gets the row colour; full-screen and non-stock footers draw in the reset colour.
				if ((stockData != null) && leftLowerText != null) {
					if (stockData.isStock) {
						if (isFullScreen) {
							canvas.drawText(leftLowerText, horizontalLineX[0], (horizontalLineY[9] +  horizontalLineY[10])/2 + leftTextSize/2, leftTextPaint);
						} else {
							applyLeftTextColor(functionType, i,leftTextPaint);
							canvas.drawText(leftLowerText, horizontalLineX[0], (horizontalLineY[9] +  horizontalLineY[10])/2 + leftTextSize/2, leftTextPaint);
						}
					} else {
						canvas.drawText(leftLowerText, horizontalLineX[0], (horizontalLineY[9] +  horizontalLineY[10])/2 + leftTextSize/2, leftTextPaint);
					}
				} else {
					canvas.drawText("-", horizontalLineX[0], (horizontalLineY[9] +  horizontalLineY[10])/2 + leftTextSize/2, leftTextPaint);
				}
			}
		}
	}

	/**
	 * Mirrors the left labels in the right margin at horizontalLineX[0] + viewWidth -
	 * rightAreaWidth, with the same seven rows and Y positions, still offset by leftTextSize/2.
	 * Unlike the left side, colour is applied before every row, no value is replaced by "-" when
	 * it is 0, and index B values are concatenated without truncation. For stock C values the
	 * roles swap: full screen shows the RIGHT_PERCENT texts, and the normal view shows the right
	 * price bounds formatted by AfterMarketUtility.formatPrice.
	 */
	@Override
	public void onDrawRightHorizentalText(Canvas canvas) {
		
		for (int i = 0; i < 7; i++) {
			resetRightTextPaint();
			// The colour is set right after the reset, so every row, including the "-"
			// placeholders, uses the row colour.
			applyRightTextColor(functionType, i,rightTextPaint);
			if (i == 0) {
				
				// The header shows rightUpperText, or "-" when it is null.
				if (rightUpperText == null) {
					String data = "-";
					canvas.drawText(data, horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
				} else {
					applyRightTextColor(functionType, i,rightTextPaint);
					canvas.drawText(rightUpperText, horizontalLineX[0] + viewWidth - rightAreaWidth , (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
				}
			} else if (i == 1) {
				
				// The first-high row is centred between Y[1] and Y[2]. functionType must be
				// non-null whenever stockData is set.
				if (stockData != null) {
					
					if (period == PERIOD[0]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBFirstHigh[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
							} else {
								canvas.drawText("" + stockData.rightIndexBFirstHigh[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							// In full screen, a stock chart prints RIGHT_PERCENT[0] here, with the
							// half-size offset that the left side's percent labels mostly omit.
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
								} else {
									// Outside full screen the price goes through formatPrice with
									// the activity instead of the plain concatenation used for
									// other values.
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightFirstHigh[0]), horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
								}
							} else {
								// The non-stock C value prints even when it is 0.
								canvas.drawText(stockData.rightIndexCFirstHigh[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
							}
						}
					} else if (period == PERIOD[1]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBFirstHigh[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBFirstHigh[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);	
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightFirstHigh[1]), horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCFirstHigh[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
							}
						}
					} else if (period == PERIOD[2]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBFirstHigh[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBFirstHigh[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightFirstHigh[2]), horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCFirstHigh[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
							}
						}
					} else {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBFirstHigh[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBFirstHigh[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
							}
						}else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightFirstHigh[3]), horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCFirstHigh[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
							}
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[i] + horizontalLineY[i + 1])/2 + leftTextSize/2, rightTextPaint);
				}
			} else if (i == 2) {	
				// The second-high row sits at Y[3] plus half the text size, for both the
				// RIGHT_PERCENT[1] text and the numbers.
				if (stockData != null) {
					
					if (period == PERIOD[0]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBSecondHigh[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2,rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBSecondHigh[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightSecondHigh[0]), horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCSecondHigh[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
							}
						}
					} else if (period == PERIOD[1]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBSecondHigh[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBSecondHigh[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightSecondHigh[1]), horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCSecondHigh[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
							}
						}
					} else if (period == PERIOD[2]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBSecondHigh[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBSecondHigh[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightSecondHigh[2]), horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCSecondHigh[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
							}
						}
					} else {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBSecondHigh[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBSecondHigh[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
							}
						}else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightSecondHigh[3]), horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCSecondHigh[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
							}
						}
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[i + 1]+ leftTextSize/2, rightTextPaint);
				}
			} else if (i == 3) {
				
				// The centre row sits at Y[5]. The stock normal view formats rightCenter through
				// formatPrice.
				if (stockData != null) {
					
					if (period == PERIOD[0]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBCenter[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2,rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBCenter[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightCenter[0]), horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCCenter[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							}
						}
					} else if (period == PERIOD[1]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBCenter[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBCenter[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightCenter[1]), horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCCenter[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							}
						}
					} else if (period == PERIOD[2]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBCenter[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBCenter[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightCenter[2]), horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCCenter[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							}
						}
					} else {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBCenter[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBCenter[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightCenter[3]), horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCCenter[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
							}
						}
					}
				} else {
					
					// Without stockData, the centre row shows "0", as on the left side.
					canvas.drawText("0", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
				}
			} else if (i == 4) {
				
				// The second-low row sits at Y[7]. The stock normal view formats rightSecondLow,
				// and full screen shows RIGHT_PERCENT[3].
				if (stockData != null) {
					
					if (period == PERIOD[0]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBSecondLow[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBSecondLow[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							}
						}  else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightSecondLow[0]), horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								
								canvas.drawText(stockData.rightIndexCSecondLow[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							}
						}
					} else if (period == PERIOD[1]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBSecondLow[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							} else {
								
								canvas.drawText(stockData.rightIndexBSecondLow[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightSecondLow[1]), horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCSecondLow[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							}
						}
					} else if (period == PERIOD[2]) {
						
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBSecondLow[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							} else {
								
								canvas.drawText(stockData.rightIndexBSecondLow[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightSecondLow[2]), horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCSecondLow[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							}
						}
					} else {
						
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBSecondLow[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							} else {
								
								canvas.drawText(stockData.rightIndexBSecondLow[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							}
						}else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightSecondLow[3]), horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCSecondLow[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
							}
						}
					}
				} else {
					
					canvas.drawText("-", horizontalLineX[0] + viewWidth - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
				}
			} else if (i == 5) {
				
				// The first-low row is centred between Y[8] and Y[9]. The stock normal view
				// formats rightFirstLow, and full screen shows RIGHT_PERCENT[4].
				if (stockData != null) {
					
					if (period == PERIOD[0]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBFirstLow[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBFirstLow[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightFirstLow[0]), horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCFirstLow[0] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
							}
						}
					} else if (period == PERIOD[1]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBFirstLow[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBFirstLow[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightFirstLow[1]), horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCFirstLow[1] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
							}
						}
					} else if (period == PERIOD[2]) {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBFirstLow[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBFirstLow[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
							}
						} else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightFirstLow[2]), horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCFirstLow[2] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
							}
						}
					} else {
						if (functionType.equals(FUNCTION_ID[1])) {
							if (stockData.isStock) {
								canvas.drawText(stockData.rightBFirstLow[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
							} else {
								canvas.drawText(stockData.rightIndexBFirstLow[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
							}
						}else if (functionType.equals(FUNCTION_ID[2])) {
							if (stockData.isStock) {
								if (isFullScreen) {
									canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
								} else {
									canvas.drawText(AfterMarketUtility.formatPrice(activity, stockData.rightFirstLow[3]), horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
								}
							} else {
								canvas.drawText(stockData.rightIndexCFirstLow[3] + "", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
							}
						}
					}
				} else {
					
					canvas.drawText("-", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9])/2 + leftTextSize/2, rightTextPaint);
				}
			} else {
				
				// On a stock chart outside full screen, rightLowerText appears only for
				// FUNCTION_ID[1]. Other function types draw an empty string, so the row is blank
				// instead of showing "-".
				if ((stockData != null) && rightLowerText != null) {
					if (stockData.isStock) {
						if (isFullScreen) {
							canvas.drawText(rightLowerText, horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10])/2 + leftTextSize/2, rightTextPaint);
						} else {
							if (functionType.equals(FUNCTION_ID[1])) {
								canvas.drawText(rightLowerText, horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10])/2 + leftTextSize/2, rightTextPaint);
							}else {
								canvas.drawText("", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10])/2 + leftTextSize/2, rightTextPaint);
							}
						}
					} else {
						canvas.drawText(rightLowerText, horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10])/2 + leftTextSize/2, rightTextPaint);
					}
				} else {
					canvas.drawText("-", horizontalLineX[0] + viewWidth - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10])/2 + leftTextSize/2, rightTextPaint);
				}
			}
		}
	}

	/** 左上角量的繪制*/
	@Override
	public void onDrawVerticalData(Canvas canvas) {
		// Draws one bar per column in the volume area, and returns at once without stockData or
		// when showVerticalData is off. The bar helpers also return when hasVol is false. Stock
		// data reads field k and uses the leftC bounds. Other data reads field f and uses the
		// leftIndexB bounds. Bars start at leftAreaWidth, and each column is verticalLineSpacing
		// wide.
		if (stockData == null || !showVerticalData) {
			return;
		}
		
		// left is an int, so Integer.parseInt rejects decimal text such as "12.5", and that falls
		// back to 0 just like a missing item or null field.
		int left = 0;
		// The list is walked backwards, as in onDrawPrice: column i shows item verticalDivideNum -
		// i.
		int index = verticalDivideNum;
		for (int i = 0; i < verticalDivideNum + 1 && index >= 0; i++, index--) {
			
			if (stockData.isStock) {
				try {
					left = Integer.parseInt(stockData.item.get(index).k.trim().replaceAll(",", ""));
				} catch (Exception e) {
					left = 0;
				}
			} else {
				try {
					left = Integer.parseInt(stockData.item.get(index).f.trim().replaceAll(",", ""));
				} catch (Exception e) {
					left = 0;
				}
			}
			
			// The period picks bound slot 0 to 3 as in the line passes. The loop column i is
			// passed as the helpers' period argument, which sets the bar's horizontal position.
			if (period == PERIOD[0]) {
				if (stockData.isStock) {
					onDrawVerticalCData(0, i, left, leftAreaWidth, verticalLineSpacing, canvas);
				} else {
					onDrawVerticalBData(0, i, left, leftAreaWidth, verticalLineSpacing, canvas);
				}
			} else if (period == PERIOD[1]) {
				if (stockData.isStock) {
					onDrawVerticalCData(1, i, left, leftAreaWidth, verticalLineSpacing, canvas);
				} else {
					onDrawVerticalBData(1, i, left, leftAreaWidth, verticalLineSpacing, canvas);
				}
			} else if (period == PERIOD[2]) {
				if (stockData.isStock) {
					onDrawVerticalCData(2, i, left, leftAreaWidth, verticalLineSpacing, canvas);
				} else {
					onDrawVerticalBData(2, i, left, leftAreaWidth, verticalLineSpacing, canvas);
				}
			} else {
				if (stockData.isStock) {
					onDrawVerticalCData(3, i, left, leftAreaWidth, verticalLineSpacing, canvas);
				} else {
					onDrawVerticalBData(3, i, left, leftAreaWidth, verticalLineSpacing, canvas);
				}
			}
		}
	}

}
