/*
 * Draws one row of fixed-width columns, first any selection highlight and then one coloured,
 * truncated text value per column, using the flags, colours and touch x from a
 * CrossExchangeProductRow. Sizes come from UICalculator and the Activity passed as context. The
 * height, font and padding setters scale their argument the same way, while width and gravity are
 * stored as given. The product row, the content values and a count no larger than the values array
 * must all be set before the first draw, because onDraw reads them without checks.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.object.CrossExchangeProductRow;
import com.drateto.widget.utility.DrawTextUtility;

/**
 * 跨市場看盤元件，僅用來顯示商品指數+價差值
 */
public class CrossExchangeTextView extends View{
	private final String TAG = CrossExchangeTextView.class.getSimpleName();
	private final boolean DEBUG = false;
	
	private Context mContext;
	private Paint mPaint;
	
	private CrossExchangeProductRow mProductRow;
	private int mProductCount;	//共有多少產品在比較
	private String[] mContentValues;	//每產品要顯示的值
	
	private final int COLUMN_HEIGHT = 48;
	private final int FONT_SIZE = 18;
	
	private int mColumnHeight;
	private int mColumnWidth;
	private int mFontSize;	//字體大小
	private int mLeftPadding;	//自動單行，剩餘的部分用來設定padding
	private int mRightPadding;
	private int mGravity;	//文字對齊設定
	
	public CrossExchangeTextView(Context context){
		super(context);
		this.mContext = context;
		// The context is cast to Activity, so a Context of any other type fails here with
		// ClassCastException, as it also does later in the scaling setters.
		Activity activity = (Activity)context;
		// Each column is a quarter of the screen width, for example 1080 gives 270 per column, so
		// four values fill one screen.
		this.mColumnWidth = (int)(UICalculator.getWidth(activity)/4);	//預設每格為1/4螢幕
		this.mColumnHeight = (int)UICalculator.getRatioWidth(activity, COLUMN_HEIGHT);
		this.mFontSize = (int)UICalculator.getRatioWidth(activity, FONT_SIZE);
		this.mLeftPadding = (int)UICalculator.getRatioWidth(activity, 5);
		this.mRightPadding = (int)UICalculator.getRatioWidth(activity, 5);
		this.mGravity = Gravity.RIGHT;
		this.mPaint = new Paint();
		
		this.mProductCount = 0;
	}
	
