/*
 * Shows news items as a plain list inside the price-list layout, hiding that layout's expandable
 * list and showing its flat list instead. onCreateView fills the list with one built-in sample
 * entry and hands it to NewsAdapter. The adapter binds each entry's content and date into a row
 * through a cached holder.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;

public class NewsListFram extends BaseFragment {

	private static String TAG = NewsListFram.class.getSimpleName();
	private final boolean DEBUG = false;
	private View layout_2;
	private ListView listView;
	private ArrayList<EasyNews> newsList;
	private NewsAdapter adapter;
	public NewsListFram() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceStat) {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		
		layout_2 = inflater.inflate(R.layout.price_list_mainlayout, container,
				false);
		ExpandableListView eListView = (ExpandableListView) layout_2
				.findViewById(R.id.price_expandlist);
		// The layout holds both kinds of list; only the flat one is used here.
		eListView.setVisibility(View.GONE);
		listView = (ListView) layout_2.findViewById(R.id.price_listview);
		listView.setVisibility(View.VISIBLE);
		//set News List Data default data 
		EasyNews temp = new EasyNews();
		// This single entry is the only row shown until other data is added.
		temp.title = "123";
		temp.content = " 你我他";
		temp.Date = "20160101";
		newsList = new ArrayList<EasyNews> ();
		newsList.add(temp);
		adapter = new NewsAdapter(newsList);
		listView.setAdapter(adapter);
		return layout_2;
	}

 	private void toDoHttpRequest()
 	{
 		
 	}
	private class NewsAdapter extends BaseAdapter
	{
		private ArrayList<EasyNews> newsSet = new ArrayList<EasyNews>();
		public NewsAdapter(ArrayList<EasyNews> newsSet)
		{
			// The adapter's methods read the fragment's newsList rather than newsSet. onCreateView
			// passes that same list, so both refer to the same entries.
			this.newsSet = newsSet;
		}
		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int index) {
			return newsList.get(index);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View view = convertView;
			NewsViewHolder holder;
			// Inflates the row and caches its two text views only for new rows; recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new NewsViewHolder();
				view = LayoutInflater.from(activity).inflate(R.layout.easy_news_adapter_layout, parent, false);
				holder.titleText = (TextView)view.findViewById(R.id.mail_title);
				holder.dateText = (TextView)view.findViewById(R.id.mail_date);
				view.setTag(holder);
			} else
			{
				holder = (NewsViewHolder)view.getTag();
			}
			// The first text view gets the entry's content and the second its date string.
			holder.titleText.setText(newsList.get(index).content);
			holder.dateText.setText(newsList.get(index).Date);
			
			return view;
		}
		
	}
	/**
	 * Holds the two text views of one news row.
	 */
	private class NewsViewHolder {
		TextView titleText;
		TextView dateText;
	}
}
