/*
 * Pages through a list of STKItem entries with a ViewPager and tab strip, one child page per item.
 * onCreate loads the item list, start position and position table, either from
 * Utility.getCompositeData() on a fresh start or from the saved state; onSaveInstanceState writes
 * the same three values back under the same keys. onCreateView builds the action bar with back,
 * previous and next buttons, then wires the adapter, tabs and page listener; it reads mItemList,
 * so onCreate must have filled it first. When a swipe or button move settles, the page listener
 * hands the current item to the page now shown, refreshes it, and writes the new position and item
 * into the shared composite bundle.
 */
package com.drateto.function.nativeAfter;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

/**
 * 盤後國內、國外類股資訊<br>
 * 此為盤後的詳細頁的 Controller，包含一個 TabLayout 及多個子頁種類
 */
public class NewStockDetail_NativeStockInfo_V2 extends BaseFragment {

	/**
	 * 由外部傳入的 STKItem 資訊
	 */
	private ArrayList<STKItem> mItemList;
	/**
	 * Index into mItemList of the page shown; the previous/next buttons and the page listener keep
	 * it in step with the pager.
	 */
	private int mItemPosition;
	/**
	 * Only stored and restored here, never read for paging.
	 */
	private Bundle mItemPositionTable;

	/**
	 * ViewPager 相關
	 */
	private DratetoViewPager viewPager;
	private DratetoTabLayout tabLayout;
	private ViewPagerAdapter viewPagerAdapter;

	/**
	 * Set by onPageSelected and cleared once scrolling goes idle, so the child page is refreshed
	 * once per settled page change rather than on every scroll state change.
	 */
	private boolean isPageChange = false;