	public CrossExchangeTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context, attrs);
	}
	
	public CrossExchangeTextView(Context context, AttributeSet attrs, int defStyle){
		// The two-argument constructor already runs init, so this second call only recomputes the
		// same sizes and makes a fresh Paint.
		this(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * Sets the same defaults as the one-argument constructor; attrs is not read.
	 */
	private void init(Context context, AttributeSet attrs){
		this.mContext = context;
		Activity activity = (Activity)context;
		this.mColumnWidth = (int)(UICalculator.getWidth(activity)/4);	//預設每格為1/4螢幕
		this.mColumnHeight = (int)UICalculator.getRatioWidth(activity, COLUMN_HEIGHT);
		this.mFontSize = (int)UICalculator.getRatioWidth(activity, FONT_SIZE);
		this.mLeftPadding = (int)UICalculator.getRatioWidth(activity, 5);
		this.mRightPadding = (int)UICalculator.getRatioWidth(activity, 5);
		this.mGravity = Gravity.RIGHT;
		this.mPaint = new Paint();
		
		this.mProductCount = 0;
	}
	
	public int getColumnHeight(){
		return this.mColumnHeight;
	}
	
	public int getColumnWidth(){
		return this.mColumnWidth;
	}
	
	public int getFontSize(){
		return this.mFontSize;
	}
	
	public int getGravity(){
		return this.mGravity;
	}
	
	public int getLeftPadding(){
		return this.mLeftPadding;
	}
	
	public int getRightPadding(){
		return this.mRightPadding;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		mPaint.setAntiAlias(true);
		
		//繪製底層背景色	=======================================================================================
		if(mProductRow.isRowSelected){
			mPaint.setColor(mProductRow.RowSelectedBGColor);
			// The row highlight spans the whole view width but only mColumnHeight in height.
			canvas.drawRect(0, 0, this.getWidth(), mColumnHeight, mPaint);
		}
		
		if(mProductRow.isColSelected && mProductRow.colSelectedIndex != -1){
			mPaint.setColor(mProductRow.ColSelectedBGColor);
			// A colSelectedIndex of -1 means no column. Otherwise the band covers width*index to
			// width*(index+1), for example index 2 with width 270 covers 540 to 810.
			canvas.drawRect((mColumnWidth * mProductRow.colSelectedIndex), 0, (mColumnWidth * (mProductRow.colSelectedIndex+1)), mColumnHeight, mPaint);
		}
		
		if(mProductRow.isRowAndColSelected){
			mPaint.setColor(mProductRow.ColSelectedBGColor);
			// The column is worked out from the touch x. With dX 600 and width 270, floor(600/270)
			// is 2, so 540 to 810 is filled, in the same colour as a column selection.
			canvas.drawRect((int)(mColumnWidth*Math.floor(mProductRow.dX/mColumnWidth)), 0, (int)(mColumnWidth*(Math.floor(mProductRow.dX/mColumnWidth)+1)), mColumnHeight, mPaint);
		}
		
		//繪製上方文字內容	===========================================================================================
		for(int i=0; i<mProductCount; i++){
			//依值設定文字顏色
			if(mContentValues[i].equals("1.00")){
				//指數與數值都是1的那一格，不計算比較
				mPaint.setColor(Color.GRAY);
			}else{
				// Only the exact string "1.00" takes the grey branch above. Values such as "1" or
				// "1.000" get the row's range colour here.
				mPaint.setColor(mProductRow.rangeColor);	//三指數以及數值漲跌差
			}
			String strTemp = mContentValues[i];
			// A value longer than 5 characters keeps its first six, for example "12345.678"
			// becomes "12345.".
			if(mContentValues[i].length() > 5){
				//若超過要顯示的範圍，從0至5有6字
				strTemp = mContentValues[i].substring(0, 5+1);	
			}
			// Column i's text box runs from leftPadding+width*i to width*(i+1)-rightPadding, for
			// example 275 to 535 for i=1, width 270 and paddings of 5. The text is aligned inside
			// it by mGravity.
			DrawTextUtility.drawSimpleText(mContext, mLeftPadding+(mColumnWidth*i), 0, (mColumnWidth*(i+1))-mRightPadding, mColumnHeight, canvas, mFontSize, mPaint, strTemp, mGravity);
		}
	}
	
	public void setColumnHeight(int height){
		this.mColumnHeight = (int)UICalculator.getRatioWidth((Activity)mContext, height);
	}
	
	public void setColumnWidth(int width){
		// Unlike the other setters, the width is stored as raw pixels with no ratio scaling.
		this.mColumnWidth = width;
	}
	
	public void setContentValues(String[] contentValues){
		//該行應有的內容值，預期是由1至N個
		this.mContentValues = contentValues;
	}
	
	public void setFontSize(int fontSize){
		this.mFontSize = (int)UICalculator.getRatioWidth((Activity)mContext, fontSize);
	}
	
	public void setGravity(int gravity){
		this.mGravity = gravity;
	}
	
	public void setLeftPadding(int padding){
		this.mLeftPadding = (int)UICalculator.getRatioWidth((Activity)mContext, padding);
	}
	
	public void setProductCount(int productCount){
		//設定行有幾個內容
		this.mProductCount = productCount;
	}
	
	public void setProductRow(CrossExchangeProductRow productRow){
		//設定是用於繪製的內容物件
		this.mProductRow = productRow;
	}
	
	public void setRightPadding(int padding){
		this.mRightPadding = (int)UICalculator.getRatioWidth((Activity)mContext, padding);
	}
	
}
