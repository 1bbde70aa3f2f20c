/*
 * Shows the detail screen for one stock out of a list: a quote-price child fragment on top and two
 * tabbed pagers (up and down) whose pages are function fragments chosen per stock from
 * configuration. Page fragments come from getFragment through the two inner adapters, and each
 * adapter is wrapped in an InfinitePagerAdapter. Tab layouts and pagers are kept in step by paired
 * listeners. A window state (0 up only, 1 down only, 2 both) is shared through AppInfo.info, saved
 * to preferences and broadcast to observers. query() fetches a full quote and merges it into
 * stkItemList, then registers for pushes, and the Handler applies replies, pushes and window
 * changes to views. The lifecycle order matters: onCreate, then onCreateView builds the pagers and
 * tabs, onActivityCreated adds the quote fragment and may query, and onResume syncs positions and
 * attaches the page listeners.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.InfinitePagerAdapter;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;

public class StockDetailFrameV2_New extends SlidingActionBarFragment implements
		IObserver {
	/**
	 * Top quote fragment; onActivityCreated picks QuotePriceFrameV2 or QuotePriceFrame by show
	 * mode and reuses an existing child found by class-name tag.
	 */
	private BaseFragment mQuotePrice;
	private ComprehensiveView layout;
	private final String TAG = "StockDetailFrameV2_New";
	private TextView mTextStockID, mTextStockTime;
	private LinearLayout viewUpDot;
	private LinearLayout viewDownDot;
	private View viewUp;
	private View viewDown;
	private DratetoViewPager viewPagerUp;
	private ViewPagerAdapterUp viewPagerAdapterUp;
	/**
	 * Wraps the up adapter with the real page count; pager positions are reduced modulo
	 * mUpPageCount before indexing function arrays or fragment slots.
	 */
	private InfinitePagerAdapter upWrappedAdapter;
	private DratetoViewPager viewPagerDown;
	private ViewPagerAdapterDown viewPagerAdapterDown;
	private InfinitePagerAdapter downWrappedAdapter;

	/**
	 * Height ratio of the top quote area, handed to ComprehensiveView in onCreateView together
	 * with TAB_HEIGHT.
	 */
	private int TOP_QUOTE_PRICE_RATIO;
	private int TAB_HEIGHT;
	/**
	 * Function codes for the up pager, where index i is page i. They are recomputed from the
	 * current stock by Utility.getCode whenever the tabs are rebuilt, so a value restored in
	 * onCreate is replaced in onCreateView.
	 */
	private String[] mUpFunction;
	private String[] mDownFunction;
	/**
	 * Kept equal to the matching function array length after each rebuild; it is the divisor in
	 * every modulo, so an empty function list would make those expressions throw
	 * ArithmeticException.
	 */
	private int mUpPageCount;
	private int mDownPageCount;
	/**
	 * Last selected page index of each pager; persisted modulo the page count under the
	 * StockDetailFrameUp/DownCurrentPage preference keys.
	 */
	private int mPagePositionUp;
	private int mPagePositionDown;
	/**
	 * Tab titles given to the wrapped adapters, built as "Simple_" plus the function code, e.g.
	 * "RTDiagram" becomes "Simple_RTDiagram".
	 */
	private String[] mUpSimpleFunction;
	private String[] mDownSimpleFunction;
	public static boolean DEBUG = false;
	private DratetoTabLayout slidingUpTabLayout;
	private DratetoTabLayout slidingDownTabLayout;
	private Drawable drawableShrink;
	private Drawable drawableExpand;
	private Drawable drawableHighLight;
	private TabLayout.Tab upTab;
	private TabLayout.Tab downTab;
	private TabLayout.TabLayoutOnPageChangeListener pageUpListener;
	private TabLayout.TabLayoutOnPageChangeListener pageDownListener;
	private TabLayout.ViewPagerOnTabSelectedListener tabUpListener;
	private TabLayout.ViewPagerOnTabSelectedListener tabDownListener;
	/**
	 * Latest scroll state of each pager, written by the page listeners; onPageSelected refreshes
	 * at once only while the state is idle and otherwise waits for the idle transition.
	 */
	private int scrollStateUp;
	private int scrollStateDown;
	private int TAB_TEXT_SIZE;
	/**
	 * Filled once in onCreate from the comma-separated DISABLE_BEST_FIVE config value.
	 */
	private HashSet<String> methodSet;

	/**
	 * what codes dispatched by the Handler callback below; values 6 and 7 are not used here.
	 */
	private final int HANDLER_WINDOW_CHANGE = 0;
	private final int HANDLER_STOCK_CHANGE = 1;
	private final int HANDLER_ENABLE_VIEW_PAGER_SCROLL = 2;
	private final int HANDLER_RIGHT_MENU_REFRESH = 3;
	private final int HANDLER_DIALOG = 4;
	private final int HANDLER_PUSH_DATA = 5;
	private final int HANDLER_JUMP_TO_TECHDIAGRAM = 8;
	private final int REFRESH_DATA_AND_SET_DATA = 9;
	private final int HANDLER_SCROLL_TAB = 10;

	/**
	 * Set first thing in onDestroyView so a query reply arriving afterwards only dismisses the
	 * progress dialog and touches no views.
	 */
	private boolean isExit = false;
	// 0: up only, 1: down only, 2: up and down
	private int mWindowState = 2;

	/**
	 * One slot per function of each pager. Slots start as placeholder BaseFragment objects and
	 * getItem replaces a slot with the real page fragment; HANDLER_PUSH_DATA sends pushes to the
	 * slot of the current page.
	 */
	private ArrayList<IFragmentEvent> fragmentListUp = new ArrayList<IFragmentEvent>();
	private ArrayList<IFragmentEvent> fragmentListDown = new ArrayList<IFragmentEvent>();
	private Hashtable<Integer, IFragmentEvent> fragmentEventHashtable = new Hashtable<Integer, IFragmentEvent>();
	/**
	 * Marks that a page was selected while the pager was moving, so the refresh runs once when the
	 * scroll settles to idle.
	 */
	private boolean isPageChangeUp=false;
	private boolean isPageChangeDown=false;
	/**
	 * Guard so only one full-quote request is outstanding; cleared by the reply, the timeout, a
	 * send failure, a query-server reconnect and a stock change.
	 */
	private boolean isQuery = false;
	/**
	 * Stays false until the first query reply or timeout; until then page-change listeners skip
	 * refreshing the shown fragment.
	 */
	private boolean isPageEnable = false;
	/**
	 * Set on fresh creation when the item has no market type yet, so the first successful reply
	 * rebuilds both tab sets from the updated item.
	 */
	private boolean isNeedReloadTab = false;

	public StockDetailFrameV2_New() {
	}

	/**
	 * Maps a function code to a new fragment. Both "BestFiveFrame" and "BestFiveFrame2" give
	 * BestFiveFrame, "DealVolFrame" gives MinutePrice, and any unknown code gives a plain
	 * BaseFragment, so an unexpected code shows an empty page instead of failing.
	 */
	private BaseFragment getFragment(String functionType) {
		BaseFragment fragment;

		if (functionType.equals("DetailQuoteFrame")) {
			fragment = new DetailQuoteFrame();
		} else if (functionType.equals("AlertNotification")) {
			fragment = new AlertNotification();
		} else if (functionType.equals("TransactionDetail")) {
			fragment = new TransactionDetail();
		} else if (functionType.equals("DealVolFrame")) {
			fragment = new MinutePrice();
		} else if (functionType.equals("BestFiveFrame") || functionType.equals("BestFiveFrame2")) {
			fragment = new BestFiveFrame();
		} else if (functionType.equals("NewsList")) {
			fragment = new StockNewsList();
		} else if (functionType.equals("TrendAnalysis")) {
			fragment = new TrendAnalysis();
		} else if (functionType.equals("FinanceAnalysis")) {
			fragment = new FinanceAnalysis();
		} else if (functionType.equals("TechniqueDiagram")) {
			fragment = new TechniqueDiagram();
		} else if (functionType.equals("RTDiagram")) {
			fragment = new RTDiagram();
		} else {
			fragment = new BaseFragment();
		}

		return fragment;
	}

	/**
	 * The click handler reads the code at stkItemList[itemPosition] when clicked, so it follows
	 * stock changes made after setup.
	 */
	@Override
	protected void setupTendyButton() {
		TendyButton.setImageResource(R.drawable.tendy_info);
		TendyButton.setAlpha(120);
		TendyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = stkItemList.get(itemPosition).code;
				TradeImpl.other.setTendy(activity, 1, code);
			}
		});
		
		// Places the button at the top-right corner with a fixed vertical offset of 960.
		tendyLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		tendyLayoutParams.y = 960;
	}
	
	/**
	 * Acts only on status 0. If the server that came up is the query server for the current code
	 * (getServerName with true), isQuery is cleared so the full query is sent again; if it is the
	 * push server (false), the code is registered for pushes again.
	 */
	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		if (status.status == 0) {
			PublishTelegram publish = PublishTelegram.getInstance();
			if (stkItemList == null)
				return;
			STKItem item = stkItemList.get(itemPosition);
			if (status.serverName
					.equals(publish
							.getServerName(item.code, true))) {
				isQuery = false;
				query();
			} else if (status.serverName.equals(publish.getServerName(
					item.code, false))) {
				publish.register(publish.getServerName(item.code, false),
						item.code);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Arguments for the quote fragment: the whole item list, the current index and the Custom
		// flag copied from this fragment's arguments.
		Bundle bundle = new Bundle();
		bundle.putSerializable("stkItem", stkItemList);
		bundle.putInt("currentPosition", itemPosition);
		if (arguments.getBoolean("Custom")) {
			bundle.putBoolean("Custom", true);
		} else {
			bundle.putBoolean("Custom", false);
		}

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			mQuotePrice = (BaseFragment) getChildFragmentManager().findFragmentByTag(QuotePriceFrameV2.class.getName());
		} else {
			mQuotePrice = (BaseFragment) getChildFragmentManager().findFragmentByTag(QuotePriceFrame.class.getName());
		}
		// Adding only when no child with the class-name tag exists keeps a restored fragment from
		// being added a second time after recreation.
		if (mQuotePrice == null) {
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				mQuotePrice = new QuotePriceFrameV2();
			} else {
				mQuotePrice = new QuotePriceFrame();
			}
			
			mQuotePrice.setArguments(bundle);

			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			// commitAllowingStateLoss lets the add go through even if state has already been
			// saved, instead of throwing.
			fragmentTransaction.add(R.id.comprehensive_view_top, mQuotePrice, mQuotePrice.getClass().getName()).commitAllowingStateLoss();
		} else {
			Fragment.instantiate(activity, mQuotePrice.getClass().getName(), bundle);
		}

		// A fresh entry with no pending function code queries at once when the query server is
		// connected; otherwise onNetworkStatus sends the query when that server connects.
		if (lastFunctionCode == null) {
			STKItem item = stkItemList.get(itemPosition);
			PublishTelegram publish = PublishTelegram.getInstance();
			NetworkManager nm = NetworkManager.getInstance();
			if (nm.isConnect(publish.getServerName(item.code, true)))
				query();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			lastFunctionCode = data == null ? null : data.getStringExtra("FUNCTION_CODE");
		} else if (requestCode == 1000) {
			lastFunctionCode = data == null ? null : data.getStringExtra("FUNCTION_CODE");
			for (int i = 0; i < mUpFunction.length; i++) {
				if (lastFunctionCode != null) {
					if (mUpFunction[i].equals(lastFunctionCode)) {
						// FragmentPagerAdapter tags its pages "android:switcher:" + container id +
						// ":" + item id, and the item id defaults to the position, so index i
						// finds the fragment of up page i if it has been created.
						Fragment activeFragment = getChildFragmentManager().findFragmentByTag("android:switcher:"
								+ R.id.comprehensive_view_page_up + ":" + i);
						if (activeFragment != null) {
							Intent intent = null;
							// Request 1000 passes the result data on only when resultCode is 1;
							// any other result arrives with a null intent.
							if (resultCode == 1) {
								intent = data;
							}

							activeFragment.onActivityResult(
									1000,
									resultCode, intent);
							break;
						}
					}
				}
			}
		} else if (requestCode == 1001) {
			lastFunctionCode = data.getStringExtra("FUNCTION_CODE");
			for (int i = 0; i < mUpFunction.length; i++) {
				if (lastFunctionCode != null) {
					if (mUpFunction[i].equals(lastFunctionCode)) {
						Fragment activeFragment = getChildFragmentManager().findFragmentByTag("android:switcher:"
								+ R.id.comprehensive_view_page_up + ":" + i);
						if (activeFragment != null) {
							// The 1001 result is forwarded with request code 100 and its data
							// regardless of the result code.
							activeFragment.onActivityResult(
									100, resultCode,
									data);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A long-click entry into the technique diagram keeps the right menu open;
		// HANDLER_JUMP_TO_TECHDIAGRAM then clicks the TechniqueDiagram entry after a query.
		if (arguments.getBoolean("isLongClickTechDiagram", false)) {
			keepRightMenuOpen = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(methodSet == null) {
			methodSet = new HashSet<>();
			// The value is split on commas into methodSet, e.g. "A,B" gives {"A", "B"}; the empty
			// default leaves the set empty.
			String str = CommonUtility.getConfigProperties(activity).getProperty("DISABLE_BEST_FIVE", "");
			if(str.length() > 0) {
				String[] methods = str.split(",");
				Collections.addAll(methodSet, methods);
			}
		}
		
		TOP_QUOTE_PRICE_RATIO = 9;
		TAB_HEIGHT = 24;
		TAB_TEXT_SIZE = 14;

		// On a fresh start the stored page indices are removed so both pagers open at the default
		// page 1; after recreation the function arrays come back from the saved bundle instead.
		if (savedInstanceState == null) {
			SharePreferenceManager spm = new SharePreferenceManager(activity);
			spm.loadPreference();
			spm.remove("StockDetailFrameUpCurrentPage");
			spm.remove("StockDetailFrameDownCurrentPage");
			// Without a market type the per-stock function lists may change once the quote
			// arrives, so a tab rebuild is scheduled for the first reply.
			if (stkItemList.get(itemPosition).marketType == null) {
				isNeedReloadTab = true;
			}
		} else {
			mUpFunction = savedInstanceState
					.getStringArray("UpFunction");
			mDownFunction = savedInstanceState
					.getStringArray("DownFunction");
		}
		drawableShrink = activity.getResources().getDrawable(
				R.drawable.ic_shrink_pressed);
		drawableExpand = activity.getResources().getDrawable(
				R.drawable.ic_expand_v3_pressed);
		drawableHighLight = activity.getResources().getDrawable(
				R.drawable.ic_shrink_v2_normal);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Per-view state is reset before super.onCreateView because this method runs again each
		// time the view is recreated.
		upTab = null;
		downTab = null;
		isExit = false;
		compositeLoaded = true;
		needsNetworkListener = true;
		scrollStateUp = ViewPager.SCROLL_STATE_IDLE;
		scrollStateDown = ViewPager.SCROLL_STATE_IDLE;
		super.onCreateView(inflater, container, savedInstanceState);
		getCustomActionBar().show();
		functionCallback.setBottomMenuEnable(false);
		functionCallback.switchDelayHint(CommonInfo
				.isDelayItem(stkItemList.get(itemPosition)));

		// The window state lives in AppInfo.info so it outlasts view recreation; when absent it
		// defaults to 2 (both panes) and is written back.
		if (AppInfo.info
				.containsKey(AppInfoKey.WINDOWS_STATUS)) {
			mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
		} else {
			mWindowState = 2;
			AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS,
					2);
		}

		// These three registrations are matched by the removals in onDestroyView.
		AppInfo.observer.registerObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
		AppInfo.observer.registerObserver(this,
				EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
		AppInfo.observer.registerObserver(this,
				EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

		mUpFunction = Utility.getCode(
				activity,
				stkItemList.get(itemPosition),
				"STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
		mDownFunction = Utility
				.getCode(
						activity,
						stkItemList.get(itemPosition),
						"STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
		mUpPageCount = mUpFunction.length;
		mDownPageCount = mDownFunction.length;
		mUpSimpleFunction = new String[mUpPageCount];
		for (int i = 0; i < mUpPageCount; i++) {
			mUpSimpleFunction[i] = "Simple_" + mUpFunction[i];
		}
		mDownSimpleFunction = new String[mDownPageCount];
		for (int i = 0; i < mDownPageCount; i++) {
			mDownSimpleFunction[i] = "Simple_" + mDownFunction[i];
		}
		// Placeholder slots are only added when a list is empty, so the slot lists survive a view
		// recreation.
		if (fragmentListUp.isEmpty()) {
			for (int i = 0; i < mUpFunction.length; i++) {
				fragmentListUp.add(new BaseFragment());
			}
		}
		if (fragmentListDown.isEmpty()) {
			for (int i = 0; i < mDownFunction.length; i++) {
				fragmentListDown.add(new BaseFragment());
			}
		}
		layout = new ComprehensiveView(activity, true);
		if (CommonUtility.isLayoutResponseDebug(activity))
			CommonUtility.showLayoutResponseTime(TAG, layout);
		layout.setTopQuotePriceHeightRatio(TOP_QUOTE_PRICE_RATIO);
		layout.setTabHeight(TAB_HEIGHT);
		// Returning true consumes touches that reach the container itself, so they do not fall
		// through to views beneath it.
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// >>>>> 股票明細UP
		viewPagerUp = layout.getViewPagerUp();
		// The child fragment manager nests the page fragments inside this fragment and is the
		// manager used for all later page lookups.
		viewPagerAdapterUp = new ViewPagerAdapterUp(getChildFragmentManager());
		
		upWrappedAdapter = new InfinitePagerAdapter(activity, viewPagerAdapterUp, mUpPageCount);
		upWrappedAdapter.setTabName(mUpSimpleFunction);
		viewPagerUp.setAdapter(upWrappedAdapter);

		SharePreferenceManager spm = new SharePreferenceManager(activity);
		spm.loadPreference();
		// Default page is 1. AppInfo gets the index modulo the page count, then an index past the
		// end is clamped to the last page, e.g. a stored 5 with 3 functions gives position 2.
		mPagePositionUp = spm.getInt("StockDetailFrameUpCurrentPage", 1);
		AppInfo.info.putInt(
				AppInfoKey.COMPOSITE_UP_PAGE, mPagePositionUp % mUpPageCount);
		if (mPagePositionUp > (mUpFunction.length - 1)) {
			mPagePositionUp = mUpFunction.length - 1;
		}
		// <<<<< 股票明細UP

		// >>>>> 股票明細DOWN
		viewPagerDown = layout.getViewPagerDown();

		viewPagerAdapterDown = new ViewPagerAdapterDown(getChildFragmentManager());
		
		downWrappedAdapter = new InfinitePagerAdapter(activity, viewPagerAdapterDown, mDownPageCount);
		downWrappedAdapter.setTabName(mDownSimpleFunction);
		viewPagerDown.setAdapter(downWrappedAdapter);

		mPagePositionDown = spm.getInt("StockDetailFrameDownCurrentPage", 1);
		AppInfo.info.putInt(
				AppInfoKey.COMPOSITE_DOWN_PAGE, mPagePositionDown % mDownPageCount);
		if (mPagePositionDown > (mDownFunction.length - 1)) {
			mPagePositionDown = mDownFunction.length - 1;
		}
		// <<<<< 股票明細DOWN

		viewUpDot = (LinearLayout) layout
				.findViewById(R.id.comprehensive_view_dot_up);
		// The dot indicators are hidden; the tab layouts below are the page indicators.
		viewUpDot.setVisibility(View.INVISIBLE);

		slidingUpTabLayout = (DratetoTabLayout) layout.findViewById(R.id.slidingUpTabLayout);
		slidingUpTabLayout.setVisibility(View.VISIBLE);
		// setTabsFromPagerAdapter creates one tab per adapter title supplied through setTabName.
		slidingUpTabLayout.setTabsFromPagerAdapter(upWrappedAdapter);

		viewDownDot = (LinearLayout) layout
				.findViewById(R.id.comprehensive_view_dot_down);
		viewDownDot.setVisibility(View.INVISIBLE);

		slidingDownTabLayout = (DratetoTabLayout) layout.findViewById(R.id.slidingDownTabLayout);
		slidingDownTabLayout.setVisibility(View.VISIBLE);
		slidingDownTabLayout.setTabsFromPagerAdapter(downWrappedAdapter);
		// Handles window changes made on the layout itself: records the before and after states,
		// stores the new state in AppInfo and preferences, then notifies WINDOW_CHANGE observers
		// with that bundle.
		layout.setOnWindowChangeListener(new ComprehensiveView.OnWindowChange() {

			@Override
			public void onChange(int beforeWindowState, int afterWindowStatus) {
				Bundle bundle = new Bundle();
				bundle.putInt("BEFORE_STATUS",
						beforeWindowState);
				mWindowState = afterWindowStatus;
				bundle.putInt("AFTER_STATUS",
						afterWindowStatus);
				AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS,
						mWindowState);

				// save
				SharePreferenceManager spm = new SharePreferenceManager(activity);
				spm.loadPreference();
				spm.putInt("StockDetailFrameWindowStatus",
						mWindowState);

				AppInfo.observer.notifyObserver(
						EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
			}
		});

		mTextStockID = (TextView) layout.findViewWithTag("TextStockID");
		// Text size is 12 scaled to the screen width by UICalculator and applied in pixels.
		mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));

		mTextStockTime = (TextView) layout.findViewWithTag("TextStockTime");
		mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));

		setCodeAndTime();

		// Extends the tab layout's page listener so the indicator tracks the pager. onPageSelected
		// does not call super, so tab selection is done explicitly in both refresh blocks.
		pageUpListener = new TabLayout.TabLayoutOnPageChangeListener(slidingUpTabLayout) {

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
				scrollStateUp = state;
				// Runs after a selection made during a drag once the pager settles. When paging is
				// enabled, the current page's fragment (position modulo count) gets the current
				// stock, refreshes, and is notified with BehaviorUtility.requestCode.
				if (state == ViewPager.SCROLL_STATE_IDLE&&isPageChangeUp) {
					isPageChangeUp=false;
					if (isPageEnable) {
						BaseFragment fragment = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), mPagePositionUp % mUpPageCount);
						if (fragment != null) {
							fragment.setSTKItem(stkItemList
									.get(itemPosition));
							fragment.refreshData();
							fragment.onActivityResult(
									BehaviorUtility.requestCode, 0, null);
						}
					}

					// A tab is selected only when the remembered tab differs from the page, so the
					// tab-to-pager listener does not move the pager again.
					if (upTab == null
							|| upTab.getPosition() != mPagePositionUp) {
						slidingUpTabLayout.getTabAt(mPagePositionUp).select();
					}
					// Redraws the selected up tab icon: shrink while the state is 0 (up only),
					// expand otherwise, at a width-scaled size of 15 with the highlight drawable.
					slidingUpTabLayout.refreshTab(
							mPagePositionUp,
							mWindowState == 0 ? drawableShrink
									: drawableExpand,
							(int) UICalculator.getRatioWidth(activity, 15),
							(int) UICalculator.getRatioWidth(activity, 15),
							mWindowState == 0,
							drawableHighLight);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				isPageChangeUp = true;
				mPagePositionUp = position;
				// save PagePosition
				SharePreferenceManager spm = new SharePreferenceManager(activity);
				spm.loadPreference();
				spm.putInt("StockDetailFrameUpCurrentPage", mPagePositionUp % mUpPageCount);
				AppInfo.info.putInt(AppInfoKey.COMPOSITE_UP_PAGE,
						mPagePositionUp % mUpPageCount);

				if (scrollStateUp == ViewPager.SCROLL_STATE_IDLE) {
					isPageChangeUp = false;
					if (isPageEnable) {
						BaseFragment fragment = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), mPagePositionUp % mUpPageCount);
						if (fragment != null) {
							fragment.setSTKItem(stkItemList.get(itemPosition));
							fragment.refreshData();
							fragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
						}
					}

					if (upTab == null
							|| upTab.getPosition() != mPagePositionUp) {
						slidingUpTabLayout.getTabAt(mPagePositionUp).select();
					}
					slidingUpTabLayout.refreshTab(
							mPagePositionUp,
							mWindowState == 0 ? drawableShrink
									: drawableExpand,
							(int) UICalculator.getRatioWidth(activity, 15),
							(int) UICalculator.getRatioWidth(activity, 15),
							mWindowState == 0,
							drawableHighLight);
				}
			}
		};
		// Selecting the stored tab before the tab listener is attached only moves the indicator;
		// the pager is positioned in onResume.
		slidingUpTabLayout.getTabAt(mPagePositionUp).select();
		// Selecting a tab remembers it and moves the up pager. Reselecting the current tab sends
		// NOTIFICATION_WINDOW_CHANGE with "FRAME_UP " to updateChange to toggle expansion; that
		// trailing space has to match the comparisons in updateChange and the Handler.
		tabUpListener=new TabLayout.ViewPagerOnTabSelectedListener(viewPagerUp){
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				super.onTabReselected(tab);
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", "FRAME_UP "); // 增加一個空白鍵
				updateChange(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				upTab = tab;
				viewPagerUp.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				super.onTabUnselected(tab);
			}
		};
		slidingUpTabLayout.setOnTabSelectedListener(tabUpListener);
		
		// Same as the up listener for the down pager, except the tab icon shows shrink when the
		// state is 1 (down only).
		pageDownListener = new TabLayout.TabLayoutOnPageChangeListener(slidingDownTabLayout) {

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
				scrollStateDown = state;
				if (state == ViewPager.SCROLL_STATE_IDLE && isPageChangeDown) {
					isPageChangeDown=false;
					if (isPageEnable) {
						BaseFragment fragment = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), mPagePositionDown % mDownPageCount);
						if (fragment != null) {
							fragment.setSTKItem(stkItemList
									.get(itemPosition));
							fragment.refreshData();
							fragment.onActivityResult(
									BehaviorUtility.requestCode, 0, null);
						}
					}

					if (downTab == null
							|| downTab.getPosition() != mPagePositionDown) {
						slidingDownTabLayout.getTabAt(mPagePositionDown).select();
					}
					slidingDownTabLayout.refreshTab(
							mPagePositionDown,
							mWindowState == 1 ? drawableShrink
									: drawableExpand,
							(int) UICalculator.getRatioWidth(activity, 15),
							(int) UICalculator.getRatioWidth(activity, 15),
							mWindowState == 1,
							drawableHighLight);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				isPageChangeDown=true;
				mPagePositionDown = position;
				// save PagePosition
				SharePreferenceManager spm = new SharePreferenceManager(activity);
				spm.loadPreference();

				spm.putInt("StockDetailFrameDownCurrentPage", mPagePositionDown % mDownPageCount);
				AppInfo.info.putInt(
						AppInfoKey.COMPOSITE_DOWN_PAGE,
						mPagePositionDown % mDownPageCount);

				if (scrollStateDown == ViewPager.SCROLL_STATE_IDLE) {
					if (isPageEnable) {
						BaseFragment fragment = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), mPagePositionDown % mDownPageCount);
						if (fragment != null) {
							fragment.setSTKItem(stkItemList.get(itemPosition));
							fragment.refreshData();
							fragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
						}
					}

					if (downTab == null
							|| downTab.getPosition() != mPagePositionDown) {
						slidingDownTabLayout.getTabAt(mPagePositionDown).select();
					}
					slidingDownTabLayout.refreshTab(
							mPagePositionDown,
							mWindowState == 1 ? drawableShrink
									: drawableExpand,
							(int) UICalculator.getRatioWidth(activity, 15),
							(int) UICalculator.getRatioWidth(activity, 15),
							mWindowState == 1,
							drawableHighLight);
				}
			}
		};
		slidingDownTabLayout.getTabAt(mPagePositionDown).select();
		// Mirrors the up tab listener; reselecting sends "FRAME_DOWN " to updateChange.
		tabDownListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPagerDown) {

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				super.onTabReselected(tab);
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", "FRAME_DOWN "); // 增加一個空白鍵
				updateChange(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				downTab = tab;
				viewPagerDown.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				super.onTabUnselected(tab);
			}
		};
		slidingDownTabLayout.setOnTabSelectedListener(tabDownListener);
		// One-shot flag: it is cleared before use. In cloud mode the add-to-custom popup opens
		// only when addOsfToSecFinanceGroup returns true; otherwise it always opens.
		if(AppInfo.appWidgetShowAddCustomList) {
			AppInfo.appWidgetShowAddCustomList = false;
			STKItem data = stkItemList.get(itemPosition);
			boolean isShow = true;
			if(CustomStockUtilityV2.isWLSCloudMode(getActivity())) {
				isShow = CustomStockUtilityV2.addOsfToSecFinanceGroup(getActivity());
			}
			if(isShow) {
				DratetoPopwindow.getCommonAddCustom(activity, functionCallback, arguments, data, false);
			}
		}

		return layout;
	}

	@Override
	protected void changeUpPage(int idx) {
		// The up pager animates to the page; the down pager switches without animation.
		viewPagerUp.setCurrentItem(idx, true);
	}

	@Override
	protected void changeDownPage(int idx) {
		viewPagerDown.setCurrentItem(idx, false);
	}
	@Override
	protected void updateMenuPages(boolean up, boolean down) {
		if(up || down) {
			SharePreferenceManager spm = new SharePreferenceManager(activity);
			spm.loadPreference();
			Bundle bundle = new Bundle();
			if (up && down) {
				if (mWindowState != 2) {
					bundle.putInt("BEFORE_STATUS",
							mWindowState);
					mWindowState = 2;
					bundle.putInt("AFTER_STATUS",
							mWindowState);
					AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS,
							mWindowState);
					spm.putInt("StockDetailFrameWindowStatus", mWindowState);
					resetWindow();
					AppInfo.observer.notifyObserver(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
				}
			} else if (up && !down) {
				if (mWindowState != 0) {
					bundle.putInt("BEFORE_STATUS",
							mWindowState);
					mWindowState = 0;
					AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS,
							mWindowState);
					spm.putInt("StockDetailFrameWindowStatus", mWindowState);
					bundle.putInt("AFTER_STATUS",
							mWindowState);
					resetWindow();
					AppInfo.observer.notifyObserver(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
				}
			} else if (!up && down) {
				if (mWindowState != 1) {
					bundle.putInt("BEFORE_STATUS",
							mWindowState);
					mWindowState = 1;
					AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS,
							mWindowState);
					spm.putInt("StockDetailFrameWindowStatus", mWindowState);
					bundle.putInt("AFTER_STATUS",
							mWindowState);
					resetWindow();
					AppInfo.observer.notifyObserver(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
				}
			}
		}
	}
	/**
	 * Applies mWindowState to the layout, then redraws both tab icons so the pane shown alone
	 * shows shrink and the other shows expand.
	 */
	private void resetWindow() {
		layout.resetWindow(mWindowState);
		slidingUpTabLayout.refreshTab(
				mPagePositionUp,
				mWindowState == 0 ? drawableShrink
						: drawableExpand,
				(int) UICalculator.getRatioWidth(activity, 15),
				(int) UICalculator.getRatioWidth(activity, 15),
				mWindowState == 0,
				drawableHighLight);
		slidingDownTabLayout.refreshTab(
				mPagePositionDown,
				mWindowState == 1 ? drawableShrink
						: drawableExpand,
				(int) UICalculator.getRatioWidth(activity, 15),
				(int) UICalculator.getRatioWidth(activity, 15),
				mWindowState == 1,
				drawableHighLight);
	}

	@Override
	public void onDestroyView() {
		// isExit is set before anything else so a reply still in flight stops early, and pending
		// Handler messages are dropped so none reach views that no longer exist.
		isExit = true;
		super.onDestroyView();
		upTab = null;
		downTab = null;
		handler.removeCallbacksAndMessages(null);
		functionCallback.switchDelayHint(false);
		AppInfo.observer.removeObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
		AppInfo.observer.removeObserver(this,
				EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
		AppInfo.observer.removeObserver(this,
				EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
		NetworkManager.getInstance().removeObserver(push);

		// removeAllObserver clears every NetworkManager observer, not just this fragment's push
		// observer.
		NetworkManager.getInstance().removeAllObserver();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing these shared keys lets the next detail screen start again from window state 2
		// and the stored or default pages.
		AppInfo.info.remove(AppInfoKey.WINDOWS_STATUS);
		AppInfo.info.remove(AppInfoKey.WINDOWS_HEIGHT);
		AppInfo.info
				.remove(AppInfoKey.COMPOSITE_ITEM_TABLE);
		AppInfo.info.remove(AppInfoKey.COMPOSITE_UP_PAGE);
		AppInfo.info.remove(AppInfoKey.COMPOSITE_DOWN_PAGE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Video playback is turned off while paused and on again in onResume.
		VideoUtility.getInstance().VideoOnResume(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		VideoUtility.getInstance().VideoOnResume(true);

		// A function code returned by another activity selects the up page with that code. The
		// window state becomes 0 for "RTDiagram" and 2 for any other code, and the change is
		// posted to the Handler so it applies after this method. Whether or not a page matched,
		// the code is cleared and a query is sent.
		if (lastFunctionCode != null) {
			boolean isFound = false;
			int i;
			for (i = 0; i < mUpFunction.length; i++) {
				if (mUpFunction[i].equals(lastFunctionCode)) {
					isFound = true;
					break;
				}
			}

			if (isFound) {
				mPagePositionUp = i;
				Bundle bundle = new Bundle();
				bundle.putInt(
						"BEFORE_STATUS",
						mWindowState);
				mWindowState = (mUpFunction[i].equals("RTDiagram")) ? 0
						: 2;
				bundle.putInt(
						"AFTER_STATUS",
						mWindowState);
				AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS,
						mWindowState);

				// save
				SharePreferenceManager spm = new SharePreferenceManager(activity);
				spm.loadPreference();
				spm.putInt("StockDetailFrameWindowStatus", mWindowState);

				if (!bundle.isEmpty()) {
					Message msg = new Message();
					msg.what = HANDLER_WINDOW_CHANGE;
					msg.obj = bundle;
					handler.sendMessage(msg);
				}
			}
			lastFunctionCode = null;
			query();
		}
		// The tab listener is detached while the tab is synced to the pager, so select() does not
		// call setCurrentItem a second time, and reattached afterwards.
		slidingUpTabLayout.setOnTabSelectedListener(null);
		viewPagerUp.setCurrentItem(mPagePositionUp, false);
		slidingUpTabLayout.getTabAt(mPagePositionUp).select();
		slidingUpTabLayout.setScrollPosition(mPagePositionUp, 0f, true);
		slidingUpTabLayout.refreshTab(
				mPagePositionUp,
				mWindowState == 0 ? drawableShrink
						: drawableExpand,
				(int) UICalculator.getRatioWidth(activity, 15),
				(int) UICalculator.getRatioWidth(activity, 15),
				mWindowState == 0,
				drawableHighLight);
		slidingUpTabLayout.setOnTabSelectedListener(tabUpListener);

		if (mPagePositionDown > (mDownFunction.length - 1)) {
			mPagePositionDown = mDownFunction.length - 1;
		}
		slidingDownTabLayout.setOnTabSelectedListener(null);
		viewPagerDown.setCurrentItem(mPagePositionDown, false);
		slidingDownTabLayout.getTabAt(mPagePositionDown).select();
		slidingDownTabLayout.setScrollPosition(mPagePositionDown,0f,true);
		slidingDownTabLayout.refreshTab(
				mPagePositionDown,
				mWindowState == 1 ? drawableShrink
						: drawableExpand,
				(int) UICalculator.getRatioWidth(activity, 15),
				(int) UICalculator.getRatioWidth(activity, 15),
				mWindowState == 1,
				drawableHighLight);
		slidingDownTabLayout.setOnTabSelectedListener(tabDownListener);
		
		// On the first resume these page listeners do not exist yet while the pagers are
		// positioned above, so that positioning triggers no page refresh.
		viewPagerUp.setOnPageChangeListener(pageUpListener);
		viewPagerDown.setOnPageChangeListener(pageDownListener);

		// The shown fragment of each pager is told the screen resumed, using
		// BehaviorUtility.requestCode.
		Fragment upFragment = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), mPagePositionUp % mUpPageCount);

		if (upFragment != null) {
			upFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
		}
		Fragment downFragment = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(),
				mPagePositionDown % mDownPageCount);
		if (downFragment != null) {
			downFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
		}
		
		if(TradeImpl.accInfo.getTendyInfo()) {
			this.initTendyView();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the fragment is recreated.
		outState.putStringArray("UpFunction", mUpFunction);
		outState.putStringArray("DownFunction", mDownFunction);
	}

	@Override
	protected void onStockChange(STKItem data) {
		NetworkManager.getInstance().removeObserver(push);
		PublishTelegram.getInstance().deregister("P");

		if (!AppInfo.info
				.getBoolean(AppInfoKey.IS_FULL_BACK)) {
			functionCallback.switchDelayHint(CommonInfo.isDelayItem(stkItemList
					.get(itemPosition)));
			setCodeAndTime();

			STKItem item = stkItemList.get(itemPosition);

			mQuotePrice.setSTKItem(item);

			// Iterates slot indices but asks the adapter for the live fragment at each index;
			// pages not created yet return null and are skipped.
			for (int i = 0; i < fragmentListUp.size(); i++) {
				BaseFragment fragment = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), i % mUpPageCount);
				if (fragment != null) {
					if (DEBUG) {
						Log.d(TAG, "fragmentListUp=" + fragment.getClass().getSimpleName());
					}
					fragment.setSTKItem(item);
				}
			}

			for (int i = 0; i < fragmentListDown.size(); i++) {
				BaseFragment fragment = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), i % mDownPageCount);
				if (fragment != null) {
					if (DEBUG) {
						Log.d(TAG, "fragmentListDown=" + fragment.getClass().getSimpleName());
					}
					fragment.setSTKItem(item);
				}
			}
			mQuotePrice.refreshData();

			//keep last tab position
			mUpFunction = Utility.getCode(activity, item, "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
			// The current page is kept across the rebuild when it still exists, otherwise clamped
			// to the last, e.g. index 4 with 3 functions becomes 2.
			int currentUpItem = viewPagerUp.getCurrentItem();
			if (currentUpItem > (mUpFunction.length - 1)) {
				currentUpItem = mUpFunction.length - 1;
			}
			mUpPageCount = mUpFunction.length;
			mUpSimpleFunction = new String[mUpPageCount];
			for (int i = 0; i < mUpPageCount; i++) {
				mUpSimpleFunction[i] = "Simple_" + mUpFunction[i];
			}
			// Rebuild order: new count and titles, clear() removes old page fragments and refills
			// placeholders, notifyDataSetChanged makes the pager re-create every page because
			// getItemPosition returns POSITION_NONE, and tabs are rebuilt with the tab listener
			// detached so the setup selection does not drive the pager.
			upWrappedAdapter.setCount(mUpPageCount);
			upWrappedAdapter.setTabName(mUpSimpleFunction);
			viewPagerAdapterUp.clear();
			upWrappedAdapter.notifyDataSetChanged();
			slidingUpTabLayout.setOnTabSelectedListener(null);
			upTab=null;
			viewPagerUp.setCurrentItem(currentUpItem);
			slidingUpTabLayout.setTabsFromPagerAdapter(upWrappedAdapter);
			slidingUpTabLayout.getTabAt(currentUpItem).select();
			slidingUpTabLayout.setScrollPosition(currentUpItem, 0f, true);
			slidingUpTabLayout.setOnTabSelectedListener(tabUpListener);
			slidingUpTabLayout.refreshTab(
					currentUpItem,
					mWindowState == 0 ? drawableShrink : drawableExpand,
					(int) UICalculator.getRatioWidth(activity, 15),
					(int) UICalculator.getRatioWidth(activity, 15),
					mWindowState == 0,
					drawableHighLight);
			Fragment upFragment = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), currentUpItem % mUpPageCount);
			if (upFragment != null) {
				upFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
			}

			mDownFunction = Utility.getCode(activity, item, "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
			int currentDownItem = viewPagerDown.getCurrentItem();
			if (currentDownItem > (mDownFunction.length - 1)) {
				currentDownItem = mDownFunction.length - 1;
			}
			mDownPageCount = mDownFunction.length;
			mDownSimpleFunction = new String[mDownPageCount];
			for (int i = 0; i < mDownPageCount; i++) {
				mDownSimpleFunction[i] = "Simple_" + mDownFunction[i];
			}
			downWrappedAdapter.setCount(mDownPageCount);
			downWrappedAdapter.setTabName(mDownSimpleFunction);
			// Same rebuild for the down pager; clear() sizes its placeholders from the
			// mDownFunction just recomputed.
			viewPagerAdapterDown.clear();
			downWrappedAdapter.notifyDataSetChanged();
			viewPagerDown.setCurrentItem(currentDownItem);
			slidingDownTabLayout.setOnTabSelectedListener(null);
			downTab=null;
			viewPagerDown.setCurrentItem(currentDownItem);
			slidingDownTabLayout.setTabsFromPagerAdapter(downWrappedAdapter);
			slidingDownTabLayout.getTabAt(currentDownItem).select();
			slidingDownTabLayout.setScrollPosition(currentDownItem, 0f, true);
			slidingDownTabLayout.setOnTabSelectedListener(tabDownListener);
			slidingDownTabLayout.refreshTab(
					currentDownItem,
					mWindowState == 1 ? drawableShrink : drawableExpand,
					(int) UICalculator.getRatioWidth(activity, 15),
					(int) UICalculator.getRatioWidth(activity, 15),
					mWindowState == 1,
					drawableHighLight);
			Fragment downFragment = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), currentDownItem % mDownPageCount);
			if (downFragment != null) {
				downFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
			}

			query();
		} else {
			AppInfo.observer.notifyObserver(EnumSet.ObserverType.STOCK_CHANGE, null, null);
		}
	}

	@Override
	public void updateChange(EnumSet.ObserverType type, Bundle data, Bundle extra) {
		if (type == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE) {
			String frame = data.getString("FRAME");
			if (frame == null)
				return;
			Bundle bundle = new Bundle();
			// Toggle rules: from 2, "FRAME_UP " gives 0 and any other frame gives 1; from 0,
			// "FRAME_UP " gives 2; from 1, "FRAME_DOWN " gives 2. Any other combination leaves the
			// state and an empty bundle, so no message is sent, though the unchanged state is
			// still stored and saved.
			if (mWindowState == 2) {
				bundle.putInt("BEFORE_STATUS", mWindowState);
				mWindowState = frame.equals("FRAME_UP ") ? 0 : 1;
				bundle.putInt("AFTER_STATUS", mWindowState);
			} else if (mWindowState == 0 && frame.equals("FRAME_UP ")) {
				bundle.putInt("BEFORE_STATUS", mWindowState);
				mWindowState = 2;
				bundle.putInt("AFTER_STATUS", 2);
			} else if (mWindowState == 1 && frame.equals("FRAME_DOWN ")) {
				bundle.putInt("BEFORE_STATUS", mWindowState);
				mWindowState = 2;
				bundle.putInt("AFTER_STATUS", 2);
			}
			AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, mWindowState);

			// save
			SharePreferenceManager spm = new SharePreferenceManager(activity);
			spm.loadPreference();
			spm.putInt("StockDetailFrameWindowStatus", mWindowState);

			if (!bundle.isEmpty()) {
				Message msg = new Message();
				msg.what = HANDLER_WINDOW_CHANGE;
				msg.obj = bundle;
				handler.sendMessage(msg);
			}
		} else if (type == EnumSet.ObserverType.STOCK_CHANGE) {
			// The old code is read before the list is reloaded so the push deregistration targets
			// the stock being left.
			String code = stkItemList.get(itemPosition).code;
			Bundle compositeData = Utility.getCompositeData();
			stkItemList = compositeData.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
			compositeItemTable = compositeData.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
			itemPosition = compositeData.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
			NetworkManager.getInstance().removeObserver(push);
			PublishTelegram publish = PublishTelegram.getInstance();
			publish.deregister(publish.getServerName(code, false));

			// HANDLER_STOCK_CHANGE hands the new item to the views and queries it; the extra
			// bundle travels as the message data.
			Message msg = new Message();
			msg.what = HANDLER_STOCK_CHANGE;
			msg.setData(extra);
			handler.sendMessage(msg);
			handler.sendEmptyMessage(HANDLER_RIGHT_MENU_REFRESH);

			// Only the down tabs are rebuilt here; the up tabs keep their function list until
			// another rebuild path runs.
			STKItem item = stkItemList.get(itemPosition);
			mDownFunction = Utility.getCode(activity, item, "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
			int currentDownItem = viewPagerDown.getCurrentItem();
			if (currentDownItem > (mDownFunction.length - 1)) {
				currentDownItem = mDownFunction.length - 1;
			}
			mDownPageCount = mDownFunction.length;
			mDownSimpleFunction = new String[mDownPageCount];
			for (int i = 0; i < mDownPageCount; i++) {
				mDownSimpleFunction[i] = "Simple_" + mDownFunction[i];
			}
			downWrappedAdapter.setCount(mDownPageCount);
			downWrappedAdapter.setTabName(mDownSimpleFunction);
			viewPagerAdapterDown.clear();
			downWrappedAdapter.notifyDataSetChanged();
			slidingDownTabLayout.setOnTabSelectedListener(null);
			downTab=null;
			viewPagerDown.setCurrentItem(currentDownItem);
			slidingDownTabLayout.setTabsFromPagerAdapter(downWrappedAdapter);
			slidingDownTabLayout.getTabAt(currentDownItem).select();
			slidingDownTabLayout.setOnTabSelectedListener(tabDownListener);
			slidingDownTabLayout.refreshTab(currentDownItem,
					mWindowState == 1 ? drawableShrink : drawableExpand,
					(int) UICalculator.getRatioWidth(activity, 15),
					(int) UICalculator.getRatioWidth(activity, 15),
					mWindowState == 1,
					drawableHighLight);
			Fragment downFragment = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), mPagePositionDown % mDownPageCount);
			if (downFragment != null) {
				downFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
			}
		} else if (type == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
			// A request without a FRAME value is ignored; others go to
			// HANDLER_ENABLE_VIEW_PAGER_SCROLL.
			if (data.getString("FRAME") == null)
				return;
			Message msg = new Message();
			msg.what = HANDLER_ENABLE_VIEW_PAGER_SCROLL;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Formats the time as month/day hour:minute:second with "--" for each null part, e.g. month
	 * "3", day "7" and the rest null gives "3/7 --:--:--". Any exception, such as an index past
	 * the list end, shows "-" and an all-dash time.
	 */
	private void setCodeAndTime() {
		try {
			mTextStockID.setText(stkItemList.get(itemPosition).code);
			STKItem item = stkItemList.get(itemPosition);
			mTextStockTime.setText(String.format("%s/%s %s:%s:%s", item.month == null ? "--" : item.month, item.day == null ? "--" : item.day,
					item.hour == null ? "--" : item.hour, item.minute == null ? "--" : item.minute, item.second == null ? "--" : item.second));
		} catch (Exception e) {
			mTextStockID.setText("-");
			mTextStockTime.setText("--/-- --:--:--");
		}
	}

	/**
	 * Sends one full-quote telegram for the current code to the query server (getServerName with
	 * true) and shows a progress dialog. The isQuery guard drops calls while a request is pending;
	 * a negative send result clears the guard, shows the error text and hides the dialog.
	 */
	private void query() {
		if (DEBUG) {
			Log.d(TAG, "query isQuery=" + isQuery);
		}
		if (isQuery)
			return;
		isQuery = true;

		STKItem item = stkItemList.get(itemPosition);
		String telegram;
		FunctionTelegram functionTelegram = FunctionTelegram.getInstance();
		telegram = functionTelegram.getSTKFull(item.code);

		functionCallback.showProgressDialog();
		PublishTelegram publish = PublishTelegram.getInstance();
		String serverName = publish.getServerName(item.code, true);
		int result = publish.send(serverName, telegram, new ICallback() {

			@Override
			public void callback(TelegramData data) {
				if (DEBUG) {
					Log.d(TAG, "query isExit=" + isExit);
				}
				// The guard is cleared and page refresh enabled before any early return, so later
				// page changes refresh even when this reply is dropped.
				isQuery = false;
				isPageEnable = true;
				if (isExit) {
					functionCallback.dismissProgressDialog();
					return;
				}
				// A reply for a stock that is no longer shown is dropped.
				if (!item.code.equals(stkItemList.get(itemPosition).code)) {
					return;
				}
				// Success requires both reply codes to be 0. The first parsed item is merged into
				// the list entry that compositeItemTable maps its code to, and that entry is
				// stored back.
				if (data.gatewayCode == 0
						&& data.peterCode == 0) {
					STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
							CommonUtility.copyByteArray(data.content)).list.get(0);
					final STKItem updatedItem = stkItemList
							.get(compositeItemTable
									.getInt(item.code));
					STKItemUtility.updateItem(updatedItem, item);
					stkItemList.set(compositeItemTable
							.getInt(updatedItem.code), updatedItem);

					final Bundle bundle = new Bundle();
					bundle.putBoolean("IsStockDetailFrame", true);

					activity.runOnUiThread(new Runnable() {
						public void run() {
							// The title shows the code when the name is missing, when the market
							// type is missing, or when it is "11", "12" or "13"; otherwise it
							// shows the name.
							if (updatedItem.name == null) {
								actionBarView.setTextName(updatedItem.code);
							} else {
								if (updatedItem.marketType != null) {
									if (updatedItem.marketType.equals("11")
											|| updatedItem.marketType
											.equals("12")
											|| updatedItem.marketType
											.equals("13")) {
										actionBarView.setTextName(updatedItem.code);
									} else {
										actionBarView.setTextName(updatedItem.name);
									}
								} else {
									actionBarView.setTextName(updatedItem.code);
								}
							}

							setCodeAndTime();

							// update DetailQuoteFrame
							if (isNeedReloadTab) {
								isNeedReloadTab = false;
								// The current up and down indices ride in arg1 and arg2 of a
								// HANDLER_SCROLL_TAB message sent 500 ms later, which scrolls both
								// tab strips to them after the rebuilt tabs are laid out.
								Message msg = handler.obtainMessage();

								mUpFunction = Utility.getCode(activity, updatedItem, "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
								int currentUpItem = viewPagerUp.getCurrentItem();
								if (currentUpItem > (mUpFunction.length - 1)) {
									currentUpItem = mUpFunction.length - 1;
								}
								mUpPageCount = mUpFunction.length;
								mUpSimpleFunction = new String[mUpPageCount];
								for (int i = 0; i < mUpPageCount; i++) {
									mUpSimpleFunction[i] = "Simple_" + mUpFunction[i];
								}
								upWrappedAdapter.setCount(mUpPageCount);
								upWrappedAdapter.setTabName(mUpSimpleFunction);
								viewPagerAdapterUp.clear();
								upWrappedAdapter.notifyDataSetChanged();
								slidingUpTabLayout.setOnTabSelectedListener(null);
								upTab=null;
								viewPagerUp.setCurrentItem(currentUpItem);
								slidingUpTabLayout.setTabsFromPagerAdapter(upWrappedAdapter);
								slidingUpTabLayout.getTabAt(currentUpItem).select();
								slidingUpTabLayout.setOnTabSelectedListener(tabUpListener);
								slidingUpTabLayout.refreshTab(currentUpItem,
										mWindowState == 0 ? drawableShrink : drawableExpand,
										(int) UICalculator.getRatioWidth(activity, 15),
										(int) UICalculator.getRatioWidth(activity, 15),
										mWindowState == 0,
										drawableHighLight);
								msg.arg1 = currentUpItem;
								Fragment fragment = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), mPagePositionUp % mUpPageCount);
								if (fragment != null) {
									fragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
								}

								mDownFunction = Utility.getCode(activity, updatedItem, "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
								int currentDownItem = viewPagerDown.getCurrentItem();
								if (currentDownItem > (mDownFunction.length - 1)) {
									currentDownItem = mDownFunction.length - 1;
								}
								mDownPageCount = mDownFunction.length;
								mDownSimpleFunction = new String[mDownPageCount];
								for (int i = 0; i < mDownPageCount; i++) {
									mDownSimpleFunction[i] = "Simple_" + mDownFunction[i];
								}
								downWrappedAdapter.setCount(mDownPageCount);
								downWrappedAdapter.setTabName(mDownSimpleFunction);
								viewPagerAdapterDown.clear();
								downWrappedAdapter.notifyDataSetChanged();
								slidingDownTabLayout.setOnTabSelectedListener(null);
								downTab=null;
								viewPagerDown.setCurrentItem(currentDownItem);
								slidingDownTabLayout.setTabsFromPagerAdapter(downWrappedAdapter);
								slidingDownTabLayout.getTabAt(currentDownItem).select();
								slidingDownTabLayout.setOnTabSelectedListener(tabDownListener);
								slidingDownTabLayout.refreshTab(currentDownItem,
										mWindowState == 1 ? drawableShrink : drawableExpand,
										(int) UICalculator.getRatioWidth(activity, 15),
										(int) UICalculator.getRatioWidth(activity, 15),
										mWindowState == 1,
										drawableHighLight);
								msg.arg2 = currentDownItem;

								msg.what = HANDLER_SCROLL_TAB;
								handler.sendMessageDelayed(msg, 500);

								fragment = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), mPagePositionDown % mDownPageCount);
								if (fragment != null) {
									fragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
								}
							}
							// After any tab rebuild, the quote fragment and the shown page of each
							// pager get the merged item and refresh.
							mQuotePrice.setSTKItem(updatedItem);
							mQuotePrice.refreshData();

							BaseFragment fragment = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), mPagePositionUp % mUpPageCount);
							if (fragment != null) {
								fragment.setSTKItem(updatedItem);
								fragment.refreshData();
								fragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
							}
							fragment = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), mPagePositionDown % mDownPageCount);
							if (fragment != null) {
								fragment.setSTKItem(updatedItem);
								fragment.refreshData();
								fragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
							}

							refreshRightMenu();
							if (DEBUG) {
								Log.d(TAG, "up window="
										+ fragmentListUp.get(
										mPagePositionUp
												% mUpPageCount)
										.getClass().getSimpleName()
										+ "=down window="
										+ fragmentListDown
										.get(mPagePositionDown
												% mDownPageCount)
										.getClass().getSimpleName());
							}
						}
					});

					// The push observer is added only if absent, then the code is registered on
					// the push server (getServerName with false) so updates arrive through push.
					if (!NetworkManager.getInstance().hasObserver(push)) {
						NetworkManager.getInstance().addObserver(push);
					}

					PublishTelegram publish = PublishTelegram.getInstance();
					publish.register(
							publish.getServerName(updatedItem.code, false), updatedItem.code);
				} else {
					// A failed reply shows the server's message in a dialog, posted to the
					// Handler.
					Message msg = new Message();
					msg.what = HANDLER_DIALOG;
					msg.obj = data.message;
					handler.sendMessage(msg);
				}
				functionCallback.dismissProgressDialog();
				// Sent after every reply that passes the checks above; the Handler clicks the
				// technique diagram entry only when keepRightMenuOpen is set.
				handler.sendEmptyMessageDelayed(HANDLER_JUMP_TO_TECHDIAGRAM, 0);
			}

			@Override
			public void callbackTimeout() {
				// A timeout clears the guard and enables page refresh, the same as a reply, then
				// shows the timeout message from messageProperties.
				isQuery = false;
				isPageEnable = true;
				ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionCallback.dismissProgressDialog();
			}

		});
		if (result < 0) {
			isQuery = false;
			ToastUtility.showMessage(activity, getErrorMessage(result));
			functionCallback.dismissProgressDialog();
		}

	}

	/**
	 * Adds the Nested flag and the current item to the given bundle and returns that same bundle.
	 */
	private Bundle setConfig(Bundle bundle) {
		bundle.putBoolean("Nested", true);
		bundle.putParcelable("stkItem", stkItemList.get(itemPosition));
		return bundle;
	}

	private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {

		// Parses the pushed item and ignores it when the list is null or its code is not the stock
		// shown. Otherwise it merges the update into the stored entry and posts a copy of the
		// merged item under "Original" and the raw update under "Update"; the copy keeps the
		// posted values fixed if later pushes change the stored entry.
		@Override
		public void pushAlarm(String id, String type, byte[] data) {
			STKItem update = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(data)).list.get(0);
			ArrayList<STKItem> tempList = stkItemList;
			if (tempList == null)
				return;
			if (!tempList.get(itemPosition).code.equals(update.code)) {
				return;
			}
			STKItem original = stkItemList.get(compositeItemTable.getInt(update.code));

			STKItemUtility.updateItem(original, update);
			stkItemList.set(compositeItemTable.getInt(update.code),
					original);

			// getInt with -1 as default means a code missing from the table never posts a message.
			if (compositeItemTable.getInt(update.code, -1) == itemPosition) {
				STKItem item = new STKItem();
				STKItemUtility.copyItem(item, stkItemList
						.get(itemPosition));
				Message msg = new Message();
				msg.what = HANDLER_PUSH_DATA;
				Bundle bundle = new Bundle();
				bundle.putParcelable("Original", item);
				bundle.putParcelable("Update", update);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void pushMessage(String id, String message) {
		}
	};

	/**
	 * Runs on the looper of the thread that builds this fragment; the query callback and push
	 * observer post here instead of touching views directly.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_WINDOW_CHANGE: {
					// The window state was already updated by the sender; here the layout and tab
					// icons are redrawn and WINDOW_CHANGE observers get the
					// BEFORE_STATUS/AFTER_STATUS bundle.
					resetWindow();
					AppInfo.observer.notifyObserver(EnumSet.ObserverType.WINDOW_CHANGE, (Bundle) msg.obj, null);
					slidingUpTabLayout.refreshTab(viewPagerUp.getCurrentItem(),
							mWindowState == 0 ? drawableShrink : drawableExpand,
							(int) UICalculator.getRatioWidth(activity, 15),
							(int) UICalculator.getRatioWidth(activity, 15),
							mWindowState == 0, drawableHighLight);
					slidingDownTabLayout.refreshTab(viewPagerDown.getCurrentItem(),
							mWindowState == 1 ? drawableShrink : drawableExpand,
							(int) UICalculator.getRatioWidth(activity, 15),
							(int) UICalculator.getRatioWidth(activity, 15),
							mWindowState == 1, drawableHighLight);
					return true;
				}
				case HANDLER_SCROLL_TAB:
					slidingUpTabLayout.setScrollPosition(msg.arg1, 0f, true);
					slidingDownTabLayout.setScrollPosition(msg.arg2, 0f, true);
					slidingUpTabLayout.refreshTab(viewPagerUp.getCurrentItem(),
							mWindowState == 0 ? drawableShrink : drawableExpand,
							(int) UICalculator.getRatioWidth(activity, 15),
							(int) UICalculator.getRatioWidth(activity, 15),
							mWindowState == 0, drawableHighLight);
					slidingDownTabLayout.refreshTab(viewPagerDown.getCurrentItem(),
							mWindowState == 1 ? drawableShrink : drawableExpand,
							(int) UICalculator.getRatioWidth(activity, 15),
							(int) UICalculator.getRatioWidth(activity, 15),
							mWindowState == 1, drawableHighLight);
					return true;
				case HANDLER_ENABLE_VIEW_PAGER_SCROLL:
					Bundle pushBundle = (Bundle) msg.obj;
					// IsScroll defaults to true. A frame other than the two known values enables
					// paging on both pagers.
					if (pushBundle.getString("FRAME").equals("FRAME_UP ")) {
						viewPagerUp.setPagingEnabled(pushBundle.getBoolean("IsScroll", true));
					} else if (pushBundle.getString("FRAME").equals("FRAME_DOWN ")) {
						viewPagerDown.setPagingEnabled(pushBundle.getBoolean("IsScroll", true));
					} else {
						viewPagerUp.setPagingEnabled(true);
						viewPagerDown.setPagingEnabled(true);
					}

					return true;
				case HANDLER_RIGHT_MENU_REFRESH:
					return true;
				case HANDLER_DIALOG:
					DialogUtility.showSimpleAlertDialog(activity, (String) msg.obj).show();
					return true;
				case HANDLER_STOCK_CHANGE:
					// Applies a stock change that updateChange prepared: title, time, quote
					// fragment and every created page get the new item, then the guard is cleared
					// so the query for the new stock is sent even if one was pending.
					actionBarView.setTextName(stkItemList.get(itemPosition).name);

					setCodeAndTime();

					mQuotePrice.setSTKItem(stkItemList.get(itemPosition));

					for (int i = 0; i < fragmentListUp.size(); i++) {
						BaseFragment fragment = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), i % mUpPageCount);
						if (fragment != null) {
							if (DEBUG) {
								Log.d(TAG, "fragmentListUp=" + fragment.getClass().getSimpleName());
							}
							fragment.setSTKItem(stkItemList.get(itemPosition));
						}
					}

					for (int i = 0; i < fragmentListDown.size(); i++) {
						BaseFragment fragment = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), i % mDownPageCount);
						if (fragment != null) {
							if (DEBUG) {
								Log.d(TAG, "fragmentListDown=" + fragment.getClass().getSimpleName());
							}
							fragment.setSTKItem(stkItemList.get(itemPosition));
						}
					}

					mQuotePrice.refreshData();
					isQuery = false;
					isPageEnable = true;
					query();
					return true;
				case REFRESH_DATA_AND_SET_DATA:
					// Uses an STKItem carried in msg.obj to update the quote fragment and the
					// shown page of each pager.
					STKItem nowStockItem = (STKItem) msg.obj;
					mQuotePrice.setSTKItem(nowStockItem);
					mQuotePrice.refreshData();

					BaseFragment nowPositionFragenetUp = upWrappedAdapter.getCurrentUpFragment(getChildFragmentManager(), mPagePositionUp % mUpPageCount);
					if (nowPositionFragenetUp != null) {
						nowPositionFragenetUp.setSTKItem(nowStockItem);
						nowPositionFragenetUp.refreshData();
					}

					BaseFragment nowPositionFragenetDown = downWrappedAdapter.getCurrentDownFragment(getChildFragmentManager(), mPagePositionDown % mDownPageCount);
					if (nowPositionFragenetDown != null) {
						nowPositionFragenetDown.setSTKItem(nowStockItem);
						nowPositionFragenetDown.refreshData();
					}
					return true;
				case HANDLER_PUSH_DATA:
					// A list that is null or too short for itemPosition leaves the message
					// unhandled.
					if (stkItemList == null || stkItemList.size() <= itemPosition) {
						return false;
					}
					STKItem backItem = msg.getData().getParcelable("Original");
					STKItem nItem = msg.getData().getParcelable("Update");
					mQuotePrice.pushStock(backItem, nItem);
					// The push goes to the slot of each pager's current page, which holds a
					// placeholder BaseFragment until the adapter has created that page.
					fragmentListUp.get(mPagePositionUp % mUpPageCount).pushStock(backItem, nItem);
					fragmentListDown.get(mPagePositionDown % mDownPageCount).pushStock(backItem, nItem);

					try {
						// The time text is taken from the merged copy, with the same "--"
						// fallbacks as setCodeAndTime.
						mTextStockTime.setText(String.format("%s/%s %s:%s:%s", backItem.month == null ? "--" : backItem.month,
								backItem.day == null ? "--" : backItem.day,
								backItem.hour == null ? "--" : backItem.hour,
								backItem.minute == null ? "--" : backItem.minute,
								backItem.second == null ? "--" : backItem.second));
					} catch (Exception e) {
						mTextStockTime.setText("--/-- --:--:--");
					}

					return true;
				case HANDLER_JUMP_TO_TECHDIAGRAM:
					if (keepRightMenuOpen) {
						if (rightMenuListView.getAdapter() == null) {
							return true;
						}
						// Looks up the first menu entry whose code is "TechniqueDiagram" and
						// clicks it; ListView.getChildAt indexes rows currently laid out, so the
						// child passed in is the row at that index among visible rows.
						String[] code = ((AdapterRightMenu) rightMenuListView
								.getAdapter()).getCode();
						int position = -1;

						for (int i = 0; i < code.length; i++) {
							if (code[i].equals("TechniqueDiagram")) {
								position = i;
								break;
							}
						}

						if (position > -1) {
							rightMenuListView.performItemClick(
									rightMenuListView.getChildAt(position),
									position,
									rightMenuListView.getAdapter()
											.getItemId(position));
						}
					}
					return true;
				default:
					return false;
			}
		}
	});

	/**
	 * Creates the up page fragments from mUpFunction and records each in its slot of
	 * fragmentListUp. Returning POSITION_NONE from getItemPosition makes notifyDataSetChanged drop
	 * and re-create every page, which the tab rebuilds depend on.
	 */
	private class ViewPagerAdapterUp extends FragmentPagerAdapter {

		private FragmentManager fm;

		public ViewPagerAdapterUp(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		/**
		 * Removes every slot fragment, placeholders included, in a single transaction, then
		 * refills one placeholder per current up function, so mUpFunction has to be updated before
		 * this is called.
		 */
		public void clear() {
			if (null != fragmentListUp) {
				FragmentTransaction ftr = fm.beginTransaction();
				for (IFragmentEvent fragment : fragmentListUp) {
					ftr.remove(fragment.getFragment());
				}

				ftr.commitAllowingStateLoss();
				fragmentListUp.clear();
				for (int i = 0; i < mUpFunction.length; i++) {
					fragmentListUp.add(new BaseFragment());
				}
			}
		}

		@Override
		public int getCount() {
			return mUpPageCount;
		}

		@Override
		public Fragment getItem(int position) {
			// An index past the slot list gets a throwaway BaseFragment that is not recorded in
			// any slot.
			if ((position % mUpPageCount) > (fragmentListUp.size() - 1)) {
				return new BaseFragment();
			}
			BaseFragment fragment = getFragment(
					mUpFunction[position % mUpPageCount]);
			// Page arguments: Composite flag, the "FRAME_UP " frame name, the page index under
			// "PAGE " with a trailing space, the item list, the current index and IsFirst.
			Bundle bundle = new Bundle();
			bundle.putBoolean("Composite", true);
			bundle.putString("FRAME", "FRAME_UP "); // 增加一個空白鍵
			bundle.putInt("PAGE ", position % mUpPageCount);
			bundle.putSerializable("stkItem",
					stkItemList);
			bundle.putInt("currentPosition", itemPosition);
			bundle.putBoolean("IsFirst", true);
			fragment.setArguments(bundle);

			fragmentListUp.set(position % mUpPageCount, fragment);
			if (DEBUG) {
				Log.d(TAG, "up fragment1=" + fragment.getClass().getSimpleName());
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	/**
	 * Same as the up adapter for the down pager, except its page arguments carry no item list or
	 * current index.
	 */
	private class ViewPagerAdapterDown extends FragmentPagerAdapter {

		private FragmentManager fm;

		public ViewPagerAdapterDown(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public void clear() {
			if (null != fragmentListDown) {
				FragmentTransaction ftr = fm.beginTransaction();
				for (IFragmentEvent fragment : fragmentListDown) {
					ftr.remove(fragment.getFragment());
				}

				ftr.commitAllowingStateLoss();
				fragmentListDown.clear();
				for (int i = 0; i < mDownFunction.length; i++) {
					fragmentListDown.add(new BaseFragment());
				}
			}
		}

		@Override
		public int getCount() {
			return mDownPageCount;
		}

		@Override
		public Fragment getItem(int position) {
			if ((position % mDownPageCount) > (fragmentListDown.size() - 1)) {
				return new BaseFragment();
			}
			BaseFragment fragment = getFragment(mDownFunction[position
					% mDownPageCount]);
			Bundle bundle = new Bundle();
			bundle.putBoolean("Composite", true);
			bundle.putString("FRAME", "FRAME_DOWN "); // 增加一個空白鍵
			bundle.putInt("PAGE ", position
					% mDownPageCount);
			bundle.putBoolean("IsFirst", true);
			fragment.setArguments(bundle);

			fragmentListDown.set(position % mDownPageCount,
					fragment);
			if (DEBUG) {
				Log.d(TAG, "down fragment1=" + fragment.getClass().getSimpleName());
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
		
		
	}
}
