package com.drateto.trade.classic.order;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.MathUtility;
import java.util.Hashtable;

public class StockOrder extends BaseFragment  implements ICallback, IObserver{

	private STKItem stk;

	private boolean isEmergingStock;

	private View orderView = null;


	private boolean isOrdering = false;
	private boolean isComfirm = false;

	private boolean SFBA = false;
	private boolean stop_finance = false;
	private boolean stop_bearish = false;
	private boolean marginsell, loanbuy;
	private Double margin_percent, loan_percent;
	private boolean isSellDayTrade = false;
	private TPParameters param;
	private UserGroup group;
	private ACCInfo accInfo;
	private String SEC_CODE = "";
	private CheckBox cb_fstsell;
	private TextView TV_SEC;
	private ImageView imageView;

	/**
	 * Builds the TradeInfo for the current form state, including signature or raw data when the
	 * account signs orders. Throws NumberFormatException if the unit field is not an integer, and
	 * reads every widget through orderView, so it must only run after the view is inflated.
	 */
	private TradeInfo checkTradeData() {

		TradeInfo tradeinfo = new TradeInfo();
		tradeinfo.setText_Account(((Spinner) orderView.findViewById(R.id.Spinner_Account)).getSelectedItem().toString());
		tradeinfo.setText_Stock(((TextView) orderView.findViewById(R.id.TV_Stock)).getText().toString());
		tradeinfo.setStockID(stk.code);
		tradeinfo.setMT(stk.marketType);
		tradeinfo.setSTKTYPE(stk.type);
		// Writes the stock type into a static field shared with RawDataObj, so the last built
		// order determines it for every later reader.
		RawDataObj.stock_type = stk.type;

		String bs;

		if (((RadioButton) orderView.findViewById(R.id.RB_BUY)).isChecked()) {
			tradeinfo.setBS("B");
			tradeinfo.setText_BS(((RadioButton) orderView.findViewById(R.id.RB_BUY)).getText().toString());

			// bs is the local "0" buy / "1" sell code used only to pick the display text; the
			// order itself carries "B" or "S".
			bs = "0";
		} else {
			tradeinfo.setBS("S");
			tradeinfo.setText_BS(((RadioButton) orderView.findViewById(R.id.RB_SELL)).getText().toString());

			bs = "1";
		}

		if (isEmergingStock) {
			if (this.accInfo.getSECOPTION()) {
				tradeinfo.setRECOM(this.SEC_CODE);
				tradeinfo.setRECOM_NAME(this.TV_SEC.getText().toString());
			}

			if (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
				tradeinfo.setType("C");
				tradeinfo.setMarket("1");
				if (bs.equals("0")) {
					tradeinfo.setText_Trust("零買");
				} else {
					tradeinfo.setText_Trust("零賣");
				}

			} else if (((RadioButton) orderView.findViewById(R.id.RB_Normal)).isChecked()) {
				tradeinfo.setType("C");
				tradeinfo.setMarket("0");
				if (bs.equals("0")) {
					tradeinfo.setText_Trust("現買");
				} else {
					tradeinfo.setText_Trust("現賣");
				}

			} else {
				// When no trade-type radio is checked, type, market and text are left empty rather
				// than defaulted.
				tradeinfo.setType("");
				tradeinfo.setMarket("");
				tradeinfo.setText_Trust("");
			}
		} else {
			if (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
				tradeinfo.setType("C");
				tradeinfo.setMarket("1");
				if (bs.equals("0")) {
					tradeinfo.setText_Trust("零買");
				} else {
					tradeinfo.setText_Trust("零賣");
				}
			} else {
				if (((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).isChecked()) {

					// A "#3" price tag switches credit (D) orders to market "2"; any other tag
					// keeps market "0". The same rule applies to G and C below.
					if (((EditText) orderView.findViewById(R.id.ET_Price)).getTag().equals("#3")) {
						tradeinfo.setType("D");
						tradeinfo.setMarket("2");
						if (bs.equals("0")) {
							tradeinfo.setText_Trust("資買");
						} else {
							tradeinfo.setText_Trust("資賣");
						}
					} else {
						tradeinfo.setType("D");
						tradeinfo.setMarket("0");
						if (bs.equals("0")) {
							tradeinfo.setText_Trust("資買");
						} else {
							tradeinfo.setText_Trust("資賣");
						}
					}
				} else {
					if (((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).isChecked()) {

						if (((EditText) orderView.findViewById(R.id.ET_Price)).getTag().equals("#3")) {
							tradeinfo.setType("G");
							tradeinfo.setMarket("2");
							if (bs.equals("0")) {
								tradeinfo.setText_Trust("券買");
							} else {
								tradeinfo.setText_Trust("券賣");
							}
						} else {
							tradeinfo.setType("G");
							tradeinfo.setMarket("0");
							if (bs.equals("0")) {
								tradeinfo.setText_Trust("券買");
							} else {
								tradeinfo.setText_Trust("券賣");
							}

						}

					} else {
						if (((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked()) {

							if (((EditText) orderView.findViewById(R.id.ET_Price)).getTag().equals("#3")) {
								tradeinfo.setType("C");
								tradeinfo.setMarket("2");
								if (bs.equals("0")) {
									tradeinfo.setText_Trust("現買");

								} else {
									// Only a sell with the first-sell flag on and the day-trade
									// box ticked gets the day-trade sell label; every other sell
									// shows the plain cash-sell text.
									if (accInfo.getFirstSellFlag()) {
										if (isSellDayTrade)
											tradeinfo.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
										else
											tradeinfo.setText_Trust("現賣");
									} else
										tradeinfo.setText_Trust("現賣");
								}

							} else {
								tradeinfo.setType("C");
								tradeinfo.setMarket("0");
								if (bs.equals("0")) {
									tradeinfo.setText_Trust("現買");
								} else {
									if (accInfo.getFirstSellFlag()) {
										if (isSellDayTrade)
											tradeinfo.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
										else
											tradeinfo.setText_Trust("現賣");
									} else
										tradeinfo.setText_Trust("現賣");
								}

							}

						} else {
							tradeinfo.setType("");
							tradeinfo.setMarket("");
							tradeinfo.setText_Trust("");
						}

					}

				}

			}

		}

		// For "M1" the typed text is the price; for any other tag the tag itself is sent as the
		// price and the text is kept only for display. A null tag throws here.
		if (((EditText) orderView.findViewById(R.id.ET_Price)).getTag().equals("M1")) {
			tradeinfo.setPrice(((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim());
			tradeinfo.setText_Price(((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim());
		} else {

			tradeinfo.setPrice(((EditText) orderView.findViewById(R.id.ET_Price)).getTag().toString().trim());
			tradeinfo.setText_Price(((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim());

		}

		if (!((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
			// With OUNIT 0 the field holds lots, so the sent volume is lots times stk.unit, e.g. 3
			// lots with unit 1000 gives 3000, while the display keeps 3. Odd-lot orders always
			// send the raw share count.
			if (TPParameters.getInstance().getOUNIT() == 0) {

				int temp = Integer.parseInt(((EditText) orderView.findViewById(R.id.ET_UNIT)).getText().toString().trim());

				tradeinfo.setText_Vol(String.valueOf(temp));
				temp *= Integer.valueOf(stk.unit);

				tradeinfo.setVol(String.valueOf(temp));
			} else {
				tradeinfo.setVol(((EditText) orderView.findViewById(R.id.ET_UNIT)).getText().toString().trim());
				tradeinfo.setText_Vol(tradeinfo.getVol());
			}
		} else {
			tradeinfo.setVol(((EditText) orderView.findViewById(R.id.ET_UNIT)).getText().toString().trim());
			tradeinfo.setText_Vol(tradeinfo.getVol());
		}

		tradeinfo.setUnit(String.valueOf(stk.unit));

		if (accInfo.isPNUM())
			SetP0_P9(tradeinfo);

		UserInfo keyinInfo = getSelectedUser();
		if (param.isCERT64()) {
			tradeinfo.setCERT64(AccountUtility.getCERT64(activity, keyinInfo));
		}

		// The OU is set from the mapped user here and may be overwritten below with the keyed-in
		// user's OU in the signing branches.
		String temp = FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), group.getMapUserInfo().getID());
		tradeinfo.setOU(temp);

		tradeinfo.setSFBA(SFBA ? "Y" : "N");

		boolean needCA = false;

		needCA = keyinInfo.getSelectSCUserDetailInfo().isNeedCA();

		if (accInfo.isSIGNFLAG() || needCA) {


			// When RAWSO is configured, the signed string comes from that template; otherwise a
			// RawDataObj is filled field by field and serialized by RawDataExceptions.
			if (TPParameters.getInstance().getRAWSO() != null) {
				Hashtable<String, String> temp_RAW = TPParameters.getInstance().getRAWSO();

				String strtemp = "";


				temp_RAW = TPUtil.setupRAWDATA(activity, temp_RAW, tradeinfo, keyinInfo, accInfo.getTPProdID(),
						accInfo.getTPUniqueID(), CommonInfo.getSN(), Build.VERSION.RELEASE, PhoneInfo.imei,
						CommonInfo.margin);

				try {
					strtemp = TPParameters.getInstance().getRAWSO_String(temp_RAW);
				} catch (Exception e1) {
					// On a serialization failure strtemp stays "" and signing continues with it
					// after the alert is shown.
					showSimpleAlertDialog(e1.getMessage());
					e1.printStackTrace();
				}

				Base64 base64 = new Base64();
				tradeinfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), keyinInfo.getID()));
				tradeinfo.setCACN(CertificateUtility.getCN(activity, accInfo.getTPProdID(), keyinInfo.getID()));
				String OU = FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), keyinInfo.getID());
				tradeinfo.setOU(OU);

				// A non-zero CAZERO appends a NUL character to the string before it is signed.
				if(TPParameters.getInstance().getCAZERO() != 0) {
					strtemp = strtemp + '\0';
				}

				String signStr = TradeHelper.setupRawDataFromString(tradeinfo, strtemp);

				FS_DB_Utility.setOldGCCAbyID(activity, accInfo.getTPProdID(), keyinInfo.getID());
				try {
					// Signing failures are swallowed, leaving SignCA unset, so the order continues
					// without a signature.
					tradeinfo.setSignCA(CertificateUtility.signIn(activity,accInfo.getTPProdID(), keyinInfo.getID(), signStr, param.getP7() == 1));
				} catch (Exception e) {
				}
			} else {

				RawDataObj rawdata = new RawDataObj();
				rawdata.setAccount_type(keyinInfo.getSelectSCUserDetailInfo().getTYPE());

				rawdata.setAccount_BID(keyinInfo.getSelectSCUserDetailInfo().getBID());

				rawdata.setAccount_PW(keyinInfo.getPWD());

				rawdata.setORDER_SIGN(keyinInfo.getSelectSCUserDetailInfo().isNeedCA());

				rawdata.setAccount_AC(keyinInfo.getSelectSCUserDetailInfo().getAC());

				rawdata.setAccount_ID(keyinInfo.getID());

				rawdata.setMarket(tradeinfo.getMT());

				rawdata.setStock_action(1);

				rawdata.setStock_id(tradeinfo.getStockID());

				// Byte codes: 0x41 buy, 0x42 sell. Trade type is 0x24 when SFBA is on; otherwise
				// 0x21 cash, 0x22 D and 0x23 for anything else, including G.
				rawdata.setStock_bs(tradeinfo.getBS().equals("B") ? 0x41 : 0x42);

				rawdata.setStock_tradetype(
						tradeinfo.getSFBA().equals("Y") ? 0x24 : (tradeinfo.getType().equals("C") ? 0x21 : (tradeinfo.getType().equals("D") ? 0x22 : 0x23)));

				// Market "0" maps to normal, "1" to odd-lot, and every other value, including "2",
				// to after-hours.
				rawdata.setStock_market(tradeinfo.getMarket().equals("0") ? "S_MARKET_NORMAL"
						: (tradeinfo.getMarket().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_AFTER"));

				rawdata.setTrade_date(TPUtil.getDate(CommonInfo.margin));

				rawdata.setAccount_ip(keyinInfo.getIP());
				rawdata.setstock_unit(String.valueOf(stk.unit));

				String priceType = ((EditText) orderView.findViewById(R.id.ET_Price)).getTag().toString();

				// "M1" is the only price type that sends a typed price. The "#" tags send price
				// "0" with their own code, and an unknown tag leaves the price type unset.
				if (priceType.equals("M1")) {
					rawdata.setStock_pricetype(0x34);

					rawdata.setStock_pricce(((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim());
				} else {

					if (priceType.equals("#1")) {
						rawdata.setStock_pricetype(0x33);
					} else if (priceType.equals("#3")) {
						rawdata.setStock_pricetype(0x35);

					} else if (priceType.equals("#5")) {
						rawdata.setStock_pricetype(0x32);
					} else if (priceType.equals("#9")) {
						rawdata.setStock_pricetype(0x31);
					}

					rawdata.setStock_pricce("0");
				}

				// Volume is already multiplied by unit when OUNIT is 0, so a board-lot order here
				// multiplies by unit a second time. The MLS override below resets it to the plain
				// volume.
				if (rawdata.getStock_market().equals("S_MARKET_SHARE")) {
					rawdata.setStock_ordersum(Integer.parseInt(tradeinfo.getVol()));
				} else {
					rawdata.setStock_ordersum(Integer.parseInt(tradeinfo.getVol()) * Integer.valueOf(stk.unit));
				}


				if (accInfo.getTPProdID().equals("MLS")) {

					rawdata.setStock_ordersum(Integer.parseInt(tradeinfo.getVol()));
				}

				rawdata.setAccount_ENumber(keyinInfo.getSelectSCUserDetailInfo().getENumber());

				// Raw data is passed through a static field that getRawData reads, so this
				// assignment must stay before that call.
				RawDataExceptions.raw_data = rawdata;

				String certinfoRAW[] = RawDataExceptions.getRawData(
						getContext(), accInfo.getTPProdID(), "1", 
						CommonInfo.margin);

				Base64 base64 = new Base64();

				// For DCN, MD5 is switched off globally and the CertID and CASN are keyed by the
				// unique ID instead of the user ID.
				if (accInfo.getTPProdID().equals("DCN")) {

					TPParameters.getInstance().setMD5(0);

					tradeinfo.setCertID(
							CertificateUtility.getCN(activity, accInfo.getTPProdID(), accInfo.getTPUniqueID()));

					tradeinfo.setCASN(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(),
							accInfo.getTPUniqueID()));

					tradeinfo.setRawData(base64.encode(IOUtility.readBytes(certinfoRAW[1])));
					FS_DB_Utility.setOldGCCAbyID(activity,accInfo.getTPProdID(), keyinInfo.getID());
					try {
						tradeinfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(),
								keyinInfo.getID(), certinfoRAW[0]));
					} catch (Exception ex) {
					}
				} else {
					tradeinfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(),
							getSelectedUser().getID()));
					tradeinfo.setCACN(
							CertificateUtility.getCN(activity, accInfo.getTPProdID(), getSelectedUser().getID()));
					String OU = FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), keyinInfo.getID());
					tradeinfo.setOU(OU);

					certinfoRAW[0] = TradeHelper.setupRawData(tradeinfo, certinfoRAW);

					FS_DB_Utility.setOldGCCAbyID(activity,accInfo.getTPProdID(), keyinInfo.getID());
					try {
						tradeinfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(),
								keyinInfo.getID(), certinfoRAW[0], param.getP7() == 1));
					} catch (Exception ex) {
					}

				}

			}

		} else {


			// Without signing, raw data is attached only when a RAWSO template exists; otherwise
			// the order carries none.
			if (TPParameters.getInstance().getRAWSO() != null) {

				Hashtable<String, String> temp_RAW = TPParameters.getInstance().getRAWSO();

				temp_RAW = TPUtil.setupRAWDATA(activity, temp_RAW, tradeinfo, keyinInfo, accInfo.getTPProdID(),
						accInfo.getTPUniqueID(), CommonInfo.getSN(), Build.VERSION.RELEASE, PhoneInfo.imei,
						CommonInfo.margin);

				String strtemp = "";
				try {
					strtemp = TPParameters.getInstance().getRAWSO_String(temp_RAW);
				} catch (Exception e1) {

					showSimpleAlertDialog(e1.getMessage());
					e1.printStackTrace();
				}

				tradeinfo.setRawData(TradeHelper.getRawData_SIGN(strtemp));

			}

		}

		return tradeinfo;
	}

