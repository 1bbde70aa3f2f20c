/*
 * Shows a two-column ranking list, pairing each entry of a PHot result's up list with the same
 * entry of its dn list, and fetches that result over the telegram network. The tab code set in
 * onCreate decides which request query sends. Each reply callback parses the data and posts it to
 * the handler, which swaps in the data and a new adapter and hides the progress overlay.
 * refreshData empties the shown rows before querying again. Double taps on the root view or the
 * list become window-change requests to the parent fragment or to the app observer.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PHot;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

public class RankingFrame extends BaseFragment {
	
	private final String TAG = "RankingFrame";
	private final boolean DEBUG = false;
	
	/**
	 * Ranking data read by ItemAdapter; each reply replaces it as a whole, so rows never mix old
	 * and new results.
	 */
	private PHot pHotData;
	/**
	 * Chooses the request in query; it is restored from saved state when present, so a recreated
	 * fragment keeps its tab.
	 */
	private String tabCode;
	
	private ListView listview;
	
	private String[] tabCodes;
	private int tabIndex = 0;
	/**listview item基準高度*/
	private int totolHeight = 0;
	/**listview item實際高度*/
	private int columnHeight = 0;
	private View rootView;
	
	/**
	 * Message codes for the handler; view changes caused by network replies go through it, so they
	 * run on the thread whose looper the handler was bound to when the fragment was built.
	 */
	private final int UPDATE_LISTVIEW = 0;
	private final int CLEAN_LISTVIEW = 1;
	private final int SHOW_PROGRESS = 2;
	private final int DIMISS_PROGRESS = 3;
	private RelativeLayout progressBar;
	
	private ItemAdapter adapter;
	
	private Handler handler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case UPDATE_LISTVIEW:
				// Progress is hidden first; a new adapter is set because pHotData now points to a
				// new object.
				handler.sendEmptyMessage(DIMISS_PROGRESS);
				pHotData = (PHot)msg.obj;
				adapter = new ItemAdapter();
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				return true;
			case CLEAN_LISTVIEW:
				// Sets count to zero instead of dropping the object, so getCount returns 0 and the
				// list empties until the next reply; this needs the adapter that onCreateView
				// sets.
				pHotData.count = 0;
				adapter.notifyDataSetChanged();
				return true;
			case SHOW_PROGRESS:
				progressBar.setVisibility(View.VISIBLE);
				return true;
			case DIMISS_PROGRESS:
				progressBar.setVisibility(View.GONE);
				return true;
			}
			return false;
		}
	});
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		pHotData = new PHot();
		// The property is split on commas, so a value like "A,B" yields two codes.
		tabCodes = configProperties.getProperty("RANKING_CODE").split(",");
		
		if(savedInstanceState==null)
			tabCode = arguments.getString("RankTabCode");
		else
			tabCode = savedInstanceState.getString("RankTabCode");
	}
	

	/**
	 * Consumes down and double-tap events so the detector keeps getting the gesture; only
	 * onDoubleTap acts on it.
	 */
	private class GestureWindow extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e) 
		{
			// Returning true claims the touch sequence; with false the rest of the tap would not
			// reach the detector and no double tap would be seen.
			return true;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) 
		{
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) 
		{
			// In multi-window mode the parent is told through onActivityResult: code 100 with the
			// Area argument as result for a simple window, otherwise code 101 with 0.
			if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			{
				if(arguments.getBoolean("Simple"))
				{
					getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
				}
				else
				{
					getParentFragment().onActivityResult(101, 0, null);
				}
			} else {
				// Otherwise the app observer gets a window-change notice naming this frame;
				// without a FRAME argument the tap is consumed and nothing else happens.
				String currentFrame = arguments.getString("FRAME");
				if(currentFrame==null)
					return true;
				Bundle data = new Bundle();
				data.putString("FRAME", currentFrame);
				AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, data, null);
			}
			
			return true;
		}
	}
	 

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) 
	{
		// Base height for twenty rows: 20 plus twenty scaled 30-unit widths; if getRatioWidth
		// returns 45, this is 20 + 900 = 920, and columnHeight below becomes 46.
		totolHeight = 20 + (int)UICalculator.getRatioWidth(activity, 30)*20;
		
		
		
		rootView = inflater.inflate(R.layout.fragment_ranking_layout_v2, container, false);
		rootView.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
		progressBar = (RelativeLayout) rootView.findViewById(R.id.progressbar);
		// An empty adapter is set now, so the list and the CLEAN_LISTVIEW path have an adapter
		// before the first reply.
		adapter = new ItemAdapter();
		listview = (ListView) rootView.findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setDividerHeight(0);
		listview.setCacheColorHint(Color.TRANSPARENT);
		
		// Height of one row, a twentieth of the base; integer division drops any remainder.
		columnHeight = totolHeight/20;
		final GestureDetector gestureDetector = new GestureDetector(activity, new GestureWindow());
		// The root view and the list feed the same detector, so a double tap on either is
		// recognised.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return gestureDetector.onTouchEvent(event);
			}
		});
		listview.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return gestureDetector.onTouchEvent(event);
			}
		});
	
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Same key that onCreate reads back after recreation.
		outState.putString("RankTabCode", tabCode);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Only when visible in multi-window mode with the Medium argument does the parent get
		// request code 1, with the FunctionCode argument in the intent.
		if (!isHidden() && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Medium")) {
			Intent intent = new Intent();
			intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
			getParentFragment().onActivityResult(1, 0, intent);
		}
	}
	
	
	@Override
	public void refreshData() 
	{
		super.refreshData();
		// Queued before query, so the old rows clear before the progress overlay shows and before
		// any new data can be posted.
		handler.sendEmptyMessage(CLEAN_LISTVIEW);
		query();
	}
	
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		
		handler.sendEmptyMessage(DIMISS_PROGRESS);
		// Dropping pending messages keeps queued updates from touching views after they are
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	
	private void query()
	{
		// Only these two codes send a request: UpDownRank passes flag "0" to getPHot and
		// UpDownFiveMinute passes "1"; any other code leaves the list unchanged.
		if(tabCode.equals("UpDownRank"))
		{
			sendBeforeTwenty();
		}
		else if(tabCode.equals("UpDownFiveMinute"))
		{
			sendFiveUpDn();
		}
	}
	
	/**
	 * Reply handler for the UpDownFiveMinute request; its steps match beforeTwenty.
	 */
	private ICallback fiveUpDn = new ICallback() {
		
		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(DIMISS_PROGRESS);
		}
		
		@Override
		public void callback(TelegramData arg0) {
			// Success needs both status codes to be zero; otherwise the server message is shown
			// and only the overlay is cleared, keeping the current rows.
			if(arg0.gatewayCode==0 && arg0.peterCode==0)
			{
				// The content bytes are copied, read as text and parsed into a PHot that the
				// handler then installs.
				byte[] data = CommonUtility.copyByteArray(arg0.content);
				String message = Utility.readString(data);
				PHot pHot = ParserTelegram.parsePHot(message);
				Message msg = Message.obtain();
				msg.what = UPDATE_LISTVIEW;
				msg.obj = pHot;
				handler.sendMessage(msg);
			}
			else
			{
				ToastUtility.showMessage(activity, arg0.message);
				handler.sendEmptyMessage(DIMISS_PROGRESS);
			}
		}
	};
	
	private void sendFiveUpDn() {
		handler.sendEmptyMessage(SHOW_PROGRESS);
		String data = FunctionTelegram.getInstance().getPHot("000001.SH,399001.SZ", "1");
		int result = PublishTelegram.getInstance().send("SSQ", data, fiveUpDn);
		// A negative result means the send failed at once, so the overlay is hidden here.
		if(result<0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(result));
			handler.sendEmptyMessage(DIMISS_PROGRESS);
		}
	}
	
	/**
	 * Reply handler for the UpDownRank request; same steps as fiveUpDn.
	 */
	private ICallback beforeTwenty = new ICallback() {
		
		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(DIMISS_PROGRESS);
		}
		
		@Override
		public void callback(TelegramData arg0) {
			if(arg0.gatewayCode==0 && arg0.peterCode==0)
			{
				byte[] data = CommonUtility.copyByteArray(arg0.content);
				String message = Utility.readString(data);
				PHot pHot = ParserTelegram.parsePHot(message);
				Message msg = Message.obtain();
				msg.what = UPDATE_LISTVIEW;
				msg.obj = pHot;
				handler.sendMessage(msg);
			}
			else
			{
				ToastUtility.showMessage(activity, arg0.message);
				handler.sendEmptyMessage(DIMISS_PROGRESS);
			}
		}
	};
	
	private void sendBeforeTwenty() {
		handler.sendEmptyMessage(SHOW_PROGRESS);
		String data = FunctionTelegram.getInstance().getPHot("000001.SH,399001.SZ", "0");
		int result = PublishTelegram.getInstance().send("SSQ", data, beforeTwenty);
		if(result<0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(result));
			handler.sendEmptyMessage(DIMISS_PROGRESS);
		}
	}

	
	/**
	 * Row n shows entry n of the up list on the left and entry n of the dn list on the right, so
	 * both lists must hold at least count entries.
	 */
	class ItemAdapter extends BaseAdapter
	{
		public int getCount() 
		{
			// Zero before any data arrives and after CLEAN_LISTVIEW.
			return pHotData == null ? 0 : pHotData.count;
		}

		public Object getItem(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			DataViewHolder holder;
			View view = convertView;
			if(view==null)
			{
				view = activity.getLayoutInflater().inflate(R.layout.item_ranking_v2, parent, false);
				holder = new DataViewHolder();
				holder.leftName = (TextView) view.findViewById(R.id.left_name);
				holder.leftRange = (TextView) view.findViewById(R.id.left_range);
				holder.rightName = (TextView) view.findViewById(R.id.right_name);
				holder.rightRange = (TextView) view.findViewById(R.id.right_range);
				
				// The row height is set only when a row is inflated; recycled rows keep it.
				view.getLayoutParams().height = columnHeight;
				
				view.setTag(holder);
			}
			else
			{
				holder = (DataViewHolder) view.getTag();
			}
			
			// Recycled rows are blanked before filling so no text from an earlier position stays.
			holder.leftName.setText("");
			holder.leftRange.setText("");
			holder.rightName.setText("");
			holder.rightRange.setText("");
			
			// Each cell is fitted into a quarter of the screen width at a scaled size of 14;
			// ranges get a percent sign, so 3.2 becomes "3.2%".
			UICalculator.setAutoText(holder.leftName, pHotData.up.get(position).name, 
									(int)(UICalculator.getWidth(activity)/4f), 
									(int)UICalculator.getRatioWidth(activity, 14), 
									SkinUtility.getColor(SkinKey.Z06));
			UICalculator.setAutoText(holder.leftRange, pHotData.up.get(position).range + "%",
									(int)(UICalculator.getWidth(activity)/4f),
									(int)UICalculator.getRatioWidth(activity, 14),
									SkinUtility.getColor(SkinKey.A00));
			UICalculator.setAutoText(holder.rightName, pHotData.dn.get(position).name, 
									(int)(UICalculator.getWidth(activity)/4f), 
									(int)UICalculator.getRatioWidth(activity, 14),
									SkinUtility.getColor(SkinKey.Z06));
			UICalculator.setAutoText(holder.rightRange, pHotData.dn.get(position).range + "%",
					(int)(UICalculator.getWidth(activity)/4f), 
					(int)UICalculator.getRatioWidth(activity, 14),
					SkinUtility.getColor(SkinKey.A01));
			
			// Alternating stripes: positions 0, 2, 4 use A03 and odd ones use Z10; the color is
			// set on every call because rows are recycled.
			if(position%2==0)
				view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
			else
				view.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
			
			return view;
		}
		
		public long getItemId(int position) 
		{
			return position;
		}
		
	}
	
	
	/**
	 * Caches a row's four text cells in its tag so getView skips findViewById when a row is
	 * reused.
	 */
	class DataViewHolder
	{
		TextView leftName;
		TextView leftRange;
		TextView rightName;
		TextView rightRange;
	}
	
	
}
