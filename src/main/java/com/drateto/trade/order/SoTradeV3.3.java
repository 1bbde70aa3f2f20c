package com.drateto.trade.order;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SoTradeV3 extends BaseTrade implements ICallback, IStockEditText {
	private ImageView BTN_QuerySM;
	private TextView TV_UNIT;
	private TextView TV_COMMENT;
	private Button BTN_GetPrice;
	private String PriceStatus;// 漲停/跌停
	private boolean isShowMargin = false;
	private boolean isShowCurr = false;
	private boolean isEmergingStock;
	boolean etfLimitHit = false;
	protected DratetoCheckBox sellDayTradeCheckBox;

	private StockEditText ET_ITEM_INPUT;

	private void TPQueryW4001() {
		if (stockItem == null) {
			return;
		}
		String w4001 = TPTelegram.getW4001(userGroup.getMapUserInfo(),
				tradeInfo, CommonInfo.getSN(), PhoneInfo.imei,
				CommonUtility.getMargin(), tpProdId);
		unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER",
				accInfo.getTPProdID(), w4001, this);

	}
	private void UpdateItemData() {
		if (stockItem == null) {
			return;
		}
		refreshStockView();
		if (stockItem.type.toUpperCase().equals("GD")) {
			// For gold the unit field holds tenths of a tael, e.g. unit 10 shows as 1 tael.
			String str = "1單位=" + Integer.parseInt(stockItem.unit) / 10 + "台兩";
			int widthDimens = (int) (UICalculator.getWidth(activity) * 1.0F / 7);
			float textSize = UICalculator
					.getRatioWidth(activity, 16);
			UICalculator.setAutoText(TV_UNIT, str, widthDimens, textSize);
			str = "(" + stockItem.unit + "台錢)";
			TV_COMMENT.setText(str);
		} else {
			TV_UNIT.setText("1單位");
			int widthDimens = (int) (UICalculator.getWidth(activity) * 1.0F / 7);
			float textSize = UICalculator
					.getRatioWidth(activity, 16);
			UICalculator.setAutoText(TV_UNIT, "1單位", widthDimens, textSize);
			String str = stockItem.unit + "股";
			TV_COMMENT.setText(str);
		}

		TV_UNIT.setSingleLine(true);

		// Market 06 hides the price query button and uses seek bar mode 1; other markets use mode
		// 0.
		if (stockItem.marketType != null && stockItem.marketType.equals("06")) {
			BTN_QuerySM.setVisibility(View.INVISIBLE);
			setPriceSeekbar(1);
			if (isEmergingStock
					&& stockItem.marketType.equals("06")) {
				BTN_GetPrice.setEnabled(false);
				BTN_GetPrice.setClickable(false);
				ShowEmergingStockView(false);
				CheckSecOption();
				if (stockItem.type.toUpperCase().equals("GD")) {
					orderView.findViewById(R.id.RB_Share)
							.setVisibility(View.GONE);
				} else {
					orderView.findViewById(R.id.RB_Share).setVisibility(
							View.VISIBLE);
				}
			} else {
				ShowEmergingStockView(true);
				orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
				orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
				orderView.findViewById(R.id.RB_After).setEnabled(false);
				if (stockItem.type.toUpperCase().equals("GD")) {
					orderView.findViewById(R.id.RB_Share).setEnabled(false);
				}
			}
		} else {
			setPriceSeekbar(0);
			if (isEmergingStock) {
				BTN_QuerySM.setVisibility(View.INVISIBLE);
			} else if (!show_stock_msg() && accInfo.getSMFLAG()) {
				BTN_QuerySM.setVisibility(View.VISIBLE);
			} else {
				BTN_QuerySM.setVisibility(View.INVISIBLE);
			}
			ShowEmergingStockView(true);
			orderView.findViewById(R.id.RB_After).setEnabled(true);
			orderView.findViewById(R.id.RB_PayLoan).setEnabled(true);
			orderView.findViewById(R.id.RB_PayTicket).setEnabled(true);
			orderView.findViewById(R.id.RB_Share).setEnabled(true);
		}
		// Outside after-hours fixed-price mode the price comes from the deal, then yesterday's
		// close, and is tagged M1 as an ordinary price.
		if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
				.getCheckedRadioButtonId() != R.id.RB_After) {
			priceInput.setText(FinanceFormat.formatPrice(
					stockItem.marketType, stockItem.deal));
			if (orderSetupEnabled && safetyRestrict.isEnable(1)) {
				if (stockItem != null) {
					String price = tradeUtility.SetupDefaulePrice(
							stockItem.deal, stockItem.buy, stockItem.sell,
							stockItem.yClose, safetyRestrict);
					priceInput.setText(FinanceFormat.formatPrice(
							stockItem.marketType, price));
				} else {
					priceInput.setText("");
				}
			} else {
				// 成交為空優先取昨收，若與昨收皆為空取空
				String price = "";
				if ((stockItem.deal != null)
						&& (!stockItem.deal.equals(""))
						&& (!stockItem.deal.equals("0"))) {
					price = stockItem.deal;
				} else if ((stockItem.yClose != null)
						&& (!stockItem.yClose.equals(""))
						&& (!stockItem.yClose.equals("0"))) {
					price = stockItem.yClose;
				}
				priceInput.setText(FinanceFormat.formatPrice(
						stockItem.marketType, price));
			}
			priceInput.setTag("M1");
			SetupPrePrice();
			priceInput.addTextChangedListener(priceWatcher);
			if (stockItem.marketType != null
					&& !stockItem.marketType.equals("06")) {
				BTN_GetPrice.setEnabled(true);
				BTN_GetPrice.setClickable(true);
				BTN_GetPrice.setOnClickListener(btn_price);
			}
		} else {
			// After-hours fixed price locks the price field, the price button and the seek bar,
			// and tags the price #3.
			priceSeekBar.SetProgressCenter();
			priceInput.setText("定價");
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("#3");
			priceInput.setEnabled(false);
			BTN_GetPrice.setEnabled(false);
			priceSeekBar.setEnable(false);
		}
		// 檢查幣別
		checkCurr();
		setupBestFiveView();
		// Emerging stocks in after-hours mode redo the after-hours setup and then restore the item
		// code that setup would clear.
		if (isEmergingStock
				&& ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
						.getCheckedRadioButtonId() == R.id.RB_After) {
			String item = stockItem.code;
			onAfterSend();
			ET_ITEM_INPUT.setText(item);
			ET_ITEM_INPUT.clearFocus();
		}
	}

	private void changeLoanData() {
		changeLoanData(false);
	}

	private void checkCurr() {

		TextView tvCurr = (TextView) orderView.findViewById(R.id.tv_curr);
		if (tvCurr == null) {
			return;
		}

		// Bit 0x400 of the product status marks an item traded in a foreign currency; the currency
		// label shows only when both code and name are non-empty.
		if (!TextUtils.isEmpty(stockItem.productStatus)
				&& !TextUtils.equals("null", stockItem.productStatus)
				&& ((Long.parseLong(stockItem.productStatus) & 0x400L) > 0)) {
			String currCode = stockItem.currencyCode;
			String currName = stockItem.currencyName;
			if (currCode == null || currName == null) {
				return;
			}
			if (currCode.equals("") || currName.equals("")) {
				return;
			}
			tvCurr.setVisibility(View.VISIBLE);
			tvCurr.setText(new StringBuilder("(").append(currName).append(")")
					.toString());
			tvCurr.setTag(currCode);
			isShowCurr = true;
		} else {
			if (tvCurr.getVisibility() == View.VISIBLE) {
				tvCurr.setVisibility(View.GONE);
				isShowCurr = false;
			}
		}

	}

	private void checkDayTradeWarning() {
		View vDayTradeWarning = orderView
				.findViewById(R.id.TV_DayTradeWarning);
		if (vDayTradeWarning == null) {
			return;
		}

		// A missing product status hides the warning, since parsing it would fail.
		if (stockItem == null || stockItem.productStatus == null) {
			vDayTradeWarning.setVisibility(View.GONE);
			return;
		}

		// Bit 0x80 of the product status triggers the day-trade warning, only for normal orders
		// paid in full, and on the sell side only when the day-trade box is checked.
		if ((Long.parseLong(stockItem.productStatus) & 0x80L) > 0
				&& ((RadioButton) orderView.findViewById(R.id.RB_Normal))
						.isChecked()
				&& ((RadioButton) orderView.findViewById(R.id.RB_PayAll))
						.isChecked()) {
			if (((RadioButton) orderView.findViewById(R.id.s_rb_buy))
					.isChecked()) {
				vDayTradeWarning.setVisibility(View.VISIBLE);
			} else if (((RadioButton) orderView.findViewById(R.id.s_rb_sell))
					.isChecked() && sellDayTradeCheckBox.isChecked()) {
				vDayTradeWarning.setVisibility(View.VISIBLE);
			} else {
				vDayTradeWarning.setVisibility(View.GONE);
			}
		} else {
			vDayTradeWarning.setVisibility(View.GONE);
		}
	}
	private void checkETFItem(boolean lock) {
		if (stockItem == null) {
			return;
		}
		if (accInfo.getTPProdID().toUpperCase().equals("CAP")
				|| accInfo.isFirst_ETF_limit) {
			boolean checkMessage = CheckFirstETF();
			if (checkMessage) {
				// The limit-hit flag records the outcome so later steps can react; the direction
				// argument picks which limit text is shown.
				etfLimitHit = true;
				if (lock) {
					PriceStatus = "漲停";
				} else {
					PriceStatus = "跌停";
				}
				DialogUtility
						.showSimpleAlertDialog(
								activity,
								ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG"))
						.show();
			} else {
				etfLimitHit = false;
			}
		}
	}

	private boolean checkFlag(String flag) {
		boolean canOrder = false;
		if (TextUtils.isEmpty(flag)) {
			return canOrder;
		}
		// Only tags #1, #3, #5 and #9 count as flag prices; limitDown sets #1, limitUp #9 and the
		// fixed-price mode #3.
		if (flag.equals("#1")) {
			canOrder = true;
		} else if (flag.equals("#3")) {
			canOrder = true;
		} else if (flag.equals("#5")) {
			canOrder = true;
		} else if (flag.equals("#9")) {
			canOrder = true;
		}
		return canOrder;
	}

	/**
	 * 讀取融資券類型設定
	 */
	private int checkMarginType() {
		// 查詢 Preferences
		byte[] value = DB_Utility.getPreference(activity,
				(accInfo.getTPProdID() + "_margin_type"));
		// A stored setting wins over the server parameter; the parameter is used only when nothing
		// is stored.
		String[] marginType = IOUtility.readString(value).split(",");
		// Preferences无值且後台参数有值
		if (value == null && accInfo.getMARGIN_TYPE_PARAM() != null) {
			marginType = accInfo.getMARGIN_TYPE_PARAM();
		}

		// Margin type defaults to 2; only a first entry of "1" or "3" changes it.
		int type = 2;
		if (marginType != null) {
			if (marginType[0].equals("1")) {
				type = 1;
			} else if (marginType[0].equals("3")) {
				type = 3;
			}
		}

		return type;
	}

	private boolean checkMasurePrice(String price){
		if(stockItem == null){
			return true;
		}
		
		if(TextUtils.isEmpty(price)){
			return true;
		}else if(price.indexOf("-") > -1){
			return false;
		}else if(price.contains("漲停") || price.contains("跌停") || price.contains("定價") || price.contains("平盤") ){
			return true;
		}
		// Tick size is looked up for this market and type at the given price, so the grid can
		// change with price band.
		TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stockItem.marketType, (stockItem.marketType + stockItem.type), price);
		BigDecimal inputPrice = new BigDecimal(price);
		BigDecimal tick = new BigDecimal(tickInfo.tick);
		// Price is on the tick grid only when the remainder is all zeros, e.g. 10.55 with tick
		// 0.05 leaves 0 and passes, while 10.53 leaves 0.03 and fails.
		return inputPrice.remainder(tick).stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
	}

	private boolean checkOrderSaftyRestrict(String price, String orderquantity,
			boolean isunit) {
		if (!orderSetupEnabled || safetyRestrict == null) {// 檢查使用者設定
			return true;
		}
		float orderUnit;
		if (isunit) {
			// For odd-lot orders the quantity is read as a fraction of a unit, e.g. "500" becomes
			// 0.5 units.
			orderUnit = Float.parseFloat("0." + orderquantity);
		} else {
			orderUnit = Float.parseFloat(orderquantity);
		}
		if (safetyRestrict.isOrderSaftyEnabled() && orderSetupEnabled
				&& safetyRestrict.isEnable(15)) {// 檢查下單單位限制
			String value = safetyRestrict.getResultByType(
					15, "0");// 下單單位限制
			// A limit of "0" means no unit limit.
			if (value.equals("0") || orderUnit <= Integer.parseInt(value)) {
				// 0==沒有限制，orderquantity<=Integer.parseInt(value)符合下單單位限制
			} else { // 不符合上述規則，檢查下單單位是否超過限制
				showAlert(accInfo.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT",
						value));
				return false;
			}
		}
		if (safetyRestrict.isEnable(16)) {// 檢查下單金額限制
			String value = safetyRestrict.getResultByType(
					16, "0");// 下單金額限制
			// The amount check is skipped for flag prices on market 06 or on items whose limits
			// span from 0.01 to a 9999 or 9995 ceiling.
			if ((stockItem.marketType.equals("06") || (stockItem.upPrice
					.startsWith("9999") && stockItem.downPrice.equals("0.01")))
					&& isFlagPrice(priceInput)) {
				// 動態漲跌幅不檢查
			} else if (stockItem.upPrice.startsWith("9995")
					&& stockItem.downPrice.equals("0.01")
					&& isFlagPrice(priceInput)) {
			} else {
				if (!value.equals("0")) {// 金額限制
					float orderAmount = 0;
					float stockunit = Integer.parseInt(stockItem.unit);
					float priceInt = 0f;
					if (isFlagPrice(priceInput)) {
						// Flag prices are turned into a number first so the order amount can be
						// computed.
						orderAmount = Float.parseFloat(MathUtility.mulCompare(
								transferFlagPrice(price),
								String.valueOf(orderUnit * stockunit)));
						// The amount limit is set in units of ten thousand, e.g. limit "50" allows
						// an order worth up to 500000.
						priceInt = Float.parseFloat(MathUtility.mulCompare(
								value, "10000"));
					} else {
						orderAmount = Float.parseFloat(MathUtility.mulCompare(
								price, String.valueOf(orderUnit * stockunit)));
						priceInt = Float.parseFloat(MathUtility.mulCompare(
								value, "10000"));
					}
					if (orderAmount <= priceInt) {
						// 符合金額限制
					} else { // 不符合上述規則，檢查下單金額是否超過限制
						showAlert(accInfo.getMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT",	value));
						return false;
					}
				}
			}
		}
		return true;
	}

	private boolean checkPriceFlat() {
		boolean isflat = false;
		// With no price flag names configured, flat price counts as allowed.
		if (tpParameters.getSOPRICEFLAG_NAME() != null) {
			String s = "";
			for (String str : tpParameters.getSOPRICEFLAG_NAME()) {
				s += str + ",";
			}
			if (s.contains("平盤")) {
				isflat = true;
			}
		} else {
			isflat = true;
		}
		return isflat;
	}

	private boolean checkPriceStyle() {
		String price = priceInput.getText().toString();
		// The fixed-price word and empty input are never valid here; a malformed price is cleared
		// after a toast.
		if (price.equals("定價") || price.equals("")) {
			return false;
		} else if (price.matches("^[-]?\\d+(\\.\\d+)?$")
				|| price.contains("漲停") || price.contains("跌停")
				|| price.contains("平盤")) {

			return true;
		} else {
			Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT)
					.show();
			priceInput.setText("");
			return false;
		}
	}

	private boolean checkSYVOL(String quantity) {
		if (spareNames[1].equals("") || spareNames[2].equals("")) {
			return true;
		}
		// Maximum quantity is the first spare value divided by the second, in whole numbers;
		// either being empty turns the check off.
		int limitQuantity = Integer.parseInt(spareNames[1])
				/ Integer.parseInt(spareNames[2]);
		if (Integer.parseInt(quantity) > limitQuantity) {
			showAlert("下單數量不可大於可沖銷量!");
			return false;
		}
		return true;
	}

	// 刪除漲停字樣
	private void clearPrice() {
		((EditText) orderView.findViewById(R.id.ET_Price))
				.setTextColor(Color.WHITE);// 字體變白
		((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
		orderView.findViewById(R.id.ET_Price).setEnabled(true);
		orderView.findViewById(R.id.ET_Price).setTag("");
	}

	/**
	 * Picks column 1 of each recommended broker entry when asked for 1, otherwise column 0.
	 */
	private String[] getSeMmenu(int infoORcode) {
		String[] srg_so_type = new String[stockItem.emergingRecommendSecurities.length];
		for (int i = 0; i < stockItem.emergingRecommendSecurities.length; i++) {
			if (infoORcode == 1) {
				srg_so_type[i] = stockItem.emergingRecommendSecurities[i][1];
			} else {
				srg_so_type[i] = stockItem.emergingRecommendSecurities[i][0];
			}
		}
		return srg_so_type;
	}

	private boolean isFlagPrice(EditText priceView) {
		if (priceView != null && !priceView.getText().toString().isEmpty()) {
			boolean isCehckPrice = checkFlag(priceView.getTag().toString());// #1.#3
			return isCehckPrice;
		}
		return false;
	}

	private boolean isRTYPE() {
		if (stockItem == null) {
			return false;
		}
		if (stockItem.marketType == null) {
			return false;
		}
		if (accInfo.getEMSTATE()
				&& stockItem.marketType.equals("06")) {
			return true;
		}
		return false;
	}

	private boolean isSellDayTradeCheckBoxChecked() {
		// The sell day-trade box counts only while it is on screen and checked.
		return sellDayTradeCheckBox != null && sellDayTradeCheckBox.isShown()
				&& sellDayTradeCheckBox.isChecked();
	}

	private boolean isShowMargin() {
		if (checkMarginType() == 3) {
			return true;
		}
		return false;
	}

	private void limitDown() {
		priceInput.setText("跌停價");
		quantityInput.requestFocus();
		priceInput.setTextColor(0xFF006600);
		priceInput.setTag("#1");
		showUpDownMessage();
	}

	private void limitUp() {
		priceInput.setText("漲停價");
		quantityInput.requestFocus();
		priceInput.setTextColor(Color.RED);
		priceInput.setTag("#9");
		showUpDownMessage();
	}

	private String masurePrice(String price) {
		if (stockItem == null) {
			return price;
		}
		if (price.equals("")) {
			return price;
		}else if (price.contains("漲停") || price.contains("跌停")
				|| price.contains("定價") || price.contains("平盤")) {
			// Flag words such as limit up or reference price are turned into real prices only for
			// stepping modes 1 and 2; mode 0 returns empty.
			if(boundaryMode == 0){
				return "";
			}else if(boundaryMode == 1 || boundaryMode == 2){
				if (price.contains("漲停")) {
					price =stockItem.upPrice;
				}else if (price.contains("跌停")) {
					price =stockItem.downPrice;
				}else if (price.contains("定價") || price.contains("平盤")) {
					String now = stockItem.yClose;
					if (!stockItem.deal.equals("0") && !stockItem.deal.equals("")) {
						now = stockItem.yClose;
					} else {
						now = stockItem.yClose;
					}
					price = now;
				}
			}
			priceInput.setTextColor(Color.WHITE);// 字體變顏色
			priceInput.setEnabled(true);// 啟動修改
		}
		// The ladder is built low to high: lower prices reversed, then yesterday's close, then
		// upper prices, so index plus one is the next tick up and index minus one the next tick
		// down.
		if(priceSeekBar.getLimitUpDown()){
			if(priceSeekBar.upperPrice == null || priceSeekBar.lowerPrice == null){
				return price;
			}
			List<String> priceList = new ArrayList<String>();
			List<Float> calList = new ArrayList<Float>();
			for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
				priceList.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size()- 1 - i));
			}
			// Yesterday's close is added only when it is not already the first lower price, so it
			// is never listed twice.
			if(priceSeekBar.lowerPrice.size() > 1 && !priceSeekBar.lowerPrice.get(0).equals(stockItem.yClose)){
				priceList.add(stockItem.yClose);
			}
			priceList.addAll(priceSeekBar.upperPrice);
			
			for (String s : priceList) {
				calList.add(Float.valueOf(s));
			}
			float inputPrice = Float.valueOf(price);
			float downLimit = Float.valueOf(stockItem.downPrice);
			float upLimit = Float.valueOf(stockItem.upPrice);
			// With up and down limits active, input outside the range snaps to the limit price
			// rather than stepping.
			if(inputPrice < downLimit){
				return stockItem.downPrice;
			} else if(inputPrice > upLimit){
				return stockItem.upPrice;
			}
			
			// Finds the index of the ladder price nearest the input; ties keep the earlier, lower
			// price because only a strictly smaller gap replaces it.
			float diff = Math.abs(calList.get(0) - inputPrice);
			int diffIndex = 0;
			for (int i = 0; i< calList.size(); i++) {
				float temp = Math.abs(calList.get(i) - inputPrice);
				if (diff > temp) {
					diff = temp;
					diffIndex = i;
				}
			}
			String result = "";
			if(boundaryMode == 0){
				try{
					// Mode 0 reports the tick step; at either end of the ladder the neighbour
					// lookup throws and the result stays empty.
					float up = calList.get(diffIndex + 1) - calList.get(diffIndex);
					float down = calList.get(diffIndex) - calList.get(diffIndex - 1);
					if(up == down){
						result = Float.toString(up); 
					}else{
						result = "向上:" + Float.toString(up) + "向下" + Float.toString(down);
					}
				} catch(IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}else if(boundaryMode == 1){
				try{
					result = priceList.get(diffIndex + 1);
				} catch(IndexOutOfBoundsException e) {
					result = price;
				}
			}else if(boundaryMode == 2){
				try{
					result = priceList.get(diffIndex - 1);
				} catch(IndexOutOfBoundsException e) {
					result = price;
				}
			}
			// The boundary mode is always reset to 0 after one step, so each up or down request
			// applies once.
			boundaryMode = 0;
			return result;
		}else{
			if(priceSeekBar.upperPrice == null || priceSeekBar.lowerPrice == null){
				return price;
			}
			List<String> priceList = new ArrayList<String>();
			List<Float> calList = new ArrayList<Float>();
			for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
				priceList.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size()- 1 - i));
			}
			priceList.add(stockItem.yClose);
			priceList.addAll(priceSeekBar.upperPrice);
			
			for (String s : priceList) {
				calList.add(Float.valueOf(s));
			}
			float inputPrice = Float.valueOf(price);

			float diff = Math.abs(calList.get(0) - inputPrice);
			int diffIndex = 0;
			for (int i = 0; i< calList.size(); i++) {
				float temp = Math.abs(calList.get(i) - inputPrice);
				if (diff > temp) {
					diff = temp;
					diffIndex = i;
				}
			}
			// Falls back to 0.01 when the tick lookup yields null.
			String tick = "0.01";
			try{
				tick = priceSeekBar.getTick(stockItem.marketType, priceSeekBar.getKey(), price, true).tick;
			}catch(NullPointerException e){
				
			}
			String result = "";
			if(boundaryMode == 0){
				try{
					float up = calList.get(diffIndex + 1) - calList.get(diffIndex);
					// At the bottom of the ladder there is no lower neighbour, so 0.01 stands in
					// as the downward step.
					float down = (diffIndex == 0)? 0.01f:calList.get(diffIndex) - calList.get(diffIndex - 1);
					if(up == down){
						result = Float.toString(up); 
					}else{
						result = "向上:" + Float.toString(up) + "向下" + Float.toString(down);
					}
				} catch(IndexOutOfBoundsException e) {
					result = "" + tick;
				}
			}else if(boundaryMode == 1){
				try{
					if(diffIndex < priceList.size()){
						result = priceList.get(diffIndex + 1);
					}else{
						result = price;
					}
				} catch(IndexOutOfBoundsException e) {
					// Past the top of the ladder the price is stepped by the tick size instead.
					result = MathUtility.add(price,tick);
				}
			}else if(boundaryMode == 2){
				try{
					result = priceList.get(diffIndex - 1);
				} catch(IndexOutOfBoundsException e) {
					// Stepping down stops at 0.01 so the price never goes to zero or below.
					if(Float.valueOf(price) > 0.01){
						result = MathUtility.sub(price, tick);
					}else{
						result = price;
					}
				}
			}
			boundaryMode = 0;
			return result;
		}
	}
	

	private void orderPush() {
		if (stockItem != null)
			PushStock(stockItem.code);
	}
}
