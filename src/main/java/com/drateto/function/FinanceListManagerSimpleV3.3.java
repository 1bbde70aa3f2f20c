package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;

public class FinanceListManagerSimpleV3 extends BaseFragment {
	private boolean canClickTitle;

	/**
	 * 放置框框的最外層layout
	 */
	View layout_2;
	private View title;

	/**
	 * 放置title
	 */
	private FinanceDataLayout titleRight;

	/** 水平捲動條 */
	private HorizontalScrollView scrollview;
	/** custom水平捲動條移動的位置 */
	private int scrollToPosition;
	private int totalScrollViewLength;
	private LinearLayout scrollViewLinearlayout;
	private int COLUMN_TITLE_TEXT_COLOR;

	private int mColumnWidth;
	private int mIColumnNum;
	private String[] mColumnName;

	private String[] mPositionList;
	private int titleTapCount;

	Handler handler;
	private TextView titleName;

	Bundle mCustomGroupName;
	private int tabIndex;

	private int titleLenth;

	/**
	 * 可以隱藏或是顯示的drawer
	 */
	private MultipleOrientationSlidingDrawer mCurrentDrawer;

	private boolean canPush;

	private String[] menuNames;

	String[] hotSubCodes;

	String[] hotSubNames;

	private FinanceListExpanableListView expandableListView;

	private String registerMarket;

	private IObserver callbackPush;

	String gid;

	String[] mGidArray;

	/**
	 * Returns TRUE only when a drawer was open. The field is cleared and list touch is unlocked so
	 * a second call is a no-op returning FALSE.
	 */
	private Boolean closeCurrentDrawer() {
		if (mCurrentDrawer != null) {
			mCurrentDrawer.animateClose();
			mCurrentDrawer = null;
			expandableListView.setUnlockTouch(false);
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	private int compareDouble(String s, String s1, boolean z) {
		return compareDouble(s, s1, z, 0);
	}

	/**
	 * canPush is cleared first so pushes arriving during deregistration are ignored.
	 * registerMarket is a comma-separated list; empty entries such as the one after a trailing
	 * comma are skipped, and a null list deregisters nothing.
	 */
	private void deregisterMarketProduct() {
		canPush = false;
		if (registerMarket != null) {
			String[] markets = registerMarket.split(",");
			for (int i = 0; i < markets.length; i++) {
				if (markets[i].length() > 0) {
					PublishTelegram telegram = PublishTelegram.getInstance();
					telegram.deregister(telegram.getServerNameFromMarketType(
							markets[i], false));
				}
			}
		}

	}

	private void createColumn() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleName
				.getLayoutParams();
		params.width = mColumnWidth;
		titleName.setLayoutParams(params);
		UICalculator.setAutoText(
				titleName,
				messageProperties.getProperty("STKITEM_PRODUCT", "\u5546\u54c1"),
				mColumnWidth,
				UICalculator.getRatioWidth(activity,
						getResources().getInteger(R.integer.list_font_size)),
				COLUMN_TITLE_TEXT_COLOR);

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) layout_2
				.findViewById(R.id.title_column_description_layout)
				.getLayoutParams();

		// 說明
		String str = messageProperties.getProperty("DESCRIPTION", "");
		// The description cell spans two column widths.
		params2.width = mColumnWidth * 2;
		TextView title_column_description = (TextView) layout_2
				.findViewById(R.id.title_column_description);
		title_column_description.setText(str);
		title_column_description.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UICalculator.getRatioWidth(activity,
						getResources().getInteger(R.integer.list_font_size)));
		title_column_description.setPadding(5, 0, 0, 0);

		RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) layout_2
				.findViewById(R.id.title_column_description_arrow)
				.getLayoutParams();
		layout_2.findViewById(R.id.title_column_description_arrow)
				.setBackgroundResource(R.drawable.btn_more_left);

		leftParams.leftMargin = 15;
		leftParams.height = (int) UICalculator.getRatioWidth(activity, 18);
		leftParams.width = (int) UICalculator.getRatioWidth(activity, 12);

		RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) layout_2
				.findViewById(R.id.title_column_name_arrow).getLayoutParams();
		layout_2.findViewById(R.id.title_column_name_arrow)
				.setBackgroundResource(R.drawable.btn_more_right);

		rightParams.leftMargin = 15;
		rightParams.height = (int) UICalculator.getRatioWidth(activity, 18);
		rightParams.width = (int) UICalculator.getRatioWidth(activity, 12);

		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) layout_2
				.findViewById(R.id.title_column_code).getLayoutParams();
		params3.width = mColumnWidth;

		// 代號
		TextView title_column_code = (TextView) layout_2
				.findViewById(R.id.title_column_code);
		title_column_code.setText(messageProperties.getProperty(
				"STKITEM_CODE", ""));
		title_column_code.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator
				.getRatioWidth(activity,
						getResources().getInteger(R.integer.list_font_size)));

		// A long press on the code header or on any column title opens the column editor.
		layout_2.findViewById(R.id.title_column_code).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						switchToListColumnEdit();

						return true;
					}
				});

		// One header cell is built per configured column, each mColumnWidth wide. The property
		// lookup falls back to an empty label, so mColumnName must hold at least mIColumnNum keys.
		for (int i = 0; i < mIColumnNum; i++) {
			TextView child = new TextView(activity);
			child.setTextColor(COLUMN_TITLE_TEXT_COLOR);
			child.setGravity(Gravity.CENTER);
			UICalculator
					.setAutoText(
							child,
							messageProperties.getProperty(mColumnName[i], ""),
							mColumnWidth,
							UICalculator
									.getRatioWidth(
											activity,
											getResources()
													.getInteger(
															R.integer.list_font_size)));

			child.setTag(mColumnName[i]);
			child.setLayoutParams(new LinearLayout.LayoutParams(mColumnWidth,
					LinearLayout.LayoutParams.MATCH_PARENT));
			child.setCompoundDrawables(null, null, null, null);
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					closeCurrentDrawer();

					// The drawer closes on every tap, even when title clicks are disabled.
					if (!canClickTitle) {
						return;
					}

					// In the custom list, push registration and the push observer are removed
					// before the re-sort, because queryCustomStock below runs the query again;
					// other lists re-sort through handler message 21.
					if (args.getBoolean("Custom", false)) {
						deregisterMarketProduct();
						NetworkManager.getInstance().removeObserver(callbackPush);
					}

					// 點擊次數在 0、1、2 之間循環
					titleTapCount++;
					if (titleTapCount > 2) {
						titleTapCount = 0;
					}

					// The tag set on each column title is its column name key, so the clicked view
					// identifies the column without an index.
					setTitleStatus(arg0.getTag().toString(), false);

					updatePositionList();

					if (!args.getBoolean("Custom", false)) {
						handler.sendEmptyMessage(21);
					} else {
						queryCustomStock(true);
					}
				}
			});
			child.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					switchToListColumnEdit();

					return true;
				}
			});

			titleRight.addView(child);
		}

	}

	private void hideUpDnPageLayout() {
		title.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
	}

	/**
	 * 設定ActionBar並手動打開LeftMenu
	 */
	private void initActionBar() {
		final Button left = (Button) title.findViewById(R.id.left);

		if (args.getBoolean("Custom", false)
				|| args.getBoolean("Internation", false)) {
			left.setBackgroundResource(R.drawable.btn_menu);
			((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator
					.getRatioWidth(activity, 5);
			((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator
					.getRatioWidth(activity, 30);
			((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator
					.getRatioWidth(activity, 30);
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					callback.switchLeftMenu();

				}
			});
		} else {
			left.setBackgroundResource(R.drawable.btn_back_2);
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonInfo.VideoShow) {
						VideoUtility.getInstance().RemoveVideoView();
						VideoUtility.getInstance().VideoClose();
					}
					// Push registration is dropped before leaving, so no market stays registered
					// once this screen is popped.
					deregisterMarketProduct();
					goBack();
					activity.onBackPressed();
				}
			});
		}

	}

	private void goBack() {
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			Bundle backBundle = new Bundle();
			backBundle.putBoolean("Back", false);
			showFragment("Menu", backBundle);
		} else {
			// Popping the back stack already returns to the previous screen; only an empty stack
			// needs the Menu fragment shown explicitly, with "Back" set to false.
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Joins mPositionList with commas and no trailing comma, e.g. {"1","2","3"} gives "1,2,3"; an
	 * empty array gives "".
	 */
	private String getStr() {
		String str = "";
		for (int i = 0; i < mPositionList.length; i++) {
			str += mPositionList[i];
			if (i != mPositionList.length - 1) {
				str += ",";
			}
		}

		return str;
	}

	/**
	 * 初始化水平捲動標題
	 *
	 */
	private void initScrollTitle() {
		titleLenth = 0;
		ArrayList<String> sizeList = CustomStockUtilityV2
				.getGidArray(activity, EnumSet.CustomListType.ALL);
		scrollview = (HorizontalScrollView) layout_2
				.findViewById(R.id.finance_list_manager_header_group);
		// On every layout pass, the group title strip is scrolled back to the saved x offset (0 if
		// none was saved). The listener is never removed, so later layouts also reset the
		// position.
		scrollview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						SharePreferenceManager manager = new SharePreferenceManager(
								activity);
						manager.loadPreference();
						scrollview.scrollTo(
								manager.getInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X,
										0),
								0);
					}
				});
		// The tab count comes from whichever of the Custom, Internation and Hot flags is checked
		// first. With none set, the strip is hidden and titleLenth stays 0, so no tabs are built.
		if (args.getBoolean("Custom", false)) {
			titleLenth = mGidArray.length;
		} else if (args.getBoolean("Internation", false)) {
			titleLenth = menuNames.length;
		} else if (args.getBoolean("Hot", false)) {

			// The HOT_SUB_Code and HOT_SUB_Name properties must both exist and split into lists of
			// the same length, because names are indexed by the code count.
			hotSubCodes = configProperties
					.getProperty("HOT_SUB_Code")
					.split(",");
			hotSubNames = configProperties
					.getProperty("HOT_SUB_Name")
					.split(",");
			titleLenth = hotSubCodes.length;
		} else {
			scrollview.setVisibility(View.GONE);
		}

		if (args.getBoolean("Internation", false)) {

			for (int i = 0; i < titleLenth; i++) {
				LinearLayout secondLevelLayout = (LinearLayout) layout_2
						.findViewById(R.id.finance_list_manager_header_group2);
				secondLevelLayout.setPadding(0, 5, 0, 0);
				RelativeLayout tabRelativeLayout = new RelativeLayout(activity);
				tabRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));

				// Each international tab is a third of the screen width, so three tabs fill the
				// row and any more scroll.
				RelativeLayout.LayoutParams tabLp = new RelativeLayout.LayoutParams(
						(int) (UICalculator.getWidth(activity) / 3.0F),
						(int) UICalculator.getRatioWidth(activity, 40));
				RelativeLayout.LayoutParams tabLineLp = new RelativeLayout.LayoutParams(
						(int) (UICalculator.getWidth(activity) / 3.0F),
						(int) UICalculator.getRatioWidth(activity, 2));
				tabLineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				tabLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				TextView tabText = new TextView(activity);
				tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) UICalculator.getRatioWidth(activity, 18));
				tabText.setGravity(Gravity.CENTER);
				tabText.setHeight((int) UICalculator.getRatioWidth(activity, 18));
				tabText.setWidth((int) (UICalculator.getWidth(activity) / 3.0F));
				// The view id is the tab index, so onTitleClick receives the position through
				// v.getId().
				tabText.setId(i);
				tabText.setTag("tabindex1" + i);
				tabText.setTextColor(SkinUtility.getColor(SkinKey.A16));
				tabText.setBackgroundColor(0xff1d2225);
				LinearLayout.LayoutParams tabCellLp = new LinearLayout.LayoutParams(
						(int) (UICalculator.getWidth(activity) / 3.0F),
						(int) UICalculator.getRatioWidth(activity, 40));
				if (args.getBoolean("Custom", false)) {
					tabText.setText(mCustomGroupName.getString(mGidArray[i])
							+ "("
							+ String.valueOf(CustomStockUtilityV3
									.getCustomListSize(sizeList.get(i)))
							+ "/30)");
				} else if (args.getBoolean("Hot", false)) {
					tabText.setText(hotSubNames[i]);
				} else {
					tabText.setText(menuNames[i]);
				}
				tabText.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Returns false so the click listener still receives the event. The
						// pressed colour is cleared on up, cancel and outside alike, so a drag off
						// the tab does not leave it highlighted.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(0x6633b5e5);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL
								|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							v.setBackgroundColor(0xff1d2225);
						}

						return false;
					}
				});
				tabText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closeCurrentDrawer();
						onTitleClick(v.getId());

					}
				});

				View tabLine = new View(activity);

				tabLine.setBackgroundColor(SkinUtility.getColor(SkinKey.A16));
				tabLine.setTag("tabindex2" + i);
				// Only the selected tab shows its underline and the highlight colour. The others
				// keep their underline INVISIBLE rather than GONE, so every cell keeps the same
				// height.
				if (tabIndex == i) {
					tabLine.setVisibility(View.VISIBLE);
					tabText.setTextColor(0xff01abfb);
				} else {
					tabLine.setVisibility(View.INVISIBLE);
					tabText.setTextColor(COLUMN_TITLE_TEXT_COLOR);
				}
				tabRelativeLayout.addView(tabText, tabLp);
				tabRelativeLayout.addView(tabLine, tabLineLp);
				secondLevelLayout.addView(tabRelativeLayout, tabCellLp);

			}
		} else {
			for (int i = 0; i < titleLenth; i++) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						(int) UICalculator.getRatioWidth(activity, 36));
				layoutParams.leftMargin = (int) UICalculator
						.getRatioWidth(activity, 10);
				scrollViewLinearlayout = (LinearLayout) layout_2
						.findViewById(R.id.finance_list_manager_header_group2);
				TextView customTextView = new TextView(activity);
				customTextView.setSingleLine(true);
				customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) UICalculator.getRatioWidth(activity, 14));
				customTextView.setGravity(Gravity.CENTER);
				// Ids 0..titleLenth-1 are reused by the click handler's findViewById(j) to reset
				// every tab's colour, so they must stay unique within this strip.
				customTextView.setId(i);
				customTextView.setTag("Custom" + i);
				customTextView.setTextColor(SkinUtility.getColor(SkinKey.A04));
				customTextView.setClickable(true);
				// The tab whose gid matches the current group is highlighted, and its index is
				// kept in scrollToPosition.
				if (args.getBoolean("Custom", false)) {
					if (gid.equals(mGidArray[i])) {
						customTextView
								.setTextColor(SkinUtility.getColor(SkinKey.A16));
						scrollToPosition = i;
					}
				}

				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						(int) UICalculator.getRatioWidth(activity, 48));
				if (args.getBoolean("Custom", false)) {
					// The label shows the group name and its stock count against 30, e.g.
					// "Group(12/30)". sizeList is indexed in step with mGidArray, so both must
					// list the groups in the same order.
					customTextView.setText(mCustomGroupName
							.getString(mGidArray[i])
							+ "("
							+ String.valueOf(CustomStockUtilityV3
									.getCustomListSize(sizeList.get(i)))
							+ "/30)");
					// Estimates the strip width as character count times the 14-unit text size.
					// For example, a 10-character label adds 10 × 14 ratio pixels.
					totalScrollViewLength += customTextView.getText().length()
							* (int) UICalculator.getRatioWidth(activity, 14);
				} else if (args.getBoolean("Hot", false)) {
					customTextView.setText(hotSubNames[i]);
				} else {
					customTextView.setText(menuNames[i]);
				}

				customTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeCurrentDrawer();
						for (int j = 0; j < titleLenth; j++) {
							TextView temp = (TextView) scrollViewLinearlayout
									.findViewById(j);
							temp.setTextColor(SkinUtility
									.getColor(SkinKey.A04));
						}
						((TextView) v).setTextColor(SkinUtility
								.getColor(SkinKey.A16));
						onTitleClick(v.getId());
					}
				});
				// Only the last tab gets a right margin, so the strip ends with the same 10-unit
				// gap it starts with.
				if (i == titleLenth - 1) {
					layoutParams.rightMargin = (int) UICalculator
							.getRatioWidth(activity, 10);
					scrollViewLinearlayout.addView(customTextView,
							layoutParams);

				} else {
					scrollViewLinearlayout.addView(customTextView,
							layoutParams);
				}
			}
		}

	}

}
