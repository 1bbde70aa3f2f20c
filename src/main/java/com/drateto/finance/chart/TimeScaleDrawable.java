/*
 * Drawable that paints the time axis by handing its own Layout to ChartView.onDrawTimeScale. Each
 * draw first resizes the bounds to the attached view. setBounds copies those bounds into the
 * layout, with the frame set to the whole area. The padding setters write straight into the same
 * layout, so they take effect from the next draw.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 時間尺規所繪圖內容
 */
public class TimeScaleDrawable extends Drawable {

	private View view;

	private Layout layout = new Layout();

	private ChartView chartView;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public TimeScaleDrawable(ChartView chartView) {
		this.chartView = chartView;
	}

	@Override
	public void draw(Canvas canvas) {
		// Without a view, the last bounds set from outside are used unchanged.
		if (view != null) {
			setBounds(0, 0, view.getWidth(), view.getHeight());
		}
		
		chartView.onDrawTimeScale(canvas,layout);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	/**
	 * Alpha and color filters are ignored, since all painting is left to the chart view.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Values are read back through getBounds so the layout always matches what the superclass
		// stored.
		super.setBounds(left, top, right, bottom);
		Rect rc = getBounds();
		layout.left = rc.left;
		layout.top = rc.top;
		layout.width = rc.width();
		layout.height = rc.height();
		layout.frameLeft = layout.left;
		layout.frameTop = layout.top;
		layout.frameWidth = layout.width;
		layout.frameHeight = layout.height;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	/**
	 * 設置該圖表的上下左右padding邊距寬度
	 * 
	 * @param top
	 * @param bottom
	 * @param left
	 * @param right
	 */
	public void setPadding(int top, int bottom, int left, int right) {
		layout.paddingTop = top;
		layout.paddingBottom = bottom;
		layout.paddingLeft = left;
		layout.paddingRight = right;
	}

	/**
	 * 設置該圖表的下方padding邊距寬度
	 * 
	 * @param bottom
	 */
	public void setPaddingBottom(int bottom) {
		layout.paddingBottom = bottom;
	}

	/**
	 * 設置該圖表的左方padding邊距寬度
	 * 
	 * @param left
	 */
	public void setPaddingLeft(int left) {
		layout.paddingLeft = left;
	}

	/**
	 * 設置該圖表的右方padding邊距寬度
	 * 
	 * @param right
	 */
	public void setPaddingRight(int right) {
		layout.paddingRight = right;
	}

	/**
	 * 設置該圖表的頂端padding邊距寬度
	 * 
	 * @param top
	 */
	public void setPaddingTop(int top) {
		layout.paddingTop = top;
	}
}
