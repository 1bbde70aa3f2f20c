/*
 * Runs a stock profit-and-loss calculator as a fragment with two swipeable tabs, one for open
 * positions and one for closed positions, all kept as rows of the TB_STOCK_PROFIT SQLite table and
 * told apart by calculate_type, with fee and tax rates read from TB_CHARGE_INFO. queryDatabase
 * reloads both lists from the table, sorts them and builds the per-row display strings and colours
 * that the two expandable-list adapters draw, then refreshes the bottom totals. querySTK fetches
 * live quotes, recalculates each matching open position with the fee and tax formulas, writes it
 * back and posts UPDATE_SCREEN to the handler so the screen is reloaded and redrawn. Adding,
 * closing, adjusting and deleting positions go through another screen or a bottom option menu and
 * each writes to the database; the close, adjust and single-delete paths then reload and redraw. A
 * row click stores mSelectedItemIndex before the menu buttons read it, and mTabIndex decides which
 * list a menu action or an insert touches.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.object.IDatabaseCallBack;
import com.drateto.function.object.TB_CHARGE_INFO;
import com.drateto.function.object.TB_STOCK_PROFIT;
import com.drateto.function.util.DatabaseHelper;
import com.drateto.function.util.DratetoLogger;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.InvestCalculatingRowData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.InvestCalculatingTextView;
import com.drateto.widget.InvestCalculatingViewPager;
import com.drateto.widget.InvestStocksAdjDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.invest.InvestProductDataObject;
import com.drateto.widget.object.InvestProductChargeInfo;
import com.drateto.widget.utility.DialogUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class InvestCalculatingV2 extends BaseFragment {
    /** Constant define */
    private final String TAG = "InvestCalculatingV2";
    private final boolean DEBUG = false;
    /**
     * Request codes passed to host.doFunctionEvent; onActivityResult uses them to route the
     * returned bundle to AddProduct or ChangeProduct.
     */
    private final int INVEST_NEW = 100;
    private final int INVEST_CLOSE = 200;
    /**
     * Bundle key under which the selected open position is serialized when the close-position
     * screen is opened.
     */
    public static final String TAG_EDIT_PRODUCT = "EditProduct";
    
    /** Properties variable */
    private int mColumnWidth;
    /**
     * Number of columns each tab may scroll past the ones visible at once, set in onCreate as the
     * title count minus 4, because four quarter-screen columns fill the width; for example seven
     * titles allow three columns of horizontal scroll.
     */
    private int scrollerMaxColumnTabOne = 0;
    private int scrollerMaxColumnTabTwo = 0;
    /**
     * Last horizontal scroll offset of each tab's data columns in pixels; newly bound rows and a
     * rebuilt header scroll to it so recycled rows line up with the header.
     */
    private int scrollXPosTabOne;
    private int scrollXPosTabTwo;
    /**
     * Index into the list of the current tab, set by a row click and read later by every
     * option-menu button, by setBackData and by ChangeProduct.
     */
    private int mSelectedItemIndex;
    /**
     * Set once the start notice has been shown so the else path loads the database directly
     * instead.
     */
    private boolean bShowNotic = false;
    /**
     * Current tab, 0 for open positions and 1 for closed; it is also stored under the preference
     * key InvestCalculatingV2TAB so the tab is restored on the next visit.
     */
    private int mTabIndex = 0;
    
    /**
     * Totals for the open-position tab, filled by calculateUnrealize and shown by
     * setProfitLossTextView.
     */
    private double unrealizedTotal = 0.0;// 損益試算表
	private double unrealizedTotalRate = 0.0;// 損益試算表_合計報酬率
	
	/**
	 * Totals for the closed-position tab, filled by calculateRealize from each row's profit and
	 * stock amount times cost price.
	 */
	private double realizedTotal = 0.0;// 已實現_出清部位
	private double realizedTotalRate = 0.0;// 已實現_出清部位_合計報酬率	
	
	private boolean isNeedReloadOnResume = false;
	/**
	 * Last quote list returned by querySTK; calculateData reuses it to recalculate open positions
	 * without another network request.
	 */
	private ArrayList<STKItem> stkList  = null;
    
    /** UI Reference */
    private InvestCalculatingViewPager viewPager;
    /**
     * One scroller per tab, shared by the header column strip and every row's right_data layout so
     * a fling moves them all together.
     */
    private ScrollerCompat scrollerCompatTabOne, scrollerCompatTabTwo;
    private FinanceListExpanableListView expandableListViewTabOne, expandableListViewTabTwo;
    /**
     * Header strips holding the scrollable column titles of each tab.
     */
    private FinanceDataLayout titleRightTabOne, titleRightTabTwo;
    /**
     * Bottom pop-up menu built once in onCreateView; the row click handlers show or hide its
     * buttons before displaying it.
     */
    private Dialog mOptionMenuDialog;
    private View layout_2, tabcontent1, tabcontent2;
    
    /** Member References */
    private ArrayList<String> titles;
    /**
     * Created once by initDataBase and reused for every query, insert, update and delete in this
     * class.
     */
    private DatabaseHelper dbHelper;
    /**
     * Fee rates read from TB_CHARGE_INFO; getTPHandleFee and every profit calculation read their
     * charge, discount and tax values from here.
     */
    private InvestProductChargeInfo mChargeInfo;
    
    /**
     * Open and closed positions as last loaded from the table; adapters, totals and menu actions
     * all index into these lists by position.
     */
    private ArrayList<InvestProductDataObject> mUnrealizedDataObjects;
    private ArrayList<InvestProductDataObject> mRealizedDataObjects;
    
    private ViewPagerAdapter pagerAdapter;
    private ItemAdapterTabOne adapterTabOne;
    private ItemAdapterTabTwo adapterTabTwo;
    
    private Button mOptionMenuDialogButton;
    private TextView mOptionMenuDialogTitle;
    private Button mOptionMenuDialogButton1;
    private Button mOptionMenuDialogButton2;
    private Button mOptionMenuDialogButton3;
    private Button mOptionMenuDialogButton4;
    
    /**
     * Result of initialDatabaseHelper; queryDatabase reads no rows while it is false.
     */
    private boolean bDBInitialization;
    
    /**
     * Message codes for handler; EXIT_FRAGMENT is carried in arg1 of a SHOW_SIMPLE_ALERT message
     * rather than as its own what value.
     */
    private final int UPDATE_SCREEN = 0;
	private final int SHOW_SIMPLE_ALERT = 2;
	private final int EXIT_FRAGMENT = 3;
    
    /**
     * Column keys of the open-position tab: NAME at index 0 followed by the keys from
     * CommonUtility; index 0 is drawn in the fixed name column and the rest in the scrollable
     * strip.
     */
    private String[] tabContentOneTitles;
    private String[] oneTitles;
    /**
     * Per-row colours and text for the open-position list, rebuilt by queryDatabase; the first
     * index is the row position and the second is the column key index minus one.
     */
    private InvestCalculatingRowData[] productRowTabOne;
    private String[][] contentValuesTabOne;
    
    /**
     * Column keys of the closed-position tab: CLOSE_DATE and NAME at indexes 0 and 1, then the
     * keys from CommonUtility, so content arrays are offset by two.
     */
    private String[] tabContentTwoTitles;
    private String[] twoTitles;
    private InvestCalculatingRowData[] productRowTabTwo;
    private String[][] contentValuesTabTwo;
    
    /**
     * Runs screen work posted from the quote callback; it returns false in every case, so the
     * message is reported as not handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Drops the message once the fragment is no longer attached, because the reload, the
			// views and the alert all need the activity.
			if (!isAdded()) {
				return false;
			}

			switch (msg.what) {
			// Reloads both lists from the database, which holds the values querySTK just wrote,
			// then redraws the current tab.
			case UPDATE_SCREEN:
				queryDatabase();
				updateView();
				host.dismissProgressDialog();
				break;
			case SHOW_SIMPLE_ALERT:
				host.dismissProgressDialog();
				// An alert marked EXIT_FRAGMENT leaves the screen when confirmed; any other alert,
				// including one with the default arg1 of 0, only closes itself.
				if (msg.arg1 == EXIT_FRAGMENT) {
					String message = msg.obj != null ? msg.obj.toString() : "";
					DialogUtility.showSimpleAlertDialog(activity, message,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getFragmentManager().popBackStack();
								}
							}).show();
				} else {
					String message = msg.obj != null ? msg.obj.toString() : "";
					DialogUtility.showSimpleAlertDialog(activity, message,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}

				break;
			}

			return false;
		}
	});
	
	/**
	 * Prepares data that does not depend on views: layout sizes, the database and fee rates, the
	 * start notice, the column key arrays and the stored tab index.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		float screenWidth = UICalculator.getWidth(activity);
		float screenHeight = UICalculator.getHeight(activity);
		// Row and data layouts size themselves from the screen size, so calcSize has to run before
		// any of them are inflated.
		FinanceRowLayout.calcSize(activity, screenWidth, screenHeight);
		FinanceDataLayout.calcSize(activity, screenWidth, screenHeight);

		// Lists are created only on a fresh start; onCreateView creates them again in any case
		// before the views use them.
		if (savedInstanceState == null) {
			mRealizedDataObjects = new ArrayList<InvestProductDataObject>();
			mUnrealizedDataObjects = new ArrayList<InvestProductDataObject>();
		}

		// 初始化資料庫
		initDataBase();
		// 進入功能時會跳出說明視窗
		if (!bShowNotic) {
			// Shows the start notice; the progress dialog is dismissed when the user closes it.
			DialogUtility
					.showSimpleAlertDialog(
							activity,
							messageProperties
									.getProperty("INVESTCALCULATING_START_MSG", ""),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									host.dismissProgressDialog();
								}
							}).show();
			bShowNotic = true;
		} else {
			// Loads the lists when the notice has already been shown.
			queryDatabase();
		}

		// Builds the open-tab key array by putting NAME in front of the localized column keys;
		// with five keys the array holds six entries.
		oneTitles = CommonUtility.getInvestUnrealizeColumnName(activity);

		tabContentOneTitles = new String[oneTitles.length + 1];
		for (int i = 0; i < oneTitles.length + 1; i++) {
			if (i == 0) {
				tabContentOneTitles[i] = "NAME";
			} else {
				tabContentOneTitles[i] = oneTitles[i - 1];
			}
		}

		// Builds the closed-tab key array with CLOSE_DATE and NAME in front, so the data keys
		// start at index 2.
		twoTitles = CommonUtility.getInvestRealizeColumnName(activity);

		tabContentTwoTitles = new String[twoTitles.length + 2];
		for (int i = 0; i < twoTitles.length + 2; i++) {
			if (i == 0) {
				tabContentTwoTitles[i] = "CLOSE_DATE";
			} else if (i == 1) {
				tabContentTwoTitles[i] = "NAME";
			} else {
				tabContentTwoTitles[i] = twoTitles[i - 2];
			}
		}

		// Each column is a quarter of the screen width; a 1080-pixel screen gives 270-pixel
		// columns.
		mColumnWidth = (int) (UICalculator.getWidth(activity) / 4f);
		scrollerMaxColumnTabOne = tabContentOneTitles.length - 4;
		scrollerMaxColumnTabTwo = tabContentTwoTitles.length - 4;
		SharePreferenceManager sp = new SharePreferenceManager(activity);
		sp.loadPreference();
		// Reads the tab stored by the tab listeners; onCreateView also uses the stored value to
		// select the pager page.
		mTabIndex = sp.getInt("InvestCalculatingV2TAB", 0);
	}

	/**
	 * Builds the action bar, both tab pages with their scroll-linked headers and lists, the pager
	 * and tab strip, and the bottom option menu with its four actions.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isViewCreated = true;
		// Lists are replaced here, so anything that still holds the old lists no longer sees later
		// changes.
		mRealizedDataObjects = new ArrayList<InvestProductDataObject>();
		mUnrealizedDataObjects = new ArrayList<InvestProductDataObject>();
		isNeedReloadOnResume = true;

		// Database initialization
		initDataBase();

		// ***********************************
		// Setting up Action Bar
		// ***********************************
		// Initialized the LayoutInflater and action bar layout.
		View actionBarLayout = inflater.inflate(
				R.layout.actionbar_style_simple, container, false);

		// Using action bar default item, and the custom view
		DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarLayout
				.findViewById(R.id.actionbar_left);
		backButton.setText(messageProperties.getProperty("BACK", ""));

		DratetoActionBarButton moreButton = (DratetoActionBarButton) actionBarLayout
				.findViewById(R.id.actionbar_right);
		// The right action-bar button opens the add-position screen.
		moreButton.setVisibility(View.VISIBLE);

		DratetoTextView titleTextView = (DratetoTextView) actionBarLayout
				.findViewById(R.id.actionbar_title);

		// setup action bar for title
		titleTextView.setTextSize(UICalculator.getRatioWidth(activity, 20));
		titleTextView.setGravity(Gravity.CENTER);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		titleTextView.setText(messageProperties
				.getProperty("INVESTCALCULATING_MATH", ""));
		moreButton.setText(messageProperties
				.getProperty("INVESTCALCULATING_TITLE_ADD", ""));
		// 新增庫存
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			    // Open positions are limited to 20; the add screen opens only below that count.
			    if ( mUnrealizedDataObjects.size() == 20){
			        
			        DialogUtility.showSimpleAlertDialog(activity, messageProperties
                            .getProperty("INVESTCALCULATING_TITLE_ADD_ALERT", "")).show();
			        
			    }else {
                    
                    // The host starts the add screen through the InvestAddProduct event; its
                    // result returns through onActivityResult with request code INVEST_NEW.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "InvestAddProduct");

                    host.doFunctionEvent(bundle, INVEST_NEW, InvestCalculatingV2.this);
                }
			}
		});

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarLayout);

		/**********************************
		 * set layout
		 **********************************/
		layout_2 = inflater.inflate(R.layout.fragment_invest_calculatiing_v2,
				null);
		viewPager = (InvestCalculatingViewPager) layout_2.findViewById(R.id.viewpager);

		titles = new ArrayList<String>();

		String[] temp = null;
		// Reads the comma-separated tab titles from properties, first as a stored object cast to
		// String and, if that throws, through getProperty.
		try {
			temp = ((String) this.properties.get("INVEST_CALCULATING_TABS"))
					.split(",");
		} catch (Exception e) {
			temp = this.properties.getProperty("INVEST_CALCULATING_TABS").split(
					",");
		}
		for (int i = 0; i < temp.length; i++) {
			titles.add(temp[i]);
		}

		// Page 0 becomes the open-position tab and every other title index builds the
		// closed-position layout.
		ArrayList<View> pageViews = new ArrayList<View>();
		for (int i = 0; i < titles.size(); i++) {
			if (i == 0) {

				tabcontent1 = inflater.inflate(
						R.layout.tab_invest_calculating_v2_tab_contnet1, null);
				FinanceRowLayout mainTitles = (FinanceRowLayout) tabcontent1.findViewById(R.id.main_title);
	
				mainTitles.setIsTitle(true);
				mainTitles.setHeight();

				scrollerCompatTabOne = ScrollerCompat.create(activity);

				titleRightTabOne = (FinanceDataLayout) tabcontent1.findViewById(R.id.title_column_data);		
				titleRightTabOne.setScroller(scrollerCompatTabOne);
				// Restores the saved horizontal offset so a rebuilt header lines up with the rows,
				// or falls back to where the scroller currently is.
				if (scrollXPosTabOne != 0) {
					titleRightTabOne.scrollTo(scrollXPosTabOne, 0);
				} else {
					titleRightTabOne.scrollTo(scrollerCompatTabOne.getCurrX(), 0);
				}

				// The header strip shows three columns beside the one-column name cell, four
				// quarter-screen columns in all.
				titleRightTabOne.getLayoutParams().width = mColumnWidth * 3;

				titleRightTabOne.setIsTitle(true);
				titleRightTabOne.setHeight();

				expandableListViewTabOne = (FinanceListExpanableListView) tabcontent1.findViewById(R.id.expanablelistview);
				expandableListViewTabOne.setGroupIndicator(null);
				expandableListViewTabOne.setCacheColorHint(0);

				expandableListViewTabOne.setOnGroupExpandListener(null);

				adapterTabOne = new ItemAdapterTabOne();
				expandableListViewTabOne.setAdapter(adapterTabOne);

				// Horizontal gestures on the list drive the shared scroller and the header;
				// vertical scrolling stays with the list itself.
				expandableListViewTabOne.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {

					@Override
					public void onRefreshing(int percent, String buttom) {
						
					}

					@Override
					public void onPulling(int percent, String buttom) {
						
					}

					// Starts a fling from the header's current offset with the maximum X set to
					// the scrollable column count times the column width, for example 3 × 270 =
					// 810 pixels.
					@Override
					public void onFling(int arg0, int arg1, int arg2, int arg3,
							int arg4, int arg5, int arg6, int arg7, int arg8,
							int arg9) {

						// 滑動的時候最多scroll到最前一項目前
						scrollerCompatTabOne.fling(titleRightTabOne.getScrollX(),
								arg1, arg2, arg3, arg4, scrollerMaxColumnTabOne
										* mColumnWidth, arg6, arg7, arg8, arg9);
						titleRightTabOne.invalidate();

						// Only visible children are invalidated; rows bound later pick up the
						// offset from scrollXPosTabOne in getGroupView.
						for (int i = 0; i < expandableListViewTabOne.getChildCount(); i++) {
							if (((RelativeLayout) expandableListViewTabOne
									.getChildAt(i))
									.findViewById(R.id.right_data) != null) {
								((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data).invalidate();
							}
						}
						
						// Stores where the fling will stop, so rows bound while it runs start at
						// its end position.
						scrollXPosTabOne = scrollerCompatTabOne.getFinalX();
					}

					@Override
					public void onCloseLeftMenu() {

					}

					@Override
					public void onOpenLeftMenu() {

					}

					@Override
					public void onCloseHeader() {

					}

					// A touch stops any running fling and redraws the header and visible rows at
					// the position where they stopped.
					@Override
					public void onTouchDown(float arg0, float arg1) {
						scrollerCompatTabOne.abortAnimation();

						titleRightTabOne.invalidate();

						for (int i = 0; i < expandableListViewTabOne
								.getChildCount(); i++) {

							if (((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data) != null) {
								((RelativeLayout) expandableListViewTabOne
										.getChildAt(i))
										.findViewById(R.id.right_data)
										.invalidate();
							}
						}
					}

					@Override
					public void onTouchUp(float arg0, float arg1) {

					}

					// Moves the header and visible rows by the horizontal delta, clamping at the
					// left edge and at the last scrollable column.
					@Override
					public void onSliding(int arg0) {// 水平滑動
						// Dragging right past offset 0 snaps everything back to 0 instead of
						// scrolling into negative offsets.
						if (titleRightTabOne.getScrollX() <= 0 && arg0 < 0) {
							for (int i = 0; i < expandableListViewTabOne
									.getChildCount(); i++) {
								if (((RelativeLayout) expandableListViewTabOne
										.getChildAt(i))
										.findViewById(R.id.right_data) != null) {
									((RelativeLayout) expandableListViewTabOne
											.getChildAt(i)).findViewById(R.id.right_data).scrollTo(0, 0);
								}
							}

							titleRightTabOne.scrollTo(0, 0);
							scrollXPosTabOne = 0;
						} else if (titleRightTabOne.getScrollX() > scrollerMaxColumnTabOne
								* mColumnWidth && arg0 > 0) {
							for (int i = 0; i < expandableListViewTabOne
									.getChildCount(); i++) {
								if (((RelativeLayout) expandableListViewTabOne
										.getChildAt(i))
										.findViewById(R.id.right_data) != null) {
									((RelativeLayout) expandableListViewTabOne
											.getChildAt(i))
											.findViewById(R.id.right_data)
											.scrollTo(scrollerMaxColumnTabOne
													* mColumnWidth, 0);
								}
							}
							titleRightTabOne.scrollTo(scrollerMaxColumnTabOne
									* mColumnWidth, 0);
							scrollXPosTabOne = scrollerMaxColumnTabOne
									* mColumnWidth;
						} else {
							// Between the limits every visible row and the header move by the same
							// delta and the stored offset follows it; the limit checks use the
							// offset before this move.
							for (int i = 0; i < expandableListViewTabOne
									.getChildCount(); i++) {
								if (((RelativeLayout) expandableListViewTabOne
										.getChildAt(i))
										.findViewById(R.id.right_data) != null) {
									((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data).scrollBy(arg0, 0);
								}
							}
							titleRightTabOne.scrollBy(arg0, 0);

							scrollXPosTabOne += arg0;
						}

					}

				});

				// 欄位名稱
				TextView titleColumnName = (TextView) tabcontent1.findViewById(R.id.title_column_name);

				// The fixed name cell is one column wide and uses the title height.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleColumnName
						.getLayoutParams();
				params.width = mColumnWidth;
				params.height = (int) UICalculator.getRatioWidth(activity,
						getResources().getInteger(
								R.integer.list_title_height));

				titleColumnName.setLayoutParams(params);

				// 設定欄位標題字型
				UICalculator.setAutoText(titleColumnName, messageProperties
						.getProperty(tabContentOneTitles[0], ""), mColumnWidth,
						UICalculator.getRatioWidth(activity, getResources()
								.getInteger(R.integer.list_font_size)),
						Color.WHITE);

				// 設定欄位資料
				for (int indexOfColumn = 1; indexOfColumn < tabContentOneTitles.length; indexOfColumn++) {
					// Adds one header cell per scrollable column key, each one column wide, with
					// its text looked up in messageProperties by key.
					TextView dataColumn = new TextView(activity);
					dataColumn.setTextColor(Color.WHITE);
					dataColumn.setGravity(Gravity.CENTER);
					dataColumn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity,
							getResources().getInteger(
									R.integer.list_font_size)));
					dataColumn.setText(messageProperties
							.getProperty(tabContentOneTitles[indexOfColumn], ""));

					dataColumn.setCompoundDrawables(null, null, null, null);

					// Header cells get a click listener that does nothing.
					dataColumn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
					titleRightTabOne
							.addView(dataColumn, new LinearLayout.LayoutParams(
									mColumnWidth, (int) UICalculator
											.getRatioWidth(activity,
													getResources()
															.getInteger(
																	R.integer.list_title_height))));
				}

				// Fills this tab's bottom totals as soon as the page exists; setProfitLossTextView
				// for tab 0 touches only tabcontent1, which is inflated by now.
				setBottomData(i);
				pageViews.add(tabcontent1);
			} else {
				// Builds the closed-position page the same way as tab one, with the date and name
				// cells fixed instead of only the name.
				tabcontent2 = inflater.inflate(
						R.layout.tab_invest_calculating_v2_tab_contnet2, null);
				FinanceRowLayout mainTitles = (FinanceRowLayout) tabcontent2.findViewById(R.id.main_title);

				mainTitles.setIsTitle(true);
				mainTitles.setHeight();

				scrollerCompatTabTwo = ScrollerCompat.create(activity);

				titleRightTabTwo = (FinanceDataLayout) tabcontent2.findViewById(R.id.title_column_data);
				titleRightTabTwo.setIsTitle(true);
				titleRightTabTwo.setScroller(scrollerCompatTabTwo);
				titleRightTabTwo.setHeight();
				if (scrollXPosTabTwo != 0) {
					titleRightTabTwo.scrollTo(scrollXPosTabTwo, 0);
				} else {
					titleRightTabTwo.scrollTo(scrollerCompatTabTwo.getCurrX(), 0);
				}
				// Two fixed cells, date and name, leave room for two visible data columns.
				titleRightTabTwo.getLayoutParams().width = mColumnWidth * 2;

				expandableListViewTabTwo = (FinanceListExpanableListView) tabcontent2.findViewById(R.id.expanablelistview);
				expandableListViewTabTwo.setGroupIndicator(null);
				expandableListViewTabTwo.setCacheColorHint(0);

				expandableListViewTabTwo.setOnGroupExpandListener(null);

				adapterTabTwo = new ItemAdapterTabTwo();
				expandableListViewTabTwo.setAdapter(adapterTabTwo);

				expandableListViewTabTwo.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {

					@Override
					public void onRefreshing(int percent, String buttom) {
						
					}

					@Override
					public void onPulling(int percent, String buttom) {
						
					}
					@Override
					public void onFling(int arg0, int arg1, int arg2, int arg3,
							int arg4, int arg5, int arg6, int arg7, int arg8,
							int arg9) {
						scrollerCompatTabTwo.fling(titleRightTabTwo.getScrollX(),
								arg1, arg2, arg3, arg4, scrollerMaxColumnTabTwo
										* mColumnWidth, arg6, arg7, arg8, arg9);
						titleRightTabTwo.invalidate();

						for (int i = 0; i < expandableListViewTabTwo
								.getChildCount(); i++) {

							if (((RelativeLayout) expandableListViewTabTwo
									.getChildAt(i))
									.findViewById(R.id.right_data) != null) {
								((RelativeLayout) expandableListViewTabTwo
										.getChildAt(i))
										.findViewById(R.id.right_data)
										.invalidate();
							}
						}

						scrollXPosTabTwo = scrollerCompatTabTwo.getFinalX();

					}

					@Override
					public void onCloseLeftMenu() {

					}

					@Override
					public void onOpenLeftMenu() {

					}

					@Override
					public void onCloseHeader() {

					}

					@Override
					public void onTouchDown(float arg0, float arg1) {
						scrollerCompatTabTwo.abortAnimation();

						titleRightTabTwo.invalidate();

						for (int i = 0; i < expandableListViewTabTwo
								.getChildCount(); i++) {
							if (((RelativeLayout) expandableListViewTabTwo.getChildAt(i)).findViewById(R.id.right_data) != null) {
								((RelativeLayout) expandableListViewTabTwo.getChildAt(i)).findViewById(R.id.right_data).invalidate();
							}
						}

					}

					@Override
					public void onTouchUp(float arg0, float arg1) {

					}

					@Override
					public void onSliding(int arg0) {// 水平滑動
						if (titleRightTabTwo.getScrollX() <= 0 && arg0 < 0) {
							for (int i = 0; i < expandableListViewTabTwo
									.getChildCount(); i++) {
								if (((RelativeLayout) expandableListViewTabTwo
										.getChildAt(i))
										.findViewById(R.id.right_data) != null) {
									((RelativeLayout) expandableListViewTabTwo
											.getChildAt(i)).findViewById(R.id.right_data).scrollTo(0, 0);
								}
							}

							titleRightTabTwo.scrollTo(0, 0);
							scrollXPosTabTwo = 0;
						} else if (titleRightTabTwo.getScrollX() > scrollerMaxColumnTabTwo
								* mColumnWidth && arg0 > 0) {
							for (int i = 0; i < expandableListViewTabTwo
									.getChildCount(); i++) {
								if (((RelativeLayout) expandableListViewTabTwo
										.getChildAt(i))
										.findViewById(R.id.right_data) != null) {
									((RelativeLayout) expandableListViewTabTwo
											.getChildAt(i))
											.findViewById(R.id.right_data)
											.scrollTo(scrollerMaxColumnTabTwo
													* mColumnWidth, 0);
								}
							}
							titleRightTabTwo.scrollTo(scrollerMaxColumnTabTwo
									* mColumnWidth, 0);
							scrollXPosTabTwo = scrollerMaxColumnTabTwo
									* mColumnWidth;
						} else {
							for (int i = 0; i < expandableListViewTabTwo
									.getChildCount(); i++) {
								if (((RelativeLayout) expandableListViewTabTwo
										.getChildAt(i))
										.findViewById(R.id.right_data) != null) {
									((RelativeLayout) expandableListViewTabTwo
											.getChildAt(i))
											.findViewById(R.id.right_data)
											.scrollBy(arg0, 0);
								}
							}
							titleRightTabTwo.scrollBy(arg0, 0);

							scrollXPosTabTwo += arg0;
						}

					}

				});

				TextView titleColumnName1 = (TextView) tabcontent2
						.findViewById(R.id.title_column_name1);
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) titleColumnName1
						.getLayoutParams();
				params1.width = mColumnWidth;
				params1.height = (int) UICalculator.getRatioWidth(activity,
						getResources().getInteger(
								R.integer.list_title_height));

				titleColumnName1.setLayoutParams(params1);

				UICalculator.setAutoText(titleColumnName1, messageProperties
						.getProperty(tabContentTwoTitles[0], ""), mColumnWidth,
						UICalculator.getRatioWidth(activity, getResources()
								.getInteger(R.integer.list_font_size)),
						Color.WHITE);

				TextView titleColumnName2 = (TextView) tabcontent2
						.findViewById(R.id.title_column_name2);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) titleColumnName2
						.getLayoutParams();
				params2.width = mColumnWidth;
				params2.height = (int) UICalculator.getRatioWidth(activity,
						getResources().getInteger(
								R.integer.list_title_height));

				titleColumnName2.setLayoutParams(params2);

				UICalculator.setAutoText(titleColumnName2, messageProperties
						.getProperty(tabContentTwoTitles[1], ""), mColumnWidth,
						UICalculator.getRatioWidth(activity, getResources()
								.getInteger(R.integer.list_font_size)),
						Color.WHITE);

				// Scrollable header cells start at index 2 because indexes 0 and 1 are the fixed
				// date and name cells.
				for (int indexOfColumn = 2; indexOfColumn < tabContentTwoTitles.length; indexOfColumn++) {
					TextView dataColumn = new TextView(activity);
					dataColumn.setTextColor(Color.WHITE);
					dataColumn.setGravity(Gravity.CENTER);
					dataColumn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity,
							getResources().getInteger(
									R.integer.list_font_size)));
					dataColumn.setText(messageProperties
							.getProperty(tabContentTwoTitles[indexOfColumn], ""));

					dataColumn.setCompoundDrawables(null, null, null, null);

					dataColumn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});

					titleRightTabTwo
							.addView(dataColumn,
									new LinearLayout.LayoutParams(
											mColumnWidth, (int) UICalculator
													.getRatioWidth(
															activity,
															getResources()
																	.getInteger(
																			R.integer.list_title_height))));
				}

				setBottomData(i);
				pageViews.add(tabcontent2);
			}

		}

		// The adapter returns the prebuilt page views, so both pages are created up front and
		// never re-inflated while the pager runs.
		pagerAdapter = new ViewPagerAdapter(pageViews, titles);
		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) layout_2
				.findViewById(R.id.tabs);
		strip.setViewPager(viewPager);
		// Tab clicks and page swipes both hide the keyboard, store the new tab under the
		// preference key and redraw the newly selected tab.
		strip.setOnTabListener(new PagerSlidingTabStrip.TabClickListener() {

			@Override
			public void onTabClick(int index) {
				Utility.hiddenKeyboard(activity, layout_2);
				mTabIndex = index;
				SharePreferenceManager sp = new SharePreferenceManager(activity);
				sp.loadPreference();
				sp.putInt("InvestCalculatingV2TAB", index);
				updateView();
			}
		});
		strip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				Utility.hiddenKeyboard(activity, layout_2);
				mTabIndex = index;
				SharePreferenceManager sp = new SharePreferenceManager(activity);
				sp.loadPreference();
				sp.putInt("InvestCalculatingV2TAB", index);
				updateView();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Selects the page stored by the tab listeners, defaulting to the first page.
		SharePreferenceManager sp = new SharePreferenceManager(activity);
		sp.loadPreference();
		viewPager
				.setCurrentItem(sp.getInt("InvestCalculatingV2TAB", 0));

		/**
		 * Pop menu initialization
		 */
		final View dialogView = inflater.inflate(
				R.layout.dialog_custom_bottom, null);
		// The bottom menu is created once and reused; each row click changes its title and button
		// visibility before showing it.
		mOptionMenuDialog = new Dialog(activity);
		mOptionMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mOptionMenuDialog.setContentView(dialogView);
		mOptionMenuDialog.setCancelable(true);
		mOptionMenuDialogTitle = (TextView) mOptionMenuDialog
				.findViewById(R.id.androidcht_ui_custom_bottom_dialog_titleTextView);
		mOptionMenuDialogButton = (Button) mOptionMenuDialog
				.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button);
		mOptionMenuDialogButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOptionMenuDialog.dismiss();
					}
				});

		mOptionMenuDialogButton1 = (Button) mOptionMenuDialog
				.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control1);
		mOptionMenuDialogButton1
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Close position needs a quote, because a current price of 0 cannot value
						// the sale.
						mOptionMenuDialog.dismiss();
						// 停損平倉
						if (Double
								.parseDouble(mUnrealizedDataObjects.get(
										mSelectedItemIndex).getCurrPrice()) == 0) {
							DialogUtility
									.showSimpleAlertDialog(
											activity,
											messageProperties
													.getProperty("INVESTCALCULATING_BUTTON1_ALERT_MSG1", ""))
									.show();
						} else {
							// Closed positions are capped at 50; closing another is refused at
							// that count.
							if (mRealizedDataObjects.size() == 50) {
								DialogUtility
										.showSimpleAlertDialog(
												activity,
												messageProperties
														.getProperty("INVESTCALCULATING_BUTTON1_ALERT_MSG2", ""))
										.show();
							} else {
								// Opens the close-position screen with the selected open position;
								// its result arrives in onActivityResult with request code
								// INVEST_CLOSE.
								Bundle bundle = new Bundle();
								bundle.putString("FunctionType", "EventManager");
								bundle.putString("FunctionEvent",
										"InvestClosePosition");
								
								Bundle config = new Bundle();
								config.putSerializable(TAG_EDIT_PRODUCT, (Serializable) mUnrealizedDataObjects.get(mSelectedItemIndex));
								
								bundle.putBundle("Config", config);
								
								host.doFunctionEvent(bundle, INVEST_CLOSE, InvestCalculatingV2.this);
							}
						}
					}
				});

		mOptionMenuDialogButton2 = (Button) mOptionMenuDialog
				.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control2);
		mOptionMenuDialogButton2
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 部位調整
						if (mTabIndex == 0) {
							// Adjustment is offered only for open positions; on the closed tab an
							// alert is shown instead.
							mOptionMenuDialog.dismiss();
							if (Double
									.parseDouble(mUnrealizedDataObjects.get(
											mSelectedItemIndex)
											.getCurrPrice()) == 0) {
								DialogUtility
										.showSimpleAlertDialog(
												activity,
												messageProperties
														.getProperty("INVESTCALCULATING_BUTTON2_ALERT_MSG1", ""))
										.show();
							} else {
								// The adjust dialog edits the selected object in place, so the
								// list entry changes before the database write.
								final InvestProductDataObject selected = mUnrealizedDataObjects
										.get(mSelectedItemIndex);
								final InvestStocksAdjDialog adjDialog = new InvestStocksAdjDialog(
										activity);
								adjDialog
										.initialDialogView(
                                                activity,
                                                selected);
								adjDialog
										.setOnConfirmClickListener(new InvestStocksAdjDialog.OnConfirmClickListener() {

											@Override
											public void onConfirm(
													String stockAmountStr,
													String priceStr) {
												// Recomputes the position from the entered amount
												// and price with the same formulas as
												// addNewUnrealizedItem, using the current quote for
												// the value side.
												int type = Integer
														.valueOf(selected
																.getType());
												long stockAmount = Long
														.valueOf(stockAmountStr);

												double price = Double
														.valueOf(priceStr);
												double currPrice = Double
														.valueOf(selected
																.getCurrPrice());

												double charge = Double.valueOf(mChargeInfo.getCharge());
												double discount = Double.valueOf(mChargeInfo.getDiscount());
												double transactionTax = Double.valueOf(mChargeInfo.getTransactionTax());
												double loanTax = Double.valueOf(mChargeInfo.getLoanTax());

												double costPrice = 0;
												double profitAndLoss = 0;
												double stocksNetValue = 0;
												double profitAndLossRate = 0;
												double totalCost = 0;

												// Type 1 is a long position: the cost is shares
												// times price plus the fee at the entry price. With
												// 1,000 shares at 40 and rates 0.001425, 10 and
												// 0.003 the fee is 57 and the total cost 40,057.
												if (type == 1) {
													// 多頭
													// 總收益=個股淨值-總成本
													// 總成本=成交股數X成交價格+手續費
													totalCost = MathUtility
															.mul(stockAmount,
																	price)
															+ getTPHandleFee(
																	stockAmount,
                                                                    price);

													// Net value deducts the discounted fee rate and
													// transaction tax from the market value: 1,000 × 40
													// × 0.995575 gives 39,823.
													stocksNetValue = MathUtility
													        .roundHalfValue((stockAmount * currPrice * (1-charge*discount/10-transactionTax)), 0);
													// At an unchanged price of 40 the result is 40,000 ×
													// 0.997 − 57 − 40,057 = −234, so a position shows a
													// loss of the tax and both fees until the price
													// rises.
													profitAndLoss = stockAmount
                                                                            * currPrice
                                                                            * (1 - transactionTax)
																	- getTPHandleFee(
																			stockAmount,
                                                                            currPrice )
															- totalCost;
												} else if (type == 2) {
													// 空頭
													// 總收益=總成本-個股淨值
													// 總成本=成交股數X成交價格-手續費
													totalCost = MathUtility
															.mul(stockAmount,
																	price)
                                                                    * (1 - transactionTax - loanTax)
															- getTPHandleFee(
																	stockAmount,
                                                                    price);
													stocksNetValue = MathUtility
													        .roundHalfValue((stockAmount * currPrice * (1-charge*discount/10)), 0);
													// For a short position the profit is the net
													// proceeds minus the buy-back value minus a fee, and
													// this fee is worked out on the entry price, not the
													// current one.
													profitAndLoss = totalCost
																	- stockAmount
																            * currPrice
                                                                    - getTPHandleFee(
																			stockAmount,
                                                                            price );
												}
												// 總報酬率=總收益/總成本*100
												profitAndLossRate = profitAndLoss
														/ totalCost * 100;
												// 成本均價=總成本/成交股數
												costPrice = totalCost
														/ stockAmount;

												selected.setStockAmount(String
														.valueOf(stockAmount));// 股數
												selected.setCostPrice(String
														.valueOf(costPrice));// 成本均價

												selected.setProfitAndLoss(String
														.valueOf(profitAndLoss));// 損益
												selected.setProfitAndLossRate(String
														.valueOf(profitAndLossRate));// 報酬率
												selected.setTotalCost(String
														.valueOf(totalCost));// 總成本
                                                selected.setStocksNetValue(MathUtility.numberFormaterForDouble(stocksNetValue, null));

												selected.setStockAmount(stockAmountStr);// 股數
												selected.setPrice(price);//成交均價
                                                selected.setCurrPrice(String
                                                        .valueOf(currPrice));// 成交價

												// Writes the edited row over its existing id, then
												// reloads, asks for fresh quotes and redraws at once
												// from the cached quotes.
												updateDataBase(selected, false,
														mSelectedItemIndex);
												queryDatabase();
												querySTK();
												updateView();

												adjDialog.dismiss();
											}

										});
								adjDialog.show();
							}

						} else {
							mOptionMenuDialog.dismiss();
							DialogUtility
									.showSimpleAlertDialog(
											activity,
											messageProperties
													.getProperty("INVESTCALCULATING_BUTTON2_ALERT_MSG2", ""))
									.show();
						}
					}
				});

		mOptionMenuDialogButton3 = (Button) mOptionMenuDialog
				.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control3);
		mOptionMenuDialogButton3
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 刪除
						mOptionMenuDialog.dismiss();
						DialogUtility
								.showTwoButtonAlertDialog(
										activity,
										messageProperties
												.getProperty("INVESTCALCULATING_BUTTON3_ALERT_TITLE", ""),
										messageProperties
												.getProperty("DIALOG_OK", ""),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// Picks the row id from the list of the tab in view;
												// id stays -1 if mTabIndex is neither 0 nor 1.
												long id = -1;
												if (mTabIndex == 0) {
													id = mUnrealizedDataObjects
															.get(mSelectedItemIndex)
															.getId();
												} else if (mTabIndex == 1) {
													id = mRealizedDataObjects
															.get(mSelectedItemIndex)
															.getId();
												}
												String whereArgs = "_id = "
														+ id;
												String message = "";
												// The row is removed from the list only when the
												// delete did not return -1, so the list stays in
												// step with the table.
												if (dbHelper.delete(
														"TB_STOCK_PROFIT",
														whereArgs, null) == -1) {
													message = messageProperties
															.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_FAILE", "");
												} else {
													message = messageProperties
															.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_OK", "");
													if (mTabIndex == 0) {
														mUnrealizedDataObjects
																.remove(mSelectedItemIndex);
													} else if (mTabIndex == 1) {
														mRealizedDataObjects
																.remove(mSelectedItemIndex);
													}
												}
												DialogUtility
														.showSimpleAlertDialog(
																activity,
																message,
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {

																		// Reloads from the table when the result alert is
																		// confirmed, which also rebuilds the display arrays
																		// that still held the removed row.
																		queryDatabase();
																		updateView();
																	}
																}).show();
											}
										},
										messageProperties
												.getProperty("DIALOG_CANCEL", ""),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				});

		mOptionMenuDialogButton4 = (Button) mOptionMenuDialog
				.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control4);
		mOptionMenuDialogButton4
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 清除已實現
						mOptionMenuDialog.dismiss();
						DialogUtility
								.showTwoButtonAlertDialog(
										activity,
										messageProperties
												.getProperty("INVESTCALCULATING_BUTTON4_ALERT_TITLE", ""),
										messageProperties
												.getProperty("DIALOG_OK", ""),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// Deletes each closed row by id; a failed delete is
												// only logged through a stack trace and the loop
												// carries on with the next id.
												for (int i = 0; i < mRealizedDataObjects
														.size(); i++) {
													long id = mRealizedDataObjects
															.get(i).getId();
													String whereArgs = "_id = "
															+ id;
													if (dbHelper
															.delete("TB_STOCK_PROFIT",
																	whereArgs,
																	null) == -1) {
														try {
															throw new Exception(
																	"Delete data id["
																			+ id
																			+ "] failed");
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}
												// The in-memory list is emptied even if some deletes
												// failed, until the next queryDatabase loads those
												// rows again.
												mRealizedDataObjects.clear();
												updateView();
											}
										},
										messageProperties
												.getProperty("DIALOG_CANCEL", ""),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				});

		mOptionMenuDialogButton1.setText(messageProperties
				.getProperty("INVESTCALCULATING_BUTTON1", ""));
		mOptionMenuDialogButton2.setText(messageProperties
				.getProperty("INVESTCALCULATING_BUTTON2", ""));
		mOptionMenuDialogButton3.setText(messageProperties
				.getProperty("INVESTCALCULATING_BUTTON3", ""));
		mOptionMenuDialogButton4.setText(messageProperties
				.getProperty("INVESTCALCULATING_BUTTON4", ""));

		mOptionMenuDialogButton1
				.setBackgroundResource(R.drawable.cht_btn_blue);
		mOptionMenuDialogButton2
				.setBackgroundResource(R.drawable.cht_btn_blue);
		mOptionMenuDialogButton3
				.setBackgroundResource(R.drawable.cht_btn_blue);
		mOptionMenuDialogButton4
				.setBackgroundResource(R.drawable.cht_btn_blue);

		return layout_2;
	}

	/**
	 * Every return to the screen reloads the table and requests fresh quotes for the open
	 * positions.
	 */
	@Override
	public void onResume() {
		super.onResume();

        queryDatabase();
        querySTK();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		host.dismissProgressDialog();
	}

	/**
	 * A network status of 0 reloads the table; any other status only dismisses the progress
	 * dialog.
	 */
	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		if (status.status == 0) {
			queryDatabase();
		} else {
			host.dismissProgressDialog();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// intent may be null if the called screen returns no data. Nothing is done in that case.
		if (intent == null) {
			return;
		}
		// Add results go to AddProduct and close results to ChangeProduct, both reading from the
		// intent's extras.
		if (requestCode == INVEST_NEW) {
			Bundle bundle = intent.getExtras();
			AddProduct(bundle);
		} else if (requestCode == INVEST_CLOSE) {
		    Bundle bundle = intent.getExtras();
			ChangeProduct(bundle);
		}
	}
	
	/**
	 * Handles data handed back by another screen; only event type 69633 is processed, which stores
	 * the closed record and removes the open one.
	 */
	@Override
	public void setBackData(int eventType, final Bundle bundle) {
		super.setBackData(eventType, bundle);

		if (eventType != 4096) {
			if (eventType == 69633) {// 編輯紀錄
				InvestProductDataObject product = (InvestProductDataObject) bundle.getSerializable("UnrealizeProduct");
				InvestProductDataObject realize = (InvestProductDataObject) bundle.getSerializable("CloseProduct");
				// The closed record is inserted as a new row; on failure an alert is shown and the
				// open position is left untouched.
				long result = updateDataBase(
				        realize,
						true, mSelectedItemIndex);
				if (result == -1) {
					// 資料庫寫入失敗
					DialogUtility
							.showSimpleAlertDialog(
									activity,
									messageProperties
											.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_SAVE", ""))
							.show();
					return;
				} else {
					mRealizedDataObjects.add(realize);
				}
				// The id is read before the entry is removed, because it is needed afterwards to
				// delete the row.
				int id = mUnrealizedDataObjects.get(mSelectedItemIndex).getId();
				mUnrealizedDataObjects.remove(mSelectedItemIndex);
				if (eventType == 69632) {// Update
					result = updateDataBase(product, false, mSelectedItemIndex);
					if (result == -1) {
						// 資料庫更新失敗
						DialogUtility
								.showSimpleAlertDialog(
										activity,
										messageProperties
												.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_UPDATE", ""))
								.show();
						return;
					} else {
						mUnrealizedDataObjects.add(mSelectedItemIndex, product);
					}
				} else {// Delete
					// Deletes the open position's row by the id captured above.
					String whereArgs = "_id = " + id;
					if (dbHelper.delete("TB_STOCK_PROFIT", whereArgs, null) == -1) {
						DialogUtility
								.showSimpleAlertDialog(
										activity,
										messageProperties
												.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_DEL", ""))
								.show();
						return;
					}
				}
				// Reloads so the in-memory lists and display arrays match the table after the
				// change.
				queryDatabase();
				updateView();
			}
		}
	}
	
	/**
	 * 從新增畫面回傳的資料加入未實現
	 */
	private void AddProduct(Bundle bundle) {
		// Reads the add screen's result; a missing or wrongly typed extra throws, isDataFinish
		// stays false and nothing is added.
		boolean isDataFinish = false;
		int eventType = 1;
		STKItem event = new STKItem();
		InvestProductChargeInfo chargeInfo = new InvestProductChargeInfo();
		int amount = 0;
		double price = 0;
		try {
			// ToggleStatus becomes the position type, 1 for long and 2 for short in the
			// calculations below.
			eventType = bundle.getInt("ToggleStatus");
			event = bundle.getParcelable("CurrentSTKItem");
			chargeInfo = (InvestProductChargeInfo) bundle.getSerializable("ChargeInfo");
			amount = bundle.getInt("Amount");
			price = bundle.getDouble("Price");
			isDataFinish = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isDataFinish) {
			addNewUnrealizedItem(eventType, event, chargeInfo, amount, price);
		}

	}
	
	/**
     * 平倉後將資料移至已實現
     */
    private void ChangeProduct(Bundle bundle) {

        // Receives both halves of a close: the closed record to insert and the open position's
        // remaining state.
        InvestProductDataObject unRealizeProduct = (InvestProductDataObject) bundle.getSerializable("UnrealizeProduct");
        InvestProductDataObject realizeProductP = (InvestProductDataObject) bundle.getSerializable("CloseProduct");
        
        // Inserts the closed record first; if that fails nothing else changes.
        long result = updateDataBase(
                realizeProductP,
                true, mSelectedItemIndex);
        if (result == -1) {
            // 資料庫寫入失敗
            DialogUtility
                    .showSimpleAlertDialog(
                            activity,
                            messageProperties
                                    .getProperty("INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_SAVE", ""))
                    .show();
            return;
        } else {
            mRealizedDataObjects.add(realizeProductP);
        }
        // The open entry is removed from the list before the table is changed, so a failed update
        // or delete below leaves the list without it until the next reload.
        int id = mUnrealizedDataObjects.get(mSelectedItemIndex).getId();
        mUnrealizedDataObjects.remove(mSelectedItemIndex);
        // EventType 69633 means the whole open position was closed and its row is deleted; any
        // other value updates the row with what is left open.
        if (bundle.getInt("EventType") == 69633) {// Delete
            String whereArgs = "_id = " + id;
            if (dbHelper.delete("TB_STOCK_PROFIT", whereArgs, null) == -1) {
                DialogUtility
                        .showSimpleAlertDialog(
                                activity,
                                messageProperties
                                        .getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_DEL", ""))
                        .show();
                return;
            }
        } else {// Update
            result = updateDataBase(unRealizeProduct, false, mSelectedItemIndex);
            if (result == -1) {
                // 資料庫更新失敗
                DialogUtility
                        .showSimpleAlertDialog(
                                activity,
                                messageProperties
                                        .getProperty("INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_UPDATE", ""))
                        .show();
                return;
            }
        }
        queryDatabase();
        updateView();
    }

	/**
	 * Method description 計算並更新未實現
	 */
	private void addNewUnrealizedItem(int eventType, STKItem event,
			InvestProductChargeInfo chargeInfo, int amount, double price) {

		// Creates a new open position from the add screen, or merges it into an existing one of
		// the same name and type, and stores the result.
		if (mUnrealizedDataObjects == null) {
			mUnrealizedDataObjects = new ArrayList<InvestProductDataObject>();
		}

		int type = eventType;
		long stockAmount = amount;
		// Falls back to a price of 1 when the quote's deal price cannot be parsed, which keeps the
		// value calculations away from zero.
		double currPrice = 1;
		try {
			currPrice = Double.valueOf(event.deal);
		} catch (Exception e) {

		}

		double costPrice = 0;
		double profitAndLoss = 0;
		double profitAndLossRate = 0;
		double totalCost = 0;
		double stocksNetValue = 0;
		double priceInput = price;

		InvestProductDataObject product = new InvestProductDataObject();

		// Calculate type 0 marks the row as an open position; containProduct and the table rows
		// use that value.
		product.setCalculateType("0");
		product.setProductId(event.code);
		product.setProductName(event.name);
		if (event.name2 != null) {
		    product.setProductName2(event.name2);
		}
		product.setCurrPrice(event.deal);

		product.setType(String.valueOf(type));
		
		// Rates come from the passed chargeInfo, while the fee itself comes from mChargeInfo
		// through getTPHandleFee.
		double charge = Double.valueOf(chargeInfo.getCharge());
        double discount = Double.valueOf(chargeInfo.getDiscount());
        double transactionTax = Double.valueOf(chargeInfo.getTransactionTax());
        double loanTax = Double.valueOf(chargeInfo.getLoanTax());
		

        // Long cost adds the entry fee: 1,000 shares at 40 with a fee of 57 cost 40,057 and give a
        // cost price of 40.057.
        if (type == 1) {
            // 多頭
            // 總收益=個股淨值-總成本
            // 總成本=成交股數X成交價格+手續費
            totalCost = stockAmount * priceInput + getTPHandleFee(stockAmount, priceInput);
            
            // Net value for a long position deducts both the discounted fee rate and transaction
            // tax from shares times quote.
            stocksNetValue = MathUtility.roundHalfValue((stockAmount * currPrice * (1 - charge*discount/10 - transactionTax)), 0);
            profitAndLoss = stockAmount* currPrice * (1 - transactionTax)
                                              - getTPHandleFee(stockAmount, currPrice )
                                              - totalCost;
            
        } else if (type == 2) {
            // 空頭
            // 總收益=總成本-個股淨值
            // 總成本=成交股數X成交價格-手續費

            totalCost = stockAmount * priceInput * (1 - transactionTax - loanTax)
                                        - getTPHandleFee(stockAmount, priceInput);
            
            // Short net value deducts only the discounted fee rate.
            stocksNetValue = MathUtility.roundHalfValue((stockAmount * currPrice * (1 - charge*discount/10)), 0);
            // Short profit is the net proceeds less the buy-back value and the fee at the current
            // price, rounded by MathUtility.roundHalfValue.
            profitAndLoss = MathUtility.roundHalfValue(totalCost - stockAmount * currPrice
                                         - getTPHandleFee(stockAmount, currPrice ));
        }

		// 成本均價=總成本/成交股數
		costPrice = totalCost / stockAmount;
		// 總報酬率=總收益/總成本*100
		profitAndLossRate = profitAndLoss / totalCost * 100;

		boolean newItem = true;
		int indexInArray = -1;

		// A match by product name and type means the new purchase adds to an existing position
		// instead of creating a row.
		indexInArray = containProduct(product);
		if (indexInArray > -1) {

			// 更新
			// 此分枝代表重複
			// 成交股數=新購股數+原有庫存股數
			// 總成本=此次總成本+原有均價*原有庫存股數
			// 成本均價=總成本/成交股數
			newItem = false;
			// Reads the existing share count, cost price and entry price so the merged position
			// can combine them.
			long mStock = Long.valueOf(mUnrealizedDataObjects.get(indexInArray)
					.getStockAmount());
			double mAvg = Double.valueOf(mUnrealizedDataObjects
					.get(indexInArray).getCostPrice());
			double mPrice = mUnrealizedDataObjects.get(indexInArray).getPrice();
			stockAmount = stockAmount + mStock;
			// The merged entry price is weighted by shares: 500 at 46 added to 1,000 at 40 gives
			// (23,000 + 40,000) / 1,500 = 42.
			priceInput  = (amount*price + mStock*mPrice)/stockAmount;
			// Total cost adds the old shares times the old cost price, so fees already paid stay
			// in the cost.
			totalCost = totalCost + mStock * mAvg;
			costPrice = totalCost / stockAmount;
			// Profit adds the stored profit of the existing row, and the rate is recomputed from
			// the merged totals.
			profitAndLoss = profitAndLoss
					+ Double.valueOf(mUnrealizedDataObjects.get(indexInArray)
							.getProfitAndLoss());
			// Long positions also deduct the transaction tax, as in the long branch above.
			stocksNetValue = MathUtility.roundHalfValue(
			        (stockAmount * currPrice * (1 - charge*discount/10 - (type == 1 ? transactionTax : 0))), 0);

			// Reusing the existing id makes updateDataBase overwrite that row instead of inserting
			// a duplicate.
			product.setId(mUnrealizedDataObjects.get(indexInArray).getId());
			profitAndLossRate = profitAndLoss / totalCost * 100;
		}

		// 成交股數
		product.setStockAmount(String.valueOf(stockAmount));
		// 成本均價
		product.setCostPrice(String.valueOf(costPrice));
		// 損益
		product.setProfitAndLoss(String.valueOf(profitAndLoss));
		// 總報酬率
		product.setProfitAndLossRate(String.valueOf(profitAndLossRate));
		// 總成本
		product.setTotalCost(String.valueOf(totalCost));
		// 收益
		product.setStocksNetValue(MathUtility.numberFormaterForDouble(stocksNetValue, null));

		// newItem true inserts and adds the product to the list of the current tab; false updates
		// the row and replaces the entry at indexInArray.
		product.setPrice(priceInput);


		// 更新資料庫
		this.updateDataBase(product, newItem, indexInArray);
	}

	/**
	 * 依損益取得顯示顏色
	 */
	private int setTextViewColor(double profitLoss) {

		// Positive values are drawn red, negative values green and zero white.
		if (profitLoss > 0) {
			return Color.RED;
		} else if (profitLoss < 0) {
			return Color.GREEN;
		} else {
			return Color.WHITE;
		}
	}

	/**
	 * 設定底部合計損益與報酬率
	 */
	private void setProfitLossTextView(int tabIndex) {
		DratetoTextView totalProfitLossTitleTextView = null;
		DratetoTextView totalProfitLossTitleRateTextView = null;
		DratetoTextView totalProfitLossTextView = null;
		DratetoTextView totalProfitLossRateTextView = null;

		// Looks up the bottom total views in the page of the given tab, so that page must already
		// be inflated.
		if (tabIndex == 0) {
			// 損益試算表
			totalProfitLossTitleTextView = (DratetoTextView) tabcontent1
					.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitloss);
			totalProfitLossTitleRateTextView = (DratetoTextView) tabcontent1
					.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitlossrate);
			totalProfitLossTextView = (DratetoTextView) tabcontent1
					.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitloss);
			totalProfitLossRateTextView = (DratetoTextView) tabcontent1
					.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitlossrate);

		} else {
			// 已實現
			totalProfitLossTitleTextView = (DratetoTextView) tabcontent2
					.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitloss);
			totalProfitLossTitleRateTextView = (DratetoTextView) tabcontent2
					.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitlossrate);
			totalProfitLossTextView = (DratetoTextView) tabcontent2
					.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitloss);
			totalProfitLossRateTextView = (DratetoTextView) tabcontent2
					.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitlossrate);

		}

		totalProfitLossTitleTextView.setTextSize(UICalculator.getRatioWidth(
				activity, 18));
		totalProfitLossTitleTextView.setCustomText(
				messageProperties.getProperty("INVESTCALCULATING_PROFITLOSS", ""),
				Gravity.LEFT);

		totalProfitLossTitleRateTextView
				.setTextSize(UICalculator.getRatioWidth(activity, 18));
		totalProfitLossTitleRateTextView
				.setCustomText(
						messageProperties
								.getProperty("INVESTCALCULATING_PROFITLOSS_RATE", ""),
						Gravity.LEFT);

		// Any tab index other than 0 or 1 shows zero totals.
		double mProfitLossNumber = 0;
		double mProfitLossRateNumber = 0;
		if (tabIndex == 0) {
			mProfitLossNumber = unrealizedTotal;
			mProfitLossRateNumber = unrealizedTotalRate;
		} else if (tabIndex == 1) {
			mProfitLossNumber = realizedTotal;
			mProfitLossRateNumber = realizedTotalRate;
		}

		// The colour is chosen from the amount after MathUtility.round with 0 decimals, so a value
		// that rounds to zero is drawn white.
		totalProfitLossTextView.setTextColor(setTextViewColor(MathUtility
				.round(mProfitLossNumber, 0)));

		totalProfitLossTextView.setTextSize(UICalculator.getRatioWidth(
				activity, 18));
		totalProfitLossTextView.setText(MathUtility
				.double_String(mProfitLossNumber));

		totalProfitLossRateTextView.setTextColor(setTextViewColor(
		        mProfitLossRateNumber));
		totalProfitLossRateTextView.setTextSize(UICalculator.getRatioWidth(
				activity, 18));
		// The rate is printed through Double.toString with a percent sign and no plus sign.
		totalProfitLossRateTextView.setText("" + Double.toString(mProfitLossRateNumber) + "%");

		totalProfitLossTitleTextView.invalidate();
		totalProfitLossTitleRateTextView.invalidate();
		totalProfitLossTextView.invalidate();
		totalProfitLossRateTextView.invalidate();

	}

	/**
	 * Method description 計算未實現利益
	 */
	private InvestProductDataObject calculateUnRealizedProfit(
			STKItem selectedProduct, InvestProductChargeInfo chargeInfo, InvestProductDataObject selectedUnRealizeData, int index) {

	    // Recomputes one open position against a fresh quote, writes it to the table at the given
	    // list index and returns the same object.
	    long stockAmount = Long.parseLong(selectedUnRealizeData.getStockAmount());
		int type = Integer.parseInt(selectedUnRealizeData.getType());
		String currPriceStr = selectedProduct.deal;
		double currPrice = currPriceStr == null ? 0 : Double
				.parseDouble(currPriceStr);
		// A stored entry price of 0, which is the default of the price column added on upgrade, is
		// replaced by the current quote.
		double price = selectedUnRealizeData.getPrice() == 0 ? currPrice
				: selectedUnRealizeData.getPrice();

		double costPrice = 0;
		double profitAndLoss = 0;
		double profitAndLossRate = 0;
		double totalCost = 0;
		double stocksNetValue = 0;

		double charge = Double.valueOf(chargeInfo.getCharge());
        double discount = Double.valueOf(chargeInfo.getDiscount());
        double transactionTax = Double.valueOf(chargeInfo.getTransactionTax());
        double loanTax = Double.valueOf(chargeInfo.getLoanTax());

        // Applies the same long and short formulas as addNewUnrealizedItem, with the stored entry
        // price as the cost side and the quote as the value side.
        if (type == 1) {
            // 多頭
            // 總收益=個股淨值-總成本
            // 總成本=成交股數X成交價格+手續費
            totalCost = stockAmount * price + getTPHandleFee(stockAmount, price);
            stocksNetValue = MathUtility.roundHalfValue((stockAmount * currPrice * (1 - charge*discount/10 - transactionTax)), 0);
            profitAndLoss = stockAmount * currPrice * (1 - transactionTax)
                                             - getTPHandleFee(stockAmount, currPrice )
                                             - totalCost;
        } else if (type == 2){
            // 空頭
            // 總收益=總成本-個股淨值
            // 總成本=成交股數X成交價格-手續費
            totalCost = stockAmount * price * (1 - transactionTax - loanTax)
                                         - getTPHandleFee(stockAmount, price);
            stocksNetValue = MathUtility.roundHalfValue((stockAmount * currPrice * (1 - charge*discount/10)), 0);
            profitAndLoss = totalCost - stockAmount * currPrice
                                        - getTPHandleFee(stockAmount, currPrice );
        }

		// 總報酬率=總收益/總成本*100
		profitAndLossRate = profitAndLoss / totalCost * 100;
		// 成本均價=總成本/成交股數
		costPrice = totalCost / stockAmount;

		selectedUnRealizeData.setStockAmount(String.valueOf(stockAmount));

		selectedUnRealizeData.setCurrPrice(String.valueOf(currPrice));
		selectedUnRealizeData.setTotalCost(String.valueOf(totalCost));
		selectedUnRealizeData.setCostPrice(String.valueOf(costPrice));
		selectedUnRealizeData.setProfitAndLoss(String.valueOf(profitAndLoss));
		selectedUnRealizeData
				.setProfitAndLossRate(String.valueOf(profitAndLossRate));
		selectedUnRealizeData
                .setStocksNetValue(MathUtility.numberFormaterForDouble(stocksNetValue, null));

        // Keeps the chosen entry price on the object so a quote-based fallback is stored and
        // reused next time.
        selectedUnRealizeData.setPrice(price);
		// Update DB
		updateDataBase(selectedUnRealizeData, false,
				index);

		return selectedUnRealizeData;
	}
	

	/**
	 * Method description 計算未實現
	 */
	private void calculateUnrealize(
            ArrayList<InvestProductDataObject> unRealizeDataObjects) {
        //損益試算表
        double tProfit = 0.0;
        double tTotalCost = 0.0;
        
        // With no open positions both totals are set to 0 and the division below is skipped.
        if (unRealizeDataObjects == null || unRealizeDataObjects.size() == 0) {
            unrealizedTotal = tProfit;
            unrealizedTotalRate = tTotalCost;
            return;
        }
        // Sums the rounded profit and the total cost of each row; profits of −234 and +500 on
        // costs of 40,057 and 39,791 give 266 over 79,848, a rate of 0.33 after rounding to two
        // decimals.
        for (int i = 0; i < unRealizeDataObjects.size(); i++) {
            tProfit += MathUtility.roundHalfValue(Double.valueOf(unRealizeDataObjects
                    .get(i).getProfitAndLoss()));         
            tTotalCost += Double.parseDouble(unRealizeDataObjects.get(i).getTotalCost());
        }
        
        // A failure here is only logged, leaving the rate from the previous run.
        try {
            unrealizedTotal = tProfit;
            unrealizedTotalRate = MathUtility.round(unrealizedTotal / tTotalCost * 100, 2);
            
        } catch (Exception e) {
            DratetoLogger.log(TAG, e.getMessage());
        }
        
    }

	/**
	 * Method description 計算已實現
	 */
	private void calculateRealize(
			ArrayList<InvestProductDataObject> realizeDataObjects) {
		// Uses shares times cost price as each closed row's cost: 1,000 × 40.057 with a profit of
		// 1,200 gives a rate of about 3.0 percent.
		double tProfit = 0.0;
		double tTotalCost = 0.0;
		realizedTotalRate = 0.0;
		if (realizeDataObjects == null || realizeDataObjects.size() == 0) {
			realizedTotal = tProfit;
			realizedTotalRate = tTotalCost;
			return;
		}
		// Each closed row's profit is rounded to a whole number by Math.round before it is added.
		for (int i = 0; i < realizeDataObjects.size(); i++) {
		    tProfit += Math
                    .round(Double.valueOf(realizeDataObjects.get(i).getProfitAndLoss())) ;
            tTotalCost += (Double.parseDouble(realizeDataObjects.get(i).getStockAmount())
                                   * Double.parseDouble(realizeDataObjects.get(i).getCostPrice()));
		}
		try {
		    realizedTotal = tProfit;
            realizedTotalRate = MathUtility.round(realizedTotal / tTotalCost * 100, 2);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
		
	}

	/**
	 * Method description 進場計算當次平倉費用
	 */
	private Double getTPHandleFee(long stockAmount, double price) {

		// The fee is shares × price × charge × discount / 10: 1,000 × 40 × 0.001425 × 10 / 10 =
		// 57.
		double chargeFee = (stockAmount 
		        * price * Double.valueOf(mChargeInfo.getCharge()) * Double.valueOf(mChargeInfo.getDiscount()))
				/ 10;

		// Any fee below 20 is raised to 20: 100 shares at 50 would give 7.125, so 20 is charged.
		if (chargeFee < 20) {
			chargeFee = 20;
		} else {
			chargeFee = MathUtility.roundHalfValue(chargeFee);
		}

		return chargeFee;

	}

	/**
	 * Method description 更新局部 UI
	 */
	private void setBottomData(int tabIndex) {
		// Recomputes both totals before drawing one tab, so the figures always come from the
		// current lists.
		calculateUnrealize(mUnrealizedDataObjects);
		calculateRealize(mRealizedDataObjects);

		setProfitLossTextView(tabIndex);
	}
	
	/**
	 * Method description 更新局部 UI
	 */
	private void setBottomData() {
	    
        // Same as the overload above, for the tab in view.
        calculateUnrealize(mUnrealizedDataObjects);
        calculateRealize(mRealizedDataObjects);

        setProfitLossTextView(mTabIndex);
    }

	/**
	 * Method description 更新畫面
	 */
	private void updateView() {
		// Recalculates open positions from the cached quotes, then reattaches the current tab's
		// adapter so the list is rebuilt from the display arrays, then refreshes the totals.
		calculateData();
		
		if (mTabIndex == 0) {
			expandableListViewTabOne.setAdapter(adapterTabOne);
			adapterTabOne.notifyDataSetChanged();
		} else if (mTabIndex == 1) {
			expandableListViewTabTwo.setAdapter(adapterTabTwo);
			adapterTabTwo.notifyDataSetChanged();
		}
		setBottomData(mTabIndex);
	}
	
	/**
     * 依最新報價重新計算未實現損益
     */
    public void calculateData() {

        // Matches every open position against every quote by code and recalculates each match,
        // writing it to the table; with no cached quotes it only dismisses the progress dialog.
        if (stkList != null && stkList.size() > 0) {
        for (int i = 0; i < mUnrealizedDataObjects.size(); i++) {
            for (int j = 0; j < stkList.size(); j++) {
                if (mUnrealizedDataObjects.get(i).getProductId().equals(stkList.get(j).code)) {
                    calculateUnRealizedProfit(stkList.get(j), mChargeInfo,
                            mUnrealizedDataObjects.get(i), i);
                }
            }
        }
        }else{
   	        host.dismissProgressDialog();
        }
    }

	/**
	 * Method description 檢查未實現資料庫中有無此庫存
	 */
	private int containProduct(InvestProductDataObject newProduct) {

		// Searches the list selected by calculate type for an entry with the same product name and
		// type and returns its index, or -1.
		int calculateType = Integer.valueOf(newProduct.getCalculateType());

		String productName = newProduct.getProductName();
		String type = newProduct.getType();

		switch (calculateType) {
		case 0:// 未實現
			if (mUnrealizedDataObjects == null
					|| mUnrealizedDataObjects.size() <= 0) {
				return -1;
			} else {
				for (int i = 0; i < mUnrealizedDataObjects.size(); i++) {
					String sName = mUnrealizedDataObjects.get(i)
							.getProductName();
					String sType = mUnrealizedDataObjects.get(i).getType();

					// Name and type must both match, so a long and a short position in the same
					// product are kept as separate rows.
					if (sName.equals(productName) && sType.equals(type)) {
						return i;
					}
				}
				return -1;
			}
		case 1:// 已實現
			if (mRealizedDataObjects == null
					|| mRealizedDataObjects.size() <= 0) {
				return -1;
			} else {
				for (int i = 0; i < mRealizedDataObjects.size(); i++) {
					String sName = mRealizedDataObjects.get(i).getProductName();
					String sType = mRealizedDataObjects.get(i).getType();

					if (sName.equals(productName) && sType.equals(type)) {
						return i;
					}
				}
				return -1;
			}
		default:
			return -1;
		}
	}

	/**
	 * 已實現列表的 adapter
	 */
	private class ItemAdapterTabTwo extends BaseExpandableListAdapter {
        private int TEXT_SIZE;

        private ItemAdapterTabTwo() {
            TEXT_SIZE = getResources().getInteger(R.integer.list_font_size);
        }

        @Override
        public int getGroupCount() {
            // Group count follows the closed list, so reloading or clearing the list changes the
            // row count on the next notify.
            return mRealizedDataObjects != null ? mRealizedDataObjects.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mRealizedDataObjects != null ? mRealizedDataObjects.get(groupPosition)
                    : new InvestProductDataObject();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Binds one closed-position row: the close date and name in fixed cells, the scrollable
         * values from the display arrays, and a click that opens the menu for this row.
         */
        @Override
        public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {

            final InvestProductDataObject product = (InvestProductDataObject) getGroup(position);

            ViewDataHolderTabTwo holder = null;

            // New row views are set up once here and a holder keeps their references; recycled
            // views only rebind values below.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.list_item_invest_calculating_v2, parent, false);

                convertView.setBackgroundResource(android.R.drawable.list_selector_background);
                FinanceRowLayout productContain = (FinanceRowLayout) convertView
                        .findViewById(R.id.invest_calculating_item_row_layout);
                productContain.setIsTitle(false);
                productContain.setHeight();

                holder = new ViewDataHolderTabTwo();

                holder.dateText = (DratetoTextView) convertView.findViewById(R.id.text_date);
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.getLayoutParams().width = mColumnWidth;
                holder.dateText.setGravity(Gravity.CENTER);
                holder.dateText
                        .setTextSize(UICalculator.getRatioWidth(activity,
                                getResources().getInteger(R.integer.list_font_size)));

                holder.nameText = (DratetoTextView) convertView.findViewById(R.id.text_name);
                holder.nameText.getLayoutParams().width = mColumnWidth;
                holder.nameText.setGravity(Gravity.CENTER);
                holder.nameText
                        .setTextSize(UICalculator.getRatioWidth(activity,
                                getResources().getInteger(R.integer.list_font_size)));

                holder.rightData = (FinanceDataLayout) convertView.findViewById(R.id.right_data);
                holder.rightData.setIsTitle(false);
                holder.rightData.setHeight();
                // Every row shares the tab's scroller, so a fling moves all rows with the header.
                holder.rightData.setScroller(scrollerCompatTabTwo);

                ViewGroup.LayoutParams params = holder.rightData.getLayoutParams();
                // The scrollable part spans every data column, the key count minus the two fixed
                // cells.
                params.width = mColumnWidth * (tabContentTwoTitles.length - 2);

                holder.rightDataTextView = (InvestCalculatingTextView) convertView
                        .findViewById(R.id.right_data_textview);
                holder.rightDataTextView.setColumnWidth(mColumnWidth);
                holder.rightDataTextView.setColumnHeight((int) UICalculator.getRatioWidth(activity, getResources()
                        .getInteger(R.integer.list_data_height)));
                holder.rightDataTextView.setGravity(Gravity.RIGHT);
                // The custom text view draws all data columns of a row from the key array and that
                // row's strings and colours.
                holder.rightDataTextView.setColumnKey(twoTitles);
                // 內容
                holder.rightDataTextView.setContentValues(contentValuesTabTwo[position]);

                holder.rightDataTextView.setProductRow(productRowTabTwo[position]);
                holder.rightDataTextView.setProductCount(tabContentTwoTitles.length - 2);
                holder.rightDataTextView.setFlag(1);

                holder.errorText = (TextView) convertView.findViewById(R.id.text_error);
                UICalculator.setAutoText(holder.errorText,
                        messageProperties.getProperty("ERROR_ITEM"), mColumnWidth * 3,
                        UICalculator.getRatioWidth(activity, TEXT_SIZE), Color.RED);

                convertView.setTag(holder);
            } else {
                holder = (ViewDataHolderTabTwo) convertView.getTag();
            }

            // The click shows only the delete and clear-all buttons for closed rows and stores the
            // position for the menu actions.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 區分狀況
                    mOptionMenuDialogButton1.setVisibility(View.GONE);
                    mOptionMenuDialogButton2.setVisibility(View.GONE);
                    mOptionMenuDialogButton4.setVisibility(View.VISIBLE);
                    InvestProductDataObject product = mRealizedDataObjects.get(position);
                    mOptionMenuDialogTitle.setText(messageProperties
                                    .getProperty("INVESTCALCULATING_MENU_DIALOG_TITLE", "")
                                    + product.getClosePositionDate().substring(4,6)+"/"
                                    + product.getClosePositionDate().substring(6,8) +" "+
                                    product.getProductName());
                    DialogUtility.showPopFromBottomDialog(
                            mOptionMenuDialog, new ColorDrawable(
                                    0xaa000000));
                    mSelectedItemIndex = position;
                }
            });

            holder.dateText.setTag(position);
            holder.nameText.setTag(position);
            holder.rightData.setTag(position);
            holder.rightDataTextView.setTag(position);
            holder.errorText.setTag(position);

            holder.dateText.setVisibility(View.VISIBLE);

            holder.dateText.setText("");
            holder.dateText.invalidate();

            holder.nameText.setText("");
            holder.nameText.invalidate();

            holder.errorText.setText("");
            holder.errorText.setVisibility(View.GONE);

            String date = "";

            // Characters 4 to 5 and 6 to 7 of the stored close date become the month/day text, so
            // the value needs at least eight characters or substring throws.
            date = product.getClosePositionDate();
            String month = date.substring(4, 6);
            String day = date.substring(6, 8);
            if (month.length() == 1) {
                month = "0" + month;
            }
            if (day.length() == 1) {
                day = "0" + day;
            }
            date = month + "/" + day;
            holder.dateText.setText(date);
            holder.dateText.invalidate();

            // A two-part name is shown on two lines and the name view is told to use the NAME2
            // key; otherwise the single name is shown.
            if (product.getProductName2() == null) {
                holder.nameText.setText(product.getProductName());
                holder.nameText.setStkItemKey(null);
            } else {
                String[] mName2 = product.getProductName2();
                holder.nameText.setStkItemKey("NAME2");
                holder.nameText.setText(mName2[0] + "\n" + mName2[1]);
            }

            holder.nameText.invalidate();

            // Rebinds the row's strings and colours on every call, since a recycled view still
            // holds another position's arrays.
            holder.rightDataTextView.setContentValues(contentValuesTabTwo[position]);
            holder.rightDataTextView.setProductRow(productRowTabTwo[position]);
            holder.rightDataTextView.invalidate();

            // Aligns the row with the header using the stored offset, or the scroller's current X
            // when none is stored.
            if (scrollXPosTabTwo != 0) {
                ((FinanceDataLayout) convertView.findViewById(R.id.right_data)).scrollTo(scrollXPosTabTwo, 0);
            } else {
                ((FinanceDataLayout) convertView.findViewById(R.id.right_data)).scrollTo(
                        scrollerCompatTabTwo.getCurrX(), 0);
            }

            return convertView;

        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

	/**
	 * Keeps the views of a closed-position row so recycled rows skip findViewById.
	 */
	private class ViewDataHolderTabTwo {
		private DratetoTextView dateText, nameText;
		private TextView errorText;
		private FinanceDataLayout rightData;
		private InvestCalculatingTextView rightDataTextView;
	}

	/**
	 * 未實現列表的 adapter
	 */
	private class ItemAdapterTabOne extends BaseExpandableListAdapter {
	    /**
	     * Text size in resource units, converted to pixels with UICalculator.getRatioWidth when
	     * applied.
	     */
	    private int TEXT_SIZE;

        private ItemAdapterTabOne() {
            TEXT_SIZE = getResources().getInteger(R.integer.list_font_size);
        }

        @Override
        public int getGroupCount() {
            return mUnrealizedDataObjects != null ? mUnrealizedDataObjects.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mUnrealizedDataObjects != null ? mUnrealizedDataObjects.get(groupPosition)
                    : new InvestProductDataObject();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {

            final InvestProductDataObject product = (InvestProductDataObject) getGroup(position);

            ViewDataHolderTabOne holder = null;

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.list_item_invest_calculating_v2, parent, false);

                convertView.setBackgroundResource(android.R.drawable.list_selector_background);
                FinanceRowLayout productContain = (FinanceRowLayout) convertView
                        .findViewById(R.id.invest_calculating_item_row_layout);
                productContain.setIsTitle(false);
                productContain.setHeight();

                holder = new ViewDataHolderTabOne();

                holder.nameText = (DratetoTextView) convertView.findViewById(R.id.text_name);
                holder.nameText.getLayoutParams().width = mColumnWidth;
                holder.nameText.setGravity(Gravity.CENTER);
                holder.nameText.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));

                holder.rightData = (FinanceDataLayout) convertView.findViewById(R.id.right_data);
                holder.rightData.setIsTitle(false);
                holder.rightData.setHeight();
                holder.rightData.setScroller(scrollerCompatTabOne);

                ViewGroup.LayoutParams params = holder.rightData.getLayoutParams();
                // One fixed name cell leaves all remaining key columns in the scrollable part.
                params.width = mColumnWidth * (tabContentOneTitles.length - 1);

                holder.rightDataTextView = (InvestCalculatingTextView) convertView
                        .findViewById(R.id.right_data_textview);
                holder.rightDataTextView.setColumnWidth(mColumnWidth);
                holder.rightDataTextView.setColumnHeight((int) UICalculator.getRatioWidth(activity, getResources()
                        .getInteger(R.integer.list_data_height)));
                holder.rightDataTextView.setGravity(Gravity.RIGHT);
                holder.rightDataTextView.setColumnKey(oneTitles);
                // 內容
                holder.rightDataTextView.setContentValues(contentValuesTabOne[position]);

                holder.rightDataTextView.setProductRow(productRowTabOne[position]);
                holder.rightDataTextView.setProductCount(tabContentOneTitles.length - 1);
                holder.rightDataTextView.setFlag(0);

                holder.errorText = (TextView) convertView.findViewById(R.id.text_error);
                UICalculator.setAutoText(holder.errorText,
                        messageProperties.getProperty("ERROR_ITEM"), mColumnWidth * 3,
                        UICalculator.getRatioWidth(activity, TEXT_SIZE), Color.RED);

                convertView.setTag(holder);
            } else {
                holder = (ViewDataHolderTabOne) convertView.getTag();
            }

            // The click shows the close and adjust buttons for open rows, hides the clear-all
            // button and stores the position for the menu actions.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 區分狀況
                    mOptionMenuDialogButton1.setVisibility(View.VISIBLE);
                    mOptionMenuDialogButton2.setVisibility(View.VISIBLE);
                    mOptionMenuDialogButton4.setVisibility(View.GONE);
                    mOptionMenuDialogTitle.setText(messageProperties
                                    .getProperty("INVESTCALCULATING_MENU_DIALOG_TITLE", "")
                                    + mUnrealizedDataObjects.get(position).getProductName());
                    DialogUtility.showPopFromBottomDialog(
                            mOptionMenuDialog, new ColorDrawable(
                                    0xaa000000));
                    mSelectedItemIndex = position;
                }
            });

            holder.nameText.setTag(position);
            holder.rightData.setTag(position);
            holder.rightDataTextView.setTag(position);
            holder.errorText.setTag(position);

            holder.nameText.setText("");
            holder.nameText.invalidate();

            holder.errorText.setText("");
            holder.errorText.setVisibility(View.GONE);

            if (product.getProductName2() == null) {
                holder.nameText.setText(product.getProductName());
                holder.nameText.setStkItemKey(null);
            } else {
                String[] mName2 = product.getProductName2();
                holder.nameText.setStkItemKey("NAME2");
                holder.nameText.setText(mName2[0] + "\n" + mName2[1]);
            }

            holder.nameText.invalidate();

            holder.rightDataTextView.setContentValues(contentValuesTabOne[position]);
            holder.rightDataTextView.setProductRow(productRowTabOne[position]);
            holder.rightDataTextView.invalidate();

            // Keeps recycled open rows aligned with the header at the stored offset.
            if (scrollXPosTabOne != 0) {
                ((FinanceDataLayout) convertView.findViewById(R.id.right_data)).scrollTo(scrollXPosTabOne, 0);
            } else {
                ((FinanceDataLayout) convertView.findViewById(R.id.right_data)).scrollTo(
                        scrollerCompatTabOne.getCurrX(), 0);
            }

            return convertView;

        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

	/**
	 * Keeps the views of an open-position row so recycled rows skip findViewById.
	 */
	private class ViewDataHolderTabOne {
		private DratetoTextView nameText;
		private TextView errorText;
		private FinanceDataLayout rightData;
		private InvestCalculatingTextView rightDataTextView;
	}

	/**
	 * Method description 更新資料庫
	 */
	private long updateDataBase(InvestProductDataObject product,
			boolean newItem, int position) {
		// Writes every field of the product into one ContentValues and either inserts a row or
		// updates the row with the product's id, returning the row id or count, or -1.
		long result = -1;
		// 更新資料庫
		ContentValues contentValues = new ContentValues();
		contentValues.put("calculate_type", product.getCalculateType());
		contentValues.put("product_name", product.getProductName());
		contentValues.put("product_id", product.getProductId());
		contentValues.put("product_type", product.getType());
		contentValues.put("stock_amount", product.getStockAmount());
		contentValues.put("current_price", product.getCurrPrice());
		contentValues.put("cost_price", product.getCostPrice());
		contentValues.put("profit", product.getProfitAndLoss());
		contentValues.put("profit_rate", product.getProfitAndLossRate());
		contentValues.put("close_date", product.getClosePositionDate());
		contentValues.put("close_price", product.getClosePrice());
		contentValues.put("total_cost_price", product.getTotalCost());
		contentValues.put("stocks_net_value", product.getStocksNetValue());
		contentValues.put("price", String.valueOf(product.getPrice()));
		contentValues.put("closed_total_cost", String.valueOf(product.getClosedTotalCost()));
		contentValues.put("closed_netProfit", String.valueOf(product.getClosedNetProfit()));

		try {
			// On a successful insert the product is added to the list of the tab in view, not
			// chosen by its calculate type.
			if (newItem) {
				result = dbHelper.insert("TB_STOCK_PROFIT", null,
						contentValues);
				if (result > 0) {
					if (mTabIndex == 0) {
						mUnrealizedDataObjects.add(product);
					} else if (mTabIndex == 1) {
						mRealizedDataObjects.add(product);
					}
				}
			} else {
				// update
				String whereArgs = "_id=" + product.getId();
				// Updates match by _id, so the product must carry the id loaded from the table.
				result = dbHelper.update("TB_STOCK_PROFIT", contentValues,
						whereArgs, null);

				if (result > 0) {
					// Replaces the open-list entry only when position is inside the list; an index
					// of -1 fails the check, so the list is left as is.
					if (mUnrealizedDataObjects.size() - 1 >= position) {
						mUnrealizedDataObjects.set(position, product);
					}
				}
			}
		} catch (SQLException e) {
			// SQL errors are reported and logged, and the method returns -1.
			CustomSimpleException.uncaughtException(e);
			e.printStackTrace();
			Log.e("MITAKEAPI", "[InvestCalculating] SQLException : "
					+ e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * 初始化資料庫並讀取手續費資訊
	 */
	private void initDataBase() {
		// The helper is created only once; later calls skip to reading the fee rates again.
		if (dbHelper == null) {
			// Creates the database file with both tables and keeps the success flag for
			// queryDatabase.
			if (!(bDBInitialization = (dbHelper = new DatabaseHelper(activity,
					new IDatabaseCallBack() {

						@Override
						public void onUpgradeDatabase(SQLiteDatabase db,
								int oldVersion, int newVersion) {
							// 之後有需要更改資料庫時，請加上 case，先不 break
							String sql = null;
							// Version 1 databases get the price column with default 0; further
							// versions are meant to be added as fall-through cases.
							switch (oldVersion) {
							case 1:
								sql = "alter table TB_STOCK_PROFIT"
										+ " add column price text not null default 0;";
							}

							if (sql != null) {
								db.execSQL(sql);
							}
						}
					})).initialDatabaseHelper("drateto.financedb",
					new String[] { "TB_STOCK_PROFIT", "TB_CHARGE_INFO" },
					new String[] {
							"CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,calculate_type text not null,product_name text not null,product_id text not null,product_type text not null,stock_amount text not null,current_price text,cost_price text,profit text not null,profit_rate text not null,close_date text,close_price text,total_cost_price text,stocks_net_value text,price text,closed_total_cost text default 0,closed_netProfit text default 0);",
							"CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (charge TEXT DEFAULT 0.001425,charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,charge_loan_rate TEXT DEFAULT 0.0008);" }))) {
				DratetoLogger.log("MITAKEAPI",
						"[InvestCalculating] Database initialization failed");
			}
		}

		// 找手續費資訊
		Cursor theCharge = dbHelper.query("TB_CHARGE_INFO", null, null, null,
				null, null);
		// An empty fee table is seeded with default rates, but mChargeInfo is then built from
		// InvestProductChargeInfo's own defaults instead of those values.
		if (theCharge == null || theCharge.getCount() == 0) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("charge", "0.001425");
			contentValues.put("charge_discount", "10.0");
			contentValues.put("charge_trade_rate", "0.003");
			contentValues.put("charge_loan_rate", "0.0008");
			if (dbHelper.insert("TB_CHARGE_INFO", null, contentValues) == -1) {
				DialogUtility
						.showSimpleAlertDialog(
								activity,
								messageProperties
										.getProperty("INVESTCALCULATING_CHARGE_ALERT_MSG", ""))
						.show();
			}
			// A failed seed insert still leaves a usable mChargeInfo after the alert.
			mChargeInfo = new InvestProductChargeInfo();
			if (theCharge != null) {
				theCharge.close();
			}
		} else {
			mChargeInfo = TB_CHARGE_INFO.getChargeInfoObject(theCharge);
			// The cursor is closed once the charge info has been read.
			theCharge.close();
		}

		// Closes the helper after the fee rates are read; later queries go through the same
		// helper.
		dbHelper.closeDB();
	}

	/**
	 * 讀取資料庫並組出列表內容
	 */
	private void queryDatabase() {

		// Reloads both lists from TB_STOCK_PROFIT, sorts them, builds the display arrays for both
		// adapters and refreshes both bottom totals.
		Cursor unrealize = null;
		// Without a working database both lists are emptied and the display arrays are left as
		// they were.
		if (!bDBInitialization) {
			DratetoLogger.log("MITAKEAPI", "[InvestCalculating] Database initialize failed.");
		} else {
			unrealize = dbHelper.query("TB_STOCK_PROFIT", null, null, null,
					"calculate_type",
					"product_id");
		}

		// Needs both lists to exist, since size() is called on each before they are cleared.
		if (mRealizedDataObjects.size() > 0) {
			mRealizedDataObjects.clear();
		}
		if (mUnrealizedDataObjects.size() > 0) {
			mUnrealizedDataObjects.clear();
		}

		if (unrealize != null && unrealize.getCount() > 0) {

			if (messageProperties == null) {
				messageProperties = CommonUtility
						.getMessageProperties(activity);
			}

			// 為了之後的排序，要全拿
			mUnrealizedDataObjects = TB_STOCK_PROFIT
					.getUnrealizedProfitData(unrealize);

			// Sorting depends on InvestProductDataObject's own ordering.
			if (mUnrealizedDataObjects.size() > 1) {
				Collections.sort(this.mUnrealizedDataObjects);
			}

			// 資料填上
			InvestProductDataObject item = null;

			// Display arrays are sized to the fresh list, one string per data column key; keys
			// with no case below leave their entry null.
			productRowTabOne = new InvestCalculatingRowData[mUnrealizedDataObjects
					.size()];
			contentValuesTabOne = new String[mUnrealizedDataObjects.size()][tabContentOneTitles.length - 1];
			for (int x = 0; x < mUnrealizedDataObjects.size(); x++) {
				item = mUnrealizedDataObjects.get(x);
				productRowTabOne[x] = new InvestCalculatingRowData();

				// Starts at 1 because index 0 is NAME, drawn in the fixed cell, so key y fills
				// column y − 1.
				for (int y = 1; y < tabContentOneTitles.length; y++) {
					// Type 1 shows the long label in red and type 2 the short label in green; any
					// other type leaves the cell null.
					if ((tabContentOneTitles[y].equals("TYPE"))) {
						if (item.getType().equals(
								String.valueOf(1))) {
							productRowTabOne[x].typeColor = Color.RED;
							contentValuesTabOne[x][y - 1] = messageProperties
									.getProperty("INVESTCALCULATING_MULTIPLE");//"多";
						} else if (item.getType().equals(
								String.valueOf(2))) {
							productRowTabOne[x].typeColor = Color.GREEN;
							contentValuesTabOne[x][y - 1] = messageProperties
									.getProperty("INVESTCALCULATING_EMPTY");//"空";
						}
					} else if (tabContentOneTitles[y].equals("COUNT")) {
						productRowTabOne[x].countColor = Color.WHITE;
						contentValuesTabOne[x][y - 1] = item.getStockAmount();
					} else if (tabContentOneTitles[y].equals("DEAL_PRICE")) {
						productRowTabOne[x].dealColor = Color.WHITE;
						contentValuesTabOne[x][y - 1] = item.getCurrPrice();
					} else if (tabContentOneTitles[y].equals("DEAL_AVG")) {
						productRowTabOne[x].dealAvgColor = Color.WHITE;
						contentValuesTabOne[x][y - 1] = String.valueOf(MathUtility.round(item.getPrice(),2));
					} else if (tabContentOneTitles[y].equals("COST")) {
						productRowTabOne[x].costColor = Color.WHITE;
						contentValuesTabOne[x][y - 1] = MathUtility.round(item.getCostPrice(),2);
					} else if (tabContentOneTitles[y].equals("PROFIT")) {
						// Profit is rounded to a whole number and gets a plus sign only when
						// positive; zero and losses are both drawn green.
						long tProfit = MathUtility.roundHalfValue(Double
								.valueOf(item.getProfitAndLoss()));

						String profit = ((tProfit > 0) ? "+" : "") + tProfit;

						if (tProfit > 0) {
							productRowTabOne[x].profitColor = Color.RED;
						} else {
							productRowTabOne[x].profitColor = Color.GREEN;
						}

						contentValuesTabOne[x][y - 1] = profit;
					} else if (tabContentOneTitles[y].equals("PROFIT_RATE")) {
						double tProfitRate = MathUtility.round(Double
                                .valueOf(item.getProfitAndLossRate()), 2);

						String profitRate = ((tProfitRate > 0) ? "+" : "")
								+ String.valueOf(tProfitRate) + "%";

						if (tProfitRate > 0) {
							productRowTabOne[x].profitRateColor = Color.RED;
						} else {
							productRowTabOne[x].profitRateColor = Color.GREEN;
						}

						contentValuesTabOne[x][y - 1] = profitRate;
					}
				}
			}

			// Closed positions come from the same cursor through getRealizedProfitData.
			mRealizedDataObjects = TB_STOCK_PROFIT
					.getRealizedProfitData(unrealize);

			if (mRealizedDataObjects.size() > 1) {
				Collections.sort(this.mRealizedDataObjects);
			}

			productRowTabTwo = new InvestCalculatingRowData[mRealizedDataObjects
					.size()];
			// Closed-tab columns start at key index 2, so key y fills column y − 2.
			contentValuesTabTwo = new String[mRealizedDataObjects.size()][tabContentTwoTitles.length - 2];
			for (int x = 0; x < mRealizedDataObjects.size(); x++) {
				item = mRealizedDataObjects.get(x);
				productRowTabTwo[x] = new InvestCalculatingRowData();

				for (int y = 2; y < tabContentTwoTitles.length; y++) {
					if (tabContentTwoTitles[y].equals("ORI_TYPE")) {
						if (item.getType().equals("1")) {
							productRowTabTwo[x].typeColor = Color.RED;
							contentValuesTabTwo[x][y - 2] = messageProperties
									.getProperty("INVESTCALCULATING_MULTIPLE");//"多";
						} else if (item.getType().equals("2")) {
							productRowTabTwo[x].typeColor = Color.GREEN;
							contentValuesTabTwo[x][y - 2] = messageProperties
									.getProperty("INVESTCALCULATING_EMPTY");//"空";
						}
					} else if (tabContentTwoTitles[y].equals("COUNT")) {
						productRowTabTwo[x].countColor = Color.WHITE;
						contentValuesTabTwo[x][y - 2] = item.getStockAmount();
					} else if (tabContentTwoTitles[y].equals("BUY_PRICE")) {
						// Buy and sell prices are coloured by position type, red for long and
						// green for short.
						if (item.getType().equals("1")) {
							productRowTabTwo[x].buyColor = Color.RED;
						} else if (item.getType().equals("2")) {
							productRowTabTwo[x].buyColor = Color.GREEN;
						}
						contentValuesTabTwo[x][y - 2] = MathUtility.round(item
								.getCostPrice(),2);
					} else if (tabContentTwoTitles[y].equals("SELL_PRICE")) {
						if (item.getType().equals("1")) {
							productRowTabTwo[x].sellColor = Color.RED;
						} else if (item.getType().equals("2")) {
							productRowTabTwo[x].sellColor = Color.GREEN;
						}

						contentValuesTabTwo[x][y - 2] = MathUtility
								.round(item.getClosePrice(),2);
					} else if (tabContentTwoTitles[y].equals("PROFIT")) {
						// Closed profit uses Math.round, so −2.5 becomes −2 while 2.5 becomes 3.
						long tProfit = Math.round(Double.valueOf(item
								.getProfitAndLoss()));

						String profit = ((tProfit > 0) ? "+" : "") + tProfit;

						if (tProfit > 0) {
							productRowTabTwo[x].profitColor = Color.RED;
						} else {
							productRowTabTwo[x].profitColor = Color.GREEN;
						}

						contentValuesTabTwo[x][y - 2] = profit;
					} else if (tabContentTwoTitles[y].equals("PROFIT_RATE")) {
						double tProfitRate = MathUtility.round(Double
                                .valueOf(item.getProfitAndLossRate()), 2);

						String profitRate = ((tProfitRate > 0) ? "+" : "")
								+ String.valueOf(tProfitRate) + "%";

						if (tProfitRate > 0) {
							productRowTabTwo[x].profitRateColor = Color.RED;
						} else {
							productRowTabTwo[x].profitRateColor = Color.GREEN;
						}

						contentValuesTabTwo[x][y - 2] = profitRate;
					}
				}
			}
		} else {
			Log.e("MITAKEAPI", "[InvestCalculating] No result datas.");
		}

		// The cursor is closed only after both lists have been read from it.
		if (unrealize != null) {
			unrealize.close();
		}
		// Bottom totals of both tabs are refreshed from the freshly loaded lists every time the
		// database is read, so the other tab does not keep the total it was built with.
		setBottomData(1 - mTabIndex);
		// The tab in view is drawn last; both pages must be inflated, as each call looks up views
		// in its own page.
		setBottomData(mTabIndex);
	}

	/**
	 * 向後台查詢未實現商品的報價
	 */
	private void querySTK() {
	    
	    // Requests quotes for every open position; the progress dialog is dismissed by the
	    // handler, the timeout, an error or the empty-result branch.
	    host.showProgressDialog();
		// Builds a comma-terminated code list, so codes c1 and c2 give "c1,c2,".
		StringBuffer stockCodeRequest = new StringBuffer();
		for (InvestProductDataObject productData : mUnrealizedDataObjects) {
			stockCodeRequest.append(productData.getProductId()).append(",");
		}

		// A negative request id means the send failed at once and the callback never runs.
		int requestId = PublishTelegram
				.getInstance()
				.send("S",
						FunctionTelegram.getInstance().getSTK(stockCodeRequest.toString(), "01234abc"),
						new ICallback() {

							@Override
							public void callback(TelegramData data) {
								// Both gateway and peter codes must be 0; any other result shows
								// an alert that leaves the screen when confirmed.
								if (data.gatewayCode == 0
										&& data.peterCode == 0) {

									try {
										STKItemArray item = ParserTelegram
												.parseSTK(
														ParserTelegram.ParserType.QUERY,
														CommonUtility
																.copyByteArray(data.content));
										
										 // Keeps the quotes for calculateData, recalculates each
										 // matching open position and then lets the handler reload
										 // and redraw.
										 stkList = item.list;
										 if (stkList != null && stkList.size() > 0) {
										        
										for (int i = 0; i < mUnrealizedDataObjects.size(); i++) {
											for (int j = 0; j < stkList.size(); j++) {
												if (mUnrealizedDataObjects
														.get(i)
														.getProductId()
														.equals(stkList.get(j).code)) {
													calculateUnRealizedProfit(
															stkList.get(j),
															mChargeInfo,
															mUnrealizedDataObjects
                                                                    .get(i), i);
												}
											}
										}
										
										handler.sendEmptyMessage(UPDATE_SCREEN);
                                    	
										 }else{
										    	host.dismissProgressDialog();
										    }

									} catch (Exception e) {
										e.printStackTrace();
										
										// A parse failure shows an alert that only closes itself
										// and keeps the screen open.
										Message msg = Message.obtain();
										msg.what = SHOW_SIMPLE_ALERT;
										msg.obj = messageProperties.getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG1", "");
										handler.sendMessage(msg);
									}

								} else {
									Message msg = Message.obtain();
									msg.what = SHOW_SIMPLE_ALERT;
									msg.arg1 = EXIT_FRAGMENT;
									msg.obj = messageProperties.getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG2", "");
									handler.sendMessage(msg);
								}
							}

							@Override
							public void callbackTimeout() {
								// On timeout a toast is shown and the progress dialog is
								// dismissed; the lists keep their last values.
								ToastUtility.showMessage(
										activity,
										messageProperties
												.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								host.dismissProgressDialog();
							}

						});
		
		
		if (requestId < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(requestId));
			host.dismissProgressDialog();
		}
	}

	/**
	 * Serves the two prebuilt page views in order; the page count comes from the title list, so it
	 * must match the view list.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> view;
		private ArrayList<String> title;

		public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
			this.view = view;
			this.title = title;
		}

		@Override
		public int getCount() {
			// With no views the pager shows no pages even if titles exist.
			if (view == null) {
				return 0;
			}

			return title.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(view.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt page to the container; destroyItem removes the same view, so pages
			// are reused, not recreated.
			container.addView(view.get(position), 0);

			return view.get(position);
		}
	}
}
