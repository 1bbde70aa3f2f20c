package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;

/**
 * Fragment listing stock rows in an expandable list; in "Custom" mode each row can expand into its
 * pushed alert entries, and in the other mode rows carry no children.
 */
public class FinanceListManagerSimpleV3 extends BaseFragment {

	/**
	 * title tag
	 */
	private String mColumnName[];

	/**
	 * width of mColumnName
	 */
	private int mColumnWidth;

	/**
	 * position list
	 */
	private String mPositionList[];
	
	/**
	 * Indexed by child position in AdapterTitle, so it must hold at least as many entries as that
	 * adapter reports children (five).
	 */
	String[] mGidArray;

	/**
	 * custom item data
	 */
	private Bundle mCustomItemData;

	/**
	 * Keyed by the entries of mGidArray; AdapterTitle reads one string per key for its child rows.
	 */
	Bundle mCustomGroupName;

	/**
	 * item data
	 */
	private ArrayList<STKItem> mItemData;

	/**
	 * expandable list view instance
	 */
	private FinanceListExpanableListView expandableListView;

	/**
	 * data adapter instance
	 */
	private CustomAdapter dataAdapter;

	/**
	 * Long clicks on a row are ignored while this is set, together with isSliding and a running
	 * left-menu scroller.
	 */
	private boolean isPulling;

	private boolean isSliding;

	private ScrollerCompat scrollerCompatLeftMenu;
	
	/**
	 * whether the item is clicked
	 */
	private boolean isItemClicked;
	
	/**
	 * title tag
	 */
	private int titleTapCount, mColumnThreeIndex;
	
	/**
	 * When set, a row tap opens stock detail; otherwise the tap cycles the third column title.
	 */
	private boolean mIsStockDetailclick;
	
	/**
	 * Not read by the adapter, which keeps its own ncDatas field of the same name.
	 */
	private ArrayList<NCData> ncDatas;

	/**
	 * handler
	 */
	Handler handler;

	/**
	 * holder for the alert rows
	 */
	private class ViewAlertHolder {
		DratetoTextView alertLabel;
		DratetoTextView alertStatusView;
		DratetoTextView alertDateView;
	}

	/**
	 * holder for the stock rows
	 */
	private class ViewDataHolder {
		TextView textView1;
		DratetoTextView dratetoText1;
		LinearLayout contentLayout;
		KBar kBar;
		InOutBar inOutBar;
		TextView textView2;
		DratetoTextView dratetoText2;
		DratetoTextView dratetoText3;
		DratetoTextView dratetoText4;
		ImageView hornIcon;
		ImageView image1;
		ImageView image2;
		FinanceTextViewSimple financeText;
		MultipleOrientationSlidingDrawer slidingDrawer;
		View extraView;
		ImageView image3;
		ImageView image4;
		ImageView image5;
		ImageView image6;
		ImageView image7;
		ImageView image8;
		ImageView image9;
		DiagramSmallNC ncDiagram;
		RelativeLayout diagramLayout;
		TextView textView3;
		TextView textView4;
	}

	/**
	 * this,class is expanable list view data adapter
	 * 
	 * 
	 */
	private class CustomAdapter extends BaseExpandableListAdapter {

		/**
		 * ArrayList<NCData> ncDatas
		 */
		private ArrayList<NCData> ncDatas;
		
		private ArrayList<STKItem> customAdapterItemData;

		private View currentView;

