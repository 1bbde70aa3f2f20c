/*
 * Builds a tabbed stock-selection screen in which each tab is an ExpandableListView whose groups
 * and children come from configProps. onCreate reads the tab codes and titles, and onCreateView
 * then builds one page per tab code. setupGroupContentListView resolves each tab code into group
 * codes, and getSelectItem resolves each group code into child names and "template@code" entries,
 * with parseData removing entries that contain '$'. Tapping a child packs its template, code and
 * name into a "WebAfterView" event Bundle and passes it to ownerFunction.doFunctionEvent. onCreate
 * must run before onCreateView because the page loop reads tabIDs.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BaseSmartChooseStock extends BaseFragment {
	private final String TAG = "BaseSmartChooseStock";
	private final boolean DEBUG = false;

	/**
	 * 目前頁籤
	 */
	private int tabIndex = 0;
	private View layout_2;
	private ViewPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private String[] tabNames;
	private String[] tabIDs;
	private ArrayList<SelectItem> contentListItem;
	private ArrayList<View> views;
	private ArrayList<String> titles;
	private ArrayList<ExpandableListView> elistview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 判斷目前頁籤
		SharePreferenceManager sm = new SharePreferenceManager(this.ownerActivity);
		sm.loadPreference();
		// The page count comes from tabIDs, but ViewPagerAdapter counts pages by the titles taken
		// from tabNames, so both properties need the same number of comma-separated entries.
		tabIDs = configProps.getProperty("SMART_ITEM_CODE").split(",");
		tabNames = configProps.getProperty("SMART_ITEM_MENU").split(",");
		tabIndex = sm.getInt("SMART_CHOOSE_STOCK_TAB_INDEX", 0);
		// This overwrites the stored value, so the screen always opens on the first tab.
		tabIndex = 0;

	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ownerFunction.setBottomMenuEnable(true);
		// 自己的標題列 (返回、選單項目的名稱)，不留著選單的
		View bar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		DratetoActionBarButton back = (DratetoActionBarButton) bar.findViewById(R.id.actionbar_left);
		back.setText(messageProps.getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		DratetoTextView title = (DratetoTextView) bar.findViewById(R.id.actionbar_title);
		title.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
		title.setGravity(Gravity.CENTER);
		title.setText(configArgs.getString("Title"));
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(bar);
		layout_2 = inflater.inflate(R.layout.fragment_common_list, container, false);
		viewPager = (ViewPager)layout_2.findViewById(R.id.viewpager);


		views = new ArrayList<View>();
		elistview = new ArrayList<ExpandableListView>();
		LayoutInflater mInflater2=null;
		// Each tab code gets its own inflated page, for example "A,B" gives two pages. The list
		// must be added to elistview before setupGroupContentListView(j), because that method
		// fetches it with elistview.get(j).
		for(int j=0;j<tabIDs.length;j++){
			//===========control group content listview start===========
			final ExpandableListView expandableListView;
			mInflater2 = (LayoutInflater) this.ownerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View ch = mInflater2.inflate(R.layout.fragment_smart_choose_stock_expandablelistview, null);
			expandableListView = (ExpandableListView) ch.findViewById(R.id.myExpandableListView);
			elistview.add(expandableListView);
			views.add(ch);
			//===========control group content listview end===========
			setupGroupContentListView(j);
		}

		titles = new ArrayList<String>();
		for(int j=0;j<tabNames.length;j++){
			titles.add(tabNames[j]);
		}

		pagerAdapter = new ViewPagerAdapter(views,titles);
		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)layout_2.findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		// Selecting a page by swipe or by tab calls changeTab, so the selected index is stored
		// each time it changes.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}
		});

		changeTab(tabIndex);
		return layout_2;
	}

	/**
	 * Moves the pager to index and records it in preferences under "BaseSmartChooseStockTAB"; the
	 * call from onPageSelected targets the page already shown.
	 */
	private void changeTab(int index){
		viewPager.setCurrentItem(index);

		SharePreferenceManager sm = new SharePreferenceManager(this.ownerActivity);
		sm.loadPreference();
		sm.putInt("BaseSmartChooseStockTAB", index);
	}

	/**
	 * The parameter tabIndex hides the field of the same name and is the page being filled. For a
	 * tab code X, "X_NAME" supplies group titles and "X_CODE" supplies group codes, and each group
	 * code is resolved further in getSelectItem.
	 */
	private void setupGroupContentListView(int tabIndex) {
		int i,j;

		//設定controlllist內容
		String[] contentItemName = parseData(configProps.getProperty(tabIDs[tabIndex]+"_NAME").split(","));
		String[] contentItemMenuID = parseData(configProps.getProperty(tabIDs[tabIndex]+"_CODE").split(","));
		// The contentListItem field is replaced on every call, so each tab's click listener is
		// given the list built for that tab at the time of the call.
		contentListItem = getSelectItem(contentItemName, contentItemMenuID);
		int menusize = contentListItem.size();
		List<String> parentItem=new ArrayList<String>();
		List<List<String>> childItem = new ArrayList<List<String>>();

		for(i=0;i<menusize;i++){
			SelectItem si = contentListItem.get(i);
			parentItem.add(si.title);

			List<String> in = new ArrayList<String>();
			for(j=0;j<si.listItems.length;j++)
				in.add(si.listItems[j]);
			childItem.add(in);
		}
		elistview.get(tabIndex).setAdapter(new ExpandableAdapter(parentItem,childItem));
		elistview.get(tabIndex).setOnChildClickListener(new OnItemChildClickListener(contentListItem));
		// Every group starts expanded, so all children are visible without tapping.
		for(int j2=0;j2<parentItem.size();j2++){
			elistview.get(tabIndex).expandGroup(j2);
		}
		int tabsize = elistview.size();
		// The listener returns true and so consumes group clicks, which stops groups from being
		// collapsed; it is always attached to the current tab's list.
		for(int j3=0;j3<tabsize;j3++){
			elistview.get(tabIndex).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
				@Override
				public boolean onGroupClick(ExpandableListView eList, View av, int i, long l) {return true;}
			});
		}
	}

	@Override
	public String getShortCutCode() {
		return "MENU_I25";
	}

	/**
	 * Receives the per-tab SelectItem list, in which a group position selects the SelectItem and a
	 * child position indexes its parallel arrays.
	 */
	private class OnItemChildClickListener implements ExpandableListView.OnChildClickListener {
		private ArrayList<SelectItem> mSelectedItem;

		public OnItemChildClickListener(ArrayList<SelectItem> selectedItem){this.mSelectedItem = selectedItem;}
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int childItemposition, int childPosition, long id) {
			// The parameter named childItemposition is the group position passed by
			// ExpandableListView.
			SelectItem item = mSelectedItem.get(childItemposition);

			Bundle config = new Bundle();

			config.putString("FunctionType", "EventManager");
			config.putString("FunctionEvent", "WebAfterView");

			Bundle webAfterView = new Bundle();
			// listItems, itemsCode and itemTemplate are aligned by position, so one childPosition
			// selects the name, code and template of the same entry.
			webAfterView.putString("functionItem", item.itemTemplate[childPosition]);
			webAfterView.putString("functionID", item.itemsCode[childPosition]);
			webAfterView.putString("functionName", item.listItems[childPosition]);
			webAfterView.putString("eventFrom","BaseSmartChooseStock");
			config.putBundle("Config", webAfterView);

			BaseSmartChooseStock.this.ownerFunction.doFunctionEvent(config);
			// Returning false reports the click as not consumed.
			return false;
		}
	}

	/**
	 * 為各個單獨的listitem
	 */
	private class SelectItem {
		public String title;
		public String[] listItems;
		public String[] itemsCode;
		public String[] itemTemplate;
	}

	/**
	 * Serves the group and child name lists built in setupGroupContentListView. Every item id is 0
	 * and hasStableIds is false.
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter{
		public ExpandableAdapter(List<String> parentItem, List<List<String>> allChildrenItem){
			GroupData = parentItem;
			ChildrenData = allChildrenItem;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ChildrenData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater mInflater = (LayoutInflater) BaseSmartChooseStock.this.ownerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout controllistLayout=(RelativeLayout)mInflater.inflate(R.layout.smart_choose_stock_expandablelistview_context, null);

			TextView tv = (TextView)controllistLayout.findViewById(R.id.scs_tv_item_name);
			tv.setText(ChildrenData.get(groupPosition).get(childPosition));

			ImageView img = (ImageView)controllistLayout.findViewById(R.id.scs_tv_item_icon);
			img.getLayoutParams().height = (int)UICalculator.getRatioWidth(ownerActivity, 16);
			img.getLayoutParams().width = (int)UICalculator.getRatioWidth(ownerActivity, 16);

			return controllistLayout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return ChildrenData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return GroupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return GroupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) BaseSmartChooseStock.this.ownerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout header=(LinearLayout)mInflater.inflate(R.layout.smart_choose_stock_expandablelistview_header, null);
			// Header colour comes from the current skin's A15 key.
			header.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
			TextView tv = (TextView)header.findViewById(R.id.scs_tv_header);
			tv.setText(GroupData.get(groupPosition));
			return header;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition,
				int childPosition) {
			return true;
		}

		private List<String> GroupData;
		private List<List<String>> ChildrenData;
	}

	/**
	 * 取得收到的code和name，再轉成陣列型態，--方便處理
	 */
	private ArrayList<SelectItem> getSelectItem(String[] menuItem, String[] menuCode) {
		if (menuCode == null) {
			return null;
		}
		ArrayList<SelectItem> selected = new ArrayList<SelectItem>();
		for (int i=0;i<menuCode.length;i++) {
			// Each group code G is looked up as "G_NAME" for child labels and "G_CODE" for child
			// entries.
			String[] listItemsName1 = configProps.getProperty(menuCode[i]+"_NAME").split(",");
			String[] listItemsCode1 = configProps.getProperty(menuCode[i]+"_CODE").split(",");
			listItemsName1 = parseData(listItemsName1);
			listItemsCode1 = parseData(listItemsCode1);
			SelectItem item = new SelectItem();
			item.title = menuItem[i];
			item.listItems = listItemsName1;
			// 每個code格式為 template@code
			String[] strs = parseData(listItemsCode1);
			String[] listItemsCode2 = new String[strs.length];
			String[] listItemsCode3 = new String[strs.length];
			if(strs.length>0) {
				for (int j = 0; j < strs.length; j++) {
					String code = strs[j];
					// Splits at the first '@', so "t1@105" gives template "t1" and code "105". An
					// entry without '@' gives index -1, and substring(0, -1) then throws
					// StringIndexOutOfBoundsException.
					int index = code.indexOf("@");
					listItemsCode2[j] = code.substring(0, index);
					listItemsCode3[j] = code.substring(index + 1);
				}
			}
			item.itemsCode=listItemsCode3;
			item.itemTemplate=listItemsCode2;
			selected.add(item);
		}
		return selected;
	}

	/**
	 * 過濾掉含有$的項目
	 * @param contentItemName
	 */
	private String[] parseData(String[] contentItemName) {
		String[] listItemsName = null;
		if((contentItemName == null) || (contentItemName.length==0))
			return contentItemName;
		List<String> multiTitle=new ArrayList<String>();
		for(int m=0;m<contentItemName.length;m++) {
			String titleName=contentItemName[m];
			// The character class [$] matches a literal dollar sign rather than the end-of-input
			// anchor.
			String regex="[$]";
			boolean isTitle=Pattern.compile(regex).matcher(titleName).find();
			if(!isTitle)
				multiTitle.add(titleName);
		}
		listItemsName = multiTitle.toArray(new String[multiTitle.size()]);
		return listItemsName;
	}

	/**
	 * Pages are the prebuilt views themselves: instantiateItem attaches the view for a position
	 * and returns it as the key, and isViewFromObject compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> view;
		private ArrayList<String> title;

		public ViewPagerAdapter(ArrayList<View> views,ArrayList<String> titles) {
			this.view = views;
			this.title = titles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(view.get(position));
		}

		@Override
		public int getCount() {
			if (this.view == null) {
				return 0;
			}
			// The count comes from the titles list, so it must not exceed the number of views or
			// instantiateItem reads past the end.
			return this.title.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return this.title.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Index 0 places the page first among the container's children; the pager positions
			// pages itself.
			container.addView(view.get(position), 0);
			return view.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

	}

	/**
	 * A list adapter over parallel name and code arrays: items are codes and the rows display
	 * names.
	 */
	public class SmartChooseStockAdapter extends BaseAdapter{

		private String[] name;
		private String[] code;

		private int screenWidth;
		private float scale;

		public SmartChooseStockAdapter(String[] _name, String[] _code) {
			this.name = _name;
			this.code = _code;
			// screen 寬度
			WindowManager wm = (WindowManager) ownerActivity.getSystemService(Context.WINDOW_SERVICE);
			// screenWidth and scale are captured once when the adapter is constructed.
			screenWidth = wm.getDefaultDisplay().getWidth();
			// density
			scale = ownerActivity.getResources().getDisplayMetrics().scaledDensity;

		}

		public int getCount() {
			// The count follows code, while getView reads name[position], so name must be at least
			// as long as code.
			return code.length;
		}

		public Object getItem(int position) {
			return code[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItemName(int position) {
			return name[position];
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder H;
			// Rows are inflated only when no recycled view is supplied. The ViewHolder stored in
			// the tag avoids repeated findViewById calls and resizing of the icon.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) ownerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.fragment_smart_choose_stock_list_item1, null);

				H = new ViewHolder();

				H.itemText = (TextView)convertView.findViewById(R.id.androidcht_ui_listitem1_text);
				H.itemImage = (ImageView)convertView.findViewById(R.id.androidcht_ui_listitem1_image);
				H.itemImage.getLayoutParams().height = (int)UICalculator.getRatioWidth(ownerActivity, 16);
				H.itemImage.getLayoutParams().width = (int)UICalculator.getRatioWidth(ownerActivity, 16);


				convertView.setTag(H);
			} else {
				H = (ViewHolder) convertView.getTag();
			}
			H.itemText.setTextColor(Color.BLACK);
			// The text is fitted to the full screen width from UICalculator, with size derived
			// from a ratio width of 16.
			UICalculator.setAutoText(H.itemText, name[position], (int)UICalculator.getWidth(ownerActivity), UICalculator.getRatioWidth(ownerActivity, 16));



			return convertView;
		}

		private class ViewHolder {
			TextView itemText;
			ImageView itemImage;
		}
	}

}
