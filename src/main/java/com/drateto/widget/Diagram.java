/*
 * Draws an intraday chart for one stock: a price panel above a volume panel, a time axis built
 * from trading sessions, and a movable cursor with a readout of time, price and volume. setData
 * loads the per-minute series and parses the session ranges. updateData adds or replaces the
 * latest minute from the stock's live fields and schedules redraws. On every pass, onDraw
 * recomputes the labels and layout through calculateDiagramValues, which may call
 * calculateResizeLimit, and then paints. Touches, scrolls and the D-pad keys only change the
 * selected column and request a redraw; the gesture handlers hit-test against the tick x positions
 * stored by the previous onDraw.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;

public class Diagram extends View {
private IRotateEventListener diagramV1EventListener;
private Activity activity;
private GestureDetector mGesture;
private Paint paint;
private float maxXWidth;
private int diagramFontSize;
private STKItem stk;
/**
 * Axis labels indexed by the UP_PRICE, DOWN_PRICE, Y_CLOSE, VOLUMN, UP_MIDDLE_PRICE and
 * DOWN_MIDDLE_PRICE constants, which fill slots 0 to 5; calculateDiagramValues refills them on
 * every draw.
 */
private String[] X_Values = new String[6];
private int count, col, totalTickCount;
private long maxVol, totalVolumn;
private String[] hour, minute;
private double[] close;
private long[] volum;
/**
 * area holds one row per trading session as start hour, start minute, end hour, end minute. drawX
 * and drawY hold the start and end pixel on each axis, for panel 0 (price) and panel 1 (volume).
 */
private int[][] area, drawX = new int[2][2], drawY = new int[2][2];
/**
 * Screen x of each data point, filled by onDraw and read by the gesture handlers to map a touch to
 * a column; a point outside every session keeps 0.
 */
private int[] tickPoint;
private int middleY;
/**
 * X positions of the three readout texts (time, price, volume) drawn in the gap above the volume
 * panel.
 */
private float[] searchLineX = new float[4];
/**
 * def is the price span mapped onto top pixels, and datumValues is the price drawn at datumY; a
 * close c is plotted at datumY + (datumValues - c) * top / def.
 */
private double middlePrice, def, datumValues;
private int datumY;
/**
 * LINE_STANDARD has no initializer, so it is 0 and stays distinct from the other line modes, which
 * are 1 to 4.
 */
private static int VOLUMN = 3, Y_CLOSE = 2, UP_PRICE = 0, DOWN_PRICE = 1, UP_MIDDLE_PRICE = 4, DOWN_MIDDLE_PRICE = 5,
				  LINE_PULL = 1, LINE_DOWN_MORE = 3, LINE_UP_MORE = 2, LINE_NO_DATA = 4, LINE_STANDARD;
/**
 * Selects how the price scale is anchored: to stk.upPrice and stk.downPrice (LINE_STANDARD), to
 * the day's range on both sides (LINE_PULL), to a range wholly below or wholly above yesterday's
 * close (LINE_DOWN_MORE, LINE_UP_MORE), or to nothing when there are no closes (LINE_NO_DATA).
 */
private int limitLineMode;
/**
 * Pixel heights of the price panel (70% of the usable height, minus one font height in the
 * one-sided modes) and of the volume panel (30%).
 */
private int top = 0, down = 0;
private boolean touchLineArea = false, landscapeMode;
/**
 * Highest and lowest prices used for the scale: the stock's hi and low after setData, then the
 * extremes of the stored closes after each updateData.
 */
private double maxHi;
private double minLow;

/**
 * Maps gestures to the selected column col. Each handler acts only when data exists and the touch
 * lies horizontally inside the plot and vertically between the top of the price panel and the
 * bottom of the volume panel.
 */
private class CustomGesture extends GestureDetector.SimpleOnGestureListener {