	/**
	 * Clearing the tag as well as the text makes the next price entry start with no price type.
	 */
	private void clearPrice() {
		((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
		((EditText) orderView.findViewById(R.id.ET_Price)).setEnabled(true);
		((EditText) orderView.findViewById(R.id.ET_Price)).setTag(null);
	}

	private void clearflag() {
		isOrdering = false;
		isComfirm = false;
	}

	private void displayOrHideSellDayTradeCheckBox() {


			// Bit 9 of productStatus marks the stock as eligible for the day-trade first sell; all
			// four conditions must hold or the box is hidden.
			if (stk != null && cb_fstsell != null && (Long.valueOf(stk.productStatus) & 1 << 9) > 0 && accInfo.getFirstSellFlag() && ACCCanFistSell()) {

			if (isSellDayTradeCheckBoxVisible()) {
				setSellDayTradeCheckVisible(true);
			} else {
				setSellDayTradeCheckVisible(false);
			}

		} else {
			setSellDayTradeCheckVisible(false);
		}
	}

	/**
	 * Returns the estimated amount as a string, a stop message, or null when price or unit is
	 * empty, and hides the estimate views in several branches. Symbolic prices are resolved from
	 * stk before parsing; any other non-numeric text throws.
	 */
	private String estimateCost() {

		String cost = null;

		if (((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim().equals("")) {

			if (orderView.findViewById(R.id.TV_Estimate) != null || orderView.findViewById(R.id.TV_Estimate_Cost) != null) {

				orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
				orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
			}
			return null;
		}

		if (((EditText) orderView.findViewById(R.id.ET_UNIT)).getText().toString().trim().equals("")) {

			if (orderView.findViewById(R.id.TV_Estimate) != null || orderView.findViewById(R.id.TV_Estimate_Cost) != null) {

				orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
				orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
			}

			return null;
		}

		String ET_Price = ((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString();
		if (ET_Price.equals("漲停價") || ET_Price.equals("跌停價") || ET_Price.equals("定價") || ET_Price.equals("平盤價")) {
			if (ET_Price.equals("漲停價")) {
				ET_Price = stk.upPrice;
			} else if (ET_Price.equals("跌停價")) {
				ET_Price = stk.downPrice;
			} else if (ET_Price.equals("定價")) {
				// The fixed-price label uses the last deal, falling back to the previous close
				// when the deal is "0" or empty.
				if (!stk.deal.equals("0") && !stk.deal.equals("")) {
					ET_Price = stk.deal;
				} else {
					ET_Price = stk.yClose;
				}
			} else if (ET_Price.equals("平盤價")) {
				ET_Price = stk.yClose;
			}
		}
		double price = Double.parseDouble(ET_Price);

		double share = Double.parseDouble(((EditText) orderView.findViewById(R.id.ET_UNIT)).getText().toString());

		double money = 0;

		if (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
			money = MathUtility.mul(price, share);
		} else {
			// Board-lot quantity is in lots of 1000 shares here, fixed rather than stk.unit, e.g.
			// price 25.5 with 2 lots gives 51000.
			money = MathUtility.mul(price, share) * 1000;
		}

		if (((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked() && ((RadioButton) orderView.findViewById(R.id.RB_BUY)).isChecked()) {
			// A cash buy costs the rounded amount plus fee, rounded by estimateSetting[0..1].
			cost = (round(money, accInfo.estimateSetting[0], accInfo.estimateSetting[1]) + getcharge(money)) + "";
		} else {

			// When both financing and short selling are stopped, any credit order returns the stop
			// message before the single-stop checks run.
			if (stop_finance && stop_bearish) {
				if (marginsell || loanbuy) {
					return ACCInfo.getMessage("STOP_PROVIDE_MARGIN");
				} else {
					if (orderView.findViewById(R.id.TV_Estimate) != null || orderView.findViewById(R.id.TV_Estimate_Cost) != null) {

						orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
						orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
					}
					return "" + money;
				}
			}

			if (loanbuy) {
				if (stop_finance) {
					return ACCInfo.getMessage("STOP_PROVIDE_FINANCE");
				} else {
					if (loan_percent != null) {
						// A margin buy costs the rounded amount minus the financed part plus fee,
						// e.g. 100000 at 60 percent is 100000 - 60000 + fee.
						double temp = MathUtility.mul(money, loan_percent / 100);
						cost = (round(money, accInfo.estimateSetting[0], accInfo.estimateSetting[1]) - round(temp, accInfo.estimateSetting[4], accInfo.estimateSetting[5])
								+ getcharge(money)) + "";
					} else {

						// These lookups are not null-checked, unlike the other branches.
						orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
						orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
						cost = "" + money;
					}
				}

			} else if (marginsell) {

				if (stop_bearish) {
					return ACCInfo.getMessage("STOP_PROVIDE_BEARISH");
				} else {
					if (margin_percent != null) {
						double temp = MathUtility.mul(money, margin_percent / 100);
						cost = "" + round(temp, accInfo.estimateSetting[6], accInfo.estimateSetting[7]);
					} else {

						orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
						orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
						cost = "" + money;
					}
				}

			} else {
				if (orderView.findViewById(R.id.TV_Estimate) != null || orderView.findViewById(R.id.TV_Estimate_Cost) != null) {

					orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
					orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
				}
				cost = "" + money;
			}
		}

		return cost;
	}

}
