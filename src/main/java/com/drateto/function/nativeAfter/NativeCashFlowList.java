/*
 * Shows one stock's cash-flow statement in two modes chosen by the two tabs. The chart tab
 * (upTabIndex true) draws a chart and a four-season list below it. The table tab (false) shows a
 * three-column table whose quarters the user picks in the header cells. Data comes from one
 * request, sent on the RDX path or the standard path, and is parsed into a NativeProfitLoss cached
 * per subject in mNativeProfitLossAbs or mNativeProfitLossPercent. Every redraw runs through the
 * handler's HANDLER_UPDATE_LAYOUT. Clicks and pickers either post cached data to the handler or
 * send a new request when the cache is empty, and most user settings persist in preferences under
 * keys prefixed with TAG.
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
import com.drateto.widget.nativeafter.NativeAfterCaseFlowChartView;

import java.util.ArrayList;

/**
 * <h1>現金流量表 - 列表</h1>
 *
 */
public class NativeCashFlowList extends NativeAfterBaseFragment {

	/**
	 * TAG is also the prefix of most preference keys here, so changing the class name makes reads
	 * miss the old keys and fall back to their defaults.
	 */
	private static String TAG = NativeCashFlowList.class.getSimpleName();
	/**
	 * Only gates the Log.d calls; it has no effect on behaviour.
	 */
	private static boolean DEBUG = false;

	/**
	 * Resting text color of the three header cells; dismissListener and pickerListener both
	 * restore it after a picker closes.
	 */
	private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3aeb2;
	private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
	/**
	 * Resting background of the header cells; the cell that opened a picker is painted 0xff0c8bcf
	 * until the picker is dismissed.
	 */
	private final int ITEM_TAB_COLOR = 0xff182125;
	private final int ITEM_COLOR = 0xff777e81;

	private DratetoButton leftTableText, rightTableText;
	private RelativeLayout layoutClosePictureIcon;
	private ListPopupWindow mfunctionlistpopupwindow;
	private View arrowIcon;
	/**
	 * itemQ1 to itemQ3 are the table's column headers: they start as "--" and receive quarter
	 * labels only in table mode, and tapping one opens the quarter picker for that column.
	 */
	private TextView functionItem_spinner, itemQ1, itemQ2, itemQ3, textAbsPercent;
	private ImageView icon;
	private Drawable itemDrawDown, itemDrawUP;
	private LinearLayout contentLayout, itemQ3Layout, listItemTitle, trend_layout, quarter_item;
	private ListView listView;


	private PopupWindow pop;
	private View layout_2;
	/**
	 * Labels from STOCK_PROFIT_LOSS_ITEM; the entry at selectFunctionItemIndex is shown on the
	 * spinner, and that index (0 or 1) chooses the unit-quarter series or the total series.
	 */
	private String[] functionItem;
	private String itemCode, itemName;
	/**
	 * idCode is the stock id put into every request; it is written to the saved state and read
	 * back in onCreate, and setSTKItem replaces it.
	 */
	private String idCode, idName, SendTelContent;
	/**
	 * subjectItem[0] is the table header text, while subjectList holds the row labels and is
	 * reloaded from STOCK_CASH_FLOW_PIC or STOCK_CASH_FLOW_LIST on each tab click.
	 */
	private String[] subjectItem, subjectList;

	/**
	 * Chart added to trend_layout; its bar selection is kept in step with indexSelectLine by the
	 * touch listener, the handler and both list adapters.
	 */
	private NativeAfterCaseFlowChartView pl_draw;
	private Adapter adapter;
	//四季報
	private LinearLayout fourSeasonTitleFullLayout, fourSeasonContentTitleLayout;
	private RelativeLayout fourSeasonTimeLayout;
	private TextView fourSeasonTimeTitle, fourSeasonTitle1, fourSeasonTitle2, fourSeasonTitle3, fourSeasonTitle4;
	private View forSeasonEndArrowIcon, forSeasonTimeArrowIcon;
	private ListPopupWindow fourSeasonTimePopupwindow;
	private FourSeasonAdapter fourSeasonAdapter;
	/**
	 * seasonTime holds the labels of the season popup. fourSeasonTimeIndex is stored under the
	 * unprefixed key "commonFourSeasonTimeIndex", so any screen using that key shares the value,
	 * and refreshData reads it again.
	 */
	private String[] seasonTime;
	protected int fourSeasonTimeIndex;

	//儲存設定狀態client端
	private int item1Index = 0, item2Index = 1, item3Index = 2; //item1, item2, item3
	/**
	 * selectFunctionItemIndex and changeSubjectPercent are read with a limit of 1 (0 = amount, 1 =
	 * percent per the note below). Every tab click and refreshData set changeSubjectPercent back
	 * to 0.
	 */
	private int selectFunctionItemIndex, selectFunctionItemIndexDefault = 0, selectFunctionItemIndexLimit = 1,
			changeSubjectPercent, changeSubjectPercentDefault = 0, changeSubjectPercentLimit = 1, //金額, 百分比
			select_year_index, txtWidth = 0;

	/**
	 * Selected row or bar, -1 for none; the chart, fourSeasonAdapter and the table adapter all
	 * read this one field, and every mode or series change resets it to -1.
	 */
	private int indexSelectLine = -1;
	/**
	 * Series colors passed to pl_draw.setData; the table adapter also indexes this array by row
	 * position when upTabIndex is true.
	 */
	private int[] itemColor = new int[]{0xff0080cb, 0xffe64d3e, 0xffffaf00, 0xff7a50a4};

	/**
	 * Message codes for the handler below; every layout change goes through it so that the view
	 * updates happen in its handleMessage.
	 */
	private final int HANDLER_UPDATE_LAYOUT = 0;
	private final int HANDLER_UPDATE_YEAR = 1;
	private final int HANDLER_REFRESH_LISTVIEW = 2;

	/**
	 * When true, both HANDLER_UPDATE_LAYOUT and HANDLER_UPDATE_YEAR hide trend_layout, and the
	 * toggle icon shows b_btn_swlist_small_n.
	 */
	private boolean isShowChart = false, isShowChartDefault = false; //圖表開關
	/**
	 * Chooses the adapter on listView, the header row shown, the subjectList source and which data
	 * series getContent and Adapter.setContent pick.
	 */
	private boolean upTabIndex = true, upTabIndexDefault = true; //false = 列表, true = 圖表
	/**
	 * Parsed replies, one per subject mode; null means not loaded, and the click handlers send a
	 * request only when the field for the current mode is null.
	 */
	private NativeProfitLoss mNativeProfitLossAbs,mNativeProfitLossPercent;
	
	

