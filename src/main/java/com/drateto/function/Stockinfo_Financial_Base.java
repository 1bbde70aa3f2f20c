/*
 * Shows a financial table for one stock: a fixed first column of row names plus horizontally
 * scrolling data columns under a header row. Construction inflates the layout, sizes columns to a
 * quarter of the screen and wires the shared ScrollerCompat into the header and every row.
 * onResume sends a request telegram; telegramCallback checks the reply and posts the parsed items
 * to handler. The handler builds the header cells, fills a new financeAdapter and expands every
 * group. Horizontal drags and flings from the list listener move the header and each visible row
 * together.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.PeterParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V2;
import com.drateto.widget.FinanceTextView_V3;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Extends View but is used through getView, which returns the inflated rootView. The protected
 * hooks here return empty values, so header text, row names and the request command come only from
 * an override.
 */
public class Stockinfo_Financial_Base extends View {
	/**
	 * Message code posted by telegramCallback and matched in handler.
	 */
	private final int HANDLER_UPDATE_LAYOUT = 0x01;
	protected Activity activity;

	protected Properties configProperties; // ConfigProperties
	protected Properties messageProperties; // MessageProperties

	private FinanceListExpanableListView expandableListView; // 列表
	protected FinanceDataLayout titleDataLayout; // Title

	/**
	 * Header titles; addTitleColumns makes one cell per entry and treats all but three as
	 * scrollable.
	 */
	protected String[] titles; // 第一Title
	protected TextView titleNameView;
	/**
	 * Quarter of the screen width, set in onCreate: one name column plus three visible data
	 * columns; for example 1080 px gives 270.
	 */
	protected int columnWidth;
	/**
	 * Shared by the header and every row's right_data, so one fling moves them all.
	 */
	protected ScrollerCompat scroller;
	/**
	 * Number of columns past the three visible ones; the scroll range is 0 to scrollColumns *
	 * columnWidth.
	 */
	protected int scrollColumns = 0;
	/**
	 * Last horizontal offset in pixels, used by getGroupView to place rows that are bound later.
	 */
	protected int scrollOffset = 0;
	protected financeAdapter adapter;
	/**
	 * When true, the drag, fling and touch-down scroll callbacks move nothing.
	 */
	private boolean isTouchName = false;
	/**
	 * Index into menuItems; the handler shows type A items for 0 and type B items for any other
	 * value.
	 */
	private int selectFunctionItemIndex = 0;
	protected String[] menuItems;
	protected DratetoDialog menuDialog;
	private TextView functionItem_spinner;
	protected Drawable openArrow;
	protected Drawable closeArrow;
	View rootView;

	protected String code;

	/**
	 * 取得題頭名稱
	 * 
	 * @return
	 */
	protected String get_header() {
		return "";
	}

	/**
	 * 取得Title
	 * 
	 * @return
	 */
	protected String[] getRowtitle() {

		return new String[] {};
	}

	/**
	 * 電文指令
	 * 
	 * @return
	 */
	protected String getcommend() {
		return "";
	}

	/**
	 * Filled only when the reply's items carry a t value; they hold the items split by that value.
	 */
	protected FinancialItem[] typeAItems;
	protected FinancialItem[] typeBItems;

