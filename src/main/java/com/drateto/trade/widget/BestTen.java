/*
 * Renders a ten-level order book panel: a header with name, code, last price, change, volume and
 * time, then ten rows with buy and sell cells. settingUpData fills the header through
 * settingTitleData and settingTitleDataOption. It then walks the price and volume arrays level by
 * level, colours each price against yesterday's close, marks rows equal to the day high or low,
 * sums volumes into two totals and attaches the order listeners. clearUpData puts every cell back
 * to a placeholder. createLayout inflates the view tree and sets TextSize, which initPriceTextView
 * applies to each price cell.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

/**
 * 委託自選股五檔,十檔畫面layout
 */

public class BestTen extends BestFive {

	/**
	 * Width-scaled price text size, computed in createLayout from 22 via
	 * UICalculator.getRatioWidth and applied by initPriceTextView; it stays 0f until createLayout
	 * has run.
	 */
	private float TextSize;

	/**
	 * Keeps the previous itemName when item.name is null, so an update without a name still shows
	 * the last known one beside the code.
	 */
	@Override
	void settingTitleData(STKItem item) {
		String tmep = item.name;
		if (tmep != null) {
			itemName = tmep;
		}
		((TextView) super.findViewById(R.id.TV_best5_iteminfo)).setText(itemName + " " + item.code);

		DratetoTextView uTV = (DratetoTextView) super.findViewById(R.id.TV_best5_itemprice);
		initPriceTextView(uTV);
		TextView vTV = (TextView) super.findViewById(R.id.TV_best5_pricerange);
		TextView volTV = (TextView) super.findViewById(R.id.TV_best5_vol);
		// The volume view may be absent from the inflated layout. A null or "0" startDay shows a
		// yellow "--"; otherwise ioDishFlag "0" gives green text and any other value gives red.
		if (volTV != null) {
			if (item.startDay != null && !item.startDay.equals("0")) {
				if (item.ioDishFlag.equals("0")) {
					volTV.setTextColor(Color.GREEN);
				} else {
					volTV.setTextColor(Color.RED);
				}
				volTV.setText(formatVolumnStyle(item.startDay));
			} else {
				volTV.setTextColor(Color.YELLOW);
				volTV.setText("--");
			}
		}


		// Joined without zero padding, so hour "9", minute "5", second "3" shows "9:5:3".
		String timeStr = item.hour + ":" + item.minute + ":" + item.second;
		((TextView) super.findViewById(R.id.TV_best5_time)).setText(timeStr);

		// The sign of dealU picks the header colour, for example deal "101.5" with yClose "100"
		// gives 1.5 and red text. parseFloat throws NumberFormatException if either string is not
		// numeric.
		float dealU = (Float.parseFloat(item.deal) - Float.parseFloat(item.yClose));
		String format_deal = FinanceFormat.formatPrice(item.marketType, item.deal);

		// Markets "03" and "04" show the deal string exactly as received instead of the
		// FinanceFormat output.
		if (item.marketType.equals("03") || item.marketType.equals("04")) {
			// 直接顯示，不格式化
			format_deal = item.deal;
		}
		// A deal of "0" means there is no traded price yet, so both header cells show yellow
		// placeholders.
		if (format_deal.equals("0")) {
			uTV.setText("--");
			uTV.setTextColor(Color.YELLOW);
			vTV.setText(" (--)");
			vTV.setTextColor(Color.YELLOW);
		} else if (dealU > 0) {
			uTV.setText(format_deal);
			vTV.setText(" (+" + item.range + ")");
			vTV.setTextColor(Color.RED);
		} else if (dealU < 0) {
			uTV.setText(format_deal);
			vTV.setText(" (+" + item.range + ")");
			vTV.setTextColor(Color.GREEN);
		} else {
			uTV.setText(format_deal);
			vTV.setText(" (+" + item.range + ")");
			vTV.setTextColor(Color.YELLOW);
		}
	}