	/**
	 * onLongPress repeats the column selection done in onDown.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		int x = (int)e.getX();
		int y = (int)e.getY();

		if ((count > 0) && ((drawX[0][0] <= x) && (drawX[0][1] >= x)) && ((drawY[0][0] <= y) && (drawY[1][1] >= y))) {
			// Picks the tick at x, or else the one just before the first tick to the right of x;
			// for example, ticks 100, 102, 104 with x = 103 give col 1. A touch left of the first
			// tick or right of the last tick leaves the selection unchanged.
			for (int i = 0; i < tickPoint.length; i++) {
				if (tickPoint[i] == x) {
					touchLineArea = true;
					col = i;
					postInvalidate();
					break;
				} else if (tickPoint[i] > x) {
					if (i - 1 > -1) {
						touchLineArea = true;
						col = i - 1;
						postInvalidate();
					}
					break;
				}

			}
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		int x = (int)e.getX();
		int y = (int)e.getY();

		if ((count > 0) && ((drawX[0][0] <= x) && (drawX[0][1] >= x)) && ((drawY[0][0] <= y) && (drawY[1][1] >= y))) {
			for (int i = 0; i < tickPoint.length; i++) {
				if (tickPoint[i] == x) {
					touchLineArea = true;
					col = i;
					postInvalidate();
					break;
				} else if (tickPoint[i] > x) {
					if (i - 1 > -1) {
						touchLineArea = true;
						col = i - 1;
						postInvalidate();
					}
					break;
				}

			}
		}
		// Returning true marks the down event as handled, so the view keeps receiving the move
		// events that drive onScroll.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		int x = (int)e2.getX();
		int y = (int)e2.getY();


		if ((count > 0) && ((drawX[0][0] <= x) && (drawX[0][1] >= x)) && ((drawY[0][0] <= y) && (drawY[1][1] >= y))) {
			// In portrait, the first scroll inside the plot only switches landscapeMode on and
			// does not move the cursor; in landscape, the cursor follows the finger.
			if(true == landscapeMode)
			{
			for (int i = 0; i < tickPoint.length; i++) {
				// A tick is accepted only within one pixel of the finger, so scrolling across a
				// gap between ticks leaves col unchanged.
				if ((tickPoint[i] == x) || (tickPoint[i] == (x+1)) || (tickPoint[i] == (x-1))) {
					touchLineArea = true;
					col = i;
					postInvalidate();
					break;
				}
			}
			}
			else
			landscapeMode=true;
		}

		return true;
	}

}

public Diagram(Activity activity, IRotateEventListener eventListener) {
	super(activity);

	this.activity=activity;
	this.diagramV1EventListener = eventListener;
	mGesture = new GestureDetector(this.activity, new CustomGesture());
}

/**
 * 計算明細走勢的參數
 * @param width
 */
private void calculateDiagramValues(int width, int height) {
	// Fills X_Values and the layout fields from stk and the stored series. Without a stock it
	// returns at once and the previous layout stays. width and height are the size left after
	// onDraw has reserved room for the time labels.
	double resizeLimit = 0;
	if(stk == null)
		return;
	middlePrice = Float.parseFloat(stk.yClose);
	// With no closes, the labels come straight from the stock's up, down and yesterday-close
	// strings, with "0" or null shown as 0, and the close line is later placed at half height.
	if (close == null || close.length <= 0) {

		if (stk.upPrice != null && !stk.upPrice.equals("0")) {
			X_Values[UP_PRICE] = String.format("%1.2f", Float.parseFloat(stk.upPrice));
		} else {
			X_Values[UP_PRICE] = "0";
		}
		if (stk.downPrice != null && !stk.downPrice.equals("0")) {
			X_Values[DOWN_PRICE] = String.format("%1.2f", Float.parseFloat(stk.downPrice));
		} else {
			X_Values[DOWN_PRICE] = "0";
		}
		X_Values[VOLUMN] = "0";
		if (stk.yClose != null && !stk.yClose.equals("0")) {
			X_Values[Y_CLOSE] = String.format("%1.2f", Float.parseFloat(stk.yClose));
		} else {
			X_Values[Y_CLOSE] = "0";
		}
		limitLineMode = LINE_NO_DATA;
	} else {
		X_Values[Y_CLOSE] = String.format("%1.2f", middlePrice);
		limitLineMode = LINE_STANDARD;
		String marketType = stk.marketType;
		String financeType = stk.type;
		String upDnFlag = stk.upDnFlag;
		// For these type and market codes the scale always follows the day's range through
		// calculateResizeLimit; other stocks use upPrice and downPrice unless both are "0".
		if (financeType.equals("0C") || financeType.equals("ZZ") ||
				marketType.equals("06") || (marketType.equals("03") &&
				!upDnFlag.equals("*") && !upDnFlag.equals("/")) ||
				marketType.equals("04")
		) {
			resizeLimit = calculateResizeLimit();
		} else {
			if (stk.upPrice.equals("0") && stk.downPrice.equals("0")) {
				resizeLimit = calculateResizeLimit();
			} else {
				double upPrice = Float.parseFloat(stk.upPrice);
				double downPrice = Float.parseFloat(stk.downPrice);

				datumValues = upPrice;
				X_Values[UP_PRICE] = String.format("%1.2f", upPrice);
				X_Values[DOWN_PRICE] = String.format("%1.2f", downPrice);
				def = upPrice - downPrice;
				// Falls back to the day's range when either bound lies more than 20 percent from
				// yesterday's close, after truncation to a whole percent. For example, close 100
				// with up 110 gives 10 and keeps the bounds; up 130 gives 30 and resizes.
				if ((int) ((upPrice - middlePrice) / middlePrice * 100) > 20 || (int) ((middlePrice - downPrice) / middlePrice * 100) > 20) {
					resizeLimit = calculateResizeLimit();
				} else {
					resizeLimit = upPrice;
				}
			}
		}

		if (marketType.equals("06")) {
			X_Values[VOLUMN] = FinanceFormat.formatVolume(activity, marketType, Long.toString(maxVol / 1000));
		} else {
			X_Values[VOLUMN] = FinanceFormat.formatVolume(activity, marketType, Long.toString(maxVol));
		}

	}
	// Each midpoint label halves the distance from yesterday's close to that bound; for example,
	// up 110 with close 100 gives 105.00.
	float up_price = Float.parseFloat(X_Values[UP_PRICE]);
	float down_price = Float.parseFloat(X_Values[DOWN_PRICE]);
	if (up_price != 0) {
		X_Values[UP_MIDDLE_PRICE] = String.format("%1.2f", up_price - (up_price - middlePrice) / 2);
	} else {
		X_Values[UP_MIDDLE_PRICE] = "";
	}
	// The lower midpoint label is blanked whenever the down price is zero.
	if (down_price != 0) {
		X_Values[DOWN_MIDDLE_PRICE] = String.format("%1.2f", middlePrice - (middlePrice - down_price) / 2);
	} else {
		X_Values[DOWN_MIDDLE_PRICE] = "";
	}

	// The left label column is sized to the widest of the volume, up, down and yesterday-close
	// labels; the two midpoint labels are not measured.
	maxXWidth = Math.max(UICalculator.getTextWidth(X_Values[VOLUMN], diagramFontSize),
			Math.max(UICalculator.getTextWidth(X_Values[UP_PRICE], diagramFontSize),
					Math.max(UICalculator.getTextWidth(X_Values[DOWN_PRICE], diagramFontSize),
							UICalculator.getTextWidth(X_Values[Y_CLOSE], diagramFontSize)
					)));

	// The gap between the panels is one font height plus 4 pixels, and the readout text is drawn
	// in it.
	top = height * 70 / 100;
	down = height * 30 / 100;
	// The plot runs from 10 pixels right of the label column to 28 pixels short of the right edge,
	// and both panels share these x bounds.
	drawX[0][0] = (int) maxXWidth + 10;
	drawX[0][1] = drawX[0][0] + (width - drawX[0][0] - 28);
	drawY[0][0] = 0;
	drawY[0][1] = drawY[0][0] + top;
	drawX[1][0] = drawX[0][0];
	drawX[1][1] = drawX[0][1];
	drawY[1][0] = drawY[0][1] + diagramFontSize + 4;
	drawY[1][1] = drawY[1][0] + down;
	// Splits the plot width into thirds for the readout. searchLineX[0] holds the third's width
	// until the other two positions are derived from it, and only then becomes the left edge.
	searchLineX[0] = (drawX[0][1] - drawX[0][0]) / 3;
	searchLineX[1] = drawX[0][0] + searchLineX[0];
	searchLineX[2] = drawX[0][0] + searchLineX[0] * 2;
	searchLineX[0] = drawX[0][0];
	// Places yesterday's close line one font height below the top when all prices are at or below
	// it, one font height above the bottom when all are at or above it, at half height without
	// data, and proportionally otherwise. The one-sided modes shrink top so that the scale formula
	// maps the far bound to the panel edge.
	if (limitLineMode == LINE_DOWN_MORE) {
				datumY = middleY = drawY[0][0] + diagramFontSize;
				top = top - diagramFontSize;
			} else if (limitLineMode == LINE_UP_MORE) {
				datumY = drawY[0][0];
				middleY = drawY[0][1] - diagramFontSize;
				top = top - diagramFontSize;
			} else if (limitLineMode == LINE_NO_DATA) {
				middleY = drawY[0][0] + top / 2;
			} else {
				datumY = drawY[0][0];
				// For example, up 110, down 90, close 100 and top 700 give (110 - 100) * 700 / 20
				// = 350, the vertical middle.
				middleY = (int) (drawY[0][0] + (resizeLimit - middlePrice) * top / def);
			}
}

/**
 * 計算明細走勢的上下限值
 */
private double calculateResizeLimit() {
	// Builds the scale from the day's high and low, each padded by
	// FinanceFormat.getTopButtomInterval of yesterday's close. It writes the up and down labels
	// and sets def and datumValues for the chosen mode; the value it returns is always the padded
	// top price.
	double limitValue;
				limitLineMode = LINE_PULL;
			// When the high does not exceed yesterday's close, the close becomes the datum at the
			// top and def runs from it down to the padded low; the up label is then only the close
			// plus one interval.
			if (maxHi <= middlePrice) {

				limitLineMode = LINE_DOWN_MORE;
				datumValues = middlePrice;
				double upPrice = middlePrice + FinanceFormat.getTopButtomInterval(middlePrice);
				double downPrice = minLow - FinanceFormat.getTopButtomInterval(middlePrice);
				X_Values[UP_PRICE] = String.format("%1.2f", upPrice);
				X_Values[DOWN_PRICE] = String.format("%1.2f", downPrice);
				def = middlePrice - downPrice;
				limitValue = upPrice;
			} else {
				// When the low is at or above yesterday's close, the datum is the padded high and
				// def runs down to the close, which sits at the bottom.
				if (minLow >= middlePrice) {
					limitLineMode = LINE_UP_MORE;
					double upPrice = maxHi + FinanceFormat.getTopButtomInterval(middlePrice);
					datumValues = upPrice;
					X_Values[UP_PRICE] = String.format("%1.2f", upPrice);
					X_Values[DOWN_PRICE] = String.format("%1.2f", middlePrice - FinanceFormat.getTopButtomInterval(middlePrice));
					def = upPrice - middlePrice;
					limitValue = upPrice;
				} else {
					// When prices lie on both sides of the close, LINE_PULL stays set: the datum
					// is the padded high and def covers the span from the padded high to the
					// padded low.
					double upPrice = maxHi + FinanceFormat.getTopButtomInterval(middlePrice);
					double downPrice = minLow - FinanceFormat.getTopButtomInterval(middlePrice);
					datumValues = upPrice;
					X_Values[UP_PRICE] = String.format("%1.2f", upPrice);
					X_Values[DOWN_PRICE] = String.format("%1.2f", downPrice);
					def = upPrice - downPrice;
					limitValue = upPrice;
				}
			}
	return limitValue;
}

/**
 * Paints the whole chart on each pass: limit labels and lines, grid, volume caption, time axis,
 * series, cursor and readout, then the frame. The layout is recomputed first because the font size
 * is derived from the activity on every draw.
 */
@Override
protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	diagramFontSize = (int)UICalculator.getRatioWidth(activity, 14);
	if (paint == null) {
			paint = new Paint();
		}
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		// Reserves two font heights plus 4 pixels of the view height: one font height for the time
		// labels under the volume panel, and the rest for the gap between the panels.
		calculateDiagramValues(getWidth(), getHeight() - diagramFontSize * 2 - 4);

