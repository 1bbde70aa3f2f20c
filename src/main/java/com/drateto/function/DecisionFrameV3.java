/*
 * Skins a single-column decision list built by BaseDecisionFrame. Rows alternate between two skin
 * colors by position parity, and the frame background uses the even-row color. onCreateView first
 * installs a custom action bar, then lets the superclass build the list content. The action bar
 * has a menu button that toggles the left menu and a title read from message properties.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class DecisionFrameV3 extends BaseDecisionFrame {

	private final String TAG = "DecisionFrameV3";
	private final boolean DEBUG = false;

	@Override
	protected void decorateItemView(View v, int position) {

		// Parity picks the color: position 4 gives 4 % 2 == 0 and A03, which matches
		// getBackgroundColor, so even rows blend into the frame. Position 3 gives 1 and Z10. Any
		// nonzero remainder, including -1 for a negative position, falls to the odd branch.
		if (position % 2 == 0) {
			// even
			v.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		}
		else {
			v.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
		}
	}

	@Override
	protected int getBackgroundColor() {
		return SkinUtility.getColor(SkinKey.A03);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the view is handed to setCustomView below rather than
		// added to the container.
		View actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		Button left = (Button) actionbar.findViewById(R.id.left);

		left.setBackgroundResource(R.drawable.btn_menu);
		left.setText("選單");
		left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				activityCallback.switchLeftMenu();
			}
		});

		TextView text = (TextView) actionbar.findViewById(R.id.text);
		// A missing DECISION_FRAME_TITLE key leaves the title empty.
		text.setText(messageProperties.getProperty("DECISION_FRAME_TITLE", ""));

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		// Clearing the action bar background lets the inflated custom layout supply its own look.
		getActionBar().setBackgroundDrawable(null);

		getActionBar().setCustomView(actionbar);

		// The action bar is configured before the superclass builds and returns the list view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	// set item background color.
	public int setItemBackgroundColor(int position) {

		// Uses the same parity rule and colors as decorateItemView, so both give the same color
		// for a given position.
		if (position % 2 == 0) {
			// even
			return SkinUtility.getColor(SkinKey.A03);
		}
		else {
			// odd
			return SkinUtility.getColor(SkinKey.Z10);
		}
	}

	// number of columns
	@Override
	public int setColumnNum() {
		return 1;
	}

	// set item layout params.
	@Override
	public AbsListView.LayoutParams setItemLayoutParams() {
		// Rows fill the list width, and their height is 48 scaled against the activity width by
		// UICalculator.getRatioWidth.
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48));
	}

	// set item layout resource id
	@Override
	public int setItemResLayoutId() {
		return R.layout.item_menu_common_v3;
	}

	// set item text background color.
	@Override
	public int setItemTextBackgroundColor(int position) {
		// Returns 0 for every position, ignoring the argument.
		return 0;
	}

	// set item text color.
	@Override
	public int setItemTextColor() {
		return SkinUtility.getColor(SkinKey.Z06);
	}

}
