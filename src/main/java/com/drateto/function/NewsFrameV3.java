/*
 * Shows a tabbed list of news headlines, one ListView per tab inside a ViewPager, and loads each
 * tab's headlines from the "S" server. The tab code lists, names, title and preference key depend
 * on whether the "NewsKey" argument is absent, equals CHARATERISTIC, or is something else.
 * Switching tabs stores the tab, sends a news request, and routes the parsed reply through the
 * handler into that tab's ItemAdapter. Tapping a row sends the raw reply bytes and the row index
 * to a detail event, and the zoom button cycles the row text size. In composite mode a double tap
 * switches windows.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsFrameV3 extends BaseFragment {

	private final boolean DEBUG = false;
	private final String TAG = "NewsFrameV3";
	private ImageButton btnZoom;


	private ViewPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private ArrayList<String> titles;
	private final int TEXT_SIZE_DATE = 16;
	private final int TEXT_SIZE_CONTENT = 18;
	private boolean isSimpleModeAndLockItemHeight = false;
	/**
	 * Text size step in the range 1 to 5, starting at 3; getView turns it into a dip size.
	 */
	private int textSizeForStage3 = 3;
	protected boolean dataLoaded = false;

	private View layout_2;
	private int tabIndex;
	private String[] tabIDs;
	private String[] tabNames;
	/**
	 * Unparsed bytes of the last accepted reply; the row click passes them to the detail screen,
	 * so they must match the list the user sees.
	 */
	private byte[] rawData;
	/**
	 * Parsed rows of the last reply; column 0 is rewritten to the formatted time, and column 4 is
	 * the headline text.
	 */
	private String[][] content;

	/**
	 * Fragment-level list built by the reply callback; each ItemAdapter keeps its own newsList
	 * field, which only gets this value through setNewsList on UPDATE_DATA.
	 */
	private List<NameValuePair> newsList;

	protected ArrayList<View> viewList;
	private ArrayList<ItemAdapter> itemAdapters;

	private final int HANDLER_ITEM_BACHGROUND_CHANGE = 0;
	private final int UPDATE_DATA = 1;
	private final int SEND_TELEGRAM = 2;

	/**
	 * The reply callback does not touch adapters or views itself; it posts UPDATE_DATA here
	 * instead. Returning false also lets the Handler's own handleMessage run, which does nothing
	 * by default.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {
			case HANDLER_ITEM_BACHGROUND_CHANGE:
				((View) msg.obj).setBackgroundColor(Color.TRANSPARENT);
				break;
			case UPDATE_DATA:
				dataLoaded = true;
				// arg1 holds the tab the request was made for; if the user has moved on, the
				// result is dropped, but dataLoaded is still set.
				if (msg.arg1 != tabIndex) {
					break;
				}
				itemAdapters.get(tabIndex).setNewsList(newsList);
				// Invalidation makes the ListView rebuild its rows from the adapter's new list.
				itemAdapters.get(tabIndex).notifyDataSetInvalidated();
				viewList.get(tabIndex).invalidate();
				host.dismissProgressDialog();
				break;
			case SEND_TELEGRAM:
				sendTelegram();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Order matters: tabIndex is set before sendTelegram so the request and its stale check use
	 * the new tab. The position is then saved under the preference key that matches the NewsKey
	 * argument.
	 */
	private void changeTab(int position) {
		tabIndex = position;
		sendTelegram();
		viewPager.setCurrentItem(position);
		itemAdapters.get(position).notifyDataSetChanged();

		SharePreferenceManager manager = new SharePreferenceManager(context);
		manager.loadPreference();
		if (!arguments.containsKey("NewsKey")) {
			manager.putInt(
					SharePreferenceKey.NEWS_FRAME_V3_TW_TAB_RECORD,
					position);
		} else if (arguments
				.getString("NewsKey")
				.equalsIgnoreCase("CHARATERISTIC")) {
			manager.putInt(
					SharePreferenceKey.NEWS_FRAME_V3_CN_TAB_RECORD,
					position);
		} else {
			manager.putInt(
					SharePreferenceKey.NEWS_FRAME_V3_MESSAGE_TAB_RECORD,
					position);
		}
	}

	/**
	 * Builds a news request from the third "_"-separated part of the current tab code and sends it
	 * to server "S". In the China product that part goes in a different argument slot than in
	 * other products. The tab is captured in requestTab so a reply that comes after a tab change
	 * is ignored.
	 */
	private void sendTelegram() {
		host.showProgressDialog();
		String[] tabId = tabIDs[tabIndex].split("_");
		final int requestTab = tabIndex;
		String telegram = CommonInfo.productType == CommonInfo.VERSION_CHINA ? FunctionTelegram
				.getInstance().getNews(CommonInfo.prodID, "NEWS", "", tabId[2],
						"100") : FunctionTelegram.getInstance().getNews(
				CommonInfo.prodID, "NEWS", tabId[2], "", "100");

		int check = PublishTelegram.getInstance().send("S", telegram,
				new ICallback() {

					@Override
					public void callback(TelegramData data) {
						// A reply for a tab that is no longer current returns without dismissing
						// the progress dialog; the request for the new tab handles the dialog.
						if (requestTab != tabIndex) {
							return;
						}
						// A reply is accepted only when both gatewayCode and peterCode are 0; any
						// other value shows data.message.
						if (data.gatewayCode == 0 && data.peterCode == 0) {
							rawData = data.content;
							content = ParserTelegram.parseNews(data.content);

							StringBuffer buf = new StringBuffer();

							newsList = new ArrayList<NameValuePair>(
									content.length);

							// Each column 0 must have at least 12 characters. For example
							// "123456789012" becomes " 1234/56/78 90:12": parts of 4, 2, 2, 2 and
							// 2 characters with "/", " " and ":" between them.
							for (int i = 0; i < content.length; i++) {
								buf.delete(0, buf.length());
								buf.append(" ");
								buf.append(content[i][0].substring(0, 4));
								buf.append("/");
								buf.append(content[i][0].substring(4, 6));
								buf.append("/");
								buf.append(content[i][0].substring(6, 8));
								buf.append(" ");
								buf.append(content[i][0].substring(8, 10));
								buf.append(":");
								buf.append(content[i][0].substring(10, 12));

								content[i][0] = buf.toString();

								BasicNameValuePair pair = new BasicNameValuePair(
										buf.toString(), content[i][4]);
								newsList.add(pair);
							}

							// UPDATE_DATA carries requestTab in arg1 so handleMessage can check it
							// again on the handler's thread.
							handler.obtainMessage(UPDATE_DATA, requestTab, 0).sendToTarget();
						} else {
							dataLoaded = true;
							ToastUtility.showMessage(context,
									data.message);
							host.dismissProgressDialog();
						}
					}

					@Override
					public void callbackTimeout() {
						dataLoaded = true;
						ToastUtility.showMessage(context, properties
								.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						host.dismissProgressDialog();
					}
				});

		// A negative result means the send failed at once and no callback will come, so the dialog
		// is dismissed here.
		if (check < 0) {
			ToastUtility.showMessage(context, getErrorMessage(check));
			host.dismissProgressDialog();
		}
	}

	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		super.onNetworkStatus(status);
		// When server "S" reports status 0, the current tab is fetched again; it goes through the
		// handler so sendTelegram runs on the handler's thread.
		if (status.serverName.equals("S")) {
			if (status.status == 0) {
				handler.sendEmptyMessage(SEND_TELEGRAM);
			}
		}
	}

	@Override
	public String getShortCutCode() {
		if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
			// For product 100002 the code depends on "NewsKey"; a missing key does not match
			// CHARATERISTIC.
			if ("CHARATERISTIC".equalsIgnoreCase(arguments.getString("NewsKey"))) {
				return "C_MENU_2";
			} else {
				return "C_MENU_4";
			}
		} else {
			return "MENU_I7";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dataLoaded = false;
		
		// Reads the last saved tab using the same three-way NewsKey choice that changeTab uses
		// when it stores the tab.
		SharePreferenceManager manager = new SharePreferenceManager(context);
		manager.loadPreference();
		if (!arguments.containsKey("NewsKey")) {
			tabIndex = manager.getInt(SharePreferenceKey.NEWS_FRAME_V3_TW_TAB_RECORD, 0);
		} else if (arguments.getString("NewsKey")
				.equalsIgnoreCase("CHARATERISTIC")) {
			tabIndex = manager.getInt(SharePreferenceKey.NEWS_FRAME_V3_CN_TAB_RECORD, 0);
		} else {
			tabIndex = manager.getInt(SharePreferenceKey.NEWS_FRAME_V3_MESSAGE_TAB_RECORD, 0);
		}
		
		tabIndex = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		host.setBottomMenuEnable(true);
		host.showProgressDialog();

		View actionbarCustomView;
		actionbarCustomView = inflater.inflate(R.layout.actionbar_normal_v2_image_button, container, false);
		TextView title = (TextView) actionbarCustomView.findViewById(R.id.text);
		title.setTextColor(Color.WHITE);
		// Without NewsKey the title comes from NEWS_TITLE; otherwise the caller's TitleName
		// argument is used.
		if (!arguments.containsKey("NewsKey")) {
			title.setText(properties.getProperty("NEWS_TITLE", ""));
		} else {
			title.setText(arguments.getString("TitleName", ""));
		}

		Button leftMenu = (Button) actionbarCustomView
				.findViewById(R.id.left);
		leftMenu.setBackgroundResource(R.drawable.btn_menu);
		leftMenu.setText("選單");
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.switchLeftMenu();
			}
		});

		btnZoom = (ImageButton) actionbarCustomView
				.findViewById(R.id.right);
		btnZoom.setBackgroundColor(Color.TRANSPARENT);
		
		ViewGroup.LayoutParams params = btnZoom.getLayoutParams();
		params.height = getResources().getDimensionPixelSize(R.dimen.actionbar_button_height);
		btnZoom.setLayoutParams(params);
		
		btnZoom.setImageDrawable(getResources().getDrawable(R.drawable.tbar_fsize_n));
		btnZoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cycles 1, 2, 3, 4, 5, 1, ... and stores the value under
				// "NewsDetailStage3Textsize". Only the current tab's adapter is refreshed; other
				// tabs pick up the size when their rows are rebound.
				if (textSizeForStage3 < 5) {
					textSizeForStage3++;
				} else {
					textSizeForStage3 = 1;
				}
				SharePreferenceManager manager = new SharePreferenceManager(
						context);
				manager.loadPreference();
				manager.putInt(
						"NewsDetailStage3Textsize",
						textSizeForStage3);
				itemAdapters.get(tabIndex)
						.notifyDataSetChanged();
			}
		});

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);

		getActionBar().setCustomView(actionbarCustomView);

		// tabIDs and tabNames are split from matching comma lists and indexed together, so both
		// lists must have the same number of entries; the tab count follows tabIDs.
		if (!arguments.containsKey("NewsKey")) {
			tabIDs = messageProperties.getProperty("NEWS_Code").split(",");
			tabNames = messageProperties.getProperty("NEWS_Name").split(",");
		} else if (arguments
				.getString("NewsKey")
				.equalsIgnoreCase("CHARATERISTIC")) {
			tabIDs = messageProperties.getProperty("CHARATERISTIC_Code").split(
					",");
			tabNames = messageProperties.getProperty("CHARATERISTIC_Name").split(
					",");
		} else {
			tabIDs = messageProperties.getProperty("MESSAGE_Code").split(",");
			tabNames = messageProperties.getProperty("MESSAGE_Name").split(",");
		}

		layout_2 = inflater.inflate(R.layout.fragment_news_v3, container, false);
		viewPager = (ViewPager) layout_2.findViewById(R.id.viewpager);

		ListView tmpList;

		viewList = new ArrayList<View>();
		itemAdapters = new ArrayList<ItemAdapter>();
		final int tabLength = tabIDs.length;

		// Builds one ListView and one ItemAdapter per tab up front; viewList and itemAdapters
		// share tab indexes with tabIDs.
		for (int i = 0; i < tabLength; i++) {
			tmpList = new ListView(context);

			tmpList.setCacheColorHint(0);
			ItemAdapter adapter = new ItemAdapter();
			adapter.setCurrentPage(i);
			final int divHeight = 1;
			tmpList.setDividerHeight(divHeight);
			itemAdapters.add(adapter);
			tmpList.setAdapter(adapter);
			// The listener reads tabIndex, not the loop index, so it relies on the visible list
			// being the current tab.
			tmpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Bundle result = new Bundle();
					Bundle config = new Bundle();
					config.putString("TitleName",
							tabNames[tabIndex]);
					config.putString("functionID",
							tabIDs[tabIndex]);
					config.putInt("newsIndex", position);
					config.putByteArray("rawData",
							rawData);

					result.putString("FunctionEvent",
							"FinanceNewsDetail");
					result.putString("FunctionType",
							"EventManager");
					result.putBundle("Config",
							config);
					host.doFunctionEvent(result);
				}

			});

			viewList.add(tmpList);
		}

		titles = new ArrayList<String>();
		for (int i = 0; i < tabLength; i++) {
			titles.add(tabNames[i]);
		}
		pagerAdapter = new ViewPagerAdapter(viewList, titles);

		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) layout_2
				.findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);

		// Page swipes and tab taps both go through changeTab, so every tab change saves the tab
		// and sends a new request.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				NewsFrameV3.this.changeTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		// Loads the first tab as the view is created; this also stores that tab.
		changeTab(tabIndex);

		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Dismisses any dialog that is still open from a pending request when the view goes away.
		host.dismissProgressDialog();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void onItemClick(int position) {

	}

	/**
	 * Binds one tab's headlines; the list comes only from setNewsList, and rows are styled either
	 * for the fixed-height simple mode or for the user's text size.
	 */
	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Uses the adapter's own newsList field, not the fragment's, so each tab stays empty
			// until its own UPDATE_DATA arrives.
			return newsList == null ? 0 : newsList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolderNewsList holder;
			View view = convertView;

			// View-holder pattern: the TextViews are looked up by tag once per inflated row and
			// reused on recycled rows.
			if (view == null) {
				holder = new ViewHolderNewsList();
				view = activity.getLayoutInflater().inflate(
						R.layout.list_news_list_stage3, parent, false);
				holder.dateView = (TextView) view.findViewWithTag("TextDate");
				holder.dateView.setTextColor(SkinUtility
						.getColor(SkinKey.A04));
				holder.contentView = (TextView) view
						.findViewWithTag("TextContent");
				view.setTag(holder);
			} else {
				holder = (ViewHolderNewsList) view.getTag();
			}

			holder.position = position;
			view.setBackgroundColor(Color.BLACK);
			holder.dateView.setBackgroundColor(Color.BLACK);

			// Simple mode fixes the row height and pixel text sizes through UICalculator and
			// allows wrapping. Otherwise the rows wrap their content and use at most two
			// ellipsized lines.
			if (isSimpleModeAndLockItemHeight) {
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(context, 48)));

				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
				holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 14));
				holder.contentView.setSingleLine(false);
				holder.contentView.setEllipsize(null);
			} else {
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				// Size is base + (step − 2) × 2 dip. For example, step 1 gives 14 for the date and
				// 16 for the content, and step 5 gives 22 and 24.
				holder.dateView.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						(TEXT_SIZE_DATE + ((textSizeForStage3 - 2) * 2)));
				holder.contentView.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						(TEXT_SIZE_CONTENT + ((textSizeForStage3 - 2) * 2)));
				holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
				holder.contentView.setMaxLines(2);
			}

			if (newsList != null) {
				final NameValuePair pair = newsList.get(position);

				holder.dateView.setText(pair.getName());
				holder.contentView.setText(pair.getValue());
			} else {
				holder.dateView.setText("");
				holder.contentView.setText("");
			}

			// A new GestureDetector is made on each bind, holding this row view and position, so a
			// recycled row always acts on its latest position.
			if (isComposite) {
				GestureDetector gestureDetector = new GestureDetector(context,
						new GestureWindow2(view, position));
				final View itemView = view;
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						// Releasing, cancelling or touching outside clears the row background.
						// Returning the detector's result on ACTION_DOWN keeps the later events of
						// the gesture coming to this view.
						if ((action == MotionEvent.ACTION_UP)
								|| (action == MotionEvent.ACTION_OUTSIDE)
								|| (action == MotionEvent.ACTION_CANCEL)) {
							itemView.setBackgroundColor(Color.TRANSPARENT);
						}

						return gestureDetector.onTouchEvent(event);
					}
				});
			}

			return view;
		}

		private List<NameValuePair> newsList;
		private int currentPage = 0;

		@Override
		public boolean isEmpty() {
			// Reports empty only after some load has finished and this adapter still has no list,
			// so the ListView doesn't show an empty state before the first reply.
			return (dataLoaded && (newsList == null));
		}

		public void setCurrentPage(int page) {
			currentPage = page;
		}

		public void setNewsList(List<NameValuePair> list) {
			newsList = list;
		}

	}

	public class ViewHolderNewsList {
		TextView dateView;
		TextView contentView;
		int position;
	}

	/**
	 * Pages are the prebuilt ListViews; each page object is the view itself, so isViewFromObject
	 * is an identity check.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> view;
		private ArrayList<String> title;

		public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
			this.view = view;
			this.title = title;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(view.get(position));
		}

		@Override
		public int getCount() {
			// The page count follows the title list, which is built with the same length as
			// viewList.
			return view == null ? 0 : title.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the existing list view rather than creating one; destroyItem removes the same
			// instance, so each tab keeps its adapter.
			container.addView(view.get(position), 0);
			return view.get(position);
		}
	}

	private class GestureWindow2 extends GestureDetector.SimpleOnGestureListener {
		int position;
		View view;

		private GestureWindow2(View v, int position) {
			this.position = position;
			this.view = v;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// In multiple-window mode the parent fragment is told through onActivityResult: code
			// 100 with the "Area" argument for Simple, otherwise 101. In other modes the FRAME
			// argument is sent to the observer, and a missing FRAME is consumed with no
			// notification.
			if (isComposite) {

				String frame = arguments
						.getString("FRAME");
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					if (arguments
							.getBoolean("Simple")) {
						getParentFragment().onActivityResult(100,
								arguments
										.getInt("Area"),
								null);
					} else {
						getParentFragment().onActivityResult(101, 0, null);
					}
				} else {
					if (frame == null) {
						return true;
					}

					Bundle b = new Bundle();
					b.putString("FRAME", frame);
					AppInfo.observer
							.notifyObserver(
									EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE,
									b, null);
				}
				return true;

			} else {
				return false;
			}
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Claims the double-tap event sequence only in composite mode.
			return isComposite;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Passes the tapped row's position to onItemClick and consumes the tap.
			onItemClick(position);
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the detector go on to recognise single and double taps
			// for this row.
			return true;
		}
	}

	// double tap to switch window
	private class GestureWindow extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Sends the FRAME argument to the observer as a window-change notification; it consumes
		 * the double tap even when FRAME is missing.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {

			String frame = arguments
					.getString("FRAME");

			if (frame == null) {
				return true;
			}

			Bundle b = new Bundle();
			b.putString("FRAME", frame);
			AppInfo.observer.notifyObserver(
					EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);

			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

	}
}
