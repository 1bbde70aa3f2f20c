/*
 * A fragment that shows a news list for a TV layout in pages of ten rows, with page-up and
 * page-down buttons and current and total page counters. Code that owns the data hands it the full
 * list through the adapter's setNewsList and sets the title, the total page count and the last
 * page's row count. currentPage selects which ten-item slice of that list the adapter binds. A
 * page click changes currentPage, updates the counter and button states, then posts message 8,
 * which refreshes the adapter and moves focus. Remote-control focus is split into two key zones
 * registered in onViewCreated: zone 1 for the list and zone 2 for the page buttons.
 */
package com.drateto.function;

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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.List;

import org.apache.http.NameValuePair;

public class TVNewsList extends BaseFragment {
	private final String TAG = "";
	private final boolean DEBUG = false;
	private final int TEXT_SIZE_DATE = 16;
	private final int TEXT_SIZE_CONTENT = 18;
	private View rootView;
	private TextView textNewsList;
	private String titleName = "";
	private ListView listview;
	private TextView pageUp, allPageCount, nowPageCount;
	private TextView pageDown;
	/**
	 * One-based page number, kept between 1 and totalPage by the page listeners; it also sets the
	 * list offset (currentPage - 1) * 10.
	 */
	protected int currentPage = 1;
	private int totalPage = 1;
	protected NewsListAdapter newsListAdapter;
	/**
	 * Row count of the last page, returned by getCount when currentPage equals totalPage.
	 */
	private int divideCount;
	/**
	 * Height of every list row in pixels, one thirteenth of the screen height.
	 */
	private int mColumnHeight;
	protected RelativeLayout progressBar;
	/**
	 * When false, the adapter never reports itself empty, so the list's empty-state text stays
	 * hidden even with no data.
	 */
	protected boolean showEmptyState = false;
	public static final String TYPE_STK = "STK";
	public static final String TYPE_MB = "MB";
	public static final String TYPE_NEWS = "NEWS";
	private LinearLayout changePageLayout;
	/**
	 * Size of the page-button column, read once after its first layout pass; message 9 uses the
	 * width to size the buttons.
	 */
	private int rightWidth, rightHeight;
	/**
	 * Screen width in pixels; getView uses it to work out how much title text fits in a row.
	 */
	private int FullWidth;

	public TVNewsList() {

	}