		/**
		 * click item event
		 * 
		 * @param position
		 *            position in list
		 */
		private void itemClick(final int position) {

			// A tap that only closes an open drawer goes no further, so closing a drawer never
			// opens detail or changes the column.
			if (closeCurrentDrawer()) {
				return;
			}
				// This flag guards against a second tap: it is cleared before the detail event is
				// sent and set back only when the row carries an error.
				if (isItemClicked) {
					
					if (mIsStockDetailclick) {
	
						isItemClicked = false;
						
						// Rows with an error open nothing; restoring the flag here keeps later
						// taps working.
						if (((STKItem) dataAdapter.getGroup(position)).error != null) {
							
							isItemClicked = true;
							
							return;
							
						}
						
						Bundle fBundle = new Bundle();
	
						fBundle.putString("FunctionType", "EventManager");
						fBundle.putString("FunctionEvent", "StockDetail");
	
						Bundle configBundle = new Bundle();
						// In custom mode the item set is rebuilt in display order from
						// mPositionList, so ItemPosition indexes the same row the user tapped.
						if (config.getBoolean("Custom", false)) {
							ArrayList<STKItem> items = new ArrayList<STKItem>();
						
							for (String key : mPositionList)
								items.add(mCustomItemData.getParcelable(key));
	
							configBundle.putParcelableArrayList("ItemSet", items);
							configBundle.putBoolean("Custom", true);
						} else {
							configBundle.putParcelableArrayList("ItemSet", mItemData);
						}
						configBundle.putInt("ItemPosition", position);
						fBundle.putBundle("Config", configBundle);
	
						functionCallback.doFunctionEvent(fBundle);
					}
					else {
						// Cycles through columns 2 to length-1. With five column names the index
						// runs 2, 3, 4, 2 and never returns to 0 or 1.
						mColumnThreeIndex++;
						if (mColumnThreeIndex >= mColumnName.length) {
							mColumnThreeIndex = 2;
						}
						// When titleTapCount is 0 only the title and a redraw change; otherwise
						// the title is set with the extra flag and positions are reordered before
						// data is reloaded.
						if(titleTapCount == 0) {
							setTitleStatus(mColumnName[mColumnThreeIndex], true);
							// notify data set changed
							handler.sendEmptyMessage(4);
						}
						else {
							setTitleStatus(mColumnName[mColumnThreeIndex], false, true);
							updatePositionList();
							if(config.getBoolean("Custom")) {
								queryCustomStock(true);
							} else {
								handler.sendEmptyMessage(0);
							}
						}
						// clear the arrow
						handler.sendEmptyMessage(3);
					}
				}

		}

		/**
		 * add long click listener
		 * 
		 * @param holder
		 *            item holder
		 * @param currentPosition
		 *            position in list
		 */
		private boolean itemLongClick(final ViewDataHolder holder, final int currentPosition) {
			
			// Long press counts only when the list is at rest; returning false leaves the event to
			// other handlers.
			if (!isPulling && !isSliding && scrollerCompatLeftMenu.isFinished()) {

				ImageView imageView;
				
				// The holder's horn icon is used only when the row is on screen; an off-screen
				// position gets a detached ImageView.
				if (currentPosition >= expandableListView.getFirstVisiblePosition() && currentPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
					imageView = holder.hornIcon;
				}
				else {
					imageView = new ImageView(activity);
				}
				
				OnSTKLongClickListener li = new OnSTKLongClickListener((STKItem) dataAdapter.getGroup(currentPosition), imageView, currentPosition);
				li.onLongClick(imageView);
				
				return true;
			}
			
			return false;
		}

		/**
		 * get the NCData
		 * 
		 * @param position
		 *            position in list
		 * @return NCData instance
		 */
		private NCData getNCData(final int position) {

			// Returns null for a missing or empty list. A non-empty list shorter than position
			// still throws.
			if(ncDatas == null || ncDatas.isEmpty())
				return null;
			
			return ncDatas.get(position);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			Bundle childData = (Bundle) getChild(groupPosition, childPosition);
			
			// holder for trade stock items
			final ViewAlertHolder viewHolder;

			// Child rows are reused: sizing and styling run once per inflated view and live in the
			// ViewAlertHolder tag.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_alert_v2,
						parent, false);
				convertView
						.setBackgroundResource(android.R.drawable.list_selector_background);
				// view holder
				viewHolder = new ViewAlertHolder();

