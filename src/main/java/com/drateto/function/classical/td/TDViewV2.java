/*
 * Draws one technical-indicator panel of a stock chart on an Android canvas, with the indicator's
 * value scale in a panel at the right edge. A formula looked up by name supplies the result
 * series. onDrawCalculate sets the visible index window [start, end) and the cursor column col,
 * then feeds the data to the formula and runs it. onDraw derives the vertical range from that
 * window, draws grid, scale and time markers, and hands off by formula name to one of the
 * per-indicator draw routines. Touch and D-pad handlers shift the window or col, report the
 * absolute index start + col to the listener, and request a redraw; setFormula, setBarSize and
 * setData must come before onDrawCalculate, which must come before drawing.
 */
package com.drateto.function.classical.td;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.function.classical.td.formula.BaseFormula;
import com.drateto.function.classical.td.formula.IFormula;
import com.drateto.function.util.FinanceView;
import com.drateto.function.util.MathUtility;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.utility.UICalculator;

/**
 * Visible bar k (data index start + k) occupies x from k * barSize. Lines join column centers at
 * that x + halfBarSize + 1, and a value v maps to y = diagramY + getTechAreaY(diff, topValue - v,
 * diagramHeight), so topValue sits at the top edge of the plot and larger values appear higher.
 */
public class TDViewV2 extends View {

	/**
	 * Held as a Context but cast to Activity for every UICalculator call, so the view has to be
	 * created with an Activity.
	 */
	private Context context;

	/**
	 * One paint shared by every drawing routine; onDraw resets it, and each routine sets color and
	 * style before drawing, so the order of those set calls matters.
	 */
	private Paint p;

	private Activity activity;

	private int id;

	private DiagramData diagramData;

	private BaseFormula formula;

	/**
	 * First data index of the visible window, inclusive; end is exclusive and screenCount is end -
	 * start.
	 */
	private int start;

	private int end;

	/**
	 * Number of bars in the window; zero means no data, which turns scrolling and cursor placement
	 * off in the touch handler.
	 */
	private int screenCount;

	/**
	 * X of the last time label placed, reset to zero by drawBasicLayout; drawBottomTime skips a
	 * label closer than its text width plus 10 pixels to this point.
	 */
	private int beforeTimeXPoint;

	/**
	 * Recomputed at the start of each onDraw from the screen-relative size 14; used as the header
	 * height, the time-bar height and the label text size.
	 */
	private int diagramFontSize;

	//交易脈絡用移動資訊
	private StringBuilder kPoint;
	/**
	 * "x,y;" point lists for LongTerm's two lines since the last crossing; drawLongTermPathArea
	 * parses them into a fill polygon and empties both.
	 */
	private StringBuilder dPoint;

	/**
	 * Top of the padded vertical range, set in onDraw before any draw routine reads it; every y
	 * coordinate is measured down from this value.
	 */
	private double topValue;
	private double bottomValue;
	/**
	 * In landscape the scale is split into two sections instead of three.
	 */
	private boolean landscapeMode;

	/**
	 * Cursor column relative to start; start + col is the index reported to the listener and asked
	 * for header info text.
	 */
	private int col;

	/**
	 * Bar width in pixels; onDrawCalculate and the touch handler divide by it, so setBarSize has
	 * to run first.
	 */
	private int barSize;

	private int halfBarSize;

	/**
	 * When true, onDraw draws the crosshair at col; set by a touch inside the plot and by
	 * switching to landscape.
	 */
	private boolean searchLineOn;

	/**
	 * Top of the plotting area: diagramFontSize when the analysis header is shown, otherwise 0.
	 */
	private int diagramY;

	/**
	 * Colors by line index; drawTDView indexes this by line number and the header by info entry
	 * number.
	 */
	private int[] lineColor = { 0xff009999, 0xff990099, 0xff999900 };

	/**
	 * Scratch path reused for the two scale arrows.
	 */
	private Path path;

	//交易脈絡用path
	private Path kpath;
	/**
	 * Stroke paths for LongTerm's first and second result lines, reset on each draw.
	 */
	private Path dpath;

	/**
	 * X positions of the three header info columns, computed once from the view width;
	 * screenOrientationChanged clears the flag below so they are recomputed.
	 */
	private int[] lineInfoLocation;

	private boolean lineInfoLocationFlag;

	/**
	 * X of the previous touch event; each ACTION_MOVE measures the drag from here and then
	 * overwrites it.
	 */
	private int touchFirstPoint;

	/**
	 * Second result set, getResult(1), used by MACD and INVESTORS; fetched in onDraw before the
	 * draw routines read it.
	 */
	private double[][] dif;

	/**
	 * Third result set, getResult(2), used by MACD and LEGAL.
	 */
	private double[][] osc;

	private ITDDiagramV1EventListener tdDiagramV1EventListener;

	private boolean showAnalysisInfoBar;

	private boolean showTimeInfoBar;


