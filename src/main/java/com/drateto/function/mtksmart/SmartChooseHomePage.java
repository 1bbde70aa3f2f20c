/*
 * Hosts the smart stock-picking screen: a custom action bar, a tab strip and a ViewPager whose
 * pages come from the comma-separated SMART_NAME titles and SMART_CODE page codes in the config
 * properties. recordedUserLastTab tracks the selected tab and survives recreation through the
 * saved instance state. Tab changes go through changeTab, which moves the pager and posts messages
 * to a Handler. That handler finds the live page fragment by the tag FragmentPagerAdapter gives it
 * and tells it to refresh or forwards a fixed result to it. On each resume, the default tab is
 * chosen and the setting file is passed to SmartInfo.
 */
package com.drateto.function.mtksmart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.FinanceListManagerV2;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.network.RD2Smart;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class SmartChooseHomePage extends BaseFragment {
	private static String TAG = SmartChooseHomePage.class.getSimpleName();
	private static boolean DEBUG = false;
	private View layout_2;
	private DratetoViewPager MainViewPager;
	private ViewPagerAdapter viewPagerAdapter;
	private PopupWindow popupWindow;
	private ArrayList<Fragment> views;
	private PagerSlidingTabStrip tabs;
	private View actionBar;
	private DratetoTextView actionTitle;
	private ArrayList<String> titles;
	private String[] tabNames;
	private String[] pageCodes;
	private DratetoActionBarButton back, actionAdd, actionEdit;
	/**
	 * -1 means no tab has been chosen yet; setdefaultPage picks a tab itself only while this is
	 * negative or while the save-back flag is set.
	 */
	private int recordedUserLastTab = -1;
	/**
	 * changeTab sets this and the next scroll-state callback clears it, so the push message after
	 * a tab change is sent once, on that callback.
	 */
	private boolean pageChange = false;

	public SmartChooseHomePage() {

	}

	/**
	 * Maps a page code from SMART_CODE to its fragment. An unknown code gets a plain BaseFragment,
	 * so the pager still has a page at that index.
	 */
	private BaseFragment getNowFragment(String pageCode) {
		if (pageCode.equals("SmartCustomPage")) {
			return new SmartCustomFragment();
		} else if (pageCode.equals("SmartFeaturedPage")) {
			return new SmartFeaturedFragment();
		} else if (pageCode.equals("SmartIndexFlagPage")) {
			return new SmartIndexFlagFragment();
		} else {
			return new BaseFragment();
		}
	}

	/**
	 * Uses the setting JSON held by the RD2Smart singleton and, when that is null, the copy from
	 * Utility.queryRD2Setting; the dateTime comes from RD2Smart either way. Both branches then
	 * post HANDLER_SET_NOW_PUSH so the recorded tab reacts to the checked settings.
	 */
	private void loadSettingFile() {
		RD2Smart rd2Smart = RD2Smart.getInstance();
		String dateTime = rd2Smart.getSettingFileDateTime();
		String settingFileJson = rd2Smart.getSettingFileJson();
		if (settingFileJson != null) {
			SmartInfo.checkSettingFile(settingFileJson, dateTime);
			handler.sendEmptyMessage(HANDLER_SET_NOW_PUSH);
		} else {
			SmartInfo.checkSettingFile(Utility.queryRD2Setting(getContext()).getSettingFileJson(), dateTime);
			handler.sendEmptyMessage(HANDLER_SET_NOW_PUSH);
		}
	}

	@Override
	protected void onNetworkStatusChanged(NetworkStatus status) {
		// Only status 0 reloads the setting file; every other status is ignored.
		if (status.status == 0) {
			loadSettingFile();
		}
	}

	/**
	 * The tab is recorded first because both the message posted below and the scroll-state
	 * callback read recordedUserLastTab and pageChange.
	 */
	private void changeTab(int page) {
		recordedUserLastTab = page;
		pageChange = true;
		MainViewPager.setCurrentItem(page, true);
		handler.sendEmptyMessage(HANDLER_SET_TITLETEXT);
	}

	/**
	 * Runs on every resume. After a save that asked to return home, the flag is cleared and the
	 * pager jumps to SmartCustomPage; this loop has no break, so with duplicate codes the last
	 * match wins. Otherwise, and only when no tab is recorded, a non-empty saved self-choose group
	 * opens the first SmartCustomPage, and every other case opens tab 0. If the code is not found,
	 * storePage stays 0. With the default codes, SmartCustomPage sits at index 0, so every path
	 * ends on tab 0.
	 */
	private void setdefaultPage() {
		if (SmartInfo.isSaveBackToHome) {
			SmartInfo.isSaveBackToHome = false;
			int storePage = 0;
			int pageNum = pageCodes.length;
			for (int i = 0; i < pageNum; i++) {
				if (pageCodes[i].equals("SmartCustomPage")) {
					storePage = i;
				}
			}
			changeTab(storePage);
		} else if (recordedUserLastTab < 0) {
			SharePreferenceManager pm = new SharePreferenceManager(activity);
			pm.loadPreference();
			if (pm.contains(SmartInfo.KEY_OF_GROUP_SELFCHOOSE) && !pm.getString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, "").isEmpty()) {
				int storePage = 0;
				int pageNum = pageCodes.length;
				for (int i = 0; i < pageNum; i++) {
					if (pageCodes[i].equals("SmartCustomPage")) {
						storePage = i;
						break;
					}
				}
				changeTab(storePage);
			} else {
				changeTab(0);
			}
		}
	}

	/**
	 * Message codes for handler; they only need to differ from each other.
	 */
	private final int HANDLER_SET_TITLETEXT = 3;
	private final int HANDLER_SET_NOW_PUSH = 5;

	/**
	 * The handler is bound to the looper of the thread that builds the fragment, so
	 * sendEmptyMessage runs the work on a later pass of that loop instead of inside the caller.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_SET_TITLETEXT: {
					// Syncs the tab strip highlight, then asks the recorded tab's fragment to
					// refresh its data.
					tabs.setCurrentPage(recordedUserLastTab);
					BaseFragment fragment = viewPagerAdapter.getCurrentFragment(recordedUserLastTab);
					fragment.refreshData();
					break;
				}
				case HANDLER_SET_NOW_PUSH: {
					// Forwards a fixed onActivityResult call (request 10, result 100, no intent)
					// to the recorded tab's fragment and returns true to mark the message handled.
					BaseFragment fragment = viewPagerAdapter.getCurrentFragment(recordedUserLastTab);
					fragment.onActivityResult(10, 100, null);
					return true;
				}
			}
			return false;
		}
	});

	/**
	 * When changeTab moves the pager, ViewPager calls onPageSelected, which runs changeTab again
	 * for the same page. That inner setCurrentItem names the current item, so it does not fire
	 * again, but HANDLER_SET_TITLETEXT is posted twice.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int pageNum) {
			if (pageChange) {
				pageChange = false;
				handler.sendEmptyMessage(HANDLER_SET_NOW_PUSH);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// While FinanceListManagerV2.CustomFlag is set, swipes move the pager without updating
			// recordedUserLastTab or posting any message.
			if (!FinanceListManagerV2.CustomFlag) {
				changeTab(position);
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the last tab, and setdefaultPage leaves a recorded tab alone, so the user's
		// page survives recreation.
		if (savedInstanceState != null) {
			recordedUserLastTab = savedInstanceState.getInt("RecordedUserLastTab");
		}
		// Reset on each creation, so page selections drive changeTab by default.
		FinanceListManagerV2.CustomFlag = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		useCustomActionBar = true;
		super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater actbarFlater = LayoutInflater.from(activity);
		actionBar = actbarFlater.inflate(R.layout.smart_choose_actionbar_layout, null);
		back = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_left);
		back.setText(messageProperties.getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing on the back stack, this opens the Menu function with Back set to
				// false; otherwise it pops the top entry.
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("Back", false);
					openFunction("Menu", bundle);
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});
		actionTitle = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);
		actionTitle.setTextSize(UICalculator.getRatioWidth(activity, 20));
		actionTitle.setGravity(Gravity.CENTER);
		actionTitle.setText(configProperties.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));
		actionAdd = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_smart_edit);
		actionAdd.setVisibility(View.INVISIBLE);
		actionEdit = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_smart_addnewcondition);
		actionEdit.setVisibility(View.INVISIBLE);
		// show only the custom view
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBar);
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		host.setBottomMenu();
		host.setBottomMenuEnable(true);
		// Both lists are split on commas and must be the same length: the page count comes from
		// tabNames while the pages come from pageCodes, so a shorter SMART_CODE would make getItem
		// index past views. The defaults give three tabs: SmartCustomPage, SmartFeaturedPage and
		// SmartIndexFlagPage.
		tabNames = CommonUtility.getConfigProperties(activity).getProperty("SMART_NAME", "自訂,精選,指標").split(",");
		pageCodes = CommonUtility.getConfigProperties(activity).getProperty("SMART_CODE", "SmartCustomPage,SmartFeaturedPage,SmartIndexFlagPage").split(",");
		layout_2 = inflater.inflate(R.layout.smart_choose_main_layout, container, false);
		MainViewPager = (DratetoViewPager) layout_2.findViewById(R.id.smartchoose_viewpager);
		views = new ArrayList<Fragment>();
		tabs = (PagerSlidingTabStrip) layout_2.findViewById(R.id.tabs);
		for (int i = 0; i < pageCodes.length; i++) {
			views.add(getNowFragment(pageCodes[i]));
		}
		titles = new ArrayList<String>();
		for (int i = 0; i < tabNames.length; i++) {
			titles.add(tabNames[i]);
		}
		// The child fragment manager is passed in because the pages live inside this fragment;
		// getCurrentFragment searches that same manager.
		viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), views, titles);
		MainViewPager.setAdapter(viewPagerAdapter);
		tabs.setViewPager(MainViewPager);
		MainViewPager.addOnPageChangeListener(pageChangeListener);
		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MainViewPager.removeOnPageChangeListener(pageChangeListener);
	}

	/**
	 * A three-page pager of hints: two full-size images, then an inflated page whose button
	 * dismisses popupWindow and clears the field. Any position past 2 gets an empty View, so
	 * instantiateItem always returns a view that isViewFromObject can match.
	 */
	private class HintAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position == 0) {
				ImageView view = new ImageView(activity);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setImageResource(R.drawable.smart_choose_hint_1);
				container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return view;
			} else if (position == 1) {
				ImageView view = new ImageView(activity);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setImageResource(R.drawable.smart_choose_hint_2);
				container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return view;
			} else if (position == 2) {
				View view = LayoutInflater.from(activity).inflate(R.layout.stock_detail_hint_page_last, null);
				ImageView img = (ImageView) view.findViewById(R.id.hint_img);
				img.setImageResource(R.drawable.smart_choose_hint_3);

				Button btn = (Button) view.findViewById(R.id.stock_detail_hint_button);
				// The button height scales with screen width through UICalculator, and the width
				// is a quarter of the screen width, so a 1080-pixel-wide screen gives 270.
				btn.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
				btn.getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				});
				container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return view;
			} else {
				View view = new View(activity);
				container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return view;
			}
		}
	}

	/**
	 * Holds the page fragments and titles it is given. FragmentPagerAdapter attaches each fragment
	 * under a tag built from the pager id and item id, which getCurrentFragment rebuilds.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> view;
		private ArrayList<String> title;
		private FragmentManager fmt;

		public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> view, ArrayList<String> title) {
			super(fm);
			this.fmt = fm;
			this.view = view;
			this.title = title;
		}

		@Override
		public Fragment getItem(int position) {
			return view.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

		@Override
		public int getCount() {
			// Returns 0 when no fragment list was given; otherwise the count follows the title
			// list.
			if (view == null) {
				return 0;
			}
			return title.size();
		}

		/**
		 * Rebuilds FragmentPagerAdapter's tag format, android:switcher:<viewId>:<itemId>, where
		 * the item id defaults to the position. Returns null for a position that has no attached
		 * page, including -1.
		 */
		public BaseFragment getCurrentFragment(int pos) {
			return (BaseFragment) fmt.findFragmentByTag("android:switcher:" + R.id.smartchoose_viewpager + ":" + pos);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes a showing popup and consumes the key. Every other key, and Back with no
		// popup showing, goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The tab is chosen before the settings reload, so when a tab is picked, its title message
		// is handled before the push message that loadSettingFile posts.
		setdefaultPage();
		loadSettingFile();
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		// Saved so onCreate can restore it; -1 is stored when no tab has been chosen.
		outstate.putInt("RecordedUserLastTab", recordedUserLastTab);
	}
}
