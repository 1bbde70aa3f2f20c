/*
 * Builds one TextView tab per page of a bound ViewPager inside a horizontal LinearLayout, and
 * draws an indicator bar under the tab for the current page. setViewPager registers an internal
 * PageListener on the pager and rebuilds the tabs. After that, swipe callbacks update
 * currentPosition and currentPositionOffset, which onDraw uses to place the bar between two tabs,
 * while onPageSelected moves the highlighted text colour. Tab clicks go the other way: they set
 * the pager's item and the strip state directly. Every page callback is also forwarded to an
 * optional delegate listener.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 上方的頁籤列：頁籤文字取自 PagerAdapter.getPageTitle，目前頁籤下方畫指示線，
 * 翻頁時指示線跟著移動；點頁籤切換頁面並通知 TabClickListener。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView
{
	/**
	 * Called after a tab click has already switched the pager and the strip, with the clicked
	 * tab's index.
	 */
	public interface TabClickListener
	{
		public void onTabClick(int index);
	}

	private static final int COLOR_INDICATOR = 0xFFFFA000;
	private static final int COLOR_TEXT = 0xFFBBBBBB;
	private static final int COLOR_TEXT_SELECTED = COLOR_INDICATOR;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private TabClickListener tabClickListener;
	/**
	 * One instance is registered on the pager. It keeps the strip in sync and forwards each event
	 * to delegatePageListener.
	 */
	private final PageListener pageListener = new PageListener();

	private int tabCount;
	/**
	 * The page on the left of a swipe in progress; currentPositionOffset is the fraction, from 0
	 * to 1, scrolled toward the next page, and onDraw reads both.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	/**
	 * The page whose tab text is highlighted; unlike currentPosition it changes only when a page
	 * is selected, not while swiping.
	 */
	private int selectedPosition = 0;

	/**
	 * The size is read in tabTextSizeUnit, so 14 means 14dp until a setter changes the unit.
	 */
	private float tabTextSize = 14;
	private int tabTextSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
	private int tabPadding;
	private int[] tabViewPadding;
	private boolean fillScreen = true;	// true:頁籤平分寬度 false:依文字寬度排列，可左右捲動	// 左上右下，null 時左右各 tabPadding
	private int indicatorHeight;
	private Paint rectPaint;

	public PagerSlidingTabStrip(Context context)
	{
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Fill-viewport stretches the tab container to at least the strip's width, which the
		// equal-weight layout in fill mode relies on.
		setFillViewport(true);
		// A scroll view does not draw itself by default; without this, onDraw and so the indicator
		// would never run.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Each tab gets 12dp of horizontal padding when no explicit tab padding was set; the
		// indicator is 3dp tall.
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		rectPaint.setColor(COLOR_INDICATOR);
	}

	/**
	 * 綁定 ViewPager(須已設定 adapter)，依頁數建立頁籤
	 */
	public void setViewPager(ViewPager pager)
	{
		this.pager = pager;
		// The adapter is needed at once to count pages and read titles.
		if (pager.getAdapter() == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		// Replaces any listener set earlier through the pager's setOnPageChangeListener; callers
		// use this class's own setter to keep receiving page events.
		pager.setOnPageChangeListener(pageListener);
		// Both positions start at the pager's current item, so the first draw puts the bar and the
		// highlight on it.
		selectedPosition = pager.getCurrentItem();
		currentPosition = selectedPosition;
		notifyDataSetChanged();
	}

	/**
	 * 翻頁事件轉給此監聽器
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		this.delegatePageListener = listener;
	}

	public void setOnTabListener(TabClickListener listener)
	{
		this.tabClickListener = listener;
	}

	/**
	 * 依 adapter 重建頁籤
	 */
	public void notifyDataSetChanged()
	{
		// Old tabs are removed first, so with no pager or adapter the strip ends up empty.
		tabsContainer.removeAllViews();
		if (pager == null || pager.getAdapter() == null)
			return;
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++)
		{
			CharSequence title = adapter.getPageTitle(i);
			// A null title becomes an empty tab instead of failing.
			addTab(i, title == null ? "" : title.toString());
		}
		// New TextViews have the default text size and colour, so the current style and selection
		// are applied once all tabs exist.
		updateTabStyles();
	}

	private void addTab(final int position, String title)
	{
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		// Explicit padding from setTabPadding wins; the array holds left, top, right, bottom.
		if (tabViewPadding != null)
			tab.setPadding(tabViewPadding[0], tabViewPadding[1], tabViewPadding[2], tabViewPadding[3]);
		else
			tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setContentDescription(title);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Switching the pager also fires onPageSelected through the registered listener.
				// setCurrentPage then snaps the strip at once instead of waiting for the swipe
				// callbacks.
				pager.setCurrentItem(position);
				setCurrentPage(position);
				if (tabClickListener != null)
					tabClickListener.onTabClick(position);
			}
		});
		// In fill mode each tab gets zero width and weight 1, so n tabs split the width equally;
		// otherwise each tab is as wide as its text and the strip can scroll.
		tabsContainer.addView(tab, position, fillScreen ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private void updateTabStyles()
	{
		for (int i = 0; i < tabsContainer.getChildCount(); i++)
		{
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(tabTextSizeUnit, tabTextSize);
			tab.setTextColor(i == selectedPosition ? COLOR_TEXT_SELECTED : COLOR_TEXT);
			tab.setSelected(i == selectedPosition);
		}
	}

	/**
	 * 標示目前的頁籤(不切換頁面)
	 */
	public void setCurrentPage(int position)
	{
		// Resetting the offset to 0 puts the bar exactly under this tab on the next draw.
		selectedPosition = position;
		currentPosition = position;
		currentPositionOffset = 0f;
		updateTabStyles();
		scrollToChild(position, 0);
		invalidate();
	}

	public int getCurrentPage()
	{
		return selectedPosition;
	}

	/**
	 * @param textSize 頁籤文字大小(dp)
	 */
	public void setTextSize(int textSize)
	{
		setTabTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}

	/**
	 * @param fillScreen true:頁籤平分寬度 false:依文字寬度排列
	 */
	protected void setFillScreen(boolean fillScreen)
	{
		// Layout params are chosen when tabs are added, so the tabs must be rebuilt for the change
		// to show.
		this.fillScreen = fillScreen;
		notifyDataSetChanged();
	}

	protected void setTabTextSize(int unit, float textSize)
	{
		this.tabTextSizeUnit = unit;
		this.tabTextSize = textSize;
		updateTabStyles();
	}

	/**
	 * 每個頁籤的內距(像素)
	 */
	protected void setTabPadding(int left, int top, int right, int bottom)
	{
		// Kept so that tabs created by a later rebuild get the same padding.
		this.tabViewPadding = new int[] {left, top, right, bottom};
		for (int i = 0; i < tabsContainer.getChildCount(); i++)
			tabsContainer.getChildAt(i).setPadding(left, top, right, bottom);
	}

	public int getTabCount()
	{
		return tabCount;
	}

	private void scrollToChild(int position, int offset)
	{
		// Guards calls made before tabs exist or with a position past the last tab.
		if (tabCount == 0 || position >= tabsContainer.getChildCount())
			return;
		// Scrolls so the tab's left edge lines up with the strip's left edge, moved by offset
		// pixels. The scroll view limits the value to its content range, so in fill mode nothing
		// moves.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount())
			return;
		final int height = getHeight();
		// 指示線：介於目前頁與下一頁之間，依翻頁比例內插
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Between two tabs the bar's edges are blended linearly. For example, a current tab from 0
		// to 100, a next tab from 100 to 220 and an offset of 0.25 give left 25 and right
		// 0.25*220+0.75*100 = 130.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1)
		{
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		// The bar runs along the bottom edge and is indicatorHeight pixels tall.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount())
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
			if (delegatePageListener != null)
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// Once the swipe settles, the strip snaps to the final page's tab and drops any
			// fractional offset.
			if (state == ViewPager.SCROLL_STATE_IDLE)
				scrollToChild(pager.getCurrentItem(), 0);
			if (delegatePageListener != null)
				delegatePageListener.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageSelected(int position)
		{
			// Only the highlight changes here; the bar position is driven by onPageScrolled.
			selectedPosition = position;
			updateTabStyles();
			if (delegatePageListener != null)
				delegatePageListener.onPageSelected(position);
		}
	}
}