	/**
	 * Starts with the analysis header shown and the time bar hidden; the paths and builders are
	 * allocated once here and reset on each use.
	 */
	public TDViewV2(final Context context,
			final ITDDiagramV1EventListener tdDiagramV1EventListener) {
		super(context);
		this.context = context;
		this.tdDiagramV1EventListener = tdDiagramV1EventListener;
		showAnalysisInfoBar = true;
		showTimeInfoBar = false;

		kPoint = new StringBuilder();
		dPoint = new StringBuilder();
		kpath = new Path();
		dpath = new Path();
		p = new Paint();
		path = new Path();
	}
	//=========================================================================================
	/**
	 * 透過兩線端點算出兩線交會點
	 * @param x1 直線1起點X座標
	 * @param y1 直線1起點Y座標
	 * @param x2 直線1終點X座標
	 * @param y2 直線1終點Y座標
	 * @param x3 直線2起點X座標
	 * @param y3 直線2起點Y座標
	 * @param x4 直線2終點X座標
	 * @param y4 直線2終點Y座標
	 * @return 交會點座標
	 */
	private int[] calculateTwoLineCrossPoint(double x1,double y1,
			double x2,double y2,
			double x3,double y3,
			double x4,double y4){
		// Intersects the line through (x1,y1)-(x2,y2) with the line through (x3,y3)-(x4,y4) using
		// slope-intercept form, truncating x to int before y is computed. When a1 - a2 is not
		// positive the result is {0,0}, which drawLongTerm treats as no crossing. Example:
		// (0,0)-(10,10) and (0,10)-(10,0) give a1 = 1, b1 = 0, a2 = -1, b2 = 10, so x = (10 - 0) /
		// 2 = 5 and y = 5.
		int[] pt = new int[2];
		//找出兩條直線的斜率$a1,$a2與Y軸交點$b1,$b2
		double a1 = (y2 - y1) / (x2 - x1);
		double a2 = (y4 - y3) / (x4 - x3);
		double b1 = y1 - (a1 * x1);
		double b2 = y3 - (a2 * x3);
		double cpX,cpY;

		if ((a1 - a2) > 0){
			cpX = (int) ((b2 - b1) / (a1 - a2));
			cpY = (a1 * cpX) + b1;

			pt[0] = (int) cpX;
			pt[1] = (int) cpY;
			return pt;
		}
		else {
			pt[0] = 0;
			pt[1] = 0;
			return pt;
		}
	}
	//=========================================================================================
	private void drawBarginingClip(final Canvas c, final Paint p,
			final double diff, final int diagramHeight, int fromX) {

		// One bar per visible index runs from the zero level to the value: the zero level is at
		// getTechAreaY(diff, topValue) and value v is at getTechAreaY(diff, topValue - v).
		// Example: topValue 10, diff 20, height 200 puts zero at y 100, v = 5 at y 50 and v = -5
		// at y 150. BargainingChip1 uses blue and magenta, the other name green and red.
		double[][] resultArray = formula.getResult(0);

		double value1 = 0d;

		for (int i = start; i < end; i++, fromX += barSize) {

			int toX = fromX + barSize,
			toY1 = 0,
			toY2 = 0;
			value1 = resultArray[0][i];

			// For a negative value the zero level is the upper edge of the rectangle, so the two y
			// values swap roles between the branches.
			if (value1 < 0d) {
				if (true == formula.getName().equalsIgnoreCase("BargainingChip1")) {
					p.setColor(0xFF0033FF);
				}
				else {
					p.setColor(0xFF00FF00);
				}
				toY1 = diagramY
				+ getTechAreaY(diff, topValue, diagramHeight);
				toY2 = diagramY
				+ getTechAreaY(diff, topValue - value1,
						diagramHeight);
			} else {

				if (true == formula.getName().equalsIgnoreCase("BargainingChip1")) {
					p.setColor(0xFFFF00CC);
				}
				else {
					p.setColor(0xFFFF0000);
				}
				toY1 = diagramY
				+ getTechAreaY(diff, topValue - value1,
						diagramHeight);
				toY2 = diagramY
				+ getTechAreaY(diff, topValue, diagramHeight);
			}

			// A zero value would give an empty rectangle; widening it to one pixel keeps a mark
			// visible.
			if (toY1 == toY2) {
				toY2++;
			}

			// Insetting the left side by 1 and the right side by 2 leaves a gap between
			// neighboring bars.
			c.drawRect(fromX + 1, toY1, toX - 2, toY2, p);
		}
	}
	//=========================================================================================
	private int drawBasicLayout(final Canvas c, final Paint p,
			final double diff, final int curX, final int diagramHeight,
			final float textSize) {

		//背景黑色
		p.setColor(Color.BLACK);
		// Paints the right-hand scale panel from curX + 1, which onDraw passes as diagramWidth,
		// stopping above the time bar when that bar is shown. It then draws the scale labels,
		// dashed grid lines, two arrows, the time markers and, for VOL, the volume bars. It
		// returns the x just past the last bar, (end - start) * barSize.
		if (true == showTimeInfoBar) {
			c.drawRoundRect(new RectF(curX + 1, diagramFontSize + 1,
					getWidth(), getHeight() - diagramFontSize), 6, 6, p);
		} else {
			c.drawRoundRect(new RectF(curX + 1, diagramFontSize + 1,
					getWidth(), getHeight()), 6, 6, p);
		}
		p.setTextSize(textSize);
		p.setColor(Color.WHITE);

		{
			//畫指標數字區域
			c.drawText(formula.formatTDValue(topValue), (curX + 2),
					textSize * 2f + 2, p);
			c.drawText(formula.formatTDValue(bottomValue), (curX + 2),
					(diagramY + diagramHeight) - 2, p);
		}

		// Interior labels step down from topValue by diff / lineCount. Example: topValue 20, diff
		// 30 and three sections give labels 10 and 0 at separator and 2 * separator below
		// diagramY, between the top and bottom labels drawn above.
		double lastValue = topValue;
		int separator = diagramHeight / 3;
		int lineCount;
		//橫畫面只分兩格
		if (landscapeMode) {
			separator = diagramHeight / 2;
			lineCount = 2;
		} else {
			lineCount = 3;
		}
		double step = MathUtility.div(diff, lineCount);

		for (int t = 1; t < lineCount; t++) {

			int toY = t * separator + diagramY;

			lastValue = MathUtility.sub(lastValue, step);

			c.drawText(formula.formatTDValue(lastValue), (curX + 2), toY
					+ textSize / 2, p);

			// draw a line
			FinanceView.drawDashLine(c, 0xff3a3a3a, 0, toY, curX, toY + 1);
		}

		// Each arrow is a translucent left-pointing triangle in the panel, tip at five sixths of
		// the panel width and base on the right edge, centered vertically in the first and third
		// portrait sections.
		int arrowX = curX + 1;
		int arrowHeight = separator / 2;
		int arrowWidth = (getWidth() - arrowX) / 6;

		int iArrow1Y = diagramY + arrowHeight;
		p.setColor(0x96cccccc);
		path.reset();
		path.moveTo((arrowX + arrowWidth * 6), (iArrow1Y - (arrowWidth / 2)));
		path.lineTo((arrowX + arrowWidth * 5), iArrow1Y);
		path.lineTo((arrowX + arrowWidth * 6), (iArrow1Y + (arrowWidth / 2)));
		path.close();
		c.drawPath(path, p);

		int iArrow2Y = (diagramY + separator * 2) + arrowHeight;
		path.reset();
		path.moveTo((arrowX + arrowWidth * 6), (iArrow2Y - (arrowWidth / 2)));
		path.lineTo((arrowX + arrowWidth * 5), iArrow2Y);
		path.lineTo((arrowX + arrowWidth * 6), (iArrow2Y + (arrowWidth / 2)));
		path.close();
		c.drawPath(path, p);

		p.setTextSize(diagramFontSize);

		// 下方時間及成交量
		beforeTimeXPoint = 0;
		int scaleX = 0;
		for (int i = start; i < end; i++, scaleX += barSize) {
			//底下時間文字列
			drawBottomTime(c, p, i, scaleX + halfBarSize + 1, diagramY
					+ diagramHeight);

			//成交量
			if (true == formula.getName().equalsIgnoreCase("VOL")) {
				// Zero or negative volume draws nothing. Otherwise the bar is colored by close
				// against the previous close (lower green, higher red, equal or first index
				// yellow) and runs from the volume's height down to the bottom edge, with topValue
				// being the window's largest volume.
				if (0 < diagramData.volume[i]) {

					int fromX = scaleX + 1, toX = scaleX + barSize - 2;
					//成交量比價格紅綠柱
					if (i > 0) {
						if (diagramData.close[i - 1] > diagramData.close[i]) {
							//綠色
							p.setColor(0xFF00FF00);
						} else if (diagramData.close[i - 1] < diagramData.close[i]) {
							//紅色
							p.setColor(0xFFFF0000);
						} else {
							//黃色
							p.setColor(0xFFFFFF00);
						}
					} else {
						//黃色
						p.setColor(0xFFFFFF00);
					}
					p.setStyle(Style.FILL);
					c.drawRect(fromX, diagramY
							+ getTechAreaY(diff, topValue
									- diagramData.volume[i], diagramHeight), toX, (diagramY
							+ diagramHeight - 1), p);
				}
			}
		}
		// Equals the number of visible bars times barSize; onDraw does not use it.
		return scaleX;
	}

