/*
 * Custom View that paints a ladder of quote levels (five by default, ten when enabled): each row
 * shows a buy volume, buy price, sell price and sell volume, with H/L markers, limit-price
 * backgrounds and a mark on any level equal to the deal price. setItemData parses the STKItem's
 * price and total strings into BigDecimal fields once, and onDraw reads those fields rather than
 * the item. onDraw derives every row height and column edge from the view size, then calls the
 * body, header, buy/sell ratio bar, totals and extra-row helpers in that order, moving the shared
 * nowY cursor down between them. showMode 0 selects the V0 helpers and their own row counts; other
 * modes use the rest. A GestureDetector turns drags and flings into scrollDistance, which shifts
 * the body rows, and turns taps into clickBuy or clickSell calls carrying the tapped level's
 * price.
 */
package com.drateto.trade.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.ScrollerCompat;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Properties;

/**
 * 五檔揭示
 */
public class BestFiveView extends View implements IBestQuote
{
	/**
	 * Log tag for the size values that onDraw prints when debug is true.
	 */
	private static final String TAG = "BestFiveView";

	/**
	 * Marker drawn in a side column when a level price equals the day's high; the glyph width of
	 * this string also sizes that column in onDraw.
	 */
	private static final String HIGH = "H";

	/**
	 * Marker drawn in the same side column when a level price equals the day's low.
	 */
	private static final String LOW = "L";


	/**
	 * Height used for layout; onDraw takes it from measureHeight, so before layout it is an
	 * estimate built from the text size.
	 */
	int height;

	private int width;

	private boolean isFraction;

	/**
	 * Running y cursor shared by the draw helpers: each helper paints starting at nowY, and onDraw
	 * (or drawTopV0 and drawVirtualV0 themselves) moves it down to the next section.
	 */
	private float nowY;

	/**
	 * left, top, right and bottom hold the current price cell; they are set before the cell is
	 * painted and reused right after for the deal-price mark on that same cell.
	 */
	private float left;

	private float top;

	private  float right;

	private float bottom;

	/**
	 * Number of levels drawn and tappable; setShowTenPrice, setItemCount, setItemData and a view
	 * tag of "10" all change it.
	 */
	private int bestCount = 5;

	/**
	 * Receives every touch through onTouchEvent and reports to CustomGesture.
	 */
	private GestureDetector mGesture;

	boolean debug = false;

	/**
	 * Equals scale after each onDraw; multiples of it inset the text and cells from their column
	 * edges.
	 */
	private float padding;

	// 上方買賣 text 大小
	private float topTextSize;

	// 文字大小
	private float textSize;

	/**
	 * Center x that separates the buy half (left) from the sell half (right).
	 */
	private float halfX;

	/**
	 * Width divided by 320, so a 640-pixel-wide view gives 2; bar height, padding and the top
	 * strip scale with it.
	 */
	float scale;

	/**
	 * Extra right inset for text; onDraw sets it to 15 * scale only in showMode 3, otherwise it
	 * keeps its earlier value (0 at first).
	 */
	private float rightPadding;

	/**
	 * Width of the H/L marker column at the left edge: eight paddings plus the measured width of
	 * "H".
	 */
	private float highLowWidth;

	// 上方買賣高度
	private float topHeight;

	// 單列高度
	private float rowHeight;

	// 買賣張數占列高度
	private float bsHeight;

	// 上方vol顏色
	private int volumeColor = Color.YELLOW;

	/**
	 * Kept so the public init can rebuild state and the text helpers can be called; drawTopV0
	 * casts it to Activity.
	 */
	private Context context;

	/**
	 * Raw price strings from the item; they are formatted with FinanceFormat only at draw time.
	 */
	String[] buyPrices;

	/**
	 * Drives fling animation; computeScroll copies its current y into scrollDistance.
	 */
	private ScrollerCompat scrollerCompat;

	String[] buyVolumes;

	String[] sellPrices;

	String[] sellVolumes;

	/**
	 * Parsed form of buyPrices, index for index; any string that fails to parse becomes 0, which
	 * the draw code treats as a level with no quote.
	 */
	BigDecimal[] buyPriceValues;

	BigDecimal[] sellPriceValues;

	/**
	 * Reference price passed to FinanceFormat.getFinanceColor to color ordinary prices.
	 */
	BigDecimal yesterdayClose;

	/**
	 * A level whose price equals this (and is not zero) gets a yellow mark.
	 */
	BigDecimal dealPrice;

	/**
	 * Level prices equal to this get the up-limit background in getBgColor.
	 */
	BigDecimal upLimit;

	/**
	 * Level prices equal to this get the down-limit background in getBgColor.
	 */
	BigDecimal downLimit;

	/**
	 * Compared with each level price to place the HIGH marker.
	 */
	BigDecimal highPrice;

	/**
	 * Compared with each level price to place the LOW marker.
	 */
	BigDecimal lowPrice;

	/**
	 * Buy share of the ratio bar: the red part spans buyTotal / totalVolume of the width.
	 */
	BigDecimal buyTotal;

	BigDecimal sellTotal;

	/**
	 * buyTotal plus sellTotal; null before setItemData and zero when both totals are zero, and
	 * either case paints a single-color bar instead of dividing.
	 */
	BigDecimal totalVolume;

	/**
	 * Comparison constant; compareTo ignores scale, so a parsed "0.00" also counts as zero.
	 */
	BigDecimal zero = new BigDecimal("0");

	/**
	 * Paints the top strip; in any showMode but 0 it carries linearGradient.
	 */
	private Paint shaderPaint;

	private Paint paint;

	private Paint textPaint;

	/**
	 * Reused for text bounds so no Rect is allocated per draw.
	 */
	private Rect rect;

	/**
	 * Layout selector: 0 picks the V0 helpers; 3 also changes the volume color, sets rightPadding
	 * and uses its own tap-to-level mapping; the default is 2.
	 */
	private int showMode = 2;

	/**
	 * Never null after init or setItemData, since both substitute an empty STKItem.
	 */
	private STKItem mItemData;

	/**
	 * When true, the extra row of mItemData.fictitious values is drawn below the totals and the
	 * row-height divisors grow to make room.
	 */
	private boolean isVirtual = true;

	/**
	 * Largest single-level volume on either side, refreshed by setItemData through getMaxVolume.
	 */
	private int maxVolume = 0;

	/**
	 * Entry 0 of mItemData.fictitious parsed as a price (0 on failure); it sets the text color of
	 * that cell.
	 */
	BigDecimal fictitiousFirst;

	/**
	 * Entry 2 of mItemData.fictitious parsed the same way, coloring its cell.
	 */
	BigDecimal fictitiousThird;

	/**
	 * Vertical offset added to every body row; onScroll keeps it within -(rowHeight * 5) to 0, so
	 * ten levels can be moved up by at most five rows.
	 */
	private float scrollDistance = 0;

	private OnBuySellClick onBuySellClick;

	/**
	 * Scratch string reused for every label the helpers draw.
	 */
	private String text;

	/**
	 * When true, ten level rows are laid out and the drag and fling handlers may move the body.
	 */
	private boolean isShowTenPrice = false;

	/**
	 * Label lookup; each getProperty call supplies a default used when the key is absent.
	 */
	private Properties message;

	/**
	 * When true, onDraw stops after the ratio bar and the level rows share the height in five
	 * parts.
	 */
	boolean hideVolumeSection = false;

	/**
	 * In showMode 0, adds a half-row notice line above the header and shifts the body down by that
	 * half row.
	 */
	private boolean isShowTradeTip = false;

