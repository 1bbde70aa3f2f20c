/*
 * Shows live quotes for the stocks in one custom watch-list group, as a single page of the group
 * pager. The constructor loads message properties and every group's names and codes. It then
 * inflates a list with a progress overlay, and it queries quotes only for page 0. queryCustomStock
 * sends a quote telegram for the group at currentCustomSecondTab. The network callbacks post the
 * parsed array and the progress changes to the Handler, so the adapter and overlay are changed
 * only on the thread that built this view. updateUI switches the group and queries again.
 */
package com.drateto.function.view.subscription;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drateto.function.R;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.Utility;
import com.drateto.function.view.CustomItemAdapter;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Properties;

public class BaseCustomItemViewV3 extends View {
	private final boolean DEBUG = false;
	private final String TAG = "BaseCustomItemViewV3";
	IFunction function;
	private View mCustom_item;
	Activity activity;
	private Properties messageProperties;
	private Properties configProperties;
	private final int SEARCH = 0;
	Bundle bundle;
	private int commonCodeColumnWidth;
	private final int DISMISS_PROGRESS_BAR_DELAY = 200;
	private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
	private final String PROGRESS_BAR_BG_COLOR = "#77000000";
	private int currentSearchSecondTab = 0;
	private int currentCustomSecondTab = 0;
	private int commonColumnHeight;
	private int commonIconWidth;
	private int commonNameColumnWidth;
	private FrameLayout progressBar;
	private CustomItemAdapter customItemAdapter = null;
	// 自選股
	private Bundle mCustomGroupName;
	/**
	 * Group ids in store order; index i here matches index i of tabCustomSecondNames and
	 * tabCustomSecondCodes.
	 */
	private String[] mGidArray;
	private String[] tabCustomSecondNames;
	/**
	 * Stock codes per group; an entry is null when the custom list Bundle has no array for that
	 * gid, and queryCustomStock then shows an empty list instead of sending a query.
	 */
	private String[][] tabCustomSecondCodes;
	/**
	 * When 1, results from the non-RDX query are passed through FilterTW_Stock before display.
	 */
	private int msearchType = 0;
	private ListView customListView;
	
	/**
	 * onAttach must run before any query because the error and no-data toasts read
	 * messageProperties. onCreateView must also run first, since the Handler messages touch
	 * progressBar, customItemAdapter and customListView.
	 */
	public BaseCustomItemViewV3(Context context, IFunction function, Bundle bundle, int currentSecondTabIndex, int searchType) {
		super(context);
		activity = (Activity) context;
		this.bundle = bundle;
		this.function = function;
		this.msearchType = searchType;
		onAttach();
		onCreate();
		onCreateView();
		this.currentCustomSecondTab =  currentSecondTabIndex;
		//只有第一個群組在建立時查詢報價，其餘群組於切換分頁時查詢
		if(currentCustomSecondTab==0)
			queryCustomStock();
	}
	
