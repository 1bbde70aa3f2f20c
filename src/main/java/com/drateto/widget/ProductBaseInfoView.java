/*
 * Draws a product's name and four quote fields straight onto the canvas from an STKItem, without
 * child views. setSTKItem supplies the item and the changed keys and schedules a redraw. onDraw
 * lays out the cells and hands each one to DrawTextUtility.drawTextBySTK. Sizes go through
 * UICalculator.getRatioWidth; type 1 puts everything in one row, and other types use two rows.
 */
package com.drateto.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.STKItemKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.ArrayList;

/**
 * 商品基本報價列：名稱、成交、漲跌、幅度、總量。
 * type 1 為單列(名稱與報價同一列)，其他為兩列(名稱在上)。
 */
public class ProductBaseInfoView extends View
{
	/**
	 * Quote fields in left-to-right drawing order.
	 */
	private static final String[] COLUMN_KEYS = {STKItemKey.DEAL, STKItemKey.UPDN_PRICE, STKItemKey.RANGE, STKItemKey.VOLUME};
	private static final int ROW_HEIGHT = 30;
	private static final int TEXT_SIZE = 16;

	private Activity activity;
	private int type;
	private STKItem stkItem;
	/** 推播時有變動的欄位(閃爍底色用) */
	private ArrayList<String> pushFlags;
	private boolean showProductName = true;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProductBaseInfoView(Activity activity, int type)
	{
		super(activity);
		this.activity = activity;
		this.type = type;
		setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
	}

	public View getView()
	{
		return this;
	}

	/**
	 * 面板高度(像素)
	 */
	public int getPanelHeight()
	{
		// One row for type 1 and two otherwise; onDraw uses the same scaled row height.
		int rows = type == 1 ? 1 : 2;
		return (int) UICalculator.getRatioWidth(activity, ROW_HEIGHT) * rows;
	}

	public void setSTKItem(STKItem item, ArrayList<String> pushFlags)
	{
		this.stkItem = item;
		this.pushFlags = pushFlags;
		// postInvalidate rather than invalidate, so new quotes can be pushed from any thread.
		postInvalidate();
	}

	public void showProductName(boolean show)
	{
		this.showProductName = show;
		postInvalidate();
	}

	public boolean isPushChanged(String key)
	{
		// A null list means nothing changed.
		return pushFlags != null && pushFlags.contains(key);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Nothing is drawn until the first item arrives.
		if (stkItem == null)
			return;
		float textSize = UICalculator.getRatioWidth(activity, TEXT_SIZE);
		float rowHeight = UICalculator.getRatioWidth(activity, ROW_HEIGHT);
		float width = getWidth();
		float top = 0;
		int columns = COLUMN_KEYS.length;
		float left = 0;
		if (showProductName)
		{
			if (type == 1)
			{
				// In the one-row layout the name takes a fifth equal cell. For example, a width of
				// 500 gives the name 0 to 100 and four quote cells of 100 each, starting at 100.
				columns += 1;
				float columnWidth = width / columns;
				DrawTextUtility.drawTextBySTK(activity, stkItem, null, STKItemKey.NAME, 0, 0, columnWidth, rowHeight, canvas, textSize, Gravity.CENTER, paint);
				left = columnWidth;
			}
			else
			{
				DrawTextUtility.drawTextBySTK(activity, stkItem, null, STKItemKey.NAME, 0, 0, width, rowHeight, canvas, textSize, Gravity.LEFT, paint);
				// The two-row layout gives the name a full-width, left-aligned row and moves the
				// quotes to the second row.
				top = rowHeight;
			}
		}
		// Quote cells share whatever width is left after the name; without the name, each of the
		// four is width/4.
		float columnWidth = (width - left) / COLUMN_KEYS.length;
		for (int i = 0; i < COLUMN_KEYS.length; i++)
		{
			DrawTextUtility.drawTextBySTK(activity, stkItem, null, COLUMN_KEYS[i], left + columnWidth * i, top, left + columnWidth * (i + 1), top + rowHeight, canvas,
					textSize, Gravity.CENTER, paint);
		}
	}
}
