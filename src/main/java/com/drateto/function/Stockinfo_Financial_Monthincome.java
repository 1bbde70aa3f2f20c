/*
 * Builds the monthly revenue table for one stock on top of Stockinfo_Financial_Base. It reads its
 * header text, spinner entries and column titles from the property sets, and builds the request
 * with "SpNewRev" and the stock code. It supplies its own adapter, which draws each FinancialItem
 * as one flat row: a name cell from field a, then data columns picked by the adapter's key list.
 * Choosing a spinner entry only swaps that key list and rebinds; the data stays the same. Each
 * row's data area follows the shared scroller and the title row's horizontal offset, so all rows
 * scroll as one table.
 */
package com.drateto.function;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V2;

/**
 * 個股基本資料-每月營收
 * DayaKey MONTH_INCOME
 */
public class Stockinfo_Financial_Monthincome extends Stockinfo_Financial_Base {

	public Stockinfo_Financial_Monthincome(Context context) {
		super(context);
	}

	public Stockinfo_Financial_Monthincome(Context context, String code) {
		super(context, code);
	}

	@Override
	protected String get_header() {
		return messageProperties.getProperty("MONTH_INCOME");
	}

	@Override
	protected void setupSpinner() {
		// An empty or missing STOCK_INCOME_STATEMENT entry still gives a one-element array holding
		// an empty string, so the spinner always gets at least one item.
		menuItems = configProperties.getProperty("STOCK_INCOME_STATEMENT", "").split(",");
		super.setupSpinner();
	}

	@Override
	protected String getcommend() {
		// Both branches pass the same procedure name and stock code; CommonInfo.isRDX() only picks
		// which FunctionTelegram builder formats the request.
		if (CommonInfo.isRDX())
			return FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewRev", code);
		else
			return FunctionTelegram.getInstance().getSpStockAfter("SpNewRev", code);
	}

	@Override
	protected void addTitleColumns(FinancialItem[] data) {
		// MONTH_INCOME_COLUMN must exist in messageProperties, because its value is split without
		// a default.
		titles = messageProperties.getProperty("MONTH_INCOME_COLUMN").split(",");
		// The left title cell is given the same columnWidth as each row's name cell, so the fixed
		// column lines up with the rows below it.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
		titleNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		params.width = columnWidth;
		titleNameView.setBackgroundColor(0xff182125);
		UICalculator.setAutoText(titleNameView, "月別" ,
				columnWidth, UICalculator.getRatioWidth(activity, 12), 0xffa3aeb2);
		// The base version runs after titles is set, so it reads the month column labels rather
		// than values from the data.
		super.addTitleColumns(data);
	}

	@Override
	protected financeAdapter getAdapter() {
		return new mAdapter();
	}

	@Override
	protected void onFunctionItemSelected(int id) {
		// The id is the spinner position in menuItems order: 0 shows columns b, d, e, f, and any
		// other position shows c, d, g, f. notifyDataSetChanged makes every visible row rebind and
		// read the new keys in getGroupView.
		if (id == 0) {
			adapter.setKeys(new String[]{"b", "d", "e", "f"});
		} else {
			adapter.setKeys(new String[]{"c", "d", "g", "f"});
		}
		adapter.notifyDataSetChanged();
	}

	public class mAdapter extends financeAdapter {
		/**
		 * The default matches the keys for spinner position 0. Its length also sets the row width
		 * as columnWidth * (length + 1), one extra column for the name. For example, 4 keys and a
		 * columnWidth of 100 give 500 px. The width is set only when a row is inflated, and both
		 * key sets have 4 entries.
		 */
		private String[] ColunmKey = {"b", "d", "e", "f"};
		/**
		 * Null until setItemData is called, and the adapter treats null as an empty list.
		 */
		private FinancialItem[] data;

