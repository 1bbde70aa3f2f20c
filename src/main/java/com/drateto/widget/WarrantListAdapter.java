/*
 * Shows a fixed array of menu names as rows built entirely in code. Each row is a horizontal
 * LinearLayout holding a white title and a right-hand cell with a next-arrow icon, and rows
 * alternate between two skin background colors.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

/**
 * 其他查詢清單畫面 ListView 的 Adapter
 * 
 */
public class WarrantListAdapter extends BaseAdapter {

	private Context context;
	private String[] menuName;

	public WarrantListAdapter(Context context, String[] menuName) {
		this.context = context;
		this.menuName = menuName;
	}

	@Override
	public int getCount() {
		return menuName.length;
	}

	@Override
	public Object getItem(int position) {
		return menuName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView 裡面的文字內容
		TextView title = null;

		// A new layout tree is built on each call, and convertView is not reused.
		LinearLayout llMain = new LinearLayout(context);
		llMain.setOrientation(LinearLayout.HORIZONTAL);
		llMain.setGravity(Gravity.CENTER_VERTICAL);

		title = new TextView(context);
		title.setTextColor(Color.WHITE);

		// The cast needs an Activity context; sizes scale from bases of 18 and 48.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth((Activity) context, 18));
		title.setHeight((int)UICalculator.getRatioWidth((Activity) context, 48));
		title.setText(menuName[position]);
		title.setContentDescription(menuName[position]);
		title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		title.setPadding(30, 0, 0, 0);
		// The cast applies to getWidth alone, then integer math truncates: a width of 1080 gives
		// 1080*8/9 = 960 pixels for the title.
		title.setWidth((int) UICalculator.getWidth((Activity) context) * 8 / 9);
		llMain.addView(title);

		LinearLayout llRight = new LinearLayout(context);
		llRight.setGravity(Gravity.CENTER);
		// The right cell takes the remaining ninth, 120 pixels for a 1080 width, at a scaled
		// height based on 50.
		llRight.setLayoutParams(new LinearLayout.LayoutParams(
				(int) UICalculator.getWidth((Activity) context) * 1 / 9,
				(int)UICalculator.getRatioWidth((Activity) context, 50)));

		ImageView imageView = new ImageView(context);
		imageView.setBackgroundResource(R.drawable.icon_function_next);
		imageView.setLayoutParams(new LinearLayout.LayoutParams((int)UICalculator.getRatioWidth((Activity) context, 16),(int)UICalculator.getRatioWidth((Activity) context, 16)));
		
		llRight.addView(imageView);

		llMain.addView(llRight);

		// Even positions get A05 and odd positions get A03; position 0 uses A05.
		if (position % 2 == 0) {
			llMain.setBackgroundColor(SkinUtility.getColor(SkinKey.A05)); // 非交易区(一般)
		} else {
			llMain.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		}

		return llMain;
	}

}
