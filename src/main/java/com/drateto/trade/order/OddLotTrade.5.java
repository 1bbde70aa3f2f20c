package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.DratetoCheckBox;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Calendar;

public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText,
		CustomGetPriceSpinner.OnSpinnerEventsListener {
	protected boolean dayTradeEnabled = false;
	protected DratetoCheckBox firstSellCheckBox;
	public boolean isSY = false;
	protected String extraMessage;
	protected boolean isOddLotLimit = false;
	protected boolean autoFillVolume = true;
	protected boolean dayTradeChecked = false;

	protected boolean checkFlag(String price) {
		if(TextUtils.isEmpty(price)){
			return false;
		}
		if (price.equals("#1") || price.equals("#5") || price.equals("#9") || price.equals("M")) {
			return true;
		}
		return false;
	}

	protected void updateDealPriceHint(View dialog, TradeInfo tradeinfo, STKItem stkItem){
		TextView dealPriceHint = (TextView) dialog.findViewById(R.id.deal_price);
		String oddIntraDeal = stkItem.oddIntraDeal;
		String price = tradeinfo.getPrice();
		// With no usable deal price the hint asks the user to check the price instead of computing
		// a deviation.
		if(TextUtils.isEmpty(oddIntraDeal) || oddIntraDeal.equals("--") || oddIntraDeal.equals("0")){
			dealPriceHint.setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
		}else{
			// Only #1 and #9 reach transferFlagPrice; #5 and M leave the hint as it is because
			// they have no fixed price to compare.
			if(checkFlag(price)){
				if (price.equals("#3") || price.equals("#5") || price.equals("M")) {
					return;
				}
				price = transferFlagPrice(price);
			}
			try{
				// Deviation is measured against the odd-lot intraday deal price; e.g. deal 100,
				// price 97 gives 3 / 100 = 0.03, times 100 = 3 percent, which is above 2 and shows
				// the hint.
				float differ_price = Math.abs(Float.parseFloat(MathUtility.sub(oddIntraDeal, price)));
				String range = MathUtility.div_down(String.valueOf(differ_price), oddIntraDeal, 2);
				BigDecimal percent = MathUtility.mul(new BigDecimal(range), new BigDecimal("100"), 0, RoundingMode.DOWN);
				if(percent.floatValue() > 2){
					dialog.findViewById(R.id.line1).setVisibility(View.VISIBLE);
					dealPriceHint.setVisibility(View.VISIBLE);
					dealPriceHint.setText("現價："+ stkItem.oddIntraDeal);
				}else{
					dialog.findViewById(R.id.line1).setVisibility(View.GONE);
					dealPriceHint.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
				dialog.findViewById(R.id.line1).setVisibility(View.GONE);
				dealPriceHint.setVisibility(View.GONE);
			}
		}
	}

	protected boolean checkMasurePrice(String price) {
		boolean isAdjust = true;
		// With no selected stock or an empty price there is nothing to check against, so the price
		// counts as valid.
		if(stockItem == null){
			return true;
		}
		if (TextUtils.isEmpty(price)) {
			return true;
		}
		// Any minus sign, including a negative price, fails the tick check.
		if (price.indexOf("-") > -1) {
			return false;
		}
		// Limit-up, limit-down and reference-price keywords carry no numeric value, so they are
		// accepted without a tick check.
		if (price.contains("漲停") || price.contains("跌停") || price.contains("平盤")) {
			return true;
		} else {
			// Prices above 99999 are rejected before the tick lookup; a non-numeric price that is
			// not a limit keyword throws NumberFormatException here.
			if(Float.parseFloat(price) > 99999){
				//委託價不可大於99,999
				return false;
			}
			TickInfoUtil tick = TickInfoUtil.getInstance();
			TickInfo ti = tick.getCurrentTick(stockItem.code, stockItem.marketType, stockItem.marketType + stockItem.type, price,
					true);
			// No tick band matched the price, so the band edge is chosen by boundaryMode: 2 takes
			// the smallest band, 1 and any other value take the largest.
			if(ti == null){
				if(boundaryMode == 1){
					ti = TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType,stockItem.marketType + stockItem.type);
				}else if(boundaryMode == 2){
					ti = TickInfoUtil.getInstance().getMinTickInfo(stockItem.marketType,stockItem.marketType + stockItem.type);
				}else{
					ti = TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType,stockItem.marketType + stockItem.type);
				}
			}
			// A price passes only when its remainder by the tick size is zero in any scale, e.g.
			// 10.05 with tick 0.05 gives "0" (passes), 10.03 gives "0.03" (fails);
			// stripTrailingZeros alone can yield "0E-2"-style forms, hence the regex on the plain
			// string.
			boolean remainder= new BigDecimal(price).remainder(new BigDecimal(ti.tick)).stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");

			if(!remainder){
				isAdjust = false;
			}else {
				isAdjust = true;
			}
		}
		return isAdjust;
	}

	@Override
	@SuppressLint("InflateParams")
	public void doConfirm(){
		// The sending flag blocks a second confirm while one is in progress; every early return
		// below must reset it to false.
		if (stockItem != null && !sending) {
			sending = true;
		} else  {
			if (stockItem == null) {
				showAlert("請輸入股票代碼");
			} else {
				showAlert(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
			}
			return;
		}

		if(!checkCACODE()){
			sending = false;
			return;
		}

		if(!validateOrderInput(true)){
			sending=false;
			return;
		}
		// init order info
		tradeInfo = buildTradeInfo(orderView);

		// init dialog
		headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null, false);

		String tab = tradeInfo.getBS();

		tab = tab.trim();

		if (tab.equals("B")) {
			headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
		} else {
			headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
		}

		((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

		if (dayTradeEnabled) {
			TPQueryW4001();
		} else {
			headerView.findViewById(R.id.TV_Data4).setVisibility(View.GONE);
		}

		// check volume mod
		if (isSY && !checkSYVOL(this.tradeInfo.getVol())) {
			sending = false;
			return;
		}

		// show comfirm dialog
		StringBuilder builder = new StringBuilder();
		// oddIntraProductStatus is a bit mask; an empty value leaves all flags cleared.
		long status = 0L;
		if (!TextUtils.isEmpty(stockItem.oddIntraProductStatus)) {
			status = Long.parseLong(stockItem.oddIntraProductStatus);
		}

		String stockName = tradeInfo.getText_Stock();
		// Bit 7 marks a day-trade product, appended to the name only when the account enables it
		// in the confirm text.
		if (stockItem != null && accInfo.getShowDayTradeInConfirm() && (status & 0b10000000) > 0) {
			stockName = tradeInfo.getText_Stock().concat(" ").concat(accInfo.getDayTradeMsgInConfirm());
		}

		// Bit 10 marks a foreign-currency product, which also needs both currency code and name
		// before the currency suffix is shown.
		boolean isForeign = stockItem != null
				&& (status & 0b10000000000) > 0
				&& !TextUtils.isEmpty(stockItem.currencyCode)
				&& !TextUtils.isEmpty(stockItem.currencyName);
		String foreignSuffix = isForeign ? ("(" + stockItem.currencyName + ")") : "";

		showAccountInfo(headerView);
		builder.append("商品：");
		builder.append(stockName).append('\n');
		builder.append("委託：").append(tradeInfo.getText_Trust()).append('\n');
		builder.append("數量：");
		builder.append(tradeInfo.getText_Vol());
		builder.append("股").append("\n");
		if (tradeInfo.getBS().trim().equals("B")) {
			builder.append("買價：").append(tradeInfo.getText_Price())
							.append(foreignSuffix);
		} else {
			builder.append("賣價：").append(tradeInfo.getText_Price())
					.append(foreignSuffix);
		}

		if(accInfo.needShowPriceText()){
			updateDealPriceHint(headerView, tradeInfo, stockItem);
		}
		if(accInfo.needShowAlertText()){
			showPriceDeviationAlert(headerView, tradeInfo, stockItem);
		}
		refreshAfterMarketOddLot();
		SpannableStringBuilder timeBuilder = highlightOrderText(builder.toString());
		((TextView) headerView.findViewById(R.id.TV_Data)).setText(timeBuilder);

		boolean needCheckETF = CheckFirstETF();
		boolean isSpecial;

		// Market-type flag prices skip the price-limit and warrant warnings below, since they
		// carry no numeric price.
		if ((tradeInfo.getPrice().equals("#1")) || (tradeInfo.getPrice().equals("#5")) || (tradeInfo.getPrice().equals("#9"))) {
			isSpecial = true;
		} else {
			isSpecial = false;
		}
		boolean isWarrantProduct = TPUtil.checkWarrantProduct(stockItem.type);
		StringBuilder productBuilder = new StringBuilder();
		if (needCheckETF) {
			headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
			// ETF議題
			String priceYesterday = stockItem.yClose;
			if (!TextUtils.isEmpty(priceYesterday)) {
				String percent_down = "-";
				if (tab.equals("B")) {
					// Buy warning triggers above 130 percent of yesterday's close; e.g. close 20
					// and price 27 gives 27 > 26.
					if (Double.valueOf(priceYesterday) * 1.3 < Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()))) {
						((TextView) headerView.findViewById(R.id.TV_Data2)).setTextColor(Color.RED);
						String limit;
						if (tradeInfo.getPrice().startsWith("#")) {
							limit = this.transcodingOfPrice(tradeInfo.getPrice());
						} else {
							limit = tradeInfo.getPrice();
						}
						percent_down = MathUtility.div_down(tradeUtility.Math_BigDecimal(percent_down, limit, priceYesterday), priceYesterday, 4);
						NumberFormat format = NumberFormat.getPercentInstance();
						format.setMinimumFractionDigits(2);
						double percentDownDouble = 0.0;
						if(!TextUtils.isEmpty(percent_down)){
							percentDownDouble = Double.parseDouble(percent_down);
						}
						((TextView) headerView.findViewById(R.id.TV_Data2)).setText(com.drateto.securities.object.Message.getInstance()
								.getMessage(!isNoPriceLimit() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2", priceYesterday, format.format(percentDownDouble)));
					}

				} else {
					// Sell warning triggers below 70 percent of yesterday's close; e.g. close 20
					// and price 13 gives 13 < 14.
					if (Double.valueOf(priceYesterday) * 0.7 > Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()))) {
						((TextView) headerView.findViewById(R.id.TV_Data2)).setTextColor(Color.RED);
						String limit;
						if (tradeInfo.getPrice().startsWith("#")) {
							limit = this.transcodingOfPrice(tradeInfo.getPrice());
						} else {
							limit = tradeInfo.getPrice();
						}
						percent_down = MathUtility.div_down(tradeUtility.Math_BigDecimal(percent_down, priceYesterday, limit), priceYesterday, 4);
						NumberFormat format = NumberFormat.getPercentInstance();
						format.setMinimumFractionDigits(2);
						double percentDownDouble = 0.0;
						if(!TextUtils.isEmpty(percent_down)){
							percentDownDouble = Double.parseDouble(percent_down);
						}
						((TextView) headerView.findViewById(R.id.TV_Data2)).setText(com.drateto.securities.object.Message.getInstance()
								.getMessage(!isNoPriceLimit() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2", priceYesterday, format.format(percentDownDouble)));
					}
				}
			}
			if (accInfo.isFirst_ETF_limit && isNoPriceLimit()) {
				showEtfLimitWarning();
			}
		} else if ((isNoPriceLimit() || isWarrantProduct) && !isSpecial) {
			// 限禁註記 (限價、權證)
			headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
			com.drateto.securities.object.Properties proper = com.drateto.securities.object.Properties.getInstance();

			if (isWarrantProduct && proper.showWarrantOrderAlert) {
				// An empty yesterday close becomes 0, which makes the percentage division below
				// divide by zero.
				float yStockExchange = TextUtils.isEmpty(stockItem.yClose)?0f:Float.parseFloat(stockItem.yClose);
				float stockPrice = Float.parseFloat(tradeInfo.getPrice());

				float diff = stockPrice - yStockExchange;
				// Deviation is rounded up to two decimals; e.g. close 1.00 and price 1.10 gives
				// 10.00 percent with "+".
				float resultF = MathUtility.div(Math.abs(diff), yStockExchange, 6);
				resultF = MathUtility.mul(new BigDecimal(resultF), new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();

				String symbol = "";
				if (stockPrice > yStockExchange) {
					symbol = "+";
					
				} else if (stockPrice < yStockExchange) {
					symbol = "-";
				}
				productBuilder.append(accInfo.getMessage("ORDER_NONLIMIT_WARRANT_ALERT", symbol, String.valueOf(resultF)));
				productBuilder.append("\r\n");
			}

			String emergingLimit = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
			// Message lookup returns the key itself when no text is configured, so that value is
			// treated as absent; only market type 06 gets this note.
			boolean stockLimit = !TextUtils.isEmpty(emergingLimit) && !emergingLimit.equals("EMERGING_STOCK_LIMIT")
							&& this.stockItem.marketType.equals("06");
			if (stockLimit) {
				productBuilder.append(emergingLimit);
			}

			if (productBuilder.length() > 0) {
				((TextView) headerView.findViewById(R.id.TV_Data2)).setTextColor(Color.RED);
				((TextView) headerView.findViewById(R.id.TV_Data2)).setText(productBuilder.toString());
			}

		} else {
			headerView.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
		}

		if(accInfo.getCostPrice()){
			if(((RadioButton)orderView.findViewById(R.id.s_rb_buy)).isChecked()
			&& !((RadioButton)orderView.findViewById(R.id.s_rb_sell)).isChecked()){
				String costPrice = "成本預估(不含費用):" + getCostPrice() + "元";
				((TextView)headerView.findViewById(R.id.COST_PRICE)).setText(costPrice);
				headerView.findViewById(R.id.COST_PRICE).setVisibility(View.VISIBLE);
			}else{
				((TextView)headerView.findViewById(R.id.COST_PRICE)).setText("");
				headerView.findViewById(R.id.COST_PRICE).setVisibility(View.GONE);
			}
		}
		if(tab.equals("B")&&isForeign){
			TextView mTV_Data3 = (TextView) headerView.findViewById(R.id.TV_Data3);
			mTV_Data3.setVisibility(View.VISIBLE);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("--------------------").append('\n');
			stringBuilder.append(accInfo.getMessage("ORDER_FOREIGNMONEY_NITICE",stockItem.currencyName));

			SpannableStringBuilder sb = new SpannableStringBuilder(stringBuilder.toString());
			// The first 20 characters are the dashed separator line in black; the notice after it
			// is red.
			sb.setSpan(new ForegroundColorSpan(Color.BLACK),0,20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(Color.RED),20,stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mTV_Data3.setText(sb);
		}

		// add first sell select statement
		showFirstSellAlert();
		// remove the notify monitor section
		LinearLayout view = ((LinearLayout) headerView.findViewById(R.id.LinearLayout02));
		((ViewGroup) view.getParent()).removeView(view);

		if (TextUtils.isEmpty(this.extraMessage)) {
			headerView.findViewById(R.id.W1000).setVisibility(View.GONE);
		} else {
			((TextView) headerView.findViewById(R.id.W1000)).setText(this.extraMessage);
			headerView.findViewById(R.id.W1000).setVisibility(View.VISIBLE);
		}

		if (!orderSetupEnabled) {
			ComfirmDialog();
		} else {
			// With order setup on, the dialog is shown only when both confirm flags allow it;
			// otherwise the order is sent directly once, guarded by confirming.
			if (orderBox.getComfirmStatu() && orderBox.isOrderConfrimViewEnable()) {
				ComfirmDialog();
			} else {
				if (!confirming) {
					confirming = true;
					if (orderBox != null && orderBox.isEnable(14)) {
						submitOrder();
					} else {
						if (TPParameters.getInstance().getTPWD() == 1) {
							String key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());

							// A stored hide-dialog preference means a saved trade password is
							// reused instead of prompting.
							if (DB_Utility.getPreference(activity, key) != null) {
								String key2 = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
								byte[] obj = DB_Utility.getPreference(activity, key2);
								this.tradeInfo.setTPpwd(IOUtility.readString(obj));

								SendOrder();
							} else {
								TPPWD_Dialog();
							}
						} else if (TPParameters.getInstance().getCAPWD() != 0) {
							// A CA password is prompted for unless checking is on and the user
							// already has a non-empty one.
							if (tradeUtility.isCheckCAPW() && !userInfo.getCAPWD().equals("")) {
								SendOrder();
							} else {
								CAPWD_Dialog();
							}
						} else {
							SendOrder();
						}
					}
				}
			}
		}
		// When volume was not auto-filled the alert is shown once and the flag is reset for the
		// next order.
		if(!autoFillVolume) {
			showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
			autoFillVolume = true;
		}
	}

	protected int checkMarginType() {
		byte[] pre = DB_Utility.getPreference(this.activity, this.accInfo.getTPProdID() + "_margin_type");
		// The stored preference is a comma list whose first item selects the margin type;
		// readString must cope with a null preference because the null check comes after it.
		String[] specialTag = IOUtility.readString(pre).split(",");

		if (pre == null && accInfo.getMARGIN_TYPE_PARAM() != null) {
			specialTag = accInfo.getMARGIN_TYPE_PARAM();
		}
		if (specialTag != null && specialTag.length > 0) {
			// "1" and "3" map to themselves; any other value, or no data, yields 2.
			if (specialTag[0].equals("1")) {
				return 1;
			} else if (specialTag[0].equals("3")) {
				return 3;
			} else {
				return 2;
			}
		}
		return 2;
	}

	protected boolean checkPriceStyle() {
		String price = priceInput.getText().toString();
		if (price.equals("")) {
			return false;
		} else {
			if (priceValidateAndToastMessage(price)) {
				return true;
			} else {
				return false;
			}
		}
	}

	protected boolean checkSYVOL(String quantity) {
		int mrtvz;
		if (spareNames[1].equals("") || spareNames[2].equals("")) {
		} else {
			// The offsettable volume is spareNames[1] divided by spareNames[2] with integer
			// division, e.g. 2500 / 1000 = 2; empty values skip the check.
			mrtvz = Integer.parseInt(spareNames[1]) / Integer.parseInt(spareNames[2]);
			if (Integer.parseInt(quantity) > mrtvz) {
				showAlert("下單數量不可大於可沖銷量!");
				return false;
			}
		}
		return true;
	}

	/**
	 * Times are HHmm strings; the result is true only strictly between them, using the phone time
	 * adjusted by the server margin.
	 */
	protected boolean checkTime(String sTime1, String sTime2) {
		// sTime1 格式 : "0510" 即早上五點十分
		String time =  (TPUtil.getPhoneDateTime(NetworkManager.getInstance().getDataTimeMargin()));

		boolean result2 = false;
		String year = null;
		String month = null;
		String day = null;
		int hour;
		int minute;

		Calendar c2 = Calendar.getInstance();
		Calendar c3 = Calendar.getInstance();
		Calendar c4 = Calendar.getInstance();
		// Phone time is expected as yyyyMMddHHmmss; any other length leaves year null, and parsing
		// it below throws.
		if (time.length() == 14) {
			year = time.substring(0, 4);
			month = time.substring(4, 6);
			day = time.substring(6, 8);
			hour = Integer.parseInt(time.substring(8, 10));
			minute = Integer.parseInt(time.substring(10, 12));
			c2.set(Calendar.YEAR, Integer.parseInt(year));
			c2.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			c2.set(Calendar.DATE, Integer.parseInt(day));
			c2.set(Calendar.HOUR_OF_DAY, hour);
			c2.set(Calendar.MINUTE, minute);
			c2.set(Calendar.MILLISECOND, 0);
			c2.set(Calendar.SECOND, 0);
		}
		if (sTime1.length() == 4) {
			hour = Integer.parseInt(sTime1.substring(0, 2));
			minute = Integer.parseInt(sTime1.substring(2, 4));
			c3.set(Calendar.YEAR, Integer.parseInt(year));
			c3.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			c3.set(Calendar.DATE, Integer.parseInt(day));
			c3.set(Calendar.HOUR_OF_DAY, hour);
			c3.set(Calendar.MINUTE, minute);
			c3.set(Calendar.SECOND, 0);
			c3.set(Calendar.MILLISECOND, 0);
		}
		if (sTime2.length() == 4) {
			hour = Integer.parseInt(sTime2.substring(0, 2));
			minute = Integer.parseInt(sTime2.substring(2, 4));
			c4.set(Calendar.YEAR, Integer.parseInt(year));
			c4.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			c4.set(Calendar.DATE, Integer.parseInt(day));
			c4.set(Calendar.HOUR_OF_DAY, hour);
			c4.set(Calendar.MINUTE, minute);
			c4.set(Calendar.SECOND, 0);
			c4.set(Calendar.MILLISECOND, 0);

		}
		// Equal instants at either bound count as outside the window.
		if (c2.after(c3) && c2.before(c4)) {
			result2 = true;
		}

		return result2;
	}

	protected void clearPrice() {
		((EditText)orderView.findViewById(R.id.ET_Price)).setTextColor(Color.WHITE);
		((EditText)orderView.findViewById(R.id.ET_Price)).setText("");
		orderView.findViewById(R.id.ET_Price).setEnabled(true);
		orderView.findViewById(R.id.ET_Price).setTag("");	
	}

	@Override
	protected void clearflag(){
		super.clearflag();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The button is re-enabled on the UI thread because clearflag may be called from a
				// network callback.
				if(confirmButton.isEnabled() == false)
					confirmButton.setEnabled(true);
			}
		});
	}

	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.odd_lot_order, container,false);
	}

	@Override
	public void doBackFunction() {
		super.doBackFunction();

		// Leaving the page stops the "P" push subscription.
		PublishTelegram.getInstance().deregister("P");
	}

	@Override
	protected void displayOrHideSellDayTradeCheckBox() {
		String productStatus;
		if (stockItem != null && (productStatus = stockItem.oddIntraProductStatus) != null) {
			// The first-sell box shows only when status bit 9 is set, the account allows first
			// sell and the box exists.
			if (firstSellCheckBox == null || (Long.parseLong(productStatus) & 0x0200) <= 0 ||
					!accInfo.getFirstSellFlag() || !ACCCanFistSell()) {
				setSellDayTradeCheckVisible(false);
				return;
			}
			if (isSellDayTradeCheckBoxVisible()) {
				setSellDayTradeCheckVisible(true);
				return;
			}

			setSellDayTradeCheckVisible(false);
		} else {
			setSellDayTradeCheckVisible(false);
		}
	}
}
