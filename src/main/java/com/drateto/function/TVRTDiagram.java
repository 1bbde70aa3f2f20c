/*
 * Shows a live quote for one stock picked from a list, with a header (code, name, time) and two
 * child frames for price and detail quotes. The stock list, the current position and a
 * code-to-index table come from composite data when the event type is TV_STOCK_DETAIL. Otherwise
 * they come from the user's custom stock group, loaded in onAttach, which runs before onCreate. On
 * recreation they are read back from saved state. Each onResume runs query, which fetches a full
 * quote for the current item, merges it into the list, refreshes both frames and registers for
 * push updates. Pushes merge into the same list and reach the frames through the handler.
 * onDestroyView drops pending messages, deregisters the pushed product and removes the observer.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;


public class TVRTDiagram extends BaseFragment {
	
	private static String TAG = TVRTDiagram.class.getSimpleName();
	/**
	 * Gates only the debug log calls.
	 */
	private static boolean DEBUG = false;
	private Bundle mCustomItemData;
	private String[] mPositionList;
	private String[][] matketStocks;
	/**
	 * Custom group id loaded in setDefaultData; it keys the code, name and market-type arrays read
	 * there.
	 */
	private String gid;
	/**
	 * Index into stockItems of the displayed item; query, push handling and the header all read
	 * this one slot.
	 */
	protected int currentPosition;
	protected ArrayList<STKItem> stockItems;
	/**
	 * Maps stock code to its index in stockItems. With duplicate codes the later index wins, e.g.
	 * codes 2330, 2317, 2330 give 2330 -> 2.
	 */
	protected Bundle itemIndexTable;
	/**
	 * Filled by setDefaultData in onAttach; onCreate then uses this same list object as
	 * stockItems.
	 */
	protected ArrayList<STKItem> defaultItemList = new ArrayList<STKItem>();
	private BaseFragment mQuotePrice;
	private BaseFragment mDetailQuotesFrame;
	
	/**
	 * Message codes for handler: HANDLER_DIALOG carries an error text, HANDLER_PUSH_DATA carries
	 * the raw pushed item.
	 */
	private final int HANDLER_DIALOG = 0;
	private final int HANDLER_PUSH_DATA = 1;
	
	/** 即時顯示的組合股 */
	private TextView mTextStockID;
	/** 即時顯示的組合股 */
	private TextView mTextStockName;
	/** 即時顯示的組合股 */
	private TextView mTextStockTime;
	
	private View layout_2;
	/**
	 * 畫面的接收器
	 */
	private IObserver push = new IObserver() {
		@Override
		public void pushAlarm(String group, String product, byte[] body) {
			// Only the first item of the push body is used.
			STKItem stock = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, body).list.get(0);
			// Pushes for any code other than the displayed one are ignored.
			if(stockItems != null && stockItems.get(currentPosition).code.equals(stock.code)){
				// Merges the update into the stored item found through the index table, so the
				// list keeps the full merged state.
				STKItem s = stockItems.get(itemIndexTable.getInt(stock.code));
				STKItemUtility.updateItem(s, stock);
				stockItems.set(itemIndexTable.getInt(stock.code), s);
				// Defaults to -1 for an unknown code; the message is sent only when the table
				// points at the current slot.
				final int pos = itemIndexTable.getInt(stock.code, -1);
				if(pos == currentPosition){
					Message m = new Message();
					m.what = HANDLER_PUSH_DATA;
					m.obj = stock;
					handler.sendMessage(m);
				}
			}
		}
		
		@Override
		public void pushMessage(String arg0, String arg1) {
		}
	};
	
	/**
	 * 更新動作至UI Thread的工具
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_DIALOG:
					DialogUtility.showSimpleAlertDialog(mActivity,
							(String) msg.obj).show();
					return true;
				case HANDLER_PUSH_DATA:
					// Both frames receive the merged stored item plus the raw pushed item.
					STKItem s1 = stockItems.get(currentPosition);
					mQuotePrice.pushStock(s1, (STKItem) msg.obj);	
					mDetailQuotesFrame.pushStock(s1, (STKItem) msg.obj);
					try {
						// Builds month/day hour:minute:second, with "--" for each missing field;
						// e.g. 03, 15, 09, 30 and a null second give "03/15 09:30:--".
						mTextStockTime.setText(String.format("%s/%s %s:%s:%s",
								s1.month == null? 
										"--" : s1.month, 
								s1.day == null? 
										"--" : s1.day, 							
								s1.hour == null? 
										"--" : s1.hour,
								s1.minute == null? 
										"--" : s1.minute,
								s1.second == null? 
										"--" : s1.second
								));
					}catch(Exception e ) {
						mTextStockTime.setText("--/-- --:--:--");
					}
					
					return true;
			}
			// Other message codes are not consumed.
			return false;
		}
	});
	
	/**
	 * Undoes the registration made at the end of a successful query, using the product code stored
	 * in AppInfo.pushProduct.
	 */
	private void deregisterMarketProduct() {
		PublishTelegram publish = PublishTelegram.getInstance();
		String group = publish.getServerName(AppInfo.pushProduct, false);
		publish.deregister(group, AppInfo.pushProduct
				.toString());
	}
	
	private void query(){

		// Does nothing on an empty list, so no dialog is shown and nothing is registered.
		if (stockItems.size() > 0) {
			String code = stockItems.get(currentPosition).code;
			String mContent = FunctionTelegram.getInstance().getSTKFull(code);

			// The progress dialog is dismissed on every path below: success, error reply, timeout,
			// view gone, and a negative send result.
			host.showProgressDialog();

			PublishTelegram p = PublishTelegram.getInstance();
			int result = p.send(p.getServerName(code, true),
					mContent, new ICallback() {

				@Override
				public void callback(TelegramData data) {
					// Success requires both reply codes to be zero; any other reply shows
					// data.message in a dialog via the handler.
					if (data.gatewayCode == 0
							&& data.peterCode == 0) {
						final STKItem current = ParserTelegram
								.parseSTK(ParserTelegram.ParserType.QUERY, 
										CommonUtility
										.copyByteArray(data.content)).list
								.get(0);

						// Merges the reply into the stored item looked up by the reply's own code.
						final STKItem s = stockItems.get(itemIndexTable.getInt(current.code));
						STKItemUtility.updateItem(s, current);
						stockItems.set(itemIndexTable.getInt(s.code), s);
						Bundle args = new Bundle();
							args.putBoolean("IsStockDetailFrame", true);
						// View updates are posted to the UI thread from the network callback.
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setCodeAndTime();
								
								mQuotePrice.setSTKItem(s);
								mQuotePrice.refreshData();
								
								mDetailQuotesFrame.setSTKItem(s);
								mDetailQuotesFrame.refreshData();
							}

						});

						
						
						// If the view is already gone, it stops before registering for push
						// updates.
						if (getView() == null) {
							host.dismissProgressDialog();
							return;
						}
						// Checks first so the observer is never added twice across repeated
						// resumes.
						if (!NetworkManager.getInstance()
								.hasObserver(push)) {
							NetworkManager.getInstance()
									.addObserver(push);
						}
						PublishTelegram p = PublishTelegram
								.getInstance();
						String group = p.getServerName(
								s.code, false);
						// The code is split on commas, so a comma-joined code registers each part.
						p.register(group,
								s.code.split(","),
								false, null);
						// Stored so deregisterMarketProduct can later deregister this same
						// product.
						AppInfo.pushProduct = s.code;
					} else {
						// 顯示電文錯誤
						Message m = new Message();
						m.what = HANDLER_DIALOG;
						m.obj = data.message;
						handler.sendMessage(m);
					}

					host.dismissProgressDialog();
				}
				
				@Override
				public void callbackTimeout() {
					// 顯示Timeout

					ToastUtility.showMessage(
							mActivity,
							mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					host.dismissProgressDialog();
				}
				
			});

			// A negative result means the send failed at once; its error text is shown and the
			// dialog dismissed here.
			if (result < 0) {
				ToastUtility.showMessage(mActivity, this.getErrorMessage(result));
				host.dismissProgressDialog();
			}

		}
	}

	
	 /**
	 * 設定股票代號、名稱與時間文字顯示
	 */
	private void setCodeAndTime() {

		// Widths are fractions of the screen width: code 1/5, name 3/10, time 1/2; e.g. at 1080 px
		// they are 216, 324 and 540. Text size comes from getRatioWidth(10).
		try {
			if (DEBUG)
				Log.d(TAG, "    in setCodeAndTime");
			
			UICalculator.setAutoText(mTextStockID,
					stockItems.get(currentPosition).code,
					(int) (UICalculator.getWidth(mActivity) / 5.0f),
					(int) (UICalculator.getRatioWidth(mActivity, 10)),
					Color.YELLOW);
			UICalculator.setAutoText(mTextStockName,
					stockItems.get(currentPosition).name,
					(int) (UICalculator.getWidth(mActivity) * 3.0f / 10.0f),
					(int) (UICalculator.getRatioWidth(mActivity, 10)),
					Color.YELLOW);
			
			STKItem s1 = stockItems.get(currentPosition);
			UICalculator.setAutoText(mTextStockTime,
					String.format("%s/%s %s:%s:%s",
							s1.month == null? 
									"--" : s1.month, 
							s1.day == null? 
									"--" : s1.day, 							
							s1.hour == null? 
									"--" : s1.hour,
							s1.minute == null? 
									"--" : s1.minute,
							s1.second == null? 
									"--" : s1.second
							), 
					(int) (UICalculator.getWidth(mActivity) / 2.0f), 
					UICalculator.getRatioWidth(mActivity, 10));
		} catch (Exception e) {
			// Any exception, such as get on an empty list, falls back to placeholder text in all
			// three views.
			if (DEBUG)
				Log.d(TAG, "    in catch");
			
			UICalculator.setAutoText(mTextStockID, "-", 
					(int) (UICalculator.getWidth(mActivity) / 5.0f),
					(int) (UICalculator.getRatioWidth(mActivity, 10)), 
					Color.YELLOW);
			UICalculator.setAutoText
			(mTextStockName, "--", 
					(int) (UICalculator.getWidth(mActivity) * 3.0f / 10.0f), 
					(int) (UICalculator.getRatioWidth(mActivity, 10)), 
					Color.YELLOW);
			UICalculator.setAutoText
			(mTextStockTime, "--/-- --:--:--", 
					(int) (UICalculator.getWidth(mActivity) / 2.0f), 
					UICalculator.getRatioWidth(mActivity, 10));
		}
	}

	private void setDefaultData() {
		// The group id is stored under a key built from the product and unique IDs.
		gid = DBUtility.loadData(mActivity,
				"GID_"+CommonInfo.prodID+"_"+CommonInfo.uniqueID);
			if (CustomStockUtilityV3.getCustomStockData(mActivity) != null) {
				mPositionList = CustomStockUtilityV3.getCustomList(mActivity).getStringArray(gid);
				if(DEBUG){
					Log.d(TAG, "  mPositionList == null? "+(mPositionList == null)+"      gid = "+gid);
				}
			} else {
				mPositionList = null;
			}
			// With no positions, an existing bundle is emptied; in every other case a fresh bundle
			// replaces it.
			if(mPositionList == null && mCustomItemData != null){
				
				mCustomItemData.clear();
			}else{
				mCustomItemData = new Bundle();
			}
			
			if (mPositionList != null) {
				String[] nameList = CustomStockUtilityV2
						.getStockNameArray(mActivity, gid);
				String[] typeList = CustomStockUtilityV2
						.getStockMarketTypeArray(mActivity, gid);
				// Builds one STKItem per saved code; without a name array the code doubles as the
				// name.
				for (int i = 0; i < mPositionList.length; i++) {
					STKItem s = new STKItem();
					s.code = mPositionList[i];
					if (nameList == null) {
						s.name = mPositionList[i];
					} else {
						try {
							s.name = nameList[i];
							if (typeList != null) {
								s.name2 = CommonUtility.getStkName2(
										nameList[i],
										typeList[i], s);
								s.marketType = typeList[i];
							}
						} catch (IndexOutOfBoundsException e) {
							nameList = null;
							s.name2 = null;
							e.printStackTrace();
						}
					}
					mCustomItemData.putParcelable(
							mPositionList[i], s);
					defaultItemList.add(s);
				}
			}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getCustomActionBar().hide();
		
		// The children get the item list and the current position.
		Bundle args = new Bundle();
		args.putSerializable("stkItem", stockItems);
		args.putInt("currentPosition", currentPosition);
		
		/* QuotePrice */
		mQuotePrice= (BaseFragment) this.getChildFragmentManager().findFragmentByTag(TVQuotesPriceFrame.class.getName());
		mDetailQuotesFrame = (BaseFragment) this.getChildFragmentManager().findFragmentByTag(TVDetailQuoteFrame.class.getName());
		
		/* PriceFrame */
		if(mQuotePrice == null )
		{	
			// Added with its class name as tag, which matches the lookup above.
			mQuotePrice = new TVQuotesPriceFrame();
			mQuotePrice.setArguments(args);
			
			this.getChildFragmentManager().beginTransaction().
			add(R.id.quotes_up_frame, mQuotePrice, 
					mQuotePrice.getClass().getName()).
					commitAllowingStateLoss();
		}else{
			Fragment.instantiate(mActivity, mQuotePrice.getClass().getName(), args);
		}
		/* DetailFrame */
		if(mDetailQuotesFrame == null )
		{	
			// Only the detail frame gets the Composite flag. It is added to a copy of the args
			// the price frame received.
			args = new Bundle(args);
			args.putBoolean("Composite", true);
			mDetailQuotesFrame = new TVDetailQuoteFrame();
			mDetailQuotesFrame.setArguments(args);
			
			this.getChildFragmentManager().beginTransaction().
			add(R.id.quotes_center_frame, mDetailQuotesFrame, 
					mDetailQuotesFrame.getClass().getName()).
					commitAllowingStateLoss();
		}else{
			Fragment.instantiate(mActivity, mDetailQuotesFrame.getClass().getName(), args);
		}
				
	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		ChartMessageUtility.initMessageProperties(activity);
		
		// TV_STOCK_DETAIL hands the arguments to Utility.addCompositeItem; onCreate reads them
		// back with getCompositeData. Any other event loads the custom group.
		if (arguments.getInt("EventType") 
				== EnumSet.EventType.TV_STOCK_DETAIL.ordinal()){
			Utility.addCompositeItem(arguments);
		}else{

			setDefaultData();

		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh start builds the list from the composite or custom source. A restore reads the
		// three keys written by onSaveInstanceState.
		if(savedInstanceState == null){
			if (arguments.getInt("EventType") == EnumSet.EventType.TV_STOCK_DETAIL.ordinal()){
				if(DEBUG){Log.d(TAG, "     from inside");}
				Bundle mBundle = Utility.getCompositeData();
				stockItems = mBundle.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
				currentPosition = mBundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
				itemIndexTable = mBundle.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
			}else{
				if(DEBUG){Log.d(TAG, "     from right  firstList.size  = "+defaultItemList.size());}
				
				stockItems = new ArrayList<STKItem>();
				currentPosition = 0;
				stockItems = defaultItemList;
				itemIndexTable = new Bundle();
				
				// Builds the code-to-index table; a duplicate code keeps its last index.
				for (int j = 0; j < stockItems.size(); j++) {
					itemIndexTable.putInt(stockItems.get(j).code, j);
				}
			}
		}else{
			stockItems = savedInstanceState.getParcelableArrayList("ItemSet");
			currentPosition = savedInstanceState.getInt("ItemPosition");
			itemIndexTable = savedInstanceState.getBundle("ItemTable");
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Resets WINDOWS_STATUS in the shared AppInfo bundle to 0.
		AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, 0);
		
		mMessageProperties = CommonUtility.getMessageProperties(mActivity);
		mConfigProperties = CommonUtility.getConfigProperties(mActivity);
		getCustomActionBar().hide();
		layout_2 = inflater.inflate(R.layout.tv_detail_quotes_price,
				container, false);
		layout_2.setBackgroundColor(0xff202020);

		/* 代號&名稱 */

		mTextStockID = (TextView) layout_2.findViewById(R.id.tv_item_code);
		mTextStockName = (TextView) layout_2.findViewById(R.id.tv_item_name);
		mTextStockTime = (TextView) layout_2.findViewById(R.id.tv_item_time);
		mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth
				(mActivity, 10));
		// Fills the header from the cached item before query returns fresh data.
		setCodeAndTime();
		
		return layout_2;
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops queued dialog and push messages so none run against the destroyed view. Then it
		// deregisters the product and removes the observer.
		handler.removeCallbacksAndMessages(null);
		deregisterMarketProduct();
		NetworkManager.getInstance().removeObserver(push);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Queries anew on each resume, which also registers the current product for pushes again.
		query();
		

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the list, table and position that onCreate restores.
		outState.putParcelableArrayList("ItemSet", stockItems);
		outState.putBundle("ItemTable", itemIndexTable);
		outState.putInt("ItemPosition", currentPosition);
	}

}
