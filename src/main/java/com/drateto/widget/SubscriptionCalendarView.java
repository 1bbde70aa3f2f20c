/*
 * Shows a subscription status as a disabled, non-clickable button. Its background drawable is
 * picked from a status value, and its label is fitted by UICalculator.setAutoText. Every
 * constructor casts the context to Activity, so the view must be created from an Activity; each
 * then applies the start background and placeholder text. setCalendarDetail or setCalendarSize
 * stores the width that later setCalendarText calls fit text into, and both need the view to
 * already have layout parameters.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.utility.UICalculator;

public class SubscriptionCalendarView extends Button {

	private final String TAG = "SubscriptionCalenderView";
	private final boolean DEBUG = false;
	private Activity activity;
	private RelativeLayout mainLayout;
	private ImageView img;
	private TextView text;
	/**
	 * Status codes read by setCalendarBackground and setCalendarDetail: 0 picks the start
	 * drawable, 1 the purchase drawable, and any other value, such as 2 or 7, the end drawable.
	 */
	public static int SUBSCRIPTION_NOT_STARTED = 0;
	public static int SUBSCRIPTION_CAN_PURCHASE = 1;
	public static int SUBSCRIPTION_END = 2;
	private final int DEFAULT_CALENDER_FONT_SIZE = 16;
	/**
	 * Width in pixels used for text fitting; setCalendarDetail stores it scaled, setCalendarSize
	 * stores it as given.
	 */
	private int width;
	private int height;
	
	/**
	 * Constructor
	 * @param context
	 */
	public SubscriptionCalendarView(Context context){
		super(context);
		// A context that is not an Activity makes this cast throw ClassCastException.
		activity = (Activity)context;
		
		initView();
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SubscriptionCalendarView(Context context, AttributeSet attrs, int defStyle){
		this(context, attrs);
		activity = (Activity)context;
		
		initView();
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public SubscriptionCalendarView(Context context, AttributeSet attrs){
		super(context, attrs);
		activity = (Activity)context;
		
		initView();
	}
	
	
	
	/**
	 * 初始化
	 */
	private void initView(){
		setBackgroundResource(R.drawable.start);
		setText("default");
		// Disabled and not clickable, so the view only displays state and does not respond to
		// taps.
		setClickable(false);
		setEnabled(false);
		
		
	}
	
	/**
	 * set calendar background
	 * @param status
	 */
	public void setCalendarBackground(int status){
		if(status == SUBSCRIPTION_NOT_STARTED){
			setBackgroundResource(R.drawable.start);			
		} else if(status == SUBSCRIPTION_CAN_PURCHASE){
			setBackgroundResource(R.drawable.puchase);
		} else {
			setBackgroundResource(R.drawable.end);
		}
		requestLayout();
		invalidate();
	}
	
	
	public void setCalendarDetail(int width, int height, String text,  int fontsize, int fontColor, int padding, int status){
		// Height is also scaled with getRatioWidth, so both sides follow the same width-based
		// ratio; the text is fitted to the scaled width.
		this.width = (int)UICalculator.getRatioWidth(activity, width);
		getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, width);
		getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, height);
		
		UICalculator.setAutoText(this, text, (int)UICalculator.getRatioWidth(activity, width), UICalculator.getRatioWidth(activity, fontsize), fontColor);
		
		if(status == SUBSCRIPTION_NOT_STARTED){
			setBackgroundResource(R.drawable.start);			
		} else if(status == SUBSCRIPTION_CAN_PURCHASE){
			setBackgroundResource(R.drawable.puchase);
		} else {
			setBackgroundResource(R.drawable.end);
		}
		// Only top padding is set, pushing the text down; left, right and bottom padding become 0.
		setPadding(0, (int)UICalculator.getRatioWidth(activity, padding), 0, 0);
		
		requestLayout();
		invalidate();
		
	}
	
	/**
	 * set calendar size
	 * @param width
	 * @param height
	 */
	public void setCalendarSize(int width, int height){
		// Values are used as raw pixels here, unlike setCalendarDetail, which scales them.
		getLayoutParams().height = height;
		getLayoutParams().width = width;
		this.width = width;
		requestLayout();
		invalidate();
	}
	
	/**
	 * 計算 按鈕內要顯示的字
	 * @param text 
	 * @param fontSize 字體大小
	 * @param fontColor
	 */
	public void setCalendarText(String text, int fontSize, int fontColor){

		// Uses the width last set by setCalendarDetail or setCalendarSize; it stays 0 until one
		// of them is called.
		UICalculator.setAutoText(this, text, width, UICalculator.getRatioWidth(activity, fontSize), fontColor);
		
		requestLayout();
		invalidate();
	}
	
	
	public void setCalendarText(String text){
		// Goes through the two-argument form, which adds black, so the text ends up at font size
		// 16 in black.
		setCalendarText(text, DEFAULT_CALENDER_FONT_SIZE);
		requestLayout();
		invalidate();
	}
	
	public void setCalendarTextColor(int color){
		setTextColor(color);
		requestLayout();
		invalidate();
	}
	
	public void setTextUpSpacing(int paddingTop){
		
		// Top spacing is converted with getDimensionPixelSize, not the ratio scaling that
		// setCalendarDetail applies to its padding.
		setPadding(0, UICalculator.getDimensionPixelSize(activity, paddingTop), 0, 0);
		requestLayout();
		invalidate();
	}
	
	/** 
	 * 計算 按鈕內要顯示的字
	 * @param text 
	 * @param fontSize 字體大小
	 */
	public void setCalendarText(String text, int fontSize){
		setCalendarText(text, fontSize, Color.BLACK);
	}

}
