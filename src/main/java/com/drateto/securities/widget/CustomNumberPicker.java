/*
 * A NumberPicker with renamed access: setCurrent and getCurrent wrap setValue and getValue,
 * setSpeed sets the long-press repeat interval, and setOnChangeListener adapts the picker's own
 * callback to one that receives this CustomNumberPicker.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * 數字選擇器：以範圍、目前值與變更通知包裝 NumberPicker，供日期選擇（CustomDatePicker）使用
 */
public class CustomNumberPicker extends NumberPicker {

	public interface OnChangedListener {
		void onChanged(CustomNumberPicker picker, int oldVal, int newVal);
	}

	/** 兩位數顯示（01、02…） */
	public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			// Locale.US keeps the digits ASCII: 7 gives "07".
			return String.format(Locale.US, "%02d", value);
		}
	};

	public CustomNumberPicker(Context context) {
		super(context);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangeListener(final OnChangedListener listener) {
		// A null listener removes the callback.
		setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onChanged(CustomNumberPicker.this, oldVal, newVal);
			}
		});
	}

	public void setRange(int start, int end) {
		setRange(start, end, null);
	}

	/** displayedValues 依序對應 start 到 end 的每個值 */
	public void setRange(int start, int end, String[] displayedValues) {
		// Old labels are cleared before the bounds change, so a new range is never paired with a
		// label array sized for the old one.
		setDisplayedValues(null);
		setMinValue(start);
		setMaxValue(end);
		if (displayedValues != null) {
			// The array is always sized to the range, and only as many labels as fit are copied.
			// For 1..12 with three labels, the last nine entries stay null; extra labels are
			// dropped.
			String[] values = new String[end - start + 1];
			System.arraycopy(displayedValues, 0, values, 0, Math.min(values.length, displayedValues.length));
			setDisplayedValues(values);
		}
	}

	public void setCurrent(int current) {
		setValue(current);
	}

	public int getCurrent() {
		return getValue();
	}

	/** 長按時連續變更的間隔（毫秒） */
	public void setSpeed(int speed) {
		setOnLongPressUpdateInterval(speed);
	}
}
