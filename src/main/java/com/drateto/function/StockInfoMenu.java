/*
 * Shows a tabbed menu of information functions for the current stock item and opens the chosen
 * function as "WebAfterViewV2" with a Bundle of its item, code, name and stock ID. onCreateView
 * and onStockChange build the tabs the same way: they read a list of type codes and tab titles
 * from property settings, then three parallel name/code/item lists per type, all resolved through
 * loadSettingValuesName. Every tab's CustomAdapter shares the itemName array and shows the row for
 * the shared index, so a tab change must update index and redraw the lists. onStockChange first
 * checks the item's right-menu codes and shows a not-supported view instead when "StockInfoMenu"
 * is absent.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.TabHost;

public class StockInfoMenu extends SlidingActionBarFragment
{
	private final String TAG = "StockInfoMenu";

	private TabHost     tab;
	private RelativeLayout viewNotSupport;
	private ListView listView;
	private STKItem     mItemData;
	/**
	 * Indexed [tab][row]; the three arrays line up, so one tab and row pick a matching name,
	 * function code and function item.
	 */
	private String[][]  itemName, itemCode, itemItem;
	
	/**
	 * Base setting prefix; a version suffix may be appended, so it is reset before each rebuild.
	 */
	private String      detailMenuName = "DETAIL_MENU";
	/**
	 * True only for items of type "0C"; sent to the opened function as "IsOld".
	 */
	private boolean     isOld;
	
	/**
	 * Tab whose rows every CustomAdapter draws; kept equal to selectedTab by the tab-change
	 * listener.
	 */
	private int                 index  = 0;
	private int                 position;
	/**
	 * Last adapter created; the refresh handler only updates this one.
	 */
	private CustomAdapter       adpter;
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		// init message Properties
		messageProperties = CommonUtility.getMessageProperties(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		// Reset here because the suffix below is appended with +=; without it, a second call would
		// give "DETAIL_MENU_V2_V2".
		detailMenuName = "DETAIL_MENU";
		
		// 設定檔該功能是否為sliding actionbar
		boolean isComposite = settings.getBoolean("IsStockDetailFrame");
		// In composite mode the item comes from the inherited stkItemList at itemPosition, after
		// super.onCreateView has run.
		if( isComposite )
		{
			compositeLoaded = true;
			super.onCreateView(inflater, container, savedInstanceState);
			// 組合報價藉由此方式取得STKItem
			mItemData = stkItemList.get(itemPosition);
			
		}
		else if(isCompositeMode)
		{
			// 允許使用者自訂的組合報價
			Bundle cBundle = Utility.getCompositeData();
			mItemData = cBundle.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
		}

		View view = inflater.inflate(R.layout.fragment_stock_info, null);
		// 存放內建資訊的容器
		tab        = (TabHost)view.findViewById(android.R.id.tabhost);
		tab.setup();
		
		viewNotSupport = (RelativeLayout)view.findViewWithTag("ViewNotSupport");
		((TextView)viewNotSupport.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		
		((TextView)viewNotSupport.findViewWithTag("Text")).setText(String.format(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), messageProperties.getProperty("STOCK_INFO_MENU")));
						
		if (mItemData != null && mItemData.type.equalsIgnoreCase("0C"))
		{
			isOld = true;
		}
		else if (AppInfo.financeInfoVersion > 1)
		{
			isOld = false;
			
			String[] loginType = this.getPropertyArray("LoginType");
			// When the first LoginType value is "Y" the suffix is "_V2" whatever the version;
			// otherwise version 3 gives "DETAIL_MENU_V3".
			if (loginType != null && loginType.length > 0 && loginType[0].equals("Y"))
				detailMenuName += "_V2";
			else
				detailMenuName += "_V" + Integer.toString(AppInfo.financeInfoVersion);
		}
		else
		{
			isOld = false;
		}
		
		// The "_Code" list holds one type code per tab and the "_Name" list the matching tab
		// titles.
		String[] typeName = getPropertyArray(loadSettingValuesName(mItemData, detailMenuName+"_Code"));
		String[] itemNameStr = getPropertyArray(loadSettingValuesName(mItemData, detailMenuName+"_Name"));

		// 取得 顯示 內建資訊 對應的 功能項目
		itemName = new String[typeName.length][];
		itemCode = new String[typeName.length][];
		itemItem = new String[typeName.length][];
		// Each type code X is looked up as "X_Name", "X_Code" and "X_Item" for that tab's rows.
		for(int i = 0; i < itemNameStr.length; i++)
		{
			itemName[i] = getPropertyArray(loadSettingValuesName(mItemData,typeName[i]+"_Name"));
			itemCode[i] = getPropertyArray(loadSettingValuesName(mItemData,typeName[i]+"_Code"));
			itemItem[i] = getPropertyArray(loadSettingValuesName(mItemData,typeName[i]+"_Item"));
		}

		// 用於放入 功能項目 的 一個 View
		LayoutInflater.from(activity).inflate(R.layout.include_stock_info_tabcontent, tab.getTabContentView(), true);

		for(int i = 0; i < typeName.length; i++)
		{
			// 設定 功能項目顯示 ListView
			listView = (ListView)tab.findViewById(i == 0 ? R.id.tabcontent_01 : i == 1 ? R.id.tabcontent_02 : R.id.tabcontent_03)
					                .findViewById(R.id.list);
			adpter = new CustomAdapter();
			// Each adapter gets the whole array and draws the row for index, not a row tied to its
			// own tab.
			adpter.setItemName(itemName);
			listView.setAdapter(adpter);

			// 功能項目 Click Listener
			listView.setOnItemClickListener(new OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					Bundle bundle = new Bundle();
					// Lookups use selectedTab for the tab and the clicked position for the row.
					bundle.putString("functionItem", itemItem[selectedTab][position]);
					bundle.putString("functionID",   itemCode[selectedTab][position]);
					bundle.putString("functionName", itemName[selectedTab][position]);
					bundle.putString("stkID",        mItemData.code);
					bundle.putBoolean("IsOld",        isOld);
					bundle.putString("eventFrom", "StockInfoMenu");

					openFunction("WebAfterViewV2",bundle);
				}
			});

			listView.requestFocus();
			listView.setVisibility(View.VISIBLE);
			
			TextView indicator = new TextView(activity);
			// Sizes are scaled by screen width: 24 for text, 48 for height.
			indicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 24)); 
			indicator.setHeight((int) UICalculator.getRatioWidth(activity, 48));
			indicator.setText(itemNameStr[i]);
			indicator.setGravity(Gravity.CENTER);
			indicator.setBackgroundResource(R.drawable.cht_tab_indicator_background);
			indicator.setTextColor(activity.getResources().getColorStateList(R.color.cht_tab_intent_indicator_text));

			tab.addTab(
					tab.newTabSpec(itemNameStr[i])
					.setIndicator(indicator)
					.setContent(i == 0 ? R.id.tabcontent_01 : i == 1 ? R.id.tabcontent_02 : R.id.tabcontent_03)
					);

		}

		tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				// Keeps index and selectedTab equal, then redraws every list so each draws the new
				// tab's rows.
				selectedTab = index = tab.getCurrentTab();
				notifyTabAdapters();

			}
		});

		// Restores the tab held in selectedTab, which starts at 0, and syncs index to it.
		tab.setCurrentTab(index = selectedTab);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected void onStockChange(STKItem stkItem)
	{
		// Reset before the suffix is appended again, as in onCreateView.
		detailMenuName = "DETAIL_MENU";
		mItemData = stkItem;
		
		// 取得右邊menu的內容，來檢查是否有StockInfoMenu
		String menuCodeName = "StockInfoMenu";
        // The feature is shown only if the right-menu codes for this market, type and code include
        // "StockInfoMenu".
        String[] codeNameList = Utility.getRightMenuCode(activity, stkItem.marketType, stkItem.type, stkItem.code);
        
        boolean isFindCodeName = false;
        if (codeNameList != null)
        {
	        for (int i = 0; i < codeNameList.length; i++)
	        {        	
	        	if (codeNameList[i].equals(menuCodeName))
	        	{
	        		isFindCodeName = true;
	        	}
	        }    
        }
	        
        // Tabs are cleared whether or not the item is supported, so an unsupported item leaves no
        // stale tabs.
        tab.setCurrentTab(0);
        tab.clearAllTabs();
        
        // 如果產品類型可以顯示這個功能的內容
        if (isFindCodeName)
        {
	        viewNotSupport.setVisibility(View.INVISIBLE);
	        
	    	if (mItemData != null && mItemData.type.equalsIgnoreCase("0C"))
	    	{
	    		isOld = true;
	    	}
	    	else if (AppInfo.financeInfoVersion > 1)
	    	{
	    		isOld = false;
	    		
				String[] loginType = this.getPropertyArray("LoginType");
				if (loginType != null && loginType.length > 0 && loginType[0].equals("Y"))
					detailMenuName += "_V2";
				else
					detailMenuName += "_V" + Integer.toString(AppInfo.financeInfoVersion);
	    	}
	    	else
	    	{
	    		isOld = false;
	    	}
		
			// The same setting lookup as onCreateView, resolved for the new item.
			String[] _typeName = getPropertyArray(loadSettingValuesName(mItemData, detailMenuName+"_Code"));
			String[] _itemName = getPropertyArray(loadSettingValuesName(mItemData, detailMenuName+"_Name"));
			
			// 取得 顯示 內建資訊 對應的 功能項目
			itemName = new String[_typeName.length][];
			itemCode = new String[_typeName.length][];
			itemItem = new String[_typeName.length][];
			for(int i = 0; i < _itemName.length; i++)
			{
				itemName[i] = getPropertyArray(loadSettingValuesName(mItemData,_typeName[i]+"_Name"));
				itemCode[i] = getPropertyArray(loadSettingValuesName(mItemData,_typeName[i]+"_Code"));
				itemItem[i] = getPropertyArray(loadSettingValuesName(mItemData,_typeName[i]+"_Item"));
			}
			
			tab.clearAllTabs();
	
			// 用於放入 功能項目 的 一個 View
			LayoutInflater.from(activity).inflate(R.layout.include_stock_info_tabcontent,tab.getTabContentView(), true);

			tab.requestLayout();
			tab.invalidate();
			
			// Set to 0 so the adapters draw the first tab's rows, matching setCurrentTab(0) below.
			index = 0;
	
			for(int i = 0; i < _typeName.length; i++)
			{
				// 設定 功能項目顯示 ListView
				listView = (ListView)tab
				        .findViewById(i == 0 ? R.id.tabcontent_01 : i == 1 ? R.id.tabcontent_02 : R.id.tabcontent_03)
				        .findViewById(R.id.list);
				adpter = new CustomAdapter();
				adpter.setItemName(itemName);
				listView.setAdapter(adpter);
	
				// 功能項目 Click Listener
				listView.setOnItemClickListener(new OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
					{
						Bundle bundle = new Bundle();
						bundle.putString("functionItem", itemItem[selectedTab][position]);
						bundle.putString("functionID",   itemCode[selectedTab][position]);
						bundle.putString("functionName", itemName[selectedTab][position]);
						bundle.putString("stkID",        mItemData.code);
						bundle.putBoolean("IsOld",        isOld);
						bundle.putString("eventFrom", "StockInfoMenu");
	
						openFunction("WebAfterViewV2",bundle);
					}
				});
	
				listView.requestFocus();
				listView.setVisibility(View.VISIBLE);
				TextView indicator = new TextView(activity);
				indicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 24)); 
				indicator.setHeight((int) UICalculator.getRatioWidth(activity, 48));
				indicator.setText(_itemName[i]);
				indicator.setGravity(Gravity.CENTER);
				indicator.setBackgroundResource(R.drawable.cht_tab_indicator_background);
				indicator.setTextColor(activity.getResources().getColorStateList(R.color.cht_tab_intent_indicator_text));
	
				tab.addTab(
				        tab.newTabSpec(_itemName[i])
				        .setIndicator(indicator)
				        .setContent(i == 0 ? R.id.tabcontent_01 : i == 1 ? R.id.tabcontent_02 : R.id.tabcontent_03));
	
				tab.setCurrentTab(0);
				
			}

			// The handler gives the last adapter the new itemName array and redraws it on the UI
			// thread.
			handler.sendEmptyMessage(HANDLER_ADAPTER_REFRESH);
        }
        else
        {
        	// Only the not-supported view shows, since the tabs were cleared above.
        	viewNotSupport.setVisibility(View.VISIBLE);        	
        }	        
	}
	
	/**
	 * Redraws the list in each of the three tab containers, skipping a container or list that is
	 * missing or has no BaseAdapter.
	 */
	private void notifyTabAdapters()
	{
		int[] ids = {R.id.tabcontent_01, R.id.tabcontent_02, R.id.tabcontent_03};
		for (int id : ids)
		{
			View content = tab.findViewById(id);
			if (content == null)
				continue;
			ListView list = (ListView)content.findViewById(R.id.list);
			if (list != null && list.getAdapter() instanceof BaseAdapter)
				((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * Message code handled by the refresh handler.
	 */
	private final int HANDLER_ADAPTER_REFRESH  = 0;
	
	/**
	 * Bound to the looper of the thread that creates the fragment; returns false for unknown codes
	 * so the Handler's own handleMessage sees them.
	 */
	private Handler handler = new Handler(new Handler.Callback() 
    {
        @Override
        public boolean handleMessage(Message msg) 
        {
        	switch (msg.what)
			{
				case HANDLER_ADAPTER_REFRESH:
				{
					// setItemName is needed because onStockChange replaced the array the adapter
					// held.
					adpter.setItemName(itemName);
				
			    	activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
					    	adpter.notifyDataSetChanged();							
						}
					});
				}
				break;
				
				default:
					return false;
			}
			
			return true;
        }
    });
	
	/**
	 * Public so the click listeners and tab listener share it; read as the tab in each click
	 * lookup.
	 */
	public int selectedTab;
	/**
	 * Each row count and text comes from itemName[index], so all lists built from it draw the
	 * current tab's rows.
	 */
	private class CustomAdapter extends BaseAdapter
	{
		private String[][] itemName;

		@Override
		public int getCount() 
        {
        	// Returns 0 before setItemName is called.
        	if (itemName == null)
        		return 0;
        	
			return itemName[index].length;
		}

		@Override
		public Object getItem(int position) 
        {
			return null;
		}

		@Override
		public long getItemId(int position) 
        {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
        {
			// Builds a new row view each call; convertView is not reused.
			final LinearLayout viewBack = new LinearLayout(activity);
			viewBack.setOrientation(LinearLayout.HORIZONTAL);
			viewBack.setGravity(Gravity.CENTER_VERTICAL);

			TextView text = new TextView(activity);
			text.setTextColor(Color.WHITE);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 20));
			text.setHeight((int) UICalculator.getRatioWidth(activity, 48));
			text.setText(itemName[index][position]);
			text.setGravity(Gravity.CENTER);
			// Left padding of 30 pixels, not scaled like the text size.
			text.setPadding(30, 0, 0, 0);
			viewBack.addView(text);

			return viewBack;
		}

		/**
		 * Stores the array reference; replacing the field's array elsewhere needs another call
		 * here.
		 */
		public void setItemName(String[][] itemName)
		{
			this.itemName = itemName;
		}
	};
	
	/**
	 * 依序檢查 股票代碼、市場別+類型、"_"+類型、市場別 加上 "_"+ pramName 的設定是否存在，
	 * 回傳第一個存在的設定名稱；都不存在則回傳 pramName
	 * @param stkItem
	 * @param pramName
	 * */
	private String loadSettingValuesName(STKItem stkItem, String pramName)
	{
		// With code "A1", marketType "M", type "T" and pramName "P", tries "A1_P", "MT_P", "_T_P"
		// and "M_P" in that order, else returns "P".
		if (hasSetting(stkItem.code + "_"+ pramName))
			return stkItem.code + "_"+ pramName;
		else if (hasSetting(stkItem.marketType+stkItem.type + "_"+ pramName))
			return stkItem.marketType+stkItem.type + "_"+ pramName;
		else if (hasSetting("_"+stkItem.type + "_"+ pramName))
			return "_"+stkItem.type + "_"+ pramName;
		else if (hasSetting(stkItem.marketType + "_"+ pramName))
			return stkItem.marketType + "_"+ pramName;
		
		return pramName;
	}
	
	@Override
	public void setSTKItem(STKItem stkItem)
	{
		// Only stores the item; unlike onStockChange it rebuilds no tabs.
		mItemData = stkItem;
	}

}
