/*
 * Draws a five-day trend chart: calculateTime and calculateVertex measure label text and lay out
 * mainRect, plus volumeRect below it when an outside volume overlay is used. The draw overrides
 * then paint the price bands, the day columns with dates, each day's price area and its volume
 * bars. calculateVertex reads tempWidth and tempHeight, so calculateTime must run first. The
 * setters supply state the drawing needs: setValue gives the reference, high, low and top-volume
 * strings, setRecentFiveDay gives the day keys, and setRangeTime gives the slot count per day.
 * diagramList is split into days by matching each object's tradeDay against recentFiveDay in
 * order, so both must follow the same day order.
 */
package com.drateto.widget;

import android.view.Gravity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.object.DiagramObject;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * AA圖五日走勢區間
 */
public class DiagramAA5Dtrend extends DiagramBase
{
	/**
	 * Day keys from setRecentFiveDay; a key's position is its column index, and each key needs at
	 * least eight characters for drawGrid's date slicing.
	 */
	private String[] recentFiveDay;
	/**
	 * Raw high and low strings from setValue; drawIndicator shadows them with parsed BigDecimal
	 * locals of the same name, so inside it this.maxPrice is the string.
	 */
	private String maxPrice;
	private String minPrice;
	/**
	 * Five-minute slot count per day, built by setRangeTime and read at the same index as the day
	 * key, so it needs at least as many entries as recentFiveDay or get throws.
	 */
	private ArrayList<Integer> totalIdxs;
	/**
	 * Divisors for halving the midpoint prices and for the volume thirds.
	 */
	private BigDecimal TWO = new  BigDecimal("2");
	private BigDecimal THREE = new  BigDecimal("3");
	// 時間文字("00/00")的寬高
	private float tempWidth, tempHeight;
	// 上一個點的座標，-1 表示尚無
	private float lastPointX = -1.0f, lastPointY = -1.0f;
	
	public DiagramAA5Dtrend(Context context)
	{
		super(context);
	}
	
