/*
 * Lets the user pick an underlying stock, either from a configured list or by typing a keyword,
 * then shows the matching warrants and opens the warrant list screen for the one chosen. A list
 * tap or a search sends a request through sendTelegram, and the reply is split into code=name rows
 * by warrantParser. Those rows go through the handler to merchdialog, which builds the picker
 * dialog. The fields currentPosition, isSearchingProduct and title carry the origin of the request
 * from the click handlers into the reply callback and the dialog.
 */
package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.WarrantListAdapter;
import com.drateto.widget.utility.DialogUtility;

public class StockOptionTarget extends BaseFragment{
	
	/**
	 * Key for the screen title in both the arguments bundle and the saved state; StockOptionV2
	 * opens this screen with the same "title" key.
	 */
	public static final String TAG_TITLE = "title";
	
	/**
	 * Bound to the Looper of the thread that creates the fragment, so merchdialog builds the
	 * dialog on that thread whichever thread delivers the network callback.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// currentPosition and title are read when the message is handled, not when it was
			// sent, so they reflect the latest click.
			merchdialog(currentPosition, title, (String[][])msg.obj);
		}
		
	};
	
	private DratetoEditText edit;
	private String inputString;
	
	/**
	 * list holds display names and codeList the matching codes; a row position indexes both, so
	 * the two properties must have the same length and order.
	 */
	private String[] list;
	private String[] codeList;
	private String mainTitle;
	private String title;
	
	private View actionBar;
	
	private DratetoDialog dialog;
	
	private boolean setSearchText = false;
	
	/**
	 * True while a keyword search is outstanding; the reply callback turns it into currentPosition
	 * = -1 so merchdialog knows there is no list row behind the result.
	 */
	private boolean isSearchingProduct;
	private int currentPosition;
	
	private InputMethodManager inputManager;
	private View layout_2;
	
	/**
	 * Sends the warrant query with the merchandise ID, the search key and the current product ID.
	 * Every outcome (send failure, error reply, timeout, no data, data) dismisses the progress
	 * dialog that the callers show just before calling this.
	 */
	private void sendTelegram(final String merchID, final String strKey) {
		int sendResult = 
		PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().sendGetWRNTTG(merchID, strKey, CommonInfo.prodID), 
				new ICallback() {
					
					@Override
					public void callback(TelegramData td) {
						// A nonzero gateway or peter code means the server rejected the request;
						// its message is shown and parsing is skipped.
						if(td.gatewayCode != 0 || td.peterCode != 0)
						{
							ToastUtility.showMessage(activity, td.message);
							mainActivity.dismissProgressDialog();
							return;
						}
						
						String data = Utility.readString(td.content);
						
						String[][] items = warrantParser(data);
						
						// Null only when the reply content was empty, which is reported as no
						// matching product.
						if(items != null)
						{
							// The flag is cleared only on a successful reply; after an error it
							// stays set until the next list tap resets it.
							if(isSearchingProduct)
							{
								isSearchingProduct = false;
								currentPosition = -1;
							}
							
							handler.sendMessage(handler.obtainMessage(0, items));
							
							mainActivity.dismissProgressDialog();
						}
						else
						{
							ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
							mainActivity.dismissProgressDialog();
						}
					}

					@Override
					public void callbackTimeout() {
						ToastUtility.showMessage(activity, messageProperties.getProperty("SearchStockOptionOInfoTimeout"));
						mainActivity.dismissProgressDialog();
					}
				});
		
