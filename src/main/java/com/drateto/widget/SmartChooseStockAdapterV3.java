/*
 * Same data model as SmartChooseStockAdapter: code drives the count and getItem, and name supplies
 * the row text. Rows use a different layout with a next icon, white text and a skin background
 * colour. A new row casts the context to Activity for UICalculator sizing, so the adapter must be
 * built with an Activity.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class SmartChooseStockAdapterV3 extends BaseAdapter {
	private String[] name;
	private String[] code;
	private int screenWidth;
	private Context context;
	private float scale;
	private final int DEFAULT_TEXT_SIZE = 18;

	public SmartChooseStockAdapterV3(Context context, String[] name,
			String[] code) {
		this.name = name;
		this.code = code;
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		scale = dm.scaledDensity;
	}

	/**
	 * Holds the row's text and arrow icon so recycled rows skip lookups.
	 */
	class ViewHolder {
		TextView text;
		ImageView nextIcon;
	}

	@Override
	public int getCount() {

		return code.length;
	}

	@Override
	public Object getItem(int position) {

		return code[position];
	}

	public Object getItemName(int position) {
		return name[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.list_cht_ui_item1_widget_v3, null);
			// Ratio-scaled sizes are set once per inflated row: an 18 pixel text size, a row
			// height of 48 and a 16 by 16 icon. Recycled rows keep these.
			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.androidcht_ui_listitem1_text);
			holder.text.setTextColor(Color.WHITE);
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator
					.getRatioWidth((Activity) context, DEFAULT_TEXT_SIZE));
			holder.text.getLayoutParams().height = (int) UICalculator
					.getRatioWidth((Activity) context, 48);
			holder.nextIcon = (ImageView) convertView
					.findViewById(R.id.androidcht_ui_listitem1_image);
			holder.nextIcon.getLayoutParams().height = (int) UICalculator
					.getRatioWidth((Activity) context, 16);
			holder.nextIcon.getLayoutParams().width = (int) UICalculator
					.getRatioWidth((Activity) context, 16);
			holder.nextIcon.setImageResource(R.drawable.icon_function_next);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		// Set on every bind so that recycled rows pick up the current A03 skin colour.
		convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		holder.text.setText(name[position]);
		holder.text.setTextColor(Color.WHITE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// This per-bind size replaces the pixel size set when the row was created. At density 1 or
		// less it is the ratio width of 18; otherwise it is 18. Both are applied as sp.
		int textSize = dm.density <= 1 ? (int) UICalculator.getRatioWidth(
				(Activity) context, DEFAULT_TEXT_SIZE) : DEFAULT_TEXT_SIZE;

		holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		return convertView;
	}
}
