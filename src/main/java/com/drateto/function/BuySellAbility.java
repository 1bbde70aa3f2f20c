/*
 * Shows three chart views and a table of rows for whichever of three tabs is selected, filled from
 * one network query. refreshData publishes the query with the queryTW callback. On success the
 * callback builds a JBData for the three BuySellView charts and parses an ADWave from the same
 * JSON for ItemDownAdapter, then posts HANDLER_RESET_LAYOUT. Every view change goes through a
 * single Handler, whose messages restyle tabs, refresh the adapter, size the chart and list areas,
 * and hide or show the whole layout on window touches. The tab and spinner choices persist in
 * shared preferences, and the other setup fields survive recreation through the instance-state
 * bundle.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.ADWave;
import com.drateto.variable.object.ADWaveItem;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.JBData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BuySellView;
import com.drateto.widget.IRotateEventListener;
import com.drateto.widget.DratetoButton;

/**
 * Implements IObserver so that AppInfo.observer can deliver WINDOW_CHANGE and WINDOW_TOUCH events
 * to updateChange, but only after onCreateView has registered it in composite mode.
 */
public class BuySellAbility extends BaseFragment implements IObserver {

	private final boolean DEBUG = false;
	private final String TAG = "BuySellAbility";

	/**
	 * Labels of the top tabs, split from a comma-separated message property. onCreateView indexes
	 * this array with TAB_INDEX_A to TAB_INDEX_C, so it needs at least three entries.
	 */
	private String[] titlteNames;
	private String[] titleCodes;
	/**
	 * Spinner entries; the length of the first entry also sets the spinner width in onCreateView.
	 */
	private String[] spinnerNames;
	/**
	 * Column headers of the bottom title row. changeBottomTitle replaces them for each tab, and
	 * the length loaded in onCreate fixes bottomTitleNum and therefore itemWidth.
	 */
	private String[] bottomNames;
	private String[] bottomCodes;

	private DratetoButton tabA, tabB, tabC;
	private Spinner spinner;
	/**
	 * Selected tab, 0 to 2. The tab buttons are given these same values as view ids, so their
	 * click listeners can compare v.getId() with this field and ignore a tap on the tab already
	 * shown.
	 */
	private int tabIndex;
	private ImageView icon;
	private RelativeLayout diagramLayout;
	/**
	 * One chart per tab, all stacked inside diagramLayout; changeBottomTitle leaves only the chart
	 * at tabIndex visible.
	 */
	private BuySellView[] diagramV5;
	private GestureDetector gestureDetector;
	private LinearLayout title_layout, title_layout_data;
	private TextView date, dataBuy, dataSell, dataDeal, dataRelation;
	private ListView downListview;
	private ItemDownAdapter downAdapter;

	private final int TAB_INDEX_A = 0;
	private final int TAB_INDEX_B = 1;
	private final int TAB_INDEX_C = 2;
	/**
	 * Number of bottom columns; itemWidth is the screen width divided evenly among them.
	 */
	private int bottomTitleNum;
	private int itemWidth;
	private int itemHeight;
	/**
	 * Toggled by the switch icon. True asks HANDLER_RESET_LAYOUT for the chart-plus-list layout,
	 * false for the list-only layout.
	 */
	private boolean isListIcon;

	/**
	 * Base sizes that are always passed through UICalculator.getRatioWidth so they scale with the
	 * screen.
	 */
	private final int DEFAULT_TOP_TAB_HEIGHT = 30;
	private final int DEFAULT_TOP_TAB_TEXT_SIZE = 14;
	private final int DEFAULT_ITEM_TEXT_SIZE = 14;
	private final int DEFAULT_ITEM_HEIGHT = 30;
	private final int DIVIDE_LINE_COLOR = 0xFF171D20;
	private int topTabTextSize;
	/**
	 * These four heights are measured once in the global layout listener of onCreateView and then
	 * used by HANDLER_RESET_LAYOUT.
	 */
	private int downWindowHeight;
	private int upWindowHeight;
	private int bottomTitleHeight;
	private int lastHeight;
	/**
	 * Set to true in Simple mode and false in Medium mode by onActivityCreated. When true,
	 * HANDLER_RESET_LAYOUT shows only the chart at full height and hides the list and the switch
	 * icon.
	 */
	private boolean isSample = true;
	/**
	 * Cleared whenever new data arrives and set by ItemDownAdapter.getView once a row has been
	 * drawn. In non-sample mode, HANDLER_RESET_LAYOUT reposts itself every 100 ms until this is
	 * true.
	 */
	private boolean isChangeOver = false;
	/**
	 * refreshData sends a query only while this is true; the success path of queryTW sets it back
	 * to true.
	 */
	private boolean isCallBackOver = true;
	/**
	 * Rows parsed from the latest response; diagramData stays null until the first successful
	 * response, and HANDLER_RESET_LAYOUT checks for that.
	 */
	private ADWave mADWave;
	private JBData diagramData;
	private int spinnerIndex;
	/**
	 * Last AFTER_STATUS value received with a WINDOW_CHANGE event.
	 */
	private int mWindowState;
	/**
	 * Root view inflated in onCreateView; the handler hides or shows it on window touch events.
	 */
	private View layout_2;

	/**
	 * Code of the current STKItem, or the empty string when the item carries none; saved across
	 * recreation.
	 */
	private String idCode;
	private final int HANDLER_CHANGE_TAB = 1;
	private final int HANDLER_RESET_LAYOUT = 2;
	private final int HANDLER_REFRESH_ADAPTER = 3;
	private final int HANDLER_LAYOUT_CHANGE = 4;

