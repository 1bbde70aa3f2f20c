/*
 * Draws a horizontal two-color bar. setData clamps a fraction to the range 0 to 1, and onDraw
 * fills that share of the width from the left with the left color and the rest with the right
 * color. The colors start as skin colors A01 and A00, and the setColor methods replace them and
 * trigger a redraw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;

public class InOutBar extends View {
	private float inPercent;
	private int mLeftColor;
	private int mRightColor;
	private Paint myPaint = new Paint();
	private float inLenth = -1;

	public InOutBar(Context context) {
		// The two-argument constructor already sets the fill style and both colors; the lines
		// below assign the same colors again.
		this(context, null);
		mLeftColor = SkinUtility.getColor(SkinKey.A01);
		mRightColor = SkinUtility.getColor(SkinKey.A00);
	}

	public InOutBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		myPaint.setStyle(Paint.Style.FILL);
		mLeftColor = SkinUtility.getColor(SkinKey.A01);
		mRightColor = SkinUtility.getColor(SkinKey.A00);
	}

	public InOutBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		myPaint.setStyle(Paint.Style.FILL);
		mLeftColor = SkinUtility.getColor(SkinKey.A01);
		mRightColor = SkinUtility.getColor(SkinKey.A00);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With a width of 200 and inPercent 0.35, the split lands at 70: left fills 0 to 70, right
		// fills 70 to 200. An exact 0 or 1 skips the empty side.
		inLenth = getWidth() * inPercent;
		if (inPercent != 0f) {
			myPaint.setColor(mLeftColor);
			canvas.drawRect(0, 0, inLenth, getHeight(), myPaint);
		}

		if (inPercent != 1f) {
			myPaint.setColor(mRightColor);
			canvas.drawRect(inLenth, 0, getWidth(), getHeight(), myPaint);
		}
	}

	public void setColor(int left, int right) {
		mLeftColor = left;
		mRightColor = right;
		invalidate();
	}

	public void setColorLeft(int color) {
		setColor(color, mRightColor);
	}

	public void setColorRight(int color) {
		setColor(mLeftColor, color);
	}

	public void setData(float f) {
		// Out-of-range input is clamped, so -0.2 draws all right color and 1.4 draws all left
		// color.
		if (f < 0) {
			f = 0;
		} else if (f > 1) {
			f = 1f;
		}
		inPercent = f;
		invalidate();
	}
}
