/*
 * Shows the order page's best bid and ask rows plus an inside/outside volume bar. The rows are
 * built from an OrderBidAskAdapter when one is set, or from blank inflated rows when none is.
 * Construction reads the XML attributes, inflates the layout, builds the rows and then sets up the
 * bar. setAdapter and the DataSetObserver keep mItemCounts in step with the adapter, then rebuild
 * the rows and recompute the bar. Rows and dividers share one parent, so row i sits at child index
 * i * 2.
 */
package com.drateto.trade.classic.order;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.trade.R;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.MathUtility;

import java.math.BigDecimal;

/**
 * 下單頁五檔報價View
 */
public class OrderBestBidAskView extends LinearLayout {

	/**
	 * Clicks on either header view go to mOnHeaderClickListener, so callers can tell buy from sell
	 * by comparing the view id with these constants.
	 */
	public static final int HEADER_BUY_ID  = R.id.Title_Buy;
    public static final int HEADER_SELL_ID = R.id.Title_Sell;
    public static final int DEFAULT_COUNTS = 5;
	
	private Context             mContext;
	private LayoutInflater      mInflater;
	private OrderBidAskAdapter  mAdapter;
	private View                mRootView;
	private int                 mState = 0;
    private boolean             isInOutBarEnabled;
	
	private ViewGroup mBidAskListParentView;
	private OnHeaderClickListener mOnHeaderClickListener;
	private BidAskDataObserver    mDataObserver;
	private View mInOutBarView;
	/**
	 * This value is in dip and is converted to pixels in addDivider.
	 */
	private int  mDividerHeight;
	/**
	 * This is the number of rows to build. It comes from the attribute, the adapter count or
	 * DEFAULT_COUNTS, and getItemView returns null for positions at or beyond it.
	 */
	private int  mItemCounts;
	private AttributeSet mAttrs;

	public interface OnHeaderClickListener {
		void onClick(View v);
	}