		int middleX = 0;

		// middleX holds a y value: the baseline of the up-price label, one font height below the
		// top of the price panel. Later label checks keep their distance from it.
		middleX = drawY[0][0] + diagramFontSize;
		paint.setTextAlign(Paint.Align.LEFT);

		if(stk == null)
			return;

		String financeType = stk.type;
		// Types "07", "08", "09" and "ZZ" get white limit labels and lines. Other types use red
		// above and green below, and in LINE_STANDARD the up and down labels get a filled box
		// behind white text.
		if (financeType.equals("07") ||
			financeType.equals("08") ||
			financeType.equals("09") ||
			financeType.equals("ZZ")
		) {
			paint.setColor(Color.WHITE);

			paint.setTextSize(diagramFontSize);
		} else {
			if(limitLineMode == LINE_STANDARD)
			{
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.FILL);

				paint.setTextSize(diagramFontSize);
				canvas.drawRect(0,drawY[0][0],maxXWidth+5,drawY[0][0]+diagramFontSize,paint);
				paint.setColor(Color.WHITE);
			}
			else
			{
				paint.setColor(Color.RED);

				paint.setTextSize(diagramFontSize);
			}

		}

		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(X_Values[UP_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[UP_PRICE], diagramFontSize), middleX - 1, paint);


		if (financeType.equals("07") ||
			financeType.equals("08") ||
			financeType.equals("09") ||
			financeType.equals("ZZ")
		) {
			paint.setColor(Color.WHITE);

		} else {
			paint.setColor(Color.RED);

		}


		canvas.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][1] + 4, drawY[0][0] + 1, paint);

		int bottomY = drawY[0][1];

		if (financeType.equals("07") ||
			financeType.equals("08") ||
			financeType.equals("09") ||
			financeType.equals("ZZ")
		) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(diagramFontSize);

		} else {
			if(limitLineMode == LINE_STANDARD)
			{
				paint.setColor(0xff009900);
				paint.setStyle(Paint.Style.FILL);

				paint.setTextSize(diagramFontSize);
				canvas.drawRect(0,drawY[0][1]-diagramFontSize + 2 ,maxXWidth+5,drawY[0][1]+2,paint);
				paint.setColor(Color.WHITE);
			}
			else
			{
				paint.setColor(Color.GREEN);

				paint.setTextSize(diagramFontSize);
			}

		}
		paint.setStyle(Paint.Style.FILL);

		canvas.drawText(X_Values[DOWN_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[DOWN_PRICE], diagramFontSize), bottomY, paint);


		if (financeType.equals("07") ||
			financeType.equals("08") ||
			financeType.equals("09") ||
			financeType.equals("ZZ")
		) {
			paint.setColor(Color.WHITE);

		} else {
			paint.setColor(Color.GREEN);

		}
		canvas.drawRect(drawX[0][0] - 3, drawY[0][1], drawX[0][1] + 4, drawY[0][1] + 1, paint);

		if (financeType.equals("07") ||
			financeType.equals("08") ||
			financeType.equals("09") ||
			financeType.equals("ZZ")
		) {
			paint.setColor(Color.WHITE);

		} else {
			paint.setColor(0xFF0099FF);

		}
		paint.setStyle(Paint.Style.FILL);
		// 昨收價文字避開上下限價文字
		int y = middleY + diagramFontSize / 2;
		// Moves the yesterday-close label in steps of one fifth of the font height: first until it
		// is more than one font height below the up label, then until it is more than one font
		// height above the down-label baseline.
		while (y - middleX <= diagramFontSize) {
			y += diagramFontSize / 5;
		}
		while (bottomY - y <= diagramFontSize) {
			y -= diagramFontSize / 5;
		}
		canvas.drawText(X_Values[Y_CLOSE], maxXWidth - UICalculator.getTextWidth(X_Values[Y_CLOSE], diagramFontSize), y, paint);

		// The close line stays at middleY even when its label was moved.
		canvas.drawRect(drawX[0][0] - 3, middleY, drawX[0][1] + 4, middleY + 1, paint);

		/**
		 * 畫上半邊的線
		 */
		if (limitLineMode != LINE_DOWN_MORE) {
			// Three grid lines split the space between the top and the close line into quarters;
			// the quarter is computed in whole pixels before it is widened to float. This part is
			// skipped in LINE_DOWN_MORE, where the close line is at the top.
			float yNn = (middleY - drawY[0][0]) / 4;
			paint.setColor(0xff343434);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 1; i < 4; i++) {
				int yy = (int) (drawY[0][0] + i * yNn);
				canvas.drawLine(drawX[0][0], yy, drawX[0][1], yy+1, paint);
				// The middle grid line carries the upper midpoint label unless the label would
				// come within one font height of the up label.
				if (i == 2) {
					if (yy - middleX > diagramFontSize) {
						if (financeType.equals("07") ||
							financeType.equals("08") ||
							financeType.equals("09") ||
							financeType.equals("ZZ")
						) {
							paint.setColor(Color.WHITE);

						} else {
							paint.setColor(Color.RED);

						}

							canvas.drawText(X_Values[UP_MIDDLE_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[UP_MIDDLE_PRICE], diagramFontSize), yy + diagramFontSize / 2, paint);

					}
				}
			}
		}
		/**
		 * 畫下半邊的線
		 */
		if (limitLineMode != LINE_UP_MORE) {
			// Lower half: dashed lines at quarters between the close line and the bottom, skipped
			// in LINE_UP_MORE, where the close line is at the bottom. The midpoint label is
			// dropped when it is within one font height of the down label.
			float yNn = (drawY[0][1] - middleY) / 4;
			paint.setColor(0xff3a3a3a);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 1; i < 4; i++) {
				int yy = (int) (middleY + i * yNn);
				FinanceView.drawDashLine(canvas,0xff3a3a3a,drawX[0][0], yy, drawX[0][1], yy+1);
				if (i == 2) {
					if (bottomY - yy > diagramFontSize) {
						if (financeType.equals("07") ||
							financeType.equals("08") ||
							financeType.equals("09") ||
							financeType.equals("ZZ")
						) {
							paint.setColor(Color.WHITE);

						} else {
							paint.setColor(Color.GREEN);

						}

							canvas.drawText(X_Values[DOWN_MIDDLE_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[DOWN_MIDDLE_PRICE], diagramFontSize), yy + diagramFontSize / 2, paint);

					}
				}
			}
		}

		// Two dashed lines split the volume panel into thirds.
		float yNn = (drawY[1][1] - drawY[1][0]) / 3;
		for (int i = 1; i < 3; i++) {
			int yy = (int) (drawY[1][0] + i * yNn);
			FinanceView.drawDashLine(canvas,0xff3a3a3a, drawX[1][0], yy, drawX[0][1], yy + 1);
		}

		/**
		 * 畫volumn
		 */
		paint.setColor(Color.YELLOW);

		paint.setStyle(Paint.Style.FILL);

		// The maximum-volume label is centred on the top edge of the volume panel. The unit
		// caption sits at its bottom left, taken from the BAIWAN message for type "ZZ" and from
		// VOLUME_NAME otherwise.
		canvas.drawText(X_Values[VOLUMN],
				maxXWidth - UICalculator.getTextWidth(X_Values[VOLUMN], diagramFontSize),
				drawY[1][0] + diagramFontSize / 2, paint);
		if(financeType!=null)
		{
			if(financeType.equals("ZZ"))
				canvas.drawText(CommonUtility.getMessageProperties(activity).getProperty("BAIWAN",""),2,drawY[1][1],paint);
			else
				canvas.drawText(CommonUtility.getMessageProperties(activity).getProperty("VOLUME_NAME",""),2,drawY[1][1],paint);
		}
		// Time axis: one label and one vertical grid line per whole hour of each session, placed
		// at its minute offset from the first session's start divided by totalTickCount. all[k]
		// records the offset at which session k starts.
		int totalOffset = 0;
		int[] all = new int[area.length];
			int len = area.length;
			for (int i = 0; i < len; i++) {
				int s = area[i][0];
				int interval = (area[i][2] - area[i][0] + 1);
				for (int j = 0; j < interval; j++) {
					String ss = Integer.toString(s);
					int xT = drawX[1][0] + ((drawX[1][1] - drawX[1][0]) * totalOffset / totalTickCount);

					// The last hour of a non-final session is skipped when that session ends on
					// the hour, because its zero end minute leaves the next session's first label
					// at the same x. For example, 09:00 to 12:00 followed by 13:30 puts both 12
					// and 13 at offset 180.
					if (!(i != len - 1 && j == interval - 1 && area[i][3] == 0)) {

						paint.setColor(Color.WHITE);
						canvas.drawText(ss, xT - UICalculator.getTextWidth(ss, diagramFontSize) / 2, drawY[1][1] + diagramFontSize, paint);

						paint.setColor(0xff3a3a3a);
						paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(xT, drawY[0][0] + 1, xT + 1, drawY[0][1], paint);
						canvas.drawRect(xT, drawY[1][0] + 1, xT + 1, drawY[1][1], paint);
					}

					s++;

					// The first step of a session that opens mid-hour advances by the minutes left
					// in that hour (60 - 30 = 30 for 09:30), whether or not it is the first
					// session.
					if (j == 0 && area[i][1] > 0) {
						totalOffset += 60 - area[i][1];
					} else if (j == interval - 1) {
						totalOffset += area[i][3];
						if (i != len - 1) {
							all[i + 1] = totalOffset;
						}
					} else {
						totalOffset += 60;
					}

				}

			}

		// Series: each point's minute is located in its session and converted to x the same way as
		// the axis; then a volume bar and one price segment are drawn.
		if (count > 0) {
			tickPoint = new int[count];
			for (int i = 0; i < count; i++) {

				int h = Integer.parseInt(hour[i]);
				int m = Integer.parseInt(minute[i]);

				int len2 = area.length;
				for (int k = 0; k < len2; k++) {
					if (((h *60 + m >= area[k][0]*60 + area[k][1]) && (h*60 + m <= area[k][2]*60 + area[k][3]))) {
						// Offset from the start of the first session; for example, 13:45 in a
						// 13:30 session that starts at offset 180 gives 180 + 15 = 195.
						int of = all[k] + ((h - area[k][0]) * 60 + m - area[k][1]);
						tickPoint[i] = drawX[0][0] + ((drawX[1][1] - drawX[1][0]) * of / totalTickCount);
						paint.setAntiAlias(false);
						paint.setColor(0xffff8000);
						// Volume bars are scaled against maxVol over the volume panel height down.
						canvas.drawRect(tickPoint[i], (int) (drawY[1][1] - getVolumeY(volum[i], maxVol, down)), tickPoint[i] + 1, drawY[1][1], paint);

						paint.setColor(Color.YELLOW);
						int yClose = (int)(datumY + (datumValues - close[i]) * top / def);
						// A single point is drawn as a line from the left edge along the close
						// level, then up or down to its price.
						if(1 == count)
						{
							canvas.drawLine(drawX[0][0],middleY,tickPoint[i],middleY,paint);
							canvas.drawLine(tickPoint[i],yClose,tickPoint[i],middleY,paint);
							break;
						}
						// The last point, and any point whose next point falls after this
						// session's end, get only a zero-length line at their price.
						if(i == count -1){
							canvas.drawLine(tickPoint[i],yClose,tickPoint[i],yClose,paint);
						}
						else
						{
							if((area[k][2]*60 + area[k][3]) < (Integer.parseInt(hour[i+1])*60 + Integer.parseInt(minute[i+1])))
							{
								canvas.drawLine(tickPoint[i],yClose,tickPoint[i],yClose,paint);
							}
							else
							{
								// The first point, if it is later than its session's start, gets
								// the same lead-in from the close level as a single point.
								if(i == 0)
								{
									if(h>area[k][0] || m>area[k][1])
									{

										canvas.drawLine(drawX[0][0],middleY,tickPoint[i],middleY,paint);
										canvas.drawLine(tickPoint[i],yClose,tickPoint[i],middleY,paint);
									}

								}
								int of2 = all[k] + ((Integer.parseInt(hour[i+1]) - area[k][0]) * 60 + Integer.parseInt(minute[i+1]) - area[k][1]);
								int yClose2 = (int)(datumY + (datumValues - close[i+1]) * top / def);
								int xT2 = drawX[0][0] + ((drawX[1][1] - drawX[1][0]) * of2 / totalTickCount);
								// Points one minute apart are joined directly. A gap of more than
								// one minute is drawn as a flat step at this price, then a
								// vertical move to the next price.
								if(of2 - of == 1)
									canvas.drawLine(tickPoint[i],yClose,xT2,yClose2,paint);
								else if(of2 - of > 1)
								{
									canvas.drawLine(tickPoint[i],yClose,xT2,yClose,paint);
									canvas.drawLine(xT2,yClose,xT2,yClose2,paint);
								}
							}
						}
						break;
					}
				}
			}
			paint.setAntiAlias(true);
			// The cursor line is drawn only after a touch or key press, but the readout below
			// always shows column col.
			if (true == touchLineArea) {
				paint.setColor(Color.WHITE);
				int c = col;
				canvas.drawRect(tickPoint[c], drawY[0][0] + 1, tickPoint[c] + 1, drawY[0][1], paint);
				canvas.drawRect(tickPoint[c], drawY[1][0], tickPoint[c] + 1, drawY[1][1], paint);
			}

			paint.setColor(Color.WHITE);
			canvas.drawText(CommonUtility.getMessageProperties(activity).getProperty("PRODUCT_RT_TIME") +
					hour[col] + ":" + minute[col],
					searchLineX[0], drawY[1][0] - 4, paint);

			int c = col;

			// The price readout is coloured by comparing with yesterday's close: the float-parsed
			// middlePrice for column 0, and yClose parsed as a double for the other columns.
			if (0 == c) {
				paint.setColor(FinanceFormat.getFinanceColor(middlePrice, close[c]));
			} else {
				paint.setColor(FinanceFormat.getFinanceColor(Double.parseDouble(stk.yClose), close[c]));
			}
			canvas.drawText(CommonUtility.getMessageProperties(activity).getProperty("PRODUCT_RT_PRICE") +
					FinanceFormat.formatPrice(financeType, String.format("%1.4f", close[col])), searchLineX[1], drawY[1][0] - 4, paint);

			paint.setColor(Color.YELLOW);
			// Market type "06" volumes are shown divided by 1000, matching the axis label in
			// calculateDiagramValues, which divides maxVol by 1000 for market type "06".
			if (true == stk.marketType.equals("06")) {
				canvas.drawText(CommonUtility.getMessageProperties(activity).getProperty("PRODUCT_RT_VOLUME") +
						FinanceFormat.formatVolume(activity, financeType, Long.toString(volum[col] / 1000)), searchLineX[2], drawY[1][0] - 4, paint);
			} else {
				canvas.drawText(CommonUtility.getMessageProperties(activity).getProperty("PRODUCT_RT_VOLUME") +
						FinanceFormat.formatVolume(activity, financeType, Long.toString(volum[col])), searchLineX[2], drawY[1][0] - 4, paint);
			}
		}

		// 劃線
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// Frame: the left and right edges of the price panel and all four sides of the volume
		// panel. The top and bottom of the price panel come from the limit lines drawn earlier.
		canvas.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][0] - 2, drawY[0][1] + 1, paint);
		canvas.drawRect(drawX[0][1] + 3, drawY[0][0], drawX[0][1] + 4, drawY[0][1] + 1, paint);
		canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][1] + 4, drawY[1][0] + 1, paint);
		canvas.drawRect(drawX[1][1] + 3, drawY[1][0], drawX[1][1] + 4, drawY[1][1] + 1, paint);
		canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][0] - 2, drawY[1][1] + 1, paint);
		canvas.drawRect(drawX[1][0] - 3, drawY[1][1], drawX[1][1] + 4, drawY[1][1] + 1, paint);
}

