/*
 * Shows one stock's detail page full-screen and lets the user step back or forward through a list
 * of stocks from the action bar. onCreate takes the current item, its position and the list from
 * the shared bundle returned by Utility.getCompositeData(), or from saved state. onCreateView
 * installs the custom action bar and inflates the layout, and onResume adds a
 * StockInfoContentFullScreen child into R.id.stockinfo_root. Both page listeners write the new
 * position and item back into the shared bundle, then pass the item to that child and ask it to
 * refresh.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class NewStockDetail_NativeAfterViewV2 extends BaseFragment {

	/**
	 * row item data
	 */
	private STKItem stkitem;
	/**
	 * total rows item data
	 */
	protected ArrayList<STKItem> items;
	/**
	 * current STKItem's position
	 */
	protected int itemPosition;

	private View layout_2;

	/**
	 * whether to show the previous/next item buttons
	 */
	private boolean isshowStockmenu = true;

	private View.OnClickListener prevItem = new View.OnClickListener() {

		public void onClick(View v) {
			// With one item or none there is nothing to switch to; onCreateView also hides both
			// buttons in that case.
			if (items.size() > 1) {

				Bundle data = Utility.getCompositeData();
				// The position is read from the shared bundle rather than from the field, so both
				// listeners always start from the index last written there.
				itemPosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
				// Moving back from the first item wraps to the last: with five items, position 0
				// becomes 5 and the decrement below gives 4.
				itemPosition = (itemPosition == 0) ? items.size() : itemPosition;
				itemPosition--;
				// Position and item go back into the shared bundle, so the next click and a fresh
				// onCreate both see the new selection.
				data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemPosition);
				stkitem = items.get(itemPosition);
				data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, stkitem);

				// The child may not be added yet, since onResume adds it; a missing child only
				// skips the refresh, and the new position is still kept.
				SlidingActionBarFragment content = (SlidingActionBarFragment) getChildFragmentManager().findFragmentById(
						R.id.stockinfo_root);
				if (content != null) {
					content.setSTKItem(stkitem);
					content.refreshData();
				}

			}
		}
	};
	private View.OnClickListener nextItem = new View.OnClickListener() {

		public void onClick(View v) {
			if (items.size() > 1) {

				Bundle data = Utility.getCompositeData();
				itemPosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);

				// Moving forward from the last index wraps to 0: with five items, 4 becomes 0, and
				// any other index grows by one.
				itemPosition = (itemPosition == items.size() - 1) ? 0 : itemPosition + 1;

				data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemPosition);
				stkitem = items.get(itemPosition);
				data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, stkitem);

				SlidingActionBarFragment content = (SlidingActionBarFragment) getChildFragmentManager().findFragmentById(
						R.id.stockinfo_root);
				if (content != null) {
					content.setSTKItem(stkitem);
					content.refreshData();
				}

			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shown here because NewStockDetail_StockInfo hides the same action bar when its own
		// activity is created.
		getCustomActionBar().show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A fresh start reads the shared bundle and the config; a recreated fragment reads the
		// keys written by onSaveInstanceState, so both sides must use the same key names.
		if (savedInstanceState == null) {
			Bundle data = Utility.getCompositeData();
			stkitem = data.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			itemPosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
			items = data.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
			isNewStockDetail = config.getBoolean("isNewStockDetail");
			// The previous/next bar is shown when the config does not carry this flag.
			isshowStockmenu = config.getBoolean("isshowStockmenu", true);
		} else {
			stkitem = savedInstanceState.getParcelable("stkItem");
			itemPosition = savedInstanceState.getInt("ItemPosition");
			items = savedInstanceState.getParcelableArrayList("ItemSet");
			isNewStockDetail = savedInstanceState.getBoolean("isNewStockDetail");
			isshowStockmenu = savedInstanceState.getBoolean("isshowStockmenu");
		}


	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup con, Bundle savedInstanceState) {

		View abs_item_view = inf.inflate(R.layout.actionbar_normal, con, false);
		Button leftBtn = (DratetoButton) abs_item_view.findViewById(R.id.BtnLeft);
		leftBtn.setText(getMessageProperties(activity).getProperty("BACK"));
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();

			}
		});

		TextView titleTv = (TextView) abs_item_view.findViewById(R.id.headerName);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setTextColor(Color.WHITE);
		titleTv.setText(getMessageProperties(activity).getProperty("STOCK_INFO_MENU"));
		View rightBtn = abs_item_view.findViewById(R.id.BtnRight);
		rightBtn.setVisibility(View.GONE);

		// With only DISPLAY_SHOW_CUSTOM set, the view built above replaces the default action bar
		// title.
		getCustomActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getCustomActionBar().setCustomView(abs_item_view);

		if (isshowStockmenu) {
			View infos = abs_item_view.findViewWithTag("PageControlBar");
			infos.setVisibility(View.VISIBLE);

			// Anchors the page bar at the right edge; addRule with 0 removes any CENTER_HORIZONTAL
			// rule from the layout, which would conflict with the right alignment.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infos.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

			Button BtnPageUp = (DratetoButton) abs_item_view.findViewWithTag("BtnPageUp");
			BtnPageUp.setOnClickListener(prevItem);

			UICalculator.setAutoText(BtnPageUp, activity.getResources().getString(R.string.menu_header_pre),
					(int) UICalculator.getRatioWidth(activity, 78), UICalculator.getRatioWidth(activity, 14), Color.WHITE);

			Button BtnPageDown = (DratetoButton) abs_item_view.findViewWithTag("BtnPageDown");
			UICalculator.setAutoText(BtnPageDown, getResources().getString(R.string.menu_header_next),
					(int) UICalculator.getRatioWidth(activity, 78), UICalculator.getRatioWidth(activity, 14), Color.WHITE);
			BtnPageDown.setOnClickListener(nextItem);

			if (items.size() <= 1) {
				// INVISIBLE rather than GONE keeps the buttons' space, so the bar layout does not
				// shift.
				BtnPageUp.setVisibility(View.INVISIBLE);
				BtnPageDown.setVisibility(View.INVISIBLE);
			}
		}

		// This layout must contain R.id.stockinfo_root, where onResume places the content child.
		layout_2 = inf.inflate(R.layout.nativeafterview_v3, con, false);

		return layout_2;
	}

	@Override
	public void onResume() {
		super.onResume();
		Fragment fh = getChildFragmentManager().findFragmentById(R.id.stockinfo_root);
		// The child is added only when none is found there. commitAllowingStateLoss lets the add
		// go ahead even after the state has been saved.
		if (fh == null) {
			fh = new StockInfoContentFullScreen();
			fh.setArguments(config);
			getChildFragmentManager().beginTransaction().add(R.id.stockinfo_root, fh, StockInfoContentFullScreen.class.getName()).commitAllowingStateLoss();
		} else {

			try {
				fh = Fragment.instantiate(activity, fh.getClass().getName(), config);
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onCreate reads when savedInstanceState is not null.
		outState.putBoolean("isNewStockDetail", isNewStockDetail);
		outState.putParcelable("stkItem", stkitem);
		outState.putInt("ItemPosition", itemPosition);
		outState.putParcelableArrayList("ItemSet", items);
		outState.putBoolean("isshowStockmenu", isshowStockmenu);
	}
}
