package com.drateto.function;

import android.os.Bundle;
import android.view.KeyEvent;

import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.STKItem;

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
	/** 子畫面已載入個股資料 */
	protected boolean compositeLoaded;
	/** 長按技術線圖開啟時，查詢後直接開啟右側選單的技術線圖 */
	protected boolean keepRightMenuOpen;
	/** 從功能選單回來時要切到的功能代碼 */
	protected String lastFunctionCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadCompositeData();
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
