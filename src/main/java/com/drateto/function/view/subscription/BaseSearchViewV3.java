/*
 * Builds a search screen with one page per market tab. getMarketMenuInfo chooses the market names
 * and codes from config properties, the search type, the market string and per-market flags, and
 * onCreate splits the per-tab content lists and resets the request tags. onCreateView builds a
 * BaseSearchItemViewV3 per page, binds a ViewPager and PagerSlidingTabStrip to one shared page
 * list and selects page 0. The constructor must run onAttach, onCreate and onCreateView in that
 * order, since each reads what the one before set; a non-empty search command is then passed to
 * the first page. A Handler maps message codes to widget updates.
 */
package com.drateto.function.view.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Properties;

public class BaseSearchViewV3 extends View {
	private final boolean DEBUG = false;
	private final String TAG = "BaseSearchViewV3";
	private final int SEARCH = 0x00;
	private final int DISMISS_PROGRESS_BAR_DELAY = 200;
	/**
	 * Default page size, stored in telgram_tag_pagecnts by onCreate and resetSearch.
	 */
	private final String DEFAULT_SEARCH_COUNT = "100";
	private final String PROGRESS_BAR_BG_COLOR = "#77000000";

	// ui
	private View search_content;

	private int commonColumnHeight;
	private int commonCodeColumnWidth;
	private int commonIconWidth;
	private int commonNameColumnWidth;

	// 輸入與搜尋的提示等
	private DratetoButton button_search_confirm;
	private LinearLayout scrollview_layout_search;
	private ListView searchListview;
	private ImageView icon_search;
	private ImageView clear_edittext;
	private FrameLayout progressBar;

	private ImageButton voice;

	private int tabIndex;
	/**
	 * Index of the highlighted secondary tab; changeSecondTab and resetSearch find its header by
	 * the tag "tab_" plus this index.
	 */
	private int currentSearchSecondTab = 0;
	private int currentSearchThirdTab = 0;

	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private ArrayList<View> views;
	private ArrayList<String> titles;

	// 電報
	private String telgram_tag_m;
	private String telgram_tag_tab;
	private String telgram_tag_page;
	private String telgram_tag_pagecnts;
	private String searchCommond = "";
	private boolean leftSearchContentIsEmpty;
	private boolean isShowClearEdittextImage = false;
	private int currentTopTab = 0;
	/**
	 * Stays true except between a constructor given a non-empty command and the first changeTab,
	 * which then skips clearing the page lists once.
	 */
	private boolean resetSearchCommond = true;
	private boolean canPressedConfirm;

	// variable
	private final int TAB_LEFT = 0x00;
	private final int TAB_RIGHT = 0x01;
	private final int RESULT_SPEECH = 1;
	private final int HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE = 0x00;
	private final int HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE = 0x01;
	private final int HANDLER_SUB_TAB = 0x03;
	private final int HANDLER_RESET_SEARCH = 0x04;
	private final int HANDLER_PROGRESS_ON = 0x08;
	private final int HANDLER_PROGRESS_OFF = 0x09;
	private final int HANDLER_RESET_ALL_SCROLLVIEW_STATUS = 0x0A;
	private final int HANDLER_CHANGE_SEARCH_THIRD_TAB = 0x0C;
	private final int HANDLER_CONFITM_BUTTON_STATUS = 0x10;
	private final int INPUT_SPEECH_TO_TEXT = 0x11;

	private String[] tabSearchSecondNames;
	private String[] tabSearchSecondCodes;
	private String[][] tabSearchContentNames;
	private String[][] tabSearchContentCodes;
	private BaseSearchItemViewV3[] SearchList;

	// other
	private Properties messageProperties;
	private Properties configProperties;

