/*
 * Builds the custom watch-list screen as a ViewPager with one BaseCustomItemViewV3 page per group,
 * titled by a PagerSlidingTabStrip. onCreate loads the group ids, names and codes, and it rewrites
 * any name that contains the CUSTOM_GROUP message text. onCreateView creates the pages in group
 * order, and only page 0 queries quotes when it is built. A page-change listener then calls
 * changeTab, which makes the selected page re-query through updateUI. getView returns the inflated
 * root for the caller to place.
 */
package com.drateto.function.view.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.view.CustomItemAdapter;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

public class BaseCustomViewV3 extends View {

	private final boolean DEBUG = false;
	private final String TAG = "BaseCustomViewV3";
	IFunction function;
	private View mCustom_content;
	Activity activity;
	private Properties messageProperties;
	private Properties configProperties;
	private final int DISMISS_PROGRESS_BAR_DELAY = 200;
	Bundle bundle;
	private int commonCodeColumnWidth;
	private int currentSearchSecondTab = 0;
	private int currentCustomSecondTab = 0;
	private int commonColumnHeight;
	private int commonIconWidth;
	private int commonNameColumnWidth;
	private LinearLayout scrollview_layout_custom;
	private CustomItemAdapter customItemAdapter;
	// 自選股
	private Bundle mCustomGroupName;
	private String[] mGidArray;
	private String[] tabCustomSecondNames;
	private String[][] tabCustomSecondCodes;
	private int tabIndex;
	private int mSerchType = 0;
	private ListView customListView;
	private String CUSTOM_GROUP;

	/**
	 * onAttach must come first because onCreate reads CUSTOM_GROUP from messageProperties.
	 * onCreate must come before onCreateView, because the pages and titles are built from
	 * tabCustomSecondNames.
	 */
	public BaseCustomViewV3(Context context, IFunction function, Bundle bundle, int SerchType) {
		super(context);
		activity = (Activity) context;
		this.bundle = bundle;
		this.function = function;
		this.mSerchType = SerchType;
		onAttach();
		onCreate();
		onCreateView();
	}
	/**
	 * Relies on CostumList index i being pager position i, which holds because both come from the
	 * same loop in onCreateView.
	 */
	private void changeTab(int tabIndex) {//正常左右滑時呼叫的
		CostumList[tabIndex].updateUI(tabIndex);
		this.tabIndex = tabIndex;
	}

	private BaseCustomItemViewV3[] CostumList;
	private ViewPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private ArrayList<View> views;
	private ArrayList<String> titles;
	/**
	 * Pages stay alive in the list. instantiateItem returns the view itself as the key, so
	 * isViewFromObject is an identity check, and destroyItem only detaches the view so it can be
	 * re-added. getCount follows the title list, which must have the same length as the view list.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private ArrayList<View> view;
		private ArrayList<String> title;

		public ViewPagerAdapter(ArrayList<View> view,  ArrayList<String> title) {
			super();
			this.view = view;
			this.title = title;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {//销毁Item
			container.removeView(view.get(position));
		}

		public int getCount() {//返回Item的个数
			return (view == null ? 0 : title.size());
		}

		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

		public Object instantiateItem(ViewGroup container, int position) {//初始化Item
			container.addView(view.get(position), 0);
			return view.get(position);

		}

		public boolean isViewFromObject(View arg0, Object arg1) {//判断是否由对象生成界面
			return arg0 == arg1;
		}
	}

	private void onAttach() {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	/**
	 * A name containing CUSTOM_GROUP defaults to the first two characters of CUSTOM_GROUP plus the
	 * name's last character; for example, "ABCD" and "ABCD3" give "AB3". This assumes CUSTOM_GROUP
	 * has at least two characters.
	 */
	private void onCreate() {
		int nameWidth = (int) (UICalculator.getWidth(activity) - UICalculator
				.getRatioWidth(activity, 5) * 6);
		commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);
		commonCodeColumnWidth = nameWidth / 4;
		commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
		commonNameColumnWidth = nameWidth - commonCodeColumnWidth - commonIconWidth;

