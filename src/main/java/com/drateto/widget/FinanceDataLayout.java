/*
 * Provides a LinearLayout row for a finance data table that gets its height from a row type and
 * can be scrolled horizontally by an external ScrollerCompat. calcSize computes the row heights
 * once, as static values shared by all instances, from the screen size. Each row is then flagged
 * as title, option or cross-exchange and calls setHeight. While the supplied scroller is running,
 * computeScroll moves the row's content, shifting it by the total row width when the row is marked
 * as left.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.widget.ScrollerCompat;

import com.drateto.variable.utility.UICalculator;

/**
 * 自訂View，處理資料列的水平滑動與高度
 *
 */
public class FinanceDataLayout extends LinearLayout {

	/**
	 * These heights are static, so one calcSize call sizes every row; until it runs they are 0.
	 */
	private static int mTitleHeight;
	private static int mDataHeight;
	private static int mCrossExchangeTitleHeight; // 跨所
	private static int mCrossExchangeDataHeight; // 跨所
	private static int mOptionDataHeight; // 選擇權比較固定高度

	/**
	 * Design heights that calcSize scales by the screen ratio.
	 */
	private static final int TITLE_HEIGHT = 32;
	private static final int DATA_HEIGHT = 48;
	private static final int DATA_HEIGHT_CROSS_EXCHANGE = 48;
	private static final int TITLE_HEIGHT_CROSS_EXCHANGE = 48;
	private static final int DATA_HEIGHT_OPTION = 48;
	private final String TAG = "FinanceDataLayout";
	private final boolean DEBUG = false;
	private ScrollerCompat scrollerCompat;
	/**
	 * Only used by computeScroll to offset the scroll position of left rows.
	 */
	private int mTotalRowWidth;
	private boolean mIsTitle = false;
	private boolean mIsLeft = false;
	private boolean mIsOption = false;
	private boolean mIsCrossExchange = false;
	private Context mContext;

	public FinanceDataLayout(Context context) {
		super(context);
		init(context);
	}

	public FinanceDataLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FinanceDataLayout(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
		init(context);
	}

	/**
	 * Clears all row-type flags, so each new row starts as a plain data row.
	 */
	private void init(Context context) {
		mIsTitle = false;
		mIsLeft = false;
		mIsOption = false;
		mIsCrossExchange = false;
		mContext = context;
	}

	/**
	 * 依照螢幕比例設定各種大小
	 *
	 * @param context
	 * @param width
	 * @param height
	 */
	public static void calcSize(Context context, float width, float height) {
		// 可高度縮放
		// title與data高度不同
		mTitleHeight = (int) UICalculator.getRatioWidth(width, height, TITLE_HEIGHT, true);
		mDataHeight = (int) UICalculator.getRatioWidth(width, height, DATA_HEIGHT, true);
		// The cross-exchange title uses the same design height as data rows (48) rather than the
		// normal title height (32).
		mCrossExchangeTitleHeight = (int) UICalculator.getRatioWidth(width, height, TITLE_HEIGHT_CROSS_EXCHANGE, true); // 跨所
		mCrossExchangeDataHeight = (int) UICalculator.getRatioWidth(width, height, DATA_HEIGHT_CROSS_EXCHANGE, true); // 跨所
		mOptionDataHeight = (int) UICalculator.getRatioWidth(width, height, DATA_HEIGHT_OPTION, true); // 選擇權比較固定高度
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true only while the scroller is still animating; with no
		// scroller set, the row never scrolls.
		if (scrollerCompat != null && scrollerCompat.computeScrollOffset()) {

			if (mIsLeft) {
				// For left rows the position is shifted by the full row width; e.g. currX 100 with
				// a total width of 400 scrolls to -300.
				scrollTo(scrollerCompat.getCurrX() - mTotalRowWidth, 0);
			} else {
				scrollTo(scrollerCompat.getCurrX(), 0);
			}

			// Invalidating triggers another draw, which calls computeScroll again, so the
			// animation keeps advancing until the scroller finishes.
			invalidate();
		}
	}

	public void isLeft(boolean isLeft) {
		mIsLeft = isLeft;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 依照類型設定高度，未計算出高度時不變更
	 */
	public void setHeight() {
		int height;
		// Cross-exchange is checked first, so it takes priority over the option flag when both are
		// set.
		if (mIsCrossExchange) {
			// The black background is applied each time setHeight runs for a cross-exchange row.
			setBackgroundColor(Color.BLACK);
			height = mIsTitle ? mCrossExchangeTitleHeight : mCrossExchangeDataHeight;
		} else if (mIsOption) {
			// Option rows differ only in data height; their titles use the normal title height.
			height = mIsTitle ? mTitleHeight : mOptionDataHeight;
		} else {
			height = mIsTitle ? mTitleHeight : mDataHeight;
		}
		if (height > 0) {
			// The height is written into the existing LayoutParams, so the view must already have
			// them (for example, after being added to a parent) or this call throws.
			getLayoutParams().height = height;
		}
	}

	public void setIsCrossExchange(boolean isCrossExchange) {
		mIsCrossExchange = isCrossExchange;
	}

	public void setIsOption(boolean isOption) {
		mIsOption = isOption;
	}

	public void setIsTitle(boolean isTitle) {
		mIsTitle = isTitle;
	}

	public void setScroller(ScrollerCompat scroller) {
		this.scrollerCompat = scroller;
	}

	public void setTotalRowWidth(int width) {
		mTotalRowWidth = width;
	}

	private String getModeString(int mode) {
		if (mode == MeasureSpec.AT_MOST) {
			return "AT_MOST";
		} else if (mode == MeasureSpec.EXACTLY) {
			return "EXACTLY";
		} else if (mode == MeasureSpec.UNSPECIFIED) {
			return "UNSPECIFIED";
		} else {
			return "";
		}
	}

}
