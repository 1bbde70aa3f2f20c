package com.drateto.trade.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;

/**
 * 現股委託
 */
public class SoTradeV2 extends BaseTrade implements ICallback, IStockEditText {

	protected SO_Setup setup;
	protected TextView unitLabel;
	protected TextView commentView;
	protected CustomGetPriceSpinner priceSpinner;
	protected StockEditText stockInput;
	protected boolean buyChecked = false;
	protected boolean bfsaEnabled = false;
	protected boolean estimateShown = false;
	public boolean isSY = false;
	protected String pendingText = "";

	protected void CheckSecOption() {
		String oneText = "";

		LinearLayout Layout_SEC = (LinearLayout) orderView
				.findViewById(R.id.Layout_SEC);

		if (accInfo.getSECOPTION()) {
			if (stockItem.emergingRecommendSecurities != null) {

				String isreturn = ACCInfo.getMessage("ORDER_EM_SEC");
				String[] s1 = getSeMmenu(1);
				String[] s2 = getSeMmenu(0);
				// An empty ORDER_EM_SEC message picks the first entry. Otherwise the first menu
				// entry containing that text is used, and oneText stays empty if none matches.
				// Both menus are assumed to line up index for index.
				if (isreturn.length() == 0) {
					oneText = s1[0];
					pendingText = s2[0];
				} else {
					for (int i = 0; i < s1.length; i++) {
						if (isreturn.length() > 0 && s1[i].contains(isreturn)) {
							oneText = s1[i];
							pendingText = s2[i];
							break;
						}
					}
				}
			}

			// 非預設證券商切換
			if (Layout_SEC != null) {
				Layout_SEC.setVisibility(View.VISIBLE);
				TextView tv_Sec = (TextView) orderView.findViewById(R.id.TV_Sec);
				if (tv_Sec != null)
					tv_Sec.setText(oneText);

				Button but_SelectSec = (Button) orderView
						.findViewById(R.id.But_SelectSEC);
				if (but_SelectSec != null)
					but_SelectSec.setOnClickListener(secSelectListener);
			}

		} else {
			if (Layout_SEC != null) {
				Layout_SEC.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void CheckStockData(String _stockData) {
		if (userInfo == null) {
			showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
		} else if (_stockData.equals("")) {
			showAlert(ACCInfo.getMessage("O_STKID_W"));
		} else {
			this.getStkData(_stockData);
		}
	}

	protected void ClearViewData() {
		// The quote observer is removed before stockItem is nulled, so a late push cannot refer to
		// a cleared stock.
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}

		stockItem = null;
		spareNames = null;
		if (dayTradeImageView != null)
			dayTradeImageView.setVisibility(View.GONE);
		stockInput.setText("");
		stockInput.setTag("");
		stockNameView.setText("");
		unitLabel.setText("");
		commentView.setText("");
		priceSpinner.setEnabled(false);
		priceSeekBar.setEnable(true);
		((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
				.check(R.id.RB_Normal);
		clearPrice();
		onAccountChanged();
		// 預設盤別
		resetDefaultKind();
		// 預設買賣別
		if (orderSetupEnabled && orderBox.getSwitchStatu() && !spareFlag0) {
			resetDefaultBS();
			((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
					.check(R.id.RB_Normal);
			((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
					.setEnabled(true);
			((RadioButton) orderView.findViewById(R.id.RB_PayTicket))
					.setEnabled(true);
		}

		resetDefaultVOL();

		setLoanInfoText(null);

		priceSpinner.setSelection(0);

		orderView.findViewById(R.id.tv_curr).setVisibility(View.GONE);
		orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);

		// 清除五檔試搓內容
		resetBestFiveView();
		resetDefaultTick();
		buyChecked = false;
		bfsaEnabled = false;
		setSellDayTradeCheckVisible(false);
		setStockLoading(false);
		spareText = "";
	}

	/** 委託送出前詳列 **/
	protected void ComfirmDialog() {
		caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity)
				.setView(headerView).setTitle("\u59d4\u8a17\u78ba\u8a8d")
				.setCancelable(false)
				.setPositiveButton(ACCInfo.getMessage("ORDER_OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								stockInput.setOnFocusChangeListener(null);

								if (TradeUtility.getInstance()
										.isFastDoubleClick()) {
									clearflag();
									return;
								}

								// The confirming flag stops re-entry once the positive button has
								// started an order. The fast-double-click check above instead
								// resets the flags through clearflag and drops the tap.
								if (confirming)
									return;
								confirming = true;

								if (orderBox != null
										&& orderBox.isEnable(14)) {
									submitOrder();
								} else {
									if (TPParameters.getInstance().getTPWD() == 1) {
										// 不跳對話框
										String basekey = TPUtil.getSQLiteKey(
												"HideTradeDialog", userGroup
														.getMapUserInfo()
														.getID());
										byte[] hided = DB_Utility
												.getPreference(
														activity,
														basekey);
										// A stored "HideTradeDialog" preference for this user
										// means the trade password is read from storage and the
										// order is sent without prompting. If none is stored, the
										// password dialog is shown.
										if (hided != null) {
											byte[] tp = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo()
													.getID()));
											tradeInfo.setTPpwd(IOUtility.readString(tp));
											SendOrder();

										} else {
											TPPWD_Dialog();
										}
									} else if (TPParameters.getInstance()
											.getCAPWD() != 0) {
										CAPWD_Dialog();
									} else {
										SendOrder();
									}

								}
							}
						})
				.setNegativeButton(
						messageProperties.getProperty("CANCEL", ""),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								clearflag();
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Key code 4 is the back key. It resets the flags, and returning false
						// leaves the default dismissal in place.
						if (keyCode == 4) {
							clearflag();
						}
						return false;
					}
				})
				.create(true, tradeInfo.getBS().trim().equals("B"))
		;

		caDialog.show();
	}

	/**
	 * 首賣提示
	 */
	protected void showFirstSellAlert() {
		if (accInfo.getFirstSellFlag() && estimateShown) {
			TextView tv = (TextView) headerView
					.findViewById(R.id.TV_Data3);

			if (tv != null && accInfo.getFirstSellAlertFlag()) {

				tv.setVisibility(View.VISIBLE);
				StringBuilder txt = new StringBuilder();
				if (!setup.isDayTradeStyle()) {
					txt.append("--------------------").append('\n');
				}
				txt.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT")
						.replace("\\n", "\n"));

				SpannableStringBuilder ssb = new SpannableStringBuilder(
						txt.toString());
				if (setup.isDayTradeStyle()) {
					ssb.setSpan(new ForegroundColorSpan(Color.RED), 0,
							txt.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				} else {
					// Characters 0 to 19 are the 20-dash separator line added above and are drawn
					// black, while the alert text after it is red. This split assumes the
					// separator is present, which holds only in the non-day-trade style.
					ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(Color.RED), 20,
							txt.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				tv.setText(ssb);
			}
		}
	}

	protected void updateInfoIcon(boolean show) {
		ImageView infoIcon = (ImageView) orderView
				.findViewById(R.id.ib_info);
		if (show)
			infoIcon.setVisibility(View.VISIBLE);
		else {
			// Hiding uses INVISIBLE for market type "06", which keeps the icon's space, and GONE
			// for other markets. With no stock loaded, visibility is left unchanged.
			if (stockItem != null) {
				if (stockItem.marketType.equals("06"))
					infoIcon.setVisibility(View.INVISIBLE);

				else
					infoIcon.setVisibility(View.GONE);
			}
		}

		infoIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = activity.getResources().getString(
						R.string.orcn_message_context);
				showAlert(text);
			}
		});
	}

	protected void JumpOrder(String m) {

		Logger.debug("DOTradeV2::JumpOrder(" + m + ")");

		new AlertDialog.Builder(activity)
				.setMessage(m)
				.setPositiveButton(ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								clearAfterOrder();
							}
						})
				.setNegativeButton("\u67e5\u8a62\u59d4\u8a17",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								AccountsDetail.LISTMODE = 0;
								AccountsDetail.GOFUNCSTR = "@W3005";
								AccountDetailHelper.create(functionHost)
										.forward(100121, "@W3005");
							}

						}).show();
	}

	// 推送
	protected void PushStock(String stockid) {
		// The "P" registration is made before the observer is attached, and hasObserver prevents
		// adding the same observer twice.
		PublishTelegram.getInstance().register("P", stockid);
		if (!NetworkManager.getInstance().hasObserver(telegramObserver))
			NetworkManager.getInstance().addObserver(telegramObserver);
	}

	/**
	 * Query 3007
	 * 
	 * @param MobileTag
	 */
	protected void Query3007(String MobileTag) {
		TPQuery3007(MobileTag, "");
	}

	/** 信用交易查詢 融資 融券 信用分戶額度資料 **/

	protected void QueryLoanTicket() {
		userInfo = userGroup.getMapUserInfo();
		if (userInfo != null
				&& userInfo.getSelectSCUserDetailInfo().isAvailableLoan())
			TPQuery3007("2", "");
		else {
			Toast.makeText(activity, "\u6b64\u5e33\u865f\u4e0d\u53ef\u4fe1\u7528\u4ea4\u6613!", Toast.LENGTH_LONG).show();
			((RadioButton) orderView.findViewById(R.id.RB_PayAll))
					.setChecked(true);
		}
	}

	@Override
	protected void updateTickRows(ArrayList<String[]> rows) {
		// Tick rows are handed to the UI handler as message 99 rather than applied on the calling
		// thread.
		Message msg = new Message();
		msg.what = 99;
		msg.obj = rows;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void RunSignData() {
		if (customizationRawDataAndSignCA()) {
			return;
		}
		if (userInfo.getSelectSCUserDetailInfo().isNeedCA() || accInfo.isSIGNFLAG()) {
			if (TPParameters.getInstance().getRAWSO() != null) {
				String rawData = buildRawData(0, TPParameters.getInstance()
						.getRAWSO());
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
						tpProdId, userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId,
						userInfo.getID()));

				if (tpProdId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);
					tradeInfo.setCASN(CertificateUtility.getCertSerial(
							activity, tpProdId, accInfo.getTPUniqueID()));
				}

				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId,
						userInfo.getID()));
				// When CAZERO is set, a NUL terminator is appended to the raw data before it is
				// set up and signed.
				if (TPParameters.getInstance().getCAZERO() != 0)
					rawData += '\0';
				rawData = TradeHelper.setupRawDataFromString(tradeInfo, rawData);
				FS_DB_Utility.setOldGCCAbyID(activity, tpProdId,
						userInfo.getID());
				// If signing throws, only confirming is reset and SendOrder still continues to
				// SendTPCommand. With confirming false, that call takes the failure-alert branch
				// instead of sending.
				try {
					tradeInfo.setSignCA(CertificateUtility.signIn(activity,
							tpProdId, userInfo.getID(), rawData, tpParameters
							.getP7() == 1));
				} catch (Exception e) {
					confirming = false;
				}
			} else {
				RawDataObj obj = new RawDataObj();
				obj.setAccount_type(userInfo.getSelectSCUserDetailInfo().getTYPE());
				obj.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
				obj.setAccount_PW(userInfo.getPWD());
				obj.setORDER_SIGN(userInfo.getSelectSCUserDetailInfo().isNeedCA());
				obj.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
				obj.setAccount_ID(userInfo.getID());
				obj.setMarket(tradeInfo.getMT());
				obj.setStock_action(1);
				obj.setStock_id(tradeInfo.getStockID());
				// Buy is 65 and anything else is 66, which are the character codes of 'A' and 'B'.
				obj.setStock_bs(tradeInfo.getBS().equals("B") ? 65 : 66);
				// The trade type code is checked in priority order: SFBA, then SSR, then type "C",
				// then type "D", with 35 as the fallback.
				obj.setStock_tradetype((tradeInfo.getSFBA().equals("Y")) ? 36
						: (tradeInfo.getSSR().equals("Y")) ? 37
								: (tradeInfo.getType().equals("C")) ? 33
										: (tradeInfo.getType().equals("D")) ? 34
												: 35);

				obj.setStock_market(tradeInfo.getMarket().equals("0") ? "S_MARKET_NORMAL"
						: tradeInfo.getMarket().equals("1") ? "S_MARKET_SHARE"
								// 盤後
								: "S_MARKET_AFTER");
				obj.setTrade_date(PhoneUtility
						.getSystemDate("yyyyMMddhhmmss"));
				obj.setAccount_ip(userInfo.getIP());
				obj.setstock_unit(stockItem.unit + "");
				// The price field's tag selects the price type. Only "M1" sends the typed price,
				// and every other tag sends "0". An unrecognised tag leaves the price type unset.
				String tag = orderView.findViewById(R.id.ET_Price).getTag()
						.toString();
				// 價格類別依價格欄位的 tag 決定
				if (tag.equals("M1")) {
					obj.setStock_pricetype(52);
					obj.setStock_pricce(((EditText) orderView
							.findViewById(R.id.ET_Price)).getText().toString()
							.trim());
				} else {
					if (tag.equals("#1")) {
						obj.setStock_pricetype(51);
					}
					if (tag.equals("#3")) {
						obj.setStock_pricetype(53);
					}
					if (tag.equals("#5"))
						obj.setStock_pricetype(50);
					else if (tag.equals("#9"))
						obj.setStock_pricetype(49);
					else if (tag.equals("M"))
						obj.setStock_pricetype(55);
					obj.setStock_pricce("0");
				}

				if (obj.getStock_market().equals("S_MARKET_SHARE")) {
					// Odd-lot orders ("S_MARKET_SHARE") send the entered volume as the share
					// count. Every other session multiplies lots by the stock's unit, so 3 lots
					// with a unit of "1000" becomes 3000 shares. Both Integer.parseInt calls throw
					// NumberFormatException on an empty or non-numeric volume or unit.
					obj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
				} else {
					obj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol())
							* Integer.parseInt(stockItem.unit));
				}

				if (tpProdId.equals("MLS")) {
					// For the "MLS" product this overwrites the count computed above with the raw
					// entered volume, whatever the session.
					obj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
					if (spareNames != null
							&& spareNames.length == 9) {
						com.drateto.securities.object.Properties.getInstance().OutLinkOrderChannel = "k";
					}
				}

				obj.setAccount_ENumber(userInfo.getSelectSCUserDetailInfo().getENumber());
				if (ACCInfo.getInstance().isOpenStockMatching()) {
					obj.setSo_Orcn(tradeInfo.getORCN());
				}
				RawDataExceptions.raw_data = obj;
				String[] rd = RawDataExceptions.getRawData(getContext(),
						tpProdId, "1", CommonUtility.getMargin());
				Base64 enc = new Base64();
				// For "DCN" the data is signed with the certificate tied to the TP unique ID, and
				// the Base64 of rd[1] is stored as the raw data. Other products sign rd[0] after
				// it has been set up with the trade info.
				if (tpProdId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);
					tradeInfo.setCertID(CertificateUtility.getCN(activity,
							tpProdId, accInfo.getTPUniqueID()));
					tradeInfo.setCASN(CertificateUtility.getCertSerial(
							activity, tpProdId, accInfo.getTPUniqueID()));
					tradeInfo
							.setRawData(enc.encode(IOUtility.readBytes(rd[1])));
					FS_DB_Utility.setOldGCCAbyID(activity, tpProdId,
							userInfo.getID());
					try {
						tradeInfo.setSignCA(CertificateUtility.signIn(activity,
								tpProdId, userInfo.getID(), rd[0]));
					} catch (Exception e) {
						confirming = false;
					}
				} else {
					tradeInfo.setCertID(CertificateUtility.getCertSerial(
							activity, tpProdId, userInfo.getID()));
					tradeInfo.setCACN(CertificateUtility.getCN(activity,
							tpProdId, userInfo.getID()));
					tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId,
							userInfo.getID()));
					rd[0] = TradeHelper.setupRawData(tradeInfo, rd);
					FS_DB_Utility.setOldGCCAbyID(activity, tpProdId,
							userInfo.getID());
					try {
						tradeInfo.setSignCA(CertificateUtility.signIn(activity,
								tpProdId, userInfo.getID(), rd[0],
								tpParameters.getP7() == 1));
					} catch (Exception e) {
						e.printStackTrace();
						confirming = false;
					}
				}
			}
		} else {
			// When neither CA nor a signature is required and a RAWSO template exists, only the
			// unsigned raw data is attached.
			if (TPParameters.getInstance().getRAWSO() != null) {
				String rawData = buildRawData(0, TPParameters.getInstance()
						.getRAWSO());
				tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawData));
			}
		}

	}

	@Override
	protected void onTickRow(String[] row) {
		if (row != null) {
			onAfterSend();
			stockItem = null;
			spareNames = row.clone();
		} else {
			// 以畫面上目前的輸入內容重建
			String[] ss = new String[6];
			// The on-screen inputs are rebuilt into the same 6-slot layout a tick row uses. Slot 0
			// is the stock, 1 and 2 are the quantity, 3 is the pay type C/D/G, 4 is the side
			// B/S/empty, and 5 is the price.
			ss[0] = stockInput.getText().toString();
			ss[2] = quantityInput.getText().toString();
			ss[1] = quantityInput.getText().toString();
			ss[5] = priceInput.getText().toString();
			if (((RadioButton) orderView.findViewById(R.id.s_rb_buy))
					.isChecked())
				ss[4] = "B";
			else if (((RadioButton) orderView.findViewById(R.id.s_rb_sell))
					.isChecked())
				ss[4] = "S";
			else
				ss[4] = "";

			if (((RadioButton) orderView.findViewById(R.id.RB_PayAll))
					.isChecked())
				ss[3] = "C";
			else if (((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
					.isChecked())
				ss[3] = "D";
			else
				ss[3] = "G";

			onAfterSend();
			spareNames = ss.clone();
		}
		// spareFlag0 marks that the form was refilled from a row. ClearViewData checks it to skip
		// resetting the default buy/sell.
		spareFlag0 = true;
		if (NetworkManager.getInstance().hasObserver(telegramObserver))
			NetworkManager.getInstance().removeObserver(telegramObserver);
		// Any row passed in must have at least 5 elements, because slots 0 and 4 are read
		// directly.
		stockInput.setText(spareNames[0]);

		// 買賣
		if (spareNames[4].equals("B")) {
			((RadioButton) orderView.findViewById(R.id.s_rb_buy))
					.setChecked(true);
			SetupDefBS("1");
		} else if (spareNames[4].equals("S")) {
			((RadioButton) orderView.findViewById(R.id.s_rb_sell))
					.setChecked(true);
			SetupDefBS("2");
		} else {
			SetupDefBS("0");
		}
		// 開始查詢
		searchStockEvent();
	}

	// 委託交易
	@Override
	public void SendOrder() {
		showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
		confirmButton.setEnabled(false);// 將確認設為無法按
		if (isSY) {
			tradeInfo.setOPTYPE("Y");
		}

		// Signing runs before the password check, so the signed fields are already set on
		// tradeInfo even if the order is then aborted.
		RunSignData();

		// 無 key 值時，取第一個帳號的 key 值
		if (TextUtils.isEmpty(userInfo.getKEY())) {
			userInfo.setKEY(userGroup.getUser(0).getKEY());
		}
		if (userInfo.getPWD().equals("")) {
			ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
			clearflag();
			stopProgressDialog();
			return;
		}

		SendTPCommand();
	}

	protected void SendTPCommand() {
		String account = userGroup.getLastMapAccount(0).getAC();
		boolean accountMatched = tradeInfo.getText_Account().contains(account);

		// The order goes out only while a confirmation is in progress and a volume is still set.
		// Otherwise the alert text depends on whether the first mapped account appears in the
		// order's account text.
		if (confirming && !tradeInfo.getVol().equals("")) {
			String message = TPTelegram.doTradeNew(userInfo, tradeInfo,
					CommonInfo.getSN(), PhoneInfo.imei,
					CommonUtility.getMargin(), "G:" + tpProdId);
			// The volume is cleared right after the telegram is built. Because of that, a second
			// call that reaches this check finds it empty and takes the failure branch, so one
			// confirmation sends at most one order.
			tradeInfo.setVol("");
			unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER",
					accInfo.getTPProdID(), message, this);
		} else {
			if (!accountMatched)
				showAlert("\u4e0b\u55ae\u7a0b\u5e8f\u5931\u6557,\u4e0b\u55ae\u5e33\u865f[" + account + "]");
			else
				showAlert("\u4e0b\u55ae\u7a0b\u5e8f\u5931\u6557,\u8acb\u78ba\u8a8d\u60a8\u7684\u6191\u8b49\u662f\u5426\u6b63\u5e38!!");
			clearflag();
			stopProgressDialog();
		}
	}

}