	private final int HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE = 0;
	private final int HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE = 1;
	private final int HANDLER_CHANGE_TOP_TAB = 2;
	private final int HANDLER_SUB_TAB = 3;
	private final int HANDLER_RESET_SEARCH = 4;
	private final int HANDLER_RESET_CUSTOM = 5;
	private final int HANDLER_SET_ADAPTER = 6;
	private final int HANDLER_LISTVIEW_RESET = 7;
	private final int HANDLER_PROGRESS_ON = 8;
	private final int HANDLER_PROGRESS_OFF = 9;
	private final int HANDLER_RESET_ALL_SCROLLVIEW_STATUS = 10;
	private final int HANDLER_TYPE_CONTENT_DELAY = 11;
	private final int HANDLER_CHANGE_SEARCH_THIRD_TAB = 12;
	private final int RESET_SEARCH_CONTENT = 13;
	private final int HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE = 14;
	private final int HANDLER_REFRESH_SEARCH_ADAPER = 15;
	private final int HANDLER_CONFITM_BUTTON_STATUS = 16;
	private final int INPUT_SPEECH_TO_TEXT = 17;
	/**
	 * Receives the messages posted by the network callbacks and the progress helpers; a what value
	 * without a case here returns false and is left unhandled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

				case HANDLER_RESET_CUSTOM: {
					resetCustom();
					return true;
				}
				case HANDLER_SET_ADAPTER: {
					// msg.obj must be an STKItemArray; its list replaces the adapter's whole
					// content.
					STKItemArray array = (STKItemArray) msg.obj;
					customItemAdapter.setStkItemArray(array.list);
					customItemAdapter.notifyDataSetChanged();
					return true;
				}
				case HANDLER_LISTVIEW_RESET: {
					customListView.setSelectionFromTop(0, 0);
					return true;
				}
				case HANDLER_PROGRESS_ON: {
					progressBar.setVisibility(View.VISIBLE);
					return true;
				}
				case HANDLER_PROGRESS_OFF: {
					progressBar.setVisibility(View.GONE);
					return true;
				}
				case HANDLER_RESET_ALL_SCROLLVIEW_STATUS: {
					resetCustom();
					return true;
				}
			}
			return false;
		}
	});

	/**
	 * Goes back to group 0 and clears the list by giving the adapter null; it sends no new query.
	 */
	private void resetCustom() {
		currentCustomSecondTab = 0;
		int length = tabCustomSecondNames.length;
		customItemAdapter.setStkItemArray(null);
		customItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a new array, in the original order, that keeps an item only if its marketType
	 * contains "01", "02" or "06" as a substring. Items with a null marketType are dropped. total
	 * and count are both set to the kept size; for example, 5 items with 3 kept gives total =
	 * count = 3.
	 */
	private STKItemArray FilterTW_Stock(STKItemArray array) {
		int stockNum = array.list.size();
		ArrayList<STKItem> itemList = new ArrayList<STKItem>();

		for (int i = 0; i < stockNum; i++) {
			//只保留市場別 01、02、06 的商品

			if(array.list.get(i).marketType != null ){
				if(array.list.get(i).marketType.contains("01")||array.list.get(i).marketType.contains("02")||array.list.get(i).marketType.contains("06")){
					itemList.add(array.list.get(i));
				}

			}
		}

		STKItemArray newarray =  new STKItemArray();
		newarray.list = itemList;
		newarray.total = itemList.size();
		newarray.count = itemList.size();
		return newarray;
	}

	private void onAttach() {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	/**
	 * The name width is the screen width minus six times the ratio width of 5. The code column is
	 * a quarter of that, and the name column is what is left after the code column and the icon.
	 * For example, with a width of 1080 and ratio widths of 15 and 90, nameWidth is 990, the code
	 * column is 247 (integer division) and the name column is 653.
	 */
	private void onCreate() {
		int nameWidth = (int) (UICalculator.getWidth(activity) - UICalculator
				.getRatioWidth(activity, 5) * 6);
		commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);
		commonCodeColumnWidth = nameWidth / 4;
		commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
		commonNameColumnWidth = nameWidth - commonCodeColumnWidth - commonIconWidth;

		//自選股
		mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity,EnumSet.CustomListType.ALL);
		ArrayList<String> dst = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
		mGidArray = dst.toArray(new String[dst.size()]);
		int custom_gid_length = mGidArray.length;
		tabCustomSecondNames = new String[custom_gid_length];
		tabCustomSecondCodes = new String[custom_gid_length][];
		// Bundle.getString and getStringArray return null for a missing gid, so names or codes can
		// be null here.
		for (int i = 0; i < custom_gid_length; i++) {
			tabCustomSecondNames[i] = mCustomGroupName.getString(mGidArray[i]);
			tabCustomSecondCodes[i] = CustomStockUtilityV3.getCustomList(activity).getStringArray(mGidArray[i]);
		}
	}

	private void onCreateView() {
		mCustom_item = activity.getLayoutInflater().inflate(R.layout.popupwindow_costum_item_v3 ,null);
		progressBar = (FrameLayout) mCustom_item.findViewById(R.id.progress_bar_layout);
		progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
		customItemAdapter = new CustomItemAdapter(activity, function, bundle);
		customListView = mCustom_item.findViewById(R.id.custom_listview);
		// A transparent cache colour hint lets the list background show through while scrolling.
		customListView.setCacheColorHint(0);
		customListView.setAdapter(customItemAdapter);

	}

