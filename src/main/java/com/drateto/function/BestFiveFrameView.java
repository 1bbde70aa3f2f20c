/*
 * Builds a stock quote panel by inflating one of three merged layouts into itself, then sizing and
 * stacking its children by hand instead of relying on RelativeLayout rules. init picks the layout
 * from the oldMode flag and the global CommonInfo.showMode and looks up the child views. onMeasure
 * derives a scale from the width and gives each child a height budget for the current mode.
 * onLayout then places the children top to bottom from their measured sizes and rescales the
 * in/out text. resetLayout and resetLayoutForClassicTenPrice read the current height to set layout
 * params or classicBestFiveViewHeight, which later measure passes use. Because showMode is read
 * again in every pass, the children looked up in init must match the branches taken later.
 */
package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

public class BestFiveFrameView extends RelativeLayout {
	
	/**
	 * Inflating a merge layout into this returns this, so root is the frame itself and each
	 * findViewById searches the merged children.
	 */
	private View root = null;
	
	/**
	 * Looked up only when showMode is the old version at init, so these two stay null in the other
	 * layouts.
	 */
	private View viewStockInfo = null;
	private View viewFirstView = null;
	private View viewTransactionDetail = null;
	private View viewInOutBar = null;
	private View viewBestFive = null;
	/**
	 * Set only in the old and classic branches of init; the default layout leaves it null.
	 */
	private View viewDetailQuote = null;
	
	private Context context = null;
	
	private ProgressBar progressBarInOut = null;
	private TextView textIn = null;
	private TextView textOut = null;
	private TextView textInOut = null;
	
	/**
	 * Set to width / 320 on every onMeasure and reused by onLayout and resetLayout, so those see
	 * the scale of the latest measure; a width of 640 gives 2.0 and a 70 px in/out bar.
	 */
	private float scale;
	/**
	 * Written by resetLayoutForClassicTenPrice and read in the classic branch of onMeasure only
	 * once isResetHeight is true; it starts at 0.
	 */
	private int classicBestFiveViewHeight;
	private boolean isFirstMeasure = false;
	private boolean isOldMode = false;
	/**
	 * Switched on by resetLayoutForClassicTenPrice and never switched off, so later classic
	 * measures always use classicBestFiveViewHeight.
	 */
	private boolean isResetHeight = false;
	
	private int inOutHeight;
	/**
	 * onMeasure declares locals with these names, so the fields are written only by the reset
	 * methods.
	 */
	private int height;
	private int width;
	
	/**
	 * oldMode forces the old layout even when showMode is not the old version.
	 */
	public BestFiveFrameView(Context context, boolean oldMode) {
		super(context);
		init(context, oldMode);
	}
	
