/*
 * Shows one page of a warrant list that it requests from server "S" using a WarrantParameter. The
 * list is a table with a fixed name column on the left and a horizontally scrolling block of data
 * columns on the right. loadWarrantData parses the reply, computes column widths and builds
 * productRow and contentValues, then posts HANDLER_QUERY_CALLBACK. That message builds the
 * scroller, the adapter, the header row and the spinner on the handler's thread. The header and
 * every visible row share one ScrollerCompat and the scrollXPos offset, which keeps them moving
 * together. Header taps sort the page through sortHandler, the function menu changes pages, and
 * tapping a row opens a WarrantFeatureDialog whose buttons query the stock and then order, sell or
 * open detail or analysis screens.
 */
package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.object.StockWarrantListParser;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StockWarrantTextView;
import com.drateto.widget.WarrantFeatureDialog;
import com.drateto.widget.object.StockWarrant;
import com.drateto.widget.object.StockWarrantList;
import com.drateto.widget.object.StockWarrantListRow;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * Subclasses supply the type spinner layout and the left header styling. inflateSpinnerLayout must
 * leave rootView non-null, because onCreateView calls findViewById on it straight after.
 */
public abstract class BaseStockOptionList extends BaseFragment
{

	/**
	 * Argument key for the action bar title, which onCreate reads from args.
	 */
	public static final String TAG_TITLE = "StockOptionListTitle";
	/**
	 * Argument key for the serialized WarrantParameter, which onCreateView reads from args and
	 * uses for every query.
	 */
	public static final String TAG_PARAMETER = "StockOptionParam";

	// 0: first, 1:middle, 2:last, 3:not open more page
	private enum FunctionState
	{
		/**
		 * getFucntionList sets this from the current page, and getEventCode then uses it to turn a
		 * menu position into an EVENT_ code. DEFAULT means the result fits on a single page, so
		 * the menu offers only refresh.
		 */
		FIRST, MIDDLE, LAST, DEFAULT
	} // 頁面狀態指示

	// 事件編號
	private static final int EVENT_RETURN = 0;
	/**
	 * The three event codes match the menu order on a middle page (previous, next, refresh), so
	 * getEventCode can return a middle-page position unchanged.
	 */
	private static final int EVENT_NEXT = 1;
	private static final int EVENT_REFRESH = 2;

	// 排序用變數
	private static final int ACTION_SORT_NULL = 0;
	/**
	 * The two sort codes are also used as Message.what values for sortHandler.
	 */
	private static final int ACTION_SORT_TITLE = 16;
	private static final int ACTION_SORT_CONTENT = 17;
	/**
	 * Holds the opposite of the direction the next sort will apply. sortSelect draws the arrow
	 * from the current value, then sortHandler flips the flag and sorts with 0 when it is now true
	 * and 1 when it is false.
	 */
	private boolean isAsc = true;
	/**
	 * Stays ACTION_SORT_NULL until a header is tapped, and sortSelect does nothing while it has
	 * that value.
	 */
	private int sortAction = ACTION_SORT_NULL;
	/**
	 * The header view last tapped for sorting. A reload reads it to apply the same sort again to
	 * the new data.
	 */
	private View sortView = null;

	// 種類欄
	protected String[] typeNames; // 種類
	/**
	 * onCreate replaces this array with one sized to the number of custom lists. Entries may be
	 * null, and SetGSTKSCallback checks before it uses one.
	 */
	private TextView[] groupCountTV = new TextView[5];// 新增自選圖標

	// 過濾器
	protected Spinner typeSpinner;
	/**
	 * Index of the chosen type filter, left for subclasses to manage together with typeNames and
	 * typeSpinner.
	 */
	protected int typeIndex = 0;
	protected TextView typeLabel;
	TextView titleColumnName;

	// 版面配置
	protected View rootView;// 主版面
	private View actionbar;// ActionBar
	private DratetoDialog dialog;// 功能選單

	/**
	 * Set to the length of StockWarrant.WARRANT_COLUMN on each load. It also goes into saved
	 * state.
	 */
	private int columncount = 0;// 目前TABLE共有幾個欄位
	private int rowcount = 0;
	/**
	 * One String row per warrant with columncount + 1 fields, copied from each row's mData in
	 * createProductRow.
	 */
	private String[][] contentValues;// 內容值

	/**
	 * The horizontal offset currently applied to the header and the rows. getGroupView applies it
	 * to recycled rows so that newly bound rows line up with those already on screen.
	 */
	private int scrollXPos = 0;// 記錄scroll目前位移
	/**
	 * The furthest the right-hand block may scroll. It is the total column width minus the screen
	 * width plus the left column width, used as the upper clamp in onFling and onSliding.
	 */
	private int scrollerMaxWidth = 0;// 記錄表格寬度差值
	private int mColumnWidthTotal = 0;// 記錄所有欄位的總長度
	private int mLeftColumWidth = 0;
	private int[] mColumnWidthArray = null;
	/**
	 * The left edge of each right-hand column in table coordinates, a running sum of the widths
	 * before it. onTouchUp uses it to find which column a tap landed in.
	 */
	private int[] mColumnPositionArray = null;
	/**
	 * Row id taken from the last touched row view. It stays -1 until a row is touched, and
	 * onTouchUp ignores taps while it is negative.
	 */
	private int whichRowSelected = -1;
	private float dX, dY;// 用來記錄最後點擊的位置做差值判定
	private String fullGstks = "";

	// 表格使用
	private FinanceDataLayout titleRightContent;
	private FinanceListExpanableListView expandableListView;
	private CustomAdapter dataAdapter;

	// 傳遞資料參數
	private Bundle mPosition; // 記錄拖移後Name的位置
	private Bundle mName; // 記錄拖移後Name的資訊

	// 傳遞物件
	private StockWarrantList pageData;
	/**
	 * The page field of this object is changed in place by the previous and next menu items before
	 * the list is requested again.
	 */
	protected WarrantParameter parameter;// 權證查詢參數
	private String warrantSrcData; // 所有權證詳細資料
	private StockWarrantListRow[] productRow; // 商品欄顯示
	private String[] mColumnID; // 欄位標題
	private int defaultColWidth;
	private ArrayList<STKItem> itemData; // 自選查詢清單
	/**
	 * Created once in initScroller and shared by the header layout and every row's data layout, so
	 * one fling moves all of them.
	 */
	private ScrollerCompat scrollerCompat;

	private FunctionState functionState = FunctionState.DEFAULT;
	private int totalPage;
	private String titleName;
	private String warrantTitle;
	private String[] eachGroupName;

	private final int HANDLER_QUERY_CALLBACK = 0;
	private final int HANDLER_PROGRESS_OFF = 2;
	private final int SET_ADTAPTER = 3;
	private final int HANDLER_DRAW_SELECTED = 4;
	private final int THRESHOLD = 5;

	/**
	 * Runs on the looper of the thread that created the fragment. Network callbacks therefore post
	 * here rather than touching views directly.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{

			// Messages can still arrive after the view is gone, because callbacks may outlive it.
			// Without this check they would touch released views.
			if (getView() == null)
				return false;
			else
			{
				switch (msg.what)
				{
				// This case must run after loadWarrantData has filled the width arrays and
				// productRow: initScroller builds the adapter, and createColumn reads mColumnID
				// and the widths.
				case HANDLER_QUERY_CALLBACK:
					initScroller();
					createColumn();
					initSpinner();
					// Applies the previous sort again to the new page. isAsc is flipped first
					// because sortHandler flips it back. For example, if isAsc is false after an
					// ascending sort, it becomes true here, sortHandler makes it false again, and
					// sortWarrantData gets direction 1 as before.
					if (sortView != null)
					{
						isAsc = !isAsc;
						sortSelect(sortAction, sortView.getId());
					}
					break;
				case HANDLER_PROGRESS_OFF: // 已沒有使用
					eventCallback.dismissProgressDialog();
					break;
				case HANDLER_DRAW_SELECTED:
					dataAdapter.notifyDataSetChanged();
					break;
				case SET_ADTAPTER:
					expandableListView.setAdapter(dataAdapter);
					break;
				}

				// Every message except HANDLER_PROGRESS_OFF also closes the progress dialog, so
				// that case does not close it twice.
				if (msg.what != HANDLER_PROGRESS_OFF)
					eventCallback.dismissProgressDialog();
			}
			return false;
		}
	});

	

	/**
	 * A status of 0 from server "S" starts a reload. This covers the case where onResume found no
	 * connection and skipped the load.
	 */
	@Override
	protected void onNetworkStatus(NetworkStatus status)
	{
		if (status.status == 0)
		{
			if (status.serverName.equals("S"))
				loadWarrantData();
		}
	}