	/**
	 * settingUpData calls this right after settingTitleData, so the title ends up as itemName
	 * alone at 16sp, replacing the "name code" text.
	 */
	@Override
	public void settingTitleDataOption(STKItem currentStkItem) {
		TextView titleInfo = (TextView) super.findViewById(R.id.TV_best5_iteminfo);
		titleInfo.setText(itemName);
		titleInfo.setTextSize(16f);
	}

	/**
	 * Ten rows by six columns of view ids. Columns 0 to 2 are the buy side (H/L marker, volume,
	 * price) and columns 3 to 5 are the sell side (price, volume, H/L marker). settingUpData
	 * indexes rows by array position, so the price arrays may hold at most ten entries.
	 */
	private static final int [][] TV_BS_ID = {
			{R.id.TV_URow1_0,R.id.TV_URow1_1,R.id.TV_URow1_2,
					R.id.TV_URow1_3,R.id.TV_URow1_4,R.id.TV_URow1_5},
			{R.id.TV_URow2_0,R.id.TV_URow2_1,R.id.TV_URow2_2,
					R.id.TV_URow2_3,R.id.TV_URow2_4,R.id.TV_URow2_5},
			{R.id.TV_URow3_0,R.id.TV_URow3_1,R.id.TV_URow3_2,
					R.id.TV_URow3_3,R.id.TV_URow3_4,R.id.TV_URow3_5},
			{R.id.TV_URow4_0,R.id.TV_URow4_1,R.id.TV_URow4_2,
					R.id.TV_URow4_3,R.id.TV_URow4_4,R.id.TV_URow4_5},
			{R.id.TV_URow5_0,R.id.TV_URow5_1,R.id.TV_URow5_2,
					R.id.TV_URow5_3,R.id.TV_URow5_4,R.id.TV_URow5_5},
			{R.id.TV_URow6_0,R.id.TV_URow6_1,R.id.TV_URow6_2,
					R.id.TV_URow6_3,R.id.TV_URow6_4,R.id.TV_URow6_5},
			{R.id.TV_URow7_0,R.id.TV_URow7_1,R.id.TV_URow7_2,
					R.id.TV_URow7_3,R.id.TV_URow7_4,R.id.TV_URow7_5},
			{R.id.TV_URow8_0,R.id.TV_URow8_1,R.id.TV_URow8_2,
					R.id.TV_URow8_3,R.id.TV_URow8_4,R.id.TV_URow8_5},
			{R.id.TV_URow9_0,R.id.TV_URow9_1,R.id.TV_URow9_2,
					R.id.TV_URow9_3,R.id.TV_URow9_4,R.id.TV_URow9_5},
			{R.id.TV_URow10_0,R.id.TV_URow10_1,R.id.TV_URow10_2,
					R.id.TV_URow10_3,R.id.TV_URow10_4,R.id.TV_URow10_5}
	};

	/**
	 * Centres the text and applies TextSize. The height is set to 70 raw pixels, which is not
	 * scaled the way the text size is.
	 */
	private void initPriceTextView(DratetoTextView mTV){
		mTV.setGravity(Gravity.CENTER);
		mTV.setTextSize(TextSize);
		mTV.getLayoutParams().height = 70;
	}