	private String fun_id;
	View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start the shared composite bundle is the source; any exception while reading
		// it is printed and leaves the fields at their defaults.
		if (savedInstanceState == null) {
			Bundle itemBundle = Utility.getCompositeData();
			try {
				mItemList = itemBundle.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
				mItemPosition = itemBundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
				mItemPositionTable = itemBundle.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// These keys must match the ones written in onSaveInstanceState.
			mItemList = savedInstanceState.getParcelableArrayList("ItemSet");
			mItemPosition = savedInstanceState.getInt("ItemPosition");
			mItemPositionTable = savedInstanceState.getBundle("ItemTable");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("ItemSet", mItemList);
		outState.putInt("ItemPosition", mItemPosition);
		outState.putBundle("ItemTable", mItemPositionTable);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// arguments is inherited from BaseFragment.
		fun_id = arguments.getString("fun_id");
		rootView = inflater.inflate(R.layout.newstockdetail_nativestockinfo_v2, container, false);

		// actionBar相關
		View actionBar = inflater.inflate(R.layout.actionbar_normal, container, false);
		DratetoButton leftBtn = (DratetoButton) actionBar.findViewById(R.id.BtnLeft);
		leftBtn.setText(getMessageProperties(activity).getProperty("BACK"));
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		TextView headerName = (TextView) actionBar.findViewById(R.id.headerName);
		headerName.setGravity(Gravity.CENTER);
		headerName.setTextColor(Color.WHITE);
		headerName.setText(getHeaderTitle());

		View btnR = actionBar.findViewById(R.id.BtnRight);
		btnR.setVisibility(View.GONE);

		// The page control bar is looked up by tag, shown and pinned to the right edge.
		View pageControlBar = actionBar.findViewWithTag("PageControlBar");
		pageControlBar.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams pageControlBarLP= (RelativeLayout.LayoutParams)pageControlBar.getLayoutParams();
		pageControlBarLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		DratetoButton btnPageUp = (DratetoButton) actionBar.findViewWithTag("BtnPageUp");
		btnPageUp.setText(getResources().getString(R.string.menu_header_pre_h));
		btnPageUp.setTextColor(Color.WHITE);
		btnPageUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// previousItem moves mItemPosition first, then the pager follows; the page
				// listener refreshes the child page when the scroll settles. With 5 items,
				// position 0 wraps to 4.
				previousItem();
				viewPager.setCurrentItem(mItemPosition);
			}
		});

		DratetoButton btnPageDown = (DratetoButton) actionBar.findViewWithTag("BtnPageDown");
		btnPageDown.setText(getResources().getString(R.string.menu_header_next_h));
		btnPageDown.setTextColor(Color.WHITE);
		btnPageDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same order as the previous button; with 5 items, position 4 wraps to 0.
				nextItem();
				viewPager.setCurrentItem(mItemPosition);
			}
		});


		getCustomActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getCustomActionBar().setCustomView(actionBar);
		// The bottom menu is turned off while this screen is shown.
		functionController.setBottomMenuEnable(false);


		/**
		 * 創建 ViewPager 及 TabLayout
		 */
		viewPager = (DratetoViewPager) rootView.findViewById(R.id.stock_info_viewpage);
		// Pages live in the child fragment manager. The page count must be set before setAdapter,
		// because getCount only returns mPageCount.
		viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
		viewPagerAdapter.setPageCount(mItemList.size());
		viewPager.setAdapter(viewPagerAdapter);
		tabLayout = (DratetoTabLayout) rootView.findViewById(R.id.stock_detail_frame_tab);
		tabLayout.setTabTextSize(UICalculator.getRatioWidth(activity, 20));
		tabLayout.setTabMode(0);
		tabLayout.setupWithViewPager(viewPager, true);
		// The start page is set before the listener is attached, so the first selection does not
		// go through the listener; the tab highlight is refreshed directly instead.
		viewPager.setCurrentItem(mItemPosition);
		tabLayout.refreshTab(mItemPosition);
		viewPager.addOnPageChangeListener(pageChangeListener);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (viewPager != null) {
			// Detaching the listener stops the pager calling back into this fragment after its
			// view is gone.
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			isPageChange = true;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (isPageChange) {
					isPageChange = false;

					/**
					 * 操作 Fragment 決定功能
					 */
					BaseFragment baseFragment = viewPagerAdapter.getCurrentFragment(viewPager.getCurrentItem());
					if (baseFragment != null) {
						mItemPosition = viewPager.getCurrentItem();
						baseFragment.setSTKItem(mItemList.get(mItemPosition));
						baseFragment.refreshData();
						// Writing the position and item back keeps the shared bundle that onCreate
						// reads in line with the page shown.
						Bundle bundle = Utility.getCompositeData();
						bundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
						STKItem item = mItemList.get(mItemPosition);
						bundle.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);
						tabLayout.refreshTab(mItemPosition);
					}
				}
			}
		}
	};

	/**
	 * Builds one page per item through createItemFragment and gives each page arguments describing
	 * its item.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {

		private FragmentManager fm;
		private int mPageCount;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			fragment = createItemFragment(mItemList.get(position));
			Bundle bundle = new Bundle();
			bundle.putBoolean("Composite", true);
			bundle.putString("stkID", mItemList.get(position).code);
			bundle.putBoolean("isSeeMore", true);
			bundle.putParcelable("stkItem", mItemList.get(position));
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return mPageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are padded with a full-width space on each side, and the code is used when
			// the name is null.
			if (mItemList.get(position).name != null) {
				return "　" + mItemList.get(position).name + "　";
			} else {
				return "　" + mItemList.get(position).code + "　";
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages leaving the pager are removed outright instead of detached, so a returning
			// page is rebuilt through getItem.
			fm.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
		}

		public void setPageCount(int count) {
			mPageCount = count;
		}

		public BaseFragment getCurrentFragment(int position) {
			// The tag "android:switcher:<viewId>:<position>" is how FragmentPagerAdapter names its
			// pages when item id equals position. Positions with no held page, such as -1, give
			// null.
			return (BaseFragment) fm.findFragmentByTag("android:switcher:" + R.id.stock_info_viewpage + ":" + position);
		}
	}

	/**
	 * 此 Controller 的標頭
	 */
	protected String getHeaderTitle() {
		return getMessageProperties(activity).getProperty("MAIN_ENTRY_EXIT");
	}

	/**
	 * 創建 Item 個別的頁面內容
	 */
	protected BaseFragment createItemFragment(STKItem item) { // Override by Child
		// Subclasses override this to supply their own page type.
		return new NativeSpNewMDealer();
	}

	protected void refreshAdjacentFragments() {

		// Neighbours out of range or not held give null and are skipped.
		Fragment pre_fragement = viewPagerAdapter.getCurrentFragment(mItemPosition - 1);
		if (pre_fragement != null)
			pre_fragement.onActivityResult(1001, 0, null);

		Fragment after_fragement = viewPagerAdapter.getCurrentFragment(mItemPosition + 1);
		if (after_fragement != null)
			after_fragement.onActivityResult(1001, 0, null);
	}

	private void nextItem() {
		if (mItemList.size() > 1) {
			// Wraps from the last item to 0; with one item or none, the position stays.
			mItemPosition = (mItemPosition == mItemList.size() - 1 ? 0 : mItemPosition + 1);
		}
	}

	private void previousItem() {
		// With 5 items: 0 becomes 5 − 1 = 4, and 3 becomes 2.
		if (mItemList.size() > 1)
			mItemPosition = (mItemPosition == 0 ? mItemList.size() : mItemPosition) - 1;
	}
}
