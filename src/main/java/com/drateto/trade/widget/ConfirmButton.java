/*
 * Defines a button whose enabled state and background follow a buy, sell or default state. The
 * three background resources come from styled XML attributes, with built-in drawables used when an
 * attribute is absent. setState switches between them: buy and sell enable the button, and default
 * disables it.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.drateto.trade.R;

public class ConfirmButton extends Button {
	public enum State {DEFAULT, BUY, SELL}

	/**
	 * The sell background defaults to the same drawable as the default state.
	 */
	int defaultBackgroundRes = R.drawable.glass_black_button, buyBackgroundRes = R.drawable.glass_red_button, sellBackgroundRes = R.drawable.glass_black_button;

	public ConfirmButton(Context context) {
		super(context);
	}

	public ConfirmButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ConfirmButton);
		int temp;

		// A resource id of 0 means the attribute was not given, so the built-in drawable is kept.
		temp = array.getResourceId(R.styleable.ConfirmButton_defBackground, 0);
		if (temp != 0) {
			defaultBackgroundRes = temp;
		}
		temp = array.getResourceId(R.styleable.ConfirmButton_buyBackground, 0);
		if (temp != 0) {
			buyBackgroundRes = temp;
		}
		temp = array.getResourceId(R.styleable.ConfirmButton_sellBackground, 0);
		if (temp != 0) {
			sellBackgroundRes = temp;
		}
		array.recycle();
		// The background is skipped in the layout editor preview.
		if (!isInEditMode()) super.setBackgroundResource(defaultBackgroundRes);
	}

	public void setState(State state) {
		switch (state) {
			case BUY:
				super.setEnabled(true);
				super.setBackgroundResource(buyBackgroundRes);
				break;
			case SELL:
				super.setEnabled(true);
				super.setBackgroundResource(sellBackgroundRes);
				break;
			case DEFAULT:
			default:
				super.setEnabled(false);
				super.setBackgroundResource(defaultBackgroundRes);
				break;
		}
	}
}
