/*
 * Loads one stock's financial-ratio reply (request type "SpNewFinRatio2") and shows it as a bar
 * chart with a row list beneath, plus tab headers and popups for choosing what to show.
 * refreshData sends the request on one of two paths chosen by CommonInfo.isRDX(); the matching
 * callback parses the reply into the displayed object and the two caches, then posts
 * HANDLER_UPDATE_LAYOUT so the handler rebinds the chart and FourSeasonAdapter on the handler's
 * thread. The function-item popup, the season-time popup and the three column pickers change
 * indexes kept in fields and preferences, then re-post a cached object rather than querying again.
 * When no cached object exists, the picker callback sends a new query. setSTKItem changes the
 * stock code and clears both caches. onCreate must restore the stored indexes before onCreateView
 * builds views that read them.
 */
package com.drateto.function.nativeAfter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.nativeAfter.adapter.FourSeasonAdapter;
import com.drateto.function.object.PickerViewFunctionListInterface;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.nativeafter.NativeAfterSolvencyChartView;

import java.util.ArrayList;

public class NativeSolvencyList extends NativeAfterBaseFragment {
	/**
	 * Every preference key except the season-time key is prefixed with this simple class name, so
	 * renaming the class starts every stored choice over from its default.
	 */
	private static String		TAG = NativeSolvencyList.class.getSimpleName();
	private static boolean		DEBUG = false;
	
	private String				idCode, idName, itemCode;
	private View				layout_2;
	private ListPopupWindow		mfunctionlistpopupwindow;
	private TextView			mFunctionItemSpinner;
	private ListView			listView;
	private Adapter				adapter;
	private RelativeLayout		layoutClosePictureIcon;
	private ImageView			icon;
	private PopupWindow			pop;
	private LinearLayout		mQuarterItem, listItemTitle, mTrendLayout, itemQ3Layout;
	private DratetoButton		the_income;
	private TextView			textAbsPercent, itemQ1, itemQ2, itemQ3;
	private View				forSeasonTimeArrowIcon, forSeasonEndArrowIcon;
	
	private LinearLayout		fourSeasonTitleFullLayout;
	private RelativeLayout		fourSeasonTimeLayout;
	private LinearLayout		fourSeasonContentTitleLayout;
	private TextView			fourSeasonTitle1, fourSeasonTitle2, fourSeasonTitle3, fourSeasonTimeTitle;
	private FourSeasonAdapter	fourSeasonAdapter;
	private ListPopupWindow		fourSeasonTimePopupwindow;
	
	private LinearLayout			contentLayout;
	private boolean					isShowChart;
	private boolean					isShowChartDefault;
	/**
	 * item1Index..item3Index are the positions in the current data list that the three tab columns
	 * show, defaulting to 0, 1 and 2. selectFunctionItemIndex picks the chart series (0 for
	 * pic_unit_q, otherwise pic_total) and is read back through getIntPrefLimited with
	 * selectFunctionItemIndexLimit as its limit.
	 */
	private int						item1Index, item2Index = 1, item3Index = 2, sel_year_item,
									selectFunctionItemIndex, selectFunctionItemIndexDefault,
									selectFunctionItemIndexLimit = 1, select_year_index, txtWidth;
	/**
	 * Colours for the tab headers: default text, selected text, tab background and the header
	 * label colour.
	 */
	private String					SendTelContent, itemName;
	private String[]				functionItem, subjectItem, subjectList, seasonTime;
	private final int				ITEM_TEXT_DEFAULT_COLOR	= 0xffa3aeb2;
	private final int				ITEM_TEXT_SELECT_COLOR	= 0xffe1e1e1;
	private final int				ITEM_TAB_COLOR			= 0xff182125;
	private final int				ITEM_COLOR				= 0xff777e81;
	/**
	 * Decides whether getContent returns a pic_* list (true) or a list_* list (false). It starts
	 * true, so the click handlers and Adapter.setContent, which test it, take their pic_*
	 * branches.
	 */
	private boolean					upTabIndex				= true;
	
	/**
	 * Index of the highlighted bar and row, shared by the chart, FourSeasonAdapter and Adapter. A
	 * value of -1 means nothing is selected, and it is reset to -1 whenever the function item or
	 * the season time changes.
	 */
	private int						indexSelectLine			= -1;
	/**
	 * Both caches are filled from the same reply. changeSubjectPercent chooses which one the
	 * handler, the pickers and the popups read; null means no reply has been cached for the
	 * current stock.
	 */
	private NativeProfitLoss		mNativeProfitLossAbs, mNativeProfitLossPercent;
	private NativeAfterSolvencyChartView	solvencyChartView;
	/**
	 * One colour per chart series and per list row; the chart gets the whole array, and Adapter
	 * colours row n with itemColor[n].
	 */
	private int[]					itemColor				= new int[] { 0xff0080cb, 0xffe64d3e, 0xffffaf00 };
	/**
	 * The message codes handled by handler: rebuild from a reply, switch between chart and list
	 * mode, and sync the list to a bar tapped on the chart.
	 */
	private final int				HANDLER_UPDATE_LAYOUT	= 0, HANDLER_UPDATE_YEAR = 1,
									HANDLER_REFRESH_LISTVIEW = 2;
	private Drawable				itemDrawUP, itemDrawDown;
	// 百分比
	private int						changeSubjectPercent;
	/**
	 * Index into the season-time choices, read from and written to the shared key
	 * "commonFourSeasonTimeIndex" in the range allowed by getIntPrefLimited(…, 0, 4).
	 */
	protected int					seasonTimeIndex;
	
