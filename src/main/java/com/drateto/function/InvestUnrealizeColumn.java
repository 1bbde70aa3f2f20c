/*
 * Lets the user reorder a list of column keys by dragging rows, then stores that order for the
 * current product. The keys live in mColumnName. The drag listener reorders them in place, the
 * adapter turns them into labels through messageProps, and save() encodes them as indexes into the
 * default sort list before writing them with DBUtility. Any drag sets mIsModify and save() clears
 * it. Both the action bar back button and the hardware back key read it to offer saving before
 * popping the back stack. A restore button swaps in the default column list and saves it at once.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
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

public class InvestUnrealizeColumn extends BaseFragment {
	private final static String TAG = "InvestUnrealizeColumn";
	private final boolean DEBUG = false;

	private View layout = null, actionbar = null;
	private TouchInterceptor list;
	private CustomAdapter mAdapter;
	/**
	 * Current order of column keys. Drags reorder it in place, and save() briefly replaces its
	 * entries with index strings.
	 */
	private String mColumnName[];
	private String mColumnNameSort[];
	/**
	 * Scratch copy that save() uses to put the keys back after the index strings are written. It
	 * is kept between calls and reallocated only when it is missing or shorter than mColumnName.
	 */
	private String mTmpColumnName[];
	/**
	 * True after any drag step until save() runs; it decides whether leaving asks to save first.
	 */
	private boolean mIsModify = false;
	private DratetoButton btnRecovery;
	/**
	 * Bound in onCreateView to whichever action bar layout is in use, so their concrete view types
	 * differ by mode.
	 */
	private View back, title, btnRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defines the index each column name is stored as. It is read on every create, while
		// mColumnName is loaded only when the saved state does not hold it.
		mColumnNameSort = messageProps.getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN_SORT", "").split(",");
		// mColumnName is restored from the Bundle when present, so the current order is kept
		// after recreation.
		if (savedInstanceState != null) {
			mColumnName = savedInstanceState.getStringArray("mColumnName");
		}
		if (mColumnName == null) {
			mColumnName = CommonUtility.getInvestUnrealizeColumnName(ownerActivity);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current order, even if it is unsaved. mIsModify is not stored, so after
		// recreation leaving does not prompt.
		outState.putStringArray("mColumnName", mColumnName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Multiple-window mode uses a layout whose left control shows a back drawable. Otherwise a
		// simple layout gives a text back button, a centered title sized to screen width and an
		// explicitly shown right button.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionbar = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);

			back = actionbar.findViewById(R.id.left);
			back.setBackgroundResource(R.drawable.btn_back_2);
			title = actionbar.findViewById(R.id.text);
			btnRight = (Button) actionbar.findViewById(R.id.right);
			((Button) btnRight).setText(messageProps.getProperty("SAVE", "儲存"));
			((TextView) title).setText(messageProps.getProperty("INVESTCALCULATING_UNREALIZE_TITLE", ""));
		}
		else {

			actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);

			back = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
			((DratetoActionBarButton) back).setText(messageProps.getProperty("BACK", ""));

			btnRight = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_right);
			((DratetoActionBarButton) btnRight).setText(messageProps.getProperty("SAVE", "儲存"));
		    btnRight.setVisibility(View.VISIBLE);

			title = ((DratetoTextView) actionbar.findViewById(R.id.actionbar_title));
			((DratetoTextView) title).setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
			((DratetoTextView) title).setGravity(android.view.Gravity.CENTER);
			((DratetoTextView) title).setText(messageProps.getProperty("INVESTCALCULATING_UNREALIZE_TITLE", ""));
		}

		// Saving keeps the user on this screen; only the back paths pop the back stack.
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				save();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Yes saves and then leaves. No and cancelling the dialog both leave without
				// writing the order to storage.
				if (mIsModify) {
					DialogUtility.showTwoButtonAlertDialog(ownerActivity, messageProps.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""), messageProps.getProperty("YES", "是"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

							save();

							getFragmentManager().popBackStack();
						}

					}, messageProps.getProperty("NO", "否"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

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
				}
				else
					getFragmentManager().popBackStack();
			}
		});

		// Showing only the custom option clears the other display options, such as the title and
		// home, so only the inflated bar is shown.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbar);

		layout = inflater.inflate(R.layout.fragment_finance_list_col_edit_view, container, false);
		UICalculator.setAutoText((TextView) layout.findViewById(R.id.title_0), messageProps.getProperty("COLUMN_NAME"), (int) UICalculator.getWidth(ownerActivity), UICalculator.getRatioWidth(ownerActivity, 18));
		UICalculator.setAutoText((TextView) layout.findViewById(R.id.title_1), messageProps.getProperty("MOVE"), (int) UICalculator.getWidth(ownerActivity), UICalculator.getRatioWidth(ownerActivity, 18));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        btnRecovery = (DratetoButton) layout.findViewById(R.id.btnRecovery);
        // The button text is fitted to a quarter of the screen width, and its height is 36 scaled
        // by the width ratio.
        UICalculator.setAutoText(btnRecovery, messageProps.getProperty("RECOVERY_DEFAULT"), (int) UICalculator.getWidth(ownerActivity) / 4, UICalculator.getRatioWidth(ownerActivity, 12));
        btnRecovery.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 36);
        btnRecovery.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        btnRecovery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	DialogUtility.showTwoButtonAlertDialog(ownerActivity, messageProps.getProperty("INVESTCALCULATING_CONFIGM_RECOVERY"),
            			messageProps.getProperty("OK"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						// Restoring the defaults replaces the order and saves it at once.
						mColumnName = null;
						// The default list may differ in length from the current one, and getCount
						// follows whatever array is assigned here. Because save() clears
						// mIsModify, leaving afterwards does not prompt.
						mColumnName = messageProps.getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN", "").split(",");
						save();
					}
				}, messageProps.getProperty("CANCEL"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						dialog.dismiss();
					}
				}).show();
            }
        });

		list = (TouchInterceptor) layout.findViewById(android.R.id.list);
		// A cache color hint of 0 is transparent, so the list draws over the black layout
		// background while scrolling.
		list.setCacheColorHint(0);

		mAdapter = new CustomAdapter(); // 讓listview可以edit + text

		list.setAdapter(mAdapter);
		list.setDropListener(new TouchInterceptor.DropListener() {

			@Override
			public void drop(int from, int to) {

				// -100 matches no position, so every row is drawn visible again after the drop.
				mAdapter.mHide = -100;
				mAdapter.notifyDataSetChanged();
			}
		});

		list.setDragListener(new TouchInterceptor.DragListener() {
			// Moves rather than swaps: the item at from is removed and reinserted at to, which
			// shifts those between. For example, [A,B,C,D] with from 0 and to 2 gives [B,C,A,D].
			// The result is written back into the same array, so its length is unchanged.
			private void exchange(String[] orderData, int from, int to) {

				ArrayList<String> LstTmp = new ArrayList<String>();

				for (int i = 0; i < orderData.length; i++) {
					LstTmp.add(orderData[i]);
				}

				LstTmp.add(to, LstTmp.remove(from));

				for (int i = 0; i < orderData.length; i++) {
					orderData[i] = LstTmp.get(i);
				}
			}

			@Override
			public void drag(int from, int to) {

				// Each drag step reorders mColumnName at once and hides the row at the target slot
				// until the drop.
				mIsModify = true;
				exchange(mColumnName, from, to);

				mAdapter.mHide = to;
				mAdapter.notifyDataSetChanged();
			}

		});


		layout.setBackgroundColor(Color.BLACK);

		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// onCreateView builds a new adapter, so this one is released along with the view.
		if (mAdapter != null) {
			mAdapter = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private class CustomAdapter extends BaseAdapter {

		/**
		 * Chosen once per construction: one row layout for pads, another for other devices.
		 */
		private final int mLayout;
		/**
		 * Position drawn invisible; the starting -1 and the drop value -100 match no row.
		 */
		private int mHide = -1;
		private int mIndicatorSize = 7;
		private final LayoutInflater mInflater;

		public CustomAdapter() {

			mInflater = LayoutInflater.from(ownerActivity);

			if (Utility.CheckPAD(ownerActivity)) {
				mLayout = R.layout.fragment_finance_list_col_item2;
			}
			else {
				mLayout = R.layout.fragment_finance_list_col_item;
			}

			mIndicatorSize = (int) (mIndicatorSize * ownerActivity.getResources().getDisplayMetrics().density);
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
		public View getView(int position, View view, ViewGroup parent) {

			// A new row is inflated on every call rather than reusing view, so each row's
			// visibility is set from mHide afresh.
			view = mInflater.inflate(mLayout, null);

			TextView text = (TextView) view.findViewById(R.id.text);
			// mColumnName holds property keys. The label is their message text, or empty when the
			// key is absent, fitted to half the screen width.
			String strName = messageProps.getProperty(mColumnName[position], "");
			UICalculator.setAutoText(text, strName, (int) (UICalculator.getWidth(ownerActivity) / 2.0f), UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)), Color.WHITE);

			if (mHide == position) {
				view.setVisibility(View.INVISIBLE);
			}
			else {
				view.setVisibility(View.VISIBLE);
			}

			return view;
		}

	}

	/**
	 * Writes the current order and then puts the key names back, so mColumnName holds keys again
	 * when it returns.
	 */
	private void save() {

		mIsModify = false;

		// Copies the display names before the loop below overwrites mColumnName with indexes. The
		// copy is allocated when it is missing or too short.
		for (int i = 0; i < mColumnName.length; i++) {
			if (mTmpColumnName == null || mTmpColumnName.length < mColumnName.length)
				mTmpColumnName = new String[mColumnName.length];

			mTmpColumnName[i] = mColumnName[i];
		}

		// Stored as each column's index in the default sort order, three per group
		for (int i = 0; i < mColumnName.length; i++) {
			for (int j = 0; j < mColumnNameSort.length; j++) {
				// A key that matches no entry in mColumnNameSort is written under its own name.
				if (mColumnName[i].equals(mColumnNameSort[j])) {
					mColumnName[i] = Integer.toString(j);
				}
			}
		}

		// For example, the indexes 4,0,2,1,3,5 become "4,0,2;1,3,5". With seven entries the
		// seventh starts a group alone, ending in ";6".
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < mColumnName.length; i++) {
			if (i != 0) {
				if (i % 3 == 0)
					data.append(";");
				else {
					data.append(",");
				}
			}
			data.append(mColumnName[i]);
		}

		// The storage key includes the product id, so each product keeps its own order.
		DBUtility.saveData(ownerActivity, CommonInfo.prodID + "_UnrealizeColumnSetting", data.toString());

		Toast.makeText(ownerActivity, messageProps.getProperty("INVESTCALCULATING_UNREALIZE_SAVE_OK"), Toast.LENGTH_SHORT).show();

		// Puts back the key names that were overwritten by index strings, so the adapter shows
		// labels again.
		for (int i = 0; i < mColumnName.length; i++) {
			mColumnName[i] = mTmpColumnName[i];
		}

		mAdapter.notifyDataSetChanged();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Follows the same save prompt as the action bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mIsModify) {
                DialogUtility.showTwoButtonAlertDialog(ownerActivity, messageProps.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""), messageProps.getProperty("YES", "是"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        save();

                        getFragmentManager().popBackStack();
                    }

                }, messageProps.getProperty("NO", "否"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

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
            }
            else
                getFragmentManager().popBackStack();
        }

        // Returns true for every key code, whether or not it is the back key.
        return true;
    }

}
