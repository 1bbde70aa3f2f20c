/*
 * Shows a list of share pledge records for one stock code, grouped under group-title rows, each
 * record expandable to a detail section. setSTKItem stores the code and clears old data.
 * refreshData sends a request through either RDXCallback or queryTW, chosen by CommonInfo.isRDX().
 * Each callback fills mBuyTS and posts HANDLER_UPDATE_LAYOUT, so the Handler applies the result to
 * the views on the main thread. The Handler switches between the list and the no-data text, then
 * passes mBuyTS to the Adapter, which keeps each child's open state in its own set.
 */
package com.drateto.function.nativeAfter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * progressDialog, dataValid, noDataText, activity, messageProperties and configProperties are used
 * here but not declared in this class, so they come from NativeAfterBaseFragment.
 */
public class NativeDirectorsQuality extends NativeAfterBaseFragment
{
	private static String TAG = NativeDirectorsQuality.class.getSimpleName();
	private static boolean DEBUG = false;
	private int txtWidth = 0;
	/**
	 * Stock code sent in both request types; set from the fragment arguments, from saved state, or
	 * from setSTKItem, and never null after those paths.
	 */
	private String idCode;
	private View layout_2;
	private LinearLayout contentLayout;
	private String[] txtArray, valueArray;
	private Adapter adapter;
	private ExpandableListView listView;
	/**
	 * Parsed records of the last successful response; null means nothing has arrived yet or a
	 * request failed, and together with dataValid it decides what the Handler shows.
	 */
	private ArrayList<NativeDirectorQualityList> mBuyTS;
	private final int HANDLER_UPDATE_LAYOUT = 0;
	private String sendTelContent;
	/**
	 * Handles the reply sent through publishD2QTelegram, reading the payload from
	 * telegramData.json.
	 */
	private ICallback RDXCallback = new ICallback()
	{
		@Override
		public void callback(TelegramData telegramData)
		{
			// The dialog is closed first, so it goes away on both the success and the failure
			// branch.
			progressDialog.dismissProgressDialog();

			// The result code parsed from the JSON must be "000"; any other counts as a failure.
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json)))
			{
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.json);

				mBuyTS = ParserTelegram.parserSpNewPStk(telegramData.json);

				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			}
			else
			{
				// Clearing dataValid makes the Handler show the no-data text when mBuyTS is null,
				// instead of treating null as still waiting.
				dataValid = false;
				ToastUtility.showMessage(activity, telegramData.message);

				Message message = handler.obtainMessage();
				message.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(message);
			}
		}

		@Override
		public void callbackTimeout()
		{
			dataValid = false;
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

			Message message = handler.obtainMessage();
			message.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(message);
		}
	};
	
	/**
	 * Handles the reply to send("S", ...); unlike RDXCallback it parses the text produced by
	 * STKItemUtility.readString(telegramData.content) instead of telegramData.json.
	 */
	private ICallback queryTW = new ICallback()
	{
		public void callback(TelegramData telegramData)
		{
			progressDialog.dismissProgressDialog();
			
			String result = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && result.equals("000"))
			{
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + telegramData.json);
				
				mBuyTS = ParserTelegram.parserSpNewPStk(STKItemUtility.readString(telegramData.content));

				handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
			}
			else
			{
				dataValid = false;
				// Dropping earlier records here makes the Handler take its no-data branch rather
				// than keep showing old rows.
				mBuyTS = null;
				ToastUtility.showMessage(activity, telegramData.message);
				
				Message message = handler.obtainMessage();
				message.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(message);
			}
		}

		@Override
		public void callbackTimeout()
		{
			dataValid = false;
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

			Message message = handler.obtainMessage();
			message.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(message);
		}
	};

	/**
	 * Built with a callback and no Looper argument, so messages run on the thread that creates the
	 * fragment; each network callback reaches the views only through here.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case HANDLER_UPDATE_LAYOUT:
				// Three cases: no data while dataValid is true means a request is still pending,
				// so nothing changes; no data after a failure shows the no-data text; any list is
				// shown and bound.
				if (mBuyTS == null && dataValid)
				{
					return true;
				}
				else if (mBuyTS == null)
				{
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);

					return true;
				}
				else
				{
					contentLayout.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
				}

				adapter.setContent(mBuyTS);

				// Expands every group, from the last index down; with three groups it expands 2,
				// then 1, then 0. Groups start collapsed in an ExpandableListView.
				for (int i = 0; i < mBuyTS.size(); i++)
				{
					listView.expandGroup(mBuyTS.size()-i-1);
				}

				adapter.notifyDataSetChanged();
				return true;

			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// First creation reads idCode from the arguments, defaulting to ""; on re-creation it
		// comes from the key written in onSaveInstanceState.
		if (savedInstanceState == null)
		{
			Bundle bundle = getArguments();
			idCode = bundle.getString("idCode", "");
		}
		else
			idCode = savedInstanceState.getString("idCode");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		txtWidth = (int) UICalculator.getWidth(activity) / 5;

		txtArray = configProperties.getProperty("STOCK_ADJORNAL_LISTITEM", "").split(",");
		valueArray = configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

		layout_2 = inflater.inflate(R.layout.native_directiors_quality, container, false);

		LinearLayout mTebLayout = (LinearLayout) layout_2.findViewById(R.id.teb_layout);
		// The header strip and each of its four column labels get the same height, 18 units scaled
		// by UICalculator to the screen width.
		mTebLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		mTebLayout.setBackgroundColor(0xFF090A0B);

		TextView mTebText = (TextView) layout_2.findViewById(R.id.text_change_date);
		mTebText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		mTebText.setText("異動日期");
		mTebText = (TextView) layout_2.findViewById(R.id.text_set_stock);
		mTebText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		mTebText.setText("設質股數");
		mTebText = (TextView) layout_2.findViewById(R.id.text_revers_stock);
		mTebText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		mTebText.setText("解質股數");
		mTebText = (TextView) layout_2.findViewById(R.id.text_reverser);
		mTebText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		mTebText.setText("設質人");

		listView = (ExpandableListView) layout_2.findViewById(R.id.adjornal_listview);
		// Group indicators and dividers are removed, and the adapter supplies its own arrows and
		// divider views.
		listView.setDivider(null);
		listView.setChildDivider(null);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(null);
		listView.setOnGroupExpandListener(null);

		contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);

		noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

		return layout_2;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Drops pending HANDLER_UPDATE_LAYOUT messages so a late reply cannot run the Handler
		// against views from a destroyed layout.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString("idCode", idCode);
	}

	/**
	 * Sends the request, then posts an update at once; with fresh state from setSTKItem (mBuyTS
	 * null, dataValid true) that update leaves the views as they are until a callback posts again.
	 */
	@Override
	public void refreshData()
	{
		super.refreshData();

		if(CommonInfo.isRDX()){
			sendRDXTel();
		}else{
			sendTel();
		}

		// Rebinds records already held, so the Handler message below can redraw them before the
		// new reply arrives.
		if (mBuyTS != null) {
			adapter.setContent(mBuyTS);
		}
		handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
	}

	/**
	 * The request body is built by FunctionTelegram with "SpNewPStk" and idCode; the return value
	 * from publishD2QTelegram decides the error path below.
	 */
	private void sendRDXTel(){
		int result = -1;
		String telContent = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewPStk", idCode);
		result = PublishTelegram.getInstance().publishD2QTelegram(telContent, RDXCallback);

		// A negative result is reported with getErrorMessage and the dialog is closed here instead
		// of in the callback.
		if (result < 0){
			ToastUtility.showMessage(activity, getErrorMessage(result));
			progressDialog.dismissProgressDialog();
		}
	}
	
	private void sendTel()
	{
		int result = -1;
		String telContent = FunctionTelegram.getInstance().getSpStockAfter("SpNewPStk", idCode);
		result = PublishTelegram.getInstance().send ("S", telContent, queryTW);

		if (result < 0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(result));
			progressDialog.dismissProgressDialog();
		}
	}

	@Override
	public void setSTKItem(STKItem item)
	{
		super.setSTKItem(item);

		if (DEBUG)
			Log.d(TAG, "setSTKItem");

		// A null code becomes "", so idCode is never null when the next request is built.
		String stockIDTemp = item.code;
		if (stockIDTemp != null)
		{
			idCode = stockIDTemp;
		}
		else
			idCode = "";
		// Marks the new stock as waiting for data and drops the previous stock's records, so the
		// next Handler pass shows nothing stale.
		dataValid = true;
		mBuyTS = null;
	}

	/**
	 * Binds mBuyTS: each NativeDirectorQualityList is a group titled by its date field, and its
	 * item list supplies the child rows.
	 */
	private class Adapter extends BaseExpandableListAdapter
	{
		private ArrayList<NativeDirectorQualityList> value;
		private final int GROUP_TITLE_COLOR = 0xFFFFB600;
		private final int CHILD_TEXT_COLOR = 0xFFE1E1E1;
		private int text_size;
		private int content_width;
		private int title_width;
		private int img_width;
		/**
		 * Packed positions of children whose detail section is open; stored by position rather
		 * than in the row holder, so the state survives view reuse and stays until toggled again.
		 */
		private HashSet<Long> openChildren = new HashSet<Long>();

		private class ViewGroupHolder
		{
			TextView title;
		}

		private class ViewChildHolder
		{
			TextView date;
			TextView setStockNumber;
			TextView reverseStockNumber;
			TextView setStockMan;
			TextView manID;
			TextView manAble;
			TextView totalSetStockNumber;
			View item_arrow;
			RelativeLayout dn_layout;
			View child_divider;
			boolean isOpen = false;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// A group with a null item list gives "" instead of a record; getChildrenCount returns
			// 0 for such groups.
			if (value.get(groupPosition).item == null)
				return "";
			return value.get(groupPosition).item.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// Group and child ids are all 0 and hasStableIds is false, so the list tracks rows by
			// position only.
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			ViewChildHolder holder = null;

			if (convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(
					R.layout.native_director_quallity_childitem, parent, false);

				convertView.setPadding((int) UICalculator.getRatioWidth(activity, 3), (int) UICalculator.getRatioWidth(activity, 5), (int)
						UICalculator.getRatioWidth(activity, 3), (int) UICalculator.getRatioWidth(activity, 5));

				holder = new ViewChildHolder();

				holder.date = (TextView) convertView.findViewById(R.id.text_date);
				holder.date.setTextColor(CHILD_TEXT_COLOR);

				holder.setStockNumber = (TextView) convertView.findViewById(R.id.text_set_number);
				holder.setStockNumber.setTextColor(CHILD_TEXT_COLOR);

				holder.reverseStockNumber = (TextView) convertView.findViewById(R.id.text_revers_number);
				holder.reverseStockNumber.setTextColor(CHILD_TEXT_COLOR);

				holder.setStockMan = (TextView) convertView.findViewById(R.id.text_reverser);
				holder.setStockMan.setTextColor(CHILD_TEXT_COLOR);

				holder.item_arrow = convertView.findViewById(R.id.item_arrow);
				holder.item_arrow.getLayoutParams().width = (int)(text_size*0.8);
				holder.item_arrow.getLayoutParams().height = text_size;
				holder.item_arrow.setVisibility(View.VISIBLE);
				holder.dn_layout = (RelativeLayout) convertView.findViewById(R.id.dn_layout);
				holder.dn_layout.getLayoutParams().height = text_size*3;

				holder.manID = (TextView) convertView.findViewById(R.id.text_id);
				holder.manID.getLayoutParams().width = content_width;
				holder.manID.getLayoutParams().height = (int)(text_size*1.5);

				holder.manAble = (TextView) convertView.findViewById(R.id.text_man);
				holder.manAble.getLayoutParams().width = content_width;
				holder.manAble.getLayoutParams().height = (int)(text_size*1.5);

				holder.totalSetStockNumber = (TextView) convertView.findViewById(R.id.text_number);
				holder.totalSetStockNumber.getLayoutParams().width = content_width;
				holder.totalSetStockNumber.getLayoutParams().height = (int)(text_size*1.5);

				holder.child_divider = convertView.findViewById(R.id.child_divider);
				holder.child_divider.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 1);

				convertView.setTag(holder);
			}
			else
				holder = (ViewChildHolder) convertView.getTag();

			// Drops everything up to and including the first "/" of the record's date, so "a/b/c"
			// shows as "b/c"; with no slash indexOf gives -1, and the whole string is kept.
			holder.date.setText(value.get(groupPosition).item.get(childPosition).date.substring(value.get(groupPosition).item.get(childPosition).date.indexOf("/") + 1));
			holder.setStockNumber.setText(value.get(groupPosition).item.get(childPosition).setStockNumber);
			holder.reverseStockNumber.setText(value.get(groupPosition).item.get(childPosition).reverStockNumber);
			holder.setStockMan.setText(value.get(groupPosition).item.get(childPosition).setStockMan);

			// The open state is kept per child position, so an opened detail section stays with
			// its entry when the row view is reused for another child.
			if (openChildren.contains(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)))
			{

				holder.item_arrow.setBackgroundResource(R.drawable.b_tbar_list_close_p);
				holder.dn_layout.setVisibility(View.VISIBLE);
				holder.manID.setVisibility(View.VISIBLE);
				holder.manAble.setVisibility(View.VISIBLE);
				holder.totalSetStockNumber.setVisibility(View.VISIBLE);

				// setAutoText gets the plain label and value with a width of content_width-15 and
				// a size of 0.95 times text_size; the text is then replaced by an HTML version
				// that shows the label and the value in two colors.
				UICalculator.setAutoText(holder.manID, "設質人身分: " + value.get(groupPosition).item.get(childPosition).setStockManID, content_width-15, (int)(text_size*0.95));
				String txt = "<font color=#A3AEB2>設質人身分: </font><font color=#E1E1E1>" + value.get(groupPosition).item.get(childPosition).setStockManID + "</font>";
				holder.manID.setText(Html.fromHtml(txt));
				
				UICalculator.setAutoText(holder.totalSetStockNumber, "累積質設股數: " + value.get(groupPosition).item.get(childPosition).totalsetStockNumber, content_width-15, (int)(text_size*0.95));
				txt = "<font color=#A3AEB2>累積質設股數: </font><font color=#E1E1E1>" + value.get(groupPosition).item.get(childPosition).totalsetStockNumber + "</font>";
				holder.totalSetStockNumber.setText(Html.fromHtml(txt));
				
				UICalculator.setAutoText(holder.manAble, "質權人: " + value.get(groupPosition).item.get(childPosition).ManAble, content_width-15, (int)(text_size*0.95));
				txt = "<font color=#A3AEB2>質權人: </font><font color=#E1E1E1>" + value.get(groupPosition).item.get(childPosition).ManAble + "</font>";
				holder.manAble.setText(Html.fromHtml(txt));
			}
			else
			{

				holder.item_arrow.setBackgroundResource(R.drawable.b_tbar_list_open_n);
				holder.dn_layout.setVisibility(View.GONE);
			}

			holder.date.invalidate();
	    		holder.setStockNumber.invalidate();
	    		holder.reverseStockNumber.invalidate();
	    		holder.setStockMan.invalidate();
	    		holder.dn_layout.invalidate();
	    		holder.manID.invalidate();
	    		holder.manAble.invalidate();
	    		holder.totalSetStockNumber.invalidate();

			// Tapping a child row toggles its detail section
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove returns false when the position was not open, and then it is added;
					// one tap opens, the next closes, and notifyDataSetChanged redraws the row in
					// its new state.
					long packed = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
					if (!openChildren.remove(packed))
						openChildren.add(packed);
					adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// A group with no item list has no children.
			if (value.get(groupPosition).item == null)
				return 0;
			return value.get(groupPosition).item.size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return value.get(groupPosition).date;
		}

		@Override
		public int getGroupCount()
		{
			// value stays null until setContent runs, so the list builds no rows before text_size
			// and content_width have been computed.
			if (value == null)
				return 0;
			return value.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			ViewGroupHolder holder = null;

			if (convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.native_stock_adjornal_item, parent, false);
				holder = new ViewGroupHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text_jornal_title);
	    		holder.title.getLayoutParams().width = (int) UICalculator.getWidth(activity);
	    		holder.title.setGravity(Gravity.LEFT);
	    		((TextView) convertView.findViewById(R.id.text_jornal_value)).setVisibility(View.GONE);
	    		((ImageView) convertView.findViewById(R.id.item_arrow)).setVisibility(View.GONE);

				convertView.setTag(holder);
			}
			else
				holder = (ViewGroupHolder) convertView.getTag();

			// Each group row's view id is set to its group position.
			convertView.setId(groupPosition);
			holder.title.setText(value.get(groupPosition).date);
			holder.title.setTextColor(GROUP_TITLE_COLOR);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			holder.title.invalidate();

			// Consumes group clicks so groups stay expanded
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});

			return convertView;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		/**
		 * Must run before any row is drawn, since the sizes feed getChildView and getGroupView;
		 * with a 1080-pixel width and text_size 40, title_width is (1080-80)/4 = 250 and
		 * content_width is 540.
		 */
		public void setContent(ArrayList<NativeDirectorQualityList> content)
		{
			this.value = content;
			text_size = (int) UICalculator.getRatioWidth(activity, 14);
			title_width = (int)(UICalculator.getWidth(activity)-text_size*2)/4;
			content_width = (int)(UICalculator.getWidth(activity))/2;
		}

	}
}
