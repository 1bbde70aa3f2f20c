/*
 * Static drawing helpers: one strokes a dashed straight line on a canvas, the other builds a
 * vertical LinearLayout holding a yellow up triangle above a yellow down triangle for sort
 * indicators.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.View;
import android.widget.LinearLayout;

public class FinanceView {

	public static final int TRIANGLE_INIT = 0;
	public static final int TRIANGLE_UP = 1;
	public static final int TRIANGLE_DOWN = 2;

	public static void drawDashLine(Canvas canvas, int color, int startX,
			int startY, int endX, int endY) {
		Paint paint = new Paint();

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		Path path = new Path();

		path.moveTo(startX, startY);
		path.lineTo(endX, endY);

		// Dash pattern of 5 on, 5 off, starting at phase 1.
		PathEffect pathEffect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(pathEffect);
		canvas.drawPath(path, paint);
	}

	/**
	 * TRIANGLE_DOWN hides the up triangle, TRIANGLE_UP hides the down one, and any other status
	 * shows both; INVISIBLE keeps the hidden triangle's space, so the pair never shifts.
	 */
	public static View getSortTriangleView(Context context, int initStatus,
			int triangleAreaHeight) {
		LinearLayout mTriangle = new LinearLayout(context);
		mTriangle.setOrientation(LinearLayout.VERTICAL);

		// With a 150 px area, each triangle is 25 px square with 6 px above and below, so the
		// column takes 74 px.
		int triangleMargin = triangleAreaHeight / 25;
		int triangleSize = triangleAreaHeight / 6;

		Triangle triangle_up = new Triangle(context);
		triangle_up.set(triangleSize, 0, Color.YELLOW, true);
		if (initStatus == TRIANGLE_DOWN) {
			triangle_up.setVisibility(View.INVISIBLE);
		}

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				triangleSize, triangleSize);
		layoutParam
				.setMargins(0, triangleMargin, 0, triangleMargin);
		mTriangle.addView(triangle_up, layoutParam);

		Triangle triangle_down = new Triangle(context);
		triangle_down.set(triangleSize, 1, Color.YELLOW, true);
		if (initStatus == TRIANGLE_UP) {
			triangle_down.setVisibility(View.INVISIBLE);
		}

		layoutParam = new LinearLayout.LayoutParams(triangleSize, triangleSize);
		layoutParam
				.setMargins(0, triangleMargin, 0, triangleMargin);
		mTriangle.addView(triangle_down, layoutParam);

		return mTriangle;
	}
}