	/**
	 * This handler is built with no Looper argument, so it runs on the thread that creates the
	 * fragment. The network callbacks, the popups and the chart touch listener post to it, which
	 * keeps every view change on that thread.
	 */
	private Handler					handler					= new Handler(new Handler.Callback() {
																
																@Override
																public boolean handleMessage(
																		Message inMsg) {
																	// HANDLER_UPDATE_LAYOUT carries a NativeProfitLoss
																	// in obj, or null when a reply failed or timed out.
																	switch (inMsg.what) {
																	case HANDLER_UPDATE_LAYOUT:
																		if (inMsg.obj != null) {
																			NativeProfitLoss value = (NativeProfitLoss) inMsg.obj;
																			mFunctionItemSpinner
																					.setText(functionItem[selectFunctionItemIndex]);
																			fourSeasonTitleFullLayout
																					.setVisibility(View.VISIBLE);
																			listItemTitle
																					.setVisibility(View.GONE);
																			// Function item 0 draws the pic_unit_q series; any
																			// other index draws pic_total. In both cases the
																			// trend area is made visible first and may be hidden
																			// again further down in list mode.
																			if (selectFunctionItemIndex == 0) {
																				solvencyChartView
																						.setData(
																								value.pic_unit_q,
																								itemColor);
																				
																				solvencyChartView
																						.postInvalidate();
																				mTrendLayout
																						.setVisibility(View.VISIBLE);
																			} else {
																				solvencyChartView
																						.setData(
																								value.pic_total,
																								itemColor);
																				
																				solvencyChartView
																						.postInvalidate();
																				mTrendLayout
																						.setVisibility(View.VISIBLE);
																			}
																			
																			// Re-applies the current selection to the new data,
																			// so a chosen bar stays highlighted after a rebuild.
																			// After a function-item or season change the
																			// selection has already been reset to -1.
																			solvencyChartView
																					.setSelectBarItem(indexSelectLine);
																			fourSeasonAdapter
																					.setSeasonIndex(seasonTimeIndex);
																			/**
																			 * 創造原始圖
																			 */
																			solvencyChartView
																					.setSelectLineIndex(indexSelectLine);
																			// Re-setting the adapter makes the ListView drop its
																			// recycled rows and rebind every row from
																			// fourSeasonAdapter.
																			listView.setAdapter(fourSeasonAdapter);
																			
																			// The row content comes from the cache chosen by
																			// changeSubjectPercent, not from the message object.
																			// getContent hands the adapter a shallow copy of the
																			// list, so the adapter's list can change without
																			// changing the cache's list, although both share the
																			// item objects.
																			if (changeSubjectPercent == 0
																					&& mNativeProfitLossAbs != null) {
																				// 顯示百分比&&絕對值
																				ArrayList<NativeProfitLossItem> Abs = getContent(mNativeProfitLossAbs);
																				fourSeasonAdapter
																						.setAutoContent(Abs);
																			} else if (changeSubjectPercent == 1
																					&& mNativeProfitLossPercent != null) {
																				ArrayList<NativeProfitLossItem> Percent = getContent(mNativeProfitLossPercent);
																				fourSeasonAdapter
																						.setAutoContent(Percent);
																			}
																			
																			fourSeasonAdapter
																					.notifyDataSetChanged();
																			// In list mode the chart area is hidden and Adapter
																			// is given the same reply, so the ListView still
																			// rebinds from fourSeasonAdapter.
																			if (isShowChart) {
																				mTrendLayout
																						.setVisibility(View.GONE);
																				adapter.setContent(value);
																			}
																			
																		} else {
																			// A null object (a failed reply, a timeout, or a
																			// popup pick with an empty cache) makes
																			// contentLayout visible and hides noDataText,
																			// leaving the chart and list with their previous
																			// data.
																			contentLayout
																					.setVisibility(View.VISIBLE);
																			noDataText
																					.setVisibility(View.GONE);
																		}
																		break;
																	// Sent after the chart/list switch is toggled: it
																	// only flips the trend area's visibility and
																	// refreshes Adapter, with no new query.
																	case HANDLER_UPDATE_YEAR:
																		if (isShowChart) {
																			mTrendLayout
																					.setVisibility(View.GONE);
																			
																		} else {
																			mTrendLayout
																					.setVisibility(View.VISIBLE);
																		}
																		adapter.notifyDataSetChanged();
																		
																		break;
																	
																	// Sent when a chart bar is tapped.
																	// notifyDataSetInvalidated forces a full rebind so
																	// the highlight moves, setSelection scrolls the list
																	// to the chosen row, and the chart is redrawn with
																	// the same bar.
																	case HANDLER_REFRESH_LISTVIEW:
																		fourSeasonAdapter
																				.setSelectIndex(indexSelectLine);
																		fourSeasonAdapter
																				.notifyDataSetInvalidated();
																		listView.setSelection(indexSelectLine);
																		solvencyChartView
																				.setSelectBarItem(indexSelectLine);
																		solvencyChartView
																				.invalidate();
																		break;
																	default:
																		// Any other code is reported as unhandled, so the
																		// Handler may pass it on to its own handleMessage.
																		return false;
																	}
																	return true;
																}
															});
	
