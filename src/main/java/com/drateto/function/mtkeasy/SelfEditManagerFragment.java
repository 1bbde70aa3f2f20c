/*
 * Shows an editable list of the entries in mCode with a delete checkbox, a move-to-top control and
 * a drag handle per row, in columns sized as fractions of the screen width. Drag events from
 * TouchInterceptorListView reorder mCode in place and hide the row under the drag until drop. A
 * tap on the top control moves a row to index 0. Checkbox states live in the mChooseSet bundle
 * keyed by entry string and are saved with the instance state, and the scroll position is kept in
 * fields so it is restored when the view is recreated.
 */
package com.drateto.function.mtkeasy;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SelfEditManagerFragment extends BaseFragment {

	private static String TAG = SelfEditManagerFragment.class.getSimpleName();
	
	private final boolean DEBUG = false;

	private int mSelectWidth;
	private int mTopNameWidth;
	private int mVoiceWidth;
	private int mAlertWidth;
	/**
	 * Maps each entry string to its checked state; entries never toggled read as false.
	 */
	private Bundle mChooseSet;
	private TextView itemSelect;
	private TextView itemName;
	private TextView itemAlert;
	private TextView itemTop;
	private TextView itemSort;
	private SelfEditAdapter editadapter;
	private View layout_2;
	
	LinearLayout editLayout;

	
	private TouchInterceptorListView listViewEdit;
	
	private String[] mCode;
	/**
	 * First visible row and its top offset, kept across view recreation and applied in
	 * onCreateView.
	 */
	private int mListPosition = 0;
	private int mListY = 0; 
	private int gid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState == null) {
			mChooseSet = new Bundle();	
		}else {
			// Restores the selections saved in onSaveInstanceState so checked rows survive
			// recreation.
			mChooseSet = savedInstanceState.getBundle("mChooseSet");
		}

		// mSelectWidth is 15%, mTopNameWidth a quarter, mVoiceWidth 23% and mAlertWidth 22% of the
		// screen width; with the sort column reusing mSelectWidth the five columns add up to 100%.
		// On a 1080 px screen they are 162, 270, 248 and 237 px, truncated by the int cast.
		mSelectWidth = (int) (UICalculator.getWidth(ownerActivity) * 15.0F / 100.0F);
		mTopNameWidth = (int) (UICalculator.getWidth(ownerActivity) / 4.0F);
		mVoiceWidth = (int) (UICalculator.getWidth(ownerActivity) * 23.0F / 100.0F);
		mAlertWidth = (int) (UICalculator.getWidth(ownerActivity) * 22.0F / 100.0F);
	}

	
	/**
	 * Set by any drag step, checkbox tap or move-to-top; makes the drop handler refresh even when
	 * a drag ends where it started.
	 */
	private boolean mIsMofity = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		messageProps = CommonUtility.getMessageProperties(ownerActivity);
		configProps = CommonUtility.getConfigProperties(ownerActivity);

		layout_2 = inflater.inflate(R.layout.editmanager_mainlayout,
				container, false);

		layout_2.setBackgroundColor(Color.BLACK);
		FinanceRowLayout mLayout = (FinanceRowLayout) layout_2.findViewById(R.id.quotes_edit_title);
		mLayout.setIsTitle(true);
		
		itemSelect = (TextView) layout_2.findViewById(
				R.id.quotes_edit_column_choose);
		itemName = (TextView) layout_2.findViewById(
				R.id.quotes_edit_column_product);
		
		itemAlert = (TextView) layout_2.findViewById(
				R.id.quotes_edit_column_voice);
		itemAlert.setVisibility(View.VISIBLE);
		itemTop = (TextView) layout_2.findViewById(
				R.id.quotes_edit_column_notice);
		itemSort = (TextView) layout_2.findViewById(
				R.id.quotes_edit_column_sort);
		
		// Header labels come from messageProps with the given text as fallback, each sized to its
		// column width.
		UICalculator.setAutoText(itemSelect, messageProps.getProperty("FINANCE_LIST_MANAGER_EDIT_SELECT", "選取"), mSelectWidth, UICalculator.getRatioWidth(ownerActivity, 12));
		UICalculator.setAutoText(itemName, messageProps.getProperty("EASY_LIST_MANAGER_EDIT_PRONAME", "類別名稱"), mTopNameWidth, UICalculator.getRatioWidth(ownerActivity, 12));
		UICalculator.setAutoText(itemAlert, messageProps.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT", "警示"), mVoiceWidth, UICalculator.getRatioWidth(ownerActivity, 12));
		UICalculator.setAutoText(itemTop, messageProps.getProperty("EASY_LIST_MANAGER_EDIT_TOP", "置頂"), mAlertWidth, UICalculator.getRatioWidth(ownerActivity, 12));
		UICalculator.setAutoText(itemSort, messageProps.getProperty("FINANCE_LIST_MANAGER_EDIT_SORT", "排序"), mSelectWidth, UICalculator.getRatioWidth(ownerActivity, 12));
		
		listViewEdit = (TouchInterceptorListView) layout_2
				.findViewWithTag("ListviewDrag");

		listViewEdit.setDividerHeight(0);
		editadapter = new SelfEditAdapter();
		
		listViewEdit.setAdapter(editadapter);

		// On first creation both values are 0, so the list starts at the top.
		listViewEdit.setSelectionFromTop(mListPosition, mListY);
		listViewEdit.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only records when a row is attached; with an empty list the previous values are
				// kept.
				View v = view.getChildAt(0);
				if (v != null) {
					mListPosition = view.getFirstVisiblePosition();
					mListY = v.getTop();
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
				// -100 matches no position, so every row becomes visible again after the drop.
				editadapter.mHide = -100;
				if (from != to ||mIsMofity) {
					editadapter.notifyDataSetChanged();	
				}
			}
		});
		
		listViewEdit.setDragListener(new TouchInterceptorListView.DragListener() {
			// Moves one element instead of swapping: it is removed and reinserted at newIndex,
			// shifting those between. With [A,B,C,D], moving 3 to 1 gives [A,D,B,C].
			private void exchange(Object[] array, int preIndex, int newIndex) {
				ArrayList<Object> arr = new ArrayList<Object>();
				for(int i = 0; i < array.length ; i++) {
					arr.add(array[i]);
				}
				arr.add(newIndex, arr.remove(preIndex));
				
				for(int i = 0; i < array.length; i++) {
					array[i] = arr.get(i);
				}
			}
			
			@Override
			public void drag(int from, int to) {
				// Called as the dragged row passes each position, so mCode follows the drag step
				// by step and the row now at the target index is hidden.
				if (from != to) {
					mIsMofity = true;
					exchange(mCode, from, to);
					editadapter.mHide = to;
					editadapter.notifyDataSetChanged();
				}
			}
		});

		editLayout = (LinearLayout) layout_2
				.findViewById(R.id.androidcht_ui_finance_edit_layout);
		
		editLayout.setVisibility(View.VISIBLE);

		Button buttonConfirm = (Button) layout_2
		.findViewById(R.id.left_edit_confirm_button);
		Button buttonDelete = (Button) layout_2
		.findViewById(R.id.right_edit_delete_button);
		
		

		return layout_2;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Saved again here so the position is current even if no scroll state change happened.
		mListPosition = listViewEdit.getFirstVisiblePosition();
		View v = listViewEdit.getChildAt(0);
		if(v != null)  mListY = v.getTop();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBundle("mChooseSet", mChooseSet);
	}
	
	public class SelfEditAdapter extends BaseAdapter {
		
		/**
		 * Position of the row drawn invisible during a drag; -1 and -100 hide nothing.
		 */
		private int mHide = -1;
		private int mIconWidth = (int)UICalculator.getRatioWidth(ownerActivity, 30);
		private int mIconDeleteWidth = (int)UICalculator.getRatioWidth(ownerActivity, 25);

		@Override
		public int getCount() {
			if(mCode == null) return 0;
			
			// A first entry that is an empty string makes the list count as empty, whatever the
			// length of mCode.
			if(mCode[0].isEmpty()) {
				return 0;
			}
			
			return mCode.length;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderEdit holder = null;
			
			if(convertView == null) {
				holder = new ViewHolderEdit();
				convertView = ownerActivity.getLayoutInflater().inflate(R.layout.easyedit_adapter_layout, parent, false);
				holder.deleteCheck = (DratetoCheckBox) convertView.findViewWithTag("ImageDelete");
				holder.moveImage = (ImageView) convertView.findViewWithTag("ImageMove");
				holder.nameView = (TextView) convertView.findViewWithTag("TextName");
				holder.topView = (TextView) convertView.findViewWithTag("TextTop");
				
				// Cells get the same widths as the header columns so they line up.
				convertView.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(mSelectWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				convertView.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(mTopNameWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				convertView.findViewWithTag("ViewAlert").setLayoutParams(new LinearLayout.LayoutParams(mVoiceWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				convertView.findViewWithTag("ViewTop").setLayoutParams(new LinearLayout.LayoutParams(mAlertWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				convertView.findViewWithTag("ViewMove").setLayoutParams(new LinearLayout.LayoutParams(mSelectWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				
				holder.moveImage.setBackgroundResource(R.drawable.ic_move_v3);
				
				ViewGroup.LayoutParams params = holder.deleteCheck.getLayoutParams();
				//全部設定為寬度
				params.width = params.height = mIconDeleteWidth;
				holder.deleteCheck.setLayoutParams(params);
				
				params = holder.moveImage.getLayoutParams();
				params.width = (int) UICalculator.getRatioWidth(ownerActivity, 25);
				params.height = (int) UICalculator.getRatioWidth(ownerActivity, 10);
				holder.moveImage.setLayoutParams(params);
				
				params = holder.topView.getLayoutParams();
				//全部設定為寬度
				params.width = params.height = mIconWidth;
				holder.topView.setLayoutParams(params);
				
				

				// 設定listview每一列的高度
				int height = (int) UICalculator.getRatioWidth(ownerActivity, 48);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height));

				convertView.setTag(holder);
			}else {
				holder = (ViewHolderEdit)convertView.getTag();
			}
			
			// Backgrounds alternate by position, so they stay in step after reordering and
			// recycling.
			if(position % 2 == 0) {
				convertView.setBackgroundColor(0xff111416);
			}else {
				convertView.setBackgroundColor(0xff090a0b);
			}
			
			// Listeners are reattached on every bind because they capture position, which changes
			// when a row view is recycled.
			holder.deleteCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIsMofity = true;
					// Entries with equal strings share one flag.
					mChooseSet.putBoolean(mCode[position], !mChooseSet.getBoolean(mCode[position], false));
				}
			});
			//設定刪除狀態
			holder.deleteCheck.setChecked(mChooseSet.getBoolean(mCode[position], false));	
			//設定顯示的名稱
			UICalculator.setAutoText(holder.nameView,mCode[position], (int) UICalculator.getWidth(ownerActivity) * 2 / 5, (int) UICalculator.getRatioWidth(ownerActivity, 14));
			holder.nameView.invalidate();
			// Set both ways because a recycled view may still carry the previous visibility.
			convertView.setVisibility(mHide == position ? View.INVISIBLE : View.VISIBLE);
			
			convertView.findViewWithTag("TextTop").setOnClickListener(new View.OnClickListener() {
				// Same remove-and-insert move as the drag listener: moving position 2 to 0 in
				// [A,B,C] gives [C,A,B].
				private void exchange(Object[] array, int preIndex, int newIndex) {
					ArrayList<Object> arr = new ArrayList<Object>();
					for(int i = 0; i < array.length ; i++) {
						arr.add(array[i]);
					}
					arr.add(newIndex, arr.remove(preIndex));
					
					for(int i = 0; i < array.length; i++) {
						array[i] = arr.get(i);
					}
				}
				
				@Override
				public void onClick(View v) {
					// The first row is already at the top.
					if(position == 0) return;
					mIsMofity = true;
					exchange(mCode, position, 0);
					editadapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
	}
	
	/**設定自選群的ID**/
	public void setSelfGid(int gid) {
		this.gid = gid;
	}
	

	/**
	 * Caches a row's child views so recycled rows skip the tag lookups.
	 */
	private class ViewHolderEdit {
		DratetoCheckBox deleteCheck;
		ImageView moveImage;
		TextView nameView;
		TextView topView;
	}
	
}
