package com.drateto.function;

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
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.NotePopUpWidget;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class FinanceListManagerSimpleV3 extends BaseFragment {

	private int COLUMN_TITLE_TEXT_COLOR;
	private CustomAdapter dataAdapter;
	private FinanceListExpanableListView expandableListView;
	String gid;
	private String[] mColumnName;
	private int mColumnWidth;
	private MultipleOrientationSlidingDrawer mCurrentDrawer;
	private Bundle mCustomItemData;
	private ArrayList<STKItem> mItemData;
	private String[] mPositionList;
	private String marketType;
	private ArrayList<NCData> ncDatas;
	private String[] originalPositionList;
	private ScrollerCompat scrollerCompatLeftMenu;
	private boolean isTouchName;
	private int mIColumnNum;
	private boolean onStockDescriptionTagSetting;
	private int whichRowSelected;
	private int whichDrawerSelected;
	private int mColumnThreeIndex;
	private boolean isUSQuote;

	private class CustomAdapter extends BaseExpandableListAdapter {

		private ArrayList<STKItem> customAdapterItemData;

		private ArrayList<NCData> ncDatas;

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			final STKItem item = (STKItem) getGroup(groupPosition);

			ViewDataHolder holder;

			View disApeBackGround;

			// All sizing and listener-independent setup runs only when a row is first inflated.
			// Anything that depends on the item must be set again in the shared part below the
			// else branch, because convertView may be reused for another group.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_simple_v3, parent, false);

				FinanceRowLayout wholeRow = convertView.findViewById(R.id.finance_list_item_row_layout);
				wholeRow.setScroller(scrollerCompatLeftMenu);
				wholeRow.setIsTitle(false);
				wholeRow.setIsV3Version(true);
				wholeRow.setHeight();

				holder = new ViewDataHolder();

				// *** There will have two line's Description ***//
				holder.codeText = (TextView) convertView.findViewById(R.id.finance_list_item_description);
				holder.codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_two_line_font_size)));
				holder.codeText.setGravity(Gravity.LEFT);
				holder.codeText.setPadding((int) UICalculator.getRatioWidth(activity, 5), 0, (int) UICalculator.getRatioWidth(activity, 5), 0);

				holder.code = (DratetoTextView) convertView.findViewById(R.id.finance_list_item_code);
				holder.code.setTextColor(0xFFFFFFFF);
				holder.code.setGravity(Gravity.CENTER);
				holder.code.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				holder.code.setTextMargin((int) UICalculator.getRatioWidth(activity, 10));

				holder.beforeMatchLayout = (LinearLayout) convertView.findViewById(R.id.view_before_match);
				holder.kBar = (KBar) convertView.findViewById(R.id.view_kbar);
				holder.inOutBar = (InOutBar) convertView.findViewById(R.id.view_inoutbar);
				holder.changeText = (TextView) convertView.findViewById(R.id.text_bg);

				holder.changeText2 = (DratetoTextView) convertView.findViewById(R.id.text_name);
				holder.changeText2.setStkItemKey("NAME");
				holder.changeText2.setGravity(Gravity.CENTER);
				holder.changeText2.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

				holder.amountText = (DratetoTextView) convertView.findViewById(R.id.text_name_sub_1);
				holder.amountText.setStkItemKey("NAME");

				holder.amountText.setGravity(Gravity.CENTER);
				holder.amountText.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

				holder.ratioText = (DratetoTextView) convertView.findViewById(R.id.text_name_sub_2);
				holder.ratioText.setGravity(Gravity.LEFT);

				holder.ratioText.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				holder.ratioText.setVisibility(View.GONE);

				holder.hornIcon = (ImageView) convertView.findViewById(R.id.image_horn);
				holder.downImage = (ImageView) convertView.findViewById(R.id.image_product_states_1);
				holder.flatImage = (ImageView) convertView.findViewById(R.id.image_product_states_2);

				LinearLayout.LayoutParams desParam = (LinearLayout.LayoutParams) holder.codeText.getLayoutParams();
				// Width plan for a row: the description spans two columns and the code spans one.
				// The right data area spans mIColumnNum columns. For example, a 200 px column with
				// three data columns gives 400 px of description and 600 px of data.
				desParam.width = mColumnWidth * 2;
				holder.codeText.setLayoutParams(desParam);

				LinearLayout.LayoutParams codeParam = (LinearLayout.LayoutParams) holder.code.getLayoutParams();
				codeParam.width = mColumnWidth;
				holder.code.setLayoutParams(codeParam);

				RelativeLayout.LayoutParams hornIconParam = (RelativeLayout.LayoutParams) holder.hornIcon.getLayoutParams();
				hornIconParam.width = (int) UICalculator.getRatioWidth(activity, 12);
				hornIconParam.height = (int) UICalculator.getRatioWidth(activity, 12);
				holder.hornIcon.setLayoutParams(hornIconParam);

				RelativeLayout.LayoutParams downImageIconParam = (RelativeLayout.LayoutParams) holder.downImage.getLayoutParams();
				downImageIconParam.width = (int) UICalculator.getRatioWidth(activity, 12);
				downImageIconParam.height = (int) UICalculator.getRatioWidth(activity, 12);
				holder.downImage.setLayoutParams(downImageIconParam);

				RelativeLayout.LayoutParams flatImageIconParam = (RelativeLayout.LayoutParams) holder.flatImage.getLayoutParams();
				flatImageIconParam.width = (int) UICalculator.getRatioWidth(activity, 12);
				flatImageIconParam.height = (int) UICalculator.getRatioWidth(activity, 12);
				holder.flatImage.setLayoutParams(flatImageIconParam);

				if (onStockDescriptionTagSetting) {
					holder.hornIcon.setVisibility(View.VISIBLE);
					holder.downImage.setVisibility(View.VISIBLE);
					holder.flatImage.setVisibility(View.VISIBLE);
				} else {
					holder.hornIcon.setVisibility(View.INVISIBLE);
					holder.downImage.setVisibility(View.INVISIBLE);
					holder.flatImage.setVisibility(View.INVISIBLE);
				}

				RelativeLayout.LayoutParams changeText2Param = (RelativeLayout.LayoutParams) holder.changeText2.getLayoutParams();
				changeText2Param.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				changeText2Param.height = (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height))
						- (int) UICalculator.getRatioWidth(activity, 3));
				holder.changeText2.setLayoutParams(changeText2Param);

				LinearLayout.LayoutParams desAmountText1Param = (LinearLayout.LayoutParams) holder.amountText.getLayoutParams();
				desAmountText1Param.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				desAmountText1Param.height = (int) UICalculator.getRatioWidth(activity, 24);
				holder.amountText.setGravity(Gravity.CENTER);
				holder.amountText.setLayoutParams(desAmountText1Param);

				LinearLayout.LayoutParams desAmountText2Param = (LinearLayout.LayoutParams) holder.ratioText.getLayoutParams();
				desAmountText2Param.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				desAmountText2Param.height = (int) UICalculator.getRatioWidth(activity, 16);
				holder.ratioText.setLayoutParams(desAmountText2Param);

				RelativeLayout.LayoutParams viewNameParam = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.view_name)
						.getLayoutParams();
				viewNameParam.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				viewNameParam.height = (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height))
						- (int) UICalculator.getRatioWidth(activity, 3));
				convertView.findViewById(R.id.view_name).setLayoutParams(viewNameParam);

				RelativeLayout.LayoutParams viewSubNameParam = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.text_name_sub_layout)
						.getLayoutParams();
				viewSubNameParam.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				viewSubNameParam.height = (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height))
						- (int) UICalculator.getRatioWidth(activity, 3));
				convertView.findViewById(R.id.text_name_sub_layout).setLayoutParams(viewSubNameParam);

				RelativeLayout.LayoutParams inOutBarParam = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
				inOutBarParam.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				holder.inOutBar.setLayoutParams(inOutBarParam);

				FinanceDataLayout right_data = (FinanceDataLayout) convertView.findViewById(R.id.right_data2);
				right_data.setHeight();

				holder.financeText = (FinanceTextViewSimple) right_data.findViewById(R.id.right_data_textview);
				// The item set here belongs to the group that first inflated the row. It is set
				// again at bind time at line 641 for each group that reuses the view.
				holder.financeText.setStkItem(item);
				holder.financeText.setColumnWidth(mColumnWidth);
				holder.financeText.setStkCode(originalPositionList);
				holder.financeText.setColunmThreeIndex(mColumnThreeIndex);
				holder.financeText.setColumnKey(mColumnName);
				holder.financeText.setTotalAnimationTime(1500);

				LinearLayout.LayoutParams rigLayoutParams = (android.widget.LinearLayout.LayoutParams) ((RelativeLayout) convertView
						.findViewById(R.id.right_data_relativy)).getLayoutParams();
				rigLayoutParams.width = mColumnWidth * mIColumnNum;

				RelativeLayout.LayoutParams textParams = (android.widget.RelativeLayout.LayoutParams) right_data.getLayoutParams();
				textParams.width = mColumnWidth * mIColumnNum;
				right_data.setLayoutParams(textParams);

				LinearLayout.LayoutParams leftLayoutParams = (android.widget.LinearLayout.LayoutParams) convertView.findViewById(R.id.left_name)
						.getLayoutParams();
				leftLayoutParams.width = mColumnWidth;
				convertView.findViewById(R.id.left_name).setLayoutParams(leftLayoutParams);

				RelativeLayout.LayoutParams drawerParams = (RelativeLayout.LayoutParams) (holder.slidingDrawer = (MultipleOrientationSlidingDrawer) convertView
						.findViewById(R.id.finance_drawer)).getLayoutParams();

				// The drawer covers the screen width minus the fixed left column. With a 1080 px
				// screen and 270 px columns it is 810 px wide.
				drawerParams.width = (int) UICalculator.getWidth(activity) - mColumnWidth;

				drawerParams.height = (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height))
						- (int) UICalculator.getRatioWidth(activity, 3));
				holder.slidingDrawer.setLayoutParams(drawerParams);

				holder.slidingDrawer.setVisibility(View.VISIBLE);
				holder.slidingDrawer.setContentSize(1);

				holder.slidingDrawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);

				holder.slidingDrawer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

				holder.slidingDrawer.close();

				holder.divider = (View) convertView.findViewById(R.id.finance_handle);
				holder.divider.setVisibility(View.GONE);

				holder.bellImage = (ImageView) convertView.findViewById(R.id.finance_content_0);
				// The bell takes a fifth of a column. In custom mode iconFifth gets the other four
				// fifths and the alert button a full column. Otherwise the alert button takes the
				// four fifths, so the widths still sum to whole columns.
				holder.bellImage.getLayoutParams().width = mColumnWidth / 5;
				holder.bellImage.setVisibility(View.INVISIBLE);

				holder.iconFifth = (ImageView) convertView.findViewById(R.id.finance_content_1);
				holder.alertButton = (ImageView) convertView.findViewById(R.id.finance_content_2);
				// The "Custom" flag is read once at inflate time. The widths chosen here assume
				// the flag does not change while the fragment's rows are recycled.
				if (fragmentArgs.getBoolean("Custom", false)) {
					holder.iconFifth.setVisibility(View.VISIBLE);
					holder.iconFifth.getLayoutParams().width = mColumnWidth - mColumnWidth / 5;
					holder.alertButton.getLayoutParams().width = mColumnWidth;
				} else {
					holder.iconFifth.setVisibility(View.GONE);
					holder.iconFifth.getLayoutParams().width = mColumnWidth;
					holder.alertButton.getLayoutParams().width = mColumnWidth - mColumnWidth / 5;
				}

				holder.extraIcon = (ImageView) convertView.findViewById(R.id.finance_content_3);
				holder.extraIcon.getLayoutParams().width = mColumnWidth;
				holder.extraIcon.setVisibility(View.GONE);

				holder.iconEighth = (ImageView) convertView.findViewById(R.id.finance_content_4);
				holder.iconEighth.getLayoutParams().width = mColumnWidth;
				holder.iconEighth.setVisibility(View.GONE);

				holder.flagImage = (ImageView) convertView.findViewById(R.id.finance_content_5);
				holder.flagImage.getLayoutParams().width = mColumnWidth;

				holder.detailButton = (ImageView) convertView.findViewById(R.id.finance_content_6);
				holder.detailButton.getLayoutParams().width = mColumnWidth;
				holder.detailButton.setVisibility(View.GONE);

				holder.slidingDrawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {

					}
				});

				holder.slidingDrawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {

					}
				});

				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.diagram_layout);
				holder.contentLayout.getLayoutParams().width = mColumnWidth;
				holder.contentLayout.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity,
						getResources().getInteger(R.integer.list_data_height))
						- (int) UICalculator.getRatioWidth(activity, 3));

				holder.diagramView = (DiagramSmallNC) convertView.findViewById(R.id.diagram_small_nc);
				holder.diagramView
						.setShowMaxMin(configProperties.getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y") ? true : false);
				holder.diagramView.setLineWidth(UICalculator.getRatioWidth(activity, 1));
				holder.diagramView.setTextSize(UICalculator.getRatioWidth(activity, 6));
				holder.diagramView.setEmptyTextSize(UICalculator.getRatioWidth(activity, 6));
				holder.diagramView.setTimeTextColor(SkinUtility.getColor(SkinKey.A04));
				holder.diagramView.setItem(null);
				holder.diagramView.setNCData(null);

				holder.delayBubble = (TextView) convertView.findViewById(R.id.text_delay_bubble);
				RelativeLayout.LayoutParams delayBubbleParam = (RelativeLayout.LayoutParams) holder.delayBubble.getLayoutParams();
				// The delay bubble is three quarters of a column by three quarters of a row. For a
				// 240 px column and 120 px row height it is 180 x 90 px.
				delayBubbleParam.width = mColumnWidth * 3 / 4;
				delayBubbleParam.height = (int) UICalculator.getRatioWidth(activity,
						getResources().getInteger(R.integer.list_data_height)) * 3 / 4;
				holder.delayBubble.setLayoutParams(delayBubbleParam);

				holder.errorText = (TextView) convertView.findViewById(R.id.text_error);
				holder.errorText.getLayoutParams().width = mColumnWidth * 3;

				convertView.setTag(holder);

			} else {
				holder = (ViewDataHolder) convertView.getTag();
			}

			disApeBackGround = (View) convertView.findViewById(R.id.finance_list_item_row_layout);
			// Alternates the background color between even and odd groups. It is reapplied on
			// every bind because recycled views move between positions.
			if ((groupPosition % 2 == 0)) {
				disApeBackGround.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
			} else {
				disApeBackGround.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
			}

			final ViewDataHolder dataHolder = holder;

			// ***if device supports for Alert System *** //
			String confFile = null;

			if (((STKItem) dataAdapter.getGroup(groupPosition)).marketType != null)
				confFile = Utility.getAlertConfFile(activity, ((STKItem) dataAdapter.getGroup(groupPosition)).marketType);

			if (confFile != null && CommonInfo.productType != 100003) {
				dataHolder.alertButton.setVisibility(View.VISIBLE);
			} else {
				dataHolder.alertButton.setVisibility(View.GONE);
			}

			// ***for ttsManager*** //
			if (fragmentArgs.getBoolean("Custom", false)) {
				if (TTSManager.isExistItem(activity, gid, ((STKItem) dataAdapter.getGroup(groupPosition)).code))
					dataHolder.iconFifth.setImageResource(R.drawable.btn_slide_vol_press);
				else
					dataHolder.iconFifth.setImageResource(R.drawable.btn_slide_vol_normal);
			}

			dataHolder.bellImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeCurrentDrawer();

				}
			});

			dataHolder.iconFifth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ImageView iv = dataHolder.hornIcon;

					// a row that is not on screen gets a throwaway icon
					if (groupPosition < expandableListView.getFirstVisiblePosition() || groupPosition >= (expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount())) {
						iv = new ImageView(activity);
					}

					if (TTSManager.isExistItem(activity, gid, ((STKItem) dataAdapter.getGroup(groupPosition)).code)) {
						iv.setVisibility(View.INVISIBLE);

						((ImageView) view).setImageResource(R.drawable.btn_slide_vol_normal);
						TTSManager.setStkSoundStatus(activity, gid, ((STKItem) dataAdapter.getGroup(groupPosition)).code, false);
					} else {
						// Adding a sound item is capped by the TTS_Max_Limit config value.
						// Integer.parseInt throws if that property is missing or not numeric. At
						// the cap, a dialog shows the limit and nothing is stored.
						if (TTSManager.getTTSItemsCount(activity, gid) < Integer.parseInt(configProperties.getProperty("TTS_Max_Limit"))) {
							((ImageView) view).setImageResource(R.drawable.btn_slide_vol_press);

							if (CommonInfo.isSoundPlayOn) {
								iv.setImageResource(R.drawable.ic_voice_on);
							} else {
								iv.setImageResource(R.drawable.ic_voice_off);
							}

							iv.setVisibility(View.VISIBLE);

							// This stores by item.code from the closure of this getView call,
							// while the check above reads the code again through
							// dataAdapter.getGroup(groupPosition). Both refer to the same group
							// while the data is unchanged.
							TTSManager.setStkSoundStatus(activity, gid, item.code, true);
						} else {
							DialogUtility.showSimpleAlertDialog(activity,
									String.format(messageProperties.getProperty("TTS_REACH_MAX_LIMIT"), configProperties.getProperty("TTS_Max_Limit")), null).show();
						}
					}
				}
			});

			dataHolder.alertButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					jumpToAlertSetting(item);
				}

			});

			dataHolder.iconEighth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					NotePopUpWidget noteWidget = new NotePopUpWidget(activity);
					NoteRecord l_record = new NoteRecord();
					l_record.setStkCode(((STKItem) dataAdapter.getGroup(groupPosition)).code);
					l_record.setUniqueId(CommonInfo.prodID);
					l_record.setUserId(CommonInfo.uniqueID);

					noteWidget.init(l_record, new NotePopUpWidget.OnNoteResultListerner() {
						@Override
						public void onResult(Boolean successful) {
							if (!successful)
								Toast.makeText(activity, messageProperties.getProperty("ERROR_ADD_NOTE"), Toast.LENGTH_SHORT).show();
						}
					}, true);

					noteWidget.showPopupOn(view);
				}
			});

			dataHolder.flagImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);

					Bundle l_bundleParam = new Bundle();

					l_bundleParam.putString("FunctionType", "EventManager");
					l_bundleParam.putString("FunctionEvent", "TechniqueDiagram");

					Bundle l_bundleInfo = new Bundle();

					if (fragmentArgs.getBoolean("Custom", false)) {
						ArrayList<STKItem> l_tempCustomItemData = new ArrayList<STKItem>();
						// In custom mode the item set is rebuilt in mPositionList order from
						// mCustomItemData. A code with no parcel stored under it adds a null entry
						// at that position, so ItemPosition still lines up with the list.
						for (String stk : mPositionList) {
							l_tempCustomItemData.add((STKItem) mCustomItemData.getParcelable(stk));
						}

						l_bundleInfo.putParcelableArrayList("ItemSet", l_tempCustomItemData);
						l_bundleInfo.putBoolean("Custom", true);
					} else {
						l_bundleInfo.putParcelableArrayList("ItemSet", mItemData);
					}

					l_bundleInfo.putParcelable("stkItem", (STKItem) dataAdapter.getGroup(groupPosition));
					l_bundleInfo.putInt("ItemPosition", groupPosition);
					l_bundleInfo.putBoolean("IsStockDetailFrame", true);
					Utility.addCompositeItem(l_bundleInfo);
					l_bundleParam.putBundle("Config", l_bundleInfo);
					functionHandler.doFunctionEvent(l_bundleParam);
				}
			});

			dataHolder.detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle l_bundleParam = new Bundle();
					l_bundleParam.putString("FunctionType", "EventManager");
					l_bundleParam.putString("FunctionEvent", "StockDetail");

					Bundle l_bundleInfo = new Bundle();

					if (fragmentArgs.getBoolean("Custom", false)) {
						ArrayList<STKItem> l_tempCustomItemData = new ArrayList<STKItem>();
						for (String stk : mPositionList) {
							l_tempCustomItemData.add((STKItem) mCustomItemData.getParcelable(stk));
						}

						l_bundleInfo.putParcelableArrayList("ItemSet", l_tempCustomItemData);
						l_bundleInfo.putBoolean("Custom", true);
					} else {
						l_bundleInfo.putParcelableArrayList("ItemSet", mItemData);
					}

					l_bundleInfo.putInt("ItemPosition", groupPosition);
					l_bundleParam.putBundle("Config", l_bundleInfo);

					functionHandler.doFunctionEvent(l_bundleParam);
				}
			});

			// The view id is set to the group position so the touch listener can tell which row
			// was touched and compare it with whichDrawerSelected. Ids repeat across list
			// refreshes, so this id means nothing outside this list.
			convertView.setId(groupPosition);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClick(groupPosition);
				}
			});

			dataHolder.diagramView.setOnSingleClick(new DiagramNC.OnSingleClick() {
				@Override
				public void onClick() {
					itemClick(groupPosition);
				}
			});

			dataHolder.diagramView.setOnLongClick(new DiagramNC.OnLongClick() {

				@Override
				public void onLongClick(View v) {
					itemLongClick(dataHolder, groupPosition);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return itemLongClick(dataHolder, groupPosition);
				}
			});

			// The touch listener runs before click and long-click handling. Returning true
			// swallows the gesture when another row's drawer is open, so the first touch only
			// closes that drawer and does not also open this row. whichRowSelected comes from the
			// view id, which is set to groupPosition below.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					whichRowSelected = v.getId();

					if (mCurrentDrawer == null || whichDrawerSelected == whichRowSelected) {
						// no drawer is open, or the open drawer belongs to this row
					} else {
						closeCurrentDrawer();

						// the touch only closed another row's drawer
						return true;
					}

					return false;
				}
			});

			View v = convertView.findViewById(R.id.finance_list_item_row_layout);

			final FinanceRowLayout rowLayout = (FinanceRowLayout) v;
			// Every bind resets the horizontal scroll. When isTouchName is true the row sits at 0;
			// otherwise it is offset by three quarters of the screen width, e.g. 810 px on a 1080
			// px wide screen. A recycled row never keeps the scroll offset of its previous group.
			rowLayout.scrollTo((isTouchName ? 0 : (int) (UICalculator.getWidth(activity) * 3.0f / 4.0f)), 0);

			// Every child view is tagged with the current group position so code that receives a
			// single view can find its row. These tags must be refreshed on every bind because the
			// holder is reused across groups.
			dataHolder.beforeMatchLayout.setTag(Integer.valueOf(groupPosition));
			dataHolder.codeText.setTag(Integer.valueOf(groupPosition));
			dataHolder.code.setTag(Integer.valueOf(groupPosition));
			dataHolder.kBar.setTag(Integer.valueOf(groupPosition));
			dataHolder.inOutBar.setTag(Integer.valueOf(groupPosition));
			dataHolder.changeText.setTag(Integer.valueOf(groupPosition));
			dataHolder.changeText2.setTag(Integer.valueOf(groupPosition));
			dataHolder.amountText.setTag(Integer.valueOf(groupPosition));
			dataHolder.ratioText.setTag(Integer.valueOf(groupPosition));
			dataHolder.downImage.setTag(Integer.valueOf(groupPosition));
			dataHolder.flatImage.setTag(Integer.valueOf(groupPosition));
			dataHolder.delayBubble.setTag(Integer.valueOf(groupPosition));
			dataHolder.errorText.setTag(Integer.valueOf(groupPosition));
			dataHolder.financeText.setTag(Integer.valueOf(groupPosition));
			dataHolder.contentLayout.setTag(Integer.valueOf(groupPosition));
			dataHolder.diagramView.setTag(Integer.valueOf(groupPosition));

			// Recycled rows may carry state from the error branch or from another item. These
			// lines reset the data text, error text, codes, delay bubble and diagram before the
			// item-specific setup below.
			convertView.findViewById(R.id.right_data_textview).setVisibility(View.VISIBLE);
			dataHolder.errorText.setText("");
			dataHolder.errorText.setVisibility(View.GONE);

			dataHolder.codeText.setText("");
			dataHolder.codeText.invalidate();
			dataHolder.code.setText("");
			dataHolder.code.invalidate();

			dataHolder.delayBubble.setVisibility(View.GONE);
			dataHolder.contentLayout.setVisibility(View.GONE);
			dataHolder.diagramView.setItem(null);
			dataHolder.diagramView.setNCData(null);

			if (dataHolder.changeText.getAnimation() != null)
				dataHolder.changeText.clearAnimation();
			dataHolder.changeText.setVisibility(View.INVISIBLE);

			// US quotes show the code instead of the name in both name views. A row counts as US
			// when the screen is in US mode or the code contains ".US". item.code must be non-null
			// here, or contains throws.
			if (isUSQuote || item.code.contains(".US"))
				dataHolder.changeText2.setStkItemKey("CODE");
			else
				dataHolder.changeText2.setStkItemKey("NAME");
			dataHolder.changeText2.setSTKItem(item);
			dataHolder.changeText2.invalidate();

			dataHolder.amountText.setSTKItem(item);
			if (isUSQuote || item.code.contains(".US"))
				dataHolder.amountText.setStkItemKey("CODE");
			else
				dataHolder.amountText.setStkItemKey("NAME");
			dataHolder.amountText.invalidate();

			if (CommonInfo.isNewLaw) {
				FinanceListUtility.setProductState(activity, item, dataHolder.kBar, dataHolder.beforeMatchLayout,
						dataHolder.changeText2, dataHolder.amountText, dataHolder.amountText, dataHolder.flatImage);
			} else {
				FinanceListUtility.setupKBar_BeforeMatch(activity, item, dataHolder.kBar, dataHolder.beforeMatchLayout);
				FinanceListUtility.setProductStateIcon(activity, item, dataHolder.changeText2, dataHolder.amountText, dataHolder.amountText,
						dataHolder.downImage, dataHolder.flatImage, onStockDescriptionTagSetting);
			}

			FinanceListUtility.setupInOutBar(activity, dataHolder.inOutBar, item);

			// The horn icon shows only when sound play is enabled, the list is custom, and the
			// item is registered for TTS. Its image follows the global sound on/off state.
			// getBoolean("Custom") defaults to false when the key is absent.
			if ((CommonInfo.isOpenSoundPlay)) {
				if (fragmentArgs.getBoolean("Custom")) {
					if (TTSManager.isExistItem(activity, gid, item.code)) {
						dataHolder.hornIcon.setVisibility(View.VISIBLE);
						dataHolder.hornIcon.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
					} else {
						dataHolder.hornIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					dataHolder.hornIcon.setVisibility(View.INVISIBLE);
				}
			} else {
				dataHolder.hornIcon.setVisibility(View.INVISIBLE);
			}

			dataHolder.ratioText.setTextColor(COLUMN_TITLE_TEXT_COLOR);
			dataHolder.ratioText.setText(item.code);
			dataHolder.ratioText.setTextSize(UICalculator.getRatioWidth(activity, 16));
			dataHolder.ratioText.invalidate();

			dataHolder.code.setTextColor(0xFFFFFFFF);
			dataHolder.code.setText(item.code);
			dataHolder.code.setTextSize(UICalculator.getRatioWidth(activity, 18));
			dataHolder.code.invalidate();

			// **for error message and description ***//
			if (item.productStatus != null) {
				dataHolder.codeText.setText(Utility.getDescriptionText(item, messageProperties));
				dataHolder.codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_two_line_font_size)));
				dataHolder.codeText.invalidate();
			}

			// item was already dereferenced above, so the null test here never changes the
			// outcome. Rows with a non-null error hide the data column and the chart and show the
			// error text instead, across three quarters of the screen width.
			if (item != null && item.error == null) {

				// mColumnThreeIndex must be a valid index into mColumnName. The small chart
				// appears only when that column is SMALL_NC.
				if (mColumnName[mColumnThreeIndex].equals("SMALL_NC")) {
					dataHolder.contentLayout.setVisibility(View.VISIBLE);
					dataHolder.diagramView.setItem(item);
					dataHolder.diagramView.setNCData(getNCData(groupPosition));
				}

				dataHolder.financeText.setStkItem(item);
				dataHolder.financeText.setColunmThreeIndex(mColumnThreeIndex);
				dataHolder.financeText.invalidate();

				if (dataHolder.delayBubble != null) {
					if (!CommonInfo.pullRefreshOn(item)) {
						if (dataHolder.delayBubble.getAnimation() != null)
							dataHolder.delayBubble.clearAnimation();
					}
				}

				// The delay bubble animates only on the custom list, for items with pull refresh
				// on, and only on the first bind after isDelayTagShown was cleared. Line 670 sets
				// the flag after every bind, so scrolling back to the row does not replay the
				// animation.
				if (CommonInfo.pullRefreshOn(item) && fragmentArgs.getBoolean("Custom", false)) {
					if (!item.isDelayTagShown) {
						if (dataHolder.delayBubble.getAnimation() == null) {
							FinanceListUtility.doHKUSDelayAnimation(item, dataHolder.delayBubble, messageProperties.getProperty("DELAY_TEXT", ""), 3000);
						}
					}
				} else {
					dataHolder.delayBubble.setVisibility(View.GONE);
				}
			} else {
				convertView.findViewById(R.id.right_data_textview).setVisibility(View.GONE);
				dataHolder.contentLayout.setVisibility(View.GONE);
				dataHolder.delayBubble.setVisibility(View.GONE);
				UICalculator.setAutoText(dataHolder.errorText, item.error, (int) UICalculator.getWidth(activity) * 3 / 4,
						UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				dataHolder.errorText.setVisibility(View.VISIBLE);
			}

			// The flag is set even on the error path, so an item that once showed an error will
			// not animate the delay tag later unless the flag is cleared somewhere else.
			item.isDelayTagShown = true;
			return convertView;
		}

		public void setCustomAdapterItemData(ArrayList<STKItem> customAdapterItemData) {
			this.customAdapterItemData = customAdapterItemData;
		}

		public void setNCDatas(ArrayList<NCData> ncDatas) {
			this.ncDatas = ncDatas;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are all zero and hasStableIds returns false, so the list cannot keep row
			// identity across data changes. Recycled rows must be fully rebound in getGroupView.
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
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

	private class ViewAlertHolder {
		DratetoTextView alertLabel;
		DratetoTextView alertStatusView;
		DratetoTextView alertDateView;
	}

	private class ViewDataHolder {

		TextView codeText;
		DratetoTextView code;
		LinearLayout beforeMatchLayout;
		KBar kBar;
		InOutBar inOutBar;
		TextView changeText;
		DratetoTextView changeText2;
		DratetoTextView amountText;
		DratetoTextView ratioText;
		ImageView hornIcon;
		ImageView downImage;
		ImageView flatImage;
		FinanceTextViewSimple financeText;
		MultipleOrientationSlidingDrawer slidingDrawer;
		View divider;
		ImageView bellImage, iconFifth, alertButton, extraIcon, iconEighth, flagImage, detailButton;
		DiagramSmallNC diagramView;
		RelativeLayout contentLayout;
		TextView delayBubble;
		TextView errorText;
	}
}
