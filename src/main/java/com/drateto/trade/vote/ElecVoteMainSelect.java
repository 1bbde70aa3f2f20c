/*
 * Shows a paged list of meeting rows for electronic voting, filtered by the securities and vote
 * status passed in the fragment arguments, and sends the user from a selected row to a vote,
 * query, amend or delete screen. onCreateView builds the list and sends the page-1 request through
 * doRequest. onRSFinish takes each reply, replaces or appends the rows, and has checkLoadInfo show
 * a "load more" bar that requests the next page. CustomAdapter holds the JSON rows and caches one
 * view per position; its checkbox listeners uncheck the other cached rows and show the bottom
 * action bar for the current status. The action bar's click listeners read the chosen row by index
 * from the adapter data, may ask for an account number in a dialog, and then replace this fragment
 * with a detail fragment on the back stack.
 */
package com.drateto.trade.vote;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.connection.ConnectionRSListener;
import com.drateto.securities.vote.requestdata.TDCC002;
import com.drateto.securities.vote.responsedata.TDCC002Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.widget.DratetoCheckBox;
import com.drateto.securities.vote.widget.DratetoEditText;
import com.drateto.trade.R;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements ConnectionRSListener so that replies to requests sent through sendRequest come back
 * in onRSFinish.
 */
public class ElecVoteMainSelect extends BaseElecVote implements ConnectionRSListener {
    /**
     * The same name is used to build the request envelope and, with "TDCC" removed, as the key
     * passed to sendRequest: "TDCC002" becomes "002".
     */
    String telName = "TDCC002";
    /**
     * Set true when a bottom action bar is shown and false when it is hidden or when a next page
     * is requested.
     */
    boolean isBottomFuncShown;
    private ListView lv_select;
    private View layout_2;
    private TextView tv_tab_title1;
    /**
     * Static, so every instance of this class shares it. It is set from value_state in
     * onCreateView and picks the row mode for the adapter and the text of the header.
     */
    private static int voteIndex; 
    /**
     * Holds the last page index the server reported. A "load more" click requests PAGEINDEX+1, so
     * after page 2 arrives the next request is for "3".
     */
    private int PAGEINDEX = 1;
    /**
     * True from a "load more" click until its reply arrives, so onRSFinish appends the new rows
     * instead of replacing the list.
     */
    private boolean isLoadPage = false;
    ViewGroup parentContainer;

    /**
     * Both values are read from the fragment arguments and sent with every request. value_state is
     * expected to be "U", "V" or "E".
     */
    private String value_securities = "";
    private String value_state = "";
    
	/**
	 * Row modes matched to status codes "U", "V" and "E". Each mode picks the status text, the
	 * checkbox listener and the bottom action bar for a row.
	 */
	private static final int STATE_VOTE_NO = 0;
    private static final int STATE_VOTE_DONE = 1;
    private static final int STATE_VOTE_TIME_LIMIT = 2;
    
    /**
     * The overlap-meeting message is shown at most once per fragment instance, later pages
     * included.
     */
    private boolean isOverLapMsgShow = true;
    
    /**
     * addAdapterData replaces this with a new adapter, so the listeners read the field when
     * clicked and do not capture it.
     */
    private CustomAdapter voteAdapter;
    
    @Override
	protected void bindBackButton() {
		Button btn = (Button)actionBarView.findViewWithTag("BtnBack");
		btn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode==100&&data!=null) doRequest("1");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// A missing VOTE_STATUS defaults to "U". Without arguments, value_state stays "", so no
    	// branch at the mapping below matches and voteIndex keeps its earlier static value.
    	if (getArguments() != null) {
    		value_securities = getArguments().getString("SECURITIES", "");
    		value_state = getArguments().getString("VOTE_STATUS", "U");
    	}
    	else{
    		isLoaded = false;
    	}
    	super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
		// Kept so the account-input dialogs can inflate their layout against the same parent
		// later.
		parentContainer = container;
		rootView = inf.inflate(R.layout.elec_vote_main, container, false);
		super.onCreateView(inf, container, savedInstanceState);
		bindBackButton();

		setContentText(ACCInfo.getMessage("ELECVOTE_TITLE_MAIN_TEXT"));
	    
		layout_2 = inf.inflate(R.layout.elec_vote_main_select, container, false);
	
	    lv_select = (ListView) layout_2.findViewById(R.id.lv_vote_select);
	    tv_tab_title1 = (TextView) layout_2.findViewById(R.id.vote_main_title_item1);
	    
	    // The adapter starts with an empty array and mode 0 (STATE_VOTE_NO) until the first reply
	    // gives it rows and the real mode.
	    JSONArray voteList = new JSONArray();
	   	voteAdapter = new CustomAdapter(activity5, 0, voteList);
	    lv_select.setCacheColorHint(Color.TRANSPARENT);
	    // The divider has height 0 from getDividerHeight and all three gradient colours are 0x00,
	    // which has zero alpha, so no divider line is drawn.
	    lv_select.setDivider(createDividerDrawable());
	    lv_select.setDividerHeight(getDividerHeight());
	    lv_select.setAdapter(voteAdapter);
	    
