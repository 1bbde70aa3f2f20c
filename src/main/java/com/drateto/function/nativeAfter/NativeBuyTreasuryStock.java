/*
 * Fetches treasury-stock resolutions for one stock code and shows them as an expandable list, with
 * one group per resolution date and key/content rows under it. refreshData sends the request on
 * the RDX path or the standard path, and each path has its own callback that parses the reply into
 * mBuyTS or sets dataValid to false. Both callbacks and refreshData only change the views by
 * posting HANDLER_UPDATE_LAYOUT to the handler. The handler chooses between the list and the
 * no-data text, fills the adapter and expands every group. setSTKItem resets idCode, mBuyTS and
 * dataValid, so the next refresh starts from an empty, valid state.
 */
package com.drateto.function.nativeAfter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

/**
 * 法人庫藏股
 */
public class NativeBuyTreasuryStock extends NativeAfterBaseFragment {
	private static String TAG = NativeBuyTreasuryStock.class.getSimpleName();
	private static boolean DEBUG = false;

	private View rootView;
	private Adapter adapter;
	private ExpandableListView listView;
	private LinearLayout contentLayout;
	/**
	 * Stock code sent in both request forms. It is set from the arguments, the saved state or
	 * setSTKItem, and is never null after setSTKItem.
	 */
	private String idCode;
	private int txtWidth = 0;
	private String[] txtArray;
	private String[] valueArray;
	/**
	 * Parsed reply shared by the callbacks, refreshData and the handler. null means either still
	 * waiting or failed, depending on dataValid.
	 */
	private ArrayList<NativeBuyTreasuryStockObject> mBuyTS;
	private final int HANDLER_UPDATE_LAYOUT = 0;

	private String sendTelContent;

