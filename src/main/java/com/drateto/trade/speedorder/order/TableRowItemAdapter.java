/*
 * Builds TableLayout rows from a list. Subclasses supply getView for each position, and
 * obtainAndSetupRowItem walks positions 0 to getCount()-1, adding each row followed by a 2 dp
 * divider with 10 dp margins above and below. When getView throws, the stack trace is printed. If
 * setInsertEmptyRowIfError(true) was called beforehand, getEmptyRowItemView supplies the row
 * instead; otherwise that position is skipped with no divider.
 */
package com.drateto.trade.speedorder.order;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drateto.variable.utility.UICalculator;

import java.util.List;

/**
 * 類別說明:產生TableLayout的每一列view;
 */
public abstract class TableRowItemAdapter <T> {
	
	/** 資料來源 */	
	List<T> items;
	
	/** context物件 */
	Context context;
	
	/** 當發生例外時，要不要產生一列空的view */
	boolean insertEmptyRowIfError;
	
	/**
	 * constructor;
	 * @param context
	 * @param items
	 */
	public TableRowItemAdapter(Context context , List<T> items){
		this.items = items;
		this.context = context;
		insertEmptyRowIfError = false;
	}
	
	/**
	 * 動態生成的分隔線view;
	 * @return
	 */
	private View createDivider(){
		TextView divider = new TextView(context);
		divider.setBackground(new ColorDrawable(0xff586062));
		return divider;
	}
	
	/**
	 * 取得總共幾列view;
	 * @return
	 */
	public int getCount(){
		// A null list counts as zero rows, so obtainAndSetupRowItem adds nothing instead of
		// iterating.
		return items == null ? 0 : items.size();
	}
	
	/**
	 * 取得指定位置的資料obj;
	 * @param position
	 * @return
	 */
	public Object getItem(int position){
		return items.get(position);
	}
	
	/**
	 * 取得指定位置的id值，預設等於position;
	 * @param position
	 * @return
	 */
	public long getItemId(int position){
		return position;
	}
	
	
	/**
	 * 取得每一個資料應對應的view;
	 * @param position
	 * @param parent
	 * @return
	 */
	public abstract View getView(int position , ViewGroup parent);
	
	/**
	 * 當發生例外時，要產生的空白列;
	 * @param position
	 * @param parent
	 * @return
	 */
	public abstract View getEmptyRowItemView(int position , ViewGroup parent);
	
	/**
	 * 開始執行，產生每一列view;
	 * @param tLayout
	 */
	public void obtainAndSetupRowItem(TableLayout tLayout){
		if(tLayout == null)
			return;
		
		for(int i = 0 ; i < getCount() ; i++){
			View rowItem = null;
			try{
				rowItem = getView(i , tLayout);
			}catch(Exception e){
				e.printStackTrace();
				if(insertEmptyRowIfError)
					rowItem = getEmptyRowItemView(i , tLayout);
			}
			
			if(rowItem != null){
				TableLayout.LayoutParams params = null;
				View divider = createDivider();
				// The divider spans the table width at 2 dp high; the int casts truncate the
				// converted pixel values, so 2.6 px becomes 2.
				params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT , (int)UICalculator.convertDpToPixel(2, context));
				params.topMargin = (int)UICalculator.convertDpToPixel(10, context);
				params.bottomMargin = (int)UICalculator.convertDpToPixel(10, context);
				// Each row is added before its divider, so every added row, the last included, is
				// followed by exactly one divider.
				tLayout.addView(rowItem);
				tLayout.addView(divider , params);
			}
			
		}
		
	}
	
	
	/**
	 * 設定當有列發生例外時，要不要產生空列;
	 * @param enable
	 */
	public void setInsertEmptyRowIfError(boolean enable){
		insertEmptyRowIfError = enable;
	}
	
}
