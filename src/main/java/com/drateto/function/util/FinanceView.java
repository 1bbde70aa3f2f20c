/*
 * Drawing and view-building helpers for finance lists. One draws a dashed line straight onto a
 * canvas. Two builders stack an upper and a lower yellow Triangle in a vertical LinearLayout to
 * show sort direction; they differ only in how they scale triangle size and margins from a single
 * size argument.
 */
package com.drateto.function.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.View;
import android.widget.LinearLayout;

import com.drateto.widget.Triangle;

public class FinanceView {
	/**
	 * Sort states passed to the builders: UP hides the lower triangle, DOWN hides the upper one,
	 * and INIT or any other value shows both.
	 */
	public static final int TRIANGLE_INIT = 0;
	public static final int TRIANGLE_UP = 1;
	public static final int TRIANGLE_DOWN = 2;
	
	/**
	 * Builds a new stroke Paint and a one-segment Path on each call. The intervals of 5 on and 5
	 * off give an even dash, and a phase of 1 shifts the pattern by one unit.
	 */
	public static void drawDashLine(Canvas canvas, int color, int startX, int startY, int endX, int endY) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		Path path = new Path();
		
		path.moveTo(startX, startY);
		path.lineTo(endX, endY);
		PathEffect effect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effect); //设置画线 方式
        canvas.drawPath(path, paint);
	}
	
	/**
	 * Sizes come from integer division of widthAndHeight. For 150, the margins are 6 and each
	 * triangle is 25 by 25, so the column is 2 × (25 + 6 + 6) = 74 tall. Hidden triangles are
	 * INVISIBLE rather than GONE, so both slots keep their space.
	 */
	public static View getSortTriangleView(Context context, int state, int widthAndHeight){
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		int sizePadding = widthAndHeight / 25;
		
		int triangleWidth = widthAndHeight / 6;
		int triangleHeight = triangleWidth;
		
		Triangle upTriangle = new Triangle(context);
		upTriangle.set(triangleWidth, 0, Color.YELLOW, true);
		if( state == TRIANGLE_DOWN )
			upTriangle.setVisibility(View.INVISIBLE);
		
		LinearLayout.LayoutParams upLayoutParam = new LinearLayout.LayoutParams(triangleWidth, triangleHeight);
		upLayoutParam.setMargins(0, sizePadding, 0, sizePadding);
		layout.addView(upTriangle, upLayoutParam);
		
		Triangle downTriangle = new Triangle(context);
		downTriangle.set(triangleWidth, 1, Color.YELLOW, true);
		if( state == TRIANGLE_UP )
			downTriangle.setVisibility(View.INVISIBLE);
		
		LinearLayout.LayoutParams downLayoutParam =
			new LinearLayout.LayoutParams(triangleWidth, triangleHeight);
		downLayoutParam.setMargins(0, sizePadding, 0, sizePadding);
		layout.addView(downTriangle, downLayoutParam);
		
		return layout;
	}
	
	/**
	 * Builds the same layout with larger ratios. For 150, the margins are 18 and the triangles 37
	 * by 37, so the column is 2 × (37 + 18 + 18) = 146 tall.
	 */
	public static View getSortTriangleViewClassic(Context context, int state, int widthAndHeight){
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		int sizePadding = widthAndHeight / 8;
		
		int triangleWidth = widthAndHeight / 4;
		int triangleHeight = triangleWidth;
		
		Triangle upTriangle = new Triangle(context);
		upTriangle.set(triangleWidth, 0, Color.YELLOW, true);
		if( state == TRIANGLE_DOWN )
			upTriangle.setVisibility(View.INVISIBLE);
		
		LinearLayout.LayoutParams upLayoutParam = new LinearLayout.LayoutParams(triangleWidth, triangleHeight);
		upLayoutParam.setMargins(0, sizePadding, 0, sizePadding);
		layout.addView(upTriangle, upLayoutParam);
		
		Triangle downTriangle = new Triangle(context);
		downTriangle.set(triangleWidth, 1, Color.YELLOW, true);
		if( state == TRIANGLE_UP )
			downTriangle.setVisibility(View.INVISIBLE);
		
		LinearLayout.LayoutParams downLayoutParam =
			new LinearLayout.LayoutParams(triangleWidth, triangleHeight);
		downLayoutParam.setMargins(0, sizePadding, 0, sizePadding);
		layout.addView(downTriangle, downLayoutParam);
		
		return layout;
	}

}
