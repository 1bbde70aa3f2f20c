/*
 * A CheckedTextView that, on construction, places the background_checkbox drawable at its left,
 * bounded to a square of 20 scaled units.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.drateto.variable.utility.UICalculator;

public class DratetoCheckedTextView extends CheckedTextView
{
	public DratetoCheckedTextView(Context context)
	{
		super(context);
		init();
	}

	public DratetoCheckedTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DratetoCheckedTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public void  init(){
		Drawable logo = getResources().getDrawable(R.drawable.background_checkbox);
		// The context is cast to Activity here, so this view must be created with an Activity
		// context.
		logo.setBounds(0, 0, (int)UICalculator.getRatioWidth((Activity)getContext(), 20), (int)UICalculator.getRatioWidth((Activity)getContext(), 20));
		this.setCompoundDrawables(logo, null, null, null);
	}
}
