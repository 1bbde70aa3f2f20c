/*
 * Fills the view with a dark background and draws four stacked darker bars in its left quarter.
 * The bar sizes are recomputed from the view's current size on every draw. The setters only store
 * the price list, the volumes, the maximum volume and the stock item.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class DealVolumeView extends View {

	private final int bgColor = 0xFF111416; // 底色
	private int width, height;
	private Paint paint;
	private Paint textPaint;
	private Paint bgPaint;
	private int leftWidth, leftHeight;
	private int padding;
	private int rowHeight;
	
	private STKItem stkItem;
	private ArrayList<String> price;
	private ArrayList<Long> volume;
	private long maxVolume;
	
	public DealVolumeView(Context context) {
		this(context, null);
	}

	public DealVolumeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DealVolumeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		textPaint = new Paint();
		bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// 5 and 3 are density-independent sizes turned into pixels, for example density 2 gives
		// padding 10 and row height 6.
		padding = (int) (getContext().getResources().getDisplayMetrics().density * 5);
		rowHeight = (int) (getContext().getResources().getDisplayMetrics().density * 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getWidth();
		height = getHeight();
		// Four bars and three gaps share the height. With height 400 and padding 10, each bar is
		// (400-30)/4 = 92 tall, and bar i starts at 102*i.
		leftWidth = (width - padding)/4;
		leftHeight = (height - 3*padding)/4;
		canvas.drawColor(bgColor);	// 設定background
		bgPaint.setColor(0xFF040505);	// 長條圖背景(深色)
		for(int i=0; i<3; i++){
			canvas.drawRect(0, 
					(leftHeight+padding)*i, 
					leftWidth, 
					(leftHeight+padding)*i + leftHeight, 
					bgPaint);	
		}
		// The last bar runs to the bottom edge and so absorbs the integer-division remainder. In
		// the example it spans 306 to 400, which is 94 pixels instead of 92.
		canvas.drawRect(0, 
				(leftHeight+padding)*3, 
				leftWidth, 
				height, 
				bgPaint);	// 最後長條底圖
	}
	
	public void setMaxVolume(long maxVolume){
		this.maxVolume = maxVolume;
	}
	
	public void setPrice(ArrayList<String> price){
		this.price = price;
	}
	
	public void setStkItem(STKItem stkItem){
		this.stkItem = stkItem;
	}
	
	public void setVolume(ArrayList<Long> volume){
		this.volume = volume;
	}
	
}
