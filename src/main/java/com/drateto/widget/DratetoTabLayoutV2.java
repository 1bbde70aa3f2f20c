/*
 * Extends the base tab styling with a second pass that puts an image left of each tab's text. That
 * pass also fits the text into an equal share of the screen width.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drateto.variable.utility.UICalculator;

/**
 * 顯示模式切換用的頁籤列：每個頁籤文字左邊有勾選圖示，選取的頁籤用 pressed 圖、其他用 normal 圖
 */
public class DratetoTabLayoutV2 extends DratetoTabLayout
{
	private int imageWidth = 0;
	private int imageHeight = 0;

	public DratetoTabLayoutV2(Context context)
	{
		super(context);
	}

	public DratetoTabLayoutV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DratetoTabLayoutV2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * 勾選圖示大小(像素)
	 */
	public void setImageSize(int width, int height)
	{
		this.imageWidth = width;
		this.imageHeight = height;
	}

	/**
	 * @param position 選取的頁籤
	 * @param normalResId 未選取的圖示
	 * @param pressedResId 選取的圖示
	 */
	public void refreshTab(int position, int normalResId, int pressedResId)
	{
		refreshTab(position);
		for (int i = 0; i < getTabCount(); i++)
		{
			Tab tab = getTabAt(i);
			if (tab == null)
				continue;
			TextView text = getTabTextView(tab);
			Drawable icon = getResources().getDrawable(i == position ? pressedResId : normalResId);
			// A width or height of 0 falls back to the drawable's intrinsic size.
			int w = imageWidth > 0 ? imageWidth : icon.getIntrinsicWidth();
			int h = imageHeight > 0 ? imageHeight : icon.getIntrinsicHeight();
			icon.setBounds(0, 0, w, h);
			// This replaces the right-hand icon from the base pass, since all four sides are set
			// here. Text then fits into screen width / tab count minus icon width, using integer
			// division: 1080 / 3 - 40 = 320 px.
			text.setCompoundDrawables(icon, null, null, null);
			// 頁籤等寬，文字與圖示放不下時縮小字型
			UICalculator.setAutoText(text, text.getText().toString(), getResources().getDisplayMetrics().widthPixels / getTabCount() - w, text.getTextSize());
		}
	}
}
