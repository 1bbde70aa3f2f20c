/*
 * Shows stock names in a list, taking data from two parallel arrays. The code array sets the count
 * and getItem's value, while the name array supplies the row text at the same index, so name must
 * be at least as long as code. Rows are inflated once and reused through a ViewHolder kept in the
 * view's tag. Text size depends on screen density.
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

import com.drateto.variable.utility.UICalculator;

public class SmartChooseStockAdapter extends BaseAdapter {
	private String[] name;
	private String[] code;
	private int screenWidth;
	private Context context;
	private float scale;
	private final int DEFAULT_TEXT_SIZE = 18;

	public SmartChooseStockAdapter(Context context, String[] name, String[] code) {
		this.name = name;
		this.code = code;
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		scale = dm.scaledDensity;
	}

	/**
	 * Caches the row's text view so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView text;
	}

	@Override
	public int getCount() {

		// The count comes from code, but getView indexes name with the same position.
		return code.length;
	}

	@Override
	public Object getItem(int position) {

		// Returns the stock code; getItemName returns the display name at that position.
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
		// A new row is inflated and its holder stored in the tag. A recycled row reads the holder
		// back.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.list_cht_ui_item1, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.androidcht_ui_listitem1_text);
			ImageView image = (ImageView) convertView
					.findViewById(R.id.androidcht_ui_listitem1_image);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		holder.text.setText(name[position]);
		holder.text.setTextColor(Color.BLACK);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// At density 1 or less, the size is UICalculator.getRatioWidth of 16; otherwise it is a
		// fixed 18. Either value is applied as sp below. The Activity cast runs only in the
		// low-density branch, so there the context must be an Activity.
		int textSize = dm.density <= 1 ? (int) UICalculator.getRatioWidth(
				(Activity) context, 16) : DEFAULT_TEXT_SIZE;
				
		holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		return convertView;
	}
}
