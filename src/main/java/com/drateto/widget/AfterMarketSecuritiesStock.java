package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.ADLoanStk;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

/**
 * Abstract chart view; a subclass must implement the five onDraw hooks and read the grid arrays
 * this class fills. Every constructor casts its Context to Activity, so the view can only be
 * created with an Activity context; any other context throws ClassCastException.
 */
public abstract class AfterMarketSecuritiesStock extends View {
	/**
	 * log
	 */
	private final boolean DEBUG = false;
	/**
	 * debug 連續力道水平區間座標
	 */
	private final boolean ON_HORIZONTAL_LINE = false;
	/**
	 * debug 連續力道垂直區間座標
	 */
	private final boolean ON_VERTICAL_LINE = false;

	private final String TAG = "AfterMarketSecuritiesStock";

	/**
	 * 內外盤
	 */
	private final int IN_OUT = 0;

	/**
	 * 持股
	 */
	private final int HOLD = 1;

	/**
	 * Supported data periods. onDraw matches period against these entries to pick the index it
	 * passes to onDrawDate, and onDrawDate divides period by PERIOD[0] to space the date labels.
	 */
	public static final int[] PERIOD = { 20, 60, 120, 240 };

	/**
	 * Holds the same five levels, as strings, that addLinePoint uses for its fixed full-screen
	 * scale: 80, 60, 40, 20 and 0.
	 */
	public static final String[] RIGHT_PERCENT = { "80", "60", "40", "20", "0" };

	/**
	 * 技術線類型代碼
	 */
	public static final String[] FUNCTION_ID = { "A", "B", "C", "D" };

	/**
	 * Comes from the constructor's Context; used for UICalculator.getRatioWidth scaling and for
	 * runOnUiThread in setPeriod.
	 */
	protected Activity activity;

	/**
	 * 外盤力道加總線色
	 */
	protected Paint otherTwoLinePaint;
	/**
	 * 外盤力道加總點色
	 */
	protected Paint otherTwoPointPaint;
	/**
	 * 內外盤三力線色
	 */
	protected Paint otherThreeLinePaint;
	/**
	 * 內外盤三力點色
	 */
	protected Paint otherThreePointPaint;

	/**
	 * 內外盤左邊的value字色
	 */
	protected Paint leftTextPaint;
	/**
	 * 內外盤右邊的value字色
	 */
	protected Paint rightTextPaint;
	/**
	 * 顯示現價line色
	 */
	protected Paint priceLinePaint;
	/**
	 * 顯示現價point色
	 */
	protected Paint priceLinePointPaint;
	/**
	 * 垂直資料柱色 (J)
	 */
	protected Paint verticalJDataPaint;
	/**
	 * 垂直資料柱色 (C)
	 */
	private Paint verticalCDataLinePaint;
	/**
	 * 水平線色
	 */
	private Paint horizontalLinePaint;
	/**
	 * 垂直區塊線色
	 */
	private Paint verticalBGDivideLinePaint;

	private int tabIndex;

	/**
	 * 水平線number
	 */
	private int horizontalLineNum;

	/**
	 * 水平回歸線width
	 */
	private int horizontalLineWidth;

	/**
	 * 水平線color
	 */
	private int horizontalLineColor;

	/**
	 * 左邊value字體色
	 */
	private int leftTextColor;

	/**
	 * 左邊value字體size
	 */
	protected int leftTextSize;

	/**
	 * 右邊value字體色
	 */
	private int rightTextColor;

	/**
	 * 右邊value字體size
	 */
	private int rightTextSize;

	/**
	 * 垂直區塊線color
	 */
	private int verticalBGDivideLineColor;

	/**
	 * 垂直分割number
	 */
	protected int verticalDivideNum;

	/**
	 * bar gap
	 */
	protected int dataBarGap;

	/**
	 * 垂直資料線number
	 */
	private int verticalDataLineNum;

	/**
	 * 垂直資料線width
	 */
	private int verticalDataLineWidth;

	/**
	 * Colour of verticalJDataPaint, which drawVerticalBar uses when isVertical is true.
	 */
	private int verticalJDataLineColor;

	/**
	 * 垂直資料線color
	 */
	private int verticalCDataLineColor;

	/**
	 * 股票資料
	 */
	protected ADLoanStk stockData;

	/**
	 * 是否顯示現價點
	 */
	protected boolean pricePointShow;

	private int leftFirstHigh;

	private int leftSecondHigh;

	private int leftFirstLow;

	private int leftSecondLow;

	private int leftCenterHigh;

	private int rightFirstHigh;

	private int rightSecondHigh;

	private int rightFirstLow;

	private int rightSecondLow;

	private int rightCenterHigh;

	/**
	 * left area width
	 */
	protected float leftAreaWidth;

	/**
	 * right area width
	 */
	protected float rightAreaWidth;

	/**
	 * vertical line spacing
	 */
	protected float verticalLineSpacing;

	/**
	 * 資料period
	 */
	protected int period;

	/**
	 * 上排text
	 */
	protected String leftUpperText;

	/**
	 * 下排text
	 */
	protected String leftLowerText;

	/**
	 * 上排text
	 */
	protected String rightUpperText;

	/**
	 * 下排text
	 */
	protected String rightLowerText;

	/**
	 * One entry per horizontal line plus the top and bottom edges (horizontalLineNum + 2), filled
	 * on every onDraw. Code in this class reads fixed indexes up to 10, so horizontalLineNum must
	 * stay at least 9 or those reads go out of bounds.
	 */
	protected float[] horizontalLineX;

	protected float[] horizontalLineY;

	/**
	 * Column boundary x positions, verticalDivideNum + 2 entries, filled by onDraw after the left
	 * and right text hooks have run; verticalLineY holds the bottom of the grid area for every
	 * entry.
	 */
	protected float[] verticalLineX;

	protected float[] verticalLineY;

	/**
	 * Set in onLayout and zero until the first layout pass, so an onDraw before layout computes a
	 * negative column spacing.
	 */
	protected int viewWidth;

	private int height;

	/**
	 * 是否為第一次
	 */
	private boolean isFirst;

	/**
	 * 是否有成交量
	 */
	protected boolean hasVol;

	/**
	 * 是否全螢幕
	 */
	protected boolean isFullScreen;

	/**
	 * 技術線類型
	 */
	protected String functionType;

	/**
	 * 內外盤是否顯示垂直資料
	 */
	protected boolean showVerticalData;

	/**
	 * 是否為股票
	 */
	private boolean isStock;

	/**
	 * TO線寬
	 */
	private int toLineWidth;

	/**
	 * TO線色
	 */
	private int toLineColor;

	/**
	 * TO點色
	 */
	private Paint toPointPaint;

	/**
	 * TO paint
	 */
	private Paint toLinePaint;

	/**
	 * WI線寬
	 */
	private int wiLineWidth;

	/**
	 * WI線色
	 */
	private int wiLineColor;

	/**
	 * WI點色
	 */
	private Paint wiPointPaint;

	/**
	 * wi paint
	 */
	private Paint wiLinePaint;

	/**
	 * JI線寬
	 */
	private int jiLineWidth;

	/**
	 * JI線色
	 */
	private int jiLineColor;

	/**
	 * JI點色
	 */
	private Paint jiPointPaint;

