/*
 * Shows a stock's director holdings: one row per holder with held shares, pledged shares and
 * pledge ratio (or the matching relationship figures), plus four summary totals above the list. A
 * "SpNewPHold" request for the current stock code goes out by the RDX publish path or the plain
 * send path, chosen by CommonInfo.isRDX(). Each reply callback parses into the shared
 * mNativeSpNewPHold field and posts HANDLER_UPDATE_LAYOUT, so the handler does all redrawing of
 * the totals and the list adapter. Two popups pick a header set (change_subject_percent, kept as a
 * preference) and a function item, and two toggle buttons reset the header set. onCreateView must
 * run before any message is handled, because the handler, adapters and popups all use the views it
 * creates.
 */
package com.drateto.function.nativeAfter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSpNewPHold;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;

public class NativeDirectorsGetStock extends NativeAfterBaseFragment {
	/**
	 * Used as the log tag and as the prefix of the preference key that stores
	 * change_subject_percent.
	 */
	private static String TAG = NativeProfitLossList.class.getSimpleName();
	private static boolean DEBUG = false;
	
	private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
	private final int ITEM_TEXT_SELECT_COLOR = 0xFFE1E1E1;
	private final int ITEM_COLOR = 0xFF777E81;
	private final int TITLE_NAME_COLOR = 0xFFA3AEB2;
	private String idCode;
	
	private Adapter adapter;
	private ListView listView;
	private View layout_2;
	
	private TextView item1, item2, item3, topItem1, topItem2, topItem3, topItem4;
	private DratetoButton the_income,the_year;
	private TextView function_item_spinner;
	
	/**
	 * Index into subject_item. It picks the three header labels and which field group the list
	 * rows show: 0 means the holder's own numbers, any other value means the relationship numbers.
	 * It is read from preferences with default 0 and limit 1.
	 */
	private int change_subject_percent = 0;
	private int change_subject_percentDefault = 0;
    private int change_subject_percentLimit = 1;
    
    private String[] function_item;
    private String[] subject_item;
    /**
     * Index into function_item, shown on the function spinner; popupAdapter changes it and the
     * handler redraws the spinner text from it.
     */
    private int select_function_item = 0;
	
	private int txtWidth = 0;
	/**
	 * True while the buy-side button (the_income) is selected, false after the_year is pressed.
	 * The handler resets item3's arrow only when it is false.
	 */
	private boolean income_or_year = true;
	
	private Drawable down, up, item_down, item_up;
	private ListPopupWindow mlistpopupwindow, mfunctionlistpopupwindow;
	private TextView item_subject;
	private LinearLayout quarter_item;
	
	/**
	 * What codes for the handler: LAYOUT redraws the totals and rebinds the adapter, YEAR only
	 * asks the adapter to rebind its current rows.
	 */
	private final int HANDLER_UPDATE_LAYOUT = 0;
	private final int HANDLER_UPDATE_YEAR = 1;
	/**
	 * Latest parsed reply, shared by the callbacks, the handler and both buttons; null means
	 * nothing is loaded for the current stock.
	 */
	private NativeSpNewPHold mNativeSpNewPHold;
	private LinearLayout contentLayout;
	
	/**
	 * RDX request path. A negative code from publishD2QTelegram means nothing was sent and no
	 * callback will come, so the error is shown and the progress dialog is closed here instead of
	 * in RDXCallback.
	 */
	private void sendRDXTel(){
		String gateway = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewPHold", idCode);
		int peterCode = PublishTelegram.getInstance().publishD2QTelegram(gateway, RDXCallback);
		if(peterCode < 0){
			ToastUtility.showMessage(context, getErrorMessage(peterCode));
			host.dismissProgressDialog();
		}
	}
	