	//=====================================================================================
	private void drawBottomTime(final Canvas c, final Paint p, final int i,
			final int scaleX, final int bottom) {
		// Marks a boundary where a bar's time field differs from the previous bar's. Types 0 and 2
		// compare the hour, types 8, 7 and 3 the day, and types 4 and 5 the month; when the type's
		// own field has not changed, or for other types, a year change still marks. Index 0 has no
		// predecessor and gets no mark.
		boolean show = false;
		String text = null;
		if (null == diagramData) {
			return;
		}
		if (i > 0) {
			//白色
			p.setColor(0xFFFFFFFF);

			if ((diagramData.dataType
					.equals(IFormula.diagramDataType[0])
					|| diagramData.dataType
							.equals(IFormula.diagramDataType[2]))
					&& !diagramData.hour[i - 1].equals(diagramData.hour[i])) {
				// The round trip through Integer drops leading zeros, for example "09" becomes
				// "9"; a non-numeric field throws NumberFormatException.
				Integer value = Integer.parseInt(diagramData.hour[i]);
				text = value.toString();
				show = true;
			} else if ((diagramData.dataType
					.equals(IFormula.diagramDataType[8])
			        || diagramData.dataType
			        	.equals(IFormula.diagramDataType[7])
					|| diagramData.dataType
						.equals(IFormula.diagramDataType[3]))
					&& !diagramData.day[i - 1].equals(diagramData.day[i])) {
				Integer value = Integer.parseInt(diagramData.day[i]);
				text = value.toString();
				show = true;
			} else if ((diagramData.dataType
					.equals(IFormula.diagramDataType[4]) || diagramData.dataType
					.equals(IFormula.diagramDataType[5]))
					&& !diagramData.month[i - 1].equals(diagramData.month[i])) {
				Integer value = Integer.parseInt(diagramData.month[i]);
				text = value.toString();
				show = true;
			} else if (!diagramData.year[i - 1].equals(diagramData.year[i])) {
				Integer value = Integer.parseInt(diagramData.year[i]);
				text = value.toString();
				show = true;
			}
			if (show) {
				// The text is drawn only with the time bar shown and only at least 10 pixels plus
				// its width right of the previous label. beforeTimeXPoint advances even when the
				// bar is hidden, and the gray vertical line below is drawn at every boundary
				// whatever the spacing.
				if (scaleX - beforeTimeXPoint > 10
						+ UICalculator.getTextWidth(text, diagramFontSize)) {
					if (true == showTimeInfoBar) {
						p.setColor(Color.WHITE);
						c.drawText(text, scaleX
								- UICalculator.getTextWidth(text,
										diagramFontSize) / 2f, bottom
								+ diagramFontSize - 4, p);
					}
					beforeTimeXPoint = scaleX;
				}
				p.setColor(0xff3a3a3a);
				p.setStyle(Style.FILL);
				c.drawRect(scaleX, diagramFontSize, scaleX + 1, bottom, p);
			}
		}
	}
	//=========================================================================================
	private void drawINVESTORS(final Canvas g, final Paint p, final double diff,
			final int diagramHeight, int fromX) {
		// Draws dif[0] in the first color and the first result line in the second color for
		// segments starting at analysisCycle[0]. A triangle is drawn at the right end of a segment
		// wherever the two lines swap order.
		double[][] resultArray = formula.getResult(0);

		int[] y = new int[2];
		int[] yy = new int[2];

		int lastJudge = 0,
		judge = 0;

		for (int i = start; i < end; i++, fromX += barSize) {

			int fromX2 = fromX + halfBarSize + 1,
			toX2 = fromX + halfBarSize + 1 + barSize;

			//法人線
			if ((i + 1) < end
			&& i >= formula.getAnalysisCycle()[0]) {

				yy[0] = diagramY + getTechAreaY(diff, topValue - dif[0][i], diagramHeight);
				yy[1] = diagramY + getTechAreaY(diff, topValue - dif[0][i + 1], diagramHeight);

				p.setColor(lineColor[0]);
				g.drawLine((float) fromX2, (float) yy[0], (float) toX2, (float) yy[1], p);

				//大戶or散戶線
				y[0] = diagramY + getTechAreaY(diff, topValue - resultArray[0][i],
						diagramHeight);
				y[1] = diagramY + getTechAreaY(diff, topValue - resultArray[0][i + 1],
						diagramHeight);

				p.setColor(lineColor[1]);
				g.drawLine((float) fromX2, y[0], toX2, y[1], p);

				//黑底畫交叉點三角行
				if (dif[0][i + 1] == resultArray[0][i + 1]) {
					lastJudge = judge;
					judge = 0;
				} else {
					if (dif[0][i + 1] < resultArray[0][i + 1]) {
						lastJudge = judge;
						judge = 1;
					} else {
						lastJudge = judge;
						judge = -1;
					}
				}
				// A triangle appears only when the order flips between two non-zero states, so the
				// first state seen sets the direction without a mark. When the lines are equal or
				// the order is unchanged, judge takes back lastJudge, so touching at equality and
				// returning does not count as a flip.
				if ((lastJudge != judge) && (judge != 0)) {
					if (lastJudge != 0) {

						if (judge == -1) {

							// Screen y grows downward, so the red triangle has its apex on the
							// point and its base 10 pixels lower; the green one below has its base
							// 10 pixels higher.
							p.setColor(0xffff0000);
							int[][] triangle = new int[][] {
									{ toX2 + barSize / 2, y[1] + 10 },
									{ toX2 - barSize / 2, y[1] + 10 },
									{ toX2, y[1] } };

							g.drawPath(getPathObject(triangle), p);
						}
						//向上走
						else if (judge == 1) {
							p.setColor(0xff00ff00);
							int[][] triangle = new int[][] {
									{ toX2 + barSize / 2, y[1] - 10 },
									{ toX2 - barSize / 2, y[1] - 10 },
									{ toX2, y[1] } };

							g.drawPath(getPathObject(triangle), p);
						}
					}
				} else {
					judge = lastJudge;
				}
			}
		}
	}
	//=========================================================================================
	private void drawLEGAL(final Canvas c, final Paint p, final double diff,
			final int diagramHeight, int fromX) {

		// The first pass draws osc as bars from zero for indices from analysisCycle[1] + 14 on;
		// the second pass draws osc as a yellow line from analysisCycle[0] on.
		int begin = start;
		for (int i = begin; i < end; i++, fromX += barSize) {
			if (i >= formula.getAnalysisCycle()[1] + 14) {
				int toY1, toY2;
				if (osc[0][i] < 0d) {
					p.setColor(0xFF00FF00);
					toY1 = diagramY
							+ getTechAreaY(diff, topValue, diagramHeight);
					toY2 = diagramY
							+ getTechAreaY(diff, topValue - osc[0][i],
									diagramHeight);
				} else {
					p.setColor(0xFFFF0000);
					toY1 = diagramY
							+ getTechAreaY(diff, topValue - osc[0][i],
									diagramHeight);
					toY2 = diagramY
							+ getTechAreaY(diff, topValue, diagramHeight);
				}

				if (toY1 == toY2) {
					toY2++;
				}

				c.drawRect(fromX + 1, toY1, fromX + barSize - 2, toY2, p);
			}
		}

		// The line pass restarts at x 0 to line up with the bar pass, which onDraw also starts at
		// 0.
		fromX = 0;

		//OSC黄線
		for (int i = begin; i < end; i++, fromX += barSize) {

			int fromX2 = fromX + halfBarSize + 1;
			int toX2 = fromX + halfBarSize + barSize + 1;

			if (i + 1 < end && i >= formula.getAnalysisCycle()[0]) {

				p.setColor(0xFFFFFF00);

				c.drawLine((float) fromX2, diagramY
								+ getTechAreaY(diff, topValue - osc[0][i], diagramHeight),
						(float) toX2,
								diagramY
								+ getTechAreaY(diff, topValue - osc[0][i + 1], diagramHeight),
						p);
			}
		}

	}
	//=========================================================================================
	//交易脈絡
	private void drawLongTerm(final Canvas g, final Paint p, final double diff,
			final int diagramHeight, int fromX) {

		// Strokes the first two result lines as paths and fills the area between them, region by
		// region, with translucent red where the first line is above the second and green where it
		// is below. Each region is bounded by consecutive crossings, and kp carries the previous
		// crossing into the next region.
		double[][] resultArray = formula.getResult(0);

		int[] y = new int[2];
		int[] yy = new int[2];

		int[] kp = null;

		// Clearing leftovers means each draw starts from empty point lists.
		if(kPoint.length() > 0){
			kPoint.delete(0, kPoint.length());
		}

		if(dPoint.length() > 0){
			dPoint.delete(0, dPoint.length());
		}

		kpath.reset();
		dpath.reset();

		for (int i = start; i < end; i++, fromX += barSize) {

			// toX2 is the center of column i and fromX2 the center one barSize to the right, so
			// each segment joins index i to i + 1 and the last index only appears as a right end.
			if ((i + 1) < end) {
				int fromX2 = fromX + halfBarSize + barSize + 1,
				toX2 = fromX + halfBarSize + 1;

				y[0] = diagramY + getTechAreaY(diff, topValue - resultArray[0][i], diagramHeight);
				y[1] = diagramY + getTechAreaY(diff, topValue - resultArray[0][i + 1], diagramHeight);

				//記錄k9x,k9y資料
				yy[0] = diagramY + getTechAreaY(diff, topValue - resultArray[1][i], diagramHeight);
				yy[1] = diagramY + getTechAreaY(diff, topValue - resultArray[1][i + 1], diagramHeight);

				//第一次畫必須先移動到起點
				if (i == start) {
					kpath.moveTo((float) toX2, (float) y[0]);//k9
					dpath.moveTo((float) toX2, (float) yy[0]);//d9
				}

				kpath.lineTo((float) fromX2, (float) y[1]);
				dpath.lineTo((float) fromX2, (float) yy[1]);

				// Each segment's left end is recorded in both lists before any crossing test, so
				// both hold at least one point when drawLongTermPathArea parses them.
				StringBuilder k9p = new StringBuilder().append(toX2).append(",").append(y[0]).append(";");
				StringBuilder d9p = new StringBuilder().append(toX2).append(",").append(yy[0]).append(";");
				kPoint.append(k9p);
				dPoint.append(d9p);

				//===================================================================
				//k9由上往下穿越d9
				if( ((y[0] < yy[0]) && (y[1] >= yy[1]))){

					// Prepending the previous crossing makes the polygon start where this region
					// began.
					if(null != kp){
						//重畫撞點內插値
						kPoint.insert(0, ";");
						kPoint.insert(0, kp[1]);
						kPoint.insert(0, ",");
						kPoint.insert(0, kp[0]);
					}

					//計算交叉點內插點座標
					kp = calculateTwoLineCrossPoint(toX2, y[0], fromX2, y[1],
							toX2, yy[0], fromX2, yy[1]);

					// With the descending line passed first, a1 - a2 is positive in this branch,
					// so the check only drops a crossing with a zero or negative coordinate; kp is
					// then cleared so the next region is not prefixed with it.
					if(kp[0] > 0 && kp[1] > 0){
						StringBuilder k9p2 = new StringBuilder()
											   .append(kp[0]).append(",")
											   .append(kp[1]).append(";");
						kPoint.append(k9p2);
					}
					else{
						kp = null;
					}

					p.setColor(0x77FF0000);

					// Passing true puts kPoint first and dPoint reversed, and the call empties
					// both lists so the next region starts fresh.
					g.drawPath(getPathObject(TDViewV2.this
							.drawLongTermPathArea(true, kPoint, dPoint)), p);

				} else if( ((y[0] > yy[0]) && (y[1] <= yy[1]))){

					if(null != kp){
						//重畫撞點內插値
						dPoint.insert(0, ";");
						dPoint.insert(0, kp[1]);
						dPoint.insert(0, ",");
						dPoint.insert(0, kp[0]);
					}

					//計算交叉點內插點座標
					kp = calculateTwoLineCrossPoint(toX2, yy[0], fromX2, yy[1], toX2, y[0], fromX2, y[1]);

					if(kp[0] > 0 && kp[1] > 0){
						StringBuilder d9p2 = new StringBuilder().append(kp[0]).append(",").append(kp[1]).append(";");
						dPoint.append(d9p2);
					}
					else{
						kp = null;
					}

					p.setColor(0x7700FF00);
					g.drawPath(getPathObject(TDViewV2.this.drawLongTermPathArea(false, kPoint, dPoint)), p);
				}
				//最後一段
				else if (i + 1 == end - 1) {

					StringBuilder k9p2 = new StringBuilder().append(fromX2).append(",").append(y[1]).append(";");
					kPoint.append(k9p2);

					StringBuilder d9p2 = new StringBuilder().append(fromX2).append(",").append(yy[1]).append(";");
					dPoint.append(d9p2);

					if(y[1] >= yy[1]){

						if(null != kp){
							//重畫撞點內插値
							dPoint.insert(0, ";");
							dPoint.insert(0, kp[1]);
							dPoint.insert(0, ",");
							dPoint.insert(0, kp[0]);
						}
						if((y[0] < yy[0]) && (y[1] >= yy[1])){
							//計算交叉點內插點座標
							kp = calculateTwoLineCrossPoint(toX2, yy[0], fromX2, yy[1], toX2, y[0], fromX2, y[1]);
							if(kp[0] > 0 && kp[1] > 0){
								StringBuilder d9p3 = new StringBuilder().append(kp[0]).append(",").append(kp[1]).append(";");
								dPoint.append(d9p3);
							}
						}

						p.setColor(0x7700FF00);
						g.drawPath(getPathObject(TDViewV2.this.drawLongTermPathArea(true, kPoint, dPoint)), p);
						kp = null;

					}
					else{
						if(null != kp){
							//重畫撞點內插値
							kPoint.insert(0, ";");
							kPoint.insert(0, kp[1]);
							kPoint.insert(0, ",");
							kPoint.insert(0, kp[0]);
						}
						if((y[0] > yy[0]) && (y[1] <= yy[1])){
							//計算交叉點內插點座標
							kp = calculateTwoLineCrossPoint(toX2, y[0], fromX2, y[1], toX2, yy[0], fromX2, yy[1]);
							if(kp[0] > 0 && kp[1] > 0){
								StringBuilder k9p3 = new StringBuilder().append(kp[0]).append(",").append(kp[1]).append(";");
								kPoint.append(k9p3);
							}
						}

						p.setColor(0x77FF0000);
						g.drawPath(getPathObject(TDViewV2.this.drawLongTermPathArea(false, kPoint, dPoint)), p);
						kp = null;
					}
				}
			}
		}

		// Strokes come after the fills so the lines sit on top; the paint stays in STROKE, and
		// onDraw sets FILL again after the draw routines.
		p.setStyle(Style.STROKE);
		//k9
		p.setColor(lineColor[0]);
		g.drawPath(kpath, p);
		//d9
		p.setColor(lineColor[1]);
		g.drawPath(dpath, p);

	}
	//=========================================================================================
	private int[][] drawLongTermPathArea(final boolean upAndDown, StringBuilder lt1, StringBuilder lt2){
		// Builds the polygon's vertices: the first list in order, then the second list in reverse,
		// so the outline runs along one line and back along the other. Example: "1,5;2,6;" and
		// "1,9;2,8;" give (1,5), (2,6), (2,8), (1,9). upAndDown true takes lt1 first, false takes
		// lt2 first; both builders are emptied before returning.
		int midIndex = 0;
		String sPoint = "";
		String[] string1 = null;
		String[] string2 = null;
		//決定正確的上下界線交叉點資料
		if(true == upAndDown){
			// With limit 0 the empty piece after the final ";" is dropped, so each entry is one
			// "x,y" pair.
			string1 = lt1.toString().split(";", 0);
			string2 = lt2.toString().split(";", 0);
		}
		else{
			string1 = lt2.toString().split(";", 0);
			string2 = lt1.toString().split(";", 0);
		}

		//動態陣列長度
		int[][] myArray = new int[string1.length + string2.length][2];

		//上半部
		for(int i = 0; i < string1.length; i++){
			sPoint = string1[i];
			String[] xy = sPoint.split(",");
			myArray[i][0] = Integer.parseInt(xy[0]);
			myArray[i][1] = Integer.parseInt(xy[1]);
		}
		//下半部
		midIndex = myArray.length - 1;
		for(int i = 0; i < string2.length; i++){
			sPoint = string2[i];
			String[] xy = sPoint.split(",");
			myArray[midIndex - i][0] = Integer.parseInt(xy[0]);
			myArray[midIndex - i][1] = Integer.parseInt(xy[1]);
		}

		//初始化
		lt1.delete(0, lt1.length());
		lt2.delete(0, lt2.length());

		return myArray;
	}

