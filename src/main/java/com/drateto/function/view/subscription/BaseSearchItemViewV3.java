/*
 * Builds and runs a product search panel: a text box with clear, confirm and optional voice input,
 * a left/right category tab pair with result-count badges, and a paged result list. Confirm checks
 * the text, stores it as the search command and calls sendSearchCommand. That method works out the
 * market tag from the current second-level category and sends a telegram over one of two
 * transports. The reply callbacks parse the result and hand it to the handler as messages, so
 * counts, tab styling and the adapter are updated by the handler rather than inside the callback.
 * The constructor must call onAttach, onCreate and onCreateView in that order, because each one
 * reads fields set by the one before. Scrolling to the end of a full page asks for the next page.
 */
package com.drateto.function.view.subscription;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.function.object.ActivityResultCallBack;
import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.Utility;
import com.drateto.function.view.SearchItemAdapter;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.SpPdasn2sid2;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * This is view for PopupwindowSearch.
 * 
 * 
 */
public class BaseSearchItemViewV3 extends View {

	private final boolean DEBUG = false;
	private final String TAG = "BaseSearchViewV3";
	private final int SEARCH = 0;
	/**
	 * Delay in milliseconds before HANDLER_PROGRESS_OFF runs after a successful reply, so the
	 * overlay stays up briefly. Failures hide it at once.
	 */
	private final int DISMISS_PROGRESS_BAR_DELAY = 200;
	/**
	 * Value passed to UICalculator.getRatioWidth for both the width and the height of the spinner,
	 * so the spinner stays square.
	 */
	private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
	/**
	 * Result total for the active left/right tab, taken from the latest reply. The scroll listener
	 * compares loaded rows against it and derives the page count from it.
	 */
	private int total_count = 0;
	/**
	 * Page size sent as telgram_tag_pagecnts. onScroll also waits until the list holds at least
	 * this many rows before it pages.
	 */
	private final String DEFAULT_SEARCH_COUNT = "100";
	/**
	 * ARGB string read by Color.parseColor. The first byte is alpha, so the overlay is a
	 * translucent black.
	 */
	private final String PROGRESS_BAR_BG_COLOR = "#77000000";

	/**
	 * Column measures computed in onCreate from the screen width. The name column gets whatever
	 * the code column and the icon leave.
	 */
	private int commonColumnHeight;
	private int commonCodeColumnWidth;
	private int commonIconWidth;
	private int commonNameColumnWidth;

	/**
	 * Index into tabSearchSecondCodes and tabSearchContentNames. Only the constructor's tabIndex
	 * sets it, so it must be a valid index into the filtered category list built by
	 * getMarketMenuInfo.
	 */
	private int currentSearchSecondTab = 0;
	/**
	 * TAB_LEFT or TAB_RIGHT. It chooses which category the adapter shows and, for the
	 * futures/options category, whether market "03" or "04" is chosen.
	 */
	private int currentSearchThirdTab = 0;
	/**
	 * Last confirmed query. While it is empty, clicking a tab with no cached data sends nothing.
	 */
	private String searchCommond = "";

	/**
	 * Mirrors whether the clear button is showing, so the show and hide messages act only when the
	 * state actually changes.
	 */
	private boolean isShowClearEdittextImage = false;
		
	/**
	 * Stays at 0 (TAB_LEFT) in this class, so the adapter and list-reset branches of the handler
	 * always run.
	 */
	private int currentTopTab = 0;
	/**
	 * Set true once a reply has been applied to the adapter. onScroll needs it before it asks for
	 * another page and clears it when it does, which allows only one page request at a time.
	 */
	private boolean iscallback = false;
	private String inputString;
	private boolean setSearchText = false;

	private final int TAB_LEFT = 0;
	private final int TAB_RIGHT = 1;
	/**
	 * Request code for the speech recognizer activity. onActivityResult matches it to pick out the
	 * recognizer's result.
	 */
	private final int RESULT_SPEECH = 1;

	/**
	 * Message codes for the handler's switch. Each must differ from the others. Both
	 * HANDLER_RESET_SEARCH and HANDLER_RESET_ALL_SCROLLVIEW_STATUS run resetSearch.
	 */
	private final int HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE = 0;
	private final int HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE = 1;
	private final int HANDLER_SUB_TAB = 3;
	private final int HANDLER_RESET_SEARCH = 4;
	private final int HANDLER_SET_ADAPTER = 6;
	private final int HANDLER_LISTVIEW_RESET = 7;
	private final int HANDLER_PROGRESS_ON = 8;
	private final int HANDLER_PROGRESS_OFF = 9;
	private final int HANDLER_RESET_ALL_SCROLLVIEW_STATUS = 10;
	private final int HANDLER_CHANGE_SEARCH_THIRD_TAB = 12;
	private final int RESET_SEARCH_CONTENT = 13;
	private final int HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE = 14;
	private final int HANDLER_REFRESH_SEARCH_ADAPER = 15;
	private final int HANDLER_CONFITM_BUTTON_STATUS = 16;
	private final int INPUT_SPEECH_TO_TEXT = 17;

	/**
	 * Both Properties are loaded in onAttach. onCreate and onCreateView read labels and config
	 * from them before any widget exists.
	 */
	private Properties messageProperties;
	private Properties configProperties;
	/**
	 * Root of the inflated layout. getView returns it, and every child widget is looked up inside
	 * it.
	 */
	private View Item_content;
	private FrameLayout progressBar;

	private DratetoEditText edittext_search;
	private ImageView clear_edittext;
	private DratetoButton button_search_confirm;
	private ImageView icon_search;
	private DratetoButton tabSearchThirdLeft;
	private DratetoButton tabSearchThirdRight;
	private DratetoButton tabSearchThirdLeftCount;
	private DratetoButton tabSearchThirdRightCount;
	/**
	 * Market code of the last search sent, stored as "11" whenever the code contains "11". The
	 * count handler copies it into the reply's marketType.
	 */
	private String noteMarketType;

	/**
	 * Filled by getMarketMenuInfo with only the enabled categories, in a fixed order. The codes at
	 * the same index drive setTelgram_value and the market choice.
	 */
	private String[] tabSearchSecondNames;
	private String[] tabSearchSecondCodes;
	/**
	 * Per category, a pair of labels or codes for the left and right tabs. A "-" label marks a
	 * side that does not exist and hides the tab row.
	 */
	private String[][] tabSearchContentNames;
	private String[][] tabSearchContentCodes;

	private ListView searchListview;
	private SearchItemAdapter searchItemAdapter;
	private TextView errorView;
	private LinearLayout footerView;

	
	private ImageButton voice;
	private boolean canPressedConfirm;
	
