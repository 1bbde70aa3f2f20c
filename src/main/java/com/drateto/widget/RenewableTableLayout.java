/*
 * Shows a grid of streaming quote rows in which each TableRow holds FrameLayout cells, and
 * rewrites only the cells whose text changed. Each changed cell is colored by the code after the
 * underscore and briefly shows a flash view. Rows are fed two ways. updateRow builds a
 * thirteen-entry array from an STKItem and paints one row at once. cacheBaseData and
 * renewTableByIdCode store arrays in the inner cache and raise a dirty flag, which computeScroll
 * flushes through updateAllRows once both parent scroll views stop moving. Row index i is tied to
 * the i-th id given to cacheBaseData, so rows must be cached in display order before any flush,
 * and a static pause flag shared by every instance silences updateRow.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each row cell is expected to be a FrameLayout whose child 0 is the background view, child 1 the
 * TextView and child 2 the view that flashIt shows for a moment.
 */
public class RenewableTableLayout extends TableLayout{
	private final String TAG = "RenewableTablyLayout";
	
	/**
	 * The column window is start-inclusive and end-exclusive, while the row window is inclusive at
	 * both ends; see rangeOfRenewTable for a worked example.
	 */
	private int startColumnIndex = 0, endColumnIndex = 0;
	private int startRowIndex = 0, endRowIndex = 0;
	/**
	 * The update paths cast this to Activity for orientation and width lookups, so the layout must
	 * be inflated with an Activity context or those casts throw.
	 */
	private Context context;
	private int isLimited = -1;
	
	/**
	 * Scroll positions recorded at the end of each computeScroll call, so the next call can tell
	 * whether either parent scroll view moved in between.
	 */
	int lastScrollX = 0;
	int lastScrollY = 0;
	
	/**
	 * Holds the pushed arrays for this table only; unlike updateRightAway it is not shared between
	 * instances.
	 */
	private PushDataAdapter pushAdapter = new PushDataAdapter();
	
	/**
	 * Raised by renewTableByIdCode and cleared by updateAllRows, so a flush repaints rows only
	 * after at least one push since the last flush.
	 */
	public boolean isDataChanged = false; 

