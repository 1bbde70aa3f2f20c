/*
 * Price picker that maps a seek bar's position to a ladder of tradable prices above and below a
 * reference price. SetInfo stores the quote in priceItem and attaches the stored listeners to the
 * inflated views. It then builds the upper and lower price lists by stepping tick sizes away from
 * the reference price, and pixelpertick gives each listed price a share of half the seek bar's
 * max. SetProgress_to_Price turns the bar's progress into price text, and SetPrice_to_Progress
 * turns a price back into progress, posted through a Handler after 100 ms. init must run first,
 * because it inflates the layout that supplies mseekbar and the buttons, and most public methods
 * return early unless setShowPriceSeekBar made the layout VISIBLE.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.drateto.securities.object.GOItem;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.R;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.ToastUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PriceSeekBar extends LinearLayout {

	/**
	 * Float copies of upperPrice and lowerPrice in the same order, used for indexOf lookups in
	 * SetPrice_to_Progress, so a price is found only when it parses to exactly the same float.
	 */
	List<Float> upperPriceValues;
	List<Float> lowerPriceValues;
	/**
	 * Pixel widths per entry of upperPrice and lowerPrice, index-aligned with them; an entry of 0
	 * means that tick takes no pixels of its own, which happens only when a list is longer than
	 * half the seek bar.
	 */
	List<Integer> upperPixelSteps;
	List<Integer> lowerPixelSteps;
	/**
	 * 上升檔位
	 */
	public List<String> upperPrice;
	/**
	 * 下降檔位
	 */
	public List<String> lowerPrice;
	/** 非選擇 */
	public static final int NONE = 0;
	/** 買 */
	public static final int BUY = 1;
	/** 賣 */
	public static final int SELL = 2;
	/**
	 * Message codes for handler: SET_PROGRESS applies iprogress to the bar, SET_PRICE writes
	 * sprice into ET_PRICE.
	 */
	private static final int SET_PROGRESS = 0;
	private static final int SET_PRICE = 1;

	/**
	 * Quote snapshot built by SetInfo; every field except unitPrice starts as an empty string, and
	 * unitPrice is filled by Math_UnitPrice.
	 */
	protected class Item {
		String marketKey = "";
		String productCode = "";
		String price = "";
		String maxPrice = "";
		String minPrice = "";
		String unitPrice;
		String tickKey = "";
		boolean isO32 = false;
	}

	/**
	 * Set only by setShowPriceSeekBar and false by default, so the gated methods do nothing until
	 * the layout has been made VISIBLE.
	 */
	private boolean showPriceSeekBar;

	public boolean hasInitialed() {
		return initialState;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}


	/**
	 * Inflated child view; setShowPriceSeekBar toggles its visibility, so createLayout must have
	 * run before that call.
	 */
	private View layout_2;

	/**
	 * Picks the fixed-unit ladder for "GoTrade" keys and the per-price tick-table ladder
	 * otherwise, then sizes each side against half of mseekbar's max, so createLayout must have
	 * run. Float.valueOf throws if any list entry is not numeric.
	 */
	private void AllpriceList(Item priceItem) {

		String key = getTickInfoKey(priceItem);
		if (key.equals("GoTrade")) {
			upperPrice = getGoPriceList(priceItem, 0);
			lowerPrice = getGoPriceList(priceItem, 1);
		} else {
			upperPrice = getPriceList(priceItem, 0);
			lowerPrice = getPriceList(priceItem, 1);
		}

		// The middle of the bar stands for the reference price, so each side gets max/2 pixels.
		upperPixelSteps = pixelpertick(upperPrice, (mseekbar.getMax() / 2),
				true);
		lowerPixelSteps = pixelpertick(lowerPrice, (mseekbar.getMax() / 2),
				false);
		upperPriceValues = new ArrayList<Float>();
		lowerPriceValues = new ArrayList<Float>();
		// 初始化price
		for (String p : upperPrice) {
			upperPriceValues.add(Float.valueOf(p));
		}
		for (String p : lowerPrice) {
			lowerPriceValues.add(Float.valueOf(p));
		}
	}

	/**
	 * 依據item的漲停跟跌停的來求unitPrice
	 * 共分360段
	 */
	private void Math_UnitPrice() {

		// Example: maxPrice "110" and minPrice "90" give "20", and 20/360 at scale 4 rounds to
		// "0.0556".
		if (priceItem.maxPrice != null && priceItem.minPrice != null) {
			String temp = Math_Subtract(2, priceItem.maxPrice, priceItem.minPrice);
			priceItem.unitPrice = Math_Divide(4, temp, "360", false);
		}
	}

	/**
	 * Each operand is parsed as a float and then rounded half-up to ScaleNumber places, which
	 * drops most of the float's binary error when the scale is small. Example at scale 2: "10.1"
	 * becomes 10.10 and "0.05" becomes 0.05, giving "10.05". Trailing zeros are stripped and plain
	 * notation is kept, so 20.00 returns "20". Null or non-numeric input throws.
	 */
	public String Math_Subtract(int ScaleNumber, String num1, String num2) {
		float num1f = Float.parseFloat(num1);
		float num2f = Float.parseFloat(num2);

		BigDecimal ans = new BigDecimal(num1f);

		ans = ans.setScale(ScaleNumber, BigDecimal.ROUND_HALF_UP);

		BigDecimal ans_2 = new BigDecimal(num2f);
		ans_2 = ans_2.setScale(ScaleNumber, BigDecimal.ROUND_HALF_UP);

		ans = ans.subtract(ans_2);
		ans = ans.setScale(ScaleNumber, BigDecimal.ROUND_HALF_UP);

		String UnitPrice = ans.stripTrailingZeros().toPlainString();

		return UnitPrice;
	}

	/**
	 * Same rounding steps as Math_Subtract, but adds the operands.
	 */
	public String Math_Add(int ScaleNumber, String num1, String num2) {
		float num1f = Float.parseFloat(num1);
		float num2f = Float.parseFloat(num2);

		BigDecimal ans = new BigDecimal(num1f);

		ans = ans.setScale(ScaleNumber, BigDecimal.ROUND_HALF_UP);

		BigDecimal ans_2 = new BigDecimal(num2f);
		ans_2 = ans_2.setScale(ScaleNumber, BigDecimal.ROUND_HALF_UP);

		ans = ans.add(ans_2);
		ans = ans.setScale(ScaleNumber, BigDecimal.ROUND_HALF_UP);

		String UnitPrice = ans.stripTrailingZeros().toPlainString();

		return UnitPrice;
	}

	/**
	 * Division rounds half-even to ScaleNumber places. With isInterger set, intValue truncates
	 * toward zero: "1"/"3" at scale 4 gives "0.3333", or "0" when truncated. A divisor that rounds
	 * to zero throws ArithmeticException.
	 */
	public String Math_Divide(int ScaleNumber, String num1, String num2,
			boolean isInterger) {
		float num1f = Float.parseFloat(num1);
		float num2f = Float.parseFloat(num2);

		BigDecimal ans = new BigDecimal(num1f);

		ans = ans.setScale(ScaleNumber, BigDecimal.ROUND_HALF_UP);

		BigDecimal ans_2 = new BigDecimal(num2f);
		ans_2 = ans_2.setScale(ScaleNumber, BigDecimal.ROUND_HALF_UP);

		ans = ans.divide(ans_2, ScaleNumber, BigDecimal.ROUND_HALF_EVEN);
		ans = ans.setScale(ScaleNumber, BigDecimal.ROUND_HALF_UP);

		String UnitPrice = "";
		if (isInterger) {
			UnitPrice = String.valueOf(ans.stripTrailingZeros().intValue());
		} else {
			UnitPrice = ans.stripTrailingZeros().toPlainString();
		}

		return UnitPrice;

	}

	/**
	 * The raw product has twice the scale and is rounded back to ScaleNumber half-up.
	 */
	public String Math_Mult(int ScaleNumber, String num1, String num2) {
		float num1f = Float.parseFloat(num1);
		float num2f = Float.parseFloat(num2);

		BigDecimal ans = new BigDecimal(num1f);

		ans = ans.setScale(ScaleNumber, BigDecimal.ROUND_HALF_UP);

		BigDecimal ans_2 = new BigDecimal(num2f);
		ans_2 = ans_2.setScale(ScaleNumber, BigDecimal.ROUND_HALF_UP);

		ans = ans.multiply(ans_2);
		ans = ans.setScale(ScaleNumber, BigDecimal.ROUND_HALF_UP);

		String UnitPrice = ans.stripTrailingZeros().toPlainString();

		return UnitPrice;
	}

	/**
	 * 取得價格 list
	 * 
	 * @param priceItem
	 * @param type
	 *            0:上 1:下
	 * @return
	 */
	private List<String> getPriceList(Item priceItem, int type) {
		// Walks away from priceItem.price one tick at a time and records each price reached, never
		// the reference price itself except in the minPrice cases below. The tick table is fetched
		// once, and the tick for each step is chosen from the current price. With a limit on this
		// side, the walk stops past maxPrice or minPrice. Without one, it stops above twice the
		// reference price going up, or before reaching zero going down.
		List<String> StringList = new ArrayList<String>();

		boolean isup = false;
		if (type == 0) {
			isup = true;
		}

		boolean isUPDN = false;
		isUPDN = this.hasLimitUpDown(priceItem, isup);

		String nowVal = priceItem.price;

		TickInfo tick_info = null;

		String key = "";
		key = getTickInfoKey(priceItem);

		List<TickInfo> tickInfoList = getTickInfoList(priceItem.marketKey, key,
				priceItem.productCode, priceItem.tickKey, priceItem.isO32);

		if (isUPDN) {

			while (true) {
				// getTick may return null in this branch; the walk then stops with what was
				// collected so far.
				tick_info = getTick(tickInfoList, nowVal, isup);
				if (tick_info == null || tick_info.tick == null) {
					break;
				}

				// Example: price 10, maxPrice 10.5, tick 0.05 gives 10.05 through 10.5. 10.5 is
				// kept because the break needs a value strictly above the limit.
				if (isup) {
					nowVal = MathUtility.add(nowVal, tick_info.tick);
					if (Float.parseFloat(nowVal) > Float
							.parseFloat(priceItem.maxPrice)) {
						break;
					}

				} else {
					nowVal = MathUtility.sub(nowVal, tick_info.tick);
					if (Float.parseFloat(nowVal) < Float
							.parseFloat(priceItem.minPrice)) {

						// When the reference price is itself the lower limit, the first step
						// already falls below it; adding minPrice keeps the lower list from being
						// empty. Matching is by string, so "10" and "10.0" differ.
						if (priceItem.minPrice.equals(priceItem.price)) {
							StringList.add(priceItem.minPrice);
						}

						break;
					}

				}

				StringList.add(nowVal);
			}

		} else {

			float addv = 0;

			addv = Float.valueOf(priceItem.price);

			while (true) {
				tick_info = getTick(tickInfoList, nowVal, isup);

				if (tick_info != null && tick_info.tick != null) {
					if (isup) {
						nowVal = MathUtility.add(nowVal, tick_info.tick);
						// Example: a reference of 5 stops once a step passes 10.
						if (Float.parseFloat(nowVal) > addv * 2) {
							break;
						}

					} else {
						// The next value is computed before it is committed, so nowVal stays at
						// the last positive price when the walk ends.
						String nextVal = MathUtility.sub(nowVal, tick_info.tick);
						if (Float.parseFloat(nextVal) <= 0) {

							// nowVal here is the last price already added, or the reference price
							// itself when the very first step would reach zero.
							if (priceItem.price.equals(priceItem.minPrice)) {
								StringList.add(nowVal);
							}

							break;
						}
						nowVal = nextVal;

					}

					StringList.add(nowVal);
				} else {

					// No tick matched the current price: a toast is shown and the list ends, and
					// it is empty if this happens on the first step.
					ToastUtility.showMessage(this.getContext(),
							"無法取得目前商品跳動點資訊");
					break;
				}
			}
		}
		return StringList;
	}

	/**
	 * 取得價格 list
	 * 
	 * @param priceItem
	 * @param type
	 *            0:上 1:下
	 * @return
	 */
	private List<String> getGoPriceList(Item priceItem, int type) {
		// Unlike getPriceList, one unit is chosen from the starting price and used for every step.
		// The unit comes from Gitem when one is set, otherwise from the shared tick table. An
		// empty price is treated as "0".
		List<String> StringList = new ArrayList<String>();

		boolean isup = false;
		if (type == 0) {
			isup = true;
		}

		boolean isUPDN = false;
		isUPDN = this.hasLimitUpDown(priceItem, isup);
		String nowVal = "";
		if (TextUtils.isEmpty(priceItem.price)) {
			nowVal = "0";
		} else {

			nowVal = priceItem.price;
		}
		TickInfo tick_info = null;

		String key = "";
		key = getTickInfoKey(priceItem);

		String unit;
		if (Gitem != null) {
			unit = getGOTick(nowVal, Gitem);
		} else {

			tick_info = getTick(priceItem.marketKey, key, nowVal, isup);
			unit = tick_info.tick;
		}

		if (isUPDN) {

			while (true) {

				if (isup) {
					nowVal = MathUtility.add(nowVal, unit);
					if (Float.parseFloat(nowVal) > Float
							.parseFloat(priceItem.maxPrice)) {
						break;
					}

				} else {
					nowVal = MathUtility.sub(nowVal, unit);
					if (Float.parseFloat(nowVal) < Float
							.parseFloat(priceItem.minPrice)) {
						break;
					}

				}

				StringList.add(nowVal);

			}

		} else {

			float addv = 0;

			if (TextUtils.isEmpty(priceItem.price)) {
				addv = 0;
			} else {

				addv = Float.valueOf(priceItem.price);
			}

			// An empty unit leaves the list empty. Going up from a reference of 0, the first step
			// already exceeds 0*2, so that list is empty too.
			while (unit != null && !unit.equals("")) {

				if (isup) {
					nowVal = MathUtility.add(nowVal, unit);
					if (Float.parseFloat(nowVal) > addv * 2) {
						break;
					}

				} else {
					nowVal = MathUtility.sub(nowVal, unit);
					// The walk down keeps only prices strictly above one unit. Example: price 0.5
					// with unit 0.1 gives 0.4, 0.3 and 0.2, then stops at 0.1.
					if (Float.parseFloat(nowVal) <= Float
							.parseFloat(unit)) {
						break;
					}

				}

				StringList.add(nowVal);
			}
		}
		return StringList;
	}

	/**
	 * Needs SetInfo to have set priceItem.
	 */
	public String getKey() {
		return getTickInfoKey(priceItem);
	}

	// 依市場代碼決定查詢跳動點用的key
	private String getTickInfoKey(Item priceItem) {
		String resultStr = "";

		if (priceItem.marketKey.equals("01")
				|| priceItem.marketKey.equals("02")
				|| priceItem.marketKey.equals("06")) {

			resultStr = priceItem.marketKey + priceItem.productCode;
		} else if (priceItem.marketKey.equals("03")) {

			resultStr = priceItem.tickKey;
		} else if (priceItem.marketKey.equals("04")) {
			resultStr = priceItem.tickKey;
		} else if (priceItem.marketKey.equals("HK")
				|| priceItem.marketKey.equals("US")
				|| priceItem.marketKey.equals("07")
				|| priceItem.marketKey.equals("08")
				|| priceItem.marketKey.equals("09")
				|| priceItem.marketKey.equals("11")
				|| priceItem.marketKey.equals("12")
				|| priceItem.marketKey.equals("13")) {

			resultStr = "GoTrade";
		}

		return resultStr;
	}

	/**
	 * When set, getGoPriceList takes its unit from this item; setGOItem must be called before
	 * SetInfo, because the lists are built there.
	 */
	private GOItem Gitem;

	public void setGOItem(GOItem getgoitem) {
		this.Gitem = getgoitem;
	}

	/**
	 * For "01" and "02", a limit at or above 9990 or at or below 0.01 on the requested side counts
	 * as no limit. "06" never has one, and "03" and "04" always have one. Any other or null market
	 * has none.
	 */
	private boolean hasLimitUpDown(Item priceItem, boolean isUP) {
		if (priceItem != null && priceItem.marketKey != null) {
			if (priceItem.marketKey.equals("01")
					|| priceItem.marketKey.equals("02")) {
				String pp = "";
				pp = isUP ? priceItem.maxPrice : priceItem.minPrice;

				if (Float.parseFloat(pp) >= 9990
						|| Float.parseFloat(pp) <= 0.01) {
					return false;
				} else {
					return true;
				}
			} else if (priceItem.marketKey.equals("06")) {
				return false;
			} else if (priceItem.marketKey.equals("03")
					|| priceItem.marketKey.equals("04")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 目前商品是否有漲跌停：價格list上下兩端都止於漲停、跌停價
	 */
	public boolean getLimitUpDown() {
		// True only when both sides are bounded, so both ends of the price list stop at the
		// limits.
		return hasLimitUpDown(priceItem, true) && hasLimitUpDown(priceItem, false);
	}

	/**
	 * 將價格list對應到seekbar
	 * 
	 * @param list
	 *            待切換成跳動點的list
	 * @param max
	 *            現價所佔圖形為max split值
	 * @param up_or_down
	 *            true是上
	 * @return
	 */
	private List<Integer> pixelpertick(List<String> list, int max,
			boolean up_or_down) {
		int size = list.size();
		List<Integer> pixel_per_tick = new ArrayList<Integer>();
		if (size <= 0)
			return pixel_per_tick;

		// MStick is 1% of the reference price at scale 2; the count i of prices that lie within it
		// each get a full pixel.
		if (size > max) {// 超過seekbar的像素長度了

			float MStick = Float.valueOf(this.Math_Divide(2, priceItem.price,
					"100", false));
			if (up_or_down) {// 上方像素化

				float num;
				int i;
				for (i = 0; i < list.size(); i++) {
					num = Float.valueOf(list.get(i));
					if (num > Float.valueOf(priceItem.price) + MStick)
						break;
				}
				// 找不到時從頭開始
				if (i >= list.size())
					i = 0;

				// Worked example with max 100, size 250 and i 20: idistance 230, iMax 80, split
				// ceil(2.875)=3, iLess 80-230/3=4. That gives 20 ones, then 76 groups of [0,0,1],
				// then two zeros once the list is full. Adding 1 to the first 4 entries makes the
				// sum 20+76+4=100.
				double idistance = (double) (list.size() - i);
				int iMax = max - i;
				int split = (int) Math.ceil(idistance / iMax);
				int iLess = iMax - ((list.size() - i) / split);
				int j;
				for (j = 0; j < i; j++) {
					pixel_per_tick.add(1);
				}

				// Each group is split-1 zeros followed by a single 1. The size checks stop the
				// list at exactly list.size() entries, so the last group may be cut short.
				for (int k = i; k < list.size(); k += split) {

					j = split - 1;
					while (j > 0) {
						if (pixel_per_tick.size() != list.size()) {
							pixel_per_tick.add(0);
						} else {
							break;
						}
						j--;
					}
					if (pixel_per_tick.size() != list.size()) {
						pixel_per_tick.add(1);
					} else {
						break;
					}
				}
				j = 0;
				while (j < iLess) {
					pixel_per_tick.set(j, pixel_per_tick.get(j) + 1);
					j++;
				}

			} else {// 下方像素化

				float num;
				int i;
				// Mirror of the upper side on a descending list: i counts the prices at or above
				// price minus MStick.
				for (i = 0; i < list.size(); i++) {
					num = Float.valueOf(list.get(i));
					if (num < Float.valueOf(priceItem.price) - MStick)
						break;
				}
				// 找不到時從頭開始
				if (i >= list.size())
					i = 0;

				double idistance = (double) (list.size() - i);
				int iMax = max - i;
				int split = (int) Math.ceil(idistance / iMax);
				int iLess = iMax - ((list.size() - i) / split);
				int j;
				for (j = 0; j < i; j++) {
					pixel_per_tick.add(1);
				}

				for (int k = i; k < list.size(); k += split) {

					j = split - 1;
					while (j > 0) {
						if (pixel_per_tick.size() != list.size()) {
							pixel_per_tick.add(0);
						} else {
							break;
						}
						j--;
					}
					if (pixel_per_tick.size() != list.size()) {
						pixel_per_tick.add(1);
					} else {
						break;
					}
				}
				j = 0;
				while (j < iLess) {
					pixel_per_tick.set(j, pixel_per_tick.get(j) + 1);
					j++;
				}
			}

		} else {
			// Example with max 100 and size 30: normal_tick_add is 3 and diff is 10, giving ten 4s
			// then twenty 3s, which sum to 100.
			int normal_tick_add = max / size;// 利用max來分配單一跳動像素
			int diff = max - (normal_tick_add * size);
			int i = 0;
			while (i < diff) {
				pixel_per_tick.add(normal_tick_add + 1);
				i++;
			}

			while (diff < size) {
				pixel_per_tick.add(normal_tick_add);
				diff++;
			}
		}

		return pixel_per_tick;
	}

	/**
	 * 更新seekbar狀態 可以setEnable
	 * 
	 * @param onoff
	 */
	public void setEnable(boolean onoff) {

		if (!isShowPriceSeekBar())
			return;

		mseekbar.setEnabled(onoff);

		// Only the buttons looked up for the current mode are toggled; in MODE_GO and MODE_EO only
		// the seek bar changes.
		if (MODE == MODE_SO_OR_MODE_FO_V2) {
			BTN_UP.setEnabled(onoff);
			BTN_DN.setEnabled(onoff);
		} else if (MODE == MODE_FO) {
			BTN_ADD.setEnabled(onoff);
			BTN_DEC.setEnabled(onoff);

		}

	}

	@Override
	public boolean isEnabled() {

		return mseekbar.isEnabled();
	}

	/**
	 * BTN_UP and BTN_DN are looked up only in mode MODE_SO_OR_MODE_FO_V2.
	 */
	public void setUpDnBtnEnable(boolean isUpEnabled, boolean isDnEnabled) {
		if (!isShowPriceSeekBar())
			return;

		BTN_UP.setEnabled(isUpEnabled);
		BTN_DN.setEnabled(isDnEnabled);

	}

	/**
	 * 
	 * @param color
	 */
	public void setBackGroundDrawable(int type, int color) {
		// Types 0, 1 and 2 pick the none, red and green backgrounds for seekbar_layout; any other
		// type keeps the current one, and color is applied to seekbar_main_layout in every case.
		if (type == 0) {
			mainLayout.setBackgroundResource(R.drawable.seekerbar_bg_none);
		} else if (type == 1) {
			mainLayout.setBackgroundResource(R.drawable.seekerbar_bg_red);
		} else if (type == 2) {
			mainLayout.setBackgroundResource(R.drawable.seekerbar_bg_green);
		}

		setMainBackGroundColor(color);
		mainLayout.invalidate();
	}

	public void setSBData(String str) {
	}

	public void clearUpData() {
	}

	public void setMainBackGroundColor(int color) {
		findViewById(R.id.seekbar_main_layout).setBackgroundColor(color);
		findViewById(R.id.seekbar_main_layout).invalidate();
	}

	/** price string */
	private String sprice = "";
	/** 當前seek bar progress */
	private int iprogress = 0;

	/**
	 * 依據資料位置 來決定seekbar progress值
	 */
	public void SetPrice_to_Progress(String price) {
		// Text containing the limit-up, limit-down or flat keywords pins the bar to max, 0 or
		// centre at once. Any other price is placed by summing pixel steps from the centre, and
		// that position is posted through setSeerBarProgress.
		if (!isEnabled() || !isShowPriceSeekBar())
			return;
		int i = 0;
		if (price.contains("漲停")) {

			mseekbar.setProgress(mseekbar.getMax());
			return;
		}
		if (price.contains("跌停")) {
			mseekbar.setProgress(0);
			return;
		}
		if (price.contains("平盤")) {
			mseekbar.setProgress((mseekbar.getMax()) / 2);
			return;
		}

		// The scale is the longer of the two digit tails counted from '.'. Example: "10.5" against
		// "10.25" gives 3, and a price with no '.' counts length+1 because indexOf returns -1. Any
		// exception, including a non-numeric price, leaves "0", so such prices land at the centre.
		String Cookie = "0";
		try {
			Cookie = Math_Subtract(Math.max(priceItem.price.length()
					- priceItem.price.indexOf("."),
					price.length() - price.indexOf(".")), price, priceItem.price);
		} catch (Exception e) {
		}

		if (Cookie.equals("0.00") || Cookie.equals("0")
				|| (lowerPriceValues.size() == 0)) {
			mseekbar.setProgress(mseekbar.getMax() / 2);
			return;
		}
		int index;
		int position = mseekbar.getMax() / 2;
		// For an exact match at index k, the first k+1 upper steps are added. Example: steps
		// [4,4,3] with max 200 and a price equal to the second entry give 100+8=108.
		if (Float.parseFloat(price) > Float.parseFloat(priceItem.price)) {
			// 升漲
			index = upperPriceValues.indexOf(Float.valueOf(price));
			index += 1;
			if (index != 0) {
				for (i = 0; i < index; i++) {
					try {
						position += upperPixelSteps.get(i);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			} else if (upperPriceValues.size() > 0) {

				// Without an exact match, index is 0 here, and the loop moves it to the nearest
				// entry k, so k+1 steps are still added.
				float tmp = Float.valueOf(price);
				float x;
				float p = Math.abs(upperPriceValues.get(0) - tmp);
				for (int k = 0; k < upperPriceValues.size(); k++) {
					x = Math.abs(upperPriceValues.get(k) - tmp);
					if (p > x) {
						p = x;
						index = k;
					}
				}
				index += 1;
				for (i = 0; i < index; i++) {
					try {
						position += upperPixelSteps.get(i);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}

			}

		} else if (Float.parseFloat(price) < Float.parseFloat(priceItem.price)) {// 降低的
			// Mirror of the upper case, subtracting steps; lowerPriceValues is non-empty here
			// because an empty list already returned at the centre.
			index = lowerPriceValues.indexOf(Float.valueOf(price));
			index += 1;

			if (index != 0) {

				for (i = 0; i < index; i++) {
					try {
						position -= lowerPixelSteps.get(i);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}

				}
			} else {

				float tmp = Float.valueOf(price);
				float x;
				float p = Math.abs(lowerPriceValues.get(0) - tmp);
				for (int k = 0; k < lowerPriceValues.size(); k++) {
					x = Math.abs(lowerPriceValues.get(k) - tmp);
					if (p > x) {
						p = x;
						index = k;
					}
				}
				index += 1;

				for (i = 0; i < index; i++) {
					try {

						position -= lowerPixelSteps.get(i);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
		}

		setSeerBarProgress(position);

	}

	/**
	 * 改變seek bar progress值
	 */
	public void setSeerBartoMAX() {
		// The progress is applied 100 ms later by handler, and visibility is checked again on
		// delivery. Calls within that window share iprogress, so each delivered message applies
		// the latest value.
		if (!isShowPriceSeekBar())
			return;

		iprogress = mseekbar.getMax();
		handler.sendEmptyMessageDelayed(SET_PROGRESS, 100);

	}

	/**
	 * 改變seek bar progress值
	 */
	public void setSeerBartoMIN() {

		if (!isShowPriceSeekBar())
			return;

		iprogress = 0;
		handler.sendEmptyMessageDelayed(SET_PROGRESS, 100);
	}

	/**
	 * 改變seek bar progress值
	 * 
	 * @param value
	 */
	public void setSeerBarProgress(int value) {

		if (!isShowPriceSeekBar())
			return;

		iprogress = value;
		handler.sendEmptyMessageDelayed(SET_PROGRESS, 100);

	}

	/**
	 * GO的unit 用price來判斷
	 * 
	 * @return
	 */
	private String getGOTick(String price, GOItem go) {
		String GoUnit = "0.01";

		if (price == null || price.trim().equals("")) {
			if (!Gitem.JPOS.equals("")) {
				GoUnit = Gitem.JPOS;
				return GoUnit;
			} else {
				return GoUnit;
			}

		}

		List<TickInfo> tick_infos = go.tickInfoGroup;

		for (TickInfo tick_info : tick_infos) {
			if (tick_info.match(price, true)) {
				GoUnit = tick_info.tick;
				return GoUnit;
			}
		}
		if (!Gitem.JPOS.equals("")) {
			GoUnit = Gitem.JPOS;
			return GoUnit;
		} else {
			return GoUnit;
		}

	}

	/**
	 * Returns the first entry of the shared tick table that matches targetPrice in the given
	 * direction, or null when the table is missing or nothing matches.
	 */
	public TickInfo getTick(String marketKey, String priceKey,
			String targetPrice, boolean isAdd) {
		TickInfo tick_info = null;
		List<TickInfo> tick_infos = TickInfoUtil.getInstance()
				.findTickInfoList(marketKey, priceKey);

		if (tick_infos != null) {

			for (TickInfo tick : tick_infos) {

				if (tick.match(targetPrice, isAdd)) {
					tick_info = tick;
					break;
				}
			}

		}

		return tick_info;

	}

	public TickInfo getTick(String marketKey, String priceKey, String tickKey,
			String targetPrice, boolean isAdd) {
		TickInfo tick_info = null;
		List<TickInfo> tick_infos = TickInfoUtil.getInstance()
				.findTickInfoList(marketKey, priceKey, tickKey);

		if (tick_infos != null && tick_infos.size() > 0) {

			for (TickInfo tick : tick_infos) {

				if (tick.match(targetPrice, isAdd)) {
					tick_info = tick;
					break;
				}
			}

		}

		return tick_info;

	}

	/**
	 * Works on a list fetched once, so getPriceList's walk avoids a table lookup per step.
	 */
	public TickInfo getTick(List<TickInfo> tickInfos, String targetPrice,
			boolean isAdd) {
		TickInfo tick_info = null;

		if (tickInfos != null) {

			for (TickInfo tick : tickInfos) {

				if (tick.match(targetPrice, isAdd)) {
					tick_info = tick;
					break;
				}
			}

		}

		return tick_info;

	}

	/**
	 * Uses the one-argument match, with no direction.
	 */
	public TickInfo getTick(String marketKey, String priceKey,
			String targetPrice) {
		TickInfo tick_info = null;
		List<TickInfo> tick_infos = TickInfoUtil.getInstance()
				.findTickInfoList(marketKey, priceKey);

		if (tick_infos != null) {

			for (TickInfo tick : tick_infos) {

				if (tick.match(targetPrice)) {
					tick_info = tick;
					break;
				}
			}

		}

		return tick_info;

	}

	public List<TickInfo> getTickInfoList(String marketKey, String priceKey,
			String tickKey, String targetPrice, boolean isAdd) {

		List<TickInfo> tick_infos = TickInfoUtil.getInstance()
				.findTickInfoList(marketKey, priceKey, tickKey, targetPrice,
						isAdd);
		if (tick_infos != null) {
			return tick_infos;
		} else {
			return null;
		}
	}

	/**
	 * Set by SetProgress_to_Price and SetProgress_to_Price_member, and also written by SET_PRICE,
	 * so it is null until one of them runs.
	 */
	private EditText ET_PRICE;
	private EditText ET_PRICE_MEMBER;
	/**
	 * Null until SetInfo runs; the mapping methods read it without a null check.
	 */
	protected Item priceItem;

	private Button BTN_UP;
	private Button BTN_DN;

	private ImageButton BTN_ADD;
	private ImageButton BTN_DEC;

	/**
	 * Listeners are only stored here; SetInfo attaches them, so the setters must be called before
	 * SetInfo.
	 */
	OnClickListener upListener = null;
	OnClickListener downListener = null;
	OnClickListener addListener = null;
	OnClickListener decListener = null;

	OnTouchListener addTouchListener = null;
	OnTouchListener decTouchListener = null;

	SeekBar.OnSeekBarChangeListener seekBarListener = null;
	private final int DIRECTION_UP = 0;
	private final int DIRECTION_DOWN = 1;

	public void setOrderUPListener(View.OnClickListener listener) {

		upListener = listener;
	}

	public void setOrderDNListener(View.OnClickListener listener) {
		downListener = listener;
	}

	public void setOrderADDListener(View.OnClickListener listener) {

		addListener = listener;
	}

	public void setOrderDECListener(View.OnClickListener listener) {
		decListener = listener;
	}

	public void setPriceOnTouchAddListener(View.OnTouchListener listener) {

		addTouchListener = listener;
	}

	public void setPriceOnTouchDecListener(View.OnTouchListener listener) {
		decTouchListener = listener;
	}

	public void setOrderSeekListener(
			android.widget.SeekBar.OnSeekBarChangeListener listener) {
		seekBarListener = listener;
	}

	private SeekBar mseekbar;

	private LinearLayout mainLayout;
	private boolean initialState;

	public void SetInfo(String marketKey, String strAcc, String price,
			String maxP, String minP) {
		// Defaults tickKey to "0", and the next overload defaults isO32 to false.
		String tick = "0";
		SetInfo(marketKey, strAcc, price, maxP, minP, tick);
	}

	public void SetInfo(String marketKey, String strAcc, String price,
			String maxP, String minP, String strTick) {

		SetInfo(marketKey, strAcc, price, maxP, minP, strTick, false);

	}

	public void SetInfo(String marketKey, String strAcc, String price,
			String maxP, String minP, String strTick, boolean isO32) {
		// Replaces the whole quote, then rebuilds every list; mseekbar must exist because
		// AllpriceList reads its max.
		priceItem = new Item();

		priceItem.marketKey = marketKey;
		priceItem.productCode = strAcc;
		priceItem.price = price;
		priceItem.maxPrice = maxP;
		priceItem.minPrice = minP;
		priceItem.tickKey = strTick;
		priceItem.isO32 = isO32;

		// BTN_UP, BTN_DN and the seek bar get their listener even when it is null, which removes
		// an earlier one. BTN_ADD and BTN_DEC keep their old listeners when the new ones are null.
		if (BTN_UP != null) {
			BTN_UP.setOnClickListener(upListener);
		}
		if (BTN_DN != null) {
			BTN_DN.setOnClickListener(downListener);
		}
		if (mseekbar != null) {
			mseekbar.setOnSeekBarChangeListener(seekBarListener);
		}
		if (BTN_ADD != null && addListener != null) {
			BTN_ADD.setOnClickListener(addListener);
		}
		// The DEC click listener is attached only when decListener is set.
		if (BTN_DEC != null && decListener != null) {
			BTN_DEC.setOnClickListener(decListener);
		}
		if (BTN_ADD != null && addTouchListener != null) {

			BTN_ADD.setOnTouchListener(addTouchListener);
		}
		if (BTN_DEC != null && decTouchListener != null) {
			BTN_DEC.setOnTouchListener(decTouchListener);
		}
		Math_UnitPrice();
		AllpriceList(priceItem);

	}

	public PriceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PriceSeekBar(Context context) {
		super(context);
	}

	public final static int MODE_SO_OR_MODE_FO_V2 = 0;
	public final static int MODE_FO = 1;
	public final static int MODE_GO = 2;
	public final static int MODE_EO = 3;

	/**
	 * Defaults to MODE_SO_OR_MODE_FO_V2.
	 */
	private int MODE = 0;

	public void init(int mode) {

		// A repeated call with the same mode does nothing. A new mode rebuilds the layout, so
		// SetInfo must run again to attach listeners, and setShowPriceSeekBar must run again
		// because showPriceSeekBar is not reset.
		if (hasInitialed()) {

			if (mode == MODE) {
				return;
			}
		}

		MODE = mode;
		createLayout();
		initialState = true;
	}

	public void setVisible(boolean visible) {
		if (!isShowPriceSeekBar())
			return;

		// Changes only focusability, not visibility.
		findViewById(R.id.seekbar).setFocusable(visible);
		findViewById(R.id.btn_up).setFocusable(visible);
		findViewById(R.id.btn_dn).setFocusable(visible);

	}

	public void setShowPriceSeekBar(int visibility) {

		// Any value other than VISIBLE, such as INVISIBLE or GONE, also makes every gated method
		// return early.
		layout_2.setVisibility(visibility);

		if (visibility == View.VISIBLE) {
			showPriceSeekBar = true;

		} else {
			showPriceSeekBar = false;
		}
	}

	public boolean isShowPriceSeekBar() {

		return showPriceSeekBar;
	}

	public void createLayout() {

		// Removes the views of any earlier mode before inflating the layout for the current one.
		// MODE_FO uses the add/dec layout, and every other mode uses the default layout.
		super.removeAllViews();

		if (MODE == MODE_FO) {
			layout_2 = View.inflate(this.getContext(),R.layout.order_seekbar_price_add_dec, null);
		} else {
			
			layout_2 = View.inflate(this.getContext(),R.layout.order_seekbar_price, null);

		}

		if (layout_2 != null) {
			super.addView(layout_2);
		}

		mainLayout = (LinearLayout) super.findViewById(R.id.seekbar_layout);
		// In the layout editor preview, only mainLayout is looked up, so the seek bar and buttons
		// stay null there.
		if (!isInEditMode()) {
			mseekbar = (SeekBar) super.findViewById(R.id.seekbar);
			if (MODE == MODE_SO_OR_MODE_FO_V2)
			{
				BTN_UP = (Button) super.findViewById(R.id.btn_up);
				BTN_DN = (Button) super.findViewById(R.id.btn_dn);
			} else if (MODE == MODE_FO) {
				BTN_ADD = (ImageButton) super.findViewById(R.id.btn_add);
				BTN_DEC = (ImageButton) super.findViewById(R.id.btn_dec);
			}
		}
	}

	/**
	 * 依據seekbar 判住進入的是上方 or 下方
	 */
	public void SetProgress_to_Price(EditText Pric) {

		// Walks the pixel steps outward from the centre until the running total passes the
		// progress; pl is the last step passed, and it selects the price. At the centre, or before
		// the first threshold, the reference price is written.
		if (!isEnabled() || !isShowPriceSeekBar()) {
			return;
		}

		iprogress = mseekbar.getProgress();
		float localsprice = mseekbar.getMax() / 2;
		sprice = priceItem.price;
		ET_PRICE = Pric;
		// progress 大於中間值表示在上方
		int pl = -1;
		int i = 0;
		if (iprogress > mseekbar.getMax() / 2) {

			if (upperPixelSteps.size() <= mseekbar.getMax() / 2
					&& upperPixelSteps.size() != 0) {// pre_set
				// When the list fits in half the bar, thresholds sit halfway between ticks, so
				// progress snaps to the nearest tick. Example: steps of 4 with max 200 give a
				// first threshold of 102, and progress 102 to 105 picks upperPrice[0]. When step
				// i+1 is missing, the last tick is kept.
				localsprice += upperPixelSteps.get(0) / 2.0F;
				while (i < upperPixelSteps.size() && iprogress >= localsprice) {
					try {
						localsprice += upperPixelSteps.get(i) / 2.0F;
						localsprice += upperPixelSteps.get(i + 1) / 2.0F;
						pl = i++;
					} catch (IndexOutOfBoundsException e) {
						// 已到最後一個檔位
						pl = i;
						break;
					}

				}

				if (-1 != pl) {
					try {
						sprice = upperPrice.get(pl);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}

				}

			} else {

				// Dense case: the thresholds are running sums of full widths, and an entry of
				// width 0 does not raise them, so the walk moves past such entries while progress
				// still reaches the same total.
				while (i < upperPixelSteps.size() && iprogress >= localsprice) {

					if (upperPixelSteps.get(i) != 0) {
						localsprice += upperPixelSteps.get(i);
					}
					pl = i++;
				}
				if (-1 != pl) {
					try {
						sprice = upperPrice.get(pl);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}

				}

			}

		} else if (iprogress < mseekbar.getMax() / 2) {

			if (lowerPixelSteps.size() <= mseekbar.getMax() / 2
					&& lowerPixelSteps.size() != 0) {

				localsprice -= lowerPixelSteps.get(0) / 2.0F;
				while (i < lowerPixelSteps.size() && iprogress <= localsprice) {

					try {

						localsprice -= lowerPixelSteps.get(i) / 2.0F;
						localsprice -= lowerPixelSteps.get(i + 1) / 2.0F;
						pl = i++;
					} catch (IndexOutOfBoundsException e) {
						// 已到最後一個檔位
						pl = i;
						break;
					}

				}

				if (-1 != pl) {
					try {
						sprice = lowerPrice.get(pl);
					} catch (IndexOutOfBoundsException e) {
						// An index outside lowerPrice falls back to "0.01" on this side.
						sprice = "0.01";
					}

				}

			} else {
				while (i < lowerPixelSteps.size() && iprogress <= localsprice) {
					if (lowerPixelSteps.get(i) != 0) {
						localsprice -= lowerPixelSteps.get(i);
					}
					pl = i++;
				}

				if (-1 != pl) {
					try {
						sprice = lowerPrice.get(pl);
					} catch (IndexOutOfBoundsException e) {
						sprice = "0.01";
					}

				}
			}

		}

		// The EditText is written directly, with no handler delay.
		ET_PRICE.setText(sprice);
		ET_PRICE.setTextColor(Color.WHITE);

	}

	/**
	 * 依據seekbar 判住進入的是上方 or 下方
	 * 
	 * @param Pric
	 * @param Pric2
	 * @param member_item
	 */
	public void SetProgress_to_Price_member(EditText Pric, EditText Pric2,
			String member_item) {

		if (!isEnabled() || !isShowPriceSeekBar())
			return;

		iprogress = mseekbar.getProgress();
		float localsprice = mseekbar.getMax() / 2;
		sprice = priceItem.price;
		ET_PRICE = Pric;
		ET_PRICE_MEMBER = Pric2;
		// progress 大於中間值表示在上方
		int pl = -1;
		int i = 0;
		if (iprogress > mseekbar.getMax() / 2) {

			if (upperPixelSteps.size() <= mseekbar.getMax() / 2
					&& upperPixelSteps.size() != 0) {// pre_set
				localsprice += upperPixelSteps.get(0) / 2.0F;
				while (i < upperPixelSteps.size() && iprogress >= localsprice) {
					try {
						localsprice += upperPixelSteps.get(i) / 2.0F;
						localsprice += upperPixelSteps.get(i + 1) / 2.0F;
						pl = i++;
					} catch (IndexOutOfBoundsException e) {
						// 已到最後一個檔位
						pl = i;
						break;
					}

				}

				if (-1 != pl) {
					try {
						sprice = upperPrice.get(pl);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}

				}

			} else {

				while (i < upperPixelSteps.size() && iprogress >= localsprice) {

					if (upperPixelSteps.get(i) != 0) {
						localsprice += upperPixelSteps.get(i);
					}
					pl = i++;
				}
				if (-1 != pl) {
					try {
						sprice = upperPrice.get(pl);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}

				}

			}

		} else if (iprogress < mseekbar.getMax() / 2) {

			if (lowerPixelSteps.size() <= mseekbar.getMax() / 2
					&& lowerPixelSteps.size() != 0) {

				localsprice -= lowerPixelSteps.get(0) / 2.0F;
				while (i < lowerPixelSteps.size() && iprogress <= localsprice) {

					try {

						localsprice -= lowerPixelSteps.get(i) / 2.0F;
						localsprice -= lowerPixelSteps.get(i + 1) / 2.0F;
						pl = i++;
					} catch (IndexOutOfBoundsException e) {
						// 已到最後一個檔位
						pl = i;
						break;
					}

				}

				if (-1 != pl) {
					try {
						sprice = lowerPrice.get(pl);
					} catch (IndexOutOfBoundsException e) {
						sprice = "0.01";
					}

				}

			} else {
				while (i < lowerPixelSteps.size() && iprogress <= localsprice) {
					if (lowerPixelSteps.get(i) != 0) {
						localsprice -= lowerPixelSteps.get(i);
					}
					pl = i++;
				}

				if (-1 != pl) {
					try {
						sprice = lowerPrice.get(pl);
					} catch (IndexOutOfBoundsException e) {
						sprice = "0.01";
					}

				}
			}

		}

		if (sprice.contains(".")) {
			String sss = MathUtility.formatIntValue(sprice);
			ET_PRICE.setText(sss);
			ET_PRICE.setTextColor(Color.WHITE);

			String bbb = MathUtility.mulCompare(
					MathUtility.subDot(sprice, sprice), member_item);

			ET_PRICE_MEMBER.setText(bbb);
			ET_PRICE_MEMBER.setTextColor(Color.WHITE);
		} else {
			ET_PRICE.setText(sprice);
			ET_PRICE.setTextColor(Color.WHITE);
		}

	}

	public void SetProgressCenter() {
		if (!isEnabled() || !isShowPriceSeekBar())
			return;
		// Applied at once, so a SET_PROGRESS message posted earlier and still pending will move
		// the bar again when it arrives.
		mseekbar.setProgress((mseekbar.getMax()) / 2);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this view. Each
	 * message reads the shared fields when it is delivered, not when it is sent.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SET_PROGRESS:

				if (!isShowPriceSeekBar())
					return;

				mseekbar.setProgress(iprogress);

				break;

			case SET_PRICE:

				ET_PRICE.setText(sprice);

				break;
			default:

				break;
			}
		}
	};
}