	/**
	 * Set the first time a reply reports a left count of "0", so the automatic switch to the right
	 * tab happens only once per search. Confirm and resetSearch clear it.
	 */
	private boolean leftSearchContentIsEmpty;
	
	/**
	 * Telegram parameters: m is the market selector set by setTelgram_value, tab is "A" or "B" for
	 * left or right, page is a 1-based number kept as a string, and pagecnts is the page size.
	 */
	private String telgram_tag_m;
	private String telgram_tag_tab;
	private String telgram_tag_page;
	private String telgram_tag_pagecnts;

	// 商品名稱允許的字元：英數、中文及 * . -
	private final Pattern pattern = Pattern
			.compile("[" + "0-9a-zA-Z\\u4e00-\\u9fa5\\*\\.\\-" + "]+");

	Activity activity;
	IFunction function;
	Bundle bundle;

	public BaseSearchItemViewV3(Context context, IFunction f, Bundle bundle,
			int tabIndex) {
		super(context);
		// The context must be an Activity, since the layout inflater, activity results and toasts
		// all use it. Any other Context fails this cast.
		activity = (Activity) context;
		this.bundle = bundle;
		this.function = f;
		currentSearchSecondTab = tabIndex;
		// Order matters: onCreate needs configProperties from onAttach, and onCreateView needs
		// tabSearchContentNames from onCreate.
		onAttach();
		onCreate();
		onCreateView();
	}

	/**
	 * Built during construction with no explicit Looper, so it is bound to the looper of the
	 * constructing thread. Messages posted from the network callbacks are handled on that thread
	 * in the order they were sent. Unknown codes return false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Clearing the text here fires the TextWatcher, which posts another hide message. The
			// flag is already false by the time that message is handled, so the second hide does
			// nothing.
			case HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE:
				if (isShowClearEdittextImage) {
					clear_edittext.setVisibility(View.GONE);
					edittext_search.setText("");
					isShowClearEdittextImage = false;
				}
				break;

			case HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE:
				if (!isShowClearEdittextImage) {
					clear_edittext.setVisibility(View.VISIBLE);
					isShowClearEdittextImage = true;
				}
				break;

			case HANDLER_RESET_SEARCH:
				resetSearch();
				break;

			// Page 1 replaces the whole content. Page 2 or later appends the reply's dataArray to
			// the current tab's rows and hides the loading footer. The boolean says which side the
			// rows belong to.
			case HANDLER_SET_ADAPTER: {
				if (currentTopTab == TAB_LEFT) {
					SpPdasn2sid2 data=null;
					try{
						data = (SpPdasn2sid2) msg.obj;
					}catch(Exception e){
						e.printStackTrace();
					}
					if (Integer.parseInt(telgram_tag_page) >= 2) {
						if (currentSearchThirdTab == TAB_LEFT) {
							searchItemAdapter.setContentItemData(data.dataArray,
									true);
						} else {
							searchItemAdapter.setContentItemData(data.dataArray,
									false);
						}
						footerView.setVisibility(View.GONE);

						searchItemAdapter.notifyDataSetChanged();
					} else {
						if (currentSearchThirdTab == TAB_LEFT) {
							searchItemAdapter.setContentData(data, true);
						} else {
							searchItemAdapter.setContentData(data, false);
						}

					}
					
					// Re-arms paging only after the rows are in the adapter, so onScroll cannot
					// ask for page n+1 before page n is applied.
					iscallback = true;
					searchItemAdapter.notifyDataSetChanged();
					if(data!=null){
						// Only for the TW stock (m "1") and futures/options (m "2") markets. If
						// the left side returned "0", the right tab is clicked once; the flag
						// keeps this from repeating. For example, left "0" and right "35" switches
						// to the right tab. performClick runs the listener at once, which may send
						// a new request for that tab.
						if(data.leftTabCount!=null&&data.leftTabCount.equals("0")&&!leftSearchContentIsEmpty&&(telgram_tag_m.equals("1")||telgram_tag_m.equals("2"))){
							leftSearchContentIsEmpty = true;
							tabSearchThirdRight.performClick();
							break;
						}
					}
					
					if(data!=null){
						// The reverse case: when the right side is empty but the left has rows,
						// the left tab is selected.
						if(data.rightTabCount!=null&&data.rightTabCount.equals("0")){
							if(data.leftTabCount!=null&&!data.leftTabCount.equals("0")&&(telgram_tag_m.equals("1")||telgram_tag_m.equals("2"))){
								tabSearchThirdLeft.performClick();
								break;
							}
						}
					}
				}
			}

				break;
			// Re-attaches the adapter and scrolls to the first row. resetView posts this after the
			// reset message, so the list shows the cleared content.
			case HANDLER_LISTVIEW_RESET:
				if (currentTopTab == TAB_LEFT) {
					searchListview.setAdapter(searchItemAdapter);
					searchListview.setSelectionFromTop(0, 0);
				}
				break;
			case HANDLER_PROGRESS_ON:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case HANDLER_PROGRESS_OFF:
				progressBar.setVisibility(View.GONE);
				break;
			case HANDLER_RESET_ALL_SCROLLVIEW_STATUS:
				resetSearch();
				break;
			case HANDLER_CHANGE_SEARCH_THIRD_TAB:
				changeSearchThirdTab();
				break;

			// Posted by confirm before sendSearchCommand, so badges and old rows are cleared
			// before the progress message and the new reply are handled.
			case RESET_SEARCH_CONTENT: {
				tabSearchThirdLeftCount.setText("");
				tabSearchThirdLeftCount.setVisibility(View.INVISIBLE);
				tabSearchThirdRightCount.setText("");
				tabSearchThirdRightCount.setVisibility(View.INVISIBLE);

				// 顯示無資料
				searchItemAdapter.setContentData(null, true);
				searchItemAdapter.setLeftData(null, true);
				searchItemAdapter.setRightData(null, false);
				searchItemAdapter.notifyDataSetChanged();
			}
				break;
			// A null object (posted by updateUI) hides both badges and disables both tabs.
			// Otherwise the badges show the counts, and a tab whose count is "0" is disabled.
			case HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE: {
				SpPdasn2sid2 obj = (SpPdasn2sid2) msg.obj;
				if (obj == null) {
					tabSearchThirdLeftCount.setText("");
					tabSearchThirdLeftCount.setVisibility(View.INVISIBLE);
					tabSearchThirdRightCount.setText("");
					tabSearchThirdRightCount.setVisibility(View.INVISIBLE);
					tabSearchThirdLeft.setEnabled(false);
					tabSearchThirdRight.setEnabled(false);
				} else {
					// 調整L/R 字體大小
					if (obj.leftTabCount == null
							|| Integer.parseInt(obj.leftTabCount) < obj.everyPageCount) {
						if (obj.rightTabCount == null
								|| Integer.parseInt(obj.rightTabCount) < obj.everyPageCount) {
							tabSearchThirdLeftCount.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 14);
							tabSearchThirdRightCount.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 14);
						} else {
							tabSearchThirdLeftCount.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 12);
							tabSearchThirdRightCount.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 12);
						}
					} else {
						tabSearchThirdLeftCount.setTextSize(
								TypedValue.COMPLEX_UNIT_DIP, 12);
						tabSearchThirdRightCount.setTextSize(
								TypedValue.COMPLEX_UNIT_DIP, 12);
					}
					
					
					// Restyles the tabs before the badges are filled, so the highlight matches
					// currentSearchThirdTab, which the tab click may have just changed.
					changeSearchThirdTab();
					tabSearchThirdLeftCount.setVisibility(View.VISIBLE);
					tabSearchThirdLeftCount
							.setText(obj.leftTabCount == null ? ""
									: obj.leftTabCount);

					tabSearchThirdRightCount.setVisibility(View.VISIBLE);
					tabSearchThirdRightCount
							.setText(obj.rightTabCount == null ? ""
									: obj.rightTabCount);

					tabSearchThirdLeft.setEnabled(true);
					tabSearchThirdRight.setEnabled(true);

					/* tabSearchThirdLeft和tabSearchThirdRight其中一边无资料时之处理。 */
					if (obj.leftTabCount != null
							&& obj.leftTabCount.equals("0")) {
						tabSearchThirdLeft.setEnabled(false);
					}
					if (obj.rightTabCount != null
							&& obj.rightTabCount.equals("0")) {
						tabSearchThirdRight.setEnabled(false);
					}

