/*
 * Shows the user's saved smart-choose groups as a list in which rows can be reordered by dragging,
 * ticked and deleted, and writes the resulting order back to shared preferences. onCreate builds
 * the working list mCode and a title-to-uniqueId table from the "EditAllData" argument, or
 * restores the list, tick set and modified flag from saved state. onCreateView wires the action
 * bar, column headers, list adapter and drag/drop listeners, all of which edit mCode in place.
 * Ticks live in the mDeleteSet bundle, and a Handler both performs deletion and toggles the delete
 * button's look. The order is saved as "title:uniqueId" pairs joined by "@", for example
 * "A:u1@B:u2".
 */
package com.drateto.function.mtksmart;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;
import java.util.Hashtable;

public class SmartEditGroup extends BaseFragment {
	private static String TAG = SmartEditGroup.class.getSimpleName();
	private static boolean DEBUG = false;

	private DratetoTextView actionTitle;

	private ChooseEditAdapter editAdapter;
	private TouchInterceptorListView listViewEdit;
	private TextView itemSelect;
	private TextView itemEditGroup; // 100%-15%*2
	private TextView itemSort;

	private View layout_2;

	/**
	 * Tick state per row, keyed by String.valueOf(gid) with a boolean value; ticking gid 7 twice
	 * stores "7" true, then false.
	 */
	private Bundle mDeleteSet;
	/**
	 * Working list that the adapter displays and that drag, delete and save all read and rewrite.
	 */
	private ArrayList<EditItem> mCode;
	private int listNameWidth;

	private DratetoActionBarButton backBtn;
	private Button delete;
	
	private View actionBar;
	private int mSelectWidth;
	private int mChooseGroupWidth;

	/**
	 * Groups supplied through the fragment arguments; only gid, grouptitle and uniqueId are read
	 * from each.
	 */
	private ArrayList<SmartFace> datas;
	/**
	 * Maps a group title to its uniqueId so the saved string can pair them; titles are the keys,
	 * so two groups with the same title share one entry.
	 */
	private Hashtable<String,String> shareData;
	
	private int mListPosition = 0;
	private int mListY = 0;
	/**
	 * Set by a drag that moves a row or by any checkbox click; the back button saves the order
	 * only when it is true.
	 */
	private boolean mIsMofity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageProperties = CommonUtility.getMessageProperties(activity);
		
		configProperties = CommonUtility.getConfigProperties(activity);
		
		if (getArguments() != null) {
			
			
			// shareData is rebuilt here from the arguments on every creation, while mCode may be
			// replaced just below by the saved-state copy.
			if((datas = arguments.getParcelableArrayList("EditAllData"))!= null){
				mCode = new ArrayList<EditItem>();
				shareData = new Hashtable<String,String>();
				for (SmartFace data : datas) {
					EditItem edit = new EditItem();
					edit.gid = data.gid;
					edit.groupTitle = data.grouptitle;
					mCode.add(edit);
					
					shareData.put(data.grouptitle, data.uniqueId);
				}
			}
		} else {
			mCode = null;
		}

		if (savedInstanceState == null) {
			mDeleteSet = new Bundle();
		} else {
			// On re-creation the saved list wins, so reorders and deletions made before the
			// restart are kept.
			mCode = savedInstanceState.getParcelableArrayList("GroupItemCode");
			mDeleteSet = savedInstanceState.getBundle("DeleteSet");
			mIsMofity = savedInstanceState.getBoolean("IsMofity", false);
		}

		// Column widths as shares of screen width: 15% for the select and sort columns and 70% for
		// the name, so 1080 px gives 162, 756 and 162.
		mSelectWidth = (int) (UICalculator.getWidth(activity) * 15 / 100);
		mChooseGroupWidth = (int) (UICalculator.getWidth(activity) * 7 / 10);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		host.setBottomMenu();
		host.setBottomMenuEnable(false);

		// The cast applies to the width before the integer multiply and divide, e.g. 1080 * 7 / 10
		// = 756.
		listNameWidth = (int) UICalculator.getWidth(activity) * 7 / 10;

		actionBar = inflater.inflate(R.layout.smartchoose_group_edit_layout,
				container, false);

