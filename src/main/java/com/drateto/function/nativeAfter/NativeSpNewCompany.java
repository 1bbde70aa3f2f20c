/*
 * Fetches one detail record for the security whose code is in idCode and shows it as a list of
 * label/value rows. refreshData clears the cached reply and sends a request by one of two paths,
 * chosen by CommonInfo.isRDX(). The matching callback parses the reply into wPriceJsonData and
 * posts HANDLER_UPDATE_LAYOUT to handler. The handler checks that root.rc is "000", switches
 * between the content and the no-data views, sets the title and hands the JSON to the adapter. The
 * adapter reads the first element of root.item and shows either seven fixed rows or one row per
 * key, depending on newStockDetail; key "g" can become a link that opens stock detail, with an add
 * button. idCode survives recreation through the "stkID" key, and setSTKItem replaces it and drops
 * cached data.
 */
package com.drateto.function.nativeAfter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.util.DratetoPopwindow;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewCompany extends NativeAfterBaseFragment {
	private static String TAG = NativeSpNewCompany.class.getSimpleName();
	/**
	 * When false, every Log.d in this class is skipped, including those that print the raw reply.
	 */
	private static boolean DEBUG = false;
	
	
	private View rootLayout;
	/**
	 * Code sent in both request paths; it comes from the arguments, the saved state or setSTKItem.
	 */
	private String idCode;
	private TextView titleView;
	private LinearLayout contentLayout;
	private ListView listView;
	private SpNewWPriceAdapter adapter;
	
	private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3aeb2;
	private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
	private final int ITEM_COLOR = 0xff777e81;
	private int selectPosition = -1;

	/**
	 * Last parsed reply, shared by the callbacks, the handler and onCreateView; null makes the
	 * handler show the no-data text.
	 */
	private JSONObject wPriceJsonData;

	private boolean isShowChart = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh start reads the code from the arguments, defaulting to an empty string; a
		// recreated fragment reads it from the bundle written in onSaveInstanceState under the
		// same key.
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
		
		rootLayout = inflater.inflate(
				R.layout.native_sp_new_w_company,
				container, false);
		
		rootLayout.setBackgroundColor(0xff111416);

		titleView = (TextView) rootLayout.findViewById(R.id.title);
		
		listView = (ListView) rootLayout.findViewById(R.id.basedata_listview);
		listView.setFocusable(false);
		
		adapter = new SpNewWPriceAdapter();
		// A reply kept from earlier is given to the new adapter at once, so a rebuilt view shows
		// it without a new request.
		if (wPriceJsonData != null) {
			adapter.setContent(wPriceJsonData);
		}
		listView.setAdapter(adapter);
		
		contentLayout = (LinearLayout)rootLayout.findViewById(R.id.content_layout);
		
		noDataText = (TextView)rootLayout.findViewById(R.id.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

		return rootLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Drops pending layout updates, so a late reply does not reach the views of a destroyed
		// layout.
		handler.removeCallbacksAndMessages(null);
	}

	private final int HANDLER_UPDATE_LAYOUT = 0;

	/**
	 * Built with no Looper argument, so messages run on the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_UPDATE_LAYOUT:
				
				try {
					// The reply is used only if it has root with rc equal to "000". getString
					// throws JSONException when root has no rc, and that case goes to the catch
					// below.
					if(wPriceJsonData == null ||
							!wPriceJsonData.has("root") ||
							!wPriceJsonData.getJSONObject("root").getString("rc").equals("000")) {
						contentLayout.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
						return true;
					} else {
						contentLayout.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);
					}
					
					// The title width comes from titleView.getWidth(), which is set only once the
					// view has been laid out.
					UICalculator.setAutoText(
							titleView, "" + "權證基本資料", titleView.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xffffaf00);
					
					// Passing the JSON again makes the adapter re-read root.item before the list
					// redraws.
					adapter.setContent(wPriceJsonData);
					adapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();

					// With a malformed root, the content stays visible and the adapter keeps
					// whatever it held before.
					contentLayout.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
					
					return true;
				}
				
				break;

			default:
				// Other codes return false, so the Handler falls back to its own handleMessage.
				return false;
			}

			return true;
		}
	});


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
		
		// Clears the cached data before the request is sent; the callback fills it again, so
		// a response that arrives quickly is not lost.
		wPriceJsonData = null;
		
		// Each path has its own callback; both store the reply and post the same layout update.
		if (CommonInfo.isRDX()) {
			sendRDXTel();
		} else {
			sendTel();
		}
	}

	private ICallback RDXCallback = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {
			functionHost.dismissProgressDialog();
			
			String result = ParserTelegram.parseResult(telegramData.json);
			// The reply counts only when the gateway and peter codes are both 0 and the parsed
			// result is "000". A JSON parse failure leaves wPriceJsonData null, so the handler
			// shows no data.
			if (telegramData.gatewayCode == 0
					&& telegramData.peterCode == 0
					&& result.equals("000")) {
				
				if (DEBUG) {
					Log.d(TAG, "telegramData.content=" + telegramData.json);
				}
				
				try {
					wPriceJsonData = new JSONObject(telegramData.json);
				} catch (JSONException e) {
					e.printStackTrace();
					wPriceJsonData = null;
				}
				
				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			} else {
				// On failure a toast shows the message, and the layout update still runs so the
				// handler picks the view.
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {
			// A timeout also posts the update; the handler then shows whatever wPriceJsonData
			// holds, which refreshData set to null.
			ToastUtility.showMessage(activity, messageProperties
					.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
			functionHost.dismissProgressDialog();
		}
	};

	private void sendRDXTel() {
		String telegram = FunctionTelegram.getInstance()
				.getRDXSpStockAfter("SpNewCompany", idCode);

		// A negative return means the request was not published, so the error is shown and the
		// progress dialog is closed here.
		int i = PublishTelegram.getInstance().publishD2QTelegram(telegram,
				RDXCallback);
		if (i < 0) {
			ToastUtility.showMessage(activity, errorMessage(i));
			functionHost.dismissProgressDialog();
		}

	}
	
	private ICallback queryTW = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {
			functionHost.dismissProgressDialog();
			
			// This path's reply comes as raw content rather than json, so it is read into a string
			// once for the result check and again for parsing.
			String rc = STKItemUtility.readString(telegramData.content);
			String result = ParserTelegram.parseResult(rc);
			

			if (telegramData.gatewayCode == 0
					&& telegramData.peterCode == 0
					&& result.equals("000")) {

				if(DEBUG){
					Log.d(TAG, "telegramData.content=" + telegramData.json);
				}
				
				try {
					wPriceJsonData = new JSONObject(STKItemUtility.readString(telegramData.content));
				} catch (JSONException e) {
					e.printStackTrace();
					wPriceJsonData = null;
				}
				
				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			} else {
				// Clearing the data makes the handler show the no-data text.
				wPriceJsonData = null;
				
				// failed
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(activity, messageProperties
					.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
			functionHost.dismissProgressDialog();
		}
	};

	private void sendTel() {
		String content = FunctionTelegram.getInstance().getSpStockAfter("SpNewCompany", idCode);
		// The common request string gets "&type=2" added before it is sent through the API named
		// "S".
		content += "&type=2";
		
		String apiName = "S";

		int i = PublishTelegram.getInstance().send(apiName, content,
				queryTW);
		if (i < 0) {
			ToastUtility.showMessage(activity, errorMessage(i));
			functionHost.dismissProgressDialog();
		}
	}


	

	@Override
	public void setSTKItem(STKItem item) {
		super.setSTKItem(item);
		
		if (DEBUG) {
			Log.d(TAG, "setSTKItem");
		}
		// A null code becomes an empty string, so idCode is never null after this call. The cached
		// reply is dropped because it belongs to the previous item.
		if (item.code != null) {
			idCode = item.code;
		} else {
			idCode = "";
		}

		wPriceJsonData = null;
	}

	
	
	/**
	 * Caches one row's views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView titleView;
		TextView contentView;
		ImageView addButton;
		View divider;

		int position;
	}
	
	/**
	 * Builds rows from the first element of root.item. With newStockDetail set, it shows seven
	 * rows, with titles from titletext and values from seven chosen keys. Otherwise it shows one
	 * row per position, with titles from titleData.
	 */
	private class SpNewWPriceAdapter extends BaseAdapter {

		private final int textColor = 0xffe1e1e1;
		private final int BGColor = 0xff111416;
		private final int linkColor = 0xff0c8bcf;
		private final int SelColor = 0xff283337;
		private int text_size;
		private int iconWidth;

		/**
		 * Entry i labels the value under itemKeys[i] of the seven-key list set in setContent. The
		 * labels match titleData's for those keys c, d, j, k, h, i and l.
		 */
		private String[] titletext = {"權證類別", "申請機構", "履約開始", "履約截止", "最後交易", "到期日", "發行數量"};
		/**
		 * Full key list for when newStockDetail is off. setContent replaces it with seven keys
		 * when the flag is on, and nothing restores it afterwards.
		 */
		String[] itemKeys = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s",
				"t", "u", "v", "w"};
		
		private JSONObject wPriceData;
		private JSONObject wPriceItems;
		JSONObject titleData;
		
		public void setContent(JSONObject priceData) {
			this.wPriceData = priceData;
			
			try {
				if (wPriceData != null) {
					// Only element 0 is shown. A missing root, item or element throws, and the
					// catch sets wPriceItems to null, which makes getCount return 0.
					wPriceItems = wPriceData.getJSONObject("root").getJSONArray("item").getJSONObject(0);
				}
				
				if(newStockDetail) {
					itemKeys = new String[]{"c", "d" , "j", "k", "h", "i", "l"};

				} else {
					// Maps each key to its row title; it is built again on every setContent call.
					titleData = new JSONObject("{\"a\": \"" +
							"權證代號\",\"b\": \"" +
							"權證簡稱\",\"c\": \"" +
							"權證類別\",\"d\": \"" +
							"申請機構\",\"e\": \"" +
							"英文簡稱\",\"f\": \"" +
							"履約方式\",\"g\": \"" +
							"權證標的\",\"h\": \"" +
							"最後交易\",\"i\": \"" +
							"到期日\", \"j\": \"" +
							"履約開始\",\"k\": \"" + 
							"履約截止\",\"l\": \"" +
							"發行數量\",\"m\": \"" + 
							"上市櫃日期\", \"n\": \"" +
							"原始履約價格\",\"o\": \"" +
							"原始履約指數\",\"p\": \"" +
							"原始限制指數\",\"q\": \"" +
							"原始限制價格\",\"r\": \"" +
							"最新履約價格\",\"s\": \"" +
							"最新限制價格\",\"t\": \"" +
							"最新履約指數\",\"u\": \"" +
							"最新限制指數\",\"v\": \"" +
							"原始履約配發標的證券單位數\", \"w\": \"" +
							"最新履約配發標的證券單位數\"}");
				}
				
			} catch (JSONException e) {
				wPriceItems = null;
			}

			// Text and icon sizes scale with screen width from base values of 14 and 20.
			text_size = (int) UICalculator.getRatioWidth(activity, 14);
			iconWidth = (int) UICalculator.getRatioWidth(activity, 20);
		}
		
		@Override
		public int getCount() {
			try {
				if (wPriceItems == null) {
					return 0;
				}
				// In full mode the count is the number of fields in the item, and rows take keys
				// by position. For example, an item with five fields shows rows a to e. getView
				// indexes itemKeys by position, so the item is expected to hold at most 23 fields.
				return newStockDetail ? 7 : wPriceItems.length();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// New rows get their colors, sizes and icon dimensions once; recycled rows keep them
			// from their holder.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.sp_new_w_company_item, parent, false);
				
				holder.titleView = (TextView)convertView.findViewById(R.id.item_title);
				holder.titleView.setTextColor(textColor);
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				
				holder.contentView= (TextView)convertView.findViewById(R.id.item_content);
				holder.contentView.setTextColor(textColor);
				holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				
				holder.addButton = (ImageView)convertView.findViewById(R.id.add_custom);
				holder.addButton.getLayoutParams().width = iconWidth;
				holder.addButton.getLayoutParams().height = iconWidth;
				
				holder.divider = convertView.findViewById(R.id.bottom_line);
				
				convertView.setBackgroundColor(BGColor);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
				holder.position = position;
			}
			if (wPriceItems == null) {
				return convertView;
			}
			
			if (wPriceItems.optString(itemKeys[position]) == null) {
				return convertView;
			}
			
			if (newStockDetail) {
				
				holder.titleView.setText(titletext[position]);
				holder.contentView.setTextColor(textColor);
				// An empty value shows as "-"; the same rule applies to every row below.
				holder.contentView.setText(wPriceItems.optString(itemKeys[position]).length() > 0 ? wPriceItems.optString(itemKeys[position]) : "-");
				holder.addButton.setVisibility(View.GONE);
				holder.addButton.setOnClickListener(null);
				
				// The divider is made visible on the last of the seven rows and hidden on the
				// others, so a recycled view does not keep it.
				if (position == 6) {
					holder.divider.setVisibility(View.VISIBLE);
				} else {
					holder.divider.setVisibility(View.GONE);
				}
				
			} else {
				
				// Key "g" is drawn in the link color. When its value holds a code in parentheses,
				// it gets a clickable span and an active add button; other keys are plain rows.
				if(itemKeys[position].equals("g")) {
					
					holder.titleView.setText(titleData.optString(itemKeys[position]));
					holder.contentView.setTextColor(linkColor);
					String value = wPriceItems.optString(itemKeys[position]).length() > 0 ? 
							wPriceItems.optString(itemKeys[position]) : "-";
					holder.contentView.setText(value);
					
					// value has the form "name(code)"
					String id = null;
					String stkName = null;
					if (!(value.equals("-")) && !(value.equals("()"))
							&& value.indexOf("(") >= 0 && value.indexOf(")") > value.indexOf("(")) {
						// Takes the text between the first "(" and the first ")". A value without
						// both parentheses, or with ")" before "(", is skipped, as are "-" and
						// "()".
						id = value.substring(value.indexOf("(") + 1, value.indexOf(")"));
						stkName = value.substring(0, value.indexOf("("));
					}
					if (id != null && !id.equals("()")) {
						
						SpannableString sp = new SpannableString(value);
						final String code = id;
						final String name = stkName;
						ClickableSpan clickableSpan = new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								// Sends result code 1031, with the back group, the index and tab
								// 0, to the parent fragment. It then asks the host to open the
								// StockDetail event for a one-item list.
								Intent intent = new Intent();
								intent.putExtra("NativeBackGroup",
										nativeGroupPos);
								intent.putExtra("NativeBackIndex", pageIndex);
								intent.putExtra("NativeBackTab", 0);
								getParentFragment().onActivityResult(1031, 0,
										intent);

								ArrayList<STKItem> itemSet = new ArrayList<STKItem>();

								final STKItem item = new STKItem();
								item.code = code;
								// An empty or one-character name falls back to the code; "(123)",
								// for example, gives the name "123".
								if (name != null && name.length() > 1) {
									item.name = name;
								} else {
									item.name = code;
								}

								itemSet.add(item);

								Bundle functionData = new Bundle();
								Bundle config = new Bundle();

								functionData.putString("FunctionType",
										"EventManager");
								functionData.putString("FunctionEvent",
										"StockDetail");
								// 利用bundle 帶入全域變數
								config.putParcelableArrayList("ItemSet",
										itemSet);
								// 存入點選的 position
								config.putInt("ItemPosition", 0);
								functionData.putBundle("Config", config);
								functionHost.doFunctionEvent(functionData);
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								// Removes the underline that ClickableSpan draws by default; the
								// color comes from the ForegroundColorSpan.
								ds.setUnderlineText(false);
							}

						};

						// Both spans cover the whole value, so any tap on the text opens the
						// detail.
						sp.setSpan(clickableSpan, 0, value.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						sp.setSpan(new ForegroundColorSpan(linkColor), 0,
								value.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.contentView.setText(sp);
						// LinkMovementMethod is needed for the ClickableSpan to receive taps; a
						// transparent highlight hides the press color.
						holder.contentView
								.setMovementMethod(LinkMovementMethod
										.getInstance());
						holder.contentView.setHighlightColor(Color.TRANSPARENT);
					}

					
					// The button is shown for key "g" even when no code was found; in that case
					// its listener is cleared, so a recycled row's old listener cannot act.
					holder.addButton.setBackgroundResource(R.drawable.btn_add);
					holder.addButton.setVisibility(View.VISIBLE);
					if (id != null && !id.equals("()")) {
						final String code = id;
						holder.addButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(DEBUG) {
									Log.d(TAG, "holder.add onClick=" + position);
								}
								
								final STKItem item = new STKItem();
								item.code = code;

								// Opens the shared add-to-custom popup for an item carrying only
								// the code.
								DratetoPopwindow.getCommonAddCustom(activity, functionHost, arguments, item, false);
							}
						});
					} else {
						holder.addButton.setOnClickListener(null);
					}

				} else {
					
					holder.titleView.setText(titleData.optString(itemKeys[position]));
					holder.contentView.setTextColor(textColor);
					holder.contentView.setText(wPriceItems.optString(itemKeys[position]).length() > 0 ? wPriceItems.optString(itemKeys[position]) : "-");
					// Hides the button and clears its listener, because this row may be a recycled
					// "g" row.
					holder.addButton.setVisibility(View.GONE);
					holder.addButton.setOnClickListener(null);
				}
			}
			
			
			return convertView;
		}
		
	}
	
}
