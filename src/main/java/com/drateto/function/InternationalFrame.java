/*
 * Shows a one-column menu of international markets built from the comma-separated config keys
 * INTERNATIONAL_Code and INTERNATIONAL_Name. onCreate loads the message and config properties, and
 * onCreateView splits them into arrays shared by the adapter and the click handler. Tapping a row
 * sends an EventManager event to the host. Codes starting with HK, US or CN open dedicated quote
 * events; any other code opens FinanceListManager with the market code and name. The action bar
 * has a left-menu button in multiple-window mode and a back button in other modes.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class InternationalFrame extends BaseFragment {

	private final String TAG = "InternationalFrame";
	private final boolean DEBUG = false;

	private GridView gridView;
	
	private String[] menuNames;
	private String[] functionIDs;

	private View layout_2 = null;
	private View actionbar = null;

	private ItemAdapter mAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// onCreate runs before onCreateView, so both property sets are ready when the code and
		// name keys are split.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
    }

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		host.setBottomMenuEnable(true);
		
		// The adapter counts menuNames, but clicks index functionIDs with the same position. Both
		// keys therefore need the same number of entries, or tapping a row past the end of
		// functionIDs throws ArrayIndexOutOfBoundsException.
		functionIDs = configProperties.getProperty("INTERNATIONAL_Code").split(",");
		menuNames = configProperties.getProperty("INTERNATIONAL_Name").split(",");
		layout_2 = inflater.inflate(R.layout.fragment_menu_common, container, false);
		
		
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
			View actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
			Button menu = (Button) actionBarView.findViewById(R.id.left);
			menu.setBackgroundResource(R.drawable.btn_menu);
			menu.setText("選單");
			menu.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
			((MarginLayoutParams)menu.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
			((MarginLayoutParams)menu.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
			((MarginLayoutParams)menu.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);
			menu.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					host.switchLeftMenu();
				}
			});
			
			TextView title = (TextView) actionBarView.findViewById(R.id.text);
			title.setTextColor(Color.WHITE);
			title.setText(messageProperties.getProperty("INTERNATIONAL_TITLE", ""));
			// Kept in the field so the shared setCustomView call below installs whichever branch's
			// view was built.
			actionbar = actionBarView;
		}else{
			// In modes other than multiple-window, a back button that pops the fragment back stack
			// takes the place of the menu button.
			actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
			final DratetoActionBarButton back = (DratetoActionBarButton)actionbar.findViewById(R.id.actionbar_left);
			back.setText(messageProperties.getProperty("BACK", ""));
			back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			
			DratetoTextView title = (DratetoTextView)actionbar.findViewById(R.id.actionbar_title);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(UICalculator.getRatioWidth(activity, 20));
			title.setText(messageProperties.getProperty("INTERNATIONAL_TITLE", ""));
		}
		
		// Showing only the custom view hides the home and title areas for both action bar
		// variants.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbar);

		gridView = ((GridView) layout_2.findViewById(R.id.content));
		gridView.setContentDescription("GridView");
		mAdapter = new ItemAdapter();
		gridView.setAdapter(mAdapter);
		// A cache colour hint of 0 is transparent, so the list draws no solid colour behind rows
		// while scrolling.
		gridView.setCacheColorHint(0);
		gridView.setNumColumns(1);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				// The prefix tests run in order HK, US, CN. For example, "US1" sends TypeQuoteUS
				// without a Config bundle, and "0502" falls through to FinanceListManager.
				if (functionIDs[position].startsWith("HK")) { // 香港市場
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "TypeQuoteHK");
					host.doFunctionEvent(bundle);
				} 
				else if (functionIDs[position].startsWith("US")) { // 美國市場
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "TypeQuoteUS");
					host.doFunctionEvent(bundle);
				}else if (functionIDs[position].startsWith("CN")) { // 中國
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "TypeQuoteCN");
					host.doFunctionEvent(bundle);
				}else {	
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					// Any code without a handled prefix gets Config with its code, its matching
					// name and Internation set to true.
					Bundle config = new Bundle();
					config.putString("MarketType", functionIDs[position]);
					config.putString("FunctionName", menuNames[position]);
					config.putBoolean("Internation", true);
					// Global is added only for code "0502" and is otherwise absent from the
					// bundle.
					if(functionIDs[position].equals("0502")){
						config.putBoolean("Global", true);
					}
					bundle.putString("FunctionEvent", "FinanceListManager");
					bundle.putBundle("Config", config);
					host.doFunctionEvent(bundle);
				}
			}
		});

		return layout_2;
	}

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while menuNames is null, so the grid stays empty until onCreateView
			// assigns the array.
			return menuNames == null ? 0 : menuNames.length;
		}

		@Override
		public Object getItem(int position) {
			return menuNames[position];
		}

		@Override
		public long getItemId(int val) {
			// The row id is just its position.
			return val;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// Reuses a recycled row when the grid passes one. Every property below is set again on
			// each call, so a reused row never keeps the previous entry's text.
			if (view == null) {
				view = activity.getLayoutInflater()
						.inflate(R.layout.item_menu_common, parent, false);
			}

			DratetoTextView titleTextView = (DratetoTextView) view
					.findViewById(R.id.item);
			// Row height is 36 and text size is the list_font_size integer resource, both scaled
			// by the screen-width ratio.
			titleTextView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
			
			titleTextView.setGravity(Gravity.CENTER);
			titleTextView.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
			titleTextView.setTextColor(Color.BLACK);
			titleTextView.setBackgroundColor(Color.LTGRAY);
			
			titleTextView.setText(menuNames[pos]);
			titleTextView.invalidate();
			return view;
		}
	}
}
