/*
 * Shows a list dialog for picking one widget data source and reports the pick through
 * OnSelectedListener. The caller sets the source type, and for stocks the current stock code,
 * before the dialog is shown. onCreate then sets the title from that type and builds
 * DataSourceAdapter, whose constructor fills the rows at once. Index rows are a fixed set, stock
 * rows are that set followed by the stocks of every saved custom group, group rows come from the
 * saved groups, and charge rows come from fixed arrays. Tapping a row passes its code and name to
 * the listener and dismisses the dialog.
 */
package com.drateto.appwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.appwidget.utility.CustomStockList;

import java.util.ArrayList;
import java.util.Iterator;

public class WidgetDataSourceDialog extends Dialog {
	public enum SourceType {
		Type_Index, Type_Group, Type_Stock, Type_Charge
	};

	public interface OnSelectedListener {
		void onSelected(String code, String label);
	}

	private ListView mDataSourceLV;
	private DataSourceAdapter mDataSourceAdapter;
	private OnSelectedListener mOnSelectedListener;
	/**
	 * Read only in onCreate and by the adapter, so setSourceType must be called before the dialog
	 * is first shown; a later change neither retitles nor rebuilds the list.
	 */
	private SourceType mSourceType = SourceType.Type_Index;
	/**
	 * Used only for Type_Stock, to check and scroll to the row with this exact code; null leaves
	 * every row unchecked.
	 */
	private String mStock;
	private Context mContext;

	public WidgetDataSourceDialog(Context context) {
		super(context);
		mContext = context;
	}

	public WidgetDataSourceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	public WidgetDataSourceDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * label is what the row shows; code and name are what the listener receives.
	 */
	private class DataSource {
		String label;
		String code;
		String name;

		public DataSource(String label, String code, String name) {
			this.label = label;
			this.code = code;
			this.name = name;
		}
	}

	/**
	 * Index and stock lists share the stock title.
	 */
	private String getTitle(SourceType type) {
		switch (type) {
		case Type_Group:
			return mContext.getResources().getString(R.string.appwidget_dialog_data_title_group);
		case Type_Charge:
			return mContext.getResources().getString(R.string.appwidget_dialog_data_title_charge);
		case Type_Index:
		case Type_Stock:
		default:
			return mContext.getResources().getString(R.string.appwidget_dialog_data_title_stock);
		}
	}

	/**
	 * Returns null until onCreate has built the adapter.
	 */
	public DataSourceAdapter getDataSourceAdapter() {
		return mDataSourceAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appwidget_data_dialog);
		setCancelable(true);
		// The dialog closes by back, the cancel button or picking a row, but not by touching
		// outside it.
		setCanceledOnTouchOutside(false);

		TextView tv = (TextView) findViewById(R.id.setting_title_text);
		tv.setText(getTitle(mSourceType));

		// The list view must be found before the adapter is built, because for Type_Stock the
		// adapter's constructor calls setSelection on it.
		mDataSourceLV = (ListView) findViewById(R.id.setting_data_list);

		mDataSourceAdapter = new DataSourceAdapter(mContext);
		mDataSourceLV.setAdapter(mDataSourceAdapter);

		((Button) findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		mOnSelectedListener = listener;
	}

	public void setSourceType(SourceType type) {
		mSourceType = type;
	}

	public void setStock(String stk) {
		mStock = stk;
	}

	public class DataSourceAdapter extends BaseAdapter {
		private ArrayList<DataSource> mItems;
		private Context mContext;

		public DataSourceAdapter(Context context) {
			mContext = context;
			create();
		}

		/**
		 * The switch covers all four types, so mItems is always set once the constructor returns.
		 */
		private void create() {
			WidgetHelper.Log("WidgetDataSourceDialog:DataSourceAdapter.onCreate(" + mSourceType + ")");

			switch (mSourceType) {
			case Type_Index:
				getIndexItem();
				break;
			case Type_Group:
				createGroupItems();
				break;
			case Type_Stock:
				getStockItems();
				break;
			case Type_Charge:
				createChargeItems();
				break;
			}
		}

		private void createChargeItems() {
			mItems = new ArrayList<DataSource>();

			String[] codes = { "Internet", "CHT", "FET" };
			String[] names = { "一般網際網路" };

			// The loop is bounded by names, so there are only as many rows as names; with one name
			// there is one row, with code "Internet".
			for (int i = 0; i < names.length; i++) {
				mItems.add(new DataSource(names[i], codes[i], names[i]));
			}
		}

