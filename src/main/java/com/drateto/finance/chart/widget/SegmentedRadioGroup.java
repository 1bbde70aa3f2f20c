/*
 * A RadioGroup that styles its children as one segmented bar, giving the first, middle and last
 * child their own backgrounds, or a single background when there is one child. It can also act as
 * an on/off switch by treating the child at toggleOnIndex as on. Backgrounds, text color and that
 * index come from layout attributes in the two-argument constructor and are applied once inflation
 * finishes. Position helpers map between child index and radio button id.
 */
package com.drateto.finance.chart.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drateto.finance.chart.R;

/**
 * 標題列群組按鈕切換選項，通常用在為將同時點選到多個選項。 。
 * 
 * 
 */
public class SegmentedRadioGroup extends RadioGroup {

	public final static int INVALID_POSITION = -1;

	/**
	 * Defaults; a layout attribute replaces each background only when it names a nonzero resource.
	 */
	int singleButtonBackground = R.drawable.slt_seg_standard_btn;

	int leftButtonBackground = R.drawable.slt_seg_standard_left;

	int middleButtonBackground = R.drawable.slt_seg_standard_middle;

	int rightButtonBackground = R.drawable.slt_seg_standard_right;

	/**
	 * 當作開關的時候，記錄選項1(on)或選項2(off)
	 */
	int toggleOnIndex = 0;

	ColorStateList textColorStateList;

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor no attributes are read and the defaults stay.
		if (!isInEditMode()) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SegRadioGroup);

			int leftButtonBg = typedArray.getResourceId(R.styleable.SegRadioGroup_segLeftButton, 0);
			if (leftButtonBg != 0)
				leftButtonBackground = leftButtonBg;

			int middleButtonBg = typedArray.getResourceId(R.styleable.SegRadioGroup_segMiddleButton, 0);
			if (middleButtonBg != 0)
				middleButtonBackground = middleButtonBg;

			int rightButtonBg = typedArray.getResourceId(R.styleable.SegRadioGroup_segRightButton, 0);
			if (rightButtonBg != 0)
				rightButtonBackground = rightButtonBg;

			int singleButtonBg = typedArray.getResourceId(R.styleable.SegRadioGroup_segOneButton, 0);
			if (singleButtonBg != 0)
				singleButtonBackground = singleButtonBg;

			textColorStateList = typedArray.getColorStateList(R.styleable.SegRadioGroup_segTextColor);

			toggleOnIndex = typedArray.getInt(R.styleable.SegRadioGroup_segToggleOn, 0);

			typedArray.recycle();
		}
	}

	/**
	 * 切換按鈕背景圖片
	 */
	public void changeButtonsImages() {
		// With 4 children, child 0 gets the left background, 1 and 2 the middle one and 3 the
		// right one; with no children nothing changes.
		int amount = super.getChildCount();
		if (amount > 1) {
			super.getChildAt(0).setBackgroundResource(leftButtonBackground);

			for (int i = 1; i < amount - 1; i++) {
				super.getChildAt(i).setBackgroundResource(middleButtonBackground);
			}

			super.getChildAt(amount - 1).setBackgroundResource(rightButtonBackground);
		} else if (amount == 1) {
			super.getChildAt(0).setBackgroundResource(singleButtonBackground);
		}

		// Change text color
		for (int i = 0; i < amount; i++) {
			// When a text color is set, every child is cast to RadioButton.
			if (textColorStateList != null)
				((RadioButton) super.getChildAt(i)).setTextColor(textColorStateList);
		}
	}

	/**
	 * 取得按鈕id值位置
	 * 
	 * @param id
	 *            按鈕id值
	 * @return -1:錯誤;0~n:個按鈕位置。
	 */
	public int getItemPosition(int id) {
		int counts = super.getChildCount();
		// Linear scan; the first child with a matching id wins.
		for (int i = 0; i < counts; i++) {
			if (id == super.getChildAt(i).getId()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	public int getSelectedItemPosition() {
		int id = super.getCheckedRadioButtonId();
		// RadioGroup reports -1 when nothing is checked.
		if (id < 0)
			return -1;
		else
			return getItemPosition(id);
	}

	public void setSelection(int position) {
		int childCount = getChildCount();
		// Out-of-range positions are ignored and the selection stays as it is.
		if (position < 0 || position >= childCount) {
			return;
		}

		check(getChildAt(position).getId());
	}

	public boolean isChecked() {
		int buttonId = super.getCheckedRadioButtonId();
		// Returns false when toggleOnIndex does not name an existing child.
		if (toggleOnIndex < super.getChildCount()) {
			if (buttonId == super.getChildAt(toggleOnIndex).getId())
				return true;
			else
				return false;
		} else
			return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (isInEditMode())
			return;
		changeButtonsImages();
	}

	public void setAdapter(String[] items) {
		int counts = super.getChildCount();
		// Labels go to the first min(children, items) children; any extra children keep their
		// text.
		for (int i = 0; i < counts && i < items.length; i++) {
			((RadioButton) super.getChildAt(i)).setText(items[i]);
		}
	}

	public void setChecked(boolean isChecked) {
		// Does nothing when toggleOnIndex is not an existing child.
		if (toggleOnIndex < super.getChildCount()) {
			// Unchecking selects child 0, or child 1 when child 0 is the on item. With only one
			// child, the selection is cleared.
			if (isChecked) {
				super.check(super.getChildAt(toggleOnIndex).getId());
			} else if (toggleOnIndex != 0) {
				super.check(super.getChildAt(0).getId());
			} else if (super.getChildCount() > 1) {
				super.check(super.getChildAt(1).getId());
			} else {
				super.clearCheck();
			}

		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the children change; the group's own enabled state is left untouched.
		for (int i = 0; i < super.getChildCount(); i++) {
			super.getChildAt(i).setEnabled(enabled);
		}
	}
}
