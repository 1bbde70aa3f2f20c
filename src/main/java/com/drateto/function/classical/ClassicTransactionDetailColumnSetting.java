/*
 * Lets the user reorder the columns of a transaction-detail table by dragging rows, and stores the
 * chosen order. onCreate picks one of two column sets and fills mColumnName from a saved
 * comma-joined order or from a default property list. The adapter, the drag listener, the
 * restore-default button and save() all share that one array, so a drag is at once visible in the
 * list and is what gets stored. mIsModify records unsaved changes, so the back button and the back
 * key ask whether to save before popping the fragment.
 */
package com.drateto.function.classical;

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

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.TouchInterceptor;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;

public class ClassicTransactionDetailColumnSetting extends BaseFragment{

	private static final String TAG = "ClassicTransactionDetailColumnSetting";
	private View layout_2 = null;
	private TextView title;
	private Button back;
	private Button btnRight;
	
	/**
	 * Column keys in display order. getColumnName and restore-default replace the whole array,
	 * while a drag rewrites it in place.
	 */
	private String[] mColumnName;
	private CustomAdapter mAdapter;
	private TouchInterceptor list;
	private DratetoButton btnRecovery;
	/**
	 * Set by a drag or a restore and cleared by save(). It decides whether leaving the screen
	 * shows the save prompt.
	 */
	private boolean mIsModify = false;
	/**
	 * Set only in getColumnName. save() reads it to choose the storage key, so the order is
	 * written back under the key it was loaded from.
	 */
	private boolean mIsTWIndexPoint;	
	private STKItem mItemData;
	
	/**
	 * Lists mColumnName. The row at mHide is drawn invisible, leaving a gap where the dragged row
	 * will land.
	 */
	private class CustomAdapter extends BaseAdapter {