/**
 * Moves the cursor one column left, stopping at 0; it always reports the key as handled.
 */
public boolean onKeyDPadLeft() {

	if ((count > 0) && (col - 1 > -1)) {
		touchLineArea = true;
		col = col - 1;
		postInvalidate();
	}


	return true;
}

/**
 * Moves the cursor one column right, stopping at count - 1.
 */
public boolean onKeyDPadRight() {

	if ((count > 0) && (col + 1 < count)) {
		touchLineArea = true;
		col = col + 1;
		this.postInvalidate();
	}

	return true;
}

/**
 * Every touch goes through the gesture detector, and its result is returned as the view's handled
 * flag.
 */
@Override
public boolean onTouchEvent(MotionEvent event) {
	return mGesture.onTouchEvent(event);
}

/**
 * Hides the cursor and resets the selection to column 0. Any orientation other than portrait
 * counts as landscape, so scrolling then moves the cursor at once.
 */
public boolean screenOrientationChanged(int screenOrientation) {
	touchLineArea = false;
	col = 0;
	if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
		landscapeMode = false;
	} else {
		landscapeMode = true;
	}

	return true;
}

/**
 * Scales a volume to a bar height in proportion to v over h; for example, 500 out of 2000 over 300
 * pixels gives 75. A zero v gives 0, and a negative result is made positive.
 */