	//=========================================================================================
	private void drawMACD(final Canvas c, final Paint p, final double diff,
			final int diagramHeight, int fromX) {
		// The first pass draws osc as bars from zero for indices above analysisCycle[1] + 8. The
		// second pass draws the first result line over that same range and the dif line over the
		// whole window.
		double[][] resultArray = formula.getResult(0);

		for (int i = start; i < end; i++, fromX += barSize) {

			//柱量
			p.setStyle(Style.FILL);
			if (i > formula.getAnalysisCycle()[1] + 8) {

				int toY1, toY2;
				if (osc[0][i] < 0d) {
					p.setColor(0xFF00FF00);
					toY1 = diagramY
							+ getTechAreaY(diff, topValue, diagramHeight);
					toY2 = diagramY
							+ getTechAreaY(diff, topValue - osc[0][i],
									diagramHeight);
				} else {
					p.setColor(0xFFFF0000);
					toY1 = diagramY
							+ getTechAreaY(diff, topValue - osc[0][i],
									diagramHeight);
					toY2 = diagramY
							+ getTechAreaY(diff, topValue, diagramHeight);
				}

				if (toY1 == toY2) {
					toY2++;
				}

				c.drawRect(fromX + 1, toY1, fromX + barSize - 2, toY2, p);
			}
		}

		// The line pass restarts at x 0 to line up with the bar pass.
		fromX = 0;
		// 線圖
		for (int i = start; i < end; i++, fromX += barSize) {

			int fromX2 = fromX + halfBarSize + 1, toX2 = fromX + halfBarSize
					+ barSize + 1;

			if (i + 1 < end) {

				if (i > formula.getAnalysisCycle()[1] + 8) {

					p.setColor(lineColor[1]);

					c.drawLine((float) fromX2, diagramY
									+ getTechAreaY(diff, topValue - resultArray[0][i], diagramHeight),
							(float) toX2,
									diagramY
									+ getTechAreaY(diff, topValue - resultArray[0][i + 1], diagramHeight),
							p);
				}
				// DIF
				{

					p.setColor(lineColor[0]);

					c.drawLine((float) fromX2, diagramY
									+ getTechAreaY(diff, topValue - dif[0][i], diagramHeight),
							(float) toX2,
									diagramY
									+ getTechAreaY(diff, topValue - dif[0][i + 1], diagramHeight),
							p);
				}
			}
		}
	}
	//=========================================================================================
	private void drawTDView(final Canvas c, final Paint p, final double diff,
			final int diagramHeight) {
		// Joins each line j of the formula between neighboring indices in lineColor[j]; the last
		// visible index has no right neighbor, so it only ends a segment.
		double[][] resultArray = formula.getResult(0);
		int fromX = 0;
		for (int i = start; i < end; i++, fromX += barSize) {
			for (int j = 0; j < formula.getLineCount(); j++) {

				int fromX2 = fromX + halfBarSize + 1, toX2 = fromX
						+ halfBarSize + barSize + 1;

				p.setColor(lineColor[j]);

				if (i + 1 < end) {
					c.drawLine((float) fromX2, diagramY
									+ getTechAreaY(diff, topValue - resultArray[j][i], diagramHeight),
							(float) toX2,
									diagramY
									+ getTechAreaY(diff, topValue - resultArray[j][i + 1], diagramHeight),
							p);
				}
			}
		}
	}
	//=========================================================================================
	private int getDiagramWidth() {
        // Plot width: the screen width reported by UICalculator, not the view's own width, minus
        // the width of the sample "-123456.00" at the size-10 text, reserving room for scale
        // labels. The right-hand panel starts at this x.
        return (int) (UICalculator.getWidth((Activity) context) - UICalculator
        		.getTextWidth("-123456.00", UICalculator
        				.getRatioWidth((Activity) context, 10)));
	}
	//=========================================================================================
	private Path getPathObject(int[][] xyArray){
		// Builds a closed polygon through the points in order; at least one point is required.
		Path path = new Path();
		path.moveTo(xyArray[0][0], xyArray[0][1]);
		for(int i = 1; i < xyArray.length; i++){
			path.lineTo(xyArray[i][0], xyArray[i][1]);
		}
		path.close();
		return path;
	}
	//=========================================================================================
	private int getTechAreaY(final double diff, final double value,
			final int height) {
		// Pixel offset below the top of the plot for a distance from topValue: |value| * height /
		// diff. Example: diff 20, height 200 and value 5 give 50. Callers pass topValue - v, which
		// is non-negative for values inside the computed range.
		return (int) Math.abs(Math.abs(value) * height / diff);
	}
	//=========================================================================================
	public DiagramData getData() {
		return diagramData;
	}
	//=========================================================================================
	public IFormula getFormula() {
		return formula;
	}
	//=========================================================================================
	public int getTDViewID() {
		return id;
	}
	//=========================================================================================
	@Override
	protected void onDraw(final Canvas c) {
		// Lays out the header and time bars, draws the title, computes and pads the value range
		// over the window, then draws the scale, the indicator and the crosshair. Without usable
		// data it draws an empty scale. The border lines are drawn last so they sit on top.
		final String sLongTerm = "長線波動";
		final String sBigGuy = "大戶";
		final String sMortal = "散戶";
		final String sLegal = "法人";
		final String sInvestors = "投資家";

		super.onDraw(c);

		p.reset();
		p.setAntiAlias(true);

		this.diagramFontSize = (int) UICalculator.getRatioWidth((Activity) context, 14);
		this.diagramY = 0;

		// The plot height leaves room for the header row, and for the time bar too when that bar
		// is shown.
		int diagramHeight = getHeight() - diagramFontSize;
		int diagramWidth = getDiagramWidth();
		if(true == showTimeInfoBar){
			diagramHeight -= diagramFontSize;

			// 時間
			p.setColor(0xff3a3a3a);
			c.drawRect(0f, getHeight() - diagramFontSize, getWidth(),
					getHeight(), p);
		}

		if(true == showAnalysisInfoBar){
			this.diagramY = diagramFontSize;
			// 指標線顏色及文字
			p.setTextSize(diagramFontSize);
			p.setColor(Color.WHITE);
			c.drawRoundRect(new RectF(0, 0, getWidth(), diagramFontSize),
					6, 6, p);

			// The three column positions divide the view width minus 8 pixels into thirds,
			// starting at x 4; they are kept until screenOrientationChanged clears the flag.
			if (!lineInfoLocationFlag) {
				int dividingLine = (getWidth() - 8) / 3;
				lineInfoLocation = new int[3];
				lineInfoLocation[0] = 4;
				lineInfoLocation[1] = lineInfoLocation[0] + dividingLine;
				lineInfoLocation[2] = lineInfoLocation[1] + dividingLine;

				lineInfoLocationFlag = true;
			}
			// Entries equal to "NO" are skipped. An exception from getSearchTickBarInfo is printed
			// and leaves the header blank for this draw.
			if (diagramData != null && diagramData.count > 0) {
				String info[] = null;
				try {
					info = formula.getSearchTickBarInfo(start + col);

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (info != null) {

					//CDP的資訊另外畫
					if (!formula.getName().equalsIgnoreCase("CDP")) {
						for (int i = 0; i < info.length; i++) {
							if (!info[i].equals("NO")) {
								p.setColor(lineColor[i]);
								c.drawText(info[i], lineInfoLocation[i],
										diagramFontSize - 2, p);
							}
						}
					}
				}
			}
		}
		//====================================================================================================
		//CDP右邊的資訊
		if(true == formula.getName().equalsIgnoreCase("CDP")) {
			// CDP's five info entries are drawn in yellow as two rows inside the plot, spaced
			// across diagramWidth instead of the view width, and the right panel is then painted
			// black.
			String info[] = formula.getSearchTickBarInfo(start + col);

			if (info != null) {
				int dividingLine = (diagramWidth - 8) / 3;
				int[] lineInfoLocation = new int[3];
				lineInfoLocation[0] = 4;
				lineInfoLocation[1] = lineInfoLocation[0] + dividingLine;
				lineInfoLocation[2] = lineInfoLocation[1] + dividingLine;

				// 指標線顏色及文字
				p.setColor(Color.YELLOW);
				c.drawText(info[0], lineInfoLocation[0], diagramY
						+ diagramFontSize, p);

				c.drawText(info[1], lineInfoLocation[1], diagramY
						+ diagramFontSize, p);

				c.drawText(info[2], lineInfoLocation[2], diagramY
						+ diagramFontSize, p);

				c.drawText(info[3], lineInfoLocation[1], diagramY
						+ (diagramFontSize * 2), p);

				c.drawText(info[4], lineInfoLocation[2], diagramY
						+ (diagramFontSize * 2), p);
			}

			p.setColor(Color.BLACK);
			c.drawRoundRect(new RectF(diagramWidth + 1, diagramFontSize
					+ 1, getWidth(),
					(true == showTimeInfoBar)?
							(getHeight() - diagramFontSize) : getHeight()), 6, 6, p);
		}
		//====================================================================================================

		//====================================================================================================
		p.setTextSize(UICalculator.getRatioWidth((Activity) context, 10));
		p.setColor(Color.WHITE);
		// Known formula names get a fixed title; any other name is shown as is.
		if (true == formula.getName().equalsIgnoreCase("LEGAL")) {
			// 法人
			c.drawText(sLegal, 6,
			        diagramY + UICalculator.getRatioWidth((Activity) context, 10), p);
		} else if (true == formula.getName().equalsIgnoreCase("INVESTORS")) {
			// 投資家
			c.drawText(sInvestors, 6,
			        diagramY + UICalculator.getRatioWidth((Activity) context, 10), p);
		} else if (true == formula.getName().equalsIgnoreCase("LongTerm")) {
			//長線波動
			c.drawText(sLongTerm, 6,
			        diagramY + UICalculator.getRatioWidth((Activity) context, 10), p);
		} else if (true == formula.getName().equalsIgnoreCase("BargainingChip1")) {
			c.drawText(sBigGuy, 6,
			        diagramY + UICalculator.getRatioWidth((Activity) context, 10), p);
		} else if (true == formula.getName().equalsIgnoreCase("BargainingChip2")) {
			c.drawText(sMortal, 6,
			        diagramY + UICalculator.getRatioWidth((Activity) context, 10), p);
		}
		else {
			c.drawText(formula.getName(), 6,
			        diagramY + UICalculator.getRatioWidth((Activity) context, 10), p);
		}
		if (diagramData == null) {

			c.drawText("本商品不支援此指標", diagramWidth / 2, diagramY
					+ UICalculator.getRatioWidth((Activity) context, 10), p);
		}

		double[][] resultArray = formula.getResult(0);
		// The range is computed only when the formula has results and the data has non-zero total
		// and count; otherwise the else branch draws an empty scale.
		if (resultArray != null && resultArray.length > 0 && diagramData != null && diagramData.total > 0
				&& diagramData.count > 0) {
			//====================================================================================================
			if (true == formula.getName().equalsIgnoreCase("VOL")) {
				try {
					// VOL starts its top from the first visible volume and pins the bottom at 0,
					// so bars rise from the bottom edge.
					topValue = diagramData.volume[start];
				} catch (Exception e) {
					e.printStackTrace();
					topValue = 0d;
				}
				bottomValue = 0d;
			} else if (true == formula.getName().equalsIgnoreCase("MACD")) {
				dif = formula.getResult(1);
				osc = formula.getResult(2);

				topValue = dif[0][start];
				bottomValue = dif[0][start];
			} else if (true == formula.getName().equalsIgnoreCase("LEGAL")) {
				osc = formula.getResult(2);

				topValue = osc[0][start];
				bottomValue = osc[0][start];
			} else if (true == formula.getName().equalsIgnoreCase("INVESTORS")) {
				dif = formula.getResult(1);
				if(null != dif[0]
				&& 0 < dif[0].length){
					topValue = dif[0][start];
					bottomValue = dif[0][start];
				}
				else{
					topValue = 0;
					bottomValue = 0;
				}
			} else {

				// Other formulas seed the range with the first value. Limit mode 1 pins the top at
				// 0 and mode 2 pins the bottom at 0, and the loop below then never raises the top
				// (mode 1) or lowers the bottom (mode 2).
				topValue = resultArray[0][start];
				bottomValue = resultArray[0][start];

				//上邊界歸零
				if (formula.getDiagramLimitMode() == 1) {
					topValue = 0.0D;
				}
				//下邊界歸零
				else if (formula.getDiagramLimitMode() == 2) {
					bottomValue = 0.0D;
				}
			}

			/**
			 * 上下值獲取
			 */
			for (int i = start; i < end; i++) {

				if (true == formula.getName().equalsIgnoreCase("VOL")) {

					if(diagramData.volume[i] > topValue){
						topValue = diagramData.volume[i];
					}
				}
				else if(true == formula.getName().equalsIgnoreCase("LEGAL")){
					// LEGAL, INVESTORS and MACD reseed at the first visible index from their own
					// series, replacing the generic seed.
					if(i == start){
						topValue = osc[0][i];
						bottomValue = osc[0][i];
					}

					if(osc[0][i] > topValue){
						topValue = osc[0][i];
					}
					if(osc[0][i] < bottomValue){
						bottomValue = osc[0][i];
					}
				}
				else if (true == formula.getName().equalsIgnoreCase("INVESTORS")) {
					if(i == start){
						topValue = dif[0][i];
						bottomValue = dif[0][i];
					}

					if( dif[0][i] > topValue){
						topValue = dif[0][i];
					}else if( dif[0][i] < bottomValue){
						bottomValue = dif[0][i];
					}

					if( resultArray[0][i] > topValue){
						topValue = resultArray[0][i];
					}else if( resultArray[0][i] < bottomValue){
						bottomValue = resultArray[0][i];
					}
				}
				else if (true == formula.getName().equalsIgnoreCase("MACD")) {

					if(i == start){
						topValue = dif[0][i];
						bottomValue = dif[0][i];
					}

					if( dif[0][i] > topValue){
						topValue = dif[0][i];
					}else if( dif[0][i] < bottomValue){
						bottomValue = dif[0][i];
					}

					if( resultArray[0][i] > topValue){
						topValue = resultArray[0][i];
					}else if( resultArray[0][i] < bottomValue){
						bottomValue = resultArray[0][i];
					}

					if( osc[0][i] > topValue){
						topValue = osc[0][i];
					}else if( osc[0][i] < bottomValue){
						bottomValue = osc[0][i];
					}
				}
				else{
					//非特殊規則
					for (int j = 0; j < formula.getLineCount(); j++) {
						if (resultArray[j][i] > topValue
								&& formula.getDiagramLimitMode() != 1) {
							topValue = resultArray[j][i];
						} else if (resultArray[j][i] < bottomValue
								&& formula.getDiagramLimitMode() != 2) {
							bottomValue = resultArray[j][i];
						}
					}

				}

			}

			//最大最小值轉換
			if (true == formula.getName().equalsIgnoreCase("MACD")) {
				// MACD is forced to straddle zero: an all-negative window gets top 0.01, an
				// all-positive one bottom -0.01. LEGAL and INVESTORS are left as found, and
				// BargainingChip1 and 2 are widened to include 0.
				if (topValue < 0) {
					topValue = 0.01;
				}
				if (bottomValue > 0) {
					bottomValue = -0.01;
				}
			} else if (true == formula.getName().equalsIgnoreCase("LEGAL")
					|| true == formula.getName().equalsIgnoreCase("INVESTORS")) {
			} else if (true == formula.getName().equalsIgnoreCase(
					"BargainingChip1")
					|| true == formula.getName().equalsIgnoreCase(
							"BargainingChip2")) {
				if (topValue < 0) {
					topValue = 0.0d;
				}
				if (bottomValue > 0) {
					bottomValue = 0.0d;
				}
			}

			//上下值相同時，做特殊處理
			if (topValue == bottomValue) {
				if (topValue > 0.0d) {
					bottomValue = 0d;
				} else if (topValue == 0.0d) {
					topValue = 0d;
					bottomValue = 0d;
				} else {
					topValue = 0d;
				}
			}

			//依據上下值求出調整值
			{
				// Padding comes from getRangeNumber. Example: top 8 and bottom 3 become 8.1 and
				// 2.9, giving diff 5.2, and a top of 250 becomes 254. A bound of exactly 0 is not
				// padded, so a zero line stays on the edge.
				if (topValue != 0.0d) {
					topValue += Math.abs(getRangeNumber(topValue));
				}

				if (bottomValue != 0.0d) {
					bottomValue -= Math.abs(getRangeNumber(bottomValue));
				}
			}

			//調整後的上下值之差
			double diff = Math.abs(topValue - bottomValue);

			// 基本畫面
			drawBasicLayout(c, p, diff, diagramWidth,
					diagramHeight, UICalculator.getRatioWidth((Activity) context, 10));

			// Indicator lines are drawn two pixels wide; the width is set back to one below for
			// the crosshair and borders.
			p.setStrokeWidth(2);
			p.setStyle(Style.FILL);

			// 圖
			if (true == formula.getName().equalsIgnoreCase("MACD")) {
				drawMACD(c, p, diff, diagramHeight, 0);
			} else if (true == formula.getName().equalsIgnoreCase("LEGAL")) {
				drawLEGAL(c, p, diff, diagramHeight, 0);
			} else if (true == formula.getName().equalsIgnoreCase("INVESTORS")) {
				drawINVESTORS(c, p, diff, diagramHeight, 0);
			} else if (true == formula.getName().equalsIgnoreCase("LongTerm")) {
				drawLongTerm(c, p, diff, diagramHeight, 0);
			} else if (true == formula.getName().equalsIgnoreCase("BargainingChip1")) {
				drawBarginingClip(c, p, diff, diagramHeight, 0);
			} else if (true == formula.getName().equalsIgnoreCase("BargainingChip2")) {
				drawBarginingClip(c, p, diff, diagramHeight, 0);
			}
			else {
				drawTDView(c, p, diff, diagramHeight);
			}
			p.setStrokeWidth(1);
			p.setStyle(Style.FILL);

			if (true == searchLineOn) {

				//===============================================
				p.setColor(0xFFFFFFFF);
				p.setStyle(Style.FILL);
				// The vertical crosshair goes through the same column center used by the lines.
				// The horizontal one goes at the volume or first result value of index start +
				// col, across the plot only.
				int x = col * barSize + halfBarSize + 1;
				c.drawRect(x, diagramFontSize, x + 1, diagramY + diagramHeight, p);
				int y = 0;
				if (true == formula.getName().equalsIgnoreCase("VOL")) {
					y = diagramY
							+ getTechAreaY(diff, topValue
									- diagramData.volume[start + col],
									diagramHeight);
				} else {
					y = diagramY
					        + getTechAreaY(diff, topValue
									- resultArray[0][start + col],
							diagramHeight);
				}
				c.drawRect(0, y, diagramWidth, y + 1, p);

			}

			//====================================================================================================
		} else {
			// With no data the scale shows 0 for the top, bottom and interior labels, and the grid
			// is still drawn.
			topValue = 0d;
			bottomValue = 0d;

			// 空白
			p.setColor(0xFF000000);
			if (true == showTimeInfoBar) {
				c.drawRoundRect(new RectF(diagramWidth + 1,
						diagramFontSize + 1, getWidth(), getHeight()
								- diagramFontSize), 6, 6, p);
			} else {
				c.drawRoundRect(new RectF(diagramWidth + 1, diagramFontSize
						+ 1, getWidth(), getHeight()), 6, 6, p);
			}
			p.setTextSize(UICalculator.getRatioWidth((Activity) context, 10));
			p.setColor(Color.WHITE);

			c.drawText(formula.formatTDValue(topValue), (diagramWidth + 2),
					UICalculator.getRatioWidth((Activity) context, 10) * 2f + 2, p);
			c.drawText(formula.formatTDValue(bottomValue),
					(diagramWidth + 2), (diagramY + diagramHeight) - 2, p);

			double lastValue = topValue;
			double diff = Math.abs(topValue - bottomValue);
			int separator = diagramHeight / 3;
			int lineCount;
			//橫畫面只分兩格
			if (landscapeMode) {
				separator = diagramHeight / 2;
				lineCount = 2;
			} else {
				lineCount = 3;
			}
			double step = MathUtility.div(diff, lineCount);

			for (int i = 1; i < lineCount; i++) {

				int toY = i * separator + diagramY;

				lastValue = MathUtility.sub(lastValue, step);

				c.drawText(formula.formatTDValue(lastValue), (diagramWidth + 2), toY
						+ UICalculator.getRatioWidth((Activity) context, 10) / 2, p);
				FinanceView.drawDashLine(c, 0xff3a3a3a, 0, toY, diagramWidth,
						toY + 1);
			}
		}
		//最上面白色畫面
		p.setColor(Color.WHITE);
		p.setStyle(Style.FILL);
		// Border lines run under the header, along the bottom of the plot and down the plot's
		// right edge, where the scale panel begins.
		c.drawRect(0f, diagramFontSize, (float) diagramWidth, diagramFontSize + 1, p);
		c.drawRect(0f, diagramY + diagramHeight - 1, (float) diagramWidth,
		        diagramY + diagramHeight, p);
		c.drawRect((float) diagramWidth, diagramFontSize, diagramWidth + 1,
		        diagramY + diagramHeight, p);
	}
	//=========================================================================================
	public void onDrawCalculate() {
		// Shows the newest bars that fit and puts the cursor on the last one. Example: plot width
		// 600 and barSize 10 fit 60 bars; with count 100 this gives start 40, end 100, col 59. The
		// formula is given the data and recalculated even when the window is empty.
		if (diagramData == null || diagramData.total == 0 || diagramData.count == 0) {
			start = 0;
			end = 0;
			screenCount = 0;

			col = 0;
		} else {
			int iHeightCount = (getDiagramWidth() / barSize);
			if (iHeightCount < diagramData.count) {
				start = diagramData.count - iHeightCount;
			} else {
				start = 0;
			}
			end = diagramData.count;
			screenCount = end - start;
			col = screenCount - 1;
		}
		formula.setData(diagramData);
		formula.calculate();
	}
	//=========================================================================================
	public boolean onKeyDPadLeft() {
		// While start > 0 the window shifts one bar left and col keeps its place; at start 0 col
		// moves left instead and stops at 0. It returns true so the key counts as handled.
		if (screenCount > 0) {
			col--;
			if (start > 0) {
				col++;
				start--;
				end--;
			} else if (start == 0) {
				if (col == -1) {
					col++;

				}
			}
			postInvalidate();
		}
		return true;
	}
	//=========================================================================================
	public boolean onKeyDPadRight() {
		// Reads diagramData.count, so data must be set whenever screenCount is positive.
		if (screenCount > 0) {
			col++;
			// Moving right scrolls the window while end < count and keeps col fixed. At the right
			// edge col moves instead, stopping at the last visible column.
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
	//=========================================================================================
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Forwards every event with callListener true and returns true, so the view keeps
		// receiving the rest of the gesture after ACTION_DOWN.
		onTouchEventProcess(event, true);
		return true;
	}
	//=========================================================================================
	public void onTouchEventProcess(final MotionEvent event,
			final boolean callListener) {
		// With an empty window, only an ACTION_DOWN right of the plot is reported, with index
		// -99999. A tap on the scale panel below the header also reports -99999. callListener
		// false lets outside callers move the cursor without a notification back.
		if (screenCount == 0) {
			int x = (int) event.getX();
			int width = getDiagramWidth();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				if (x > width) {
					tdDiagramV1EventListener.notifyTDViewTouchAction(event,
							-99999);
				}
			}
		} else {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int distance = getDiagramWidth();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				if (x <= distance) {
					searchLineOn = true;
					touchFirstPoint = x;

					// Example with barSize 10: x 25 gives col 2, while x 30, an exact multiple,
					// gives 3 + 1 = 4; col is then clamped to the last visible column.
					col = x / barSize + ((x % barSize == 0) ? 1 : 0);

					if (col >= screenCount) {
						col = screenCount - 1;
					}

					if (true == callListener) {
						tdDiagramV1EventListener.notifyTDViewTouchAction(
								event, start + col);
					}
					postInvalidate();
				} else if (x >= distance && y >= diagramFontSize) {
					tdDiagramV1EventListener.notifyTDViewTouchAction(
							event, -99999);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (x > distance) {
				} else {
					// Dragging left (move > 0) scrolls forward and dragging right scrolls back by
					// whole bars. Example: barSize 10, previous x 200 and current x 165 give move
					// 35 and delta 3. Because touchFirstPoint is overwritten on each move event, a
					// move of one bar or less per event does not scroll.
					int move = touchFirstPoint - x;
					if (move > 0) {
						if (move > barSize) {
							int delta = move / barSize;
							end = end + delta;

							// Past the newest bar the window is pinned to the end of the data,
							// keeping screenCount bars.
							if (end < diagramData.count) {
								start = start + delta;
							} else {
								end = diagramData.count;
								start = diagramData.count - screenCount;
							}

							if (start >= diagramData.count) {
								start = diagramData.count - 1;
							}
						}

					} else if (move < 0) {
						if (move * -1 > barSize) {
							int delta = (move * -1) / barSize;
							start = start - delta;

							// Before the first bar the window is pinned to index 0 through
							// screenCount.
							if (start > -1) {
								end = end - delta;
							} else {
								start = 0;
								end = screenCount;
							}
						}
					}
					col = x / barSize + ((x % barSize == 0) ? 1 : 0);

					if (col >= screenCount) {
						col = screenCount - 1;
					} else if (col < 0) {
						col = 0;
					}
					if (true == callListener) {
						tdDiagramV1EventListener.notifyTDViewTouchAction(
								event, start + col);
					}
					postInvalidate();
					touchFirstPoint = x;
				}
			}
		}
	}
	//=========================================================================================
	public boolean screenOrientationChanged(final int orientation) {
		// Orientation 1 is portrait and any other value landscape, which also turns the crosshair
		// on. col returns to 0, and the header column positions are recomputed on the next draw.
		lineInfoLocationFlag = false;
		col = 0;
		if (orientation == 1) {
			// 直畫面
			landscapeMode = false;
		} else {
			// 橫畫面
			searchLineOn = true;
			landscapeMode = true;
		}
		return true;
	}
	//=========================================================================================
	public void setAnalysisCycle(final int period, final int[] analysisCycle) {
		formula.setAnalysisCycle(period, analysisCycle);
	}
	//=========================================================================================
	public void setBarSize(final int barSize) {
		this.barSize = barSize;
		// The half width leaves room for the bar insets. Example: barSize 10 gives halfBarSize 3,
		// so line points sit at x + 4, inside bars drawn from x + 1 to x + 8.
		this.halfBarSize = (barSize - 3) / 2;
	}
	//=========================================================================================
	public void setData(final DiagramData data) {
		this.diagramData = data;
	}
	//=========================================================================================
	public void setFormula(final String formula) {
		// The formula comes from FormulaFactory and must be a BaseFormula; until this is called,
		// onDraw and onDrawCalculate have no formula to use.
		this.formula = (BaseFormula) FormulaFactory.getInstance(formula);
	}
	//=========================================================================================
	public void setSearchLineStatus(final boolean flag) {
		this.searchLineOn = flag;
	}
	//=========================================================================================
	public void setTDViewID(final int id) {
		this.id = id;
	}
	//=========================================================================================
	public void showAnalysisInfoBar(final boolean flag) {
		this.showAnalysisInfoBar  = flag;
	}
	//=========================================================================================
	public void showTimeInfoBar(final boolean flag) {
		this.showTimeInfoBar  = flag;
	}
	//=========================================================================================

	private double getRangeNumber(final double dMaxOrMin) {

		// Picks the padding step by magnitude: above 100 gives 4, above 10 gives 1, otherwise 0.1.
		// A negative input always lands in the 0.1 case, so a bottom of -500 is padded only to
		// -500.1.
		double dAdd = 0.1d;

		if (dMaxOrMin > 100d) {
			dAdd = 4d;
		} else if (dMaxOrMin > 10d) {
			dAdd = 1d;
		} else {
			dAdd = 0.1d;
		}

		return dAdd;
	}
	//=========================================================================================
}