	/**
	 * Chooses the layout: classic when showMode is the old version, the old layout when only
	 * isOldMode is set, and the default layout otherwise.
	 */
	private void init(Context context, boolean isOldMode) {
		
		this.context = context;
		this.isOldMode = isOldMode;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		if (isOldMode || CommonInfo.showMode==CommonInfo.SHOW_MODE_OLD_VERSION) {

			if (CommonInfo.showMode==CommonInfo.SHOW_MODE_OLD_VERSION) {
				root = inflater.inflate(R.layout.merge_best_five_frame_view_classic, this);
				viewStockInfo = root.findViewById(R.id.view_stock_info);
				viewFirstView = root.findViewById(R.id.layout_firstview);
			} else {
				root = inflater.inflate(R.layout.merge_best_five_frame_view_old, this);
			}
			viewDetailQuote = root.findViewById(R.id.best_five_frame_view_detail_quote);
			// The old and classic layouts get a black background; the default layout keeps its
			// own.
			root.setBackgroundColor(Color.BLACK);

		} else {
			root = inflater.inflate(R.layout.merge_best_five_frame_view, this);
		}

		viewInOutBar = root.findViewById(R.id.best_five_frame_view_inout_bar);
		
		// In multiple-window mode the icon and in/out text are hidden with INVISIBLE, so the bar
		// still takes its space; classic mode removes the whole bar with GONE.
		if (CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			viewInOutBar.findViewById(R.id.best_five_frame_view_imageview_in_out).setVisibility(View.INVISIBLE);
			viewInOutBar.findViewById(R.id.best_five_frame_view_text_in_out).setVisibility(View.INVISIBLE);
		} else if (CommonInfo.showMode==CommonInfo.SHOW_MODE_OLD_VERSION) {
			viewInOutBar.setVisibility(View.GONE);
		} else {
			viewInOutBar.setVisibility(View.VISIBLE);
		}
		
		viewTransactionDetail = root.findViewById(R.id.best_five_frame_view_transaction_detail);
		
		viewBestFive = root.findViewById(R.id.best_five_frame_view_best_five);
		
		progressBarInOut = (ProgressBar)root.findViewById(R.id.best_five_frame_view_progress_bar_in_out);
		textIn = (TextView)root.findViewById(R.id.best_five_frame_view_text_in);
		textOut = (TextView)root.findViewById(R.id.best_five_frame_view_text_out);
		textInOut = (TextView)root.findViewById(R.id.best_five_frame_view_text_in_out);
		
		// Multiple-window mode swaps in its own progress drawable; the other modes keep the
		// layout's drawable.
		if (CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			progressBarInOut.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_in_out_stage3));
		}
		
	}
	
	public ProgressBar getProgressBarInOut() {
		return progressBarInOut;
	}
	
	public TextView getTextIn() {
		return textIn;
	}
	
	public TextView getTextInOut() {
		return textInOut;
	}
	
	public TextView getTextOut() {
		return textOut;
	}
	
	/**
	 * Ignores the bounds passed in and places each child in its parent's coordinates from the
	 * measured sizes, so onMeasure must have measured every child used here.
	 */
	protected void onLayout(boolean changed,int left, int top, int right, int bottom) {
		
		if (isOldMode||CommonInfo.showMode==CommonInfo.SHOW_MODE_OLD_VERSION) {
			
			int left_position = 0;
			int top_position = 0;
			int right_position = 0;
			int bottom_position = 0;
			
			// Classic stacks stock info and first view, then places the ScrollView at child index
			// 2, whose content is the merged layout's own order.
			if (CommonInfo.showMode==CommonInfo.SHOW_MODE_OLD_VERSION) {
				left_position = 0;
				top_position = 0;
				right_position =  viewStockInfo.getMeasuredWidth();
				bottom_position = top_position + (viewStockInfo.getMeasuredHeight());
				viewStockInfo.layout(left_position, top_position, right_position, bottom_position);
				
				left_position = 0;
				top_position = bottom_position;
				right_position = viewFirstView.getMeasuredWidth();
				bottom_position = bottom_position + viewFirstView.getMeasuredHeight();
				viewFirstView.layout(left_position, top_position, right_position, bottom_position);
				
				left_position = 0;
				top_position = bottom_position;
				right_position = getChildAt(2).getMeasuredWidth();
				bottom_position = getChildAt(2).getMeasuredHeight();
				getChildAt(2).layout(left_position, top_position, right_position, bottom_position);
				
				// The scroll content is placed at 0,0 because layout coordinates are relative to
				// the ScrollView.
				left_position = 0;
				top_position = 0;
				right_position = ((ScrollView)getChildAt(2)).getChildAt(0).getMeasuredWidth();
				bottom_position = ((ScrollView)getChildAt(2)).getChildAt(0).getMeasuredHeight();
				((ScrollView)getChildAt(2)).getChildAt(0).layout(left_position, top_position, right_position, bottom_position);
				
				// Top is reset to 0 here, so the transaction detail sits at the top of its
				// parent's area.
				left_position = 0;
				top_position = 0;
				right_position = viewTransactionDetail.getMeasuredWidth();
				bottom_position = viewTransactionDetail.getMeasuredHeight() + top_position;
				viewTransactionDetail.layout(left_position, top_position, right_position, bottom_position);
			} else {
				left_position = 0;
				top_position = 0;
				right_position = viewTransactionDetail.getMeasuredWidth();
				bottom_position = viewTransactionDetail.getMeasuredHeight() + top_position;
				viewTransactionDetail.layout(left_position, top_position, right_position, bottom_position);
				
				left_position = 0;
				top_position = bottom_position;
				right_position = getChildAt(1).getMeasuredWidth();
				bottom_position = getChildAt(1).getMeasuredHeight();
				getChildAt(1).layout(left_position, top_position, right_position, bottom_position);
				
				left_position = 0;
				top_position = 0;
				right_position = ((ScrollView)getChildAt(1)).getChildAt(0).getMeasuredWidth();
				bottom_position = ((ScrollView)getChildAt(1)).getChildAt(0).getMeasuredHeight();
				((ScrollView)getChildAt(1)).getChildAt(0).layout(left_position, top_position, right_position, bottom_position);
				
				// the best five view starts at the top in this mode
				bottom_position = 0;
			}
			
			// In classic the best five view follows the transaction detail; in old mode
			// bottom_position was set to 0 above, so it starts at the top.
			left_position = 0;
			top_position = bottom_position;
			right_position = viewBestFive.getMeasuredWidth();
			bottom_position = viewBestFive.getMeasuredHeight() + top_position;
			viewBestFive.layout(left_position, top_position, right_position, bottom_position);
			
			// The in/out bar is gone in classic, so it is placed only in the other modes.
			if (CommonInfo.showMode!=CommonInfo.SHOW_MODE_OLD_VERSION) {
				left_position = 0;
				top_position = bottom_position;
				right_position = viewInOutBar.getMeasuredWidth();
				bottom_position = viewInOutBar.getMeasuredHeight() + top_position;
				viewInOutBar.layout(left_position, top_position, right_position, bottom_position);
			}
			
			
			// The detail quote always goes last, under the bar or, in classic, directly under the
			// best five view.
			left_position = 0;
			top_position = bottom_position;
			right_position = viewDetailQuote.getMeasuredWidth();
			bottom_position = viewDetailQuote.getMeasuredHeight() + top_position;
			viewDetailQuote.layout(left_position, top_position, right_position, bottom_position);
			
		} else {
			
			// Default layout stacks the bar, transaction detail and best five view; measured
			// heights 35, 100 and 150 give tops 0, 35 and 135.
			int left_position = 0;
			int top_position = 0;
			int right_position = viewInOutBar.getMeasuredWidth();
			int bottom_position = viewInOutBar.getMeasuredHeight() + top_position;
			viewInOutBar.layout(left_position, top_position, right_position, bottom_position);
			
			left_position = 0;
			top_position = bottom_position;
			right_position = viewTransactionDetail.getMeasuredWidth();
			bottom_position = viewTransactionDetail.getMeasuredHeight() + top_position;
			viewTransactionDetail.layout(left_position, top_position, right_position, bottom_position);
			
			left_position = 0;
			top_position = bottom_position;
			right_position = viewBestFive.getMeasuredWidth();
			bottom_position = viewBestFive.getMeasuredHeight() + top_position;
			viewBestFive.layout(left_position, top_position, right_position, bottom_position);
		}
		
		// Scales the in/out text to 14 px and the margins to 5 px per unit of scale; a width of
		// 480 gives scale 1.5, 21 px text and 7 px margins.
		if (CommonInfo.showMode!=CommonInfo.SHOW_MODE_OLD_VERSION) {
			//動態改變字體大小
			textIn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * this.scale);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textIn.getLayoutParams();
			lp.leftMargin = (int) (5 * this.scale);
			textOut.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * this.scale);
			lp = (LinearLayout.LayoutParams) textOut.getLayoutParams();
			lp.rightMargin = (int) (5 * this.scale);
		}
	}
	
	/**
	 * Gives each child a height budget for the current mode and always reports the full spec sizes
	 * as this view's size, whatever the children measure.
	 */
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		this.scale = (float)width/320; 
		
		// Old, non-classic mode caps the transaction detail at four rows of 32 * scale, so 128 px
		// at scale 1.0.
		if (isOldMode && CommonInfo.showMode!=CommonInfo.SHOW_MODE_OLD_VERSION) {
			
			viewTransactionDetail.measure(widthMeasureSpec, 
					MeasureSpec.makeMeasureSpec((int) (32 * scale) * 4, MeasureSpec.AT_MOST));
			
			// The ScrollView at child index 1 is measured to exactly fill this view.
			getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			
			// In old mode the scroll content is measured at the view width and a height of
			// scrollHeight, which is the bar height plus two thirds of the view height.
			int scrollHeight = (int) (35 * this.scale) + height / 3 * 2;
			
			((ScrollView)getChildAt(1)).getChildAt(0).
			measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(scrollHeight, MeasureSpec.EXACTLY));
			
			viewInOutBar.measure(
					MeasureSpec.makeMeasureSpec(widthMeasureSpec,MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) (35 * this.scale),MeasureSpec.AT_MOST));
			
			// The detail quote and best five view each get at most a third of the height.
			viewDetailQuote.measure(
					MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((height / 3), MeasureSpec.AT_MOST));
			
			viewBestFive.measure(
					MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((height / 3), MeasureSpec.AT_MOST));
			
		} else if (CommonInfo.showMode==CommonInfo.SHOW_MODE_OLD_VERSION) {
			
			// Classic mode gives stock info at most 20 * scale and first view at most 25 * scale.
			viewStockInfo.measure(
					MeasureSpec.makeMeasureSpec(widthMeasureSpec,MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) (20 * this.scale),MeasureSpec.AT_MOST));
			
			viewFirstView.measure(
					MeasureSpec.makeMeasureSpec(widthMeasureSpec,MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) (25 * this.scale),MeasureSpec.AT_MOST));
			
			getChildAt(2).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			
			// Before a reset the scroll content is height / 4 + height / 3 * 2; with height 1200
			// that is 300 + 800 = 1100, plus height / 3 below, so 1500 in all.
			int scrollHeight = 0;
			
			if(!isResetHeight){
				scrollHeight = height/4 + height/3*2;
			}else{
				// After a reset, a UICalculator.getHeight value below 1334 keeps a quarter of the
				// height above the best five view; otherwise 5/12 is used, matching the
				// transaction detail budget below.
				if(UICalculator.getHeight(getContext()) < 1334.0F){
					scrollHeight = height/4 + classicBestFiveViewHeight;
				}else{
					scrollHeight = (height * 5 / 12) + classicBestFiveViewHeight;
				}
			}
			
			((ScrollView)getChildAt(2)).getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(scrollHeight + height / 3, MeasureSpec.EXACTLY));
			
			if(UICalculator.getHeight(getContext()) < 1334.0F){
				viewTransactionDetail.measure(
						MeasureSpec.makeMeasureSpec(widthMeasureSpec,MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height / 4, MeasureSpec.AT_MOST));
			}else{
				viewTransactionDetail.measure(
						MeasureSpec.makeMeasureSpec(widthMeasureSpec,MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height * 5 / 12, MeasureSpec.AT_MOST));
			}
			// The best five view gets two thirds of the height until a reset, then the height
			// stored by resetLayoutForClassicTenPrice.
			if(!isResetHeight){
				viewBestFive.measure(
						MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec((height / 3 * 2), MeasureSpec.AT_MOST));
			}else{
				viewBestFive.measure(
						MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(classicBestFiveViewHeight, MeasureSpec.AT_MOST));
			}
			
			viewDetailQuote.measure(
					MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((height / 3), MeasureSpec.AT_MOST));
			
		} else if (CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			
			// Multiple-window mode reserves 35 * scale for the bar and splits the rest in half;
			// with height 500 and scale 1.0 each half is (500 - 35) / 2 = 232.
			viewInOutBar.measure(widthMeasureSpec, 
					MeasureSpec.makeMeasureSpec((int) (35 * this.scale), MeasureSpec.AT_MOST));
			
			viewTransactionDetail.measure(widthMeasureSpec, 
					MeasureSpec.makeMeasureSpec((height - (int) (35 * this.scale)) * 1 / 2, MeasureSpec.AT_MOST));
			
			
			viewBestFive.measure(widthMeasureSpec, 
					MeasureSpec.makeMeasureSpec((height - (int) (35 * this.scale)) * 1 / 2, MeasureSpec.AT_MOST));
			
		} else {
			
			// Outside the old and multiple-window modes the split depends on the WINDOWS_STATUS
			// value in AppInfo.
			int windowsStatus = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
			
			if (windowsStatus == 1) {
				
				// On Android TV with status 1 the rest after the bar is split 9:15; with height
				// 515 and scale 1.0 that gives 180 and 300.
				if (CommonInfo.productType==CommonInfo.VERSION_ANDROID_TV) {
					
					viewInOutBar.measure(widthMeasureSpec, 
							MeasureSpec.makeMeasureSpec((int) (35 * this.scale), MeasureSpec.AT_MOST));
					viewTransactionDetail.measure(widthMeasureSpec, 
							MeasureSpec.makeMeasureSpec((height - (int) (35 * this.scale)) * 9 / 24, MeasureSpec.AT_MOST));
					
					viewBestFive.measure(widthMeasureSpec, 
							MeasureSpec.makeMeasureSpec((height - (int) (35 * this.scale)) * 15 / 24, MeasureSpec.AT_MOST));
					
				} else {
					
					viewInOutBar.measure(widthMeasureSpec, 
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST));
					
					viewTransactionDetail.measure(widthMeasureSpec, 
							MeasureSpec.makeMeasureSpec((height / 2), MeasureSpec.AT_MOST));
					viewBestFive.measure(widthMeasureSpec, 
							MeasureSpec.makeMeasureSpec((height / 2), MeasureSpec.AT_MOST));
					
				}
				
			} else if (windowsStatus == 2) {
				// Status 2 collapses the bar and transaction detail to 0 and gives the best five
				// view the parent's full height spec.
				viewInOutBar.measure(widthMeasureSpec, 
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST));
				
				viewTransactionDetail.measure(widthMeasureSpec, 
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST));
				
				viewBestFive.measure(widthMeasureSpec, 
						heightMeasureSpec);
				
			} else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode){
				
				// Single-window new-one mode splits the rest after the bar 4:6; with height 535
				// and scale 1.0 that gives 200 and 300.
				viewInOutBar.measure(widthMeasureSpec, 
						MeasureSpec.makeMeasureSpec((int) (35 * this.scale), MeasureSpec.AT_MOST));
				
				viewTransactionDetail.measure(widthMeasureSpec, 
						MeasureSpec.makeMeasureSpec((height - (int) (35 * this.scale)) * 4 / 10, MeasureSpec.AT_MOST));
				viewBestFive.measure(widthMeasureSpec, 
						MeasureSpec.makeMeasureSpec((height - (int) (35 * this.scale)) * 6 / 10, MeasureSpec.AT_MOST));
			} else {
				// Every other case hides the bar with a 0 budget and splits the height in half.
				viewInOutBar.measure(widthMeasureSpec, 
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST));
				
				viewTransactionDetail.measure(widthMeasureSpec, 
						MeasureSpec.makeMeasureSpec((height / 2), MeasureSpec.AT_MOST));
				viewBestFive.measure(widthMeasureSpec, 
						MeasureSpec.makeMeasureSpec((height / 2), MeasureSpec.AT_MOST));
			}
		}
		
		this.setMeasuredDimension(width, height);
	}
	
	/**
	 * Uses the last laid-out height and the last measured scale, so it only gives sensible values
	 * after a layout pass; the children's params must be RelativeLayout params or the casts fail.
	 */
	public void resetLayout(){
		
		int windowsStatus = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
		
		this.height = this.getHeight();
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewInOutBar.getLayoutParams();
		// The cast applies to the whole conditional, so 35 * scale is truncated; status 2 outside
		// multiple-window mode gives 0.
		inOutHeight = (int) ((windowsStatus == 2 && CommonInfo.showMode!=CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) ? 0 : 35 * scale);
		lp.height = inOutHeight;
		viewInOutBar.setLayoutParams(lp);
		
		lp = (RelativeLayout.LayoutParams) viewTransactionDetail.getLayoutParams();
		if (windowsStatus == 2 && CommonInfo.showMode!=CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			lp.height=0;
		} else {
			// With height 535 and bar 35, the transaction detail gets 500 * 2 / 5 = 200 and the
			// best five view gets 535 - 35 - 200 = 300, so the three fill the height exactly.
			lp.height = (height - inOutHeight) * 2 / 5;	
		}
		viewTransactionDetail.setLayoutParams(lp);
		
		lp = (RelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
		if (windowsStatus == 2 && CommonInfo.showMode!=CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			lp.height = height;
		} else {
			lp.height = height - inOutHeight - (height - inOutHeight) * 2 / 5;
		}
		viewBestFive.setLayoutParams(lp);
		viewBestFive.invalidate();	
	}
	
	/**
	 * CLASSIC用 
	 * @param stock
	 */
	public void resetLayoutForClassicTenPrice(STKItem stock){
		// The flag is set even when stock is null, in which case classicBestFiveViewHeight keeps
		// its previous value, 0 at first.
		isResetHeight = true;
		// The params are set back unchanged; setLayoutParams requests a new layout, so the next
		// classic measure picks up the new height.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)viewBestFive.getLayoutParams();
		
		this.height = this.getHeight();
		if(stock != null){
			//顯示十檔的狀況
			if(CommonUtility.isShowTenPrice(getContext(), stock.marketType, stock.type)){
				classicBestFiveViewHeight = height;			
			}else{
				// Otherwise a UICalculator.getHeight value below 1334 gives two thirds, and larger
				// values give 29/48; with height 1200 that is 800 or 725.
				if(UICalculator.getHeight(getContext()) < 1334.0F){
					classicBestFiveViewHeight = height  / 3 * 2;
				}else{
					classicBestFiveViewHeight = (height * 29 / 48);
				}
			}
			
		}
		viewBestFive.setLayoutParams(lp);
		viewBestFive.invalidate();
	}

	/**
	 * 	<br>Description : 取得明細報價的ID
	 */
	public int getViewDetailQuoteId() {
		// Returns the resource id even when viewDetailQuote is null in the default layout.
		return R.id.best_five_frame_view_detail_quote;
	}
	
	/**
	 * 	<br>Description : 取得明細報價view
	 */
	public View getViewDetailQuote() {
		return viewDetailQuote;
	}
	
	/**
	 * 　<br>Description : 取得五檔揭示view
	 */
	public View getViewBestFive() {
		return viewBestFive;
	}
	
	/**
	 * 　<br>Description : 取得五檔揭示view的id
	 */
	public int getViewBestFiveId() {
		return R.id.best_five_frame_view_best_five;
	}
	
	/**
	 * 	<br>Description : 取得委買委賣的view
	 */
	public View getViewInOutBar() {
		return viewInOutBar;
	}
	
	/**
	 * 	<br>Description : 取得交易檔
	 */
	public View getViewTransactionDetail() {
		return viewTransactionDetail;
	}
	
	/**
	 * 	<br>Description : 取得交易檔id
	 */
	public int getViewTransactionDetailId() {
		return R.id.best_five_frame_view_transaction_detail;
	}
	
	/**
	 * Null unless the classic layout was inflated.
	 */
	public View getViewFirstView(){
		return viewFirstView;
	}
	
	public View getViewStockInfo(){
		return viewStockInfo;
	}
	
	/**
	 * Inflation from XML never forces old mode, so the layout then depends on showMode alone.
	 */
	public BestFiveFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, false);
	}

	public BestFiveFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, false);
	}
	
	
}