	/**
	 * Every path closes the progress dialog opened here: a failed send, a timeout, an error reply
	 * and a successful reply. Views are only rebuilt later, through the handler.
	 */
	protected void loadWarrantData()
	{
		eventCallback.showProgressDialog();
		int result = PublishTelegram.getInstance().send("S",
				FunctionTelegram.getInstance().sendQRYWRNTDT(parameter), new ICallback() {

					@Override
					public void callback(TelegramData telegramData)
					{
						// The reply counts as failed if either the gateway code or the peterCode
						// is non-zero. The server's message is shown and the current table is
						// kept.
						if (telegramData.gatewayCode != 0 || telegramData.peterCode != 0)
						{
							ToastUtility.showMessage(activity, telegramData.message);
							eventCallback.dismissProgressDialog();
							return;
						}

						warrantSrcData = Utility.readString(telegramData.content);
						// If the content cannot be read as a string, nothing is rebuilt and only
						// the progress dialog is closed.
						if (warrantSrcData != null)
						{
							// 解出電文內容
							StockWarrantListParser mWarrantListParser = new StockWarrantListParser(warrantSrcData);
							// 利用所有權證詳細資料建立目前這頁要顯示的內容
							pageData = mWarrantListParser.getWarrantList();
							// Pages are counted from zero. For example, 45 results with 20 per
							// page gives ceil(2.25) = 3 pages, numbered 0 to 2. If the page size
							// is 0 the double division gives Infinity or NaN, which the cast turns
							// into Integer.MAX_VALUE or 0.
							totalPage = (int) Math.ceil(mWarrantListParser.getTotalDataCount() / (double) parameter.getPCNT());

							// The arrays are created fresh on each load, so their length always
							// follows WARRANT_COLUMN, even though rows recycled from an earlier
							// adapter still hold references to the old arrays.
							mColumnID = new String[StockWarrant.WARRANT_COLUMN.length];
							mColumnWidthArray = new int[StockWarrant.WARRANT_COLUMN.length];
							mColumnPositionArray = new int[StockWarrant.WARRANT_COLUMN.length];
							columncount = StockWarrant.WARRANT_COLUMN.length;
							rowcount = pageData.getSize();

							// 欄位寬度總和
							mColumnWidthTotal = 0;
							for (int ji = 0; ji < columncount; ji++)
							{
								// Each column's position is read before its own width is added, so
								// it marks the left edge. With widths of 108 the positions are 0,
								// 108, 216 and so on.
								mColumnPositionArray[ji] = mColumnWidthTotal;
								mColumnID[ji] = StockWarrant.WARRANT_COLUMN[ji];
								// The ratio width is cast to int before it is multiplied, so any
								// fraction is dropped. At a ratio width of 18, a title of 4
								// characters gets 18 × (4 + 2) = 108 pixels.
								mColumnWidthArray[ji] = (int) UICalculator.getRatioWidth(activity, 18)
										* (mColumnID[ji].length() + 2);
								mColumnWidthTotal += mColumnWidthArray[ji];
							}

							String customldrStringS = messageProperties.getProperty("STKOPLIST_PRODUCT", "");
							// The left column is as wide as the product header text plus one
							// character. For example, 18 columns of 108 give 1944, and with a 1080
							// screen and a left column of 90, scrollerMaxWidth = 1944 − 1080 + 90
							// = 954.
							mLeftColumWidth = (int) UICalculator.getRatioWidth(activity, 18) * (customldrStringS.length() + 1);
							// 左側商品欄+右側除商品欄外,總長度需要-一個螢幕長度
							scrollerMaxWidth = (int) (mColumnWidthTotal - UICalculator.getWidth(activity)) + mLeftColumWidth;

							// 將原本商品欄內容值轉換成目前需要顯示的內容值
							createProductRow();

							// Posts the view rebuild instead of doing it here, because this
							// callback may not run on the thread that owns the views.
							handler.sendEmptyMessage(HANDLER_QUERY_CALLBACK);
						}
						eventCallback.dismissProgressDialog();
					}

					@Override
					public void callbackTimeout()
					{
						ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						eventCallback.dismissProgressDialog();
					}
				});
		if (result < 0)
		{
			ToastUtility.showMessage(activity, getSendErrorMessage(result));
			eventCallback.dismissProgressDialog();
		}
	}

	/**
	 * Copies each warrant in pageData into a StockWarrantListRow. The row holds named fields, a
	 * positional mData array used for drawing, and a color for each field. contentValues is then
	 * rebuilt from mData. sortHandler calls this again after each sort, so it must rely only on
	 * pageData's current order.
	 */
	private void createProductRow()
	{
		// 將原本商品欄內容值轉換成目前需要顯示的內容值
		productRow = new StockWarrantListRow[rowcount];
		// Entries are matched by position, so row i always describes pageData entry i in its
		// present sort order.
		for (int i = 0; i < rowcount; i++)
		{

			productRow[i] = new StockWarrantListRow();
			productRow[i].mCode = pageData.get(i).getmCode();
			productRow[i].mDelar = pageData.getWarrantNameAtIndex(i);
			productRow[i].mDelar2 = pageData.getWarrantName2AtIndex(i);
			productRow[i].mType = pageData.getTypeAtIndex(i);
			productRow[i].mPriceNow = pageData.get(i).getmPriceNow();
			productRow[i].mUpDown = pageData.get(i).getmUpDown();
			productRow[i].mBuy = pageData.get(i).getmBuy();
			productRow[i].mSell = pageData.get(i).getmSell();
			productRow[i].mWhole = pageData.get(i).getmWhole();
			productRow[i].mProductName = pageData.get(i).getmProductName();
			productRow[i].mProductCode = pageData.get(i).getmProductCode();
			productRow[i].mProductPriceNow = pageData.get(i).getmProductPriceNow();
			productRow[i].mProductUpDown = pageData.get(i).getProductUpDown();
			productRow[i].mPriceforContract = pageData.get(i).getmPriceforContract();
			productRow[i].mUse = pageData.get(i).getmUse();
			productRow[i].mInOutSide = pageData.get(i).getmInOutSide();
			productRow[i].mEffect = pageData.get(i).getmEffect();
			productRow[i].mIV = pageData.get(i).getmIV();
			productRow[i].mFinalDay = pageData.get(i).getmFinalDay();
			productRow[i].mLeftDay = pageData.get(i).getmLeftDay();
			productRow[i].mLimit = pageData.get(i).getmLimit();
			// 欄內容值
			productRow[i].mData[0] = pageData.getWarrantNameAtIndex(i);
			// Field 0 is the warrant name, which the left column shows. The right-hand drawing
			// uses the fields from this one onward.
			productRow[i].mData[1] = pageData.getTypeAtIndex(i);
			productRow[i].mData[2] = pageData.get(i).getmPriceNow();
			productRow[i].mData[3] = pageData.get(i).getmUpDown();
			productRow[i].mData[4] = pageData.get(i).getmBuy();
			productRow[i].mData[5] = pageData.get(i).getmSell();
			productRow[i].mData[6] = pageData.get(i).getmWhole();
			productRow[i].mData[7] = pageData.get(i).getmProductName();
			productRow[i].mData[8] = pageData.get(i).getmProductPriceNow();
			productRow[i].mData[9] = pageData.get(i).getProductUpDown();
			productRow[i].mData[10] = pageData.get(i).getmPriceforContract();
			productRow[i].mData[11] = pageData.get(i).getmUse();
			productRow[i].mData[12] = pageData.get(i).getmInOutSide();
			productRow[i].mData[13] = pageData.get(i).getmEffect();
			productRow[i].mData[14] = pageData.get(i).getmIV();
			productRow[i].mData[15] = pageData.get(i).getmFinalDay();
			productRow[i].mData[16] = pageData.get(i).getmLeftDay();
			productRow[i].mData[17] = pageData.get(i).getmLimit();
			// 顏色
			productRow[i].mColor[0] = StockWarrantColorHelper.GetWarrantDataColor(17, pageData.getWarrantNameAtIndex(i)); // 權證名稱
			// The first argument is a color rule code, not a field index. It is the field index
			// minus one, except for the name, which uses code 17. Price, bid, ask and underlying
			// price use the three-argument overload so that their color follows a separate change
			// value.
			productRow[i].mColor[1] = StockWarrantColorHelper.GetWarrantDataColor(0, pageData.getTypeAtIndex(i)); // 認購認售 or 上限 or 下限
			productRow[i].mColor[2] = StockWarrantColorHelper.GetWarrantDataColor(1, pageData.get(i).getmPriceNow(),
					pageData.get(i).getmUpDown()); // 成交
			productRow[i].mColor[3] = StockWarrantColorHelper.GetWarrantDataColor(2, pageData.get(i).getmUpDown()); // 漲跌
			productRow[i].mColor[4] = StockWarrantColorHelper.GetWarrantDataColor(3, pageData.get(i).getmBuy(), pageData.get(i).getmUpDown()); // 買進委買漲跌
			productRow[i].mColor[5] = StockWarrantColorHelper.GetWarrantDataColor(4, pageData.get(i).getmSell(), pageData.get(i).getmUpDown()); // 賣出委賣漲跌
			productRow[i].mColor[6] = StockWarrantColorHelper.GetWarrantDataColor(5, pageData.get(i).getmWhole()); // 購售料
			productRow[i].mColor[7] = StockWarrantColorHelper.GetWarrantDataColor(6, pageData.get(i).getmProductName()); // 標的股名
			productRow[i].mColor[8] = StockWarrantColorHelper.GetWarrantDataColor(7, pageData.get(i).getmProductPriceNow(),
					pageData.get(i).getProductUpDown()); // 標的股價
			productRow[i].mColor[9] = StockWarrantColorHelper.GetWarrantDataColor(8, pageData.get(i).getProductUpDown()); // 標的股漲跌
			productRow[i].mColor[10] = StockWarrantColorHelper.GetWarrantDataColor(9, pageData.get(i).getmPriceforContract()); // 權證契約價
			productRow[i].mColor[11] = StockWarrantColorHelper.GetWarrantDataColor(10, pageData.get(i).getmUse()); // 最新行使量
			productRow[i].mColor[12] = StockWarrantColorHelper.GetWarrantDataColor(11, pageData.get(i).getmInOutSide()); // 外內
			productRow[i].mColor[13] = StockWarrantColorHelper.GetWarrantDataColor(12, pageData.get(i).getmEffect()); // 槓桿
			productRow[i].mColor[14] = StockWarrantColorHelper.GetWarrantDataColor(13, pageData.get(i).getmIV()); // 隱波
			productRow[i].mColor[15] = StockWarrantColorHelper.GetWarrantDataColor(14, pageData.get(i).getmFinalDay()); // 最後交易日
			productRow[i].mColor[16] = StockWarrantColorHelper.GetWarrantDataColor(15, pageData.get(i).getmLeftDay()); // 剩餘天數
			productRow[i].mColor[17] = StockWarrantColorHelper.GetWarrantDataColor(16, pageData.get(i).getmLimit()); // 上下限
		}
		// 整理所有內容資料
		contentValues = new String[rowcount][columncount + 1];
		// Reads mData up to index columncount, so mData must hold at least columncount + 1
		// entries, or this loop throws ArrayIndexOutOfBoundsException.
		for (int ki1 = 0; ki1 < rowcount; ki1++)
		{
			for (int ki2 = 0; ki2 <= columncount; ki2++)
			{
				contentValues[ki1][ki2] = productRow[ki1].mData[ki2];
			}
		}

	}