	/**
	 * Keeps the header and the visible rows at one horizontal offset.
	 */
	private FinanceListExpanableListView.FinanceListExpandableListViewListener listener = new FinanceListExpanableListView.FinanceListExpandableListViewListener() {

		@Override
		public void onFling(final int startX, final int startY, final int velocityX, final int velocityY, final int minX, final int maxX,
				final int minY, final int maxY, final int overX, final int overY) {

			if (!isTouchName) {

				// Starts from the header's scrollX rather than startX and caps the fling at
				// scrollColumns * columnWidth.
				scroller.fling(titleDataLayout.getScrollX(), startY, velocityX, velocityY, minX, scrollColumns * columnWidth, minY, maxY, overX,
						overY);
				titleDataLayout.invalidate();

				// Only rows currently on screen are children; each one with a right_data area is
				// redrawn so it follows the fling.
				for (int i = 0; i < expandableListView.getChildCount(); i++) {

					if (expandableListView.getChildAt(i).findViewById(R.id.right_data) != null) {
						expandableListView.getChildAt(i).findViewById(R.id.right_data).invalidate();
					}
				}

				// Records the landing point at once; getGroupView uses it only after the
				// scroller's current X reaches it.
				scrollOffset = scroller.getFinalX();
			}
		}

		@Override
		public void onSliding(final int dx) {

			if (!isTouchName) {

				// Three cases, for example with columnWidth 270 and scrollColumns 4 (limit 1080):
				// at scrollX 0 and dx -10 all snap to 0; at 1100 and dx 5 all snap to 1080;
				// otherwise all shift by dx, so 1075 plus 20 reaches 1095 and the next rightward
				// drag clamps it.
				if (titleDataLayout.getScrollX() <= 0 && dx < 0) {
					for (int i = 0; i < expandableListView.getChildCount(); i++) {
						if (expandableListView.getChildAt(i).findViewById(R.id.right_data) != null) {

							expandableListView.getChildAt(i).findViewById(R.id.right_data).scrollTo(0, 0);
						}
					}
					titleDataLayout.scrollTo(0, 0);

					scrollOffset = 0;

				} else if (titleDataLayout.getScrollX() > scrollColumns * columnWidth && dx > 0) {

					for (int i = 0; i < expandableListView.getChildCount(); i++) {
						if (expandableListView.getChildAt(i).findViewById(R.id.right_data) != null) {
							expandableListView.getChildAt(i).findViewById(R.id.right_data).scrollTo(scrollColumns * columnWidth, 0);
						}
					}
					titleDataLayout.scrollTo(scrollColumns * columnWidth, 0);

					scrollOffset = scrollColumns * columnWidth;

				} else {
					for (int i = 0; i < expandableListView.getChildCount(); i++) {
						if (expandableListView.getChildAt(i).findViewById(R.id.right_data) != null) {
							expandableListView.getChildAt(i).findViewById(R.id.right_data).scrollBy(dx, 0);
						}
					}
					titleDataLayout.scrollBy(dx, 0);

					// Tracks the header by the same delta so later rows line up.
					scrollOffset = scrollOffset + dx;
				}
			}
		}

		@Override
		public void onTouchDown(final float x, final float y) {

			// computeScrollOffset returns true while a fling is running; the fling is stopped and
			// header and rows are snapped to the scroller's current X so nothing keeps moving
			// under the finger.
			if (scroller.computeScrollOffset()) {

				scroller.abortAnimation();

				for (int i = 0; i < expandableListView.getChildCount(); i++) {
					if (expandableListView.getChildAt(i).findViewById(R.id.right_data) != null) {

						expandableListView.getChildAt(i).findViewById(R.id.right_data).scrollTo(scroller.getCurrX(), 0);
						expandableListView.getChildAt(i).findViewById(R.id.right_data).invalidate();
					}
				}
				titleDataLayout.scrollTo(scroller.getCurrX(), 0);
				titleDataLayout.invalidate();
				expandableListView.setIsTouchName(isTouchName);
			}
		}

		// Touch-up, menu and pull-to-refresh callbacks do nothing; pull-down is also turned off in
		// initScroller.
		@Override
		public void onTouchUp(final float x, final float y) {
		}

		@Override
		public void onOpenLeftMenu() {
		}

		@Override
		public void onCloseLeftMenu() {

		}

		@Override
		public void onPulling(int childOfFrameLayoutHeight, String text) {

		}

		@Override
		public void onRefreshing(int childOfFrameLayoutHeight, String text) {

		}

		@Override
		public void onCloseHeader() {

		}
	};

	/**
	 * Receives the reply to the request sent in sendRDXtelegram or sendtelegram and passes the
	 * parsed items to handler instead of touching views itself.
	 */
	private ICallback telegramCallback = new ICallback() {

		@Override
		public void callback(final TelegramData data) {

			// Success needs a gateway code of 0, a peter code of 0 and a result code of "000"; any
			// other reply shows data.message as a toast.
			final String errorInfo = ParserTelegram.parseResult(CommonUtility.readString(data.content));

			if (data.gatewayCode == 0 && data.peterCode == 0
					&& errorInfo.equals("000")) {

				final StockinfoFinancialObject obj = PeterParser.parserStockinfo_Data(CommonUtility.readString(data.content));
				final Message message = handler.obtainMessage();

				// The message carries the whole FinancialItem array, which may be null.
				message.obj = obj.item;
				message.what = HANDLER_UPDATE_LAYOUT;
				handler.sendMessage(message);
			} else
				ToastUtility.showMessage(activity, data.message);
		}

		// A timeout is ignored, so the table keeps whatever it last showed.
		@Override
		public void callbackTimeout() {

		}
	};

