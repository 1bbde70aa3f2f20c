/*
 * Draws a filled or outlined isosceles triangle that fills the view's bounds and points up or
 * down. set stores the size, direction, colour and fill style and redraws. onMeasure asks for a
 * square of that size, and onDraw builds a closed path from the actual width and height.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 排序用的小三角形
 */
public class Triangle extends View {

	/** 0:尖端朝上 1:尖端朝下 */
	private int direction = 0;
	/**
	 * Requested side in pixels; with the default 0, wrap_content measures to nothing.
	 */
	private int size = 0;
	private boolean isFill = true;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public Triangle(Context context) {
		super(context);
	}

	public Triangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param size 邊長(像素)
	 * @param direction 0:朝上 1:朝下
	 * @param color 顏色
	 * @param isFill 實心或只畫框
	 */
	public void set(int size, int direction, int color, boolean isFill) {
		this.size = size;
		this.direction = direction;
		this.isFill = isFill;
		paint.setColor(color);
		paint.setStyle(isFill ? Paint.Style.FILL : Paint.Style.STROKE);
		invalidate();
	}

	public int getDirection() {
		return direction;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize lets an exact or capped parent spec override the requested size.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		path.reset();
		// Any direction other than 0 draws the triangle pointing down.
		if (direction == 0) {
			// Apex at the top centre, base along the bottom edge.
			path.moveTo(w / 2, 0);
			path.lineTo(w, h);
			path.lineTo(0, h);
		} else {
			path.moveTo(0, 0);
			path.lineTo(w, 0);
			path.lineTo(w / 2, h);
		}
		path.close();
		canvas.drawPath(path, paint);
	}
}
