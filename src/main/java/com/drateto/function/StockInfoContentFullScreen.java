/*
 * Shows a full-screen set of tabbed detail pages for one stock taken from a shared list of stocks.
 * The user can switch stock through a popup list and switch between one or three menu groups
 * through buttons. Loadmenu reads group names, tab codes, tab names and item ids from property
 * settings into arrays indexed [group][tab]. setTitleMenu picks the group and tab from functionID,
 * setMENUtab builds the group buttons, and changeSpinnerItem rebuilds the pager adapter and tab
 * strip for that group. Page fragments come from getFragment by tab code and are found again by
 * the pager's fragment tag. Refreshes run through messageHandler, often 100 ms later, and share
 * selectPos, mCurrentPage, stkItem and mItemPosition.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.nativeAfter.NativeBalanceSheetList;
import com.drateto.function.nativeAfter.NativeBrokerageBuySell;
import com.drateto.function.nativeAfter.NativeBuyTreasuryStock;
import com.drateto.function.nativeAfter.NativeCashFlowList;
import com.drateto.function.nativeAfter.NativeDirectorsGetStock;
import com.drateto.function.nativeAfter.NativeDirectorsQuality;
import com.drateto.function.nativeAfter.NativeEveryYearDividend;
import com.drateto.function.nativeAfter.NativeHoldStockTrans;
import com.drateto.function.nativeAfter.NativeMonthlyIncomeStatement;
import com.drateto.function.nativeAfter.NativeOperatingCapacityList;
import com.drateto.function.nativeAfter.NativeProfitAblilityList;
import com.drateto.function.nativeAfter.NativeProfitLossList;
import com.drateto.function.nativeAfter.NativeProjectionMarketingPortfolio;
import com.drateto.function.nativeAfter.NativeReleateProduct;
import com.drateto.function.nativeAfter.NativeSolvencyList;
import com.drateto.function.nativeAfter.NativeSpNewChip;
import com.drateto.function.nativeAfter.NativeSpNewCompany;
import com.drateto.function.nativeAfter.NativeSpNewCorp;
import com.drateto.function.nativeAfter.NativeSpNewDeposit;
import com.drateto.function.nativeAfter.NativeSpNewLoan;
import com.drateto.function.nativeAfter.NativeSpNewMDealer;
import com.drateto.function.nativeAfter.NativeSpNewWCorp;
import com.drateto.function.nativeAfter.NativeSpNewWDealer;
import com.drateto.function.nativeAfter.NativeSpNewWPrice;
import com.drateto.function.nativeAfter.NativeStockADJornal;
import com.drateto.function.nativeAfter.NativeStockBaseData;
import com.drateto.function.nativeAfter.NativeStockJurisdictionDistribution;
import com.drateto.function.nativeAfter.NativeSupportPressure;
import com.drateto.function.nativeAfter.NativeTransInvestInfo;
import com.drateto.function.nativeAfter.NativeXDXRDRList;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * stkItemList, compositeItemTable, compositeLoaded, arguments and activity are not declared here,
 * so they are inherited from SlidingActionBarFragment.
 */
public class StockInfoContentFullScreen extends SlidingActionBarFragment {

	private STKItem stkItem;
	private DratetoViewPager viewPager;
	private ArrayList<View> views;
	private String functionItem;
	private DratetoTabLayout tabs;
	/**
	 * Compared with 0, which is ViewPager.SCROLL_STATE_IDLE, so HANDLER_CHANGE_ITEM refreshes a
	 * page only after the pager has stopped moving.
	 */
	private int scrollState;// current pager's touch state
	/**
	 * Set by onPageSelected and cleared by HANDLER_CHANGE_ITEM once the refresh runs, so each
	 * settled page change refreshes its fragment once.
	 */
	private boolean isPageChange;
	private ViewPager.OnPageChangeListener pageChangeListener;

	private View layoutView;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Last tab the user selected. It stays null until the first selection, and HANDLER_CHANGE_ITEM
	 * compares its position with selectPos to decide whether the tab strip must be re-synced.
	 */
	private TabLayout.Tab Tab;
	private DratetoButton BtnBargainingChip, BtnFinance, BtnBase;
	private String[] tabMenuName;

	/**
	 * Text colours for unselected and selected group buttons; the default colour is also used for
	 * unselected tab text.
	 */
	private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
	private final int ITEM_TEXT_SELECT_COLOR = 0xFFE1E1E1;

	/**
	 * Index of the menu group, the first index of dataCode, dataName and functionCode. It is
	 * seeded from the arguments, changed by the group buttons and setTitleMenu, and reset to 0
	 * when out of range.
	 */
	private int mCurrentPage = 0;
	/**
	 * Tab index inside the current group. The pager page, the selected tab and the fragment tag
	 * lookup are all driven by it.
	 */
	private int selectPos = 0;
	private String idCode = "";
	private String functionName;
	private String functionID;
	private String type = "";
	/**
	 * Set when result 1031 arrives, so the next MENU_SELECT_CHANGE is swallowed once and does not
	 * rebuild the pager.
	 */
	private boolean needShowBackView = false;

	/**
	 * Parallel arrays filled by Loadmenu and indexed [group][tab]. A code picks the fragment
	 * through getFragment, a name titles the tab, and a functionCode entry becomes functionItem.
	 */
	private String[][] dataCode;
	private String[][] functionCode;
	private String[][] dataName;
	private int groupPos = 0;
	private int indexPos = 0;
	private boolean isClickName = false;
	private TextView mTextStockID;
	private ImageView imageNameCodeMenu;
	private int mItemPosition;
	private ListPopupWindow listPopupWindow;
	private PopupAdapter adapterPopup;
	private static ListPopupWindow mlistpopupwindow;
	private int fontsize;
	private boolean isshowStockmenu = true;

