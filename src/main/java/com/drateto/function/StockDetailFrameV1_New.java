/*
 * Shows one stock's detail screen: a quote fragment on top and a tab strip of paged function
 * fragments chosen from the current entry of stkItemList. query() sends a full-item telegram,
 * merges the reply into stkItemList, refreshes the quote and visible page, then subscribes the
 * push observer and registers the code with the push server. Push alarms merge into the same list
 * and post old and new items through handler, which forwards them to the quote and the current
 * page. Observer notifications for stock, window and pager-scroll changes are also routed through
 * handler. The flags isQuery and isPageEnable, plus mPagePosition, mPageCount, mFunction and
 * fragmentList, are shared by the listeners, callbacks and lifecycle methods.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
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
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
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
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.CommonSkin;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class StockDetailFrameV1_New extends SlidingActionBarFragment implements IObserver {

	private final String TAG = StockDetailFrameV1_New.class.getSimpleName();

	/**
	 * Message codes handled by handler's callback; a code not listed there reaches the default
	 * branch and returns false.
	 */
	private final int HANDLER_WINDOW_CHANGE = 0;
	private final int HANDLER_STOCK_CHANGE = 1;
	private final int HANDLER_ENABLE_VIEW_PAGER_SCROLL = 2;
	private final int HANDLER_RIGHT_MENU_REFRESH = 3;
	private final int HANDLER_DIALOG = 4;
	private final int HANDLER_PUSH_DATA = 5;
	private final int HANDLER_JUMP_TO_TECHDIAGRAM = 8;

	private BaseFragment mQuotePrice;
	private View layout_2;
	private View viewTop;
	private TextView mTextStockID;
	private TextView mTextStockTime;
	private ViewPagerAdapter viewPagerAdapter;
	private DratetoViewPager viewPager;
	private SlidingTabLayout tabLayout;

	/**
	 * Last selected pager index; always used modulo mPageCount to build the page fragment tag and
	 * to pick the fragmentList slot.
	 */
	private int mPagePosition;

	private int mWindowState = 2;
	private String[] mFunctionName;
	/**
	 * Function codes for the current item from Utility.getV1NewCode; index i decides both the
	 * fragment class built by getItem and the tab title.
	 */
	private String[] mFunction;
	/**
	 * Page used on first creation, and in onResume when lastFunctionCode matches no entry of
	 * mFunction.
	 */
	private int defaultpage = 1;
	private int mPageTotal;
	/**
	 * Reset to mFunction.length whenever tabs are rebuilt; it is both the adapter count and the
	 * modulus for page lookups.
	 */
	private int mPageCount;

	/**
	 * One slot per page. getItem replaces a slot with the fragment it creates, so push data and
	 * clear() reach live fragments; clear() refills it with placeholder BaseFragment objects.
	 */
	private ArrayList<IFragmentEvent> fragmentList = new ArrayList<IFragmentEvent>();

	private ViewPager.OnPageChangeListener pageListener;
	private ViewPager.OnPageChangeListener pageDownListener;

	private LinearLayout viewDot;
	/**
	 * isQuery blocks overlapping requests. isPageEnable decides whether page changes and resume
	 * forward a refresh to the page fragment; onResume clears it before querying and every end of
	 * a query sets it again.
	 */
	private boolean isQuery = false;
	private boolean isPageEnable = false;
	/**
	 * Set when a page is selected mid-scroll, so the refresh waits until the pager goes idle.
	 */
	private boolean isPageChangeUp = false;
	/**
	 * Set in onCreate when the item has no marketType yet; the first good reply then rebuilds the
	 * tabs from the completed item.
	 */
	private boolean isNeedReloadTab = false;

	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	/**
	 * Index of a page that was selected before its fragment existed; getItem adds "Reload" to that
	 * page's arguments and resets this to -1.
	 */
	private int isNeedReloadPage = -1;

	/**
	 * Push observer, added after the first successful query and removed on stock change and when
	 * the view is destroyed.
	 */
	private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {

		@Override
		public void pushAlarm(String ip, String log, byte[] value) {

			// Only the first parsed item is used; an empty parse list would throw here.
			STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, value).list.get(0);

			// Pushes for any code other than the currently shown item are ignored;
			// compositeItemTable maps a code to its index in stkItemList.
			if (stkItemList != null && stkItemList.get(itemPosition).code.equals(item.code)) {
				STKItem si = stkItemList.get(compositeItemTable.getInt(item.code));
				// Copies the item before the update, so "Original" carries the values from before
				// the push.
				STKItem old = new STKItem();
				STKItemUtility.copyItem(old, si);
				STKItemUtility.updateItem(si, item);
				stkItemList.set(compositeItemTable.getInt(item.code), si);

				// The message is sent only when the table maps this code to itemPosition; a code
				// missing from the table yields -1 and nothing is posted.
				if (compositeItemTable.getInt(item.code, -1) == itemPosition) {

					Message msg = new Message();
					msg.what = HANDLER_PUSH_DATA;
					Bundle bundle = new Bundle();
					bundle.putParcelable("Original", old);
					bundle.putParcelable("Update", item);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		}

		@Override
		public void pushMessage(String ip, String log) {

		}
	};

	/**
	 * Runs the UI-side work for observer notifications, push data, errors and the delayed
	 * right-menu jump.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = null;
			switch (msg.what) {
				case HANDLER_WINDOW_CHANGE:
					bundle = (Bundle) msg.obj;
					AppInfo.observer.notifyObserver(ObserverType.WINDOW_CHANGE, bundle, null);
					break;
				case HANDLER_STOCK_CHANGE:
					// Pushes the new item to the quote and to every fragmentList entry, then
					// signals changeStock to all of them before rebuilding the tabs.
					actionBarView.setTextName(stkItemList.get(itemPosition).name);
					setCodeAndTime();
					mQuotePrice.setSTKItem(stkItemList.get(itemPosition));
					for (IFragmentEvent event : fragmentList) {
						event.setSTKItem(stkItemList.get(itemPosition));
					}

					mQuotePrice.changeStock();
					for (IFragmentEvent event : fragmentList) {
						event.changeStock();
					}

					mFunction = Utility.getV1NewCode(activity, stkItemList.get(itemPosition));
					int nowPositon = viewPager.getCurrentItem();
					if (nowPositon > mFunction.length - 1)
						nowPositon = mFunction.length - 1;
					mPageCount = mFunction.length;

					tabLayout.setViewPager(viewPager);
					// clear() drops the old page fragments; with getItemPosition returning
					// POSITION_NONE, notifyDataSetChanged makes the adapter build every page again
					// through getItem.
					viewPagerAdapter.clear();
					viewPagerAdapter.notifyDataSetChanged();

					// isQuery is cleared so the new stock is queried even if a request for the old
					// one is pending; that old reply is later dropped by the code check in the
					// callback.
					isQuery = false;
					isPageEnable = true;
					query();
					break;
				case HANDLER_ENABLE_VIEW_PAGER_SCROLL:
					bundle = (Bundle) msg.obj;
					viewPager.setPagingEnabled(bundle.getBoolean("IsScroll", true));
					break;
				case HANDLER_RIGHT_MENU_REFRESH:
					break;
				case HANDLER_DIALOG:
					DialogUtility.showSimpleAlertDialog(activity, (String) msg.obj).show();
					break;
				case HANDLER_PUSH_DATA:
					bundle = msg.getData();
					STKItem item = bundle.getParcelable("Original");
					STKItem updateItem = bundle.getParcelable("Update");

					mQuotePrice.pushStock(item, updateItem);
					// The push goes to the slot of the visible page only; other pages are not
					// notified.
					fragmentList.get(mPagePosition % mPageCount).pushStock(item, updateItem);

					try {
						// Null date and time fields print as "--"; any exception falls back to the
						// all-dash text.
						mTextStockTime.setText(String.format("%s/%s %s:%s:%s", item.month == null ? "--" : item.month, item.day == null ? "--" : item.day, item.hour == null ? "--" : item.hour, item.minute == null ? "--" : item.minute, item.second == null ? "--" : item.second));
					} catch (Exception e) {
						mTextStockTime.setText("--/-- --:--:--");
					}
					break;
				case HANDLER_JUMP_TO_TECHDIAGRAM:
					// Only when keepRightMenuOpen was set in onCreate from the
					// isLongClickTechDiagram setting; finds the "TechniqueDiagram" entry in the
					// right-menu codes and simulates a click on it.
					if (keepRightMenuOpen) {
						int index = -1;
						String[] codes = ((AdapterRightMenu) rightMenuListView.getAdapter()).getCode();
						for (int i = 0; i < codes.length; i++) {
							if (codes[i].equals("TechniqueDiagram")) {
								index = i;
								break;
							}
						}
						if (index > -1) {
							rightMenuListView.performItemClick(rightMenuListView.getChildAt(index), index, rightMenuListView.getAdapter().getItemId(index));
						}
					}
					break;
				default:
					return false;
			}
			return true;
		}
	});

	/**
	 * Set in onDestroyView so a query reply arriving after the view is gone only dismisses the
	 * progress dialog.
	 */
	private boolean isExit = false;

	private void changeDot(int index) {
		if (index >= 0 && index < viewDot.getChildCount()) {
			for (int i = 0; i < viewDot.getChildCount(); i++) {
				viewDot.getChildAt(i).setBackgroundResource(R.drawable.ic_dot_gray);
			}
			viewDot.getChildAt(index).setBackgroundResource(R.drawable.ic_dot_white);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Per-view state is reset here because the fragment object, and its fields, can outlive a
		// destroyed view.
		isExit = false;
		mPageTotal = 500;
		compositeLoaded = true;
		needsNetworkListener = true;
		scrollState = ViewPager.SCROLL_STATE_IDLE;

		super.onCreateView(inflater, container, savedInstanceState);

		getActionBarCompat().show();
		host.setBottomMenuEnable(false);
		// WINDOWS_STATUS is removed again in onDetach.
		AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, 0);

		host.switchDelayHint(CommonInfo.isDelayItem(stkItemList.get(itemPosition)));

		AppInfo.observer.registerObserver(this, ObserverType.STOCK_CHANGE);
		AppInfo.observer.registerObserver(this, ObserverType.NOTIFICATION_WINDOW_CHANGE);
		AppInfo.observer.registerObserver(this, ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

		mFunction = Utility.getV1NewCode(activity, stkItemList.get(itemPosition));
		mPageCount = mFunction.length;

		// Placeholders are created only when the list is empty, so a recreated view keeps the
		// slots already filled; their count equals mFunction.length.
		if (fragmentList.isEmpty()) {
			for (int i = 0; i < mFunction.length; i++) {
				fragmentList.add(new BaseFragment());
			}
		}

		layout_2 = inflater.inflate(R.layout.fragment_stock_detail_frame_v1_new, container, false);

		if (CommonUtility.isLayoutResponseDebug(activity)) {
			CommonUtility.showLayoutResponseTime("StockDetailFrameV1_New", layout_2);
		}

		mTextStockID = (TextView) layout_2.findViewById(R.id.stock_detail_frame_text_stock_id);
		mTextStockTime = (TextView) layout_2.findViewById(R.id.stock_detail_frame_text_stock_time);

		layout_2.findViewById(R.id.stock_detail_frame_id_time).setBackgroundColor(CommonSkin.Z07);

		viewTop = layout_2.findViewById(R.id.stock_detail_frame_view_top);

		tabLayout = (SlidingTabLayout) layout_2
				.findViewById(R.id.stock_detail_frame_tab);
		tabLayout.setTabViewTextSize(UICalculator.getRatioWidth(activity, 14));
		tabLayout.setTabViewPadding((int) UICalculator.getRatioWidth(activity, 2), 0, (int) UICalculator.getRatioWidth(activity, 2), (int) UICalculator.getRatioWidth(activity, 4));

		// Returning true consumes every touch that reaches the root layout, so it does not pass
		// through to views beneath this screen.
		layout_2.setOnTouchListener(new View.OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		viewPager = (DratetoViewPager) layout_2
				.findViewById(R.id.stock_detail_frame_view_page);
		viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		tabLayout.setViewPager(viewPager);

		mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
		mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
		setCodeAndTime();

		// Attached in onResume through tabLayout. A selection that lands while idle refreshes the
		// page at once; one made during drag or settle is finished when onPageScrollStateChanged
		// reports idle.
		pageListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int index) {
				isPageChangeUp = true;
				mPagePosition = index;

				if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
					isPageChangeUp = false;

					if (isPageEnable) {
						Fragment fragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
						if (fragment != null) {
							BaseFragment baseFragment = (BaseFragment) fragment;
							baseFragment.setSTKItem(stkItemList.get(itemPosition));
							baseFragment.refreshData();
							// Calling onActivityResult with BehaviorUtility.requestCode, result 0
							// and null data is the refresh signal this screen sends to a page
							// fragment.
							baseFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
						} else {
							// The page fragment has not been created yet, so getItem will mark it
							// for reload when it builds that position.
							isNeedReloadPage = mPagePosition;
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (isPageChangeUp) {
						isPageChangeUp = false;

						if (isPageEnable) {
							Fragment fragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
							if (fragment != null) {
								BaseFragment baseFragment = (BaseFragment) fragment;
								baseFragment.setSTKItem(stkItemList.get(itemPosition));
								baseFragment.refreshData();
								baseFragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
							}
						}
					}
				}
			}
		};

		// One-shot flag: cleared before showing the add-to-custom-list popup so it appears once.
		if (AppInfo.appWidgetShowAddCustomList) {
			AppInfo.appWidgetShowAddCustomList = false;
			STKItem item = stkItemList.get(itemPosition);
			DratetoPopwindow.getCommonAddCustom(activity, host, settings, item, false);
		}

		return layout_2;
	}

	/**
	 * Status 0 is handled per server: a reconnect of the query server (getServerName with true)
	 * clears isQuery and queries again; a reconnect of the push server (false) registers the code
	 * for pushes again.
	 */
	@Override
	protected void onNetworkStatusChanged(NetworkStatus status) {
		if (status.status == 0) {
			PublishTelegram publish = PublishTelegram.getInstance();

			if (stkItemList == null) {
				return;
			}

			STKItem item = stkItemList.get(itemPosition);
			if (status.serverName.equals(publish.getServerName(item.code, true))) {
				isQuery = false;
				query();
			} else if (status.serverName.equals(publish.getServerName(item.code, false))) {
				publish.register(publish.getServerName(item.code, false), item.code);
			}
		}
	}

	private void query() {

		// Blocks overlapping requests. Every path that ends the request (callback, timeout, stock
		// change, reconnect, a send that fails with errorCode < 0) clears isQuery.
		if (isQuery) {
			return;
		} else {
			isQuery = true;
		}

		final String code = stkItemList.get(itemPosition).code;

		// Request body for a full query of the current code, sent to the query server.
		String singleSTK = FunctionTelegram.getInstance().getSTKFull(code);
		host.showProgressDialog();
		PublishTelegram telegram = PublishTelegram.getInstance();
		int errorCode = telegram.send(telegram.getServerName(code, true), singleSTK, new ICallback() {

			@Override
			public void callback(TelegramData telegramData) {

				if (isExit) {
					host.dismissProgressDialog();
					return;
				}

				// A reply for a stock that is no longer shown is dropped; the query for the
				// current stock owns isQuery.
				if (!code.equals(stkItemList.get(itemPosition).code)) {
					return;
				}

				isQuery = false;
				isPageEnable = true;
				// A nonzero gateway or peter code means the server refused; its message is shown
				// as a dialog through the handler and nothing is merged.
				if (telegramData.gatewayCode != 0 || telegramData.peterCode != 0) {
					Message msg = new Message();
					msg.what = HANDLER_DIALOG;
					msg.obj = telegramData.message;
					handler.sendMessage(msg);
				} else {
					// The reply content is copied before parsing and only its first item is used.
					final STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content)).list.get(0);

					// Merges the reply into the list entry that compositeItemTable maps to the
					// reply's code.
					STKItem updated = stkItemList.get(compositeItemTable.getInt(item.code));
					STKItemUtility.updateItem(updated, item);
					stkItemList.set(compositeItemTable.getInt(updated.code), updated);

					Bundle bs = new Bundle();
					bs.putBoolean("IsStockDetailFrame", true);

					// View updates are posted to the UI thread because the callback thread is not
					// tied to the view.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The code is shown instead of the name when the name is null,
							// marketType is null, or marketType is "11", "12" or "13"; for example
							// marketType "12" shows the code even with a name present.
							if (updated.name == null) {
								actionBarView.setTextName(updated.code);
							} else if (updated.marketType == null || updated.marketType.equals("11") || updated.marketType.equals("12") || updated.marketType.equals("13")) {
								actionBarView.setTextName(updated.code);
							} else {
								actionBarView.setTextName(updated.name);
							}

							setCodeAndTime();

							// Rebuilds the tabs once from the now-complete item, because the list
							// built in onCreateView came from an item without a marketType.
							if (isNeedReloadTab) {
								isNeedReloadTab = false;
								mFunction = Utility.getV1NewCode(activity, updated);
								int nowPositon = viewPager.getCurrentItem();
								if (nowPositon > mFunction.length - 1)
									nowPositon = mFunction.length - 1;
								mPageCount = mFunction.length;

								tabLayout.setViewPager(viewPager);
								viewPagerAdapter.clear();
								viewPagerAdapter.notifyDataSetChanged();
							}

							mQuotePrice.setSTKItem(updated);
							// Only the visible page is refreshed; other pages get the item when
							// they are selected.
							BaseFragment fragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
							if (fragment != null) {
								fragment.setSTKItem(updated);
							}
							mQuotePrice.refreshData();
							if (fragment != null) {
								fragment.refreshData();
								fragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
							}
							refreshRightMenu();
						}
					});

					// The push observer is added once, then the code is registered with its push
					// server so pushAlarm starts receiving updates.
					NetworkManager manager = NetworkManager.getInstance();
					if (!manager.hasObserver(StockDetailFrameV1_New.this.push)) {
						manager.addObserver(StockDetailFrameV1_New.this.push);
					}

					PublishTelegram publish = PublishTelegram.getInstance();
					publish.register(publish.getServerName(updated.code, false), updated.code);
				}
				host.dismissProgressDialog();

				// A zero delay still posts the jump to run after this callback finishes.
				handler.sendEmptyMessageDelayed(HANDLER_JUMP_TO_TECHDIAGRAM, 0);
			}

			@Override
			public void callbackTimeout() {
				isQuery = false;
				isPageEnable = true;
				ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				host.dismissProgressDialog();
			}
		});

		// A negative result means the send failed at once; the same cleanup as a timeout runs with
		// an error toast from getSendErrorMessage.
		if (errorCode < 0) {
			isQuery = false;
			isPageEnable = true;
			ToastUtility.showMessage(activity, getSendErrorMessage(errorCode));
			host.dismissProgressDialog();
		}
	}

	/**
	 * Page to restore on the next onResume, set by request codes 100 and 300.
	 */
	private boolean isNeedChangePage;
	private int tempPage;

	/**
	 * Request 100 stores the page to restore, 200 stores a function code to open, 300 keeps the
	 * current page. 1000 and 1001 forward the result to the page whose function code matches; 1000
	 * passes data only when resultCode is 1, and 1001 forwards it as request 100.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && data != null) {
			isNeedChangePage = data.getBooleanExtra("IsNeedChangePage", false);
			tempPage = data.getIntExtra("TempPage", 0);
		} else if (requestCode == 200 && data != null) {
			lastFunctionCode = data.getStringExtra("FUNCTION_CODE");
		} else if (requestCode == 300) {
			isNeedChangePage = true;
			tempPage = viewPager.getCurrentItem();
		} else if (requestCode == 1000) {
			if (data != null) {
				lastFunctionCode = data.getStringExtra("FUNCTION_CODE");
				for (int i = 0; i < mFunction.length; i++) {
					if (lastFunctionCode != null && mFunction[i].equals(lastFunctionCode)) {
						// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter
						// gives the fragments it adds, so this finds the live page for index i.
						Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":" + i);
						if (fragment != null) {
							fragment.onActivityResult(1000, resultCode, resultCode == 1 ? data : null);
							break;
						}
					}
				}
			}
		} else if (requestCode == 1001) {
			if (data != null) {
				lastFunctionCode = data.getStringExtra("FUNCTION_CODE");
				for (int i = 0; i < mFunction.length; i++) {
					if (lastFunctionCode != null && mFunction[i].equals(lastFunctionCode)) {
						Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":" + i);
						if (fragment != null) {
							fragment.onActivityResult(100, resultCode, data);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		VideoUtility.getInstance().VideoOnResume(true);
		// Page choice order: a matching lastFunctionCode first, then a pending isNeedChangePage,
		// else the last mPagePosition. With no match, page stays defaultpage and lastFunctionCode
		// is kept.
		int page = defaultpage;
		tabLayout.setOnPageChangeListener(pageListener);
		if (lastFunctionCode != null) {
			for (int i = 0; i < mFunction.length; i++) {
				if (lastFunctionCode != null && mFunction[i].equals(lastFunctionCode)) {
					page = i;
					lastFunctionCode = null;
					break;
				}
			}
			mPagePosition = page;
			viewPager.setCurrentItem(page);
		} else if (isNeedChangePage) {
			isNeedChangePage = false;
			viewPager.setCurrentItem(tempPage);
			mPagePosition = tempPage;
			tempPage = 0;
		} else {
			viewPager.setCurrentItem(mPagePosition);
		}

		if (isPageEnable) {
			Fragment fragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
			if (fragment != null) {
				fragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
			}
		}

		NetworkManager manager = NetworkManager.getInstance();
		PublishTelegram telegram = PublishTelegram.getInstance();

		// Queries only while connected to the query server; isPageEnable stays false until the
		// reply, timeout or send failure sets it again.
		if (manager.isConnect(telegram.getServerName(stkItemList.get(itemPosition).code, true))) {
			isPageEnable = false;
			query();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		VideoUtility.getInstance().VideoOnResume(false);
	}

	/**
	 * The quote fragment class depends on showMode; it is looked up by its class-name tag so a
	 * restored instance is reused, otherwise a new one gets the list, position and Custom flag and
	 * is added into the top container.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = new Bundle();
		bundle.putSerializable("stkItem", stkItemList);
		bundle.putInt("currentPosition", itemPosition);
		if (settings.getBoolean("Custom")) {
			bundle.putBoolean("Custom", true);
		} else {
			bundle.putBoolean("Custom", false);
		}

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			mQuotePrice = (BaseFragment) getChildFragmentManager().findFragmentByTag(QuotePriceFrameV2.class.getName());
		} else {
			mQuotePrice = (BaseFragment) getChildFragmentManager().findFragmentByTag(QuotePriceFrame.class.getName());
		}
		if (mQuotePrice == null) {
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				mQuotePrice = new QuotePriceFrameV2();
			} else {
				mQuotePrice = new QuotePriceFrame();
			}
			mQuotePrice.setArguments(bundle);
			FragmentTransaction fm = getChildFragmentManager().beginTransaction();
			fm.add(R.id.stock_detail_frame_view_top, mQuotePrice, mQuotePrice.getClass().getName()).commitAllowingStateLoss();
		} else {
			Fragment.instantiate(activity, mQuotePrice.getClass().getName(), bundle);
		}
	}

	/**
	 * Without saved state the default page is used and a missing marketType marks the tabs for
	 * rebuild; with saved state the function list and page come from the keys written in
	 * onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPageTotal = 500;

		if (savedInstanceState == null) {
			if (stkItemList.get(itemPosition).marketType == null) {
				isNeedReloadTab = true;
			}
			mPagePosition = defaultpage;
		} else {
			mFunction = savedInstanceState.getStringArray("Function");
			mPagePosition = savedInstanceState.getInt("PagePosition");
		}

		if (settings.getBoolean("isLongClickTechDiagram", false)) {
			keepRightMenuOpen = true;
		}
	}

	@Override
	public void onDestroyView() {
		// isExit is set first so a late query reply bails out; pending handler messages are
		// dropped before the observers are removed.
		isExit = true;
		super.onDestroyView();

		host.switchDelayHint(false);

		handler.removeCallbacksAndMessages(null);
		AppInfo.observer.removeObserver(this, ObserverType.STOCK_CHANGE);
		AppInfo.observer.removeObserver(this, ObserverType.NOTIFICATION_WINDOW_CHANGE);
		AppInfo.observer.removeObserver(this, ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
		NetworkManager.getInstance().removeObserver(push);
		NetworkManager.getInstance().removeAllObserver();

		// Cleared so a query left pending when the view was destroyed does not block the next
		// view's first query.
		isQuery = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppInfo.info.remove(AppInfoKey.WINDOWS_STATUS);
		// Removes WINDOWS_STATUS set in onCreateView together with the composite keys.
		AppInfo.info.remove(AppInfoKey.COMPOSITE_ITEM_TABLE);
		AppInfo.info.remove(AppInfoKey.COMPOSITE_UP_PAGE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("Function", mFunction);
		outState.putInt("PagePosition", mPagePosition);
	}

	@Override
	protected void onStockChange(STKItem stock) {
		NetworkManager.getInstance().removeObserver(push);
		PublishTelegram publish = PublishTelegram.getInstance();
		publish.deregister("P");

		if (AppInfo.info.getBoolean(AppInfoKey.IS_FULL_BACK) == true) {
			AppInfo.observer.notifyObserver(ObserverType.STOCK_CHANGE, null, null);
		} else {
			host.switchDelayHint(CommonInfo.isDelayItem(stkItemList.get(itemPosition)));

			setCodeAndTime();
			STKItem item = stkItemList.get(itemPosition);
			mQuotePrice.setSTKItem(item);
			for (int i = 0; i < fragmentList.size(); i++) {
				// Uses the old mPageCount, before it is reset from the new function list below.
				BaseFragment fragment = viewPagerAdapter.getCurrentFragment(i % mPageCount);
				if (fragment != null) {
					fragment.setSTKItem(item);
				}
			}
			mFunction = Utility.getV1NewCode(activity, item);
			int nowPositon = viewPager.getCurrentItem();
			// Clamps to the last tab of the new list; for example a current index 5 with four new
			// codes gives 3.
			if (nowPositon > mFunction.length - 1)
				nowPositon = mFunction.length - 1;
			mPageCount = mFunction.length;

			tabLayout.setViewPager(viewPager);
			viewPagerAdapter.clear();
			viewPagerAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(nowPositon);
			if (isPageEnable) {
				Fragment fragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
				if (fragment != null) {
					fragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
				}
			}
			// isQuery is not cleared here, so a request still pending makes this call return
			// without sending.
			query();
		}
	}

	@Override
	public void updateChange(ObserverType type, Bundle value, Bundle filter) {
		// The composite list, table and position are reloaded from Utility.getCompositeData before
		// the handler rebuilds the screen for the new item.
		if (type == ObserverType.STOCK_CHANGE) {
			String code = stkItemList.get(itemPosition).code;
			Bundle information = Utility.getCompositeData();
			// The old stock's code is taken before the composite data is reloaded, so it is
			// deregistered from its own push server.
			stkItemList = information.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
			compositeItemTable = information.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
			itemPosition = information.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);

			NetworkManager.getInstance().removeObserver(push);
			PublishTelegram publish = PublishTelegram.getInstance();
			publish.deregister(publish.getServerName(code, false));

			Message msg = new Message();
			msg.what = HANDLER_STOCK_CHANGE;
			msg.setData(filter);
			handler.sendMessage(msg);
			handler.sendEmptyMessage(HANDLER_RIGHT_MENU_REFRESH);
		} else if (type == ObserverType.NOTIFICATION_WINDOW_CHANGE) {
			Message msg = new Message();
			msg.what = HANDLER_WINDOW_CHANGE;
			msg.obj = value;
			handler.sendMessage(msg);
		} else if (type == ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
			Message msg = new Message();
			msg.what = HANDLER_ENABLE_VIEW_PAGER_SCROLL;
			msg.obj = value;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Maps a function code to a page fragment; "DealVolFrame" builds MinutePrice, both best-five
	 * codes build BestFiveFrame, and an unknown code yields an empty BaseFragment.
	 */
	private BaseFragment getFragment(String function) {
		BaseFragment fragment = null;

		if (function.equals("DetailQuoteFrame")) {
			fragment = new DetailQuoteFrame();
		} else if (function.equals("AlertNotification")) {
			fragment = new AlertNotification();
		} else if (function.equals("TransactionDetail")) {
			fragment = new TransactionDetail();
		} else if (function.equals("DealVolFrame")) {
			fragment = new MinutePrice();
		} else if (function.equals("BestFiveFrame") || function.equals("BestFiveFrame2")) {
			fragment = new BestFiveFrame();
		} else if (function.equals("NewsList")) {
			fragment = new StockNewsList();
		} else if (function.equals("TrendAnalysis")) {
			fragment = new TrendAnalysis();
		} else if (function.equals("FinanceAnalysis")) {
			fragment = new FinanceAnalysis();
		} else if (function.equals("TechniqueDiagram")) {
			fragment = new TechniqueDiagram();
		} else if (function.equals("RTDiagram")) {
			fragment = new RTDiagram();
		} else {
			fragment = new BaseFragment();
		}

		return fragment;
	}

	/**
	 * Serves pages from mFunction; its count follows mPageCount and every page is rebuilt after
	 * notifyDataSetChanged.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {

		private FragmentManager fm;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public int getCount() {
			return mPageCount;
		}

		// Forces every page to be recreated after notifyDataSetChanged
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Returns null when the page at pos has not been created; a non-null result is cast to
		 * BaseFragment.
		 */
		public BaseFragment getCurrentFragment(int pos) {
			return (BaseFragment) fm.findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":" + pos);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = getFragment(mFunction[position % mPageCount]);

			Bundle bundle = new Bundle();
			bundle.putBoolean("Composite", true);
			bundle.putBoolean("IsFirst", true);
			bundle.putInt("PAGE ", position % mPageCount);

			// Compared with the raw position, the same value onPageSelected stored.
			if (isNeedReloadPage == position) {
				bundle.putBoolean("Reload", true);
				isNeedReloadPage = -1;
			}

			fragment.setArguments(bundle);
			fragmentList.set(position % mPageCount, (BaseFragment) fragment);
			return (fragment);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title is the message property "Simple_" plus the page's function code, padded
			// with a full-width space on each side; a missing property gives an empty title
			// between the spaces.
			CharSequence string = new StringBuilder().append("　").append(messageProperties.getProperty("Simple_" + mFunction[position], "")).append("　").toString();

			return string;
		}

		/**
		 * Removes every listed fragment in one transaction committed with state loss allowed, then
		 * refills the list with placeholders sized to the current mFunction.
		 */
		public void clear() {
			if (fragmentList != null) {
				FragmentTransaction trx = fm.beginTransaction();
				for (IFragmentEvent event : fragmentList) {
					trx.remove(event.getFragment());
				}
				trx.commitAllowingStateLoss();
				fragmentList.clear();

				for (int i = 0; i < mFunction.length; i++) {
					fragmentList.add(new BaseFragment());
				}
			}
		}
	}

	/**
	 * For example month "3", day "5" and hour null give "3/5 --:" followed by minute and second;
	 * an exception leaves the code text and sets the all-dash time.
	 */
	private void setCodeAndTime() {
		try {
			mTextStockID.setText(stkItemList.get(itemPosition).code);
			STKItem item = stkItemList.get(itemPosition);
			mTextStockTime.setText(String.format("%s/%s %s:%s:%s", item.month == null ? "--" : item.month, item.day == null ? "--" : item.day, item.hour == null ? "--" : item.hour, item.minute == null ? "--" : item.minute, item.second == null ? "--" : item.second));
		} catch (Exception e) {
			mTextStockTime.setText("--/-- --:--:--");
		}
	}

	/**
	 * Switches page, then refreshes the fragment at mPagePosition as updated by pageListener, only
	 * while isPageEnable is set.
	 */
	@Override
	protected void changeUpPage(int switchFlag) {
		viewPager.setCurrentItem(switchFlag);
		if (isPageEnable) {
			Fragment fragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
			if (fragment != null) {
				fragment.onActivityResult(BehaviorUtility.requestCode, 0, null);
			}
		}
	}
}