	/**
	 * Because this field is set when the fragment is constructed, the handler runs its messages on
	 * that thread's looper. Returning true marks a message as handled, and unknown codes fall
	 * through to false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LAYOUT_CHANGE:
				// Applies only when this fragment's page differs from the composite's current
				// page: a TOUCH_DOWN value hides the whole layout, and any other value shows it
				// again.
				if (configArgs.getInt("PAGE ") != Utility.getCompositeCurrentPage(configArgs)) {
					if (msg.getData().getString("TOUCH ")
							.equals("TOUCH_DOWN ")){
						layout_2.setVisibility(View.GONE);
					}
					else{
						layout_2.setVisibility(View.VISIBLE);
					}
						
				}
				break;
			case HANDLER_RESET_LAYOUT:
				// A null obj counts as true, meaning the chart-plus-list layout. Otherwise it is
				// the boolean posted by the icon click, the layout listener or the data callback.
				final boolean isIcon = msg.obj == null ? true
						: (boolean) msg.obj;

				if (!isSample) {
					if (isIcon) {
						icon.setImageResource(R.drawable.icon_list);
					} else {
						icon.setImageResource(R.drawable.icon_diagram);
					}
					// Waits until the adapter has drawn a row. It pushes the latest rows to the
					// adapter and reposts the same message after 100 ms, returning before any size
					// change so that sizing happens on a later pass.
					if (!isChangeOver) {
						downAdapter.setContentData(mADWave);
						downAdapter.notifyDataSetChanged();
						Message m = Message.obtain();
						m.obj = isIcon;
						m.what = HANDLER_RESET_LAYOUT;
						handler.sendMessageDelayed(m, 100);
						return false;
					}
					if (isIcon) {
						// Chart mode needs all three tick lists to be non-empty; without them
						// nothing is resized, and the views keep the INVISIBLE state set in
						// onCreateView.
						if (diagramData == null
								|| diagramData.averageTickV3.size() == 0
								|| diagramData.countTickV3.size() == 0
								|| diagramData.numberTickV3.size() == 0) {
							return false;
						}
						// The height is split between chart and list. For example, with lastHeight
						// 1060 and itemHeight 60, the chart gets 530 and the list gets 1060 - 530
						// - 60 = 470.
						LayoutParams headParams = diagramLayout
								.getLayoutParams();
						headParams.height = upWindowHeight;
						diagramLayout.requestLayout();
						diagramLayout.postInvalidate();

						LayoutParams tailParams = downListview
								.getLayoutParams();
						tailParams.height = downWindowHeight;
						downListview.requestLayout();
						downListview.postInvalidate();

						diagramLayout.setVisibility(View.VISIBLE);
						title_layout.setVisibility(View.VISIBLE);
						title_layout_data.setVisibility(View.VISIBLE);
						downListview.setVisibility(View.VISIBLE);

						diagramV5[0].isCloseValue(false);
						diagramV5[1].isCloseValue(false);
						diagramV5[2].isCloseValue(false);

					} else {
						// List-only mode removes the chart, gives the title row back its measured
						// height and lets the list wrap its content.
						diagramLayout.setVisibility(View.GONE);
						LayoutParams tParams = title_layout.getLayoutParams();
						tParams.height = bottomTitleHeight;
						title_layout.requestLayout();
						title_layout.postInvalidate();

						LayoutParams tailParams = downListview
								.getLayoutParams();
						tailParams.height = LayoutParams.WRAP_CONTENT;
						downListview.requestLayout();
						downListview.postInvalidate();

						title_layout.setVisibility(View.VISIBLE);
						downListview.setVisibility(View.VISIBLE);
					}
				} else {
					// Sample mode runs the same data check and also needs chart 0 to hold data,
					// which the callback sets. The chart then takes all of lastHeight, and the
					// list collapses to height 0 and is hidden along with the data row.
					if (diagramData == null
							|| diagramData.averageTickV3.size() == 0
							|| diagramData.countTickV3.size() == 0
							|| diagramData.numberTickV3.size() == 0) {
						return false;
					}
					if (diagramV5[0].getData() == null) {
						return false;
					}
					LayoutParams headParams = diagramLayout.getLayoutParams();
					headParams.height = lastHeight;
					diagramLayout.requestLayout();
					diagramLayout.postInvalidate();

					LayoutParams tailParams = downListview.getLayoutParams();
					tailParams.height = 0;
					downListview.requestLayout();
					downListview.postInvalidate();

					diagramLayout.setVisibility(View.VISIBLE);
					title_layout_data.setVisibility(View.GONE);
					downListview.setVisibility(View.GONE);

					diagramV5[0].isCloseValue(false);
					diagramV5[1].isCloseValue(false);
					diagramV5[2].isCloseValue(false);

					if (isSample) {
						icon.setVisibility(View.GONE);
					} else {
						icon.setVisibility(View.VISIBLE);
					}
				}

				break;
			case HANDLER_CHANGE_TAB:
				// Updates the headers and the visible chart first. The selected tab then gets the
				// pressed background with Z06 text, and the other two get the normal background
				// with A04 text.
				changeBottomTitle();
				if (tabIndex == TAB_INDEX_A) {
					tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
					tabA.setTextColor(SkinUtility.getColor(SkinKey.Z06));
					tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					tabB.setTextColor(SkinUtility.getColor(SkinKey.A04));
					tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					tabC.setTextColor(SkinUtility.getColor(SkinKey.A04));
				} else if (tabIndex == TAB_INDEX_B) {
					tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					tabA.setTextColor(SkinUtility.getColor(SkinKey.A04));
					tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
					tabB.setTextColor(SkinUtility.getColor(SkinKey.Z06));
					tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					tabC.setTextColor(SkinUtility.getColor(SkinKey.A04));
				} else {
					tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					tabA.setTextColor(SkinUtility.getColor(SkinKey.A04));
					tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
					tabB.setTextColor(SkinUtility.getColor(SkinKey.A04));
					tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
					tabC.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				}
				break;
			case HANDLER_REFRESH_ADAPTER:
				// Gives the adapter the tab index along with the rows, so getView reads the field
				// group that matches the shown tab.
				downAdapter.setTabIndex(tabIndex);
				downAdapter.setContentData(mADWave);
				downAdapter.notifyDataSetChanged();
				break;
			default:
				return false;
			}

			return true;
		}
	});

	/**
	 * Loads the header names for the current tab and shows only that tab's chart. The loop expects
	 * title_layout to have at least as many children as there are new names, because its children
	 * were built from the names loaded in onCreate.
	 */
	private void changeBottomTitle() {
		if (tabIndex == TAB_INDEX_A) {
			bottomNames = messageProps.getProperty(
					"BUY_SELL_ABILITY_BOTTOM_AVG_TITLE_NAMES").split(",");
			diagramV5[0].setVisibility(View.VISIBLE);
			diagramV5[1].setVisibility(View.GONE);
			diagramV5[2].setVisibility(View.GONE);
		} else if (tabIndex == TAB_INDEX_B) {
			bottomNames = messageProps.getProperty(
					"BUY_SELL_ABILITY_BOTTOM_TOTAL_TITLE_NAMES").split(",");
			diagramV5[1].setVisibility(View.VISIBLE);
			diagramV5[0].setVisibility(View.GONE);
			diagramV5[2].setVisibility(View.GONE);
		} else {
			bottomNames = messageProps.getProperty(
					"BUY_SELL_ABILITY_BOTTOM_NUM_TTITLE_NAMES").split(",");
			diagramV5[2].setVisibility(View.VISIBLE);
			diagramV5[1].setVisibility(View.GONE);
			diagramV5[0].setVisibility(View.GONE);
		}

		for (int i = 0, length = bottomNames.length; i < length; i++) {
			View v = title_layout.getChildAt(i);
			TextView title_text = (TextView) v.findViewById(R.id.text);
			title_text.setText(bottomNames[i]);
		}
	}