	/**
	 * Built on the first draw only, so its 5 * scale height follows the width seen at that draw.
	 */
	private LinearGradient linearGradient;

	public BestFiveView(Context context)
	{
		super(context);
		// Each constructor runs the same private init, so paints, scroller and gesture detector
		// exist before any draw or touch.
		init(context);
	}

	public BestFiveView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public BestFiveView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Builds the objects every draw and touch path needs; the public init calls it again to reset.
	 */
	private void init(Context context)
	{
		this.context = context;
		// Skin color for volume text in showMode 3; other modes use yellow.
		volumeColor = SkinUtility.getColor(SkinKey.A18);
		message = CommonUtility.getMessageProperties(this.context);
		// An empty item lets onDraw run before setItemData without a null item.
		mItemData = new STKItem();
		paint = new Paint();
		textPaint = new Paint();
		shaderPaint = new Paint();
		rect = new Rect();
		new Rect();

		// A new detector is built on each init, bound to a fresh CustomGesture.
		mGesture = new GestureDetector(context, new CustomGesture());
		scrollerCompat = ScrollerCompat.create(context);

	}

	/**
	 * Clears the level arrays and the total so the next draw shows "--" and a single-color ratio
	 * bar, then rebuilds paints and an empty item.
	 */
	public void init()
	{
		// Only acts once a constructor has stored the context.
		if (context != null)
		{
			buyPriceValues = null;
			sellPriceValues = null;
			buyVolumes = null;
			sellVolumes = null;
			buyPrices = null;
			sellPrices = null;
			totalVolume = null;
			init(context);
		}
	}

	public void clearData()
	{
		init();
	}

	@Override
	public void clearUpData() {
		// Interface reset entry; goes through clearData to the public init.
		clearData();
	}