	Activity activity;
	Bundle bundle;
	IFunction function;
	private int mSerchType = 0;
	
	
	/**
	 * Messages are handled on the looper of the thread that constructs this view. Unknown codes
	 * return false, so the message is not marked handled, while the third-tab code is consumed
	 * with no action.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean result = true;
			switch (msg.what) {
			case HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE:
				// The flag turns repeat show requests into no-ops until resetSearch hides the
				// button and clears the flag.
				if(!isShowClearEdittextImage){
					clear_edittext.setVisibility(View.VISIBLE);
					isShowClearEdittextImage = true;
				}
				break;
			case HANDLER_SUB_TAB:
				changeSecondTab();
				break;
			case HANDLER_RESET_SEARCH:
				resetSearch();
				break;
			case HANDLER_PROGRESS_ON:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case HANDLER_PROGRESS_OFF:
				progressBar.setVisibility(View.GONE);
				break;
			// Runs the same full reset as HANDLER_RESET_SEARCH.
			case HANDLER_RESET_ALL_SCROLLVIEW_STATUS:
				resetSearch();
				break;
			case HANDLER_CONFITM_BUTTON_STATUS:
				// Applies the latest canPressedConfirm, which onCreate starts at false, so the
				// button stays disabled until that value changes.
				button_search_confirm.setEnabled(canPressedConfirm);
				break;
			case HANDLER_CHANGE_SEARCH_THIRD_TAB:
				break;
			default:
				result = false;
				break;
			}
			return result;
		}

	});

	// ctor
	public BaseSearchViewV3(Context context, IFunction function, Bundle bundle,
			String searchCommond, int searchType) {
		super(context);
		activity = (Activity) context;

		this.bundle = bundle;
		this.function = function;
		this.mSerchType = searchType;
		// Cleared before onCreateView so that the changeTab(0) it runs keeps the page lists
		// instead of resetting them.
		if (searchCommond != null && !searchCommond.isEmpty()) {
			resetSearchCommond = false;
		}
		onAttach();
		onCreate();
		onCreateView();

		if (searchCommond != null && !searchCommond.isEmpty()){
			// Set after onCreateView because onCreate resets the tag to "1"; type 5 gives "4",
			// type 3 gives "5", and other types keep "1".
			if(this.mSerchType == 5){
				telgram_tag_m = "4";
			}else if(this.mSerchType == 3){
				telgram_tag_m = "5";
			}
			
			// For types 5 and 3, index 0 is the only page built; otherwise it is the first market
			// tab.
			SearchList[0].setsearchCommond(searchCommond);
		}
		
	}

	/**
	 * Greys every header from "tab_0" to the last tab and hides its underline, then colours and
	 * underlines the current one. The restyle happens only while the left top tab is active, but
	 * the third-tab index is reset either way.
	 */
	private void changeSecondTab() {
		if (currentTopTab == TAB_LEFT) {
			int length = tabSearchSecondNames.length;
			for (int i = 0; i < length; i++) {
				View tab = scrollview_layout_search.findViewWithTag("tab_" + i);
				((TextView) tab.findViewById(R.id.text))
						.setTextColor(SkinUtility.getColor(SkinKey.A04));
				((TextView) tab.findViewById(R.id.underline))
						.setVisibility(View.INVISIBLE);
			}

			View tab = scrollview_layout_search.findViewWithTag("tab_"
					+ currentSearchSecondTab);
			((TextView) tab.findViewById(R.id.text))
					.setTextColor(SkinUtility.getColor(SkinKey.A16));
			((TextView) tab.findViewById(R.id.underline))
					.setVisibility(View.VISIBLE);
		}
		currentSearchThirdTab = TAB_LEFT;
	}