	/**
	 * The field changes at once, but the label update is posted to the UI thread and reads
	 * allPageCount, so this must run after onCreateView.
	 */
	protected void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				allPageCount.setText("" + totalPage);
			}
		});
	}

	/**
	 * Only stores the value; visible rows change when the adapter next recomputes getCount, for
	 * example after message 8.
	 */
	protected void setDivideCount(int divideCount) {
		this.divideCount = divideCount;
	}

	/**
	 * The stored title is also applied by setAutoText in onCreateView; the posted update reads
	 * textNewsList, so it needs the view to exist.
	 */
	protected void setTitleName(String titleName) {
		this.titleName = titleName;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				textNewsList.setText(titleName);
			}
		});
	}

	/**
	 * Page 1 is checked first, so with a single page pageUp is disabled and pageDown stays
	 * enabled; clicking it does nothing because pageDownListener requires currentPage < totalPage.
	 */
	protected void updatePageButtons() {
		if (currentPage == 1) {

			pageUp.setEnabled(false);
			pageDown.setEnabled(true);
		} else if (currentPage == totalPage) {

			pageUp.setEnabled(true);
			pageDown.setEnabled(false);
		} else {

			pageUp.setEnabled(true);
			pageDown.setEnabled(true);
		}
	}

	protected ListView getListView() {
		return listview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// As a child fragment in multiple-window mode with the "Medium" argument set, it hands its
		// FunctionCode to the parent through onActivityResult with request code 1 and result code
		// 0.
		if (isChildFragment && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
				&& args.getBoolean("Medium")) {
			Intent intent = new Intent();
			intent.putExtra("FunctionCode", args.getString("FunctionCode"));
			getParentFragment().onActivityResult(1, 0,
					intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
		// Example: a 1080-pixel-tall screen gives rows of 1080 / 13 = 83 pixels.
		mColumnHeight = (int) (UICalculator.getHeight(activity) / (float) 13);
		FullWidth = (int) UICalculator.getWidth(activity);
		rootView = inflater.inflate(R.layout.tv_finance_newslist_layout,
				container, false);
		progressBar = (RelativeLayout) rootView.findViewWithTag("ProgressBar");
		rootView.setId(this.getId());
		changePageLayout = (LinearLayout) rootView
				.findViewById(R.id.change_page_layout);
		textNewsList = (TextView) rootView.findViewById(R.id.tv_whatsnews);
		UICalculator.setAutoText(textNewsList, titleName,
				(int) UICalculator.getWidth(activity),
				UICalculator.getRatioWidth(activity, 12));
		listview = (ListView) rootView.findViewById(R.id.tv_news_listview);

		// A text size unit of 0 is TypedValue.COMPLEX_UNIT_PX, so the size is in raw pixels,
		// scaled to the screen width.
		View emptyView = rootView.findViewById(android.R.id.empty);
		((TextView) emptyView).setTextSize(0,
				UICalculator.getRatioWidth(activity, 18));
		((TextView) emptyView).setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));

		// The list shows this view only while the adapter's isEmpty returns true, which depends on
		// showEmptyState.
		listview.setEmptyView(emptyView);
		newsListAdapter = new NewsListAdapter();
		listview.setAdapter(newsListAdapter);

		pageUp = (TextView) rootView.findViewById(R.id.newspage_up_btn);
		pageUp.setOnClickListener(pageUpListener);
		pageDown = (TextView) rootView.findViewById(R.id.newspage_down_btn);
		pageDown.setOnClickListener(pageDownListener);

		nowPageCount = (TextView) rootView.findViewById(R.id.page_countA_txt);
		nowPageCount.setText("" + currentPage);

		allPageCount = (TextView) rootView.findViewById(R.id.page_countC_txt);
		allPageCount.setText("" + totalPage);
		// Sets only the starting state; later changes go through updatePageButtons.
		if (currentPage == 1) {
			pageUp.setEnabled(false);
		} else if (currentPage == totalPage) {
			pageDown.setEnabled(false);
		}
		// The button column has no size until it is laid out, so its width is read in a global
		// layout callback rather than here.
		ViewTreeObserver layotViewTree = changePageLayout.getViewTreeObserver();
		layotViewTree
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener removes itself on the first callback, so the sizing runs
						// once; the older method name is used below API 16, where
						// removeOnGlobalLayoutListener does not exist.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							changePageLayout
									.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							changePageLayout
									.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
						rightWidth = changePageLayout.getWidth();
						rightHeight = changePageLayout.getHeight();
						// The sizing is handed to message 9 on the handler instead of being done
						// inside the layout callback.
						handler.sendEmptyMessage(9);
					}
				});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the scroll listener, click listener and adapter so the list no longer refers to
		// them once the view is gone.
		listview.setOnScrollListener(null);
		listview.setOnItemClickListener(null);
		listview.setAdapter(null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Zone 1 is the list: left, right or gaining focus makes the list focusable and focuses
		// it, and losing focus makes it unfocusable again.
		STVFrameMenu.setOnKeyListener(1,
				new TVFocusInterface() {

					@Override
					public void onKeyUp() {

					}

					@Override
					public void onKeyRight() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listview.setFocusable(true);
								listview.requestFocus();
							}
						});

					}

					@Override
					public void onKeyLeft() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listview.setFocusable(true);
								listview.requestFocus();
							}
						});

					}

					@Override
					public void onKeyDown() {

					}

					@Override
					public void onFocus() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listview.setFocusable(true);
								listview.requestFocus();
							}
						});

					}

					@Override
					public void onCancelFocus() {
						listview.setFocusable(false);

					}

					@Override
					public void onBackKey() {

					}
				});
		// Zone 2 is the page buttons, and focus goes only to a button that can act on the current
		// page.
		STVFrameMenu.setOnKeyListener(2,
				new TVFocusInterface() {

					@Override
					public void onKeyUp() {
						// On page 1 pageUp does nothing useful, so focus stays where it is.
						if (currentPage != 1) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									pageUp.setFocusable(true);
									pageUp.requestFocus();
								}
							});
						}

					}

					@Override
					public void onKeyRight() {
						// On page 1 focus goes to pageDown; on any other page it goes to pageUp.
						if (currentPage == 1) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									pageDown.setFocusable(true);
									pageDown.requestFocus();
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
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

						// On the last page pageDown does nothing useful, so focus stays where it
						// is.
						if (currentPage != totalPage) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									pageDown.setFocusable(true);
									pageDown.requestFocus();
								}
							});
						}

					}

					@Override
					public void onFocus() {

						if (currentPage == 1) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									pageDown.setFocusable(true);
									pageDown.requestFocus();
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									pageUp.setFocusable(true);
									pageUp.requestFocus();
								}
							});
						}

					}

					@Override
					public void onCancelFocus() {
						// Both buttons become unfocusable when the zone loses focus; the zone
						// handlers make them focusable again before they request focus.
						pageUp.setFocusable(false);
						pageDown.setFocusable(false);

					}

					@Override
					public void onBackKey() {

					}
				});

	}

	protected NewsListAdapter getNewsListAdapter() {
		return newsListAdapter;
	}

	protected void invalidateListView() {
		listview.invalidate();
	}

	protected View.OnClickListener pageUpListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The two AppInfo flags are set before the range check, so they change even when the
			// click is ignored on page 1.
			AppInfo.TVCenterItemClick = false;
			AppInfo.TVPageUpDwon = true;
			if (currentPage > 1) {
				currentPage = currentPage - 1;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						nowPageCount.setText("" + currentPage);
					}
				});
				// Button states are updated before message 8 refreshes the rows and moves focus.
				updatePageButtons();
				handler.sendEmptyMessage(8);
			}
		}
	};

	protected View.OnClickListener pageDownListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppInfo.TVCenterItemClick = false;
			AppInfo.TVPageUpDwon = true;
			// Example: with totalPage 3, clicks from page 1 go to 2 and then 3; a third click only
			// sets the flags.
			if (currentPage < totalPage) {
				currentPage = currentPage + 1;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						nowPageCount.setText("" + currentPage);
					}
				});
				updatePageButtons();
				handler.sendEmptyMessage(8);
			}

		}
	};

	/**
	 * Central message dispatcher: 8 refreshes the page, 6 clears the background of the View in
	 * msg.obj, 7 forwards the Bundle in msg.obj to AppInfo.observer as a window-change
	 * notification, 9 sizes the page buttons. Unknown codes return false.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						newsListAdapter.notifyDataSetChanged();
						// After a refresh, focus goes to the only button still useful at either
						// end; on middle pages focus is left where it is.
						if (currentPage == 1) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									pageDown.setFocusable(true);
									pageDown.requestFocus();
								}
							});
						} else if (currentPage == totalPage) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									pageUp.setFocusable(true);
									pageUp.requestFocus();
								}
							});
						}
					}
				});
				break;
			case 6:
				((View) msg.obj).setBackgroundColor(Color.TRANSPARENT);
				break;
			case 7:
				AppInfo.observer.notifyObserver(
						EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE,
						(Bundle) msg.obj, null);
				break;
			// Button sizes come only from the column width. Example: rightWidth 90 gives buttons
			// 60 wide and 180 tall, with 45-pixel text showing one character per line.
			case 9:
				ViewGroup.LayoutParams params = pageUp.getLayoutParams();
				params.width = rightWidth * 2 / 3;
				params.height = rightWidth * 2;
				pageUp.setLayoutParams(params);
				pageUp.setText("上\n一\n頁");
				pageUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightWidth / 2);

				ViewGroup.LayoutParams params2 = pageDown.getLayoutParams();
				params2.width = rightWidth * 2 / 3;
				params2.height = rightWidth * 2;
				pageDown.setLayoutParams(params2);
				pageDown.setText("下\n一\n頁");
				pageDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightWidth / 2);
				break;
			default:
				return false;
			}
			return true;
		}
	});

	/**
	 * Binds one page of newsList: row position p maps to list index p + (currentPage - 1) * 10,
	 * and each NameValuePair fills a row's date (name) and title (value).
	 */
	protected class NewsListAdapter extends BaseAdapter {

		List<NameValuePair> newsList;

		/**
		 * True only when showEmptyState is set and the list is null or empty; otherwise the list's
		 * empty view stays hidden.
		 */
		@Override
		public boolean isEmpty() {
			if (showEmptyState) {
				if (newsList == null || newsList.size() == 0) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int getCount() {
			// Every page but the last shows 10 rows; the last shows divideCount rows.
			if (currentPage != totalPage) {
				return 10;
			} else {
				if (totalPage == 10) {
					if (divideCount == 10) {
						return divideCount;
					} else {
						return divideCount;
					}
				} else {
					return divideCount;
				}

			}
		}

		@Override
		public Object getItem(int position) {
			// Uses the same page offset as getView, so position 0 on page 2 returns list item 10.
			return newsList.get(position + (currentPage - 1) * 10);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public List<NameValuePair> getNewsList() {
			return newsList;
		}

		public void setNewsList(List<NameValuePair> newsList) {
			this.newsList = newsList;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Example: position 4 on page 3 gives index 24, and the row number shows 25, counting
			// across the whole list.
			int index = position + (currentPage - 1) * 10;
			final ViewHolderNewsList holder;
			// New rows are inflated at the fixed row height and keep their views in a holder, so
			// recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolderNewsList();
				convertView = activity.getLayoutInflater().inflate(
						R.layout.tv_list_news_adapter_view, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, mColumnHeight));
				LinearLayout listItem = ((LinearLayout) convertView);
				RelativeLayout newsNumber = (RelativeLayout) convertView
						.findViewById(R.id.news_number);
				holder.numberText = (TextView) convertView
						.findViewById(R.id.tv_item_count);
				holder.dateText = (TextView) convertView
						.findViewWithTag("TVTextDate");
				holder.contentText = (TextView) convertView
						.findViewWithTag("TVTextContent");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderNewsList) convertView.getTag();
			}
			holder.position = position;
			// Sizes are set on every bind, for new and recycled rows alike, so each bound row gets
			// the same screen-scaled sizes.
			ViewGroup.LayoutParams params = holder.numberText.getLayoutParams();
			params.width = (int) (UICalculator.getRatioWidth(activity, 14));
			params.height = (int) (UICalculator.getRatioWidth(activity, 14));
			holder.numberText.setLayoutParams(params);

			holder.dateText.setTextSize(0,
					(int) UICalculator.getRatioWidth(activity, 8));
			holder.contentText.setTextSize(0,
					(int) UICalculator.getRatioWidth(activity, 10));
			holder.numberText
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 10));
			// Titles are cut by the code below instead of the TextView's own ellipsis.
			holder.contentText.setSingleLine(true);
			holder.contentText.setEllipsize(null);

			// With no list set, getCount still returns 10 or divideCount, so the rows show with
			// blank text.
			if (newsList != null) {
				holder.numberText.setText("" + (index + 1));
				holder.dateText.setText(newsList.get(index).getName());
				// shorten long titles so they fit into the row width
				if (newsList.get(index).getValue().length() > 26
						&& newsList.get(index).getValue().length()
								* holder.contentText.getTextSize() > FullWidth * 525 / 1000)
				{
					// Example: a 1920 screen gives a 1008-pixel budget; with 30-pixel text, 1008 -
					// 26 * 30 = 228 exceeds 1920 / 28 = 68, so a 40-character title takes the
					// first branch, and 1008 - 31 * 30 = 78 > 0 shows 31 characters plus "...".
					if (FullWidth * 525 / 1000
							- newsList.get(index).getValue()
									.substring(0, 26).length()
							* holder.contentText.getTextSize() > FullWidth / 28) {
						// Each branch keeps the longest prefix (31, 30 or 29) whose width still
						// fits the budget, else falls back to 28. When length is exactly 27,
						// the 26-character prefix is used.
						if (newsList.get(index).getValue().length() > 31) {

							if (FullWidth * 525 / 1000
									- newsList.get(index).getValue()
											.substring(0, 31).length()
									* holder.contentText.getTextSize() > 0) {
								holder.contentText.setText(newsList.get(index)
										.getValue().substring(0, 31)
										+ "...");
							} else {
								holder.contentText.setText(newsList.get(index)
										.getValue().substring(0, 28)
										+ "...");
							}
						} else if (newsList.get(index).getValue().length() > 30) {
							if (FullWidth * 525 / 1000
									- newsList.get(index).getValue()
											.substring(0, 30).length()
									* holder.contentText.getTextSize() > 0) {
								holder.contentText.setText(newsList.get(index)
										.getValue().substring(0, 30)
										+ "...");
							} else {

								holder.contentText.setText(newsList.get(index)
										.getValue().substring(0, 28)
										+ "...");
							}
						} else if (newsList.get(index).getValue().length() > 29) {
							if (FullWidth * 525 / 1000
									- newsList.get(index).getValue()
											.substring(0, 29).length()
									* holder.contentText.getTextSize() > 0) {
								holder.contentText.setText(newsList.get(index)
										.getValue().substring(0, 29)
										+ "...");
							} else {

								holder.contentText.setText(newsList.get(index)
										.getValue().substring(0, 28)
										+ "...");
							}
						} else if (newsList.get(index).getValue().length() > 28) {
							if (FullWidth * 525 / 1000
									- newsList.get(index).getValue()
											.substring(0, 28).length()
									* holder.contentText.getTextSize() > 0) {
								holder.contentText.setText(newsList.get(index)
										.getValue().substring(0, 28)
										+ "...");
							} else {
								holder.contentText.setText(newsList.get(index)
										.getValue().substring(0, 26)
										+ "...");
							}

						} else if (newsList.get(index).getValue().length() > 27) {
							holder.contentText.setText(newsList.get(index)
									.getValue().substring(0, 27)
									+ "...");
						} else {
							holder.contentText.setText(newsList.get(index)
									.getValue().substring(0, 26)
									+ "...");
						}
					} else {
						holder.contentText.setText(newsList.get(index)
								.getValue().substring(0, 26)
								+ "...");
					}
				} else {
					// A title of 26 characters or fewer, or one whose estimated width fits the
					// budget, is shown in full.
					holder.contentText.setText(newsList.get(index).getValue());
				}
			} else {
				holder.numberText.setText("");
				holder.dateText.setText("");
				holder.contentText.setText("");
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's views; position is the row's place on the current page, not its index in
	 * newsList.
	 */
	public class ViewHolderNewsList {
		TextView numberText;
		TextView dateText;
		TextView contentText;
		int position;
	}
}