		/**
		 * Rows never expand: every group reports zero children, so the child methods only return
		 * placeholder values.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// With no data yet, getGroupCount returns 0, so the list never asks for a row here.
			if(data == null)
				return null;

			return data[groupPosition];
		}

		@Override
		public int getGroupCount() {
			if(data == null)
				return 0;

			return data.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final FinancialItem item = (FinancialItem) getGroup(groupPosition);
			ViewDataHolder view;
			// Each row is inflated once and its views are cached in a ViewDataHolder stored as the
			// tag. Recycled rows skip all sizing and only rebind below.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_finance, parent, false);
				convertView.setContentDescription("Column" + groupPosition);

				FinanceRowLayout rowLayout = (FinanceRowLayout) convertView.findViewById(R.id.finance_list_item_row_layout);
				// The chained assignment gives both the root view and the inner row layout the
				// full table width.
				rowLayout.getLayoutParams().width = convertView.getLayoutParams().width = columnWidth * (ColunmKey.length+1);
				rowLayout.getLayoutParams().height = convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity,40);

				view = new ViewDataHolder();
				view.nameView = (TextView) convertView.findViewById(R.id.text_name);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.nameView.getLayoutParams();
				params.width = columnWidth;
				// The name cell is the scaled list_data_height2 height minus a scaled 3, so it
				// sits slightly shorter than the row.
				params.height = (int) (UICalculator.getRatioWidth(activity,activity.getResources().getInteger(R.integer.list_data_height2))
						-(int) UICalculator.getRatioWidth(activity,3));
				view.nameView.setLayoutParams(params);
				view.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				view.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 14));

				FinanceDataLayout rightDataLayout = (FinanceDataLayout) convertView.findViewById(R.id.right_data);
				rightDataLayout.setContentDescription("RightColumn" + groupPosition);
				// Every row's data layout gets the same scroller, which lets one horizontal
				// gesture move all rows together.
				rightDataLayout.setScroller(scroller);
				rightDataLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity,40);
				view.dataView = (FinanceTextView_V2) rightDataLayout.findViewById(R.id.right_data_textview);
				// The data view gets the same column width as the title columns, so its cells line
				// up under the headers.
				view.dataView.setColumnWidth(columnWidth);
				convertView.setTag(view);
			} else {
				view = (ViewDataHolder) convertView.getTag();
			}

			// Odd positions get one background and even positions the other, for alternating row
			// shading.
			if (groupPosition % 2 > 0) {
				view.nameView.setBackgroundColor(0xff171b1e);
				view.dataView.setBackgroundColor(0xff171b1e);
			} else {
				view.nameView.setBackgroundColor(0xff111416);
				view.dataView.setBackgroundColor(0xff111416);
			}

			// The position is stored as a tag on both views so later handlers can find the row.
			view.nameView.setText(item.a);
			view.nameView.setTag(groupPosition);
			view.nameView.invalidate();
			view.dataView.setTag(groupPosition);
			// The key list is applied on every bind, not only at inflation, so recycled rows pick
			// up a key change after notifyDataSetChanged.
			view.dataView.setData(item);
			view.dataView.setColumnKey(ColunmKey);
			view.dataView.invalidate();

			// On a fresh list or after switching item, follow the header; otherwise keep the
			// current horizontal offset so all rows scroll together.
			if(scrollOffset==0) {// 預設
				convertView.findViewById(R.id.right_data).scrollTo(titleDataLayout.getScrollX(), 0);
			} else if(scrollOffset != scroller.getCurrX()) {// 轉換項目
				convertView.findViewById(R.id.right_data).scrollTo(titleDataLayout.getScrollX(), 0);
			} else {// 左右滑動
				// Example: if scrollOffset is 240 and scroller.getCurrX() is also 240, the row is
				// placed at 240 directly.
				convertView.findViewById(R.id.right_data).scrollTo(scrollOffset, 0);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are not stable because getGroupId returns 0 for every row.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void setItemData(FinancialItem[] item) {
			this.data = item;
		}

		@Override
		public void setKeys(String[] keys) {
			// Replaces the column keys for the next bind; like setItemData, it does not refresh
			// the list by itself.
			ColunmKey = keys;
		}
	}

	/**
	 * Cached in each row's tag so rebinding avoids findViewById lookups.
	 */
	private class ViewDataHolder {
		TextView nameView;
		FinanceTextView_V2 dataView;
	}
}
