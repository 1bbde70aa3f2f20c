/*
 * Builds a two-level tabbed picker of type lists and hands back its inflated root through getView.
 * The constructor stores the activity, function, bundle, tab arrays, starting tab and flag, then
 * runs onCreate (properties) and onCreateView (layout), in that order. Top-level pages are
 * SpeedOrderTypeListView instances in one ViewPager whose tab strip calls changeTab, which
 * refreshes the selected page and posts a title update. When a page calls sublistener.initSubList,
 * the top content is hidden and a second pager in subcontent is filled with sub-type lists. The
 * static checkdismisspop steps back from that sub layer through a weak reference to the latest
 * root.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.function.object.DratetoPopupwindowInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Properties;

public class SpeedOrderTypeListViewPager extends View
{
	private     final String 	TAG = "BaseCommonTypeListView";
	private     final boolean 	DEBUG = false;
	private     final int 		PROGRESS_BAR_WIDTH_HEIGHT = 36;
	private     final int 		DISMISS_PROGRESS_BAR_DELAY = 200;
	private 	final String 	PROGRESS_BAR_BG_COLOR = "#77000000";

	private int mPosition = 0;
	private int currentTab = 0;

	private Handler handler = new Handler();

	protected IFunction function;
	protected Activity activity;
	protected Properties messageProperties;
	protected Bundle bundle;

	private int currentSubTab = 0;

	private LinearLayout 		scrollview_layout;
	private LinearLayout 		content;
	private ViewPagerAdapter 	pagerAdapter;
	private ArrayList<View>		views;
	private SpeedOrderTypeListView[] 	TypeList;

	private ArrayList<View>		Subviews;
	private SpeedOrderTypeListView[] 	SubTypeList;

	private ListView 			listview;
	private TextView 			actionbar_title;
	private DratetoButton 		actionbar_back;
	private FrameLayout 		progressBar;

	private ViewPager 			viewPager;
	private ViewPager			SubviewPager;
	private HorizontalScrollView hScrollview;

	private String[] 			tabNames;
	private String[] 			tabCodes;

	private String[][] 			contentNames;
	private String[][] 			contentCodes;


	private String 				gsn;

	private ArrayList<String> 	titles;
	private ArrayList<String> 	Subtitles;

	/**
	 * The most recently built root is also held weakly in sTypeviewpager, so checkdismisspop can
	 * reach it without an instance; creating a new pager replaces it.
	 */
	private View 					typeviewpager;
	private static WeakReference<View> sTypeviewpager;
	/**
	 * Static, so it is shared by every instance; each setListener call replaces the previous
	 * value.
	 */
	private static DratetoPopupwindowInterface mDratetoPopupwindowInterface;

	private boolean				isopt;

	public SpeedOrderTypeListViewPager(Context context) {
		super(context);

	}


	/**
	 * Returns false after stepping back from the sub layer (hiding subcontent and showing content
	 * again), and true when there was nothing to step back from: the root was collected, never
	 * built, or subcontent is not visible.
	 */
	public static boolean checkdismisspop()
	{
		// The weak reference can be cleared once the root is garbage collected, so both a missing
		// reference and an empty one count as no root.
		View typeviewpager = sTypeviewpager != null ? sTypeviewpager.get() : null;
		if (typeviewpager != null && typeviewpager.findViewById(R.id.subcontent).getVisibility() == View.VISIBLE) {
			typeviewpager.findViewById(R.id.subcontent).setVisibility(View.GONE);
			typeviewpager.findViewById(R.id.content).setVisibility(View.VISIBLE);
			return false;
		}

		return true;
	}


	/**
	 * Must run before onCreateView, which reads messageProperties for the CLOSE label.
	 */
	private void onCreate()
	{
		CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
	}

	private void onCreateView()
	{
		// Inflated with no parent, because the caller attaches the root returned by getView; each
		// build also overwrites the static weak reference, so checkdismisspop only ever sees the
		// newest root.
		typeviewpager = activity.getLayoutInflater().inflate(R.layout.type_list_viewpager_v3, null);
		sTypeviewpager = new WeakReference<View>(typeviewpager);
		typeviewpager.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

		progressBar = (FrameLayout) typeviewpager.findViewById(R.id.progress_bar_layout);

		progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
		// Width and height both come from the same ratio width of 36, so the spinner stays square
		// on any screen.
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, 36);
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 36);

		View view = typeviewpager.findViewById(R.id.actionbar);
		DratetoButton actionbar_icon = (DratetoButton) view.findViewById(R.id.actionbar_icon);
		actionbar_icon.getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, 32);
		actionbar_icon.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 32);
		actionbar_icon.setBackgroundResource(R.drawable.btn_back_2);
		actionbar_icon.setText("返回");
		actionbar_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		actionbar_title =(TextView) view.findViewById(R.id.actionbar_title);
		// currentTab must be a valid index into tabNames, or this line throws before any page is
		// built; the title may take up to half the screen width.
		UICalculator.setAutoText(actionbar_title,tabNames[currentTab],  (int) (UICalculator.getWidth(activity) / 2.0f), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

		actionbar_back =(DratetoButton) view.findViewById(R.id.actionbar_back);
		UICalculator.setAutoText(actionbar_back, messageProperties.getProperty("CLOSE") ,(int) (UICalculator.getWidth(activity) / 4.0f),  UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
		actionbar_back.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		actionbar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// One page per tab name, so tabNames and tabCodes must be at least this long.
		int size = tabNames.length;

		// 取得ViewPager物件
		viewPager = (ViewPager) typeviewpager.findViewById(R.id.viewpager);

		views = new ArrayList<View>();
		TypeList = new SpeedOrderTypeListView[tabNames.length];

		for(int i = 0; i < size;i++)
		{
			// Every page receives the full code and name arrays plus its own index i, and the
			// shared sublistener lets any page open the sub layer.
			TypeList[i] = new SpeedOrderTypeListView(activity,function, bundle,tabCodes, tabNames,i,isopt,sublistener);
			View tmpview = TypeList[i].getView();
			views.add(tmpview);
		}


		//  設定切換頁籤標題的Array，對應的順序為左至右
		// 設定用頁籤來切換頁面的話，title個數必須等於view的個數
		titles = new ArrayList<String>();
		// The adapter counts pages by the title list but builds them from the view list, so both
		// lists must have the same size; here both come from tabNames.
		for (int i = 0; i < tabNames.length; i++) {
			titles.add(tabNames[i]);
		}
		// 產生ViewPager配接器以便填入產生的畫面資料
		pagerAdapter = new ViewPagerAdapter(views, titles);

		// 為ViewPager指定配接器來源
		viewPager.setAdapter(pagerAdapter);
		// Set before the tab strip's listener is registered, so this move does not reach changeTab
		// through the strip.
		viewPager.setCurrentItem(currentTab);


		// 使用頁籤來切換頁面
		// 從xml拉頁籤Layout下來當做切換頁面用
		PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) typeviewpager.findViewById(R.id.tabs);

		// 設定頁籤切換哪一個ViewPager
		pagerSlidingTabStrip.setViewPager(viewPager);
		pagerSlidingTabStrip.setTextSize(14);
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

		// Called directly because the initial page selection happens before the listener exists;
		// without it the starting page would not get updateUI and the title would not be
		// refreshed.
		changeTab(currentTab);
		pagerSlidingTabStrip.setCurrentPage(currentTab);

	}



	public static void setListener(DratetoPopupwindowInterface mDratetoPopupwindowInterface)
	{
		SpeedOrderTypeListViewPager.mDratetoPopupwindowInterface = mDratetoPopupwindowInterface;
	}


	/* 切換標籤 */
	private void changeTab(int arg0) {

		// currentTab ends up as the pager's own current item, not the argument. The title update
		// is posted to the handler, so it runs on a later turn of the main loop, after the page
		// refresh.
		currentTab = arg0;
		int current = viewPager.getCurrentItem();
		TypeList[current].updateUI(current);
		currentTab = current;
		handler.post(updateActionBar);

	}

	/**
	 * Rewrites the action bar title from tabNames[currentTab], using half the screen width and a
	 * text size of ratio 16, the same values used when the view is built.
	 */
	private Runnable updateActionBar = new Runnable() {
		@Override
		public void run() {
			UICalculator.setAutoText(actionbar_title, tabNames[currentTab], (int) (UICalculator.getWidth(activity) / 2.0f), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
		}
	};

	/* 切換子標籤 */
	private void changSubTab(int arg0) {

		// Mirrors changeTab for the sub pager. currentSubTab ends up as SubviewPager's current
		// item, and the posted runnable still writes the title from the top-level currentTab.
		currentSubTab = arg0;
		int current = SubviewPager.getCurrentItem();
		SubTypeList[current].updateUI(current);
		currentSubTab = current;
		handler.post(updateActionBar);

	}

	/** 自定义ViewPagerAdapter */
	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * The adapter uses each page view as its own key object, so isViewFromObject compares by
		 * identity. instantiateItem inserts at child index 0 and destroyItem removes the same
		 * view, so the view list must not change while the pager uses it.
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


	public View getView() {
		return typeviewpager;
	}


	/**
	 * All fields must be assigned before onCreate and onCreateView run, because onCreateView reads
	 * tabNames, tabCodes, currentTab, isopt and messageProperties.
	 */
	public SpeedOrderTypeListViewPager(Activity activity,IFunction function, Bundle bundle,String tabCodes[], String tabNames[],int xcurrentTab,boolean isopt)
	{
		super(activity);
		this.activity = activity;
		this.function = function;
		this.bundle = bundle;

		this.tabNames = tabNames;
		this.tabCodes = tabCodes;

		this.currentTab = xcurrentTab;

		this.isopt = isopt;

		onCreate();
		onCreateView();
	}

		/**
		 * Each call rebuilds the whole sub layer from scratch and reassigns the shared
		 * pagerAdapter field to the sub adapter. subcur must be a valid index into tabSubNames for
		 * setCurrentItem and changSubTab. The same listener is passed to the sub pages, so they
		 * can call it again.
		 */
		private SpeedOrderTypeListView.Subinterface sublistener = new SpeedOrderTypeListView.Subinterface() {

		@Override
		public void initSubList(String tabSubNames[], String tabSubCodes[], int subcur) {

			typeviewpager.findViewById(R.id.content).setVisibility(View.GONE);

			currentSubTab = subcur;

			int size = tabSubNames.length;
			// 取得ViewPager物件
			SubviewPager = (ViewPager) typeviewpager.findViewById(R.id.subviewpager);
			typeviewpager.findViewById(R.id.subcontent).setVisibility(View.VISIBLE);

			Subviews = new ArrayList<View>();
			SubTypeList = new SpeedOrderTypeListView[tabSubNames.length];


			for(int i = 0; i < size;i++)
			{
				SubTypeList[i] = new SpeedOrderTypeListView(activity,function, bundle, tabSubCodes ,tabSubNames, subcur,isopt,sublistener);
				View tmpview = SubTypeList[i].getView();
				Subviews.add(tmpview);
			}

			//  設定切換頁籤標題的Array，對應的順序為左至右
			// 設定用頁籤來切換頁面的話，title個數必須等於view的個數
			Subtitles = new ArrayList<String>();
			for (int i = 0; i < tabSubNames.length; i++) {
				Subtitles.add(tabSubNames[i]);
			}
			// 產生ViewPager配接器以便填入產生的畫面資料
			pagerAdapter = new ViewPagerAdapter(Subviews, Subtitles);

			// 為ViewPager指定配接器來源
			SubviewPager.setAdapter(pagerAdapter);
			SubviewPager.setCurrentItem(currentSubTab);


			// 使用頁籤來切換頁面
			// 從xml拉頁籤Layout下來當做切換頁面用
			PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) typeviewpager.findViewById(R.id.subtabs);

			// 設定頁籤切換哪一個ViewPager
			pagerSlidingTabStrip.setViewPager(SubviewPager);
			pagerSlidingTabStrip.setTextSize(14);
			pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int arg0) {
					changSubTab(arg0);
				}
			});

			// Same reason as for the top level: the first sub page is selected before the listener
			// is registered, so this refreshes it explicitly.
			changSubTab(currentSubTab);
			pagerSlidingTabStrip.setCurrentPage(currentSubTab);
		}
	};



}