				viewHolder.alertLabel = (DratetoTextView) convertView
						.findViewById(R.id.text_alert_name);

				viewHolder.alertLabel.setGravity(Gravity.CENTER);
				viewHolder.alertLabel.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				viewHolder.alertLabel.setTextColor(SkinUtility.getColor(SkinKey.Z16));
				
				// The label is one font-size unit narrower than a column, and all child rows share
				// the list data height.
				LayoutParams layoutP = viewHolder.alertLabel.getLayoutParams();
				((RelativeLayout.LayoutParams) layoutP).width = (int) (mColumnWidth-UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				((RelativeLayout.LayoutParams) layoutP).height = (int) UICalculator
						.getRatioWidth(activity,
								getResources().getInteger(
										R.integer.list_data_height));
				viewHolder.alertLabel.setLayoutParams(layoutP);

				layoutP = ((ImageView) convertView.findViewById(R.id.ic_alert_delete))
						.getLayoutParams();
				
				((RelativeLayout.LayoutParams) layoutP).width = (int) UICalculator
						.getRatioWidth(activity, getResources().getInteger(
								R.integer.list_font_size));
				((RelativeLayout.LayoutParams) layoutP).height = (int) UICalculator
						.getRatioWidth(activity, getResources().getInteger(
								R.integer.list_font_size));
				
				((ImageView) convertView.findViewById(R.id.ic_alert_delete)).setLayoutParams(layoutP);

				viewHolder.alertStatusView = (DratetoTextView) convertView
						.findViewById(R.id.text_alert_status);
				
				viewHolder.alertStatusView.setGravity(Gravity.LEFT);
				viewHolder.alertStatusView.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(
						R.integer.list_font_size)));

				viewHolder.alertStatusView.setTextColor(SkinUtility.getColor(SkinKey.Z16));
				layoutP = viewHolder.alertStatusView.getLayoutParams();
				((LinearLayout.LayoutParams) layoutP).width = (int) (mColumnWidth * 3);
				((LinearLayout.LayoutParams) layoutP).height = (int) UICalculator
						.getRatioWidth(activity,
								getResources().getInteger(
										R.integer.list_data_height));

				viewHolder.alertStatusView.setLayoutParams(layoutP);