	/**
	 * JI paint
	 */
	private Paint jiLinePaint;

	/**
	 * bottom text date
	 */
	private Paint bottomDatePaint;

	/**
	 * 現價線寬
	 */
	private int priceLineWidth;

	/**
	 * 現價線色
	 */
	private int priceLineColor;

	/**
	 * 外盤力道 a and a + b, b and a + b
	 */
	private int twoOtherLineWidth;

	/**
	 * 內盤力道 a or b
	 */
	private int threeOtherLineWidth;

	/**
	 * 外盤力道 a and a + b, b and a + b
	 */
	private int twoOtherLineColor;

	/**
	 * 內盤力道 a or b
	 */
	private int threeOtherLineColor;

	/**
	 * bottom date color
	 */
	private int bottomDateColor;

	/**
	 * bottom date text
	 */
	private int bottomDateTextSize;

	/**
	 * top, bottom margin
	 */
	private int topBottomMargin;

	/**
	 * 背景區域的底色
	 */
	private Paint dataBGPaint;

	/**
	 * 資料的底色
	 */
	private int dataBGColor;

	/**
	 * 資料底色寬度
	 */
	private int dataBGWidth;

	private int[] periodArray;

	private final int DEFAULT_HORIZONTAL_LINE_NUMBER = 9;

	private final int DEFAULT_HORIZONTAL_LINE_WIDTH = 1;

	private final int DEFAULT_HORIZONTAL_LINE_COLOR = Color.DKGRAY;

	private final int DEFAULT_LEFT_TEXT_COLOR = Color.WHITE;

	private final int DEFAULT_LEFT_TEXT_SIZE = 10;

	private final int DEFAULT_RIGHT_TEXT_COLOR = -7378678;

	private final int DEFAULT_RIGHT_TEXT_SIZE = 10;

	/**
	 * 19 dividers give 20 columns, which matches the default period of 20 (verticalDivideNum =
	 * period - 1).
	 */
	private final int DEFAULT_VERTICAL_BG_DIVIDE_LINE_NUMBER = 19;

	/**
	 * Used as dataBarGap, the pixel gap left at the right of each column background and each bar.
	 */
	private final int DEFAULT_VERTICAL_BG_DIVIDE_LINE_WIDTH = 2;

	private final int DEFAULT_VERTICAL_BG_DIVIDE_LINE_COLOR = Color.DKGRAY;

	private final int DEFAULT_VERTICAL_DATA_LINE_NUMBER = 10;

	private final int DEFAULT_VERTICAL_DATA_LINE_WIDTH = 10;

	public static final int DEFAULT_VERTICAL_J_DATA_LINE_COLOR = -16736615;

	public static final int DEFAULT_VERTICAL_C_DATA_LINE_COLOR = -6539773;

	private final int DEFAULT_PRICE_LINE_WIDTH = 1;

	private final int DEFAULT_PRICE_LINE_COLOR = -3172856;

	/**
	 * Looked up from SkinUtility when the instance is built, so a later skin change does not alter
	 * these defaults for this view.
	 */
	private final int DEFAULT_A_TWO_OTHER_LINE_COLOR = SkinUtility.getColor(SkinKey.A00);

	private final int DEFAULT_A_THREE_OTHER_LINE_COLOR = SkinUtility.getColor(SkinKey.A01);

	private final int DEFAULT_WI_PRICE_LINE_WIDTH = 1;

	private final int DEFAULT_WI_PRICE_LINE_COLOR = Color.RED;

	private final int DEFAULT_TO_PRICE_LINE_WIDTH = 1;

	private final int DEFAULT_TO_PRICE_LINE_COLOR = Color.GREEN;

	private final int DEFAULT_JI_PRICE_LINE_WIDTH = 1;

	private final int DEFAULT_JI_PRICE_LINE_COLOR = -5882085;

	private final int DEFAULT_BOTTOM_DATE_COLOR = Color.DKGRAY;

	private final int DEFAULT_BOTTOM_DATE_TEXT_SIZE = 10;

	private final int DEFAULT_TOP_BOTTOM_MARGIN = 5;

	private final int DEFAULT_VERTICAL_DATA_BG_COLOR = SkinUtility.getColor(SkinKey.A15);

	/**
	 * Each paint is created before its reset helper runs, because the helpers call reset or
	 * setters on that field. Sizes are scaled through UICalculator with activity, so the
	 * constructor must assign activity before calling this.
	 */
	private void init() {
		horizontalLinePaint = new Paint();
		resetHorizontalLinePaint();
		horizontalLineNum = DEFAULT_HORIZONTAL_LINE_NUMBER;
		horizontalLineWidth = DEFAULT_HORIZONTAL_LINE_WIDTH;
		horizontalLinePaint.setStrokeWidth(horizontalLineWidth);
		horizontalLineColor = DEFAULT_HORIZONTAL_LINE_COLOR;
		horizontalLinePaint.setColor(horizontalLineColor);

		leftTextPaint = new Paint();
		resetLeftTextPaint();
		leftTextColor = DEFAULT_LEFT_TEXT_COLOR;
		leftTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_LEFT_TEXT_SIZE);
		leftTextPaint.setColor(leftTextColor);
		leftTextPaint.setTextSize(leftTextSize);

