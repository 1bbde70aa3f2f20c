/*
 * Shows a two-column grid of stock items fetched from the server for one market range. When the
 * fragment is opened in trade mode, tapping an item returns its code to the target fragment.
 * onAttach reads the arguments and the config lists, and onCreateView builds the action bar, binds
 * ItemAdapter through initContent and then sends the request through getRange. The network
 * callback posts the parsed SearchData to the handler, which stores it in itemData (the only data
 * the adapter and click listener read) and then either refreshes the grid or shows a message view.
 * onDetach resets the paging counters.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchData;
import com.drateto.variable.object.trade.ITradeAccount;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

public class TypeQuoteListFrameKind extends BaseFragment {
	/**
	 * Variable define
	 */
    private final String TAG = TypeQuoteListFrameKind.class.getSimpleName();
    private final boolean DEBUG = false;
    /**
     * Message codes handled by the handler below: parsed data, request timeout, and the
     * input-length prompt.
     */
    private final int HANDLER_CALL_BACK_DATA = 0;
    private final int HANDLER_CALLBACK_TIMEOUT = 1;
    private final int HANDLER_INPUT_LENGTH = 2;
    private ItemAdapter mAdapter;
    private Button back, btnRight;
    private TextView title;
    private TextView upTxt;
    /**
     * Latest parsed result; replaced only inside the handler's data case, and read by position in
     * ItemAdapter and the click listener.
     */
    private SearchData itemData;
	private LinearLayout searchLayout;
	private LinearLayout btnPageLayout;
    private LinearLayout down;
	private View layout = null;
	private View actionbar = null;
    private String functionID;
    private String[] functionIDs;
    private String functionName;
    private String[] functionNames;
    private GridView gridView;
    /**
     * Paging state: start is the offset sent in getRange, count and totalPage form the
     * "count/totalPage" text in refreshPage, and onDetach puts all of these back to their initial
     * values.
     */
    private int start = 0;
    private int count = 1;
    private int total = 0;
	private int len = 0;
	private int totalPage = 0;
	/**
	 * Default only; onAttach overwrites it with the "tabID" argument.
	 */
	private String tabID = "TW";
    private String rangeType = "";
    private boolean isTrade = false;

    /**
	 * Handler 
	 */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
	            case HANDLER_CALL_BACK_DATA: {
                    itemData = (SearchData) msg.obj;
                    if (itemData != null && itemData.stk != null) {
                        // Removes a message frame left by an earlier createNoAlertItemView so the
                        // grid is visible again.
                        if (down != null && down.getChildCount()==2){
                            down.removeViewAt(1);
                        }
                        hidePageBtn();
                        // Joins the codes with a trailing comma, e.g. codes 1101 and 1102 give
                        // "1101,1102,".
                        StringBuffer code = new StringBuffer();
                        for (int i = 0; i < itemData.stk.size(); i++) {
                            code.append(itemData.stk.get(i).code);
                            code.append(",");
                        }

                        // An empty list leaves the grid as it was, and no message view is shown
                        // either.
                        if (itemData.stk.size() > 0) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Null data or a null stock list from the parser both end here.
                        createNoAlertItemView(messageProperties.getProperty("TYPE_QUOTE_FRAME_NO_SEARCH_ITEM", "無搜尋結果"));
                    }
	                functionCallback.dismissProgressDialog();
	                break;
                }
	            case HANDLER_CALLBACK_TIMEOUT:
                    createNoAlertItemView(messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"));
                    functionCallback.dismissProgressDialog();
	                // Drops any messages still queued on this handler.
	                handler.removeCallbacksAndMessages(null);
	                break;
                case HANDLER_INPUT_LENGTH:
                    Toast.makeText(hostActivity, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    functionCallback.dismissProgressDialog();
                    break;
            }
            return false;
        }
    });

    /**
     * Replaces any second child of down with a full-size black frame holding the message centered
     * in white; does nothing when message or down is null.
     */
    private void createNoAlertItemView(String message) {
        if(message!=null && down != null ) {
            if (down != null && down.getChildCount()==2){
                down.removeViewAt(1);
            }
            FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

            FrameLayout fl = new FrameLayout(hostActivity);
            fl.setBackgroundColor(Color.BLACK);
            fl.setLayoutParams(fl_params);

            TextView desc = new TextView(hostActivity);
            desc.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            desc.setGravity(Gravity.CENTER);
            UICalculator.setAutoText(desc, message, (int)UICalculator.getWidth(hostActivity), UICalculator.getRatioWidth(hostActivity, 16), Color.WHITE);

            fl.addView(desc, fl_params);
            // down is stretched to fill its parent so the frame covers the whole content area.
            down.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            down.addView(fl);
        }
    }
    
    private void getRange() {
    	// Requests up to 100 items of rangeType starting at offset start; a negative transaction
    	// id means the request was not sent, and the callback only parses when both gatewayCode
    	// and peterCode are 0.
    	int transactionID = PublishTelegram.getInstance().send("S",
				FunctionTelegram.getInstance().getSTKRange(rangeType, "0123", start, 100),
				new ICallback() {
					
					@Override
					public void callbackTimeout() {
						handler.sendEmptyMessage(HANDLER_CALLBACK_TIMEOUT);
					}
					
					@Override
					public void callback(TelegramData data) {
						if(data.gatewayCode==0 && data.peterCode==0){
							// The parse result replaces itemData on the handler's thread.
							handler.obtainMessage(HANDLER_CALL_BACK_DATA, ParserTelegram.parseSearchV2(CommonUtility.copyByteArray(data.content))).sendToTarget();
						} else {
							ToastUtility.showMessage(hostActivity, data.message);
							functionCallback.dismissProgressDialog();
						}
					}
				});

		// Sending failed before any callback, so the dialog must be dismissed here.
		if(transactionID < 0){
			ToastUtility.showMessage(hostActivity, getErrorMessage(transactionID));
			functionCallback.dismissProgressDialog();
		}
    }

    /**
     * Must run after layout is inflated and before getRange, because the handler calls
     * mAdapter.notifyDataSetChanged when data arrives.
     */
    private void initContent(){
        gridView = (GridView) layout.findViewById(R.id.content);
        mAdapter = new ItemAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setCacheColorHint(0);
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps have no effect unless the fragment was opened with IsTrade.
                if (isTrade) {
                	
                	STKItem stk = itemData.stk.get(position);
                	
                	ITradeAccount account = TradeImpl.account;
                	// Rejects the item when the account holds a stock account for it and its type
                	// is "ZZ", when marketType is 07, 08 or 09, or when the item carries its own
                	// error text.
                	if ((account != null && account.hasStockAccount(stk) && stk.type.equals("ZZ")) || stk.marketType.equals("07") || stk.marketType.equals("08") || stk.marketType.equals("09") || !TextUtils.isEmpty(stk.error)) {
                		
                		String errMsg = TradeImpl.accInfo.getMessage("O_STOCK_UNAVAILBLE");
                		
                		// The item's own error text takes precedence over the generic unavailable
                		// message.
                		if (!TextUtils.isEmpty(stk.error)) {
                			errMsg = stk.error;
                		}
                		
                        ToastUtility.showMessage(hostActivity, errMsg);
                        
					} else {
                    Fragment fragment = getTargetFragment();
                    if (fragment != null) {
                        // The code goes in slot 0 of a six-slot array and the rest are empty; it
                        // is delivered to the target fragment's onActivityResult with result code
                        // 0.
                        String[] sodatas = {itemData.stk.get(position).code, "", "", "", "", ""};
                        Intent intent = new Intent();
                        intent.putExtra("sodata", sodatas);
                        fragment.onActivityResult(getTargetRequestCode(), 0, intent);

                        // With flags 0, popBackStack(name, 0) pops down to the named entry and
                        // keeps it; without a name only the top entry is popped.
                        if (args.containsKey("TargetEventTypeName")) {
                            getFragmentManager().popBackStack(args.getString("TargetEventTypeName"), 0);
                        } else {
                            getFragmentManager().popBackStack();
                        }

					}
                    }
                } 
            }
        });
    }

    /**
     * Serves itemData.stk to the grid; the count is 0 while itemData or its list is null, and
     * getItem returns the position itself.
     */
    class ItemAdapter  extends BaseAdapter {
        @Override
        public int getCount() {
            return (itemData != null && itemData.stk != null) ? itemData.stk.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view and inflates item_menu_common only when none is given.
            View view = convertView;
            if (view == null) {
                LayoutInflater factory = hostActivity.getLayoutInflater();
                view = factory.inflate(R.layout.item_menu_common, parent, false);
            }
            DratetoTextView text1 = (DratetoTextView) view.findViewById(R.id.item);
            text1.getLayoutParams().height = (int) UICalculator.getRatioWidth(hostActivity,36);
            text1.setGravity(Gravity.CENTER);
            text1.setTextColor(Color.BLACK);
            text1.setBackgroundColor(Color.LTGRAY);
            text1.setTextSize(UICalculator.getRatioWidth(hostActivity, getResources().getInteger(R.integer.list_font_size)));
            text1.setText(itemData.stk.get(position).name);
            // The tag is code and name joined by "_", e.g. "1101_Name".
            text1.setTag(itemData.stk.get(position).code + "_" + itemData.stk.get(position).name);
            text1.invalidate();
            return view;
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Reads args here, so the arguments bundle must already be set when the fragment attaches.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		
		tabID = args.getString("tabID");
		functionID = args.getString("MarketType");
		functionName = args.getString("FunctionName");
		isTrade = args.getBoolean("IsTrade");
		// The market type argument doubles as the range type sent in getRange.
		rangeType = functionID;

		// Prefers comma-separated string properties; if neither key holds a String, it falls back
		// to raw values stored in the map, which must be String[] for the casts to succeed.
		if (configProperties.getProperty(functionID + "_Code") != null || configProperties.getProperty(functionID + "_Name") != null) {
			functionIDs = configProperties.getProperty(functionID + "_Code", "").split(",");
			functionNames = configProperties.getProperty(functionID + "_Name", "").split(",");
		} else if (configProperties.get(functionID + "_Code") != null || configProperties.get(functionID + "_Name") != null) {
			functionIDs = (String[]) configProperties.get(functionID + "_Code");
			functionNames = (String[]) configProperties.get(functionID + "_Name");
		}
		
		// Defaults to 200; a non-numeric ListCount makes Integer.valueOf throw.
		len = Integer.valueOf(configProperties.getProperty("ListCount", "200"));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containcontainerer, Bundle savedInstanceState) {
		
		layout = inflater.inflate(R.layout.fragment_menu_common, containcontainerer, false);
        Utility.hiddenKeyboard(hostActivity, layout);
		btnPageLayout = (LinearLayout) layout.findViewById(R.id.btnPageLayout);
		down = (LinearLayout) layout.findViewById(R.id.down);
		
		// Multiple-window mode finds the action bar views by id, while the other layout finds them
		// by tag and hides the right button.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionbar = inflater.inflate(R.layout.actionbar_normal_v2, containcontainerer, false);
			back = (Button) actionbar.findViewById(R.id.left);
			back.setBackgroundResource(R.drawable.btn_back_2);
			back.setText("返回");
			title = (TextView) actionbar.findViewById(R.id.text);
		} 
		else {
			actionbar = inflater.inflate(R.layout.actionbar_normal_v3, containcontainerer, false);
			back = (Button) actionbar.findViewWithTag("BtnLeft");
			back.setText(messageProperties.getProperty("BACK", ""));
			btnRight = (Button) actionbar.findViewWithTag("BtnRight");
			btnRight.setVisibility(View.INVISIBLE);
			title = (TextView) actionbar.findViewWithTag("Text");
		}

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                getFragmentManager().popBackStack();
			}
		});
		title.setTextColor(Color.WHITE);
		title.setText(functionName);
		getCustomActionBar().setDisplayShowCustomEnabled(true);
        getCustomActionBar().setDisplayShowHomeEnabled(false);
        getCustomActionBar().setBackgroundDrawable(null);
		getCustomActionBar().setCustomView(actionbar);

		// The search row of the shared layout is not used here.
		searchLayout = (LinearLayout) layout.findViewById(R.id.searchLayout);
		if(searchLayout!=null){
			searchLayout.setVisibility(View.GONE);
		}

		initContent();
        // The request is resent every time the view is created.
        getRange();
		
		return layout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
        Utility.hiddenKeyboard(hostActivity, btnPageLayout);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Resets paging so a reattached fragment starts from the first page.
		start = 0;
		count = 1;
		total = 0;
		len = 0;
		totalPage = 0;
		searchMode = false;
	}

	/**
	 * Returns true for every key, so no key event passes beyond this fragment; only Back has an
	 * effect, which is to pop the stack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            getFragmentManager().popBackStack();
        }
		return true;
	}
	
	protected void hidePageBtn() {
        Utility.hiddenKeyboard(hostActivity, btnPageLayout);
        btnPageLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Writes "count/totalPage", e.g. "1/3", into upTxt, limited to a fifth of the screen width.
	 */
	private void refreshPage() {
		StringBuffer sb = new StringBuffer().append(Integer.toString(count))
				.append("/").append(Integer.toString(totalPage));
		
		UICalculator.setAutoText(upTxt, sb.toString(), (int)(UICalculator.getWidth(hostActivity)/5f), UICalculator.getRatioWidth(hostActivity, 16));
	}

    private Boolean searchMode = Boolean.FALSE;
}
