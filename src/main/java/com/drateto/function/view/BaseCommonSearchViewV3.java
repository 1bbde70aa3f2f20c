/*
 * Builds a stock-search popup with four top tabs (search, custom lists, sector types and recent
 * records), read from the config and message properties files and sized against the screen width.
 * The constructors run onAttach, onCreate and onCreateView in that order: properties are loaded
 * first, then the tab arrays and column widths are derived from them, and then the layout is
 * inflated. Only the search tab is built at start; the other three tabs are built on their first
 * click. State changes go through the handler, so network callbacks and clicks update views on the
 * handler's looper. A chosen stock goes to the caller's listener once, and after that to the
 * static interface and a stock-detail event.
 */
package com.drateto.function.view;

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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.view.subscription.BaseCustomViewV3;
import com.drateto.function.view.subscription.BaseSearchViewV3;
import com.drateto.function.view.subscription.BaseTypeListViewV3;
import com.drateto.function.view.subscription.BaseTypeViewV3;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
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
 * Controller for the layout returned by getView; the class is a View subclass, but all visible
 * content lives in popupView, which onCreateView inflates.
 */
public class BaseCommonSearchViewV3 extends View
{
	private final String TAG = "BaseCommonSearchViewV3";
	
	private final boolean DEBUG = false;

	/**
	 * Cast from the constructor's context, so the context passed in must be an Activity or
	 * construction fails with a ClassCastException.
	 */
	private Activity activity;

	private IFunction function;

	private Bundle config;

	private Properties messageProperties;

	private Properties configProperties;

	/**
	 * Shared by the search, custom and record tabs; those three clear it after the first selection
	 * they report, so only one selection reaches the caller.
	 */
	private CommonSearchInterface listener;

	protected View popupView;

	private TextView actionbar_title;

	private DratetoButton actionbar_back;

	private DratetoButton tab_search;

	private DratetoButton tab_custom;

	private DratetoButton tab_type;

	private DratetoButton tab_record;

	private LinearLayout search_content;

	private LinearLayout custom_content;

	private LinearLayout type_content;

	private LinearLayout record_content;

	private View contentBackgroundColorView;

	private boolean isShowClearEdittextImage;

	private ListView recordListView;

	private RecordItemAdapter recordItemAdapter;

	/**
	 * The four common sizes are set once in onCreate and copied into RecordItemAdapter when that
	 * adapter is built.
	 */
	private int commonColumnHeight;

	private int commonCodeColumnWidth;

	private int commonNameColumnWidth;

	private int commonIconWidth;

	private boolean canPressedConfirm;

	private Bundle mCustomGroupName;

	/**
	 * Group ids of the custom lists, in the order that tabCustomSecondNames and
	 * tabCustomSecondCodes follow.
	 */
	private String[] mGidArray;
	
	/**
	 * Stock codes split from the saved record preference; null when nothing is saved, which
	 * queryCustomStock reports as "no data".
	 */
	private String[] allRecordData;
	
	private int mSerchType = 0;	/** 0：全部，1：國內 **/

	/* view */
	private BaseCustomViewV3 CustomView;// 自選tab
	private BaseTypeViewV3 TypeView;// 類股tab
	private BaseSearchViewV3 SearchView;
	/**
	 * 順序是在 configProperties
	 */
	private String[] tabTopNames;

	/**
	 * 順序是在 configProperties
	 */
	private String[] tabTopCodes;

	/**
	 * 順序是在 configProperties
	 */
	private String[] tabSearchSecondNames;

	/**
	 * 順序是在 configProperties
	 */
	private String[] tabSearchSecondCodes;

	/**
	 * 順序是在 configProperties
	 */
	private String[][] tabSearchContentNames;

	/**
	 * 順序是在 configProperties
	 */
	private String[][] tabSearchContentCodes;

	/**
	 * 順序是在 {@link mGidArray}
	 */
	private String[] tabCustomSecondNames;

	/**
	 * 順序是在 {@link mGidArray}
	 */
	private String[][] tabCustomSecondCodes;

	private String[] tabTypeSecondCodes;

	private String[][] typeConentName;

	private String[][] typeConentCode;
	
	private FrameLayout progressBar;
	
	private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;

	/**
	 * Passed only to BaseSearchViewV3; set by the six-argument constructor and otherwise null.
	 */
	private String searchKey;
	
	private final int DISMISS_PROGRESS_BAR_DELAY = 200;
	
	private final String PROGRESS_BAR_BG_COLOR = "#77000000";
	
	/**
	 * String form because it is handed to the telegram builder as a request argument in
	 * sendQueryTelegram.
	 */
	private final String DEFAULT_SEARCH_COUNT = "100";

	private final int SEARCH = 0;

	private final int CUSTOM = 1;

