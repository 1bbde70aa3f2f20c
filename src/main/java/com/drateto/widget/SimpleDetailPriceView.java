/*
 * Draws a compact price summary for one STKItem. The top three fifths show the "DEAL" field and
 * the lower strip shows "UPDN_PRICE_RANGE", both through DrawTextUtility. A marker in the
 * bottom-right corner compares the parsed deal with yClose: a red upward triangle when the deal is
 * higher, a green downward one when it is lower, and a yellow circle when they are equal. No
 * marker is drawn if either value is missing, unparseable or zero. Setters only store values;
 * changes appear on the next redraw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.widget.utility.DrawTextUtility;

public class SimpleDetailPriceView extends View {

	public SimpleDetailPriceView(Context context) {
		this(context, null);
	}

	public SimpleDetailPriceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleDetailPriceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Can be null until setStkItem runs; the price parsing then catches the NullPointerException
	 * and draws no marker.
	 */
	private STKItem stk;
	private Paint paint;
	private Paint bgPaint;
	private Paint textPaint;
	private Path path;
	private float centerX;
	private float centerY;
	private int width;
	private int height;
	private float radius;
	private float topTextSize;
	private float bottomTextSize;
	private int padding;
	private double closePrice;
	private double dealPrice;
	
	private String tempString;
	
	private void init(){
		paint = new Paint();
		bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		bgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		path  = new Path();
		
		// Defaults are in pixels; padding also narrows both text boxes and shrinks the top text
		// size.
		radius = 10f;
		topTextSize = 30f;
		bottomTextSize = 18f;
		padding = 4;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getWidth();
		height = getHeight();
		// The top box is inset by padding and ends at three fifths of the height; its text size is
		// topTextSize minus five paddings, so 30 - 20 = 10 by default.
		DrawTextUtility.drawTextBySTK(getContext(), stk, null, "DEAL", 
				padding, padding, 
				width - (padding * 2), height * 3 / 5 - padding, 
				canvas, topTextSize - (padding * 5), 3, null);
		
		textPaint.setTextSize(bottomTextSize);
		// The bottom box starts at three fifths of the height, and its width leaves room for the
		// marker: width 200 gives 200 - 20 - 20 = 160.
		DrawTextUtility.drawTextBySTK(getContext(), stk, null, "UPDN_PRICE_RANGE", 
				0, (height * 3 / 5), 
				width - (radius * 2) - (padding * 5), height , 
				canvas, bottomTextSize, 3, textPaint);	
		
		// These are reset on every draw so a failed parse counts as zero and hides the marker.
		closePrice = 0;
		dealPrice = 0;
		try {
			closePrice = Double.parseDouble(stk.yClose);
		} catch (NullPointerException | NumberFormatException e) { }
		
		try {
			dealPrice = Double.parseDouble(stk.deal);
		} catch (NullPointerException | NumberFormatException e) { }
		
		// indicator in the bottom-right corner: down triangle, up triangle or circle
		if((closePrice != 0) && (dealPrice != 0)){
			// The marker center sits a sixth of the height in from the right and bottom edges;
			// this is integer division, so height 100 gives 16 and a center at (width - 16, 84).
			centerX = (float) width - (height / 6);
			centerY = (float) height - (height / 6);
			
			
			// The path is shared across draws, so it is cleared before a new triangle is traced.
			path.reset();
			// When yClose is above the deal, the price fell, so the triangle points down, 2 *
			// radius wide and radius tall.
			if(closePrice > dealPrice){
				bgPaint.setColor(Color.GREEN);
				
				path.moveTo(centerX, centerY + (radius / 2));
				path.lineTo(centerX - radius, centerY - (radius / 2));
				path.lineTo(centerX + radius, centerY - (radius / 2));
				path.lineTo(centerX, centerY + (radius / 2));
				path.close();
	
				canvas.drawPath(path, bgPaint);
			}
			else if(closePrice < dealPrice){
				
				// When the deal is above yClose, the same triangle is flipped to point up.
				bgPaint.setColor(Color.RED);
				
				path.moveTo(centerX, centerY - (radius / 2));
				path.lineTo(centerX - radius, centerY + (radius / 2));
				path.lineTo(centerX + radius, centerY + (radius / 2));
				path.lineTo(centerX, centerY - (radius / 2));
				path.close();
	
				canvas.drawPath(path, bgPaint);
			}
			else{
				// When both prices are equal and nonzero, a circle of the same radius is drawn
				// instead of a triangle.
				bgPaint.setColor(Color.YELLOW);
				canvas.drawCircle(centerX, centerY, radius, bgPaint);				
			}
		}
	}
	
	public void setBottomTextSize(float bottomTextSize) {
		this.bottomTextSize = bottomTextSize;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setStkItem(STKItem stk){
		this.stk = stk;
	}

	public void setTopTextSize(float topTextSize) {
		this.topTextSize = topTextSize;
	}
}