	public OrderBestBidAskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mAttrs = attrs;
		initial(mContext);
	}

	private void addDivider(Context context, ViewGroup parent) {
		View divider = new View(context);
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 1 dip at
		// density 1.5 gives 1.5 + 0.5, which becomes 2.
		float height = dipToPixels(context, this.mDividerHeight) + 0.5f;
		divider.setLayoutParams(new ViewGroup.LayoutParams(-1, (int) height));
		divider.setBackgroundColor(0xFF909090);
		divider.setTag("divider");
		parent.addView(divider);
	}

	private float dipToPixels(Context context, float dipValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
	}

	/**
	 * The child views are looked up and the listeners set before the rows and the bar are built,
	 * because both of those steps read mBidAskListParentView and mInOutBarView.
	 */
	private void inflateLayout(Context context) {
		this.mRootView = mInflater.inflate(R.layout.order_bestfive, this, true);
		this.mBidAskListParentView = ((ViewGroup) findViewById(R.id.order_bestfive_listitem));
		this.mInOutBarView = this.mRootView.findViewById(R.id.bid_ask_ration_bar_layout);
		View buyTitle  = findViewById(HEADER_BUY_ID);
		View sellTitle = findViewById(HEADER_SELL_ID);
		buyTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				if (OrderBestBidAskView.this.mOnHeaderClickListener == null) {
					return;
				}
				OrderBestBidAskView.this.mOnHeaderClickListener.onClick(paramView);
			}
		});
		sellTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				if (OrderBestBidAskView.this.mOnHeaderClickListener == null) {
					return;
				}
				OrderBestBidAskView.this.mOnHeaderClickListener.onClick(paramView);
			}
		});
		obtainAndSetupChildInternal();
		setBidAskRationEnable(this.isInOutBarEnabled);
	}

	private void initial(Context context) {
		TypedArray t = context.obtainStyledAttributes(this.mAttrs, R.styleable.OrderBestBidAskView);
		// When an attribute is absent the defaults are 5 rows, the bar enabled and a 1-dip
		// divider.
		this.mItemCounts = t.getInt(R.styleable.OrderBestBidAskView_itemCounts, DEFAULT_COUNTS);
		this.isInOutBarEnabled = t.getBoolean(R.styleable.OrderBestBidAskView_enableInOutBar, true);
		this.mDividerHeight = t.getInt(R.styleable.OrderBestBidAskView_dividerHeight, 1);
		// The TypedArray is recycled only after every value has been read from it.
		t.recycle();
		this.mInflater = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE));
		inflateLayout(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Builds or refreshes the rows in place. It reuses the existing child at each even index as
	 * the convert view and swaps in a new view only when a different one comes back. Dividers are
	 * added only when a row is appended for the first time.
	 */
	private void obtainAndSetupChildInternal() {
		if (this.mBidAskListParentView == null) {
			return;
		}
		int count = this.mItemCounts;
		if (this.mAdapter != null) {
			count = this.mAdapter.getCount();
		}
		if (count == 0) {
			this.mBidAskListParentView.removeAllViews();
			// After the list is cleared, the loop runs again over mItemCounts rows. With no
			// adapter, those rows come back as blank inflated ones.
			count = this.mItemCounts;
		}
		View childView;
		// Rows sit at even indexes; dividers are placed between them
		for (int i = 0; i < count; i++) {
			boolean isUpdate = true;
			// Each row is followed by a divider, so row 2 is found at child index 4.
			int index = i * 2;
			childView = this.mBidAskListParentView.getChildAt(index);
			if (childView == null) {
				isUpdate = false;
			}
			View itemView = getItemView(this.mBidAskListParentView, childView, i);
			if (isUpdate) {
				if (itemView != childView) {
					((ViewGroup) childView.getParent()).removeView(childView);
					if (itemView.getParent() != null) {
						((ViewGroup) itemView.getParent()).removeView(itemView);
					}
					this.mBidAskListParentView.addView(itemView, index);
				}
			} else if (itemView != null) {
				if (itemView.getParent() == null) {
					this.mBidAskListParentView.addView(itemView);
				}
				// Every row except the last gets a divider after it, so 5 rows produce 9 children.
				if (i != count - 1) {
					addDivider(getContext(), this.mBidAskListParentView);
				}
			}
		}
		this.mBidAskListParentView.requestLayout();
	}

	/**
	 * Splits the bar between the InRed and InGreen views. It hides the whole bar when the bar is
	 * disabled or when no adapter or STKItem is available.
	 */
	private void setupBidAskRationLayout() {
		if (this.mInOutBarView == null) {
			return;
		}
		if (this.isInOutBarEnabled) {
			if (!this.mInOutBarView.isShown()) {
				this.mInOutBarView.setVisibility(View.VISIBLE);
			}
			if ((this.mAdapter == null) || (this.mAdapter.getSTKItem() == null)) {
				this.mInOutBarView.setVisibility(View.GONE);
				return;
			}
			this.mInOutBarView.setVisibility(View.VISIBLE);
			STKItem item = this.mAdapter.getSTKItem();
			
            // The bar length comes from the display width, not from this view's measured width.
            int barLength = getWidth(mContext);
            
            String insideVolumeString = item.insideVolume;
            String volumeString = item.volume;
            String buyVolumeString = "0";
            
            if(!TextUtils.isEmpty(insideVolumeString) && !insideVolumeString.equals("0")
            && !TextUtils.isEmpty(volumeString) && !volumeString.equals("0"))
            {
                int bid_ask_rationVal = 0;
                
                // This is the inside volume as an integer percentage of the total, and the cast
                // truncates it. For example, insideVolume 300 and volume 1200 give 25, so on a
                // 1080-pixel display InRed gets 270 and InGreen gets 810.
                bid_ask_rationVal = (int) Double.parseDouble(MathUtility.div(MathUtility.mul(item.insideVolume, "100"), item.volume));
                
                int bid_ask_rationInverseVal = 100 - bid_ask_rationVal;
                
                if (bid_ask_rationVal == 0) {
                    ((TextView) this.mRootView.findViewById(R.id.InRed)).setWidth(barLength);
                    ((TextView) this.mRootView.findViewById(R.id.InGreen)).setWidth(0);
                } else if (bid_ask_rationInverseVal == 0) {
                    ((TextView) this.mRootView.findViewById(R.id.InRed)).setWidth(0);
                    ((TextView) this.mRootView.findViewById(R.id.InGreen)).setWidth(barLength);
                } else {
                    
                    // Integer division truncates, and InGreen takes the remainder, so the two
                    // widths always add up to barLength.
                    int redBar = (bid_ask_rationVal * barLength) / 100;
                    ((TextView) this.mRootView.findViewById(R.id.InRed)).setWidth(redBar);
                    ((TextView) this.mRootView.findViewById(R.id.InGreen)).setWidth(barLength - redBar);
                }
            }
            else
            {
                // When either volume is missing or "0", buyBestFive is read as a percentage, with
                // "0" as the fallback. For example, "40" on 1080 pixels gives InRed 432 and
                // InGreen 648.
                if(!TextUtils.isEmpty(item.buyBestFive) && !item.buyBestFive.equals("null"))
                {
                    buyVolumeString = item.buyBestFive;
                }
    			
                float barInGreen = (Float.parseFloat(buyVolumeString) / 100.0F) * barLength;
            
                // intValue truncates the float toward zero, and the same truncated value is used
                // for both widths so they add up to barLength.
                BigDecimal barInRed = new BigDecimal(barInGreen);
                ((TextView) this.mRootView.findViewById(R.id.InRed)).setWidth(barInRed.intValue());
    			((TextView) this.mRootView.findViewById(R.id.InGreen)).setWidth(barLength - barInRed.intValue());
    			((TextView) this.mRootView.findViewById(R.id.InRed)).postInvalidate();
    			((TextView) this.mRootView.findViewById(R.id.InGreen)).postInvalidate();
            }
            
		} else if (this.mInOutBarView.isShown()) {
			this.mInOutBarView.setVisibility(View.GONE);
		}
	}

	public OrderBidAskAdapter getAdapter(){
		return this.mAdapter;
	}

	public OnHeaderClickListener getOnHeaderClickListener() {
		return this.mOnHeaderClickListener;
	}

	/**
	 ********************************************************************************
	 * 取得RowA試圖
	 *
	 * @param position 行數
	 * @return 行數為position的View
	 ********************************************************************************
	 */
	public View getRowItemViewAtPosition(int position) {
		// The position is doubled to skip the divider views.
		return this.mBidAskListParentView.getChildAt(position * 2);
	}
	
	/**
	 * Returns the device's display width in pixels. It uses Display.getSize above API 12 and the
	 * older Display.getWidth otherwise.
	 */
	public int getWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point point = new Point();
            display.getSize(point);
            width = point.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

	protected View getItemView(ViewGroup parent, View convertView, int position) {
		// Positions outside 0 to mItemCounts - 1 give null, and the caller then adds nothing for
		// them.
		if ((position < 0) || (position >= this.mItemCounts))
			return null;
		if (this.mAdapter != null)
			return this.mAdapter.getView(position, convertView, parent);
		return this.mInflater.inflate(R.layout.order_bestfive_item, parent, false);
	}

	/**
	 * The old adapter's observer is unregistered first, so a replaced adapter no longer triggers
	 * rebuilds of this view. The row count then follows the new adapter, or DEFAULT_COUNTS when
	 * the adapter is null.
	 */
	public void setAdapter(OrderBidAskAdapter adapter) {
		if ((this.mAdapter != null) && (this.mDataObserver != null)) {
			this.mAdapter.unregisterDataSetObserver(this.mDataObserver);
		}
		this.mAdapter = adapter;
		if (this.mAdapter != null) {
			this.mItemCounts = this.mAdapter.getCount();
			this.mDataObserver = new BidAskDataObserver();
			this.mAdapter.registerDataSetObserver(this.mDataObserver);
		} else {
			this.mItemCounts = DEFAULT_COUNTS;
		}
		obtainAndSetupChildInternal();
		setupBidAskRationLayout();
		requestLayout();
        invalidate();
	}

	public void setBidAskRationEnable(boolean paramBoolean) {
		this.isInOutBarEnabled = paramBoolean;
		if (this.mInOutBarView != null)
			setupBidAskRationLayout();
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		this.mOnHeaderClickListener = listener;
	}

	class BidAskDataObserver extends DataSetObserver {
		public BidAskDataObserver() {
		}

		public void onChanged() {
			super.onChanged();
			// A count at or above the current mItemCounts is adopted, and anything smaller resets
			// the count to DEFAULT_COUNTS. For example, with 5 rows an adapter count of 7 gives 7,
			// but a count of 3 gives 5.
			if ((OrderBestBidAskView.this.mAdapter != null) && (OrderBestBidAskView.this.mAdapter.getCount() >= OrderBestBidAskView.this.mItemCounts)) {
				OrderBestBidAskView.this.mItemCounts = OrderBestBidAskView.this.mAdapter.getCount();
			} else {
				OrderBestBidAskView.this.mItemCounts = DEFAULT_COUNTS;
			}
			OrderBestBidAskView.this.obtainAndSetupChildInternal();
			OrderBestBidAskView.this.setupBidAskRationLayout();
		}

		public void onInvalidated() {
			super.onInvalidated();
			// After invalidation the view drops the adapter, falls back to blank rows and turns
			// the bar off. It does not unregister the observer.
			OrderBestBidAskView.this.mAdapter = null;
			OrderBestBidAskView.this.mItemCounts = DEFAULT_COUNTS;
			OrderBestBidAskView.this.obtainAndSetupChildInternal();
			OrderBestBidAskView.this.setBidAskRationEnable(false);
		}
	}
}
