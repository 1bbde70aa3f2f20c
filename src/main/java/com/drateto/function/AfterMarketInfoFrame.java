/*
 * Adapts the after-market info menu of BaseAfterMarketInfo: the overrides supply the divider, row
 * colours and row layout, while onCreateView puts a custom action bar in place before the base
 * class builds the list.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

/**
 * 盤後資訊 (function event "AfterMarketInfoFrame", EventType.MARKET_INFO): the tabbed menu of
 * BaseAfterMarketInfo with the skin colours, the common menu row and a menu/title action bar.
 */
public class AfterMarketInfoFrame extends BaseAfterMarketInfo {

	private final String TAG = "AfterMarketInfoFrame";

	@Override
	protected Drawable getItemDivider() {
		// The divider uses the same Z10 colour as the odd rows, and its height is one design unit
		// of screen width.
		return new ColorDrawable(SkinUtility.getColor(SkinKey.Z10));
	}

	@Override
	protected int getItemDividerHeight() {
		return (int) UICalculator.getRatioWidth(activity, 1);
	}

	@Override
	protected int setItemBackgroundColor(int position) {
		// The row itself stays transparent; the visible colour comes from the text background
		// below.
		return Color.TRANSPARENT;
	}

	/**
	 * Example: rows 0, 2 and 4 get A03, while rows 1, 3 and 5 get Z10.
	 */
	@Override
	protected int setItemTextBackgroundColor(int position) {
		// 奇偶列交錯底色
		return position % 2 == 0 ? SkinUtility.getColor(SkinKey.A03) : SkinUtility.getColor(SkinKey.Z10);
	}

	@Override
	protected int setItemTextColor() {
		return SkinUtility.getColor(SkinKey.Z06);
	}

	@Override
	protected AbsListView.LayoutParams setItemLayoutParams() {
		return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected int setItemResLayoutId() {
		return R.layout.item_menu_common;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		Button left = (Button) actionbar.findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.btn_menu);
		left.setText("選單");
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens or closes the left side menu through the host activity's IFunction.
				host.switchLeftMenu();
			}
		});
		TextView text = (TextView) actionbar.findViewById(R.id.text);
		text.setText(messageProperties.getProperty("MARKET_INFO_TITLE", "盤後資訊"));
		// Only the custom view is shown; the home icon is hidden so the inflated bar fills the
		// title area.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(actionbar);
		// The action bar is set first; then the base class creates and returns the list view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