	private void sendTel() {

		// 建立法人庫藏電文字串
		String telStr = FunctionTelegram.getInstance().getSpStockAfter(
				"SpNewTreasStk", idCode);

		// 發送並回傳狀態
		int status = PublishTelegram.getInstance().send("S", telStr, queryTW);

		// A negative status means the send itself failed, so no callback will come. The error is
		// shown and the progress dialog is closed here instead.
		if (status < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(status));
			functionCallback.dismissProgressDialog();
		}
	}
	
	private void sendRDXTel() {
		String telStr = FunctionTelegram.getInstance().getRDXSpStockAfter(
				"SpNewTreasStk", idCode);
		int status = PublishTelegram.getInstance().publishD2QTelegram(telStr,
				RDXCallback);

		if (status < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(status));
			functionCallback.dismissProgressDialog();
		}
	}

	private ICallback RDXCallback = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {
			// The dialog is closed first, so it goes away on success, on failure and on a bad
			// reply alike.
			functionCallback.dismissProgressDialog();

			// Success needs a zero gateway code, a zero peter code and the result code "000". This
			// path parses telegramData.json directly.
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0
					&& "000".equals(ParserTelegram.parseResult(telegramData.json))) {
				/**
				 * 資料正確，更新畫面
				 */
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.json);

				mBuyTS = ParserTelegram.parserSpNewTreasStk(telegramData.json);
				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);

			} else {
				// On failure, mBuyTS is cleared here, as in queryTW, so the no-data text is shown.
				dataValid = false;
				mBuyTS = null;
				ToastUtility.showMessage(activity, telegramData.message);

				/**
				 * 直接更新畫面
				 */
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {

			// mBuyTS is left as it is on timeout. A list from an earlier reply stays on screen,
			// and with none the no-data text is shown.
			dataValid = false;

			ToastUtility.showMessage(activity, messageProperties
					.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			/**
			 * 直接更新畫面
			 */
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
		}

	};

	private ICallback queryTW = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {

			functionCallback.dismissProgressDialog();

			// Unlike the RDX path, this path reads the result code and the list from the raw
			// content through STKItemUtility.readString.
			String code = ParserTelegram.parseResult(STKItemUtility
					.readString(telegramData.content));

			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0
					&& code.equals("000")) {
				/**
				 * 資料正確，更新畫面
				 */
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.json);

				mBuyTS = ParserTelegram.parserSpNewTreasStk(STKItemUtility
						.readString(telegramData.content));
				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);

			} else {
				dataValid = false;
				mBuyTS = null;
				ToastUtility.showMessage(activity, telegramData.message);

				/**
				 * 直接更新畫面
				 */
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {

			dataValid = false;

			ToastUtility.showMessage(activity, messageProperties
					.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			/**
			 * 直接更新畫面
			 */
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
		}
	};

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_UPDATE_LAYOUT:

				// Null data with dataValid still true means a request is pending, for example
				// right after refreshData. The views are left untouched until a reply or a failure
				// arrives.
				if (mBuyTS == null && dataValid) {
					return true;
				}

				if (mBuyTS == null) {
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					return true;
					
				} else {
					contentLayout.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
				}
				
				// setContent also sets the text size that the row views use, so it has to run
				// before the list redraws.
				adapter.setContent(mBuyTS);

				// Expands every group from last to first. With three groups, i = 0, 1, 2 expands
				// groups 2, 1 and 0.
				for (int i = 0; i < mBuyTS.size(); i++) {
					listView.expandGroup(mBuyTS.size() - i - 1);
				}

				adapter.notifyDataSetChanged();

				return true;
			}
			// Any other message code is reported as unhandled.
			return false;
		}
	});

	/**
	 * 預設的Constructor,注意所有的Fragment都需要此Constructor
	 */
	public NativeBuyTreasuryStock() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// An empty code is used when the argument is missing.
			idCode = getArguments().getString("idCode", "");
		} else {
			idCode = savedInstanceState.getString("idCode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		txtWidth = (int) UICalculator.getWidth(activity) / 5;
		txtArray = configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
		valueArray = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");
		rootView = inflater.inflate(R.layout.native_buy_treasurystock_object,
				container, false);
		listView = (ExpandableListView) rootView
				.findViewById(R.id.adjornal_listview);
		adapter = new Adapter();
		listView.setAdapter(adapter);

		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(null);
		listView.setOnGroupExpandListener(null);
		listView.setOnChildClickListener(null);
		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.content_layout);

		noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity,16));
		return rootView;
	}

	/**
	 * Callback method to be invoked when the fragment is no longer in-use
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops queued layout updates, so that none reaches views that have been released.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("idCode", idCode);
	}

	private class ViewGroupHolder {
		TextView title;
	}

	private class ViewChildHolder {
		TextView title;
		TextView value;
	}

	private class Adapter extends BaseExpandableListAdapter {
		/**
		 * Stays null until the first setContent, and getGroupCount returns 0 until then, so no row
		 * is built before text_size is set.
		 */
		private ArrayList<NativeBuyTreasuryStockObject> value;
		private int text_size;
		private int title_width;
		private int content_width;
		private int img_width;

		private final int GROUP_TITLE_COLOR = 0xff0c8bcf;
		private final int CHILD_TEXT_COLOR = 0xffe1e1e1;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns an empty string for a group with no item list, matching the zero child count
			// for that group.
			if (value.get(groupPosition).item == null)
				return "";
			else
				return value.get(groupPosition).item.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			// Group and child ids are all 0, which hasStableIds returning false permits.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ViewChildHolder holder;

			if (convertView == null) {

				convertView = activity.getLayoutInflater().inflate(
						R.layout.native_stock_adjornal_item, parent, false);

				holder = new ViewChildHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.text_jornal_title);
				// The title takes a third of the screen width and the value the other two thirds;
				// the row is twice the text size high.
				holder.title.getLayoutParams().width = (int) UICalculator
						.getWidth(activity) / 3;
				holder.title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.value = (TextView) convertView
						.findViewById(R.id.text_jornal_value);
				holder.value.getLayoutParams().width = ((int) UICalculator
						.getWidth(activity) * 2 / 3);
				holder.value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				ImageView img_arrow = (ImageView) convertView
						.findViewById(R.id.item_arrow);
				img_arrow.setVisibility(View.GONE);
				convertView.getLayoutParams().height = text_size * 2;

				convertView.setTag(holder);

			} else {
				holder = (ViewChildHolder) convertView.getTag();
			}

			// Does not check for a null item list, because getChildrenCount returns 0 for such a
			// group, so this method is never called for it.
			holder.title.setText(value.get(groupPosition).item
					.get(childPosition).key);
			holder.value.setText(value.get(groupPosition).item
					.get(childPosition).content);

			holder.title.setTextColor(CHILD_TEXT_COLOR);
			holder.value.setTextColor(CHILD_TEXT_COLOR);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			holder.value.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

			holder.value.invalidate();
			holder.title.invalidate();

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Checks this group for a null item list, so only that group shows no children.
			if (value.get(groupPosition).item == null)
				return 0;
			else
				return value.get(groupPosition).item.size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return value.get(groupPosition).date;
		}

		@Override
		public int getGroupCount() {

			if (value == null)
				return 0;
			else
				return value.size();
		}

		@Override
		public long getGroupId(int groupPosition) {

			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			ViewGroupHolder holder;

			if (convertView == null) {

				convertView = activity.getLayoutInflater().inflate(
						R.layout.native_stock_adjornal_item, parent, false);

				holder = new ViewGroupHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.text_jornal_title);
				holder.title.getLayoutParams().width = (int) UICalculator
						.getWidth(activity);
				holder.title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				((TextView) convertView.findViewById(R.id.text_jornal_value))
						.setVisibility(View.GONE);
				((ImageView) convertView.findViewById(R.id.item_arrow))
						.setVisibility(View.GONE);
				// Group rows get a black background, and the value and arrow views are hidden, so
				// the title spans the full width.
				convertView.setBackgroundColor(0xff000000);
				convertView.setTag(holder);

			} else {
				holder = (ViewGroupHolder) convertView.getTag();
			}

			convertView.setId(groupPosition);
			// The header is a fixed label followed by two spaces and the group's date string from
			// getGroup.
			holder.title.setText("決議日期" + "  "
					+ (String) getGroup(groupPosition));
			holder.title.getLayoutParams().height = text_size * 2;
			holder.title.setTextColor(GROUP_TITLE_COLOR);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			holder.title.invalidate();

			// The empty listener makes the row take the tap itself, so the list does not collapse
			// the group it expanded.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			return convertView;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

		public void setContent(ArrayList<NativeBuyTreasuryStockObject> content) {

			value = content;

			// Sizes come from the screen: text 14 scaled by UICalculator.getRatioWidth, and the
			// widths split one third to two thirds.
			text_size = (int) UICalculator.getRatioWidth(activity, 14);
			title_width = (int) UICalculator.getWidth(activity) * 1 / 3;
			content_width = (int) UICalculator.getWidth(activity) * 2 / 3;
		}
	}

	/**
	 * 動態更新內容，需更新時呼叫
	 */
	@Override
	public void refreshData() {
		super.refreshData();
		// Picks the RDX request path when CommonInfo reports RDX, otherwise the standard path; the
		// reply arrives later in RDXCallback or queryTW.
		if(CommonInfo.isRDX()){
			sendRDXTel();
		} else {
			sendTel();
		}
		// Puts any earlier data back into the adapter at once; the posted update then shows it, or
		// waits if mBuyTS is null and dataValid is true.
		if (mBuyTS != null) {
			adapter.setContent(mBuyTS);
		}
		handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
	}

	@Override
	public void setSTKItem(STKItem item) {
		super.setSTKItem(item);

		if (DEBUG)
			Log.d(TAG, "setSTKItem");

		String s = item.code;

		// A null code becomes an empty string, so idCode is never null when the request string is
		// built.
		if (s != null) {
			idCode = s;
		} else {
			idCode = "";
		}
		// Resets to the pending state, so the next update keeps the views until this stock's reply
		// arrives.
		dataValid = true;
		mBuyTS = null;
	}
}
