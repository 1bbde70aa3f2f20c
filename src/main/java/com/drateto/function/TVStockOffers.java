/*
 * Shows a paged, three-column grid of market function names for a TV layout, with page-up and
 * page-down text buttons and a page counter in a side column. onAttach reads the name and code
 * arrays and the current page from the arguments and config properties. onCreateView then derives
 * the page count from them before the adapter reads any cell. The fragment never changes nowPage
 * itself: a page click sends an EventChange bundle with the new page to the parent fragment's
 * onActivityResult, and a grid click sends the chosen code the same way. Remote-key focus is split
 * between the grid (listener 1) and the page buttons (listener 2) on STVFrameMenu, and a one-shot
 * global-layout pass sizes the buttons through the handler.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

public class TVStockOffers extends BaseFragment {
	private final String TAG = TVStockOffers.class.getSimpleName();
	private final boolean DEBUG = false;

	private String tabID = "TW";
	private String functionID;
	private String functionName;
	/**
	 * With three grid columns, 30 items fill 10 rows per page.
	 */
	private final int PAGE_ITEM_MAX_COUNT = 30;
	/**
	 * Set in onCreateView to 6% of screen height and used as the text width of the page counter.
	 */
	private int mColumeCountWidth;
	private int mColumnHeight;
	/**
	 * 1-based page shown now; it is replaced by the stockOfferNowPage argument when that key is
	 * present.
	 */
	private int nowPage = 1;
	private int allPageCount = 1;
	/**
	 * Number of items on the last page, from 1 to PAGE_ITEM_MAX_COUNT once onCreateView has run.
	 */
	private int divideCount = 0;
	private TextView pageUp, pageDn, pageCount;
	private final int TEXT_SIZE = 12;
	private View layout_2;
	private GridView gridView;
	private String[] functionIDs, functionNames;
	private StockOfferAdapter listAdapter;
	private int rightWidth, rightHeight;
	private LinearLayout changePageLayout;

	private final int HANDLER_LISTVIEW_FOCUS = 2;
	private final int HANDLER_RESET_LAYOUT = 3;

	/**
	 * Runs layout and focus work as queued messages, so it happens after the current pass has
	 * finished.
	 */
	private Handler handler = new Handler(new android.os.Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LISTVIEW_FOCUS:
				gridView.setFocusable(true);
				gridView.requestFocus();

				return true;
			case HANDLER_RESET_LAYOUT:
				// Size the page buttons from the measured width of the side column
				ViewGroup.LayoutParams layoutParams = pageUp.getLayoutParams();
				// Example: a side column 90 px wide gives buttons 60 px wide and 180 px tall, with
				// 45 px text.
				layoutParams.width = rightWidth * 2 / 3;
				layoutParams.height = rightWidth * 2;
				pageUp.setLayoutParams(layoutParams);
				// Puts one character on each line so the label reads top to bottom in the narrow
				// button.
				pageUp.setText("上\n一\n頁");
				pageUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightWidth / 2);

				layoutParams = pageDn.getLayoutParams();
				layoutParams.width = rightWidth * 2 / 3;
				layoutParams.height = rightWidth * 2;
				pageDn.setLayoutParams(layoutParams);
				pageDn.setText("下\n一\n頁");
				pageDn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightWidth / 2);
				return true;
			default:
				return false;
			}
		}
	});

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().hide();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Loaded before the arrays below because their keys are looked up in configProperties.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		tabID = arguments.getString("tabID");
		functionID = arguments.getString("MarketType");
		functionName = arguments.getString("FunctionName");
		// Without this key nowPage keeps its default of 1, so a first open starts on page 1.
		if (arguments.containsKey("stockOfferNowPage")) {
			nowPage = arguments.getInt("stockOfferNowPage", 1);
		}
		// Codes and names come either as comma-separated properties or as stored arrays
		if (configProperties.getProperty(functionID + "_Code") != null || configProperties.getProperty(functionID + "_Name") != null) {
			// When only _Name is present, this yields a one-element array, so the code array can
			// be shorter than the names.
			functionIDs = configProperties.getProperty(functionID + "_Code", "").split(",");
			functionNames = configProperties.getProperty(functionID + "_Name", "").split(",");
		}
		else if ((String[]) configProperties.get(functionID + "_Code") != null || (String[]) configProperties.get(functionID + "_Name") != null) {
			functionIDs = (String[]) configProperties.get(functionID + "_Code");
			functionNames = (String[]) configProperties.get(functionID + "_Name");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Both sizes scale with screen height, e.g. a height of 1080 gives a counter width of 64
		// and a row height of 90.
		mColumeCountWidth = (int) (UICalculator.getHeight(hostActivity) * 6f / 100);
		mColumnHeight = (int) (UICalculator.getHeight(hostActivity) / 12f);
		getActionBar().hide();
		layout_2 = inflater.inflate(R.layout.tv_stock_offer_mainlayout, container, false);
		layout_2.setBackgroundColor(Color.BLACK);
		changePageLayout = (LinearLayout) layout_2.findViewById(R.id.change_page_layout);
		pageUp = (TextView) layout_2.findViewById(R.id.stockpage_up_btn);
		pageDn = (TextView) layout_2.findViewById(R.id.stockpage_down_btn);
		pageCount = (TextView) layout_2.findViewById(R.id.stockpage_count_txt);
		// Example: 65 names give 2 full pages plus a remainder of 5, so 3 pages with 5 on the
		// last. 60 names give 2 pages with divideCount raised to 30, and 0 names give 0 pages.
		allPageCount = functionNames.length / PAGE_ITEM_MAX_COUNT;
		divideCount = functionNames.length % PAGE_ITEM_MAX_COUNT;
		if (divideCount != 0) {
			allPageCount += 1;
		}
		else if (divideCount == 0) {
			divideCount = PAGE_ITEM_MAX_COUNT;
		}
		// Stacks the counter vertically, e.g. "2", "/", "3" on three lines.
		UICalculator.setAutoText(pageCount, nowPage + "\n/\n" + allPageCount, mColumeCountWidth, UICalculator.getRatioWidth(hostActivity, 10));
		pageUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// These flags tell the next instance, built after the parent handles the page
				// event, to put focus on a page button (see the check after the item listener).
				AppInfo.TVCenterItemClick = false;
				AppInfo.TVPageUpDwon = true;
				// On the first page the click sends nothing.
				if (nowPage != 1) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("EventType", "TVStockOffers");
					bundle.putBoolean("isFromStockOffer", true);
					bundle.putInt("stockOfferNowPage", nowPage - 1);
					// The tab is always sent as "TW", whatever tabID holds.
					bundle.putString("tabID", "TW");
					bundle.putString("MarketType", functionID);
					bundle.putString("FunctionName", functionName);
					bundle.putBoolean("isPageClick", true);
					intent.putExtra("EventChange", bundle);
					getParentFragment().onActivityResult(0, 1, intent);
				}
			}
		});
		pageDn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				AppInfo.TVCenterItemClick = false;
				AppInfo.TVPageUpDwon = true;
				if (nowPage != allPageCount) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("EventType", "TVStockOffers");
					bundle.putBoolean("isFromStockOffer", true);
					bundle.putInt("stockOfferNowPage", nowPage + 1);
					bundle.putString("tabID", "TW");
					bundle.putString("MarketType", functionID);
					bundle.putString("FunctionName", functionName);
					bundle.putBoolean("isPageClick", true);
					intent.putExtra("EventChange", bundle);
					getParentFragment().onActivityResult(0, 1, intent);
				}
			}
		});
		gridView = (GridView) layout_2.findViewById(R.id.stock_offers_contents);
		// Kept unfocusable so initial focus does not land in the grid; the key listeners turn it
		// on.
		gridView.setFocusable(false);
		listAdapter = new StockOfferAdapter();
		// The selector is a transparent drawable drawn over the cells.
		gridView.setSelector(R.drawable.tv_for_transparent_drawable);
		gridView.setDrawSelectorOnTop(true);
		gridView.setAdapter(listAdapter);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setNumColumns(3);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				AppInfo.TVCenterItemClick = true;
				AppInfo.TVPageUpDwon = false;

				// Turns the on-page position into an index across all pages, e.g. page 2, position
				// 4 gives 34.
				int functionNum = position + (nowPage - 1) * PAGE_ITEM_MAX_COUNT;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("EventType", "TVFinanceList");
				bundle.putBoolean("isFinanceList", true);
				bundle.putBoolean("isFromStockOffer", true);
				// Only the code goes to the parent, so functionIDs must have an entry at every
				// shown index.
				bundle.putString("FinanceMarketType", functionIDs[functionNum]);
				intent.putExtra("EventChange", bundle);
				getParentFragment().onActivityResult(0, 1, intent);
			}
		});

		// After a page change, focus comes back to a page button: on page 1 only page-down can
		// move, so it gets focus, otherwise page-up.
		if (AppInfo.TVPageUpDwon) {
			if (nowPage == 1) {
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pageDn.setFocusable(true);
						pageDn.requestFocus();
					}
				});
			}
			else {
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pageUp.setFocusable(true);
						pageUp.requestFocus();
					}
				});
			}
		}
		// The side column has no size until it is laid out, so its width is read in the first
		// global layout.
		changePageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removing the listener at once makes it run one time. Before API 16 only the
				// older, deprecated remove method exists.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					changePageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				else {
					changePageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				rightWidth = changePageLayout.getWidth();
				rightHeight = changePageLayout.getHeight();
				// Queued rather than applied here, so the button resize runs after this layout
				// callback returns.
				handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);
			}
		});
		return layout_2;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listener 1 serves the grid: left, right and gaining focus move focus into it, and cancel
		// makes it unfocusable again.
		STVFrameMenu.setOnKeyListener(1, new TVFocusInterface() {

			@Override
			public void onKeyUp() {
			}

			@Override
			public void onKeyRight() {
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gridView.setFocusable(true);
						gridView.requestFocus();
					}
				});
			}

			@Override
			public void onKeyLeft() {
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gridView.setFocusable(true);
						gridView.requestFocus();
					}
				});
			}

			@Override
			public void onKeyDown() {
			}

			@Override
			public void onFocus() {
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gridView.setFocusable(true);
						gridView.requestFocus();
					}
				});
			}

			@Override
			public void onCancelFocus() {
				gridView.setFocusable(false);

			}

			@Override
			public void onBackKey() {
			}
		});
		// Listener 2 serves the page-button column, and it only focuses a button that can move to
		// another page.
		STVFrameMenu.setOnKeyListener(2, new TVFocusInterface() {

			@Override
			public void onKeyUp() {
				// Up reaches page-up only when a previous page exists.
				if (nowPage != 1) {
					hostActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageUp.setFocusable(true);
							pageUp.requestFocus();
						}
					});
				}
			}

			@Override
			public void onKeyRight() {
				// Entering from the right follows the same rule as onFocus below.
				if (nowPage == 1) {
					hostActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageDn.setFocusable(true);
							pageDn.requestFocus();
						}
					});
				}
				else {
					hostActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageUp.setFocusable(true);
							pageUp.requestFocus();
						}
					});
				}
			}

			@Override
			public void onKeyLeft() {
			}

			@Override
			public void onKeyDown() {
				// Down reaches page-down only when a later page exists.
				if (nowPage != allPageCount) {
					hostActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageDn.setFocusable(true);
							pageDn.requestFocus();
						}
					});
				}
			}

			@Override
			public void onFocus() {
				// Same choice as on view creation: page-down on page 1, page-up on any other page.
				if (nowPage == 1) {
					hostActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageDn.setFocusable(true);
							pageDn.requestFocus();
						}
					});
				}
				else {
					hostActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageUp.setFocusable(true);
							pageUp.requestFocus();
						}
					});
				}
			}

			@Override
			public void onCancelFocus() {
				// Both buttons lose focusability, so focus cannot stay in this column after it is
				// left.
				pageUp.setFocusable(false);
				pageDn.setFocusable(false);
			}

			@Override
			public void onBackKey() {
			}
		});
	}

	/**
	 * Reads nowPage and the fragment's arrays directly, so every cell position is offset by the
	 * current page.
	 */
	public class StockOfferAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Every page but the last shows PAGE_ITEM_MAX_COUNT cells, and the last shows
			// divideCount. An empty name list shows no cells. When nowPage is outside
			// 1..allPageCount on a non-empty list, the full count is returned.
			// Indexing past the arrays then throws.
			if (allPageCount == 0) {
				return 0;
			}
			if (nowPage != allPageCount) {
				return PAGE_ITEM_MAX_COUNT;
			}
			else {
				return divideCount;
			}
		}

		@Override
		public Object getItem(final int position) {
			// Same page offset as in getView, e.g. page 3, position 0 gives 60.
			int functionNum = position + (nowPage - 1) * PAGE_ITEM_MAX_COUNT;
			if (functionNames == null) {
				return new String();
			}
			else {
				return functionNames[functionNum];
			}
		}

		@Override
		public long getItemId(final int position) {
			// The id is the position on the page, not the index across all pages.
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {

			int functionNum = position + (nowPage - 1) * PAGE_ITEM_MAX_COUNT;
			View cView = convertView;
			// A recycled view keeps its earlier layout params, so only a newly inflated cell is
			// given the row height.
			if (cView == null) {
				cView = hostActivity.getLayoutInflater().inflate(R.layout.tv_gridview_layout, parent, false);
				cView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mColumnHeight));
			}

			TextView item = (TextView) cView.findViewById(R.id.item);
			// Text is fitted to a third of the screen width minus a ratio-based margin.
			UICalculator.setAutoText(item, functionNames[functionNum], (int) UICalculator.getWidth(hostActivity) / 3 - (int) UICalculator.getRatioWidth(hostActivity, 10), UICalculator.getRatioWidth(hostActivity,
					12));
			// The tag joins code and name with an underscore, e.g. code "X" and name "Y" give
			// "X_Y".
			item.setTag(functionIDs[functionNum] + "_" + functionNames[functionNum]);
			return cView;
		}
	}
}