		//自選股
		mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity,EnumSet.CustomListType.ALL);
		ArrayList<String> dst = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
		mGidArray = dst.toArray(new String[dst.size()]);
		int custom_gid_length = mGidArray.length;
		tabCustomSecondNames = new String[custom_gid_length];
		tabCustomSecondCodes = new String[custom_gid_length][];
		CUSTOM_GROUP = messageProperties.getProperty("CUSTOM_GROUP");
		for (int i = 0; i < custom_gid_length; i++) {
			tabCustomSecondNames[i] = mCustomGroupName.getString(mGidArray[i]);
			tabCustomSecondCodes[i] = CustomStockUtilityV3.getCustomList(activity).getStringArray(mGidArray[i]);
			if(tabCustomSecondNames[i].contains(CUSTOM_GROUP)){
				if(activity.getResources().getBoolean(R.bool.IsOpenEditGroupName)){
					// When group-name editing is enabled and used, the saved string is split on
					// "@" and entry i is taken. The text after its first ":" is URL-decoded as
					// UTF-8; for example, "x:A%20B@y:C" gives "A B" for i = 0. With no ":",
					// indexOf returns -1 and the whole entry is decoded. Any exception, such as
					// too few entries, keeps the default name.
					if(CustomStockUtilityV3.isEditMtkGroupName(activity)){
						String cName =  CustomStockUtilityV3.getCustomStockData(activity).getCustomGroupName(false);
						String DefaultgName = CUSTOM_GROUP.substring(0,2)+tabCustomSecondNames[i].substring(tabCustomSecondNames[i].length()-1,tabCustomSecondNames[i].length());
						String gName = DefaultgName;
						try {
							cName = cName.split("@")[i];
							int location = cName.indexOf(":");
							gName =  URLDecoder.decode(cName.substring(location+1,cName.length()), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}catch (Exception e){
							e.printStackTrace();
						}
						tabCustomSecondNames[i] = gName;
					}else {
						tabCustomSecondNames[i] = CUSTOM_GROUP.substring(0,2)+tabCustomSecondNames[i].substring(tabCustomSecondNames[i].length()-1,tabCustomSecondNames[i].length());
					}
				}else {
					tabCustomSecondNames[i] = CUSTOM_GROUP.substring(0,2)+tabCustomSecondNames[i].substring(tabCustomSecondNames[i].length()-1,tabCustomSecondNames[i].length());
				}
			}
		}
	}

	private void onCreateView() {
		mCustom_content = activity.getLayoutInflater().inflate(R.layout.custom_content_v3 ,null);
		int length = tabCustomSecondNames.length;
		int[] stringLength = new int[length];
		for (int i=0;i<length;i++){
			stringLength[i] = tabCustomSecondNames[i].length();
		}
		viewPager = (ViewPager) mCustom_content.findViewById(R.id.viewpager);

		views = new ArrayList();
		// 每個群組各建立一個項目頁
		CostumList = new BaseCustomItemViewV3[tabCustomSecondNames.length];
		for(int i=0;i<length;i++){
			CostumList[i] = new BaseCustomItemViewV3(activity, function, bundle,i,mSerchType);
			View view1 = CostumList[i].getView();
			views.add(view1);
		}

		titles = new ArrayList<String>();
		for (int i = 0; i < tabCustomSecondNames.length; i++) {
			titles.add(tabCustomSecondNames[i]);
		}
		pagerAdapter = new ViewPagerAdapter(views,titles);
		viewPager.setAdapter(pagerAdapter);
		// 绑定viewPager和tab
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) mCustom_content.findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		tabs.setTextSize(14);

		// The selection event starts a quote query only on a page change; the first page already
		// queried when it was built.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				changeTab(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public View getView(){
		return mCustom_content;
	}
}
