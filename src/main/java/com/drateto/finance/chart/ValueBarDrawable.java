/*
 * Acts as a `Drawable` whose drawing is handed to `ChartView.onDrawValueBar`, together with a
 * `Layout` kept here. Each `setBounds` call copies the new bounds into both the plain and frame
 * fields of that layout. The padding setters store values in the same layout for the chart view to
 * read when it draws.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ValueBarDrawable extends Drawable
{
	private ChartView chartView;
	private Layout layout = new Layout();

	public ValueBarDrawable(ChartView chartView)
	{
		super();
		this.chartView = chartView;
	}

	@Override
	public void draw(Canvas canvas)
	{
		chartView.onDrawValueBar(canvas, layout);
	}

	@Override
	public int getOpacity()
	{
		// 0 is `PixelFormat.UNKNOWN`, so no opacity is promised.
		return 0;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		super.setBounds(left, top, right, bottom);
		
		// `getBounds` is read after super has stored the new values.
		Rect bounds = getBounds();
		layout.left = bounds.left;
		layout.frameLeft = layout.left;
		layout.top = bounds.top;
		layout.frameTop = layout.top;
		layout.width = bounds.width();
		layout.frameWidth = layout.width;
		layout.height = bounds.height();
		layout.frameHeight = layout.height;
	}

	@Override
	public void setAlpha(int alpha) {}

	@Override
	public void setColorFilter(ColorFilter cf) {}

	public void setPadding(int pT, int pB, int pL, int pR)
	{
		// The argument order is top, bottom, left, right, not the left, top, right, bottom order
		// of Android's `View.setPadding`.
		layout.paddingTop = pT;
		layout.paddingBottom = pB;
		layout.paddingLeft = pL;
		layout.paddingRight = pR;
	}

	public void setPaddingBottom(int pB)
	{
		layout.paddingBottom = pB;
	}

	public void setPaddingLeft(int pL)
	{
		layout.paddingLeft = pL;
	}

	public void setPaddingRight(int pR)
	{
		layout.paddingRight = pR;
	}

	public void setPaddingTop(int pT)
	{
		layout.paddingTop = pT;
	}
}