		backBtn = (DratetoActionBarButton) actionBar
				.findViewById(R.id.edit_back_btn);
		backBtn.setText(messageProperties.getProperty("BACK", "返回"));
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mIsMofity){
					// Joins the current row order into "title:uniqueId@..." and drops the trailing
					// "@" before storing it under KEY_OF_GROUP_SELFCHOOSE.
					StringBuilder newSort = new StringBuilder();
					if (mCode != null) {
						// Save favorite data
						for (EditItem item : mCode) {
							if(shareData != null){
								newSort.append(item.groupTitle);
								newSort.append(":");
								newSort.append(shareData.get(item.groupTitle));
								newSort.append("@");
							}
						}
						String temp = newSort.toString();
						if(newSort.toString().endsWith("@")){
							temp = newSort.toString().substring(0,newSort.toString().length()-1);
						}
						if(DEBUG){
							Log.d(TAG, "  newSort = "+temp );
						}
						
						SharePreferenceManager spf = new SharePreferenceManager(activity);
						spf.loadPreference();
						spf.putString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, temp);
					}
				}
				
				// Leaves the screen whether or not anything was saved.
				getFragmentManager().popBackStack();
			}
		});

		actionTitle = (DratetoTextView) actionBar
				.findViewById(R.id.actionbar_title);
		actionTitle.setTextSize(UICalculator.getRatioWidth(activity, 20));
		actionTitle.setGravity(Gravity.CENTER);
		actionTitle.setText(configProperties.getProperty("SMART_CHOOSE_EDIT_TITLE", "設定"));

		getFragmentActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getFragmentActionBar().setCustomView(actionBar);

		layout_2 = inflater.inflate(R.layout.smart_choose_edit_main_layout,
				container, false);

		// 設置 edit_title
		FinanceRowLayout title = (FinanceRowLayout) layout_2
				.findViewById(R.id.quotes_edit_title);
		title.setIsTitle(true);

		itemSelect = (TextView) layout_2
				.findViewById(R.id.quotes_edit_column_choose);
		itemEditGroup = (TextView) layout_2
				.findViewById(R.id.quotes_edit_column_group);
		itemSort = (TextView) layout_2.findViewById(R.id.quotes_edit_column_sort);

		UICalculator.setAutoText(itemSelect,
				messageProperties.getProperty("SMART_EDIT_SELECT", "選取"),
				mSelectWidth, UICalculator.getRatioWidth(activity,
						12));
		UICalculator.setAutoText(itemEditGroup,
				messageProperties.getProperty("SMART_EDIT_CHOOSE_GROUP", "選股群組"),
				mChooseGroupWidth, UICalculator.getRatioWidth(activity,
						12));
		UICalculator.setAutoText(itemSort,
				messageProperties.getProperty("SMART_EDIT_SORT", "排序"),
				mSelectWidth, UICalculator.getRatioWidth(activity,
						12));

		listViewEdit = (TouchInterceptorListView) layout_2
				.findViewWithTag("ListviewDrag");
		listViewEdit.setBackgroundColor(0xff111416);

		editAdapter = new ChooseEditAdapter();
		listViewEdit.setAdapter(editAdapter); 
		// Restores the scroll position captured by the scroll listener or onDestroyView when the
		// view is rebuilt from the back stack.
		listViewEdit.setSelectionFromTop(mListPosition, mListY);
		listViewEdit.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Records the first visible row and its top offset whenever the scroll state
				// changes, so the position survives view re-creation.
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
				// Clears the hidden-row marker; -100 matches no position, so every row becomes
				// visible again once the list is refreshed.
				editAdapter.mHide = -100;
				// A drop onto the starting row with no earlier change skips the refresh.
				if(from == to && !mIsMofity){
					return ;
				}
				editAdapter.notifyDataSetChanged();
			}
		});
		listViewEdit.setDragListener(new TouchInterceptorListView.DragListener() {
			// Moves rather than swaps: the element at src is removed from a copy and inserted at
			// dst, then the copy is written back; [A,B,C,D] with src 0, dst 2 becomes [B,C,A,D].
			private void exchange(ArrayList list, int src, int dst) {
				ArrayList cp = new ArrayList();
				for (int t = 0; t < list.size(); t++) {
					cp.add(list.get(t));
				}
				Object obj = cp.remove(src);
				cp.add(dst, obj);
				for (int i = 0; i < list.size(); i++) {
					list.set(i, cp.get(i));
				}
			}

			@Override
			public void drag(int from, int to) {
				if (from != to) {
					// Each step of a drag moves the row within mCode at once, and the row at its
					// new position is hidden while the drag is in progress.
					mIsMofity = true;
					exchange(mCode, from, to);
					editAdapter.mHide = to;
					editAdapter.notifyDataSetChanged();

				}
			}
		});

		LinearLayout delete_layout = (LinearLayout) layout_2
				.findViewById(R.id.androidcht_ui_finance_edit_layout);
		delete_layout.setBackgroundColor(0xff050506);

		delete = (Button) layout_2.findViewById(R.id.right_edit_delete_button);

		// The message is queued, so it runs after onCreateView returns, when the delete button
		// below has been assigned.
		handler.sendEmptyMessage(HANDLER_DELETE_BTN_BG);
		UICalculator.setAutoText(delete, messageProperties
				.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE", "刪除"),
				mSelectWidth * 2, UICalculator.getRatioWidth(activity, 14));
		delete.getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 40);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handler.sendEmptyMessage(HANDLER_DELETE_ITEM);
			}
		});

		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Captures the scroll position once more as the view goes away, covering scrolls that did
		// not end in a state change.
		mListPosition =listViewEdit.getFirstVisiblePosition(); 
		View v = listViewEdit.getChildAt(0);
		if (v != null) { 
			mListY = v.getTop();
		}
	
	}

	private final int HANDLER_DELETE_ITEM = 0;
	private final int HANDLER_DELETE_BTN_BG = 1;
	/**
	 * Message-driven actions: HANDLER_DELETE_ITEM removes ticked rows and saves the order,
	 * HANDLER_DELETE_BTN_BG enables or dims the delete button according to the tick count.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DELETE_ITEM:
				StringBuilder newSort = new StringBuilder();
				ArrayList<EditItem> temp = new ArrayList<EditItem>();
				// Copies each row whose gid is not ticked true into temp and appends its pair to
				// the saved string in the same pass, so the stored order equals the remaining
				// list.
				for (int i = 0; i < mCode.size(); i++) {
					if(mDeleteSet.containsKey(String.valueOf(mCode.get(i).gid))){
						if(mDeleteSet.getBoolean(String.valueOf(mCode.get(i).gid))){
							continue;
						}
					}
					EditItem item = new EditItem();
					item.groupTitle = mCode.get(i).groupTitle;
					item.gid = mCode.get(i).gid;
					temp.add(item);
					newSort.append(mCode.get(i).groupTitle);
					newSort.append(":");
					newSort.append(shareData.get(mCode.get(i).groupTitle));
					newSort.append("@");
				}
				
				mCode.clear();
				// mCode is replaced by a new list; ticks of removed gids stay in mDeleteSet, but
				// the button count below ignores them because it only checks gids still in mCode.
				mCode = (ArrayList<EditItem>) temp.clone();
				
				String newSortResult = newSort.toString();
				if(newSort.toString().endsWith("@")){
					newSortResult = newSort.toString().substring(0,newSort.toString().length()-1);
				}
				if(DEBUG){
					Log.d(TAG, "  newSort = "+newSortResult);
				}
				
				if(newSortResult == null){
					newSortResult = "";
				}
				SharePreferenceManager spf = new SharePreferenceManager(activity);
				spf.loadPreference();
				// Deletion is saved at once, without waiting for the back button.
				spf.putString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, newSortResult);
				
				editAdapter.notifyDataSetChanged();
				// Re-evaluates the button, which turns dim after a deletion because no remaining
				// row is ticked.
				handler.sendEmptyMessage(HANDLER_DELETE_BTN_BG);
				return true;
			case HANDLER_DELETE_BTN_BG:
				int num = 0;
				// Counts ticked rows still present in mCode; a count of zero dims the button and
				// makes it unclickable.
				if (mDeleteSet != null && mCode != null) {
					for (int k = 0; k < mCode.size(); k++) { 
						if (mDeleteSet.getBoolean(
								String.valueOf((mCode.get(k).gid)), false)) {
							
							num++;
						}
					}
				}

				if (num == 0) {
					delete.setBackgroundColor(0x88AF0000);
					delete.setTextColor(0x88FFFFFF);
					delete.setClickable(false);
				} else {
					delete.setBackgroundResource(R.drawable.drateto_button_red);
					delete.setTextColor(0xFFFFFFFF);
					delete.setClickable(true);
				}
				return true;
			}
			return false;
		}
	});

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key pops the back stack and consumes the event without running the back
			// button's save step.
			getFragmentManager().popBackStack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the three pieces of editing state that onCreate reads back under the same keys.
		outState.putParcelableArrayList("GroupItemCode", mCode);
		outState.putBundle("DeleteSet", mDeleteSet);
		outState.putBoolean("IsMofity", mIsMofity);
	}

	/**
	 * Parcelable so the list can be stored in a Bundle; writeToParcel and the Parcel constructor
	 * must keep the same order, gid then groupTitle.
	 */
	private static class EditItem implements Parcelable {
		int gid;
		String groupTitle;

		public static final Creator<EditItem> CREATOR = new Creator<EditItem>() {
			@Override
			public EditItem createFromParcel(Parcel in) {
				return new EditItem(in);
			}

			@Override
			public EditItem[] newArray(int size) {
				return new EditItem[size];
			}
		};

		public EditItem() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(gid);
			dest.writeString(groupTitle);
		}

		protected EditItem(Parcel in) {
			gid = in.readInt();
			groupTitle = in.readString();
		}
	}

	/**
	 * View references cached in each row's tag so recycled rows skip the findViewWithTag lookups.
	 */
	private class ViewHolderEdit {
		DratetoCheckBox checkBox;
		ImageView moveIcon;
		TextView nameText;
	}

	public class ChooseEditAdapter extends BaseAdapter {
		/**
		 * Position of the row to draw invisible during a drag; -1 and -100 match no row.
		 */
		private int mHide = -1;
		private int mIconDeleteWidth;
		

		@Override
		public int getCount() {
			return mCode == null ? 0 : mCode.size();
		}

		@Override
		public Object getItem(int position) {
			return mCode == null ? null : mCode.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so it changes whenever rows are moved or deleted.
			return position;
		}

		public ChooseEditAdapter() {
			super();
			mIconDeleteWidth = (int) UICalculator.getRatioWidth(activity, 25);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View itemEdit = null;
			ViewHolderEdit holderEdit = null;
			// New rows are inflated and sized once: the three cells get the 15/70/15 widths, the
			// checkbox a square icon and the row a fixed height; recycled rows only reuse the
			// holder.
			if (convertView == null) {
				holderEdit = new ViewHolderEdit();

				itemEdit = activity.getLayoutInflater().inflate(
						R.layout.smart_chooseforedit_adapterlayout, parent,
						false);
				holderEdit.checkBox = (DratetoCheckBox) itemEdit
						.findViewWithTag("ImageDelete");
				holderEdit.moveIcon = (ImageView) itemEdit
						.findViewWithTag("ImageMove");
				holderEdit.nameText = (TextView) itemEdit
						.findViewWithTag("TextName");

				itemEdit.findViewWithTag("ViewDelete").setLayoutParams(
						new LinearLayout.LayoutParams(mSelectWidth,
								ViewGroup.LayoutParams.MATCH_PARENT));
				itemEdit.findViewWithTag("ViewName").setLayoutParams(
						new LinearLayout.LayoutParams(mChooseGroupWidth,
								ViewGroup.LayoutParams.MATCH_PARENT));

				itemEdit.findViewWithTag("ViewMove").setLayoutParams(
						new LinearLayout.LayoutParams(mSelectWidth,
								ViewGroup.LayoutParams.MATCH_PARENT));

				ViewGroup.LayoutParams deleteIcon = holderEdit.checkBox
						.getLayoutParams();

				deleteIcon.height = deleteIcon.width = mIconDeleteWidth;
				holderEdit.checkBox.setLayoutParams(deleteIcon);

				ViewGroup.LayoutParams moveIcon = holderEdit.moveIcon
						.getLayoutParams();
				moveIcon.width = (int) UICalculator.getRatioWidth(activity, 25);
				moveIcon.height = (int) UICalculator.getRatioWidth(activity, 10);
				holderEdit.moveIcon.setLayoutParams(moveIcon);
				itemEdit.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator
								.getRatioWidth(activity, 48)));
				itemEdit.setTag(holderEdit);
			} else {
				itemEdit = convertView;
				holderEdit = (ViewHolderEdit) itemEdit.getTag();
			}

			// The listener is replaced on every bind so it uses this row's current position; a
			// click flips that gid's tick and refreshes the delete button.
			holderEdit.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIsMofity = true;
					if(DEBUG)
					Log.d(TAG, " click ID = "+String.valueOf(mCode.get(position).gid));
					mDeleteSet.putBoolean(String.valueOf(mCode.get(position).gid),
							!mDeleteSet.getBoolean(String.valueOf(
									mCode.get(position).gid), false));
					handler.sendEmptyMessage(HANDLER_DELETE_BTN_BG);
				}
			});
			// Rows with no entry in mDeleteSet show as unticked.
			holderEdit.checkBox.setChecked(mDeleteSet.getBoolean(
					String.valueOf(mCode.get(position).gid), false));

			holderEdit.nameText.setGravity(Gravity.CENTER_VERTICAL);
			UICalculator.setAutoText(holderEdit.nameText,
					mCode.get(position).groupTitle, listNameWidth,
					UICalculator.getRatioWidth(activity, 16));

			// Hides only the row at mHide, giving the dragged row's slot an empty look while it is
			// moved.
			itemEdit.setVisibility((mHide == position ? View.INVISIBLE
					: View.VISIBLE));

			return itemEdit;
		}
	}
}
