/*
 * A four-tab stock picker popup: keyword search, custom watch-list groups, a category drill-down
 * and a recent-browse history. The constructor loads message and config properties, restores or
 * resets saved state, then inflates the root layout and gives each tab a button, an ItemsAdapter
 * and a CachedLayerItemList, all indexed by function id 0 to 3. List clicks go through
 * ResultItemsListener, which sends telegram requests through PublishTelegram. The response
 * callbacks parse STKItem lists into shared fields and post messages to handler, and handler
 * pushes names and codes into the tab's adapter via setListChange. Each tab's CachedLayerItemList
 * stack depth decides which layer is on screen and what a click means. Choosing a stock ends in
 * jumpForwardAlertSetting, which hands the item to the static listener or to IFunction; subclasses
 * supply only colors, sizes and visibility.
 */
package com.drateto.function.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.function.object.ActivityResultCallBack;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IItemsObserver;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;

import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Subclasses only fill in the abstract skin hooks at the end of the class. Callers show the layout
 * returned by getView(), not this View itself.
 */
public abstract class BaseCommonSearchView extends View {

	private final String TAG = "CommonSearchView";

	private final boolean DEBUG = false;

	/**
	 * Request code passed to startActivityForResult for speech input; the activity-result callback
	 * ignores any other code.
	 */
	private final int RESULT_SPEECH = 1;

	/**
	 * The four function ids are also array indexes into funcButtons, backToFormerButtons,
	 * resultAdapters and cachedLayerLists. They double as handler message codes 0 to 3, so other
	 * message codes must stay outside that range.
	 */
	public static final int FUNCTION_SEARCH = 0;

	public static final int FUNCTION_CUSTOM = 1;

	public static final int FUNCTION_CATEGORY = 2;

	public static final int FUNCTION_HISTORY = 3;

	/**
	 * Maps a tab index to its function id; here the mapping is the identity, so FUNCTIONS[i] == i.
	 */
	private final int[] FUNCTIONS = { FUNCTION_SEARCH, FUNCTION_CUSTOM, FUNCTION_CATEGORY, FUNCTION_HISTORY };

	//////////////////////////////////////
	// These memory space can be restored/
	///////////////////////////////////////
	/** 預設為搜尋 */
	private int DEFAULT_PAGE = FUNCTIONS[0];

	/** 上次搜尋的關鍵字 */
	private String SEARCH_COMMAND = "";

	/** 上次自選股所在階層 */
	private int CUSTOM_LAYER = 1;

	/** 上次自選股群組代碼 */
	private String CUSTOM_GID = "";

	/** 上次類股報價所在階層 */
	private int CATEGORY_LAYER = 1;

	/** 上次主分類所在位置 */
	private int CATEGORY_LAYER_ONE_POSITION = -99;

	/** 上次次分類所在位置 */
	private int CATEGORY_LAYER_TWO_POSITION = -99;

	/** 搜尋結果位置 */
	private int SEARCH_RESULT_POSITION = -99;

	/** 判斷上次是否為正常狀態下的 return */
	private boolean IS_NORMAL_EXIT = true;

	// /////////////////////////////////
	// 證券資訊
	// ////////////////////////////////
	private ArrayList<STKItem> stkItems;

	/**
	 * List that jumpForwardAlertSetting indexes by the clicked position when it calls the
	 * listener. The search, custom, category and history callbacks set it; the single-item fetch
	 * after a search click does not.
	 */
	private ArrayList<STKItem> tempQueryItemData;

	/**
	 * Size of the latest keyword search result. It is set in the response callback before
	 * SHOW_RESULTS_IN_RESULT_VIEW is posted, and that handler case reads it to choose between
	 * listing results and showing not-found.
	 */
	private int count = 0;

	// /////////////////////////////////

	private Properties messageProperties;

	/**
	 * Holds comma-separated category lists under keys such as TW_Name/TW_Code, CN_Name/CN_Code and
	 * <code>_Name/<code>_Code for sub-categories. The name and code lists must line up by
	 * position.
	 */
	private Properties configProperties;

	// layout

	/** 功能頁面所在的 FrameLayout */
	private FrameLayout searchAndResultView;

	/** 搜尋模式輸入框 */
	private DratetoEditText searchTextET;

	/**
	 * One button per tab, indexed by function id. focusToFunction attaches their click listeners,
	 * and the subclass decides their selected and unselected backgrounds.
	 */
	private Button[] funcButtons = new Button[4];

	/** 每個功能各自的返回上一層按鈕 */
	private Button[] backToFormerButtons = new Button[4];

	/**
	 * Each adapter lives as long as this view, and every rebuilt page binds the same one, so a
	 * tab's list keeps its content across tab switches.
	 */
	private ItemsAdapter[] resultAdapters = new ItemsAdapter[4];

	/**
	 * Per-tab layer stacks. For custom, depth 1 is the group names and depth 2 is the stocks of a
	 * group. For category, depth 1 is main categories, 2 is sub-categories (or stocks in STK mode)
	 * and 3 is stocks.
	 */
	private CachedLayerItemList[] cachedLayerLists = new CachedLayerItemList[4];

	// view

	private Button recordFunction;

	private Button searchFunction;

	private Button customFunction;

	private Button typeFunction;

	/**
	 * Receives the AlertNotification event bundle from jumpForwardAlertSetting when the listener
	 * branch is off.
	 */
	private IFunction function;

	/**
	 * Inflated popup root. The progress-bar handler cases look up the result frame inside it, so
	 * it must be set before any progress message runs.
	 */
	protected View rootView = null;

	// logic

	private StringBuffer sbMarket = new StringBuffer();

	/** ex: "NO", "TW", "CN" */
	private String top = "NO";

	// class
	private ArrayList<STKItem> tempItemData;

	/**
	 * The constructor casts its Context to Activity, so passing a non-Activity context throws
	 * ClassCastException.
	 */
	private Activity activity;

	// static
	private static CommonSearchInterface listener;

	// category
	private String[] categoryNames;

	/**
	 * Parallel to categoryNames; a click on the main layer uses the same position to index both
	 * arrays.
	 */
	private String[] categoryCodes;

	/**
	 * Codes for the sub-category layer, lined up with the names shown at layer 1. It is null after
	 * an STK-prefixed main category is chosen or when the config has no codes for it.
	 */
	private String[] subCategoryCodes;

	/**
	 * True once a main category whose code starts with "STK" is picked under product type 100002.
	 * In that mode layer 1 of the category stack holds stocks directly, and rows render with
	 * codes.
	 */
	private boolean isStartWithSTK = false;

	/**
	 * Set by keyword search and the history page, cleared by the other pages. When it is false and
	 * tempItemData is null, stock-style rows render as an empty placeholder.
	 */
	private boolean isSearchMode = false;

	// constant
	private final int SHOW_BACK_BUTTON = 501;

	/**
	 * Message codes for handler and searchCallBackHandler. They are distinct from each other and
	 * from the tab ids 0 to 3 that handler also receives.
	 */
	private final int HIDE_BACK_BUTTON = 502;

	private final int JUMP_TO_ALERT_SETTING_AND_SAVE = 201;

	private final int SHOW_RESULTS_IN_RESULT_VIEW = 202;

	private final int HANDLER_SHOW_LIST_VIEW = 203;

	private final int HANDLER_SHOW_DIALOG_PROGRESS = 9;

	private final int HNALDER_DIMISS_DIALOG_PROGRESS = 10;

	private final int HANDLER_RECOVERY_DATA = 13;

	private final int INPUT_SPEECH_TO_TEXT = 14;

	/**
	 * The caller's Bundle, not a copy. The constructor writes into it, so the caller sees the
	 * ReplaceAlertSettingAsStockDetail flag as well.
	 */
	private Bundle config;

	/**
	 * The three setup steps run in a fixed order: properties first, because onCreate reads
	 * configProperties and onCreateView reads messageProperties; then saved state; then the
	 * layout, which needs DEFAULT_PAGE and the category arrays.
	 */
	public BaseCommonSearchView(Context context, IFunction function, Bundle config) {
		super(context);

		this.activity = (Activity) context;

		this.config = config;

		// Forces the listener branch in jumpForwardAlertSetting, unless the caller clears the flag
		// in the same Bundle later.
		config.putBoolean("ReplaceAlertSettingAsStockDetail", true);

		this.function = function;

		onAttach();

		onCreate();

		onCreateView();
	}

	/**
	 * Pops the top layer of one tab's stack. Search and history only pop. Custom and category also
	 * sync their layer field and post the names of the new top layer to be redrawn. Example: a
	 * custom stack of 2 removes index 1, CUSTOM_LAYER becomes 1, the back button is hidden and the
	 * group names from layer 0 are shown again.
	 */
	private void backToFromerPage(int id) {

		switch (id) {
		case FUNCTION_SEARCH:
			// An empty search stack is left alone; the list on screen is not refreshed here.
			if (cachedLayerLists[0].getLayerCount() != 0) {
				int removeIndex = cachedLayerLists[0].getLayerCount() - 1;
				cachedLayerLists[0].removeLayer(removeIndex);
			}

			break;

		case FUNCTION_CUSTOM:
			if (cachedLayerLists[1].getLayerCount() != 0) {
				int removeIndex = cachedLayerLists[1].getLayerCount() - 1;
				cachedLayerLists[1].removeLayer(removeIndex);
				// CUSTOM_LAYER mirrors the stack depth; ItemsAdapter.getCount and handler case 1
				// use it to choose between group rows and stock rows.
				CUSTOM_LAYER = cachedLayerLists[1].getLayerCount();

				// Both UI changes go through handler so they run in order on the handler's thread:
				// hide the button, then redraw the list.
				handler.sendMessage(Message.obtain(handler, HIDE_BACK_BUTTON, backToFormerButtons[FUNCTION_CUSTOM]));
				// getItemNamesByLayer casts to String[], so the layer below the removed one must
				// be a names layer. For custom that is layer 0, the group names.
				handler.sendMessage(Message.obtain(handler, FUNCTION_CUSTOM,
						cachedLayerLists[FUNCTION_CUSTOM].getItemNamesByLayer(removeIndex - 1)));
			}
			break;

		case FUNCTION_CATEGORY:
			// Leaving STK mode makes handler case 2 and the adapter go back to name-only rows.
			if (isStartWithSTK) {
				isStartWithSTK = false;
			}

			// Scrolls the shared result list back to its first row so the re-shown layer starts at
			// the top.
			if ((ListView) rootView.findViewById(R.id.search_result_listview) != null) {
				((ListView) rootView.findViewById(R.id.search_result_listview)).setSelectionFromTop(0, 0);
			}

			if (cachedLayerLists[2].getLayerCount() != 0) {
				int removeIndex = cachedLayerLists[2].getLayerCount() - 1;

				cachedLayerLists[2].removeLayer(removeIndex);
				CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();

				// Clears the remembered positions of layers no longer on screen. Example: popping
				// from 3 to 2 clears only the layer-two position, and popping from 2 to 1 clears
				// both.
				if (CATEGORY_LAYER == 2) {
					CATEGORY_LAYER_TWO_POSITION = -99;
				} else if (CATEGORY_LAYER == 1) {
					CATEGORY_LAYER_ONE_POSITION = -99;
					CATEGORY_LAYER_TWO_POSITION = -99;
				}

				// The back button stays visible while a sub-layer is shown and hides only on
				// return to the main-category layer.
				if (cachedLayerLists[2].getLayerCount() < 2)
					handler.sendMessage(Message.obtain(handler, HIDE_BACK_BUTTON, backToFormerButtons[FUNCTION_CATEGORY]));

				// From depth 3 this shows the layer-1 sub-category names; from depth 2 it shows
				// the layer-0 main names.
				handler.sendMessage(Message.obtain(handler, FUNCTION_CATEGORY,
						cachedLayerLists[FUNCTION_CATEGORY].getItemNamesByLayer(removeIndex - 1)));
			}
			break;

		case FUNCTION_HISTORY:
			// History only pops; its list is rebuilt from storage each time the history page is
			// built.
			if (cachedLayerLists[3].getLayerCount() != 0) {
				int removeIndex = cachedLayerLists[3].getLayerCount() - 1;

				cachedLayerLists[3].removeLayer(removeIndex);
			}
			break;
		}
	}

