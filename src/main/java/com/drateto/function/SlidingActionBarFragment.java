package com.drateto.function;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.SimpleSideDrawer;
import com.drateto.widget.SlidingView;

import java.util.ArrayList;

/**
 * Base of the stock detail frames. It reads the stocks the frame pages through from the composite
 * data that Utility.addCompositeItem pushed (list, code-to-index table and current position) and
 * moves the current position when a child reports a page change.
 */
public abstract class SlidingActionBarFragment extends BaseFragment {

	/** 可切換的個股 */
	protected ArrayList<STKItem> stkItemList;
	/** 個股代碼對應 stkItemList 的位置 */
	protected Bundle compositeItemTable;
	/** 目前個股在 stkItemList 的位置 */
	protected int itemPosition;
	/** 在 super.onCreateView 前設為 true 時建立可滑動的個股標題與右側選單 */
	protected boolean compositeLoaded;
	/** 標題列的個股名稱，左右滑動換股 */
	protected SlidingView actionBarView;
	/** 右側選單 (個股功能代碼)，adapter 為 AdapterRightMenu */
	protected ListView rightMenuListView;
	/** 長按技術線圖開啟時，查詢後直接開啟右側選單的技術線圖 (點過一次選單項目即用掉) */
	protected boolean keepRightMenuOpen;
	/** 從功能選單回來時要切到的功能代碼 */
	protected String lastFunctionCode;
	/** 標題列的股名是開著抽屜的樣子 */
	private boolean nameOpened;
	/** 此畫面在 onCreate 放入了組合資料 */
	private boolean compositePushed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 由個股主頁事件 (STOCK_DETAIL) 開啟時，帶來的個股清單放進組合資料 (同經典版個股主頁)，onDetach 移除
		if (savedInstanceState == null && arguments.getInt("EventType") == EventType.STOCK_DETAIL.ordinal()
				&& arguments.containsKey("ItemSet")) {
			Utility.addCompositeItem(arguments);
			compositePushed = true;
		}
		loadCompositeData();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (compositePushed) {
			compositePushed = false;
			Utility.removeCompositeData();
		}
	}

	/**
	 * Reads the list, the table and the position of the newest composite frame; leaves them as they
	 * are when there is none.
	 */
	protected void loadCompositeData() {
		Bundle data = Utility.getCompositeData();
		if (data != null) {
			stkItemList = data.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
			compositeItemTable = data.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
			itemPosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (compositeLoaded) {
			initSlidingActionBar();
		}
		return view;
	}

	/**
	 * Puts the sliding stock title into the action bar (previous/next item change the stock, a tap
	 * on the name opens the right menu) and fills the right side drawer with the stock's function
	 * codes; a tap on a code opens that function for the current stock.
	 */
	protected void initSlidingActionBar() {
		actionBarView = new SlidingView(activity);
		if (stkItemList != null && itemPosition < stkItemList.size()) {
			actionBarView.setTextName(stkItemList.get(itemPosition).name);
		}
		actionBarView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {
			@Override
			public void onNextItem() {
				if (stkItemList != null && stkItemList.size() > 0) {
					selectStockItem((itemPosition + 1) % stkItemList.size(), true);
				}
			}

			@Override
			public void onPreviousItem() {
				if (stkItemList != null && stkItemList.size() > 0) {
					selectStockItem((itemPosition - 1 + stkItemList.size()) % stkItemList.size(), true);
				}
			}

			@Override
			public void clickName(boolean click) {
				SimpleSideDrawer drawer = (SimpleSideDrawer) host.getSimpleSideDrawer();
				nameOpened = click;
				if (click) {
					drawer.openRightSide();
				} else {
					drawer.closeRightSide();
				}
			}
		});
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayShowCustomEnabled(true);
			bar.setCustomView(actionBarView);
		}

		View rightMenuView = ((SimpleSideDrawer) host.getSimpleSideDrawer())
				.setRightBehindContentView(R.layout.sliding_menu_stock_detail);
		// 抽屜寬度同 StockDetailFrameV3：螢幕寬減去標題列左鍵的寬與 5 單位的間隔 (左側留下可點以關閉的暗處)
		rightMenuView.getLayoutParams().width = (int) (UICalculator.getWidth(activity)
				- actionBarView.findViewWithTag("ImageLeft").getLayoutParams().width - UICalculator.getRatioWidth(activity, 5));
		// 搜尋列只有 StockDetailFrameV3 設定與使用
		rightMenuView.findViewById(R.id.search_layout).setVisibility(View.GONE);
		// 抽屜不論怎麼關上 (點暗處、點一列)，股名都回到關著的樣子，再點一下就開
		nameOpened = false;
		((SimpleSideDrawer) host.getSimpleSideDrawer()).setOnRightClosedListener(new Runnable() {
			@Override
			public void run() {
				if (nameOpened) {
					actionBarView.switchSlidingView();
				}
			}
		});
		rightMenuListView = (ListView) rightMenuView.findViewWithTag("ListView");
		rightMenuListView.setAdapter(new AdapterRightMenu(activity));
		rightMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				beforeMenuItemClick();
				keepRightMenuOpen = false;
				((SimpleSideDrawer) host.getSimpleSideDrawer()).closeRightSide();
				String code = ((AdapterRightMenu) rightMenuListView.getAdapter()).getCode()[position];
				Bundle config = new Bundle();
				config.putParcelableArrayList("ItemSet", stkItemList);
				config.putInt("ItemPosition", itemPosition);
				config.putParcelable("stkItem", stkItemList.get(itemPosition));
				// 由個股頁開啟 (同經典版個股主頁開技術圖)：StockInfoMenu、TechniqueDiagram 以組合資料建立可滑動的標題
				config.putBoolean("IsStockDetailFrame", true);
				// RTDiagram 由組合資料取個股清單與位置 (同它自己轉橫向時開啟的全螢幕走勢圖)
				config.putBoolean("IsCompositeData", true);
				openFunction(code, config);
			}
		});
		refreshRightMenu();
	}

	/** 依目前個股重新載入右側選單的功能代碼 */
	protected void refreshRightMenu() {
		if (rightMenuListView == null || stkItemList == null || itemPosition >= stkItemList.size()) {
			return;
		}
		STKItem item = stkItemList.get(itemPosition);
		AdapterRightMenu adapter = (AdapterRightMenu) rightMenuListView.getAdapter();
		adapter.setCode(Utility.getRightMenuCode(activity, item.marketType, item.type, item.code));
		adapter.notifyDataSetChanged();
	}

	/** 換股後更新畫面預設的功能頁；預設不處理 */
	protected void updateDefaultFunctions() {
	}

	/**
	 * A child's pager moved to position (request 1003, query false) or settled there (request 1002,
	 * query true). The composite data follows the position and the header is told at once; only a
	 * settled page changes the stock (onStockChange), so swiping past items queries nothing.
	 */
	protected void selectStockItem(int position, boolean query) {
		if (stkItemList == null || position < 0 || position >= stkItemList.size()) {
			return;
		}
		itemPosition = position;
		STKItem item = stkItemList.get(position);
		Bundle data = Utility.getCompositeData();
		if (data != null) {
			data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, position);
			data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);
		}
		if (actionBarView != null) {
			actionBarView.setTextName(item.name);
		}
		notifyStockChange(item);
		if (query) {
			onStockChange(item);
		}
	}

	/** 目前個股已換 (尚未查詢)，更新報價標頭；預設不處理 */
	protected void notifyStockChange(STKItem item) {
	}

	/** 換到 item，重新查詢；預設不處理 */
	protected void onStockChange(STKItem item) {
	}

	/** 上方分頁切到 page；預設不處理 */
	protected void changeUpPage(int page) {
	}

	/** 下方分頁切到 page；預設不處理 */
	protected void changeDownPage(int page) {
	}

	/** 上/下方分頁有換時更新視窗狀態與選單；預設不處理 */
	protected void updateMenuPages(boolean upPage, boolean downPage) {
	}

	/** 點選右側選單項目前收起覆蓋的畫面；預設不處理 */
	protected void beforeMenuItemClick() {
	}

	/** 返回鍵由畫面自己消化 (例如收起覆蓋的畫面) 時回傳 true */
	protected boolean shouldIgnoreBack() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && shouldIgnoreBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