	/**
	 * Non-RDX request path through send("S", ...) with queryTW as the reply handler; a negative
	 * code shows only the error text, and no progress dialog is closed on this path.
	 */
	private void sendTel(){
		String gateway = FunctionTelegram.getInstance().
				getSpStockAfter("SpNewPHold", idCode);
		int peterCode = PublishTelegram.getInstance().send("S", gateway, queryTW);
		if(peterCode < 0)
			ToastUtility.showMessage(context, getErrorMessage(peterCode));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On first creation the stock code comes from the arguments, with "" if "stkID" is absent;
		// after recreation it comes from the key that onSaveInstanceState writes.
		if(savedInstanceState == null){
			Bundle bundle = getArguments();
			idCode = bundle.getString("stkID", "");
		}else{
			idCode = savedInstanceState.getString("stkID");
		}
		
		change_subject_percent = getIntPrefLimited(TAG + "change_subject_percent", change_subject_percentDefault, change_subject_percentLimit);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageProperties = CommonUtility.getMessageProperties(context);
		configProperties = CommonUtility.getConfigProperties(context);
		// One fifth of the screen width; the list rows use the same width for each number column.
		txtWidth = (int)(UICalculator.getWidth(context)/5);
		// Each ";"-separated entry is one header set whose first three ","-separated parts label
		// item1 to item3, so every entry needs at least three parts. The header code and
		// popupItemAdapter index those parts without checks.
		subject_item = configProperties.getProperty("STOCK_DIRECTOR_GET_STOCK", "").split(";");
		layout_2 = inflater.inflate(R.layout.native_directors_get_stock, container, false);
		layout_2.setBackgroundColor(0xFF111416);
		
		// Splits the width left after a 30-unit ratio margin and 10 pixels into three equal
		// buttons. For example, on a 1080-pixel screen where that margin is 45 pixels, (1080 - 45
		// - 10) / 3 = 341.
		int item_width = (int) ((UICalculator.getWidth(context) - UICalculator.getRatioWidth(context, 30) - 10) / 3);
		
		LinearLayout tab_layout = (LinearLayout)layout_2.findViewById(R.id.tab_layout);
		// The tab bar stays hidden, but its height is still set so that it has the ratio height if
		// it is shown.
		tab_layout.setVisibility(View.GONE);
		tab_layout.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 30);
		function_item_spinner = (TextView) layout_2.findViewById(R.id.spinner_item_text);
		function_item_spinner.setBackgroundColor(0xFF2C3235);
		function_item_spinner.setTextColor(ITEM_TEXT_SELECT_COLOR);
		function_item_spinner.getLayoutParams().width = item_width;
		function_item_spinner.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opening the function popup flips the arrow to "close" and tints the text blue;
				// the dismiss listener below restores both.
				mfunctionlistpopupwindow.show();
				function_item_spinner.setCompoundDrawables(null, null, item_up, null);
				function_item_spinner.setTextColor(0xFF0C8BCF);
			}
		});
		
		// These arrows must be built before setCompoundDrawables further down, which draws
		// item_down straight away.
		item_down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
		item_down.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 15), (int)UICalculator.getRatioWidth(context, 12));
		item_up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
		item_up.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 15), (int)UICalculator.getRatioWidth(context, 12));
		
		mfunctionlistpopupwindow = new ListPopupWindow(context);
		mfunctionlistpopupwindow.setWidth( (int)UICalculator.getWidth(context) * 1 / 2);
		mfunctionlistpopupwindow.setModal(true);
		mfunctionlistpopupwindow.setAnchorView(function_item_spinner);
		mfunctionlistpopupwindow.setHorizontalOffset((int)UICalculator.getRatioWidth(context, 12));
		
		// Split on "," and indexed by select_function_item, which starts at 0; an empty property
		// still gives a one-element array, so index 0 exists.
		function_item = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
		function_item_spinner.setText(function_item[select_function_item]);
		function_item_spinner.setCompoundDrawables(null, null, item_down, null);
		mfunctionlistpopupwindow.setAdapter(new popupAdapter(function_item, true));
		
		mfunctionlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				function_item_spinner.setCompoundDrawables(null, null, item_down, null);
				function_item_spinner.setTextColor(ITEM_TEXT_SELECT_COLOR);
			}
		});
		
		quarter_item = (LinearLayout) layout_2.findViewById(R.id.quarter_item);
		the_income = (DratetoButton) layout_2.findViewById(R.id.the_income);
		the_year = (DratetoButton) layout_2.findViewById(R.id.the_year);
		the_income.setText("買超券商");
		the_income.getLayoutParams().width = item_width;
		the_income.setTextColor(ITEM_TEXT_SELECT_COLOR);
		the_income.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
		// Buy-side toggle: restyles both buttons, returns to header set 0 and redraws the cached
		// data. The stored preference for change_subject_percent is left as it was.
		the_income.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				the_income.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
				the_income.setTextColor(ITEM_TEXT_SELECT_COLOR);
				the_year.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
				the_year.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
				
				change_subject_percent = 0;
				income_or_year = true;
				String header[] = subject_item[change_subject_percent].split(",");
				item1.setText(header[0]);
				item2.setText(header[1]);
				item3.setText(header[2]);
				
				Message msg = handler.obtainMessage();
				// change_subject_percent was just set to 0, so this posts the cached data to the
				// handler without a new request. If that data is null, the handler's null-data
				// branch shows the no-data text.
				if(change_subject_percent == 0){
					msg.obj = mNativeSpNewPHold;
					msg.what = HANDLER_UPDATE_LAYOUT;
					handler.sendMessage(msg);
				}else{
					if(CommonInfo.isRDX())
						sendRDXTel();
					else
						sendTel();
				}
				// A new adapter is built so its selectedIndex picks up the reset value 0 and the
				// popup highlights the first header set.
				mlistpopupwindow.setAdapter(new popupItemAdapter(subject_item, false));
			}
		});
		
		the_year.setText("賣超券商");
		the_year.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		the_year.getLayoutParams().width = item_width;
		the_year.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		// Sell-side toggle: same reset as the_income. The difference is that it redraws from cache
		// only when data is held, and sends a new request when mNativeSpNewPHold is null.
		the_year.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				the_year.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
				the_year.setTextColor(ITEM_TEXT_SELECT_COLOR);
				the_income.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
				the_income.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
				
				change_subject_percent = 0;
				income_or_year = false;
				String header[] = subject_item[change_subject_percent].split(",");
				item1.setText(header[0]);
				item2.setText(header[1]);
				item3.setText(header[2]);
				
				Message msg = handler.obtainMessage();
				if(change_subject_percent == 0 && mNativeSpNewPHold != null){
					msg.obj = mNativeSpNewPHold;
					msg.what = HANDLER_UPDATE_LAYOUT;
					handler.sendMessage(msg);
				}else{
					if(CommonInfo.isRDX())
						sendRDXTel();
					else
						sendTel();
				}
				mlistpopupwindow.setAdapter(new popupItemAdapter(subject_item, false));
			}
		});
		
		topItem1 = (TextView) layout_2.findViewById(R.id.lab_item1);
		// Each summary label is half the screen wide and right-aligned, so its value ends at the
		// same edge whatever the label length.
		topItem1.getLayoutParams().width = (int) (UICalculator.getWidth(context) / 2f);
		topItem1.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 14);
		topItem1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
		topItem1.setGravity(Gravity.RIGHT);
		
		topItem2 = (TextView) layout_2.findViewById(R.id.lab_item2);
		topItem2.getLayoutParams().width = (int) (UICalculator.getWidth(context) / 2f);
		topItem2.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 14);
		topItem2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
		topItem2.setGravity(Gravity.RIGHT);
		
		topItem3 = (TextView) layout_2.findViewById(R.id.lab_item3);
		topItem3.getLayoutParams().width = (int) (UICalculator.getWidth(context) / 2f);
		topItem3.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 14);
		topItem3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
		topItem3.setGravity(Gravity.RIGHT);
		
		topItem4 = (TextView) layout_2.findViewById(R.id.lab_item4);
		topItem4.getLayoutParams().width = (int) (UICalculator.getWidth(context) / 2f);
		topItem4.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 14);
		topItem4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
		topItem4.setGravity(Gravity.RIGHT);
		
		LinearLayout list_item = (LinearLayout)layout_2.findViewById(R.id.list_item);
		list_item.setBackgroundColor(0xFF090A0B);
		
		item_subject = (TextView) layout_2.findViewById(R.id.item_subject);
		item_subject.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
		item_subject.setTextColor(ITEM_COLOR);
		
		// Headers start from the stored header set, so a restored change_subject_percent must
		// index an existing entry of subject_item.
		String temp[] = subject_item[change_subject_percent].split(",");
		item1 = (TextView) layout_2.findViewById(R.id.item_q1);
		item1.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
		item1.setText(temp[0]);
		item1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
		item1.setTextColor(ITEM_COLOR);
		item1.setBackgroundColor(0xFF182125);
		
		item2 = (TextView) layout_2.findViewById(R.id.item_q2);
		item2.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
		item2.setText(temp[1]);
		item2.setTextColor(ITEM_COLOR);
		item2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
		item2.setBackgroundColor(0xFF182125);
		
		item3 = (TextView) layout_2.findViewById(R.id.item_q3);
		item3.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
		item3.setText(temp[2]);
		item3.setTextColor(ITEM_COLOR);
		item3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
		item3.setBackgroundColor(0xFF182125);

		// Tapping the header row opens the header-set popup and flips item3's arrow; the popup's
		// dismiss listener flips it back.
		quarter_item.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mlistpopupwindow.show();
				item3.setCompoundDrawables(null, null, up, null);
			}
		});
		
		// Built before item3's compound drawable is set below; the click and dismiss listeners use
		// them only later, at run time.
		down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
		down.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 15), (int)UICalculator.getRatioWidth(context, 12));
		up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
		up.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 15), (int)UICalculator.getRatioWidth(context, 12));
		

		item_subject.setText("姓名(職稱)");
		
		item3.setCompoundDrawables(null, null, down, null);
		item3.setCompoundDrawablePadding((int)UICalculator.getRatioWidth(context, 5));
		
		mlistpopupwindow = new ListPopupWindow(context);
		// Width is 7/10 of the screen and the offset 3/10 minus 10 pixels, so together they span
		// the screen less 10 pixels. For example, on 1080 pixels the popup is 756 wide at offset
		// 314.
		mlistpopupwindow.setWidth( (int)UICalculator.getWidth(context) * 7 / 10);
		mlistpopupwindow.setModal(true);
		mlistpopupwindow.setAnchorView(item_subject);
		mlistpopupwindow.setHorizontalOffset((int)UICalculator.getWidth(context) * 3 / 10 - 10);
		mlistpopupwindow.setAdapter(new popupItemAdapter(subject_item, false));
		
		mlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				item3.setCompoundDrawables(null, null, down, null);
			}
		});
		listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
		// The adapter has no data until setContent, so the list starts empty.
		listView.setAdapter(adapter = new Adapter());
		
		contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
		noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 16));
		return layout_2;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Drops queued update messages so none reaches views that are being torn down, and
		// dismisses both popups so their windows are not left attached to a destroyed view.
		handler.removeCallbacksAndMessages(null);
		if (mlistpopupwindow != null) {
			mlistpopupwindow.dismiss();
		}
		if (mfunctionlistpopupwindow != null) {
			mfunctionlistpopupwindow.dismiss();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Created on the thread that creates the fragment and bound to that thread's looper. Both
	 * callbacks and the UI listeners post here, so every redraw happens in this one place.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
	            case HANDLER_UPDATE_LAYOUT:
	            	// A null obj comes from the failure and timeout paths. That case shows the
	            	// content area with the last drawn data, or the no-data text when none is held.
	            	if(msg.obj != null){
	            		// Checks the field, not msg.obj: setSTKItem or a failed queryTW reply may
	            		// have cleared the data after the message was posted.
	            		if(mNativeSpNewPHold == null){
	            			contentLayout.setVisibility(View.GONE);
	            			noDataText.setVisibility(View.VISIBLE);
	            			return true;
	            		}else{
	            			contentLayout.setVisibility(View.VISIBLE);
	            			noDataText.setVisibility(View.GONE);
	            		}
	            		
	            		function_item_spinner.setText(function_item[select_function_item]);
	            		if(mNativeSpNewPHold != null){
	            			topItem1.setTextColor(ITEM_TEXT_SELECT_COLOR);
	            			// The label up to ": " is tinted TITLE_NAME_COLOR and the value after
	            			// it keeps the select color. For example, "持股合計: 1200(張)" has ": " at
	            			// index 4, so characters 0 to 3 get the title tint.
	            			String str = "持股合計: "+mNativeSpNewPHold.TotalGet+"(張)";
	            			SpannableString spanStr = new SpannableString(str);
	            			int color = TITLE_NAME_COLOR;
	            			spanStr.setSpan(new ForegroundColorSpan(color), 0, str.indexOf(": "), 0);
	            			topItem1.setText(spanStr,BufferType.SPANNABLE);
	            			
	            			topItem2.setTextColor(ITEM_TEXT_SELECT_COLOR);
	            			String str2 = "佔總股本: "+mNativeSpNewPHold.TotalRate+"%";
	            			SpannableString spanStr2 = new SpannableString(str2);
	            			int color2 = TITLE_NAME_COLOR;
	            			spanStr2.setSpan(new ForegroundColorSpan(color2), 0, str2.indexOf(": "), 0);
	            			topItem2.setText(spanStr2,BufferType.SPANNABLE);

	            			topItem3.setTextColor(ITEM_TEXT_SELECT_COLOR);
	            			String str3 = "設質合計: "+mNativeSpNewPHold.TotalSet+"(張)";
	            			SpannableString spanStr3 = new SpannableString(str3);
	            			int color3 = TITLE_NAME_COLOR;
	            			spanStr3.setSpan(new ForegroundColorSpan(color3), 0, str3.indexOf(": "), 0);
	            			topItem3.setText(spanStr3,BufferType.SPANNABLE);

	                		topItem4.setTextColor(ITEM_TEXT_SELECT_COLOR);
	            			String str4 = "設質比例: "+mNativeSpNewPHold.RateSet+"%";
	            			SpannableString spanStr4 = new SpannableString(str4);
	            			int color4 = TITLE_NAME_COLOR;
	            			spanStr4.setSpan(new ForegroundColorSpan(color4), 0, str4.indexOf(": "), 0);
	            			topItem4.setText(spanStr4,BufferType.SPANNABLE);
	            		}
	            		// Neither function item changes the buy-side view. On the sell side,
	            		// item3's arrow is reset to "open" and padded again.
	            		if(income_or_year){
		            		switch(select_function_item){
			            		default:
			            			break;
		            		}
	            		}else{
	            			switch(select_function_item){
			            		default:
			            			item3.setCompoundDrawables(null, null, down, null);
		                			item3.setCompoundDrawablePadding((int)UICalculator.getRatioWidth(context, 5));
			            			break;
		            		}
	            		}
	            		
	            		// notifyDataSetInvalidated makes the list rebuild its rows from the new
	            		// content instead of reusing the old row set.
	            		adapter.setContent(mNativeSpNewPHold);
	            		adapter.notifyDataSetInvalidated();
	            		return true;
	            	}else if(mNativeSpNewPHold == null){
            			contentLayout.setVisibility(View.GONE);
            			noDataText.setVisibility(View.VISIBLE);
	            	}else{
            			contentLayout.setVisibility(View.VISIBLE);
            			noDataText.setVisibility(View.GONE);
	            	}
	            	return true;
	            // Rebinds the rows from whatever the adapter already holds, without touching the
	            // totals or the visibility of the no-data text.
	            case HANDLER_UPDATE_YEAR:
	            	adapter.notifyDataSetChanged();
	            	return true;
			}
			return false;
		}
	});
	
	/**
	 * Row adapter for the header-set popup; each entry of subject_item is shown split into its
	 * comma parts.
	 */
	private class popupItemAdapter extends BaseAdapter{
		String subject[];
		String prefix = "";
		int selectedIndex;
		
		public popupItemAdapter(String subject[], boolean apiStkname){
			this.subject = subject;
			// Copied once at construction, which is why the buttons build a new adapter after
			// resetting change_subject_percent.
			selectedIndex = change_subject_percent;
		}
		
		@Override
		public int getCount() {
			return subject.length;
		}

		@Override
		public Object getItem(int position) {
			return subject[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_itemtab, parent, false);
			}
			TextView textView1 = (TextView) convertView.findViewById(R.id.lab_item1);
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(context, 12));
			String str[] = subject[position].split(",");
			textView1.setText(prefix+str[0]);
			TextView textView2 = (TextView) convertView.findViewById(R.id.lab_item2);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(context, 12));
			textView2.setText(prefix+str[1]);
			TextView textView3 = (TextView) convertView.findViewById(R.id.lab_item3);
			textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(context, 12));
			textView3.setText(prefix+str[2]);
			TextView textView4 = (TextView) convertView.findViewById(R.id.lab_item4);
			textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(context, 12));
			// With a fourth part, the row shows four columns of 7/45 screen width each (168 pixels
			// on a 1080 screen) with the third centred. Otherwise it shows three columns of 7/35,
			// 7/35 and 7/32 (216, 216 and 236 pixels) with the third right-aligned.
			if(str.length > 3){
				textView4.setText(prefix+str[3]);
				textView1.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7f / 45f);
				textView2.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7f / 45f);
				textView3.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7f / 45f);
				textView3.setGravity(Gravity.CENTER);
				textView4.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7f / 45f);
				textView4.setVisibility(View.VISIBLE);
			}else{
				textView1.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7f / 35f);
				textView2.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7f / 35f);
				textView3.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7f / 32f);
				textView3.setGravity(Gravity.RIGHT);
				textView4.setVisibility(View.GONE);
			}
			// Views are reused, so the background is set in both branches to clear a highlight
			// left from an earlier position.
			if(position == selectedIndex)
				convertView.setBackgroundColor(0xFF0C8BCE);
			else
				convertView.setBackgroundColor(0xFF2D3236);
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Choosing the row that is already selected only closes the popup.
					if(selectedIndex != position){
						selectedIndex = position;
						String str[] = subject[selectedIndex].split(",");
						change_subject_percent = position;
						// Unlike the button resets, a popup choice is saved to preferences. A
						// fresh request follows, and the list adapter uses the new index to choose
						// its column fields.
						putIntPref(TAG + "change_subject_percent", change_subject_percent);
						item1.setText(str[0]);
						item2.setText(str[1]);
						item3.setText(str[2]);
						
						if(CommonInfo.isRDX())
							sendRDXTel();
						else
							sendTel();
					}
					mlistpopupwindow.dismiss();
				}});
			return convertView;
		}
	}
	
	/**
	 * Row adapter for the function-item popup. selectedIndex starts at the int default 0, which
	 * matches the initial select_function_item.
	 */
	private class popupAdapter extends BaseAdapter{
		String[] items;
		String prefix = "";
		int selectedIndex;
		
		public popupAdapter(String[] items, boolean apiStkname){
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each row is a single text cell; the highlight and the click listener are reapplied on
		 * every bind because rows are recycled.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.textview_item);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(context, 12));
			textView.setText(prefix+items[position]);
			if(position == selectedIndex)
				textView.setBackgroundColor(0xFF0C8BCE);
			else
				textView.setBackgroundColor(0xFF2D3236);
			textView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(selectedIndex != position){
						selectedIndex = position;
						// A layout refresh is posted with the current data, which may be null. In
						// that case the handler shows the no-data text.
						select_function_item = selectedIndex;

	            		Message msg = handler.obtainMessage();
	            		msg.obj = mNativeSpNewPHold;
	            		msg.what = HANDLER_UPDATE_LAYOUT;
	            		handler.sendMessage(msg);
						
						function_item_spinner.setText(function_item[selectedIndex]);						
					}
					mfunctionlistpopupwindow.dismiss();
				}});
			return convertView;
		}
	}
	
	/**
	 * List adapter for holder rows. It holds the reply given through setContent and fills each
	 * row's name cell and three number cells.
	 */
	private class Adapter extends BaseAdapter {
		private NativeSpNewPHold value;
		private int text_size;
		private final int textColor = 0xFFE1E1E1;
		private final int BGColor = 0xFF111416;
		private final int SelColor = 0xFF283337;
		private int colume_width, colume_width1;
		private String percent;

		@Override
		public int getCount() {
			// No rows exist until setContent supplies data, so the text_size set there is always
			// in place before any row is bound.
			if (value != null && value.items!=null) {
				return value.items.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return value.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View v = convertView;

			// Standard holder pattern: the four cells are looked up once per inflated row and
			// reused through the view tag.
			if (convertView == null) {
				holder = new ViewHolder();

				v = activity.getLayoutInflater().inflate(R.layout.native_directors_get_stock_item, parent, false);

				holder.subjectText = (TextView) v.findViewById(R.id.item_subject);
				holder.q1Text = (TextView) v.findViewById(R.id.item_q1);
				holder.q2Text = (TextView) v.findViewById(R.id.item_q2);
				holder.q3Text = (TextView) v.findViewById(R.id.item_q3);
				
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// The name and the title, in parentheses, are stacked with a line break, each in its
			// own HTML font color.
			String str = "<font color=#E1E1E1>"+ value.items.get(position).name + "</font>"
						  +"<br>"
					      +"<font color=#A3AEB2>("+ value.items.get(position).title + ")</font>";
			holder.subjectText.setText(Html.fromHtml(str));
			holder.subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			
			// Header set 0 shows the holder's own held count, pledged count and pledge rate; any
			// other set shows the relationship counterparts. Each value is fitted to one fifth of
			// the screen width by setAutoText.
			if(change_subject_percent == 0){
				if(value != null && value.items!=null && value.items.get(position)!=null){
					UICalculator.setAutoText(holder.q1Text, 
							value.items.get(position).nowGetNumber,(int)(UICalculator.getWidth(context)/5), 
							text_size, textColor);
					UICalculator.setAutoText(holder.q2Text, 
							value.items.get(position).setStockNumber,(int)(UICalculator.getWidth(context)/5), 
							text_size, textColor);
					UICalculator.setAutoText(holder.q3Text, 
							value.items.get(position).setStockRate,(int)(UICalculator.getWidth(context)/5), 
							text_size, textColor);
				}else{
					holder.q1Text.setText("--");
					holder.q2Text.setText("--");
					holder.q3Text.setText("--");
				}
			}else{
				if(value != null && value.items!=null && value.items.get(position)!=null){
					holder.q1Text.setText(value.items.get(position).RelationshipGetNumber);
					holder.q2Text.setText(value.items.get(position).RelationshipSetNumber);
					holder.q3Text.setText(value.items.get(position).RelationshipSetRate);
					
					UICalculator.setAutoText(holder.q1Text, 
							value.items.get(position).RelationshipGetNumber,(int)(UICalculator.getWidth(context)/5), 
							text_size, textColor);
					UICalculator.setAutoText(holder.q2Text, 
							value.items.get(position).RelationshipSetNumber,(int)(UICalculator.getWidth(context)/5), 
							text_size, textColor);
					UICalculator.setAutoText(holder.q3Text, 
							value.items.get(position).RelationshipSetRate,(int)(UICalculator.getWidth(context)/5), 
							text_size, textColor);
				}else{
					holder.q1Text.setText("--");
					holder.q2Text.setText("--");
					holder.q3Text.setText("--");
				}
			}					
			
			holder.subjectText.invalidate();
			holder.q1Text.invalidate();
			holder.q2Text.invalidate();
			holder.q3Text.invalidate();
			
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder tag = (ViewHolder) v.getTag();
				}
			});
			return v;
		}

		/**
		 * Also sets text_size to the 14-unit ratio size, which getView applies to every cell.
		 */
		public void setContent(NativeSpNewPHold value) {
			this.value = value;
			text_size = (int) UICalculator.getRatioWidth(context, 14);
		}
	}
	
	private class ViewHolder{
		TextView subjectText;
		TextView q1Text, q2Text, q3Text;
	}

	/**
	 * Reply handler for the RDX path. The progress dialog is closed in callback only;
	 * callbackTimeout does not close it.
	 */
	private ICallback RDXCallback = new ICallback(){
		@Override
		public void callback(TelegramData telegramData) {
			host.dismissProgressDialog();
			// The reply counts as success only when both codes are 0 and the result code parsed
			// from the JSON is "000". Failure keeps the previous data, unlike
			// queryTW.
			if(telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json))){
				if(DEBUG)
					Log.d(TAG, "telegramData.content="+telegramData.json);
				
				// The RDX reply carries its JSON directly in telegramData.json, so it is parsed as
				// is.
				mNativeSpNewPHold = ParserTelegram.parserSpNewPHold(telegramData.json);
				
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				msg.obj = mNativeSpNewPHold;
				handler.sendMessage(msg);
			} else {
				// No obj is attached, so the handler shows the content area, or the no-data text when no data is held.
				ToastUtility.showMessage(context, telegramData.message);
				Message msg = handler.obtainMessage();
            	msg.what = HANDLER_UPDATE_LAYOUT;
            	handler.sendMessage(msg);
			}
		}
		
		@Override
		public void callbackTimeout() {
			// A timeout posts an update with no obj and leaves the held data in place, so the
			// previous rows stay visible if there were any.
			ToastUtility.showMessage(context, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
        	msg.what = HANDLER_UPDATE_LAYOUT;
        	handler.sendMessage(msg);
		}
	};
	
	/**
	 * Reply handler for the send path; the reply body comes as raw content and is turned into a
	 * string by STKItemUtility.readString before parsing.
	 */
	private ICallback queryTW = new ICallback() {
		public void callback(TelegramData telegramData) {
			String resultCode = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
			//成功就填入清單
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && resultCode.equals("000")) {
				if(DEBUG)
					Log.d(TAG, "telegramData.content="+telegramData.json);

				mNativeSpNewPHold = ParserTelegram.parserSpNewPHold(STKItemUtility.readString(telegramData.content));
				
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				msg.obj = mNativeSpNewPHold;
				handler.sendMessage(msg);
				
			} else {
				// On failure the held data is cleared, so the handler's null-obj branch switches
				// to the no-data text instead of leaving the old rows.
				mNativeSpNewPHold = null;
				ToastUtility.showMessage(context, telegramData.message);
				Message msg = handler.obtainMessage();
            	msg.what = HANDLER_UPDATE_LAYOUT;
            	handler.sendMessage(msg);
			}
		}

		public void callbackTimeout() {
			ToastUtility.showMessage(context, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
        	msg.what = HANDLER_UPDATE_LAYOUT;
        	handler.sendMessage(msg);
		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saved under the same "stkID" key that onCreate reads when it is recreated.
		outState.putString("stkID", idCode);
	}

	@Override
	public void refreshData() {
		super.refreshData();
		
		if(CommonInfo.isRDX())
			sendRDXTel();
		else
			sendTel();
	}
	
	@Override
	public void setSTKItem(STKItem item) {
		super.setSTKItem(item);

		if(DEBUG)
			Log.d(TAG, "setSTKItem");
		
		// A null code becomes "", so the request builders never get null.
		if (item.code != null) {
			this.idCode = item.code;
		} else {
			this.idCode = "";
		}
		
		// Clears the previous stock's data so no later redraw shows it for the new code; this
		// method sends no new request itself.
		mNativeSpNewPHold = null;
	}
}
