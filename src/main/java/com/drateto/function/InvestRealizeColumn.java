/*
 * Lets the user reorder the columns of the realized-return calculation by dragging rows, and
 * stores that order as a setting. onCreate loads the saved key order into mColumnName and the
 * default key order into mColumnNameSort. The drag listener reorders mColumnName in place and
 * marks the screen modified, and CustomAdapter draws one row per key straight from that array.
 * save() turns each key into its position in mColumnNameSort, writes the result under a
 * product-specific key and then puts the keys back. Leaving by the action-bar back button or the
 * back key while modified asks whether to save first.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptor;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * 試算報酬欄位設定。
 */
public class InvestRealizeColumn extends BaseFragment
{

	private final static String TAG = "InvestRealizeColumn";
	private final boolean DEBUG = false;

	private DratetoButton btnRecovery;

	private TouchInterceptor list = null;
	/**
	 * Column keys in the order shown; each key also names the message property used as that row's
	 * label.
	 */
	private String[] mColumnName;
	/**
	 * Scratch copy used only inside save() to restore mColumnName after it has been overwritten
	 * with indices; it is kept and reused across calls.
	 */
	private String[] mTmpColumnName;
	/**
	 * Default key order; a key's position in this array is the number save() stores for it.
	 */
	private String[] mColumnNameSort;

	private View layout_2 = null;

	private CustomAdapter mAdapter;

	private View actionbar = null;
	private View back, btnRight, title;

	/**
	 * Set by each drag step and cleared at the start of save(); decides whether leaving asks to
	 * save.
	 */
	private boolean mIsModify = false;

	/**
	 * Stores the order as indices into mColumnNameSort, joined by commas with a semicolon before
	 * every third entry. For example, with mColumnNameSort = [A,B,C,D] and mColumnName = [C,A,D,B]
	 * the stored text is "2,0,3;1". A key with no match in mColumnNameSort is written as the key
	 * itself.
	 */
	private void save()
	{
		mIsModify = false;

		// Keeps a copy of the current keys, because the loop below overwrites mColumnName in
		// place. The copy buffer is made when it is missing or too short.
		for (int i = 0; i < mColumnName.length; i++) {
			if (mTmpColumnName == null || mTmpColumnName.length < mColumnName.length)
				mTmpColumnName = new String[mColumnName.length];
			mTmpColumnName[i] = mColumnName[i];
		}

		// Replaces each key with the index of its match in mColumnNameSort, so mColumnName holds
		// index strings until the restore loop below runs.
		for (int i = 0; i < mColumnName.length; i++) {
			for (int j = 0; j < mColumnNameSort.length; j++) {
				if (mColumnName[i].equals(mColumnNameSort[j])) {
					mColumnName[i] = Integer.toString(j);
				}
			}

		}

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < mColumnName.length; i++) {

			if (i != 0) {
				// Entries 3, 6, 9 and so on begin a new group of three, so the separator before
				// them is a semicolon instead of a comma.
				if (i%3 == 0) {
					result.append(";");
				} else {
					result.append(",");
				}
			}
			result.append(mColumnName[i]);
		}

		// The setting key includes CommonInfo.prodID, so each product keeps its own column order.
		DBUtility.saveData(activity, CommonInfo.prodID + "_RealizeColumnSetting", result.toString());
		Toast.makeText(activity, messageProperties.getProperty("INVESTCALCULATING_REALIZE_SAVE_OK"), Toast.LENGTH_SHORT).show();