private float getVolumeY(float volume, float v, float h) {
	if (v == 0f) {
		return 0;
	} else {
		float vh = volume * h / v;
		return vh < 0 ? vh * -1 : vh;
	}
}

/**
 * Replaces the stock and the series. The arrays are kept by reference, so updateData later writes
 * into them. A selection beyond the new count is reset.
 */
public void setData(STKItem stk, DiagramData diagramData) {

	this.stk = stk;
	count = diagramData.count;
	if (col >= count) {
		col = 0;
		touchLineArea = false;
	}
	// The scale starts from the stock's hi and low, with 0 for either one that is missing.
	maxHi = 0f;
	minLow = 0f;
	if((stk != null) && (stk.hi != null)){
		maxHi = Double.parseDouble(stk.hi);
	}
	if ((stk != null) && (stk.low != null)) {
		minLow = Double.parseDouble(stk.low);
	}

	maxVol = diagramData.maxVol;
	hour = diagramData.hour;
	minute = diagramData.minute;
	close = diagramData.close;
	volum = diagramData.volume;
	// totalVolumn is the cumulative-volume baseline that updateData subtracts to get per-minute
	// volume. It is taken from buy for type "ZZ" and from volume otherwise.
	if (stk == null) {
		totalVolumn = 0;
	} else if (stk.type.equals("ZZ")) {
		totalVolumn = Long.parseLong(stk.buy);
	} else {
		totalVolumn = Long.parseLong(stk.volume);
	}
	// dataRange[0] gives the session count, and each following entry is read as HHMMHHMM, start
	// then end.
	int len = Integer.parseInt(diagramData.dataRange[0]);
	area = new int[len][4];
	totalTickCount = 0;
	for (int i = 0; i < len; i++) {
		area[i][0] = Integer.parseInt(diagramData.dataRange[i + 1].substring(0, 2));
		area[i][1] = Integer.parseInt(diagramData.dataRange[i + 1].substring(2, 4));
		area[i][2] = Integer.parseInt(diagramData.dataRange[i + 1].substring(4, 6));
		area[i][3] = Integer.parseInt(diagramData.dataRange[i + 1].substring(6, 8));
		// Minutes spanned by each session are summed, e.g. 09:00 to 13:30 adds 4*60+30 = 270; this
		// field is reset before the loop, so each setData call starts a fresh total.
		totalTickCount += ((area[i][2] - area[i][0]) * 60 + area[i][3] - area[i][1]);
	}


}

