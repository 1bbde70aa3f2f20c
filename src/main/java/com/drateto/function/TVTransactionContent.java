/*
 * Shows a scrolling list of trade ticks for one stock item, either as a standalone page or as a
 * pane of a composite screen. refreshData picks realtime or full mode and calls queryTick, which
 * sends a tick request and, on a matching reply, posts the parsed TickData to the handler; the
 * handler swaps it in and refreshes the adapter. After that, realtime ticks arrive through the
 * network push observer (standalone) or through pushStock (composite), and both paths go through
 * updateTickData, which merges them newest first and caps the list at 101 rows. Network replies
 * and network pushes reach the list through handler messages, and pending messages are dropped on
 * stock change and view teardown.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class TVTransactionContent extends BaseFragment implements IObserver{

	private final boolean DEBUG = false;
	private final String TAG = TVTransactionContent.class.getSimpleName();

	// 明細功能
	private final int TRANSACTION_REALTIME = 0; // 顯示即時明細
	private final int TRANSACTION_ALL = 1; // 顯示完整明細
	private int mTransactionState = TRANSACTION_REALTIME; // 顯示狀態

	/**
	 * Set false when a tick request is sent and true when its reply or timeout arrives;
	 * updateTickData ignores pushes while it is false, because a pending reply would replace the
	 * list and drop anything merged before it.
	 */
	private boolean isQueryEnd;
	/** 多視窗模式 (showMode 3) 下各窗格自成一個視窗，不接收窗格點擊 (WINDOW_TOUCH)，與 TVBestMinutePrice 相同 */
	private boolean mIsSingleWindow;
	/**
	 * Title text size, scaled to screen width by UICalculator.getRatioWidth before use.
	 */
	private final int TEXT_SIZE = 10;
	private TickData mTransactionData; // 成交明細資料
	private ListView listview;
	private int listCount; // 詢價最大封包數
	private int firstIndex; // 問價最小封包數
	private int mTotal = 0; // 總封包數
	private int itemCount; // 資料筆數
	private int lastIndex; // 最後一筆封包數
	private int tickPackageNo; // 明細封包號碼

	private STKItem mItemData = null; // 股票詳細資料

	private View layoutRoot;
	private boolean mIsTWIndexPoint;// 判斷是否為台灣類股指數
	private RelativeLayout progressBar; // 進度條
	private RelativeLayout viewNotSupport;
	private View viewBottom;
	private String[] mColumnName;
	private TVTransactionAdapter mAdapter;
	private LinearLayout viewTitle;
	/**
	 * Alternating row backgrounds for even and odd positions; in multi-window mode getView
	 * replaces both with one shared colour, so rows are not striped.
	 */
	private ColorDrawable drawable1 = new ColorDrawable(Color.parseColor("#0E0E0E"));
	private ColorDrawable drawable2 = new ColorDrawable(Color.parseColor("#161616"));

	private final int HANDLER_WINDOW_CHANGE = 0;
	private final int HANDLER_LAYOUT_CHANGE = 1;
	private final int HANDLER_PROGRESS_OFF = 2;
	private final int HANDLER_PROGRESS_ON = 7;
	private final int HANDLER_PUSH_DATA = 3;
	private final int HANDLER_LISTVIEW_RESET = 4;
	private final int HANDLER_SHOW_DIALOG = 5;
	private final int HANDLER_UPDATE_DATA = 6;

	/**
	 * Message codes are handled on the looper of the thread that created the fragment; network
	 * callbacks and observers post here instead of touching views directly.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// arg1 and arg2 carry the window status before and after the change; status 2 hides
			// the bottom bar and any other status shows it.
			case HANDLER_WINDOW_CHANGE: {
				int beforeStatus = msg.arg1;
				int afterStatus = msg.arg2;
				if (beforeStatus != afterStatus) {
					if (afterStatus == 2) {
						viewBottom.setVisibility(View.GONE);
					} else {
						viewBottom.setVisibility(View.VISIBLE);
					}
				}
				return true;
			}

			// Only panes that are not the current composite page hide while a touch is down.
			// updateChange sends this message with data only, so msg.obj is null and
			// updateTickData just refreshes the adapter.
			case HANDLER_LAYOUT_CHANGE: {
				if (arguments.getInt("PAGE ") != Utility.getCompositeCurrentPage(arguments)) {
					String touchStatus = msg.getData().getString("TOUCH ");
					if (touchStatus.equals("TOUCH_DOWN ")) {
						layoutRoot.setVisibility(View.GONE);
					} else {
						layoutRoot.setVisibility(View.VISIBLE);
					}
				}
				ArrayList<String[]> layoutData = (ArrayList<String[]>) msg.obj;
				updateTickData(layoutData);
				return true;
			}
			case HANDLER_PROGRESS_OFF: {
				progressBar.setVisibility(View.INVISIBLE);
				return true;
			}

			case HANDLER_SHOW_DIALOG: {
				DialogUtility.showSimpleAlertDialog(mActivity, (String) msg.obj, null).show();
			}

			case HANDLER_LISTVIEW_RESET: {
				return true;
			}

			/* 即時資料更新 */
			case HANDLER_PUSH_DATA: {
				ArrayList<String[]> updata = (ArrayList<String[]>) msg.obj;
				updateTickData(updata);
				return true;
			}
			// Replaces the whole tick list with a fresh query result; later pushes are merged into
			// this object.
			case HANDLER_UPDATE_DATA: {
				mTransactionData = (TickData) msg.obj;
				mAdapter.notifyDataSetChanged();
				return true;
			}
			case HANDLER_PROGRESS_ON: {
				progressBar.setVisibility(View.VISIBLE);
				return true;
			}
			}

			return false;
		}
	});

	public TVTransactionContent() {}

	/**
	 * 查詢成交明細資料
	 */
	private void queryTick() {
		
		// An item with a non-null error, or no item at all, shows the not-supported notice instead
		// of querying.
		if(mItemData != null && mItemData.error == null){
			
			isQueryEnd = false;
			
			// A single window collapses the notice with GONE, while composite panes keep its space
			// with INVISIBLE.
			if(mIsSingleWindow){
				viewNotSupport.setVisibility(View.GONE);	
			}else{
				viewNotSupport.setVisibility(View.INVISIBLE);
			}
			
			String stkType = "";
			String marketType = "";
	
			if(mItemData != null){
				marketType = (mItemData.marketType == null) ? "" : mItemData.marketType ;
				stkType = mItemData.type;
			}
			
			// stkType comes straight from the item and can be null; marketType was already
			// defaulted to an empty string, so this mainly catches a missing type.
			if(stkType == null || marketType == null){
				if(isComposite) {
					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				}else{
					host.dismissProgressDialog();
				}	
				return;
			}
			
			// 取得封包名稱
			String telegramID;
			
			// 如果是外圍指數且為台指的話則使用ETICK
			if (stkType.equals("ZZ") && (marketType.equals("01") || marketType.equals("02"))) {
				// Example: type "ZZ" with market "02" uses GETETICK and the ZZ column set, which
				// also moves the time field in updateTickData from index 4 to 6.
				mIsTWIndexPoint = true;
				telegramID = "GETETICK";
				// read column info
				mColumnName = mConfigProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ", "").split(",");
			} else {
				mIsTWIndexPoint = false;
				telegramID = "GETTICK";
				mColumnName = mConfigProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME", "").split(",");
			}		
			
			// Setup column title
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Title children are rebuilt only when the column count changes, for instance
					// when switching between the ZZ and normal column sets; otherwise the existing
					// views are relabelled.
					if (mColumnName.length != viewTitle.getChildCount()) {
						viewTitle.removeAllViews();
						for (int j = 0; j < mColumnName.length; j ++) {
							LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
							DratetoTextView textView = new DratetoTextView(mActivity);
							viewTitle.addView(textView, layout);
						}
					}

					for (int i=0; i<viewTitle.getChildCount(); i++) {
						DratetoTextView textView = (DratetoTextView) viewTitle.getChildAt(i);
						textView.setText(mMessageProperties.getProperty(mColumnName[i]));
						textView.setGravity(Gravity.CENTER);
						if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
							textView.setTextColor(Color.parseColor("#ff777E81"));
						}else{
							textView.setTextColor(Color.WHITE);

						}
						textView.setTextSize((int)UICalculator.getRatioWidth(mActivity, TEXT_SIZE));
						textView.invalidate();
					}
				}
			});
			
			// Requests up to listCount ticks starting at firstIndex; the returned package number
			// identifies the reply so older replies can be told apart.
			int packageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true),
					FunctionTelegram.getInstance().getTick(telegramID, mItemData.marketType, mItemData.code,
							firstIndex, listCount), new ICallback() {
				
				@Override
				public void callback(TelegramData result_data) {
					
					isQueryEnd = true;
					
					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					
					// Both gateway and peter codes must be 0 for a successful reply; any other
					// value is treated as a server error and its message is shown.
					if (result_data.gatewayCode == 0 && result_data.peterCode == 0) {
						
						// Drops replies to earlier requests, because tickPackageNo always holds
						// the number of the most recent send.
						if (result_data.packageNo != tickPackageNo)
							return;
						
						TickData dataTick = null;
						
						if (result_data.telegramID.equals("GETTICK")) {
							dataTick = ParserTelegram.parseGETTICK(result_data.content, false);
						} else if (result_data.telegramID.equals("GETETICK")) {
							dataTick = ParserTelegram.parseGETETICK(result_data.content);
						}
						
						if (dataTick != null){
								
							// Keeps the server's paging position and total so they survive
							// onSaveInstanceState.
							lastIndex = dataTick.number;
							mTotal = dataTick.total;
							
							// Composite panes get realtime ticks through pushStock, so only the
							// standalone page subscribes to push; hasObserver prevents adding the
							// same observer twice across repeated queries.
							if(!isComposite){
								// 註冊Push									
								PublishTelegram.getInstance().register(PublishTelegram.getInstance().getServerName(mItemData.code,false),mItemData.code);
								if (getView() != null && !NetworkManager.getInstance().hasObserver(push))
									NetworkManager.getInstance().addObserver(push);
							}

							Message msg = new Message();
							msg.what = HANDLER_UPDATE_DATA;
							msg.obj = dataTick;
							handler.sendMessage(msg);
						
						}
						
					} else {
						// Composite panes show only the toast; the standalone page also shows a
						// dialog.
						if(!isComposite){
							Message msg = new Message();
							msg.what = HANDLER_SHOW_DIALOG;
							msg.obj = result_data.message;
							handler.sendMessage(msg);
						}
						ToastUtility.showMessage(mActivity, result_data.message);
					}
				}
				
				@Override
				public void callbackTimeout() {
					
					// A timeout also ends the query, so later pushes are no longer ignored even
					// though no snapshot arrived.
					isQueryEnd = true;
					
					if (isComposite) {
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}else{
						Message msg = new Message();
						msg.what = HANDLER_SHOW_DIALOG;
						msg.obj = mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
						handler.sendMessage(msg);
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}					
				}
			});
			
			// Stored after send returns; the reply callback compares against this value.
			this.tickPackageNo = packageNo;
			
			// A negative package number means the send itself failed, and getSendErrorMessage
			// turns the code into text.
			if (packageNo < 0) {
				ToastUtility.showMessage(mActivity, getSendErrorMessage(packageNo));
				host.dismissProgressDialog();
			}

			// Composite panes use the inline progress bar, which the reply or timeout hides again.
			if (isComposite) {
				handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
			}
			
		}else{
			// The notice text is built by inserting the transaction-detail label into a generic
			// not-supported format string.
			TextView text = (TextView) viewNotSupport.findViewWithTag("Text");
			text.setText(String.format(mMessageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), mMessageProperties.getProperty("TRANSACTION_DETAIL")));			
			viewNotSupport.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Merges newer ticks into the list, keeping at most 101 rows.
	 * @param ds
	 */
	private void updateTickData(ArrayList<String[]> ds) {
		
		// Returns without refreshing while a query is pending, so neither merged rows nor a redraw
		// happen before the snapshot arrives.
		if(!isQueryEnd){
			return;
		}

		if(ds != null) {
			if(ds.size() <= 101) {
			
				// Index of the time column in a tick row, which depends on the column layout of
				// GETETICK versus GETTICK rows.
				int timeField;
				if (mIsTWIndexPoint) {
					timeField = 6;
				} else {
					timeField = 4;
				}
				
				// Index 0 of the list is the newest tick; its time is the cutoff, and an empty
				// list uses 0 so every pushed row counts as new.
				long lastTime = 0;
				
				if(mTransactionData.tick.size() > 0){
					lastTime = Long.parseLong(mTransactionData.tick.get(0)[timeField]);
				}
				int newDataIndex = -1;
				// Scans from the oldest pushed row to find the oldest row newer than the cutoff;
				// rows whose time fails to parse are logged and skipped.
				for (int i=ds.size()-1; i>=0; i--) {
					try {
						if (Long.parseLong(ds.get(i)[timeField]) > lastTime) {
							newDataIndex = i;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Example: head time 100 and pushed times [103, 102, 101, 100, 99] give
				// newDataIndex 2, and inserting rows 2, 1, 0 at the head makes the list start 103,
				// 102, 101, 100.
				if(newDataIndex >= 0) {
					for (int i=newDataIndex; i>=0; i--) {
						mTransactionData.tick.add(0, ds.get(i));
					}
				}
				
				// Removes rows from the end so that exactly the 101 newest remain.
				if(mTransactionData.tick.size() > 101) {
					for (int i=mTransactionData.tick.size()-1; i>=101; i--) {
						mTransactionData.tick.remove(i);
					}
				}
			} else {
				// A batch of more than 101 rows replaces the list with its first 101 rows instead
				// of merging.
				mTransactionData.tick.clear();
				for (int i=0; i<101; i++) {
					mTransactionData.tick.add(ds.get(i));
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {

		@Override
		public void pushMessage(String serverName, String msg) {}

		@Override
		public void pushAlarm(String serverName, String msg, byte[] data) {

			// Only the first item of the parsed push is used; its tick rows go to the handler as a
			// HANDLER_PUSH_DATA message.
			STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list.get(0);

			// In full mode pushes are ignored and the list stays as queried.
			if (mTransactionState == TRANSACTION_REALTIME) {

				if (mItemData == null)
					return;

				// Pushes for other stock codes on the same observer are skipped.
				if (item.code.equals(mItemData.code)) {
					ArrayList<String[]> updatedata = item.tick;
					if (updatedata != null) {
						Message message = new Message();
						message.what = HANDLER_PUSH_DATA;
						message.obj = updatedata;
						handler.sendMessage(message);
					}
				}
			}
		}
	};

	@Override
	public void changeStock() {
		// Starts the new stock with an empty list and reloads ListCount from config.
		mTransactionData = new TickData();
		listCount = Integer.parseInt(CommonUtility.getConfigProperties(mActivity).getProperty("ListCount"));
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		// Clears queued replies and pushes for the previous stock so they are not applied to the
		// new one.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		// Status 0 means the connection to serverName is up; any other status only hides the
		// progress bar.
		if (status.status == 0){
			if (mItemData == null)
				return;
			// 註冊push
			PublishTelegram publish = PublishTelegram.getInstance();
			if (status.serverName.equals(publish.getServerName(mItemData.code, true))) {
				// Query trade detail again when the window status is 2
				if (AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS) == 2) {
					// When the query server reconnects, the list is queried again only if the
					// window status is 2.
					refreshData();
				}
			} else if (status.serverName.equals(publish.getServerName(mItemData.code, false))) {
				// When the push server reconnects, the standalone page registers the stock code
				// again to resume pushes.
				if(!isComposite)
					PublishTelegram.getInstance().register(PublishTelegram.getInstance().getServerName(mItemData.code, false),mItemData.code);										
			}
		} else {
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMessageProperties = CommonUtility.getMessageProperties(mActivity);		
		mConfigProperties = CommonUtility.getConfigProperties(mActivity);
		
		// On restore, composite pages read the item from the composite data and standalone pages
		// from the bundle, which also holds the list and indices.
		if (savedInstanceState == null) {
			// Fresh start: empty list, paging indices at -1, and the item from composite data or
			// from the "stkItem" argument.
			mTransactionData = new TickData();
			listCount = Integer.parseInt(mConfigProperties.getProperty("ListCount"));
			// -1 is the starting position for the first tick request, and setSTKItem resets to the
			// same values.
			firstIndex = -1;
			lastIndex = -1;
			mTotal = 0;
			// ItemCount caps how many rows the adapter shows, and a missing argument gives 0.
			itemCount = arguments.getInt("ItemCount", 0);
			
			if(isComposite) {
				mItemData = (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			}else{
				mItemData = (STKItem) arguments.getParcelable("stkItem");
			}
		} else {
			// Composite panes always read the item from the shared composite data; the standalone
			// page reads the saved item written by onSaveInstanceState.
			if(isComposite) {
				mItemData = (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			}else{
				mItemData = (STKItem) savedInstanceState.getParcelable("stkItem");
			}
			itemCount = arguments.getInt("ItemCount", 0);
			// These keys match the ones written in onSaveInstanceState.
			listCount = savedInstanceState.getInt("ListCount");
			firstIndex = savedInstanceState.getInt("FirstIndex");
			mTotal = savedInstanceState.getInt("PageTotal", 0);
			mTransactionData = (TickData) savedInstanceState.getParcelable("TransactionData");
			lastIndex = savedInstanceState.getInt("LastIndex");
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mMessageProperties = CommonUtility.getMessageProperties(mActivity);
		mConfigProperties = CommonUtility.getConfigProperties(mActivity);
		// Multi-window show mode makes this pane its own window, which changes how the
		// not-supported notice hides, whether touches are observed and the title colour in
		// queryTick.
		mIsSingleWindow = CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
		// Set before the base onCreateView call, together with the property sets loaded above.
		needsNetworkListener = true;

		super.onCreateView(inflater, container, savedInstanceState);

		// Window-touch events are observed only when this pane is not its own window, matching the
		// removal in onDestroyView.
		if (isComposite) {
			AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			if(!mIsSingleWindow){
				AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);	
			}		
		}

		// A composite pane opened with a status other than 2 starts in full mode, so pushes are
		// ignored until refreshData picks a mode.
		if ((isComposite) && (arguments.getInt("STATUS") != 2)) {
			mTransactionState = TRANSACTION_ALL;
		}

		// Uses the same ZZ rule as queryTick to pick the column set; without a complete item the
		// normal set is used.
		if (mItemData != null && mItemData.marketType != null && mItemData.type != null) {
			String stkType = mItemData.type;
			
			// 如果是外圍指數且為台指的話則使用ETICK
			if (stkType.equals("ZZ") && (mItemData.marketType.equals("01") || mItemData.marketType.equals("02"))) {
				mIsTWIndexPoint = true;
				// Read column info
				mColumnName = mConfigProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ").split(",");
			} else {
				mIsTWIndexPoint = false;
				// Read column info
				mColumnName = mConfigProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
			}
		} else {
			mIsTWIndexPoint = false;
			// Read column info
			mColumnName = mConfigProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
		}
		
		// The layout is found by tags; progressBar, viewNotSupport, viewBottom and listview are
		// kept for later visibility changes.
		layoutRoot = inflater.inflate(R.layout.fragment_transaction_detail, container, false);
		layoutRoot.setBackgroundColor(Color.BLACK);
		layoutRoot.setBackgroundResource(R.drawable.shape_black);
		progressBar = (RelativeLayout) layoutRoot.findViewWithTag("ProgressBar");
		viewNotSupport = (RelativeLayout)layoutRoot.findViewWithTag("ViewNotSupport");
		TextView text = (TextView) viewNotSupport.findViewWithTag("Text");
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mActivity, 16));
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		p.topMargin = (int) UICalculator.getRatioWidth(mActivity, 5);
		p.bottomMargin = (int) UICalculator.getRatioWidth(mActivity, 5);
		p.leftMargin = (int) UICalculator.getRatioWidth(mActivity, 10);
		p.rightMargin = (int) UICalculator.getRatioWidth(mActivity, 10);
		progressBar.setLayoutParams(p);

		// Bottom
		viewBottom = layoutRoot.findViewWithTag("ViewBottom");
		viewBottom.setVisibility(View.GONE);

		// Title
		viewTitle = (LinearLayout) layoutRoot.findViewById(R.id.view_transaction_detail_title);
		
		// Title height and each column are sized from screen width; width 0 with weight 1 gives
		// every column an equal share.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)UICalculator.getRatioWidth(mActivity, 16));
		viewTitle.setLayoutParams(titleParams);
		viewTitle.setBackgroundColor(Color.BLACK);
		// One LayoutParams object is shared by all title children, since they all use the same
		// size.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		for (int i=0; i<mColumnName.length; i ++) {
			DratetoTextView textView = new DratetoTextView(mActivity);
			viewTitle.addView(textView, layout);
		}
		
		for (int i=0; i<mColumnName.length; i ++) {
			DratetoTextView textView = (DratetoTextView) viewTitle.getChildAt(i);
			textView.setText(mMessageProperties.getProperty(mColumnName[i]));
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize((int)UICalculator.getRatioWidth(mActivity, TEXT_SIZE));
			textView.invalidate();
		}

		// The adapter is kept across view recreation, so its data survives a destroyed and rebuilt
		// view.
		if (mAdapter == null) {
			mAdapter = new TVTransactionAdapter();
		}
		// The list is bound to the adapter here; onDestroyView unbinds it.
		listview = (ListView)layoutRoot.findViewWithTag("ListView");
		listview.setAdapter(mAdapter);
		
		// The main container loses its side margins and background so the list fills the pane.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutRoot.findViewWithTag("ViewMain").getLayoutParams();
		layoutParams.leftMargin = 0 ;	
		layoutParams.rightMargin = 0 ;
		layoutRoot.findViewWithTag("ViewMain").setLayoutParams(layoutParams);
		layoutRoot.findViewWithTag("ViewMain").setBackgroundDrawable(null);

		return layoutRoot;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Composite panes unregister their observers, while the standalone page removes the push
		// observer and network listener added for it.
		if (isComposite) {
			AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.removeObserver(this, EnumSet.ObserverType.STOCK_PUSH);
			if(!mIsSingleWindow){
				AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);	
			}
		} else {
			NetworkManager.getInstance().removeObserver(push);
			removeNetworkStatusListener();
		}
		// 移除觸控監聽
		layoutRoot.setOnTouchListener(null);
		listview.setOnTouchListener(null);
		// listview 將adapter置空
		listview.setAdapter(null);
		listview.setOnScrollListener(null);
		// 把背景圖片置空
		drawable1 = null;
		drawable2 = null;
		
		// Drops any queued messages so no handler case touches views after they are destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the list, item and paging state for onCreate to restore.
		outState.putParcelable("TransactionData", mTransactionData);
		outState.putParcelable("stkItem", mItemData);
		outState.putInt("ListCount", listCount);
		outState.putInt("FirstIndex", firstIndex);
		outState.putInt("LastIndex", lastIndex);
		outState.putInt("PageTotal", mTotal);
	}

	/** Update tick data from push. */
	@Override
	public void pushStock(STKItem stock, STKItem dataKChart) {
		// The item is replaced even when the update is then ignored, so later queries use the
		// pushed data.
		this.mItemData = stock;
		// Pushed ticks are merged only in realtime mode on a composite pane, because the
		// standalone page gets them through the network push observer.
		if(mTransactionData.tick == null){
			return;
		}
		if (mTransactionState == TRANSACTION_ALL) {
			return;
		}
		
		if(!isComposite){
			return;
		 }
		 if (mItemData != null) {
			 if (mItemData.tick != null && mItemData.tick.size() > 0) {
				 updateTickData(mItemData.tick);
			 }
		 }
	}

	@Override
	public void refreshData() {
		// 依照產業別及商品代號,改變詢價資料狀態
		if (viewBottom != null) {
			// Market "05" with any code other than "POW00" uses full mode without realtime pushes;
			// every other item is realtime.
			if (mItemData != null && mItemData.marketType != null && mItemData.marketType.equals("05") && mItemData.code != null && !mItemData.code.equals("POW00")) {
				// 顯示完整詢價,不註冊Push即時更新
				mTransactionState = TRANSACTION_ALL;
				progressBar.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				mTransactionState = TRANSACTION_ALL;
			} else {
				// 顯示即時詢價
				mTransactionState = TRANSACTION_REALTIME;
				progressBar.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
			}
		}


		// In double-window mode the mode is worked out again; outside a single window and outside
		// the "05" rule, realtime is set only when the window status is 2 and the earlier choice
		// stays otherwise.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
			if (mIsSingleWindow) {
				if (mItemData != null) {
					if (mItemData.marketType != null && mItemData.marketType.equals("05")) {
						if (mItemData.code != null && !mItemData.code.equals("POW00")) {
							mTransactionState = TRANSACTION_ALL;
						} else {
							mTransactionState = TRANSACTION_REALTIME;
						}
					} else {
						mTransactionState = TRANSACTION_REALTIME;
					}
				} else {
					mTransactionState = TRANSACTION_REALTIME;
				}
			} else {
				if (mItemData != null && mItemData.marketType != null && mItemData.marketType.equals("05") && mItemData.code != null && !mItemData.code.equals("POW00")) {
					mTransactionState = TRANSACTION_ALL;
				} else if (AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS) == 2) {
					mTransactionState = TRANSACTION_REALTIME;
				}
			}
		}

		// The query always follows, whatever mode was chosen.
		queryTick();
	}

	/**
	 * 設置股票代號 使用股票詳細資料
	 */
	@Override
	public void setSTKItem(STKItem item) {
		// Resets paging so the next query starts again from the beginning for this item.
		this.mItemData = item;
		mTotal = 0;
		firstIndex = -1;
		lastIndex = -1;
	}

	@Override
	public void updateChange(EnumSet.ObserverType type, Bundle update, Bundle touch) {

		// Events are turned into handler messages so that the view changes run in handleMessage.
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			// A single window doesn't react to window changes.
			if(!mIsSingleWindow){
				Message msg = new Message();
				msg.what = HANDLER_WINDOW_CHANGE;
				msg.arg1 = update.getInt("BEFORE_STATUS");
				msg.arg2 = update.getInt("AFTER_STATUS");
				handler.sendMessage(msg);
			}	
		} else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
			// Only the touch bundle is passed on; HANDLER_LAYOUT_CHANGE reads its "TOUCH " key.
			Message msg = new Message();
			msg.what = HANDLER_LAYOUT_CHANGE;
			msg.setData(touch);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Binds the shared tick list to list rows; every row reads mTransactionData, mColumnName and
	 * mItemData directly from the fragment.
	 */
	private class TVTransactionAdapter extends BaseAdapter {

		public TVTransactionAdapter() {

			super();
		}

		@Override
		public int getCount() {

			// Example: 101 ticks with itemCount 30 shows 30 rows, and itemCount 0 shows none.
			if(mTransactionData == null || mTransactionData.tick == null){
				return 0;
			}else{

				if(mTransactionData.tick.size() > itemCount){
					return itemCount;	
				}else{
					return mTransactionData.tick.size();	
				}
			}
		}

		@Override
		public Object getItem(int position) {

			return mTransactionData.tick.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			if (null == row) {

				LayoutInflater inflater = mActivity.getLayoutInflater();
				row = inflater.inflate(R.layout.list_transaction_detail_row, parent, false);
				// Row height is 15 units scaled to screen width, set once when the row is
				// inflated.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						(int)UICalculator.getRatioWidth(mActivity, 15));
				row.setLayoutParams(layoutParams);
			}

			// 成交明細整列
			FinanceTickView viewRoot = (FinanceTickView) row.findViewById(R.id.view_root);

			// 成交明細資料
			final String[] data = (String[]) this.getItem(position);
			viewRoot.setColumnKey(mColumnName);
			viewRoot.setIsTWIndexPoint(mIsTWIndexPoint);
			viewRoot.setTickData(data);
			viewRoot.setSTKItem(mItemData);
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && mIsSingleWindow) {
				viewRoot.setTextSize(UICalculator.getRatioWidth(mActivity, 12));
				viewRoot.setDateTextSize(UICalculator.getRatioWidth(mActivity, 12));
			} else {
				viewRoot.setTextSize(UICalculator.getRatioWidth(mActivity, 12));
				viewRoot.setDateTextSize(UICalculator.getRatioWidth(mActivity, 12));
			}
			
			// Each row shows the volume (column 4) of the next, older row. The last row gets 0.
			if(position == mTransactionData.tick.size() - 1){
				// Only the final list row has no older row to take a volume from; a row that is
				// last on screen because of the itemCount cap still reads its next row.
				viewRoot.setLastVolume(0L);
			}else{
				// Example: at position 3 the value is column 4 of row 4, parsed as a long.
				viewRoot.setLastVolume(Long.parseLong(mTransactionData.tick.get(position + 1)[4]));
			}
			// Multi-window mode uses one colour for both drawables.
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
				drawable1 = new ColorDrawable(Color.parseColor("#111416"));
				drawable2 = new ColorDrawable(Color.parseColor("#111416"));
			}
			// 每兩個換一個背景
			if (position % 2 == 0) {
				// Before API 16 only setBackgroundDrawable exists, so the call depends on the SDK
				// level.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					viewRoot.setBackgroundDrawable(drawable1);
				} else {
					viewRoot.setBackground(drawable1);
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					viewRoot.setBackgroundDrawable(drawable2);
				} else {
					viewRoot.setBackground(drawable2);
				}
			}
			viewRoot.invalidate();

			return row;
		}

		@Override
		public int getItemViewType(int position) {

			// Each position is reported as its own view type.
			return position;
		}
	}

}