	public DiagramAA5Dtrend(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public DiagramAA5Dtrend(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void calculateTime()
	{
		// Measures a fixed five-character sample rather than the real dates, so the reserved label
		// width and height stay the same whatever days are shown.
		textPaint.setTextSize(textSize);
		textPaint.getTextBounds("00/00", 0, 5, textBounds);

		tempWidth = textBounds.width();
		tempHeight = textBounds.height();
	}

	@Override
	public void calculateVertex()
	{
		textPaint.setTextSize(textSize);

		// 計算左方向價格寬度及高度
		valueWidth = 0;
		valueHeight = 0;
		
		// The left margin is sized to the widest and tallest of the reference, high and low
		// labels, so all three fit left of mainRect.left; fraction mode measures each price into
		// its own FractionRect and keeps the maxima.
		if(showFraction)
		{
			String price = FinanceFormat.formatPrice(stockItem.marketType, referencePrice);
			FractionRect r1 = new FractionRect();
			
			DrawTextUtility.calculateFractionSize(price, stockItem, textSize, textPaint, r1, null);
			
			// 最高價
			price = FinanceFormat.formatPrice(stockItem.marketType, maxPrice);
			FractionRect r2 = new FractionRect();
			DrawTextUtility.calculateFractionSize(price, stockItem, textSize, textPaint, r2, null);
			
			// 最低價
			price = FinanceFormat.formatPrice(stockItem.marketType, minPrice);
			FractionRect r3 = new FractionRect();
			DrawTextUtility.calculateFractionSize(price, stockItem, textSize, textPaint, r3, null);

			valueHeight = Math.max(Math.max(r1.height, r2.height), r3.height);
			valueWidth = Math.max(Math.max(r1.width, r2.width), r3.width);
		}
		else
		{
			String price = FinanceFormat.formatPrice(stockItem.marketType, referencePrice);
			textPaint.getTextBounds(price, 0, price.length(), textBounds);

			// valueWidth
			if (textBounds.width() > valueWidth)
				valueWidth = textBounds.width();

			// valueHeight
			if (textBounds.height() > valueHeight)
				valueHeight = textBounds.height();

			// 最高價
			price = FinanceFormat.formatPrice(stockItem.marketType, maxPrice);
			textPaint.getTextBounds(price, 0, price.length(), textBounds);

			// valueWidth
			if (textBounds.width() > valueWidth)
				valueWidth = textBounds.width();

			// valueHeight
			if (textBounds.height() > valueHeight)
				valueHeight = textBounds.height();

			// 最低價
			price = FinanceFormat.formatPrice(stockItem.marketType, minPrice);
			textPaint.getTextBounds(price, 0, price.length(), textBounds);

			// valueWidth
			if (textBounds.width() > valueWidth)
				valueWidth = textBounds.width();

			// valueHeight
			if (textBounds.height() > valueHeight)
				valueHeight = textBounds.height();
		}

		// 成交量寬度
		if(rangeLabel != null)
		{
			// The top-volume label shares the left margin, so it can only widen valueWidth and
			// never changes valueHeight.
			String volume = FinanceFormat.formatVolume(getContext(), stockItem.marketType, rangeLabel);
			textPaint.getTextBounds(volume, 0, volume.length(), textBounds);

			if (textBounds.width() > valueWidth)
				valueWidth = textBounds.width();
		}

		// 右方漲跌幅寬度
		float valueMaxWidth = 0;
		// The right margin fits a wide percentage sample plus padding on both sides; without
		// showRange the right edge keeps only half the date sample width.
		if(showRange)
		{
			textPaint.setTextSize(textSize);
			textPaint.getTextBounds("+100.00%", 0, 8, textBounds);

			valueMaxWidth = textBounds.width() + textPadding * 2;
		}
		
		// 判斷是否要繪製VOLUME OVERLAY
		boolean drawOverlay = false;
		// The overlay counts as on only when the first point has a nonzero percentVolumeY;
		// drawLegend repeats this same test, so the two must stay in step.
		if(diagramList != null && !diagramList.isEmpty() && diagramList.get(0).percentVolumeY != 0)
			drawOverlay = true;

		// 判斷成交量型態
		if(volumeType == VolumeType.VOLUME_OUT && drawOverlay)
		{
			// Height left after the top and bottom gaps, the date row and the pane gap; price
			// takes 2/3 and volume 1/3, e.g. 300 px gives 200 and 100.
			final float totalFrameHeight = viewHeight - textPadding - tempHeight - labelOffset - gapSize * 2;
			final float priceHeightRatio = 2.0f / 3.0f;
			final float volumeHeightRatio = 1 - priceHeightRatio;
			final float priceFrameHeight = totalFrameHeight * priceHeightRatio;
			final float volumeFrameHeight = totalFrameHeight * volumeHeightRatio;
			
			// UP
			mainRect.left = valueWidth + priceOffset + gapSize;
			mainRect.top = gapSize;
			mainRect.right = showRange ? viewWidth - gapSize - valueMaxWidth : viewWidth - gapSize - tempWidth / 2;
			mainRect.secondTop = gapSize;
			mainRect.leftX = mainRect.left;
			mainRect.bottom = mainRect.top + priceFrameHeight;
			mainRect.rightX = mainRect.right;
			mainRect.rightY = mainRect.bottom;

			// DOWN
			volumeRect.left = mainRect.left;
			// The volume pane starts textPadding below the price pane and shares its left and
			// right edges so the day columns line up.
			volumeRect.top = mainRect.bottom + textPadding;
			volumeRect.right = mainRect.right;
			volumeRect.secondTop = volumeRect.top;
			volumeRect.leftX = volumeRect.left;
			volumeRect.bottom = volumeRect.top + volumeFrameHeight;
			volumeRect.rightX = volumeRect.right;
			volumeRect.rightY = volumeRect.bottom;
		}
		else
		{
			mainRect.left = valueWidth + priceOffset + gapSize;
			mainRect.top = gapSize;
			mainRect.right = showRange ? viewWidth - gapSize - valueMaxWidth : viewWidth - gapSize - tempWidth / 2;
			mainRect.secondTop = gapSize;
			mainRect.leftX = mainRect.left;
			// Without a separate pane the price area runs down to just above the date row, and
			// volumeRect is not updated.
			mainRect.bottom = viewHeight - tempHeight - gapSize - labelOffset;
			mainRect.rightX = mainRect.right;
			mainRect.rightY = mainRect.bottom;
		}
	}
	
	/**
	 * Draws five horizontal lines centred on mainRect: the reference in the middle, high and low
	 * at twice visibleGap above and below, and their midpoints one gap away. Labels go on the left
	 * and, with showRange, percentages go at the right edge. When hitArea is true only the lines
	 * and the reference label are drawn.
	 */
	@Override
	protected void drawIndicator(Canvas canvas, boolean hitArea)
	{
		paint.reset();
		textPaint.reset();

		BigDecimal referPrice = null;
		BigDecimal maxPrice = null;
		BigDecimal minPrice = null;
		
		// scale ends as the largest decimal scale among the three formatted prices, never below 0,
		// and the midpoints are computed at that scale.
		int scale = 0;
		
		if(this.referencePrice != null)
		{
			// Parsing the formatted text rather than the raw string makes later arithmetic use the
			// digits the labels show; new BigDecimal throws NumberFormatException if that text is
			// not numeric.
			referPrice = new BigDecimal(FinanceFormat.formatPrice(stockItem.marketType, this.referencePrice));
			
			if(referPrice.scale() > 0)
				scale = referPrice.scale();
		}
		
		if(this.maxPrice != null)
		{
			maxPrice = new BigDecimal(FinanceFormat.formatPrice(stockItem.marketType, this.maxPrice));
			
			if(maxPrice.scale() > scale)
				scale = maxPrice.scale();
		}
		
		if(this.minPrice != null)
		{
			minPrice = new BigDecimal(FinanceFormat.formatPrice(stockItem.marketType, this.minPrice));
			
			if(minPrice.scale() > scale)
				scale = minPrice.scale();
		}
		
		// PRICE OVERLAY
		final float verticalCenter = (mainRect.top + mainRect.bottom) / 2;
		// Leaves room for three label heights and splits the rest in four; e.g. a 200 px frame
		// with 20 px labels gives (200 - 60) / 4 = 35, so the high line sits 70 px above centre.
		final float diffH = Math.abs(mainRect.top - mainRect.bottom) - (valueHeight * 3);
		final float visibleGap = diffH / 4;
		
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.STROKE);

		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextSize(textSize);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		// 參考價
		canvas.drawLine(mainRect.left, verticalCenter, mainRect.right, verticalCenter, paint);
		textPaint.setTextAlign(Paint.Align.LEFT);
		
		if(referencePrice != null)
		{
			String price = FinanceFormat.formatPrice(stockItem.marketType, referencePrice);
			
			if(showFraction)
			{
				// Fraction labels are right-aligned in a box ending priceOffset left of the frame
				// and centred on their line.
				DrawTextUtility.calculateFractionSize(price, stockItem, textSize, textPaint, fractionRect, null);
				
				DrawTextUtility.drawFraction(canvas, price, stockItem, mainRect.left - priceOffset - fractionRect.width, verticalCenter - fractionRect.height / 2, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.RIGHT);
			}
			else
			{
				textPaint.getTextBounds(price, 0, price.length(), textBounds);
				
				// A baseline at the line plus half the text height roughly centres the digits on
				// the line.
				canvas.drawText(price, mainRect.left - textBounds.width() - priceOffset, verticalCenter + textBounds.height() / 2, textPaint);
			}
		}
		
		// 最高價
		textPaint.setColor(highlightMode || orangeMode ? 0xFFFFFFFF : 0xFFFF0000);
		// Only the reference line keeps the white stroke; the other four use this dark colour.
		// High text is red unless highlightMode or orangeMode is set, and init turns orangeMode
		// on.
		paint.setColor(0xFF343434);
		canvas.drawLine(mainRect.left, verticalCenter - visibleGap * 2, mainRect.right, verticalCenter - visibleGap * 2, paint);
		
		if(!hitArea)
		{
			// This maxPrice is the parsed local, while the label text formats the raw field.
			if(maxPrice != null)
			{
				String price = FinanceFormat.formatPrice(stockItem.marketType, this.maxPrice);
				
				if(showFraction)
				{
					DrawTextUtility.calculateFractionSize(price, stockItem, textSize, textPaint, fractionRect, null);
					
					DrawTextUtility.drawFraction(canvas, price, stockItem, mainRect.left - priceOffset - fractionRect.width, verticalCenter - visibleGap * 2 - fractionRect.height / 2, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.RIGHT);
				}
				else
				{
					textPaint.getTextBounds(price, 0, price.length(), textBounds);
					
					canvas.drawText(price, mainRect.left - textBounds.width() - priceOffset, verticalCenter - visibleGap * 2 + textBounds.height() / 2, textPaint);
				}
				
				if(showRange)
				{
					// The percentage is (price - ref) / ref to four places rounded toward zero,
					// multiplied by scaleFactor, then cut to two places; e.g. 105 against 100
					// gives 0.0500 before scaling. The plus sign is added by hand.
					String reference = referPrice.toPlainString();
					
					BigDecimal diff = new BigDecimal(price).subtract(new BigDecimal(reference));
					BigDecimal percentage = diff.divide(new BigDecimal(reference), 4, BigDecimal.ROUND_DOWN);
					percentage = percentage.multiply(scaleFactor).setScale(2, BigDecimal.ROUND_DOWN);
					
					price = "+" + percentage.toPlainString() + "%";
					
					textPaint.getTextBounds(price, 0, price.length(), textBounds);
					
					canvas.drawText(price, viewWidth - textBounds.width() - textPadding, verticalCenter - visibleGap * 2 + textBounds.height() / 2, textPaint);
				}
			}
		}
		
		// 最高價與參考價的中間值
		canvas.drawLine(mainRect.left, verticalCenter - visibleGap, mainRect.right, verticalCenter - visibleGap, paint);
		
		if(!hitArea)
		{
			if(maxPrice != null)
			{
				// The midpoint is rounded down at the shared scale: with high 105 and reference
				// 100, both at scale 0, 205 / 2 gives 102, not 102.5.
				String middle = maxPrice.add(referPrice).divide(TWO, scale, BigDecimal.ROUND_DOWN).toPlainString();
				String price = FinanceFormat.formatPrice(stockItem.marketType, middle);
				
				if(showFraction)
				{
					DrawTextUtility.calculateFractionSize(price, stockItem, textSize, textPaint, fractionRect, null);
					
					DrawTextUtility.drawFraction(canvas, price, stockItem, mainRect.left - priceOffset - fractionRect.width, verticalCenter - visibleGap - fractionRect.height / 2, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.RIGHT);
				}
				else
				{
					textPaint.getTextBounds(price, 0, price.length(), textBounds);
					
					canvas.drawText(price, mainRect.left - textBounds.width() - priceOffset, verticalCenter - visibleGap + textBounds.height() / 2, textPaint);
				}
				
				if(showRange)
				{
					String reference = referPrice.toPlainString();
					
					// This percentage is taken from the rounded midpoint text, so it can differ
					// slightly from half the high's percentage.
					BigDecimal diff = new BigDecimal(price).subtract(new BigDecimal(reference));
					BigDecimal percentage = diff.divide(new BigDecimal(reference), 4, BigDecimal.ROUND_DOWN);
					percentage = percentage.multiply(scaleFactor).setScale(2, BigDecimal.ROUND_DOWN);
					
					price = "+" + percentage.toPlainString() + "%";
					
					textPaint.getTextBounds(price, 0, price.length(), textBounds);
					
					canvas.drawText(price, viewWidth - textBounds.width() - textPadding, verticalCenter - visibleGap + textBounds.height() / 2, textPaint);
				}
			}
		}
		
		// 最低價
		textPaint.setColor(highlightMode || orangeMode ? 0xFFFFFFFF : 0xFF00FF00);
		// The low line uses the same dark stroke; its text is green unless highlightMode or
		// orangeMode is set.
		canvas.drawLine(mainRect.left, verticalCenter + visibleGap * 2, mainRect.right, verticalCenter + visibleGap * 2, paint);
		
		if(!hitArea)
		{
			// This tests the raw string, which is null exactly when the parsed local is.
			if(this.minPrice != null)
			{
				String price = FinanceFormat.formatPrice(stockItem.marketType, this.minPrice);
				
				if(showFraction)
				{
					DrawTextUtility.calculateFractionSize(price, stockItem, textSize, textPaint, fractionRect, null);
					
					// leftX is set equal to left in calculateVertex, so this label lines up with
					// the others.
					DrawTextUtility.drawFraction(canvas, price, stockItem, mainRect.leftX - priceOffset - fractionRect.width, verticalCenter + visibleGap * 2 - fractionRect.height / 2, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.RIGHT);
				}
				else
				{
					textPaint.getTextBounds(price, 0, price.length(), textBounds);
					
					canvas.drawText(price, mainRect.left - textBounds.width() - priceOffset, verticalCenter + visibleGap * 2 + textBounds.height() / 2, textPaint);
				}
				
				if(showRange)
				{
					String reference = referPrice.toPlainString();
					
					BigDecimal diff = new BigDecimal(price).subtract(new BigDecimal(reference));
					BigDecimal percentage = diff.divide(new BigDecimal(reference), 4, BigDecimal.ROUND_DOWN);
					percentage = percentage.multiply(scaleFactor).setScale(2, BigDecimal.ROUND_DOWN);
					
					// abs() with a fixed minus prefix keeps a single minus sign; e.g. 95 against
					// 100 gives -0.0500 before scaling, shown with one leading minus.
					price = "-" + percentage.abs().toPlainString() + "%";
					
					textPaint.getTextBounds(price, 0, price.length(), textBounds);
					
					canvas.drawText(price, viewWidth - textBounds.width() - textPadding, verticalCenter + visibleGap * 2 + textBounds.height() / 2, textPaint);
				}
			}
		}
		
		// 最低價與參考價的中間值
		canvas.drawLine(mainRect.left, verticalCenter + visibleGap, mainRect.right, verticalCenter + visibleGap, paint);
		
		if(!hitArea)
		{
			if(minPrice != null)
			{
				// Same truncation as the upper midpoint, e.g. (95 + 100) / 2 at scale 0 gives 97.
				String middle = minPrice.add(referPrice).divide(TWO, scale, BigDecimal.ROUND_DOWN).toPlainString();
				String price = FinanceFormat.formatPrice(stockItem.marketType, middle);
				
				if(showFraction)
				{
					DrawTextUtility.calculateFractionSize(price, stockItem, textSize, textPaint, fractionRect, null);
					
					DrawTextUtility.drawFraction(canvas, price, stockItem, mainRect.left - priceOffset - fractionRect.width, verticalCenter + visibleGap - fractionRect.height / 2, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.RIGHT);
				}
				else
				{
					textPaint.getTextBounds(price, 0, price.length(), textBounds);
					
					canvas.drawText(price, mainRect.left - textBounds.width() - priceOffset, verticalCenter + visibleGap + textBounds.height() / 2, textPaint);
				}
				
				if(showRange)
				{
					String reference = referPrice.toPlainString();
					
					BigDecimal diff = new BigDecimal(price).subtract(new BigDecimal(reference));
					BigDecimal percentage = diff.divide(new BigDecimal(reference), 4, BigDecimal.ROUND_DOWN);
					percentage = percentage.multiply(scaleFactor).setScale(2, BigDecimal.ROUND_DOWN);
					
					price = "-" + percentage.abs().toPlainString() + "%";
					
					textPaint.getTextBounds(price, 0, price.length(), textBounds);
					
					canvas.drawText(price, viewWidth - textBounds.width() - textPadding, verticalCenter + visibleGap + textBounds.height() / 2, textPaint);
				}
			}
		}
	}

	@Override
	protected void drawOverlay(Canvas canvas)
	{
		// PRICE OVERLAY
		final float verticalCenter = (mainRect.top + mainRect.bottom) / 2;
		final float diffH = Math.abs(mainRect.top - mainRect.bottom) - (valueHeight * 3);
		// Doubling the quarter gap puts y1 and y2 exactly on the high and low lines from
		// drawIndicator, and each day's price area is drawn between them.
		final float visibleGap = (diffH / 4) * 2;
		final float y1 = verticalCenter - visibleGap;
		final float y2 = verticalCenter + visibleGap;
		// Each day column is a fixed fifth of the frame, so with fewer than five day keys the
		// remaining columns stay empty.
		final float width = Math.abs(mainRect.left - mainRect.right) / 5;
		
		int objAAref = 0;
		
		if(recentFiveDay != null)
		{
			// 重設上一個點的座標
			lastPointX = -1.0f;
			lastPointY = -1.0f;
			
			// lastUsedIndex remembers the last object used, so each day keeps scanning diagramList
			// where the previous day stopped. diagramList must be grouped by day in the same order as
			// recentFiveDay, or the days that follow get empty lists.
			for(int dayIndex = 0, lastUsedIndex = -1; dayIndex < recentFiveDay.length; ++dayIndex)
			{
				boolean start = false;
				boolean end = false;
				
				ArrayList<DiagramAA5DtrendObject> objList = new ArrayList<>();
				
				// 取得單位交易日的區間資料
				for(int objIndex = lastUsedIndex + 1; objIndex < diagramList.size(); ++objIndex)
				{
					DiagramAA5DtrendObject objAA = (DiagramAA5DtrendObject) diagramList.get(objIndex);
					
					if(objAA.tradeDay.equals(recentFiveDay[dayIndex]))
					{
						// start is set only for the day whose run begins at list index 0, and end
						// only for the last day key; both are passed to drawPriceArea.
						if(objIndex == 0)
							start = true;
						
						if(dayIndex == recentFiveDay.length - 1)
							end = true;
						
						objList.add(objAA);
					}
					else
					{
						// Storing the index before the first object of another day makes the next
						// day resume at that object; a day whose first scanned object does not
						// match gets an empty list.
						lastUsedIndex = objIndex - 1;
						break;
					}
				}
				
				final float left = mainRect.left + width * dayIndex;
				final float right = mainRect.left + width * (dayIndex + 1);
				
				// objAAref advances once per day, so the slot count comes from totalIdxs at the
				// day's own position.
				drawPriceArea(canvas, left, right, y1, y2, totalIdxs.get(objAAref).intValue(), objList, start, end);
				drawMinMaxMarkers(canvas, left, right, y1, y2, totalIdxs.get(objAAref).intValue(), objList);
				
				++objAAref;
			}
		}
	}

	@Override
	protected void drawGrid(Canvas canvas)
	{
		paint.setColor(0xFF343434);
		paint.setStyle(Paint.Style.STROKE);
		
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFFFFFFFF);
		
		// Splits mainRect into five equal columns; the loop draws the four inner dividers,
		// skipping the right edge at i = 4, and centres one date under each column.
		final float gap = (mainRect.right - mainRect.left) / 5;
		
		// 繪製格線
		for(int i = 0; i < 5; ++i)
		{
			// 當前X軸
			final float currX = mainRect.left + gap * (i + 1);
			
			// 五等分的垂直線
			if(i != 4)
			{
				paint.setStrokeWidth(2);
				canvas.drawLine(currX, mainRect.top, currX, mainRect.bottom, paint);
				
				// In VOLUME_OUT mode the dividers also cross volumeRect so its columns match the
				// price columns.
				if(volumeType == VolumeType.VOLUME_OUT)
					canvas.drawLine(currX, volumeRect.top, currX, volumeRect.bottom, paint);
			}
			
			// 繪製日期
			if(recentFiveDay != null && i < recentFiveDay.length)
			{
				// Joins characters 4–5 and 6–7 of the day key with a slash to fill the "00/00"
				// space measured in calculateTime; a shorter key throws
				// StringIndexOutOfBoundsException.
				String date = recentFiveDay[i].substring(4, 6) + "/" + recentFiveDay[i].substring(6, 8);
				
				textPaint.getTextBounds(date, 0, date.length(), textBounds);
				
				// currX is the column's right edge, so currX - gap / 2 is its centre, matching
				// Align.CENTER; the baseline sits gapSize above the view bottom, in the date row
				// below mainRect.
				canvas.drawText(date, currX - gap / 2, getHeight() - gapSize, textPaint);
			}
		}
	}

