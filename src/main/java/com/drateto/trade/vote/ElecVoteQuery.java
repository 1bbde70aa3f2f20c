/*
 * Lists the user's electronic votes between two chosen dates, fetched page by page with the
 * TDCC007 telegram and shown in a ListView. The user picks start and end dates in two calendar
 * dialogs, which show them as Taiwan (Minguo) dates such as 113/01/15, and the query button checks
 * the range before sending page 1. Each reply arrives in onRSFinish: a first-page reply builds a
 * fresh adapter, and a later-page reply appends rows. checkLoadInfo then shows or hides a "load
 * more" bar that requests the next page. The isLoadPage flag and PAGEINDEX field carry the paging
 * state between these callbacks.
 */
package com.drateto.trade.vote;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.vote.requestdata.TDCC007;
import com.drateto.securities.vote.responsedata.TDCC007Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.widget.utility.DialogUtility;
import com.drateto.securities.vote.widget.DratetoCalendarView;
import com.drateto.widget.DratetoDialog;
import com.drateto.trade.R;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.UICalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElecVoteQuery extends BaseElecVote {
	
	private ListView lv_query;
	private TextView tv_time_start;
	private TextView tv_time_end;
	/**
	 * Set from the calendar on each confirm and reused to seed the dialog, so reopening it shows
	 * the last chosen date; null until the first opening.
	 */
	private Calendar calendarStart;
	private Calendar calendarEnd;
	/**
	 * Each dialog is built once and then reshown; its confirm listener keeps the calendar view
	 * captured on that first build.
	 */
	private DratetoDialog timeDialogStart;
	private DratetoDialog timeDialogEnd;
	/**
	 * Calendar content views, inflated once in onCreateView and reused by every showing of their
	 * dialog.
	 */
	private View TimeViewStart;
	private View TimeViewEnd;
	/**
	 * Replaced with a new instance on every first-page reply, append and clear, so it always
	 * points at the adapter the list currently uses.
	 */
	private CustomAdapter customAdapter;
	/**
	 * Last page index reported by the server; the load-more click requests this plus one.
	 */
	private int PAGEINDEX=1;
	/**
	 * True while a next-page request is outstanding, so doRequest reuses the saved dates and
	 * onRSFinish appends instead of rebuilding.
	 */
	private boolean isLoadPage=false;
	/**
	 * Dates captured at the first-page query, so paging keeps the original range even if the user
	 * changes the date views afterwards.
	 */
	private String queryTimeStart;
	private String queryTimeEnd;
	
	private void doRequest(String index) {

		// Each tag is set only when the user confirms a date in its dialog, so nothing is sent
		// until both dates have been picked.
		if(tv_time_start.getTag() != null && tv_time_end.getTag() != null){
			TDCC007 requestData = new TDCC007();
			if(!isLoadPage){
				queryTimeStart = tv_time_start.getText().toString();
				queryTimeEnd = tv_time_end.getText().toString();
			}
			// Strips the slashes from the dates, e.g. "113/01/15" becomes "1130115".
			String startTime= queryTimeStart.replace("/", "");
			String endTime= queryTimeEnd.replace("/", "");
			// Adding 19110000 to the yyyMMdd value shifts the Minguo year to the Gregorian one,
			// e.g. 1130115 + 19110000 = 20240115, if MathUtility.add sums the numeric strings.
			startTime=MathUtility.add("19110000", startTime);
			endTime=MathUtility.add("19110000", endTime);
			requestData.setID_NO(UserGroup.getInstance().getMapUserInfo().getID());
			requestData.setDATE_START(startTime);
			requestData.setDATE_END(endTime);
			requestData.setPAGE_INDEX(index);
			
			String telFlowData = requestDataMaker.getTDCC007RequestData(requestData);
			String compData = requestDataMaker.getAllRequestData("TDCC007", telFlowData);
			// Yields "007", the telegram number that sendRequest receives alongside the full
			// request body.
			String telNO = "TDCC007".replace("TDCC", "");
			sendRequest(telNO, compData);
		}		
	}
	
	/**初始化畫面**/
	private void initView(TDCC007Data tdcc007Data) {
		
		//query listview
		customAdapter=new CustomAdapter(activity , tdcc007Data.getLIST());
		// Setting a new adapter drops any rows appended to the previous one, which is why this
		// runs only for first-page replies.
		lv_query.setAdapter(customAdapter);
		lv_query.invalidate();
	}
	
	/**設置起始日期**/
	private void setTimeStart() {

		LinearLayout btn_time_start = (LinearLayout) rootView.findViewById(R.id.layout_time_start);
		btn_time_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCalendarDialogStart();
			}
		});
	}
	
	/**設置結束日期**/
	private void setTimeEnd() {
		
		LinearLayout btn_time_end = (LinearLayout) rootView.findViewById(R.id.layout_time_end);
		btn_time_end.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCalendarDialogEnd();
			}
		});
	}
	
	
	/**查詢條件頁面**/
	private void setupQueryButton(){
		TextView tvQueryButton=(TextView)rootView.findViewById(R.id.btn_vote_query);
		tvQueryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The views still hold their placeholder texts until a date is confirmed, so a
				// match means no date was chosen.
				if(tv_time_start.getText().toString().equals("起始時間") || tv_time_end.getText().toString().equals("結束時間")){
					showAlert("您尚未設定查詢時間");
				}
				else{
					String starttime= tv_time_start.getText().toString();
					String endtime= tv_time_end.getText().toString();
					String start=starttime.replace("/", "");
					String end=endtime.replace("/", "");
					start=MathUtility.add("19110000", start);
					end=MathUtility.add("19110000", end);
					// Both values are 8-digit yyyyMMdd strings of equal length, so string order
					// matches date order; an equal start and end is accepted.
					if(end.compareTo(start)<0){
						showAlert(ACCInfo.getMessage("ELECVOTE_MENU_QUERY_WORK_ERROR_BIG_TEXT"));
					}else{
						// Empties the list before the new search so stale rows are not shown while
						// the reply is pending; customAdapter is null before the first reply.
						if(customAdapter!=null)
							customAdapter.clearAdapterData();
						isLoadPage = false;
						// A fresh search always starts at page 1 and clears the paging flag so the
						// dates are read anew from the views.
						doRequest("1");	
					}
				}
			}
		});
	}

	/**初始化日曆**/
	private void showCalendarDialogEnd(){
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// On the first opening the calendar is seeded with today's year, month and day in
				// the current timezone.
				if(calendarEnd==null){
					
					calendarEnd=Calendar.getInstance();
					Time t = new Time(Time.getCurrentTimezone());
					t.setToNow();
					calendarEnd.set(t.year, t.month, t.monthDay);
				}

				final DratetoCalendarView calendarView=(DratetoCalendarView)TimeViewEnd.findViewById(R.id.calendarView1);
				calendarView.setTwTimeTitle(true);
				calendarView.setBaseCalendar(calendarEnd);
				calendarView.set(calendarEnd.get(Calendar.YEAR),calendarEnd.get(Calendar.MONTH),calendarEnd.get(Calendar.DAY_OF_MONTH));
				
				// Only the first showing builds the dialog, so the title, view and listener set
				// here stay fixed for later showings.
				if(timeDialogEnd==null){
					
					timeDialogEnd=DialogUtility.showOneButtonAlertDialog(activity, "結束時間",TimeViewEnd,"設定", new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							calendarEnd=calendarView.getSetCalendar();
							Calendar calendarData = Calendar.getInstance();
							// Subtracting 1911 gives the Minguo year, so 15 Jan 2024 becomes year
							// 113 before formatting.
							calendarData.set(calendarEnd.get(Calendar.YEAR)-1911, calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH));
							// The "yyy" pattern prints the shifted year with at least three
							// digits, e.g. 113/01/15, which is the form doRequest and the query
							// button parse back.
							SimpleDateFormat sdf = new SimpleDateFormat("yyy/MM/dd",Locale.CHINESE);
							String dateString=sdf.format(calendarData.getTime());
							
							//設置文字大小
							UICalculator.setAutoText(tv_time_end, dateString, tv_time_end.getWidth(), UICalculator.getRatioWidth(activity, 16));
							// The tag marks that a date was really chosen; doRequest checks it
							// before sending.
							tv_time_end.setTag(dateString);
							dialog.dismiss();
						}
					}, false);
					
				}
				
				timeDialogEnd.show();
			}
		});
	}
	
	/**初始化日曆**/
	private void showCalendarDialogStart(){
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(calendarStart==null){
					
					calendarStart=Calendar.getInstance();
					Time t = new Time(Time.getCurrentTimezone());
					t.setToNow();
					calendarStart.set(t.year, t.month, t.monthDay);
				}
				
				final DratetoCalendarView calendarView = (DratetoCalendarView)TimeViewStart.findViewById(R.id.calendarView1);
				calendarView.setTwTimeTitle(true);
				calendarView.setBaseCalendar(calendarStart);
				calendarView.set(calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH));

				if (timeDialogStart == null) {

					timeDialogStart = DialogUtility.showOneButtonAlertDialog(activity, "起始時間", TimeViewStart, "設定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							calendarStart = calendarView.getSetCalendar();
							Calendar calendarData = Calendar.getInstance();
							// Same Minguo conversion as the end dialog: year minus 1911, formatted
							// yyy/MM/dd.
							calendarData.set(calendarStart.get(Calendar.YEAR) - 1911, calendarStart.get(Calendar.MONTH),calendarStart.get(Calendar.DAY_OF_MONTH));
							SimpleDateFormat sdf = new SimpleDateFormat("yyy/MM/dd", Locale.CHINESE);
							String dateString = sdf.format(calendarData.getTime());

							UICalculator.setAutoText(tv_time_start, dateString, tv_time_start.getWidth(), UICalculator.getRatioWidth(activity,16));
							// Tagging the start view is what lets doRequest proceed once the end
							// date is also set.
							tv_time_start.setTag(dateString);
							dialog.dismiss();
						}
					}, false);
				}
				timeDialogStart.show();
			}
		});
	}
	
	/**
	 * Reads the paging fields of a reply and shows a load-more bar while pages remain.
	 */
	private void checkLoadInfo(TDCC007Data tdcc007Data){
		String  totalCount = tdcc007Data.getTOTAL_COUNT();
		String  pageIndex = tdcc007Data.getPAGE_INDEX();
		String  pageSize = tdcc007Data.getPAGE_SIZE();
		String  totalPage = tdcc007Data.getTOTAL_PAGE();
		// Integer.parseInt throws NumberFormatException if the server sends a non-numeric page
		// index or page count.
		int index=Integer.parseInt(pageIndex);
		int total=Integer.parseInt(totalPage);
		PAGEINDEX=index;
		// E.g. page 2 of 5 gives true and the bar stays; page 5 of 5 hides it.
		boolean loadNextPage = index < total;		
		if(rootView!=null){
			LinearLayout layout_info = (LinearLayout)rootView.findViewById(R.id.layout_vote_query_load_info);
			if(loadNextPage){
				layout_info.setVisibility(View.VISIBLE);
				layout_info.setEnabled(true);
				
				TextView tv_load_info = (TextView)layout_info.findViewById(R.id.tv_load_info_query);
				String infoMessage = ACCInfo.getMessage("ELECVOTE_LOAD_INFO_TEXT");
				// {0} becomes pageSize times pageIndex, the rows loaded so far if each page is
				// full, e.g. 20 x 2 = 40; {1} is the server's total row count.
				infoMessage = infoMessage.replace("{0}", MathUtility.mul(pageSize, pageIndex));
				infoMessage = infoMessage.replace("{1}", totalCount);
				tv_load_info.setText(infoMessage);
				
				layout_info.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Disabling the bar blocks repeat taps from sending duplicate page
						// requests until the next reply rebuilds it.
						v.setEnabled(false);
						isLoadPage = true;
						doRequest(String.valueOf(PAGEINDEX+1));
					}
				});
			
			}else{
				layout_info.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// rootView is assigned before super.onCreateView runs, and the find calls below depend on
		// it.
		rootView =  inflater.inflate(R.layout.elec_vote_query, container, false);
		super.onCreateView(inflater, container, savedInstanceState);		
		bindBackButton();
		setContentText(ACCInfo.getMessage("ELECVOTE_MENU_QUERY_WORK_TEXT"));
		setMenuButtonVisible(false, null);//menu button
		setupQueryButton();
		lv_query = (ListView)rootView.findViewById(R.id.lv_vote_query);
		
		//load view
		TimeViewStart=inflater.inflate(R.layout.vote_query_calendarview2, container, false);
		// Both dialogs use the same layout but separate inflated copies, so each keeps its own
		// calendar state.
		TimeViewEnd=inflater.inflate(R.layout.vote_query_calendarview2, container, false);

		//query time
		tv_time_start = (TextView)rootView.findViewById(R.id.tv_time_start);
		tv_time_end = (TextView)rootView.findViewById(R.id.tv_time_end);
		setTimeStart();
		setTimeEnd();
		
		return rootView;
	}
	
	@Override
	public void onRSFinish(BaseRSTel telData) {
		
		super.onRSFinish(telData);	
		// Replies other than "0000" are handled only by the base class; the list and paging state
		// are left as they were.
		if(telData.returnCode.equals("0000"))	{
			
			TDCC007Data tdcc007Data = new TDCC007Data(telData.jsonObj.toString());
			// For a first-page query the whole list is rebuilt; an empty result still builds an
			// empty adapter before the alert.
			if(!isLoadPage){
				initView(tdcc007Data);
				String totalCount = tdcc007Data.getTOTAL_COUNT();
				if (totalCount.equals("0")) {
					showAlert("目前查無資料");
				}
			}else{
				// customAdapter must already exist here, since paging is only reachable after a
				// first-page reply has built it.
				customAdapter.addAdapterData(tdcc007Data.getLIST());
			}
			checkLoadInfo(tdcc007Data);						
		}
	}
	
	/**
	 * Adapter over a JSONArray of vote rows; each append or clear swaps in a new instance instead
	 * of notifying this one.
	 */
	private class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater=null;
		private JSONArray arrayData;

		public CustomAdapter(Context context,JSONArray array) {
			mInflater = LayoutInflater.from(context);
			arrayData = array;
		}
		
		//下拉時資料處理
		private void addAdapterData(JSONArray array) {

			// newArray is the same object as arrayData, so the new rows are put into the current
			// adapter's array in place; rows that fail getJSONObject are skipped.
			JSONArray newArray = arrayData;
			for (int i = 0; i < array.length(); i++) {
				try {
					newArray.put(array.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// After merging, all rows are re-sorted by UPDATE_TIME and handed to a new adapter,
			// which also replaces the outer customAdapter field.
			newArray = sortData(newArray);
			customAdapter = new CustomAdapter(activity, newArray);
			lv_query.setAdapter(customAdapter);
			lv_query.invalidate();
		}
		
		//清除資料
		private void clearAdapterData(){
			// A new empty array gives a list with zero rows, so getCount returns 0 until the next
			// reply.
			JSONArray array = new JSONArray();
			customAdapter = new CustomAdapter(activity, array);
			lv_query.setAdapter(customAdapter);
			lv_query.invalidate();
		}

		@Override
		public int getCount() {
			if (arrayData != null){
				return arrayData.length();
			}
			else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// optJSONObject returns null for an out-of-range position instead of throwing.
			return arrayData.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.elec_vote_query_listitem, parent, false);
				holder = new ViewHolder();
				
				// When the array is empty no holder fields are found or tagged, and the
				// NullPointerException from setText is caught below.
				if(arrayData != null && arrayData.length() > 0){
					holder.tv_item_id = (TextView)convertView.findViewById(R.id.tv_query_itemid);
					holder.tv_item_name =(TextView)convertView.findViewById(R.id.tv_query_itemname);
					holder.tv_vote_time = (TextView)convertView.findViewById(R.id.tv_query_time);
					holder.tv_state = (TextView)convertView.findViewById(R.id.tv_query_state);

					convertView.setTag(holder);
				}
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			try {
				
				// getString throws JSONException if a row lacks one of the four keys; the row then
				// keeps whatever text it had.
				if(arrayData != null){
					JSONObject obj = arrayData.getJSONObject(position);
					
					holder.tv_item_id.setText(obj.getString("STOCK_ID"));
					holder.tv_item_name.setText(obj.getString("COMPANY_SHORT_NAME"));
					holder.tv_vote_time.setText(obj.getString("UPDATE_TIME"));
					holder.tv_state.setText(obj.getString("VOTE_STATUS_DESC"));
				}
				
			} catch (NullPointerException | JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		public class ViewHolder{
			public TextView tv_item_id;
			public TextView tv_item_name;
			public TextView tv_vote_time;
			public TextView tv_state;
		}
		
	}	
	
	
	/**
	 * Copies the rows into a list, sorts them by UPDATE_TIME as plain strings, and returns them as
	 * a new array.
	 */
	private JSONArray sortData(JSONArray array){
		List<JSONObject> jsons=new ArrayList<JSONObject>();
		for(int i=0;i< array.length(); i++){
			try {
				jsons.add(array.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(jsons,new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject j1,JSONObject j2) {
				// A row with no UPDATE_TIME compares as an empty string, so it sorts before all
				// timed rows.
				String cTime1="";
				try {
					cTime1 = j1.getString("UPDATE_TIME");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String cTime2="";
				 try {
					cTime2 = j2.getString("UPDATE_TIME");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 // Ascending string order, so the oldest update time comes first, assuming the
				 // times share one fixed-width format.
				 return cTime1.compareTo(cTime2);
			}
		});
		JSONArray newArray=new JSONArray(jsons);
		return newArray;
	}
}