	/**
	 * Records and persists the index so the next fresh onCreate starts on the same tab. It then
	 * queues tab styling before the adapter refresh, and the handler runs both in that order after
	 * this call returns.
	 */
	private void changeTab(int index) {
		tabIndex = index;

		SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(
				ownerActivity);
		sharePreferenceManager.loadPreference();
		sharePreferenceManager.putInt(
				SharePreferenceKey.BUY_SELL_ABILITY_TOP_TAB_INDEX_RECORD, index);

		handler.sendEmptyMessage(HANDLER_CHANGE_TAB);
		handler.sendEmptyMessage(HANDLER_REFRESH_ADAPTER);
	}

	/**
	 * Acts only in composite, multiple-window mode. It passes the function code to the parent
	 * fragment's onActivityResult with request code 1 in Medium mode, or 111 with the Area value
	 * as result code in Simple mode, and sets isSample to match. If neither flag is set, isSample
	 * keeps its value.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(!inComposite)
			return;
		
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
			
			if (configArgs.getBoolean("Medium")) {
				Intent intent = new Intent();
				intent.putExtra("FunctionCode",
						configArgs.getString("FunctionCode"));
				getParentFragment().onActivityResult(
						1,
						0, intent);
				isSample = false;
			} else if (configArgs.getBoolean("Simple")) {
				Intent intent = new Intent();
				intent.putExtra("FunctionCode",
						configArgs.getString("FunctionCode"));
				getParentFragment().onActivityResult(
						111,
						configArgs.getInt("Area"), intent);
				isSample = true;
			}
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// messageProps and configProps are not part of the saved state, so they are reloaded on
		// every creation.
		messageProps = CommonUtility.getMessageProperties(ownerActivity);
		configProps = CommonUtility.getConfigProperties(ownerActivity);

		// A fresh start reads labels from messageProps and reads the tab (default TAB_INDEX_A) and
		// spinner (default 0) from preferences. A restore reads every field back under the keys
		// that onSaveInstanceState writes.
		if (savedInstanceState == null) {

			SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(
					ownerActivity);
			sharePreferenceManager.loadPreference();
			titlteNames = messageProps.getProperty("BUY_SELL_ABILITY_TOP_TAB_TITLE_NEMES")
					.split(",");
			titleCodes = messageProps.getProperty("BUY_SELL_ABILITY_TOP_TAB_TITLE_CODES")
					.split(",");
			spinnerNames = messageProps.getProperty(
					"BUY_SELL_ABILITY_SPINNER_ITEM_NAMES").split(",");
			bottomNames = messageProps.getProperty(
					"BUY_SELL_ABILITY_BOTTOM_AVG_TITLE_NAMES").split(",");

			topTabTextSize = (int) UICalculator.getRatioWidth(ownerActivity,
					DEFAULT_TOP_TAB_TEXT_SIZE);
			tabIndex = sharePreferenceManager.getInt(
					SharePreferenceKey.BUY_SELL_ABILITY_TOP_TAB_INDEX_RECORD,
					TAB_INDEX_A);
			isListIcon = true;
			bottomTitleNum = bottomNames.length;
			// For example, a 1080-pixel-wide screen with five bottom names gives 216 pixels per
			// column.
			itemWidth = (int) (UICalculator.getWidth(ownerActivity) / bottomTitleNum);
			itemHeight = (int) (UICalculator.getRatioWidth(ownerActivity,
					DEFAULT_ITEM_HEIGHT));
			spinnerIndex = sharePreferenceManager.getInt(
					SharePreferenceKey.BUY_SELL_ABILITY_SPINNER_INDEX_RECORD,
					0);
			idCode = "";
		} else {
			titlteNames = savedInstanceState.getStringArray("titlteNames");
			titleCodes = savedInstanceState.getStringArray("titleCodes");
			spinnerNames = savedInstanceState.getStringArray("spinnerNames");
			bottomNames = savedInstanceState.getStringArray("bottomNames");
			topTabTextSize = savedInstanceState.getInt("topTabTextSize");
			tabIndex = savedInstanceState.getInt("tabIndex");
			isListIcon = savedInstanceState.getBoolean("isListIcon");
			bottomTitleNum = savedInstanceState.getInt("bottomTitleNum");
			itemWidth = savedInstanceState.getInt("itemWidth");
			itemHeight = savedInstanceState.getInt("itemHeight");
			spinnerIndex = savedInstanceState.getInt("spinnerIndex");
			idCode = savedInstanceState.getString("idCode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView so the base class sees it during its own setup.
		listenNetwork = true;
		super.onCreateView(inflater, container, savedInstanceState);
			
		layout_2 = inflater
				.inflate(R.layout.fragment_buy_sell_ability, container, false);
		layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

		layout_2.findViewById(R.id.tab_layout).getLayoutParams().height = (int) UICalculator
				.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_HEIGHT);
		layout_2.findViewById(R.id.tab_layout).setBackgroundColor(
				SkinUtility.getColor(SkinKey.A05));

		spinner = (Spinner) layout_2.findViewById(R.id.spinner);
		// Width is the scaled text size times the first name's length plus 2. For example, 28 px
		// with a 4-character name gives 28 × 6 = 168 px.
		spinner.getLayoutParams().width = (int) (UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE)
						* (spinnerNames[0].length() + 2));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ownerActivity,
				android.R.layout.simple_spinner_item, spinnerNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembers and persists the choice so a fresh onCreate restores it.
				spinnerIndex = position;

				SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(
						ownerActivity);
				sharePreferenceManager.loadPreference();
				sharePreferenceManager
						.putInt(SharePreferenceKey.BUY_SELL_ABILITY_SPINNER_INDEX_RECORD,
								position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner.setSelection(spinnerIndex);

		tabA = (DratetoButton) layout_2.findViewById(R.id.tab_a);
		// Replaces the layout id with the tab index so onClick can compare v.getId() with
		// tabIndex; after this, lookups by R.id.tab_a no longer find the button.
		tabA.setId(TAB_INDEX_A);
		tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		// Each tab label is fitted into a quarter of the screen width at the scaled tab text size.
		UICalculator
				.setAutoText(tabA, titlteNames[TAB_INDEX_A],
						(int) (UICalculator.getWidth(ownerActivity) / 4.0F), topTabTextSize,
						SkinUtility.getColor(SkinKey.A04));
		tabA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(tabIndex != v.getId()){
					changeTab(TAB_INDEX_A);
				}
			}
		});

		tabB = (DratetoButton) layout_2.findViewById(R.id.tab_b);
		tabB.setId(TAB_INDEX_B);
		tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		UICalculator
				.setAutoText(tabB, titlteNames[TAB_INDEX_B],
						(int) (UICalculator.getWidth(ownerActivity) / 4.0F), topTabTextSize,
						SkinUtility.getColor(SkinKey.A04));
		tabB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(tabIndex != v.getId()){
					changeTab(TAB_INDEX_B);
				}
			}
		});

		tabC = (DratetoButton) layout_2.findViewById(R.id.tab_c);
		tabC.setId(TAB_INDEX_C);
		tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		UICalculator
				.setAutoText(tabC, titlteNames[TAB_INDEX_C],
						(int) (UICalculator.getWidth(ownerActivity) / 4.0F), topTabTextSize,
						SkinUtility.getColor(SkinKey.A04));
		tabC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(tabIndex != v.getId()){
					changeTab(TAB_INDEX_C);
				}
			}

		});

		icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
		icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_HEIGHT);
		icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_HEIGHT);
		icon.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// Flips the mode, updates the icon image on the UI thread and posts
				// HANDLER_RESET_LAYOUT so the areas are resized for the new mode.
				isListIcon = !isListIcon;
				ownerActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isListIcon) {
							icon.setImageResource(R.drawable.icon_list);
						} else {
							icon.setImageResource(R.drawable.icon_diagram);
						}
					}
				});
				Message m = Message.obtain();
				m.obj = isListIcon;
				m.what = HANDLER_RESET_LAYOUT;
				handler.sendMessage(m);
			}
		});

		diagramLayout = (RelativeLayout) layout_2.findViewById(R.id.diagram);
		diagramLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		// The chart area, title row and list all start INVISIBLE; HANDLER_RESET_LAYOUT shows them
		// only once data has arrived.
		diagramLayout.setVisibility(View.INVISIBLE);
		diagramV5 = new BuySellView[3];
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		for (int index = 0; index < diagramV5.length; index++) {
			// The rotation callback is deliberately empty, so a chart's orientation requests have
			// no effect here.
			diagramV5[index] = new BuySellView(getActivity(),
					new IRotateEventListener() {
						
						@Override
						public void setRequestedOrientation(int index) {
						}
					});
			diagramV5[index].setOnTouchListener(new View.OnTouchListener() {

				// gestureDetector is null when inComposite is false, because onCreateView returns before
				// creating it.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// the detector only exists in window mode
					return gestureDetector != null && gestureDetector.onTouchEvent(event);
				}
			});
			diagramLayout.addView(diagramV5[index], params);
			
		}

		title_layout = (LinearLayout) layout_2.findViewById(R.id.title_layout);
		title_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
		title_layout.setVisibility(View.INVISIBLE);
		int minPadding = (int) (UICalculator.getRatioWidth(ownerActivity, 5));
		LinearLayout.LayoutParams iParam = new LinearLayout.LayoutParams(
				itemWidth, LayoutParams.WRAP_CONTENT);

		iParam.gravity = Gravity.CENTER;
		iParam.setMargins(0, minPadding, 0, minPadding);

		bottomTitleNum = bottomNames.length;
		// Column 0 is plain text with its marker hidden. Columns 1 to 3 show the Circle, Square
		// and Star markers in colours A00, A01 and A08, the same colours as dataBuy, dataSell and
		// dataDeal and the symbols used in the relation text. Columns 2 and 3 shrink their text
		// width by the marker size plus 5 scaled units, and any index above 3 takes the plain
		// branch.
		for (int index = 0; index < bottomTitleNum; index++) {
			if (index == 1) {
				View v = inflater.inflate(
						R.layout.item_legal_person_title_layout, container,
						false);
				v.getLayoutParams().width = itemWidth;
				TextView type = (TextView) v.findViewById(R.id.icon);
				type.setTextColor(SkinUtility.getColor(SkinKey.A00));
				type.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
				type.setGravity(Gravity.CENTER);
				type.setText(getString(R.string.Circle));
				TextView text = (TextView) v.findViewById(R.id.text);
				text.setGravity(Gravity.CENTER);
				UICalculator.setAutoText(text, bottomNames[index], itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE),
						SkinUtility.getColor(SkinKey.A04));
				title_layout.addView(v, iParam);
			} else if (index == 2) {
				View v = inflater.inflate(
						R.layout.item_legal_person_title_layout, container,
						false);
				v.getLayoutParams().width = itemWidth;
				v.setPadding(0, 0, minPadding, 0);
				TextView type = (TextView) v.findViewById(R.id.icon);
				type.setTextColor(SkinUtility.getColor(SkinKey.A01));
				type.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
				type.setGravity(Gravity.CENTER);
				type.setText(getString(R.string.Square));
				TextView text = (TextView) v.findViewById(R.id.text);
				text.setGravity(Gravity.CENTER);
				UICalculator
						.setAutoText(
								text,
								bottomNames[index],
								(int) (itemWidth
										- UICalculator.getRatioWidth(ownerActivity,
												DEFAULT_ITEM_TEXT_SIZE) - UICalculator
										.getRatioWidth(ownerActivity, 5)),
								UICalculator.getRatioWidth(ownerActivity,
										DEFAULT_ITEM_TEXT_SIZE),
								SkinUtility.getColor(SkinKey.A04));
				title_layout.addView(v, iParam);
			} else if (index == 3) {
				View v = inflater.inflate(
						R.layout.item_legal_person_title_layout, container,
						false);
				v.getLayoutParams().width = itemWidth;
				v.setPadding(0, 0, minPadding, 0);
				TextView type = (TextView) v.findViewById(R.id.icon);
				type.setTextColor(SkinUtility.getColor(SkinKey.A08));
				type.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UICalculator.getRatioWidth(ownerActivity, 10));
				type.setGravity(Gravity.CENTER);
				type.setText(getString(R.string.Star));
				TextView text = (TextView) v.findViewById(R.id.text);
				text.setGravity(Gravity.CENTER);
				UICalculator
						.setAutoText(
								text,
								bottomNames[index],
								(int) (itemWidth
										- UICalculator.getRatioWidth(ownerActivity,
												DEFAULT_ITEM_TEXT_SIZE) - UICalculator
										.getRatioWidth(ownerActivity, 5)),
								UICalculator.getRatioWidth(ownerActivity,
										DEFAULT_ITEM_TEXT_SIZE),
								SkinUtility.getColor(SkinKey.A04));
				title_layout.addView(v, iParam);
			} else {
				View v = inflater.inflate(
						R.layout.item_legal_person_title_layout, container,
						false);
				v.getLayoutParams().width = itemWidth;
				TextView type = (TextView) v.findViewById(R.id.icon);
				type.setVisibility(View.GONE);
				TextView text = (TextView) v.findViewById(R.id.text);
				text.setGravity(Gravity.CENTER);
				UICalculator.setAutoText(text, bottomNames[index], itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE),
						SkinUtility.getColor(SkinKey.A04));
				title_layout.addView(v, iParam);
			}
		}

		// The header row is hidden in sample mode, matching the chart-only layout.
		if (isSample) {
			title_layout.setVisibility(View.GONE);
		} else {
			title_layout.setVisibility(View.VISIBLE);
		}

		// A fixed summary row with the same column sizes and colours as the list rows;
		// updateFirstBottomData fills it.
		title_layout_data = (LinearLayout) layout_2
				.findViewById(R.id.title_layout_data);
		title_layout_data.getLayoutParams().height = itemHeight;
		title_layout_data.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		date = (TextView) layout_2.findViewById(R.id.date);
		date.setTextColor(SkinUtility.getColor(SkinKey.A16));
		date.getLayoutParams().height = itemHeight;
		date.getLayoutParams().width = itemWidth;
		date.setGravity(Gravity.CENTER);
		dataBuy = (TextView) layout_2.findViewById(R.id.data_a);
		dataBuy.setTextColor(SkinUtility.getColor(SkinKey.A00));
		dataBuy.getLayoutParams().height = itemHeight;
		dataBuy.getLayoutParams().width = itemWidth;
		dataBuy.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		dataSell = (TextView) layout_2.findViewById(R.id.data_b);
		dataSell.setTextColor(SkinUtility.getColor(SkinKey.A01));
		dataSell.getLayoutParams().height = itemHeight;
		dataSell.getLayoutParams().width = itemWidth;
		dataSell.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		dataDeal = (TextView) layout_2.findViewById(R.id.data_c);
		dataDeal.setTextColor(SkinUtility.getColor(SkinKey.A08));
		dataDeal.getLayoutParams().height = itemHeight;
		dataDeal.getLayoutParams().width = itemWidth;
		dataDeal.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		dataRelation = (TextView) layout_2.findViewById(R.id.data_d);
		dataRelation.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		dataRelation.getLayoutParams().height = itemHeight;
		dataRelation.getLayoutParams().width = itemWidth;
		dataRelation.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		updateFirstBottomData();

		View divide_line = layout_2.findViewById(R.id.divide_line);
		divide_line.setBackgroundColor(DIVIDE_LINE_COLOR);

		// The adapter starts with no rows, so getCount returns 0 until the first response.
		downListview = (ListView) layout_2.findViewById(R.id.listview_down);
		downListview.setVisibility(View.INVISIBLE);
		downAdapter = new ItemDownAdapter();
		downAdapter.setContentData(null);
		downAdapter.setItemWidthHeight(itemWidth, itemHeight);
		downListview.setAdapter(downAdapter);

		// Runs once: it removes itself on the first call, using the older method name below
		// JELLY_BEAN. For example, a 1200-pixel root with a 60-pixel tab bar and an 80-pixel title
		// row gives lastHeight 1060, upWindowHeight 530, and downWindowHeight 470 when itemHeight
		// is 60.
		layout_2.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							layout_2.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							layout_2.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
						bottomTitleHeight = title_layout.getHeight();
						lastHeight = (int) (layout_2.getHeight()
								- UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_HEIGHT) - bottomTitleHeight);
						upWindowHeight = (lastHeight) / 2;
						downWindowHeight = lastHeight - upWindowHeight - itemHeight;
						Message m = Message.obtain();
						m.obj = isListIcon;
						m.what = HANDLER_RESET_LAYOUT;
						handler.sendMessage(m);
					}
				});
		// Applies the persisted or restored tab to the headers, charts, tab styles and adapter,
		// writing the same index back to preferences.
		changeTab(tabIndex);

		// Without inComposite, the fragment gets no double-tap gesture handling and registers nothing with
		// the observer, matching the early return in onDestroyView.
		if(!inComposite)
			return layout_2;
		// Double taps on the root view or the list reach GestureWindow; the chart views forward to
		// the same detector.
		gestureDetector = new GestureDetector(ownerActivity, new GestureWindow());
		layout_2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		downListview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		// Registered only here, after the inComposite check, so onDestroyView removes them under
		// the same condition.
		AppInfo.observer.registerObserver(this, ObserverType.WINDOW_CHANGE);
		AppInfo.observer.registerObserver(this, ObserverType.WINDOW_TOUCH);

		return layout_2;
	}

	/**
	 * Each branch writes the count label into the date column and "-" into the four value columns,
	 * whatever the tab.
	 */
	private void updateFirstBottomData() {
		if (tabIndex == TAB_INDEX_A) {
			UICalculator.setAutoText(date,
					messageProps.getProperty("BUY_SELL_ABILITY_BOTTOM_COUNT"), itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
			UICalculator.setAutoText(dataBuy, "-", itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
			UICalculator.setAutoText(dataSell, "-", itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
			UICalculator.setAutoText(dataDeal, "-", itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
			UICalculator.setAutoText(dataRelation, "-", itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
		} else if (tabIndex == TAB_INDEX_B) {
			UICalculator.setAutoText(date,
					messageProps.getProperty("BUY_SELL_ABILITY_BOTTOM_COUNT"), itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
			UICalculator.setAutoText(dataBuy, "-", itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
			UICalculator.setAutoText(dataSell, "-", itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
			UICalculator.setAutoText(dataDeal, "-", itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
			UICalculator.setAutoText(dataRelation, "-", itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
		} else {
			UICalculator.setAutoText(date,
					messageProps.getProperty("BUY_SELL_ABILITY_BOTTOM_COUNT"), itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
			UICalculator.setAutoText(dataBuy, "-", itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
			UICalculator.setAutoText(dataSell, "-", itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
			UICalculator.setAutoText(dataDeal, "-", itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
			UICalculator.setAutoText(dataRelation, "-", itemWidth,
					UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ownerFunction.dismissProgressDialog();
		// Drops queued messages, including the 100 ms HANDLER_RESET_LAYOUT reposts, so none of
		// them touch views after they are destroyed.
		handler.removeCallbacksAndMessages(null);
		if(!inComposite)
			return;
		AppInfo.observer.removeObserver(this, ObserverType.WINDOW_CHANGE);
		AppInfo.observer.removeObserver(this, ObserverType.WINDOW_TOUCH);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys must match the ones onCreate reads back when it is given a saved bundle.
		outState.putStringArray("titlteNames", titlteNames);
		outState.putStringArray("titleCodes", titleCodes);
		outState.putStringArray("spinnerNames", spinnerNames);
		outState.putStringArray("bottomNames", bottomNames);
		outState.putInt("topTabTextSize", topTabTextSize);
		outState.putInt("tabIndex", tabIndex);
		outState.putBoolean("isListIcon", isListIcon);
		outState.putInt("bottomTitleNum", bottomTitleNum);
		outState.putInt("itemWidth", itemWidth);
		outState.putInt("itemHeight", itemHeight);
		outState.putInt("spinnerIndex", spinnerIndex);
		outState.putString("idCode", idCode);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
	}

	/**
	 * Tries the config keys in a fixed order and returns the first non-empty value split on
	 * commas, or null when none is set. The result becomes the chart's dataRange.
	 */
	private String[] getdataRange() {
		String[] range_key = { "POW00" + "_" + "RTDiagram_Range",
				"01" + "ZZ" + "_" + "RTDiagram_Range",
				"_" + "ZZ" + "_" + "RTDiagram_Range",
				"01" + "_" + "RTDiagram_Range",
				"RTDiagram_Range" };
		for (int i = 0; i < range_key.length; i++) {
			String property = CommonUtility.getConfigProperties(getActivity())
					.getProperty(range_key[i], "");
			if (!property.equals("")) {
				return property.split(",");
			}
		}

		return null;
	}

	@Override
	public void refreshData() {
		// While isCallBackOver is false, refresh calls are skipped instead of queued.
		if (isCallBackOver) {
			sendTelegram("2");
		}
	}

	private ICallback queryTW = new ICallback() {

		@Override
		public void callbackTimeout() {
			// A timeout only shows a toast; charts and rows keep their last data.
			ToastUtility.showMessage(ownerActivity,
					messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		}

		@Override
		public void callback(TelegramData td) {

			// Both codes must be 0 for success; otherwise the server message is shown and nothing
			// is updated.
			if (td.gatewayCode == 0 && td.peterCode == 0) {

				diagramData = new JBData(td.json);
				diagramData.dataRange = getdataRange();

				// Chart n gets data type n, so the chart index, data type and tab index all line
				// up.
				for (int index = 0; index < 3; index++) {
					diagramV5[index].setData(diagramData);
					diagramV5[index].setDataType(index);
					diagramV5[index].setDataMode(true);
					diagramV5[index].dataChanged();
				}
				// Cleared so that the reset loop waits until the list has drawn rows from this new
				// data.
				isChangeOver = false;
				mADWave = ParserTelegram.parseAAjb(td.json);
				downAdapter.setContentData(mADWave);
				downAdapter.notifyDataSetInvalidated();

				isCallBackOver = true;
				Message m = Message.obtain();
				m.obj = isListIcon;
				m.what = HANDLER_RESET_LAYOUT;
				handler.sendMessage(m);
			} else {
				ToastUtility.showMessage(ownerActivity, td.message);
			}
		}
	};

	/**
	 * A negative sequence number from publishD2QTelegram means the request was not sent, and its
	 * error text is shown.
	 */
	private void sendTelegram(String getType) {
		int seqno = PublishTelegram.getInstance().publishD2QTelegram(
				FunctionTelegram.getInstance().getGETJWV3(getType), queryTW);
		if (seqno < 0) {
			ToastUtility.showMessage(ownerActivity, getErrorMessage(seqno));
		}
	}

	/**
	 * Keeps its own mADWave and tabIndex, which shadow the fragment's fields and are set only
	 * through the setters. Row text is still sized with the fragment's itemWidth.
	 */
	private class ItemDownAdapter extends BaseAdapter {

		private final String TYPE_A = "A0";
		private final String TYPE_B = "B0";

		private String productType = TYPE_A;
		private ADWave mADWave;
		private int width;
		private int height;
		private int tabIndex;

		public void refresh(ADWave adWave) {
			mADWave = adWave;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// No rows while no data has arrived or the parsed object has no item list.
			if (mADWave == null || mADWave.item == null)
				return 0;
			return mADWave.item.size();
		}

		@Override
		public Object getItem(int position) {
			return mADWave.item.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewDownHolder holder;
			View rowView = view;

			// A new row is inflated and styled only when no recycled view is offered; recycled
			// rows reuse the holder stored in their tag.
			if (view == null) {
				holder = new ViewDownHolder();
				rowView = ownerActivity
						.getLayoutInflater()
						.inflate(R.layout.item_legal_person_left_layout,
								parent, false);
				rowView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
				holder.date = (TextView) rowView.findViewById(R.id.date);
				holder.date.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.date.getLayoutParams().height = height;
				holder.date.getLayoutParams().width = width;
				holder.date.setGravity(Gravity.CENTER);
				holder.buy = (TextView) rowView.findViewById(R.id.data_a);
				holder.buy.setTextColor(SkinUtility.getColor(SkinKey.A00));
				holder.buy.getLayoutParams().height = height;
				holder.buy.getLayoutParams().width = width;
				holder.buy
						.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				holder.sell = (TextView) rowView.findViewById(R.id.data_b);
				holder.sell.setTextColor(SkinUtility.getColor(SkinKey.A01));
				holder.sell.getLayoutParams().height = height;
				holder.sell.getLayoutParams().width = width;
				holder.sell
						.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				holder.deal = (TextView) rowView.findViewById(R.id.data_c);
				holder.deal.setTextColor(SkinUtility.getColor(SkinKey.A08));
				holder.deal.getLayoutParams().height = height;
				holder.deal.getLayoutParams().width = width;
				holder.deal
						.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				holder.relation = (TextView) rowView.findViewById(R.id.data_d);
				holder.relation
						.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.relation.getLayoutParams().height = height;
				holder.relation.getLayoutParams().width = width;
				holder.relation.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);
				rowView.setTag(holder);
			} else {
				holder = (ViewDownHolder) rowView.getTag();
			}

			// Every cell is reset before filling, so a recycled row never keeps text from another
			// position.
			holder.date.setText("++");
			holder.buy.setText("++");
			holder.sell.setText("++");
			holder.deal.setText("++");
			holder.relation.setText("++");

			// Stays empty when any two values are equal, because every branch below needs strict
			// inequalities.
			String compareString = "";
			if (tabIndex == TAB_INDEX_A) {
				UICalculator.setAutoText(holder.date,
						((ADWaveItem) getItem(position)).time, itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
				UICalculator.setAutoText(holder.buy,
						((ADWaveItem) getItem(position)).buyI, itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
				UICalculator.setAutoText(holder.sell,
						((ADWaveItem) getItem(position)).sellJ, itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
				UICalculator.setAutoText(holder.deal,
						((ADWaveItem) getItem(position)).dealH, itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));

				// Each value must be numeric, because parseFloat throws on any other text.
				float i = Float.parseFloat(((ADWaveItem) getItem(position)).buyI);
				float j = Float.parseFloat(((ADWaveItem) getItem(position)).sellJ);
				float h = Float.parseFloat(((ADWaveItem) getItem(position)).dealH);
				// For example, i=3, j=2, h=1 gives Circle>Square>Star, and i=1, j=2, h=3 gives
				// Star>Square>Circle.
				if (i > j && j > h) {
					compareString = getString(R.string.Circle) + ">"
							+ getString(R.string.Square) + ">"
							+ getString(R.string.Star);
				} else if (j > i && i > h) {
					compareString = getString(R.string.Square) + ">"
							+ getString(R.string.Circle) + ">"
							+ getString(R.string.Star);
				} else if (i > h && h > j) {
					compareString = getString(R.string.Circle) + ">"
							+ getString(R.string.Star) + ">"
							+ getString(R.string.Square);
				} else if (h > i && i > j) {
					compareString = getString(R.string.Star) + ">"
							+ getString(R.string.Circle) + ">"
							+ getString(R.string.Square);
				} else if (j > h && h > i) {
					compareString = getString(R.string.Square) + ">"
							+ getString(R.string.Star) + ">"
							+ getString(R.string.Circle);
				} else if (h > j && j > i) {
					compareString = getString(R.string.Star) + ">"
							+ getString(R.string.Square) + ">"
							+ getString(R.string.Circle);
				}
				UICalculator
						.setAutoText(
								holder.relation,
								compareString,
								itemWidth,
								UICalculator.getRatioWidth(ownerActivity,
										DEFAULT_ITEM_TEXT_SIZE));
			} else if (tabIndex == TAB_INDEX_B) {
				UICalculator.setAutoText(holder.date,
						((ADWaveItem) getItem(position)).time, itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
				UICalculator.setAutoText(holder.buy,
						((ADWaveItem) getItem(position)).buyC, itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
				UICalculator.setAutoText(holder.sell,
						((ADWaveItem) getItem(position)).sellD, itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
				UICalculator.setAutoText(holder.deal,
						((ADWaveItem) getItem(position)).dealB, itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));

				float c = Float.parseFloat(((ADWaveItem) getItem(position)).buyC);
				float d = Float.parseFloat(((ADWaveItem) getItem(position)).sellD);
				float b = Float.parseFloat(((ADWaveItem) getItem(position)).dealB);
				if (c > d && d > b) {
					compareString = getString(R.string.Circle) + ">"
							+ getString(R.string.Square) + ">"
							+ getString(R.string.Star);
				} else if (d > c && c > b) {
					compareString = getString(R.string.Square) + ">"
							+ getString(R.string.Circle) + ">"
							+ getString(R.string.Star);
				} else if (c > b && b > d) {
					compareString = getString(R.string.Circle) + ">"
							+ getString(R.string.Star) + ">"
							+ getString(R.string.Square);
				} else if (b > c && c > d) {
					compareString = getString(R.string.Star) + ">"
							+ getString(R.string.Circle) + ">"
							+ getString(R.string.Square);
				} else if (d > b && b > c) {
					compareString = getString(R.string.Square) + ">"
							+ getString(R.string.Star) + ">"
							+ getString(R.string.Circle);
				} else if (b > d && d > c) {
					compareString = getString(R.string.Star) + ">"
							+ getString(R.string.Square) + ">"
							+ getString(R.string.Circle);
				}
				UICalculator
						.setAutoText(
								holder.relation,
								compareString,
								itemWidth,
								UICalculator.getRatioWidth(ownerActivity,
										DEFAULT_ITEM_TEXT_SIZE));
			} else {
				UICalculator.setAutoText(holder.date,
						((ADWaveItem) getItem(position)).time, itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
				UICalculator.setAutoText(holder.buy,
						((ADWaveItem) getItem(position)).buyF, itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
				UICalculator.setAutoText(holder.sell,
						((ADWaveItem) getItem(position)).sellG, itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
				UICalculator.setAutoText(holder.deal,
						((ADWaveItem) getItem(position)).dealE, itemWidth,
						UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));

				float f = Float.parseFloat(((ADWaveItem) getItem(position)).buyF);
				float g = Float.parseFloat(((ADWaveItem) getItem(position)).sellG);
				float e = Float.parseFloat(((ADWaveItem) getItem(position)).dealE);
				if (f > g && g > e) {
					compareString = getString(R.string.Circle) + ">"
							+ getString(R.string.Square) + ">"
							+ getString(R.string.Star);
				} else if (g > f && f > e) {
					compareString = getString(R.string.Square) + ">"
							+ getString(R.string.Circle) + ">"
							+ getString(R.string.Star);
				} else if (f > e && e > g) {
					compareString = getString(R.string.Circle) + ">"
							+ getString(R.string.Star) + ">"
							+ getString(R.string.Square);
				} else if (e > f && f > g) {
					compareString = getString(R.string.Star) + ">"
							+ getString(R.string.Circle) + ">"
							+ getString(R.string.Square);
				} else if (g > e && e > f) {
					compareString = getString(R.string.Square) + ">"
							+ getString(R.string.Star) + ">"
							+ getString(R.string.Circle);
				} else if (e > g && g > f) {
					compareString = getString(R.string.Star) + ">"
							+ getString(R.string.Square) + ">"
							+ getString(R.string.Circle);
				}
				UICalculator
						.setAutoText(
								holder.relation,
								compareString,
								itemWidth,
								UICalculator.getRatioWidth(ownerActivity,
										DEFAULT_ITEM_TEXT_SIZE));
			}

			// Tells HANDLER_RESET_LAYOUT that at least one row has been drawn, which ends its 100
			// ms wait loop.
			isChangeOver = true;
			return rowView;
		}

		public void setTabIndex(int index) {
			this.tabIndex = index;
		}

		public void setContentData(ADWave adWave) {
			mADWave = adWave;
		}

		public void setItemWidthHeight(int itemWidth, int itemHeight) {
			width = itemWidth;
			height = itemHeight;
		}

		public void setProductType(String productType) {
			this.productType = productType;
		}
	}

	/**
	 * In multiple-window mode a double tap reports to the parent fragment with request code 100
	 * plus the Area value (Simple) or 101 (otherwise). In any other mode it broadcasts
	 * NOTIFICATION_WINDOW_CHANGE carrying this fragment's FRAME, and does nothing when no frame is
	 * set. The tap is always consumed.
	 */
	private class GestureWindow extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
				if(configArgs.getBoolean("Simple"))
					getParentFragment().onActivityResult(
							100, configArgs.getInt("Area"), null);
				else
					getParentFragment().onActivityResult(
							101, 0, null);
			}
			else{
				String frame = configArgs.getString("FRAME");
				if(frame == null) return true;
				Bundle delivery = new Bundle();
				delivery.putString("FRAME", frame);
				AppInfo.observer.notifyObserver(
						ObserverType.NOTIFICATION_WINDOW_CHANGE, delivery, null);
			}

			return true;
		}
	}

	/**
	 * The item itself must not be null; only its code may be missing.
	 */
	@Override
	public void setSTKItem(STKItem item) {
		if(item.code != null){
			this.idCode = item.code;
		}
		else{
			this.idCode = "";
		}
	}

	/**
	 * WINDOW_CHANGE only records the new status. WINDOW_TOUCH is forwarded to the handler with the
	 * delivery bundle, which must carry the touch string read by HANDLER_LAYOUT_CHANGE.
	 */
	@Override
	public void updateChange(ObserverType change, Bundle saveValue, Bundle delivery) {
		
		if (change == ObserverType.WINDOW_CHANGE) {
			mWindowState = saveValue.getInt("AFTER_STATUS");	
		}
		else if(change == ObserverType.WINDOW_TOUCH){
			Message message = new Message();
			message.what = HANDLER_LAYOUT_CHANGE;
			message.setData(delivery);
			handler.sendMessage(message);
		}
	}

	@Override
	protected void handleNetworkStatus(NetworkStatus status) {
	}

	/**
	 * Caches the five cell views of a list row so getView skips findViewById on recycled rows.
	 */
	private class ViewDownHolder {
		TextView date, buy, sell, deal, relation;
	}
}