				viewHolder.alertDateView = (DratetoTextView) convertView
						.findViewById(R.id.text_alert_date);
				viewHolder.alertDateView.setGravity(Gravity.LEFT);
				viewHolder.alertDateView.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(
						R.integer.list_font_size)));

				viewHolder.alertDateView.setTextColor(SkinUtility.getColor(SkinKey.Z16));
				// These params are fetched from alertStatusView, not alertDateView, so the
				// 2.75-column width lands on the status view's params object.
				layoutP = viewHolder.alertStatusView.getLayoutParams();
				((LinearLayout.LayoutParams) layoutP).width = (int) (mColumnWidth * 2.75);
				((LinearLayout.LayoutParams) layoutP).height = (int) UICalculator
						.getRatioWidth(activity,
								getResources().getInteger(
										R.integer.list_data_height));

				viewHolder.alertDateView.setLayoutParams(layoutP);

				convertView.setLayoutParams(new AbsListView.LayoutParams(
						(int)UICalculator.getWidth(activity),
						(int) (UICalculator
								.getRatioWidth(activity,
										getResources().getInteger(
												R.integer.list_data_height)))));

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewAlertHolder) convertView.getTag();
				
			}

			// The tags carry "group_child", for example "3_1" for group 3, child 1.
			viewHolder.alertLabel.setTag(groupPosition + "_" + childPosition);
			viewHolder.alertStatusView.setTag(groupPosition + "_" + childPosition);
			// Clearing text before refilling keeps a reused view from showing a previous alert's
			// name.
			viewHolder.alertLabel.setText("");
			viewHolder.alertLabel.invalidate();
			
			viewHolder.alertStatusView.setText("");
			viewHolder.alertStatusView.invalidate();

			viewHolder.alertLabel.setText(Utility.getCATName(activity, childData.getString("TYPE")));
			viewHolder.alertLabel.invalidate();
			
			convertView.findViewById(R.id.alert_name_layout)
					.setBackgroundResource(
							android.R.drawable.list_selector_background);
			convertView.findViewById(R.id.alert_name_layout)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// What 5 carries group and child in arg1 and arg2 so the handler can
							// locate the tapped alert.
							Message msg = new Message();
							msg.what = 5;
							msg.arg1 = groupPosition;
							msg.arg2 = childPosition;
							handler.sendMessage(msg);
						}
					});

			convertView.findViewById(R.id.text_alert)
					.setBackgroundResource(
							android.R.drawable.list_selector_background);
			
			viewHolder.alertStatusView.setText(String.format("%s", childData.getString("MESSAGE")));
			// Fields print as given, for example MONTH "05", DAY "07", HOUR "09", MINUTE "30",
			// SECOND "00" gives "05/07 09:30:00". A missing key prints as "null".
			viewHolder.alertDateView.setText(String.format("%s/%s %s:%s:%s"
					, childData.getString("MONTH")
					, childData.getString("DAY")
					, childData.getString("HOUR")
					, childData.getString("MINUTE")
					, childData.getString("SECOND")));
			
			convertView.findViewById(R.id.text_alert).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// alert detail click
							handler.obtainMessage(13, groupPosition, childPosition).sendToTarget();
						}
					});
			
			viewHolder.alertStatusView.invalidate();
			
			return convertView;
			
		}

		/**
		 * In custom mode the count is the size of the bundle, which should match the length of
		 * mPositionList because getGroup indexes that array.
		 */
		@Override
		public int getGroupCount() {
			
			if(config.getBoolean("Custom", false))
				return mCustomItemData != null ? mCustomItemData.size() : 0;
			else
				return customAdapterItemData != null ? customAdapterItemData.size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			
			// Children exist only in custom mode and come from the PUSH_DATA bundle keyed by the
			// row's position key; they count as 0 when the bundle or list is missing.
			if(config.getBoolean("Custom", false)) {
				Bundle storageBundle = AppInfo.info.getBundle("PUSH_DATA");
				if (storageBundle != null) {
					ArrayList<Bundle> data = storageBundle.getParcelableArrayList(mPositionList[groupPosition]);
					return data != null ? data.size() : 0;
				}
			}
				
			return 0;
			
		}

		@Override
		public Object getGroup(int groupPosition) {
			
			// When the source is null, an empty Bundle or STKItem stands in; in custom mode the
			// result may be a null parcelable for an unknown key.
			if(config.getBoolean("Custom", false))
				return mCustomItemData != null ? mCustomItemData.getParcelable(mPositionList[groupPosition]) : new Bundle();
			else
				return customAdapterItemData != null  ? customAdapterItemData.get(groupPosition) : new STKItem();
			
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			// No null checks here, so callers must stay within the count from getChildrenCount.
			return AppInfo.info.getBundle("PUSH_DATA").getParcelableArrayList(mPositionList[groupPosition]).get(childPosition);
			
		}

	}

	/**
	 * A single-group list whose header reads as a custom group menu and whose five children are
	 * group names.
	 */
	@SuppressWarnings("deprecation")
	private class AdapterTitle extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mCustomGroupName.getString(mGidArray[childPosition]);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);
				((TextView)convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
				((TextView)convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
			}
			
			((TextView)convertView.findViewWithTag("Text")).setText((String) getChild(groupPosition, childPosition));
			
			return convertView;
			
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A fixed count of five; mGidArray must provide at least five keys.
			return 5;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are all 0 and hasStableIds is false, so the list cannot track rows by id.
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);
				((TextView)convertView.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
				((TextView)convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
				((TextView)convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
			}
			
			((TextView)convertView.findViewWithTag("Text")).setText("自選群組選單");
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}

}