	/**
	 * The overlay is shown before anything else, so every branch below must post a dismiss.
	 */
	private void queryCustomStock() {
		showProgressBar();
		String[] codes = null;
		if(tabCustomSecondCodes !=null && tabCustomSecondCodes[currentCustomSecondTab] !=null){
			codes =  tabCustomSecondCodes[currentCustomSecondTab];
		}

		if (codes != null) {
			int uuid;
			// The RDX path uses a query-push telegram and never applies the market filter; the
			// other path sends an "S" telegram and filters when msearchType is 1.
			if (CommonInfo.isRDX()) {
				uuid = PublishTelegram.getInstance().publishQueryPushTelegram(
						FunctionTelegram.getInstance().getSTK(codes),
						new ICallback() {

							@Override
							public void callback(TelegramData td) {
								// Success needs both peterCode and gatewayCode to be 0; otherwise
								// the server's message is toasted.
								if (td.peterCode == 0 && td.gatewayCode == 0) {
									STKItemArray array = ParserTelegram
											.parseSTK(
													ParserTelegram.ParserType.QUERY,
													CommonUtility
															.copyByteArray(td.content));
									Message msg = Message.obtain();
									msg.obj = array;
									msg.what = HANDLER_SET_ADAPTER;
									handler.sendMessage(msg);
									// The hide is delayed by 200 ms and queued after
									// HANDLER_SET_ADAPTER, so the overlay stays until the list
									// update posted just before it has run.
									dismissProgressBar(true);
								} else {
									ToastUtility.showMessage(activity,
											td.message);
									dismissProgressBar();
								}
							}

							@Override
							public void callbackTimeout() {
								ToastUtility
										.showMessage(
												activity,
												messageProperties
														.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								dismissProgressBar();
							}
						});

			} else {
				uuid = PublishTelegram.getInstance().send("S",
						FunctionTelegram.getInstance().getSTK(codes),
						new ICallback() {
							@Override
							public void callback(TelegramData td) {
								if (td.peterCode == 0 && td.gatewayCode == 0) {
									STKItemArray array = ParserTelegram
											.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility
															.copyByteArray(td.content));
									if (msearchType == 1) {
										array = FilterTW_Stock(array);
									}
									Message msg = Message.obtain();
									msg.obj = array;
									msg.what = HANDLER_SET_ADAPTER;
									handler.sendMessage(msg);
									dismissProgressBar(true);
								} else {
									ToastUtility.showMessage(activity,
											td.message);
									dismissProgressBar();
								}
							}

							@Override
							public void callbackTimeout() {
								ToastUtility
										.showMessage(
												activity,
												messageProperties
														.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								dismissProgressBar();
							}
						});

			}
			// A negative uuid is treated as a failed send: the error text from Utility is toasted
			// and the overlay is hidden at once.
			if (uuid >= 0) {

			} else {
				ToastUtility.showMessage(activity,
						Utility.getSendTelegramErrorMessage(activity, uuid));
				dismissProgressBar();
			}
		} else {
			// With no codes, an empty STKItemArray is posted to clear the list, and the group name
			// is toasted together with the no-data message.
			Message msg = Message.obtain();
			msg.obj = new STKItemArray();
			msg.what = HANDLER_SET_ADAPTER;
			handler.sendMessage(msg);
			dismissProgressBar(true);
			ToastUtility
					.showMessage(
							activity,
							tabCustomSecondNames[currentCustomSecondTab]
									+ messageProperties
											.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
			dismissProgressBar();
		}
	}

	private void showProgressBar() {
		handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
	}

	private void dismissProgressBar() {
		dismissProgressBar(false);
	}

	/**
	 * true hides the overlay after DISMISS_PROGRESS_BAR_DELAY (200 ms), and false hides it at
	 * once. Both go through the handler, so either one can be called from a network callback.
	 */
	private void dismissProgressBar(boolean within200delay) {
		if (within200delay) {
			handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF,DISMISS_PROGRESS_BAR_DELAY);
		} else {
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	}

	public View getView(){
		return mCustom_item;
	}

	/**
	 * Called on page selection; unlike the constructor it always queries, whatever the index.
	 */
	public void updateUI(int currentSecondTabIndex){
		this.currentCustomSecondTab = currentSecondTabIndex;
			queryCustomStock();
	}

}
