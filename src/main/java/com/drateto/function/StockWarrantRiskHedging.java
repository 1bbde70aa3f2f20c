/*
 * Shows a form for a warrant risk-hedging query, sends it over the shared telegram publisher, and
 * opens a result screen when the reply holds data. The user enters an item ID, a strategy, an item
 * unit count, a holding-time index and a trade-unit index. When the item ID field loses focus, a
 * GETSTK lookup is sent, and its reply fills in the item name. callback() runs for every reply
 * from both requests and routes each one by telegram ID. The handler then either shows the item
 * name, opens the result screen or shows an alert. Replies are parsed into hedgeCount and
 * hedgeItem, which message 0 then packs into the config bundle.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigInteger;
import java.util.ArrayList;

public class StockWarrantRiskHedging extends BaseFragment implements ICallback{
	/**
	 * One publisher carries both the item lookup and the hedge request, and both pass this
	 * fragment as the callback, so every reply arrives in callback().
	 */
	private PublishTelegram			 				telegram;
	private FunctionTelegram						telegramContent;

	/**
	 * Keeps the menu dialog that is showing so its own item-click listener can dismiss it; each
	 * menu button replaces it.
	 */
	private DratetoDialog							dialog;
	
	private DratetoEditText							ItemID_Input;
	private TextView								ItemName_Text;
	private Button									Strategy_Btn1;
	private Button									Strategy_Btn2;
	private DratetoEditText							ItemUnit_Input;
	private TextView								ItemDate_Selection;
	private TextView								TradeUnit_Selection;
	
	private View 						  		 	layout_2;
	/**
	 * A value of 2 selects the first strategy button and 1 selects the second; onCreateView
	 * overwrites this with the configured default.
	 */
	private int         						    strategy_option = 2;
	/**
	 * Index into the comma-separated date menu, sent as its decimal string rather than as the menu
	 * text.
	 */
	private int										item_date = 0;
	/**
	 * Index into the trade-unit menu, sent as a string in the same way as item_date.
	 */
	private int										trade_unit = 0;
	
    /**
     * Multiplies every text size and width, for example 14 * scale sp for most labels; it is set
     * in onAttach, so onCreateView must run after it.
     */
    private float     					        	scale;
	/**
	 * Reference screen height in inches; a screen of this height gives a scale of 1.
	 */
	private float								  	normalSize = 3;

	/**
	 * One entry per result row, each row being that line's fields split on underscores; dataParser
	 * refills it on each successful hedge reply.
	 */
	private ArrayList<String[]>						hedgeItem = new ArrayList<String[]>();
	/**
	 * The row count taken from the first reply field, not from hedgeItem.size(); message 0 reports
	 * no data when it is zero or less.
	 */
	private int 									hedgeCount;
	
	/**
	 * Built with the one-argument constructor, so messages run on the looper of the thread that
	 * creates the fragment; what 0, 1 and 2 mean is set by callback().
	 */
	private Handler									handler =  new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				switch(msg.what){
				
					case 0 :
					{
						// Zero or a negative count shows the no-data alert, and no result screen
						// opens.
						if(hedgeCount <= 0){
	        				
                        	DialogUtility.showSimpleAlertDialog(activity,messageProperties.getProperty("RISK_HEDGING_NO_DATA")).show();
						}
	        			else{
	        				
		        			Bundle bundle = new Bundle();
		        			bundle.putString("FunctionType", "EventManager");
		        			bundle.putString("FunctionEvent", "StockWarrantRiskHedgingTable");
		        			
	        				Bundle configBundle = new Bundle();
	        				configBundle.putString("itemID", ItemID_Input.getText().toString());
	        				configBundle.putString("type", String.valueOf(strategy_option));
	        				configBundle.putString("date", String.valueOf(item_date));
	        				configBundle.putString("trade_unit", String.valueOf(trade_unit));
	        				configBundle.putString("item_unit", ItemUnit_Input.getText().toString());

		        			// The same list instance goes into the bundle, together with the
		        			// request values read from the inputs now, so the result screen gets
		        			// the rows and the query that produced them.
		        			configBundle.putSerializable("hedgeItem", hedgeItem);
	        				configBundle.putInt("hedgCount", hedgeCount);
			    			bundle.putBundle("Config", configBundle);
			    			
			    			host.doFunctionEvent(bundle);
	        			}
	        			return true;
					}
					case 1 :
					{
						// A null object or an item carrying a non-empty error clears the name, so
						// a stale name never stays beside a changed ID.
						if(msg.obj == null){
							ItemName_Text.setText("");
						}
						else{
							STKItem item = (STKItem)msg.obj;
							if(item.error == null || item.error.equals("")){
								ItemName_Text.setText(item.name);
							}
							else{
								ItemName_Text.setText("");
							}
						}
						return true;
					}
					case 2 :
					{
						// Only reached for failed replies, which pass the whole TelegramData so
						// its message can be shown.
						TelegramData telegramData = (TelegramData)msg.obj;
						DialogUtility.showSimpleAlertDialog(activity,telegramData.message).show();
						return true;
					}
				}
				return false;
			}
	});
	
	/**
	 * Every reply dismisses the progress dialog first; the lookup sent on focus loss never shows
	 * one, so the isProgressDialogShowing check keeps that case harmless.
	 */
	@Override
	public void callback(TelegramData telegramData) {
		if (host.isProgressDialogShowing()) {
			host.dismissProgressDialog();
		}
				
		if(telegramData.isSuccess()){
			// Replies are told apart only by ID: GETSTK is the name lookup, and any other
			// successful reply is treated as the hedge result.
			if(telegramData.telegramID.equals("GETSTK")){
				byte[] bytes = CommonUtility.copyByteArray(telegramData.content);
				// Parses a copy of the content as a query result and uses only its first item.
				STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, bytes).list.get(0);
				handler.sendMessage(handler.obtainMessage(1, item));
				
			}else{
				// Parsing finishes before message 0 is queued, so the handler reads the updated
				// hedgeCount and hedgeItem.
				dataParser(telegramData.content);
				handler.sendEmptyMessage(0);
			}
		}else{
			// On failure the name is cleared at once, and the error text is shown through message
			// 2.
			ItemName_Text.setText("");
			handler.sendMessage(handler.obtainMessage(2, telegramData));
		}
	}
	
	/**
	 * Turns a hedge reply into hedgeCount and hedgeItem. For a body "2\r\nA_B\r\nC_D", hedgeCount
	 * becomes 2 and hedgeItem becomes [[A,B],[C,D]].
	 */
	private void dataParser(byte[] data) {
	    // The first 11 bytes are skipped before the rest is read as a string.
	    String dataBody = IOUtility.readString(data, 11, data.length - 11);
	    String[] fields = dataBody.split("\r\n");       
		 
		// At least one row line must follow a non-empty count line; otherwise hedgeCount is set to
		// 0 and hedgeItem keeps its previous rows.
		if (fields != null && !(fields[0].equals("")) && fields.length > 1) {

        	// Rows are cleared only after the count parses, so old rows stay in place until a new
        	// list is built.
        	hedgeCount = Integer.parseInt(fields[0]);

        	hedgeItem.clear();
			for (int i = 1; i < fields.length; i++) {
				String[] column = fields[i].split("_");
				hedgeItem.add(column);
			}

		}else{
        	hedgeCount = 0;
		}
	}

	/**
	 * A timeout also dismisses any progress dialog; its alert text comes from properties, not
	 * messageProperties.
	 */
	@Override
	public void callbackTimeout() {
		
		if (host.isProgressDialogShowing()) {
			host.dismissProgressDialog();
		}
		DialogUtility
				.showSimpleAlertDialog(activity,properties.getProperty("ERROR_PUBLISH_TIMEOUT")).show();
	}
	
	/**
	 * Computes scale and loads messageProperties and the two telegram singletons, all of which
	 * onCreateView reads.
	 */
	@Override
	public void onAttach(Activity activity){

        super.onAttach(activity) ;
        
        //用以支援不同手機螢幕大小，若以手機尺吋 3 吋為基準
        DisplayMetrics     displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Pixels divided by density times 160 gives roughly the screen height in inches. For
        // example, 1920 px at density 3 gives 1920 / 480 = 4 inches.
        float updateScale = displaymetrics.heightPixels / (displaymetrics.density * 160f);
     
        // Continuing that example, 4 / 3 gives a scale of about 1.33, so a 14 sp label is drawn at
        // about 18.7 sp.
        scale =  updateScale / normalSize;
		  
		messageProperties = CommonUtility.getMessageProperties(activity);
		telegramContent   = FunctionTelegram.getInstance();
		telegram= PublishTelegram.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// 使用 custom view 製做 ActionBar
		View layout_tmp = inflater.inflate(R.layout.actionbar_normal, container, false);		
		Button leftBtn = (Button) layout_tmp.findViewWithTag("BtnLeft");
		leftBtn.setText(messageProperties.getProperty("BACK", ""));

		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		Button rightBtn = (Button) layout_tmp.findViewWithTag("BtnRight");
		rightBtn.setText(messageProperties.getProperty("RISK_HEDGING_RIGHT_BUTTON"));
		rightBtn.setBackgroundResource(R.drawable.phn_btn_selector_transparent);

		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				// The item ID is the only field checked here; an empty ID shows an alert and sends
				// nothing.
				if(ItemID_Input.getText().toString() == null || ItemID_Input.getText().toString().equals("")){
	    			DialogUtility.showSimpleAlertDialog(activity,messageProperties.getProperty("RISK_HEDGING_ERROR_NO_ITEM_ID")).show();					
				}
				else{

			        // Request fields follow the form state at tap time, and the strategy, date and
			        // trade unit are sent as numbers; the last two arguments are the configured
			        // page size and a literal "0".
			        String userData = telegramContent.getWRNTHEDGE(
			        		ItemID_Input.getText().toString(), 
			        		String.valueOf(strategy_option),   		
			        		String.valueOf(item_date),
			        		String.valueOf(trade_unit),
			        		ItemUnit_Input.getText().toString(),
			        		messageProperties.getProperty("RISK_HEDGING_MAX_PAGE"), "0");
			        
					// Hides the keyboard for both editable fields before the progress dialog
					// appears.
					InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				    inputManager.hideSoftInputFromWindow(ItemID_Input.getWindowToken(), 0);
	                inputManager.hideSoftInputFromWindow(ItemUnit_Input.getWindowToken(), 0);
					
					host.showProgressDialog();

			        // The reply returns through callback(), which dismisses the progress dialog
			        // shown just above.
			        telegram.send("S", userData, StockWarrantRiskHedging.this);
			        
				}
			}
		});

		TextView window_title = (TextView) layout_tmp.findViewWithTag("Text");
		window_title.setTextColor(Color.WHITE);
		window_title.setText("風險對沖");
		
		// Replaces the action bar content with the custom view built above, without a logo or
		// background.
		getCustomActionBar().setDisplayShowCustomEnabled(true);
		getCustomActionBar().setDisplayShowHomeEnabled(false);     //不使用Logo(圖)
		getCustomActionBar().setBackgroundDrawable(null);
		getCustomActionBar().setCustomView(layout_tmp);
		
		//inflate fragment layout
		layout_2 = inflater.inflate(R.layout.fragment_risk_hedging, container, false);  
			
		//以下：只是一個框框 -- 商品代號
		TextView ItemID_Text = (TextView) layout_2.findViewById(R.id.ItemID_Text);
		ItemID_Text.setText(Html.fromHtml(messageProperties.getProperty("RISK_HEDGING_ITEM_ID")));
		ItemID_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);

		ItemID_Input = (DratetoEditText) layout_2.findViewById(R.id.ItemID_Input);
		ItemID_Input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);
		ItemID_Input.setWidth((int) (300 * scale));
		
		//輸入商品代號框框
		ItemID_Input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ItemUnit_Input.clearFocus();
				ItemID_Input.clearFocus();
				ItemID_Input.requestFocus();				
			}
		});
		// Losing focus with a non-empty ID sends a GETSTK lookup, so the other controls'
		// clearFocus calls on ItemID_Input are what trigger the name lookup.
		ItemID_Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					ItemUnit_Input.clearFocus();					
					if(!(ItemID_Input.getText().toString().equals("")))					
					{
			            String userData = telegramContent.getSTK(ItemID_Input.getText().toString());
						telegram.send("S", userData, StockWarrantRiskHedging.this);
					}
				}

		}
		});				
			
		ItemName_Text = (TextView) layout_2.findViewById(R.id.ItemName_Text);
		ItemName_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);
		
		//以下：只是一個框框 -- 操作策略：選擇賣出 / 買進
		TextView Strategy_Text = (TextView) layout_2.findViewById(R.id.Strategy_Text);
		Strategy_Text.setText(Html.fromHtml(messageProperties.getProperty("RISK_HEDGING_STRATEGY")));
		Strategy_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);

		Strategy_Btn1 = (Button) layout_2.findViewById(R.id.Strategy_Button1);
		Strategy_Btn1.setText(messageProperties.getProperty("RISK_HEDGING_STRATEGY_BTN1"));
		Strategy_Btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);
		Strategy_Btn1.setWidth((int) (100 * scale));

		// Selects strategy 2 and repaints both buttons; clearing the ID focus first may trigger
		// the lookup.
		Strategy_Btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(ItemID_Input.isFocusable()){
					ItemID_Input.clearFocus();
				}
				strategy_option = 2;
				changeStrategyBtnColor();
			}
		});

		Strategy_Btn2 = (Button) layout_2.findViewById(R.id.Strategy_Button2);
		Strategy_Btn2.setText(messageProperties.getProperty("RISK_HEDGING_STRATEGY_BTN2"));
		Strategy_Btn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);
		Strategy_Btn2.setWidth((int) (100 * scale));

		// Selects strategy 1; changeStrategyBtnColor highlights this second button for that value.
		Strategy_Btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ItemID_Input.isFocusable()){
					ItemID_Input.clearFocus();
				}
				strategy_option = 1;
				changeStrategyBtnColor();
			}
		});

		// The configured default replaces the field's initial 2, and the buttons are painted to
		// match before the view is shown.
		strategy_option = Integer.parseInt(messageProperties.getProperty("RISK_HEDGING_STRATEGY_OPTION_DEFAULT"));
		changeStrategyBtnColor();
		
		//以下：只是一個框框 -- 操作標的
		TextView ItemUnit_Text = (TextView) layout_2.findViewById(R.id.ItemUnit_Text);
		ItemUnit_Text.setText(Html.fromHtml(messageProperties.getProperty("RISK_HEDGING_ITEM_UNIT")));
		ItemUnit_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);

		ItemUnit_Input = (DratetoEditText) layout_2.findViewById(R.id.ItemUnit_Input);
		// Starts with the configured default unit count; the text watcher below keeps later edits
		// in range.
		ItemUnit_Input.setText(messageProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT"));
		ItemUnit_Input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);
		ItemUnit_Input.setWidth((int) (200 * scale));
		ItemUnit_Input.clearFocus();

		ItemUnit_Input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ItemID_Input.clearFocus();				
				ItemUnit_Input.requestFocus();
			}
		});

		//操作標的
		ItemUnit_Input.addTextChangedListener(new TextWatcher() {
			
			// Clamps each edit: empty text or a value below 1 becomes "1", and when a maximum is
			// configured, a value above it becomes that maximum. The setText calls here trigger
			// this watcher again with the clamped text.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals("")) {
					ItemUnit_Input.setText("1");
				} else {
					BigInteger inputNum = new BigInteger(s.toString());
					if (inputNum.compareTo(new BigInteger("1")) == -1) {
						ItemUnit_Input.setText("1");
					} else if ((!messageProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX").equals("")) && (inputNum.compareTo(new BigInteger(messageProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX"))) == 1) ) {
						ItemUnit_Input.setText(messageProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX"));
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		ImageButton ItemUnit_Decrease = (ImageButton) layout_2.findViewById(R.id.ItemUnit_Decrease);
		// Steps the unit count down by one after moving focus to the field; empty text becomes
		// "1".
		ItemUnit_Decrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ItemID_Input.isFocusable()){
					ItemID_Input.clearFocus();
				}
				
				ItemUnit_Input.requestFocus();
				
				if (ItemUnit_Input.getText() != null
						&& !ItemUnit_Input.getText().toString().equals("")) {

					String tmp = ItemUnit_Input.getText().toString();
					BigInteger inputNum = new BigInteger(tmp);

					// A value of 1 passes this check and becomes 0, and the text watcher then sets
					// it back to 1, so the count never rests below 1.
					if (inputNum.compareTo(BigInteger.valueOf(1)) == -1) {
						ItemUnit_Input.setText("1");
					} else {
						inputNum = inputNum.subtract(BigInteger.valueOf(1));
						String result = inputNum.toString();
						ItemUnit_Input.setText(result);
					}
				} else {
					ItemUnit_Input.setText("1");
				}
			}
		});

		ImageButton ItemUnit_Increase = (ImageButton) layout_2.findViewById(R.id.ItemUnit_Increase);
		// Steps the unit count up by one, capped by the configured maximum when one is set; empty
		// text becomes "1".
		ItemUnit_Increase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ItemID_Input.isFocusable()){
					ItemID_Input.clearFocus();
				}
				ItemUnit_Input.requestFocus();
				if (ItemUnit_Input.getText() != null
						&& !ItemUnit_Input.getText().toString().equals("")) {

					String tmp = ItemUnit_Input.getText().toString();
					BigInteger inputNum = new BigInteger(tmp);

					// An empty maximum property means no upper limit.
					if(messageProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX").equals(""))
					{
						inputNum = inputNum.add(BigInteger.valueOf(1));
						String result = inputNum.toString();
						ItemUnit_Input.setText(result);

					}else{

						BigInteger max = new BigInteger(messageProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX"));						

						// With a maximum of 10, a value of 9 becomes 10, while 10 or more is set
						// to exactly 10.
						if (inputNum.compareTo(max) >= 0) {
							ItemUnit_Input.setText(messageProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX"));
						}else{
							inputNum = inputNum.add(BigInteger.valueOf(1));
							String result = inputNum.toString();
							ItemUnit_Input.setText(result);

						}
					}
				} else {
					ItemUnit_Input.setText("1");
				}
				
			}
		});	

		// The step and menu buttons take the unit label's layout height as both width and height,
		// so they are square and match the label.
		ViewGroup.LayoutParams ll_params1 = ItemUnit_Text.getLayoutParams();
		int simListBtnSize = ll_params1.height;
		
		ViewGroup.LayoutParams ll_params = ItemUnit_Increase.getLayoutParams();
		ll_params.width = simListBtnSize;
		ll_params.height = simListBtnSize;

		ViewGroup.LayoutParams ll_params3 = ItemUnit_Decrease.getLayoutParams();
		ll_params3.width = simListBtnSize;
		ll_params3.height = simListBtnSize;
		
		//以下：只是一個框框 -- 條    件
		TextView Condition_Text = (TextView) layout_2.findViewById(R.id.Condition_Text);
		Condition_Text.setText(Html.fromHtml(messageProperties.getProperty("RISK_HEDGING_ITEM_CONDITION")));
		Condition_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);
		
		//持有時間
		item_date = Integer.parseInt(messageProperties.getProperty("RISK_HEDGING_ITEM_DATE_MENU_DEFAULT"));		
		
		TextView ItemDate_Text = (TextView) layout_2.findViewById(R.id.ItemDate_Text);
		ItemDate_Text.setText(Html.fromHtml(messageProperties.getProperty("RISK_HEDGING_ITEM_DATE")));
		ItemDate_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);
		
	    // Menu entries come from one comma-separated property; the chosen position is both the
	    // label shown and the index sent.
	    final String[] dateMenu = messageProperties.getProperty("RISK_HEDGING_ITEM_DATE_MENU").split(",");

	    ItemDate_Selection = (TextView) layout_2.findViewById(R.id.ItemDate_Selection);
	    // The default index must be a valid position in dateMenu, because it picks the initial
	    // label and also sets item_date above.
	    ItemDate_Selection.setText(dateMenu[Integer.parseInt(messageProperties.getProperty("RISK_HEDGING_ITEM_DATE_MENU_DEFAULT"))]);
	    ItemDate_Selection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);
	    
		ImageButton ItemDate_Query = (ImageButton) layout_2.findViewById(R.id.ItemDate_Query);
		ViewGroup.LayoutParams ll_params3_5 = ItemDate_Query.getLayoutParams();
		ll_params3_5.width = simListBtnSize;
		ll_params3_5.height = simListBtnSize;
		ItemDate_Query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(ItemID_Input.isFocusable()){
					ItemID_Input.clearFocus();
				}
				// A new dialog is built on every tap, and the listener reads the field, so it
				// dismisses this instance.
				dialog = null;
				dialog = DialogUtility.showMenuAlertDialog(activity,
						dateMenu, null, false,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, 
									int pos,
									long id) {
								dialog.dismiss();
								// Only the position is stored; the request sends this index, not
								// the menu text.
								item_date = pos;
								// 轉出目前 menu 選單中的值
								ItemDate_Selection
										.setText(dateMenu[pos]);
							}
						});

				dialog.show();
				
			}
		});
		
		//交易單位
		trade_unit = Integer.parseInt(messageProperties.getProperty("RISK_HEDGING_TRADE_UNIT_MENU_DEFAULT"));
		
		TextView TradeUnit_Text = (TextView) layout_2.findViewById(R.id.TradeUnit_Text);
		TradeUnit_Text.setText(Html.fromHtml(messageProperties.getProperty("RISK_HEDGING_TRADE_UNIT")));
		TradeUnit_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);		
		
	    // Same scheme as the date menu: the default index sets both trade_unit and the initial
	    // label.
	    final String[] tradeUnitMenu = messageProperties.getProperty("RISK_HEDGING_TRADE_UNIT_MENU").split(",");
	    
	    TradeUnit_Selection = (TextView)layout_2.findViewById(R.id.TradeUnit_Selection);
	    TradeUnit_Selection.setText(tradeUnitMenu[Integer.parseInt(messageProperties.getProperty("RISK_HEDGING_TRADE_UNIT_MENU_DEFAULT"))]);
	    TradeUnit_Selection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * scale);		
		
		ImageButton TradeUnit_Query = (ImageButton) layout_2.findViewById(R.id.TradeUnit_Query);
		ViewGroup.LayoutParams ll_params4 = TradeUnit_Query.getLayoutParams();
		ll_params4.width = simListBtnSize;
		ll_params4.height = simListBtnSize;
		TradeUnit_Query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ItemID_Input.isFocusable()){
					ItemID_Input.clearFocus();
				}
				dialog = null;
				dialog = DialogUtility.showMenuAlertDialog(activity,
						tradeUnitMenu, "", false,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, 
									int pos,
									long id) {
								dialog.dismiss();
								// Stores the chosen position, which becomes the trade-unit field
								// of the next request.
								trade_unit = pos;
								TradeUnit_Selection.setText(tradeUnitMenu[pos]);
							}
						});

				dialog.show();
			}
		});

		TextView Description = (TextView) layout_2.findViewById(R.id.Description);
		Description.setText(Html.fromHtml(messageProperties.getProperty("RISK_HEDGING_DESCRIPTION")));
		Description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 * scale);
		
        ScrollView scrollView = (ScrollView) layout_2.findViewById(R.id.layout);
        // Any touch-down on the scroll area clears the ID focus, which sends the lookup if an ID
        // was typed.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
			// Equals MotionEvent.ACTION_DOWN, whose value is 0.
			private final int ACTION_DOWN = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch(action){
				case ACTION_DOWN:
					if(ItemID_Input.isFocusable()){
						ItemID_Input.clearFocus();
					}
					break;
				}
				// Returning false leaves the event to the ScrollView, so scrolling still works.
				return false;
			}
		});
        
		return layout_2;
	}
	    	
	/**
	 * Paints the selected strategy button in color with white text and the other gray; values
	 * other than 1 and 2 leave both unchanged.
	 */
	private void changeStrategyBtnColor() {
		switch (strategy_option) {
		case 1:
			Strategy_Btn1.setBackgroundResource(R.drawable.btn_gray_left);
			Strategy_Btn1.setTextColor(Color.GRAY);
			Strategy_Btn2.setBackgroundResource(R.drawable.btn_green_right);
			Strategy_Btn2.setTextColor(Color.WHITE);
			break;
		case 2:
			Strategy_Btn1.setBackgroundResource(R.drawable.btn_red_left);
			Strategy_Btn1.setTextColor(Color.WHITE);
			Strategy_Btn2.setBackgroundResource(R.drawable.btn_gray_right);
			Strategy_Btn2.setTextColor(Color.GRAY);
			break;
		}
	}
}
