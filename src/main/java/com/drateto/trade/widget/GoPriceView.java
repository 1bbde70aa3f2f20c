/*
 * Shows the time plus the buy, sell and deal prices of a quote in views from an inflated layout.
 * settingUpData fills them from the stock item when one is given, and otherwise shows the other
 * item's date with placeholder prices. Each price is coloured against yesterday's close, and all
 * three price cells share one click listener.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.GOItem;
import com.drateto.trade.R;
import com.drateto.variable.object.STKItem;

public class GoPriceView extends LinearLayout implements IGoPrice {
	TextView timeView;
	TextView buyView;
	TextView sellView;
	TextView dealView;

	/**
	 * Stays null until setOrderPriceListener is called; settingUpData then passes this value to
	 * every price cell.
	 */
	View.OnClickListener orderPriceListener = null;

	/**
	 * The constructors do not build the children. Only XML-inflated instances get them here, and
	 * any other instance needs createLayout before settingUpData or clearUpData is called.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		createLayout();
	}

	public GoPriceView(Context context) {
		super(context);
	}

	public GoPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOrderPriceListener(OnClickListener orderPriceListener) {
		this.orderPriceListener = orderPriceListener;
	}

	/**
	 * Colours by parsing the text the view already shows. For example, "101" against yClose "100"
	 * gives 1 and red text; "--", an empty string or an exact tie gives white.
	 */
	private void formatTextStyle(STKItem item, TextView textView) {
		if (textView.getText().toString().equals("--") || textView.getText().toString().equals("")) {
			textView.setTextColor(Color.WHITE);
		} else {
			float tmp = Float.parseFloat(textView.getText().toString()) - Float.parseFloat(item.yClose);
			if (tmp > 0) {
				textView.setTextColor(Color.RED);
			} else if (tmp < 0) {
				textView.setTextColor(Color.GREEN);
			} else {
				textView.setTextColor(Color.WHITE);
			}
		}
	}

	public void createLayout() {
		View root = View.inflate(getContext(), R.layout.order_price_go, null);
		if (root != null){
			super.addView(root);
			timeView = (TextView) root.findViewById(R.id.tv_time);
			buyView = (TextView) root.findViewById(R.id.tv_buy);
			sellView = (TextView) root.findViewById(R.id.tv_sell);
			dealView = (TextView) root.findViewById(R.id.tv_deal);
		}
	}

	private void resetTextView(TextView textView) {
		textView.setText("--");
		textView.setTextColor(Color.WHITE);
	}

	private void setTime(String time) {
		timeView.setTextColor(Color.WHITE);
		timeView.setText(time);
	}

	@Override
	public void settingUpData(STKItem stkItem, GOItem goItem) {
		// Returns early when both items are null; with only goItem present, the else branch reads
		// it.
		if (stkItem == null && goItem == null) {
			return;
		}
		if (stkItem != null) {
			String stkTime;
			// concat throws when any part is null, so a missing hour, minute or second leaves the
			// time empty.
			try {
				stkTime = stkItem.hour.concat(":").concat(stkItem.minute).concat(":").concat(stkItem.second);
			} catch (Exception e) {
				e.printStackTrace();
				stkTime = "";
			}
			setTime(stkTime);

			// An empty price or "0" shows "--", which formatTextStyle then paints white.
			if(TextUtils.isEmpty(stkItem.buy) || TextUtils.equals(stkItem.buy, "0")){
				buyView.setText("--");
			}else{
				buyView.setText(stkItem.buy);
			}
			if(TextUtils.isEmpty(stkItem.sell) || TextUtils.equals(stkItem.sell, "0")){
				sellView.setText("--");
			}else{
				sellView.setText(stkItem.sell);
			}
			if(TextUtils.isEmpty(stkItem.deal) || TextUtils.equals(stkItem.deal, "0")){
				dealView.setText("--");
			}else{
				dealView.setText(stkItem.deal);
			}

			formatTextStyle(stkItem, buyView);
			formatTextStyle(stkItem, sellView);
			formatTextStyle(stkItem, dealView);
		} else {
			setTime(goItem.DATE);
			resetTextView(buyView);
			resetTextView(sellView);
			resetTextView(dealView);
		}

		// Attached in both branches; a null listener removes any earlier click handler.
		buyView.setOnClickListener(orderPriceListener);
		sellView.setOnClickListener(orderPriceListener);
		dealView.setOnClickListener(orderPriceListener);
	}

	@Override
	public void clearUpData() {
		// The time cell is also reset to "--".
		resetTextView(timeView);
		resetTextView(buyView);
		resetTextView(sellView);
		resetTextView(dealView);
	}
}