	/**
	 * Labels volumeRect at its top and at two thirds and one third of rangeLabel, with lines at
	 * the lower two levels; values are rounded down at rangeLabel's own scale, e.g. 1000 gives 666
	 * and 333. hitArea suppresses only the text.
	 */
	@Override
	protected void drawVolumeOverlay(Canvas canvas, boolean hitArea)
	{
		paint.reset();
		textPaint.reset();

		BigDecimal maxVolume = null;
		int scale = 0;
		
		if(rangeLabel != null)
		{
			// rangeLabel must be plain numeric text here, or this constructor throws
			// NumberFormatException.
			maxVolume = new BigDecimal(rangeLabel);
			scale = maxVolume.scale();
		}

		paint.setColor(0xFF343434);
		paint.setStyle(Paint.Style.STROKE);
		
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(textSize);
		textPaint.setColor(0xFFFFFFFF);
		
		// Volume 1/3
		final float volumeGap = Math.abs(volumeRect.top - volumeRect.bottom) / 3;
		
		if(!hitArea)
		{
			if(maxVolume != null)
			{
				String volume = FinanceFormat.formatVolume(stockItem.marketType, maxVolume.toPlainString());
				
				textPaint.getTextBounds(volume, 0, volume.length(), textBounds);
				
				// A baseline one text height below the pane top keeps the top label inside the
				// pane, flush with its top edge.
				canvas.drawText(volume, volumeRect.left - textBounds.width() - priceOffset, volumeRect.top + textBounds.height(), textPaint);
			}
		}
		
		// 2/3
		canvas.drawLine(volumeRect.left, volumeRect.top + volumeGap, volumeRect.right, volumeRect.top + volumeGap, paint);
		
		if(!hitArea)
		{
			if(maxVolume != null)
			{
				String middle = maxVolume.multiply(TWO).divide(THREE, scale, BigDecimal.ROUND_DOWN).toPlainString();
				String volume = FinanceFormat.formatVolume(stockItem.marketType, middle);
				
				textPaint.getTextBounds(volume, 0, volume.length(), textBounds);
				
				canvas.drawText(volume, volumeRect.left - textBounds.width() - priceOffset, volumeRect.top + volumeGap + textBounds.height() / 2, textPaint);
			}
		}
		
		// 1/3
		canvas.drawLine(volumeRect.left, volumeRect.top + volumeGap * 2, volumeRect.right, volumeRect.top + volumeGap * 2, paint);
		
		if(!hitArea)
		{
			if(maxVolume != null)
			{
				// Equals maxVolume / 3 rounded down at its scale, e.g. 900 gives 300.
				String middle = maxVolume.multiply(BigDecimal.ONE).divide(THREE, scale, BigDecimal.ROUND_DOWN).toPlainString();
				String volume = FinanceFormat.formatVolume(stockItem.marketType, middle);
				
				textPaint.getTextBounds(volume, 0, volume.length(), textBounds);
				
				canvas.drawText(volume, volumeRect.left - textBounds.width() - priceOffset, volumeRect.top + volumeGap * 2 + textBounds.height() / 2, textPaint);
			}
		}
	}
	
