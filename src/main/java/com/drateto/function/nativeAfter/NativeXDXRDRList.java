/*
 * Shows a stock's ex-rights and ex-dividend history as a table with date, cash dividend, surplus
 * stock, reserve stock and total columns, or a no-data text when there are no rows. The stock code
 * comes from the fragment arguments, the saved state or setSTKItem. refreshData sends one of two
 * requests, chosen by CommonInfo.isRDX(). Each reply callback parses the rows into mDividendItem,
 * gives them to the adapter and posts HANDLER_UPDATE_LAYOUT, and the handler then switches
 * visibility and redraws the list. onCreateView must run before setSTKItem or any reply, because
 * those use the adapter and views it creates.
 */
package com.drateto.function.nativeAfter;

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
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class NativeXDXRDRList extends NativeAfterBaseFragment{
	private static String TAG = NativeXDXRDRList.class.getSimpleName();
	private static boolean DEBUG = false;
	private View layout_2;
	private ListView listView;
	private LinearLayout contentLayout;
	/**
	 * The header labels use the dimmer default color, and every bound row cell uses the brighter
	 * select color, whatever its position.
	 */
	private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3aeb2;
	private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
	private Adapter adapter;
	private String idCode, idName, itemCode, itemName,SendTelContent;
	/**
	 * A null list means no data, and the handler then shows noDataText instead of the table. The
	 * list outlives the view, so onCreateView can rebind it when the view is recreated.
	 */
	private ArrayList<NativeDividenditem> mDividendItem;
	/**
	 * This is the only message code the handler acts on. Every reply and timeout path posts it.
	 */
	private final int HANDLER_UPDATE_LAYOUT = 0;
	
	public NativeXDXRDRList() {}
	
	/**
	 * Used on the RDX path, where the reply goes to RDXCallback. A negative serial number means
	 * the request was not published, so an error toast is shown and the progress dialog is closed
	 * here, because no callback will do it.
	 */
	private void sendRDXTel(){
        String content = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewExInter",idCode);
        int serno = PublishTelegram.getInstance().publishD2QTelegram(content, RDXCallback);
        if (serno < 0) {
        	ToastUtility.showMessage(activity, getErrorMessage(serno));
        	host.dismissProgressDialog();
            return;
        }
	}
	
	/**
	 * Used on the non-RDX path over the "S" channel, where the reply goes to queryTW. On a
	 * negative serial only the toast is shown.
	 */
	private void sendTel() {
		String content = FunctionTelegram.getInstance().getSpStockAfter("SpNewExInter", idCode,"1");
		int serno = PublishTelegram.getInstance().send("S", content, queryTW);
		if (serno < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(serno));
			return;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a first creation the code comes from the arguments, defaulting to "". Otherwise it is
		// restored from the key that onSaveInstanceState writes.
		if (savedInstanceState == null) {
			idCode = getArguments().getString("stkID", "");
		} else {
			idCode = savedInstanceState.getString("stkID");
		}
	} 
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		layout_2 = inflater.inflate(R.layout.native_xd_xr_dr_list, container, false);
		// Header text uses ratio 12. Rows use 14 and the no-data text uses 16, so the header is
		// the smallest text.
		int ratioWidth_1 = (int) UICalculator.getRatioWidth(activity, 12);
			
		TextView text_dr_date = (TextView) layout_2.findViewById(R.id.text_dr_date);
		TextView text_cash = (TextView) layout_2.findViewById(R.id.text_cash);
		TextView text_surplus = (TextView) layout_2.findViewById(R.id.text_surplus);
		TextView text_reserve = (TextView) layout_2.findViewById(R.id.text_reserve);
		TextView text_total = (TextView) layout_2.findViewById(R.id.text_total);
		LinearLayout tab_layout = (LinearLayout) layout_2.findViewById(R.id.tab_layout);			
		tab_layout.setBackgroundColor(0xff090a0b);
		text_dr_date.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		text_dr_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratioWidth_1);				
		text_dr_date.setText("除權息日期");
		
		text_cash.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		text_cash.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratioWidth_1);
		text_cash.setText("現金股利");
		
		text_surplus.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		text_surplus.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratioWidth_1);
		text_surplus.setText("盈餘配股");
		
		text_reserve.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		text_reserve.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratioWidth_1);
		text_reserve.setText("公積配股");
		
		text_total.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		text_total.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratioWidth_1);
		text_total.setText("合計");
		
			
		listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
		adapter = new Adapter();
		// Rows fetched before the view was recreated are shown again at once. If the list is null,
		// setContent is skipped, so the row sizes stay 0, but getCount is then 0 and no row is
		// drawn until a reply calls setContent.
		if(mDividendItem != null)
			adapter.setContent(mDividendItem);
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
		// Drops pending layout updates so that a late reply cannot make the handler touch
		// contentLayout or noDataText of a view that no longer exists.
		handler.removeCallbacksAndMessages(null);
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
		// The two paths differ in how the reply is read: RDXCallback parses telegramData.json, and
		// queryTW decodes the raw content bytes with STKItemUtility.readString.
		if (CommonInfo.isRDX()) {
			sendRDXTel();
		}
		else { 
			sendTel(); 
		}
	}
	
	@Override
	public void setSTKItem(STKItem item) {
		super.setSTKItem(item);
		if (DEBUG) Log.d(TAG, "setSTKItem");
		// A null code becomes "", so idCode is never null after this call.
		String code = item.code;
		if (code != null) {
			idCode = code;
		} else {
			idCode = "";
		}
		// Clears the old stock's rows at once, before any new request. No layout message is posted
		// here, so table and no-data visibility stay as they were until the next reply.
		mDividendItem = null;	
		adapter.setContent(null);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Backed by the list reference it is given, with no copy. Text size and row height are set
	 * only in setContent, so rows use 0 for both until setContent has been called.
	 */
	private class Adapter extends BaseAdapter{	
		
	   private  ArrayList<NativeDividenditem> value;		
       private int text_size,colume_heigh,date_width,colume_width;
     
	   @Override
       public int getCount() {
		    // A null or empty list both give 0 rows, so getView is never asked for a row while
		    // value is null.
		    if(value == null || value == null || value.size() == 0) return 0;
		   	return value.size();
       }
	   
       @Override
       public Object getItem(int arg0) { return null; }

       @Override
       public long getItemId(int position) { return position; }

       @Override
       public View getView(final int position, View convertView, ViewGroup parent) {
    	   
    	  ViewHolder holder;
          View view;
          // A newly inflated row gets its height and a holder stored in its tag. A recycled row
          // reuses that holder, and its height is not set again.
          if (convertView == null) {
              holder = new ViewHolder();  
              view = activity.getLayoutInflater().inflate(R.layout.stock_xdxrdr_list_item, parent, false);
              AbsListView.LayoutParams param = (AbsListView.LayoutParams) view.getLayoutParams();
              holder.yearView = (TextView) view.findViewById(R.id.item_year);
              holder.cashView = (TextView) view.findViewById(R.id.item_cash);
              holder.surplusView = (TextView) view.findViewById(R.id.item_surplus);
              holder.reserveView = (TextView) view.findViewById(R.id.item_reserve);
              holder.totalView = (TextView) view.findViewById(R.id.item_total);
              // Inflating with the parent and attachToRoot false gives the row AbsListView layout
              // params, so getLayoutParams() is non-null here.
              view.getLayoutParams().height = colume_heigh;
              view.setTag(holder);
          } else {
          	view = convertView;
          	holder = (ViewHolder) view.getTag();
          }
          
          // A null entry skips all binding for that row.
          if(value.get(position) != null){
          
	          // The cells follow the header order: date, cash, surplus, reserve, total, each taken
	          // as a string field of the item.
	          holder.yearView.setText(value.get(position).date);
	          holder.yearView.setTextColor(ITEM_TEXT_SELECT_COLOR);
	          holder.yearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
	          
	          holder.cashView.setText(value.get(position).cash);
	          holder.cashView.setTextColor(ITEM_TEXT_SELECT_COLOR);
	
	          holder.cashView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);	
	          
	          holder.surplusView.setText(value.get(position).surplus);
	          holder.surplusView.setTextColor(ITEM_TEXT_SELECT_COLOR);
	          holder.surplusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
	          
	          holder.reserveView.setText(value.get(position).reserve);
	          holder.reserveView.setTextColor(ITEM_TEXT_SELECT_COLOR);
	          holder.reserveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
	          
	          holder.totalView.setText(value.get(position).total);
	          holder.totalView.setTextColor(ITEM_TEXT_SELECT_COLOR);
	          holder.totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
          }
    	  
          view.setOnClickListener(new View.OnClickListener()  {
        	  @Override
        	  public void onClick(View v) {
        		  ViewHolder tag = (ViewHolder) v.getTag();
        	  }
          });
          
          return view;
       }

      /**
       * Only the reference and the sizes change here. The caller must call notifyDataSetChanged
       * for the list to redraw, which the handler does.
       */
      public void setContent(ArrayList<NativeDividenditem> value ){
    	  this.value = value;
    	  text_size = (int) UICalculator.getRatioWidth(activity, 14);
    	  colume_heigh = (int) UICalculator.getRatioWidth(activity, 32);

      }
      
   }
	
	private class ViewHolder {
        TextView yearView, cashView, surplusView, reserveView, totalView;
    }
	
	/**
	 * Replies and timeouts both leave view changes to the handler, which decides between table and
	 * no-data text from mDividendItem.
	 */
	private ICallback RDXCallback = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {

			// Runs before the status check, so the dialog closes on both success and failure.
			host.dismissProgressDialog();
			// Success needs both status codes to be 0 and the result code parsed from the JSON
			// to be "000". On failure mDividendItem
			// keeps its previous value, unlike queryTW, which clears it.
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json))) {
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.json);


				// The parsed list replaces the previous one. If the parser returns null, the
				// handler shows the no-data text.
				mDividendItem = ParserTelegram.parserSpNewExInter(telegramData.json);
				adapter.setContent(mDividendItem);
				
				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			} else {
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {
			// The progress dialog is not closed on this path. The layout refresh uses whatever
			// mDividendItem already holds.
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
		}
	};
	
	private ICallback queryTW = new ICallback() {

		@Override
		public void callback(TelegramData result) {
			// The raw content is decoded here for the result code and decoded again below for the
			// rows.
			String resultCode = ParserTelegram.parseResult(STKItemUtility.readString(result.content));
			if (result.gatewayCode == 0 && result.peterCode == 0 && resultCode.equals("000")) {
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + result.json);
				
				mDividendItem = ParserTelegram.parserSpNewExInter(STKItemUtility.readString(result.content));
				adapter.setContent(mDividendItem);
				
				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
				
			} else {
				// Failure clears the data, so the handler shows the no-data text instead of the
				// previous stock's rows.
				mDividendItem = null;	
				adapter.setContent(mDividendItem);
				ToastUtility.showMessage(activity, result.message);
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Only HANDLER_UPDATE_LAYOUT is consumed, and it returns true. Any other code returns false. A
	 * null list hides the table. An empty but non-null list shows the table with zero rows rather
	 * than the no-data text.
	 */
	private Handler handler = new Handler (new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_UPDATE_LAYOUT:
					if(mDividendItem == null) {
						contentLayout.setVisibility(LinearLayout.GONE);
						noDataText.setVisibility(TextView.VISIBLE);
					} else {
						contentLayout.setVisibility(LinearLayout.VISIBLE);
						noDataText.setVisibility(TextView.GONE);
										
						adapter.setContent(mDividendItem);
						
						adapter.notifyDataSetChanged();
					}
					return true;
			}
			return false;
		}
	});
}