	private void changeTab(int index) {
		// The page for the new index is taken from views, and only once the pager has added it.
		View currentView = views.get(index).getParent() == viewPager ? views.get(index) : null;
		if(currentView!=null){
			DratetoEditText editText_search = (DratetoEditText) currentView.findViewById(R.id.edittext_search);
			
			editText_search.setText("");
			editText_search.requestFocus();
			editText_search.invalidate();
			final DratetoEditText editText = editText_search;
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputManager =
		                     (InputMethodManager) editText.getContext().
		                         getSystemService(Context.INPUT_METHOD_SERVICE);
		                 inputManager.showSoftInput(editText, 0);
				}
			};
			// Posting with zero delay runs the keyboard request after the current message, once
			// the focus request above has been handled.
			handler.postDelayed(runnable, 0);
		}
		// A preset command suppresses one reset; the flag is then restored so that later tab
		// changes clear the lists.
		if(resetSearchCommond){
			resetListItem();
		}else{
			resetSearchCommond = true;
		}
		
		// The new page refreshes before its index becomes current, and the speech listener is then
		// reassigned to that page.
		SearchList[index].updateUI(index);
		tabIndex = index;
		SearchList[tabIndex].reAssignSpeechListener();
	}

	/**
	 * Builds comma-joined names and codes, adding the first picked entry without a leading comma.
	 * Example: default type, market "0103", USType "1", CNType null, HKType "0", opened neither
	 * from alert settings nor from invest-add: entries 0, 1 and 2 are picked, giving three tabs.
	 * Market checks use contains, so any market string holding "01" passes the first test.
	 */
	private void getMarketMenuInfo() {
		// Bundle.getBoolean returns false when the key is absent, so missing extras lift both the
		// alert-resource gate and the invest-add limit.
		boolean forAlertSetting = bundle.getBoolean("IsFromAlertSetting");
		boolean fromInvestAdd = bundle.getBoolean("FromInvestAdd", false);
		String market = CommonInfo.getMarketString();
		String[] searchSecondNames = configProperties
				.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES")
				.split(",");
		String[] searchSecondCodes = configProperties
				.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES")
				.split(",");

		String titles = "";
		String codes = "";
		// Type 1 can show only the first entry, and only for markets containing 01, 02 or 06.
		if(mSerchType == 1){
			
			if (market.contains("01")
					|| market.contains("02")
					|| market.contains("06")) {
				titles += searchSecondNames[0];
				codes += searchSecondCodes[0];
			}
		}else if(mSerchType == 5){
			boolean isPass;
			if (forAlertSetting) {
				isPass = activity.getResources().getBoolean(
						R.bool.IsAlertEnableHK);
			} else {
				isPass = true;
			}
			if (isPass && CommonInfo.HKType != null
					&& !CommonInfo.HKType.equals("0")) {
				titles += searchSecondNames[4];
				codes += searchSecondCodes[4];
			}
		}else if(mSerchType == 3){
			boolean isPass;
			if (forAlertSetting) {
				isPass = activity.getResources().getBoolean(
						R.bool.IsAlertEnableUS);
			} else {
				isPass = true;
			}
			if (isPass && CommonInfo.USType != null
					&& !CommonInfo.USType.equals("0")) {
				titles += searchSecondNames[2];
				codes += searchSecondCodes[2];
			}
		}else{
			if (market.contains("01")
					|| market.contains("02")
					|| market.contains("06")) {
				titles += searchSecondNames[0];
				codes += searchSecondCodes[0];
			}
			// From invest-add, only the first entry can be offered.
			if(!fromInvestAdd){
				if (market.contains("03")
						|| market.contains("04")) {
					if (titles.length() == 0) {
						titles += searchSecondNames[1];
						codes += searchSecondCodes[1];
					} else {
						titles += "," + searchSecondNames[1];
						codes += "," + searchSecondCodes[1];
					}
				}
				boolean isPass;
				if (forAlertSetting) {
					isPass = activity.getResources().getBoolean(
							R.bool.IsAlertEnableUS);
				} else {
					isPass = true;
				}
				if (isPass && CommonInfo.USType != null
						&& !CommonInfo.USType.equals("0")) {
					if (titles.length() == 0) {
						titles += searchSecondNames[2];
						codes += searchSecondCodes[2];
					} else {
						titles += "," + searchSecondNames[2];
						codes += "," + searchSecondCodes[2];
					}
				}
				if (forAlertSetting) {
					isPass = activity.getResources().getBoolean(
							R.bool.IsAlertEnableCN);
				} else {
					isPass = true;
				}
				if (isPass && CommonInfo.CNType != null
						&& !CommonInfo.CNType.equals("0")) {
					if (titles.length() == 0) {
						titles += searchSecondNames[3];
						codes += searchSecondCodes[3];
					} else {
						titles += "," + searchSecondNames[3];
						codes += "," + searchSecondCodes[3];
					}
				}
				if (forAlertSetting) {
					isPass = activity.getResources().getBoolean(
							R.bool.IsAlertEnableHK);
				} else {
					isPass = true;
				}
				if (isPass && CommonInfo.HKType != null
						&& !CommonInfo.HKType.equals("0")) {
					if (titles.length() == 0) {
						titles += searchSecondNames[4];
						codes += searchSecondCodes[4];
					} else {
						titles += "," + searchSecondNames[4];
						codes += "," + searchSecondCodes[4];
					}
				}
			}
		}
		// If nothing was picked, the string is empty and split returns one empty element, so one
		// untitled tab is built.
		tabSearchSecondNames = titles.split(",");
		tabSearchSecondCodes = codes.split(",");
	}

	private void onAttach() {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

	}

	private void onCreate() {
		int tableTotalWidth = (int) (UICalculator.getWidth(activity) - 6 * UICalculator
				.getRatioWidth(activity, 5));

		commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);
		commonCodeColumnWidth = tableTotalWidth / 4;
		commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
		commonNameColumnWidth = tableTotalWidth - commonCodeColumnWidth
				- commonIconWidth;

		getMarketMenuInfo();

		// Content lists are taken by position. The config holds '@'-separated groups of comma
		// lists, so "a,b@c" gives tab 0 [a,b] and tab 1 [c]. Group i goes to selected tab i, so
		// the config needs at least as many groups as tabs.
		int length = tabSearchSecondCodes.length;
		tabSearchContentNames = new String[length][];
		tabSearchContentCodes = new String[length][];
		String[] contentNames = configProperties.getProperty(
				"BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES").split(
				"@");
		String[] contentCodes = configProperties.getProperty(
				"BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES").split(
				"@");

		for (int i = 0; i < length; i++) {
			tabSearchContentNames[i] = contentNames[i].split(",");

			tabSearchContentCodes[i] = contentCodes[i].split(",");
		}

		// These are the same defaults that resetSearch restores.
		telgram_tag_m = "1";
		telgram_tag_tab = "A";
		telgram_tag_page = "1";
		telgram_tag_pagecnts = DEFAULT_SEARCH_COUNT;
		canPressedConfirm = false;
		leftSearchContentIsEmpty = false;
	}

	private void onCreateView() {
		search_content = activity.getLayoutInflater().inflate(
				R.layout.search_content_v3, null);

		int[] TabLength = new int[tabSearchSecondNames.length];
		for (int i = 0; i < tabSearchSecondNames.length; i++) {
			TabLength[i] = tabSearchSecondNames[i].length();

		}

		viewPager = (ViewPager) search_content.findViewById(R.id.viewpager);
		views = new ArrayList<View>();

		// Sized by tab count; types 5 and 3 build only index 0, passing a fixed item type of 3 or
		// 2 instead of the position.
		SearchList = new BaseSearchItemViewV3[tabSearchSecondNames.length];
		
		if(mSerchType == 5){
			SearchList[0] = new BaseSearchItemViewV3(activity, function, bundle, 3);
			View view = SearchList[0].getView();
			views.add(view);
		}else if(mSerchType == 3){
			SearchList[0] = new BaseSearchItemViewV3(activity, function, bundle, 2);
			View view = SearchList[0].getView();
			views.add(view);
		}else{
			for (int i = 0; i < tabSearchSecondNames.length; i++) {
				SearchList[i] = new BaseSearchItemViewV3(activity, function, bundle, i);
				View view = SearchList[i].getView();
				views.add(view);
			}
		}
		

		titles = new ArrayList<String>();
		for (int i = 0; i < tabSearchSecondNames.length; i++) {
			titles.add(tabSearchSecondNames[i]);
		}

		pagerAdapter = new ViewPagerAdapter(views, titles);
		viewPager.setAdapter(pagerAdapter);

		// PagerSlidingTabStrip
		PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) search_content
				.findViewById(R.id.tabs);
		pagerSlidingTabStrip.setViewPager(viewPager);
		pagerSlidingTabStrip.setTextSize(14);

		pagerSlidingTabStrip
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// 當你的視圖滑動時，此函式在OnPageScrollStateChanged()之前被回調，當視圖狀態發生改變時調用此函式，
					// 當視圖處於靜止狀態時，並不回調此函式。OnPageChangeListener的第二和第三個引數是offset相關：
					// 1. positionOffset為當前頁面滑動比例，如果頁面向右翻動，positionOffset的取值範圍為0-1， 如果頁面向左翻動，取值範圍1-0。
					// 2. positionOffsetPixels為當前頁面滑動像素，變化情況和positionOffset一樣引數是：
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					// 新的頁面被選中時調用
					@Override
					public void onPageSelected(int position) {

						changeTab(position);
						// changeTab already restores this flag on its skip path; setting it here
						// keeps every later tab change resetting the lists.
						resetSearchCommond = true;
					}

					// 此方法是在狀態改變的時候調用，其中state這個引數有三種狀態（0，1，2）
					// state ==1 的時辰默示正在滑動
					// state==2的時辰默示滑動完畢了
					// state==0的時辰默示什麼都沒做。
					@Override
					public void onPageScrollStateChanged(int state) {
					}

				});

		// The listener does not fire for the initial page, so page 0 is set up explicitly; its
		// edit-box step runs only if the pager has already attached it.
		changeTab(0);
	}

	// 初始化搜尋狀態
	private void resetSearch() {		
		// 變數調整到預設
		currentSearchSecondTab = 0;
		// The request tags and flags return to the values onCreate sets, so a following search
		// starts from page 1 with the default count.
		currentSearchThirdTab = TAB_LEFT;
		telgram_tag_m = "1";
		telgram_tag_tab = "A";
		telgram_tag_page = "1";
		telgram_tag_pagecnts = DEFAULT_SEARCH_COUNT;
		leftSearchContentIsEmpty = false;

		// 歸零
		HorizontalScrollView searchHorizontalScrollView = (HorizontalScrollView) search_content
				.findViewById(R.id.search_horizontalScrollView1);
		// Scrolls the secondary tab row back to its start.
		searchHorizontalScrollView.scrollTo(0, 0);

		clear_edittext.setVisibility(View.GONE);
		searchCommond = "";
		isShowClearEdittextImage = false;

		// 重置Tabs
		int length = tabSearchSecondNames.length;
		// Same header restyle as changeSecondTab, with tab 0 highlighted because the index was
		// just reset.
		for (int i = 0; i < length; i++) {
			View tab = scrollview_layout_search.findViewWithTag("tab_" + i);
			((TextView) tab.findViewById(R.id.text))
					.setTextColor(SkinUtility.getColor(SkinKey.A04));
			((TextView) tab.findViewById(R.id.underline))
					.setVisibility(View.INVISIBLE);
		}

		View tab = scrollview_layout_search.findViewWithTag("tab_"
				+ currentSearchSecondTab);
		((TextView) tab.findViewById(R.id.text))
				.setTextColor(SkinUtility.getColor(SkinKey.A16));
		((TextView) tab.findViewById(R.id.underline))
				.setVisibility(View.VISIBLE);
	}

	public View getView() {
		return search_content;
	}
	
	public void resetListItem(){
		int lenght = tabSearchSecondNames.length;
		// Each page clears its own view; the loop bound is the tab count.
		for(int i=0;i<lenght;i++){
			SearchList[i].resetView();
		}
	}

	/**
	 * 初始化Adapter
	 */

	private class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> view;
		private ArrayList<String> title;

		public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
			this.view = view;
			this.title = title;
		}

		// 傳回頁面的數量
		@Override
		public int getCount() {
			if (view == null) {
				return 0;
			} else {
				// Uses the title count as the page count; in every branch of onCreateView one view
				// is added per title.
				return title.size();
			}
		}

		// 判斷是否有框架產生
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own view object, as returned by instantiateItem.
			return view == object;
		}

		// 這個方法是根據position獲取頁面的標題
		@Override
		public CharSequence getPageTitle(int position) {

			return title.get(position);
		}

		// 這個方法用於銷毀頁面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are built once and kept in the list, so destroying only detaches the view for
			// later reuse.
			container.removeView(view.get(position));
		}

		// 顯示的時候建立item
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Inserts the stored page at child index 0 and returns the view itself as the page
			// key.
			container.addView(view.get(position), 0);

			return view.get(position);
		}
	}
}