/**
 * Folds the stock's latest time, deal price and cumulative volume into the series, but only when
 * that time lies inside a session. setData must have set stk and the session table first.
 */
public void updateData() {
	int h = Integer.parseInt(stk.hour);
	int m = Integer.parseInt(stk.minute);
	int len = area.length;
	int check = 0;
	for (int i = 0; i < len; i++) {
		// 目前時間落在明細區間內
		if (((area[i][0] * 60 + area[i][1]) <= (h*60 + m)) && ((area[i][2] * 60 + area[i][3]) >= (h*60 + m))) {
			check = 1;
			break;
		}
	}
	if (1 == check) {
		boolean isNew = true;
		int localCount = count;

		// An empty series starts over with single-element arrays.
		if (localCount == 0) {
			count = 1;
			hour = new String[1];
			minute = new String[1];
			close = new double[1];
			volum = new long[1];
			localCount = 0;
			isNew = true;
		} else {
			// An update in the same minute as the last point overwrites that point. A new minute
			// grows every array by one; for example, count 5 becomes 6 and the new point goes to
			// index 5.
			if ((hour[localCount - 1].equals(stk.hour)) && (minute[localCount - 1].equals(stk.minute))) {
				localCount = count - 1;
				isNew = false;
			} else {
				count = count + 1;
				localCount = count - 1;
				String[] oldHour = hour;
				hour = null;
				hour = new String[localCount + 1];
				System.arraycopy(oldHour, 0, hour, 0, oldHour.length);
				String[] m2 = minute;
				minute = null;
				minute = new String[localCount + 1];
				System.arraycopy(m2, 0, minute, 0, m2.length);
				double[] c = close;
				close = null;
				close = new double[localCount + 1];
				System.arraycopy(c, 0, close, 0, c.length);
				long[] v = volum;
				volum = null;
				volum = new long[localCount + 1];
				System.arraycopy(v, 0, volum, 0, v.length);
			}
		}
		hour[localCount] = stk.hour;
		minute[localCount] = stk.minute;
		close[localCount] = Float.parseFloat(stk.deal);
		// maxHi and minLow are rebuilt from all closes, replacing the stock's hi and low.
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				maxHi = close[i];
				minLow = close[i];
			}
			if (maxHi < close[i]) {
				maxHi = close[i];
			}
			if (minLow > close[i]) {
				minLow = close[i];
			}
		}

		long localVolume = 0;
		if (stk.type.equals("ZZ")) {
			localVolume = Long.parseLong(stk.buy);
		} else {
			localVolume = Long.parseLong(stk.volume);
		}

		// Volume is recorded only when the cumulative figure grew, as the increase over the
		// baseline, divided by 1000000 for type "ZZ". The baseline moves only when a new minute
		// entry is created, so later updates within that minute measure from that minute's first
		// update.
		if (localVolume > totalVolumn) {
			if (stk.type.equals("ZZ")) {
				volum[localCount] = (localVolume - totalVolumn) / 1000000;
			} else {
				volum[localCount] = localVolume - totalVolumn;
			}
			if (volum[localCount] > maxVol) {
				maxVol = volum[localCount];
			}
			if (isNew) {
				totalVolumn = localVolume;
			}
		}
		// Redraws now, and again after 1.5 seconds.
		postInvalidate();
		postInvalidateDelayed(1500);
	}
}
}
