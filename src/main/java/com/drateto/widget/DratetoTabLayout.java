/*
 * Styles each tab of a Material TabLayout through a custom single-line TextView that
 * getTabTextView creates once and then reuses. refreshTab(int) is the core pass: on every
 * selection, and after each size, width or highlight setter, it re-applies text, size, color,
 * typeface and the optional right-hand icon to all tabs. The overloads run that pass first and
 * then add their own drawables or backgrounds, so those additions last only until the next
 * selection.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.skin.object.MTK_Black;

/**
 * 頁籤列(Material TabLayout)：每個頁籤用自訂的 TextView，選到的頁籤以亮藍色粗體顯示，
 * 可另外標示一個重點頁籤(sethighlight_tab)，並在某個頁籤旁加上小圖示(例如「新功能」)。
 */
public class DratetoTabLayout extends TabLayout
{
	/**
	 * ARGB colors: bright blue for the selected tab, orange for the highlighted tab while it is
	 * unselected.
	 */
	protected static final int COLOR_SELECTED = 0xFF00B4FF;
	protected static final int COLOR_HIGHLIGHT = 0xFFFFA000;

	private float tabTextSize = 0;	// 像素，0 為預設
	/**
	 * Index of the tab shown orange while unselected. -1 or an index out of range marks none.
	 */
	private int highlightPosition = -1;
	private int iconPosition = -1;
	/**
	 * Icon set by setPositionAndDrawable. showIcon lets refreshTab(int, boolean) hide the icon
	 * without forgetting it.
	 */
	private Drawable iconDrawable;
	private int iconSize;
	private boolean showIcon = true;
	private int tabMinWidth = 0;

	public DratetoTabLayout(Context context)
	{
		super(context);
		init();
	}

	public DratetoTabLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DratetoTabLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// 選取改變時重設各頁籤的樣式
		addOnTabSelectedListener(new OnTabSelectedListener() {
			@Override
			public void onTabSelected(Tab tab)
			{
				refreshTab(tab.getPosition());
			}

			@Override
			public void onTabUnselected(Tab tab)
			{
			}

			@Override
			public void onTabReselected(Tab tab)
			{
			}
		});
	}

	/**
	 * 頁籤的 TextView(沒有時建立)
	 */
	protected TextView getTabTextView(Tab tab)
	{
		// Creates the TextView only when the tab lacks one, then reuses it. The text is copied
		// from the tab on each call, so a renamed tab updates on the next refresh.
		if (!(tab.getCustomView() instanceof TextView))
		{
			TextView text = new TextView(getContext());
			text.setGravity(Gravity.CENTER);
			text.setSingleLine();
			tab.setCustomView(text);
		}
		TextView text = (TextView) tab.getCustomView();
		text.setText(tab.getText());
		text.setMinWidth(tabMinWidth);
		// A size of 0 or less keeps the TextView's default size.
		if (tabTextSize > 0)
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
		return text;
	}

	/**
	 * 重設各頁籤的字型與顏色(position 為選取的頁籤)
	 */
	public void refreshTab(int position)
	{
		for (int i = 0; i < getTabCount(); i++)
		{
			Tab tab = getTabAt(i);
			if (tab == null)
				continue;
			TextView text = getTabTextView(tab);
			if (i == position)
			{
				text.setTextColor(COLOR_SELECTED);
				text.setTypeface(Typeface.DEFAULT_BOLD);
			}
			else
			{
				text.setTextColor(i == highlightPosition ? COLOR_HIGHLIGHT : MTK_Black.A04);
				text.setTypeface(Typeface.DEFAULT);
			}
			// Every tab's right drawable is reset here, so the icon moves off the old tab when
			// iconPosition changes.
			Drawable icon = null;
			if (showIcon && i == iconPosition && iconDrawable != null)
			{
				icon = iconDrawable;
				// The same Drawable object gets size-by-size bounds, so 24 gives a 24x24 px icon.
				icon.setBounds(0, 0, iconSize, iconSize);
			}
			text.setCompoundDrawables(null, null, icon, null);
		}
	}

	/**
	 * 個股詳細頁上下兩區的頁籤：選取的頁籤文字右邊顯示 icon(展開/縮小)，
	 * highlight 為 true 時選取的頁籤再加上 highlightDrawable 背景
	 */
	public void refreshTab(int position, Drawable icon, int iconWidth, int iconHeight, boolean highlight, Drawable highlightDrawable)
	{
		// The base pass runs first and clears right drawables. Then the given icon goes on the
		// selected tab, and a null icon leaves that tab with none.
		refreshTab(position);
		Tab tab = getTabAt(position);
		if (tab == null)
			return;
		TextView text = getTabTextView(tab);
		if (icon != null)
			icon.setBounds(0, 0, iconWidth, iconHeight);
		text.setCompoundDrawables(null, null, icon, null);
		for (int i = 0; i < getTabCount(); i++)
		{
			Tab other = getTabAt(i);
			if (other != null && other.getCustomView() != null)
				other.getCustomView().setBackgroundDrawable(i == position && highlight ? highlightDrawable : null);
		}
	}

	/**
	 * @param showNewFunctionIcon 是否顯示 setPositionAndDrawable 指定的圖示
	 */
	public void refreshTab(int position, boolean showNewFunctionIcon)
	{
		// The flag persists, so later refreshes triggered by selection keep hiding or showing the
		// icon.
		this.showIcon = showNewFunctionIcon;
		refreshTab(position);
	}

	/**
	 * 頁籤的最小寬度(像素)，負值視為 0
	 */
	public void setMinWidth(int width)
	{
		this.tabMinWidth = width < 0 ? 0 : width;
		// Each setter restyles at once. getSelectedTabPosition is -1 when no tab is selected, and
		// all tabs then get the unselected style.
		refreshTab(getSelectedTabPosition());
	}

	/**
	 * @param textSize 頁籤文字大小(像素)
	 */
	public void setTabTextSize(float textSize)
	{
		this.tabTextSize = textSize;
		refreshTab(getSelectedTabPosition());
	}

	/**
	 * 重點頁籤(未選取時以橘色顯示)，-1 為無
	 */
	public void sethighlight_tab(int position)
	{
		this.highlightPosition = position;
		refreshTab(getSelectedTabPosition());
	}

	/**
	 * 在 index 頁籤文字右邊加上圖示(index -1 表示都不加)
	 * 
	 * @param size 圖示邊長(像素)
	 */
	public void setPositionAndDrawable(int index, Drawable drawable, int size)
	{
		// Only stores the values. Nothing is redrawn until ResetIcon or the next selection.
		this.iconPosition = index;
		this.iconDrawable = drawable;
		this.iconSize = size;
	}

	/**
	 * 依 setPositionAndDrawable 重畫圖示
	 */
	public void ResetIcon()
	{
		refreshTab(getSelectedTabPosition());
	}
}
