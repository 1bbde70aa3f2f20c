package com.drateto.function.mtkeasy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpGet;
import com.drateto.network.DratetoHttpParams;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;

public class SelfGroupFragment extends BaseFragment {

	private static String TAG = SelfGroupFragment.class.getSimpleName();
	private final boolean DEBUG = false;

	private View layout_2;
	private ListView selfListView;
	private GridView selfGridView;
	private SelfListAdapter listAdapter;
	private SelfGridAdapter gridAdapter;
	/**
	 * This is the only data source for both adapters, since getCount, getItem and getView index
	 * straight into it; change it only on the main thread while the views can draw.
	 */
	private ArrayList<STKItem> itemSet = new ArrayList<STKItem>();

	public SelfGroupFragment() {
		super();
	}

	/**
	 * Builds the parameters, attaches the callback and runs the request on a new Thread, so this
	 * method returns at once and the callback fires later.
	 */
	private void toDoHttpRequest() {
		DratetoHttpParams params = new DratetoHttpParams();
		params.url = "";
		params.callback = new IHttpCallback() {
			@Override
			public void callback(final HttpData data) {

			}

			@Override
			public void exception(int errCode, String status) {
				// Each retry calls this method again, which builds a fresh request on another new
				// thread, and no attempt count is kept. Any other code shows a short toast with
				// the TW_INTERNET_UNCONNECT message, or the built-in text when that key is
				// missing.
				switch (errCode) {
				// these two error codes are retried immediately
				case -3:
				case -4:
					toDoHttpRequest();
					break;
				default:
					// The request runs on a separate thread, and a Toast must be shown from the
					// main thread, so the toast is posted through runOnUiThread.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									activity,
									messageProperties.getProperty("TW_INTERNET_UNCONNECT",
											"網路訊號不穩，請稍候重連線"),
									Toast.LENGTH_SHORT).show();
						}
					});
					break;
				}
			}
		};
		// Codes 0 and 2 are passed to DratetoHttpGet as given; their meaning is defined there.
		params.C2SDataType = 0;
		params.S2CDataType = 2;
		// DratetoHttpGet is run as a Runnable on its own thread, keeping network work off the main
		// thread.
		DratetoHttpGet request = new DratetoHttpGet(params);
		new Thread(request).start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		layout_2 = inflater.inflate(R.layout.selfchoose_each_mainlayout,container, false);
		selfListView = (ListView) layout_2.findViewById(R.id.self_group_listview);
		selfGridView = (GridView) layout_2.findViewById(R.id.self_group_gridview);
		listAdapter = new SelfListAdapter(activity);
		gridAdapter = new SelfGridAdapter(activity);
		// Two columns per row; 0xFF1A2125 is an opaque ARGB colour given as the grid's cache
		// colour hint.
		selfGridView.setNumColumns(2);
		selfGridView.setCacheColorHint(0xFF1A2125);
		selfListView.setAdapter(listAdapter);
		selfGridView.setAdapter(gridAdapter);
		// Clearing first stops a re-created view from appending a second set of samples to the
		// list, which belongs to the fragment instance. The items are added after setAdapter,
		// which still works because the adapters read itemSet only when the views lay out. All
		// three items carry the same values, so each view shows three identical rows: price 100
		// from buy, change 10, range 1.
		itemSet.clear();
		for (int i = 0; i < 3; i++) {
			STKItem item = new STKItem();
			item.name = "樣本";
			item.code = "Sample";
			item.marketType = "1";
			item.buy = "100";
			item.sell = "100";
			item.upDnPrice = "10";
			item.range = "1";
			itemSet.add(item);
		}
		return layout_2;
	}

	/**
	 * Binds itemSet to ListView rows built from easy_selfpage_adapter_layout, recycling rows
	 * through a ViewHolder kept as the row's tag.
	 */
	private class SelfListAdapter extends BaseAdapter {

		private Activity activity;

		public SelfListAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return itemSet.size();
		}

		@Override
		public Object getItem(int position) {
			return itemSet.get(position);
		}

		/**
		 * The position is used as the id, so an id stays tied to an item only while itemSet is not
		 * reordered.
		 */
		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A null convertView means there is no row to recycle, so the layout is inflated and
			// its children are looked up once. A recycled row reuses the holder from its tag and
			// skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.easy_selfpage_adapter_layout, parent, false);

				holder.name = (TextView) convertView.findViewById(R.id.easy_list_productname);
				holder.code = (TextView) convertView.findViewById(R.id.easy_list_productcode);

				holder.price = (TextView) convertView.findViewById(R.id.self_price_txt);
				holder.updn = (TextView) convertView.findViewById(R.id.self_updn_txt);
				holder.range = (TextView) convertView.findViewById(R.id.self_range_txt);

				// The three divider views are stored in the holder, but getView does not change
				// them.
				holder.priceLine = convertView.findViewById(R.id.easy_price_line);
				holder.updnLine = convertView.findViewById(R.id.easy_updn_line);
				holder.rangeLine = convertView.findViewById(R.id.easy_range_line);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(itemSet.get(position).name);
			holder.code.setText(itemSet.get(position).code);

			// The price column shows the buy field; sell is not displayed.
			holder.price.setText(itemSet.get(position).buy);
			holder.updn.setText(itemSet.get(position).upDnPrice);
			holder.range.setText(itemSet.get(position).range);

			return convertView;
		}
	}

	/**
	 * Works like SelfListAdapter but uses the grid cell layout and its own view ids. Of the
	 * divider views, only priceLine is looked up, so updnLine and rangeLine stay null in grid
	 * holders.
	 */
	private class SelfGridAdapter extends BaseAdapter {

		private Activity activity;

		public SelfGridAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return itemSet.size();
		}

		@Override
		public Object getItem(int position) {
			return itemSet.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.easy_selfpage_gridadapter_layout, parent, false);

				holder.name = (TextView) convertView.findViewById(R.id.gridproduct_name);
				holder.code = (TextView) convertView.findViewById(R.id.gridproduct_code);

				ImageView img = (ImageView) convertView.findViewById(R.id.updn_img);

				holder.price = (TextView) convertView.findViewById(R.id.easy_product_price);
				holder.updn = (TextView) convertView.findViewById(R.id.easy_gridupdn);
				holder.range = (TextView) convertView.findViewById(R.id.easy_gridchangepercent);

				holder.priceLine = convertView.findViewById(R.id.price_refreshline);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(itemSet.get(position).name);
			holder.code.setText(itemSet.get(position).code);

			holder.price.setText(itemSet.get(position).buy);
			holder.updn.setText(itemSet.get(position).upDnPrice);
			holder.range.setText(itemSet.get(position).range);
			return convertView;
		}
	}

	/**
	 * Both adapters use this holder, and each stores it as the tag of its own rows, so a holder is
	 * only read back from a view made by the same adapter.
	 */
	private class ViewHolder {
		TextView name;
		TextView code;
		TextView price;
		TextView updn;
		TextView range;

		View priceLine;
		View updnLine;
		View rangeLine;
	}
}
