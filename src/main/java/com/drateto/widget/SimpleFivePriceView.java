/*
 * Draws a compact best-bid/best-ask panel for one STKItem. The panel has a thin inside/outside
 * volume ratio bar on top, a dark volume band showing the first buy and sell volumes and a
 * start-day field, and a lower band with the best buy and sell prices under two labels. Callers
 * hand over the item with setStkItem, which parses and sums the inside and outside volumes, and
 * set the font with setTextSize. onDraw reads these fields on every pass and lays out all regions
 * from the view's current width and height. Until an item is set, the buy and sell slots show
 * "--".
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Properties;

public class SimpleFivePriceView extends View {


	private Paint paint;
	private Paint textPaint;
	private Paint bgPaint;
	private int width, height;

	/**
	 * Both values are fixed at 4 in init and used as pixel offsets in every rectangle and text
	 * slot below.
	 */
	private int inOutBarHeight;
	private int padding;

	private float textSize;
	private STKItem stk;
	private Path path;

	/**
	 * These stay null until setStkItem runs, which is why onDraw checks totalVolume for null
	 * before dividing.
	 */
	private BigDecimal insideVolume;
	private BigDecimal outsideVolume;
	private BigDecimal totalVolume;
	/**
	 * Comparisons use compareTo, so a zero with a different scale, such as "0.00", still counts as
	 * zero.
	 */
	private BigDecimal zero = new BigDecimal("0");

	private Properties message;

	public SimpleFivePriceView(Context context) {
		this(context, null);
	}

	public SimpleFivePriceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleFivePriceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Paints and the path are built once here and reused by onDraw, which only changes their
	 * color, size and style.
	 */
	private void init(Context context) {
		message = CommonUtility.getMessageProperties(context);
		path = new Path();
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		bgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		inOutBarHeight = 4;
		padding = 4;
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getWidth();
		height = getHeight();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Inside/outside volume ratio bar; grey when there is no volume
		if (totalVolume == null || totalVolume.compareTo(zero) == 0) {
			paint.setColor(0xFF9D9E9D);
			canvas.drawRect(0, padding, width, padding + inOutBarHeight, paint);
		} else {
			// The inside share is truncated to two decimals before scaling. For example, inside 1
			// and total 3 give 0.33, which on a 300 px view makes a 99 px green part followed by
			// 201 px of red.
			float barWidth = insideVolume.divide(totalVolume, 2,RoundingMode.DOWN).floatValue() * width;
			paint.setColor(0xFF00993E);
			canvas.drawRect(0, padding, barWidth, padding + inOutBarHeight, paint);
			paint.setColor(0xFFE50012);
			canvas.drawRect(barWidth, padding, width, padding + inOutBarHeight, paint);
		}
		// With height 100, the price area is 100 - 12 - 4 = 84 px, volumeHeight is 84*2/5 = 33
		// (integer division) and priceHeight is 51. The volume band then spans 12..45 and the
		// price band 45..96, so the two bands meet.
		int priceBarHeight=height-padding*3-inOutBarHeight;
		int volumeHeight=priceBarHeight*2/5;
		int priceHeight = priceBarHeight - volumeHeight;
		bgPaint.setColor(0xFF111416);
		// The fourth argument is an absolute bottom coordinate, not a height, so the top offset
		// is added to volumeHeight.
		canvas.drawRect(0, padding*2+inOutBarHeight, width, padding*2+inOutBarHeight+volumeHeight, bgPaint);
		bgPaint.setColor(0xFF1A2125);
		canvas.drawRect(0, height - padding - priceHeight, width, height - padding, bgPaint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xFF161B1E);
		// A strip one padding wide, centered horizontally, splits the price band into its buy half
		// and sell half.
		canvas.drawRect(width / 2 - padding / 2, height - padding - priceHeight, width / 2 + padding / 2, height-padding, paint);
		paint.setStyle(Paint.Style.STROKE);

		// The outline runs from the center line around the left edge and back, leaving the center
		// open. It is drawn red, and the matching green outline on the right follows.
		path.reset();
		path.moveTo(width / 2, padding * 2 + inOutBarHeight);
		path.lineTo(0, padding * 2 + inOutBarHeight);
		path.lineTo(0, height - padding);
		path.lineTo(width / 2, height - padding);
		paint.setColor(0xFF8D0E1A);
		canvas.drawPath(path, paint);

		path.reset();
		path.moveTo(width / 2, padding * 2 + inOutBarHeight);
		path.lineTo(width, padding * 2 + inOutBarHeight);
		path.lineTo(width, height - padding);
		path.lineTo(width / 2, height - padding);
		paint.setColor(0xFF0B6533);
		canvas.drawPath(path, paint);
		
		textPaint.setColor(0xFFFFB600);
		textPaint.setTextSize(textSize);
		if(stk == null){
			DrawTextUtility.drawSimpleText(
					getContext(),
					padding,
					(padding*2) + inOutBarHeight,
					(width/4)- padding,
					(padding*2)+ inOutBarHeight + volumeHeight,
					canvas,
					textSize,
					textPaint,
					"--",
					Gravity.LEFT);
		}else{
			// Index 0 is read only when the array is non-empty; otherwise null is passed in its
			// place, so an empty or missing array cannot throw here.
			if(stk.buyVolume5 != null && stk.buyVolume5.length != 0)
				DrawTextUtility.drawTextBySTK(
					getContext(),
					stk,
					stk.buyVolume5[0],
					"SIMPLE_VOLUME",
					padding,
					(padding*2) + inOutBarHeight,
					(width/4)- padding,
					(padding*2)+ inOutBarHeight + volumeHeight,
					canvas, textSize,
					Gravity.LEFT,
					textPaint);
			else
				DrawTextUtility.drawTextBySTK(
					getContext(),
					stk,
					null,
					"SIMPLE_VOLUME",
					padding,
					(padding*2) + inOutBarHeight,
					(width/4)- padding,
					(padding*2)+ inOutBarHeight + volumeHeight,
					canvas, textSize,
					Gravity.LEFT,
					textPaint);
		}
		textPaint.setTextSize(textSize);
		// The sell volume occupies the right quarter of the volume band, mirroring the buy volume
		// on the left.
		if(stk == null){
			DrawTextUtility.drawSimpleText(
					getContext(),
					width-(width/4)+padding,
					(padding*2) + inOutBarHeight,
					width- padding,
					(padding*2)+ inOutBarHeight + volumeHeight,
					canvas,
					textSize,
					textPaint,
					"--",
					Gravity.RIGHT);
		}else{
			if(stk.sellVolume5 !=null && stk.sellVolume5.length != 0){
				DrawTextUtility.drawTextBySTK(
					getContext(), stk,
					stk.sellVolume5[0],
					"SIMPLE_VOLUME",
					width-(width/4)+padding,
					(padding*2)+inOutBarHeight,
					width-padding,
					(padding*2)+inOutBarHeight + volumeHeight,
					canvas,
					textSize,
					Gravity.RIGHT,
					textPaint);
			}else{
				DrawTextUtility.drawTextBySTK(
					getContext(), stk,
					null,
					"SIMPLE_VOLUME",
					width-(width/4)+padding,
					(padding*2)+inOutBarHeight,
					width-padding,
					(padding*2)+inOutBarHeight + volumeHeight,
					canvas,
					textSize,
					Gravity.RIGHT,
					textPaint);
			}
		}

		textPaint.setTextSize(textSize);
		// This call runs even when stk is null, in a slot spanning the middle quarter of the
		// width, from width*3/8 to width*5/8.
		DrawTextUtility.drawTextBySTK(
			getContext(), stk,
			null,
			"STARTDAY",
			width/2 - width / 8,
			(padding*2)+inOutBarHeight,
			width/2 + width / 8,
			(padding*2)+inOutBarHeight + volumeHeight,
			canvas,
			textSize,
			Gravity.CENTER,
			textPaint);
		int buttomBarTop = (padding*2) + volumeHeight;

		textPaint.setColor(0xFF646B6F);
		textPaint.setTextSize(textSize);
		// The labels are drawn at two-thirds of textSize. A missing message key yields an empty
		// label rather than an error.
		DrawTextUtility.drawSimpleText(
				getContext(),
				padding,
				(padding*2) + buttomBarTop,
				width/2 - padding,
				buttomBarTop + (height/5) - padding,
				canvas,
				textSize* 2 / 3,
				textPaint,
				message.getProperty("BEST_FIVE_BUY", ""),
				Gravity.LEFT);
		textPaint.setTextSize(textSize);
		DrawTextUtility.drawSimpleText(
				getContext(),
				width/2 + padding*2,
				buttomBarTop + padding,
				width-padding,
				buttomBarTop + (height/5) - padding,
				canvas,
				textSize* 2 / 3,
				textPaint,
				message.getProperty("BEST_FIVE_SELL", ""),
				Gravity.RIGHT);
		// Both price slots span from height - height*2/5 down to height - 2*padding, which is
		// 60..92 for a 100 px tall view. The STK-based price calls are passed null instead of
		// textPaint.
		textPaint.setTextSize(textSize);
		if(stk==null){
			textPaint.setColor(0xFFFFB600);
			DrawTextUtility.drawSimpleText(
				getContext(),
				padding,
				height - height*2/5,
				width/2 - padding,
				height - padding*2,
				canvas,
				textSize,
				textPaint,
				"--",
				Gravity.CENTER);

		}else{
			if(stk.buyPrice5!= null && stk.buyPrice5.length != 0)
				DrawTextUtility.drawTextBySTK(
					getContext(),
					stk,
					stk.buyPrice5[0],
					"SIMPLE_PRICE",
					padding,
					height - height*2/5,
					width/2 - padding,
					height - padding*2,
					canvas,
					textSize,
					Gravity.CENTER,
					null);
			else
				DrawTextUtility.drawTextBySTK(
					getContext(),
					stk,
					null,
					"SIMPLE_PRICE",
					padding,
					height - height*2/5,
					width/2 - padding,
					height - padding*2,
					canvas,
					textSize,
					Gravity.CENTER,
					null);
		}

		textPaint.setTextSize(textSize);
		if(stk==null){
			textPaint.setColor(0xFFFFB600);
			DrawTextUtility.drawSimpleText(
				getContext(),
				width/2+padding,
				height - height*2/5,
				width-padding,
				height - padding*2,
				canvas,
				textSize,
				textPaint,
				"--",
				Gravity.CENTER);
		}else{
			if(stk.sellPrice5 != null && stk.sellPrice5.length != 0)
				DrawTextUtility.drawTextBySTK(
					getContext(),
					stk,
					stk.sellPrice5[0],
					"SIMPLE_PRICE",
					width/2+padding,
					height - height*2/5,
					width-padding,
					height - padding*2,
					canvas,
					textSize,
					Gravity.CENTER,
					null);
			else
				DrawTextUtility.drawTextBySTK(
					getContext(),
					stk,
					null,
					"SIMPLE_PRICE",
					width/2+padding,
					height - height*2/5,
					width-padding,
					height - padding*2,
					canvas,
					textSize,
					Gravity.CENTER,
					null);
		}
	}

	public void setStkItem(STKItem stk) {
		this.stk = stk;
		try{
			// Any exception while building the value, including one from a null stk, leaves the
			// volume at zero. A null item therefore yields totalVolume zero, and onDraw draws the
			// grey bar.
			insideVolume = new BigDecimal(stk.insideVolume);
		}catch(Exception e){
			insideVolume = new BigDecimal("0");
		}
		try{
			outsideVolume = new BigDecimal(stk.outsideVolume);
		}catch(Exception e){
			outsideVolume = new BigDecimal("0");
		}
		// The sum is computed once here so onDraw only divides and never re-parses the item.
		totalVolume = insideVolume.add(outsideVolume);
	}

	/**
	 * This size is used for every value slot, while the two labels use two-thirds of it; a size of
	 * 30 gives labels of 20. It stays 0 until this is called.
	 */
	public void setTextSize(float size) {
		textSize = size;
	}
}
