package com.drateto.trade.order;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class SoTrade extends BaseTrade implements ICallback {
	private boolean isShowCurr = false;
	private String SEC_CODE;
	private boolean isEmergingStock;
	private boolean SFBA = false;
	private boolean isSellDayTrade = false;

	protected void showPriceDeviationAlert(View orderView,TradeInfo ti, STKItem item) {
		// With no usable last deal price the user is told to check the order price, but the
		// deviation check below still runs on this value.
		if (TextUtils.isEmpty(item.deal) || item.deal.equals("--") || item.deal.equals("0")) {
			orderView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
			((TextView) orderView.findViewById(R.id.deal_price)).setVisibility(View.VISIBLE);
			((TextView) orderView.findViewById(R.id.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
		}
		String priceStr = ti.getPrice();
		if (checkFlag(priceStr)) {
			// These flag prices have no fixed numeric value to compare against the deal price, so
			// no deviation alert is computed for them.
			if (priceStr.equals("#3") || priceStr.equals("#5") || priceStr.equals("M")) {
				return;
			} else {
				// Other flag prices are mapped to a numeric price before the deviation is worked
				// out.
				priceStr = transferFlagPrice(priceStr);
			}
		}
		String dealStr = item.deal;
		try {
			// Deviation is |deal - price| / deal, cut to 2 decimals, then times 100 and truncated;
			// e.g. deal 50, price 52 gives 0.04, so 4 percent. A non-numeric or zero deal throws
			// and lands in the catch, which hides the alert.
			String f = MathUtility.div_down(String.valueOf(Math.abs(Float.parseFloat(MathUtility.sub(dealStr, priceStr)))), dealStr, 2);
			BigDecimal bigDecimal = MathUtility.mul(new BigDecimal(f), new BigDecimal("100"), 0, RoundingMode.DOWN);

			// Only a deviation above 2 percent shows the alert; exactly 2 or less hides it and its
			// divider line.
			if (bigDecimal.floatValue() > 2) {
				orderView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
				((TextView) orderView.findViewById(R.id.three_percent_alert)).setVisibility(View.VISIBLE);
				orderView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
				// The shown percentage is capped at 99, so any larger deviation reads as 99.
				if (bigDecimal.floatValue() > 99) {
					((TextView) orderView.findViewById(R.id.three_percent_alert)).setText(accInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", "99"));
				} else {
					((TextView) orderView.findViewById(R.id.three_percent_alert)).setText(accInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", bigDecimal.toPlainString()));
				}
			} else {
				orderView.findViewById(R.id.line1).setVisibility(View.GONE);
				((TextView) orderView.findViewById(R.id.three_percent_alert)).setVisibility(View.GONE);
			}
		} catch (Exception e){
			e.printStackTrace();
			orderView.findViewById(R.id.line1).setVisibility(View.GONE);
			((TextView) orderView.findViewById(R.id.three_percent_alert)).setVisibility(View.GONE);
		}
	}
	
	protected boolean validateOrder(boolean isDo) {
		if (itemIdInput.getTag() == null || stockItem==null) {
			showAlert(ACCInfo.getMessage("O_STKID_W"));
			return false;
		}

		// P9 檢查
		boolean tempFlagPrice= false;
		// A tagged price that is not one of the flag tags #1, #3, #5 or #9 must be a plain signed
		// decimal.
		if (priceInput.getTag() != null
				&& !priceInput.getTag().equals("#1")
				&& !priceInput.getTag().equals("#3")
				&& !priceInput.getTag().equals("#5")
				&& !priceInput.getTag().equals("#9")
				&& !priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
			showAlert(ACCInfo.getMessage("FO_P_EMPTY"));
			return false;
		}
		// P 檢查
		if (priceInput.getTag() != null) {
			tempFlagPrice = isFlagPrice(priceInput);
		}
		if (!tempFlagPrice) {
			String strPrice = priceInput.getText().toString().trim();
			float price = 0;
			if (strPrice.equals("")) {
				price = 0;
			} else {
				price = Float.parseFloat(strPrice);
			}
			// A price with no tag is treated as a manually typed price from here on; the tag is
			// set before the empty and zero checks, so it stays "M1" even when validation fails.
			if (priceInput.getTag() == null) {
				priceInput.setTag("M1");
				if (strPrice.equals("")) {
					showAlert(ACCInfo.getMessage("O_P_EMPTY"));
					return false;
				} else if (price == 0){
					showAlert(ACCInfo.getMessage("O_P_EMPTY"));
					return false;
				}
			} else {
				if (strPrice.equals("")) {
					showAlert(ACCInfo.getMessage("O_P_EMPTY"));
					return false;
				} else if (priceInput.getTag().toString().equals("M1")) {
					if (price == 0){
						showAlert(ACCInfo.getMessage("O_P_EMPTY"));
						return false;
					} else if(price > Float.parseFloat(stockItem.upPrice) || price < Float.parseFloat(stockItem.downPrice)) {
						Toast.makeText(activity, "請注意!"+ACCInfo.getMessage("O_P_OUT_OF_RANGE"), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		// check BS
		if (!((RadioButton)orderView.findViewById(R.id.s_rb_buy)).isChecked()
				&& !((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked()) {
			showAlert("請選擇買賣別!!");
			return false;
		}
		// check Qty
		String vol = ((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim();
		Integer intQty = 0;
		if (vol.equals("")) {
			intQty = 0;
		} else {
			intQty = Integer.parseInt(vol);
		}
		
		boolean isShare = ((RadioButton)orderView.findViewById(R.id.RB_Share)).isChecked(); // 1.股 0.張
		if (vol.equals("")) {
			showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		} else if(intQty <= 0) {
			showAlert(ACCInfo.getMessage("O_Q_IS_ZERO"));
			return false;
		} else if(isShare) { // Share
			// Odd-lot shares must be fewer than one board lot, so the ceiling is unit - 1; e.g.
			// unit 1000 allows at most 999.
			int stockUnit = Integer.parseInt(stockItem.unit) - 1;
			// This test already rejects quantities over O_Q_S_LIMIT, reporting unit - 1 as the
			// bound, so the next branch is never reached.
			if(intQty > stockUnit || intQty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
				showAlert(accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(stockUnit)));
				return false;
			} else if (intQty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
				showAlert(accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_S_LIMIT")));	
				return false;
			}
		} else { // Board
			if(intQty > Integer.parseInt(ACCInfo.getMessage("O_Q_LIMIT"))) {
				showAlert(accInfo.getMessage("O_Q_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_LIMIT")));
				return false;
			}
		}
		// Flag prices are converted to numbers before the safety check so it always gets a numeric
		// price string.
		boolean isCheckSuccess = checkOrderSaftyRestrict(tempFlagPrice ? transferFlagPrice(priceInput.getTag().toString()): priceInput.getText().toString(), vol,
				isShare);
		if (isCheckSuccess == false) {
			return false;
		}

		// 檢查证书是否存在, 且否需要检查 ca
		if (isDo && (this.userInfo = userGroup.getMapUserInfo()).getSelectSCUserDetailInfo().isNeedCA()
				&& CertificateUtility.checkCertSerialExit(activity,tpProdId, this.userInfo.getID()) == false)
		{
			String str = null;
			if (true == this.tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
				str = ((String[])(String[])this.tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
			}
			// REDIRECT_CAAPPLY set to "Y" starts the CA status flow through login instead of the
			// download dialog; either way the order is stopped.
			if ((str != null) && (str.equals("Y"))) {
				TPLoginInfo localTPLoginInfo = new TPLoginInfo();
				localTPLoginInfo.SN = ("G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN());
				localTPLoginInfo.TimeMargin = CommonUtility.getMargin();
				localTPLoginInfo.PhoneModel = PhoneInfo.model;
				localTPLoginInfo.PhoneIMEI = PhoneInfo.imei;
				new TPLoginCallback(this.tpLibAdapter.TLHelper, localTPLoginInfo,this.tpLibAdapter.fingerTouchHelper).checkCAStatus();
			} else {
				showDownloadCADialog();
			}
			return false;
		}

		return true;
	}
	
	protected boolean needStockMsgCheck() {
		// Trade3007 at 0 turns the stock message check off. When SMFLAG is set, the check is
		// needed only if show_stock_msg() returns false.
		if (tpParameters.getTrade3007() > 0 ) { //Trade 3007
			if (accInfo.getSMFLAG()) { //SMFLAG
				return !show_stock_msg();
			} else if (tpParameters.getTrade3007() == 2) {
				return true;
			} else if (tpParameters.getType3007() == 1) {
				return true;
			}
		}
		return false;
	}
	
	protected TradeInfo buildTradeInfo(View orderView) {
		TradeInfo ti = new TradeInfo();
		ti.setText_Account(accountTitleView.getText().toString());
		ti.setText_Stock(stockItem.name);
		ti.setStockID(stockItem.code);
		ti.setMT(stockItem.marketType);
		ti.setSTKTYPE(stockItem.type);
		// The stock type is also stored in a static field on RawDataObj, so it is shared beyond
		// this order.
		RawDataObj.stock_type = stockItem.type;
		String bs = "";
		if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked()) {
			bs = "0"; // 買進
			ti.setBS("B");
			ti.setText_BS(((RadioButton) orderView.findViewById(R.id.s_rb_buy)).getText().toString());
		} else {
			bs = "1"; // 賣出
			ti.setBS("S");
			ti.setText_BS(((RadioButton) orderView.findViewById(R.id.s_rb_sell)).getText().toString());
		}

		// Emerging stocks allow only odd-lot or normal cash orders; margin and short types are
		// handled only in the else branch.
		if (isEmergingStock) {
			if (accInfo.getSECOPTION()) {
				ti.setRECOM(SEC_CODE);
			}
			if (((RadioButton) orderView.findViewById(R.id.RB_Share))
					.isChecked()) {
				ti.setType("C");
				ti.setMarket("1");
				if (bs.equals("0")) {
					((TradeInfo) ti).setText_Trust("零買");
				} else {
					((TradeInfo) ti).setText_Trust("零賣");
				}
			} else if (((RadioButton) orderView
					.findViewById(R.id.RB_Normal)).isChecked()) {
				ti.setType("C");
				ti.setMarket("0");
				if (bs.equals("0")) {
					ti.setText_Trust("現買");
				} else {
					ti.setText_Trust("現賣");
				}
			} else {
				ti.setType("");
				ti.setMarket("");
				ti.setText_Trust("");
			}
		} else {
			if (((RadioButton) orderView.findViewById(R.id.RB_Share))
					.isChecked()) {
				ti.setType("C");
				ti.setMarket("1");
				if (bs.equals("0")) {
					((TradeInfo) ti).setText_Trust("零買");
				} else {
					((TradeInfo) ti).setText_Trust("零賣");
				}
			} else if (((RadioButton) orderView
					.findViewById(R.id.RB_PayLoan)).isChecked()) {
				// Tag "#3" sets market "2" instead of "0"; the order type and trust text stay the
				// same.
				if (((EditText) orderView.findViewById(R.id.ET_Price))
						.getTag().equals("#3")) {
					ti.setType("D");
					ti.setMarket("2");
					if (bs.equals("0")) {
						ti.setText_Trust("資買");
					} else {
						ti.setText_Trust("資賣");
					}
				} else {
					ti.setType("D");
					ti.setMarket("0");
					if (bs.equals("0")) {
						ti.setText_Trust("資買");
					} else {
						ti.setText_Trust("資賣");
					}
				}
			} else if ((((RadioButton) orderView
					.findViewById(R.id.RB_PayTicket)).isChecked())) {
				if (((EditText) orderView.findViewById(R.id.ET_Price))
						.getTag().equals("#3")) {
					ti.setType("G");
					ti.setMarket("2");
					if (bs.equals("0")) {
						ti.setText_Trust("券買");
					} else {
						ti.setText_Trust("券賣");
					}
				} else {
					ti.setType("G");
					ti.setMarket("0");
					if (bs.equals("0")) {
						ti.setText_Trust("券買");
					} else {
						ti.setText_Trust("券賣");
					}
				}
			} else if (((RadioButton) orderView.findViewById(R.id.RB_PayAll))
					.isChecked()) {
				if (((EditText) orderView.findViewById(R.id.ET_Price))
						.getTag().equals("#3")) {
					ti.setType("C");
					ti.setMarket("2");
					if (bs.equals("0")) {
						ti.setText_Trust("現買");
					} else {
						// With first-sell enabled, a day-trade sell uses its own trust text;
						// otherwise it is a normal cash sell.
						if (accInfo.getFirstSellFlag()) {
							if (isSellDayTrade) {
								ti.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
							} else {
								ti.setText_Trust("現賣");
							}
						} else {
							ti.setText_Trust("現賣");
						}

					}
				} else {
					ti.setType("C");
					ti.setMarket("0");
					if (bs.equals("0")) {
						ti.setText_Trust("現買");
					} else {
						if (accInfo.getFirstSellFlag()) {
							if (isSellDayTrade) {
								ti.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
							} else {
								ti.setText_Trust("現賣");
							}
						} else {
							ti.setText_Trust("現賣");
						}
					}
				}
			} else {
				ti.setType("");
				ti.setMarket("");
				ti.setText_Trust("");
			}
		}

		String strPrice = priceInput.getText().toString().trim();
		// The tag holds the order code for limit-up, limit-down, flat and fixed-price labels,
		// while the visible label is kept as the display text.
		if (priceInput.getTag().equals("M1")) {
			ti.setPrice(priceInput.getText().toString().trim());
			ti.setText_Price(priceInput.getText().toString().trim());
		} else if (strPrice.contains("漲停") || strPrice.contains("跌停") || strPrice.contains("平盤") || strPrice.contains("定價")) {
			ti.setPrice(priceInput.getTag().toString().trim());
			ti.setText_Price(priceInput.getText().toString().trim());
		} else {
			ti.setPrice(priceInput.getText().toString().trim());
			ti.setText_Price(priceInput.getText().toString().trim());
		}

		if (!((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
			// When OUNIT is 0 the input is in board lots, so the volume sent is lots times unit,
			// e.g. 3 x 1000 = 3000; the display keeps 3.
			if (TPParameters.getInstance().getOUNIT() == 0) {
				int qty = Integer.parseInt(((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim());
				ti.setText_Vol(String.valueOf(qty));
				ti.setVol(String.valueOf(qty * Integer.parseInt(stockItem.unit)));
			} else {
				ti.setVol(((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim());
				ti.setText_Vol(ti.getVol());
			}
		} else {
			ti.setVol(((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim());
			ti.setText_Vol(ti.getVol());
		}
		ti.setUnit(String.valueOf(stockItem.unit));
		if (accInfo.isPNUM()) {
			SetP0_P9(ti);
		}
		userInfo = userGroup.getMapUserInfo();
		if (tpParameters.isCERT64()) {
			String certSN = AccountUtility.getCERT64(activity, userInfo);
			ti.setCERT64(certSN);
		}
		String OU = FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID());
		ti.setOU(OU);
		ti.setSFBA(SFBA ? "Y" : "N");
		
		// The currency code comes from the tv_curr view's tag and is used only when that view and
		// its tag both exist.
		if (isShowCurr) {
			TextView tv_curr = (TextView) orderView.findViewById(R.id.tv_curr);
			if (tv_curr != null && tv_curr.getTag() != null) {
				ti.curr = (String)tv_curr.getTag();
			}
		}
		return ti;
	}
	
	@Override
	public void buttonEventPriceAdd(){
		// 0:None 1:Plus 2:Minus
		String str = ((EditText)priceInput).getText().toString();
		// An empty price is seeded from the limit-down price, or from the day low when the
		// limit-down price is missing, before it is stepped up. When both are missing it stays
		// empty.
		if (str.equals("")) {
			if (stockItem!=null) {
				if(TextUtils.isEmpty(stockItem.downPrice) || stockItem.equals("")){
					if (!TextUtils.isEmpty(stockItem.low) ) {
						str = stockItem.low;
				    }else if (!TextUtils.isEmpty(stockItem.yClose)) {
				    	
					}
				}else{
					str = stockItem.downPrice;
				}
			}
		}
		if (checkPriceStyle()) {
			// boundaryMode tells measurePrice which way to step: 1 means up, 2 means down.
			boundaryMode = 1;
			((EditText)priceInput).setText(measurePrice(str));
			((EditText)priceInput).setTextColor(Color.WHITE);
			((EditText)priceInput).setTag("M1");
			SetupPrePrice();
		}
	}
	
	@Override
	public void buttonEventPriceDec(){
		// 0:None 1:Plus 2:Minus
		String str = ((EditText)priceInput).getText().toString();
		if (checkPriceStyle()) {
			boundaryMode = 2;
			((EditText)priceInput).setText(measurePrice(str));
			((EditText)priceInput).setTextColor(Color.WHITE);
			((EditText)priceInput).setTag("M1");
			SetupPrePrice();
		}
	}
	
	protected void setupAccountButtons(View orderView) {
		// The account shortcut buttons appear only for product ID "KGI" and when productType is
		// not 100003.
		if (accInfo.getTPProdID().equals("KGI")
				&& CommonInfo.productType != 100003) {
			orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
			((Button)orderView.findViewById(R.id.Btn_Account_entrust)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AccountDetailHelper.create((IFunction)activity).doFuncCommand("Btn_Account_entrust", "LIST");
				}
			});
			((Button)orderView.findViewById(R.id.Btn_Account_deal)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AccountDetailHelper.create((IFunction)activity).doFuncCommand("Btn_Account_deal", "LIST");
				}
			});
			((Button)orderView.findViewById(R.id.Btn_Account_modify)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AccountDetailHelper.create((IFunction)activity).doFuncCommand("Btn_Account_modify", "LIST");
				}
			});
		}
	}
}
