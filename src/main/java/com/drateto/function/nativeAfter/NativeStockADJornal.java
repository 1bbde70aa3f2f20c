/*
 * Shows a stock's list of events and their dates, fetched from the server with the
 * "SpNewMJornalStk" query for the current stock code. refreshData sends the request through either
 * the RDX path or the plain path, depending on CommonInfo.isRDX(). The matching callback parses
 * the reply into mADJornal and posts HANDLER_UPDATE_LAYOUT. The handler then shows either the list
 * with its hint or the no-data text. setSTKItem sets idCode and resets the cached list and
 * dataValid, so it should precede refreshData; tapping a row that has a real date opens a popup
 * with that entry.
 */
package com.drateto.function.nativeAfter;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class NativeStockADJornal extends NativeAfterBaseFragment {
    private static String TAG = NativeStockADJornal.class.getSimpleName();
    private static boolean DEBUG = false;

    private ListView listView;
    private FinDiagAdapter adapter;
    private String idCode;
    private TextView hinttv;

    /**
     * Set to one fifth of the screen width in onCreateView.
     */
    private int txtWidth = 0;
    /**
     * Both arrays come from comma-separated config values; a missing property splits into a
     * one-element array holding an empty string.
     */
    private String[] txtArray;
    private String[] valueArray;

    private View layout_2;
    private String sendTelContent;
    
	private ArrayList<ADJornal> mADJornal;
    
    /**
     * The only message code the handler consumes; any other code makes handleMessage return false.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;

    /**
     * Builds the RDX form of the query for idCode and publishes it, with RDXCallback receiving the
     * reply.
     */
    private void sendRDXTel(){
    	String sendTelContent="";
    	sendTelContent = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewMJornalStk",idCode,"1");
    	int ret = PublishTelegram.getInstance().publishD2QTelegram(sendTelContent, RDXCallback);
		// A negative return means the request was not published, so the error toast and the dialog
		// dismissal happen here.
		if(ret < 0){
			ToastUtility.showMessage(activity, getErrorMessage(ret));
			progressDialog.dismissProgressDialog();
		}
    }
    
    /**
     * Success needs a zero gateway code, a zero peter code and the "000" result; the failure
     * branches flag dataValid false so the handler shows the no-data text rather than waiting.
     */
    private ICallback RDXCallback = new ICallback(){
		@Override
		public void callback(TelegramData telegramData) {
			progressDialog.dismissProgressDialog();
			// A reply only counts as data when the result code parsed from the JSON is "000";
			// any other is treated as an error.
			if (telegramData.gatewayCode==0&&telegramData.peterCode == 0&& "000".equals(ParserTelegram.parseResult(telegramData.json))) {
				if(DEBUG)Log.d(TAG, "telegramData.content=" + telegramData.json);
				mADJornal = ParserTelegram.parserSpNewMJornalStk(telegramData.json);
				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			} else {
				// Unlike queryTW, this branch keeps any earlier mADJornal, so the handler redraws
				// that older list instead of the no-data text.
				dataValid = false;
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {
			dataValid = false;
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
		}
	};
    
    /**
     * Non-RDX path: the same query goes out through send("S", ...) and its reply arrives in
     * queryTW.
     */
    private void sendTel() {
    	String sendTelContent = FunctionTelegram.getInstance().getSpStockAfter("SpNewMJornalStk",idCode,"1");
    	int ret = PublishTelegram.getInstance().send("S", sendTelContent, queryTW);
		if (ret < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(ret));
			progressDialog.dismissProgressDialog();
		}
	}
    
    private ICallback queryTW = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {
			progressDialog.dismissProgressDialog();
			// This path reads the reply from the raw content decoded by readString, not from the
			// json field used by RDXCallback.
			String code = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
			if (telegramData.gatewayCode==0&&telegramData.peterCode == 0 && code.equals("000")) {
				if(DEBUG)Log.d(TAG, "telegramData.content=" + telegramData.json);
				mADJornal = ParserTelegram.parserSpNewMJornalStk(STKItemUtility.readString(telegramData.content));
				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			} else {
				dataValid = false;
				// Clearing the list together with dataValid false makes the handler show the
				// no-data text.
				mADJornal = null;
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {
			dataValid = false;
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
		}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation idCode comes from the arguments, defaulting to ""; on re-creation both
        // idCode and the list are read back from the saved state.
        if(savedInstanceState==null) {
            idCode = getArguments().getString("idCode", "");
        }else {
        	idCode = savedInstanceState.getString("idCode");
        	mADJornal = (ArrayList<ADJornal>) savedInstanceState.getParcelable("ADJornal");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        txtWidth = (int) UICalculator.getWidth(activity)/5;
      	txtArray = configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
      	valueArray = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");
        layout_2 = inflater.inflate(R.layout.native_stock_adjornal_layout, container, false);
        listView = (ListView) layout_2.findViewById(R.id.adjornal_listview);
        adapter = new FinDiagAdapter();
        // A list kept from an earlier view is bound right away, so the rows appear before any new
        // reply arrives.
        if (mADJornal != null){
        	adapter.setContent(mADJornal);
        }
        listView.setAdapter(adapter);
        listView.setDivider(null);
        hinttv = (TextView)layout_2.findViewById(R.id.hint_message);
        hinttv.setText(configProperties.getProperty("STOCK_ADJORNAL_HINT"));
        hinttv.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(activity,10));
        hinttv.setTextColor(Color.WHITE);
        // The hint stays hidden until the handler has a non-null list to show.
        hinttv.setVisibility(View.GONE);
        noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending update messages are dropped, so none reaches the list or text views after they
        // are destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("idCode", idCode);
    }

    @Override
    public void refreshData() {
    	super.refreshData();
    	if(CommonInfo.isRDX()){
    		sendRDXTel();
    	}else{
    		sendTel();
    	}

    	if ( mADJornal != null){
    		adapter.setContent(mADJornal);
    	}
		handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
    }

    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);
        if(DEBUG) Log.d(TAG, "setSTKItem");
        // A null code becomes "", so the request builders always get a non-null string.
        if (stkItem.code != null) {
            idCode = stkItem.code;
        }else {
        	idCode="";
        }
        // Resetting both fields puts the handler back into its waiting state until a reply for the
        // new stock arrives.
        dataValid = true;
        mADJornal = null;
    }

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Three states: a null list while dataValid is true leaves the views alone, a null
			// list after a failure shows the no-data text, and a non-null list is bound and shown.
			switch (msg.what) {
			case HANDLER_UPDATE_LAYOUT:
	            // still waiting for the first response: keep the current views
	            if(mADJornal == null&&dataValid){
	                break;
	            }

	            if(mADJornal== null){
	            	listView.setVisibility(View.GONE);
	            	hinttv.setVisibility(View.GONE);
	                noDataText.setVisibility(View.VISIBLE);
	            }else{
	            	listView.setVisibility(View.VISIBLE);
	            	hinttv.setVisibility(View.VISIBLE);
	                noDataText.setVisibility(View.GONE);
	            	adapter.setContent(mADJornal);
	            	adapter.notifyDataSetChanged();
	            }
				break;
			default:
				return false;
			}
			return true;
		}
	});

	/**
	 * position is stored so the click listener, which reads the holder from the tag, knows which
	 * entry the row shows now.
	 */
	private class ViewHolder {
		TextView titleView;
		TextView valueView;
		int position;
	};

	/**
	 * Each row shows an entry's event on the left, its date on the right and an arrow. The widths
	 * come from setContent as 3/10, 6/10 and 0.4/10 of the screen width; on a 1080 px screen that
	 * gives 324, 648 and 43 px.
	 */
	private class FinDiagAdapter extends BaseAdapter {

		private ArrayList<ADJornal> value;
		
		private int text_size;
		private int title_width;
		private int content_width;
		private int img_width;

		@Override
		public int getCount() {
			// A null list and an empty list both give zero rows, so getView is not reached before
			// setContent supplies data.
			return (value == null || value.size() == 0) ? 0 : value.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; the click listener reads entries straight from value instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder converHolder;

			if (convertView == null) {
				converHolder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.native_stock_adjornal_item, parent, false);
				AbsListView.LayoutParams l = (AbsListView.LayoutParams) convertView.getLayoutParams();
				// Over five rows, the rows share the layout height, with one row's worth to spare:
				// a 1200 px layout with 7 rows gives 1200 / 8 = 150 px. Height is set only when a
				// row is inflated, so a recycled row keeps its original height.
				if (getCount() > 5) {
					l.height = layout_2.getHeight() / (getCount() + 1);
				} else {
					l.height = (int)UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_data_height2));
				}
				converHolder.titleView = (TextView) convertView
						.findViewById(R.id.text_jornal_title);
				ViewGroup.LayoutParams p = converHolder.titleView.getLayoutParams();
				p.width = title_width;
				converHolder.valueView = (TextView) convertView
						.findViewById(R.id.text_jornal_value);
				converHolder.valueView.setGravity(Gravity.LEFT);
				ViewGroup.LayoutParams n = converHolder.valueView.getLayoutParams();
				n.width = content_width;
				converHolder.valueView.setSingleLine(false);
				ImageView img = (ImageView) convertView.findViewById(R.id.item_arrow);
				ViewGroup.LayoutParams m = img.getLayoutParams();
				m.width = img_width;
				
				convertView.setTag(converHolder);
			} else {
				converHolder = (ViewHolder) convertView.getTag();
			}

			// A null entry is not filled in and its row gets no click listener.
			if (value.get(position) == null) {
				return convertView;
			}

			// An empty date is shown as the placeholder text, and the arrow is hidden for both
			// empty and placeholder dates, marking the row as not tappable.
			if (value.get(position).date != null) {
				converHolder.valueView.setText(value.get(position).date.equals("") ? "暫無" : value.get(position).date);
				converHolder.valueView.setTextColor(Color.WHITE);
				converHolder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				((ImageView) convertView.findViewById(R.id.item_arrow)).setVisibility(View.VISIBLE);
				if("暫無".equals(value.get(position).date) || "".equals(value.get(position).date))
					 ((ImageView)convertView.findViewById(R.id.item_arrow)).setVisibility(View.GONE);
				converHolder.valueView.invalidate();
			}

			if (value.get(position).event != null) {
				converHolder.titleView.setText(value.get(position).event);
				converHolder.titleView.setTextColor(Color.WHITE);
				converHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			}
			
			// Updated on every bind, because recycled views carry the same holder across
			// positions.
			converHolder.position = position;
			
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ViewHolder converHolder = (ViewHolder) v.getTag();
					String itemStr = converHolder.valueView.getText().toString();
					// Taps on rows showing the placeholder or an empty date are ignored, matching
					// the hidden arrow.
					if("暫無".equals(itemStr) || "".equals(itemStr))
						return;
					int clickPosition = converHolder.position;
					DratetoPopwindow.getCommonJornalView(activity, progressDialog, arguments, value.get(clickPosition));
				}});
			
			return convertView;
		}

		/**
		 * Besides storing the list, this recomputes the text size and column widths that getView
		 * applies when it inflates a row.
		 */
		public void setContent(ArrayList<ADJornal> mADJornal) {
			this.value = mADJornal;
			text_size = (int)UICalculator.getRatioWidth(activity, 14);
			title_width = (int)UICalculator.getWidth(activity) * 3 / 10;
			content_width = (int)UICalculator.getWidth(activity) * 6 / 10;
			img_width = (int)(UICalculator.getWidth(activity) * 0.4 / 10);

		}

	}

}