	private final int TYPE = 2;

	private final int RECORD = 3;

	private final int TAB_LEFT = 0;

	private final int TAB_RIGHT = 1;

	/**
	 * Index into tabTopCodes and tabTopNames using SEARCH..RECORD (0..3); it starts at its default
	 * of 0, so the search tab is highlighted first.
	 */
	private int currentTopTab;

	/**
	 * Not assigned anywhere in this class, so it stays 0 and a CUSTOM query would use the first
	 * custom group.
	 */
	private int currentCustomSecondTab;

	private final int RESULT_SPEECH = 1;

	private final int HANDLER_CHANGE_TOP_TAB = 2;

	private final int HANDLER_RESET_SEARCH = 4;

	private final int HANDLER_SET_ADAPTER = 6;

	private final int HANDLER_LISTVIEW_RESET = 7;
	
	private final int HANDLER_PROGRESS_ON = 8;
	
	private final int HANDLER_PROGRESS_OFF = 9;

	private final int HANDLER_RESET_ALL_SCROLLVIEW_STATUS = 10;

	/**
	 * Static, so one registration is shared by every instance of this class; the record row click
	 * uses it once the one-shot listener has been cleared.
	 */
	private static BaseCommonSearchViewV3Interface baseCommonSearchViewV3Interface;

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that builds this view; network callbacks send messages here so that view changes
	 * happen on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{

			case HANDLER_CHANGE_TOP_TAB:
				changeTopTab();
				changeContentStatus();
				break;



			// Applies a queried list only when the record tab is still current; a reply that
			// arrives after the user has switched tabs is dropped.
			case HANDLER_SET_ADAPTER:
				switch(currentTopTab)
				{
				case RECORD: 
					STKItemArray stkItemArray = (STKItemArray) msg.obj;
					recordItemAdapter.setStkItemArray(stkItemArray.list);
					recordItemAdapter.notifyDataSetChanged();
					break;
				}
				break;

			case HANDLER_LISTVIEW_RESET:
				switch(currentTopTab)
				{
				case SEARCH : 
					break;

				case RECORD :
					recordListView.setSelectionFromTop(0, 0);
					break;

				}
				break;
			// The progress overlay is switched only through these messages, so a delayed OFF can
			// be cancelled by removeCallbacksAndMessages when the tab changes.
			case HANDLER_PROGRESS_ON:
				progressBar.setVisibility(View.VISIBLE);
				break;
				
			case HANDLER_PROGRESS_OFF:
				progressBar.setVisibility(View.GONE);
				break;

			// Returning false lets any message value without a case here pass to the Handler's own
			// handleMessage.
			default:
				return false;
			}

