/*
 * Fetches a list of daily rows for one stock, with columns a to e under each root.item entry, and
 * shows them as a five-column list with an optional line chart above it. onResume (when seeMore is
 * set) or refreshData checks that the stock supports the feature and sends one of two requests,
 * chosen by CommonInfo.isRDX(). The matching callback parses the reply into jsonData and item,
 * then posts HANDLER_UPDATE_LAYOUT to handler, which fills the adapter, switches between content
 * and the no-data text, and draws the chart. The chart and the list share select_line: touching
 * the chart sets it and scrolls the list, and clicking a row sets it and re-highlights the chart.
 * Whether the chart is shown is kept in a boolean preference keyed TAG + "isShowChart".
 */
package com.drateto.function.nativeAfter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.nativeafter.NativeAfterSpNewMDealerView;
import com.drateto.widget.utility.DrawTextUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewMDealer extends NativeAfterBaseFragment {

	/**
	 * Besides tagging logs, this is the prefix of the preference key that stores whether the chart
	 * is shown.
	 */
	private static String TAG = NativeSpNewMDealer.class.getSimpleName();
	/**
	 * Gates the raw-reply and touch logging.
	 */
	private static boolean DEBUG = false;

	public NativeSpNewMDealer(){
	}

	protected Adapter adapter;
	protected ListView listView;
	private View viewNotSupport;

	protected LinearLayout tabLayout;
	protected LinearLayout chartLayout;
	private LinearLayout chartViewLayout;
	private LinearLayout listviewTitle;
	private LinearLayout contentLayout;

	private TextView chartTitle;
	private TextView firstTitle;
	protected TextView secondTitle;
	protected TextView thirdTitle;
	protected TextView fourthTitle;

	private ImageView icon;

	protected View rootView;

	private NativeAfterSpNewMDealerView lineChart;

	private JSONObject jsonData;
	private JSONArray item;

	/**
	 * Entry i colours header column i + 1 (first to fourth title); the date header has its own
	 * fixed grey.
	 */
	final int[] titleColors = new int[]{0xFF777E81, 0xFF0C8BCF, 0xFFFFAF00, 0xFFFFAF00};
	/**
	 * Passed with secondaryLineColors to the chart's setData, one colour per line.
	 */
	final int[] primaryLineColors = new int[]{0xFF0C8BCF}; 
	final int[] secondaryLineColors = new int[]{0xFFFFAF00}; 

	private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
	private final int ITEM_TEXT_SELECT_COLOR = 0xFFE1E1E1;

	/**
	 * Loaded from the preference in onCreate, flipped by the icon click, and read by
	 * HANDLER_UPDATE_LAYOUT to show or hide chartLayout.
	 */
	protected boolean showChart = true;
	private boolean isShowChartDefault = true;

	protected String stkId;

	/**
	 * One fifth of the screen width, one share per list column; for example 1080 px gives 216.
	 */
	private int txtWidth = 0;
	/**
	 * Never reassigned in this class, so it stays 0; only mode 0 fills the row cells and draws the
	 * chart, and it also picks the row of titles.
	 */
	private int showMode = 0;
	/**
	 * Index of the highlighted row, or -1 for none; written by chart touches and row clicks and
	 * read by the adapter and the chart.
	 */
	private int select_line = -1;

	protected String[][] titles;

	/**
	 * Message codes for handler: rebuild everything from a reply, re-highlight the chart only, or
	 * re-render and scroll the list and then re-highlight the chart.
	 */
	private final int HANDLER_UPDATE_LAYOUT = 0;
	private final int HANDLER_REFRESH_CHART = 1;
	private final int HANDLER_REFRESH_LISTVIEW = 2;

	/**
	 * A selection is forwarded to the chart only while select_line is below this; for example
	 * select_line 20 sends -1 instead.
	 */
	protected int visibleItemCount = 15;

	/**
	 * A negative publish result means the request was not sent, so the progress dialog is closed
	 * here because no callback will arrive to close it.
	 */
	private void sendRDXTel() {
		String msg = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewMDealer", stkId);
		int result = PublishTelegram.getInstance().publishD2QTelegram(msg, RDXCallback);
		if (result < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(result));
			progressHelper.dismissProgressDialog();
		}
	}

	/**
	 * 發電文
	 */
	private void sendTel() {
		// Unlike the RDX path, a failed send only shows a toast; no progress dialog is dismissed.
		String msg = FunctionTelegram.getInstance().getSpStockAfter("SpNewMDealer", stkId);
		int result = PublishTelegram.getInstance().send("S", msg, queryTW);
		if (result < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(result));
		}
	}

	private ICallback RDXCallback = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {

			// Closed first, so it is dismissed on both the success and the failure branch.
			progressHelper.dismissProgressDialog();

			// RDX replies count as successful only when the rc field parsed from the raw JSON
			// text equals "000". On failure,
			// jsonData and item keep their earlier values, but the message carries no obj, so the
			// handler shows the no-data text.
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json))) {
				if (DEBUG) {
					Log.d(TAG, "telegramData.content=" + telegramData.json);
				}

				// If parsing fails at any step, jsonData becomes null and the handler shows the
				// no-data text; item may still hold the previous reply's array.
				try {
					jsonData = new JSONObject(telegramData.json);
					item = jsonData.getJSONObject("root").getJSONArray("item");
				} catch (JSONException e) {
					e.printStackTrace();
					jsonData = null;
				}

				Message message = handler.obtainMessage();
				message.what = HANDLER_UPDATE_LAYOUT;
				message.obj = jsonData;
				handler.sendMessage(message);
			} else {
				ToastUtility.showMessage(activity, telegramData.message);

				Message message = handler.obtainMessage();
				message.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(message);
			}
		}

		@Override
		public void callbackTimeout() {
			// A timeout posts a message without obj, which the handler treats as no data.
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message message = handler.obtainMessage();
			message.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(message);
		}
	};

	/**
	 * Handles replies to sendTel; the reply body is read from the raw content bytes through
	 * STKItemUtility.readString rather than from the json field.
	 */
	private ICallback queryTW = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {
			String rc = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && rc.equals("000")) {
				if (DEBUG) {
					Log.d(TAG, "telegramData.content=" + telegramData.json);
				}

				try {
					jsonData = new JSONObject(STKItemUtility.readString(telegramData.content));
					item = jsonData.getJSONObject("root").getJSONArray("item");
				} catch (JSONException e) {
					e.printStackTrace();
					jsonData = null;
				}

				Message message = handler.obtainMessage();
				message.what = HANDLER_UPDATE_LAYOUT;
				message.obj = jsonData;
				handler.sendMessage(message);
			} else {
				// Unlike the RDX callback, a failed reply also clears the stored data, so later
				// chart refreshes stop at the item null check.
				jsonData = null;
				item = null;
				ToastUtility.showMessage(activity, telegramData.message);

				Message message = handler.obtainMessage();
				message.what = HANDLER_UPDATE_LAYOUT;
				message.obj = jsonData;
				handler.sendMessage(message);
			}
		}

		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message message = handler.obtainMessage();
			message.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(message);
		}
	};

	/**
	 * Built without an explicit Looper, so messages run on the thread that constructed the
	 * fragment; callbacks post here instead of touching views directly.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {

			// Shadows the field so that this case works only from the message's payload.
			JSONObject jsonData = null;

			switch (message.what) {
			case HANDLER_UPDATE_LAYOUT: {
				jsonData = (JSONObject) message.obj;

				// A null payload leaves the adapter's previous rows in place; they are hidden
				// below because contentLayout is set to GONE.
				if (jsonData != null) {
					adapter.setContent(jsonData, showMode);
				}

				try {
					// Checks rc inside the parsed root again; a missing root.rc throws
					// JSONException and ends in the same no-data state.
					if (jsonData == null || !jsonData.has("root")||!(jsonData.getJSONObject("root").getString("rc").equals("000"))) {
						contentLayout.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
						return true;
					} else {
						contentLayout.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					return true;
				}

				if (showChart) {
					chartLayout.setVisibility(View.VISIBLE);
					chartLayout.invalidate();

					if (showMode == 0) {
						lineChart.setData(jsonData, primaryLineColors, secondaryLineColors);
						lineChart.setVisibility(View.VISIBLE);
						// item is checked as well as select_line, and -1 also passes the bound, so
						// "no selection" reaches the chart as -1 either way.
						if (item != null && select_line < visibleItemCount) {
							lineChart.setSelectBarItem(select_line);
						} else {
							lineChart.setSelectBarItem(-1);
						}
						lineChart.invalidate();
					}
				} else {
					chartLayout.setVisibility(View.GONE);
				}

				// The adapter's mode is synced and the list redrawn whether or not the chart is
				// shown.
				adapter.setShowMode(showMode);
				adapter.notifyDataSetInvalidated();
				return true;
			}
			case HANDLER_REFRESH_CHART: {
				// Nothing to highlight before a successful reply, or after a failed sendTel reply
				// or setSTKItem has cleared item.
				if (item == null) {
					return true;
				}

				if (showMode == 0) {
					if (item != null && select_line < visibleItemCount) {
						lineChart.setSelectBarItem(select_line);
					} else {
						lineChart.setSelectBarItem(-1);
					}
					lineChart.invalidate();
				}
				return true;
			}
			case HANDLER_REFRESH_LISTVIEW:
				adapter.setShowMode(showMode);
				adapter.notifyDataSetInvalidated();

				// Scrolls the touched row into view after the redraw so that the new highlight is
				// visible.
				listView.setSelection(select_line);
				listView.invalidate();

				// Chains a chart re-highlight. This case returns false, so Handler's own
				// handleMessage also runs; the other cases return true.
				handler.sendEmptyMessage(HANDLER_REFRESH_CHART);
				break;
			}

			return false;
		}
	});

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 1001 re-reads the stored chart preference and rebuilds the layout from the data
		// already held, without sending a new request.
		case 1001:
			showChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
			if (showChart) {
				icon.setImageResource(R.drawable.b_btn_swchart_small_n);
			} else {
				icon.setImageResource(R.drawable.b_btn_swlist_small_n);
			}
			Message message = handler.obtainMessage();
			message.what = HANDLER_UPDATE_LAYOUT;
			message.obj = jsonData;
			handler.sendMessage(message);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the stock comes from the arguments; after recreation it comes from the
		// keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			stkId = getArguments().getString("stkID", "");
			stockItem = getArguments().getParcelable("stkItem");
		} else {
			stkId = savedInstanceState.getString("stkID");
			stockItem = savedInstanceState.getParcelable("stkItem");
		}

		showChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		// Integer share of the width, e.g. 1080 / 5 = 216.
		txtWidth = (int) UICalculator.getWidth(activity) / 5;

		rootView = inflater.inflate(R.layout.native_sp_new_m_dealer_layout, container, false);

		rootView.setBackgroundColor(0xFF111416);

		// Width left after one 30-ratio unit and 10 px, split in four; e.g. 1080 wide with a ratio
		// of 45 gives (1080 - 45 - 10) / 4 = 256.
		final int W5 = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 30) - 10) / 4;

		tabLayout = (LinearLayout) rootView.findViewById(R.id.tab_layout);
		tabLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

		chartTitle = (TextView) rootView.findViewById(R.id.chart_title);
		chartTitle.setText("10日累計");

		RelativeLayout icon_background = (RelativeLayout) rootView.findViewById(R.id.icon_background);
		icon_background.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
		icon_background.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		icon_background.setBackgroundColor(0xFF2C3235);
		icon = (ImageView) rootView.findViewById(R.id.icon_diagram_list_switch);
		icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
		icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 12);
			if (showChart) {
				icon.setImageResource(R.drawable.b_btn_swchart_small_n);
			} else {
				icon.setImageResource(R.drawable.b_btn_swlist_small_n);
			}
			// Toggling persists the new state before asking the parent stock-detail fragment to
			// refresh its neighbours, so they read the updated preference.
			icon_background.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showChart = !showChart;
					putBooleanPref(TAG + "isShowChart", showChart);

					BaseFragment parentFragment = (BaseFragment) getParentFragment();
					if (parentFragment != null && parentFragment instanceof NewStockDetail_NativeStockInfo_V2) {
						((NewStockDetail_NativeStockInfo_V2) parentFragment).refreshAdjacentFragments();
					}

					// The icon swap and layout rebuild reuse the current jsonData; a null value
					// makes the handler show the no-data text.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (showChart) {
								icon.setImageResource(R.drawable.b_btn_swchart_small_n);
							} else {
								icon.setImageResource(R.drawable.b_btn_swlist_small_n);
							}

							Message message = handler.obtainMessage();
							message.what = HANDLER_UPDATE_LAYOUT;
							message.obj = jsonData;
							handler.sendMessage(message);
						}
					});
				}
			});

			chartLayout = (LinearLayout) rootView.findViewById(R.id.chart_layout);

			chartViewLayout = (LinearLayout) rootView.findViewById(R.id.chart_view_layout);
			// A third of the screen height minus two 14-ratio units; e.g. a height of 1920 with a
			// ratio of 21 gives 640 - 42 = 598.
			chartViewLayout.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 3 - ((int) UICalculator.getRatioWidth(activity, 14) * 2);

			lineChart = new NativeAfterSpNewMDealerView(activity);
			lineChart.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {

					if (DEBUG) {
						Log.d(TAG, "layout onTouch");
					}

					// checkSelectBarItem returns -1 when the touch hits no bar, and the previous
					// selection is then kept.
					int temp = lineChart.checkSelectBarItem(event);
					if (temp != -1) {
						select_line = temp;
					}
					// Posted for every touch event, including moves, and the event is still handed
					// to the chart's own onTouchEvent.
					handler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);

					return lineChart.onTouchEvent(event);
				}
			});
			chartViewLayout.addView(lineChart);

			if (showChart) {
				chartLayout.setVisibility(LinearLayout.VISIBLE);
			} else {
				chartLayout.setVisibility(LinearLayout.GONE);
			}

			// One row of five headings, filled by setListviewTitle and indexed by showMode.
			titles = new String[1][5];

			setListviewTitle();

			listviewTitle = (LinearLayout) rootView.findViewById(R.id.list_view_title);
			listviewTitle.setBackgroundColor(0xFF090A0B);

			TextView date = (TextView) listviewTitle.findViewById(R.id.date_title);
			date.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
			date.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			date.setTextColor(0xFF777E81);
			date.setText(titles[showMode][0]);

			firstTitle = (TextView) listviewTitle.findViewById(R.id.first_title);
			firstTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
			firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			firstTitle.setTextColor(titleColors[0]);
			firstTitle.setText(titles[showMode][1]);

			secondTitle = (TextView) listviewTitle.findViewById(R.id.second_title);
			secondTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
			secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			secondTitle.setTextColor(titleColors[1]);
			secondTitle.setText(titles[showMode][2]);

			thirdTitle = (TextView) listviewTitle.findViewById(R.id.third_title);
			thirdTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
			thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			thirdTitle.setTextColor(titleColors[2]);
			thirdTitle.setText(titles[showMode][3]);

			fourthTitle = (TextView) listviewTitle.findViewById(R.id.fourth_title);
			fourthTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
			fourthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			fourthTitle.setTextColor(titleColors[3]);
			fourthTitle.setText(titles[showMode][4]);

		listView = (ListView) rootView.findViewById(R.id.basedata_listview);
		adapter = new Adapter();
		// jsonData is a fragment field, so a reply received before this view was recreated
		// repopulates the new adapter.
		if (jsonData != null) {
			adapter.setContent(jsonData, showMode);
		}
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);

		contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);

		noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

		viewNotSupport = rootView.findViewById(R.id.view_not_support);
		viewNotSupport.setBackgroundColor(Color.BLACK);
		((TextView) viewNotSupport.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		((TextView) viewNotSupport.findViewById(R.id.text)).setText(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops queued messages so that a late reply or touch cannot update views of the destroyed
		// layout.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests are sent on resume only when the inherited seeMore flag is set; otherwise data
		// comes only through refreshData.
		if(seeMore){
		if (CommonInfo.isRDX()) {
			// Both the support check and the non-warrant check must pass; otherwise viewNotSupport
			// replaces the content and nothing is sent.
			if (Utility.checkSupport(activity, stockItem, "100054") && !MarketType.isWarrantItem(activity, stockItem.type)) {
				contentLayout.setVisibility(View.VISIBLE);
				viewNotSupport.setVisibility(View.GONE);
				sendRDXTel();
			} else {
				contentLayout.setVisibility(View.GONE);
				viewNotSupport.setVisibility(View.VISIBLE);
			}
		} else {
			if (Utility.checkSupport(activity, stockItem, "100054") && !MarketType.isWarrantItem(activity, stockItem.type)) {
				contentLayout.setVisibility(View.VISIBLE);
				viewNotSupport.setVisibility(View.GONE);
				sendTel();
			} else {
				contentLayout.setVisibility(View.GONE);
				viewNotSupport.setVisibility(View.VISIBLE);
			}
		}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("stkID", stkId);
		outState.putParcelable("stkItem", stockItem);
	}

	@Override
	public void refreshData() {
		// Same checks and routing as onResume, but without the seeMore condition.
		super.refreshData();
		if (CommonInfo.isRDX()) {
			if (Utility.checkSupport(activity, stockItem, "100054") && !MarketType.isWarrantItem(activity, stockItem.type)) {
				contentLayout.setVisibility(View.VISIBLE);
				viewNotSupport.setVisibility(View.GONE);
				sendRDXTel();
			} else {
				contentLayout.setVisibility(View.GONE);
				viewNotSupport.setVisibility(View.VISIBLE);
			}
		} else {
			if (Utility.checkSupport(activity, stockItem, "100054") && !MarketType.isWarrantItem(activity, stockItem.type)) {
				contentLayout.setVisibility(View.VISIBLE);
				viewNotSupport.setVisibility(View.GONE);
				sendTel();
			} else {
				contentLayout.setVisibility(View.GONE);
				viewNotSupport.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setListviewTitle(){
		// The localized R.string.Circle text prefixes the third and fourth headings.
		String lang = activity.getResources().getString(R.string.Circle);
		titles[0] = new String[] { "日期", "主力增減", lang+"10日累計", lang+"收盤價" , "股價幅度" };

	}

	@Override
	public void setSTKItem(STKItem stkItem)
	{
		// Needs onCreateView to have run, because adapter is dereferenced below.
		super.setSTKItem(stkItem);
		if (DEBUG)
		{
			Log.d(TAG, "setSTKItem");
		}
		// A stock without a code gets an empty id, which the next request then carries.
		if (stkItem.code != null) {
			this.stkId = stkItem.code;
		} else {
			this.stkId = "";
		}
		jsonData = null;
		item = null;
		// setContent(null) leaves the adapter's items untouched, so they are cleared explicitly to
		// make getCount return 0; no new request is sent here.
		adapter.setContent(null, showMode);
		adapter.items = null;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Renders root.item rows: a is the date, b and c are coloured by sign, d is plain, and e is
	 * coloured by sign after removing the percent sign.
	 */
	public class Adapter extends BaseAdapter {

		private final int textColor = 0xFFE1E1E1;
		private final int BGColor = 0xFF111416;
		private final int SelColor = 0xFF283337;

		private JSONObject jsonData;
		protected JSONArray items;

		private int text_size;

		private int showMode = 0;

		public Adapter() {
		}

		@Override
		public int getCount() {

			// Zero until setContent has parsed a reply, and again after setSTKItem clears the
			// rows.
			if (items != null) {
				return items.length();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			ViewHolder holder = null;

			// Views are inflated once and reused through the ViewHolder tag; the text size comes
			// from setContent, so it should run before the first row is drawn.
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = activity.getLayoutInflater().inflate(R.layout.sp_native_common_listview_five_item, parent, false);

				holder.dateView = (TextView) contentView.findViewById(R.id.item_date);
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				holder.dateView.setTextColor(textColor);

				holder.itemOneView = (TextView) contentView.findViewById(R.id.item_one);
				holder.itemOneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				holder.itemOneView.setTextColor(textColor);

				holder.itemTwoView = (TextView) contentView.findViewById(R.id.item_two);
				holder.itemTwoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				holder.itemTwoView.setTextColor(textColor);

				holder.itemThreeView = (TextView) contentView.findViewById(R.id.item_three);
				holder.itemThreeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				holder.itemThreeView.setTextColor(textColor);

				holder.itemFourView = (TextView) contentView.findViewById(R.id.item_four);
				holder.itemFourView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				holder.itemFourView.setTextColor(textColor);

				contentView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
				holder.position = position;
			}

			// Reused views carry the previous row's background, so the colour is set on every
			// call, not only on creation.
			if( select_line != -1 && position == select_line ){
				contentView.setBackgroundColor(SelColor);
			}else{
				contentView.setBackgroundColor(BGColor);
			}

			try {
				if (showMode == 0) {
					holder.itemThreeView.setVisibility(View.VISIBLE);
					// Each cell gets a fifth of the screen width less 10 px, e.g. 1080 / 5 - 10 =
					// 206.
					int w = (int) UICalculator.getWidth(activity) / 5 - 10;
					UICalculator.setAutoText(holder.dateView, items.getJSONObject(position).optString("a"), w, text_size);
					// Commas are removed so that the value can be compared with "0" to choose the
					// gain or loss colour.
					UICalculator.setAutoText(holder.itemOneView, items.getJSONObject(position).optString("b"), w, text_size, DrawTextUtility.getFinanceColor("0", items.getJSONObject(position).optString("b").replace(",", "")));
					UICalculator.setAutoText(holder.itemTwoView, items.getJSONObject(position).optString("c"), w, text_size, DrawTextUtility.getFinanceColor("0", items.getJSONObject(position).optString("c").replace(",", "")));
					UICalculator.setAutoText(holder.itemThreeView, items.getJSONObject(position).optString("d"), w, text_size);
					UICalculator.setAutoText(holder.itemFourView, items.getJSONObject(position).optString("e"), w, text_size,
							DrawTextUtility.getFinanceColor("0", items.getJSONObject(position).optString("e").replace("%", "")));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// A click sets select_line, re-highlights the chart, and notifies the list so that
			// every visible row repaints its background.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder holderTemp = (ViewHolder) v.getTag();
					select_line = position;
					handler.sendEmptyMessage(HANDLER_REFRESH_CHART);
					adapter.notifyDataSetChanged();
				}
			});

			return contentView;
		}

		/**
		 * A null object keeps the current items; a reply without root.item sets items to null; the
		 * text size is recomputed in either case.
		 */
		public void setContent(JSONObject jsonData, int showMode) {
			this.jsonData = jsonData;
			this.showMode = showMode;

			if (jsonData != null) {
				try {
					items = jsonData.getJSONObject("root").getJSONArray("item");
				} catch (JSONException e) {
					items = null;
				}
			}

			text_size = (int) UICalculator.getRatioWidth(activity, 14);
		}

		/**
		 * Changes only the mode; the caller must notify the list to redraw.
		 */
		public void setShowMode(int mode) {
			showMode = mode;
		}
	}

	/**
	 * Caches the five cell views of one inflated row so getView can skip repeated findViewById
	 * calls.
	 */
	private class ViewHolder {
		int position;
		TextView dateView;
		TextView itemOneView;
		TextView itemTwoView;
		TextView itemThreeView;

		TextView itemFourView;
	}


}
