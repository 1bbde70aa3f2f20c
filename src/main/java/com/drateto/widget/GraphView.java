/*
 * Draws a single anti-aliased shape centered in the view. The shape is either a circle of the
 * given radius or a triangle pointing in one of four directions, drawn by
 * GraphUtility.drawTriangle. The type and direction are public fields with setters, and setColor
 * writes straight into the shared Paint. The defaults are a downward setting with a circle of
 * radius 10. The setters do not call invalidate, so the caller must request the redraw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.widget.utility.GraphUtility;

public class GraphView extends View {

	public static int TYPE_NONE = 0;
	public static int TYPE_CIRCLE = 1;
	public static int TYPE_TRIANGLE = 2;

	public static int DIRECTION_TRIANGLE_UP = 1;
	public static int DIRECTION_TRIANGLE_DOWN = 2;
	public static int DIRECTION_TRIANGLE_LEFT = 3;
	public static int DIRECTION_TRIANGLE_RIGHT = 4;

	public int type = TYPE_CIRCLE;
	public int direction = DIRECTION_TRIANGLE_DOWN;
	public float radius = 10;
	public Paint paint;

	public GraphView(Context context) {
		super(context);
		init();
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor calls this, so paint exists before any setColor call.
	 */
	public void init() {
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// TYPE_NONE or any unknown type draws nothing.
		if (type == TYPE_CIRCLE) {
			// The center uses integer halves of the size, so an odd width of 21 centers at x 10.
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2,
					radius, paint);
		} else if (type == TYPE_TRIANGLE) {
			// Each direction constant is passed on as its literal value, 1 to 4; any other
			// direction draws nothing.
			if (direction == DIRECTION_TRIANGLE_UP) {
				GraphUtility.drawTriangle(this.getWidth() / 2,
						this.getHeight() / 2, radius,
						1, paint, canvas);

			} else if (direction == DIRECTION_TRIANGLE_DOWN) {
				GraphUtility.drawTriangle(this.getWidth() / 2,
						this.getHeight() / 2, radius,
						2, paint, canvas);

			} else if (direction == DIRECTION_TRIANGLE_LEFT) {
				GraphUtility.drawTriangle(this.getWidth() / 2,
						this.getHeight() / 2, radius,
						3, paint, canvas);

			} else if (direction == DIRECTION_TRIANGLE_RIGHT) {
				GraphUtility.drawTriangle(this.getWidth() / 2,
						this.getHeight() / 2, radius,
						4, paint, canvas);
			}
		}
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setType(int type) {
		this.type = type;
	}

}