	public RenewableTableLayout(Context context, AttributeSet attrs) {
		 
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Posted by flashIt to hide the flash view again after the delay has run out on the view's
	 * message queue.
	 */
	private class dismissUnderline implements Runnable{
		
		View targetView;
		
		public dismissUnderline(View targetView){
			this.targetView = targetView;
		}

		@Override
		public void run() {
			this.targetView.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Pairs an insertion-ordered id list with a map from id to the latest array, so rows can be
	 * looked up by position or by id code.
	 */
	private class PushDataAdapter{
		/**
		 * Position i in this list is the id shown in table row i; the list only grows, and
		 * renewals never reorder it.
		 */
		ArrayList<String> orderedIds = new ArrayList<String>();
		HashMap<String, String[]> cacheMap = new HashMap<String, String[]>();
		
		public PushDataAdapter(){
			
		}
		
		private void fillIdByOrder(String idCode){
			orderedIds.add(idCode);
		}
		
		/**
		 * data[0] is taken as the id code. Adding the same id twice appends it twice to the order
		 * list but keeps one map entry, so both positions then show the most recent array.
		 */
		public void fillHashMap(String[] data){
			fillIdByOrder(data[0]);
			cacheMap.put(data[0], data);
		}
		
		public HashMap<String, String[]> getCacheHashMap(){
			return cacheMap;
		}
		
		public String[] getObjectByIdCode(String idCode){
			return cacheMap.get(idCode);
		}
		
		/**
		 * Throws IndexOutOfBoundsException when index is not below the number of cacheBaseData
		 * calls, so every displayed row must have been cached first.
		 */
		public String[] getObjectByIndex(int index){
			return cacheMap.get(orderedIds.get(index));
		}
		
		/**
		 * Replaces the array stored under idCode[0] without touching the order list, so the row
		 * keeps its position. An id never cached becomes reachable only by id, never by index.
		 */
		public void renewValueByIdCode(String[] idCode){
			
			cacheMap.put(idCode[0], idCode);
			
		}
	}
	
	@Override
	public void computeScroll(){
		// Both casts assume this table sits in an ObservableHScrollView that is itself inside an
		// ObservableScrollView; any other parent makes the cast throw.
		ObservableHScrollView hScrollView = (ObservableHScrollView) getParent();
		ObservableScrollView vScrollView = (ObservableScrollView) hScrollView.getParent();
		
		int deltaX = 0, deltaY = 0;
		deltaX = Math.abs(hScrollView.getScrollX() - lastScrollX);
		deltaY = Math.abs(vScrollView.getScrollY() - lastScrollY);
		
		// Scroll offsets are ints, so this is true only when neither offset changed since the last
		// call; pushed data is painted only while scrolling is idle, keeping repaints out of
		// active scrolls.
		if (deltaX < 1 && deltaY < 1){
			updateAllRows();
		} 
		// Recorded on every call, moving or not, so the next comparison is always against the
		// immediately preceding frame.
		lastScrollX  = hScrollView.getScrollX();
		lastScrollY = vScrollView.getScrollY();
	}
	

	/**
	 * Makes the view visible now and hides it after delay milliseconds; each call posts its own
	 * hide runnable.
	 */
	public void flashIt(View targetView, long delay){
		
		targetView.setVisibility(View.VISIBLE);
		targetView.postDelayed(new dismissUnderline(targetView), delay);
		
	}
	
	/**
	 * Paints one row from a cached array whose entry k+1 feeds cell k. With renewAll false only
	 * the current column window is touched; with renewAll true every cell is.
	 */
	private void renewTableRowValue(String[] data, int targetRowIndex, boolean renewAll){
		
		int renewStart = this.startColumnIndex;
		// Converted to inclusive here because the loop below uses <=, e.g. a window ending at 6
		// repaints up to cell 5.
		int renewEnd   = this.endColumnIndex - 1;
		
		TableRow targetRow = (TableRow)this.getChildAt(targetRowIndex);
		
		// An array must carry exactly one more entry than the row has cells (the id code plus one
		// per cell), e.g. 13 entries for 12 cells; otherwise the row is left unchanged.
		if ((data.length - 1) != targetRow.getChildCount()){
			
			return;
		}
		
		if (renewAll){
			renewStart = 0;
			renewEnd = targetRow.getChildCount() - 1;
		}
		
		for (int k = renewStart; k <= renewEnd; k++){
			
			/*get target frameLayout*/
			FrameLayout targetFrmLayout = (FrameLayout)targetRow.getChildAt(k);
			// mPart[0] below is the text before the first underscore and mPart[1] the color code;
			// a cell string without an underscore would leave mPart with one element and make the
			// color lookup throw.
			TextView targetTextView = (TextView) targetFrmLayout.getChildAt(1);
			View targetView = targetFrmLayout.getChildAt(0);
			/*data[0] is the id code, each cell is "value_colorCode"*/
			String[] mPart = data[k + 1].split("_");
			
			// Skipping unchanged text avoids needless relayout and keeps cells that did not change
			// from flashing.
			if (!targetTextView.getText().equals(mPart[0])){
				
				
				// The width argument is the UICalculator screen width divided by 5 in portrait and
				// by 7 in landscape; the text handed over is prefixed with the row index and an
				// underscore.
				if (CommonUtility.isPortrait((Activity)this.context)) {
					UICalculator.setAutoText(targetTextView, String.valueOf(targetRowIndex) + "_" + mPart[0], (int)UICalculator.getWidth((Activity)context)/5, UICalculator.getRatioWidth((Activity)context, 14));                    
				} else {
					UICalculator.setAutoText(targetTextView, String.valueOf(targetRowIndex) + "_" + mPart[0], (int)UICalculator.getWidth((Activity)context)/7, UICalculator.getRatioWidth((Activity)context, 10, false));
				}

				// Y, R and G only recolor the text and clear the background; LU and LD switch to
				// white text on a fixed opaque background color. Any other code leaves colors as
				// they were but still updates text and flashes.
				if (mPart[1].equals("Y")){
					
					targetTextView.setTextColor(Color.YELLOW);
					targetView.setBackgroundColor(Color.TRANSPARENT);
					
				} else if (mPart[1].equals("R")) {
					
					targetTextView.setTextColor(Color.RED);
					targetView.setBackgroundColor(Color.TRANSPARENT);
					
				} else if (mPart[1].equals("G")) {
					
					targetTextView.setTextColor(Color.GREEN);
					targetView.setBackgroundColor(Color.TRANSPARENT);
					
				} else if (mPart[1].equals("LU")) {
					
					targetTextView.setTextColor(Color.WHITE);
					targetView.setBackgroundColor(0xFF990000);
					
				} else if (mPart[1].equals("LD")) {
					
					targetTextView.setTextColor(Color.WHITE);
					targetView.setBackgroundColor(0xFF009900);
					
				}
				// Each changed cell flashes its child 2 for 800 ms, so a maintainer adding cells
				// must keep that third child.
				flashIt(targetFrmLayout.getChildAt(2), 800);
			}

		}
	}
		
	public int getIsLimited() {
		return isLimited;
	}

	public void setIsLimited(int isLimited) {
		this.isLimited = isLimited;
	}

	/**
	 * Static, so pausing through any instance pauses updateRow for every RenewableTableLayout in
	 * the process.
	 */
	public static boolean updateRightAway = true;
	
	/**
	 * An instance method that writes the static flag; the value applies to all tables, not only
	 * the one it is called on.
	 */
	public void setUpdateRightAway(boolean needUpdateRightAhead){
		
		RenewableTableLayout.updateRightAway = needUpdateRightAhead;
		
	}

	/**
	 * Returns the adapter's own map rather than a copy, so changes made through it show up in
	 * later flushes.
	 */
	public HashMap<String, String[]> getCacheMap(){
		return pushAdapter.getCacheHashMap();
	}

	public void dataFormat(String[] data){
	}
	
	/**
	 * Example: (2, 10, 4, 8) gives columns 2 to 5 (endColumnIndex 6, exclusive) and rows 10 to 17
	 * (endRowIndex 17, inclusive).
	 */
	public void rangeOfRenewTable(int startColumnIndex, int startRowIndex, int columnWindowSize, int rowWindowSize){
		
		this.startColumnIndex = startColumnIndex;
		this.startRowIndex    = startRowIndex;		
		this.endColumnIndex   = this.startColumnIndex + columnWindowSize;
		this.endRowIndex      = this.startRowIndex + rowWindowSize - 1;
		
	}
	
	/**
	 * Only stores the array and marks the table dirty; painting waits for the next idle
	 * computeScroll or a direct call to updateAllRows or updateRows.
	 */
	public void renewTableByIdCode(String[] data){
		
		pushAdapter.renewValueByIdCode(data);
		isDataChanged = true;
	}
	
	/**
	 * Repaints every child row in full from the cache and then clears the flag, so a second call
	 * without a new push does nothing.
	 */
	public void updateAllRows(){
		
		if (!isDataChanged) {
			return;
		}
		for (int i = 0; i < this.getChildCount(); i++){
			
			renewTableRowValue(pushAdapter.getObjectByIndex(i), i, true);
			
		}
		isDataChanged = false;
		
	}
	
	
	/**
	 * Unlike updateAllRows it ignores isDataChanged and repaints only the columns inside the
	 * window for rows startRowIndex through endRowIndex inclusive; each of those rows must already
	 * be cached.
	 */
	public void updateRows(){
		  
		/*update entire page*/
		for (int i = this.startRowIndex; i <= endRowIndex; i++){
			
			renewTableRowValue(pushAdapter.getObjectByIndex(i), i, false);
			
		}
				
	}
	
	/**
	 * Builds the row array straight from the STKItem instead of the cache. size2Legnth picks which
	 * end of the row holds the time and which the deal; renewAll widens painting from the column
	 * window to all twelve cells.
	 */
	public void updateRow(STKItem itemDecoder, int targetRowIndex, boolean size2Legnth, boolean renewAll){
		
		/*if pause, no renew at all*/
		
		if (!RenewableTableLayout.updateRightAway){
			
			// While paused the item is dropped, not queued, so the row keeps its old values until
			// a later update after resuming.
			return ;
		}
		
		// Local copies let renewAll widen the range for this call without changing the stored
		// window.
		int startColumnIndex = this.startColumnIndex;
		int endColumnIndex = this.endColumnIndex;
		// Index 0 holds the id code and indices 1 to 12 hold one "value_colorCode" string per
		// cell.
		String[] data = new String[13];
		
		TableRow targetRow = (TableRow)this.getChildAt(targetRowIndex);
		
		// getChildAt returns null for an index beyond the last row, so an out-of-range row index
		// is ignored.
		if (targetRow == null){
			return;
		}

		// The array layout below fills exactly twelve cells, so rows of any other width are
		// skipped rather than partly painted.
		if (12 != targetRow.getChildCount()){
			
			return;
		}
	
		if (renewAll){
			endColumnIndex = targetRow.getChildCount();
			startColumnIndex = 0;
		} 
		
		// Here cell 0 receives the time and cell 11 the deal; the else branch fills the same
		// fields in reverse order, putting the deal in cell 0 and the time in cell 11.
		if (size2Legnth){
			// When neither deal nor volume is present the row is treated as empty, and only the id
			// code survives while every cell shows "--".
			if (itemDecoder.deal != null || itemDecoder.volume != null){
				
				data[0] = itemDecoder.code;
				// No padding is added here, e.g. hour "9", minute "5" and second "30" give
				// "9:5:30_Y".
				data[1] = itemDecoder.hour + ":" + itemDecoder.minute + ":" + itemDecoder.second + "_Y";
				
				// Only the exact strings "0" and "0.0" count as missing and show "--" in yellow;
				// any other text is shown as given.
				if (!itemDecoder.yClose.equals("0") && !itemDecoder.yClose.equals("0.0")){
					
					data[2] = itemDecoder.yClose + "_Y";
					
				} else {
					
					data[2] = "--_Y";
				}
				
				if (!itemDecoder.open.equals("0") && !itemDecoder.open.equals("0.0")){
					
					// The suffix from FinanceFormat.defineColumnColor is appended directly, so it
					// must supply the underscore and a color code that the split in the paint loop
					// reads as mPart[1].
					data[3] = itemDecoder.open + FinanceFormat.defineColumnColor(itemDecoder.open, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[3] = "--_Y";
				}
				
				if (!itemDecoder.low.equals("0") && !itemDecoder.low.equals("0.0")){
					
					data[4] = itemDecoder.low + FinanceFormat.defineColumnColor(itemDecoder.low, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[4] = "--_Y";
				}
				
				if (!itemDecoder.hi.equals("0") && !itemDecoder.hi.equals("0.0")){
					
					data[5] = itemDecoder.hi + FinanceFormat.defineColumnColor(itemDecoder.hi, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[5] = "--_Y";
				}
				
				if (!itemDecoder.volume.equals("0") && !itemDecoder.volume.equals("0.0")){
					
					data[6] = itemDecoder.volume + "_Y";
					
				} else {
					
					data[6] = "--_Y";
				}
				
				if (!itemDecoder.startDay.equals("0") && !itemDecoder.startDay.equals("0.0")){
					
					// A nonzero startDay is shown green when ioDishFlag is "0" and red for any
					// other ioDishFlag value.
					if (itemDecoder.ioDishFlag.equals("0")){
						
						data[7] = itemDecoder.startDay + "_G";
						
					} else {
						
						data[7] = itemDecoder.startDay + "_R";
					}	
				} else {
					
					data[7] = "--_Y";
				}
				
				if (!itemDecoder.sell.equals("0") && !itemDecoder.sell.equals("0.0")){
					
					data[8] = itemDecoder.sell + FinanceFormat.defineColumnColor(itemDecoder.sell, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[8] = "--_Y";
				}
				
				if (!itemDecoder.buy.equals("0") && !itemDecoder.buy.equals("0.0")){
					
					data[9] = itemDecoder.buy + FinanceFormat.defineColumnColor(itemDecoder.buy, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[9] = "--_Y";
				}
				
				if (!itemDecoder.range.equals("0") && !itemDecoder.range.equals("0.0")){
					
					// Range and upDnPrice take their color from the two-argument defineColumnColor
					// fed deal and yClose, not from their own values.
					data[10] = itemDecoder.range +  FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose);
					
				} else {
					
					data[10] = "--_Y";
					
				}
				
				if (!itemDecoder.upDnPrice.equals("0") && !itemDecoder.upDnPrice.equals("0.0")){
					
					data[11] = itemDecoder.upDnPrice + FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose);
					
				} else {
					
					data[11] = "--_Y";
				}
				
				if (itemDecoder.deal != null && !itemDecoder.deal.equals("0") && !itemDecoder.deal.equals("0.0")){
					
					data[12] = FinanceFormat.formatPrice(itemDecoder.marketType, itemDecoder.deal) + FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[12] = "--_Y";
				}
					
			} else {
				
				// Same fill as the else branch in the other layout, because an empty row looks
				// identical whichever end holds the deal.
				for (int i = 0; i < 13; i++){
					if (i == 0){
						data[i] = itemDecoder.code;
					} else {
						/*all no data*/
						data[i] = "--_Y";
					}
				}	
			}

		} else {
			// Mirror image of the size2Legnth branch: data[12] takes the time and data[1] the
			// deal, with every other field moved to index 13 minus its former index.
			if (itemDecoder.deal != null || itemDecoder.volume != null){
				
				
				data[0] = itemDecoder.code;
				// Time goes to the last cell here, so with renewAll false it is painted only if
				// the column window reaches cell 11.
				data[12] = itemDecoder.hour + ":" + itemDecoder.minute + ":" + itemDecoder.second + "_Y";
				
				if (!itemDecoder.yClose.equals("0") && !itemDecoder.yClose.equals("0.0")){
					
					data[11] = itemDecoder.yClose + "_Y";
				} else {
					
					data[11] = "--_Y";
				}
				
				if (!itemDecoder.open.equals("0") && !itemDecoder.open.equals("0.0")){
					
					data[10] = itemDecoder.open + FinanceFormat.defineColumnColor(itemDecoder.open, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[10] = "--_Y";
				}
				
				if (!itemDecoder.low.equals("0") && !itemDecoder.low.equals("0.0")){
					
					data[9] = itemDecoder.low + FinanceFormat.defineColumnColor(itemDecoder.low, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[9] = "--_Y";
				}
				
				if (!itemDecoder.hi.equals("0") && !itemDecoder.hi.equals("0.0")){
					
					data[8] = itemDecoder.hi + FinanceFormat.defineColumnColor(itemDecoder.hi, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[8] = "--_Y";
				}
				
				if (!itemDecoder.volume.equals("0") && !itemDecoder.volume.equals("0.0")){
					
					data[7] = itemDecoder.volume + "_Y";
					
				} else {
					
					data[7] = "--_Y";
				}
				
				if (!itemDecoder.startDay.equals("0") && !itemDecoder.startDay.equals("0.0")){
					
					if (itemDecoder.ioDishFlag.equals("0")){
						
						data[6] = itemDecoder.startDay + "_G";
						
					} else {
						
						data[6] = itemDecoder.startDay + "_R";
					}	
				} else {
					
					data[6] = "--_Y";
				}
				
				if (!itemDecoder.sell.equals("0") && !itemDecoder.sell.equals("0.0")){
					
					data[5] = itemDecoder.sell + FinanceFormat.defineColumnColor(itemDecoder.sell, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[5] = "--_Y";
				}
				
				if (!itemDecoder.buy.equals("0") && !itemDecoder.buy.equals("0.0")){
					
					data[4] = itemDecoder.buy + FinanceFormat.defineColumnColor(itemDecoder.buy, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[4] = "--_Y";
				}
				
				if (!itemDecoder.range.equals("0") && !itemDecoder.range.equals("0.0")){
					
					data[3] = itemDecoder.range +  FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose);
					
				} else {
					
					data[3] = "--_Y";
					
				}
				
				if (!itemDecoder.upDnPrice.equals("0") && !itemDecoder.upDnPrice.equals("0.0")){
					
					data[2] = itemDecoder.upDnPrice + FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose);
					
				} else {
					
					data[2] = "--_Y";
				}
				
				if (itemDecoder.deal != null && !itemDecoder.deal.equals("0") && !itemDecoder.deal.equals("0.0")){
					
					data[1] = FinanceFormat.formatPrice(itemDecoder.marketType, itemDecoder.deal) + FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[1] = "--_Y";
				}
					
			} else {
				
				for (int i = 0; i < 13; i++){
					if (i == 0){
						data[i] = itemDecoder.code;
					} else {
						/*all no data*/
						data[i] = "--_Y";
					}
				}	
			}

		}
		
		// Cells outside [startColumnIndex, endColumnIndex) keep their old text even though their
		// values were computed above.
		for (int k = startColumnIndex; k < endColumnIndex; k++){
			
			/*get target frameLayout*/
			FrameLayout targetFrmLayout = (FrameLayout)targetRow.getChildAt(k);
			TextView targetTextView = (TextView) targetFrmLayout.getChildAt(1);
			View targetView = targetFrmLayout.getChildAt(0);
			
			// By default cell k takes data[k+1]; the deal cell is then overwritten with a string
			// built from the raw deal value.
			String[] mPart = data[k + 1].split("_");
			/*the deal column is always shown with the "01" price format*/
			if (size2Legnth){
				
				// Cell 11 holds the deal when size2Legnth is true; the marketType-formatted text
				// stored in data[12] is discarded for it.
				if (k == 11){
					
					if (itemDecoder.deal != null && !itemDecoder.deal.equals("0") && !itemDecoder.deal.equals("0.0")){
						
						mPart = (itemDecoder.deal + FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice)).split("_");
						
						mPart[0] = FinanceFormat.formatPrice("01", mPart[0]);
						
					} else {
						
						mPart = "--_Y".split("_");
						
					}
				}
				
			}else {
				
				// With size2Legnth false the deal sits in cell 0, so the same replacement is
				// applied there.
				if (k == 0){
					
					if (itemDecoder.deal != null && !itemDecoder.deal.equals("0") && !itemDecoder.deal.equals("0.0")){
						
						mPart = (itemDecoder.deal + FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice)).split("_");
						
						mPart[0] = FinanceFormat.formatPrice("01", mPart[0]);
						
					} else {
						
						mPart = "--_Y".split("_");
						
					}
				}
			}
			
			
			// Comparing with the current text means an unchanged value neither relays out nor
			// flashes, even when its color code changed.
			if (!targetTextView.getText().equals(mPart[0])){
								
				
				if (CommonUtility.isPortrait((Activity)this.context)) {

					UICalculator.setAutoText(targetTextView, mPart[0], (int)UICalculator.getWidth((Activity)context)/5, UICalculator.getRatioWidth((Activity)context, 14));                    
				} else {
					
					
					UICalculator.setAutoText(targetTextView, mPart[0], (int)UICalculator.getWidth((Activity)context)/7, UICalculator.getRatioWidth((Activity)context, 10));
				}

				if (mPart[1].equals("Y")){
					
					targetTextView.setTextColor(Color.YELLOW);
					targetView.setBackgroundColor(Color.TRANSPARENT);
					
				} else if (mPart[1].equals("R")) {
					
					targetTextView.setTextColor(Color.RED);
					targetView.setBackgroundColor(Color.TRANSPARENT);
					
				} else if (mPart[1].equals("G")) {
					
					targetTextView.setTextColor(Color.GREEN);
					targetView.setBackgroundColor(Color.TRANSPARENT);
					
				} else if (mPart[1].equals("LU")) {
					
					targetTextView.setTextColor(Color.WHITE);
					targetView.setBackgroundColor(0xFF990000);
					
				} else if (mPart[1].equals("LD")) {
					
					targetTextView.setTextColor(Color.WHITE);		
					targetView.setBackgroundColor(0xFF009900);
					
				}
				
				// Flashing only inside this block marks just the cells whose text actually changed
				// in this update.
				flashIt(targetFrmLayout.getChildAt(2), 800);
			}

		}
	}


	/**
	 * Same as the four-argument updateRow with renewAll always true: the stored column window is
	 * ignored and every one of the twelve cells is considered.
	 */
	public void updateRow(STKItem itemDecoder, int targetRowIndex, boolean size2Legnth){
		
		/*if pause, no renew at all*/
		
		if (!RenewableTableLayout.updateRightAway){
			
			return ;
		}
		
		String[] data = new String[13];

		TableRow targetRow = (TableRow)this.getChildAt(targetRowIndex);
		
		if (targetRow == null){
			return;
		}

		// Guards the paint loop below, which reads data[k + 1] for every child and would run past
		// the thirteen-entry array on a longer row.
		if (12 != targetRow.getChildCount()){
			
			return;
		}
		
		if (size2Legnth){
			if (itemDecoder.deal != null || itemDecoder.volume != null){
				
				data[0] = itemDecoder.code;
				data[1] = itemDecoder.hour + ":" + itemDecoder.minute + ":" + itemDecoder.second + "_Y";
				
				if (!itemDecoder.yClose.equals("0") && !itemDecoder.yClose.equals("0.0")){
					
					data[2] = itemDecoder.yClose + "_Y";
					
				} else {
					
					data[2] = "--_Y";
				}
				
				if (!itemDecoder.open.equals("0") && !itemDecoder.open.equals("0.0")){
					
					data[3] = itemDecoder.open + FinanceFormat.defineColumnColor(itemDecoder.open, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[3] = "--_Y";
				}
				
				if (!itemDecoder.low.equals("0") && !itemDecoder.low.equals("0.0")){
					
					data[4] = itemDecoder.low + FinanceFormat.defineColumnColor(itemDecoder.low, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[4] = "--_Y";
				}
				
				if (!itemDecoder.hi.equals("0") && !itemDecoder.hi.equals("0.0")){
					
					data[5] = itemDecoder.hi + FinanceFormat.defineColumnColor(itemDecoder.hi, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[5] = "--_Y";
				}
				
				if (!itemDecoder.volume.equals("0") && !itemDecoder.volume.equals("0.0")){
					
					data[6] = itemDecoder.volume + "_Y";
					
				} else {
					
					data[6] = "--_Y";
				}
				
				if (!itemDecoder.startDay.equals("0") && !itemDecoder.startDay.equals("0.0")){
					
					if (itemDecoder.ioDishFlag.equals("0")){
						
						data[7] = itemDecoder.startDay + "_G";
						
					} else {
						
						data[7] = itemDecoder.startDay + "_R";
					}	
				} else {
					
					data[7] = "--_Y";
				}
				
				if (!itemDecoder.sell.equals("0") && !itemDecoder.sell.equals("0.0")){
					
					data[8] = itemDecoder.sell + FinanceFormat.defineColumnColor(itemDecoder.sell, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[8] = "--_Y";
				}
				
				if (!itemDecoder.buy.equals("0") && !itemDecoder.buy.equals("0.0")){
					
					data[9] = itemDecoder.buy + FinanceFormat.defineColumnColor(itemDecoder.buy, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[9] = "--_Y";
				}
				
				if (!itemDecoder.range.equals("0") && !itemDecoder.range.equals("0.0")){
					
					data[10] = itemDecoder.range +  FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose);
					
				} else {
					
					data[10] = "--_Y";
					
				}
				
				if (!itemDecoder.upDnPrice.equals("0") && !itemDecoder.upDnPrice.equals("0.0")){
					
					data[11] = itemDecoder.upDnPrice + FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose);
					
				} else {
					
					data[11] = "--_Y";
				}
				
				if (itemDecoder.deal != null && !itemDecoder.deal.equals("0") && !itemDecoder.deal.equals("0.0")){
					
					data[12] = FinanceFormat.formatPrice(itemDecoder.marketType, itemDecoder.deal) + FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[12] = "--_Y";
				}
					
			} else {
				
				for (int i = 0; i < 13; i++){
					if (i == 0){
						data[i] = itemDecoder.code;
					} else {
						/*all no data*/
						data[i] = "--_Y";
					}
				}	
			}

		} else {
			// Reversed layout again, matching the size2Legnth false branch of the four-argument
			// updateRow.
			if (itemDecoder.deal != null || itemDecoder.volume != null){
				data[0] = itemDecoder.code;
				data[12] = itemDecoder.hour + ":" + itemDecoder.minute + ":" + itemDecoder.second + "_Y";
				
				if (!itemDecoder.yClose.equals("0") && !itemDecoder.yClose.equals("0.0")){
					
					data[11] = itemDecoder.yClose + "_Y";
					
				} else {
					
					data[11] = "--_Y";
				}
				
				if (!itemDecoder.open.equals("0") && !itemDecoder.open.equals("0.0")){
					
					data[10] = itemDecoder.open + FinanceFormat.defineColumnColor(itemDecoder.open, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[10] = "--_Y";
				}
				
				if (!itemDecoder.low.equals("0") && !itemDecoder.low.equals("0.0")){
					
					data[9] = itemDecoder.low + FinanceFormat.defineColumnColor(itemDecoder.low, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[9] = "--_Y";
				}
				
				if (!itemDecoder.hi.equals("0") && !itemDecoder.hi.equals("0.0")){
					
					data[8] = itemDecoder.hi + FinanceFormat.defineColumnColor(itemDecoder.hi, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[8] = "--_Y";
				}
				
				if (!itemDecoder.volume.equals("0") && !itemDecoder.volume.equals("0.0")){
					
					data[7] = itemDecoder.volume + "_Y";
					
				} else {
					
					data[7] = "--_Y";
				}
				
				if (!itemDecoder.startDay.equals("0") && !itemDecoder.startDay.equals("0.0")){
					
					if (itemDecoder.ioDishFlag.equals("0")){
						
						data[6] = itemDecoder.startDay + "_G";
						
					} else {
						
						data[6] = itemDecoder.startDay + "_R";
					}	
				} else {
					
					data[6] = "--_Y";
				}
				
				if (!itemDecoder.sell.equals("0") && !itemDecoder.sell.equals("0.0")){
					
					data[5] = itemDecoder.sell + FinanceFormat.defineColumnColor(itemDecoder.sell, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[5] = "--_Y";
				}
				
				if (!itemDecoder.buy.equals("0") && !itemDecoder.buy.equals("0.0")){
					
					data[4] = itemDecoder.buy + FinanceFormat.defineColumnColor(itemDecoder.buy, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[4] = "--_Y";
				}
				
				if (!itemDecoder.range.equals("0") && !itemDecoder.range.equals("0.0")){
					
					data[3] = itemDecoder.range +  FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose);
					
				} else {
					
					data[3] = "--_Y";
					
				}
				
				if (!itemDecoder.upDnPrice.equals("0") && !itemDecoder.upDnPrice.equals("0.0")){
					
					data[2] = itemDecoder.upDnPrice + FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose);
					
				} else {
					
					data[2] = "--_Y";
				}
				
				if (itemDecoder.deal != null && !itemDecoder.deal.equals("0") && !itemDecoder.deal.equals("0.0")){
					
					data[1] = FinanceFormat.formatPrice(itemDecoder.marketType, itemDecoder.deal) + FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice);
					
				} else {
					
					data[1] = "--_Y";
				}
					
			} else {
				
				for (int i = 0; i < 13; i++){
					if (i == 0){
						data[i] = itemDecoder.code;
					} else {
						/*all no data*/
						data[i] = "--_Y";
					}
				}	
			}

		}
		// The count is known to be twelve after the check above, so k + 1 reaches at most
		// data[12].
		int count = targetRow.getChildCount();
		for (int k = 0; k < count; k++){
			
			/*get target frameLayout*/
			FrameLayout targetFrmLayout = (FrameLayout)targetRow.getChildAt(k);
			TextView targetTextView = (TextView) targetFrmLayout.getChildAt(1);
			View targetView = targetFrmLayout.getChildAt(0);
			
			String[] mPart = data[k + 1].split("_");
			/*the deal column is always shown with the "01" price format*/
			if (size2Legnth){
				
				if (k == 11){
					
					if (itemDecoder.deal != null && !itemDecoder.deal.equals("0") && !itemDecoder.deal.equals("0.0")){
						
						mPart = (itemDecoder.deal + FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice)).split("_");
						
						mPart[0] = FinanceFormat.formatPrice("01", mPart[0]);
						
					} else {
						
						mPart = "--_Y".split("_");
						
					}
				}
				
			}else {
				if (k == 0){
					
					if (itemDecoder.deal != null && !itemDecoder.deal.equals("0") && !itemDecoder.deal.equals("0.0")){
						
						mPart = (itemDecoder.deal + FinanceFormat.defineColumnColor(itemDecoder.deal, itemDecoder.yClose, itemDecoder.upPrice, itemDecoder.downPrice)).split("_");
						
						mPart[0] = FinanceFormat.formatPrice("01", mPart[0]);
						
					} else {
						
						mPart = "--_Y".split("_");
						
					}
				}
			}
			
			
			if (!targetTextView.getText().equals(mPart[0])){
								
				
				if (CommonUtility.isPortrait((Activity)this.context)) {

					UICalculator.setAutoText(targetTextView, mPart[0], (int)UICalculator.getWidth((Activity)context)/5, UICalculator.getRatioWidth((Activity)context, 14));                    
				} else {
					
					
					UICalculator.setAutoText(targetTextView, mPart[0], (int)UICalculator.getWidth((Activity)context)/7, UICalculator.getRatioWidth((Activity)context, 10));
				}

				if (mPart[1].equals("Y")){
					
					targetTextView.setTextColor(Color.YELLOW);
					targetView.setBackgroundColor(Color.TRANSPARENT);
					
				} else if (mPart[1].equals("R")) {
					
					targetTextView.setTextColor(Color.RED);
					targetView.setBackgroundColor(Color.TRANSPARENT);
					
				} else if (mPart[1].equals("G")) {
					
					targetTextView.setTextColor(Color.GREEN);
					targetView.setBackgroundColor(Color.TRANSPARENT);
					
				} else if (mPart[1].equals("LU")) {
					
					targetTextView.setTextColor(Color.WHITE);
					targetView.setBackgroundColor(0xFF990000);
					
				} else if (mPart[1].equals("LD")) {
					
					targetTextView.setTextColor(Color.WHITE);		
					targetView.setBackgroundColor(0xFF009900);
					
				}
				
				flashIt(targetFrmLayout.getChildAt(2), 800);
			}

		}
	}




	/**
	 * Must be called once per row in display order before any flush, since the number of calls
	 * decides which array each row index reads.
	 */
	public void cacheBaseData(String[] data){
		
		pushAdapter.fillHashMap(data);
		
	}


}