	/**
	 * Bound to the looper of the thread that constructed this object; it rebuilds the header and
	 * the list from the posted items.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(final Message result) {

			switch (result.what) {

			case HANDLER_UPDATE_LAYOUT:
				FinancialItem[] items = (FinancialItem[]) result.obj;

				// A new adapter each update, so keys set with setKeys on an earlier adapter do not
				// carry over.
				adapter = getAdapter();
				// With null items a toast appears, yet the empty adapter is still set, so the list
				// shows no rows.
				if (items != null) {

					// The first item's t alone decides whether the whole array is split.
					if (items[0].t != null) {

						final ArrayList<FinancialItem> itemA = new ArrayList<FinancialItem>();
						final ArrayList<FinancialItem> itemB = new ArrayList<FinancialItem>();
						for (int i = 0; i < items.length; i++) {

							// Items marked "A" go to the A list and every other value goes to the
							// B list.
							if (items[i].t.equals("A")) {
								itemA.add(items[i]);

							} else
								itemB.add(items[i]);
						}
						typeAItems = new FinancialItem[itemA.size()];
						typeAItems = itemA.toArray(typeAItems);

						typeBItems = new FinancialItem[itemB.size()];
						typeBItems = itemB.toArray(typeBItems);

						// With two menu entries, choosing the second sets index 1, so the next
						// update shows the B items.
						if (selectFunctionItemIndex == 0) {
							addTitleColumns(typeAItems);
							adapter.setItemData(typeAItems);
						} else {
							addTitleColumns(typeBItems);
							adapter.setItemData(typeBItems);
						}

					}

					else {
						addTitleColumns(items);
						adapter.setItemData(items);

					}

				} else
					ToastUtility.showMessage(activity, "沒有資料");

				// The click listener is cleared while every group is expanded, then replaced by
				// one that returns true, which consumes group clicks so groups cannot be
				// collapsed.
				expandableListView.setAdapter(adapter);
				expandableListView.setOnGroupClickListener(null);
				for (int i = 0, count = adapter.getGroupCount(); i < count; i++)
					expandableListView.expandGroup(i);
				expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {

						v.setClickable(true);
						return true;
					}
				});

				return true;
			}
			// Other message codes are left unhandled.
			return false;
		}
	});

	/**
	 * Sets no activity and builds no views, so getView returns null after this constructor.
	 */
	public Stockinfo_Financial_Base(final Context context) {
		super(context);
	}

	/**
	 * The context must be an Activity because of the cast. The properties are loaded first because
	 * onCreateView reads messageProperties, and onCreate runs before onCreateView because
	 * initScroller uses columnWidth.
	 */
	public Stockinfo_Financial_Base(final Context context, final String code) {
		super(context);
		activity = (Activity) context;
		this.code = code;
		configProperties = CommonUtility.getConfigProperties(context);
		messageProperties = CommonUtility.getMessageProperties(context);

		onCreate();
		onCreateView();

	}

	public View getView() {
		return rootView;
	}

	/**
	 * Passes the screen size to the static sizing of the row, data and text widgets, then derives
	 * columnWidth.
	 */
	public void onCreate() {

		final float screenWidth = UICalculator.getWidth(activity);
		final float screenHeight = UICalculator.getHeight(activity);

		FinanceRowLayout.calcSize(activity, screenWidth, screenHeight);
		FinanceDataLayout.calcSize(activity, screenWidth, screenHeight);
		FinanceTextView_V2.calcSize(activity, screenWidth, screenHeight);

		columnWidth = (int) (UICalculator.getWidth(activity) / 4f);
	}

