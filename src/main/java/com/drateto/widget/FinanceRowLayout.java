/*
 * A table row whose height and background come from flags describing the row kind. calcSize fills
 * static heights shared by every row from the scale ratios. The setIs methods set the flags, and
 * setHeight then writes the chosen height into the row's existing layout params. computeScroll
 * moves the row horizontally from an externally supplied ScrollerCompat.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.widget.ScrollerCompat;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class FinanceRowLayout extends LinearLayout{
	private final String TAG = "FinanceRowLayout";
	private final boolean DEBUG = false;
	/**
	 * Unscaled base sizes; calcSize converts them through UICalculator.getRatioWidth.
	 */
	private static final int TITLE_HEIGHT = 32;
	private static final int DATA_HEIGHT = 44;
	private static final int TITLE_HEIGHT_CROSS_EXCHANGE = 48;
	private static final int DATA_HEIGHT_CROSS_EXCHANGE = 48;
	private static final int DATA_HEIGHT_OPTION = 32;
	/**
	 * Static, so every row shares these values; until calcSize runs they stay 0 and setHeight
	 * leaves the height unchanged.
	 */
	private static int mTitleRowHeight;
	private static int mDataRowHeight;
	private static int mCrossExchangeTitleHeight;
	private static int mCrossExchangeDataHeight;
	private static int mOptionDataHeight;
	private Context mContext;
	private final int IS_V3_TITLE_BACKGROUND_COLOR = 0xff090a0b;
	private final int IS_TITLE_BACKGROUND_COLOR = 0xff292f32;
    private final int IS_STOCKV2_TITLE_BACKGROUND_COLOR = 0xff1a2125;
	private boolean mIsTitle = false;	
	
    private boolean mIsOption = false;
    private boolean mIsStockV2 = false;
    private boolean mIsCrossExchange = false;
	private boolean mIsV3 = false;
	
	private int mSetHeight;
	
	
	public static void calcSize(Context context, float xRatio, float yRatio) {
		mTitleRowHeight = (int)UICalculator.getRatioWidth(xRatio, yRatio, TITLE_HEIGHT, true);
		mDataRowHeight = (int)UICalculator.getRatioWidth(xRatio, yRatio, DATA_HEIGHT, true);
		mCrossExchangeTitleHeight = (int)UICalculator.getRatioWidth(xRatio, yRatio, TITLE_HEIGHT_CROSS_EXCHANGE, true);
		mCrossExchangeDataHeight = (int)UICalculator.getRatioWidth(xRatio, yRatio, DATA_HEIGHT_CROSS_EXCHANGE, true);
		mOptionDataHeight = (int)UICalculator.getRatioWidth(xRatio, yRatio, DATA_HEIGHT_OPTION, true);
	}
	
	/**
	 * Resets every kind flag so that a new row starts as a plain data row.
	 */
	private void init(Context context) {
		this.mContext = context;
		mIsTitle = false;
		mIsOption = false;
		mIsStockV2 = false;
		mIsCrossExchange = false;
		mIsV3 = false;
	}
	
	public FinanceRowLayout (Context context) {
		super(context);
		init(context);
	}
	
	public FinanceRowLayout (Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

    @Override 
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) { 
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Unknown modes map to an empty string.
     */
    private String getModeString(int measureMode) {
    	if (measureMode == MeasureSpec.AT_MOST) {
    		return "AT_MOST";
    	}else if (measureMode == MeasureSpec.EXACTLY) {
    		return "EXACTLY";
    	}else if (measureMode == MeasureSpec.UNSPECIFIED)  {
    		return "UNSPECIFIED";
    	}
    	return "";
    }
    
    public void setIsTitle(boolean isTitle) {
    	mIsTitle = isTitle;
    }
    
    public void setIsOption(boolean isOption) {
    	this.mIsOption = isOption;
    }
    
    public void setIsStockV2(boolean isStockV2) {
    	this.mIsStockV2 = isStockV2;
    }
    
    public void setIsCrossExchange(boolean isCrossExchange) {
    	mIsCrossExchange = isCrossExchange;
    }
    
    public void setIsV3Version (boolean isV3) {
    	this.mIsV3 = isV3;
    }
    
    /**
     * Changes the static title height for every row and casts the context, so the row must have
     * been created with an Activity.
     */
    public void setmTitleRowHeight(int height) {
    	mTitleRowHeight = (int) UICalculator.getRatioWidth((Activity)mContext, height);
    }

    /**
     * Precedence is cross exchange, then option, then stock V2, then the default title or data
     * row. getLayoutParams must be non-null, so call this after the row has layout params.
     */
    public void setHeight() {
    	int height = 0;
    	if (mIsCrossExchange) {
        	this.setBackgroundColor(0xff000000);
    		if (mIsTitle) {
    			height = mCrossExchangeTitleHeight;
    		}else {
    			height = mCrossExchangeDataHeight;
    		}
    	}else {
        	if (mIsOption) {
        		if (mIsTitle == true) {
        			height = mTitleRowHeight;
        		} else {
        			height = mOptionDataHeight;
        		}
            	this.setBackgroundColor(0xff000000);
        	} else if (mIsStockV2) {
            	this.setBackgroundColor(IS_STOCKV2_TITLE_BACKGROUND_COLOR);
        		// Stock V2 writes its height directly and leaves height at 0, so the check at the
        		// end does not overwrite it.
        		this.getLayoutParams().height= (int)UICalculator.getRatioWidth ((Activity) mContext, 24);
        	} else {				
        		if (mIsTitle == true) {
        			if (mIsV3 == false) {
        				this.setBackgroundColor(IS_TITLE_BACKGROUND_COLOR);
        			} else {
        				this.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        			}
        			height = mTitleRowHeight;
        		} else {
        			// V3 data rows keep whatever background they already have.
        			if (mIsV3 == false) {
    	            	this.setBackgroundColor(0xff000000);
        			}
        			height = mDataRowHeight;
        		}
        	}
    	}
		if (height > 0) {
			this.getLayoutParams().height= height;
		}
    }
    
	@Override
    public void computeScroll() {
		// Only X follows the scroller, with Y fixed at 0. invalidate requests another frame until
		// computeScrollOffset reports that the scroll is finished.
		if (scroller != null) {
            if (scroller.computeScrollOffset()) {   
                scrollTo(scroller.getCurrX(), 0);
                invalidate();
    		}
		}
    }
    
    ScrollerCompat scroller;
    public void setScroller(ScrollerCompat s) {
    	scroller = s;
    }
    public ScrollerCompat getScroller() {
    	return scroller;
    }
}
