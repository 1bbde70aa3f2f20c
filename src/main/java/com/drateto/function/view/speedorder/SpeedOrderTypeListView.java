/*
 * Builds a category picker panel from an inflated layout and fills it from server telegrams.
 * Depending on isopt, it shows either a flat stock list or an expandable list of option groups.
 * updateUI picks a tab and then does one of three things: request the tab's option file, show
 * sub-categories read from config properties, or query a range of stock items. Network and push
 * callbacks never touch views directly; they post Message codes to the handler, which swaps
 * adapter data and shows or hides the progress overlay. Row taps go to the static
 * CommonSearchInterface listener when one is set, which is then cleared; otherwise they raise a
 * StockDetail event through IFunction.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.SpPdasn2sid2Interrelated;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.SimpleSideDrawer;

import java.util.ArrayList;
import java.util.Properties;

public class SpeedOrderTypeListView extends View {
	/**
	 * Tag passed to every Log call in this class.
	 */
	private final String TAG = "BaseCommonTypeListView";
	private final boolean DEBUG = false;
	/**
	 * Design units given to UICalculator.getRatioWidth for both the width and the height of the
	 * spinner, so the spinner stays square at any screen width.
	 */
	private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
	/**
	 * Delay in milliseconds used by dismissProgressBar(true) before the overlay is hidden.
	 */
	private final int DISMISS_PROGRESS_BAR_DELAY = 200;
	/**
	 * ARGB colour string for Color.parseColor: the leading 77 byte is alpha, so the overlay is a
	 * translucent black over the list.
	 */
	private final String PROGRESS_BAR_BG_COLOR = "#77000000";

	/**
	 * Number of pushed items the push observer expects; the batch counts as complete when
	 * STKITEM_count reaches it, and a value of 0 or less makes the observer log and unregister
	 * itself.
	 */
	private int STKITEM_total_count = 0;
	private int STKITEM_count = 0;

	/**
	 * Host activity; it supplies the layout inflater, UICalculator sizing and toasts for every
	 * adapter, so the full constructor must set it before building views.
	 */
	protected Activity activity;
	protected Bundle bundle;
	protected Properties configProperties;
	protected Properties messageProperties;
	protected IFunction function;

	/**
	 * Filled by setsubList from comma-separated config values; names and codes line up by index
	 * and are handed together to Subinterface.initSubList.
	 */
	private String[] subCategoryName;
	private String[] subCategoryCodes;

	/**
	 * Static, so every instance shares one value; each full constructor overwrites it with its own
	 * argument, and the sub-list click handler calls it.
	 */
	private static Subinterface msubinterface;
	/**
	 * Static selection callback shared by all instances; while it is non-null, taps hand the
	 * chosen item to it instead of opening stock detail, and most paths then set it back to null
	 * so it serves one selection.
	 */
	private static CommonSearchInterface listener;
	private FrameLayout progressBar;
	/**
	 * Chooses the option layout and the option-file request (true) or the stock list and range
	 * query (false).
	 */
	private boolean isopt;
	/**
	 * Root of the inflated layout; getView returns this, not the View subclass itself.
	 */
	private View typelist;

	private LinearLayout stock_layout;
	private LinearLayout opt_layout;
	private ListView listview;
	private ExpandableListView opt_listview;
	/**
	 * Parallel arrays indexed by currentTab; the code selects the server and the request, and the
	 * name is passed to the option-file parser.
	 */
	private String[] tabCodes;
	private String[] tabNames;
	private ItemAdapter adapter;
	private OptionAdapter optionAdapter;
	private SubAdapter subAdapter;
	/**
	 * Saved stock-row click handler, so updateUI can restore it after setsubList has put its own
	 * handler on the same ListView.
	 */
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Reference list of expected codes; a pushed item counts only if its code equals one of these
	 * entries.
	 */
	private STKItemArray stkItemArray_jsoncode;
	private int currentTab = 0;
	/**
	 * Collects the pushed items that matched; its list becomes the stock adapter's data once the
	 * batch is complete and valid.
	 */
	private STKItemArray stkItemArray_observer = new STKItemArray();

	/**
	 * Implemented by the host to open a sub-category; it receives both full arrays plus the tapped
	 * position, not just one code.
	 */
	public interface Subinterface {
		public void initSubList(String[] subName, String[] subCode,
				int currentpage);
	}

	/**
	 * Message codes for the handler; callbacks send these so that view changes run on the
	 * handler's thread.
	 */
	private final int HANDLER_PROGRESS_ON = 0;
	private final int HANDLER_PROGRESS_OFF = 1;
	private final int HANDLER_SUB_TAB = 3;
	private final int HANDLER_SET_ADAPTER = 4;
	private final int HANDLER_ERRMSG = 5;
	private final int HANDLER_TELEGRAM_DATA = 6;
	private final int HANDLER_SHOW_NOMESSAGE = 7;

	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs this view, so every case
	 * below runs there; true marks a code as handled and unknown codes fall through to false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_PROGRESS_ON:
				progressBar.setVisibility(View.VISIBLE);
				return true;
			case HANDLER_PROGRESS_OFF:
				progressBar.setVisibility(View.GONE);
				return true;
			case HANDLER_SET_ADAPTER:

				// Senders always put an ArrayList of STKItem in obj; the adapter takes that list
				// as its data, and this case also hides the progress overlay.
				adapter.setStkItemArray((ArrayList) msg.obj);
				adapter.notifyDataSetChanged();
				dismissProgressBar();
				return true;
			case HANDLER_TELEGRAM_DATA:

				// A null payload shows the no-data message; this path leaves the overlay alone,
				// because the option-file sender schedules its own delayed hide.
				if (msg.obj == null) {
					ToastUtility.showMessage(activity, messageProperties
							.getProperty("LISTVIEW_NO_DATA"));
					return true;
				}
				SpPdasn2sid2Interrelated data = (SpPdasn2sid2Interrelated) msg.obj;
				optionAdapter.setContentData(data);
				optionAdapter.notifyDataSetChanged();
				// Expands every group right after loading, so option children are visible without
				// tapping group headers.
				int len = optionAdapter.getGroupCount();
				for (int i = 0; i < len; i++) {
					opt_listview.expandGroup(i);
				}

				return true;
			case HANDLER_ERRMSG:
				// Fixed short toast for any telegram error; the message payload is ignored here.
				Toast.makeText(activity, "電文回傳錯誤", Toast.LENGTH_SHORT).show();
				dismissProgressBar();
				return true;
			// Used when a request succeeded but returned no groups, and on failure or timeout;
			// shows the no-data text and hides the overlay.
			case HANDLER_SHOW_NOMESSAGE:
				ToastUtility.showMessage(activity,
						messageProperties.getProperty("LISTVIEW_NO_DATA"));
				dismissProgressBar();
				return true;
			}

			return false;
		}
	});

	// Collects pushed stock items matching the requested codes and fills the list once all have arrived
	private IObserver callbackPush = new IObserver() {
		@Override
		public void pushAlarm(String key, String type, byte[] content) {
			// Each push is handled on its own: the first parsed item is matched against the
			// expected codes, and a match adds it to stkItemArray_observer and bumps
			// STKITEM_count.
			function.dismissProgressDialog();
			// The content bytes are copied before parsing, so the parser never works on the buffer
			// the network layer passed in.
			STKItemArray stkItemArray = ParserTelegram.parseSTK(
					ParserTelegram.ParserType.PUSH,
					CommonUtility.copyByteArray(content));
			STKItem stk = stkItemArray.list.get(0);
			// Starts as true and is cleared only when this push matches an expected code with a
			// non-empty name and market type; any other push ends in an error toast.
			boolean hasError = true;
			// Stops at the first match. If the reference list is empty or either code is null, it
			// logs the values and stops scanning instead of checking later entries.
			for (int i = 0; i < STKITEM_total_count; i++) {
				if (stkItemArray_jsoncode.list.size() != 0
						&& stkItemArray_jsoncode.list.get(i).code != null
						&& stk.code != null) {
					if (stkItemArray_jsoncode.list.get(i).code.equals(stk.code)
							&& stk.name != null && !stk.name.equals("")
							&& stk.marketType != null
							&& !stk.marketType.equals("")) {
						STKITEM_count++;
						stkItemArray_observer.list.add(stk);
						hasError = false;
						break;
					}
				} else {
					Log.d(TAG,
							"stkItemArray callback/querry is error stkItemArray_jasoncode.list.size() = "
									+ stkItemArray_jsoncode.list.size()
									+ " stkItemArray_jasoncode.list.get( " + i
									+ " ).code"
									+ stkItemArray_jsoncode.list.get(i).code
									+ " stk.code " + stk.code);
					break;
				}
			}

			// Example: with 3 expected items, the third valid push makes STKITEM_count 3; every
			// collected item is then checked for empty code, name or market type before the list
			// is published.
			if (STKITEM_total_count > 0
					&& STKITEM_count >= STKITEM_total_count) {
				for (int i = 0; i < STKITEM_total_count; i++) {
					if (stkItemArray_observer == null
							|| stkItemArray_observer.list.size() == 0
							|| stkItemArray_observer.list.get(i).code.equals("")
							|| stkItemArray_observer.list.get(i).name.equals("")
							|| stkItemArray_observer.list.get(i).marketType
									.equals("")) {
						Log.d(TAG, " stkItemArray_observer "
								+ String.valueOf(stkItemArray_observer)
								+ " size = "
								+ stkItemArray_observer.list.size());
						hasError = true;
					}
				}
				// The list goes to the adapter only if the final check found no empty field;
				// either way the observer unregisters below, so later pushes are ignored.
				if (!hasError) {
					Message message = Message.obtain();
					message.what = HANDLER_SET_ADAPTER;
					message.obj = stkItemArray_observer.list;
					handler.sendMessage(message);
				}
				NetworkManager.getInstance().removeObserver(callbackPush);
			} else if (STKITEM_total_count <= 0) {
				Log.d(TAG, " Json callback is error!!");
				NetworkManager.getInstance().removeObserver(callbackPush);
			}

			if (hasError) {
				// Sent for each unmatched push and for a batch that failed validation; the handler
				// shows a toast and hides the overlay.
				Message message = Message.obtain();
				message.what = HANDLER_ERRMSG;
				message.obj = stkItemArray.list;
				handler.sendMessage(message);
			}
		}

		@Override
		public void pushMessage(String key, String message) {
			// Text push messages are passed on to the host function unchanged.
			function.setPushMessage(activity, message);
		}
	};

	/**
	 * Leaves activity, adapters and layout unset; only the full constructor builds the panel.
	 */
	public SpeedOrderTypeListView(Context context) {
		super(context);
	}

	/**
	 * Fields are assigned before onCreate and onCreateView because view building reads activity
	 * and isopt, and adapter rows later read the loaded properties.
	 */
	public SpeedOrderTypeListView(Activity activity, IFunction function,
			Bundle bundle, String[] tabCodes, String[] tabNames,
			int currentTab, boolean isopt, Subinterface msubinterface) {
		super(activity);
		this.activity = activity;
		this.function = function;
		this.bundle = bundle;
		this.tabNames = tabNames;
		this.tabCodes = tabCodes;
		this.currentTab = currentTab;
		this.isopt = isopt;
		this.msubinterface = msubinterface;
		onCreate();
		onCreateView();
	}

	private void onCreate() {
		// configProperties drives sub-category lookup in updateUI and setsubList;
		// messageProperties supplies every user-facing text.
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
	}

	private void onCreateView() {
		// Load View From XML File And Initial
		typelist = activity.getLayoutInflater().inflate(
				R.layout.type_list_view_v3, null);
		typelist.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		progressBar = (FrameLayout) typelist
				.findViewById(R.id.progress_bar_layout);
		progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
		// Width and height use the same ratio value, so the spinner is square.
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator
				.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);

		stock_layout = (LinearLayout) typelist.findViewById(R.id.stock_content);
		listview = ((ListView) typelist.findViewById(R.id.listview));
		// A cache colour hint of 0 is transparent, so the skin background set above stays visible
		// while the list scrolls.
		listview.setCacheColorHint(0);
		adapter = new ItemAdapter();
		listview.setAdapter(adapter);
		// Records the tapped code first; then it either hands the item to the listener with mode 2
		// and clears it, or opens stock detail for that single item.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonUtility.userRecord(activity,
						((STKItem) adapter.getItem(position)).code);
				if (listener != null) {
					STKItem item = (STKItem) adapter.getItem(position);
					listener.onStkItem(item, 2);
					listener = null;
					DratetoPopwindow.dismissPopup();
				} else {
					// The StockDetail event bundle holds FunctionType and FunctionEvent plus a
					// Config bundle with a one-item ItemSet, position 0 and the Back flag from
					// AppInfo.
					Bundle data = new Bundle();
					data.putString("FunctionType", "EventManager");
					data.putString("FunctionEvent", "StockDetail");

					Bundle item = new Bundle();
					ArrayList<STKItem> stkItemList = new ArrayList<STKItem>();
					STKItem stkItem = (STKItem) adapter.getItem(position);
					stkItemList.add(stkItem);

					item.putParcelableArrayList("ItemSet", stkItemList);
					item.putInt("ItemPosition", 0);
					item.putBoolean("Back", AppInfo.isBackFromPopupWindow);
					data.putBundle("Config", item);

					function.doFunctionEvent(data);
					((SimpleSideDrawer) function.getSimpleSideDrawer())
							.closeRightSide();
					DratetoPopwindow.dismissPopup();
				}

			}
		});

		itemClickListener = listview.getOnItemClickListener();

		opt_layout = (LinearLayout) typelist.findViewById(R.id.option_content);
		opt_listview = (ExpandableListView) typelist
				.findViewById(R.id.option_listview);
		optionAdapter = new OptionAdapter();
		// Null data makes both the group and child counts 0, so the expandable list starts empty.
		optionAdapter.setContentData(null);
		opt_listview.setAdapter(optionAdapter);

		// A null group indicator removes the default expand arrow; groups are expanded by code
		// after loading.
		opt_listview.setGroupIndicator(null);
		opt_listview.setCacheColorHint(0);

		// Only one of the two content areas is ever visible, chosen once when the view is built.
		if (isopt) {
			opt_layout.setVisibility(View.VISIBLE);
			stock_layout.setVisibility(View.GONE);
		} else {
			opt_layout.setVisibility(View.GONE);
			stock_layout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Asks for items 0 to 999 of the current tab's code from the server matching that code. A
	 * non-empty result goes to the adapter through HANDLER_SET_ADAPTER, which also hides the
	 * overlay; every other outcome hides it directly.
	 */
	private void queryData() {
		// send telegram
		showProgressBar();

		PublishTelegram publishTelegram = PublishTelegram.getInstance();
		publishTelegram
				.send(publishTelegram.getServerNameFromMarketType(
						tabCodes[currentTab], true), FunctionTelegram
						.getInstance().getSTKRange(tabCodes[currentTab], 0,
								999), new ICallback() {
					@Override
					public void callback(final TelegramData telegramData) {
						// Success requires both the gateway code and the peter code to be 0;
						// anything else shows both numbers in a toast.
						if (telegramData.gatewayCode == 0
								&& telegramData.peterCode == 0) {
							STKItemArray stkItemArray = ParserTelegram
									.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility
											.copyByteArray(telegramData.content));

							if (stkItemArray.list.size() > 0) {

								Message message = Message.obtain();
								message.what = HANDLER_SET_ADAPTER;
								message.obj = stkItemArray.list;
								handler.sendMessage(message);
							} else {
								ToastUtility.showMessage(activity,
										messageProperties
												.getProperty("LISTVIEW_NO_DATA"));
								dismissProgressBar();
							}

						} else {
							ToastUtility.showMessage(activity, "peterCode="
									+ telegramData.peterCode + "\n"
									+ "gatewayCode="
									+ telegramData.gatewayCode);
							dismissProgressBar();
						}
					}

					@Override
					public void callbackTimeout() {
						// show message with timeout warning
						ToastUtility.showMessage(activity, messageProperties
								.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						dismissProgressBar();
					}
				});
	}

	/**
	 * Row adapter for stock items; it also holds a counter-driven flow that opens the interrelated
	 * popup after query responses.
	 */
	private class ItemAdapter extends BaseAdapter {
		/**
		 * Incremented by every sendQueryTelegram callback or timeout; the runnable acts on it and
		 * resets it to 0.
		 */
		private int count = 0;
		private boolean havedata = false;
		private ArrayList<STKItem> stkItemData = null;
		private int height = 0, codeColumnWidth = 0, nameColumnWidth, iconWidth;
		private Handler handle = new Handler();
		/**
		 * Traced cases: 4 responses with no data reset the counter and show the no-match text;
		 * data with a count other than 4 does nothing; every other case opens the interrelated
		 * popup with the current listener, sets havedata and resets the counter.
		 */
		private Runnable changePopupUI = new Runnable() {
			@Override
			public void run() {
				if (count == 4 && havedata == false) {
					count = 0;
					ToastUtility
							.showMessage(
									activity,
									messageProperties
											.getProperty(
													"SEARCH_NO_MATCH_PRODUCT", ""));
				} else if (havedata == true && count != 4)
					;
				else if (havedata == true && count == 4) {
					DratetoPopwindow.getSpeedOrderInterrelated(activity,
							function, bundle, listener, null);
					havedata = true;
					count = 0;
				} else {
					DratetoPopwindow.getSpeedOrderInterrelated(activity,
							function, bundle, listener, null);
					havedata = true;
					count = 0;
				}
			}
		};

		/**
		 * Example: with a screen 1080 wide, a fixed column of 10 and an icon of 60, 1080 − 60 =
		 * 1020 remains; the code column gets 255 and the name column 1020 − 255 − 60 = 705.
		 */
		public ItemAdapter() {
			float fix_column_width = UICalculator.getRatioWidth(activity, 5);
			int widthAfterFixColumn = (int) (UICalculator.getWidth(activity) - fix_column_width * 6);
			height = (int) UICalculator.getRatioWidth(activity, 48);
			codeColumnWidth = widthAfterFixColumn / 4;
			iconWidth = (int) UICalculator.getRatioWidth(activity, 30);
			nameColumnWidth = widthAfterFixColumn - codeColumnWidth - iconWidth;
		}

		@Override
		public int getCount() {
			// No list yet means zero rows, so the list is empty before the first load.
			if (this.stkItemData == null) {
				return 0;
			} else {
				return this.stkItemData.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Has no null check; the ListView only asks for positions below getCount, which is 0
			// while the list is null.
			return this.stkItemData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			RecordViewHolder viewHolder;

			// Rows are inflated once and reused; the holder keeps child views so recycled rows
			// skip findViewById.
			if (convertView == null) {

				viewHolder = new RecordViewHolder();
				convertView = activity
						.getLayoutInflater()
						.inflate(R.layout.item_common_search_v2, parent, false);

				convertView.getLayoutParams().height = this.height;

				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.add_custom);
				viewHolder.icon.getLayoutParams().width = iconWidth;
				viewHolder.icon.getLayoutParams().height = iconWidth;

				viewHolder.code = (TextView) convertView
						.findViewById(R.id.code);
				viewHolder.code.getLayoutParams().width = this.codeColumnWidth;
				viewHolder.code.getLayoutParams().height = this.height;
				viewHolder.code.setGravity(Gravity.CENTER_VERTICAL);

				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.name.getLayoutParams().width = this.nameColumnWidth;
				viewHolder.name.getLayoutParams().height = this.height;
				viewHolder.name.setGravity(Gravity.CENTER_VERTICAL);

				viewHolder.interrelatedButton = (DratetoButton) convertView
						.findViewById(R.id.interrelated);
				// Button height is ratio width 12 plus twice ratio width 10, all in the same
				// design units.
				viewHolder.interrelatedButton.getLayoutParams().height = (int) (UICalculator
						.getRatioWidth(activity, 12) + UICalculator
						.getRatioWidth(activity, 10) * 2);
				viewHolder.interrelatedButton.setTextColor(SkinUtility
						.getColor(SkinKey.Z06));
				viewHolder.interrelatedButton.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, 12);
				viewHolder.interrelatedButton
						.setBackgroundResource(R.drawable.btn_common_search_view_v2_interrelated);

				viewHolder.interrelatedButton.setText(messageProperties
						.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RecordViewHolder) convertView.getTag();
			}
			// A recycled row may still show an earlier item, so text and icon are reset before
			// filling; the icon stays invisible but keeps its layout space, and the interrelated
			// button is hidden.
			viewHolder.icon.setBackgroundResource(0);
			viewHolder.code.setText("");
			viewHolder.name.setText("");
			viewHolder.interrelatedButton.setVisibility(View.GONE);

			viewHolder.icon.setBackgroundResource(R.drawable.btn_add);
			viewHolder.icon.setVisibility(View.INVISIBLE);

			// setAutoText fits the code into the column width, starting from ratio size 16 in the
			// skin colour.
			UICalculator.setAutoText(viewHolder.code,
					((STKItem) this.getItem(position)).code,
					this.codeColumnWidth,
					UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));
			UICalculator.setAutoText(viewHolder.name,
					((STKItem) this.getItem(position)).name,
					this.nameColumnWidth,
					UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));

			// A row-level click handler is set here in addition to the list's item click listener;
			// without a listener it passes the tap on to the list's item click listener; with one
			// it clears it only when onStkItem returns true.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener == null) {
						listview.performItemClick(v, position, getItemId(position));
						return;
					}
					CommonUtility.userRecord(activity, ((STKItem) getItem(position)).code);
					if (listener != null) {

						STKItem item = (STKItem) (getItem(position));
						// The three-argument onStkItem also needs a SpPdasn2sid2Detail, built here
						// from the tapped item's market type, code, name and type.
						SpPdasn2sid2Detail tmpitem = new SpPdasn2sid2Detail();
						tmpitem.marketType = item.marketType;
						tmpitem.code = item.code;
						tmpitem.name = item.name;
						tmpitem.Type = item.type;

						if (listener.onStkItem(item, tmpitem, position)) {
							listener = null;
							DratetoPopwindow.dismissPopup();
						}
					}
				}
			});

			return convertView;
		}

		public ArrayList<STKItem> getsetStkItemArray() {
			return this.stkItemData;
		}

		/**
		 * The old list is cleared in place before it is replaced, so any other holder of that list
		 * object sees it empty afterwards.
		 */
		public void setStkItemArray(ArrayList<STKItem> content) {
			if (this.stkItemData != null) {
				this.stkItemData.clear();
			}
			this.stkItemData = content;
		}

		/**
		 * Sends one interrelated query to server "S" with page values "1" and "100". Every
		 * callback and timeout raises count, and a queryType of "B" selects the option parser.
		 */
		private void sendQueryTelegram(String type, final String code,
				final String queryType) {
			int errorcode = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance()
					.getSpPdasn2sid2("A", type, queryType, "1", "100"),
					new ICallback() {

						@Override
						public void callback(TelegramData data) {
							count++;

							if (data.gatewayCode == 0 && data.peterCode == 0) {
								SpPdasn2sid2Interrelated response = null;
								try {
									if (queryType.equals("B"))
										response = ParserTelegram
												.parseSpPdasn2sid2IterrelatedOption(new String(
														data.content));
									else
										response = ParserTelegram
												.parseSpPdasn2sid2Iterrelated(
														new String(
																data.content),
														true);
								} catch (Exception e) {
									e.getStackTrace();
								}

								if (response != null
										&& response.dataArray != null
										&& response.dataArray.size() > 0) {
									// havedata is set only when the response with data is the 4th;
									// earlier responses with data still post the runnable, which
									// then takes its final branch.
									if (count == 4)
										havedata = true;
									handle.post(changePopupUI);

								}

							} else {
								ToastUtility.showMessage(activity,
										data.message);
							}
							// After the 4th response with no data in any of them, the runnable
							// shows the no-match message.
							if (havedata == false && count == 4) {
								handle.post(changePopupUI);
							}

						}

						@Override
						public void callbackTimeout() {
							count++;

							if (havedata == false && count == 4) {
								handle.post(changePopupUI);
							}

							ToastUtility
									.showMessage(
											activity,
											messageProperties
													.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						}
					});

			// A negative send result means the request failed to go out; the error is turned into
			// a message by Utility.
			if (errorcode < 0) {
				ToastUtility.showMessage(activity,
						Utility.getSendTelegramErrorMessage(activity, errorcode));
			}

		}

	}

	/**
	 * Cached child views of one stock row.
	 */
	private class RecordViewHolder {
		ImageView icon;
		TextView code;
		TextView name;
		DratetoButton interrelatedButton;
	}

	/**
	 * Requests the option file named by the tab code plus "OPT" from server "S". Parsed groups go
	 * to HANDLER_TELEGRAM_DATA, an empty result to HANDLER_SHOW_NOMESSAGE, and a send error is
	 * shown at once.
	 */
	private void sendQueryTelegram() {
		showProgressBar();

		String file = FunctionTelegram.getInstance().getFile(
				tabCodes[currentTab] + "OPT", "00000000000000", "OPT", "");

		int errorcode = PublishTelegram.getInstance().send("S", file,
				new ICallback() {
					@Override
					public void callback(final TelegramData data) {

						if (data.gatewayCode == 0 && data.peterCode == 0) {
							SpPdasn2sid2Interrelated output = null;
							try {
								output = ParserTelegram
										.parseGetFileIterrelatedOption(
												new String(data.content),
												tabCodes[currentTab],
												tabNames[currentTab]);
							} catch (Exception e) {
								// A parse failure shows the error toast, which also hides the
								// overlay, and ends the callback before the normal dismiss.
								Log.e(TAG, "parse option file failed", e);
								handler.sendEmptyMessage(HANDLER_ERRMSG);
								return;
							}

							// At least one group name counts as data; zero groups shows the
							// no-data message.
							if (output != null
									&& output.optionGroupName.size() > 0) {
								Message message = Message.obtain();
								message.what = HANDLER_TELEGRAM_DATA;
								message.obj = output;
								handler.sendMessage(message);
							} else {
								Message message = Message.obtain();
								message.what = HANDLER_SHOW_NOMESSAGE;
								handler.sendMessage(message);
							}
							// Success hides the overlay after DISMISS_PROGRESS_BAR_DELAY ms
							// instead of at once.
							dismissProgressBar(true);

						} else {

							// On a server error the user sees both the no-data text and the
							// server's own message.
							Message message = Message.obtain();
							message.what = HANDLER_SHOW_NOMESSAGE;
							handler.sendMessage(message);
							ToastUtility.showMessage(activity, data.message);
							dismissProgressBar();

						}
					}

					@Override
					public void callbackTimeout() {

						ToastUtility
								.showMessage(
										activity,
										messageProperties
												.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						Message message = Message.obtain();
						message.what = HANDLER_SHOW_NOMESSAGE;
						handler.sendMessage(message);
						dismissProgressBar();
					}
				});

		if (errorcode < 0) {
			ToastUtility.showMessage(this.activity,
					Utility.getSendTelegramErrorMessage(activity, errorcode));
			dismissProgressBar();
		}

	}

	/**
	 * Expandable adapter for option data: groups are optionGroupName entries, and each group's
	 * children are looked up by group name in the optionChildDataName and optionChildDataCode
	 * bundles.
	 */
	private class OptionAdapter extends BaseExpandableListAdapter {

		private int height = 0;

		private int nameColumnWidth = 0, iconWidth;
		private SpPdasn2sid2Interrelated optionData;

		public OptionAdapter() {
			height = (int) UICalculator.getRatioWidth(activity, 48);

			iconWidth = (int) UICalculator.getRatioWidth(activity, 30);
			// Child names span the full screen width minus the icon.
			nameColumnWidth = (int) (UICalculator.getWidth(activity) - iconWidth);
		}

		/**
		 * Without loaded data the child position as text stands in for a code; otherwise the code
		 * comes from the group's list by child index.
		 */
		private Object getChildDataCode(int groupPosition, int childPosition) {
			if (optionData == null)
				return Integer.toString(childPosition);

			ArrayList<String> group = optionData.optionGroupName;
			if (group == null || optionData.optionChildDataCode == null)
				return Integer.toString(childPosition);

			String key = group.get(groupPosition);
			ArrayList<String> child = optionData.optionChildDataCode
					.getStringArrayList(key);
			return child.get(childPosition);

		}

		private Object getChildDataName(int groupPosition, int childPosition) {
			if (optionData == null)
				return Integer.toString(childPosition);

			ArrayList<String> group = optionData.optionGroupName;
			if (group == null || optionData.optionChildDataCode == null)
				return Integer.toString(childPosition);

			String key = group.get(groupPosition);
			ArrayList<String> child = optionData.optionChildDataName
					.getStringArrayList(key);
			return child.get(childPosition);

		}

		/**
		 * Only swaps the data; the caller must call notifyDataSetChanged, as the handler does.
		 */
		public void setContentData(SpPdasn2sid2Interrelated optionData) {
			this.optionData = optionData;

		}

		public Bundle getContentData() {
			if (optionData != null && optionData.optionChildDataName != null) {
				return optionData.optionChildDataName;
			} else {
				return null;
			}
		}

		/**
		 * Returns the Integer position when there is no data; getChildView casts to String, which
		 * is reached only when getChildrenCount is above 0 and data therefore exists.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (optionData != null && optionData.optionChildDataName != null) {
				ArrayList<String> group = optionData.optionGroupName;
				if (group == null)
					return childPosition;
				String key = group.get(groupPosition);
				ArrayList<String> child = optionData.optionChildDataName
						.getStringArrayList(key);
				return child.get(childPosition);
			} else {
				return childPosition;
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			OptionChildViewHolder viewHolder;

			if (convertView == null) {

				viewHolder = new OptionChildViewHolder();
				convertView = activity
						.getLayoutInflater()
						.inflate(R.layout.item_common_search_interrelated_v2,
								parent, false);

				convertView.getLayoutParams().height = this.height;

				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.add_custom);
				viewHolder.icon.getLayoutParams().width = iconWidth;
				viewHolder.icon.getLayoutParams().height = iconWidth;

				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.name.getLayoutParams().width = this.nameColumnWidth;
				viewHolder.name.getLayoutParams().height = this.height;
				viewHolder.name.setGravity(Gravity.CENTER_VERTICAL);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (OptionChildViewHolder) convertView.getTag();
			}
			viewHolder.icon.setBackgroundResource(0);
			viewHolder.name.setText("");

			viewHolder.icon.setBackgroundResource(R.drawable.btn_add);
			viewHolder.icon.setVisibility(View.INVISIBLE);

			UICalculator.setAutoText(viewHolder.name,
					(String) this.getChild(groupPosition, childPosition),
					this.nameColumnWidth,
					UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));

			// Option tap: with a listener set, the item carries code, name and market type, is
			// handed over with mode 2, and the drawer and popup close; otherwise stock detail
			// opens with the code only.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtility.userRecord(activity,
							(String) getChildDataCode(groupPosition,
									childPosition));
					if (listener != null) {

						STKItem item = new STKItem();
						item.code = (String) getChildDataCode(groupPosition,
								childPosition);
						item.name = (String) getChildDataName(groupPosition,
								childPosition);
						// all options marketType is 04
						if (isopt)
							item.marketType = "04";

						listener.onStkItem(item, 2);
						listener = null;
						((SimpleSideDrawer) function.getSimpleSideDrawer())
								.closeRightSide();
						DratetoPopwindow.dismissPopup();
					} else {
						Bundle data = new Bundle();
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "StockDetail");

						Bundle item = new Bundle();
						ArrayList<STKItem> stkItemList = new ArrayList<STKItem>();
						STKItem stkItem = new STKItem();
						stkItem.code = (String) getChildDataCode(groupPosition,
								childPosition);

						stkItemList.add(stkItem);

						item.putParcelableArrayList("ItemSet", stkItemList);
						item.putInt("ItemPosition", 0);
						item.putBoolean("Back", AppInfo.isBackFromPopupWindow);
						data.putBundle("Config", item);

						function.doFunctionEvent(data);
						((SimpleSideDrawer) function.getSimpleSideDrawer())
								.closeRightSide();
						DratetoPopwindow.dismissPopup();
					}
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Zero children when data or the name bundle is missing; otherwise the size of the
			// list stored under the group's name.
			if (optionData != null && optionData.optionChildDataName != null) {
				ArrayList<String> group = optionData.optionGroupName;

				if (group == null)
					return 0;
				String key = group.get(groupPosition);
				ArrayList<String> child = optionData.optionChildDataName
						.getStringArrayList(key);
				return child.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (optionData != null) {
				ArrayList<String> group = optionData.optionGroupName;
				if (group == null)
					return groupPosition;
				return group.get(groupPosition);
			} else {
				return groupPosition;
			}
		}

		@Override
		public int getGroupCount() {
			if (optionData != null) {
				ArrayList<String> group = optionData.optionGroupName;
				if (group == null)
					return 0;
				return group.size();
			} else {
				return 0;
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			OptionGroupViewHolder viewHolder;

			if (convertView == null) {

				viewHolder = new OptionGroupViewHolder();
				convertView = activity
						.getLayoutInflater()
						.inflate(
								R.layout.item_common_search_interrelated_option_group,
								parent, false);

				// Group headers are half a child row tall.
				convertView.getLayoutParams().height = this.height / 2;

				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.name.getLayoutParams().height = this.height / 2;
				viewHolder.name.setGravity(Gravity.CENTER_VERTICAL);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (OptionGroupViewHolder) convertView.getTag();
			}
			viewHolder.name.setText("");
			// Clears any click handler left on a recycled header view.
			convertView.setOnClickListener(null);
			// Headers get a fixed opaque colour that does not come from the skin, unlike the rows.
			convertView.setBackgroundColor(Color.parseColor("#ff060909"));

			UICalculator
					.setAutoText(viewHolder.name,
							(String) this.getGroup(groupPosition),
							this.nameColumnWidth,
							UICalculator.getRatioWidth(activity, 14),
							SkinUtility.getColor(SkinKey.A04));

			return convertView;
		}

		/**
		 * Ids are plain positions, which shift whenever the data changes, so they are reported as
		 * unstable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children report as not selectable; taps are handled by each row's own click listener
			// set in getChildView.
			return false;
		}

	}

	private class OptionChildViewHolder {
		ImageView icon;
		TextView name;
	}

	private class OptionGroupViewHolder {
		TextView name;
	}

	/**
	 * Static, so it sets the listener for every instance at once; it stays until a tap consumes it
	 * or another call replaces it.
	 */
	public static void setListener(CommonSearchInterface lstener) {
		listener = lstener;
	}

	/**
	 * Callers must add this inflated layout to the screen; the View subclass itself draws nothing.
	 */
	public View getView() {
		return typelist;
	}

	private class SubViewHolder {
		TextView name;
		ImageView arrow;
	}

	/**
	 * Sub-category rows: shows names only, keeps the codes alongside, and sizes each name to the
	 * screen width minus the arrow and four fixed columns.
	 */
	private class SubAdapter extends BaseAdapter {
		private int height = 0;

		private int nameColumnWidth = 0, arrowWidthHeight;

		private String[] msubNames, msubCodes;

		public SubAdapter(String[] subNmae, String[] subCode) {
			this.msubNames = subNmae;
			this.msubCodes = subCode;
			height = (int) UICalculator.getRatioWidth(activity, 48);
			arrowWidthHeight = (int) UICalculator.getRatioWidth(activity, 16);
			float fix_column_width = UICalculator.getRatioWidth(activity, 5);

			nameColumnWidth = (int) (UICalculator.getWidth(activity)
					- arrowWidthHeight - fix_column_width * 4);
		}

		@Override
		public int getCount() {
			if (this.msubNames == null) {
				return 0;
			} else {
				return this.msubNames.length;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return this.msubNames[position];
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			SubViewHolder viewHolder;

			if (convertView == null) {

				viewHolder = new SubViewHolder();
				convertView = activity
						.getLayoutInflater()
						.inflate(R.layout.item_common_type_v2, parent, false);

				convertView.getLayoutParams().height = this.height;

				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.name.getLayoutParams().width = this.nameColumnWidth;
				viewHolder.name.getLayoutParams().height = this.height;
				viewHolder.arrow = (ImageView) convertView
						.findViewById(R.id.arrow);
				viewHolder.arrow.getLayoutParams().width = arrowWidthHeight;
				viewHolder.arrow.getLayoutParams().height = arrowWidthHeight;

				viewHolder.name.setGravity(Gravity.CENTER_VERTICAL);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SubViewHolder) convertView.getTag();
			}
			// Recycled rows are simply overwritten, because every row shows only a name and an
			// arrow.
			UICalculator.setAutoText(viewHolder.name,
					(String) this.getItem(position), this.nameColumnWidth,
					UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));

			return convertView;
		}

	}

	private void dismissProgressBar() {
		dismissProgressBar(false);
	}

	/**
	 * Both paths go through the handler, so the overlay is hidden on the handler's thread
	 * whichever thread calls this.
	 */
	private void dismissProgressBar(boolean haveLongDelay) {
		if (haveLongDelay)
			handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF,
					DISMISS_PROGRESS_BAR_DELAY);
		else
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
	}

	/**
	 * Option panels always request the option file. Otherwise a config key made of the tab code
	 * plus "_Code" turns the list into a sub-category list, and without that key the stock adapter
	 * is restored and queried.
	 */
	public void updateUI(int index) {
		currentTab = index;
		if (isopt) {
			sendQueryTelegram();
		} else if (this.configProperties.containsKey(tabCodes[index] + "_Code")) {
			setsubList(tabCodes[index]);
		} else {
			// setsubList may have replaced the adapter and the click handler, so both are reset
			// before the stock query.
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(itemClickListener);
			queryData();

		}

	}

	private void setsubList(final String type) {
		// A missing property gives the default "", and splitting it yields one empty entry, so the
		// list shows one blank row rather than none.
		subCategoryCodes = this.configProperties
				.getProperty(type + "_Code", "").split(",");
		subCategoryName = this.configProperties
				.getProperty(type + "_Name", "").split(",");
		subAdapter = new SubAdapter(subCategoryName, subCategoryCodes);
		listview.setAdapter(subAdapter);
		// Replaces the stock-row handler; updateUI restores it from itemClickListener when it
		// switches back to stock data.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				msubinterface.initSubList(subCategoryName, subCategoryCodes,
						position);
			}
		});
	}

	/**
	 * Posts through the handler, so it is safe to call before a request from any thread and the
	 * overlay appears on the handler's thread.
	 */
	private void showProgressBar() {
		handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
	}

}
