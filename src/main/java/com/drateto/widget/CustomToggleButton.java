/*
 * Makes a radio button look like a plain single-line button with no check mark, centred text cut
 * off with an ellipsis, and a minimum height scaled to the screen height. Every size change passes
 * the new width to an optional listener. Once checked, tapping it again does not uncheck it.
 */
package com.drateto.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RadioButton;

public class CustomToggleButton extends RadioButton {

	public OnToggleButtonSizeChanged onToggleButtonSizeChanged;

	public CustomToggleButton(Context context) {
		// This constructor goes through the three-argument constructor, so it gets the appearance
		// settings applied there.
		this(context, null);
	}

	public CustomToggleButton(Context context, AttributeSet attrs) {
		// The theme's button style gives the radio button a plain button background.
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public CustomToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		/* 設定外觀 */
		setButtonDrawable(android.R.color.transparent);
		// These paddings are raw pixels, while the height is scaled.
		setPadding(5, 5, 5, 5);
		setGravity(Gravity.CENTER);
		setMinimumHeight(scaleHeight(40));
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
		this.setClickable(true);
	}

	private void dispatchToggleSizeChanged(int width) {
		if (onToggleButtonSizeChanged != null) {
			onToggleButtonSizeChanged.onSizeChanged(this, width);
		}
	}

	/* 依螢幕高度換算高度 */
	protected int scaleHeight(int height) {
		WindowManager wm = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		/* 取得手機螢幕大小 */
		int screenheight;
		Display display = wm.getDefaultDisplay();
		screenheight = display.getHeight();
		// A screen height of 456 returns the height unchanged. Otherwise the result is
		// height*screen/480 with integer division, for example 40 on an 800-pixel screen gives
		// 32000/480 = 66.
		if ((screenheight + 24) == 480) {
			return height;
		}
		return screenheight * height / 480;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// This also fires on the first layout, when the old size is zero, so the listener learns
		// the initial width.
		dispatchToggleSizeChanged(w);
	}

	public void setOnToggleButtonSizeChanged(
			OnToggleButtonSizeChanged onToggleButtonSizeChanged) {
		this.onToggleButtonSizeChanged = onToggleButtonSizeChanged;
	}

	/**
	 * 使未選中可點選，選中後不可點選.
	 */
	@Override
	public void toggle() {
		// Only an unchecked button toggles, so a checked button stays checked until something else
		// unchecks it, such as its radio group.
		if (!isChecked()) {
			super.toggle();
		}
	}

	public interface OnToggleButtonSizeChanged {
		void onSizeChanged(CustomToggleButton cb, int width);
	}
}
