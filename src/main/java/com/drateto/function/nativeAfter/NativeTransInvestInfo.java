/*
 * Shows the companies a stock has invested in, as a fixed header row over a list whose rows give
 * the company name, one of three money fields, one of two holding fields and the valuation method.
 * refreshData requests "SpNewInvest" for idCode, through either the RDX publish path or the plain
 * send path. Both callbacks store the parsed NativeInvestInfo in mInvestInfo, hand it to the row
 * adapter and post HANDLER_UPDATE_LAYOUT, and the handler then shows either the list or the
 * no-data text. The two header popups change indexSelectMoney and indexSelectValue, save them as
 * preferences and post the same message, so the rows are redrawn with the newly chosen fields.
 */
package com.drateto.function.nativeAfter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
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
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeInvestInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

/**
 * 轉投資公司
 */
public class NativeTransInvestInfo extends NativeAfterBaseFragment {

	/**
	 * Besides logging, TAG is the prefix of both preference keys, so the saved dropdown choices
	 * are keyed by this class's simple name.
	 */
	private static String TAG = NativeTransInvestInfo.class.getSimpleName();
	private static boolean DEBUG = false;
	/**
	 * idCode is the stock code sent in every request; it comes from the "stkID" argument, the
	 * saved state or setSTKItem, and falls back to "".
	 */
	private String idName, idCode;
	private LinearLayout contentLayout;
	private ListView listView;

	/**
	 * Null means there is nothing to show: the handler hides the list and shows noDataText, and
	 * the adapter reports zero rows.
	 */
	private NativeInvestInfo mInvestInfo;
	private Adapter adapter;

	/**
	 * Both popups are built in onCreateView, so they exist before the header click listeners can
	 * fire.
	 */
	private ListPopupWindow mMoneypopupwindow;
	private ListPopupWindow mValuepopupwindow;

	private View layout_2;

	private String SendTelContent;
	
	private TextView textDate,textMoney,textValue ;
	
	private Drawable down,up,itemDrawUP,itemDrawDown;
	
	private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
	private final int ITEM_TEXT_SELECT_COLOR = 0xFFE1E1E1;
	
	/**
	 * Money index picks the row field: 0 is this_invest_money, 1 is total_invest_money, and any
	 * other value is surface_money; the limit is passed to getIntPrefLimited when the saved value
	 * is read back.
	 */
	private int indexSelectMoney = 0;
	private int indexSelectMoneyDefault = 0;
	private int indexSelectMoneyLimit = 2;

	/**
	 * Value index 0 shows stock_value and any other value shows stock_rate.
	 */
	private int indexSelectValue = 0;
	private int indexSelectValueDefault = 0;
	private int indexSelectValueLimit = 1;
	