	@Override
	protected void drawLegend(Canvas canvas)
	{
		// Draws each day's volume bars in five columns a fifth of volumeRect wide; the grouping
		// loop matches drawOverlay's, so bars line up with the price areas only while both stay
		// the same.
		final float width = Math.abs(volumeRect.left - volumeRect.right) / 5;
		
		if(recentFiveDay != null)
		{
			int objAAref = 0;
			
			// 判斷是否要繪製VOLUME OVERLAY
			boolean drawOverlay = false;
			if(diagramList != null && !diagramList.isEmpty() && diagramList.get(0).percentVolumeY != 0)
				drawOverlay = true;
			
			for(int dayIndex = 0, lastUsedIndex = -1; dayIndex < recentFiveDay.length; ++dayIndex)
			{
				ArrayList<DiagramAA5DtrendObject> objList = new ArrayList<>();

				// 取得單位交易日的區間資料
				for(int objIndex = lastUsedIndex + 1; objIndex < diagramList.size(); ++objIndex)
				{
					DiagramAA5DtrendObject objAA = (DiagramAA5DtrendObject) diagramList.get(objIndex);

					if(objAA.tradeDay.equals(recentFiveDay[dayIndex]))
						objList.add(objAA);
					else
					{
						lastUsedIndex = objIndex - 1;
						break;
					}
				}

				// With a separate pane the bars fill volumeRect; otherwise they use the lower half
				// of mainRect, from its middle (rightY equals bottom) down to bottom.
				if(volumeType == VolumeType.VOLUME_OUT && drawOverlay)
					drawVolumeBars(canvas, volumeRect.left + width * dayIndex, volumeRect.left + width * (dayIndex + 1), volumeRect.top, volumeRect.bottom, totalIdxs.get(objAAref).intValue(), objList);
				else
					drawVolumeBars(canvas, volumeRect.left + width * dayIndex, volumeRect.left + width * (dayIndex + 1), (mainRect.top + mainRect.rightY) / 2, mainRect.bottom, totalIdxs.get(objAAref).intValue(), objList);
				
				++objAAref;
			}
		}
	}

