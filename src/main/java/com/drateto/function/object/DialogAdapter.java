/*
 * Supplies a list widget with one TextView per string in the array given at construction, building
 * a new view on every getView call and never reusing convertView. Each row shows black, vertically
 * centred text whose size and width UICalculator derives from the screen width.
 */
package com.drateto.function.object;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drateto.variable.utility.UICalculator;

public class DialogAdapter extends BaseAdapter {
	private Activity activity;
	private String[] item = null;

	public DialogAdapter(Activity activity,String[] item){
		this.activity = activity;
		this.item = item;
	}

	@Override
	public int getCount() {
		return item.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the string at that position, so callers wanting
		// the text must index the array they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(activity);
		tv.setTextColor(Color.BLACK);
		UICalculator.setAutoText(tv, "", (int)(UICalculator.getWidth(activity) / 2.0f), UICalculator.getRatioWidth(activity, 24));
		tv.setPadding(20,10,0,10);
		tv.setText(item[position]);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		return tv;
	}
}
