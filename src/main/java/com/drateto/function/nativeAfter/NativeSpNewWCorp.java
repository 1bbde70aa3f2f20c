/*
 * Shows a table of per-stock rows, each with a date and four signed amounts, inside a parent
 * fragment. On resume (only when seeMore is set) or on refreshData, one of two request paths sends
 * a query for idCode. CommonInfo.isRDX() picks the path, and on that path Utility.checkSupport can
 * instead show a not-supported panel. Either callback stores the parsed reply in wPriceJsonData
 * and posts HANDLER_UPDATE_LAYOUT. The handler, running on the main thread, then shows either the
 * list, fed through SpNewWPriceAdapter, or the no-data text. idCode comes from the arguments, the
 * saved state or setSTKItem, and is what every query sends.
 */
package com.drateto.function.nativeAfter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewWCorp extends NativeAfterBaseFragment
{

	private static String TAG = NativeSpNewWCorp.class.getSimpleName();
	private static boolean DEBUG = false;
	/**
	 * Read from the arguments in onCreateView and passed on unchanged in the footer's event
	 * bundle.
	 */
	private String fun_id;
	
	/**
	 * Last parsed reply, shared by both callbacks, the handler and onCreateView; null means no
	 * usable data, and the handler then shows the no-data text.
	 */
	private JSONObject wPriceJsonData;
	private String idCode;
	private View layout_2;
	private LinearLayout listviewTitle;
	private ListView listView;
	private SpNewWPriceAdapter adapter;
	private TextView titleView;
	private LinearLayout contentLayout;
	private View viewNotSupport;

	private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3aeb2;
	private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
	private final int ITEM_COLOR = 0xff777e81;
	private int selectPosition = -1;
	private boolean isShowChart = true;
	private final int HANDLER_UPDATE_LAYOUT = 0;

	/**
	 * Handles taps on the "see more" footer, which exists only when newStockDetail is set. It
	 * first reports RESULT_CANCELED with request code 1002 to the grandparent fragment. It then
	 * asks the host to open the NewStockDetail_NativeSpCorp function for the same stock, with
	 * isSeeMore and back set to true.
	 */
	private OnClickListener footer_OnclickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			getParentFragment().getParentFragment().onActivityResult(1002, Activity.RESULT_CANCELED, null);

			Bundle eventB = new Bundle();
			eventB.putString("FunctionEvent", "NewStockDetail_NativeSpCorp");
			eventB.putString("FunctionType", "EventManager");

			Bundle bundle = new Bundle();
			bundle.putString("stkID", idCode);
			bundle.putParcelable("stkItem", stockItem);
			bundle.putBoolean("isSeeMore", true);
			bundle.putBoolean("NewStockDetail", false);
			bundle.putBoolean("back", true);
			bundle.putString("fun_id", fun_id);

			eventB.putBundle("Config", bundle);
			host.doFunctionEvent(eventB);
		}
	};

	/**
	 * Callback for the RDX path, which parses the reply from telegramData.json.
	 */
	private ICallback RDXCallback = new ICallback()
	{
		@Override
		public void callback(TelegramData telegramData)
		{
			host.dismissProgressDialog();
			final String tmp = ParserTelegram.parseResult(telegramData.json);
			// Data is stored only when the gateway code and the other status code are both 0 and
			// the parsed result is "000". A reply that is not valid JSON leaves wPriceJsonData
			// null, so the handler shows no data.
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && tmp.equals("000"))
			{
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.json);
				try
				{
					wPriceJsonData = new JSONObject(telegramData.json);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					wPriceJsonData = null;
				}
				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			}
			else
			{
				// Here wPriceJsonData is left as it is, so the layout update below redraws from
				// whatever the field currently holds.
				ToastUtility.showMessage(activity, telegramData.message);

				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout()
		{
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Sends the RDX query for idCode with RDXCallback as its callback. A negative id is the
	 * failure case: the error text comes from getErrorMessage and the progress dialog is dismissed
	 * here.
	 */
	private void sendRDXTel()
	{
		String queryTel = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewWCorp", idCode);
		int telId = PublishTelegram.getInstance().publishD2QTelegram(queryTel, RDXCallback);
		if (telId < 0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(telId));
			host.dismissProgressDialog();
		}
	}

	/**
	 * Callback for the non-RDX path. Unlike RDXCallback, it decodes telegramData.content with
	 * STKItemUtility.readString and parses that instead of telegramData.json.
	 */
	private ICallback queryTW = new ICallback()
	{
		@Override
		public void callback(TelegramData telegramData)
		{
			host.dismissProgressDialog();
			
			final String tmp = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && tmp.equals("000"))
			{
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.json);
				
				try
				{
					wPriceJsonData = new JSONObject(STKItemUtility.readString(telegramData.content));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					wPriceJsonData = null;
				}
				
				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			}
			else
			{
				// Clearing the data makes the handler show the no-data text rather than rows from
				// an earlier reply.
				wPriceJsonData = null;
				ToastUtility.showMessage(activity, telegramData.message);

				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout()
		{
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Non-RDX query for the same idCode, sent on channel "S"; a negative id is handled the same
	 * way as in sendRDXTel.
	 */
	private void sendTel()
	{
		String queryTel = FunctionTelegram.getInstance().getSpStockAfter("SpNewWCorp", idCode);
		int telId = PublishTelegram.getInstance().send("S", queryTel, queryTW);
		if (telId < 0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(telId));
			host.dismissProgressDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On a first start, a missing stkID argument falls back to ""; after recreation, the value
		// written in onSaveInstanceState is used.
		if(savedInstanceState == null) {
			this.idCode = this.getArguments().getString("stkID", "");
		} else {
			this.idCode = savedInstanceState.getString("stkID");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fun_id = arguments.getString("fun_id");
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

		// Each column header below gets the same height and text size, both scaled to screen width
		// through UICalculator.getRatioWidth.
		layout_2 = inflater.inflate(R.layout.native_sp_new_w_corp, container, false);
		layout_2.setBackgroundColor(0xff111416);

		listviewTitle = (LinearLayout) layout_2.findViewById(R.id.list_view_title);

		listviewTitle.setBackgroundColor(0xff090a0b);
		titleView = (TextView) layout_2.findViewById(R.id.title);
		
		TextView dateTitle = (TextView) listviewTitle.findViewById(R.id.date_title);
		dateTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
		dateTitle.setTextColor(ITEM_COLOR);
		dateTitle.setText("日期");
		
		TextView dealerTitle = (TextView) listviewTitle.findViewById(R.id.foreign_title);
		dealerTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		dealerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
		dealerTitle.setTextColor(ITEM_COLOR);
		dealerTitle.setText("外資");
		
		TextView dealStockTitle = (TextView) listviewTitle.findViewById(R.id.invest_title);
		dealStockTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		dealStockTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
		dealStockTitle.setTextColor(ITEM_COLOR);
		dealStockTitle.setText("自營商");
		
		TextView buyTitle = (TextView) listviewTitle.findViewById(R.id.dealer_title);
		buyTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		buyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
		buyTitle.setTextColor(ITEM_COLOR);
		buyTitle.setText("投信");
		
		TextView sellTitle = (TextView) listviewTitle.findViewById(R.id.total_title);
		sellTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		sellTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
		sellTitle.setTextColor(ITEM_COLOR);
		sellTitle.setText("合計");
		
		listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
		adapter = new SpNewWPriceAdapter();
		// Data can already exist when the view is rebuilt with the fragment kept, so it is handed
		// straight to the new adapter.
		if (wPriceJsonData != null)
		{
			adapter.setContent(wPriceJsonData);
		}

		listView.setAdapter(adapter);
		contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);

		noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		
		viewNotSupport = layout_2.findViewById(R.id.view_not_support);
		viewNotSupport.setBackgroundColor(0xff000000);
		((TextView) viewNotSupport.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		((TextView) viewNotSupport.findViewById(R.id.text)).setText(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

		// The footer is added only in the new-stock-detail layout. It must be added before the
		// list is shown so that taps reach footer_OnclickListener.
		if(newStockDetail) {
			LayoutInflater inflaterFooter = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerView = inflaterFooter.inflate(R.layout.diagram_footer, null, false);
			footerView.setOnClickListener(footer_OnclickListener);
			footerView.findViewById(R.id.notification_patent_text).setVisibility(View.GONE);
			
			TextView hint_message = (TextView) footerView.findViewById(R.id.hint_message);
			hint_message.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			hint_message.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
			hint_message.setGravity(Gravity.CENTER);
			hint_message.setTextColor(0xff848f93);

			hint_message.setText(getMessageProperties(activity).getProperty("SEE_MORE"));
			hint_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			listView.addFooterView(footerView);
		}

		return layout_2;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Pending layout updates are dropped so that a late network reply cannot touch views that
		// no longer exist.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Requests are sent on resume only when seeMore is set; otherwise loading is left to
		// refreshData.
		if (seeMore)
		{
			if(CommonInfo.isRDX())
			{
				// On the RDX path, a stock that fails the support check gets the not-supported
				// panel and no request is sent.
				if (Utility.checkSupport(activity, stockItem, "100054"))
				{
					contentLayout.setVisibility(View.VISIBLE);
					viewNotSupport.setVisibility(View.GONE);
					sendRDXTel();
				}
				else
				{
					contentLayout.setVisibility(View.GONE);
					viewNotSupport.setVisibility(View.VISIBLE);
				}
			}
			else
				sendTel();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("stkID", this.idCode);
	}

	/**
	 * Runs on the thread that created the fragment, so both callbacks route all view changes
	 * through this handler.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_UPDATE_LAYOUT:
					try
					{
						// Rows are shown only when the reply has a root object whose rc is "000".
						// A null field, a missing root or a different rc shows the no-data text
						// instead.
						if (wPriceJsonData != null && wPriceJsonData.has("root") && wPriceJsonData.getJSONObject("root").getString("rc").equals("000"))
						{
							contentLayout.setVisibility(View.VISIBLE);
							noDataText.setVisibility(View.GONE);
							UICalculator.setAutoText(titleView, "法人買賣超(單位張)", titleView.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xffffaf00);
							adapter.setContent(wPriceJsonData);
							adapter.notifyDataSetChanged();
						}
						else
						{
							contentLayout.setVisibility(View.GONE);
							noDataText.setVisibility(View.VISIBLE);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						contentLayout.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);
					}
					break;
				default:
					return false;
			}
			return true;
		}
	});

	/**
	 * Turns root.item into rows. Each element's keys a to e fill the date column and four amount
	 * columns.
	 */
	private class SpNewWPriceAdapter extends BaseAdapter
	{
		private JSONObject wCorpData;
		private JSONArray wCorpItems;

		private final int textColor = 0xffe1e1e1;
		private final int BGColor = 0xff111416;
		private final int SelColor = 0xff283337;
		
		/**
		 * Set only in setContent; it stays 0 before then, but getCount is also 0 until setContent
		 * finds items.
		 */
		private int text_size;

		public int getCount()
		{
			try
			{
				// Zero rows until setContent has found an item array, so getView is never asked
				// for a row before then.
				if (wCorpItems == null)
					return 0;
				return wCorpItems.length();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return 0;
			}
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses the row and its ViewHolder when convertView is given. A new row has its text
		 * size, height and background set once.
		 */
		public View getView(int index, View convertView, ViewGroup parent)
		{
			ViewHolder vH;
			if (convertView == null)
			{
				vH = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.sp_new_w_corp_item, parent, false);

				vH.dateView = (TextView) convertView.findViewById(R.id.item_date);
				vH.dateView.setTextColor(textColor);
				vH.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

				vH.foreignView = (TextView) convertView.findViewById(R.id.item_foreign);
				vH.foreignView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				
				vH.dealerView = (TextView) convertView.findViewById(R.id.item_dealer);
				vH.dealerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				
				vH.investView = (TextView) convertView.findViewById(R.id.item_invest);
				vH.investView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				
				vH.totalView = (TextView) convertView.findViewById(R.id.item_total);
				vH.totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

				convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);

				convertView.setBackgroundColor(BGColor);
				convertView.setTag(vH);
			}
			else
			{
				vH = (ViewHolder) convertView.getTag();
				vH.position = index;
			}

			if (wCorpItems != null)
			{
				try
				{
					// Each column gets a fifth of the screen width minus 10 px for text fitting,
					// e.g. a 1080 px wide screen gives 1080 / 5 - 10 = 206.
					UICalculator.setAutoText(vH.dateView, 
							wCorpItems.getJSONObject(index).optString("a"), 
							(int) UICalculator.getWidth(activity) / 5 - 10, 
							text_size, 
							textColor);
					
					// A non-empty amount is colored by comparing it with "0.00" after removing
					// thousands separators, so "-1,250" is compared as "-1250". An empty value
					// shows "--" in the default text color.
					if(wCorpItems.getJSONObject(index).optString("b").length() > 0)
					{
						UICalculator.setAutoText(vH.foreignView, 
								wCorpItems.getJSONObject(index).optString("b"), 
								(int) UICalculator.getWidth(activity) / 5 - 10, 
								text_size, 
								STKItemUtility.getFinanceColor("0.00", wCorpItems.getJSONObject(index).optString("b").replaceAll(",", "")));
					}
					else
					{
						UICalculator.setAutoText(vH.foreignView, 
								"--", 
								(int) UICalculator.getWidth(activity) / 5 - 10, 
								text_size, 
								textColor);
					}
					
					if(wCorpItems.getJSONObject(index).optString("c").length() > 0)
					{
						UICalculator.setAutoText(vH.dealerView, 
								wCorpItems.getJSONObject(index).optString("c"), 
								(int) UICalculator.getWidth(activity) / 5 - 10, 
								text_size, 
								STKItemUtility.getFinanceColor("0.00", wCorpItems.getJSONObject(index).optString("c").replaceAll(",", "")));
					}
					else
					{
						UICalculator.setAutoText(vH.dealerView, 
								"--", 
								(int) UICalculator.getWidth(activity) / 5 - 10, 
								text_size, 
								textColor);
					}
					
					if(wCorpItems.getJSONObject(index).optString("d").length() > 0)
					{
						UICalculator.setAutoText(vH.investView, 
								wCorpItems.getJSONObject(index).optString("d"), 
								(int) UICalculator.getWidth(activity) / 5 - 10, 
								text_size, 
								STKItemUtility.getFinanceColor("0.00", wCorpItems.getJSONObject(index).optString("d").replaceAll(",", "")));
					}
					else
					{
						UICalculator.setAutoText(vH.investView, 
								"--", 
								(int) UICalculator.getWidth(activity) / 5 - 10, 
								text_size, 
								textColor);
					}
					
					if(wCorpItems.getJSONObject(index).optString("e").length() > 0)
					{
						UICalculator.setAutoText(vH.totalView, 
								wCorpItems.getJSONObject(index).optString("e"), 
								(int) UICalculator.getWidth(activity) / 5 - 10, 
								text_size, 
								STKItemUtility.getFinanceColor("0.00", wCorpItems.getJSONObject(index).optString("e").replaceAll(",", "")));
					}
					else
					{
						UICalculator.setAutoText(vH.totalView, 
								"--", 
								(int) UICalculator.getWidth(activity) / 5 - 10, 
								text_size, 
								textColor);
					}
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
			return convertView;
		}

		private class ViewHolder
		{
			TextView dateView;
			TextView foreignView;
			TextView dealerView;
			TextView investView;
			TextView totalView;

			/**
			 * Written only when a row is reused; no read of it appears here.
			 */
			int position;
		}

		/**
		 * Keeps the whole reply and points the rows at root.item. A null object leaves the earlier
		 * rows in place, while a reply without that array clears them. The text size is recomputed
		 * on every call.
		 */
		public void setContent(JSONObject object)
		{
			this.wCorpData = object;
			try
			{
				if (wCorpData != null)
				{
					wCorpItems = wCorpData.getJSONObject("root").getJSONArray("item");
				}
			}
			catch (JSONException e)
			{
				wCorpItems = null;
			}
			text_size = (int) UICalculator.getRatioWidth(activity, 16);
		}

	}

	@Override
	public void refreshData()
	{
		// Unlike onResume, this ignores seeMore and always runs the same support check and request
		// choice.
		super.refreshData();
		// Cleared before the request is sent; the callback fills it again when the reply arrives.
		wPriceJsonData = null;
		if(CommonInfo.isRDX())
		{
			if (Utility.checkSupport(activity, stockItem, "100054"))
			{
				contentLayout.setVisibility(View.VISIBLE);
				viewNotSupport.setVisibility(View.GONE);
				sendRDXTel();
			}
			else
			{
				contentLayout.setVisibility(View.GONE);
				viewNotSupport.setVisibility(View.VISIBLE);
			}
		}
		else
			sendTel();
	}

	/**
	 * Switching stocks resets idCode, with "" when the item has no code, and drops the old reply.
	 * Until new data is loaded, the handler then treats the view as having no data.
	 */
	@Override
	public void setSTKItem(STKItem stockItem)
	{
		super.setSTKItem(stockItem);
		if(DEBUG) Log.d(TAG, "setSTKItem");
		String temp = stockItem.code;
		if (temp != null) {
			this.idCode = temp;
		} else {
			this.idCode = "";
		}
		wPriceJsonData = null;
	}
	
}
