/*
 * Shows a two-leg option quote: for each leg a label, buy, sell and last-deal prices, the price
 * picked for that leg, and a combined total marked with + or -. Views are found once in
 * createLayout, which onFinishInflate runs. settingUpData then fills them from two STKItem objects
 * and a Bundle of leg settings, and clearUpData sets each field back to "-". The chosen price of
 * each leg is framed by a background and copied into a price view, and the total view gets the
 * listener stored by setOrderPriceListener.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.trade.R;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.MathUtility;

public class OptionPriceView extends LinearLayout implements IOptionPrice {

	TextView item1View;
	TextView item2View;

	TextView buy1View;
	TextView buy2View;
	TextView sell1View;
	TextView sell2View;
	TextView deal1View;
	TextView deal2View;

	TextView price1View;
	TextView price2View;
	TextView priceTotalView;

	TextView markView;

	StringBuilder option1Text;
	StringBuilder option2Text;

	/**
	 * Null until setOrderPriceListener is called; settingUpData attaches whatever this holds at
	 * that moment, so a listener set later reaches the total view only on the next settingUpData.
	 */
	OnClickListener orderPriceListener = null;

	public OptionPriceView(Context context) {
		super(context);
	}

	public OptionPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Colors a price by its difference from the item's yClose: above is red, below is green, equal
	 * is white, and "-" or empty text gets a fixed ARGB color. Both strings go through
	 * Float.parseFloat, so any other text must be numeric. Example: text "10.5" with yClose "10.0"
	 * gives diff 0.5 and red.
	 */
	private void formatTextStyle(STKItem item, TextView tv) {
		if (tv.getText().toString().equals("-")
				|| tv.getText().toString().equals("")) {
			tv.setTextColor(0xFFFFB600);
		} else {
			float price = Float.parseFloat(tv.getText().toString());
			float yesClose = Float.parseFloat(item.yClose);
			float diff = price - yesClose;
			if (diff > 0) {
				tv.setTextColor(Color.RED);
			} else if (diff < 0) {
				tv.setTextColor(Color.GREEN);
			} else {
				tv.setTextColor(Color.WHITE);
			}
		}
	}

	private void resetTextView(TextView tv) {
		tv.setText("-");
		tv.setTextColor(Color.WHITE);
	}

	@Override
	public void clearUpData() {
		resetTextView(item1View);
		resetTextView(item2View);
		resetTextView(buy1View);
		resetTextView(buy2View);
		resetTextView(sell1View);
		resetTextView(sell2View);
		resetTextView(deal1View);
		resetTextView(deal2View);
		resetTextView(price1View);
		resetTextView(price2View);
		resetTextView(priceTotalView);

		price1View.setText("-");
		price2View.setText("-");
		priceTotalView.setText("-");
	}

	/**
	 * Each call inflates order_price_option and adds it as a child; calling again would add a
	 * second copy and point the fields at it. The layout must hold every id looked up here.
	 */
	public void createLayout() {
		View v = View.inflate(getContext(), R.layout.order_price_option, null);
		if (v != null) {

			super.addView(v);

			item1View = (TextView) v.findViewById(R.id.tv_option_item1);
			item2View = (TextView) v.findViewById(R.id.tv_option_item2);

			buy1View = (TextView) v.findViewById(R.id.tv_option_buy1);
			buy2View = (TextView) v.findViewById(R.id.tv_option_buy2);
			sell1View = (TextView) v.findViewById(R.id.tv_option_sell1);
			sell2View = (TextView) v.findViewById(R.id.tv_option_sell2);
			deal1View = (TextView) v.findViewById(R.id.tv_option_deal1);
			deal2View = (TextView) v.findViewById(R.id.tv_option_deal2);

			price1View = (TextView) v.findViewById(R.id.tv_option_price1);
			price2View = (TextView) v.findViewById(R.id.tv_option_price2);
			priceTotalView = (TextView) v
					.findViewById(R.id.tv_option_price_total);

			markView = (TextView) v.findViewById(R.id.tv_option_mark);

		}
	}

	/**
	 * Only the XML inflation path runs createLayout, so a view made with the code constructor
	 * needs createLayout called before clearUpData or settingUpData, which use these fields.
	 */
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		createLayout();
	}

	@Override
	public void setOrderPriceListener(OnClickListener listener) {

		orderPriceListener = listener;
	}

	@Override
	public void settingUpData(STKItem item1, STKItem item2, Bundle bd1) {
		if (item1 != null && item2 != null) {

			buy1View.setText((item1.buy.equals("") || item1.buy.equals("0")) ? "-"
					: item1.buy);
			sell1View.setText((item1.sell.equals("") || item1.sell.equals("0")) ? "-"
					: item1.sell);
			deal1View.setText((item1.deal.equals("") || item1.deal.equals("0")) ? "-"
					: item1.deal);
			formatTextStyle(item1, buy1View);
			formatTextStyle(item1, sell1View);
			formatTextStyle(item1, deal1View);

			buy2View.setText((item2.buy.equals("") || item2.buy.equals("0")) ? "-"
					: item2.buy);
			sell2View.setText((item2.sell.equals("") || item2.sell.equals("0")) ? "-"
					: item2.sell);
			deal2View.setText((item2.deal.equals("") || item2.deal.equals("0")) ? "-"
					: item2.deal);
			formatTextStyle(item2, buy2View);
			formatTextStyle(item2, sell2View);
			formatTextStyle(item2, deal2View);

			// Bundle.getBoolean reads a missing key as false. False picks the buy price of that
			// leg and true the sell price.
			boolean bs1 = bd1.getBoolean("BS");
			boolean bs2 = bd1.getBoolean("BS2");

			// Leg 1's chosen price goes into price2View, and leg 2's goes into price1View below;
			// the total step reads them in that order.
			if (!bs1) {
				buy1View.setBackgroundResource(R.drawable.bg_option_price);
				sell1View.setBackgroundColor(Color.TRANSPARENT);
				price2View.setText((item1.buy.equals("") || item1.buy
						.equals("0")) ? "-" : item1.buy);
			} else {
				buy1View.setBackgroundColor(Color.TRANSPARENT);
				sell1View.setBackgroundResource(R.drawable.bg_option_price);
				price2View.setText((item1.sell.equals("") || item1.sell
						.equals("0")) ? "-" : item1.sell);
			}

			if (!bs2) {
				buy2View.setBackgroundResource(R.drawable.bg_option_price);
				sell2View.setBackgroundColor(Color.TRANSPARENT);
				price1View.setText((item2.buy.equals("") || item2.buy
						.equals("0")) ? "-" : item2.buy);
			} else {
				buy2View.setBackgroundColor(Color.TRANSPARENT);
				sell2View.setBackgroundResource(R.drawable.bg_option_price);
				price1View.setText((item2.sell.equals("") || item2.sell
						.equals("0")) ? "-" : item2.sell);
			}
			String priceTmp;

			option1Text = new StringBuilder();
			option1Text.append(bd1.getString("MONTH")).append(" ")
					.append(bd1.getString("STPRICE")).append(" ")
					.append(bd1.getString("CP"));
			option2Text = new StringBuilder();
			option2Text.append(bd1.getString("MONTH2")).append(" ")
					.append(bd1.getString("STPRICE2")).append(" ")
					.append(bd1.getString("CP2"));
			item1View.setText(option1Text.toString());
			item2View.setText(option2Text.toString());

			// Both legs on the same side pass the two prices to MathUtility.add and show "+".
			// Opposite sides pass leg 2's price first to MathUtility.sub and show "-". Example: BS
			// true and BS2 false give sub(item2.buy, item1.sell). If either price view shows "-",
			// the total is "-".
			if (bs1 == bs2) {
				if (!price2View.getText().equals("-")
						&& !price1View.getText().equals("-"))
					priceTmp = MathUtility.add(price2View.getText().toString(),
							price1View.getText().toString());
				else
					priceTmp = "-";
				markView.setText("+");
			} else {
				if (!price2View.getText().equals("-")
						&& !price1View.getText().equals("-"))
					priceTmp = MathUtility.sub(price1View.getText().toString(),
							price2View.getText().toString());
				else
					priceTmp = "-";
				markView.setText("-");
			}

			priceTotalView.setText(priceTmp);
			priceTotalView.setTextColor(Color.BLACK);
			// The background color marks whether a total could be computed.
			if (TextUtils.equals("-", priceTmp)) {
				priceTotalView.setBackgroundColor(0xFFACACAC);
			} else {
				priceTotalView.setBackgroundColor(0xFFF0F0F0);
			}
			priceTotalView.setOnClickListener(orderPriceListener);

		}
	}
}