	/**
	 * Builds the labels for the function menu and sets functionState as a side effect, which
	 * getEventCode needs when the user picks an item. Call it before each menu is shown.
	 */
	private String[] getFucntionList()
	{
		String[] array = null;
		if (totalPage > 1)
		{
			// The first and last pages are checked in order. With totalPage 3, page 0 gives FIRST
			// with next and refresh, page 2 gives LAST with previous and refresh, and page 1 gives
			// MIDDLE with all three.
			if (parameter.getPage() == 0)
			{ // 在第一頁時
				functionState = FunctionState.FIRST;
				array = new String[2];
				array[0] = messageProperties.getProperty("STOCK_OPTION_LIST_DOWN_PAGE", "");
				array[1] = messageProperties.getProperty("STOCK_OPTION_LIST_REFRESH", "");

			}
			else if (parameter.getPage() == (totalPage - 1))
			{ // 在最後一頁
				functionState = FunctionState.LAST;
				array = new String[2];
				array[0] = messageProperties.getProperty("STOCK_OPTION_LIST_UP_PAGE", "");
				array[1] = messageProperties.getProperty("STOCK_OPTION_LIST_REFRESH", "");
			}
			else
			{ // 在中間頁面
				functionState = FunctionState.MIDDLE;
				array = new String[3];
				array[0] = messageProperties.getProperty("STOCK_OPTION_LIST_UP_PAGE", "");
				array[1] = messageProperties.getProperty("STOCK_OPTION_LIST_DOWN_PAGE", "");
				array[2] = messageProperties.getProperty("STOCK_OPTION_LIST_REFRESH", "");
			}
		}
		else
		{
			// When there is one page or none, only refresh is offered.
			functionState = FunctionState.DEFAULT;
			array = new String[1];
			array[0] = messageProperties.getProperty("STOCK_OPTION_LIST_REFRESH", "");
		}
		return array;
	}

