package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.ScrollerCompat;

import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.NotePopUpWidget;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;

public class FinanceListManagerV3 extends BaseFragment implements ICloudGroupAssistant {
	private String gid;
	private String marketType;
	private FinanceListExpanableListView expandableListView;
	private String[] mPositionList;
	private String[] originalPositionList;
	private ArrayList<STKItem> mItemData;
	private Bundle mCustomItemData;
	private CustomAdapter dataAdapter;
	private ScrollerCompat scrollerCompat;
	private ScrollerCompat scrollerCompatLeftMenu;
	private String [] mColumnName;
	private int mColumnWidth;

	private boolean isTouchName;
	private int scrollXPos;

	private boolean isItemClicked;
	private boolean onStockDescriptionTagSetting;
	private boolean isPulling;
	private boolean isSliding;
	private boolean isUSQuote;
	
	private int whichRowSelected;
	private int whichDrawerSelected;
	private MultipleOrientationSlidingDrawer mCurrentDrawer;

// 跟 adapter 有關
  	private class CustomAdapter extends BaseExpandableListAdapter {
  
  		private ArrayList<STKItem> customAdapterItemData;
  		
		public void setCustomAdapterItemData(ArrayList<STKItem> customAdapterItemData) {
			this.customAdapterItemData = customAdapterItemData;
		}
	
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
	
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	
		public long getGroupId(int groupPosition) {
			// Ids are not stable: every group and child reports id 0, so list state cannot be
			// matched to rows by id across data changes.
			return 0;
		}
		
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Builds one stock row. The row tree is inflated and sized only when convertView is null;
		 * the holder is then kept as the view's tag, and later calls rebind the reused views to
		 * the new groupPosition.
		 */
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Taken before the null check so the first bind can hand it to the FinanceTextView;
			// the same item is bound again further down, because a recycled row still holds
			// whatever stock it showed before.
			final STKItem item = (STKItem) getGroup(groupPosition);
			ViewDataHolder viewHolder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_v3, parent, false);
				FinanceRowLayout rowLayout = (FinanceRowLayout) convertView.findViewById(R.id.finance_list_item_row_layout);
				rowLayout.setScroller(scrollerCompatLeftMenu);
				rowLayout.setIsTitle(false);
				rowLayout.setIsV3Version(true);
				rowLayout.setHeight();

