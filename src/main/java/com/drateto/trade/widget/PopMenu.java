/*
 * Builds a popup list menu from the popmenu layout: a ListView inside a PopupWindow, fed either by
 * a caller's BaseAdapter or by the inner PopAdapter, which shows the strings gathered by addItem
 * and addItems. Width is fixed at construction, where -99 means 45% of the screen width.
 * showAsDropDown places the popup in the anchor's window, by default centered just below the
 * status bar and action bar, then makes it focusable and closable by touches outside it.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.trade.R;

import java.util.ArrayList;
import java.util.List;

public class PopMenu {
	private Context context;

	/**
	 * Backs PopAdapter only; getItemList returns this same list, so changes made through it reach
	 * PopAdapter as well.
	 */
	private ArrayList<String> itemList;

	private ListView listView;
	/**
	 * Set only when the width -99 is given; otherwise it stays 0.
	 */
	private int rawWidth = 0;

	private BaseAdapter adapter;

	private View containerView;

	private PopupWindow popupWindow;

	/**
	 * -1 selects the default popmenu_item row layout.
	 */
	private int itemLayout = -1;

	/**
	 * Passes -99 and no adapter, so the width comes from the screen and the rows from itemList.
	 */
	public PopMenu(Context context, int xmlID) {
		this(context, null, -99, xmlID);
	}

	public PopMenu(Context context, BaseAdapter adapter, int width) {
		this(context, adapter, width, 0);
	}

	/**
	 * xmlID is not used as a layout.
	 */
	public PopMenu(Context context, BaseAdapter adapter, int width,int xmlID) {
		this.context = context;

		itemList = new ArrayList<String>();
		this.adapter = adapter;

		containerView = LayoutInflater.from(context).inflate(R.layout.popmenu,
				null);
		listView = (ListView) containerView.findViewById(R.id.listView);
		// With no adapter given, a PopAdapter over itemList is used. The adapter field holds the
		// given adapter, and setPopMenuListAdapter also sets it on the list view.
		if (adapter == null) {
			listView.setAdapter(new PopAdapter());
		} else {
			listView.setAdapter(adapter);
		}
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);

		// Example: a 1080-pixel-wide screen gives width (int)(1080 * 0.45) = 486.
		if (width == -99) {
			final DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			rawWidth = displayMetrics.widthPixels;
			width = (int) (rawWidth * 0.45);
		}

		popupWindow = new PopupWindow(containerView, width,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}


	public void addItem(String item) {
		itemList.add(item);
	}

	public void addItems(String[] items) {
		for (final String s : items) {
			itemList.add(s);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public View getContainerView() {
		return containerView;
	}

	public List<String> getItemList() {
		return itemList;
	}


	public void setAnimationStyle(int animationStyle) {
		popupWindow.setAnimationStyle(animationStyle);
	}

	/**
	 * Rows that already exist are reused through convertView, so only rows inflated after this
	 * call use the new layout. That layout must contain R.id.textView.
	 */
	public void setItemLayout(int id) {

		itemLayout = id;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener OnItemClick) {
		listView.setOnItemClickListener(OnItemClick);
	}

	/**
	 * Replaces whichever adapter the list had, including PopAdapter; getAdapter then returns this
	 * one.
	 */
	public void setPopMenuListAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	/**
	 * The anchor only supplies the window. The popup sits at the top center, pushed down by the
	 * status bar height plus actionbar_height, for example 60 + 112 = 172 pixels.
	 */
	public void showAsDropDown(View anchor) {

		int statusHeight = ScreenUtility.getStatusBarHeight(context);
		int mainForm_height = (int) context.getResources().getDimension(
				R.dimen.actionbar_height);

		showAsDropDown(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusHeight+mainForm_height);
	}

	/**
	 * Focus and outside touch are set after the popup is shown, and update() applies them to the
	 * popup already on screen.
	 */
	public void showAsDropDown(View anchor, int gravity, int x, int y) {
		popupWindow.showAtLocation(anchor, gravity, x, y);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Adapter over itemList whose item ids are the row positions.
	 */
	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A row is inflated only when no recycled view is passed in. The holder kept as the
			// tag spares the findViewById lookup when a row is reused.
			if (convertView == null) {

				if (itemLayout != -1) {
					convertView = LayoutInflater.from(context).inflate(
							itemLayout, null);
				} else {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.popmenu_item, null);
				}
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.textView = (TextView) convertView
						.findViewById(R.id.textView);
				holder.textView.setGravity(Gravity.CENTER);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setText(itemList.get(position));
			return convertView;
		}

		private final class ViewHolder {
			TextView textView;
		}
	}

}