		private void createGroupItems() {
			mItems = new ArrayList<DataSource>();

			CustomStockList customStockList = new CustomStockList(mContext);
			ArrayList<String[]> groupNameCount = customStockList.getGroupNameCount();
			int size = groupNameCount.size();
			// The code is the 1-based position in the group list, so the third group gets code
			// "3"; the label is the group name with the group's third field in parentheses.
			for (int i = 0; i < size; i++) {
				String[] group = groupNameCount.get(i);
				String label = group[1] + " (" + group[2] + ")";
				mItems.add(new DataSource(label, String.valueOf(i + 1), group[1]));
			}
		}

		/**
		 * Fills the two lists in parallel, so each id sits at the same position as its name.
		 */
		private void getIndex(ArrayList<String> sids, ArrayList<String> snames) {
			sids.add("POW00");
			sids.add("TXFF");
			sids.add("OTC00");

			snames.add("加權指");
			snames.add("台指近");
			snames.add("櫃買指");
		}

		private void getIndexItem() {
			ArrayList<String> sids = new ArrayList<String>();
			ArrayList<String> snames = new ArrayList<String>();

			getIndex(sids, snames);
			setItems(sids, snames);
		}

		/**
		 * The index entries come first, then each group's stocks in group order.
		 */
		private void getStockItems() {
			ArrayList<String> sids = new ArrayList<String>();
			ArrayList<String> snames = new ArrayList<String>();

			getIndex(sids, snames);

			CustomStockList customStockList = new CustomStockList(mContext);
			Iterator<String[]> iter = customStockList.getGroupName().iterator();
			while (iter.hasNext()) {
				for (String[] stk : customStockList.getStockIdName(iter.next()[0], true)) {
					// skip stocks already listed (case-insensitive)
					boolean bExist = false;
					// Matching against everything added so far also drops stocks whose id equals
					// an index code or that appear in an earlier group; the first name seen is
					// kept.
					for (String tmp : sids) {
						if (tmp.equalsIgnoreCase(stk[0])) {
							bExist = true;
							break;
						}
					}

					if (!bExist) {
						sids.add(stk[0]);
						snames.add(stk[1]);
					}
				}
			}

			setItems(sids, snames);

			// Scrolls to the first row whose code equals mStock exactly, which is case-sensitive
			// unlike the duplicate check; with no match the list stays at the top.
			int size = mItems.size();
			for (int i = 0; i < size; i++) {
				if (mItems.get(i).code.equals(mStock)) {
					mDataSourceLV.setSelection(i);
					break;
				}
			}
		}

		private void setItems(ArrayList<String> sids, ArrayList<String> snames) {
			mItems = new ArrayList<DataSource>();

			// Stops at the shorter list; each label is the name, a space, then the id.
			for (int i = 0; i < sids.size() && i < snames.size(); i++) {
				String label = snames.get(i) + " " + sids.get(i);
				mItems.add(new DataSource(label, sids.get(i), snames.get(i)));
			}
		}

		@Override
		public int getCount() {
			if (mItems != null) {
				return mItems.size();
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			// A position outside the list gives null rather than throwing.
			if (mItems != null && position >= 0 && position < mItems.size()) {
				return mItems.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			if (mItems != null && position >= 0 && position < mItems.size()) {
				return position;
			}

			return -1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The adapter keeps one source type, so a recycled view always has the layout this
			// type needs.
			if (view == null) {
				if (mSourceType == SourceType.Type_Stock) {
					view = View.inflate(mContext, R.layout.appwidget_data_dialog_listview_with_check, null);
				} else {
					view = View.inflate(mContext, R.layout.appwidget_data_dialog_listview, null);
				}
			}

			final DataSource dataSource = mItems.get(position);

			if (mSourceType == SourceType.Type_Stock) {
				CheckedTextView title = (CheckedTextView) view.findViewById(R.id.title);
				title.setText(dataSource.label);

				boolean viewChecked = false;
				if (mStock != null && mStock.equals(dataSource.code)) {
					viewChecked = true;
				}

				title.setChecked(viewChecked);
			} else {
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(dataSource.label);
			}

			// The listener is set on every bind, so a recycled view reports the row it now shows.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WidgetHelper.Log("WidgetDataSourceDialog --> onSelected(" + dataSource.code + "," + dataSource.name + ")");
					if (mOnSelectedListener != null) {
						mOnSelectedListener.onSelected(dataSource.code, dataSource.name);
					}
					dismiss();
				}
			});

			return view;
		}
	}
}
