/*
 * Shows a popup panel of products related to the item code passed in config, in three top tabs
 * (future, option, warrant), with the warrant tab split into left and right sub-tabs. Each
 * constructor builds a Handler that makes all list and overlay updates, then runs onAttach (load
 * properties), onCreate (sizes, tab lists, request tags) and onCreateView (inflate, wire tabs and
 * adapters, send the first request), in that order. sendQueryTelegram builds a request from the
 * telgram_tag_* fields and searchCommond; its callback parses the reply and posts
 * HANDLER_TELEGRAM_DATA or HANDLER_SHOW_NOMESSAGE to the handler, which fills CommonAdapter
 * (future and warrant lists) or OptionAdapter (grouped option list). Both adapters read
 * currentTopTab and currentWarrentTab to decide what to serve. Row taps either pass the item to a
 * static CommonSearchInterface listener or fire a StockDetail event, then close the popup.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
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

/**
 * The widgets live in the inflated rootView returned by getView(); this View instance holds that
 * tree and the state below.
 */
public class BaseCommonInterrelatedView extends View {

	private final String TAG = BaseCommonInterrelatedView.class.getSimpleName();
	private final boolean DEBUG = false;

	/**
	 * Ratio units given to UICalculator.getRatioWidth, used for both the width and the height of
	 * the spinner inside the progress overlay.
	 */
	private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
	/**
	 * Milliseconds passed to sendEmptyMessageDelayed when the overlay is hidden after a successful
	 * reply.
	 */
	private final int DISMISS_PROGRESS_BAR_DELAY = 200;
	private final String PROGRESS_BAR_BG_COLOR = "#77000000";
	private final String DEFAULT_SEARCH_COUNT = "100";

	/**
	 * Values written into telgram_tag_tab (and telgram_tag_m) to pick which list the server
	 * returns; TAB_BUY is sent for the left warrant side and TAB_SELL for the right.
	 */
	private final String TAB_FUTURE = "A";
	private final String TAB_OPTION = "B";
	private final String TAB_BUY = "C";
	private final String TAB_SELL = "D";

	/**
	 * FUTURE, OPTION and WARRANT are the values of currentTopTab and index tabTopCodes and
	 * tabTopNames; WARRANT_LEFT and WARRANT_RIGHT are the values of currentWarrentTab and index
	 * subTabWarrantCodes and subTabWarrantNames, so those config lists need at least three and two
	 * entries.
	 */
	private final int FUTURE = 0;
	private final int OPTION = 1;
	private final int WARRANT = 2;
	private final int WARRANT_LEFT = 0;
	private final int WARRANT_RIGHT = 1;

	/**
	 * Message codes for the handler, numbered consecutively from 0 to 7; network callbacks and
	 * click listeners post these instead of changing views directly.
	 */
	private final int HANDLER_PROGRESS_ON = 0;
	private final int HANDLER_PROGRESS_OFF = HANDLER_PROGRESS_ON + 1;
	private final int HANDLER_CHANGE_TOP_TAB = HANDLER_PROGRESS_OFF + 1;
	private final int HANDLER_CHANGE_WARRENT_TAB = HANDLER_CHANGE_TOP_TAB + 1;
	private final int HANDLER_TELEGRAM_DATA = HANDLER_CHANGE_WARRENT_TAB + 1;
	private final int HANDLER_REFRESH_ADAPTER = HANDLER_TELEGRAM_DATA + 1;
	private final int HANDLER_CLOSE_POPUPWINDOW = HANDLER_REFRESH_ADAPTER + 1;
	private final int HANDLER_SHOW_NOMESSAGE = HANDLER_CLOSE_POPUPWINDOW + 1;

	/**
	 * currentTopTab is read by both adapters and by the reply callback, so it decides where
	 * arriving data goes; currentWarrentTab keeps its value while other top tabs are shown.
	 */
	private int currentTopTab;
	private int currentWarrentTab;

	/**
	 * Parallel arrays split from comma-separated config values in onCreate; the codes are also set
	 * as view tags, and changeTopTab and changeBuySellTab find buttons again by those tags, so
	 * codes must be distinct.
	 */
	private String[] tabTopNames;
	private String[] tabTopCodes;
	private String[] subTabWarrantNames;
	private String[] subTabWarrantCodes;

	/**
	 * Request arguments passed to getSpPdasn2sid2 together with searchCommond; tab click handlers
	 * rewrite telgram_tag_tab before calling sendQueryTelegram.
	 */
	private String telgram_tag_m;
	private String telgram_tag_tab;
	private String telgram_tag_page;
	private String telgram_tag_pagecnts;

	/**
	 * searchCommond holds the config's itemCode, or an empty string when the key is absent.
	 */
	private String searchCommond;
	private String actionbarTitleString;

	/**
	 * Pixel sizes computed in onCreate and copied by each adapter's constructor, so onCreate must
	 * run before the adapters are built.
	 */
	private int commonColumnHeight;
	private int commonCodeColumnWidth;
	private int commonIconWidth;
	private int commonNameColumnWidth;

	protected View rootView;

	private Handler handler;
	private IFunction function;
	private Activity activity;
	private Bundle config;
	private Properties messageProperties;
	private Properties configProperties;
	private CommonAdapter commonAdapter;
	private OptionAdapter optionAdapter;

	private FrameLayout progressBar;

	private TextView actionbar_title;

	private DratetoButton actionbar_back;

	private DratetoButton tab_future;
	private DratetoButton tab_option;
	private DratetoButton tab_warrant;

	private LinearLayout future_content;
	private LinearLayout option_content;
	private LinearLayout warrant_content;