	@Override
	public void setVisible(boolean isShow, boolean onOff) {
		// onOff alone decides visibility: true shows the view, false sets GONE so it takes no
		// layout space.
		if (onOff) {
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	@Override
	public void settingUpData(STKItem item, int cellIndex, int itemCount) {
		// Only the item is used; the cell index and count do not affect this view.
		setItemData(item);
	}

	/**
	 * Uses the laid-out height when there is one; before layout it estimates from the text size
	 * and bestCount.
	 */
	private int measureHeight()
	{
		int result = getHeight();
		if (result <= 0)
		{
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(textSize);

			float textHeight = textPaint.descent() - textPaint.ascent();

			float h = textHeight + getPaddingTop() + getPaddingBottom();

			// The cast applies before the multiply, e.g. text height 20.5 with no padding and 5
			// levels: (int)(20.5 + 10) = 30, times 5 = 150.
			result = (int) (h + 2 * bestCount) * bestCount;
		}
		return result;
	}

	/**
	 * showMode 0 version of the extra section: a blank title row, a row with 買 and 賣 labels over
	 * each half, then a row with the four fictitious values placed in the volume and price
	 * columns.
	 */
	@SuppressLint("RtlHardcoded")
	private void drawVirtualV0(Canvas c) {
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.reset();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xFF665544);
		c.drawRect(0, nowY, width, nowY + rowHeight, paint);

		text = "";
		textPaint.setColor(Color.WHITE);
		DrawTextUtility.drawSimpleText(context, halfX - (halfX / 2), nowY, halfX + (halfX / 2), nowY + rowHeight, c, topTextSize,
				textPaint, text, Gravity.CENTER);
		// Each of the three rows advances nowY itself, so the next row starts below the last.
		nowY += rowHeight;

		RectF rfBR = new RectF();
		rfBR.left = 0;
		rfBR.top = nowY;
		rfBR.right = width / 2;
		rfBR.bottom = nowY + rowHeight;

		RectF rfS = new RectF();
		rfS.left = width / 2;
		rfS.top = nowY;
		rfS.right = width;
		rfS.bottom = nowY + rowHeight;

		paint.setColor(0xFF141414);
		c.drawRect(rfBR, paint);

		paint.setColor(0xFF141414);
		c.drawRect(rfS, paint);

		textPaint.setColor(Color.WHITE);

		text = "買";
		DrawTextUtility.drawSimpleText(context, width / 6, nowY, (width / 2) - (width / 6), nowY + rowHeight, c, topTextSize, textPaint,
				"買", Gravity.CENTER);

		text = "賣";
		DrawTextUtility.drawSimpleText(context, (width / 2) + (width / 6), nowY, width - (width / 6), nowY + rowHeight, c, topTextSize, textPaint,
				"賣", Gravity.CENTER);

		// 3層 顏色灰色背景
		nowY += rowHeight;
		paint.setColor(0xFF131313);
		c.drawRect(0, nowY, width, nowY + rowHeight, paint);

		// Width of one volume or price column: each half minus the H/L column, split in two.
		float halfHalf = (halfX - highLowWidth) / 2;

		textPaint.setColor(Color.WHITE);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Align.RIGHT);

		// Entries 0 and 2 are prices placed in the buy and sell price columns; entries 1 and 3 are
		// volumes placed in the volume columns.
		for (int i = 0; i < 4; i++) {
			try {
				// A value of "0" shows as "--"; an exception from a null or too short array also
				// shows "--".
				if (mItemData.fictitious[i].equals("0")) {
					text = "--";
				} else if (i != 1 && i != 3) {
					text = FinanceFormat.formatPrice(mItemData.marketType, mItemData.fictitious[i]);
				} else {
					text = mItemData.fictitious[i];
				}
			} catch (Exception e) {
				text = "--";
			}

			textPaint.setTextSize(textSize);
			if (i == 1) {
				textPaint.setColor(Color.WHITE);
				DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", halfX - (halfHalf * 2) + padding * 2, nowY,
						halfX - halfHalf - (padding * 2) - rightPadding, nowY + rowHeight, c, textSize, Gravity.RIGHT, textPaint);
			} else if (i == 0) {
				// Color comes from the value parsed in setItemData, compared against yesterday's
				// close.
				textPaint.setColor(getTextColor(fictitiousFirst));
				if (isFraction) {
					DrawTextUtility.drawFraction(c, text, mItemData, (halfX - halfHalf) + padding * 2, nowY, halfHalf - (padding * 2) - rightPadding,
							rowHeight, textSize, textPaint, Gravity.RIGHT);
				} else {
					DrawTextUtility.drawSimpleText(context, halfX - halfHalf + padding * 2, nowY, halfX - (padding * 2) - rightPadding, nowY + rowHeight,
							c, textSize, textPaint, text, Gravity.RIGHT);
				}
			} else if (i == 2) {
				textPaint.setColor(getTextColor(fictitiousThird));
				if (isFraction) {
					DrawTextUtility.drawFraction(c, text, mItemData, halfX + (padding * 2), nowY, halfHalf - rightPadding, rowHeight, textSize,
							textPaint, Gravity.RIGHT);
				} else {
					DrawTextUtility.drawSimpleText(context, (halfX + (padding * 2)), nowY, halfX + halfHalf - (padding * 2) - rightPadding, nowY + rowHeight,
							c, textSize, textPaint, text, Gravity.RIGHT);
				}
			} else if (i == 3) {
				textPaint.setColor(Color.WHITE);
				DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", halfX + halfHalf + padding * 2, nowY,
						halfX + (halfHalf * 2) - (padding * 2), nowY + rowHeight, c, textSize, Gravity.RIGHT, textPaint);
			}
		}
	}

	@SuppressLint("RtlHardcoded")
	private void drawVirtual(Canvas c) {
		paint.reset();
		textPaint.reset();
		paint.setColor(0xFF131313);
		c.drawRect(0, nowY, width, nowY + rowHeight, paint);

		float halfHalf = (halfX - highLowWidth) / 2;

		textPaint.setColor(Color.WHITE);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Align.RIGHT);

		// Entry meanings follow the loop below: 0 and 2 are formatted as prices, 1 and 3 are drawn
		// as given.
		String[] virtualItems = mItemData.fictitious;

		for (int i = 0; i < 4; i++) {
			try {
				if (virtualItems[i].equals("0")) {
					text = "--";
				} else if (i != 1 && i != 3) {
					text = FinanceFormat.formatPrice(mItemData.marketType, virtualItems[i]);
				} else {
					text = virtualItems[i];
				}
			} catch (Exception e) {
				text = "--";
			}
			textPaint.setTextSize(textSize);
			if (i == 1) {
				// Volume entries take the skin color in showMode 3 and yellow otherwise, matching
				// the body volumes.
				textPaint.setColor(showMode == 3 ? volumeColor : Color.YELLOW);
				DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", halfX - (halfHalf * 2) + padding * 2, nowY,
						halfX - halfHalf - (padding * 2) - rightPadding, nowY + rowHeight, c, textSize, Gravity.RIGHT, textPaint);
			} else if (i == 0) {
				textPaint.setColor(getTextColor(fictitiousFirst));
				if (isFraction) {
					DrawTextUtility.drawFraction(c, text, mItemData, (halfX - halfHalf) + padding * 2, nowY, halfHalf - (padding * 2) - rightPadding,
							rowHeight, textSize, textPaint, Gravity.RIGHT);
				} else {
					DrawTextUtility.drawSimpleText(context, halfX - halfHalf + padding * 2, nowY, halfX - (padding * 2) - rightPadding, nowY + rowHeight,
							c, textSize, textPaint, text, Gravity.RIGHT);
				}
			} else if (i == 2) {
				textPaint.setColor(getTextColor(fictitiousThird));
				if (isFraction) {
					DrawTextUtility.drawFraction(c, text, mItemData, halfX + (padding * 2), nowY, halfHalf - rightPadding, rowHeight, textSize, textPaint,
							Gravity.RIGHT);
				} else {
					DrawTextUtility.drawSimpleText(context, (halfX + (padding * 2)), nowY, halfX + halfHalf - (padding * 2) - rightPadding, nowY + rowHeight,
							c, textSize, textPaint, text, Gravity.RIGHT);
				}
			} else if (i == 3) {
				textPaint.setColor(showMode == 3 ? volumeColor : Color.YELLOW);
				DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", halfX + halfHalf + padding * 2, nowY,
						halfX + (halfHalf * 2) - (padding * 2), nowY + rowHeight, c, textSize, Gravity.RIGHT, textPaint);
			}
		}
	}

	/**
	 * Draws one row with the buy total under the buy volume column and the sell total under the
	 * sell volume column; it leaves nowY unchanged, so the caller moves past it.
	 */
	private void drawTotalVolume(Canvas c) {
		paint.reset();
		textPaint.reset();

		if (showMode != 0) {
			paint.setColor(0xFF131313);
		} else {
			paint.setColor(Color.BLACK);
		}
		c.drawRect(0, nowY, width, nowY + rowHeight, paint);

		float halfHalf = (halfX - highLowWidth) / 2;
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Align.RIGHT);
		// The raw buyVolumeTotal string is passed through, not the parsed buyTotal.
		DrawTextUtility.drawTextBySTK(context, mItemData, mItemData.buyVolumeTotal, "TOTAL_VOLUME", (halfX - (halfHalf * 2)) + padding * 2, nowY,
				halfX - halfHalf - (padding * 2) - rightPadding, nowY + rowHeight, c, textSize, Gravity.RIGHT, textPaint);
		DrawTextUtility.drawTextBySTK(context, mItemData, mItemData.sellVolumeTotal, "TOTAL_VOLUME", (halfX + halfHalf) + padding * 2, nowY,
				halfX + (halfHalf * 2) - (padding * 2) - rightPadding, nowY + rowHeight, c, textSize,  Gravity.RIGHT, textPaint);

		// 中間
		if (showMode != 0) {
			text = "";
			DrawTextUtility.drawSimpleText(context, halfX - halfHalf + padding * 2, nowY, halfX + halfHalf - (padding * 2), nowY + rowHeight, c, textSize,
					textPaint, text, Gravity.CENTER);
		}

		// 經典盤且是實盤的 畫一條線
		if (showMode == 0 && !isVirtual) {
			paint.setColor(Color.DKGRAY);
			c.drawRect(0, nowY + rowHeight - 1, width, nowY + rowHeight, paint);
		}
	}

	@SuppressLint("RtlHardcoded")
	private void drawTop(Canvas c) {
		drawTopVL(c);
	}

	@SuppressLint("RtlHardcoded")
	private void drawTopV0(Canvas c) {
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.reset();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.TRANSPARENT);

		if (isShowTradeTip) {
			textPaint.setColor(Color.YELLOW);
			text = message.getProperty("CLASSIC_BEST_FIVE_NOTICE", "★ 點選以下價格數值可自動帶入價格欄位");
			// The notice uses a fixed text size from UICalculator rather than topTextSize, and
			// takes half a row.
			DrawTextUtility.drawSimpleText(context, 0, nowY, width, nowY + (rowHeight / 2), c, UICalculator.getRatioWidth((Activity) context, 10), textPaint,
					text, Gravity.LEFT);
			// Moves the header below the notice; onDraw shifts the body by the same half row.
			nowY += (rowHeight / 2);
		}

		RectF rfB = new RectF();
		rfB.left = 0;
		rfB.top = nowY;
		rfB.right = width / 2;
		rfB.bottom = nowY + topHeight;

		RectF rfS = new RectF();
		rfS.left = width / 2;
		rfS.top = nowY;
		rfS.right = width;
		rfS.bottom = nowY + topHeight;

		paint.setColor(0xFF990000);
		c.drawRect(rfB, paint);

		paint.setColor(0xFF000099);
		c.drawRect(rfS, paint);

		textPaint.setColor(Color.WHITE);
		text = message.getProperty("CLASSIC_BEST_FIVE_BUY", "委  買");
		DrawTextUtility.drawSimpleText(context, width / 6, nowY, (width / 2) - (width / 6), nowY + topHeight, c, topTextSize, textPaint, text,
				Gravity.CENTER);

		text = message.getProperty("CLASSIC_BEST_FIVE_SELL", "委  賣");
		DrawTextUtility.drawSimpleText(context, (width / 2) + (width / 6), nowY, width - (width / 6), nowY + topHeight, c, topTextSize, textPaint, text,
				Gravity.CENTER);
	}

	@SuppressLint("RtlHardcoded")
	private void drawTopVL(Canvas c) {
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.reset();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.TRANSPARENT);

		RectF rfTop = new RectF();
		rfTop.left = 0;
		rfTop.top = nowY;
		rfTop.right = width;
		rfTop.bottom = nowY + topHeight;

		paint.setColor(0xFF1F1F1F);
		c.drawRoundRect(rfTop, 5, 5, paint);

		textPaint.setColor(0xFFA9A9A9);
		text = message.getProperty("BEST_FIVE_BUY", "");
		DrawTextUtility.drawSimpleText(context, 0, padding, width / 10 - padding * 4, topHeight, c, topTextSize, textPaint, text,
				Gravity.RIGHT);

		text = message.getProperty("BEST_FIVE_SELL", "");
		DrawTextUtility.drawSimpleText(context, width - width / 10, padding, width - 4 * padding, topHeight, c, topTextSize, textPaint, text,
				Gravity.LEFT);

		textPaint.setColor(volumeColor);
	}

	/**
	 * Ratio bar of height bsHeight: red for the buy share from the left, another color for the
	 * rest.
	 */
	private void drawBuySellBar(Canvas c) {
		paint.reset();
		if (totalVolume == null || totalVolume.compareTo(zero) == 0) {
			paint.setColor(0xFF9D9E9D);
			c.drawRect(0, nowY, width, nowY + bsHeight, paint);
		} else {
			// Share is floored to two decimals, e.g. buy 1 and sell 2 give 0.33, so on a 320-wide
			// view the split lands at 105.6.
			float lineX = buyTotal.divide(totalVolume, 2, RoundingMode.FLOOR).floatValue() * width;

			paint.setColor(Color.RED);
			c.drawRect(0, nowY, lineX, nowY + bsHeight, paint);

			paint.setColor(0xFF00661A);
			c.drawRect(lineX, nowY, width, nowY + bsHeight, paint);
		}
	}

	/**
	 * Same ratio bar for showMode 0, drawn twice as tall to match the cursor step in onDraw.
	 */
	private void drawBuySellBarV0(Canvas c) {
		paint.reset();
		if (totalVolume == null || totalVolume.compareTo(zero) == 0) {
			paint.setColor(0xFF9D9E9D);
			c.drawRect(0, nowY, width, nowY + bsHeight * 2, paint);
		} else {
			float lineX = buyTotal.divide(totalVolume, 2, RoundingMode.FLOOR).floatValue() * width;

			paint.setColor(Color.RED);
			c.drawRect(0, nowY, lineX, nowY + bsHeight * 2, paint);

			paint.setColor(Color.GREEN);
			c.drawRect(lineX, nowY, width, nowY + bsHeight * 2, paint);
		}
	}

	/**
	 * Paints bestCount level rows starting at nowY, each shifted by scrollDistance; rows scrolled
	 * above nowY are later covered by the header, which onDraw paints afterwards.
	 */
	private void drawBody(Canvas c) {
		float py;
		paint.reset();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		for (int i = 0; i < bestCount; i++) {
			// py is the bottom edge of row i, e.g. nowY 40, rowHeight 40, scrollDistance -80, i 3:
			// 40 + 120 + 40 - 80 = 120.
			py = nowY + ((float) i * rowHeight) + rowHeight + scrollDistance;

				// Alternating row fills separate adjacent levels.
				paint.setColor(i % 2 == 1 ? 0xFF191919 : 0xFF131313);
				c.drawRect(0, nowY + (rowHeight * i) + scrollDistance, width, nowY + (rowHeight * (i + 1)) + scrollDistance, paint);

				textPaint.setColor(showMode == 3 ? volumeColor : Color.YELLOW);
				textPaint.setTextSize(textSize);

				// Missing arrays or levels beyond the array length show "--" rather than failing.
				if (buyVolumes != null && buyVolumes.length > i) {
					text = buyVolumes[i];
				} else {
					text = "--";
				}

				// With width 320, scale 1 and an "H" 8 wide: highLowWidth 16, halfX 160, halfHalf
				// 72, so buy volume spans 18 to 86, buy price 90 to 158, sell price 162 to 230,
				// sell volume 234 to 302, minus rightPadding on the right edges.
				float halfHalf = (halfX - highLowWidth) / 2;

				textPaint.setTextAlign(Align.RIGHT);
				textPaint.getTextBounds(text, 0, text.length(), rect);
				DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", (highLowWidth) + padding * 2, py - rowHeight + (padding * 2), halfX
						- halfHalf - (padding * 2) - rightPadding, py - (padding * 2), c, textSize, Gravity.CENTER, textPaint);

				textPaint.setTextSize(textSize);
				if (sellVolumes != null && sellVolumes.length > i) {
					text = sellVolumes[i];
				} else {
					text = "--";
				}

				textPaint.getTextBounds(text, 0, text.length(), rect);
				DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", (halfX + halfHalf) + padding * 2,
						py - rowHeight + (padding * 2), halfX + (halfHalf * 2) - (padding * 2) - rightPadding, py - (padding * 2), c, textSize, Gravity.CENTER,
						textPaint);

				// A zero price means no quote, so no marker is drawn even when the high or low is
				// also zero.
				if (buyPriceValues != null && buyPriceValues.length > i) {
					if (buyPriceValues[i].compareTo(zero) != 0) {
						textPaint.setTextAlign(Align.LEFT);
						// A price equal to both high and low gets only the HIGH marker, since that
						// test comes first.
						if (buyPriceValues[i].compareTo(highPrice) == 0) {
							textPaint.setColor(Color.RED);
							DrawTextUtility.drawSimpleText(context, (padding * 2), py - rowHeight + (padding * 2), highLowWidth - (padding * 2), py
									- (padding * 2), c, textSize, textPaint, HIGH, Gravity.CENTER);
						} else if (buyPriceValues[i].compareTo(lowPrice) == 0) {
							textPaint.setColor(Color.GREEN);
							DrawTextUtility.drawSimpleText(context, (padding * 2), py - rowHeight + (padding * 2), highLowWidth - (padding * 2), py
									- (padding * 2), c, textSize, textPaint, LOW, Gravity.CENTER);
						}
					}
				}

				textPaint.setTextSize(textSize);
				if (sellPriceValues != null && sellPriceValues.length > i) {
					if (sellPriceValues[i].compareTo(zero) != 0) {
						textPaint.setTextAlign(Align.RIGHT);
						if (sellPriceValues[i].compareTo(highPrice) == 0) {
							textPaint.setColor(Color.RED);
							DrawTextUtility.drawSimpleText(context, halfX + halfHalf * 2, py - rowHeight + (padding * 2), width - (padding * 2), py
									- (padding * 2), c, textSize, textPaint, HIGH, Gravity.CENTER);
						} else if (sellPriceValues[i].compareTo(lowPrice) == 0) {
							textPaint.setColor(Color.GREEN);
							DrawTextUtility.drawSimpleText(context, halfX + halfHalf * 2, py - rowHeight + (padding * 2), width - (padding * 2), py
									- (padding * 2), c, textSize, textPaint, LOW, Gravity.CENTER);
						}
					}
				}

				textPaint.setTextSize(textSize);
				textPaint.setTextAlign(Align.RIGHT);

				// 買價
				if (buyPrices != null && buyPrices.length > i) {
					text = FinanceFormat.formatPrice(mItemData.marketType, buyPrices[i]);
				} else {
					text = "--";
				}
				// The cell background comes from getBgColor, so only limit prices get a visible
				// fill.
				if (buyPriceValues != null && buyPriceValues.length > i) {
					paint.setColor(getBgColor(buyPriceValues[i]));
					textPaint.setColor(getTextColor(buyPriceValues[i]));
				} else {
					paint.setColor(Color.TRANSPARENT);
					textPaint.setColor(Color.WHITE);
				}
				left = (halfX - halfHalf) + padding * 2;
				top = py - rowHeight + (padding * 2);
				right = halfX - (padding * 2);
				bottom = py - (padding * 2);
				c.drawRect(left, top, right, bottom, paint);

				if (isFraction) {
					DrawTextUtility.drawFraction(c, text, mItemData, left, top, right - left - rightPadding, bottom - top, textSize, textPaint, Gravity.RIGHT);
				} else {
					DrawTextUtility.drawSimpleText(context, left, top, right - rightPadding, bottom, c, textSize, textPaint, text, Gravity.CENTER);
				}

				textPaint.setTextSize(textSize);
				if (buyPriceValues != null && buyPriceValues.length > i) {
					// A level at the last deal price gets a yellow bar of height padding * 2 under
					// its price cell; the zero check keeps empty levels unmarked when no deal
					// price parsed.
					if (buyPriceValues[i].compareTo(dealPrice) == 0) {
						if (buyPriceValues[i].compareTo(BigDecimal.ZERO) != 0) {
							paint.setColor(Color.YELLOW);
							c.drawRect(left, bottom, right, bottom + (padding * 2), paint);
						}
					}
				}

				// 賣價
				if (sellPrices != null && sellPrices.length > i) {
					text = FinanceFormat.formatPrice(mItemData.marketType, sellPrices[i]);
				} else {
					text = "--";
				}
				if (sellPriceValues != null && sellPriceValues.length > i) {
					paint.setColor(getBgColor(sellPriceValues[i]));
					textPaint.setColor(getTextColor(sellPriceValues[i]));
				} else {
					paint.setColor(Color.TRANSPARENT);
					textPaint.setColor(Color.WHITE);
				}
				// Sell price cell sits just right of the center line, mirroring the buy cell.
				left = (halfX + (padding * 2));
				top = py - rowHeight + (padding * 2);
				right = (halfX + halfHalf) - (padding * 2);
				bottom = py - (padding * 2);
				c.drawRect(left, top, right, bottom, paint);

				if (isFraction) {
					DrawTextUtility.drawFraction(c, text, mItemData, left, top, right - left - rightPadding, bottom - top, textSize, textPaint, Gravity.RIGHT);
				} else {
					DrawTextUtility.drawSimpleText(context, left, top, right - rightPadding, bottom, c, textSize, textPaint, text, Gravity.CENTER);
				}

				textPaint.setTextSize(textSize);
				if (sellPriceValues != null && sellPriceValues.length > i) {
					if (sellPriceValues[i].compareTo(dealPrice) == 0) {
						if (sellPriceValues[i].compareTo(BigDecimal.ZERO) != 0) {
							paint.setColor(Color.YELLOW);
							c.drawRect(left, bottom, right, bottom + (padding * 2), paint);
						}
					}
				}
		}
	}

	/**
	 * showMode 0 body: same columns and markers as drawBody, but with plain fills, grey separators
	 * and an outline instead of a bar for the deal price.
	 */
	private void drawBodyV0(Canvas c) {
		for (int i = 0; i < bestCount; i++) {
			paint.reset();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.reset();
			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			float py = nowY + ((float) i * rowHeight) + rowHeight + scrollDistance;
			paint.setColor(0xFF000000);
			c.drawRect(0, nowY + (rowHeight * i) + scrollDistance, width, nowY + (rowHeight * (i + 1)) + scrollDistance, paint);

			// The separator is drawn under every row but the last, so the ratio bar below meets
			// the last row directly.
			if (i != bestCount - 1) {
				paint.reset();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setColor(Color.GRAY);
				c.drawRect(0, py - 1, width, py, paint);
			}

			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(textSize);

			if (buyVolumes != null && buyVolumes.length > i) {
				text = buyVolumes[i];
			} else {
				text = "--";
			}

			float halfHalf = (halfX - highLowWidth) / 2;
			textPaint.setTextAlign(Align.RIGHT);
			DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", highLowWidth + padding * 2, py - rowHeight + (padding * 2), halfX
					- halfHalf - (padding * 2) - rightPadding, py - (padding * 2), c, textSize, Gravity.CENTER, textPaint);

			textPaint.setTextSize(textSize);
			if (sellVolumes != null && sellVolumes.length > i) {
				text = sellVolumes[i];
			} else {
				text = "--";
			}
			DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", (halfX + halfHalf) + padding * 2, py - rowHeight + (padding * 2),
					halfX + (halfHalf * 2) - (padding * 2) - rightPadding, py - (padding * 2), c, textSize, Gravity.CENTER, textPaint);

			if (buyPriceValues != null && buyPriceValues.length > i) {
				if (buyPriceValues[i].compareTo(zero) != 0) {
					textPaint.setTextAlign(Align.LEFT);
					if (buyPriceValues[i].compareTo(highPrice) == 0) {
						textPaint.setColor(Color.RED);
						DrawTextUtility.drawSimpleText(context, (padding * 2), py - rowHeight + (padding * 2), highLowWidth - (padding * 2), py
								- (padding * 2), c, textSize, textPaint, HIGH, Gravity.CENTER);
					} else if (buyPriceValues[i].compareTo(lowPrice) == 0) {
						textPaint.setColor(Color.GREEN);
						DrawTextUtility.drawSimpleText(context, (padding * 2), py - rowHeight + (padding * 2), highLowWidth - (padding * 2), py
								- (padding * 2), c, textSize, textPaint, LOW, Gravity.CENTER);
					}
				}
			}

			textPaint.setTextSize(textSize);
			if (sellPriceValues != null && sellPriceValues.length > i) {
				if (sellPriceValues[i].compareTo(zero) != 0) {
					textPaint.setTextAlign(Align.RIGHT);
					if (sellPriceValues[i].compareTo(highPrice) == 0) {
						textPaint.setColor(Color.RED);
						DrawTextUtility.drawSimpleText(context, halfX + halfHalf * 2, py - rowHeight + (padding * 2), width - (padding * 2), py
								- (padding * 2), c, textSize, textPaint, HIGH, Gravity.CENTER);
					} else if (sellPriceValues[i].compareTo(lowPrice) == 0) {
						textPaint.setColor(Color.GREEN);
						DrawTextUtility.drawSimpleText(context, halfX + halfHalf * 2, py - rowHeight + (padding * 2), width - (padding * 2), py
								- (padding * 2), c, textSize, textPaint, LOW, Gravity.CENTER);
					}
				}
			}

			textPaint.setTextSize(textSize);
			textPaint.setTextAlign(Align.RIGHT);

			// 買價
			if (buyPrices != null && buyPrices.length > i) {
				text = FinanceFormat.formatPrice(mItemData.marketType, buyPrices[i]);
			} else {
				text = "--";
			}

			// The paint is reset before each cell because the deal-price outline below switches it
			// to STROKE.
			paint.reset();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.BLACK);
			if (buyPriceValues != null && buyPriceValues.length > i) {
				textPaint.setColor(getTextColor(buyPriceValues[i]));
			} else {
				textPaint.setColor(Color.WHITE);
			}
			left = (halfX - halfHalf) + padding * 2;
			top = py - rowHeight + (padding * 2);
			right = halfX - (padding * 2);
			bottom = py - (padding * 2);
			if (isFraction) {
				DrawTextUtility.drawFraction(c, text, mItemData, left, top, right - left - rightPadding, bottom - top, textSize, textPaint, Gravity.RIGHT);
			} else {
				DrawTextUtility.drawSimpleText(context, left, top, right - rightPadding, bottom, c, textSize, textPaint, text, Gravity.CENTER);
			}

			textPaint.setTextSize(textSize);
			if (buyPriceValues != null && buyPriceValues.length > i) {
				if (buyPriceValues[i].compareTo(dealPrice) == 0) {
					if (buyPriceValues[i].compareTo(BigDecimal.ZERO) != 0) {
						paint.reset();
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(3f);
						paint.setColor(Color.YELLOW);
						// The outline is inset 3 pixels from the row edges and follows the price
						// cell's left and right.
						c.drawRect(left, py - rowHeight + 3, right, py - 3, paint);
					}
				}
			}

			paint.reset();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (sellPrices != null && sellPrices.length > i) {
				text = FinanceFormat.formatPrice(mItemData.marketType, sellPrices[i]);
			} else {
				text = "--";
			}
			paint.setColor(Color.BLACK);
			if (sellPriceValues != null && sellPriceValues.length > i) {
				textPaint.setColor(getTextColor(sellPriceValues[i]));
			} else {
				textPaint.setColor(Color.WHITE);
			}
			left = (halfX + (padding * 2));
			top = py - rowHeight + (padding * 2);
			right = (halfX + halfHalf) - (padding * 2);
			bottom = py - (padding * 2);
			if (isFraction) {
				DrawTextUtility.drawFraction(c, text, mItemData, left, top, right - left - rightPadding, bottom - top, textSize, textPaint, Gravity.RIGHT);
			} else {
				DrawTextUtility.drawSimpleText(context, left, top, right - rightPadding, bottom, c, textSize, textPaint, text, Gravity.CENTER);
			}

			textPaint.setTextSize(textSize);
			if (sellPriceValues != null && sellPriceValues.length > i) {
				if (sellPriceValues[i].compareTo(dealPrice) == 0) {
					if (sellPriceValues[i].compareTo(BigDecimal.ZERO) != 0) {
						paint.reset();
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(3f);
						paint.setColor(Color.YELLOW);
						c.drawRect(left, py - rowHeight + 3, right, py - 3, paint);
					}
				}
			}
		}
	}

	/**
	 * Order matters: zero is checked first so an empty level is never colored even if a limit
	 * failed to parse and also became zero.
	 */
	private int getBgColor(BigDecimal currentPrice) {
		int result = 0x00000000;
		if (currentPrice.compareTo(zero) == 0) {
			result = 0x00000000; // 無報價
		} else if (currentPrice.compareTo(upLimit) == 0) {
			result = 0xFF930000; // 漲停板
		} else if (currentPrice.compareTo(downLimit) == 0) {
			result = 0xFF007500; // 跌停板
		}
		return result;
	}

	/**
	 * Null, zero and limit prices all stay white; other prices get the rise or fall color from
	 * FinanceFormat relative to yesterdayClose, which setItemData must have set.
	 */
	private int getTextColor(BigDecimal currentPrice) {
		int result = Color.WHITE;

		if (currentPrice == null) {
			result = Color.WHITE;
		} else if (currentPrice.compareTo(zero) == 0) {
			result = Color.WHITE; // 無報價
		} else if (currentPrice.compareTo(upLimit) == 0) {
			result = Color.WHITE; // 漲停板
		} else if (currentPrice.compareTo(downLimit) == 0) {
			result = Color.WHITE; // 跌停板
		} else {
			result = FinanceFormat.getFinanceColor(yesterdayClose.doubleValue(), currentPrice.doubleValue());// 一般走勢
		}

		return result;
	}

	/**
	 * Largest integer volume across both sides' volume arrays, starting from each array's last
	 * entry; a non-numeric entry throws NumberFormatException, which setItemData turns into 0.
	 */
	private void getMaxVolume() {
		int max1 = Integer.parseInt(mItemData.buyVolume5[mItemData.buyVolume5.length - 1]);

		for (int i = 0; i < mItemData.buyVolume5.length; i++) {
			int value = Integer.parseInt(mItemData.buyVolume5[i]);
			if (value > max1) {
				max1 = value;
			}
		}

		maxVolume = max1;

		int max2 = Integer.parseInt(mItemData.sellVolume5[mItemData.sellVolume5.length - 1]);

		for (int i = 0; i < mItemData.sellVolume5.length; i++) {
			int value = Integer.parseInt(mItemData.sellVolume5[i]);
			if (value > max2) {
				max2 = value;
			}
		}

		if (maxVolume < max2) {
			maxVolume = max2;
		}
	}

	/**
	 * True only when the item's marketType is "10"; onDraw then draws prices with drawFraction
	 * instead of plain text.
	 */
	public boolean isShowFraction(STKItem itemData) {
		if (itemData != null && itemData.marketType != null) {
			if (itemData.marketType.equals("10")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@SuppressLint("RtlHardcoded")
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Each draw recomputes all sizes from the current width and height, so the layout follows
		// resizes without extra state.
		super.onDraw(canvas);

		try {
			isFraction = isShowFraction(mItemData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 固定是十檔的
		if (getTag() != null && getTag().toString().equals("10")) {
			bestCount = 10;
		}

		width = getWidth();
		height = measureHeight();

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		shaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		if (showMode != 0) {
			paint.setColor(0xFF1F1F1F);
			shaderPaint.setColor(0xFF1F1F1F);

		}else {
			paint.setColor(Color.BLACK);
			shaderPaint.setColor(Color.BLACK);
		}

		//是否__顯示10檔
		if (isShowTenPrice) {
			canvas.drawRect(0, 0, width, height, paint);
		}else {
			canvas.drawRect(0, 0, width, height, paint);
		}

		// Integer division first, so an odd width like 321 gives 160.
		halfX = (float) (width / 2);

		scale = (float) width / 320;

		if (showMode == 3) {
			rightPadding = 15 * scale;
		}

		// Gradient spans the top 5 * scale pixels and is applied only outside showMode 0.
		if (linearGradient == null) {
			linearGradient = new LinearGradient(0, 0, 0, 5 * scale, new int[] { 0xFF202020, 0xFF2D2D2D, 0xFF202020 }, new float[] { 0, 0.5f, 1 },
					Shader.TileMode.CLAMP);
		}

		if (showMode != 0) {
			shaderPaint.setShader(linearGradient);
		}

		canvas.drawRect(0, 0, width, 5 * scale, shaderPaint);

		if (debug) {
			Log.i(TAG, "Width:" + width);
			Log.i(TAG, "Height:" + height);
			Log.i(TAG, "Scale:" + scale);
			Log.i(TAG, "TextSize:" + textSize);
		}

		bsHeight = 2 * scale;
		padding = scale;

		if (isVirtual) {
			if (showMode == 0) {
				if (bestCount == 5) {
					if (isShowTradeTip) {
						// In showMode 0 the header equals one row; e.g. height 600 with five
						// levels, virtual and no notice gives rowHeight 50.
						rowHeight = height / 12.5f;
					} else {
						rowHeight = height / 12f;
					}
				} else {
					if (isShowTradeTip) {
						rowHeight = height / 17.5f;
					} else {
						rowHeight = height / 17f;
					}
				}
				topHeight = rowHeight;
			} else {
				if (hideVolumeSection) {
					// With the volume section hidden, the five-part split leaves room only for the
					// header, bar and level rows.
					rowHeight = ((height - bsHeight - topHeight)) / 5;
				} else {
					// For five levels the 7 parts are the five level rows plus the totals row and
					// the extra row, e.g. width 320, header 40, height 352: (352 - 2 - 40) / 7 ≈
					// 44.3.
					int high = 7;

					if (isShowTenPrice) {
						high = 13;
					}
					rowHeight = ((height - bsHeight - topHeight)) / high;
				}
			}
		} else {
			if (showMode == 0) {
				if (bestCount == 5) {
					if (isShowTradeTip) {
						rowHeight = height / 9.5f;

					} else {
						rowHeight = height / 9f;
					}
				} else {
					if (isShowTradeTip) {
						rowHeight = height / 14.5f;

					} else {
						rowHeight = height / 14f;
					}
				}
				topHeight = rowHeight;

			} else {
				if (hideVolumeSection) {
					rowHeight = ((height - bsHeight - topHeight)) / 5;
				} else {
					// Without the extra row, five levels need six parts: five rows plus the totals
					// row.
					int high = 6;
					if (isShowTenPrice) {
						high = 11;
					}

					rowHeight = ((height - bsHeight - topHeight)) / (high);
				}
			}
		}

		if (debug) {
			Log.i(TAG, "RowHeight:" + rowHeight);
			Log.i(TAG, "BsHeight:" + bsHeight);
			Log.i(TAG, "TopHeight:" + topHeight);
		}

		textPaint.setTextSize(textSize);
		textPaint.getTextBounds(HIGH, 0, 1, rect);
		// Measured at the current text size, so the marker column widens with larger text.
		highLowWidth = padding * 8 + (float) rect.width();

		// The body starts below the header; the header itself is painted after the body.
		nowY = topHeight;

		if (showMode == 0) {
			if (isShowTradeTip) {
				nowY = nowY + rowHeight / 2;
			}
			drawBodyV0(canvas);
		} else {
			drawBody(canvas);
		}

		// Cursor returns to the top for the header, then steps past it and the rows to reach the
		// bar.
		nowY = 0;

		if (showMode == 0) {
			drawTopV0(canvas);
		} else {
			drawTop(canvas);
		}

		if (showMode == 0) {
			if (bestCount == 5) {
				// Six rows cover the header and five levels, or eleven for ten; a notice line has
				// already added its half row inside drawTopV0.
				nowY += rowHeight * 6;
			} else {
				nowY += rowHeight * 11;
			}

			drawBuySellBarV0(canvas);
		} else {
			float sum = rowHeight * 5;
			//是否_顯示10檔
			if (isShowTenPrice) {
				sum =rowHeight*10;
			}

			// The bar sits right under the unscrolled body: header plus five or ten rows.
			nowY = nowY + topHeight +sum;
			drawBuySellBar(canvas);
		}

		// Steps past the bar, whose height is doubled in showMode 0.
		nowY += showMode == 0 ? bsHeight * 2 : bsHeight;

		if (!hideVolumeSection) {
			drawTotalVolume(canvas);
		} else {
			return;
		}

		if (isVirtual) {
			// drawTotalVolume does not move the cursor, so this step places the extra row below
			// the totals.
			nowY += rowHeight;

			if (showMode == 0) {
				drawVirtualV0(canvas);
			} else {
				drawVirtual(canvas);
			}

		}

		// 黑色分隔線
		paint.reset();
		paint.setColor(Color.BLACK);
		//經典盤模式的時候 不畫下方線段
		if (showMode != 0) {
			// A one-pixel line under the header and a vertical line at halfX through the level
			// rows separate buy and sell.
			canvas.drawRect(0, topHeight, width, topHeight + 1, paint);

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(2 * scale);
			float sum = rowHeight * 5;
			//是否_顯示10檔
			if (isShowTenPrice) {
				sum =rowHeight*10;
			}

			canvas.drawLine(halfX, 0, halfX, topHeight+sum, paint);
		}
	}

	// Gesture Detection
	private class CustomGesture extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * Last finger y seen, so each scroll step adds only the movement since the previous event.
		 */
		private float y;
		/**
		 * Scrolling and flinging act only when this and isShowTenPrice are both true.
		 */
		private boolean canScroll = false;

		@Override
		public boolean onDown(MotionEvent event) {
			// Returning false from onDown makes onTouchEvent return false for the down event, so
			// the rest of that gesture is not delivered to this view.
			if (scrollerCompat.isOverScrolled()) {
				return false;
			}

			// A new touch stops any running fling at its current offset.
			scrollerCompat.abortAnimation();
			y = event.getY();

			float sum = rowHeight * 5;
			//是否_顯示10檔
			if (isShowTenPrice) {
				sum =rowHeight*10;
			}

			// Only touches inside the unscrolled level rows are accepted, which lets scrolls and
			// taps follow.
			if (y > topHeight && y < topHeight + sum) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (canScroll&&isShowTenPrice) {
				// Fling runs on y only, from the current offset, bounded to the same -(rowHeight *
				// 5) to 0 range as onScroll with 50 pixels of overscroll; velocity is cut to two
				// thirds.
				scrollerCompat.fling(0, (int) scrollDistance, (int) velocityX, (int) velocityY * 2 / 3, 0, 0, (int) -(rowHeight * 5), 0, 0, 50);
				invalidate();
				return true;
			} else {
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (canScroll&&isShowTenPrice) {
				// Moving the finger down raises scrollDistance; the clamp keeps it between zero
				// and five rows up, e.g. rowHeight 40 allows -200 to 0.
				scrollDistance = scrollDistance + (e2.getY() - y);

				if (scrollDistance > 0) {
					scrollDistance = 0;
				} else if (scrollDistance < -(rowHeight * 5)) {
					scrollDistance = -(rowHeight * 5);
				}
				y = e2.getY();
				invalidate();
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// 如果沒有設onBuySellClick 不做動作
			if (onBuySellClick != null) {
				float x = e.getX(0);
				float y = e.getY(0);

				// showMode 3 maps taps by unscrolled row: the row under the header is level 0 and
				// each following row is the next level, left half buy, right half sell.
				if (showMode == 3) {
					if (x >= 0 && x <= width) {
						if (y >= topHeight && y < topHeight + rowHeight) {
							if (x < width / 2) {
								// A null or too short price array makes the index throw, and the
								// listener then gets a null price.
								try {
									onBuySellClick.clickBuy(mItemData, 0, buyPrices[0]);
								} catch (Exception e1) {
									onBuySellClick.clickBuy(mItemData, 0, null);
								}
							} else {
								try {
									onBuySellClick.clickSell(mItemData, 0, sellPrices[0]);
								} catch (Exception e1) {
									onBuySellClick.clickSell(mItemData, 0, null);
								}
							}
						} else {

							for (int i = 0; i < bestCount - 1; i++) {
								if (x >= 0 && x <= width && y >= topHeight + rowHeight * (i + 1) && y < topHeight + rowHeight * (i + 2)) {
									if (x < width / 2) {
										try {
											onBuySellClick.clickBuy(mItemData, i + 1, buyPrices[i + 1]);
										} catch (Exception e1) {
											onBuySellClick.clickBuy(mItemData, i + 1, null);
										}
									} else {
										try {
											onBuySellClick.clickSell(mItemData, i + 1, sellPrices[i + 1]);
										} catch (Exception e1) {
											onBuySellClick.clickSell(mItemData, i + 1, null);
										}
									}
								}
							}
						}
					}
				} else {
					// Row slots are rebuilt from scrollDistance, so a tap maps to the level
					// currently drawn there.
					float[] upNowY = new float[bestCount]; // 上面的y
					float[] downNowY = new float[bestCount]; // 下面的y
					upNowY[0] = scrollDistance;
					downNowY[0] = upNowY[0] + rowHeight;

					for (int i = 1; i < bestCount; i++) {
						upNowY[i] = downNowY[i - 1];
						downNowY[i] = upNowY[i] + rowHeight;
					}

					// Only taps inside the row slots below the header count, one slot per level.
					// Scrolling decides which levels are inside that window.
					if (x >= 0 && x <= width && y >= topHeight && y < topHeight + rowHeight * bestCount) {
						float touchY = y - topHeight;

						int row = -1;
						// 判斷點在哪一檔上面
						for (int i = 0; i < bestCount; i++) {
							// E.g. rowHeight 40, scrollDistance -80, a tap 50 below the header
							// lands in slot 3, since 40 <= 50 < 80.
							if (touchY >= upNowY[i] && touchY < downNowY[i]) {
								row = i;
								break;
							}
						}

						// A tap below every shifted slot matches no row and calls nothing.
						if (row >= 0) {
							if (x < width / 2) {
								try {
									onBuySellClick.clickBuy(mItemData, 0, buyPrices[row]);
								} catch (Exception e1) {
									onBuySellClick.clickBuy(mItemData, 0, null);
								}
							} else {
								try {
									onBuySellClick.clickSell(mItemData, 0, sellPrices[row]);
								} catch (Exception e1) {
									onBuySellClick.clickSell(mItemData, 0, null);
								}
							}
						}
						return true;
					}
				}
			}

			// Taps are consumed even when no listener is set or no row matched.
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// All touch handling goes through the detector; its result decides whether later events of
		// the gesture arrive.
		return mGesture.onTouchEvent(event);
	}

	/**
	 * 設定經典五檔高度
	 *
	 * @param topHeight
	 */
	public void setTopHeight(float topHeight)
	{
		// Used as the header height only outside showMode 0; in showMode 0 onDraw overwrites it
		// with rowHeight.
		this.topHeight = topHeight;
	}

	@Override
	public void computeScroll() {
		// Called during drawing; while a fling runs, each frame copies its y into scrollDistance
		// and requests another draw.
		if (scrollerCompat != null && scrollerCompat.computeScrollOffset()) {
			scrollDistance = (float) scrollerCompat.getCurrY();
			invalidate();
		}
	}

	public void setTextSize(float textSize)
	{
		// Used for all level and total text and for measuring the H/L column; it stays 0 until
		// set.
		this.textSize = textSize;
	}

	public void setTopTextSize(float topTextSize)
	{
		// Used for the header labels.
		this.topTextSize = topTextSize;
	}

	public void setShowTenPrice(boolean isShowTenPrice)
	{
		this.isShowTenPrice = isShowTenPrice;
		// Sets the level count to match: 10 when true, 5 when false.
		bestCount = isShowTenPrice == true ? 10 : 5;
	}

	public void setItemCount(int itemCount)
	{
		// Zero or negative counts are ignored and bestCount keeps its value.
		if (itemCount <= 0)
		{
			return;
		}

		bestCount = itemCount;
	}

	/**
	 * Copies the item's arrays and parses each price string once, so onDraw compares BigDecimal
	 * values instead of strings.
	 */
	public void setItemData(STKItem item)
	{

		if (item != null) {
			mItemData = item;
		} else {
			mItemData = new STKItem();
		}

		// When CommonUtility reports ten prices, bestCount becomes 10; otherwise bestCount keeps
		// its current value.
		isShowTenPrice = CommonUtility.isShowTenPrice(getContext(), mItemData.marketType, mItemData.type);
		if (isShowTenPrice) {
			bestCount = 10;
		}

		buyPrices = mItemData.buyPrice5;

		if (buyPrices == null) {
			buyPriceValues = null;
		} else {
			buyPriceValues = new BigDecimal[buyPrices.length];

			for (int i = 0; i < buyPrices.length; i++) {
				try {
					// Failures here, such as a null or non-numeric string, store 0, which the draw
					// code treats as no quote.
					buyPriceValues[i] = new BigDecimal(buyPrices[i]);
				} catch (Exception e) {
					buyPriceValues[i] = new BigDecimal("0");
				}
			}
		}

		buyVolumes = mItemData.buyVolume5;

		sellPrices = mItemData.sellPrice5;

		if (sellPrices == null) {
			sellPriceValues = null;
		} else {
			sellPriceValues = new BigDecimal[sellPrices.length];

			for (int i = 0; i < sellPrices.length; i++) {
				try {
					sellPriceValues[i] = new BigDecimal(sellPrices[i]);
				} catch (Exception e) {
					sellPriceValues[i] = new BigDecimal("0");
				}
			}
		}

		sellVolumes = mItemData.sellVolume5;

		try {
			// Every reference price falls back to 0 on a parse failure, so the comparisons in the
			// draw code never meet null after this method.
			yesterdayClose = new BigDecimal(mItemData.yClose);
		} catch (Exception e) {
			yesterdayClose = new BigDecimal("0");
		}

		try {
			dealPrice = new BigDecimal(mItemData.deal);
		} catch (Exception e) {
			dealPrice = new BigDecimal("0");
		}

		try {
			upLimit = new BigDecimal(mItemData.upPrice);
		} catch (Exception e) {
			upLimit = new BigDecimal("0");
		}

		try {
			downLimit = new BigDecimal(mItemData.downPrice);
		} catch (Exception e) {
			downLimit = new BigDecimal("0");
		}

		try {
			highPrice = new BigDecimal(mItemData.hi);
		} catch (Exception e) {
			highPrice = new BigDecimal("0");
		}

		try {
			lowPrice = new BigDecimal(mItemData.low);
		} catch (Exception e) {
			lowPrice = new BigDecimal("0");
		}

		try {
			buyTotal = new BigDecimal(mItemData.buyVolumeTotal);
		} catch (Exception e) {
			buyTotal = new BigDecimal("0");
		}

		try {
			sellTotal = new BigDecimal(mItemData.sellVolumeTotal);
		} catch (Exception e) {
			sellTotal = new BigDecimal("0");
		}

		// With both totals 0 the ratio bar shows a single color instead of dividing by zero.
		totalVolume = buyTotal.add(sellTotal);

		try {
			// A null or short fictitious array also lands in the catch and gives 0.
			fictitiousFirst = new BigDecimal(mItemData.fictitious[0]);
		} catch (Exception e) {
			fictitiousFirst = new BigDecimal("0");
		}

		try {
			fictitiousThird = new BigDecimal(mItemData.fictitious[2]);
		} catch (Exception e) {
			fictitiousThird = new BigDecimal("0");
		}

		// The guard avoids reading the last element of a missing or empty array in getMaxVolume.
		if (mItemData != null && mItemData.buyVolume5 != null && mItemData.sellVolume5 != null && mItemData.buyVolume5.length > 0
				&& mItemData.sellVolume5.length > 0) {
			try {
				getMaxVolume();
			} catch (NumberFormatException e) {
				maxVolume = 0;
			}
		}

	}

	/**
	 * 經典五檔，修正五檔標題，買|賣
	 *
	 * @param showMode
	 */
	public void setStageMode(int showMode)
	{
		// Takes effect on the next draw; it selects layout, colors, paddings and tap mapping.
		this.showMode = showMode;
	}

	public void setOnBuySellClick(OnBuySellClick onBuySellClick)
	{
		// With no listener set, taps do nothing.
		this.onBuySellClick = onBuySellClick;
	}

	/**
	 * Receives the item, a level index and the tapped price string, or null when that level's
	 * price could not be read.
	 */
	public interface OnBuySellClick
	{
		public void clickBuy(STKItem mItemData, int index, String selectedNumber);

		public void clickSell(STKItem mItemData, int index, String selectedNumber);
	}

	public void setVirtual(boolean isVirtual)
	{
		// Takes effect on the next draw, changing row heights and whether the extra row is
		// painted.
		this.isVirtual = isVirtual;
	}

	@Override
	public void setOrderBuyListener(OnClickListener listener) {

	}

	@Override
	public void setOrderSellListener(OnClickListener listener) {

	}

	@Override
	public void updateInOutBar(STKItem item) {

	}
}
