/*
 * Lets the user reorder, pin to the top and tick a list of category codes in a draggable list. The
 * codes arrive as a comma-separated "InfoSort" argument and are split into mCode. Every edit
 * rearranges that one array in place and then tells the adapter to redraw. Ticks live in
 * mChooseSet, keyed by code, so a tick follows its code when the code moves. Both are written out
 * in onSaveInstanceState and read back in onCreate, which must run before onCreateView because the
 * column widths and the adapter's data are set up there.
 */
package com.drateto.function.mtkeasy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;

public class EditManagerFragment extends BaseFragment {
	private static String TAG = EditManagerFragment.class.getSimpleName();
	private final boolean DEBUG = false;

	/**
	 * Comma-separated code string taken from the "InfoSort" argument, or the six-code default when
	 * no arguments were given.
	 */
	private String nowChoose;
	private View actionBar;

	/**
	 * Tick state per code: the key is the code string and the value is true when ticked. A code
	 * that was never clicked reads as false, and two equal codes share one entry.
	 */
	private Bundle mChooseSet;
	/**
	 * Codes in display order. The adapter reads this array and the drag and pin handlers reorder
	 * it in place, so its length does not change after onCreate.
	 */
	private String[] mCode;

	private QuotesEditAdapter editadapter;

	/**
	 * First visible row and its top offset in pixels. They are recorded on scroll and in
	 * onDestroyView and applied in onCreateView, so a view rebuilt from the back stack reopens at
	 * the same scroll spot. They are not put into the saved state.
	 */
	private int mListPosition;
	private int mListY;

	/**
	 * Column widths as shares of the screen width: 15%, 25%, 23% and 22%. Rows use the select,
	 * name, voice, alert and select widths, which add up to 100%. On a 1080-pixel screen that is
	 * about 162, 270, 248, 237 and 162.
	 */
	private int mSelectWidth;// 刪除 選取
	private int mTopNameWidth; // 商品
	private int mVoiceWidth;
	private int mAlertWidth;

	/**
	 * Set by any drag move, pin or tick; drop uses it to refresh even when the drag ends where it
	 * began.
	 */
	private boolean mIsMofity = false;

	private Button backBtn;
	private TextView managerTitle;
	private RelativeLayout topRightBtn;
	private TextView itemSelect, itemName, itemTop, itemSort; // quotes_edit_title子項
	private View layout_2;

	private TouchInterceptorListView listViewEdit;