	@Override
	protected void init()
	{
		super.init();
		
		// With orangeMode on, drawIndicator draws the high and low labels in white instead of red
		// and green.
		orangeMode = true;

		// 顯示日期
		showDate = true;
	}
	
	@Override
	protected boolean isMaxVisible(DiagramObject currObject)
	{
		// minMaxObject records the day and time of the high and of the low; a point is the high's
		// point when its tradeDay and tradeTime both match, and a null minMaxObject means no
		// marker.
		if(minMaxObject == null)
			return false;
		
		DiagramAA5DtrendObject o1 = (DiagramAA5DtrendObject) minMaxObject;
		DiagramAA5DtrendObject o2 = (DiagramAA5DtrendObject) currObject;
		
		return o1.maxTradeDay.equals(o2.tradeDay) && o1.maxTradeTime.equals(o2.tradeTime);
	}

	@Override
	protected boolean isMinVisible(DiagramObject currObject)
	{
		// Same test against the day and time of the low.
		if(minMaxObject == null)
			return false;

		DiagramAA5DtrendObject o1 = (DiagramAA5DtrendObject) minMaxObject;
		DiagramAA5DtrendObject o2 = (DiagramAA5DtrendObject) currObject;
		
		return o1.minTradeDay.equals(o2.tradeDay) && o1.minTradeTime.equals(o2.tradeTime);
	}
	
