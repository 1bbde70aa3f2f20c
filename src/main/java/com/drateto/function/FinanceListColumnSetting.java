/*
 * Lets the user reorder the columns of a finance list by dragging rows, and saves that order as
 * comma-separated positions within a default sort list. onCreate fills the sort list and the
 * current column keys, and onCreateView builds the action bar, a restore-defaults button and a
 * drag list whose adapter reads mColumnName directly. Drag callbacks move entries inside
 * mColumnName and set mIsModify, so the back button and back key ask whether to save before
 * popping the back stack. saveV3 turns the keys into index strings for storage and then puts the
 * keys back from mTmpColumnName, so the list keeps showing names.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptor;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class FinanceListColumnSetting extends BaseFragment {
	
	private static final String TAG = "FinanceListColumnSetting";
	private static boolean DEBUG = false;

	private View layout_2 = null;
	private DratetoButton btnRecovery;

	private TouchInterceptor list;

	private CustomAdapter mAdapter;
	
	/**
	 * Column keys in on-screen order; the adapter reads this field on every call, and drags
	 * reorder the array in place.
	 */
	private String[] mColumnName;
	/**
	 * Reference order of all column keys; a column is stored as its position in this array.
	 */
	private String[] mColumnNameSort;
	/**
	 * Copy of the keys taken in saveV3 so they can be restored after being replaced by index
	 * strings.
	 */
	private String[] mTmpColumnName;

	/**
	 * Set by any drag and cleared by saveV3; decides whether leaving the screen first asks to
	 * save.
	 */
	private boolean mIsModify = false;
	

	private class CustomAdapter extends BaseAdapter {

		private final int mLayout;

		/**
		 * Position drawn invisible so the slot under a dragged row shows as a gap; -1 at start and
		 * -100 after a drop match no row.
		 */
		private int mHide = -1;
		private int mIndicatorSize = 7;
		private final LayoutInflater mInflater;

		public CustomAdapter() {
			mInflater = LayoutInflater.from(ownerActivity);
			if(Utility.CheckPAD(ownerActivity))
				mLayout = R.layout.fragment_finance_list_col_item2;
			else
				mLayout = R.layout.fragment_finance_list_col_item;

			float density = ownerActivity.getResources().getDisplayMetrics().density;
			// Converts 7 dp to pixels, for example 14 on a screen of density 2.0.
			mIndicatorSize = (int)(mIndicatorSize * density);
		}

		@Override
		public int getCount() {
			return mColumnName.length;
		}

		@Override
		public Object getItem(int position) {
			return mColumnName[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call instead of reusing convertView, and sets
			// visibility both ways so every row starts from a known state.
			View v = mInflater.inflate(mLayout, null);

			((TextView) v.findViewById(R.id.text))
					.setText(messageProps.getProperty(mColumnName[position], ""));

			if (mHide == position)
				v.setVisibility(View.INVISIBLE);
			else
				v.setVisibility(View.VISIBLE);
			return v;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// for v3 start
		mColumnNameSort = messageProps.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");

		// The saved setting is stored per product, under the product id plus a fixed suffix.
		String customSetting = DBUtility.loadData(ownerActivity, CommonInfo.prodID + "_ColumnSetting_MutipleMode");

		if (DEBUG)
			Log.d(TAG, "customSetting:" + customSetting);

		if (customSetting != null && !customSetting.equals("")) {
			try {
				String regularExpression = ";";
				
				// Both ';' and ',' act as separators: "3;0,5" gives indices 3, 0 and 5, each
				// mapped to the key at that position of mColumnNameSort.
				final String[] v3_cols = customSetting.replaceAll(regularExpression, ",").split(",");
				mColumnName = null;
				mColumnName = new String[v3_cols.length];
				
				mTmpColumnName = null;
				mTmpColumnName = new String[v3_cols.length];
				for (int i = 0; i < v3_cols.length; i++) {
					mColumnName[i] = mColumnNameSort[Integer.parseInt(v3_cols[i])];
					mTmpColumnName[i] = mColumnName[i];
				}
				if (DEBUG)
					Log.d(TAG, "else mColumnName:" + mColumnName);
			} catch (NullPointerException e) {
				if(DEBUG)
					Log.e(TAG,"regularExpression == null->" + e.toString());
			}

			// A saved setting of exactly 12 columns is widened to 15 by copying them and appending
			// three fixed keys after them.
			if (mColumnName.length == 12) {
				String[] tempColumnName = mColumnName;
				mColumnName = null;
				mColumnName = new String[15];
				System.arraycopy(tempColumnName, 0, mColumnName, 0, tempColumnName.length);
				mColumnName[12] = "STKITEM_BUY_VOLUM1";
				mColumnName[13] = "STKITEM_SELL_VOLUM1";
				mColumnName[14] = "STKITEM_YCLOSE";
			}

		} else {
			mColumnName = messageProps.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN",
					"").split(",");
			if (DEBUG) {
				Log.d(TAG, "if mColumnName:" + mColumnName);
			}
		}
		// for v3 end
		mColumnName = STKItemUtility.getCustomColumnNameV3(ownerActivity, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View actionBarStyleView = inflater.inflate(R.layout.actionbar_style_simple,
				container, false);
		DratetoActionBarButton left = (DratetoActionBarButton) actionBarStyleView
				.findViewById(R.id.actionbar_left);
		left.setText(messageProps.getProperty("BACK", ""));
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With unsaved drags a yes/no dialog appears: yes saves and then leaves, while no
				// and cancel leave without saving.
				if (mIsModify) {
					DialogUtility
							.showTwoButtonAlertDialog(
									ownerActivity,
									messageProps.getProperty("CONFIRM_ADD_CUSTOMER", ""),
									messageProps.getProperty("YES", "是"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											saveV3();
											getFragmentManager()
													.popBackStack();
										}
									},
									messageProps.getProperty("NO", "否"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											getFragmentManager()
													.popBackStack();
										}
									}, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											dialog.dismiss();
											getFragmentManager()
													.popBackStack();
										}
									}).show();
				} else {
					if (DEBUG) {
						Log.d(TAG, messageProps.getProperty("BACK", ""));
					}
					getFragmentManager().popBackStack();
				}

			}
		});

		DratetoActionBarButton right = (DratetoActionBarButton) actionBarStyleView
				.findViewById(R.id.actionbar_right);
		right.setVisibility(View.VISIBLE);
		right.setText(messageProps.getProperty("SAVE", "儲存"));
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DEBUG) {
					Log.d(TAG, messageProps.getProperty("SAVE", ""));
				}
				// Saving here keeps the screen open; only the back paths pop the back stack.
				saveV3();
			}
		});

		DratetoTextView title = (DratetoTextView) actionBarStyleView
				.findViewById(R.id.actionbar_title);
		title.setText(messageProps.getProperty("FINANCE_LIST_COLUMN_TITLE", ""));
		title.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
		title.setGravity(Gravity.CENTER);
		// set ActionBar
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarStyleView);

		layout_2 = inflater.inflate(R.layout.fragment_finance_list_col_edit_view,
				container, false);

		UICalculator.setAutoText((TextView) layout_2.findViewById(R.id.title_0), messageProps
				.getProperty("COLUMN_NAME"), (int) UICalculator.getWidth(ownerActivity),
				UICalculator.getRatioWidth(ownerActivity, 18));
		UICalculator.setAutoText((TextView) layout_2.findViewById(R.id.title_1), messageProps
				.getProperty("MOVE"), (int) UICalculator.getWidth(ownerActivity),
				UICalculator.getRatioWidth(ownerActivity, 18));

		WindowManager.LayoutParams params = new  WindowManager.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		
		btnRecovery = (DratetoButton) layout_2.findViewById(R.id.btnRecovery);

		UICalculator.setAutoText(btnRecovery,
				messageProps.getProperty("RECOVERY_DEFAULT"),
				(int) UICalculator.getWidth(ownerActivity) / 4,
				UICalculator.getRatioWidth(ownerActivity, 12));
		btnRecovery.getLayoutParams().height = (int) UICalculator.getRatioWidth(
				ownerActivity, 36);
		btnRecovery.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		
		btnRecovery.getLayoutParams().width = (int) UICalculator
				.getWidth(ownerActivity) / 4;
		// In the old-version show mode the button gets a transparent selector background.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
			btnRecovery.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		btnRecovery.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (DEBUG) {
					Log.d(TAG, messageProps.getProperty("RECOVERY_DEFAULT"));
				}

				DialogUtility.showTwoButtonAlertDialog(
						ownerActivity,
						android.R.drawable.ic_dialog_alert,
						messageProps.getProperty("MSG_NOTIFICATION"),
						messageProps.getProperty("FINANCE_LIST_COLUMN_CONFIGM_RECOVERY"),
						messageProps.getProperty("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Replacing the array rather than editing it is enough, because
								// the adapter reads the field on each call; saveV3 then stores the
								// defaults and refreshes the list.
								mColumnName = null;
								mColumnName = messageProps
										.getProperty(
												"FINANCE_LIST_MANAGER_DEFAULT_COLUMN",
												"").split(",");

								saveV3();
							}
						},
						messageProps.getProperty("CANCEL"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (DEBUG) {
									Log.d(TAG, messageProps.getProperty("CANCEL"));
								}
								dialog.dismiss();
							}
						}).show();
			}
		});

		list = (TouchInterceptor) layout_2.findViewById(android.R.id.list);
		list.setCacheColorHint(0);
		mAdapter = new CustomAdapter();
		list.setAdapter(mAdapter);
		list.setDropListener(new TouchInterceptor.DropListener() {
			@Override
			public void drop(int from, int to) {
				// -100 matches no position, so every row becomes visible again once the drag ends.
				mAdapter.mHide = -100;
				mAdapter.notifyDataSetChanged();
			}

		});

		list.setDragListener(new TouchInterceptor.DragListener() {
			// Moves the entry at currentPos to nextPos and shifts the ones between, rather than
			// swapping: [A,B,C,D] with 0 and 2 becomes [B,C,A,D]. The result is written back into
			// the same array, so the adapter sees it.
			private void exchange(String[] SymbolList, int currentPos, int nextPos) {
				ArrayList<String> tempList = new ArrayList<String>();

				for (int i = 0; i < SymbolList.length; i++)
					tempList.add(SymbolList[i]);

				tempList.add(nextPos, tempList.remove(currentPos));

				for (int i = 0; i < SymbolList.length; i++)
					SymbolList[i] = tempList.get(i);
			}

			@Override
			public void drag(int from, int to) {
				mIsModify = true;
				exchange(mColumnName, from, to);
				// Hiding the row at the target position leaves a gap where the dragged row will
				// land.
				mAdapter.mHide = to;
				mAdapter.notifyDataSetChanged();
			}
		});
		
		layout_2.setBackgroundColor(Color.BLACK);
		return layout_2;
	}

	private void saveV3() {
		mIsModify = false;
		
		// Keep the column names before they are overwritten with index strings below, so they can
		// be put back afterwards. The copy is allocated here when it is missing or too short.
		for(int j=0; j<mColumnName.length; j++){
			if (mTmpColumnName == null || mTmpColumnName.length < mColumnName.length)
				mTmpColumnName = new String[mColumnName.length];
			
			mTmpColumnName[j] = mColumnName[j];
		}
		
		// store each column as its index in the default sort order
		for(int i=0; i<mColumnName.length; i++){
			for(int j=0; j<mColumnNameSort.length; j++){
				// With sort order [X,Y,Z] and columns [Z,X] the columns become "2" and "0"; a key
				// missing from the sort list stays as its name.
				if(mColumnName[i].equals(mColumnNameSort[j])){
					mColumnName[i] = Integer.toString(j);
				}
			}
		}
		// Joins with commas and no trailing comma, giving "2,0" in the example above.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mColumnName.length; i++) {

			sb.append(mColumnName[i]);

			if (i != mColumnName.length - 1)
				sb.append(",");
		}
		if (DEBUG)
			Log.d("TEXT", "cols.toString() : " + sb.toString());
		STKItemUtility.saveCustomColumnV3(ownerActivity, 0, sb.toString());
		// The property lookup below needs messageProps, so it is reloaded here if it has been cleared.
		if(messageProps == null)
			messageProps = CommonUtility.getMessageProperties(ownerActivity);
		Toast.makeText(ownerActivity, messageProps.getProperty("LIST_COLUMN_SETTING_OK"),
				Toast.LENGTH_SHORT).show();
		// Puts the keys back, because the adapter shows mColumnName and would otherwise list index
		// strings.
		for (int i = 0; i < mColumnName.length; i++)
			mColumnName[i] = mTmpColumnName[i];

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mAdapter != null) {
			// Drops the adapter reference once the list view is gone; a new adapter is built in
			// the next onCreateView.
			mAdapter = null;
		}
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same flow as the action bar back button: ask to save when modified, otherwise pop
		// straight away.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (DEBUG) {
				Log.d(TAG, "KEYCODE_BACK");
			}
			if (mIsModify) {
				DialogUtility.showTwoButtonAlertDialog(ownerActivity,
						messageProps.getProperty("CONFIRM_ADD_CUSTOMER", ""),
						messageProps.getProperty("YES", "是"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								saveV3();
								getFragmentManager().popBackStack();
							}
						}, messageProps.getProperty("NO", "否"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								getFragmentManager().popBackStack();
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								getFragmentManager().popBackStack();
							}
						}).show();
			} else {
				if (DEBUG)
					Log.d(TAG, "no change!");
				getFragmentManager().popBackStack();
			}
		} else {
			if (DEBUG) {
				Log.d(TAG, "onKeyDown:" + Integer.toString(keyCode));
			}
		}
		// Returns true for every key, including ones only logged, so all key events are reported
		// as handled.
		return true;
	}
	
	
}
