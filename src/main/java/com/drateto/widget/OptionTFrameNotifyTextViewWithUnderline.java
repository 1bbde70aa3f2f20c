/*
 * Builds a notify text cell inside its own inner FrameLayout, baseFL, not inside this view.
 * Callers adjust params and colours through the setters, call createNotifyTextView once to stack
 * the layers, and add getNotifyTextViewWithUnderLine to their layout. Layers are added as limited
 * background, text, underline, then bottom line, so each later one draws on top. flashIt shows the
 * underline for a given time.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

public class OptionTFrameNotifyTextViewWithUnderline extends FrameLayout
{
	
	/**
	 * Colour sentinels for createNotifyTextView. These two ints are never applied as a literal
	 * text colour.
	 */
	public static final int LIMITED_UP = -5566;
	public static final int LIMITED_DOWN = -6655;
	/**
	 * Initial pixel width of the text and underline params. It is not changed by
	 * setLayoutWidthAndHeight, so getLayoutWidth keeps returning 40.
	 */
	private int layoutWidth = 40;
	private int underlineThickness = 2;
	private FrameLayout baseFL;
	private TextView textView;
	private View underlineView;
	private View bottomlineView;
	private View limitedBGView;
	private int underlineColor = 0xffff21ff;

	private LayoutParams text_params = new LayoutParams(layoutWidth,
			LayoutParams.MATCH_PARENT);
	private LayoutParams underline_params = new LayoutParams(layoutWidth,
			underlineThickness);
	/**
	 * Zero height keeps the bottom line invisible until setBottomLine.
	 */
	private LayoutParams bottomline_params = new LayoutParams(
			LayoutParams.MATCH_PARENT, 0);
	private LayoutParams limitedBG_params = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	private Context context;

	
	
	/**
	 * Hides rather than removes the target, so the underline keeps its space in the layout.
	 */
	private class dismissUnderline implements Runnable {
		
		View targetView;
		public dismissUnderline(View targetView) {
			this.targetView = targetView;
		}

		@Override
		public void run() {
			targetView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setTextViewStyleWhenLimited(int state) {
		switch (state) {
		case LIMITED_UP:
			textView.setTextColor(0xffffffff);
			limitedBGView.setBackgroundColor(0xff990000);
			break;
		case LIMITED_DOWN:
			textView.setTextColor(0xffffffff);
			limitedBGView.setBackgroundColor(0xff009900);
			break;
		}
	}
	
	/**
	 * Call once. Adding the same child views again would fail because they already have a parent.
	 * Any setter that replaces params or changes the underline colour must run before this, since
	 * the values are read here.
	 */
	public void createNotifyTextView(String txt_str,int color)
	{	
		// The text width passed to setAutoText is a fifth of the screen width in portrait and a
		// seventh in landscape.
		if (CommonUtility.isPortrait((Activity)context)) 
		{
			UICalculator.setAutoText(
					textView,
					txt_str,
					(int) (UICalculator.getWidth((Activity) context) / 5.0f), 
					UICalculator.getRatioWidth((Activity)context,14,false));
		}
		else 
		{
			UICalculator.setAutoText(
					textView,
					txt_str,
					(int) (UICalculator.getWidth((Activity) context) / 7.0f), 
					UICalculator.getRatioWidth((Activity)context,10,false));
		}
		// LIMITED_UP gives white text on dark red, LIMITED_DOWN white on dark green. Any other
		// value becomes the text colour over a transparent background.
		if (color == LIMITED_UP) 
		{
			setTextViewStyleWhenLimited(LIMITED_UP);
		}
		else if (color == LIMITED_DOWN) 
		{	
			setTextViewStyleWhenLimited(LIMITED_DOWN);
		} 
		else 
		{
			textView.setTextColor(color);
			limitedBGView.setBackgroundColor(0x00000000);
		}
		underlineView.setBackgroundColor(underlineColor);
		underlineView.setVisibility(View.INVISIBLE);
		
		baseFL.addView(limitedBGView, limitedBG_params);
		baseFL.addView(textView, text_params);
		baseFL.addView(underlineView, underline_params);
		baseFL.addView(bottomlineView, bottomline_params);
	}
	
	/**
	 * Each call posts its own hide, so with overlapping flashes the earliest deadline hides the
	 * line.
	 */
	public void flashIt(long milli) {
		underlineView.setVisibility(View.VISIBLE);
		underlineView.postDelayed(new dismissUnderline(underlineView), milli);
	}
	
	public int getLayoutWidth() {
		return layoutWidth;
	}

	public FrameLayout getNotifyTextViewWithUnderLine() {
		return baseFL;
	}

	
	public String getText() 
	{
		return (String) textView.getText();
	}

	public int getTextPaddingBottom() {
		return textView.getPaddingBottom();
	}

	public int getTextPaddingLeft() {
		return textView.getPaddingLeft();
	}

	public int getTextPaddingRight() {
		return textView.getPaddingRight();
	}
	
	public float getTextSize() {
		return textView.getTextSize();
	}

	/**
	 * Mutates the params object passed to addView, rather than replacing it.
	 */
	public void setBackgroundViewPadding(int dipValue)
	{
		limitedBG_params.setMargins(dipValue, dipValue, dipValue, dipValue);
	}

	/**
	 * Replaces the params object, so calling this after createNotifyTextView changes only the
	 * colour, not the size or position.
	 */
	public void setBottomLine(int heightPx, int color) {
		bottomline_params = new LayoutParams(LayoutParams.MATCH_PARENT,
				heightPx);
		bottomline_params.gravity = Gravity.BOTTOM;
		bottomlineView.setBackgroundColor(color);
	}

	public void setFlashUnderLineColor(int underLineColor) {
		underlineColor = underLineColor;
	}

	public void setLayoutWidthAndHeight(int width, int height)
	{
		text_params = new LayoutParams(width, height);
	}
	
	public void setTextGravity(int position)
	{
		textView.setGravity(position);
	}

	public void setTextHeight(int size)
	{
		textView.setHeight(size);
	}
	
	public void setTextPadding(int Left, int top, int right,
			int bottom)
	{
		textView.setPadding(Left, top, right, bottom);
	}
	
	public void setTextSize(float size)
	{
		textView.setTextSize(size);
	}

	/**
	 * Subtracting the height makes bottomMargin place the line's top edge. For example,
	 * bottomMargin 10 and height 2 store 8, so the 2-px line spans 8 to 10 px above the bottom.
	 */
	public void setUnderlineParams(int width,int height,int rightMargin,int bottomMargin) {
		underline_params = new LayoutParams(width, height);
		underline_params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		underline_params.rightMargin = rightMargin;
		underline_params.bottomMargin = bottomMargin - height;
		
	}
	
	
	/**
	 * This method sets the text display properties
	 * @param unit (TypedValue.COMPLEX_UNIT_SP/PX/DIP)<br/>
	 * 		  TypedValue.COMPLEX_UNIT_PX
	 * @param size (int size)
	 */
	public void setTextSize(int unit,float size)
	{
		textView.setTextSize(unit,size);
	}

	/**
	 * Both constructors give the background a 1-px left margin, right-align the text with vertical
	 * centring, and centre the text block.
	 */
	public OptionTFrameNotifyTextViewWithUnderline(Context context,AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		baseFL = new FrameLayout(context);
		textView = new TextView(context);
		underlineView = new View(context);
		bottomlineView = new View(context);
		limitedBGView = new View(context);
		limitedBG_params.setMargins(1, 0, 0, 0);
		textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		text_params.gravity = Gravity.CENTER;
	}

	public OptionTFrameNotifyTextViewWithUnderline(Context context,int limitedbgHeight)
	{
		super(context);
		this.context = context;
		baseFL = new FrameLayout(context);
		textView = new TextView(context);
		underlineView = new View(context);
		bottomlineView = new View(context);
		limitedBGView = new View(context);
		limitedBG_params.setMargins(1, 0, 0, 0);
		// A value of 0 keeps the background at MATCH_PARENT height.
		if(limitedbgHeight!=0)
		{
			limitedBG_params.height = limitedbgHeight;
		}
		textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		text_params.gravity = Gravity.CENTER;
	}
}
