/*
 * Builds a TV-style left menu whose rows come from the comma-separated TV_LEFT_MAIN_THEME message
 * property, and turns remote-key and list events into focus moves and navigation requests. A click
 * on a row builds Intents with an "EventChange" bundle and hands them straight to the parent
 * fragment's onActivityResult. Row 5 opens an exit popup instead. Focus state is shared through
 * static AppInfo flags (TVFocusCurrentWhere, TVBackButtonFocused, TVCenterItemClick, LeftCount)
 * and two static listeners. onCreate must run before onCreateView, because the adapter and the
 * ID/name arrays it relies on are built there.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.function.object.TVLeftListInterface;
import com.drateto.function.object.TVLeftMainFragmentInterface;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

public class TVLeftMainFragment extends BaseFragment{
	private final boolean DEBUG = false;
	private final String TAG = TVLeftMainFragment.class.getSimpleName();
	private ListView leftMainListView ;
	private View layout_2 ;
	private String[] mainTheme ;
	private int mColumnWidth;
	private LeftMainListAdapter leftAdapter;
	private View exitView;
	private Button yesExit;
	private Button noExit;
	private PopupWindow popupWindow;
	
	private String[] functionIDs;
	private String[] functionNames;
	private String[] newsIDs;
	private String[] newNames;
	
	private final int HANDLER_FIRST_ITEM = 0;
	private final int HANDLER_EXITAPP = 1;
	
	/**
	 * Static, so the most recent setter call applies to every instance; each use checks for null
	 * before calling.
	 */
	private static TVLeftListInterface tvLeftListInterface;
	private static TVLeftMainFragmentInterface leftMainFragmentInterface;
	/**
	 * Handler with a callback, so it delivers on the looper of the thread that constructs the
	 * fragment; it returns false for unknown message codes so they fall through.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case HANDLER_FIRST_ITEM:
					leftMainListView.setFocusable(true);
					leftMainListView.requestFocus();
					// HANDLER_FIRST_ITEM is 0, so this selects the first row.
					leftMainListView.setSelection(HANDLER_FIRST_ITEM);
					
					return true;
				case HANDLER_EXITAPP:
					if(popupWindow != null){
						popupWindow.showAtLocation(layout_2, Gravity.CENTER, 0, 0);
						// Sizes the popup after showing it, because it was created without a size;
						// on a 1920x1080 screen this gives 720 wide and about 308 high.
						popupWindow.update((int) (UICalculator.getWidth(activity) * 3 / 8), (int) (UICalculator.getHeight(activity) * 2 / 7));
					}
					return true;
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * Replaces any earlier listener; it is notified on every row click before the navigation
	 * events are sent.
	 */
	public static void setItemClickListener(TVLeftListInterface listener){
		tvLeftListInterface = listener;
	}
	
	public static void setListener(TVLeftMainFragmentInterface listener){
		leftMainFragmentInterface = listener;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		actionBar().hide();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		// The property must exist, since split on a missing (null) value throws; its entry count
		// fixes the number of rows.
		mainTheme = messageProperties.getProperty("TV_LEFT_MAIN_THEME").split(",");
		leftAdapter = new LeftMainListAdapter();
		
		// 功能、新聞代碼與功能變數名稱
		functionIDs = configProperties.getProperty("TW_Code").split(",");
		functionNames = configProperties.getProperty("TW_Name").split(",");
		
		// No NewsKey uses the NEWS_* lists; the value "CHARATERISTIC" (any case) uses
		// CHARATERISTIC_*; any other value uses MESSAGE_*. Only the first entry of each list is
		// used, by the row 3 click.
		if(!arguments.containsKey("NewsKey")){
			newsIDs = configProperties.getProperty("NEWS_Code").split(",");
			newNames = configProperties.getProperty("NEWS_Name").split(",");
		}else{
			if(arguments.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC")){
				newsIDs = configProperties.getProperty("CHARATERISTIC_Code").split(",");
				newNames = configProperties.getProperty("CHARATERISTIC_Name").split(",");
			}else{
				newsIDs = configProperties.getProperty("MESSAGE_Code").split(",");
				newNames = configProperties.getProperty("MESSAGE_Name").split(",");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Full screen width, later passed to setAutoText as the width a row's text may fill.
		mColumnWidth = (int)UICalculator.getWidth(activity);
		actionBar().hide();
		layout_2 = inflater.inflate(R.layout.tv_leftmain_layout, container,false);
		layout_2.setBackgroundResource(R.drawable.main_menu_bg_mid);
		leftMainListView = (ListView) layout_2.findViewById(R.id.leftmain_listview);
		
		leftMainListView.setFocusable(true);
		leftMainListView.requestFocus();
		// A transparent cache hint lets the background drawable show through while the list
		// scrolls.
		leftMainListView.setCacheColorHint(0);
		leftMainListView.setAdapter(leftAdapter);
		leftMainListView.setSelector(R.drawable.tv_for_transparent_drawable);
		leftMainListView.setDrawSelectorOnTop(true);
		
		// 焦點在LeftMain時
		leftMainListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the left menu as the current focus area and records the row, so getView
				// draws it in the highlight colour.
				AppInfo.TVFocusCurrentWhere = 0;
				leftAdapter.setCurrentSelectedIndex(position);
				leftAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		leftMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(tvLeftListInterface != null){
					tvLeftListInterface.onItemClick();
				}
				
				AppInfo.TVCenterItemClick = false;
				AppInfo.TVFocusCurrentWhere = 0;
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("isLeftItemClick", true);
				
				// Rows 0 to 3 first send a "LeftChild" event with ChildPage equal to the row
				// (result code 0). Rows 1 to 3 then send a second event with result code 1 that
				// names the content screen to open. The child page is always sent before the
				// content event.
				if(position == 0){
					AppInfo.LeftCount = 1;
					
					Intent intent = new Intent();
					bundle.putString("EventType", "LeftChild");
					bundle.putInt("ChildPage", 0);
					intent.putExtra("EventChange", bundle);
					getParentFragment().onActivityResult(0, 0, intent);
				}else if(position == 1){
					AppInfo.LeftCount = 1;
					
					Intent intent = new Intent();
					bundle.putString("EventType", "LeftChild");
					bundle.putInt("ChildPage", 1);
					intent.putExtra("EventChange", bundle);
					getParentFragment().onActivityResult(0, 0, intent);
					
					Intent intent2 = new Intent();
					Bundle bundle2 = new Bundle();
					bundle2.putString("EventType", "TVFinanceList");
					bundle2.putBoolean("isFinanceList", true);
					bundle2.putBoolean("isLeftItemClick", true);
					intent2.putExtra("EventChange", bundle2);
					getParentFragment().onActivityResult(0, 1, intent2);
				}else if(position == 2){
					AppInfo.LeftCount = 1;
					
					Intent intent = new Intent();
					bundle.putString("EventType", "LeftChild");
					bundle.putInt("ChildPage", 2);
					intent.putExtra("EventChange", bundle);
					getParentFragment().onActivityResult(0, 0, intent);
					
					Intent intent2 = new Intent();
					Bundle bundle2 = new Bundle();
					bundle2.putString("EventType", "TVStockOffers");
					bundle2.putBoolean("isFromStockOffer", true);
					bundle2.putString("tabID", "TW");
					// Opens stock offers for the first TW_Code market and its matching TW_Name.
					bundle2.putString("MarketType", functionIDs[0]);
					bundle2.putString("FunctionName", functionNames[0]);
					bundle2.putBoolean("isLeftItemClick", true);
					intent2.putExtra("EventChange", bundle2);
					getParentFragment().onActivityResult(0, 1, intent2);
				}else if(position == 3){
					AppInfo.LeftCount = 1;
					
					Intent intent = new Intent();
					bundle.putString("EventType", "LeftChild");
					bundle.putInt("ChildPage", 3);
					intent.putExtra("EventChange", bundle);
					getParentFragment().onActivityResult(0, 0, intent);
					
					Intent intent2 = new Intent();
					Bundle bundle2 = new Bundle();
					bundle2.putBoolean("isToNews", true);
					bundle2.putString("EventType", "TVFinanceNewsList");
					// Uses the first code and name of whichever news list onCreate chose.
					bundle2.putString("FunctionID", newsIDs[0]);
					bundle2.putString("FunctionName", newNames[0]);
					bundle2.putBoolean("isLeftItemClick", true);
					intent2.putExtra("EventChange", bundle2);
					getParentFragment().onActivityResult(0, 1, intent2);
				}else if(position == 4){
					// Reuses the shared bundle, so isLeftItemClick is already set; this row sends
					// only the result-code-1 event.
					Intent intent = new Intent();
					bundle.putString("EventType", "TVMobileAuthorize");
					bundle.putBoolean("isLeftItemClick", true);
					intent.putExtra("EventChange", bundle);
					getParentFragment().onActivityResult(0, 1, intent);
				}else if(position == 5){
					// Goes through the handler, so the popup is shown after the click callback
					// returns.
					handler.sendEmptyMessage(HANDLER_EXITAPP);
				}
			}
		});
		
		exitView = inflater.inflate(R.layout.exitapp_popupwindow_layout, null);
		yesExit = (Button) exitView.findViewById(R.id.yes_for_exit_app);
		
		yesExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends the process with status 0 when the user confirms.
				System.exit(0);
				popupWindow.dismiss();
			}
		});
		
		noExit = (Button) exitView.findViewById(R.id.no_for_exit_app);
		noExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		// Focusable so the remote can move between the two buttons; setOutsideTouchable(false)
		// keeps outside touches from dismissing it.
		popupWindow = new PopupWindow(exitView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		
		// Registers remote-key callbacks with STVFrameMenu under slot 0; focus changes are posted
		// to the UI thread with runOnUiThread.
		STVFrameMenu.setOnKeyListener(0, new TVFocusInterface() {
			@Override
			public void onKeyUp() {
				// Leaving the back button upward clears the flag and puts focus back on the last
				// row; the redraw restores that row's highlight.
				if(AppInfo.TVBackButtonFocused){
					AppInfo.TVBackButtonFocused = false;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							leftMainListView.setFocusable(true);
							leftMainListView.requestFocus();
							leftMainListView.setSelection(leftAdapter.getCount() -1);
							leftAdapter.notifyDataSetChanged();
						}
					});
					
					if(leftMainFragmentInterface != null){
						leftMainFragmentInterface.onFocusBackButton();
					}
				}
			}
			
			@Override
			public void onKeyRight() {
			}
			
			@Override
			public void onKeyLeft() {
				// While the back button holds focus, the listener is told again; otherwise the
				// list takes focus back.
				if(AppInfo.TVBackButtonFocused){
					if(leftMainFragmentInterface != null){
						leftMainFragmentInterface.onFocusBackButton();
					}
				}else{
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							leftMainListView.setFocusable(true);
							leftMainListView.requestFocus();
						}
					});
				}
			}
			
			@Override
			public void onKeyDown() {
				// Only a Down press on the last row moves focus to the back button. With an empty
				// list, getCount() - 1 is -1 and the index starts at 0, so this never matches.
				if(leftAdapter.getCurrentSelectedIndex() == leftAdapter.getCount() - 1){
					if(leftMainFragmentInterface != null){
						AppInfo.TVBackButtonFocused = true;
						leftMainFragmentInterface.onFocusBackButton();
						// Redraws so every row turns white while the back button has focus.
						leftAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFocus() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						leftMainListView.setFocusable(true);
						leftMainListView.requestFocus();
					}
				});
			}
			
			@Override
			public void onCancelFocus() {
				// Keeps the list from taking focus while another area is active.
				leftMainListView.setFocusable(false);
			}
			
			@Override
			public void onBackKey() {
			}
		});
		
		// Runs on the first layout pass only, because it removes itself at the end.
		leftMainListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// After a center item click the list stays unfocusable. Otherwise the first row
				// gets focus 500 ms later, unless the back button holds focus, in which case the
				// rows are just redrawn.
				if(AppInfo.TVCenterItemClick){
					leftMainListView.setFocusable(false);
				}else{
					if(!AppInfo.TVBackButtonFocused){
						handler.sendEmptyMessageDelayed(HANDLER_FIRST_ITEM, 500);
					}else{
						leftAdapter.notifyDataSetChanged();
					}
				}
				
				// removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so older
				// devices use the older name.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
					leftMainListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					leftMainListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		return layout_2;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private class LeftMainListAdapter extends BaseAdapter{
		/**
		 * Starts at 0, so row 0 is drawn highlighted until a selection event arrives.
		 */
		private int currentSelectedIndex;
		
		@Override
		public int getCount() {
			return mainTheme.length;
		}

		@Override
		public Object getItem(int position) {
			return mainTheme == null ? new String() : mainTheme[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getCurrentSelectedIndex() {
			return currentSelectedIndex;
		}

		public void setCurrentSelectedIndex(int selectedIndex) {
			currentSelectedIndex = selectedIndex;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = activity.getLayoutInflater().inflate(R.layout.leftmain_listview_adapter,parent,false);				
				// Row height comes from UICalculator.getRatioWidth(activity, 15), applied as
				// AbsListView params.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)UICalculator.getRatioWidth(activity, 15)));
								
				RelativeLayout themeLayout = (RelativeLayout) convertView.findViewById(R.id.theme_each_layout);
				
				holder.themeText = (TextView) convertView.findViewById(R.id.theme_each_txt);
				
				// The holder is cached on the recycled view, so later binds skip findViewById.
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			if(mainTheme.length != 0){
				UICalculator.setAutoText(holder.themeText, mainTheme[position], mColumnWidth, UICalculator.getRatioWidth(activity, 10));
			}
			
			// While the back button has focus every row is white; otherwise only the selected row
			// gets the highlight colour 0xffffce41.
			if(AppInfo.TVBackButtonFocused){
				holder.themeText.setTextColor(Color.WHITE);
			}else{
				if(currentSelectedIndex == position){
	                holder.themeText.setTextColor(0xffffce41);
	            }else{
	            	holder.themeText.setTextColor(Color.WHITE);
	            }
			}
			
			return convertView;
		}
	}
	
    private class ViewHolder{
    	TextView themeText;
    }
}