	/**
	 * Shared by the three header-cell pickers; it resets all three cells and the arrow, not only
	 * the one that opened the picker.
	 */
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
			itemQ1.setBackgroundColor(ITEM_TAB_COLOR);
			itemQ2.setBackgroundColor(ITEM_TAB_COLOR);
			itemQ3Layout.setBackgroundColor(ITEM_TAB_COLOR);
			itemQ3.setBackgroundColor(ITEM_TAB_COLOR);
			itemQ1.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
			itemQ2.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
			itemQ3.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the id comes from the fragment arguments; after recreation it comes
		// from the key written in onSaveInstanceState.
		if (savedInstanceState == null) {
			idCode = getArguments().getString("stkID", "");
		} else {
			idCode = savedInstanceState.getString("stkID");
		}

		// The preferences are read here, before onCreateView, because onCreateView already uses
		// selectFunctionItemIndex and upTabIndex to index functionItem and style the tabs.
		isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
		upTabIndex = getBooleanPref(TAG + "upTabIndex", upTabIndexDefault);

		selectFunctionItemIndex = getIntPrefLimited(TAG + "selectFunctionItemIndex", selectFunctionItemIndexDefault, selectFunctionItemIndexLimit);
		changeSubjectPercent = getIntPrefLimited(TAG + "changeSubjectPercent", changeSubjectPercentDefault, changeSubjectPercentLimit);

		// The season index is read from the shared key with a limit of 4, matching the refresh in
		// refreshData.
		fourSeasonTimeIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
		item1Index = getIntPref(TAG + "item1Index", 0);
		item2Index = getIntPref(TAG + "item2Index", 1);
		item3Index = getIntPref(TAG + "item3Index", 2);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only builds and wires the views; no request is sent here. Loading starts from a tab
		// click, which refreshData triggers with performClick.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		txtWidth = (int)UICalculator.getWidth(activity) /5;

		subjectItem = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
		subjectList = configProperties.getProperty("STOCK_CASH_FLOW_PIC", "").split(",");


		layout_2 = inflater.inflate(R.layout.native_case_flow_list_layout, container, false);

		layout_2.setBackgroundColor(0xff111416);

