/*
 * Shows a stock's name and code, a row of page tabs and a list of the current page's item names,
 * all read from configuration properties. The property keys depend on the stock type,
 * AppInfo.financeInfoVersion, LoginType and IS_NATIVE_STOCK_INFO. onCreateView loads the menu for
 * the current stock in the composite list, and changeStock and setSTKItem reload it. loadMenu
 * fills the parallel per-page arrays, rebuilds the tab bar and refreshes MenuAdapter. Tabs change
 * currentPage, and subclasses attach item clicks through setitemListener and read
 * itemFunctionCodes and itemCodes at [currentPage][position].
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;

/**
 * 個股資訊選單 (V2)：上方為個股名稱代碼與分頁列，下方列出目前分頁的資訊項目。
 * 分頁與項目取自設定 DETAIL_MENU[_Vn]_Code / _Name 及各分頁的 _Name、_Code、_Item (可依個股代碼、市場別、類型另設)。
 * 點選項目由子類別以 setitemListener 接上。
 */
public class StockInfoMenuV2 extends SlidingActionBarFragment {

	/** 目前個股 */
	protected STKItem currentStock;
	/** 各分頁的項目名稱、功能代碼、項目代碼 ([分頁][項目]) */
	protected String[][] itemNames, itemFunctionCodes, itemCodes;
	/** 目前分頁 */
	protected int currentPage;
	/** 舊版個股資訊 (類型 0C) */
	protected boolean isOldStockInfo;
	/** 設定 IS_NATIVE_STOCK_INFO："true" 時以原生頁面顯示 */
	protected String nativeStockInfo;