	/**
	 * Returns without touching the views when the item is null, so the previous quote stays on
	 * screen.
	 */
	@Override
	public void settingUpData(STKItem currentStkItem, int HLFlag, int topWindowTipFlag) {
		if(currentStkItem == null){
			return;
		}

		String currentHigh = null;
		String currentLow = null;
		String[] buyRisk = null;
		String[] buyStock = null;
		String[] sellRisk = null;
		String[] sellStock = null;


		currentHigh = currentStkItem.hi;
		currentLow = currentStkItem.low;
		buyRisk = currentStkItem.buyPrice5;
		buyStock = currentStkItem.buyVolume5;
		sellRisk = currentStkItem.sellPrice5;
		sellStock = currentStkItem.sellVolume5;

		settingTitleData(currentStkItem);
		settingTitleDataOption(currentStkItem);

		setYellowVisibility(false, false);
		// Only levels with a non-empty price add to buy_sum. Integer.parseInt requires each of
		// those volumes to be a whole-number string.
		int buy_sum = 0;

		for (int i = 0; i < buyRisk.length; i++) {

			TextView buyA = (TextView) super.findViewById(TV_BS_ID[i][0]);
			TextView buyB = (TextView) super.findViewById(TV_BS_ID[i][1]);
			DratetoTextView buyC = (DratetoTextView) super.findViewById(TV_BS_ID[i][2]);
			buyC.setSTKItem(currentStkItem);
			buyC.setStkItemKey("BUY");

			if ((buyRisk[i] != null) && (!buyRisk[i].equals(""))) {
				buy_sum += Integer.parseInt(buyStock[i]);
				buyB.setText(buyStock[i]);
				// For example, a buy price of "99.5" against yClose "100" gives -0.5, so the price
				// is drawn green.
				float differ = (Float.parseFloat(buyRisk[i]) - Float.parseFloat(currentStkItem.yClose));
				if (differ > 0) // high
				{
					buyC.setTextColor(Color.RED);
				} else if (differ == 0) // equals
				{
					buyC.setTextColor(Color.YELLOW);
				} else // low
				{
					buyC.setTextColor(Color.GREEN);
				}
				// This is an exact string match, so "100" and "100.0" count as different prices. A
				// matching cell gets a transparent background and every other cell is reset to the
				// dark one.
				if (currentStkItem.deal.equals(buyRisk[i])) {
					buyC.setBackgroundColor(Color.TRANSPARENT);
					if (i == 0) {
						setYellowVisibility(true, false);
					}
				} else {
					buyC.setBackgroundDrawable(null);
					buyC.setBackgroundResource(android.R.color.background_dark);
				}
				// High is checked before low, so when both are equal the row shows "H".
				if (buyRisk[i].equals(currentHigh)) {
					buyA.setTextColor(Color.RED);
					buyA.setText("H");
				} else if (buyRisk[i].equals(currentLow)) {
					buyA.setTextColor(Color.GREEN);
					buyA.setText("L");
				} else {
					buyA.setTextColor(Color.WHITE);
					buyA.setText("");
				}
				String price = buyRisk[i];
				price = FinanceFormat.formatPrice(currentStkItem.marketType, price);
				buyC.setText(price);
				// Reapplied on every update so the size and height hold after the text changes.
				initPriceTextView(buyC);
				buyC.postInvalidate();
			} else if (currentStkItem.marketType.equals("03") || currentStkItem.marketType.equals("04")) {
				if (buyStock[i] != null && buyStock[i].length() != 0) {
					buyB.setText(buyStock[i]);
					buyC.setText(buyRisk[i]);
					buyA.setText("");
				} else {
					buyA.setTextColor(Color.WHITE);
					buyA.setText("");
					buyB.setTextColor(Color.WHITE);
					buyB.setText("--");
					buyC.setTextColor(Color.WHITE);
					buyC.setText("--");
				}
			} else {
				buyA.setTextColor(Color.WHITE);
				buyA.setText("");
				buyB.setTextColor(Color.WHITE);
				buyB.setText("--");
				buyC.setTextColor(Color.WHITE);
				buyC.setText("--");
			}
			// The listener is attached only when one is set, so a cell keeps any listener from an
			// earlier call.
			if (this.orderBuyListener != null) {
				buyC.setOnClickListener(this.orderBuyListener);
			}
		}

		int sell_sum = 0;
		// Mirrors the buy loop on columns 3 to 5, with the H/L marker in the last column.
		for (int i = 0; i < sellRisk.length; i++) {
			DratetoTextView sellA = (DratetoTextView) super.findViewById(TV_BS_ID[i][3]);
			sellA.setSTKItem(currentStkItem);
			sellA.setStkItemKey("SELL");
			TextView sellB = (TextView) super.findViewById(TV_BS_ID[i][4]);
			TextView sellC = (TextView) super.findViewById(TV_BS_ID[i][5]);

			if ((sellRisk[i] != null) && (!sellRisk[i].equals(""))) {
				sell_sum += Integer.parseInt(sellStock[i]);
				sellB.setText(sellStock[i]);
				float differ = (Float.parseFloat(sellRisk[i]) - Float.parseFloat(currentStkItem.yClose));
				if (differ > 0) // high
				{
					sellA.setTextColor(Color.RED);
				} else if (differ == 0) // equals
				{
					sellA.setTextColor(Color.YELLOW);
				} else // low
				{
					sellA.setTextColor(Color.GREEN);
				}
				if (currentStkItem.deal.equals(sellRisk[i])) {
					sellA.setBackgroundColor(Color.TRANSPARENT);
					if (i == 0) {
						setYellowVisibility(false, true);
					}
				} else {
					sellA.setBackgroundDrawable(null);
					sellA.setBackgroundResource(android.R.color.background_dark);
				}
				if (sellRisk[i].equals(currentHigh)) {
					sellC.setTextColor(Color.RED);
					sellC.setText("H");
				} else if (sellRisk[i].equals(currentLow)) {
					sellC.setTextColor(Color.GREEN);
					sellC.setText("L");
				} else {
					sellC.setTextColor(Color.WHITE);
					sellC.setText("");
				}
				String price = sellRisk[i];
				price = FinanceFormat.formatPrice(currentStkItem.marketType, price);
				sellA.setText(price);
				initPriceTextView(sellA);
				sellA.invalidate();
			} else {
				if (currentStkItem.marketType.equals("03") || currentStkItem.marketType.equals("04")) {
					if (sellStock[i] != null && sellStock[i].length() != 0) {
						sellB.setText(sellStock[i]);
						sellA.setText(sellRisk[i]);
						sellC.setText("");
					} else {
						sellB.setTextColor(Color.WHITE);
						sellB.setText("--");
						sellA.setTextColor(Color.WHITE);
						sellA.setText("--");
						sellC.setTextColor(Color.WHITE);
						sellC.setText("");
					}
				} else {
					sellB.setTextColor(Color.WHITE);
					sellB.setText("--");
					sellA.setTextColor(Color.WHITE);
					sellA.setText("--");
					sellC.setTextColor(Color.WHITE);
					sellC.setText("");
				}
			}
			if (this.orderSellListener != null) {
				sellA.setOnClickListener(this.orderSellListener);
			}
		}

		((LinearLayout) findViewById(R.id.layout_in_out_bar)).setVisibility(View.GONE);
		// The in/out bar row is hidden just above, but the coloured bar is still fed whenever its
		// container exists in the layout.
		if ( findViewById(R.id.Five_InRedGreen) != null){
			String buyBestFive = currentStkItem.buyBestFive;
			// Null, "null" or empty becomes "0". The value is a percentage, so "65" becomes 0.65
			// and fills 65% of the bar with the left colour; setData clamps the result to 0..1.
			if(buyBestFive == null || buyBestFive.equals("null") || buyBestFive.equals("")) { buyBestFive = "0";}
			InOutBar ioBar = (InOutBar) super.findViewById(R.id.view_inoutbar_RG);
			if (ioBar != null) {
				ioBar.setColor(0xffe50000, 0xff005315);
				ioBar.setData(Float.parseFloat(buyBestFive) / 100);
			}
		}

		if (this.findViewById(R.id.TV_SRow_1) != null) {
			TextView buyTotal = (TextView) findViewById(R.id.TV_SRow_1);
			// A zero total shows "(0)"; any other sum, such as 1500, is passed as a string to
			// formatVolumnStyleForHK and wrapped in parentheses.
			buyTotal.setText(buy_sum == 0 ? "(" + 0 + ")" : "(" + formatVolumnStyleForHK(currentStkItem.marketType, Integer.toString(buy_sum)) + ")");
		}
		if (this.findViewById(R.id.TV_SRow_2) != null) {
			TextView sellTotal = (TextView) findViewById(R.id.TV_SRow_2);
			sellTotal.setText(sell_sum == 0 ? "(" + 0 + ")" : "(" + formatVolumnStyleForHK(currentStkItem.marketType, Integer.toString(sell_sum)) + ")");
		}
	}