		// A negative result means the request was not sent at all, so no callback will arrive and
		// the progress dialog must be dismissed here.
		if(sendResult < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(sendResult));
			mainActivity.dismissProgressDialog();
		}
	}
	
	/**
	 * Fills in the custom action bar view inflated in onCreateView, so actionBar must be set
	 * before this runs; the view IDs looked up in each branch exist only in the layout inflated
	 * for that show mode.
	 */
	private void setupActionBar()
	{
		// 16 is the ActionBar show-custom flag, so only the custom view is displayed.
		getActionBarCompat().setDisplayOptions(16);
		getActionBarCompat().setCustomView(actionBar);
		
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			TextView text = (TextView)actionBar.findViewById(R.id.text);
			
			text.setTextColor(Color.WHITE);
			text.setText(mainTitle);
			
			Button btnLeft = 
					(Button)actionBar.findViewById(R.id.left);
			
			btnLeft.setBackgroundResource(R.drawable.btn_menu);
			btnLeft.setText("選單");
			btnLeft.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
			((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).leftMargin = (int)UICalculator.getRatioWidth(activity, 5);
			((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).width = (int)UICalculator.getRatioWidth(activity, 30);
			((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).height = (int)UICalculator.getRatioWidth(activity, 30);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mainActivity.switchLeftMenu();
				}
			});
		}
		else {
			DratetoTextView text = 
					(DratetoTextView)actionBar.findViewById(R.id.actionbar_title);
			DratetoActionBarButton btnLeft = 
					(DratetoActionBarButton)actionBar.findViewById(R.id.actionbar_left);
			
			btnLeft.setText(messageProperties.getProperty("BACK", ""));
			btnLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			
			text.setText(mainTitle);
			text.setTextSize(UICalculator.getRatioWidth(activity, 20));
			text.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Turns "A=x\r\nB=y" into {{"A","x"},{"B","y"}}: carriage returns are dropped, lines are split
	 * on newlines and each line on "=". Empty input returns null rather than an empty array.
	 */
	private String[][] warrantParser(String data)
	{
		String[][] resultString = null;
		
		if(data.length() > 0)
		{
			data = data.replaceAll("\r", "");
			String[] s = data.split("\n");
			
			resultString = new String[s.length][];
			for(int i = 0; i < s.length; i++)
			{
				resultString[i] = s[i].split("=");
			}
		}
		
		return resultString;
	}
	
	/**
	 * Builds a list dialog from the second field of each parsed row; tapping a row opens the
	 * warrant list screen filtered by that row's code and, for list-driven searches, the selected
	 * underlying's code.
	 */
	public void merchdialog(final int position, final String strTitle,
			final String[][] items){
		
		// Possible when the reply holds only line breaks, e.g. "\r\n" becomes "\n", whose split
		// yields an empty array.
		if(items.length < 1) {
			DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
		} else {
			String[] item = new String[items.length];
			for(int i = 0; i < items.length; i++) {
				// A row with no "=" has only one field, so its label stays null in the dialog.
				if(items[i].length >= 2) {
					item[i] = items[i][1];
				}
			}
			
			dialog = DialogUtility.showCustomListAlertDialog(activity, strTitle, item, true, new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
					
					// -1 marks a keyword search, which has no list row and therefore no underlying
					// code to pass on.
					String productCode = 
							(position == -1) ? 
									"":
									codeList[position];
					
					WarrantParameter param =
							new WarrantParameter("", items[index][0], productCode, 
									0,
									0,
									0,
									0,
									0,
									0,
									100);
					// Rows without a second field fall back to an empty name in the next screen's
					// title.
					String strKey = (items[index].length >= 2) ? items[index][1] : "";
					String strValue = items[index][0];
					
	        		Bundle bundle = new Bundle();
	        		bundle.putString("StockOptionListTitle", "現貨標的："+strKey);
	        		bundle.putSerializable("StockOptionParam", param);
	        		// The bundle keys StockOptionListTitle and StockOptionParam are the same ones
	        		// StockOptionV2 uses when opening this screen.
	        		openFunction("StockOptionListV2", bundle);
	        		
					dialog.dismiss();
				}
			});	
			
			dialog.show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		
		// A restored instance takes its title from saved state; a fresh one uses the configured
		// stock info title in multiple-window mode and the caller's argument otherwise.
		if(savedInstanceState == null) {
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				mainTitle = messageProperties.getProperty("STOCK_INFO_TITLE");	
			} else {
				mainTitle = arguments.getString(TAG_TITLE);
			}
		} else {
			mainTitle = savedInstanceState.getString(TAG_TITLE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString(TAG_TITLE, mainTitle);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// setup actionbar
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		} else {
			actionBar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		}
		// Runs after the mode-specific layout is inflated because it looks up views inside
		// actionBar.
		setupActionBar();
		
		// initialize property data
		list = getPropertyArray("SOT_Name");
		codeList = getPropertyArray("SOT_Code");
		
		inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		View root = inflater.inflate(R.layout.fragment_stock_option_target, container, false);
		// Kept so onDestroyView can hide the keyboard using this view.
		layout_2 = root;

       
		TextView tvErrorMsg = (TextView)root.findViewById(R.id.error_text);
		
		tvErrorMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
		
		edit = (DratetoEditText)root.findViewById(R.id.search_text);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit clears a shown validation error and restores the normal text colour.
				if(root.findViewById(R.id.error_text).getVisibility() == View.VISIBLE)
				{
					root.findViewById(R.id.error_text).setVisibility(View.GONE);
					edit.setTextColor(SkinUtility.getColor(SkinKey.Z05));	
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
				
		Button btnSearch = (Button)root.findViewById(R.id.search_button);
		btnSearch.setText(messageProperties.getProperty("SEARCH"));
		btnSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String key = edit.getText().toString().trim();
				
				// A keyword search has no list row, so the dialog title is blank.
				title = "";

				if(key.length() > 0)
				{
					// The trimmed key must pass the sixth key-in and input rules from the config;
					// otherwise the text is recoloured and the error label shown, and nothing is
					// sent.
					if(CheckEditText.isSafeWord(key, configProperties.getProperty("KEY_IN_RULE6"), 
							configProperties.getProperty("INPUT_RULE6")))
					{
						mainActivity.showProgressDialog();
						isSearchingProduct = true;
						// No merchandise ID is given, so the typed key alone drives the search.
						sendTelegram(null, key);
				
					}
					else
					{
						edit.setTextColor(SkinUtility.getColor(SkinKey.Z11));
						root.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
					}	
				}
				else
				{
					ToastUtility.showMessage(activity, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"));	
				}

			}
		});
		
		
		WarrantListAdapter adapter = new WarrantListAdapter(activity, list);
		ListView MainMenu = (ListView)root.findViewById(R.id.search_list);
		MainMenu.setCacheColorHint(Color.TRANSPARENT);
		MainMenu.setDividerHeight(0);
		MainMenu.setBackgroundColor(SkinUtility.getColor(SkinKey.A29));
		
		MainMenu.setContentDescription("ListView");
		MainMenu.setAdapter(adapter);	
		MainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				String t = (String)arg0.getAdapter().getItem(pos);
				title = t;
				
				// Recorded so the dialog can later pick codeList[pos] as the product code.
				currentPosition = pos;
				isSearchingProduct = false;
				mainActivity.showProgressDialog();
				// For a list tap the selected code is used both as merchandise ID and as search
				// key.
				sendTelegram(codeList[pos], codeList[pos]);
				
			}
		});
		
		return root;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Hides the soft keyboard when the view is torn down so it does not stay open over the
		// next screen.
		Utility.hiddenKeyboard(activity, layout_2);
	}
	
}
