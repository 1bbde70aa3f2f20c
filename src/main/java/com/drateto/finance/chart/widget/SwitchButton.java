/*
 * A clickable LinearLayout that flips a checked flag on each click and shows either the on views
 * or the off views of an inflated switch_button layout. A changing listener may veto a click
 * before the state flips, and a changed listener is told after it flips. The checked flag also
 * feeds the drawable state, so backgrounds can react to state_checked.
 */
package com.drateto.finance.chart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;

import com.drateto.finance.chart.R;

/**
 * 切換按扭 ，按下後背景的開關亮度不同。
 * 
 * 
 */
public class SwitchButton extends LinearLayout {

	public interface OnCheckedChangedListener {

		public void onCheckedChanged(SwitchButton button, boolean checked);
	}

	public interface OnCheckedChangingListener {

		public boolean onCheckedChanging(SwitchButton button, boolean checked);
	}

	/**
	 * Merged into the drawable state while checked.
	 */
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;

	/**
	 * True while the changed listener runs; a nested setChecked updates the flag but returns
	 * before notifying again.
	 */
	private boolean mBroadcasting;

	private OnCheckedChangingListener mChangingListener = null;

	private OnCheckedChangedListener mChangedListener = null;

	private View mLayout;

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void changeView() {

		if (mLayout == null)
			return;

		if (mChecked) {
			// The inflated layout must contain all four of these ids.
			mLayout.findViewById(R.id.on_bg).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.on_layout).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.off_bg).setVisibility(View.GONE);
			mLayout.findViewById(R.id.off_layout).setVisibility(View.GONE);
		} else {
			mLayout.findViewById(R.id.on_bg).setVisibility(View.GONE);
			mLayout.findViewById(R.id.on_layout).setVisibility(View.GONE);
			mLayout.findViewById(R.id.off_bg).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.off_layout).setVisibility(View.VISIBLE);
		}
	}

	public boolean isChecked() {
		return mChecked;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved for the checked state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (isInEditMode())
			return;

		// The child layout is inflated here; before that, or in edit mode, mLayout is still null
		// and changeView does nothing.
		mLayout = inflate(getContext(), R.layout.switch_button, this);

		// Making the view clickable lets taps reach performClick.
		setClickable(true);

		changeView();
	}

	@Override
	public boolean performClick() {
		if (mChangingListener != null) {
			// A veto returns true with no sound, no toggle and no call to the view's click
			// listener.
			if (!mChangingListener.onCheckedChanging(this, !mChecked)) {
				return true;
			}
		}
		playSoundEffect(SoundEffectConstants.CLICK);

		setChecked(!mChecked);

		return super.performClick();
	}

	public void setChecked(boolean checked) {
		// Setting the current value again does nothing and notifies no one.
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();

			// Avoid infinite recursions if setChecked() is called from a
			// listener
			if (mBroadcasting) {
				return;
			}

			mBroadcasting = true;
			if (mChangedListener != null) {
				mChangedListener.onCheckedChanged(this, mChecked);
			}

			// Runs after the listener, so if the listener called setChecked again, the view shows
			// the latest value.
			changeView();

			mBroadcasting = false;
		}
	}

	public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
		mChangedListener = listener;
	}

	public void setOnCheckedChangingListener(OnCheckedChangingListener listener) {
		mChangingListener = listener;
	}

}