		// Puts the keys back from the scratch copy so the list goes on drawing labels rather than
		// index numbers.
		for (int i = 0; i < mColumnName.length; i++) {
			mColumnName[i] = mTmpColumnName[i];
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mColumnNameSort = messageProperties.getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT", "").split(",");

		// mColumnName is loaded from the saved setting whenever this instance has none yet,
		// including after a state restore.
		if (mColumnName == null) {
			mColumnName = CommonUtility.getInvestRealizeColumnName(activity);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Show mode 3 uses the v2 action bar with a long right button. Other modes use the simple
		// action bar with DratetoActionBarButton views, so the casts depend on which layout was
		// inflated.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionbar = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
			back = actionbar.findViewById(R.id.left);
			back.setBackgroundResource(R.drawable.btn_back_2);
			title = actionbar.findViewById(R.id.text);
			btnRight = actionbar.findViewById(R.id.right);
			btnRight.setVisibility(View.VISIBLE);
			((Button) btnRight).setText(messageProperties.getProperty("SAVE", "儲存"));
			((TextView) title).setText(messageProperties.getProperty("INVESTCALCULATING_REALIZE_TITLE", ""));
		} else {
			actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
			back = actionbar.findViewById(R.id.actionbar_left);
			((DratetoActionBarButton) back).setText(messageProperties.getProperty("BACK", ""));
			btnRight = actionbar.findViewById(R.id.actionbar_right);
			((DratetoActionBarButton) btnRight).setText(messageProperties.getProperty("SAVE", "儲存"));
			btnRight.setVisibility(View.VISIBLE);
			title = actionbar.findViewById(R.id.actionbar_title);
			((DratetoTextView) title).setTextSize(UICalculator.getRatioWidth(activity, 20));
			((DratetoTextView) title).setGravity(Gravity.CENTER);
			((DratetoTextView) title).setText(messageProperties.getProperty("INVESTCALCULATING_REALIZE_TITLE", ""));
		}

		// Saving keeps the user on this screen; only the back paths pop the fragment.
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				save();
			}
		});

		// With unsaved drags, Yes saves and then leaves, while No or cancelling the dialog leaves
		// without saving. Without changes it leaves at once.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if (mIsModify) {
					DialogUtility.showTwoButtonAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""), messageProperties.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							save();
							getFragmentManager().popBackStack();
						}
					}, messageProperties.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							getFragmentManager().popBackStack();
						}
					}, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog)
						{
							dialog.dismiss();
							getFragmentManager().popBackStack();
						}
					}).show();
				}
				else {
					getFragmentManager().popBackStack();
				}
			}
		});

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionbar);

		layout_2 = inflater.inflate(R.layout.fragment_finance_list_col_edit_view, container, false);

		TextView view = (TextView) layout_2.findViewById(R.id.title_0);
		UICalculator.setAutoText(view, messageProperties.getProperty("COLUMN_NAME"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));

		view = (TextView) layout_2.findViewById(R.id.title_1);
		UICalculator.setAutoText(view, messageProperties.getProperty("MOVE"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));

		int height = -2;
		int width = WindowManager.LayoutParams.FILL_PARENT;
		WindowManager.LayoutParams params1 = new WindowManager.LayoutParams();
		params1.height = height;
		params1.width = width;

		btnRecovery = (DratetoButton) layout_2.findViewById(R.id.btnRecovery);
		UICalculator.setAutoText(btnRecovery, messageProperties.getProperty("RECOVERY_DEFAULT"), (int) UICalculator.getWidth(activity) / 4, UICalculator.getRatioWidth(activity, 12));
		btnRecovery.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 36));
		btnRecovery.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		// After confirmation, replaces the whole order with the default key list and saves it at
		// once. mColumnName is reassigned rather than filled in place; this works because the
		// adapter reads the field on every call.
		btnRecovery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				DialogUtility.showTwoButtonAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_CONFIGM_RECOVERY"), messageProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						mColumnName = null;
						mColumnName = messageProperties.getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN", "").split(",");
						save();
					}
				}, messageProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog)
					{
						dialog.dismiss();
					}
				}).show();
			}
		});

		list = (TouchInterceptor) layout_2.findViewById(android.R.id.list);
		list.setCacheColorHint(0);

		mAdapter = new CustomAdapter();
		list.setAdapter(mAdapter);

		// After a drop no row is hidden, because -100 matches no position.
		list.setDropListener(new TouchInterceptor.DropListener() {
			public void drop(int from, int to)
			{
				mAdapter.mHide = -100;
				mAdapter.notifyDataSetChanged();
			}
		});

		list.setDragListener(new TouchInterceptor.DragListener() {
			// Moves an entry instead of swapping two. For [A,B,C,D] with positionA 0 and positionB
			// 2, removing A leaves [B,C,D] and inserting at 2 gives [B,C,A,D]. The result is
			// written back into the same array, so the caller's array changes.
			private void exchange(String[] strings, int positionA, int positionB)
			{
				ArrayList<String> list = new ArrayList<String>();

				for (int i = 0; i < strings.length; i++) {
					list.add(strings[i]);
				}
				// move the entry at positionA to positionB
				list.add(positionB, list.remove(positionA));

				for (int i = 0; i < strings.length; i++) {
					strings[i] = list.get(i);
				}
			}

			// Reorders the data at each drag step and hides the target slot, which leaves an empty
			// gap in the list where the dragged row will land.
			public void drag(int from, int to)
			{
				mIsModify = true;
				exchange(mColumnName, from, to);
				mAdapter.mHide = to;
				mAdapter.notifyDataSetChanged();
			}
		});

		layout_2.setBackgroundColor(Color.BLACK);
		return layout_2;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The adapter is released together with the view; onCreateView creates a new one.
		if (mAdapter != null)
			mAdapter = null;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	private class CustomAdapter extends BaseAdapter
	{
		private final LayoutInflater mInflater;
		/**
		 * Position drawn invisible during a drag; -1 and -100 both mean that no row is hidden.
		 */
		private int mHide = -1;
		/**
		 * Starts at 7 and is scaled by screen density, truncated to an int: 14 at density 2, and
		 * 10 at density 1.5 (10.5 truncated).
		 */
		private int mIndicatorSize = 7;
		private final int mLayout;

		public CustomAdapter()
		{
			this.mInflater = LayoutInflater.from(activity);
			if (Utility.CheckPAD(activity)) {
				mLayout = R.layout.fragment_finance_list_col_item2;
			} else {
				mLayout = R.layout.fragment_finance_list_col_item;
			}
			mIndicatorSize *= activity.getResources().getDisplayMetrics().density;
		}

		public int getCount()
		{
			// The count follows the current mColumnName array, so a reassigned array, as the
			// recovery button makes, is picked up on the next refresh.
			return mColumnName.length;
		}

		public Object getItem(int position)
		{
			return mColumnName[position];
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call and convertView is not reused, so each row's
			// visibility is set from scratch below.
			View view = mInflater.inflate(mLayout, null);
			TextView text = (TextView) view.findViewById(R.id.text);
			// The column key is looked up as a message property; a key with no property shows an
			// empty label.
			String desc = messageProperties.getProperty(mColumnName[position], "");
			UICalculator.setAutoText(text, desc, (int) (UICalculator.getWidth(activity) / 2f), UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)),
					Color.WHITE);

			if (mHide == position) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}

			return view;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Offers the same choice as the action-bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsModify) {
				DialogUtility.showTwoButtonAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""), messageProperties.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						save();
						getFragmentManager().popBackStack();
					}
				}, messageProperties.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						getFragmentManager().popBackStack();
					}
				}, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog)
					{
						dialog.dismiss();
						getFragmentManager().popBackStack();
					}
				}).show();
			} else {
				getFragmentManager().popBackStack();
			}
		}
		// Returns true for every key code, not only the back key, so this method passes no key
		// event on.
		return true;
	}
}