	@Override
	protected boolean isLabelEnabled(DiagramObject currObject)
	{
		// Labels are turned off only when the high and low fall on the same day and time; a null
		// in any of those fields throws NullPointerException, which is caught so the default true
		// stands.
		boolean defaultValue = true;
		DiagramAA5DtrendObject tempObject = (DiagramAA5DtrendObject)currObject;
		
		try
		{
			if(currObject != null)
				if(tempObject.maxTradeDay.equals(tempObject.minTradeDay) && tempObject.maxTradeTime.equals(tempObject.minTradeTime))
					defaultValue = false;
		} 
		catch (NullPointerException e) 
		{
		
		}
			
		return defaultValue;
	}
	
	public void setRangeTime(String rangeTime)
	{
		// A new list is made on every call, so a null argument leaves totalIdxs empty rather than
		// null.
		totalIdxs = new ArrayList<Integer>();
		
		if (rangeTime != null)
		{
			// Each comma-separated entry is one day: a run of four-digit values read in pairs,
			// each pair adding getMinuteDiff / 5 slots; e.g. "09001130" is one pair, and if
			// getMinuteDiff returns 150 that day counts 30.
			String[] trueRanges = rangeTime.split(",");

			for(int i1 = 0; i1 < trueRanges.length; ++i1)
			{
				ArrayList<Integer> sublist = new ArrayList<>();

				// Characters past the last full group of four are ignored.
				for (int i2 = 0; i2 < trueRanges[i1].length() / 4; ++i2)
				{
					int time = Integer.parseInt(trueRanges[i1].substring(i2 * 4, (i2 + 1) * 4));
					sublist.add(time);
				}

				int counter = 0;

				// An unpaired last value is dropped, because the loop runs for size / 2 pairs.
				for(int i2 = 0; i2 < sublist.size() / 2; ++i2)
					counter += (getMinuteDiff(sublist.get(i2 * 2), sublist.get(i2 * 2 + 1)) / 5);

				totalIdxs.add(counter);
			}
		}
	}
	
	public void setRecentFiveDay(String recentFiveDay)
	{
		// A null clears the keys, so drawOverlay and drawLegend skip their day loops and drawGrid
		// draws no dates.
		if(recentFiveDay == null)
			this.recentFiveDay = null;
		else
			this.recentFiveDay = recentFiveDay.split(",");
	}

	public void setValue(String referencePrice, String maxPrice, String minPrice, String maxVolume)
	{
		// maxVolume is stored in rangeLabel, which calculateVertex and drawVolumeOverlay read as
		// the top volume value.
		this.referencePrice = referencePrice;
		this.maxPrice = maxPrice;
		this.minPrice = minPrice;
		this.rangeLabel = maxVolume;
	}

	public String getMaxPrice(){
		return  maxPrice;
	}

	/**
	 * Returns rangeLabel, the value passed as maxVolume to setValue.
	 */
	public String getMaxVoume(){
		return  rangeLabel;
	}

	public String getMinPrice(){
		return  minPrice;
	}
}