	/**
	 * Restores the last position only when the stored flag AlertSettingIsNormalExit is true;
	 * otherwise restoreDefault resets the fields. The flag is consumed right away, so a later
	 * construction without it falling true again starts from defaults.
	 */
	private void loadSharePreference() {
		// 檢查是否為正常狀態
		SharePreferenceManager spManager = new SharePreferenceManager(activity);
		spManager.loadPreference();
		boolean isNormal = spManager.getBoolean("AlertSettingIsNormalExit", false);
		IS_NORMAL_EXIT = isNormal;

		if (isNormal) {
			// Clearing both the field and the stored flag makes the restore one-shot.
			IS_NORMAL_EXIT = false;
			spManager.putBoolean("AlertSettingIsNormalExit", false);

			// 如果是就回復上次離開的結果，否則恢復預設
			DEFAULT_PAGE = spManager.getInt("AlertSettingDefaultPage", FUNCTIONS[0]);

			SEARCH_COMMAND = spManager.getString("AlertSettingSearchCommand", "");

			// The custom layer always starts at the group list, even when a group id is restored.
			CUSTOM_LAYER = 1;
			CUSTOM_GID = spManager.getString("AlertSettingCustomGid", "");

			CATEGORY_LAYER_ONE_POSITION = spManager.getInt("AlertSettingSubCategoryLayerOnePosition", -99);
			CATEGORY_LAYER_TWO_POSITION = spManager.getInt("AlertSettingSubCategoryLayerTwoPosition", -99);

		} else {
			// 如果不是就回復預設
			restoreDefault();
		}
	}