	    // Maps "U", "V" and "E" to the three row modes. Any other value leaves voteIndex
	    // unchanged.
	    if(value_state.equals("U")) voteIndex = STATE_VOTE_NO;
	    else if(value_state.equals("V")) voteIndex = STATE_VOTE_DONE;
	     if(value_state.equals("E")) voteIndex = STATE_VOTE_TIME_LIMIT;
	    
	    // The first page is requested as soon as the view is built, and the reply arrives in
	    // onRSFinish.
	    doRequest("1");
	    
	    return layout_2;	   
	}
    
	/**
	 * Fills a TDCC002 request with the user ID, securities, status and page number, then has
	 * requestDataMaker serialize it. The app version is set before the envelope is built with
	 * telName, and the result goes to sendRequest as "002".
	 */
	private void doRequest(String PageIndex) {
		TDCC002 request = new TDCC002();
	    request.setID_NO(userInfo.getID());
	    request.setSECURITIES(value_securities);
	    request.setVOTE_STATUS(value_state);
	    request.setPAGE_INDEX(String.valueOf(PageIndex));
	    
	    String ip = requestDataMaker.getTDCC002RequestData(request);
	    requestDataMaker.setRequestVersion(appVersion);
	    String sb = requestDataMaker.getAllRequestData(telName, ip);
	    sendRequest(telName.replace("TDCC", ""), sb);
	}
	
	
	@Override
	public void onRSFinish( BaseRSTel tel){
		// The base class handles every reply first, whatever its name or return code.
		super.onRSFinish(tel);
		// Successful replies ("0000") to this request are handled here; other replies get the
		// base-class handling, and a failed "load more" re-enables the bar.
		if(tel.getTelName().equals("TDCC002")&&tel.returnCode.equals("0000")){
			// The reply's JSON object is wrapped so its paging fields and row list can be read.
			TDCC002Data dataObject = new TDCC002Data(tel.jsonObj.toString());
			
			// After the no-data alert and onBack, the method goes on and still applies the empty
			// list and the paging bar.
			if(dataObject.getTOTAL_COUNT().equals("0")) {
				showAlert(ACCInfo.getMessage("ELECVOTE_SEARCH_NO_DATA_TEXT"));
				onBack();
			}
				
			// Only the first non-empty message is shown. The regex turns each literal backslash-n
			// pair in the text into a real newline before the message is sent to the handler with
			// code 1 and left gravity.
			if(isOverLapMsgShow && (dataObject.getOVERLAP_MEETING_MSG()!=null && !dataObject.getOVERLAP_MEETING_MSG().equals(""))){
        		isOverLapMsgShow = false;
				sendHandlerMessage(1,new StringBuffer().append(dataObject.getOVERLAP_MEETING_MSG().replaceAll("\\\\n", "\n")).toString(), Gravity.LEFT);
        	}
			  
			if(!isLoadPage) resetupAdapterData(dataObject.getLIST());
	        else {
	        	isLoadPage = false;
	        	// The row count is taken before the append. With 20 rows loaded and 20 more
	        	// arriving, firstNewRow is 20, so the list later scrolls to the 21st row.
	        	int firstNewRow = voteAdapter.getCount();
	        	addAdapterData(dataObject.getLIST());
	        	voteAdapter.notifyDataSetChanged();
	        	lv_select.invalidateViews();
	        	// The view is scrolled to the first appended row after the rows are appended.
	        	scrollMyListViewToBottom(firstNewRow);

	        }
			
			// Runs after the rows are set, so PAGEINDEX and the "load more" bar reflect the page
			// just received.
			checkLoadInfo(dataObject);
			
			// The header gets the same text in each of the three modes.
			if(voteIndex==STATE_VOTE_NO) tv_tab_title1.setText("勾選");
            else if(voteIndex==STATE_VOTE_DONE) tv_tab_title1.setText("勾選");
            if(voteIndex==STATE_VOTE_TIME_LIMIT) tv_tab_title1.setText("勾選");
		}
		else if(tel.getTelName().equals("TDCC002")&&isLoadPage){
			isLoadPage = false;
			if(layout_2!=null) layout_2.findViewById(R.id.layout_load_info).setEnabled(true);
		}
	}
	
	/**
	 * Puts the new rows into the existing adapter, updates its mode from voteIndex and attaches it
	 * again so the list rebuilds. Row views cached in mapcb are reused and rebound by getView.
	 */
	private void resetupAdapterData(JSONArray adapterData) {
		voteAdapter.setVoteArray(adapterData);
		voteAdapter.setTag(voteIndex);
		lv_select.setAdapter(voteAdapter);
	}
	
	/**
	 * Appends in place to the live array from getVoteData and skips any entry that fails
	 * getJSONObject. It then builds a new adapter on the same array, so the new adapter's row-view
	 * cache starts empty and the listeners, which read voteAdapter, use it.
	 */
	private void addAdapterData(JSONArray array){
		JSONArray jArray = voteAdapter.getVoteData();
		for(int i=0;i<array.length();i++){
			try {
				jArray.put(array.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		voteAdapter = new CustomAdapter(activity5, voteIndex, jArray);
		lv_select.setAdapter(voteAdapter);
	}
	
	/**
	 * PAGE_INDEX and TOTAL_PAGE must be numeric, because Integer.parseInt throws on anything else.
	 * The bar text puts MathUtility.mul of PAGE_SIZE and PAGE_INDEX in place of {0} and
	 * TOTAL_COUNT in place of {1}.
	 */
	private void checkLoadInfo(TDCC002Data dataObject) {
		String TOTAL_COUNT = dataObject.getTOTAL_COUNT();
		String PAGE_INDEX = dataObject.getPAGE_INDEX();
		String PAGE_SIZE = dataObject.getPAGE_SIZE();
		String TOTAL_PAGE = dataObject.getTOTAL_PAGE();
		
		int pageIndex = Integer.parseInt(PAGE_INDEX);
		int total_page = Integer.parseInt(TOTAL_PAGE);
		
		PAGEINDEX = pageIndex;
		
		// Page 2 of 3 shows the bar. Page 3 of 3 hides it.
		boolean isLoadInfoShow = pageIndex < total_page ? true : false;		
		
		if(layout_2!=null) {
			final LinearLayout layout_load_info = (LinearLayout)layout_2.findViewById(R.id.layout_load_info);
			if(isLoadInfoShow){
				layout_load_info.setVisibility(View.VISIBLE);
				layout_load_info.setEnabled(true);
				String str_load_detail = ACCInfo.getMessage("ELECVOTE_LOAD_INFO_TEXT").replace("{0}", MathUtility.mul(PAGE_SIZE, PAGE_INDEX)).replace("{1}", TOTAL_COUNT);
				((TextView)layout_load_info.findViewById(R.id.tv_load_info)).setText(str_load_detail);
				// The bar is disabled until the reply comes, which blocks repeat clicks. All three
				// action bars are hidden because the appended list gets a new adapter with fresh
				// row views and no checked row.
				layout_load_info.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						v.setEnabled(false);
						isLoadPage = true;
						isBottomFuncShown = false;
						
						LinearLayout layout_vote_done_function = (LinearLayout)layout_2.findViewById(R.id.layout_vote_done_function);
						if(layout_vote_done_function!=null) layout_vote_done_function.setVisibility(View.GONE);
						LinearLayout layout_vote_no_function = (LinearLayout)layout_2.findViewById(R.id.layout_vote_no_function);
						if(layout_vote_no_function!=null) layout_vote_no_function.setVisibility(View.GONE);
						LinearLayout layout_vote_limit_function = (LinearLayout)layout_2.findViewById(R.id.layout_vote_limit_function);
						if(layout_vote_limit_function!=null) layout_vote_limit_function.setVisibility(View.GONE);
						
						doRequest(String.valueOf(PAGEINDEX+1));
					}});}
			else layout_load_info.setVisibility(View.GONE);
		}
	}

	protected Drawable createDividerDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0x00, 0x00, 0x00});
	}
	
    /**
     * The selection is posted so it runs after the list has laid out the newly attached adapter.
     * setSelection then moves row count to the top.
     */
    private void scrollMyListViewToBottom(final int count) {
	     lv_select.post(new Runnable() {
	            @Override
	             public void run() {
	            	 lv_select.setSelection(count);
	             }
	         });
	}


	/**
	 * Listener for rows in the voted mode. The checkbox id holds the row position, and the tag set
	 * in getView ("N" or "Y") decides whether the delete action or the alternative view is shown.
	 * Query and amend are bound every time the bar shows.
	 */
	private CompoundButton.OnCheckedChangeListener listenerDone = new CompoundButton.OnCheckedChangeListener() {    
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	final int position = buttonView.getId();
	    	// A tag other than "N", or no tag at all, keeps the delete action.
	    	int dele_flag = 1;
	    	if(buttonView.getTag()!=null&&buttonView.getTag().toString().equals("N")) dele_flag = 0;
	    	
	    	// Unchecks the other cached rows and returns whether the action bar should stay
	    	// visible.
	    	final boolean isBottomFuncDataShow = voteAdapter.showBottomFuncLayout(position, isChecked);
	    	
	    	LinearLayout layout_vote_done_function = (LinearLayout)layout_2.findViewById(R.id.layout_vote_done_function);
			if(!isBottomFuncDataShow) {
				layout_vote_done_function.setVisibility(View.GONE);
				isBottomFuncShown = false;
			}
			else {
				if(layout_vote_done_function!=null) {
					layout_vote_done_function.setVisibility(View.VISIBLE);
					isBottomFuncShown = true;
				
					if(dele_flag==0){
						layout_vote_done_function.findViewById(R.id.tv_vote_done_del).setVisibility(View.GONE);
						layout_vote_done_function.findViewById(R.id.tv_vote_done_tmp).setVisibility(View.VISIBLE);
					}
					else{
						layout_vote_done_function.findViewById(R.id.tv_vote_done_tmp).setVisibility(View.GONE);
						layout_vote_done_function.findViewById(R.id.tv_vote_done_del).setVisibility(View.VISIBLE);
						
						TextView voteDoneDelTV = (TextView) layout_vote_done_function.findViewById(R.id.tv_vote_done_del);
						// Each action view carries the row position as its tag, so its click
						// listener can find the row in the adapter data.
						voteDoneDelTV.setTag(position);
						voteDoneDelTV.setOnClickListener(onClickListenerDelete);
					}
					TextView voteDoneQueryTV = (TextView) layout_vote_done_function.findViewById(R.id.tv_vote_done_query);
					voteDoneQueryTV.setTag(position);
					voteDoneQueryTV.setOnClickListener(listener_detail);
					
					TextView voteDoneFixTV = (TextView) layout_vote_done_function.findViewById(R.id.tv_vote_done_fix);
					voteDoneFixTV.setTag(position);
					voteDoneFixTV.setOnClickListener(onClickListenerFix);
					
					voteAdapter.notifyDataSetChanged();
				}
			}
	           
	    	// Posted so the refresh runs after the current check-change event. The list then
	    	// redraws every row with its new checked state.
	    	lv_select.post(new Runnable() {
	                @Override
	                public void run() {
	                	voteAdapter.notifyDataSetChanged();
	                	lv_select.invalidateViews();
	                }
	        });
	    }
	};
	
	/**
	 * Listener for rows whose voting period has ended. The only action bound is query, on the
	 * limit bar.
	 */
	private CompoundButton.OnCheckedChangeListener listenerLimit = new CompoundButton.OnCheckedChangeListener() {    
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	int position = buttonView.getId();
	    	final boolean isBottomFuncDataShow = voteAdapter.showBottomFuncLayout(position, isChecked);
	    	
	    	if(!isBottomFuncDataShow) {
	    		((LinearLayout)layout_2.findViewById(R.id.layout_vote_limit_function)).setVisibility(View.GONE);
				isBottomFuncShown = false;
			}
			else{
				LinearLayout layout_vote_limit_function = (LinearLayout)layout_2.findViewById(R.id.layout_vote_limit_function);
				if(layout_vote_limit_function!=null){
					layout_vote_limit_function.setVisibility(View.VISIBLE);
					isBottomFuncShown = true;
					
					TextView voteLimitDelTV = (TextView) layout_vote_limit_function.findViewById(R.id.tv_vote_limit_query);
					voteLimitDelTV.setTag(position);
					voteLimitDelTV.setOnClickListener(listener_detail);
					
					voteAdapter.notifyDataSetChanged();
				}
			}
	           
	    	lv_select.post(new Runnable() {
	                @Override
	                public void run() {
	                	voteAdapter.notifyDataSetChanged();
	                	lv_select.invalidateViews();
	                }
	        });
	    }
	};
		
	/**
	 * Listener for rows not yet voted on. It binds the vote action and query on the no-vote bar.
	 */
	private CompoundButton.OnCheckedChangeListener listenerVote = new CompoundButton.OnCheckedChangeListener() {    
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	int position = buttonView.getId();
	    	final boolean isBottomFuncDataShow = voteAdapter.showBottomFuncLayout(position, isChecked);
	    	
	    	if(!isBottomFuncDataShow) {
	    		((LinearLayout)layout_2.findViewById(R.id.layout_vote_no_function)).setVisibility(View.GONE);
				isBottomFuncShown = false;
			}
			else{
				LinearLayout layout_vote_no_function = (LinearLayout)layout_2.findViewById(R.id.layout_vote_no_function);
				if(layout_vote_no_function!=null)
				{
					layout_vote_no_function.setVisibility(View.VISIBLE);
					isBottomFuncShown = true;
				
					TextView voteNoTV = (TextView) layout_vote_no_function.findViewById(R.id.tv_vote_no);
					voteNoTV.setTag(position);
					voteNoTV.setOnClickListener(btnListener_vote);
				
					
					TextView voteNoQueryTV = (TextView) layout_vote_no_function.findViewById(R.id.tv_vote_no_query);
					voteNoQueryTV.setTag(position);
					voteNoQueryTV.setOnClickListener(listener_detail);
				}
			}
	           
	    	lv_select.post(new Runnable() {
	                @Override
	                public void run() {
	                	voteAdapter.notifyDataSetChanged();
	                	lv_select.invalidateViews();
	                }    	
	        });
	    }
	};
	
	/**
	 * Reads the chosen row's fields by tag index. If a field is missing, the JSONException is
	 * printed and the earlier fields keep their values while the rest stay empty strings.
	 */
	private View.OnClickListener btnListener_vote = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean checkDuplicate = false;
			int select = (Integer)v.getTag();
			String companyName = "";
			String stockId = "";
			String account = "";
			String duplicate = "";
		    
			try {
				JSONArray checkedArray = voteAdapter.getVoteData();			
				companyName = checkedArray.getJSONObject(select).getString("COMPANY_SHORT_NAME");
				account = checkedArray.getJSONObject(select).getString("ACCOUNT_NO");
				stockId = checkedArray.getJSONObject(select).getString("STOCK_ID");
				duplicate = checkedArray.getJSONObject(select).getString("DUPLICATE");
				checkDuplicate = duplicate.equals("Y") ? true : false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			  
			final String PCompanyID = stockId;
			final String PAccount = account;
			// The bundle is built before any dialog so that the confirm handler can replace its
			// ACCOUNT_NO with the account typed in.
			final Bundle fixBundle = getVoteBundle(select, false, false);
			
			// An account number is asked for when the base class's isVoteOpen is true or the row
			// is marked DUPLICATE "Y". Otherwise the vote screen opens at once.
			if(isVoteOpen||checkDuplicate){
				LinearLayout layout = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_account_input,parentContainer,false);
				TextView layout_vote_account_input_text = (TextView) layout.findViewById(R.id.tv_vote_account_input_text);
				layout_vote_account_input_text.setText(ACCInfo.getMessage("ELECVOTE_CHECK_ACCOUNT_NO_TEXT").replace("{0}", companyName));
				final EditText et_vote_account_input = (EditText) layout.findViewById(R.id.et_vote_account_input);
				currentDialog = DialogUtility.showTwoButtonViewDialog(
						activity5,
						"提示",
						layout,
						"確定",
						new DialogInterface.OnClickListener() { // Confirm Button Listener
							public void onClick(DialogInterface dialog, int id) {
								// Accepted when the typed account equals the row's account, or
								// when the stock appears on more than one DUPLICATE "Y" row; the
								// account must then match some row with that stock. With two such
								// rows for one stock, on accounts A and B, selecting A and typing
								// B passes and the bundle carries B, while typing C fails.
								String account = et_vote_account_input.getText().toString();
								if (account.equals("")) {
									showAlert("戶號不可輸入空白!");
								}
								else {
									if(account.equals(PAccount)||(voteAdapter.checkStockidCount(PCompanyID))){
										if(voteAdapter.checkAcoount(PCompanyID, account)){
											fixBundle.remove("ACCOUNT_NO");
											fixBundle.putString("ACCOUNT_NO", account);
											goToVote(fixBundle);
										}
										else {
											showAlert(ACCInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
										}
									}
									else{
										showAlert(ACCInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
									}
									
									
								}
							}
						},
						"取消",
						new DialogInterface.OnClickListener() { // Cancel Button Listener
							public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							}
						}
						);
				currentDialog.show();
			}
			else goToVote(fixBundle);
			
		}
	};
			
	
	/**
	 * Opens the query screen for the chosen row, using the same account check as the vote action.
	 * The destination depends on value_state.
	 */
	private View.OnClickListener listener_detail = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int select = (Integer)v.getTag();
			
			JSONArray checkedArray;
			String companyName = "";
			String stockId = "";
			String account = "";
			String duplicate = "";
			boolean checkDuplicate = false;
			
			try {
				checkedArray = voteAdapter.getVoteData();				
				companyName = checkedArray.getJSONObject(select).getString("COMPANY_SHORT_NAME");
				duplicate = checkedArray.getJSONObject(select).getString("DUPLICATE");
				account = checkedArray.getJSONObject(select).getString("ACCOUNT_NO");
				stockId = checkedArray.getJSONObject(select).getString("STOCK_ID");
				checkDuplicate = duplicate.equals("Y") ? true : false;
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			final String PCompanyID = stockId;
			final String PAccount = account;
			
			final Bundle queryBundle = getVoteBundle(select, false, false);
			
			if(isVoteOpen||checkDuplicate)
			{
				LinearLayout layout = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_account_input,parentContainer,false);
				TextView layout_vote_account_input_text = (TextView) layout.findViewById(R.id.tv_vote_account_input_text);
				layout_vote_account_input_text.setText(ACCInfo.getMessage("ELECVOTE_CHECK_ACCOUNT_NO_TEXT").replace("{0}", companyName));
				final DratetoEditText et_vote_account_input = (DratetoEditText) layout.findViewById(R.id.et_vote_account_input);
				
				currentDialog = DialogUtility.showTwoButtonViewDialog(
						activity5,
						"提示",
						layout,
						"確定",
						new DialogInterface.OnClickListener() { // Confirm Button Listener
							public void onClick(DialogInterface dialog, int id) {
								String account = et_vote_account_input.getText().toString();
								if (account.equals("")) {
									showAlert("戶號不可輸入空白!");
								}
								else {
									if(account.equals(PAccount)||(voteAdapter.checkStockidCount(PCompanyID))){
										if(voteAdapter.checkAcoount(PCompanyID, account)){
											queryBundle.remove("ACCOUNT_NO");
											queryBundle.putString("ACCOUNT_NO", account);
											// For "U" or "E" this opens the plain query screen,
											// and for "V" the voted-query screen.
											switchFragment(value_state, queryBundle);
										}
										else {
											showAlert(ACCInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
										}
									}
									else{
										showAlert(ACCInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
									}
								}
							}
						},
						"取消",
						new DialogInterface.OnClickListener() { // Cancel Button Listener
							public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							}
						}
						);
				currentDialog.show();
			}
			else {
				switchFragment(value_state, queryBundle);
			}
		}};
		
	/**
	 * Opens the voted screen with FIX set true. voteItemUtility.init is called before the switch
	 * on both paths. The tag is parsed from its string form, so an Integer tag works here too.
	 */
	private View.OnClickListener onClickListenerFix = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int select = Integer.parseInt(v.getTag().toString());
			
			JSONArray checkedArray;
			String companyName = "";
			String stockId = "";
			String account = "";
			String duplicate = "";
			boolean checkDuplicate = false;
			
			try {
				checkedArray = voteAdapter.getVoteData();				
				companyName = checkedArray.getJSONObject(select).getString("COMPANY_SHORT_NAME");
				account = checkedArray.getJSONObject(select).getString("ACCOUNT_NO");
				stockId = checkedArray.getJSONObject(select).getString("STOCK_ID");
				duplicate = checkedArray.getJSONObject(select).getString("DUPLICATE");
				checkDuplicate = duplicate.equals("Y") ? true : false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
					
			final String PCompanyID = stockId;
			final String PAccount = account;
			
			final Bundle fixBundle = getVoteBundle(select, false, true);
			
			if(isVoteOpen||checkDuplicate){
				LinearLayout layout = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_account_input,parentContainer,false);
				TextView layout_vote_account_input_text = (TextView) layout.findViewById(R.id.tv_vote_account_input_text);
				layout_vote_account_input_text.setText(ACCInfo.getMessage("ELECVOTE_CHECK_ACCOUNT_NO_TEXT").replace("{0}", companyName));
				final EditText et_vote_account_input = (EditText) layout.findViewById(R.id.et_vote_account_input);
				currentDialog = DialogUtility.showTwoButtonViewDialog(
						activity5,
						"提示",
						layout,
						"確定",
						new DialogInterface.OnClickListener() { // Confirm Button Listener
							public void onClick(DialogInterface dialog, int id) {
								String account = et_vote_account_input.getText().toString();
								if (account.equals("")) {
									showAlert("戶號不可輸入空白!");
								}
								else {
									if(account.equals(PAccount)||(voteAdapter.checkStockidCount(PCompanyID))){
										if(voteAdapter.checkAcoount(PCompanyID, account)){
											fixBundle.remove("ACCOUNT_NO");
											fixBundle.putString("ACCOUNT_NO", account);
											voteItemUtility.init();
											switchFragment("V", fixBundle);
										}
										else {
											showAlert(ACCInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
										}
									}
									else{
										showAlert(ACCInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
									}
								}
							}
						},
						"取消",
						new DialogInterface.OnClickListener() { // Cancel Button Listener
							public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							}
						}
						);
				currentDialog.show();
			}
			else{
				voteItemUtility.init();
				switchFragment("V", fixBundle);
			}
		}};
	
	/**
	 * Opens the voted screen for the chosen row with DELETE set true, after the same optional
	 * account check as the other actions.
	 */
	private View.OnClickListener onClickListenerDelete = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int select = Integer.parseInt(v.getTag().toString());
			
			JSONArray checkedArray;
			String companyName = "";
			String stockId = "";
			String account = "";
			String duplicate = "";
			boolean checkDuplicate = false;
			
			try {
				checkedArray = voteAdapter.getVoteData();				
				companyName = checkedArray.getJSONObject(select).getString("COMPANY_SHORT_NAME");
				duplicate = checkedArray.getJSONObject(select).getString("DUPLICATE");
				account = checkedArray.getJSONObject(select).getString("ACCOUNT_NO");
				stockId = checkedArray.getJSONObject(select).getString("STOCK_ID");
				checkDuplicate = duplicate.equals("Y") ? true : false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			final String PCompanyID = stockId;
			final String PAccount = account;
			
			final Bundle queryBundle = getVoteBundle(select, true, false);
			
			if(isVoteOpen||checkDuplicate)
			{
			
				LinearLayout layout = (LinearLayout) activity5.getLayoutInflater().inflate(R.layout.elec_vote_account_input,parentContainer,false);
				TextView layout_vote_account_input_text = (TextView) layout.findViewById(R.id.tv_vote_account_input_text);
				layout_vote_account_input_text.setText(ACCInfo.getMessage("ELECVOTE_CHECK_ACCOUNT_NO_TEXT").replace("{0}", companyName));
				final EditText et_vote_account_input = (EditText) layout.findViewById(R.id.et_vote_account_input);
							
				currentDialog = DialogUtility.showTwoButtonViewDialog(
						activity5,
						"提示",
						layout,
						"確定",
						new DialogInterface.OnClickListener() { // Confirm Button Listener
							public void onClick(DialogInterface dialog, int id) {
								String account = et_vote_account_input.getText().toString();
								if (account.equals("")) {
									showAlert("戶號不可輸入空白!");
								}
								else {
									if(account.equals(PAccount)||(voteAdapter.checkStockidCount(PCompanyID))){
										if(voteAdapter.checkAcoount(PCompanyID, account)){
											queryBundle.remove("ACCOUNT_NO");
											queryBundle.putString("ACCOUNT_NO", account);
											switchFragment("V", queryBundle);
										}
										else {
											showAlert(ACCInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
										}
									}
									else{
										showAlert(ACCInfo.getMessage("ELECVOTE_ACCOUNT_NO_INPUT_ERROR_TEXT"));
									}
								}
							}
						},
						"取消",
						new DialogInterface.OnClickListener() { // Cancel Button Listener
							public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							}
						}
						);
				currentDialog.show();
			}
			else {
				switchFragment("V", queryBundle);
			}
		}};
		
	/**
	 * Replaces the container this fragment sits in and adds the change to the back stack under the
	 * name "VoteMainDetailVote". voteItemUtility.init is called first.
	 */
	private void goToVote(Bundle bundle){
		voteItemUtility.init();
		Fragment fragment = new ElecVoteMainDetailVote();
		fragment.setArguments(bundle);
		getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMainDetailVote").addToBackStack("VoteMainDetailVote").commit();
	}
	
	/**
	 * A state other than "U", "E" or "V" does nothing, and that includes the "" left when no
	 * arguments were given.
	 */
	private void switchFragment(String state, Bundle bundle){
		if (state.equals("U") || state.equals("E")) {
    			Fragment fragment = new ElecVoteMainDetailQuery();
    			fragment.setArguments(bundle);
    			getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMainDetailQuery").addToBackStack(null).commit();	
    	}
        else if (state.equals("V")) {
            Fragment fragment = new ElecVoteMainDetailQueryVoteDone();
        		fragment.setArguments(bundle);	
        		getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMainDetailQueryVoteDone").addToBackStack(null).commit();
        }
	}
		
	/**
	 * Copies STOCK_ID, MEETING_DATE and ACCOUNT_NO from the chosen row. The DELETE and FIX flags
	 * are put inside the same try after those strings, so a missing field also leaves both flags
	 * out of the bundle.
	 */
	private Bundle getVoteBundle(int select, boolean delete, Boolean fix){
        Bundle bundle = new Bundle();
        
        try {
			JSONArray checkedArray = voteAdapter.getVoteData();
			bundle.putString("STOCK_ID", checkedArray.getJSONObject(select).getString("STOCK_ID"));
			bundle.putString("MEETING_DATE", checkedArray.getJSONObject(select).getString("MEETING_DATE"));
			bundle.putString("ACCOUNT_NO", checkedArray.getJSONObject(select).getString("ACCOUNT_NO"));
	        bundle.putBoolean("DELETE", delete);
	        bundle.putBoolean("FIX", fix);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
        return bundle;
	}

	/**
	 * Protected, so a subclass can give the list a visible divider height.
	 */
	protected int getDividerHeight() {
		return 0;
	}
	
	/**
	 * Holds the rows as a JSONArray and a mode (mTag) that picks each row's listener. mapcb caches
	 * one inflated view per position and always reuses it, ignoring convertView. arrayListCB
	 * records each row's checkbox.
	 */
	private class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<CheckBox> arrayListCB = new ArrayList<CheckBox>();
		private HashMap<Integer, View>  mapcb = new HashMap<Integer, View>();

		private int mTag;
		private JSONArray checkedArray = new JSONArray();
		
		public CustomAdapter(Context context, int tag, JSONArray checkedArray) {
			mInflater = LayoutInflater.from(context);
			mTag = tag;
			this.checkedArray = checkedArray;
		}

		@Override
		public int getCount() {
			// A null array counts as an empty list.
			return checkedArray!=null ? checkedArray.length(): 0;
		}

		@Override
		public Object getItem(int position) {
			// optJSONObject returns null for a position out of range, not an exception.
			return checkedArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
						
			ViewTag tag = null;
			View itemView = null;
			
			// The first request for a position inflates and caches its view. Later requests reuse
			// it and detach the old listener before a new one is attached below.
			if (mapcb.get(position) == null) {
				itemView = mInflater.inflate(R.layout.elec_vote_main_listitem, null);
				tag = new ViewTag();
				
				tag.checkBox = (com.drateto.securities.vote.widget.DratetoCheckBox)itemView.findViewById(R.id.cb_vote);
				tag.itemId   = (TextView)itemView.findViewById(R.id.tv_itemid);
				tag.itemName = (TextView)itemView.findViewById(R.id.tv_itemname);
				tag.dateOpen = (TextView)itemView.findViewById(R.id.tv_date_open);
				tag.dateStart = (TextView)itemView.findViewById(R.id.tv_date_start);
				tag.dateEnd = (TextView)itemView.findViewById(R.id.tv_date_end);
				tag.state    = (TextView)itemView.findViewById(R.id.tv_state);
				
				// The checkbox id is set to the row position, and the listeners read it back as
				// the row index.
				tag.checkBox.setId(position);
				mapcb.put(position, itemView);
				itemView.setTag(tag);
			}else {
				itemView = mapcb.get(position);
				tag = (ViewTag) itemView.getTag();
				tag.checkBox.setOnCheckedChangeListener(null);
			}
			
			
			try {
				// The mode picks the status text and the listener. A voted row may still switch to
				// the limit listener below.
				if(mTag== STATE_VOTE_DONE){
					tag.state.setText("已投票");
					tag.checkBox.setOnCheckedChangeListener(listenerDone);
				}

				else{
					if (mTag== STATE_VOTE_TIME_LIMIT){
						tag.state.setText("已截止");
						tag.checkBox.setOnCheckedChangeListener(listenerLimit);
					}
					else{
						tag.state.setText("未投票");
						tag.checkBox.setOnCheckedChangeListener(listenerVote);
					}
				}

				tag.checkBox.setFocusable(false);
				arrayListCB.add(position, tag.checkBox);
				
				tag.itemId.setText(checkedArray.getJSONObject(position).getString("STOCK_ID"));
				tag.itemName.setText(checkedArray.getJSONObject(position).getString("COMPANY_SHORT_NAME"));
				// transYears from the base class formats each date field before it is shown.
				tag.dateOpen.setText(transYears(checkedArray.getJSONObject(position).getString("MEETING_DATE")));
				tag.dateStart.setText(transYears(checkedArray.getJSONObject(position).getString("VOTE_BEGIN_DATE")));
				tag.dateEnd.setText(transYears(checkedArray.getJSONObject(position).getString("VOTE_END_DATE")));

				// 'U':未投票 / 'V':已投票
				String today = PhoneUtility.getSystemDate("yyyyMMdd");
				// Both dates are in yyyyMMdd form, so comparing them as integers orders them by
				// year, then month, then day.
				if (mTag == STATE_VOTE_DONE) {
					try {
						String voteEndDate = checkedArray.getJSONObject(position).getString("VOTE_END_DATE");
						// 已超過增額截止日就不可與修
						if (Integer.parseInt(today) > Integer.parseInt(voteEndDate)) {
							tag.checkBox.setOnCheckedChangeListener(listenerLimit);
						}
						else {
							String revocable = checkedArray.getJSONObject(position).getString("REVOCABLE");
							// 不可撤銷，不得與修
							if(revocable!=null && revocable.equals("N")){
								// listenerDone reads this tag: "N" hides the delete action and
								// shows the alternative view.
								tag.checkBox.setTag("N");
							}
							else {
								tag.checkBox.setTag("Y");
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			tag.checkBox.postInvalidate();

			
			return itemView;
		}
		
		/**
		 * Returns true when at least one row has both the given stock id and the given account
		 * number.
		 */
		private boolean checkAcoount(String PCompanyID, String PAccount){
			int count = 0;
			for(int i=0;i<checkedArray.length();i++){
				try {
					String companyID = checkedArray.getJSONObject(i).getString("STOCK_ID");
					String account = checkedArray.getJSONObject(i).getString("ACCOUNT_NO");
					if(PCompanyID.equals(companyID)&&PAccount.equals(account)) count++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return count>0 ? true : false;
		}
		
		/**
		 * Counts rows that have this stock id and DUPLICATE "Y", and returns true only when there
		 * are two or more. One such row gives false.
		 */
		private boolean checkStockidCount(String IdCode){
			int count = 0;
			for(int i=0;i<checkedArray.length();i++){
				try {
					String duplicate = checkedArray.getJSONObject(i).getString("DUPLICATE");
					String companyID = checkedArray.getJSONObject(i).getString("STOCK_ID");
					boolean checkDuplicate = duplicate.equals("Y") ? true : false;
					if(IdCode.equals(companyID)&&checkDuplicate) count++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return count>1 ? true : false;
		}
		
		/**
		 * Returns the live array, not a copy, so appends made by callers change the adapter's
		 * data, as addAdapterData relies on.
		 */
		public JSONArray getVoteData() {
			return checkedArray;
		}
		
		/**
		 * Swaps in the new array reference and clears arrayListCB. The row views in mapcb are
		 * kept.
		 */
		public void setVoteArray(JSONArray checkedArray){
			this.checkedArray = new JSONArray();
			this.checkedArray = checkedArray;
			arrayListCB.clear();
		}
		
		/**
		 * Sets the row mode used by getView for every row bound after this call.
		 */
		public void setTag(int voteIndex) {
			mTag = voteIndex;
		}
		
		// Leaves only the given item checked (or none); returns whether the bottom function bar should show
		private boolean showBottomFuncLayout(int position,boolean isChecked){
			// Walks the cached views by keys 0 to size-1. Each setChecked(false) on a checked box
			// fires that row's listener, which comes back into this method with isChecked false.
			for(int i=0;i<mapcb.size();i++){
				View itemView = mapcb.get(i);
				ViewTag tag = (ViewTag) itemView.getTag();
				if(tag.checkBox.isChecked()) tag.checkBox.setChecked(false);
			}
			boolean isCheck = true;
			
			int setselected = 0; 
			
			View itemView = mapcb.get(position);
			if(isChecked){
				isCheck = true;
				ViewTag tag = (ViewTag) itemView.getTag();
				tag.checkBox.setChecked(true);
				setselected = setselected + 1;
			}

			else{
				isCheck = false;
				ViewTag tag = (ViewTag) itemView.getTag();
				tag.checkBox.setChecked(false);
			}
			
			int count = 0;
			for(int i=0;i<mapcb.size();i++){
				ViewTag tag = (ViewTag) mapcb.get(i).getTag();
				if(tag.checkBox.isChecked()) count = count+1;
			}
			// Returns true when the touched row was checked. Otherwise it returns true only if
			// some cached checkbox is still checked, so unchecking the only checked row returns
			// false and the bar is hidden.
			return  (isCheck || (count!=0||setselected!=0)) ? true : false;
		}
	}

	/**
	 * Holder kept as each cached row view's tag, so getView and showBottomFuncLayout reach the
	 * row's widgets without looking them up again.
	 */
	class ViewTag {
		DratetoCheckBox checkBox;
		TextView itemId;
		TextView itemName;
		TextView dateOpen;
		TextView dateStart;
        TextView dateEnd;
		TextView state;
	}
}