				viewHolder = new ViewDataHolder();
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.finance_list_item_description);
				viewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_two_line_font_size)));
				viewHolder.nameText.setGravity(Gravity.LEFT);
				viewHolder.nameText.setPadding((int) UICalculator.getRatioWidth(activity, 5), 0,
						(int) UICalculator.getRatioWidth(activity, 5), 0);
				
				viewHolder.code = (DratetoTextView) convertView.findViewById(R.id.finance_list_item_code);
				viewHolder.code.setTextColor(Color.WHITE);
				viewHolder.code.setGravity(Gravity.CENTER);
				viewHolder.code.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
			    viewHolder.code.setTextMargin( (int) UICalculator.getRatioWidth(activity, 10));

				viewHolder.beforeMatch = (LinearLayout) convertView.findViewById(R.id.view_before_match);
				viewHolder.kBar = (KBar) convertView.findViewById(R.id.view_kbar);
				viewHolder.inOutBar = (InOutBar) convertView.findViewById(R.id.view_inoutbar);
				viewHolder.changeText = (TextView) convertView.findViewById(R.id.text_bg);
				viewHolder.volumeText 	= (DratetoTextView) convertView.findViewById(R.id.text_name);
				viewHolder.volumeText.setStkItemKey("NAME");
				viewHolder.volumeText.setGravity(Gravity.CENTER);
				viewHolder.volumeText.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				viewHolder.amountText = (TextView) convertView.findViewById(R.id.text_name_sub_1);
				viewHolder.extraTextView = (TextView) convertView.findViewById(R.id.text_name_sub_2);
				viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.image_horn);
				viewHolder.arrowDownImage = (ImageView) convertView.findViewById(R.id.image_product_states_1);
				viewHolder.alertImage = (ImageView) convertView.findViewById(R.id.image_product_states_2);
				
				LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) viewHolder.nameText.getLayoutParams();
				// The name column takes two column widths, and the code column beside it takes
				// one.
				layoutParams1.width = mColumnWidth * 2;
				viewHolder.nameText.setLayoutParams(layoutParams1);
				
				
				LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) viewHolder.code.getLayoutParams();
				layoutParams2.width = mColumnWidth;
				viewHolder.code.setLayoutParams(layoutParams2);
				
				
				RelativeLayout.LayoutParams layoutParams8 = (RelativeLayout.LayoutParams) viewHolder.arrowImage.getLayoutParams();

				layoutParams8.width = (int)UICalculator.getRatioWidth(activity, 12);
				layoutParams8.height = (int)UICalculator.getRatioWidth(activity, 12);
				viewHolder.arrowImage.setLayoutParams(layoutParams8);
				
				RelativeLayout.LayoutParams layoutParams9 = (RelativeLayout.LayoutParams) viewHolder.arrowDownImage.getLayoutParams();
				layoutParams9.width = (int)UICalculator.getRatioWidth(activity, 12);
				layoutParams9.height = (int)UICalculator.getRatioWidth(activity, 12);
				viewHolder.arrowDownImage.setLayoutParams(layoutParams9);
				
				RelativeLayout.LayoutParams layoutParams10 = (RelativeLayout.LayoutParams) viewHolder.alertImage.getLayoutParams();
				layoutParams10.width = (int)UICalculator.getRatioWidth(activity, 12);
				layoutParams10.height = (int)UICalculator.getRatioWidth(activity, 12);
				viewHolder.alertImage.setLayoutParams(layoutParams10);

				if(onStockDescriptionTagSetting){
					viewHolder.arrowImage.setVisibility(View.VISIBLE);
					viewHolder.arrowDownImage.setVisibility(View.VISIBLE);
					viewHolder.alertImage.setVisibility(View.VISIBLE);
				}else{
					viewHolder.arrowImage.setVisibility(View.INVISIBLE);
					viewHolder.arrowDownImage.setVisibility(View.INVISIBLE);
					viewHolder.alertImage.setVisibility(View.INVISIBLE);
				}
				
				RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) viewHolder.volumeText.getLayoutParams();
				// Columns in the middle block are one column width less a scaled 12-unit gap, the
				// same size as the 12-unit status icons. Example: with a column width of 100 and a
				// ratio of 1, each is 88 wide.
				layoutParams3.width = mColumnWidth - (int)UICalculator.getRatioWidth(activity, 12);
				// The height is the scaled list_data_height less 3 scaled units, and the drawer
				// below uses the same value, so the columns and the drawer line up.
				layoutParams3.height =  (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height)) - (int)UICalculator.getRatioWidth(activity, 3));
				viewHolder.volumeText.setLayoutParams(layoutParams3);
				
				RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.view_name).getLayoutParams();
				layoutParams4.width = mColumnWidth - (int)UICalculator.getRatioWidth(activity, 12);
				layoutParams4.height =  (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height)) - (int)UICalculator.getRatioWidth(activity, 3));
				convertView.findViewById(R.id.view_name).setLayoutParams(layoutParams4);
				
				RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.text_name_sub_layout).getLayoutParams();
				layoutParams5.width = mColumnWidth -(int)UICalculator.getRatioWidth(activity, 12);
				layoutParams5.height =  (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height)) - (int)UICalculator.getRatioWidth(activity, 3));
				convertView.findViewById(R.id.text_name_sub_layout).setLayoutParams(layoutParams5);
				
				RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) viewHolder.inOutBar.getLayoutParams();
				layoutParams6.width = mColumnWidth - (int)UICalculator.getRatioWidth(activity, 12);
				viewHolder.inOutBar.setLayoutParams(layoutParams6);

				FinanceDataLayout rightDataLayout = (FinanceDataLayout) convertView.findViewById(R.id.right_data2);
				rightDataLayout.setScroller(scrollerCompat);
				rightDataLayout.setHeight();

				viewHolder.financeText = (FinanceTextView) rightDataLayout.findViewById(R.id.right_data_textview);
				// This only binds the first item a new view shows; recycled rows are rebound to
				// their current item further down.
				viewHolder.financeText.setStkItem(item);
				viewHolder.financeText.setColumnWidth(mColumnWidth);
				viewHolder.financeText.setStkCode(originalPositionList);
				viewHolder.financeText.setColumnKey(mColumnName);
				viewHolder.financeText.setTotalAnimationTime(1500);
				
				RelativeLayout rightDataRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.right_data_relativy);
				LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) rightDataRelativeLayout.getLayoutParams();
				
				// The right-hand data area is never narrower than three columns, even when fewer
				// column keys are set. Example: two columns of width 100 still get 300, and five
				// columns get 500.
				if(mColumnName.length <3) {
					layoutParams7.width = mColumnWidth * 3;
				} else {
					layoutParams7.width = mColumnWidth * mColumnName.length;
				}
				
				rightDataRelativeLayout.setLayoutParams(layoutParams7);
				
				RelativeLayout.LayoutParams rightLayoutParam = (RelativeLayout.LayoutParams) rightDataLayout.getLayoutParams();
				
				// Must match the width of the outer RelativeLayout above, or the scrolled data
				// would be cut off or padded.
				if(mColumnName.length < 3) {
					rightLayoutParam.width = mColumnWidth * 3;
				} else {
					rightLayoutParam.width = mColumnWidth * mColumnName.length;
				}
				
				rightDataLayout.setLayoutParams(rightLayoutParam);
				
				LinearLayout.LayoutParams layoutParams0 = (LinearLayout.LayoutParams) convertView.findViewById(R.id.left_name).getLayoutParams();
				layoutParams0.width = mColumnWidth;
				convertView.findViewById(R.id.left_name).setLayoutParams(layoutParams0);
				// Drawer
				viewHolder.drawer = (MultipleOrientationSlidingDrawer) convertView.findViewById(R.id.finance_drawer);
				
				RelativeLayout.LayoutParams layoutParamsDrawer = (RelativeLayout.LayoutParams) viewHolder.drawer.getLayoutParams();
				// The drawer covers the whole screen width except one column, and it opens
				// leftward over the row.
				layoutParamsDrawer.width = (int) UICalculator.getWidth(activity) - mColumnWidth;
				layoutParamsDrawer.height =  (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height)) - (int)UICalculator.getRatioWidth(activity, 3));
				viewHolder.drawer.setLayoutParams(layoutParamsDrawer);
				
				viewHolder.drawer.setVisibility(View.VISIBLE);
				viewHolder.drawer.setContentSize(1);
				viewHolder.drawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
				viewHolder.drawer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				// A recycled row starts closed, so no row comes up already showing another row's
				// drawer.
				viewHolder.drawer.close();

				viewHolder.divider = convertView.findViewById(R.id.finance_handle);
				viewHolder.divider.setVisibility(View.GONE);

				viewHolder.alertIcon = (ImageView) convertView.findViewById(R.id.finance_content_0);
				// The alert icon takes one fifth of a column. The star and alert button share the
				// rest: in Custom mode the star takes 4/5 and the button a full column, otherwise
				// the other way round.
				viewHolder.alertIcon.getLayoutParams().width = mColumnWidth / 5;
				viewHolder.alertIcon.setVisibility(View.INVISIBLE);

				viewHolder.starIcon = (ImageView) convertView.findViewById(R.id.finance_content_1);
				viewHolder.alertButton = (ImageView) convertView.findViewById(R.id.finance_content_2);
				
				if (config.getBoolean("Custom", false)) {
					viewHolder.starIcon.setVisibility(View.VISIBLE);
					viewHolder.starIcon.getLayoutParams().width = mColumnWidth - (mColumnWidth / 5);
					viewHolder.alertButton.getLayoutParams().width = mColumnWidth;
				} else {
					viewHolder.starIcon.setVisibility(View.GONE);
					viewHolder.starIcon.getLayoutParams().width = mColumnWidth;
					viewHolder.alertButton.getLayoutParams().width = mColumnWidth - (mColumnWidth / 5);
				}
				
				viewHolder.content3 = (ImageView) convertView.findViewById(R.id.finance_content_3);
				viewHolder.content3.getLayoutParams().width = mColumnWidth;
				viewHolder.content3.setVisibility(View.GONE);

				viewHolder.lockIcon = (ImageView) convertView.findViewById(R.id.finance_content_4);
				viewHolder.lockIcon.getLayoutParams().width = mColumnWidth;
				viewHolder.lockIcon.setVisibility(View.GONE);


				viewHolder.diagramButton = (ImageView) convertView.findViewById(R.id.finance_content_5);
				viewHolder.diagramButton.getLayoutParams().width = mColumnWidth;

				viewHolder.detailButton= (ImageView) convertView.findViewById(R.id.finance_content_6);
				viewHolder.detailButton.getLayoutParams().width = mColumnWidth;
				viewHolder.detailButton.setVisibility(View.GONE);
				
				viewHolder.drawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
					}
				});
				
				viewHolder.drawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
					}
				});
				
				viewHolder.delayBubble = (TextView) convertView.findViewById(R.id.text_delay_bubble);
				RelativeLayout.LayoutParams bubblerParams = (RelativeLayout.LayoutParams) viewHolder.delayBubble.getLayoutParams();
				// The delay bubble is three quarters of a column wide and three quarters of the
				// row height.
				bubblerParams.width = mColumnWidth * 3 / 4;
				bubblerParams.height =  (int)UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height)) * 3 / 4;
				viewHolder.delayBubble.setLayoutParams(bubblerParams);

				viewHolder.errorText = (TextView) convertView.findViewById(R.id.text_error);
				viewHolder.errorText.getLayoutParams().width = mColumnWidth * 3;

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewDataHolder) convertView.getTag();
			}

			((FinanceRowLayout) convertView.findViewById(R.id.finance_list_item_row_layout)).setBackgroundColor(SkinUtility.getColor(groupPosition % 2 == 0 ? SkinKey.A03: SkinKey.Z10));

			String alertFilePath = null;

			// With no marketType there is no alert config file, so the alert button stays hidden.
			if(((STKItem) dataAdapter.getGroup(groupPosition)).marketType != null)
				alertFilePath = Utility.getAlertConfFile(activity, ((STKItem) dataAdapter.getGroup(groupPosition)).marketType);

			// Product type 100003 never shows the alert button, whatever the alert file holds.
			if (alertFilePath != null && CommonInfo.productType != 100003) {
				viewHolder.alertButton.setVisibility(View.VISIBLE);
				
			} else {
				viewHolder.alertButton.setVisibility(View.GONE);
			}
			

			if (config.getBoolean("Custom", false)) {
				if (TTSManager.isExistItem(activity, gid, ((STKItem) dataAdapter.getGroup(groupPosition)).code)) {
					viewHolder.starIcon.setImageResource(R.drawable.btn_slide_vol_press);
				} else {
					viewHolder.starIcon.setImageResource(R.drawable.btn_slide_vol_normal);
				}
			}
			

			// Listeners are set again on every bind. The closures hold this call's groupPosition,
			// so a recycled view must not keep the old ones.
			viewHolder.alertIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeCurrentDrawer();
					return;
				}
			});
			viewHolder.starIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView imageView;

					// Only a row in the visible window has its own arrowImage. For a row off
					// screen, a throwaway ImageView takes the icon changes, so no recycled row
					// shows the wrong icon. This check relies on the list's visible positions.
					if (groupPosition >= expandableListView.getFirstVisiblePosition() &&
						groupPosition <
							(expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount())) {

						imageView = viewHolder.arrowImage;
					} else {
						imageView = new ImageView(activity);
					}

					// Clicking toggles the stock in the sound list for this gid. Adding is refused
					// once the count reaches TTS_Max_Limit, which must be an integer property or
					// parseInt throws.
					if (TTSManager.isExistItem(activity, gid, ((STKItem) dataAdapter.getGroup(groupPosition)).code)) {

						imageView.setVisibility(View.INVISIBLE);
						((ImageView) v).setImageResource(R.drawable.btn_slide_vol_normal);

						TTSManager.setStkSoundStatus(activity, gid, ((STKItem) dataAdapter.getGroup(groupPosition)).code, false);
					} else {
						int itemCount = TTSManager.getTTSItemsCount(activity, gid);

						if(itemCount < Integer.parseInt(configProperties.getProperty("TTS_Max_Limit"))){
							((ImageView) v).setImageResource(R.drawable.btn_slide_vol_press);

							if(CommonInfo.isSoundPlayOn){
								imageView.setImageResource(R.drawable.ic_voice_on);
							}else{
								imageView.setImageResource(R.drawable.ic_voice_off);
							}
							
							imageView.setVisibility(View.VISIBLE);

							// This uses the item captured when the view was bound, while the check
							// and the removal above look the stock up by groupPosition.
							TTSManager.setStkSoundStatus(activity, gid, item.code, true);
						}else{
							String message = String.format(messageProperties.getProperty("TTS_REACH_MAX_LIMIT"), configProperties.getProperty("TTS_Max_Limit"));
							DialogUtility.showSimpleAlertDialog(activity, message, null).show();
						}
					}
				}
			});
			viewHolder.alertButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToAlertSetting((STKItem) dataAdapter.getGroup(groupPosition));
					return;
				}
			});
			viewHolder.lockIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NotePopUpWidget note = new NotePopUpWidget(activity);
					NoteRecord record = new NoteRecord();

					record.setStkCode(((STKItem) dataAdapter.getGroup(groupPosition)).code);
					record.setUniqueId(CommonInfo.prodID);
					record.setUserId(CommonInfo.uniqueID);
					note.init(record, new NotePopUpWidget.OnNoteResultListerner() {
						@Override
						public void onResult(Boolean result) {
							// A null result unboxes in this comparison and throws, so only TRUE
							// and FALSE are expected here.
							if (result != true) {
								Toast.makeText(activity, messageProperties.getProperty("ERROR_ADD_NOTE"), Toast.LENGTH_SHORT).show();
							}
						}
					}, true);

					note.showPopupOn(v);

					return;
				}
			});
			viewHolder.diagramButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);

					Bundle newData = new Bundle();
					newData.putString("FunctionType", "EventManager");
					newData.putString("FunctionEvent", "TechniqueDiagram");
					Bundle configData = new Bundle();

					// In Custom mode the set passed on is built in mPositionList order from the
					// bundle, and every position key needs a parcelable entry. Otherwise mItemData
					// is passed as it is.
					if (config.getBoolean("Custom", false)) {
						ArrayList<STKItem> stkList = new ArrayList<STKItem>();
						for (String item : mPositionList) {
							stkList.add((STKItem) mCustomItemData.getParcelable(item));
						}
						configData.putParcelableArrayList("ItemSet", stkList);
						configData.putBoolean("Custom", true);
					} else {
						configData.putParcelableArrayList("ItemSet", mItemData);
					}

					configData.putParcelable("stkItem", (STKItem) dataAdapter.getGroup(groupPosition));
					configData.putInt("ItemPosition", groupPosition);
					configData.putBoolean("IsStockDetailFrame", true);

					Utility.addCompositeItem(configData);

					newData.putBundle("Config", configData);

					functionCallback.doFunctionEvent(newData);
					return;
				}
			});
			
			viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle newData = new Bundle();
					newData.putString("FunctionType", "EventManager");
					newData.putString("FunctionEvent", "StockDetail");
					Bundle configData = new Bundle();
					
					if (config.getBoolean("Custom", false)) {
						ArrayList<STKItem> stkList = new ArrayList<STKItem>();
						for (String item : mPositionList) {
							stkList.add((STKItem) mCustomItemData.getParcelable(item));
						}
						configData.putParcelableArrayList("ItemSet", stkList);
						configData.putBoolean("Custom", true);
					} else {
						configData.putParcelableArrayList("ItemSet", mItemData);
					}
					
					configData.putInt("ItemPosition", groupPosition);
					newData.putBundle("Config", configData);
					
					functionCallback.doFunctionEvent(newData);
					
					return;
				}
			});

			// The view id holds the group position; the touch listener reads it back to tell which
			// row was touched.
			convertView.setId(groupPosition);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If a drawer was open, the first tap only closes it and does not open the
					// detail page.
					if (closeCurrentDrawer()) {
						return;
					}

					// isItemClicked guards against starting the detail page twice: it is cleared
					// before navigating. A row with an error does not navigate and sets the flag
					// again so it can be tapped later. Something else has to set it back to true
					// after a navigation.
					if (isItemClicked) {
						isItemClicked = false;

						if (((STKItem) dataAdapter.getGroup(groupPosition)).error != null) {
							isItemClicked = true;
							return;
						}
						
						Bundle newData = new Bundle();
						newData.putString("FunctionType", "EventManager");
						newData.putString("FunctionEvent", "StockDetail");
						Bundle configData = new Bundle();
						
						if (config.getBoolean("Custom", false)) {
							ArrayList<STKItem> stkList = new ArrayList<STKItem>();
							for (String item : mPositionList) {
								stkList.add((STKItem) mCustomItemData.getParcelable(item));
							}
							configData.putParcelableArrayList("ItemSet", stkList);
							configData.putBoolean("Custom", true);
						} else {
							configData.putParcelableArrayList("ItemSet", mItemData);
						}
						
						configData.putInt("ItemPosition", groupPosition);
						newData.putBundle("Config", configData);
						
						functionCallback.doFunctionEvent(newData);
					}
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					// Long press is ignored while the list is pulling or sliding, or while the
					// left-menu scroller is still moving, so a gesture doesn't open the menu as
					// well.
					if (isPulling || isSliding || (scrollerCompatLeftMenu.isFinished() == false)) {
						return false;
					}
					
					ImageView imageView;
					
					if (groupPosition >= expandableListView.getFirstVisiblePosition() &&
						groupPosition <
							(expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount())){
						// Here the holder comes from the long-pressed view's tag and not from the
						// viewHolder captured when the view was bound.
						imageView = ((ViewDataHolder) arg0.getTag()).arrowImage;
					} else {
						imageView = new ImageView(activity);
					}

					new OnSTKLongClickListener((STKItem) dataAdapter.getGroup(groupPosition),
											   imageView, groupPosition).onLongClick(arg0);
					
					return true;
				}
			});
			convertView.setOnTouchListener(new View.OnTouchListener () {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch on a row other than the one with the open drawer closes that drawer
					// and takes the event, so that gesture goes no further.
					whichRowSelected = v.getId();
					
					if (mCurrentDrawer != null && whichDrawerSelected != whichRowSelected) {
						closeCurrentDrawer();
						
						return true;
					}
					return false;
				}
			});
			
			((FinanceRowLayout) convertView.findViewById(R.id.finance_list_item_row_layout)).scrollTo(isTouchName ? 0 : (int)(UICalculator.getWidth(activity) * 3 / 4) , 0);
			
			// Every sub-view is tagged with the current position so handlers can find their row
			// after the view is recycled.
			viewHolder.beforeMatch.setTag(groupPosition);
			viewHolder.nameText.setTag(groupPosition);
			viewHolder.code.setTag(groupPosition);
			viewHolder.kBar.setTag(groupPosition);
			viewHolder.inOutBar.setTag(groupPosition);
			viewHolder.changeText.setTag(groupPosition);
			viewHolder.volumeText.setTag(groupPosition);
			viewHolder.amountText.setTag(groupPosition);
			viewHolder.extraTextView.setTag(groupPosition);
			viewHolder.arrowDownImage.setTag(groupPosition);
			viewHolder.alertImage.setTag(groupPosition);
			viewHolder.delayBubble.setTag(groupPosition);
			viewHolder.errorText.setTag(groupPosition);
			viewHolder.financeText.setTag(groupPosition);
			
			convertView.findViewById(R.id.right_data_textview).setVisibility(View.VISIBLE);
			
			// Text, error and bubble state left over from the row's last use is cleared before it
			// is bound again.
			viewHolder.errorText.setText("");
			viewHolder.errorText.setVisibility(View.GONE);
			
			viewHolder.nameText.setText("");
			viewHolder.nameText.invalidate();
			viewHolder.code.setText("");
			viewHolder.code.invalidate();

			viewHolder.delayBubble.setVisibility(View.GONE);

			if (viewHolder.changeText.getAnimation() != null) {
				viewHolder.changeText.clearAnimation();
			}

			viewHolder.changeText.setVisibility(View.INVISIBLE);

			// US quotes show the code in this column, and all others show the name. A stock counts
			// as US when the isUSQuote flag is set or its code contains ".US".
			if (isUSQuote || item.code.contains(".US"))
				viewHolder.volumeText.setStkItemKey("CODE");
			else
				viewHolder.volumeText.setStkItemKey("NAME");

			viewHolder.volumeText.setSTKItem(item);
			viewHolder.volumeText.invalidate();

			// Under the new law, state goes through setProductState; otherwise the K-bar,
			// pre-match area and state icons are set up separately. amountText is passed twice on
			// purpose, for both text slots.
			if (CommonInfo.isNewLaw) {
				FinanceListUtility.setProductState(activity, item, viewHolder.kBar, viewHolder.beforeMatch,
				viewHolder.volumeText, viewHolder.amountText, viewHolder.amountText, viewHolder.alertImage);
			} else {
				FinanceListUtility.setupKBar_BeforeMatch(activity, item, viewHolder.kBar, viewHolder.beforeMatch);
				FinanceListUtility.setProductStateIcon(activity, item, viewHolder.volumeText, viewHolder.amountText,
					viewHolder.amountText, viewHolder.arrowDownImage, viewHolder.alertImage, onStockDescriptionTagSetting);
			}

			FinanceListUtility.setupInOutBar(activity, viewHolder.inOutBar, item);

			if (CommonInfo.isOpenSoundPlay) {
				// Here getBoolean has no default and reads false when "Custom" is absent, the same
				// as the other checks.
				if (config.getBoolean("Custom")) {
					if (TTSManager.isExistItem(activity, gid, item.code)) {
						viewHolder.arrowImage.setVisibility(View.VISIBLE);

						if (CommonInfo.isSoundPlayOn) {
							viewHolder.arrowImage.setImageResource(R.drawable.ic_voice_on);
						} else {
							viewHolder.arrowImage.setImageResource(R.drawable.ic_voice_off);
						}
					} else {
						viewHolder.arrowImage.setVisibility(View.INVISIBLE);
					}
				} else {
					viewHolder.arrowImage.setVisibility(View.INVISIBLE);
				}
			} else {
				viewHolder.arrowImage.setVisibility(View.INVISIBLE);
			}
			viewHolder.code.setTextColor(Color.WHITE);
			viewHolder.code.setText(item.code);
			viewHolder.code.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
			viewHolder.code.invalidate();

			if (item.productStatus != null) {
				viewHolder.nameText.setText(Utility.getDescriptionText(item, messageProperties));
				viewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_two_line_font_size)));
				viewHolder.nameText.invalidate();
			}
			
			// When there is an error, the data area is hidden and the error text is shown across
			// 3/4 of the screen width.
			if ((item != null) && (item.error == null)) {
				viewHolder.financeText.setStkItem(item);
				viewHolder.financeText.invalidate();

				// The delay animation is cleared only when pull refresh is off for the item, so an
				// animation still running on a delayed item is left alone.
				if (viewHolder.delayBubble != null &&
					CommonInfo.pullRefreshOn(item) != true &&
					viewHolder.delayBubble.getAnimation() != null) {
					viewHolder.delayBubble.clearAnimation();
				}

				if (CommonInfo.pullRefreshOn(item) == true && config.getBoolean("Custom", false)) {
					// The delay bubble is shown only once per item: isDelayTagShown is set after
					// every bind, so later binds skip the animation.
					if (item.isDelayTagShown != true &&	viewHolder.delayBubble.getAnimation() == null) {
						FinanceListUtility.doHKUSDelayAnimation(item, viewHolder.delayBubble,
							messageProperties.getProperty("DELAY_TEXT", ""), 3000);
					}
				} else {
					viewHolder.delayBubble.setVisibility(View.GONE);
				}
			} else {
				convertView.findViewById(R.id.right_data_textview).setVisibility(View.GONE);
				
				viewHolder.delayBubble.setVisibility(View.GONE);
				
				UICalculator.setAutoText(viewHolder.errorText,
									     item.error,
									     (int) UICalculator.getWidth(activity) * 3 / 4,
									     UICalculator.getRatioWidth(activity, getResources().getInteger (R.integer.list_font_size)));
				
				viewHolder.errorText.setVisibility(View.VISIBLE);
			}
			
			item.isDelayTagShown = true;
			
			// A saved nonzero scrollXPos comes first; otherwise the row follows the shared
			// scroller, so all rows scroll their data columns together.
			if(scrollXPos != 0)
				((FinanceDataLayout) convertView.findViewById(R.id.right_data2)).scrollTo(scrollXPos, 0);
			else
				((FinanceDataLayout) convertView.findViewById(R.id.right_data2)).scrollTo(scrollerCompat.getCurrX(), 0);

			return convertView;
		}
	}

	/**
	 * Holds the text views of an alert row.
	 */
	private class ViewAlertHolder {
		DratetoTextView alertName;
		DratetoTextView alertStatus;
		DratetoTextView alertDate;
	}

	/**
	 * Caches the views of a stock row so a recycled view is not searched again with findViewById.
	 */
	private class ViewDataHolder {
		TextView nameText;
		DratetoTextView code;
		LinearLayout beforeMatch;
		KBar kBar;
		InOutBar inOutBar;
		TextView changeText;
		DratetoTextView volumeText;
		TextView amountText;
		TextView extraTextView;
		ImageView arrowImage;
		ImageView arrowDownImage;
		ImageView alertImage;
		FinanceTextView financeText;

		MultipleOrientationSlidingDrawer drawer;
		View divider;
		ImageView alertIcon;
		ImageView starIcon;
		ImageView alertButton;
		ImageView content3;
		ImageView lockIcon;
		ImageView diagramButton;
		ImageView detailButton;

		TextView delayBubble;
		TextView errorText;
	}

}