	/**
	 * What codes for messageHandler; only their distinct values matter.
	 */
	private final int MENU_SELECT_CHANGE = 0;
	private final int HANDLER_CHANGE_ITEM = 1;
	private final int HANDLER_FIRST_SELECT_FIRST_ITEM = 2;
	private final int HANDLER_POPBACK_ACTION = 3;
	/**
	 * Codes, Names and FunctionId are fresh copies of the current group's rows made by
	 * setTitleMenu, so the same index refers to the same tab in all three.
	 */
	private ArrayList<String> Codes;
	private ArrayList<String> Names;
	private ArrayList<String> FunctionId;
	private int nowItemPos;
	private String selectID;// 一開始進來時所選的
	private RelativeLayout actionLayout;
	View viewNotSupport;
	/**
	 * The no-Looper Handler constructor binds to the thread that creates this fragment. Every case
	 * returns true to mark the message handled.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MENU_SELECT_CHANGE:
					// Consumes the flag set by result 1031 and skips this one menu change.
					if (needShowBackView == true) {
						needShowBackView = false;
						return true;
					}
					// Every sender puts an int here: refreshData passes selectPos and the group
					// buttons pass 0.
					int pos = (Integer) msg.obj;
					selectPos = pos;
					// This runs setTitleMenu again, which can rewrite selectPos from functionID.
					// For example, after the second group button sets functionID to
					// dataCode[1][0], the search finds [1][0], so mCurrentPage becomes 1 and
					// selectPos becomes 0 before the page is set.
					changeSpinnerItem();
					viewPager.setCurrentItem(selectPos);
					NetworkManager.getInstance().isConnect("S");
					// The 100 ms delay lets the pager's fragment transactions run first, so the
					// tag lookup below can find the new page.
					messageHandler.sendEmptyMessageDelayed(HANDLER_FIRST_SELECT_FIRST_ITEM, 100);
					return true;
				case HANDLER_FIRST_SELECT_FIRST_ITEM:
					// Returns null when the pager has not added the page yet; in that case no
					// refresh happens.
					final BaseFragment frag_item = pagerAdapter.getCurrentFragment(getChildFragmentManager(), selectPos);
					if (frag_item != null) {
						frag_item.setSTKItem(stkItem);
						frag_item.refreshData();
					}
					return true;
				case HANDLER_CHANGE_ITEM:
					// A swipe fires several scroll-state changes plus onPageSelected, and each one
					// reposts this message. Acting only when the pager is idle and a page change
					// is pending means one refresh per swipe.
					if ((scrollState == 0) && isPageChange) {
						isPageChange = false;
						final BaseFragment fragment = pagerAdapter.getCurrentFragment(getChildFragmentManager(),
								selectPos);
						if (fragment != null) {
							fragment.setSTKItem(stkItem);
							fragment.refreshData();
						}
						// The tab is re-selected only when it differs from the pager page, which
						// keeps the strip in step after a swipe without redundant selection.
						if ((Tab == null) || !(Tab.getPosition() == selectPos)) {
							tabs.getTabAt(selectPos).select();
							tabs.refreshTab(selectPos);
						}
					}
					return true;
				// Posted at the end of changeSpinnerItem, after the tabs have been rebuilt from
				// the adapter, to mark the tab at selectPos again.
				case HANDLER_POPBACK_ACTION:
					tabs.getTabAt(selectPos).select();
					tabs.refreshTab(selectPos);
					tabs.invalidate();
					return true;
				default:
					return false;
			}
		}
	});

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The action bar is hidden only in the old show mode and only when no sliding view was
		// requested.
		if ((CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) && !StockInfoContentFullScreen.this.compositeLoaded) {
			getActionBar().hide();
		}
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
			// onCreateView leaves the name and code header GONE; only the old show mode makes it
			// visible.
			layoutView.findViewById(R.id.stock_detail_name_code_root).setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.stock_detail_name_code_root).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both codes hand the result code to selectStockItem and differ only in the boolean flag.
		if (requestCode == 1002) {
			selectStockItem(resultCode, true);
		} else if (requestCode == 1003) {
			selectStockItem(resultCode, false);
		} else if (requestCode == 1004 && data != null) {// 個股切換後同步<套餐>中的群組個股
			// The position comes from the result, and stkItem is taken from the shared list at
			// that index, so the index must be inside stkItemList. The delayed message then
			// refreshes the current page with that stock.
			mItemPosition = data.getIntExtra("ItemPosition", 0);
			stkItem = stkItemList.get(mItemPosition);
			messageHandler.sendEmptyMessageDelayed(HANDLER_FIRST_SELECT_FIRST_ITEM, 100);
		} else if (requestCode == 1031) {
			// Marks the next menu change to be skipped and stores the group and index extras from
			// the result.
			needShowBackView = true;
			groupPos = data.getIntExtra("NativeBackGroup", 0);
			indexPos = data.getIntExtra("NativeBackIndex", 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the fields written by onSaveInstanceState. Otherwise the stock list, the
		// position and the item table are read from the shared composite bundle.
		if (savedInstanceState != null) {
			stkItem = savedInstanceState.getParcelable("stkItem");
			functionItem = savedInstanceState.getString("functionItem");
			functionName = savedInstanceState.getString("functionName");
			functionID = savedInstanceState.getString("functionID");
			idCode = savedInstanceState.getString("stkID");
		} else {
			final Bundle bundle = Utility.getCompositeData();
			// Any failure here, such as a null bundle, is printed and ignored, and the fields keep
			// their current values.
			try {
				stkItemList = bundle.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
				mItemPosition = bundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
				compositeItemTable = bundle.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		selectID = arguments.getString("functionID");
		if (stkItem == null) {
			stkItem = new STKItem();
		}
		// The stock code always comes from the arguments, even after a restore, so it overrides
		// the restored stkItem.code.
		stkItem.code = arguments.getString("stkID");
		idCode = arguments.getString("stkID");

		// Bundle.getInt returns 0 for a missing key, so the first group and first tab are the
		// default.
		mCurrentPage = arguments.getInt("NativeCurrentPage");
		selectPos = arguments.getInt("NativePosition");
		compositeLoaded = arguments.getBoolean("isNeedCreateSlidingView", true);
		isshowStockmenu = arguments.getBoolean("isshowStockmenu", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass view is built only when a sliding view was requested. Its return value is
		// not used; the layout inflated below is the one returned.
		if (compositeLoaded) {
			super.onCreateView(inflater, container, savedInstanceState);
		}
		getActionBar().show();
		fontsize = (int) UICalculator.getRatioWidth(activity, 14);
		layoutView = inflater.inflate(R.layout.stockinfo_native_fullscreen, container, false);
		// Header height is 6.3% of the screen height; for a 2000 px screen that is 2000 × 0.042 ×
		// 1.5 = 126 px.
		layoutView.findViewById(R.id.stock_detail_name_code_root).getLayoutParams().height =
				(int) (UICalculator.getHeight(activity) * 0.042f * 1.5f);
		layoutView.findViewById(R.id.stock_detail_name_code_root).setVisibility(View.GONE);
		mTextStockID = layoutView.findViewById(R.id.stock_detail_name_code);
		mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		// Needs a non-null stkItemList and a valid mItemPosition. The text has the form
		// name(code).
		mTextStockID.setText(stkItemList.get(mItemPosition).name + "(" + stkItemList.get(mItemPosition).code + ")");

		imageNameCodeMenu = layoutView.findViewById(R.id.stock_detail_name_code_menu);
		if (isshowStockmenu)
			imageNameCodeMenu.setVisibility(View.VISIBLE);
		else
			imageNameCodeMenu.setVisibility(View.GONE);
		// The menu icon is a square 4.2% of the screen height on each side, for example 84 px on a
		// 2000 px screen.
		final ViewGroup.LayoutParams params = imageNameCodeMenu.getLayoutParams();
		params.width = (int) (UICalculator.getHeight(activity) * 0.042f);
		params.height = (int) (UICalculator.getHeight(activity) * 0.042f);

		// The adapter survives view re-creation, but the popup window is built anew each time the
		// view is created.
		if (adapterPopup == null) {
			adapterPopup = new PopupAdapter();
			adapterPopup.setItemList(stkItemList);
		}
		listPopupWindow = new ListPopupWindow(activity);
		listPopupWindow.setAdapter(adapterPopup);
		listPopupWindow.setModal(true);
		listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Tapping the stock already shown does nothing and leaves the popup open.
				if (mItemPosition != index) {
					listPopupWindow.dismiss();
					mItemPosition = index;
					stkItem = stkItemList.get(mItemPosition);

					// Writes the chosen position and item back into the shared composite bundle so
					// other readers of that bundle see the same selection.
					final Bundle compositeData = Utility.getCompositeData();
					compositeData.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
					stkItem = stkItemList.get(mItemPosition);
					compositeData.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, stkItem);
					// refreshData reloads the menu for the new stock and posts MENU_SELECT_CHANGE.
					// The delayed message then hands the new stkItem to the current page fragment.
					messageHandler.sendEmptyMessageDelayed(HANDLER_FIRST_SELECT_FIRST_ITEM, 100);
					refreshData();
				}
			}
		});
		final ColorDrawable drawable = new ColorDrawable(0xF0505050);
		listPopupWindow.setBackgroundDrawable(drawable);
		imageNameCodeMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon toggles the popup, and isClickName tracks whether it is open.
				isClickName = !isClickName;
				if (isClickName) {
					mTextStockID.setTextColor(0xFF0C8BCF);
					imageNameCodeMenu.setImageResource(R.drawable.btn_tbar_itemlist_pressed);
					adapterPopup.notifyDataSetChanged();
					if (listPopupWindow != null) {
						// The popup fills the right third of the screen; on a 1080 px wide screen
						// it is offset 720 px and is 360 px wide.
						listPopupWindow.setHorizontalOffset((int) (UICalculator.getWidth(activity) * 2 / 3f));
						listPopupWindow.setWidth((int) (UICalculator.getWidth(activity) / 3f));
						listPopupWindow.setAnchorView(layoutView.findViewById(R.id.stock_detail_name_code_root));
						listPopupWindow.show();
						// ListPopupWindow creates its list view only in show(), so the scroll to
						// the current stock and the divider settings must come after it.
						listPopupWindow.getListView().setSelection(mItemPosition);
						listPopupWindow.getListView().setDivider(new ColorDrawable(Color.BLACK));
						listPopupWindow.getListView().setDividerHeight(
								(int) UICalculator.getRatioWidth(activity, 1));
						listPopupWindow.getListView().setCacheColorHint(0);
						listPopupWindow.getListView().setPadding((int) UICalculator.getRatioWidth(activity, 5), 0,
								(int) UICalculator.getRatioWidth(activity, 5), 0);
					}
				} else {
					mTextStockID.setTextColor(0xffffffff);
					imageNameCodeMenu.setImageResource(R.drawable.btn_tbar_itemlist_normal);
					listPopupWindow.dismiss();
				}
			}
		});
		// A modal popup can also be closed by tapping outside it, so resetting the flag and
		// colours here keeps the next icon tap opening the popup again.
		listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isClickName = false;
				mTextStockID.setTextColor(0xffffffff);
				imageNameCodeMenu.setImageResource(R.drawable.btn_tbar_itemlist_normal);
			}
		});

		// The order matters: setTitleMenu needs the arrays from Loadmenu, setMENUtab needs
		// tabMenuName, and changeSpinnerItem needs the Codes and Names that setTitleMenu builds.
		Loadmenu();

		setTitleMenu();

		viewNotSupport = layoutView.findViewById(R.id.view_not_support);
		((TextView) viewNotSupport.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		((TextView) viewNotSupport.findViewById(R.id.text)).setText(CommonUtility.getMessageProperties(activity)
				.getProperty("STOCK_DETAIL_NOT_SUPPORT"));
		setMENUtab();

		views = new ArrayList<>();
		// The first call creates the pager adapter, because pagerAdapter is still null here.
		changeSpinnerItem();
		viewPager.setCurrentItem(selectPos);

		// Refreshes the first page shown once the pager has added it.
		messageHandler.sendEmptyMessageDelayed(HANDLER_FIRST_SELECT_FIRST_ITEM, 100);
		return layoutView;
	}

	/**
	 * Fills tabMenuName and the [group][tab] arrays from property settings for the current stock;
	 * each key is resolved by loadSettingValuesName.
	 */
	private void Loadmenu() {
		String str_DETAIL_MENU = "DETAIL_MENU";
		// With a finance info version above 1 or under isRDX, the "_V3" set of menu keys is used.
		if ((AppInfo.financeInfoVersion > 1) || CommonInfo.isRDX()) {
			getPropertyArray("LoginType");
			str_DETAIL_MENU += "_V3";
		}
		// An item with no type is replaced by the first list entry with the same code, so the
		// setting lookups can use its type and market type. If nothing matches, the item stays as
		// it is.
		if (stkItem.type == null) {
			for (int j = 0; j < stkItemList.size(); j++) {
				if (stkItemList.get(j).code.equals(stkItem.code)) {
					stkItem = stkItemList.get(j);
					break;
				}
			}
		}
		final String[] tabCode = getPropertyArray(loadSettingValuesName(stkItem, str_DETAIL_MENU + "_Code"));
		final String[] tabName = getPropertyArray(loadSettingValuesName(stkItem, str_DETAIL_MENU + "_Name"));
		// The first entry is moved to the end: codes [A, B, C] become [B, C, A], and names are
		// rotated the same way, so both arrays stay aligned. An empty code array would fail on
		// tabCode[0].
		final ArrayList<String> list = new ArrayList<>(Arrays.asList(tabCode));
		list.add(tabCode[0]);
		list.remove(0);
		final String[] _detail_sub_menu_code = list.toArray(new String[list.size()]);
		list.clear();
		final ArrayList<String> list2 = new ArrayList<>(Arrays.asList(tabName));
		list2.add(tabName[0]);
		list2.remove(0);
		tabMenuName = new String[list2.size()];
		tabMenuName = list2.toArray(tabMenuName);
		// Each group code then names three more settings, _Name, _Code and _Item, which become
		// that group's row in dataName, dataCode and functionCode.
		final int size = _detail_sub_menu_code.length;
		dataName = new String[size][];
		dataCode = new String[size][];
		functionCode = new String[size][];
		for (int i = 0; i < size; ++i) {
			dataName[i] = getPropertyArray(loadSettingValuesName(stkItem, _detail_sub_menu_code[i] + "_Name"));
			dataCode[i] = getPropertyArray(loadSettingValuesName(stkItem, _detail_sub_menu_code[i] + "_Code"));
			functionCode[i] = getPropertyArray(loadSettingValuesName(stkItem, _detail_sub_menu_code[i] + "_Item"));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending delayed messages so none of them touches the views after they are gone.
		messageHandler.removeCallbacksAndMessages(null);
		// Removes "commonFourSeasonTimeIndex" from the "NativeAfterSP" preferences whenever this
		// view is destroyed.
		final SharePreferenceManager spm = new SharePreferenceManager(activity);
		spm.loadPreference("NativeAfterSP");
		spm.remove("commonFourSeasonTimeIndex");
	}

	/**
	 * Rebuilds the pager and tab strip for the current group. It is called from onCreateView,
	 * onStockChange and the MENU_SELECT_CHANGE handler.
	 */
	private void changeSpinnerItem() {
		if (pagerAdapter == null) {
			pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), Codes, Names);
		} else {
			setTitleMenu();// 重新建頁
			// The adapter replaces all its fragments with new ones for the group that setTitleMenu
			// chose.
			pagerAdapter.update(Codes, Names);// list current code
			// Records the current tab's item id, name and code. selectPos is already within range
			// because setTitleMenu clamps it.
			functionItem = FunctionId.get(selectPos);
			functionName = Names.get(selectPos);
			functionID = Codes.get(selectPos);
		}
		viewPager = layoutView.findViewById(R.id.viewpager);
		// Setting the adapter again makes the pager drop its old pages.
		viewPager.setAdapter(pagerAdapter);

