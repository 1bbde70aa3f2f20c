/*
 * Shows one stock's list of price levels, each with a descriptive text, under a date header.
 * refreshData sends a request for idCode by one of two transports, chosen by CommonInfo.isRDX().
 * The matching callback parses the reply into mSupportPress and posts HANDLER_UPDATE_LAYOUT. The
 * handler hands mSupportPress to the adapter and switches between the list and the no-data text.
 * setSTKItem changes idCode and empties the list, and idCode survives recreation through the
 * saved-state bundle.
 */
package com.drateto.function.nativeAfter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSupportPress;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

public class NativeSupportPressure extends NativeAfterBaseFragment {

	private static String TAG = NativeSupportPressure.class.getSimpleName();
	private static boolean DEBUG = false;

	private View layout_2;
	private LinearLayout contentLayout;
	private ListView listView;
	private Adapter adapter;

	private String idCode;
	private String idName;
	private String itemCode;
	private String itemName;
	private String SendTelContent;

	private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3c622;
	private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;

	/**
	 * Set in onCreateView to one fifth of the screen width, e.g. 1080 px gives 216.
	 */
	private int txtWidth = 0;

	/**
	 * Latest parsed result, written by the callbacks and read by the handler and onCreateView;
	 * null means there is nothing to show.
	 */
	private NativeSupportPress mSupportPress;