	/**
	 * Turns a menu position into an EVENT_ code for the given state. The DEFAULT state has no
	 * case, so it keeps the starting value 2, which is refresh.
	 */
	private int getEventCode(FunctionState state, int selection)
	{
		int eventCode = 2;
		switch (state)
		{
		case FIRST:
			if (selection == 0)
				eventCode = 1; // go to next page
			else
				eventCode = 2; // refresh
			break;
		case MIDDLE:
			// On a middle page the positions 0, 1 and 2 already equal EVENT_RETURN, EVENT_NEXT and
			// EVENT_REFRESH.
			eventCode = selection;
			break;
		case LAST:
			if (selection == 0)
				eventCode = 0; // go to previous page
			else
				eventCode = 2; // refresh
			break;
		}
		return eventCode;
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// 功能選單
			// 上一頁,下一頁,重新整理
			String[] array = getFucntionList();
			// 顯示Dialog
			dialog = DialogUtility.showMenuAlertDialog(
					activity,
					array,
					messageProperties.getProperty("FUNCTION_ITEMS", "功能選項"),
					true,
					new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							dialog.dismiss();

							// functionState was set by the getFucntionList call that built this
							// same menu, so the position is read against the labels that were
							// shown.
							switch (getEventCode(functionState, position))
							{
							case EVENT_RETURN: // 上一頁
								parameter.setPage(parameter.getPage() - 1);
								loadWarrantData(); // 重新查詢
								break;
							case EVENT_NEXT: // 下一頁
								parameter.setPage(parameter.getPage() + 1);
								loadWarrantData(); // 重新查詢
								break;
							case EVENT_REFRESH: // 重新查詢
								loadWarrantData(); // 重新查詢
								break;
							}
						}
					});
			dialog.show();
		}
	};

	// 創建TITLE
	private void createColumn()
	{
		// Builds the header from scratch each time data loads. The left title sorts by name, and
		// each right-hand title sorts by its column.
		FinanceRowLayout finrow = (FinanceRowLayout) rootView.findViewById(R.id.warrant_list_main_title);
		finrow.setIsV3Version(true);
		finrow.setIsTitle(true);
		finrow.setHeight();
		finrow.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
		titleColumnName = (TextView) rootView.findViewById(R.id.warrant_list_title_column_name);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleColumnName.getLayoutParams();
		params.width = mLeftColumWidth;
		params.gravity = Gravity.CENTER;
		// Subclasses change the left header's layout params here, before they are applied.
		styleTitleColumn(params);
		titleColumnName.setLayoutParams(params);
		try
		{
			UICalculator.setAutoText(titleColumnName, messageProperties.getProperty("STKOPLIST_PRODUCT", ""), mLeftColumWidth,
					UICalculator.getRatioWidth(activity, 18));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		titleColumnName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Tapping a different header, or switching between the name header and a column
				// header, starts again with isAsc true. Tapping the same header again keeps the
				// flipped value from the last sort, so the order reverses.
				if (view != sortView || sortAction != ACTION_SORT_TITLE) // 判斷有更換選取項目
					isAsc = true; // 顯示正排序
				sortView = view;
				sortAction = ACTION_SORT_TITLE;

				sortSelect(sortAction, 0);
			}
		});
		new RelativeLayout.LayoutParams(mLeftColumWidth, (int) UICalculator.getRatioWidth(activity, 32));
		RelativeLayout rl;
		RelativeLayout.LayoutParams textParams;
		RelativeLayout.LayoutParams lineParams;
		LinearLayout.LayoutParams rllp;
		TextView textUnit;
		// Removing the old titles stops headers piling up across reloads. After this, sortView may
		// point to a detached view, which is why sortSelect looks headers up by tag.
		titleRightContent.removeAllViews();
		for (int i = 0; i < mColumnID.length; i++)
		{
			rl = new RelativeLayout(activity);
			textUnit = new TextView(activity);
			textUnit.setGravity(Gravity.CENTER);
			UICalculator.setAutoText(textUnit, mColumnID[i], mColumnWidthArray[i],
					UICalculator.getRatioWidth(activity, 18), Color.WHITE);
			// resetTopTitleBackground and sortSelect find titles by this tag.
			textUnit.setTag("topTitle_" + i);
			// The id is the column index that sortSelect passes to sortHandler.
			textUnit.setId(i);// （記錄是TABLE中的第幾欄）
			textUnit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{ // 各欄位排序
					// Works like the name header: a new column or sort kind starts ascending, and
					// the same column again reverses the order.
					if (view != sortView || sortAction != ACTION_SORT_CONTENT)
						isAsc = true;
					sortView = view;
					sortAction = ACTION_SORT_CONTENT;

					sortSelect(sortAction, view.getId());
				}
			});
			textParams = new RelativeLayout.LayoutParams(mColumnWidthArray[i], (int) UICalculator.getRatioWidth(activity, 32));
			textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.addView(textUnit, textParams);

			lineParams = new RelativeLayout.LayoutParams((mColumnWidthArray[i] - 10), (int) UICalculator.getRatioWidth(activity, 3));
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			rllp = new android.widget.LinearLayout.LayoutParams(mColumnWidthArray[i],
					(int) UICalculator.getRatioWidth(activity, 32));
			titleRightContent.addView(rl, rllp);
		}
	}

	private void initSpinner()
	{
		try
		{
			// The type names come from a comma-separated config value. Exceptions are printed and
			// ignored, so a spinner failure does not stop the rest of the rebuild.
			typeNames = configProperties.getProperty("WF_TYPE_Name", "").split(","); // 種類
			refreshSpinner();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called from createColumn with the left header's LinearLayout params before they are set.
	 */
	protected abstract void styleTitleColumn(LinearLayout.LayoutParams params);

	/**
	 * Called by initSpinner after typeNames has been filled.
	 */
	protected abstract void refreshSpinner();

	/**
	 * Links the header to the shared scroller, creates a new adapter for the loaded rows and
	 * installs the gesture listener. The adapter is set through SET_ADTAPTER, so it is attached in
	 * a later message, after createColumn and initSpinner have run.
	 */
	private void initScroller()
	{
		// scroller初始化
		if (scrollerCompat == null)
			scrollerCompat = ScrollerCompat.create(activity);

		// finance data layout
		titleRightContent.setScroller(scrollerCompat);
		// Makes the header as wide as all the columns, so it can scroll as far as the rows do.
		titleRightContent.setHeight();
		titleRightContent.getLayoutParams().width = mColumnWidthTotal;

		// adapter
		dataAdapter = new CustomAdapter();

		expandableListView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener()
		{

			@Override
			public void onOpenLeftMenu()
			{
			}

			@Override
			public void onCloseLeftMenu()
			{
			}

			// Flings from the header's current scrollX, with scrollerMaxWidth as the maximum X,
			// and sets scrollXPos to the fling's end so rows bound later start at the final
			// offset.
			@Override
			public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
					int maxY, int overX, int overY)
			{
				scrollerCompat.fling(
						titleRightContent.getScrollX(), startY,
						velocityX, velocityY,
						minX, scrollerMaxWidth, // 以表格寬度差值為最大值
						minY, maxY,
						overX, overY);
				titleRightContent.invalidate();
				// 清空顯示物件，使回收，重新載入
				for (int i = 0; i < expandableListView.getChildCount(); i++)
				{
					if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data) != null)
					{
						((RelativeLayout) expandableListView.getChildAt(i))
								.findViewById(R.id.list_item_stock_warrant_list_column_data).invalidate();
					}
				}

				// This is the target the fling will reach, not the position right now.
				scrollXPos = scrollerCompat.getFinalX();
			}

			// Moves the header and every visible row by velocityX. Outside the range it snaps to
			// one end instead: at or before 0 while moving left it goes to 0, and past
			// scrollerMaxWidth while moving right it goes to the maximum.
			@Override
			public void onSliding(int velocityX)
			{
				// The upper check uses "greater than", so one step can pass the maximum before the
				// next step snaps back. For example, with scrollX 950, a maximum of 954 and a step
				// of 20, the block moves to 970 and then snaps to 954.
				if (titleRightContent.getScrollX() <= 0 && velocityX < 0)
				{
					for (int i = 0; i < expandableListView.getChildCount(); i++)
					{
						if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data) != null)
						{
							((RelativeLayout) expandableListView.getChildAt(i))
									.findViewById(R.id.list_item_stock_warrant_list_column_data).scrollTo(0, 0);
						}
					}

					titleRightContent.scrollTo(0, 0);
					scrollXPos = 0;
				}
				else if (titleRightContent.getScrollX() > scrollerMaxWidth && velocityX > 0)
				{
					// Rows and header are set to the same maximum so the columns stay lined up.
					for (int i = 0; i < expandableListView.getChildCount(); i++)
					{
						if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data) != null)
						{
							((RelativeLayout) expandableListView.getChildAt(i))
									.findViewById(R.id.list_item_stock_warrant_list_column_data).scrollTo(
									scrollerMaxWidth, 0);
						}
					}

					titleRightContent.scrollTo(scrollerMaxWidth, 0);
					scrollXPos = scrollerMaxWidth;
				}
				else
				{
					// Only rows on screen are moved here. Rows that come into view later get
					// scrollXPos in getGroupView.
					for (int i = 0; i < expandableListView.getChildCount(); i++)
					{
						if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data) != null)
						{
							((RelativeLayout) expandableListView.getChildAt(i))
									.findViewById(R.id.list_item_stock_warrant_list_column_data).scrollBy(velocityX, 0);
						}
					}

					titleRightContent.scrollBy(velocityX, 0);
					scrollXPos += velocityX;

				}
			}

			@Override
			public void onPulling(int height, String orientation)
			{
			}

			@Override
			public void onRefreshing(int height, String orientation)
			{
			}

			@Override
			public void onCloseHeader()
			{
			}

			// Records where the touch began so onTouchUp can tell a tap from a drag, and stops any
			// fling where it is.
			@Override
			public void onTouchDown(float x, float y)
			{
				dX = x;
				dY = y;
				scrollerCompat.abortAnimation();
				titleRightContent.invalidate();

				// 清空顯示物件，使回收，重新載入
				for (int i = 0; i < expandableListView.getChildCount(); i++)
				{
					if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_stock_warrant_list_column_data) != null)
					{
						((RelativeLayout) expandableListView.getChildAt(i))
								.findViewById(R.id.list_item_stock_warrant_list_column_data).invalidate();
					}
				}
			}

			@Override
			public void onTouchUp(float x, float y) // 點擊判斷
			{
				// Treats the touch as a tap only if there are rows, it moved no more than
				// THRESHOLD ratio pixels on either axis, and a row has been touched.
				if (productRow == null || productRow.length == 0)
					return;

				if (Math.abs(dX - x) > UICalculator.getRatioWidth(activity, THRESHOLD)
						|| Math.abs(dY - y) > UICalculator.getRatioWidth(activity, THRESHOLD))
				{
					return;
				}

				if (whichRowSelected < 0)
					return;
				// 下拉式選單
				productRow[whichRowSelected].isRowAndColSelected = true;
				// Converts the screen x into table coordinates. For example, with x 300,
				// scrollXPos 200 and a left width of 90, the result is 410, which falls between
				// positions 324 and 432 when columns are 108 wide, so it is the fourth column.
				productRow[whichRowSelected].dX = x + scrollXPos - mLeftColumWidth;
				// The strict bounds pick out the seventh right-hand column. A tap there opens the
				// dialog in mode 1, and its actions use the underlying product's name and code
				// instead of the warrant's.
				if ((productRow[whichRowSelected].dX > mColumnPositionArray[6] && productRow[whichRowSelected].dX < mColumnPositionArray[7]))
				{
					final String gtocode = productRow[whichRowSelected].mProductName;
					final String gcode = productRow[whichRowSelected].mProductCode;
					// The diagnose feature is turned on only when the first entry of this property
					// is exactly "Y".
					String data[] = getPropertyArray("WARRANT_DIAGNOSE_FEATURE");
					boolean featureEnable= false;
					if (data != null && data[0].equals("Y"))
						featureEnable = true;
					WarrantFeatureDialog mDialog = new WarrantFeatureDialog(activity);
					// 標的商品也可查詢權證分析
					String strings[] =
					{ productRow[whichRowSelected].mCode, productRow[whichRowSelected].mDelar, gcode, gtocode };
					mDialog.initialDialogView(1, strings, featureEnable);
					setDialogListener(mDialog, productRow[whichRowSelected], gtocode, gcode);
					DialogUtility.showPopFromBottomDialog(mDialog, new ColorDrawable(0xe05c5c5c));
				}
				else
				{
					final String gtocode = productRow[whichRowSelected].mProductName;
					final String gcode = productRow[whichRowSelected].mProductCode;
					String data[] = getPropertyArray("WARRANT_DIAGNOSE_FEATURE");
					boolean featureEnable= false;
					if (data != null && data[0].equals("Y"))
						featureEnable = true;
					WarrantFeatureDialog mDialog = new WarrantFeatureDialog(activity);
					String strings[] =
					{ productRow[whichRowSelected].mCode, productRow[whichRowSelected].mDelar, gcode, gtocode };
					// Any other column opens mode 0, and the dialog actions use the warrant's own
					// name and code.
					mDialog.initialDialogView(0, strings, featureEnable);
					setDialogListener(mDialog, productRow[whichRowSelected],
							productRow[whichRowSelected].mDelar, productRow[whichRowSelected].mCode);
					DialogUtility.showPopFromBottomDialog(mDialog, new ColorDrawable(0xe05c5c5c));
				}

				// The selection flag set above appears only after the adapter redraws.
				handler.sendEmptyMessage(HANDLER_DRAW_SELECTED);
			}
		});

		// set
		expandableListView.setGroupIndicator(null);
		expandableListView.setCacheColorHint(Color.BLACK);
		expandableListView.setOnGroupExpandListener(null);

		// Posted rather than called directly, so it runs in its own message after the current
		// rebuild has finished.
		handler.sendEmptyMessage(SET_ADTAPTER);
	}

	/**
	 * Must inflate the layout and assign rootView, which holds the header and list views that
	 * onCreateView looks up next.
	 */
	protected abstract void inflateSpinnerLayout(LayoutInflater inflater, ViewGroup container);

	/**
	 * Caches the views of a recycled row so rebinding does not call findViewById again.
	 */
	private class ViewDataHolder
	{
		TextView nameView;
		View nameLine;
		StockWarrantTextView dataView;
	}

	/**
	 * Carries the group details from the custom-list callback to the main-thread handler in
	 * onSetGSTKsFinish.
	 */
	private class AddCustomListInfo
	{
		public String itemName;
		public String gid;
		public String gstks;
		public int position;
	}

	/**
	 * Handles the server reply after the stock list of a custom group is saved. On success it
	 * updates the local copies and, for ITradeCloud activities, the cloud copy, then refreshes the
	 * group count on the main thread.
	 */
	public class SetGSTKSCallback implements ICallback
	{
		private String name;
		private String gID;
		private String gstks;
		private String gsn;
		private int position;

		public SetGSTKSCallback(String name, String gID, String gstks, int position, String gsn)
		{
			this.name = name;
			this.gID = gID;
			this.gstks = gstks;
			this.position = position;
			this.gsn = gsn;
		}

		/**
		 * Each call posts a new copy of msg, so the same msg can be handed over both right away
		 * and later from the cloud-sync listener. The handler is tied to the main looper, so the
		 * count and toast are updated on the UI thread.
		 */
		private void onSetGSTKsFinish(final Message msg)
		{
			eventCallback.dismissProgressDialog();

			Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback()
			{
				@Override
				public boolean handleMessage(Message msg)
				{
					AddCustomListInfo info = (AddCustomListInfo) msg.obj;

					try
					{
						String gid = info.gid;

						// The count view can be null. In that case only the toast is shown.
						TextView tvGroupCount = groupCountTV[info.position];
						int customCnt = CustomStockUtilityV3.getCustomListSize(gid);
						if (tvGroupCount != null)
							tvGroupCount.setText(String.valueOf(customCnt));

						ToastUtility.showMessage(
								activity,
								String.format(messageProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), info.itemName,
										CustomStockUtilityV2.getCustomListName(activity, gid)));

						// 判斷最大值
						if (tvGroupCount != null && (customCnt == CustomStockUtilityV2.getGroupMaxCounts(info.gid)))
						{
							// When a group reaches its maximum size, the parent of its count view,
							// which must be a FrameLayout, gets the full-group background.
							FrameLayout frame = (FrameLayout) tvGroupCount.getParent();
							frame.setBackgroundResource(R.drawable.phone_alarm_d);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return true;
				}
			});

			handler.sendMessage(Message.obtain(msg));
		}

		@Override
		public void callback(TelegramData telegramData)
		{
			// Success needs both codes to be zero. Otherwise the server's message is shown and no
			// local data is changed.
			if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0)
			{
				AddCustomListInfo info = new AddCustomListInfo();
				info.itemName = name;
				info.gstks = gstks;
				info.gid = gID;
				info.position = position;

				final Message msg = new Message();
				msg.obj = info;

				// Both local stores are updated before any cloud sync, so the count read in
				// onSetGSTKsFinish already includes the new item.
				CustomStockUtilityV3.updateAndSaveData(activity, gsn, info.gstks, null);
				Utility.updateToPhoneDatabase(activity, gsn, gstks);

				// When the app has a widget, the cached list-name entry for this product and
				// device is deleted and saved again for this group, so the widget does not show
				// stale names.
				if (true == CommonInfo.hasAppWidget)
				{
					String Key = "LIST_STK_NAME" + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID;
					DBUtility.deleteData(activity, Key);

					CustomStockUtilityV2.saveCustomerListStockName(activity, gID);
				}
				// For ITradeCloud activities the sync listener shows a success or failure toast
				// and calls onSetGSTKsFinish again, so the finish step runs both here and after
				// the sync.
				if (activity instanceof ITradeCloud){
					((ITradeCloud) activity).doExtraAction(gID, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener(){

						@Override
						public void onSyncComplete(ICloudSyncListener.ActionType action, boolean isSucceed)
						{
							if (isSucceed)
								ToastUtility.showMessage(activity, TradeImpl.accInfo.getMessage("UPLOAD_TO_CLOUD_SUCCESS"));
							else
								ToastUtility.showMessage(activity, TradeImpl.accInfo.getMessage("UPLOAD_TO_CLOUD_FAILED"));
							onSetGSTKsFinish(msg);
						}
					});
				}
				onSetGSTKsFinish(msg);
			}
			else
			{
				ToastUtility.showMessage(activity, telegramData.message);
				eventCallback.dismissProgressDialog();
			}
		}

		@Override
		public void callbackTimeout()
		{
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			eventCallback.dismissProgressDialog();
		}
	}

	/**
	 * ArrayAdapter whose rows use a text size based on the screen ratio. The resource layout must
	 * contain android.R.id.text1, or getView throws.
	 */
	public class WarrantItemAdapter<T> extends ArrayAdapter<T>
	{
		private Context context;
		private int fontSize;
		private T[] objects;

		public WarrantItemAdapter(Context context, int resource, T[] objects)
		{
			super(context, resource, objects);
			this.objects = objects;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View warrantItem = super.getView(position, convertView, parent);
			TextView txtRow = (TextView) warrantItem.findViewById(android.R.id.text1);
			txtRow.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
			return warrantItem;
		}
	}

	/**
	 * An expandable list adapter used as a flat list. Each productRow entry is a group with no
	 * children, and each group view draws the left name cell and the scrollable data cell.
	 */
	private class CustomAdapter extends BaseExpandableListAdapter
	{

		@Override
		public int getGroupCount()
		{
			// Shows an empty list until the first load has built productRow.
			return productRow == null ? 0 : productRow.length;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		/**
		 * Width, height and scroller settings are made only when a row view is first inflated.
		 * Data, tags, listeners and scroll offset are applied again on every bind, because
		 * recycled views keep their previous row's values.
		 */
		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent)
		{
			ViewDataHolder holder;

			if (convertView == null)
			{
				holder = new ViewDataHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_stock_warrant_list, parent, false);

				// set background
				convertView.setBackgroundResource(R.drawable.item_list_cross_exchange);

				// 商品欄位
				FinanceRowLayout expandableLayout = (FinanceRowLayout) convertView.findViewById(R.id.list_item_stock_warrant_list_main_title);
				expandableLayout.setIsTitle(false);
				expandableLayout.setHeight();

				FinanceDataLayout list_item_stock_warrant_list_column_data = (FinanceDataLayout) convertView
						.findViewById(R.id.list_item_stock_warrant_list_column_data);
				list_item_stock_warrant_list_column_data.setScroller(scrollerCompat);
				list_item_stock_warrant_list_column_data.setHeight();

				// LeftMenu
				holder.nameView = (TextView) convertView.findViewById(R.id.list_item_stock_warrant_list_column_name);
				holder.nameView.setGravity(Gravity.CENTER);
				holder.nameView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
				holder.nameView.getLayoutParams().width = mLeftColumWidth;
				holder.nameView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

				holder.nameLine = convertView.findViewById(R.id.list_item_stock_warrant_list_column_name_line);// 下劃線
				holder.nameLine.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 3);
				holder.nameLine.getLayoutParams().width = mLeftColumWidth - 10;
				holder.nameLine.setBackgroundColor(Color.parseColor("#ff23ff"));
				holder.nameLine.setVisibility(View.GONE);

				// 商品內容值部分，巢狀多一個
				holder.dataView = (StockWarrantTextView) convertView
						.findViewById(R.id.list_item_stock_warrant_list_right_data_textview);
				// A recycled view keeps the width arrays from the load that inflated it, because
				// this is set only on inflation.
				holder.dataView.setColumnWidth(mColumnWidthArray);
				holder.dataView.setColumnPosition(mColumnPositionArray);
				holder.dataView.setColumnHeight((int) UICalculator.getRatioWidth(activity, 48));
				holder.dataView.setGravity(Gravity.RIGHT);
				holder.dataView.setContentValues(contentValues[groupPosition]);
				holder.dataView.setProductRow(productRow[groupPosition]);
				holder.dataView.setProductCount(columncount);

				LinearLayout expandableScroller = (FinanceDataLayout) convertView
						.findViewById(R.id.list_item_stock_warrant_list_column_data);
				LinearLayout.LayoutParams mScrollLP = (android.widget.LinearLayout.LayoutParams) expandableScroller
						.getLayoutParams();
				// The data block is as wide as all the columns together, so it can scroll by
				// scrollerMaxWidth, like the header.
				mScrollLP.width = mColumnWidthTotal;
				expandableScroller.setLayoutParams(mScrollLP);
				holder.dataView.setLayoutParams(mScrollLP);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						(int) UICalculator.getWidth(activity),
						(int) UICalculator.getRatioWidth(activity, 48)));
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewDataHolder) convertView.getTag();
			}
			// The row position is stored as the view id. The touch listener below copies it into
			// whichRowSelected for onTouchUp.
			convertView.setId(groupPosition);
			convertView.setContentDescription("Column" + groupPosition);
			holder.nameView.setTag(groupPosition);
			holder.nameLine.setTag("line_" + groupPosition + "_");
			holder.dataView.setTag("expandableListView" + groupPosition);

			// The listener is replaced on each bind, so its captured groupPosition always matches
			// the row shown now. A tap on the name always opens the warrant's own dialog in mode
			// 0.
			holder.nameView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) // 點擊判斷
				{
					productRow[groupPosition].isRowSelected = true;
					final String gtocode = productRow[groupPosition].mProductName;
					final String gcode = productRow[groupPosition].mProductCode;
					String data[] = getPropertyArray("WARRANT_DIAGNOSE_FEATURE");
					boolean featureEnable= false;
					if (data != null && data[0].equals("Y"))
						featureEnable = true;
					WarrantFeatureDialog mDialog = new WarrantFeatureDialog(activity);
					String strings[] =
					{ productRow[groupPosition].mCode, productRow[groupPosition].mDelar, gcode, gtocode };
					mDialog.initialDialogView(0, strings, featureEnable);
					setDialogListener(mDialog, productRow[groupPosition],
							productRow[groupPosition].mDelar, productRow[groupPosition].mCode);
					DialogUtility.showPopFromBottomDialog(mDialog, new ColorDrawable(0xe05c5c5c));

					handler.sendEmptyMessage(HANDLER_DRAW_SELECTED);
				}
			});
			convertView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent)
				{
					// Returns false so the list still gets the touch for scrolling and for the tap
					// check in onTouchUp.
					whichRowSelected = view.getId();
					return false;
				}
			});

			// 更新商品及內部資料內容
			boolean isRowSelected = productRow[groupPosition].isRowSelected;

			// The alternative name in mDelar2 is shown when present, otherwise mDelar.
			if (productRow[groupPosition].mDelar2 != null)
			{
				UICalculator.setAutoText( holder.nameView , productRow[groupPosition].mDelar2 , mLeftColumWidth , UICalculator.getRatioWidth(activity, 18) , Color.WHITE);
			}
			else
			{
				UICalculator.setAutoText( holder.nameView , productRow[groupPosition].mDelar , mLeftColumWidth , UICalculator.getRatioWidth(activity, 18) , Color.WHITE);
			}

			if (holder.nameLine != null && holder.nameLine.getAnimation() != null)
				holder.nameLine.clearAnimation();

			// These are set again because a recycled view still holds the previous row's values
			// and colors.
			holder.dataView.setContentValues(contentValues[groupPosition]);
			holder.dataView.setProductRow(productRow[groupPosition]);
			holder.dataView.invalidate();

			// 套用scrollerCompat
			if (scrollXPos != 0)
				((FinanceDataLayout) convertView.findViewById(R.id.list_item_stock_warrant_list_column_data))
						.scrollTo(scrollXPos, 0);
			else
				((FinanceDataLayout) convertView.findViewById(R.id.list_item_stock_warrant_list_column_data))
						.scrollTo(scrollerCompat.getCurrX(), 0);
			// A non-zero scrollXPos has priority. Otherwise the scroller's current X is used, so a
			// row bound at rest at the start shows at 0.
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent)
		{
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}

	/**
	 * Shows the sort arrow on the tapped header and queues the sort on sortHandler. It does
	 * nothing without a sort kind, a header or rows. Both handlers are created on the same thread,
	 * so the sort runs before the redraw message sent after it.
	 */
	private void sortSelect(int sortAction, int index)
	{
		if (sortAction == ACTION_SORT_NULL || index < 0 || sortView == null || productRow == null
				|| productRow.length == 0)
			return;

		// Clears the selection flags and all header arrows, so only the active header shows an
		// arrow.
		resetSelectedFlag();
		resetTopTitleBackground();
		// The arrow is a third of the row height. At a ratio of 1 that is 48 / 3 = 16 pixels
		// square.
		int size = (int) (UICalculator.getRatioWidth(activity, 48)) / 3;

		// A tap on the name header always sorts field 0, whatever index is given.
		if (sortAction == ACTION_SORT_TITLE)
		{// 字母排序
			if (isAsc)
			{
				Drawable imgDown = null;
				imgDown = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
				imgDown.setBounds(0, 0, size, size);
				titleColumnName.setCompoundDrawables(null, null, imgDown, null);
			}
			else
			{
				Drawable imgUp = null;
				imgUp = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
				imgUp.setBounds(0, 0, size, size);
				titleColumnName.setCompoundDrawables(null, null, imgUp, null);
			}

			// 排序透過handler
			pageData.clone();
			sortHandler.sendMessage(sortHandler.obtainMessage(ACTION_SORT_TITLE, Integer.valueOf(index)));
		}
		else
		{
			// Finds the header by sortView's tag, not through sortView itself. After a reload
			// sortView may be a removed view, while a title with the same tag exists in the new
			// header.
			if (isAsc)
			{
				Drawable imgDown = null;
				imgDown = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
				imgDown.setBounds(0, 0, size, size);
				((TextView) titleRightContent.findViewWithTag(sortView.getTag())).setCompoundDrawables(null, null,
						imgDown, null);
			}
			else
			{
				Drawable imgUp = null;
				imgUp = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
				imgUp.setBounds(0, 0, size, size);
				((TextView) titleRightContent.findViewWithTag(sortView.getTag())).setCompoundDrawables(null, null, imgUp,
						null);
			}

			pageData.clone();
			sortHandler.sendMessage(sortHandler.obtainMessage(ACTION_SORT_CONTENT, Integer.valueOf(index)));
		}

		handler.sendEmptyMessage(HANDLER_DRAW_SELECTED);

	}

	/**
	 * Reverses isAsc and sorts pageData: the name tap sorts field 0 and column i sorts field i +
	 * 1. It then rebuilds productRow and contentValues in the new order, and the redraw message
	 * queued after it shows them.
	 */
	private Handler sortHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{// 排序用方式
			// msg.obj always holds an Integer here, because both senders box the index.
			int index = (Integer) msg.obj;

			if (msg.what == ACTION_SORT_TITLE)
			{
				isAsc = !isAsc;
				pageData.sortWarrantData(0, isAsc ? 0 : 1);
			}
			else if (msg.what == ACTION_SORT_CONTENT)
			{
				isAsc = !isAsc;
				// Sort direction is 0 when the flipped isAsc is true and 1 when it is false.
				pageData.sortWarrantData(index + 1, isAsc ? 0 : 1);
			}

			createProductRow();
		}
	};

	/**
	 * Clears the arrows on all header titles by finding each one by its tag. createColumn must
	 * have built the titles, or findViewWithTag returns null.
	 */
	private void resetTopTitleBackground()
	{
		for (int i = 0; i < columncount; i++)
		{
			TextView textUnit = (TextView) titleRightContent.findViewWithTag("topTitle_" + i);
			UICalculator.setAutoText( textUnit , StockWarrant.WARRANT_COLUMN[i] , mColumnWidthArray[i] , UICalculator.getRatioWidth(activity, 18));
			textUnit.setCompoundDrawables(null, null, null, null);
		}
		UICalculator.setAutoText( titleColumnName , messageProperties.getProperty("STKOPLIST_PRODUCT", "商品名稱") , mLeftColumWidth , UICalculator.getRatioWidth(activity, 18));
		titleColumnName.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * Clears the three highlight flags on every row before sorting. createProductRow then builds
	 * new rows anyway.
	 */
	private void resetSelectedFlag()
	{
		for (int i = 0; i < productRow.length; ++i)
		{
			productRow[i].isRowSelected = false;
			productRow[i].isColSelected = false;
			productRow[i].isRowAndColSelected = false;
		}
	}

	/**
	 * Sets up one of two action bar layouts, chosen by the show mode. In both, the right button
	 * opens the function menu through clickListener and the left button pops the fragment back
	 * stack.
	 */
	private void setupActionBar()
	{
		getActionBar().setDisplayOptions(16); // DISPLAY_SHOW_CUSTOM
		getActionBar().setCustomView(actionbar);
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			TextView text = (TextView) actionbar.findViewById(R.id.text);
			Button left = (Button) actionbar.findViewById(R.id.left);
			left.setBackgroundResource(R.drawable.btn_back_2);
			left.setText("返回");
			final Button right = (Button) actionbar.findViewById(R.id.right);
			right.setText(messageProperties.getProperty("FUNCTION", "功能"));
			text.setTextColor(Color.WHITE);
			text.setText(titleName);
			right.setOnClickListener(clickListener);
			left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getFragmentManager().popBackStack();
				}
			});
		}
		else
		{
			DratetoTextView title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
			title.setTextSize(UICalculator.getRatioWidth(activity, 20));
			title.setGravity(Gravity.CENTER);
			title.setText(titleName);
			DratetoActionBarButton btnBack = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
			btnBack.setText(messageProperties.getProperty("BACK", ""));

			DratetoActionBarButton btnFunction = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_right);
			btnFunction.setVisibility(View.VISIBLE);
			btnFunction.setText(messageProperties.getProperty("FUNCTION", "功能"));
			btnFunction.setOnClickListener(clickListener);
			btnBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getFragmentManager().popBackStack();
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		float screenWidth = UICalculator.getWidth(activity);
		float screenHeight = UICalculator.getHeight(activity);
		// Both layout classes work out their sizes from the screen dimensions here, before any row
		// or header layout is inflated.
		FinanceRowLayout.calcSize(activity, screenWidth, screenHeight);
		FinanceDataLayout.calcSize(activity, screenWidth, screenHeight);

		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

		titleName = args.getString(TAG_TITLE);
		// Restores the values that onSaveInstanceState wrote, under the same keys. onCreateView
		// runs later and assigns parameter again from args, so the restored parameter is replaced
		// there.
		if (savedInstanceState != null)
		{
			itemData = savedInstanceState.getParcelableArrayList("ItemSet");
			mPosition = savedInstanceState.getBundle("mPosition");
			mName = savedInstanceState.getBundle("mName");
			columncount = savedInstanceState.getInt("count");
			parameter = (WarrantParameter) savedInstanceState.getSerializable("parameter");
		}

		// Sizes the group-count array to match the number of custom lists.
		groupCountTV = new TextView[CustomStockUtilityV3.getCustomStockData(activity).CustomListData.size()];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Set before super.onCreateView so the base class installs the network listener that calls
		// onNetworkStatus.
		needsNetworkListener = true;
		super.onCreateView(inflater, container, savedInstanceState);
		defaultColWidth = (int) (UICalculator.getWidth(activity) / 6);
		warrantTitle = messageProperties.getProperty("WARRANT_TITLE_NAME", "");
		// The query parameter is read from the fragment arguments each time the view is created.
		parameter = (WarrantParameter) args.getSerializable(TAG_PARAMETER);

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			actionbar = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
		}
		else
		{
			actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		}
		setupActionBar();

		// rootView must be set by this call, because the next two lines look up the header and the
		// list inside it.
		initSpinnerLayout(inflater, container);

		// The header's data area is looked up here and given the shared scroller later, in
		// initScroller.
		titleRightContent = (FinanceDataLayout) rootView.findViewById(R.id.warrant_list_title_column_data);// 與.setScroller(scrollerCompat)有關
		expandableListView = (FinanceListExpanableListView) rootView.findViewById(R.id.warrant_list_expanablelistview);

		eventCallback.setBottomMenuEnable(true);

		return rootView;
	}

	private void initSpinnerLayout(LayoutInflater inflater, ViewGroup container)
	{
		inflateSpinnerLayout(inflater, container);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Deregisters server "P" from the telegram publisher when the view is destroyed.
		PublishTelegram.getInstance().deregister("P");

		// Removes pending messages so no rebuild or redraw runs against destroyed views.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * The Back key is passed to the activity and reported as handled. All other keys go to the
	 * base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case android.view.KeyEvent.KEYCODE_BACK:
			activity.onBackPressed();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Reloads only when a parameter exists and server "S" is connected. Otherwise onNetworkStatus
	 * starts the load once the connection reports status 0.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (parameter != null)
		{
			if (NetworkManager.getInstance().isConnect("S"))
				loadWarrantData();
		}
	}

	/**
	 * The keys written here are the ones onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{ // 加這個就可以記錄螢幕轉動的狀態
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelableArrayList("ItemSet", itemData);
		savedInstanceState.putBundle("mPosition", mPosition); // 記錄拖移後Name的位置
		savedInstanceState.putBundle("mName", mName); // 記錄拖移後Name的資訊
		savedInstanceState.putInt("count", columncount);
		savedInstanceState.putSerializable("parameter", parameter);
	}

	/**
	 * Maps a field value to a text color through a code from 0 to 17. Codes 1, 3, 4 and 7 take
	 * their sign from the change value stored in mUpdown, not from the value itself.
	 */
	private static class StockWarrantColorHelper
	{
		private static final int COLOR_DEFAULT_TEXT = Color.WHITE;
		private static final int COLOR_LINK_TEXT = Color.WHITE;
		private static final int COLOR_RED = 0xFFFF0000;
		private static final int COLOR_GREEN = 0x006600 | 0xFF000000;
		private static final int COLOR_YELLOW = Color.rgb(238, 201, 0);
		/**
		 * Static and shared by all calls. The three-argument GetWarrantDataColor overload sets it,
		 * and the price, bid, ask and underlying price rules read it.
		 */
		private static String mUpdown;
		/**
		 * Starts at "1.0", so those rules give red until an overload call has set a real change
		 * value.
		 */
		static
		{
			mUpdown = "1.0";
		}

		public static int setLimit(String string)
		{
			return Color.YELLOW;
		}

		public static int setLeftDay(String string)
		{
			return COLOR_DEFAULT_TEXT;
		}

		public static int setFinalDay(String string)
		{
			return COLOR_DEFAULT_TEXT;
		}

		public static int setIV(String string)
		{
			return COLOR_DEFAULT_TEXT;
		}

		public static int setEffect(String string)
		{
			return COLOR_DEFAULT_TEXT;
		}

		public static int setInOutSide(String string)
		{
			int color;
			// The inner marker is checked first, so a string containing both markers gets the
			// inner color.
			if (string.contains("內"))
			{
				color = Color.rgb(255, 100, 255);
			}
			else if (string.contains("外"))
			{
				color = Color.rgb(100, 100, 255);
			}
			else
			{
				color = COLOR_DEFAULT_TEXT;
			}
			return color;
		}

		public static int setUse(String string)
		{
			return COLOR_DEFAULT_TEXT;
		}

		public static int setPriceforContract(String string)
		{
			return COLOR_DEFAULT_TEXT;
		}

		public static int setWhole(String string)
		{
			return COLOR_YELLOW;
		}

		/**
		 * Colors by the sign of the change value and ignores the ask value itself. If the change
		 * does not parse it counts as 0 and gives yellow. For example, "-0.4" gives green and
		 * "0.2" gives red.
		 */
		public static int setSell(String mSell, String string)
		{
			float change = 0.0f;
			try
			{
				change = Float.valueOf(string);
			}
			catch (Exception e)
			{
			}
			return (change > 0.0f) ? COLOR_RED
					: ((change < 0.0f) ? COLOR_GREEN : COLOR_YELLOW);
		}

		public static int setBuy(String mBuy, String string)
		{
			float change = 0.0f;
			try
			{
				change = Float.valueOf(string);
			}
			catch (Exception e)
			{
			}
			return (change > 0.0f) ? COLOR_RED
					: ((change < 0.0f) ? COLOR_GREEN : COLOR_YELLOW);
		}

		public static int setProductUpDown(String string)
		{
			float change = 0.0f;
			try
			{
				change = Float.valueOf(string);
			}
			catch (Exception e)
			{
			}
			return (change > 0.0f) ? COLOR_RED
					: ((change < 0.0f) ? COLOR_GREEN : COLOR_YELLOW);
		}

		public static int setProductPriceNow(String mProductPriceNow, String string)
		{
			float change = 0.0f;
			try
			{
				change = Float.valueOf(string);
			}
			catch (Exception e)
			{
			}
			// For a zero change this rule and setPriceNow use Color.YELLOW, while the other sign
			// rules use COLOR_YELLOW, which is rgb(238, 201, 0).
			return (change > 0.0f) ? COLOR_RED
					: ((change < 0.0f) ? COLOR_GREEN : Color.YELLOW);
		}

		public static int setProductName(String string)
		{
			return COLOR_DEFAULT_TEXT;
		}

		public static int setUpDown(String string)
		{
			float change = 0.0f;
			try
			{
				change = Float.valueOf(string);
			}
			catch (Exception e)
			{
			}
			return (change > 0.0f) ? COLOR_RED
					: ((change < 0.0f) ? COLOR_GREEN : COLOR_YELLOW);
		}

		public static int setPriceNow(String mPriceNow, String string)
		{
			float change = 0.0f;
			try
			{
				change = Float.valueOf(string);
			}
			catch (Exception e)
			{
			}
			return (change > 0.0f) ? COLOR_RED
					: ((change < 0.0f) ? COLOR_GREEN : Color.YELLOW);
		}

		/**
		 * Three labels give red, three others give green, and any other value gives white. Only
		 * exact matches count.
		 */
		public static int getType(String string)
		{
			int type;
			if (string.equals("認購") || string.equals("上限") || string.equals("牛證"))
			{
				type = COLOR_RED;
			}
			else
				if (string.equals("認售") || string.equals("下限") || string.equals("熊證"))
				{
					type = COLOR_GREEN;
				}
				else
				{
					type = COLOR_DEFAULT_TEXT;
				}

			return type;
		}
		
	    /**
	     * Stores upDown in mUpdown and then applies the two-argument rule. The stored value stays
	     * for later calls, including later rows.
	     */
	    public static int GetWarrantDataColor(int i, String string, String upDown) {
	    	mUpdown = upDown;
	    	return GetWarrantDataColor(i, string);
	    }

		/**
		 * Codes 17 and 6 use the same rule. Codes outside 0 to 17 keep the default white.
		 */
		public static int GetWarrantDataColor(int i, String string)
		{
			int color = COLOR_DEFAULT_TEXT;

			switch (i)
			{
			case 0: // mType
				color = getType(string);
				break;

			case 1: // mPriceNow
				color = setPriceNow(string, mUpdown);
				break;

			case 2: // mUpDown
				color = setUpDown(string);
				break;

			case 3: // mBuy
				color = setBuy(string, mUpdown);
				break;

			case 4: // mSell
				color = setSell(string, mUpdown);
				break;

			case 5: // mWhole
				color = setWhole(string);
				break;

			case 17:// 權證名稱
			case 6: // mProductName
				color = setProductName(string);
				break;

			case 7: // mProductPriceNow
				color = setProductPriceNow(string, mUpdown);
				break;

			case 8: // mProductUpDown
				color = setProductUpDown(string);
				break;

			case 9: // mPriceforContract
				color = setPriceforContract(string);
				break;

			case 10: // mUse
				color = setUse(string);
				break;

			case 11: // mInOutSide
				color = setInOutSide(string);
				break;

			case 12: // mEffect
				color = setEffect(string);
				break;

			case 13: // mIV
				color = setIV(string);
				break;

			case 14: // mFinalDay
				color = setFinalDay(string);
				break;

			case 15: // mLeftDay
				color = setLeftDay(string);
				break;

			case 16: // mLimit
				color = setLimit(string);
				break;

			}
			return color;
		}

	}
	/**
	 * Connects the dialog's buttons. Order, sell, quote, trend and finance each request the stock
	 * by code from server "S" and act on the first parsed item. The add-custom button works only
	 * from the code. Every button closes the dialog as soon as it is handled, without waiting for
	 * the reply.
	 */
	private void setDialogListener(final WarrantFeatureDialog mDialog, final StockWarrantListRow mRow,
			final String name, final String code)
	{

		mDialog.setOnOrderButtonClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Trading goes ahead only when trading is on and either the build is not the
				// telecom version or the user is logged in to it. Otherwise the order dialog
				// helper is shown.
				if (CommonInfo.isTrade && (CommonInfo.productType != CommonInfo.VERSION_TELECOM || CommonInfo.isLoginInTelecom))
				{
					// The send result is checked after the call. A negative value means the
					// request was not sent, so an error toast is shown and the progress dialog is
					// closed.
					int result = PublishTelegram.getInstance().send(
							"S",
							FunctionTelegram.getInstance().getSTK(code),
							new ICallback()
							{

								@Override
								public void callbackTimeout()
								{

									ToastUtility.showMessage(activity,
											messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									eventCallback.dismissProgressDialog();

								}

								@Override
								public void callback(TelegramData telegramData)
								{

									eventCallback.dismissProgressDialog();
									if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0)
									{
										// An empty or null first result counts as a failed lookup
										// and is shown with the stock-option error message.
										ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, telegramData.content).list;
										if (list == null || list.isEmpty() || list.get(0) == null)
										{
											ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockOptionInfoError"));
											return;
										}
										STKItem item = list.get(0);
										ArrayList<STKItem> item1 = new ArrayList<STKItem>();
										item1.add(item);
										// The found item is stored as a one-item search list
										// before the order screen opens.
										CustomStockUtilityV2.searchSTKs = item1;
										// The order type is 2 here, while the sell button uses 3.
										// Both pass the item's deal price.
										TradeImpl.order.order(activity, item, 2, item.deal, false);
									}
									else
									{
										ToastUtility.showMessage(activity, telegramData.message);
									}

								}
							});

					if (result < 0)
					{
						ToastUtility.showMessage(activity, getSendErrorMessage(result));
						eventCallback.dismissProgressDialog();
					}
				}
				else
				{
					Utility.OrderDialog(activity);
				}
				// The dialog closes whether or not the request was sent.
				mDialog.dismiss();
			}
		});

		mDialog.setOnSellClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (CommonInfo.isTrade && (CommonInfo.productType != CommonInfo.VERSION_TELECOM || CommonInfo.isLoginInTelecom))
				{
					int result = PublishTelegram.getInstance().send(
							"S",
							FunctionTelegram.getInstance().getSTK(code),
							new ICallback()
							{

								@Override
								public void callbackTimeout()
								{

									ToastUtility.showMessage(activity,
											messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									eventCallback.dismissProgressDialog();

								}

								@Override
								public void callback(TelegramData telegramData)
								{

									eventCallback.dismissProgressDialog();
									if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0)
									{
										ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, telegramData.content).list;
										if (list == null || list.isEmpty() || list.get(0) == null)
										{
											ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockOptionInfoError"));
											return;
										}
										STKItem item = list.get(0);
										// Sell uses the same lookup as order but does not set
										// searchSTKs before opening the order screen with type 3.
										TradeImpl.order.order(activity, item, 3, item.deal, false);
									}
									else
									{
										ToastUtility.showMessage(activity, telegramData.message);
									}
								}
							});
					if (result < 0)
					{
						ToastUtility.showMessage(activity, getSendErrorMessage(result));
						eventCallback.dismissProgressDialog();
					}
				}
				else
				{
					Utility.OrderDialog(activity);
				}
				mDialog.dismiss();
			}
		});

		mDialog.setOnAddCustomClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the code is filled in. The add-custom popup is given this partial item and
				// the fragment arguments.
				STKItem item = new STKItem();
				item.code = code;
				DratetoPopwindow.getCommonAddCustom(activity, eventCallback, args, item, false);
				mDialog.dismiss();
			}
		});

		mDialog.setOnOfferPriceClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// On success this opens the StockDetail screen through eventCallback, with the
				// parsed list and position 0.
				int result = PublishTelegram.getInstance().send(
						"S",
						FunctionTelegram.getInstance().getSTK(code),
						new ICallback()
						{

							@Override
							public void callbackTimeout()
							{

								ToastUtility.showMessage(activity,
										messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								eventCallback.dismissProgressDialog();

							}

							@Override
							public void callback(TelegramData telegramData)
							{

								eventCallback.dismissProgressDialog();
								if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0)
								{
									ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, telegramData.content).list;
									if (list == null || list.isEmpty() || list.get(0) == null)
									{
										ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockOptionInfoError"));
										return;
									}

									// The FunctionType and FunctionEvent pair selects the screen,
									// and the Config bundle carries its input.
									Bundle result = new Bundle();
									result.putString("FunctionType", "EventManager");
									result.putString("FunctionEvent", "StockDetail");

									Bundle config = new Bundle();
									config.putParcelableArrayList("ItemSet", list);
									config.putInt("ItemPosition", 0);

									result.putBundle("Config", config);
									eventCallback.doFunctionEvent(result);
								}
								else
								{
									ToastUtility.showMessage(activity, telegramData.message);
								}
							}
						});

				if (result < 0)
				{
					ToastUtility.showMessage(activity, getSendErrorMessage(result));
					eventCallback.dismissProgressDialog();
				}

				mDialog.dismiss();
			}
		});

		mDialog.setOnTrendDiagnoseClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Works like the quote button, but sends the first item under "stkItem" to the
				// TrendAnalysis screen.
				int result = PublishTelegram.getInstance().send(
						"S",
						FunctionTelegram.getInstance().getSTK(code),
						new ICallback()
						{

							@Override
							public void callbackTimeout()
							{

								ToastUtility.showMessage(activity,
										messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								eventCallback.dismissProgressDialog();

							}

							@Override
							public void callback(TelegramData telegramData)
							{

								eventCallback.dismissProgressDialog();
								if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0)
								{
									ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, telegramData.content).list;
									if (list == null || list.isEmpty() || list.get(0) == null)
									{
										ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockOptionInfoError"));
										return;
									}

									Bundle result = new Bundle();
									result.putString("FunctionType", "EventManager");
									result.putString("FunctionEvent", "TrendAnalysis");

									Bundle config = new Bundle();
									config.putParcelable("stkItem", list.get(0));
									result.putBundle("Config", config);
									eventCallback.doFunctionEvent(result);
								}
								else
								{
									ToastUtility.showMessage(activity, telegramData.message);
								}
							}
						});

				if (result < 0)
				{
					ToastUtility.showMessage(activity, getSendErrorMessage(result));
					eventCallback.dismissProgressDialog();
				}

				mDialog.dismiss();
			}
		});
		
		mDialog.setOnFinanceDiagnoseClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Works like the trend button, but goes to the FinanceAnalysis screen.
				int result = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(code),
						new ICallback()
						{

							@Override
							public void callbackTimeout()
							{
								ToastUtility.showMessage(activity,messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								eventCallback.dismissProgressDialog();
							}

							@Override
							public void callback(TelegramData telegramData)
							{
								eventCallback.dismissProgressDialog();
								if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0)
								{
									ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, telegramData.content).list;
									if (list == null || list.isEmpty() || list.get(0) == null)
									{
										ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockOptionInfoError"));
										return;
									}

									Bundle result = new Bundle();
									result.putString("FunctionType", "EventManager");
									result.putString("FunctionEvent", "FinanceAnalysis");

									Bundle config = new Bundle();
									config.putParcelable("stkItem", list.get(0));
									result.putBundle("Config", config);
									eventCallback.doFunctionEvent(result);
								}
								else
								{
									ToastUtility.showMessage(activity, telegramData.message);
								}
							}
						});

				if (result < 0)
				{
					ToastUtility.showMessage(activity, getSendErrorMessage(result));
					eventCallback.dismissProgressDialog();
				}

				mDialog.dismiss();
			}
		});		
	}

}
