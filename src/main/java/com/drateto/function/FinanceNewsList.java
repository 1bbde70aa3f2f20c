/*
 * Shows a fragment list of finance news headlines on top of NewsList. Whenever the "S" server is
 * connected, queryData sends one news query for the segment named in the FunctionID argument. For
 * a "CUSTOM" segment it instead chains three requests: the custom stock code table, a stock query
 * that filters those codes, and a stock-news query. Network callbacks hand their results to
 * financeHandler, which refreshes the adapter, dismisses the progress dialog and restores the
 * scroll position. Tapping a row opens a detail event with the raw telegram bytes, and the NEWS_ID
 * it returns sets pendingScrollPosition.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoRecyclerView;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FinanceNewsList extends NewsList
{
	private final boolean DEBUG = false;
	private final String TAG = "FinanceNewsList";

	/**
	 * Message codes for financeHandler: UPDATE_DATA reloads the adapter from newsList, and
	 * HANDLER_SEND_CUSTOMNEWS carries a comma-joined code string in msg.obj.
	 */
	private static final int UPDATE_DATA = 0;
	private static final int HANDLER_SEND_CUSTOMNEWS = 1;

	private String marketType;
	private String titleName;
	private String[] type;
	/**
	 * Built without an explicit Looper, so it uses the looper of the thread that constructs the
	 * fragment; callbacks post here so that adapter and dialog work runs on that thread.
	 */
	private Handler financeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case UPDATE_DATA:
				{
					// Set on every outcome of the news request, matching the error and timeout
					// paths in newsCallback.
					simpleMode = true;
					getNewsListAdapter().setNewsList(newsList);
			    	getNewsListAdapter().notifyDataSetChanged();
					invalidateList();
					host.dismissProgressDialog();
					// Runs after notifyDataSetChanged so the saved position refers to the new
					// rows.
					ScrolltoPosition();
				}
				break;

				case HANDLER_SEND_CUSTOMNEWS:
	            {
	            	// The string built in stockQueryCallback, such as "A1,B2," with a trailing
	            	// comma, passed on unchanged.
	            	String content = msg.obj.toString();
	            	queryCustomNews(content);
	            }
	            break;
			}
		}
	};
    /**
     * Parsed news rows: column 0 is rewritten to the display time, column 1 is matched against
     * NEWS_ID, and column 4 becomes the list value.
     */
    private String[][] content;
    /**
     * Kept whole so the detail screen can receive it and onActivityResult can parse it again.
     */
    private byte rawData[];
    /**
     * One pair per row: the formatted time as name and column 4 as value.
     */
    private List<NameValuePair> newsList;
    private View actionbar = null;
    private View layout_3;

    public FinanceNewsList()
    {
    	super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Defaults to "N", so a missing property turns ads off; the flag also changes the index
    	// mapping on click.
    	adEnabled = CommonUtility.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_NEWS_LIST","N").equalsIgnoreCase("Y");
		
    	// Enables the status callbacks handled in onNetworkStatus below.
    	needsNetworkListener = true;

		layout_3 = super.onCreateView(inflater, container, savedInstanceState);
		host.setBottomMenuEnable(true);

		// Multi-window mode gets a back button and a text-size button; every other mode gets a
		// back button and two zoom buttons.
		if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			actionbar = inflater.inflate(R.layout.actionbar_normal_v2_image_button, container, false);
			
			TextView text = (TextView) actionbar.findViewById(R.id.text);
			text.setTextColor(Color.WHITE);
			text.setText(titleName);
			
			Button left = (Button) actionbar.findViewById(R.id.left);
			left.setBackgroundResource(R.drawable.btn_back_2);
			left.setText("返回");
			left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getFragmentManager().popBackStack();
				}
			});

			// The inherited toTopButton field is reused here as the text-size button.
			toTopButton = (ImageButton) actionbar.findViewById(R.id.right);
			toTopButton.setBackgroundColor(Color.TRANSPARENT);
			ViewGroup.LayoutParams layoutParams = toTopButton.getLayoutParams();
			layoutParams.height = getResources().getDimensionPixelSize(R.dimen.actionbar_button_height);
			toTopButton.setLayoutParams(layoutParams);
			toTopButton.setImageDrawable(getResources().getDrawable(R.drawable.tbar_fsize_n));
			toTopButton.setOnClickListener(textSizeListener);
		}
		else
		{
			actionbar = inflater.inflate(R.layout.actionbar_style_zoom, container, false);
			DratetoActionBarButton left = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
			left.setText(messageProperties.getProperty("BACK", ""));
			left.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					getFragmentManager().popBackStack();
				}
			});

			DratetoTextView title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
			title.setTextSize(UICalculator.getRatioWidth(activity, 20));
			title.setGravity(Gravity.CENTER);
			title.setText(titleName);

			zoomInButton = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_zoom_right);
			zoomOutButton = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_zoom_left);

			((DratetoActionBarButton) zoomOutButton).setText(activity.getResources().getString(R.string.BtnZoomDown));
			((DratetoActionBarButton) zoomInButton).setText(activity.getResources().getString(R.string.BtnZoomUp));
			zoomInButton.setContentDescription("ZoomUp");
			zoomOutButton.setContentDescription("ZoomDown");

			zoomOutButton.setOnClickListener(zoomOutListener);
			zoomInButton.setOnClickListener(zoomInListener);
		}


		// 16: show the custom view in the action bar
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionbar);

		// Dismissed later by financeHandler or by any error or timeout path.
		host.showProgressDialog();

		// Greys out zoom-in at zoomMax and zoom-out at zoomMin for the stored zoom size.
		if(getZoomSize()==zoomMax){
			zoomInButton.setEnabled(false);
		}else{
			zoomInButton.setEnabled(true);
		}
		if(getZoomSize() == zoomMin){
			zoomOutButton.setEnabled(false);
		}else{
			zoomOutButton.setEnabled(true);
		}
		return layout_3;
	}

    @Override
    protected void onNetworkStatus(NetworkStatus status)
	{
    	super.onNetworkStatus(status);

    	// A status of 0 from server "S" re-runs the query, so a reconnect reloads the list.
    	if(status.status == 0 && status.serverName.equals("S"))
    	{
    		queryData();
    	}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Acts only on NEWSID_RESULT_CODE once a response has been stored. It re-parses rawData
		// and scans for the row whose column 1 equals the returned ID; if no row matches,
		// pendingScrollPosition is left unchanged.
		if (resultCode == NEWSID_RESULT_CODE && rawData!=null)
		{
			functionCode = data.getStringExtra("NEWS_ID");
            
			String[][] strings = ParserTelegram.parseNews(rawData);
            int index = 0;
            for(String[] newsarray : strings)
            {
            	if(newsarray[1].equals(functionCode))
            	{
            		this.pendingScrollPosition = index;
            		break;
            	}
            	index++;
            }
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		messageProperties = CommonUtility.getMessageProperties(activity);

		// Saved state wins over arguments. marketType must have at least three
		// underscore-separated parts, because queryData reads type[2].
		if (savedInstanceState != null)
		{
			marketType = savedInstanceState.getString("marketType");
			titleName = savedInstanceState.getString("titleName");
		}
		else
		{
			marketType = arguments.getString("FunctionID");
			titleName = arguments.getString("FunctionName");
		}
	}

	@Override
	public void onResume()
	{
		// The listener is attached before super.onResume runs.
		getListView().setOnItemClickListener(listItemClickListener);
		super.onResume();
		// When "S" is not connected yet, the query waits for onNetworkStatus.
		if(NetworkManager.getInstance().isConnect("S"))
		{
			queryData();
		}
	}

    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    	// Drops queued messages so no adapter update or custom-news query runs after the view is
    	// gone.
    	financeHandler.removeCallbacksAndMessages(null);
    }
    
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Lets onCreate restore both fields without relying on the arguments.
		savedInstanceState.putString("marketType", marketType);
		savedInstanceState.putString("titleName", titleName);
	}

	private ICallback newsCallback = new ICallback()
	{
		@Override
		public void callback(TelegramData data)
		{
			// Both gatewayCode and peterCode must be 0; otherwise the server's message is shown as
			// a toast.
			if(data.gatewayCode==0&&data.peterCode==0)
			{
				rawData = data.content;
				content = ParserTelegram.parseNews(data.content);
				StringBuffer sb = new StringBuffer();
				newsList = new ArrayList<NameValuePair>(content.length);
				// Assumes each column 0 has at least twelve characters laid out as YYYYMMDDhhmm.
				// Multi-window mode renders " YYYY/MM/DD hh:mm" with a leading space, and other
				// modes render "MM/DD hh:mm".
				for (int i=0; i<content.length; i++)
				{
					sb.delete(0, sb.length());
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						sb.append(" ");
						sb.append(content[i][0].substring(0, 4));
						sb.append("/");
						sb.append(content[i][0].substring(4, 6));
						sb.append("/");
						sb.append(content[i][0].substring(6, 8));
						sb.append(" ");
						sb.append(content[i][0].substring(8, 10));
						sb.append(":");
						sb.append(content[i][0].substring(10, 12));
					}
					else
					{
						sb.append(content[i][0].substring(4, 6));
						sb.append("/");
						sb.append(content[i][0].substring(6, 8));
						sb.append(" ");
						sb.append(content[i][0].substring(8, 10));
						sb.append(":");
						sb.append(content[i][0].substring(10, 12));
					}
					// Overwrites the raw time in content so it holds the displayed form; rawData
					// still keeps the original bytes.
					content[i][0] = sb.toString();
					NameValuePair nvp = new BasicNameValuePair(sb.toString(), content[i][4]);
					newsList.add(nvp);
				}
				// The adapter itself is touched only from the handler.
				financeHandler.sendEmptyMessage(UPDATE_DATA);
			}
			else
			{
				simpleMode = true;
				ToastUtility.showMessage(activity, data.message);
				host.dismissProgressDialog();
			}
		}

		@Override
		public void callbackTimeout()
		{
			simpleMode = true;
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			host.dismissProgressDialog();
		}
	};

	private DratetoRecyclerView.OnItemClickListener listItemClickListener = new DratetoRecyclerView.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				Bundle bundle = new Bundle();
				Bundle config = new Bundle();
				config.putString("TitleName", titleName);
				config.putString("functionID", marketType);
				if (adEnabled)
				{
					// With ads, subtracts one for each completed block of six positions. For
					// example, position 13 gives 13 - 13/6 = 13 - 2 = 11.
					config.putInt("newsIndex", position - (position / 6));
				}
				else
				{
					config.putInt("newsIndex", position);
				}
				config.putByteArray("rawData", rawData);
				bundle.putString("FunctionEvent", "FinanceNewsDetail");
				bundle.putString("FunctionType", "EventManager");
				bundle.putBundle("Config", config);
				// Request code 100 with this fragment as the target, so the chosen news ID comes
				// back through onActivityResult.
				host.doFunctionEvent(bundle, 100, FinanceNewsList.this);
			}
		};

	/**
	 * AdapterView variant: passes position without any ad adjustment and calls doFunctionEvent
	 * without a request code or target.
	 */
	private AdapterView.OnItemClickListener listItemClickListener1 = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Bundle bundle = new Bundle();
			Bundle config = new Bundle();
			config.putString("TitleName", titleName);
			config.putString("functionID", marketType);
			config.putInt("newsIndex", position);
			config.putByteArray("rawData", rawData);
			bundle.putString("FunctionEvent", "FinanceNewsDetail");
			bundle.putString("FunctionType", "EventManager");
			bundle.putBundle("Config", config);
			host.doFunctionEvent(bundle);
		}
	};

	private void queryData()
	{
    	String strTel = "";
    	// For example, "X_Y_CUSTOM" takes the custom-stock path, and any other third segment is
    	// queried directly as a news category.
    	type = this.marketType.split("_");
    	if (type[2].equals("CUSTOM"))
		{
			CustomStockNews();
		}
		else
		{
			// The China product passes the segment as the fourth argument to getNews and other
			// products pass it as the third; both request "100".
			if (CommonInfo.productType == CommonInfo.VERSION_CHINA)
			{
				strTel = FunctionTelegram.getInstance().getNews(CommonInfo.prodID, "NEWS", "", type[2], "100");
			}
			else
			{
				strTel = FunctionTelegram.getInstance().getNews(CommonInfo.prodID, "NEWS", type[2], "", "100");
			}
			// A negative code means the send failed at once, so no callback will arrive and the
			// dialog is closed here.
			int code = PublishTelegram.getInstance().send("S", strTel, newsCallback);
			if (code < 0)
			{
				ToastUtility.showMessage(activity, getErrorMessage(code));
				host.dismissProgressDialog();
			}
		}
	}


	private void CustomStockNews()
	{
		// Starts the custom-stock chain; the result arrives in callback below.
		CustomStockUtilityV2.getStockCodeTable(activity, 0, callback);
	}


	private CustomStockUtilityV2.getStockCodeTableCallback callback = new CustomStockUtilityV2.getStockCodeTableCallback()
	{
		@Override
		public void StockCodeCallback(Bundle bundle, int pForginIndicator)
		{
			// Gathers codes from every custom group, skipping duplicates while keeping first-seen
			// order; for example, groups {A,B} and {B,C} give A, B, C.
			ArrayList<String> codeTypeList = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
			ArrayList<String> tempCodeList = new ArrayList<String>();
			StringBuilder sbCodeList = new StringBuilder();

			for (int nCount = 0; nCount < codeTypeList.size(); nCount++)
			{
				String[] strings = bundle.getStringArray(codeTypeList.get(nCount));
				if (strings != null && strings.length > 0)
				{
					for (String code : strings)
					{
						if (!tempCodeList.contains(code))
						{
							tempCodeList.add(code);
							sbCodeList.append(code);
							sbCodeList.append(",");
						}
					}
				}
			}

    		String[] strings = tempCodeList.toArray(new String[tempCodeList.size()]);

    		// Sends the deduplicated codes in a stock query so that stockQueryCallback can filter
    		// them by market type.
    		String strTel = FunctionTelegram.getInstance().getSTK(strings, "012");
    		int code = PublishTelegram.getInstance().send("S", strTel, stockQueryCallback);
    		if (code < 0)
    		{
    			ToastUtility.showMessage(activity, getErrorMessage(code));
    			host.dismissProgressDialog();
    		}
		}
	};


	ICallback stockQueryCallback = new ICallback()
	{
		@Override
		public void callback(TelegramData response)
		{
			if(response.gatewayCode==0&&response.peterCode==0)
			{
                // Parses a copy of the response bytes.
                STKItemArray items = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(response.content));
				if (items.count > 0)
				{
					StringBuilder str = new StringBuilder();
					for(STKItem item : items.list)
                    {
                        // Keeps only items whose market type is "01", "02" or "06" and whose type
                        // is not "ZZ", each followed by a comma.
                        if (item.marketType != null && (item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06")))
                        {
                            if (type != null && !item.type.equals("ZZ"))
                            {
                                str.append(item.code);
                                str.append(",");
                            }
                        }
                    }
					// Sent even when no item passes the filter, in which case queryCustomNews
					// receives an empty string.
					Message msg = financeHandler.obtainMessage();
					msg.obj = str.toString();
					msg.what = HANDLER_SEND_CUSTOMNEWS;
					financeHandler.sendMessage(msg);
				}
				else
				{
					host.dismissProgressDialog();
				}
			}
			else
			{
				ToastUtility.showMessage(activity, response.message);
				host.dismissProgressDialog();
			}
		}

		@Override
		public void callbackTimeout()
		{
			// Unlike newsCallback's timeout, this path leaves simpleMode untouched.
			ToastUtility.showMessage(activity, CommonUtility.getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			host.dismissProgressDialog();
		}
	};

	private void queryCustomNews(String stockCode)
	{
		// The reply goes to newsCallback, so custom news is formatted and shown like the category
		// news.
		String telegram = FunctionTelegram.getInstance().getStockNews("STK", stockCode);
		int code = PublishTelegram.getInstance().send("S", telegram, newsCallback);
		if (code < 0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(code));
			host.dismissProgressDialog();
		}
	}
	
	/**
	 * A negative firstVisiblePosition skips the scroll; otherwise that row is placed at the top
	 * with zero offset.
	 */
	private void ScrolltoPosition(){
		if(firstVisiblePosition>=0){
				LinearLayoutManager mLayoutManager = (LinearLayoutManager) getListView().getLayoutManager();
				mLayoutManager.scrollToPositionWithOffset(firstVisiblePosition,0);			
		}
	}
	
}