	/**
	 * Must run before onCreate and onCreateView, because both read the properties loaded here.
	 */
	private void onAttach() {
		// 讀取字串
		messageProperties = CommonUtility.getMessageProperties(activity);

		// 讀取 layout config
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	/**
	 * Saved state is loaded before anything else; then the market list and the main category
	 * arrays are built for later searches and the category page.
	 */
	private void onCreate() {

		// load share preference
		loadSharePreference();

		// Joins the market codes with commas, e.g. {"01","02"} gives "01,02"; an empty array
		// leaves sbMarket empty.
		String[] code = CommonInfo.getMarket();

		for (int i = 0; i < code.length; i++) {
			if (i == (code.length - 1)) {
				sbMarket.append(code[i]);
			} else {
				sbMarket.append(code[i]).append(",");
			}
		}

		/**
		 * 由 config 的主類股參數設定值設定要查詢哪一種類別的股
		 */
		if (top.equals("NO")) {
			// Product type 100002 selects the CN keys and any other type the TW keys. The config
			// must define both the name and code keys for the chosen set, and top records which
			// set was used for sendSearchCommand.
			if (CommonInfo.productType == 100002) {
				categoryNames = configProperties.getProperty("CN_Name").split(",");
				categoryCodes = configProperties.getProperty("CN_Code").split(",");
				top = "CN";
			} else {
				categoryNames = configProperties.getProperty("TW_Name").split(",");
				categoryCodes = configProperties.getProperty("TW_Code").split(",");
				top = "TW";
			}
		}
	}

	/**
	 * Installs the click handler for tab id. A click makes id the default page, repaints every tab
	 * button and then the selected one, and replaces the frame content with a freshly built page
	 * for that tab.
	 */
	private void focusToFunction(final int id) {

		funcButtons[id].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Every button first gets the unselected background; the loop also records the
				// clicked tab as DEFAULT_PAGE.
				for (Button b : funcButtons) {
					if (b == funcButtons[id]) {
						DEFAULT_PAGE = FUNCTIONS[id];
					}

					// 將按鈕設定為沒有被選取時的狀態
					b.setBackgroundResource(getFunctionButtonBackground(id, true));
				}

				// 將該被選取的按鈕設為選取狀態
				funcButtons[DEFAULT_PAGE].setBackgroundResource(getFunctionButtonBackground(DEFAULT_PAGE, false));

				// 每個 function 都有各自的 view 輪替的時候就是將所有 view 清空重新 addView
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

				// Removing the old views also drops any progress overlay, so the next progress
				// message creates a new one. Building the page again also rolls back the custom
				// and category stacks inside getFunctionPage.
				searchAndResultView.removeAllViews();
				searchAndResultView.addView(getFunctionPage(FUNCTIONS[id]), params);
			}
		});
	}

	/** 功能顯示區的view */
	private View getFunctionPage(int id) {

		// Builds the page for one tab: it rolls the custom and category stacks back to their top
		// layers, inflates the tab's layout, binds the tab's lasting adapter and click listener,
		// and seeds the first layer when the stack is empty. The history page also starts a
		// network fetch of the stored codes.
		View view = null;

		switch (id) {
		case FUNCTION_SEARCH:
			// clean data
			isSearchMode = false;

			// back to 上一頁
			if (cachedLayerLists[1].getLayerCount() != 1) {
				// A custom stack deeper than one is popped back to the group list. At depth 0 the
				// call does nothing, because backToFromerPage guards the pop.
				backToFromerPage(1);
			} // end if

			// The category stack is popped down to the main layer: one pop from depth 2, two pops
			// from depth 3.
			if (cachedLayerLists[2].getLayerCount() == 2) {
				backToFromerPage(2);
			} else if (cachedLayerLists[2].getLayerCount() == 3) {
				backToFromerPage(2);
				backToFromerPage(2);
			}

			// view
			view = LayoutInflater.from(activity).inflate(R.layout.layout_add_new_conditions_with_searchbar, null);

			// result list view
			ListView resultView = (ListView) view.findViewById(R.id.search_result_listview);

			// The list background comes from the subclass hook, so each skin controls it.
			resultView.setBackgroundColor(getListBackgroundColor());

			// search function
			resultView.setTag("FUNCTION_SEARCH");
			// Search rows are handled by the search branch of ResultItemsListener, and
			// resultAdapters[0] keeps the last results.
			resultView.setOnItemClickListener(new ResultItemsListener(FUNCTION_SEARCH));
			resultView.setAdapter(resultAdapters[0]);
			// Turning off the scroll-container flag keeps the list from shrinking when the soft
			// keyboard opens.
			resultView.setScrollContainer(false);

			// The input field is looked up again on every rebuild; the search button and the
			// speech handler both read this field.
			searchTextET = (DratetoEditText) view.findViewById(R.id.search_edittext);

			searchTextET.setHint(messageProperties.getProperty("SEARCH_HINT", "" /* default */));
			searchTextET.setHintTextColor(getSearchTextColor());
			searchTextET.setTextColor(getSearchTextColor());
			searchTextET.setBackgroundColor(getSearchTextBackgroundColor());
			searchTextET.setText("");
			searchTextET.setSingleLine();
			// Height is 36 ratio-width units, the same as the search button, so the two line up.
			searchTextET.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);

			// 搜尋按鈕
			Button searchBtn = (Button) view.findViewById(R.id.search_btn);
			searchBtn.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
			searchBtn.setBackgroundResource(getSearchButtonBackground());
			// The label is auto-sized to fit a fifth of the screen width at 16 ratio units.
			UICalculator.setAutoText(searchBtn, messageProperties.getProperty("SEARCH", ""), (int) (UICalculator.getWidth(activity) / 5f), UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));
			// The subclass decides whether the explicit search button is shown at all.
			searchBtn.setVisibility(getSearchButtonVisibility());
			searchBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The keyboard is hidden first so the result list is not covered.
					Utility.hiddenKeyboard(activity, v);

					// The trimmed text is kept in SEARCH_COMMAND; an all-space entry becomes empty
					// and gets the prompt toast in sendSearchCommand.
					SEARCH_COMMAND = searchTextET.getText().toString().trim();

					// Dropping the old list makes handler case 0 show names from the new response
					// instead of stale codes.
					tempItemData = null;

					sendSearchCommand(SEARCH_COMMAND);

					// The field is cleared after the request is sent, so the query text is read
					// before this point.
					searchTextET.setText(null);
				}
			});

			// 判斷是否要新增語音轉文字輸入
			if (CommonUtility.isSupportSpeechToText(activity, TeleCharge.getChargeType())) {

				// Registered every time the search page is built. A recognized result becomes an
				// INPUT_SPEECH_TO_TEXT message, so the field is written from the handler rather
				// than from the result callback.
				BaseActivity.setActivityResultListener(new ActivityResultCallBack() {

					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {

						if (requestCode == RESULT_SPEECH) {
							// A cancelled recognition or a missing result Intent shows the speech
							// error toast and leaves the field unchanged.
							if (resultCode == Activity.RESULT_OK && null != data) {

								// EXTRA_RESULTS carries the recognizer's candidate strings; the
								// handler uses only the first one.
								ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

								Message msg = Message.obtain();
								msg.what = INPUT_SPEECH_TO_TEXT;
								msg.obj = text;
								handler.sendMessage(msg);

							} else {
								ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
							}
						}
					}
				});

				// 語音轉文字
				final ImageButton imageButton = (ImageButton) view.findViewById(R.id.speak_now);
				imageButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
				imageButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Uses the platform recognizer with the free-form language model.
						Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

						try {
							// With no recognizer activity installed, startActivityForResult throws
							// ActivityNotFoundException, which the catch below turns into a toast.
							activity.startActivityForResult(intent, RESULT_SPEECH);

							// The field is cleared when recognition starts so the recognized text
							// replaces the old input.
							searchTextET.setText("");
						} catch (ActivityNotFoundException e) {
							ToastUtility.showMessage(activity, messageProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
						}
					}
				});
				// The speech button is shown only when speech input is supported; the layout
				// otherwise leaves it in its default state.
				imageButton.setVisibility(View.VISIBLE);

				// 語音轉文字開啟時縮減搜尋輸入框文字大小
				searchTextET.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

				searchTextET.setPrivateImeOptions("nm");

			} else {

				// Without the speech button the field has more room, so the text stays at 16 dip.
				searchTextET.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}

			break;

		case FUNCTION_CUSTOM:
			// A null view is passed because this page has no focused field of its own to hide the
			// keyboard from.
			Utility.hiddenKeyboard(activity, null);

			// clean data
			isSearchMode = false;

			// back to 上一頁
			if (cachedLayerLists[1].getLayerCount() != 1) {
				backToFromerPage(1);
			} // end if

			if (cachedLayerLists[2].getLayerCount() == 2) {
				backToFromerPage(2);
			} else if (cachedLayerLists[2].getLayerCount() == 3) {
				backToFromerPage(2);
				backToFromerPage(2);
			}

			// view
			view = LayoutInflater.from(activity).inflate(R.layout.layout_add_new_conditions_search_content, null);

			// result list view
			ListView customListView = (ListView) view.findViewById(R.id.search_result_listview);

			customListView.setBackgroundColor(getListBackgroundColor());

			// As on the search page, the list is not shrunk when the keyboard opens.
			customListView.setScrollContainer(false);

			// title
			UICalculator.setAutoText((TextView) view.findViewById(R.id.search_function_header),
					messageProperties.getProperty("CUSTOM_QUOTE_PRICE", "自選報價"), (int) UICalculator.getWidth(activity),
					UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

			// back button
			backToFormerButtons[1] = (Button) view.findViewById(R.id.back_to_former_layer_button);
			// The back button is 34 ratio units tall, and its label is fitted to a fifth of the
			// screen width at 10 units.
			backToFormerButtons[1].getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 34);
			UICalculator.setAutoText(backToFormerButtons[1], messageProperties.getProperty("DRATETO_POPWINDOW_BACK_PAGE")/* back */,
					(int) (UICalculator.getWidth(activity) / 5f), UICalculator.getRatioWidth(activity, 10), SkinUtility.getColor(SkinKey.Z06));
			backToFormerButtons[1].setBackgroundResource(SkinUtility.getColor(SkinKey.W03));
			// Back pops one custom layer, returning from a group's stocks to the group list.
			backToFormerButtons[1].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					backToFromerPage(1);
				}
			});

			// custom function
			customListView.setAdapter(resultAdapters[1]);
			// Custom clicks open a group at depth 1 and pick a stock at depth 2.
			customListView.setOnItemClickListener(new ResultItemsListener(FUNCTION_CUSTOM));

			// On the first visit the stack is empty, so layer 0 is filled with all group names and
			// shown without codes.
			if (cachedLayerLists[1].getLayerCount() == 0) {

				// The name list is fetched once for its length and once per index; it must keep
				// the same order as the group ids ItemsAdapter reads.
				int length = CustomStockUtilityV2.getListNameArray(activity, EnumSet.CustomListType.ALL).size();
				String[] customGroupNames = new String[length];

				for (int count = 0; count < length; ++count) {
					customGroupNames[count] = CustomStockUtilityV2.getListNameArray(activity, EnumSet.CustomListType.ALL).get(count);
				}

				// Inserting at index 0 keeps the group names at the bottom of the stack, where
				// backToFromerPage expects them.
				cachedLayerLists[1].addLayerObject(0, customGroupNames);
				// Null codes make ItemsAdapter count rows by names; the custom tab's getCount uses
				// the group count anyway.
				setListChange(cachedLayerLists[1].getItemNamesByLayer(0), null, FUNCTION_CUSTOM/* id */);

			} else if (cachedLayerLists[1].getLayerCount() != 1) {
				// back to 上一頁
				backToFromerPage(1);
			}

			break;

		case FUNCTION_CATEGORY:
			Utility.hiddenKeyboard(activity, null);

			// clean data
			isSearchMode = false;

			// back to 上一頁
			if (cachedLayerLists[1].getLayerCount() != 1) {
				backToFromerPage(1);
			} // end if

			if (cachedLayerLists[2].getLayerCount() == 2) {
				backToFromerPage(2);
			} else if (cachedLayerLists[2].getLayerCount() == 3) {
				backToFromerPage(2);
				backToFromerPage(2);
			}

			// view
			view = LayoutInflater.from(activity).inflate(R.layout.layout_add_new_conditions_search_content, null);

			// result list view
			ListView categoryListView = (ListView) view.findViewById(R.id.search_result_listview);

			categoryListView.setBackgroundColor(getListBackgroundColor());

			// As on the other pages, the list is not shrunk when the keyboard opens.
			categoryListView.setScrollContainer(false);

			// title
			UICalculator.setAutoText((TextView) view.findViewById(R.id.search_function_header),
					messageProperties.getProperty("ALERT_SETTING_TYPE_TITLE", "類股報價"), (int) UICalculator.getWidth(activity),
					UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

			// back button
			backToFormerButtons[2] = (Button) view.findViewById(R.id.back_to_former_layer_button);
			backToFormerButtons[2].getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 34);
			UICalculator.setAutoText(backToFormerButtons[2], messageProperties.getProperty("DRATETO_POPWINDOW_BACK_PAGE")/* back */,
					(int) (UICalculator.getWidth(activity) / 5f), UICalculator.getRatioWidth(activity, 10), SkinUtility.getColor(SkinKey.Z06));
			backToFormerButtons[2].setBackgroundResource(SkinUtility.getColor(SkinKey.W03));
			// Back pops one category layer; from stocks it returns to sub-categories, from
			// sub-categories to main categories.
			backToFormerButtons[2].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					backToFromerPage(2);
				}
			});

			// category function
			categoryListView.setAdapter(resultAdapters[2]);
			// Category clicks drill down through main, sub and stock layers, which
			// ResultItemsListener tells apart by stack depth.
			categoryListView.setOnItemClickListener(new ResultItemsListener(FUNCTION_CATEGORY));

			// On the first visit the main category names from onCreate become layer 0.
			if (cachedLayerLists[2].getLayerCount() == 0) {

				cachedLayerLists[2].addLayerObject(0, categoryNames);
				setListChange(cachedLayerLists[2].getItemNamesByLayer(0), null, FUNCTION_CATEGORY/* id */);
			} else if (cachedLayerLists[2].getLayerCount() == 2) {

				backToFromerPage(2);

			} else if (cachedLayerLists[2].getLayerCount() == 3) {
				backToFromerPage(2);
				backToFromerPage(2);
			}

			break;

		case FUNCTION_HISTORY:
			Utility.hiddenKeyboard(activity, null);

			// clean data
			isSearchMode = true;

			// back to 上一頁
			if (cachedLayerLists[1].getLayerCount() != 1) {
				backToFromerPage(1);
			} // end if

			if (cachedLayerLists[2].getLayerCount() == 2) {
				backToFromerPage(2);
			} else if (cachedLayerLists[2].getLayerCount() == 3) {
				backToFromerPage(2);
				backToFromerPage(2);
			}

			// view
			view = LayoutInflater.from(activity).inflate(R.layout.layout_add_new_conditions_search_content, null);

			// result list view
			ListView historyListView = (ListView) view.findViewById(R.id.search_result_listview);

			historyListView.setBackgroundColor(getListBackgroundColor());

			// search function
			historyListView.setAdapter(resultAdapters[3]);
			historyListView.setOnItemClickListener(new ResultItemsListener(FUNCTION_HISTORY));
			historyListView.setScrollContainer(false);

			// title
			UICalculator.setAutoText((TextView) view.findViewById(R.id.search_function_header),
					messageProperties.getProperty("RECENT_BROWSE", "最近瀏覽"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity,
							getResources().getInteger(R.integer.list_font_size)));

			// Null means nothing has been saved yet: one NO_HISTORY row is shown, and clearing
			// tempItemData makes handler case 3 use that name list.
			if (cachedLayerLists[3].getHistoryIdCodes() == null) {

				String[] historyName = { messageProperties.getProperty("NO_HISTORY", "") };
				tempItemData = null;

				handler.sendMessage(Message.obtain(handler, FUNCTION_HISTORY, historyName));

			} else {

				// The spinner is shown only on this branch, because a request is about to be sent.
				handler.sendEmptyMessage(HANDLER_SHOW_DIALOG_PROGRESS);

				// Stored codes are oldest first; reversing lists the newest first, e.g. "A,B,C" is
				// requested as "C,B,A".
				String historyIds = invertHistory(cachedLayerLists[3].getHistoryIdCodes());

				int ret = PublishTelegram.getInstance().send("S",
						FunctionTelegram.getInstance().getSTK(historyIds), new ICallback() {

					@Override
					public void callback(TelegramData telegramData) {

						// Success requires both response codes to be zero; any other value shows
						// the server message.
						if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {

							// The content bytes are copied before parsing.
							STKItemArray itemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
									CommonUtility.copyByteArray(telegramData.content));

							// tempItemData feeds the rows built by handler case 3, and
							// tempQueryItemData is what the listener receives on a click.
							tempItemData = itemArray.list;
							tempQueryItemData = tempItemData;

							String[] itemNames = new String[tempItemData.size()];

							for (int i = 0; i < tempItemData.size(); ++i) {
								itemNames[i] = tempItemData.get(i).name;
							}

							// Each successful load is inserted at index 0, so layer 0 is always
							// the newest list and the history click reads getSTKItem(0, position).
							cachedLayerLists[3].addLayerObject(0, tempItemData);
							handler.sendMessage(Message
									.obtain(handler, FUNCTION_HISTORY, itemNames));

						} else {
							// On a failure code the list keeps its previous content and only the
							// spinner is hidden.
							ToastUtility.showMessage(activity, telegramData.message);
							handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
						}
					}

					@Override
					public void callbackTimeout() {
						// On timeout the list shows a single timeout message row; tempItemData is
						// cleared so no codes are drawn.
						tempItemData = null;
						handler.sendMessage(Message
								.obtain(
										handler,
										FUNCTION_HISTORY,
										new String[] { messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT",
												"與伺服器交換資料逾時!") }));
					}
				});

				// A negative return from send is turned into error text by Utility, and the
				// spinner is hidden at once.
				if (ret < 0) {
					ToastUtility.showMessage(activity,
							Utility.getSendTelegramErrorMessage(activity, ret));

					handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
				}
			}

			break;
		}

		// result
		return view;
	}

	/**
	 * Marks the given tab as selected and adds its page to the frame without clearing the frame.
	 * onCreateView calls it while the frame is still empty. The parameter hides the field of the
	 * same name, and an id outside 0 to 3 adds nothing.
	 */
	private void switchDefaultPage(int DEFAULT_PAGE) {
		switch (DEFAULT_PAGE) {
		case FUNCTION_SEARCH:

			funcButtons[0].setBackgroundResource(getFunctionButtonBackground(0, false));
			searchAndResultView.addView(getFunctionPage(0), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			break;

		case FUNCTION_CUSTOM:

			funcButtons[1].setBackgroundResource(getFunctionButtonBackground(1, false));
			searchAndResultView.addView(getFunctionPage(1), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			break;

		case FUNCTION_CATEGORY:

			funcButtons[2].setBackgroundResource(getFunctionButtonBackground(2, false));
			searchAndResultView.addView(getFunctionPage(2), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			break;

		case FUNCTION_HISTORY:

			funcButtons[3].setBackgroundResource(getFunctionButtonBackground(3, false));
			searchAndResultView.addView(getFunctionPage(3), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			break;
		}
	}

	/**
	 * Finishes a pick. It marks the exit as normal, optionally records the code in history, then
	 * either calls the static listener or sends an AlertNotification event bundle through
	 * function.
	 */
	private void jumpForwardAlertSetting(STKItem item, boolean isNeedAddingHistory, final int position) {

		IS_NORMAL_EXIT = true;

		if (isNeedAddingHistory) {
			// Only the history cache stores codes; addHistory does nothing for the other caches,
			// so the call is always made on cachedLayerLists[3].
			cachedLayerLists[3].addHistory(item.code);
		}

		if (config.getBoolean("ReplaceAlertSettingAsStockDetail", false)) {
			if (listener != null) {
				// The listener gets the entry at position in tempQueryItemData together with the
				// current tab; the item argument is used only for history and the bundle branch. A
				// null listener means nothing happens on this branch.
				listener.onStkItem(this.tempQueryItemData.get(position), this.DEFAULT_PAGE);
			}
		} else {

			// The event bundle names the function type and event, and nests the chosen item as a
			// Parcelable under Config/stkItem.
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "AlertNotification");
			Bundle b = new Bundle();
			b.putParcelable("stkItem", item);
			bundle.putBundle("Config", b);

			this.function.doFunctionEvent(bundle);
		}
	}

	/**
	 * Reverses a comma-separated list, e.g. "A,B,C" becomes "C,B,A". An empty string splits into
	 * one empty element and comes back as "".
	 */
	private String invertHistory(String history) {

		String[] historyList = history.split(",");
		String[] invertedList = new String[historyList.length];

		StringBuffer sb = new StringBuffer();

		int head = historyList.length - 1;
		// head walks back from the last element while i walks forward, filling invertedList in
		// reverse.
		for (int i = 0; head >= 0; --head, ++i) {
			invertedList[i] = historyList[head];
		}

		// Joins with commas, with no comma after the last element.
		for (int j = 0; j < historyList.length; ++j) {
			if (j == (historyList.length - 1)) {
				sb.append(invertedList[j]);
			} else {
				sb.append(invertedList[j]).append(",");
			}
		}

		return sb.toString();
	}

	/**
	 * Collects the codes of the first size items in order; size must not exceed items.size().
	 */
	private String[] getCodeId(int size, ArrayList<STKItem> items) {

		String[] arr = new String[size];

		for (int i = 0; i < size; ++i) {
			arr[i] = items.get(i).code;
		}
		return arr;
	}

	/**
	 * Collects the names the same way as getCodeId, so index i of both arrays refers to the same
	 * item.
	 */
	private String[] getNames(int size, ArrayList<STKItem> items) {

		String[] arr = new String[size];

		for (int i = 0; i < size; ++i) {
			arr[i] = items.get(i).name;
		}
		return arr;
	}

	/**
	 * Runs a keyword query. An empty keyword only shows a prompt toast. Otherwise it shows the
	 * spinner, picks the market list, sends the name query, and in the response stores the parsed
	 * items and count before posting SHOW_RESULTS_IN_RESULT_VIEW to searchCallBackHandler.
	 */
	private void sendSearchCommand(String search) {

		// Set even for an empty keyword, so later stock-style rows are not drawn as the empty
		// placeholder.
		isSearchMode = true;

		if (search.length() > 0) {

			// 有關鍵字

			handler.sendEmptyMessage(HANDLER_SHOW_DIALOG_PROGRESS);

			// Starts from the market list built in onCreate. When top is "CN" it becomes
			// "07,08,09" for product type 100002 and "07,08" otherwise; "09" narrows it to "09".
			String newsMarket = sbMarket.toString();

			if (top.equals("CN")) {
				if (CommonInfo.productType == 100002) {
					newsMarket = "07,08,09";
				} else {
					newsMarket = "07,08";
				}
			} else if (top.equals("09")) {
				newsMarket = "09";
			}

			// If the base list contains "06", it is appended again, e.g. top "CN" with another
			// product type gives "07,08,06".
			if (sbMarket.indexOf("06") > -1) {
				newsMarket = newsMarket + ",06";
			}

			// Sent to the "S" server: the keyword, a fixed field-selection string, 0, and the
			// chosen market list.
			int result = PublishTelegram.getInstance().send("S",
					FunctionTelegram.getInstance().getQuerySTKName(search,
							"012345abcdefghijklmnopqtyBCDEFGIKLMWRSTU",
							0, newsMarket),
					new ICallback() {

						@Override
						public void callback(TelegramData responseData) {

							// Any callback hides the spinner before checking the result.
							handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);

							if (responseData.peterCode == 0 && responseData.gatewayCode == 0) {

								STKItemArray itemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
										CommonUtility.copyByteArray(responseData.content));

								tempItemData = itemArray.list;
								tempQueryItemData = tempItemData;
								// count is written before the message is posted, because the
								// SHOW_RESULTS case reads the field rather than the message
								// object.
								count = tempItemData.size();

								searchCallBackHandler.sendMessage(Message.obtain(searchCallBackHandler,
										SHOW_RESULTS_IN_RESULT_VIEW, tempItemData));

							} else {

								// On failure only the server message is shown; the previous
								// results stay in the list.
								ToastUtility.showMessage(activity, responseData.message);
							}
						}

						@Override
						public void callbackTimeout() {

							ToastUtility.showMessage(activity,
									messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

							handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
						}
					});

			if (result < 0) {
				ToastUtility.showMessage(activity,
						Utility.getSendTelegramErrorMessage(activity, result));
				handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
			}

		} else {

			// 沒有關鍵字

			ToastUtility.showNormalToast(activity,
					messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
			// Hides any spinner left over from an earlier request.
			handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
		}
	}

	/**
	 * Posts the tab id with a null object. Handler cases 0 to 3 treat null as no match: a
	 * NO_MATCH_PRODUCT toast, plus a single NO_FIND_MATCH_ITEM row unless stock data is present.
	 */
	private void resultNotFoundClearList(int id) {
		handler.sendMessage(Message.obtain(handler, id, null));
	}

	/**
	 * Main UI handler. Cases 0 to 3 redraw the list of the tab with that id, and the named cases
	 * drive the progress overlay, back buttons, list visibility, state recovery and speech input.
	 * Unknown codes return false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			String[] names;
			switch (msg.what) {
			// Search tab: a non-empty tempItemData wins over the names in the message and gives
			// code and name rows; e.g. two parsed items give two-element arrays. Otherwise the
			// names, or the not-found row, are shown without codes.
			case 0:

				names = new String[] { messageProperties.getProperty("NO_FIND_MATCH_ITEM", "") };

				if (msg.obj == null) {
					ToastUtility.showNormalToast(activity,
							messageProperties.getProperty("NO_MATCH_PRODUCT")).show();
				} else {
					names = (String[]) msg.obj;
				}

				if (tempItemData != null && tempItemData.size() > 0) {
					String[] codeid = getCodeId(tempItemData.size(), tempItemData);
					String[] names2 = getNames(tempItemData.size(), tempItemData);
					setListChange(names2, codeid, FUNCTION_SEARCH/* id */);
				} else {
					setListChange(names, null, FUNCTION_SEARCH/* id */);
				}
				// Every list update hides the spinner, so the callers do not need to.
				handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);

				break;

			case 1:

				names = new String[] { messageProperties.getProperty("NO_FIND_MATCH_ITEM", "") };

				if (msg.obj == null) {
					ToastUtility.showNormalToast(activity,
							messageProperties.getProperty("NO_MATCH_PRODUCT")).show();
				} else {
					names = (String[]) msg.obj;
				}

				// Custom tab: code and name rows only at the stock layer with data; at the group
				// layer the plain names are used.
				if (CUSTOM_LAYER == 2 && tempItemData != null && tempItemData.size() != 0) {
					String[] codeid = getCodeId(tempItemData.size(), tempItemData);
					String[] names1 = getNames(tempItemData.size(), tempItemData);
					setListChange(names1, codeid, FUNCTION_CUSTOM/* id */);
				} else {
					setListChange(names, null, FUNCTION_CUSTOM/* id */);
				}

				handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);

				break;

			case 2:
				names = new String[] { messageProperties.getProperty("NO_FIND_MATCH_ITEM", "") };

				if (msg.obj == null) {
					ToastUtility.showNormalToast(activity,
							messageProperties.getProperty("NO_MATCH_PRODUCT")).show();
				} else {
					names = (String[]) msg.obj;
				}

				// //////////////////////////////////////
				// 第三層或以 STK 開頭的類股時顯示股票代碼及名稱
				// //////////////////////////////////////
				if ((cachedLayerLists[2].getLayerCount() == 3 && tempItemData != null && tempItemData.size() != 0) || isStartWithSTK) {
					// Stocks are drawn at depth 3, or at any depth in STK mode, where layer 1
					// holds stocks.
					String[] codeid = getCodeId(tempItemData.size(), tempItemData);
					String[] names1 = getNames(tempItemData.size(), tempItemData);
					setListChange(names1, codeid, FUNCTION_CATEGORY/* id */);
				} else {
					setListChange(names, null, FUNCTION_CATEGORY/* id */);
				}
				// The spinner is hidden here, so category callbacks that post names do not need a
				// separate hide.
				handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);

				break;

			case 3:
				names = new String[] { messageProperties.getProperty("NO_FIND_MATCH_ITEM", "") };

				if (msg.obj == null) {
					ToastUtility.showNormalToast(activity,
							messageProperties.getProperty("NO_MATCH_PRODUCT")).show();
				} else {
					names = (String[]) msg.obj;
				}

				// Any non-null tempItemData, even an empty one, is drawn as code and name rows; an
				// empty list gives zero rows.
				if (tempItemData != null) {
					setListChange(getNames(tempItemData.size(), tempItemData),
							getCodeId(tempItemData.size(), tempItemData),
							FUNCTION_HISTORY);
				} else {
					setListChange(names, null, FUNCTION_HISTORY/* id */);
				}
				handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
				break;

			// /////////////////////////////////////
			// 對話框
			// /////////////////////////////////////
			case HANDLER_SHOW_DIALOG_PROGRESS:
				// Reuses the tagged overlay in the result frame when it is present; otherwise it
				// builds a centered 48-unit ProgressBar in a full-size LinearLayout tagged
				// "progressbar" and adds it on top of the page.
				if (((FrameLayout) rootView.findViewById(R.id.search_result_linearlayout)) != null
						&& ((FrameLayout) rootView.findViewById(R.id.search_result_linearlayout)).findViewWithTag("progressbar") != null) {
					((FrameLayout) rootView.findViewById(R.id.search_result_linearlayout)).findViewWithTag("progressbar").setVisibility(View.VISIBLE);
				} else {

					// The tag is what later show and hide messages look up, so it must match the
					// findViewWithTag lookups.
					LinearLayout progressBarView = new LinearLayout(activity);
					progressBarView.setTag("progressbar");
					progressBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					progressBarView.setGravity(Gravity.CENTER);

					ProgressBar bar = new ProgressBar(activity);
					bar.setLayoutParams(new ViewGroup.LayoutParams((int) UICalculator.getRatioWidth(activity, 48), (int) UICalculator.getRatioWidth(activity, 48)));

					progressBarView.addView(bar);

					((FrameLayout) rootView.findViewById(R.id.search_result_linearlayout)).addView(progressBarView);

				}

				break;

			// Hiding sets GONE but keeps the overlay, so the next show only flips its visibility.
			case HNALDER_DIMISS_DIALOG_PROGRESS:
				if (((FrameLayout) rootView.findViewById(R.id.search_result_linearlayout)) != null
						&& ((FrameLayout) rootView.findViewById(R.id.search_result_linearlayout)).findViewWithTag("progressbar") != null)
					((FrameLayout) rootView.findViewById(R.id.search_result_linearlayout)).findViewWithTag("progressbar").setVisibility(View.GONE);

				break;

			// /////////////////////////////////////
			// 新版無返回鍵的後退按鈕
			// /////////////////////////////////////
			case SHOW_BACK_BUTTON:
				((Button) msg.obj).setVisibility(View.VISIBLE);

				break;

			// SHOW and HIDE expect a Button in obj. Hiding uses INVISIBLE, so the header keeps the
			// space of the button.
			case HIDE_BACK_BUTTON:
				((Button) msg.obj).setVisibility(View.INVISIBLE);

				break;
			// END

			case HANDLER_SHOW_LIST_VIEW:

				((ListView) msg.obj).setVisibility(View.VISIBLE);

				break;

			// obj must be an ArrayList of STKItem and arg1 the tab id. The tab's list is filled
			// first, then the default page is added to the frame.
			case HANDLER_RECOVERY_DATA:
				ArrayList<STKItem> items = (ArrayList<STKItem>) msg.obj;

				setListChange(getNames(items.size(), items), getCodeId(items.size(), items), msg.arg1);
				switchDefaultPage(DEFAULT_PAGE);

				handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);

				break;

			// 語音轉文字
			case INPUT_SPEECH_TO_TEXT:
				// The first recognizer candidate replaces the field text; a null list shows the
				// speech error toast instead.
				ArrayList<String> speechSearch = (ArrayList<String>) msg.obj;
				if (msg.obj != null) {
					searchTextET.setText(speechSearch.get(0));
				} else {
					ToastUtility.showMessage(activity,
							messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
				}
				break;
			// END

			default:
				// Returning false lets Handler fall back to its own handleMessage for codes not
				// handled here.
				return false;
			}
			return true;
		}
	});

	/**
	 * A separate handler for search results and for the pick after a search-row fetch. It forwards
	 * list updates to handler so all list drawing stays in one place.
	 */
	@SuppressLint("HandlerLeak")
	private Handler searchCallBackHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case JUMP_TO_ALERT_SETTING_AND_SAVE:
				// The spinner started by the row click is hidden before leaving the page.
				handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);

				// The fetched item is recorded in history, and SEARCH_RESULT_POSITION, saved at
				// click time, indexes tempQueryItemData for the listener.
				jumpForwardAlertSetting((STKItem) msg.obj, true, SEARCH_RESULT_POSITION);
				break;

			case SHOW_RESULTS_IN_RESULT_VIEW:

				// Names are read from tempItemData, which holds at least count items.
				if (count > 0) {
					String[] names = new String[count];

					for (int i = 0; i < count; ++i) {
						names[i] = tempItemData.get(i).name;
					}

					// The old result layer is removed before inserting, so the search stack never
					// holds more than one layer.
					if (cachedLayerLists[0].getLayerCount() > 0) {
						cachedLayerLists[0].removeLayer(0);
					}

					cachedLayerLists[0].addLayerObject(0, tempItemData);

					handler.sendMessage(Message.obtain(handler, FUNCTION_SEARCH/* id */, names));
					handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);

				} else {

					// With no results the stack is left empty, so search row clicks do nothing
					// until the next successful search.
					if (cachedLayerLists[0].getLayerCount() > 0) {
						cachedLayerLists[0].removeLayer(0);
					}
					handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
					resultNotFoundClearList(FUNCTION_SEARCH);
				}

				break;
			}
		}
	};

	/**
	 * Resets search text, the layer counters, the category positions and the group id.
	 * DEFAULT_PAGE and SEARCH_RESULT_POSITION keep their values.
	 */
	private void restoreDefault() {

		SEARCH_COMMAND = "";
		CUSTOM_LAYER = 1;
		CATEGORY_LAYER = 1;
		CATEGORY_LAYER_ONE_POSITION = -99;
		CATEGORY_LAYER_TWO_POSITION = -99;
		CUSTOM_GID = "";
	}

	/**
	 * Routes new names and codes to the adapter of the given tab; null codes make the adapter
	 * count rows by names, and an unknown id is ignored.
	 */
	public void setListChange(String[] items, String[] codes, int id) {

		switch (id) {
		case FUNCTION_SEARCH:
			resultAdapters[0].updateList(items, codes);
			break;

		case FUNCTION_CUSTOM:
			resultAdapters[1].updateList(items, codes);
			break;

		case FUNCTION_CATEGORY:
			resultAdapters[2].updateList(items, codes);
			break;

		case FUNCTION_HISTORY:
			resultAdapters[3].updateList(items, codes);
			break;
		}
	}

	// view

	private class ResultItemsListener implements AdapterView.OnItemClickListener {

		/**
		 * Fixed when the page is built, so one listener class serves all four lists.
		 */
		int functionId;

		public ResultItemsListener(int id) {
			functionId = id;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

			// Saved before any async request, because the search pick reads it later in
			// searchCallBackHandler.
			SEARCH_RESULT_POSITION = position;

			switch (functionId) {
			case FUNCTION_SEARCH:// 搜尋

				// Clicks act only when the search stack holds a result layer; after a not-found
				// result it is empty.
				if (cachedLayerLists[0].getLayerCount() == 1) {

					handler.sendEmptyMessage(HANDLER_SHOW_DIALOG_PROGRESS);

					// Layer 0 of the search stack is the parsed result list inserted by
					// SHOW_RESULTS_IN_RESULT_VIEW.
					final ArrayList<STKItem> searchItems = (ArrayList<STKItem>) cachedLayerLists[0].getObjectByLayer(0);
					// A row without a code cannot be fetched, so the spinner is hidden and the
					// click ends.
					if (searchItems.get(position).code == null) {
						handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
						break;
					}

					// The full item is fetched by code, and JUMP_TO_ALERT_SETTING_AND_SAVE gets
					// the first parsed item.
					int ret = PublishTelegram.getInstance().send("S",
							FunctionTelegram.getInstance().getSTK(searchItems.get(position).code),
							new ICallback() {
								@Override
								public void callback(TelegramData t) {

									if (t.peterCode == 0 && t.gatewayCode == 0) {

										STKItemArray array = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
												CommonUtility.copyByteArray(t.content));

										// Only tempItemData is replaced here; tempQueryItemData
										// still holds the search results the listener will index.
										tempItemData = array.list;

										searchCallBackHandler.sendMessage(Message.obtain(
												searchCallBackHandler,
												JUMP_TO_ALERT_SETTING_AND_SAVE,
												tempItemData.get(0)));
									} else {
										ToastUtility.showMessage(activity, t.message);
										handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
									}
								}

								// when timeout
								@Override
								public void callbackTimeout() {
									ToastUtility.showMessage(activity,
											messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
								}
							});

					if (ret < 0) {
						ToastUtility.showMessage(activity,
								Utility.getSendTelegramErrorMessage(activity, ret));

						handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
					}
				}
				break;

			case FUNCTION_CUSTOM:// 自選股

				// 群組
				if (cachedLayerLists[1].getLayerCount() == 1) {

					// Set before the request so a group's stock rows are counted as soon as the
					// list redraws; it is put back to 1 if the group is empty.
					CUSTOM_LAYER = 2;

					// Group ids and the group names at layer 0 must share the same order, since
					// one position indexes both.
					String gid = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL).get(position);

					CUSTOM_GID = gid;

					// An empty group only shows a toast, and the view stays on the group list.
					int length = CustomStockUtilityV3.getCustomListSize(gid);

					if (length == 0) {
						ToastUtility.showNormalToast(activity,
								messageProperties.getProperty("NO_ITEM_IN_THIS_GROUP")).show();
						CUSTOM_LAYER = 1;
					} else {

						handler.sendEmptyMessage(HANDLER_SHOW_DIALOG_PROGRESS);

						// All codes of the group are fetched in one request.
						String[] codes = CustomStockUtilityV3.getStockCodeArray(activity, gid);

						int ret = PublishTelegram.getInstance().send("S",
								FunctionTelegram.getInstance().getSTK(codes),
								new ICallback() {

									@Override
									public void callback(TelegramData t) {

										if (t.peterCode == 0 && t.gatewayCode == 0) {
											STKItemArray itemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(t.content));
											tempItemData = itemArray.list;
											tempQueryItemData = tempItemData;
											String[] itemNames = new String[tempItemData.size()];

											int length = itemNames.length;
											for (int i = 0; i < length; ++i) {
												itemNames[i] = tempItemData.get(i).name;
											}

											// get data
											handler.sendMessage(Message.obtain(handler, FUNCTION_CUSTOM/* id */, itemNames));

											// 加進階層物件
											if (cachedLayerLists[1].getLayerCount() == 2) {
												// A second visit replaces the existing stock layer;
												// the first one appends it, e.g. depth 1 becomes 2.
												cachedLayerLists[1].setLayerObject(1, tempItemData);
											} else {
												cachedLayerLists[1].addLayerObject(tempItemData);
											}

											// CUSTOM_LAYER follows the new depth, which is 2 after
											// either branch.
											CUSTOM_LAYER = cachedLayerLists[1].getLayerCount();

											// The back button becomes visible only once the stock
											// layer exists.
											handler.sendMessage(Message.obtain(handler, SHOW_BACK_BUTTON, backToFormerButtons[FUNCTION_CUSTOM]));
											handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
										} else {
											ToastUtility.showMessage(activity, t.message);
											handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
										}
									}

									@Override
									public void callbackTimeout() {
										ToastUtility.showMessage(activity, messageProperties
												.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

										handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
									}
								});

						if (ret < 0) {
							ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, ret));
							handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
						}
					}
				}
				// 群組中的股票
				else if (cachedLayerLists[1].getLayerCount() == 2) {

					// getSTKItem returns null when the layer holds a names array, so such a click
					// does nothing.
					if (cachedLayerLists[1].getSTKItem(1, position) != null) {
						jumpForwardAlertSetting(cachedLayerLists[1].getSTKItem(1, position), true, position);
					}
				}

				break;

			case FUNCTION_CATEGORY:// 類股
				// 主類分
				if (cachedLayerLists[2].getLayerCount() == 1) {
					// Stack depth is 1 on this branch, so the category layer is recorded as 1.
					CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();
					CATEGORY_LAYER_ONE_POSITION = position;

					// Under product type 100002, a main code starting with "STK" skips the
					// sub-category layer and fetches its stocks directly.
					if (CommonInfo.productType == 100002 && categoryCodes[position].startsWith("STK")) {

						isStartWithSTK = true;
						// Null sub-codes send the next click at depth 2 to the stock-pick branch.
						subCategoryCodes = null;

						CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();
						// In STK mode the layer-two position is the same as the main position.
						CATEGORY_LAYER_TWO_POSITION = position;

						// The server name is derived from the category code; the other requests in
						// this class use "S".
						String market = PublishTelegram.getInstance().getServerNameFromMarketType(
								categoryCodes[CATEGORY_LAYER_TWO_POSITION], true);
						// Asks for a stock range for the code with the arguments 0 and 200.
						int ret = PublishTelegram.getInstance().send(market,
								FunctionTelegram.getInstance().getSTKRange(categoryCodes[position], 0, 200),
								new ICallback() {

									@Override
									public void callback(TelegramData t) {

										if (t.peterCode == 0 && t.gatewayCode == 0) {
											STKItemArray itemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(t.content));
											tempItemData = itemArray.list;
											tempQueryItemData = tempItemData;
											// stkItems keeps the list that is pushed as the new
											// layer below.
											stkItems = tempItemData;

											// 如果做到第三層的時候沒有股票資料還是要新增物件
											if (tempItemData.size() > 0) {

												// Appended as layer 1, so at depth 2 a click reads
												// getSTKItem(1, position).
												cachedLayerLists[2].addLayerObject(stkItems);
												CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();

												String[] names = new String[stkItems.size()];
												for (int i = 0; i < stkItems.size(); i++) {
													names[i] = stkItems.get(i).name;
												}

												handler.sendMessage(Message.obtain(handler, SHOW_BACK_BUTTON, backToFormerButtons[FUNCTION_CATEGORY]));
												handler.sendMessage(Message.obtain(handler, FUNCTION_CATEGORY/* id */, names));

												handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
											} else {
												// The one-row names layer keeps back navigation
												// working, and getSTKItem returns null for it, so
												// tapping the row does nothing.
												String[] names = { messageProperties.getProperty("ALERT_SETTING_NO_ITEM", "") };

												cachedLayerLists[2].addLayerObject(names);
												CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();

												handler.sendMessage(Message.obtain(handler, SHOW_BACK_BUTTON, backToFormerButtons[FUNCTION_CATEGORY]));
												handler.sendMessage(Message.obtain(handler, FUNCTION_CATEGORY/* id */, names));

												handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
											}
										} else {
											ToastUtility.showMessage(activity, t.message);
											handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
										}
									}

									// when timeout
									@Override
									public void callbackTimeout() {

										ToastUtility.showMessage(activity, messageProperties
												.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

										handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
									}
								});

						if (ret < 0) {
							ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, ret));
							handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
						}

					} else {
						// Sub-category keys are built from the clicked code; e.g. code "X" reads
						// "X_Name" and "X_Code" from the config.
						String nameString = categoryCodes[position] + "_Name";
						String codeString = categoryCodes[position] + "_Code";

						isStartWithSTK = false;

						// 加進階層物件

						// subcategory name
						if (configProperties.getProperty(nameString) != null) {
							// Comma-split names become layer 1.
							String[] category = configProperties.getProperty(nameString, "").split(",");
							cachedLayerLists[2].addLayerObject(category);
						} else {
							// With no such key, get returns null and layer 1 holds null. The names
							// message then carries null, which handler case 2 shows as a toast and
							// the not-found row.
							cachedLayerLists[2].addLayerObject(configProperties.get(nameString));
						}

						CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();

						// subcategory code
						if (configProperties.getProperty(codeString) != null) {
							// Sub-codes line up with the names at layer 1 by position.
							subCategoryCodes = configProperties.getProperty(codeString).split(",");
						} else {
							// With no such key this yields null, so later clicks on this layer
							// return early.
							subCategoryCodes = (String[]) configProperties.get(codeString);
						}

						// The back button is shown before the sub-category names are posted.
						handler.sendMessage(Message.obtain(handler, SHOW_BACK_BUTTON, backToFormerButtons[FUNCTION_CATEGORY]));
						handler.sendMessage(Message.obtain(handler, FUNCTION_CATEGORY/* id */, cachedLayerLists[2].getItemNamesByLayer(1)));
					}

				} else if (cachedLayerLists[2].getLayerCount() == 2) {
					// 次類分

					if (subCategoryCodes == null || subCategoryCodes[position] == null) {

						// In STK mode layer 1 holds stocks, so the click picks one. Otherwise a
						// missing code ends the click with no request.
						if (isStartWithSTK) {
							if (cachedLayerLists[2].getSTKItem(1, position) != null) {
								jumpForwardAlertSetting(cachedLayerLists[2].getSTKItem(1, position), true, position);
							}
						}
						return;
					}

					CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();
					// The position is recorded so the chosen sub-category can be restored later.
					CATEGORY_LAYER_TWO_POSITION = position;

					// Sub-category stocks come from the "S" server, with the arguments 0 and 100.
					int ret = PublishTelegram.getInstance().send("S",
							FunctionTelegram.getInstance().getSTKRange(subCategoryCodes[position], 0, 100),
							new ICallback() {

								@Override
								public void callback(TelegramData t) {

									if (t.peterCode == 0 && t.gatewayCode == 0) {
										STKItemArray itemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(t.content));
										tempItemData = itemArray.list;
										tempQueryItemData = tempItemData;
										stkItems = tempItemData;

										if (tempItemData.size() > 0) {
											// Appended as layer 2, so the depth becomes 3 and the
											// next clicks pick stocks.
											cachedLayerLists[2].addLayerObject(stkItems);
											CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();

											String[] names = new String[stkItems.size()];
											for (int i = 0; i < stkItems.size(); i++) {
												names[i] = stkItems.get(i).name;
											}

											handler.sendMessage(Message.obtain(handler, FUNCTION_CATEGORY/* id */, names));

										} else {
											String[] names = { messageProperties.getProperty("ALERT_SETTING_NO_ITEM", "") };

											// An empty result still adds a names layer, so depth 3
											// and back navigation work the same way.
											cachedLayerLists[2].addLayerObject(names);
											CATEGORY_LAYER = cachedLayerLists[2].getLayerCount();

											handler.sendMessage(Message.obtain(handler, FUNCTION_CATEGORY/* id */, names));
										}
										// Hidden on both branches because this path never showed a
										// spinner.
										handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
									} else {
										ToastUtility.showMessage(activity, t.message);
										handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
									}
								}

								// when timeout
								@Override
								public void callbackTimeout() {
									ToastUtility.showMessage(activity,
											messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

									handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
								}
							});

					if (ret < 0) {
						ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, ret));
						handler.sendEmptyMessage(HNALDER_DIMISS_DIALOG_PROGRESS);
					}

				} else if (cachedLayerLists[2].getLayerCount() == 3) {
					// 點選第三層股票

					if (tempItemData != null && tempItemData.size() != 0) {
						// Layer 2 is replaced by the latest non-empty tempItemData before the
						// pick.
						cachedLayerLists[2].setLayerObject(2, tempItemData);
					}

					// Null from a names layer, such as the no-item row, means no pick.
					if (cachedLayerLists[2].getSTKItem(2, position) != null) {
						jumpForwardAlertSetting(cachedLayerLists[2].getSTKItem(2, position), true, position);
					}
				}

				break;

			case FUNCTION_HISTORY:// 最近瀏覽
				if (cachedLayerLists[3].getLayerCount() > 0) {
					// Reads the newest list at layer 0. History is not added again, so browsing
					// from history leaves the stored order unchanged.
					jumpForwardAlertSetting(cachedLayerLists[3].getSTKItem(0, position), false, position);
				}

				break;
			}
		}
	}

	/**
	 * Returns the inflated layout to embed, not this View.
	 */
	public View getView() {
		return rootView;
	}

	/**
	 * A static field shared by every instance; the last value set is the one
	 * jumpForwardAlertSetting calls.
	 */
	public static void setListener(CommonSearchInterface _listener) {
		listener = _listener;
	}

	/**
	 * Holds one tab's names and codes. handler replaces them through updateList and each call
	 * redraws the list. For the custom tab the row count comes from the custom-list utilities
	 * instead of the arrays.
	 */
	private class ItemsAdapter extends BaseAdapter implements IItemsObserver {

		/**
		 * The initial single row shows the not-found text until the first update.
		 */
		String[] nameArray = { messageProperties.getProperty("NO_FIND_MATCH_ITEM", "") };

		/**
		 * A single empty code makes stock-style tabs draw an empty placeholder row at first.
		 */
		String[] codeArray = { "" };

		/**
		 * Loaded once when the adapter is created in onCreateView; getCount and the group rows
		 * index it by position.
		 */
		private ArrayList<String> groupIDs = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);

		private int function_id;

		public ItemsAdapter(int id) {
			function_id = id;
		}

		@Override
		public int getCount() {

			// Custom tab: depth 1 counts groups, depth 2 counts the stocks in CUSTOM_GID, and any
			// other depth has no rows.
			if (function_id == FUNCTION_CUSTOM) {

				if (CUSTOM_LAYER == 1) {
					return groupIDs.size();
				} else if (CUSTOM_LAYER == 2) {
					return CustomStockUtilityV3.getCustomListSize(CUSTOM_GID);
				} else {
					return 0;
				}
			}

			// For the other functions the row count is the length of the code array, or of the
			// name array when no codes are set.
			return getResultCodes() != null ? getResultCodes().length : getResultNames().length;
		}

		@Override
		public Object getItem(int position) {

			// Rows are not identified through the adapter; click handlers work only from the
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressLint("InlinedApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 分類股 與自選股不同時的 UI
			// 自選股頁面第一層
			if (function_id == FUNCTION_CUSTOM && CUSTOM_LAYER == 1) {

				// Row padding is 26 ratio units and the badge height 32. The badge width is
				// 32*8/6, e.g. 256/6 = 42 in integer math at ratio 1.
				int edge = (int) UICalculator.getRatioWidth(activity, 26);
				int secondary_line = (int) (UICalculator.getRatioWidth(activity, 32));

				RelativeLayout relativeLayout = new RelativeLayout(activity);

				TextView text = new TextView(activity);

				// Group names must sit at the same positions in nameArray as their ids in
				// groupIDs.
				text.setText(getResultNames()[position]);
				text.setTextColor(SkinUtility.getColor(SkinKey.Z05));
				UICalculator.setAutoText(text, getResultNames()[position], (int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16));
				text.setGravity(Gravity.CENTER);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.leftMargin = edge;

				FrameLayout background = new FrameLayout(activity);
				background.setBackgroundResource(R.drawable.phone_alarm_n);

				// The badge shows the number of stocks in this row's group.
				TextView countText = new TextView(activity);
				UICalculator.setAutoText(
						countText,
						String.valueOf(CustomStockUtilityV3.getCustomListSize(getGroupID(position))),
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z05));
				countText.setGravity(Gravity.CENTER);

				if (groupIDs != null) {

					int limitNum = AppInfo.customerListCount;
					// A group id made only of upper-case letters uses the secListCount limit, e.g.
					// "ABC" matches but "G1" does not; other ids use customerListCount.
					boolean isMarketGID = Pattern.compile("^[A-Z]+$").matcher(getGroupID(position))
							.matches();
					if (isMarketGID) {
						limitNum = AppInfo.secListCount;
					}

					// At or above the limit, the badge switches to the phone_alarm_d drawable.
					if (CustomStockUtilityV3.getCustomListSize(getGroupID(position)) >= limitNum) {
						background.setBackgroundResource(R.drawable.phone_alarm_d);
					}
				}

				FrameLayout.LayoutParams paramss = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				paramss.gravity = Gravity.CENTER;
				background.addView(countText, paramss);

				RelativeLayout.LayoutParams paramsss = new RelativeLayout.LayoutParams(secondary_line * 8 / 6, secondary_line);
				paramsss.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				paramsss.addRule(RelativeLayout.CENTER_VERTICAL);
				paramsss.rightMargin = edge;

				relativeLayout.addView(text, params);
				relativeLayout.addView(background, paramsss);

				// Every custom group row is 48 ratio units high.
				AbsListView.LayoutParams paramssss = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48));
				relativeLayout.setLayoutParams(paramssss);

				createUnderLine(relativeLayout);

				return relativeLayout;

			} else if (function_id == FUNCTION_SEARCH
					|| function_id == FUNCTION_HISTORY
					|| (function_id == FUNCTION_CATEGORY && cachedLayerLists[2].getLayerCount() == 3)
					|| isStartWithSTK || (function_id == FUNCTION_CUSTOM && CUSTOM_LAYER == 2)) {

				// Stock-style rows are chosen in order: an empty result gives a not-found row, no
				// data outside search mode gives a blank row, an empty code gives a blank row, and
				// anything else gives code and name columns.
				LinearLayout rowLayout = new LinearLayout(activity);
				FrameLayout frame = new FrameLayout(activity);

				// Only an empty, non-null list gives the not-found row; a null list falls through
				// to the later checks.
				if (tempItemData != null && tempItemData.size() == 0) {
					TextView text = new TextView(activity);
					UICalculator.setAutoText(text,
							messageProperties.getProperty("NO_FIND_MATCH_ITEM"),
							(int) UICalculator.getWidth(activity),
							UICalculator.getRatioWidth(activity, 16),
							SkinUtility.getColor(SkinKey.Z05));
					text.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);

					para.gravity = Gravity.CENTER;
					int edge = (int) UICalculator.getRatioWidth(activity, 5);
					para.setMargins(edge, edge, edge, edge);
					rowLayout.addView(text, para);
					rowLayout.setGravity(Gravity.CENTER_VERTICAL);
					frame.addView(rowLayout);
					AbsListView.LayoutParams pa = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(
							activity, 48));
					frame.setLayoutParams(pa);

					createUnderLine(frame);
					// Clearing the text's click listener leaves clicks to the list's item
					// listener.
					text.setOnClickListener(null);
				} else if (tempItemData == null && isSearchMode == false) {
					TextView text = new TextView(activity);
					UICalculator.setAutoText(text, "", (int) UICalculator.getWidth(activity),
							UICalculator.getRatioWidth(activity, 16),
							SkinUtility.getColor(SkinKey.Z05));
					text.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);

					para.gravity = Gravity.CENTER;
					int edge = (int) UICalculator.getRatioWidth(activity, 5);
					para.setMargins(edge, edge, edge, edge);
					rowLayout.addView(text, para);
					rowLayout.setGravity(Gravity.CENTER_VERTICAL);
					frame.addView(rowLayout);
					AbsListView.LayoutParams pa = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(
							activity, 48));
					frame.setLayoutParams(pa);

					createUnderLine(frame);
					text.setOnClickListener(null);
				} else if (getResultCodes() != null && getResultCodes()[position] != null && getResultCodes()[position].equals("")) {
					// The initial codes of {""} land here, giving a blank row.
					TextView text = new TextView(activity);
					UICalculator.setAutoText(text, "", (int) UICalculator.getWidth(activity),
							UICalculator.getRatioWidth(activity, 16),
							SkinUtility.getColor(SkinKey.Z05));
					text.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);

					para.gravity = Gravity.CENTER;
					int edge = (int) UICalculator.getRatioWidth(activity, 5);
					para.setMargins(edge, edge, edge, edge);
					rowLayout.addView(text, para);
					rowLayout.setGravity(Gravity.CENTER_VERTICAL);
					frame.addView(rowLayout);
					AbsListView.LayoutParams pa = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(
							activity, 48));
					frame.setLayoutParams(pa);

					createUnderLine(frame);
					text.setOnClickListener(null);
				} else {
					// Index or null errors while reading the arrays are caught and logged, and the
					// row is returned without its text.
					try {
						AbsListView.LayoutParams pa = new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT);

						frame.setLayoutParams(pa);

						TextView textCode = new TextView(activity);
						UICalculator.setAutoText(textCode, getResultCodes()[position],
								(int) UICalculator.getWidth(activity) / 3,
								UICalculator.getRatioWidth(activity, 16),
								SkinUtility.getColor(SkinKey.Z05));
						textCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

						TextView textName = new TextView(activity);
						UICalculator.setAutoText(textName, getResultNames()[position],
								(int) UICalculator.getWidth(activity) * 2 / 3,
								UICalculator.getRatioWidth(activity, 16),
								SkinUtility.getColor(SkinKey.Z05));
						textName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

						// Weights 3 and 5 split the row so the code takes 3/8 and the name 5/8 of
						// the width left after margins.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
						params.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);

						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
						params2.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
						params2.rightMargin = (int) UICalculator.getRatioWidth(activity, 10);

						rowLayout.addView(textCode, params);
						rowLayout.addView(textName, params2);
						rowLayout.setGravity(Gravity.CENTER_VERTICAL);
						frame.addView(rowLayout);
						AbsListView.LayoutParams paa = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity,
								48));
						// The fixed 48-unit height set here replaces the wrap-content params set
						// earlier.
						frame.setLayoutParams(paa);

						createUnderLine(frame);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return frame;
			}

			// Name-only rows are used for the category main and sub layers when not in STK mode,
			// and for custom depths other than 1 and 2.
			FrameLayout frame = new FrameLayout(activity);

			AbsListView.LayoutParams pa = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

			frame.setLayoutParams(pa);

			TextView textName = new TextView(activity);
			UICalculator.setAutoText(textName, getResultNames()[position], (int) UICalculator.getWidth(activity) / 3,
					UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z05));
			textName.setGravity(Gravity.CENTER);
			frame.addView(textName);

			AbsListView.LayoutParams paa = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48));
			frame.setLayoutParams(paa);

			createUnderLine(frame);

			return frame;
		}

		/**
		 * Throws for a position beyond the group list loaded when the adapter was created.
		 */
		private String getGroupID(int id) {
			return groupIDs.get(id);
		}

		/**
		 * Draws a 1-pixel line in skin color Z05 along the bottom of a RelativeLayout row.
		 */
		private void createUnderLine(RelativeLayout frame) {

			LinearLayout line = new LinearLayout(activity);
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					1);

			para.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			line.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));
			frame.addView(line, para);
		}

		/**
		 * The FrameLayout version puts the line at the bottom with gravity instead of a layout
		 * rule.
		 */
		private void createUnderLine(FrameLayout frame) {

			LinearLayout line = new LinearLayout(activity);
			FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					1);
			para.gravity = Gravity.BOTTOM;
			line.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));
			frame.addView(line, para);
		}

		@Override
		public String[] getResultNames() {

			return nameArray;
		}

		@Override
		public String[] getResultCodes() {

			return codeArray;
		}

		/**
		 * Leaves codeArray unchanged. Because getCount prefers codes when they are non-null, the
		 * row count still follows the old codes.
		 */
		@Override
		public void updateList(String[] nameArrays) {
			this.nameArray = nameArrays;
			notifyDataSetChanged();
		}

		/**
		 * Replaces both arrays; null codes make getCount fall back to the name count, e.g. one
		 * name and null codes give one row.
		 */
		@Override
		public void updateList(String[] nameArrays, String[] codeArrays) {
			this.nameArray = nameArrays;
			this.codeArray = codeArrays;
			notifyDataSetChanged();
		}
	}

	/** 儲存某次功能的搜尋紀錄 */
	private class CachedLayerItemList {

		/**
		 * Each entry is either a String[] of names or an ArrayList of STKItem, and its index is
		 * the drill-down depth.
		 */
		ArrayList<Object> layerObjects = new ArrayList<Object>();

		int pageId;

		/**
		 * Codes from storage key ADDING_ALERT_HISTORY, oldest first; only the history cache fills
		 * it.
		 */
		ArrayList<String> historyCodes = new ArrayList<String>();

		/**
		 * The maximum number of codes kept in history.
		 */
		int historyLimit = 30;

		/**
		 * Starts with one given layer; history loading is the same as in the id-only constructor.
		 */
		public CachedLayerItemList(Object object, int id) {

			layerObjects.add(object);
			pageId = id;

			// An empty stored string splits into one empty code.
			if (pageId == FUNCTION_HISTORY && DBUtility.loadData(activity, "ADDING_ALERT_HISTORY") != null) {
				String[] codes = DBUtility.loadData(activity, "ADDING_ALERT_HISTORY").split(",");

				for (String code : codes) {
					historyCodes.add(code);
				}
			}
		}

		/**
		 * Get the ID of function.
		 * 
		 * @return function ID
		 */
		public int getFunctionPageID() {

			return pageId;
		}

		/**
		 * Used by onCreateView; it starts with no layers, so each page seeds its own first layer.
		 */
		public CachedLayerItemList(int id) {

			pageId = id;

			if (pageId == FUNCTION_HISTORY && DBUtility.loadData(activity, "ADDING_ALERT_HISTORY") != null) {

				String[] codes = DBUtility.loadData(activity, "ADDING_ALERT_HISTORY").split(",");

				for (String code : codes) {
					historyCodes.add(code);
				}
			}
		}

		/**
		 * Reads storage on every call rather than historyCodes. Non-history caches get null.
		 */
		public String getHistoryIdCodes() {

			if (getFunctionPageID() != FUNCTION_HISTORY) {
				return null;
			}

			return DBUtility.loadData(activity, "ADDING_ALERT_HISTORY");
		}

		/**
		 * Duplicates are not removed: a code already present is appended again. The list is saved
		 * oldest first, and invertHistory later reverses it for display.
		 */
		public void addHistory(String code) {

			if (getFunctionPageID() != FUNCTION_HISTORY) {
				return;
			}

			// Below the limit the code is appended. At the limit the oldest codes are trimmed to
			// leave 29 and the new code is appended.
			if (historyCodes.size() < historyLimit) {
				historyCodes.add(code);
			} else {
				while (historyCodes.size() >= historyLimit) {
					historyCodes.remove(0);
				}
				historyCodes.add(code);
			}

			// Joined with commas and no trailing comma, the same format the constructors split.
			StringBuilder sb = new StringBuilder("");

			for (int i = 0; i < historyCodes.size(); i++) {
				if (i == (historyCodes.size() - 1)) {
					sb.append(historyCodes.get(i));
				} else {
					sb.append(historyCodes.get(i)).append(",");
				}
			}

			DBUtility.saveData(activity, "ADDING_ALERT_HISTORY", sb.toString());
		}

		/**
		 * Pushes a new top layer; the depth grows by one.
		 */
		public void addLayerObject(Object object) {

			layerObjects.add(object);
		}

		/**
		 * Inserts at index and shifts later layers up; index 0 puts the layer at the bottom.
		 */
		public void addLayerObject(int index, Object object) {

			layerObjects.add(index, object);
		}

		/**
		 * Replaces a layer in place without changing the depth.
		 */
		public void setLayerObject(int index, Object object) {

			layerObjects.set(index, object);
		}

		/**
		 * Removes a layer and shifts the later ones down.
		 */
		public void removeLayer(int index) {

			layerObjects.remove(index);
		}

		public int getLayerCount() {

			return layerObjects.size();
		}

		/**
		 * Returns an entry only from a names layer; a list layer gives null.
		 */
		public String getItemName(int index, int indexItem) {

			Object object = getObjectByLayer(index);

			if (castObjectToStringArray(object)) {

				return ((String[]) object)[indexItem];
			}

			return null;
		}

		public Object getObjectByLayer(int index) {

			Object object = layerObjects.get(index);
			return object;
		}

		/**
		 * Casts directly, so callers must use it only on names layers; a null layer gives null.
		 */
		public String[] getItemNamesByLayer(int index) {

			String[] itemNames = (String[]) layerObjects.get(index);
			return itemNames;
		}

		/**
		 * A names layer gives null, so clicks on placeholder rows do nothing. A null layer counts
		 * as a names layer too, because the cast accepts null.
		 */
		@SuppressWarnings("unchecked")
		public STKItem getSTKItem(int layer, int index) {

			Object object = getObjectByLayer(layer);

			if (castObjectToStringArray(object)) {
				return null;
			}

			return ((ArrayList<STKItem>) object).get(index);
		}

		/**
		 * True for a String[] and for null, false for any other type.
		 */
		public boolean castObjectToStringArray(Object object) {
			try {

				String[] strings = (String[]) object;

				return true;
			} catch (ClassCastException e) {

				return false;
			}
		}
	}

	// //////////////////////////////////
	// 由子類別實作
	// //////////////////////////////////
	protected abstract int getSearchTextColor();

	protected abstract int getSearchTextBackgroundColor();

	protected abstract int getListBackgroundColor();

	protected abstract int getSearchButtonBackground();

	/**
	 * The text size passed to setAutoText for the popup title.
	 */
	protected abstract int getHeadTitleTextSize(Activity activity);

	protected abstract int getFunctionButtonDefaultBackground();

	/**
	 * focusFunctionId is the tab; true asks for the unselected background and false for the
	 * selected one, as focusToFunction and switchDefaultPage use it.
	 */
	protected abstract int getFunctionButtonBackground(int focusFunctionId, boolean getDefaultBackground);

	protected abstract int getHeaderBackgroundColor();

	protected abstract int getFunctionButtonTextSize(Activity activity);

	protected abstract int getFunctionButtonTextColor();

	protected abstract int getFuncBarMargin(Activity activity);

	protected abstract int getFunctionButtonHeight(Activity activity);

	protected abstract int getFunctionButtonRightMargin(Activity activity);

	/**
	 * The visibility hooks return View visibility values applied straight to the views.
	 */
	protected abstract int getBottomLayoutVisibility();

	protected abstract int getCloseButtonVisibility();

	protected abstract int getSearchButtonVisibility();

	// //////////////////////////////////
	// Method implemented on this class.
	// //////////////////////////////////
	private void onCreateView() {

		// The layout must contain every id looked up below; a missing one fails with a
		// NullPointerException.
		rootView = activity.getLayoutInflater().inflate(R.layout.popupwindow_common_search_view, null);

		// The main area and the header both use the subclass header color.
		rootView.findViewById(R.id.main).setBackgroundColor(getHeaderBackgroundColor());

		// header
		rootView.findViewById(R.id.head).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
		rootView.findViewById(R.id.head).setBackgroundColor(getHeaderBackgroundColor());

		// head title
		UICalculator.setAutoText((TextView) rootView.findViewById(R.id.head_title),
				messageProperties.getProperty("DRATETO_POPWINDOW_PLEASE_CHOOSE_PRODUCT"),
				(int) (UICalculator.getWidth(activity) / 2f), getHeadTitleTextSize(activity), SkinUtility.getColor(SkinKey.Z06));

		((Button) rootView.findViewById(R.id.close_btn)).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		// The close buttons are only labelled and sized here; no click listeners are attached in
		// this class.
		UICalculator.setAutoText((Button) rootView.findViewById(R.id.close_btn),
				messageProperties.getProperty("CLOSE"),
				(int) (UICalculator.getWidth(activity) / 5f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
		(rootView.findViewById(R.id.close_btn)).setVisibility(getCloseButtonVisibility());

		// buttom button
		rootView.findViewById(R.id.bottom_linearlayout).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
		((LinearLayout) rootView.findViewById(R.id.bottom_linearlayout)).setVisibility(getBottomLayoutVisibility());

		UICalculator.setAutoText((Button) rootView.findViewById(R.id.buttom_close_btn),
				messageProperties.getProperty("CLOSE"),
				(int) (UICalculator.getWidth(activity) / 5f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));

		// layout params
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((LinearLayout) rootView.findViewById(R.id.func_bar)).getLayoutParams();
		// func_bar's params are cast to LinearLayout.LayoutParams, so its parent in the layout
		// must be a LinearLayout.
		lp.leftMargin = getFuncBarMargin(activity);
		lp.rightMargin = getFuncBarMargin(activity);

		// This frame holds the current tab page and also the progress overlay.
		searchAndResultView = (FrameLayout) rootView.findViewById(R.id.search_result_linearlayout);

		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				(int) UICalculator.getWidth(activity) / 4, (int) UICalculator.getWidth(
						activity) / 10);
		buttonLayoutParams.setMargins(0, 0, 2, 1);

		// ///////////////////
		// 初始化
		// ///////////////////
		final int searchFunctionID = 0;

		// 選定功能 id 後 ，將對應該功能的 adapter 及 cachedLayerList 建立好。
		funcButtons[searchFunctionID] = (Button) rootView.findViewById(R.id.search_func_btn);
		// Every tab starts with the default background; switchDefaultPage then marks the selected
		// one.
		funcButtons[searchFunctionID].setBackgroundResource(getFunctionButtonDefaultBackground());
		funcButtons[searchFunctionID].setContentDescription(messageProperties.getProperty("SEARCH", ""));

		// layout params
		LinearLayout.LayoutParams layParams0 = (LinearLayout.LayoutParams) funcButtons[searchFunctionID].getLayoutParams();
		layParams0.height = getFunctionButtonHeight(activity);
		layParams0.rightMargin = getFunctionButtonRightMargin(activity);

		UICalculator.setAutoText(funcButtons[searchFunctionID], messageProperties.getProperty("SEARCH", ""),
				(int) (UICalculator.getWidth(activity) / 4f), getFunctionButtonTextSize(activity), getFunctionButtonTextColor());

		// 初始設定為空值
		resultAdapters[searchFunctionID] = new ItemsAdapter(searchFunctionID);
		// Adapter and cache are created together for each tab, and their array index is the
		// function id.
		cachedLayerLists[searchFunctionID] = new CachedLayerItemList(searchFunctionID);

		// ///////////////////
		// 初始化
		// ///////////////////
		// 選定功能 id 後 ，將對應該功能的 adapter 及 cachedLayerList 建立好。
		final int customFunctionID = 1;

		funcButtons[customFunctionID] = (Button) rootView.findViewById(R.id.custom_list_func_btn);
		funcButtons[customFunctionID].setBackgroundResource(getFunctionButtonDefaultBackground());
		funcButtons[customFunctionID].setContentDescription(messageProperties.getProperty("ALERT_SETTING_CUSTOM_BTN", ""));

		// layout params
		LinearLayout.LayoutParams layParams1 = (LinearLayout.LayoutParams) funcButtons[customFunctionID].getLayoutParams();
		layParams1.height = getFunctionButtonHeight(activity);
		layParams1.rightMargin = getFunctionButtonRightMargin(activity);

		UICalculator.setAutoText(funcButtons[customFunctionID], messageProperties.getProperty("ALERT_SETTING_CUSTOM_BTN", ""),
				(int) (UICalculator.getWidth(activity) / 4f), getFunctionButtonTextSize(activity), getFunctionButtonTextColor());

		resultAdapters[customFunctionID] = new ItemsAdapter(customFunctionID);
		cachedLayerLists[customFunctionID] = new CachedLayerItemList(customFunctionID);

		// ///////////////////
		// 初始化
		// ///////////////////
		// 選定功能 id 後 ，將對應該功能的 adapter 及 cachedLayerList 建立好。
		final int categoryFunctionID = 2;

		funcButtons[categoryFunctionID] = (Button) rootView.findViewById(R.id.category_func_btn);
		funcButtons[categoryFunctionID].setBackgroundResource(getFunctionButtonDefaultBackground());
		funcButtons[categoryFunctionID].setContentDescription(messageProperties.getProperty("ALERT_SETTING_TYPE_BTN", ""));

		// layout params
		LinearLayout.LayoutParams layParams2 = (LinearLayout.LayoutParams) funcButtons[categoryFunctionID].getLayoutParams();
		layParams2.height = getFunctionButtonHeight(activity);
		layParams2.rightMargin = getFunctionButtonRightMargin(activity);

		UICalculator.setAutoText(funcButtons[categoryFunctionID], messageProperties.getProperty("ALERT_SETTING_TYPE_BTN", ""),
				(int) (UICalculator.getWidth(activity) / 4f), getFunctionButtonTextSize(activity), getFunctionButtonTextColor());

		resultAdapters[categoryFunctionID] = new ItemsAdapter(categoryFunctionID);
		cachedLayerLists[categoryFunctionID] = new CachedLayerItemList(categoryFunctionID);

		// ///////////////////
		// 初始化
		// ///////////////////
		// 選定功能 id 後 ，將對應該功能的 adapter 及 cachedLayerList 建立好。
		final int historyFunctionID = 3;

		funcButtons[historyFunctionID] = (Button) rootView.findViewById(R.id.history_func_btn);
		funcButtons[historyFunctionID].setBackgroundResource(getFunctionButtonDefaultBackground());
		funcButtons[historyFunctionID].setContentDescription(messageProperties.getProperty("ALERT_SETTING_HISTORY_BTN", ""));

		// layout params
		LinearLayout.LayoutParams layParams3 = (LinearLayout.LayoutParams) funcButtons[historyFunctionID].getLayoutParams();
		layParams3.height = getFunctionButtonHeight(activity);
		layParams3.rightMargin = getFunctionButtonRightMargin(activity);

		UICalculator.setAutoText(funcButtons[historyFunctionID], messageProperties.getProperty("ALERT_SETTING_HISTORY_BTN", ""),
				(int) (UICalculator.getWidth(activity) / 4f), getFunctionButtonTextSize(activity), getFunctionButtonTextColor());

		resultAdapters[historyFunctionID] = new ItemsAdapter(historyFunctionID);
		// All four caches must exist before the default page is built, because getFunctionPage
		// reads cachedLayerLists[1] and [2] whichever tab it builds.
		cachedLayerLists[historyFunctionID] = new CachedLayerItemList(historyFunctionID);

		/**
		 * 因為每個 function 都是用 add view 在背景控制的要改所有 function 的展示時，不能只用
		 * addView() 否則會是一層一層的只是旁邊會看到上一個的 view ，所以每次 function 輪替前會
		 * removeAllViews()
		 */
		switchDefaultPage(this.DEFAULT_PAGE);

		// add focus to all functions
		for (int i = 0; i < FUNCTIONS.length; ++i) {
			// Tab listeners are attached after the default page is on screen; FUNCTIONS has four
			// entries, one per button.
			focusToFunction(i);
		}
	}
}