	private String[] pageNames;
	private LinearLayout pageBar;
	private TextView textName, textCode;
	private MenuAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be true before super.onCreateView, which builds the sliding stock title and right
		// menu only when this flag is set.
		compositeLoaded = true;
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_stock_info_menu_v2, container, false);
		textName = (TextView) view.findViewWithTag("TextName");
		textCode = (TextView) view.findViewWithTag("TextCode");
		pageBar = (LinearLayout) view.findViewById(R.id.stock_detail_name_code_menu);

		ListView listView = (ListView) view.findViewById(R.id.stock_info_menu_list);
		adapter = new MenuAdapter();
		listView.setAdapter(adapter);
		setitemListener(listView);

		// Read before the first loadMenu call, because loadMenu uses it to pick the menu name.
		nativeStockInfo = configProperties.getProperty("IS_NATIVE_STOCK_INFO", "false");
		if (stkItemList != null && stkItemList.size() > itemPosition) {
			loadMenu(stkItemList.get(itemPosition));
		}
		return view;
	}

	/**
	 * 子類別接上項目的點選動作；預設不處理。
	 */
	public void setitemListener(ListView listView) {
	}

	/**
	 * 上一檔 (第一檔之前回到最後一檔)。
	 */
	protected void previousItem() {
		// With 5 stocks, position 0 goes to 4. An empty list gives -1, which selectStockItem
		// rejects. query is false, so onStockChange is not triggered.
		selectStockItem(itemPosition == 0 ? stkItemList.size() - 1 : itemPosition - 1, false);
	}

	/**
	 * 下一檔 (最後一檔之後回到第一檔)。
	 */
	protected void nextItem() {
		// With 5 stocks, position 4 wraps to 0.
		selectStockItem(itemPosition == stkItemList.size() - 1 ? 0 : itemPosition + 1, false);
	}

	/**
	 * 依目前位置的個股重新載入選單。
	 */
	@Override
	public void changeStock() {
		if (stkItemList != null && stkItemList.size() > itemPosition) {
			loadMenu(stkItemList.get(itemPosition));
		}
	}

	@Override
	public void setSTKItem(STKItem item) {
		if (item != null) {
			loadMenu(item);
		}
	}

	private void loadMenu(STKItem item) {
		currentStock = item;
		textName.setText(item.name != null ? item.name : item.code);
		textCode.setText(item.code);

		// 類型 0C 用舊版選單；新版依 financeInfoVersion (LoginType 為 Y 時固定 _V2) 加上字尾
		String menuName = "DETAIL_MENU";
		// A null type falls through to the new-style menu.
		if (item.type != null && item.type.equalsIgnoreCase("0C")) {
			isOldStockInfo = true;
		} else {
			isOldStockInfo = false;
			// Version 3 with LoginType[0] not "Y" gives DETAIL_MENU_V3, LoginType[0] "Y" gives
			// DETAIL_MENU_V2, and version 1 keeps DETAIL_MENU.
			if (AppInfo.financeInfoVersion > 1) {
				String[] loginType = getPropertyArray("LoginType");
				if (loginType != null && loginType.length > 0 && loginType[0].equals("Y"))
					menuName += "_V2";
				else
					menuName += "_V" + AppInfo.financeInfoVersion;
			}
		}

		// 原生頁 (nativeStockInfo 為 "true") 由 StockInfoContentFullScreen 依點的分頁 (currentPage) 與位置開出：它讀 _V3 選單 (financeInfoVersion 1 且非 RDX 時為原名稱)，
		// 並把第一個分頁移到最後；選單列出同一份分頁、同樣的次序，點的項目才是開出的頁
		boolean nativePages = "true".equals(nativeStockInfo);
		if (nativePages) {
			// This replaces the name chosen above, including for type 0C.
			menuName = (AppInfo.financeInfoVersion > 1 || CommonInfo.isRDX()) ? "DETAIL_MENU_V3" : "DETAIL_MENU";
		}
		String[] pageCodes = getPropertyArray(loadSettingValuesName(item, menuName + "_Code"));
		pageNames = getPropertyArray(loadSettingValuesName(item, menuName + "_Name"));
		// Rotating needs at least one element, because a zero-length array would fail at index -1.
		if (nativePages && pageCodes != null && pageNames != null && pageCodes.length > 0 && pageNames.length > 0) {
			pageCodes = rotate(pageCodes);
			pageNames = rotate(pageNames);
		}
		// The page count follows pageCodes even when pageNames has a different length;
		// buildPageBar shows only the shorter of the two.
		int count = pageCodes == null ? 0 : pageCodes.length;
		itemNames = new String[count][];
		itemFunctionCodes = new String[count][];
		itemCodes = new String[count][];
		for (int i = 0; i < count; i++) {
			// Any of the three arrays for a page may be null when its property is missing, and
			// their lengths are not checked against each other.
			itemNames[i] = getPropertyArray(loadSettingValuesName(item, pageCodes[i] + "_Name"));
			itemFunctionCodes[i] = getPropertyArray(loadSettingValuesName(item, pageCodes[i] + "_Code"));
			itemCodes[i] = getPropertyArray(loadSettingValuesName(item, pageCodes[i] + "_Item"));
		}
		// The selected page carries over to the new stock unless it has fewer pages; for example,
		// page 3 with only 2 pages falls back to 0.
		if (currentPage >= count) {
			currentPage = 0;
		}
		buildPageBar();
		adapter.notifyDataSetChanged();
	}

	/** 第一個移到最後：{a, b, c} 成為 {b, c, a} */
	private static String[] rotate(String[] values) {
		String[] rotated = new String[values.length];
		System.arraycopy(values, 1, rotated, 0, values.length - 1);
		rotated[values.length - 1] = values[0];
		return rotated;
	}

	private void buildPageBar() {
		pageBar.removeAllViews();
		if (pageNames == null) {
			return;
		}
		// Stops at the shorter of pageNames and itemNames, so every tab maps to a loaded page.
		for (int i = 0; i < pageNames.length && i < itemNames.length; i++) {
			final int page = i;
			TextView tab = new TextView(activity);
			tab.setText(pageNames[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
			tab.setHeight((int) UICalculator.getRatioWidth(activity, 40));
			// The selected state drives the tab colour through the colour state list.
			tab.setSelected(i == currentPage);
			tab.setTextColor(activity.getResources().getColorStateList(R.color.cht_tab_intent_indicator_text));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentPage = page;
					// The whole bar is rebuilt so the selected state moves to the clicked tab.
					buildPageBar();
					adapter.notifyDataSetChanged();
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the bar.
			pageBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/**
	 * 從最具體的設定名稱開始查：個股代碼、市場別加類型、類型、市場別，都沒有就用原名稱。
	 */
	private String loadSettingValuesName(STKItem stkItem, String name) {
		// For code A, market M, type T and name N, the keys tried in order are A_N, MT_N, _T_N,
		// M_N, then plain N; a null field is concatenated as "null".
		if (hasSetting(stkItem.code + "_" + name))
			return stkItem.code + "_" + name;
		else if (hasSetting(stkItem.marketType + stkItem.type + "_" + name))
			return stkItem.marketType + stkItem.type + "_" + name;
		else if (hasSetting("_" + stkItem.type + "_" + name))
			return "_" + stkItem.type + "_" + name;
		else if (hasSetting(stkItem.marketType + "_" + name))
			return stkItem.marketType + "_" + name;
		return name;
	}

	/**
	 * 列出目前分頁 (currentPage) 的項目名稱。
	 */
	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 before anything is loaded or when the current page has no names.
			if (itemNames == null || currentPage >= itemNames.length || itemNames[currentPage] == null)
				return 0;
			return itemNames[currentPage].length;
		}

		@Override
		public Object getItem(int position) {
			return itemNames[currentPage][position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused views keep the styling set at creation, so only the text is replaced.
			TextView text = (TextView) convertView;
			if (text == null) {
				text = new TextView(activity);
				text.setTextColor(Color.WHITE);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 20));
				text.setHeight((int) UICalculator.getRatioWidth(activity, 48));
				text.setGravity(Gravity.CENTER_VERTICAL);
				// The left padding is in raw pixels, unlike the ratio-scaled size and height.
				text.setPadding(30, 0, 0, 0);
			}
			text.setText(itemNames[currentPage][position]);
			return text;
		}
	}
}
