/*
 * Hosts a swipeable pager with one detail page per STKItem, under a shared header that shows the
 * current item's name and code, a one-row quote strip (time, deal, up/down, range) and a drop-down
 * list for jumping to any item. The current position and item live in itemsIndex and mItemData.
 * Each page change copies them into the bundle from Utility.getCompositeData(). Page changes are
 * debounced: a PAGE_CHANGE message fires 500 ms after the pager settles, rebuilds the header and
 * tells the parent fragment through onActivityResult with code 104. Pushed quotes and observer
 * notices go through the handler or straight to the current child page, looked up by the tag
 * FragmentPagerAdapter gives it.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.classical.ClassicalUtility;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

public class NewStockDetailFrame extends BaseFragment implements IObserver
{
	private final String TAG = "NewStockDetailFrame";
	protected PopupAdapter popupAdapter;
	private ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * Item shown in the header and quote strip. It is replaced on page selection, popup selection,
	 * pushes and setSTKItem, and set to null by changeStock.
	 */
	private STKItem mItemData;
	/**
	 * Items behind both the pager and the popup list. It is only filled in composite mode;
	 * otherwise it stays null and both adapters report zero rows.
	 */
	private ArrayList<STKItem> mItemList;
	private TextView mTextStockID;
	private Button btn_add, btn_setting;
	private LinearLayout layout_first;
	private ListPopupWindow listPopupWindow;
	private ImageView imageNameCodeMenu;
	private PopupWindow popupWindow;
	private ImageView daytrade_icon;
	private DratetoViewPager viewPager;
	private View layout_2;
	private CustomAdapter adapter;
	private View func1, func2, func3, func4, func5, FuncView;
	private LinearLayout title1, title2, title3, title4, title5;
	private DratetoTextView tv_time, tv_deal, tv_updn, tv_range;
	private View tv_time_under, tv_deal_under, tv_updnl_under;
	private int titleTextSize = 16, textSize = 16;
	//scroll 狀態
	private int scrollState = 0;
	private int totalHeight;
	private int diagramHeight;
	private int scrollHeight;
	private int scrollY = 0;
	private int screenWidth, screenHeight, height1, height2;
	/**
	 * Last "hour:minute:second" string seen by updatePushFirstView, used to decide whether the
	 * time underline should flash.
	 */
	private String lastPushTime = "";
	/**
	 * Position of the current page in mItemList. It also picks the neighbours (index minus one and
	 * plus one) that some request codes are forwarded to.
	 */
	private int itemsIndex;
	/**
	 * True while the popup list is open. The menu click toggles it, and the dismiss listener
	 * clears it so the next tap opens the list again.
	 */
	private boolean isClickName = false;
	private final int FLASH_LINE_COLOR = 0xFFFF23FF;
	private int FLASH_LINE_HEIGHT = 5;
	/**
	 * Saved and restored across instance state. While true, the next PAGE_CHANGE only refreshes
	 * the header and clears the flag, without notifying the parent.
	 */
	private boolean isFirst = true;
	/**
	 * One-shot flag: request code 102 clears it so the next onDestroyView keeps SCROLL_VALUE, and
	 * that call sets it back to true.
	 */
	private boolean Reset_Scroll_Y = true;
	/**
	 * One-shot flag like Reset_Scroll_Y, cleared by request code 103, that lets the next
	 * onDestroyView keep STOCKINFO_TAB.
	 */
	private boolean Reset_Info_Tab_Select = true;
	private final int TEXT_SIZE = 16;
	/**
	 * Baseline of the last deal and up/down price applied to the strip. setFirstView replaces it
	 * with a blank STKItem, so the first push after a rebuild only records values and does not
	 * flash.
	 */
	private STKItem mTempItemData;
	//翻頁動作判斷
	private boolean scrollChange = false;
	/**
	 * Set when a page selection is waiting for its debounced PAGE_CHANGE. Any new drag clears it,
	 * so a stale message refreshes the header but does not notify the parent.
	 */
	private boolean queryEnable = false;
	private boolean reset = true;
	private boolean isFirstCreate = true;
	private boolean isDiagramExpand = false;
	/**
	 * Zoom state of the chart, loaded from preferences in onCreate and replaced by request code
	 * 101.
	 */
	private int mWindowState = 0;

	/*handler condition*/
	private final int HANDLER_WINDOW_CHANGE = 0;
	private final int HANDLER_STOCK_CHANGE = 1;
	private final int HANDLER_ENABLE_VIEW_PAGER_SCROLL = 2;
	private final int HANDLER_LAYOUT_CHANGE = 3;
	private final int HANDLER_PUSH_STOCK = 5;
	private final int HANDLER_PUSH_DATA = 7;
	/**
	 * Posted 500 ms after the pager settles on a new page. Each repost first removes every pending
	 * message, so a quick run of swipes yields one PAGE_CHANGE.
	 */
	private static final int PAGE_CHANGE = 8;
	private final int HANDLER_RESET_BEST_FIVE_LAYOUT = 9;

	/**
	 * The handler is built with a callback, so every message is handled here. Returning false for
	 * unknown codes leaves them unhandled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Once isReleased is true every message is refused. This stops handler work from touching
			// views after the fragment no longer owns them.
			if(isReleased) return false;
			switch (msg.what) {
				case PAGE_CHANGE:
					setFirstView();
					updateTitleCode();
					// The first PAGE_CHANGE after creation comes from the initial page setup
					// rather than a user swipe, so it must not reach the parent.
					if (isFirst) {
						isFirst = false;
						break;
					}
					// Example: the user swipes from page 2 to 3. onPageSelected sets itemsIndex to
					// 3, the pager goes idle, queryEnable becomes true, and 500 ms later the
					// parent gets request 104 with resultCode 3.
					if (queryEnable) {
						scrollChange = false;
						queryEnable = false;
						Fragment parentFragment = getParentFragment();
						if (parentFragment != null)
							parentFragment.onActivityResult(104, itemsIndex, null);
					}
					break;
				case HANDLER_PUSH_STOCK:
					updatePushFirstView();
					break;
				case HANDLER_ENABLE_VIEW_PAGER_SCROLL: {
					Bundle bundle = (Bundle)msg.obj;
					// A missing "IsScroll" key defaults to true, so paging stays enabled unless a
					// sender disables it.
					viewPager.setPagingEnabled(bundle.getBoolean("IsScroll", true));
					break;
				}
				// These codes are accepted and consumed without any action.
				case HANDLER_WINDOW_CHANGE:
				case HANDLER_PUSH_DATA:
					break;
				default:
					return false;
			}

			return true;
		}
	});

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is relayed to the neighbouring pages as 101, so pages off screen pick up the
		// same window state. At the list ends, no page is stored under index -1 or index count, so
		// the lookup returns null and that side is skipped.
		if (requestCode == 100) {
			BaseFragment previous = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex - 1);
			if (previous != null)
				previous.onActivityResult(101, resultCode, null);

			BaseFragment next = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex + 1);
			if (next != null)
				next.onActivityResult(101, resultCode, null);
		}
		else if(requestCode == 101) {
			// The result code is stored as the zoom state; nothing is forwarded.
			mWindowState = resultCode;
		}
		else if(requestCode == 102) {
			Reset_Scroll_Y = false;
		}
		else if(requestCode == 103) {
			Reset_Info_Tab_Select = false;
		}else if (requestCode == 1003) {
			BaseFragment previous = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex - 1);
			if (previous != null)
				previous.onActivityResult(1004, resultCode, null);

			BaseFragment next = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex + 1);
			if (next != null)
				next.onActivityResult(1004, resultCode, null);
		}
		else if (requestCode == 1006) {
			BaseFragment previous = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex - 1);
			if (previous != null)
				previous.onActivityResult(1005, resultCode, null);

			BaseFragment next = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex + 1);
			if (next != null)
				next.onActivityResult(1005, resultCode, null);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This global flag is set as soon as the fragment is created.
		CommonInfo.NewStockDetailMode = true;
		if(savedInstanceState != null) {
			// Restoring isFirst keeps a recreated fragment from treating its first PAGE_CHANGE as
			// a user swipe when the flag had already been cleared.
			isFirst = savedInstanceState.getBoolean("First",true);
		}

		SharePreferenceManager prefManager = new SharePreferenceManager(ownerActivity);
		prefManager.loadPreference();
		// The zoom state defaults to 0 when nothing was stored, and it is copied into AppInfo
		// under RTD_STATUS.
		mWindowState = prefManager.getInt("NewStockDetail_RTDigram_Zoom", 0);
		AppInfo.info.putInt(AppInfoKey.RTD_STATUS, mWindowState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listenNetwork = true;
		super.onCreateView(inflater, container, savedInstanceState);
		// When inComposite is set, the item, the list and the position come from the shared composite
		// bundle. Otherwise only a single item is read, mItemList stays null, and the pager then
		// has zero pages.
		if (inComposite) {
			Bundle bundle = Utility.getCompositeData();
			mItemData = bundle.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);

			// The list and position are read inside a try. If they fail, mItemList stays null and
			// itemsIndex keeps 0, which gives an empty pager.
			try {
				mItemList = bundle.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
				itemsIndex = bundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Outside composite mode the item comes from the fragment arguments on first creation,
			// and from the state saved by onSaveInstanceState after that.
			if(savedInstanceState == null)
				mItemData = configArgs.getParcelable("stkItem");
			else
				mItemData = savedInstanceState.getParcelable("stkItem");
		}
		// Registration makes updateChange receive stock-change and paging-enable notices.
		AppInfo.observer.registerObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
		AppInfo.observer.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
		layout_2 = inflater.inflate(R.layout.fragment_new_stock_detail_frame,container, false);
		layout_2.setBackgroundColor(Color.BLACK);
		screenWidth = (int) UICalculator.getWidth(ownerActivity);
		screenHeight = (int) UICalculator.getHeight(ownerActivity);
		// Header sizes scale with screen height. On a 1920 px tall screen, height1 is (int) 80.64
		// = 80 and the name row below becomes 120 px.
		height1 = (int) (screenHeight * 0.042f);
		height2 = (int) (screenHeight * 0.05f);

		final View nameTitle = layout_2.findViewById(R.id.stock_detail_name_code_root);
		nameTitle.getLayoutParams().height = (int) (height1 * 1.5f);
		imageNameCodeMenu = (ImageView) layout_2.findViewById(R.id.stock_detail_name_code_menu);
		imageNameCodeMenu.setContentDescription("詳細商品列表按鈕");
		// btn_add is only looked up and wired when this returns true. Here it always returns
		// false, so a subclass must override it to get the add button.
		if(isAddCustomEnabled()){
			btn_add = (Button) layout_2.findViewById(R.id.btn_add_custom);
			btn_add.setVisibility(View.VISIBLE);
			btn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DratetoPopwindow.getCommonAddCustom(ownerActivity, ownerFunction, configArgs, mItemData,false);
				}
			});
		}

		btn_setting = (Button) layout_2.findViewById(R.id.btn_setting);
		btn_setting.setContentDescription("詳細編輯");
		btn_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment parentFragment = getParentFragment();
				parentFragment.onActivityResult(108, 0, null);
			}
		});

		// The header views are built before the pager, because updateTitleCode needs mTextStockID
		// to be non-null.
		setFirstView();
		updateTitleCode();
		viewPager = (DratetoViewPager) layout_2.findViewById(R.id.viewpager);
		// The pager does not save its own state; its current page always comes from itemsIndex.
		viewPager.setSaveEnabled(false);
		adapter = new CustomAdapter(getChildFragmentManager());
		adapter.setItemList(mItemList);
		viewPager.setAdapter(adapter);

		viewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
				// Settling after a selection queues the debounced PAGE_CHANGE; any non-idle state
				// blocks the parent notice until the pager settles again.
				if(state == ViewPager.SCROLL_STATE_IDLE) {
					if(scrollChange) {
						queryEnable = true;
						handler.removeCallbacksAndMessages(null);
						handler.sendEmptyMessageDelayed(PAGE_CHANGE, 500);
					}
				} else {
					queryEnable = false;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				scrollChange = true;
				itemsIndex = position;
				// Assumes mItemList is non-null, which holds because the adapter reports zero
				// pages when it is null.
				mItemData = mItemList.get(itemsIndex);

				updateTitleCode();
				Bundle bundle = Utility.getCompositeData();
				bundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemsIndex);
				STKItem item = mItemList.get(itemsIndex);
				bundle.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);
				// A selection made by code, such as setCurrentItem or the popup list, can arrive
				// while the pager is already idle. No idle transition follows in that case, so the
				// debounce is queued here instead.
				if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
					queryEnable = true;
					handler.removeCallbacksAndMessages(null);
					handler.sendEmptyMessageDelayed(PAGE_CHANGE, 500);
				}
			}
		});
		// Per ViewPager's behaviour, onPageSelected only fires when the index changes. For index 0
		// it does not fire, so the setFirstPage call below does the same bookkeeping.
		viewPager.setCurrentItem(itemsIndex);

		// setFirstPage reads element 0, so it runs only with a list. It also skips restored
		// instances.
		if (itemsIndex == 0 && savedInstanceState == null && mItemList != null) {
			setFirstPage();
		}


		if (popupAdapter == null) {
			popupAdapter = new PopupAdapter();
			popupAdapter.setItemList(mItemList);
		}
		listPopupWindow = new ListPopupWindow(ownerActivity);
		listPopupWindow.setAdapter(popupAdapter);
		listPopupWindow.setModal(true);
		listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the item that is already current leaves the popup open and changes
				// nothing. Any other row moves the pager, which then runs the normal
				// onPageSelected path and debounce.
				if(itemsIndex != position) {
					listPopupWindow.dismiss();
					itemsIndex = position;
					mItemData = mItemList.get(itemsIndex);
					Bundle bundle = Utility.getCompositeData();
					bundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemsIndex);
					STKItem item = mItemList.get(itemsIndex);
					bundle.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);
					// Paging is enabled again first, so the jump is not blocked by an earlier
					// disable notice.
					viewPager.setPagingEnabled(true);
					viewPager.setCurrentItem(position);
				}
			}
		});

		ColorDrawable drawable = new ColorDrawable(0xF0505050);
		listPopupWindow.setBackgroundDrawable(drawable);

		imageNameCodeMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClickName = !isClickName;
				// Opening the list highlights the title, and it refreshes the adapter so the
				// yellow row matches itemsIndex.
				if (isClickName) {
					mTextStockID.setTextColor(0xFF0C8BCF);
					imageNameCodeMenu.setImageResource(R.drawable.btn_tbar_itemlist_pressed);
					popupAdapter.notifyDataSetChanged();

					if(listPopupWindow != null) {
						// On a 1080 px wide screen the list is 360 px wide and offset 720 px, so
						// it covers the right third of the header.
						listPopupWindow.setHorizontalOffset((int) (UICalculator.getWidth(ownerActivity) * 2 / 3F));
						listPopupWindow.setWidth((int) (UICalculator.getWidth(ownerActivity) / 3F));
						listPopupWindow.setAnchorView(layout_2.findViewById(R.id.stock_detail_name_code_root));
						listPopupWindow.show();
						// The list view only exists after show(), so selection, divider and
						// padding are applied afterwards.
						listPopupWindow.getListView().setSelection(itemsIndex);
						listPopupWindow.getListView().setDivider(new ColorDrawable(0xff000000));
						listPopupWindow.getListView().setDividerHeight((int) UICalculator.getRatioWidth(ownerActivity, 1));
						listPopupWindow.getListView().setCacheColorHint(Color.TRANSPARENT);
						listPopupWindow.getListView().setPadding((int) UICalculator.getRatioWidth(ownerActivity, 5), 0, (int) UICalculator.getRatioWidth(ownerActivity, 5), 0);
					}

				} else {
					// Closing the list restores the title colour from the item before dismissing.
					updateTopInfo();
					imageNameCodeMenu.setImageResource(R.drawable.btn_tbar_itemlist_normal);
					listPopupWindow.dismiss();
				}
			}
		});

		listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isClickName = false;
				updateTopInfo();
				imageNameCodeMenu.setImageResource(R.drawable.btn_tbar_itemlist_normal);
			}
		});
		
		return layout_2;
	}

	protected boolean isAddCustomEnabled()
	{
		return false;
	}

	private void updateTopInfo() {
		// With no current item, such as after changeStock, the title is blanked and drawn in
		// white.
		if (mItemData != null) {

			updateTitleCode();

			mTextStockID.setTextColor(ClassicalUtility.getProductNameColor(mItemData));
		}
		else
		{
			mTextStockID.setText("");
			mTextStockID.setTextColor(Color.WHITE);
		}
	}

	private void updateTitleCode()
	{
		// Does nothing before setFirstView has found mTextStockID, or when there is no item.
		if (mTextStockID != null && mItemData != null) {

			try {
				if (mItemData.name == null)
				{
					mTextStockID.setText(mItemData.code);
				}
				else
				{
					// Example: name "Alpha" and code "1234" give "Alpha(1234)". A null name shows
					// the code alone, and any exception also falls back to the code.
					mTextStockID.setText(mItemData.name + "(" + mItemData.code + ")");
				}
			} catch (Exception e) {
				mTextStockID.setText(mItemData.code);
			}

			mTextStockID.invalidate();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The stored scroll offset is reset to 0 unless request 102 arrived since the last
		// destroy. In that case it is kept once and the flag is re-armed.
		if(Reset_Scroll_Y)
		{
			AppInfo.info.putInt(AppInfoKey.SCROLL_VALUE, 0);
		}
		else
		{
			Reset_Scroll_Y = true;
		}

		// The chart range index is always reset, with no opt-out.
		AppInfo.info.putInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX, 0);

		// The info tab follows the same one-shot rule as the scroll value, with request 103 as the
		// opt-out.
		if(Reset_Info_Tab_Select)
		{
			AppInfo.info.putInt(AppInfoKey.STOCKINFO_TAB, 0);
		}
		else
		{
			Reset_Info_Tab_Select = true;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// In composite mode the item is read again from the composite bundle, so only the
		// standalone case saves it.
		if(!inComposite)
			outState.putParcelable("stkItem", mItemData);
		outState.putBoolean("First",isFirst);
	}

	@Override
	public void pushStock(STKItem stkItem, STKItem lastItem) {
		// The header is refreshed through the handler, but the current page, when it exists,
		// gets the push right away.
		mItemData = stkItem;
		handler.sendEmptyMessage(HANDLER_PUSH_STOCK);
		BaseFragment fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex);
		if (fragment != null)
			fragment.pushStock(stkItem, lastItem);
	}

	@Override
	public void changeStock() {
		mItemData = null;
	}

	@Override
	public void refreshData() {
		// Order matters: the strip views are unbound, the title is redrawn, setFirstView rebinds
		// the views to mItemData and starts a blank baseline, and the push update then only
		// flashes the time if it changed.
		clearFirstView();
		updateTitleCode();
		setFirstView();
		updatePushFirstView();
		BaseFragment fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex);
		if(fragment != null)
			fragment.refreshData();
	}

	@Override
	public void setSTKItem(STKItem stkItem) {
		try {
			// The fresh item replaces the list entry with the same code, so later page or popup
			// use sees it. A null list or null code throws, and the catch skips the update
			// silently.
			for (int i = 0; i < mItemList.size(); ++i) {
				if (stkItem.code.equals(mItemList.get(i).code)) {
					mItemList.set(i, stkItem);
					break;
				}
			}
		} catch (Exception e) {}


		mItemData = stkItem;

		if (adapter != null) {
			BaseFragment fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex);
			if (fragment != null) {
				fragment.setSTKItem(mItemData);
			}
		}
	}

	@Override
	public void updateChange(EnumSet.ObserverType type, android.os.Bundle bundle, android.os.Bundle condition) {
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {

		} else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
			final Message msg = new Message();
			msg.what = HANDLER_LAYOUT_CHANGE;
			msg.setData(condition);
			handler.sendMessage(msg);
		} else if (type == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
			// Notices without a "FRAME" string are ignored. The rest go through the handler, which
			// checks isReleased before changing the pager.
			String screen = bundle.getString("FRAME");
			if(screen == null)
				return;

			final Message msg = new Message();
			msg.what = HANDLER_ENABLE_VIEW_PAGER_SCROLL;
			msg.obj = bundle;
			handler.sendMessage(msg);
		} else if (type == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE) {

		}
	}

	/**
	 * Precondition: mItemList is non-empty. The queued PAGE_CHANGE is the one that isFirst
	 * absorbs. If the pager has not created page 0 yet, the lookup returns null and the child call
	 * is skipped.
	 */
	private void setFirstPage() {
		scrollChange = false;
		itemsIndex = 0;
		mItemData = mItemList.get(0);
		Bundle bundle = Utility.getCompositeData();
		bundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemsIndex);
		STKItem item = mItemList.get(itemsIndex);
		bundle.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);
		handler.sendEmptyMessageDelayed(PAGE_CHANGE, 500);

		BaseFragment fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex);
		if(fragment != null) {
			fragment.setSTKItem(mItemList.get(itemsIndex));
			// The child gets the same request code 100 this fragment relays to neighbours, with
			// its index as the result code.
			fragment.onActivityResult(100, itemsIndex, null);
		}
	}

	private void setFirstView() {
		// Runs on each rebuild, so views are looked up and sized again every time. messageProps is
		// only loaded once.
		if(messageProps == null) messageProps = CommonUtility.getMessageProperties(ownerActivity);
		daytrade_icon = (ImageView) layout_2.findViewById(R.id.daytrade_icon);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) daytrade_icon.getLayoutParams();
		// The day-trade icon is a square, 10 ratio units wide on each side.
		lp.width = (int) UICalculator.getRatioWidth(ownerActivity, 10);
		lp.height = (int) UICalculator.getRatioWidth(ownerActivity, 10);
		FinanceListUtility.setDaytrade_icon(mItemData, daytrade_icon);

		mTextStockID = (TextView) layout_2.findViewById(R.id.stock_detail_name_code);
		mTextStockID.setSingleLine(true);
		mTextStockID.setMovementMethod(new ScrollingMovementMethod());
		// The title size is applied in raw pixels, taken from the screen-ratio width for
		// TEXT_SIZE.
		mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX,	UICalculator.getRatioWidth(ownerActivity, TEXT_SIZE));

		updateTopInfo();

		layout_first = (LinearLayout) layout_2.findViewById(R.id.layout_firstview);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) UICalculator.getRatioWidth(ownerActivity, 25));
		layout_first.setBackgroundResource(R.drawable.shape_first_view_classic);
		layout_first.setLayoutParams(layoutparams);
		layout_first.invalidate();

		//5檔第一行區塊
		// 時:
		UICalculator.setAutoText(
				(TextView) layout_2.findViewById(R.id.tv_time_title), messageProps
						.getProperty("OPTION_TIME", "時:"),
				(int) UICalculator.getWidth(ownerActivity) / 12, UICalculator
						.getRatioWidth(ownerActivity, TEXT_SIZE));
		// 價：
		UICalculator.setAutoText(
				(TextView) layout_2.findViewById(R.id.tv_deal_title), messageProps
						.getProperty("OPTION_PRICE", "價:"),
				(int) UICalculator.getWidth(ownerActivity) / 12, UICalculator
						.getRatioWidth(ownerActivity, TEXT_SIZE));

		tv_time = (DratetoTextView) layout_2.findViewById(R.id.tv_time);
		tv_time.setGravity(Gravity.CENTER_VERTICAL);
		tv_time.setTextSize(UICalculator.getRatioWidth(ownerActivity, TEXT_SIZE));
		tv_time.setStkItemKey("DATE");
		tv_time.setSTKItem(mItemData);// 控制Panel上的某一列的動畫

		RelativeLayout.LayoutParams param = null;
		tv_time.setTextColor(0xFF9CA6AA);

		tv_deal = (DratetoTextView) layout_2.findViewById(R.id.tv_deal);
		tv_deal.setGravity(Gravity.CENTER);
		tv_deal.setTextSize(UICalculator.getRatioWidth(ownerActivity, TEXT_SIZE));
		tv_deal.setStkItemKey("DEAL");
		tv_deal.setSTKItem(mItemData);// 控制Panel上的某一列的動畫

		tv_updn = (DratetoTextView) layout_2.findViewById(R.id.tv_updn);
		tv_updn.setGravity(Gravity.RIGHT);
		tv_updn.setTextSize(UICalculator.getRatioWidth(ownerActivity, TEXT_SIZE));
		tv_updn.setStkItemKey("UPDN_PRICE");
		tv_updn.setSTKItem(mItemData);// 控制Panel上的某一列的動畫

		tv_range = (DratetoTextView) layout_2.findViewById(R.id.tv_range);
		tv_range.setGravity(Gravity.RIGHT);
		tv_range.setTextSize(UICalculator.getRatioWidth(ownerActivity, TEXT_SIZE));
		tv_range.setStkItemKey("RANGE");
		tv_range.setSTKItem(mItemData);// 控制Panel上的某一列的動畫
		tv_range.setIsShowLeftRightRect(true);

		tv_time.invalidate();
		tv_deal.invalidate();
		tv_updn.invalidate();
		tv_range.invalidate();

		tv_time_under = layout_first.findViewById(R.id.transaction_detail_title_time_val_under_line);
		// Each underline stays hidden until a push animates it. They are a quarter of the screen
		// wide and FLASH_LINE_HEIGHT px tall. A rule value of -1 is RelativeLayout.TRUE.
		tv_time_under.setVisibility(View.INVISIBLE);
		tv_time_under.setBackgroundColor(FLASH_LINE_COLOR);
		param = new RelativeLayout.LayoutParams(
				(int) UICalculator.getWidth(ownerActivity) / 4, FLASH_LINE_HEIGHT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		param.addRule(RelativeLayout.RIGHT_OF, R.id.tv_time_title);
		tv_time_under.setLayoutParams(param);// 控制Panel上的某一列的動畫
		tv_time_under.invalidate();

		tv_deal_under = layout_first.findViewById(R.id.transaction_detail_title_deal_val_under_line);
		tv_deal_under.setVisibility(View.INVISIBLE);
		tv_deal_under.setBackgroundColor(FLASH_LINE_COLOR);
		param = new RelativeLayout.LayoutParams(
				(int) UICalculator.getWidth(ownerActivity) / 4, FLASH_LINE_HEIGHT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		param.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_deal);
		tv_deal_under.setLayoutParams(param);// 控制Panel上的某一列的動畫
		tv_deal_under.invalidate();

		tv_updnl_under = layout_first.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
		tv_updnl_under.setVisibility(View.INVISIBLE);
		tv_updnl_under.setBackgroundColor(FLASH_LINE_COLOR);
		param = new RelativeLayout.LayoutParams(
				(int) UICalculator.getWidth(ownerActivity) / 4, FLASH_LINE_HEIGHT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		param.addRule(RelativeLayout.ALIGN_RIGHT, R.id.updn_layout);
		tv_updnl_under.setLayoutParams(param);// 控制Panel上的某一列的動畫
		tv_updnl_under.invalidate();
		
		// A blank baseline means the first push after any rebuild sees null deal and up/down
		// values, so it records them without flashing.
		mTempItemData = new STKItem();
	}

	private void updatePushFirstView() {
		if (mItemData != null) {
			// The push time is built from the three fields. Example: hour "09", minute "30",
			// second "01" give "09:30:01", and a differing string flashes the time underline.
			String timeTemp = String.format("%s:%s:%s", mItemData.hour,
					mItemData.minute, mItemData.second);

			if (!lastPushTime.equals(timeTemp)) {
				Utility.doPushAnimation(ownerActivity, tv_time_under, R.anim.push_fade_in_out);
				tv_time.setSTKItem(mItemData);
				tv_time.invalidate();
			}

			// The deal flashes only when a previous deal exists and differs. Example: baseline
			// null then "10.5" gives no flash, and a later "10.6" flashes.
			if (!(mTempItemData.deal == null) && !mTempItemData.deal.equals(mItemData.deal)) {
				Utility.doPushAnimation(ownerActivity, tv_deal_under, R.anim.push_fade_in_out);
				tv_deal.setSTKItem(mItemData);
				tv_deal.invalidate();
			}

			// An up/down change also redraws the range, because both share the one underline.
			if (!(mTempItemData.upDnPrice == null) && !mTempItemData.upDnPrice.equals(mItemData.upDnPrice)) {
				Utility.doPushAnimation(ownerActivity, tv_updnl_under, R.anim.push_fade_in_out);
				tv_updn.setSTKItem(mItemData);
				tv_updn.invalidate();
				tv_range.setSTKItem(mItemData);
				tv_range.invalidate();
			}
			
			// The baselines are stored after the comparisons, so the next push compares against
			// this one.
			lastPushTime = timeTemp;
			
			mTempItemData.deal = mItemData.deal;
			mTempItemData.upDnPrice = mItemData.upDnPrice;
		}
	}

	private void clearFirstView() {
		// Each strip view is unbound from its item; null checks cover calls made before
		// setFirstView has run.
		if (tv_time != null)
			tv_time.setSTKItem(null);

		if (tv_deal != null)
			tv_deal.setSTKItem(null);

		if (tv_updn != null)
			tv_updn.setSTKItem(null);

		if (tv_range != null)
			tv_range.setSTKItem(null);
	}

	private class CustomAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		private ArrayList<STKItem> itemList;

		public CustomAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public void setItemList(ArrayList<STKItem> list)
		{
			this.itemList = list;
		}

		@Override
		public Fragment getItem(int position) {
			NewStockDetail fragment = new NewStockDetail();
			fragment.inComposite = true;
			return fragment;
		}

		public BaseFragment getCurrentFragment(final FragmentManager fragmentManager, final int position) {
			// The tag matches the one FragmentPagerAdapter gives its fragments, whose default item
			// id is the position. Pages not yet created or already removed give null.
			BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// After the base class detaches the page, it is removed at once, so returning to that
			// position builds a new page through getItem.
			fm.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getCount() {
			// A null list gives zero pages, which is the case outside composite mode.
			if(itemList == null) {
				return 0;
			}
			return itemList.size();
		}
	}

	private class PopupAdapter extends BaseAdapter {
		private ArrayList<STKItem> itemList;

		public void setItemList(ArrayList<STKItem> list) {
			this.itemList = list;
		}

		@Override
		public int getCount() {
			// Counts and rows come from the outer mItemList, not from the list passed to
			// setItemList.
			return mItemList == null ? 0 : mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList == null ? null : mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolderPopup holder;
			// Rows are inflated once, 48 ratio units tall, and the holder is kept in the tag for
			// recycled rows.
			if (convertView == null) {
				holder = new ViewHolderPopup();
				convertView = ownerActivity.getLayoutInflater().inflate(R.layout.list_stock_detail_popup, parent, false);

				holder.nameText = (DratetoTextView) convertView.findViewWithTag("TextName");
				holder.nameText.setTextSize(UICalculator.getRatioWidth(ownerActivity, TEXT_SIZE));
				holder.nameText.setGravity(Gravity.CENTER);
				holder.nameText.setStkItemKey("NAME");
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) UICalculator.getRatioWidth(ownerActivity, 48));
				convertView.setLayoutParams(param);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderPopup) convertView.getTag();
			}

			holder.nameText.setStkItemKey("NAME");
			// The row at the current position is drawn in yellow, and every other row in white.
			holder.nameText.setTextColor(position == itemsIndex ? 0xFFffff00 : 0xFFffffff, true);

			try {
				// Rows show the code when the name is null or marketType is "11", "12" or "13".
				// Otherwise they show the name. Any exception while checking falls back to the
				// code.
				if (((STKItem)getItem(position)).name == null) {
					holder.nameText.setStkItemKey("CODE");
				} else {
					if (((STKItem)getItem(position)).marketType != null &&
						(((STKItem)getItem(position)).marketType.equals("11") || ((STKItem)getItem(position)).marketType.equals("12") || ((STKItem)getItem(position)).marketType.equals("13")))
					{
						holder.nameText.setStkItemKey("CODE");
					}
					else
					{
						holder.nameText.setStkItemKey("NAME");
					}

				}
			} catch (Exception e) {
				holder.nameText.setStkItemKey("CODE");
			}

			holder.nameText.setSTKItem((STKItem)getItem(position));
			holder.nameText.invalidate();

			return convertView;
		}

	}

	private class ViewHolderPopup {
		DratetoTextView nameText;
	}

}