		/**
		 * -1 at start and -100 after a drop. Neither matches a position, so every row is shown.
		 */
		private int mHide = -1;
		private final int mLayout;
		private int mIndicatorSize = 7;
		private final LayoutInflater mInflater = LayoutInflater
				.from(context);
		/**
		 * The row layout depends on Utility.CheckPAD. The compound multiply truncates to int, so
		 * at density 1.5 the size 7 becomes 10.
		 */
		public CustomAdapter() {
			if(Utility.CheckPAD(activity)){
				mLayout = R.layout.fragment_finance_list_col_item2;
			}else{
				mLayout = R.layout.fragment_finance_list_col_item;
			}
			mIndicatorSize *= context.getResources().getDisplayMetrics().density;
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
			// A new row is inflated on every call, so the visibility set below applies only to
			// this position.
			View v = mInflater.inflate(mLayout, null);
			TextView tv = (TextView)v.findViewById(R.id.text);

			// Shows the localized label found under the column key, or an empty string if the key
			// has no entry.
			tv.setText(messageProperties.getProperty(mColumnName[position], ""));
			
			if (mHide == position)
				v.setVisibility(View.INVISIBLE);
			else
				v.setVisibility(View.VISIBLE);

			return v;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().hide();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs a non-null arguments bundle. The "stkItem" parcelable may be absent, and that case
		// falls through to the general column set.
		mItemData = (STKItem)getArguments().getParcelable(
				"stkItem");
		// Only type "ZZ" with market type "01" or "02" gets the ZZ column set. A null item or null
		// field falls back to the general set.
		if(mItemData != null && mItemData.marketType != null && mItemData.type != null){
			if (mItemData.type.equals("ZZ") && (mItemData.marketType.equals("01") || mItemData.marketType.equals("02"))) {
				getColumnName(true);
			}else{
				getColumnName(false);
			}			
		}else{
			getColumnName(false);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout_2 = inflater.inflate(
				R.layout.transactiondetail_column_setting_classic, container,
				false);
		getActionBar().hide();
		back = (Button) layout_2.findViewWithTag("BtnLeft");
		back.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		back.setText(messageProperties.getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With unsaved changes, confirm saves and then pops, while cancel or dismissing
				// the dialog pops without saving.
				if (mIsModify) {
					DialogUtility
							.showTwoButtonAlertDialog(
									context,
									messageProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_COLUMNSETTING_NOT_SAVE",
											"\u60a8\u5c1a\u672a\u5132\u5b58\u8a2d\u5b9a,\u662f\u5426\u8981\u5132\u5b58?"),
									messageProperties.getProperty("CONFIRM", "\u78ba\u5b9a"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											save();
											getFragmentManager().popBackStack();
										}

									}, messageProperties.getProperty("CANCEL", "\u53d6\u6d88"),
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
											getFragmentManager().popBackStack();
										}

									}).show();
				} else
					getFragmentManager().popBackStack();
			}
		});
		btnRight = (Button) layout_2.findViewWithTag("BtnRight");
		btnRight.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		btnRight.setText(messageProperties.getProperty("SAVE", "\u5132\u5b58"));
		// Saves even when nothing changed, then leaves the screen.
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
				getFragmentManager().popBackStack();
			}
		});
		title = (TextView) layout_2.findViewWithTag("Text");
		title.setTextColor(Color.WHITE);
		title.setText(messageProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_COLUMNSETTING_TITLE",
				"\u660e\u7d30\u6b04\u4f4d\u8a2d\u5b9a"));
		
		UICalculator.setAutoText((TextView) layout_2.findViewById(R.id.title_0), messageProperties.getProperty("COLUMN_NAME"), (int)UICalculator.getWidth(context), UICalculator.getRatioWidth(context, 18));
		UICalculator.setAutoText((TextView) layout_2.findViewById(R.id.title_1), messageProperties.getProperty("MOVE"), (int)UICalculator.getWidth(context), UICalculator.getRatioWidth(context, 18));
		ViewGroup.LayoutParams lp = new WindowManager.LayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
		
		btnRecovery = (DratetoButton) layout_2.findViewById(R.id.btnRecovery);
		btnRecovery.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		UICalculator.setAutoText(btnRecovery, messageProperties.getProperty("RECOVERY_DEFAULT"),(int)UICalculator.getWidth(context) / 4, UICalculator.getRatioWidth(context, 12));
		btnRecovery.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 36);
		btnRecovery.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		btnRecovery.getLayoutParams().width = (int)UICalculator.getWidth(context) / 4;
        // Asks for confirmation, then swaps in the default list for the same column set chosen in
        // onCreate. The change is only marked modified and is not stored until save() runs.
        btnRecovery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtility.showTwoButtonAlertDialog(
						context,
						android.R.drawable.ic_dialog_alert,
						messageProperties.getProperty("MSG_NOTIFICATION"),
						messageProperties.getProperty("FINANCE_LIST_COLUMN_CONFIGM_RECOVERY"),
						messageProperties.getProperty("OK"),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mColumnName = null;
								// Repeats the test from onCreate. mIsTWIndexPoint is left
								// unchanged, so save() still writes to the matching key.
								if (mItemData != null && mItemData.marketType != null && mItemData.type != null
										&& mItemData.type.equals("ZZ") && (mItemData.marketType.equals("01") || mItemData.marketType.equals("02"))) {
									mColumnName = properties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD").split(",");
								}else{
									mColumnName = properties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_OLD").split(",");
								}
								mAdapter.notifyDataSetChanged();
								mIsModify = true;
							}
						},messageProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});

		list = (TouchInterceptor) layout_2.findViewById(android.R.id.list);
		list.setCacheColorHint(0x00000000);

		mAdapter = new CustomAdapter();
		list.setAdapter(mAdapter);

		list.setDropListener(new TouchInterceptor.DropListener() {

			// The order was already updated by the drag callbacks, so a drop only resets mHide to
			// show every row again.
			@Override
			public void drop(int from, int to) {
				mAdapter.mHide = -100;
				mAdapter.notifyDataSetChanged();
			}
		});
		list.setDragListener(new TouchInterceptor.DragListener() {
			// Moves the element at from to index to and shifts the ones between. For example
			// [A,B,C,D] with from 0 and to 2 gives [B,C,D], then [B,C,A,D]. The result is written
			// back into the same array, so the adapter and save() see it and the length never
			// changes.
			private void exchange(String[] array, int from, int to) {
				List<String> list = new ArrayList<String>();

				for (int i = 0; i < array.length; i++)
					list.add(array[i]);
				list.add(to, list.remove(from));

				for (int i = 0; i < array.length; i++)
					array[i] = list.get(i);
			}

			@Override
			public void drag(int from, int to) {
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mAdapter != null)
			mAdapter = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same save prompt as the back button. The method returns true for
		// every key code, so all key events are consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mIsModify) {
				DialogUtility
						.showTwoButtonAlertDialog(
								context,
								messageProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_COLUMNSETTING_NOT_SAVE",
										"\u60a8\u5c1a\u672a\u5132\u5b58\u8a2d\u5b9a,\u662f\u5426\u8981\u5132\u5b58?"),
								messageProperties.getProperty("CONFIRM", "\u78ba\u5b9a"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										save();
										getFragmentManager().popBackStack();
									}

								}, messageProperties.getProperty("CANCEL", "\u53d6\u6d88"),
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
			} else
				getFragmentManager().popBackStack();
		}
		return true;
	}

	/**
	 * Reads the stored order under the product ID plus a suffix for the column set. A missing or
	 * empty value falls back to the comma-separated default from properties. A stored "A,B"
	 * becomes the array [A,B].
	 */
	private void getColumnName(boolean isTWItem) {

		if (isTWItem) {
			mIsTWIndexPoint = true;
			String columeOrder = null;
			columeOrder = DBUtility.loadData(context, CommonInfo.prodID+"_TRANSACTIONDETAIL_COLUMN_ORDER_ZZ_OLD");
	  			
			if (columeOrder != null && !columeOrder.equals("")) {
				String mColumnNameArray[] = columeOrder.split(",");
				mColumnName = null;					
				mColumnName = new String[mColumnNameArray.length];
				for (int i=0;i < mColumnNameArray.length;i++) {
					mColumnName[i] = mColumnNameArray[i];
				}					
			} else {
				mColumnName = properties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD").split(",");
			}
		}else{
			mIsTWIndexPoint = false;
			String columeOrder = null;
			columeOrder = DBUtility.loadData(context, CommonInfo.prodID+"_TRANSACTIONDETAIL_COLUMN_ORDER_OLD");
	  			
			if (columeOrder != null && !columeOrder.equals("")) {
				String mColumnNameArray[] = columeOrder.split(",");
				mColumnName = null;					
				mColumnName = new String[mColumnNameArray.length];
				for (int i=0;i < mColumnNameArray.length;i++) {
					mColumnName[i] = mColumnNameArray[i];
				}					
			} else {
				mColumnName = properties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_OLD").split(",");
			}
		}
	}

	/**
	 * Joins the keys with commas and no trailing comma, so [A,B,C] becomes "A,B,C". It then stores
	 * the string under the key chosen by mIsTWIndexPoint, shows a toast and refreshes the list. An
	 * empty array stores "", which getColumnName later replaces with the default list.
	 */
	private void save() {
		mIsModify = false;
		StringBuffer order = new StringBuffer();
		for (int i = 0; i < mColumnName.length; i++) {
			order.append(mColumnName[i]);
			if(i < (mColumnName.length - 1))
				order.append(",");
		}
		if (mIsTWIndexPoint) {
			DBUtility.saveData(context, CommonInfo.prodID+"_TRANSACTIONDETAIL_COLUMN_ORDER_ZZ_OLD", order.toString());
		} else {
			DBUtility.saveData(context, CommonInfo.prodID+"_TRANSACTIONDETAIL_COLUMN_ORDER_OLD", order.toString());
		}
		Toast.makeText(context, messageProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_COLUMNSETTING_SAVE",
				"\u660e\u7d30\u6b04\u4f4d\u8a2d\u5b9a\u5b8c\u6210"), Toast.LENGTH_SHORT).show();
		mAdapter.notifyDataSetChanged();
	}
}