	/**
	 * Resets all ten rows regardless of how many levels the last update filled, including the dark
	 * backgrounds that mark non-deal prices.
	 */
	@Override
	public void clearUpData() {
		for (int i = 0; i < 10; i++) {
			TextView buyA = (TextView) super.findViewById(TV_BS_ID[i][0]);
			TextView buyB = (TextView) super.findViewById(TV_BS_ID[i][1]);
			DratetoTextView buyC = (DratetoTextView) super.findViewById(TV_BS_ID[i][2]);
			initPriceTextView(buyC);

			buyA.setTextColor(Color.WHITE);
			buyA.setText("");
			buyB.setTextColor(Color.WHITE);
			buyB.setText("--");
			buyC.setTextColor(Color.WHITE);
			buyC.setText("--");
			buyC.setBackgroundDrawable(null);
			buyC.setBackgroundResource(android.R.color.background_dark);
		}

		for (int i = 0; i < 10; i++) {
			DratetoTextView sellA = (DratetoTextView) super.findViewById(TV_BS_ID[i][3]);
			TextView sellB = (TextView) super.findViewById(TV_BS_ID[i][4]);
			TextView sellC = (TextView) super.findViewById(TV_BS_ID[i][5]);
			initPriceTextView(sellA);

			sellB.setTextColor(Color.WHITE);
			sellB.setText("--");
			sellA.setTextColor(Color.WHITE);
			sellA.setText("--");
			sellA.setBackgroundDrawable(null);
			sellA.setBackgroundResource(android.R.color.background_dark);
			sellC.setTextColor(Color.WHITE);
			sellC.setText("");
		}

		// These views exist only in some layouts, hence the null checks before hiding them.
		if (super.findViewById(R.id.InRed) != null) {
			super.findViewById(R.id.InRed).setVisibility(View.GONE);
		}
		if (super.findViewById(R.id.InGreen) != null) {
			super.findViewById(R.id.InGreen).setVisibility(View.GONE);
		}


		TextView titleA = (TextView) super.findViewById(R.id.TV_best5_iteminfo);
		titleA.setText("--");
		DratetoTextView titleB = (DratetoTextView) super.findViewById(R.id.TV_best5_itemprice);
		titleB.setText("--");
		titleB.setTextColor(getContext().getResources().getColor(android.R.color.white));

		TextView titleC = (TextView) super.findViewById(R.id.TV_best5_pricerange);
		titleC.setText("(--)");
		titleC.setTextColor(getContext().getResources().getColor(android.R.color.white));

		TextView titleD = (TextView) super.findViewById(R.id.TV_best5_vol);
		titleD.setText("--");
		titleD.setTextColor(getContext().getResources().getColor(android.R.color.white));


		TextView titleE = (TextView) super.findViewById(R.id.TV_best5_time);
		titleE.setText("--:--:--");

		((TextView) findViewById(R.id.TV_SRow_1)).setText("--");//萬,千等股票數量總計
		((TextView) findViewById(R.id.TV_SRow_2)).setText("--");//萬,千等股票數量總計
		if ( findViewById(R.id.TV_IN) != null ){  ((TextView) findViewById(R.id.TV_IN)).setText(""); }
		if ( findViewById(R.id.TV_OUT) != null ){  ((TextView) findViewById(R.id.TV_OUT)).setText(""); }
	}

	/**
	 * The body is empty, so the calls made in settingUpData have no visible effect in this class.
	 */
	@Override
	void setYellowVisibility(boolean leftVisible, boolean rightVisible) {}

	/**
	 * CommonInfo.isUsingOrderScreenV2 selects which of two layouts is inflated. TextSize is set
	 * here, before any price cell is initialised.
	 */
	@Override
	public void createLayout() {
		View addView;
		if (CommonInfo.isUsingOrderScreenV2) {
			addView = View.inflate(this.getContext(), R.layout.order_best_ten_v2, null);
		} else {
			addView = View.inflate(this.getContext(), R.layout.order_best_ten, null);
		}
		TextSize = UICalculator.getRatioWidth(getContext(),22);
		if(addView != null){
			super.addView(addView);
		}
	}

	public BestTen(Context context) {
		super(context);
	}

	public BestTen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