	/**
	 * Sends the request for the current idCode on the RDX path; the reply arrives in RDXCallback.
	 */
	private void sendRDXTel() {
		String content = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewFinRatio2", idCode);
		
		// A negative result means the request was not sent, so no callback will follow. The toast
		// reports the error and the progress dialog is closed here, because RDXCallback will not
		// run to close it.
		int result = PublishTelegram.getInstance().publishD2QTelegram(content, RDXCallback);
		
		if (result < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(result));
			functionCallback.dismissProgressDialog();
		}
	}
	
	/**
	 * Sends the same request type through send("S", …); the reply arrives in queryTW. Unlike
	 * sendRDXTel, a failed send only shows the toast.
	 */
	private void sendTel() {
		String content = FunctionTelegram.getInstance().getSpStockAfter("SpNewFinRatio2", idCode);
		
		int result = PublishTelegram.getInstance().send("S", content, queryTW);
		if (result < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(result));
		}
	}
	
	private ICallback	RDXCallback	= new ICallback() {
										
										@Override
										public void callback(TelegramData telegramData) {
											// The dialog is closed before the result is checked,
											// so it goes away on both the good and the bad branch.
											functionCallback.dismissProgressDialog();
											// The result code parsed from the JSON must be "000"
											// to count as a good reply.
											if (telegramData.gatewayCode == 0
													&& telegramData.peterCode == 0
													&& "000".equals(ParserTelegram.parseResult(telegramData.json)))// 區分是否為正確電文
											{
												Message msg;
												if (DEBUG) {
													Log.d(TAG, "telegramData.content=" + telegramData.json);
												}
												
												// The same JSON is parsed three times: once for the
												// message object and once for each cache.
												NativeProfitLoss npl = ParserTelegram
														.parserSpNewFinRatio2(telegramData.json);
												mNativeProfitLossAbs = ParserTelegram
														.parserSpNewFinRatio2(telegramData.json);
												mNativeProfitLossPercent = ParserTelegram
														.parserSpNewFinRatio2(telegramData.json);
												msg = handler.obtainMessage();
												msg.what = HANDLER_UPDATE_LAYOUT;
												msg.obj = npl;
												handler.sendMessage(msg);
												
											} else {
												// On a bad reply the caches keep whatever they held
												// before, and the null message shows contentLayout
												// and hides noDataText.
												ToastUtility
														.showMessage(activity, telegramData.message);
												
												Message msg;
												
												msg = handler.obtainMessage();
												msg.what = HANDLER_UPDATE_LAYOUT;
												
												handler.sendMessage(msg);
											}
										}
										
										@Override
										public void callbackTimeout() {
											// On a timeout the message text comes from the message
											// properties, and the same null update is posted so
											// the layout leaves its waiting state.
											ToastUtility
													.showMessage(
															activity,
															messageProperties.getProperty(
																	"WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
											
											Message msg;
											msg = handler.obtainMessage();
											msg.what = HANDLER_UPDATE_LAYOUT;
											handler.sendMessage(msg);
											
										}
									};
	
	/**
	 * The non-RDX reply handler. It reads the reply from the raw content through
	 * STKItemUtility.readString instead of from telegramData.json, and checks for the same "000"
	 * result code.
	 */
	private ICallback	queryTW	= new ICallback() {
									
									@Override
									public void callback(TelegramData telegramData) {
										String category = ParserTelegram
												.parseResult(STKItemUtility.readString(telegramData.content));
										
										if (telegramData.gatewayCode == 0
												&& telegramData.peterCode == 0
												&& category.equals("000")) {
											Message msg;
											if (DEBUG) {
												Log.d(TAG, "telegramData.content=" + telegramData.json);
											}
											// As in RDXCallback, the text is parsed three times so
											// the message object and the two caches are filled
											// separately.
											NativeProfitLoss npl = ParserTelegram
													.parserSpNewFinRatio2(STKItemUtility
															.readString(telegramData.content));
											mNativeProfitLossAbs = ParserTelegram
													.parserSpNewFinRatio2(STKItemUtility
															.readString(telegramData.content));
											mNativeProfitLossPercent = ParserTelegram
													.parserSpNewFinRatio2(STKItemUtility
															.readString(telegramData.content));
											msg = handler.obtainMessage();
											msg.what = HANDLER_UPDATE_LAYOUT;
											
											msg.obj = npl;
											handler.sendMessage(msg);
											
										} else {
											// A bad reply clears both caches, so the column-tab
											// taps return early until a good reply arrives, and
											// the next picker choice sends a new query.
											mNativeProfitLossAbs = null;
											mNativeProfitLossPercent = null;
											ToastUtility
													.showMessage(activity, telegramData.message);
											
											Message msg;
											msg = handler.obtainMessage();
											msg.what = HANDLER_UPDATE_LAYOUT;
											handler.sendMessage(msg);
										}
										
									}
									
									@Override
									public void callbackTimeout() {
										// A timeout leaves the caches untouched and posts a null
										// update, as RDXCallback does.
										ToastUtility
												.showMessage(
														activity,
														messageProperties.getProperty(
																"WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
										
										Message msg;
										msg = handler.obtainMessage();
										msg.what = HANDLER_UPDATE_LAYOUT;
										handler.sendMessage(msg);
									}
								};
								
	/**
	 * Attached to every column-picker popup. When it closes, the arrow and all three tab headers
	 * go back to the unselected look, whichever tab opened it.
	 */
	PopupWindow.OnDismissListener	dismissListener			= new PopupWindow.OnDismissListener() {
																	
																	@Override
																	public void onDismiss() {
																		arrowIcont
																				.setBackgroundResource(R.drawable.b_btn_more_small_n);
																		itemQ1.setBackgroundColor(ITEM_TAB_COLOR);
																		itemQ2.setBackgroundColor(ITEM_TAB_COLOR);
																		itemQ3Layout
																				.setBackgroundColor(ITEM_TAB_COLOR);
																		itemQ3.setBackgroundColor(ITEM_TAB_COLOR);
																		itemQ1.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
																		itemQ2.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
																		itemQ3.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
																	}
																};
																
	/**
	 * Receives the picker's result as an array whose first three entries become the column
	 * indexes. They are saved at once so the choice survives a restart.
	 */
	PickerViewFunctionListInterface	pickerListener			= new PickerViewFunctionListInterface() {
																	
																	@Override
																	public void selectTabItem(
																			int[] inSelectItem) {
																		item1Index = inSelectItem[0];
																		item2Index = inSelectItem[1];
																		item3Index = inSelectItem[2];
																		putIntPref(
																				TAG + "item1Index",
																				item1Index);
																		putIntPref(
																				TAG + "item2Index",
																				item2Index);
																		putIntPref(
																				TAG + "item3Index",
																				item3Index);
																		arrowIcont
																				.setBackgroundResource(R.drawable.b_btn_more_small_n);
																		itemQ1.setBackgroundColor(ITEM_TAB_COLOR);
																		itemQ2.setBackgroundColor(ITEM_TAB_COLOR);
																		itemQ3Layout
																				.setBackgroundColor(ITEM_TAB_COLOR);
																		itemQ3.setBackgroundColor(ITEM_TAB_COLOR);
																		itemQ1.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
																		itemQ2.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
																		itemQ3.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
																		// With a cached reply for the current mode, the
																		// columns are rebuilt from memory. With none (a new
																		// stock or a failed reply), a fresh query is sent on
																		// the same path refreshData would use.
																		Message msg = handler
																				.obtainMessage();
																		if (changeSubjectPercent == 0
																				&& mNativeProfitLossAbs != null) {
																			msg.obj = mNativeProfitLossAbs;
																			msg.what = HANDLER_UPDATE_LAYOUT;
																			handler.sendMessage(msg);
																		} else if (changeSubjectPercent == 1
																				&& mNativeProfitLossPercent != null) {
																			msg.obj = mNativeProfitLossPercent;
																			msg.what = HANDLER_UPDATE_LAYOUT;
																			handler.sendMessage(msg);
																		} else {
																			if (CommonInfo
																					.isRDX()) {
																				sendRDXTel();
																			} else {
																				sendTel();
																			}
																		}
																	}
																};
	
	/**
	 * Clamps the stored column indexes to the size of a data list and saves any changed value. For
	 * example, with size 2 and item3Index 2, item3Index becomes min(2, 1) = 1; with size 1, all
	 * three become 0. An empty list returns false and leaves the indexes unchanged.
	 */
	private boolean checkIndex(ArrayList<NativeProfitLossItem> _data) {
		if (_data.size() == 0) {
			return false;
		}
		
		if (_data.size() <= item1Index) {
			item1Index = Math.min(0, _data.size() - 1);
			putIntPref(TAG + "item1Index", item1Index);
		}
		
		if (_data.size() <= item2Index) {
			item2Index = Math.min(1, _data.size() - 1);
			putIntPref(TAG + "item2Index", item2Index);
		}
		
		if (_data.size() <= item3Index) {
			item3Index = Math.min(2, _data.size() - 1);
			putIntPref(TAG + "item3Index", item3Index);
		}
		
		return true;
	}
	
	/**
	 * Picks one of four lists by upTabIndex and the function item and returns an ArrayList.clone()
	 * of it. This is a shallow copy: callers may add to or remove from it, but the item objects
	 * are the ones held by value.
	 */
	public ArrayList<NativeProfitLossItem> getContent(NativeProfitLoss value) {
		if (upTabIndex && selectFunctionItemIndex == 0) {
			return (ArrayList<NativeProfitLossItem>) value.pic_unit_q.clone();
		} else if (upTabIndex && selectFunctionItemIndex == 1) {
			return (ArrayList<NativeProfitLossItem>) value.pic_total.clone();
		} else if (!upTabIndex && selectFunctionItemIndex == 0) {
			return (ArrayList<NativeProfitLossItem>) value.list_unit_q.clone();
		} else {
			return (ArrayList<NativeProfitLossItem>) value.list_total.clone();
		}
	}
	
	/**
	 * Restores state before any view exists: the stock id, the chart/list mode, the function item,
	 * the season time and the three column indexes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On first creation the id comes from the fragment arguments, defaulting to ""; after
		// recreation it comes from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			idCode = getArguments().getString("stkID", "");
		} else {
			idCode = savedInstanceState.getString("stkID");
		}
		
		isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
		selectFunctionItemIndex = getIntPrefLimited(TAG + "selectFunctionItemIndex",
				selectFunctionItemIndexDefault, selectFunctionItemIndexLimit);
		// This key has no TAG prefix, so every screen that uses "commonFourSeasonTimeIndex" shares
		// the same season choice.
		seasonTimeIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
		
		item1Index = getIntPref(TAG + "item1Index", 0);
		item2Index = getIntPref(TAG + "item2Index", 1);
		item3Index = getIntPref(TAG + "item3Index", 2);
	}
	
	/**
	 * Inflates the layout and sizes every control from the screen width through UICalculator, then
	 * wires the popups and listeners. It uses the indexes restored in onCreate.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		txtWidth = (int) UICalculator.getWidth(activity) / 5;
		// Comma-separated lists from the config properties. If a property is missing, the ""
		// default splits into a one-element array holding an empty string. subjectList supplies
		// Adapter's row labels.
		subjectItem = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
		subjectList = configProperties.getProperty("STOCK_SOLVENCY_ABILITY", "").split(",");
		layout_2 = inflater.inflate(R.layout.native_solvency_list_layout, container, false);
		layout_2.setBackgroundColor(0xff111416);
		
		// Width of one header slot: the screen width minus the square switch button and 10 px,
		// divided by three. For example, a 1080 px screen with a 90 px button gives (1080 - 90 -
		// 10) / 3 = 326.
		int item_width = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 30) - 10) / 3;
		
		LinearLayout tab_layout = (LinearLayout) layout_2.findViewById(R.id.tab_layout);
		tab_layout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		
		mFunctionItemSpinner = (TextView) layout_2.findViewById(R.id.spinner_item_text);
		mFunctionItemSpinner.getLayoutParams().width = item_width;
		mFunctionItemSpinner.setBackgroundColor(0xff2c3235);
		mFunctionItemSpinner.setTextColor(ITEM_TEXT_SELECT_COLOR);
		mFunctionItemSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
		
		// Opening the function popup turns the spinner's arrow up and its text blue; the popup's
		// dismiss listener below puts both back.
		mFunctionItemSpinner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mfunctionlistpopupwindow.show();
				mFunctionItemSpinner.setCompoundDrawables(null, null, itemDrawUP, null);
				mFunctionItemSpinner.setTextColor(0xff0c8bcf);
			}
		});
		
		// setCompoundDrawables draws a drawable at its own bounds, so both arrows get explicit
		// bounds here before they are used.
		itemDrawDown = getResources().getDrawable(R.drawable.stockinfo_btn_open);
		itemDrawDown.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15),
				(int) UICalculator.getRatioWidth(activity, 12));
		
		itemDrawUP = getResources().getDrawable(R.drawable.stockinfo_btn_close);
		itemDrawUP.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15),
				(int) UICalculator.getRatioWidth(activity, 12));
		
		mfunctionlistpopupwindow = new ListPopupWindow(activity);
		mfunctionlistpopupwindow.setWidth((int) UICalculator.getWidth(activity) * 1 / 2);
		mfunctionlistpopupwindow.setModal(true);
		mfunctionlistpopupwindow.setAnchorView(mFunctionItemSpinner);
		mfunctionlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
		// The spinner text is looked up by selectFunctionItemIndex, so this list's order must
		// match the index stored in preferences.
		functionItem = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
		mFunctionItemSpinner.setText(functionItem[selectFunctionItemIndex]);
		mFunctionItemSpinner.setCompoundDrawables(null, null, itemDrawDown, null);
		mfunctionlistpopupwindow.setAdapter(new popupAdapter(functionItem, true));
		mfunctionlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mFunctionItemSpinner.setCompoundDrawables(null, null, itemDrawDown, null);
				mFunctionItemSpinner.setTextColor(ITEM_TEXT_SELECT_COLOR);
			}
		});
		
		mQuarterItem = (LinearLayout) layout_2.findViewById(R.id.quarter_item);
		
		// the_income is used as a plain label spanning two header slots with no background, and
		// the_year is hidden.
		the_income = (DratetoButton) layout_2.findViewById(R.id.the_income);
		DratetoButton the_year = (DratetoButton) layout_2.findViewById(R.id.the_year);
		the_year.setVisibility(View.GONE);
		the_income.setText("走勢圖");
		
		the_income.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
		the_income.getLayoutParams().width = item_width * 2;
		
		the_income.setTextColor(ITEM_TEXT_SELECT_COLOR);
		the_income.setBackgroundResource(0);
		
		Button the_all = (DratetoButton) layout_2.findViewById(R.id.the_all);
		the_all.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
		the_all.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		the_all.setText(getMessageProperties(activity).getProperty("BTN_ALL"));
		the_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
		the_all.setTextColor(0xffa3aeb2);
		// Opens the full stock-info popup for the current idCode under the given page key.
		the_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop = DratetoPopwindow.getStockinfo_popup(activity, idCode, "Stockinfo_financial_solvency");
			}
		});
		
		layoutClosePictureIcon = (RelativeLayout) layout_2.findViewById(R.id.icon_background);
		layoutClosePictureIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
		layoutClosePictureIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		layoutClosePictureIcon.setBackgroundColor(0xff2c3235);
		icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
		icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
		icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 12);
		
		// The icon shows the mode a tap will switch to: the list icon while isShowChart is true,
		// the chart icon otherwise.
		if (isShowChart) {
			icon.setImageResource(R.drawable.b_btn_swlist_small_n);
		} else {
			icon.setImageResource(R.drawable.b_btn_swchart_small_n);
		}
		
		layoutClosePictureIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new mode is saved before the UI changes. runOnUiThread runs the block at
				// once when called from the UI thread, and HANDLER_UPDATE_YEAR then applies the
				// visibility.
				isShowChart = !isShowChart;
				putBooleanPref(TAG + "isShowChart", isShowChart);
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isShowChart) {
							icon.setImageResource(R.drawable.b_btn_swlist_small_n);
						} else {
							icon.setImageResource(R.drawable.b_btn_swchart_small_n);
						}
						handler.sendEmptyMessage(HANDLER_UPDATE_YEAR);
					}
				});
			}
		});
		// arrowIcont is declared further down the class and is shared by the three column tabs and
		// the picker listeners.
		listItemTitle = (LinearLayout) layout_2.findViewById(R.id.list_item);
		arrowIcont = layout_2.findViewById(R.id.icon_arrow);
		arrowIcont.setBackgroundResource(R.drawable.b_btn_more_small_n);
		arrowIcont.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18) / 2;
		arrowIcont.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 18) / 2;
		
		list_item:
		{
			// Sets up the three column-tab headers. Each starts with "--" and opens a picker for
			// its own column.
			listItemTitle = (LinearLayout) layout_2.findViewById(R.id.list_item);
			listItemTitle.setBackgroundColor(0xff090a0b);
			textAbsPercent = (TextView) layout_2.findViewById(R.id.item_subject);
			textAbsPercent.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
			textAbsPercent.setTextColor(ITEM_COLOR);
			itemQ1 = (TextView) layout_2.findViewById(R.id.item_q1);
			itemQ1.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
			itemQ1.setText("--");
			itemQ1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			itemQ1.setTextColor(ITEM_COLOR);
			
			itemQ2 = (TextView) layout_2.findViewById(R.id.item_q2);
			itemQ2.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
			itemQ2.setText("--");
			itemQ2.setTextColor(ITEM_COLOR);
			itemQ2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			
			itemQ3Layout = (LinearLayout) layout_2.findViewById(R.id.item_q_list_layout);
			itemQ3 = (TextView) layout_2.findViewById(R.id.item_q_list);
			itemQ3.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
			itemQ3.setText("--");
			itemQ3.setTextColor(ITEM_COLOR);
			itemQ3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			// The third tab opens the picker with column 2. The picker gets the pic_unit_q list
			// only when upTabIndex is true and function item 0 is chosen; otherwise it gets
			// pic_total.
			itemQ3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View inView) {
					if ((changeSubjectPercent == 0 ? mNativeProfitLossAbs : mNativeProfitLossPercent) == null) {
						return;
					}
					// The current three indexes are passed so the picker can show the present
					// choice; its result comes back through pickerListener.
					int[] selectItem = new int[] { item1Index, item2Index, item3Index, };
					if (changeSubjectPercent == 0) {
						if (upTabIndex && selectFunctionItemIndex == 0) {
							// This reads the cached object directly; a tap before a successful
							// load returns above. The caches are null before any reply, after
							// setSTKItem and after a failed queryTW.
							pop = DratetoPopwindow.getCommonPickerView(activity, functionCallback, arguments,
									mNativeProfitLossAbs.pic_unit_q, selectItem, 2, pickerListener);
						} else {
							pop = DratetoPopwindow.getCommonPickerView(activity, functionCallback, arguments,
									mNativeProfitLossAbs.pic_total, selectItem, 2, pickerListener);
						}
					} else {
						if (upTabIndex && selectFunctionItemIndex == 0) {
							pop = DratetoPopwindow.getCommonPickerView(activity, functionCallback, arguments,
									mNativeProfitLossPercent.pic_unit_q, selectItem, 2, pickerListener);
						} else {
							pop = DratetoPopwindow.getCommonPickerView(activity, functionCallback, arguments,
									mNativeProfitLossPercent.pic_total, selectItem, 2, pickerListener);
						}
					}
					
					// A popup was shown, so this tab is highlighted until dismissListener resets
					// it.
					if (pop != null) {
						pop.setOnDismissListener(dismissListener);
						itemQ3Layout.setBackgroundColor(0xff0c8bcf);
						itemQ3.setBackgroundColor(0xff0c8bcf);
						itemQ3.setTextColor(ITEM_TEXT_SELECT_COLOR);
						arrowIcont.setBackgroundResource(R.drawable.b_btn_more_small_p);
					}
				}
			});
			
			// Same as the third tab, but the picker edits column 0.
			itemQ1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if ((changeSubjectPercent == 0 ? mNativeProfitLossAbs : mNativeProfitLossPercent) == null) {
						return;
					}
					int[] selectItem = new int[] { item1Index, item2Index, item3Index, };
					if (changeSubjectPercent == 0) {
						if (upTabIndex && selectFunctionItemIndex == 0) {
							pop = DratetoPopwindow.getCommonPickerView(activity, functionCallback, arguments,
									mNativeProfitLossAbs.pic_unit_q, selectItem, 0, pickerListener);
						} else {
							pop = DratetoPopwindow.getCommonPickerView(activity, functionCallback, arguments,
									mNativeProfitLossAbs.pic_total, selectItem, 0, pickerListener);
						}
					} else {
						if (upTabIndex && selectFunctionItemIndex == 0) {
							pop = DratetoPopwindow.getCommonPickerView(activity, functionCallback, arguments,
									mNativeProfitLossPercent.pic_unit_q, selectItem, 0, pickerListener);
						} else {
							pop = DratetoPopwindow.getCommonPickerView(activity, functionCallback, arguments,
									mNativeProfitLossPercent.pic_total, selectItem, 0, pickerListener);
						}
					}
					
					if (pop != null) {
						pop.setOnDismissListener(dismissListener);
						itemQ1.setBackgroundColor(0xff0c8bcf);
						itemQ1.setTextColor(ITEM_TEXT_SELECT_COLOR);
						arrowIcont.setBackgroundResource(R.drawable.b_btn_more_small_p);
					}
					
				}
			});
			
			// Same again, for column 1.
			itemQ2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if ((changeSubjectPercent == 0 ? mNativeProfitLossAbs : mNativeProfitLossPercent) == null) {
						return;
					}
					int[] selectItem = new int[] { item1Index, item2Index, item3Index, };
					if (changeSubjectPercent == 0) {
						if (upTabIndex && selectFunctionItemIndex == 0) {
							pop = DratetoPopwindow.getCommonPickerView(activity, functionCallback, arguments,
									mNativeProfitLossAbs.pic_unit_q, selectItem, 1, pickerListener);
						} else {
							pop = DratetoPopwindow.getCommonPickerView(activity, functionCallback, arguments,
									mNativeProfitLossAbs.pic_total, selectItem, 1, pickerListener);
						}
					} else {
						if (upTabIndex && selectFunctionItemIndex == 0) {
							pop = DratetoPopwindow.getCommonPickerView(activity, functionCallback, arguments,
									mNativeProfitLossPercent.pic_unit_q, selectItem, 1, pickerListener);
						} else {
							pop = DratetoPopwindow.getCommonPickerView(activity, functionCallback, arguments,
									mNativeProfitLossPercent.pic_total, selectItem, 1, pickerListener);
						}
					}
					
					if (pop != null) {
						pop.setOnDismissListener(dismissListener);
						itemQ2.setBackgroundColor(0xff0c8bcf);
						itemQ2.setTextColor(ITEM_TEXT_SELECT_COLOR);
						arrowIcont.setBackgroundResource(R.drawable.b_btn_more_small_p);
					}
					
				}
			});
			// All three tabs start in the unselected colour.
			itemQ1.setBackgroundColor(ITEM_TAB_COLOR);
			itemQ2.setBackgroundColor(ITEM_TAB_COLOR);
			itemQ3Layout.setBackgroundColor(ITEM_TAB_COLOR);
			itemQ3.setBackgroundColor(ITEM_TAB_COLOR);
		}
		
		fourSeasonTitleFullLayout = (LinearLayout) layout_2.findViewById(R.id.four_season_title_layout);
		fourSeasonTitleFullLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		
		four_season_title_layout:
		{
			
			fourSeasonTimeLayout = (RelativeLayout) layout_2.findViewById(R.id.season_title_layout);
			
			fourSeasonTimeTitle = (TextView) layout_2.findViewById(R.id.season_title);
			forSeasonTimeArrowIcon = layout_2.findViewById(R.id.four_season_time_arrow_icon);
			forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
			forSeasonTimeArrowIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 8);
			forSeasonTimeArrowIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 8);
			
			// Opens the season-time popup and turns its arrow to the pressed image; the popup's
			// dismiss listener restores it.
			fourSeasonTimeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fourSeasonTimePopupwindow.show();
					forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
				}
			});
			
			// The three content titles use the same colours as itemColor, so each title matches
			// its series in the chart.
			fourSeasonContentTitleLayout = (LinearLayout) layout_2.findViewById(R.id.season_content_title_layout);
			fourSeasonTitle1 = (TextView) layout_2.findViewById(R.id.season_content_title1);
			
			UICalculator.setAutoText(fourSeasonTitle1, "流動比率", fourSeasonTitle1.getWidth(),
					UICalculator.getRatioWidth(activity, 12), 0xff0c8bcf);
			
			fourSeasonTitle2 = (TextView) layout_2.findViewById(R.id.season_content_title2);
			UICalculator.setAutoText(fourSeasonTitle2, "速動比率", fourSeasonTitle2.getWidth(),
					UICalculator.getRatioWidth(activity, 12), 0xffe64d3e);
			fourSeasonTitle3 = (TextView) layout_2.findViewById(R.id.season_content_title3);
			UICalculator.setAutoText(fourSeasonTitle3, "負債比率", fourSeasonTitle3.getWidth(),
					UICalculator.getRatioWidth(activity, 12), 0xffffaf00);
			
			// At start the season header is shown and the column-tab header is hidden; the handler
			// sets them the same way again on each update.
			fourSeasonTitleFullLayout.setVisibility(View.VISIBLE);
			listItemTitle.setVisibility(View.GONE);
			seasonTime = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
			// The season popup is a quarter of the screen wide and anchored to its title. Its
			// adapter highlights the entry at seasonTimeIndex.
			fourSeasonTimePopupwindow = new ListPopupWindow(activity);
			fourSeasonTimePopupwindow.setWidth((int) UICalculator.getWidth(activity) * 1 / 4);
			fourSeasonTimePopupwindow.setModal(true);
			fourSeasonTimePopupwindow.setAnchorView(fourSeasonTimeTitle);
			fourSeasonTimePopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
			fourSeasonTimePopupwindow.setAdapter(new FourSeasonTimePopAdapter(seasonTime, false));
			fourSeasonTimePopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
				}
			});
		}
		
		four_season_trend_layout:
		{
			// The chart area is a third of the screen height minus twice the 14-unit ratio width.
			// For example, with a 1920 px screen and a 42 px ratio value, 640 - 84 = 556 px.
			mTrendLayout = (LinearLayout) layout_2.findViewById(R.id.trend_layout);
			mTrendLayout.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 3
					- (int) UICalculator.getRatioWidth(activity, 14) * 2;
			solvencyChartView = new NativeAfterSolvencyChartView(activity);
			solvencyChartView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (DEBUG) {
						Log.d(TAG, "layout onTouch");
					}
					// checkSelectBarItem returns -1 when the touch misses every bar. Only a hit
					// changes the selection and posts the list sync.
					int checkIndex = solvencyChartView.checkSelectBarItem(event);
					if (checkIndex != -1) {
						indexSelectLine = checkIndex;
						Message msg;
						msg = handler.obtainMessage();
						msg.what = HANDLER_REFRESH_LISTVIEW;
						handler.sendMessage(msg);
					}
					
					// The event is always passed on to the chart's own touch handling, whether or
					// not a bar was hit.
					return solvencyChartView.onTouchEvent(event);
				}
			});
			mTrendLayout.addView(solvencyChartView);
			if (isShowChart) {
				mTrendLayout.setVisibility(View.GONE);
			} else {
				mTrendLayout.setVisibility(View.VISIBLE);
			}
		}
		basedata_listview:
		{
			// Two adapters are built, but the ListView is bound to fourSeasonAdapter here and in
			// the handler; Adapter only receives content in chart-hidden mode.
			listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
			adapter = new Adapter();
			fourSeasonAdapter = new FourSeasonAdapter(activity, solvencyChartView);
			// A tap on a FourSeasonAdapter row selects the matching bar and stores the index, so
			// later rebuilds keep the highlight.
			fourSeasonAdapter.setmOnItemClickInterface(new FourSeasonAdapter.OnItemClickInterface() {
				
				@Override
				public void onItemClick(int inIndex) {
					solvencyChartView.setSelectBarItem(inIndex);
					solvencyChartView.invalidate();
					
					indexSelectLine = inIndex;
					fourSeasonAdapter.notifyDataSetChanged();
					
				}
			});
			contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
			noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
			noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
			noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
			listView.setAdapter(fourSeasonAdapter);
		}
		return layout_2;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending messages are dropped so no queued update touches the views after they are
		// destroyed, and open popups are closed along with them.
		handler.removeCallbacksAndMessages(null);
		if (mfunctionlistpopupwindow != null) {
			mfunctionlistpopupwindow.dismiss();
		}
		if (fourSeasonTimePopupwindow != null) {
			fourSeasonTimePopupwindow.dismiss();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the stock id that onCreate reads back when the fragment is recreated.
		outState.putString("stkID", idCode);
	}
	
	/**
	 * The shared arrow view for the column tabs, set in onCreateView.
	 */
	private View		arrowIcont;
	
	/**
	 * Each refresh returns to the absolute mode and re-reads the shared season index, which
	 * another screen may have changed, before sending the query.
	 */
	@Override
	public void refreshData() {
		super.refreshData();
		changeSubjectPercent = 0;
		seasonTimeIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
		// rdx
		if (CommonInfo.isRDX()) {
			// The request is the same in both branches; only the transport and the reply handler
			// differ.
			sendRDXTel();
		} else {
			sendTel();
		}
		
	}
	
	@Override
	public void setSTKItem(STKItem item) {
		super.setSTKItem(item);
		if (DEBUG)
			Log.d(TAG, "setSTKItem");
		// A null stock code becomes "", so the requests never get a null id.
		String ID = item.code;
		if (ID != null) {
			idCode = ID;
		} else {
			idCode = "";
		}
		
		// 改股票代號時重新查詢
		mNativeProfitLossAbs = null;
		// Clearing both caches makes the next picker choice send a new query instead of showing
		// the previous stock's data.
		mNativeProfitLossPercent = null;
	}
	
	/**
	 * Holds the four text views of one recycled Adapter row, so getView does not look them up
	 * again.
	 */
	private class ViewHolder {
		TextView	subjectView, q1View, q2View, q3View;
	}
	
	/**
	 * A row list with one row per value in the item1Index entry and three value columns taken from
	 * the entries at item1Index, item2Index and item3Index. Its content is set by setContent.
	 */
	private class Adapter extends BaseAdapter {
		private int							colume_width;
		private int							text_size;
		private String						percent;
		private ArrayList<NativeProfitLossItem>	value_item;
		private NativeProfitLoss					value;
		private final int					textColor	= 0xffe1e1e1;
		private final int					BGColor		= 0xff111416;
		private final int					SelColor	= 0xff283337;
		
		private Adapter() {
			super();
		}
		
		@Override
		public int getCount() {
			// With no content, or with a null entry at item1Index, the list is empty. Otherwise
			// the row count is the length of that entry's data array; for example, 3 values give 3
			// rows.
			if (value_item == null || value_item.size() == 0 || value_item.get(item1Index) == null) {
				return 0;
			}
			return value_item.get(item1Index).data.length;
		}
		
		@Override
		public Object getItem(int position) {
			return value_item.get(item1Index).data[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated once, set to the 32-unit ratio height and tagged with their
			// holder; recycled rows reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.native_profit_ability_item, parent, false);
				viewHolder.subjectView = (TextView) convertView.findViewById(R.id.item_subject);
				viewHolder.q1View = (TextView) convertView.findViewById(R.id.item_q1);
				viewHolder.q2View = (TextView) convertView.findViewById(R.id.item_q2);
				viewHolder.q3View = (TextView) convertView.findViewById(R.id.item_q3);
				convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Only the row equal to indexSelectLine gets the selection colour. Every other row is
			// reset, because recycled views may still carry an old highlight.
			if (indexSelectLine != -1 && (position == indexSelectLine)) {
				convertView.setBackgroundColor(SelColor);
			} else {
				convertView.setBackgroundColor(BGColor);
			}
			
			// Row n is labelled with subjectList[n] after a circle symbol, in the colour of series
			// n.
			String symbol = activity.getResources().getString(R.string.Circle) + " ";
			viewHolder.subjectView.setText(symbol + subjectList[position]);
			viewHolder.subjectView.setTextColor(itemColor[position]);
			viewHolder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			if (value_item == null || value_item.get(item1Index) == null) {
				viewHolder.q1View.setText("--");
			} else {
				// Each cell is the value at this row in the column's entry, followed by "" or "%"
				// as set by setContent.
				viewHolder.q1View.setText(value_item.get(item1Index).data[position] + percent);
			}
			viewHolder.q1View.setTextColor(textColor);
			viewHolder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			
			if (value_item == null || value_item.get(item2Index) == null) {
				viewHolder.q2View.setText("--");
			} else {
				viewHolder.q2View.setText(value_item.get(item2Index).data[position] + percent);
			}
			viewHolder.q2View.setTextColor(textColor);
			viewHolder.q2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			
			if (value_item == null || value_item.get(item3Index) == null) {
				viewHolder.q3View.setText("--");
			} else {
				viewHolder.q3View.setText(value_item.get(item3Index).data[position] + percent);
			}
			viewHolder.q3View.setTextColor(textColor);
			viewHolder.q3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			viewHolder.subjectView.invalidate();
			viewHolder.q1View.invalidate();
			viewHolder.q2View.invalidate();
			viewHolder.q3View.invalidate();
			// A row tap selects the matching chart line, redraws the chart and rebinds the list so
			// the highlight moves to this row.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					
					solvencyChartView.setSelectLineIndex(position);
					solvencyChartView.invalidate();
					
					indexSelectLine = position;
					v.setBackgroundColor(SelColor);
					adapter.notifyDataSetChanged();
					
				}
			});
			return convertView;
		}
		
		/**
		 * Stores the reply, sets the text size, and copies the series chosen by the same rule the
		 * handler uses for the chart, so rows and bars come from the same list.
		 */
		public void setContent(NativeProfitLoss _value) {
			value = _value;
			text_size = (int) UICalculator.getRatioWidth(activity, 14);
			colume_width = (int) (UICalculator.getWidth(activity) / 4f);
			if (upTabIndex && selectFunctionItemIndex == 0) {
				value_item = (ArrayList<NativeProfitLossItem>) value.pic_unit_q.clone();
			} else {
				value_item = (ArrayList<NativeProfitLossItem>) value.pic_total.clone();
			}
			
			// The unit suffix follows the mode that is current when the content is set.
			if (changeSubjectPercent == 0) {
				percent = "";
			} else {
				percent = "%";
			}
			
		}
	}
	
	/**
	 * Lists the function items for the spinner popup and marks the chosen one. selectedIndex is
	 * copied from selectFunctionItemIndex when the adapter is built and is then kept up to date by
	 * its own clicks.
	 */
	private class popupAdapter extends BaseAdapter {
		
		String[]	items;
		String		prefix	= "";
		int			selectedIndex;
		
		public popupAdapter(String[] _items, boolean _markCanBuy) {
			super();
			items = _items;
			selectedIndex = selectFunctionItemIndex;

		}
		
		@Override
		public int getCount() {
			return items.length;
		}
		
		@Override
		public Object getItem(int position) {
			return items[position];
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
			}
			TextView textview = (TextView) view.findViewById(R.id.textview_item);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			textview.setText(prefix + items[position]);
			
			// The chosen item is drawn in the highlight colour and the others in the plain popup
			// colour.
			if (position == selectedIndex) {
				textview.setBackgroundColor(0xff0c8bce);
			} else {
				textview.setBackgroundColor(0xff2d3236);
			}
			
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Picking the current item only closes the popup.
					if (selectedIndex != position) {
						// A new choice updates the local mark, the fragment field and the
						// preference, so the choice survives a restart.
						selectedIndex = position;
					} else {
						mfunctionlistpopupwindow.dismiss();
						return;
					}
					
					selectFunctionItemIndex = position;
					putIntPref(TAG + "selectFunctionItemIndex", selectFunctionItemIndex);

					// The update reuses the cached object for the current mode. If the cache is
					// null, the handler takes its null branch and the chart keeps its old series.
					Message msg = handler.obtainMessage();
					if (changeSubjectPercent == 0) {
						msg.obj = mNativeProfitLossAbs;
					} else {
						msg.obj = mNativeProfitLossPercent;
					}
					
					// Changing the function item clears the chosen bar and line, because indexes
					// into the old series do not carry over to the new one.
					select_year_index = 0;
					indexSelectLine = -1;
					solvencyChartView.setSelectLineIndex(indexSelectLine);
					mFunctionItemSpinner.setText(functionItem[selectedIndex]);
					msg.what = HANDLER_UPDATE_LAYOUT;
					handler.sendMessage(msg);
					
					mfunctionlistpopupwindow.dismiss();
				}
			});
			
			return view;
		}
		
	}
	
	/**
	 * Lists the season-time choices and highlights the one at seasonTimeIndex; a click changes the
	 * fragment's season index.
	 */
	private class FourSeasonTimePopAdapter extends BaseAdapter {
		
		private String[]		seasonName;
		
		public FourSeasonTimePopAdapter(String[] _data, boolean isOnBooking) {
			super();
			seasonName = _data;
		}
		
		@Override
		public int getCount() {
			return seasonName.length;
		}
		
		@Override
		public Object getItem(int position) {
			return seasonName[position];
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
			}
			
			TextView textview = (TextView) view.findViewById(R.id.textview_item);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			textview.setText(seasonName[position]);
			
			if (position == seasonTimeIndex) {
				textview.setBackgroundColor(0xff0c8bce);
			} else {
				textview.setBackgroundColor(0xff2d3236);
			}
			final int itemPosition = position;
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a new choice saves the shared key, clears the selection and rebuilds
					// from the cache for the current mode. Picking the current choice just closes
					// the popup.
					if (seasonTimeIndex != itemPosition) {
						seasonTimeIndex = itemPosition;
						putIntPref("commonFourSeasonTimeIndex", seasonTimeIndex);
						indexSelectLine = -1;
						Message msg = handler.obtainMessage();
						if (changeSubjectPercent == 0) {
							msg.obj = mNativeProfitLossAbs;
						} else {
							msg.obj = mNativeProfitLossPercent;
						}
						msg.what = HANDLER_UPDATE_LAYOUT;
						handler.sendMessage(msg);
					}
					
					fourSeasonTimePopupwindow.dismiss();
					
				}
			});
			
			return view;
		}
		
	}
}
