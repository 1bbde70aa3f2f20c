/*
 * Builds a tabbed view with one SpeedOrderTypeItemView page per product-type tab and returns the
 * inflated root through getView. The constructor runs onAttach (properties), onCreate (column
 * sizes and tab lists) and onCreateView (pager and tab strip), in that order. Tab codes and names
 * come from config properties when the bundle flag FromInvestAdd is set, otherwise from
 * Utility.getMarketMenuInfoSearchType. When the search type is 1, only a fixed set of codes is
 * kept. Picking a tab calls changeTab, which refreshes that page and records tabIndex.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class SpeedOrderTypeView extends View
{

	private final boolean 	DEBUG = false;
	private final String 	TAG = "BaseCustomViewV3";

	private final int 		DISMISS_PROGRESS_BAR_DELAY = 200;

	private SpeedOrderTypeItemView[] TypeList;
	private ArrayList<View> views;

	private ViewPagerAdapter pagerAdapter;
	private ViewPager viewPager;


	private int mSerchType = 0;

	Activity activity;
	Bundle bundle;
	IFunction function;

	private ArrayList<String> titles;


	private Properties messageProperties;
	private Properties configProperties;

	private String[] tabTypeSecondNames;
	private String[] tabTypeSecondCodes;


	private String[][] typeConentName;
	private String[][] typeConentCode;

	private View mType_content;

	private int tabIndex;

	private int commonColumnHeight;
	private int commonCodeColumnWidth;
	private int commonNameColumnWidth;
	private int commonIconWidth;



	/**
	 * context must be an Activity, or the cast throws ClassCastException. The order of the three
	 * calls matters: onCreate reads configProperties, and onCreateView reads the tab arrays.
	 */
	public SpeedOrderTypeView(Context context, IFunction function, Bundle bundle,int serchtype) {
		super(context);

		this.activity = (Activity) context;
		this.bundle = bundle;
		this.function = function;
		this.mSerchType = serchtype;

		onAttach();
		onCreate();
		onCreateView();
	}

	// 只保留指定代碼的商品類別
	private void FilterTW_stock(){
		// Keeps the original order and pairs each name with its code by index, so the names array
		// must be at least as long as the codes array. For example, codes [01, 05, HT] with names
		// [A, B, C] become [01, HT] and [A, C].
		List<String> listCheckCodes = Arrays.asList("01", "02", "06", "HT", "42", "43", "44");
		List<String> listSecondCodes = Arrays.asList(tabTypeSecondCodes);
		List<String> listSecondNames = Arrays.asList(tabTypeSecondNames);
		List<String> listSecondCodesTemp = new ArrayList<String>();
		List<String> listSecondNamesTemp = new ArrayList<String>();
		int size = listSecondCodes.size();
		for(int i=0;i<size;i++){
			if(listCheckCodes.contains(listSecondCodes.get(i))){
				listSecondCodesTemp.add(listSecondCodes.get(i));
				listSecondNamesTemp.add(listSecondNames.get(i));
			}
		}

		tabTypeSecondCodes = listSecondCodesTemp.toArray(new String[listSecondCodesTemp.size()]);
		tabTypeSecondNames = listSecondNamesTemp.toArray(new String[listSecondNamesTemp.size()]);
	}


	/**
	 * The position from the pager is used directly as an index into TypeList, which has exactly
	 * one entry per tab.
	 */
	private void changeTab(int arg0) {

		TypeList[arg0].updateUI(arg0);
		tabIndex = arg0;
	}



	private void onAttach() {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}



	private void onCreate() {

		// totalWidth is the screen width minus six margins of ratio 5. The code column gets a
		// quarter of it, the icon gets ratio 30, and the name column gets the rest. For example,
		// with a width of 1080, margins of 15 and an icon of 90: total 990, code 247, name 653.
		int totalWidth = (int) (UICalculator.getWidth(activity) - (UICalculator.getRatioWidth(activity, 5) * 6));
		commonColumnHeight = (int) (UICalculator.getRatioWidth(activity, 48));
		commonCodeColumnWidth = totalWidth / 4;
		commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
		commonNameColumnWidth = totalWidth - commonCodeColumnWidth - commonIconWidth;


		// bundle must not be null. getBoolean returns false for a missing key, so an absent flag
		// takes the market-menu branch. Index 0 of sMarketData holds the codes and index 1 the
		// names.
		if(bundle.getBoolean("FromInvestAdd")){

			tabTypeSecondCodes = configProperties.getProperty("TW_Code_Invest").trim().split(","); // 商品類別代碼
			tabTypeSecondNames = configProperties.getProperty("TW_Name_Invest").trim().split(",");
		}else{
			String[] sMarketData = Utility.getMarketMenuInfoSearchType(activity,bundle.getBoolean("IsFromAlertSetting"));
			tabTypeSecondCodes = sMarketData[0].split(","); // 商品類別代碼
			tabTypeSecondNames = sMarketData[1].split(",");
		}


		// The filter runs before the content arrays are sized, so they match the filtered tab
		// count.
		if(mSerchType ==  1)
		{
			FilterTW_stock();
		}

		// Only the outer arrays are sized, one slot per tab; each inner row stays null.
		typeConentName = new String[tabTypeSecondCodes.length][];
		typeConentCode = new String[tabTypeSecondCodes.length][];
	}



	private void onCreateView() {
		mType_content = activity.getLayoutInflater().inflate(R.layout.type_content_v3, null);

		String[] tempstring = tabTypeSecondNames;

		// 各頁籤名稱的長度
		int[] tempHight = new int[tempstring.length];
		// Records the character length of each tab name, in the same order as the tabs.
		for( int j = 0; j <tempstring.length ; j++)
		{
			int leng=tempstring[j].length();
			tempHight[j]=leng;
		}

		// 取得ViewPager物件
		viewPager = (ViewPager) mType_content.findViewById(R.id.viewpager);
		views = new ArrayList<View>();
		TypeList = new SpeedOrderTypeItemView[tabTypeSecondNames.length];

		for(int i = 0; i < tempstring.length;i++)
		{
			// Each page receives only its tab index plus the shared function and bundle.
			TypeList[i] = new SpeedOrderTypeItemView(activity,function, bundle,i);
			View tmpview = TypeList[i].getView();
			views.add(tmpview);
		}

		// 設定切換頁籤標題的Array，對應的順序為左至右
		// 設定用頁籤來切換頁面的話，title個數必須等於view的個數
		titles = new ArrayList<String>();
		for (int i = 0; i < tabTypeSecondNames.length; i++) {
			titles.add(tabTypeSecondNames[i]);
		}
		// 產生ViewPager配接器以便填入產生的畫面資料
		pagerAdapter = new ViewPagerAdapter(views, titles);
		// 為ViewPager指定配接器來源
		viewPager.setAdapter(pagerAdapter);

		// 使用頁籤來切換頁面
		// 從xml拉頁籤Layout下來當做切換頁面用
		PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) this.mType_content.findViewById(R.id.tabs);
		// 設定頁籤切換哪一個ViewPager
		pagerSlidingTabStrip.setViewPager(viewPager);
		pagerSlidingTabStrip.setTextSize(14);
		// Only page selection is handled; scroll callbacks are left empty.
		pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				changeTab(arg0);
			}
		});

	}


	// 回傳view
	public View getView() {
		return mType_content;
	}


	// 自定义ViewPagerAdapter
	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Same as the other pager adapter: each page view is its own key object, and the page
		 * count comes from the title list, which must match the view list in size.
		 */
		private ArrayList<View> view;
		private ArrayList<String> title;

		public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
			super();
			this.view = view;
			this.title = title;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(view.get(position));
		}

		@Override
		public int getCount() {
			if(view == null)
				return 0;
			return title.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(view.get(position), 0);
			return view.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}





}