	public EditManagerFragment() {
		mListPosition = 0;
		mListY = 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Stored in the base-class field that onCreate reads "InfoSort" from.
		if (getArguments() != null)
			arguments = getArguments();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			nowChoose = arguments.getString("InfoSort",
					"N1,N2,N3,N4,N5,N6");
		} else {
			nowChoose = "N1,N2,N3,N4,N5,N6";
		}
		// A fresh start splits the string. After a restore, the saved order and ticks take
		// precedence over the argument, so earlier reordering is kept.
		if (savedInstanceState == null) {
			mCode = nowChoose.split(",");
			mChooseSet = new Bundle();
			// 儲存按刪除後的位置
		} else {
			mCode = savedInstanceState.getStringArray("NewsCode");
			mChooseSet = savedInstanceState.getBundle("DeleteSet");
		}
		// Widths are computed once here from the activity's width and reused for both the header
		// and every row.
		mSelectWidth = (int) (UICalculator.getWidth(activity) * 15/100);
		mTopNameWidth = (int) (UICalculator.getWidth(activity) / 4);
		mVoiceWidth = (int) (UICalculator.getWidth(activity) * 23/100);
		mAlertWidth = (int) (UICalculator.getWidth(activity) * 22/100 );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceStat) {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		actionBar = inflater.inflate(R.layout.easy_homepage_actionbar_layout,
				container, false);
		// Replaces the action bar with a custom view holding a back button, a title and a right
		// button that this screen hides.
		getActionBarView().setDisplayShowCustomEnabled(true);
		getActionBarView().setDisplayShowHomeEnabled(false);
		getActionBarView().setBackgroundDrawable(null);
		getActionBarView().setCustomView(actionBar);
		backBtn = (Button) actionBar.findViewById(R.id.easy_left);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button and the hardware back key in onKeyDown both just pop the back
				// stack.
				getFragmentManager().popBackStack();
			}
		});
		managerTitle = (TextView) actionBar
				.findViewById(R.id.easy_action_center_title);
		UICalculator.setAutoText(managerTitle, "資訊管理",
				(int) UICalculator.getWidth(activity) / 3,
				(int) UICalculator.getRatioWidth(activity, 18));
		topRightBtn = (RelativeLayout) actionBar.findViewById(R.id.easy_right);
		topRightBtn.setVisibility(View.INVISIBLE);
		layout_2 = inflater.inflate(R.layout.editmanager_mainlayout, container,
				false);
		layout_2.setBackgroundColor(Color.BLACK);
		FinanceRowLayout title = (FinanceRowLayout) layout_2
				.findViewById(R.id.quotes_edit_title);
		title.setIsTitle(true);
		itemSelect = (TextView) layout_2
				.findViewById(R.id.quotes_edit_column_choose);
		itemName = (TextView) layout_2
				.findViewById(R.id.quotes_edit_column_product);
		itemTop = (TextView) layout_2
				.findViewById(R.id.quotes_edit_column_notice);
		itemSort = (TextView) layout_2
				.findViewById(R.id.quotes_edit_column_sort);
		UICalculator.setAutoText(itemSelect,
				messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SELECT", "選取"),
				mSelectWidth, UICalculator.getRatioWidth(activity, 12));
		UICalculator.setAutoText(itemName,
				messageProperties.getProperty("EASY_LIST_MANAGER_EDIT_PRONAME", "類別名稱"),
				mTopNameWidth, UICalculator.getRatioWidth(activity, 12));
		// The pin header is sized with mAlertWidth and the sort header with mSelectWidth, matching
		// the ViewTop and ViewMove cells in each row.
		UICalculator.setAutoText(itemTop,
				messageProperties.getProperty("EASY_LIST_MANAGER_EDIT_TOP", "置頂"),
				mAlertWidth, UICalculator.getRatioWidth(activity, 12));
	    UICalculator.setAutoText(itemSort,
				messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SORT", "排序"),
				mSelectWidth, UICalculator.getRatioWidth(activity, 12));
		listViewEdit = (TouchInterceptorListView) layout_2
				.findViewWithTag("ListviewDrag");
		listViewEdit.setDividerHeight(0);
		editadapter = new QuotesEditAdapter();
		listViewEdit.setAdapter(editadapter);
		// Restores the saved scroll spot, which is 0 and 0 on the first show.
		listViewEdit.setSelectionFromTop(mListPosition, mListY);
		listViewEdit.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reads the first attached child. When the list is empty there is none, and the
				// old spot is kept.
				View firstChlidView = view.getChildAt(0);
				if (firstChlidView != null) {
					mListPosition = view.getFirstVisiblePosition();
					mListY = firstChlidView.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listViewEdit.setDropListener(new TouchInterceptorListView.DropListener() {

			@Override
			public void drop(int from, int to) {
				// -100 matches no row index, so every row becomes visible again after the drop.
				editadapter.mHide = -100;
				// The dragged order is already in mCode from drag, so drop only needs to redraw.
				if (from != to || mIsMofity) {
					editadapter.notifyDataSetChanged();
				}
			}
		});
		listViewEdit.setDragListener(new TouchInterceptorListView.DragListener() {
			@Override
			public void drag(int from, int to) {
				// Each move step shifts the code at from to index to, then hides the row now at to
				// so the floating drag image stands in for it.
				if (from != to) {
					mIsMofity = true;

					exchange(mCode, from, to);
					editadapter.mHide = to;
					editadapter.notifyDataSetChanged();
				}
			}
			
			// Moves the element at index x to index y, shifting the others
			private void exchange(final Object[] array, int x, int y) {
				// Copies the array into a list, removes at x and inserts at y, then writes back
				// into the same array so callers see the change. For [A,B,C,D] with x=1 and y=3
				// the result is [A,C,D,B]; with x=3 and y=0 it is [D,A,B,C].
				ArrayList<Object> temp = new ArrayList<Object>();
				for (int i = 0; i < array.length; i++) {
					temp.add(array[i]);
				}
				Object b = temp.remove(x);
				temp.add(y, b);
				for (int i = 0; i < array.length; i++) {
					array[i] = temp.get(i);
				}
			}
		});
		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Saves the spot again because the view can be torn down without a final scroll-state
		// change.
		mListPosition = listViewEdit.getFirstVisiblePosition();
		View v = listViewEdit.getChildAt(0);
		if (v != null) {
			mListY = v.getTop();
		}
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		switch (paramInt) {
		case KeyEvent.KEYCODE_BACK:
			getFragmentManager().popBackStack();
			// Returning true marks the key as handled.
			return true;
		default:
			return super.onKeyDown(paramInt, paramKeyEvent);

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current order and ticks; onCreate reads them back under the same keys.
		outState.putStringArray("NewsCode", mCode);
		outState.putBundle("DeleteSet", mChooseSet);
	}

	/**
	 * Adapter over mCode that rebuilds each row's tick, name, stripe colour and hidden state from
	 * the fragment's fields on every getView.
	 */
	public class QuotesEditAdapter extends BaseAdapter {
		/**
		 * Row index to hide during a drag; the starting value of -1 hides nothing.
		 */
		private int mHide = -1;
		private int mIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
		private int mIconDeleteWidth = (int) UICalculator.getRatioWidth(
				activity, 25);

		@Override
		public int getCount() {
			// A first code that is empty gives an empty list; otherwise each code is one row.
			return (mCode == null || mCode[0].isEmpty()) ? 0 : mCode.length;
		}

		@Override
		public Object getItem(int position) {
			return mCode[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderEdit viewHolder;
			// New rows get their cells sized once and keep their holder in the tag. Recycled rows
			// skip this and are only rebound below.
			if (convertView == null) {
				viewHolder = new ViewHolderEdit();
				convertView = activity.getLayoutInflater().inflate(
						R.layout.easyedit_adapter_layout, parent, false);
				viewHolder.deleteCheck = (DratetoCheckBox) convertView
						.findViewWithTag("ImageDelete");
				viewHolder.nameText = (TextView) convertView
						.findViewWithTag("TextName");
				viewHolder.moveIcon = (ImageView) convertView
						.findViewWithTag("ImageMove");
				viewHolder.topText = (TextView) convertView.findViewWithTag("TextTop");
				convertView.findViewWithTag("ViewDelete")
						.setLayoutParams(
								new LinearLayout.LayoutParams(mSelectWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				convertView.findViewWithTag("ViewName").setLayoutParams(
						new LinearLayout.LayoutParams(mTopNameWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				convertView.findViewWithTag("ViewAlert").setLayoutParams(
						new LinearLayout.LayoutParams(mVoiceWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				convertView.findViewWithTag("ViewTop").setLayoutParams(
						new LinearLayout.LayoutParams(mAlertWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				convertView.findViewWithTag("ViewMove").setLayoutParams(
						new LinearLayout.LayoutParams(mSelectWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				viewHolder.moveIcon
						.setBackgroundResource(R.drawable.ic_move_v3);
				ViewGroup.LayoutParams params1 = viewHolder.deleteCheck
						.getLayoutParams();
				// The tick box and the pin text are square, with sides of ratio widths 25 and 30.
				params1.width = params1.height = mIconDeleteWidth;
				viewHolder.deleteCheck.setLayoutParams(params1);
				ViewGroup.LayoutParams params = viewHolder.moveIcon
						.getLayoutParams();
				params.width = (int) UICalculator.getRatioWidth(activity, 25);
				params.height = (int) UICalculator.getRatioWidth(activity, 10);
				viewHolder.moveIcon.setLayoutParams(params);
				ViewGroup.LayoutParams params3 = viewHolder.topText
						.getLayoutParams();
				params3.width = params3.height = mIconWidth;
				viewHolder.topText.setLayoutParams(params3);
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, (int)UICalculator.getRatioWidth(activity, 48)));
                
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderEdit) convertView.getTag();
			}
			// The colour depends on the index, not on the code, so rows keep the stripe pattern
			// after a move.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(0xFF111416);
			} else {
				convertView.setBackgroundColor(0xFF090A0B);
			}
			// A new listener is set on every bind so that it captures this call's position. A
			// click flips the flag stored under the code currently at that position.
			viewHolder.deleteCheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mIsMofity = true;
					mChooseSet.putBoolean(mCode[position],
							!mChooseSet.getBoolean(mCode[position], false));
				}
			});
			// Set from mChooseSet on every bind because a recycled box may still show another
			// row's state.
			viewHolder.deleteCheck.setChecked(mChooseSet.getBoolean(
					mCode[position], false));
			UICalculator
					.setAutoText(viewHolder.nameText, mCode[position],
							((int) UICalculator.getWidth(activity) * 2 / 5),
							(int) UICalculator.getRatioWidth(activity, 14));

			viewHolder.nameText.invalidate();

			// Rows other than mHide are made visible explicitly, since a recycled view may have
			// been hidden during a drag.
			convertView.setVisibility((mHide == position) ? View.INVISIBLE
					: View.VISIBLE);
			convertView.findViewWithTag("TextTop").setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Row 0 is already on top, so tapping its pin does nothing. Otherwise
							// the code moves to index 0 and the rest shift down: tapping N4 in
							// N1..N6 gives N4,N1,N2,N3,N5,N6.
							if (position != 0) {
								mIsMofity = true;
								exchange(mCode, position, 0);
								editadapter.notifyDataSetChanged();
							}
						}
						
						// Moves the element at index x to index y, shifting the others
						private void exchange(final Object[] array, int x, int y) {
							ArrayList<Object> temp = new ArrayList<Object>();
							for (int i = 0; i < array.length; i++) {
								temp.add(array[i]);
							}
							Object b = temp.remove(x);
							temp.add(y, b);
							for (int i = 0; i < array.length; i++) {
								array[i] = temp.get(i);
							}
						}
					});
			return convertView;
		}
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	private class ViewHolderEdit {
		public DratetoCheckBox deleteCheck;
		public TextView nameText;
		public ImageView moveIcon;
		public TextView topText;
	}
}
