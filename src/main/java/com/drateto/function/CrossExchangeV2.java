/*
 * Shows a square cross-rate table in which row and column 0 stand for "USDD" and every other row
 * and column stands for one item from the "ItemSet" argument. Each cell is the column's Buy times
 * the row's crossBuy, held as a string in contentValues. onCreate builds productRow and that grid
 * before onCreateView lays out the header and list, and onResume subscribes the item codes under
 * key "P". Pushed quotes arrive in callbackPush, replace the entry in itemData and are posted to
 * handler, which recomputes that item's row and column and redraws. The fixed header and every
 * list row scroll sideways together through one shared scroller and scrollXPos.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.util.FinanceListUtility;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.CrossExchangeTextView;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.object.CrossExchangeProductRow;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CrossExchangeV2 extends BaseFragment {

	private final String TAG = CrossExchangeV2.class.getSimpleName();
	private final boolean DEBUG = false;

	/**
	 * Both bundles are keyed by item code: mPosition gives the index in itemData, mName the
	 * display name. Both are guarded by synchronized on the fragment, because the push callback
	 * reads them while addPushObserver rebuilds them.
	 */
	private Bundle mPosition;
	private Bundle mName;

	private int TITLE_NEME_COLOR;
	/**
	 * Time window in milliseconds: a row pushed less than this long ago gets its underline
	 * animation again when it is redrawn.
	 */
	private final int UNDER_LINE_ANIMATION_TIME = 1500;
	private final int SELECTED_BACKGROUND_COLOR = 0xFF002D37;
	private final int UNDER_LINE_BACKGROUND = 0xFFFF23FF;

	private ArrayList<STKItem> itemData;

	/**
	 * contentValues is a count by count grid of display strings. mColumnID gives the code for each
	 * column index: index 0 is "USDD" and index k is item k-1 of itemData.
	 */
	private String[][] contentValues;
	private String[] mColumnID;

	private FinanceDataLayout titleRightContent;
	private FinanceListExpanableListView expandableListView;
	private CustomAdapter dataAdapter;
	private View layout_2;

	private int COLUMN_HEIGHT = 0;
	/**
	 * Movement tolerance before scaling by getRatioWidth. A touch that ends within it on both axes
	 * counts as a tap in onTouchUp.
	 */
	private final int THRESHOLD = 5;

	/**
	 * count is the number of kept items plus one for the USD row. scrollXPos is the horizontal
	 * offset in pixels shared by the header and all rows, and it is reapplied to recycled rows in
	 * getGroupView.
	 */
	private int count = 0, scrollXPos = 0, scrollerMaxColumn = 0, mColumnWidth = 0;

	private ScrollerCompat scrollerCompat;
	private float dX, dY;

	/**
	 * Id of the last row view touched; the row's touch listener sets it before the list reports
	 * onTouchUp.
	 */
	private int whichRowSelected = -1;

	/**
	 * One entry per row and column; index 0 is USD and index k matches itemData item k-1.
	 */
	private CrossExchangeProductRow[] productRow;

	private final int HANDLER_UPDATE_VIEW = 0;
	private final int HANDLER_PROGRESS_OFF = 1;
	private final int SET_ADTAPTER = 2;
	private final int HANDLER_DRAW_SELECTED = 3;

	/**
	 * Runs on the looper the handler was built with, so the push thread never touches views
	 * directly and only posts messages here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_UPDATE_VIEW:
					updateProductRow(msg.arg1);
					dataAdapter.notifyDataSetChanged();
					break;
				case SET_ADTAPTER:
					expandableListView.setAdapter(dataAdapter);
					break;
				case HANDLER_DRAW_SELECTED:
					dataAdapter.notifyDataSetChanged();
					break;
			}

			// Every message except HANDLER_PROGRESS_OFF dismisses the progress dialog.
			// HANDLER_PROGRESS_OFF has no case of its own, so it does nothing at all.
			if (msg.what != HANDLER_PROGRESS_OFF) {
				ownerFunction.dismissProgressDialog();
			}
			return false;
		}
	});

	/**
	 * Receives pushed quote bytes from NetworkManager; only pushAlarm does any work.
	 */
	private IObserver callbackPush = new IObserver() {

		@Override
		public void pushMessage(String id, String message) {

		}

		@Override
		public void pushAlarm(String id, String code, byte[] data) {

			/*****push接收******/
			STKItem item = ParserTelegram.parseSTK(
					ParserTelegram.ParserType.PUSH, CommonUtility
							.copyByteArray(data)).list.get(0);

			// Uses the same monitor as the map rebuild in addPushObserver. A push that arrives
			// during a rebuild therefore waits instead of reading half-cleared bundles.
			synchronized (CrossExchangeV2.this) {
				// A code missing from either bundle is ignored, which drops pushes for items
				// filtered out in onCreate. The stored name replaces the pushed name so the label
				// stays the same.
				if (mPosition.containsKey(item.code)
						&& mName.containsKey(item.code)) {
					int position = mPosition.getInt(item.code);
					item.name = mName.getString(item.code);

					// itemData is changed on the push thread, but the row math and redraw are
					// deferred to handler with the item's index in arg1.
					itemData.set(position, item);
					Message msg = Message.obtain();
					msg.arg1 = position;
					msg.what = HANDLER_UPDATE_VIEW;
					handler.sendMessage(msg);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);

		View view = null;
		View backButton;

		// The multiple-window mode uses a layout whose views are found by tag; the other mode
		// finds them by id and also shows a right button.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			view = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
			Button left = (Button) view.findViewWithTag("BtnLeft");
			left.setText(messageProps.getProperty("BACK", "返回"));
			backButton = left;

			view.findViewWithTag("BtnRight").setVisibility(View.GONE);

			TextView text = (TextView) view.findViewWithTag("Text");
			text.setText(configArgs.getString("FunctionName"));
		} else {
			view = inflater.inflate(R.layout.actionbar_style_simple, container, false);

			DratetoActionBarButton actionBarLeft = (DratetoActionBarButton) view.findViewById(R.id.actionbar_left);
			actionBarLeft.setText(messageProps.getProperty("BACK", "返回"));
			backButton = actionBarLeft;

			DratetoActionBarButton actionBarRight = (DratetoActionBarButton) view.findViewById(R.id.actionbar_right);
			actionBarRight.setVisibility(View.VISIBLE);
			actionBarRight.setText(messageProps.getProperty("CROSS_EXCHANGE_RIGHT"));
			// This button only pops the back stack; deregistering and removing the observer happen
			// in onDestroyView.
			actionBarRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});

			DratetoTextView title = (DratetoTextView) view.findViewById(R.id.actionbar_title);
			title.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
			title.setGravity(Gravity.CENTER);
			title.setText(configArgs.getString("FunctionName"));
		}

		// Drops the "P" subscription and any queued handler messages before leaving, so no update
		// reaches views that are being torn down.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublishTelegram.getInstance().deregister("P");
				handler.removeCallbacksAndMessages(null);
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					getFragmentManager().popBackStack();
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});

		getActionBar().setCustomView(view);

		// initScroller needs titleRightContent and expandableListView found first, and
		// createColumn reads its views from layout_2.
		layout_2 = inflater.inflate(R.layout.fragment_cross_exchange,
				container, false);


		FinanceRowLayout mainTitle = (FinanceRowLayout) layout_2.findViewById(R.id.cross_exchange_main_title);
		mainTitle.setHeight();

		titleRightContent = (FinanceDataLayout) layout_2.findViewById(R.id.cross_exchange_title_column_data);
		expandableListView = (FinanceListExpanableListView) layout_2.findViewById(R.id.cross_exchange_expanablelistview);


		// Both calls rely on count, mColumnWidth and COLUMN_HEIGHT, which onCreate has already
		// set.
		initScroller();
		createColumn();

		return layout_2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		float width = UICalculator.getWidth(ownerActivity);
		float height = UICalculator.getHeight(ownerActivity);

		// Size tables for the row and data layouts are computed from the screen size before any of
		// those views are inflated.
		FinanceRowLayout.calcSize(ownerActivity, width, height);
		FinanceDataLayout.calcSize(ownerActivity, width, height);

		messageProps = CommonUtility.getMessageProperties(ownerActivity);
		configProps = CommonUtility.getConfigProperties(ownerActivity);

		// A fresh start filters the arguments; a restore takes the already-filtered list and
		// bundles saved by onSaveInstanceState.
		if (savedInstanceState == null) {

			itemData = new ArrayList<STKItem>();
			ArrayList<STKItem> Items = new ArrayList<STKItem>();
			mPosition = new Bundle();
			mName = new Bundle();

			// Without "ItemSet" the list stays empty, so count becomes 1 and the table holds only
			// the USD row.
			if (configArgs.containsKey("ItemSet")) {
				Items = configArgs.getParcelableArrayList("ItemSet");
			}

			// Gold and silver quotes and items with errors are left out
			for (int i = 0; i < Items.size(); i++) {
				if (!Items.get(i).code.equals("XAUD")
						&& !Items.get(i).code.equals("XAGD")
						&& Items.get(i).error == null) {
					itemData.add(Items.get(i));
					mName.putString(Items.get(i).code, Items.get(i).name);

				}
			}

			// Example: four kept items give count 5 and a 5 by 5 grid.
			count = itemData.size() + 1;
		} else {
			itemData = savedInstanceState.getParcelableArrayList("ItemSet");
			mPosition = savedInstanceState.getBundle("mPosition");
			mName = savedInstanceState.getBundle("mName");
			count = savedInstanceState.getInt("count");
		}

		// The last horizontal scroll stop, in columns. With mColumnWidth set to a quarter of the
		// screen, about three columns stay visible past the fixed name column. With fewer than
		// three items this value is held at zero.
		scrollerMaxColumn = Math.max(0, count - 3);
		// A quarter of the screen width, for example 270 pixels on a 1080-pixel-wide screen.
		mColumnWidth = (int) (UICalculator.getWidth(ownerActivity) / 4);

		mColumnID = new String[count];
		mColumnID[0] = "USDD";

		for (int i = 0; i < count - 1; i++) {
			mColumnID[i + 1] = itemData.get(i).code;
		}

		COLUMN_HEIGHT = (int) UICalculator.getRatioWidth(ownerActivity, 48);
		TITLE_NEME_COLOR = SkinUtility.getColor(SkinKey.A16);

		// Needs messageProps, count and itemData set above, and must run before onCreateView
		// because the adapter and header read productRow and contentValues.
		createProductRow();
	}

	@Override
	public void onResume() {
		super.onResume();

		addPushObserver();
	}

	private void addPushObserver() {
		// Returns without touching the network if onCreate never filled itemData.
		if (itemData == null) {
			return;
		}

		ownerFunction.showProgressDialog();

		// With no items, no observer or subscription is added, and the dialog is shown and
		// dismissed at once.
		if (itemData.size() > 0) {
			// The check keeps repeated onResume calls from adding the same observer twice.
			if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
				NetworkManager.getInstance().addObserver(callbackPush);
			}

			String[] codes = new String[itemData.size()];

			synchronized (this) {
				// Rebuilt from itemData on each resume, so index i here is also row i+1 in
				// productRow.
				mPosition.clear();
				mName.clear();

				for (int i = 0; i < itemData.size(); i++) {
					codes[i] = itemData.get(i).code;
					mPosition.putInt(itemData.get(i).code, i);
					mName.putString(itemData.get(i).code, itemData.get(i).name);
				}
			}

			// Subscribes all codes under key "P", the same key deregistered by the back button,
			// onKeyDown and onDestroyView.
			PublishTelegram.getInstance().register("P", codes);
		}

		ownerFunction.dismissProgressDialog();
	}

	/**
	 * Saves exactly the four values that the restore branch of onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("ItemSet", itemData);
		outState.putBundle("mPosition", mPosition);
		outState.putBundle("mName", mName);
		outState.putInt("count", count);
	}

	/**
	 * Fills productRow from itemData and then computes every cell of contentValues. Row 0 is fixed
	 * at Buy "1" and crossBuy "1.00".
	 */
	private void createProductRow() {

		// An existing array is reused and its entries are overwritten below.
		if (productRow == null) {
			productRow = new CrossExchangeProductRow[count];
		}

		productRow[0] = new CrossExchangeProductRow();
		productRow[0].idCode = "USDD";
		productRow[0].name = messageProps.getProperty("USDD", "");
		productRow[0].Buy = "1";
		productRow[0].crossBuy = "1.00";
		productRow[0].rangeColor = Color.WHITE;
		productRow[0].RowSelectedBGColor = SELECTED_BACKGROUND_COLOR;
		productRow[0].ColSelectedBGColor = SELECTED_BACKGROUND_COLOR;
		productRow[0].BGColor = SELECTED_BACKGROUND_COLOR;

		for (int i = 0; i < count - 1; i++) {
			productRow[i + 1] = new CrossExchangeProductRow();
			productRow[i + 1].idCode = itemData.get(i).code;
			productRow[i + 1].Buy = itemData.get(i).deal;
			productRow[i + 1].name = itemData.get(i).name;
			productRow[i + 1].rangeColor = Color.WHITE;
			productRow[i + 1].RowSelectedBGColor = SELECTED_BACKGROUND_COLOR;
			productRow[i + 1].ColSelectedBGColor = SELECTED_BACKGROUND_COLOR;
			productRow[i + 1].BGColor = SELECTED_BACKGROUND_COLOR;

			// The deal string must parse as a number, and a zero deal makes the division below
			// throw ArithmeticException.
			BigDecimal buyPrice = new BigDecimal(productRow[i + 1].Buy);
			BigDecimal hundredPrice = new BigDecimal("1");

			// For these four codes the deal becomes crossBuy and Buy is its inverse; all other
			// codes keep the deal as Buy and take the inverse as crossBuy. The inverse is floored
			// to ten places. Example: deal 1.25 gives Buy "0.8000000000", while deal 31.5 gives
			// crossBuy "0.0317460317".
			if (itemData.get(i).code.equals("XEUD")
					|| itemData.get(i).code.equals("GBPD")
					|| itemData.get(i).code.equals("AUDD")
					|| itemData.get(i).code.equals("NZDD")) {
				productRow[i + 1].crossBuy = itemData.get(i).deal;
				productRow[i + 1].Buy = hundredPrice.divide(buyPrice, 10,
						BigDecimal.ROUND_FLOOR).toPlainString();
			} else {
				productRow[i + 1].crossBuy = hundredPrice.divide(buyPrice, 10,
						BigDecimal.ROUND_FLOOR).toPlainString();
				productRow[i + 1].Buy = itemData.get(i).deal;
			}
		}

		// The grid starts empty, so each first fill in dataStringhandle stores a value without
		// raising the update flag.
		contentValues = new String[count][count];

		for (int i = 0; i < count; i++) {
			for (int j = 0; j < count; j++) {
				dataStringhandle(productRow, i, j);
			}
		}
	}

	private void createColumn() {

		TextView titleFirstCol = (TextView) layout_2.findViewById(R.id.cross_exchange_title_column_name);
		LinearLayout.LayoutParams titleFirstColParams = (LinearLayout.LayoutParams) titleFirstCol.getLayoutParams();
		titleFirstColParams.width = mColumnWidth;
		titleFirstColParams.height = COLUMN_HEIGHT;
		titleFirstCol.setLayoutParams(titleFirstColParams);
		UICalculator.setAutoText(titleFirstCol, messageProps.getProperty("STKITEM_PRODUCT", "商品"), mColumnWidth, UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mColumnWidth, COLUMN_HEIGHT);
		// Builds one header cell per column with id i and tag "topTitle_i". Its hidden underline
		// is tagged "line_i_code", which dataStringhandle looks up to animate.
		for (int i = 0; i < mColumnID.length; i++) {
			RelativeLayout layout = new RelativeLayout(ownerActivity);
			TextView textView = new TextView(ownerActivity);
			textView.setGravity(Gravity.CENTER);
			if (mName.containsKey(mColumnID[i])) {
				UICalculator.setAutoText(textView, mName.getString(mColumnID[i]), mColumnWidth, UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)), TITLE_NEME_COLOR);
			} else {
				UICalculator.setAutoText(textView, messageProps.getProperty(mColumnID[i], ""), mColumnWidth, UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)), TITLE_NEME_COLOR);
			}

			textView.setTag("topTitle_" + i);
			textView.setId(i);
			// A header tap clears every selection, then stores this column's id as
			// colSelectedIndex in every row. getGroupView turns that into isColSelected.
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					resetSelectedFlag();
					resetTopTitleBackground();
					resetSingleCol();

					for (int j = 0; j < count; j++) {
						productRow[j].colSelectedIndex = v.getId();
					}

					v.setBackgroundColor(SELECTED_BACKGROUND_COLOR);
					handler.sendEmptyMessage(HANDLER_DRAW_SELECTED);
				}

			});

			params = new RelativeLayout.LayoutParams(mColumnWidth, COLUMN_HEIGHT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(textView, params);
			// The underline is 10 pixels narrower than its cell and sits centered on the cell's
			// bottom edge.
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(mColumnWidth - 10, (int) UICalculator.getRatioWidth(ownerActivity, 3));
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			View line = new View(ownerActivity);
			line.setBackgroundColor(UNDER_LINE_BACKGROUND);
			line.setTag("line_" + i + "_" + mColumnID[i]);
			line.setVisibility(View.GONE);
			layout.addView(line, lineParams);
			titleRightContent.addView(layout, new LinearLayout.LayoutParams(mColumnWidth, COLUMN_HEIGHT));
		}
	}

	private void initScroller() {
		if (scrollerCompat == null) {
			scrollerCompat = ScrollerCompat.create(ownerActivity);
		}

		titleRightContent.setScroller(scrollerCompat);
		titleRightContent.setIsCrossExchange(true);
		titleRightContent.setHeight();

		// The header is wide enough for every column, so it can scroll sideways inside its
		// container.
		titleRightContent.getLayoutParams().width = count * mColumnWidth;
		dataAdapter = new CustomAdapter();

		expandableListView.setOnListener(ownerActivity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {
			@Override
			public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
			                    int minY, int maxY, int overX, int overY) {
				// The fling starts from the header's current offset and stops at scrollerMaxColumn
				// times the column width. The header and each visible row's data layout are
				// invalidated so they redraw during the fling.
				scrollerCompat.fling(titleRightContent.getScrollX(), startY, velocityX, velocityY, minX, scrollerMaxColumn * mColumnWidth
						, minY, maxY, overX, overY);
				titleRightContent.invalidate();

				for (int i = 0; i < expandableListView.getChildCount(); i++) {

					if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data) != null) {
						((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data).invalidate();
					}
				}
				// 表格移動到哪裡
				scrollXPos = scrollerCompat.getFinalX();
			}

			@Override
			public void onSliding(int distance) {

				// Three cases: at or left of 0 while moving left, everything snaps to 0; past the
				// maximum while moving right, everything snaps to the maximum; otherwise the step
				// is clamped. Example: maximum 540, offset 500, distance 100 gives min(540, 600) -
				// 500 = 40.
				if (titleRightContent.getScrollX() <= 0 && distance < 0) {

					for (int i = 0; i < expandableListView.getChildCount(); i++) {
						if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data) != null) {
							((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data).scrollTo(0, 0);
						}
					}

					titleRightContent.scrollTo(0, 0);
					scrollXPos = 0;

				} else if (titleRightContent.getScrollX() > scrollerMaxColumn * mColumnWidth && distance > 0) {
					for (int i = 0; i < expandableListView.getChildCount(); i++) {
						if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data) != null) {
							((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data).scrollTo(scrollerMaxColumn * mColumnWidth, 0);
						}
					}

					titleRightContent.scrollTo(scrollerMaxColumn * mColumnWidth, 0);
					scrollXPos = scrollerMaxColumn * mColumnWidth;
				} else {
					distance = Math.max(0, Math.min(scrollerMaxColumn * mColumnWidth, titleRightContent.getScrollX() + distance)) - titleRightContent.getScrollX();
					for (int i = 0; i < expandableListView.getChildCount(); i++) {

						if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data) != null) {

							((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data).scrollBy(distance, 0);
						}
					}

					titleRightContent.scrollBy(distance, 0);
					scrollXPos += distance;
				}
			}

			@Override
			public void onPulling(int index, String data) {

			}


			@Override
			public void onRefreshing(int index, String data) {

			}


			@Override
			public void onOpenLeftMenu() {

			}


			@Override
			public void onCloseLeftMenu() {

			}


			@Override
			public void onCloseHeader() {

			}


			@Override
			public void onTouchDown(float ev_x, float ev_y) {
				// Stores the touch-down point for the tap test and stops any running fling, so the
				// table halts where it is.
				dX = ev_x;
				dY = ev_y;

				scrollerCompat.abortAnimation();

				titleRightContent.invalidate();

				for (int i = 0; i < expandableListView.getChildCount(); i++) {

					if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data) != null) {
						((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data).invalidate();
					}
				}
			}

			@Override
			public void onTouchUp(float ev_x, float ev_y) {

				// Counts as a tap only if the finger moved no more than the scaled threshold on
				// both axes, and only after a row touch has set whichRowSelected.
				if (!(Math.abs(dX - ev_x) > UICalculator.getRatioWidth(ownerActivity, THRESHOLD))) {
					if (!(Math.abs(dY - ev_y) > UICalculator.getRatioWidth(ownerActivity, THRESHOLD))) {
						if (whichRowSelected >= 0) {
							resetSelectedFlag();
							resetTopTitleBackground();
							resetSingleCol();
							productRow[whichRowSelected].isRowAndColSelected = true;
							// Gives the x position inside the scrolled data area, with the fixed
							// name column taken away. Example: touch at 400, offset 270, column
							// width 270 gives 400.
							productRow[whichRowSelected].dX = ev_x + scrollXPos - mColumnWidth;
							handler.sendEmptyMessage(HANDLER_DRAW_SELECTED);
						}
					}
				}
			}
		});

		expandableListView.setGroupIndicator(null);

		expandableListView.setCacheColorHint(Color.BLACK);

		expandableListView.setOnGroupExpandListener(null);
		handler.sendEmptyMessage(SET_ADTAPTER);

	}


	/**
	 * Caches the three views each list row uses, so a recycled row skips findViewById.
	 */
	private class ViewDataHolder {

	    TextView columnNameView;
	    View columnNameLine;

	    CrossExchangeTextView rightDataView;
	}

	/**
	 * Every row in the table is a group, and groups have no children, so the list never expands.
	 */
	private class CustomAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return productRow == null ? 0 : productRow.length;
		}


		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}


		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}


		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}


		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}


		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}


		@Override
		public boolean hasStableIds() {
			return false;
		}


		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			ViewDataHolder holder = null;

			// Views are inflated and sized only once. Content, tags and listeners are set below on
			// every bind, because a recycled view may now show a different row.
			if (convertView == null) {

				holder = new ViewDataHolder();
				convertView = ownerActivity.getLayoutInflater().inflate(R.layout.list_item_cross_exchange, parent, false);
				convertView.setBackgroundResource(R.drawable.item_list_cross_exchange);
				FinanceRowLayout mainTitle = (FinanceRowLayout) convertView.findViewById(R.id.list_item_cross_exchange_main_title);
				mainTitle.setIsTitle(false);
				mainTitle.setHeight();

				FinanceDataLayout titleColData = (FinanceDataLayout) convertView.findViewById(R.id.list_item_cross_exchange_column_data);
				titleColData.setScroller(scrollerCompat);
				titleColData.setHeight();
				holder.columnNameView = (TextView) convertView.findViewById(R.id.list_item_cross_exchange_column_name);
				holder.columnNameView.setGravity(Gravity.CENTER);
				ViewGroup.LayoutParams params = holder.columnNameView.getLayoutParams();
				params.height = COLUMN_HEIGHT;
				params.width = mColumnWidth;

				holder.columnNameLine = convertView.findViewById(R.id.list_item_cross_exchange_column_name_line);
				params = holder.columnNameLine.getLayoutParams();
				params.height = (int) UICalculator.getRatioWidth(ownerActivity, 3);
				params.width = mColumnWidth - 10;
				holder.columnNameLine.setBackgroundColor(UNDER_LINE_BACKGROUND);
				holder.columnNameLine.setVisibility(View.GONE);

				holder.rightDataView = (CrossExchangeTextView) convertView.findViewById(R.id.list_item_cross_exchange_right_data_textview);
				holder.rightDataView.setGravity(Gravity.RIGHT);
				holder.rightDataView.setContentValues(contentValues[groupPosition]);
				holder.rightDataView.setProductRow(productRow[groupPosition]);
				holder.rightDataView.setProductCount(count);

				titleColData = (FinanceDataLayout) convertView.findViewById(R.id.list_item_cross_exchange_column_data);
				params = (LinearLayout.LayoutParams) titleColData.getLayoutParams();
				// The data area spans all count columns; only part of it shows, and the scroll
				// offset picks which part.
				params.width = mColumnWidth * count;
				titleColData.setLayoutParams(params);

				// The data view shares the layout params of the data column
				holder.rightDataView.setLayoutParams(params);
				convertView.setLayoutParams(new AbsListView.LayoutParams((int) UICalculator.getWidth(ownerActivity), COLUMN_HEIGHT));
				convertView.setTag(holder);

			} else {
				holder = (ViewDataHolder) convertView.getTag();
			}

			// The id is the row index, which the touch listener copies into whichRowSelected.
			convertView.setId(groupPosition);
			holder.columnNameView.setTag("row_" + groupPosition + "_" + mColumnID[groupPosition]);
			holder.columnNameLine.setTag("line_" + groupPosition + "_" + mColumnID[groupPosition]);
			holder.rightDataView.setTag("expandableListView" + groupPosition);
			holder.columnNameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetSelectedFlag();
					resetTopTitleBackground();
					resetSingleCol();
					productRow[groupPosition].isRowSelected = true;

					handler.sendEmptyMessage(HANDLER_DRAW_SELECTED);

				}
			});

			// Returns false so the list still gets the event for scrolling and its own tap
			// handling.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					whichRowSelected = v.getId();
					return false;
				}
			});

			// Resets the background first, because a recycled view may still carry another row's
			// selection color.
			holder.columnNameView.setBackgroundColor(Color.BLACK);

			if (productRow[groupPosition].isRowSelected) {
				holder.columnNameView.setBackgroundColor(SELECTED_BACKGROUND_COLOR);
			}

			UICalculator.setAutoText(holder.columnNameView, productRow[groupPosition].name, mColumnWidth, UICalculator.getRatioWidth(ownerActivity, 18), TITLE_NEME_COLOR);

			// Stops any underline animation left over from the row this view showed before.
			if (holder.columnNameLine != null && holder.columnNameLine.getAnimation() != null) {
			    holder.columnNameLine.clearAnimation();
			}

			// Animates when the last recompute changed this row, or when a push reached it within
			// the animation window.
			if (productRow[groupPosition].isUpdate || System.currentTimeMillis() - productRow[groupPosition].lastPushTime < UNDER_LINE_ANIMATION_TIME) {
				FinanceListUtility.doUnderLineAnimation(productRow[groupPosition], holder.columnNameLine, UNDER_LINE_ANIMATION_TIME);
			}

			holder.rightDataView.setContentValues(contentValues[groupPosition]);
			holder.rightDataView.setProductRow(productRow[groupPosition]);

			// isColSelected is derived from colSelectedIndex on every bind, so
			// resetTopTitleBackground clears it for rows that are redrawn later.
			if (productRow[groupPosition].colSelectedIndex != -1) {
				productRow[groupPosition].isColSelected = true;
			} else {
				productRow[groupPosition].isColSelected = false;
			}

			holder.rightDataView.invalidate();

			// A recycled row takes the shared offset. When that offset is 0 it uses the scroller's
			// current x instead, which covers a fling still running.
			if (scrollXPos != 0) {
				((FinanceDataLayout) convertView.findViewById(R.id.list_item_cross_exchange_column_data)).scrollTo(scrollXPos, 0);
			} else {
				((FinanceDataLayout) convertView.findViewById(R.id.list_item_cross_exchange_column_data)).scrollTo(scrollerCompat.getCurrX(), 0);
			}

			return convertView;
		}


		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return convertView;
		}


		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back does the same cleanup as the action bar back button and then hands off to the
		// activity.
		case KeyEvent.KEYCODE_BACK:
			PublishTelegram.getInstance().deregister("P");
			handler.removeCallbacksAndMessages(null);
			ownerActivity.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the subscription, the push observer and queued messages, so callbackPush no
		// longer posts to a handler whose views are gone.
		PublishTelegram.getInstance().deregister("P");
		NetworkManager.getInstance().removeObserver(callbackPush);
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Needs the header cells tagged in createColumn. It also clears colSelectedIndex on every row,
	 * and so undoes any column selection.
	 */
	private void resetTopTitleBackground() {
		for (int i = 0; i < count; i++) {
			titleRightContent.findViewWithTag("topTitle_" + i).setBackgroundColor(Color.BLACK);
			productRow[i].colSelectedIndex = -1;
		}
	}

	private void resetSingleCol() {
		for (int i = 0; i < count; i++) {
			// A dX of -1 means no single cell is selected; onTouchUp sets a real value for one
			// row.
			productRow[i].dX = -1;
		}
	}

	private void resetSelectedFlag() {

		for (int i = 0; i < productRow.length; i++) {
			productRow[i].isRowSelected = false;
			productRow[i].isColSelected = false;
			productRow[i].isRowAndColSelected = false;
		}
	}

	private void dataStringhandle(CrossExchangeProductRow[] item, int i, int j) {
		// The default form marks changed rows for the underline animation.
		dataStringhandle(item, i, j, true);
	}

	private void dataStringhandle(CrossExchangeProductRow[] item, int i, int j, boolean isNeedDoUderLine) {

		item[i].isUpdate = false;

		// A cell where a row meets its own column is always "1.00".
		if (i == j) {
			contentValues[i][j] = "1.00";
		} else if (i == 0) {
			if (contentValues[i][j] == null
					|| contentValues[i][j].equals(item[j].Buy)) {
				if (contentValues[i][j] == null) {
					contentValues[i][j] = item[j].Buy;
				}
			} else {
				if (isNeedDoUderLine){
					item[i].isUpdate = true;
				}

				contentValues[i][j] = item[j].Buy;
			}
		} else if (i != 0) {
			BigDecimal buy = new BigDecimal(item[j].Buy);
			BigDecimal crossBuy = new BigDecimal(item[i].crossBuy);

			// Cell (i, j) is the price of column j's Buy times row i's crossBuy. The result is
			// then cut to at most six characters but never inside the integer part, a trailing dot
			// is dropped, and any exponent form is shown as "≒0.0001". Example: 0.8 × 31.5 gives
			// "25.20", which is left as is; 1.2345678 gives "1.2345".
			String result = buy.multiply(crossBuy).toString();

			if (result.indexOf("E") > -1) {
				result = "≒0.0001";
			} else if (result.length() > 6) {
				result = result.substring(0, Math.max(6, result.indexOf(".") < 0 ? result.length() : result.indexOf(".")));
			}
			if (result.endsWith(".")) {
				result = result.substring(0, result.length() - 1);
			}

			if (contentValues[i][j] == null || contentValues[i][j].equals(result)){
				if (contentValues[i][j] == null){
					contentValues[i][j] = result;
				}
			} else {
				if (isNeedDoUderLine){
					item[i].isUpdate = true;
				}

				contentValues[i][j] = result;
			}

		} else {
			contentValues[i][j] = "--";
		}

		// titleRightContent is null while onCreate builds the grid, so no header underline is
		// animated then. Afterwards the header underline of column i is animated, using the same
		// row-i flag and recent-push window.
		if (titleRightContent != null) {
		    if (isNeedDoUderLine) {
                View line = titleRightContent.findViewWithTag("line_" + i + "_" + mColumnID[i]);
                if (item[i].isUpdate || System.currentTimeMillis() - item[i].lastPushTime < UNDER_LINE_ANIMATION_TIME) {
                    FinanceListUtility.doUnderLineAnimation(item[i], line, UNDER_LINE_ANIMATION_TIME);
                }
            }
		}
	}

	/**
	 * Recomputes one pushed item: arg1 is its index in itemData, so its row and column are both
	 * arg1+1. lastPushTime marks it for the underline window.
	 */
	private void updateProductRow(int arg1) {
		if ((productRow != null) && (contentValues != null)) {

			productRow[arg1 + 1].idCode = itemData.get(arg1).code;
			productRow[arg1 + 1].Buy = itemData.get(arg1).deal;
			productRow[arg1 + 1].name = itemData.get(arg1).name;
			productRow[arg1 + 1].rangeColor = Color.WHITE;
			productRow[arg1 + 1].lastPushTime = System.currentTimeMillis();

			BigDecimal buyPrice = new BigDecimal(productRow[arg1 + 1].Buy);
			BigDecimal hundredPrice = new BigDecimal("1");

			// Uses the same four-code inversion rule as createProductRow, so the pushed row
			// matches how it was first built.
			if (itemData.get(arg1).code.equals("XEUD")
					|| itemData.get(arg1).code.equals("GBPD")
					|| itemData.get(arg1).code.equals("AUDD")
					|| itemData.get(arg1).code.equals("NZDD")) {
				productRow[arg1 + 1].crossBuy = itemData.get(arg1).deal;
				productRow[arg1 + 1].Buy = hundredPrice.divide(buyPrice, 10,
						BigDecimal.ROUND_FLOOR).toPlainString();
			} else {
				productRow[arg1 + 1].crossBuy = hundredPrice.divide(buyPrice, 10,
						BigDecimal.ROUND_FLOOR).toPlainString();
				productRow[arg1 + 1].Buy = itemData.get(arg1).deal;
			}

			// The item's own row is redone with the underline flag, since its crossBuy changed in
			// every cell.
			for (int j = 0; j < count; j++) {
				dataStringhandle(productRow, arg1 + 1, j);
			}

			// The item's column in every other row is redone without the underline flag. Other
			// rows are not marked as updated just because this item's price moved.
			for (int j = 0; j < count; j++) {
				dataStringhandle(productRow, j, arg1 + 1, false);
			}
		}
	}
}
