/*
 * Reads the saved search history from shared preferences as one comma-separated string and turns
 * each entry into a tab page. Each page is titled with its entry and backed by a
 * BaseTypeItemViewV3 built with its position. The constructor runs onAttach, onCreate and
 * onCreateView in that order: properties are loaded, then column sizes and the history array are
 * derived, then the layout is inflated and a ViewPager, its adapter and a PagerSlidingTabStrip are
 * wired to one shared list of pages. Selecting a page calls changeTab, which tells that page's
 * item to refresh. Callers place the inflated layout returned by getView.
 */
package com.drateto.function.view.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Properties;

public class BaseRecordViewV3 extends View {
	private final boolean DEBUG = false;
	private final String TAG = "BaseCustomViewV3";
	private final int DISMISS_PROGRESS_BAR_DELAY = 200;

	// ui
	private View mRecord_content;

	/**
	 * Pixel sizes derived once in onCreate; after the icon width is taken out, the code and name
	 * columns split the usable table width between them.
	 */
	private int commonColumnHeight;
	private int commonCodeColumnWidth;
	private int commonIconWidth;
	private int commonNameColumnWidth;

	private int tabIndex;

	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private ArrayList<View> views;
	private ArrayList<String> titles;

	// other
	private Properties messageProperties;
	private Properties configProperties;
	/**
	 * History entries, one per tab; index i here matches TypeList, views and titles at the same
	 * index.
	 */
	private String[] allRecordData;

	Activity activity;
	Bundle bundle;
	IFunction function;
	private BaseTypeItemViewV3[] TypeList;

	// ctor
	public BaseRecordViewV3(Context context, IFunction function, Bundle bundle) {
		super(context);
		// The context must be an Activity, since it supplies the layout inflater and preferences;
		// any other Context fails this cast.
		activity = (Activity) context;

		this.bundle = bundle;
		this.function = function;

		// Order matters: onCreate needs the activity set above, and onCreateView sizes its arrays
		// from the history that onCreate fills.
		onAttach();
		onCreate();
		onCreateView();
	}

	/**
	 * Runs on page selection; the item at the selected index refreshes itself first, then the
	 * index is kept as the current tab.
	 */
	private void changeTab(int index) {
		TypeList[index].updateUI(index);
		tabIndex = index;
	}

	private void onAttach() {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

	}

	private void onCreate() {
		// Screen width minus six 5-unit margins; for example, a 1080 px width with a 20 px ratio
		// width gives 1080 - 120 = 960, so the code column is 240 and the name column takes what
		// is left after the icon.
		int tableTotalWidth = (int) (UICalculator.getWidth(activity) - 6 * UICalculator
				.getRatioWidth(activity, 5));

		commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);
		commonCodeColumnWidth = tableTotalWidth / 4;
		commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
		commonNameColumnWidth = tableTotalWidth - commonCodeColumnWidth
				- commonIconWidth;

		// 從sharepreference讀取搜尋紀錄，以逗號分隔
		SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(
				activity);
		sharePreferenceManager.loadPreference();
		String record = sharePreferenceManager.getString(
				SharePreferenceKey.BASE_COMMON_SEARCH_VIEW_V2_RECORD, "");

		// An empty stored string leaves allRecordData empty, so onCreateView builds no tabs.
		if (record.equals("")) {
			allRecordData = new String[0];
		} else if (record.contains(",")) {
			// String.split keeps a leading empty entry but drops trailing ones, so "a,b," yields
			// two tabs and ",a" yields an empty-titled tab plus "a".
			allRecordData = record.split(",");

		} else {
			allRecordData = new String[1];
			allRecordData[0] = record;
		}
	}

	private void onCreateView() {
		mRecord_content = activity.getLayoutInflater().inflate(
				R.layout.type_content_v3, null);

		int[] TabLength = new int[allRecordData.length];
		for (int i = 0; i < allRecordData.length; i++) {
			TabLength[i] = allRecordData[i].length();
		}

		viewPager = (ViewPager) mRecord_content.findViewById(R.id.viewpager);
		views = new ArrayList<View>();

		TypeList = new BaseTypeItemViewV3[allRecordData.length];
		for (int i = 0; i < allRecordData.length; i++) {
			// The position is passed so each item knows which tab it is; changeTab later hands the
			// same index to updateUI.
			TypeList[i] = new BaseTypeItemViewV3(activity, function, bundle, i);
			View view = TypeList[i].getView();
			views.add(view);
		}

		titles = new ArrayList<String>();
		for (int i = 0; i < allRecordData.length; i++) {
			titles.add(allRecordData[i]);
		}

		pagerAdapter = new ViewPagerAdapter(views, titles);
		// The adapter is set before the strip is bound so the strip finds the pages and titles it
		// draws.
		viewPager.setAdapter(pagerAdapter);

		// PagerSlidingTabStrip
		PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) mRecord_content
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

					}

					// 此方法是在狀態改變的時候調用，其中state這個引數有三種狀態（0，1，2）
					// state ==1 的時辰默示正在滑動
					// state==2的時辰默示滑動完畢了
					// state==0的時辰默示什麼都沒做。
					@Override
					public void onPageScrollStateChanged(int state) {
					}

				});

	}

	public View getView() {
		return mRecord_content;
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
			// The title and view lists are filled by loops over the same history, so the title
			// count equals the page count.
			if (view == null) {
				return 0;
			} else {
				return title.size();
			}
		}

		// 判斷是否有框架產生
		@Override
		public boolean isViewFromObject(View view, Object object) {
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
			// Pages are built once and kept in the list, so destroying only detaches the view;
			// instantiateItem reattaches the same object later.
			container.removeView(view.get(position));
		}

		// 顯示的時候建立item
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(view.get(position), 0);

			return view.get(position);
		}
	}
}