		// The three tabs share the width that remains after the 30-unit square button and 10 px.
		// For example, with a 1080 px screen and getRatioWidth(activity, 30) = 90, the width is
		// (1080 - 90 - 10) / 3 = 326 px.
		int tabwidth = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 30) - 10) / 3;

		LinearLayout tabLayout = (LinearLayout) layout_2.findViewById(R.id.tab_layout);
		tabLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

		functionItem_spinner = (TextView) layout_2.findViewById(R.id.spinner_item_text);
		functionItem_spinner.getLayoutParams().width = tabwidth;
		functionItem_spinner.setBackgroundColor(0xff2c3235);
		functionItem_spinner.setTextColor(ITEM_TEXT_SELECT_COLOR);
		functionItem_spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
		// Opens the function-item popup and swaps in the up arrow; the popup's own dismiss
		// listener below swaps the down arrow back and restores the text color.
		functionItem_spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mfunctionlistpopupwindow.show();
				functionItem_spinner.setCompoundDrawables(null, null, itemDrawUP, null);
				functionItem_spinner.setTextColor(0xff0c8bcf);
			}
		});

		// Bounds must be set here because setCompoundDrawables draws each drawable at its own
		// bounds, and without them the arrow icons would not appear.
		itemDrawDown = getResources().getDrawable(R.drawable.stockinfo_btn_open);
		itemDrawDown.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));
		itemDrawUP = getResources().getDrawable(R.drawable.stockinfo_btn_close);
		itemDrawUP.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));

		// Anchored to the spinner and half the screen wide; being modal, it takes focus while
		// shown.
		mfunctionlistpopupwindow = new ListPopupWindow(activity);
		mfunctionlistpopupwindow.setWidth((int) UICalculator.getWidth(activity) * 1 / 2);
		mfunctionlistpopupwindow.setModal(true);
		mfunctionlistpopupwindow.setAnchorView(functionItem_spinner);
		mfunctionlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));

		functionItem = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
		functionItem_spinner.setText(functionItem[selectFunctionItemIndex]);

		functionItem_spinner.setCompoundDrawables(null, null, itemDrawDown, null);
		functionItem_spinner.setHeight((int) (UICalculator.getRatioWidth(activity, 14) * 4.7));

		// The adapter copies selectFunctionItemIndex at construction to mark the current entry,
		// and later tracks its own selectedIndex.
		popupAdapter adapterpopup = new popupAdapter(functionItem, true);
		mfunctionlistpopupwindow.setAdapter(adapterpopup);
		mfunctionlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				functionItem_spinner.setCompoundDrawables(null, null, itemDrawDown, null);
				functionItem_spinner.setTextColor(ITEM_TEXT_SELECT_COLOR);
			}
		});

		quarter_item = (LinearLayout) layout_2.findViewById(R.id.quarter_item);

		//走勢圖 / 資料表
		leftTableText = (DratetoButton) layout_2.findViewById(R.id.the_income);
		rightTableText = (DratetoButton) layout_2.findViewById(R.id.the_year);
		leftTableText.setText("走勢圖");
		leftTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
		leftTableText.getLayoutParams().width = tabwidth;
		leftTableText.setTextColor(0xffe1e1e1);
		leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
		// Switches to chart mode: it restyles both tabs, shows the chart toggle, resets the
		// subject mode and the selection, and loads the chart row labels. It then redraws from the
		// cache for the current subject, or sends a request on the RDX or standard path when
		// nothing is cached.
		leftTableText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
				leftTableText.setTextColor(0xffe1e1e1);
				rightTableText.setTextColor(0xffa3aeb2);
				rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

				layoutClosePictureIcon.setVisibility(View.VISIBLE);

				changeSubjectPercent = 0;
				putIntPref(TAG + "changeSubjectPercent", changeSubjectPercent);

				select_year_index = 0;

				upTabIndex = true;

				// The adapter is swapped before the handler runs, so the HANDLER_UPDATE_LAYOUT
				// pass fills the adapter that is now attached.
				listView.setAdapter(fourSeasonAdapter);
				putBooleanPref(TAG + "upTabIndex", upTabIndex);

				indexSelectLine = -1;

				// The chart-mode row labels must be loaded before the redraw, because
				// Adapter.getView reads subjectList by row position.
				subjectList = configProperties.getProperty("STOCK_CASH_FLOW_PIC", "").split(",");
				Message msg = handler.obtainMessage();
				if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) {
					msg.obj = mNativeProfitLossAbs;
					msg.what = HANDLER_UPDATE_LAYOUT;
					handler.sendMessage(msg);
				} else if (changeSubjectPercent == 1 && mNativeProfitLossPercent != null) {
					msg.obj = mNativeProfitLossPercent;
					msg.what = HANDLER_UPDATE_LAYOUT;
					handler.sendMessage(msg);
				} else if (CommonInfo.isRDX()) {
					sendRDXTel();
				} else {
					sendTel();
				}
			}

		});

		rightTableText.setText("資料表");
		rightTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
		rightTableText.setTextColor(0xffa3aeb2);
		rightTableText.getLayoutParams().width = tabwidth;
		rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		// Mirror of the chart tab for table mode: it hides the chart toggle, attaches the table
		// adapter and loads STOCK_CASH_FLOW_LIST labels, then redraws from the cache or requests.
		rightTableText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
				rightTableText.setTextColor(0xffe1e1e1);
				leftTableText.setTextColor(0xffa3aeb2);
				leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

				layoutClosePictureIcon.setVisibility(View.INVISIBLE);

				changeSubjectPercent = 0;
				putIntPref(TAG + "changeSubjectPercent", changeSubjectPercent);

				select_year_index = 0;

				upTabIndex = false;

				listView.setAdapter(adapter);
				putBooleanPref(TAG + "upTabIndex", upTabIndex);

				indexSelectLine = -1;

				subjectList = configProperties.getProperty("STOCK_CASH_FLOW_LIST", "").split(",");
				Message msg = handler.obtainMessage();
				if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) {
					msg.obj = mNativeProfitLossAbs;
					msg.what = HANDLER_UPDATE_LAYOUT;
					handler.sendMessage(msg);
				} else if (changeSubjectPercent == 1 && mNativeProfitLossPercent != null) {
					msg.obj = mNativeProfitLossPercent;
					msg.what = HANDLER_UPDATE_LAYOUT;
					handler.sendMessage(msg);
				} else if (CommonInfo.isRDX()) {
					sendRDXTel();
				} else {
					sendTel();

				}
			}
		});
		// A square button sized like the toggle; its click hands idCode to DratetoPopwindow to
		// open the full cash-flow sheet popup.
		DratetoButton arrowBtn = (DratetoButton) layout_2.findViewById(R.id.the_all);
		arrowBtn.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
		arrowBtn.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		arrowBtn.setText(getMessageProperties(activity).getProperty("BTN_ALL"));
		arrowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
		arrowBtn.setTextColor(0xffa3aeb2);
		arrowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop = DratetoPopwindow.getStockinfo_popup(activity, idCode, "Stockinfo_financial_cashflow_sheet");
			}
		});
		layoutClosePictureIcon = (RelativeLayout) layout_2.findViewById(R.id.icon_background);
		layoutClosePictureIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
		layoutClosePictureIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		layoutClosePictureIcon.setBackgroundColor(0xff2c3235);
		icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
		icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
		icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 12);
		if (isShowChart)
			icon.setImageResource(R.drawable.b_btn_swlist_small_n);
		else
			icon.setImageResource(R.drawable.b_btn_swchart_small_n);
		// Flips and persists isShowChart, updates the icon, then posts HANDLER_UPDATE_YEAR, which
		// shows or hides trend_layout and notifies the table adapter.
		layoutClosePictureIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShowChart = !isShowChart;
				putBooleanPref(TAG + "isShowChart", isShowChart);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isShowChart)
							icon.setImageResource(R.drawable.b_btn_swlist_small_n);
						else
							icon.setImageResource(R.drawable.b_btn_swchart_small_n);
						handler.sendEmptyMessage(HANDLER_UPDATE_YEAR);
					}
				});
			}
		});

		// Applies the persisted tab's look at creation without fetching anything; the fetch
		// happens when a tab is clicked, which refreshData does.
		if (upTabIndex) {
			leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
			leftTableText.setTextColor(0xffe1e1e1);
			rightTableText.setTextColor(0xffa3aeb2);
			rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
			layoutClosePictureIcon.setVisibility(View.VISIBLE);
		} else {
			rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
			rightTableText.setTextColor(0xffe1e1e1);
			leftTableText.setTextColor(0xffa3aeb2);
			leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
			layoutClosePictureIcon.setVisibility(View.INVISIBLE);
		}


		listItemTitle = (LinearLayout) layout_2.findViewById(R.id.list_item);

		arrowIcon = layout_2.findViewById(R.id.icon_arrow);
		arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
		arrowIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18) / 2;
		arrowIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 18) / 2;


		listItemTitle = (LinearLayout) layout_2.findViewById(R.id.list_item);
		listItemTitle.setBackgroundColor(0xff090a0b);

		// Header cell whose text is set once from subjectItem[0] further down.
		textAbsPercent = (TextView) layout_2.findViewById(R.id.item_subject);
		textAbsPercent.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		textAbsPercent.setTextColor(0xff777e81);


		// The column headers show "--" until a table-mode HANDLER_UPDATE_LAYOUT writes the quarter
		// labels for item1Index to item3Index.
		itemQ1 = (TextView) layout_2.findViewById(R.id.item_q1);
		itemQ1.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		itemQ1.setText("--");
		itemQ1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
		itemQ1.setTextColor(0xff777e81);

		itemQ2 = (TextView) layout_2.findViewById(R.id.item_q2);
		itemQ2.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		itemQ2.setText("--");
		itemQ2.setTextColor(0xff777e81);
		itemQ2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));

		itemQ3Layout = (LinearLayout) layout_2.findViewById(R.id.item_q_list_layout);
		itemQ3 = (TextView) layout_2.findViewById(R.id.item_q_list);
		itemQ3.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		itemQ3.setText("--");
		itemQ3.setTextColor(0xff777e81);
		itemQ3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
		itemQ3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The last argument to getCommonPickerView is the column being edited (0 = Q1, 1 =
				// Q2, 2 = Q3). The source list follows the same tab and item matrix as getContent.
				// A header cell tap does nothing while mNativeProfitLossAbs is not loaded.
				if (mNativeProfitLossAbs == null) {
					return;
				}
				// Passes the three current column indices to the picker; on confirm,
				// pickerListener.selectTabItem receives all three back in column order.
				int[] selectIndex = new int[]{item1Index, item2Index, item3Index};
				if (upTabIndex && selectFunctionItemIndex == 0) {
					pop = DratetoPopwindow.getCommonPickerView(activity, progressDialogHelper, arguments, mNativeProfitLossAbs.pic_unit_q, selectIndex, 2, pickerListener);
				} else if (upTabIndex && selectFunctionItemIndex == 1) {
					pop = DratetoPopwindow.getCommonPickerView(activity, progressDialogHelper, arguments, mNativeProfitLossAbs.pic_total, selectIndex, 2, pickerListener);
				} else if (!upTabIndex && selectFunctionItemIndex == 0) {
					pop = DratetoPopwindow.getCommonPickerView(activity, progressDialogHelper, arguments, mNativeProfitLossAbs.list_unit_q, selectIndex, 2, pickerListener);
				} else {
					pop = DratetoPopwindow.getCommonPickerView(activity, progressDialogHelper, arguments, mNativeProfitLossAbs.list_total, selectIndex, 2, pickerListener);
				}

				// The cell is highlighted only when a popup was actually returned; dismissListener
				// then undoes the highlight.
				if (pop != null) {
					pop.setOnDismissListener(dismissListener);
					itemQ3Layout.setBackgroundColor(0xff0c8bcf);
					itemQ3.setBackgroundColor(0xff0c8bcf);
					itemQ3.setTextColor(0xffe1e1e1);
					arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
				}
			}
		});
		// Same picker flow as the third column, editing column 0 (item1Index).
		itemQ1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (mNativeProfitLossAbs == null) {
					return;
				}
				int[] selectIndex = new int[]{item1Index, item2Index, item3Index};
				if (upTabIndex && selectFunctionItemIndex == 0) {
					pop = DratetoPopwindow.getCommonPickerView(activity, progressDialogHelper, arguments, mNativeProfitLossAbs.pic_unit_q, selectIndex, 0, pickerListener);
				} else if (upTabIndex && selectFunctionItemIndex == 1) {
					pop = DratetoPopwindow.getCommonPickerView(activity, progressDialogHelper, arguments, mNativeProfitLossAbs.pic_total, selectIndex, 0, pickerListener);
				} else if (!upTabIndex && selectFunctionItemIndex == 0) {
					pop = DratetoPopwindow.getCommonPickerView(activity, progressDialogHelper, arguments, mNativeProfitLossAbs.list_unit_q, selectIndex, 0, pickerListener);
				} else {
					pop = DratetoPopwindow.getCommonPickerView(activity, progressDialogHelper, arguments, mNativeProfitLossAbs.list_total, selectIndex, 0, pickerListener);
				}

				if (pop != null) {
					pop.setOnDismissListener(dismissListener);
					itemQ1.setBackgroundColor(0xff0c8bcf);
					itemQ1.setTextColor(0xffe1e1e1);
					arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
				}
			}
		});
		// Same picker flow, editing column 1 (item2Index).
		itemQ2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (mNativeProfitLossAbs == null) {
					return;
				}
				int[] selectIndex = new int[]{item1Index, item2Index, item3Index};
				if (upTabIndex && selectFunctionItemIndex == 0) {
					pop = DratetoPopwindow.getCommonPickerView(activity, progressDialogHelper, arguments, mNativeProfitLossAbs.pic_unit_q, selectIndex, 1, pickerListener);
				} else if (upTabIndex && selectFunctionItemIndex == 1) {
					pop = DratetoPopwindow.getCommonPickerView(activity, progressDialogHelper, arguments, mNativeProfitLossAbs.pic_total, selectIndex, 1, pickerListener);
				} else if (!upTabIndex && selectFunctionItemIndex == 0) {
					pop = DratetoPopwindow.getCommonPickerView(activity, progressDialogHelper, arguments, mNativeProfitLossAbs.list_unit_q, selectIndex, 1, pickerListener);
				} else {
					pop = DratetoPopwindow.getCommonPickerView(activity, progressDialogHelper, arguments, mNativeProfitLossAbs.list_total, selectIndex, 1, pickerListener);
				}

				if (pop != null) {
					pop.setOnDismissListener(dismissListener);
					itemQ2.setBackgroundColor(0xff0c8bcf);
					itemQ2.setTextColor(0xffe1e1e1);
					arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
				}
			}
		});
		// Resting colors for the header cells, the same values that dismissListener and
		// pickerListener restore.
		itemQ1.setBackgroundColor(ITEM_TAB_COLOR);
		itemQ2.setBackgroundColor(ITEM_TAB_COLOR);
		itemQ3Layout.setBackgroundColor(ITEM_TAB_COLOR);
		itemQ3.setBackgroundColor(ITEM_TAB_COLOR);

		// Header row of the chart mode; the handler shows it and hides listItemTitle when
		// upTabIndex is true, and does the reverse in table mode.
		fourSeasonTitleFullLayout = (LinearLayout) layout_2.findViewById(R.id.four_season_title_layout);
		fourSeasonTitleFullLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
		//四季報日期選擇條
		fourSeasonTimeLayout = (RelativeLayout) layout_2.findViewById(R.id.season_title_layout);
		fourSeasonTimeTitle = (TextView) layout_2.findViewById(R.id.season_title);
		forSeasonTimeArrowIcon = layout_2.findViewById(R.id.four_season_time_arrow_icon);
		forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
		forSeasonTimeArrowIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 8);
		forSeasonTimeArrowIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 8);

		// Opens the season-time popup; its dismiss listener resets the arrow to the closed
		// drawable.
		fourSeasonTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fourSeasonTimePopupwindow.show();
				forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
			}
		});

		//四季報下方說明條
		fourSeasonContentTitleLayout = (LinearLayout) layout_2.findViewById(R.id.season_content_title_layout);
		fourSeasonTitle1 = (TextView) layout_2.findViewById(R.id.season_content_title1);
		// Legend labels for the four chart series; the colors of labels 2 to 4 equal itemColor[1]
		// to itemColor[3].
		UICalculator.setAutoText(fourSeasonTitle1, "淨現金流", fourSeasonTitle1.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xff0c8bcf);
		fourSeasonTitle2 = (TextView) layout_2.findViewById(R.id.season_content_title2);
		UICalculator.setAutoText(fourSeasonTitle2, "營業活動", fourSeasonTitle2.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xffe64d3e);
		fourSeasonTitle3 = (TextView) layout_2.findViewById(R.id.season_content_title3);
		UICalculator.setAutoText(fourSeasonTitle3, "投資活動", fourSeasonTitle3.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xffffaf00);
		fourSeasonTitle4 = (TextView) layout_2.findViewById(R.id.season_content_title4);
		UICalculator.setAutoText(fourSeasonTitle4, "融資活動", fourSeasonTitle4.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xff7a50a4);

		// Starts in the chart-mode header layout whatever the saved tab is; the first
		// HANDLER_UPDATE_LAYOUT sets the right header for upTabIndex.
		fourSeasonTitleFullLayout.setVisibility(View.VISIBLE);
		listItemTitle.setVisibility(View.GONE);

		// Quarter-screen-wide popup anchored to the season title; FourSeasonTimePopAdapter
		// highlights and updates fourSeasonTimeIndex.
		seasonTime = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
		fourSeasonTimePopupwindow = new ListPopupWindow(activity);
		fourSeasonTimePopupwindow.setWidth((int) UICalculator.getWidth(activity) * 1 / 4);
		fourSeasonTimePopupwindow.setModal(true);
		fourSeasonTimePopupwindow.setAnchorView(fourSeasonTimeTitle);
		fourSeasonTimePopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
		FourSeasonTimePopAdapter adapterSeasonTime = new FourSeasonTimePopAdapter(seasonTime, false);
		fourSeasonTimePopupwindow.setAdapter(adapterSeasonTime);
		fourSeasonTimePopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
			}
		});

		// The header text is the first configured subject entry, shown with no compound drawables.
		textAbsPercent.setText(subjectItem[0]);
		textAbsPercent.setCompoundDrawables(null, null, null, null);
		textAbsPercent.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));

		trend_layout = (LinearLayout) layout_2.findViewById(R.id.trend_layout);
		// The chart area is a third of the screen height minus two 14-unit ratio widths. For
		// example, with a 1920 px height and getRatioWidth(activity, 14) = 42, the height is 640 -
		// 84 = 556 px.
		trend_layout.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 3 - (int) UICalculator.getRatioWidth(activity, 14) * 2;
		pl_draw = new NativeAfterCaseFlowChartView(activity);
		pl_draw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (DEBUG) {
					Log.d(TAG, "layout onTouch");
				}
				// checkSelectBarItem returns the touched bar index or -1. A hit is stored in
				// indexSelectLine and posted as HANDLER_REFRESH_LISTVIEW, which syncs the list and
				// the chart. The event is still passed to pl_draw.onTouchEvent so the view handles
				// it itself.
				int tag = pl_draw.checkSelectBarItem(event);//判断点击到哪一栏
				if (tag != -1) {
					indexSelectLine = tag;
					Message msg = handler.obtainMessage();
					msg.what = HANDLER_REFRESH_LISTVIEW;
					handler.sendMessage(msg);

				}
				return pl_draw.onTouchEvent(event);
			}
		});
		trend_layout.addView(pl_draw);

		listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
		adapter = new Adapter();
		// fourSeasonAdapter holds pl_draw. Its item clicks mark the bar directly and set
		// indexSelectLine without going through the handler.
		fourSeasonAdapter = new FourSeasonAdapter(activity, pl_draw);
		fourSeasonAdapter.setmOnItemClickInterface(new FourSeasonAdapter.OnItemClickInterface() {
			@Override
			public void onItemClick(int position) {
				pl_draw.setSelectBarItem(position);
				pl_draw.invalidate();
				indexSelectLine = position;
				fourSeasonAdapter.notifyDataSetChanged();
			}
		});
		// The table adapter is attached first whatever the tab; in chart mode the handler replaces
		// it with fourSeasonAdapter.
		listView.setAdapter(adapter);
		contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);

		// Shown in place of contentLayout when neither cached subject has data.
		noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		return layout_2;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending handler messages are dropped so that no queued update or reply touches views
		// after they are destroyed; the popups are dismissed for the same reason.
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
	public void onSaveInstanceState(Bundle oustState) {
		super.onSaveInstanceState(oustState);
		// Stores the stock id under the key onCreate reads when savedInstanceState is non-null.
		oustState.putString("stkID", idCode);
	}

	/** 確保選取的季度索引不超出資料範圍 */
	private boolean checkIndex(ArrayList<NativeProfitLossItem> l){
		if( l.size() == 0){
			return false;
		}


		if ( l.size() <= item1Index ){
			item1Index = Math.min(0, l.size()-1);
			putIntPref(TAG + "item1Index",item1Index);
		}
		if ( l.size() <= item2Index  ){
			item2Index = Math.min(1, l.size()-1);
			putIntPref(TAG + "item2Index",item2Index);
		}
		if ( l.size() <= item3Index  ){
			item3Index = Math.min(2, l.size()-1);
			putIntPref(TAG + "item3Index",item3Index);
		}

		return true;
	}

	private void sendRDXTel() {

		// Builds the SpNewCashFlow request for idCode on the RDX path; the reply arrives on
		// RDXCallback.
		String tel = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewCashFlow", idCode);

		int result = PublishTelegram.getInstance().publishD2QTelegram(tel, RDXCallback);
		// A negative result means the request was not published, so the error is toasted and the
		// progress dialog is closed here because no callback will arrive.
		if (result < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(result));
			progressDialogHelper.dismissProgressDialog();
		}
	}

	private void sendTel() {

		// Same request on the standard path with service "S", answered on queryTW; on a negative
		// result only a toast is shown.
		String tel = FunctionTelegram.getInstance().getSpStockAfter("SpNewCashFlow", idCode);

		int result = PublishTelegram.getInstance().send("S", tel, queryTW);
		if (result < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(result));
		}

	}

	private ICallback RDXCallback = new ICallback() {
		@Override
		public void callback(TelegramData telegramData) {
			progressDialogHelper.dismissProgressDialog();
			// Success needs both gateway codes at zero and a result code of "000" parsed from
			// the JSON.
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json))) {
				if (DEBUG) {
					Log.d(TAG, "telegramData.content=" + telegramData.json);
				}

				// The cache that receives the reply is chosen by changeSubjectPercent at the
				// moment the reply arrives, not when the request was sent.
				NativeProfitLoss mNativeProfitLoss;
				if (changeSubjectPercent == 0) {
					mNativeProfitLoss = ParserTelegram.parserSpNewCashFlow(telegramData.json);
					mNativeProfitLossAbs = ParserTelegram.parserSpNewCashFlow(telegramData.json);
				} else 	{
					mNativeProfitLoss = ParserTelegram.parserSpNewCashFlow(telegramData.json);
					mNativeProfitLossPercent = ParserTelegram.parserSpNewCashFlow(telegramData.json);
				}

				// Both the local result and the cached field are filled from the same JSON; the
				// local one travels as msg.obj to HANDLER_UPDATE_LAYOUT.
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				msg.obj = mNativeProfitLoss;
				handler.sendMessage(msg);
			} else {
				// On failure the message has no obj, so the handler re-shows the content area with
				// the old data, or the no-data text when neither subject has loaded.
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}

		}

		@Override
		public void callbackTimeout() {
			// A timeout posts an update with no obj, so the handler only chooses between the
			// content area and the no-data text.
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
		}
	};

	private ICallback queryTW = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {
			// This path reads the raw content bytes into a string with STKItemUtility.readString
			// and parses both the result code and the data from it, while the RDX path uses
			// telegramData.json.
			String s = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && s.equals("000")) {
				if (DEBUG) {
					Log.d(TAG, "telegramData.content=" + telegramData.json);
				}

				NativeProfitLoss mNativeProfitLoss;
				if (changeSubjectPercent == 0) {
					mNativeProfitLoss = ParserTelegram.parserSpNewCashFlow(STKItemUtility.readString(telegramData.content));
					mNativeProfitLossAbs = ParserTelegram.parserSpNewCashFlow(STKItemUtility.readString(telegramData.content));
				} else {
					mNativeProfitLoss = ParserTelegram.parserSpNewCashFlow(STKItemUtility.readString(telegramData.content));
					mNativeProfitLossPercent = ParserTelegram.parserSpNewCashFlow(STKItemUtility.readString(telegramData.content));
				}

				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				msg.obj = mNativeProfitLoss;
				handler.sendMessage(msg);
			} else {
				// Unlike RDXCallback, a failed reply here clears the cache of the current subject.
				// If the other subject is also null, the handler then shows the no-data text.
				if (changeSubjectPercent == 0) {
					mNativeProfitLossAbs = null;
				} else {
					mNativeProfitLossPercent = null;
				}
				ToastUtility.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			}

		}

		@Override
		public void callbackTimeout() {
			// Same timeout handling as RDXCallback: a toast, then an update with no obj.
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_UPDATE_LAYOUT;
			handler.sendMessage(msg);
		}
	};


	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case HANDLER_UPDATE_LAYOUT:
					// A null obj (failure or timeout) skips redrawing and shows the content area
					// again, or the no-data text when neither subject has loaded.
					if (message.obj != null) {
						NativeProfitLoss content = (NativeProfitLoss) message.obj;
						// Even with a non-null obj, the no-data view is shown while both caches
						// are null.
						if (mNativeProfitLossAbs == null && mNativeProfitLossPercent == null) {
							contentLayout.setVisibility(View.GONE);
							noDataText.setVisibility(View.VISIBLE);
							return true;
						}

						contentLayout.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);

						// Re-applies the spinner label, because a function-item change also routes
						// through here.
						functionItem_spinner.setText(functionItem[selectFunctionItemIndex]);

						// Chart mode shows the season header. In amount mode it feeds the chart
						// from content.pic_unit_q for index 0, or from the cached pic_total for
						// index 1, then re-applies the selection and the season index.
						if (upTabIndex) {
							fourSeasonTitleFullLayout.setVisibility(View.VISIBLE);
							listItemTitle.setVisibility(View.GONE);
							if (selectFunctionItemIndex == 0) {
								if (changeSubjectPercent == 0)if(content!= null){pl_draw.setData(content.pic_unit_q, itemColor);}
								pl_draw.postInvalidate();
								trend_layout.setVisibility(View.VISIBLE);
							} else {
								if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) pl_draw.setData(mNativeProfitLossAbs.pic_total, itemColor);
								pl_draw.postInvalidate();
								trend_layout.setVisibility(View.VISIBLE);
							}
							pl_draw.setSelectLineIndex(indexSelectLine);
							fourSeasonAdapter.setSeasonIndex(fourSeasonTimeIndex);
						} else {
							listItemTitle.setVisibility(View.VISIBLE);
							fourSeasonTitleFullLayout.setVisibility(View.GONE);
							if (selectFunctionItemIndex == 0) {
								trend_layout.setVisibility(View.GONE);
								if(checkIndex(content.list_unit_q)){
								itemQ1.setText(content.list_unit_q.get(item1Index).quarter);
								itemQ2.setText(content.list_unit_q.get(item2Index).quarter);
								itemQ3.setText(content.list_unit_q.get(item3Index).quarter);
								}
							} else {
								trend_layout.setVisibility(View.GONE);
								if(checkIndex(content.list_total))
								{
							itemQ1.setText(content.list_total.get(item1Index).quarter);
							itemQ2.setText(content.list_total.get(item2Index).quarter);
							itemQ3.setText(content.list_total.get(item3Index).quarter);
								}
							}

						}
						// The list is filled from the cached object of the current subject rather
						// than from message.obj; getContent picks the same series as the branch
						// above.
						if (upTabIndex) {
							listView.setAdapter(fourSeasonAdapter);
							if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) {
								ArrayList<NativeProfitLossItem> value_item = getContent(mNativeProfitLossAbs);
								fourSeasonAdapter.setAutoContent(value_item);
							} else if (changeSubjectPercent == 1 && mNativeProfitLossPercent != null) {
								ArrayList<NativeProfitLossItem> value_item = getContent(mNativeProfitLossPercent);
								// The extra true is passed only for the percent subject.
								fourSeasonAdapter.setAutoContent(value_item, true);
							}

							fourSeasonAdapter.notifyDataSetInvalidated();
						} else {
							// In table mode Adapter.setContent picks the series and the "%" suffix
							// from the current tab, item and subject.
							if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) adapter.setContent(mNativeProfitLossAbs);
							else if (changeSubjectPercent == 1 && mNativeProfitLossPercent != null) adapter.setContent(mNativeProfitLossPercent);
							adapter.notifyDataSetInvalidated();
						}
						// Applied last, so an isShowChart of true hides trend_layout even after
						// the chart branch made it visible.
						if (isShowChart) {
							trend_layout.setVisibility(View.GONE);
						}

						return true;
					} else if (mNativeProfitLossAbs == null && mNativeProfitLossPercent == null) {
						contentLayout.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
					} else {
						contentLayout.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);
					}
					return true;

				// Sent by the chart toggle; it only changes trend_layout visibility and rebinds
				// the table adapter's rows.
				case HANDLER_UPDATE_YEAR:
					if (isShowChart) {
						trend_layout.setVisibility(View.GONE);
					} else {
						trend_layout.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					return true;
				// Sent after a chart touch: the selected index goes to the four-season list, the
				// list scrolls to it, and the chart redraws the same bar.
				case HANDLER_REFRESH_LISTVIEW:
					fourSeasonAdapter.setSelectIndex(indexSelectLine);
					fourSeasonAdapter.notifyDataSetInvalidated();
					listView.setSelection(indexSelectLine);
					pl_draw.setSelectBarItem(indexSelectLine);
					pl_draw.invalidate();
					return true;
			}
			return false;
		}
	});
	PickerViewFunctionListInterface pickerListener = new PickerViewFunctionListInterface() {

		@Override
		public void selectTabItem(int[] selectTabIndex) {

			// The array carries the three column indices in column order; they are saved at once
			// so they survive recreation.
			item1Index = selectTabIndex[0];
			item2Index = selectTabIndex[1];
			item3Index = selectTabIndex[2];

			putIntPref(TAG + "item1Index",item1Index);
			putIntPref(TAG + "item2Index",item2Index);
			putIntPref(TAG + "item3Index",item3Index);

			// Resets the header cells as dismissListener does, because confirming a pick does not
			// rely on the dismiss callback for the styling.
			arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
			itemQ1.setBackgroundColor(ITEM_TAB_COLOR);
			itemQ2.setBackgroundColor(ITEM_TAB_COLOR);
			itemQ3Layout.setBackgroundColor(ITEM_TAB_COLOR);
			itemQ3.setBackgroundColor(ITEM_TAB_COLOR);
			itemQ1.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
			itemQ2.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
			itemQ3.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
			// Redraws from the cache for the current subject, or requests data when it is empty,
			// using the same decision as the tab clicks.
			Message msg = handler.obtainMessage();
			if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) {
				msg.obj = mNativeProfitLossAbs;
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			} else if (changeSubjectPercent == 1 && mNativeProfitLossPercent != null) {
				msg.obj = mNativeProfitLossPercent;
				msg.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(msg);
			} else if (CommonInfo.isRDX()) {
				sendRDXTel();
			} else {
				sendTel();
			}



		}
	};

	@Override
	public void refreshData() {
		super.refreshData();

		// Falls back to amount mode and re-reads the shared season index, which another screen may
		// have changed.
		changeSubjectPercent = 0;
		putIntPref(TAG + "changeSubjectPercent", changeSubjectPercent);
		fourSeasonTimeIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);

		// performClick reruns the full tab handler, so the views are restyled and the data is
		// redrawn from the cache or requested.
		if (upTabIndex)
			leftTableText.performClick();//進入走勢圖介面
		else
			rightTableText.performClick();//進入資料表介面

	}

	@Override
	public void setSTKItem(STKItem item) {
		super.setSTKItem(item);
		if (DEBUG) {
			Log.d(TAG, "setSTKItem");
		}


		// A null code leaves an empty id rather than null, because the id goes straight into the
		// request builders.
		if (item.code != null) {
			idCode = item.code;

		} else {
			idCode = "";
		}
		// Both caches are cleared so the next tab click or pick requests the new stock instead of
		// showing the old one's figures.
		mNativeProfitLossAbs = null;
		mNativeProfitLossPercent = null;

	}

	/**
	 * Rows of the function-item popup. selectedIndex starts from selectFunctionItemIndex and
	 * changes with each pick, and prefix stays empty.
	 */
	private class popupAdapter extends BaseAdapter {

		String[] items;
		int selectedIndex;
		String prefix = "";

		public popupAdapter(String[] contents, boolean isVertical) {
			super();
			items = contents;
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
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null)
				view = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
			TextView textView = (TextView) view.findViewById(R.id.textview_item);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			textView.setText(prefix + items[position]);
			// The current entry gets the highlight color; all others get the plain color.
			if (position == selectedIndex)
				textView.setBackgroundColor(0xff0c8bce);
			else
				textView.setBackgroundColor(0xff2d3236);
			// The listener is set again on every bind so that it captures this row's position even
			// when the view is recycled.
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the entry that is already selected only closes the popup.
					if (selectedIndex != position) {
						selectedIndex = position;
						selectFunctionItemIndex = position;
						putIntPref(TAG + "selectFunctionItemIndex", selectFunctionItemIndex);
						Message msg = handler.obtainMessage();
						// Posts the cache of the current subject; if that cache is null, the
						// handler only chooses between the content area and the no-data text.
						if (changeSubjectPercent == 0) msg.obj = mNativeProfitLossAbs;
						else msg.obj = mNativeProfitLossPercent;
						msg.what = HANDLER_UPDATE_LAYOUT;
						handler.sendMessage(msg);
						// The selection is cleared because the old bar index would point into a
						// different series.
						select_year_index = 0;
						indexSelectLine = -1;
						pl_draw.setSelectLineIndex(indexSelectLine);
						functionItem_spinner.setText(functionItem[selectedIndex]) ;
					}
					mfunctionlistpopupwindow.dismiss();
				}
			});
			return view;
		}
	}

	/**
	 * Rows of the season-time popup, highlighted by fourSeasonTimeIndex; the second constructor
	 * argument is not stored.
	 */
	private class FourSeasonTimePopAdapter extends BaseAdapter {

		private String[] seasonName;

		public FourSeasonTimePopAdapter(String[] seasonName, boolean isAll) {
			super();
			this.seasonName = seasonName;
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
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			if (view == null)
				view = activity.getLayoutInflater().inflate(R.layout.listpopup_item, viewGroup, false);
			TextView textView = (TextView) view.findViewById(R.id.textview_item);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			textView.setText(seasonName[position]);
			if (position == fourSeasonTimeIndex)
				textView.setBackgroundColor(0xff0c8bce);
			else
				textView.setBackgroundColor(0xff2d3236);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A new pick is stored under the shared key, the selection is cleared, and the
					// cache is posted to the handler, which passes the index on through
					// fourSeasonAdapter.setSeasonIndex.
					if (fourSeasonTimeIndex != position) {
						fourSeasonTimeIndex = position;
						putIntPref("commonFourSeasonTimeIndex", position);
						indexSelectLine = -1;
						Message msg = handler.obtainMessage();
						if (changeSubjectPercent == 0) msg.obj = mNativeProfitLossAbs;
						else msg.obj = mNativeProfitLossPercent;
						msg.what = HANDLER_UPDATE_LAYOUT;
						handler.sendMessage(msg);
					}
					fourSeasonTimePopupwindow.dismiss();
				}
			});
			return view;
		}
	}

	/**
	 * Table rows: one row per entry of the data array of the quarter at item1Index. Columns q1 to
	 * q3 show the same row position from the quarters at item1Index, item2Index and item3Index,
	 * each followed by percent.
	 */
	private class Adapter extends BaseAdapter {
		private NativeProfitLoss value;

		private ArrayList<NativeProfitLossItem> value_item;
		private int text_size, colume_width;
		private final int textColor = 0xffe1e1e1;
		private final int BGColor = 0xff111416;
		private String percent;
		private final int SelColor = 0xff283337;

		@Override
		public int getCount() {

			// The row count comes from the quarter at item1Index, and is 0 while no content has
			// been set or the list is empty.
			if (value_item!= null && value_item.size()!= 0 && value_item.get(item1Index) != null) {
				return value_item.get(item1Index).data.length;
			} else {
				return 0;
			}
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

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = activity.getLayoutInflater().inflate(R.layout.native_cashflowlist_item, parent, false);

				holder.subject = (TextView) convertView.findViewById(R.id.item_subject);
				holder.q1 = (TextView) convertView.findViewById(R.id.item_q1);
				holder.q2 = (TextView) convertView.findViewById(R.id.item_q2);
				holder.q3 = (TextView) convertView.findViewById(R.id.item_q3);

				// The height is chosen only when a row is inflated: 48 units in table mode and 32
				// in chart mode. A recycled row keeps the height it was created with.
				if (!upTabIndex) {
					convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
				} else {
					convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);

				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Paints the row at indexSelectLine with SelColor and every other row with BGColor, so
			// only one row is highlighted after notifyDataSetChanged.
			if (indexSelectLine != -1 && position == indexSelectLine) {
				convertView.setBackgroundColor(SelColor);
			} else {
				convertView.setBackgroundColor(BGColor);
			}

			// Table mode shows the plain label in the select color. Chart mode prefixes the Circle
			// string and colors the label with the series color at this row's position.
			if (!upTabIndex) {
				if (position < subjectList.length) {
					holder.subject.setText(subjectList[position] );
				}
				holder.subject.setTextColor(ITEM_TEXT_SELECT_COLOR);
			} else {
				// Labels are written only while the position is inside subjectList, so rows past
				// its end keep whatever text the recycled view had.
				String circle = activity.getResources().getString(R.string.Circle) + " ";

				if (position < subjectList.length) {
					holder.subject.setText(circle + subjectList[position]);
				}
				holder.subject.setTextColor(itemColor[position]);
			}
			holder.subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);


			if (value_item != null && value_item.get(item1Index) != null) {
				// Each cell is the data value followed by percent; for example, a value of 12.5 in
				// percent mode shows "12.5%", and in amount mode shows "12.5".
				holder.q1.setText(value_item.get(item1Index).data[position] + percent);
			} else {
				holder.q1.setText("--");
			}
			holder.q1.setTextColor(ITEM_TEXT_SELECT_COLOR);
			holder.q1.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

			if (value_item!= null &&  value_item.get(item2Index) != null) {
				holder.q2.setText(value_item.get(item2Index).data[position] + percent);
			} else {
				holder.q2.setText("--");
			}
			holder.q2.setTextColor(ITEM_TEXT_SELECT_COLOR);
			holder.q2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

			if (value_item!= null &&  value_item.get(item3Index) != null) {
				holder.q3.setText(value_item.get(item3Index).data[position] + percent);
			} else {
				holder.q3.setText("--");
			}
			holder.q3.setTextColor(ITEM_TEXT_SELECT_COLOR);
			holder.q3.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

			holder.subject.invalidate();
			holder.q1.invalidate();
			holder.q2.invalidate();
			holder.q3.invalidate();
			/** 讓它點哪一個做黑色標示 */
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ViewHolder hold = (ViewHolder) v.getTag();
					// The tapped row becomes the selection for both the chart and the list; the
					// next line paints it at once, and notifyDataSetChanged clears the previous
					// highlight.
					pl_draw.setSelectLineIndex(position);
					pl_draw.invalidate();
					indexSelectLine = position;
					v.setBackgroundColor(0xff283337);
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		public void setContent(NativeProfitLoss nativeProfitLoss) {
			value = nativeProfitLoss;
			// The text size is fixed here, so rows bound before the first setContent use a size of
			// 0.
			text_size = (int) UICalculator.getRatioWidth(activity, 14);
			colume_width = (int) (UICalculator.getWidth(activity) / 4);


			// Same tab and item matrix as getContent. ArrayList.clone gives the adapter its own
			// shallow list that shares the item objects.
			if (upTabIndex && selectFunctionItemIndex == 0) {
				value_item = (ArrayList<NativeProfitLossItem>) value.pic_unit_q.clone();
			} else if (upTabIndex && selectFunctionItemIndex == 1) {
				value_item = (ArrayList<NativeProfitLossItem>) value.pic_total.clone();
			} else if (!upTabIndex && selectFunctionItemIndex == 0) {
				value_item = (ArrayList<NativeProfitLossItem>) value.list_unit_q.clone();
			} else {
				value_item = (ArrayList<NativeProfitLossItem>) value.list_total.clone();
			}
			// Amount mode adds no suffix; percent mode appends "%" to every value cell.
			if (changeSubjectPercent == 0) percent = "";
			else percent = "%";

		}


	}
	/**
	 * Returns a shallow copy of the series for the current tab and function item. Chart mode picks
	 * pic_unit_q or pic_total, and table mode picks list_unit_q or list_total.
	 */
	public ArrayList<NativeProfitLossItem> getContent(NativeProfitLoss value){
		ArrayList<NativeProfitLossItem> value_item = null;
		if (upTabIndex && selectFunctionItemIndex == 0) {
			value_item = (ArrayList<NativeProfitLossItem>) value.pic_unit_q.clone();
		} else if (upTabIndex && selectFunctionItemIndex == 1) {
			value_item = (ArrayList<NativeProfitLossItem>) value.pic_total.clone();
		} else if (!upTabIndex && selectFunctionItemIndex == 0) {
			value_item = (ArrayList<NativeProfitLossItem>) value.list_unit_q.clone();
		} else {
			value_item = (ArrayList<NativeProfitLossItem>)  value.list_total.clone();
		}
		return value_item;
	}
	/**
	 * Holds the four TextViews of a table row so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView subject;
		TextView q1;
		TextView q2;
		TextView q3;
	}

}
