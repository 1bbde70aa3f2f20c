/*
 * Draws equilateral triangles that point up, down, left or right. It places three vertices 120
 * degrees apart on a circle of radius r around (x, y), then draws the closed path with the given
 * paint, whose style decides whether it is filled or stroked. Every call reuses the one static
 * Path and resets it first.
 */
package com.drateto.widget.utility;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class GraphUtility {
	private static Path path = new Path();
	public final static int TYPE_TRIANGLE_UP = 1;
	public final static int TYPE_TRIANGLE_DOWN = 2;
	public final static int TYPE_TRIANGLE_LEFT = 3;
	public final static int TYPE_TRIANGLE_RIGHT = 4;
	
	/**
	 * 畫正三角形
	 * @param x 基準點x座標
	 * @param y 基準點y座標
	 * @param r 圓半徑
	 * @param type 三角形方向
	 * @param paint
	 * @param canvas
	 */
	public static void drawTriangle(float x,
			float y,
			float r,
			int type,
			Paint paint,
			Canvas canvas)
	{		
		// Any type other than the four constants draws nothing.
		path.reset();
		if(type == TYPE_TRIANGLE_UP) {
			// Angles follow Android's downward y axis. With r 10 at the origin the vertices are
			// (8.66, 5), (-8.66, 5) and (0, -10), so the apex is on top.
			path.moveTo((float)(x + r * Math.cos(Math.PI / 6)), (float)(y + r * Math.sin(Math.PI / 6)));
			path.lineTo((float)(x + r * Math.cos(5 * Math.PI / 6)), (float)(y + r * Math.sin(5 * Math.PI / 6)));
			path.lineTo((float)(x + r * Math.cos(3 * Math.PI / 2)), (float)(y + r * Math.sin(3 * Math.PI / 2)));
			path.close();
			canvas.drawPath(path, paint);
			return;
		}
		if(type == TYPE_TRIANGLE_RIGHT) {
			// The vertices sit at 120, 240 and 360 degrees. With r 10 they are (-5, 8.66), (-5,
			// -8.66) and (10, 0), so the apex points right.
			path.moveTo((float)(x + r * Math.cos(2 * Math.PI / 3)), (float)(y + r * Math.sin(2 * Math.PI / 3)));
			path.lineTo((float)(x + r * Math.cos(4 * Math.PI / 3)), (float)(y + r * Math.sin(4 * Math.PI / 3)));
			path.lineTo((float)(x + r * Math.cos(6 * Math.PI / 3)), (float)(y + r * Math.sin(6 * Math.PI / 3)));
			path.close();
			canvas.drawPath(path, paint);
			return;
		}
		if(type == TYPE_TRIANGLE_DOWN) {
			// With r 10 the vertices are (-8.66, -5), (8.66, -5) and (0, 10), so the apex points
			// down.
			path.moveTo((float)(x + r * Math.cos(7 * Math.PI / 6)), (float)(y + r * Math.sin(7 * Math.PI / 6)));
			path.lineTo((float)(x + r * Math.cos(11 * Math.PI / 6)), (float)(y + r * Math.sin(11 * Math.PI / 6)));
			path.lineTo((float)(x + r * Math.cos(15 * Math.PI / 6)), (float)(y + r * Math.sin(15 * Math.PI / 6)));
			path.close();
			canvas.drawPath(path, paint);
			return;
		}
		if(type == TYPE_TRIANGLE_LEFT) {
			// Here 7π/3 is the same angle as π/3. With r 10 the vertices are (5, -8.66), (5, 8.66)
			// and (-10, 0), so the apex points left.
			path.moveTo((float)(x + r * Math.cos(5 * Math.PI / 3)), (float)(y + r * Math.sin(5 * Math.PI / 3)));
			path.lineTo((float)(x + r * Math.cos(7 * Math.PI / 3)), (float)(y + r * Math.sin(7 * Math.PI / 3)));
			path.lineTo((float)(x + r * Math.cos(9 * Math.PI / 3)), (float)(y + r * Math.sin(9 * Math.PI / 3)));
			path.close();
			canvas.drawPath(path, paint);
			return;
		}
	}
}
