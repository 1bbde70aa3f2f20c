/*
 * Draws one horizontal bar from the view's centre. Its length is the current deal divided by the
 * largest history value, times half the width. Callers pass data through setItemData, which works
 * out those inputs in calculateData and asks for a redraw. onDraw then draws red to the right, or
 * green, depending on setUpperOrDown. setUpperOrDown does not redraw by itself, so it should be
 * called before setItemData.
 */
package com.drateto.function.mtkeasy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class MarketOverview extends View {

	private static String TAG = MarketOverview.class.getSimpleName();
	private boolean DEBUG = false;

	private Context context;

	private int barTop = 0;
	private STKItem mItemData;
	
	private Paint barPaint;
	private Paint barBackgroundPaint;

	/**
	 * Starts at -1 and is never reset, so it holds the largest value seen across all calls, not
	 * only in the latest history.
	 */
	private double maxVolume = -1;
	private int centerPoint;// 量變動中心點
	private float volumePoint = 0;
	private int width;
	private int height;

	private double nowDeal = -1;

	private boolean upperOrDown = true;

	public MarketOverview(Context context) {
		super(context);
		init(context);
	}

	public MarketOverview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MarketOverview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		this.context = context;
		mItemData = new STKItem();
		barPaint = new Paint();
		barBackgroundPaint = new Paint();

	}

	public void calculateData(STKItem item, ArrayList<Double> DataHistory) {

		
		// An empty history leaves the maximum as it was.
		for (int i = 0; i < DataHistory.size(); i++)
		{
			if (maxVolume < DataHistory.get(i))
			{
				maxVolume = DataHistory.get(i);
			}
		}
		// Double.valueOf throws on a deal string that is not a number.
		nowDeal = Double
				.valueOf(item.deal);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		width = this.getWidth();
		height = this.getHeight();
		centerPoint = this.getWidth() / 2;
		// With a width of 200, a deal of 30 and a maximum of 60, this gives 100 × 0.5 = 50, so the
		// red bar runs from x 100 to x 150.
		volumePoint = (float) ((centerPoint) * (nowDeal / maxVolume));
		
		if (DEBUG) Log.d(TAG, "!! width = " + width + " barTop = " + barTop + " centerPoint = " + centerPoint +
				" volumePoint = " + volumePoint + " maxVolume = " + maxVolume);
		barPaint.reset();
		if (upperOrDown) {
			barPaint.setColor(0xFFAF0000);
			canvas.drawRect(centerPoint, barTop, centerPoint + volumePoint, barTop + height,
					barPaint);
		} else {
			barPaint.setColor(0xFF008400);
			canvas.drawRect(centerPoint + volumePoint, barTop, centerPoint,
					barTop + height, barPaint);
		}
	}

	public void setItemData(STKItem item, ArrayList<Double> DataHistory) {
		this.mItemData = item;

		calculateData(item,DataHistory);
		this.invalidate();
	}

	public void setUpperOrDown(boolean UpOrDown)
	{
		upperOrDown = UpOrDown;
	}
}
