/*
 * Specializes the shared minute price list with a per-row status label and an optional odd-lot
 * header. setPriceColor stores the stock item so bindStatusText can scale each deal price by the
 * item's "I_E3" value before comparing it with the current, high, low, open and previous close
 * prices. onCreate fixes the odd-lot flag, onCreateView inflates the layout before delegating and
 * adds the header when that flag is set, and onActivityCreated reports the container id to a
 * composite parent.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.util.BehaviorUtility;
import com.drateto.variable.object.PriceItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

public class MinutePrice extends BaseMinutePrice {
	private final String TAG = "MinutePrice";

	/**
	 * Last item passed to setPriceColor; bindStatusText reads its "I_E3" tag as a price scale.
	 */
	private STKItem stkItem = null;

	/**
	 * Keeps the item after the base coloring so that later bindStatusText calls can scale prices
	 * by it.
	 */
	@Override
	protected void setPriceColor(STKItem stkItem, PriceItem priceItem, DratetoTextView textView) {
		super.setPriceColor(stkItem, priceItem, textView);

		this.stkItem = stkItem;
	}

	/**
	 * Labels a row by matching its scaled deal price against the current, high, low, open and
	 * previous close prices in that order; the first match wins, so a price equal to both high and
	 * current shows the current label.
	 */
	@Override
	void bindStatusText(PriceItem priceItem, DratetoTextView textView, int position) {
		String statusText = null;
		int textColor = Color.WHITE;
		// Property sets are loaded on first use if not yet set, so the label lookups below never
		// read a null set.
		if (messageProperties == null) {
			messageProperties = CommonUtility.getMessageProperties(activity);
		}

		if (null == configProperties) {
			configProperties = CommonUtility.getConfigProperties(activity);
		}

		// Scale stays 1 unless the stored item carries "I_E3"; the float text is truncated, so
		// "1000.0" gives 1000 and a deal of 12 is compared as 12000.
		int scale = 1;

		if ( (null != this.stkItem) && (null != this.stkItem.specialTag) && (null != this.stkItem.specialTag.get("I_E3")) ) {
			scale = (int) Float.parseFloat(this.stkItem.specialTag.getString("I_E3"));
		}

		if (priceItem.deal * scale == dealPrice) {
			statusText = messageProperties.getProperty("DEAL_VOL_DEAL_NAME", "現");
			textColor = Color.YELLOW;
		} else if (priceItem.deal * scale == highPrice) {
			statusText = messageProperties.getProperty("DEAL_VOL_HI_NAME", "高");
			textColor = Color.RED;
		} else if (priceItem.deal * scale == lowPrice) {
			statusText = messageProperties.getProperty("DEAL_VOL_LOW_NAME", "低");
			textColor = Color.GREEN;
		} else if (priceItem.deal * scale == openPrice) {
			statusText = messageProperties.getProperty("DEAL_VOL_OPEN_NAME", "開");
			textColor = Color.WHITE;
		} else if (priceItem.deal * scale == prevClosePrice) {
			statusText = messageProperties.getProperty("DEAL_VOL_CLOSE_NAME", "昨");
			textColor = Color.YELLOW;
		} else {
			// With no match the label is cleared, since statusText stays null, and the background
			// turns transparent.
			textView.setBackgroundColor(Color.TRANSPARENT);
			textColor = Color.BLACK;
		}
		textView.setText(statusText);
		textView.setTextColor(textColor);
		textView.invalidate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is set before the super call so the base method runs with this layout in place;
		// the odd-lot header is added after it.
		rootView = inflater.inflate(R.layout.fragment_deal_vol, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		if (oddLot) {
			addTitleRow();
		}
		return rootView;
	}

	@Override
	void setupViews() {
		mainLayout.setBackgroundColor(Color.BLACK);
		// The drawable replaces the plain black color set on the line before.
		mainLayout.setBackgroundResource(R.drawable.shape_black);
	}
	
	/**
	 * Rebuilds the header from scratch: a price label on the left, a weight-1 spacer, and a unit
	 * label on the right, each 18 ratio units high with 5-unit side margins.
	 */
	void addTitleRow(){
		headerLayout = (LinearLayout) rootView.findViewById(R.id.minute_price_title);
		headerLayout.setVisibility(View.VISIBLE);
		headerLayout.removeAllViews();

		final int padding = (int) UICalculator.getRatioWidth(activity, 18);
		final int paddingLR = (int) UICalculator.getRatioWidth(activity, 5);
		
		TextView badge = new TextView(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, padding);
		params.setMargins(paddingLR, 0, paddingLR, 0);
		badge.setLayoutParams(params);
		badge.setGravity(Gravity.CENTER);
		badge.setTextColor(0xFFA3AEB2);
		badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(activity, 12));
		badge.setText("價格");
		headerLayout.addView(badge);
		
		TextView space = new TextView(activity);
		space.setLayoutParams(new LinearLayout.LayoutParams(0, padding, 1.0f));
		headerLayout.addView(space);
		
		badge = new TextView(activity);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, padding);
		params.setMargins(paddingLR, 0, paddingLR, 0);
		badge.setLayoutParams(params);
		badge.setGravity(Gravity.CENTER);
		badge.setTextColor(0xFFA3AEB2);
		badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(activity, 12));
		badge.setText("單位(股)");
		headerLayout.addView(badge);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// In a composite parent, reports the id of the ViewGroup holding this view to the parent
		// fragment with request code 1003 and result code 0; getView() and getParentFragment()
		// must both be non-null here.
		if (isComposite) {
			Intent intent = new Intent();
			intent.putExtra(
					"container_id",
					(((ViewGroup) (getView().getParent())).getId()));
			getParentFragment().onActivityResult(
					1003, 0,
					intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the shared behavior request code queues a "MinutePrice" entry; other codes just
		// reach the base handler.
		if (requestCode == BehaviorUtility.requestCode) {
			BehaviorUtility.getInstance().addToQueueWithRequestCode(activity, "MinutePrice", BehaviorUtility.requestCode);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The odd-lot flag comes from the arguments on first creation and from the saved state on
		// re-creation, defaulting to false in both.
		if (savedInstanceState == null) {
			oddLot = args.getBoolean("IsOddLotView", false);
		} else {
			oddLot = savedInstanceState.getBoolean("IsOddLotView", false);
		}

	}
}