					if (!noteMarketType.equals(""))
						obj.marketType = noteMarketType;
				}
			}
				break;
			case HANDLER_REFRESH_SEARCH_ADAPER:
				searchItemAdapter.notifyDataSetChanged();
				break;
			case HANDLER_CONFITM_BUTTON_STATUS:
				button_search_confirm.setEnabled(canPressedConfirm);
				break;
				
				
				// Puts the recognizer's first result into the box. setText fires the TextWatcher,
				// so the confirm button is enabled by the same rules as typing. A null result
				// shows the speech error toast.
				case INPUT_SPEECH_TO_TEXT:
					Object result = msg.obj;
					if(result!=null){
						ArrayList<String> extraResults = (ArrayList<String>) result;
						edittext_search.setText(extraResults.get(0));
						edittext_search.postInvalidate();
					}else{
						ToastUtility.showMessage(activity,messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
					}
					
					
					break;

			default:
				return false;
			}
			return true;
		}

	});

	/**
	 * Hides the tab row when both labels are "-". It then resets both tabs to the normal style and
	 * highlights the current one. If the adapter already holds content, it re-applies that side's
	 * cached data so the list switches side without a request. Each content row needs at least two
	 * entries.
	 */
	private void changeSearchThirdTab() {
		LinearLayout tab_left_right_layout = (LinearLayout) Item_content
				.findViewById(R.id.tab_left_right_layout);
		if (tabSearchContentNames[currentSearchSecondTab][0].equals("-")
				&& tabSearchContentNames[currentSearchSecondTab][1]
						.equals("-")) {
			tab_left_right_layout.setVisibility(View.GONE);
		} else {
			tab_left_right_layout.setVisibility(View.VISIBLE);
		}

		// Both tabs are reset first, so exactly one ends up in the pressed style after the branch
		// below.
		tabSearchThirdLeft.setBackgroundResource(R.drawable.tab_common_search_view_v2);
		tabSearchThirdLeft.setTextColor(SkinUtility.getColor(SkinKey.A04));
		tabSearchThirdLeft
				.setText(tabSearchContentNames[currentSearchSecondTab][0]);

		tabSearchThirdRight
				.setBackgroundResource(R.drawable.tab_common_search_view_v2);
		tabSearchThirdRight.setTextColor(SkinUtility.getColor(SkinKey.A04));
		tabSearchThirdRight
				.setText(tabSearchContentNames[currentSearchSecondTab][1]);

		if (currentSearchThirdTab == TAB_LEFT) {
			tabSearchThirdLeft
					.setBackgroundResource(R.drawable.tab_common_search_view_v2_pressed);
			tabSearchThirdLeft.setTextColor(SkinUtility.getColor(SkinKey.Z06));
			if (searchItemAdapter != null
					&& searchItemAdapter.getContentData() != null) {
				searchItemAdapter.setLeftData(
						searchItemAdapter.getLeftData(), true);
				searchItemAdapter.notifyDataSetChanged();
			}

		} else {
			tabSearchThirdRight
					.setBackgroundResource(R.drawable.tab_common_search_view_v2_pressed);
			tabSearchThirdRight.setTextColor(SkinUtility
					.getColor(SkinKey.Z06));
			if (searchItemAdapter != null
					&& searchItemAdapter.getContentData() != null) {
				searchItemAdapter.setRightData(
						searchItemAdapter.getRightData(), false);
				searchItemAdapter.notifyDataSetChanged();
			}
		}

			
			// The right label's check runs last, so it decides the final visibility of both rows.
			// With labels "-" and "Stocks", for example, both rows end up visible.
			LinearLayout linearlayout=(LinearLayout)Item_content.findViewById(R.id.tab_left_right_count_layout);
			if("-".equals(tabSearchThirdLeft.getText().toString())){
				tab_left_right_layout.setVisibility(View.GONE);
				linearlayout.setVisibility(View.GONE);
			}else{
				tab_left_right_layout.setVisibility(View.VISIBLE);
				linearlayout.setVisibility(View.VISIBLE);
			}
			
			if("-".equals(tabSearchThirdRight.getText().toString())){
				tab_left_right_layout.setVisibility(View.GONE);
				linearlayout.setVisibility(View.GONE);
			}else{
				tab_left_right_layout.setVisibility(View.VISIBLE);
				linearlayout.setVisibility(View.VISIBLE);
			}
		
	}

	/**
	 * 檢查輸入長度(以位元組計)不超過上限，且只含允許的字元。
	 * */
	private boolean customInputValidate(Activity activity,
			final DratetoEditText edittext_search, String inputString) {

		// 判断输入是否为空，是则退出。
		if (TextUtils.isEmpty(inputString)) {
			// An empty string fails without a toast.
			return false;
		}
		// The limit is 18 bytes. Each code point counts as the number of non-zero bytes in its
		// value: an ASCII letter counts as 1, and a CJK character in U+4E00–U+9FA5 counts as 2, so
		// 9 Chinese characters reach the limit. The index steps by code point, so a surrogate pair
		// is counted once.
		final int size = 18;// 控制輸入字長
		int bytes = 0;
		for (int i = 0; i < inputString.length(); i += Character.charCount(Character.codePointAt(inputString, i))) {
			int ord = Character.codePointAt(inputString, i);
			int tmp = ord;

			// Adds one for each 8-bit shift needed to reach zero. For example, 0x41 gives 1,
			// 0x4E2D gives 2, and an emoji at 0x1F600 gives 3.
			for (; tmp > 0; tmp = tmp >> 8) {
				bytes++;

			}
		}
		if (bytes > size) {
			ToastUtility.showMessage(activity, "輸入長度過長請重新輸入!");
			// Clearing the box fires the TextWatcher, which hides the clear button.
			edittext_search.setText("");
			return false;
		}

		// Runs only after the length check, so text that is both too long and has banned
		// characters shows only the length toast.
		if (!pattern.matcher(inputString).matches()) {
			ToastUtility.showMessage(activity, "商品名稱僅可輸入英數中文及符號 . - *");

			return false;
		}

		return true;

	}

	private void dismissProgressBar() {
		dismissProgressBar(false);
	}

	/**
	 * Pass true after a successful reply to keep the overlay up for DISMISS_PROGRESS_BAR_DELAY.
	 * Error and timeout paths pass false and hide it at once.
	 */
	private void dismissProgressBar(boolean isSucess) {
		if (isSucess) {
			handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF,
					DISMISS_PROGRESS_BAR_DELAY);
		} else {
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	}

	/**
	 * Joins the configured names and codes of each enabled category, in slot order 0 to 5. Slots
	 * 0, 1 and 5 depend on substrings of the market string; slots 2 to 4 depend on the US, CN and
	 * HK type flags not being "0". For example, market "01,03" with all flags "0" gives
	 * names[0],names[1]. The config lists need at least six entries.
	 */
	private void getMarketMenuInfo() {
		String marketCode = CommonInfo.getMarketString();
		String[] names = configProperties.getProperty(
				"BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES").split(",");
		String[] codes = configProperties.getProperty(
				"BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");

		String marketName = "";
		String marketSecondCode = "";

		if (marketCode.indexOf("01") > -1 || marketCode.indexOf("02") > -1
				|| marketCode.indexOf("06") > -1) {
			marketName += names[0];
			marketSecondCode += codes[0];
		}

		if (marketCode.indexOf("03") > -1 || marketCode.indexOf("04") > -1) {
			if (marketName.length() == 0) {
				marketName += names[1];
				marketSecondCode += codes[1];
			} else {
				marketName += "," + names[1];
				marketSecondCode += "," + codes[1];
			}
		}

		if (CommonInfo.USType != null && !CommonInfo.USType.equals("0")) {
			if (marketName.length() == 0) {
				marketName += names[2];
				marketSecondCode += codes[2];
			} else {
				marketName += "," + names[2];
				marketSecondCode += "," + codes[2];
			}
		}

		if (CommonInfo.CNType != null && !CommonInfo.CNType.equals("0")) {
			if (marketName.length() == 0) {
				marketName += names[3];
				marketSecondCode += codes[3];
			} else {
				marketName += "," + names[3];
				marketSecondCode += "," + codes[3];
			}
		}

		if (CommonInfo.HKType != null && !CommonInfo.HKType.equals("0")) {
			if (marketName.length() == 0) {
				marketName += names[4];
				marketSecondCode += codes[4];
			} else {
				marketName += "," + names[4];
				marketSecondCode += "," + codes[4];
			}
		}

		if (marketCode.indexOf("10") > -1) {
			if (marketName.length() == 0) {
				marketName += names[5];
				marketSecondCode += codes[5];
			} else {
				marketName += "," + names[5];
				marketSecondCode += "," + codes[5];
			}
		}

		// If nothing is enabled, splitting "" gives one empty entry. onCreate then finds no match
		// for it and falls back to config row 0.
		tabSearchSecondNames = marketName.split(",");
		tabSearchSecondCodes = marketSecondCode.split(",");

	}

	/**
	 * Must run first: both Properties are read by onCreate and onCreateView.
	 */
	private void onAttach() {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	// 其中一項欄位被點選時，另一項被點選的顏色被改變
	private View.OnClickListener tabSearchLeftClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 左右選擇
			currentSearchThirdTab = TAB_LEFT;
			telgram_tag_tab = "A";
			if (searchItemAdapter != null
					&& searchItemAdapter.getLeftData() != null) {
				searchItemAdapter.setIsLeftTab(true);
				handler.sendEmptyMessage(HANDLER_REFRESH_SEARCH_ADAPER);
			} else {
				// 沒有資料送電文
				if (searchCommond != null && searchCommond.length() > 0) {
					telgram_tag_page = "1";
					sendSearchCommand();
				}
			}
			handler.sendEmptyMessage(HANDLER_CHANGE_SEARCH_THIRD_TAB);
		}
	};
	/**
	 * Mirror of the left listener for tab "B". Both sides share one page counter, so switching
	 * sides always restarts at page 1 when a request is needed.
	 */
	private View.OnClickListener tabSearchRightClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			currentSearchThirdTab = TAB_RIGHT;
			telgram_tag_tab = "B";
			if (searchItemAdapter != null
					&& searchItemAdapter.getRightData() != null) {
				searchItemAdapter.setIsLeftTab(false);
				handler.sendEmptyMessage(HANDLER_REFRESH_SEARCH_ADAPER);
			} else {
				// 沒有資料送電文
				if (searchCommond != null && searchCommond.length() > 0) {
					telgram_tag_page = "1";
					sendSearchCommand();
				}

			}
			handler.sendEmptyMessage(HANDLER_CHANGE_SEARCH_THIRD_TAB);
		}
	};

	/**
	 * Computes the list geometry, builds the category menus and sets the initial telegram values.
	 * It needs configProperties, so it must run after onAttach.
	 */
	private void onCreate() {

		// Leaves six ratio margins of 5. For example, a width of 1080 with a margin of 10 gives
		// 1020, so the code column is 255 and the name column is 1020 − 255 − icon.
		int searchListviewWidth = (int) (UICalculator.getWidth(activity) - 6 * UICalculator
				.getRatioWidth(activity, 5));
		commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);
		commonCodeColumnWidth = searchListviewWidth / 4;
		commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
		commonNameColumnWidth = (searchListviewWidth
				- commonCodeColumnWidth - commonIconWidth);
		getMarketMenuInfo();

		// Content tab arrays are indexed by the filtered second-tab position. Each row is read
		// from the '@'-separated config at that category's position in the full second-tab code
		// list.
		tabSearchContentNames = new String[tabSearchSecondCodes.length][];
		tabSearchContentCodes = new String[tabSearchSecondCodes.length][];

		int length = tabSearchContentNames.length;
		String[] names = configProperties.getProperty(
				"BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES").split(
				"@");
		String[] codes = configProperties.getProperty(
				"BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES").split(
				"@");
		String[] secondCodes = configProperties.getProperty(
				"BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");
		for (int i = 0; i < length; i++) {
			// For example, if the only enabled category is the one at position 2 of the full code
			// list, filtered index 0 reads config row 2. A code that is not found falls back to
			// the row at its own filtered index.
			int row = Arrays.asList(secondCodes).indexOf(tabSearchSecondCodes[i]);
			if (row < 0) {
				row = i;
			}
			tabSearchContentNames[i] = names[row].split(",");
			tabSearchContentCodes[i] = codes[row].split(",");
		}

		// Starting tag values. setTelgram_value overwrites m before each send when the category
		// code matches one of its cases.
		telgram_tag_tab = "A";
		telgram_tag_m = "A";
		telgram_tag_page = "1";
		telgram_tag_pagecnts = DEFAULT_SEARCH_COUNT;
		// Confirm starts disabled. The TextWatcher enables it once the text qualifies.
		canPressedConfirm = false;
		
		leftSearchContentIsEmpty = false;
		
	}

	/**
	 * Inflates the layout and wires every widget. It reads tabSearchContentNames and
	 * messageProperties, so it must run last in the constructor.
	 */
	private void onCreateView() {
		Item_content = activity.getLayoutInflater().inflate(
				R.layout.popupwindow_search_listview_v3, null);

		progressBar = (FrameLayout) Item_content
				.findViewById(R.id.progress_bar_layout);
		progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator
				.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);

		// 分隔線
		TextView search_divide_view = (TextView) Item_content
				.findViewById(R.id.search_divide_under_line);
		search_divide_view.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 1);
		search_divide_view
				.setBackgroundResource(R.drawable.bg_divide_under_line_v3);

		edittext_search = (DratetoEditText) Item_content
				.findViewById(R.id.edittext_search);
		edittext_search.setContentDescription("警示收尋輸入");
		edittext_search.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
		edittext_search
				.setCursorColorDrawable(R.drawable.bg_edittext_cursor_white);
		edittext_search.setHint(messageProperties
				.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_HINT"));
		edittext_search.setSingleLine();
		edittext_search.setHintTextColor(SkinUtility.getColor(SkinKey.Z06));
		edittext_search.setPadding((int) UICalculator.getRatioWidth(activity,
				24), 0, 0, 0);
		edittext_search.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 30);
		edittext_search.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		edittext_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit clears an earlier rule-violation state: the error text is hidden and
				// the normal colour is restored.
				if (errorView.getVisibility() == View.VISIBLE) {
					errorView.setVisibility(View.GONE);
					edittext_search.setTextColor(SkinUtility
							.getColor(SkinKey.Z06));
				}
				// Confirm is enabled for two or more characters, or for a single character in the
				// CJK range. For example, "2" leaves it disabled and "台" enables it. Button and
				// clear-icon changes are posted to the handler, not applied directly.
				if (s.toString().length() > 0) {
					if(s.toString().length() >= 2){
						canPressedConfirm = true;
						handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
					}else if(checkIsChinese(s.toString())){
						canPressedConfirm = true;
						handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
					}else{
						canPressedConfirm = false;
						handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
					}
					handler.sendEmptyMessage(HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE);
					
				} else {
					handler.sendEmptyMessage(HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		errorView = (TextView) Item_content.findViewById(R.id.error_text);

		// 放大鏡
		icon_search = (ImageView) Item_content.findViewById(R.id.icon_search);
		icon_search.setBackgroundResource(R.drawable.tbar_search_n);
		icon_search.getLayoutParams().width = (int) UICalculator
				.getRatioWidth(activity, 16);
		icon_search.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 16);
		// 語音輸入
		if (CommonUtility.isSupportSpeechToText(activity,
				TeleCharge.getChargeType())) {

			// Registers a result listener on BaseActivity so the recognizer's result reaches this
			// view's handler. reAssignSpeechListener repeats this registration and the voice
			// button setup.
			BaseActivity.setActivityResultListener(new ActivityResultCallBack() {
			
				@Override
				public void onActivityResult(int requestCode, int resultCode,
						Intent data) {
					if (requestCode == RESULT_SPEECH) {
						if (resultCode == Activity.RESULT_OK && data != null) {
							ArrayList<String> extraResults = data
									.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
							
							Message msg = Message.obtain();
							msg.what = INPUT_SPEECH_TO_TEXT;
							msg.obj = extraResults;
							handler.sendMessage(msg);
						
						}else{
							ToastUtility.showMessage(activity,messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
						}
						
					}
				
				}
			});

			voice = (ImageButton) Item_content.findViewById(R.id.voice);
			voice.getLayoutParams().width = (int) UICalculator.getRatioWidth(
					activity, 35);
			voice.getLayoutParams().height = (int) UICalculator.getRatioWidth(
					activity, 35);
			voice.setScaleType(ImageView.ScaleType.CENTER_CROP);
			voice.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
			voice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					try {
						activity.startActivityForResult(intent, RESULT_SPEECH);
						// The box is cleared once the recognizer starts, so the spoken result
						// replaces the text instead of adding to it.
						edittext_search.setText("");
					} catch (ActivityNotFoundException a) {
						ToastUtility.showMessage(
								activity,
								messageProperties
										.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});
			voice.setVisibility(View.VISIBLE);
			// The box gets a smaller text size when the voice button takes room beside it.
			edittext_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			edittext_search.setPrivateImeOptions("nm");
		} else {
			edittext_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		// 清除文字
		clear_edittext = (ImageView) Item_content
				.findViewById(R.id.clear_edittext);
		// The flag is still false here, so the clear button always starts hidden.
		if (!isShowClearEdittextImage) {
			clear_edittext.setVisibility(View.GONE);
		}
		clear_edittext.getLayoutParams().width = (int) UICalculator
				.getRatioWidth(activity, 20);
		clear_edittext.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 20);
		clear_edittext
				.setBackgroundResource(R.drawable.btn_clear_edittext);
		// Disables confirm first. The hide message then clears the text and the icon.
		clear_edittext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				canPressedConfirm = false;
				handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
				handler.sendEmptyMessage(HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE);
			}
		});

		// 確認送出
		button_search_confirm = (DratetoButton) Item_content
				.findViewById(R.id.button_search_confirm);
		button_search_confirm.setContentDescription("警示收尋送出");

		button_search_confirm.setEnabled(canPressedConfirm);
		button_search_confirm.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		UICalculator.setAutoText(button_search_confirm,
				messageProperties.getProperty("OK"),
				(int) (UICalculator.getWidth(activity) / 6F),
				UICalculator.getRatioWidth(activity, 12),
				SkinUtility.getColor(SkinKey.Z06));
		button_search_confirm.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 30);
		// Hides the keyboard, re-arms the one-time auto switch and disables confirm. Typing
		// enables it again after sendSearchCommand empties the box.
		button_search_confirm
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utility.hiddenKeyboard(activity, v);
						
						leftSearchContentIsEmpty = false;
						
						canPressedConfirm=false;
						handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
						if (edittext_search.getText().toString().length() > 0) {
							String inputString = edittext_search.getText()
									.toString();

							// The byte-length and character check applies only when the product id
							// is "CHS". Text that fails it stops here.
							if (CommonInfo.getProdId().equals("CHS")) {
								if (!customInputValidate(activity,
										edittext_search, inputString)) {
									return;
								}

							}

							// Text of two or more characters must pass isSafeWord with the
							// configured rules. If it fails, the text turns the error colour and
							// errorView is shown. If it passes, the query is stored, the clear
							// icon is hidden, old results are cleared, and page 1 is requested.
							if (inputString.length() >= 2) {
								if (!CheckEditText
										.isSafeWord(
												inputString,
												configProperties
														.getProperty("KEY_IN_RULE2"),
												configProperties
														.getProperty("INPUT_RULE2"))) {
									edittext_search
									.setTextColor(SkinUtility.getColor(SkinKey.Z11));
									errorView.setVisibility(View.VISIBLE);
									return;
								} else {
									// The query is captured before the posted hide message clears
									// the box; by the time the message runs, the text is already
									// gone.
									searchCommond = edittext_search.getText()
											.toString();
									handler.sendEmptyMessage(HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE);
									// 清除搜尋結果
									handler.sendEmptyMessage(RESET_SEARCH_CONTENT);

									// sendSearchCommand() 內會將 edittext 設為空白
									telgram_tag_page = "1";

									sendSearchCommand();
								}
							}else if(checkIsChinese(inputString)){
								searchCommond = edittext_search.getText()
										.toString();
								handler.sendEmptyMessage(HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE);
								// 清除搜尋結果
								handler.sendEmptyMessage(RESET_SEARCH_CONTENT);

								// sendSearchCommand() 內會將 edittext 設為空白
								telgram_tag_page = "1";

								sendSearchCommand();
								
								
							} else {
								// A single character outside the CJK range: if it breaks the rules
								// it gets the error styling, otherwise it gets the input-length
								// toast. It is never sent.
								if (!CheckEditText
										.isSafeWord(
												inputString,
												configProperties
														.getProperty("KEY_IN_RULE2"),
												configProperties
														.getProperty("INPUT_RULE2"))) {
									edittext_search
											.setTextColor(SkinUtility
													.getColor(SkinKey.Z11));
									errorView.setVisibility(View.VISIBLE);
									return;
								} else {
									ToastUtility
											.showMessage(
													activity,
													messageProperties
															.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INPUT_LENGTH_ERROR"));
								}

							}
						} else {
							// An empty box shows the search hint as a toast.
							ToastUtility
									.showMessage(
											activity,
											messageProperties
													.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_HINT"));
						}
					}
				});

		// 分類
		tabSearchThirdLeft = (DratetoButton) Item_content
				.findViewById(R.id.tabSearchThirdLeft);
		tabSearchThirdLeft
				.setBackgroundResource(R.drawable.tab_common_search_view_v2);
		// Fits the left label into one sixth of the screen width.
		UICalculator.setAutoText(tabSearchThirdLeft,
				tabSearchContentNames[currentSearchSecondTab][0],
				(int) (UICalculator.getWidth(activity) / 6F),
				UICalculator.getRatioWidth(activity, 14),
				SkinUtility.getColor(SkinKey.A04));
		tabSearchThirdLeft.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 30);
		tabSearchThirdLeft.setOnClickListener(tabSearchLeftClick);
		// 分類size countL countR大小
		RelativeLayout tabSearchThirdLeftCountLayout = (RelativeLayout) Item_content
				.findViewById(R.id.tabSearchThirdLeftCountLayout);
		tabSearchThirdLeftCountLayout.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 30);
		RelativeLayout tabSearchThirdRightCountLayout = (RelativeLayout) Item_content
				.findViewById(R.id.tabSearchThirdRightCountLayout);
		tabSearchThirdRightCountLayout.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 30);
		// 分類筆數
		tabSearchThirdLeftCount = (DratetoButton) Item_content
				.findViewById(R.id.tabSearchThirdLeftCount);
		// Chained assignment that sets the badge's width and height to the same value, so the
		// badge is square.
		tabSearchThirdLeftCount.getLayoutParams().width = tabSearchThirdLeftCount
				.getLayoutParams().height = (int) UICalculator.getRatioWidth(
				activity, 22);
		tabSearchThirdLeftCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tabSearchThirdLeftCount.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		tabSearchThirdLeftCount
				.setBackgroundResource(R.drawable.bg_common_search_view_v2_count);
		tabSearchThirdLeftCount.setOnClickListener(tabSearchLeftClick);

		tabSearchThirdRight = (DratetoButton) Item_content
				.findViewById(R.id.tabSearchThirdRight);
		tabSearchThirdRight
				.setBackgroundResource(R.drawable.tab_common_search_view_v2);
		UICalculator.setAutoText(tabSearchThirdRight,
				tabSearchContentNames[currentSearchSecondTab][1],
				(int) (UICalculator.getWidth(activity) / 6F),
				UICalculator.getRatioWidth(activity, 14),
				SkinUtility.getColor(SkinKey.A04));
		tabSearchThirdRight.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 30);
		tabSearchThirdRight.setOnClickListener(tabSearchRightClick);
		// 分類
		tabSearchThirdRightCount = (DratetoButton) Item_content
				.findViewById(R.id.tabSearchThirdRightCount);
		tabSearchThirdRightCount.getLayoutParams().width = tabSearchThirdRightCount
				.getLayoutParams().height = (int) UICalculator.getRatioWidth(
				activity, 22);
		tabSearchThirdRightCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tabSearchThirdRightCount
				.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		tabSearchThirdRightCount
				.setBackgroundResource(R.drawable.bg_common_search_view_v2_count);
		tabSearchThirdRightCount.setOnClickListener(tabSearchRightClick);
		// Runs only after both tab buttons exist. The adapter is still null here, which is why
		// changeSearchThirdTab checks for null.
		changeSearchThirdTab();

		// Search List

		footerView = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.upmovefooterlayout, null);
		((TextView) footerView.findViewById(R.id.upmove_text))
				.setText(messageProperties.getProperty("DATA_LOAD"));
		footerView.setVisibility(View.GONE);

		searchListview = (ListView) Item_content
				.findViewById(R.id.search_listview);
		// A transparent cache colour hint keeps the list background from flashing while it
		// scrolls.
		searchListview.setCacheColorHint(0);
		searchItemAdapter = new SearchItemAdapter(activity, function, bundle);
		searchItemAdapter.setContentData(null, true);
		searchListview.setAdapter(searchItemAdapter);
		searchListview.addFooterView(footerView);
		searchListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer is hidden on every scroll and shown again only when a new page
				// request goes out. The append branch in the handler hides it again.
				footerView.setVisibility(View.GONE);
				// Pages only when the list is past its first row, the last row is visible, at
				// least one full page is loaded and fewer rows than total_count are held.
				if (firstVisibleItem * visibleItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount >= Integer
								.parseInt(telgram_tag_pagecnts)
						&& totalItemCount < total_count) {

					// For example, total_count 250 gives total_page 3. With page "1" loaded, page
					// "2" is requested next. The page size here is 100, the same as
					// DEFAULT_SEARCH_COUNT.
					int total_page = (total_count / 100) + 1;
					if (Integer.parseInt(telgram_tag_page) < total_page
							&& iscallback) {
						telgram_tag_page = String.valueOf(Integer
								.parseInt(telgram_tag_page) + 1);
						sendSearchCommand();
						iscallback = false;
						footerView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Returns the panel to its start state: left tab, page 1, default page size, no badges, no
	 * rows and no query. m becomes "1" here, while onCreate starts it at "A".
	 */
	private void resetSearch() {
		currentSearchThirdTab = TAB_LEFT;
		telgram_tag_m = "1";
		telgram_tag_tab = "A";
		telgram_tag_page = "1";
		telgram_tag_pagecnts = "100";
		
		leftSearchContentIsEmpty = false;
		tabSearchThirdLeftCount.setText("");
		tabSearchThirdLeftCount.setVisibility(View.INVISIBLE);
		tabSearchThirdRightCount.setText("");
		tabSearchThirdRightCount.setVisibility(View.INVISIBLE);
		searchItemAdapter.setContentData(null, true);
		searchItemAdapter.setLeftData(null, true);
		searchItemAdapter.setRightData(null, true);

		searchItemAdapter.notifyDataSetChanged();
		clear_edittext.setVisibility(View.GONE);
		// Fires the TextWatcher, which posts a hide message. The flag is set false just below, so
		// that message does nothing.
		edittext_search.setText("");
		searchCommond = "";
		isShowClearEdittextImage = false;
		// Restyles the tabs so the left tab is highlighted again.
		changeSearchThirdTab();
	}

	// 送電文
	private void sendSearchCommand() {
		if (searchCommond != null) {
			showProgressBar();
			edittext_search.setText("");
			String marketCode = CommonInfo.getMarketString();
			if (tabSearchSecondCodes[currentSearchSecondTab]
					.indexOf("TW_STOCK") > -1) {
				marketCode = "01,02";
				if (CommonInfo.getMarketString().indexOf("06") > -1) {
					marketCode += "," + "06";
				}
			} else if (tabSearchSecondCodes[currentSearchSecondTab]
					.indexOf("TW_FUTURE_OPTION") > -1) {
				if (currentSearchThirdTab == TAB_LEFT) {
					marketCode = "03";
				} else {
					marketCode = "04";
				}
			} else if (tabSearchSecondCodes[currentSearchSecondTab]
					.indexOf("US") > -1) {
				marketCode = "";
				if (CommonInfo.getMarketString().indexOf("11") > -1) {
					marketCode += "11";
				}
				if (CommonInfo.getMarketString().indexOf("12") > -1) {
					marketCode += ",12";
				}
				if (CommonInfo.getMarketString().indexOf("13") > -1) {
					marketCode += ",13";
				}

			} else if (tabSearchSecondCodes[currentSearchSecondTab]
					.indexOf("CN") > -1) {
				marketCode = "07,08";
			} else if (tabSearchSecondCodes[currentSearchSecondTab]
					.indexOf("HK") > -1) {
				marketCode = "09";
			} else if (tabSearchSecondCodes[currentSearchSecondTab]
					.indexOf("OCEAN") > -1) {
				marketCode = "10";
			} else {
				marketCode = CommonInfo.getMarketString().toString();
			}

			// When no market is available, the user sees the account-unavailable toast and no
			// request goes out.
			if (marketCode.equals("")) {
				ToastUtility.showMessage(activity,
						messageProperties.getProperty("A_ACCOUNT_UNAVAILBLE"));
				dismissProgressBar(true);
				return;
			} else {
				// Any code containing "11" is kept as "11". For example, "11,12,13" becomes "11".
				if (marketCode.contains("11")) {
					noteMarketType = "11";
				} else {
					noteMarketType = marketCode;
				}

				setTelgram_value();
				// Captured as finals at send time, so the parser uses the tab and market of this
				// request even if the fields change before the reply arrives.
				final boolean isTabA = telgram_tag_tab.equals("A");
				final boolean isM1 = telgram_tag_m.equals("1");

				int result = 0;
				// Two transports: the RDX path builds a packet with getAAfind and parses a JSON
				// reply. The other path sends an "S" packet and parses the raw content bytes,
				// using the captured flags.
				if (CommonInfo.isRDX()) {
					String packet = FunctionTelegram.getInstance().getAAfind(
							"MTK", searchCommond, telgram_tag_m,
							telgram_tag_tab, telgram_tag_page,
							telgram_tag_pagecnts);
					result = PublishTelegram.getInstance().publishD2QTelegram(
							packet, new ICallback() {
								@Override
								public void callback(TelegramData data) {
									// Success needs both codes to be 0. A null parse result posts
									// nothing but still hides the progress overlay after the
									// delay.
									if (data.gatewayCode == 0
											&& data.peterCode == 0) {
										
										SpPdasn2sid2 spPdasn2sid2 = ParserTelegram
												.parseAAfind(data.json);
										if(spPdasn2sid2!=null){
										// total_count follows the tab that is selected when the
										// reply arrives. It feeds onScroll's paging limit.
										if(currentSearchThirdTab== TAB_LEFT){
											total_count = Integer.parseInt(spPdasn2sid2.leftTabCount);
										}else{
											total_count = Integer.parseInt(spPdasn2sid2.rightTabCount);
										}
										
										// Counts are posted before the rows, so the tab styling
										// and badges are updated before the adapter. The handler's
										// auto tab switch then sees the final enabled states.
										Message message = Message.obtain();
											message.what = HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE;
											message.obj = spPdasn2sid2;
											handler.sendMessage(message);

										Message message2 = Message.obtain();
										message2.what = HANDLER_SET_ADAPTER;
										message2.obj = spPdasn2sid2;
										handler.sendMessage(message2);
										}
									} else {
										// On a gateway or server error, the server's message is
										// shown and the overlay is hidden at once. The return
										// skips the delayed dismiss below.
										ToastUtility.showMessage(activity,
												data.message);
										dismissProgressBar();
										return;
									}
									dismissProgressBar(true);
								}

								@Override
								public void callbackTimeout() {
									ToastUtility
											.showMessage(activity,
													messageProperties
															.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									dismissProgressBar();
								}
							});

				} else {
					String packet = FunctionTelegram.getInstance()
							.getSpPdasn2sid2(telgram_tag_m, searchCommond,
									telgram_tag_tab, telgram_tag_page,
									telgram_tag_pagecnts);

					result = PublishTelegram.getInstance().send(
							"S", packet,
							new ICallback() {
								@Override
								public void callback(TelegramData data) {
									if (data.gatewayCode == 0
											&& data.peterCode == 0) {
										SpPdasn2sid2 spPdasn2sid2 = ParserTelegram
												.parseSpPdasn2sid2(new String(
														data.content), isM1,
														isTabA);
										if(spPdasn2sid2!=null){
										
										if(currentSearchThirdTab== TAB_LEFT){
											total_count = Integer.parseInt(spPdasn2sid2.leftTabCount);
										}else{
											total_count = Integer.parseInt(spPdasn2sid2.rightTabCount);
										}
											Message message = Message.obtain();
											message.what = HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE;
											message.obj = spPdasn2sid2;
											handler.sendMessage(message);

											Message message2 = Message.obtain();
										message2.what = HANDLER_SET_ADAPTER;
											message2.obj = spPdasn2sid2;
										handler.sendMessage(message2);
										}
									} else {
										ToastUtility.showMessage(activity,
												data.message);
										dismissProgressBar();
										return;
									}
									dismissProgressBar(true);
								}

								@Override
								public void callbackTimeout() {
									ToastUtility
											.showMessage(activity,
													messageProperties
															.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									dismissProgressBar();
								}
							});
				}

				// A negative result means the send itself failed synchronously. No callback is
				// expected, so the overlay is hidden here.
				if (result < 0) {
					ToastUtility.showMessage(activity,
							Utility.getSendTelegramErrorMessage(activity,
									result));
					dismissProgressBar();
				}
			}
		}
	}

	// 設定T電文送出之value
	private void setTelgram_value() {
		 if (tabSearchSecondCodes[currentSearchSecondTab].equals("TW_STOCK")) {
			 telgram_tag_m = "1";
		 } else if (tabSearchSecondCodes[currentSearchSecondTab].equals("TW_FUTURE_OPTION")) {
			 telgram_tag_m = "2";
		 } else if (tabSearchSecondCodes[currentSearchSecondTab].equals("US_STOCK")) {
			 telgram_tag_m = "5";
		 } else if (tabSearchSecondCodes[currentSearchSecondTab].equals("CN_STOCK")) {
			 telgram_tag_m = "3";
		 } else if (tabSearchSecondCodes[currentSearchSecondTab].equals("HK_STOCK")) {
			 telgram_tag_m = "4";
		 } else if (tabSearchSecondCodes[currentSearchSecondTab].equals("OCEAN")) {
			 telgram_tag_m = "05";
		 }
	}

	private void showProgressBar() {
		handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
	}
	
	
	/**
	 * Callers attach this layout, not the View object itself.
	 */
	public View getView() {
		return Item_content;
	}
	
	
	/**
	 * Repeats onCreateView's speech setup so that this instance's callback becomes the registered
	 * activity-result listener again. It needs Item_content and edittext_search, so it must run
	 * after construction.
	 */
	public void reAssignSpeechListener(){
		if (CommonUtility.isSupportSpeechToText(activity,
				TeleCharge.getChargeType())) {
			BaseActivity.setActivityResultListener(new ActivityResultCallBack() {
				
				@Override
				public void onActivityResult(int requestCode, int resultCode,
						Intent data) {
					if (requestCode == RESULT_SPEECH) {
						if (resultCode == Activity.RESULT_OK && data != null) {
							ArrayList<String> extraResults = data
									.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
							
							Message msg = Message.obtain();
							msg.what = INPUT_SPEECH_TO_TEXT;
							msg.obj = extraResults;
							handler.sendMessage(msg);
						
						}else{
							ToastUtility.showMessage(activity,messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
						}
						
					}
				
				}
			});

			voice = (ImageButton) Item_content.findViewById(R.id.voice);
			voice.getLayoutParams().width = (int) UICalculator.getRatioWidth(
					activity, 35);
			voice.getLayoutParams().height = (int) UICalculator.getRatioWidth(
					activity, 35);
			voice.setScaleType(ImageView.ScaleType.CENTER_CROP);
			voice.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
			voice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					try {
						activity.startActivityForResult(intent, RESULT_SPEECH);
						edittext_search.setText("");
					} catch (ActivityNotFoundException a) {
						ToastUtility.showMessage(
								activity,
								messageProperties
										.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});
			voice.setVisibility(View.VISIBLE);
			edittext_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			edittext_search.setPrivateImeOptions("nm");
		} else {
			edittext_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		
		
	}
	/**
	 * Posted in order: the state reset is handled before the list is re-attached and scrolled to
	 * the top.
	 */
	public void resetView() {
		handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);
		handler.sendEmptyMessage(HANDLER_LISTVIEW_RESET);
	}

	/**
	 * Fills the box and triggers confirm, so an external query goes through the same checks and
	 * request path as a typed one.
	 */
	public void setsearchCommond(String searchCommond) {
		edittext_search.setText(searchCommond);
		button_search_confirm.performClick();
	}
	
	
	/**
	 * Resets paging and posts a count message with no object, which hides the badges and disables
	 * both tabs.
	 */
	public void updateUI(int positon) {
		telgram_tag_page = "1";
		Message message = Message.obtain();
		message.what = HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE;
		handler.sendMessage(message);
	}
	
	/**
	 * True only when every character is in the CJK range. An empty string does not match because
	 * the pattern needs at least one character.
	 */
	private boolean checkIsChinese(String str){  
		  boolean temp = false;  
		  Pattern p=Pattern.compile("[\u4e00-\u9fa5]+");  
		  Matcher m=p.matcher(str);  
		  if(m.matches()){  
		   temp =  true;  
		  }  
		  return temp;  
		} 
}