	private ListView future_listview;
	private ExpandableListView option_listview;
	private ListView warrant_listview;

	/**
	 * Both fields are static, so they are shared by every instance: each four-argument
	 * construction replaces mlistener, and CommonAdapter clears it after its first onStkItem call,
	 * so only one pick goes to it.
	 */
	private static CommonSearchInterface mlistener;
	private static BaseCommonInterrelatedViewInterface baseCommonInterrelatedViewInterface;

	/**
	 * The context is cast to Activity, so anything else fails with ClassCastException; the handler
	 * is created first because onCreateView ends in sendQueryTelegram, which posts
	 * HANDLER_PROGRESS_ON to it.
	 */
	public BaseCommonInterrelatedView(Context context, IFunction function, Bundle config) {
		super(context);
		// Handler(Callback) binds to the Looper of the constructing thread, so every case below
		// runs on that thread.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_PROGRESS_ON:
					progressBar.setVisibility(View.VISIBLE);
					break;
				case HANDLER_PROGRESS_OFF:
					progressBar.setVisibility(View.GONE);
					break;
				case HANDLER_CHANGE_TOP_TAB:
					changeTopTab();
					changeContentStatus();
					// Entering the warrant tab also repaints the left/right sub-tab highlight,
					// which changeTopTab does not cover.
					if (currentTopTab == WARRANT) {
						changeBuySellTab();
					}
					break;
				case HANDLER_CHANGE_WARRENT_TAB:
					changeBuySellTab();
					break;
				case HANDLER_TELEGRAM_DATA:
					final Object telegramData = msg.obj;

					// A null payload only shows the no-data toast; the overlay is hidden by the
					// callback's own dismissProgressBar call.
					if (telegramData == null) {
						ToastUtility.showMessage(activity, messageProperties.getProperty("LISTVIEW_NO_DATA"));
						return true;
					}

					SpPdasn2sid2Interrelated data = (SpPdasn2sid2Interrelated) telegramData;

					// Routing uses currentTopTab at delivery time, which is why tab clicks clear
					// queued messages before switching.
					if (currentTopTab == FUTURE) {
						commonAdapter.setContentData(data, true);
						commonAdapter.notifyDataSetChanged();
					} else if (currentTopTab == OPTION) {
						optionAdapter.setContentData(data);
						optionAdapter.notifyDataSetChanged();
						// Every group is expanded after the data change so all children show
						// without a tap on the header.
						final int groupCount = optionAdapter.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							option_listview.expandGroup(i);
						}
					} else if (currentTopTab == WARRANT) {
						// The warrant side flag tells setContentData which per-side cache receives
						// this reply's rows.
						if (currentWarrentTab == WARRANT_LEFT) {
							commonAdapter.setContentData(data, true);
						} else if (currentWarrentTab == WARRANT_RIGHT) {
							commonAdapter.setContentData(data, false);
						}
						commonAdapter.notifyDataSetChanged();
					}
					break;
				case HANDLER_REFRESH_ADAPTER:
					if (currentTopTab == WARRANT) {
						commonAdapter.notifyDataSetChanged();
					}
					break;
				// Clicking the action bar's close button runs its listener (onClosePressed, or
				// dismissPopup when no interface is set), and dismissPopup is then called as well.
				case HANDLER_CLOSE_POPUPWINDOW:
					View root = rootView.findViewById(R.id.actionbar_close);
					root.performClick();
					DratetoPopwindow.dismissPopup();
					break;
				// Posted for empty, failed and timed-out replies; hides the overlay at once,
				// without the delay used on success.
				case HANDLER_SHOW_NOMESSAGE:
					ToastUtility.showMessage(activity, messageProperties.getProperty("LISTVIEW_NO_DATA"));
					dismissProgressBar();
					break;
				default:
					return false;
				}
				return true;
			}
		});
		activity = (Activity) context;
		this.config = config;
		this.function = function;
		onAttach();
		onCreate();
		onCreateView();
	}

	/**
	 * Same setup as the three-argument constructor, with a handler of the same cases, but it also
	 * installs the static listener before building, so a CommonAdapter row tap hands the item to
	 * that listener instead of opening stock detail.
	 */
	public BaseCommonInterrelatedView(Context context, IFunction function, Bundle config, CommonSearchInterface isCommonSearchInterface) {
		super(context);
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_PROGRESS_ON:
					progressBar.setVisibility(View.VISIBLE);
					break;
				case HANDLER_PROGRESS_OFF:
					progressBar.setVisibility(View.GONE);
					break;
				case HANDLER_CHANGE_TOP_TAB:
					changeTopTab();
					changeContentStatus();
					if (currentTopTab == WARRANT) {
						changeBuySellTab();
					}
					break;
				case HANDLER_CHANGE_WARRENT_TAB:
					changeBuySellTab();
					break;
				case HANDLER_TELEGRAM_DATA:
					final Object telegramData = msg.obj;

					if (telegramData == null) {
						ToastUtility.showMessage(activity, messageProperties.getProperty("LISTVIEW_NO_DATA"));
						return true;
					}

					SpPdasn2sid2Interrelated data = (SpPdasn2sid2Interrelated) telegramData;

					if (currentTopTab == FUTURE) {
						commonAdapter.setContentData(data, true);
						commonAdapter.notifyDataSetChanged();
					} else if (currentTopTab == OPTION) {
						optionAdapter.setContentData(data);
						optionAdapter.notifyDataSetChanged();
						final int groupCount = optionAdapter.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							option_listview.expandGroup(i);
						}
					} else if (currentTopTab == WARRANT) {
						if (currentWarrentTab == WARRANT_LEFT) {
							commonAdapter.setContentData(data, true);
						} else if (currentWarrentTab == WARRANT_RIGHT) {
							commonAdapter.setContentData(data, false);
						}
						commonAdapter.notifyDataSetChanged();
					}
					break;
				case HANDLER_REFRESH_ADAPTER:
					if (currentTopTab == WARRANT) {
						commonAdapter.notifyDataSetChanged();
					}
					break;
				case HANDLER_CLOSE_POPUPWINDOW:
					View root = rootView.findViewById(R.id.actionbar_close);
					root.performClick();
					DratetoPopwindow.dismissPopup();
					break;
				case HANDLER_SHOW_NOMESSAGE:
					ToastUtility.showMessage(activity, messageProperties.getProperty("LISTVIEW_NO_DATA"));
					dismissProgressBar();
					break;
				default:
					return false;
				}
				return true;
			}
		});
		activity = (Activity) context;
		this.config = config;
		this.function = function;
		mlistener = isCommonSearchInterface;
		onAttach();
		onCreate();
		onCreateView();
	}

	/**
	 * Fills the action bar: the title is fit into half the screen width, and both the back and the
	 * close button call onClosePressed when an interface is registered, otherwise dismiss the
	 * popup.
	 */
	private void actionBarSetting() {
		View root = rootView.findViewById(R.id.actionbar);

		actionbar_title = (TextView) root.findViewById(R.id.actionbar_title);
		UICalculator.setAutoText(actionbar_title, actionbarTitleString, (int) (UICalculator.getWidth(activity) / 2f), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

		actionbar_back = (DratetoButton) root.findViewById(R.id.actionbar_back);
		actionbar_back.setBackgroundResource(R.drawable.btn_back_2);
		actionbar_back.setText("返回");
		actionbar_back.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		actionbar_back.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
		actionbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (baseCommonInterrelatedViewInterface != null) {
					baseCommonInterrelatedViewInterface.onClosePressed();
				} else {
					DratetoPopwindow.dismissPopup();
				}
			}
		});
		DratetoButton actionbar_close = (DratetoButton) root.findViewById(R.id.actionbar_close);
		actionbar_close.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

		UICalculator.setAutoText(actionbar_close, messageProperties.getProperty("CLOSE"), (int) (UICalculator.getWidth(activity) / 4f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
		actionbar_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (baseCommonInterrelatedViewInterface != null) {
					baseCommonInterrelatedViewInterface.onClosePressed();
				} else {
					DratetoPopwindow.dismissPopup();
				}
			}
		});
	}

	/**
	 * Resets every warrant sub-tab button found by its tag, then highlights the one at
	 * currentWarrentTab; the tags must already be set by warrentTabContentSetting.
	 */
	private void changeBuySellTab() {
		final int length = subTabWarrantCodes.length;
		for (int i = 0; i < length; i++) {
			DratetoButton tab = (DratetoButton) rootView.findViewWithTag(subTabWarrantCodes[i]);
			tab.setBackgroundResource(R.drawable.tab_interrelated);
		}
		DratetoButton tab = (DratetoButton) rootView.findViewWithTag(subTabWarrantCodes[currentWarrentTab]);
		tab.setBackgroundResource(R.drawable.tab_interrelated_pressed);
	}

	/**
	 * Exactly one of the three content panels is visible for each value of currentTopTab.
	 */
	private void changeContentStatus() {
		if (currentTopTab == FUTURE) {
			future_content.setVisibility(View.VISIBLE);
			option_content.setVisibility(View.GONE);
			warrant_content.setVisibility(View.GONE);
		} else if (currentTopTab == OPTION) {
			future_content.setVisibility(View.GONE);
			option_content.setVisibility(View.VISIBLE);
			warrant_content.setVisibility(View.GONE);
		} else if (currentTopTab == WARRANT) {
			future_content.setVisibility(View.GONE);
			option_content.setVisibility(View.GONE);
			warrant_content.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same reset-then-highlight pattern for the top tabs, relying on the tags set in
	 * topTabLayoutSetting, which onCreateView runs before this is first called.
	 */
	private void changeTopTab() {
		final int length = tabTopCodes.length;
		for (int i = 0; i < length; i++) {
			DratetoButton tab = (DratetoButton) rootView.findViewWithTag(tabTopCodes[i]);
			tab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		}
		DratetoButton tab = (DratetoButton) rootView.findViewWithTag(tabTopCodes[currentTopTab]);
		tab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
	}

	private void dismissProgressBar() {
		dismissProgressBar(false);
	}

	/**
	 * Hiding goes through the handler so it is ordered after messages already queued; the delayed
	 * form lets a posted data message be handled before the overlay disappears.
	 */
	private void dismissProgressBar(boolean isDelay) {
		if (isDelay) {
			handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF, DISMISS_PROGRESS_BAR_DELAY);
		} else {
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	}

	/**
	 * The future list and the warrant list share commonAdapter, which must be created before this
	 * runs.
	 */
	private void futureTabContentSetting() {
		future_content = (LinearLayout) rootView.findViewById(R.id.future_content);
		future_listview = (ListView) rootView.findViewById(R.id.future_listview);
		// A cache colour hint of 0 keeps the list from painting an opaque background while
		// scrolling.
		future_listview.setCacheColorHint(0);
		future_listview.setAdapter(commonAdapter);
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Both property sets are needed by onCreate, so this must run first.
	 */
	private void onAttach() {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	private void onCreate() {
		// Row width is the screen width minus six margins of ratio 5; for example, if the screen
		// is 720 px and each margin is 10 px, width is 660, the code column 165, and with a 60 px
		// icon the name column gets 660 - 165 - 60 = 435.
		final int width = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6);
		commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);
		commonCodeColumnWidth = width / 4;
		commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
		commonNameColumnWidth = width - commonCodeColumnWidth - commonIconWidth;

		// Each key must exist in the config properties or split throws; the lists must be long
		// enough for the tab index constants.
		tabTopNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_TOP_TAB_NAMES").split(",");
		tabTopCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_TOP_TAB_CODES").split(",");
		subTabWarrantNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_WARRANT_SUB_TAB_NAMES").split(",");
		subTabWarrantCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_WARRANT_SUB_TAB_CODES").split(",");
		// The first request is for the future tab: both tags TAB_FUTURE, page 1, 100 rows per
		// page.
		telgram_tag_m = TAB_FUTURE;
		telgram_tag_tab = TAB_FUTURE;
		telgram_tag_page = "1";
		telgram_tag_pagecnts = "100";
		actionbarTitleString = config.getString("actionbarTitleString") + messageProperties.getProperty("BASE_COMMON_INTERRELATED_VIEW_INTERRELATED_PRODUCT_TITLE");
		searchCommond = config.getString("itemCode", "");

		currentTopTab = FUTURE;
		currentWarrentTab = WARRANT_LEFT;
	}

	/**
	 * Order matters: the action bar and top tabs are set up and tagged before changeTopTab,
	 * adapters are created with no data before the list setters attach them, and the first request
	 * is sent last.
	 */
	private void onCreateView() {
		rootView = activity.getLayoutInflater().inflate(R.layout.popupwindow_common_interrelated_view, null);
		rootView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		progressBar = (FrameLayout) rootView.findViewById(R.id.progress_bar_layout);
		progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);

		actionBarSetting();
		topTabLayoutSetting();
		changeTopTab();
		commonAdapter = new CommonAdapter();
		// With currentTopTab still FUTURE, this stores a null futureData and selects the left
		// side.
		commonAdapter.setContentData(null, true);
		optionAdapter = new OptionAdapter();
		optionAdapter.setContentData(null);

		futureTabContentSetting();
		optionTabContentSetting();
		warrentTabContentSetting();

		changeContentStatus();
		sendQueryTelegram();
	}

	private void optionTabContentSetting() {
		option_content = (LinearLayout) rootView.findViewById(R.id.option_content);
		option_listview = (ExpandableListView) rootView.findViewById(R.id.option_listview);
		option_listview.setCacheColorHint(0);
		// A null group indicator removes the expand arrow from the group headers.
		option_listview.setGroupIndicator(null);
		option_listview.setAdapter(optionAdapter);
	}

	/**
	 * Shows the overlay, records which top tab the request is for, builds the request and sends
	 * it; the callback decides whether the reply still applies.
	 */
	private void sendQueryTelegram() {
		showProgressBar();
		final int sentTab = currentTopTab;
		final String telegram = FunctionTelegram.getInstance().getSpPdasn2sid2(telgram_tag_m, searchCommond, telgram_tag_tab, telgram_tag_page, telgram_tag_pagecnts);
		final int token = PublishTelegram.getInstance().send("S", telegram, new ICallback() {

			@Override
			public void callback(TelegramData telegramData) {
				// A reply for a top tab the user has left is ignored; the tab click that switched
				// away already hid the overlay.
				if (sentTab != currentTopTab) {
					return;
				}

				// The reply counts as a success only when both gatewayCode and peterCode are 0.
				if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
					SpPdasn2sid2Interrelated respective = null;
					try {
						// A reply for a tab that is no longer shown is dropped above, so
						// currentTopTab here is the tab the request was sent for.
						if (currentTopTab == OPTION) {
							respective = ParserTelegram.parseSpPdasn2sid2IterrelatedOption(new String(telegramData.content));
						} else {
							respective = ParserTelegram.parseSpPdasn2sid2Iterrelated(new String(telegramData.content), true);
						}
					} catch (Exception e) {
						Log.e(TAG, "parse failed", e);
					}

					// Option replies are judged by having at least one group name, other replies
					// by having at least one row in dataArray.
					if (currentTopTab == OPTION) {
						if (respective != null && respective.optionGroupName.size() > 0) {
							Message msg = Message.obtain();
							msg.what = HANDLER_TELEGRAM_DATA;
							msg.obj = respective;
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = HANDLER_SHOW_NOMESSAGE;
							handler.sendMessage(msg);
						}
					} else {
						if (respective != null && respective.dataArray.size() > 0) {
							Message msg = Message.obtain();
							msg.what = HANDLER_TELEGRAM_DATA;
							msg.obj = respective;
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = HANDLER_SHOW_NOMESSAGE;
							handler.sendMessage(msg);
						}
					}

					dismissProgressBar(true);
				} else {
					Message msg = Message.obtain();
					msg.what = HANDLER_SHOW_NOMESSAGE;
					handler.sendMessage(msg);

					ToastUtility.showMessage(activity, telegramData.message);
					dismissProgressBar();
				}
			}

			@Override
			public void callbackTimeout() {
				ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				Message msg = Message.obtain();
				msg.what = HANDLER_SHOW_NOMESSAGE;
				handler.sendMessage(msg);
				dismissProgressBar();
			}
		});

		// A negative token means the send did not go out; its error text comes from Utility and
		// the overlay is hidden here.
		if (token < 0) {
			ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, token));
			dismissProgressBar();
		}
	}

	/**
	 * Static, so the interface applies to every instance until replaced.
	 */
	public static void setBaseCommonInterrelatedViewListener(BaseCommonInterrelatedViewInterface baseCommonInterrelatedViewInterface) {
		BaseCommonInterrelatedView.baseCommonInterrelatedViewInterface = baseCommonInterrelatedViewInterface;
	}

	private void showProgressBar() {
		handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
	}

	/**
	 * Sets up the three top tab buttons; each is tagged with its code and fit into a quarter of
	 * the screen width.
	 */
	private void topTabLayoutSetting() {

		tab_future = (DratetoButton) rootView.findViewById(R.id.tab_future);
		tab_future.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		tab_future.setTag(tabTopCodes[FUTURE]);
		UICalculator.setAutoText(tab_future, tabTopNames[FUTURE], (int) (UICalculator.getWidth(activity) / 4f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
		tab_future.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

		tab_future.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching clears every queued handler message, so a pending reply for the old
				// tab is not routed to the new one, then hides the overlay, updates the state,
				// posts the repaint and requests data only when the adapter has none for the new
				// tab.
				if (currentTopTab != FUTURE) {
					handler.removeCallbacksAndMessages(null);
					dismissProgressBar();

					currentTopTab = FUTURE;
					telgram_tag_tab = TAB_FUTURE;
					handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);

					if (commonAdapter.getContentData() == null) {
						sendQueryTelegram();
					}
				}
			}
		});

		tab_option = (DratetoButton) rootView.findViewById(R.id.tab_option);
		tab_option.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		tab_option.setTag(tabTopCodes[OPTION]);
		UICalculator.setAutoText(tab_option, tabTopNames[OPTION], (int) (UICalculator.getWidth(activity) / 4f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
		tab_option.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

		tab_option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentTopTab != OPTION) {
					handler.removeCallbacksAndMessages(null);
					dismissProgressBar();

					currentTopTab = OPTION;
					telgram_tag_tab = TAB_OPTION;
					handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);

					// OptionAdapter.getContentData returns the child-name Bundle, which stays null
					// until an option reply has been stored.
					if (optionAdapter.getContentData() == null) {
						sendQueryTelegram();
					}
				}
			}
		});

		tab_warrant = (DratetoButton) rootView.findViewById(R.id.tab_warrant);
		tab_warrant.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		tab_warrant.setTag(tabTopCodes[WARRANT]);
		UICalculator.setAutoText(tab_warrant, tabTopNames[WARRANT], (int) (UICalculator.getWidth(activity) / 4f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
		tab_warrant.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

		tab_warrant.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentTopTab != WARRANT) {
					currentTopTab = WARRANT;
					handler.removeCallbacksAndMessages(null);
					dismissProgressBar();
					handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);

					// With no warrant data yet, the side matching currentWarrentTab is requested;
					// it starts on the left.
					if (commonAdapter.getContentData() == null) {
						telgram_tag_tab = currentWarrentTab == WARRANT_LEFT ? TAB_BUY : TAB_SELL;
						sendQueryTelegram();
					} else {
						if (currentWarrentTab == WARRANT_LEFT) {
							if (commonAdapter.getWarrentLeftData() == null) {
								telgram_tag_tab = TAB_BUY;
								sendQueryTelegram();
							}
						} else {
							if (commonAdapter.getWarrentRightData() == null) {
								telgram_tag_tab = TAB_SELL;
								sendQueryTelegram();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Sets up the warrant panel: the left and right sub-tab buttons are tagged with their codes
	 * and fit into a sixth of the screen width.
	 */
	private void warrentTabContentSetting() {
		warrant_content = (LinearLayout) rootView.findViewById(R.id.warrant_content);

		LinearLayout tab_left_right_layout = (LinearLayout) rootView.findViewById(R.id.tab_left_right_layout);
		tab_left_right_layout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

		DratetoButton leftButton = (DratetoButton) rootView.findViewById(R.id.tabWarrentLeft);
		leftButton.setTag(subTabWarrantCodes[WARRANT_LEFT]);
		leftButton.setBackgroundResource(R.drawable.tab_interrelated);

		UICalculator.setAutoText(leftButton, subTabWarrantNames[WARRANT_LEFT], (int) (UICalculator.getWidth(activity) / 6f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to the left side resets the request tag and highlight; with no cached
				// left rows the adapter is emptied and a request is sent, otherwise the list
				// scrolls to the top and the adapter is pointed at the cached rows.
				if (currentWarrentTab != WARRANT_LEFT) {
					handler.removeCallbacksAndMessages(null);
					dismissProgressBar();

					telgram_tag_tab = TAB_BUY;
					currentWarrentTab = WARRANT_LEFT;
					handler.sendEmptyMessage(HANDLER_CHANGE_WARRENT_TAB);
					if (commonAdapter.getWarrentLeftData() == null) {
						commonAdapter.setContentData(null, true);
						handler.sendEmptyMessage(HANDLER_REFRESH_ADAPTER);
						sendQueryTelegram();
					} else {
						// runOnUiThread runs the Runnable immediately when called on the UI
						// thread, as from this click.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								warrant_listview.setSelectionFromTop(0, 0);
							}
						});
						commonAdapter.setIsLeftTag(true);
						handler.sendEmptyMessage(HANDLER_REFRESH_ADAPTER);
					}
				}
			}
		});

		DratetoButton rightButton = (DratetoButton) rootView.findViewById(R.id.tabWarrentRight);
		rightButton.setTag(subTabWarrantCodes[WARRANT_RIGHT]);
		rightButton.setBackgroundResource(R.drawable.tab_interrelated);
		UICalculator.setAutoText(rightButton, subTabWarrantNames[WARRANT_RIGHT], (int) (UICalculator.getWidth(activity) / 6f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentWarrentTab != WARRANT_RIGHT) {
					handler.removeCallbacksAndMessages(null);
					dismissProgressBar();

					telgram_tag_tab = TAB_SELL;
					currentWarrentTab = WARRANT_RIGHT;
					handler.sendEmptyMessage(HANDLER_CHANGE_WARRENT_TAB);
					if (commonAdapter.getWarrentRightData() == null) {
						// With currentTopTab WARRANT, a null reply forces the left flag and clears
						// warrentData, and getCount then returns 0 while the right side loads.
						commonAdapter.setContentData(null, false);
						handler.sendEmptyMessage(HANDLER_REFRESH_ADAPTER);
						sendQueryTelegram();
					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								warrant_listview.setSelectionFromTop(0, 0);
							}
						});
						commonAdapter.setIsLeftTag(false);
						handler.sendEmptyMessage(HANDLER_REFRESH_ADAPTER);
					}
				}
			}
		});

		warrant_listview = (ListView) rootView.findViewById(R.id.warrant_listview);
		warrant_listview.setCacheColorHint(0);
		warrant_listview.setAdapter(commonAdapter);
	}

	/**
	 * Serves the option list: group headers come from optionGroupName, and each group's child
	 * names and codes are string lists stored in Bundles keyed by the group name.
	 */
	private class OptionAdapter extends BaseExpandableListAdapter {

		private SpPdasn2sid2Interrelated optionData;

		private int height;
		private int iconWidth;
		private int nameColumnWidth;

		public OptionAdapter() {
			height = commonColumnHeight;
			iconWidth = commonIconWidth;
			// Option rows have no code column, so the name spans the screen width minus the icon.
			nameColumnWidth = (int) (UICalculator.getWidth(activity) - this.iconWidth);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// With no data getChildrenCount is 0, so the position fallback is not reached through
			// the list itself.
			if (optionData != null && optionData.optionChildDataName != null && optionData.optionGroupName != null) {
				return optionData.optionChildDataName.getStringArrayList(optionData.optionGroupName.get(groupPosition)).get(childPosition);
			}
			return childPosition;
		}

		/**
		 * Child codes come from optionChildDataCode under the same group key as the names; without
		 * data the position is returned as a string.
		 */
		private Object getChildDataCode(int groupPosition, int childPosition) {
			if (optionData == null) {
				return Integer.toString(childPosition);
			}

			if (optionData.optionGroupName != null && optionData.optionChildDataCode != null) {
				return optionData.optionChildDataCode.getStringArrayList(optionData.optionGroupName.get(groupPosition)).get(childPosition);
			}
			return Integer.toString(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			OptionChildViewHolder holder;
			View view;

			if (convertView == null) {
				holder = new OptionChildViewHolder();
				view = activity.getLayoutInflater().inflate(R.layout.item_common_search_interrelated_v2, parent, false);
				view.getLayoutParams().height = height;

				holder.icon = (ImageView) view.findViewById(R.id.add_custom);
				holder.icon.getLayoutParams().width = iconWidth;
				holder.icon.getLayoutParams().height = iconWidth;

				holder.name = (TextView) view.findViewById(R.id.name);
				holder.name.getLayoutParams().width = nameColumnWidth;
				holder.name.getLayoutParams().height = height;
				holder.name.setGravity(Gravity.CENTER_VERTICAL);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (OptionChildViewHolder) view.getTag();
			}
			holder.icon.setBackgroundResource(0);
			holder.name.setText("");

			holder.icon.setBackgroundResource(R.drawable.btn_add);
			// The add icon opens the add-custom popup for this child's code and name.
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					STKItem item = new STKItem();
					item.code = (String) getChildDataCode(groupPosition, childPosition);
					item.name = (String) getChild(groupPosition, childPosition);

					DratetoPopwindow.getCommonAddCustom(activity, function, config, item, false);
				}
			});

			UICalculator.setAutoText(holder.name, (String) getChild(groupPosition, childPosition), nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A row tap records the code, fires a StockDetail event for a one-item set at
					// position 0, closes the right side drawer and posts the popup close.
					CommonUtility.userRecord(activity, (String) getChildDataCode(groupPosition, childPosition));

					Bundle data = new Bundle();
					data.putString("FunctionType", "EventManager");
					data.putString("FunctionEvent", "StockDetail");

					// 設定參數
					Bundle bundleConfig = new Bundle();
					ArrayList ItemSet = new ArrayList();

					STKItem s = new STKItem();
					s.code = (String) getChildDataCode(groupPosition, childPosition);
					ItemSet.add(s);

					bundleConfig.putParcelableArrayList("ItemSet", ItemSet);

					// 商品位置
					bundleConfig.putInt("ItemPosition", 0);
					bundleConfig.putBoolean("Back", AppInfo.isBackFromPopupWindow);

					data.putBundle("Config", bundleConfig);
					function.doFunctionEvent(data);

					SimpleSideDrawer sideWindow = (SimpleSideDrawer) function.getSimpleSideDrawer();
					sideWindow.closeRightSide();

					// Posting the close lets this click finish before the action bar close button
					// is clicked.
					handler.sendEmptyMessage(HANDLER_CLOSE_POPUPWINDOW);
				}
			});

			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (optionData != null && optionData.optionChildDataName != null && optionData.optionGroupName != null) {
				return optionData.optionChildDataName.getStringArrayList(optionData.optionGroupName.get(groupPosition)).size();
			}
			return 0;
		}

		/**
		 * Used only as an already-loaded check by the option tab click; null means no option reply
		 * is stored.
		 */
		public Bundle getContentData() {
			if (optionData == null) {
				return null;
			} else {
				if (optionData.optionChildDataName == null) {
					return null;
				} else {
					return optionData.optionChildDataName;
				}
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (optionData != null && optionData.optionGroupName != null) {
				return optionData.optionGroupName.get(groupPosition);
			}
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			if (optionData != null && optionData.optionGroupName != null) {
				return optionData.optionGroupName.size();
			}
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Group headers are half a row tall and have their click listener cleared before
		 * rebinding.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			OptionGroupViewHolder holder;
			View view;

			if (convertView == null) {
				holder = new OptionGroupViewHolder();
				view = activity.getLayoutInflater().inflate(R.layout.item_common_search_interrelated_option_group, parent, false);
				view.getLayoutParams().height = height / 2;

				holder.name = (TextView) view.findViewById(R.id.name);
				holder.name.getLayoutParams().height = height / 2;
				holder.name.setGravity(Gravity.CENTER_VERTICAL);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (OptionGroupViewHolder) view.getTag();
			}
			holder.name.setText("");
			view.setOnClickListener(null);
			view.setBackgroundColor(Color.parseColor("#ff060909"));

			UICalculator.setAutoText(holder.name, (String) getGroup(groupPosition), nameColumnWidth, UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		public void setContentData(SpPdasn2sid2Interrelated data) {
			this.optionData = data;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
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
	 * Serves both the future list and the warrant list; what getCount and getItem return depends
	 * on currentTopTab at call time, and for the warrant tab on isLefTab.
	 */
	private class CommonAdapter extends BaseAdapter {

		/**
		 * warrentData holds the latest warrant reply, while warrentLeftData and warrentRightData
		 * cache each side's rows so switching sides can avoid a new request.
		 */
		private SpPdasn2sid2Interrelated futureData;
		private SpPdasn2sid2Interrelated warrentData;

		private ArrayList<SpPdasn2sid2Detail> warrentLeftData;
		private ArrayList<SpPdasn2sid2Detail> warrentRightData;

		private int height;
		private int codeColumnWidth;
		private int iconWidth;
		private int nameColumnWidth;

		/**
		 * isLefTab picks the side getCount and getItem serve; it can differ from currentWarrentTab
		 * while a side is loading.
		 */
		private boolean isLefTab;

		public CommonAdapter() {
			height = commonColumnHeight;
			codeColumnWidth = commonCodeColumnWidth;
			iconWidth = commonIconWidth;
			nameColumnWidth = commonNameColumnWidth;

			isLefTab = true;
		}

		@Override
		public int getCount() {

			if (currentTopTab == FUTURE) {
				if (futureData == null) {
					return 0;
				}

				if (futureData.dataArray == null) {
					return 0;
				}

				return futureData.dataArray.size();
			}

			if (currentTopTab == WARRANT) {
				// Example: after a right tap with no cache, warrentData is null and isLefTab is
				// true while currentWarrentTab is right, so 0 is returned and no stale left rows
				// show.
				if (warrentData == null && isLefTab != (currentWarrentTab == WARRANT_LEFT)) {
					return 0;
				}

				if (isLefTab) {
					if (warrentLeftData == null) {
						return 0;
					}

					return warrentLeftData.size();
				}
				if (warrentRightData == null) {
					return 0;
				}

				return warrentRightData.size();
			}

			return 0;
		}

		/**
		 * Tab clicks use this to decide whether to send a request; in the warrant tab it returns
		 * null whenever warrentData is null, even if a side cache is filled.
		 */
		public ArrayList<SpPdasn2sid2Detail> getContentData() {
			if (currentTopTab == FUTURE) {
				if (futureData == null) {
					return null;
				}

				if (futureData.dataArray == null) {
					return null;
				}
				return futureData.dataArray;
			}

			if (currentTopTab == WARRANT) {
				if (warrentData == null) {
					return null;
				}

				if (currentWarrentTab == WARRANT_LEFT) {
					if (warrentLeftData == null) {
						return null;
					}

					return warrentLeftData;
				} else {
					if (warrentRightData == null) {
						return null;
					}
					return warrentRightData;
				}
			}

			return null;
		}

		@Override
		public Object getItem(int position) {
			if (currentTopTab == FUTURE) {

				if (futureData != null && futureData.dataArray != null) {
					return futureData.dataArray.get(position);
				}
				return position;
			}

			if (currentTopTab == WARRANT) {

				if (isLefTab) {
					if (warrentLeftData != null) {
						return warrentLeftData.get(position);
					}
				} else {
					if (warrentRightData != null) {
						return warrentRightData.get(position);
					}
				}

				return position;
			}

			return position;
		}

		/**
		 * Each side's list stays null until a reply for that side with a dataArray has been
		 * stored.
		 */
		public ArrayList<SpPdasn2sid2Detail> getWarrentLeftData() {
			if (warrentLeftData != null) {
				return warrentLeftData;
			}

			return null;
		}

		public ArrayList<SpPdasn2sid2Detail> getWarrentRightData() {
			if (warrentRightData != null) {
				return warrentRightData;
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CommonViewHolder holder;
			View view;

			if (convertView == null) {
				holder = new CommonViewHolder();
				view = activity.getLayoutInflater().inflate(R.layout.item_common_search_v2, parent, false);
				view.getLayoutParams().height = height;

				holder.icon = (ImageView) view.findViewById(R.id.add_custom);
				holder.icon.getLayoutParams().width = iconWidth;
				holder.icon.getLayoutParams().height = iconWidth;

				holder.code = (TextView) view.findViewById(R.id.code);
				holder.code.getLayoutParams().width = codeColumnWidth;
				holder.code.getLayoutParams().height = height;
				holder.code.setGravity(Gravity.CENTER_VERTICAL);

				holder.name = (TextView) view.findViewById(R.id.name);
				holder.name.getLayoutParams().width = nameColumnWidth;
				holder.name.getLayoutParams().height = height;
				holder.name.setGravity(Gravity.CENTER_VERTICAL);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (CommonViewHolder) view.getTag();
			}
			holder.icon.setBackgroundResource(0);
			holder.code.setText("");
			holder.name.setText("");

			holder.icon.setBackgroundResource(R.drawable.btn_add);
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					STKItem item = new STKItem();
					// The listeners call getItem when tapped, so they read the rows the adapter
					// holds at that moment, not at bind time.
					item.code = ((SpPdasn2sid2Detail) commonAdapter.getItem(position)).code;
					item.name = ((SpPdasn2sid2Detail) commonAdapter.getItem(position)).name;

					DratetoPopwindow.getCommonAddCustom(activity, function, config, item, false);
				}
			});
			UICalculator.setAutoText(holder.code, ((SpPdasn2sid2Detail) getItem(position)).code, codeColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

			UICalculator.setAutoText(holder.name, ((SpPdasn2sid2Detail) getItem(position)).name, nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped code is recorded first; with a listener installed the item, with
					// its market type, goes to onStkItem and the listener is cleared, otherwise a
					// StockDetail event is fired; both paths close the drawer and the popup.
					CommonUtility.userRecord(activity, ((SpPdasn2sid2Detail) commonAdapter.getItem(position)).code);
					if (mlistener != null) {
						STKItem item = new STKItem();
						item.code = ((SpPdasn2sid2Detail) commonAdapter.getItem(position)).code;
						item.name = ((SpPdasn2sid2Detail) commonAdapter.getItem(position)).name;
						item.marketType = ((SpPdasn2sid2Detail) commonAdapter.getItem(position)).marketType;
						mlistener.onStkItem(item, 2);
						mlistener = null;
						SimpleSideDrawer sideWindow = (SimpleSideDrawer) function.getSimpleSideDrawer();
						sideWindow.closeRightSide();
						handler.sendEmptyMessage(HANDLER_CLOSE_POPUPWINDOW);

						if (baseCommonInterrelatedViewInterface != null) {
							baseCommonInterrelatedViewInterface.onInterrelatedItem((SpPdasn2sid2Detail) commonAdapter.getItem(position));
						} else {
							DratetoPopwindow.dismissPopup();
						}
					} else {
						Bundle data = new Bundle();
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "StockDetail");

						// 設定參數
						Bundle bundleConfig = new Bundle();
						ArrayList ItemSet = new ArrayList();

						STKItem s = new STKItem();
						s.code = ((SpPdasn2sid2Detail) commonAdapter.getItem(position)).code;
						ItemSet.add(s);

						bundleConfig.putParcelableArrayList("ItemSet", ItemSet);

						// 商品位置
						bundleConfig.putInt("ItemPosition", 0);
						bundleConfig.putBoolean("Back", AppInfo.isBackFromPopupWindow);

						data.putBundle("Config", bundleConfig);
						function.doFunctionEvent(data);

						SimpleSideDrawer sideWindow = (SimpleSideDrawer) function.getSimpleSideDrawer();
						sideWindow.closeRightSide();

						handler.sendEmptyMessage(HANDLER_CLOSE_POPUPWINDOW);
						if (baseCommonInterrelatedViewInterface != null) {
							baseCommonInterrelatedViewInterface.onInterrelatedItem((SpPdasn2sid2Detail) commonAdapter.getItem(position));
						} else {
							DratetoPopwindow.dismissPopup();
						}
					}
				}
			});

			return view;
		}

		/**
		 * For the future tab this stores the reply and selects the left side; for the warrant tab
		 * a null reply or one without dataArray forces the left side and leaves the caches alone;
		 * otherwise the rows go into the cache chosen by isLeft. For the option tab nothing
		 * changes. Example: a right-side reply of 12 rows sets warrentRightData to those 12 and
		 * isLefTab false, so getCount returns 12.
		 */
		public void setContentData(SpPdasn2sid2Interrelated data, boolean isLeft) {

			if (currentTopTab == FUTURE) {
				isLefTab = true;
				futureData = data;
			} else if (currentTopTab == WARRANT) {
				warrentData = data;

				if (warrentData == null || warrentData.dataArray == null) {
					isLefTab = true;
				} else {
					isLefTab = isLeft;
					if (isLefTab) {
						warrentLeftData = warrentData.dataArray;
					} else {
						warrentRightData = warrentData.dataArray;
					}
				}
			}
		}

		/**
		 * Changes the served side without touching the caches; used when an already cached side is
		 * selected.
		 */
		public void setIsLeftTag(boolean isLeftTag) {
			isLefTab = isLeftTag;
		}
	}

	private class CommonViewHolder {
		ImageView icon;
		TextView code;
		TextView name;

	}

	/**
	 * onInterrelatedItem receives the tapped row after a CommonAdapter row tap; onClosePressed is
	 * called by the back and close buttons.
	 */
	public static interface BaseCommonInterrelatedViewInterface {
		void onInterrelatedItem(SpPdasn2sid2Detail interrelatedItem);

		void onClosePressed();
	}
}