			return true;
		}
	});


	public BaseCommonSearchViewV3(Context context, IFunction function, Bundle config, CommonSearchInterface listener)
	{
		super(context);
		activity = (Activity) context;
		this.config = config;
		this.function = function;
		this.listener = listener;
		onAttach();
		onCreate();
		onCreateView();
	}

	/**
	 * Same as the four-argument constructor, but also sets the initial search key and the search
	 * scope (0 all, 1 domestic), which are passed on to the sub-views.
	 */
	public BaseCommonSearchViewV3(Context context, IFunction function, Bundle config, CommonSearchInterface listener, String searchKey, int type)
	{
		super(context);
		activity = (Activity) context;
		this.config = config;
		this.function = function;
		this.listener = listener;
		this.searchKey = searchKey;
		this.mSerchType = type;
		// The order matters: onCreate reads the properties that onAttach loads, and onCreateView
		// uses the arrays that onCreate fills.
		onAttach();
		onCreate();
		onCreateView();
	}

	private void onAttach()
	{
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	private void onCreate()
	{
		// The body width is the screen width minus six margins of getRatioWidth(5); the code
		// column gets a quarter of it, and the name column gets the rest after the icon. For
		// example, with a width of 1080, a margin of 15 and an icon of 90: the body is 990, the
		// code column is 247 (integer division) and the name column is 990-247-90=653.
		int bodyWidth = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * (2 + 1 + 1 + 2));
		commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);
		commonCodeColumnWidth = bodyWidth / 4;
		commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
		commonNameColumnWidth = bodyWidth - commonCodeColumnWidth - commonIconWidth;

		// Properties.getProperty returns null for a missing key, so each key read here must be
		// present or split throws; the top-tab lists need at least four entries because they are
		// indexed by SEARCH..RECORD.
		tabTopNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TOP_TAB_NAMES").split(",");
		tabTopCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TOP_TAB_CODES").split(",");

		tabSearchSecondNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES").split(",");
		tabSearchSecondCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");
		tabSearchContentNames = new String[tabSearchSecondCodes.length][];
		tabSearchContentCodes = new String[tabSearchSecondCodes.length][];

		// The content lists nest two levels: "@" separates the groups, one per second-level search
		// code, and "," separates the entries within a group. There must be at least as many "@"
		// groups as second codes, or the loop below runs past the end of the array.
		String[] tabSearchContentNameThreeDimension = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES").split("@");
		String[] tabSearchContentCodeThreeDimension = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES").split("@");
		for(int index = 0; index < tabSearchContentNames.length; index++)
		{
			tabSearchContentNames[index] = tabSearchContentNameThreeDimension[index].split(",");
			tabSearchContentCodes[index] = tabSearchContentCodeThreeDimension[index].split(",");
		}

		mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity, EnumSet.CustomListType.ALL);

		ArrayList<String> mArray = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
		mGidArray = mArray.toArray(new String[mArray.size()]);

		tabCustomSecondNames = new String[mGidArray.length];
		tabCustomSecondCodes = new String[mGidArray.length][];

		// Builds two parallel arrays keyed by group id; a group with no stored codes leaves a null
		// row, which queryCustomStock checks for.
		for(int index = 0, length = mGidArray.length; index < length; index++)
		{
			tabCustomSecondNames[index] = mCustomGroupName.getString(mGidArray[index]);
			tabCustomSecondCodes[index] = CustomStockUtilityV3.getCustomList(activity).getStringArray(mGidArray[index]);
		}


		SharePreferenceManager spm = new SharePreferenceManager(activity);
		spm.loadPreference();
		// The saved record is one comma-separated code string: "2330,2317" gives two codes, "2330"
		// gives a one-element array, and an empty string gives null.
		String recordKey = spm.getString(SharePreferenceKey.BASE_COMMON_SEARCH_VIEW_V2_RECORD, "");
		if(recordKey.equals(""))
		{
			allRecordData = null;
		}
		else
		{
			if(recordKey.contains(","))
			{
				allRecordData = recordKey.split(",");
			}
			else
			{
				allRecordData = new String[1];
				allRecordData[0] = recordKey;
			}
		}

	}

	/**
	 * Only the search tab content is created here; the custom, type and record contents stay null
	 * until their tab is first clicked.
	 */
	private void onCreateView()
	{
		popupView = activity.getLayoutInflater().inflate(R.layout.popupwindow_common_search_view_v3, null);
		popupView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		
		// Both sides of the spinner are scaled from the same ratio value, so it stays square on
		// every screen width.
		progressBar = (FrameLayout)popupView.findViewById(R.id.progress_bar_layout);
		progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
		actionBarSetting();
		topTabLayoutSetting();

		// Must follow topTabLayoutSetting, because changeTopTab finds the buttons by the tags that
		// method assigns.
		changeTopTab();

		contentBackgroundColorView = popupView.findViewById(R.id.content_background_color_view);
		contentBackgroundColorView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

		searchTabContentSetting();
	}

	private void actionBarSetting()
	{
		View actionBar = popupView.findViewById(R.id.actionbar);

		actionbar_title = (TextView) actionBar.findViewById(R.id.actionbar_title);
		// The title is fitted to half the screen width and the close button to a quarter of it,
		// both in the Z06 skin colour.
		UICalculator.setAutoText(actionbar_title, messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TITLE"), (int) (UICalculator.getWidth(activity) / 2.0f), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

		actionbar_back = (DratetoButton) actionBar.findViewById(R.id.actionbar_back);
		UICalculator.setAutoText(actionbar_back, messageProperties.getProperty("CLOSE"), (int) (UICalculator.getWidth(activity) / 4.0f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
		actionbar_back.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
	}

	/**
	 * Each button's tag is its code from tabTopCodes, and changeTopTab looks the button up by that
	 * tag. Each click builds its content lazily, and on a real tab change it does the following:
	 * clears pending handler messages, hides the progress bar, hides the keyboard, sets
	 * currentTopTab and queues the visual change.
	 */
	private void topTabLayoutSetting()
	{

		tab_search = (DratetoButton) popupView.findViewById(R.id.tab_search);
		tab_search.setContentDescription("搜尋tab");
		tab_search.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		tab_search.setTag(tabTopCodes[SEARCH]);
		UICalculator.setAutoText(tab_search, tabTopNames[SEARCH], (int) (UICalculator.getWidth(activity) / 4.0f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
		tab_search.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		tab_search.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if(currentTopTab != SEARCH)
				{
					// Dropping all pending messages also cancels a delayed progress-off, so
					// dismissProgressBar is called right after it to make sure the overlay is
					// hidden.
					handler.removeCallbacksAndMessages(null);
					dismissProgressBar();
					handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);
					Utility.hiddenKeyboard(activity, arg0);
					currentTopTab = SEARCH;
					handler.sendEmptyMessage(HANDLER_RESET_SEARCH);
					handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);
				}
			}
		});

		tab_custom = (DratetoButton) popupView.findViewById(R.id.tab_custom);
		tab_custom.setContentDescription("自選tab");
		tab_custom.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		tab_custom.setTag(tabTopCodes[CUSTOM]);
		UICalculator.setAutoText(tab_custom, tabTopNames[CUSTOM], (int) (UICalculator.getWidth(activity) / 4.0f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
		tab_custom.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		tab_custom.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if(custom_content == null)
				{
					customTabContentSetting();
				}

				if(currentTopTab != CUSTOM)
				{
					handler.removeCallbacksAndMessages(null);
					dismissProgressBar();
					handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);
					Utility.hiddenKeyboard(activity, arg0);
					currentTopTab = CUSTOM;
					handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);
				}
			}
		});

		tab_type = (DratetoButton) popupView.findViewById(R.id.tab_type);
		tab_type.setContentDescription("類股tab");
		tab_type.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		tab_type.setTag(tabTopCodes[TYPE]);
		UICalculator.setAutoText(tab_type, tabTopNames[TYPE], (int) (UICalculator.getWidth(activity) / 4.0f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
		tab_type.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		tab_type.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(type_content == null)
				{
					typeTabContentSetting();
				}

				if(currentTopTab != TYPE)
				{
					handler.removeCallbacksAndMessages(null);
					dismissProgressBar();
					handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);
					Utility.hiddenKeyboard(activity, arg0);
					currentTopTab = TYPE;
					handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);
				}
			}
		});

		tab_record = (DratetoButton) popupView.findViewById(R.id.tab_record);
		tab_record.setContentDescription("紀錄tab");
		tab_record.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		tab_record.setTag(tabTopCodes[RECORD]);
		UICalculator.setAutoText(tab_record, tabTopNames[RECORD], (int) (UICalculator.getWidth(activity) / 4.0f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
		tab_record.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
		tab_record.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if(record_content == null)
				{
					recordTabContentSetting();
				}

				if(currentTopTab != RECORD)
				{
					handler.removeCallbacksAndMessages(null);
					dismissProgressBar();
					handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);
					Utility.hiddenKeyboard(activity, arg0);
					currentTopTab = RECORD;
					handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);
					// The record list is fetched only while the adapter has no list, so going back
					// to this tab after a successful load shows the data already held without a
					// new request.
					if(recordItemAdapter.getsetStkItemArray() == null)
					{
						queryCustomStock();
					}
				}
			}
		});
	}

	/**
	 * Resets every top button to the normal background and then marks the current one as pressed;
	 * every code in tabTopCodes must match a tagged button or the cast target is null.
	 */
	private void changeTopTab()
	{
		for(int index = 0, length = tabTopCodes.length; index < length; index++)
		{
			DratetoButton tab = ((DratetoButton) popupView.findViewWithTag(tabTopCodes[index]));
			tab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
		}

		DratetoButton selected = (DratetoButton) popupView.findViewWithTag(tabTopCodes[currentTopTab]);
		selected.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
	}

	/**
	 * changetab skips null layouts, because the non-search contents exist only after their first
	 * click.
	 */
	private void changeContentStatus()
	{
		if(currentTopTab == SEARCH)
		{
			changetab(search_content, View.VISIBLE);
			changetab(custom_content, View.GONE);
			changetab(type_content, View.GONE);
			changetab(record_content, View.GONE);

			handler.sendEmptyMessage(HANDLER_SET_ADAPTER);
		}
		else if(currentTopTab == CUSTOM)
		{
			changetab(search_content, View.GONE);
			changetab(custom_content, View.VISIBLE);
			changetab(record_content, View.GONE);
			changetab(type_content, View.GONE);
		}
		else if(currentTopTab == TYPE)
		{
			changetab(search_content, View.GONE);
			changetab(custom_content, View.GONE);
			changetab(record_content, View.GONE);
			changetab(type_content, View.VISIBLE);
		}
		else if(currentTopTab == RECORD)
		{
			changetab(search_content, View.GONE);
			changetab(custom_content, View.GONE);
			changetab(record_content, View.VISIBLE);
			changetab(type_content, View.GONE);
		}
	}

	private void changetab(LinearLayout tab, int status)
	{
		if(tab != null)
		{
			tab.setVisibility(status);
		}
	}

	/**
	 * Creates the adapter that the record tab's click handler checks, so this must run before that
	 * handler reads recordItemAdapter.
	 */
	private void recordTabContentSetting()
	{
		record_content = (LinearLayout) popupView.findViewById(R.id.record_content);

		TextView record_title = (TextView) popupView.findViewById(R.id.record_title);
		UICalculator.setAutoText(record_title, messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_RECORD"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

		recordItemAdapter = new RecordItemAdapter();
		recordListView = (ListView) popupView.findViewById(R.id.record_listview);
		recordListView.setCacheColorHint(Color.TRANSPARENT);
		recordListView.setAdapter(recordItemAdapter);
	}

	private void typeTabContentSetting()
	{
		type_content = (LinearLayout) popupView.findViewById(R.id.type_contentv3);

		TypeView = new BaseTypeViewV3(activity,function, config,mSerchType);
		View TypeViewObj = TypeView.getView();
		type_content.addView(TypeViewObj);

		if(listener != null)
		{
			// Registers through the static setListener of BaseTypeListViewV3; unlike the search
			// and custom wrappers, this one forwards every selection and does not clear listener.
			BaseTypeListViewV3.setListener(new CommonSearchInterface() {

				@Override
				public void onStkItem(STKItem stkItemData, int intFocusTab) {
					listener.onStkItem(stkItemData, intFocusTab);
				}

				@Override
				public boolean onStkItem(STKItem item, SpPdasn2sid2Detail detail,
						int viewPageIndex) {
					return false;
				}
			});
		}
		else
		{
			BaseTypeListViewV3.setListener(null);
		}
	}

	private void searchTabContentSetting()
	{
		search_content = (LinearLayout) popupView.findViewById(R.id.search_contentv3);

		SearchView = new BaseSearchViewV3(activity, function,config,searchKey,mSerchType);
		final View SearchViewObj = SearchView.getView();
		search_content.addView(SearchViewObj);

		if(listener != null)
		{
			// The wrapper reads the listener field each time it is called, so clearing it in any
			// tab affects the search wrapper too.
			SearchItemAdapter.setListener(new CommonSearchInterface()
			{
				@Override
				public boolean onStkItem(STKItem stkItemData, SpPdasn2sid2Detail stkDetail, int selectHeadTab)
				{
					return listener.onStkItem(stkItemData, stkDetail, selectHeadTab);
				}


				@Override
				public void onStkItem(STKItem stkItemData, int selectHeadTab)
				{
					listener.onStkItem(stkItemData, selectHeadTab);	
					// After the first selection is passed on, the shared field is null, so later
					// record-row clicks take the stock-detail path instead.
					listener = null;	/** 只通知一次 **/
				}

			});
		}
		else
		{
			SearchItemAdapter.setListener(null);
		}
	}

	private void customTabContentSetting()
	{
		custom_content = (LinearLayout) popupView.findViewById(R.id.custom_contentv3);

		CustomView = new BaseCustomViewV3(activity,function, config,mSerchType);
		View CustomViewObj = CustomView.getView();
		custom_content.addView(CustomViewObj);
		
		if(listener != null)
		{
			CustomItemAdapter.setListener(new CommonSearchInterface()
			{

				@Override
				public void onStkItem(STKItem stkItemData, int intFocusTab)
				{
					listener.onStkItem(stkItemData, intFocusTab);	
					listener = null;	/** 只通知一次 **/
				}

				@Override
				public boolean onStkItem(STKItem stkItemData, SpPdasn2sid2Detail stkDetail, int selectHeadTab)
				{
					return false;
				}
			});
		}
		else
		{
			CustomItemAdapter.setListener(null);
		}
	}

	/**
	 * List adapter for the record tab; it also drives the "interrelated" lookup, which sends four
	 * typed queries and opens one popup based on the combined replies.
	 */
	private class RecordItemAdapter extends BaseAdapter
	{
		private ArrayList<STKItem> stkItemData = null;

		private int height = commonColumnHeight;

		private int codeColumnWidth = commonCodeColumnWidth;

		private int iconWidth = commonIconWidth;

		private int nameColumnWidth = commonNameColumnWidth;

		/**
		 * count records how many of the four interrelated replies or timeouts have arrived;
		 * havedata and dataFound decide whether changePopupUI opens the popup or shows a no-match
		 * toast.
		 */
		private int count = 0;

		private boolean havedata = false;

		private boolean dataFound = false;

		@Override
		public int getCount()
		{
			return stkItemData == null ? 0 : stkItemData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return stkItemData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public ArrayList<STKItem> getsetStkItemArray()
		{
			return stkItemData;
		}

		/**
		 * Clears the previous list in place and then builds a new list. When the config flag
		 * IsFromAlertSetting is set, only items that Utility.isSupportAlert accepts are kept.
		 * Bundle.getBoolean gives false when the key is absent, so in that case every item is
		 * copied. A null argument leaves the adapter empty, and getCount returns 0.
		 */
		public void setStkItemArray(ArrayList<STKItem> stkItemData)
		{
			if(this.stkItemData != null)
			{
				this.stkItemData.clear();	
			}

			if(stkItemData == null)
			{
				this.stkItemData = null;
			}
			else
			{
				this.stkItemData = new ArrayList<STKItem>();
				boolean IsFromAlertSetting = config.getBoolean("IsFromAlertSetting");

				for(int index = 0; index < stkItemData.size(); index++)
				{
					if(IsFromAlertSetting)
					{
						if(Utility.isSupportAlert(activity, stkItemData.get(index)))
						{
							this.stkItemData.add(stkItemData.get(index));
						}
					}
					else
					{
						this.stkItemData.add(stkItemData.get(index));
					}					
				}

			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View itemView = null;
			RecordViewHolder viewHolder;
			// Holder pattern: sizes and fixed styling are applied once per inflated row, and
			// recycled rows reuse the holder stored in their tag.
			if(convertView == null)
			{
				viewHolder = new RecordViewHolder();
				itemView = activity.getLayoutInflater().inflate(R.layout.item_common_search_v2, parent, false);

				itemView.getLayoutParams().height = height;

				viewHolder.addIcon = (ImageView) itemView.findViewById(R.id.add_custom);
				viewHolder.addIcon.getLayoutParams().width = iconWidth;
				viewHolder.addIcon.getLayoutParams().height = iconWidth;

				viewHolder.codeText = (TextView) itemView.findViewById(R.id.code);
				viewHolder.codeText.getLayoutParams().width = codeColumnWidth;
				viewHolder.codeText.getLayoutParams().height = height;
				viewHolder.codeText.setGravity(Gravity.CENTER_VERTICAL);

				viewHolder.nameText = (TextView) itemView.findViewById(R.id.name);
				viewHolder.nameText.getLayoutParams().width = nameColumnWidth;
				viewHolder.nameText.getLayoutParams().height = height;
				viewHolder.nameText.setGravity(Gravity.CENTER_VERTICAL);

				viewHolder.interrelatedButton = (DratetoButton)itemView.findViewById(R.id.interrelated);
				viewHolder.interrelatedButton.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 12) + UICalculator.getRatioWidth(activity, 10)* 2);

				viewHolder.interrelatedButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				viewHolder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				viewHolder.interrelatedButton.setBackgroundResource(R.drawable.btn_common_search_view_v2_interrelated);
				viewHolder.interrelatedButton.setText(messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

				itemView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (RecordViewHolder) convertView.getTag();
				itemView = convertView;
			}

			// Recycled rows still show the previous item's state, so the icon, texts and button
			// are reset before the new item is bound.
			viewHolder.addIcon.setBackgroundResource(0);
			viewHolder.codeText.setText("");
			viewHolder.nameText.setText("");
			viewHolder.interrelatedButton.setVisibility(View.GONE);
			// The interrelated button is shown only when marketType exactly equals "01", "02" or
			// "ZZ"; a null marketType keeps it hidden.
			if(((STKItem)getItem(position)).marketType != null &&
					(((STKItem)getItem(position)).marketType.equals("01") ||
							((STKItem)getItem(position)).marketType.equals("02") ||
							((STKItem)getItem(position)).marketType.equals("ZZ"))) {
				viewHolder.interrelatedButton.setVisibility(View.VISIBLE);
			}

			viewHolder.addIcon.setBackgroundResource(R.drawable.btn_add);
			viewHolder.addIcon.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DratetoPopwindow.getCommonAddCustom(activity, function, config, (STKItem)getItem(position),false);
				}
			});

			UICalculator.setAutoText(viewHolder.codeText, ((STKItem) getItem(position)).code, codeColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
			UICalculator.setAutoText(viewHolder.nameText, ((STKItem) getItem(position)).name, nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

			itemView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The code is passed to CommonUtility.userRecord before the branch, so both
					// the listener path and the detail path do this.
					CommonUtility.userRecord(activity, ((STKItem) getItem(position)).code);

					if(listener != null)
					{
						STKItem item = (STKItem) getItem(position);
						listener.onStkItem(item, RECORD);
						listener = null;	/** 只通知一次 **/
					}
					else
					{
						if(baseCommonSearchViewV3Interface != null)
						{
							baseCommonSearchViewV3Interface.onStkItem(getsetStkItemArray().get(position));
						}

						// Builds a StockDetail event whose ItemSet holds only this item at
						// position 0; then it closes the right drawer and dismisses the popup.
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "StockDetail");
						Bundle config = new Bundle();
						ArrayList<STKItem> mArray = new ArrayList<STKItem>();
						mArray.add((STKItem) getItem(position));
						config.putParcelableArrayList("ItemSet", mArray);
						config.putInt("ItemPosition", 0);
						config.putBoolean("Back", AppInfo.isBackFromPopupWindow);
						bundle.putBundle("Config", config);
						function.doFunctionEvent(bundle);

						((SimpleSideDrawer)function.getSimpleSideDrawer()).closeRightSide();
						DratetoPopwindow.dismissPopup();
					}
				}
			});

			viewHolder.interrelatedButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					final String Name = ((STKItem)getItem(position)).name;
					// Writes the title and code into the constructor's shared config Bundle, so
					// these keys stay there for later users of that Bundle, including the
					// interrelated popup.
					config.putString("actionbarTitleString", Name);
					config.putString("itemCode", ((STKItem)getItem(position)).code);
					// The counters are reset before the four requests, types A to D, so count
					// reaches 4 only after each of this round's requests has replied or timed out.
					count = 0;
					havedata = false;
					dataFound = false;
					sendQueryTelegram(((STKItem)getItem(position)).code, ((STKItem)getItem(position)).name, "A");
					sendQueryTelegram(((STKItem)getItem(position)).code, ((STKItem)getItem(position)).name, "B");
					sendQueryTelegram(((STKItem)getItem(position)).code, ((STKItem)getItem(position)).name, "C");
					sendQueryTelegram(((STKItem)getItem(position)).code, ((STKItem)getItem(position)).name, "D");
				}
			});     

			return itemView;
		}

		/**
		 * Bound to the thread that builds the adapter, which is the record tab click path;
		 * changePopupUI runs there.
		 */
		Handler handle = new Handler();
		/**
		*@param code 商品代號
		*@param name 商品名稱
		*@param Tpe 連動商品的類別代號
		**/
		private void sendQueryTelegram(String code , String name, final String Tpe)
		{
			// A negative request id means the send failed; the error is then shown as a toast, and
			// no reply for this type is counted.
			int requestID = PublishTelegram
			.getInstance()
			.send("S",
					FunctionTelegram.getInstance().getSpPdasn2sid2(
							"A", code, Tpe, "1", DEFAULT_SEARCH_COUNT),
							new ICallback() {
								@Override
								public void callback(TelegramData data) {
									// Every reply, failed or not, increases count, so the no-match
									// check at the fourth reply covers gateway errors as well.
									count = count + 1;

									if (data.gatewayCode == 0 && data.peterCode == 0) {
										SpPdasn2sid2Interrelated sp = null;
										try {
											// Type B replies are parsed with the option parser;
											// the other types use the general interrelated parser
											// with true as its flag. A parse exception is logged
											// and leaves sp null, which counts as no data.
											if(Tpe.equals("B"))
											{
												sp = ParserTelegram
												.parseSpPdasn2sid2IterrelatedOption(new String(data.content));
											}
											else
											{
												sp = ParserTelegram
												.parseSpPdasn2sid2Iterrelated(new String(
														data.content), true);
											}
										} catch (Exception e) {
											Log.e(TAG, "parse interrelated reply failed, type " + Tpe, e);
										}
										// The first reply with entries posts changePopupUI.
										// Example: A empty, B has data, C and D empty. B sets
										// dataFound at count 2; the popup opens and count is set
										// back to 0. C and D then raise count only to 2, so
										// nothing further happens.
										if (sp != null && sp.dataArray != null
												&& sp.dataArray.size() > 0) {
											dataFound = true;
											if(count == 4){
												havedata = true;
											}
											handle.post(changePopupUI);
										}

									}
									else
									{
										 ToastUtility.showMessage(activity, data.message);
									}
								

									// Posts the no-match toast only when the fourth reply ends a
									// round in which no reply had entries.
									if(havedata == false && dataFound == false && count == 4)
									{
										handle.post(changePopupUI);
									}

								}

								@Override
								public void callbackTimeout() {
									count = count + 1;
									if(havedata == false && dataFound == false && count == 4)
									{
										handle.post(changePopupUI);
									}
									 ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								}
							});

			if (requestID < 0)
			{
				ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, requestID));
			}
		}

		/**
		 * When count is 4 and nothing was found, it shows "no match". Otherwise it opens the
		 * interrelated popup on the first data reply (havedata still false), or when data came on
		 * the fourth reply. Setting havedata and then zeroing count keeps later replies in the
		 * same round from opening it again.
		 */
		private Runnable changePopupUI = new Runnable()
		{		    
			@Override
			public void run() {
				if(count == 4 && havedata == false && dataFound == false)
				{
					count = 0;
					ToastUtility.showMessage(activity, messageProperties.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
				}
				else if(havedata == false || (count == 4 && havedata == true))
				{
					DratetoPopwindow.getCommonInterrelated(activity, function, config, listener);
					havedata = true;
					count = 0;
				}


			}
		};
	}

	/**
	 * Only the record tab calls this, after it has set currentTopTab, so in practice requestCode
	 * is allRecordData. The progress bar is turned on first and turned off again on every path.
	 */
	private void queryCustomStock()
	{
		showProgressBar();
		String[] requestCode = null;
		switch(currentTopTab)
		{
		case SEARCH:
			break;
		case CUSTOM:
			if(tabCustomSecondCodes != null && tabCustomSecondCodes[currentCustomSecondTab] != null)
			{
				requestCode = tabCustomSecondCodes[currentCustomSecondTab];
			}
			break;
		case TYPE:
			break;
		case RECORD:
			requestCode = allRecordData;
			break;
		default:
			break;
		}

		if(requestCode != null)
		{
			int requestId = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(requestCode), new ICallback()
			{
				@Override
				public void callback(TelegramData telegramData)
				{
					if(telegramData.peterCode == 0 && telegramData.gatewayCode == 0)
					{
						// The content bytes are copied before parsing; with search type 1 the
						// parsed list is filtered to domestic market types before it reaches the
						// adapter.
						STKItemArray stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));
						if(mSerchType == 1)
						{
							stkItemArray = FilterTW_Stock(stkItemArray);
						}
						Message message = Message.obtain();
						message.obj = stkItemArray;
						message.what = HANDLER_SET_ADAPTER;
						handler.sendMessage(message);
						// Progress-off is sent 200 ms after the adapter message, so the list is
						// filled before the overlay is hidden.
						dismissProgressBar(true);
					}
					else
					{
						ToastUtility.showMessage(activity, telegramData.message);
						dismissProgressBar();
					}
				}

				@Override
				public void callbackTimeout()
				{
					ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					dismissProgressBar();
				}
			});

			if(requestId < 0)
			{
				ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, requestId));
				dismissProgressBar();
			}
		}
		else
		{
			switch(currentTopTab)
			{
			case CUSTOM:
				ToastUtility.showMessage(activity, tabCustomSecondNames[currentCustomSecondTab] + messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
				break;
			case RECORD:
				// Index 3 is the RECORD tab name, giving a "<tab name> + no data" toast when no
				// records are saved.
				ToastUtility.showMessage(activity, tabTopNames[3] + messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
				break;
			default:
				break;
			}
			dismissProgressBar();
		}
	}

	private void dismissProgressBar()
	{
		dismissProgressBar(false);
	}

	/**
	 * With DELAY the off message waits DISMISS_PROGRESS_BAR_DELAY ms; otherwise it is queued at
	 * once. Either way the visibility change runs on the handler's looper.
	 */
	private void dismissProgressBar(boolean DELAY)
	{	
		if(DELAY)
		{
			handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF, DISMISS_PROGRESS_BAR_DELAY);	
		}
		else
		{
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
		
	}

	private void showProgressBar()
	{
		handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
	}

	/**
	 * Keeps items whose marketType contains "01", "02" or "06" as a substring, which is a looser
	 * match than the exact test in getView. The total and count of the returned array are both set
	 * to the filtered size.
	 */
	private STKItemArray FilterTW_Stock(STKItemArray stkItemArray)
	{
        ArrayList<STKItem> stkItem = new ArrayList<STKItem>();   
        
        for(int index = 0 ,max = stkItemArray.list.size(); index < max; index++)
        {
        	if(stkItemArray.list.get(index).marketType != null  && 
        			(stkItemArray.list.get(index).marketType.contains("01") || 
        			stkItemArray.list.get(index).marketType.contains("02") || 
        			stkItemArray.list.get(index).marketType.contains("06")))	
        	{
        		stkItem.add(stkItemArray.list.get(index));
        	}
        }     
        
		STKItemArray newStkItemArray = new STKItemArray();
		newStkItemArray.list = stkItem;
		newStkItemArray.total = stkItem.size();
		newStkItemArray.count = stkItem.size();
		
		return newStkItemArray;
	}
	
	private class RecordViewHolder
	{
		ImageView addIcon;

		TextView codeText;

		TextView nameText;
		
		DratetoButton interrelatedButton;
	}

	/**
	 * Returns the layout inflated by onCreateView; the constructor has already built it, so it is
	 * never null after construction.
	 */
	public View getView()
	{
		return popupView;
	}

	/**
	 * Replaces the single static callback used by the record row click when the one-shot listener
	 * has been used or was never given.
	 */
	public static void setBaseCommonSearchViewV3Listener(BaseCommonSearchViewV3Interface listener)
	{
		baseCommonSearchViewV3Interface = listener;
	}

	/**
	 * onSearchItem is declared but not called anywhere in this class; onStkItem receives the
	 * clicked record item.
	 */
	public interface BaseCommonSearchViewV3Interface
	{
		public void onStkItem(STKItem madapterArrayList);

		public void onSearchItem(SpPdasn2sid2Detail madapterArrayList);
	}

}