	/**
	 * Worked example for a 1080 px wide screen: (1080 - 180 - 216 - 20) / 2 = 332, the width left
	 * for each of the two middle columns after the name and valuation columns.
	 */
	private int txtWidth = 0;
	
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// On first creation the code comes from the fragment arguments; after recreation it comes
		// from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			idCode = getArguments().getString("stkID", "");
		} else {
			idCode = savedInstanceState.getString("stkID");
		}
		
		// The selections are restored here, before onCreateView, because the header texts and the
		// popup highlights read them there.
		indexSelectMoney = getIntPrefLimited(TAG + "indexSelectMoney", indexSelectMoneyDefault, indexSelectMoneyLimit);
		indexSelectValue = getIntPrefLimited(TAG + "indexSelectValue", indexSelectValueDefault, indexSelectValueLimit);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		txtWidth = (int) (UICalculator.getWidth(activity) - UICalculator.getWidth(activity) / 6f - UICalculator.getWidth(activity) / 5f - 20f) / 2;

		layout_2 = inflater.inflate(R.layout.native_invest_info_layout, container, false);
		
		int textSize = (int) UICalculator.getRatioWidth(activity, 12);
		
		
		textDate = (TextView)layout_2.findViewById(R.id.text_date);

		textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textDate.setTextColor(0xFFE4A90A);
		
		TextView texCompany = (TextView)layout_2.findViewById(R.id.trans_invest_company);
		textMoney = (TextView)layout_2.findViewById(R.id.text_money);
		textValue = (TextView)layout_2.findViewById(R.id.text_value);
		TextView texLaw = (TextView)layout_2.findViewById(R.id.text_law);

		// Each config value is a comma-separated label list indexed directly by the restored
		// selection, so a list must hold at least as many entries as that index needs. A missing
		// key yields "" and splits to a single empty label.
		String[] strMoneyArray = configProperties.getProperty("INVEST_INFO_MONEY", "").split(",");
		String[] strValueArray = configProperties.getProperty("INVEST_INFO_VALUE", "").split(",");

		texCompany.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		texCompany.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		texCompany.setText("轉投資公司");
		texCompany.setBackgroundColor(0xFF090A0C);
		
		textMoney.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		textMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textMoney.setBackgroundColor(0xFF182125);
		// The header shows the label at the restored index, so it matches the field the rows
		// display.
		if(strMoneyArray != null){
			textMoney.setText(strMoneyArray[indexSelectMoney]);
		}else{
			textMoney.setText("本期認列(千元)");
		}
		
		textValue.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		textValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textValue.setBackgroundColor(0xFF182125);
		if(strValueArray != null){
			textValue.setText(strValueArray[indexSelectValue]);
		}else{
			textValue.setText("持股數(千股)");
		}
		
		texLaw.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		texLaw.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		texLaw.setText("評價法");
		texLaw.setBackgroundColor(0xFF090A0C);

		// down/up belong to the money header and itemDrawDown/itemDrawUP to the value header, each
		// sized to 15 by 12 ratio units, so each header swaps its own arrow.
		down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
		down.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));
		up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
		up.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));

		itemDrawDown = getResources().getDrawable(R.drawable.stockinfo_btn_open);
		itemDrawDown.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));
		itemDrawUP = getResources().getDrawable(R.drawable.stockinfo_btn_close);
		itemDrawUP.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));
		
		textMoney.setCompoundDrawables(null, null, down, null);//只放左上右下的图像
		textMoney.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 1));//位图与选单文字间的间隙
		// Opening the popup turns the arrow up; the popup's dismiss listener turns it back down.
		textMoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMoneypopupwindow.show();
				textMoney.setCompoundDrawables(null, null, up, null);
			}
		});
		
		textValue.setCompoundDrawables(null, null, down, null);//只放左上右下的图像
		textValue.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 1));//位图与选单文字间的间隙
		textValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mValuepopupwindow.show();
				textValue.setCompoundDrawables(null, null, itemDrawUP, null);
			}
		});

		
		
		
		// One third of the screen wide and nine 12-unit rows tall, shifted 12 units right so it
		// sits under the money header.
		mMoneypopupwindow = new ListPopupWindow(activity);
		mMoneypopupwindow.setWidth(1 * (int) UICalculator.getWidth(activity) / 3);
		mMoneypopupwindow.setHeight(9 * (int) UICalculator.getRatioWidth(activity, 12));	
		mMoneypopupwindow.setModal(true);
		mMoneypopupwindow.setAnchorView(textMoney);
		mMoneypopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
		// The true flag tells popupAdapter to highlight and update the money selection.
		if(strMoneyArray == null){
			mMoneypopupwindow.setAdapter(new popupAdapter(new String []{"本期認列(千元)"},true));
		}else{
		mMoneypopupwindow.setAdapter(new popupAdapter(strMoneyArray,true));
		}
		
		mMoneypopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {	
				textMoney.setCompoundDrawables(null, null, down, null);				
			}
		});
		
		
		// Six rows tall and shifted a third of the screen right, under the value header.
		mValuepopupwindow = new ListPopupWindow(activity);
		mValuepopupwindow.setWidth(1 * (int) UICalculator.getWidth(activity) / 3);
		mValuepopupwindow.setHeight(6 * (int) UICalculator.getRatioWidth(activity, 12));
		mValuepopupwindow.setModal(true);
		mValuepopupwindow.setAnchorView(textValue);
		mValuepopupwindow.setHorizontalOffset((int) UICalculator.getWidth(activity) / 3);
		// The false flag makes popupAdapter work on the value selection instead.
		if(strValueArray == null){
			mValuepopupwindow.setAdapter(new popupAdapter(new String []{"持股數(千股)"},false));
		}else{
		mValuepopupwindow.setAdapter(new popupAdapter(strValueArray,false));
		}
		mValuepopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				textValue.setCompoundDrawables(null, null, itemDrawDown, null);				
			}
		});

		
		
		
		// When the view is rebuilt while data is already loaded, the adapter gets it right away
		// instead of waiting for the next refresh.
		listView = (ListView)layout_2.findViewById(R.id.basedata_listview);
		adapter = new Adapter();
		if(mInvestInfo != null){
			adapter.setContent(mInvestInfo);
		}
		listView.setAdapter(adapter);
		contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
		noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));	
		
		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending layout messages are dropped so handleMessage does not touch views of the
		// destroyed layout, and the popups anchored to those views are closed.
		handler.removeCallbacksAndMessages(null);
		if (mMoneypopupwindow != null) {
			mMoneypopupwindow.dismiss();
		}
		if (mValuepopupwindow != null) {
			mValuepopupwindow.dismiss();
		}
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
		// CommonInfo.isRDX() picks the transport; both paths end in the same HANDLER_UPDATE_LAYOUT
		// handling.
		if (CommonInfo.isRDX()) {
			sendRDXTel();
		} else {
			sendTel();
		}
	}

	private void sendRDXTel() {
		String content = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewInvest", idCode); // 轉投資公司
		int rDxReturn = PublishTelegram.getInstance().publishD2QTelegram(content, RDXCallback);
		// A negative return means the request was not sent, so no callback will close the progress
		// dialog; it is closed here together with an error toast.
		if (rDxReturn < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(rDxReturn));
			progressHelper.dismissProgressDialog();
		} 
	}

	private ICallback RDXCallback = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {
			progressHelper.dismissProgressDialog();

			// Success needs both codes to be 0 and the result code parsed from the JSON to be
			// "000".
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json))) {
				if(DEBUG){
				Log.d(TAG, "telegramData.content=" + telegramData.json);
				}
				mInvestInfo = ParserTelegram.parserSpNewInvest(telegramData.json);
				adapter.setContent(mInvestInfo);
				// Success and failure both post HANDLER_UPDATE_LAYOUT. handleMessage decides between
				// the list and the no-data text from mInvestInfo alone, so it must be set before
				// posting.
				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			} else {
				// Clearing the data makes the handler show the no-data text instead of the stale
				// list.
				mInvestInfo = null;
				adapter.setContent(mInvestInfo);
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {
			// A timeout leaves mInvestInfo untouched, so the posted update redraws whatever was
			// last loaded, or the no-data text if nothing was.
			progressHelper.dismissProgressDialog();
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
		}
	};

	private void sendTel() {
		String content = FunctionTelegram.getInstance().getSpStockAfter("SpNewInvest", idCode); // 轉投資公司
		// The "S" path gets its reply in queryTW; a negative return is handled like the RDX path.
		int returnValue = PublishTelegram.getInstance().send("S", content, queryTW);
		if (returnValue < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(returnValue));
			progressHelper.dismissProgressDialog();
		}
	}

	private ICallback queryTW = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {
			progressHelper.dismissProgressDialog();
			// Unlike the RDX path, this reply arrives as raw content and is turned into a string
			// with STKItemUtility.readString before the result code and the data are parsed.
			String errorCode = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
			// Success needs the gateway code and the other code to be 0 and the parsed result to
			// be "000"; anything else clears the data.
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && errorCode.equals("000")) {
				if(DEBUG){
				Log.d(TAG, "telegramData.content=" + telegramData.json);
				}
				mInvestInfo = ParserTelegram.parserSpNewInvest(STKItemUtility.readString(telegramData.content));
				adapter.setContent(mInvestInfo);
				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			} else {
				mInvestInfo = null;
				adapter.setContent(mInvestInfo);
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {
			progressHelper.dismissProgressDialog();
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
		}
	};

	/**
	 * The only message code handled: network callbacks and popup picks all post it.
	 */
	private final int HANDLER_UPDATE_LAYOUT = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == HANDLER_UPDATE_LAYOUT) {
			// mInvestInfo alone decides between the list and noDataText, so callers must set it
			// before posting.
			if (mInvestInfo == null) {
				contentLayout.setVisibility(View.GONE);
				noDataText.setVisibility(View.VISIBLE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				noDataText.setVisibility(View.GONE);
				textDate.setText(mInvestInfo.date);
				adapter.notifyDataSetChanged();
				// Both header arrows are reset to their closed state whenever fresh data is shown.
				textValue.setCompoundDrawables(null, null, itemDrawDown, null);
				textMoney.setCompoundDrawables(null, null, down, null);
			}
			return true;
			}	
			// Other message codes are left unhandled.
			return false;
		}
	});

	@Override
	public void setSTKItem(STKItem item) {
		super.setSTKItem(item);
		
		if(DEBUG)
		Log.d(TAG,"setSTKItem");
		
		// A null code becomes "" so the next request still gets a string.
		if (item.code != null) {
			idCode = item.code;
		}else{
			idCode = "";
		}

		// Switching stock empties the list at once; new data only arrives after the next
		// refreshData.
		mInvestInfo = null;
		adapter.setContent(mInvestInfo);
		adapter.notifyDataSetChanged();
		
			
	}

	/**
	 * Backs both header popups; isMoneyPopup decides which fragment selection it reads, updates
	 * and saves.
	 */
	private class popupAdapter extends BaseAdapter{
		String[] items;
		int selectedIndex;
		boolean isMoneyPopup;

		public popupAdapter(String[] items,boolean isMoneyPopup) {
			this.items = items;
			this.isMoneyPopup = isMoneyPopup;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int arg0) {
			return items[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup arg2) {
			if(convertView == null){
				convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item,arg2,false);
			}

			TextView textview = (TextView) convertView.findViewById(R.id.textview_item);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			textview.setText(items[index]);
			// selectedIndex is reloaded from the fragment field on every row bind, so the click
			// check below compares against the current selection of the matching popup.
			selectedIndex = indexSelectValue;
			if(  isMoneyPopup ){
				selectedIndex = indexSelectMoney;
			}
			// The selected row gets a blue background and every other row a dark one.
			if (index == selectedIndex){
				textview.setBackgroundColor(0xFF0C8BCE);
			} else {
				textview.setBackgroundColor(0xFF2D3236);
			}

			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Picking the row that is already selected only closes the popup.
					if (selectedIndex != index) {
						selectedIndex = index;

						// The posted update calls notifyDataSetChanged when data is loaded, so
						// every row re-reads the new index and shows the chosen field.
						Message msg = handler.obtainMessage();
						msg.what = HANDLER_UPDATE_LAYOUT;
						msg.obj = 0;
						if(isMoneyPopup){
							// The header label, the fragment index and the saved preference change
							// together, so after recreation onCreate restores the same choice.
							textMoney.setText(items[selectedIndex]);
							indexSelectMoney = index;
							putIntPref(TAG + "indexSelectMoney", indexSelectMoney);
							mMoneypopupwindow.dismiss();
						}else{
							textValue.setText(items[selectedIndex]);
							indexSelectValue = index;
							putIntPref(TAG + "indexSelectValue", indexSelectValue);
							mValuepopupwindow.dismiss();
						}


						handler.sendMessage(msg);
					} else if (isMoneyPopup) {
						mMoneypopupwindow.dismiss();
					} else {
						mValuepopupwindow.dismiss();
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Builds the data rows from mInvestInfo's item list, choosing the money and holding columns
	 * from the current popup selections.
	 */
	private class Adapter extends BaseAdapter {

		private NativeInvestInfo value;

		private int colume_width;
		private int text_size;
		private int name_width;
		private int evaluation_width;

		@Override
		public int getCount() {

			// Zero rows when there is no data object, no item list or an empty list.
			if (value != null && value.item != null && value.item.size() != 0) {
				return value.item.size();
			} else
				return 0;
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

			ViewHolder holder = null;

			View v = convertView;
			// Fresh views are inflated once and keep their TextViews in a ViewHolder tag; recycled
			// views reuse that holder.
			if (convertView == null) {

				holder = new ViewHolder();
				v = activity.getLayoutInflater().inflate(R.layout.native_trans_invest_item, parent, false);
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();

				holder.nameView = (TextView) v.findViewById(R.id.iten_name);
				holder.moneyView = (TextView) v.findViewById(R.id.item_seltab1);
				holder.valueView = (TextView) v.findViewById(R.id.item_seltab2);
				holder.evaluationView = (TextView) v.findViewById(R.id.item_evaluation);

				v.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (value.item != null && value.item.get(position) != null) {
				// 名稱
				holder.nameView.setText(value.item.get(position).name);
				holder.nameView.setTextColor(ITEM_TEXT_SELECT_COLOR);
				holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						text_size);
				

				// 依選單顯示的金額欄位
				if(indexSelectMoney == 0){
					holder.moneyView.setText(value.item.get(position).this_invest_money);
				}else if(indexSelectMoney == 1){
					holder.moneyView.setText(value.item.get(position).total_invest_money);
				}else{
					holder.moneyView.setText(value.item.get(position).surface_money);
				}
				// Only this-period and surface money are colored: the text with thousands
				// separators removed, e.g. "-1,234" to "-1234", is passed to
				// FinanceFormat.getFinanceColor with "0" as the reference. Cumulative money keeps
				// the plain text color.
				if(indexSelectMoney == 0 || indexSelectMoney == 2){
					holder.moneyView.setTextColor(FinanceFormat.getFinanceColor("0", holder.moneyView.getText().toString().replaceAll(",", "")));
				}else{
					holder.moneyView.setTextColor(ITEM_TEXT_SELECT_COLOR);
				}
				holder.moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

				// 依選單顯示的持股欄位
				if(indexSelectValue == 0){
					holder.valueView.setText(value.item.get(position).stock_value);
				}else{
					holder.valueView.setText(value.item.get(position).stock_rate);
				}
				holder.valueView.setTextColor(ITEM_TEXT_SELECT_COLOR);
				holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

				// 評價法
				holder.evaluationView.setText(value.item.get(position).evaluation);
				holder.evaluationView.setTextColor(ITEM_TEXT_SELECT_COLOR);
				holder.evaluationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

			}

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
				}
			});

			return v;
		}

		/**
		 * Besides storing the data, setContent recomputes the sizes from the screen width. On a
		 * 1080 px screen the name column is 216, the valuation column 180, and each middle column
		 * (1080 - 216 - 180 - 20) / 2 = 332.
		 */
		public void setContent(NativeInvestInfo value) {
			this.value = value;

			text_size = (int) UICalculator.getRatioWidth(activity, 14);
			name_width = (int) (UICalculator.getWidth(activity) / 5f);// 1/5
			evaluation_width = (int) (UICalculator.getWidth(activity) / 6f);// 1/6
			colume_width = (int) ((UICalculator.getWidth(activity) - name_width - evaluation_width - 20f) / 2f);
		}
	}

	/**
	 * Caches the four TextViews of a row so a recycled view does not repeat findViewById.
	 */
	private class ViewHolder {

		TextView nameView;// id="@+id/iten_name"// 名稱
		TextView moneyView;// id="@+id/item_seltab1"// 金額欄位
		TextView valueView;// id="@+id/item_seltab2"// 持股欄位
		TextView evaluationView;// id="@+id/item_evaluation"// 評價法
	}

}