	private final int HANDLER_UPDATE_LAYOUT = 0x0000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A first creation reads the code from the arguments, defaulting to ""; a recreation reads
		// the value written by onSaveInstanceState.
		if (savedInstanceState == null) {
			idCode = getArguments().getString("stkID", "");
		} else {
			idCode = savedInstanceState.getString("stkID");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

		txtWidth = (int) UICalculator.getWidth(activity) / 5;
		layout_2 = inflater.inflate(R.layout.native_support_pressure,
				container, false);

		// Header text size is a pixel value scaled by UICalculator from a base of 12, applied with
		// COMPLEX_UNIT_PX.
		int size = (int) UICalculator.getRatioWidth(activity, 12);
		TextView textDate = (TextView) layout_2.findViewById(R.id.text_date);
		textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textDate.setTextColor(ITEM_TEXT_SELECT_COLOR);

		LinearLayout tabBGLayout = (LinearLayout) layout_2
				.findViewById(R.id.tab_layout);
		tabBGLayout.setBackgroundColor(0xff090a0b);

		TextView textPrice = (TextView) layout_2.findViewById(R.id.text_price);
		TextView textDescribe = (TextView) layout_2
				.findViewById(R.id.text_describe);

		textPrice.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		textPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textPrice.setText("關卡價位");

		textDescribe.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		textDescribe.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textDescribe.setText("指標");

		listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
		adapter = new Adapter();
		// If a result arrived before this view was recreated, it is shown at once instead of
		// waiting for the next refresh.
		if (mSupportPress != null)
			adapter.setContent(mSupportPress);
		listView.setAdapter(adapter);

		contentLayout = (LinearLayout) layout_2
				.findViewById(R.id.content_layout);
		noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UICalculator.getRatioWidth(activity, 16));
		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending update messages so the handler does not touch views of a destroyed layout.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("stkID", idCode);
	}

	@Override
	public void refreshData() {
		super.refreshData();

		// Both transports request "SpNewStkRef" for idCode but reply through different callbacks.
		if (CommonInfo.isRDX())
			sendRDXTel();
		else
			sendTel();
	}

	private class Adapter extends BaseAdapter {

		NativeSupportPress value;
		int text_size, colume_heigh;

		@Override
		public int getCount() {

			// Covers a missing result, a missing item list and an empty list alike, so getView is
			// only reached when value.item has rows.
			if (value == null || value.item == null || value.item.size() == 0) {
				return 0;
			} else {
				return value.item.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(
						R.layout.stockbasedata_item, parent, false);
				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView
						.getLayoutParams();
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				// Title column width is six times the row text size, e.g. a text size of 20 px
				// gives 120 px.
				holder.title.getLayoutParams().width = text_size * 6;
				holder.content = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.content.setSingleLine(false);// 多行文字顯示
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Colours are reset on every bind because a recycled row may still carry the deal
			// colour from an earlier position.
			holder.content.setTextColor(ITEM_TEXT_SELECT_COLOR);
			holder.title.setTextColor(ITEM_TEXT_SELECT_COLOR);

			holder.title.setText(value.item.get(position).value);
			holder.content.setText(value.item.get(position).describe);
			holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

			// Rows flagged isDeal override both texts with the blue colour.
			if (value.item.get(position).isDeal) {
				holder.content.setTextColor(0xff0c8bcf);
				holder.title.setTextColor(0xff0c8bcf);
			}

			return convertView;
		}

		/**
		 * text_size starts at 0, so rows are sized correctly only after this has been called.
		 */
		public void setContent(NativeSupportPress value) {
			this.value = value;
			this.text_size = (int) UICalculator.getRatioWidth(activity, 14);
			this.colume_heigh = (int) UICalculator.getRatioWidth(activity, 32);
		}
	}

	private class ViewHolder {
		TextView title;
		TextView content;
	}

	private void sendRDXTel() {
		int RDXTelID = 0;

		SendTelContent = FunctionTelegram.getInstance().getRDXSpStockAfter(
				"SpNewStkRef", idCode);

		RDXTelID = PublishTelegram.getInstance().publishD2QTelegram(
				SendTelContent, RDXCallback);

		// A negative id means the request was not published; the progress dialog is closed here
		// and the error text for that id is shown.
		if (RDXTelID < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(RDXTelID));
			host.dismissProgressDialog();
		}
	}

	private ICallback RDXCallback = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {

			// The dialog is closed first so it goes away whatever the outcome.
			host.dismissProgressDialog();

			// The RDX reply counts as success only when the result code parsed from it is "000".
			// This path does not clear mSupportPress on failure, so
			// the previous result is kept and redrawn.
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0
					&& "000".equals(ParserTelegram.parseResult(telegramData.json))) {

				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.json);

				mSupportPress = ParserTelegram
						.parserSpNewStkRef(telegramData.json);
				// The adapter is given the result in the handler, on its thread, together with
				// notifyDataSetChanged.

				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			} else {
				// On failure the server's message is shown, and an update is still posted so the
				// view is redrawn.
				ToastUtility.showMessage(activity, telegramData.message);
				Message message = handler.obtainMessage();
				message.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(message);
			}
		}

		@Override
		public void callbackTimeout() {
			// A timeout leaves mSupportPress unchanged and redraws the view with it.
			ToastUtility.showMessage(activity, messageProperties
					.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message message = handler.obtainMessage();
			message.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(message);
		}
	};

	/**
	 * Non-RDX path: the request is sent with type "S" and answered through queryTW.
	 */
	private void sendTel() {
		int TelID = 0;

		SendTelContent = FunctionTelegram.getInstance().getSpStockAfter(
				"SpNewStkRef", idCode);

		TelID = PublishTelegram.getInstance().send("S", SendTelContent,
				queryTW);

		if (TelID < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(TelID));
			host.dismissProgressDialog();
		}
	}

	private ICallback queryTW = new ICallback() {

		@SuppressWarnings("deprecation")
		@Override
		public void callback(TelegramData telegramData) {

			host.dismissProgressDialog();
			// This reply carries its payload in content rather than json; it is decoded once to
			// check the result code and again for parsing.
			String result = ParserTelegram.parseResult(STKItemUtility
					.readString(telegramData.content));
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0
					&& result.equals("000")) {

				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.json);

				mSupportPress = ParserTelegram
						.parserSpNewStkRef(STKItemUtility
								.readString(telegramData.content));

				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			} else {
				// Unlike the RDX path, a failure clears the result, so the handler shows the
				// no-data text.
				mSupportPress = null;
				ToastUtility.showMessage(activity, telegramData.message);
				Message message = handler.obtainMessage();
				message.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(message);
			}
		}

		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(activity, messageProperties
					.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message message = handler.obtainMessage();
			message.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(message);
		}
	};

	@Override
	public void setSTKItem(STKItem stkItem) {
		super.setSTKItem(stkItem);

		if (DEBUG)
			Log.d(TAG, "setSTKItem");

		// 刪除上一筆的資料
		if (stkItem.code != null) {
			// A null code becomes "", so later requests are built with an empty code.
			idCode = stkItem.code;
		} else {
			idCode = "";
		}

		// The old stock's rows are cleared at once, before any new request is answered.
		mSupportPress = null;
		adapter.setContent(mSupportPress);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The handler is bound to the looper of the thread that constructs the fragment, and all view
	 * updates after a reply pass through it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_UPDATE_LAYOUT:
				adapter.setContent(mSupportPress);
				// Only a null result or a null item list counts as no data; a result with an empty
				// list shows the content area with its date and no rows.
				if (mSupportPress == null || mSupportPress.item == null) {
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				} else {
					contentLayout.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);

					// The date header is filled only when there is data, so it keeps its last text
					// while the no-data view is shown.
					TextView test = (TextView) layout_2
							.findViewById(R.id.text_date);
					test.setText(mSupportPress.date);

					adapter.notifyDataSetChanged();
				}
				return true;
			default:
				// Other message codes are not handled here.
				return false;
			}
		}
	});
}
