/*
 * Lists the product names passed in by the parent menu and, on a tap, asks the host to run the
 * OverSeaOptionTFrame event with the full name and market lists and the tapped index. onCreate
 * copies the Name, Value and Market arrays from the arguments. The adapter and the click handler
 * read them by the same position, so the arrays must line up. The first visible row is tracked in
 * select and saved across recreation.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

public class OverSeaOptionSubMenu extends BaseFragment {
	
	private final String TAG = "OverSeaSubMenu";
	/**
	 * When true, a tap logs the tapped entry's id and market.
	 */
	private boolean DEBUG = false;
	private View layout_2;
	private Button btnBack;
	private TextView textTitle;
	private View title;
	private String[] name;	
	private String[] value;		
	private String[] market;		
	private ListView listView;
	private int select;
	
	private ItemAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle empty = arguments;
		name = empty.getStringArray("Name");
		value = empty.getStringArray("Value");
		market = empty.getStringArray("Market");
		// select is 0 on a fresh start and otherwise comes back from the value stored in
		// onSaveInstanceState.
		if(savedInstanceState == null) select = 0;
		else select = savedInstanceState.getInt("Select");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		host.setBottomMenuEnable(true);
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		
		/** 
		 * Functional Layout
		 * */
		title = inflater.inflate(R.layout.actionbar_normal, container, false);
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			title = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
		}
		btnBack = (Button) title.findViewWithTag("BtnLeft");
		btnBack.setText(messageProperties.getProperty("BACK", ""));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		title.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
		textTitle = (TextView) title.findViewWithTag("Text");
		textTitle.setTextColor(Color.WHITE);
		// The title is the parent's TitleName, which the parent adds only when it has one, and two
		// lines leave room for long names.
		textTitle.setText(arguments.getString("TitleName"));
		textTitle.setLines(2);
		actionBar().setDisplayShowCustomEnabled(true);
		actionBar().setDisplayShowHomeEnabled(false);
		actionBar().setBackgroundDrawable(null);
		actionBar().setCustomView(title);
		
		layout_2 = inflater.inflate(R.layout.fragment_over_sea_submenu, container, false);
		listView = (ListView) layout_2.findViewById(R.id.listview);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (DEBUG) {
					Log.d(TAG, "ID=" + value[position]);
					Log.d(TAG, "Market=" + market[position]);
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				
				Bundle bundle_child = new Bundle();
				// The market codes are passed as function IDs, next to the names and the tapped
				// index.
				bundle_child.putStringArray("functionIDs", market);
				bundle_child.putStringArray("functionNames", name);
				bundle_child.putString("functionID", market[position]);
				bundle_child.putString("functionName", name[position]);
				bundle_child.putInt("selected", position);
				bundle.putString("FunctionEvent", "OverSeaOptionTFrame");
				bundle.putBundle("Config", bundle_child);
				host.doFunctionEvent(bundle);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Records the first visible row on every scroll so that onSaveInstanceState can
				// store it.
				select = firstVisibleItem;
			}
		});
		
		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("Select",select);
	}
	
	private class ItemAdapter extends BaseAdapter{
		
		public ItemAdapter() {}

		@Override
		public int getCount() {
			// The row count follows name, and value and market are indexed by the same position on
			// a tap.
			return name == null ? 0 : name.length;
		}

		@Override
		public Object getItem(int position) {
			return name[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if( convertView == null )
				convertView = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent, false);
			
			DratetoTextView item = (DratetoTextView) convertView.findViewById(R.id.item);
			item.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
			item.setGravity(Gravity.CENTER);
			item.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
			item.setTextColor(Color.BLACK);
			item.setBackgroundColor(Color.LTGRAY);
			item.setText(name[position]);
			item.invalidate();
			
			return convertView;
		}
		
	}
}
