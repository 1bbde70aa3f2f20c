/*
 * Shows the news headlines for one stock item in a fragment that extends NewsList and observes
 * window-size and touch events. queryNews sends a stock-news telegram. Its callback parses the
 * reply into rows that are kept twice: mNewsData holds each full row for saving state and for the
 * detail screen, and newsList holds pairs of formatted time and column 4 for the adapter. Telegram
 * callbacks and observer events post numbered messages to one handler, and that handler changes
 * the views. Tapping a row opens StockNewsDetail, either through host.doFunctionEvent or as a
 * child fragment depending on CommonInfo.showMode, and onActivityResult scrolls back to the item
 * the detail last showed.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.ParcelStringArray;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StockNewsList extends NewsList implements IObserver
{

	private final boolean DEBUG = false;

	private final String TAG = "StockNewsList";

	/**
	 * Written to the saved state under "Flag" and read back in onCreate.
	 */
	private boolean flag = true;

	/**
	 * Set false when the view is built and true once it is destroyed, so it tells whether this
	 * fragment's view is live.
	 */
	private boolean isExit = false;

	private boolean isStockChange = false;

	/**
	 * The stock whose news is shown. queryNews and the network status check read its code,
	 * marketType and type, and a null item or null code makes queryNews show the not-supported
	 * view.
	 */
	private STKItem mItemData;

	/**
	 * Full parsed rows, one ParcelStringArray per headline, with column 0 already rewritten to the
	 * display time. They are saved under "NewData" and handed to the detail screen together with
	 * the tapped position.
	 */
	private ArrayList<ParcelStringArray> mNewsData;

	private View layout;

	private View viewNewsTitle, viewLine;

	/**
	 * Window layout state, taken from the arguments, from AppInfo or from WINDOW_CHANGE events.
	 * State 2 hides the title and divider and switches to ratio text size, and changeWindowStatus
	 * moves it from 2 to 0 or 1 before a detail opens.
	 */
	private int mWindowState, mRestoreWindowState;
	private GestureDetector gestureDetector;
	/**
	 * Adapter rows as pairs of formatted time and column 4 of each parsed row. The list is rebuilt
	 * whenever a reply arrives or state is restored, and it may be null before the first query.
	 */
	private List<NameValuePair> newsList;
	private String lastCode;

	/**
	 * View changes from telegram callbacks and observer events go through this handler, which runs
	 * on the looper of the thread that constructed the fragment. onDestroyView drops its pending
	 * messages so none of them reach views that are gone.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Window change: arg2 holds the new state. At 2 the title and divider are hidden
				// and rows use ratio text size; at any other state both show again, and the
				// adapter redraws with the chosen size.
				case 0:
					viewNewsTitle.setVisibility(msg.arg2 == 2 ? View.GONE : View.VISIBLE);
					viewLine.setVisibility(msg.arg2 == 2 ? View.GONE : View.VISIBLE);

					useRatioTextSize = msg.arg2 == 2;

					adapter.notifyDataSetChanged();
					return true;

				case 1:
					progressBar.setVisibility(View.VISIBLE);
					return true;

				// The request finished, failed or timed out: this closes the host's dialog and
				// hides the spinner.
				case 2:
					host.dismissProgressDialog();

					progressBar.setVisibility(View.INVISIBLE);
					return true;

				// A reply was parsed: this hands the newly built newsList to the adapter.
				case 3:
					getNewsListAdapter().setNewsList(newsList);
					getNewsListAdapter().notifyDataSetChanged();
					return true;

				// Queries again and rebinds the current list at once; the new reply is bound later
				// through message 3.
				case 4:
					queryNews();
					getNewsListAdapter().setNewsList(newsList);
					getNewsListAdapter().notifyDataSetChanged();
					return true;
				case 5:
					// Touch events only affect a page other than the one currently shown in the
					// composite. A "TOUCH_DOWN " value under "TOUCH " hides this layout, and any
					// other value shows it.
					if(arguments.getInt("PAGE ") != Utility.getCompositeCurrentPage(arguments))
					{
						if(msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
						{
							layout.setVisibility(View.GONE);
						}
						else
						{
							layout.setVisibility(View.VISIBLE);
						}
					}

					return true;
			}

			return false;
		}
	});

	public StockNewsList()
	{

	}

	// 切換狀態
	private void changeWindowStatus()
	{
		// Does nothing without a "FRAME" argument or when the state is not 2. Otherwise "FRAME_UP
		// " maps to state 0 and any other frame to 1, and a NOTIFICATION_WINDOW_CHANGE carrying
		// the frame is sent. Example: state 2 with frame "FRAME_UP " sets mWindowState to 0 before
		// the detail's STATUS is written.
		Bundle bundle = null;
		String frame = arguments.getString("FRAME");

		if(frame == null)
		{
			return;
		}

		if (mWindowState == 2)
		{
			bundle = new Bundle();
			bundle.putString("FRAME", frame);

			mWindowState = frame.equals("FRAME_UP ") ? 0 : 1;

			AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
		}
	}

	@Override
	public void changeStock()
	{
		// Skipped until onCreateView has built the layout. When a detail child is present,
		// double-window mode only hides the detail container, because that detail was added
		// without a back-stack entry; other modes pop the back stack to return to the list. When
		// no detail is present, the emptied list is rebound so the old stock's headlines
		// disappear.
		if (layout != null)
		{
			mNewsData.clear();

			if (newsList != null)
			{
				newsList.clear();
			}

			if(getChildFragmentManager().findFragmentByTag("StockNewsDetail") != null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && layout.findViewById(R.id.news_detail).getVisibility() == View.VISIBLE)
				{
					layout.findViewById(R.id.news_detail).setVisibility(View.INVISIBLE);
				}
				else
				{
					try
					{
						getChildFragmentManager().popBackStack();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
				{
					mNewsData.clear();

					if (newsList != null)
					{
						newsList.clear();
					}

					getNewsListAdapter().setNewsList(newsList);

					getNewsListAdapter().notifyDataSetChanged();
				}
		}
	}

	@Override
	protected void onItemClick(int position)
	{
		Fragment fragment = new StockNewsDetail();
		Bundle bundle = new Bundle();

		// Multiple-window and old-version modes hand the detail to the host as a "StockNewsDetail"
		// function event; the other modes attach the fragment themselves.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
		{
			bundle = new Bundle();
			bundle.putString("FRAME", arguments.getString("FRAME"));
			bundle.putParcelable("stkItem", mItemData);
			bundle.putParcelableArrayList("NewsData", mNewsData);
			bundle.putInt("NewsDataPosition", position);
			bundle.putInt("RestoreWindowState", mWindowState);
			bundle.putInt("STATUS", mWindowState);
			bundle.putBoolean("Composite", true);
			Set<String> stkItemFullNameSet = new HashSet<>();
			// The property lists market types, separated by commas, whose title shows the code
			// after the name. Example: with "A,B" listed, name "X", code "1" and marketType "A",
			// TitleName becomes "X1"; with marketType "C" it stays "X". A null name gives an empty
			// title.
			String[] stkItemFullName = messageProperties.getProperty("STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE", "").split(",");
			for(int i = 0; i < stkItemFullName.length; i++)
			{
				stkItemFullNameSet.add(stkItemFullName[i]);
			}
			String stkName = "";

			if(mItemData.name != null)
			{
				stkName = mItemData.name + ((mItemData.marketType != null && stkItemFullNameSet.contains(mItemData.marketType)) ? mItemData.code : "");
			}

			bundle.putString("TitleName", stkName);

			Bundle eventBundle = new Bundle();
			eventBundle.putString("FunctionEvent", "StockNewsDetail");
			eventBundle.putString("FunctionType", "EventManager");
			eventBundle.putBundle("Config", bundle);
			// Full and Medium layouts use the grandparent fragment's manager and id. Other layouts
			// use the parent's, passing request code 100, which onActivityResult checks.
			if(arguments.getBoolean("Full"))
			{
				host.doFunctionEvent(eventBundle, getParentFragment().getParentFragment().getFragmentManager(), getParentFragment().getParentFragment().getId());
			}
			else
			{
				if(arguments.getBoolean("Medium"))
				{
					host.doFunctionEvent(eventBundle, getParentFragment().getParentFragment().getFragmentManager(), getParentFragment().getParentFragment().getId());
				}
				else
				{
					host.doFunctionEvent(eventBundle, getParentFragment().getFragmentManager(), getParentFragment().getId(), 100, host.getCurrentFragment());
				}
			}
		}
		else
		{
			// The container is shown before the detail goes into it. changeWindowStatus runs
			// between the two state writes, so RestoreWindowState keeps the state before the
			// switch and STATUS holds the state after it.
			layout.findViewById(R.id.news_detail).setVisibility(View.VISIBLE);
			bundle.putString("FRAME", arguments.getString("FRAME"));
			bundle.putParcelable("stkItem", mItemData);
			bundle.putParcelableArrayList("NewsData", mNewsData);
			bundle.putInt("NewsDataPosition", position);
			bundle.putInt("RestoreWindowState", mWindowState);
			mRestoreWindowState = mWindowState;
			changeWindowStatus();
			bundle.putInt("STATUS", mWindowState);
			bundle.putBoolean("Composite", true);
			fragment.setArguments(bundle);
			try
			{
				// Single-window mode puts the detail in place of this list in its own container
				// and records a back-stack entry, so popping the back stack returns to the list.
				// Double-window mode adds the detail beside the list in news_detail with no
				// back-stack entry. Both commit allowing state loss, so a tap after state is saved
				// does not throw.
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW)
				{
					getChildFragmentManager().beginTransaction().replace(StockNewsList.this.getId(), fragment, "StockNewsDetail").addToBackStack(null).commitAllowingStateLoss();
				}
				else
				{
					getChildFragmentManager().beginTransaction().add(R.id.news_detail, fragment, "StockNewsDetail").commitAllowingStateLoss();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void refreshData()
	{
		queryNews();
	}

	@Override
	protected void onNetworkStatus(NetworkStatus status)
	{
		// Status 0 means a connection came up; any other status only ends the spinner through
		// message 2. The real-time server triggers a new query, while the delayed server only
		// registers the code when this fragment is not part of a composite.
		if (status.status == 0)
		{
			PublishTelegram p = PublishTelegram.getInstance();

			// 即時
			if (status.serverName.equals(p.getServerName(mItemData.code, true)))
			{
				refreshData();
			}
			// 延遲
			else if (status.serverName.equals(p.getServerName(mItemData.code, false)))
			{
				if (!isComposite)
				{
					p.register(p.getServerName(mItemData.code, false), mItemData.code);
				}
			}
		}
		else
		{
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

        super.onActivityCreated(savedInstanceState);

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
        {
            getActionBar().hide();
        }

		// Outside old-version mode, a composite page loads at once only if it is visible to the
		// user.
		if(isComposite)
		{
			if(CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
			{
				if(getUserVisibleHint())
				{
					refreshData();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The detail screen returns the id of the last news it showed, and the first row whose
		// column 1 matches is brought into view. This is done directly through the list's
		// LinearLayoutManager, or in multiple-window and old-version modes by storing
		// pendingScrollPosition.
		if (resultCode == NEWSID_RESULT_CODE)
		{
			functionCode = data.getStringExtra("NEWS_ID");

			int dataSize = mNewsData.size();

			for (int index = 0; index < dataSize; index++)
			{
				if (mNewsData.get(index).getStringArray()[1].equals(functionCode))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
					{
						pendingScrollPosition = index;
					}
					else
					{
						((LinearLayoutManager)getListView().getLayoutManager()).scrollToPositionWithOffset(index, 0);
					}

					break;
				}
			}
		}

		// Code 100 is the request passed to doFunctionEvent in onItemClick. A matching result in
		// double-window composite mode reloads the font size from "NEWS_FONT_SIZE", falling back
		// to 0 when the value is missing or not a number, then updates the zoom buttons and hides
		// the detail container.
		if (requestCode == 100)
		{
			if (resultCode == requestCode)
			{
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW)
				{
					if (isComposite)
					{
						String stringSize = DBUtility.loadData(context, "NEWS_FONT_SIZE");
						try
						{
							int zoomSize = Integer.parseInt(stringSize);
							this.setZoomSize(zoomSize);
						}
						catch (Exception e)
						{
							this.setZoomSize(0);
						}

						// Each zoom button is disabled at its limit, so the size cannot step past
						// zoomMax or zoomMin.
						if (this.getZoomSize() == zoomMax)
						{
							zoomInButton.setEnabled(false);
						}
						else
						{
							zoomInButton.setEnabled(true);
						}

						if (this.getZoomSize() == zoomMin)
						{
							zoomOutButton.setEnabled(false);
						}
						else
						{
							zoomOutButton.setEnabled(true);
						}
						adapter.notifyDataSetChanged();
						layout.findViewById(R.id.news_detail).setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		else if(requestCode == BehaviorUtility.requestCode)
		{
			// Behavior-tracking results are queued under this screen's name.
			BehaviorUtility.getInstance().addToQueueWithRequestCode(context, "StockNewsList", BehaviorUtility.requestCode);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(isComposite)
		{
			// Composite pages start from the STATUS argument, which defaults to 0.
			mWindowState = arguments.getInt("STATUS", 0);
		}

		// A fresh start only creates empty holders; a composite page reads its item in
		// onCreateView.
		if (savedInstanceState == null)
		{
			if (!isComposite)
			{
				mItemData = new STKItem();
			}

			mNewsData = new ArrayList<>();
		}
		else
		{
			// On restore, the rows saved under "NewData" are turned back into adapter pairs of
			// column 0 and column 4. Column 0 was already formatted before it was saved, so it is
			// used as is. The composite branch takes the item from shared composite data instead
			// of the saved "stkItem".
			if (isComposite)
			{
				mItemData = Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);

				this.flag = isComposite || savedInstanceState.getBoolean("Flag") ? true : false;

				mNewsData = savedInstanceState.getParcelableArrayList("NewData");

				int size = mNewsData.size();

				String[][] tempData = new String[size][];

				for (int index = 0; index < mNewsData.size(); index++)
				{
					tempData[index] = mNewsData.get(index).getStringArray();
				}

				newsList = new ArrayList<>(size);

				for (int index = 0; index < size; index++)
				{
					BasicNameValuePair basicNameValuePair = new BasicNameValuePair(tempData[index][0], tempData[index][4]);
					newsList.add(basicNameValuePair);
				}
			}
			else
			{
				mItemData = savedInstanceState.getParcelable("stkItem");

				this.flag = isComposite || savedInstanceState.getBoolean("Flag") ? true : false;

				mNewsData = savedInstanceState.getParcelableArrayList("NewData");

				int size = mNewsData.size();

				String[][] tempData = new String[size][];

				for (int index = 0; index < mNewsData.size(); index++)
				{
					tempData[index] = mNewsData.get(index).getStringArray();
				}

				newsList = new ArrayList<>(size);

				for (int index = 0; index < size; index++)
				{
					BasicNameValuePair basicNameValuePair = new BasicNameValuePair(tempData[index][0], tempData[index][4]);
					newsList.add(basicNameValuePair);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		viewCreated = true;

		isExit = false;

		// Composite pages take the window state from AppInfo and use ratio text size for state 2
		// in double-window mode, or for "Simple" pages in multiple-window mode. They register for
		// WINDOW_CHANGE and WINDOW_TOUCH, and onDestroyView removes both registrations.
		if(isComposite)
		{
			mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);

			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW)
			{
				useRatioTextSize = mWindowState == 2;
			}

			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple"))
			{
				useRatioTextSize = true;
			}

			mItemData = Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);

			AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}

		layout = super.onCreateView(inflater, container, savedInstanceState);

		if (CommonUtility.isLayoutResponseDebug(context))
		{
			CommonUtility.showLayoutResponseTime("StockNewsList", layout);
		}

		layout.findViewWithTag("ViewNewsTitle").setVisibility(View.VISIBLE);
		layout.findViewWithTag("ViewLine").setVisibility(View.VISIBLE);

		// 設定頁面的標題
		if (arguments.containsKey("Title"))
		{
			((TextView) layout.findViewWithTag("TextNewsList")).setText(arguments.getString("Title"));
		}
		else
		{
			((TextView) layout.findViewWithTag("TextNewsList")).setText(properties.getProperty("NEWS_LIST", ""));
		}

		// Old-version mode titles the page with the stock name, overriding the title set just
		// above.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
		{
			if(mItemData != null)
			{
				((TextView) layout.findViewWithTag("TextNewsList")).setText(mItemData.name);
			}
		}

		((TextView) viewNotSupport.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 16));
		((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(properties.getProperty("FUNCTION_NOT_SUPPORT_1"), properties.getProperty("NEWS_LIST")));

		// Multiple-window mode uses a staged text size read from preferences, defaulting to stage
		// 3, with one button bound to textSizeListener. Other modes use the zoom-in and zoom-out
		// buttons.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			layout.findViewById(R.id.news_list_textsize_layout).setVisibility(View.GONE);
			layout.findViewById(R.id.news_list_textsize_stage3_layout).setVisibility(View.VISIBLE);
			SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
			sharePreferenceManager.loadPreference();
			textSizeStage = sharePreferenceManager.getInt("NewsDetailStage3Textsize", 3 );
			toTopButton = (ImageButton) layout.findViewById(R.id.stage3_zoom_button);
			toTopButton.setOnClickListener(textSizeListener);
		}
		else
		{
			// 設定縮放按鈕
			zoomInButton = layout.findViewWithTag("BtnZoomUp");
			zoomOutButton = layout.findViewWithTag("BtnZoomDown");

			zoomInButton.setContentDescription("ZoomUp");
			zoomOutButton.setContentDescription("ZoomDown");

			zoomInButton.setOnClickListener(zoomInListener);
			zoomOutButton.setOnClickListener(zoomOutListener);

			if (this.getZoomSize() == zoomMax)
			{
				zoomInButton.setEnabled(false);
			}
			else
			{
				zoomInButton.setEnabled(true);
			}

			if (this.getZoomSize() == zoomMin)
			{
				zoomOutButton.setEnabled(false);
			}
			else
			{
				zoomOutButton.setEnabled(true);
			}
		}

		// Binds whatever newsList holds, including rows restored in onCreate, so a recreated
		// screen shows its list before any new reply arrives.
		getNewsListAdapter().setNewsList(newsList);
		getNewsListAdapter().notifyDataSetChanged();
		// Kept for handler message 0, which toggles them on each window change; ratio text size
		// hides them from the start.
		viewNewsTitle =  layout.findViewWithTag("ViewNewsTitle");
		viewLine = layout.findViewWithTag("ViewLine");
		if (useRatioTextSize)
		{
			viewNewsTitle.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
		}
		return layout;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Marks the view as gone and undoes the observer registration made in onCreateView.
		isExit = true;

		if(isComposite)
		{
			AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume()
	{

		super.onResume();

		isStockChange = false;

		// 重新搜尋
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION || arguments.getBoolean("Reload"))
		{
			// Reload is a one-shot request: it is cleared before querying, so the next resume does
			// not query again unless the flag is set anew. The query runs only while the real-time
			// server for the code is connected.
			if(arguments.containsKey("Reload"))
			{
				arguments.putBoolean("Reload", false);
			}

			if (NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerName(mItemData.code, true)))
			{
				queryNews();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedState)
	{
		super.onSaveInstanceState(savedState);

		// 將所有資訊全部存到 Bundle 中
		savedState.putParcelable("stkItem", mItemData);
		// The key "NewData" must match the one onCreate reads.
		savedState.putParcelableArrayList("NewData", mNewsData);
		savedState.putBoolean("Flag", flag);
	}

	@Override
	public void setSTKItem(STKItem itemData)
	{
		mItemData = itemData;
		// Old-version mode also retitles the page at once when the layout already exists.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && mItemData != null && layout != null)
		{
			((TextView) layout.findViewWithTag("TextNewsList")).setText(mItemData.name);
		}
	}

	@Override
	public void pushStock(STKItem itemData, STKItem oldItemData)
	{}

	private void queryNews()
	{
		// check current state
		if (mItemData == null)
		{
			viewNotSupport.setVisibility(View.VISIBLE);
			return;
		}
		else if (mItemData.code == null)
		{
			viewNotSupport.setVisibility(View.VISIBLE);
			return;
		}

		String marketType, type;

		marketType = mItemData.marketType != null ? mItemData.marketType : "";
		type = mItemData.type != null ? mItemData.type : "";

		// The China product version queries every item, adding the optional SubClass argument.
		// Other versions query only some market types.
		if (CommonInfo.productType == CommonInfo.VERSION_CHINA)
		{
			viewNotSupport.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
			int sendResult = 0;
			String subClass = arguments.getString("SubClass");
			// send returns a negative value when the request cannot be sent; that value becomes an
			// error toast and message 2 below.
			sendResult = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getStockNews("STK", mItemData.code, subClass != null ? subClass : ""), new ICallback()
			{

				@Override
				public void callback(TelegramData data)
				{

					handler.sendEmptyMessage(2);
					simpleMode = true;

					// Both codes must be 0 for the content to be parsed; otherwise the server
					// message is shown as a toast.
					if (data.gatewayCode == 0 && data.peterCode == 0)
					{
						String[][] tempData = ParserTelegram.parseNews(data.content);

						// Rows are rebuilt from scratch: mNewsData is cleared and newsList
						// replaced, so old headlines never mix with new ones.
						mNewsData.clear();

						int dataSize;
						StringBuilder stringBuilder = new StringBuilder();

						newsList = new ArrayList<>(tempData.length);

						// Column 0 starts with at least twelve digits, read as a four-digit year
						// followed by two digits each of month, day, hour and minute;
						// multiple-window mode adds a leading space. Example: "123456789012"
						// becomes "1234/56/78 90:12", or " 1234/56/78 90:12". The formatted text
						// replaces column 0 before the row is stored.
						for (dataSize = 0; dataSize < tempData.length; dataSize++)
						{
							stringBuilder.delete(0, stringBuilder.length());

							if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
							{
								stringBuilder.append(" ");
								stringBuilder.append(tempData[dataSize][0].substring(0, 4));
								stringBuilder.append("/");
								stringBuilder.append(tempData[dataSize][0].substring(4, 6));
								stringBuilder.append("/");
								stringBuilder.append(tempData[dataSize][0].substring(6, 8));
								stringBuilder.append(" ");
								stringBuilder.append(tempData[dataSize][0].substring(8, 10));
								stringBuilder.append(":");
								stringBuilder.append(tempData[dataSize][0].substring(10, 12));
							}
							else
							{
								stringBuilder.append(tempData[dataSize][0].substring(0, 4));
								stringBuilder.append("/");
								stringBuilder.append(tempData[dataSize][0].substring(4, 6));
								stringBuilder.append("/");
								stringBuilder.append(tempData[dataSize][0].substring(6, 8));
								stringBuilder.append(" ");
								stringBuilder.append(tempData[dataSize][0].substring(8, 10));
								stringBuilder.append(":");
								stringBuilder.append(tempData[dataSize][0].substring(10, 12));
							}

							tempData[dataSize][0] = stringBuilder.toString();
							ParcelStringArray parcelStringArray = new ParcelStringArray();
							parcelStringArray.setStringArray(tempData[dataSize]);
							mNewsData.add(parcelStringArray);

							BasicNameValuePair basicNameValuePair = new BasicNameValuePair(stringBuilder.toString(), tempData[dataSize][4]);
							newsList.add(basicNameValuePair);
						}
						// The new list is bound through message 3.
						handler.sendEmptyMessage(3);
					}
					else
					{
						ToastUtility.showMessage(context, data.message);
					}
				}

				@Override
				public void callbackTimeout()
				{
					// A timeout shows the timeout text and ends the spinner, leaving the previous
					// rows in place.
					simpleMode = true;
					ToastUtility.showMessage(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

					handler.sendEmptyMessage(2);
				}
			});

			if (sendResult < 0)
			{
				ToastUtility.showMessage(context, getErrorMessage(sendResult));
				handler.sendEmptyMessage(2);
			}
		}
		else
		{
			// && binds tighter than ||, so this reads as (market 01 or 02, with type not ZZ) or
			// market 06. Example: market 06 with type ZZ is queried, while market 01 with type ZZ
			// is not.
			if ((marketType.equals("01") || marketType.equals("02")) && !type.equals("ZZ") || marketType.equals("06"))
			{
				viewNotSupport.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);

				int sendResult;
				sendResult = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getStockNews("STK", mItemData.code), new ICallback()
				{

                    @Override
                    public void callback(TelegramData data)
					{
						handler.sendEmptyMessage(2);
						simpleMode = true;

						if (data.gatewayCode == 0 && data.peterCode == 0)
						{
							String[][] tempData = ParserTelegram.parseNews(data.content);

							mNewsData.clear();
							int dataSize;
							StringBuilder stringBuilder = new StringBuilder();
							newsList = new ArrayList<>(tempData.length);
							for (dataSize = 0; dataSize < tempData.length; dataSize++)
							{
								stringBuilder.delete(0, stringBuilder.length());

								// In multiple-window mode this branch keeps only a leading space,
								// the year, month and day, and a trailing space, without the time.
								// Other modes format the full time as in the China branch.
								if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
								{
									stringBuilder.append(" ");
									stringBuilder.append(tempData[dataSize][0].substring(0, 4));
									stringBuilder.append("/");
									stringBuilder.append(tempData[dataSize][0].substring(4, 6));
									stringBuilder.append("/");
									stringBuilder.append(tempData[dataSize][0].substring(6, 8));
									stringBuilder.append(" ");
								}
								else
								{
									stringBuilder.append(tempData[dataSize][0].substring(0, 4));
									stringBuilder.append("/");
									stringBuilder.append(tempData[dataSize][0].substring(4, 6));
									stringBuilder.append("/");
									stringBuilder.append(tempData[dataSize][0].substring(6, 8));
									stringBuilder.append(" ");
									stringBuilder.append(tempData[dataSize][0].substring(8, 10));
									stringBuilder.append(":");
									stringBuilder.append(tempData[dataSize][0].substring(10, 12));
								}

								tempData[dataSize][0] = stringBuilder.toString();
								ParcelStringArray parcelStringArray = new ParcelStringArray();
								parcelStringArray.setStringArray(tempData[dataSize]);
								mNewsData.add(parcelStringArray);

								BasicNameValuePair basicNameValuePair = new BasicNameValuePair(stringBuilder.toString(), tempData[dataSize][4]);
								newsList.add(basicNameValuePair);
							}
							handler.sendEmptyMessage(3);
						}
						else
						{
							ToastUtility.showMessage(context, data.message);
						}
					}

					@Override
					public void callbackTimeout()
					{
						simpleMode = true;
						ToastUtility.showMessage(context, StockNewsList.this.properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

						handler.sendEmptyMessage(2);
					}
				});

				if (sendResult < 0)
				{
					ToastUtility.showMessage(context, getErrorMessage(sendResult));
					handler.sendEmptyMessage(2);
				}
			}
			else
			{
				// Unsupported markets show the not-supported view and end any spinner.
				viewNotSupport.setVisibility(View.VISIBLE);

				handler.sendEmptyMessage(2);
			}
		}
	}



	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Fragment fragment = new StockNewsDetail();
			Bundle bundle = new Bundle();

			bundle.putString("FRAME", arguments.getString("FRAME"));
			bundle.putParcelable("stkItem", mItemData);
			bundle.putParcelableArrayList("NewsData", mNewsData);
			bundle.putInt("NewsDataPosition", position);
			bundle.putInt("RestoreWindowState", mWindowState);
			mRestoreWindowState = mWindowState;
			changeWindowStatus();
			bundle.putInt("STATUS", mWindowState);
			bundle.putBoolean("Composite", true);
			fragment.setArguments(bundle);
			getChildFragmentManager().beginTransaction().replace(StockNewsList.this.getId(), fragment, "StockNewsDetail").addToBackStack(null).commitAllowingStateLoss();
		}
	};

	@Override
	public void updateChange(EnumSet.ObserverType type, Bundle bundle, Bundle excuteBundle)
	{
		// Observer calls become handler messages, so the views change on the handler's thread. A
		// window change stores the new state at once, so a detail opened before message 0 runs
		// already sees it.
		if (type == EnumSet.ObserverType.WINDOW_CHANGE)
		{
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = bundle.getInt("BEFORE_STATUS");
			msg.arg2 = bundle.getInt("AFTER_STATUS");
			mWindowState = msg.arg2;
			handler.sendMessage(msg);
		}
		else if (type == EnumSet.ObserverType.WINDOW_TOUCH)
		{
			// The touch bundle is passed on as message data for case 5, which reads its "TOUCH "
			// entry.
			Message msg = new Message();
			msg.what = 5;
			msg.setData(excuteBundle);
			handler.sendMessage(msg);
		}
	}
}