		tabs = layoutView.findViewById(R.id.drateto_tabs);
		tabs.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 28);
		// Tab titles come from the adapter's getPageTitle, which means the group's names.
		tabs.setTabsFromPagerAdapter(pagerAdapter);
		tabs.setTabTextSize((int) UICalculator.getRatioWidth(activity, 16));
		tabs.setTabGravity(TabLayout.GRAVITY_FILL);
		tabs.setTabMode(DratetoTabLayout.MODE_SCROLLABLE);

		tabs.setTabTextColors(ITEM_TEXT_DEFAULT_COLOR, 0xFF0C8BCF);
		// The old listener is removed first so that repeated calls leave only one listener
		// attached.
		viewPager.removeOnPageChangeListener(pageChangeListener);
		pageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int paramInt) {
				scrollState = paramInt;
				// Any pending change message is replaced, so at most one stays queued.
				messageHandler.removeMessages(HANDLER_CHANGE_ITEM);
				messageHandler.sendEmptyMessageDelayed(HANDLER_CHANGE_ITEM, 0);
			}

			@Override
			public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {

			}

			@Override
			public void onPageSelected(int paramInt) {
				// Records the new page and its item id, name and code; the handler does the
				// refresh once scrolling is idle.
				isPageChange = true;
				nowItemPos = paramInt;
				selectPos = paramInt;
				functionItem = FunctionId.get(selectPos);
				functionName = Names.get(selectPos);
				functionID = Codes.get(selectPos);
				messageHandler.removeMessages(HANDLER_CHANGE_ITEM);
				messageHandler.sendEmptyMessageDelayed(HANDLER_CHANGE_ITEM, 0);
			}
		};
		viewPager.addOnPageChangeListener(pageChangeListener);
		tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				super.onTabReselected(tab);
			}


			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Stores the tab and moves the pager. The pager's onPageSelected then marks the
				// page change, so the handler refreshes it.
				selectPos = tab.getPosition();
				Tab = tab;
				viewPager.setCurrentItem(selectPos);
				tabs.getTabAt(selectPos).select();
				tabs.refreshTab(selectPos);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				super.onTabUnselected(tab);
			}
		});
		// Re-marks the tab at selectPos once the freshly built tab strip exists.
		messageHandler.sendEmptyMessage(HANDLER_POPBACK_ACTION);
	}

	private void changeTab(int position) {
		functionID = Codes.get(position);
		pagerAdapter.getCurrentFragment(getChildFragmentManager(), position);
		tabs.refreshTab(position);
	}

	/**
	 * Maps a tab code to a new page fragment; any unknown code falls back to
	 * NativeProfitAblilityList.
	 */
	private BaseFragment getFragment(String code) {
		if ("n20".equals(code)) {
			return new NativeStockBaseData();// S
		} else if ("n04".equals(code)) {
			return new NativeProjectionMarketingPortfolio();// Z
		} else if ("n01".equals(code)) {
			return new NativeSupportPressure();// N
		} else if ("n02".equals(code)) {
			return new NativeEveryYearDividend();// N
		} else if ("n03".equals(code)) {
			return new NativeXDXRDRList();// N
		} else if ("n25".equals(code)) {
			return new NativeReleateProduct();// N
		} else if ("n05".equals(code)) {
			return new NativeTransInvestInfo();// N
		} else if ("n24".equals(code)) {
			return new NativeStockADJornal();// N
		} else if ("n15".equals(code)) {
			return new NativeMonthlyIncomeStatement();// N
		} else if ("n16".equals(code)) {
			return new NativeProfitLossList();// N
		} else if ("n17".equals(code)) {
			return new NativeBalanceSheetList();// N
		} else if ("n18".equals(code)) {
			return new NativeCashFlowList();// N
		} else if ("n19".equals(code)) {
			return new NativeProfitAblilityList();// N
		} else if ("n22".equals(code)) {
			return new NativeSolvencyList();// N
		} else if ("n23".equals(code)) {
			return new NativeOperatingCapacityList();// N
		} else if ("n26".equals(code)) {
			return new NativeSpNewChip();// N
		} else if ("n06".equals(code)) {
			return new NativeSpNewCorp(); // N
		} else if ("n07".equals(code)) {
			return new NativeSpNewLoan();// N
		} else if ("n13".equals(code)) {
			return new NativeBrokerageBuySell();// N
		} else if ("n08".equals(code)) {
			return new NativeSpNewMDealer(); // N
		} else if ("n21".equals(code)) {
			return new NativeSpNewDeposit();// N
		} else if ("n27".equals(code)) {
			return new NativeDirectorsGetStock();// N
		} else if ("n14".equals(code)) {
			return new NativeStockJurisdictionDistribution();// N
		} else if ("n09".equals(code)) {
			return new NativeHoldStockTrans();// N
		} else if ("n10".equals(code)) {
			return new NativeDirectorsQuality();// N
		} else if ("n11".equals(code)) {
			return new NativeBuyTreasuryStock();// N
		} else if ("S2".equals(code)) {
			return new NativeSpNewWPrice();
		} else if ("S5".equals(code)) {
			return new NativeSpNewWCorp();
		} else if ("S8".equals(code)) {
			return new NativeSpNewCompany();
		} else if ("S11".equals(code)) {
			return new NativeSpNewWDealer();
		} else {
			return new NativeProfitAblilityList();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match those read back in onCreate.
		outState.putParcelable("stkItem", stkItem);
		outState.putString("functionItem", functionItem);
		outState.putString("functionName", functionName);
		outState.putString("functionID", functionID);
		outState.putString("stkID", idCode);
	}

	@Override
	protected void onStockChange(STKItem item) {
		stkItem = item;
		Loadmenu();
		if (Arrays.asList(Utility.getV1NewCode(activity, stkItem))
				.contains("StockInfoMenu")) {
			setTitleMenu();
			setMENUtab();
			changeSpinnerItem();
			viewPager.setVisibility(View.VISIBLE);
			tabs.setVisibility(View.VISIBLE);
			viewNotSupport.setVisibility(View.GONE);
			messageHandler.sendEmptyMessageDelayed(HANDLER_FIRST_SELECT_FIRST_ITEM, 100);
		} else {
			viewPager.setVisibility(View.GONE);
			tabs.setVisibility(View.GONE);
			viewNotSupport.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refreshData() {
		Loadmenu();
		mTextStockID.setText(stkItem.name + "(" + stkItem.code + ")");
		if (Arrays.asList(Utility.getV1NewCode(activity, stkItem)).contains("StockInfoMenu")) {
			setTitleMenu();
			setMENUtab();
			viewPager.setVisibility(View.VISIBLE);
			tabs.setVisibility(View.VISIBLE);
			viewNotSupport.setVisibility(View.GONE);

			// Finds the stock's index in the shared list so the popup highlights it. mItemPosition
			// is left unchanged when no code matches.
			for (int i = 0; i < stkItemList.size(); i++) {
				if ((stkItem != null) && (stkItem.code != null) && stkItem.code.equals(stkItemList.get(i).code)) {
					mItemPosition = i;
					break;
				}
			}
			// Posts the current selectPos, so the handler keeps the same tab while it rebuilds the
			// pager.
			final Message msg = messageHandler.obtainMessage();
			msg.what = MENU_SELECT_CHANGE;
			msg.obj = selectPos;
			messageHandler.sendMessage(msg);
		} else {
			viewPager.setVisibility(View.GONE);
			tabs.setVisibility(View.GONE);
			viewNotSupport.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the arguments that onCreate later reads and copies the stock and function fields
	 * from them. The bundle must not be null.
	 */
	public void setBundle(Bundle bundle) {

		arguments = bundle;
		stkItem = bundle.getParcelable("stkItem");
		functionItem = arguments.getString("functionItem");
		functionName = arguments.getString("functionName");
		functionID = arguments.getString("functionID");
		idCode = arguments.getString("stkID");
		compositeLoaded = arguments.getBoolean("isNeedCreateSlidingView", true);
		isshowStockmenu = arguments.getBoolean("isshowStockmenu", true);
	}

	@Override
	public void setSTKItem(STKItem item) {
		stkItem = item;
		idCode = stkItem.code;
	}

	/**
	 * Holds one prebuilt fragment per tab code and rebuilds them all whenever the codes change.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragmentList;
		private ArrayList<String> tabName;
		private ArrayList<String> mCodes;
		private FragmentManager fm;

		public ViewPagerAdapter(FragmentManager fm, ArrayList<String> mCodes, ArrayList<String> tabName) {
			super(fm);
			this.fm = fm;
			// The constructor copies the caller's lists, while update keeps the lists it is given.
			// setTitleMenu builds new lists on each call, so later changes to Codes or Names are
			// not shared.
			this.tabName = new ArrayList<>();
			for (int i = 0; i < tabName.size(); i++) {
				final String str = tabName.get(i);
				this.tabName.add(str);
			}
			this.mCodes = new ArrayList<>();
			for (int j = 0; j < mCodes.size(); j++) {
				final String str = mCodes.get(j);
				this.mCodes.add(str);
			}
			mFragmentList = new ArrayList<>();
			final int length = mCodes.size();
			// Each fragment gets its page index and NativeGroupPos, which is selectPos at build
			// time.
			for (int j = 0; j < length; j++) {
				final Fragment fragment = getFragment(this.mCodes.get(j));
				final Bundle args = new Bundle();
				args.putBoolean("Composite", true);
				args.putString("FRAME", "FRAME_DOWN ");
				args.putInt("PAGE ", j);
				args.putBoolean("IsFirst", true);
				args.putInt("NativeGroupPos", selectPos);
				fragment.setArguments(args);
				mFragmentList.add(fragment);
			}
			setFragments(mFragmentList);
		}

		/**
		 * Removes every fragment in the current list in one transaction and runs it at once, so
		 * the old pages leave the manager before the new list takes over. During construction the
		 * current list is already the new one.
		 */
		private void setFragments(ArrayList<Fragment> fragments) {
			if (mFragmentList != null) {
				final FragmentTransaction ft = fm.beginTransaction();
				for (final Fragment f : mFragmentList) {
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}

			mFragmentList = fragments;

			// Because getItemPosition returns POSITION_NONE, this makes the pager discard and
			// recreate every page.
			notifyDataSetChanged();
		}

		public void clear() {
			final FragmentTransaction transaction = fm.beginTransaction();
			final int j = mCodes.size();
			for (int i = 0; i < j; i++) {
				final Fragment f = getCurrentFragment(fm, i);
				if (f != null) {
					transaction.remove(f);
				}
			}
			transaction.commitAllowingStateLoss();
		}

		@Override
		public int getCount() {
			return mCodes.size();
		}

		/**
		 * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>", and the
		 * item id defaults to the position. The result is null until the page is added and must be
		 * a BaseFragment.
		 */
		public BaseFragment getCurrentFragment(FragmentManager fragmentManager, int position) {
			return (BaseFragment) fragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
		}

		@Override
		public Fragment getItem(int index) {
			return mFragmentList.get(index);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabName.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE marks every existing page as gone, so a data change always
			// recreates the pages.
			return POSITION_NONE;
		}

		/**
		 * Builds new fragments with the same arguments as the constructor, then swaps them in
		 * through setFragments.
		 */
		public void update(ArrayList<String> mCodes, ArrayList<String> tabName) {
			this.mCodes = mCodes;
			this.tabName = tabName;
			final ArrayList<Fragment> tmp = new ArrayList<>();
			for (int j = 0; j < mCodes.size(); j++) {
				final Fragment fragment = getFragment(this.mCodes.get(j));
				final Bundle args = new Bundle();
				args.putBoolean("Composite", true);
				args.putString("FRAME", "FRAME_DOWN ");
				args.putInt("PAGE ", j);
				args.putBoolean("IsFirst", true);
				args.putInt("NativeGroupPos", selectPos);
				fragment.setArguments(args);
				tmp.add(fragment);
			}
			setFragments(tmp);
		}
	}

	/**
	 * Picks the most specific setting key that exists. For a suffix S it tries code_S, then
	 * marketType+type_S, then _type_S, then marketType_S, and falls back to S itself.
	 */
	private String loadSettingValuesName(STKItem item, String string) {
		if (hasSetting(item.code + "_" + string)) {
			return item.code + "_" + string;
		} else if (hasSetting(item.marketType + item.type + "_" + string)) {
			return item.marketType + item.type + "_" + string;
		} else if (hasSetting("_" + item.type + "_" + string)) {
			return "_" + item.type + "_" + string;
		} else if (hasSetting(item.marketType + "_" + string)) {
			return item.marketType + "_" + string;
		} else {
			return string;
		}
	}

	/**
	 * One group name gives a single full-width button. Any other count gives three third-width
	 * buttons labelled from names 0 to 2, so that branch needs at least three names.
	 */
	private void setMENUtab() {
		if (tabMenuName.length == 1) {
			// The other two buttons are still looked up, because the BtnBase click handler
			// restyles them as well.
			BtnBargainingChip = layoutView.findViewById(R.id.btn_bargaining_chip);
			BtnBargainingChip.setVisibility(View.GONE);
			BtnFinance = layoutView.findViewById(R.id.btn_finance);
			BtnFinance.setVisibility(View.GONE);
			BtnBase = layoutView.findViewById(R.id.btn_base);
			BtnBase.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
			BtnBase.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
			// On a 1080 px wide screen the button is 1070 px wide.
			BtnBase.getLayoutParams().width =
					(int) (UICalculator.getWidth(activity) - 10);
			BtnBase.getLayoutParams().height =
					(int) (UICalculator.getRatioWidth(activity, 30));
			BtnBase.setText(tabMenuName[0]);
			BtnBase.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
			BtnBase.setTextColor(ITEM_TEXT_SELECT_COLOR);
			BtnBase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BtnBase.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
					BtnBase.setTextColor(ITEM_TEXT_SELECT_COLOR);
					BtnFinance.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					BtnFinance.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
					BtnBargainingChip.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					BtnBargainingChip.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
					mCurrentPage = 0;
					// Points functionID at the group's first code, so setTitleMenu in the handler
					// lands on that group's first tab.
					functionID = dataCode[mCurrentPage][0];
					selectPos = 0;
					final Message msg = messageHandler.obtainMessage();
					msg.what = MENU_SELECT_CHANGE;
					msg.obj = 0;
					messageHandler.sendMessage(msg);
				}
			});
		} else {
			BtnBargainingChip = layoutView.findViewById(R.id.btn_bargaining_chip);
			BtnBargainingChip.setVisibility(View.VISIBLE);
			BtnBargainingChip.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
			BtnBargainingChip.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
			BtnBargainingChip.getLayoutParams().width =
					(int) (UICalculator.getWidth(activity) / 3f - 10);
			BtnBargainingChip.getLayoutParams().height =
					(int) (UICalculator.getRatioWidth(activity, 30));
			BtnBargainingChip.setText(tabMenuName[0]);
			BtnBargainingChip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BtnBargainingChip.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
					BtnBargainingChip.setTextColor(ITEM_TEXT_SELECT_COLOR);
					BtnFinance.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					BtnFinance.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
					BtnBase.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					BtnBase.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
					mCurrentPage = 0;
					functionID = dataCode[mCurrentPage][0];
					selectPos = 0;
					final Message msg = messageHandler.obtainMessage();
					msg.what = MENU_SELECT_CHANGE;
					msg.obj = 0;
					messageHandler.sendMessage(msg);
				}
			});

			BtnFinance = layoutView.findViewById(R.id.btn_finance);
			BtnFinance.setVisibility(View.VISIBLE);
			BtnFinance.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
			BtnFinance.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
			BtnFinance.getLayoutParams().width =
					(int) (UICalculator.getWidth(activity) / 3f - 10);
			BtnFinance.getLayoutParams().height =
					(int) (UICalculator.getRatioWidth(activity, 30));
			BtnFinance.setText(tabMenuName[1]);
			BtnFinance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BtnFinance.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
					BtnFinance.setTextColor(ITEM_TEXT_SELECT_COLOR);
					BtnBargainingChip.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					BtnBargainingChip.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
					BtnBase.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					BtnBase.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
					mCurrentPage = 1;
					functionID = dataCode[mCurrentPage][0];
					selectPos = 0;
					final Message msg = messageHandler.obtainMessage();
					msg.what = MENU_SELECT_CHANGE;
					msg.obj = 0;
					messageHandler.sendMessage(msg);
				}
			});

			BtnBase = layoutView.findViewById(R.id.btn_base);
			BtnBase.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
			BtnBase.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
			BtnBase.getLayoutParams().width =
					(int) (UICalculator.getWidth(activity) / 3f - 10);
			BtnBase.getLayoutParams().height =
					(int) (UICalculator.getRatioWidth(activity, 30));
			BtnBase.setText(tabMenuName[2]);
			BtnBase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BtnBase.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
					BtnBase.setTextColor(ITEM_TEXT_SELECT_COLOR);
					BtnFinance.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					BtnFinance.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
					BtnBargainingChip.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					BtnBargainingChip.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
					mCurrentPage = 2;
					functionID = dataCode[mCurrentPage][0];
					selectPos = 0;
					final Message msg = messageHandler.obtainMessage();
					msg.what = MENU_SELECT_CHANGE;
					msg.obj = 0;
					messageHandler.sendMessage(msg);
				}
			});
			// Restores the highlight for the group kept from before the rebuild.
			if (mCurrentPage == 0) {
				BtnBargainingChip.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
				BtnBargainingChip.setTextColor(ITEM_TEXT_SELECT_COLOR);
			} else if (mCurrentPage == 1) {
				BtnFinance.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
				BtnFinance.setTextColor(ITEM_TEXT_SELECT_COLOR);
			} else if (mCurrentPage == 2) {
				BtnBase.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
				BtnBase.setTextColor(ITEM_TEXT_SELECT_COLOR);
			}
		}
	}

	/**
	 * some funtionID is not in the menu list. find it
	 */
	private void setTitleMenu() {
		// The break leaves only the inner loop, so if functionID occurs in several groups the last
		// group searched wins. When nothing matches, including a null functionID, mCurrentPage and
		// selectPos keep their previous values.
		for (int k = 0; k < dataCode.length; k++) {
			for (int i = 0; i < dataCode[k].length; i++) {
				if (dataCode[k][i].equals(functionID)) {
					mCurrentPage = k;
					selectPos = i;
					break;
				}
			}
		}
		// Out-of-range values reset to 0; for example, with 3 groups a stored mCurrentPage of 5
		// becomes 0.
		mCurrentPage = mCurrentPage > dataCode.length - 1 ? 0 : mCurrentPage;

		Codes = new ArrayList<>(Arrays.asList(dataCode[mCurrentPage]));
		Names = new ArrayList<>(Arrays.asList(dataName[mCurrentPage]));
		FunctionId = new ArrayList<>(Arrays.asList(functionCode[mCurrentPage]));
		// A tab index past the group's size also resets to the first tab.
		selectPos = selectPos > Codes.size() - 1 ? 0 : selectPos;
	}

	/**
	 * Base size passed to getRatioWidth to get the popup row text size.
	 */
	private final static int ITEM_TEXT_SIZE = 16;

	/**
	 * Lists the stocks for the popup. Count and items come from the outer stkItemList, so the
	 * popup follows that list directly.
	 */
	private class PopupAdapter extends BaseAdapter {

		private ArrayList<STKItem> itemList;

		@Override
		public int getCount() {
			return null == stkItemList ? 0 : stkItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return null == stkItemList ? null : stkItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard view-holder reuse: the row layout is inflated once and its text view is
			// cached in the tag.
			ViewHolderPopup ViewholderPop = null;
			View view = null;
			if (null == convertView) {
				ViewholderPop = new ViewHolderPopup();
				convertView =
						activity.getLayoutInflater().inflate(R.layout.list_stock_detail_popup, parent,
								false);
				ViewholderPop.textName =
						((DratetoTextView) convertView.findViewWithTag("TextName"));
				ViewholderPop.textName.setTextSize(UICalculator.getRatioWidth(
						activity, ITEM_TEXT_SIZE));
				ViewholderPop.textName.setGravity(Gravity.CENTER);
				ViewholderPop.textName.setStkItemKey("NAME");
				// Each row is 48 units high on the width-ratio scale.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
				view = convertView;
				convertView.setTag(ViewholderPop);
			} else {
				ViewholderPop = (ViewHolderPopup) convertView.getTag();
				view = convertView;
			}
			ViewholderPop.textName.setStkItemKey("NAME");
			// 被選定的項目需和其他有所不同
			ViewholderPop.textName.setTextColor((position == mItemPosition) ? Color.YELLOW
							: Color.WHITE,
					true);
			// Rows show the code when the item has no name or has market type "11", "12" or "13",
			// and otherwise show the name. Any exception, such as a null marketType, also falls
			// back to the code.
			try {
				if (((STKItem) getItem(position)).name == null) {
					ViewholderPop.textName.setStkItemKey("CODE");
				} else if (((STKItem) getItem(position)).marketType.equals("11")
						|| ((STKItem) getItem(position)).marketType.equals("12")
						|| ((STKItem) getItem(position)).marketType.equals("13")) {
					ViewholderPop.textName.setStkItemKey("CODE");
				} else {
					ViewholderPop.textName.setStkItemKey("NAME");
				}
			} catch (Exception e) {
				ViewholderPop.textName.setStkItemKey("CODE");
			}

			// Binds the row's stock after the display key is chosen, then redraws the row.
			ViewholderPop.textName.setSTKItem((STKItem) getItem(position));
			ViewholderPop.textName.invalidate();
			return view;
		}

		public void setItemList(ArrayList<STKItem> list) {
			itemList = list;
		}
	}

	/**
	 * Caches the row's text view between getView calls.
	 */
	private class ViewHolderPopup {

		DratetoTextView textName;
	}
}