		rightTextPaint = new Paint();
		resetRightTextPaint();
		rightTextColor = DEFAULT_RIGHT_TEXT_COLOR;
		rightTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_RIGHT_TEXT_SIZE);
		rightTextPaint.setColor(rightTextColor);
		rightTextPaint.setTextSize(rightTextSize);

		verticalBGDivideLinePaint = new Paint();
		resetVerticalBGDivideLinePaint();
		verticalDivideNum = DEFAULT_VERTICAL_BG_DIVIDE_LINE_NUMBER;
		dataBarGap = DEFAULT_VERTICAL_BG_DIVIDE_LINE_WIDTH;
		verticalBGDivideLinePaint.setStrokeWidth(dataBarGap);
		verticalBGDivideLineColor = DEFAULT_VERTICAL_BG_DIVIDE_LINE_COLOR;
		verticalBGDivideLinePaint.setColor(verticalBGDivideLineColor);

		verticalJDataPaint = new Paint();
		resetVerticalJDataLinePaint();
		verticalJDataLineColor = DEFAULT_VERTICAL_J_DATA_LINE_COLOR;
		verticalJDataPaint.setColor(verticalJDataLineColor);

		verticalCDataLinePaint = new Paint();
		resetVerticalCDataLinePaint();
		verticalCDataLineColor = DEFAULT_VERTICAL_C_DATA_LINE_COLOR;
		verticalCDataLinePaint.setColor(verticalCDataLineColor);

		priceLinePaint = new Paint();
		restPriceLinePaint();
		// priceLineWidth is assigned here, before the other-line paints further down copy it as
		// their stroke width.
		priceLineWidth = (int) UICalculator.getRatioWidth(activity, DEFAULT_PRICE_LINE_WIDTH);
		priceLinePaint.setStrokeWidth(priceLineWidth);
		priceLineColor = DEFAULT_PRICE_LINE_COLOR;
		priceLinePaint.setColor(priceLineColor);
		priceLinePaint.setStyle(Paint.Style.STROKE);

		priceLinePointPaint = new Paint();
		priceLinePointPaint.setAntiAlias(true);
		priceLinePointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
		priceLinePointPaint.setColor(priceLineColor);
		priceLinePointPaint.setStyle(Paint.Style.FILL);

		wiLinePaint = new Paint();
		restWiPriceLinePaint();
		wiLineWidth = (int) UICalculator.getRatioWidth(activity, DEFAULT_WI_PRICE_LINE_WIDTH);
		wiLinePaint.setStrokeWidth(wiLineWidth);
		wiLineColor = DEFAULT_WI_PRICE_LINE_COLOR;
		wiLinePaint.setColor(wiLineColor);
		wiLinePaint.setStyle(Paint.Style.STROKE);

		wiPointPaint = new Paint();
		wiPointPaint.setAntiAlias(true);
		wiPointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
		wiPointPaint.setColor(priceLineColor);
		wiPointPaint.setStyle(Paint.Style.FILL);

		toLinePaint = new Paint();
		restToPriceLinePaint();
		toLineWidth = (int) UICalculator.getRatioWidth(activity, DEFAULT_TO_PRICE_LINE_WIDTH);
		toLinePaint.setStrokeWidth(toLineWidth);
		toLineColor = DEFAULT_TO_PRICE_LINE_COLOR;
		toLinePaint.setColor(toLineColor);
		toLinePaint.setStyle(Paint.Style.STROKE);

		toPointPaint = new Paint();
		toPointPaint.setAntiAlias(true);
		toPointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
		toPointPaint.setColor(priceLineColor);
		toPointPaint.setStyle(Paint.Style.FILL);

		jiLinePaint = new Paint();
		restJiPriceLinePaint();
		jiLineWidth = (int) UICalculator.getRatioWidth(activity, DEFAULT_JI_PRICE_LINE_WIDTH);
		jiLinePaint.setStrokeWidth(jiLineWidth);
		jiLineColor = DEFAULT_JI_PRICE_LINE_COLOR;
		jiLinePaint.setColor(jiLineColor);
		jiLinePaint.setStyle(Paint.Style.STROKE);

		jiPointPaint = new Paint();
		jiPointPaint.setAntiAlias(true);
		jiPointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
		jiPointPaint.setColor(priceLineColor);
		jiPointPaint.setStyle(Paint.Style.FILL);

		topBottomMargin = (int) UICalculator.getRatioWidth(activity, DEFAULT_TOP_BOTTOM_MARGIN);

		dataBGColor = DEFAULT_VERTICAL_DATA_BG_COLOR;
		dataBGPaint = new Paint();
		resetDataBGPaint();
		dataBGPaint.setColor(dataBGColor);

		bottomDateColor = DEFAULT_BOTTOM_DATE_COLOR;
		bottomDateTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_BOTTOM_DATE_TEXT_SIZE);
		bottomDatePaint = new Paint();
		resetDatePaint();
		bottomDatePaint.setColor(bottomDateColor);
		bottomDatePaint.setTextSize(bottomDateTextSize);

		// The coordinate arrays are sized from the counts set above, so they must be allocated
		// after those counts.
		horizontalLineX = new float[horizontalLineNum + 2];
		horizontalLineY = new float[horizontalLineNum + 2];
		verticalLineX = new float[verticalDivideNum + 2];
		verticalLineY = new float[verticalDivideNum + 2];

		// Period 20 agrees with verticalDivideNum 19 set above (period - 1).
		period = 20;

		leftFirstHigh = 0;
		leftSecondHigh = 0;
		leftFirstLow = 0;
		leftSecondLow = 0;

		rightFirstHigh = 0;
		rightSecondHigh = 0;
		rightFirstLow = 0;
		rightSecondLow = 0;

		tabIndex = 0;

		isFirst = true;

		hasVol = true;

		pricePointShow = false;

		leftUpperText = null;
		leftLowerText = null;

		rightUpperText = null;
		rightLowerText = null;

		isFullScreen = false;

		functionType = "";

		showVerticalData = true;

		isStock = true;

		twoOtherLineColor = DEFAULT_A_TWO_OTHER_LINE_COLOR;
		threeOtherLineColor = DEFAULT_A_THREE_OTHER_LINE_COLOR;

		// Both other-line paints take priceLineWidth, so this block depends on the price line
		// setup earlier in this method.
		otherTwoLinePaint = new Paint();
		resetOtherTwoLinePaint();
		otherTwoLinePaint.setStrokeWidth(priceLineWidth);
		otherTwoLinePaint.setColor(twoOtherLineColor);

		otherTwoPointPaint = new Paint();
		resetOtherTwoPointPaint();
		otherTwoPointPaint.setColor(twoOtherLineColor);

		otherThreeLinePaint = new Paint();
		resetOtherThreeLinePaint();
		otherThreeLinePaint.setStrokeWidth(priceLineWidth);
		otherThreeLinePaint.setColor(threeOtherLineColor);

		otherThreePointPaint = new Paint();
		resetOtherThreePointPaint();
		otherThreePointPaint.setColor(threeOtherLineColor);
	}

	public AfterMarketSecuritiesStock(final Context context) {
		// Delegates to the full constructor, which does the Activity cast and init.
		this(context, null);
	}

	public AfterMarketSecuritiesStock(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AfterMarketSecuritiesStock(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// The cast throws ClassCastException when the context is not an Activity.
		activity = (Activity) context;

		init();
	}

	/**
	 * 畫日期
	 * 
	 * @param dataIndex
	 *            目前 PERIOD 的索引
	 * @param posIndex
	 *            第幾個分割
	 * @param startIndex
	 *            資料索引
	 * @param date
	 *            日期
	 * @param leftAreaWidth
	 * @param verticalLineSpacing
	 * @param canvas
	 */
	private void onDrawDate(final int dataIndex, final int posIndex, final int startIndex, String date,
			final float leftAreaWidth, final float verticalLineSpacing, final Canvas canvas) {
		// A null or empty date draws nothing. Only five column positions get a label, all scaled
		// by period / 20: for period 20 they are columns 0, 5, 10 and 15 plus the latest date at
		// 17; for period 60 they are 0, 15, 30, 45 and 51.
		if (date != null) {
			if (date.length() > 0) {
				StringBuilder dateSb = new StringBuilder(date);

				resetDatePaint();

				// The factor of zero makes this the first column for any period. Labels sit at y =
				// horizontalLineY[10] + leftTextSize, just under the last grid line.
				if (posIndex == (period / PERIOD[0]) * 0) {
					if (date.equals("-")) {
						canvas.drawText("-", verticalLineX[posIndex], horizontalLineY[10] + leftTextSize, bottomDatePaint);
					} else {
						// Drops the first three characters of the date; a date shorter than three
						// characters makes substring throw.
						canvas.drawText(dateSb.substring(3, date.length()).toString(), verticalLineX[posIndex], horizontalLineY[10] + leftTextSize,
								bottomDatePaint);
					}
				} else if (posIndex == (period / PERIOD[0]) * 5) {
					if (date.equals("-")) {
						canvas.drawText("-", verticalLineX[posIndex], horizontalLineY[10] + leftTextSize, bottomDatePaint);
					} else {
						canvas.drawText(dateSb.substring(3, date.length()).toString(), verticalLineX[posIndex], horizontalLineY[10] + leftTextSize,
								bottomDatePaint);
					}
				} else if (posIndex == (period / PERIOD[0]) * 10) {
					if (date.equals("-")) {
						canvas.drawText("-", verticalLineX[posIndex], horizontalLineY[10] + leftTextSize, bottomDatePaint);
					} else {
						canvas.drawText(dateSb.substring(3, date.length()).toString(), verticalLineX[posIndex], horizontalLineY[10] + leftTextSize,
								bottomDatePaint);
					}
				} else if (posIndex == (period / PERIOD[0]) * 15) {
					if (date.equals("-")) {
						canvas.drawText("-", verticalLineX[posIndex], horizontalLineY[10] + leftTextSize, bottomDatePaint);
					} else {
						canvas.drawText(dateSb.substring(3, date.length()).toString(), verticalLineX[posIndex], horizontalLineY[10] + leftTextSize,
								bottomDatePaint);
					}
				} else if (posIndex == (period / PERIOD[0]) * 17) {
					// The latest date comes from item 0 and stays "-" when stockData, the list,
					// the item or its date is missing, because any exception is swallowed.
					String todayStr = "-";

					try {
						todayStr = stockData.item.get(0).date.trim().replaceAll(",", "");
					} catch (Exception e) {
					}

					resetDatePaint();
					// The text bounds size the highlight box. The box starts half a column to the
					// right of this column's boundary, minus half the text size. With boundaries
					// at 700 and 742 and leftTextSize 30, it starts at 721 - 15 = 706 and ends at
					// 721 + rect.right + 15.
					Rect rect = new Rect();
					bottomDatePaint.getTextBounds(todayStr, 0, todayStr.length(), rect);

					bottomDatePaint.setStyle(Paint.Style.FILL);
					bottomDatePaint.setColor(SkinUtility.getColor(SkinKey.A16));
					// posIndex is at least 17 here, so reading verticalLineX[posIndex - 1] stays
					// in range.
					canvas.drawRect(verticalLineX[posIndex] + (verticalLineX[posIndex] - verticalLineX[posIndex - 1]) / 2 - leftTextSize / 2,
							horizontalLineY[10], verticalLineX[posIndex] + (verticalLineX[posIndex] - verticalLineX[posIndex - 1]) / 2 + rect.right + leftTextSize / 2, horizontalLineY[10] + leftTextSize + leftTextSize / 3, bottomDatePaint);

					// The paint is reset again because the box above changed its style and colour,
					// and the text must be drawn with stroke style and the date size.
					resetDatePaint();
					bottomDatePaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					canvas.drawText(todayStr, verticalLineX[posIndex] + (verticalLineX[posIndex] - verticalLineX[posIndex - 1]) / 2, horizontalLineY[10] + leftTextSize,
							bottomDatePaint);
				}
			}
		}
	}

	/**
	 * 畫最左邊的value
	 * 
	 * @param canvas
	 */
	public abstract void onDrawLeftHorizentalText(Canvas canvas);

	/**
	 * 畫最右邊的value
	 * 
	 * @param canvas
	 */
	public abstract void onDrawRightHorizentalText(Canvas canvas);

	/**
	 * 畫垂直資料
	 * 
	 * @param canvas
	 */
	public abstract void onDrawVerticalData(Canvas canvas);

	/**
	 * 畫現價
	 * 
	 * @param canvas
	 */
	public abstract void onDrawPrice(Canvas canvas);

	/**
	 * 畫外盤線
	 * 
	 * @param canvas
	 */
	public abstract void onDrawOtherBrokenLine(Canvas canvas);

	/**
	 * 重置底色的paint
	 */
	private void resetDataBGPaint() {
		// reset() wipes every paint setting, so each reset helper re-applies its baseline and
		// callers then set colour or width afterwards.
		dataBGPaint.reset();
		dataBGPaint.setAntiAlias(true);
		dataBGPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 重置日期的paint
	 */
	private void resetDatePaint() {
		// Unlike most helpers this one also restores size and colour from the stored fields. Those
		// fields are therefore what survives each reset in onDrawDate.
		bottomDatePaint.reset();
		bottomDatePaint.setAntiAlias(true);
		bottomDatePaint.setStyle(Paint.Style.STROKE);
		bottomDatePaint.setTextSize(bottomDateTextSize);
		bottomDatePaint.setColor(bottomDateColor);
	}

	/**
	 * 重置水平線的paint
	 */
	private void resetHorizontalLinePaint() {
		horizontalLinePaint.reset();
		horizontalLinePaint.setAntiAlias(true);
	}

	/**
	 * 重置內外盤三力線的paint
	 */
	private void resetOtherThreeLinePaint() {
		// No reset() call here: the settings are laid over whatever the paint already carries.
		otherThreeLinePaint.setAntiAlias(true);
		otherThreeLinePaint.setStrokeWidth(priceLineWidth);
		otherThreeLinePaint.setColor(threeOtherLineColor);
		otherThreeLinePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 重置內外盤三力點的paint
	 */
	private void resetOtherThreePointPaint() {
		otherThreePointPaint.setAntiAlias(true);
		otherThreePointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
		otherThreePointPaint.setColor(threeOtherLineColor);
		otherThreePointPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 重置內外盤兩力線的paint
	 */
	private void resetOtherTwoLinePaint() {
		otherTwoLinePaint.setAntiAlias(true);
		otherTwoLinePaint.setStrokeWidth(priceLineWidth);
		otherTwoLinePaint.setColor(twoOtherLineColor);
		otherTwoLinePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 重置內外盤兩力點的paint
	 */
	private void resetOtherTwoPointPaint() {
		otherTwoPointPaint.setAntiAlias(true);
		otherTwoPointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
		otherTwoPointPaint.setColor(twoOtherLineColor);
		otherTwoPointPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 垂直區塊線的paint
	 */
	private void resetVerticalBGDivideLinePaint() {
		verticalBGDivideLinePaint.reset();
		verticalBGDivideLinePaint.setAntiAlias(true);
	}

	/**
	 * 垂直資料線的paint
	 */
	private void resetVerticalCDataLinePaint() {
		verticalCDataLinePaint.reset();
		verticalCDataLinePaint.setAntiAlias(true);
	}

	/**
	 * 垂直資料線的paint
	 */
	private void resetVerticalJDataLinePaint() {
		verticalJDataPaint.reset();
		verticalJDataPaint.setAntiAlias(true);
	}

	/**
	 * 重置JI線paint
	 */
	private void restJiPriceLinePaint() {
		jiLinePaint.reset();
		jiLinePaint.setAntiAlias(true);
		jiLinePaint.setStyle(Paint.Style.STROKE);
	}

	public void setIsStock(boolean isStock) {
		this.isStock = isStock;
	}

	/**
	 * 重置價格線的paint
	 */
	private void restPriceLinePaint() {
		priceLinePaint.reset();
		priceLinePaint.setAntiAlias(true);
		priceLinePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 重置TO線paint
	 */
	private void restToPriceLinePaint() {
		toLinePaint.reset();
		toLinePaint.setAntiAlias(true);
		toLinePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 重置WI線paint
	 */
	private void restWiPriceLinePaint() {
		wiLinePaint.reset();
		wiLinePaint.setAntiAlias(true);
		wiLinePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 設定 period 陣列
	 * 
	 * @param array
	 */
	public void setPeriodArray(int[] array) {
		periodArray = array;
	}

	/**
	 * 設定 period，divide num 就是 period - 1
	 * 
	 * @param period
	 */
	private void setVerticalDivideNum(int period) {
		// The column count equals the period. Example: period 60 gives 59 dividers, 60 columns and
		// coordinate arrays of 61 entries.
		verticalDivideNum = period - 1;
		verticalLineX = new float[verticalDivideNum + 2];
		verticalLineY = new float[verticalDivideNum + 2];
	}

	public void setLeftText(final String upperStr, final String lowerStr) {
		leftUpperText = upperStr;
		leftLowerText = lowerStr;

		// postInvalidate may be called from any thread; requestLayout is called directly, so this
		// setter is meant for the UI thread.
		this.requestLayout();
		this.postInvalidate();
	}

	public void setRightText(final String upperStr, final String lowerStr) {
		rightUpperText = upperStr;
		rightLowerText = lowerStr;

		this.requestLayout();
		this.postInvalidate();
	}

	public void setPeriod(final int period) {
		this.period = period;

		// The vertical arrays are replaced at once on the caller's thread, while layout and redraw
		// are posted to the UI thread.
		setVerticalDivideNum(period);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestLayout();
				postInvalidate();
			}
		});
	}

	/**
	 * 設定水平線條數及顏色
	 * 
	 * @param num
	 * @param lineColor
	 */
	public void setHorizontalLineNumAndColor(int num, int lineColor) {
		// The horizontal arrays are replaced to fit the new count; a count below 9 breaks the
		// fixed index reads in onDrawDate and addLinePoint.
		horizontalLineNum = num;

		horizontalLineColor = lineColor;

		resetHorizontalLinePaint();
		horizontalLinePaint.setColor(horizontalLineColor);

		horizontalLineX = new float[horizontalLineNum + 2];
		horizontalLineY = new float[horizontalLineNum + 2];

		this.requestLayout();
		this.postInvalidate();
	}

	public void setHorizontalLineWidth(int lineWidth) {
		horizontalLineWidth = lineWidth;

		resetHorizontalLinePaint();
		horizontalLinePaint.setStrokeWidth(lineWidth);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定左邊text的字體顏色跟大小
	 * 
	 * @param size
	 * @param color
	 */
	public void setLeftTextSizeAndColor(int size, int color) {
		leftTextColor = color;
		// The size is used as given in pixels, without the ratio scaling applied in init. It also
		// sets leftAreaWidth (4 × size) and the date label offsets on the next onDraw.
		leftTextSize = size;

		resetLeftTextPaint();
		leftTextPaint.setTextSize(leftTextSize);
		leftTextPaint.setColor(leftTextColor);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定右邊text的字體顏色跟大小
	 * 
	 * @param size
	 * @param color
	 */
	public void setRightTextSizeAndColor(int size, int color) {
		rightTextColor = color;
		// rightTextSize sets rightAreaWidth (4 × size) in onDraw, so it changes the column spacing
		// as well as the labels.
		rightTextSize = size;

		resetRightTextPaint();
		rightTextPaint.setTextSize(rightTextSize);
		rightTextPaint.setColor(rightTextColor);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定垂直區塊線相關顏色，條數
	 * 
	 * @param num
	 * @param lineColor
	 */
	public void setVerticalBGDivideLineNumAndColor(int num, int lineColor) {
		// The count and the paint change here, and the verticalLineX and verticalLineY arrays are
		// replaced to match the new count.
		verticalDivideNum = num;
		verticalLineX = new float[verticalDivideNum + 2];
		verticalLineY = new float[verticalDivideNum + 2];

		verticalBGDivideLineColor = lineColor;

		resetVerticalBGDivideLinePaint();
		verticalBGDivideLinePaint.setColor(verticalBGDivideLineColor);
		verticalBGDivideLinePaint.setStrokeWidth(verticalDivideNum);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定垂直資料線相關顏色，條數
	 * 
	 * @param num
	 * @param lineColor
	 */
	public void setVerticalCDataLineWidthAndColor(int num, int lineColor) {
		// The C and J setters both write the shared verticalDataLineNum, which becomes the stroke
		// width of their paint.
		verticalDataLineNum = num;

		verticalCDataLineColor = lineColor;

		resetVerticalBGDivideLinePaint();
		verticalCDataLinePaint.setColor(verticalCDataLineColor);
		verticalCDataLinePaint.setStrokeWidth(verticalDataLineNum);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定垂直資料線相關顏色，條數
	 * 
	 * @param num
	 * @param lineColor
	 */
	public void setVerticalJDataLineWidthAndColor(int num, int lineColor) {
		verticalDataLineNum = num;

		verticalJDataLineColor = lineColor;

		resetVerticalBGDivideLinePaint();
		verticalJDataPaint.setColor(verticalJDataLineColor);
		verticalJDataPaint.setStrokeWidth(verticalDataLineNum);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定是否有成交量
	 * 
	 * @param bool
	 */
	public void setHasVol(boolean bool) {
		// When false, drawVerticalBar returns at once. No redraw is requested, so the change
		// appears on the next draw.
		hasVol = bool;
	}

	/**
	 * 設定是否要顯示現價點
	 * 
	 * @param bool
	 */
	public void setPricePointShow(boolean bool) {
		// Read by drawBrokenLine to decide whether to draw a dot at every point. No redraw is
		// requested.
		pricePointShow = bool;
	}

	/**
	 * 設定外盤最後 a b 兩力，也就是最後的
	 * 
	 * @param color
	 */
	public void setOtherTwoLineColor(int color) {
		twoOtherLineColor = color;

		otherTwoLinePaint.setColor(twoOtherLineColor);
		// The stroke width follows the current priceLineWidth, so call this after
		// setPriceLineWidthAndColor for the two to match.
		otherTwoLinePaint.setStrokeWidth(priceLineWidth);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定外盤最後 a or b，也就是最後的
	 * 
	 * @param color
	 */
	public void setOtherThreeLineColor(int color) {
		threeOtherLineColor = color;

		otherThreeLinePaint.setColor(threeOtherLineColor);
		otherThreeLinePaint.setStrokeWidth(priceLineWidth);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定是否全螢幕用
	 * 
	 * @param functionType
	 * @param isFullScreen
	 */
	public void setIsFullScreen(String functionType, boolean isFullScreen) {
		// functionType selects the scale in addLinePoint and the label colours in
		// applyLeftTextColor and applyRightTextColor. The method stores values only and requests
		// no redraw.
		this.functionType = functionType;
		this.isFullScreen = isFullScreen;
	}

	/**
	 * 計算現價點座標
	 * 
	 * @param index
	 *            資料索引
	 * @param posIndex
	 * @param nowPrice
	 *            數值
	 * @param pointList
	 *            X 座標
	 * @param pointY
	 *            Y 座標
	 * @param posX
	 *            此點的 X 位置
	 * @param tmpPath
	 */
	protected void addLinePoint(int index, int posIndex, float nowPrice, ArrayList<Float> pointList, ArrayList<Float> pointY, float posX, Path tmpPath) {
		// The five reference levels for this data index are pinned to horizontal lines: firstHigh
		// to 1, secondHigh to 3, center to 5, secondLow to 7 and firstLow to 9. index must be
		// valid for the stockData arrays that are chosen.
		float center;
		float firstHigh;
		float secondHigh;
		float firstLow;
		float secondLow;

		// Function "A" in full screen uses the fixed scale; function "B" reads the rightB arrays;
		// every other case, including an empty functionType, reads the right arrays.
		if (functionType.equals(FUNCTION_ID[0])) {
			if (isFullScreen) {
				// 全螢幕時用固定百分比刻度
				firstHigh = 80.0f;
				secondHigh = 60.0f;
				center = 40.0f;
				secondLow = 20.0f;
				firstLow = 0.0f;
			} else {
				center = stockData.rightCenter[index];
				firstHigh = stockData.rightFirstHigh[index];
				secondHigh = stockData.rightSecondHigh[index];
				firstLow = stockData.rightFirstLow[index];
				secondLow = stockData.rightSecondLow[index];
			}
		} else if (functionType.equals(FUNCTION_ID[1])) {
			center = stockData.rightBCenter[index];
			firstHigh = stockData.rightBFirstHigh[index];
			secondHigh = stockData.rightBSecondHigh[index];
			firstLow = stockData.rightBFirstLow[index];
			secondLow = stockData.rightBSecondLow[index];
		} else if (functionType.equals(FUNCTION_ID[2])) {
			center = stockData.rightCenter[index];
			firstHigh = stockData.rightFirstHigh[index];
			secondHigh = stockData.rightSecondHigh[index];
			firstLow = stockData.rightFirstLow[index];
			secondLow = stockData.rightSecondLow[index];
		} else {
			center = stockData.rightCenter[index];
			firstHigh = stockData.rightFirstHigh[index];
			secondHigh = stockData.rightSecondHigh[index];
			firstLow = stockData.rightFirstLow[index];
			secondLow = stockData.rightSecondLow[index];
		}

		// A value exactly equal to a reference level snaps to that level's line instead of being
		// scaled.
		if (nowPrice > center) { // s > center
			if (nowPrice == firstHigh) {
				pointY.add(horizontalLineY[1]);
			} else if (nowPrice == secondHigh) {
				pointY.add(horizontalLineY[3]);
			} else {
				// The distance above the centre is multiplied by the pixels-per-unit scale and
				// truncated to an int. Example: Y[5] - Y[1] = 80 and firstHigh - center = 40 give
				// 2 px per unit, so a value 15 above the centre gives an offset of 30. The offset
				// is measured upward from line 5.
				float h1 = (int) ((nowPrice - center) * ((horizontalLineY[5] - horizontalLineY[1]) / (firstHigh - center)));
				pointY.add(horizontalLineY[5] - h1);
			}

			// Every branch adds exactly one x and one y, which keeps pointList and pointY the same
			// length for drawBrokenLine.
			pointList.add(posX);
		} else if (nowPrice == 0) {
			pointList.add(posX);
			pointY.add(horizontalLineY[5]);
		} else { // s < center
			if (nowPrice == firstLow) {
				pointY.add(horizontalLineY[9]);
			} else if (nowPrice == secondLow) {
				pointY.add(horizontalLineY[7]);
			} else {
				// The distance below the centre is multiplied by the lower half's pixels-per-unit
				// scale and measured down from line 5.
				float sh2 = (int) ((center - nowPrice) * ((horizontalLineY[9] - horizontalLineY[5]) / (center - firstLow)));
				// Example: Y[5] = 100, Y[9] = 180, center 40, firstLow 0 give 2 px per unit, so a
				// value of 25 gives sh2 = 30 and y = 130.
				pointY.add(horizontalLineY[5] + sh2);
			}

			pointList.add(posX);
		}
	}

	/**
	 * 畫折線
	 * 
	 * @param canvas
	 * @param path
	 * @param pointList
	 *            X 座標
	 * @param pointY
	 *            Y 座標
	 */
	protected void drawBrokenLine(Canvas canvas, Path path, ArrayList<Float> pointList, ArrayList<Float> pointY) {
		// The lists are read by matching index, so pointY must hold at least as many entries as
		// pointList. An empty list adds nothing to the path.
		int max = pointList.size();

		for (int i = 0; i < max; i++) {
			if (i == 0) {
				// Segments are appended to the given path, so a path reused without reset would
				// draw its earlier segments again.
				path.moveTo(pointList.get(i), pointY.get(i));
			} else {
				path.lineTo(pointList.get(i), pointY.get(i));
			}
		}

		// The line always uses priceLinePaint, whatever series the caller passes in.
		canvas.drawPath(path, priceLinePaint);

		if (pricePointShow) {
			for (int i = 0; i < max; i++)
				canvas.drawPoint(pointList.get(i), pointY.get(i), priceLinePointPaint);
		}
	}

	/**
	 * 疊加柱狀圖
	 * 
	 * @param index
	 *            資料索引
	 * @param posIndex
	 *            第幾根
	 * @param vol
	 *            數值
	 * @param vStartX
	 *            起始 X
	 * @param eachDataWidth
	 *            每根寬度
	 * @param isVertical
	 *            true 用 J 色，false 用 C 色
	 * @param canvas
	 */
	protected void drawVerticalBar(int index, int posIndex, int vol, float vStartX, float eachDataWidth, boolean isVertical, Canvas canvas) {
		if (!hasVol) {
			return;
		}

		float center = 0.0f;
		float high = 0.0f;
		float high2 = 0.0f;

		// Values above the centre grow upward. Above secondHigh the bar height is vol × (Y5 - Y1)
		// / firstHigh. Example: firstHigh 1000, Y1 = 20, Y5 = 100 and vol 800 give a top of 20 +
		// 200 / 12.5 = 36, so the bar is 64 px tall.
		if (vol > stockData.leftACenter[index]) {
			if (vol > stockData.leftASecondHigh[index]) {
				if (vol == stockData.leftAFirstHigh[index]) {
					if (isVertical) {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[1], vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[5], verticalJDataPaint);
					} else {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[1], vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[5], verticalCDataLinePaint);
					}
				} else {
					if (isVertical) {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[1] + (stockData.leftAFirstHigh[index] - vol) / (stockData.leftAFirstHigh[index] / (horizontalLineY[5] - horizontalLineY[1])), vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[5], verticalJDataPaint);
					} else {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[1] + (stockData.leftAFirstHigh[index] - vol) / (stockData.leftAFirstHigh[index] / (horizontalLineY[5] - horizontalLineY[1])), vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[5], verticalCDataLinePaint);
					}
				}
			} else if (vol == stockData.leftASecondHigh[index]) {
				if (isVertical) {
					canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[3], vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[5], verticalJDataPaint);
				} else {
					canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[3], vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[5], verticalCDataLinePaint);
				}
			} else {
				float diff = (stockData.leftASecondHigh[index] - vol);

				high = stockData.leftASecondHigh[index];

				float diff2 = diff / (high / (horizontalLineY[5] - horizontalLineY[3]));
				if (diff2 == 0) {
					// 高度為 0 時至少畫出一點
					float barGrap2 = (int) UICalculator.getRatioWidth(activity, 1);
					if (isVertical) {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[5] - barGrap2, vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[5], verticalJDataPaint);
					} else {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[5] - barGrap2, vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[5], verticalCDataLinePaint);
					}
				} else {
					if (isVertical) {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[3] + diff2, vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[5], verticalJDataPaint);
					} else {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[3] + diff2, vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[5], verticalCDataLinePaint);
					}
				}
			}
		} else {
			if (vol != 0) {
				if (vol == stockData.leftAFirstLow[index]) {
					if (isVertical) {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[5], vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[9], verticalJDataPaint);
					} else {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[5], vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[9], verticalCDataLinePaint);
					}
				} else if (vol == stockData.leftASecondLow[index]) {
					if (isVertical) {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[5], vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[7], verticalJDataPaint);
					} else {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[5], vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[7], verticalCDataLinePaint);
					}
				} else {
					if (vol > stockData.leftASecondLow[index]) {
						high = stockData.leftASecondLow[index];
						center = horizontalLineY[5];
						high2 = horizontalLineY[7];
					} else {
						high = stockData.leftAFirstLow[index];
						center = horizontalLineY[5];
						high2 = horizontalLineY[9];
					}

					float diff = vol / (high / (high2 - center));
					if (diff == 0) {
						int barGrap2 = (int) UICalculator.getRatioWidth(activity, 1);
						diff = -barGrap2;
					}

					if (isVertical) {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[5], vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[5] + diff, verticalJDataPaint);
					} else {
						canvas.drawRect(vStartX + (posIndex * eachDataWidth), horizontalLineY[5], vStartX + (posIndex * eachDataWidth) + eachDataWidth - dataBarGap, horizontalLineY[5] + diff, verticalCDataLinePaint);
					}
				}
			}
		}
	}

	/**
	 * 重置左邊 text paint
	 */
	protected void resetLeftTextPaint() {
		leftTextPaint.reset();
		leftTextPaint.setAntiAlias(true);
		// Right alignment makes the x passed to drawText the right edge of the label.
		leftTextPaint.setTextAlign(Paint.Align.RIGHT);
		leftTextPaint.setColor(leftTextColor);
		leftTextPaint.setTextSize(leftTextSize);
	}

	/**
	 * 重置右邊 text paint
	 */
	protected void resetRightTextPaint() {
		rightTextPaint.reset();
		rightTextPaint.setAntiAlias(true);
		rightTextPaint.setTextAlign(Paint.Align.RIGHT);
		rightTextPaint.setColor(rightTextColor);
		rightTextPaint.setTextSize(rightTextSize);
	}

	/**
	 * 控制color
	 * 
	 * @param functionId
	 * @param posIndex
	 * @param paint
	 */
	protected void applyLeftTextColor(String functionId, int posIndex, Paint paint) {
		// A null or empty id, or any id outside the four codes, gives the Z06 colour, as do
		// positions above 6. For "B", "C" and "D" every position 0 to 6 uses leftTextColor. For
		// "A", position 0 takes the J bar colour and position 6 the C bar colour (both Z06 in full
		// screen), and positions 1 to 5 take Z06.
		if (functionId != null && !functionId.equals("")) {
			if (posIndex == 0) {
				if (functionId.equals(FUNCTION_ID[0])) {
					if (isFullScreen) {
						paint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						paint.setColor(DEFAULT_VERTICAL_J_DATA_LINE_COLOR);
					}
				} else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(leftTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else if (posIndex == 1) {
				if (functionId.equals(FUNCTION_ID[0])) {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				} else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(leftTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else if (posIndex == 2) {
				if (functionId.equals(FUNCTION_ID[0])) {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}

				else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(leftTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else if (posIndex == 3) {
				if (functionId.equals(FUNCTION_ID[0])) {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}

				else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(leftTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else if (posIndex == 4) {
				if (functionId.equals(FUNCTION_ID[0])) {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}

				else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(leftTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else if (posIndex == 5) {
				if (functionId.equals(FUNCTION_ID[0])) {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				} else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(leftTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else if (posIndex == 6) {
				if (functionId.equals(FUNCTION_ID[0])) {
					if (isFullScreen) {
						paint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						paint.setColor(DEFAULT_VERTICAL_C_DATA_LINE_COLOR);
					}
				} else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(leftTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(leftTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else {
				paint.setColor(SkinUtility.getColor(SkinKey.Z06));
			}
		} else {
			paint.setColor(SkinUtility.getColor(SkinKey.Z06));
		}
	}

	/**
	 * 控制color
	 * 
	 * @param functionId
	 * @param posIndex
	 * @param paint
	 */
	protected void applyRightTextColor(String functionId, int posIndex, Paint paint) {
		// For "A", positions 0 to 6 are white in full screen and rightTextColor otherwise. "B",
		// "C" and "D" always use rightTextColor. Any other id, a null or empty id, or a position
		// above 6 gives Z06.
		if (functionId != null && !functionId.equals("")) {
			if (posIndex == 0) {
				if (functionId.equals(FUNCTION_ID[0])) {
					if (isFullScreen) {
						paint.setColor(Color.WHITE);
					} else {
						paint.setColor(rightTextColor);
					}
				} else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(rightTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else if (posIndex == 1) {
				if (functionId.equals(FUNCTION_ID[0])) {
					if (isFullScreen) {
						paint.setColor(Color.WHITE);
					} else {
						paint.setColor(rightTextColor);
					}
				} else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(rightTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else if (posIndex == 2) {
				if (functionId.equals(FUNCTION_ID[0])) {
					if (isFullScreen) {
						paint.setColor(Color.WHITE);
					} else {
						paint.setColor(rightTextColor);
					}
				} else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(rightTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else if (posIndex == 3) {
				if (functionId.equals(FUNCTION_ID[0])) {
					if (isFullScreen) {
						paint.setColor(Color.WHITE);
					} else {
						paint.setColor(rightTextColor);
					}
				} else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(rightTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else if (posIndex == 4) {
				if (functionId.equals(FUNCTION_ID[0])) {
					if (isFullScreen) {
						paint.setColor(Color.WHITE);
					} else {
						paint.setColor(rightTextColor);
					}
				} else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(rightTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else if (posIndex == 5) {
				if (functionId.equals(FUNCTION_ID[0])) {
					if (isFullScreen) {
						paint.setColor(Color.WHITE);
					} else {
						paint.setColor(rightTextColor);
					}
				} else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(rightTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else if (posIndex == 6) {
				if (functionId.equals(FUNCTION_ID[0])) {
					if (isFullScreen) {
						paint.setColor(Color.WHITE);
					} else {
						paint.setColor(rightTextColor);
					}
				} else if (functionId.equals(FUNCTION_ID[1])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[2])) {
					paint.setColor(rightTextColor);
				} else if (functionId.equals(FUNCTION_ID[3])) {
					paint.setColor(rightTextColor);
				} else {
					paint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
			} else {
				paint.setColor(SkinUtility.getColor(SkinKey.Z06));
			}
		} else {
			paint.setColor(SkinUtility.getColor(SkinKey.Z06));
		}
	}

	/**
	 * Each frame recomputes the geometry from viewWidth, height, the text sizes and the counts,
	 * then calls the hooks. Left and right text hooks run before verticalLineX is refreshed, so
	 * they must not rely on it for the current frame.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float horizontalLineHalfTextSize = 0;
		float eachLineY = 0;
		// The label areas are four text sizes wide each. Example: text size 30 gives 120 px on
		// each side, and with viewWidth 1080 and 19 dividers the spacing is 840 / 20 = 42.
		leftAreaWidth = 4 * leftTextSize;
		rightAreaWidth = 4 * rightTextSize;

		float leftTopTextOffsetY = 0;
		float leftButtomTextOffsetY = 0;

		leftTopTextOffsetY = topBottomMargin;
		leftButtomTextOffsetY = topBottomMargin + leftTextSize;

		// draw data bg
		verticalLineSpacing = (viewWidth - (leftAreaWidth + rightAreaWidth)) / (verticalDivideNum + 1);
		for (int i = 0; i < verticalDivideNum + 1; i++) {
			// Each background stops dataBarGap short of the next column, leaving a visible gap
			// between columns.
			canvas.drawRect(leftAreaWidth + verticalLineSpacing * i, leftTopTextOffsetY, leftAreaWidth + i * verticalLineSpacing + verticalLineSpacing - dataBarGap, height - (leftTopTextOffsetY + leftButtomTextOffsetY), dataBGPaint);
		}

		// initial horizontal line position
		horizontalLineHalfTextSize = leftButtomTextOffsetY + leftTopTextOffsetY;
		eachLineY = (height - horizontalLineHalfTextSize) / (horizontalLineNum + 1);
		for (int i = 0; i < horizontalLineNum + 2; i++) {
			horizontalLineX[i] = leftAreaWidth;
			horizontalLineY[i] = i * eachLineY + leftTopTextOffsetY;
		}

		/**
		 * 畫左邊 text
		 */
		onDrawLeftHorizentalText(canvas);

		/**
		 * 畫右邊 text
		 */
		onDrawRightHorizentalText(canvas);

		// initial vertical line position
		for (int i = 0; i < verticalDivideNum + 2; i++) {
			verticalLineX[i] = i * verticalLineSpacing + leftAreaWidth;
			verticalLineY[i] = height - horizontalLineHalfTextSize;
		}

		/**
		 * 畫垂直資料
		 */
		onDrawVerticalData(canvas);

		/**
		 * 日期
		 */
		if (stockData != null) {
			String str = null;
			// posIndex counts columns left to right while i walks items from verticalDivideNum
			// down to 0, so column p shows item verticalDivideNum - p.
			for (int i = verticalDivideNum, posIndex = 0; i >= 0; i--, posIndex++) {
				try {
					// str is set to "-" before each read, so a failed read shows "-" instead of
					// the previous column's date.
					str = "-";
					str = stockData.item.get(i).date.trim().replaceAll(",", "");
				} catch (Exception e) {
				}

				// A period that matches none of the first three entries is passed index 3.
				if (period == PERIOD[0]) {
					onDrawDate(0, posIndex, i, str, leftAreaWidth, verticalLineSpacing, canvas);
				} else if (period == PERIOD[1]) {
					onDrawDate(1, posIndex, i, str, leftAreaWidth, verticalLineSpacing, canvas);
				} else if (period == PERIOD[2]) {
					onDrawDate(2, posIndex, i, str, leftAreaWidth, verticalLineSpacing, canvas);
				} else {
					onDrawDate(3, posIndex, i, str, leftAreaWidth, verticalLineSpacing, canvas);
				}
			}
		}

		/**
		 * 現價
		 */
		onDrawPrice(canvas);

		/**
		 * 外盤線
		 */
		onDrawOtherBrokenLine(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// These two values are the only size inputs onDraw uses.
		viewWidth = right - left;
		height = bottom - top;
	}

	/**
	 * 設定日期
	 * 
	 * @param size
	 * @param color
	 */
	public void setBottomDateTextSizeAndColor(int size, int color) {
		bottomDateTextSize = size;
		bottomDateColor = color;

		// onDrawDate resets the paint from the stored fields each time, so those fields are what
		// keep the new size and colour.
		bottomDatePaint.setColor(bottomDateColor);
		bottomDatePaint.setTextSize(bottomDateTextSize);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定股票資料
	 * 
	 * @param stockData
	 * @param period
	 */
	public void setContentData(ADLoanStk stockData, int period) {
		this.stockData = stockData;
		this.period = period;

		// setPeriod rebuilds the vertical arrays for period - 1 dividers and posts layout and
		// redraw to the UI thread.
		setPeriod(this.period);
	}

	/**
	 * 設定底色
	 */
	public void setDataBGColor(int color) {
		dataBGColor = color;

		// reset clears the old colour and style, and resetDataBGPaint restores fill style before
		// the new colour is applied.
		resetDataBGPaint();
		dataBGPaint.setColor(dataBGColor);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定 WI線寬跟線色
	 * 
	 * @param lineWidth
	 * @param lineColor
	 */
	public void setWiPriceLineWidthAndColor(int lineWidth, int lineColor) {
		wiLineWidth = lineWidth;
		wiLineColor = lineColor;

		// reset clears the previous width and colour, so both are applied again right after.
		restWiPriceLinePaint();
		wiLinePaint.setColor(wiLineColor);
		wiLinePaint.setStrokeWidth(wiLineWidth);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定 TO線寬跟線色
	 * 
	 * @param lineWidth
	 * @param lineColor
	 */
	public void setToPriceLineWidthAndColor(int lineWidth, int lineColor) {
		toLineWidth = lineWidth;
		toLineColor = lineColor;

		restToPriceLinePaint();
		toLinePaint.setColor(toLineColor);
		toLinePaint.setStrokeWidth(toLineWidth);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定上下的 margin
	 * 
	 * @param margin
	 */
	public void setTopBottomMargin(int margin) {
		// Used as a pixel value without ratio scaling; no redraw is requested, so it applies from
		// the next onDraw.
		topBottomMargin = margin;
	}

	/**
	 * 設定 JI線寬跟線色
	 * 
	 * @param lineWidth
	 * @param lineColor
	 */
	public void setJiPriceLineWidthAndColor(int lineWidth, int lineColor) {
		jiLineWidth = lineWidth;
		jiLineColor = lineColor;

		restJiPriceLinePaint();
		jiLinePaint.setColor(jiLineColor);
		jiLinePaint.setStrokeWidth(jiLineWidth);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 設定現價線寬跟線色
	 * 
	 * @param lineWidth
	 * @param lineColor
	 */
	public void setPriceLineWidthAndColor(int lineWidth, int lineColor) {
		priceLineWidth = lineWidth;
		priceLineColor = lineColor;

		// Only priceLinePaint changes here. The point paints and other-line paints that copied
		// priceLineColor or priceLineWidth in init keep their earlier values.
		restPriceLinePaint();
		priceLinePaint.setColor(priceLineColor);
		priceLinePaint.setStrokeWidth(priceLineWidth);

		this.requestLayout();
		this.postInvalidate();
	}

	/**
	 * 垂直是否顯示
	 * 
	 * @param showVerticalData
	 *            the showVerticalData to set
	 */
	public void setShowVerticalData(boolean showVerticalData) {
		// Stored for subclasses to read; no redraw is requested.
		this.showVerticalData = showVerticalData;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
}
