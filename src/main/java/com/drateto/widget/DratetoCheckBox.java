/*
 * A CheckBox whose own button image is cleared and replaced by a left compound drawable, chosen
 * from the style and CommonInfo.showMode and sized to a 20-unit scaled square. Constructors run
 * init with the black default; setStyle stores a new style and reruns init.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;

public class DratetoCheckBox extends CheckBox
{
	public static final int CHECKBOX_BLACK_STYLE = 0;
	public static final int CHECKBOX_SOURCE_STYLE = 1;
	public static final int CHECKBOX_WHITE_STYLE = 2;
	private int mStyle = CHECKBOX_BLACK_STYLE;

	public DratetoCheckBox(Context context)
	{
		super(context);
		init();
	}

	public DratetoCheckBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DratetoCheckBox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public void  init(){
		this.setButtonDrawable(android.R.color.transparent);
		Drawable logo;
		// White style wins; otherwise, multiple-window mode or source style picks the plain
		// drawable, and anything else picks the black one.
		if(this.mStyle == CHECKBOX_WHITE_STYLE)
			logo = getResources().getDrawable(R.drawable.background_checkbox_white);
		else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW || mStyle == CHECKBOX_SOURCE_STYLE)
			logo = getResources().getDrawable(R.drawable.background_checkbox);
		else
			logo = getResources().getDrawable(R.drawable.background_checkbox_black);
		if(logo!= null) {
			logo.setBounds(0, 0, (int) UICalculator.getRatioWidth(getContext(), 20),
					(int) UICalculator.getRatioWidth(getContext(), 20));
			this.setCompoundDrawables(logo, null, null, null);
		}
		this.setPadding(0,0,0,0);
	}

	public void setDrawable(Drawable d){
		d.setBounds(0, 0, (int)UICalculator.getRatioWidth((Activity)getContext(), 20), (int)UICalculator.getRatioWidth((Activity)getContext(), 20));
		this.setCompoundDrawables(d, null, null, null);
	}

	/**
	 * Fixed at 25 scaled units so the text starts past the 20-unit drawable.
	 */
	@Override
	public int getCompoundPaddingLeft()
	{
		return (int)UICalculator.getRatioWidth(getContext(),25);
	}

	public void setStyle(int style)
	{
		this.mStyle = style;
		this.init();
	}
}