	public void onCreateView() {
		
	    // Inflated without a parent; getView returns this root.
	    rootView = activity.getLayoutInflater().inflate(R.layout.stockinfo_financial_base, null);

		final DratetoButton btnBack = (DratetoButton) rootView.findViewById(R.id.BtnRight);
		btnBack.setText(messageProperties.getProperty("CLOSE"));

		final TextView headerName = (TextView) rootView.findViewById(R.id.headerName);
		headerName.setText(get_header());
		functionItem_spinner = (TextView) rootView.findViewById(R.id.spinner_item_text);

		openArrow = getResources().getDrawable(R.drawable.stockinfo_btn_open);
		openArrow.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));
		closeArrow = getResources().getDrawable(R.drawable.stockinfo_btn_close);
		closeArrow.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));

		// menuItems must already be set, since setupSpinner reads it during construction.
		setupSpinner();

		initScroller();
	}

	/**
	 * Requires menuItems to be non-null with at least one entry. Both arrows get 12 by 12 bounds,
	 * which replace the ones set in onCreateView.
	 */
	protected void setupSpinner() {
		openArrow = getResources().getDrawable(R.drawable.stockinfo_btn_open);
		openArrow.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 12), (int) UICalculator.getRatioWidth(activity, 12));
		closeArrow = getResources().getDrawable(R.drawable.stockinfo_btn_close);
		closeArrow.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 12), (int) UICalculator.getRatioWidth(activity, 12));

		// With more than one entry the label opens a selection dialog; with a single entry it is a
		// plain label showing menuItems[0].
		if (menuItems.length > 1) {
			final int padding = (int) UICalculator.getRatioWidth(activity, 5);
			functionItem_spinner.setPadding(padding, 0, padding, 0);
			functionItem_spinner.setBackgroundColor(0xff2c3235);
			functionItem_spinner.setTextColor(0xffe1e1e1);
			functionItem_spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			functionItem_spinner.setText(menuItems[selectFunctionItemIndex]);
			functionItem_spinner.setCompoundDrawables(null, null, openArrow, null);
			// Thirty percent of the screen width; for example 1080 px gives 324.
			functionItem_spinner.getLayoutParams().width = (int) UICalculator.getWidth(activity) * 3 / 10;
			functionItem_spinner.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					final Bundle bdl = new Bundle();
					bdl.putString("title", messageProperties.getProperty("COMBINE_TITLE", ""));
					bdl.putStringArray("menu", menuItems);
					// A choice dismisses the dialog, updates the label and index and calls
					// onFunctionItemSelected, which does nothing here; without an override the new
					// index only applies to the next reply.
					menuDialog = DialogUtility.showMenuAlertDialog(activity, bdl, true, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
							menuDialog.dismiss();

							functionItem_spinner.setText(menuItems[position]);
							selectFunctionItemIndex = position;
							onFunctionItemSelected(selectFunctionItemIndex);
						}
					});
					menuDialog.show();

					// The dismiss listener restores the open arrow and grey text, while the lines
					// after it mark the label as open with the close arrow and blue text.
					menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							functionItem_spinner.setCompoundDrawables(null, null, openArrow, null);
							functionItem_spinner.setTextColor(0xffe1e1e1);
						}
					});

					functionItem_spinner.setCompoundDrawables(null, null, closeArrow, null);
					functionItem_spinner.setTextColor(0xff0c8bcf);

				}
			});
		} else {

			functionItem_spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			functionItem_spinner.setText(menuItems[0]);
			functionItem_spinner.setTextColor(0xffe1e1e1);
			functionItem_spinner.getLayoutParams().width = (int) UICalculator.getWidth(activity) * 3 / 10;

		}

	}

	/**
	 * 選擇要獲取哪一個項目的資料
	 * 
	 * @param index
	 */
	protected void onFunctionItemSelected(final int index) {

	}

	/**
	 * 初始化控制元件
	 */
	private void initScroller() {

		// Keeps a scroller created earlier so header and rows share one instance.
		if (scroller == null) {
			scroller = ScrollerCompat.create(activity);
		}
		((FinanceDataLayout) rootView.findViewById(R.id.title_column_data)).setScroller(scroller);

		titleNameView = (TextView) rootView.findViewById(R.id.title_column_name);

		titleDataLayout = (FinanceDataLayout) rootView.findViewById(R.id.title_column_data);
		// Three columns wide, so scrolling exposes titles beyond the third.
		titleDataLayout.getLayoutParams().width = columnWidth * 3;
		titleDataLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);

		expandableListView = (FinanceListExpanableListView) rootView.findViewById(R.id.expanablelistview);
		expandableListView.setColumnNameWidth(columnWidth);
		expandableListView.setOnListener(activity, listener);
		expandableListView.setSelected(false);
		expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				if (expandableListView != null) {
					expandableListView.getChildAt(0);
				}
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int dy) {
			}
		});

		// Pull-down refresh and group arrows are turned off; the list is only a table.
		expandableListView.setMaxPullDownDistance(0);
		expandableListView.setPullDownEnable(false);
		expandableListView.setGroupIndicator(null);
		expandableListView.setCacheColorHint(0);
		expandableListView.setOnGroupExpandListener(null);
	}

	/**
	 * 送RDX telegram
	 */
	public void sendRDXtelegram() {
		// A negative return is an error code, turned into a message and shown as a toast.
		final int function = PublishTelegram.getInstance().publishD2QTelegram(getcommend(), telegramCallback);
		if (function < 0)
			ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, function));
	}

	/**
	 * 送一般 telegram
	 */
	public void sendtelegram() {
		// Sends the command with type "S"; a negative return is reported as in sendRDXtelegram.
		final int function = PublishTelegram.getInstance().send("S", getcommend(), telegramCallback);
		if (function < 0)
			ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, function));
	}

	/**
	 * Requests fresh data each time; the result arrives through telegramCallback.
	 */
	public void onResume() {
		if (CommonInfo.isRDX())
			sendRDXtelegram();
		else
			sendtelegram();
	}

	/**
	 * Called on every update, so an override can supply an adapter with other keys.
	 */
	protected financeAdapter getAdapter() {

		return new financeAdapter();
	}

	/**
	 * 產生表頭Title
	 * 
	 * @param items
	 */
	protected void addTitleColumns(final FinancialItem[] items) {
		// Three title columns fit in the header, so for example 7 titles give 4 scrollable columns
		// and a limit of 4 * columnWidth.
		scrollColumns = (titles.length - 3);
		final int height = titleDataLayout.getLayoutParams().height;
		// Removes earlier header cells, then adds one full set of titles to titleDataLayout. The
		// titles array must be set before data arrives, or this throws.
		titleDataLayout.removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			final TextView newView = new TextView(activity);
			newView.setTextColor(0xffa3aeb2);
			newView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			newView.setBackgroundColor(0xff182125);
			UICalculator.setAutoText(newView, titles[i], columnWidth, UICalculator.getRatioWidth(activity, 12));
			newView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, height));
			newView.setTag(titles[i]);
			titleDataLayout.addView(newView);
		}
	}

	/**
	 * Cached in each row's tag so recycled rows skip the view lookups.
	 */
	private class ViewDataHolder {
		TextView nameView;
		FinanceTextView_V3 dataView;
	}

	/**
	 * Turns the item array sideways: one group per key, each group a list of that field across all
	 * items, so 10 keys and 5 items give 10 rows of 5 values. Groups have no children.
	 */
	public class financeAdapter extends BaseExpandableListAdapter {

		private ArrayList contents;
		/**
		 * Field names read from each item in this order; the default skips "d", and setKeys
		 * replaces the list.
		 */
		private String[] Keys = { "a", "b", "c", "e", "f", "g", "h", "i", "j", "k" };

		@Override
		public Object getChild(final int groupPosition, final int childPosition) {
			// Children are not used; getChildrenCount returns 0.
			return 0;
		}

		@Override
		public long getChildId(final int groupPosition, final int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView,
				final ViewGroup parent) {
			return convertView;
		}

		@Override
		public int getChildrenCount(final int groupPosition) {
			return 0;
		}

		@Override
		public Object getGroup(final int groupPosition) {
			if (contents == null)
				return null;
			return contents.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			if (contents == null)
				return 0;
			else
				return contents.size();
		}

		@Override
		public long getGroupId(final int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, final View view, final ViewGroup parent) {

			View convertView = view;

			// The values for this row, one per item.
			final ArrayList rowValues = (ArrayList) getGroup(groupPosition);

			ViewDataHolder holder = null;
			if (convertView == null) {

				// A new row is inflated only when no recycled view is given.
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_finance_v2, parent, false);
				convertView.setContentDescription("Column" + groupPosition);
				final FinanceRowLayout itemView = (FinanceRowLayout) convertView.findViewById(R.id.finance_list_item_row_layout);

				// One name column plus one column per value; for 5 values at 270 px the row is
				// 1620 px wide.
				itemView.getLayoutParams().width = convertView.getLayoutParams().width = columnWidth * (rowValues.size() + 1);
				itemView.getLayoutParams().height = convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);

				holder = new ViewDataHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
				params.width = columnWidth;
				holder.nameView.setLayoutParams(params);
				holder.nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 14));

				final FinanceDataLayout rightData = (FinanceDataLayout) convertView.findViewById(R.id.right_data);
				rightData.setContentDescription("RightColumn" + groupPosition);
				rightData.setScroller(scroller);
				rightData.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
				holder.dataView = (FinanceTextView_V3) rightData.findViewById(R.id.right_data_textview);
				holder.dataView.setColumnWidth(columnWidth);

				convertView.setTag(holder);
			} else
				holder = (ViewDataHolder) convertView.getTag();
			// Odd and even rows get alternating background colors.
			if ((groupPosition % 2) > 0) {
				holder.nameView.setBackgroundColor(0xff171b1e);
				holder.dataView.setBackgroundColor(0xff171b1e);
			} else {
				holder.nameView.setBackgroundColor(0xff111416);
				holder.dataView.setBackgroundColor(0xff111416);
			}
			// The row name comes from getRowtitle by group index, so it needs at least as many
			// entries as there are keys.
			String name = getRowtitle()[groupPosition];

			holder.nameView.setText(name);
			holder.nameView.setTag(groupPosition);
			holder.nameView.invalidate();
			holder.dataView.setTag(groupPosition);
			// The data view draws every value of this row as columns.
			holder.dataView.setColumn(rowValues);

			holder.dataView.invalidate();

			// Aligns a newly bound row with the header so rows scrolled into view match the
			// header's horizontal position. The stored scrollOffset is used only when it is
			// non-zero and equals the scroller's current X; otherwise the header position wins.
			if (scrollOffset == 0)
				convertView.findViewById(R.id.right_data).scrollTo(titleDataLayout.getScrollX(), 0);
			else if (scrollOffset != scroller.getCurrX())
				convertView.findViewById(R.id.right_data).scrollTo(titleDataLayout.getScrollX(), 0);

			else
				convertView.findViewById(R.id.right_data).scrollTo(scrollOffset, 0);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(final int groupPosition, final int childPosition) {

			return true;
		}

		/**
		 * Rebuilds the group lists from new items; getGroupView reads them on the next redraw.
		 */
		public void setItemData(final FinancialItem[] items) {

			ConvertData(items);

		}

		/**
		 * Takes effect on the next setItemData call, not on data already converted.
		 */
		public void setKeys(final String[] keys) {
			Keys = keys;
		}

		/**
		 * Reuses the contents list, clearing old rows, so the groups are replaced, not appended.
		 */
		private void ConvertData(final FinancialItem[] items) {

			if (contents == null) {
				contents = new ArrayList();
			} else {
				contents.clear();
			}

			for (int i = 0; i < Keys.length; i++) {

				final ArrayList coutentItem = new ArrayList();

				for (int j = 0; j < items.length; j++) {

					// Maps each key letter a to r to the matching item field and any other key to
					// ""; for key "c" the row holds items[0].c, items[1].c and so on.
					coutentItem.add(Keys[i].equals("a") ? items[j].a : Keys[i].equals("b") ? items[j].b : Keys[i].equals("c") ? items[j].c : Keys[i]
							.equals("d") ? items[j].d : Keys[i].equals("e") ? items[j].e : Keys[i].equals("f") ? items[j].f : Keys[i].equals("g") ? items[j].g
							: Keys[i].equals("h") ? items[j].h : Keys[i].equals("i") ? items[j].i : Keys[i].equals("j") ? items[j].j : Keys[i].equals("k") ? items[j].k
									: Keys[i].equals("l") ? items[j].l : Keys[i].equals("m") ? items[j].m : Keys[i].equals("n") ? items[j].n : Keys[i].equals("o") ? items[j].o
											: Keys[i].equals("p") ? items[j].p : Keys[i].equals("q") ? items[j].q : Keys[i].equals("r") ? items[j].r : "");
				}
				// Group order follows Keys order.
				contents.add(coutentItem);
			}
		}
	}

}
